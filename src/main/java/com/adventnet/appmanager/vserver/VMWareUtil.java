/*
 * Runs power actions on the virtual machines of one or more servers. takeAction opens one
 * web-service session per server and hands each machine's name to runAction, which finds the
 * machine through findVM, starts the power task and polls it until it ends or the wait runs out.
 * Each outcome is stored under the machine's display name, and the session is logged out once the
 * server's machines are done. A server that cannot be reached still gives one failed entry per
 * machine, carrying the connection error.
 */
package com.adventnet.appmanager.vserver;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.vservers.poll.vmware.VMWareSessionHandler;
import com.vmware.vim25.LocalizedMethodFault;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.TaskInfoState;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualMachine;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts, stops and restarts (resets) virtual machines of VMware ESX/ESXi servers (VM actions
 * 101, 102, 103), through the server's web service API.
 */
public class VMWareUtil {

    /**
     * runAction maps 101 to power on, 102 to power off and any other code to reset, so takeAction
     * turns away every other code first and returns an empty map.
     */
    public static final Integer START = 101;
    public static final Integer STOP = 102;
    public static final Integer RESTART = 103;

    private VMWareUtil() {
    }

    /**
     * Runs the action on every virtual machine of the servers, waiting up to timeOut ms for each.
     *
     * @param virtualServers server resource id -&gt; {login map (hostname, port, userName, password),
     *                       map of VM resource id -&gt; VM resource name and VM id + "Displayname"
     *                       -&gt; display name}
     * @return VM display name -&gt; {result, message}
     */
    public static HashMap<String, String[]> takeAction(HashMap<String, Object[]> virtualServers, Integer actionType, long timeOut) {
        HashMap<String, String[]> results = new HashMap<String, String[]>();
        if (virtualServers == null || !(START.equals(actionType) || STOP.equals(actionType) || RESTART.equals(actionType))) {
            return results;
        }
        for (Map.Entry<String, Object[]> server : virtualServers.entrySet()) {
            Object[] details = server.getValue();
            // A server whose details are not a pair of maps adds nothing to the result.
            if (details == null || !(details[0] instanceof Map) || !(details[1] instanceof Map)) {
                continue;
            }
            Map<?, ?> login = (Map<?, ?>) details[0];
            Map<?, ?> vms = (Map<?, ?>) details[1];
            ServiceInstance si = null;
            String connectError = null;
            try {
                Object port = login.get("port"); // No I18N
                URL url = new URL("https://" + login.get("hostname") + ":" + (port != null ? port : "443") + "/sdk"); // No I18N
                si = new ServiceInstance(url, String.valueOf(login.get("userName")), String.valueOf(login.get("password")), VMWareSessionHandler.ANY_HOST_CERTIFICATE); // No I18N
            } catch (Exception e) {
                // A failed connection does not stop the loop: this text becomes the message of
                // every machine of the server.
                connectError = e.getMessage() != null ? e.getMessage() : e.toString();
                AMLog.debug("VMWareUtil :: takeAction :: cannot connect to " + login.get("hostname") + " : " + connectError);
            }
            for (Map.Entry<?, ?> vm : vms.entrySet()) {
                String key = String.valueOf(vm.getKey());
                // Display names share the map with the resource names under key + "Displayname",
                // so those entries are only looked up, not acted on.
                if (key.endsWith("Displayname")) { // No I18N
                    continue;
                }
                String vmName = String.valueOf(vm.getValue());
                Object display = vms.get(key + "Displayname"); // No I18N
                // Two machines with the same display name overwrite each other's result.
                String displayName = display != null ? String.valueOf(display) : vmName;
                String message = connectError;
                if (si != null) {
                    message = runAction(si, vmName, actionType, timeOut);
                }
                // A null message means success, giving {Success, ""}, else {Failed, reason}, with
                // both words passed through FormatUtil.getString.
                results.put(displayName, new String[]{FormatUtil.getString(message == null ? "Success" : "Failed"), message == null ? "" : message}); // No I18N
                AMLog.debug("VMWareUtil :: takeAction " + actionType + " on " + vmName + " of " + login.get("hostname") + " : " + (message == null ? "done" : message));
            }
            // A failed logout is only logged and does not change any result.
            if (si != null) {
                try {
                    si.getServerConnection().logout();
                } catch (Exception e) {
                    AMLog.debug("VMWareUtil :: takeAction :: logout from " + login.get("hostname") + " failed : " + e.getMessage());
                }
            }
        }
        return results;
    }

    /**
     * @return null when the action ended well, else why it did not
     */
    private static String runAction(ServiceInstance si, String vmName, Integer actionType, long timeOut) {
        try {
            VirtualMachine vm = findVM(si, vmName);
            if (vm == null) {
                return "No virtual machine " + vmName; // No I18N
            }
            Task task;
            if (START.equals(actionType)) {
                task = vm.powerOnVM_Task(null);
            } else if (STOP.equals(actionType)) {
                task = vm.powerOffVM_Task();
            } else {
                task = vm.resetVM_Task();
            }
            // The wait is at least one second, even for a zero or negative timeOut.
            long end = System.currentTimeMillis() + Math.max(timeOut, 1000L);
            TaskInfo info = task.getTaskInfo();
            // The state is polled once a second; when time runs out the task is left running.
            while ((info.getState() == TaskInfoState.queued || info.getState() == TaskInfoState.running) && System.currentTimeMillis() < end) {
                Thread.sleep(1000);
                info = task.getTaskInfo();
            }
            if (info.getState() == TaskInfoState.success) {
                return null;
            }
            if (info.getState() == TaskInfoState.error) {
                LocalizedMethodFault fault = info.getError();
                return fault != null && fault.getLocalizedMessage() != null ? fault.getLocalizedMessage() : "Task failed"; // No I18N
            }
            // The state is polled once a second; when time runs out the task is left running.
            return "Task not finished within " + (timeOut / 1000) + " s"; // No I18N
        } catch (Exception e) {
            // Any failure becomes this machine's message instead of being thrown, so the other
            // machines are still handled.
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }

    /**
     * By name, else by instance UUID for resource names "biosUUID_instanceUUID".
     */
    private static VirtualMachine findVM(ServiceInstance si, String vmName) throws Exception {
        ManagedEntity vm = new InventoryNavigator(si.getRootFolder()).searchManagedEntity("VirtualMachine", vmName); // No I18N
        if (vm == null && vmName.indexOf('_') != -1) {
            // When no machine has that name, the text after the last underscore is taken as an
            // instance UUID and searched among virtual machines in all datacenters; for example
            // "abc_def-1" looks up "def-1".
            vm = si.getSearchIndex().findByUuid(null, vmName.substring(vmName.lastIndexOf('_') + 1), true, Boolean.TRUE);
        }
        // A match that is not a VirtualMachine counts as not found.
        return vm instanceof VirtualMachine ? (VirtualMachine) vm : null;
    }
}
