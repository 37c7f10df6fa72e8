/*
 * Feeds a fixed RSS string to RSSXmlParser and checks what each Entry gets: a cleaned title and
 * summary, a thumbnail and a date. A null stream and cut-off XML must both give an empty result.
 */
package com.pm.mercato.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RSSXmlParserTest
{
    /**
     * The channel's own title, link and description sit outside any item and must not become an
     * entry.
     */
    private static final String FEED = "<rss><channel><title>Channel</title><link>http://c/</link>"
            + "<description>About the channel</description>"
            + "<item><title>Two\nlines</title><link>http://c/1</link>"
            + "<description>[TDM] &lt;p&gt;Escaped &lt;b&gt;markup&lt;/b&gt;&lt;/p&gt;</description>"
            + "<pubDate>Tue, 15 Dec 2026 10:30:00 +0100</pubDate><published>2020-01-01T00:00:00Z</published>"
            + "<media:thumbnail src=\"http://c/src.jpg\" url=\"http://c/url.jpg\"/></item>"
            + "<item><title>B</title><description>Photo rssimage Kept rssimage dropped</description>"
            + "<published>2026-12-15T10:30:00+01:00</published><pubDate>Mon, 14 Dec 2026 22:45:00 GMT</pubDate>"
            + "<enclosure url=\"http://c/url.jpg\"/></item>"
            + "<item><title>C</title><pubDate>yesterday</pubDate></item></channel></rss>";

    private static List parse(String xml) throws Exception
    {
        return new RSSXmlParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void readsTheFieldsOfEachItemOnly() throws Exception
    {
        List entries = parse(FEED);
        assertEquals(3, entries.size());
        Entry first = (Entry) entries.get(0), second = (Entry) entries.get(1), third = (Entry) entries.get(2);

        assertEquals("Twolines", first.title);
        assertEquals("http://c/1", first.link);
        // Entities are unescaped, then the tags and the [TDM] prefix are removed.
        assertEquals("Escaped markup", first.summary);
        // Only the text between the two rssimage markers is kept, spaces included.
        assertEquals(" Kept ", second.summary);

        // When media:thumbnail carries both attributes, src wins over url.
        assertEquals("http://c/src.jpg", first.thumbnailUrl);
        assertEquals("http://c/url.jpg", second.thumbnailUrl);

        // 10:30 at +0100 is 09:30 UTC. Each item is expected to give this instant from the date
        // tag it lists first, so the 2020 and 14 Dec values are ignored.
        Date sameInstant = Date.from(Instant.parse("2026-12-15T09:30:00Z"));
        assertEquals(sameInstant, first.date);
        assertEquals(sameInstant, second.date);
        // yesterday matches no format, so parseDate gives null.
        assertNull(third.date);
    }

    @Test
    public void givesAnEmptyListForNoStreamOrBrokenXml() throws Exception
    {
        assertTrue(new RSSXmlParser().parse(null).isEmpty());
        // The first item is complete, yet the broken document yields no entries at all.
        assertTrue(parse("<rss><channel><item><title>A</title></item><item><title>B").isEmpty());
    }
}
