package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public final class DBUtil {
    private static Map ExcludeMap = new HashMap();
    private static Map globalConfigMap = new HashMap();
    public static boolean ExcludeEvents = true;
    public static HashMap type4Attributes = null;

    /**
     * The map is filled locally and published in one assignment, so readers never see it half
     * filled. On a query error, whatever was read so far is published. Keys are attribute names
     * and values are attribute ids.
     */
    public static void loadtype4Attributes() {
        HashMap toReturn = new HashMap();
        ResultSet rs = null;
        String Query = "select A.ATTRIBUTEID,A.ATTRIBUTE from AM_ATTRIBUTES A,AM_ATTRIBUTES_CONFIG B  where A.ATTRIBUTEID=B.ATTRIBUTEID and B.TYPE=4";
        try {
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                toReturn.put(rs.getString("ATTRIBUTE"), rs.getString("ATTRIBUTEID"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }
            } catch (Exception ex) {
                //do nothing
            }
        }
        type4Attributes = toReturn;
    }

    /**
     * The id must parse as an int. Otherwise the NumberFormatException is caught and an empty map
     * is returned. If several children share a type, the last row read wins its key.
     */
    public static HashMap getSqlchildids(String sqlid) {
        HashMap sqlchildid = new HashMap();
        String Query = "";
        ResultSet rs = null;
        try {
            // Only children of type 'QueryMonitor' or 'Windows 2003' are read. The first goes
            // under "queryresid", the second under "hostresid".
            Query = "select pcm.CHILDID,mo.TYPE from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where pcm.PARENTID=" + Integer.parseInt(sqlid) + " and pcm.CHILDID=mo.RESOURCEID and mo.TYPE in('QueryMonitor','Windows 2003')";
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                if (rs.getString("TYPE").equals("Windows 2003")) {
                    sqlchildid.put("hostresid", String.valueOf(rs.getLong("CHILDID")));
                } else {
                    sqlchildid.put("queryresid", String.valueOf(rs.getLong("CHILDID")));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return sqlchildid;
    }

    /**
     * The result is cached after the first call, including an empty vector, so later edits to the
     * file are not picked up.
     */
    public static Vector getExcludeVector() {
        if (ExcludeMap.get("ExcludeVector") != null) {
            return (Vector) ExcludeMap.get("ExcludeVector");
        }
        Vector ExcludeVector = new Vector();
        try {
            File f = new File(".\\conf\\EventLogExcludeList.txt");
            if (!f.exists()) {
                ExcludeMap.put("ExcludeVector", ExcludeVector);
                // ExcludeEvents is cleared only here, when the file does not exist.
                ExcludeEvents = false;
                return ExcludeVector;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        StringBuffer data = new StringBuffer();
        try {
            BufferedReader inreader = new BufferedReader(new FileReader(".\\conf\\EventLogExcludeList.txt"));
            String line = null;
            boolean appended = false;
            while ((line = inreader.readLine()) != null) {
                Vector singlerow = new Vector();
                // StringTokenizer merges consecutive '|' characters, so an empty field shifts the
                // later ones left. Lines with fewer than six tokens are logged and skipped, and
                // tokens after the sixth are dropped.
                StringTokenizer tok = new StringTokenizer(line, "|");
                if (tok.countTokens() >= 6) {
                    singlerow.add(tok.nextToken().trim());
                    singlerow.add(tok.nextToken().trim());
                    singlerow.add(tok.nextToken().trim());
                    singlerow.add(tok.nextToken().trim());
                    singlerow.add(tok.nextToken().trim());
                    singlerow.add(tok.nextToken().trim());
                    ExcludeVector.add(singlerow);
                } else {
                    AMLog.debug("problem in reading the exclusion event the line is " + line);
                }
            }
            inreader.close();
        } catch (Exception e) {
            AMLog.debug("*******Error in reading the  installService.bat File******");
            e.printStackTrace();
        }
        // If reading fails partway, the rows read so far are cached.
        ExcludeMap.put("ExcludeVector", ExcludeVector);
        return ExcludeVector;
    }

    public static Hashtable getAlertCountDetails() {
        return getAlertCountDetails(null);
    }

    /*
     * About the new overloaded version of the above method.
     * This metod accepts a list of resourceids as an parameter and returns an hashtable having the no of Clears /warning / Critical for all the given resourceids
     */
    public static Hashtable getAlertCountDetails(ArrayList selectedMonitors) {
        String query1 = "select severity,count(*) from Alert where groupname='AppManager' group by severity";
        if (selectedMonitors != null) {
            StringBuffer sb = new StringBuffer("");
            for (Object monitor : selectedMonitors) {
                if (monitor == null) {
                    continue;
                }
                try {
                    long resourceId = Long.parseLong(monitor.toString().trim());
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(resourceId);
                } catch (NumberFormatException nfe) {
                    AMLog.debug("Ignoring non numeric resource id in alert count details : " + monitor);
                }
            }
            // When no valid id is left, -1 keeps "in ()" from being empty, which would be a syntax
            // error.
            if (sb.toString().equals("")) {
                sb.append("-1");
            }
            query1 = "select severity,count(*) from Alert where groupname='AppManager' and source in (" + sb.toString() + ") group by severity";
        }
        // Counts are stored as strings. All three keys are preset to "0" so a severity with no
        // alerts still reads as "0".
        Hashtable ht = new Hashtable();
        ht.put("Clear", "0");
        ht.put("Warning", "0");
        ht.put("Critical", "0");
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query1);
            while (rs.next()) {
                // Severity 5 maps to Clear, 4 to Warning and 1 to Critical. Rows with any other
                // severity are ignored.
                if (rs.getString(1).equals("5")) {
                    ht.put("Clear", rs.getString(2));
                } else if (rs.getString(1).equals("4")) {
                    ht.put("Warning", rs.getString(2));
                } else if (rs.getString(1).equals("1")) {
                    ht.put("Critical", rs.getString(2));
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return ht;
    }

    public static Hashtable getAlertCountDetailsForOperator(String owner) {
        String condition = null;
        try {
            condition = getOperatorMons(owner);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // condition already carries its own parentheses, as built by getOperatorMons.
        String query1 = "select severity,count(*) from Alert where groupname='AppManager' and source in " + condition + " group by severity";
        AMLog.debug("the query====>" + query1);
        Hashtable ht = new Hashtable();
        ht.put("Clear", "0");
        ht.put("Warning", "0");
        ht.put("Critical", "0");
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query1);
            while (rs.next()) {
                if (rs.getString(1).equals("5")) {
                    ht.put("Clear", rs.getString(2));
                } else if (rs.getString(1).equals("4")) {
                    ht.put("Warning", rs.getString(2));
                } else if (rs.getString(1).equals("1")) {
                    ht.put("Critical", rs.getString(2));
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return ht;
    }


    /**
     * Builds a parenthesised IN list for the owner's applications and their direct children. It
     * always starts with -10, so the list is never empty. For example, apps 101 and 205 with child
     * 3001 give "(-10, 101, 205, 3001)".
     */
    public static String getOperatorMons(String owner) {
        String Condition = null;
        StringBuffer Cond = new StringBuffer();
        String Query = "select RESOURCEID from AM_ManagedObject,AM_HOLISTICAPPLICATION,AM_HOLISTICAPPLICATION_OWNERS,AM_UserPasswordTable where AM_ManagedObject.RESOURCEID=AM_HOLISTICAPPLICATION.HAID and AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID and AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID and AM_UserPasswordTable.USERNAME=? order by RESOURCEID";
        // -10 is only a placeholder that keeps "in (...)" valid SQL when the owner has no
        // applications.
        Cond.append("(-10");
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(Query);
            ps.setString(1, owner);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                Cond.append(", " + rs.getLong("RESOURCEID"));
            }
        } catch (Exception e) {
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        Cond.append(")");
        Condition = Cond.toString();
        Query = "Select CHILDID from AM_PARENTCHILDMAPPER where PARENTID in " + Condition;
        try {
            // The closing parenthesis is cut off before the query runs so child ids can be
            // appended to the same list, then it is closed again below.
            Condition = Condition.substring(0, Condition.indexOf(")"));
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                Condition += ", " + rs.getLong("CHILDID");
            }
            Condition += ")";
        } catch (Exception e) {
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return Condition;
    }

    /**
     * The query must return the severity in column 1 and its count in column 2, as in the queries
     * above.
     */
    public static Hashtable executeQueryToGetAlertCountDetails(String query) {
        Hashtable ht = new Hashtable();
        ResultSet rs = null;
        ht.put("Clear", "0");
        ht.put("Warning", "0");
        ht.put("Critical", "0");
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                if (rs.getString(1).equals("5")) {
                    ht.put("Clear", rs.getString(2));
                } else if (rs.getString(1).equals("4")) {
                    ht.put("Warning", rs.getString(2));
                } else if (rs.getString(1).equals("1")) {
                    ht.put("Critical", rs.getString(2));
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return ht;
    }

    /**
     * Only non-null values are served from the cache. A missing row returns "" and is not cached,
     * so every call for that key queries the database again.
     */
    public static String getGlobalConfigValue(String key) {
        if ((globalConfigMap != null) && (globalConfigMap.get(key) != null)) {
            return (String) globalConfigMap.get(key);
        }
        PreparedStatement ps = null;
        String retVal = "";
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_GLOBALCONFIG where NAME=?");
            ps.setString(1, key);
            rs = AMConnectionPool.executeQuery(ps);

            if (rs.next()) {
                retVal = rs.getString("VALUE");
                globalConfigMap.put(key, retVal);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return retVal;
    }
    /*This method sets a key value in the global config map*/

    public static void setGlobalConfigValue(String key, String value) throws Exception {
        globalConfigMap.put(key, value);
    }

    /**
     * This bypasses the cache entirely. It returns the trimmed value, or null when no row exists.
     */
    public static String getGlobalConfigValuesFromDB(String key) {
        String data = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_GLOBALCONFIG where NAME=?");
            ps.setString(1, key);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                data = rs.getString("VALUE").trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return data;
    }

    public static boolean getGlobalConfigValueAsBooleanFromDB(String key) {
        // The literal comes first so a null from an absent key gives false.
        return "true".equalsIgnoreCase(getGlobalConfigValuesFromDB(key));
    }

    public static boolean getGlobalConfigValueasBoolean(String key) {
        boolean value = false;
        try {
            // An absent key returns "" and so gives false. A null VALUE throws here, is caught,
            // and also gives false.
            if (getGlobalConfigValue(key).equalsIgnoreCase("true")) {
                value = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Unlike getGlobalConfigValue, this caches "" for a missing row. Later cache lookups then
     * return "" without a query. hasGlobalConfigValue and hasGlobalConfigValueInCache also report
     * the key as present.
     */
    private static String UpdateGlobalConfigCache(String key) {
        PreparedStatement ps = null;
        String retVal = "";
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_GLOBALCONFIG where NAME=?");
            ps.setString(1, key);
            rs = AMConnectionPool.executeQuery(ps);

            if (rs.next()) {
                retVal = rs.getString("VALUE");
                globalConfigMap.put(key, retVal);
            } else {
                globalConfigMap.put(key, retVal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return retVal;
    }

    public static boolean getGlobalConfigValueasBooleanFromCache(String key) {
        boolean value = false;
        try {
            if ((globalConfigMap != null) && (globalConfigMap.get(key) != null)) {
                // parseBoolean ignores case and returns false for null or any text other than
                // "true".
                return Boolean.parseBoolean((String) globalConfigMap.get(key));
            } else {
                value = Boolean.parseBoolean(UpdateGlobalConfigCache(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getGlobalConfigValueFromCache(String key) {
        String value = "";
        try {
            if ((globalConfigMap != null) && (globalConfigMap.get(key) != null)) {
                return (String) globalConfigMap.get(key);
            } else {
                value = UpdateGlobalConfigCache(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean hasGlobalConfigValueInCache(String key) {
        return globalConfigMap.get(key) != null;
    }

    /**
     * A value found in the database is cached as a side effect. Database errors count as absent.
     */
    public static boolean hasGlobalConfigValue(String key) {
        if (globalConfigMap.get(key) != null) {
            return true;
        } else {
            boolean toreturn = false;
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_GLOBALCONFIG where NAME=?");
                ps.setString(1, key);
                rs = AMConnectionPool.executeQuery(ps);
                if (rs.next()) {
                    globalConfigMap.put(key, rs.getString("VALUE"));
                    toreturn = true;
                } else {
                    toreturn = false;
                }
            } catch (Exception e) {
                toreturn = false;
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(ps);
            }
            return toreturn;
        }
    }

    /**
     * Insert a new row or update the existing row in AM_GLOBALCONFIG table
     */
    public static void insertOrUpdateGlobalConfigValue(String key, String value) throws Exception {
        // The choice depends on hasGlobalConfigValue, so a key cached only in memory takes the
        // update path.
        if (hasGlobalConfigValue(key)) {
            updateGlobalConfigValue(key, value);
        } else {
            insertIntoGlobalConfig(key, value);
        }
    }

    public static void updateGlobalConfigValue(String key, String value) {
        PreparedStatement ps = null;
        try {
            // A null value is always written, because it never matches the cache.
            if (globalConfigMap.containsKey(key) && value != null && value.equals(globalConfigMap.get(key))) {
                return; // Donot perform the update operation in DB if unnecessary.
            }
            ps = AMConnectionPool.getPreparedStatement("update AM_GLOBALCONFIG set VALUE =? where NAME=?");
            ps.setString(1, value);
            ps.setString(2, key);
            ps.executeUpdate();
            // The cache changes only after the update statement succeeds, so a failed write leaves
            // the old cached value.
            globalConfigMap.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static void deleteGlobalConfigValue(String key) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("delete from AM_GLOBALCONFIG where NAME=?");
            ps.setString(1, key);
            ps.executeUpdate();
            // The cache entry is dropped only after the delete statement succeeds.
            if (globalConfigMap.containsKey(key)) {
                globalConfigMap.remove(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static void insertIntoGlobalConfig(String key, String value) throws Exception {
        PreparedStatement psExec = null;
        try {
            // Positional VALUES relies on the table's column order: the name first, then the
            // value.
            psExec = AMConnectionPool.getConnection().prepareStatement("insert into AM_GLOBALCONFIG  VALUES (?,?)");
            psExec.setString(1, key);
            psExec.setString(2, value);
            AMConnectionPool.executeUpdateStmt(psExec);
            globalConfigMap.put(key, value);
        } catch (Exception e) {
            // A duplicate-key error is recognised only by the message text, and then the value is
            // written as an update instead. Other errors are logged and not rethrown despite the
            // throws clause.
            if (e.getMessage().contains("Duplicate") || e.getMessage().contains("duplicate")) {
                try {
                    updateGlobalConfigValue(key, value);
                    globalConfigMap.put(key, value);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                e.printStackTrace();
            }
        } finally {
            AMConnectionPool.closePreparedStatement(psExec);
        }
    }

    public static Map<Integer, Integer> loadMOCountForMAS() {

        int numberOfMonitors = 0;
        int masId = 0;
        Map<Integer, Integer> moCountMap = new HashMap<>();
        String eumChildListCond = "AM_ManagedObject.resourceid NOT IN (" + Constants.getEUMChildString() + ")";
        // Integer division groups ids into blocks of ten million, and the quotient is the map key.
        // For example, 30000123 falls under key 3. Ids at or below 10000000 are left out.
        String query = "select (AM_ManagedObject.RESOURCEID/10000000),count(*) from AM_ManagedObject , AM_ManagedResourceType "
                + "where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.Type in "
                + Constants.resourceTypes + " and " + eumChildListCond + " and AM_ManagedObject.RESOURCEID>10000000 "
                + "group by (AM_ManagedObject.RESOURCEID/10000000) order by (AM_ManagedObject.RESOURCEID/10000000)";
        ResultSet rs = null;
        try {
            AMLog.debug("## DBUtil.getNumberOfMonitors :: query::" + query);
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                masId = rs.getInt(1);
                numberOfMonitors = rs.getInt(2);
                moCountMap.put(masId, numberOfMonitors);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    AMConnectionPool.closeStatement(rs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return moCountMap;
    }

    public static int getNumberOfMonitors() {
        int numberofmonitors = 0;
        String eumChildListCond = "AM_ManagedObject.resourceid NOT IN (" + Constants.getEUMChildString() + ")";
        String query = "select count(*) from AM_ManagedObject , AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.Type in " + Constants.resourceTypes + Constants.excludeIntf + Constants.excludeWebpageDefacement + " and " + eumChildListCond + "";
        // When this holds, the query is replaced entirely. It counts only 'MSSQL-DB-server'
        // objects, without the type, interface, defacement or EUM exclusions.
        if (OEMUtil.isRemove("am.sqlmanager")) {
            query = "select count(*) from AM_ManagedObject , AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.Type = 'MSSQL-DB-server'";
        }
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                numberofmonitors = rs.getInt(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        if (numberofmonitors < 0) {
            return 0;
        } else {
            return numberofmonitors;
        }
    }

    public static int getNumberOfUsers() {
        int numberofusers = 0;
        // The 'systemadmin_enterprise' account is never counted.
        String query = "select count(*) from AM_UserPasswordTable where USERNAME NOT IN ('systemadmin_enterprise')";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                numberofusers = rs.getInt(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        if (numberofusers < 0) {
            return 0;
        } else {
            return numberofusers;
        }
    }

    public static void insertSla(Long slaid, Long resid) throws Exception {
        try {
            // Both ids are inserted as quoted string literals. Failures are logged and not
            // rethrown.
            String query = "INSERT INTO AM_SLA_RESID_MAPPER VALUES( '" + slaid + "' , '" + resid + "')";
            AMConnectionPool.executeUpdateStmt(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
