package com.adventnet.appmanager.server.framework;

import java.util.Properties;

/**
 * A data collector that also discovers the child objects of its monitor (called instead of
 * CustomDCInf.callMain when the poll asks for discovery).
 */
public interface DiscoveryInterface {

    public Properties discover(Properties props);

    /**
     * Normalizes and checks the monitor's arguments before collection; errors go into props
     * ("authentication" failed, "error"). Nothing is checked by default.
     */
    public default void validateAndSetMonitorArguments(Properties props) {
    }
}
