/*
 * Runs one auto-discovery pass on its own thread. It configures the discovery library with an XML
 * parser and with config and log paths taken from the working directory, then asks it for the
 * discovered devices. For each device that is not already monitored and has a known type, it
 * schedules an addition task. The loop stops early once the shared DeviceCount reports its limit,
 * then waits for the scheduler's threads to finish before shutting it down. A static status string
 * moves from "Not started" to "started" to "completed" and is read through getStatus.
 */
package com.adventnet.appmanager.server.framework.rediscovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.Discovery;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.itom.discovery.AutoDiscovery;
import com.calvodex.itom.discovery.DiscoveryConstants;

import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;

public class ItomDiscovery extends Thread{
	private static String rootDir = System.getProperty("user.dir");
	Scheduler discoverySchedule;
	/**
	 * Static, so getStatus reports the most recent pass run by any instance.
	 */
	private static String status = "Not started";
	/**
	 * Passed to the DeviceCount shared by every addition task as its device limit.
	 */
	private static int totalDeviceCount = 50;

	public void run(){
		long startTime = 0L;
		try{
			startTime = System.currentTimeMillis();
			AMLog.logDiscoveryInfo("Auto Discovery : Auto Discovery started ");
			DocumentBuilder dBuilder = SecurityUtil.getDocumentBuilder();
			DiscoveryConstants.setXmlDocumentBuilder(dBuilder);
			DiscoveryConstants.setConfFP(rootDir+File.separator+"conf"+File.separator+"itomdiscovery");
			// Logs go beside the working directory, e.g. /opt/app/working gives /opt/app/logs/.
			// Without a "working" segment, lastIndexOf returns -1, substring throws, and the outer
			// catch leaves status "Not started".
			DiscoveryConstants.setLoggerFP(rootDir.substring(0,rootDir.lastIndexOf(File.separator+"working"))+File.separator+"logs"+File.separator);
			DiscoveryConstants.initiateProperties();
			status = "started";
			AutoDiscovery autoDiscovery = new AutoDiscovery();
			Map<String,Properties> deviceMap = autoDiscovery.permformADDiscovery();
			int len = deviceMap.size();
			AMLog.logDiscoveryInfo("Auto Discovery : Device count returned from ItomDiscoveryUtil : "+len);
			int threadCount = 15;
			Discovery disc = new Discovery();
			// Must run before the loop, which calls getMonitorDetails on each device key to skip
			// devices already added.
			disc.setAlreadyAddedMonitorDetails();

			// The timestamp gives each pass a distinct scheduler name, and up to 15 additions run
			// at once.
			discoverySchedule = Scheduler.createScheduler("ADDiscovery_"+System.currentTimeMillis(),threadCount);
			discoverySchedule.start();
			DeviceCount deviceCount = new DeviceCount(totalDeviceCount);
			DiscoveryUtil discUtil = new DiscoveryUtil();
			for (Map.Entry entry : deviceMap.entrySet()) {
				Map<String,String> monDetails = disc.getMonitorDetails((String)entry.getKey());
				Properties adDetails = (Properties) entry.getValue();
				String type = adDetails.getProperty("DeviceType");
				if((monDetails == null) || monDetails.isEmpty() ){
					if((type != null) && !(type.equalsIgnoreCase("unknown"))){
						if(type.toLowerCase().contains("windows")){
							String deviceTypeSupportedByAPM = discUtil.convertWindowsTypeToAPMSupportedType("WMI",type);
							AMLog.logDiscoveryInfo("Auto Discovery : Discovered Device details : "+adDetails+", APM type : "+deviceTypeSupportedByAPM);
							// A Windows type that maps to "unknown" is dropped with no further
							// log.
							if(!deviceTypeSupportedByAPM.equalsIgnoreCase("unknown")){
								adDetails.setProperty("DeviceType",deviceTypeSupportedByAPM);
								discoverySchedule.scheduleTask(new ADServerAdditionThread(adDetails, disc, deviceCount), new Date(System.currentTimeMillis()));
							}
						}else{
							discoverySchedule.scheduleTask(new ADServerAdditionThread(adDetails, disc, deviceCount), new Date(System.currentTimeMillis()));
						}
					}else{
						AMLog.logDiscoveryInfo("Auto Discovery : Server's device type is unknown hence not added. Server details : "+adDetails);
					}
				}else {
					AMLog.logDiscoveryInfo("Auto Discovery : Device : "+ adDetails.getProperty("DisplayName")+" IpAddress : "+ adDetails.getProperty("IpAddress")+" is already added. Detected in ItomDiscovery Thread.");
				} 
				// Checked after every entry, including skipped ones, so the loop can stop as soon
				// as the limit is reached.
				if(!(deviceCount.checkAddedAndTotalDeviceCount())){
					AMLog.logDiscoveryInfo("Auto Discovery : "+deviceCount.getTotalDeviceCount()+" devices are already added, hence comming out of auto discovery");
					break;
				}
			} 
			// Wait for scheduled additions to finish, at most about 500 seconds
			int loopcount = 1;
			// Polls once a second, at most 500 times.
			while((discoverySchedule.getActiveThreads() > 0) && (loopcount <= 500)){
				Thread.currentThread().sleep(1000L);
				loopcount +=1;

			}
			try {
				discoverySchedule.stopThis();
				discoverySchedule.cleanUp();
			} catch (Exception e) {
				e.printStackTrace();
			}
			status = "completed";
			AMLog.logDiscoveryInfo("Auto Discovery : Auto Discovery Ended within "+(System.currentTimeMillis() - startTime));
		}catch(Exception e){
			e.printStackTrace();
			if(discoverySchedule != null){
				try {
					discoverySchedule.stopThis();
					discoverySchedule.cleanUp();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// Only "started" becomes "completed", so a failure during setup leaves "Not started".
			if("started".equals(status)){
				status = "completed";
			}
		}
	} 
	public static String getStatus(){
		return status;
	}

}
