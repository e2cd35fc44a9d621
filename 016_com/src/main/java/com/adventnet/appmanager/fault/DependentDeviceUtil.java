/*
 * Decides whether alerts for a resource should be suppressed because a device it depends on is
 * down, either directly or through one of its parent groups, and collects the messages and names
 * to show. Dependency rows live in AM_DEPENDENTMONITOR and are cached through AMCacheHandler by
 * child id. When a dependent device belongs to another managed server, its latest event and search
 * results are fetched as JSON over HTTPS from the admin server and turned into string maps. A
 * SEVERITY of "-1" is used internally to mean the admin server could not be reached.
 * insertIntoTables records details of such remote devices in AM_MANAGEDSERVER_DEPENDENTDEVICE, and
 * getResourceInfo and getManagedServerResource read them back.
 */
package com.adventnet.appmanager.fault;

import HTTPClient.HttpURLConnection;
import HTTPClient.ProtocolNotSuppException;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DependentDeviceUtil {
    /**
     * Builds a map with the keys "MO Name", "MG Name", "message", "AdminServerStatus" and
     * "suppress". It first checks the resource's own dependent device, then walks its 'HAI'
     * parents and their ancestor groups until one dependent device has a severity-1 event. If an
     * exception is thrown, whatever was already put into the map is returned, and that map may
     * lack "suppress".
     */
    public static HashMap<String, String> getDependentDeviceInfo(String resourceId) {
        HashMap<String, String> toReturn = new HashMap<String, String>();
        String moLevelMessage=null,mgLevelMessage=null;
        StringBuffer message=null;
        boolean isSuppressMOLevel=false,isSuppressMGLevel=false;
        boolean isAdminServerRunning=true;
        ResultSet result=null;
        PreparedStatement parentPs=null;
        try{
        HashMap<String,String> dependentMonitorInfo=AMCacheHandler.getDependentDevice(resourceId);
        if(dependentMonitorInfo!=null){
            // The entity key is "PARENTID_PARENT_AVAILABILITYID", for example "10000_17".
            // getLatestEvent splits it on "_" and reads 10000 as the device's resource id.
            String entity=dependentMonitorInfo.get("PARENTID")+"_"+dependentMonitorInfo.get("PARENT_AVAILABILITYID");
            HashMap<String,String> eventInfo=getLatestEvent( entity);
            int severity=Integer.parseInt(eventInfo.get("SEVERITY"));
            AMLog.warning("Event Info---->"+eventInfo);
            AMLog.warning("Dependent Device Info------>"+dependentMonitorInfo);
            // -1 comes only from the admin-server path, when that server is down or unreachable.
            if(severity==-1){
                isAdminServerRunning=false;
            }else if(severity==1){
                // When SUPPRESS_ALERTS is "1", the parent's event text is not reported. Only the
                // suppression flag is set, and the "suppress" decision below uses it.
                if(!dependentMonitorInfo.get("SUPPRESS_ALERTS").equals("1")){
                toReturn.put("MO Name", getDisplaynameforResourceID(dependentMonitorInfo.get("PARENTID")));
                moLevelMessage=eventInfo.get("MESSAGE");
                }else{
                    isSuppressMOLevel=true;
                }
            }
        }
        AMLog.warning("isSuppressMOLevel------->"+isSuppressMOLevel);
        // Looks up the direct parents of the resource whose TYPE is 'HAI'. Each one starts a chain
        // of groups that is checked for a dependent device.
        String query="SELECT AM_ManagedObject.RESOURCEID as PARENTID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.CHILDID=? AND AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.TYPE='HAI'";
        parentPs=AMConnectionPool.getPreparedStatement(query);
        parentPs.setString(1,resourceId);
        result=parentPs.executeQuery();
        boolean isMatched=false;
        // isMatched stops the outer loop after the first chain that yields a severity-1 dependent
        // device, whether it was reported or suppressed.
        while (result.next()&&!isMatched) {
            String parentID=result.getString("PARENTID");
            // The id is wrapped as "('id')" because the helper expects an SQL IN-list literal. The
            // returned table is keyed by the same parent id.
            Hashtable<String,ArrayList<String>> parentMgsInfo=DBUtil.getParentMGsforChildMGs("('" + parentID + "')");
            ArrayList<String> parentIds=parentMgsInfo.get(parentID);
            if(parentIds == null){
                parentIds=new ArrayList<String>();
            }
            // The direct parent is appended and the list is then reversed, so the direct parent is
            // checked first. For example, ancestors [A, B] become [A, B, P] and then [P, B, A].
            parentIds.add(parentID);
            Collections.reverse(parentIds);
            for(String parentMGId:parentIds){
            dependentMonitorInfo=AMCacheHandler.getDependentDevice(parentMGId);
            if(dependentMonitorInfo!=null){
                AMLog.warning("Dependent Device ID------>" + dependentMonitorInfo.get("PARENTID"));
                AMLog.warning("Dependent Device Info------>"+dependentMonitorInfo);
                // If the group's dependent device is the resource itself, that device's own event
                // is not reported as a cause.
                if(!dependentMonitorInfo.get("PARENTID").equals(resourceId)){
                String entity=dependentMonitorInfo.get("PARENTID")+"_"+dependentMonitorInfo.get("PARENT_AVAILABILITYID");
                HashMap<String,String> eventInfo=getLatestEvent( entity);
                        int severity=Integer.parseInt(eventInfo.get("SEVERITY"));

                if(severity==-1){
                  isAdminServerRunning=false;
                }else if(severity==1){
                    if(!dependentMonitorInfo.get("SUPPRESS_ALERTS").equals("1")){
                        isMatched=true;
                        mgLevelMessage=eventInfo.get("MESSAGE");
                        toReturn.put("MG Name", getDisplaynameforResourceID(parentMGId));
                        // This break leaves only the inner group loop. isMatched then ends the
                        // outer while loop.
                        break;
                    }else{
                        isSuppressMGLevel=true;
                        isMatched=true;
                        break;
                    }
                  }
                }else{
                    AMLog.debug("*************Resource and Dependent Device are Same*************");
                }
            }
            }
            }
        AMLog.warning("isSuppressMGLevel------->"+isSuppressMGLevel);
        // When both levels have a message, the MO message comes first, separated from the MG
        // message by "<br>".
        if (moLevelMessage != null || mgLevelMessage != null) {
            message = new StringBuffer();
            if (moLevelMessage != null) {
                AMLog.warning("MO Level message------>" + moLevelMessage);
                message.append(moLevelMessage).append("<br>");
            }
            if (mgLevelMessage != null) {
                AMLog.warning("MG Level message------>" + mgLevelMessage);
                message.append(mgLevelMessage);
            }
        }
        if (message != null) {
            toReturn.put("message", message.toString());
        }
        if (!isAdminServerRunning) {
            toReturn.put("AdminServerStatus", "Not Running");
        }
        // "suppress" is "true" only if some level asked for suppression and the other level gave
        // no message. For example, MO suppressed with no MG message gives "true". MG suppressed
        // while an MO message exists gives "false".
        if(isSuppressMGLevel&&moLevelMessage!=null){
            toReturn.put("suppress", "false");
        }else if(isSuppressMOLevel&&mgLevelMessage!=null){
            toReturn.put("suppress", "false");
        }else if(!isSuppressMOLevel&&!isSuppressMGLevel){
            toReturn.put("suppress","false");
        }else{
        toReturn.put("suppress","true");
        }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // Both the result set and the statement are closed whether or not the lookup failed.
            AMConnectionPool.closeStatement(result);
            closePreparedStatement(parentPs);
        }
        return toReturn;
    }
    /**
     * Accepts null. A failure on close is only logged, so cleanup in finally blocks never throws.
     */
    private static void closePreparedStatement(PreparedStatement ps){
        if(ps!=null){
            try{
                ps.close();
            }catch(SQLException e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Closes the reader before disconnecting. Either argument may be null.
     */
    private static void closeConnection(BufferedReader br,HttpURLConnection con){
        if(br!=null){
            try{
                br.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        if(con!=null){
            con.disconnect();
        }
    }
    /**
     * Prefers the local display name. If that name is blank, it falls back to
     * "displayname_managedServer" taken from getResourceInfo, which can read the remote-device
     * table.
     */
    private static String getDisplaynameforResourceID(String resourceId){
        String toReturn=DBUtil.getDisplaynameforResourceID(resourceId).trim();
        if(toReturn.length()>0){
            return toReturn;
        }
        HashMap<String,String> depDeviceInfo=getResourceInfo(resourceId);
        return depDeviceInfo.get("displayname")+"_"+depDeviceInfo.get("managedServer");


    }
    /**
     * Picks where the latest event comes from by comparing this server's managed-server index with
     * the one that owns the device. The resource id parsed from the front of the entity key
     * decides the owner.
     */
    private static HashMap<String,String> getLatestEvent(String entity){
        int depDeviceResID=Integer.parseInt(entity.split("_")[0]);
        int masIndex=EnterpriseUtil.getManagedServerIndex();
        int depDeviceIndex= EnterpriseUtil.getManagedServerIndex(depDeviceResID);
        // Devices monitored by another managed server are queried through the admin server
        if(masIndex!=depDeviceIndex){
            return getLatestEventfromAdminServer(entity);
        }else{
            return FaultUtil.getLatestEvent(entity);
        }

    }
    /**
     * Returns a map with SEVERITY "-1" when the admin server is already marked down, or when the
     * HTTP read fails. In that case it also marks the server down, so later calls skip the request
     * until that status changes elsewhere.
     */
    private static HashMap<String,String> getLatestEventfromAdminServer(String resourceid){
        StringBuffer result=new StringBuffer();
        JSONObject depDeviceInfo=null;
        if(!EnterpriseUtil.isAdminServerRunning()){
            HashMap<String,String> adminServerStatus=  new HashMap<String,String>();
            adminServerStatus.put("SEVERITY","-1");
            return adminServerStatus;
        }
        HttpURLConnection con=null;
        BufferedReader br=null;
        try{
            // The entity is appended to the query string as is, with no URL encoding.
            String url= "https://"+EnterpriseUtil.getAdminServerHost()+":"+EnterpriseUtil.getAdminServerPort()+"/AppManager/json/latestEvent?entity="+resourceid;
            URL server = new URL(url);
            con = new HttpURLConnection(server);
            br = new BufferedReader(new InputStreamReader(con.getInputStream()));
        String line=null;
        while((line=br.readLine())!=null)
        result.append(line);
        depDeviceInfo=new JSONObject(result.toString());
        }catch(MalformedURLException e){
            e.printStackTrace();
        } catch (ProtocolNotSuppException e) {
            e.printStackTrace();
        }catch (IOException ie){
            EnterpriseUtil.setAdminServerStatus(false);
            HashMap<String,String> eventInfo=  new HashMap<String,String>();
            eventInfo.put("SEVERITY","-1");
            return eventInfo;
        }catch (JSONException je){
        }finally{
            closeConnection(br,con);
        }
        AMLog.warning("output from Admin Server------>"+depDeviceInfo);
        // Every value in the returned map comes from the JSON object's own keys, as converted by
        // convertJSONtoMap.
        return convertJSONtoMap(depDeviceInfo);
    }
    /**
     * Expects PARENTID, PARENT_AVAILABILITYID (parsed as an int), CHILDID and SUPPRESS_ALERTS in
     * confInfo. For a device owned by another managed server, it also expects DISPLAYNAME,
     * PARENT_TYPE and MANAGEDSERVER.
     */
    public static void insertIntoTables(HashMap<String,String> confInfo){
        String dependentDeviceId=confInfo.get("PARENTID");
        int parentAvailabilityID=Integer.parseInt(confInfo.get("PARENT_AVAILABILITYID"));
        String resourceid=confInfo.get("CHILDID");
        String suppressAlerts=confInfo.get("SUPPRESS_ALERTS");
        PreparedStatement insertPs=null;
        try{
            insertPs=AMConnectionPool.getPreparedStatement("INSERT INTO AM_DEPENDENTMONITOR (PARENTID, CHILDID, PARENT_AVAILABILITYID, SUPPRESS_ALERTS) VALUES (?,?,?,?)");
            insertPs.setString(1,dependentDeviceId);
            insertPs.setString(2,resourceid);
            insertPs.setInt(3,parentAvailabilityID);
            insertPs.setString(4,suppressAlerts);
            insertPs.executeUpdate();
        }catch(Exception e){
            e.printStackTrace();
            // If the insert fails, the method returns before caching, so the cache never holds a
            // dependency that was not stored.
            return;
        }finally{
            closePreparedStatement(insertPs);
        }
        // The cache is keyed by the child id, which matches the
        // AMCacheHandler.getDependentDevice(resourceId) lookups above.
        AMCacheHandler.cacheDependentDevice(resourceid,confInfo);
        int masIndex=EnterpriseUtil.getManagedServerIndex();
        int depDeviceIndex= EnterpriseUtil.getManagedServerIndex(Integer.parseInt(dependentDeviceId));
        // Remote devices have no local row, so their name, type and server are kept in a separate
        // table for getResourceInfo and getManagedServerResource.
        if(masIndex!=depDeviceIndex){
            String depDeviceName=confInfo.get("DISPLAYNAME");
            String depDeviceType=confInfo.get("PARENT_TYPE");
            String managedServer=confInfo.get("MANAGEDSERVER");
            PreparedStatement ps=null;
            try{
                try {
                     ps=AMConnectionPool.getPreparedStatement("INSERT INTO AM_MANAGEDSERVER_DEPENDENTDEVICE VALUES (?,?,?,?)");
                    ps.setString(1,dependentDeviceId);
                    ps.setString(2,depDeviceName);
                    ps.setString(3,depDeviceType);
                    ps.setString(4,managedServer);
                    ps.execute();
                }       catch(Exception e)  {
                        String message=e.getMessage();
                        // Row already exists for this device: update it instead
                        if(message!=null&&(message.contains("Duplicate key")||message.contains("Duplicate entry"))){
                            try{
                                // The failed insert statement is closed before ps is reused for
                                // the UPDATE. The finally block below then closes whichever
                                // statement ps holds last.
                                closePreparedStatement(ps);
                                ps=AMConnectionPool.getPreparedStatement("UPDATE AM_MANAGEDSERVER_DEPENDENTDEVICE SET RESOURCEID=?,DISPLAYNAME=?,RESOURCETYPE=?,MANAGEDSERVER=? WHERE RESOURCEID=?");
                            ps.setString(1,dependentDeviceId);
                            ps.setString(2,depDeviceName);
                            ps.setString(3,depDeviceType);
                            ps.setString(4,managedServer);
                            ps.setString(5,dependentDeviceId);
                            ps.execute();
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }else{
                            e.printStackTrace();
                        }

                }
            }finally{
                if(ps!=null){
                    try{
                        ps.close();
                    }catch(SQLException e){
                        e.printStackTrace();
                    }
                }
            }



        }

    }
    /**
     * Each element is expected to be a JSONObject. An element whose get throws JSONException is
     * logged and skipped, so the list can be shorter than the array.
     */
    public static ArrayList<Object> convertJSONArraytoArrayList(JSONArray array){
        ArrayList<Object> toReturn=new ArrayList<Object>();
        for(int i=0;i<array.length();i++){
            try {
                toReturn.add(convertJSONtoMap((JSONObject) array.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return toReturn;
    }
    /**
     * Each value is cast to String, so the object is expected to hold only string values. A
     * JSONException stops the copy and leaves a partial map.
     */
    public static HashMap<String,String> convertJSONtoMap(JSONObject depDeviceInfo){
        Iterator<String> keys=depDeviceInfo.keys();
        HashMap<String,String> toReturn=new HashMap<String, String>();
        try {
            while(keys.hasNext()){
                String key=keys.next();
                toReturn.put(key, (String) depDeviceInfo.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return toReturn;
    }
    /**
     * Returns null when no row matches. If several rows match the child, each one replaces the
     * previous map, so the last row is returned. The map holds resourceId, suppressAlerts and the
     * keys from getResourceInfo.
     */
    public static HashMap<String,String> getDependentMonitorInfo(String resourceid){
        ResultSet result=null;
        PreparedStatement monitorPs=null;
        HashMap<String,String> dependentDeviceInfo=null;
            try {
            monitorPs=AMConnectionPool.getPreparedStatement("SELECT PARENTID,SUPPRESS_ALERTS FROM AM_DEPENDENTMONITOR WHERE CHILDID=?");
            monitorPs.setString(1,resourceid);
            result=monitorPs.executeQuery();
            while(result.next()){
                dependentDeviceInfo=new HashMap<String, String>();
                dependentDeviceInfo.put("resourceId", result.getString("PARENTID"));
                dependentDeviceInfo.put("suppressAlerts", result.getString("SUPPRESS_ALERTS"));
                dependentDeviceInfo.putAll(getResourceInfo(result.getString("PARENTID")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(result);
            closePreparedStatement(monitorPs);
        }
        return dependentDeviceInfo;
    }
    /**
     * managedServer defaults to the localized "Local Host". If the local display name is null or
     * blank, all three values are taken from AM_MANAGEDSERVER_DEPENDENTDEVICE. If no row is found
     * there, the local values are kept.
     */
    private static HashMap<String, String> getResourceInfo(String resid) {
        String displayName=DBUtil.getDisplaynameforResourceID(resid);
        String resourceType=DBUtil.getResourceType(resid);
        String managedServer=FormatUtil.getString("Local Host");
        // Not a local resource: look it up among devices of other managed servers
        if (displayName ==null||displayName.trim().equals("")) {
            ResultSet rs=null;
            PreparedStatement resourcePs=null;
            try {
                resourcePs=AMConnectionPool.getPreparedStatement("select DISPLAYNAME,RESOURCETYPE,MANAGEDSERVER from AM_MANAGEDSERVER_DEPENDENTDEVICE where RESOURCEID=?");
                resourcePs.setString(1,resid);
                rs=resourcePs.executeQuery();
                if(rs.next()){
                     displayName=rs.getString("DISPLAYNAME");
                     resourceType=rs.getString("RESOURCETYPE");
                     managedServer=rs.getString("MANAGEDSERVER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                AMConnectionPool.closeStatement(rs);
                closePreparedStatement(resourcePs);
            }

        }
        HashMap<String,String> toReturn=new HashMap<String, String>();
        toReturn.put("displayname",displayName);
        toReturn.put("resourceType",resourceType);
        toReturn.put("managedServer",managedServer);
        return toReturn;
    }
    /**
     * Returns null when the resource has no cached dependency. It also returns null when the
     * dependent device has no row in the remote-device table joined to a known resource type. The
     * getDependentDevice lookup is repeated here to read PARENTID.
     */
    public static HashMap<String,String> getManagedServerResource( String resourceId){
        if(AMCacheHandler.getDependentDevice(resourceId)==null){
            return null;
        }
        String dependentDeviceId=AMCacheHandler.getDependentDevice(resourceId).get("PARENTID");
        HashMap<String,String> toReturn=null;
    ResultSet rs=null;
    PreparedStatement serverPs=null;
        try {
           serverPs=AMConnectionPool.getPreparedStatement("select AM_MANAGEDSERVER_DEPENDENTDEVICE.RESOURCEID,AM_MANAGEDSERVER_DEPENDENTDEVICE.DISPLAYNAME,AM_MANAGEDSERVER_DEPENDENTDEVICE.RESOURCETYPE,MANAGEDSERVER,AM_ManagedResourceType.DISPLAYNAME as TYPENAME from AM_MANAGEDSERVER_DEPENDENTDEVICE,AM_ManagedResourceType where RESOURCEID=? AND AM_ManagedResourceType.RESOURCETYPE=AM_MANAGEDSERVER_DEPENDENTDEVICE.RESOURCETYPE");
           serverPs.setString(1,dependentDeviceId);
           rs=serverPs.executeQuery();
            if(rs.next()){
                toReturn= new HashMap<String, String>();
               
                toReturn.put("resourceid",rs.getString("RESOURCEID"));
                toReturn.put("displayname",rs.getString("DISPLAYNAME"));
                toReturn.put("type",rs.getString("RESOURCETYPE"));
                toReturn.put("typeName",rs.getString("TYPENAME"));
                toReturn.put("managedServer",rs.getString("MANAGEDSERVER"));
                toReturn.put("imagepath",DBUtil.getImagePath(rs.getString("RESOURCETYPE")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
            closePreparedStatement(serverPs);
        }

        return toReturn;
    }
   /**
    * When the admin server is marked down, it returns a one-element list holding a localized
    * message string. Otherwise it returns a list of maps, or an empty list if the request or
    * parsing fails.
    */
   public static ArrayList getSearchResults(String query) {
        JSONArray toReturn=null;
        StringBuffer result=new StringBuffer();
        if(!EnterpriseUtil.isAdminServerRunning()){
            ArrayList<String> adminServerStatus = new ArrayList<String>();
            adminServerStatus.add(FormatUtil.getString("am.webclient.adminserver.not.running"));
            return adminServerStatus;
        }
        HttpURLConnection con=null;
        BufferedReader br=null;
        try{
            // The query is appended to the URL without encoding.
            String url= "https://"+EnterpriseUtil.getAdminServerHost()+":"+EnterpriseUtil.getAdminServerPort()+"/AppManager/json/search?query="+query;
            URL server = new URL(url);
            con = new HttpURLConnection(server);
            br = new BufferedReader(new InputStreamReader(con.getInputStream()));
        String line=null;
        while((line=br.readLine())!=null)
        result.append(line);
        toReturn=new JSONArray(result.toString());
        }catch(IOException ie){
            // An I/O failure marks the admin server as down, so later calls return the not-running
            // message without connecting.
            EnterpriseUtil.setAdminServerStatus(false);
            ie.printStackTrace();
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            closeConnection(br,con);
        }
        if(toReturn==null){
            return new ArrayList<Object>();
        }
        return convertJSONArraytoArrayList(toReturn);
    }
    public static void sendAdminServerDownAlert(){

    }
}
