// Stand-in for the vendor framework's command runner contract: runs commands on a host by some
// protocol and gives their outputs.
package com.adventnet.nms.applnfw.datacollection.server;

import java.util.Hashtable;
import java.util.Map;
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

    /**
     * The commands in another map (e.g. a LinkedHashMap kept in the order they were added); they
     * run as the Hashtable form runs them.
     */
    default Hashtable doAndGetResult(Properties objProps, Map listOfCmds)
    {
        return doAndGetResult(objProps, listOfCmds instanceof Hashtable ? (Hashtable) listOfCmds : new Hashtable(listOfCmds));
    }
}
