package com.adventnet.nms.util;

/**
 * A server module started by name from NmsProcessesBE.conf.
 */
public interface RunProcessInterface
{
    /**
     * Starts the module with the arguments given for it in the conf file.
     */
    void callMain(String[] args);

    /**
     * @return true once the module has finished starting
     */
    boolean isInitialized();

    /**
     * Stops the module when the server shuts down.
     */
    void shutDown();
}
