package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONException;

public class EnterpriseUtil {

    public static int RANGE = 10000000;
    public static boolean isAdminServer = false;
    private static String regex = "(token|Token|Key|key|Password|password|pwd)";
    public static Set<Integer> managedServerIDList = new HashSet<>();

    // Highest ATTRIBUTEID read so far from AM_ATTRIBUTES
    public static String maxAMAttributeId = "0";
    public static List<String> missingAttributeIdList = new ArrayList();

    // Highest ATTRIBUTEID read so far from AM_ATTRIBUTES_EXT
    public static String maxAMAttributeExtId = "0";
    public static List<String> missingAttributeExtIdList = new ArrayList();

    /**
     * A value of -1 means no server has started the sync, and
     * allowOtherManagedServerToCheckStaticEntries then returns false.
     */
    public static int staticAttributeSyncInstiatedServerId = -1;
    public static int staticAttributeExtSyncInstiatedServerId = -1;

    /**
     * Method to cache the Managed Server IDs in HashSet
     */
    public static void cacheManagedServerIDList() {
        ResultSet res = null;
        String masCountQuery = "SELECT ID FROM AM_MAS_SERVER WHERE SERVERTYPE='PY'";
        try {
            res = AMConnectionPool.executeQueryStmt(masCountQuery);
            while (res.next()) {
                // A set collapses duplicate ids. Repeated calls only add ids and never remove
                // them, and on error the ids added so far remain.
                managedServerIDList.add(res.getInt("ID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(res);
        }
        AMLog.logSyncDebugExt("cacheManagedServerIDList : "+managedServerIDList.toString());
    }

    /**
    This method will return the list of properties of the active servers in AM_MAS_SERVER
     */
    public static List<Properties> getMASServerDetails() {
        List<Properties> toReturn = new ArrayList<>();
        ResultSet rs = null;
        try {
            // Dividing by 10000000 (the same factor as RANGE) turns an allotted range into a
            // server id, so 30000000 becomes 3.
            rs = AMConnectionPool.executeQueryStmt("SELECT (ALLOTED_GLOBAL_RANGE/10000000) AS SERVERID, SERVERNAME, DISPLAYNAME, HOST, PORT, SSLPORT, STATE, SERVERTYPE FROM AM_MAS_SERVER WHERE SERVERSTATUS=1 ORDER BY SERVERID ASC");
            while (rs.next()) {
                Properties masDetails = new Properties();
                masDetails.setProperty("SERVERID", rs.getString("SERVERID"));
                masDetails.setProperty("SERVERNAME", rs.getString("SERVERNAME"));
                masDetails.setProperty("DISPLAYNAME", rs.getString("DISPLAYNAME"));
                masDetails.setProperty("HOST", rs.getString("HOST"));
                masDetails.setProperty("PORT", rs.getString("PORT"));
                masDetails.setProperty("SSLPORT", rs.getString("SSLPORT"));
                masDetails.setProperty("SERVERTYPE", rs.getString("SERVERTYPE"));
                Long state = rs.getLong("STATE");
                // A STATE of 1000 is reported as Running, and any other value as NotRunning.
                masDetails.setProperty("STATUS", (state==1000)? "Running" : "NotRunning");
                toReturn.add(masDetails);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // On error, the rows collected so far are returned.
            return toReturn;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return toReturn;
    }


    /**
     * Get the list of ids from AM_ATTRIBUTES table
     */
    public static Map<String, String> GetMinMaxRangeFromAMAttributeTable(String limit) {

        ResultSet rs = null;
        Map mapResult = new LinkedHashMap();
        int count = 0;
        String minAttributeId = null;
        StringBuilder sb = new StringBuilder();

        try {
            // Paging depends on the moving lower bound and the ascending order together. For
            // example, with the bound at "0" and ids 5, 8 and 9 read, the bound becomes "9" and
            // the next call starts above 9.
            String query = "select ATTRIBUTEID from AM_ATTRIBUTES where ATTRIBUTEID>"+maxAMAttributeId+" order by ATTRIBUTEID asc";
            query = DBQueryUtil.getTopNValues(query, limit);
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){

                String resId = String.valueOf(rs.getLong("ATTRIBUTEID"));
                if(count == 0){
                    minAttributeId = resId;
                    sb.append(resId);
                }else{
                    sb.append(",").append(resId);
                }
                // The bound moves forward as each row is read, and rows come back in ascending
                // order, so it ends at the highest id returned. The next call then asks only for
                // ids above it. If reading fails partway, the bound stays at the last row read.
                maxAMAttributeId = resId;
                count++;
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }

        // On an empty result or an early failure, the minimum is null and the id list is "", while
        // the maximum keeps its previous value.
        mapResult.put("minAMAttributeId", minAttributeId);
        mapResult.put("maxAMAttributeId", maxAMAttributeId);
        mapResult.put("attributeIdList", sb.toString());
        return mapResult;
    }

    public static List<String> getMissingAttributeIdList() {
        return  missingAttributeIdList;
    }

    public static void setMissingAttributeIdList(List<String> missingAttributeIdList) {
        EnterpriseUtil.missingAttributeIdList = missingAttributeIdList;
    }

    /**
     * Every comma-separated entry must parse as an int. An empty string or a blank entry throws
     * NumberFormatException. The threshold equals RANGE.
     */
    public static boolean isValueLessThanMillionPresent(String input) {
        return Arrays.stream(input.split(","))
                .mapToInt(Integer::parseInt)
                .anyMatch(value -> value < 10000000); // Check if any value is less than 10,000,000
    }

    /**
     * Order is kept and only values of at least 10000000 remain, so "1,10000005" gives "10000005".
     * Parsing fails the same way as in isValueLessThanMillionPresent.
     */
    public static String removeValuesLessThanThousand(String input) {
        // Process the input string
        String result = Arrays.stream(input.split(","))
                .map(Integer::parseInt)  // Parse each value to Integer
                .filter(value -> value >= 10000000)  // Remove values less than 10,000,000
                .map(String::valueOf)  // Convert back to String
                .collect(Collectors.joining(","));  // Join the values back into a comma-separated string

        return result;
    }

    /**
     * Get the list of ids from AM_ATTRIBUTES_EXT table
     */
    public static Map<String, String> GetMinMaxRangeFromAMAttributeExtTable(String limit)  {

        ResultSet rs = null;
        Map mapResult = new LinkedHashMap<>();
        int count = 0;
        String minAttributeExtId = null;
        StringBuilder sb = new StringBuilder();

        try {
            String query =  "select ATTRIBUTEID from AM_ATTRIBUTES_EXT where ATTRIBUTEID>"+maxAMAttributeExtId+" order by ATTRIBUTEID asc";
            query = DBQueryUtil.getTopNValues(query, limit);
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){

                String resId = String.valueOf(rs.getLong("ATTRIBUTEID"));
                if(count == 0){
                    minAttributeExtId = resId;
                    sb.append(resId);
                }else{
                    sb.append(",").append(resId);
                }
                maxAMAttributeExtId = resId;
                count++;
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }

        mapResult.put("minAMAttributeExtId", minAttributeExtId);
        mapResult.put("maxAMAttributeExtId", maxAMAttributeExtId);
        mapResult.put("attributeExtIdList", sb.toString());
        return mapResult;
    }

    public static List<String> getMissingAttributeExtIdList() {
        return  missingAttributeExtIdList;
    }

    public static void setMissingAttributeExtIdList(List<String> missingAttributeExtIdList) {
        EnterpriseUtil.missingAttributeExtIdList = missingAttributeExtIdList;
    }

    public static int getStaticAttributeSyncInstiatedServerId() {
        return staticAttributeSyncInstiatedServerId;
    }

    public static void setStaticAttributeSyncInstiatedServerId(int staticAttributeSyncInstiatedServerId) {
        EnterpriseUtil.staticAttributeSyncInstiatedServerId = staticAttributeSyncInstiatedServerId;
    }

    public static int getStaticAttributeExtSyncInstiatedServerId() {
        return staticAttributeExtSyncInstiatedServerId;
    }

    public static void setStaticAttributeExtSyncInstiatedServerId(int staticAttributeExtSyncInstiatedServerId) {
        EnterpriseUtil.staticAttributeExtSyncInstiatedServerId = staticAttributeExtSyncInstiatedServerId;
    }

    public static boolean isValidJson(String jsonString) {

        try {
            // Only a JSON array counts, so an object such as "{}" gives false.
            new JSONArray(jsonString);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean allowOtherManagedServerToCheckStaticEntries(int masId) {
        boolean  returnFlag = false;
        // A value of -1 is the initial "no server recorded" value of the sync-initiated ids, and
        // it always gives false.
        if(masId != -1) {
            // This multiplies by the same factor that getMASServerDetails divides by, so id 3
            // becomes "30000000". An int masId above 214 overflows here.
            Properties prop = getManagedServerProperties(String.valueOf(masId * RANGE), true);
            // Only STATE "1000" counts as running, as in getMASServerDetails. A missing STATE also
            // lets other managed servers check the static entries.
            if(!"1000".equals(prop.get("STATE"))){
                returnFlag = true;
            }

        }

        return returnFlag;
    }

    public static void insertMasSyncRecords(AMMasSyncInfo record) {
        AMLog.logSyncDebugExt("AMMasSyncInfo -->"+record.toString());
        PreparedStatement preparedStatement = null;
        String insertSql = "INSERT INTO AM_MAS_SYNC_INFO (SERVERID, SERVERNAME, SYNCTYPE, SYNCSTARTTIME, QUERYPREPROCESSINGTIMESEC, MANAGEDSERVERRESPONSEEXECUTIONTIMESEC, QUERYTOTALEXECUTIONTIMESEC, POSTQUERYTOTALEXECUTIONTIMESEC, RETRYATTEMPTS, SYNCENDTIME, SYNCEXECUTIONTIMESEC, LOADFACTOR, SYNCSTATUS, SYNCSTATUSCODE, SQLFILENAME, SQLFILESIZE, TOTALNOOFQUERYINSQLFILE, SYNCRESULTMESSAGE, COMMENTS, COLLECTIONTIME,QUERYEXITCODE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        try{
            preparedStatement = AMConnectionPool.getPreparedStatement(insertSql);
            preparedStatement.setInt(1, record.getServerId());
            preparedStatement.setString(2, record.getServerName());
            preparedStatement.setString(3, record.getSyncType());
            preparedStatement.setLong(4, record.getSyncStartTime());
            // Phases without recorded timestamps are stored as -1.
            preparedStatement.setLong(5, calculateExecutionTimeSeconds(record.getSyncStartTime(), record.getManagedServerRequestSendTime()));
            preparedStatement.setLong(6, calculateExecutionTimeSeconds(record.getManagedServerRequestSendTime(), record.getManagedServerResponseTime()));
            preparedStatement.setLong(7, calculateExecutionTimeSeconds(record.getQueryExecutionStartTime(), record.getQueryExecutionEndTime()));
            preparedStatement.setLong(8, calculateExecutionTimeSeconds(record.getPostQueryExecutionStartTime(), record.getPostQueryExecutionEndTime()));
            preparedStatement.setInt(9, record.getRetryAttempts());
            preparedStatement.setLong(10, record.getSyncEndTime());
            preparedStatement.setLong(11, calculateExecutionTimeSeconds(record.getSyncStartTime(), record.getSyncEndTime()));
            preparedStatement.setString(12, record.getLoadFactor());
            preparedStatement.setString(13, record.getSyncStatus());
            preparedStatement.setInt(14, record.getSyncStatusCode());
            preparedStatement.setString(15, record.getSqlFileName());
            preparedStatement.setInt(16, record.getSqlFileSize());
            preparedStatement.setInt(17, record.getTotalNoOfQueryInSqlFile());
            preparedStatement.setString(18, record.getSyncResultMessage());
            preparedStatement.setString(19, record.getComments());
            // COLLECTIONTIME is the insert time, and getSyncDetailsWithLimit filters and orders on
            // it.
            preparedStatement.setLong(20, System.currentTimeMillis());
            preparedStatement.setInt(21,record.getQueryExitCode());
            AMConnectionPool.executeUpdateStmt(preparedStatement);
        }catch(Exception e){
            e.printStackTrace();
            AMLog.debug("EnterpriseUtil :: insertMasSyncRecords() : Exception while inserting the record to AM_MAS_SYNC_INFO table: "+e.getMessage());
        }finally {
            AMConnectionPool.closePreparedStatement(preparedStatement);
        }
    }

    /**
     * This returns -1 when either time is -1, and otherwise whole seconds truncated, so 2500 ms
     * gives 2. An end before the start gives a negative value.
     */
    private static long calculateExecutionTimeSeconds(long startTime, long endTime) {
        long returnVal = -1;
        if(endTime != -1 && startTime != -1){
            long milliseconds = endTime - startTime;
            return (milliseconds/1000);
        }
        return returnVal;
    }

    public static String extractTableName(String sql) {
        // Regular expression for the table name after FROM, UPDATE or INTO
        Pattern pattern = Pattern.compile("(?i)(?:from|update|into)\\s+(\\w+)");
        Matcher matcher = pattern.matcher(sql);

        // Use matcher to find a match
        if (matcher.find()) {
            // Extract and return the matched group as the table name
            return matcher.group(1);
        }

        // If no match is found, return an empty string
        return "";
    }

    public static String hashMapToString(Map<String, Integer> hashMap) {
        StringBuilder stringBuilder = new StringBuilder();
        try{
            for (Map.Entry<String, Integer> entry: hashMap.entrySet()) {
                stringBuilder.append(entry.getKey()).append(": ").append(entry.getValue()).append(", ");
            }

            // Remove the trailing comma and space if needed
            if (stringBuilder.length() > 1) {
                stringBuilder.setLength(stringBuilder.length() - 2); // Remove the last two characters (comma and space)
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    public static String extractLoadFactor(String sqlLine){
        String loadFactor = "-1";
        try {
            // Regular expression pattern
            String regex = "LOADFACTOR='([^']+)'";

            // Create a Pattern object
            Pattern pattern = Pattern.compile(regex);

            // Create a Matcher object
            Matcher matcher = pattern.matcher(sqlLine);

            // Check if a match is found
            if (matcher.find()) {
                // Extract the matched group
                loadFactor = matcher.group(1);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return loadFactor;
    }

    public static long getSyncDetailsWithLimit(int timeline, long lastSyncDetailsId, int limit, JsonArray resultJsonArray, String managedServerList){
        long lastTime = -1;
        try{
            // A timeline of 0 or less leaves lastTime at -1, which turns off the time filter.
            if(timeline > 0){
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis()); // create a Calendar object from the current instant
                cal.add(Calendar.DATE, -timeline); // subtract N days from the Calendar
                lastTime = cal.getTimeInMillis(); // get the millisecond value from the Calendar
            }
        }catch(Exception e){
            e.printStackTrace();
            AMLog.debug("EnterpriseUtil :: getSyncDetailsWithLimit() : Exception while getting the lastTime : "+e.getMessage());
        }
        // The condition starts with either WHERE or ORDER BY and follows the trailing space of the
        // base query.
        String queryCondition = getQueryConditionToGetSyncDetails(lastTime, lastSyncDetailsId, managedServerList);
        String syncDetailsInfoQuery = "SELECT * FROM AM_MAS_SYNC_INFO ";
        if(queryCondition != null && queryCondition.length() > 0){
            syncDetailsInfoQuery += queryCondition;
        }
        syncDetailsInfoQuery = DBQueryUtil.getTopNValues(syncDetailsInfoQuery, limit);
        AMLog.logSyncDebugExt("Query to Fetch sync details : "+syncDetailsInfoQuery);
        lastSyncDetailsId = fetchSyncDetailsForManagedServer(syncDetailsInfoQuery, resultJsonArray);
        return lastSyncDetailsId;
    }

    private static String getQueryConditionToGetSyncDetails(long lastTime, long lastSychDetailsId, String managedServers){
        AMLog.logSyncDebugExt("getQueryConditionToGetSyncDetails : lasttime:"+lastTime+" lastSychDetailsId : "+lastSychDetailsId+" managedServer Ids : "+managedServers);
        StringBuilder query = new StringBuilder();
        List<String> conditions = new ArrayList<>();
        // The server filter applies only on the admin server with a non-empty list, so otherwise
        // every server's rows are eligible.
        if (EnterpriseUtil.isAdminServer() && !managedServers.isEmpty()) {
            StringBuilder managedServerQueryCond = new StringBuilder("(");
            String[] managedServerList = managedServers.split(",");
            for (int i = 0; i < managedServerList.length; i++) {
                int masId = Integer.parseInt(managedServerList[i]);
                long startId = masId;
                long endId = masId + 1;
                // Each id n becomes a half-open range, so "3" gives (SERVERID >= 3 AND SERVERID <
                // 4). A non-numeric entry throws NumberFormatException.
                managedServerQueryCond.append("(SERVERID >= ").append(startId).append(" AND SERVERID < ").append(endId + ") ");
                if (i < managedServerList.length - 1) {
                    managedServerQueryCond.append(" OR ");
                }
            }
            managedServerQueryCond.append(")");
            conditions.add(managedServerQueryCond.toString());
        }
        // Pages go backward: only rows with an ID below the cursor returned by the previous call
        // are fetched. A cursor of 0 means the first page.
        if (lastSychDetailsId > 0) {
            conditions.add(" ID < "+lastSychDetailsId);
        }
        if(lastTime > 0){
            conditions.add("COLLECTIONTIME >= " + lastTime);
        }
        if (!conditions.isEmpty()) {
            query.append("WHERE ").append(String.join(" AND ", conditions));
        }
        // ORDER BY is added even when there is no WHERE. Its leading space keeps it apart from the
        // conditions.
        query.append(" ORDER BY COLLECTIONTIME DESC");
        return query.toString();
    }

    /**
     * Utility method will fetch the sync details for the managedServer which is connected to the admin server
     */
    private static long fetchSyncDetailsForManagedServer(String query, JsonArray auditResultJson) {
        ResultSet rs = null;
        long lastSyncDetailsId = 0;
        try {
            rs = AMConnectionPool.executeQueryStmt(query, true);
            while (rs.next()) {
                JsonObject eachLog = new JsonObject();
                try {
                    // The ID of the final row becomes the cursor for the next page. With no rows,
                    // 0 is returned, so the next call drops the ID filter and starts again from
                    // the newest rows.
                    if(rs.isLast()){
                        lastSyncDetailsId = rs.getLong("ID");
                    }
                    eachLog.addProperty("ID", rs.getLong("ID"));
                    eachLog.addProperty("SERVERID", rs.getInt("SERVERID"));
                    eachLog.addProperty("SERVERNAME", AMSecurityUtil.encodeHTML(rs.getString("SERVERNAME")));
                    eachLog.addProperty("SYNCTYPE", rs.getString("SYNCTYPE"));
                    eachLog.addProperty("SYNCSTARTTIME", FormatUtil.millisecondsToDate(rs.getLong("SYNCSTARTTIME"), "MMM dd, yyyy hh:mm:ss a"));
                    eachLog.addProperty("QUERYPREPROCESSINGTIMESEC", rs.getLong("QUERYPREPROCESSINGTIMESEC"));
                    eachLog.addProperty("MANAGEDSERVERRESPONSEEXECUTIONTIMESEC", rs.getLong("MANAGEDSERVERRESPONSEEXECUTIONTIMESEC"));
                    eachLog.addProperty("QUERYTOTALEXECUTIONTIMESEC", rs.getLong("QUERYTOTALEXECUTIONTIMESEC"));
                    eachLog.addProperty("POSTQUERYTOTALEXECUTIONTIMESEC", rs.getLong("POSTQUERYTOTALEXECUTIONTIMESEC"));
                    eachLog.addProperty("RETRYATTEMPTS", rs.getInt("RETRYATTEMPTS"));
                    eachLog.addProperty("SYNCENDTIME", FormatUtil.millisecondsToDate(rs.getLong("SYNCENDTIME"), "MMM dd, yyyy hh:mm:ss a"));
                    eachLog.addProperty("SYNCEXECUTIONTIMESEC", rs.getLong("SYNCEXECUTIONTIMESEC"));
                    eachLog.addProperty("LOADFACTOR", rs.getString("LOADFACTOR")==null ? "" : rs.getString("LOADFACTOR"));
                    eachLog.addProperty("SYNCSTATUS", rs.getString("SYNCSTATUS"));
                    eachLog.addProperty("SYNCSTATUSCODE", rs.getInt("SYNCSTATUSCODE"));
                    eachLog.addProperty("SQLFILENAME", rs.getString("SQLFILENAME"));
                    eachLog.addProperty("SQLFILESIZE", rs.getInt("SQLFILESIZE"));
                    eachLog.addProperty("TOTALNOOFQUERYINSQLFILE", rs.getLong("TOTALNOOFQUERYINSQLFILE"));
                    // Control characters are stripped before HTML encoding. A null message throws
                    // here, and the catch below then skips the row.
                    String syncResultMessage = rs.getString("SYNCRESULTMESSAGE").replaceAll("\\p{Cntrl}", "");
                    eachLog.addProperty("SYNCRESULTMESSAGE", AMSecurityUtil.encodeHTML(syncResultMessage));
                    eachLog.addProperty("COMMENTS", rs.getString("COMMENTS")==null ? "" : rs.getString("COMMENTS"));
                    eachLog.addProperty("COLLECTIONTIME", FormatUtil.millisecondsToDate(rs.getLong("COLLECTIONTIME"), "MMM dd, yyyy hh:mm:ss a"));
                    eachLog.addProperty("QUERYEXITCODE", rs.getInt("QUERYEXITCODE"));
                    auditResultJson.add(eachLog);
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("EnterpriseUtil :: fetchSyncDetailsForManagedServer() : Exception while iterating the resultset data of AM_MAS_SYNC_INFO table: "+e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("EnterpriseUtil :: fetchSyncDetailsForManagedServer() : Exception while getting the fetching the data from AM_MAS_SYNC_INFO table: "+e.getMessage());
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return lastSyncDetailsId;
    }
}
