package com.adventnet.appmanager.server.discovery;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Helpers for discovery runs: comparing connection snapshots, moving old snapshot rows to history,
 * checking the monitor count limit, looking up discovered monitors and handling the per-discovery
 * debug file.
 */
public class DiscoveryUtil
{
    CredentialManagerUtil credUtil=new CredentialManagerUtil();
    ADMUtil admUtil=new ADMUtil();
    AddToSynchronizedTable synctable=AddToSynchronizedTable.getInstance();
    /**
     * This is a relative path, resolved against the process working directory. Each discovery gets
     * its own subfolder holding debuginfo.json.
     */
    private static String discoveryDebugDirectory= "."+File.separator+"Debug-Info"+File.separator+"ADDM";
    /**
     * This map is static, so it is shared by every DiscoveryUtil instance. It is keyed by
     * discovery ID, and each inner map holds the running instance under "discInstance".
     */
    static Map<Long,Map> instanceIDMap=new HashMap<Long,Map>();



    //Get Old netstat info related to discoveryID and moves it to history table

    //Compares netstat info bet current discoveryID and old discoveryIDs

    //If netstat info exist, compare them and returns new and removed connections

    //Connections Map ==> NewConnections=>Set of New connections detected,RemovedConnections-->set of Removed Connections

    public Properties compareConnectionDetails(long discoveryId,long endTime,String discoveryName)
    {
        Properties toRet=new Properties();
        ResultSet rs=null;
        ResultSet ipResultSet=null;
        Set<String> IPSetFromNewNetStat=new HashSet();
        Set<Set<Long>> oldConnectionsSet=new HashSet<Set<Long>>(); //Old
        Set<Set<Long>> newConnectionsSet=new HashSet<Set<Long>>();
        Set<Set<Long>> newConnections=new HashSet<Set<Long>>();
        Set<Set<Long>> removedConnections=new HashSet<Set<Long>>();
        Set<Long> conDetails=null;
        Map<String,Set<Set<Long>>> connMap=new HashMap();
        String sourceIP="";
        // This is read before the queries because it is removed from the synchronized table once
        // the comparison finishes.
        long discoveryStartTime=synctable.getDiscoveryStartTimeForDiscId(discoveryId);
        try
        {
            long connStartTime=System.currentTimeMillis();
            AMLog.logDiscoveryInfo("Inside compare API Called START "+discoveryId);
            // These are the source IPs in the current snapshot. Old connections from IPs not seen
            // in this run are not compared, so hosts that were unreachable this time are not
            // reported as removed.
            String ipQuery="select SOURCEIP from ADMDISCOVERYINFO where DISCOVERYID="+discoveryId+" and DISCOVERYSTARTTIME="+discoveryStartTime+" and SOURCEAPPID!='-1' and DESTINATIONAPPID!='-1'";
            ipResultSet=AMConnectionPool.executeQueryStmt(ipQuery);
            while(ipResultSet.next())
            {
                IPSetFromNewNetStat.add(ipResultSet.getString("SOURCEIP"));
            }
            // Rows of other discovery IDs are taken only when they share this run's start time,
            // and all rows of this discovery ID are taken at any start time. Every row carrying
            // the current start time goes to the new set, whatever its discovery ID. Older rows of
            // this discovery go to the old set only when their source IP was seen again in this
            // run.
            String query="select SOURCEIP,SOURCEAPPID,DESTINATIONAPPID,DISCOVERYSTARTTIME from ADMDISCOVERYINFO where ((DISCOVERYID!="+discoveryId+" and DISCOVERYSTARTTIME='"+discoveryStartTime+"') or DISCOVERYID="+discoveryId+") and SOURCEAPPID!='-1' and DESTINATIONAPPID!='-1'";
            AMLog.logDiscoveryInfo("Getting connections info to find new & removed connections:==>"+query);
            rs=AMConnectionPool.executeQueryStmt(query);
            while(rs.next())
            {
                // A connection is an unordered set of its two app IDs, so A→B and B→A count as the
                // same connection. A row whose source and destination IDs are equal yields a
                // one-element set.
                conDetails=new HashSet<Long>();
                long discoveryStartTimeFromDB=rs.getLong("DISCOVERYSTARTTIME");
                sourceIP=rs.getString("SOURCEIP");
                conDetails.add(rs.getLong("SOURCEAPPID"));
                conDetails.add(rs.getLong("DESTINATIONAPPID"));
                if(discoveryStartTimeFromDB==discoveryStartTime)
                {
                    newConnectionsSet.add(conDetails);
                }
                else
                {
                    if(IPSetFromNewNetStat.contains(sourceIP)){
                        oldConnectionsSet.add(conDetails);
                    }
                }
            }
            // The new and removed sets are a two-way set difference. For example, new
            // {{1,2},{2,3}} and old {{1,2},{4,5}} give NewConnections {{2,3}} and
            // RemovedConnections {{4,5}}, while {1,2} appears in neither.
            AMLog.logDiscoveryInfo("Comparison of sets Values newConnSet==>"+newConnectionsSet+" oldConnSet==>"+oldConnectionsSet);
            /* new connections */ 
           newConnections.addAll(newConnectionsSet);
            /* old connections */
            removedConnections.addAll(oldConnectionsSet);
            /*removing the new and old connections (intersection) from newConnections
              to get appropriate new connections */
            newConnections.removeAll(oldConnectionsSet);
            /* removing the new and old connections (intersection) from oldConnections
              to get appropriate removed connections */
            removedConnections.removeAll(newConnectionsSet);
            AMLog.logDiscoveryInfo("newConnections"+newConnections);
            AMLog.logDiscoveryInfo("removedConnections"+removedConnections);
            AMLog.logDiscoveryInfo("Inside compare API Called END "+discoveryId);
            connMap.put("NewConnections",newConnections);
            connMap.put("RemovedConnections",removedConnections);
            AMLog.logDiscoveryInfo("Connections Map==>"+connMap);
            long connEndTime=System.currentTimeMillis();
            AMLog.logDiscoveryInfo("discoveryId::"+discoveryId+" Time taken for finding new & removed connections::"+ (connEndTime - connStartTime) +"msec"+" i.e :"+ (connEndTime - connStartTime)/1000 + " sec");
            try{
                // Old rows leave ADMDISCOVERYINFO before applications are managed, so only the
                // current start time remains there afterwards. Failures in this block are only
                // printed, and the start time is still cleared and returned below.
                moveOldNetstatInfoToHistoryTable(discoveryId,discoveryStartTime);
                long mgStartTime=System.currentTimeMillis();
                admUtil.manageApplicationsBasedOnConnections(connMap,discoveryStartTime,endTime,discoveryName,discoveryId+""); 
                long mgEndTime=System.currentTimeMillis();
                AMLog.logDiscoveryInfo("discoveryId::"+discoveryId+" Time taken for Managing Applications Based on Connections::"+ (mgEndTime - mgStartTime) +"msec"+" i.e :"+ (mgEndTime - mgStartTime)/1000 + " sec");
            }catch(Exception e){
                e.printStackTrace();
            }
            // This is reached only if the queries above succeed. On an earlier exception the start
            // time stays in the synchronized table and an empty Properties is returned.
            synctable.removeDiscoveryStartTimeForDiscID(discoveryId);
            // The key and value are Longs, not Strings, so read them with get(); getProperty()
            // returns null for non-String values.
            toRet.put(discoveryId,discoveryStartTime);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closeResultSet(ipResultSet);
        }
        return toRet;
    }
    /*Moving ADMDiscoveryInfo & Old info to History table */
    public void moveOldNetstatInfoToHistoryTable(long discoveryID,long discoveryStartTime){
        long cleanupStartTime=System.currentTimeMillis();
        AMLog.logDiscoveryInfo("Cleanup of History table starting for "+discoveryID);
        String queryToCheck="select distinct(DISCOVERYSTARTTIME) from ADMDISCOVERYINFOHISTORY where DISCOVERYID="+discoveryID;
        ResultSet rs=null;
        int count=0;
        TreeSet discoveryTimeOrder=new TreeSet();
        long disStartTime=-1;
        try{
            rs=AMConnectionPool.executeQueryStmt(queryToCheck);
            while(rs.next()){
                count=count+1;
                disStartTime=rs.getLong("DISCOVERYSTARTTIME");
                discoveryTimeOrder.add(disStartTime);
            }
            // Only the single oldest start time is deleted per call. With 5 distinct start times
            // in history, one is dropped to leave 4, and the insert below then adds this run's old
            // rows.
            if(count>4){
                //delete the lowest timestamp
                String queryToClean="delete from ADMDISCOVERYINFOHISTORY where DISCOVERYID="+discoveryID+" and DISCOVERYSTARTTIME="+discoveryTimeOrder.first();
                AMConnectionPool.executeUpdateStmt(queryToClean);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        AMLog.logDiscoveryInfo("Cleanup of History table completed for "+discoveryID);
        long cleanupEndTime=System.currentTimeMillis();
        AMLog.logDiscoveryInfo("discoveryId::"+discoveryID+" Time taken for cleanup::"+ (cleanupEndTime - cleanupStartTime) +"msec"+" i.e :"+ (cleanupEndTime - cleanupStartTime)/1000 + " sec");
        long moveNetStatInfoStartTime=System.currentTimeMillis();
        AMLog.logDiscoveryInfo("Removing old netstat info from ADMDiscoveryInfo to History table started for "+discoveryID);
        // The insert runs before the delete in one try block, so if the insert throws, the delete
        // is skipped and the rows stay in ADMDISCOVERYINFO. "select *" relies on both tables
        // having the same column layout.
        String query="insert into ADMDISCOVERYINFOHISTORY select * from ADMDISCOVERYINFO where DISCOVERYID="+discoveryID+" and DISCOVERYSTARTTIME!="+discoveryStartTime;
        String delQuery="delete from ADMDISCOVERYINFO where DISCOVERYID="+discoveryID+" and DISCOVERYSTARTTIME!="+discoveryStartTime;
        try{
            AMConnectionPool.executeUpdateStmt (query);
            AMLog.logDiscoveryInfo("History table insertion done==>"+query);
            AMConnectionPool.executeUpdateStmt (delQuery);
            AMLog.logDiscoveryInfo("Old info from discoveryinfo table deletion done==>"+delQuery);
        }catch(Exception e){
            e.printStackTrace();
        }
        long moveNetStatInfoEndTime=System.currentTimeMillis();
        AMLog.logDiscoveryInfo("discoveryId::"+discoveryID+" Time taken for removing old netstat info from ADMDiscoveryInfo table::"+ (moveNetStatInfoEndTime - moveNetStatInfoStartTime) +"msec"+" i.e :"+ (moveNetStatInfoEndTime - moveNetStatInfoStartTime)/1000 + " sec");

    }

    //Check whether more monitors can be added within the permitted count
    public boolean checkWhetherMoreDevicesCanBeAdded()
    {
        FreeEditionDetails freeEditionDetails= FreeEditionDetails.getFreeEditionDetails();
        try
        {
            int maxallowed=freeEditionDetails.getNumberOfMonitorsPermitted();
            String usrtype=freeEditionDetails.getUserType();
            // Only user type "R" is limited, and every other type can always add monitors. A
            // maximum of -1 means no limit.
            if(!usrtype.equalsIgnoreCase("R")) {
                return true;
            }
            int noOfMonitors=0;
            if(EnterpriseUtil.isManagedServer())
            {
                // Any count other than -1 from the admin server returns true. Only -1 falls back
                // to checking the local monitor count.
                noOfMonitors=EnterpriseUtil.getAdminServerMonitorsCountForManagedServerValidation();
                if(noOfMonitors == -1)
                {
                    int totalLocalMonitors = Constants.getNoofMonitors_withoutnatives();
                    int allowedMonitors = freeEditionDetails.getNumberOfMonitorsPermitted();
                    if(allowedMonitors!=-1 && totalLocalMonitors > allowedMonitors)
                    {
                        return false;
                    }
                }

                return true;
            }
            else
            {
                noOfMonitors=DBUtil.getNumberOfMonitors();
                // An equal count still returns true, so the check passes while the monitor count
                // does not exceed the maximum.
                if(maxallowed==-1 || maxallowed>=noOfMonitors) {
                    return true;
                }
                return false;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            // Any exception, including a null user type, lets the add go ahead.
            return true;
        }
    }
    public JSONArray givePriorityToUserConfiguredPorts(String portsGivenByUser,JSONArray portsFoundFromNetstat)
    {
        JSONArray listOFPorts=new JSONArray();
        List<String> toReturn=new ArrayList<String>();
        List<String> portsNotGivenByUsers=new ArrayList<String>();
        try
        {
            // This is a plain split with no trimming, so " 80" does not match "80". Ports the user
            // gave that netstat did not report are not added. A null input ends up in the catch
            // and returns an empty array.
            List<String> myList = new ArrayList<String>(Arrays.asList(portsGivenByUser.split(",")));
            for(int i=0;i<portsFoundFromNetstat.length();i++)
            {
                String eachPort=portsFoundFromNetstat.getString(i);
                if(myList.contains(eachPort))
                {
                    toReturn.add(eachPort);
                }
                else
                {
                    portsNotGivenByUsers.add(eachPort);
                }
            }
            // This is a stable partition in netstat order, not the user's order. For example, user
            // "8080,80" and netstat [22,80,8080] give [80,8080,22].
            toReturn.addAll(portsNotGivenByUsers);
            listOFPorts=new JSONArray(toReturn);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return listOFPorts;
    }
    public Map<String,Map<String,String>> getAlreadyAddedMonitorDetails()
    {
        ResultSet rs=null;
        Map<String,Map<String,String>> monitorDetailsMap=new HashMap<String, Map<String, String>>();
        Map<String,String> monDetails=null;
        try
        {
            String query="select topo.IPADDRESS,mo.DISPLAYNAME,mo.RESOURCEID,mo.TYPE,mo.RESOURCENAME from TopoObject topo join AM_ManagedObject mo on topo.NAME=mo.RESOURCENAME join AM_ManagedResourceType mrt on mrt.RESOURCETYPE=mo.TYPE where topo.ISNODE='true' and mrt.RESOURCEGROUP='SYS'";
            rs=AMConnectionPool.executeQueryStmt(query);
            while(rs.next())
            {
                monDetails=new HashMap<String, String>();
                monDetails.put("RESOURCEID",rs.getString("RESOURCEID"));
                monDetails.put("DISPLAYNAME",rs.getString("DISPLAYNAME"));
                monDetails.put("TYPE",rs.getString("TYPE"));
                monDetails.put("RESOURCENAME",rs.getString("RESOURCENAME"));
                // Entries are keyed by IP address, so a later row with the same IP replaces an
                // earlier one. Only node entries whose resource group is SYS are included.
                monitorDetailsMap.put(rs.getString("IPADDRESS"),monDetails);
            }
            AMLog.logDiscoveryInfo("Already Added Monitors Details ==>"+monitorDetailsMap);
        }
        catch(SQLException e)
        {
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
        return monitorDetailsMap;
    }
    public Properties getCredentialForResourceID(String resourceID)
    {
        Properties resultProps=new Properties();
        long credentialID=-1;

        try{
            credentialID=credUtil.getCredentialIDForResourceID(resourceID);
            // -1 means no credential is stored for this resource, so the host's own properties are
            // returned. Otherwise only credentialID is set.
            if(credentialID==-1)
            {
                resultProps=credUtil.getHostProperties(resourceID,credentialID);
            }
            else
            {
                resultProps.setProperty("credentialID", String.valueOf(credentialID));
            }
        }

        catch(Exception e)
        {
            e.printStackTrace();
        }
        return resultProps;
    }

    public JSONArray getDiscoveredMonitorDetailsFromDBForDeletion(String discoveryID) {
        String query ="";
        PreparedStatement ps=null;
        ResultSet rs=null;			
        String discoveryName = "";
        String discoveryType="";
        String discoveryCateg = "";
        int count=0;			
        int devsAdded=0;			
        JSONArray listOfMonitorDetails = new JSONArray();			
        // Long.valueOf runs outside the try block, so a non-numeric discoveryID throws to the
        // caller.
        Map<String, String> discoveryDetails = getDetailsForDiscID(Long.valueOf(discoveryID));
        discoveryName = discoveryDetails.get("discoveryName");
        String discDetStr = discoveryDetails.get("discoveryDetails");   			
        JSONObject discDetJson;					
        try {
            discDetJson = new JSONObject(discDetStr);
            discoveryType = discDetJson.getString("discoveryType");
            discoveryCateg = discDetJson.getString("discoveryCateg");
            String exemptedMonitors="";
            if("virtual".equalsIgnoreCase(discoveryType)){
                if(discDetJson.getString("createMGview").equals("true") && isExistHAI(discoveryName,discDetJson.getString("virtualHost"))!=null){
                    // The leading "and" is needed because this text is spliced into the join
                    // condition. ESX hosts are also exempted only when createMGview is "true" and
                    // isExistHAI returns non-null for this discovery and virtual host.
                    exemptedMonitors="and type!='VirtualMachine' and type!='VMWare ESX/ESXi'";
                }
                else{
                    exemptedMonitors="and type!='VirtualMachine'";
                }
            }
            // fetch the discovered monitors info based on select query
            query = "select distinct resid,b.DISPLAYNAME as displayname,b.TYPE  as type from " +
                    "(select s.SERVICE_RESID as resid from DISCOVEREDSERVICESINFO as s where DISCOVERYID=? "
                    + "union select RESOURCEID as resid from DISCOVEREDDEVICESINFO where DISCOVERYID=? ) "
                    + "as a inner join AM_ManagedObject as b on resid=b.resourceid "+exemptedMonitors+ " and type!='DUMMY'";
            // DISCOVERYID is bound twice, once for each branch of the union. The union also
            // removes duplicate resource IDs before the join.
            ps =AMConnectionPool.getPreparedStatement(query);
            //run the query
            ps.setLong(1, Long.parseLong(discoveryID));
            ps.setLong(2, Long.parseLong(discoveryID));
            rs=ps.executeQuery();

            while(rs.next()) {
                JSONObject detailsMap = new JSONObject();
                detailsMap.put("RESOURCEID", String.valueOf(rs.getLong(1)));
                detailsMap.put("DISPLAYNAME", rs.getString(2));
                detailsMap.put("TYPE", rs.getString(3));
                listOfMonitorDetails.put(detailsMap);
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }					
        finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return listOfMonitorDetails;
    }

    public JSONArray getMonitorDetailFromDiscoveryUsingTypes(String discoveryID,String [] types) {
        JSONArray listOfMonitorDetails=new JSONArray();
        PreparedStatement ps=null;
        ResultSet rs=null;
        //run the query
        try{
            StringBuilder query = new StringBuilder();
            query.append("select distinct resid,b.DISPLAYNAME as displayname,b.TYPE  as type from " +
                    "(select s.SERVICE_RESID as resid from DISCOVEREDSERVICESINFO as s where DISCOVERYID=? "
                    + "union select RESOURCEID as resid from DISCOVEREDDEVICESINFO where DISCOVERYID=? ) "
                    + "as a inner join AM_ManagedObject as b on resid=b.resourceid and  b.TYPE in (?");
            // one placeholder per type
            if (types.length > 1) {
                query.append(",");
            }
            for (int i = 1; i < types.length; i++) {
                query.append("?");
                if (i < types.length - 1) {
                    query.append(",");
                }
            }
            query.append(")");
            ps=AMConnectionPool.getPreparedStatement(query.toString());
            ps.setLong(1,Long.parseLong(discoveryID));
            ps.setLong(2,Long.parseLong(discoveryID));
            for (int i = 0; i < types.length; i++) {
                ps.setString(i+3,types[i]);
            }
            rs=ps.executeQuery();
            while(rs.next()) {
                JSONObject detailsMap=new JSONObject();
                detailsMap.put("RESOURCEID",String.valueOf(rs.getLong(1)));
                detailsMap.put("DISPLAYNAME",rs.getString(2));
                detailsMap.put("TYPE",rs.getString(3));
                listOfMonitorDetails.put(detailsMap);
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally  {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        JSONObject data = new JSONObject();
        try {
            data.put("data", listOfMonitorDetails);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listOfMonitorDetails;
    }

    public ArrayList<String> getTypesForDiscoveryId(String discoveryID) {
        String query ="";
        PreparedStatement ps=null;
        ResultSet rs=null;
        String discoveryName = "";
        String discoveryType="";
        String discoveryCateg = "";
        int count=0;
        int devsAdded=0;
        ArrayList<String> listOfMonitorTypes=new ArrayList<>();
        Map<String, String> discoveryDetails = getDetailsForDiscID(Long.valueOf(discoveryID));
        discoveryName = discoveryDetails.get("discoveryName");
        String discDetStr = discoveryDetails.get("discoveryDetails");
        JSONObject discDetJson;
        try {
            discDetJson = new JSONObject(discDetStr);
            discoveryType = discDetJson.getString("discoveryType");
            discoveryCateg = discDetJson.getString("discoveryCateg");
            String exemptedMonitors="";
            if("virtual".equalsIgnoreCase(discoveryType)){
                // Unlike the deletion lookup, this exempts ESX hosts whenever createMGview is
                // "true", without the isExistHAI check.
                if(discDetJson.getString("createMGview").equals("true")){
                    exemptedMonitors="and type!='VirtualMachine' and type!='VMWare ESX/ESXi'";
                }
                else{
                    exemptedMonitors="and type!='VirtualMachine'";
                }
            }
            // fetch the discovered monitors info based on select query
            query = "select distinct b.TYPE  as type from " +
                    "(select s.SERVICE_RESID as resid from DISCOVEREDSERVICESINFO as s where DISCOVERYID=? "
                    + "union select RESOURCEID as resid from DISCOVEREDDEVICESINFO where DISCOVERYID=? ) "
                    + "as a inner join AM_ManagedObject as b on resid=b.resourceid and type!='DUMMY' "+exemptedMonitors;
            ps =AMConnectionPool.getPreparedStatement(query);
            //run the query
            ps.setLong(1, Long.parseLong(discoveryID));
            ps.setLong(2, Long.parseLong(discoveryID));
            rs=ps.executeQuery();
            while(rs.next()){
                listOfMonitorTypes.add(rs.getString(1));
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return listOfMonitorTypes;
    }

    public void writeAddmDebugDataToFile(Long discoveryId,JSONArray failedIps){
        try {
            StringBuilder folderPath=new StringBuilder();
            folderPath.append(discoveryDebugDirectory);
            folderPath.append(File.separator);
            folderPath.append(discoveryId);
            File parentDir= new File(folderPath.toString());
            if(!parentDir.exists()){
                parentDir.mkdirs();
            }
            StringBuilder path= new StringBuilder();
            path.append(folderPath.toString());
            path.append(File.separator);
            path.append("debuginfo.json");
            File contentFile = new File(path.toString());
            // The file is opened with append set to false, so each call replaces the whole
            // previous content.
            PrintStream out = new PrintStream(new FileOutputStream(contentFile,false));   // overwrite existing content
            out.println(failedIps);
            out.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public org.json.simple.JSONArray getJsonFromFile(Long discoveryId){
        org.json.simple.JSONArray failedIps=new org.json.simple.JSONArray();
        try{
            StringBuilder path= new StringBuilder();
            path.append(discoveryDebugDirectory);
            path.append(File.separator);
            path.append(discoveryId);
            path.append(File.separator);
            path.append("debuginfo.json");
            JSONParser jsonParser = new JSONParser();
            // A missing file, unparsable content or content that is not a JSON array all end in
            // the catch, which returns an empty array. This uses json-simple, not org.json.
            Object failedIpsFromFile = jsonParser.parse(new FileReader(path.toString()));
            failedIps =  (org.json.simple.JSONArray) failedIpsFromFile;

        } catch (Exception e){
            e.printStackTrace();
        }
        return failedIps;
    }

    public void invokeCancelDiscoveryInDiscoveryInstance(long discoveryID) {
        // An unknown discovery ID is silently ignored.
        if (instanceIDMap.containsKey(discoveryID)) {
            Map getInstanceForId = instanceIDMap.get(discoveryID);
            Discovery discInstance = (Discovery) getInstanceForId.get("discInstance");
            discInstance.cancelDiscovery();
        }
    }

    public void deleteDebugFileAssociatedWithDiscovery(long discoveryId){
        try {
            StringBuilder path= new StringBuilder();
            path.append(discoveryDebugDirectory);
            path.append(File.separator);
            path.append(discoveryId);
            path.append(File.separator);
            path.append("debuginfo.json");
            File file = new File(path.toString());
            // The folder is removed only after the file is deleted. File.delete on a directory
            // succeeds only when the directory is empty.
            if(file.delete()){
                StringBuilder folderPath=new StringBuilder();
                folderPath.append(discoveryDebugDirectory);
                folderPath.append(File.separator);
                folderPath.append(discoveryId);
                File folder= new File(folderPath.toString());
                folder.delete();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
