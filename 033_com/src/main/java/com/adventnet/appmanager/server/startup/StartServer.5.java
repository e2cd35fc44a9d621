package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.server.framework.AMServerStartup;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.StartUtil;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class StartServer {
    /**
     * The host passed to getOutput when the permission command is run.
     */
    private static String host = "localhost";

    // Exits the server when the amdb directory permissions are neither 0700 nor 0750.
    private static void checkAmdbPermission(String nmshome) {
        String amdbPath = nmshome + File.separator + "pgsql" + File.separator + "data" + File.separator + "amdb";
        // The shell pipes stat output through egrep to keep only the line holding the "Access: ("
        // mode.
        String cmd = "stat " + amdbPath + " | egrep -i \"Access: \\(\" ";
        String[] command = { "/bin/sh", "-c", cmd };
        try {
            String res = getOutput(command, StartServer.host);
            // An empty result skips the check instead of exiting. Any other result that is not
            // exactly "0700" or "0750" stops the server, so the output must be reduced to the bare
            // mode string.
            if ((!(res.equals("")) && (!(res.equals("0700")) && !(res.equals("0750"))))) {
                String str = "Check the permission of AppManager/working/pgsql/data/amdb directory.<br>Permissions should be u=rwx (0700) or u=rwx,g=rx (0750).";
    			AMServerStartup.consolePrintStr(str.replace("<br>"," "));
    			Map<String,String> qlink = new HashMap<>();
    			qlink.put("https://kb.example/articles/postgresql-startup-issues", "Issues while installing or starting Applications Manager with PostgreSQL backend database");
    			AMErrorPage.openPage(str+AMErrorPage.getQLinksDiv("Quick Links",qlink));
    			StartUtil.printStr("Exiting due to invalid permission of amdb directory");
    			// The error page is opened before exiting. Exit code 11 marks this permission
    			// failure.
    			System.exit(11);
            }
            
        } catch (Exception e) {
            // A failure while checking is only logged, and startup continues.
            e.printStackTrace();
            AMLog.debug("Exception got when checking the permission of <AppManager>/working/pgsql/data/amdb directory : "+e.getMessage());
        }
    }
    
    /**
     * Renames custom monitor types whose name part fails the resource-type pattern, across every
     * table that stores the type name. It runs once: a 'true' value for
     * custommonitor.type.migration.completed in AM_GLOBALCONFIG stops it. Exceptions are printed,
     * never thrown, so startup continues.
     */
    private static void migrateCustomMonitorTypeName(String dbType) {
        StartUtil.printStr("Method to migrated custom type is called..");
        ResultSet rs = null;
        Connection con = null;
        boolean migrationSuccess = true;
        Statement stmt = null;
        Statement stmt1 = null;
        try {
            boolean proceedMigration = true;
            // Only "pgsql", in any case, selects the PostgreSQL connection. Both helpers return a
            // map whose "connection" entry is used.
            HashMap sqldetails = dbType.equalsIgnoreCase("pgsql") ? getPGSQLConnection() : getConnection();
            con = (Connection) sqldetails.get("connection");
            try {
                stmt = con.createStatement();
                // With no marker row, or a value other than "true", the migration proceeds. An
                // exception here also leaves proceedMigration true.
                rs = stmt.executeQuery("SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME='custommonitor.type.migration.completed'");
                if (rs.next()) {
                    proceedMigration = !"true".equals(rs.getString("VALUE"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // If the query threw, rs is null and close fails. That failure is swallowed,
                    // and stmt is then not closed here.
                    rs.close();
                    stmt.close();
                } catch (Exception e) {
                }
            }
            
            if (proceedMigration) {
                stmt = con.createStatement();
                String query = "SELECT TYPEID,TYPENAME FROM AM_MONITOR_TYPES WHERE AMCREATED='NO'";
                rs = stmt.executeQuery(query);
                
                String monitorType = null;
                long typeid = 0;
                String newTypeName;
                String charToAppend;
                String typeName;
                String serverId;
                String validString;
                String sqlStr;
                while (rs.next()) {
                    monitorType = rs.getString("TYPENAME");
                    typeid = rs.getLong("TYPEID");
                    // A TYPENAME with no "_" makes lastIndexOf return -1 and substring throw. The
                    // outer catch then ends the whole migration without writing the marker. For
                    // example, "Foo_12" splits into typeName "Foo" and serverId "12".
                    typeName = monitorType.substring(0, monitorType.lastIndexOf("_"));
                    serverId = monitorType.substring(monitorType.lastIndexOf("_") + 1, monitorType.length());
                    validString = com.adventnet.appmanager.util.AMSecurityUtil.matchResourceTypeNamePattern(typeName);
                    // Only names that fail matchResourceTypeNamePattern are migrated. Every update
                    // and file record up to the closing brace belongs to this branch.
                    if(validString == null){
                    	charToAppend = com.adventnet.appmanager.util.AMSecurityUtil.getAlphaNumericValue(4);
                    	validString = com.adventnet.appmanager.util.AMSecurityUtil.getValidResourceTypeName(typeName);
                    	// The new name is shaped as "<valid
                    	// name>_<getAlphaNumericValue(4)>_<serverId>", so the server id suffix is
                    	// kept.
                    	newTypeName = validString + "_" + charToAppend + "_" + serverId;
                    	StartUtil.printStr("Migrationg custom monitor type "+monitorType + " to new type name : "+newTypeName);
                    	
                    // In LIKE, underscores in the old name and the "_" before ROW each match any
                    // single character, not only a literal underscore.
                    sqlStr = "update AM_ATTRIBUTES set RESOURCETYPE = replace("+"RESOURCETYPE"+",?,?) where RESOURCETYPE like ? and ATTRIBUTEID in (select c.ATTRIBUTEID from AM_CAM_DC_ATTRIBUTES c join AM_SCRIPT_TABLES s on c.GROUPID=s.TABLEID and s.SCRIPTID=?)";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{monitorType, newTypeName, monitorType+"%_ROW"}, typeid);
                    
                    sqlStr = "update AM_ATTRIBUTES set RESOURCETYPE =? where RESOURCETYPE=? and ATTRIBUTEID>10000000";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{newTypeName, monitorType});
                    
                    // This and the following subqueries find resources by AM_ManagedObject.TYPE =
                    // old name. They must run before the AM_ManagedObject renames further down, or
                    // they match nothing.
                    sqlStr = "update Alert set MMESSAGE = replace("+"MMESSAGE"+",?,?) where SOURCE in (select RESOURCEID from AM_ManagedObject where TYPE=?)";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{monitorType,newTypeName,monitorType});
                    
                    sqlStr = "update Event set TEXT = replace("+"TEXT"+",?,?) where SOURCE in (select RESOURCEID from AM_ManagedObject where TYPE=?)";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{monitorType,newTypeName,monitorType});
                    
                    sqlStr = "update Alert set MMESSAGE = replace(MMESSAGE,?,?) where SOURCE in (select p.PARENTID from AM_ManagedObject m join AM_PARENTCHILDMAPPER p on m.RESOURCEID=p.CHILDID AND TYPE=?)";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{monitorType,newTypeName,monitorType});
                    
                    sqlStr = "update Event set TEXT = replace(TEXT,?,?) where SOURCE in (select p.PARENTID from AM_ManagedObject m join AM_PARENTCHILDMAPPER p on m.RESOURCEID=p.CHILDID AND TYPE=?)";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{monitorType,newTypeName,monitorType});
                    
                    sqlStr = "update AM_EventHistoryData set TEXT = replace("+"TEXT"+",?,?) where RESID in (select RESOURCEID from AM_ManagedObject where TYPE=?)";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{monitorType,newTypeName,monitorType});
                    
                    sqlStr = "update AM_PredefinedAction set RESOURCETYPE=? where RESOURCETYPE=?";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{newTypeName, monitorType});
                    
                    sqlStr = "update AM_PredefinedThreshold set RESOURCETYPE=? where RESOURCETYPE=?";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{newTypeName, monitorType});
                    
                    sqlStr = "update AM_Custom_Archival_Mapping set NAME=? where NAME=?";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{newTypeName, monitorType});
                    
                    sqlStr = "update AM_Custom_Archival_Mapping set NAME = replace(NAME,?,?) where NAME like ?";
                    // This covers names that continue with "#" after the old type. The update
                    // above covers only the exact name.
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{monitorType,newTypeName,monitorType+"#%"});
                    
                    sqlStr = "update AM_HEALTH_ALERTDATA set MESSAGE = replace("+"MESSAGE"+",?,?) where RESID in (select RESOURCEID from AM_ManagedObject where TYPE=?)";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{monitorType,newTypeName,monitorType});
                    
                    sqlStr = "update AM_HEALTH_ALERTDATA set MESSAGE = replace(MESSAGE,?,?) where RESID in (select p.PARENTID from AM_ManagedObject m join AM_PARENTCHILDMAPPER p on m.RESOURCEID=p.CHILDID AND TYPE=?)";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{monitorType,newTypeName,monitorType});
                    
                    sqlStr = "update AM_MANAGEDSERVER_DEPENDENTDEVICE set RESOURCETYPE=? where RESOURCETYPE=?";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{newTypeName, monitorType});
                    
                    sqlStr = "update AM_MYPAGE_WIDGETS set RESOURCETYPE=? where RESOURCETYPE=?";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{newTypeName, monitorType});
                    
                    sqlStr = "update AM_WIDGETS_ASSOCIATEDTYPES set ASSOCIATEDTYPES=replace("+"ASSOCIATEDTYPES"+",?,?) where ASSOCIATEDTYPES like ?";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{monitorType, newTypeName, monitorType+"%"});
                    
                    sqlStr = "update AM_SCHEDULER_RESOURCETYPE set RESOURCETYPE=? where RESOURCETYPE=?";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{newTypeName, monitorType});
                    
                    // The WHERE clause uses the old RESOURCETYPE, so this row is matched only
                    // while it still holds the original name.
                    sqlStr = "update AM_ManagedResourceType set "+"RESOURCETYPE"+" = replace("+"RESOURCETYPE"+",?,?)," + "SUBGROUP" + " = replace(" + "SUBGROUP" + ",?,?)," + "DESCRIPTION" + " = replace("+"DESCRIPTION"+",?,?) where RESOURCETYPE=?";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{monitorType,newTypeName,monitorType,newTypeName,monitorType,newTypeName, monitorType});
                    
                    
                    // The TYPE+"-TEMPLATE" rows must be renamed before the prefix update below.
                    // That update would change TYPE, and these rows would then no longer match.
                    sqlStr = "update AM_ManagedObject set "+"TYPE"+" = replace("+"TYPE"+",?,?)," + "RESOURCENAME" + " = replace(" + "RESOURCENAME" + ",?,?)," + "DISPLAYNAME" + " = replace("+"DISPLAYNAME"+",?,?)," + "DESCRIPTION" + " = replace("+"DESCRIPTION"+",?,?) where TYPE=?";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{monitorType,newTypeName,monitorType,newTypeName,monitorType,newTypeName,monitorType,newTypeName , monitorType+"-TEMPLATE"});
                    

                    sqlStr = "update AM_ManagedObject set "+"TYPE"+"= replace("+"TYPE"+",?,?) where TYPE like ?";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{monitorType,newTypeName,monitorType+"%"});

                    // Every executeMigrationQuery call above overwrites migrationSuccess. This
                    // guard therefore sees only the result of the last AM_ManagedObject update. If
                    // the TYPENAME row keeps its old name and the marker is not written, the next
                    // start selects this type again.
                    if(migrationSuccess) {
                        sqlStr = "update AM_MONITOR_TYPES set TYPENAME=? where TYPENAME=? and AMCREATED='NO' and TYPEID=?";
                        migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{newTypeName, monitorType}, typeid);
                    } 
                    // Record the same updates in the update query file
                    EnterpriseUtil.addUpdateQueryToFile("update AM_MONITOR_TYPES set TYPENAME=? where TYPENAME=? and AMCREATED='NO' and TYPEID=?", new String[]{newTypeName, monitorType,String.valueOf(typeid)},new String[]{"string","string","long"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_ATTRIBUTES set RESOURCETYPE = replace("+"RESOURCETYPE"+",?,?) where RESOURCETYPE like ? and ATTRIBUTEID in (select c.ATTRIBUTEID from AM_CAM_DC_ATTRIBUTES c join AM_SCRIPT_TABLES s on c.GROUPID=s.TABLEID and s.SCRIPTID=?)", new String[]{monitorType,newTypeName,monitorType+"%_ROW",String.valueOf(typeid)},new String[]{"string","string","string","long"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_ATTRIBUTES set RESOURCETYPE =? where RESOURCETYPE=? and ATTRIBUTEID>10000000", new String[]{newTypeName,monitorType},new String[]{"string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update Alert set MMESSAGE = replace("+"MMESSAGE"+",?,?) where SOURCE in (select RESOURCEID from AM_ManagedObject where TYPE=?)", new String[]{monitorType,newTypeName,monitorType},new String[]{"string","string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update Event set TEXT = replace("+"TEXT"+",?,?) where SOURCE in (select RESOURCEID from AM_ManagedObject where TYPE=?)", new String[]{monitorType,newTypeName,monitorType},new String[]{"string","string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update Alert set MMESSAGE = replace(MMESSAGE,?,?) where SOURCE in (select p.PARENTID from AM_ManagedObject m join AM_PARENTCHILDMAPPER p on m.RESOURCEID=p.CHILDID AND TYPE=?)", new String[]{monitorType,newTypeName,monitorType},new String[]{"string","string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update Event set TEXT = replace(TEXT,?,?) where SOURCE in (select p.PARENTID from AM_ManagedObject m join AM_PARENTCHILDMAPPER p on m.RESOURCEID=p.CHILDID AND TYPE=?)", new String[]{monitorType,newTypeName,monitorType},new String[]{"string","string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_EventHistoryData set TEXT = replace("+"TEXT"+",?,?) where RESID in (select RESOURCEID from AM_ManagedObject where TYPE=?)", new String[]{monitorType,newTypeName,monitorType},new String[]{"string","string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_PredefinedAction set RESOURCETYPE=? where RESOURCETYPE=?", new String[]{newTypeName, monitorType},new String[]{"string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_PredefinedThreshold set RESOURCETYPE=? where RESOURCETYPE=?", new String[]{newTypeName, monitorType},new String[]{"string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_Custom_Archival_Mapping set NAME=? where NAME=?", new String[]{newTypeName, monitorType},new String[]{"string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_Custom_Archival_Mapping set NAME = replace(NAME,?,?) where NAME like ?", new String[]{monitorType,newTypeName,monitorType+"#%"},new String[]{"string","string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_HEALTH_ALERTDATA set MESSAGE = replace("+"MESSAGE"+",?,?) where RESID in (select RESOURCEID from AM_ManagedObject where TYPE=?)", new String[]{monitorType,newTypeName,monitorType},new String[]{"string","string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_HEALTH_ALERTDATA set MESSAGE = replace(MESSAGE,?,?) where RESID in (select p.PARENTID from AM_ManagedObject m join AM_PARENTCHILDMAPPER p on m.RESOURCEID=p.CHILDID AND TYPE=?)", new String[]{monitorType,newTypeName,monitorType},new String[]{"string","string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_MANAGEDSERVER_DEPENDENTDEVICE set RESOURCETYPE=? where RESOURCETYPE=?", new String[]{newTypeName, monitorType},new String[]{"string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_MYPAGE_WIDGETS set RESOURCETYPE=? where RESOURCETYPE=?", new String[]{newTypeName, monitorType},new String[]{"string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_WIDGETS_ASSOCIATEDTYPES set ASSOCIATEDTYPES=replace("+"ASSOCIATEDTYPES"+",?,?) where ASSOCIATEDTYPES like ?", new String[]{monitorType, newTypeName, monitorType+"%"},new String[]{"string","string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_SCHEDULER_RESOURCETYPE set RESOURCETYPE=? where RESOURCETYPE=?", new String[]{newTypeName, monitorType},new String[]{"string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_ManagedResourceType set "+"RESOURCETYPE"+" = replace("+"RESOURCETYPE"+",?,?)," + "SUBGROUP" + " = replace(" + "SUBGROUP" + ",?,?)," + "DESCRIPTION" + " = replace("+"DESCRIPTION"+",?,?) where RESOURCETYPE=?", new String[]{monitorType,newTypeName,monitorType,newTypeName,monitorType,newTypeName, monitorType},new String[]{"string","string","string","string","string","string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_ManagedObject set "+"TYPE"+" = replace("+"TYPE"+",?,?)," + "RESOURCENAME" + " = replace(" + "RESOURCENAME" + ",?,?)," + "DISPLAYNAME" + " = replace("+"DISPLAYNAME"+",?,?)," + "DESCRIPTION" + " = replace("+"DESCRIPTION"+",?,?) where TYPE=?", new String[]{monitorType,newTypeName,monitorType,newTypeName,monitorType,newTypeName,monitorType,newTypeName , monitorType+"-TEMPLATE"},new String[]{"string","string","string","string","string","string","string","string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_ManagedObject set "+"TYPE"+"= replace("+"TYPE"+",?,?) where TYPE like ?", new String[]{monitorType,newTypeName,monitorType+"%"},new String[]{"string","string","string"});
                    }
                }	
                
                // This stays true when no rows match or every type already passes the pattern, so
                // the marker is still written. Otherwise it holds the outcome of the last query of
                // the last migrated type.
                if(migrationSuccess) {
                    stmt1 = con.createStatement();
                    stmt1.executeUpdate("insert into AM_GLOBALCONFIG VALUES ('custommonitor.type.migration.completed','true')");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (stmt1 != null) {
                    stmt1.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
            }
        }
    }
    
    private static boolean executeMigrationQuery(Connection con, String query, String[] paramsList) {
        return executeMigrationQuery(con, query, paramsList, -1);
    }
    
    // A typeid of -1 means the query has no trailing id parameter.
    private static boolean executeMigrationQuery(Connection con, String query, String[] paramsList, long typeid) {
        boolean success = false;
        PreparedStatement ps = null;
        int i=0;
        try {
            ps = con.prepareStatement(query);
            // i survives the loop, so the id binds right after the strings. With three strings,
            // the id goes to parameter 4.
            for(i = 0; i < paramsList.length; i++) {
                ps.setString(i+1, paramsList[i]);
            }
            // A real id of -1 cannot be told apart from "no id" and would leave the last
            // placeholder unbound.
            if(typeid != -1) {
                ps.setLong(i+1, typeid);
            }
            ps.executeUpdate();
            // An update that matches zero rows still counts as success. Only an exception yields
            // false.
            success = true;
        } catch (Exception e) {
            // Failures are logged rather than thrown, so the remaining updates for the type still
            // run.
            StartUtil.printStr("Query failed to execute : "+query+" with exception "+e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }    
            } catch (Exception e) {
            }
        }
        return success;
    }

}
