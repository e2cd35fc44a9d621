/*
 * Runs one poll of a host monitor: it tests whether the host is reachable, then records
 * availability, response time and health. When a full collection is due, it also gathers CPU,
 * memory, disk, process, service, uptime and event-log data. Control passes through a series of
 * early returns. AS400/iSeries hosts go to their own collector, and unmanaged or maintenance hosts
 * stop before the ping. Hosts not due for full collection stop after the availability step, and
 * SNMP-mode hosts finish in a separate branch. Other modes run every category command through the
 * OS protocol class in one call, then parse the outputs per category into host tables, thresholds
 * and health.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.as400.datacollection.AS400DataCollector;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.hostresources.util.HostAttrbOutputParser;
import com.adventnet.appmanager.server.hostresources.util.HostAttrbOutputProcess;
import com.adventnet.appmanager.server.hostresources.util.HostConfInfoGeneric;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.AMUptimeCorrectionUtil;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DiagnosticsUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.EntityObject;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.SearchObject;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDataCollected;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.util.NmsUtil;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The static fields are shared by every instance and every poll, so the bound API, the
 * registered-disk marks and the config-polling marks set for one host stay visible to later calls;
 * processvector is the only per-instance state and is handed to getProcess.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {

	/** Reference to get the ApplnDataCollectionAPI. */
	private static ApplnDataCollectionAPI dcApi = null;

	/** The monitor util. */
	private static HostResourceUtil hrUtil = null;

	/** The processvector. */
	public Vector processvector = new Vector();

	/** The alreadyconfigured. */
	static Hashtable alreadyconfigured = new Hashtable();

	/** The conf info polling. */
	public static ConcurrentHashMap confInfoPolling = new ConcurrentHashMap();

	/**
	 * Gets the collected data.
	 *
	 * @param configObj
	 *            the config obj
	 * @return the collected data
	 */
	public ApplnData[] getCollectedData(CollectData configObj) {
		// Everything below runs inside this try, so an unchecked failure ends in the catch at the
		// bottom and the method returns null. Examples are a ClassCastException when configObj is
		// not a HostDetails, or a NullPointerException from a missing property.
		try {
			// disks is filled while entity output is parsed, and checkForDisk is called with it
			// only when it has entries.
			ArrayList disks = new ArrayList();
			// Scratch table handed to every processOutputAndGetApplnDataForEntity call of this
			// poll.
			Hashtable hpuxMemory = new Hashtable();
			// hostErrorMsg gathers problems from the network-interface, disk and restart steps. At
			// the end an empty buffer applies 5 with the success text to attribute 721, and any
			// content applies 1 with that text.
			StringBuffer hostErrorMsg = new StringBuffer();

			// The API is looked up lazily and kept in the static field, so the lookup repeats on
			// each poll until it succeeds; while it stays unbound nothing is collected and null is
			// returned.
			if (dcApi == null) {
				dcApi = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");

				if (dcApi == null) {
					ApplnLogManager.APPLNERR
							.fail(
									ApplnMonitorUtil
											.getString("Cannot proceed data collection since the data collection API is not binded"),
									null);
					return null;
				}
			}

			HostDetails hostDls1 = (HostDetails) configObj;

			// AS400/iSeries hosts are handed entirely to AS400DataCollector and its result is
			// returned as is; none of the availability or threshold handling below runs for them.
			if (hostDls1.getResourceType().equals("AS400/iSeries")) {

				AS400DataCollector as400Collector = new AS400DataCollector();
				return as400Collector.getCollectedData(configObj);

			}
			// Host Details of the resource
			HostDetails hostDls = (HostDetails) configObj;

			// Resource type and name
			String osType = hostDls.getResourceType();
			String resourceName = hostDls.getResourceName();

			ResultSet rs = null;

			long dcStartTime = System.currentTimeMillis();

			// Time of the next poll in milliseconds, passed to every Constants.updateErrors call;
			// for example a poll interval of 300 seconds gives dcStartTime + 300000.
			long nextpoll = dcStartTime + (configObj.getPollInterval() * 1000);
			int availability = 1;
			// responseTime stays -1 whenever no numeric response time is obtained, and that -1 is
			// what gets stored.
			int responseTime = -1;
			// The resource id is looked up from the name and OS type; it keys every query,
			// threshold, RCA and error update that follows.
			int resourceid = getresourceID(resourceName, osType);
			// configured decides how far the poll goes: while it is 1 the method returns right
			// after the reachability and availability step. A failed DCSTARTED query or a missing
			// row leaves it at 1, so such a host gets no full collection.
			int configured = 1;
			AMThresholdApplier app = new AMThresholdApplier();

			// Checking whether the resource is managed or under maintenance
			if (DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceid))) {
				boolean deleted = HostUtil.removeUptimeValue(resourceid);
				if (deleted) {
					AMLog.debug("HOSTRESOURCEMONITOR====>REMOVE UPTIME Entry for Unmanaged resource: " + resourceid);
				}
				Constants.updateErrors(resourceid, "information", "am.datacollection.unmanaged", dcStartTime, nextpoll,
						-1, dcStartTime);
				return null;
			}

			else if (DataCollectionControllerUtil.underMaintenance(resourceid,
					getAttributeId("Availability", osType), dcStartTime)) {
				boolean deleted = HostUtil.removeUptimeValue(resourceid);
				if (deleted) {
					AMLog.debug("HOSTRESOURCEMONITOR=====>REMOVE UPTIME Entry for Maintainenance resource: " + resourceid);
				}
				Constants.updateErrors(resourceid, "information", "am.datacollection.maintenance", dcStartTime,
						nextpoll, -1, dcStartTime);
				return null;
			}

			try {
				AMConnectionPool cp = AMConnectionPool.getInstance();
				// DCSTARTED becomes configured; together with the full-collection check after the
				// ping, full collection happens only when this value is not 1 and the controller
				// asks for a full collection.
				rs = cp.executeQueryStmt("select DCSTARTED from AM_ManagedObject where RESOURCEID=" + resourceid);

				if (rs.next()) {
					configured = rs.getInt("DCSTARTED");
				}
			} catch (Exception e) {
				configured = 1;
			} finally {
				try {
					AMConnectionPool.closeStatement(rs);
				} catch (Exception rsexc) {
					rsexc.printStackTrace();
				}
			}
			// Properties
			Properties hostProps = hostDls.getProperties();
			// targetAddress is set from the resourceName property; hostProps is later handed to
			// the SNMP agent check, the protocol class, the SNMP collector, the event-log reader
			// and the config-info thread.
			hostProps.setProperty("targetAddress", hostProps.getProperty("resourceName"));

			// The per-OS initial command and session limit are added only when hrUtil returns a
			// value; otherwise those keys are left as they were.
			String initCmd = hrUtil.getInitialCommand(osType);
			if (initCmd != null)
				hostProps.setProperty("initialCommand", initCmd);
			String maxSessions = hrUtil.getMaxSessions(osType);
			
			if (maxSessions != null)
				hostProps.setProperty("maxSessions", maxSessions);

			System.getProperty("os.name");

			String mode = null;
			ResultSet rs1 = null;
			String community = "public";
			// Port 23 for the Telnet/SSH test and 161 for SNMP are the values kept when
			// AM_HOSTINFO has no row; mode then stays null, so none of the mode-specific branches
			// below are taken.
			int telnetSshPort = 23;
			int snmpPort = 161;

			// unKnownMonitor stays true only when AM_HOSTINFO has no row for the host; the success
			// messages in the two reachability branches are recorded only in that case.
			boolean unKnownMonitor = true;

			// Getting the hostinfo from the database
			AMConnectionPool.getInstance();
			try {
				String detailsquery = "select * from AM_HOSTINFO where RESOURCEID=" + resourceid;
				rs1 = AMConnectionPool.executeQueryStmt(detailsquery);
				if (rs1.next()) {
					unKnownMonitor = false;
					mode = rs1.getString("MODE");
					hostProps.setProperty("MODE", mode);
					hostProps.setProperty("SNMPPORT", String.valueOf(rs1.getInt("SNMPPORT")));
					snmpPort = rs1.getInt("SNMPPORT");
					String snmpVersion = rs1.getString("SNMPVERSION");
					// Version v3 in any case copies the user, context, security level and both
					// protocol and password pairs. Any other value, including null, is stored as
					// v2 and uses the community string instead.
					if (snmpVersion != null && snmpVersion.equalsIgnoreCase("v3")) {
						hostProps.setProperty("SNMPVERSION", snmpVersion);
						hostProps.setProperty("SNMPUserName", rs1.getString("USERNAME"));
						hostProps.setProperty("contextName", rs1.getString("CONTEXTNAME"));
						hostProps.setProperty("securityLevel", rs1.getString("SECURITYLEVEL"));
						hostProps.setProperty("authProtocol", rs1.getString("AUTHPROTOCOL"));
						hostProps.setProperty("authPassword", rs1.getString("AUTHPASSWORD"));
						hostProps.setProperty("privProtocol", rs1.getString("PRIVPROTOCOL"));
						hostProps.setProperty("privPassword", rs1.getString("PRIVPASSWORD"));
					} else {
						hostProps.setProperty("SNMPVERSION", "v2");
						community = rs1.getString("SNMPCOMMUNITY");
						hostProps.setProperty("SNMPCOMMUNITY", rs1.getString("SNMPCOMMUNITY"));
					}
					// The Telnet port is stored under both TELNETPORT and port, and kept in
					// telnetSshPort for the port test used when the ping fails.
					hostProps.setProperty("TELNETPORT", String.valueOf(rs1.getInt("TELNETPORT")));
					hostProps.setProperty("port", String.valueOf(rs1.getInt("TELNETPORT")));
					telnetSshPort = rs1.getInt("TELNETPORT");

					// MODE is read without a null check; a null value raises here, is caught
					// below, and leaves the properties already set in place.
					if (mode.equalsIgnoreCase("WMI")) {
						// For WMI the user name and password are wrapped in double quotes inside
						// hostProps itself, so every later user of hostProps sees the quoted
						// values, including the copy given to the config-info thread.
						hostProps.setProperty("userName",
								"\"" + hostProps.getProperty("userName") + "\"");
						hostProps.setProperty("password",
								"\"" + hostProps.getProperty("password") + "\"");
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					AMConnectionPool.closeStatement(rs1);
				} catch (Exception rsexc) {
					rsexc.printStackTrace();
				}

			}
			AppManagerPing appmang = new AppManagerPing();
			// A failed ping is logged here; a null result is replaced by empty Properties, so
			// parseBoolean then sees no result and yields false.
			Properties result = appmang.ping(resourceName, PingTestConstants.PING_RETRIES);
			if ((result != null) && (result.getProperty("result") != null))
				if (!(result.getProperty("result").equals("true")))
					AMLog.debug("AppManager : Host Resource Using Ping for " + resourceName + " is " + result);
			if (result == null)
				result = new Properties();
			boolean up = Boolean.parseBoolean(result.getProperty("result"));

			// When the controller does not ask for a full collection, configured is forced back to
			// 1 and the poll ends after the availability step.
			if (!(DataCollectionControllerUtil.isFullDataCollection(String.valueOf(resourceid)))) {
				configured = 1;
			}

			// Ping succeeded. A missing response time or one of -1 is not parsed, so responseTime
			// stays -1, and a value that fails to parse is silently ignored.
			if (up) {
				String resp = result.getProperty("responseTime");
				if ((resp != null) && !(resp.equals("-1"))) {
					try {
						responseTime = Integer.parseInt(resp);
						int resAttributeId = getAttributeId("Response Time", osType);
						app.applyThreshold(resourceid, resAttributeId, responseTime, dcStartTime);
					} catch (Exception ee) {
					}
				}
				availability = 1;
				// applyThreshold returns the availability value to store; only a return of 5 leads
				// to the success message below.
				availability = app.applyThreshold(resourceid, getAttributeId("Availability", osType), availability,
						dcStartTime);
				// Availability and health are stored here only on the availability-only route; the
				// full-collection routes store them again at their end with the RCA health.
				if (configured == 1) {
					AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, availability,
							5, responseTime, dcStartTime);
					AMRCAnalyser rca = new AMRCAnalyser();
					rca.applyRCA(resourceid, getAttributeId("Health", osType), dcStartTime);

				}
				if (availability == 5) {
					updateErrorMsg("Data Collection Successful", hostDls);

					if(unKnownMonitor){
						Constants.updateErrors(resourceid, "information", "am.datacollection.success", dcStartTime, nextpoll,
							-1, dcStartTime);
					}
				}

			}

			else {
				// Ping failed, so other reachability tests are tried in order: all configured
				// ports when port tests are enabled, then the Telnet/SSH port for those modes,
				// then an SNMP agent query. With no mode and port tests disabled, usePortTest
				// stays false and the host is treated as down.
				boolean usePortTest = PingTestConstants.PORT_TESTS_ENABLED;
				boolean up1 = false;
				if (usePortTest) {
					result = testPorts(resourceName);
					AMLog.debug("AppManager : testing using ports for " + resourceName + " is " + result);
					up1 = (new Boolean(result.getProperty("result"))).booleanValue();
				} else if ((mode != null) && ((mode.equals("TELNET")) || (mode.equals("SSH")))) {
					result = testPort(resourceName, telnetSshPort);
					AMLog.debug("AppManager : testing using port" + telnetSshPort + "for " + resourceName
							+ " is =====> " + result);
					up1 = (new Boolean(result.getProperty("result"))).booleanValue();
					// Setting usePortTest makes the down check look at up1, the port test's own
					// outcome.
					usePortTest = true;
				}

				// SNMP condition
				else if ((mode != null) && (mode.equals("SNMP"))) {
					AMLog.debug(
							"AppManager : testing using port" + snmpPort + "for " + resourceName + " is =====> " + result);
					// In SNMP mode the duration of the agent check becomes the response time when
					// the agent answers; for example a check from 1000 ms to 1250 ms stores 250.
					long start = System.currentTimeMillis();
					DiagnosticsUtil diag = new DiagnosticsUtil();
					HashMap output = diag.checkAgentRunningAndGetSystemValues(hostProps);
					long end = System.currentTimeMillis();
					// A missing isRunning entry parses as false, so the host counts as down.
					up1 = Boolean.parseBoolean((String) output.get("isRunning"));
					if (up1) {
						long responseTime1 = end - start;
						result.setProperty("responseTime", String.valueOf(responseTime1));
					}

					usePortTest = true;

				}

				// Down path: availability is evaluated with input 0, and a threshold result of 1
				// records the ping-failed message. Health comes from RCA with -1 mapped to 5. Both
				// are stored with response time -1 and the poll ends with null.
				if (!(usePortTest) || (!(up1))) {
					availability = app.applyThreshold(resourceid, getAttributeId("Availability", osType),
							0L, dcStartTime);
					if (availability == 1) {
						updateErrorMsg(
								FormatUtil.getString("am.servermonitor.pingfailed"),
								hostDls);
						Constants.updateErrors(resourceid, "error", FormatUtil.getString("am.servermonitor.pingfailed"),
								dcStartTime, nextpoll, -1, dcStartTime);
					}
					int health = 5;
					health = new AMRCAnalyser().applyRCA(resourceid, getAttributeId("Health", osType), dcStartTime);
					if (health == -1) {
						health = 5;
					}
					AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid,
							availability, health, -1L, dcStartTime);
					return null;
				}

				// Reached only after a fallback test succeeded. If its result has no responseTime,
				// parseInt(null) throws, the stack trace is printed and responseTime stays -1.
				String resp = result.getProperty("responseTime");

				try {
					responseTime = Integer.parseInt(resp);
					int resAttributeId = getAttributeId("Response Time", osType);
					app.applyThreshold(resourceid, resAttributeId, responseTime, dcStartTime);
				} catch (Exception e) {
					e.printStackTrace();
				}

				availability = 1;
				// The fallback success is fed to the Availability threshold as 1, the same input
				// the ping branch uses.
				availability = app.applyThreshold(resourceid, getAttributeId("Availability", osType), 1L,
						dcStartTime);
				if (configured == 1) {
					AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, availability,
							5, responseTime, dcStartTime);
					new AMRCAnalyser().applyRCA(resourceid, getAttributeId("Health", osType), dcStartTime);

					Constants.updateErrors(resourceid, "information", "am.datacollection.success", dcStartTime, nextpoll, -1, dcStartTime);

				}
				if (availability == 5) {
					updateErrorMsg("Data Collection Successful", hostDls);
					if(unKnownMonitor){
						Constants.updateErrors(resourceid, "information", "am.datacollection.success", dcStartTime, nextpoll, -1, dcStartTime);
					}
				}

			}

			// Every poll with configured 1 has already stored its availability result and stops
			// here; only full collection continues.
			if ((configured == 1))
				return null;

			// disableTable maps keys of the form osType#CATEGORY to boolean strings. An extra disk
			// category is added only when its entry parses as true; for example Linux#DISK IO
			// STATS set to true adds Disk IO Stats.
			Hashtable disableTable = EnterpriseUtil.getDisableTable();

			Properties configProps = configObj.getProperties();
			// dcTime is stored as a string on configProps and read back for the CPU core, disk and
			// host-table updates, so every record of this poll shares one timestamp.
			configProps.setProperty("dcTime", Long.toString(dcStartTime));

			ApplnData[] data;
			Vector categoryVector = hostDls.getCategorysAsVector();
			
			/**
			 * Disable the Process monitoring if the Process are Added to the UnderMaintenance.
			 */
			Vector configuredprocesses = getConfiguredProcessForHost(resourceid + "");
			
			// The count is taken before the maintenance filter, and this same count is checked
			// again before process status is examined near the end.
			int noOfConfiguredProcess = configuredprocesses.size();
			
			Vector processesToBeRemoved = new Vector();
			
			if (noOfConfiguredProcess > 0) {
				
				AMLog.debug("HostResourceMonitor-getCollectedData-Configuredprocesses: " + configuredprocesses + ", size === " + noOfConfiguredProcess);
				
				// Each element is itself a Vector whose first item is the process resource id, and
				// that id is what is checked for maintenance.
				for(int i=0; i<noOfConfiguredProcess; i++){
					Vector tempVec = (Vector) configuredprocesses.get(i);
					String processResId = tempVec.get(0).toString();
					boolean isProcessUnderMaintenance = DataCollectionControllerUtil.underMaintenance(processResId);
					if(isProcessUnderMaintenance){
						processesToBeRemoved.add(configuredprocesses.get(i));
					}
				}
				
			}
			
			if (processesToBeRemoved.size()>0){
				AMLog.debug("HostResourceMonitor-getCollectedData-processesToBeRemoved: " + processesToBeRemoved);
				// removeAll drops the matching elements by equals from the configured list.
				configuredprocesses.removeAll(processesToBeRemoved);
			}
			
			// The Process category is requested only if at least one process is left after the
			// maintenance filter.
			if (configuredprocesses.size() > 0) {
				categoryVector.add("Process");
			}
			
			/**
			 * Getting the CPU Core Details
			 */
			categoryVector.add("CPU Core Utilization");
			
			// This key always uses the Windows prefix whatever the OS type; the Unix counterpart
			// below uses osType.
			String s1 = "Windows" + "#" + "DISK IO STATS";
			s1 = (String) disableTable.get(s1);
			/**
			 * Getting the Physical Disk(Windows) Details
			 */
			if ((s1 != null) && (Boolean.valueOf(s1).booleanValue()))
				categoryVector.add("Win Physical Disk Stats");

			/**
			 * Getting the Memory Utilization Details in MB
			 */
			categoryVector.add("Memory Utilization-MB");
			
			// Any OS type beginning with windows, case ignored, skips the Unix disk IO category.
			if (!osType.toLowerCase().startsWith("windows")) {
				
				s1 = osType + "#" + "DISK IO STATS";
				s1 = (String) disableTable.get(s1);
				/**
				 * Getting the Disk IO Stats of Unix based hosts
				 */
				if ((s1 != null) && (Boolean.valueOf(s1).booleanValue()))
					categoryVector.add("Disk IO Stats");
			}
			
			/**
			 * Getting the Uptime Details
			 */
			categoryVector.add("System Uptime");
			/**
			 * Getting the Network Interface Details
			 */
			categoryVector.add("Network Interface");
			/**
			 * Getting the Memory Utilization Details in KB
			 */
			categoryVector.add("Physical Memory");
			/**
			 * Getting the page size related attributes
			 */
			categoryVector.add("Page Size");
			categoryVector.add("Page SizeKc");
			categoryVector.add("Page Space");
			/**
			 * Getting the LPAR Details
			 */
			categoryVector.add("LPAR");
			
			// catIdVsCmd maps each category id to the command that collects it. When it is null it
			// is replaced by empty Properties, and the per-category parsing loop has nothing to
			// iterate.
			Properties catIdVsCmd = getCatIdVsCmdForThisHost(osType, categoryVector);

			Properties cmdVsCatId = new Properties();
			String dcErrors = ApplnMonitorUtil.getString("Data Collection Successful");

			if (catIdVsCmd != null) {
				Enumeration en = catIdVsCmd.keys();
				while (en.hasMoreElements()) {
					String catId = (String) en.nextElement();
					cmdVsCatId.setProperty(catIdVsCmd.getProperty(catId), catId);
				}
			}

			// key is cmd ; value is vector where output strings will be added.
			Hashtable cmdVsOutputVec = new Hashtable();

			if (catIdVsCmd != null) {

				// put values. Keys are commands and other values are vector
				Enumeration en = catIdVsCmd.elements();
				while (en.hasMoreElements()) {
					cmdVsOutputVec.put((String) en.nextElement(), new Vector());
				}
			}

			Hashtable outputs;

			if (catIdVsCmd == null)
				catIdVsCmd = new Properties();
			// The Process command is read into a local before catIdVsCmd is pruned of process
			// categories, so the later process check still has it.
			String processcmd = (String) catIdVsCmd.getProperty("Process");

			// Getting the Perform Data Collection Interface from the
			// Host Resource Monitor Util
			PerformDataCollectionIfc pdcifc = hrUtil.getProtocolClass(osType);

			if (pdcifc == null) {
				AMThresholdApplier apply = new AMThresholdApplier();
				dcErrors = "Protocol Class For this Object " + osType + " is null. Cannot proceed datacollection.";
				apply.applyThreshold(resourceid, 721, 1L, dcStartTime,
						FormatUtil.getString("am.servermonitor.protocolnull",
								new String[] { osType }) + "<br>");
				AMRCAnalyser rca = new AMRCAnalyser();
				rca.applyRCA(resourceid, getAttributeId("Health", osType), dcStartTime);
				updateErrorMsg(dcErrors, hostDls);
				updateErrorMsg(dcErrors, hostDls);
				Constants.updateErrors(resourceid, "error", FormatUtil.getString("am.servermonitor.protocolnull", new String[] { osType }), dcStartTime, nextpoll, -1,
						dcStartTime);
				return null;
			}

			// SNMP mode never reaches the command path: it collects through HostSnmpDataCollector,
			// applies thresholds itself and always returns null, either when no data came back or
			// after storing health.
			if ((mode != null) && (mode.equals("SNMP"))) {
				String messgaeToMail = null;
				String  strUptimeOutput = null;
				boolean isServerRestarted = false;
				HostSnmpDataCollector snmp = new HostSnmpDataCollector();
				data = null;
				try {

					hostProps.setProperty("HOST", hostDls.getResourceName());
					// Credentials are left out of the logged properties
					Properties loggedProps = new Properties();
					loggedProps.putAll(hostProps);
					loggedProps.remove("password");
					loggedProps.remove("authPassword");
					loggedProps.remove("privPassword");
					loggedProps.remove("SNMPCOMMUNITY");
					AMLog.debug("Hostprops in HostResourceMonitor ===>" + loggedProps);
					// A failure inside getData is printed and leaves data null, which leads to the
					// agent-not-running branch below.
					data = snmp.getData(hostDls.getResourceName(), hostProps, dcStartTime,
							hostDls.getResourceType());

				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// Network interfaces are fetched and handled before the null check on data, so
					// this happens even when the main SNMP collection failed.
					Vector NetworkInterface = snmp.getNetworkInterfaceList(resourceName, hostProps);
					if (NetworkInterface != null && NetworkInterface.size() > 0) {
						getNetworkInterface(NetworkInterface, resourceid, hostProps, hostDls,
								dcStartTime, hostErrorMsg);
					}
				} catch (Exception e) {

					e.printStackTrace();

				}

				if (data == null) {
					AMThresholdApplier apply = new AMThresholdApplier();
					// Dropping the host from alreadyconfigured means the next successful SNMP poll
					// inserts its disk entries again before looking them up.
					alreadyconfigured.remove(hostDls.getResourceName());
					int health = 5;
					// RCA runs before the error threshold to get the health to store, with -1
					// turned into 5.
					health = new AMRCAnalyser().applyRCA(resourceid, getAttributeId("Health", osType), dcStartTime);
					if (health == -1) {
						health = 5;
					}
					AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid,
							availability, health, responseTime, dcStartTime);
					apply.applyThreshold(resourceid, 721, 1L,
							dcStartTime,
							FormatUtil.getString("am.webclient.discovery.snmp.agentnotrunning.text")
									+ "<br>");
					health = new AMRCAnalyser().applyRCA(resourceid, getAttributeId("Health", osType), dcStartTime);
					Constants.updateErrors(resourceid, "error", "am.webclient.discovery.snmp.agentnotrunning.text", dcStartTime, nextpoll, -1, dcStartTime);
					return null;
				}

				// attrbAndVals groups CPU core and uptime records by attribute name, so each group
				// is parsed as a whole after the loop.
				HashMap attrbAndVals = new HashMap();
				int phyMemAttributeId;
				AMThresholdApplier apply = new AMThresholdApplier();
				
				for (int i = 0; i < data.length; i++) {
					HostDataCollected hdd = (HostDataCollected) data[i];
					// Every record gets dcStartTime as its collection time; its category then
					// decides how it is checked.
					hdd.setCollectionTime(dcStartTime);
					if (((hdd.getCategory().indexOf("CPU Core Utilization") != -1)
							|| (hdd.getCategory().indexOf("System Uptime") != -1))) {
						// Group the core and uptime values by attribute name
						String attrbName = hdd.getEntity();
						if (attrbName != null && attrbName.length() > 0) {
							// The attribute name is the entity text before its first colon, so
							// name:suffix is grouped under name; an entity without a colon is used
							// whole, and a null or empty one is dropped.
							int idx = attrbName.indexOf(":");
							if (idx != -1) {
								attrbName = attrbName.substring(0, idx);
							}
							ArrayList al = (ArrayList) attrbAndVals.get(attrbName);
							if (al == null) {
								al = new ArrayList();
								attrbAndVals.put(attrbName, al);
							}
							al.add(hdd);
						}
					} else if (hdd.getCategory().indexOf("Disk Utilization") != -1) {
						// The disk name is everything after the first hyphen of the entity; with
						// no hyphen indexOf gives -1 and the whole entity is used.
						String diskName = hdd.getEntity().substring(hdd.getEntity().indexOf("-") + 1, hdd.getEntity().length());
						
						// Disk entries are inserted on the host's first successful poll, when it
						// is not yet in alreadyconfigured. Later polls only look them up, and a
						// lookup result of -1 or -2 triggers one more insert and lookup.
						if (!(alreadyconfigured.containsKey(hostDls.getResourceName()))) {
							insertAMMO(hostDls.getResourceName() + ":DiskUtilization-" + diskName,
									resourceid);
						}

						int diskid = HostUtil.getResourceId(resourceid, hostDls.getResourceName()
								+ ":DiskUtilization-" + diskName, "Disk");
						if (diskid == -2 || diskid == -1) {
							insertAMMO(hostDls.getResourceName() + ":DiskUtilization-" + diskName,
									resourceid);
							diskid = HostUtil.getResourceId(resourceid, hostDls.getResourceName()
									+ ":DiskUtilization-" + diskName, "Disk");
						}

						// Negative disk values become 0; the two percentage categories are capped
						// at 100, while the MB categories keep any positive value.
						if (hdd.getCurValue() < 0) {
							hdd.setCurValue(0L);
						}
						if ((hdd.getCategory().equals("Disk Utilization") || hdd.getCategory()
								.equals("Free Disk Utilization")) && hdd.getCurValue() > 100) {
							hdd.setCurValue(100L);
						}
						// Disk Utilization and any other category not listed keep DiskUtil; the MB
						// and Free categories each map to their own entity key for the attribute
						// id.
						String entity = "DiskUtil";
						if (hdd.getCategory().equals("Disk Utilization-MB")) {
							entity = "DiskUtilMB";
						}
						if (hdd.getCategory().equals("Free Disk Utilization")) {
							entity = "FreeDiskUtil";
						}
						if (hdd.getCategory().equals("Free Disk Utilization-MB")) {
							entity = "FreeDiskUtilMB";
						}

						int entityAttributeId = getAttributeId(entity, hostDls.getResourceType());
						// The threshold is applied to the disk's own resource id rather than the
						// host's.
						apply.applyThreshold(diskid, entityAttributeId, hdd.getCurValue(),
								dcStartTime);
					} else if (hdd.getEntity().equals("PhysicalMemUtilization")
							&& hdd.getCategory().equals("Memory Utilization")) {
						if (hdd.getCurValue() < 0) {
							hdd.setCurValue(0L);
						}
						if (hdd.getCurValue() > 100) {
							hdd.setCurValue(100L);
						}
						// With no cached threshold configuration under resourceid_attributeId,
						// such as 1234_56, no threshold is applied to this value. When checkAlert
						// reports an alert, the text from getProcess goes along: processvector and
						// true when processes are configured, else null and false.
						phyMemAttributeId = getAttributeId("PhysicalMemUtilization",
								hostDls.getResourceType());
						HashMap<String, String> thresholdInfo = (HashMap<String, String>) AMCacheHandler
								.getThresholdConfiguration(resourceid + "_" + phyMemAttributeId);
						if (thresholdInfo != null) {
							if (checkAlert(resourceid, phyMemAttributeId, hdd.getCurValue(),
									thresholdInfo)) {
								if (configuredprocesses.size() > 0) {
									apply.applyThreshold(resourceid, phyMemAttributeId,
											hdd.getCurValue(), dcStartTime, getProcess(resourceName,
													resourceid, processvector, true));
								} else {
									apply.applyThreshold(resourceid, phyMemAttributeId,
											hdd.getCurValue(), dcStartTime, getProcess(resourceName,
													resourceid, null, false));
								}

							} else {
								apply.applyThreshold(resourceid, phyMemAttributeId,
										hdd.getCurValue(), dcStartTime);
							}
						}
					} else if (hdd.getCategory().equals("CPU Utilization")) {
						// The CPU entity name is used directly as the attribute name. The
						// process-detail rule used for memory applies only to CPUUtilization,
						// compared ignoring case; other CPU entities get a plain threshold check
						// when configured.
						String cpuEntity = hdd.getEntity();
						int entityAttributeId = getAttributeId(cpuEntity, hostDls.getResourceType());
						HashMap<String, String> thresholdInfo = (HashMap<String, String>) AMCacheHandler
								.getThresholdConfiguration(resourceid + "_" + entityAttributeId);
						/*
						 * Values other than IntrsPerSec are clamped to the
						 * range 0-100.
						 */
						if (!cpuEntity.equals("IntrsPerSec")) {
							if (hdd.getCurValue() < 0) {
								hdd.setCurValue(0L);
							}
							if (hdd.getCurValue() > 100) {
								hdd.setCurValue(100L);
							}
						}
						if (thresholdInfo != null) {
							if (cpuEntity.equalsIgnoreCase("CPUUtilization")) {
								if (checkAlert(resourceid, entityAttributeId, hdd.getCurValue(),
										thresholdInfo)) {
									if (configuredprocesses.size() > 0) {
										apply.applyThreshold(resourceid, entityAttributeId,
												hdd.getCurValue(), dcStartTime,
												getProcess(resourceName, resourceid, processvector,
														true));
									} else {
										apply.applyThreshold(resourceid, entityAttributeId,
												hdd.getCurValue(), dcStartTime,
												getProcess(resourceName, resourceid, null, false));
									}

								} else {
									apply.applyThreshold(resourceid, entityAttributeId,
											hdd.getCurValue(), dcStartTime);
								}
							} else {
								apply.applyThreshold(resourceid, entityAttributeId,
										hdd.getCurValue(), dcStartTime);
							}
						}
					} else if (hdd.getCategory().equals("System Load")) {
						// System Load values are floored at 0 with no upper cap.
						if (hdd.getCurValue() < 0) {
							hdd.setCurValue(0L);
						}
						int attributeId = getAttributeId(hdd.getEntity(), hostDls.getResourceType());
						apply.applyThreshold(resourceid, attributeId, hdd.getCurValue(),
								dcStartTime);
					}
				}
				// Each group is parsed as a whole: the System_Uptime text feeds the restart check
				// and CpuCoreUsage values are written through HostAttrbOutputProcess; other parsed
				// groups are not used further.
				Iterator itr = attrbAndVals.keySet().iterator();
				while (itr.hasNext()) {
					String attrb = (String) itr.next();
					ArrayList alHostDataColl = (ArrayList) attrbAndVals.get(attrb);
					
					HashMap parsedVals = HostAttrbOutputParser.parseSNMPOutputs(
							resourceid,osType,attrb,alHostDataColl);
					if (parsedVals != null && parsedVals.size() != 0) {
						if(attrb.equals("System_Uptime")){
							strUptimeOutput = (String)parsedVals.get(attrb);
							isServerRestarted = 
									HostConfInfoGeneric.isSystemRestarted(resourceid, strUptimeOutput, dcStartTime);
						}else if(attrb.equals("CpuCoreUsage")){
							HostAttrbOutputProcess.update(resourceid, osType, 
									configProps.getProperty("resourceName"),
									attrb, 
									parsedVals,
									configProps.getProperty("dcTime"));
						}
					}
					
					
				}
				if (disks.size() != 0) {
					checkForDisk(resourceid, disks, resourceName, dcStartTime, hostErrorMsg);
				}
				parseAndInsertIntoHostTablesForSNMP(data, dcStartTime, resourceid, hostDls.getResourceName());
				if (availability == 5) {
					updateErrorMsg("Data Collection Successful", hostDls);
					Constants.updateErrors(resourceid, "information", "am.datacollection.success", dcStartTime, nextpoll, -1, dcStartTime);
				}
				// Marking the host here stops the first-poll disk inserts on its later polls.
				alreadyconfigured.put(hostDls.getResourceName(), hostDls.getResourceName());
				// confInfoPolling is keyed by the resource id string. A missing or "0" entry, or a
				// detected restart, starts a HostConfInfoCollector thread with a copy of hostProps
				// plus dcTime and resourceId. The entry is then set to "1", so later polls skip
				// this unless it reads 0 again or a restart is seen.
				String polled = (String) confInfoPolling.get(Integer.toString(resourceid));
				if ((polled == null) || (polled.equals("0")) || isServerRestarted) {
					Properties configInfoProps = new Properties();
					configInfoProps.putAll(hostProps);
					configInfoProps.setProperty("dcTime", Long.toString(dcStartTime));
					configInfoProps.setProperty("resourceId", Integer.toString(resourceid));
					HostConfInfoCollector cfInfoCollThread = new HostConfInfoCollector(
							configInfoProps);
					cfInfoCollThread.start();
					confInfoPolling.put(Integer.toString(resourceid), "1");
				}
				
				// The uptime text of this poll is stored whatever checkAndCorrectUptime returns;
				// its message is used only when a restart was detected.
				messgaeToMail = AMUptimeCorrectionUtil.checkAndCorrectUptime(resourceid, 
						dcStartTime, strUptimeOutput, isServerRestarted);
				HostAttrbOutputProcess.updateServerUptime(resourceid, dcStartTime, strUptimeOutput);
				
				if(isServerRestarted && messgaeToMail != null) {
					// The text before '#' is the downtime and the rest the uptime, each formatted
					// with formatDT; for example "t1#t2" gives t1 and t2. A message without '#'
					// makes substring throw, and the outer catch returns null.
					int idx = messgaeToMail.indexOf("#");
					String downtime = messgaeToMail.substring(0,idx);
					String uptime = messgaeToMail.substring(idx+1,messgaeToMail.length());
					downtime = FormatUtil.formatDT(downtime);
					uptime = FormatUtil.formatDT(uptime);
					messgaeToMail = FormatUtil.getString(
							"am.server.restart.alert.messgae", new String[]{downtime,uptime});
					// The restart alert follows any earlier errors, separated by <br>; the earlier
					// text is first passed through FormatUtil.getString so a stored message key is
					// resolved.
					if (hostErrorMsg.length() == 0) {
						hostErrorMsg.append(messgaeToMail);
					} else {
						StringBuffer buff = new StringBuffer();
						buff.append(FormatUtil.getString(hostErrorMsg.toString()));
						buff.append("<br>");
						buff.append(messgaeToMail);
						hostErrorMsg.delete(0,hostErrorMsg.length());
						hostErrorMsg.append(buff.toString());
						buff.delete(0, buff.length());
						buff = null;
					}
				}

				if (hostErrorMsg.length() == 0) {
					apply.applyThreshold(resourceid, 721,
							5L, dcStartTime, FormatUtil
									.getString("am.datacollection.success")
									+ "<br>");
				} else {
					apply.applyThreshold(resourceid, 721, 1L,
							dcStartTime, FormatUtil.getString(hostErrorMsg.toString()) + "<br>");
				}
				// Health is recomputed after attribute 721 is set, and a -1 from RCA is stored as
				// 5.
				int health = 5;
				health = new AMRCAnalyser().applyRCA(resourceid, getAttributeId("Health", osType), dcStartTime);
				if (health == -1) {
					health = 5;
				}
				AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, availability,
						health, responseTime, dcStartTime);
				Constants.updateErrors(resourceid, "information", "am.datacollection.success", dcStartTime, nextpoll, -1, dcStartTime);
				return null;
			}

			// doAndGetResult returns a table from each command to its output lines, plus an
			// ErrorMsg entry when collection failed; that entry ends the poll below.
			outputs = pdcifc.doAndGetResult(hostProps, cmdVsOutputVec);
			AMLog.info(
					"HOSTRESOURCES : GetCollectedData Method : The outout hastable is ===========for " + resourceName + " is =====>" + outputs);
			String errorFromOutput = (String) outputs.get("ErrorMsg");
			if (errorFromOutput != null) {
				AMThresholdApplier apply = new AMThresholdApplier();
				dcErrors = errorFromOutput;
				// Three known error texts, compared after trimming and ignoring case, are swapped
				// for localized authentication messages; any other text is shown as returned.
				if (errorFromOutput.trim().equalsIgnoreCase("Unable to connect to Connection refused")) {
					dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text2");
				}
				if (errorFromOutput.trim().equalsIgnoreCase("Login Parameter incorrectRead timed out")
						|| errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied.")) {
					dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text");
				}
				apply.applyThreshold(resourceid, 721, 1L,
						dcStartTime, dcErrors + "<br>");
				AMRCAnalyser rca = new AMRCAnalyser();
				rca.applyRCA(resourceid, getAttributeId("Health", osType), dcStartTime);
				updateErrorMsg(dcErrors, hostDls);
				Constants.updateErrors(resourceid, "error", dcErrors, dcStartTime, nextpoll, -1, dcStartTime);
				return null;
			}

			// For WMI the network interface list is taken from the command outputs; a failure here
			// is printed and the poll continues.
			if ("WMI".equalsIgnoreCase(mode)) {
				try {
					Vector NetworkInterface = getNetworkInterfaceWMI(outputs);
					if (NetworkInterface != null && NetworkInterface.size() > 0) {
						getNetworkInterface(NetworkInterface, resourceid, hostProps, hostDls,
								dcStartTime, hostErrorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// strUptimeOutput and isServerRestarted are set by the System Uptime category in the
			// parsing loop and used afterwards for the uptime correction and the config-info
			// check.
			String strUptimeOutput = null;
			boolean isServerRestarted = false;
			// The extended disk statistics split off the Disk IO output are kept here; the parsed
			// map is built once per poll and then reused.
			HashMap diskIOMoreAttrbs = null;
			Vector outputForDiskIO = null;
			// collectedData holds the process results that become the returned array; dataToInsert
			// feeds the host tables; tempCollectData is scanned only for HP-UX and HP-TRU64 memory
			// values; removedCmd lists process ids whose categories are dropped before the generic
			// loop.
			Vector collectedData = new Vector();
			Vector tempCollectData = new Vector();
			Vector dataToInsert = new Vector();
			Vector removedCmd = new Vector();
			Vector outputForProcess;
			Enumeration en = categoryVector.elements();

			// First pass: a category whose process list starts with an id that hrUtil treats as a
			// process id is handled through search objects, yielding one ApplnData per search
			// object that returns a result.
			while (en.hasMoreElements()) {

				String catId = (String) en.nextElement();
				String processId = null;

				Vector processList = getProcessList(catId);

				if (processList == null)
					continue;

				processId = (String) processList.elementAt(0);

				if (hrUtil.isProcessId(processId)) {
					Vector searchObjects = hrUtil.getSearchObjects(osType, processId, processList);
					Enumeration sobjs = searchObjects.elements();

					while (sobjs.hasMoreElements()) {
						SearchObject so = (SearchObject) sobjs.nextElement();
						String cmd = so.getCommand();

						Vector outputForProcess1 = (Vector) outputs.get(cmd);

						// The process id is added once per search object and may repeat; the
						// pruning step only needs it present.
						removedCmd.add(processId);

						ApplnData processApplnData = getApplnForProcess(so, outputForProcess1,
								configProps);

						if (processApplnData == null)
							continue;

						int i = 0;

						collectedData.add(processApplnData);

					}
				}
			}

			// Categories whose key starts with any handled process id are removed, so the generic
			// loop below does not parse their output again.
			Enumeration en1 = catIdVsCmd.keys();

			while (en1.hasMoreElements()) {
				String cats = (String) en1.nextElement();

				Enumeration enPro = removedCmd.elements();
				while (enPro.hasMoreElements()) {
					String id = (String) enPro.nextElement();
					if (cats.startsWith(id)) {
						catIdVsCmd.remove(cats);
					}
				}
			}

			Enumeration en2 = catIdVsCmd.keys();

			while (en2.hasMoreElements()) {
				String categoryId = (String) en2.nextElement();
				String cmd = (String) catIdVsCmd.get(categoryId);
				// The Process command output is handed to every entity parse; without a Process
				// category it is an empty Vector, and it is null if outputs has no entry for that
				// command.
				String processCmd = (String) catIdVsCmd.get("Process");

				Vector processVector = new Vector();
				if (processCmd != null) {
					processVector = (Vector) outputs.get(processCmd);
				}

				Vector outputForCmd = (Vector) outputs.get(cmd);

				boolean diskIOExAttrbsSupportedOS = false;

				// CPU core, uptime and Windows physical disk categories are parsed by attribute
				// name through HostAttrbOutputParser; every other category goes through the entity
				// objects set up for its OS type and category.
				if (categoryId.equalsIgnoreCase("CPU Core Utilization")) {
					HashMap cpuCoreDetails = HostAttrbOutputParser.parse(resourceid, osType, "CpuCoreUsage",
							mode, outputForCmd);
					if (cpuCoreDetails != null && cpuCoreDetails.size() != 0) {
						HostAttrbOutputProcess.update(resourceid, osType, configProps.getProperty("resourceName"),
								"CpuCoreUsage", cpuCoreDetails, configProps.getProperty("dcTime"));
					}
				} else if (categoryId.equalsIgnoreCase("System Uptime")) {
					HashMap uptimeResultMap = HostAttrbOutputParser.parse(resourceid, osType, "System_Uptime",
							mode, outputForCmd);

					if (uptimeResultMap != null && uptimeResultMap.size() != 0) {
						strUptimeOutput = (String) uptimeResultMap.get("System_Uptime");
						isServerRestarted = HostConfInfoGeneric.isSystemRestarted(resourceid,
								(String) strUptimeOutput, dcStartTime);
					}
				} else if (categoryId.equalsIgnoreCase("Win Physical Disk Stats")) {

					HashMap winPhysDiskDetails = HostAttrbOutputParser.parse(resourceid, osType,
							"WinPhysDiskStats", mode, outputForCmd);
					if (winPhysDiskDetails != null && winPhysDiskDetails.size() != 0) {
						HostAttrbOutputProcess.update(resourceid, osType, configProps.getProperty("resourceName"),
								"WinPhysDiskStats", winPhysDiskDetails, configProps.getProperty("dcTime"));
					}

				} else {
					// Only Linux, SUN and AIX, case ignored, carry the extended disk IO
					// statistics.
					diskIOExAttrbsSupportedOS = (osType.equalsIgnoreCase("Linux")
							|| (osType.equalsIgnoreCase("SUN")) || (osType.equalsIgnoreCase("AIX")));
					if (diskIOExAttrbsSupportedOS
							&& (categoryId.equals("Disk IO Stats"))) {
						// Split the output at the extended statistics marker
						Vector cloneObj = (Vector) outputForCmd.clone();
						int size = cloneObj.size();
						int fromIndex = 0;
						int endIndex = -1;
						for (int i = 0; i < size; i++) {
							String line = (String) cloneObj.get(i);
							if (line
									.startsWith("-----DISK_EXTENDED_STATISTICS-----")) {
								endIndex = i;
								break;
							}
						}

						AMLog.info("HOSTRESOURCES : GetCollectedData Method : DISK EXTENDED STATS : resourcename is ====>" + resourceName + "  fromIndex=========>" + fromIndex + "     endIndex=======>" + endIndex);
						if (fromIndex < endIndex) {
							outputForCmd = new Vector(cloneObj.subList(fromIndex, endIndex));
							outputForDiskIO = new Vector(cloneObj.subList(endIndex + 1, size));
							AMLog.info("HOSTRESOURCES : GetCollectedData Method : DISK EXTENDED STATS : resourcename is ====>" + resourceName + "  outputForDiskIO=========>" + outputForDiskIO);
						}

					}

					Vector entityobjectsList = hrUtil
							.getEntitiyObjectsForOsAndCategory(osType, categoryId);
					if (entityobjectsList != null) {

						Enumeration entityList = entityobjectsList.elements();
						while (entityList.hasMoreElements()) {
							EntityObject entityObj = (EntityObject) entityList.nextElement();
							try {
								// These two Disk IO entities are skipped here because they are
								// built from the extended statistics further down.
								if ((entityObj.getCategory().equals("Disk IO Stats"))
										&& ((entityObj.getEntityId().equals("PercentDiskTime")) || (entityObj
												.getEntityId().equals("AvgDiskQueueLength")))) {
									continue;
								}
								Vector cData = processOutputAndGetApplnDataForEntity(entityObj,
										outputForCmd, configProps, resourceid, processVector,
										hpuxMemory, disks);
								
								// The extended statistics are parsed for the first Disk IO Stats
								// entity that gets here; a null parse result leaves the map null
								// and the parse is tried again for the next such entity.
								if (diskIOExAttrbsSupportedOS
										&& (entityObj.getCategory()
												.equals("Disk IO Stats"))
										&& (diskIOMoreAttrbs == null)) {
									diskIOMoreAttrbs = HostAttrbOutputParser
											.parse(resourceid, osType, 
													"DiskIOStatsMoreAttrb", mode,
													outputForDiskIO);
									if (diskIOMoreAttrbs != null && diskIOMoreAttrbs.size() > 0) {
										// size is taken before records are appended, so the new
										// records are not revisited by this loop.
										int size = cData.size();
										for (int i = 0; i < size; i++) {
											ApplnData tmpData = (ApplnData) cData.elementAt(i);
											String entity = tmpData.getProperties().getProperty("entity");
											// The disk key is the text after the first hyphen of
											// each record's entity. For each disk found in the
											// extended map, PercentDiskTime-disk and
											// AvgDiskQueueLength-disk records are appended, with
											// -1 when a value is missing.
											String disk = entity.substring(entity.indexOf("-") + 1);
											HashMap hmap = (HashMap) diskIOMoreAttrbs.get(disk);
											if (hmap != null && hmap.size() > 0) {
												String newEntity = "PercentDiskTime";
												long value = -1;
												Long obj = (Long) hmap.get(newEntity);
												value = obj != null ? obj.longValue() : -1;
												newEntity = newEntity + "-" + disk;
												HostDataCollected diskIODC = new HostDataCollected();
												diskIODC.setEntity(newEntity);
												diskIODC.setCurValue(value);
												diskIODC.setCategory(entityObj.getCategory());
												diskIODC.setResourceName(resourceName);
												diskIODC.setComponentName(configProps
														.getProperty("componentName"));
												diskIODC.setCollectionTime(dcStartTime);
												cData.add(diskIODC);
												
												newEntity = "AvgDiskQueueLength";
												obj = (Long) hmap.get(newEntity);
												value = obj != null ? obj.longValue() : -1;
												newEntity = newEntity + "-" + disk;
												diskIODC = new HostDataCollected();
												diskIODC.setEntity(newEntity);
												diskIODC.setCurValue(value);
												diskIODC.setCategory(entityObj.getCategory());
												diskIODC.setResourceName(resourceName);
												diskIODC.setComponentName(configProps
														.getProperty("componentName"));
												diskIODC.setCollectionTime(dcStartTime);
												cData.add(diskIODC);
											}
										}
									}
								}

								AMLog.info("HOSTRESOURCES : GetCollectedData Method : The cData Vector from the processOutputAndGetApplnDataForEntity method is ================>For resourcename is ====>" + resourceName + "=========>" + cData);
								for (int i = 0; i < cData.size(); i++) {
									ApplnData tmpData = (ApplnData) cData.elementAt(i);
									AMLog.info("HOSTRESOURCES : GetCollectedData Method : The properties in cData Vector  from the processOutputAndGetApplnDataForEntity method is ================>For resourcename is ====>" + resourceName + "=========>" + tmpData.getProperties());
								}
								if (((configProps.getProperty("resourceType").equals("HP-UX")) || (configProps
										.getProperty("resourceType").equals("HP-TRU64")))
										&& ((entityObj.getCategory()
												.equals("Memory Utilization")) || (entityObj
												.getCategory().equals("Memory Utilization-MB")))) {
									for (int i = 0; i < cData.size(); i++) {
										tempCollectData.add(cData.elementAt(i));
									}
								}
								// Every entity record goes to both tempCollectData and
								// dataToInsert; the HP-UX and HP-TRU64 memory records were also
								// added to tempCollectData just above.
								for (int i = 0; i < cData.size(); i++) {
									tempCollectData.add(cData.elementAt(i));
									dataToInsert.add(cData.elementAt(i));
								}

							} catch (Exception e) {
								// A failure for one entity is printed and the remaining entities
								// still run.
								e.printStackTrace();
							}
						}
					}
				}
			}

			if (disks.size() != 0) {
				checkForDisk(resourceid, disks, resourceName, dcStartTime, hostErrorMsg);
			}

			// Un-assign the variables to Null, which is not used later.
			diskIOMoreAttrbs = null;
			outputForDiskIO = null;
			
			// Server Restart Activities
			// Check for System Restart and Update Uptime 
			String messgaeToMail = AMUptimeCorrectionUtil.checkAndCorrectUptime(resourceid, dcStartTime, 
					strUptimeOutput, isServerRestarted);
			HostAttrbOutputProcess.updateServerUptime(resourceid, dcStartTime, strUptimeOutput);
			
			// Same config-info rule as in the SNMP branch: start the collector thread when the
			// entry is missing, "0", or a restart was seen, then mark it "1".
			String polled = (String) confInfoPolling.get(Integer.toString(resourceid));
			if ((polled == null) || (polled.equals("0")) || isServerRestarted) {
				Properties configInfoProps = new Properties();
				configInfoProps.putAll(hostProps);
				configInfoProps.setProperty("dcTime", Long.toString(dcStartTime));
				configInfoProps.setProperty("resourceId", Integer.toString(resourceid));
				HostConfInfoCollector cfInfoCollThread = new HostConfInfoCollector(configInfoProps);
				cfInfoCollThread.start();
				confInfoPolling.put(Integer.toString(resourceid), "1");
			}

			// WMI hosts additionally check their configured services and, when enabled, their
			// event log.
			if ("WMI".equalsIgnoreCase(mode)) {
				/**
				 * Disable the Service monitoring if the Services are Added to the UnderMaintenance.
				 */
				Vector configuredservices = getConfiguredServicesForHost(resourceid + "");
				int noOfConfServices = configuredservices.size();
				Vector servicesToBeRemoved = new Vector();
				
				// Services under maintenance are removed first, using the resource id in the first
				// item of each service Vector.
				if (noOfConfServices > 0) {
					AMLog.debug("HostResourceMonitor-getCollectedData-Configuredservices: " + configuredservices + ", size === " + noOfConfServices);
					for (int i=0; i<noOfConfServices; i++){
						Vector tempVec = (Vector) configuredservices.get(i);
						String serviceResId = tempVec.get(0).toString();
						boolean isServiceUnderMaintenance = DataCollectionControllerUtil.underMaintenance(serviceResId);
						if (isServiceUnderMaintenance) {
						servicesToBeRemoved.add(configuredservices.get(i));
						}
					}
					if (servicesToBeRemoved.size()>0){
						AMLog.debug("HostResourceMonitor-getCollectedData-servicesToBeRemoved: " + servicesToBeRemoved);
						configuredservices.removeAll(servicesToBeRemoved);
					}
					
					boolean isServicesRunning = true;
					Vector serviesrunning = getAllServicesInHost(hostDls, false);
					AMLog.info(
							"HOSTRESOURCE : checkServicesIsRunning METHOD : listofservicesrunning vector ====>for the resource id ====>" + resourceid + " ====>" + serviesrunning);
					try {
						// A single-row result is treated as a status row. A first field starting
						// with Error # is recorded as an error on attribute 721 and the service
						// check is skipped. A row that is neither the success text nor three
						// fields long also skips it, while a three-field row is checked as an
						// ordinary service.
						if (serviesrunning.size() == 1) {
							Vector v = (Vector) serviesrunning.get(0);
							String err = (String) v.get(0);
							if (err.startsWith("Error #")) {
								isServicesRunning = false;
								AMThresholdApplier apply = new AMThresholdApplier();
								apply.applyThreshold(resourceid, 721, 1L, dcStartTime,
										err + "<br>");

								AMRCAnalyser rca = new AMRCAnalyser();
								rca.applyRCA(resourceid, getAttributeId("Health", osType), dcStartTime);
								updateErrorMsg(err, hostDls);
								Constants.updateErrors(resourceid, "error", err, dcStartTime, nextpoll, -1, dcStartTime);
							} else if (!(err.equalsIgnoreCase("Data Collection Successful")) && v.size() != 3) {
								isServicesRunning = false;
							}
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
					if (isServicesRunning) {
						checkServicesIsRunning(resourceid, configuredservices, serviesrunning, dcStartTime);
					}

				}
				ResultSet res = null;
				AMConnectionPool cp = null;
				// Event log collection runs only when AM_HOSTEVENTLOGSTATUS has STATUS 1 for the
				// host; a missing row or a failed query leaves it off.
				boolean performdatacollection = false;
				long startcollection = System.currentTimeMillis();
				try {
					cp = AMConnectionPool.getInstance();
					String query = "SELECT STATUS FROM AM_HOSTEVENTLOGSTATUS WHERE RESOURCEID=" + resourceid;
					res = cp.executeQueryStmt(query);
					if (res.next()) {
						int status = res.getInt("STATUS");
						if (status == 1) {
							performdatacollection = true;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (res != null) {
							cp.closeStatement(res);
						}
					} catch (Exception ex) {
					}
				}
				if (performdatacollection) {
					System.out.println(
							"Collection of Events from the Event Log started for the Host :" + resourceName);
					// The event window in seconds is the time since the last
					// HostCpuMemDataCollected entry, capped at 600; with no row or a zero time it
					// stays 300. For example, a last collection 420 seconds ago gives 420, and 900
					// seconds ago gives 600.
					long intervalinsec = 300;								// 5 Minutes
					String query = "SELECT MAX(COLLECTIONTIME) FROM HostCpuMemDataCollected WHERE RESOURCEID=" + resourceid;
					try {
						res = cp.executeQueryStmt(query);
						if (res.first()) {
							long lastcollectiontime = res.getLong(1);
							if (lastcollectiontime != 0) {
								intervalinsec = (System.currentTimeMillis() - lastcollectiontime) / 1000;
							}
							if (intervalinsec > 600) {
								intervalinsec = 600;		// Max 10 Minutes
							}
						} else {
							intervalinsec = 300;
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if (res != null) {
								cp.closeStatement(res);
							}
						} catch (Exception ex) {
						}
					}
					// getEvents may return null; rules are matched only when events came back, and
					// the timing log reports which case happened.
					Vector outputVector = getEvents(hostProps, intervalinsec);
					try {
						// The rules table holds two lists, under ruletypes and rules, which are
						// passed together to matchRules.
						Hashtable h1 = getRulesConfigured();
						ArrayList ruletypes = (ArrayList) h1.get("ruletypes");
						ArrayList rules = (ArrayList) h1.get("rules");
						if (outputVector != null) {
							matchRules(outputVector, rules, ruletypes, resourceid, dcStartTime);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (outputVector != null) {

							System.out.println(
									"Events from Eventlog for the Host " + resourceName + " took " + (System.currentTimeMillis() - startcollection) + " Milli Seconds and no. of events are " + outputVector.size());
						} else {
							System.out.println(
									"Events from Eventlog for the Host " + resourceName + " took " + (System.currentTimeMillis() - startcollection) + " Milli Seconds and some problem in getting Events");
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			String resType = (String) configProps.getProperty("resourceType");

			// All entity records of this poll are written with the shared dcTime string and the
			// poll interval.
			parseAndInsertIntoHostTables(configProps.getProperty("dcTime"), resourceid, dataToInsert,
					resourceName, resType, configObj.getPollInterval());
			// The host is marked in the same static table the SNMP branch consults for its
			// first-poll disk inserts.
			alreadyconfigured.put(resourceName, resourceName);

			// The returned array holds only the process results in collectedData, in order; a null
			// element leaves its slot null.
			data = new ApplnData[collectedData.size()];
			double total_memory = 0;
			double available_memory = 0;
			double available_memory_percentage = 0;

			for (int i = 0; i < collectedData.size(); i++) {
				ApplnData tmpData = (ApplnData) collectedData.elementAt(i);
				if (tmpData != null) {
					if (!(osType.equals("HP-UX"))) {
						if (osType.equals("HP-TRU64")) {

						}
					}
					data[i] = tmpData;
				}
			}

			// For HP-UX and HP-TRU64, PhysicalMemUtilization records give a percentage and an MB
			// figure; when several match, the last one of each kind wins.
			for (int i = 0; i < tempCollectData.size(); i++) {
				ApplnData tmpData = (ApplnData) tempCollectData.elementAt(i);
				if (tmpData != null) {
					if ((osType.equals("HP-UX")) || (osType.equals("HP-TRU64"))) {
						if ((tmpData.getProperties().getProperty("entity")
								.equals("PhysicalMemUtilization"))
								&& (tmpData.getProperties().getProperty("category")
										.equals("Memory Utilization"))) {
							available_memory_percentage = Double.parseDouble((String) tmpData
									.getProperties().get("curValue"));
						}
						if ((tmpData.getProperties().getProperty("entity")
								.equals("PhysicalMemUtilization"))
								&& (tmpData.getProperties().getProperty("category")
										.equals("Memory Utilization-MB"))) {
							available_memory = Double.parseDouble((String) tmpData.getProperties()
									.get("curValue"));
						}
					}
				}
			}

			// Total memory in bytes is MB × 1024 × 1024 × 100 ÷ percentage; for example 512 and 25
			// give 2147483648. On other OS types both inputs stay 0 and total_memory stays 0.
			if (available_memory != 0) {
				total_memory = (((available_memory * 1024) * 1024) * 100) / available_memory_percentage;

			}

			// Process status is checked only when a Process command exists and is not the text
			// null, and at least one process was configured before the maintenance filter.
			if ((processcmd != null) && !(processcmd.equals("null"))) {
				outputForProcess = (Vector) outputs.get(processcmd);
				if (noOfConfiguredProcess > 0) {
					checkProcessIsRunning(configuredprocesses, outputForProcess, dcStartTime, osType,
							total_memory, resourceid);
				}
			}

			int health = 5;
			// The restart alert is formatted and merged into hostErrorMsg the same way as in the
			// SNMP branch.
			if(isServerRestarted && messgaeToMail != null) {
				int idx = messgaeToMail.indexOf("#");
				String downtime = messgaeToMail.substring(0,idx);
				String uptime = messgaeToMail.substring(idx+1,messgaeToMail.length());
				downtime = FormatUtil.formatDT(downtime);
				uptime = FormatUtil.formatDT(uptime);
				messgaeToMail = FormatUtil.getString(
						"am.server.restart.alert.messgae", new String[]{downtime,uptime});
				if (hostErrorMsg.length() == 0) {
					hostErrorMsg.append(messgaeToMail);
				} else {
					StringBuffer buff = new StringBuffer();
					buff.append(FormatUtil.getString(hostErrorMsg.toString()));
					buff.append("<br>");
					buff.append(messgaeToMail);
					hostErrorMsg.delete(0,hostErrorMsg.length());
					hostErrorMsg.append(buff.toString());
					buff.delete(0, buff.length());
					buff = null;
				}
			}
			

			AMThresholdApplier apply = new AMThresholdApplier();

			// An empty hostErrorMsg sets attribute 721 to 5 with the success text; any content
			// sets it to 1 with that text, resolved through getString.
			if (hostErrorMsg.length() == 0) {
				apply.applyThreshold(resourceid, 721,
						5L, dcStartTime, FormatUtil
								.getString("am.datacollection.success")
								+ "<br>");
			} else {
				apply.applyThreshold(resourceid, 721, 1L,
						dcStartTime, FormatUtil.getString(hostErrorMsg.toString()) + "<br>");
			}
			// Health is recomputed after attribute 721 is set, with -1 stored as 5, alongside the
			// availability and response time from the reachability step.
			health = new AMRCAnalyser().applyRCA(resourceid, getAttributeId("Health", osType), dcStartTime);
			if (health == -1) {
				health = 5;
			}
			AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, availability,
					health, responseTime, dcStartTime);
			// dcErrors still holds the localized success text here, since every path that changed
			// it has already returned.
			if (availability == 5) {
				updateErrorMsg(dcErrors, hostDls);
			}
			Constants.updateErrors(resourceid, "information", "am.datacollection.success", dcStartTime, nextpoll, -1, dcStartTime);
			// The end time is taken only for the debug log of the poll's duration.
			long dcEndTime = System.currentTimeMillis();
			AMLog.debug("HostResource : DataCollection for " + resourceName + " of type " + osType
					+ " started @ " + FormatUtil.formatDT(dcStartTime + "") + " completed @"
					+ FormatUtil.formatDT(dcEndTime + "") + " and took " + (dcEndTime - dcStartTime)
					+ " ms");

			return data;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

	}

}
