/*
 * Holds one feed item as public fields that the parser fills in one tag at a time, and formats it
 * as a single line of text.
 */
package com.pm.mercato.it;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Entry implements Serializable
{
    private int mData;
    public String title;
    public String summary;
    public String link;
    public Date date;
    public String thumbnailUrl;

    public Entry(){}

    public Entry(String title, String summary, String link, Date date, String thumbnailUrl)
    {
        super();
        this.title = title;
        this.summary = summary;
        this.link = link;
        this.date = date;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String toString()
    {
        return title + " | " + summary + " | " + link + " | " + thumbnailUrl+"|" + getDateString();

    }

    public String getDateString(){
        // Gives day, short month name, hour and minute in the default locale, such as 05 Mar,
        // 14:30.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, HH:mm");
        // A null date falls back to the current time, so this never fails on an entry without a
        // date.
        return dateFormat.format(date != null ? date : new Date());
    }
}
