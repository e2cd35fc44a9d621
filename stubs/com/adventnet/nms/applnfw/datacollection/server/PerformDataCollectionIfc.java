// Stand-in for the vendor framework's command runner contract: runs commands on a host by some
// protocol and gives their outputs.
package com.adventnet.nms.applnfw.datacollection.server;

import java.util.Hashtable;
import java.util.Properties;

public interface PerformDataCollectionIfc
{
    void initialize(Properties props);

    /**
     * @param objProps the host and its login
     * @param listOfCmds the commands
     * @return the outputs of the commands
     */
    Hashtable doAndGetResult(Properties objProps, Hashtable listOfCmds);
}
