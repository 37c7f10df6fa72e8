/*
 * Turns a feed's date text into a Date by trying each pattern of FORMATS in order and keeping the
 * first that parses.
 */
package com.pm.mercato.it;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates that feeds give: RFC 822 in pubDate, ISO 8601 in published.
 */
public class DateUtils
{
    private static final String[] FORMATS = {"EEE, dd MMM yyyy HH:mm:ss Z", "yyyy-MM-dd'T'HH:mm:ssXXX"};

    /**
     * Gives null for text in none of the formats.
     */
    public static Date parseDate(String text){
        for (String format : FORMATS) {
            try {
                // Locale.ENGLISH lets names such as Tue and Dec match whatever the device locale.
                return new SimpleDateFormat(format, Locale.ENGLISH).parse(text.trim());
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }
}
