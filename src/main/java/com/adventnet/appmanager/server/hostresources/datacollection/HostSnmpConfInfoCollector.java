package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.snmp.beans.SnmpTarget;

import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

/**
 * Reads the configuration details of a server monitored over SNMP from the MIB-II system group
 * (name, description, contact, location, uptime). The result has the form the configuration
 * parsers read: category "CONF_SYS_INFO" with "Name: value" lines.
 */
public class HostSnmpConfInfoCollector {

    private static final String[][] SYSTEM_VALUES = {
        {"HostName", ".1.3.6.1.2.1.1.5.0"}, //No I18N
        {"Caption", ".1.3.6.1.2.1.1.1.0"}, //No I18N
        {"Contact", ".1.3.6.1.2.1.1.4.0"}, //No I18N
        {"Location", ".1.3.6.1.2.1.1.6.0"}, //No I18N
        {"Uptime", ".1.3.6.1.2.1.1.3.0"}, //No I18N
    };

    private String sysDescr = null;
    private String sysOID = null;

    public HashMap<String, Vector<String>> getData(Properties hostProps) {
        HashMap<String, Vector<String>> outputs = new HashMap<String, Vector<String>>();
        Vector<String> lines = new Vector<String>();
        SnmpTarget target = null;
        try {
            target = DiscoveryUtil.initializeSnmpTargetAsPerSNMPVersion(hostProps);
            for (String[] value : SYSTEM_VALUES) {
                target.setObjectID(value[1]);
                String result = target.snmpGet();
                if (result != null && result.trim().length() > 0) {
                    lines.add(value[0] + ": " + result.trim());
                    if ("Caption".equals(value[0])) { //No I18N
                        sysDescr = result.trim();
                    }
                }
            }
            target.setObjectID(HostSnmpDataCollector.SYS_OBJECT_ID);
            sysOID = target.snmpGet();
        } catch (Exception e) {
            AMLog.debug("HostSnmpConfInfoCollector : " + hostProps.getProperty("HOST") + " : " + e.getMessage());
        } finally {
            if (target != null) {
                try {
                    target.releaseResources();
                } catch (Exception e) {
                    // nothing left to free
                }
            }
        }
        if (!lines.isEmpty()) {
            outputs.put("CONF_SYS_INFO", lines); //No I18N
        }
        return outputs;
    }

    /** The Windows monitor type of the host read in getData (for example "Windows 2016"). */
    public String getAPMSpecificMonitorTypeName() {
        return HostSnmpDataCollector.getWindowsVersion(sysOID, sysDescr);
    }
}
