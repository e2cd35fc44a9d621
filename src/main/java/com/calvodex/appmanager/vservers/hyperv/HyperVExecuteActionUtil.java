package com.calvodex.appmanager.vservers.hyperv;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Starts, stops and restarts virtual machines of Hyper-V servers (VM actions 201, 202, 203),
 * through the PowerShell script HyperVVMAction.ps1 on the server.
 */
public class HyperVExecuteActionUtil {

    public static final Integer HYPERSTART = 201;
    public static final Integer HYPERSTOP = 202;
    public static final Integer HYPERRESTART = 203;

    static final String SCRIPT = "HyperVVMAction.ps1"; // No I18N
    static final int TIMEOUT_SECONDS = 300;

    private HyperVExecuteActionUtil() {
    }

    private static String getVerb(Integer actionType) {
        if (HYPERSTART.equals(actionType)) {
            return "Start"; // No I18N
        } else if (HYPERSTOP.equals(actionType)) {
            return "Stop"; // No I18N
        } else if (HYPERRESTART.equals(actionType)) {
            return "Restart"; // No I18N
        }
        return null;
    }

    /**
     * Runs the action on every virtual machine of the servers.
     *
     * @param virtualServers server resource id -&gt; {login map (hostname, userName, password),
     *                       map of VM resource id -&gt; VM name and VM id + "Displayname" -&gt; display name}
     * @return VM display name -&gt; {result, message}
     */
    public static HashMap<String, String[]> takeAction(HashMap<String, Object[]> virtualServers, Integer actionType) {
        HashMap<String, String[]> results = new HashMap<String, String[]>();
        String verb = getVerb(actionType);
        if (verb == null || virtualServers == null) {
            return results;
        }
        for (Map.Entry<String, Object[]> server : virtualServers.entrySet()) {
            Object[] details = server.getValue();
            if (details == null || !(details[0] instanceof Map) || !(details[1] instanceof Map)) {
                continue;
            }
            Map<?, ?> login = (Map<?, ?>) details[0];
            Map<?, ?> vms = (Map<?, ?>) details[1];
            Properties hostProps = new Properties();
            putIfSet(hostProps, "HostName", login.get("hostname")); // No I18N
            putIfSet(hostProps, "UserName", login.get("userName")); // No I18N
            putIfSet(hostProps, "Password", login.get("password")); // No I18N
            for (Map.Entry<?, ?> vm : vms.entrySet()) {
                String key = String.valueOf(vm.getKey());
                if (key.endsWith("Displayname")) { // No I18N
                    continue;
                }
                String vmName = String.valueOf(vm.getValue());
                Object display = vms.get(key + "Displayname"); // No I18N
                String displayName = display != null ? String.valueOf(display) : vmName;
                String args = "-Action " + verb + " -VMName '" + vmName.replace("'", "''") + "'"; // No I18N
                String output = PowershellUtil.getPSOutput(hostProps, SCRIPT, false, args, null, TIMEOUT_SECONDS);
                boolean failed = output == null || output.contains("<--ErrorStarts-->"); // No I18N
                String message = output == null ? "" : output.replace("<--ErrorStarts-->", "").replace("<--ErrorEnds-->", " ").trim(); // No I18N
                results.put(displayName, new String[]{
                        FormatUtil.getString(failed ? "Failed" : "Success"), // No I18N
                        message});
                AMLog.debug("HyperVExecuteActionUtil :: " + verb + " " + vmName + " on " + hostProps.getProperty("HostName") + " : " + (failed ? "failed " : "done ") + message);
            }
        }
        return results;
    }

    private static void putIfSet(Properties props, String key, Object value) {
        if (value != null) {
            props.setProperty(key, String.valueOf(value));
        }
    }
}
