/*
 * Runs a SAX parse with an anonymous handler and returns the entries it collected. The handler
 * keeps three pieces of state: whether it is inside an item, the buffer for a title being read,
 * and the last finished title. An entry is appended only at an item's end tag. Malformed XML makes
 * the parser throw, so no partial list is returned.
 */
package com.lorrilio.skinpackmcpe.utils;

import com.lorrilio.skinpackmcpe.models.rss.RSSEntry;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads an RSS feed: one entry per item, in feed order, with the item's title.
 */
public class RSSParser {

    public List<RSSEntry> parse(InputSource source) throws Exception {
        final List<RSSEntry> entries = new ArrayList<>();
        SAXParserFactory.newInstance().newSAXParser().parse(source, new DefaultHandler() {
            // Keeps titles outside any item out of the result. A channel-level title never opens
            // the buffer, so a feed's own title is dropped.
            private boolean inItem;
            private String title;
            /** Collects the title's text while inside an item's title; SAX may hand it in pieces. */
            private StringBuilder text;

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                if (qName.equals("item")) {
                    inItem = true;
                    // Cleared per item, so an item without a title gets null instead of the
                    // previous item's title.
                    title = null;
                } else if (inItem && qName.equals("title")) {
                    text = new StringBuilder();
                }
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                if (text != null) {
                    text.append(ch, start, length);
                }
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                if (qName.equals("item")) {
                    // Added at the end tag, so entries follow feed order even when an item has
                    // children other than title.
                    entries.add(new RSSEntry(title));
                    inItem = false;
                } else if (text != null && qName.equals("title")) {
                    title = text.toString();
                    text = null;
                }
            }
        });
        return entries;
    }
}
