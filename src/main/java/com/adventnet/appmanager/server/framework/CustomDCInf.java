package com.adventnet.appmanager.server.framework;

import java.util.Properties;

/**
 * A data collector named by class in a monitor type's DCClass and created by name (public
 * no-argument constructor) for each poll.
 */
public interface CustomDCInf {

    /**
     * Checks the credentials in props against the target. The result holds "authentication"
     * ("passed" or "failed") and, on failure, "error".
     */
    public Properties CheckAuthentication(Properties props);

    /** Collects the data of one poll; returns it in the text form the conf monitor parses. */
    public String callMain(Properties props);
}
