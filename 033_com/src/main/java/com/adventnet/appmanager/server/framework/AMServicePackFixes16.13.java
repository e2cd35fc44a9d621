package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.actions.api.v3.service.SMSGatewayService;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class AMServicePackFixes16
{

    /**
     * Seeds four default advanced reports once per install, with their details rows and parameter
     * rows. It is skipped in plugin mode and once the marker key exists.
     */
    private static void insertDefaultAdvancedReportsConfigs(){

        if (PluginUtil.isPlugin()) {
            return;
        }
        if(DBUtil.hasGlobalConfigValue("am.default.advancedreports.key")){
            return;
        }

        PreparedStatement ps1 = null;
        PreparedStatement ps2 = null;
        ResultSet rs = null;
        try{
            int startID = 1;

            // New report ids continue after the highest existing one. For example, MAX 7 gives ids
            // 8 to 11 and the key value "8#9#10#11".
            rs = AMConnectionPool.executeQueryStmt("SELECT MAX(REPORTID) FROM AM_ADVANCEDREPORTS_DETAILS");

            // On an empty table MAX returns SQL NULL, getInt reads that as 0, and startID stays 1.
            if(rs.next()) {
                startID = rs.getInt(1) + 1;
            }

            // Parameter rows are keyed by the REPORTID values from the first batch. That batch is
            // executed before any parameter row is added.
            ps1 = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ADVANCEDREPORTS_DETAILS VALUES(?,?,?)");
            ps2 = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ADVANCEDREPORTS_PARAMS (REPORTID, KEYCOLUMN, VALUECOLUMN) VALUES (?,?,?)");


            //Advanced Report Details
            ps1.setLong(1, startID);
            // Offsets are fixed by this order: +0 inventory, +1 servers, +2 alarms, +3
            // availability. The parameter rows below rely on the same offsets.
            ps1.setString(2, FormatUtil.getString("am.webcient.reports.advancedreports.inventory.name.text"));
            ps1.setString(3, FormatUtil.getString("am.webcient.reports.advancedreports.inventory.summary.text"));
            ps1.addBatch();

            ps1.setLong(1, startID+1);
            ps1.setString(2, FormatUtil.getString("am.webcient.reports.advancedreports.servers.name.text"));
            ps1.setString(3, FormatUtil.getString("am.webcient.reports.advancedreports.server.summary.text"));
            ps1.addBatch();

            ps1.setLong(1, startID+2);
            ps1.setString(2, FormatUtil.getString("am.webcient.reports.advancedreports.alarms.name.text"));
            ps1.setString(3, FormatUtil.getString("am.webcient.reports.advancedreports.alarms.summary.text"));
            ps1.addBatch();

            ps1.setLong(1, startID+3);
            ps1.setString(2, FormatUtil.getString("am.webcient.reports.advancedreports.availability.name.text"));
            ps1.setString(3, FormatUtil.getString("am.webcient.reports.advancedreports.availability.summary.text"));
            ps1.addBatch();

            ps1.executeBatch();

            // Associated Report Parameters for Advanced Report Details
            // Inventory
            ps2.setLong(1, startID);
            ps2.setString(2, "headerSequence");
            // The admin-server layout shows table 111 DISPLAYNAME and the other layout shows table
            // 101 POLLINTERVAL. The headerSequence and selectedColumns rows must make the same
            // choice.
            if(EnterpriseUtil.isAdminServer) {
                ps2.setString(3, "[{\"tableId\":100,\"value\":\"DISPLAYNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":110,\"value\":\"HOSTNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":100,\"value\":\"AM_ManagedResourceType.RESOURCEGROUP\",\"parentId\":\"Common_Information\"},{\"tableId\":100,\"value\":\"AM_ManagedResourceType.DISPLAYNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":104,\"value\":\"SEVERITY\",\"parentId\":\"Common_Information\"},{\"tableId\":100,\"value\":\"CREATIONTIME\",\"parentId\":\"Common_Information\"},{\"tableId\":107,\"value\":\"GROUPNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":111,\"value\":\"DISPLAYNAME\",\"parentId\":\"Common_Information\"}]");
            }else{
                ps2.setString(3, "[{\"tableId\":100,\"value\":\"DISPLAYNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":110,\"value\":\"HOSTNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":100,\"value\":\"AM_ManagedResourceType.RESOURCEGROUP\",\"parentId\":\"Common_Information\"},{\"tableId\":100,\"value\":\"AM_ManagedResourceType.DISPLAYNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":104,\"value\":\"SEVERITY\",\"parentId\":\"Common_Information\"},{\"tableId\":101,\"value\":\"POLLINTERVAL\",\"parentId\":\"Common_Information\"},{\"tableId\":100,\"value\":\"CREATIONTIME\",\"parentId\":\"Common_Information\"},{\"tableId\":107,\"value\":\"GROUPNAME\",\"parentId\":\"Common_Information\"}]");
            }
            ps2.addBatch();

            ps2.setLong(1, startID);
            ps2.setString(2, "selectedColumns");
            if(EnterpriseUtil.isAdminServer) {
                ps2.setString(3, "{\"110\":[\"HOSTNAME\"],\"100\":[\"DISPLAYNAME\",\"AM_ManagedResourceType.RESOURCEGROUP\",\"AM_ManagedResourceType.DISPLAYNAME\",\"CREATIONTIME\"],\"111\":[\"DISPLAYNAME\"],\"104\":[\"SEVERITY\"],\"107\":[\"GROUPNAME\"]}");
            }else{
                ps2.setString(3, "{\"110\":[\"HOSTNAME\"],\"100\":[\"DISPLAYNAME\",\"AM_ManagedResourceType.RESOURCEGROUP\",\"AM_ManagedResourceType.DISPLAYNAME\",\"CREATIONTIME\"],\"101\":[\"POLLINTERVAL\"],\"104\":[\"SEVERITY\"],\"107\":[\"GROUPNAME\"]}");
            }
            ps2.addBatch();


            // Servers

            ps2.setLong(1, startID+1);
            // For every report, the columns in headerSequence match those listed per tableId in
            // selectedColumns.
            ps2.setString(2, "headerSequence");
            ps2.setString(3, "[{\"tableId\":100,\"value\":\"DISPLAYNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":110,\"value\":\"HOSTNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":108,\"value\":\"TARGETADDRESS\",\"parentId\":\"Common_Information\"},{\"tableId\":100,\"value\":\"AM_ManagedResourceType.DISPLAYNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":100,\"value\":\"AM_ManagedResourceType.RESOURCEGROUP\",\"parentId\":\"Common_Information\"},{\"tableId\":201,\"value\":\"10008\",\"parentId\":\"Servers\"},{\"tableId\":201,\"value\":\"10031\",\"parentId\":\"Servers\"},{\"tableId\":201,\"value\":\"10032\",\"parentId\":\"Servers\"},{\"tableId\":201,\"value\":\"10061\",\"parentId\":\"Servers\"}]");
            ps2.addBatch();


            ps2.setLong(1, startID+1);
            ps2.setString(2, "selectedColumns");
            ps2.setString(3, "{\"110\":[\"HOSTNAME\"],\"100\":[\"DISPLAYNAME\",\"AM_ManagedResourceType.DISPLAYNAME\",\"AM_ManagedResourceType.RESOURCEGROUP\"],\"201\":[\"10008\",\"10031\",\"10032\",\"10061\"],\"108\":[\"TARGETADDRESS\"]}");
            ps2.addBatch();

            ps2.setLong(1, startID+1);
            ps2.setString(2, "filtersData");
            ps2.setString(3, "{\"hasAvailability\":false,\"filters\":{\"100\":[{\"filterId\":1,\"value\":\"SYS\",\"operator\":\"=\",\"columnName\":\"AM_ManagedResourceType.RESOURCEGROUP\"}]},\"filterCount\":1}");
            ps2.addBatch();


            // Alarms
            ps2.setLong(1, startID+2);
            ps2.setString(2, "headerSequence");
            ps2.setString(3, "[{\"tableId\":100,\"value\":\"DISPLAYNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":100,\"value\":\"AM_ManagedResourceType.DISPLAYNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":100,\"value\":\"AM_ManagedResourceType.RESOURCEGROUP\",\"parentId\":\"Common_Information\"},{\"tableId\":104,\"value\":\"SEVERITY\",\"parentId\":\"Common_Information\"},{\"tableId\":103,\"value\":\"SEVERITY\",\"parentId\":\"Common_Information\"},{\"tableId\":103,\"value\":\"MMESSAGE\",\"parentId\":\"Common_Information\"}]");
            ps2.addBatch();


            ps2.setLong(1, startID+2);
            ps2.setString(2, "selectedColumns");
            ps2.setString(3, "{\"100\":[\"DISPLAYNAME\",\"AM_ManagedResourceType.DISPLAYNAME\",\"AM_ManagedResourceType.RESOURCEGROUP\"],\"103\":[\"SEVERITY\",\"MMESSAGE\"],\"104\":[\"SEVERITY\"]}");
            ps2.addBatch();


            // Availability
            ps2.setLong(1, startID+3);
            ps2.setString(2, "headerSequence");
            ps2.setString(3, "[{\"tableId\":100,\"value\":\"DISPLAYNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":100,\"value\":\"AM_ManagedResourceType.DISPLAYNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":100,\"value\":\"AM_ManagedResourceType.RESOURCEGROUP\",\"parentId\":\"Common_Information\"},{\"tableId\":1001,\"value\":\"UPTIME_PERC\",\"parentId\":\"Availability\"},{\"tableId\":1001,\"value\":\"DOWNTIME_PERC\",\"parentId\":\"Availability\"},{\"tableId\":1001,\"value\":\"UNMANAGED_PERC\",\"parentId\":\"Availability\"},{\"tableId\":1001,\"value\":\"MAINTENANCE_PERC\",\"parentId\":\"Availability\"},{\"tableId\":104,\"value\":\"SEVERITY\",\"parentId\":\"Common_Information\"}]");
            ps2.addBatch();


            ps2.setLong(1, startID+3);
            ps2.setString(2, "selectedColumns");
            ps2.setString(3, "{\"100\":[\"DISPLAYNAME\",\"AM_ManagedResourceType.DISPLAYNAME\",\"AM_ManagedResourceType.RESOURCEGROUP\"],\"104\":[\"SEVERITY\"],\"1001\":[\"UPTIME_PERC\",\"DOWNTIME_PERC\",\"UNMANAGED_PERC\",\"MAINTENANCE_PERC\"]}");
            ps2.addBatch();

            ps2.setLong(1, startID+3);
            ps2.setString(2, "filtersData");
            ps2.setString(3, "{\"timeWindow\":\"0-24\",\"timePeriod\":\"Today\"}");
            ps2.addBatch();

            ps2.executeBatch();

            StringBuilder defaultIDs = new StringBuilder();
            // The bound of 4 must equal the number of details rows inserted above.
            for (int i = 0; i < 4; i++) {
                if (i == 0) {
                    defaultIDs.append(startID + i);
                }else {
                    defaultIDs.append("#").append(startID+i);
                }
            }

            // The marker key is written only after both batches succeed, so it records that
            // seeding finished. If anything before this throws, the key stays absent and the next
            // call tries again.
            DBUtil.checkAndInsertGlobalConfigValue("am.default.advancedreports.key", defaultIDs.toString());
        }
        catch(Exception e){
            // Failures are only printed. The marker stays unset, so seeding is attempted again on
            // a later run.
            e.printStackTrace();
        }finally
        {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps2);
            AMConnectionPool.closePreparedStatement(ps1);
        }
    }

    /**
     * Resolution runs on a separate thread, so this method returns without waiting for it.
     */
    public void updateResolvedHostforConfMonitors(){
        if(!DBUtil.getGlobalConfigValueasBoolean("am.host.resolved.conf.monitors")){
            try{
                new Thread()
                {
                    public void run(){
                        try{
                            ConfMonitorUtil.resolveExistingConfMonitorHost();
                            // The flag is set only after resolution finishes without an exception.
                            // A failed run leaves it false, and a later call starts a new attempt.
                            DBUtil.insertIntoGlobalConfig("am.host.resolved.conf.monitors","true");
                        }catch(Exception e){  e.printStackTrace(); }
                    }
                }.start();
            }catch( Throwable e){
                e.printStackTrace();
            }
        }
    }

    public void updateWinRMArgsForExistingIISServers(){
        // The flag is read straight from the database rather than through the cached boolean
        // getter.
        if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.iis.server.update.modeofmonitoring")) {
            ResultSet selectRS = null;
            PreparedStatement updateStatement = null;
            try {
                Long typeID = AMSecurityUtil.parseLong(Constants.getTypeId("IIS-server"), false);
                // If there is no type id, nothing is updated, but the flag below is still set and
                // this fix does not run again.
                if (typeID != null && typeID != -1) {
                    // Guards against an args table that has no mode column.
                    if(DBUtil.isColumnExists("AM_ARGS_" + typeID, "mode")) {
                        // There is no WHERE clause, so every IIS server row is set to WMI mode
                        // with Advanced off.
                        AMConnectionPool.executeUpdateStmt("UPDATE AM_ARGS_" + typeID + " SET " +
                                DBQueryUtil.escapeDBColumn("mode") + "='wmi', " +
                                DBQueryUtil.escapeDBColumn("Advanced") + "='False'");
                        AMLog.debug("AMServicePackFixes16::updateWinRMArgsForExistingIISServers()::Updated args value for IIS Server to WMI mode.");
                    }
                }
                // Reached only if no exception occurred. After a failure the flag stays false and
                // the update is retried.
                DBUtil.insertIntoGlobalConfig("am.iis.server.update.modeofmonitoring","true");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes16::updateWinRMArgsForExistingIISServers()::Exception while updating IIS Server monitor arguments::Message="+e.getMessage());
                e.printStackTrace();
            }finally {
                AMConnectionPool.closeResultSetandPrepStmt(selectRS, updateStatement);
            }
        }
    }
    public void deleteSINCHConfigWhenDisabled()
    {
        // Plugin: delete the config without a condition check.
        // Otherwise: delete the config only if it's disabled.
        try {
            String sinchKey = "am.sms.gateway.sinch";
            if (PluginUtil.isPlugin()) {
                DBUtil.deleteGlobalConfigValue(sinchKey);
            }

            // Applies outside plugin mode, only when the key exists and reads false.
            if (!PluginUtil.isPlugin() && DBUtil.hasGlobalConfigValue(sinchKey) && !DBUtil.getGlobalConfigValueasBoolean(sinchKey)){
                // The gateway is removed before the key. If removal throws, the key remains and
                // the cleanup runs again on the next call.
                SMSGatewayService.removeSMSGateway("SINCH");
                DBUtil.deleteGlobalConfigValue(sinchKey);
            }

        } catch (Exception ex) {
            AMLog.debug("AMServicePackFixes16 :: deleteSinchConfigWhenDisabled :: exception occured : " + ex.getMessage());
            ex.printStackTrace();
        }
    }

}
