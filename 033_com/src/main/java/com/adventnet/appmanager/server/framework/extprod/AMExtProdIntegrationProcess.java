/*
 * Runs the OpManager connector integration as a repeating scheduled task. callMain copies
 * connector settings from AM_GLOBALCONFIG or the connector properties into static fields of
 * ExtProdUtil and ExtConnectorUtil, then starts the thread only when the OpManager service is
 * configured. The first run waits, removes the attribute and interface data that the settings
 * exclude, and does a full update; later runs do incremental updates. Each run applies RCA to the
 * monitor groups and reschedules itself on the main scheduler, whether or not it failed. The
 * firstTime and deletedOtherAttribs flags carry state between runs, and between setup and cleanup.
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
import java.util.Date;

public class AMExtProdIntegrationProcess extends Thread implements RunProcessInterface {

    /**
     * Set true at the end of callMain on both the success and the failure path, since the outer
     * catch does not return.
     */
    private boolean initialized = false;
    /**
     * Stays true until a run gets through its try block without error, and selects the delayed
     * cleanup and full update path instead of the incremental update.
     */
    private boolean firstTime = true;
    private ProdIntegUpdate integ = null;
	/**
	 * Static copy of the opmConnector.deleted.other.attributes global config value, so the
	 * one-time removal stays recorded across instances.
	 */
	private static boolean deletedOtherAttribs = false;
    
    public void callMain(String args[]) {
        try {
        	try {
        		// If construction throws, integ stays null and run skips the cleanup and every
        		// update.
        		integ = new ProdIntegUpdate();
        		ExtConnectorUtil.initConnectorProps();   
        		//Load the OPM connector settings and persist them in AM_GLOBALCONFIG
        		initOpmConnPropsFromDB();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
            if (ExtProdUtil.isServiceConfigured("OpManager")) {
                start();
            }
        } catch (Exception ex) {
        	AMLog.fatal("Integration : Fatal Error : Got Error while extprodintegration Process");
            ex.printStackTrace();
            
            try {
            	AMErrorPage.writeShutdownInfoAction("Shutting Down Applications Manager through AMExtProdIntegrationProcess Failure");
				ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
			} catch (Exception e) {
				AMLog.fatal("Integration : Error occured when trying to shut down Applications Manager. ",e);
				e.printStackTrace();
			}
        }
        
        initialized = true;
    }
    
    /**
     * Each setting is taken from the global config table first and from the connector properties
     * second, and the results go into static fields. The default interval is 720 minutes:
     * 720*60*1000 = 43,200,000 ms, used when neither source has a value.
     */
    private void initOpmConnPropsFromDB(){
    	AMLog.debug("AMExtProdIntegrationProcess initprops");
    	 boolean opmAddDev = false;
		 long synchInterval = 720*60*1000L;
		 String storedSynchInterval = null;
    	try {
    		if(DBUtil.hasGlobalConfigValue("opmConnector.addDeviceMO.default")) {
    			opmAddDev = DBUtil.getGlobalConfigValueasBoolean("opmConnector.addDeviceMO.default");
    		}
    		
    		// A stored false is treated like a missing value. Both property key spellings are
    		// checked again and the result is written back, so a true in the properties overrides
    		// a stored false.
    		if(!opmAddDev) {
    			opmAddDev = ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.addDeviceMO.default") || ExtConnectorUtil.getConnectorPropertyAsBoolean("opmconnector.addDevicedefault");
    			DBUtil.insertOrUpdateGlobalConfigValue("opmConnector.addDeviceMO.default", opmAddDev+"");
    		}
    		
    		if(DBUtil.hasGlobalConfigValue("opmConnector.fullUpdate.interval")) {
    			storedSynchInterval = DBUtil.getGlobalConfigValue("opmConnector.fullUpdate.interval");
    		} else {
    			storedSynchInterval = ExtConnectorUtil.getConnectorProperty("opmconnector.fullUpdate.interval");
    		}
    		// The value is parsed as milliseconds with no unit conversion. A non-numeric value
    		// throws, which skips every assignment below and leaves the static fields unchanged.
    		if(storedSynchInterval != null && !storedSynchInterval.equals("")) {
    			synchInterval = Long.parseLong(storedSynchInterval);
             }
    		
    		deletedOtherAttribs = DBUtil.getGlobalConfigValueasBoolean("opmConnector.deleted.other.attributes");
    		// When attributes were deleted earlier but population is now enabled, the flag is
    		// reset, so disabling it later triggers the deletion again.
    		if(deletedOtherAttribs){
    			boolean populateAttrib = ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.populate.attributes");
    			if(populateAttrib){
    				DBUtil.insertOrUpdateGlobalConfigValue("opmConnector.deleted.other.attributes", "false");
    				deletedOtherAttribs = false;
    			}
    		}
    		ExtProdUtil.opmImportAllDevices = opmAddDev;
 			ExtProdUtil.opmConnectorFullUpdateInterval = synchInterval;
 			ExtConnectorUtil.isPushEnabled = ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.enable.push.integ");
 			
 			AMLog.debug("AMExtProdIntegrationProcess opmConnFullUpdateInterval:"+ExtProdUtil.opmConnectorFullUpdateInterval); 
 			AMLog.debug("AMExtProdIntegrationProcess opmConnAddDev:"+ExtProdUtil.opmImportAllDevices);
 			AMLog.debug("AMExtProdIntegrationProcess isPushEnabled:"+ExtConnectorUtil.isPushEnabled);
 			AMLog.debug("AMExtProdIntegrationProcess deletedOtherAttribs:"+deletedOtherAttribs);
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    /**
     * Deletes the other attributes, events and alerts only while population is off and they are
     * not already deleted, then persists the flag so restarts skip it. If the persist fails, the
     * in-memory flag stays false.
     */
    private void cleanupAttribs(){
    	if(!ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.populate.attributes") && !deletedOtherAttribs){
    		//Remove the other attributes, events and alerts once when they are not to be populated
    		ExtProdUtil.removeOtherEventsandAlerts();
    		ExtProdUtil.removeOtherAttribs();
			try{
    			DBUtil.insertOrUpdateGlobalConfigValue("opmConnector.deleted.other.attributes", "true");
    			deletedOtherAttribs = true;
    		} catch (Exception e1){
    			AMLog.warning("Error in updating opmConnector.deleted.other.attributes value in AM_GLOBALCONFIG");
    			e1.printStackTrace();
    		}
    	}
    }

    /**
     * Only runs when interface fetching is disabled. ExtProdUtil deletes the interface devices
     * first, then the external device table rows are removed.
     */
    private void cleanupInterfaces() {
        if(!ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.fetch.extprod.interfaces")) {
            String[] interfaceIds = ExtProdUtil.getAllInterfaceIds();
            if(interfaceIds != null && interfaceIds.length != 0) {
                ExtProdUtil.deleteExtDevice(interfaceIds);
            }
            removeInterfacesFromExtDevTables();
            AMLog.debug("Completed interfaces cleanup");
        }
    }

    /**
     * The TYPE value carries the managed server index; for example, index 3 gives
     * OpManager-Interface-3. IPs are collected first because ExternalDeviceInterfaceDetails is
     * matched by router IP. Its rows must therefore be deleted before the ExternalDeviceDetails
     * rows that supply those IPs.
     */
    private static void removeInterfacesFromExtDevTables() {
        String interfaceType = "OpManager-Interface-"+ EnterpriseUtil.getManagedServerIndex();
        String ipAddressQuery = "select DISTINCT(IPADDRESS) from ExternalDeviceDetails where TYPE like '"+interfaceType+"'";
        ArrayList<String> ipAddressList = DBUtil.getRowsForSingleColumn(ipAddressQuery);
        String[] ipAddress = ipAddressList.toArray(new String[ipAddressList.size()]);
        if(ipAddress != null){
            StringBuilder deleteQueryBuilder = new StringBuilder("delete from ExternalDeviceInterfaceDetails where ROUTERIPADDRESS IN (");
            StringBuilder sb = new StringBuilder("delete from ExternalDeviceInterfaceDetails where ROUTERIPADDRESS ");
            // Builds the IN clause with one placeholder per IP, and the 1-based loop below fills
            // them.
            sb.append(DBQueryUtil.getInPreparedStmt(ipAddress.length));
            PreparedStatement ps = null;
            PreparedStatement ps1 = null;
            String deleteExtDevIntQuery = sb.toString();
            AMLog.debug("[AMExtProdIntegrationProcess]removeInterfacesFromExtDevTables - deleteExtDevQuery - " + deleteExtDevIntQuery);
            try {
                ps = AMConnectionPool.getPreparedStatement(deleteExtDevIntQuery.toString());
                for(int i = 1; i <= ipAddress.length; i++ ){
                    ps.setString(i, ipAddress[i-1]);
                }
                AMConnectionPool.executeUpdateStmt(ps);
                ps1 = AMConnectionPool.getPreparedStatement("delete from ExternalDeviceDetails where TYPE like ?");
                ps1.setString(1, interfaceType);
                AMConnectionPool.executeUpdateStmt(ps1);
                // On a managed server the same deletes are also written as literal SQL through
                // addUpdateQueryToFile, because file entries carry no bound parameters. This is
                // reached only after both statements have executed.
                if(EnterpriseUtil.isManagedServer()){
                    // IP addresses are string values and must be quoted in the query
                    StringBuilder quotedIps = new StringBuilder();
                    for(String ip : ipAddressList){
                        if(quotedIps.length() > 0){
                            quotedIps.append(", ");
                        }
                        // Doubling single quotes keeps a quote inside the literal; for example,
                        // a'b becomes 'a''b'.
                        quotedIps.append("'").append(String.valueOf(ip).replace("'", "''")).append("'");
                    }
                    deleteQueryBuilder.append(quotedIps).append(")");
                    String deleteQuery1 = deleteQueryBuilder.toString();
                    String deleteQuery2 = "delete from ExternalDeviceDetails where TYPE like '"+interfaceType+"'";
                    EnterpriseUtil.addUpdateQueryToFile(deleteQuery1);
                    EnterpriseUtil.addUpdateQueryToFile(deleteQuery2);
                }
            }catch (Exception e) {
                AMLog.fatal("Exception while deleting interfaces", e);
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
                AMConnectionPool.closePreparedStatement(ps1);
            }
        }
    }

	public boolean isInitialized() {
        return initialized;
    }

    public void shutDown() {
    }

    /**
     * One scheduler cycle. pollInterval is in seconds: getExtProdPollInt() minutes times 60, so 10
     * gives 600. If an error occurs before that assignment, the default of 300 seconds is used for
     * the next schedule.
     */
    public void run() {
        long startTime = System.currentTimeMillis();
        int pollInterval = 300;
        String dcMessage = "No Message";
        AMLog.debug("Integration : AMExtProdIntegration Process StartTime :" + new Date(startTime));
        try {
            try {
                if (firstTime) {
                    if (ExtProdUtil.isServiceConfigured("OpManager")) {
                        // The first run waits 5 minutes, or 1 minute when push integration is
                        // enabled.
                        int initDelay = 5 * 60 * 1000;
                        if (ExtConnectorUtil.isPushEnabled) {
                            initDelay = 1 * 60 * 1000;

                        }
                        Thread.sleep(initDelay);
						if(integ != null){
							cleanupAttribs();
                            cleanupInterfaces();
							integ.fullUpdate();
						}
                    }
                    try {
                    	// The plugin auth token lookup runs on the first run even when OpManager
                    	// is not configured. Its errors are caught here so they cannot stop the
                    	// rest of the run.
                    	if(PluginUtil.isPlugin()) {
                    		AMLog.debug("AMExtProdIntegrationProcess - calling getOPMAPIKeyFromOpManagerDB");
                    		PluginUtil.getPluginAuthTokenFromOpManagerDB();
                    	}
                    } catch (Exception e) {
                    	e.printStackTrace();
        	        }
                }
                pollInterval = Constants.getExtProdPollInt() * 60;
                // The update is incremental only after the first run, because the first run
                // already did a full update.
                if (integ != null && !firstTime) {
                    integ.update();
                }
                // Cleared only when nothing above threw, so a failed first run is repeated as a
                // first run at the next schedule.
                if (firstTime) {
                    firstTime = false;
                }
            } catch (Exception e) {
                dcMessage = "FATAL ERROR - CAUGHT THROWABLE. Will try again after sometime. ";
                e.printStackTrace();
            }
        } finally {
        	try {
        		FaultUtil.applyRCAForExtProdDeviceAssociatedMonitorGroups();
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
            long endTime = System.currentTimeMillis();
            AMLog.debug("Integration : Fetching Process Initializing EndTime :" + new Date(endTime) + " Time taken " + (endTime - startTime) + " ms.");
            Date date = new Date();
            date = new Date(date.getTime() + (pollInterval * 1000));
            dcMessage = dcMessage + " Next data collection at " + date;
            AMLog.debug("Integration : ProdIntegThread ended in " + (endTime - startTime) + " ms. DC Message : " + dcMessage);
            // Rescheduling in finally keeps the cycle going after failures. The same object runs
            // again, so firstTime and integ carry over.
            Scheduler.getScheduler("main").scheduleTask(this, date);
        }
    }
}
