/*
 * For each IP address given to it, a Runnable pings the host and records it under a discovery ID.
 * If monitor details already exist for the address, it records the existing server in the
 * discovered-devices table. Otherwise it adds the host as a Node, inserts its row, sets its
 * downtime UPTIME to 0, updates its description and audit, and counts it. When the plugin
 * discovery type is "enable", it scans the host's ports and submits one PerformRemoteDiscovery
 * task per application type to the shared executor. All threads share static state (default ports,
 * the Discovery and DiscoveryUtil instances, application order, counters) that is loaded once in
 * the static block.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.topodb.Node;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;

public class PluginDiscoveryServerAdditionThread implements Runnable {

    long discoveryID = -1;
    String ipAddress = "";
    /**
     * Static, so every thread uses the same DiscoveryUtil and Discovery instance; each
     * PerformRemoteDiscovery task also receives the Discovery instance through its properties.
     */
    static DiscoveryUtil discUtil = new DiscoveryUtil();
    static Discovery disc = new Discovery();
    ADMUtil admUtil = new ADMUtil();
    /**
     * A new scheduler is created and started on every call to getDefaultPortsAndDoRemoteDiscovery,
     * and all tasks submitted in that call receive it.
     */
    Scheduler performDataCollection;
    /**
     * Maps an application type key to a comma-separated list of ports, which is later wrapped in
     * brackets to form a JSON array.
     */
    static java.util.Properties portDetails;
    ExecutorService executorService;
    /**
     * Application type keys used to narrow portDetails; null means no narrowing.
     */
    ArrayList<String> processList;
    /**
     * Maps a port to the resource ID of an application already monitored on this host. Matched
     * entries are removed during the port loop, and the rest are recorded afterwards.
     */
    Properties hostapplns;
    private static int totalApplicationsAdded = 0;
    /**
     * Limit checked by checkForApplicationAddition; if the static block fails before setting it,
     * it stays 0 and that check returns false from the start.
     */
    private static int totalApplicationsTobeAdded;
    private static int totalServersAdded = 0;
    /**
     * The order in which application types are submitted for remote discovery; types missing from
     * this list are never submitted.
     */
    private static List<String> orderOfApplicationsToBeAdded;

    static {
        // Each step depends on the one before it not throwing. An exception skips every later
        // assignment, so for example orderOfApplicationsToBeAdded stays null if the total-server
        // lookup fails.
        try {
            portDetails = discUtil.getDefaultPortDetails();
            totalApplicationsTobeAdded = AMAutomaticPortChanger.getTotalServerToAddForPluginDiscovery();
            // Splits a configured value such as "a,b" into ["a","b"]; Arrays.asList gives a
            // fixed-size list.
            orderOfApplicationsToBeAdded = Arrays.asList(AMAutomaticPortChanger.getOrderOfApplicationsToBeAdded().split(","));            
            disc.setAlreadyAddedMonitorDetails();
        }
        catch (Exception e) {
            e.printStackTrace();
            String errorMessage = e.getMessage();
            if(errorMessage != null){
                AMLog.logDiscoveryInfo("Plugin Discovery : Exception occured in the static block of PluginDiscoveryServerAdditionThread : error message is : " + errorMessage);
            }
            else{
                AMLog.logDiscoveryInfo("Plugin Discovery : Exception occured in the static block of PluginDiscoveryServerAdditionThread.");
            }
        }
    }
    
    /**
     * processList may be null, in which case every default port entry is scanned.
     */
    public PluginDiscoveryServerAdditionThread(long discoveryID, String ipAddress, ExecutorService executorService, ArrayList<String> processList) {
        this.discoveryID = discoveryID;
        this.ipAddress = ipAddress;
        this.executorService = executorService;
        this.processList = processList;
    }

    @Override
    public void run() {
        String deviceName = "";
        // An unreachable host is only logged; nothing is added or recorded for it.
        if (discUtil.pingTest(this.ipAddress)) {
            deviceName = discUtil.getDeviceName(this.ipAddress);
            Map<String, String> monDetails;
            monDetails = disc.getMonitorDetails(this.ipAddress);
            // A non-empty map means the address is already monitored, so only the device row and
            // application discovery are done.
            if (monDetails != null && !monDetails.isEmpty()) {
                AMLog.logDiscoveryInfo("Plugin Discovery : Server already added, IpAddress : " + this.ipAddress + ", DeviceName : " + deviceName + ", Hence initiating Application discovery.");
                // The resource is looked up by device name, not by IP; if no ID is found, nothing
                // is recorded for this existing server.
                if (DBUtil.getResourceIdForResourceName(deviceName) != null) {
                    long resourceID = Long.parseLong(DBUtil.getResourceIdForResourceName(deviceName));
                    discUtil.populateDiscoveredDevicesInfo(this.discoveryID, Arrays.asList(new String[]{this.ipAddress}));
                    Properties updateDiscDevicesInfo = new Properties();
                    // The long ID is narrowed to int because the type-name lookup takes an int.
                    updateDiscDevicesInfo.setProperty("type", DBUtil.getTypeName((int) resourceID));
                    updateDiscDevicesInfo.setProperty("devName", deviceName);
                    updateDiscDevicesInfo.setProperty("ipAddress", this.ipAddress);
                    updateDiscDevicesInfo.setProperty("discoveryID", this.discoveryID + "");
                    updateDiscDevicesInfo.setProperty("resourceID", resourceID + "");
                    disc.updateDiscoveredDevicesInfo(updateDiscDevicesInfo);
                    if (PluginUtil.getPluginDiscoveryType().equalsIgnoreCase("enable")) {
                        getDefaultPortsAndDoRemoteDiscovery(resourceID);
                    }
                }
            } else {
                Properties credProps = new Properties();
                credProps.setProperty("DeviceType", "Node");
                credProps.setProperty("DisplayName", deviceName);
                credProps.setProperty("IpAddress", this.ipAddress);
                credProps.setProperty("isNew", "true");
                Node addedNode = null;
                addedNode = disc.addServersForAD(credProps);
                HostDiscoveryHandler hostDiscoveryHandler = new HostDiscoveryHandler();
                // The new server's ID is looked up by name and type "Node"; -1 means it was not
                // found, and the remaining steps are skipped.
                long resourceID = hostDiscoveryHandler.getAMMID(deviceName, "Node");
                if (resourceID != -1) {                    
                    insertAddedServersUnderDevicesInfoTable(deviceName, resourceID);                    
                    // An exception at any step skips all later steps, including remote discovery
                    // and the server counter.
                    try {
                        DataCollectionControllerUtil.updateUnManageMonitors(null, String.valueOf(resourceID));
                        updateAmMoDowntimeData(resourceID);
                        if (DiscoveryUtil.updateDescriptionForAM_ManagedObjectTable(resourceID, "Added via Automatic server discovery")) {
                            AMLog.logDiscoveryInfo("Plugin Discovery : Description successfully updated for server : " + this.ipAddress);
                        } else {
                            AMLog.logDiscoveryInfo("Plugin Discovery : Description updation failed for server : " + this.ipAddress);
                        }
                        DiscoveryUtil.addAuditForPluginDiscoveredMonitors(resourceID, deviceName, "Node", "am.webclient.plugindiscovery.auditmessage");
                        if (PluginUtil.getPluginDiscoveryType().equalsIgnoreCase("enable")) {
                            getDefaultPortsAndDoRemoteDiscovery(resourceID);
                        }
                        // Counted after the remote discovery tasks are submitted; those tasks may
                        // still be running.
                        updateTotalServersAdded();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            AMLog.logDiscoveryInfo("Plugin Discovery : Ping test failed for IpAddress : " + this.ipAddress);
        }
    }
    
    /**
     * Sets UPTIME to 0 only when a row exists for the resource and its UPTIME is non-zero. When
     * there is no row, nothing is inserted, and ps2 stays null when it is closed.
     */
    public void updateAmMoDowntimeData(long resourceId) {
        java.sql.ResultSet rs = null;
        PreparedStatement ps = null;
        PreparedStatement ps2 = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT UPTIME FROM AM_MO_DowntimeData WHERE RESID = ?");
            ps.setLong(1, resourceId);
            rs = AMConnectionPool.executeQuery(ps);            
            if (rs.next()) {
                if (rs.getLong("UPTIME") != 0) {
                    ps2 = AMConnectionPool.getPreparedStatement("update AM_MO_DowntimeData set UPTIME = ? WHERE RESID = ?");
                    ps2.setLong(1, 0);
                    ps2.setLong(2, resourceId);
                    AMConnectionPool.executeUpdateStmt(ps2);
                    AMLog.logDiscoveryInfo("Updating AM_MO_DowntimeData table with UPTIME = 0 for ResourceId : " + resourceId + " and DiscoveryId : " + discoveryID);
                }
            }            
        } catch (Exception e) {
            AMLog.logDiscoveryInfo("Exception occurred while inserting data into AM_MO_DowntimeData table for ResourceId : " + resourceId + " and DiscoveryId : " + discoveryID);
            e.printStackTrace();
        } finally {        
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            AMConnectionPool.closePreparedStatement(ps2);            
        }
    }

    
    /**
     * Writes one row with status "Added as Unknown" and the unknown-monitor icon. MODTIME is the
     * current time in milliseconds, placed in the SQL text as a quoted literal. Failures are
     * logged and not passed to the caller.
     */
    public void insertAddedServersUnderDevicesInfoTable(String deviceName, long resourceId) {
        try{
            PreparedStatement ps = null;
        try {            
             ps = AMConnectionPool.getPreparedStatement("insert into DISCOVEREDDEVICESINFO (DISCOVERYID,IPADDRESS,DEVICENAME,RESOURCEID,STATUS,IMAGEPATH,MODTIME) values (?,?,?,?,?,?,'"+System.currentTimeMillis()+"')");
             ps.setLong(1, discoveryID);
             ps.setString(2, ipAddress);
             ps.setString(3, deviceName);
             ps.setLong(4, resourceId);
             ps.setString(5, "Added as Unknown");
             ps.setString(6, "/images/icon_monitors_unknown.gif");
             AMConnectionPool.executeUpdateStmt(ps);                         
        } catch (Exception e) {
            AMLog.logDiscoveryInfo("Exception occurred while inserting data into DISCOVEREDDEVICESINFO table for ResourceId : " + resourceId + " and DiscoveryId : " + discoveryID);
            e.printStackTrace();
        } finally{
            AMConnectionPool.closePreparedStatement(ps);             
        }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    public void getDefaultPortsAndDoRemoteDiscovery(long resourceID){
        // Reloaded on each call because the port loop and
        // addingRemainingAlreadyAddedDevicesToServiceInfo consume it in that order.
        hostapplns = admUtil.getAllPorts(resourceID+"");
        java.util.Properties eachServerPortDetails = portDetails;
        if(processList != null){
           // Uses a filtered copy, so the shared static portDetails map is not narrowed for other
           // threads.
           eachServerPortDetails =  filterProcessList();
        }
        eachServerPortDetails = NMapUtil.doNmapScanningForUserConfiguredPorts(ipAddress, eachServerPortDetails);
        performDataCollection = Scheduler.createScheduler("DataCollection_" + System.currentTimeMillis(), 15);
        performDataCollection.start();
        // Iterates the configured order rather than the scanned map, so submission follows the
        // configured sequence.
        for(String applicationsFromOrder : orderOfApplicationsToBeAdded)
        {
            if(eachServerPortDetails.containsKey(applicationsFromOrder)){
            String key = applicationsFromOrder;
            String val = eachServerPortDetails.getProperty(key);
            // For example, ports "8080,8443" with 8080 already monitored become "8443", and 8080
            // is recorded as an existing service.
            val = removingAlreadyAddedApplicationFromRemoteDiscovery(val);
            // An empty result means every port of this type is already monitored, so no task is
            // submitted.
            if(val.length() > 0){
            try {
                // The ports "8080,8443" become the JSON array [8080,8443].
                JSONArray portsJsonArray = new JSONArray("[" + val + "]");
                String type = discUtil.getResourceTypeAsPerReqFormat(key);
                Properties props = new Properties();
                props.setProperty("IPADDRESS", ipAddress);
                props.put("PORTCOLLECTION", portsJsonArray);
                props.setProperty("TYPE", type);
                props.put("discInstance", disc);
                props.setProperty("discoveryID", String.valueOf(discoveryID));
                props.setProperty("credentialListAsString", "");                
                props.put("performDataCollection", performDataCollection);
                props.setProperty("resourceID", resourceID + "");
                props.setProperty("addedTrough", "UnknownDevices");
                props.put("continueAfterAppDiscovery", true);
                props.put("from", "plugin discovery");
                // Tasks run asynchronously; this method does not wait for them to finish.
                executorService.execute(new PerformRemoteDiscovery(props));
            } catch (JSONException e2) {
                e2.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            }
            }  
        }
        // Must run after the loop: matched entries were removed there, so each existing
        // application is recorded only once.
        addingRemainingAlreadyAddedDevicesToServiceInfo();
    }
    
    /**
     * Records and removes from hostapplns each port already mapped to a monitored application, and
     * returns the remaining ports joined by commas.
     */
    public String removingAlreadyAddedApplicationFromRemoteDiscovery(String portList){
       String[] listOfEachPorts = portList.split(",");
       List<String> toReturnPorts = new ArrayList<String>();
       for(String eachPort : listOfEachPorts){
           if(hostapplns.containsKey(eachPort)){
                // The stored value must be a numeric resource ID; it is parsed as an int to look
                // up its type name.
                addingServiceInfo(eachPort, DBUtil.getTypeName(Integer.parseInt(hostapplns.getProperty(eachPort))), hostapplns.getProperty(eachPort));
                hostapplns.remove(eachPort);
           }
           else{
              toReturnPorts.add(eachPort);
           }
       }
       return String.join(",", toReturnPorts);
    }
    
    /**
     * Records every entry left in hostapplns as a service, which covers applications whose ports
     * matched no scanned type. The entries are not removed.
     */
    public void addingRemainingAlreadyAddedDevicesToServiceInfo(){
        java.util.Enumeration e = hostapplns.propertyNames();
        while (e.hasMoreElements()) {
        String key = (String) e.nextElement();
        String val = hostapplns.getProperty(key);
        addingServiceInfo(key, DBUtil.getTypeName(Integer.parseInt(val)), val);
        }
    }
    
    /**
     * Builds the service row from the service name, the resource ID, this thread's IP address and
     * discovery ID.
     */
    public void addingServiceInfo(String eachPort, String serviceName, String serviceResourceId){
        Properties addServicesInfo = new Properties();
                    addServicesInfo.setProperty("serviceName", serviceName);
                    addServicesInfo.setProperty("resourceID", serviceResourceId);
                    addServicesInfo.setProperty("ipAddress", ipAddress);
                    addServicesInfo.setProperty("discoveryID", discoveryID + "");
                    discUtil.populateDiscoveredServicesInfo(addServicesInfo);
    }
    
    /**
     * Returns a new Properties object holding only the portDetails entries whose key is in
     * processList. For example, {A=1, B=2} with list [B] gives {B=2}.
     */
    private java.util.Properties filterProcessList() {
        java.util.Properties processDetailsFromProcessList = new java.util.Properties();
        java.util.Enumeration e = portDetails.propertyNames();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String ports = portDetails.getProperty(key);
            if (processList.contains(key)) {
                processDetailsFromProcessList.setProperty(key, ports);
            }
        }
        return processDetailsFromProcessList;
    }
    
    /**
     * Synchronizes on this class's Class object, so concurrent threads do not lose increments.
     */
    public static synchronized void updateTotalServersAdded(){
        totalServersAdded++;
    }

    /**
     * Uses the same lock as checkForApplicationAddition, PerformRemoteDiscovery.class, so an
     * increment and a limit check cannot interleave.
     */
    public static void updateTotalApplicationsAdded() {
        synchronized (PerformRemoteDiscovery.class) {
            totalApplicationsAdded++;
        }
    }

    /**
     * With a limit of 5, this returns true after 4 additions and false once 5 have been added.
     */
    public static boolean checkForApplicationAddition() {
        synchronized (PerformRemoteDiscovery.class) {
            if (totalApplicationsAdded < totalApplicationsTobeAdded) {
                return true;
            } else {
                return false;
            }
        }
    }
    
    /**
     * The counter is static, so a reset affects every thread.
     */
    public static void clearTotalApplicationsAdded(){
        totalApplicationsAdded = 0;
    }
    
    public static void clearTotalServersAdded(){
        totalServersAdded = 0;
    }
    
    public static int getTotalApplicationsAdded(){
        return totalApplicationsAdded;
    }
    
    public static int getTotalServersAdded(){
        return totalServersAdded;
    }

    /**
     * The shared Discovery instance the threads run application discovery with.
     */
    public static Discovery getDisc(){
        return disc;
    }
}
