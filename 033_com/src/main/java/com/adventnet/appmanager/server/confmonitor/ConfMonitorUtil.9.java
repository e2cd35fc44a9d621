package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import org.joor.Reflect;

public class ConfMonitorUtil {

    public static HashMap<Long, String> oracleJobsLastRunTime = new HashMap<>();

    /**
     * Returns the decoded password columns of AM_ARGS_<typeid> for one resource, keyed by column
     * name. If the query fails, whatever was collected so far is returned, which is often an empty
     * Properties.
     */
    public static Properties getDecodedValue(String caseSensitivePassword, long typeid, long resourceid, ArrayList pwdList) {
        ResultSet rs2 = null;
        String password = null;
        Properties p = new Properties();
        try {
            String passowrdquery = "select " + DBQueryUtil.decode(caseSensitivePassword) + " as " + caseSensitivePassword + " from AM_ARGS_" + typeid + " where resourceid=" + resourceid;
            if (DBQueryUtil.isPgsql()) {
                // PostgreSQL folds unquoted identifiers to lower case, so the column is quoted to
                // keep its case. The alias stays unquoted.
                passowrdquery = "select " + DBQueryUtil.decode("\"" + caseSensitivePassword + "\"") + " as " + caseSensitivePassword + " from AM_ARGS_" + typeid + " where resourceid=" + resourceid;
            }
            // With more than one column, the query built above is discarded and one query is
            // rebuilt that decodes every listed column.
            if (pwdList.size() > 1) {
                //Multple password 
                caseSensitivePassword = "";
                for (Iterator it = pwdList.iterator(); it.hasNext();) {
                    String pwdcolumn = (String) it.next();
                    String pwdcolumnAlias = pwdcolumn;
                    if (DBQueryUtil.isPgsql()) {
                        pwdcolumn = "\"" + pwdcolumn + "\"";
                    }
                    // Only the first column goes in without a leading comma. For columns A and B
                    // the list becomes "decode(A) as A,decode(B) as B", where decode stands for
                    // what DBQueryUtil.decode returns.
                    if (caseSensitivePassword.equals("")) {
                        caseSensitivePassword = DBQueryUtil.decode(pwdcolumn) + " as " + pwdcolumnAlias;
                    } else {
                        caseSensitivePassword = caseSensitivePassword + "," + DBQueryUtil.decode(pwdcolumn) + " as " + pwdcolumnAlias;
                    }
                }
                passowrdquery = "select " + caseSensitivePassword + " from AM_ARGS_" + typeid + " where resourceid=" + resourceid;
                try {
                    rs2 = AMConnectionPool.executeQueryStmt(passowrdquery);
                    if (rs2.next()) {
                        // Values are read back by the alias, which is the unquoted name from
                        // pwdList. That is why the alias is kept apart from the quoted column.
                        for (int i = 0; i < pwdList.size(); i++) {
                            try {
                                String colName = (String) pwdList.get(i);
                                password = rs2.getString(colName);
                                // A SQL null or the literal text "null" is stored as an empty
                                // string, because Properties rejects null values.
                                if (password == null || password.equals("null")) {
                                    password = "";
                                }
                                p.setProperty(colName, password);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeStatement(rs2);
                }
            } else {
                //single password
                rs2 = AMConnectionPool.executeQueryStmt(passowrdquery);
                if (rs2.next()) {
                    // Unlike the multi-column branch, there is no null mapping here. A null column
                    // makes setProperty throw, the catch below handles it, and the result stays
                    // empty.
                    password = rs2.getString(caseSensitivePassword);
                    p.setProperty(caseSensitivePassword, password);
                }
            }
        } catch (Exception ex) {
            AMLog.debug("getArgsasprops" + ex.getMessage());
            return p;
        } finally {
            AMConnectionPool.closeStatement(rs2);
        }
        return p;
    }

    /**
     * Returns 0 when no row exists for this resource and component, or when the query fails.
     */
    public int getDCCPollFrequency(String dcComponentName, long resourceID) {

        ResultSet set = null;
        PreparedStatement pStmt = null;
        int period = 0;
        try {
            String pollFrequencyQuery = "select POLL_FREQUENCY from AM_MONITOR_DISABLECOLLECTION where RESOURCEID =? and COMPONENTNAME=?";
            pStmt = AMConnectionPool.getPreparedStatement(pollFrequencyQuery);
            pStmt.setLong(1, resourceID);
            pStmt.setString(2, dcComponentName);
            set = pStmt.executeQuery();
            if (set.next()) {
                period = set.getInt("POLL_FREQUENCY");
            }
        } catch (Exception e) {
            AMLog.debug("ConfMonitorUtil::getDCCPollFrequency()::ResourceID=" + resourceID + "::Error while retriving DCC time period for DCC=" + dcComponentName + "::Period=" + period + "::ErrMsg=" + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(set, pStmt);
        }
        return period;
    }

    /**
     * The VM utility is reached by reflection, so this class does not need it at compile time. If
     * it is absent or fails, the exception is caught and the map comes back without RESID or
     * TABLES.
     */
    public static HashMap getDataforDatastore(long parentESXResId) {
        ArrayList<HashMap<String, String>> datastoredetails = new ArrayList<HashMap<String, String>>();
        HashMap toReturnDSMap = new HashMap();
        HashMap toReturn = new HashMap();
        HashMap<String, String> eachDSDetail = new HashMap<String, String>();
        try {
            Class vmMDBUtilClss = Class.forName("com.calvodex.appmanager.vservers.util.VMMonitorDBUtil");
            datastoredetails = (ArrayList)Reflect.on(vmMDBUtilClss).call("getDatastoresForResid", parentESXResId).get();
            toReturn.put("RESID", parentESXResId);
            for (int count = 0; count < datastoredetails.size(); count++) {
                eachDSDetail = datastoredetails.get(count);
                HashMap toReturnEachDS = new HashMap();
                // Missing values are shown as "-". NAME fills both "dsuuid" and "DATASTORE".
                toReturnEachDS.put("CAPACITY", eachDSDetail.get("CAPACITY") == null ? "-" : eachDSDetail.get("CAPACITY"));
                toReturnEachDS.put("DATASTORE READ LATENCY", eachDSDetail.get("DATASTORE_READ_LATENCY") == null ? "-" : eachDSDetail.get("DATASTORE_READ_LATENCY"));
                toReturnEachDS.put("DATASTORE READ RATE", eachDSDetail.get("DATASTORE_READ_RATE") == null ? "-" : eachDSDetail.get("DATASTORE_READ_RATE"));
                toReturnEachDS.put("FREE", eachDSDetail.get("FREE") == null ? "-" : eachDSDetail.get("FREE"));
                toReturnEachDS.put("DATASTORE WRITE LATENCY", eachDSDetail.get("DATASTORE_WRITE_LATENCY") == null ? "-" : eachDSDetail.get("DATASTORE_WRITE_LATENCY"));
                toReturnEachDS.put("UTILIZATION", eachDSDetail.get("UTILIZATION") == null ? "-" : eachDSDetail.get("UTILIZATION"));
                toReturnEachDS.put("dsuuid", eachDSDetail.get("NAME") == null ? "-" : eachDSDetail.get("NAME"));
                toReturnEachDS.put("USED", eachDSDetail.get("USED") == null ? "-" : eachDSDetail.get("USED"));
                toReturnEachDS.put("FREEPERCENTAGE", eachDSDetail.get("FREEPERCENTAGE") == null ? "-" : eachDSDetail.get("FREEPERCENTAGE"));
                toReturnEachDS.put("TYPE", eachDSDetail.get("TYPE") == null ? "-" : eachDSDetail.get("TYPE"));
                toReturnEachDS.put("DATASTORE WRITE RATE", eachDSDetail.get("DATASTORE_WRITE_RATE") == null ? "-" : eachDSDetail.get("DATASTORE_WRITE_RATE"));
                toReturnEachDS.put("DATASTORE", eachDSDetail.get("NAME") == null ? "-" : eachDSDetail.get("NAME"));
                // A null or non-numeric RESID throws here, which ends the loop, and TABLES is
                // never put.
                boolean isDisabled = isRowDisabled(Long.parseLong(eachDSDetail.get("RESID")));
                toReturnEachDS.put("IsDisabled", isDisabled);
                toReturnDSMap.put(eachDSDetail.get("RESID"), toReturnEachDS);
            }
            // The Boolean "IsRows" marker shares the map with the datastore entries. Code that
            // walks TABLES will meet this entry among the per-datastore maps.
            if(toReturnDSMap.size() > 0){
            toReturnDSMap.put("IsRows", true);}
            toReturn.put("TABLES", toReturnDSMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * True only when AM_SCRIPT_ROWS holds this id as ROWID. On any error the result is false.
     */
    public static boolean isRowDisabled(long resId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean isDisabled = false;
        ArrayList rowIds = new ArrayList();
        String qry = "SELECT ROWID FROM AM_SCRIPT_ROWS WHERE ROWID = ?";
        try {
            ps = AMConnectionPool.getPreparedStatement(qry);
            ps.setLong(1, resId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                isDisabled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return isDisabled;
    }

    public static String getPortForConfMonitors(String monType, int resourceId) {
        String port = null;
        // The monitor type name is mapped to its type id to pick the per-type AM_ARGS table.
        String monTypeId = Constants.getTypeId(monType);
        String fetchPortQuery = "SELECT PORT FROM AM_ARGS_" + monTypeId + " WHERE RESOURCEID=?";
        PreparedStatement fetchPortStmt = null;
        ResultSet fetchPortSet = null;
        try {
            fetchPortStmt = AMConnectionPool.getPreparedStatement(fetchPortQuery);
            fetchPortStmt.setInt(1, resourceId);
            fetchPortSet = AMConnectionPool.executeQuery(fetchPortStmt);
            // If several rows match, the last one read wins. The result is null when none match or
            // on error.
            while (fetchPortSet.next()) {
                port = fetchPortSet.getString(1);
            }
        } catch (Exception exception) {
            AMLog.debug("ConfMonitorUtil :: getPortForConfMonitors() :: Exception while getting port value for conf monitors :: resourceid :: " + resourceId + " :: Message :: " + exception.getMessage());
            exception.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(fetchPortSet, fetchPortStmt);
        }
        return port;
    }

    /**
     * Returns false for a blank name, an excluded table, a table that does not exist, or a failed
     * drop.
     */
    public static boolean dropTable(String tableName){
        boolean isTableDropped = true;
        if(tableName == null || tableName.trim().isEmpty()){
            return false;
        }

        try
        {
            // This is a substring test on one comma-separated string. Any name contained in it,
            // such as "minmaxavgdata", is excluded as well.
            boolean isTableNeedToExcluded = "am_minmaxavgdata, am_responsetime_minmaxavgdata, am_webservices_responsetime_minmaxavgdata".contains(tableName.toLowerCase());
            if(!isTableNeedToExcluded && DBUtil.isTableExists(tableName)){
                String dropTableQuery = "DROP TABLE "+ AMSecurityUtil.matchTableNamePattern(tableName);
                AMConnectionPool.executeUpdateStmt(dropTableQuery);
                AMLog.debug("ConfMonitorUtil.dropTable() :: "+tableName+" - table dropped from DB.");
            }
            else{
                isTableDropped = false;
                AMLog.debug("ConfMonitorUtil.dropTable() :: "+tableName+" not found in DB for tablename");
            }
        }
        catch(Exception e)
        {
            isTableDropped = false;
            AMLog.debug("ConfMonitorUtil.dropTable() :: Exception dropping table in DB for tablename : "+tableName);
            e.printStackTrace();
        }

        return isTableDropped;
    }
    public static void resolveExistingConfMonitorHost(){

        ResultSet rs=null;
        try {
            // Only resources not yet in AM_RESOLVED_HOSTS whose type has AMCREATED='YES' are
            // picked up. Running this again skips the ones already recorded.
            rs=AMConnectionPool.executeQueryStmt("Select RESOURCEID,RESOURCENAME,TYPE from AM_ManagedObject where RESOURCEID not in (Select RESOURCEID from AM_RESOLVED_HOSTS) and TYPE in (Select TYPENAME from AM_MONITOR_TYPES where AMCREATED='YES')");
            while (rs.next()) {
                String resourcename=rs.getString("RESOURCENAME");
                String type=rs.getString("TYPE");
                long resid=rs.getLong("RESOURCEID");
                // The try is per row, so one host that fails to resolve does not stop the rest.
                try {
                    boolean resolve=true;
                    if (ConfMonitorConfiguration.getInstance().isHostAvailable(type)) {
                        AppManagerInetAddress.getInstance().insertResolvedHostDetails(resourcename, resid);
                    }
                    else {
                        AMLog.debug("ConfMonitorUtil : resolveExistingConfMonitorHost : Host not available for resourceid : "+resid+" with name "+resourcename);
                    }
                }
                catch (Exception ex) {
                    AMLog.debug("ConfMonitorUtil : resolveExistingConfMonitorHost : Exception occur in resolving host for resourceid "+resid+"--"+resourcename+" with error "+ex.getMessage());
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            AMLog.debug("ConfMonitorUtil : resolveExistingConfMonitorHost : Exception occur in getting missed resourceid with error "+e.getMessage());
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * StringTokenizer treats each character of columnDelimiter as a separator and skips empty
     * tokens. For example, "a,,b" with "," gives [a, b], so an empty column shifts the positions
     * of the columns after it.
     */
    public static ArrayList getTabularColumnValueAsList(String line, String columnDelimiter) {
        ArrayList<String> tabularColumnValueList = new ArrayList<>();
        StringTokenizer columnValues = new StringTokenizer(line, columnDelimiter);
        while (columnValues.hasMoreTokens()) {
            tabularColumnValueList.add(columnValues.nextToken().trim());
        }
        return tabularColumnValueList;
    }

    /**
     * Entries are only added or overwritten, never cleared. A resource that is no longer in the
     * table keeps its old value.
     */
    public static void loadCacheForOracleScheduleJobLastRunTime() {
        ResultSet rs = null;
        try {
            String currentTableName = ConfMonitorUtil.getInstance().getCurrentTabularTableName("ORACLE-DB-server", "OracleScheduledJobs");
            // Latest row per resource: rows with no later collection time for the same resource
            String jobLastRunTimeQuery = "select data.RESOURCEID, data." + DBQueryUtil.escapeDBColumn("LAST_START_TIME") + " FROM " + currentTableName + " data left join " + currentTableName + " data1 on data.RESOURCEID = data1.RESOURCEID and data.COLLECTIONTIME < data1.COLLECTIONTIME where data1.RESOURCEID is null";
            rs = AMConnectionPool.executeQueryStmt(jobLastRunTimeQuery);
            while (rs.next()) {
                // If two rows share the latest collection time, both pass the join, and whichever
                // is read last is the one kept.
                oracleJobsLastRunTime.put(rs.getLong("RESOURCEID"), rs.getString("LAST_START_TIME"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }
}
