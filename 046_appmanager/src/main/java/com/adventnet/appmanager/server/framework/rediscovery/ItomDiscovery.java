/*
 * Runs one auto-discovery pass on its own thread. It points the discovery library at an XML
 * builder and at its conf and log folders, then fetches devices from AD. It schedules one
 * ADServerAdditionThread for each usable device, with a shared DeviceCount capping how many are
 * scheduled, and queues domain controller discovery on the application pool that those tasks also
 * receive. After the scheduler and pool are drained, MSSQL servers found on the network are probed
 * if the application limit is not yet reached. The static status and counters it sets are read by
 * getStatus and then reported by updateStatusInMETrack.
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

public class ItomDiscovery extends Thread {

	/**
	 * Taken from the user.dir system property in the static block below; it must be set before
	 * LOG_DIRECTORY is computed.
	 */
	private static String rootDir;
	/**
	 * Created anew for each pass in run and replaced in performApplicationSpecificDiscovery. The
	 * exception handler in run stops whichever scheduler this field holds at that moment.
	 */
	Scheduler discoverySchedule ;
	/**
	 * Created in performApplicationSpecificDiscovery and handed to each PerformRemoteDiscovery
	 * through its properties.
	 */
	Scheduler performDataCollection;

	//for metrack
    private static volatile String status = "Not started";
    /**
     * Cap on servers added in one pass; it is passed to the DeviceCount shared by all addition
     * tasks.
     */
    private static int totalDeviceCount = 50;
    /**
     * Number of entries AD returned in the current pass. Zero makes updateStatusInMETrack look for
     * AD errors in the discovery log.
     */
    private static int deviceCountfromAD = 0;
    private static int addedDeviceCount = 0;
    private static int failedDeviceCount = 0;
    private static int unknownDeviceCount = 0;
    /**
     * Size of the pool that runs application discovery for added servers and for the domain
     * controller.
     */
    private static int threadCountForApplicationDiscovery = 30;
    /**
     * Set only when MSSQL discovery actually runs, after duplicates have been removed.
     */
    private static int totalMSSQLServersDiscovered=0;
    /**
     * Applications added during the MSSQL phase, computed as a difference of the global
     * application counter.
     */
    private static int totalMSSQLAppAdded=0;
    /**
     * Reset at the start of each pass and replaced when MSSQL discovery reports an error or throws.
     */
    private static String mssqlDcMsg="DC_SUCCESS";

    static{
    	rootDir =System.getProperty("user.dir");
    	
    };
    /**
     * Cuts user.dir at its last "\working" and appends the logs folder. For example,
     * C:\APM\working gives C:\APM\logs\ on Windows. If user.dir has no "\working", lastIndexOf
     * returns -1, substring throws, and the class fails to initialize.
     */
    private final static String LOG_DIRECTORY = rootDir.substring(0,rootDir.lastIndexOf("\\working"))+File.separator+"logs"+File.separator;

	public void run() {
		try {
			
			long startTime = System.currentTimeMillis();
			AMLog.logDiscoveryInfo("Auto Discovery : Auto Discovery started ");
			// The builder, conf path and log path are set before initiateProperties and before
			// AutoDiscovery is created, so the library starts with this configuration.
			DocumentBuilder dBuilder = SecurityUtil.getDocumentBuilder();
			DiscoveryConstants.setXmlDocumentBuilder(dBuilder);
			DiscoveryConstants.setConfFP(rootDir + File.separator + "conf" + File.separator + "itomdiscovery");
    	   	DiscoveryConstants.setLoggerFP(LOG_DIRECTORY);
    	   	DiscoveryConstants.initiateProperties();
			// The catch block relies on "started": it cleans up only if the pass fails before
			// status moves to "completed" or "ZeroServers". The MSSQL message is reset so an error
			// from an earlier pass is not reported again.
			status = "started";
			mssqlDcMsg = "DC_SUCCESS";

			AutoDiscovery autoDiscovery = new AutoDiscovery();
			Map<String,Properties> deviceMap = autoDiscovery.permformADDiscovery();
			deviceCountfromAD = deviceMap.size();
			AMLog.logDiscoveryInfo("Auto Discovery : Device count returned from ItomDiscoveryUtil : " + deviceCountfromAD);

			// The profile ID goes to every addition task and is later used to store the end time
			// and scan summary.
			long discoveryID = DiscoveryUtil.createAutoDiscoveryProfile();
			
			int threadCount = 15;			
			// The timestamp suffix gives each pass's scheduler a distinct name.
			discoverySchedule = Scheduler.createScheduler("ADDiscovery_"+System.currentTimeMillis(), threadCount);
			discoverySchedule.start();
			// One counter object is shared by all scheduled tasks, and the loop below reads it to
			// decide when to stop scheduling.
			DeviceCount deviceCount = new DeviceCount(totalDeviceCount);
			ExecutorService executorSeviceForApplicationDiscovery = Executors.newFixedThreadPool(threadCountForApplicationDiscovery);
			DiscoveryUtil discUtil = new DiscoveryUtil();

			for (Map.Entry entry : deviceMap.entrySet()) {

				Properties adDetails = (Properties) entry.getValue();
				String type = adDetails.getProperty("DeviceType");
				// Devices with no type or with type "unknown" are only counted as unknown and
				// never scheduled.
				if(type == null || type.equalsIgnoreCase("unknown")){
					deviceCount.incrementUnknownDeviceCount();
					AMLog.logDiscoveryInfo("Auto Discovery : Server's device type is unknown hence not added. Server details : " + adDetails);
				}
				else if(type.toLowerCase().contains("windows")){
					// Windows types are mapped to a supported type. A mapping result of "unknown"
					// skips the device without adding to the unknown count.
					String deviceTypeSupportedByAPM = discUtil.convertWindowsTypeToAPMSupportedType("WMI",type);
					AMLog.logDiscoveryInfo("Auto Discovery : Discovered Device details : " + adDetails + ", APM type : " + deviceTypeSupportedByAPM);
					if(!deviceTypeSupportedByAPM.equalsIgnoreCase("unknown")){
						adDetails.setProperty("DeviceType",deviceTypeSupportedByAPM);
						// Each task is scheduled to run immediately; the mapped type replaces the
						// original in the properties the task receives.
						discoverySchedule.scheduleTask( new ADServerAdditionThread( adDetails, deviceCount , discoveryID , executorSeviceForApplicationDiscovery ), new Date(System.currentTimeMillis()));
					}					
				}
				else{
					// Non-Windows devices are scheduled with their AD type unchanged.
					discoverySchedule.scheduleTask( new ADServerAdditionThread( adDetails, deviceCount , discoveryID , executorSeviceForApplicationDiscovery ), new Date(System.currentTimeMillis()));
				}

				// Checked after every device, including skipped ones. Once it returns false, the
				// remaining devices are left unscheduled.
				boolean addServerAllowed  = deviceCount.checkAddedAndTotalDeviceCount();
				if (addServerAllowed == false)
				{
					AMLog.logDiscoveryInfo("Auto Discovery : " + deviceCount.getTotalDeviceCount()+ " devices are already added, hence comming out of auto discovery");
					break;
				}
			}


            int loopcount = 1;
            // Polls once a second for about 500 seconds at most. The scheduler is then stopped
            // whether or not its tasks have finished.
            while (discoverySchedule.getActiveThreads() > 0 && loopcount <=500) {
                Thread.sleep(1000);
                loopcount++;
            }
            try
            {	                
                // Failures while stopping are printed, and the pass continues.
                discoverySchedule.stopThis();
                discoverySchedule.cleanUp();
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
			
            //permorm domain controller discovery
			try
			{
				Properties props = new Properties();
				// Domain controller discovery runs on the same pool, so the awaitTermination below
				// also waits for it. Any failure here is printed and skipped.
				String primaryDomainController = DiscoveryUtil.getPrimaryDomainController();
				props.setProperty("IPADDRESS", primaryDomainController);
				props.put("PORTCOLLECTION", "-1");
				props.setProperty("TYPE", "ActiveDirectory");
				props.put("discInstance", new Discovery());
				props.setProperty("credentialListAsString", "");
				props.setProperty("addedTrough","knownFromNetstat");
				props.setProperty("isMonitorProcessBased", "true");
				// FALSE tells this discovery not to go on after application discovery, unlike the
				// MSSQL probes, which pass TRUE.
				props.put("continueAfterAppDiscovery", Boolean.FALSE);
				executorSeviceForApplicationDiscovery.execute(new PerformRemoteDiscovery(props));
			}catch(Exception e){
				e.printStackTrace();
			}
			
			//wait for remaining threads to complete
	        int timeout = Math.min(deviceCountfromAD + 1, 60); //minutes
	        // The wait is one minute per device returned from AD plus one for domain controller
	        // discovery, capped at 60.
	        executorSeviceForApplicationDiscovery.shutdown();
	        try {
	        	// If the pool does not finish in time, or the wait is interrupted, shutdownNow
	        	// interrupts the tasks still running. The pass then continues either way.
	        	if(!executorSeviceForApplicationDiscovery.awaitTermination(timeout, TimeUnit.MINUTES)) {
	        		AMLog.logDiscoveryInfo("Auto Discovery : Application discovery timeout ");
	        		executorSeviceForApplicationDiscovery.shutdownNow();
	        	}
	        }catch (InterruptedException ie) {
	        		AMLog.logDiscoveryInfo("Auto Discovery : Application discovery timeout ");
	        		executorSeviceForApplicationDiscovery.shutdownNow();
	        }

			//Application auto discovery only after servers are added
			Properties prop = discUtil.getDefaultPortDetails();
			// Snapshot of the global application counter before the MSSQL phase. For example, 12
			// before and 15 after gives totalMSSQLAppAdded = 3.
			int totalAppAddedinAD = PluginDiscoveryServerAdditionThread.getTotalApplicationsAdded();

			// MSSQL discovery runs only while fewer applications have been added than the
			// configured limit.
			if(totalAppAddedinAD < AMAutomaticPortChanger.getTotalServerToAddForPluginDiscovery()){
				AMLog.logDiscoveryInfo("Application specific discovery starts!!");
				applicationSpecificDiscovery(prop,discoveryID+"");
			}          
			totalMSSQLAppAdded = (PluginDiscoveryServerAdditionThread.getTotalApplicationsAdded() - totalAppAddedinAD);
	        // The counts are copied into the static fields that updateStatusInMETrack reads, so
	        // this must happen before that call.
	        addedDeviceCount = deviceCount.getAddedDeviceCount();
	        failedDeviceCount = deviceCount.getFailedDeviceCount();
	        unknownDeviceCount = deviceCount.getUnknownDeviceCount();
			// The status depends only on servers added; a pass that added only applications still
			// ends as "ZeroServers".
			if (addedDeviceCount > 0)
			{
				status = "completed";
			}
			else {
				status = "ZeroServers";
			}	
			long endTime = System.currentTimeMillis();
                        discUtil.updateEndTimeAndScanSummaryForDiscoveryProfile(endTime, addedDeviceCount,PluginDiscoveryServerAdditionThread.getTotalApplicationsAdded(), discoveryID);

			//update in metrack
			updateStatusInMETrack(startTime,endTime);
			AMLog.logDiscoveryInfo("Auto Discovery : Auto Discovery Ended within " + (endTime - startTime));
			
		} catch (Exception ex) {
			ex.printStackTrace();
			// Cleanup happens only when the failure came after status was set to "started" and
			// before a final status was written.
			if ("started".equals(status)) {
				if (discoverySchedule != null) {
					try {
						discoverySchedule.stopThis();
						discoverySchedule.cleanUp();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				status = "ZeroServers";
			}
		}
	}
	
	private void updateStatusInMETrack(long startTime, long endTime) {

		
		String filepath = LOG_DIRECTORY + "itomdiscoveryout.log";
		StringBuilder statusMsg = new StringBuilder();
		
		// When AD returned nothing, the cause is read from itomdiscoveryout.log. Each
		// "FetchAllComputers ->" line without "AD Binding successful" appends one message, so
		// several failing lines give several messages. A missing file is printed and adds nothing.
		if(deviceCountfromAD == 0) {
			try {	
		        try (Stream<String> lines = Files.lines(Paths.get(filepath))) {
					lines.filter(s -> s.contains("FetchAllComputers ->"))
		            .forEach(s -> {
		            	String msg =  StringUtils.substringAfter(s, "FetchAllComputers ->");
		            	if(msg.indexOf("AD Binding successful") == -1) {											            		
								if(msg.indexOf("ExecuteADSearch failed") != -1) {			//No I18N
									statusMsg.append("AD Auto Discovery: Error with AD Search.\n");				//No I18N
								} else if(msg.indexOf("Error while initiating JNI constants") != -1) {					//No I18N
									statusMsg.append("AD Auto Discovery: Error while initiating JNI constants.\n");			//No I18N
								} else {															
									statusMsg.append("AD Auto Discovery: AD binding failed.\n");					//No I18N
								}			 			
		            	}
		            });	
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(addedDeviceCount == 0) {
			// AD returned devices but none were added, so the fetched, unreachable, unknown and
			// added counts are recorded for diagnosis.
			statusMsg.append("AD Auto Discovery: No monitors added via AD Auto Discovery. Devices fetched from AD: ").append(deviceCountfromAD).append(". Not pingable devices:").append(failedDeviceCount).append(". Unknown devices:").append(unknownDeviceCount).append(".Added Devices:"+addedDeviceCount);	// No I18N										
		}
		// Any value other than "DC_SUCCESS", including the empty string set when an SQL error has
		// no "Return Code", appends the MSSQL message.
		if(!mssqlDcMsg.equals("DC_SUCCESS")) {
			statusMsg.append("SQLAutoDiscovery :"+mssqlDcMsg);
		}
		
		// The error log is written only when some message was built. The metrics below are always
		// written.
		if(!"".equals(statusMsg.toString())) {
			TrackerErrorUtil.insertErrorLogDetails(statusMsg.toString() ,"ADDM"); //No I18N
		}
		
		TrackerUtil.insertMetrackDetails("AutoDiscoveredServers", String.valueOf(addedDeviceCount), "ADDM"); //No I18N
        TrackerUtil.insertMetrackDetails("AutoDiscoveredApps", String.valueOf(PluginDiscoveryServerAdditionThread.getTotalApplicationsAdded()), "ADDM"); //No I18N
        TrackerUtil.insertMetrackDetails("TotalAutoDiscoveredMonitors", String.valueOf((addedDeviceCount + PluginDiscoveryServerAdditionThread.getTotalApplicationsAdded())), "ADDM"); //No I18N
        TrackerUtil.insertMetrackDetails("AutoDiscoveryStartTime", TrackerUtil.convertToMETrackerTimestamp(startTime), "ADDM"); //No I18N
        TrackerUtil.insertMetrackDetails("AutoDiscoveryEndTime", TrackerUtil.convertToMETrackerTimestamp(endTime), "ADDM"); //No I18N
        TrackerUtil.insertMetrackDetails("TimeTakenForAutoDiscovery",String.valueOf(TrackerUtil.getTimeDifferenceInSeconds(startTime, endTime)),"ADDM"); //No I18N
        TrackerUtil.insertMetrackDetails("TotalSQLServersDiscovered",String.valueOf(String.valueOf(totalMSSQLServersDiscovered)),"ADDM"); //No I18N
        TrackerUtil.insertMetrackDetails("MonitorsAddedViaSQLDiscovery",String.valueOf(String.valueOf(totalMSSQLAppAdded)),"ADDM"); //No I18N
			
		
	}

    /**
     * Returns one of "Not started", "started", "completed" or "ZeroServers". The field is
     * volatile, so other threads see the latest value.
     */
    public static String getStatus(){
	    return status;
    }

    /**
     * Drops any instance suffix after a backslash and keeps the first occurrence of each host, in
     * order. For example, ["DB1\SQLEXPRESS","DB1","DB2"] becomes ["DB1","DB2"]. If a failure
     * leaves nothing collected, or the input is empty, the input array is returned unchanged.
     */
    private static String[] removeDuplicates(String[] list){
    	ArrayList<String> resultList = new ArrayList<>();
        try {
	    	for(int i=0; i<list.length; i++){
	    		String server = list[i];
	    		if(server.contains("\\")){
	    			server = server.substring(0,server.indexOf("\\"));
	    		}
	    		if(!resultList.contains(server)){
	    			resultList.add(server);
	    		}
	     	}
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    	if(resultList.size() == 0){
    		return list;
    	}
    	return resultList.toArray(new String[resultList.size()]);
    }

	private void applicationSpecificDiscovery(Properties prop,String discoveryID){

		// Runs only when MSSQL-DB-server is in the application order and auto discovery is set to
		// "enable". The ports come from the default port details under the same key.
		if(AMAutomaticPortChanger.getOrderOfApplicationsToBeAdded().contains("MSSQL-DB-server") && AMAutomaticPortChanger.getAutoDiscoveryType().equals("enable")){
			String ports = prop.getProperty("MSSQL-DB-server");
			String[] servers = discoverMSSQLServers(ports,discoveryID);
			servers = removeDuplicates(servers);
			totalMSSQLServersDiscovered = servers.length;
                	AMLog.logDiscoveryInfo("MSSQL Discovery : Unique servers list : "+ Arrays.toString(servers));
		        // Probes are started only when at least one unique server remains, which also
		        // keeps the later timeout at one minute or more.
		        if(servers.length > 0){
	                	performApplicationSpecificDiscovery(servers,ports,"MSSQL-DB-server",discoveryID);
	     		}				
		}
	}

	private String[] discoverMSSQLServers(String ports,String discoveryID){
		AMLog.logDiscoveryInfo("DiscoverMSSQLServers");
		String [] servers = new String[0];
		try {
			SQLDiscovery sqlDiscovery = new SQLDiscovery();
			String sqlServers = sqlDiscovery.getSQLServers(); 
			AMLog.logDiscoveryInfo("Discovery : Output from MsSQL Network Discovery : " + sqlServers);
			if (sqlServers != null) {
				// An SQL_ERROR result keeps the text from "Return Code" up to, but not including,
				// the last character; otherwise the message is empty. That message is stored for
				// the tracker, and no servers are returned.
				if (sqlServers.contains("SQL_ERROR")) {
				    String errorMsg = "";
                                    if (sqlServers.indexOf("Return Code") != -1) {
                                        errorMsg = sqlServers.substring(sqlServers.indexOf("Return Code"), sqlServers.length() - 1);
                                    }
                                    AMLog.logDiscoveryInfo("SQLDiscovery : Error msg : " + errorMsg);
	                            mssqlDcMsg = errorMsg;
	                } else if (sqlServers.indexOf("Server={") != -1 && sqlServers.indexOf("}") != -1) {
                	    // Keeps the text between "Server={" and the first "}". For example,
                	    // "Server={DB1,DB2\SQLEXPRESS}" yields "DB1,DB2\SQLEXPRESS".
                	    sqlServers = sqlServers.substring(sqlServers.indexOf("Server={") + 8, sqlServers.indexOf("}"));
	                    AMLog.logDiscoveryInfo("Discovery : Automatically discovered MsSQL Servers in Network : " + sqlServers);
                	}
	            }
        	    // Output without the Server={...} wrapper is split by commas as it is. A null or
        	    // empty result leaves the empty array.
        	    if (sqlServers != null && sqlServers.length() > 0 && !sqlServers.contains("SQL_ERROR")) {
	                    servers = sqlServers.split(",");
	            }
		}catch(Exception e) {
			 AMLog.logDiscoveryInfo("Discovery : Error in MsSQL Network Discovery. Error Message : " + e.getMessage());
			 // On an exception, its message becomes the MSSQL status, and the empty array is
			 // returned.
			 mssqlDcMsg = e.getMessage();
		     e.printStackTrace();
		 }

		return servers;
	}
	
	private void performApplicationSpecificDiscovery(String [] servers,String ports,String type,String discoveryID){

		int threadCount = 15;
		// This replaces the field, so a failure later in run would stop this scheduler instead of
		// the earlier one.
		discoverySchedule = Scheduler.createScheduler("ApplicationSpecificDiscovery_"+System.currentTimeMillis(), threadCount);
		discoverySchedule.start();

		int remainingApplicationCount = AMAutomaticPortChanger.getTotalServerToAddForPluginDiscovery() - PluginDiscoveryServerAdditionThread.getTotalApplicationsAdded();
		if(remainingApplicationCount > 0){
			// pool size is about half of the remaining application count, at least one
			int threadCountApp = remainingApplicationCount % 2 == 0 ?  (remainingApplicationCount-1) / 2 : remainingApplicationCount/2 ;
			threadCountApp  = threadCountApp  > 0 ? threadCountApp : 1;
			
			ExecutorService executorSevice = Executors.newFixedThreadPool(threadCountApp);
			performDataCollection = Scheduler.createScheduler("DataCollection_"+System.currentTimeMillis(), 15);   		
			performDataCollection.start();

			for (int i = 0; i < servers.length; i++) {
				try {
		    			// Checked before each server, so the loop stops as soon as the global
		    			// application limit is reached.
		    			boolean checkForApplicationAddition = PluginDiscoveryServerAdditionThread.checkForApplicationAddition();
					if(checkForApplicationAddition){
						// Host names are resolved to IP addresses here. A failed lookup or bad
						// port JSON is logged, and the loop moves on to the next server.
						String ipAddress = InetAddress.getByName(servers[i]).getHostAddress();
						AMLog.logDiscoveryInfo("performApplicationSpecificDiscovery : "+i+". IP= " + ipAddress + " ,Hostname= "+servers[i]);
						// The comma-separated ports are wrapped in brackets to form a JSON array;
						// for example, "1433,1434" becomes [1433,1434].
						JSONArray portsJsonArray = new JSONArray("["+ports+"]");
						Properties props = new Properties();
				        props.setProperty("IPADDRESS", ipAddress);
				        props.put("PORTCOLLECTION",portsJsonArray);
                        props.setProperty("TYPE",type);
                        props.put("discInstance",PluginDiscoveryServerAdditionThread.getDisc());
                        props.setProperty("discoveryID",discoveryID);
                        props.setProperty("credentialListAsString","");
                        props.put("performDataCollection",performDataCollection);
                        props.setProperty("resourceID", "-1");
                        props.setProperty("addedTrough","UnknownDevices");
                        props.put("continueAfterAppDiscovery", Boolean.TRUE);
                        props.put("from","auto discovery");
                        props.put("appSpecific","MSSQL_discovery");
                        executorSevice.execute(new PerformRemoteDiscovery(props));
                    }else{
                        AMLog.logDiscoveryInfo("Application specific Discovery : Maximum application addition count exceeded -> exited  in performApplicationSpecificDiscovery");
                        break;
                    }
                }catch (Exception e) {
                	AMLog.logDiscoveryInfo("Exception in performApplicationSpecificDiscovery : "+ e);
                	e.printStackTrace();
                }
            }
            try
            {
                int loopcount = 1;
                // Waits about 100 seconds at most for the scheduler's active threads before
                // stopping it.
                while (discoverySchedule.getActiveThreads() > 0 && loopcount <=100) {
                    Thread.sleep(1000);
                    loopcount++;
                }
                try
                {                   
                    discoverySchedule.stopThis();
                    discoverySchedule.cleanUp();
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
	        // Allows one minute per server, capped at 60. For example, 3 servers give 3 minutes,
	        // after which unfinished probes are interrupted.
	        int timeout = Math.min(servers.length, 60); //minutes
	        executorSevice.shutdown();
	        try {
				if(!executorSevice.awaitTermination(timeout, TimeUnit.MINUTES)) {
					AMLog.logDiscoveryInfo("Application specific auto discovery : Application discovery timeout ");
					executorSevice.shutdownNow();
				}
	        }catch (InterruptedException ie) {
				AMLog.logDiscoveryInfo("Application specific auto discovery : Application discovery timeout ");
				executorSevice.shutdownNow();
			}
       	 }catch (Exception ex) {
            ex.printStackTrace();
        	}
        }
    }                
}
