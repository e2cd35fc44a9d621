package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FileDirUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * One-time schema and data migrations. Most steps check a flag in global config and write it when
 * they finish, so a step that completes is not repeated on a later start.
 */
public class AMServicePackFixes14 {

    private void addingSAPWorkProcessCountColumn(){
        try {
            if (!DBUtil.hasGlobalConfigValue("sap.workprocess.column.added")){
                ArrayList<String> queries = new ArrayList<String>();
                ArrayList<String> updateQueries = new ArrayList<String>();
                if (DBQueryUtil.isMssql()) {
                    // On SQL Server, existing rows can keep NULL in a newly added column despite
                    // the DEFAULT. The update queries below set those rows to 0.
                    queries.add("ALTER TABLE AM_SAP_BackgroundInfo ADD RUNNINGBGWP INTEGER DEFAULT 0,WAITINGBGWP INTEGER DEFAULT 0,STOPPEDBGWP INTEGER DEFAULT 0");
                    queries.add("ALTER TABLE AM_SAP_DialogInfo ADD TOTALDIAWP INTEGER DEFAULT 0,RUNNINGDIAWP INTEGER DEFAULT 0,WAITINGDIAWP INTEGER DEFAULT 0,STOPPEDDIAWP INTEGER DEFAULT 0");
                    queries.add("ALTER TABLE AM_SAP_EnqueueInfo ADD TOTALENQWP INTEGER DEFAULT 0,RUNNINGENQWP INTEGER DEFAULT 0,WAITINGENQWP INTEGER DEFAULT 0,STOPPEDENQWP INTEGER DEFAULT 0");
                    queries.add("ALTER TABLE AM_SAP_SpoolInfo ADD RUNNINGSPWP INTEGER DEFAULT 0,WAITINGSPWP INTEGER DEFAULT 0");
                    updateQueries.add("UPDATE AM_SAP_BackgroundInfo set RUNNINGBGWP=0,WAITINGBGWP=0,STOPPEDBGWP=0 WHERE RUNNINGBGWP IS NULL and WAITINGBGWP IS NULL and STOPPEDBGWP IS NULL");
                    updateQueries.add("UPDATE AM_SAP_DialogInfo set TOTALDIAWP=0,RUNNINGDIAWP=0,WAITINGDIAWP=0,STOPPEDDIAWP=0 WHERE TOTALDIAWP IS NULL and RUNNINGDIAWP IS NULL and WAITINGDIAWP IS NULL and STOPPEDDIAWP IS NULL");
                    updateQueries.add("UPDATE AM_SAP_EnqueueInfo set TOTALENQWP=0,RUNNINGENQWP=0,WAITINGENQWP=0,STOPPEDENQWP=0 WHERE TOTALENQWP IS NULL and RUNNINGENQWP IS NULL and WAITINGENQWP IS NULL and STOPPEDENQWP IS NULL");
                    updateQueries.add("UPDATE AM_SAP_SpoolInfo set RUNNINGSPWP=0,WAITINGSPWP=0 WHERE RUNNINGSPWP IS NULL and WAITINGSPWP IS NULL");
                } else{
                    queries.add("ALTER TABLE AM_SAP_BackgroundInfo ADD COLUMN RUNNINGBGWP INTEGER DEFAULT 0,ADD COLUMN WAITINGBGWP INTEGER DEFAULT 0,ADD COLUMN STOPPEDBGWP INTEGER DEFAULT 0");
                    queries.add("ALTER TABLE AM_SAP_DialogInfo ADD COLUMN TOTALDIAWP INTEGER DEFAULT 0,ADD COLUMN RUNNINGDIAWP INTEGER DEFAULT 0,ADD COLUMN WAITINGDIAWP INTEGER DEFAULT 0,ADD COLUMN STOPPEDDIAWP INTEGER DEFAULT 0");
                    queries.add("ALTER TABLE AM_SAP_EnqueueInfo ADD COLUMN TOTALENQWP INTEGER DEFAULT 0,ADD COLUMN RUNNINGENQWP INTEGER DEFAULT 0,ADD COLUMN WAITINGENQWP INTEGER DEFAULT 0,ADD COLUMN STOPPEDENQWP INTEGER DEFAULT 0");
                    queries.add("ALTER TABLE AM_SAP_SpoolInfo ADD COLUMN RUNNINGSPWP INTEGER DEFAULT 0,ADD COLUMN WAITINGSPWP INTEGER DEFAULT 0");
                }
                // Only SQL Server needs the NULL backfill. The other databases take the ADD COLUMN
                // syntax and fill existing rows from the DEFAULT.
                AMBatchStmtExecutor.executeBatch(queries);
                if(DBQueryUtil.isMssql()){
                    AMBatchStmtExecutor.executeBatch(updateQueries);
                }
                // This is reached only if both batches succeed. Any exception skips it, so the
                // step is tried again on the next start.
                DBUtil.insertIntoGlobalConfig("sap.workprocess.column.added","true");
            }
        }catch(Exception e){
            e.printStackTrace();
            AMLog.debug("Error while adding columns to SAP table for Work processes count. Error: "+e.getMessage());
        }
    }

    public void updateIconForServers(){
        try{
            if(!DBUtil.hasGlobalConfigValue("Icon_updation_for_servers")){
                // One statement variable is used for two separate batches. Each batch closes it in
                // its own finally block, and a failure in one batch does not stop the other.
                java.sql.PreparedStatement ps=null;
                try {
                    // Windows, HP-UX / Tru64 and Solaris are matched by group and subgroup. The
                    // other platforms below are matched by resource type.
                    String query="update AM_ManagedResourceType set IMAGEPATH =? where RESOURCEGROUP=? and SUBGROUP=?";
                    ps=AMConnectionPool.getPreparedStatement(query);
                    ps.setString(1,"/images/icon_monitors_windows.png");
                    ps.setString(2,"SYS");
                    ps.setString(3,"Windows");
                    ps.addBatch();
                    ps.setString(1,"/images/icon_monitors_hpunix.png");
                    ps.setString(2,"SYS");
                    ps.setString(3,"HP-UX / Tru64");
                    ps.addBatch();
                    ps.setString(1,"/images/icon_monitors_solaris.png");
                    ps.setString(2,"SYS");
                    ps.setString(3,"Sun Solaris");
                    ps.addBatch();
                    ps.executeBatch();
                }catch(Exception e){
                    e.printStackTrace();
                    AMLog.debug("Error while updating the icon for server monitors : " +e.getMessage());
                }finally{
                    AMConnectionPool.closePreparedStatement(ps);
                }

                try {
                    String query="update AM_ManagedResourceType set IMAGEPATH =? where RESOURCETYPE=?";
                    ps=AMConnectionPool.getPreparedStatement(query);
                    ps.setString(1,"/images/icon_monitors_aix.png");
                    ps.setString(2,"AIX");
                    ps.addBatch();
                    ps.setString(1,"/images/icon_monitors_as400.png");
                    ps.setString(2,"AS400/iSeries");
                    ps.addBatch();
                    ps.setString(1,"/images/icon_monitors_freebsd.png");
                    ps.setString(2,"FreeBSD");
                    ps.addBatch();
                    ps.setString(1,"/images/icon_monitors_linux.png");
                    ps.setString(2,"Linux");
                    ps.addBatch();
                    ps.setString(1,"/images/icon_monitors_macOS.png");
                    ps.setString(2,"Mac OS");
                    ps.addBatch();
                    ps.setString(1,"/images/icon_monitors_novell.png");
                    ps.setString(2,"Novell");
                    ps.addBatch();
                    ps.executeBatch();
                }catch(Exception e){
                    e.printStackTrace();
                    AMLog.debug("Error while updating the icon for server monitors : " +e.getMessage());
                }finally{
                    AMConnectionPool.closePreparedStatement(ps);
                }
                // Both inner blocks catch their own errors, so this flag is written even if one or
                // both icon updates failed.
                DBUtil.insertIntoGlobalConfig("Icon_updation_for_servers","true");
            }
        }catch(Exception e){
            AMLog.debug("Error while updating the icon for server monitors : " +e.getMessage());
        }
    }

    private void createMySQLSessionDetailsTable() {
        ResultSet rs = null;
        try {
            if (!DBUtil.hasGlobalConfigValue("MYSQL_SESSIONDETAILS_TABLES_ADDED")) {
                rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_ManagedObject where TYPE='MYSQL-DB-server'");
                while (rs.next()) {
                    // Each MySQL monitor gets its own table named after its resource id. For
                    // example, resource 10000001 gets AM_MYSQLSESSIONDETAILS_10000001 and the
                    // index AM_MYSQLSESSIONDETAILS_10000001_ndx.
                    AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_MYSQLSESSIONDETAILS_" + rs.getLong("RESOURCEID") + " (RESOURCEID BIGINT NOT NULL,THD_ID BIGINT NOT NULL,PID INTEGER,STATUS VARCHAR(64),SES_USER VARCHAR(128),PROGRAM VARCHAR(128),MEMUSAGE FLOAT,CPUTIME FLOAT,DBNAME VARCHAR(64),COMMAND VARCHAR(16),COLLECTIONTIME BIGINT NOT NULL,QUERYTEXT TEXT,LOCK_LATENCY FLOAT,LAST_QUERY TEXT,LAST_QUERY_CPUTIME FLOAT,PRIMARY KEY (RESOURCEID,COLLECTIONTIME,THD_ID))");
                    AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_MYSQLSESSIONDETAILS_" + rs.getLong("RESOURCEID") + "_ndx ON AM_MYSQLSESSIONDETAILS_" + rs.getLong("RESOURCEID") + "(RESOURCEID,PID,COLLECTIONTIME)");
                }
                // A failed CREATE stops the loop before this line, so the flag stays unset and
                // every monitor is tried again on the next start.
                DBUtil.insertIntoGlobalConfig("MYSQL_SESSIONDETAILS_TABLES_ADDED", "true");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    private void updateScriptManageTableRow() {
        try {
            // This step is guarded by whether the column exists, not by a config flag.
            if (!DBUtil.isColumnExists("AM_ScriptArgs", "scriptrow")) {
                DBUtil.addColumn("AM_ScriptArgs", "scriptrow", "VARCHAR", "25", "DEFAULT 'none'", false);
                if(DBQueryUtil.isMssql()) {
                    // SQL Server can leave existing rows NULL despite the DEFAULT, so they are set
                    // to 'none' here.
                    String updateQuery = "UPDATE AM_ScriptArgs SET scriptrow='none' WHERE scriptrow IS NULL";
                    AMConnectionPool.executeUpdateStmt(updateQuery);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void updateScriptHealthTableRow() {
        try {
            DBUtil.addColumn("AM_ScriptArgs", "healthseverity", "VARCHAR", "25", "DEFAULT 'none'", true);
            if(DBQueryUtil.isMssql()) {
                // Same backfill as above: on SQL Server, existing rows that are still NULL get
                // 'none'.
                String updateQuery = "UPDATE AM_ScriptArgs SET healthseverity='none' WHERE healthseverity IS NULL";
                AMConnectionPool.executeUpdateStmt(updateQuery);
            }
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("updateScriptHealthTableRow : Error while updating the column " + e.getMessage());
        }
    }

    private void alterCAMScreenName() {
        if(DBUtil.getGlobalConfigValueasBoolean("isCAMScreenNameAltered")){
            return;
        }
        // SCREENNAME is widened to varchar(60). The flag is written only after the alter succeeds,
        // so a failed alter is retried on the next start.
        String query = DBQueryUtil.getAlterColumnQuery("AM_CAM_SCREEN", "SCREENNAME", "varchar(60)");
        try {
            AMConnectionPool.executeUpdateStmt(query);
            DBUtil.insertOrUpdateGlobalConfigValue("isCAMScreenNameAltered", "true");
            AMLog.debug("CAM ScreenName is Updated");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateFileMonitorEnhancements(){
        try{
            if(DBUtil.getGlobalConfigValueasBoolean("isFileMonitorDataMigrated")){
                return;
            }
            if(DBQueryUtil.isMssql()){
                DBUtil.addColumn("AM_FILEDIR","CHECKAVAILABILITY","BIT",null,"DEFAULT 1",true);
            }else{
                DBUtil.addColumn("AM_FILEDIR","CHECKAVAILABILITY","BOOL",null, "DEFAULT TRUE",true);
            }
            DBUtil.addColumn("AM_FILE","CHECKSUM","VARCHAR(50)",null,"DEFAULT ''",true);
            DBUtil.addColumn("AM_FILE","MODIFIEDTIMEINMS","BIGINT",null,"DEFAULT 0",true);
            DBUtil.addColumn("AM_FILE","CONTENTMATCHEDSEVERITY","INT",null,"DEFAULT -1",true);
            DBUtil.addColumn("AM_FILE","MODIFIEDTIMEINMINS","BIGINT",null,"DEFAULT 0",true);
            DBUtil.addColumn("AM_DIR","MODIFIEDTIMEINMINS","BIGINT",null,"DEFAULT 0",true);
            ResultSet rs=null;
            try{
                if(DBQueryUtil.isMssql()){
                    // A failure while backfilling the new columns is only logged, so the CONTENT
                    // change below still runs.
                    try{
                        AMConnectionPool.executeUpdateStmt("UPDATE AM_FILEDIR SET CHECKAVAILABILITY=1 WHERE CHECKAVAILABILITY IS NULL");
                        AMConnectionPool.executeUpdateStmt("UPDATE AM_FILE SET CHECKSUM='',MODIFIEDTIMEINMS=0,CONTENTMATCHEDSEVERITY=-1,MODIFIEDTIMEINMINS=0 WHERE CHECKSUM IS NULL OR MODIFIEDTIMEINMS IS NULL OR CONTENTMATCHEDSEVERITY  IS NULL OR MODIFIEDTIMEINMINS IS NULL");
                        AMConnectionPool.executeUpdateStmt("UPDATE AM_DIR SET MODIFIEDTIMEINMINS=0 WHERE MODIFIEDTIMEINMINS IS NULL");
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                    // SQL Server will not change the type of a column that has a default
                    // constraint bound to it. The constraint is looked up by name and dropped
                    // first, and the default is added back after the type change.
                    String defaultConstraint = DBUtil.getDefaultConstraint_MSSQL("CONTENT","AM_FILEDIR");
                    String dropConstQry = "ALTER TABLE AM_FILEDIR DROP CONSTRAINT " + defaultConstraint;
                    AMConnectionPool.executeUpdateStmt(dropConstQry);
                }
                String contentType = DBQueryUtil.isMssql() ? "VARCHAR(MAX)" : "TEXT";
                String alterCol = DBQueryUtil.getAlterColumnQuery("AM_FILEDIR", "CONTENT", contentType);
                AMConnectionPool.executeUpdateStmt(alterCol);
                // This puts back the empty-string default on CONTENT on every database, including
                // the one dropped above on SQL Server.
                DBQueryUtil.addDefaultConstraint("AM_FILEDIR", "CONTENT", "");
                // Old rows that hold '-1' or NULL become empty text. With no wildcard, like '-1'
                // matches only the exact value.
                AMConnectionPool.executeUpdateStmt("UPDATE AM_FILEDIR set CONTENT = '' WHERE CONTENT  like '-1' or CONTENT is NULL");
            }catch(Exception ex){
                ex.printStackTrace();
                AMLog.debug("File Enhancement:Error Occured while changing CONTENT Column of AM_FILEDIR table.");
            }finally{
                AMConnectionPool.closeResultSet(rs);
            }
            // This runs even if the CONTENT change above failed, because that block catches its
            // own errors.
            FileDirUtil.updateFileContent();
            String query ="delete  from AM_ATTRIBUTESDEPENDENCY where PARENTID=6009 and CHILDID=6013";
            AMConnectionPool.executeUpdateStmt(query);
            // The flag is written last. An exception in the content update or the delete leaves it
            // unset, so the whole method runs again on the next start.
            DBUtil.insertOrUpdateGlobalConfigValue("isFileMonitorDataMigrated", "true");
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void auditUIMigration() {
        PreparedStatement ps = null;
        try {
            if (DBUtil.getGlobalConfigValueasBoolean("am.audit.ui.migration.handled")) {
                AMLog.debug("Audit UI Migration handled.");
                return;
            }
            DBUtil.addColumn("AM_AUDIT_OPERATIONS", "MODULE", "VARCHAR", "250", "DEFAULT 'OTHER'", true);
            if(DBQueryUtil.isMssql()) {
                String updateQuery = "UPDATE AM_AUDIT_OPERATIONS SET MODULE='OTHER' WHERE MODULE IS NULL ";
                // On SQL Server, existing audit rows with a NULL MODULE are set to 'OTHER'.
                AMConnectionPool.executeUpdateStmt(updateQuery);
            }

            // Tables whose audit start id is still 0 get the smallest AUDITID they hold. For
            // example, rows with ids 5, 6 and 9 give AUDITSTARTID 5.
            String qry = "SELECT TABLENAME FROM AM_AUDIT_CREATEDTABLES_INFO WHERE AUDITSTARTID = 0";
            ArrayList<String> tables = DBUtil.getRowsForSingleColumn(qry);
            String query = "UPDATE AM_AUDIT_CREATEDTABLES_INFO SET AUDITSTARTID=? WHERE TABLENAME = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            for (String tablename : tables) {
                String query2 = "SELECT MIN(AUDITID) AS MINID FROM " + tablename;
                ResultSet rs = null;
                try {
                    rs = AMConnectionPool.executeQueryStmt(query2);
                    // An aggregate query always returns one row. For an empty table MIN is NULL,
                    // getLong reads it as 0, and the row stays at 0.
                    if (rs.next()) {
                        long startAuditId = rs.getLong("MINID");
                        ps.setLong(1, startAuditId);
                        ps.setString(2, tablename);
                        ps.addBatch();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A table whose query fails is skipped and keeps AUDITSTARTID 0. The other
                    // tables are still updated in the batch.
                    continue;
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                }
            }
            ps.executeBatch();
            // The flag is written even if some tables were skipped above, so those tables are not
            // retried.
            DBUtil.insertOrUpdateGlobalConfigValue("am.audit.ui.migration.handled", "true");
            AMLog.debug("Audit UI Migration performed sucessfully");
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("Error occured in Audit UI Migration.");
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    private void addKeyToGlobalConfigTableForPrintTypeOfChildMO(){
        // The key is added only when absent, so an existing value, even "false", is kept.
        if (!DBUtil.hasGlobalConfigValue("am.enableprints.resourcetype.rcamessage")) {
            try {
                DBUtil.insertIntoGlobalConfig("am.enableprints.resourcetype.rcamessage", "true");
                AMLog.debug("AMServicePackFixes14 :: addKeyToGlobalConfigTableForPrintTypeOfChildMO() - inserted");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addColumnForProcessHandles(){
        try{
        // There is no flag here. This runs on every call and relies on addColumn alone.
        DBUtil.addColumn("AM_HOST_PROCESS_CPUMEM", "PHANDLES", "BIGINT", null, "", true);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void alterAMHostInfoForWindowsKerberos(){
        try{
            // Each database gets its own boolean-like type: SMALLINT on PostgreSQL, BIT on SQL
            // Server and BOOL on MySQL. On any other database no column is added.
            if(DBQueryUtil.isPgsql()){
                DBUtil.addColumn("AM_HOSTINFO", "ISKERBEROS","SMALLINT",null, "NOT NULL DEFAULT 0",true);
            }else if(DBQueryUtil.isMssql()){
                DBUtil.addColumn("AM_HOSTINFO", "ISKERBEROS","BIT",null, "NOT NULL DEFAULT 0",true);
            }else if(DBQueryUtil.isMysql()){
                DBUtil.addColumn("AM_HOSTINFO", "ISKERBEROS","BOOL",null, "NOT NULL DEFAULT 0",true);
                String updateQuery = "UPDATE AM_HOSTINFO SET ISKERBEROS='0' WHERE ISKERBEROS IS NULL ";
                AMConnectionPool.executeUpdateStmt(updateQuery);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void addColumnsinThresholdConfig() {
        try {
            DBUtil.addColumn("AM_THRESHOLDCONFIG", "BUSINESSHOURS_TYPE", "SMALLINT", null, "NOT NULL DEFAULT '1'", true);
            DBUtil.addColumn("AM_THRESHOLDCONFIG", "BUSINESSHOURS_ID", "BIGINT", null, "NOT NULL DEFAULT '0'", true);
            if(DBQueryUtil.isMssql()) {
                // Both columns are backfilled together, using only BUSINESSHOURS_TYPE being NULL
                // to pick the rows.
                String updateQuery = "update AM_THRESHOLDCONFIG set BUSINESSHOURS_TYPE='1',BUSINESSHOURS_ID='0' where BUSINESSHOURS_TYPE IS NULL ";
                AMConnectionPool.executeUpdateStmt(updateQuery);
            }
            // The key is inserted only when missing, so an existing value is left as it is.
            if(!DBUtil.hasGlobalConfigValue("clearAfterBHforThreshold")){
                DBUtil.insertIntoGlobalConfig("clearAfterBHforThreshold","true");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addColumnsForAdativeThreshold() {
        try {
            DBUtil.addColumn("AM_THRESHOLDCONFIG", "BEHAVIOURAL_TYPE", "SMALLINT", null, "NOT NULL DEFAULT '1'", true);
            if (DBQueryUtil.isMssql()) {
                // On SQL Server, existing rows that are still NULL get the default type 1.
                AMConnectionPool.executeUpdateStmt("UPDATE AM_THRESHOLDCONFIG SET BEHAVIOURAL_TYPE = '1' WHERE BEHAVIOURAL_TYPE IS NULL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changeWidgetDisplayNameType() {
        if (!DBUtil.getGlobalConfigValueasBoolean("WIDGET_DISPLAYNAME_LANGUAGE_SUPPORT")) {
            try {
                String updateWidgetTable = "";
                String updateMyPageTable = "";
                // NVARCHAR on SQL Server and a utf8 character set on MySQL let widget and page
                // names hold non-Latin text.
                if (DBQueryUtil.isMssql()) {
                    updateWidgetTable = "ALTER TABLE AM_MYPAGE_WIDGETS ALTER COLUMN DISPLAYNAME NVARCHAR(255)";
                    updateMyPageTable = "ALTER TABLE AM_MYPAGES ALTER COLUMN PAGENAME NVARCHAR(100)";
                } else if (DBQueryUtil.isMysql()) {
                    updateWidgetTable = "ALTER TABLE AM_MYPAGE_WIDGETS MODIFY DISPLAYNAME VARCHAR (255) CHARACTER SET utf8 COLLATE utf8_unicode_ci;";
                    updateMyPageTable = "ALTER TABLE AM_MYPAGES MODIFY PAGENAME VARCHAR (100) CHARACTER SET utf8 COLLATE utf8_unicode_ci;";
                }
                AMConnectionPool.executeUpdateStmt(updateWidgetTable);
                AMConnectionPool.executeUpdateStmt(updateMyPageTable);
                // The flag is written only after both ALTER statements succeed.
                DBUtil.insertIntoGlobalConfig("WIDGET_DISPLAYNAME_LANGUAGE_SUPPORT","true");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
