/*
 * Plain JUnit tests of RSSParser on in-memory XML. They cover item-only extraction, feed order,
 * entity decoding and failure on malformed input.
 */
package com.lorrilio.skinpackmcpe.utils;

import com.lorrilio.skinpackmcpe.models.rss.RSSEntry;

import org.junit.Test;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class RSSParserTest {

    private static List<RSSEntry> parse(String xml) throws Exception {
        return new RSSParser().parse(new InputSource(new StringReader(xml)));
    }

    @Test
    public void itemsOnlyInOrderWithWholeTitles() throws Exception {
        // The channel title Feed is dropped. The &amp; entity decodes to &, and the title is read
        // as a whole even if SAX delivers it in pieces.
        List<RSSEntry> entries = parse("<rss><channel><title>Feed</title>"
                + "<item><title>Tom &amp; Jerry</title></item>"
                + "<item><title>Second</title></item></channel></rss>");
        assertEquals(2, entries.size());
        assertEquals("Tom & Jerry", entries.get(0).getTitle());
        assertEquals("Second", entries.get(1).getTitle());
    }

    @Test(expected = Exception.class)
    public void malformedXmlThrows() throws Exception {
        // The title is never closed, so the parse fails instead of returning entries.
        parse("<rss><channel><item><title>Broken</item></channel>");
    }
}
