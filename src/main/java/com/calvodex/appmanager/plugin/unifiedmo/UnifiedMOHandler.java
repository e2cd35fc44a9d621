package com.calvodex.appmanager.plugin.unifiedmo;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.plugin.RequestUtil;

import java.util.Enumeration;
import java.util.Properties;

import org.json.JSONObject;

import HTTPClient.NVPair;

/**
 * Keeps the monitors shared with the network-monitoring host (plugin mode) in step with it, on a
 * thread of its own: "syncCheck" asks the host to check the shared monitors, "update" sends the
 * given properties of one monitor (RESOURCEID, STATE) to the host.
 */
public class UnifiedMOHandler extends Thread {

    // admin API of the plugin host for the shared monitors
    static final String UNIFIED_MO_URI = "/apmplugin/api/json/admin/unifiedmo/"; // No I18N

    private final String operation;
    private final Properties props;

    public UnifiedMOHandler(String operation) {
        this(operation, new Properties());
    }

    public UnifiedMOHandler(String operation, Properties props) {
        super("UnifiedMOHandler-" + operation); // No I18N
        this.operation = operation;
        this.props = props != null ? props : new Properties();
    }

    @Override
    public void run() {
        if (!PluginUtil.isPlugin()) {
            AMLog.debug("UnifiedMOHandler :: " + operation + " :: not running as a plugin, nothing to sync");
            return;
        }
        try {
            NVPair[] form = new NVPair[props.size()];
            int i = 0;
            for (Enumeration<?> names = props.propertyNames(); names.hasMoreElements(); i++) {
                String name = (String) names.nextElement();
                form[i] = new NVPair(name, props.getProperty(name));
            }
            JSONObject response = RequestUtil.getJSONResponse(UNIFIED_MO_URI + operation, PluginUtil.pluginHost, form, RequestUtil.Method.POST);
            AMLog.logApmPlugin("UnifiedMOHandler :: " + operation + " :: " + props + " :: response : " + response);
        } catch (Exception e) {
            AMLog.logApmPlugin("UnifiedMOHandler :: " + operation + " :: " + props + " :: Exception : " + e.getMessage());
        }
    }
}
