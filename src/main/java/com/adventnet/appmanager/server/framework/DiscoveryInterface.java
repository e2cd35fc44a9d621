package com.adventnet.appmanager.server.framework;

import java.util.Properties;

/**
 * A data collector that also discovers the child objects of its monitor (called instead of
 * CustomDCInf.callMain when the poll asks for discovery).
 */
public interface DiscoveryInterface {

    public Properties discover(Properties props);
}
