/*
 * Runs one poll for a monitored host. It loads the stored settings of the resource and turns them
 * into protocol properties. It then decides availability from a ping and, when that fails, from
 * port or agent tests, and records availability, health and response time. Hosts under maintenance
 * or unmanaged stop early, and a resource not set for full collection stops after the availability
 * step. For a full pass it builds a list of category ids, maps them to commands, runs them over
 * SNMP, WMI or a command-line protocol class, and feeds each category's output to threshold checks
 * and host tables. Static maps keyed by resource name or id carry state between polls, and a
 * finally block writes the outcome held in error_type and error_message on every call.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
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
import com.adventnet.appmanager.server.hostresources.util.HostHardwareInfoUpdate;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.AMUptimeCorrectionUtil;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.CronUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DiagnosticsUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.appmanager.util.StartUtil;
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
import com.calvodex.appmanager.util.WindowsFeaturesMapper;
import com.me.apm.eventlog.util.EventLogUtil;
import com.me.apm.scheduledtasks.util.ScheduledTasksUtil;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Host data collector plugged into the application data collection framework. getCollectedData
 * drives a whole poll and keeps per-poll values in locals; only the fields below carry over
 * between calls.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {

    /**
     * When true, the raw output of the disk command is printed after a WMI or command-line pass,
     * provided a category-to-command map was built.
     */
    public boolean printInvalidDisks = false;
    /**
     * Looked up once through NmsUtil.getAPI on the first call and then reused by every instance.
     * While the lookup keeps failing, each call logs the failure and returns null before any
     * collection.
     */
    private static ApplnDataCollectionAPI dcApi = null;
    /**
     * Shared helper consulted per OS type for the initial command, session limit, protocol class,
     * process search objects and the entity objects that drive parsing.
     */
    private static HostResourceUtil hrUtil = null;
    /**
     * Handed to getProcess when an SNMP CPU or memory reading trips an alert and the host has
     * configured processes, so the alert text can carry a process list.
     */
    public Vector processvector = new Vector();
    /**
     * Static table of resource names, mapped to themselves, that finished a full SNMP or
     * command-line pass. In the SNMP path a disk row is created up front by insertAMMO only for
     * hosts not yet listed. An SNMP pass with no data removes the host, so the next good pass
     * creates those rows again.
     */
    static Hashtable alreadyconfigured = new Hashtable();
    /**
     * Built from the IgnoreDisks and IgnoreNetworks system properties when the instance is
     * created. It is rebuilt at the start of every getCollectedData call, so a changed property
     * takes effect on the next poll.
     */
    ArrayList ignoreDisks = FormatUtil.getIgnoredDisks(System.getProperty("IgnoreDisks"));
    ArrayList<String> ignoreNetworks = FormatUtil.getIgnoredDisks(System.getProperty("IgnoreNetworks"));
    /**
     * Static map from the resource id as text to a polled flag. A configuration-info collector is
     * started only when the entry is missing, equals "0" or a restart was detected. The entry is
     * then set to "1", so later polls skip it until a restart shows up.
     */
    public static ConcurrentHashMap confInfoPolling = new ConcurrentHashMap();


    /**
     * <code>getCollectedData</code> method returns the data collected from the Resource
     * to the calling method.
     * @param configObj a CollectData
     * @return data reference to the data collected.
     */
    @Override
    public ApplnData[] getCollectedData(CollectData configObj) {

    // Start time and next poll begin at 1 and the id at 0, so the finally block can report even
    // when the try block fails before they are set. The method returns null on every path except
    // the end of a WMI or command-line full pass, where it returns the process data collected
    // there.
    long dcStartTime = 1;
    long nextpoll = 1;
	int resourceid = 0;
    String error_type = "information";
    String error_message = "am.datacollection.success";
    // Set for maintenance and unmanaged hosts so the finally block drops the stored
    // collection-time entry instead of recording a duration.
    boolean removeDcTimeCache = false;
	boolean valueStatus = false;
	// Filled only for Linux hosts; cron availability is checked after the full pass when the list
	// holds entries.
	List<Map<String, String>> configuredCronJob = null;

        try {

            // These flags matter only at the end of the WMI or command-line pass. dcsuccess
            // decides whether the success text is reported and resetErrCache whether the error
            // caches are cleared. vbScriptTimedout is read from the WMI output.
            boolean dcsuccess = true;
            boolean resetErrCache = true;
	    boolean vbScriptTimedout = false;

            // Handed to parseAndInsertIntoHostTables; checkForDisk runs only when the list is
            // non-empty afterwards.
            ArrayList disks = new ArrayList();
            // Passed to processOutputAndGetApplnDataForEntity for every entity of every generic
            // category.
            Hashtable hpuxMemory = new Hashtable();

            // Collects error text from the sub-collectors during a full pass. If it is empty at
            // the end, the attribute 721 threshold is applied with 5 and the success text;
            // otherwise it is applied with 1 and this text.
            StringBuffer hostErrorMsg = new StringBuffer();
            // Comma-separated first words of the main categories that returned no output while
            // self monitoring is on, e.g. "CPU,Disk,". The trailing comma is removed before the
            // list goes into the error message.
            StringBuilder noDataAttributes = new StringBuilder();

            ignoreDisks = FormatUtil.getIgnoredDisks(System.getProperty("IgnoreDisks"));
            ignoreNetworks = FormatUtil.getIgnoredDisks(System.getProperty("IgnoreNetworks"));
            if (dcApi == null) {
                dcApi = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
                if (dcApi == null) {
                    ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Cannot proceed data collection since the data collection API is not binded"), null);
                    return null;
                }
            }

            // Resources of type "AS400/iSeries" are handed whole to AS400DataCollector and its
            // result is returned as is. The finally block still runs, with resource id 0 and the
            // default success values.
            HostDetails hostDls1 = (HostDetails)configObj;
            if(hostDls1.getResourceType().equals("AS400/iSeries")){
              return new AS400DataCollector().getCollectedData(configObj);
            }
            HostDetails hostDls = (HostDetails) configObj;
            String osType = hostDls.getResourceType();
            String resourceName = hostDls.getResourceName();
            ResultSet rs = null;
            // The poll interval is in seconds. With an interval of 300 and a start of 1,000,000
            // ms, nextpoll becomes 1,300,000 ms.
            dcStartTime = System.currentTimeMillis();
            nextpoll = dcStartTime + (configObj.getPollInterval() * 1000);
            // availability starts as the raw up value 1. After applyThreshold it holds the
            // returned severity, and later code treats 5 as the success case and 1 as the
            // ping-failure case.
            int availability = 1;
            int responseTime = -1;
            // An empty property set means no stored settings were found for this name and type, so
            // the method stops without touching availability.
            Properties resProps = getResourceProperties(resourceName, osType);

            if (resProps.isEmpty()) {
                AMLog.debug("No data present for this resource : " + resourceName + " hence DC not done.");
                return null;
            }
            // A missing or non-numeric RESOURCEID throws here and ends in the outer catch, which
            // returns null.
            resourceid = Integer.parseInt(resProps.getProperty("RESOURCEID"));
            // 1 means availability only. It is replaced by DCSTARTED when that is set, and forced
            // back to 1 later when full collection is off or the error back-off is active.
            int configured = 1;

            AMThresholdApplier app = new AMThresholdApplier();
            // Maintenance is checked against the availability attribute at the start time. The
            // stored uptime entry is removed and the child resources are put into the maintenance
            // cache. No availability is recorded.
            if(DataCollectionControllerUtil.underMaintenance(resourceid, getAttributeId("Availability", osType), dcStartTime)){
                boolean deleted = HostUtil.removeUptimeValue(resourceid);
                if(deleted) {
                    AMLog.debug("HOSTRESOURCE:"+resourceName+":REMOVE UPTIME Entry for Maintainenance resource: "+resourceid);
                 }
                removeDcTimeCache = true;
                error_type = "information";
                error_message = "am.datacollection.maintenance";
				addChildResourcesToMaintenanceCache(resourceid);
                return null;
            }

	    	// Unmanaged hosts are handled like maintenance. Their cached errors of type 15 are
	    	// also reset, so a later managed poll starts without the back-off below.
	    	if (DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceid))) {
                boolean deleted = HostUtil.removeUptimeValue(resourceid);
                if(deleted) {
                    AMLog.debug("HOSTRESOURCE:"+resourceName+":REMOVE UPTIME Entry for Unmanaged resource: "+resourceid);
                }
                removeDcTimeCache = true;
                error_type = "information";
                error_message = "am.datacollection.unmanaged";
                HostUtil.resetErrorCache(resProps.getProperty("RESOURCEID"), resourceName, 15);

                return null;
            }

            // An empty DCSTARTED keeps the availability-only default.
            if (!"".equals(resProps.getProperty("DCSTARTED"))) {
                configured = Integer.parseInt(resProps.getProperty("DCSTARTED"));
            }

            Properties hostProps = hostDls.getProperties();

            // Before the properties go to the collectors, targetAddress is copied from
            // resourceName and HOST is set to the resource name.
            hostProps.setProperty("targetAddress",hostProps.getProperty("resourceName"));

            // The initial command and the session limit come from the helper per OS type. Each is
            // set only when the helper has a value, so any value already in hostProps is kept
            // otherwise.
            String initCmd = hrUtil.getInitialCommand(osType);
            if(initCmd !=null){
	            hostProps.setProperty("initialCommand",initCmd);
            }

            String maxSessions = hrUtil.getMaxSessions(osType);
            if(maxSessions !=null){
	            hostProps.setProperty("maxSessions",maxSessions);
            }

            hostProps.setProperty("HOST",hostDls.getResourceName());

            // Stays true only when MODE is empty. In that case no mode-specific test runs after a
            // failed ping unless global port tests are on, so the host is treated as down.
            boolean unKnownMonitor = true;
            String mode = null;
            if (!"".equals(resProps.getProperty("MODE"))) {
                mode = resProps.getProperty("MODE");
                hostProps.setProperty("MODE", mode);
                unKnownMonitor = false;
            }

	    	// The timeout is passed on unless it is missing or the literal text "null".
	    	String dctimeout = resProps.getProperty("TIMEOUT");
            if (dctimeout != null && !(dctimeout.trim()).equalsIgnoreCase("null")){
                hostProps.setProperty("TIMEOUT",dctimeout);
            }

            // SNMP settings are set only when SNMPPORT is non-empty. Version v3 copies the user,
            // context, security level and the auth and privacy settings. Any other version is sent
            // as v2 with the stored community, or "public" when none is stored.
            String community = "public";
            int snmpPort = 161;
            if (!"".equals(resProps.getProperty("SNMPPORT"))) {
                snmpPort = Integer.parseInt(resProps.getProperty("SNMPPORT"));
                hostProps.setProperty("SNMPPORT", (resProps.getProperty("SNMPPORT")));
                String snmpVersion = resProps.getProperty("SNMPVERSION");
                if (!"".equals(snmpVersion) && snmpVersion.equalsIgnoreCase("v3")) {
                    hostProps.setProperty("SNMPVERSION",(snmpVersion));
                    hostProps.setProperty("SNMPUserName", (resProps.getProperty("USERNAME")));
                    hostProps.setProperty("contextName", (resProps.getProperty("CONTEXTNAME")));
                    hostProps.setProperty("securityLevel", (resProps.getProperty("SECURITYLEVEL")));
                    hostProps.setProperty("authProtocol", (resProps.getProperty("AUTHPROTOCOL")));
                    hostProps.setProperty("authPassword", (resProps.getProperty("AUTHPASSWORD")));
                    hostProps.setProperty("privProtocol", (resProps.getProperty("PRIVPROTOCOL")));
                    hostProps.setProperty("privPassword", (resProps.getProperty("PRIVPASSWORD")));
                } else {
                    hostProps.setProperty("SNMPVERSION", ("v2"));
                    if (!"".equals(resProps.getProperty("SNMPCOMMUNITY"))) {
                        community = resProps.getProperty("SNMPCOMMUNITY");
                    }
                    hostProps.setProperty("SNMPCOMMUNITY", community);
                }
            }

            // The Telnet/SSH port defaults to 23 and is written under both TELNETPORT and port.
            // TELNETPORT must be present in the stored settings, since it is compared directly.
            int telnetSshPort = 23;
            if (!resProps.getProperty("TELNETPORT").equals("")) {
                telnetSshPort = Integer.parseInt(resProps.getProperty("TELNETPORT"));
            }

            hostProps.setProperty("TELNETPORT", String.valueOf(telnetSshPort));
            hostProps.setProperty("port", String.valueOf(telnetSshPort));

            //for wmi
            if(mode!=null && mode.equalsIgnoreCase("WMI")){
	            // For WMI the user name and password are wrapped in double quotes, e.g. admin
	            // becomes "admin", and the Kerberos status is copied across.
	            hostProps.setProperty("userName","\""+hostProps.getProperty("userName")+"\"");
	            hostProps.setProperty("password","\""+hostProps.getProperty("password")+"\"");
				hostProps.setProperty("kerberos_status",resProps.getProperty("kerberos_status"));
            }
            // do an ping availablity check
            new AppManagerPing();
            Properties result = AppManagerPing.ping(resourceName, PingTestConstants.PING_RETRIES);
            String pingResultOutput = result.getProperty("output");

            if (result != null && result.getProperty("result") != null && !result.getProperty("result").equals("true")) {
			    AMLog.debug("HOSTRESOURCE:"+resourceName+":Host Resource Ping result is "+result);
            }
            // A missing result parses as false, which sends the host to the fallback tests.
            boolean up = (Boolean.parseBoolean(result.getProperty("result")));
            // When full collection is off for this resource, only availability is collected,
            // whatever DCSTARTED said.
            if(!DataCollectionControllerUtil.isFullDataCollection(String.valueOf(resourceid))){
				configured = 1;
			    AMLog.debug("HOSTRESOURCE:"+resourceName+":Full Data Collection is false");
			}
            // Errors of type 15 are counted per resource, along with the time they were logged.
            // After three or more, the full pass is skipped until a wait period has passed:
            // am.server.DCattempt.waitperiod, or 1800 seconds by default. The error cache is then
            // reset and collection proceeds. Example: four errors, the last 600 seconds ago,
            // default wait: 600 < 1800, so configured becomes 1. With no logged time the elapsed
            // value stays 0 and the pass is skipped.
            int errorCount = HostUtil.getErrorCount(resourceid, 15);
            int timeElapsedSinceError=0;
            Long errorLoggedTime=HostUtil.getErrorLogTime(resourceid, 15);
            if(errorLoggedTime!=0){
            	Long currTime=System.currentTimeMillis();
            	timeElapsedSinceError=(int)((currTime-errorLoggedTime)/1000);
            }
            if(errorCount>=3){
            String globalKeyWaitPeriod = DBUtil.getGlobalConfigValue("am.server.DCattempt.waitperiod");
            int waitPeriodinSeconds = (globalKeyWaitPeriod != null && !globalKeyWaitPeriod.equals("")) ? Integer.parseInt(globalKeyWaitPeriod) : 1800;
	            if(timeElapsedSinceError>=waitPeriodinSeconds){
	            	AMLog.debug("HOSTRESOURCE:"+resourceName+" Time elapsed since last recorded error :: "+timeElapsedSinceError+" seconds. WaitPeriod :: "+waitPeriodinSeconds+" :: Clearing the error cache & attempting to collect data again..");
	            	HostUtil.resetErrorCache(String.valueOf(resourceid), resourceName, 15);
	            } else {
	            AMLog.debug("HOSTRESOURCE:"+resourceName+"Datacollection will not proceed further. Error: WMI call is rejected by the target server. ErrorCount ::"+errorCount);
	            configured = 1;
           }}
            // Ping succeeded. A response time other than -1 is stored and checked against its
            // threshold; a non-numeric value is ignored and leaves -1.
            if (up) {
                String resp = result.getProperty("responseTime");
                if (resp != null && !resp.equals("-1")) {
                    try {
                        responseTime = Integer.parseInt(resp);
                        int resAttributeId = getAttributeId("Response Time", osType);
                        app.applyThreshold(resourceid, resAttributeId, responseTime, dcStartTime);
                    } catch (Exception e) {
                    }

                }
                // Availability is passed in as 1 and replaced by the severity that applyThreshold
                // returns.
                availability = 1;
                availability = app.applyThreshold(resourceid, getAttributeId("Availability", osType), availability, dcStartTime);

            	// In an availability-only poll the availability row is written here with health 5
            	// and RCA recomputes health. A full pass writes the row later with the computed
            	// health.
            	if (configured == 1) {
            	    AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, availability, 5, responseTime, dcStartTime);
                    AMRCAnalyser rcaAnalyser = new AMRCAnalyser();
            	    rcaAnalyser.applyRCA(resourceid, getAttributeId("Health", osType),  dcStartTime);
                    error_type = "information";
                    error_message = "am.datacollection.success";
            	}
                // A returned 5 sets the displayed error text to the success message.
                if (availability == 5) {
                    updateErrorMsg("Data Collection Successful", hostDls);
                    if (unKnownMonitor) {
                        error_type = "information";
                        error_message = "am.datacollection.success";
                    }
                }
            }
            else {
                // Ping failed. With global port tests on, the configured port list decides.
                // Otherwise the test follows the mode: the Telnet/SSH port, the SNMP agent check,
                // or WMI on port 135 and then 445. Any other mode leaves usePortTest false, and
                // the host is treated as down.
                boolean usePortTest = PingTestConstants.PORT_TESTS_ENABLED;
                boolean up1 = false;
                if (usePortTest) {
                    result = testPorts(resourceName);
                    AMLog.debug("HOSTRESOURCE:"+resourceName+":Testing using port result is =====>" + result);
                    up1 = new Boolean(result.getProperty("result")).booleanValue();
                }
                else {
                    if (mode != null && (mode.equals("TELNET") || mode.equals("SSH"))) {
                        result = testPort(resourceName, telnetSshPort);
                        AMLog.debug("HOSTRESOURCE:"+resourceName+":Testing using port " + telnetSshPort + " result is =====>" + result);
                        up1 = new Boolean(result.getProperty("result")).booleanValue();
                        usePortTest = true;
                    }
                    else if (mode != null && mode.equals("SNMP")) {
                        long start = System.currentTimeMillis();
						new DiagnosticsUtil();
                        HashMap output = DiagnosticsUtil.checkAgentRunningAndGetSystemValues(hostProps);
                        long end = System.currentTimeMillis();
                        up1 = Boolean.parseBoolean((String)output.get("isRunning"));
                        if (up1) {
                            long responseTime1 = end - start;
                            result.setProperty("responseTime", String.valueOf(responseTime1));
                        }
                        usePortTest = true;
                    }else if (mode !=null && mode.equalsIgnoreCase("WMI")){
                        int wmiPort = 135;
                        result = testPort(resourceName, wmiPort);
                        AMLog.debug("HOSTRESOURCE:"+resourceName+":Testing using port " + wmiPort + " result is =====>" + result);
                        up1 = Boolean.valueOf(result.getProperty("result")).booleanValue();
                        if(!up1){
                        	wmiPort = 445;
                            result = testPort(resourceName, wmiPort);
                            AMLog.debug("HOSTRESOURCE:"+resourceName+":Testing using port " + wmiPort + " result is =====>" + result);
                            up1 = Boolean.valueOf(result.getProperty("result")).booleanValue();
                        }

                        usePortTest = true;
                    }
                }
                // Down path, taken when no fallback test ran or the test failed. When
                // am.server.availability.RCA.pingresponse is on, an RCA message is built from the
                // ping output and a note of which ports were tried.
                if (!usePortTest || !up1) {

                    String osname = System.getProperty("os.name");
					StringBuilder pingOutput = new StringBuilder();
					if(DBUtil.getServerConfigValueasBoolean("am.server.availability.RCA.pingresponse")){
						// With native ping on a Windows server, only a line break stands in for
						// the ping output. Otherwise CRLF becomes <br> and each % becomes %25
						// before the output is appended.
						if(PingTestConstants.NATIVEPING_TESTS_ENABLED && osname.contains("Windows"))
							pingOutput.append("<br>");
						else{
							pingResultOutput = pingResultOutput.replaceAll("\r\n", "<br>");
							pingResultOutput= pingResultOutput.replaceAll("%", "%25");
							pingOutput.append(FormatUtil.getString("am.webclient.servers.ping.response")).append(pingResultOutput);
						}
						pingOutput.append(FormatUtil.getString("am.webclient.servers.port.tests"));
						if(PingTestConstants.PORT_TESTS_ENABLED) {
                            String portsToTest = PingTestConstants.PORTS_TO_TEST;
							pingOutput.append(FormatUtil.getString("am.webclient.servers.use.port.test", new String[] {portsToTest}));
						} else {
							if(mode!=null && mode.equalsIgnoreCase("WMI")){
								pingOutput.append(FormatUtil.getString("am.webclient.servers.wmi.port.test"));
							}
							if(mode!=null && mode.equalsIgnoreCase("SNMP")){
								pingOutput.append(FormatUtil.getString("am.webclient.servers.snmp.port.test"));
							}
							if(mode!=null && (mode.equals("TELNET") || mode.equals("SSH"))) {
								pingOutput.append(FormatUtil.getString("am.webclient.servers.ssl.port.test", new String[] {String.valueOf(telnetSshPort)}));
							}
						}
					}

                    // Availability is passed in as 0 together with the message. A returned 1 sets
                    // the ping-failure text as the displayed error.
                    availability = app.applyThreshold(resourceid, getAttributeId("Availability", osType), 0L, dcStartTime, pingOutput.toString());
                    AMLog.debug("HOSTRESOURCE:"+resourceName+":Availability:" + availability);
                    if (availability == 1) {
                        updateErrorMsg(FormatUtil.getString("am.servermonitor.pingfailed"), hostDls);
                    }
					// A health of -1 from RCA is replaced by 5, and the response time is stored as
					// -1 for a down host.
					int health = 5;
                    AMRCAnalyser rcaAnalyser = new AMRCAnalyser();
					health = rcaAnalyser.applyRCA(resourceid, getAttributeId("Health", osType ), dcStartTime);
					if(health == -1)
						health=5;
					AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid,availability, health, -1L, dcStartTime);
                    // Optional global settings also mark every process monitor and every Windows
                    // service monitor of the host as down.
                    String s = DBUtil.getGlobalConfigValue("am.show.process.down.if.server.down");
                    if(s!=null && s.equalsIgnoreCase("true")) {
                        HostUtil.markAllProcessMonitorsAsDown(resourceid, resourceName, dcStartTime);
                    }
                    s = DBUtil.getGlobalConfigValue("am.show.windows.service.down.if.server.down");
                    if(s!=null && s.equalsIgnoreCase("true")) {
                        HostUtil.markAllWinServiceMonitorsAsDown(resourceid, resourceName, dcStartTime);
                    }
                    error_type = "error";
                    error_message = FormatUtil.getString("am.servermonitor.pingfailed");
                    return null;
                }
                else {
                    // Up by port or agent test: the test's response time is used. A missing or
                    // non-numeric value throws, is printed and leaves -1.
                    String resp = result.getProperty("responseTime");
                    try {
                        responseTime = Integer.parseInt(resp);
                        int resAttributeId = getAttributeId("Response Time", osType);
                        app.applyThreshold(resourceid, resAttributeId, responseTime, dcStartTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Same availability and availability-only handling as the ping-up branch, with
                    // availability passed in as 1.
                    availability = 1;
                    availability = app.applyThreshold(resourceid, getAttributeId("Availability", osType), 1L, dcStartTime);
                    if (configured == 1) {
                    	AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, availability, 5, responseTime, dcStartTime);
                        AMRCAnalyser rcaAnalyser = new AMRCAnalyser();
            	        rcaAnalyser.applyRCA(resourceid, getAttributeId("Health", osType),  dcStartTime);
                        error_type = "information";
                        error_message = "am.datacollection.success";
                		}
                    if (availability == 5) {
                        updateErrorMsg("Data Collection Successful", hostDls);
                        if (unKnownMonitor) {
                            error_type = "information";
                            error_message = "am.datacollection.success";
                        }
                    }
                }
            }
            // Everything below runs only for a full pass; an availability-only poll returns here.
            AMLog.info("HOSTRESOURCE:"+resourceName+": Availability check done - configured::::"+configured);

            // only availability is collected in this case
            if (configured == 1) {
                return null;
            }

                // The enterprise table maps keys such as "Linux#DISK IO STATS" to a text that
                // Boolean.valueOf reads; a true value adds the optional category.
                Hashtable disableTable = EnterpriseUtil.getDisableTable();
                Properties configProps = configObj.getProperties();
                // dcTime and mode are put into the configuration properties that the parsers and
                // the process handling read below.
                configProps.setProperty("dcTime", Long.toString(dcStartTime));
                configProps.setProperty("mode", mode);
                Vector categoryVector = hostDls.getCategorysAsVector();
                Vector configuredprocesses = getConfiguredProcessForHost(resourceid + "");
                // Linux and AIX get extra categories, and only Linux loads configured cron jobs.
                if("Linux".equalsIgnoreCase(osType)){
                	configuredCronJob = CronUtil.getConfiguredCron(null,resourceid,false);
                	categoryVector.add("Memory Utilization Extended");
                	categoryVector.add("Network State");
                	categoryVector.add("Kernel Statistics");
                }
                if("AIX".equalsIgnoreCase(osType)){
                	categoryVector.add("Network State");
                	categoryVector.add("Kernel Statistics");
                	categoryVector.add("Network Interface Utilization");
                	categoryVector.add("Virtual Machine Stats");
                 	categoryVector.add("AIXZombieProcessCount");
                }
                // Processes under maintenance or unmanaged are dropped from this pass. With
                // PROCESS_RESTART_ALERT on and WMI mode, their ids are also added to the attribute
                // cache's maintenance or unmanaged sets. A process in both states is queued twice,
                // and removeAll drops every copy.
                int noOfConfiguredProcess = configuredprocesses.size();
                Vector processesToBeRemoved = new Vector();
                boolean showProcessRestartAlert = HostUtil.showAlertInError("PROCESS_RESTART_ALERT");
                if(noOfConfiguredProcess >0){
                    for (int i=0;i<noOfConfiguredProcess ;i++ ) {
                        Vector tempVec = (Vector)configuredprocesses.get(i);
                        String processResId = tempVec.get(0).toString();

                        boolean isProcessUnderMaintenance = DataCollectionControllerUtil.underMaintenance(processResId);
                        boolean isProcessUnManaged = DataCollectionControllerUtil.isUnManaged(processResId);
                        if(isProcessUnderMaintenance) {
                            if(showProcessRestartAlert){
                                if(mode!=null && mode.equalsIgnoreCase("WMI")){
                                    AMAttributesCache.resourcesGoneIntoMaintenance.add(processResId);
                                }
                            }
                            processesToBeRemoved.add(configuredprocesses.get(i));
                        }
                        if(isProcessUnManaged) {
                            if(showProcessRestartAlert){
                                if(mode!=null && mode.equalsIgnoreCase("WMI")){
                                    AMAttributesCache.resourcesGoneIntoUnManagedState.add(processResId);
                                }
                            }
                            processesToBeRemoved.add(configuredprocesses.get(i));
                        }
                     }
                }

                if(processesToBeRemoved.size() > 0){
                    configuredprocesses.removeAll(processesToBeRemoved);
                }

                // The Process category is requested only when at least one process remains.
                if(configuredprocesses.size()>0){
                    categoryVector.add("Process");
                }

		        // Windows physical disk stats are requested when "Windows#DISK IO STATS" is true,
		        // for any OS type. For non-Windows types the generic Disk IO Stats category is
		        // looked up under the OS's own key.
		        categoryVector.add("CPU Core Utilization");
                String s = "Windows#DISK IO STATS";
                s = (String) disableTable.get(s);
                if (s != null && (Boolean.valueOf(s) ) ) {
                    categoryVector.add("Win Physical Disk Stats");
                }
                categoryVector.add("Memory Utilization-MB");

                if (!osType.toLowerCase().startsWith("windows")) {
                    String s_diskio = osType+"#DISK IO STATS";
                    s_diskio = (String) disableTable.get(s_diskio);
                    if (s_diskio != null && (Boolean.valueOf(s_diskio) ) ) {
                        categoryVector.add("Disk IO Stats");
                    }
                }

                // Paging is requested only over WMI, and not for the Windows NT or Windows 2000
                // types.
                if ("WMI".equalsIgnoreCase(mode)) {
                    if (!"Windows NT".equalsIgnoreCase(osType) && !"Windows 2000".equalsIgnoreCase(osType)) {
                        categoryVector.add("Paging Utilization");
                    }
                }

                categoryVector.add("System Uptime");
                categoryVector.add("Network Interface");
        		// Network adapter monitoring is switched on or off by one server-wide setting.
        		boolean isNetAdapterEnabled =
					DBUtil.getServerConfigValueasBoolean("am.server.network.adapter.monitoring");
                if(isNetAdapterEnabled) {
                    categoryVector.add("Network Adapter");
                }
                categoryVector.add("Physical Memory");
                categoryVector.add("Physical Memory 2");
                categoryVector.add("Page Size");
                categoryVector.add("Page SizeKc");
                categoryVector.add("Page Space");
                categoryVector.add("LPAR");
                categoryVector.add("Zone Server Utilization");
		        categoryVector.add("System Uptime");
                categoryVector.add("ThreadCount");
                categoryVector.add("LinuxProcessCount");

                categoryVector.add("LinuxZombieProcessCount");

                // Inode usage is optional per OS key. NTP status and the current date-time are
                // requested for every type starting with linux or aix.
                if(osType.toLowerCase().startsWith("linux") || osType.toLowerCase().startsWith("aix")) {
                    String inodeKey =osType+"#Inode Usage";
                    inodeKey = (String) disableTable.get(inodeKey);
                    if (inodeKey != null && (Boolean.valueOf(inodeKey) ) ) {
                        categoryVector.add("Inode Usage");
                    }

                    categoryVector.add("NTP Status");
                    categoryVector.add("Current DateTime");
                }

                // Configured services are fetched for every host, but only Windows hosts over WMI
                // or SNMP have them filtered and the Services category added.
                Vector configuredservices = getConfiguredServicesForHost(resourceid + "", mode, hostProps);

                  // Any OS type containing "windows" qualifies. Services under maintenance are
                  // removed. Services is requested when some remain, Network Load Balancer when
                  // the type is listed in Constants.nlbServers, and Firewall in every case.
                  if (mode != null && (mode.equalsIgnoreCase("WMI") || mode.equalsIgnoreCase("SNMP")) ) {
                      if (osType.toLowerCase().indexOf("windows") != -1) {
                          // configured services are filtered with maintenance resources.

                          int noOfConfServices = configuredservices.size();
                          Vector servicesToBeRemoved = new Vector();
                          if(noOfConfServices > 0){
                              for (int i=0;i<noOfConfServices ;i++ ) {
                                  Vector tempVec = (Vector)configuredservices.get(i);
                                  String serviceResId = tempVec.get(0).toString();

                                  boolean isServiceUnderMaintenance = DataCollectionControllerUtil.underMaintenance(serviceResId);
                                  if(isServiceUnderMaintenance) {
                                      servicesToBeRemoved.add(configuredservices.get(i));
                                  }
                               }
                          }

                          if(servicesToBeRemoved.size() > 0){
                              configuredservices.removeAll(servicesToBeRemoved);
                          }


                          if(configuredservices.size() > 0){
                              categoryVector.add("Services");
                          }
                          if (Constants.nlbServers.contains(osType)) {
                              categoryVector.add("Network Load Balancer");
                          }
                          categoryVector.add("Firewall");
                      }
                  }

                  AMLog.info("configuredservices :::: "+ configuredservices + " mode ---"+mode+" resourcename --- "+resourceName);
                  // Maps each requested category id to the command or script to run for this OS
                  // type.
                  Properties catIdVsCmd = getCatIdVsCmdForThisHost(osType, categoryVector);
                  String dcErrors = ApplnMonitorUtil.getString("Data Collection Successful");
                  // cmdVsOutputVec maps each script name to an empty Vector and is what the
                  // command-line protocol class receives. The WMI collector receives the
                  // comma-separated list in cmdVsArguments instead.
                  Hashtable cmdVsOutputVec = new Hashtable();
                  String cmdVsArguments = "";
                  if(catIdVsCmd!=null){
                  Enumeration en = catIdVsCmd.elements();
                  while(en.hasMoreElements())  {
	  					  String scriptName = (String)en.nextElement();
	  					  Vector argumentsVec = new Vector();
		  				  cmdVsOutputVec.put(scriptName, argumentsVec);
                                        try{

                                          // disk.vbs gets the drive type from
                                          // am.server.windows.disk.monitoring.type as an argument
                                          // after a colon. The value is quoted only for the four
                                          // listed combinations, e.g. LOCAL|MOUNT becomes
                                          // disk.vbs:"LOCAL|MOUNT"; other values pass unquoted.
                                          // The map above keeps the bare script name as its key.
                                          if(scriptName.equals("disk.vbs")){
                                          String driveType = DBUtil.getGlobalConfigValue("am.server.windows.disk.monitoring.type");
                                          AMLog.debug("(HostResourceMonitor):(getCollectedData):(driveType): "+driveType );
                                          if(!"".equals(driveType) && ( "LOCAL".equalsIgnoreCase(driveType)
                                           ||"LOCAL|MOUNT".equalsIgnoreCase(driveType) ||
                                            "LOCAL|NETWORK".equalsIgnoreCase(driveType) ||
                                            "LOCAL|NETWORK|MOUNT".equalsIgnoreCase(driveType) ) ){
                                            driveType = "\""+driveType+"\"";
                                          }
                                          /**Passing argument for disk.vbs script*/
                                          scriptName =
                                          scriptName+":"+driveType;
                                           }
                                            // A script shared by several categories is listed
                                            // once. The check is a substring test on the list
                                            // built so far.
                                            if (!cmdVsArguments.contains(scriptName)) {
                                              cmdVsArguments = cmdVsArguments + scriptName + ",";
                                             }
                                          }
                                           catch(Exception ex){
                                            ex.printStackTrace();
                                           }
                        }
                        // Cuts the trailing comma, e.g. "a.vbs,b.vbs," becomes "a.vbs,b.vbs".
                        cmdVsArguments = cmdVsArguments.substring(0, cmdVsArguments.length() - 1);
                    }


                  // Read before the process categories are taken out of the map, and read again
                  // after that step.
                  String processcmd = catIdVsCmd.getProperty("Process");

                  // Without a protocol class for the OS type the pass stops. Attribute 721 gets
                  // severity 1 with a message naming the type, health is recomputed, and the error
                  // is stored and shown.
                  PerformDataCollectionIfc pdcifc = hrUtil.getProtocolClass(osType);
                  if (pdcifc == null) {
                      AMThresholdApplier apply = new AMThresholdApplier();
                      dcErrors = "Protocol Class For this Object "+osType+" is null. Cannot proceed datacollection.";
                      apply.applyThreshold(resourceid, 721, 1L, dcStartTime,
                                    FormatUtil.getString("am.servermonitor.protocolnull", new String[] {osType}) + "<br>");
                      AMRCAnalyser rcaAnalyser = new AMRCAnalyser();
                      rcaAnalyser.applyRCA(resourceid, getAttributeId("Health", osType ), dcStartTime);
                      updateErrorMsg(dcErrors, hostDls);
                      updateErrorMsg(dcErrors, hostDls);
                      error_type = "error";
                      error_message = FormatUtil.getString("am.servermonitor.protocolnull", new String[] {osType});
                      return null;
                  }

                  Hashtable outputs = null;
                  // For WMI, doAndGetResult is called on the Windows implementation with the
                  // script list. With an empty list nothing runs and outputs stays null; a failure
                  // is printed.
                  if (mode != null && mode.equalsIgnoreCase("WMI")) {
	  			  try {
		  			  if(!"".equals(cmdVsArguments)) {
					  WindowsPerformDataCollectionIfcImpl wpdcifc = (WindowsPerformDataCollectionIfcImpl) pdcifc;
                      outputs = wpdcifc.doAndGetResult(hostProps, cmdVsArguments);
	  				  }else {
                                        AMLog.debug("(HostResourceMonitor):(getCollectedData):no scripts are available to form cmdVsArguments object and hence unable to collect some of the perfomanace info of the host: "+resourceid);
	  				  }
	  			  } catch (Exception ex) {
					  ex.printStackTrace();
	  			  }
                  }else  if (mode != null && mode.equals("SNMP")) {
					  String messgaeToMail = null;
					  String strUptimeOutput = null;
					  boolean isServerRestarted = false;
                      HostSnmpDataCollector snmp = new  HostSnmpDataCollector();
					  ApplnData[] data=null;
					  try{
					      hostProps.setProperty("dcTime", Long.toString(dcStartTime));
						  hostProps.setProperty("resourceId", Integer.toString(resourceid));
					      data = snmp.getData(hostDls.getResourceName(), hostProps, dcStartTime, hostDls.getResourceType());
					  }catch (Exception e) {
                          e.printStackTrace();
                      }
                                          // Network interfaces are fetched separately and
                                          // processed even when the main SNMP data is null;
                                          // failures are printed.
                                          try{
                                                 Vector NetworkInterface = snmp.getNetworkInterfaceList( resourceName,hostProps);

                                                 if ( NetworkInterface != null  && NetworkInterface.size() > 0 ){

                                                      getNetworkInterface(NetworkInterface,resourceid, hostProps, hostDls, dcStartTime,hostErrorMsg);

                                                }
                                          }catch (Exception e) {
                                              e.printStackTrace();
                                          }

					  // No SNMP data. Agent status 1 selects the agent-not-running message and 2
					  // the missing-MIB message, and applyErrorToServerHealth decides whether the
					  // error counts against health. If it does not, the 721 threshold gets 5 with
					  // the success text and the error record reads information.
					  if(data==null) {
                          			int severity = 1;
                         			String error = "NONE";
                					boolean applyErrorToHealth = false;
                    			 	String typeforMonitorErrorTable = "error";
                         		if(snmp.snmpAgentStatus == 1) {
									error = "am.webclient.discovery.snmp.agentnotrunning.text";
									applyErrorToHealth = HostUtil.applyErrorToServerHealth(resourceName,resourceid, 1,"ERROR_SNMP_AGENT_NOT_RUNNING");
                                } else if(snmp.snmpAgentStatus == 2){
                                       error = "am.webclient.discovery.snmp.nomib.text";
                                       applyErrorToHealth = HostUtil.applyErrorToServerHealth(resourceName,resourceid, 2,"HOST_RESOURCE_MIB_NOT_IMPL");
                                }
                  	    		if(!applyErrorToHealth){
                      				severity = 5;
                      				typeforMonitorErrorTable = "information";
                            		error = "am.datacollection.success";
                    			}
                    			AMThresholdApplier apply = new AMThresholdApplier();
                    			apply.applyThreshold(resourceid, 721,
                                severity, dcStartTime, FormatUtil.getString(error)+ "<br>");
                        		AMRCAnalyser rcaAnalyser = new AMRCAnalyser();
				    			int health = rcaAnalyser.applyRCA(resourceid, getAttributeId("Health", osType ), dcStartTime);
				    			if(health == -1)	health = 5;
				    			AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid,availability, health, responseTime, dcStartTime);
					    		error_type = typeforMonitorErrorTable;
                				error_message = error;
					    		if(applyErrorToHealth){
                                    updateErrorMsg(error, hostDls);
                                }
                            	// Removing the host here makes the next good pass create its disk
                            	// rows up front again.
                            	alreadyconfigured.remove(hostDls.getResourceName());
							   	return null;
                    		}
					    	// removing all error cache if any host resource Data collection passed
					    	HostUtil.removeAllErrorType(resourceid);
							// CPU core and uptime entries are grouped by entity name up to the
							// first colon, e.g. "CpuCoreUsage:0" and "CpuCoreUsage:1" both go
							// under "CpuCoreUsage". Each group is parsed after the loop.
							HashMap attrbAndVals = new HashMap();
							AMThresholdApplier apply = new AMThresholdApplier();
                      		for (int i = 0; i < data.length ; i++ ) {
				    			HostDataCollected hdd = (HostDataCollected)data[i];
                      			hdd.setCollectionTime(dcStartTime);

				    			if(hdd.getCategory().indexOf("CPU Core Utilization") != -1 ||
                                                   hdd.getCategory().indexOf("System Uptime") != -1){
                                      String attrbName = hdd.getEntity();
									  if(attrbName != null && attrbName.length() > 0){
                                         int idx = attrbName.indexOf(":");
										 if (idx != -1){
                                            attrbName = attrbName.substring(0,idx);
                                         }
										 ArrayList al = (ArrayList) attrbAndVals.get(attrbName);
										 if(al ==  null )	{
											al = new ArrayList();
											attrbAndVals.put(attrbName,al);
                                         }
										 al.add(hdd);
                                      }
                                 } else if(hdd.getCategory().indexOf("Disk Utilization") != -1) {
                                   // Every category containing "Disk Utilization" lands here,
                                   // including the free and MB variants. The disk name is the
                                   // entity text after its first hyphen, e.g. "Disk-/var" gives
                                   // "/var", and the disk resource is named
                                   // host:DiskUtilization-/var.
                                   String diskName = hdd.getEntity().substring(hdd.getEntity().indexOf("-")+1, hdd.getEntity().length());
		                           if(!alreadyconfigured.containsKey(hostDls.getResourceName())) {
		                  	   insertAMMO(hostDls.getResourceName()+":DiskUtilization-"+diskName,resourceid);
		                       }
			  		  		   // For an id of -1 or -2 the disk resource is inserted and the new
			  		  		   // id is used.
			  		  		   int diskid = getresourceID(hostDls.getResourceName()+":DiskUtilization-"+diskName, "Disk",resourceid, true);
				   			   if(diskid ==  -2 || diskid  == -1)
				   				   diskid = insertAMMO(hostDls.getResourceName()+":DiskUtilization-"+diskName,resourceid);
				    		   // Negative values become 0. The two percentage categories are also
				    		   // capped at 100, while MB values keep their size.
				    		   if(hdd.getCurValue() < 0) {
								   hdd.setCurValue(0L);
				               }
	                                           if((hdd.getCategory().equals("Disk Utilization") || hdd.getCategory().equals("Free Disk Utilization")) && hdd.getCurValue() > 100)
                                               {
                                                   hdd.setCurValue(100L);

                                               }
								   // The category chooses the attribute name DiskUtil, DiskUtilMB,
								   // FreeDiskUtil or FreeDiskUtilMB. Its threshold is applied to
								   // the disk resource, not the host.
								   String entity = "DiskUtil";
								   if(hdd.getCategory().equals("Disk Utilization-MB"))
								   	entity = "DiskUtilMB";
								   if(hdd.getCategory().equals("Free Disk Utilization"))
								   	entity = "FreeDiskUtil";
								   if(hdd.getCategory().equals("Free Disk Utilization-MB"))
								   	entity = "FreeDiskUtilMB";
								   int entityAttributeId = getAttributeId(entity, hostDls.getResourceType());
				    		    	   apply.applyThreshold(diskid, entityAttributeId, hdd.getCurValue(), dcStartTime);

			  		   	  } else if((hdd.getEntity().equals("PhysicalMemUtilization") || hdd.getEntity().equals("SwapMemUtilization"))
			  		   	          && hdd.getCategory().equals("Memory Utilization"))
			  		   	  {
 			  		  	 	// Physical and swap memory percentages are clamped to 0..100. A
 			  		  	 	// threshold is applied only when a threshold configuration exists for
 			  		  	 	// the resource and attribute. When checkAlert reports an alert,
 			  		  	 	// getProcess supplies a process list as the alert text, taken from
 			  		  	 	// processvector when processes are configured.
 			  		  	 	if(hdd.getCurValue() < 0){
					       	     	     hdd.setCurValue(0L);
				                    }
                                                if(hdd.getCurValue() > 100)
                                              {
                                                   hdd.setCurValue(100L);
                                               }

			  		     	        int memAttributeId = 0;
				    		    	if(hdd.getEntity().equals("PhysicalMemUtilization"))
				    			  memAttributeId = getAttributeId("PhysicalMemUtilization", hostDls.getResourceType());
				    			else
				    			  memAttributeId = getAttributeId("SwapMemUtilization", hostDls.getResourceType());
						    	HashMap<String, String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceid + "_"
                                                + memAttributeId);
	                            if (thresholdInfo != null) {
			  		  	        if(checkAlert(resourceid, memAttributeId, hdd.getCurValue(), thresholdInfo)) {
					  	    		if(configuredprocesses.size() > 0) {
			  			    			apply.applyThreshold(resourceid, memAttributeId, hdd.getCurValue(), dcStartTime, getProcess(resourceName, resourceid, processvector, true));
		  							}else {
							    		apply.applyThreshold(resourceid, memAttributeId, hdd.getCurValue(), dcStartTime, getProcess(resourceName, resourceid, null, false));
	  								}
	 						   } else {
			   		  				apply.applyThreshold(resourceid, memAttributeId, hdd.getCurValue(), dcStartTime);
		  						}
							}
                          } else if (hdd.getCategory().equals("CPU Utilization")) {
					    	// CPU entities are clamped to 0..100, except IntrsPerSec, which keeps
					    	// its value. Only CPUUtilization adds the process text on alert; other
					    	// CPU attributes get a plain threshold. Nothing is applied without a
					    	// threshold configuration.
					    	int entityAttributeId = 0;
							String cpuEntity = hdd.getEntity();
		  			    	entityAttributeId = getAttributeId(cpuEntity, hostDls.getResourceType());
					    	HashMap<String, String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceid + "_"
                                            + entityAttributeId);
	    			    	if (!cpuEntity.equals("IntrsPerSec")) {
					       	     if(hdd.getCurValue() < 0){
					       	     	     hdd.setCurValue(0L);
				                     }
	                                     if(hdd.getCurValue() > 100)
                                              {
                                               hdd.setCurValue(100L);
                                              }
                                         }
	    			    	if (thresholdInfo != null) {
	    				    if(cpuEntity.equalsIgnoreCase("CPUUtilization")) {
								if(checkAlert(resourceid, entityAttributeId, hdd.getCurValue(), thresholdInfo)) {
								  if(configuredprocesses.size() > 0) {
										apply.applyThreshold(resourceid, entityAttributeId, hdd.getCurValue(), dcStartTime, getProcess(resourceName, resourceid, processvector, true));
							      } else {
	    							    apply.applyThreshold(resourceid, entityAttributeId, hdd.getCurValue(), dcStartTime, getProcess(resourceName, resourceid, null, false));
	    						  }
		    					} else {
		    						apply.applyThreshold(resourceid, entityAttributeId, hdd.getCurValue(), dcStartTime);
		    					}
		    				    } else {
								apply.applyThreshold(resourceid, entityAttributeId, hdd.getCurValue(), dcStartTime);
	    			    	    }
                                             }
                                 } else if (hdd.getCategory().equals("System Load")) {
                                        if(hdd.getCurValue() < 0){
				       	     	        hdd.setCurValue(0L);
				                    }
                                        int attributeId = getAttributeId(hdd.getEntity(), hostDls.getResourceType());
		                        apply.applyThreshold(resourceid,attributeId , hdd.getCurValue(), dcStartTime);
                                }



                        }
                            // Each group is parsed into a map keyed by attribute. Uptime feeds
                            // restart detection and is handled after the loop; CPU core data is
                            // stored at once.
                            Iterator itr =  attrbAndVals.keySet().iterator();
							while(itr.hasNext()) {
								String attrb = (String)itr.next();
								ArrayList alHostDataColl = (ArrayList) attrbAndVals.get(attrb);

								HashMap parsedVals = HostAttrbOutputParser.parseSNMPOutputs(resourceid,osType, attrb, alHostDataColl);
								if(parsedVals != null && parsedVals.size() != 0){
									if(attrb.equals("System_Uptime")){
									     strUptimeOutput = (String)parsedVals.get(attrb);
									     isServerRestarted = HostConfInfoGeneric.isSystemRestarted(resourceid, strUptimeOutput, dcStartTime);
									     continue;
                                    }
									if(attrb.equals("CpuCoreUsage")) {
									     HostAttrbOutputProcess.update(resourceid,osType, configProps.getProperty("resourceName"),attrb, parsedVals, configProps.getProperty("dcTime"));
                                    }
								}
				    	  	}
					    // checkForDisk runs only if the disk list gained entries.
					    if(disks.size() != 0){
                            checkForDisk(resourceid, disks, resourceName, dcStartTime,hostErrorMsg);
            			}
            			// The whole SNMP data set goes to the SNMP-specific host table writer.
            			parseAndInsertIntoHostTablesForSNMP(data, dcStartTime, resourceid, hostDls.getResourceName());
						if(availability == 5){
							updateErrorMsg("Data Collection Successful", hostDls);
                                                         error_type = "information";
                                                         error_message = "am.datacollection.success";
				    	}
						alreadyconfigured.put(hostDls.getResourceName(),hostDls.getResourceName());
						// Configuration info is handed to a HostConfInfoCollector started with
						// start(). It gets a copy of hostProps plus dcTime and resourceId.
						String polled = (String)confInfoPolling.get(Integer.toString(resourceid));

						if (polled == null || polled.equals("0") || isServerRestarted){
						    Properties configInfoProps = new Properties();
                            configInfoProps.putAll(hostProps);
                            configInfoProps.setProperty("dcTime", Long.toString(dcStartTime));
                            configInfoProps.setProperty("resourceId", Integer.toString(resourceid));

                            HostConfInfoCollector cfInfoCollThread = new HostConfInfoCollector(configInfoProps);
                            cfInfoCollThread.start();
                            confInfoPolling.put(Integer.toString(resourceid),"1");
                        }
					    // With RESTART_ALERT on and a usable uptime (not empty and not "-"), the
					    // uptime is converted to milliseconds and passed to checkAndCorrectUptime
					    // with the restart flag and poll interval. SNMP has no script time, so -1
					    // is passed. A returned text holds the downtime and uptime joined by "#".
					    boolean showRestartAlert = HostUtil.showAlertInError("RESTART_ALERT");
						if (showRestartAlert && strUptimeOutput != null && strUptimeOutput.trim().length() != 0 && !strUptimeOutput.equals("-")){
							long currUptime = FormatUtil.convertIntoMilliSecs(strUptimeOutput);
							messgaeToMail = AMUptimeCorrectionUtil.checkAndCorrectUptime(resourceid, dcStartTime, currUptime, isServerRestarted, configObj.getPollInterval(), -1L, resourceName);
						}

						// Here the server uptime is stored only when the value is usable; the
						// uptime threshold is updated either way.
						if(strUptimeOutput != null && strUptimeOutput.trim().length() != 0 && !strUptimeOutput.equals("-")){
							HostAttrbOutputProcess.updateServerUptime(resourceid, dcStartTime, strUptimeOutput);
                         }
						updateThresholdForUptime(resourceid, dcStartTime, resourceName, osType, mode, strUptimeOutput);

						// On a restart, the "downtime#uptime" text is split at the "#", both parts
						// are formatted as dates, and the restart message goes into hostErrorMsg.
						// Existing text is localized and joined to it with " , ".
						if(showRestartAlert && isServerRestarted && messgaeToMail != null){
							int idx = messgaeToMail.indexOf("#");
							String downtime = messgaeToMail.substring(0,idx);
							String uptime = messgaeToMail.substring(idx+1, messgaeToMail.length());
							downtime = FormatUtil.formatDT(downtime);
							uptime = FormatUtil.formatDT(uptime);
							messgaeToMail = FormatUtil.getString("am.server.restart.alert.messgae", new String[] {downtime, uptime});

							if(hostErrorMsg.length() == 0){
								hostErrorMsg.append(messgaeToMail);
                            } else {
					            StringBuffer buff = new StringBuffer();
								buff.append(FormatUtil.getString(hostErrorMsg.toString()));
								buff.append(" , ");
								buff.append(messgaeToMail);


								hostErrorMsg.delete(0,hostErrorMsg.length());
								hostErrorMsg.append(buff.toString());

								buff.delete(0,buff.length());
								buff = null;
                            }
                        }

                                                // Hardware data is collected from hostProps with
                                                // resourceId and dcTime set, and stored with the
                                                // manufacturer the collector found. Any failure is
                                                // printed and the pass goes on.
                                                try{
                                                           hostProps.setProperty("resourceId", String.valueOf(resourceid));
                                                           hostProps.setProperty("dcTime",Long.toString(dcStartTime));

                                                           HardwareDataCollector hwDC = new HardwareDataCollector(hostProps);
                                                           JSONObject hardwareData = hwDC.collectData();

                                                           int manufacturer = hwDC.manufacturer;

                                                           AMLog.info("HostResourceMonitor:: Hardware Host : " + resourceName + " :: Hardware Data ::" + hardwareData);
                                                           HostHardwareInfoUpdate hrInfoUpdate = new HostHardwareInfoUpdate();
                                                           hrInfoUpdate.update(hostProps,hardwareData, manufacturer);
                                                 }catch (Exception ex) { ex.printStackTrace(); }

						// Service states are read over SNMP and checked only when at least one
						// running entry comes back.
						if(configuredservices != null && !configuredservices.isEmpty()) {
							HostSnmpDataCollector snmpDc = new HostSnmpDataCollector();
							Vector serviesrunning = snmpDc.getStatusForConfiguredService(hostProps, configuredservices);
							boolean isServicesRunning = serviesrunning.size() > 0 ? true:false;
							AMLog.info("isServicesRunning : "+isServicesRunning);

							 if(isServicesRunning) {
                                checkServicesIsRunning(resourceid, configuredservices, serviesrunning, dcStartTime);
                              }
                          }
						// The pass ends with the 721 threshold, the RCA health (-1 becomes 5) and
						// the availability row, and the error record is set to success.
						if(hostErrorMsg.length() == 0){
							apply.applyThreshold(resourceid, 721, 5L, dcStartTime, FormatUtil.getString("am.datacollection.success")+ "<br>");
						} else {
									apply.applyThreshold(resourceid, 721, 1L, dcStartTime, FormatUtil.getString(hostErrorMsg.toString())+"<br>");
            			}
						int health = 5;
                    	AMRCAnalyser rcaAnalyser = new AMRCAnalyser();
					    health = rcaAnalyser.applyRCA(resourceid, getAttributeId("Health", osType ), dcStartTime);
					    if(health == -1)
						    	health = 5;
					    AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid,availability, health, responseTime, dcStartTime);

					    error_type = "information";
                        error_message = "am.datacollection.success";
				    	return null;
                    	}
					else{
                        // Command-line modes: a host named in the debug-enabled server string gets
                        // debug turned on. The check is a substring match on that string.
                        String debugEnaServers = HostUtil.getDebugEnabledServers();
                        if(debugEnaServers!= null && debugEnaServers.contains(resourceName)){
                            hostProps.setProperty("debug", "true");
                        }
                    	outputs = pdcifc.doAndGetResult(hostProps, cmdVsOutputVec);

                    }
                    AMLog.info("HOSTRESOURCES : GetCollectedData Method : The outout hastable is ===========for "+resourceName +" is =====>"+outputs);
		        	// Outputs are keyed by command, and an ErrorMsg entry marks the pass as
		        	// failed.
		        	String errorFromOutput = (String)outputs.get("ErrorMsg");

		        	// The error text picks a code and a message. Connection refused gives 8; login
		        	// failure, read timeout or access denied gives 5; transport negotiation gives
		        	// 12; message-filter rejection gives 15. Unknown host gives 17, a text
		        	// containing "is not supported" gives 16, and anything else gives 100 with the
		        	// raw text. For code 5, a community of keyBasedAuth switches to the key-based
		        	// message.
		        	if(errorFromOutput != null) {
		        		AMLog.debug("HOSTRESOURCE:"+resourceName+" mode : "+mode+" Data collection failed and Error is "+errorFromOutput+" output : "+outputs);
					    dcErrors = errorFromOutput;
					    int errorType= 100;
					    AMThresholdApplier apply = new AMThresholdApplier();

					    if(errorFromOutput.trim().equalsIgnoreCase("Unable to connect to Connection refused")){
						    errorType = 8;
						    dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text2");
						} else if(errorFromOutput.trim().equalsIgnoreCase("Login Parameter incorrectRead timed out") ||
                                                          errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied.") ||
                                                          errorFromOutput.trim().equalsIgnoreCase("exception during logging in Exception in login") )  {
                            errorType = 5;
                            dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text");
	                        String temp = hostProps!=null ?(String)hostProps.getProperty("SNMPCOMMUNITY"):"";
	                        if(temp !=null && temp.equalsIgnoreCase("keyBasedAuth"))	{
	                            dcErrors = FormatUtil.getString("am.webclient.discovery.host.keybased.authentication.failed.text");
                            }
						} else if(errorFromOutput.toLowerCase().indexOf("failed to negotiate a transport component")!=-1){
						    errorType = 12;
						    dcErrors = FormatUtil.getString("am.webclient.discovery.host.ssh.failed.negotiate.encryption.text");
						} else if(errorFromOutput.toLowerCase().indexOf("call was canceled by the message filter")!=-1){

                            errorType = 15;
						    dcErrors = FormatUtil.getString("am.webclient.discovery.host.wmi.call.rejected.text");
						} else if(errorFromOutput.toLowerCase().indexOf("call was canceled by the message filter")!=-1){

                            errorType = 15;
						    dcErrors = FormatUtil.getString("am.webclient.discovery.host.wmi.call.rejected.text");
						} else if(errorFromOutput.indexOf("UnknownHostException")!=-1){
						    errorType = 17;
						    dcErrors = FormatUtil.getString("am.webclient.jdk15.unknownhosterror.text", new String[] {resourceName});
						} else if(errorFromOutput.indexOf("is not supported")!=-1){
						    errorType = 16;
						    dcErrors = errorFromOutput+"."+FormatUtil.getString("am.ssh.kex.remotemachine.notsupported");
						}
                    	int severity = 1;
                    	String typeforMonitorErrorTable = "error";

                    	// When applyErrorToServerHealth declines, the pass is reported as success
                    	// with severity 5 and type information. Otherwise severity 1 is used and
                    	// the message is shown.
                    	boolean applyErrorToHealth = HostUtil.applyErrorToServerHealth(resourceName, resourceid, errorType, errorFromOutput);
                    	if(!applyErrorToHealth){
                        	severity = 5;
                            typeforMonitorErrorTable = "information";
                            dcErrors = "am.datacollection.success";
                        }
				    	apply.applyThreshold(resourceid, 721, severity,dcStartTime, dcErrors + "<br>");
                        AMRCAnalyser rcaAnalyser = new AMRCAnalyser();
                        int health = rcaAnalyser.applyRCA(resourceid, getAttributeId("Health", osType ), dcStartTime);
                        if(health == -1)
                            health=5;
                        AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid,availability, health, responseTime, dcStartTime);
                        error_type = typeforMonitorErrorTable;
				    	error_message = dcErrors;
                        if(applyErrorToHealth){
                            updateErrorMsg(dcErrors, hostDls);
                        }
				    return null;
                }
            else{

		  			// The timedout flag is taken out of the WMI outputs so it is not read as
		  			// command output. Interfaces, adapters (when enabled) and firewall state are
		  			// read from the same outputs; a failure there is printed and the pass
		  			// continues.
		  			if (mode != null && mode.equalsIgnoreCase("WMI")) {

		  				vbScriptTimedout = Boolean.valueOf((String)outputs.remove("timedout")).booleanValue();
		  				AMLog.info("HOSTRESOURCE:"+resourceName+":\t\tvbScriptTimedout::::"+vbScriptTimedout);
		  				try{
			                    Vector NetworkInterface = getNetworkInterfaceWMI(outputs);
					    if ( NetworkInterface != null && NetworkInterface.size() > 0 ){
	               				    getNetworkInterface(NetworkInterface,resourceid, hostProps, hostDls, dcStartTime,hostErrorMsg);
	                                            }
                                    //Get the Network Adapter Details if monitoring is enabled.
				   	    if(isNetAdapterEnabled) {
                                          List<List<String>> networkAdapter = getNetworkAdapterWMI(outputs);
				                  if (networkAdapter != null && networkAdapter.size() > 0){
				                      getNetworkAdapter(networkAdapter,resourceid, hostProps,dcStartTime,hostErrorMsg);
				                        }
				                }
					      if(outputs.containsKey("firewall.vbs")) {
						  List<List<String>> parsedFirewallStatusList = parseFirewallOutput(resourceid, outputs.get("firewall.vbs"));
		        	               		  getFirewallStatus(parsedFirewallStatusList, resourceid, hostProps, dcStartTime);
		    			      }
				    }catch (Exception e) {
                                            e.printStackTrace();
	                        }
	                   }

                        AMLog.info("Mode ::::::"+mode+" resourcename --- "+resourceName);
	                String strUptimeOutput = null;
	                boolean isServerRestarted = false;
    			    HashMap diskIOMoreAttrbs = null;
	                Vector outputForDiskIO = null;
                        HashMap winPhysDiskDetails;
						// collectedData holds the process data returned to the caller and
						// tempCollectData feeds the HP memory total. dataToInsert goes to the host
						// tables, and removedCmd records the process ids whose commands were
						// consumed.
						Vector collectedData = new Vector();
                        Vector tempCollectData = new Vector();
                        Vector dataToInsert = new Vector();
					    Vector removedCmd = new Vector();
					    Enumeration en = categoryVector.elements();
				    	// Categories whose process list starts with a process id are handled
				    	// through search objects. Each search object's command output becomes one
				    	// process ApplnData, skipped when null.
				    	while(en.hasMoreElements()) {
							String catId = (String)en.nextElement();
							String processId = null;
							Vector processList = getProcessList(catId);
							if(processList == null)
								continue;
							processId = (String) processList.elementAt(0);
							if (hrUtil.isProcessId(processId)) {
								Vector searchObjects = hrUtil.getSearchObjects(osType, processId, processList);
								Enumeration sobjs = searchObjects.elements();
				    		    	while (sobjs.hasMoreElements()) {
				    		    		SearchObject so = (SearchObject) sobjs.nextElement();
				    			    	String cmd = so.getCommand();
				    					Vector outputForProcess=(Vector) outputs.get(cmd);

							    		removedCmd.add(processId);
							    		ApplnData processApplnData = getApplnForProcess(so, outputForProcess, configProps);
							    		if (processApplnData == null)
				    					    continue;
                                                            	int i = 0;
								collectedData.add(processApplnData);
                                                         }

						    }
				                	}
                        // Every command-map key that starts with a handled process id is removed,
                        // so the generic loop below does not parse those outputs again.
                        Enumeration en1 = catIdVsCmd.keys();
				    	while(en1.hasMoreElements()) {
							String cats = (String)en1.nextElement();
							Enumeration enPro = removedCmd.elements();
							while(enPro.hasMoreElements()) {
				    			String id = (String)enPro.nextElement();
				    				if(cats.startsWith(id)) {
									catIdVsCmd.remove(cats);
                    				}
							}
                    	}
                        // processVector receives the Process command output, and a clone is kept
                        // for checkProcessIsRunning. Without a Process command or its output,
                        // processVector stays empty and the clone null.
                        processcmd = catIdVsCmd.getProperty("Process");
                        Vector processVector = new Vector();
                        Vector processVectorClone = null;
                        try {

                            if (processcmd !=null && outputs!=null && outputs.containsKey(processcmd)) {
                               processVector=(Vector) outputs.get(processcmd);
                               processVectorClone=(Vector)processVector.clone();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Service output is read from its third line on. Each line is split on
                        // tabs and its first three fields kept, e.g. "a\tb\tc" gives [a, b, c]. A
                        // line with fewer fields throws and is skipped.
                        String seviceCmd = catIdVsCmd.getProperty("Services");
                        AMLog.info("seviceCmd : "+seviceCmd);
                        if(mode != null && seviceCmd != null) {
                            try {
                                boolean isServicesRunning = true;
                                Vector serviesrunning = new Vector();
                                Vector serviceVector = (Vector)outputs.get(seviceCmd);
                                for (int i = 2; i < serviceVector.size(); i++) {
                                    Vector v = new Vector();
                                    String serviceEntry = (String) serviceVector.elementAt(i);
                                    serviceEntry = serviceEntry.trim();
                                    try {
					StringTokenizer tok= new StringTokenizer(serviceEntry,"\t");
					v.add(tok.nextToken());
					v.add(tok.nextToken());
					v.add(tok.nextToken());
					serviesrunning.add(v);
                                    } catch (Exception e) {
					e.printStackTrace();
                                    }
                                }
                                // checkServicesIsRunning runs only when at least one line parsed.
                                if (serviesrunning.size() == 0) {
                                    isServicesRunning = false;
                                }
                                if(isServicesRunning) {
                                	checkServicesIsRunning(resourceid, configuredservices, serviesrunning, dcStartTime);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // On AIX, CPU utilization is taken from the lparstat output unless
                        // am.aix.lparstat.disable is set; otherwise -1 is passed on.
                        long aixCpuUtilFromLpar = -1;
			            try{
				       	    if(osType.equalsIgnoreCase("AIX")){
		            		    if(!DBUtil.getGlobalConfigValueasBoolean("am.aix.lparstat.disable")) {
		            				    String lparCmd = catIdVsCmd.getProperty("LPAR");
                                        Vector lparstatOutput = (Vector) outputs.get(lparCmd);
                    		 		    aixCpuUtilFromLpar = getAIXCPUUtilization(lparstatOutput, configProps.getProperty("resourceName"));
		            		    } else {
                        	 	        AMLog.debug("HOSTRESOURCE: Lpar stat command output disabled for "+resourceName);
		            		    }
                                }
				        }catch(Exception ex){
						    AMLog.info("HOSTREOURCE: Exception while getting AIX lparstat command output......");
                        }


				       	// For the SUN type, zone data is added to the memory category before the
				       	// loop.
				       	if(osType.equalsIgnoreCase("sun")){
				    		HostUtil.appendZoneDataToMemoryCategory(catIdVsCmd,outputs);
                        }
				    	// Generic loop over the remaining categories. Dedicated parsers handle the
				    	// special categories and continue; the rest go through entity objects.
				    	Enumeration en2 = catIdVsCmd.keys();
				    	while(en2.hasMoreElements()) {
				    		String categoryId = (String)en2.nextElement();
				    	    String cmd = (String)catIdVsCmd.get(categoryId);
				    		Vector outputForCmd=(Vector) outputs.get(cmd);

						// Real-time values for custom messages are fetched once per call. They
						// come from the first memory MB category whose command carries the memory
						// marker or memory.vbs.
						if(!valueStatus && categoryId.equals("Memory Utilization-MB") && (cmd.contains("echo MEMUTIL_CMD_OP")||cmd.contains("memory.vbs"))){
							getRealTimeValuesForCustomMessage(outputs, osType, categoryId,resourceid, cmd, resourceName);
							valueStatus = true;
						}
						// With self monitoring on, a category with no output is skipped, and for
						// CPU, Memory or Disk Utilization its first word is recorded, e.g. "Disk
						// Utilization" adds "Disk,". With it off, empty output still goes to the
						// parsers.
						boolean isSelfMonitoringEnabled = DBUtil.getGlobalConfigValueasBoolean("selfMonitoring");
						if ((outputForCmd == null || outputForCmd.size() == 0) && isSelfMonitoringEnabled) {
						    // no output for this category: remember the main attributes that returned no data
						    if(categoryId.equals("CPU Utilization") || categoryId.equals("Memory Utilization") || categoryId.equals("Disk Utilization") )
		    			        noDataAttributes.append(categoryId.substring(0,categoryId.indexOf(" "))).append(",");
						    continue;
                        }
				    	// Zone Server Utilization is not parsed in this loop.
				    	if(categoryId.equalsIgnoreCase("Zone Server Utilization")) {
                             continue;
					    }else if(categoryId.equalsIgnoreCase("CPU Core Utilization")){
							HashMap cpuCoreDetails = HostAttrbOutputParser.parse(resourceid, osType, "CpuCoreUsage", mode, outputForCmd);
							if(cpuCoreDetails != null && cpuCoreDetails.size() != 0){
							    HostAttrbOutputProcess.update(resourceid,osType, configProps.getProperty("resourceName"),"CpuCoreUsage", cpuCoreDetails, configProps.getProperty("dcTime"));
							}
							continue;
					    }
						else if(categoryId.equalsIgnoreCase("System Uptime")) {
							// Uptime sets strUptimeOutput and the restart flag. For WMI hosts
							// whose type supports server time, the same output also supplies the
							// current date-time.
							HashMap uptimeResultMap = HostAttrbOutputParser.parse(resourceid, osType, "System_Uptime", mode, outputForCmd);
						    if(uptimeResultMap != null && uptimeResultMap.size() != 0) {
							strUptimeOutput = (String)uptimeResultMap.get("System_Uptime");
							isServerRestarted = HostConfInfoGeneric.isSystemRestarted(resourceid, strUptimeOutput, dcStartTime);
							}
							if("wmi".equalsIgnoreCase(mode) && WindowsFeaturesMapper.isServerTimeSupported(osType)) {
								HashMap<String,Object> currentDateTime = HostAttrbOutputParser.parseCurrentDateTimeValue(resourceid, outputForCmd);
								if(!(currentDateTime==null || currentDateTime.isEmpty())) {
												HostAttrbOutputProcess.updateCurrentDateTime(resourceid,osType, currentDateTime, configProps.getProperty("dcTime"));
											}
							}
                   		    continue;
						}
						else if("Memory Utilization Extended".equalsIgnoreCase(categoryId)) {
							HashMap<String,String> memInfoExt = HostAttrbOutputParser.parseMemInfoExtOutput(resourceid, osType, outputForCmd);
							if(!memInfoExt.isEmpty()) {
							    HostAttrbOutputProcess.updateMemInfoExtendedDetails(resourceid, osType, memInfoExt, configProps.getProperty("dcTime"));
							}
							continue;
						}
						else if("Network State".equalsIgnoreCase(categoryId)) {
							HashMap<String,Long> netStatInfo = HostAttrbOutputParser.parseNetStatInfoOutput(resourceid, osType, outputForCmd, false);
							if(!netStatInfo.isEmpty()) {
							    HostAttrbOutputProcess.updateNetStatInfoDetails(resourceid, osType, netStatInfo, configProps.getProperty("dcTime"));
							}
							continue;
						}
                        else if("Network Interface Utilization".equalsIgnoreCase(categoryId)) {
							HashMap<String,HashMap<String,Long>> netStatInfo = HostAttrbOutputParser.parseNetworkInfoOutput(resourceid, osType, outputForCmd);
							if(!netStatInfo.isEmpty()) {
							    HostAttrbOutputProcess.updateNetworkInfoDetails(resourceid, hostProps.getProperty("resourceName"), osType, netStatInfo, configProps.getProperty("dcTime"));
							}
							continue;
						}
                        else if("Kernel Statistics".equalsIgnoreCase(categoryId)) {
							HashMap<String,Long> kernelInfo = HostAttrbOutputParser.parseKernelInfoOutput(resourceid, osType, outputForCmd);
							if(!kernelInfo.isEmpty()) {
							    HostAttrbOutputProcess.updateKernelInfoDetails(resourceid, osType, kernelInfo, configProps.getProperty("dcTime"));
							}
							continue;
						}
                        else if("Virtual Machine Stats".equalsIgnoreCase(categoryId)) {
							HashMap<String,Long> vmInfo = HostAttrbOutputParser.parseNetStatInfoOutput(resourceid, osType, outputForCmd, true);
							if(!vmInfo.isEmpty()) {
							    HostAttrbOutputProcess.updateMemInfoExtendedDetailsForAIX(resourceid, osType, vmInfo, configProps.getProperty("dcTime"));
							}
							continue;
						}
						else if(categoryId.equalsIgnoreCase("Network Load Balancer") ){
                    			HashMap<String, String> netLoadBalancer = HostAttrbOutputParser.parseNLBValue(resourceid,osType, outputForCmd);
                                if(netLoadBalancer !=null && !netLoadBalancer.isEmpty()){
                                    HostAttrbOutputProcess.updateNLBDetails(resourceid, osType, netLoadBalancer,configProps.getProperty("dcTime"));
                                }
                                continue;
                        }
                        else if(categoryId.equalsIgnoreCase("NTP Status")){
                                HashMap<String,String> ntpStatusParsed = HostAttrbOutputParser.parseNTPStatus(resourceid,osType, outputForCmd);
                                if(!ntpStatusParsed.isEmpty()){
                                    HostAttrbOutputProcess.updateNTPStatus(resourceid, osType, ntpStatusParsed, configProps.getProperty("dcTime"));
                                }
                                continue;
                        }
                        else if(categoryId.equalsIgnoreCase("Current DateTime")){
                                HashMap<String,Object> dateTimeParsed = HostAttrbOutputParser.parseCurrentDateTimeForCLI(resourceid,osType, outputForCmd);
                                if(!dateTimeParsed.isEmpty()){
                                    HostAttrbOutputProcess.updateCurrentDateTime(resourceid, osType, dateTimeParsed, configProps.getProperty("dcTime"));
                                }
                                continue;
                        }
                        else if(categoryId.equalsIgnoreCase("Win Physical Disk Stats")){
			                     winPhysDiskDetails = HostAttrbOutputParser.parse(resourceid, osType, "WinPhysDiskStats", mode, outputForCmd);
                                 if(winPhysDiskDetails != null && winPhysDiskDetails.size() != 0){
	    						      HostAttrbOutputProcess.update(resourceid,osType, configProps.getProperty("resourceName"),"WinPhysDiskStats", winPhysDiskDetails, configProps.getProperty("dcTime"));
					              }
						          continue;
					  }else if(osType.equalsIgnoreCase("SUN") && (categoryId.equalsIgnoreCase("Memory Utilization") || categoryId.equalsIgnoreCase("Memory Utilization-MB"))){
						  	outputForCmd = getSolarisZonesOutput(outputForCmd);
					}
					boolean diskIOExAttrbsSupportedOS = false;
                    diskIOExAttrbsSupportedOS = (osType.equalsIgnoreCase("Linux")|| osType.equalsIgnoreCase("SUN")|| osType.equalsIgnoreCase("AIX"));
                    if(diskIOExAttrbsSupportedOS && categoryId.equals("Disk IO Stats")) {
	    				//it is a disk io stats for linux, solaris and aix which needs extended stats
			    		Vector cloneObj = (Vector)outputForCmd.clone();
	    				int size = cloneObj.size();
                        int fromIndex = 0;
						int endIndex = -1;
				    	for(int i=0; i<size; i++) {
							String line = (String)cloneObj.get(i);
							if(line.startsWith("-----DISK_EXTENDED_STATS-----")) {
								endIndex = i;
								break;
				    		}
                    	}
	    				AMLog.info("HOSTRESOURCES : GetCollectedData Method : DISK EXTENDED STATS : resourcename is ====>"+resourceName+"  fromIndex=========>"+fromIndex+"     endIndex=======>"+endIndex);
	    				if(fromIndex < endIndex) {
			    			outputForCmd = new Vector(cloneObj.subList(fromIndex, endIndex));
    		    			outputForDiskIO = new Vector(cloneObj.subList(endIndex+1, size));
	    		    		AMLog.info("HOSTRESOURCES : GetCollectedData Method : DISK EXTENDED STATS : resourcename is ====>"+resourceName+"  outputForDiskIO=========>"+outputForDiskIO);
                        }
	    			}
                    // Each entity object of the category turns the output into ApplnData.
                    // PercentDiskTime and AvgDiskQueueLength are skipped in this generic parse; on
                    // Linux, SUN and AIX they come from the extended block.
                    Vector entityobjectsList = hrUtil.getEntitiyObjectsForOsAndCategory(osType, categoryId);
                    if (entityobjectsList != null) {
                        Enumeration entityList = entityobjectsList.elements();
                        while (entityList.hasMoreElements()) {
                            EntityObject entityObj = (EntityObject) entityList.nextElement();
							try{
                            if (entityObj.getCategory().equals("Disk IO Stats") && (entityObj.getEntityId().equals("PercentDiskTime") || entityObj.getEntityId().equals("AvgDiskQueueLength"))) {
							    continue;
    			  			}
                            Vector cData = processOutputAndGetApplnDataForEntity(entityObj, outputForCmd,  configProps,  resourceid,  processVector, hpuxMemory, aixCpuUtilFromLpar);

			    		  	// The extended block is parsed into per-disk maps on the first Disk IO
			    		  	// Stats entity that finds the map still null. For each collected
			    		  	// entry, the disk is the entity text after its first hyphen. Five
			    		  	// values are appended per disk: PercentDiskTime, AvgDiskQueueLength,
			    		  	// AvgDiskLatency, ReadWaitTime and WriteWaitTime, each -1 when missing
			    		  	// and named like "PercentDiskTime-sda".
			    		  	if(diskIOExAttrbsSupportedOS && entityObj.getCategory().equals("Disk IO Stats") && diskIOMoreAttrbs == null ){
                                diskIOMoreAttrbs = HostAttrbOutputParser.parse(resourceid, osType, "DiskIOStatsMoreAttrb", mode, outputForDiskIO);
                                if(diskIOMoreAttrbs!=null && diskIOMoreAttrbs.size()>0){
	        		  				int size = cData.size();
			  			  			for(int i=0; i<size; i++){
			  			  			   	ApplnData tmpData = (ApplnData)cData.elementAt(i);
                                        String entity = (String)tmpData.getProperties().getProperty("entity");
                                        String disk = entity.substring(entity.indexOf("-")+1);

                                        HashMap hmap = (HashMap)diskIOMoreAttrbs.get(disk);
                                        if(hmap!=null && hmap.size()>0){
				 		  			   		String newEntity = "PercentDiskTime";
                                            long value = -1;
                                            Long obj = (Long) hmap.get(newEntity);
                                            value = (obj!=null)? obj.longValue() : -1;
									   		newEntity = newEntity+"-"+disk;
									   		HostDataCollected diskIODC = new HostDataCollected();
									   		diskIODC.setEntity(newEntity);
									   		diskIODC.setCurValue(value);
									   		diskIODC.setCategory(entityObj.getCategory());
									   		diskIODC.setResourceName(resourceName);
									   		diskIODC.setComponentName(configProps.getProperty("componentName"));
									   		diskIODC.setCollectionTime(dcStartTime);
									   		cData.add(diskIODC);

										   	newEntity = "AvgDiskQueueLength";
                                            obj = (Long) hmap.get(newEntity);
                                            value = (obj!=null)? obj.longValue() : -1;
									   		newEntity = newEntity+"-"+disk;

									   		diskIODC = new HostDataCollected();
								   			diskIODC.setEntity(newEntity);
									   		diskIODC.setCurValue(value);
									   		diskIODC.setCategory(entityObj.getCategory());
									   		diskIODC.setResourceName(resourceName);
									   		diskIODC.setComponentName(configProps.getProperty("componentName"));
									   		diskIODC.setCollectionTime(dcStartTime);
									   		cData.add(diskIODC);

                                            newEntity = "AvgDiskLatency";
                                            obj = (Long) hmap.get(newEntity);
                                            value = (obj!=null)? obj.longValue() : -1;
									   		newEntity = newEntity+"-"+disk;

									   		diskIODC = new HostDataCollected();
								   			diskIODC.setEntity(newEntity);
									   		diskIODC.setCurValue(value);
									   		diskIODC.setCategory(entityObj.getCategory());
									   		diskIODC.setResourceName(resourceName);
									   		diskIODC.setComponentName(configProps.getProperty("componentName"));
									   		diskIODC.setCollectionTime(dcStartTime);
									   		cData.add(diskIODC);

                                            newEntity = "ReadWaitTime";
                                            obj = (Long) hmap.get(newEntity);
                                            value = (obj!=null)? obj.longValue() : -1;
									   		newEntity = newEntity+"-"+disk;

									   		diskIODC = new HostDataCollected();
								   			diskIODC.setEntity(newEntity);
									   		diskIODC.setCurValue(value);
									   		diskIODC.setCategory(entityObj.getCategory());
									   		diskIODC.setResourceName(resourceName);
									   		diskIODC.setComponentName(configProps.getProperty("componentName"));
									   		diskIODC.setCollectionTime(dcStartTime);
									   		cData.add(diskIODC);

                                            newEntity = "WriteWaitTime";
                                            obj = (Long) hmap.get(newEntity);
                                            value = (obj!=null)? obj.longValue() : -1;
									   		newEntity = newEntity+"-"+disk;

									   		diskIODC = new HostDataCollected();
								   			diskIODC.setEntity(newEntity);
									   		diskIODC.setCurValue(value);
									   		diskIODC.setCategory(entityObj.getCategory());
									   		diskIODC.setResourceName(resourceName);
									   		diskIODC.setComponentName(configProps.getProperty("componentName"));
									   		diskIODC.setCollectionTime(dcStartTime);
									   		cData.add(diskIODC);
                                        }
                                    }
			  			  		}
          		        	}
                            // For the HP-UX and HP-TRU64 memory categories, the entries are also
                            // added to tempCollectData here, ahead of the general copy below.
                            if ( (configProps.getProperty("resourceType").equals("HP-UX") || configProps.getProperty("resourceType").equals("HP-TRU64") ) && (entityObj.getCategory().equals("Memory Utilization")|| entityObj.getCategory().equals("Memory Utilization-MB") ) )
                            {
                                for (int i=0;i<cData.size() ;i++ )
                                {
                                   tempCollectData.add((ApplnData)cData.elementAt(i));
                                }
                            }
		                             // Every entry goes to tempCollectData and dataToInsert. A
		                             // failure in one entity is printed and the next entity is
		                             // tried.
		                             for (int i=0;i<cData.size() ;i++ ) {
                                                     tempCollectData.add((ApplnData)cData.elementAt(i));
		                                     dataToInsert.add((ApplnData)cData.elementAt(i));
                                             }
			  		}catch (Exception e) {
                                               e.printStackTrace();
                                        }
        			}
                }
			}
		        	diskIOMoreAttrbs = null;
		        	outputForDiskIO = null;
			        // The script run time from the outputs, -1 when absent, is passed to uptime
			        // correction and to the process check.
			        long scriptExecutionTime = -1;
		      	   	if(outputs.containsKey("scriptExecutionTime")) {
	 			    	scriptExecutionTime = ((Long) outputs.get("scriptExecutionTime")).longValue();
		        	}
		        	String messgaeToMail = null;
			        boolean showRestartAlert = HostUtil.showAlertInError("RESTART_ALERT");
    	    		if(showRestartAlert && strUptimeOutput != null && strUptimeOutput.trim().length() != 0 && !strUptimeOutput.equals("-")){
	    				long currUptime = FormatUtil.convertIntoMilliSecs(strUptimeOutput);
		    			messgaeToMail = AMUptimeCorrectionUtil.checkAndCorrectUptime(resourceid, dcStartTime, currUptime, isServerRestarted, configObj.getPollInterval(), scriptExecutionTime, resourceName);
	    	        }
		        	// Unlike the SNMP path, uptime is stored here even when it is null or "-".
		        	HostAttrbOutputProcess.updateServerUptime(resourceid, dcStartTime, strUptimeOutput);
			    	updateThresholdForUptime(resourceid, dcStartTime, resourceName, osType, mode, strUptimeOutput);
			    	String polled = (String)confInfoPolling.get(Integer.toString(resourceid));
				    if (polled == null || polled.equals("0") || isServerRestarted){
			    		Properties configInfoProps = new Properties();
                        configInfoProps.putAll(hostProps);
                        configInfoProps.setProperty("dcTime", Long.toString(dcStartTime));
                        configInfoProps.setProperty("resourceId", Integer.toString(resourceid));

                        HostConfInfoCollector cfInfoCollThread = new  HostConfInfoCollector(configInfoProps);
                        cfInfoCollThread.start();
			        	confInfoPolling.put(Integer.toString(resourceid),"1");
			    	}

			    	// WMI event logs are read only when STATUS is "1". The window is the seconds
			    	// since the newest HostCpuMemDataCollected row; e.g. a last row at 1,000,000
			    	// ms with now at 1,420,000 ms gives 420. With no row or a zero time it is 300.
			    	if(mode!=null && mode.equalsIgnoreCase("WMI")){
				        boolean performdatacollection = false;
				        long startcollection = System.currentTimeMillis();
				        long intervalinsec= 300;
				        if (!"".equals(resProps.getProperty("STATUS")) && ("1".equals(resProps.getProperty("STATUS")))) {
				        	performdatacollection = true;
				        }

				        if(performdatacollection){
						    ResultSet res = null;
							AMConnectionPool.getInstance();
						    String insertseqStmt= "SELECT MAX(COLLECTIONTIME) FROM HostCpuMemDataCollected WHERE RESOURCEID="+resourceid+"";
						    long lastcollectiontime = 1, currentTimeinMillis = 1;
						    try {
							res = AMConnectionPool.executeQueryStmt(insertseqStmt);
							if(res.next()){
				                lastcollectiontime = res.getLong(1);
								    if(lastcollectiontime!=0){
							    	currentTimeinMillis = System.currentTimeMillis();
								    intervalinsec = (currentTimeinMillis-lastcollectiontime)/ 1000;
								    }
								    else
							    	intervalinsec = 300;
							 	}
							 else{
							    intervalinsec = 300;
							 }
				        	}
						    catch(Exception e) {
						    e.printStackTrace();
				        	}finally{
							    try{
								if(res!=null)AMConnectionPool.closeStatement(res);
							    }catch(Exception e){}
				        	}

						    List eventlist = null;
						    try {
								EventLogUtil eventLogUtil = new EventLogUtil();
				                // The matched rules come as a list holding the mapped rules first
				                // and the rule counts second. The last collection time and the
				                // current time are appended before matching. Events are fetched
				                // only when some rule counts exist, then reversed and matched
				                // against the rules.
				                ArrayList matchedruleprops =  AMAttributesCache.getMatchedRulesNew(resourceid, osType);
				                HashMap<String, Integer> matchrulecounts = (HashMap<String, Integer>)matchedruleprops.get(1);
						    	HashMap<String, ArrayList> mappedRules = (HashMap<String, ArrayList>)matchedruleprops.get(0);
				                matchedruleprops.add(lastcollectiontime);
				                matchedruleprops.add(currentTimeinMillis);
								if(matchrulecounts.size()>0) {
									eventlist = eventLogUtil.getEventsAsList(hostProps, intervalinsec, mappedRules);
					        	    Collections.reverse(eventlist);
					                eventLogUtil.matchEventLogs(eventlist, matchedruleprops, resourceid, dcStartTime, osType);
					        	}
						    	if(eventlist!=null){
			                    AMLog.debug("HOSTRESOURCE: "+resourceName+": Eventlog for host took "+(System.currentTimeMillis()-startcollection)+" Milli Seconds and no. of events are "+eventlist.size());
						    	} else {
						        AMLog.debug("HOSTRESOURCE: "+resourceName+": Eventlog for host took "+(System.currentTimeMillis()-startcollection)+" Milli Seconds and some problem in getting Events");
	            	        	}
					    } catch (Exception e) {
                            	        	e.printStackTrace();
							}
						}
					}
					// Scheduled tasks are collected for every mode that reaches this point and
					// receive hostErrorMsg.
					ScheduledTasksUtil.getScheduledTasks(hostProps, Integer.toString(resourceid), dcStartTime, hostErrorMsg);
			        String resType = configProps.getProperty("resourceType");
			       	// The parsed entity data is written to the host tables together with the disk
			       	// list that checkForDisk reads next.
			       	parseAndInsertIntoHostTables(configProps.getProperty("dcTime"), resourceid, dataToInsert, resourceName, resType, configObj.getPollInterval(), disks);
                    if (printInvalidDisks && catIdVsCmd!=null) {
                        String diskCmd = catIdVsCmd.getProperty("Disk Utilization");
                        StartUtil.printStr("HOSTRESOURCE:"+resourceName+":Invalid disks list::::"+ outputs.get(diskCmd));
                    	}
                	if(disks.size() != 0){
                    	checkForDisk(resourceid, disks, resourceName, dcStartTime,hostErrorMsg);
                    }
			        // Marks the host as having completed a pass.
			        alreadyconfigured.put(resourceName, resourceName);
				    // The returned array has one slot per collected process entry.
				    ApplnData[] data = new ApplnData[collectedData.size()];
                    // HP-UX/HP-TRU64 total memory is the MB value times 1024*1024*100, divided by
                    // the percentage, both taken from the PhysicalMemUtilization entries. For
                    // example, 2048 MB at 25 gives 8,589,934,592. Other types keep 0, and a zero
                    // percentage with a non-zero MB value gives Infinity in double arithmetic.
                    double total_memory=0;
                    double available_memory=0;
                    double available_memory_percentage=0;

				    for (int i=0;i<collectedData.size() ;i++ )
                    {
                        ApplnData tmpData = (ApplnData)collectedData.elementAt(i);
                        if (tmpData!=null)
                        {
                            data[i] = tmpData;
                        }
                    }
                    for (int  i=0; i<tempCollectData.size(); i++ )
                    {
                        ApplnData tmpData = (ApplnData)tempCollectData.elementAt(i);
                        if(tmpData!=null)
                        {
                            if (osType.equals("HP-UX") || osType.equals("HP-TRU64"))
                            {
                                    if( tmpData.getProperties().getProperty("entity").equals("PhysicalMemUtilization") && tmpData.getProperties().getProperty("category").equals("Memory Utilization")   ) {
                                        available_memory_percentage = Double.parseDouble((String)tmpData.getProperties().get("curValue"));
                                    }
                                     if( tmpData.getProperties().getProperty("entity").equals("PhysicalMemUtilization") && tmpData.getProperties().getProperty("category").equals("Memory Utilization-MB")   ) {
                                        available_memory = Double.parseDouble((String)tmpData.getProperties().get("curValue"));
                                    }
                            }
                        }
                    }
                    if (available_memory!=0)
                    {
                        total_memory = (available_memory*1024*1024*100)/available_memory_percentage;
                    }

  	// The process check uses the cloned process output, the processor count read from it and the
  	// HP memory total; a failure is printed.
  	if(configuredprocesses.size() > 0){
					try {
                        Vector outputForProcess= processVectorClone;
                        int numOfProcessors=HostUtil.getNumberOfProcessor(osType, outputForProcess);
						checkProcessIsRunning(configuredprocesses, outputForProcess, dcStartTime, osType, total_memory, resourceid, numOfProcessors, mode, hostErrorMsg,configObj.getPollInterval(),scriptExecutionTime);
                   } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

			    int health = 5;
		        // Merges the restart message into hostErrorMsg the same way as the SNMP path.
		        if(showRestartAlert && isServerRestarted && messgaeToMail != null){
				int idx = messgaeToMail.indexOf("#");
				String downtime = messgaeToMail.substring(0,idx);
				String uptime = messgaeToMail.substring(idx+1, messgaeToMail.length());
				downtime = FormatUtil.formatDT(downtime);
				uptime = FormatUtil.formatDT(uptime);
				messgaeToMail = FormatUtil.getString("am.server.restart.alert.messgae", new String[] {downtime, uptime});
				if(hostErrorMsg.length() == 0){
                   	hostErrorMsg.append(messgaeToMail);
				} else {
				    StringBuffer buff = new StringBuffer();
					buff.append(FormatUtil.getString(hostErrorMsg.toString()));
					buff.append(" , ");
					buff.append(messgaeToMail);

					hostErrorMsg.delete(0,hostErrorMsg.length());
					hostErrorMsg.append(buff.toString());

					buff.delete(0,buff.length());
					buff = null;
                         }
                     }

                                // Hardware data is collected and stored as in the SNMP path; a
                                // failure is printed and the pass goes on.
                                try{
                                                        hostProps.setProperty("resourceId", String.valueOf(resourceid));
                                                        hostProps.setProperty("dcTime",Long.toString(dcStartTime));

                                                        HardwareDataCollector hwDC = new HardwareDataCollector(hostProps);
                                                        JSONObject hardwareData = hwDC.collectData();
                                                        int manufacturer = hwDC.manufacturer;
							AMLog.info("HostResourceMonitor:: Hardware Host : "+ resourceName +" :: Hardware Data ::"+hardwareData);
							HostHardwareInfoUpdate hrInfoUpdate = new HostHardwareInfoUpdate();
                                                        hrInfoUpdate.update(hostProps,hardwareData, manufacturer);
                                                }catch (Exception ex) { ex.printStackTrace(); }

            // Cron jobs are checked only for Linux and only when some are configured.
            if (configuredCronJob != null && configuredCronJob.size() > 0 && "Linux".equalsIgnoreCase(osType)) {
            	checkCronAvailabilty(configuredCronJob, resourceid, dcStartTime, osType);
            }
		        // Missing data and slow WMI scripts are reported with codes 13 and 14; the
		        // missing-data case wins when both occur. Either one keeps the error cache from
		        // being cleared. Only when applyErrorToServerHealth accepts the error is the pass
		        // marked failed and the message appended to hostErrorMsg after a <BR>.
		        if(noDataAttributes.length() > 0 || vbScriptTimedout){
                    int errorType = -1;
                    resetErrCache = false;
		        	if (noDataAttributes.length() > 0){
					noDataAttributes.deleteCharAt(noDataAttributes.lastIndexOf(","));
					errorType = 13;
            	    	error_message = FormatUtil.getString("am.host.datacollection.no.data.attribute.text", new String[] {noDataAttributes.toString(), mode} );
		        	} else if(vbScriptTimedout){
                       			errorType = 14;
				    		error_message = FormatUtil.getString("am.host.wmi.datacollection.script.running.slow.text");
						}
						boolean applyErrorToHealth = HostUtil.applyErrorToServerHealth(resourceName,resourceid,errorType,error_message);
						if(applyErrorToHealth) {
							dcsuccess = false;
							if(hostErrorMsg.length() > 0)
								hostErrorMsg.append("<BR>");
							error_type = "error";
							hostErrorMsg.append(error_message);
							}
                         }

				    AMLog.debug("HOSTRESOURCE:"+resourceName+":\t\tdcsuccess::::"+dcsuccess+"\t\tresetErrCache::::"+resetErrCache);
				    if(resetErrCache){
					// removing all error cache if any host resource Data collection passed
					HostUtil.removeAllErrorType(resourceid);
                        	}
					// A true dcsuccess overwrites the outcome with success, even when an error
					// message was set but not applied to health.
					if(dcsuccess){
						error_type = "information";
                        error_message = "am.datacollection.success";
                    }

			        // Final health: the 721 threshold first, then RCA for child monitors outside
			        // the health dependency, then the host RCA (-1 becomes 5), then the
			        // availability row.
			        AMThresholdApplier apply = new AMThresholdApplier();
			        if(hostErrorMsg.length() == 0){
                  		apply.applyThreshold(resourceid, 721, 5L, dcStartTime, FormatUtil.getString("am.datacollection.success")+ "<br>");
                    } else {
					    apply.applyThreshold(resourceid, 721, 1L, dcStartTime, FormatUtil.getString(hostErrorMsg.toString())+ "<br>");
                    }
				    AMRCAnalyser rcaAnalyser = new AMRCAnalyser();
                    rcaAnalyser.applyRCAforChildMOsNotInHealthDependency(resourceid, getAttributeId("Health", osType), dcStartTime);
				    health = new AMRCAnalyser().applyRCA(resourceid, getAttributeId("Health", osType ), dcStartTime);
					if(health == -1) {
						health=5;
					}
				    AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid,availability, health, responseTime, dcStartTime);
				    // dcErrors still holds the success string set at the start of the full pass,
				    // so the displayed error is cleared when the host is up.
				    if(availability == 5){
					    updateErrorMsg(dcErrors, hostDls);
				    }
				    long dcEndTime = System.currentTimeMillis();
                    AMLog.debug("HOSTRESOURCE:" + resourceName + ": of type " + osType + "  DataCollection started @ "
				    		+ FormatUtil.formatDT("" + dcStartTime) + " completed @" + FormatUtil.formatDT("" + dcEndTime)
				    		+ " and took " + (dcEndTime - dcStartTime) + " ms");
				    // Returns the process data only; every other category was already stored
				    // directly.
				    return data;
				    }
        } catch (Exception ex) {
            // Any exception ends the call with null; the finally block still reports the stored
            // outcome.
            ex.printStackTrace();
           return null;
        } finally {
             try {
		// The outcome is written with the start time and the next poll time. Maintenance and
		// unmanaged hosts drop their collection-time entry, and every other call records its
		// elapsed time. Failures here are printed.
		Constants.updateErrors( resourceid,  error_type,  error_message,  dcStartTime,  nextpoll, -1,dcStartTime);
				if(removeDcTimeCache){
					AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resourceid);
				} else {
					long dcTimeinMilliSecs = System.currentTimeMillis()-dcStartTime;
					AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resourceid, dcTimeinMilliSecs);
				}
             } catch (Exception ex) {
                 ex.printStackTrace();
             }
        }
    }

}
