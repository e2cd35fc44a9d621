package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.RuleAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

// Upgrade routines, among them ones that add predefined thresholds, alter table columns
// and attributes, and rewrite stored SNMP v3 credential lists.
public class AMServicePackFixes14 {

    /**
     * Adds three pattern-matching threshold profiles for MySQL group replication attributes 3165,
     * 3166 and 3170, maps them to every existing MYSQL-DB-server resource and updates the
     * in-memory caches. Each profile needs a row in AM_THRESHOLDCONFIG, a row under the same ID in
     * AM_PATTERNMATCHERCONFIG, and an AM_PredefinedThreshold entry.
     */
    public void predefinedDefaultThresholdsForMySQLGroupReplAttrs() {
        ResultSet rs = null;
        try {
            if (!DBUtil.getGlobalConfigValueasBoolean("MYSQL_GROUP_REPL_PREDEFINEDTHRESHOLDSADDED")) {
                int thresholdId = -1;
                int thresholdId1 = -1;
                int thresholdId2 = -1;
                // On the admin server nothing is inserted, yet the flag below is still written, so
                // the step is never tried there again.
                if (!EnterpriseUtil.isAdminServer()) {
                    String query = null;
                    // New IDs follow the current maximum. With max(ID) 500, the three profiles get
                    // 501, 502 and 503. A non-numeric result makes parseInt throw, which skips to
                    // the catch and leaves the flag unset.
                    thresholdId = Integer.parseInt(DBUtil.getSingleDataFromDB("select max(ID) from AM_THRESHOLDCONFIG"));
                    thresholdId = thresholdId + 1;
                    query = "insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values (" + thresholdId + ",'MySql Replication Server State',3,'Preconfig Threshold for Group Replication server state', 'QL', -1, 'Server State of Group Replication Member is critical.', 'QL', -1,'Server State of Group Replication Member is in warning state.','QL',-1,'Server State of Group Replication Member is clear.',-1,-1,-1,-1,-1,-1)";
                    AMConnectionPool.executeUpdateStmt(query);
                    AMCacheHandler.setThresholdProfileinCache(thresholdId);
                    query = "insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values (" + thresholdId + ",'UNREACHABLE,ERROR','RECOVERING,OFFLINE','ONLINE')";
                    AMConnectionPool.executeUpdateStmt(query);
                    query = "insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (" + 3165 + "," + thresholdId + ",'MYSQL-DB-server')";
                    AMConnectionPool.executeUpdateStmt(query);

                    thresholdId1 = thresholdId + 1;
                    query = "insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values(" + thresholdId1 + ",'MySql Replication Connection Service State',3,'Preconfig Threshold for Group Replication Connection Service State', 'QL', -1, 'Connection Service State of Group Replication Member is critical.', 'QL', -1,'Connection Service State of Group Replication Member is in warning state.','QL',-1,'Connection Service State of Group Replication Member is clear.',-1,-1,-1,-1,-1,-1)";
                    AMConnectionPool.executeUpdateStmt(query);
                    AMCacheHandler.setThresholdProfileinCache(thresholdId1);
                    query = "insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values(" + thresholdId1 + ",'OFF','CONNECTING','ON')";
                    AMConnectionPool.executeUpdateStmt(query);
                    query = "insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (" + 3166 + "," + thresholdId1 + ",'MYSQL-DB-server')";
                    AMConnectionPool.executeUpdateStmt(query);

                    thresholdId2 = thresholdId1 + 1;
                    query = "insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values(" + thresholdId2 + ",'MySql Replication Applier Status',3,'Preconfig Threshold for Group Replication Replication Applier Status', 'QL', -1, 'Replication Applier status of Group Replication Member is critical.', 'QL', -1,'Replication Applier status of Group Replication Member  is in warning state.','QL',-1,'Replication Applier status of Group Replication Member  is clear.',-1,-1,-1,-1,-1,-1)";
                    AMConnectionPool.executeUpdateStmt(query);
                    AMCacheHandler.setThresholdProfileinCache(thresholdId2);
                    query = "insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values(" + thresholdId2 + ",'OFF','-','ON')";
                    AMConnectionPool.executeUpdateStmt(query);
                    query = "insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (" + 3170 + "," + thresholdId2 + ",'MYSQL-DB-server')";
                    AMConnectionPool.executeUpdateStmt(query);

                    // This one statement gives each MYSQL-DB-server resource three mappings: 3165
                    // to thresholdId, 3166 to thresholdId1 and 3170 to thresholdId2.
                    query = "insert into AM_ATTRIBUTETHRESHOLDMAPPER select RESOURCEID, " + 3170 + ", " + thresholdId2 + " from AM_ManagedObject where TYPE='MYSQL-DB-server' union select RESOURCEID, " + 3166 + ", " + thresholdId1 + " from AM_ManagedObject where TYPE='MYSQL-DB-server' union select RESOURCEID, " + 3165 + ", " + thresholdId + " from AM_ManagedObject where TYPE='MYSQL-DB-server'";
                    int result = AMConnectionPool.executeUpdateStmt(query);
                    // The caches are filled only when the mapping insert did not report -1.
                    if (result != -1) {
                        query = "select RESOURCEID from AM_ManagedObject where TYPE='MYSQL-DB-server'";
                        rs = AMConnectionPool.executeQueryStmt(query);
                        while (rs.next()) {
                            int resID = rs.getInt("RESOURCEID");
                            // Cache keys join the resource and attribute IDs, e.g. resource 10001
                            // gives 10001_3165.
                            AMCacheHandler.setThresholdconfiguration(resID + "_3165", String.valueOf(thresholdId));
                            AMCacheHandler.setThresholdconfiguration(resID + "_3166", String.valueOf(thresholdId1));
                            AMCacheHandler.setThresholdconfiguration(resID + "_3170", String.valueOf(thresholdId2));
                            Constants.addThresholdEntry(3165, resID);
                            Constants.addThresholdEntry(3166, resID);
                            Constants.addThresholdEntry(3170, resID);
                        }
                    }
                }

                DBUtil.insertIntoGlobalConfig("MYSQL_GROUP_REPL_PREDEFINEDTHRESHOLDSADDED", "true");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("AMServicePackFixes14 : updatePredefinedDefaultThresholdsForMsSQLJobsAndReplStatusAttr : Error occur in adding predefined thresholds for mssql monitor job & replication status attributes : " + ex.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Adds a SUPPRESS_ALERTS column defaulting to 0, using each database's own boolean-like type.
     * On any other database nothing is added.
     */
    private void addColumnSuppressAlert() {
        try {
            if (DBQueryUtil.isPgsql()) {
                DBUtil.addColumn("AM_MG_DEPENDENTGROUPS", "SUPPRESS_ALERTS", "SMALLINT", null, "NOT NULL DEFAULT 0", true);
            } else if (DBQueryUtil.isMssql()) {
                DBUtil.addColumn("AM_MG_DEPENDENTGROUPS", "SUPPRESS_ALERTS", "BIT", null, "NOT NULL DEFAULT 0", true);
            } else if (DBQueryUtil.isMysql()) {
                DBUtil.addColumn("AM_MG_DEPENDENTGROUPS", "SUPPRESS_ALERTS", "BOOL", null, "NOT NULL DEFAULT 0", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Widens the listed ticket columns to 1000 characters once. The flag is written only after
     * every selected column has been altered, so a failure leaves it unset and the next run
     * retries.
     */
    private void alterAMSDeskTableForSDPOD(){
        ResultSet rs = null;
        if(!DBUtil.getGlobalConfigValueasBoolean("am.sdpod.column.size.change")){
            // Only columns still shorter than 1000 are returned, so a rerun never alters a column
            // that was already widened.
            String query = "select COLUMN_NAME from INFORMATION_SCHEMA.columns where table_name = 'am_sdesk_ticket_details' and CHARACTER_MAXIMUM_LENGTH < 1000 and COLUMN_NAME in ('template','category','priority','technician','ticketgroup','item','subcategory','site')";
            String updateQuery = null;
            try {
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    String columnName = rs.getString("COLUMN_NAME");
                    // The syntax for changing a column type differs per database.
                    if(DBQueryUtil.isMssql()){
                        updateQuery = "ALTER TABLE AM_SDESK_TICKET_DETAILS ALTER COLUMN "+columnName+" NVARCHAR(1000)";
                    }
                    else if(DBQueryUtil.isPgsql()){
                        updateQuery = "ALTER TABLE AM_SDESK_TICKET_DETAILS ALTER COLUMN "+columnName+" TYPE VARCHAR(1000)";
                    }
                    else if(DBQueryUtil.isMysql()){
                        updateQuery = "ALTER TABLE AM_SDESK_TICKET_DETAILS MODIFY "+columnName+" VARCHAR(1000)";
                    }
                    AMConnectionPool.executeUpdateStmt(updateQuery);
                }
                DBUtil.insertOrUpdateGlobalConfigValue("am.sdpod.column.size.change", "true");
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("AMServicePackFixes14 :: Error occured while Altering Table AM_SDESK_TICKET_DETAILS , Message =" + e.getMessage());
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        }
    }

    private void checkDependencyAlert(){
        try{
            // When the key is missing, dependency handling is enabled only if
            // AM_MG_DEPENDENTGROUPS already has a row. The result is stored so later starts just
            // read it back. A failed query leaves RuleAnalyser.dependentGrpValue as it was, and
            // that value is still stored.
            if(!DBUtil.hasServerConfigValue("am.monitorGroupDependency.enabled")){
                ResultSet rs = null;
                try{
                    rs = AMConnectionPool.executeQueryStmt("SELECT * FROM AM_MG_DEPENDENTGROUPS");
                    if(rs.next()){
                        RuleAnalyser.dependentGrpValue = true;
                    }
                }catch(Exception ee){
                    ee.printStackTrace();
                }finally{
                    AMConnectionPool.closeResultSet(rs);
                }
                DBUtil.insertIntoServerConfig("am.monitorGroupDependency.enabled",String.valueOf(RuleAnalyser.dependentGrpValue),1);
            }
            else {
                RuleAnalyser.dependentGrpValue = DBUtil.getServerConfigValueasBoolean("am.monitorGroupDependency.enabled");
            }
            // On MySQL these updates run on every call. They set fixed values, so repeating them
            // changes nothing.
            if(DBQueryUtil.isMysql()) {
                String updateQuerry = "UPDATE AM_SERVERCONFIG SET SHOWKEYINUI='1' WHERE NAME='am.monitorGroupDependency.enabled'";
                AMConnectionPool.executeUpdateStmt(updateQuerry);
                updateQuerry = "UPDATE AM_SERVERCONFIG SET KEYREQUIRERESTART='1' WHERE NAME='am.monitorGroupDependency.enabled'";
                AMConnectionPool.executeUpdateStmt(updateQuerry);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void updateMSSQLAttrs(){
        ResultSet rs = null;

        try {
            // This check makes a rerun a no-op once the expressions have been cleared.
            String query = "SELECT ATTRIBUTEID FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID IN (3128,3129,3130) AND EXPRESSION LIKE '%1024'";
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
                AMConnectionPool.executeUpdateStmt("update AM_ATTRIBUTES_EXT set EXPRESSION='' where ATTRIBUTEID IN (3128,3129,3130)");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes14: updateMSSQLAttrs() : Exception " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }

        try {
            // The columns are rewritten only while at least one of these attributes still uses
            // RESOURCEID.
            String query = "SELECT RESID_COL FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID IN (3158,3159,3160,8040) and RESID_COL='RESOURCEID' and DATATABLE='AM_MSSQLJOBDETAILS'";
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
                AMConnectionPool.executeUpdateStmt("update AM_ATTRIBUTES_EXT set RESID_COL='JOBID' WHERE ATTRIBUTEID IN (3158,3159,3160,8040) and RESID_COL='RESOURCEID'");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("AMServicePackFixes14: updateMSSQLAttrs() : Exception "+ex.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    private void addResponseTimeAttrforNginx() {
        PreparedStatement ps = null;
        String query = "";
        try {
            if(ConfMonitorConfiguration.getInstance().isConfMonitor("Nginx")) {
                // -1 means the attribute is absent. The inserts run only then, so a rerun adds
                // nothing twice.
                int attrId = DBUtil.getAttributeId("Nginx","ResponseTime");
                if(attrId == -1){
                    AMLog.debug("AMServicePackFixes14 ::: addResponseTimeAttrforNginx :: Response Time Attribute is missing for Nginx monitor. Going to add it");
                    query = "insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values (?,?,?,?,?,?)";
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setInt(1, 14803);
                    ps.setString(2, "Nginx");
                    ps.setString(3, "ResponseTime");
                    ps.setInt(4, 0);
                    ps.setString(5, "Response Time");
                    ps.setString(6, "ms");
                    ps.executeUpdate();

                    query = "insert into AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setInt(1, 14803);
                    ps.setString(2, "AM_ManagedObjectData");
                    ps.setString(3, "RESID");
                    ps.setInt(4, -1);
                    ps.setString(5, "RESPONSETIME");
                    ps.setString(6, "COLLECTIONTIME");
                    ps.setInt(7, 1);
                    ps.setString(8, " ");
                    ps.setInt(9, 1);
                    ps.setInt(10, 1);
                    ps.setString(11, "AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData");
                    ps.setString(12, "ResponseTime");
                    ps.setString(13, " ");
                    ps.executeUpdate();

                    query = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(?,?)";
                    ps = AMConnectionPool.getPreparedStatement(query);
                    // Registers 14803 as a child of 14802.
                    ps.setInt(1, 14802);
                    ps.setInt(2, 14803);
                    ps.executeUpdate();

                    query = "insert into AM_ArchiverConfig(TABLENAME,ATTRIBUTECOLUMNNAME,RESOURCECOLUMNNAME,ATTRIBUTEID) values (?,?,?,?)";
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setString(1, "AM_ManagedObjectData");
                    ps.setString(2, "RESPONSETIME");
                    ps.setString(3, "RESID");
                    ps.setInt(4, 14803);
                    ps.executeUpdate();
                }
            }else{
                AMLog.debug("AMServicePackFixes14 ::: addResponseTimeAttrforNginx :: Monitor type not exist");
            }
        } catch (Exception e) {
            // query holds the statement being attempted when the failure happened, which
            // identifies the failing insert.
            AMLog.debug("Exception while Executing the query to insert response time attribute for Nginx Monitor : " + query);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public void fixingAM_URLCols() {

        try {
            // Runs only on MySQL, only after the v13700 column update has been recorded, and only
            // while CLIENTCERTPASSWORD is still missing.
            if(DBUtil.hasGlobalConfigValue("am.url.columns.updated.v13700") && !DBUtil.isColumnExists("AM_URL","CLIENTCERTPASSWORD") && DBQueryUtil.isMysql()){
                ArrayList<String> queryList = new ArrayList<>();
                queryList.add("ALTER TABLE AM_URL ADD COLUMN CLIENTCERTPASSWORD blob DEFAULT ''");
                // Existing rows get the value encodetoBytes returns for an empty string. This is
                // queued in the same batch, right after the column is added.
                String query = "UPDATE AM_URL SET CLIENTCERTPASSWORD="+DBQueryUtil.encodetoBytes("")+"";
                queryList.add(query);
                AMBatchStmtExecutor.executeBatch(queryList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Exception while adding CLIENTCERTPASSWORD column for AM_URL");
        }
    }

    /**
     * Adds an SNMP priv protocol row to stored SNMP v3 credentials whose security level is
     * AUTHPRIV. It runs once, guarded by a global config key that is written only after every
     * credential has been updated.
     */
    private static void updateSNMPV3CredentialLists() {

        if (!DBUtil.hasGlobalConfigValue("am.snmpv3.credentiallists.updated")) {
            ResultSet rs = null;
            try {
                // This row is built once and shared by every credential. It offers DES and AES_128
                // (stored as AES), preselects DES and is hidden with display none.
                JSONObject privProtocol = new JSONObject();
                JSONArray dropDownElementProperties = new JSONArray();
                JSONObject dropDownElement1 = new JSONObject();
                dropDownElement1.put("dropDownDisplayName", "DES");
                dropDownElement1.put("dropDownValue", "DES");
                dropDownElementProperties.put(dropDownElement1);
                JSONObject dropDownElement2 = new JSONObject();
                dropDownElement2.put("dropDownDisplayName", "AES_128");
                dropDownElement2.put("dropDownValue", "AES");
                dropDownElementProperties.put(dropDownElement2);
                privProtocol.put("dropDownValuesAndProperties", dropDownElementProperties);
                privProtocol.put("rowName", "snmpPrivProtocol");
                privProtocol.put("rowDisplayName", "SNMP Priv Protocol");
                privProtocol.put("rowID", "snmpPrivProtocol");
                privProtocol.put("dropDownName", "snmpPrivProtocol");
                privProtocol.put("width", "25%");
                privProtocol.put("rowType", "dropDown");
                privProtocol.put("onChangeMethod", "");
                privProtocol.put("dropDownSelected", "DES");
                privProtocol.put("display", "none");

                String query = "select cd.CREDENTIALID, cd.CREDENTIALVALUES from CREDENTIALDETAILS cd, CREDENTIALMANAGER cm where cd.CREDENTIALID = cm.CREDENTIALID and cm.TYPE='SNMP v3'";
                rs = AMConnectionPool.executeQueryStmt(query);
                String updateQuery = "UPDATE CREDENTIALDETAILS set CREDENTIALVALUES = ? where CREDENTIALID = ?";
                PreparedStatement ps = AMConnectionPool.getPreparedStatement(updateQuery);

                while (rs.next()) {
                    int credId = rs.getInt(1);
                    String jsonString = rs.getString(2);
                    JSONArray credential = new JSONArray(jsonString);
                    for (int i = 0; i < credential.length(); i++) {
                        JSONObject obj = credential.getJSONObject(i);
                        // Only a snmpSecurityLevel row set to AUTHPRIV triggers the insert.
                        // Because of the &&, dropDownSelected is read only on that row, but
                        // JSONObject.get throws on any earlier row with no rowName. That aborts
                        // the whole pass before the flag is written.
                        if ("snmpSecurityLevel".equals(obj.get("rowName")) && "AUTHPRIV".equals(obj.get("dropDownSelected"))) {
                            // insert the priv protocol row just before the last row
                            Object temp = credential.get(credential.length() - 1);
                            // With rows [A, B, C], C is held aside, the privProtocol row
                            // overwrites slot 2 and C is appended at slot 3, giving [A, B,
                            // privProtocol, C].
                            credential.put(credential.length() - 1, privProtocol);
                            credential.put(credential.length(), temp);
                            // Stopping at the first match means at most one row is inserted per
                            // credential.
                            break;
                        }
                    }

                    // Every SNMP v3 credential is written back, including those left unchanged.
                    ps.setString(1, credential.toString());
                    ps.setInt(2, credId);
                    ps.executeUpdate();
                }
                DBUtil.insertIntoGlobalConfig("am.snmpv3.credentiallists.updated", "true");
            } catch (Exception ex) {
                AMLog.debug("AMServicePackFixes14: updateSNMPV3CredentialLists() : Exception " +ex.getMessage());
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        }
    }

}
