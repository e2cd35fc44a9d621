/*
 * Stand-in for the RSS feed library (com.adventnet.rss.core): the channel of a feed, with its
 * items.
 */
package com.adventnet.rss.core;

import java.util.Collection;

public interface ChannelIF {
    String getTitle();

    Collection getItems();
}
