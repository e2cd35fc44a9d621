package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Stores the hardware details read by HardwareDataCollector with the server's configuration
 * details (DBUtil.insertHostConfigurationDetails): every value of the hardware data under its
 * name in upper case, plus the manufacturer number.
 */
public class HostHardwareInfoUpdate {

    public void update(Properties hostProps, JSONObject hardwareData, int manufacturer) {
        if (hardwareData == null || hardwareData.length() == 0) {
            return;
        }
        String resourceId = hostProps.getProperty("resourceId"); //No I18N
        if (resourceId == null) {
            return;
        }
        try {
            HashMap<String, String> details = new HashMap<String, String>();
            Iterator keys = hardwareData.keys();
            while (keys.hasNext()) {
                String key = String.valueOf(keys.next());
                details.put("HARDWARE_" + key.toUpperCase(), String.valueOf(hardwareData.get(key))); //No I18N
            }
            details.put("HARDWARE_MANUFACTURER", String.valueOf(manufacturer)); //No I18N
            HashMap<String, HashMap<String, String>> toDB = new HashMap<String, HashMap<String, String>>();
            toDB.put(resourceId, details);
            long dcTime = Long.parseLong(hostProps.getProperty("dcTime", String.valueOf(System.currentTimeMillis()))); //No I18N
            DBUtil.insertHostConfigurationDetails(toDB, dcTime);
        } catch (Exception e) {
            AMLog.debug("HostHardwareInfoUpdate : unable to store the hardware details of " + resourceId + " : " + e.getMessage());
        }
    }
}
