package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Virtual machines found on an ESX/ESXi host during a network (ADDM) discovery: every machine the
 * host's data collection creates or finds is handed in with setVMDetMap and recorded for the
 * discovery through DiscoveryUtil.insertVMEntriesForADDM.
 */
public class ADDMVMDiscovery {

    private final long discoveryID;
    private final DiscoveryUtil discoveryUtil;
    private final List<Map> virtualMachines = new ArrayList<Map>();

    public ADDMVMDiscovery(long discoveryID) {
        this.discoveryID = discoveryID;
        this.discoveryUtil = new DiscoveryUtil();
    }

    public synchronized void setVMDetMap(Map vmMap) {
        Map details = new HashMap(vmMap);
        details.put("discoveryID", discoveryID); //No I18N
        virtualMachines.add(details);
        try {
            discoveryUtil.insertVMEntriesForADDM(details);
        } catch (Exception e) {
            AMLog.logDiscoveryInfo("ADDMVMDiscovery : unable to record the virtual machine " + vmMap.get("deviceDisplayName") + " : " + e.getMessage());
        }
    }
}
