/*
 * Keeps shared database-backed caches and lookups as static state, mostly filled by running SQL
 * through AMConnectionPool. The static initializer registers a set of prepared statements with
 * AMPreparedStatementHandler and keeps their integer ids. It then seeds the relationship-id
 * counter from the database, reads an optional sub-group depth from AMServer.properties, and fills
 * the VM and EC2 OS mappings. The load methods each build a fresh collection and assign it to a
 * public static field only at the end. getExcludeVector and getAlertCountDetails read a file and
 * the Alert table. Failures are printed or logged and swallowed, so callers get empty or partial
 * results rather than exceptions.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.transaction.PreparedStatementWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * All members are static, so every caller shares the same caches and statement ids held in the
 * class-level fields.
 */
public final class DBUtil {
    /**
     * Pool used by getSqlchildids; the other query methods call AMConnectionPool statically or
     * fetch their own local instance.
     */
    private static AMConnectionPool cp = AMConnectionPool.getInstance();
    /**
     * Holds the parsed exclude list under the single key "ExcludeVector" once getExcludeVector has
     * run, so the file is read at most once per cached result.
     */
    private static Map ExcludeMap = new HashMap();
    private static Map globalConfigMap = new HashMap();
    /**
     * Turned off by getExcludeVector when the exclude file does not exist; it stays true
     * otherwise.
     */
    public static boolean ExcludeEvents = true;
    private static Map attributeConfigMap = new HashMap();
    public static String MonitorGroupCalculation = null;
    public static ArrayList TableNames = null;
    public static boolean isInsertQueriesInserted = false;
    /**
     * Statement id for the AM_PARENTCHILDMAPPER insert, obtained in the static block.
     */
    private static int insertStmtId;
    /**
     * Starts at the highest RELATIONSHIPID already stored; it stays 0 when the table is empty or
     * the startup query fails.
     */
    private static int parentchildId = 0;
    /**
     * Ids returned by getPSId for each SQL text below; if registration throws partway, the ids not
     * yet reached keep the int default of 0.
     */
    private static int preparedStmtForGetBusinessHourNameAndID;
    private static int preparedStmtForInsertTimeForAction;
    private static int preparedStmtForUpdateTimeForAction;
    private static int preparedStmtForDeleteTime;
    private static int preparedStmtForDeleteTimeBasedOnAction;
    private static int preparedStmtForInsertAttributeActionStatus;
    private static int preparedStmtForDeleteAction;
    private static int preparedStmtForInsertServerStartUp;
    private static int preparedStmtForUpdateServerStartUp;
    private static PreparedStatement stmt = null;
    private static PreparedStatementWrapper psw = null;
    public static List windowsAttributeList = null;
    public static List querymonitorAttributeList = null;
    public static HashMap type1Attributes = null;
    public static HashMap type2Attributes;
    public static HashMap type3Attributes;
    public static HashMap type4Attributes;
	
	public static HashMap vmOSMapping = null;
    public static HashMap ec2InstanceOSMapping = null;
	
    private static HashMap unmanaged_nodes = new HashMap();
    private static HashMap managed_nodes = new HashMap();

    public static ArrayList disabledMOs = new ArrayList();
    /**
     * Depth used unless AMServer.properties supplies am.subgrouplevels.count.
     */
    private static int subGroupLevels = 6;
    public static HashMap username_userid_mapping = new HashMap();
    public static HashMap minTimeinDBMGs = new HashMap();
    public static HashMap<String, ArrayList> taborderList = new HashMap();
    public static HashMap<String, String> searchLinks = new HashMap<String, String>();
    public static HashMap<String, Map> resourceTypeList = new HashMap<String, Map>();

    static {
        String sql = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values(?,?,?)";
        String query = "select MAX(RELATIONSHIPID) from AM_PARENTCHILDMAPPER";
        String preparedSqlForGetBusinessHourNameAndID = "SELECT NAME,ID FROM AM_BUSINESSHOURSDETAILS";
        String preparedSqlForInsertTimeToAction = "INSERT INTO AM_ACTION_BUSINESSHOURMAPPER(ACTIONID,BUSINESSHOURID) VALUES(?,?)";
        String preparedSqlForUpdateTimeToAction = "UPDATE AM_ACTION_BUSINESSHOURMAPPER SET BUSINESSHOURID=? WHERE ACTIONID=?";
        String preparedSqlForDeleteAction = "DELETE FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID=?";
        String preparedSqlForDeleteTime = "DELETE FROM AM_ACTION_BUSINESSHOURMAPPER WHERE BUSINESSHOURID=?";
        String preparedSqlForDeleteTimeBasedOnAction = "DELETE FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID=? AND BUSINESSHOURID=?";
        String preparedSqlForInsertAttributeActionStatus = "INSERT INTO AM_ATTRIBUTEACTIONSTATUS (RESOURCEID, ATTRIBUTEID, SEVERITY, ACTIONTRIGGEREDCOUNT) VALUES (?,?,?,?)";
        String preparedSqlForInsertServerStartUp = "INSERT INTO AM_SERVER_STARTUP_DETAILS (STARTTIME) VALUES (?)";
        String preparedSqlForUpdateServerStartUp = "UPDATE AM_SERVER_STARTUP_DETAILS SET ENDTIME=?, SHUTDOWNTYPE=?, SHUTDOWNMESSAGE=? WHERE STARTTIME=?";
        ResultSet result = null;
        try {
            AMPreparedStatementHandler statementHandler = AMPreparedStatementHandler.getInstance();
            preparedStmtForGetBusinessHourNameAndID = statementHandler.getPSId(preparedSqlForGetBusinessHourNameAndID);
            preparedStmtForInsertTimeForAction = statementHandler.getPSId(preparedSqlForInsertTimeToAction);
            preparedStmtForUpdateTimeForAction = statementHandler.getPSId(preparedSqlForUpdateTimeToAction);
            preparedStmtForDeleteAction = statementHandler.getPSId(preparedSqlForDeleteAction);
            preparedStmtForDeleteTime = statementHandler.getPSId(preparedSqlForDeleteTime);
            preparedStmtForDeleteTimeBasedOnAction = statementHandler.getPSId(preparedSqlForDeleteTimeBasedOnAction);
            preparedStmtForInsertAttributeActionStatus = statementHandler.getPSId(preparedSqlForInsertAttributeActionStatus);
            preparedStmtForInsertServerStartUp = statementHandler.getPSId(preparedSqlForInsertServerStartUp);
            preparedStmtForUpdateServerStartUp = statementHandler.getPSId(preparedSqlForUpdateServerStartUp);
            // Registered last, so an exception in any earlier getPSId leaves insertStmtId at 0 as
            // well.
            insertStmtId = statementHandler.getPSId(sql);
            // continue relationship ids from the highest one already stored
            result = AMConnectionPool.executeQueryStmt(query);
            // MAX over an empty table still yields one row holding SQL NULL, and JDBC getInt
            // returns 0 for NULL, so an empty table seeds parentchildId with 0.
            if (result.next()) {
                parentchildId = result.getInt(1);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            if (result != null) {
                try {
                    AMConnectionPool.closeStatement(result);
                } catch (Exception exc) {
                }
            }
        }
        // Kept in its own try so a database failure above does not skip the property read, and a
        // missing file here does not undo the statement registration.
        try {
            // optional override of the sub group depth from AMServer.properties
            Properties props = new Properties();
            String amHome = System.getProperty("webnms.rootdir");
            // Resolves to <webnms.rootdir>/../conf/AMServer.properties; if the system property is
            // unset, the path begins with the text "null", the open fails, and the exception is
            // caught with subGroupLevels left at 6.
            String confFilePath = amHome + File.separator + ".." + File.separator + "conf" + File.separator
                    + "AMServer.properties";
            FileInputStream fis = new FileInputStream(new File(confFilePath));
            try {
                props.load(fis);
            } finally {
                fis.close();
            }
            if (props.getProperty("am.subgrouplevels.count") != null) {
                // A value such as "8" sets the depth to 8; a non-numeric value throws
                // NumberFormatException, which the catch below absorbs, keeping 6.
                subGroupLevels = Integer.parseInt(props.getProperty("am.subgrouplevels.count"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after both try blocks, so the OS mappings load even when the earlier steps failed.
        vmOSMapping = loadVMGuestOSMapping();
        ec2InstanceOSMapping = loadEC2InstanceOSMapping();
    }

    /**
     * Works in two queries: first it collects the resource types of Health attributes linked to
     * parent 1301 in AM_ATTRIBUTESDEPENDENCY, then it selects every attribute id belonging to
     * those types. The list is published to windowsAttributeList only after both steps.
     */
    public static void loadWindowsAttributes() {
        List toReturn = new ArrayList();
        AMConnectionPool cp = AMConnectionPool.getInstance();
        ResultSet rs = null;
        StringBuilder windowsmonitorsubtype = new StringBuilder();
        // Seeding the list with one quoted type keeps the IN clause non-empty even when the first
        // query fails or returns no rows.
        windowsmonitorsubtype.append("'Windows 2003'").append(",");
        String Query = "select ATTRIBUTEID,RESOURCETYPE from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and AM_ATTRIBUTESDEPENDENCY.parentid in (1301)  and ATTRIBUTEID not in (2201,401,405)  and ATTRIBUTE  in ('Health') group by ATTRIBUTEID,RESOURCETYPE";
        try {
            rs =  AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                windowsmonitorsubtype.append("'"+rs.getString("RESOURCETYPE")+"'").append(",");
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        try {
            // For found types A and B the builder holds 'Windows 2003','A','B', followed by a
            // trailing comma, and substring drops that final comma before the text is placed
            // inside IN(...).
            Query = "select ATTRIBUTEID from AM_ATTRIBUTES  where RESOURCETYPE IN ("+windowsmonitorsubtype.substring(0,windowsmonitorsubtype.length()-1)+")";
            // Releases the first query's statement before rs is reassigned to the second result.
            AMConnectionPool.closeStatement(rs);
            rs =  AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                toReturn.add(rs.getString("ATTRIBUTEID"));
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }finally {
            try {
                if (rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }
            } catch (Exception e) {
            }
        }
        // Replacing the whole field at the end means readers see either the previous list or the
        // complete new one, never one being filled.
        windowsAttributeList = toReturn;
    }

    /**
     * Same two-step pattern as loadWindowsAttributes, starting from parent 5001 and seeding the
     * type list with 'QueryMonitor'. The result is published to querymonitorAttributeList.
     */
    public static void loadQueryMOnitorAttributes() {
        List toReturn = new ArrayList();
        AMConnectionPool cp = AMConnectionPool.getInstance();
        StringBuilder querymonitorsubtype = new StringBuilder();
        querymonitorsubtype.append("'QueryMonitor'").append(",");
        ResultSet rs = null;
        String Query = "select ATTRIBUTEID,RESOURCETYPE from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and AM_ATTRIBUTESDEPENDENCY.parentid in (5001) and ATTRIBUTE  in ('Health') group by ATTRIBUTEID,RESOURCETYPE";
        try {
            rs =  AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                querymonitorsubtype.append("'"+rs.getString("RESOURCETYPE")+"'").append(",");
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Drops the trailing comma left by the last append, for example 'QueryMonitor','X',
            // becomes 'QueryMonitor','X'.
            Query = "select ATTRIBUTEID from AM_ATTRIBUTES  where RESOURCETYPE IN ("+querymonitorsubtype.substring(0,querymonitorsubtype.length()-1)+")";
            AMConnectionPool.closeStatement(rs);
            rs =  AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                toReturn.add(rs.getString("ATTRIBUTEID"));
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }finally {
            try {
                if ( rs != null ) {
                    AMConnectionPool.closeStatement(rs);
                }
            } catch (Exception e) {
            }
        }
        querymonitorAttributeList = toReturn;
    }

    /**
     * Maps attribute name to attribute id, both as strings, for config rows of TYPE 1 or 2. If two
     * rows share a name, the later row overwrites the earlier one. A failed query publishes an
     * empty map.
     */
    public static void loadtype1Attributes() {
        HashMap toReturn = new HashMap();
        AMConnectionPool cp = AMConnectionPool.getInstance();
        ResultSet rs = null;
        String Query = "select A.ATTRIBUTEID,A.ATTRIBUTE from AM_ATTRIBUTES A,AM_ATTRIBUTES_CONFIG B  where A.ATTRIBUTEID=B.ATTRIBUTEID and B.TYPE IN(1,2)";
        try {
            rs =  AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                toReturn.put(rs.getString("ATTRIBUTE"), rs.getString("ATTRIBUTEID"));
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }finally {
            try {
                if ( rs != null ) {
                    AMConnectionPool.closeStatement(rs);
                }
            } catch (Exception e) {
            }
        }
        type1Attributes = toReturn;
    }

    /**
     * Same name-to-id mapping as loadtype1Attributes, restricted to config TYPE 3 and published to
     * type3Attributes.
     */
    public static void loadtype3Attributes() {
        HashMap toReturn = new HashMap();
        AMConnectionPool cp = AMConnectionPool.getInstance();
        ResultSet rs = null;
        String Query = "select A.ATTRIBUTEID,A.ATTRIBUTE from AM_ATTRIBUTES A,AM_ATTRIBUTES_CONFIG B  where A.ATTRIBUTEID=B.ATTRIBUTEID and B.TYPE=3";
        try {
            rs =  AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                toReturn.put(rs.getString("ATTRIBUTE"), rs.getString("ATTRIBUTEID"));
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }finally {
            try {
                if ( rs != null ) {
                    AMConnectionPool.closeStatement(rs);
                }
            } catch (Exception e) {
            }
        }
        type3Attributes = toReturn;
    }

    /**
     * Same name-to-id mapping, restricted to config TYPE 4 and published to type4Attributes.
     */
    public static void loadtype4Attributes() {
        HashMap toReturn = new HashMap();
        AMConnectionPool cp = AMConnectionPool.getInstance();
        ResultSet rs = null;
        String Query = "select A.ATTRIBUTEID,A.ATTRIBUTE from AM_ATTRIBUTES A,AM_ATTRIBUTES_CONFIG B  where A.ATTRIBUTEID=B.ATTRIBUTEID and B.TYPE=4";
        try {
            rs =  AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                toReturn.put(rs.getString("ATTRIBUTE"), rs.getString("ATTRIBUTEID"));
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }finally {
            try {
                if ( rs != null ) {
                    AMConnectionPool.closeStatement(rs);
                }
            } catch (Exception e) {
            }
        }
        type4Attributes = toReturn;
    }

    /**
     * Looks up the direct children of the given parent resource and returns at most two entries. A
     * 'Windows 2003' child goes under "hostresid" and a QueryMonitor child under "queryresid".
     * Each key is absent when no such child exists, and the last row wins when several children
     * share a type.
     */
    public static HashMap getSqlchildids(String sqlid) {
        HashMap sqlchildid = new HashMap();
        ResultSet rs = null;
        try {    
            // Integer.parseInt means only a numeric id reaches the query text; a non-numeric sqlid
            // throws here, the catch absorbs it, and the caller gets an empty map.
            String Query = "select pcm.CHILDID,mo.TYPE from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where pcm.PARENTID="+Integer.parseInt(sqlid)+" and pcm.CHILDID=mo.RESOURCEID and mo.TYPE in('QueryMonitor','Windows 2003')";
            rs =  cp.executeQueryStmt(Query);
            while (rs.next()) {
                // The query limits TYPE to the two values, so every row that is not 'Windows 2003'
                // is the QueryMonitor child.
                if(rs.getString("TYPE").equals("Windows 2003")) {
                    sqlchildid.put("hostresid",rs.getString("CHILDID"));
                }else {
                    sqlchildid.put("queryresid",rs.getString("CHILDID"));
                }
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }finally {
            try {
                if ( rs != null ) {
                    cp.closeStatement(rs);
                }
            } catch (Exception e) {
            }
        }
        return sqlchildid;
    }

    /**
     * Returns one row per usable line of the exclude file, each row being a Vector of six trimmed
     * strings. After the first call the cached vector is returned unchanged, so edits to the file
     * are not seen until ExcludeMap is cleared.
     */
    public static Vector getExcludeVector(){
        if (ExcludeMap.get("ExcludeVector") != null) {
                return (Vector) ExcludeMap.get("ExcludeVector");
        }
        Vector ExcludeVector = new Vector();
        try {	
            // The relative path resolves against the process working directory, not against
            // webnms.rootdir.
            File f = new File(".\\conf\\EventLogExcludeList.txt");
            if (!f.exists()) {
                // An absent file caches an empty vector, so later calls skip the file check
                // entirely.
                ExcludeMap.put("ExcludeVector",ExcludeVector );
                ExcludeEvents = false;
                return ExcludeVector;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        StringBuffer sbf = new StringBuffer();
        try {
            BufferedReader inreader = new BufferedReader (new FileReader(".\\conf\\EventLogExcludeList.txt"));
            String line = null;
            boolean appended = false;
            while ((line = inreader.readLine()) != null ){
                Vector singlerow = new Vector();
                // StringTokenizer treats consecutive delimiters as one, so an empty field as in
                // a||b produces no token and can push a line under six tokens.
                StringTokenizer tok = new StringTokenizer(line,"|");
                // A line a|b|c|d|e|f|g yields [a,b,c,d,e,f]; tokens past the sixth are ignored,
                // and lines with fewer than six are logged and skipped.
                if(tok.countTokens() >= 6){
                    singlerow.add(tok.nextToken().trim());
                    singlerow.add(tok.nextToken().trim());
                    singlerow.add(tok.nextToken().trim());
                    singlerow.add(tok.nextToken().trim());	
                    singlerow.add(tok.nextToken().trim());
                    singlerow.add(tok.nextToken().trim());

                    ExcludeVector.add(singlerow);
                } else {
                    AMLog.debug("problem in reading the exclusion event the line is "+line);
                }
            }
            inreader.close();
        } catch ( Exception e) {
            AMLog.debug("*******Error in reading the  " +"installService.bat" +" File******" ) ;
            e.printStackTrace();
        }
        // Rows read before any I/O error are still cached, so a failed read leaves a partial list
        // in place for later calls.
        ExcludeMap.put("ExcludeVector",ExcludeVector );
        return ExcludeVector;
    }
    
    
    /**
     * Counts alerts across all AppManager sources by passing null, which skips the source filter.
     */
    public static Hashtable getAlertCountDetails(){
        return getAlertCountDetails(null);
    }

    /**
     * Returns a table with the keys Clear, Warning and Critical mapped to alert counts held as
     * strings. Each key defaults to "0". When selectedMonitors is non-null, the count covers only
     * the sources listed in it.
     */
    public static Hashtable getAlertCountDetails(ArrayList selectedMonitors){
        String query1 = "select severity,count(*) from Alert where groupname='AppManager' group by severity";
        if(selectedMonitors != null){
            StringBuffer sb = new StringBuffer("");
            if(selectedMonitors.size() > 0){
                for(int i=0;i< selectedMonitors.size() ;i++){
                    Object monitor = selectedMonitors.get(i);
                    if(monitor == null){
                        continue;
                    }
                    long monitorId;
                    try{
                        // Each entry is parsed as a long after trimming, so only numeric ids enter
                        // the IN list. For ["12", " 7 ", "x", null] the list becomes 12,7: the
                        // null is skipped, and "x" is logged and skipped.
                        monitorId = Long.parseLong(String.valueOf(monitor).trim());
                    }catch(NumberFormatException nfe){
                        AMLog.debug("Ignoring invalid monitor id in alert count details : "+monitor);
                        continue;
                    }
                    if(sb.length() > 0){
                        sb.append(",");
                    }
                    sb.append(monitorId);
                }
            }
            // An empty list, or one with no valid ids, becomes -1 so the IN clause stays
            // syntactically valid.
            if(sb.toString().equals("")){
                sb.append("-1");
            }
            query1 = "select severity,count(*) from Alert where groupname='AppManager' and source in ("+sb.toString()+") group by severity";
        }
        Hashtable ht = new Hashtable();
        ht.put("Clear", "0");
        ht.put("Warning", "0");
        ht.put("Critical", "0");
        ResultSet rs = null;
        try{
            AMConnectionPool cp = AMConnectionPool.getInstance();
            rs=cp.executeQueryStmt(query1);
            while(rs.next()){
                // Severity codes 5, 4 and 1 fill Clear, Warning and Critical. Rows with any other
                // severity leave the table unchanged, and a severity with no alerts keeps its "0".
                if (rs.getString(1).equals("5")){
                    ht.put("Clear", rs.getString(2));
                }
                else if (rs.getString(1).equals("4")){
                    ht.put("Warning", rs.getString(2));
                }
                else if (rs.getString(1).equals("1")){
                    ht.put("Critical", rs.getString(2));
                }
            }
        }catch(Exception exc){
            exc.printStackTrace();
        }finally {
            try {
                if ( rs != null ) {
                    AMConnectionPool.closeStatement(rs);
                }
            } catch (Exception e) {
            }
        }
        return ht;
    }
}
