package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.snmp.beans.SnmpTarget;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the hardware of a server over SNMP: the manufacturer from the enterprise number of the
 * agent's sysObjectID, and the values of the standard ENTITY-MIB physical table (description,
 * model, serial number, firmware and software revision of the chassis).
 */
public class HardwareDataCollector {

    public static final int UNKNOWN = 0;
    public static final int DELL = 674;
    public static final int HP = 232;
    public static final int IBM = 2;
    public static final int CISCO = 9;
    public static final int MICROSOFT = 311;
    public static final int NET_SNMP = 8072;

    private static final String SYS_OBJECT_ID = ".1.3.6.1.2.1.1.2.0"; //No I18N
    private static final String[][] ENTITY_VALUES = {
        {"description", ".1.3.6.1.2.1.47.1.1.1.1.2.1"}, //No I18N
        {"hardwareRevision", ".1.3.6.1.2.1.47.1.1.1.1.8.1"}, //No I18N
        {"firmwareRevision", ".1.3.6.1.2.1.47.1.1.1.1.9.1"}, //No I18N
        {"softwareRevision", ".1.3.6.1.2.1.47.1.1.1.1.10.1"}, //No I18N
        {"serialNumber", ".1.3.6.1.2.1.47.1.1.1.1.11.1"}, //No I18N
        {"manufacturerName", ".1.3.6.1.2.1.47.1.1.1.1.12.1"}, //No I18N
        {"model", ".1.3.6.1.2.1.47.1.1.1.1.13.1"}, //No I18N
    };

    /** Enterprise number of the agent (see the constants), UNKNOWN before collectData. */
    public int manufacturer = UNKNOWN;

    private final Properties hostProps;

    public HardwareDataCollector(Properties hostProps) {
        this.hostProps = hostProps;
    }

    /** For the self-help WMI tool, which hands the host with each call. */
    public HardwareDataCollector() {
        this(new Properties());
    }

    /**
     * Runs wmiDataCollector.vbs against the host (targetAddress, userName, password) for the
     * enabledAttributes ("cpu|fan"). Each line the script prints is "KEY=[rows as JSON]"; the
     * result maps each KEY to its rows. A failed run (always on a system without cscript) gives
     * the error as "ErrorMsg".
     */
    public JSONObject collectDataForSelfHelpWMITool(Properties hostProp) {
        JSONObject data = new JSONObject();
        Hashtable output = new WindowsPerformDataCollectionIfcImpl().doAndGetResult(hostProp, "wmiDataCollector.vbs:" + hostProp.getProperty("enabledAttributes", "")); //No I18N
        if (output.get("ErrorMsg") != null) {
            data.put("ErrorMsg", output.get("ErrorMsg")); //No I18N
            return data;
        }
        Object lines = output.get("wmiDataCollector.vbs"); //No I18N
        if (lines instanceof Vector) {
            for (Object line : (Vector) lines) {
                String text = String.valueOf(line).trim();
                int eq = text.indexOf('=');
                if (eq > 0 && text.substring(eq + 1).trim().startsWith("[")) {
                    try {
                        data.put(text.substring(0, eq).trim(), new JSONArray(text.substring(eq + 1).trim()));
                    } catch (Exception e) {
                        AMLog.debug("HardwareDataCollector : " + hostProp.getProperty("HOST") + " : " + text + " : " + e.getMessage());
                    }
                }
            }
        }
        return data;
    }

    public JSONObject collectData() {
        JSONObject data = new JSONObject();
        SnmpTarget target = null;
        try {
            target = DiscoveryUtil.initializeSnmpTargetAsPerSNMPVersion(hostProps);
            target.setObjectID(SYS_OBJECT_ID);
            String objectId = target.snmpGet();
            manufacturer = enterpriseOf(objectId);
            data.put("manufacturer", manufacturer); //No I18N
            if (objectId != null) {
                data.put("sysObjectID", objectId.trim()); //No I18N
            }
            for (String[] value : ENTITY_VALUES) {
                target.setObjectID(value[1]);
                String result = target.snmpGet();
                if (result != null && result.trim().length() > 0) {
                    data.put(value[0], result.trim());
                }
            }
        } catch (Exception e) {
            AMLog.debug("HardwareDataCollector : " + hostProps.getProperty("HOST") + " : " + e.getMessage());
        } finally {
            if (target != null) {
                try {
                    target.releaseResources();
                } catch (Exception e) {
                    // nothing left to free
                }
            }
        }
        return data;
    }

    /** The number after 1.3.6.1.4.1 in an object id, UNKNOWN when it is none. */
    private static int enterpriseOf(String objectId) {
        if (objectId == null) {
            return UNKNOWN;
        }
        String oid = objectId.trim();
        if (oid.startsWith(".")) {
            oid = oid.substring(1);
        }
        String prefix = "1.3.6.1.4.1."; //No I18N
        if (!oid.startsWith(prefix)) {
            return UNKNOWN;
        }
        String rest = oid.substring(prefix.length());
        int dot = rest.indexOf('.');
        try {
            return Integer.parseInt(dot == -1 ? rest : rest.substring(0, dot));
        } catch (NumberFormatException e) {
            return UNKNOWN;
        }
    }
}
