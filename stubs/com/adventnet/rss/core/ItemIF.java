/*
 * Stand-in for the RSS feed library (com.adventnet.rss.core): one item of a channel.
 */
package com.adventnet.rss.core;

import java.net.URL;

public interface ItemIF {
    String getGuid();

    String getTitle();

    String getDescription();

    URL getLink();
}
