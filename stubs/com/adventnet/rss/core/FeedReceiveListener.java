/*
 * Stand-in for the RSS feed library (com.adventnet.rss.core): told of each feed fetched, or of
 * the error that stopped the fetch.
 */
package com.adventnet.rss.core;

public interface FeedReceiveListener {
    void processFeed(RssEvent rssEvent);

    void errorOccured(RssEvent rssEvent);
}
