/*
 * Runs one Active Directory auto discovery pass and then an optional MSSQL-specific discovery
 * pass, keeping every count and the status in static fields that the static getters expose. run()
 * first configures DiscoveryConstants and fetches the device map from AutoDiscovery. It then
 * queues one ADServerAdditionThread per usable device on a scheduler, and those tasks hand
 * application discovery to a shared fixed thread pool. After the scheduler drains, the domain
 * controller is queued on the same pool, the pool is shut down and awaited, and
 * applicationSpecificDiscovery runs only if plugin discovery is still below its target. Counts are
 * copied from DeviceCount at the end, and updateStatusInMETrack records the error messages and
 * metrics under the "ADDM" key.
 */
package com.adventnet.appmanager.server.framework.rediscovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.Discovery;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.appmanager.server.discovery.PerformRemoteDiscovery;
import com.adventnet.appmanager.server.discovery.PluginDiscoveryServerAdditionThread;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.mssql.discovery.SQLDiscovery;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.itom.discovery.AutoDiscovery;
import com.calvodex.itom.discovery.DiscoveryConstants;
import com.calvodex.metrack.util.TrackerErrorUtil;
import com.calvodex.metrack.util.TrackerUtil;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

/**
 * Runs one Active Directory auto discovery pass on its own thread. Results are kept in static
 * fields, so every instance shares them and the static getters read the latest run. Status moves
 * from "Not started" to "started", then "completed", "ZeroServers" or "failed".
 */
public class ItomDiscovery extends Thread{

    /**
     * Process working directory, used both for the itomdiscovery conf path and for deriving
     * LOG_DIRECTORY.
     */
    private static String rootDir = System.getProperty("user.dir"); // NO I18N
    /**
     * Instance field so that the outer catch in run() can stop and clean up the scheduler when the
     * run fails partway.
     */
    Scheduler discoverySchedule;
    Scheduler performDataCollection;
    private static String status = "Not started"; // NO I18N
    /**
     * Cap on devices added per run; it is passed to DeviceCount, whose check ends the device loop
     * once the cap is reached.
     */
    private static int totalDeviceCount = 50;
    private static int deviceCountfromAD = 0;
    private static int addedDeviceCount = 0;
    private static int failedDeviceCount = 0;
    private static int unknownDeviceCount = 0;
    /**
     * Size of the pool shared by every ADServerAdditionThread and the domain controller discovery
     * task.
     */
    private static int threadCountForApplicationDiscovery = 30;
    private static int totalMSSQLServersDiscovered = 0;
    
    /**
     * Reads the value left by the latest run; it is reset to 0 at the start of run() and set after
     * duplicate removal in applicationSpecificDiscovery.
     */
    public static int getTotalMSSQLServersDiscovered() {
    	return totalMSSQLServersDiscovered;	
    }
    
    private static int totalMSSQLAppAdded = 0;
    
    public static int getTotalMSSQLAppAdded() {
    	return totalMSSQLAppAdded;
    }
    
    public static void setTotalMSSQLAppAdded(int totalMSSQLAppAdded) {
		ItomDiscovery.totalMSSQLAppAdded = totalMSSQLAppAdded;
	}
    
    /**
     * "DC_SUCCESS" means the MSSQL pass reported no error; any other text is an error message and
     * is appended to the tracker error log.
     */
    private static String mssqlDcMsg = "DC_SUCCESS";

    public static String getMssqlDcMsg() {
        return mssqlDcMsg;
    }

    /**
     * Cuts rootDir at its last "\working" segment and appends logs, e.g. C:\App\working becomes
     * C:\App\logs\ on Windows; the AD discovery logger writes here and updateStatusInMETrack reads
     * itomdiscoveryout.log from it.
     */
    private static final String LOG_DIRECTORY = rootDir.substring(0, rootDir.lastIndexOf("\\working")) + File.separator +"logs"+File.separator;

    @Override
    public void run() {
        try {
            long startTime = System.currentTimeMillis();
            // The MSSQL message and server count are static and shared, so they are reset here to
            // keep a previous run's values from leaking into this run's report.
            mssqlDcMsg = "DC_SUCCESS";
            totalMSSQLServersDiscovered = 0;
            AMLog.logDiscoveryInfo("Auto Discovery : Auto Discovery started ");
            


            DocumentBuilder dBuilder = SecurityUtil.getDocumentBuilder();

            // DiscoveryConstants must be fully configured (XML builder, conf path, log path,
            // properties) before AutoDiscovery is created, because its settings are held
            // statically there.
            DiscoveryConstants.setXmlDocumentBuilder(dBuilder);
            DiscoveryConstants.setConfFP(rootDir +java.io.File.separator+"conf"+java.io.File.separator+"itomdiscovery");
            DiscoveryConstants.setLoggerFP(LOG_DIRECTORY);
            DiscoveryConstants.initiateProperties();
            // Status becomes "started" only after configuration succeeds; an exception before this
            // line takes status straight from "Not started" to "failed".
            status = "started"; // NO I18N
            AutoDiscovery autoDiscovery = new AutoDiscovery();
            Map<String,Properties> deviceMap = autoDiscovery.permformADDiscovery();
            deviceCountfromAD = deviceMap.size();
            AMLog.logDiscoveryInfo("Auto Discovery : Device count returned from ItomDiscoveryUtil : "+deviceCountfromAD);
            // The profile ID is shared by every addition task and by the MSSQL pass, and it is
            // used at the end to store the end time and scan summary.
            long discoveryID = DiscoveryUtil.createAutoDiscoveryProfile();
            int threadCount = 15;
            // The timestamp suffix gives each run's scheduler a distinct name.
            discoverySchedule = Scheduler.createScheduler("ADDiscovery_"+System.currentTimeMillis(), threadCount);
            discoverySchedule.start();
            DeviceCount deviceCount = new DeviceCount(totalDeviceCount);
            ExecutorService executorSeviceForApplicationDiscovery = Executors.newFixedThreadPool(threadCountForApplicationDiscovery);
            DiscoveryUtil discUtil = new DiscoveryUtil();
            for (Map.Entry entry : deviceMap.entrySet()) {
                Properties adDetails = (Properties)entry.getValue();
                String type = adDetails.getProperty("DeviceType");
                // A missing or "unknown" device type is counted as unknown and never scheduled.
                if (type != null && !type.equalsIgnoreCase("unknown")) {
                    if (type.toLowerCase().contains("windows")) {
                        // Windows types are mapped through the "WMI" mapping; a device whose
                        // mapping yields "unknown" is dropped without being counted anywhere.
                        String deviceTypeSupportedByAPM = discUtil.convertWindowsTypeToAPMSupportedType("WMI", type);
                        AMLog.logDiscoveryInfo("Auto Discovery : Discovered Device details : " + adDetails + ", APM type : " + deviceTypeSupportedByAPM);
                        if (!deviceTypeSupportedByAPM.equalsIgnoreCase("unknown")) {
                            adDetails.setProperty("DeviceType", deviceTypeSupportedByAPM);
                            discoverySchedule.scheduleTask(new ADServerAdditionThread(adDetails, deviceCount, discoveryID, executorSeviceForApplicationDiscovery), new Date(System.currentTimeMillis()));
                        }
                    } else {
                        discoverySchedule.scheduleTask(new ADServerAdditionThread(adDetails, deviceCount, discoveryID, executorSeviceForApplicationDiscovery), new Date(System.currentTimeMillis()));
                    }
                } else {
                    deviceCount.incrementUnknownDeviceCount();
                    AMLog.logDiscoveryInfo("Auto Discovery : Server's device type is unknown hence not added. Server details : " + adDetails);
                }
                // Runs after every entry, skipped or not, so the loop ends as soon as DeviceCount
                // reports that the cap has been reached.
                if (!deviceCount.checkAddedAndTotalDeviceCount()) {
                    AMLog.logDiscoveryInfo("Auto Discovery : " + deviceCount.getTotalDeviceCount() + " devices are already added, hence comming out of auto discovery");
                    break;
                }
            }

            // Polls once a second while scheduled addition tasks are active, giving up after 500
            // iterations (about 500 seconds) so the run can still finish.
            for (int loopcount=1 ; (discoverySchedule.getActiveThreads() > 0) && (loopcount <= 500)  ; loopcount++ ) {
                Thread.sleep(1000);
            }
            try {
                discoverySchedule.stopThis();
                discoverySchedule.cleanUp();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            try {
                // The domain controller is discovered as an ActiveDirectory application with PORT
                // -1 and no credential list, and continueAfterAppDiscovery is false so that no
                // further discovery follows.
                Properties props = new Properties();
                String primaryDomainController = DiscoveryUtil.getPrimaryDomainController();
                props.setProperty("IPADDRESS", primaryDomainController);
                props.setProperty("PORT", "-1");
                props.setProperty("TYPE", "ActiveDirectory");
                props.put("discInstance", new Discovery());
                props.setProperty("credentialListAsString", "");
                props.setProperty("addedTrough", "knownFromNetstat");
                props.setProperty("isMonitorProcessBased", "true");
                props.put("continueAfterAppDiscovery", Boolean.FALSE);
                props.setProperty("discoveryType", "AutoDiscovery");
                // This must be queued before shutdown() below, because an ExecutorService rejects
                // new tasks once it has been shut down.
                executorSeviceForApplicationDiscovery.execute(new PerformRemoteDiscovery(props));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Waits one minute per device fetched from AD plus one for the domain controller
            // discovery, capped at 60.
            int timeout = Math.min(deviceCountfromAD + 1, 60);

            // shutdown() lets queued addition and domain controller tasks finish; if they outlast
            // the timeout, or the wait is interrupted, shutdownNow() interrupts the ones still
            // running.
            executorSeviceForApplicationDiscovery.shutdown();
            try {
                if( !executorSeviceForApplicationDiscovery.awaitTermination( timeout, TimeUnit.MINUTES ) ){
                    AMLog.logDiscoveryInfo("Auto Discovery : Application discovery timeout ");
                    executorSeviceForApplicationDiscovery.shutdownNow();
                }
            } catch( InterruptedException ex ) {
                AMLog.logDiscoveryInfo("Auto Discovery : Application discovery timeout ");
                executorSeviceForApplicationDiscovery.shutdownNow();
            }
           
            Properties prop = discUtil.getDefaultPortDetails();
            int totalAppAddedinAD = PluginDiscoveryServerAdditionThread.getTotalApplicationsAdded();
            // MSSQL-specific discovery runs only while the plugin addition total is still below
            // the configured target, e.g. 12 added against a target of 20.
            if(totalAppAddedinAD < AMAutomaticPortChanger.getTotalServerToAddForPluginDiscovery()) {
            	AMLog.logDiscoveryInfo("Application specific discovery starts!!");
            	applicationSpecificDiscovery(prop, discoveryID+"");           	
            }
            // The difference in the static plugin total counts apps added by the MSSQL pass alone,
            // e.g. 12 before and 15 after gives 3.
            totalMSSQLAppAdded = PluginDiscoveryServerAdditionThread.getTotalApplicationsAdded() - totalAppAddedinAD;
            addedDeviceCount = deviceCount.getAddedDeviceCount();
            failedDeviceCount = deviceCount.getFailedDeviceCount();
            unknownDeviceCount = deviceCount.getUnknownDeviceCount();
            // "completed" requires at least one added device; a run that added only applications
            // still ends as "ZeroServers".
            if(addedDeviceCount> 0) {
                status = "completed"; // NO I18N
            } else {
                status = "ZeroServers"; // NO I18N
            }
            long endTime = System.currentTimeMillis();
            // The summary stores the cumulative plugin application total, which includes apps
            // added by the MSSQL pass.
            discUtil.updateEndTimeAndScanSummaryForDiscoveryProfile(endTime, addedDeviceCount , PluginDiscoveryServerAdditionThread.getTotalApplicationsAdded(), discoveryID);
            updateStatusInMETrack(startTime, endTime);
            AMLog.logDiscoveryInfo("Auto Discovery : Auto Discovery Ended within " + (endTime-startTime));
        }
        catch (Exception e) {
            // Any exception ends the run, and status becomes "failed".
            status = "failed"; // NO I18N
            e.printStackTrace();
            if (discoverySchedule != null) {
                try {
                    discoverySchedule.stopThis();
                    discoverySchedule.cleanUp();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Builds a tracker error message from the latest run's static counts, then records the server,
     * app, time and MSSQL metrics under "ADDM" whether or not an error was found.
     */
    private void updateStatusInMETrack(long startTime, long endTime) {
        StringBuilder statusMsg = new StringBuilder();
        // With zero devices from AD, the cause is read from the AD discovery log: each
        // "FetchAllComputers ->" line that lacks "AD Binding successful" adds one message, so
        // several failing lines add several messages.
        if (deviceCountfromAD == 0) {
            String filepath = LOG_DIRECTORY + "itomdiscoveryout.log";
            try (Stream<String> lines = Files.lines(Paths.get(filepath))) {
                lines
                        .filter(s -> s.contains("FetchAllComputers ->"))
                        .forEach(s -> {
                            String msg = StringUtils.substringAfter(s, "FetchAllComputers ->");
                            if (msg.indexOf("AD Binding successful") == -1) {
                                if (msg.indexOf("ExecuteADSearch failed") != -1) {
                                    statusMsg.append("AD Auto Discovery: Error with AD Search."+"\n");
                                }
                                else if (msg.indexOf("Error while initiating JNI constants") != -1) {
                                    statusMsg.append("AD Auto Discovery: Error while initiating JNI constants."+"\n");
                                }
                                else {
                                    statusMsg.append("AD Auto Discovery: AD binding failed."+"\n");
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (addedDeviceCount == 0) {
            statusMsg.append("AD Auto Discovery: No monitors added via AD Auto Discovery. Devices fetched from AD: ").append(deviceCountfromAD)
                    .append(". Not pingable devices:").append(failedDeviceCount).append(". Unknown devices:").append(unknownDeviceCount).append(".Added Devices:"+addedDeviceCount);
        }
        
        if(!mssqlDcMsg.equals("DC_SUCCESS")) {        	
        	statusMsg.append("SQLAutoDiscovery :"+mssqlDcMsg);
        }
        
        // The error log entry is written only when at least one message was collected.
        if (!"".equals(statusMsg.toString())) {
            TrackerErrorUtil.insertErrorLogDetails(statusMsg.toString(),"ADDM");
        }
        TrackerUtil.insertMetrackDetails("AutoDiscoveredServers",String.valueOf(addedDeviceCount),"ADDM"); //NO I18N
        TrackerUtil.insertMetrackDetails("AutoDiscoveredApps", String.valueOf(PluginDiscoveryServerAdditionThread.getTotalApplicationsAdded()),"ADDM");
        TrackerUtil.insertMetrackDetails("TotalAutoDiscoveredMonitors", String.valueOf(addedDeviceCount+ PluginDiscoveryServerAdditionThread.getTotalApplicationsAdded()),"ADDM");
        TrackerUtil.insertMetrackDetails("AutoDiscoveryStartTime", TrackerUtil.convertToMETrackerTimestamp(startTime),"ADDM");
        TrackerUtil.insertMetrackDetails("AutoDiscoveryEndTime",TrackerUtil.convertToMETrackerTimestamp(endTime),"ADDM");
        TrackerUtil.insertMetrackDetails("TimeTakenForAutoDiscovery", String.valueOf(TrackerUtil.getTimeDifferenceInSeconds(startTime, endTime)),"ADDM");
        // The inner String.valueOf already produces a String, so the outer call returns the same
        // text.
        TrackerUtil.insertMetrackDetails("TotalSQLServersDiscovered", String.valueOf(String.valueOf(totalMSSQLServersDiscovered)),"ADDM");
        TrackerUtil.insertMetrackDetails("MonitorsAddedViaSQLDiscovery", String.valueOf(String.valueOf(totalMSSQLAppAdded)),"ADDM");
    }

    public static String getStatus() {
        return status;
    }
    
    /**
     * Strips everything from the first backslash (the instance part) and trims, keeping the first
     * occurrence in order; e.g. {"DB1\SQLEXPRESS", " DB1", "DB2"} becomes {"DB1", "DB2"}.
     */
    private static String[] removeDuplicates(String[] list) {
        String[] resultList = null;
        ArrayList<String> arraylist = new ArrayList<String>();
        // An exception partway keeps the servers gathered so far; only when nothing was gathered,
        // as with empty input, is the original array returned.
        try {
            for (int i = 0; i < list.length; i++) {
                String server = list[i];
                if(server.contains("\\")) {
                    server = server.substring(0, server.indexOf("\\"));
                }
                if (!arraylist.contains(server.trim())) {
                    arraylist.add(server.trim());
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if(arraylist.size() == 0) {
            return list;
        }
        String[] array = new String[arraylist.size()];
        resultList = arraylist.toArray(array);
        return resultList;
    }
    
    public static void applicationSpecificDiscovery(Properties prop, String discoveryID) {
    	// Runs only when "MSSQL-DB-server" is among the applications to add and the auto discovery
    	// type is "enable"; the same key selects the default ports from prop.
    	if(AMAutomaticPortChanger.getOrderOfApplicationsToBeAdded().contains("MSSQL-DB-server") && AMAutomaticPortChanger.getAutoDiscoveryType().equals("enable")) {
    		String ports = prop.getProperty("MSSQL-DB-server");
    		String[] servers = discoverMSSQLServers(ports, discoveryID);
    		servers = removeDuplicates(servers);
    		// Counted after duplicate removal, so two instances on one host count as one server.
    		totalMSSQLServersDiscovered = servers.length;
    		AMLog.logDiscoveryInfo("MSSQL Discovery : Unique servers list : "+Arrays.toString(servers));
    		if(servers.length > 0) {
    			performApplicationSpecificDiscovery(servers,ports, "MSSQL-DB-server", discoveryID);
    		}        	
    	}
    }
    
    /**
     * Returns an empty array when nothing is found or an error occurs, and records any error text
     * in mssqlDcMsg for the tracker report.
     */
    private static String[] discoverMSSQLServers(String ports,String discoveryID) {
		AMLog.logDiscoveryInfo("DiscoverMSSQLServers");
		// Empty default so callers can read length without a null check.
		String[] servers = new String[0];
		try {
			SQLDiscovery sqlDiscovery = new SQLDiscovery();
			String sqlServers = sqlDiscovery.getSQLServers();
			AMLog.logDiscoveryInfo("Discovery : Output from MsSQL Network Discovery : "+sqlServers);
			if(sqlServers!=null) {
				if(sqlServers.contains("SQL_ERROR")) {
					String errorMsg = "";
					if(sqlServers.indexOf("Return Code") != -1) {
						// Keeps the text from "Return Code" up to, but not including, the final
						// character of the output.
						errorMsg = sqlServers.substring(sqlServers.indexOf("Return Code"),sqlServers.length()-1);
					}
					AMLog.logDiscoveryInfo("SQLDiscovery : Error msg : "+errorMsg);
					mssqlDcMsg = errorMsg;									
				} else if((sqlServers.indexOf("Server={")!=-1) && (sqlServers.indexOf("}")!=-1))
				{
					// Skips the 8 characters of "Server={" and stops at the first "}", e.g.
					// "Server={DB1,DB2}" gives "DB1,DB2".
					sqlServers = sqlServers.substring(sqlServers.indexOf("Server={")+8, sqlServers.indexOf("}"));
					AMLog.logDiscoveryInfo("Discovery : Automatically discovered MsSQL Servers in Network : "+sqlServers);					
				}
			}		
			// Output without braces is split as it stands; an error output leaves the empty
			// default array.
			if((sqlServers != null) && (sqlServers.length() > 0) && !sqlServers.contains("SQL_ERROR")) {
				servers = sqlServers.split(",");
			}
		}
		catch (Exception e) {
			AMLog.logDiscoveryInfo("Discovery : Error in MsSQL Network Discovery. Error Message : "+e.getMessage());
			mssqlDcMsg = e.getMessage();
			e.printStackTrace();
		}
		return servers;
	}
    
	/**
	 * Queues one PerformRemoteDiscovery per server on a pool sized from the remaining application
	 * allowance, then waits for the pool with a bounded timeout.
	 */
	private static void performApplicationSpecificDiscovery(String servers[],String ports, String type,String discoveryID) {
		int threadCount = 15;
		// Nothing is queued when the plugin target has already been reached.
		int remainingApplicationCount = AMAutomaticPortChanger.getTotalServerToAddForPluginDiscovery() - PluginDiscoveryServerAdditionThread.getTotalApplicationsAdded();
		if(remainingApplicationCount > 0) {
			// An even remainder r gives (r-1)/2 threads and an odd one gives r/2, e.g. 10 gives 4
			// and 7 gives 3; remainders of 1 or 2 give 0, which the next line raises to the
			// minimum of 1.
			int threadCountApp = remainingApplicationCount % 2 == 0 ? (remainingApplicationCount-1)/2 : remainingApplicationCount/2;
			threadCountApp = threadCountApp > 0 ? threadCountApp : 1;
			ExecutorService executorSevice = Executors.newFixedThreadPool(threadCountApp);
			Scheduler performDataCollectionScheduler = Scheduler.createScheduler("DataCollection_"+System.currentTimeMillis(), threadCount);
			performDataCollectionScheduler.start();
			for (int i = 0; i < servers.length; i++) {
				try {
					// stop once the maximum number of applications has been added
					if (!PluginDiscoveryServerAdditionThread.checkForApplicationAddition()) {
					    AMLog.logDiscoveryInfo("Application specific Discovery : Maximum application addition count exceeded -> exited  in performApplicationSpecificDiscovery");
					    break;
					}
					// Resolves the host name to an IP; a name that does not resolve throws, is
					// logged by the catch below, and the loop moves on to the next server.
					String ipAddress = InetAddress.getByName(servers[i]).getHostAddress();
					AMLog.logDiscoveryInfo("performApplicationSpecificDiscovery : " + i + ". IP= " + ipAddress + " ,Hostname= "+ servers[i]);
					// The comma-separated port list is wrapped in brackets to parse as a JSON
					// array, e.g. "1433,1434" becomes [1433,1434].
					JSONArray portsJsonArray = new JSONArray("[" + ports + "]");
					Properties props = new Properties();
					props.setProperty("IPADDRESS", ipAddress);
					props.put("PORTCOLLECTION", portsJsonArray);
					props.setProperty("TYPE", type);
					props.put("discInstance", PluginDiscoveryServerAdditionThread.getDisc());
					props.setProperty("discoveryID", discoveryID);
					props.setProperty("credentialListAsString", "");
					// The data collection scheduler travels in the properties so that each
					// discovery task can use it after application discovery, since
					// continueAfterAppDiscovery is true.
					props.put("performDataCollection", performDataCollectionScheduler);
					props.setProperty("resourceID", "-1");
					props.setProperty("addedTrough", "UnknownDevices");
					props.put("continueAfterAppDiscovery", Boolean.TRUE);
					props.put("from","auto discovery");
					props.put("appSpecific", "MSSQL_discovery");
					executorSevice.execute(new PerformRemoteDiscovery(props));
				} catch (Exception e) {
					AMLog.logDiscoveryInfo("Exception in performApplicationSpecificDiscovery : " + e);
					e.printStackTrace();
				}
			}
			try {
				// Allows one minute per server, capped at 60 minutes, before the remaining tasks
				// are interrupted.
				int timeout = Math.min(servers.length, 60);
				executorSevice.shutdown();
				try {
					if (!executorSevice.awaitTermination(timeout, TimeUnit.MINUTES)) {
						AMLog.logDiscoveryInfo("Application specific auto discovery : Application discovery timeout ");
						executorSevice.shutdownNow();
					}
				} catch (InterruptedException ex) {
					AMLog.logDiscoveryInfo("Application specific auto discovery : Application discovery timeout ");
					executorSevice.shutdownNow();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
}
