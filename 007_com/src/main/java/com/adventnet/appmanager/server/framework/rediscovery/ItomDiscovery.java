/*
 * Runs one background discovery pass in its own thread: it sets up the discovery library's
 * configuration, fetches a device map from AD, schedules one addition task per eligible device on
 * a 15-thread scheduler, waits for the tasks, then records the outcome. Every task shares a single
 * DeviceCount, whose totals are copied into static fields once the waiting ends. The volatile
 * status field moves from "Not started" to "started" and then to "completed" or "ZeroServers", and
 * getStatus exposes it to other threads. updateStatusInMETrack runs last and reads the static
 * counts set by run.
 */
package com.adventnet.appmanager.server.framework.rediscovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.Discovery;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.itom.discovery.AutoDiscovery;
import com.calvodex.itom.discovery.DiscoveryConstants;
import com.calvodex.metrack.util.TrackerErrorUtil;
import com.calvodex.metrack.util.TrackerUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.lang3.StringUtils;

public class ItomDiscovery extends Thread {
	private static String rootDir = System.getProperty("user.dir");
	Scheduler discoverySchedule;
	private static volatile String status = "Not started";
	private static int totalDeviceCount = 50;
	private static int deviceCountfromAD = 0;
	private static int addedDeviceCount = 0;
	private static int failedDeviceCount = 0;
	/**
	 * Cuts user.dir at its last "\working" segment, so "C:\App\working" gives "C:\App\logs\"; the
	 * trailing separator lets file names be appended directly.
	 */
	private static final String LOG_DIRECTORY = rootDir.substring(0, rootDir.lastIndexOf("\\working")) + File.separator + "logs" + File.separator;// NO I18N

	@Override
	public void run() {
		try {
			long startTime = System.currentTimeMillis();
			
			AMLog.logDiscoveryInfo("Auto Discovery : Auto Discovery started ");

			DocumentBuilder dBuilder = SecurityUtil.getDocumentBuilder();
			DiscoveryConstants.setXmlDocumentBuilder(dBuilder);
			String conf = rootDir + File.separator + "conf" + File.separator + "itomdiscovery";// NO I18N
			// The configuration path, the log path and the XML builder are all set before
			// initiateProperties; status becomes "started" only once that call returns.
			DiscoveryConstants.setConfFP(conf);
			DiscoveryConstants.setLoggerFP(LOG_DIRECTORY);
			DiscoveryConstants.initiateProperties();
			status = "started";
			AutoDiscovery autoDiscovery = new AutoDiscovery();

			Map<String, Properties> deviceMap = autoDiscovery.permformADDiscovery();
			deviceCountfromAD = deviceMap.size();
			AMLog.logDiscoveryInfo("Auto Discovery : Device count returned from ItomDiscoveryUtil : "+ deviceCountfromAD);

			int threadCount = 15;
			Discovery disc = new Discovery();
			// Prepared once before the loop, which looks up each device key with
			// getMonitorDetails.
			disc.setAlreadyAddedMonitorDetails();
			// The current time in the name keeps each run's scheduler name distinct.
			discoverySchedule = Scheduler.createScheduler("ADDiscovery_"+System.currentTimeMillis(), threadCount);
			discoverySchedule.start();
			DeviceCount deviceCount = new DeviceCount(totalDeviceCount);

			DiscoveryUtil discUtil = new DiscoveryUtil();
			for (Map.Entry entry : deviceMap.entrySet()) {
				Map<String, String> monDetails = disc.getMonitorDetails((String) entry.getKey());

				Properties adDetails = (Properties) entry.getValue();
				String type = adDetails.getProperty("DeviceType");

				// A non-empty details map means the device is already monitored, so nothing is
				// scheduled for it.
				if (monDetails != null && !monDetails.isEmpty()) {
					AMLog.logDiscoveryInfo("Auto Discovery : Device : " + adDetails.getProperty("DisplayName")
							+ " IpAddress : " + adDetails.getProperty("IpAddress")
							+ " is already added. Detected in ItomDiscovery Thread.");
				} else if (type == null || type.equalsIgnoreCase("unknown")) {
					AMLog.logDiscoveryInfo("Auto Discovery : Server's device type is unknown hence not added. Server details : "+ adDetails);
				} else if (type.toLowerCase().contains("windows"))//"windows server 2016" windows workstation 6.1(7601)"
				{					// Check Supported Windows platform
					String deviceTypeSupportedByAPM = discUtil.convertWindowsTypeToAPMSupportedType("WMI", type);
					AMLog.logDiscoveryInfo("Auto Discovery : Discovered Device details : " + adDetails + ", APM type : " + deviceTypeSupportedByAPM);

					// Windows types that map to "unknown" are only logged and never scheduled.
					if (!deviceTypeSupportedByAPM.equalsIgnoreCase("unknown")) {
						adDetails.setProperty("DeviceType", deviceTypeSupportedByAPM);
						// The task is scheduled for the current time, so it starts as soon as a
						// scheduler thread is free; all tasks update the same deviceCount.
						discoverySchedule.scheduleTask(new ADServerAdditionThread(adDetails, disc, deviceCount),new Date(System.currentTimeMillis()));
					}
				} else {
					discoverySchedule.scheduleTask(new ADServerAdditionThread(adDetails, disc, deviceCount),new Date(System.currentTimeMillis()));
				}
				// Checked after every entry, including skipped ones, so the loop stops early once
				// deviceCount reports its limit (built from totalDeviceCount, 50) is reached.
				if (!deviceCount.checkAddedAndTotalDeviceCount()) {
					AMLog.logDiscoveryInfo("Auto Discovery : " + deviceCount.getTotalDeviceCount()+ " devices are already added, hence comming out of auto discovery");
					break;
				}
			}
			int loopcount = 1;
			// Polls once per second for at most 500 passes, roughly 500 seconds; the scheduler is
			// stopped afterwards even if tasks are still running.
			while ((discoverySchedule.getActiveThreads() > 0) && (loopcount <= 500) /* wait at most 500 seconds for the running tasks */) {
				Thread.sleep(1000);
				loopcount++;
			}

			// Kept in its own try so a failed shutdown still lets the counts and status below be
			// recorded.
			try {
				discoverySchedule.stopThis();
				discoverySchedule.cleanUp();
			} catch (Exception e) {
				e.printStackTrace();
			}
			addedDeviceCount = deviceCount.getAddedDeviceCount();
			failedDeviceCount = deviceCount.getFailedDeviceCount();
			
			if(addedDeviceCount>0) {
				status = "completed";
			}else {
				status = "ZeroServers";
			}
			long endTime = System.currentTimeMillis();
			updateStatusInMETrack(startTime, endTime);	
			AMLog.logDiscoveryInfo("Auto Discovery : Auto Discovery Ended within " + (endTime - startTime));

		} catch (Exception e) {
			e.printStackTrace();
			// If the failure happened before status became "started", status stays "Not started"
			// and no cleanup runs.
			if ("started".equals(status)) {
				if (discoverySchedule != null) {
					try {
						discoverySchedule.stopThis();
						discoverySchedule.cleanUp();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				status = "ZeroServers";
			}
		}
	}
	private void updateStatusInMETrack(long startTime,long endTime) {
		StringBuilder statusMsg = new StringBuilder();
		// With no devices fetched, the cause is read from the discovery log: each
		// "FetchAllComputers ->" line without "AD Binding successful" adds one message, so several
		// failing lines give several messages. If the file can't be read, the exception is printed
		// and no message is added.
		if(deviceCountfromAD == 0) {
			String filepath = LOG_DIRECTORY + "itomdiscoveryout.log";
			try (Stream<String> lines = Files.lines(Paths.get(filepath))) {
				lines.filter(line -> line.contains("FetchAllComputers ->")).forEach(line -> {
				String msg = StringUtils.substringAfter(line, "FetchAllComputers ->");
				if(msg.indexOf("AD Binding successful") == -1) {
					if(msg.indexOf("ExecuteADSearch failed") != -1) {
						statusMsg.append("AD Auto Discovery: Error with AD Search.\n");
					} else if(msg.indexOf("Error while initiating JNI constants") != -1) {
						statusMsg.append("AD Auto Discovery: Error while initiating JNI constants.\n");
					} else {
						statusMsg.append("AD Auto Discovery: AD binding failed.\n");
					}
				}
			  });
			} catch (Exception e) {
				e.printStackTrace(); 
			}
		} else if(addedDeviceCount == 0) {
			// Example with 12 fetched and 3 failed: "…Devices fetched from AD: 12. Not pingable
			// devices:3.Added Devices:0".
			statusMsg.append("AD Auto Discovery: No monitors added via AD Auto Discovery. Devices fetched from AD: "
					).append(deviceCountfromAD).append(". Not pingable devices:").append(failedDeviceCount)
					.append(".Added Devices:"+addedDeviceCount);
		}
		
		// An error entry is written only when one of the branches above produced text.
		if(!"".equals(statusMsg.toString())) {
			TrackerErrorUtil.insertErrorLogDetails(statusMsg.toString(), "ADDM");
		}
		
		//Collect metrack details
		TrackerUtil.insertMetrackDetails("AutoDiscoveredServers", String.valueOf(addedDeviceCount), "ADDM");//No I18N
		// The metric calls below always run, and both server and monitor totals receive
		// addedDeviceCount.
		TrackerUtil.insertMetrackDetails("TotalAutoDiscoveredMonitors", String.valueOf(addedDeviceCount), "ADDM");//No I18N
		TrackerUtil.insertMetrackDetails("AutoDiscoveryStartTime", TrackerUtil.convertToMETrackerTimestamp(startTime), "ADDM");//No I18N
		TrackerUtil.insertMetrackDetails("AutoDiscoveryEndTime", TrackerUtil.convertToMETrackerTimestamp(endTime), "ADDM");//No I18N
		TrackerUtil.insertMetrackDetails("TimeTakenForAutoDiscovery", String.valueOf(TrackerUtil.getTimeDifferenceInSeconds(startTime, endTime)), "ADDM");//No I18N
		
	}

	public static String getStatus() {

		return status;
	}

}
