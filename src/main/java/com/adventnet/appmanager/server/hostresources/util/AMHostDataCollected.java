package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDataCollected;

/**
 * A host value collected over SNMP that is text rather than a number (the system uptime as the
 * agent reports it).
 */
public class AMHostDataCollected extends HostDataCollected {

    private String curStrValue;

    public AMHostDataCollected() {
        super();
    }

    public AMHostDataCollected(String curStrValue) {
        super();
        this.curStrValue = curStrValue;
    }

    public String getCurStrValue() {
        return curStrValue;
    }

    public void setCurStrValue(String curStrValue) {
        this.curStrValue = curStrValue;
    }
}
