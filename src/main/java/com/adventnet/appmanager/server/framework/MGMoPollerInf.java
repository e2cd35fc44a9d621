package com.adventnet.appmanager.server.framework;

import java.util.HashMap;

/**
 * A poller of a monitor group kind of monitor (vCenter, resource pool), created by name by
 * AM_KeyValueDataCollector for every poll.
 */
public interface MGMoPollerInf {

    public void setResID(String resourceId);

    public void initiateDC(HashMap arguments);
}
