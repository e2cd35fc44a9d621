package com.adventnet.nms.util;

/**
 * Told when the server shuts down; registered through PureServerUtils.registerForShutDown.
 */
public interface ShutDownObserver
{
    void shutDown();
}
