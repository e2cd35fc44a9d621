package com.adventnet.appmanager.server.framework.datacollection;

import java.util.HashMap;

/**
 * A key/value monitor's data collector (script, WMI performance counter, file/directory): called
 * by AM_KeyValueDataCollector with the monitor's arguments for each poll.
 */
public interface AMMonitorInf {

    public HashMap getData(HashMap arguments);
}
