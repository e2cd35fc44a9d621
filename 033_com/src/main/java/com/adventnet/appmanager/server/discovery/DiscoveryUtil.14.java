package com.adventnet.appmanager.server.discovery;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.itom.discovery.AutoDiscovery;
import com.calvodex.metrack.util.TrackerUninstallUtil;
import com.calvodex.metrack.util.TrackerUtil;
import com.me.apm.server.audit.AuditUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryUtil {

    public JSONArray getDiscoveredAppFromCache(String esxHostName, String deviceName,long discoveryId) {
        JSONArray listOfMonitorDetails = new JSONArray();
        try {
            org.json.simple.JSONObject devCache = getDevicesJson(discoveryId);

            if (esxHostName != null) {
                org.json.simple.JSONObject vmObj = getVMObject(devCache, esxHostName, deviceName);
                // If no VM entry is found, the lookup falls back to the whole device cache.
                if (vmObj != null) {
                    devCache = vmObj;
                }

            }

            for (Object serv : devCache.entrySet()) {
                Map.Entry<String, org.json.simple.JSONObject> entry = (Map.Entry) serv;
                String serverIp = entry.getKey();
                // The match on the server key ignores case. A null deviceName throws here, and the
                // outer catch then returns whatever was collected so far.
                if (deviceName.equalsIgnoreCase(serverIp)) {
                    org.json.simple.JSONObject serverDetails = entry.getValue();
                    if (serverDetails.containsKey("APP_LIST")) {

                        org.json.simple.JSONArray appArray = (org.json.simple.JSONArray) serverDetails.get("APP_LIST");

                        for (Object appObj : appArray) {
                            if (appObj instanceof org.json.simple.JSONObject) {
                                org.json.simple.JSONObject appJSONObj = (org.json.simple.JSONObject) appObj;
                                for (Object app : appJSONObj.entrySet()) {
                                    Map.Entry<String, org.json.simple.JSONObject> appEntry = (Map.Entry) app;
                                    String dispName = appEntry.getKey();
                                    // Names that fail the pattern are logged and left out of the
                                    // result rather than failing the whole scan.
                                    if(isValidHostname(dispName)){
                                        org.json.simple.JSONObject addProps = appEntry.getValue();
                                        org.json.simple.JSONObject props = (org.json.simple.JSONObject) addProps.get("ADD_PROPS");
                                        String type = (String) props.get("TYPE");

                                        JSONObject detailsMap = new JSONObject();
                                        detailsMap.put("DISPLAYNAME", dispName);
                                        detailsMap.put("TYPE", type);
                                        listOfMonitorDetails.put(detailsMap);
                                    }else{
                                        AMLog.logDiscoveryInfo("Server side regex validation failed for Displayname of discovered applications"+dispName);
                                    }
                                }
                            }
                        }

                    }
                }
            }

        } catch (Exception e) {
            AMLog.debug("Error occurred while getting applications list from cache for esxHost :" + esxHostName + " devicename:" + deviceName + " discoveryid :" + discoveryId);
            e.printStackTrace();
        }

        return listOfMonitorDetails;
    }



    public static String getMapNameForMapId(long mapId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "Select MAPNAME from MapName where MAPID=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, mapId);
            rs = AMConnectionPool.executeQuery(ps);
            // Returns null when no map has this id or the query fails.
            if (rs.next()) {
                return rs.getString("MAPNAME");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return null;
    }


    public static void removeAssociationForMapIdWithExistingWidgets(long mapId) {
        PreparedStatement ps = null;
        try {
            // Detaches widgets that point at this map by setting their reference to 0.
            String query = "UPDATE AM_MYPAGE_WIDGETS SET UTILCOLUMN1=0 where UTILCOLUMN1=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, mapId);
            AMConnectionPool.executeQuery(ps);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logDiscoveryInfo("ERROR :: Unable to remove association from widgets for MapId - " + mapId);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }


    public void resetPositionsForMapId(long mapId) {
        PreparedStatement ps = null;
        try {
            String query = "DELETE FROM DependencyMapPosition WHERE MAPID =?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, mapId);
            AMConnectionPool.executeQuery(ps);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }


    public boolean deleteMonitorsFromDependencyMapAndUpdateMap(String[] resourceid) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder query = new StringBuilder();
            query.append("DELETE FROM DependencyMapServers WHERE RESOURCEID").append(DBQueryUtil.getInPreparedStmt((resourceid.length)));
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            for (int i = 0; i < resourceid.length; i++) {
                // A non-numeric id throws here, before executeUpdate, so nothing is deleted and
                // the method returns false.
                ps.setLong(i + 1, Long.parseLong(resourceid[i]));
            }
            ps.executeUpdate();
            // Runs after the server rows are gone, so maps left empty by this delete are picked up
            // by the NOT IN subquery.
            deleteMapIdNoServersAreAssociatedToIt();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logDiscoveryInfo("ERROR :: Unable to delete servers from all maps - " + Arrays.toString(resourceid));
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return false;
    }

    public void deleteMapIdNoServersAreAssociatedToIt() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Removes every map that has no server rows, not only the maps touched by the caller.
            // Under SQL NOT IN rules, a NULL MAPID in the subquery makes the condition match no
            // row.
            String query = "DELETE FROM MAPNAME WHERE MAPID NOT IN (SELECT DISTINCT DEPENDENCYMAPSERVERS.MAPID FROM DEPENDENCYMAPSERVERS)";
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }


    public static boolean updateDescriptionForAM_ManagedObjectTable(long resourceId, String description) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("update AM_MANAGEDOBJECT set DESCRIPTION=? where RESOURCEID=?");
            ps.setString(1, description);
            ps.setLong(2, resourceId);
            AMConnectionPool.executeUpdateStmt(ps);

        } catch (Exception e) {
            AMLog.logDiscoveryInfo("Discovery : Exception occurred while updating description in AM_MANAGEDOBJECT table for ResourceId : " + resourceId);
            e.printStackTrace();
            // Returns false only on an exception. An update that matches no row still returns
            // true.
            return false;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return true;
    }

    public static void addAuditForPluginDiscoveredMonitors(long resourceID, String displayName, String type, String auditMessage) {
        try {
            AuditUtil audit = new AuditUtil();
            // The last argument is formatted as " name (type, id)". Example: " web1 (Apache,
            // 10001)".
            audit.addChangestoAudit(182, Long.valueOf(resourceID), auditMessage, new String[]{" " + displayName + " (" + type + ", " + resourceID + ")"}, System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logDiscoveryInfo("Discovery : Exception occurred while adding audit logs for resourceId : " + resourceID + ", Display name : " + displayName);
        }
    }

    public static String getTriggeredfromForDiscoveryId(long discoveryId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "select TRIGGEREDFROM from DISCOVERYINFO where DISCOVERYID=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, discoveryId);
            rs = AMConnectionPool.executeQuery(ps);
            // Returns null when the discovery id is unknown or the query fails.
            if (rs.next()) {
                return rs.getString("TRIGGEREDFROM");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return null;
    }

    public String removingAlreadyAddedApplicationFromRemoteDiscovery(String portList, String ipAddress, long discoveryID, Properties hostapplns) {
        String[] listOfEachPorts = portList.split(",");
        List<String> toReturnPorts = new ArrayList<String>();
        for (String eachPort : listOfEachPorts) {
            // hostapplns maps a port to a resource id. Each matched port is recorded as an
            // existing service and removed from hostapplns. Example: "80,443,8080" with
            // {443:"10001"} records 443 and returns "80,8080".
            if (hostapplns.containsKey(eachPort)) {
                // The stored value must be an integer; anything else throws NumberFormatException
                // to the caller.
                addingServiceInfo(DBUtil.getTypeName(Integer.parseInt(hostapplns.getProperty(eachPort))), hostapplns.getProperty(eachPort), ipAddress, discoveryID);
                hostapplns.remove(eachPort);
            } else {
                toReturnPorts.add(eachPort);
            }
        }
        return String.join(",", toReturnPorts);
    }

    /**
     * Call this after removingAlreadyAddedApplicationFromRemoteDiscovery. Only the entries that
     * method left behind should remain, and each of them is recorded here.
     */
    public void addingRemainingAlreadyAddedDevicesToServiceInfo(String ipAddress, long discoveryID,Properties hostapplns) {
        Enumeration e = hostapplns.propertyNames();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String val = hostapplns.getProperty(key);
            addingServiceInfo(DBUtil.getTypeName(Integer.parseInt(val)), val, ipAddress, discoveryID);
        }
    }

    private void addingServiceInfo(String serviceName, String serviceResourceId, String ipAddress, long discoveryID) {
        Properties addServicesInfo = new Properties();
        addServicesInfo.setProperty("serviceName", serviceName);
        addServicesInfo.setProperty("resourceID", serviceResourceId);
        addServicesInfo.setProperty("ipAddress", ipAddress);
        addServicesInfo.setProperty("discoveryID", discoveryID+"");
        populateDiscoveredServicesInfo(addServicesInfo);
    }

    public void updateEndTimeAndScanSummaryForDiscoveryProfile(long endTime, int serverCount, int applicationCount, long discoveryId){
        String toInsertInScanTable = "update DISCOVERYSCANDETAILS set ENDTIME='" +endTime+"', SCANSUMMARY=? where DISCOVERYID=?";
        PreparedStatement ps=null;
        try {
            ps=AMConnectionPool.getPreparedStatement(toInsertInScanTable);
            ps.setString(1, FormatUtil.getString("am.webclient.discovery.completed.pingable.devcount.applications.addedcount", new String[]{String.valueOf(serverCount), String.valueOf(applicationCount)}));
            ps.setLong(2, discoveryId);
            AMConnectionPool.executeUpdateStmt(ps);
        }catch (Exception ex){
            ex.printStackTrace();
            AMLog.logDiscoveryInfo("Auto Discovery : Exception while updating DISCOVERYSCANDETAILS end time and sansummary ");
        }finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static long createAutoDiscoveryProfile(){
        String autoDiscoveryProfileName = "Auto discovery";
        // Reuses an existing profile with this name, so repeated calls do not create duplicates.
        Long discoveryID = isGivenDiscoveryProfileNameExist(autoDiscoveryProfileName);
        if(discoveryID == null) {
            JSONObject discoveryObject = new JSONObject();
            try {
                discoveryObject.put("discoveryName", autoDiscoveryProfileName);
                discoveryObject.put("TRIGGEREDFROM", "AD");	//No I18N
                discoveryObject.put("discoveryType", "AD");
                discoveryObject.put("discoveryCateg", "autoDiscovery");

                DiscoveryUtil disUtil = new DiscoveryUtil();
                discoveryID = disUtil.addToDiscoveryTableAndGetDiscoveryID(discoveryObject);
                disUtil.addToDiscoveryScanDetailsTable(discoveryID);
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logDiscoveryInfo("Auto Discovery : Exception while creating Discovery profile :: Error: "+e.getMessage());
            }
        }
        return discoveryID;
    }

    public static boolean isMachineInAD() {
        // A stored value takes precedence over detection. Anything other than "true"
        // (case-insensitive) yields false.
        String isMachineInADValueFromDB = TrackerUtil.getMetrackDetailsValue("MachineInstalledInAD","ConfigDetails");
        if (isMachineInADValueFromDB != null)
        {
            return Boolean.parseBoolean(isMachineInADValueFromDB);
        }
        // The domain-server check runs only on Windows hosts.
        return System.getProperty("os.name").trim().toLowerCase(Locale.ENGLISH).indexOf("windows") >= 0 && TrackerUninstallUtil.isADServer();
    }

    public static boolean isValidHostname(String ipAddressOrHostname){
        // Allows 1 to 1024 letters, digits, '-', '.', '_', ':', '[' and ']', which covers
        // bracketed IPv6 forms. Because of the anchors, find() only succeeds when the whole string
        // matches. A null argument throws.
        Pattern pattern = Pattern.compile("^[\\p{L}\\p{N}\\-\\.\\_\\:\\[\\]]{1,1024}$");
        Matcher m1 = pattern.matcher(ipAddressOrHostname);
        if(m1.find()){
            return true;
        }
        return false;
    }

    public static Properties filterPortDetails(Properties portDetails, ArrayList<String> listOfProcess){
        Properties filteredPortDetails = new Properties();
        for(Enumeration e = portDetails.propertyNames();e.hasMoreElements();){
            String key=(String)e.nextElement();
            String ports = portDetails.getProperty(key);
            // Keeps only processes named in listOfProcess and leaves their port strings unchanged.
            if(listOfProcess.contains(key)) {
                filteredPortDetails.setProperty(key, ports);
            }
        }
        return filteredPortDetails;
    }

    public static void startRemoteDiscovery(Properties portDetails, Properties credProp) {
        for(Enumeration e = portDetails.propertyNames();e.hasMoreElements();) {
            String key = (String) e.nextElement();
            String val = portDetails.getProperty(key);

            try {
                // Wraps the comma-separated port string so it parses as a JSON array. Example:
                // "80,443" becomes [80,443].
                JSONArray portsJsonArray = new JSONArray("["+val+"]");
                DiscoveryUtil discUtil = (DiscoveryUtil) credProp.get("discUtil");
                String type = discUtil.getResourceTypeAsPerReqFormat(key);
                Properties props = new Properties();
                props.setProperty("IPADDRESS", credProp.getProperty("ipAddress"));
                props.put("PORTCOLLECTION",portsJsonArray);
                props.setProperty("TYPE", type);
                props.put("discInstance", (Discovery) credProp.get("discInstance"));
                props.setProperty("discoveryID", credProp.getProperty("discoveryID"));
                props.setProperty("credentialListAsString", credProp.getProperty("credentialListAsString"));
                props.put("performDataCollection", (Scheduler) credProp.get("dcScheduler"));
                // Falls back to "-1" when no resource id is supplied. Other missing string values
                // make setProperty throw, and the catch below skips only this process.
                props.setProperty("resourceID", credProp.getProperty("resourceID", "-1"));
                props.setProperty("addedTrough", credProp.getProperty("addedTrough"));
                props.put("continueAfterAppDiscovery",true);
                // Only the presence of "from" matters; its value is ignored.
                if (credProp.containsKey("from")){
                    props.put("from","auto discovery");
                }

                Scheduler remoteSchedule = (Scheduler) credProp.get("remoteSchedule");
                // Scheduled at the current time, so the task is due immediately.
                remoteSchedule.scheduleTask(new PerformRemoteDiscovery(props), System.currentTimeMillis());
            } catch (JSONException e2) {
                e2.printStackTrace();
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    public static ArrayList<String> listOfProcessRunning(JSONObject processTypes) {
        ArrayList<String> listOfRunningProcess = new ArrayList<>();
        try {
            Iterator <String> keys = processTypes.keys();
            while(keys.hasNext()) {
                String processId = keys.next();
                try {
                    JSONObject eachProcessValue = (JSONObject) processTypes.get(processId);
                    String processType = (String) eachProcessValue.get("type");
                    // Keeps each type once, in the order it is first met. A malformed entry is
                    // logged and skipped.
                    if (!listOfRunningProcess.contains(processType)) {
                        listOfRunningProcess.add(processType);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return listOfRunningProcess;
    }

    public HashSet<String> getUnknownProcess(JSONObject knownPorts, List<String> processList){
        HashSet<String> unknownProcessList = new HashSet<>();
        try {
            HashSet<String> knownProcessList = processListFromKnownPorts(knownPorts);
            for (String eachProcess : processList) {
                if (!knownProcessList.contains(eachProcess)) {
                    // Unknown names are compared in raw form but returned in the converted format.
                    // The set drops duplicates after conversion.
                    unknownProcessList.add(getResourceTypeAsPerReqFormat(eachProcess));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return unknownProcessList;
    }

    public static HashSet<String> processListFromKnownPorts(JSONObject knownPorts){
        HashSet<String> knownProcessList = new HashSet<>();

        Iterator<?> keys = knownPorts.keys();
        while (keys.hasNext()) {
            String processKey = (String) keys.next();
            JSONObject processDetails = null;
            try {
                processDetails = knownPorts.getJSONObject(processKey);
                // Entries without a "type" string are logged and left out.
                String type = processDetails.getString("type");
                knownProcessList.add(type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return knownProcessList;
    }

    public static Properties filterPortDetailsBasedOnUnknownPorts(Properties portDetails, HashSet<String> listOfProcess, JSONArray unknownPorts) {
        Properties filteredPortDetails = new Properties();
        // Index-based removal below assumes this list lines up element for element with
        // unknownPorts. An element that convertJsonarrayToList skips would shift every later
        // index.
        ArrayList<String> unknownPortsList = convertJsonarrayToList(unknownPorts);
        for (String process : listOfProcess) {
            if (portDetails.containsKey(process)) {
                String[] ports = portDetails.getProperty(process).split(",");
                String portList = "";
                for (String eachPorts : ports) {
                    // Ports are compared exactly as split, with no trimming, so " 80" does not
                    // match "80".
                    if (unknownPortsList.contains(eachPorts)) {
                        // Removing a port from both unknownPorts and its list copy means each
                        // unknown port goes to only the first process that claims it, and the
                        // caller's unknownPorts array is changed in place. Example: list
                        // ["80","443","80"] and port "80" give indexes [0,2]; removing 0, then
                        // 2-1=1, leaves ["443"].
                        int[] indexes = IntStream.range(0, unknownPortsList.size())
                                .filter(i -> unknownPortsList.get(i).equals(eachPorts))
                                .toArray();
                        // each removal shifts the later indexes down by one
                        for (int i=0;i< indexes.length;i++) {
                            unknownPorts.remove(indexes[i]-i);
                            unknownPortsList.remove(indexes[i]-i);
                        }
                        portList+=eachPorts+",";
                    }
                }
                // Strips the trailing comma, so "80,443," becomes "80,443". A process with no
                // matching unknown port gets no entry at all.
                if(portList.length() > 0)
                    filteredPortDetails.setProperty(process, portList.substring(0,portList.length()-1));
            }
        }
        return filteredPortDetails;
    }

    public static ArrayList<String> convertJsonarrayToList(JSONArray jsonArray){
        ArrayList<String> convertedList = new ArrayList<>();
        for(int i = 0; i < jsonArray.length(); i++){
            try {
                // An element that getString rejects is logged and skipped, which makes the list
                // shorter than the array.
                convertedList.add(jsonArray.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return convertedList;
    }

    public static String getPrimaryDomainController() {
        AutoDiscovery autoDiscovery = new AutoDiscovery();
        Map deviceMap = new HashMap();
        List ipAddressList = new ArrayList();
        Map domainControllers =  autoDiscovery.getDomainControllersForWindows(autoDiscovery.getDnsSuffixWindows(), ipAddressList, deviceMap);
        // Returns null when no primary domain controller is reported.
        return (String) domainControllers.get("Primary DomainController");

    }

    public static Properties addProcessBasedMonitor(String hostName, String type) {
        Properties result = AppManagerPing.ping(hostName, PingTestConstants.PING_RETRIES);
        Properties toReturnProps = new Properties();

        // A monitor is added only when the ping explicitly reports "true". Otherwise the result
        // carries only isPingTestPassed=false.
        if (result.containsKey("result") && result.getProperty("result").equals("true")) {
            toReturnProps.put("isPingTestPassed", "true");
            Properties resProps = new Properties();
            DiscoveryUtil discUtil = new DiscoveryUtil();
            // "-1" is passed as the resource id.
            resProps = discUtil.addMonitorToAPM(hostName, "-1", type,new Properties());
            toReturnProps.putAll(resProps);

        } else {
            toReturnProps.put("isPingTestPassed", "false");
        }
        return toReturnProps;
    }

    public static Long isGivenDiscoveryProfileNameExist(String discoveryProfileName){
        Long discoveryId =  null;
        String query = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select DISCOVERYID from DISCOVERYINFO where DISCOVERYNAME=?");
            ps.setString(1, discoveryProfileName);
            rs = ps.executeQuery();

            // Returns the first matching row. The result is null when the name is absent or the
            // query fails.
            if (rs.next()) {
                discoveryId = rs.getLong("DISCOVERYID");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return discoveryId;
    }
}
