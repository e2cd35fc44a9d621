package com.calvodex.eum.agent.dcframework.dcinterfaces;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * A collector of the end-user monitoring (EUM) framework: one poll of a monitor from its
 * settings. The result is the map that AgentUtil.getResultString turns into the conf monitor's
 * output (the DC document under "xmlResponse", or plain key/value pairs).
 */
public interface DataCollectorInterface {

    HashMap startDatacollection(Hashtable config);
}
