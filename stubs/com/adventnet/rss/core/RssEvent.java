/*
 * Stand-in for the RSS feed library (com.adventnet.rss.core): a feed fetched (its channel), or
 * the error of a fetch.
 */
package com.adventnet.rss.core;

public class RssEvent {
    private final ChannelIF channel;
    private final Exception error;

    public RssEvent(ChannelIF channel, Exception error) {
        this.channel = channel;
        this.error = error;
    }

    public ChannelIF getChannel() {
        return channel;
    }

    public Exception getError() {
        return error;
    }
}
