package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class EnterpriseUtil{
    private static HashMap<Integer, Integer> masMonitorCountMap = new HashMap<Integer, Integer>();
    /**
     * Each managed server owns a block of this many resource ids, and dividing a resource id by it
     * gives the block number used throughout this class.
     */
    public static int RANGE= 10000000;
    public static boolean isAdminServer=false;
    /**
     * Built once at class load. If webnms.rootdir is unset, the path starts with the text "null".
     */
    public static String deleteDetailsFilePath = System.getProperty("webnms.rootdir") + File.separator + "conf"
            + File.separator + "delete_commands.list";
    public static String deleteUnknowMonitorOrGroup = "deleteUnknowMonitorOrGroup";
    private static boolean pushUserConfigDetailsToMAS=false;
    /**
     * Returns the properties of the managed server whose id is given as
     * "ManagedServerID" in additionalProps; without such an id, returns the
     * properties of the first enabled managed server within the load factor
     * and monitor count limits.
     */
    public static Properties getManagedServerProperties(HashMap<String, String> additionalProps, List managedServerList) {
        Properties toRet = new Properties();
        String masIdFromProp = additionalProps != null ? (String) additionalProps.get("ManagedServerID") : null;

        AMLog.debug("EnterpriseUtil::getManagedServerProperties() managedServerList:" + managedServerList);
        AMLog.debug("EnterpriseUtil::getManagedServerProperties() managed serverid:" + masIdFromProp);

        if (masIdFromProp != null) {
            for (int i = 0; i < managedServerList.size(); i++) {
                HashMap<String, String> masInfo = (HashMap) managedServerList.get(i);
                String tmpMasID = (String) masInfo.get("SERVERID");
                String serverType = (String) masInfo.get("SERVERTYPE");
                String state = (String) masInfo.get("STATE");
                AMLog.debug("EnterpriseUtil::getManagedServerProperties() serverType:" + serverType + " tmpMasID:"+ tmpMasID + " masIdFromProp:" + masIdFromProp);
                // Only a server in state "1000" is returned, the same code getStatusImage shows as
                // up. The first match wins, and with no match the Properties stay empty.
                if (tmpMasID.equals(masIdFromProp) && state.equals("1000")) {
                    String hostAddress = masInfo.get("HOST");
                    String port = masInfo.get("PORT");
                    String apiKey = masInfo.get("APIKEY");
                    String sslPort = masInfo.get("SSLPORT");
                    String displayName = masInfo.get("DISPLAYNAME");
                    // Properties rejects null values, so a missing HOST, PORT, SSLPORT, APIKEY or
                    // DISPLAYNAME in the map ends in an exception.
                    toRet.setProperty("MAS_ID", masInfo.get("SERVERID"));
                    toRet.setProperty("MAS_HOST", hostAddress);
                    toRet.setProperty("MAS_PORT", port);
                    toRet.setProperty("MAS_SSLPORT", sslPort);
                    toRet.setProperty("MAS_APIKEY", apiKey);
                    toRet.setProperty("MAS_DISPLAYNAME", displayName);
                    break;
                }
            }
        } else {
            for (int i=0; i<managedServerList.size(); i++) {
                HashMap<String, String> masInfo=(HashMap)managedServerList.get(i);
                // Unlike the branch above, SERVERID must be numeric here, since it keys the
                // monitor count map.
                int masId =Integer.parseInt(masInfo.get("SERVERID"));
                String serverType = (String) masInfo.get("SERVERTYPE");
                String loadFactorStr = (String) masInfo.get("LOADFACTOR");
                String state = masInfo.get("STATE");
                boolean load = isMatchingCriteria(masId, loadFactorStr);
                AMLog.debug("EnterpriseUtil::getManagedServerProperties() serverType:"+serverType+" load:"+load);
                if (state.equals("1000") && load) {
                    String hostAddress=masInfo.get("HOST");
                    String port=masInfo.get("PORT");
                    String sslPort=masInfo.get("SSLPORT");
                    String apiKey=masInfo.get("APIKEY");
                    String displayName=masInfo.get("DISPLAYNAME");
                    toRet.setProperty("MAS_ID",masInfo.get("SERVERID"));
                    toRet.setProperty("MAS_HOST", hostAddress);
                    toRet.setProperty("MAS_PORT", port);
                    toRet.setProperty("MAS_SSLPORT", sslPort);
                    toRet.setProperty("MAS_APIKEY", apiKey);
                    toRet.setProperty("MAS_DISPLAYNAME", displayName);
                    break;
                }
            }
        }
        AMLog.debug("EnterpriseUtil::getManagedServerProperties() toRet:"+toRet);
        return toRet;
    }

    /**
     *This method will check the loadfactor and monitor count.
     */
    private static boolean isMatchingCriteria(int serverId, String loadFactorStr){
        AMLog.debug("EnterpriseUtil::isMatchingCriteria() serverId:"+serverId+" loadFactorStr:"+loadFactorStr);
        // The pattern is escaped because split takes a regular expression and a bare dot would
        // match every character. "3.5" gives a polling factor of 3 and a database factor of 5, and
        // a value without a dot ends in an exception.
        String[] loadArr = loadFactorStr.split("\\.");
        int pollIntervalLoadFactor = Integer.parseInt(loadArr[0]);
        int dbLoadFactor = Integer.parseInt(loadArr[1]);
        // The server id must already be in the map filled by initializeMonitorCountCache, since a
        // missing id makes get return null and the unboxing throws.
        int monitorCntFromCache = masMonitorCountMap.get(serverId).intValue();
        // These limits are read from the server configuration on every call, so a change takes
        // effect on the next selection without refreshing the cache.
        int maxPollLoadFactor=Integer.parseInt(DBUtil.getServerConfigValue("am.mas.polling.max.loadfactor"));
        int maxDbLoadFactor=Integer.parseInt(DBUtil.getServerConfigValue("am.mas.database.max.loadfactor"));
        int maxMonitorsForMAS=Integer.parseInt(DBUtil.getServerConfigValue("am.max.monitorcount.mas"));
        // Both limits are strict: a polling factor equal to its maximum already disqualifies the
        // server.
        boolean loadFactor=(pollIntervalLoadFactor < maxPollLoadFactor) && (dbLoadFactor < maxDbLoadFactor);
        boolean countFactor=(monitorCntFromCache < maxMonitorsForMAS);
        return loadFactor && countFactor;
    }

    /**
     *This method will initialize the monitor count map, with zero where
     *the monitor count is not a number.
     */
    public static void initializeMonitorCountCache(List managedServerList){
    	for(int i=0; i<managedServerList.size(); i++)
    	{
    		HashMap<String, String> masInfo=(HashMap)managedServerList.get(i);
    		int serverId =Integer.parseInt(masInfo.get("SERVERID"));
    		int monitorCnt=0;
                    try{
                       // A missing count also lands here, because parsing null throws
                       // NumberFormatException. A non-numeric SERVERID is not caught.
                       monitorCnt=Integer.parseInt(masInfo.get("MONITORSCOUNT"));
                     }catch( NumberFormatException nfe){
                         monitorCnt=0;
                     }
                    // The map is static and shared, so entries are overwritten but never removed
                    // for servers that leave the list.
                    masMonitorCountMap.put(serverId, monitorCnt);

    	}
    	AMLog.debug("EnterpriseUtil::initializeMonitorCountCache() masMonitorCountMap:"+masMonitorCountMap);
    }

    /**
     * This method will add the MO to avaibility and health poller to the
     * monitor group
     */
    public static void associateToMonitorGroup(int haid, String monitorType, int resourceId){
        try{
            AMLog.debug("EnterpriseUtil::associateToMonitorGroup() monitorGrp:"+haid+"\t monitorType:"+monitorType+"\t\tresourceId:"+resourceId);
            //associate the new Monitor to avaibility and health poller
            DBUtil.insertParentChildMapper(haid, resourceId);
            String healthId = AMAttributesCache.getHealthId(monitorType);
            String availabilityId = AMAttributesCache.getAvailabilityId(monitorType);
            AMLog.debug("EnterpriseUtil::associateToMonitorGroup() healthId:"+healthId+"\tavailabilityId:"+availabilityId);
            // The RCA rows are written only when both attribute ids are known for the type. 18 is
            // paired with the health id and 17 with the availability id.
            if(healthId != null && availabilityId != null){
                ArrayList<String> rcamapper = new ArrayList<String>();
                rcamapper.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) "
                        +"values("+haid+","+18+","+resourceId+","+healthId+")");
                rcamapper.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) "
                        +"values("+haid+","+17+","+resourceId+","+availabilityId+")");
                AMBatchStmtExecutor.executeBatch(rcamapper);
            }
        }catch (Exception e){
            AMLog.debug("EnterpriseUtil::associateToMonitorGroup() Error while associating monitor with resourceid "+resourceId+" of type "+monitorType+" to monitor group with haid:"+haid, e);
        }
    }

    /**
     * This method gets MASGroupNames List
     *
     * @returns list
     */
    public static ArrayList<String> getMASGroupNameList() {
        ResultSet rs = null;
        String query;
        String group;
        ArrayList<String> aListOfMasGroupNames = null;
        try {
            aListOfMasGroupNames = new ArrayList<String>();
            query = "SELECT MASGROUPNAME FROM AM_MAS_SERVER WHERE MASGROUPNAME IS NOT NULL";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                group = rs.getString(1);
                // Names are trimmed, blank ones skipped and duplicates dropped, keeping the order
                // in which they are first read. On error the names collected so far are returned.
                group = group.trim();
                if (group.length() != 0 && !aListOfMasGroupNames.contains(group)) {
                    aListOfMasGroupNames.add(group);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
         finally {
            AMConnectionPool.closeStatement(rs);
            }
        return aListOfMasGroupNames;
    }

    /**
     * This method checks whether MASGroupName exists
     *
     * @param - masGroupName From the User
     *
     * @returns true / false
     */
    public static boolean checkMASGroupExists(String masGroupName) {
        boolean exists = false;
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query;
        try {
            // Compares in lower case, so "GroupA" and "groupa" count as the same group. Any error
            // yields false.
            query = "SELECT MASGROUPNAME FROM AM_MAS_SERVER WHERE LOWER(MASGROUPNAME) = LOWER( ? )";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, masGroupName);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                exists = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return exists;
    }

    /**
     * This method returns a Map List of Managed Server Details
     * having a specified MASGroupName
     *
     * @param - masGroupName From the User
     *
     * @returns List having Map of Server Details
     */
    public static List getManagedServersDetailsByGroup (String masGroupName){
        ResultSet rs = null;
        // The group name matches exactly here, unlike the case-insensitive test in
        // checkMASGroupExists.
        String query = "select * from AM_MAS_SERVER WHERE MASGROUPNAME=?";
        String apiQuery = "SELECT SERVERID,"+DBQueryUtil.decodeToString("APIKEY")+" AS APIKEY FROM AM_MAS_SERVER_EXT";
        PreparedStatement psQuery = null;
        HashMap<Integer,String> idApiKeyMap = new HashMap<Integer,String>();
        try
        {
            // A failure in this first pass leaves the map empty, so every server below then gets
            // an empty API key.
            rs = AMConnectionPool.executeQueryStmt(apiQuery);
            while(rs.next())
            {
                idApiKeyMap.put(rs.getInt("SERVERID"), rs.getString("APIKEY"));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
        List list = new ArrayList();
        try
        {
            psQuery = AMConnectionPool.getPreparedStatement(query);
            psQuery.setString(1, masGroupName);
            rs = AMConnectionPool.executeQuery(psQuery);
            Map ammon = null;
            while (rs.next()) {
                ammon = new HashMap();

                ammon.put("ID", rs.getString("ID"));
                ammon.put("SERVERNAME", rs.getString("SERVERNAME"));
                ammon.put("HOST", rs.getString("HOST"));
                ammon.put("PORT", rs.getString("PORT"));
                ammon.put("ALLOTED_GLOBAL_RANGE",rs.getString("ALLOTED_GLOBAL_RANGE"));
                ammon.put("STATE",rs.getString("STATE"));
                ammon.put("DISPLAYNAME",rs.getString("DISPLAYNAME"));
                ammon.put("SSLPORT",rs.getString("SSLPORT"));
                ammon.put("SERVERTYPE",rs.getString("SERVERTYPE"));
                ammon.put("LICENSESTATUS",rs.getString("LICENSESTATUS"));

                int masId = EnterpriseUtil.getManagedServerIndex(rs.getInt("ALLOTED_GLOBAL_RANGE"));

                ammon.put("SERVERID",String.valueOf(masId));
                String apiKey = idApiKeyMap.get(masId);
                // A server without a row in AM_MAS_SERVER_EXT gets an empty string rather than
                // null.
                ammon.put("APIKEY",apiKey != null ? apiKey : "");

                ammon.put("MONITORSCOUNT",rs.getString("MONITORSCOUNT"));
                ammon.put("LOADFACTOR",rs.getString("LOADFACTOR"));
                ammon.put("ENABLE",rs.getString("ENABLE"));
                ammon.put("STATE",rs.getString("STATE"));
                ammon.put("SERVERSTATUS",rs.getString("SERVERSTATUS"));


                list.add(ammon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, psQuery);
        }
        return list;
    }

    /**
     * This will return Managed Server name along with the port using the resource id
     * @param resourceId
     * @return String
     */
    public static String getManagedServerNameWithPort(String resourceId) {

        String managedServerName = "";
        int rangeId = 0;
        try {
            // Integer division drops the offset inside the block, e.g. 30000123 / 10000000 = 3. A
            // non-numeric id is logged and gives an empty name.
            rangeId = Integer.parseInt(resourceId) / RANGE;
            managedServerName = getManagedServerNameWithPort(rangeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return managedServerName;
    }

    /**
     * This will return Managed Server name along with the port using the server Id
     * @param rangeId
     * @return String
     */
    public static String getManagedServerNameWithPort(int rangeId) {

        String managedServerName = "";
        ResultSet rs = null;
        try {
            // This reverses the division, e.g. 3 * 10000000 = 30000000, to match the stored
            // ALLOTED_GLOBAL_RANGE. If several rows match, the last one read wins.
            rangeId = rangeId * RANGE;
            String query = "select DISPLAYNAME AS NAME from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE =" + rangeId;
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                managedServerName = rs.getString("NAME");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(rs);
        }
        return managedServerName;
    }

     /**
     * This method set whether push user config details to MAS
     *
     */
    public static void setPushUserConfigDetailsToMAS(boolean flag){
        pushUserConfigDetailsToMAS=flag;
    }

     /**
     * This method returns whether push user config details to MAS
     *
     */
    public static boolean isPushUserConfigDetailsEnabled(){
        return pushUserConfigDetailsToMAS;
    }

    /**
     * This will return the display names of all MAS servers keyed by alloted global range
     * @return Map<String,String>
     */
    public static Map<String,String> getAllManagedServerDisplayName() {

        return getAllManagedServerDisplayName(null);
    }

    /**
     * This will return the display names of all MAS servers
     * @param columnNameAsMapKey the column whose value is used as the Map key
     * @return Map<String,String>
     */
    public static Map<String,String> getAllManagedServerDisplayName(String columnNameAsMapKey) {

        ResultSet rs = null;
        Map<String,String> allMasDispNames=new HashMap<String,String>();
        try {
            if(columnNameAsMapKey==null){
                // The key is placed into the query text as is, so it must be a column name of
                // AM_MAS_SERVER. When several rows share a key, the last row read wins.
                columnNameAsMapKey="ALLOTED_GLOBAL_RANGE";
            }
            StringBuilder queryBuilder = new StringBuilder();
                queryBuilder.append("SELECT").append(" ");
                queryBuilder.append(columnNameAsMapKey).append(",").append("DISPLAYNAME")
                        .append(" from ").append("AM_MAS_SERVER");
            AMLog.debug("EnterpriseUtil.getAllManagedServerDisplayName:Query::::"+queryBuilder);
            rs = AMConnectionPool.executeQueryStmt(queryBuilder.toString());
            while (rs.next()) {
                String key = rs.getString(1);
                String value = rs.getString(2);
                allMasDispNames.put(key,value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(rs);
        }
        return allMasDispNames;
    }

    /**
     * This will return Alloted range based on the resourceId
     * @param resourceId
     * @return String
     */
     public static String getAllotedRange(String resourceId){
         try{
            // Rounds down to the start of the block, e.g. "30000123" gives "30000000". A
            // non-numeric id gives null.
            int rangeId = Integer.parseInt(resourceId) / EnterpriseUtil.RANGE;
            rangeId = rangeId * EnterpriseUtil.RANGE;
            return String.valueOf(rangeId);
         }catch(Exception ex){
             ex.printStackTrace();
         }
         return null;
     }


      public static String getStatusImage(int statusCode){
            String toReturn = "/images/icon_availability_down.gif";

            // Only 1000 shows as up, and every other code shows as down.
            if(statusCode == 1000){
               toReturn="/images/icon_availability_up.gif";
            }

            return toReturn;
        }

    /**
     * This will return MASAPIKEY based on the server index
     * @param String serverIndex the index value of the MAS
     * @return String APIKEY of the MAS
     */
    public static String getAPIKeyForMAS(String serverIndex){
        ResultSet result = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select "+DBQueryUtil.decodeToString("APIKEY")+" AS APIKEY from AM_MAS_SERVER_EXT where SERVERID=?");
            ps.setString(1, serverIndex);
            result = AMConnectionPool.executeQuery(ps);
            // Returns null when the server has no row or the query fails.
            if (result.next()) {
                return result.getString("APIKEY");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSetandPrepStmt(result, ps);
        }
        return null;
    }


    /**
     * This will remove AAM resources from the passed String
     * @param resourceIds
     * @return String
     */
    public static String removeAAMResourceIds(String resourceIds){
         // Ids are filtered only on the admin server. Elsewhere the input is returned untouched.
         if(!isAdminServer()) {
            return resourceIds;
        }
            
        StringBuilder toreturn = new StringBuilder();
        try {
            StringTokenizer tokenObj = new StringTokenizer(resourceIds,",");
            while (tokenObj.hasMoreTokens()) {
                String token = tokenObj.nextToken();
                // Keeps ids at or above the distributed start id. If none qualify the result is an
                // empty string, and any non-numeric token returns the input unchanged.
                if(Integer.parseInt(token)>=Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId())){
                    toreturn.append(token).append(",");
                }
            }
            // Drops the trailing comma left by the loop.
            if(toreturn.length()>0){
                toreturn = toreturn.deleteCharAt(toreturn.length()-1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return resourceIds;
        }
        return toreturn.toString();
    }

    /**
     *This method will return MAS host, port, probeID and apikey for the specified resourceid
     */
    public static Properties getMASDetailsOfResourceId(int resourceid){

        Properties masDetails = new Properties();
        ResultSet rs = null;
        try{
            int masServerId = EnterpriseUtil.getManagedServerIndex(resourceid);
            // The join holds only because AM_MAS_SERVER_EXT.SERVERID equals the allotted global
            // range divided by RANGE, e.g. 30000000 / 10000000 = 3.
            String query = "SELECT S.HOST, S.SSLPORT, "+DBQueryUtil.decodeToString("E.APIKEY")+" AS APIKEY FROM AM_MAS_SERVER S, AM_MAS_SERVER_EXT E WHERE S.ALLOTED_GLOBAL_RANGE/"+RANGE+" = E.SERVERID AND E.SERVERID = "+masServerId;
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
                masDetails.setProperty("host", rs.getString("HOST"));
                // The "port" property holds the SSL port. With no matching row the Properties come
                // back empty.
                masDetails.setProperty("port", rs.getString("SSLPORT"));
                masDetails.setProperty("apikey", rs.getString("APIKEY"));
                masDetails.setProperty("probeID", Integer.toString(masServerId));
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSet(rs);
        }
        return masDetails;
    }

    /**
     * This will return String in query related format
     * @param List of String which has to be converted
     * @return String
     */
    public static String convertListToString(List<String> listOfString) {
        StringBuilder toReturn=new StringBuilder();
        for (int i=0;i<listOfString.size();i++) {
            String str=listOfString.get(i);
            // ["a","b"] gives "'a','b'", ready for an SQL IN list. An empty list gives "".
            toReturn.append("'").append(str).append("'");
            if(i!=listOfString.size()-1){
                toReturn.append(",");
            }
        }
        return toReturn.toString();
    }

    /**
     * This will return String
     * @param List of String which has to be converted
     * @return String
     */
    public static String convertListToBuffer(List<String> finalIds) {
        StringBuilder children=new StringBuilder();
        for(int i=0;i <finalIds.size();i++) {
            String chidid=finalIds.get(i);
            children.append(chidid);
            if(i!=finalIds.size()-1){
                children.append(",");
            }
        }
        return children.toString();
    }

     public static List<String> convertStringToList(String resIds) {
        String replace = resIds.replace("[", "");
        String listStr = replace.replace("]", "");
        // Wrapped in an ArrayList so callers can add and remove. "[1, 2]" gives "1" and " 2",
        // because the space after a comma is kept, and an empty string gives one empty element.
        List<String> list = new ArrayList<String>(Arrays.asList(listStr.split(",")));
        return list;
     }

    //This will append the ids of unknown monitors or groups to the delete commands file
    public static void deleteUnknowMonitorOrGroup(String []resourceid){
        FileInputStream fis = null;
        FileOutputStream delmofos = null;
        try{
            File commands = new File(deleteDetailsFilePath);
            // Creates the file on first use so that loading below finds it.
            commands.createNewFile();
            Properties prop = new Properties();
            try
            {
                // If loading fails, the earlier ids are not carried over and the rewrite holds
                // only the new ones.
                fis = new FileInputStream(commands);
                prop.load(fis);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            StringBuffer id = new StringBuffer();
            // Earlier ids stay first and the new ids are appended after them, so the stored value
            // grows across calls.
            if(prop.containsKey(deleteUnknowMonitorOrGroup)) {
                id.append(prop.getProperty(deleteUnknowMonitorOrGroup)).append(",");
            }
            for(int i=0;i < resourceid.length;i++){
                id.append(resourceid[i]).append(",");
            }
            if(id.equals("")){
                return;
            }
            // Removes the trailing comma before the list is stored under the key.
            prop.setProperty(deleteUnknowMonitorOrGroup,id.substring(0, id.length()-1));
            delmofos = new FileOutputStream(commands);
            prop.store(delmofos,"");
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (delmofos != null) {
                try {
                    delmofos.close();
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        }
     }

     }
