/*
 * Loads the OpManager connector settings at startup and then keeps external device data in step on
 * a schedule. Each setting is read from the global configuration table, with connector properties
 * as the fallback. The thread starts only when the OpManager service is configured. Each run does
 * one of two things: the first successful run waits, prunes attributes and interfaces, then does a
 * full update; later runs do an incremental update. Every run then reschedules itself on the
 * "main" scheduler. The static deletedOtherAttribs flag mirrors a global config value, so
 * other-category attributes are removed once per enablement. An exception escaping callMain's
 * outer block shuts the server down.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtConnectorUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.util.RunProcessInterface;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class AMExtProdIntegrationProcess extends Thread implements RunProcessInterface {
    /**
     * Set true at the end of callMain on both the normal and the shutdown path, and reported
     * through isInitialized.
     */
    private boolean initialized = false;
    /**
     * Cleared only after a run finishes without exception. A failed first run therefore repeats
     * the initial delay, the cleanup and the full update on its next scheduled run.
     */
    private boolean firstTime = true;
    /**
     * Stays null if construction in callMain fails, and then run skips both the full and the
     * incremental update.
     */
    private ProdIntegUpdate integ = null;
    /**
     * Static, shared by initOpmConnPropsFromDB, which loads it from global config, and
     * cleanupAttribs, which sets it after deleting.
     */
    private static boolean deletedOtherAttribs = false;
    
@Override
public void callMain(String[] strArr) {
    try {
        // Setup failures are only printed, so the service check and the thread start still happen
        // afterwards.
        try{
            this.integ = new ProdIntegUpdate();
            ExtConnectorUtil.initConnectorProps();
            initOpmConnPropsFromDB();
        }catch(Exception e){
            e.printStackTrace();
        }
        // When OpManager is not configured, run never executes, so nothing is ever scheduled.
        if(ExtProdUtil.isServiceConfigured("OpManager")) {
            start();
        }
    } catch(Exception e){ 
        AMLog.fatal("Integration : Fatal Error : Got Error while extprodintegration Process");
        e.printStackTrace();
        try{ 
            AMErrorPage.writeShutdownInfoAction("Shutting Down Applications Manager through AMExtProdIntegrationProcess Failure");
            ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
        }catch (Exception ex){
            AMLog.fatal("Integration : Error occured when trying to shut down Applications Manager. ", ex);
            ex.printStackTrace();
        }
    }
    initialized = true;
}

/**
 * Resolves three settings and publishes them into static fields of ExtProdUtil and
 * ExtConnectorUtil. Those fields are assigned only if every earlier step succeeds.
 */
private void initOpmConnPropsFromDB(){
    AMLog.debug("AMExtProdIntegrationProcess initprops");
    boolean opmAddDev = false;
    // Default of 12 hours in milliseconds, used when no interval is stored anywhere.
    long synchInterval = 43200000L;
    try{
        if(DBUtil.hasGlobalConfigValue("opmConnector.addDeviceMO.default")){
            //populate props from values in Global Configuration table
            opmAddDev = DBUtil.getGlobalConfigValueasBoolean("opmConnector.addDeviceMO.default");
        }
        // A stored "false" looks the same as a missing value. Each start therefore re-reads both
        // property spellings, and either one being true enables the setting. The result is written
        // back.
        if(!opmAddDev){
            //Values are not set in Global Configuration yet, populate props from connector properties
            opmAddDev = ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.addDeviceMO.default") || ExtConnectorUtil.getConnectorPropertyAsBoolean("opmconnector.addDevicedefault");
            DBUtil.insertOrUpdateGlobalConfigValue("opmConnector.addDeviceMO.default", ""+opmAddDev); //store back to GlobalConfig
        }
        String storedSynchInterval = null;
        if(DBUtil.hasGlobalConfigValue("opmConnector.fullUpdate.interval")){
            //populate props from values in Global Configuration table
            storedSynchInterval = DBUtil.getGlobalConfigValue("opmConnector.fullUpdate.interval");
        }else{
            //Values are not set in Global Configuration yet, populate props from connector properties
            storedSynchInterval = ExtConnectorUtil.getConnectorProperty("opmconnector.fullUpdate.interval");
        }
        // A null or empty value keeps the default. A non-numeric value throws, and the catch below
        // then skips the assignments to the static fields.
        if(storedSynchInterval != null && !storedSynchInterval.equals("")){
                synchInterval = Long.parseLong(storedSynchInterval);
        }
        
        // Removal of other categories data
        deletedOtherAttribs = DBUtil.getGlobalConfigValueasBoolean("opmConnector.deleted.other.attributes");

        // When populate-attributes is on, the persisted flag is reset. If the property is later
        // turned off, cleanupAttribs deletes the attributes again.
        if (deletedOtherAttribs) {
            //Check if populate attributes is set as true in the connector properties
            boolean populateAttrib = ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.populate.attributes");

            //If set as true, the other categories are populated and not deleted
            if (populateAttrib) {
                // Reset the flag, so the categories are deleted again once the property is set back to false
                DBUtil.insertOrUpdateGlobalConfigValue("opmConnector.deleted.other.attributes", "false");
                deletedOtherAttribs = false; // populate full updates
            } 
        }
        ExtProdUtil.opmImportAllDevices = opmAddDev;
        ExtProdUtil.opmConnectorFullUpdateInterval = synchInterval;
        ExtConnectorUtil.isPushEnabled = ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.enable.push.integ");
        
        AMLog.debug("AMExtProdIntegrationProcess opmConnFullUpdateInterval:" + ExtProdUtil.opmConnectorFullUpdateInterval);
        AMLog.debug("AMExtProdIntegrationProcess opmConnAddDev:" + ExtProdUtil.opmImportAllDevices);
        AMLog.debug("AMExtProdIntegrationProcess isPushEnabled:" + ExtConnectorUtil.isPushEnabled);
        AMLog.debug("AMExtProdIntegrationProcess deletedOtherAttribs:" + deletedOtherAttribs);
    }catch(Exception e){
        e.printStackTrace();
    }
}

/**
 * Does nothing when populate-attributes is on or the deletion is already recorded. Events and
 * alerts are removed before the attributes, and the flag is persisted only after both removals. If
 * saving the flag fails, it stays false in memory and in the database.
 */
private void cleanupAttribs() {
    if (ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.populate.attributes")) {
        return;
    }
    if(!deletedOtherAttribs) {
            //Remove unconfigured Events and Alerts, before deleting unconfigured attribs
        ExtProdUtil.removeOtherEventsandAlerts();
        ExtProdUtil.removeOtherAttribs();
        try{
            DBUtil.insertOrUpdateGlobalConfigValue("opmConnector.deleted.other.attributes", "true");
            deletedOtherAttribs = true;
        }catch (Exception e) {
            AMLog.warning("Error in updating opmConnector.deleted.other.attributes value in AM_GLOBALCONFIG");
            e.printStackTrace();
        }
    }
}

/**
 * Runs only when fetching interfaces is disabled. It deletes the interface devices by id and then
 * clears the interface rows in the two external device tables.
 */
private void cleanupInterfaces(){
	if(!ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.fetch.extprod.interfaces")){
		String[] interfaceIds = ExtProdUtil.getAllInterfaceIds();
		if((interfaceIds!=null) && (interfaceIds.length!=0)){
			ExtProdUtil.deleteExtDevice(interfaceIds);
		}
		removeInterfacesFromExtDevTables();
		AMLog.debug("Completed interfaces cleanup");
	}
}

/**
 * The type is scoped to this server, so index 2 gives "OpManager-Interface-2". Router addresses
 * are collected before any row of that type is deleted.
 */
private static void removeInterfacesFromExtDevTables(){
    String interfaceType = "OpManager-Interface-"+ EnterpriseUtil.getManagedServerIndex();
    // The type contains no LIKE wildcard, so this matches the type exactly.
    String ipAddressQuery = "select DISTINCT(IPADDRESS) from ExternalDeviceDetails where TYPE like '"+interfaceType+"'";
    ArrayList<String> ipAddressList = DBUtil.getRowsForSingleColumn(ipAddressQuery);
    String[] ipAddress = ipAddressList.toArray(new String[ipAddressList.size()]);
    if(ipAddress!=null){
        StringBuilder sb = new StringBuilder("delete from ExternalDeviceInterfaceDetails where ROUTERIPADDRESS ");
        // Adds one IN-list placeholder per collected address.
        sb.append(DBQueryUtil.getInPreparedStmt(ipAddress.length));
        PreparedStatement ps = null;
        PreparedStatement ps1 = null;
        String deleteExtDevIntQuery = sb.toString();
        AMLog.debug("[AMExtProdIntegrationProcess]removeInterfacesFromExtDevTables - deleteExtDevQuery - " + deleteExtDevIntQuery);
        try {
            ps = AMConnectionPool.getPreparedStatement(deleteExtDevIntQuery.toString());
            // JDBC parameters are 1-based, so parameter i takes element i-1.
            for (int i = 1; i <= ipAddress.length; i++) 
            {
                ps.setString(i, ipAddress[i-1]);
            }
            AMConnectionPool.executeUpdateStmt(ps);
            ps1 = AMConnectionPool.getPreparedStatement("delete from ExternalDeviceDetails where TYPE like ?");
            ps1.setString(1, interfaceType);
            AMConnectionPool.executeUpdateStmt(ps1);
            // On a managed server, both deletes are also recorded with their parameter values and
            // types.
            if (EnterpriseUtil.isManagedServer()) {
                String[] ipAddressTypes = new String[ipAddress.length];
                Arrays.fill(ipAddressTypes,"string");
                EnterpriseUtil.addUpdateQueryToFile(deleteExtDevIntQuery, ipAddress, ipAddressTypes);
                EnterpriseUtil.addUpdateQueryToFile("delete from ExternalDeviceDetails where TYPE like ?", new String[]{interfaceType},new String[]{"string"});
            }
        } catch(Exception e) {
            AMLog.fatal("Exception while deleting interfaces",e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
            AMConnectionPool.closePreparedStatement(ps1);
        }
    }
}

/**
 * Becomes true once callMain returns, whether or not the thread was started.
 */
@Override
public boolean isInitialized() {
    return initialized;
}

/**
 * Empty: neither the thread nor the scheduled task is stopped here.
 */
@Override
public void shutDown() {
}

/**
 * One cycle: either the first full sync or an incremental update, followed by RCA for associated
 * monitor groups and rescheduling.
 */
@Override
public void run() {
    long startTime = System.currentTimeMillis();
    // 300 seconds. This is the value used for the next-run time when an exception occurs before
    // the configured interval is read.
    int pollInterval = 5 * 60;
    String dcMessage = "No Message";
    AMLog.debug("Integration : AMExtProdIntegration Process StartTime :" + new Date(startTime) );
    try{
        if(firstTime){
            if(ExtProdUtil.isServiceConfigured("OpManager")) {
                //Add a wait of 5 minutes (1 minute when push is enabled) before the first full update
                int initDelay = 5 * 60 * 1000;
                if(ExtConnectorUtil.isPushEnabled) {
                    initDelay = 60 * 1000;
                }
                Thread.sleep(initDelay);
                // Cleanup runs before fullUpdate, so the full update works on already pruned data.
                if(integ != null) {
                        cleanupAttribs();
                        cleanupInterfaces();
                        integ.fullUpdate();
                    }
            }
            // Runs on the first cycle even if OpManager is not configured, and its errors are
            // swallowed.
            try{
                if(PluginUtil.isPlugin()){
                    AMLog.debug("AMExtProdIntegrationProcess - calling getOPMAPIKeyFromOpManagerDB");
                    PluginUtil.getPluginAuthTokenFromOpManagerDB();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // The configured interval is in minutes, so 10 becomes 600 seconds.
        pollInterval = Constants.getExtProdPollInt() * 60; //convert to seconds
        // The first cycle already did a full update, so the incremental update runs only on later
        // cycles.
        if(integ != null && !firstTime)  {
            integ.update();
        } 
        if(firstTime){
            firstTime = false;
        } 
    }catch(Exception e){
        dcMessage = "FATAL ERROR - CAUGHT THROWABLE. Will try again after sometime. ";
        e.printStackTrace();
        // The return still runs the finally block, so the task is rescheduled and the message
        // gains the next-run time.
        return;
    }finally{	
        try {
            // Applied after every cycle, whether it succeeded or failed.
            FaultUtil.applyRCAForExtProdDeviceAssociatedMonitorGroups();
        }catch (Exception e){
            e.printStackTrace();
        }
        long endTime = System.currentTimeMillis();
        AMLog.debug("Integration : Fetching Process Initializing EndTime :" + new Date(endTime) + " Time taken " +(endTime-startTime) + " ms.");
        Date date = new Date();
        // With 600 seconds, the next run is now + 600000 ms.
        date = new Date(date.getTime()+((pollInterval)*1000));
        dcMessage += " Next data collection at "+date;
        AMLog.debug("Integration : ProdIntegThread ended in " + (endTime - startTime) + " ms. DC Message : " + dcMessage );
        // Schedules this same object again, so the cycle repeats for as long as the scheduler runs
        // it.
        Scheduler.getScheduler("main").scheduleTask(this, date);
    }
}
}
