package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.usermanagement.util.DefaultAuthenticationUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import org.json.JSONArray;
import org.json.JSONObject;

public class AMServicePackFixes14 {

    /*
     * Method to delete Kubernetes threshold for Admin
     */
    public static void deleteKubernetesThresholdForAdmin() {
        try {
            // The two child deletes find their rows through a subquery on AM_THRESHOLDCONFIG by
            // name, so the AM_THRESHOLDCONFIG row must be deleted last. If it went first, the
            // subqueries would match nothing and the child rows would stay behind.
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PredefinedThreshold WHERE THRESHOLDCONFIGURATIONID = ( SELECT ID FROM AM_THRESHOLDCONFIG WHERE NAME='Kubernetes Availability Status')");

            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PATTERNMATCHERCONFIG WHERE ID = ( SELECT ID FROM AM_THRESHOLDCONFIG WHERE NAME='Kubernetes Availability Status')");

            AMConnectionPool.executeUpdateStmt(
                    "DELETE FROM AM_THRESHOLDCONFIG WHERE NAME='Kubernetes Availability Status'");

            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PredefinedThreshold WHERE THRESHOLDCONFIGURATIONID = ( SELECT ID FROM AM_THRESHOLDCONFIG WHERE NAME='Kubernetes Running Status')");

            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PATTERNMATCHERCONFIG WHERE ID = ( SELECT ID FROM AM_THRESHOLDCONFIG WHERE NAME='Kubernetes Running Status')");

            AMConnectionPool.executeUpdateStmt(
                    "DELETE FROM AM_THRESHOLDCONFIG WHERE NAME='Kubernetes Running Status'");

            // The flag is written only when all six deletes finish without an exception. Any
            // failure skips straight to the catch, so the flag stays unset.
            DBUtil.insertIntoGlobalConfig("am.ee.kubernetesthresholds.delete", "true");

        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes14 :: deleteKubernetesThresholdForAdmin() :: Error occured while executing query. Error message : " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void addColumnForOrientationInBusinessView() 
{
    	
    	 try{
    		 
    		
        	// The column type and options differ per database. MySQL sets the UTF8 character set
        	// explicitly. Other databases get no column. Existing rows take the default 'left'.
        	if(DBQueryUtil.isPgsql())
        	{
        		DBUtil.addColumn("AM_MONITORGROUP_FLASHVIEWCONFIG","ORIENTATION","VARCHAR(255)",null,"NOT NULL DEFAULT 'left'",true);
        	
        	}
        	else if(DBQueryUtil.isMssql()){
        		DBUtil.addColumn("AM_MONITORGROUP_FLASHVIEWCONFIG","ORIENTATION","NVARCHAR(255)",null,"NOT NULL DEFAULT 'left'",true);

        		
        	}
        	else if(DBQueryUtil.isMysql())
        	{
        		DBUtil.addColumn("AM_MONITORGROUP_FLASHVIEWCONFIG","ORIENTATION","VARCHAR(255)",null,"CHARACTER SET UTF8 NOT NULL DEFAULT 'left'",true);
        		
        	}
                       
            			
    	 }catch (Exception e) {
    		 e.printStackTrace();
		}
    		
    }
    
    private void updateKubernetesThresholdProfile() {

        ResultSet rs = null;

        try {

            String query = "select * from AM_PATTERNMATCHERCONFIG where Id=(select THRESHOLDCONFIGURATIONID from AM_PredefinedThreshold where ATTRIBUTEID=79556)";

            rs = AMConnectionPool.executeQueryStmt(query);

            String critical = null;

            String warning = null;

            String clear = null;

            if (rs.next()) {

                critical = rs.getString("CRITICALTHRESHOLDVALUE");

                warning = rs.getString("WARNINGTHRESHOLDVALUE");

                clear = rs.getString("INFOTHRESHOLDVALUE");
            }

            // The profile is rewritten only when all three values still equal the old defaults,
            // compared without regard to case. A profile with edited values is left as it is. When
            // no row matches, all three values stay null and nothing is updated.
            if ("NotRunning".equalsIgnoreCase(critical) && "Not used as of now".equalsIgnoreCase(warning) && "Running".equalsIgnoreCase(clear)) {

                // Both updates find their row through the same subquery on attribute 79556, so the
                // pattern values and the messages stay paired.
                AMConnectionPool.executeUpdateStmt("Update AM_PATTERNMATCHERCONFIG SET CRITICALTHRESHOLDVALUE='Terminated,Failed', WARNINGTHRESHOLDVALUE='Unknown', INFOTHRESHOLDVALUE='Running,Succeeded,Completed' where Id=(Select THRESHOLDCONFIGURATIONID from AM_PredefinedThreshold where ATTRIBUTEID=79556)");

                AMConnectionPool.executeUpdateStmt("Update AM_THRESHOLDCONFIG  SET CRITICALTHRESHOLDMESSAGE='Status is Terminated or Failed', WARNINGTHRESHOLDMESSAGE='Status is Unknown', INFOTHRESHOLDMESSAGE='Status is Running or Succeeded or Completed' where Id=(Select THRESHOLDCONFIGURATIONID from AM_PredefinedThreshold where ATTRIBUTEID=79556)");

            }

        } catch (Exception ex) {

            ex.printStackTrace();

            AMLog.debug("AMServicePackFixes14: updateKubernetesThresholdProfile() : Exception " + ex.getMessage());

            // The finally block still runs after this return, so the result set is closed on
            // failure too.
            return;

        } finally {

            AMConnectionPool.closeResultSet(rs);

        }

    }

    private void insertKeyForConsecutivePollCountForProbDownMail() {
        // The key is seeded with 1, and only on the admin server when it is absent. An existing
        // value is never overwritten.
        if (!DBUtil.hasGlobalConfigValue("managedServerDownAlertPollCount") && EnterpriseUtil.isAdminServer()) {
            AMLog.debug("Inside insertKeyForConsecutivePollCountForProbDownMail()");
            try {
            	DBUtil.insertIntoGlobalConfig("managedServerDownAlertPollCount","1");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes14 :: insertKeyForConsecutivePollCountForProbDownMail() :: Exception occurred=" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private static void updateUserPwdToEmptyForPlugin() {
        // This runs only in plugin mode, and only while the global config flag already reads true.
        if (PluginUtil.isPlugin() && DBUtil.getGlobalConfigValueasBoolean("am.update.plugin.userpwd.toempty")) {
            String passwordHashingAlgorithm = DefaultAuthenticationUtil.getPasswordHashingAlgorithm();
            Boolean isBCrypt = "bcrypt".equalsIgnoreCase(passwordHashingAlgorithm);
            String passwordHashingSalt = DefaultAuthenticationUtil.generateSalt(passwordHashingAlgorithm);
            // One salt and one hash of the empty string are computed once and shared by every
            // updated user row.
            String hashedPassword = DefaultAuthenticationUtil.getHashedPassword("", passwordHashingSalt, passwordHashingAlgorithm);
            PreparedStatement ps = null;
            try {
                // For bcrypt only two placeholders are bound and SALT is left untouched. Every
                // other algorithm also writes SALT through a third placeholder wrapped by
                // DBQueryUtil.encode. The users 'admin' and 'systemadmin_enterprise' are never
                // changed.
                String userPasswordQuery = isBCrypt ? "UPDATE AM_UserPasswordTable set PASSWORD=?,ALGORITHM=? WHERE USERNAME NOT IN ('admin','systemadmin_enterprise')" : "UPDATE AM_UserPasswordTable set PASSWORD=?,ALGORITHM=?,SALT=" + DBQueryUtil.encode("?") + " WHERE USERNAME NOT IN ('" + "admin" + "','" + "systemadmin_enterprise" + "')";
                ps = AMConnectionPool.getPreparedStatement(userPasswordQuery);
                ps.setString(1, hashedPassword);
                ps.setString(2, passwordHashingAlgorithm);
                if (!isBCrypt) {
                    ps.setString(3, passwordHashingSalt);
                }
                AMConnectionPool.executeUpdateStmt(ps);
                DBUtil.insertOrUpdateGlobalConfigValue("am.update.plugin.userpwd.toempty","true");
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
    }

    
    private void insertKeyForWindowsEventAlertContent() {
        // The key is seeded with "false" only when absent, so an existing value is kept.
        if (!DBUtil.hasGlobalConfigValue("windowsEventAlertContent")) {
            AMLog.info("Inside insertKeyForWindowsEventAlertContent()");
            try {
            	DBUtil.insertIntoGlobalConfig("windowsEventAlertContent", "false");
            } catch (Exception e) {
                AMLog.debug("AMervicePackFixes14 :: insertKeyForWindowsEventAlertContent() :: Exception occurred=" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private void alterAM_V3_TRAPACTION() {
        // Boolean.getBoolean reads a JVM system property. The method does nothing while that
        // property is "true".
        if (!Boolean.getBoolean("isDataPrePopulationStart"))
 {

            if (!DBUtil.hasGlobalConfigValue("am.alter.v3trapaction.priv")) {

                AMLog.debug("Inside alterAM_V3_TRAPACTION()");
                // The columns are added before the update because the update writes PRIVPROTOCOL
                // and SECURITYLEVEL.
                DBUtil.addColumn("AM_V3_TRAPACTION", "SECURITYLEVEL", "VARCHAR", "50", null, true);
                DBUtil.addColumn("AM_V3_TRAPACTION", "PRIVPROTOCOL", "VARCHAR", "20", null, true);

                // There is no WHERE clause. Every row is reset to noAuthNoPriv with empty auth and
                // privacy values.
                String updatev3rows = "Update AM_V3_TRAPACTION set  AUTHPROTOCOL='' , AUTHPASSWORD=" + DBQueryUtil.encode("")
                        + ", PRIVPASWORD=" + DBQueryUtil.encode("") + ", PRIVPROTOCOL='', SECURITYLEVEL='noAuthNoPriv'";
                try {

                    if (DBQueryUtil.isMysql()) {

                        // The rename runs only on MySQL, and only while the USER column still
                        // exists, so a rerun does not fail.
                        if (DBUtil.isColumnExists("AM_V3_TRAPACTION", "USER")) { 
                            String alterMySql = "ALTER TABLE AM_V3_TRAPACTION CHANGE USER USERNAME varchar(255) ;";
                            AMConnectionPool.executeUpdateStmt(alterMySql);
                        }

                    }

                    AMConnectionPool.executeUpdateStmt(updatev3rows);
                    // This is reached only when the rename and the update both succeeded.
                    DBUtil.insertIntoGlobalConfig("am.alter.v3trapaction.priv", "true");

                } catch (Exception ex) {
                    ex.printStackTrace();
                    AMLog.debug("Exception while executing alterAM_V3_TRAPACTION()" + ex.getMessage());
                }
            }
        }
    }
    private void updateAuditTableDataType() {

        ResultSet rs = null;
        try {
            // Returning inside the try still runs the finally block; rs is still null at that
            // point.
            if (DBUtil.getGlobalConfigValueasBoolean("am.audit.table.datatype.update")) {
                return;
            }
        	String query = "select TABLENAME from AM_AUDIT_CREATEDTABLES_INFO WHERE CATEGORY = 'CHANGES'";
            rs = AMConnectionPool.executeQueryStmt(query);
            String tableName = null;
            while (rs.next()) {
                // Each table has its own try block, so one failing table does not stop the others.
                try {
                    tableName = rs.getString("TABLENAME");
                    query = DBQueryUtil.getDBQuery("am.audit.table.datatype.update.query", new String[] { tableName });
                    AMConnectionPool.executeUpdateStmt(query);
                } catch(Exception ex) {
                    AMLog.debug("AMServicePackFixes14: updatAuditTableDataType() : Exception  for the table name: " + tableName + ex.getMessage());
                    ex.printStackTrace();
                }
            }
            // The flag is set even when some tables failed, so those tables are not retried on a
            // later run.
            DBUtil.insertOrUpdateGlobalConfigValue("am.audit.table.datatype.update","true");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes14: updatAuditTableDataType() : Exception " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    private void updateDiskDisplayNameIfNonInEnglish() {
        if (!DBUtil.getGlobalConfigValueasBoolean("am.server.update.disk.displayname")) {
            AMLog.info("Inside updateDiskDisplayNameIfNonInEnglish");
            try {
                // Disk rows whose display name does not contain 'DiskUtilization-' get their
                // RESOURCENAME copied in. Rows that do contain it are left unchanged.
                String query = "update AM_ManagedObject set DISPLAYNAME=RESOURCENAME where DISPLAYNAME not like '%DiskUtilization-%' and TYPE='Disk'";
                AMConnectionPool.executeUpdateStmt(query);
                // The flag is written only when the update succeeded.
                DBUtil.insertIntoGlobalConfig("am.server.update.disk.displayname","true");
            } catch (Exception e) {
                AMLog.debug("AMervicePackFixes14 :: updateDiskDisplayNameIfNonInEnglish :: Exception occurred=" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public static void addColumninAMScriptTables() {
        try {
            // The column-existence check makes reruns skip the whole block.
            if (!DBUtil.isColumnExists("AM_SCRIPT_TABLES", "PARENT_TABLENAME")) {
                AMLog.debug("AMServicePackFixes14 :: addColumninAMScriptTables :: Adding Parent_TableName column in AM_Script_Tables");
                if(DBQueryUtil.isMssql()) {
                    DBUtil.addColumn("AM_SCRIPT_TABLES", "PARENT_TABLENAME", "VARCHAR", "80",null);
                    // On MSSQL the default is added as a separate constraint. Existing rows keep
                    // NULL, so the update below fills them with ''.
                    DBQueryUtil.addDefaultConstraint("AM_SCRIPT_TABLES", "PARENT_TABLENAME", "");
                    AMConnectionPool.executeUpdateStmt("UPDATE AM_SCRIPT_TABLES SET PARENT_TABLENAME='' WHERE PARENT_TABLENAME IS NULL");
                }
                else {
                    DBUtil.addColumn("AM_SCRIPT_TABLES", "PARENT_TABLENAME", "VARCHAR", "80","DEFAULT ''");
                }
            }
        } catch (Exception e) {
            AMLog.debug("AMServiceOackFixes14 :: addColumninAMScriptTables : Exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static void alter_AM_TrapListenerConfig() {
       
    	try {
        	// Both columns are added with the same trailing true flag used in the other addColumn
        	// calls in this class.
        	DBUtil.addColumn("AM_TRAPLISTENERCONFIG","VARBIND_FILTER_CONDITION","VARCHAR","20",null,true);
        	DBUtil.addColumn("AM_TRAPLISTENERCONFIG","VARBIND_FILTER","VARCHAR","2000",null,true);
        	
         }catch (Exception ex) {
		 	AMLog.debug("AMServicePackFixes14 :: alter_AM_TrapListenerConfig : Exception " + ex.getMessage());
			ex.printStackTrace();
	    } 
	        
    }

    private void addColumnConnectionPctToMySQLServerTuningTable() {
        try {
            /**
             * Column to store connected percent.
             */
            DBUtil.addColumn("AM_MYSQLSERVERTUNING", "CONNECTION_PCT", "FLOAT(53)",null,null);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes14 :: addColumnConnectionPctToMySQLDBTuningTable :: Exception occurred :: " + e.getMessage());
        }
    }

    /**
     * This method will add TIMEOUT Column in AM_OVM_ARGS Table for schedulable OVMs. Will run only once in execution
     */
    private void addTimeOutColForOVM() {

        /**
         * Using global config so as to run only once after successful execution of the query
         */
        if (!DBUtil.hasGlobalConfigValue("am.ovm.timeout.col.added")) {
            try {
                // Existing rows get 300 through the default on databases that apply defaults when
                // a column is added.
                DBUtil.addColumn("AM_OVM_ARGS", "TIMEOUT", "INTEGER", null, "NOT NULL DEFAULT 300");
                AMLog.debug("AMServicePackFixes14.addTimeOutColForOVM() : OVM TIMEOUT column added successfully");

                /**
                 *   mssql leaves Null values in the newly added column, so they are updated with the default value.
                 */
                if (DBQueryUtil.isMssql()) {
                    AMConnectionPool.executeUpdateStmt("UPDATE AM_OVM_ARGS set TIMEOUT=300 WHERE TIMEOUT IS NULL");
                    AMLog.debug("AMServicePackFixes14.addTimeOutColForOVM() : OVM TIMEOUT column default value updated successfully for mssql db.");
                }

                // The flag is written only after the column and, on MSSQL, the NULL fill both
                // succeed. A failure leaves the flag unset, so the method runs again on the next
                // call.
                DBUtil.insertIntoGlobalConfig("am.ovm.timeout.col.added", "true");
                AMLog.debug("AMServicePackFixes14.addTimeOutColForOVM() | Executed successfully.");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes14.addTimeOutColForOVM() :: Adding TIMEOUT column in AM_OVM_ARGS table. Exception occured :: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private void addDefaultSSLForMySQL() {
        String query = null;
        // This starting value is always overwritten before it is used.
        long resourceId = 1;
        ResultSet rs = null;
        String getResIDs = "SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE = 'MYSQL-DB-server'";
        try {

            if (!DBUtil.getGlobalConfigValueasBoolean("MYSQL_DEFAULT_SSL_ADDED")) {
                rs = AMConnectionPool.executeQueryStmt(getResIDs);
                while (rs.next()) {
                    resourceId = rs.getLong(1);
                    query = "INSERT INTO AM_RESOURCECONFIG_EXT " +
                            "(RESOURCEID, SSLENCRYPTION) values " +
                            "(" + resourceId + ",'false')";
                    AMConnectionPool.executeUpdateStmt(query);
                }
                // rs is reassigned below for the credential query. Closing it here keeps the first
                // result set from being left open.
                AMConnectionPool.closeResultSet(rs);
            }
            // The credential pass is outside the flag check, so it runs on every call. It stays
            // repeatable because useSSL is appended only when it is missing.
            query = "select cd.CREDENTIALID, cd.CREDENTIALVALUES, cr.RESOURCEID from CREDENTIALDETAILS cd join CREDENTIALMANAGER cm on cd.CREDENTIALID = cm.CREDENTIALID left join CREDENTIALTORESOURCEMAPPING cr on cm.CREDENTIALID = cr.CREDENTIALID where cm.TYPE='MYSQLDB:3306'";
            try {
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    int credId = rs.getInt(1);
                    String jsonString = rs.getString(2);
                    boolean encryptionStatus = false;
                    JSONArray credential = new JSONArray(jsonString);
                    JSONObject sslCredObject = null;
                    int size = credential.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject objectInArray = credential.getJSONObject(i);
                        String rowName = objectInArray.getString("rowName");
                        if ("useSSL".equals(rowName)) {
                            encryptionStatus = true;
                            break;
                        }
                    }
                    if (!encryptionStatus) {
                        sslCredObject = new JSONObject();
                        sslCredObject.put("rowType", "checkbox");
                        sslCredObject.put("rowID", "useSSL");
                        sslCredObject.put("argsToHide", "");
                        sslCredObject.put("width", "25%");
                        sslCredObject.put("rowDisplayName", "am.webclient.mysql.connection.ssl.encryption.enabled");
                        sslCredObject.put("display", "display:table-row");
                        sslCredObject.put("rowName", "useSSL");
                        sslCredObject.put("argsToShow", "");
                        sslCredObject.put("checked", "");
                        // Writing at index length() appends the new entry after the existing ones.
                        credential.put(credential.length(), sslCredObject);
                        PreparedStatement updatePs = null;
                        try {
                            updatePs = AMConnectionPool.getPreparedStatement("UPDATE CREDENTIALDETAILS set CREDENTIALVALUES = ? where CREDENTIALID = ?");
                            updatePs.setString(1, credential.toString());
                            updatePs.setInt(2, credId);
                            AMConnectionPool.executeUpdateStmt(updatePs);
                        } finally {
                            AMConnectionPool.closePreparedStatement(updatePs);
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
                AMLog.debug("AMServicePackFixes14 :: addDefaultSSLForMySQL :: Exception occurred while upadting credentialdetails:: " +e.getMessage());
            }
            // The flag is set even when the credential pass failed, because the inner catch
            // swallows that error. Only the resource insert is guarded by this flag.
            DBUtil.insertIntoGlobalConfig("MYSQL_DEFAULT_SSL_ADDED", "true");
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes14 :: addDefaultSSLForMySQL :: Exception occurred :: "+e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
     }

    private void updatePrimaryKeyCustomMaintenance() {
        if(DBUtil.hasGlobalConfigValue("am.maintenance.custom.multiple"))
            return;
        ResultSet rs = null;

        try {
            // On MSSQL the primary key constraint name is not fixed, so it is looked up. The first
            // constraint found on the table is the one dropped.
            if(DBQueryUtil.isMssql()) {
                rs = AMConnectionPool.executeQueryStmt("SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS where TABLE_NAME='AM_CUSTOMMAINTENANCE'");
                String constraintName = "";
                if(rs.next()) {
                    constraintName = rs.getString("CONSTRAINT_NAME");
                    AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_CUSTOMMAINTENANCE DROP CONSTRAINT " + constraintName);
                }
                // STARTTIME and ENDTIME become NOT NULL here because the new primary key includes
                // them.
                AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_CUSTOMMAINTENANCE ALTER COLUMN STARTTIME DATETIME NOT NULL");
                AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_CUSTOMMAINTENANCE ALTER COLUMN ENDTIME DATETIME NOT NULL");
            } else if(DBQueryUtil.isPgsql()) {
                AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_CUSTOMMAINTENANCE DROP CONSTRAINT am_custommaintenance_pkey");
            } else if(DBQueryUtil.isMysql()) {
                AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_CUSTOMMAINTENANCE DROP PRIMARY KEY");
            }
            // With the key on (TASKID, STARTTIME, ENDTIME), one task can hold several rows as long
            // as their time windows differ. For example, task 5 can have both 10:00–11:00 and
            // 14:00–15:00.
            AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_CUSTOMMAINTENANCE ADD CONSTRAINT PK_AM_CUSTOMMAINTENANCE PRIMARY KEY (TASKID,STARTTIME,ENDTIME)");
            DBUtil.insertIntoGlobalConfig("am.maintenance.custom.multiple","true");
        }
        catch (Exception exp) {
            exp.printStackTrace();
            AMLog.debug("AMServicePackFixes14 :: updatePrimaryKeyCustomMaintenance() :: Error altering the primary key over AM_CUSTOMMAINTENANCE due to error: " + exp.getMessage());
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    public static void addCMValueToAM_URL() {
        // This runs when either column is missing, and then it adds both.
        if(!DBUtil.isColumnExists("AM_URL","CMVALUE") || !DBUtil.isColumnExists("AM_URL","CREDENTIALDETAILS")) {
            DBUtil.addColumn("AM_URL","CMVALUE", "BIGINT",null,"NOT NULL DEFAULT -1");
            DBUtil.addColumn("AM_URL","CREDENTIALDETAILS", "VARCHAR","10","NOT NULL DEFAULT 'nocm'");
            if(DBQueryUtil.isMssql()) {
                /**
                 * For MSSQL, a column added to an existing table may hold 'NULL' values instead of the declared default,
                 * so old rows are updated with the default values.
                 */
                try {
                    // Only rows where either column is NULL are touched. Rows that already hold
                    // values keep them.
                    String updateQuery = "update AM_URL set CMVALUE=-1, CREDENTIALDETAILS='nocm' WHERE CMVALUE IS NULL OR CREDENTIALDETAILS IS NULL";
                    AMConnectionPool.executeUpdateStmt(updateQuery);
                } catch (Exception e) {
                    AMLog.debug("addCMValueToAM_URL | Error while updating CMVALUE to AM_URL. Error: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

}
