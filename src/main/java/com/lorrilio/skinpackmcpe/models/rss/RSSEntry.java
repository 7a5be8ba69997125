/*
 * Immutable holder for one item's title, which RSSParser leaves null when an item has no title
 * element.
 */
package com.lorrilio.skinpackmcpe.models.rss;

/**
 * One news item of the RSS feed.
 */
public class RSSEntry {

    private final String title;

    public RSSEntry(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
