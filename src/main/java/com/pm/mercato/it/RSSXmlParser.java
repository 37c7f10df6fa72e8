/*
 * Turns an RSS-style XML stream into a list of Entry objects using Android's pull parser. parse
 * sets up the parser, moves to the first tag and hands it to readFeed. readFeed walks every event,
 * starting a new Entry at each item tag, filling its fields from the child tags, and adding it to
 * the list when the item closes. Any failure during parsing is logged and gives an empty list, and
 * a non-null stream is closed in every case.
 */
package com.pm.mercato.it;

import android.text.Html;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RSSXmlParser
{
    /**
     * A null stream gives an empty list. The caller gets all entries or none, because readFeed's
     * result is added only after it returns without throwing.
     */
    public List parse(InputStream is) throws XmlPullParserException, IOException{
        List entries = new ArrayList();

        if (is != null) {
            try {
                XmlPullParser parser = Xml.newPullParser();

                // With namespace processing off, prefixed names such as media:thumbnail arrive as
                // the literal tag name, which readFeed matches directly.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser work out the encoding from the stream itself.
                parser.setInput(is, null);
                parser.nextTag();
                entries.addAll(readFeed(parser));
            } catch (Exception e) {
                Log.e("RSSXmlParser", e.toString());
            } finally {
                is.close();
            }
        }
        return entries;
    }

    private List readFeed(XmlPullParser parser) throws XmlPullParserException, IOException{
        int eventType;

        // The item being filled. It stays null until the first item tag, so channel-level title,
        // link and description tags before any item are ignored.
        Entry entry = null;

        List entries = new ArrayList();
        eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = null;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    entries = new ArrayList();
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    Log.i("XML", "name = " + name);
                    if (name.equalsIgnoreCase("item")) {
                        entry = new Entry();
                    } else if (entry != null) {
                        if (name.equalsIgnoreCase("title")) {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, which parser.next() then steps past. Line breaks are removed
                            // from titles.
                            entry.title = parser.nextText().replace("\n", "");
                        } else if (name.equalsIgnoreCase("description")) {
                            // Strips feed markers, unescapes a few doubly encoded entities, turns
                            // escaped angle brackets into real ones and removes every tag with a
                            // lazy regex. Html.fromHtml then decodes any entities that remain, and
                            // toString drops styling. For example, &lt;b&gt;Goal&lt;/b&gt; becomes
                            // <b>Goal</b> and then Goal.
                            String description = Html.fromHtml(parser.nextText().replace("[TDM] ", "")
                                    .replace("[TDM H3] ", "")
                                    .replaceAll(" Continue Reading &raquo;", "...")
                                    .replaceAll("&nbsp;", " ")
                                    .replaceAll("&amp;#39;", "\'")
                                    .replaceAll("&amp;nbsp;", " ")
                                    .replaceAll("&amp;#39;", "")
                                    .replaceAll("&lt;","<")
                                    .replaceAll("&gt;",">")
                                    .replaceAll("\\<.*?>","")).toString();
                            // When the rssimage marker is present, the summary becomes the text
                            // after the first marker and before any second one. For example, "x
                            // rssimage Story" splits into "x " and " Story", giving " Story".
                            if (description.contains("rssimage ")) {
                                String[] components = description.split("rssimage");
                                description = components[1];
                            }
                            entry.summary = description;
                        } else if (name.equalsIgnoreCase("link")) {
                            entry.link = parser.nextText();
                        } else if (name.equalsIgnoreCase("img") || name.equalsIgnoreCase("media:thumbnail") || name.equalsIgnoreCase("thumbnail") || name.equalsIgnoreCase("enclosure")) {
                            // The image URL comes from the src attribute, or else from url. A
                            // later image tag in the same item overwrites an earlier one.
                            entry.thumbnailUrl = parser.getAttributeValue(null, "src");
                            if (entry.thumbnailUrl == null) {
                                // no src attribute, fall back to url
                                entry.thumbnailUrl = parser.getAttributeValue(null, "url");
                            }
                        } else if (name.equalsIgnoreCase("pubDate")) {
                            // Only the first date tag in an item is kept, whichever of pubDate or
                            // published comes first.
                            if (entry.date == null) {
                                entry.date = DateUtils.parseDate(parser.nextText());
                            }
                        } else if (name.equalsIgnoreCase("published")) {
                            if (entry.date == null) {
                                entry.date = DateUtils.parseDate(parser.nextText());
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // An entry is added only when its item tag closes, so an item cut off before
                    // its end tag is left out.
                    if (name.equalsIgnoreCase("item") && entry != null) {
                        entries.add(entry);
                    }
                    break;
            }
            eventType = parser.next();
        }
        return entries;

    }
}
