package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.dbcache.MonitorDCSettingsCacheHandler;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DiagnosticsUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.EntityObject;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.server.as400.datacollection.AS400DataCollector;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.hostresources.dto.NetworkInterfaceDTO;
import com.adventnet.appmanager.server.hostresources.util.HostAttrbOutputParser;
import com.adventnet.appmanager.server.hostresources.util.HostAttrbOutputProcess;
import com.adventnet.appmanager.server.hostresources.util.HostHardwareInfoUpdate;
import com.adventnet.appmanager.server.hostresources.util.HostNetworkInterfaceUtil;
import com.adventnet.appmanager.server.hostresources.util.HostPrintQueueUtil;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.SearchObject;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDataCollected;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.me.apm.eventlog.util.EventLogUtil;
import com.me.apm.scheduledtasks.util.ScheduledTasksUtil;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.adventnet.appmanager.server.hostresources.util.HostConfInfoGeneric;
import com.adventnet.appmanager.util.AMUptimeCorrectionUtil;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.calvodex.appmanager.util.WindowsFeaturesMapper;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import com.adventnet.appmanager.fault.FaultUtil;
import java.util.regex.Pattern;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.db.util.ResultSetWrapper;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.extranet.threshold.common.ThresholdData;
import com.adventnet.nms.extranet.threshold.server.ThresholdHandler;
import com.adventnet.nms.extranet.utils.server.ExpressionParser;
import com.adventnet.nms.util.NmsUtil;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Statement;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashSet;
import com.adventnet.appmanager.util.CronUtil;
import com.adventnet.appmanager.util.SSHKeyHandlerUtil;
import java.util.regex.Matcher;

/**
 * Collects host resource data for one poll. SNMP results are stored inside this class, and it
 * returns null. CLI and WMI outputs are parsed and stored, and only process data is returned.
 * Errors are reported through the finally block rather than thrown.
 */
/**
 * Host resource data collection for one monitor: checks the uptime over SNMP, WMI, SSH or Telnet,
 * raises the server restart alert and decides whether service and process monitoring is needed.
 */
/**
 * Host resource data collection. It turns per-entity command output into HostDataCollected results
 * and applies thresholds through AMThresholdApplier.
 */
/**
 * Collects host child resources (network adapters, firewall entries, processes) and resolves
 * managed-object ids by name. Child names are built as "<host resourceName>:NetAdapter-<first
 * value>" or "<host resourceName>:Firewall-<first value>".
 */
// Host resource monitor: disk I/O rates, AIX LPAR and Solaris zone command output
// parsing, resource details, cron availability checks and command execution.
/**
 * Host resource data collection entry point; shared caches are static, so every instance sees the
 * same per-resource state.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants{
	
	/**
     * Value stored under "dcStatus" in the map returned by checkServerRestartAndRaiseAlert;
     * NO_DATACOLLECTION means the host could not be reached or gave no usable output.
     */
	enum OPERATION
    {
		NO_DATACOLLECTION,
		DATACOLLECTION,
		ADD_SERVICE,
		ADD_PROCESS
    }
	
	/**
         * The mode strings are compared with these names, exactly for SNMP and WMI and ignoring
         * case for TELNET and SSH.
         */
	/**
     * Collection modes; the MODE property is upper-cased and matched against these names.
     */
	enum SERVER_MODE {SNMP, WMI, TELNET, SSH, UNKNOWN};
	
	/**
     * When true, the raw disk command output is logged after each CLI or WMI collection.
     */
	public boolean printInvalidDisks = false;

	
	/**
     * Static and shared by every instance; it starts as null.
     */
	private static ApplnDataCollectionAPI dcApi = null;
    private static HostResourceUtil hrUtil = null;
    private static int maxQId = -1;
    private static int selQId = -1;
    public Vector processvector = new Vector();
    /**
	 * This is keyed by resource name and marks hosts whose disks have already been registered. It
	 * is static, so all instances share it.
	 */
    /**
     * Static and shared by all instances, keyed by resource name. An entry is removed whenever
     * processing an entity throws.
     */
    static Hashtable alreadyconfigured = new Hashtable();
    
    private static final int SUN_DISKCMD_TOKEN = 3;
    private static final int HP_DISKCMD_TOKEN = 6;
    private static final String SEPERATOR = "_";
    /**
     * Must always hold a numeric string, because the Windows CPU path rounds Double.parseDouble of
     * it. The "0" default keeps that parse valid before any value is stored.
     */
    private String total_cpu ="0";
    
    /**
	 * Read to decide whether configuration info is collected again and whether OS migration runs
	 * immediately.
	 */
    private boolean isServerRestarted = false;
    
    /**
	 * Instance state, overwritten each cycle from the RESPONSETIME property.
	 */
    int responseTime = -1;

    /**
	 * Counts, per disk resource id, the consecutive polls in which a known disk was absent. It is
	 * static, so counts survive across polls and are shared by every instance.
	 */
    private static Hashtable missingDisksPollCount = new Hashtable();
    
    /**
	 * Maps a resource id string to "1" once its configuration info has been collected. It is
	 * static and shared across threads.
	 */
    public static ConcurrentHashMap confInfoPolling = new ConcurrentHashMap();
    
    private static Hashtable<Integer, Long> monitorIDVsDiskIODCTime = new Hashtable<Integer, Long>();
    private static Hashtable<Integer, Boolean> ntpMonitorList = new Hashtable<Integer, Boolean>();
    
    /**
     * A resource counts as a first poll until setNTPStatBased records it.
     */
    private static boolean isFirstPoll(int resourceId){
    	return !ntpMonitorList.containsKey(resourceId);
    }

    private static void setNTPStatBased(int resourceId){
    	ntpMonitorList.put(resourceId, false);
    }

    /**
     * Defaults to true for resources never marked, so chrony is assumed until setNTPStatBased
     * stores false.
     */
    public static boolean isChronySupported(int resourceId){
    	return ntpMonitorList.getOrDefault(resourceId, true);
    }
    
    public static void clearDiskIODCTimeCache(int resourceID){
		if(monitorIDVsDiskIODCTime.containsKey(resourceID)){
			AMLog.serverOut("DISKIO:CACHE:: Removing Disk IO cache for "+resourceID);
			monitorIDVsDiskIODCTime.remove(resourceID);
		}
	}
    
    /**
     * Each call returns a new object, but the constructor resets the static hrUtil shared by all
     * instances.
     */
    public static HostResourceMonitor getInstance(){
                return new HostResourceMonitor();
    }
    
    public HostResourceMonitor() {
        hrUtil = HostResourceUtil.getInstance();
    }
    
    @Override
    public void initialize(String xmlFile) {
        hrUtil = HostResourceUtil.getInstance();
    }
    
    /**
     * Only ids containing '#' are split, e.g. "A#B" gives [A, B]; any other id gives an empty
     * vector.
     */
    private Vector getProcessList(String catId) {
    	Vector processList = new Vector();
    	if(catId.indexOf("#") != -1) {
    		StringTokenizer strtkr = new StringTokenizer(catId,"#");
    		while(strtkr.hasMoreTokens())
    		{
    			processList.add(strtkr.nextToken());
    		}
    	}
    	return processList;
    }

	/**
	 * LinkedHashMap keeps the caller's category order; categories with no command are left out,
	 * and an unknown OS gives an empty map.
	 */
	public Map getCatIdVsCmdForThisHost(String os, Vector listOfCategories){
		LinkedHashMap hostCatVsCmd = new LinkedHashMap();
		Properties allCatVsCmd = hrUtil.getCategoryIdVsCmdForOs(os);
		if (allCatVsCmd != null) {
			Enumeration en = listOfCategories.elements();
			while (en.hasMoreElements()) {
				String category = (String) en.nextElement();
				Vector processList = getProcessList(category);
				String cmd = allCatVsCmd.getProperty(category);
				// For a '#' id the command is looked up by its first token, not by the whole id.
				if(!processList.isEmpty())
		        {
		                String processId = (String)processList.elementAt(0);
		                cmd = allCatVsCmd.getProperty(processId);
		        }
				if (cmd != null) {
					hostCatVsCmd.put(category, cmd);
				}
			}
		}
		return hostCatVsCmd;
	}
	
	/**
	 * Element 0 of the result is always a one-item status row, success or error text; each later
	 * row is the name, display name and state of one service.
	 */
	public Vector<Vector<String>> getAllServicesInHost(HostDetails hostDetails, Long resourceId, boolean doPingCheck) {
		Vector<Vector<String>> listofservices = new Vector<Vector<String>>();
		String dcErrors = "Data Collection Successful", osType = null, mode = null;
		Properties hostProps = hostDetails.getProperties();
		boolean isServerAvailable = true;
		try {
			HashMap<String, Object> resourceProps = getResourceProperties(resourceId.intValue(), hostDetails);
			osType = (String) resourceProps.get("OSTYPE");
			mode = (String) resourceProps.get("MODE");
			hostProps.putAll(resourceProps);
			if (doPingCheck) {
				isServerAvailable = checkServerAvailability(hostDetails, hostProps, OPERATION.ADD_SERVICE);
			}
		} catch (Exception e1) {
			dcErrors = FormatUtil.getString("am.webclient.hostdiscovery.serverEntriesNotAvailableInDB");
		}
		// A null mode falls into the else branch and sets the system-down message, replacing any
		// message set above.
		if ((isServerAvailable) && mode!=null) {
			
			AMLog.serverOut("[HostResourceMonitor:getAllServicesInHost] resourceId :"+resourceId+" ::::::: mode :"+mode);
			
			if (SERVER_MODE.SNMP.name().equals(mode.toUpperCase())) {

				HostSnmpDataCollector snmpDC = new HostSnmpDataCollector();
				listofservices = snmpDC.getServiceList(hostProps);

			} else if (SERVER_MODE.WMI.name().equals(mode.toUpperCase()) || ((SERVER_MODE.SSH.name().equalsIgnoreCase(mode) || SERVER_MODE.TELNET.name().equalsIgnoreCase(mode)) && ("linux".equalsIgnoreCase(osType) || "aix".equalsIgnoreCase(osType)))) {
				Vector<String> categoryVector = new Vector<String>();
				// WMI reads the "Services" category, SSH/Telnet reads "Services List"; each must
				// have a command defined for the OS.
				categoryVector.add(!(SERVER_MODE.SSH.name().equalsIgnoreCase(mode) || SERVER_MODE.TELNET.name().equalsIgnoreCase(mode))?"Services":"Services List");
				Properties cmdVsCatId = new Properties();
				Hashtable<String, Vector> cmdVsOutputVec = new Hashtable<String, Vector>();
				Map catIdVsCmd = getCatIdVsCmdForThisHost(osType, categoryVector);
				hostProps.put("MONITORTYPE",PerformancePollingUtil.getPerforamceResourceTypeForOS(osType));
				if (catIdVsCmd != null) {
					for (Iterator en = catIdVsCmd.keySet().iterator(); en.hasNext();) {
						String catId = (String) en.next();
						cmdVsCatId.setProperty((String) catIdVsCmd.get(catId), catId);
						// Commands are the keys here, so two categories mapping to the same
						// command share one output vector.
						cmdVsOutputVec.put((String) catIdVsCmd.get(catId), new Vector());
					}
				}

				PerformDataCollectionIfc pdcifc = hrUtil.getProtocolClass(osType);
				if (pdcifc != null) {
					Hashtable outputs = pdcifc.doAndGetResult(hostProps, cmdVsOutputVec);
					String errorFromOutput = (String) outputs.get("ErrorMsg");
					if (errorFromOutput == null) {
						for (Iterator en = (catIdVsCmd != null ? catIdVsCmd.keySet() : Collections.emptySet()).iterator(); en.hasNext();) {
							String categoryId = (String) en.next();
							String cmd = (String) catIdVsCmd.get(categoryId);
							Vector outputForCmd = (Vector) outputs.get(cmd);
							Vector entityobjectsList = hrUtil.getEntitiyObjectsForOsAndCategory(osType, categoryId);
							if (entityobjectsList != null) {
								Enumeration entityList = entityobjectsList.elements();
								while (entityList.hasMoreElements()) {
									EntityObject entityObj = (EntityObject) entityList.nextElement();
									boolean isLinuxOrAix = SERVER_MODE.SSH.name().equalsIgnoreCase(mode) || SERVER_MODE.TELNET.name().equalsIgnoreCase(mode);
									// Output rows to skip: two for WMI, none for Linux, one header
									// line for AIX.
									int i = isLinuxOrAix ? 0 : 2;
									i = ("aix".equalsIgnoreCase(osType)) && isLinuxOrAix ? 1 : i;  //for skipping the first column line
									for (; i < outputForCmd.size(); i++) {
										Vector<String> serviceList = new Vector<String>();
										String serviceEntry = ((String) outputForCmd.elementAt(i)).trim();
										try {
											if (isLinuxOrAix) {
												// Single-space split: "sshd.service running" gives
												// [sshd.service, sshd, running]. The ".service"
												// split is a regex, so its dot matches any
												// character.
												String[] service = serviceEntry.split(" ");
												serviceList.add(service[0]);
												serviceList.add(service[0].split(".service")[0]);
												serviceList.add(service[1]);
											} else {
												// Tab-separated WMI rows need three tokens; shorter
												// rows throw, and the catch below logs and skips
												// them.
												StringTokenizer tok = new StringTokenizer(serviceEntry, "\t");
												serviceList.add(tok.nextToken());
												serviceList.add(tok.nextToken());
												serviceList.add(tok.nextToken());
											}
											listofservices.add(serviceList);
										} catch (Exception e) {
											AMLog.warning("[HostResourceMonitor::getAllServicesInHost() Error in parsing the service information for resource :" + hostDetails.getResourceName() + " and service entry is :" + serviceEntry);
										}
									}
								}
							}
						}
					} else {
						dcErrors = errorFromOutput;
						// This exact text is mapped to the localized bad-credentials message; any
						// other error text is shown as is.
						if (errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied."))
							dcErrors = FormatUtil.getString("am.webclient.host.services.auth.wrong.text");
					}
				} else {
					dcErrors = "Protocol Class For this Object " + osType + " is null. Cannot proceed datacollection.";
				}
			}
		}
		else{
				dcErrors = FormatUtil.getString("am.webclient.hostdiscovery.systemdown");
				
		}

		Vector<String> serviceList = new Vector<String>();
		serviceList.add(dcErrors);
		listofservices.add(0, serviceList);
		return listofservices;
	}
	
	/**
	 * Ping first; only if it fails, fall back to the configured port tests or a mode-specific
	 * probe. Thresholds, health and down-marking run only for DATACOLLECTION.
	 */
	private boolean checkServerAvailability(HostDetails hostDetails, Properties hostProps,OPERATION operation)
    {
		boolean isPortTestPerformed = false;
		String mode = (String) hostProps.get("MODE");
		String resourceName = hostDetails.getResourceName();
		Properties result = AppManagerPing.ping(resourceName,PingTestConstants.PING_RETRIES);
		String pingResultOutput = result.getProperty("output");
		if(result != null && result.getProperty("result") != null && !result.getProperty("result").equals("true")){ //log in case of server failure of down
        	AMLog.serverOut("HOSTRESOURCE:"+resourceName+":Host Resource Ping result is "+result); 
        }
		boolean isServerAvailable = Boolean.valueOf(result.getProperty("result"));
		if (!isServerAvailable)
        {
			if (PingTestConstants.PORT_TESTS_ENABLED) //if only portTest alone is enable then go ahead and check that port
			{
				result = testPorts(resourceName);
				isServerAvailable = Boolean.valueOf(result.getProperty("result"));
				isPortTestPerformed = true;
			}
			else
			{
				// Upper-cased so the enum-name comparisons here and in the port-test text below
				// match.
				mode = (mode !=null)?mode.toUpperCase():SERVER_MODE.UNKNOWN.name();
				if (SERVER_MODE.SNMP.name().equals(mode))
				{
					long start = System.currentTimeMillis();
					DiagnosticsUtil diagnosticUtil = new DiagnosticsUtil();
					// For SNMP the agent query is the probe; its duration becomes the response
					// time.
					HashMap output = diagnosticUtil.checkAgentRunningAndGetSystemValues(hostProps);
					long end = System.currentTimeMillis();
					isServerAvailable = Boolean.parseBoolean((String)output.get("isRunning"));
					long responseTime = end - start;
					result.setProperty("responseTime", String.valueOf(responseTime));
					isPortTestPerformed = true;
				}
				else if (SERVER_MODE.WMI.name().equals(mode))
				{
					// 135 is the RPC endpoint mapper port that WMI connects through.
					int wmiPort = 135;
					result = testPort(resourceName, wmiPort);
					AMLog.serverOut("HOSTRESOURCE:"+resourceName+":Testing using port "+wmiPort+" result is =====>"+result);
					isServerAvailable = Boolean.valueOf(result.getProperty("result"));
					isPortTestPerformed = true;

				}
				if (SERVER_MODE.TELNET.name().equals(mode) || SERVER_MODE.SSH.name().equals(mode))
				{
					// When listing services, a failed ping is final for SSH/Telnet; no port probe
					// runs.
					if (operation != OPERATION.ADD_SERVICE)
					{
						// PORT must hold an Integer; a missing value fails on unboxing.
						int telnetSshPort = (Integer) hostProps.get("PORT");
						result = testPort(resourceName, telnetSshPort);
						AMLog.serverOut("AppManager : testing using port" + telnetSshPort + "for " + resourceName + " is " + result);
						isServerAvailable = Boolean.valueOf(result.getProperty("result"));
						isPortTestPerformed = true;
					}
				}
			}
        }
		if(operation == OPERATION.DATACOLLECTION)//Applying the threshold only for Data Collection Operation
		{
			AMThresholdApplier thresholdApplier = new AMThresholdApplier(); 
			Integer resourceId = (Integer) hostProps.get("RESOURCEID");
			Long dcStartTime=(Long)hostProps.get("DCSTARTTIME");
			String osType = hostProps.getProperty("OSTYPE");
			int availability = -1;
			Integer responseTime = -1;
			StringBuilder pingOutput = new StringBuilder();
			boolean isSameSeverity = false;
			
			if(isServerAvailable)
			{
				//apply threshold for response time
				String resp = result.getProperty("responseTime");
				// "-1" means no response time was measured, so no response-time threshold is
				// applied.
				if (resp != null && !resp.equals("-1"))
				{
					responseTime = Integer.parseInt(result.getProperty("responseTime"));
					thresholdApplier.applyThreshold(resourceId, getAttributeId("Response Time", osType), responseTime, dcStartTime);
					
				}
				
				availability=1;
			}
			else
			{
				String osname = System.getProperty("os.name");
				String [] prevStatusDetails = thresholdApplier.getPreviousSeverityAndMessage(resourceId, getAttributeId("Availability", osType));
				int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
				// availability is still -1 in this branch, so the current severity is always 1;
				// same severity means the resource was already at 1.
				int currentSeverity = (availability==1)?5:1;
				isSameSeverity = currentSeverity==previousSeverity?true:false;
				// The ping and port details are built only when the state changes, unless the RCA
				// ping-response setting forces them every poll.
				if (!isSameSeverity || DBUtil.getServerConfigValueasBoolean("am.server.availability.RCA.pingresponse"))
                {
					// Raw ping text is left out when native ping runs on a Windows server.
					if(!(PingTestConstants.NATIVEPING_TESTS_ENABLED && osname.contains("Windows")))//no need of this in nativeping
					{
						// CRLF becomes <br> because the message is shown as HTML.
						pingResultOutput = pingResultOutput.replaceAll("\r\n", "<br>");
						pingOutput.append(FormatUtil.getString("am.webclient.servers.ping.response")).append(pingResultOutput);
					}
					if(isPortTestPerformed)
					{
						 pingOutput.append("<br>").append(FormatUtil.getString("am.webclient.servers.port.tests"));
		                    if ( PingTestConstants.PORT_TESTS_ENABLED ) {
		                        pingOutput.append(FormatUtil.getString("am.webclient.servers.use.port.test", new String[]{PingTestConstants.PORTS_TO_TEST}));
		                    } else {
		                    	if ( SERVER_MODE.WMI.name().equals(mode) ) 
		                        pingOutput.append(FormatUtil.getString("am.webclient.servers.wmi.port.test")); 
		                    	if ( SERVER_MODE.SNMP.name().equals(mode) )
		                        pingOutput.append(FormatUtil.getString("am.webclient.servers.snmp.port.test"));
		                    	if ( SERVER_MODE.TELNET.name().equals(mode) || SERVER_MODE.SSH.name().equals(mode))
		                    	{
		                    		int telnetSshPort = (Integer) hostProps.get("PORT");
		                    		pingOutput.append(FormatUtil.getString("am.webclient.servers.ssl.port.test", new String[]{String.valueOf(telnetSshPort)}));
		                    	}
							}
					}
                }
				availability = 0;
			}
			// Stays -1 when the host is down or no response time was measured.
			hostProps.put("RESPONSETIME",responseTime);
			
//			apply threshold only if unusual behavior's	
			if(!isSameSeverity || (isSameSeverity &&  DBUtil.getServerConfigValueasBoolean("am.server.availability.RCA.pingresponse"))) {
				thresholdApplier.applyThreshold(resourceId, getAttributeId("Availability", osType), availability, dcStartTime, pingOutput.toString());
			}
			
			if (!isServerAvailable)
			{
				AMRCAnalyser analyser = new AMRCAnalyser();
				int health = analyser.applyRCA(resourceId, getAttributeId("Health", osType), dcStartTime);
				// When RCA returns -1, health falls back to 5, the severity this method uses for
				// an available server.
				if (health == -1)
    	    	{
    	    		health = 5;
    	    	}
				AMDataCollectionHandler dHandler = AMDataCollectionHandler.getInstance();
    	    	dHandler.insertAvailandHealth(resourceId, availability, health, -1L, dcStartTime);
    	    	
    	    	String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(osType);
    	    	String makeProcessDown = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId),
                        performanceResourceType,"ProcessService_Process_Down_Status_Behavior");
    	    	// Process and service monitors are forced down only when the setting is a valid
    	    	// string reading "true".
    	    	if(SecurityUtil.isValid(makeProcessDown) && Boolean.valueOf(makeProcessDown)) {
    	    		HostUtil.markAllProcessMonitorsAsDown(resourceId, resourceName, dcStartTime);
    	    	}
    	    	String makeServiceDown=MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId),
                        performanceResourceType,"ProcessService_Service_Down_Status_Behavior");
    	    	if(SecurityUtil.isValid(makeServiceDown) && Boolean.valueOf(makeServiceDown)) {
    	    		HostUtil.markAllWinServiceMonitorsAsDown(resourceId, resourceName, dcStartTime);
    	    	}
    	    	
    	    	// disk io DC refresh time reset
    	    	clearDiskIODCTimeCache(resourceId);
			}
		}
        return isServerAvailable;
    }
	/**
	 * @param hostDetails
	 * @return list of processes enumerated
	 */
	public Vector getRunningProcessInHost(HostDetails hostDetails) {
		String dcErrors = "Data Collection Successful";
		String osType = null;
		String mode = null;
		Properties hostProps = hostDetails.getProperties();
		boolean isServerAvailable = false;
		try {
			// VM categories are looked up by category; all other hosts by resource type.
			String rType = com.adventnet.appmanager.util.Constants.vmTypes.contains(hostDetails.getCategory()) ? hostDetails.getCategory() : hostDetails.getResourceType();
			AMLog.serverOut("[HostResourceMonitor] getRunningProcessInHost: rType" + rType + "\tConstants.vmTypes:" + com.adventnet.appmanager.util.Constants.vmTypes + "\thostDetails.getCategory():" + hostDetails.getCategory() + "\thostDetails.getResourceType():" + hostDetails.getResourceType());
			int resourceId = getresourceID(hostDetails.getResourceName(), rType);
			HashMap<String, Object> resourceProps = getResourceProperties(resourceId, hostDetails);
			osType = (String) resourceProps.get("OSTYPE");
			mode = (String) resourceProps.get("MODE");
			// Merging lets the protocol class see OSTYPE, MODE and the other resource settings.
			hostProps.putAll(resourceProps);
			isServerAvailable = checkServerAvailability(hostDetails, hostProps, OPERATION.ADD_PROCESS);
		} catch (Exception e1) {
			e1.printStackTrace();
			// Any failure above leaves the server unavailable, so only this message is returned.
			dcErrors = FormatUtil.getString("am.webclient.hostdiscovery.serverEntriesNotAvailableInDB");
		}
		if (isServerAvailable) {
			AMLog.serverOut("getRunningProcessInHost ::::::: mode :" + mode);
			// SNMP hosts use the SNMP collector; every other mode runs OS commands through the
			// protocol class.
			if (SERVER_MODE.SNMP.name().equals(mode.toUpperCase())) {
				HostSnmpDataCollector snmp = new HostSnmpDataCollector();
				processvector = snmp.getProcessList(hostProps,true);
			}else{
				Vector categoryVector = new Vector();
				categoryVector.add("Process");
				String processcmd = "";
				Properties cmdVsCatId = new Properties();
				Hashtable cmdVsOutputVec = new Hashtable();
				Map catIdVsCmd = getCatIdVsCmdForThisHost(osType, categoryVector);
				if (catIdVsCmd != null) {
					for (Object en : catIdVsCmd.keySet()) {
						String catId = (String) en;
						cmdVsCatId.setProperty((String) catIdVsCmd.get(catId), catId);
						// Each command gets an empty vector for the protocol class to fill. The
						// output is later read back under the same command string.
						cmdVsOutputVec.put(catIdVsCmd.get(catId), new Vector());
					}
					processcmd=(String) catIdVsCmd.get("Process");
				}
				PerformDataCollectionIfc pdcifc = hrUtil.getProtocolClass(osType);
				AMLog.serverOut("HOSTRESOURCES : getRunningProcessInHost Method : pdcifc:" + pdcifc);
				if(pdcifc != null)
				{
					hostProps.put("MONITORTYPE",PerformancePollingUtil.getPerforamceResourceTypeForOS(osType));
					Hashtable outputs = pdcifc.doAndGetResult(hostProps, cmdVsOutputVec);
					AMLog.serverOut("HOSTRESOURCES : getRunningProcessInHost Method : The outout hastable is ===========for "+hostDetails.getResourceName()+" is =====>"+outputs+"\tprocesscmd:"+processcmd);
					String errorFromOutput = (String) outputs.get("ErrorMsg");
					Vector listOfProcessesRunning;
					if(errorFromOutput == null)
					{
						listOfProcessesRunning = (processcmd == null) ? null : (Vector)outputs.get(processcmd);
						if(listOfProcessesRunning!= null && listOfProcessesRunning.size()>0){
							processvector = parseVector(listOfProcessesRunning, new Vector(),osType,mode);
						}else{
							dcErrors = FormatUtil.getString("am.webclient.host.process.empty.text");
						}
					}
					else
					{
						dcErrors = errorFromOutput;
						// Known raw login errors are matched trimmed and case-insensitively, then
						// swapped for localized messages.
						if(errorFromOutput.trim().equalsIgnoreCase("Login Parameter incorrect") || errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied.")){
							dcErrors = FormatUtil.getString("am.webclient.host.process.auth.wrong.text");
						}else if(errorFromOutput.trim().equalsIgnoreCase("Login Parameter incorrectRead timed out")){
							dcErrors = FormatUtil.getString("am.webclient.discovery.host.ssh.authentication.prompt.failure"); 
						}
					}
				}
				else
				{
					dcErrors = "Protocol Class For this Object "+osType+ " is null. Cannot proceed datacollection.";
				}
			}
		}
		Vector processList = new Vector();
		processList.add(dcErrors);
		// The first element is always a one-item vector holding the status message; process rows,
		// if any, follow from index 1.
		processvector.add(0, processList);
		AMLog.serverOut("HOSTRESOURCES : getRunningProcessInHost Method : listOfProcessesRunning:"+processvector);
		return processvector;
	}

	/**
	 * Obtains the entity objects for the os type and category, computes the
	 * memory values from the command output and caches them as realtime
	 * values for the custom message of the host.
	 * 
	 * @param outputs
	 * @param osType
	 * @param categoryId
	 * @param resourceId
	 * @param cmd
	 * @param resourceName
	 */
	public void getRealTimeValuesForCustomMessage(Hashtable outputs, String osType, String categoryId, int resourceId, String cmd, String resourceName) {
		try {
			Vector entityobjects;
			String phyMemValue = null;
			String freeMemValue = null;
			Vector outputForMemory = null;
			entityobjects = hrUtil.getEntitiyObjectsForOsAndCategory(osType, categoryId);
			int memline=0;
			int swapline=0;
			String valueObtained=null;
			if (entityobjects != null) {
				Hashtable exprTable = new Hashtable();
				boolean latestLinuxVersion = false;
				if(osType.equalsIgnoreCase("Linux"))
				{
					outputForMemory = (Vector) outputs.get(cmd);
					// The output layout is detected once, before the loop. The newer layout folds
					// buffers and cache into one column.
					latestLinuxVersion = isLatestLinuxVersion(outputForMemory, "buffers");
				}
				for (Enumeration entityList = entityobjects.elements(); entityList.hasMoreElements();) {
					EntityObject entityObj = (EntityObject) entityList.nextElement();	
					try {
						if(osType.equalsIgnoreCase("Linux") && entityObj.getEntityId().equals("PhysicalMemUtilization")){
							if (outputForMemory == null) {
								outputForMemory = (Vector) outputs.get(cmd);
							}
							for (int i = 0; i < entityObj.getParseListCount(); i++) {
								String name = entityObj.getName(i);
								int tokenNumber = -1;
								int lineNumber = -1;
								// Values are read from the line after the header that contains
								// "shared".
								lineNumber = getLineNumber1(outputForMemory,"shared");
								lineNumber++;
								tokenNumber = entityObj.getToken(i);
								// Token 7 is not used with the newer layout, because that column
								// moved.
								if(latestLinuxVersion && tokenNumber==7) // In latest linux version buffer position changed in output 
								{
									continue;
								}
								valueObtained = getValueForLineToken(lineNumber, tokenNumber, outputForMemory);
								try {
									String exOption = null;
									exOption = entityObj.getParseOption(name, 1);
									if (exOption != null) {
										valueObtained = this.parseOptionForString(name, valueObtained, 1, exOption);
									}
									if(latestLinuxVersion && name!=null && name.equalsIgnoreCase("Buffers"))
									{
										// The name is renamed so it matches the rewritten
										// expression below.
										name = name.replace("Buffers", "BuffersAndCached");
									}
									exprTable.put(name, valueObtained);
								} catch (Exception e) {
									exprTable.put(name, valueObtained);
								}
							}
							String applyThresholdOver = entityObj.getApplyThresholdOver();
							if(latestLinuxVersion && applyThresholdOver.contains("Buffers + Cached"))
							{
								applyThresholdOver = applyThresholdOver.replace("Buffers + Cached", "BuffersAndCached");
							}
							// This may replace the expression entirely when the cache setting
							// excludes buffers and cache.
							applyThresholdOver = checkForSkipCalculation(applyThresholdOver, entityObj.getCategory(), resourceId,osType);
							phyMemValue = Long.toString(this.evaluateExpression(applyThresholdOver, exprTable));
							// Only the first matching entity is evaluated, and no later entities
							// are read.
							break;
						}else if(osType.contains("Windows") && (entityObj.getEntityId().equals("PhysicalMemUtilization")|| entityObj.getEntityId().equals("Free Physical Memory"))){
							if (outputForMemory == null) {
								// When no output was fetched earlier, Windows memory values come
								// from the memory.vbs output.
								outputForMemory = (Vector) outputs.get("memory.vbs");
							}
							for (int i = 0; i < entityObj.getParseListCount(); i++) {
								String name = entityObj.getName(i);
								int tokenNumber = -1;
								int lineNumber = -1;
								lineNumber = entityObj.getLine(i);
								tokenNumber = entityObj.getToken(i);
								valueObtained = getValueForLineToken(lineNumber, tokenNumber, outputForMemory);
								try {
									String exOption  = entityObj.getParseOption(name, 1);
									if (exOption != null) {
										valueObtained = this.parseOptionForString(name, valueObtained, 1, exOption);
									}
								} catch (Exception e) {
								} 
								if (entityObj.getCategory().equals("Memory Utilization-MB") && entityObj.getEntityId().equals("PhysicalMemUtilization")) {
									phyMemValue = valueObtained;
								}else if(entityObj.getCategory().equals("Memory Utilization-MB") && entityObj.getEntityId().equals("Free Physical Memory")){
									freeMemValue = valueObtained;	
								}
							}
						}
						else if (osType.contains("FreeBSD") && entityObj.getEntityId().equals("Memory")) {
							if (outputForMemory == null) {
								outputForMemory = (Vector) outputs.get(cmd);
							}
							memline = getLineNumber(outputForMemory, "Mem:");
							swapline = getLineNumber(outputForMemory, "Swap:");
							Properties p = null;
							try {
								// A "Mem:" line is parsed in the FreeBSD format and a "Memory:"
								// line in the OpenBSD format. The line number counts from 1, hence
								// the -1.
								if(getLineNumber(outputForMemory, "Mem:")!=-1)
								{
									memline = getLineNumber(outputForMemory, "Mem:");
									p = getFreeBSDMemory((String) outputForMemory.get(memline - 1));
								}
								else if(getLineNumber(outputForMemory, "Memory:")!=-1)
								{
									memline = getLineNumber(outputForMemory, "Memory:");
									p = getOpenBSDMemory((String) outputForMemory.get(memline - 1));
								}
								else if (getLineNumber(outputForMemory, "Mem:") == -1 && getLineNumber(outputForMemory, "Swap:") == -1) {
									swapline = getLineNumber(outputForMemory, "Memory:");
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}	
							phyMemValue=p.getProperty("usedmb");
						} else if (osType.contains("Mac OS")) {
							if (outputForMemory == null) {
								outputForMemory = (Vector) outputs.get(cmd);
							}
						} else {
							if (osType.contains("SUN")) {
								if (entityObj.getEntityId().equals("PhysicalMemUtilization")) {
									if (outputForMemory == null) {
										outputForMemory = (Vector) outputs.get(cmd);
									}
									for (int i = 0; i < entityObj.getParseListCount(); i++) {
										String name = entityObj.getName(i);
										int tokenNumber = -1;
										int lineNumber = -1;
										tokenNumber = entityObj.getToken(i);
										if (name.equals("total")) {
											lineNumber = getLineNumber1(outputForMemory,"Memory size:");
										}
										if (name.equals("free")) {
											// The free value is read three lines below the header
											// that contains "sy id".
											lineNumber = getLineNumber1(outputForMemory,"sy id");
											if (lineNumber != -1) {
												lineNumber = lineNumber + 3;
											}
										}
										if(name.equals("ZFSCache"))
										{
											lineNumber = getLineNumber1(outputForMemory,"^size");
										}
										// If the label is not found, the configured line number
										// from the entity is used.
										if (lineNumber == -1 || tokenNumber == -1) {
											lineNumber = entityObj.getLine(i);
										}
										valueObtained = getValueForLineToken(lineNumber, tokenNumber, outputForMemory);
										if (name.equals("ZFSCache")){
											try{
												// ZFS cache is rounded to a whole number; anything
												// that cannot be parsed counts as 0.
												double d=Double.parseDouble(valueObtained);
												valueObtained=String.valueOf(Math.round(d));
											}catch(Exception ex){
												valueObtained ="0";
											}
										}
										try {
											String exOption  = entityObj.getParseOption(name, 1);
											if (exOption != null) {
												valueObtained = this.parseOptionForString(name, valueObtained, 1, exOption);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										exprTable.put(name, valueObtained);
									}
									phyMemValue = Long.toString(this.evaluateExpression(entityObj.getApplyThresholdOver(), exprTable));
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (phyMemValue != null) {
				// 51201 and 51202 are the ids that cacheRealTimeValues maps to used and free
				// physical memory.
				cacheRealTimeValues(resourceId, 51201, phyMemValue);
			}
			if (freeMemValue != null) {
				cacheRealTimeValues(resourceId, 51202, freeMemValue);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * @return apply threshold over equation with resource skip cache+buffer  
	*/
	private String checkForSkipCalculation(String applyThresholdOver, String category, long resourceId,String osType) {
		String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(osType);
		String memoryBuffer = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType,"Memory_Cache");
		// This applies only when the Memory_Cache setting is present and true; otherwise the
		// expression is returned unchanged.
		if(SecurityUtil.isValid(memoryBuffer) && Boolean.valueOf(memoryBuffer)){
			AMLog.serverOut("Server SSH DataCollection:getMemory details::::excluded Cache+Buffer from memory calculation for host "+resourceId);
			if ("Memory Utilization".equals(category)) {
				// For example, maxValue 8000 with MemFree 2000 gives 75 percent.
				applyThresholdOver = "100 -((MemFree*100)/maxValue)";
			}else if("Memory Utilization-MB".equals(category)){
				// For example, maxValue 8000 with MemFree 2000 gives 6000 MB.
				applyThresholdOver = "maxValue-MemFree";
			}
		}
		return applyThresholdOver;
	}
	/**
	 * This method caches the realtime values of Physical Memory utilization
	 * and Free Physical Memory in the cache.
	 * 
	 * @param resourceId
	 * @param attributeId
	 * @param value
	 */
	public void cacheRealTimeValues(int resourceId, int attributeId, String value) {
		String displayName = null;
		String unit = "MB";
		// Any other id is cached with no display name.
		if (attributeId == 51201) {
			displayName = "Physical Memory Utilization";
		} else if (attributeId == 51202) {
			displayName = "Free Physical Memory";
		}
		AMAttributesCache.setcustomMsgAttrValues(resourceId, attributeId, value, displayName, unit);
	}
	/**
	 * Empty type and mode select the non-WMI column layout.
	 */
	public Vector parseVector(Vector listOfProcessesRunning, Vector toreturn) {
		return parseVector(listOfProcessesRunning,toreturn,"","");
	}
	
	public Vector parseVector(Vector listOfProcessesRunning, Vector toreturn,String resourceType,String mode) {
		Vector v;
		int numOfProcessors = HostUtil.getNumberOfProcessor(resourceType,listOfProcessesRunning);
		boolean isWmiMode = mode.equalsIgnoreCase("WMI");
		// WMI rows carry two more columns than other modes. For WMI, handles sit at c+3 and the
		// PID at c+4, with the command starting at c+5. Otherwise the PID sits at c+2 and the
		// command starts at c+3.
		int offset = isWmiMode?5:3;
		for (int j = 0; j < listOfProcessesRunning.size(); j++) {
			String process = ((String) listOfProcessesRunning.get(j)).toLowerCase();
			if (process.indexOf("windows script host version") != -1 || process.indexOf("microsoft corp") != -1 || process.indexOf("%cpu") != -1 || process.indexOf("%CPU") != -1) {
				continue;
			}
			// The total_cpu line is kept in the field and does not become a process row.
			if (process.indexOf("total_cpu") != -1) {
				total_cpu = getStringAtToken(2, j, listOfProcessesRunning).trim();
			} else if (j != 0) {
				v = new Vector();
				String runname = getStringAtToken(1, j, listOfProcessesRunning).trim();
				String pcpu = "Null";
				String pcpu1 = "Null";
				int c = 2;
				try {
					pcpu = getStringAtToken(2, j, listOfProcessesRunning).trim();
					// Tokens 2 to 6 are scanned for the first number, which is taken as CPU.
					// Non-numeric tokens before it are appended to the name, so process names that
					// contain spaces stay whole.
					for (c = 2; c < 7; c++) {
						try {
							String checkRun = getStringAtToken(c, j, listOfProcessesRunning).trim();
							try {
								double perc = Double.parseDouble(checkRun);

								pcpu1 = Double.toString(perc);
							} catch (Exception ex1) {
								String copyOfCheckRun = checkRun;
								if (checkRun.indexOf(",") != -1) {
									checkRun = findReplace(checkRun, ",", ".");
								}
								try {
									double perc = Double.parseDouble(checkRun);
									pcpu1 = Double.toString(perc);
								} catch (Exception ex2) {
									runname = runname + " " + copyOfCheckRun;
								}
							}
							if (!pcpu1.equals("Null")) {
								pcpu = pcpu1;
								break;
							}
						} catch (Exception e) {
							break;
						}
					}
				} catch (Exception e) {
				} finally {
					// When no numeric CPU token is found, the CPU is reported as -1.
					if (pcpu.equals("Null")) {
						int cp = -1;
						pcpu = Integer.toString(cp);
					}
				}
				
				// A numeric token at c+offset means the columns sit one step further right. Token
				// c then joins the name, and CPU moves to the next token.
				if (getStringAtToken(c + offset, j, listOfProcessesRunning) != null) {
					String runcommand1 = getStringAtToken(c + offset, j, listOfProcessesRunning).trim();
					try {
						Double.parseDouble(runcommand1);
						String runnameToAdd = getStringAtToken(c, j, listOfProcessesRunning).trim();
						runname = runname + " " + runnameToAdd;
						c = c + 1;
						pcpu = getStringAtToken(c, j, listOfProcessesRunning).trim();
					} catch (Exception e) {
					}
				}
				// Row order is name, CPU, memory, command, handles (WMI only), PID. Readers depend
				// on these positions.
				v.add(runname);
				try {
					double d1 = Double.parseDouble(pcpu);
					// The CPU value is divided across processors and rounded to two decimals. For
					// example, 150 on 4 processors gives 37.5, and 100 on 3 gives 33.33. The -1
					// missing marker is kept as it is.
					if (d1 != -1) {
						d1=d1/numOfProcessors;
						pcpu = String.valueOf(Math.floor(d1 * 100 + 0.5) / 100);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				v.add(pcpu);
				String pmem = "Null";
				try {
					pmem = getStringAtToken(c + 1, j, listOfProcessesRunning).trim();
					pmem = findReplace(pmem, ",", ".");
				} catch (Exception e) {
				} finally {
					// When no memory token is found, memory is reported as -1.
					if (pmem.equals("Null")) {
						int me = -1;
						pmem = Integer.toString(me);
					}
				}
				v.add(pmem);
				String runcommand = getStringAtTokenGreaterThan(c + offset, j, listOfProcessesRunning).trim();
				v.add(runcommand);
				if(isWmiMode)
				{
					String phandles = getStringAtToken(c+offset-2,j,listOfProcessesRunning).trim();
					v.add(phandles);
					
				}
				String pID = getStringAtToken(c+offset-1,j,listOfProcessesRunning).trim();
				v.add(pID);
				toreturn.add(v);
			}
		}
		return toreturn;
	}
        
        @Override
	public ApplnData[] getCollectedData(CollectData configObj) {
		Integer resourceId = 0;
                Long dcStartTime = 1l;
                long nextpoll = 1l;
		Integer dcStarted=null;
		String error_type = "information";//No I18N
		String error_message = "am.datacollection.success"; //NO i18N
		int availabilityID =-1;

                boolean removeDcTimeCache = false;

		boolean valueStatus = false;
		List<Map<String, String>> configuredCronJob = null;
		boolean isAS400DCThread = false;
		boolean dcsuccess=true;
		boolean resetErrCache=true;
		boolean vbScriptTimedout=false;
		
		ArrayList disks=new ArrayList();
		Hashtable hpuxMemory = new Hashtable();
		StringBuffer hostErrorMsg=new StringBuffer();
                
                StringBuilder noDataAttributes = new StringBuilder();
                
                HostDetails hostDetails;
                PerformDataCollectionIfc pdcifc = null;
                
		dcStartTime = System.currentTimeMillis();
		// The poll interval is in seconds. With a start of 1000000 ms and an interval of 300,
		// nextpoll is 1300000.
		nextpoll = dcStartTime + (configObj.getPollInterval()*1000);
		int availability = 1;
		try {
			hostDetails = (HostDetails)configObj;
                        String osType = hostDetails.getResourceType();
			String resourceName = hostDetails.getResourceName();
			if(hostDetails.getResourceType().equals("AS400/iSeries"))
			{
				isAS400DCThread = true;
				return new AS400DataCollector().getCollectedData(configObj);
			}
			int[] moDetails = getManagedObjectDetails(resourceName , osType);
			resourceId = moDetails[0];
			dcStarted = moDetails[1];
			availabilityID = getAttributeId("Availability",osType); //NO I18N
			boolean underMaintenance = false;
                        boolean isUnManaged = false;
			// Because of the short-circuit, isUnManaged is checked only when the resource is not
			// under maintenance. At most one of the two messages below is ever set.
			if((underMaintenance = 
                                DataCollectionControllerUtil.underMaintenance(resourceId, availabilityID, dcStartTime))
					|| (isUnManaged = DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceId)))) {

                                if(HostUtil.removeUptimeValue(resourceId)) {
                                     AMLog.serverOut(new StringBuilder().append("HOSTRESOURCE:").append(resourceName).append(":REMOVE UPTIME Entry for Maintainenance resource: ").append(resourceId).toString());
                                }

                                AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resourceId);
				error_type = "information";//No I18N
                                if (underMaintenance) {
                                    error_message = "am.datacollection.maintenance";
                                    addChildResourcesToMaintenanceCache(resourceId);
                                }
                                if (isUnManaged) {
                                    error_message = "am.datacollection.unmanaged";
                                    // This runs only for unmanaged resources. Maintenance
                                    // resources instead have their child resources added to the
                                    // maintenance cache.
                                    HostUtil.resetErrorCache(resourceId, resourceName, 15);
                                }
                                clearDiskIODCTimeCache(resourceId);
                                return null;
			}

			pdcifc = hrUtil.getProtocolClass(osType);
                        boolean isUnknownMonitor = (osType != null && osType.equals("Node"));
			if(pdcifc == null && !isUnknownMonitor){
				AMThresholdApplier apply = new AMThresholdApplier();
                                apply.applyThreshold(resourceId,
                                                721, 1, dcStartTime,
                                                FormatUtil.getString("am.servermonitor.protocolnull",
                                                    new String[]{osType})+"<br>"); //NO I18N
                                AMRCAnalyser amrc = new AMRCAnalyser();
                                amrc.applyRCA(resourceId,
						getAttributeId("Health", osType), dcStartTime); //NO I18N

				error_type = "error"; //NO I18N
				error_message = FormatUtil.getString("am.servermonitor.protocolnull",new String[]{osType}); //NO I18N
				return null;
			}
		
			HashMap<String, Object> resProps = getResourceProperties(resourceId,hostDetails);
                        resProps.put("RESOURCEID", resourceId);
                        resProps.put("DCSTARTED", dcStarted);
                        resProps.put("DCSTARTTIME", dcStartTime);
                        resProps.put("MONITORTYPE", PerformancePollingUtil.getPerforamceResourceTypeForOS(osType));
		
                        String mode = (String) resProps.get("MODE");
			int configured= (Integer) resProps.get("DCSTARTED");

                        Properties hostProps = hostDetails.getProperties();
			hostProps.putAll(resProps);

			boolean isFirstDC = DataCollectionControllerUtil.isFullDataCollection(String.valueOf(resourceId));
                        // When this is not a full data collection, the cycle is treated as already
                        // configured. It then only refreshes availability and health in the branch
                        // below and returns without collecting metrics.
                        if (!isFirstDC) {
                            configured = 1;
                        }

                        // checkServerAvailability stores RESPONSETIME in hostProps as an Integer.
                        // The cast below relies on that.
                        boolean isServerAvailable = checkServerAvailability(hostDetails, hostProps, OPERATION.DATACOLLECTION);
			responseTime = (Integer)hostProps.get("RESPONSETIME");
			AMLog.serverOut("HOSTRESOURCE:"+resourceName+": Availability check done - configured::::"+configured+": isServerAvailable::"+isServerAvailable);
                        if(!isServerAvailable)
			{
				error_type = "error"; //NO I18N
				error_message = FormatUtil.getString("am.servermonitor.pingfailed"); //NO I18N
				return null;
			}
			
                        // This may also append to hostErrorMsg and noDataAttributes. Those values
                        // carry into both the configured path and the full collection path.
                        HashMap<String,Object> uptimeDCError = checkServerRestartAndRaiseAlert(hostDetails, hostProps, hostErrorMsg, noDataAttributes);
                        OPERATION dcStatus = (OPERATION) uptimeDCError.get("dcStatus");
                        
                        if(OPERATION.NO_DATACOLLECTION == dcStatus) {
                                AMLog.serverOut("HOSTRESOURCE:"+resourceName+"Error while fetching Uptime value for os :"+osType);
				error_type = (String)uptimeDCError.get("error_type");
				error_message = (String)uptimeDCError.get("error_message");
				return null;
			}
		
			String polled = null;
			// This path applies attribute 721, runs RCA and stores availability and health. It
			// returns null, so no metric collection takes place for this poll.
			if(configured==1)
			{
				AMThresholdApplier apply = new AMThresholdApplier();
					
				// Every entry appended to noDataAttributes ends with ",", so removing the last
				// comma leaves a clean list. An append without a trailing comma would make
				// lastIndexOf return -1 here.
				if(noDataAttributes != null && noDataAttributes.length() != 0) {
					noDataAttributes.deleteCharAt(noDataAttributes.lastIndexOf(","));
                                        int errorType = 13;
					error_message = FormatUtil.getString("am.host.datacollection.no.data.attribute.text", new String[] {noDataAttributes.toString(), mode});
					boolean applyErrorToHealth = HostUtil.applyErrorToServerHealth(resourceName, resourceId, errorType, error_message);
					if(applyErrorToHealth) {
						dcsuccess=false;
						if(hostErrorMsg.length()>0)
						{
							hostErrorMsg.append("<BR>");
						}
						error_type = "error";
						hostErrorMsg.append(error_message);
					}
				}
					if(hostErrorMsg.length()==0)
						apply.applyThreshold(resourceId,
										721, 5, dcStartTime, 
										FormatUtil.getString("am.datacollection.success")+"<br>"); //NO I18N
					else
						apply.applyThreshold(resourceId, 
										721, 1, dcStartTime, 
										FormatUtil.getString(hostErrorMsg.toString())+"<br>"); //No I18N      
				
				AMRCAnalyser amrc = new AMRCAnalyser();
				int health = amrc.applyRCA(resourceId,
						getAttributeId("Health", osType), dcStartTime); //NO I18N
				if(health == -1)
					health = 5;
					AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceId, availability, health, responseTime,dcStartTime);
					error_type = "information";//No I18N
					error_message = "am.datacollection.success";
					return null;
			}
			else
			{
				// Configuration info is collected when nothing is recorded for this resource, when
				// the recorded value is "0", or when isServerRestarted is set. After that the
				// resource is marked "1", so later polls skip it.
				polled=(String)confInfoPolling.get(Integer.toString(resourceId));
				if(polled == null || polled.equals("0") || isServerRestarted)
				{
					Properties configInfoProps = new Properties();
					configInfoProps.putAll(hostProps);
					configInfoProps.setProperty("dcTime", Long.toString(dcStartTime));
					configInfoProps.setProperty("resourceId",Integer.toString(resourceId));
					HostConfInfoCollector cfInfoCollThread = new HostConfInfoCollector(configInfoProps);
					// run() is called directly, so the collector works on this thread and finishes
					// before the poll continues.
					cfInfoCollThread.run();
					confInfoPolling.put(Integer.toString(resourceId),"1");
				}
			}
                        // If the OS name migration succeeds, osType changes for the rest of this
                        // cycle. configObj and hostProps are updated to match, so commands below
                        // are built for the new type.
                        if (WindowsOsSpecificAttributeMigrator.isOSNameCollected(resourceId)) {
                            String collectedOS = WindowsOsSpecificAttributeMigrator.getCollectedOSName(resourceId);
                            WindowsOsSpecificAttributeMigrator migratorObj = new WindowsOsSpecificAttributeMigrator(resourceId, configObj.getResourceName(), osType, mode);
                            migratorObj.setUpdatedOsName(collectedOS);
                            if (isServerRestarted) {
                                migratorObj.setPerformImmediate(true);
                            }else{
                                migratorObj.setPerformImmediate(false);
                            }
                            migratorObj.performMigration();
                            if (migratorObj.isAttributesUpdateSuccessful()) {
                                osType = migratorObj.getUpdatedOsName();
                                configObj.setResourceType(osType);
                                hostDetails = (HostDetails) configObj;
                                hostProps.setProperty("resourceType", osType);
                                hostProps.setProperty("OSTYPE", osType);
                            }
                        }
			Properties configProps = configObj.getProperties();
			configProps.setProperty("dcTime", Long.toString(dcStartTime));
			configProps.setProperty("mode", mode);
                       	Vector categoryVector = new Vector();

                        Vector configuredprocesses = new Vector();
                        boolean isProcessMonitoringRequired = checkProcessMonitoringRequired(resourceId, mode, hostDetails, configuredprocesses);

                        Vector<Vector<Object>> configuredservices = new Vector<Vector<Object>>();
                        boolean isServiceMonitoringRequired = checkServiceMonitoringRequired(resourceId, mode.toUpperCase(), hostProps, configuredservices, osType);
			
                        // This builds the category list for this OS. Process and service
                        // categories are included only when monitoring for them is required.
                        categoryVector = HostCommandHandler.getFinalCommand(osType, resourceId, categoryVector, hostProps, isProcessMonitoringRequired, isServiceMonitoringRequired);
                        
                        HostCommandHandler.checkAndDeleteOnDCDisabled(resourceName, osType, resourceId, hostProps);
                        
                        Map catIdVsCmd = null;
                        if(!SERVER_MODE.SNMP.name().equals(mode))
			{
                            catIdVsCmd = getCatIdVsCmdForThisHost(osType,categoryVector);
			}
                        // For AIX and Linux the service command holds the placeholder "#Services
                        // List#". It is replaced by the names at index 1 of each configured
                        // service, joined with spaces, so "sshd" and "crond" give "sshd crond".
                        if (isServiceMonitoringRequired && ("AIX".equalsIgnoreCase(osType) || "Linux".equalsIgnoreCase(osType))) {
                            String servicecmd = String.valueOf(catIdVsCmd.getOrDefault("Services",""));
                            StringBuilder result = new StringBuilder();
                            for (Vector<Object> service : configuredservices) {
                                if (result.length() > 0) {
                                    result.append(" ");
                                }

                                result.append(service.get(1)); 
                            }
                            servicecmd = servicecmd.replace("#Services List#", result.toString());
                            catIdVsCmd.put("Services", servicecmd);
                        }
                        AMLog.serverOut("Hostresource : Command for host :"+resourceName+" of osType :"+osType+" in mode :"+mode+" catIdVsCmd :"+catIdVsCmd);
                                          
                        Properties dcComponents = (Properties) hostProps.get("DCComponents");
                        
                        boolean isNetworkInterfaceEnabled = isComponentMonitoringEnabled(dcComponents, "NetworkInterface");
			boolean isDiskIOEnabled = isComponentMonitoringEnabled(dcComponents, "DiskIOStatics");
                        
			LinkedHashMap cmdVsOutputVec = new LinkedHashMap();
                        String cmdVsArguments = "";
                        // This builds the comma-separated script list that the WMI collector
                        // receives. cmdVsOutputVec keeps the plain script names, including
                        // disk.vbs without a suffix.
                        if(SecurityUtil.isValidMap( catIdVsCmd)) {
				for (Object en: catIdVsCmd.keySet()) {
					String scriptName = (String) catIdVsCmd.get((String)en);
					Vector argumentsVec = new Vector();
					cmdVsOutputVec.put(scriptName, argumentsVec);
                                        try {
                                            if(scriptName.equals("disk.vbs")){
                                             String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(osType);
                                             StringJoiner driveTypes = new StringJoiner("|");
                                             driveTypes.add("LOCAL");
                                             String volumeMountStatus = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "Disk_Volume_Mount");
                                             String networkDrivesStatus = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "Disk_Network_Drives");
                                             if(Boolean.valueOf(volumeMountStatus)){
                                                   driveTypes.add("MOUNT");
                                             }
                                             if(Boolean.valueOf(networkDrivesStatus)){
                                                   driveTypes.add("NETWORK");
                                             }
                                               // disk.vbs carries the drive types to include,
                                               // "LOCAL" always plus "MOUNT" and "NETWORK" when the
                                               // monitor settings turn them on. For example, it
                                               // becomes "disk.vbs:LOCAL|MOUNT".
                                               scriptName = new StringBuilder().append(scriptName).append(":").append(driveTypes.toString()).toString();
                                            }
                                            // A name already contained in the list is not added
                                            // again.
                                            if(!cmdVsArguments.contains(scriptName)){
                                               cmdVsArguments = new StringBuilder().append(cmdVsArguments).append(scriptName).append(",").toString();
                                            }
                                        } catch (Exception ex) {
                                          ex.printStackTrace();
                                        }
				}
                                // This trims the trailing comma, so "a.vbs,b.vbs," becomes
                                // "a.vbs,b.vbs".
                                if(SecurityUtil.isValid(cmdVsArguments)){
                                   cmdVsArguments = cmdVsArguments.substring(0,cmdVsArguments.length()-1);
                                }
			}
			
			Hashtable outputs = null;
			
			// WMI uses its own collector only when a script list was built. A WMI host with an
			// empty list falls through to the generic doAndGetResult call in the last branch.
			if(SERVER_MODE.WMI.name().equals(mode) && SecurityUtil.isValid(cmdVsArguments))
			{
				WindowsPerformDataCollectionIfcImpl wpdcifc = (WindowsPerformDataCollectionIfcImpl)pdcifc;
				outputs = wpdcifc.doAndGetResult(hostProps, cmdVsArguments);
			}
		       else if(SERVER_MODE.SNMP.name().equals(mode))
			{
				ApplnData data[] = null;
				String strUptimeOutput = null;
				HostSnmpDataCollector snmp = new HostSnmpDataCollector();
				try
				{
					hostProps.setProperty("dcTime", Long.toString(dcStartTime));
					hostProps.setProperty("resourceId",Integer.toString(resourceId));
					data = snmp.getData(hostDetails.getResourceName(), hostProps, dcStartTime, hostDetails.getResourceType(),categoryVector,isProcessMonitoringRequired, isServiceMonitoringRequired);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				if(data == null)
                                {
                                        HashMap<String,Object> errorList = emptySNMPOutput(snmp, hostDetails, resourceId, 1, responseTime, dcStartTime);
					error_type = (String)errorList.get("error_type");
					error_message = (String)errorList.get("error_message");
					return null;
				}
				try{
					AMLog.debug("Network interface enabled or not in SNMP mode : isNetworkInterfaceEnabled => "+isNetworkInterfaceEnabled);
                                    	if(isNetworkInterfaceEnabled){    
                                    	Vector NetworkInterface = snmp.getNetworkInterfaceList(resourceName,hostProps);
						if(NetworkInterface!=null && NetworkInterface.size() > 0){
							HostNetworkInterfaceUtil.getNetworkInterface(NetworkInterface, resourceId, hostProps, hostDetails, dcStartTime, hostErrorMsg);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				HostUtil.removeAllErrorType(resourceId);
				
				//Apply the Thresholds for the data.
				HashMap attrbAndVals = new HashMap();
					
				AMThresholdApplier apply = new AMThresholdApplier();
			
				for (int i = 0; i < data.length; i++)
				{
					HostDataCollected hdd = (HostDataCollected)data[i];
					hdd.setCollectionTime(dcStartTime);
					// CPU core rows are grouped by the part of the entity before ":", so "x:0" and
					// "x:1" share the list for "x". The groups are parsed after all rows are seen.
					if(hdd.getCategory().indexOf("CPU Core Utilization")!=-1) //No I18N
					{
						String attrbName = hdd.getEntity();
						if(attrbName != null && attrbName.length()>0)
						{
							int idx = attrbName.indexOf(":");
							if(idx != -1)
								attrbName = attrbName.substring(0,idx);
							
							ArrayList al  = (ArrayList)attrbAndVals.get(attrbName);
							if(al == null)
							{
								al = new ArrayList();
								attrbAndVals.put(attrbName,al);
							}
							al.add(hdd);
						}
					}
					else if(hdd.getCategory().indexOf("Disk Utilization")!=-1) //No I18N
					{
                                        // The disk name is the text after the first "-" of the
                                        // entity, so "x-/var" gives "/var".
                                        String diskName=hdd.getEntity().substring(hdd.getEntity().indexOf("-")+1,hdd.getEntity().length());
                                        // The first time a host is seen, a disk managed object is
                                        // inserted for every disk before it is looked up.
                                        if(!alreadyconfigured.containsKey(hostDetails.getResourceName()))
                                        {
                                        insertAMMO(hostDetails.getResourceName()+":DiskUtilization-"+diskName,resourceId); //no i18n
                                        }
                                        // A lookup result of -1 or -2 means no disk resource
                                        // exists yet, so one is inserted and its id is used.
                                        int diskid= getresourceID(hostDetails.getResourceName()+":DiskUtilization-"+diskName,"Disk",resourceId,true); //no i18n
                                        if(diskid==-2 || diskid==-1)
                                        {
                                            diskid=insertAMMO(hostDetails.getResourceName()+":DiskUtilization-"+diskName,resourceId); //no i18n
                                        }

						// Disk values are raised to 0 at least. Only the two percentage categories
						// are also capped at 100, and the MB categories are not.
						if(hdd.getCurValue() < 0)
							hdd.setCurValue(0);
						if((hdd.getCategory().equals("Disk Utilization") || hdd.getCategory().equals("Free Disk Utilization"))
										&& hdd.getCurValue() > 100)
							hdd.setCurValue(100);

						String entity = "DiskUtil";
						if(hdd.getCategory().equals("Disk Utilization-MB"))
							entity = "DiskUtilMB";
						if(hdd.getCategory().equals("Free Disk Utilization")) //No I18N
							entity = "FreeDiskUtil"; //No I18N
						if(hdd.getCategory().equals("Free Disk Utilization-MB")) //No I18N
							entity = "FreeDiskUtilMB"; //No I18N
						
						int entityAttributeId = getAttributeId(entity,
																	hostDetails.getResourceType());

						apply.applyThreshold(diskid, entityAttributeId,
								hdd.getCurValue(),dcStartTime);
					}
					else if(((hdd.getEntity().equals("PhysicalMemUtilization") || 
									hdd.getEntity().equals("SwapMemUtilization") ||
									hdd.getEntity().equals("AvailMem")) && 
									hdd.getCategory().equals("Memory Utilization") ))
					{
						boolean alertSet = false;
						
						//Send preprocessed values to alert engine
                                                if(hdd.getCurValue()<0){
                                                    hdd.setCurValue(0);                                                   
                                                }
						// Memory percentages are clamped to 0..100 before thresholds are checked.
						if(hdd.getCurValue() > 100 ){
							hdd.setCurValue(100);							
						}
						int memAttributeId;
						if(hdd.getEntity().equals("PhysicalMemUtilization"))
							memAttributeId = getAttributeId("PhysicalMemUtilization",
																							hostDetails.getResourceType());
						else if(hdd.getEntity().equals("AvailMem")) 
																	memAttributeId = getAttributeId("AvailMem",
																																	hostDetails.getResourceType());
							 	else
							 memAttributeId = getAttributeId("SwapMemUtilization",
																							 hostDetails.getResourceType());
					
						HashMap<String,String> thresholdInfo=AMCacheHandler.getThresholdConfiguration(resourceId+"_"+memAttributeId);	
						if(checkAlert(resourceId, memAttributeId,hdd.getCurValue(), thresholdInfo)) {
							//alert the user.
							alertSet=true;
							// When the threshold alerts, process details are passed along with the
							// value. The last getProcess argument is false here and true in the
							// CPU branch.
							if(configuredprocesses.size()>0)
								apply.applyThreshold(resourceId,
														memAttributeId,
														hdd.getCurValue(),
														dcStartTime,
														getProcess(resourceName,resourceId, processvector,true,false));
							else
								apply.applyThreshold(resourceId,
														memAttributeId,
														hdd.getCurValue(),
														dcStartTime,
														getProcess(resourceName,resourceId,null,false,false));
						}
						if(!alertSet)
						 	apply.applyThreshold(resourceId,
												 memAttributeId,
												 hdd.getCurValue(),dcStartTime);

					}
					else if(hdd.getCategory().equals("CPU Utilization"))
					{
						String cpuEntity = hdd.getEntity();
												int entityAttributeId = getAttributeId(cpuEntity,
																														hostDetails.getResourceType());                                         
						HashMap<String,String> thresholdInfo=AMCacheHandler.getThresholdConfiguration(resourceId+"_"+entityAttributeId);
						// Every CPU entity except IntrsPerSec is clamped to 0..100. IntrsPerSec
						// keeps its raw value.
						if(!cpuEntity.equals("IntrsPerSec"))
						{
						  if(hdd.getCurValue()<0){
                                                    hdd.setCurValue(0);                                                   
                                                }
						  if(hdd.getCurValue() > 100){
						   hdd.setCurValue(100);
                       }
                                                
						}
						 if(cpuEntity.equalsIgnoreCase("CPUUtilization"))
						 {
						   if(checkAlert(resourceId, entityAttributeId, hdd.getCurValue(), thresholdInfo))
						   {
								//alert the user.
						   if(configuredprocesses.size()>0)
							   apply.applyThreshold(resourceId,
													entityAttributeId, hdd.getCurValue(),
																										dcStartTime,
							getProcess(resourceName,resourceId,processvector,true,true));
						   else
							   apply.applyThreshold(resourceId,
													entityAttributeId,
													hdd.getCurValue(),dcStartTime,
													getProcess(resourceName,resourceId,null,false,true));
						   }
						   else
						apply.applyThreshold(resourceId,
												 entityAttributeId,
												 hdd.getCurValue(),dcStartTime);
						}
						else
						apply.applyThreshold(resourceId,
												entityAttributeId, hdd.getCurValue(),dcStartTime);
					}
					else if(hdd.getCategory().equals("System Load"))
					{
						// System load is only raised to 0. It has no upper cap.
						if(hdd.getCurValue() < 0){
							hdd.setCurValue(0);
						}
						int attributeId = getAttributeId(hdd.getEntity(),
								 hostDetails.getResourceType());

						apply.applyThreshold(resourceId, attributeId,
								hdd.getCurValue(),dcStartTime);
					}
				}

				// Every grouped attribute is parsed, but only the CpuCoreUsage results are stored.
				Iterator itr = attrbAndVals.keySet().iterator();
				while(itr.hasNext())
				{
					String attrb = (String)itr.next();
					ArrayList alHostDataColl = (ArrayList)attrbAndVals.get(attrb);
					HashMap parsedVals = HostAttrbOutputParser.parseSNMPOutputs(resourceId, osType, attrb, alHostDataColl);
					if(parsedVals != null && parsedVals.size() != 0)
					{
						if(attrb.equals("CpuCoreUsage")) //NO I18N
							HostAttrbOutputProcess.update(resourceId, osType, configProps.getProperty("resourceName"), attrb, parsedVals, configProps.getProperty("dcTime"));

					}
				}

				parseAndInsertIntoHostTablesForSNMP(data, dcStartTime, resourceId, hostDetails.getResourceName(),disks);

				if(disks.size() != 0) {
					checkForDisk(resourceId, disks, resourceName,  dcStartTime,hostErrorMsg, osType);
				}
				// Marks this host so that later cycles look up existing disk resources instead of
				// inserting them first. The map is static, so it is shared by every monitor
				// instance and thread.
				alreadyconfigured.put(hostDetails.getResourceName(), hostDetails.getResourceName());

				try {
					hostProps.setProperty("resourceId",String.valueOf(resourceId));
                    hostProps.setProperty("dcTime",Long.toString(dcStartTime)); //No I18N
                    boolean isHardwareEnabled = isComponentMonitoringEnabled(dcComponents, "Hardware");
					if(isHardwareEnabled) {
						HardwareDataCollector hwDC = new HardwareDataCollector(hostProps);
						JSONObject  hardwareData =  hwDC.collectData();
						int manufacturer = hwDC.manufacturer;
						AMLog.serverOut("HostResourceMonitor:: Hardware Host : "+resourceName+" :: Hardware Data ::"+hardwareData); //NO I18N
						new HostHardwareInfoUpdate().update(hostProps, hardwareData, manufacturer);
					}
					else{
                                            AMLog.serverOut("Hardware datacollection is disabled for Host resourceId : "+resourceId); //NO I18N
                                        }
				} catch (Exception e) {
					AMLog.serverErr("HostResourceMonitor:: Exception in Hardware Data collection : Message :"+e.getMessage()); //NO I18N
					e.printStackTrace();
				}
				
				// Service status is fetched over SNMP only when services are configured. It is
				// compared only when at least one running entry came back.
				if(configuredservices != null && !configuredservices.isEmpty()) {
                                    HostSnmpDataCollector snmpDc = new HostSnmpDataCollector();
                                    Vector serviesrunning = snmpDc.getStatusForConfiguredService(hostProps,configuredservices);
                                    boolean isServicesRunning = true;
                                    if (serviesrunning.size() > 0) {
                                        isServicesRunning = true;
                                    } else {
                                        isServicesRunning = false;
                                    }
                                    if (isServicesRunning) {
                                    	checkServicesIsRunning(resourceId, configuredservices, serviesrunning, dcStartTime);
                                    }
				}
                                
				// With no collected errors, attribute 721 gets 5 and the success text. Otherwise
				// it gets 1 and all messages joined with "<BR>".
				if(hostErrorMsg.length()==0)
					apply.applyThreshold(resourceId,
											721, 5, dcStartTime,
											FormatUtil.getString("am.datacollection.success")+"<br>"); //NO I18N
				else
					apply.applyThreshold(resourceId,
											721, 1, dcStartTime,
											FormatUtil.getString(hostErrorMsg.toString())+"<br>"); //No I18N      
		
				AMRCAnalyser amrc = new AMRCAnalyser();
				int health = amrc.applyRCA(resourceId,
															 getAttributeId("Health",
																								osType), dcStartTime); //NO I18N
				// A health of -1 from RCA is stored as 5.
				if(health == -1)
					health = 5;
			
				AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceId, availability, health, responseTime,dcStartTime);

				error_type = "information";//No I18N
				error_message = "am.datacollection.success";
				return null;
			}
			else
			{
				String debugEnaServers = HostUtil.getDebugEnabledServers();
				if(debugEnaServers !=null && debugEnaServers.contains(resourceName))
					hostProps.setProperty("debug","true");
			
				long startTime = System.currentTimeMillis();
				
				outputs = pdcifc.doAndGetResult(hostProps, cmdVsOutputVec);
				
				long endTime = System.currentTimeMillis();
				AMLog.serverOut("HostResourceMonitor :: CLI Command Execution time in second for "+resourceName+"\t===>\t"+(endTime-startTime)/1000);
			}
			
			AMLog.serverOut("HOSTRESOURCES : GetCollectedData Method : The outout hastable is ===========for "+resourceName+"Mode ::::::"+mode+" is =====>"+ outputs);
			// An "ErrorMsg" entry in the output ends the cycle. checkDCError decides the error
			// type and message.
			if(outputs !=null)
			{
				String errorFromOutput = (String)outputs.get("ErrorMsg");
				if(errorFromOutput != null)
				{
					HashMap<String,Object> errorList = checkDCError(hostProps, outputs, errorFromOutput, resourceName, mode, resourceId, dcStartTime, osType);
					error_type = (String)errorList.get("error_type");
					error_message = (String)errorList.get("error_message");
					return null;
				}
			}
			
			// removes the vb script time out flag from output list if mode is wmi and assign it to variable
			if(mode != null && mode.equalsIgnoreCase("WMI"))
			{
				// The "timedout" flag is removed so that it is not treated as a command output by
				// the parsing below.
				vbScriptTimedout = Boolean.valueOf((String)outputs.remove("timedout")).booleanValue();
				AMLog.serverOut("HOSTRESOURCE:"+resourceName+":"+"\t\tvbScriptTimedout::::"+vbScriptTimedout);
				try{
					if(isNetworkInterfaceEnabled){
						Vector NetworkInterface = HostNetworkInterfaceUtil.getNetworkInterfaceWMI(outputs);
						if(NetworkInterface!=null && NetworkInterface.size() > 0){
							HostNetworkInterfaceUtil.getNetworkInterface(NetworkInterface, resourceId, hostProps, hostDetails, dcStartTime, hostErrorMsg);
						}
					}
					
					boolean isNetworkAdapterEnabled = isComponentMonitoringEnabled(dcComponents, "NetworkAdapter");
					if(isNetworkAdapterEnabled){
						List<List<String>> networkAdapter = getNetworkAdapterWMI(outputs);
						if(networkAdapter !=null && networkAdapter.size() > 0){
							getNetworkAdapter(networkAdapter, resourceId, hostProps, dcStartTime, hostErrorMsg);
						}
					}
					
					if(outputs.containsKey("firewall.vbs")) {
						List<List<String>> parsedFirewallStatusList = parseFirewallOutput(resourceId, outputs.get("firewall.vbs"));
						getFirewallStatus(parsedFirewallStatusList, resourceId, hostProps, dcStartTime);
					}

					HostPrintQueueUtil.handlePersistencyAndAlams(resourceId, hostDetails.getResourceType(), outputs.get("PrinterJob.vbs"), dcStartTime);

				}catch (Exception e) {
					e.printStackTrace();
				}		
			}
	
			String strUptimeOutput = null;
			HashMap diskIOMoreAttrbs = null;
			Vector outputForDiskIO = null;

			Vector collectedData  = new Vector();
			Vector tempCollectData = new Vector();
			Vector dataToInsert = new Vector();

                        Vector removedCmd=new Vector();
			// The first element of a category's process list is tested as a process id. Only those
			// categories are turned into process ApplnData here, one per search object.
			for(Enumeration en = categoryVector.elements(); en.hasMoreElements();)
			{
				String catId = (String)en.nextElement();
                                String processId=null;
				Vector processList = getProcessList(catId);
				if(!processList.isEmpty())
				{
                                        processId=(String)processList.elementAt(0);
                                        if (hrUtil.isProcessId(processId)) {
                                            Vector searchObjects = hrUtil.getSearchObjects(
                                                    osType, processId,processList );
																						for (Enumeration sobjs = searchObjects.elements(); sobjs.hasMoreElements(); ) {
																							SearchObject so = (SearchObject) sobjs.nextElement();

																							String cmd = so.getCommand();
																							Vector outputForProcess = (Vector) outputs.get(cmd);
                                                                                             // Process ids are added once per search object.
                                                                                             // Duplicates only repeat the removal check below.
                                                                                             removedCmd.add(processId);
                                                                                            ApplnData processApplnData = getApplnForProcess(so,outputForProcess,configProps);
                                                                                                if (processApplnData != null) {
                                                                                                    collectedData.add(processApplnData);
                                                                                                }

                                                                                        }
                                        	
				}
                                
				}
			}
                        
                        HostErrorHandler.checkForErrorInEntitiesAndPersist(resourceId, osType, mode, catIdVsCmd, outputs, configProps);
                        
                       
                       // This drops every category whose key starts with a process id already
                       // handled above, so the generic category loop does not parse that output
                       // again. catIdVsCmd is set here because SNMP mode returned earlier.
                       for (Object en1 : catIdVsCmd.keySet()) {
						String cats = (String) en1;
						Enumeration enPro = removedCmd.elements();

						while (enPro.hasMoreElements()) {
							String id = (String) enPro.nextElement();
							if (cats.startsWith(id)) {
								catIdVsCmd.remove(cats);
                                                        }                                                
						} }

			String processcmd = (String)catIdVsCmd.get("Process");
			Vector processVector=new Vector();
                        Vector processVectorClone=null;
			try{
				if(processcmd != null && outputs != null && outputs.containsKey(processcmd) ) {
                            processVector = (Vector)outputs.get(processcmd);
                            // The clone keeps the process output as it came back, for
                            // checkProcessIsRunning. That keeps it apart from whatever the parsers
                            // below do with processVector, which they receive as an argument.
                            processVectorClone = (Vector) processVector.clone();
				}
			}catch(Exception e){
				e.printStackTrace();
			}                        
			String seviceCmd = (String)catIdVsCmd.get("Services");
			if(mode !=null && seviceCmd != null)
			{
				try
				{
					boolean isServicesRunning=true;
					Vector serviesrunning=new Vector();
					Vector serviceVector = (Vector)outputs.get(seviceCmd);

					if("AIX".equalsIgnoreCase(osType) || "Linux".equalsIgnoreCase(osType)) {
						Map<String, Map<String, String>> serviceOutput = HostAttrbOutputParser.parseServiceOutput(resourceId, resourceName, osType, serviceVector);
						if(serviceOutput != null) {
							HostAttrbOutputProcess.updateServiceInfo(resourceId, hostProps.getProperty("resourceName"), osType, serviceOutput, configProps.getProperty("dcTime"), hostErrorMsg);
						}
						
					} else {
						// The first two lines of the service output are skipped. Each remaining
						// line needs at least three tab-separated fields. A shorter line throws in
						// nextToken, is caught, and is left out.
						for(int i=2;i<serviceVector.size();i++)
						{
							Vector v = new Vector();
							String serviceEntry = (String)serviceVector.elementAt(i);
							serviceEntry=serviceEntry.trim();	
							try
							{
								StringTokenizer tok = new StringTokenizer(serviceEntry,"\t");
								v.add(tok.nextToken());
								v.add(tok.nextToken());
								v.add(tok.nextToken());

								serviesrunning.add(v);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
						
						if(serviesrunning.size() > 0)
							isServicesRunning = true;
						else
							isServicesRunning = false;
						
						if(isServicesRunning)
							checkServicesIsRunning(resourceId,configuredservices,serviesrunning,dcStartTime);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
		}

                // The value stays -1 unless the OS is AIX and lparstat is not turned off in global
                // config. A failed read also leaves it at -1.
                long aixCpuUtilFromLpar = -1;
                try {
                    if (osType.equalsIgnoreCase("AIX") && !DBUtil.getGlobalConfigValueasBoolean("am.aix.lparstat.disable")) {
						
                        String lparCmd = (String) catIdVsCmd.get("LPAR");
                        Vector lparstatOutput = (Vector) outputs.get(lparCmd);
						aixCpuUtilFromLpar = getAIXCPUUtilization(lparstatOutput, configProps.getProperty("resourceName"));
					}
				}
				catch (Exception ex) {
					 AMLog.serverErr("HOSTREOURCE: Exception while getting AIX lparstat command output......");
                }

                Properties catIdVsCmdProperty = new Properties(); 
                for (Object obj : catIdVsCmd.keySet()) {
                        catIdVsCmdProperty.setProperty((String)obj, (String)catIdVsCmd.get((String)obj));
                }
                // For SUN, zone data is merged into the memory category before the loop. "Zone
                // Server Utilization" is then skipped inside the loop.
                if(osType.equalsIgnoreCase("sun")) {
                    HostUtil.appendZoneDataToMemoryCategory(catIdVsCmdProperty,outputs);
		}
				
                for (Object en1 : catIdVsCmd.keySet()) {
					String categoryId = (String) en1;
					String cmd = (String) catIdVsCmd.get(categoryId);
					Vector outputForCmd = (Vector) outputs.get(cmd);

				// valueStatus makes the custom message values get fetched at most once per cycle,
				// and only for the memory-MB category built from those commands.
				if(!valueStatus && categoryId.equals("Memory Utilization-MB"))
				{
					if(cmd.contains("echo MEMUTIL_CMD_OP") || cmd.contains("memory.vbs"))
					{
						getRealTimeValuesForCustomMessage(outputs, osType, categoryId, resourceId, cmd, resourceName);
						valueStatus = true;
					}
				}

                                boolean isSelfMonitoringEnabled = DBUtil.getGlobalConfigValueasBoolean("selfMonitoring");
				// With self monitoring on, a category that returned nothing is skipped. CPU,
				// Memory and Disk Utilization are recorded by their first word, so "CPU
				// Utilization" becomes "CPU". Network interface categories are recorded as
				// "Network Interface". With self monitoring off, the empty or null output still
				// goes on to the parsers.
				if(outputForCmd == null || outputForCmd.size() == 0)
                                { if(isSelfMonitoringEnabled)
                                  {
                                        // no output for this category: remember it for the no-data error
                                        if(categoryId.equals("CPU Utilization") || categoryId.equals("Memory Utilization") || categoryId.equals("Disk Utilization")) {
                                            noDataAttributes.append(categoryId.substring(0, categoryId.indexOf(" "))).append(",");
                                        }
                                        if("Network Interface Linux Json".equals(categoryId) || "Network Interface Linux Text".equals(categoryId)) {
                                            noDataAttributes.append("Network Interface,");
                                        }
					continue;
                                  }
                                }
                                if(categoryId.equalsIgnoreCase("Zone Server Utilization")){
                                    continue;
                                }
                                if(categoryId.equalsIgnoreCase("CPU Core Utilization"))
				{
					HashMap cpuCoreDetails = HostAttrbOutputParser.parse(resourceId, osType, "CpuCoreUsage", mode, outputForCmd);
					if(cpuCoreDetails != null && cpuCoreDetails.size() != 0) {
						HostAttrbOutputProcess.update(resourceId, osType, configProps.getProperty("resourceName"), "CpuCoreUsage", cpuCoreDetails, configProps.getProperty("dcTime"));
					}
				}
                                else if("Memory Utilization Extended".equalsIgnoreCase(categoryId)) {                                    
                                    HashMap<String,String> memInfoExt = HostAttrbOutputParser.parseMemInfoExtOutput(resourceId, osType, outputForCmd);
                                    if(!memInfoExt.isEmpty()) {
                                        HostAttrbOutputProcess.updateMemInfoExtendedDetails(resourceId, osType, memInfoExt, configProps.getProperty("dcTime"), processVector);
                                    }
                                }
                                else if("Network State".equalsIgnoreCase(categoryId)) {
                                    HashMap<String,Long> netStatInfo = HostAttrbOutputParser.parseNetStatInfoOutput(resourceId, osType, outputForCmd,false);
                                    
                                    if(!netStatInfo.isEmpty()) {
                                        HostAttrbOutputProcess.updateNetStatInfoDetails(resourceId, osType, netStatInfo, configProps.getProperty("dcTime"));
                                    }
                                }
								else if("Network Interface Utilization".equalsIgnoreCase(categoryId))
								{
									HashMap<String, HashMap<String,Object>> netStatInfo = HostAttrbOutputParser.parseNetworkInfoOutput(resourceId, osType, outputForCmd);
									if (!netStatInfo.isEmpty())
									{
										HostNetworkInterfaceUtil.updateNetworkInfoDetailsForAIX(resourceId, hostProps.getProperty("resourceName"), osType, netStatInfo, configProps.getProperty("dcTime"), hostErrorMsg);
									}
								}
								else if("Fibre Channel Status".equalsIgnoreCase(categoryId)) {
                                    try
                                    {
                                        List<Map<String,String>> fibreChannelInfo = HostAttrbOutputParser.parseFibreChannelStatusOutput(resourceId, resourceName, osType, outputForCmd);
                                        if (!fibreChannelInfo.isEmpty()) {
                                        HostAttrbOutputProcess.updateFibreChannelAdapterDetails(resourceId, hostProps.getProperty("resourceName"), osType, fibreChannelInfo, configProps.getProperty("dcTime"), hostErrorMsg);
                                      }
									}
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }

                                }
                                else if("Errpt Log Monitoring".equalsIgnoreCase(categoryId)){
                                     try
                                    {

                                        List<Map<String, String>> errorLogInfo = HostAttrbOutputParser.parseErrptHardwareLogOutput(resourceId, resourceName, osType, outputForCmd, "H");
                                        HostAttrbOutputProcess.updateErrptHardwareLogDetails(resourceId, hostProps.getProperty("resourceName"), osType, errorLogInfo, Long.parseLong(configProps.getProperty("dcTime")), hostErrorMsg, "HARDWARE");
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }

                                else if("Kernel Statistics".equalsIgnoreCase(categoryId)) {
                                    HashMap<String,Long> kernelInfo = HostAttrbOutputParser.parseKernelInfoOutput(resourceId, osType, outputForCmd);
                                    
                                    if(!kernelInfo.isEmpty()) {
                                        HostAttrbOutputProcess.updateKernelInfoDetails(resourceId, osType, kernelInfo, configProps.getProperty("dcTime"));
                                    }
                                }
								else if("Virtual Machine Stats".equalsIgnoreCase(categoryId))
								{
									HashMap<String, Long> vmInfo = HostAttrbOutputParser.parseNetStatInfoOutput(resourceId, osType, outputForCmd, true);

									if(!vmInfo.isEmpty())
									{
										HostAttrbOutputProcess.updateMemInfoExtendedDetailsForAIX(resourceId, osType, vmInfo, configProps.getProperty("dcTime"));
									}
								}
								else if(categoryId.equalsIgnoreCase("Network Load Balancer"))
								{
									HashMap<String, String> netLoadBalancer = HostAttrbOutputParser.parseNLBValue(resourceId, osType, outputForCmd);
									if(netLoadBalancer != null && !netLoadBalancer.isEmpty())
									{
										HostAttrbOutputProcess.updateNLBDetails(resourceId, osType, netLoadBalancer, configProps.getProperty("dcTime"));
									}
								}
				else if(categoryId.equalsIgnoreCase("NTP Status") || categoryId.equalsIgnoreCase("NTP Status-Chrony")) {
								               boolean chronyNTP = "NTP Status-Chrony".equalsIgnoreCase(categoryId);
				                 HashMap<String, String> ntpStatusParsed = chronyNTP ? HostAttrbOutputParser.parseNTPStatusChrony(resourceId, outputForCmd) : HostAttrbOutputParser.parseNTPStatus(resourceId, osType, outputForCmd);
				                if (!ntpStatusParsed.isEmpty()) {
				                    HostAttrbOutputProcess.updateNTPStatus(resourceId, osType, ntpStatusParsed, configProps.getProperty("dcTime")); //NO I18N
				                }
				                // If chrony gives nothing on the first poll, the resource is
				                // switched to ntpstat-based NTP status.
				                if (chronyNTP && (ntpStatusParsed == null || ntpStatusParsed.isEmpty()) && isFirstPoll(resourceId)) {
				                    setNTPStatBased(resourceId);
				                    AMLog.serverOut(new StringBuilder().append("HostResourceMonitor | getCollectedData | NTP Chrony disabled for Resource ID: ").append(resourceId).toString());
				                }
                                }
                                else if (("Network Interface Linux Text".equalsIgnoreCase(categoryId) || "Network Interface Linux Json".equalsIgnoreCase(categoryId)) && "Linux".equalsIgnoreCase(osType)){
                                    
                                       try {
                                        // The category received decides whether the resource is
                                        // marked text or JSON based for later polls.
                                        if ("Network Interface Linux Text".equalsIgnoreCase(categoryId)) {
                                            HostNetworkInterfaceUtil.setResourceAsTextBased(Long.valueOf(resourceId));
                                       }else{
                                            HostNetworkInterfaceUtil.setResourceAsJSONBased(Long.valueOf(resourceId));
                                       } 
                                       JSONArray jsonOutput = HostNetworkInterfaceUtil.parseAndGetAllInterface(outputForCmd, resourceName, Long.valueOf(resourceId));
                                       List<NetworkInterfaceDTO> listOfNetworkInterface = HostNetworkInterfaceUtil.getAllInterfaceDAO(jsonOutput, resourceName, Long.valueOf(resourceId));
                                       // An empty interface list is reported as no data, and the
                                       // rest of this iteration is skipped.
                                       if (listOfNetworkInterface.isEmpty()) {
                                           noDataAttributes.append("Network Interface,");
                                           continue;
                                       }
                                        long dcTime = Long.parseLong(configProps.getProperty("dcTime"));
                                        HostNetworkInterfaceUtil.persistNetworkInterface(listOfNetworkInterface,resourceId, osType,hostProps, dcTime, hostErrorMsg);
                                    } catch (JSONException jsonExp) {
                                        // If the JSON cannot be parsed, the resource drops back to
                                        // text-based collection.
                                        HostNetworkInterfaceUtil.setResourceAsTextBased(Long.valueOf(resourceId));
                                        AMLog.serverErr("HostResourceMonitor | getCollectedData | Exception occurred while parsing the json command output | ResourceID : " + resourceId + " | Command Output : " + outputForCmd + " | Exception : " + jsonExp.getMessage());
                                    } catch (Exception exp) {
                                        AMLog.serverErr("HostResourceMonitor | getCollectedData | Exception occurred while processing the Network Interface output for Linux | ResourceID : " + resourceId + " | Command Output : " + outputForCmd + " | Exception : " + exp.getMessage());
                                        exp.printStackTrace();
                                    }
                            }                        
                            else if(categoryId.equalsIgnoreCase("Win Physical Disk Stats")){
                                HashMap winPhysDiskDetails = HostAttrbOutputParser.parse(resourceId, osType, "WinPhysDiskStats", mode, outputForCmd);
                                if(winPhysDiskDetails != null && winPhysDiskDetails.size() != 0) {
                                    HostAttrbOutputProcess.update(resourceId, osType, configProps.getProperty("resourceName"), "WinPhysDiskStats", winPhysDiskDetails, configProps.getProperty("dcTime"));
                                }
                            }
			else
                        {
				// On SUN, memory outputs pass through getSolarisZonesOutput before entities are
				// parsed.
				if(osType.equalsIgnoreCase("SUN")) {
					if(categoryId.equalsIgnoreCase("Memory Utilization") || 
													categoryId.equalsIgnoreCase("Memory Utilization-MB")) {
						outputForCmd=  getSolarisZonesOutput(outputForCmd);
						}
				}

						boolean diskIOExAttrbsSupportedOS = false;
						diskIOExAttrbsSupportedOS = (osType.equalsIgnoreCase("Linux") || osType.equalsIgnoreCase("SUN") || osType.equalsIgnoreCase("AIX"));

						if(diskIOExAttrbsSupportedOS && categoryId.equals("Disk IO Stats")) {
							Vector cloneObj = (Vector)outputForCmd.clone();
							int size = cloneObj.size();
							int fromIndex = 0;
							int endIndex = -1;
							for(int i=0; i<size; i++)
							{
								String line = (String)cloneObj.get(i);
								if(line.startsWith("-----DISK_EXTENDED_STATS-----")) //No I18N
								{
									endIndex = i;
									break;
								}
							}
							AMLog.serverOut("HOSTRESOURCES : GetCollectedData Method : DISK EXTENDED STATS : resourcename is ====>"+resourceName+"  fromIndex=========>"+fromIndex+"     endIndex=======>"+endIndex); //No I18N
							// fromIndex is always 0, so the output is split only when the marker
							// comes after the first line. Lines before the marker stay in
							// outputForCmd for the normal entities, and lines after it go to
							// outputForDiskIO. With 6 lines and the marker at index 3, lines 0-2
							// are parsed normally and lines 4-5 go to the extended parser. If the
							// marker is missing or is the first line, nothing is split and
							// outputForDiskIO stays null.
							if(fromIndex < endIndex)
							{
								outputForCmd = new Vector(cloneObj.subList(fromIndex, endIndex));
								outputForDiskIO = new Vector(cloneObj.subList(endIndex+1, size));
								AMLog.serverOut("HOSTRESOURCES : GetCollectedData Method : DISK EXTENDED STATS : resourcename is ====>"+resourceName+"  outputForDiskIO=========>"+outputForDiskIO); //No I18N
							}
						}
						// When no entity objects are defined for this OS and category, the output
						// is ignored.
						Vector entityobjectsList  = hrUtil.getEntitiyObjectsForOsAndCategory(osType, categoryId);
						
						if(entityobjectsList != null)
						{
                                                        Enumeration entityList = entityobjectsList.elements();
							
							while (entityList.hasMoreElements())
							{								
                                                                EntityObject entityObj = (EntityObject) entityList
										.nextElement();
                                                                
                                                        try{
								// These two entities are not taken from the normal output. For
								// Linux, SUN and AIX they are added from the extended stats block
								// below.
								if(entityObj.getCategory().equals("Disk IO Stats") && (entityObj.getEntityId().equals("PercentDiskTime") || entityObj.getEntityId().equals("AvgDiskQueueLength"))){
									continue;
								}
								Vector cData = processOutputAndGetApplnDataForEntity(
										entityObj, outputForCmd, configProps,
										resourceId, processVector,hpuxMemory,aixCpuUtilFromLpar);
                                                                

								// The extended Disk IO parse runs only once per cycle, for the
								// first Disk IO Stats entity, because diskIOMoreAttrbs is then no
								// longer null. It is reset after the loop. For each disk found,
								// five extra entities are appended, and any value the parser did
								// not return is set to -1.
								if(diskIOExAttrbsSupportedOS && entityObj.getCategory().equals("Disk IO Stats") && (diskIOMoreAttrbs == null)) {
                                                                    
									diskIOMoreAttrbs = HostAttrbOutputParser.parse(resourceId, osType, "DiskIOStatsMoreAttrb", mode, outputForDiskIO);
									if(diskIOMoreAttrbs != null && diskIOMoreAttrbs.size() > 0) {
										int size = cData.size();
										for(int i=0; i<size; i++) {
                                                                                    ApplnData tmpData  = (ApplnData)cData.elementAt(i);
                                                                                    String entity = tmpData.getProperties().getProperty("entity");
                                                                                    // The disk name is the text after the first "-" of
                                                                                    // the entity, so "x-sda" gives "sda". It must match
                                                                                    // the key the extended parser used, or that disk
                                                                                    // gets no extra values.
                                                                                    String disk = entity.substring(entity.indexOf("-")+1);
											HashMap hmap = (HashMap)diskIOMoreAttrbs.get(disk);
											if(hmap != null && hmap.size() > 0) {
                                                                                                String newEntity = "PercentDiskTime";
                                                                                                long value = -1l;
                                                                                                Long obj = (Long)hmap.get(newEntity);
                                                                                                value = (obj!= null) ? obj.longValue() : -1;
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
												obj = (Long)hmap.get(newEntity);
												value = (obj!= null) ? obj.longValue() : -1;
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
												obj = (Long)hmap.get(newEntity);
												value = (obj!= null) ? obj.longValue() : -1;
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
												obj = (Long)hmap.get(newEntity);
												value = (obj!= null) ? obj.longValue() : -1;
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
												obj = (Long)hmap.get(newEntity);
												value = (obj!= null) ? obj.longValue() : -1;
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
                                                                
                                                                // HP-UX and HP-TRU64 memory entries are added to
                                                                // tempCollectData here and again in the loop below.
                                                                // The later memory loop only keeps the last matching
                                                                // value, so the repeat leaves its result unchanged.
                                                                if ((configProps.getProperty("resourceType").equals("HP-UX")) || (configProps.getProperty("resourceType").equals("HP-TRU64"))) {

                                                                    if ((entityObj.getCategory().equals("Memory Utilization") || (entityObj.getCategory().equals("Memory Utilization-MB")))) {
                                                                        for (int i = 0; i < cData.size(); i++) {
                                                                            tempCollectData.add(cData.elementAt(i));
                                                                          
                                                                        }
                                                                        

                                                                    }
                                                                    
                                                                }
                                                                for (int i = 0; i < cData.size(); i++) {
                                                                    tempCollectData.add(cData.elementAt(i));
                                                                    dataToInsert.add(cData.elementAt(i));
                                                                }
                                                                }
                                                        catch(Exception e){
                                                            e.printStackTrace();
                                                        }
							}
						}
           
                        }
                       
                        }
			
			// This is reset so that the next poll parses the extended Disk IO block again.
			diskIOMoreAttrbs = null;
			outputForDiskIO = null;

                        long scriptExecutionTime=-1L;
                        // The value stays -1 when the collector did not report a script execution
                        // time.
                        if (outputs.containsKey("scriptExecutionTime")) {
			scriptExecutionTime = ((Long )outputs.get("scriptExecutionTime"));
                        }
			
			
			if(mode !=null && mode.equalsIgnoreCase("WMI"))
			{
                                long startcollection=System.currentTimeMillis();
                                Boolean status = (Boolean) resProps.get("STATUS");
                                boolean performDCForEventLog = false;
                                if (status != null) {
                                    performDCForEventLog = status;
                                }
				if(performDCForEventLog)
				{
					ResultSet res = null;
					// The event log window is the number of seconds since the latest CPU/memory
					// collection. It defaults to 300 when there is no row or the time is 0. A last
					// collection 330000 ms ago gives 330.
					long intervalinsec = 300l;
					String query = "SELECT MAX(COLLECTIONTIME) FROM HostCpuMemDataCollected WHERE RESOURCEID="+resourceId; //NO I18N
					long lastcollectiontime=1l;
					long currentTimeinMillis=1l;
					try{
						AMConnectionPool.getInstance();
						res = AMConnectionPool.executeQueryStmt(query);
						if(res.next())
						{
							lastcollectiontime = res.getLong(1);
							if(lastcollectiontime!=0)
							{
								currentTimeinMillis = System.currentTimeMillis();
								intervalinsec = (currentTimeinMillis-lastcollectiontime)/1000;
							}
							else
								intervalinsec = 300; 
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					finally{
						AMConnectionPool.closeResultSet(res);
					}
					List eventlist=null;
					try
					{
					EventLogUtil eventLogUtil = new EventLogUtil();
					ArrayList matchedruleprops =  AMAttributesCache.getMatchedRulesNew(resourceId,osType);
					HashMap<String, Integer> matchrulecounts = (HashMap) matchedruleprops.get(1);
					HashMap<String, ArrayList> mappedRules = (HashMap) matchedruleprops.get(0);
					// The rule list holds the mapped rules at index 0 and the counts at index 1.
					// The last and current times are appended at indexes 2 and 3 for
					// matchEventLogs.
					matchedruleprops.add(lastcollectiontime);
					matchedruleprops.add(currentTimeinMillis);

					// Events are fetched only when at least one rule has a count.
					if(matchrulecounts.size() > 0 ) {
					               eventlist=eventLogUtil.getEventsAsList(hostProps, intervalinsec, mappedRules);
					              Collections.reverse(eventlist);

					               eventLogUtil.matchEventLogs(eventlist, matchedruleprops, resourceId, dcStartTime, osType);
						}
					if(eventlist!=null)
						AMLog.serverOut("HOSTRESOURCE: " + resourceName + ": Eventlog for host took " + (System.currentTimeMillis()-startcollection) + " Milli Seconds and no. of events are " + eventlist.size()); //No I18N
					}
					catch(Exception e) 
					{
						AMLog.serverErr("HOSTRESOURCE: " + resourceName + ": Eventlog for host took " + (System.currentTimeMillis()-startcollection) + " Milli Seconds and some problem in getting Events"); //No I18N
						e.printStackTrace();
					}
				}
				 // Scheduled tasks are collected for every WMI host, whether or not event log
				 // collection is enabled.
				 ScheduledTasksUtil.getScheduledTasks(hostProps, Integer.toString(resourceId), dcStartTime, hostErrorMsg);				 
			}
                        
			String resType = configProps.getProperty("resourceType");
			// Stores all collected entity values for the cycle. Disks found are added to the list
			// that checkForDisk uses below.
			parseAndInsertIntoHostTables(configProps.getProperty("dcTime"),resourceId,dataToInsert,resourceName,resType,configObj.getPollInterval(),disks,isDiskIOEnabled);
			if(printInvalidDisks)
			{
				if(catIdVsCmd != null)
				{
					String diskCmd = (String)catIdVsCmd.get("Disk Utilization");
					StartUtil.printStr("HOSTRESOURCE:"+resourceName+":Invalid disks list::::"+outputs.get(diskCmd)); //No I18N
				}
			}
			if(disks.size() != 0) {
				checkForDisk(resourceId, disks, resourceName,  dcStartTime, hostErrorMsg, osType);
			}
			alreadyconfigured.put(resourceName, resourceName);
			// Only process ApplnData is returned. Any null entry leaves its slot in the array
			// null.
			ApplnData[] data = new ApplnData[collectedData.size()];
			double total_memory = 0;
			double available_memory = 0;
			double available_memory_percentage = 0;
			for (int i = 0; i < collectedData.size(); i++)
			{
				ApplnData tmpData  = (ApplnData)collectedData.elementAt(i);
				if(tmpData!=null)
                                data[i] = tmpData;
			}
                        
			for (int i = 0; i < tempCollectData.size(); i++)
			{
                                ApplnData tmpData =(ApplnData) tempCollectData.elementAt(i);

				if(tmpData !=null)
				{
					if( (osType.equals("HP-UX")) || (osType.equals("HP-TRU64")))
					{
						// In the "Memory Utilization" category this value is the available
						// percentage. In "Memory Utilization-MB" it is the available amount. Both
						// feed the total_memory calculation below.
						if((tmpData.getProperties().getProperty("entity").equals("PhysicalMemUtilization")) && (tmpData.getProperties().getProperty("category").equals("Memory Utilization")))
							{
							available_memory_percentage = Double.parseDouble((String)tmpData.getProperties().get("curValue")); // % Available Memory
							}
						if((tmpData.getProperties().getProperty("entity").equals("PhysicalMemUtilization")) && (tmpData.getProperties().getProperty("category").equals("Memory Utilization-MB")))
							{
							available_memory = Double.parseDouble((String)tmpData.getProperties().get("curValue")); // Amount of Available Memory
							}
					}
				}

			}
			// total_memory is derived only for HP-UX and HP-TRU64, from the available amount and
			// the available percentage. For any other OS it stays 0 when passed to
			// checkProcessIsRunning. Example: 512 available at 25% gives 512 * 1024 * 1024 * 100 /
			// 25 = 2147483648.
			if(available_memory != 0d )
				total_memory =  (available_memory * 1024 * 1024 * 100 / available_memory_percentage) ;
			
			if(configuredprocesses.size()>0)
			{
				try
				{
					Vector outputForProcess = processVectorClone;
					int numOfProcessors = HostUtil.getNumberOfProcessor(osType,outputForProcess);
						checkProcessIsRunning(configuredprocesses,
														outputForProcess, dcStartTime,
														osType,total_memory,
														resourceId,numOfProcessors,mode,hostErrorMsg,configObj.getPollInterval(),scriptExecutionTime);
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			try
			{
				hostProps.setProperty("resourceId",String.valueOf(resourceId));
				hostProps.setProperty("dcTime",Long.toString(dcStartTime)); //No I18N
				boolean isHardwareEnabled = isComponentMonitoringEnabled(dcComponents, "Hardware");
				if(isHardwareEnabled) {
					HardwareDataCollector hwDC = new HardwareDataCollector(hostProps);
					JSONObject   hardwareData   =  hwDC.collectData();
					int manufacturer = hwDC.manufacturer;
					AMLog.serverOut("HostResourceMonitor:: Hardware Host : "+resourceName+" :: Hardware Data ::"+hardwareData); //NO I18N
					new HostHardwareInfoUpdate().update(hostProps, hardwareData, manufacturer);
				}
				else{
                                    AMLog.serverOut("Hardware datacollection is disabled for Host resourceId : "+resourceId); //NO I18N
                                }
			} catch (Exception e) {
				AMLog.serverErr("HostResourceMonitor:: Exception in Hardware Data collection : Message :"+e.getMessage()); //NO I18N
				e.printStackTrace();
			}

			if(configuredCronJob != null && configuredCronJob.size() > 0 && "Linux".equalsIgnoreCase(osType)) {
				checkCronAvailabilty(configuredCronJob, resourceId, dcStartTime, osType);
			}
			
			// A slow VB script takes precedence over missing attributes as the reported error.
			// Either case keeps the error cache from being reset.
			if(noDataAttributes.length() >0 || vbScriptTimedout)
			{
				resetErrCache=false;
				int errorType = -1;
				if(vbScriptTimedout)
				{
					errorType = 14;
					error_message = FormatUtil.getString("am.host.wmi.datacollection.script.running.slow.text");
				}
				else if(noDataAttributes.length() >0)
				{
					noDataAttributes.deleteCharAt(noDataAttributes.lastIndexOf(","));
					errorType = 13;
					error_message = FormatUtil.getString("am.host.datacollection.no.data.attribute.text", new String[] {noDataAttributes.toString(), mode});
				}
				// The message goes into hostErrorMsg and the error state only when
				// applyErrorToServerHealth returns true.
				boolean applyErrorToHealth = HostUtil.applyErrorToServerHealth(resourceName, resourceId, errorType, error_message);
				if(applyErrorToHealth) {
					dcsuccess=false;
					if(hostErrorMsg.length()>0) {
						hostErrorMsg.append("<BR>");
					}
					error_type="error";
					hostErrorMsg.append(error_message);
				}
			}
			if(resetErrCache) {
				AMLog.serverOut("HOSTRESOURCE:"+resourceName+":"+"\t\tdcsuccess::::"+dcsuccess+"\t\tresetErrCache::::"+resetErrCache);
				HostUtil.removeAllErrorType(resourceId);
			}
			if(dcsuccess){
				error_type = "information";
				error_message = "am.datacollection.success";//No I18N				
			}	
			AMThresholdApplier apply = new AMThresholdApplier();	
				if(hostErrorMsg.length()==0)
					apply.applyThreshold(resourceId, 721, 5, dcStartTime,
																								FormatUtil.getString("am.datacollection.success")+"<br>"); //NO I18N
				else
					apply.applyThreshold(resourceId,
												721, 1, dcStartTime,
												FormatUtil.getString(hostErrorMsg.toString())+"<br>"); //No I18N      
		
				// Process children always get RCA applied. Network interfaces are added only for
				// Linux over Telnet or SSH, before the host's own RCA in the next step.
				List<String> childMOTypesToCallRCA = new ArrayList<String>(Arrays.asList("Process"));
                                
                                if(("Linux".equalsIgnoreCase(osType)) && (SERVER_MODE.TELNET.name().equalsIgnoreCase(mode) || SERVER_MODE.SSH.name().equalsIgnoreCase(mode))){
                                    childMOTypesToCallRCA.add("NetInterface");
                                }
				AMRCAnalyser amrc = new AMRCAnalyser();
				amrc.applyRCAforChildMOsNotInHealthDependency(resourceId, getAttributeId("Health", osType), dcStartTime, childMOTypesToCallRCA);
				
				int health = amrc.applyRCA(resourceId, getAttributeId("Health",osType), dcStartTime); //NO I18N
				if(health == -1)
					health = 5;
				AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceId, availability, health, responseTime,dcStartTime);

			long dcEndTime = System.currentTimeMillis();
			AMLog.serverOut("HOSTRESOURCE:" + resourceName + ": of type " + osType+ "  DataCollection started @ " + FormatUtil.formatDT("" + dcStartTime)
						+ " completed @" + FormatUtil.formatDT("" + dcEndTime) //NO I18N
						+ " and took " + (dcEndTime - dcStartTime) + " ms");
			return data;
		} catch (Exception ex) {
			error_type = "error";//NO I18N
			error_message = ex.getMessage();
			ex.printStackTrace();
			return null;
		} finally {
			try {
				// Every return path except AS400 records the final error type and message and the
				// elapsed collection time.
				if (!isAS400DCThread) {
					Constants.updateErrors(resourceId, error_type, error_message, dcStartTime, nextpoll,-1,dcStartTime);
					if (removeDcTimeCache) {
						AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resourceId);
					} else {
						long dcTimeinMilliSecs = System.currentTimeMillis() - dcStartTime;
						AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resourceId, dcTimeinMilliSecs);
					}
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

    /**
     * Builds one shell line that wraps the uptime (and for linux/aix the current date time)
     * commands between CURRDATEUPTIME_CMD_OP_ST and CURRDATEUPTIME_CMD_OP_END markers. The caller
     * reads output element 0 as uptime and element 1 as date time, so the command order must
     * match.
     */
    private String getUptimeCmd(String osType) {
        Vector categoryVector = new Vector();
        String restartCmd = "CURRDATEUPTIME";
        categoryVector.add("System Uptime");
        if (osType.equalsIgnoreCase("linux") || osType.equalsIgnoreCase("aix")) {
            categoryVector.add("Current DateTime");
        }
        Map catIdVsCmd = getCatIdVsCmdForThisHost(osType, categoryVector);
        StringBuffer overAllCmd = new StringBuffer();
        overAllCmd.append("echo").append(" ").append(restartCmd).append("_CMD_OP_ST").append(";");
        for (Object en : catIdVsCmd.keySet()) {
            String scriptName = (String) catIdVsCmd.get((String) en);
            overAllCmd.append(scriptName).append(";");
        }
        overAllCmd.append("echo").append(" ").append(restartCmd).append("_CMD_OP_END").append(";");
        return overAllCmd.toString();
    }

    /**
     * Collects the uptime, records it, raises the restart alert and adds "Uptime," to
     * noDataAttributes when no uptime comes back. The returned map always holds "dcStatus"; on
     * failure it also holds "error_type" and "error_message".
     */
    public HashMap<String, Object> checkServerRestartAndRaiseAlert(HostDetails hostDetails, Properties hostProps, StringBuffer hostErrorMsg, StringBuilder noDataAttributes) {
        HashMap<String, Object> returnError = new HashMap<String, Object>();
        returnError.put("dcStatus", OPERATION.DATACOLLECTION);
        String mode = (String) hostProps.get("MODE");
        long dcStartTime = (Long) hostProps.get("DCSTARTTIME");
        int resourceId = (Integer) hostProps.get("RESOURCEID");
        String resourceName = hostDetails.getResourceName();
        String osType = hostDetails.getResourceType();
        int responseTime = (Integer) hostProps.get("RESPONSETIME");
        PerformDataCollectionIfc pdcifc = this.hrUtil.getProtocolClass(osType);
        int pollInterval = hostDetails.getPollInterval();

        HashMap uptimeResultMap = new HashMap();
        HashMap<String, Object> currentDateTime = null;
        String strUptimeOutput = null;

        // A null mode becomes UNKNOWN and takes the default branch, which returns DATACOLLECTION
        // without reading the uptime. Any other name not in SERVER_MODE makes valueOf throw
        // IllegalArgumentException.
        mode = mode != null ? mode.toUpperCase() : SERVER_MODE.UNKNOWN.name();
        switch (SERVER_MODE.valueOf(mode)) {
            case SNMP:
                HostSnmpDataCollector snmp = new HostSnmpDataCollector();
                ApplnData[] data = snmp.checkAgentAndGetUptime(hostProps);
                // A null result means the SNMP agent check failed; availability 1 is recorded and
                // collection stops for this poll.
                if (data == null) {
                    returnError.putAll(emptySNMPOutput(snmp, hostDetails, resourceId, 1, responseTime, dcStartTime));
                    returnError.put("dcStatus", OPERATION.NO_DATACOLLECTION);
                    return returnError;
                }
                ArrayList<HostDataCollected> alHostDataColl = new ArrayList<HostDataCollected>();
                // Only the first returned row is parsed for the uptime.
                HostDataCollected hdd = (HostDataCollected) data[0];
                alHostDataColl.add(hdd);
                uptimeResultMap = HostAttrbOutputParser.parseSNMPOutputs(resourceId, osType, "System_Uptime", alHostDataColl);
                break;

            case WMI:
            case SSH:
            case TELNET:
                Hashtable outputs = null;
                String overAllCmd = null;
                if (mode.equals(SERVER_MODE.WMI.name())) {
                    //for WMI
                    overAllCmd = "uptime.vbs";
                    // WMI mode needs the protocol class for this OS type to be the Windows
                    // implementation, or the cast throws ClassCastException.
                    WindowsPerformDataCollectionIfcImpl wpdcifc = (WindowsPerformDataCollectionIfcImpl) pdcifc;
                    outputs = wpdcifc.doAndGetResult(hostProps, overAllCmd);
                } else {
                    //for SSH and Telnet
                    overAllCmd = getUptimeCmd(osType);
                    LinkedHashMap cmdVsOutputVec = new LinkedHashMap();
                    cmdVsOutputVec.put(overAllCmd, new Vector());
                    outputs = pdcifc.doAndGetResult(hostProps, cmdVsOutputVec);
                }
                // Outputs are keyed by the exact command string sent, so the same overAllCmd value
                // is used for the lookup below.
                if (SecurityUtil.isValid(outputs)) {
                    String errorFromOutput = (String) outputs.get("ErrorMsg");
                    // Any ErrorMsg in the outputs ends collection for this poll, even if some
                    // command output came back.
                    if (SecurityUtil.isValid(errorFromOutput)) {
                        returnError.putAll(checkDCError(hostProps, outputs, errorFromOutput, resourceName, mode, resourceId, dcStartTime, osType));
                        returnError.put("dcStatus", OPERATION.NO_DATACOLLECTION);
                        return returnError;
                    } else {
                        Vector outputForCmd = (Vector) outputs.get(overAllCmd);
                        // WMI returns the uptime and the date time in one output vector, so the
                        // whole vector goes to both parsers.
                        if (SERVER_MODE.WMI.name().equals(mode)) {
                            uptimeResultMap = HostAttrbOutputParser.parse(resourceId, osType, "System_Uptime", mode, outputForCmd);
                            if (WindowsFeaturesMapper.isServerTimeSupported(osType)) {
                                currentDateTime = HostAttrbOutputParser.parseCurrentDateTimeValue(resourceId, outputForCmd);
                            }
                        } else {
                            // CLI output is split by position: element 0 is the uptime block and
                            // element 1 the date time block, in the order getUptimeCmd wrote them.
                            Vector outputVecForCmd = new Vector();
                            outputVecForCmd.add(outputForCmd.get(0));
                            uptimeResultMap = HostAttrbOutputParser.parse(resourceId, osType, "System_Uptime", mode, outputVecForCmd);
                            if (osType.equalsIgnoreCase("linux") || osType.equalsIgnoreCase("aix")) {
                                outputVecForCmd.clear();
                                outputVecForCmd.add(outputForCmd.get(1));
                                currentDateTime = HostAttrbOutputParser.parseCurrentDateTimeForCLI(resourceId, osType, outputVecForCmd);
                            }
                        }
                    }
                }
                break;

            default:
                return returnError;
        }

        if (SecurityUtil.isValid(uptimeResultMap)) {
            strUptimeOutput = (String) uptimeResultMap.get("System_Uptime");
            isServerRestarted = HostConfInfoGeneric.isSystemRestarted(resourceId, strUptimeOutput, dcStartTime);
        }

        if (SecurityUtil.isValid(currentDateTime)) {
            HostAttrbOutputProcess.updateCurrentDateTime(resourceId, osType, currentDateTime, dcStartTime + "");
        }

        // "-" is the parser's no-value marker and is treated the same as a missing uptime.
        if (SecurityUtil.isValid(strUptimeOutput) && !strUptimeOutput.equals("-")) {
            insertUptimeAndRestartAlert(strUptimeOutput, resourceId, dcStartTime, isServerRestarted, "", mode, hostDetails.getResourceType(), hostErrorMsg, pollInterval);
        } else {
            noDataAttributes.append("Uptime,");
        }
        AMLog.serverOut("HOSTRESOURCE : checkServerRestartAndRaiseAlert : resourceName:" + resourceName + " noDataAttributes: " + noDataAttributes + " strUptimeOutput: " + strUptimeOutput + " isServerRestarted: " + isServerRestarted);
        return returnError;
    }

    /**
     * Stores the uptime and applies the uptime threshold on every call. The restart text is added
     * to hostErrorMsg only when the ErrorAlert_Server_Restart setting is "true", a restart was
     * detected and the correction step returned a message.
     */
    public void insertUptimeAndRestartAlert(String strUptimeOutput, int resourceId, long dcStartTime, boolean isServerRestarted, String resourceName, String mode, String osType, StringBuffer hostErrorMsg, int pollInterval) {
        String messgaeToMail = null;
        String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(osType);
        String serverRestart = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "ErrorAlert_Server_Restart");
        // Boolean.valueOf accepts only "true" in any case; any other value turns the restart alert
        // off.
        boolean showRestartAlert = SecurityUtil.isValid(serverRestart) && Boolean.valueOf(serverRestart);
        if (showRestartAlert) {
            long currUptime = FormatUtil.convertIntoMilliSecs(strUptimeOutput);
            messgaeToMail = AMUptimeCorrectionUtil.checkAndCorrectUptime(resourceId, dcStartTime, currUptime, isServerRestarted, pollInterval, -1L, resourceName);
        }
        HostAttrbOutputProcess.updateServerUptime(resourceId, dcStartTime, strUptimeOutput);
        updateThresholdForUptime(resourceId, dcStartTime, resourceName, osType, mode, strUptimeOutput);
        if (showRestartAlert && isServerRestarted && messgaeToMail != null) {
            // The correction message must have the form "downtime#uptime"; both parts are
            // formatted as date times before being put into the alert text.
            int idx = messgaeToMail.indexOf("#");
            String downtime = messgaeToMail.substring(0, idx);
            String uptime = messgaeToMail.substring(idx + 1, messgaeToMail.length());
            downtime = FormatUtil.formatDT(downtime);
            uptime = FormatUtil.formatDT(uptime);
            messgaeToMail = FormatUtil.getString("am.server.restart.alert.messgae", new String[]{downtime, uptime});
            // An existing error text is resolved through FormatUtil.getString and joined with " ,
            // ", for example "<existing text> , <restart message>".
            if (hostErrorMsg.length() == 0) {
                hostErrorMsg.append(messgaeToMail);
            } else {
                StringBuffer buff = new StringBuffer();
                buff.append(FormatUtil.getString(hostErrorMsg.toString()));
                buff.append(" , ");
                buff.append(messgaeToMail);
                hostErrorMsg.delete(0, hostErrorMsg.length());
                hostErrorMsg.append(buff.toString());
                buff.delete(0, buff.length());
                buff = null;
            }
        }
    }

    /**
     * Turns a collection error text into an error type and a display message, applies it to
     * attribute 721 and records availability 1 with the RCA health. The first matching branch
     * wins, so the order of checks matters.
     */
    private HashMap<String, Object> checkDCError(Properties hostProps, Hashtable outputs, String errorFromOutput, String resourceName, String mode, int resourceId, long dcStartTime, String osType) {
        String dcErrors = ApplnMonitorUtil.getString("Data Collection Successful");
        AMLog.debug("HOSTRESOURCE:" + resourceName + " mode : " + mode + " Data collection failed and Error is " + errorFromOutput + " output : " + outputs);
        dcErrors = errorFromOutput;
        int errorType = 100;

        AMThresholdApplier apply = new AMThresholdApplier();

        // The first three checks need the whole trimmed text to match, ignoring case. "Login
        // Parameter incorrectRead timed out" therefore does not match the authentication branch
        // and reaches its own branch.
        if (errorFromOutput.trim().equalsIgnoreCase("Unable to connect to Connection refused")) {
            errorType = 8;
            dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text2");
        } else if (errorFromOutput.trim().equalsIgnoreCase("Login Parameter incorrect") || errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied.") || errorFromOutput.trim().equalsIgnoreCase("exception during logging in Exception in login")) {
            errorType = 5;
            dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text");
            // The SNMPCOMMUNITY property holds "keyBasedAuth" for key based logins, which gets its
            // own message.
            String temp = hostProps != null ? hostProps.getProperty("SNMPCOMMUNITY") : "";
            if (temp != null && temp.equalsIgnoreCase("keyBasedAuth")) {
                dcErrors = FormatUtil.getString("am.webclient.discovery.host.keybased.authentication.failed.text");
            }
        } else if (errorFromOutput.trim().equalsIgnoreCase("Login Parameter incorrectRead timed out")) {
            errorType = 18;
            dcErrors = FormatUtil.getString("am.webclient.discovery.host.ssh.authentication.prompt.failure");
        } else if (errorFromOutput.toLowerCase().indexOf("failed to negotiate a transport component") != -1) {
            errorType = 12;
            dcErrors = FormatUtil.getString("am.webclient.discovery.host.ssh.failed.negotiate.encryption.text");
        } else if (errorFromOutput.toLowerCase().indexOf("call was canceled by the message filter") != -1) {
            errorType = 15;
            dcErrors = FormatUtil.getString("am.webclient.discovery.host.wmi.call.rejected.text");
        } else if (errorFromOutput.indexOf("UnknownHostException") != -1) {
            errorType = 17;
            dcErrors = FormatUtil.getString("am.webclient.jdk15.unknownhosterror.text", new String[]{resourceName});
        } else if (errorFromOutput.indexOf("is not supported") != -1) {
            errorType = 16;
            dcErrors = errorFromOutput + "." + FormatUtil.getString("am.ssh.kex.remotemachine.notsupported");
        } else if (errorFromOutput.indexOf("EOF received from remote side") != -1) {
            errorType = 10;
            dcErrors = errorFromOutput + "." + FormatUtil.getString("am.ssh.eof.received.from.remote");
        }

        int severity = 1;
        String typeforMonitorErrorTable = "error";
        boolean applyErrorToHealth = HostUtil.applyErrorToServerHealth(resourceName, resourceId, errorType, errorFromOutput);
        // When the error is not to affect health, it is recorded as an information entry with
        // severity 5 and the success message key.
        if (!applyErrorToHealth) {
            severity = 5;
            typeforMonitorErrorTable = "information";
            dcErrors = "am.datacollection.success";
        }
        apply.applyThreshold(resourceId, 721, severity, dcStartTime, dcErrors + "<br>");

        //rca analyser
        int health = new AMRCAnalyser().applyRCA(resourceId, getAttributeId("Health", osType), dcStartTime);
        // RCA returns -1 when it has no health value; 5 is stored in that case.
        if (health == -1) {
            health = 5;
        }
        AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceId, 1, health, responseTime, dcStartTime);
        return errorConstant(typeforMonitorErrorTable, dcErrors);
    }

    /**
     * Handles a failed SNMP agent check. snmpAgentStatus 1 maps to the agent-not-running message
     * and 2 to the MIB-not-implemented message. Any other status keeps applyErrorToHealth false
     * and so is recorded as information with the success key.
     */
    private HashMap<String, Object> emptySNMPOutput(HostSnmpDataCollector snmp, HostDetails hostDetails, int resourceId, int availability, int responseTime, long dcStartTime) {
        String resourceName = hostDetails.getResourceName();
        String osType = hostDetails.getResourceType();
        int severity = 1;
        String error = "NONE";
        boolean applyErrorToHealth = false;
        String typeforMonitorErrorTable = "error";

        if (snmp.snmpAgentStatus == 1) {
            error = "am.webclient.discovery.snmp.agentnotrunning.text";
            applyErrorToHealth = HostUtil.applyErrorToServerHealth(resourceName, resourceId, 1, "ERROR_SNMP_AGENT_NOT_RUNNING");
        } else if (snmp.snmpAgentStatus == 2) {
            error = "am.webclient.discovery.snmp.nomib.text";
            applyErrorToHealth = HostUtil.applyErrorToServerHealth(resourceName, resourceId, 2, "HOST_RESOURCE_MIB_NOT_IMPL");
        }
        if (!applyErrorToHealth) {
            severity = 5;
            typeforMonitorErrorTable = "information";
            error = "am.datacollection.success";
        }
        AMThresholdApplier apply = new AMThresholdApplier();

        apply.applyThreshold(resourceId, 721, severity, dcStartTime, FormatUtil.getString(error) + "<br>");

        //rca analyser
        int health = new AMRCAnalyser().applyRCA(resourceId, getAttributeId("Health", osType), dcStartTime);
        if (health == -1) {
            health = 5;
        }
        AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceId, availability, health, responseTime, dcStartTime);
        // The host is removed from the alreadyconfigured table, keyed by resource name.
        alreadyconfigured.remove(hostDetails.getResourceName());
        return errorConstant(typeforMonitorErrorTable, error);
    }

    /**
     * Builds the error entries that callers merge into their result map.
     */
    private HashMap<String, Object> errorConstant(String error_type, String error_message) {
        HashMap<String, Object> returnError = new HashMap<String, Object>();
        returnError.put("error_type", error_type);
        returnError.put("error_message", error_message);
        return returnError;
    }

    /**
     * Only for Windows (any type containing "windows"), AIX and Linux. Appends the configured
     * services to the caller's vector, drops those in maintenance or unmanaged, and returns true
     * if any are left. Element 0 of each service row is its resource id.
     */
    private boolean checkServiceMonitoringRequired(int resourceId, String mode, Properties hostProps, Vector configuredservices, String osType) {
        if (((osType.toLowerCase().indexOf("windows") != -1) || "AIX".equalsIgnoreCase(osType) || "Linux".equalsIgnoreCase(osType))) {
            configuredservices.addAll(getConfiguredServicesForHost(resourceId + "", mode, hostProps));
            int noOfConfServices = configuredservices.size();
            Vector servicesToBeRemoved = new Vector();
            for (int i = 0; i < noOfConfServices; i++) {
                Vector tempVec = (Vector) configuredservices.get(i);
                String serviceResId = tempVec.get(0).toString();
                boolean isServiceUnderMaintenance = DataCollectionControllerUtil.underMaintenance(serviceResId, 731, 731L);
                boolean isUnmanaged = DBUtil.isUnManaged(serviceResId);
                if (isServiceUnderMaintenance || isUnmanaged) {
                    servicesToBeRemoved.add(configuredservices.get(i));
                }
            }
            if (servicesToBeRemoved.size() > 0) {
                configuredservices.removeAll(servicesToBeRemoved);
            }
            AMLog.serverOut("[HostResourceMonitor:checkServiceMonitoringRequired] For resourceId:" + resourceId + " configuredservices :::: " + configuredservices);
            return configuredservices.size() > 0;
        }
        return false;
    }

    /**
     * Appends the configured processes to the caller's vector and drops those in maintenance or
     * unmanaged. Returns true if any process remains, or if a CPU or memory threshold is set in a
     * non-SNMP mode.
     */
    private boolean checkProcessMonitoringRequired(int resourceId, String mode, HostDetails hostDetails, Vector configuredprocesses) {
        //process check
        configuredprocesses.addAll(getConfiguredProcessForHost(resourceId));
        int noOfConfiguredProcess = configuredprocesses.size();
        Vector processesToBeRemoved = new Vector();
        String perforamceResourcetype = PerformancePollingUtil.getPerforamceResourceTypeForOS(hostDetails.getResourceType());
        String processRestart = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), perforamceResourcetype, "ErrorAlert_Process_Restart");
        boolean showProcessRestartAlert = SecurityUtil.isValid(processRestart) && Boolean.valueOf(processRestart);

        for (int i = 0; i < noOfConfiguredProcess; i++) {
            Vector tempVec = (Vector) configuredprocesses.get(i);
            String processResId = tempVec.get(0).toString();
            boolean isProcessUnderMaintenance = DataCollectionControllerUtil.underMaintenance(processResId, 716, 716L);
            boolean isProcessUnManaged = DataCollectionControllerUtil.isUnManaged(processResId);

            if (isProcessUnderMaintenance) {
                // In WMI mode with the process restart alert on, the process id is recorded so the
                // state change can be tracked later.
                if (showProcessRestartAlert && (mode != null && mode.equalsIgnoreCase("WMI"))) {
                    AMAttributesCache.resourcesGoneIntoMaintenance.add(processResId);
                }
                // A process that is both in maintenance and unmanaged is added twice; removeAll
                // removes every equal entry, so this does no harm.
                processesToBeRemoved.add(configuredprocesses.get(i));
            }
            if (isProcessUnManaged) {
                if (showProcessRestartAlert && (mode != null && mode.equalsIgnoreCase("WMI"))) {
                    AMAttributesCache.resourcesGoneIntoUnManagedState.add(processResId);
                }
                processesToBeRemoved.add(configuredprocesses.get(i));
            }
        }
        if (processesToBeRemoved.size() > 0) {
            configuredprocesses.removeAll(processesToBeRemoved);
        }

        // a threshold configured on a CPU or memory attribute also requires monitoring
        boolean isCPUMemAttributeThresholdConfigured = false;
        if (mode != null && !mode.equalsIgnoreCase(SERVER_MODE.SNMP.name())) {
            String[] CPUMemAttributes = {"CPUUtilization", "UserTime", "SystemTime", "WaitTime", "IdleTime", "RunQueue", "IntrsPerSec", "PhysicalMemUtilization", "SwapMemUtilization", "Total used memory", "Total used memory percentage"};
            for (String attibutes : CPUMemAttributes) {
                int attributeId = getAttributeId(attibutes, hostDetails.getResourceType());
                HashMap<String, String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceId + "_" + attributeId);
                isCPUMemAttributeThresholdConfigured |= (thresholdInfo != null);
            }
        }
        return (configuredprocesses.size() > 0 || isCPUMemAttributeThresholdConfigured) ? true : false;
    }

    /**
     * Uptime arrives as "days:hours:minutes"; attribute 10008 gets the days, or, when
     * am.server.uptime.raiseAlarmInMins.InADay is on and days is 0, the total minutes. For example
     * "0:3:25" gives 3*60+25 = 205. With the flag on and days above 0, no value is applied.
     */
    private void updateThresholdForUptime(int resourceId, long dcStartTime, String resourceName, String osType, String mode, String uptime) {

        AMThresholdApplier applythresholduptime = new AMThresholdApplier();
        try {
            if (uptime == null || uptime.equals("null") || uptime.trim().length() == 0) {
                uptime = "0";
            }
            String[] uptimeStr = uptime.split(":");
            int uptimeInt = Integer.parseInt(uptimeStr[0]);
            if (uptimeInt == 0 && DBUtil.getGlobalConfigValueasBoolean("am.server.uptime.raiseAlarmInMins.InADay")) {
                int mins = (Integer.parseInt(uptimeStr[1]) * 60) + Integer.parseInt(uptimeStr[2]);
                applythresholduptime.applyThreshold(resourceId, 10008, mins, dcStartTime);
            } else if (!DBUtil.getGlobalConfigValueasBoolean("am.server.uptime.raiseAlarmInMins.InADay")) {
                applythresholduptime.applyThreshold(resourceId, 10008, uptimeInt, dcStartTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.serverErr("HostResourceMonitor : getCollectedData Method : Resourcename : " + resourceName + " uptime : " + uptime + "for mode :" + mode + " Error message : " + e.getMessage());
        }
    }
	
		/**
		 * Adds the ids of this resource's Process children to the maintenance cache. Null or empty
		 * ids are skipped.
		 */
		private void addChildResourcesToMaintenanceCache(int resourceId) {	
		ResultSet rs = null;
		try {
	        rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE AM_PARENTCHILDMAPPER.PARENTID=" + resourceId + " AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE='Process' ");
	        while (rs.next()) {
	            String resID = rs.getString("RESOURCEID");
	            if (resID != null && !resID.equals("")) {
	                AMAttributesCache.resourcesGoneIntoMaintenance.add(resID);
	            }
	        }
		    } catch (SQLException e) {
	        e.printStackTrace();
	    } finally {
	        if (rs != null) {
	            AMConnectionPool.closeResultSet(rs);
	        }
	    }
	}

	/**
	 * Compares the disks stored as children of this resource with the disk names in the latest
	 * poll. It deletes or reports those missing long enough. The caller's disks list is always
	 * emptied.
	 */
	public void checkForDisk(int resourceId,ArrayList disks,String resourceName,long dcStartTime,StringBuffer hostErrorMsg, String resType){
		try{
			ResultSet rs=null;
			String delDisk=null;
			String configuredPollCount = null;
			boolean isNetMapDriveMonDisabled = false;
			boolean isMountPointMonDisabled = false;
			boolean showDiskRemovedAlert = false;
			ArrayList<String> ignoreDisks = new ArrayList<>();
			// Virtual machines take their settings from global and server config. Other types take
			// them from this monitor's data collection settings.
			if ("VirtualMachine".equals(resType)){
				delDisk = AMAutomaticPortChanger.getHostDiskDel();
				String diskMonitoringType = DBUtil.getGlobalConfigValue("am.server.windows.disk.monitoring.type");
				// A null monitoring type leaves both flags false, so missed network and
				// mount-point disks are not deleted by this rule.
				if(diskMonitoringType != null && diskMonitoringType.indexOf("NETWORK") == -1) {
					isNetMapDriveMonDisabled = true;
				}
				if( diskMonitoringType != null && diskMonitoringType.indexOf("MOUNT") == -1) {
					isMountPointMonDisabled = true;
				}	
				configuredPollCount = DBUtil.getServerConfigValue("am.host.disk.delete.consecutivePollingCount");
				// An absent or invalid count becomes "0", which marks a disk as missed on the
				// first poll it is absent.
				configuredPollCount = SecurityUtil.isValid(configuredPollCount)? configuredPollCount : "0";
			} else {
				String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(resType);
				String volumeMountStatus = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "Disk_Volume_Mount");
				String networkDrivesStatus = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "Disk_Network_Drives");
				String ignoredDisk = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "Disk_Ignore");
				String diskRemovedAlert = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "ErrorAlert_Disk_Removed");	
				delDisk = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "Disk_Delete");
				configuredPollCount = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "Disk_Delete_Count");
				// Each flag is true only when its setting is present and parses as true.
				showDiskRemovedAlert = SecurityUtil.isValid(diskRemovedAlert) && Boolean.valueOf(diskRemovedAlert);
				isMountPointMonDisabled = SecurityUtil.isValid(volumeMountStatus) && Boolean.valueOf(volumeMountStatus);
				isNetMapDriveMonDisabled = SecurityUtil.isValid(networkDrivesStatus) && Boolean.valueOf(networkDrivesStatus);
				ignoreDisks = FormatUtil.getIgnoredDisks(ignoredDisk);
				configuredPollCount = SecurityUtil.isValid(configuredPollCount)? configuredPollCount : "0"; 
			}
			StringJoiner diskNames = new StringJoiner(",");
			ArrayList<String> ignoreRemoveDisk = FormatUtil.getIgnoredDisks(DBUtil.getGlobalConfigValue("server.ignore.remove.disk.alert"));
			ArrayList<String> removeAlerts = new ArrayList();
		    HashMap<Integer, String> missedDisks = new HashMap<Integer, String>();
		        HashMap<String, ArrayList<Integer>> otherDiskDetails = HostUtil.getNetworkMappedAndMountPointDrivesId(resourceId);
		        ArrayList<Integer> netMapDriveIds = otherDiskDetails.get("NetworkMapped");
		        ArrayList<Integer> mountPointDriveIds = otherDiskDetails.get("MountPoint");
				try{
		            AMConnectionPool.getInstance();
					String diskQry="select PARENTID,CHILDID,RESOURCENAME from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID="+resourceId+" and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='Disk'";
		            rs=AMConnectionPool.executeQueryStmt(diskQry);
					while(rs.next()){
						String resName=rs.getString("RESOURCENAME");	
						int diskID = rs.getInt("CHILDID");
						String diskName="";
						// The disk name is the text after the first ':'. A name without ':' is
						// compared as "".
						if(resName.indexOf(":")!=-1){
							diskName = resName.substring(resName.indexOf(":")+1);
						}
						if(!disks.contains(diskName.trim()) && Integer.parseInt(configuredPollCount) == 0 ) {
							missedDisks.put(diskID, resName);
						} else if(!disks.contains(diskName.trim())) {
							if(!missingDisksPollCount.containsKey(diskID)) {
								AMLog.serverOut("("+resourceId+") :: Disk("+diskName+") is missed.");
								missingDisksPollCount.put(diskID, 1);
							} else {
								int pollCount = (int) missingDisksPollCount.get(diskID);
								pollCount++;
								// Once reached, the stored count is left unchanged, so every later
								// absent poll marks the disk again until it returns.
								if(pollCount >= Integer.parseInt(configuredPollCount)) {
									AMLog.serverOut("("+resourceId+") :: Configured Poll count reached for the Disk("+diskName+")");
									missedDisks.put(diskID, resName);
				            	} else {
				            		AMLog.serverOut("("+resourceId+") :: Poll count for the missed disk("+diskName+") is "+pollCount);
				            		missingDisksPollCount.put(diskID, pollCount);
				            	}
			            	} 
						} else if (disks.contains(diskName.trim()) && missingDisksPollCount.containsKey(diskID)){
			            	AMLog.serverOut("("+resourceId+") :: Disk("+diskName+") has come back.");
			            	missingDisksPollCount.remove(diskID);
			            }
					}			
				}catch(Exception ex){
					ex.printStackTrace();
				}
				finally{
		            AMConnectionPool.closeStatement(rs);
				}
				// Cleared even when the query fails.
				disks.clear();
				// Nothing missed means no deletion, no message and no alert removal.
				if (missedDisks.size() == 0) {
		            return;
		        }
		        AMLog.serverOut("HOSTRESOURCE: DATACOLLECTION: Missed disk for server "+ resourceName + " is " + missedDisks);
		        Iterator<Integer> itr = missedDisks.keySet().iterator();
		        while (itr.hasNext()) {
		        	int diskId = itr.next();String strDiskId = String.valueOf(diskId);String diskName = missedDisks.get(diskId);
		            // Network-mapped and mount-point disks are checked before the general delete
		            // setting. These two branches skip the alert handling below.
		            if ((netMapDriveIds != null && netMapDriveIds.contains(diskId)) && isNetMapDriveMonDisabled) {
		                    DataCollectionControllerUtil.deleteChild(strDiskId);
		                    HostUtil.deleteResourceId(diskName);
		                    continue;
		            } else if ((mountPointDriveIds != null && mountPointDriveIds.contains(diskId)) && isMountPointMonDisabled) {
		                    DataCollectionControllerUtil.deleteChild(strDiskId);
		                    HostUtil.deleteResourceId(diskName);
		                    continue;
		            }	else if(SecurityUtil.isValid(delDisk) && Boolean.valueOf(delDisk)) {
						// Written before the delete so the id is recorded on a managed server.
						writeIntoFile(strDiskId);
		                DataCollectionControllerUtil.deleteChild(String.valueOf(diskId));
		                HostUtil.deleteResourceId(diskName);
	                }
					// Virtual machines and monitors without the removed-disk alert collect neither
					// names nor alert ids.
					if("VirtualMachine".equals(resType) || !showDiskRemovedAlert) {
						 continue;
					}
		            boolean ignore_disk = false;
					// Keeps the text after the first ':' and then after the first '-'. For
					// example, "a:b-c" becomes "c".
					diskName = diskName.substring(diskName.indexOf(":")+1);
					int idx = diskName.indexOf("-");
					if(idx != -1)
					{
						diskName = diskName.substring(idx+1);
					}
					// Ignored disks match by case-insensitive prefix.
					for (Object ignoreDisk : ignoreDisks) {
		                String disk = (String) ignoreDisk;
		                if (diskName.toUpperCase().startsWith(disk.toUpperCase())) {
		                    ignore_disk = true;
		                    break;
		                }
		            }
					// Added even for ignored disks, so their alerts are still cleared.
					removeAlerts.add(strDiskId);
                    if(!ignore_disk) {
                        String ignoreRemoveAlert = diskName;
                        // An entry ending in '*' matches by prefix; any other entry must match the
                        // whole name, ignoring case. For example, "C*" matches "c:".
                        if(ignoreRemoveDisk.stream().anyMatch(s -> s.endsWith("*") ? (ignoreRemoveAlert.toLowerCase().trim().startsWith(s.toLowerCase().trim().substring(0,s.length()-1))) : s.equalsIgnoreCase(ignoreRemoveAlert))) {
                            continue;
                        }
    			        diskNames.add(diskName);
                    }
				}
			if("VirtualMachine".equals(resType)) {
				return;
			}
			if(showDiskRemovedAlert && SecurityUtil.isValid(diskNames.toString())) {
				// Separates this text from any message already present.
				if(hostErrorMsg.length() > 1) {
					hostErrorMsg.append(" , ");
				}
				hostErrorMsg.append(FormatUtil.getString("am.webclient.server.disk.removed.text", new String[]{diskNames.toString()}));
			}
			StartUtil.printStr("remove Alerts For Disk::::"+removeAlerts);
			HostUtil.removeDiskAlerts(removeAlerts);
		}catch(Exception ex){
			ex.printStackTrace();
		}
					
	}
	
	// On a managed server, appends the deleted resource id to the delete details file.
	private void writeIntoFile(String resourceId){
		if (EnterpriseUtil.isManagedServer()) {
			try{
			File commands = new File(EnterpriseUtil.deleteDetailsFilePath);
			// Creates the file if it is missing, so the first load reads an empty file.
			commands.createNewFile();
			Properties prop = new Properties();
			try {
				prop.load(new FileInputStream(commands));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			String id = "";
			if (prop.containsKey(EnterpriseUtil.deleteMonitorsKey)) {
				id = prop.getProperty(EnterpriseUtil.deleteMonitorsKey) + ",";
			}
			id = id + resourceId + ",";
			// Drops the trailing comma added above.
			prop.setProperty(EnterpriseUtil.deleteMonitorsKey, id.substring(0, id.length() - 1));
			prop.store(new FileOutputStream(commands), "");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Expects a bracketed, comma-separated string. The first two entries are skipped, and each
	 * later entry gives a name and a value split on a tab. If a row has no tab, parsing stops
	 * there, and the rows parsed so far are returned.
	 */
	public List<List<String>> parseFirewallOutput(int resourceId, Object output){
		List<List<String>> parsedOutput = new ArrayList<List<String>>();
		try {
			String[] firewallStatusArr;
			String netFirewallString = output.toString();
			// Removes the first and last characters, the enclosing brackets.
			netFirewallString = netFirewallString.substring(1,(netFirewallString.length() - 1));
			firewallStatusArr = netFirewallString.split(",");
			for(int i = 2 ; i < firewallStatusArr.length ; i++) {
				List<String> currentRowList = new ArrayList<String>();
				String[] currentRowValue = firewallStatusArr[i].split("\t");
				currentRowList.add(currentRowValue[0].trim());
				currentRowList.add(currentRowValue[1].trim());
				parsedOutput.add(currentRowList);
			}
		} catch (Exception e) {
			AMLog.serverErr("HostResourceMonitor | parseFirewallOutput | Exception occured while parsing the output from the firewall script | ResourceID : "+ resourceId +" | "+e.getMessage());
			e.printStackTrace();
		}
		return parsedOutput;
	}
	
	/**
	 * Each adapter row is split on tabs. Empty fields become "-1", and the first two entries are
	 * skipped. A missing script result gives an empty list.
	 */
	public List<List<String>> getNetworkAdapterWMI(Hashtable output){
		List<List<String>> networkAdapterList = new ArrayList<>();
		try {
			Object netAdapterObject =  output.get("NetworkAdapter.vbs");
			String[] NetAdapter = new String[0];
			if(netAdapterObject != null){
				String netAdapterString = netAdapterObject.toString();
				netAdapterString = netAdapterString.replace("[", "");
				netAdapterString = netAdapterString.replace("]", "");
				NetAdapter = netAdapterString.split(",");
			}
			for (int i = 2; i < NetAdapter.length; i++) {
				List<String> temp = new ArrayList<>();
				String[] netinterfaceSplit = NetAdapter[i].split("\t");
				for(int j = 0; j < netinterfaceSplit.length; j++){
					if(netinterfaceSplit[j] == null || netinterfaceSplit[j].equals("")){
						temp.add("-1");
					}else{
						temp.add(HostNetworkInterfaceUtil.removeSpecialChar(netinterfaceSplit[j]).trim());
					}
				}
				String adapterName = temp.get(0);
				networkAdapterList.add(temp);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return networkAdapterList;
	}

	/**
	 * Each row is id, process name, command with backslashes doubled, and match criteria.
	 * "contains" is sent as "-".
	 */
	public Vector getConfiguredProcessForHost(Integer resourceId){
		PreparedStatement ps=null;
		ResultSet rs=null;
    	Vector toreturn= new Vector();
		try
		{
			String processquery="SELECT RESOURCEID,PROCESSNAME,COMMAND,MATCHCRITERIA FROM AM_HOST_PROCESS_INFO WHERE PARENTID=?";
			ps=AMConnectionPool.getPreparedStatement(processquery);
			ps.setInt(1,resourceId);
			rs=AMConnectionPool.executeQuery(ps);
			while(rs.next())
			{
				Vector v= new Vector();
				v.add(rs.getString("RESOURCEID"));
				v.add(rs.getString("PROCESSNAME"));
				v.add(findReplace(rs.getString("COMMAND"),"\\","\\\\"));
				String matchCriteria = rs.getString("MATCHCRITERIA");
				if(matchCriteria.equalsIgnoreCase("contains"))
				{
					v.add("-");
				}
				else
				{
					v.add(matchCriteria);
				}
				toreturn.add(v);
			}
		}
		catch(Exception  e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return toreturn;
    }
	
	/**
	 * Each row is id, decoded resource name, decoded display name, plus the name OID in SNMP mode.
	 * The inner join leaves out services without an index-mapper row in that mode.
	 */
	public Vector getConfiguredServicesForHost(String resourceId, String mode ,Properties hostprops) {
		Vector serviceList = new Vector();
		ResultSet rs = null;
		PreparedStatement ps=null;
		// Upper-cased so the comparisons with SERVER_MODE names match any case.
		mode=mode.toUpperCase();
	    try {
	    	StringBuffer serviceQuery = new StringBuffer("SELECT AM_ManagedObject.RESOURCEID, AM_ManagedObject.RESOURCENAME, AM_ManagedObject.DISPLAYNAME");
	    	if(SERVER_MODE.SNMP.name().equals(mode)) {
	    		serviceQuery.append(",AM_WINDOWSSERVICE_SNMP_INDEXMAPPER.SERVICENAME_OID");
	    	}
	    	serviceQuery.append(" FROM AM_ManagedObject INNER JOIN AM_PARENTCHILDMAPPER ON AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE='Service'");
	    	if(SERVER_MODE.SNMP.name().equals(mode)) {
	    		serviceQuery.append(" INNER JOIN AM_WINDOWSSERVICE_SNMP_INDEXMAPPER ON AM_WINDOWSSERVICE_SNMP_INDEXMAPPER.RESOURCEID=AM_ManagedObject.RESOURCEID ");
	    	}
	    	serviceQuery.append(" WHERE AM_PARENTCHILDMAPPER.PARENTID=?");
	    	ps = AMConnectionPool.getPreparedStatement(serviceQuery.toString());
	        ps.setLong(1, Long.parseLong(resourceId));
	        rs = AMConnectionPool.executeQuery(ps);
	        while (rs.next()) {
	            Vector v = new Vector();
	            
	            v.add(rs.getString("RESOURCEID"));
	            v.add(FormatUtil.decodeSplCharacters(rs.getString("RESOURCENAME")));
	            v.add(FormatUtil.decodeSplCharacters(rs.getString("DISPLAYNAME")));
	            if(mode!=null&&mode.equalsIgnoreCase("SNMP"))
	            {
	            v.add(rs.getString("SERVICENAME_OID"));
	            }
	            serviceList.add(v);
	        }
	        if(SERVER_MODE.SNMP.name().equals(mode)) {
	        	HostSnmpDataCollector snmpDC = new HostSnmpDataCollector();
	        	snmpDC.updateServiceNameIndexOID(hostprops, serviceList, false);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	       AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	    }
	    return serviceList;
	}
	
	/**
	 * Applies a threshold value of 1 to each configured service found running and 0 to one found
	 * but not running. Services that are not found are only logged.
	 */
	public void checkServicesIsRunning(int hostid,Vector listofservicestocheck,Vector listofservicesrunning,long dcTime){
		// Either list being empty gives no result at all, not a not-running result.
		if(listofservicestocheck.size()==0 || listofservicesrunning.size()==0){
			return;
		}
		AMLog.serverOut("HOSTRESOURCE : checkServicesIsRunning METHOD : listofservicestocheck vector ===> for the resource id ====>"+hostid+" ====>"+listofservicestocheck);
		AMThresholdApplier apply = new AMThresholdApplier();
		for (int i=0;i<listofservicestocheck.size();i++){
			boolean isServiceFound=false;
			Vector servicetocheck=(Vector)listofservicestocheck.get(i);
			String resourceId = (String)servicetocheck.get(0);
			boolean isServiceUnderMaintenance = DataCollectionControllerUtil.underMaintenance(resourceId, 731, dcTime);
			// Services in maintenance or unmanaged get no threshold this poll.
			if(isServiceUnderMaintenance || DataCollectionControllerUtil.isUnManaged(resourceId)){
				continue;
			}
			String sname=((String)servicetocheck.get(1)).trim();
			String displayname=(String)servicetocheck.get(2);
			for(int j=0;j<listofservicesrunning.size();j++){
				Vector servicerunning=(Vector)listofservicesrunning.get(j);
				String runsname=((String)servicerunning.get(0)).trim();
				String runstatus=((String)servicerunning.get(2)).trim();
				// The first running entry with the same name, ignoring case, decides the status.
				if(sname.equalsIgnoreCase(runsname)){				
					AMLog.serverOut("sname :"+sname+"\t"+"runsname:"+runsname+ "\t"+ " Resource id -- "+hostid);
					if(runstatus.equalsIgnoreCase("true")){
						apply.applyThreshold(Integer.parseInt(resourceId),731,1L,dcTime,FormatUtil.getString("am.webclient.host.ServiceRunning.text"));
					}else{
						apply.applyThreshold(Integer.parseInt(resourceId),731,0L,dcTime,FormatUtil.getString("am.webclient.host.ServiceNotRunning.text"));
					}
				    isServiceFound=true;
					break;
				}
			}		
			if(!isServiceFound){
				AMLog.serverOut("HOSTRESOURCE : checkServicesIsRunning METHOD : the resource id ====>"+hostid+" serviceName :"+sname+" and displayName:"+displayname);
			}
		}	
	} // end of checkServicesIsRunning.

	/**
	 * Checks whether the processes configured for the server are running on it.
	 * 
	 * @param listofprocesstocheck,
	 *            vector of processes defined for the server
	 * @param listofprocessrunning,
	 *            vector of processes which are currently running
	 * @param hostid
	 *            resourceId of the host
	 */
	public void checkProcessIsRunning(Vector listofprocesstocheck,Vector listofprocessrunning,long dcTime,int hostid, int pollint,long scriptExecutionTime, String mode) {
		// Delegates to the full overload, passing dcTime for both time arguments.
		// scriptExecutionTime is not passed on.
		checkProcessIsRunning(listofprocesstocheck,listofprocessrunning,dcTime,"",0.0,hostid,1,mode,null,pollint,dcTime);
	}

    // Checks whether the monitored processes are running on a host, counts their instances and
    // records their CPU, memory and handle usage along with the related threshold results.
    public void checkProcessIsRunning(Vector listOfProcessesToCheck, Vector listOfProcessesRunning, long dcTime, String type, double total_memory, int hostid, int numOfProcessors,String mode,StringBuffer hostErrorMsg, int pollint, long scriptExecutionTime)
    {
    	AMLog.serverOut("HOSTRESOURCE : checkProcessIsRunning METHOD : listOfProcessesToCheck vector ===> for the resource id ====>"+hostid+" ====>"+listOfProcessesToCheck);
    	// Nothing is checked when either list is empty, so an empty process listing raises no
    	// not-running alerts.
    	if(listOfProcessesToCheck.size() != 0 && listOfProcessesRunning.size() != 0)
    	{	
	    	String alert_message = null;
	    	String pName = null;
	    	String pCommand = null;
	    	String runName_debug = "";
	    	String runCmd_debug = "";
	    	int severity = -1;
	    	boolean isWmiMode = ("WMI".equalsIgnoreCase(mode))?true:false;
	    	
	    	String processRestart = null;	    	
	    	String processInstance = null;
	    	long lastdcTime = AMUptimeCorrectionUtil.getLastDCTimeForHost(hostid);
	    	// With a valid OS type the settings come from the per-monitor cache; otherwise the
	    	// global values are used.
	    	if(SecurityUtil.isValid(type)){		    
			    	String perforamceResourcetype = PerformancePollingUtil.getPerforamceResourceTypeForOS(type); 
			    	processInstance = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(hostid),perforamceResourcetype,"ProcessService_Process_Instance"); 
			    	processRestart = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(hostid), perforamceResourcetype, "ErrorAlert_Process_Restart");
	    	}else{
	    			processInstance = AMAutomaticPortChanger.getProcessInstance().trim();
			    	processRestart = String.valueOf(HostUtil.showAlertInError("PROCESS_RESTART_ALERT"));
	    	}

			boolean showProcessRestartAlert=false;
	    	// Restart alerts are only possible in WMI mode, since only WMI output carries the
	    	// elapsed time.
	    	showProcessRestartAlert= (isWmiMode && (SecurityUtil.isValid(processRestart))) ? Boolean.valueOf(processRestart) : false;
			// true means exact, case-insensitive matching; false means substring matching.
			boolean processEquals =  (SecurityUtil.isValid(processInstance)) ? Boolean.valueOf(processInstance) : false;
	    	AMThresholdApplier apply = new AMThresholdApplier();
	    
	    	for(int i=0; i < listOfProcessesToCheck.size(); i++)
	    	{
	    		Vector processToCheck = (Vector) listOfProcessesToCheck.get(i);
	    		String resourceId = (String)processToCheck.get(0);
	    		boolean wasProcessUnderMaintenanceorUnmanaged=false;
	    		// A process under maintenance or unmanaged is skipped entirely: no thresholds are
	    		// applied and no rows are inserted for it this poll.
	    		boolean isProcessUnderMaintenance= DataCollectionControllerUtil.underMaintenance(resourceId,716,dcTime);
	    		if(!isProcessUnderMaintenance)
	    		{
	    			// The id is removed here, so the flag is true only on the first poll after
	    			// maintenance ends; checkForProcessRestart receives it.
	    			if(AMAttributesCache.resourcesGoneIntoMaintenance.contains(resourceId)){
					     wasProcessUnderMaintenanceorUnmanaged=true;
					     AMAttributesCache.resourcesGoneIntoMaintenance.remove(resourceId);
					}
	    		}
	    		else
	    			continue;
				if(!DataCollectionControllerUtil.isUnManaged(resourceId)){
					if(AMAttributesCache.resourcesGoneIntoUnManagedState.contains(resourceId)){
					  wasProcessUnderMaintenanceorUnmanaged=true;
  					  AMAttributesCache.resourcesGoneIntoUnManagedState.remove(resourceId);
					}
				}
				else
		    		continue;
	    		Pattern pnamepattern = null;
	    		Pattern pcmdpattern = null;
	    		boolean isRegExConfiguredforProcName = false;
	    		boolean isRegExConfiguredforProcArgs = false;
	    		pName = ((String)processToCheck.get(1)).trim();
	    		pCommand = ((String)processToCheck.get(2)).trim();
	    		
	    		String matchCriteria = ((String)processToCheck.get(3)).trim();
	    	
	    		boolean isProcConfiguredUsingRegEx = "-".equals(matchCriteria)?false:true;
	    		if(isProcConfiguredUsingRegEx)
	    		{	
	    			// Both fields are read, so a criteria other than "-" must have at least two
	    			// comma-separated flags. For example, "1,0" means a regex on the name only.
	    			String reqExpCondn[] = (matchCriteria.split(","));
	    			
	    			if("1".equalsIgnoreCase(reqExpCondn[0]))
	    			{
	    				pnamepattern = Pattern.compile(pName);
	    				isRegExConfiguredforProcName = true;
	    			}
	    			
	    			// An empty or "null" command compiles no pattern, so the args regex flag stays
	    			// false and the command is not checked.
	    			if("1".equalsIgnoreCase(reqExpCondn[1]) && pCommand != null)
	    			{
	    				//Matching the empty string shouldn't result in an error and default match with the running process.
	    				if(!"".equals(pCommand) && !"null".equalsIgnoreCase(pCommand)){	    					
	    					// Doubled backslashes in the configured command are collapsed before
	    					// compiling, because the regex is run against the single-backslash
	    					// form; for example "C:\\tmp" becomes "C:\tmp".
	    					String modifiedPattern=findReplace(pCommand,"\\\\","\\");
	    					pcmdpattern = Pattern.compile(modifiedPattern);
	    					isRegExConfiguredforProcArgs = true;
	    				}
	    			}
	    		}
	    		
	    		// The resource id must be numeric, or parseInt throws and ends the whole call.
	    		int res_id = Integer.parseInt(resourceId);
	    		String pCPU = null;
	    		String pMEM = null;
	    		String pHANDLES = "0";
	    		long currElapsedTimeLong = 0;
	    		String insert1 = null;
	    		String insert2 = null;
	    		int instance = 0;
	    		int c = 2;
	    		int avail_id = 0;
	    		boolean running = false;
	    		boolean matchedWithDefaultMsg = false;
	    		
	    		boolean regExpMatchedforProcName = false;
	    		boolean regExpMatchedforProcArgs = false;
	    		
	    		Map<String, List> distinctProcesses = new HashMap<>();
	    		
	    		for(int j=0; j < listOfProcessesRunning.size(); j++)
	    		{
	    			if(isWmiMode)
	    			{
	    				String line = ((String)listOfProcessesRunning.get(j)).toLowerCase();
	    				// A banner line sets matchedWithDefaultMsg and is skipped. The next data
	    				// line resets the flag, so it stays true only if a banner was the last
	    				// line that was not a heading.
	    				if(line.indexOf("windows script host") != -1 || line.indexOf("microsoft corporation") != -1)
	    				{
		    				matchedWithDefaultMsg = true;
		    				continue;
		    			}
	    				else if (line.indexOf("total_cpu") != -1)
	    				{
	    					//ignore the line which contains the headings 
	    					continue;
	    				}
	    			}
	    			
	    			matchedWithDefaultMsg = false;
	    			String runName = getStringAtToken(1, j, listOfProcessesRunning).trim();
	    			String pcpu = "Null";
	    			String pcpu2 = "Null";
	    			try
	    			{
	    				pcpu = getStringAtToken(2, j, listOfProcessesRunning).trim();
	    				// Token 1 is the name. Tokens 2 to 6 are scanned for the first number,
	    				// which is the CPU column; any text token met first is added to the name,
	    				// so names with spaces stay whole. "12,5" is read as 12.5. If a token is
	    				// missing the scan stops, and c stays at that index.
	    				for(c=2;c<7;c++)
	    				{
	    					try
	    					{
	    						String checkRun = getStringAtToken(c, j, listOfProcessesRunning).trim();
	    						try
	    						{
	    							double perc = Double.parseDouble(checkRun);
	    							pcpu2 = Double.toString(perc);
	    						}
	    						catch(Exception ex)
	    						{
	    							String copyOfCheckRun = checkRun;
	    							if(checkRun.indexOf(",") != -1)
	    								checkRun = findReplace(checkRun, ",", ".");
	    							
	    							try
	    							{
	    								double perc = Double.parseDouble(checkRun);
	    								pcpu2 = Double.toString(perc);
	    							}
	    							catch(Exception e)
	    							{
	    								runName = runName+" "+copyOfCheckRun;
	    							}
	    						}
	    						if(!pcpu2.equals("Null"))
	    							break;
	    					} 
	    					catch(Exception e) 
	    					{ 
	    						break;
	    					}
	    				}
	    			}
	    			catch(Exception e) { }
	    			int offset = 3;
	    			// WMI lines carry two more numeric columns before the command than other
	    			// modes, so the command boundary lies further right.
	    			if(isWmiMode)
	    			{
	    				offset = 5;
	    			}
	    			if((getStringAtToken(c+offset, j, listOfProcessesRunning) != null))
	    			{
	    				//a numeric token here means the process name holds one more token
	    				String runCommand1 = getStringAtToken(c+offset, j, listOfProcessesRunning).trim();
	    				
	    				try
	    				{
	    					Double.parseDouble(runCommand1);
	    					String runNameToAdd = getStringAtToken(c, j, listOfProcessesRunning).trim();
	    					runName = runName+" "+runNameToAdd;		    					
	    					// The numeric name part was taken as CPU, so every column (CPU c,
	    					// memory c+1, elapsed c+2, handles c+3) moves right by one.
	    					c++;
	    				} 
	    				catch(Exception e) { }
	    			}
					
						//to retrieve the process command
	    				String runCommand = findReplace(getStringAtTokenGreaterThan(c+offset, j, listOfProcessesRunning).trim(),"\\","\\\\"); 
						//to retrieve the process name
						runName = runName.trim();
						runCommand = runCommand.trim();
						
						runName_debug = runName;
						runCmd_debug = findReplace(runCommand,"\\\\","\\");
						
						String elapsedTimeStr = null;
						if(isWmiMode)
						{
							// The elapsed time is read only in WMI mode and is turned from seconds
							// to milliseconds below, e.g. 90 becomes 90000. Otherwise it is 0.
							elapsedTimeStr = getStringAtToken(c+2, j, listOfProcessesRunning).trim();
						}
						//Matching the configured patterns against this running process
					
						regExpMatchedforProcName = isRegExConfiguredforProcName==true && findPattern(pnamepattern, runName);
					
						regExpMatchedforProcArgs = isRegExConfiguredforProcArgs==true && findPattern(pcmdpattern, runCmd_debug);
					
	    				if((pCommand != null) && !(pCommand.equals("")) && !(pCommand.equals("null")) && !(pCommand.equals("NULL")) )
	    				{
	    					if(processEquals)
	    					{
	    						// Exact mode: the name and the command must each match either the
	    						// regex or the configured text, ignoring case. Only the first
	    						// match stores CPU, memory and handles; later matches only add to
	    						// the instance count.
	    						if((regExpMatchedforProcName || (isRegExConfiguredforProcName==false && runName.equalsIgnoreCase(pName))) && (regExpMatchedforProcArgs || (isRegExConfiguredforProcArgs==false && runCommand.equalsIgnoreCase(pCommand))))
	    						{
	    							avail_id = 1;
	    							// The restart check and the running threshold are applied once
	    							// per configured process per poll, for the first matching row.
	    							// currElapsedTimeLong keeps that row's value.
	    							if(instance == 0)
	    							{
	    								pCPU = getStringAtToken(c, j, listOfProcessesRunning).trim();
	    								pCPU = findReplace(pCPU, ",", ".");
	    								pMEM = getStringAtToken(c+1, j, listOfProcessesRunning).trim();
	    								pMEM = findReplace(pMEM, ",", "."); 
	    								List pCPUandMEM = new ArrayList();
	    								pCPUandMEM.add(Double.parseDouble(pCPU.trim()));
	            						pCPUandMEM.add(Double.parseDouble(pMEM.trim()));
	            						if(isWmiMode)
	            						{
	            							pHANDLES = getStringAtToken(c+3, j, listOfProcessesRunning).trim();
	            						}
	            						pCPUandMEM.add(Long.parseLong(pHANDLES));
	            						
	            						// Rows with the same name and command are summed once.
	            						// Each such row still adds to instance.
	            						distinctProcesses.put(runName+"#"+runCommand, pCPUandMEM);
	    								running = true;
	    								
	    								currElapsedTimeLong = (elapsedTimeStr!=null)?((long)Long.parseLong(elapsedTimeStr)*1000):0;
	    								checkForProcessRestart(res_id, dcTime, currElapsedTimeLong, pollint, scriptExecutionTime, apply, pName, lastdcTime, showProcessRestartAlert,wasProcessUnderMaintenanceorUnmanaged);
	    								apply.applyThreshold(res_id,715,1L,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
	    							}
	    							
	    							instance++;
	    						} 
	    					}
	    					else if((!regExpMatchedforProcName && (isRegExConfiguredforProcName || runName.indexOf(pName) == -1)) || (!regExpMatchedforProcArgs && (isRegExConfiguredforProcArgs || runCommand.indexOf(pCommand) == -1)))
	    					{
	    						// This is the fallback when a plain name contains pName but the
	    						// command did not contain pCommand. Both commands must have the
	    						// same token count, and each running token must contain its
	    						// configured token. For example, "java -Xmx" matches "java.exe
	    						// -Xmx512m".
	    						if(isRegExConfiguredforProcName==false  && runName.indexOf(pName) != -1)
	    						{
	    							//Compare the configured command with the running command token by token
	    							StringTokenizer s5 = new StringTokenizer(runCommand);
	    							StringTokenizer s7 = new StringTokenizer(pCommand);
	    							int len5 = s5.countTokens();
	    							int len7 = s7.countTokens();
	    							if(len5 == len7)
	    							{
	    								for(int k=0; k<len5; k++)
	    								{
	    									String s6 = s5.nextToken();
	    									String s8 = s7.nextToken();
	    									AMLog.serverOut("HOSTRESOURCE :checkProcessIsRunning METHOD : Inside the INNER-ELSE IF statement== s6 value is=====>"+s6);
	    									AMLog.serverOut("HOSTRESOURCE :checkProcessIsRunning METHOD : Inside the INNER-ELSE IF statement====s7 value is===>"+s8);
	    									if(s6.indexOf(s8) == -1)
	    									{ 
	    										avail_id = 0; 
	    										break; 
	    									} 
	    									avail_id = 1;
	    								}
	    								
	    								if(avail_id == 1)
	    								{
	    									if(instance == 0)
	    									{
	    										currElapsedTimeLong = (elapsedTimeStr!=null)?((long)Long.parseLong(elapsedTimeStr)*1000):0;
	    										checkForProcessRestart(res_id, dcTime, currElapsedTimeLong, pollint, scriptExecutionTime, apply, pName, lastdcTime,showProcessRestartAlert,wasProcessUnderMaintenanceorUnmanaged);
	    										apply.applyThreshold(res_id,715,1L,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));			    			    	
	    										running = true;
	    									}
	    									if(!distinctProcesses.containsKey(runName+"#"+runCommand))
	    									{
	    										pCPU = getStringAtToken(c, j, listOfProcessesRunning).trim();
	    										pCPU = findReplace(pCPU, ",", ".");
	    										pMEM = getStringAtToken(c+1, j, listOfProcessesRunning).trim();
	    										pMEM = findReplace(pMEM, ",", ".");
	    										List pCPUandMEM = new ArrayList();
	    										pCPUandMEM.add(Double.parseDouble(pCPU.trim()));
	    										pCPUandMEM.add(Double.parseDouble(pMEM.trim()));
	    										if(isWmiMode)
	    										{
	    											pHANDLES = getStringAtToken(c+3, j, listOfProcessesRunning).trim();
	    										}
	    										pCPUandMEM.add(Long.parseLong(pHANDLES));
	    										distinctProcesses.put(runName+"#"+runCommand, pCPUandMEM);
	    									}
	    									instance++;
	    								}
	    							}
	    						}
	    					}
	    					else
	    					{
	    						if(instance == 0)
	    						{		    		   
	    							currElapsedTimeLong = (elapsedTimeStr!=null)?((long)Long.parseLong(elapsedTimeStr)*1000):0;
	    							checkForProcessRestart(res_id, dcTime, currElapsedTimeLong, pollint, scriptExecutionTime, apply, pName, lastdcTime, showProcessRestartAlert,wasProcessUnderMaintenanceorUnmanaged);
	    							apply.applyThreshold(res_id,715,1L,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
	    							running = true;
	    						}
	    						avail_id = 1;
	    						if(!distinctProcesses.containsKey(runName+"#"+runCommand))
	    						{
	    							pCPU = getStringAtToken(c, j, listOfProcessesRunning).trim();
	    							pCPU = findReplace(pCPU, ",", ".");
	    							pMEM = getStringAtToken(c+1, j, listOfProcessesRunning).trim();
	    							pMEM = findReplace(pMEM, ",", ".");
	    							List pCPUandMEM = new ArrayList();
	    							pCPUandMEM.add(Double.parseDouble(pCPU.trim()));
	    							pCPUandMEM.add(Double.parseDouble(pMEM.trim()));
	    							if(isWmiMode)
	    							{
	    								pHANDLES = getStringAtToken(c+3, j, listOfProcessesRunning).trim();
	    							}
	    							pCPUandMEM.add(Long.parseLong(pHANDLES));
	    							distinctProcesses.put(runName+"#"+runCommand, pCPUandMEM);
	    						}
	    						instance++;		    	  
	    					}
	    				} 
	    				//If only the process name is available with no command then we do not look for the process command
	    				else if(processEquals)
	    				{
	    					if(regExpMatchedforProcName || (isRegExConfiguredforProcName==false  && runName.equalsIgnoreCase(pName)))
	    					{ 
	    						avail_id = 1;
	    						if(instance == 0)
	    						{
	    							running = true;
	    							currElapsedTimeLong = (elapsedTimeStr!=null)?((long)Long.parseLong(elapsedTimeStr)*1000):0;
	    							checkForProcessRestart(res_id, dcTime, currElapsedTimeLong, pollint, scriptExecutionTime, apply, pName, lastdcTime, showProcessRestartAlert,wasProcessUnderMaintenanceorUnmanaged);
	    							apply.applyThreshold(res_id,715,1L,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
	    						}	
	    						
	    						if(!distinctProcesses.containsKey(runName+"#"+runCommand))
	    						{
	    							pCPU = getStringAtToken(c, j, listOfProcessesRunning).trim();
	    							pCPU = findReplace(pCPU, ",", ".");
	    							pMEM = getStringAtToken(c+1, j, listOfProcessesRunning).trim();
	    							pMEM = findReplace(pMEM, ",", ".");
	    							List pCPUandMEM = new ArrayList();
	    							pCPUandMEM.add(Double.parseDouble(pCPU.trim()));
	    							pCPUandMEM.add(Double.parseDouble(pMEM.trim()));
	    							if(isWmiMode)
	    							{
	    								pHANDLES = getStringAtToken(c+3, j, listOfProcessesRunning).trim();
	    							}
	    							pCPUandMEM.add(Long.parseLong(pHANDLES));
	    							distinctProcesses.put(runName+"#"+runCommand, pCPUandMEM);
	    						}
	    						instance++;	
	    					}
	    				}
	    				else if(regExpMatchedforProcName || (isRegExConfiguredforProcName==false && runName.indexOf(pName) != -1))
	    				{
	    					avail_id = 1;
	    					if(instance == 0)
	    					{
	    						running = true;
	    						currElapsedTimeLong = (elapsedTimeStr!=null)?((long)Long.parseLong(elapsedTimeStr)*1000):0;
	    						checkForProcessRestart(res_id, dcTime, currElapsedTimeLong, pollint, scriptExecutionTime, apply, pName, lastdcTime, showProcessRestartAlert,wasProcessUnderMaintenanceorUnmanaged);
	    						apply.applyThreshold(res_id,715,1L,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
	    					}
	    					if(!distinctProcesses.containsKey(runName+"#"+runCommand))
	    					{
	    						pCPU = getStringAtToken(c, j, listOfProcessesRunning).trim();
	    						pCPU = findReplace(pCPU, ",", ".");
	    						pMEM = getStringAtToken(c+1, j, listOfProcessesRunning).trim();
	    						pMEM = findReplace(pMEM, ",", ".");
	    						List pCPUandMEM = new ArrayList();
	    						pCPUandMEM.add(Double.parseDouble(pCPU.trim()));
	    						pCPUandMEM.add(Double.parseDouble(pMEM.trim()));
	    						if(isWmiMode)
	    						{
	    							pHANDLES = getStringAtToken(c+3, j, listOfProcessesRunning).trim();
	    						}
	    						pCPUandMEM.add(Long.parseLong(pHANDLES));
	    						distinctProcesses.put(runName+"#"+runCommand, pCPUandMEM);
	    					}
	    					instance++;
	    				}
	    		}
    			
	    		// A not-running alert is raised only when no row matched and the output did not
	    		// end on a banner line.
	    		if(!running && !matchedWithDefaultMsg)
	    		{
	    			AMLog.serverOut("HOSTRESOURCE : checkProcessIsRunning METHOD : resource id====> "+hostid+"====> pName:"+pName+"====> pCommand:"+pCommand+"====> running:"+running+"====>runname:"+runName_debug+"====>runcommand:"+runCmd_debug+"====>pCPU:"+pCPU+"====> pMEM:"+pMEM+"  instance===>"+instance);
	   
	    			
	    			HashMap processAvailMap = null;
					severity = -1;
					processAvailMap = FaultUtil.getLatestEvent(resourceId+"_"+715);
					if(processAvailMap != null)
					{
						severity = Integer.parseInt((String)processAvailMap.get("SEVERITY"));
					}
	    			// alert_message lives outside the process loop. Once it is set, it is reused
	    			// for every later process in this call. The lookup is skipped while the latest
	    			// 715 event has severity 1.
	    			if(alert_message == null && severity != 1)
		    		{
		    			alert_message = getProcess(null,hostid,null);
		    		}
		    		// Single backslashes are restored so the alert text shows the command as
		    		// configured.
		    		pCommand=findReplace(pCommand,"\\\\","\\");
		    		if(alert_message != null)
		    		{
		    			apply.applyThreshold(res_id, 715, 0L,dcTime,FormatUtil.getString("am.webclient.host.processNotRunning.text",new String[]{pName,pCommand})+alert_message);
		    		}
		    		else
		    		{
		    			apply.applyThreshold(res_id, 715, 0L,dcTime,FormatUtil.getString("am.webclient.host.processNotRunning.text",new String[]{pName,pCommand}));
		    		}
	    			avail_id = 0;
	    		}
	    		// When nothing matched, the instance count and elapsed time are recorded as 0.
	    		insert1 = "insert into AM_HOST_PROCESS_INSTANCE values("+res_id+","+instance+","+dcTime+","+currElapsedTimeLong+")";
	    		
	    		//Sum up the pcpu, pmem and handle values of duplicate processes
	    		double totalCPU = 0;
	    		double totalMEM = 0;
	    		long totalHANDLES = 0;
	    		List pCpuMem = null;
	    		try
	    		{
	    			Iterator it = distinctProcesses.entrySet().iterator();
		    		while (it.hasNext())
		    		{
		    			Map.Entry pairs = (Map.Entry)it.next();
		    			pCpuMem = (ArrayList)pairs.getValue();
	        		    	totalCPU += (Double)pCpuMem.get(0);
	        		    	totalMEM += (Double)pCpuMem.get(1);
	        		    	totalHANDLES += (Long)pCpuMem.get(2);
	        		    it.remove();
		    		}
		    		// The CPU total is spread over the processors and rounded to two decimals. For
		    		// example, 150.0 on 4 processors gives 37.5, and 0.3333 gives 0.33. With 0
		    		// processors the double division gives Infinity or NaN rather than throwing.
		    		totalCPU = totalCPU/numOfProcessors;
		    		totalCPU = Math.floor(totalCPU*100+0.5)/100;
	    		}
	    		catch(Exception e)
	    		{
	    			e.printStackTrace();
	    		}
	    		
	    		//multiply MEM with 1024
            		try
            		{
            			if(type.equals("HP-UX") || type.equals("HP-TRU64"))
            			{
            		    	if(total_memory != 0)
            		    	{
            		    		// The memory value comes from the last matched row, not the summed
            		    		// total. It is turned into a percentage of total_memory, and the
            		    		// string cut keeps two decimals by truncation: 12.345 becomes
            		    		// "1234", then "12.34". This replaces totalMEM on these platforms.
            		    		double temp_mem = (100d * (1024d * (convertToBytes(pMEM))))/total_memory;
            		    		String temp_format_mem = new Double(temp_mem * 100d).longValue()+"";
            		    		if (temp_format_mem.length() < 2)
            		    			temp_format_mem = "0" + temp_format_mem;
            		    		
            		    		pMEM = (temp_format_mem.substring(0,temp_format_mem.length() - 2)+"." + temp_format_mem.substring(temp_format_mem.length() - 2,temp_format_mem.length()));
            		    	}
            		    	else
            		    	{
            		    		pMEM = "0";
            		    	}
            		    	totalMEM = Double.parseDouble(pMEM);
            		    }
            		}
            		catch(Exception ex)
            		{
            			ex.printStackTrace();
            		}
	    		
	    		AMLog.serverOut("HOSTRESOURCE: PROCESS CPU USAGE: host id: "+hostid+"  numOfProcessors: "+ numOfProcessors+"  Actual CPU: "+pCPU+"  Irix CPU: "+totalCPU +"  process: "+pName+"====>"+pCommand);
	    		if(isWmiMode)
	    		{
	    			// The WMI insert is positional and includes handles. The other insert names
	    			// its columns and leaves handles out.
	    			insert2 = "insert into AM_HOST_PROCESS_CPUMEM values("+res_id+","+totalCPU+","+totalMEM+","+dcTime+","+totalHANDLES+")";
	    		}
	    		else
	    		{
	    			insert2 = "insert into AM_HOST_PROCESS_CPUMEM(RESOURCEID, PCPU ,PMEM, DCTIME) values("+res_id+","+totalCPU+","+totalMEM+","+dcTime+")";
	    		}
	    		// These thresholds are applied even when the process is not running, with instance
	    		// and totals at 0.
	    		apply.applyThreshold(res_id, 717, instance,dcTime);	    		
	    		apply.applyThreshold(res_id, 718, totalCPU,dcTime);
	    		apply.applyThreshold(res_id, 719, totalMEM,dcTime);
	    		if(isWmiMode)
	    		{
	    			apply.applyThreshold(res_id, 723, totalHANDLES,dcTime);
	    		}

	    		try
	    		{
					// insert2 runs only if insert1 succeeds. Failures are printed and the loop
					// moves on to the next process.
					AMConnectionPool.executeUpdateStmt(insert1);
		    		AMConnectionPool.executeUpdateStmt(insert2);
	    		}
	    		catch(Exception ex)
	    		{
	    			ex.printStackTrace();
	    		}
	    	}
    	}
    }

          /**
           * The status argument becomes the current value: 1 when the process was found, 0 when it
           * was not.
           */
          private ApplnData formApplnDataForProcess(SearchObject so , Properties objProps,int status){

            HostDataCollected processObject = new HostDataCollected();
            String processName = so.getSearchId();
            String resName =objProps.getProperty("resourceName");
            String compName = objProps.getProperty("componentName");
            // Throws NumberFormatException if dcTime is missing or not a number.
            long dcTime = Long.parseLong(objProps.getProperty("dcTime"));
            processObject.setCollectionTime(dcTime);
            processObject.setComponentName(compName);
            // The category comes from the process id and the entity from the search id.
            processObject.setCategory(so.getProcessId());
            processObject.setEntity(processName);
            processObject.setResourceName(resName);
            processObject.setCurValue(status);
            return processObject;
      }

       private ApplnData getApplnForProcess(SearchObject so ,Vector output,Properties objProps){

            String value;
            // match criteria: 0 equals, 4 equals ignoring case, 2 starts with, 1 contains, 3 ends with
            int    matchCriteria = so.getMatchCriteria();
            String matchValue = so.getMatchValue();
            int    token = so.getToken();

	    // The first output line that matches wins and reports status 1. With empty output, no
	    // match, or a match criterion other than 0 to 4, the process counts as down with status 0.
	    for(int i=0; i<output.size(); i++) {
                // Trimmed so whitespace around the token does not affect the match.
                value = getStringAtToken(token, i, output).trim();
                if ( matchCriteria == 0 ) {
                  if ( value.equals(matchValue) ){
                     if(so.getGenerateEvent()){
                       generateEventForProcess( so, "running", objProps);
                     }
                    return formApplnDataForProcess(so,objProps,1);
                  }
                } else if ( matchCriteria == 4 ) {
                  if( value.equalsIgnoreCase(matchValue)){
                    if(so.getGenerateEvent()){
                       generateEventForProcess( so, "running", objProps);
                    }

                   return formApplnDataForProcess(so,objProps,1);
                  }
                } else if ( matchCriteria == 2 ) {
                 if( value.startsWith(matchValue) ){
                  if(so.getGenerateEvent()){
                    generateEventForProcess( so, "running", objProps);
                   }

                  return formApplnDataForProcess(so,objProps,1);
                 }
                } else if ( matchCriteria == 1 ) {
                  if( (value.indexOf(matchValue)) != -1 ){
                     if(so.getGenerateEvent()){
                         generateEventForProcess( so, "running", objProps);
                     }
                     return formApplnDataForProcess(so,objProps,1);
                   }
                } else if ( matchCriteria == 3 ) {
                  if( value.endsWith(matchValue) ){
                    if(so.getGenerateEvent()){
                      generateEventForProcess( so, "running", objProps);
                     }
                    return formApplnDataForProcess(so,objProps,1);
                  }
                }
	     }
            if(so.getGenerateEvent()){
               generateEventForProcess( so, "down", objProps);
            }
          return formApplnDataForProcess(so,objProps,0);
       }

      private void generateEventForProcess(SearchObject so , String proStatus , Properties objProps){
         Properties eventProps = new Properties();
         try{
            String resourceName = objProps.getProperty("resourceName");
            boolean isDown = proStatus.equals("down");
            int clearSev = (NmsWrapperUtil.getSeverityInfo()).getClear();
            int currSeverity =  isDown ? so.getSeverity() : clearSev;
            // The lookup key is resourceName:processId:searchId, the same form written to the
            // event entity below, so the previous severity matches this process's earlier event.
            int previousSeverity = NmsWrapperUtil.getSeverityForEntity(resourceName+":"+so.getProcessId()+":"+so.getSearchId());

            // A process found running whose last severity is already clear needs no event.
            if(previousSeverity == clearSev && !isDown){
               return;
            }
            // Also skip when the severity is unchanged, when the current severity is -1, or when
            // there is no previous severity (-1) and the current one is 5.
            if(previousSeverity == currSeverity || currSeverity == -1 ||
            (previousSeverity == -1 && currSeverity == 5) ){
               return;
            }
            String errorMsg = null;
            if(isDown){
               String procString = "Process \""+so.getSearchId()+"\" is not running.";
               errorMsg=(procString);
              eventProps.setProperty("severity",Integer.toString(currSeverity));
            }else{
               String procString = "Process \""+so.getSearchId()+"\" is running";
               errorMsg=(procString);
              eventProps.setProperty("severity",Integer.toString(clearSev));
            }
            eventProps.setProperty("source",resourceName);
            eventProps.setProperty("entity",resourceName+":"+so.getProcessId()+":"
            +so.getSearchId());
            eventProps.setProperty("category",so.getProcessId());
            eventProps.setProperty("time",new Long(System.currentTimeMillis()).toString());
            eventProps.setProperty("text",errorMsg);
           String resourceType = objProps.getProperty("resourceType");
           if(resourceType!=null)
              eventProps.setProperty("domain",resourceType);
           String targetAddress = objProps.getProperty("targetAddress");
           if(targetAddress!=null)
             eventProps.setProperty("node",targetAddress);

         }catch(Exception e){
           ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception in setting props of HR Event :"),e);
       }
    }

    private Vector processOutputAndGetApplnDataForEntity(EntityObject entityobj, Vector output, Properties confProps,
            int id, Vector processVector) {
        // Delegates to the full overload with null and -1L for the last two arguments.
        return processOutputAndGetApplnDataForEntity(entityobj, output, confProps, id, processVector, null, -1L);
    }

    /**
     * Turns the raw command output for one monitored entity into data collection results, applying
     * parsing options, memory and CPU special cases, expression evaluation and threshold checks.
     */
private Vector processOutputAndGetApplnDataForEntity(EntityObject entityobj,Vector output,Properties confProps,int resourceId,Vector processVector,Hashtable hpuxMemory,long aixCpuUtilFromLpar)
	{
        HashMap<String, String> thresholdInfo=null;
        AMConnectionPool amCon = AMConnectionPool.getInstance();
        AMThresholdApplier apply = new AMThresholdApplier();//Used to apply the thresholds
		HostDataCollected currentResultOneOfMany=null;
		Vector applnDataForEntity = new Vector();
      
	 	// Process entities yield no results here. The empty list is returned before any
	 	// configuration property is read.
	 	if (entityobj.getCategory().equals("Process"))
			return applnDataForEntity;
        try {
            String resourceName=confProps.getProperty("resourceName");
            String componentName=confProps.getProperty("componentName");
            String dcTime=confProps.getProperty("dcTime");
            String resourceType=confProps.getProperty("resourceType");
			String units=confProps.getProperty("units");
            String mode = confProps.getProperty("mode");
			ArrayList storeNameList = new ArrayList();
			ArrayList storeValueList= new ArrayList();
            // In parse-all mode, each line from getLinesToSkip() onward becomes one result. Its
            // entity is the entity id, a "-", and the text at the entity token.
            if (entityobj.getParseAll()) {
                for (int j = entityobj.getLinesToSkip(); j < output.size(); j++) {

                    currentResultOneOfMany = new HostDataCollected();
                    // For HP-UX, HP-TRU64 and SUN disk utilization, rows go through
                    // getDiskValueFromCmd, with 6 for the HP types and 3 for SUN. When it returns
                    // null, the entity ends in a bare "-".
                    if ((resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("SUN") || resourceType.equalsIgnoreCase("HP-TRU64")) && entityobj.getEntityId().indexOf("DiskUtil") != -1) {
                        int tknNo = 0;
                        if (resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("HP-TRU64")) tknNo = 6;
                        else tknNo = 3;
                        String valuestr = "";
                        String[] str = getDiskValueFromCmd(entityobj.getEntityToken(), j, output, tknNo);
                        if (str != null) {
                            valuestr = str[0];
                        }
                        currentResultOneOfMany.setEntity(entityobj.getEntityId() + "-" + valuestr);
                    } else if (resourceType.equals("AIX") && entityobj.getCategory().equals("LPAR")) {
                        return applnDataForEntity;
                    } else {
                        currentResultOneOfMany.setEntity(entityobj.getEntityId() + "-" + getStringAtToken(entityobj.getEntityToken(), j, output));
                    }
                    if (currentResultOneOfMany.getEntity() == null) {
                        ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("No entity(Element) present at token ") + entityobj.getToken(entityobj.getEntityToken()) + ApplnMonitorUtil.getString(" for ") + entityobj.getCategory() + ApplnMonitorUtil.getString(". O/P =") + j, null);
                        continue; //If entity Is NOt present
                    }
                    currentResultOneOfMany.setCategory(entityobj.getCategory());
                    currentResultOneOfMany.setResourceName(resourceName);
                    currentResultOneOfMany.setComponentName(componentName);
                    // dcTime must parse as a long. A missing or bad value aborts the whole entity
                    // through the outer catch.
                    currentResultOneOfMany.setCollectionTime(Long.parseLong(dcTime));

                    Hashtable expressionTable = new Hashtable();
                    boolean lineCorrupted = false;
                    for (int i = 0; i < entityobj.getParseListCount(); i++) {
                        String name = entityobj.getName(i);
                        int tokenNumber = entityobj.getToken(i);
                        // The entity column already named the result, so it is not stored as a
                        // value.
                        if (name.equals(entityobj.getEntityName())) {//Entityid and entityname done above so skip for others
                            continue;
                        }
                        String valueObtainedString = "";
                        if ((resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("SUN") || resourceType.equalsIgnoreCase("HP-TRU64")) && entityobj.getEntityId().indexOf("DiskUtil") != -1) {
                            int tknNo = 0;
                            if (resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("HP-TRU64")) tknNo = 6;
                            else tknNo = 3;
                            String[] str = getDiskValueFromCmd(tokenNumber, j, output, tknNo);
                            if (str != null) {
                                valueObtainedString = str[0];
                                if (str[1].equals("true")) {
                                    // The continuation line counts as consumed. The row index
                                    // moves on, so the remaining fields of this record and the
                                    // next outer iteration both read from the line after it.
                                    j = j + 1;
                                }
                            }
                        } else valueObtainedString = getStringAtToken(tokenNumber, j, output);
                        AMLog.serverOut("HOSTRESOURCES : processOutputAndGetApplnDataForEntity() resourcename : " + resourceName + " and valueObtainedString :" + valueObtainedString + " name :" + name + " entityobj.doesOptionExist(name) : " + entityobj.doesOptionExist(name));
                        // Option 0 runs before option 1, and the second works on the first's
                        // output. A failure keeps the value from the last step that succeeded.
                        if (entityobj.doesOptionExist(name) && valueObtainedString != null) {
                            try {
                                String igoption = entityobj.getParseOption(name, 0);
                                if (igoption != null) {
                                    valueObtainedString = parseOptionForString(name, valueObtainedString, 0, igoption);
                                }
                                String exoption = entityobj.getParseOption(name, 1);
                                if (exoption != null) {
                                    valueObtainedString = parseOptionForString(name, valueObtainedString, 1, exoption);
                                }
                            } catch (Exception exe) {
                                exe.printStackTrace();
                            }
                        }
                        // A null value drops the whole row: the field loop stops and the row is
                        // skipped below.
                        if (valueObtainedString == null) {
                            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR Unable to parse O/P according to configurations for host ") + resourceName + " :" + entityobj.getCategory() + "-" + entityobj.getEntityId() + ApplnMonitorUtil.getString(". VALUE NULL. Line =") + output.elementAt(j) + "==", null);
                            lineCorrupted = true;
                            break;
                        }
                        long value = -1;
                        try {
                            valueObtainedString.length();
                            value = Long.parseLong(valueObtainedString);
                        } catch (NumberFormatException nfe) {
                            try {
                                // Comma decimals are rewritten so the dot truncation below can
                                // apply: "3,5" becomes "3.5" and then 3.
                                if (resourceType.equalsIgnoreCase("AIX") && currentResultOneOfMany.getCategory().equalsIgnoreCase("Disk IO Stats") && currentResultOneOfMany.getEntity().startsWith("TransfersPerSecond") && valueObtainedString.indexOf(",") != -1) {
                                    valueObtainedString = valueObtainedString.replace(",", ".");
                                }
                            } catch (Exception e) {
                                AMLog.serverErr("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : For resourcename is ====>" + resourceName + "=========>Error while converting COMMA to DOT in the value=========>" + entityobj.getEntityId() + "=========>" + valueObtainedString);
                                e.printStackTrace();
                            }

                            try {
                                // This block runs only after Long.parseLong has failed. Plain
                                // integer strings therefore reach neither the "k" conversion nor
                                // the division by 1024.
                                if (resourceType.equalsIgnoreCase("AIX") && currentResultOneOfMany.getCategory().equalsIgnoreCase("Disk IO Stats")) {
                                    if (valueObtainedString.indexOf("k") != -1) {
                                        valueObtainedString = HostUtil.convertKToNumberAsString(valueObtainedString);
                                    }
                                    if (currentResultOneOfMany.getEntity().indexOf("-fcs") != -1 || currentResultOneOfMany.getEntity().indexOf("-sissas") != -1) {
                                        if (currentResultOneOfMany.getEntity().startsWith("Throughput") || currentResultOneOfMany.getEntity().startsWith("ReadsPerSecond") || currentResultOneOfMany.getEntity().startsWith("WritesPerSecond")) {
                                            // Example: "3072.0" becomes "3.0", which the
                                            // truncation below turns into 3.
                                            valueObtainedString = Double.toString(Double.parseDouble(valueObtainedString) / 1024.0);
                                        }
                                    }
                                }
                            } catch (Exception ekb) {
                                AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : For resourcename is ====>" + resourceName + "=========>Got incorrect values for entity while formatting decimal value=========>" + entityobj.getEntityId() + "=========>" + valueObtainedString);
                            }
                            // Decimals are truncated toward zero by cutting at the dot, so "12.7"
                            // gives 12. A value with no dot leaves value at -1 and marks the row
                            // corrupted. The remaining fields are still parsed before the row is
                            // dropped.
                            int idof = valueObtainedString.indexOf(".");
                            if (idof != -1) {
                                valueObtainedString = valueObtainedString.substring(0, idof);
                                try {
                                    value = Long.parseLong(valueObtainedString);
                                } catch (Exception ipe) {
                                    AMLog.serverErr("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : For resourcename is ====>" + resourceName + "=========>Got incorrect values for entity while formatting decimal value=========>" + entityobj.getEntityId() + "=========>" + valueObtainedString);
                                    lineCorrupted = true;
                                }
                            } else {
                                AMLog.serverOut("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : For resourcename is ====>" + resourceName + "=========>Got incorrect values for entity while formatting =========>" + entityobj.getEntityId() + "=========>" + valueObtainedString);
                                lineCorrupted = true;
                            }

                        } catch (Exception ieb) {
                            ieb.printStackTrace();
                            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR O/P not compatible with configurations for host ") + resourceName + " :" + entityobj.getCategory() + "-" + entityobj.getEntityId(), null);
                            lineCorrupted = true;
                            break;
                        }
                        expressionTable.put(name, Long.toString(value));
                    }//end of namevalpairs loop
                    // The stored-value expression gives the default current value. A successful
                    // applyThresholdOver result replaces it, and a -1 from that expression drops
                    // the row.
                    currentResultOneOfMany.setCurValue(evaluateExpression(entityobj.getStoreValue(), expressionTable));
                    if (lineCorrupted) {
                        continue;
                    }
                    long result = -1;
                    if (entityobj.getApplyThresholdOver() != null && entityobj.getApplyThresholdOver() != "") {
                        result = evaluateExpression(entityobj.getApplyThresholdOver(), expressionTable);
                        if (result == -1) {
                            continue;
                        }
                    }
                    if (result != -1) {
                        currentResultOneOfMany.setCurValue(result);
                    }
                    String category = entityobj.getCategory();
                    if ("Disk Utilization".equals(category) || "Inode Usage".equals(category)) {
                        // The disk name is the entity text after the first "-". On Windows the
                        // "LOCAL|" or "MOUNT|" prefix (6 characters) or "NETWORK|" (8 characters)
                        // is cut, so "DiskUtil-LOCAL|C:" is matched as "C:".
                        String dname = currentResultOneOfMany.getEntity().substring(currentResultOneOfMany.getEntity().indexOf("-") + 1);
                        if (resourceType.toLowerCase().startsWith("windows")) {
                            dname = currentResultOneOfMany.getEntity().substring(currentResultOneOfMany.getEntity().indexOf("-") + 1);
                            if (dname.startsWith("LOCAL|") || dname.startsWith("MOUNT|")) {
                                dname = dname.substring(6);
                            } else if (dname.startsWith("NETWORK|")) {
                                dname = dname.substring(8);
                            }
                        }
                        String type = PerformancePollingUtil.getPerforamceResourceTypeForOS(resourceType);
                        String diskname = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), type, "Disk_Ignore");
                        ArrayList pList = FormatUtil.getIgnoredDisks(diskname);
                        boolean ignore_disk = false;
                        for (int i = 0; i < pList.size(); i++) {
                            String str = (String) pList.get(i);
                            // Ignore entries match as case-insensitive prefixes, so an entry
                            // "/mnt" also drops "/mnt2".
                            if (dname.toUpperCase().startsWith(str.toUpperCase())) {
                                AMLog.serverOut("HOSTRESOURCE:" + resourceName + ":" + "Ignore disk " + dname + " from monitoring" + " and ignore value :" + str);
                                ignore_disk = true;
                                break;
                            }
                        }
                        if (ignore_disk) {
                            continue;
                        }
                        // Negative results are stored as 0. This includes the -1 left when no
                        // applyThresholdOver expression is configured, which replaces the
                        // stored-value result.
                        if (result < 0) {
                            currentResultOneOfMany.setCurValue(0);
                            result = 0;
                        }
                        // Only the percentage entities DiskUtil and FreeDiskUtil are capped at
                        // 100. Inode and other disk values get the negative clamp only.
                        if ((entityobj.getEntityId().equals("DiskUtil") || entityobj.getEntityId().equals("FreeDiskUtil")) && result > 100) {
                            currentResultOneOfMany.setCurValue(100);
                            result = 100;
                        }
                    } else if (entityobj.getCategory().startsWith("Disk IO Stats")) {
                        String diskname = currentResultOneOfMany.getEntity();
                        // The child name has the form resourceName + ":" + category + "-" + disk,
                        // e.g. "host1:Disk IO Stats-hdisk0". It is created through insertAMMO when
                        // the lookup returns -1.
                        int diskioid = getresourceID(confProps.getProperty("resourceName") + ":" + currentResultOneOfMany.getCategory() + "-" + diskname.substring(diskname.indexOf("-") + 1), "Disk IO Stats", resourceId, true);
                        if (diskioid == -1) {//resource doesnt exist
                            diskioid = insertAMMO(confProps.getProperty("resourceName") + ":" + currentResultOneOfMany.getCategory() + "-" + diskname.substring(diskname.indexOf("-") + 1), resourceId);
                        }
                    } else if (resourceType.equalsIgnoreCase("AIX") && entityobj.getCategory().startsWith("Page Space")) {
                        String pageName = currentResultOneOfMany.getEntity();
                        AMLog.serverOut("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the expression values is ================>For resourcename is ====>" + resourceName + "=========>inside page space" + "  pageName====>" + pageName);
                        // Same naming and create-if-missing rule as Disk IO Stats, for AIX page
                        // spaces.
                        int pagespaceid = getresourceID(confProps.getProperty("resourceName") + ":" + currentResultOneOfMany.getCategory() + "-" + pageName.substring(pageName.indexOf("-") + 1), "Page Space", resourceId, true);
                        if (pagespaceid == -1) {//resource doesnt exist
                            pagespaceid = insertAMMO(confProps.getProperty("resourceName") + ":" + currentResultOneOfMany.getCategory() + "-" + pageName.substring(pageName.indexOf("-") + 1), resourceId);
                        }
                    }
                   
                    applnDataForEntity.add(currentResultOneOfMany);
                }
                
                
                // Parse-all entities never reach the single-value path below.
                return applnDataForEntity;
            }

       	currentResultOneOfMany =new HostDataCollected();
         
        
        int lineNumber = -1;
        int tokenNumber = -1;

        if(resourceType.equals("Mac OS") && entityobj.getEntityId().equals("Memory") ){
            currentResultOneOfMany.setEntity("PhysicalMemUtilization");
        }
		else if  (resourceType.equals("FreeBSD") && entityobj.getEntityId().equals("Memory") )
		{
			currentResultOneOfMany.setEntity("PhysicalMemUtilization");
		}else if((resourceType.equals("Linux")) && entityobj.getEntityId().equals("ThreadCount"))
		{
			currentResultOneOfMany.setCategory(entityobj.getCategory());
			currentResultOneOfMany.setEntity(entityobj.getEntityId());
			currentResultOneOfMany.setResourceName(resourceName);
			currentResultOneOfMany.setComponentName(componentName);
			currentResultOneOfMany.setCollectionTime(Long.parseLong(dcTime));
			// The first output line is the count. Empty output or a non-numeric line ends in the
			// outer catch with no result.
			AMLog.serverOut("HOSTRESOURCE :: RESOURCEID :: "+resourceId+" ::HOST RESOURCE MONITOR :: THREAD COUNT FROM CLI---->"+output.get(0));
			if(output.get(0)!=null){
				currentResultOneOfMany.setCurValue(Long.parseLong(String.valueOf(output.get(0))));
			}else{
				currentResultOneOfMany.setCurValue(0);
			}
			applnDataForEntity.add(currentResultOneOfMany);
			return applnDataForEntity;
		}
		else if ((resourceType.equals("Linux")) && entityobj.getEntityId().equals("LinuxProcessCount")) {
			currentResultOneOfMany.setCategory(entityobj.getCategory());
			currentResultOneOfMany.setEntity(entityobj.getEntityId());
			currentResultOneOfMany.setResourceName(resourceName);
			currentResultOneOfMany.setComponentName(componentName);
			currentResultOneOfMany.setCollectionTime(Long.parseLong(dcTime));
			AMLog.serverOut("HOSTRESOURCE :: RESOURCEID :: "+resourceId+" ::HOST RESOURCE MONITOR :: "+entityobj.getEntityId()+" FROM CLI---->"+output.get(0));
			if(output.get(0)!=null){
				currentResultOneOfMany.setCurValue(Long.parseLong(String.valueOf(output.get(0))));
			}else{
				currentResultOneOfMany.setCurValue(0);
			}
			apply.applyThreshold(resourceId, 0x301,currentResultOneOfMany.getCurValue(), Long.parseLong(dcTime));
			applnDataForEntity.add(currentResultOneOfMany);
			return applnDataForEntity;
		}
		else if (((resourceType.equals("Linux")) && entityobj.getEntityId().equals("LinuxZombieProcessCount")) || ((resourceType.equals("AIX")) && entityobj.getEntityId().equals("AIXZombieProcessCount"))) {
			currentResultOneOfMany.setCategory(entityobj.getCategory());
			currentResultOneOfMany.setEntity(entityobj.getEntityId());
			currentResultOneOfMany.setResourceName(resourceName);
			currentResultOneOfMany.setComponentName(componentName);
			currentResultOneOfMany.setCollectionTime(Long.parseLong(dcTime));
			AMLog.serverOut("HOSTRESOURCE :: RESOURCEID :: "+resourceId+" ::HOST RESOURCE MONITOR :: "+entityobj.getEntityId()+" FROM CLI---->"+output.get(0));
			if(output.get(0)!=null){
				// The count is the number of output lines minus two, so 7 lines give 5. A one-line
				// output yields -1. Only the first line is checked for null.
				currentResultOneOfMany.setCurValue(Long.parseLong(String.valueOf(output.size()-2)));
			}else{
				currentResultOneOfMany.setCurValue(0);
			}
			int attributeID=getAttributeId("Zombie Process Count",resourceType);
			thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceId+"_"+attributeID);
			// Only Linux attaches process details, and only when checkAlert returns true. AIX
			// zombie counts are always applied without them.
			if ("Linux".equals(resourceType) && checkAlert(resourceId, attributeID, currentResultOneOfMany.getCurValue(), thresholdInfo)) {
				Vector toReturn= new Vector();
               HostDetails host = (HostDetails) dcApi.getCollectData(resourceName, "HOST");
				toReturn = parseVector(output, toReturn);
					apply.applyThreshold(resourceId, attributeID,currentResultOneOfMany.getCurValue(), Long.parseLong(dcTime),getProcess(resourceName,resourceId, toReturn,true,false,null,true,false));
			} else {
				apply.applyThreshold(resourceId, attributeID,currentResultOneOfMany.getCurValue(), Long.parseLong(dcTime));
			}
			applnDataForEntity.add(currentResultOneOfMany);
			return applnDataForEntity;
        } else if (("AIX".equals(resourceType) || "Linux".equals(resourceType)) && entityobj.getCategory().equals("CPU Core Count")) {
            currentResultOneOfMany.setCategory(entityobj.getCategory());
            currentResultOneOfMany.setEntity(entityobj.getEntityId());
            currentResultOneOfMany.setResourceName(resourceName);
            currentResultOneOfMany.setComponentName(componentName);
            currentResultOneOfMany.setCollectionTime(Long.parseLong(dcTime));
            // output.get(0) is read here, outside the inner try, so empty output goes to the outer
            // catch.
            AMLog.serverOut("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method :RESOURCEID :: " + resourceId + " ::resourceName ::" + resourceName + " LCPU FROM CLI---->" + output.get(0));
            long cpuCoreCountValue = 1L;
            String valueFromRemoteServer = null;
            try {
                valueFromRemoteServer = String.valueOf(output.get(0));
                // AIX expects "lcpu=8", giving 8; Linux expects the whole line as a number. Every
                // other case, and any parse failure, falls back to the value in the DB.
                // String.valueOf of a null line gives "null", which also falls back.
                if (valueFromRemoteServer != null && valueFromRemoteServer.indexOf("lcpu=") != -1 && resourceType.equals("AIX")) {
                    cpuCoreCountValue = Long.parseLong(valueFromRemoteServer.split("=")[1]);
                } else if (resourceType.equals("Linux") && valueFromRemoteServer != null) {
                    cpuCoreCountValue = Long.parseLong(valueFromRemoteServer);
                } else {
                    cpuCoreCountValue = DBUtil.getCPUCoreCountForResourceId(resourceId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                cpuCoreCountValue = DBUtil.getCPUCoreCountForResourceId(resourceId);
                AMLog.serverErr("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : Exception while getting the lcpu :" + e.getMessage() + " | LCPU from remote server :" + valueFromRemoteServer + " . so going to get the cpu core count for " + resourceId + "-" + resourceName + " from DB | value is :" + cpuCoreCountValue);
            }
            currentResultOneOfMany.setCurValue(cpuCoreCountValue);
            applnDataForEntity.add(currentResultOneOfMany);
            return applnDataForEntity;
		}
		else{
                currentResultOneOfMany.setEntity(entityobj.getEntityId());
        }

		currentResultOneOfMany.setCategory(entityobj.getCategory());
		currentResultOneOfMany.setResourceName(resourceName);
		currentResultOneOfMany.setComponentName(componentName);
		currentResultOneOfMany.setCollectionTime(Long.parseLong(dcTime));
        Hashtable exprTable = new Hashtable();
	 	if(resourceType.equals("FreeBSD") && entityobj.getEntityId().equals("Memory")){
			int memline= getLineNumber(output, "Mem:");
			int swapline= getLineNumber(output, "Swap:");
			Properties p=null;
            try{
                if (getLineNumber(output, "Mem:") != -1 ) {
                    memline = getLineNumber(output, "Mem:");
                    // The matched line is read at index memline - 1, and -1 means the label is
                    // absent.
                    p = getFreeBSDMemory((String)output.get(memline-1));
                } else if (getLineNumber(output, "Memory:") != -1) {
                    memline = getLineNumber(output, "Memory:");
                    p = getOpenBSDMemory((String)output.get(memline-1));
                    if (swapline == -1) {
                        swapline = memline;
                    }
				} else if(getLineNumber(output, "Mem:")==-1 && getLineNumber(output, "Swap:")==-1){
					swapline = getLineNumber(output, "Memory:");
				}
            }
            catch(Exception ex)  {
                ex.printStackTrace();
            }
			// Percent and MB results are separate HostDataCollected objects. Negative values are
			// stored as 0 without thresholds.
			if(p!=null)	{
				if(p.getProperty("used")!=null)	{
					HostDataCollected currentResultPhy=new HostDataCollected();
					currentResultPhy.setEntity("PhysicalMemUtilization");
					currentResultPhy.setCategory("Memory Utilization");
					currentResultPhy.setResourceName(resourceName);
					currentResultPhy.setComponentName(componentName);
					currentResultPhy.setCollectionTime(Long.parseLong(dcTime));

					long use=Long.parseLong(p.getProperty("used"));
					if (use < 0) {
							use = 0;
							currentResultPhy.setCurValue(use);
							applnDataForEntity.add(currentResultPhy);
						} else {
							currentResultPhy.setCurValue(use);  
							applnDataForEntity.add(currentResultPhy);
							thresholdInfo=AMCacheHandler.getThresholdConfiguration(new StringBuilder().append(resourceId).append("_").append(0x55C).toString());
							if(checkAlert(resourceId, 0x55C, use,thresholdInfo)) {
								// Process details are added only when checkAlert returns true and
								// the host has configured processes.
								Vector configuredprocesses=getConfiguredProcessForHost(resourceId);
								if(configuredprocesses.size()>0)
									apply.applyThreshold(resourceId, 0x55C,use, Long.parseLong(dcTime),getProcess(resourceName,resourceId,processvector,true,false));
								else
									apply.applyThreshold(resourceId, 0x55C,use, Long.parseLong(dcTime),getProcess(resourceName,resourceId,null,false,false));
							} else {
								apply.applyThreshold(resourceId, 0x55C,use, Long.parseLong(dcTime));
							}
						}
					
				}
				if(p.getProperty("usedmb")!=null)	{
					HostDataCollected currentResultPhyMb=new HostDataCollected();
					currentResultPhyMb.setEntity("PhysicalMemUtilization");
					currentResultPhyMb.setCategory("Memory Utilization-MB");
					currentResultPhyMb.setResourceName(resourceName);
					currentResultPhyMb.setComponentName(componentName);
					currentResultPhyMb.setCollectionTime(Long.parseLong(dcTime));

					long use=Long.parseLong(p.getProperty("usedmb"));
					if (use < 0) {
							use = 0;
							currentResultPhyMb.setCurValue(use);
							applnDataForEntity.add(currentResultPhyMb);
						} else {
                            currentResultPhyMb.setCurValue(use);							
							applnDataForEntity.add(currentResultPhyMb);
						}
					
				}
			}
			if(swapline!=-1)	{

				// Swap is read on the same index rule as memory. Only the percent value gets a
				// threshold, and it never carries process details.
				p = getFreeBSDSwap((String)output.get(swapline-1));
				
				if(p.getProperty("used")!=null)	{

					HostDataCollected currentResultSwap=new HostDataCollected();
					currentResultSwap.setEntity("SwapMemUtilization");
					currentResultSwap.setCategory("Memory Utilization");
					currentResultSwap.setResourceName(resourceName);
					currentResultSwap.setComponentName(componentName);
					currentResultSwap.setCollectionTime(Long.parseLong(dcTime));

					long use=Long.parseLong(p.getProperty("used"));
					
					if (use < 0) {
							use = 0;
							currentResultSwap.setCurValue(use);
							applnDataForEntity.add(currentResultSwap);
						} else {
							currentResultSwap.setCurValue(use);
							applnDataForEntity.add(currentResultSwap);
							apply.applyThreshold(resourceId, 0x55D, use,Long.parseLong(dcTime));
						}
					
				}
				if(p.getProperty("usedmb")!=null)	{
					HostDataCollected currentResultSwapMb=new HostDataCollected();
					currentResultSwapMb.setEntity("SwapMemUtilization");
					currentResultSwapMb.setCategory("Memory Utilization-MB");
					currentResultSwapMb.setResourceName(resourceName);
					currentResultSwapMb.setComponentName(componentName);
					currentResultSwapMb.setCollectionTime(Long.parseLong(dcTime));

					long use=Long.parseLong(p.getProperty("usedmb"));
					if (use < 0) {
							use = 0;
							currentResultSwapMb.setCurValue(use);
							applnDataForEntity.add(currentResultSwapMb);
						} else {
							currentResultSwapMb.setCurValue(use);
							applnDataForEntity.add(currentResultSwapMb);
						}
					
				}
			}
		}

        
        if (resourceType.equals("Mac OS") && entityobj.getEntityId().equals("Memory")) {
            int memline = getLineNumber(output, "PhysMem:");
		
            if(memline != -1) {
                    // For Mac OS the base result carries the percent value. The MB value goes into
                    // a separate object.
                    Properties p = getMacMemory((String)output.get(memline-1));
                    if(p.getProperty("used")!=null)	{
                        long use = Long.parseLong(p.getProperty("used"));
                        if (use < 0) {
                                use = 0;
                                currentResultOneOfMany.setCurValue(use);
                                applnDataForEntity.add(currentResultOneOfMany);
                        } else {
                            currentResultOneOfMany.setCurValue(use);
                            applnDataForEntity.add(currentResultOneOfMany);
                            thresholdInfo=AMCacheHandler.getThresholdConfiguration(new StringBuilder().append(resourceId).append("_").append(0x570).toString());
                            if(checkAlert(resourceId, 0x570, use,thresholdInfo)) {
                                    Vector configuredprocesses=getConfiguredProcessForHost(resourceId);
                                    if(configuredprocesses.size()>0)
                                            apply.applyThreshold(resourceId,0x570, use, Long.parseLong(dcTime),getProcess(resourceName,resourceId,processvector,true,false));
                                    else
                                            apply.applyThreshold(resourceId,0x570, use, Long.parseLong(dcTime),getProcess(resourceName,resourceId,null,false,false));
                            } else {
                                    apply.applyThreshold(resourceId, 0x570, use,Long.parseLong(dcTime));
                            }
                        }
                    }
                    if(p.getProperty("usedmb")!=null)	{
                        HostDataCollected currentResultTemp=new HostDataCollected();
                        currentResultTemp.setEntity("PhysicalMemUtilization");
                        currentResultTemp.setCategory("Memory Utilization-MB");
                        currentResultTemp.setResourceName(resourceName);
                        currentResultTemp.setComponentName(componentName);
                        currentResultTemp.setCollectionTime(Long.parseLong(dcTime));
                        long use=Long.parseLong(p.getProperty("usedmb"));
                        if (use < 0) {
                                use = 0;
                                currentResultTemp.setCurValue(use);
                                applnDataForEntity.add(currentResultTemp);
                        } else {
                            currentResultTemp.setCurValue(use);
                            applnDataForEntity.add(currentResultTemp);
                        }
                    }
            }
        }
        if ((resourceType.equals("HP-TRU64")) && entityobj.getEntityId().equals("PhysicalMemUtilization")) {
            int memline = getLineNumber(output, "Memory:");

            if (memline != -1) {
                // The HP-TRU64 percent value is thresholded without process details.
                Properties p = getTru64Memory((String) output.get(memline - 1));
                if (p.getProperty("used") != null) {
                    long use = Long.parseLong(p.getProperty("used"));
                    if (use < 0) {
                        use = 0;
                        currentResultOneOfMany.setCurValue(use);
                        applnDataForEntity.add(currentResultOneOfMany);
                    } else {
                        currentResultOneOfMany.setCurValue(use);
                        applnDataForEntity.add(currentResultOneOfMany);
                        apply.applyThreshold(resourceId, 0x5C0, use, Long.parseLong(dcTime));
                    }
                }
                if (p.getProperty("usedmb") != null) {
                    HostDataCollected currentResultTemp = new HostDataCollected();
                    currentResultTemp.setEntity("PhysicalMemUtilization");
                    currentResultTemp.setCategory("Memory Utilization-MB");
                    currentResultTemp.setResourceName(resourceName);
                    currentResultTemp.setComponentName(componentName);
                    currentResultTemp.setCollectionTime(Long.parseLong(dcTime));
                    long use = Long.parseLong(p.getProperty("usedmb"));
                    if (use < 0) {
                        use = 0;
                        currentResultTemp.setCurValue(use);
                        applnDataForEntity.add(currentResultTemp);
                    } else {
                        currentResultTemp.setCurValue(use);
                        applnDataForEntity.add(currentResultTemp);
                    }
                }
            }
        }
        boolean skipSetCurValueForMemory = false;
		String freeMemory = "";
        
        String pageSize = "";
        String pageSizeKc = "";
		String pagesizetop ="";
		String availMemory = "";
        long memUsedPercent = -1;
        long memUsedMB = -1;


		// To check the linux os which uses the newer values for buffers and cached in the /Proc/meminfo
		// This is used to selectively pick up which is used to calculate PhysicalMemUtilization and Applytresholdover
		boolean latestLinuxVersion=false;
		
        // Each configured field picks its line and column per OS, since output layouts differ. The
        // fallback is the configured line and token.
        for (int i = 0; i < entityobj.getParseListCount(); i++) {

            String name = entityobj.getName(i);
            tokenNumber = entityobj.getToken(i);
            
            lineNumber = -1;
			skipSetCurValueForMemory = false;
            if (resourceType.equals("HP-TRU64") && entityobj.getEntityId().equals("PhysicalMemUtilization")) {
                skipSetCurValueForMemory = true;
            } else if (resourceType.equals("FreeBSD") && entityobj.getEntityId().equals("Memory")) {
                skipSetCurValueForMemory = true;
            } else if (resourceType.equals("Mac OS") && entityobj.getEntityId().equals("Memory")) {
                skipSetCurValueForMemory = true;
            } else if (entityobj.getEntityId().equals("CPUUtilization") && resourceType.equals("Linux")) {
                lineNumber = getLineNumber1(output, "id");
                tokenNumber = getColumnForParsing(lineNumber, name, output);
                lineNumber = lineNumber + 3;
            } else if (entityobj.getEntityId().equals("CPUUtilization") && resourceType.equals("AIX")) {
                lineNumber = getLineNumber1(output, "sy id");
                tokenNumber = getColumnForParsing(lineNumber, name, output);
                lineNumber = lineNumber + 3;
            } else if (entityobj.getEntityId().equals("CPUUtilization") && resourceType.equals("FreeBSD")) {
                lineNumber = getLineNumber1(output, "cpu");
                // On FreeBSD the column names are on the line after "cpu", and the value four
                // lines below it.
                tokenNumber = getColumnForParsing(lineNumber + 1, name, output);
                lineNumber = lineNumber + 4;
            } else if (entityobj.getCategory().equals("CPU Utilization") && resourceType.equals("Mac OS")) {
                lineNumber = getLineNumber1(output, "CPU usage:");
                lineNumber = lineNumber + 2;
                // The column is located with "," as the separator, and the value is taken from the
                // column just before the matched name.
                tokenNumber = getColumnForParsing(lineNumber, name, output, ",");
                tokenNumber = tokenNumber - 1;
            } else if ((resourceType.equals("HP-TRU64")) && entityobj.getEntityId().equals("CPUUtilization")) {
                lineNumber = getLineNumber1(output, "sy id");
                if (lineNumber == -1) {
                    // When there is no "sy id" header, HP-TRU64 falls back to the line after
                    // "cpu".
                    lineNumber = getLineNumber1(output, "cpu");
                    if (lineNumber != -1) {
                        lineNumber = lineNumber + 1;
                    }
                }
                tokenNumber = getColumnForParsing(lineNumber, name, output);
                lineNumber = lineNumber + 3;
            } else if (resourceType.equals("AIX") && entityobj.getEntityId().equals("PhysicalMemUtilization")) {
                // A global setting decides where AIX used memory comes from. When it is on, "used"
                // is read from the "memory" line at token 3. Otherwise "used" comes from the
                // "in_use" line. Other fields always come from the "memory" line.
                if (DBUtil.getGlobalConfigValueasBoolean("am.servers.aix.physicalmem.memory.inuse")) {
                    lineNumber = getLineNumber(output, "memory");
                    if (name.equals("used")) {
                        tokenNumber = 3;
                    }
                } else if (name.equals("used")) {
                    lineNumber = getLineNumber(output, "in_use");
                } else {
                    lineNumber = getLineNumber(output, "memory");
                }

            } else if (resourceType.equals("AIX") && entityobj.getEntityId().equals("SwapMemUtilization")) {
                lineNumber = getLineNumber1(output, "pg space");
            } else if (resourceType.equals("HP-UX") && entityobj.getEntityId().equals("PhysicalMemUtilization")) {
                lineNumber = getLineNumber(output, "Memory:");
            } else if (resourceType.equals("Linux") && (entityobj.getEntityId().equals("SwapMemUtilization") || entityobj.getEntityId().equals("PhysicalMemUtilization") || entityobj.getEntityId().equals("AvailMem"))) {
                latestLinuxVersion = isLatestLinuxVersion(output, "buffers");
                // On the newer layout, the field at token 7 is skipped for every Linux memory
                // entity except AvailMem. It never enters exprTable for them.
                if (tokenNumber==7 && latestLinuxVersion) {
					AMLog.serverOut("Tokennumber 7 is available for latestLinuxVersion so skipping this token for the resource "+resourceName);
					if(!(entityobj.getEntityId().equals("AvailMem"))){
						continue;
					}
                }
                // Row offsets differ between layouts. Swap sits two lines below "shared" on the
                // newer layout and three below "buffers" on the older one. Physical memory and
                // AvailMem sit one line below "shared".
                if (entityobj.getEntityId().equals("SwapMemUtilization")) {
					if (latestLinuxVersion) {
						lineNumber = getLineNumber1(output, "shared");
						lineNumber = lineNumber + 2;
					} else {
						lineNumber = getLineNumber1(output, "buffers");
						lineNumber = lineNumber + 3;
					}
                } else {
                    lineNumber = getLineNumber1(output, "shared");
                    lineNumber = lineNumber + 1;
                }
            } else if ((resourceType.equals("SUN") && (entityobj.getEntityId().equals("SwapMemUtilization") || entityobj.getEntityId().equals("PhysicalMemUtilization"))) || (entityobj.getEntityId().equals("ZonesPhysicalMemUtil"))) {

                if (name.equals("total_swap") || name.equals("used_swap")) {
                    lineNumber = getLineNumber1(output, "total:");
                }
                if (name.equals("total")) {
                    lineNumber = getLineNumber1(output, "Memory size:");
                }
                if (name.equals("free")) {
                    lineNumber = getLineNumber1(output, "sy id");
                    if (lineNumber != -1) {
                        lineNumber = lineNumber + 3;
                    }
                }
                if (name.equals("ZFSCache")) {
                    lineNumber = getLineNumber1(output, "^size");
                }
                if (name.equals("ZONEID")) {
                    lineNumber = getLineNumber1(output, name);
                    tokenNumber = getColumnForParsing(lineNumber, name, output);
                }
                if (name.equals("zonememutil")) {
                    if (entityobj.getCategory().equals("Memory Utilization-MB")) {
                        lineNumber = getLineNumber1(output, "ZONEID");
                        // zonememutil reads the RSS column for the MB category and the MEMORY
                        // column for the percent category. In both cases the value is on the line
                        // after the ZONEID header.
                        tokenNumber = getColumnForParsing(lineNumber, "RSS", output);
                    } else {
                        lineNumber = getLineNumber1(output, "ZONEID");
                        tokenNumber = getColumnForParsing(lineNumber, "MEMORY", output);
                    }
                    lineNumber = lineNumber + 1;
                }

                // For SUN and zone memory, when a label or column is not found, the configured
                // line is used instead.
                if (lineNumber == -1 || tokenNumber == -1) {
                    lineNumber = entityobj.getLine(i);
                }
            } else if ((entityobj.getEntityId().equals("jobsPerMin") || entityobj.getEntityId().equals("jobsPer5Min") || entityobj.getEntityId().equals("jobsPer15Min")) && (resourceType.equals("AIX") || resourceType.equals("SUN") || resourceType.equals("HP-UX") || resourceType.equals("FreeBSD") || resourceType.equals("Mac OS") || resourceType.equals("Linux"))) {
                // load averages follow the "average:" (or "averages:") label on the same line
                AMLog.serverOut("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the entity id in entityobj values in jobs check is ================>For resourcename is ====>"+resourceName+"=========>"+entityobj.getEntityId());
                lineNumber = getLineNumber1(output, "average");
                if (!resourceType.equals("FreeBSD") && !resourceType.equals("Mac OS")) {
                    tokenNumber = getColumnForParsing(lineNumber, "average:", output);
                    AMLog.serverOut("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the tokenNumber values is ================>For resourcename is ====>"+resourceName+"=========>"+tokenNumber);
                }else{
               
				tokenNumber = getColumnForParsing(lineNumber, "averages:", output);
                AMLog.serverOut("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the tokenNumber values is ================>For resourcename is ====>"+resourceName+"=========>"+tokenNumber);
                }
                // The 1, 5 and 15 minute values sit one, two and three columns after the matched
                // label.
                if (entityobj.getEntityId().equals("jobsPerMin")) {
                    tokenNumber++;
                    AMLog.serverOut("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the tokenNumber values in jobspermin is ================>For resourcename is ====>"+resourceName+"=========>"+tokenNumber);
                } else if (entityobj.getEntityId().equals("jobsPer5Min")) {
                    tokenNumber += 2;
                    AMLog.serverOut("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the tokenNumber values in jobsper5min is ================>For resourcename is ====>"+resourceName+"=========>"+tokenNumber);
                } else if (entityobj.getEntityId().equals("jobsPer15Min")) {
                    tokenNumber += 3;
                    AMLog.serverOut("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : the tokenNumber values in jobsper15min is ================>For resourcename is ====>"+resourceName+"=========>"+tokenNumber);
                }
            } else if (entityobj.getEntityId().equals("UserTime") || entityobj.getEntityId().equals("SystemTime") 
                    || entityobj.getEntityId().equals("WaitTime") || entityobj.getEntityId().equals("IdleTime") 
                        || entityobj.getEntityId().equals("RunQueue") || entityobj.getEntityId().equals("BlockedProcess") 
                            || entityobj.getEntityId().equals("IntrsPerSec") ||"StealTime".equals(entityobj.getEntityId()) ) {
				if ((resourceType.startsWith("Windows") || resourceType.startsWith("windows"))){
					lineNumber = entityobj.getLine(i);
					tokenNumber = entityobj.getToken(i);
				}else{
					int matchingCount=1;
					// On these systems SystemTime uses the second header occurrence of its column
					// name. The value row is three lines below the matched header.
					if(resourceType.equalsIgnoreCase("AIX") || resourceType.equalsIgnoreCase("SUN") || resourceType.indexOf("HP-UX")!=-1 || resourceType.equalsIgnoreCase("HP-TRU64")){
						if(entityobj.getEntityId().equals("SystemTime")){
								matchingCount=2;			
						}
					}
					lineNumber = getFieldLineNumber(output,name);
					tokenNumber = getColumnForParsing(lineNumber,name,output,matchingCount);
                
					lineNumber = lineNumber+3;
				}
            } else if (resourceType.equals("HP-UX") && entityobj.getEntityId().equals("Page SizeKc")) {
                String test = "vps_pagesize";
                lineNumber = getLineNumber1(output, test);

                tokenNumber = entityobj.getToken(i);
            } else if (resourceType.equals("HP-UX") && entityobj.getCategory().equals("Physical Memory") && entityobj.getEntityId().equals("Total Memory")) {
                String test = "Physical:";
                lineNumber = getLineNumber1(output, test);
                tokenNumber = getColumnForParsing(lineNumber, test, output);
                tokenNumber = tokenNumber + 1;
            } else {
                lineNumber = entityobj.getLine(i);
                tokenNumber = entityobj.getToken(i);
            }
            // memory for these types was already collected above
            if (skipSetCurValueForMemory) {
                continue;
            }
                    String valueObtainedString=null;

                    if((resourceType.equals("HP-UX")) && (entityobj.getEntityId().equals("PhysicalMemUtilization") || entityobj.getEntityId().equals("Free Memory") ||entityobj.getEntityId().equals("Page Size") ||entityobj.getEntityId().equals("Total Memory") || entityobj.getEntityId().equals("Page SizeKc") || entityobj.getEntityId().equals("Page SizeTop")))
                    {
					AMLog.serverOut("HOSTRESOURCES:resourceName:::: "+resourceName+"  =====>Output Vector:::: "+output);
					 // free memory, total memory and page size come from separate entities, so they are gathered in hpuxMemory until all are present
						try{

							if((resourceType.equals("HP-UX")) && entityobj.getEntityId().equals("Free Memory"))
							{
								freeMemory = getValueForLineToken(lineNumber,tokenNumber,output);
								AMLog.serverOut("HOSTRESOURCES:resourceName:::: "+resourceName+"  =====>free memory:::: "+freeMemory);
								hpuxMemory.put("freeMemory",freeMemory);   // can be used for other entity also	
								
							}

							if((resourceType.equals("HP-UX")) && (entityobj.getCategory().equals("Physical Memory")) && (entityobj.getEntityId().equals("Total Memory")))
							{	
								availMemory = getValueForLineToken(lineNumber,tokenNumber,output);
								AMLog.serverOut("HOSTRESOURCES:resourceName:::: "+resourceName+"  =====>avail memory:::: "+availMemory);
								hpuxMemory.put("availMemory",availMemory);

							}

							if((resourceType.equals("HP-UX")) && (entityobj.getCategory().equals("Physical Memory 2")) && (entityobj.getEntityId().equals("Total Memory")))
							{	
								availMemory = getValueForLineToken(lineNumber,tokenNumber,output);
								AMLog.serverOut("HOSTRESOURCES:resourceName:::: "+resourceName+"  =====>avail memory 2:::: "+availMemory);
								hpuxMemory.put("availMemory_2",availMemory);

							}

							if((resourceType.equals("HP-UX")) && entityobj.getEntityId().equals("Page Size"))
							{

								pageSize = getValueForLineToken(lineNumber,tokenNumber,output);
								AMLog.serverOut("HOSTRESOURCES:resourceName::::"+resourceName+"  =====>Page Size Output::::"+pageSize);
								// A missing page size is stored as "-" rather than left out. The
								// key then still counts as present in isValidPageSizeDetails, and
								// the parse chain below simply falls past it.
								if(pageSize != null)
								hpuxMemory.put("pageSize",pageSize);
								else hpuxMemory.put("pageSize","-");
								
							}

							if((resourceType.equals("HP-UX")) && entityobj.getEntityId().equals("Page SizeKc"))
							{

								pageSizeKc = getValueForLineToken(lineNumber,tokenNumber,output);
								AMLog.serverOut("HOSTRESOURCES:resourceName::::"+resourceName+"  =====>Page SizeKc Output::::"+pageSizeKc);
								if(pageSizeKc != null)
								hpuxMemory.put("pageSizeKc",pageSizeKc);
								else hpuxMemory.put("pageSizeKc","-");
								
							}
							if((resourceType.equals("HP-UX")) && entityobj.getEntityId().equals("Page SizeTop"))
							{
								String test = "System Page Size:";
								lineNumber = getLineNumber1(output, test);
								pagesizetop = getValueForLineToken(lineNumber,tokenNumber,output);
								AMLog.serverOut("HOSTRESOURCES:resourceName::::"+resourceName+"  =====>System Page Size Output::::"+pagesizetop);
								if(pagesizetop != null)
								hpuxMemory.put("pagesizetop",pagesizetop);
								else hpuxMemory.put("pagesizetop","-");
								
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
					AMLog.serverOut("HOSTRESOURCES:resourceName::::"+resourceName+"  =====>hpuxMemory::::"+hpuxMemory);


						// check whether free memory /page size and pagesizekc and top values are present in the hpux memory table
						String s1 = (String)hpuxMemory.get("freeMemory");
						String s2 = (String)hpuxMemory.get("availMemory");
						String s3 = (String)hpuxMemory.get("availMemory_2");

						// The caller owns hpuxMemory, and it lives across entity calls. This
						// method only adds keys and never clears them. The HP-UX memory results
						// appear only once free memory, one of the totals and some page size have
						// all been gathered; until then each entity falls through and reads its
						// own value.
						boolean isValidMemoryDetails = ((s1 != null && s1.length() > 0) && ((s2 != null && s2.length() > 0) || (s3 != null && s3.length() > 0)));
						boolean isValidPageSizeDetails  = ((hpuxMemory.get("pageSize") != null) || (hpuxMemory.get("pageSizeKc") != null) || (hpuxMemory.get("pagesizetop") != null));

                        if((resourceType.equals("HP-UX")) && isValidMemoryDetails && isValidPageSizeDetails)
								{

								  // make pagesize to 4 by default for HP-UX
									long pSize = -1;
									try
									{
										// Page size precedence is pagesizetop, then pageSize, then
										// pageSizeKc, then 4. A null or non-numeric value,
										// including the "-" placeholder, falls through to the next
										// source. A value like "4K" is cut to "4" before parsing.
										String pstop = (String)hpuxMemory.get("pagesizetop");
										if(pstop.indexOf("K")!=-1 || pstop.indexOf("Kbytes") != -1)
											pstop = pstop.substring(0,pstop.indexOf("K"));
										pSize = Long.parseLong(pstop);
									}
									catch(Exception nfe)
									{
										try{

											pSize = Long.parseLong((String)hpuxMemory.get("pageSize"));
										}
									catch(Exception nfe1)
										{
											try{

												pSize = Long.parseLong((String)hpuxMemory.get("pageSizeKc"));
											}
										catch(Exception nfe2)
											{
												pSize = 4; 
											}
									}
										
									}
								  AMLog.serverOut("HOSTRESOURCES:resourceName::::"+resourceName+"  =====>pSize::::"+pSize);
								  				long fMem = Long.parseLong((String)hpuxMemory.get("freeMemory"));
												
												// Integer division runs before the multiply, so the
												// free count is cut to whole multiples of 1024
												// before scaling. With pSize 4 and fMem 262144, free
												// = 4 * 256 = 1024. That puts it on the same scale
												// as avail after avail's own division by 1024.
												long free = pSize*(fMem/1024) ;
												String availStr = (String)hpuxMemory.get("availMemory");
												if(availStr == null || availStr.trim().length() == 0) {
													availStr = (String)hpuxMemory.get("availMemory_2");
													try{
														// availMemory_2 is scaled up by 1024 first so both
														// totals go through the same division below. An
														// unparsable value becomes "", and the parse below
														// then throws into the outer catch.
														availStr = String.valueOf(Long.parseLong(availStr)*1024);
													}catch(Exception ex)
													{
														availStr = "";
													}
												}
												long avail = Long.parseLong(availStr);
												avail = avail/1024;
												// Worked numbers: availMemory 8388608 gives avail
												// 8192. With free 1024, the percentage is (7168 *
												// 100) / 8192 = 87 after integer truncation, and
												// memUsedMB is 7168. An avail of 0 throws
												// ArithmeticException, which the outer catch
												// handles.
												memUsedPercent = ((avail-free)*100)/avail;
												memUsedMB =  (avail-free);  

												currentResultOneOfMany.setEntity("PhysicalMemUtilization");
												currentResultOneOfMany.setCategory("Memory Utilization");
												// Non-positive percentages are stored as 0 with no
												// threshold applied. Values above 100 are capped.
												// Threshold 0x5AC is applied only on the positive
												// branch.
												if(memUsedPercent<=0)
												{
													memUsedPercent = 0;
													currentResultOneOfMany.setCurValue(memUsedPercent);
													applnDataForEntity.add(currentResultOneOfMany);
												}else{
												  if(memUsedPercent > 100)
													  memUsedPercent = 100;
														currentResultOneOfMany.setCurValue(memUsedPercent);
														applnDataForEntity.add(currentResultOneOfMany);
														apply.applyThreshold(resourceId, 0x5AC, memUsedPercent, Long.parseLong(dcTime));
												     }

													HostDataCollected currentResultTemp=new HostDataCollected();
													currentResultTemp.setEntity("PhysicalMemUtilization");
													currentResultTemp.setCategory("Memory Utilization-MB");
													currentResultTemp.setResourceName(resourceName);
													currentResultTemp.setComponentName(componentName);
													currentResultTemp.setCollectionTime(Long.parseLong(dcTime));
													if(memUsedMB<=0)
													{
														memUsedMB = 0;
														currentResultTemp.setCurValue(memUsedMB);
														applnDataForEntity.add(currentResultTemp);
													}else{
														currentResultTemp.setCurValue(memUsedMB); 
														applnDataForEntity.add(currentResultTemp);
													}

									  
										   // The percent and MB results are both returned here,
										   // bypassing the generic parse and threshold logic
										   // below. The base result now carries the Memory
										   // Utilization category, whichever HP-UX entity
										   // triggered the calculation.
										   return applnDataForEntity;
								}
                        else if((resourceType.equals("HP-UX")) && (entityobj.getEntityId().equals("PhysicalMemUtilization")))
                        {
                            String test = "Memory:";
                            lineNumber = getLineNumber(output, test);
                        }
                   
                        valueObtainedString = getValueForLineToken(lineNumber, tokenNumber, output);
                        
						
			        }
                   else {
                 		valueObtainedString = getValueForLineToken(lineNumber, tokenNumber, output);
                   }
                    // ZFSCache is rounded, so "12.5" gives 13. Any parse failure, including a null
                    // value, stores "0".
                    if (name.equals("ZFSCache")) {
						try{
							double d = Double.parseDouble(valueObtainedString);
							valueObtainedString = String.valueOf(Math.round(d));
						}
						catch(Exception ex){
							valueObtainedString = "0";
						}
                    }
                    if (entityobj.getEntityId().equals("ZonesPhysicalMemUtil")) {
                        AMLog.serverOut("HOSTRESOURCES : SOLARIS ZONE: Category:" + entityobj.getCategory() + "\t Memory Util: " + valueObtainedString);
                    }
					// "12.6%" gives 13. If the parse fails, the string is left as it is, and the
					// numeric parse below then ends the entity.
					if(resourceType.equals("Mac OS") && entityobj.getCategory().equals("CPU Utilization")){
						int idx = valueObtainedString.indexOf("%");
						if(idx != -1) {
							valueObtainedString = valueObtainedString.substring(0, idx);
						}
						try {
							float f = Float.parseFloat(valueObtainedString);
							long l = Math.round(f);
							valueObtainedString = String.valueOf(l);
						}
						catch(Exception e)
						{
							AMLog.serverErr("HOST RESOURCE MONITOR: Exception occurred while parsing CPU Utilzation output: Resource Id: "+resourceId+"  Entity: "+entityobj.getEntityId()+"  valueObtainedString: "+valueObtainedString);
						}
					}
					// Truncated at the dot: "1234.56" gives 1234.
					if(resourceType.equals("Linux") && entityobj.getEntityId().equals("IntrsPerSec")){
						int idx = valueObtainedString.indexOf(".");
						if(idx != -1) {
							valueObtainedString = valueObtainedString.substring(0, idx);
						}
					}

                    //Option parsing done only when the value field is present eg SarVm has no value fields as that has util and kbavail
					long value = -1;
				if (entityobj.doesOptionExist(name) && valueObtainedString != null) {
                        try {

                            String igoption = entityobj.getParseOption(name, 0);
                            if (igoption != null) {
                                valueObtainedString = parseOptionForString(name, valueObtainedString, 0, igoption);
                            }
                            String exoption = entityobj.getParseOption(name, 1);
                            if (exoption != null) {
                                valueObtainedString = parseOptionForString(name, valueObtainedString, 1, exoption);
                            }

                        } catch (Exception exe) {
                        }

                    }
					// A null value ends the entity. Only results already added by the memory
					// blocks above are returned.
					if (valueObtainedString == null) {
                        ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 1 O/P not compatible with configurations for host ")+ resourceName + " :" + entityobj.getCategory() + "-" + entityobj.getEntityId(), null);
                        return applnDataForEntity;
                    }
                    try {
                        // Zone memory units: "%" and "M" values are rounded. "G" values are
                        // multiplied by 1024 and then rounded, so "1.5G" gives 1536. "K" values
                        // are rounded and then integer-divided by 1024, so "2048K" gives 2 and
                        // "512K" gives 0.
                        if(name.equals("zonememutil"))
                        {
                           if(valueObtainedString.endsWith("%") || valueObtainedString.endsWith("M"))
                           {
                                  valueObtainedString = valueObtainedString.substring(0, valueObtainedString.length() - 1);
                                  double d = Double.parseDouble(valueObtainedString);
                                  valueObtainedString = String.valueOf(Math.round(d));
                            }else if(valueObtainedString.endsWith("G")){
                                  valueObtainedString = valueObtainedString.substring(0, valueObtainedString.length() - 1);
                                  double d = Double.parseDouble(valueObtainedString);
                                  valueObtainedString = String.valueOf(Math.round(d*1024));
                            }
                            else if(valueObtainedString.endsWith("K"))
                           {
                                  valueObtainedString = valueObtainedString.substring(0, valueObtainedString.length() - 1);
                                  double d = Double.parseDouble(valueObtainedString);
                                  valueObtainedString = String.valueOf(Math.round(d)/1024);
                            }

                              
                        }
						   // AIX entitlement values are kept as raw strings in a user property and
						   // returned at once. They get no numeric parse, no clamp and no
						   // threshold.
						   if ((resourceType.equals("AIX")) && (entityobj.getCategory().equals("CPU Entitlement Usage") || entityobj.getCategory().equals("vCPU Ent Capacity"))) {                                                           
							 currentResultOneOfMany.setUserProperty(entityobj.getEntityId(), valueObtainedString);                    
							 applnDataForEntity.add(currentResultOneOfMany);
							 return applnDataForEntity;
                        } else value = Long.parseLong(valueObtainedString);                            
                         
                    } catch (NumberFormatException nfe) {
						
                        AMLog.serverErr("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : IN THE  CATCH OF NUMBER FORMAT EXCEPTION ================>For resourcename is ====>");
                        ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 O/P not compatible with configurations for host ")+ resourceName + " :" + entityobj.getCategory() + "-" + entityobj.getEntityId(), null);
                        return applnDataForEntity;
                    }
                    if (entityobj.getEntityId().equals("ZonesPhysicalMemUtil")) {
                        AMLog.serverOut("HOSTRESOURCES : SOLARIS ZONE: Category:" + entityobj.getCategory() + "  Memory Util [Long value]: " + value);
                    }
                    
					if(latestLinuxVersion){
						//this is done for buffers and cached introduced in the /proc/meminfo
						// for availabel memory,using MemFree in the default case but tried using 'available' attribute
						if(name != null && name.equalsIgnoreCase("Buffers"))
						{
							// The renamed keys are what the rewritten threshold expressions below
							// look up.
							name = name.replace("Buffers","BuffersAndCached");
						}
						if(name != null && name.equalsIgnoreCase("Cached"))
						{
							name = name.replace("Cached","available");
						}
					}
					 // Keys are field names after the Linux renames, and values are decimal long
					 // strings.
					 exprTable.put(name, Long.toString(value));
            }//end of namevalpairs loop

            if (entityobj.getEntityId().equals("ZonesPhysicalMemUtil")) {
                AMLog.serverOut("HOSTRESOURCES : SOLARIS ZONE: Category:" + entityobj.getCategory() + "  exprTable: " + exprTable);
            }

            long result = -1;
            if (entityobj.getApplyThresholdOver() != null && entityobj.getApplyThresholdOver() != "") {
                String applyThresholdOver = entityobj.getApplyThresholdOver();
                // Memory for HP-TRU64, FreeBSD and Mac OS was reported above. Returning here skips
                // the generic result and threshold handling for them, but only when an
                // applyThresholdOver expression is configured.
                if (skipSetCurValueForMemory == true) {
                    return applnDataForEntity;
                }
				if(latestLinuxVersion){
					//this is done for buffers and cached introduced in the /proc/meminfo
					if(applyThresholdOver.contains("Buffers + Cached"))
					{
						// This must match the key that Buffers was renamed to above; the rename
						// and this rewrite have to change together.
						applyThresholdOver = applyThresholdOver.replace("Buffers + Cached","BuffersAndCached");
					}
					if("PhysicalMemUtilization".equals(entityobj.getEntityId()))
					{
						applyThresholdOver = checkForSkipCalculation(applyThresholdOver, entityobj.getCategory(), resourceId, resourceType);
					}
					if("AvailMem".equals(entityobj.getEntityId()))
					{
						// This replaces the configured expression entirely. It needs exprTable
						// entries named available (renamed from Cached above) and maxValue.
						applyThresholdOver = "(available / maxValue) * 100";
					}
				}
				if("AvailMem".equals(entityobj.getEntityId()))
					AMLog.debug("For resourceid "+resourceId+"applyThresholdOver is "+applyThresholdOver+" with exprTable = "+exprTable);
                // A -1 from evaluation ends the entity without adding the base result.
                result = evaluateExpression(applyThresholdOver, exprTable);
                if (result == -1) {
                    return applnDataForEntity;
                }

            }
            // With no applyThresholdOver expression, result is still -1 here, so the clamp below
            // stores 0.
            currentResultOneOfMany.setCurValue(result);
            if (result < 0) {
                result = 0;
                currentResultOneOfMany.setCurValue(0);
            }
            // Any caller value above -1, including 0, overrides the parsed AIX CPU figure; -1
            // means none was supplied. The override comes after the negative clamp and before the
            // cap at 100.
            if (resourceType.equalsIgnoreCase("AIX") && entityobj.getEntityId().equals("CPUUtilization") && aixCpuUtilFromLpar > -1) {
                result = aixCpuUtilFromLpar;
                currentResultOneOfMany.setCurValue(result);
            }
            // Only CPU Utilization entities other than RunQueue, BlockedProcess and IntrsPerSec
            // are capped at 100.
            if (!entityobj.getCategory().equals("Memory Utilization-MB") && !entityobj.getCategory().equals("System Load") && entityobj.getCategory().equals("CPU Utilization") && !entityobj.getEntityId().equals("RunQueue") && !entityobj.getEntityId().equals("BlockedProcess") && !entityobj.getEntityId().equals("IntrsPerSec") && result > 100) {
                result = 100L;
                currentResultOneOfMany.setCurValue(100L);
            }
            // Availability thresholds are applied here. The block below covers only CPU and Memory
            // Utilization, so other categories are added without a threshold call.
            if (entityobj.getCategory().equals("Availability")) {
                apply.applyThreshold(resourceId, this.getAttributeId(entityobj.getEntityId(), resourceType), result, Long.parseLong(dcTime));
            }
            int attributeId = getAttributeId(entityobj.getEntityId(), resourceType);

            thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceId + "_" + attributeId);

            // Applies percent CPU and memory thresholds. MB results are excluded, as is HP-UX
            // 0x5AC, which the HP-UX memory block above applies. WMI VirtualMemUtilization is
            // excluded too. Process details are attached only when checkAlert returns true.
            if (!entityobj.getCategory().equals("Memory Utilization-MB") && (entityobj.getCategory().equals("CPU Utilization") || entityobj.getCategory().equals("Memory Utilization")) && !(resourceType.equals("HP-UX") && entityobj.getCategory().equals("Memory Utilization") && attributeId == 0x5AC) && !("WMI".equalsIgnoreCase(mode) && "VirtualMemUtilization".equals(entityobj.getEntityId()))) {
                
				if (checkAlert(resourceId, attributeId, result, thresholdInfo)) {
                    Vector toreturn = new Vector();
                    // This path uses the processVector argument. The FreeBSD and Mac OS memory
                    // blocks use the processvector field instead.
                    Vector parseProcessVec = parseVector(processVector, toreturn,resourceType,mode);
 
                    boolean isCPU = false;
                    if (entityobj.getCategory().equals("CPU Utilization")) {
                        isCPU = true;
                    }
                    if ((resourceType.startsWith("Windows") || resourceType.startsWith("windows")) && entityobj.getEntityId().equals("CPUUtilization")) {
                    	AMLog.serverOut("HostResource ResourceName : " + resourceName + " resourceType :" + resourceType + " CPU Utilisation :" + result + " Total_CPU:" + Math.round(Double.parseDouble(total_cpu)));
                        // checkAlert above already ran on the counter value. Only the value
                        // reported and passed to the threshold is replaced by the rounded
                        // total_cpu, e.g. "37.6" gives 38.
                        if (DBUtil.getGlobalConfigValueasBoolean("am.wmi.total.cpu.process") && "WMI".equalsIgnoreCase(mode)) {
                            // report the total CPU value in place of the performance counter value
                            result = Math.round(Double.parseDouble(total_cpu));
                            currentResultOneOfMany.setCurValue(result);
                        }
                    }
                    // HP-UX and HP-TRU64 use the getProcess overload that also takes the resource
                    // type.
                    if ((resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("HP-TRU64"))) {
                        apply.applyThreshold(resourceId, attributeId, result, Long.parseLong(dcTime), getProcess(resourceName, resourceId, parseProcessVec, true, true, resourceType, false, isCPU));
                    } else {
                        apply.applyThreshold(resourceId, attributeId, result, Long.parseLong(dcTime), getProcess(resourceName, resourceId, parseProcessVec, true, isCPU));
                    }
                } else {
                    apply.applyThreshold(resourceId, attributeId, result, Long.parseLong(dcTime));
                }

            }
            applnDataForEntity.add(currentResultOneOfMany);
        } //end of try for number format
        catch (Exception enEx) {
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception while process the output ") + entityobj.getCategory() + ApplnMonitorUtil.getString(" and entity") + entityobj.getEntityId() + ApplnMonitorUtil.getString(" for resource ") + confProps.getProperty("resourceName"), enEx);
            alreadyconfigured.remove(confProps.getProperty("resourceName"));
        }
        return applnDataForEntity;
	}
	private void cacheAttributeData(int resId, int attributeId, String data)
	{
		String attrDisplayName = null;
		String unitName =  null;
		// Only these attribute ids get a display name and a "%" unit, and every other id passes
		// nulls to the cache.
		if((attributeId == 1932) || (attributeId == 1972) || (attributeId == 702) || (attributeId == 40603) || (attributeId == 1202) || (attributeId == 1302) || (attributeId == 1652))
		{
			attrDisplayName = "Physical Memory Utilization";
			unitName = "%";
		}
		AMAttributesCache.setcustomMsgAttrValues(resId, attributeId, data, attrDisplayName, unitName);
	}
	private Properties getMacMemory(String meminfo)
	{
		Properties toreturn = new Properties ();
		Vector v = new Vector ();
		v.add (meminfo);
		// The presence of "wired)," selects the used/unused layout; any other text, including
		// null, goes to the active/inactive/wired/free layout.
		if((meminfo != null) && (meminfo.indexOf("wired),") != -1))
		{
			long used = 0;
			int usedColumn = getColumnForParsing (1, "used", v);
			if(usedColumn != -1)
			{
				// In this output the number comes before its label, so the value sits one column
				// to the left, e.g. "100M used, 400M unused." gives 100M used, 400M unused and 20%
				// usage.
				used = convertToBytes (getValueForLineToken (1, usedColumn - 1, v));
			}
			long unused = 0;
			int unusedCol = getColumnForParsing (1, "unused.", v);
			if(unusedCol != -1)
			{
				unused = convertToBytes (getValueForLineToken (1, unusedCol - 1, v));
			}
			if((used+unused) != 0)
			{
				long usePercentage = (used*100)/(used+unused);
				// Clamped so the stored percentage never exceeds 100.
				if(usePercentage > 100) {
					usePercentage = 100;
				}
				toreturn.setProperty("used", String.valueOf(usePercentage));
			}
			long usedmb = used / (1024*1024);
			toreturn.setProperty ("usedmb", String.valueOf(usedmb));
			AMLog.serverOut("Class : HostResourceMonitor || method : getMacMemory || used : "+used+" unused : "+unused+" meminfo : "+meminfo);
		}
		else
		{
				long wired =0;
				int wiredcolumn = getColumnForParsing(1,"wired,",v);
				if (wiredcolumn != -1)
				{
					wired = convertToBytes (getValueForLineToken (1, wiredcolumn - 1, v));
				}
				long active = 0;
				int activecolumn =  getColumnForParsing (1,"active,", v);
				if (activecolumn != -1)
				{
					active = convertToBytes (getValueForLineToken (1, activecolumn - 1, v));
				}
				long inactive = 0;
				int inactivecol = getColumnForParsing (1,"inactive,", v);
				if (inactivecol != -1)
				{
					inactive = convertToBytes (getValueForLineToken (1, inactivecol - 1, v));
				}
				long free = 0;
				int freecol = getColumnForParsing (1,"free", v);
				if (freecol != -1)
				{
					free = convertToBytes (getValueForLineToken (1, freecol - 1, v));
				}
				// Wired memory is counted as free here, so active 300M, inactive 100M, wired 100M
				// and free 500M give 400 of 1000, which is 40%.
				long used = active + inactive;
				free = free + wired;
				
				if((used+free) != 0)
				{
					long use = (used*100)/(used+free);
					toreturn.setProperty("used", String.valueOf(use));
				}
				long usedmb = used / (1024*1024);
				toreturn.setProperty ("usedmb", String.valueOf(usedmb));
		}
		return toreturn;
	}
	
	private Properties getOpenBSDMemory(String meminfo)
	{
		Properties toreturn = new Properties ();
		Vector v = new Vector ();
		v.add (meminfo);
		long free = 0;
		String used = "";
		long usedLong = 0;
		int totColumn = getColumnForParsing (1, "Free:", v);
		int totColumn1 = getColumnForParsing (1, "Real:", v);

		if(totColumn != -1)
		{
			// Here the value follows its label, so the next column is read, which is the reverse
			// of the Mac and FreeBSD parsers.
			free = convertToBytes (getValueForLineToken (1,totColumn + 1, v));
		}
		if(totColumn1 != -1)
		{
			used = getValueForLineToken(1,totColumn1 + 1, v);
			if(used.indexOf("/") != -1)
			{
				// Only the part after the "/" in the "Real:" value is used as the byte count.
				used = used.substring(used.indexOf("/")+1);
				usedLong = convertToBytes(used);
			}
		}
		// As on Mac, "used" is left unset when nothing was parsed.
		if((usedLong+free) != 0)
		{
			long use = (100*usedLong)/(usedLong+free);
			toreturn.setProperty ("used", String.valueOf(use));
		}
		long usedmb = usedLong / (1024*1024);
		toreturn.setProperty ("usedmb", String.valueOf(usedmb));
		return toreturn;
	}
	private Properties getFreeBSDMemory(String meminfo)
	{
		Properties toreturn = new Properties ();
		Vector v = new Vector ();
		v.add (meminfo);
		long active = 0;
		int activecolumn = getColumnForParsing (1,"Active,", v);
		if (activecolumn != -1)
		{
			active = convertToBytes (getValueForLineToken (1, activecolumn - 1, v));
		}
		long inactive = 0;
		int inactivecol = getColumnForParsing (1,"Inact,", v);
		if (inactivecol != -1)
		{
			inactive = convertToBytes (getValueForLineToken (1, inactivecol - 1, v));
		}
		long wired = 0;
		int wiredcol = getColumnForParsing (1,"Wired,", v);
		if (wiredcol != -1)
		{
			wired = convertToBytes (getValueForLineToken (1, wiredcol - 1, v));
		}
		long cache = 0;
		int cachcol = getColumnForParsing (1,"Cache,", v);
		if (cachcol != -1)
		{
			cache = convertToBytes (getValueForLineToken (1, cachcol - 1, v));
		}
		long buffer = 0;
		int buffercol = getColumnForParsing (1,"Buf,", v);
		if (buffercol != -1)
		{
			buffer = convertToBytes (getValueForLineToken (1, buffercol - 1, v));
		}
		long free = 0;
		// "Free" is tried before "Free," so the label is found with or without a trailing comma.
		int freecol = getColumnForParsing (1,"Free", v);
		if(freecol == -1)
		{
			freecol = getColumnForParsing (1,"Free,", v);
		}
		if (freecol != -1)
		{
			free = convertToBytes (getValueForLineToken (1, freecol - 1, v));
		}
		long used = 0;
		// This global setting decides whether wired memory counts as used or as free, which
		// changes the reported percentage.
		if(DBUtil.getGlobalConfigValueasBoolean("am.freebsd.memory.used.with.wired"))
		{
			used = active + inactive + wired;
		}
		else
		{
			used = active + inactive;
			free = free + wired;
		}
		if((used+free) != 0)
		{
			long use = (used*100)/(used+free);
			toreturn.setProperty ("used", String.valueOf(use));
		}
		long usedmb = used / (1024*1024);
		toreturn.setProperty ("usedmb", String.valueOf(usedmb));
		AMLog.serverOut("HostResourceMonitor : getFreeBSDMemory() toreturn ==> "+toreturn);
		return toreturn;
	}
	private Properties getFreeBSDSwap(String swapinfo)
	{
		Properties toreturn = new Properties ();
		Vector v = new Vector ();
		v.add (swapinfo);
		long total = 0;
		int totalcol = getColumnForParsing (1,"Total,", v);
		if (totalcol != -1)
		{
			total = convertToBytes (getValueForLineToken (1, totalcol - 1, v));
		}
		long free = 0;
		int freecol = getColumnForParsing (1,"Free", v);
		if(freecol == -1)
		{
			freecol = getColumnForParsing (1,"Free,", v);
		}
		if (freecol != -1)
		{
			free = convertToBytes (getValueForLineToken (1, freecol - 1, v));
		}
		// A percentage is computed only when both the Total and Free labels are present. Otherwise
		// the value after the "/" of the "Swap:" token is stored as a byte count under "used", and
		// 0 is stored when it is absent.
		if((totalcol!= -1) && (freecol!= -1))
		{
			long use = (total != 0) ? (((total - free)*100)/total) : 0;
			toreturn.setProperty ("used", String.valueOf(use));
			long usedmb = (total - free) / (1024*1024);
			toreturn.setProperty ("usedmb", String.valueOf(usedmb));
		}
		else
		{
			int swapCol = getColumnForParsing(1,"Swap:", v);
			long swapVal = 0;
			long swapValmb = 0;
			if(swapCol != -1)
			{
				String swap = getValueForLineToken(1,swapCol+1,v);
				if(swap.indexOf("/") != -1)
				{
					swap = swap.substring(swap.indexOf("/")+1);
					swapVal = convertToBytes(swap);
					swapValmb = swapVal / (1024*1024);
				}
			}
			toreturn.setProperty ("used", String.valueOf(swapVal));
			toreturn.setProperty ("usedmb", String.valueOf(swapValmb));
		}
		return toreturn;
	}
private Properties getTru64Memory(String meminfo)
	{
		Properties toreturn = new Properties ();
		Vector v = new Vector ();
		v.add (meminfo);
		long used = 0;
		long usedmb = 0;
		int realcolumn = getColumnForParsing (1, "Real:", v);

		if(realcolumn != -1)
		{
			String mem = "";
			String act = "";
			String tot = "";
			mem = getValueForLineToken(1,realcolumn + 1,v);
			// The "Real:" value is expected as "active/total". Any other shape leaves both parts
			// empty.
			StringTokenizer st = new StringTokenizer(mem,"/");
			if(st.countTokens() == 2)
			{
				act = st.nextToken(); // active memory.
				tot = st.nextToken(); // total memory.
			}
			usedmb = (convertToBytes(act))/(1024 * 1024);
			used = (convertToBytes(tot) != 0) ? (100*(convertToBytes(act)))/convertToBytes(tot) : 0;
		}
		toreturn.setProperty ("used", String.valueOf(used));
		toreturn.setProperty ("usedmb", String.valueOf(usedmb));
		return toreturn;
	}
	/**
	 * Parses a size that is either a plain byte count or a number with a G, K or M suffix in
	 * powers of 1024, e.g. "2G" gives 2147483648 and "512K" gives 524288. A suffixed value that
	 * still fails to parse gives -1, and a value with no recognised suffix gives 0.
	 */
	private long convertToBytes(String value)
	{
		long toreturn = 0;
		try
		{
			toreturn = Long.parseLong (value);
			return toreturn;
		}
		catch(Exception e)
		{
			// not a plain number, check for a unit suffix
			if(value.endsWith("G"))
			{
				String temp = value.substring(0, value.indexOf("G"));
				try
				{
					toreturn = (long)(Double.parseDouble (temp) * 1024 * 1024 * 1024);
					return toreturn;
				}
				catch (Exception e2)
				{
					e2.printStackTrace();
					return -1;
				}
			}
			else if(value.endsWith("K"))
			{
				String temp = value.substring(0, value.indexOf("K"));
				try
				{
					toreturn = (long)(Double.parseDouble (temp) * 1024);
					return toreturn;
				}
				catch (Exception e2)
				{
					e2.printStackTrace();
					return -1;
				}
			}
			else if(value.endsWith("M"))
			{
				String temp = value.substring(0, value.indexOf("M"));
				try
				{
					try
					{
						toreturn = Long.parseLong (temp);
					}
					catch(Exception e2)
					{
						// For M only, a decimal value such as "1.5M" keeps just the integer part
						// before the dot, so it counts as 1M, which is 1048576 bytes.
						temp = value.substring(0, value.indexOf("."));
						toreturn = Long.parseLong (temp);
					}
					toreturn = toreturn * 1024 * 1024;
					return toreturn;
				}
				catch (Exception e2)
				{
					e2.printStackTrace();
					return -1;
				}
			}
			else
			{
				// no recognised unit, so return 0
				return toreturn;
			}
		}
	}
	/**
	 * Returns the 1-based number of the first line whose first token equals match, or -1.
	 */
	private int getLineNumber(Vector stream, String match)
	{
		int linenumber = -1;
		int size = stream.size();
		if(stream.size() == 0)
		{
			return linenumber;
		}
		for (int i = 0; i < size; i++)
		{
			String fromOutput = (String) stream.elementAt (i);
			StringTokenizer outTok = new StringTokenizer (fromOutput);
			int tokens = outTok.countTokens(); 
			if(tokens > 0)
			{
				String temp = outTok.nextToken();
				if(temp.equals(match))
				{
					return (i+1);
				}
			}
		}
		return linenumber;
	}
	/**
	 * Returns true only when the first line does not contain match. An empty or null output, or
	 * any exception, gives false.
	 */
	private boolean isLatestLinuxVersion(Vector output, String match)
	{
		try
		{
			if (output == null || output.size() == 0)
			{
				AMLog.serverOut("isLatestLinuxVersion :: setting output is zero ");
				return false;
			}
			String fromOutput = (String) output.elementAt(0);

			if (fromOutput.indexOf(match) != -1)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (Exception ex)
		{
			AMLog.serverErr("Exception while setting latestLinuxVersion "+ex);
			ex.printStackTrace();
		}
		return false;
	}
	
	// Returns the 1-based number of the first line containing match anywhere, or -1
	private int getLineNumber1(Vector stream, String match)
	{
		int linenumber = -1;
		int size = stream.size();
		if(stream.size() == 0)
		{
			return linenumber;
		}
		for (int i = 0; i < size; i++)
		{
			String fromOutput = (String) stream.elementAt (i);
			if(fromOutput.indexOf(match) != -1)
			{
				return (i+1);
			}
		}
		return linenumber;
	}
	/**
	 * Returns the 1-based number of the first line holding a whitespace token equal to field, or
	 * -1 for a null or empty stream.
	 */
	private int getFieldLineNumber(Vector stream, String field)
	{
		int linenumber = -1;
		if(stream == null || stream.size()==0){
				return linenumber;				
		}
	    boolean flag = false;
		for (int i = 0; i < stream.size(); i++)
		{
			String fromOutput = (String) stream.elementAt (i);
		    StringTokenizer outTok = new StringTokenizer (fromOutput);
			while(outTok.hasMoreTokens())
			{
			    String temp = outTok.nextToken();
			    if(temp.equals(field))
				{
				    linenumber=(i+1);
					flag=true;
					break;
				}
			}
			if(flag)
				break;
		}
		return linenumber;
	}
	private int getColumnForParsing (int lineNumber, String colname, Vector stream){
		
		return getColumnForParsing (lineNumber, colname, stream, null, 1);
	}
	
	private int getColumnForParsing (int lineNumber, String colname, Vector stream, int matchingCount){
		
		return getColumnForParsing (lineNumber, colname, stream, null, matchingCount);
	}
	
	private int getColumnForParsing (int lineNumber, String colname, Vector stream, String appendStr)
	{

		return getColumnForParsing(lineNumber, colname, stream, appendStr, 1);
	}
	
	/**
	 * Both lineNumber and the returned column are 1-based. Returns the column of the
	 * matchingCount-th whitespace token equal to colname, or to colname+appendStr when appendStr
	 * is set. Returns -1 if the line is absent or there are too few matches.
	 */
	private int getColumnForParsing (int lineNumber, String colname, Vector stream, String appendStr, int matchingCount)
	{
		String fromOutput = null;
		int noOfTimesMatched = 0;
		if (stream.size () >= lineNumber && lineNumber >= 0)
		{
			fromOutput = (String) stream.elementAt (lineNumber - 1);	//(lineNumber - 1); since the Vector contains the lines from 0 to <number of lines - 1>
		}
		else
		{
			ApplnLogManager.APPLNERR.fail (ApplnMonitorUtil.getString ("HR Line less  ") + stream.size () + " < " + lineNumber + ApplnMonitorUtil.getString (" for "), null);
			return -1;
		}
		StringTokenizer outTok = new StringTokenizer (fromOutput);
		boolean columnexists = false;
		int i = 0, tokens = outTok.countTokens ();
		for (i = 1; i <= tokens; i++)							//i<=tokens since the columns start from 1
		{
			String temp = outTok.nextToken ();
			if (temp.equals (colname)){
				++noOfTimesMatched;
				if(noOfTimesMatched == matchingCount){
					columnexists = true;
					break;
				}
			}
			if (appendStr != null)
			{
				if (temp.equals (colname + appendStr))
				{
					++noOfTimesMatched;
					if(noOfTimesMatched == matchingCount){
						columnexists = true;
						break;
					}
				}
			}
		}

		if (columnexists)
		{
			return i;
		}
		else
		{
			return -1;
		}
	}
// Overloaded method with default value 1 for driveType
	public int insertAMMO(String moname, int resourceId)
	{
		return insertAMMO(moname,resourceId,1);
	}
	public int insertAMMO (String moname, int resourceId, int driveType)
	{
		int id = -1;
		try
		{
			// A name already present in HostUtil returns its stored id without touching the
			// database.
			if((id = HostUtil.getResourceId(moname)) != -1)
				return id;
			// The entity is the text after the last ':', or the whole name when there is none.
			String entity = moname.substring(moname.lastIndexOf(":")+ 1);
			AMLog.serverOut("HOSTRESOURCES : insertAMMO Method : the expression values is ================>" + "For moname is ====>" + moname + "=========> entity====>" + entity);
			if (entity.startsWith("NetInterface") || (moname.indexOf(":NetInterface ") != -1))
			{
				id =  DataCollectionDBUtil.CheckandinsertAMMO (moname, "NetInterface", moname, resourceId, true, true);
			}
			else
			{
				if (entity.startsWith("Page Space"))
				{
					id =  DataCollectionDBUtil.CheckandinsertAMMO (moname, "Page Space", moname, resourceId, true, true);
				}
				else if( entity.startsWith("Disk IO Stats"))
				{
					id =  DataCollectionDBUtil.CheckandinsertAMMO (moname, "Disk IO Stats", moname, resourceId, true, true);
				}
				else
				{
					// Any name not matched as a net interface, page space or disk IO entry is
					// looked up and created as a Disk resource under resourceId.
					String qry = "select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME=? and AM_ManagedObject.TYPE='Disk'";
					if (DBQueryUtil.getDBType ().equals ("mysql"))
					{
						// On MySQL the extra BINARY comparison makes the name match
						// case-sensitive, and the same name is bound to both placeholders.
						qry = "select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME =? and binary AM_ManagedObject.RESOURCENAME =? and AM_ManagedObject.TYPE='Disk'";
					}
					PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(qry);
					ResultSet rs = null;
					try
					{
						ps.setString(1, moname);
						if (DBQueryUtil.getDBType ().equals ("mysql"))
						{
							ps.setString(2, moname);
						}
						rs = AMConnectionPool.executeQuery(ps);
						if(rs.next())
						{
							id = Integer.parseInt(rs.getString(1));
						}
						else
						{
							AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
							AMManagedObject ammo = new AMManagedObject();
							ammo.setRESOURCENAME(moname);
							ammo.setType("Disk");
							try{
								// For disk utilization names carrying a label, the display name
								// drops "Label:" and the two characters before it.
								if(moname.contains(":DiskUtilization-") && moname.contains("Label:")){
									moname = moname.substring(0,moname.indexOf("Label:")-2);
								}
							}
							catch(Exception e){
								e.printStackTrace();
							}
							ammo.setDISPLAYNAME(moname);
							ammo.setDESCRIPTION("Disk partition for Node is added");
							dao.create(ammo);
							id = ammo.getRESOURCEID();
							AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
							String resType = DBUtil.getResourceType(String.valueOf(resourceId));
							attributesAdder.addInterDependentAttributes(id, false, resType);
							DBUtil.insertParentChildMapper(resourceId,id);
							attributesAdder.addDependentAttributes(resourceId, id);

							// Record drive types 2 and 3 in AM_HOST_DRIVETYPE
							if(driveType == 2 || driveType == 3)
							{
								PreparedStatement ps1 = null;
								qry = "insert into AM_HOST_DRIVETYPE(HOSTID,DRIVEID,DRIVETYPE) values(?,?,?)";
								try
								{
									ps1 = AMConnectionPool.getPreparedStatement(qry);
									ps1.setInt(1,resourceId);
									ps1.setInt(2,id);
									ps1.setInt(3,driveType);
									AMConnectionPool.executeUpdateStmt(ps1);
								}
								catch(Exception ex)
								{
									ex.printStackTrace();
								}
								finally
								{
									try
									{
										AMConnectionPool.closePreparedStatement(ps1);
									}
									catch(Exception ex)
									{
										ex.printStackTrace();
									}
								}
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						try
						{
							AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
						}
						catch(Exception rsexc)
						{
							rsexc.printStackTrace();
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// An id of -1 from any failure is returned to the caller and never cached.
		if(id != -1)
		{
			HostUtil.setResourceId(moname,id);
		}
		return id;
	}

	
public void getNetworkAdapter(List<List<String>> networkAdapter,int resourceId, Properties hostProps,long coltime,StringBuffer hostErrorMsg){
		// Maps existing adapter resource names to display names. Every adapter seen in this
		// collection is removed from the map, so only adapters that have vanished reach
		// removeAdapter.
		Map<String, String> netAdapters = getNetworkAdapterInDB(resourceId);
		PreparedStatement na=null;
		try{
			//insert adapter
			na = AMConnectionPool.getConnection().prepareStatement("insert into AM_NETWORKADAPTER(ADAPTERID, COLLECTIONTIME, STATUS, NETENABLED) values (?, ?, ?, ?)");
			AMThresholdApplier apply = new AMThresholdApplier();
			for (List<String> temp : networkAdapter) {
				
					long netAdapterId = -1;
					String moName = new StringBuilder(hostProps.getProperty("resourceName")).append(":NetAdapter-").append(temp.get(0)).toString();
					if (netAdapters.containsKey(moName)){
						netAdapterId = getresourceID(moName,"NetAdapter");
						// to update the displayname.
						if(!temp.get(1).equalsIgnoreCase(netAdapters.get(moName))){							
							PreparedStatement ps = null;
							try{
								ps = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_ManagedObject SET DISPLAYNAME=? WHERE RESOURCEID=?");
								ps.setString(1, temp.get(1));
								ps.setLong(2, netAdapterId);
								ps.executeUpdate();
							}catch(Exception e){
								e.printStackTrace();
							}finally{
								AMConnectionPool.closePreparedStatement(ps);
							}
						}
						netAdapters.remove(moName);
					}else{
						netAdapterId = DataCollectionDBUtil.CheckandinsertAMMO(moName, "NetAdapter", temp.get(1),resourceId,true);
					}
					// Neither the lookup nor the creation produced an id. The adapter is skipped
					// so no row is inserted for -1.
					if(netAdapterId == -1 ){
						AMLog.serverOut("HostResourceMonitor::getNetworkAdapter:Resourcename: "+hostProps.getProperty("resourceName")+" , resourceId: "+resourceId+"::Error creating MO for new network Adapter for adapter:"+temp);
						continue;
					}
					// Each adapter has its own catch. A non-numeric status in temp.get(2), which
					// throws NumberFormatException, or a failed insert loses only that adapter.
					try {
						na.setLong(1, netAdapterId);
						na.setLong(2, coltime);
						int status_value = Integer.parseInt(temp.get(2));
						String status = "";
						// Codes 0 to 12 map to text. Any other value, including a negative one, is
						// stored as "Not Defined".
						switch (status_value) {
							case 0: status = "Disconnected"; break;
							case 1: status = "Connecting"; break;
							case 2: status = "Connected"; break;
							case 3: status = "Disconnecting"; break;
							case 4: status = "Hardware not present"; break;
							case 5: status = "Hardware disabled"; break;
							case 6: status = "Hardware malfunction"; break;
							case 7: status = "Media disconnected"; break;
							case 8: status = "Authenticating"; break;
							case 9: status = "Authentication succeeded"; break;
							case 10: status = "Authentication failed"; break;
							case 11: status = "Invalid Address"; break;
							case 12: status = "Credentials Required"; break;
							default: status = "Not Defined"; break;
						}
						na.setString(3, status);
						String netEnabled = "Not Defined";
						if (temp.get(3) != null ){
							netEnabled = temp.get(3);
						}
						na.setString(4, netEnabled);
						na.executeUpdate();
						// Threshold patterns are matched against the status text, not the numeric
						// code, so configured patterns must use these strings.
						apply.applyPatternMatcher((int)netAdapterId, 766, status, coltime, FormatUtil.getString("am.servermonitor.adapter.status", new String[]{status}));
						apply.applyPatternMatcher((int)netAdapterId, 767, netEnabled, coltime, FormatUtil.getString("am.servermonitor.adapter.netstatus", new String[]{netEnabled}));
					}catch(Exception e){
						e.printStackTrace();
					}
			}
			
			// Adapters still left in the map were not found in the present collection.
			HostAttrbOutputProcess.removeAdapter(netAdapters, resourceId, (String)hostProps.get("OSTYPE"), hostErrorMsg);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(na);
		}

}


public  void getFirewallStatus(List<List<String>> firewallStatusList,int resourceId, Properties hostProps,long coltime){
	Map <String, String> dbFirewallStatus = getFirewallStatusInDB(resourceId);
	try {
		AMThresholdApplier apply = new AMThresholdApplier();
		for (List<String> networkStatusList : firewallStatusList) {			
			HashMap currentNetworkStatus = new HashMap();
			long firewallNetID = -1;
			String moName = new StringBuilder(hostProps.getProperty("resourceName")).append(":Firewall-").append(networkStatusList.get(0)).toString();
			if(dbFirewallStatus.containsKey(moName)){
				firewallNetID = getresourceID(moName, "Firewall");
			}else{
				// Creation is serialized on this instance so that concurrent calls on the same
				// monitor do not both insert the same firewall object.
				synchronized (this) {
					firewallNetID = DataCollectionDBUtil.CheckandinsertAMMO(moName, "Firewall", networkStatusList.get(0),resourceId,true);				
				}
			}
			if(firewallNetID == -1 ){
				AMLog.serverOut("HostResourceMonitor | getFirewallStatus | ResourceName: "+hostProps.getProperty("resourceName")+" , resourceId: "+resourceId+"::Error creating MO for new Firewall Network:"+networkStatusList);
				continue;
			}
			// The map key and the attribute id passed to applyPatternMatcher are the same value.
			currentNetworkStatus.put("9648", networkStatusList.get(1));
			DBUtil.insertHostConfigurationDetails(currentNetworkStatus, (int)firewallNetID, coltime, false);
			apply.applyPatternMatcher((int)firewallNetID, 9648, networkStatusList.get(1), coltime,"");
		}
	} catch (Exception e) {
		AMLog.serverErr("HostResourceMonitor | getFirewallStatus | ResourceName: "+hostProps.getProperty("resourceName")+" , resourceId: "+resourceId+"::Exception occured while inserting firewall status into the table "+e.getMessage());
		e.printStackTrace();
	}
}

/**
 * Keys are trimmed resource names. On SQLException the map comes back empty or partly filled, and
 * the entries that are missing are then handled as new objects.
 */
private Map<String, String> getFirewallStatusInDB(int resourceId) {
	Map<String, String> toReturn = new HashMap<String, String>();
	ResultSet result = null;
	PreparedStatement psQuery=null;
	try {
		psQuery=AMConnectionPool.getConnection().prepareStatement("select RESOURCENAME,DISPLAYNAME from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID=? and "
				+ "AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.childid and AM_ManagedObject.TYPE='Firewall' group by RESOURCENAME,DISPLAYNAME");
		psQuery.setLong(1, resourceId);
		result = psQuery.executeQuery();
		while (result.next()) {
			toReturn.put(result.getString("RESOURCENAME").trim(), result.getString("DISPLAYNAME").trim());
		}
	} catch (SQLException e) {
		AMLog.serverErr("HostResourceMonitor | getFirewallStatusInDB | ResourceID: "+resourceId+"::Exception occured While getting firewall status from DB | "+e.getMessage());
		e.printStackTrace();
	} finally {
		AMConnectionPool.closeResultSet(result);
		AMConnectionPool.closePreparedStatement(psQuery);
	}
	return toReturn;
}

	
/**
 * Has the same shape as getFirewallStatusInDB, but for NetAdapter children. On SQLException it
 * returns an empty or partial map.
 */
public static Map<String , String> getNetworkAdapterInDB(int resourceId) {
		Map<String, String> toReturn = new HashMap<String, String>();
		ResultSet result = null;
		try {
			result = AMConnectionPool.executeQueryStmt("select RESOURCENAME,DISPLAYNAME from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID=" +resourceId	+" "+
		    "and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.childid and AM_ManagedObject.TYPE='NetAdapter' group by RESOURCENAME,DISPLAYNAME");
			while (result.next()) {
				toReturn.put(result.getString("RESOURCENAME").trim(), result.getString("DISPLAYNAME").trim());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(result);
		}
		return toReturn;
	}
/**
 * The host counts as having configured processes when getConfiguredProcessForHost returns at least
 * one entry.
 */
public String getProcess( String resourceName,int resourceId , Vector processVector){
	Vector configuredprocesses = getConfiguredProcessForHost(resourceId);
	if(configuredprocesses.size()>0){
		return getProcess(resourceName, resourceId, processVector,true, false);
	}
	else{
		return getProcess(resourceName, resourceId, processVector,false, false);
	}
}
		
public String getProcess( String resourceName,int resourceId , Vector processVector, boolean isProcConfigured, boolean isCPU){
	return getProcess( resourceName,resourceId , processVector,isProcConfigured,false, null, false, isCPU);	
}
		
	
/**
 * @param resourceName
 *            : name of the host the process has to fetched
 * @param resourceId
 *            : resource Id of the host
 * @param processVector
 *            : vector containing process of the hostname
 * @param isProcConfigured
 *            : true if the process for the host has been configured
 * @return the process for the host formatted as <code>HTML</code> format
 */
public String getProcess( String resourceName,int resourceId , Vector processVector, boolean isProcConfigured,boolean memValToBeUsed, String resourceType, boolean zombieProcessFlag, boolean isCPU){
	boolean flag = false;
	String toReturn= "";
	 try{
		 // When no name is given, it is read from AM_ManagedObject and flag is set. The flag is
		 // passed on to getProcessList.
		 if(resourceName == null){
			 flag = true;
				AMConnectionPool.getInstance();
				String query = "Select RESOURCENAME from AM_ManagedObject where RESOURCEID="+resourceId;
				ResultSet result = AMConnectionPool.executeQueryStmt(query);
				if(result.next()){
					resourceName = result.getString(1);
				}
				AMConnectionPool.closeStatement(result);
			}
			Properties memProps = new Properties();
			if(memValToBeUsed) {
				ResultSet rs = null ;
				try {
					String memInMB = null, memPercent = null;
					String dbType = DBQueryUtil.getDBType();
					// MySQL and PostgreSQL use LIMIT and other databases use TOP, so only the
					// latest row is fetched.
					if(dbType.equalsIgnoreCase("mysql") || dbType.equalsIgnoreCase("pgsql")){
						rs = AMConnectionPool.executeQueryStmt("SELECT PHYMEMUTILMB,PHYMEMUTIL FROM HostCpuMemDataCollected WHERE RESOURCEID="+resourceId+" ORDER BY COLLECTIONTIME DESC LIMIT 1 ");
					} else {
						rs = AMConnectionPool.executeQueryStmt("SELECT TOP 1 PHYMEMUTILMB,PHYMEMUTIL FROM HostCpuMemDataCollected WHERE RESOURCEID="+resourceId+" ORDER BY COLLECTIONTIME DESC ");
					}
					if(rs.next()) {
						memInMB = rs.getString("PHYMEMUTILMB");
						memPercent = rs.getString("PHYMEMUTIL");
					}
					// memProps stays empty unless both values are present.
					if(memInMB != null && memPercent != null) {
						memProps.setProperty("memInMB", memInMB);
						memProps.setProperty("memPercent", memPercent);
					} else {
						AMLog.serverOut(" MEMPROPS for the resource "+resourceName+" resourceId "+resourceId+" memInMB "+memInMB+" memPercent "+memPercent);
					}
					AMLog.serverOut(" MEMPROPS for the resource "+resourceName+" resourceId "+resourceId+" memProps "+memProps);
				}catch(Exception ex){
					AMLog.serverErr(" Exception while fetching memProps for the resource "+resourceId);
					ex.printStackTrace();
				} finally {
					try {
						if(rs != null) {
							AMConnectionPool.closeStatement(rs);
						}
					}catch(Exception exc) {
						exc.printStackTrace();
					}
				}
			}
			
			// A non-empty vector is used only when processes are configured. An empty or null
			// vector is replaced by live data from dcApi. A non-empty vector with isProcConfigured
			// false matches neither branch and yields "".
			if (isProcConfigured && processVector != null && !processVector.isEmpty()) {
				if(memValToBeUsed) {
					toReturn= GenURLForHTML.getProcessList(processVector,resourceName, flag, memProps, resourceType, zombieProcessFlag, isCPU);
				} else {
					toReturn= GenURLForHTML.getProcessList(processVector,resourceName, flag, zombieProcessFlag, isCPU);
				}
			} 
			else if (processVector == null || processVector.isEmpty()) {
					HostDetails host = (HostDetails) dcApi.getCollectData(resourceName, "HOST");
		    		Vector process = getRunningProcessInHost(host);
		        	if(memValToBeUsed) {
		        		toReturn= GenURLForHTML.getProcessList( process, resourceName, flag, memProps, resourceType, zombieProcessFlag, isCPU);
		        	} else {
		        		toReturn= GenURLForHTML.getProcessList( process, resourceName, flag, zombieProcessFlag, isCPU);
		        	}
			}
			return toReturn;
	}
	catch(Exception e){
			e.printStackTrace();
		}
		return toReturn;
	
}

/**
 * Returns true in two cases. The first is when the value meets the critical condition and the
 * latest event for resourceId_attributeid does not already have severity 1. The second is when the
 * global warning flag is on, the value meets the warning condition, and the latest severity is not
 * 4. The critical check runs first. Null or unparsable thresholds give false.
 */
public boolean checkAlert(int resourceId , int attributeid , long curValue , HashMap<String,String> thresholdResource ){
	boolean check = false ;
	try{
	int severity = -1 ;
	if (thresholdResource == null)
		return check ;
	long criticalLimit = Long.parseLong(thresholdResource.get("CRITICALTHRESHOLDVALUE"));
	long warningLimit = Long.parseLong(thresholdResource.get("WARNINGTHRESHOLDVALUE"));
	String criticalCondition = thresholdResource.get("CRITICALTHRESHOLDCONDITION");
	String warningCondition = thresholdResource.get("WARNINGTHRESHOLDCONDITION");
	HashMap<String, String> latestEvent = FaultUtil.getLatestEvent((resourceId+"_"+attributeid));
	if(latestEvent!=null){
		severity = Integer.parseInt(latestEvent.get("SEVERITY"));
	}
	AMThresholdApplier amThresholdApplier = new AMThresholdApplier() ;
	if (amThresholdApplier.doesThresholdMatch(curValue, criticalCondition, criticalLimit)) {
		if ( severity == -1 || ! ( severity == 1 )) {
			return true;
		}
	}
	if (DBUtil.getGlobalConfigValueasBoolean("am.server.warning.alert.processlist.enabled") && amThresholdApplier.doesThresholdMatch(curValue, warningCondition, warningLimit)) { 
		if (severity == -1 || ! ( severity == 4 )) {
			return true;
		}
	}
	}catch(Exception e){
		e.printStackTrace();
		return false;
	}
	return check ;
}
/**
 * Returns {RESOURCEID, DCSTARTED}. Both stay 0 when no row matches.
 */
public int[] getManagedObjectDetails(String name , String type) throws Exception {
	int[] moArr = new int[2];
	String query = "SELECT RESOURCEID , DCSTARTED FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCENAME=? AND AM_ManagedObject.TYPE=?";
	ResultSet rs = null;
	PreparedStatement ps = null;
	try{
	 ps = AMConnectionPool.getPreparedStatement(query);
	 ps.setString(1,name);
	 ps.setString(2,type); 
	 rs = AMConnectionPool.executeQuery(ps);
	 if (rs.next()) {
         moArr[0] = rs.getInt(1);
         moArr[1] = rs.getInt(2);
         
     }
	}
	catch(SQLException sqe){
		throw sqe;
	}
	catch (NmsStorageException | UserTransactionException ex) {
		throw ex;
	} finally {
		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	}

	return moArr;
}

public int getresourceID(String name, String type) {
	return getresourceID(name,type,-1,false);
}

/**
 * Retrieves the resource id for the given resource name and type.
 */
public int getresourceID(String name, String type,int parentResourceId, boolean checkParentId) {
	int id = -1;
	ResultSet rs = null;
	PreparedStatement ps = null;
	try{
		// A cached id returns here, but the finally block still runs, so the parent mapping check
		// also happens on cache hits.
		id = HostUtil.getResourceId(name);
		if (id != -1) {
			return id;
		}
		else{
			// Any VM type, or an empty TYPE, matches, so a VM is found under whichever VM type it
			// was stored.
			if(type!=null && Constants.vmTypes.contains(type))//Manage VM under Host
				{
					String vmtypeStr = EnterpriseUtil.convertListToString(Constants.vmTypes);
					ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCENAME=? AND AM_ManagedObject.TYPE IN ("+vmtypeStr+",'')");
					ps.setString(1,name);
					rs = AMConnectionPool.executeQuery(ps);
					 if(rs.next()){
						 id = rs.getInt(1);
					 }
				}
			else{
				String qry = "select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME =? and AM_ManagedObject.TYPE=?";
				// Each branch forces a case-sensitive name match. MySQL adds a binary comparison
				// and so takes a third parameter, while MSSQL uses a case-sensitive collation.
				if (DBQueryUtil.getDBType().equals("mysql")) {
					qry = "select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME =? and binary AM_ManagedObject.RESOURCENAME =? and AM_ManagedObject.TYPE=?";
				} else if (DBQueryUtil.getDBType().equals("mssql")) {
					qry = "SELECT RESOURCEID FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCENAME COLLATE SQL_Latin1_General_CP1_CS_AS = ? AND AM_ManagedObject.TYPE=?";
				}					
			 ps = AMConnectionPool.getConnection().prepareStatement(qry);
			 
			 ps.setString(1,name);
			 if (DBQueryUtil.getDBType().equals("mysql")) {
				 ps.setString(2,name);
				 ps.setString(3,type);
			 }
			 else{
				 ps.setString(2, type);
			 }
			 rs = ps.executeQuery();
			 int i=0;Vector v = new Vector();
			 // When several rows match, id ends as the last one read.
			 while(rs.next()){
				 i++;
				 v.add(rs.getInt(1)+"");
				 id = rs.getInt(1);
			 }
			 // When more than one Disk row has the same name, all of them and their mappings are
			 // deleted and -2 is returned. This also happens when the delete fails, and the id is
			 // not cached.
			 if(type.equals("Disk") && i >1){
				 id = -1;
				 // Duplicate disk entries are removed
				 try{
					 AMConnectionPool.executeUpdateStmt("delete from AM_ManagedObject where "+DataCollectionControllerUtil.getCondition("RESOURCEID", v));
					 AMConnectionPool.executeUpdateStmt("delete from AM_RCAMAPPER where "+DataCollectionControllerUtil.getCondition("CHILDRESOURCEID", v));
					 AMConnectionPool.executeUpdateStmt("delete from AM_PARENTCHILDMAPPER where "+DataCollectionControllerUtil.getCondition("CHILDID", v));
					 HostUtil.deleteResourceIds(v);
					 return -2;
				 }catch(Exception e){
					 e.printStackTrace();
					 return -2;
				 }
			 }
		 
			}
	} 
	}
	catch(Exception e){
		e.printStackTrace();
	}
	finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			if (checkParentId && id != -1) {
				HostUtil.checkParentIdInMapperTable(parentResourceId, id);
			}
		}
	// Only ids found by the query are cached, and -1 is never stored.
	if(id != -1)	{
		HostUtil.setResourceId(name, id);
	}
	 return id;
}

	/**
	 * Maps an entity name and a host type to a numeric attribute id, first
	 * through the attribute cache and then through fixed per-platform
	 * fallback values. Returns -1 when no id is known.
	 */
	public int getAttributeId(String entityid, String type) {
		// -1 is the "not found" value. It is returned unchanged when neither the cache nor any
		// table below matches.
		int id          = -1;
		// The renamed copy is used only for the cache lookup; every fallback table below still
		// matches on the caller's original entityid, compared exactly and case-sensitively.
		String localEntityId = entityid;
		String strId = null;
		// Health and Availability have their own cache lookups by type. The per-type tables below
		// also give fixed ids for them when the cache returns nothing. entityid must not be null,
		// because it is dereferenced here.
		if (entityid.equals("Health")) {
			strId = AMAttributesCache.getHealthId(type);
		} else if( entityid.equals("Availability") ) {
			strId = AMAttributesCache.getAvailabilityId(type);
		} else {
			// Short names are matched here without regard to case and rewritten to the names the
			// cache is keyed by. Both VirtualMemUtilization and SwapMemUtilization become "Swap
			// Memory Utilization". Names not listed reach the cache unchanged.
			if(localEntityId.equalsIgnoreCase("PhysicalMemUtilization")) {localEntityId="Physical Memory Utilization";}
			else if (localEntityId.equalsIgnoreCase("AvailMem")) {localEntityId = "Available memory";}
			else if (localEntityId.equalsIgnoreCase("VirtualMemUtilization") || localEntityId.equalsIgnoreCase("SwapMemUtilization")) { localEntityId = "Swap Memory Utilization";}
			else if (localEntityId.equalsIgnoreCase("CPUUtilization")) {localEntityId = "CPU Utilization";}
			else if (localEntityId.equalsIgnoreCase("Free Physical Memory")) {localEntityId = "Free Physical Memory (MB)";}
			else if (localEntityId.equalsIgnoreCase("TotalDiskUtilMB")) {localEntityId = "Total DiskUtilizationMB";}
			else if (localEntityId.equalsIgnoreCase("TotalDiskUtil")) {localEntityId = "Total DiskUtilization";}
			else if (localEntityId.equalsIgnoreCase("TotalFreeDiskUtilMB")) {localEntityId = "Total FreeDiskSpaceMB";}
			else if (localEntityId.equalsIgnoreCase("TotalFreeDiskUtil")) {localEntityId = "Total FreeDiskSpace";}
			strId = AMAttributesCache.getAttributeId( localEntityId, type );
		}
		// A null or empty cache result skips parsing and goes straight to the fixed tables.
		if( strId != null && strId.length() > 0 ) {
			try {
				// A non-numeric cache value only prints its stack trace and leaves id at -1, so
				// the lookup falls through to the fixed tables instead of failing.
				id = Integer.parseInt( strId );
			} catch( Exception ex ) {
				ex.printStackTrace();
			}
			// A cache value of "-1" counts as no answer and also falls through to the fixed
			// tables.
			if( id != -1 ) {
				return id;
			}
		}
		// These four disk ids are set before any type check, so they apply to every type,
		// including types that have no block below. The per-type blocks that follow can still
		// overwrite them.
		if (entityid.equals("DiskUtil")) {
			id = 711;
		}
		if (entityid.equals("DiskUtilMB")) {
			id = 712;
		}
		if (entityid.equals("FreeDiskUtil")) {
			id = 736;
		}
		if (entityid.equals("FreeDiskUtilMB")) {
			id = 737;
		}
		// Type names are compared exactly and case-sensitively, so at most one of these blocks
		// runs. Within a block a later match overwrites an earlier one. Example:
		// ("CPUUtilization", "Linux") with nothing in the cache returns 708, while
		// "cpuutilization" still reaches the cache as "CPU Utilization" but matches nothing here.
		if( type.equals ("AIX") ) {
			if (entityid.equals("TOTALINODEUSAGE")) {
				id = 1354;
			}
			if (entityid.equals("TOTALUSEDUSAGE")) {
				id = 1355;
			}
			if (entityid.equals("TOTALFREEUSAGE")) {
				id = 1356;
			}
			if (entityid.equals("TOTALPERCENTUSED")) {
				id = 1367;
			}
			if (entityid.equals("TOTALPERCENTFREE")) {
				id = 1368;
			}	
			if (entityid.equals("TotalDiskUtilMB")) {
				id = 1362;
			}
			if (entityid.equals("TotalDiskUtil")) {
				id = 1363;
			}
			if (entityid.equals("TotalFreeDiskUtilMB")) {
				id = 1364;
			}
			if (entityid.equals("TotalFreeDiskUtil")) {
				id = 1365;
			}
			if (entityid.equals("PhysicalMemUtilization")) {
				id = 1352;
			}
			if (entityid.equals("SwapMemUtilization")) {
				id = 1353;
			}
			if (entityid.equals("DiskUtil")) {
				id = 711;
			}
			if (entityid.equals("CPUUtilization")) {
				id = 1357;
			}
			if (entityid.equals("Availability")) {
				id = 1350;
			}
			if (entityid.equals("Health")) {
				id = 1351;
			}
			if (entityid.equals("Response Time")) {
				id = 1358;
			}
			if (entityid.equals("jobsPerMin")) {
				id = 1359;
			}
			if (entityid.equals("jobsPer5Min")) {
				id = 1360;
			}
			if (entityid.equals("jobsPer15Min")) {
				id = 1361;
			}
			// A prefix match lets suffixed per-device names share one id: any name that starts
			// with ReadsPerSecond, whatever follows it, maps to 713.
			if (entityid.startsWith("ReadsPerSecond")) {
				id = 713;
			}
			if (entityid.startsWith("WritesPerSecond")) {
				id = 714;
			}
			if (entityid.startsWith("TransfersPerSecond")) {
				id = 720;
			}
			if (entityid.equals("Pused")) {
				id = 1426;
			}
		}
		// HP-UX has no inode or used/free usage totals and no per-device read, write or transfer
		// prefixes, so those names stay at -1 unless the cache supplies them.
		if( type.equals ("HP-UX") ) {
			if (entityid.equals("TotalDiskUtilMB")) {
				id = 1459;
			}
			if (entityid.equals("TotalDiskUtil")) {
				id = 1460;
			}
			if (entityid.equals("TotalFreeDiskUtilMB")) {
				id = 1461;
			}
			if (entityid.equals("TotalFreeDiskUtil")) {
				id = 1462;
			}
			if (entityid.equals("PhysicalMemUtilization")) {
				id = 1452;
			}
			if (entityid.equals("SwapMemUtilization")) {
				id = 1453;
			}
			if (entityid.equals("DiskUtil")) {
				id = 711;
			}
			if (entityid.equals("CPUUtilization")) {
				id = 1457;
			}
			if (entityid.equals("Availability")) {
				id = 1450;
			}
			if (entityid.equals("Health")) {
				id = 1451;
			}
			if (entityid.equals("Response Time")) {
				id = 1458;
			}
			if (entityid.equals("jobsPerMin")) {
				id = 1454;
			}
			if (entityid.equals("jobsPer5Min")) {
				id = 1455;
			}
			if (entityid.equals("jobsPer15Min")) {
				id = 1456;
			}
		}
		// HP-TRU64 maps no swap, virtual memory or job-rate names.
		if( type.equals ("HP-TRU64") ) {
			if (entityid.equals("TotalDiskUtilMB")) {
				id = 1476;
			}
			if (entityid.equals("TotalDiskUtil")) {
				id = 1477;
			}
			if (entityid.equals("TotalFreeDiskUtilMB")) {
				id = 1478;
			}
			if (entityid.equals("TotalFreeDiskUtil")) {
				id = 1479;
			}
			if (entityid.equals("PhysicalMemUtilization")) {
				id = 1472;
			}
			if (entityid.equals("DiskUtil")) {
				id = 711;
			}
			if (entityid.equals("CPUUtilization")) {
				id = 1473;
			}
			if (entityid.equals("Availability")) {
				id = 1470;
			}
			if (entityid.equals("Health")) {
				id = 1471;
			}
			if (entityid.equals("Response Time")) {
				id = 1474;
			}
		}
		// Linux is the only type here that maps AvailMem. The inode and usage totals also appear
		// under AIX, with different ids.
		if (type.equals("Linux")) {
			if (entityid.equals("TOTALINODEUSAGE")) {
				id = 778;
			}
			if (entityid.equals("TOTALUSEDUSAGE")) {
				id = 779;
			}
			if (entityid.equals("TOTALFREEUSAGE")) {
				id = 780;
			}
			if (entityid.equals("TOTALPERCENTUSED")) {
				id = 781;
			}
			if (entityid.equals("TOTALPERCENTFREE")) {
				id = 782;
			}		
			if (entityid.equals("TotalDiskUtilMB")) {
				id = 760;
			}
			if (entityid.equals("TotalDiskUtil")) {
				id = 761;
			}
			if (entityid.equals("TotalFreeDiskUtilMB")) {
				id = 762;
			}
			if (entityid.equals("TotalFreeDiskUtil")) {
				id = 763;
			}
			if (entityid.equals("PhysicalMemUtilization")) {
				id = 702;
			}
			if (entityid.equals("SwapMemUtilization")) {
				id = 703;
			}
			if (entityid.equals("AvailMem")) {
				id = 695;
			}
			if (entityid.equals("DiskUtil")) {
				id = 711;
			}
			if (entityid.equals("jobsPerMin")) {
				id = 705;
			}
			if (entityid.equals("jobsPer15Min")) {
				id = 706;
			}
			if (entityid.equals("jobsPer5Min")) {
				id = 707;
			}
			if (entityid.equals("CPUUtilization")) {
				id = 708;
			}
			if (entityid.equals("Availability")) {
				id = 700;
			}
			if (entityid.equals("Health")) {
				id = 701;
			}
			if (entityid.equals("Response Time")) {
				id = 709;
			}
			if (entityid.startsWith("ReadsPerSecond")) {
				id = 713;
			}
			if (entityid.startsWith("WritesPerSecond")) {
				id = 714;
			}
			if (entityid.startsWith("TransfersPerSecond")) {
				id = 720;
			}
		}
		if (type.equals("Novell")) {
			if (entityid.equals("TotalDiskUtilMB")) {
				id = 9210;
			}
			if (entityid.equals("TotalDiskUtil")) {
				id = 9211;
			}
			if (entityid.equals("TotalFreeDiskUtilMB")) {
				id = 9212;
			}
			if (entityid.equals("TotalFreeDiskUtil")) {
				id = 9213;
			}
			if (entityid.equals("PhysicalMemUtilization")) {
				id = 9202;
			}
			if (entityid.equals("SwapMemUtilization")) {
				id = 9203;
			}
			// Novell lists its disk entry as "DiskUtilization". A plain "DiskUtil" still gets 711
			// for this type from the type-independent check above.
			if (entityid.equals("DiskUtilization")) {
				id = 711;
			}
			if (entityid.equals("CPUUtilization")) {
				id = 9204;
			}
			if (entityid.equals("Availability")) {
				id = 9200;
			}
			if (entityid.equals("Health")) {
				id = 9201;
			}
			if (entityid.equals("Response Time")) {
				id = 9205;
			}
			if (entityid.equals("jobsPerMin")) {
				id = 9207;
			}
			if (entityid.equals("jobsPer15Min")) {
				id = 9208;
			}
			if (entityid.equals("jobsPer5Min")) {
				id = 9209;
			}
		}
		if (type.equals("FreeBSD")) {
			if (entityid.equals("TotalDiskUtilMB")) {
				id = 1382;
			}
			if (entityid.equals("TotalDiskUtil")) {
				id = 1383;
			}
			if (entityid.equals("TotalFreeDiskUtilMB")) {
				id = 1384;
			}
			if (entityid.equals("TotalFreeDiskUtil")) {
				id = 1385;
			}
			if (entityid.equals("PhysicalMemUtilization")) {
				id = 1372;
			}
			if (entityid.equals("SwapMemUtilization")) {
				id = 1373;
			}
			if (entityid.equals("DiskUtil")) {
				id = 711;
			}
			if (entityid.equals("jobsPerMin")) {
				id = 1379;
			}
			if (entityid.equals("jobsPer15Min")) {
				id = 1380;
			}
			if (entityid.equals("jobsPer5Min")) {
				id = 1381;
			}
			if (entityid.equals("CPUUtilization")) {
				id = 1377;
			}
			if (entityid.equals("Availability")) {
				id = 1370;
			}
			if (entityid.equals("Health")) {
				id = 1371;
			}
			if (entityid.equals("Response Time")) {
				id = 1378;
			}
		}
		if (type.equals("Mac OS")) {
			if (entityid.equals("TotalDiskUtilMB")) {
				id = 1386;
			}
			if (entityid.equals("TotalDiskUtil")) {
				id = 1387;
			}
			if (entityid.equals("TotalFreeDiskUtilMB")) {
				id = 1388;
			}
			if (entityid.equals("TotalFreeDiskUtil")) {
				id = 1389;
			}
			if (entityid.equals("PhysicalMemUtilization")) {
				id = 1392;
			}
			if (entityid.equals("SwapMemUtilization")) {
				id = 1393;
			}
			if (entityid.equals("DiskUtil")) {
				id = 711;
			}
			if (entityid.equals("jobsPerMin")) {
				id = 1396;
			}
			if (entityid.equals("jobsPer15Min")) {
				id = 1397;
			}
			if (entityid.equals("jobsPer5Min")) {
				id = 1398;
			}
			if (entityid.equals("CPUUtilization")) {
				id = 1394;
			}
			if (entityid.equals("Availability")) {
				id = 1390;
			}
			if (entityid.equals("Health")) {
				id = 1391;
			}
			if (entityid.equals("Response Time")) {
				id = 1395;
			}
		}
			if (type.equals("SUN")) {
				if (entityid.equals("TotalDiskUtilMB")) {
					id = 1112;
				}
				if (entityid.equals("TotalDiskUtil")) {
					id = 1113;
				}
				if (entityid.equals("TotalFreeDiskUtilMB")) {
					id = 1114;
				}
				if (entityid.equals("TotalFreeDiskUtil")) {
					id = 1115;
				}
				if (entityid.equals("PhysicalMemUtilization")) {
					id = 1102;
				}
				if (entityid.equals("SwapMemUtilization")) {
					id = 1103;
				}
				if (entityid.equals("DiskUtil")) {
					id = 711;
				}
				if (entityid.equals("CPUUtilization")) {
					id = 1107;
				}
				if (entityid.equals("Availability")) {
					id = 1100;
				}
				if (entityid.equals("Health")) {
					id = 1101;
				}
				if (entityid.equals("Response Time")) {
					id = 1108;
				}
				if (entityid.equals("jobsPerMin")) {
					id = 1109;
				}
				if (entityid.equals("jobsPer5Min")) {
					id = 1110;
				}
				if (entityid.equals("jobsPer15Min")) {
					id = 1111;
				}
				if (entityid.equals("jobsPer15Min")) {
					id = 1111;
				}
				// SUN maps read and write prefixes but not TransfersPerSecond.
				if (entityid.startsWith("ReadsPerSecond")) {
					id = 713;
				}
				if (entityid.startsWith("WritesPerSecond")) {
					id = 714;
				}
				// The zones physical memory entry shares SUN's PhysicalMemUtilization id of 1102.
				if ( entityid.equals("ZonesPhysicalMemUtil") ) {
					id = 1102;
				}
			}
			
			// The Windows types use VirtualMemUtilization where the Unix types use
			// SwapMemUtilization, and only the Windows types map "Free Physical Memory".
			if (type.equals("Windows 2000")) {
				if (entityid.equals("TotalDiskUtilMB")) {
					id = 1210;
				}
				if (entityid.equals("TotalDiskUtil")) {
					id = 1211;
				}
				if (entityid.equals("TotalFreeDiskUtilMB")) {
					id = 1212;
				}
				if (entityid.equals("TotalFreeDiskUtil")) {
					id = 1213;
				}
				if (entityid.equals("PhysicalMemUtilization")) {
					id = 1202;
				}
				if (entityid.equals("VirtualMemUtilization")) {
					id = 1203;
				}
				if (entityid.equals("DiskUtil")) {
					id = 711;
				}
				if (entityid.equals("jobsPerMin")) {
					id = 1204;
				}
				if (entityid.equals("jobsPer15Min")) {
					id = 1205;
				}
				if (entityid.equals("jobsPer5Min")) {
					id = 1206;
				}
				if (entityid.equals("CPUUtilization")) {
					id = 1207;
				}
				if (entityid.equals("Availability")) {
					id = 1200;
				}
				if (entityid.equals("Health")) {
					id = 1201;
				}
				if (entityid.equals("Response Time")) {
					id = 1208;
				}
				if (entityid.equals("Free Physical Memory")) {
					id = 1209;
				}
			}
			if (type.equals("Windows 2003")) {
				if (entityid.equals("TotalDiskUtilMB")) {
					id = 1310;
				}
				if (entityid.equals("TotalDiskUtil")) {
					id = 1311;
				}
				if (entityid.equals("TotalFreeDiskUtilMB")) {
					id = 1312;
				}
				if (entityid.equals("TotalFreeDiskUtil")) {
					id = 1313;
				}
				if (entityid.equals("PhysicalMemUtilization")) {
					id = 1302;
				}
				if (entityid.equals("VirtualMemUtilization")) {
					id = 1303;
				}
				if (entityid.equals("DiskUtil")) {
					id = 711;
				}
				if (entityid.equals("jobsPerMin")) {
					id = 1304;
				}
				if (entityid.equals("jobsPer15Min")) {
					id = 1305;
				}
				if (entityid.equals("jobsPer5Min")) {
					id = 1306;
				}
				if (entityid.equals("CPUUtilization")) {
					id = 1307;
				}
				if (entityid.equals("Availability")) {
					id = 1300;
				}
				if (entityid.equals("Health")) {
					id = 1301;
				}
				if (entityid.equals("Response Time")) {
					id = 1308;
				}
				if (entityid.equals("Free Physical Memory")) {
					id = 1309;
				}
			}
			if (type.equals("Windows XP")) {
				if (entityid.equals("TotalDiskUtilMB")) {
					id = 1660;
				}
				if (entityid.equals("TotalDiskUtil")) {
					id = 1661;
				}
				if (entityid.equals("TotalFreeDiskUtilMB")) {
					id = 1662;
				}
				if (entityid.equals("TotalFreeDiskUtil")) {
					id = 1663;
				}
				if (entityid.equals("PhysicalMemUtilization")) {
					id = 1652;
				}
				if (entityid.equals("VirtualMemUtilization")) {
					id = 1653;
				}
				if (entityid.equals("DiskUtil")) {
					id = 711;
				}
				if (entityid.equals("jobsPerMin")) {
					id = 1654;
				}
				if (entityid.equals("jobsPer15Min")) {
					id = 1655;
				}
				if (entityid.equals("jobsPer5Min")) {
					id = 1656;
				}
				if (entityid.equals("CPUUtilization")) {
					id = 1657;
				}
				if (entityid.equals("Availability")) {
					id = 1650;
				}
				if (entityid.equals("Health")) {
					id = 1651;
				}
				if (entityid.equals("Response Time")) {
					id = 1658;
				}
				if (entityid.equals("Free Physical Memory")) {
					id = 1659;
				}
			}
			if (type.equals("Windows 2008")) {
				if (entityid.equals("TotalDiskUtilMB")) {
					id = 1980;
				}
				if (entityid.equals("TotalDiskUtil")) {
					id = 1981;
				}
				if (entityid.equals("TotalFreeDiskUtilMB")) {
					id = 1982;
				}
				if (entityid.equals("TotalFreeDiskUtil")) {
					id = 1983;
				}
				if (entityid.equals("PhysicalMemUtilization")) {
					id = 1972;
				}
				if (entityid.equals("VirtualMemUtilization")) {
					id = 1973;
				}
				if (entityid.equals("DiskUtil")) {
					id = 711;
				}
				if (entityid.equals("jobsPerMin")) {
					id = 1974;
				}
				if (entityid.equals("jobsPer15Min")) {
					id = 1975;
				}
				if (entityid.equals("jobsPer5Min")) {
					id = 1976;
				}
				if (entityid.equals("CPUUtilization")) {
					id = 1977;
				}
				if (entityid.equals("Availability")) {
					id = 1970;
				}
				if (entityid.equals("Health")) {
					id = 1971;
				}
				if (entityid.equals("Response Time")) {
					id = 1978;
				}
				if (entityid.equals("Free Physical Memory")) {
					id = 1979;
				}
			}
			if (type.equals("Windows 7")) {
				if (entityid.equals("TotalDiskUtilMB")) {
					id = 1940;
				}
				if (entityid.equals("TotalDiskUtil")) {
					id = 1941;
				}
				if (entityid.equals("TotalFreeDiskUtilMB")) {
					id = 1942;
				}
				if (entityid.equals("TotalFreeDiskUtil")) {
					id = 1943;
				}
				if (entityid.equals("PhysicalMemUtilization")) {
					id = 1932;
				}
				if (entityid.equals("VirtualMemUtilization")) {
					id = 1933;
				}
				if (entityid.equals("DiskUtil")) {
					id = 711;
				}
				if (entityid.equals("jobsPerMin")) {
					id = 1934;
				}
				if (entityid.equals("jobsPer15Min")) {
					id = 1935;
				}
				if (entityid.equals("jobsPer5Min")) {
					id = 1936;
				}
				if (entityid.equals("CPUUtilization")) {
					id = 1937;
				}
				if (entityid.equals("Availability")) {
					id = 1930;
				}
				if (entityid.equals("Health")) {
					id = 1931;
				}
				if (entityid.equals("Response Time")) {
					id = 1938;
				}
				if (entityid.equals("Free Physical Memory")) {
					id = 1939;
				}
			}
			if (type.equals("Windows Vista")) {
				if (entityid.equals("TotalDiskUtilMB")) {
					id = 1960;
				}
				if (entityid.equals("TotalDiskUtil")) {
					id = 1961;
				}
				if (entityid.equals("TotalFreeDiskUtilMB")) {
					id = 1962;
				}
				if (entityid.equals("TotalFreeDiskUtil")) {
					id = 1963;
				}
				if (entityid.equals("PhysicalMemUtilization")) {
					id = 1952;
				}
				if (entityid.equals("VirtualMemUtilization")) {
					id = 1953;
				}
				if (entityid.equals("DiskUtil")) {
					id = 711;
				}
				if (entityid.equals("jobsPerMin")) {
					id = 1954;
				}
				if (entityid.equals("jobsPer15Min")) {
					id = 1955;
				}
				if (entityid.equals("jobsPer5Min")) {
					id = 1956;
				}
				if (entityid.equals("CPUUtilization")) {
					id = 1957;
				}
				if (entityid.equals("Availability")) {
					id = 1950;
				}
				if (entityid.equals("Health")) {
					id = 1951;
				}
				if (entityid.equals("Response Time")) {
					id = 1958;
				}
				if (entityid.equals("Free Physical Memory")) {
					id = 1959;
				}
			}
			if (type.equals("WindowsNT")) {
				if (entityid.equals("TotalDiskUtilMB")) {
					id = 809;
				}
				if (entityid.equals("TotalDiskUtil")) {
					id = 810;
				}
				if (entityid.equals("TotalFreeDiskUtilMB")) {
					id = 811;
				}
				if (entityid.equals("TotalFreeDiskUtil")) {
					id = 812;
				}
				if (entityid.equals("PhysicalMemUtilization")) {
					id = 803;
				}
				if (entityid.equals("VirtualMemUtilization")) {
					id = 804;
				}
				if (entityid.equals("DiskUtil")) {
					id = 711;
				}
				if (entityid.equals("jobsPerMin")) {
					id = 804;
				}
				if (entityid.equals("jobsPer15Min")) {
					id = 805;
				}
				if (entityid.equals("jobsPer5Min")) {
					id = 806;
				}
				if (entityid.equals("CPUUtilization")) {
					id = 807;
				}
				if (entityid.equals("Availability")) {
					id = 800;
				}
				if (entityid.equals("Health")) {
					id = 801;
				}
				if (entityid.equals("Response Time")) {
					id = 805;
				}
				if (entityid.equals("Free Physical Memory")) {
					id = 808;
				}
			}
			// Plain nodes map only availability, health and response time. Any other name for this
			// type is -1 unless it is one of the four type-independent disk names.
			if (type.equals("Node")) {
				if (entityid.equals("Availability")) {
					id = 750;
				}
				if (entityid.equals("Health")) {
					id = 751;
				}
				if (entityid.equals("Response Time")) {
					id = 752;
				}
			}
			if (type.equals("SnmpNode")) {
				if (entityid.equals("Availability")) {
					id = 1600;
				}
				if (entityid.equals("Health")) {
					id = 1601;
				}
				if (entityid.equals("Response Time")) {
					id = 1602;
				}
			}
		// type must not be null once the cache lookup has failed, because every block above calls
		// type.equals.
		return id;
	}

	private Event generateEvent(Properties eventProps){
		Event ev = new Event();
        ev.setProperties(eventProps);
		return ev;
    }

	/**
	 * lineNumber and tokenNumber both start at 1. Example: for line 2 = "x 12 y" and tokenNumber
	 * 2, the result is "12".
	 */
	private String getValueForLineToken(int lineNumber, int tokenNumber, Vector stream){
		String fromOutput = null;
		if(stream.size() >= lineNumber && lineNumber >= 0){
			fromOutput = (String)stream.elementAt(lineNumber-1);
			StringTokenizer outTok = new StringTokenizer(fromOutput);
			if(outTok.countTokens() < tokenNumber){
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 1 Tokens less ")+outTok.countTokens()+" < "+tokenNumber+ApplnMonitorUtil.getString(". Output line ==")+fromOutput+"==", null);
				return null;
			}
			for(int j=0; j<tokenNumber-1; j++)
				outTok.nextToken();
			String value = outTok.nextToken();
			return value;
		}else{
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR Line less  ")+stream.size()+" < "+lineNumber+ApplnMonitorUtil.getString(" for "), null);
			return null;
		}
	}

	private void checkForProcessRestart(int resourceId,long dcTime, long currElapsedTimeLong, int pollint,long scriptExecutionTime, AMThresholdApplier apply, String pName, long lastdcTime, boolean showProcessRestartAlert, boolean wasProcessUnderMaintenanceorUnmanaged){
		long previousElapsedTime = HostUtil.getPreviousElapsedTimeforProcess(resourceId);
		boolean isProcessRestarted = HostConfInfoGeneric.isResourceRestarted(lastdcTime,currElapsedTimeLong,previousElapsedTime,dcTime);
		String[] prevStatusDetails = apply.getPreviousSeverityAndMessage(resourceId,716);
		// A restart alert is raised only when alerts are enabled, the process was neither under
		// maintenance nor unmanaged, and a restart was detected. Every other case records the
		// running message.
		if(showProcessRestartAlert && !wasProcessUnderMaintenanceorUnmanaged && isProcessRestarted){
			String downtimeStr = AMUptimeCorrectionUtil.checkAndCorrectUptime(resourceId,dcTime,currElapsedTimeLong,isProcessRestarted,pollint,scriptExecutionTime,pName,lastdcTime);
			// downtimeStr has the form "start#end". No restart message is raised while the
			// previous message still says the process "is down".
			if(downtimeStr != null && !prevStatusDetails[1].contains("is down")){
				String downTimeStart = FormatUtil.formatDT(downtimeStr.split("#")[0]);
				String downTimeEnd = FormatUtil.formatDT(downtimeStr.split("#")[1]);
				apply.applyThreshold(resourceId,722,1L,dcTime, FormatUtil.getString("am.webclient.host.processRestarted.text",new String[]{pName,downTimeStart,downTimeEnd})+"<br>");
			}
			else
				apply.applyThreshold(resourceId, 722,5L,dcTime, FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
		}
		else{
			apply.applyThreshold(resourceId, 722,5L,dcTime, FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
		}
	}

	/**
	 * Returns -1 when the threshold name is empty, the handler or threshold is missing, or
	 * applying it throws. The long result is narrowed to int first.
	 */
	private int applyThreshold(EntityObject entityObject, long result, int previousSeverity, String targetName){
		String thresholdName = entityObject.getThresholdName();
        int severity = -1;
        ThresholdHandler th = ThresholdHandler.getInstance();
        if (!"".equals(thresholdName) && th != null) {
            try {
                ThresholdData threshDat = th.getThresholdData(thresholdName);
                if (threshDat != null) {
                    severity = th.applyThreshold(threshDat,(int)result,previousSeverity);
				}else{
					ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR Threshold ")+thresholdName+ApplnMonitorUtil.getString(" may not exist. Cannot apply threshold for ")+entityObject.getCategory()+"-"+entityObject.getEntityId()+ApplnMonitorUtil.getString(" for Host ")+targetName, null);
					return(-1);
				}
			} catch (Exception servExcep) {
                ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Service Exception while applying threshold ")+thresholdName+" "+servExcep+ApplnMonitorUtil.getString(" for target name ")+targetName, null);
				return(-1);
			}
		}
		return(severity);
	}

	private Properties comparePreValueAndGetProps(EntityObject entityObject, long result, int previousSeverity, String targetName){
		Properties props = new Properties();
		// Both statements go back to the pool in the finally block, on every path, including the
		// early return and the exception path.
		PreparedStatementWrapper pswmax = NmsUtil.relapi.fetchPreparedStatement(maxQId);
		PreparedStatementWrapper pswsel = NmsUtil.relapi.fetchPreparedStatement(selQId);
		ResultSet rawmax = null;
		ResultSet rawsel = null;
		try{
			PreparedStatement psmax = pswmax.getPreparedStatement();
			psmax.setString(1, targetName);
			psmax.setString(2, entityObject.getCategory());
			rawmax = psmax.executeQuery();
			ResultSetWrapper rsmax = new ResultSetWrapper(rawmax);
			long maxCT = -1;
			// The loop keeps the last row and stops at the first null, so maxCT stays -1 when
			// there is no earlier collection for this target and category.
			while (rsmax.next() && (rsmax.getString(1) != null)) {
				maxCT = Long.parseLong(rsmax.getString(1));
			}
			// With no earlier value, severity is Info and preResult is -1.
			if ((maxCT == -1)) {
				props.setProperty("severity", String.valueOf(NmsWrapperUtil.getSeverityInfo().getInfo()));
				props.setProperty("curResult", String.valueOf(result));
				props.setProperty("preResult", String.valueOf(maxCT));
				return(props);
			} else {
				PreparedStatement pssel = pswsel.getPreparedStatement();
				pssel.setString(1, targetName);
				pssel.setString(2, entityObject.getCategory());
				pssel.setLong(3, maxCT);
				rawsel = pssel.executeQuery();
				ResultSetWrapper rssel = new ResultSetWrapper(rawsel);
				long preCurValue = -1;
				while (rssel.next()) {
					preCurValue = Long.parseLong(rssel.getString(1));
				}
				// Only a changed value carries the entity's severity. An unchanged value gives
				// severity "-1".
				if ((result != preCurValue)) {
					props.setProperty("severity", String.valueOf(entityObject.getSeverity()));
					props.setProperty("curResult", String.valueOf(result));
					props.setProperty("preResult", String.valueOf(preCurValue));
					return(props);
				} else{
					props.setProperty("severity", "-1");
                    props.setProperty("curResult", String.valueOf(result));
                    props.setProperty("preResult", String.valueOf(preCurValue));
                    return(props);
				}
			}
		}catch(Exception e){
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception while fetch max curValue for target name ")+targetName, e);
			return(null);
		} finally {
			AMConnectionPool.closeResultSet(rawmax);
			AMConnectionPool.closeResultSet(rawsel);
			NmsUtil.relapi.returnPreparedStatement(pswmax);
			NmsUtil.relapi.returnPreparedStatement(pswsel);
		}
	}

	private String parseOptionForString(String name, String valueObtainedString, int optionType, String optionValue){
		String value = null;
		if(valueObtainedString == null)
			return(null);
        // optionType 0 cuts the value at the first optionValue. Example: "45%" with "%" gives
        // "45". If optionValue is not found, the value is returned unchanged.
        if(optionType == 0){
            if((valueObtainedString.indexOf(optionValue)) != -1){
                value = valueObtainedString.substring(0,valueObtainedString.indexOf(optionValue));
                return(value);
            }
            return(valueObtainedString);
        }else if(optionType == 1){
			Hashtable exprTable = new Hashtable();
			exprTable.put(name,valueObtainedString);
			// The value is bound to the variable name used in the expression. A result of -1 is
			// treated as failure, so a real result of -1 also gives null.
			long result = evaluateExpression(optionValue, exprTable);
			if(result != -1){
				return((new Long(result)).toString());
			}else{
				return(null);
			}
		}else{
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Wrong option") + optionType, null);
			return(null);
		}
	}

	private long evaluateExpression(String expression, Hashtable exprTable){
		if(expression == null)
			return(-1);
        long result = -1;
        try{
            ExpressionParser expParser = new ExpressionParser();
            String postfixForm = expParser.convertToPostFix(expression);
            expParser.setVariablesHash(exprTable);
            // The casts to long drop any fraction.
            result = (long)expParser.evaluateExpr(postfixForm);
        }catch(NullPointerException e){

        }catch(Exception ex){
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR Expr not parsed ") + ex+ApplnMonitorUtil.getString(". Expr=") + expression, ex);
        }
        return(result);
	}

	/**
	 * Here lineOfOutput is a 0-based index, unlike getValueForLineToken, where the line number
	 * starts at 1.
	 */
	private String getStringAtToken(int tokenToRetrieve, int lineOfOutput, Vector stream){
		String currentLineOfOutput = (String)stream.elementAt(lineOfOutput);
		boolean needToChange = false;
		// On the third line (index 2), the words of "System Idle Process" are joined with '#' so
		// the name stays one token. Line 220 puts the spaces back in the value returned.
		if (lineOfOutput == 2) {
			if (currentLineOfOutput != null && currentLineOfOutput.indexOf("System Idle Process") != -1) {
				currentLineOfOutput = currentLineOfOutput.replaceAll("System Idle Process", "System#Idle#Process");
				needToChange = true;
			}
		}

		// A blank line gives "" and a line with too few tokens gives null, so callers can tell the
		// two apart.
		if (currentLineOfOutput.trim().length() == 0) {
			return "";
		}
		StringTokenizer outTok = null;
		// Lines that start with LOCAL|, NETWORK| or MOUNT| are split on tabs only, so values with
		// spaces inside them stay whole. All other lines split on any whitespace.
		if (currentLineOfOutput.startsWith("LOCAL|") || currentLineOfOutput.startsWith("NETWORK|") || currentLineOfOutput.startsWith("MOUNT|")) {
			outTok = new StringTokenizer(currentLineOfOutput, "\t");
		} else {
			outTok = new StringTokenizer(currentLineOfOutput);
		}

		if(outTok.countTokens() < tokenToRetrieve){
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 Tokens less ")+outTok.countTokens()+" < "+tokenToRetrieve+ApplnMonitorUtil.getString(". Line == ")+currentLineOfOutput+ApplnMonitorUtil.getString("== at line no. ->")+lineOfOutput, null);
			return(null);
		}
		for(int j=0; j<tokenToRetrieve-1; j++)
			outTok.nextToken();
		String valueObtainedString = outTok.nextToken();
		if (needToChange) {
			valueObtainedString = valueObtainedString.replaceAll("System#Idle#Process", "System Idle Process");
		}
		return(valueObtainedString);
	}
	private String[] getDiskValueFromCmd(int tokenToRetrieve, int lineOfOutput, Vector stream,int commandLength){
		String[] toreturn = {"","false"};
		String currentLineOfOutput = (String)stream.elementAt(lineOfOutput);
		// Unlike getStringAtToken, a blank line here gives null, not "".
		if (currentLineOfOutput.trim().length() == 0) {
			return null;
		}
		StringTokenizer outTok = new StringTokenizer(currentLineOfOutput );
		// A short line is taken as one entry that wrapped onto the next line. Example:
		// "/dev/mapper/vg" followed by "100 40 60 40% /" with commandLength 6 joins into exactly 6
		// tokens. Any other count is rejected.
		if(outTok.countTokens() < commandLength){
			lineOfOutput = lineOfOutput +1;
			if(lineOfOutput < stream.size()){
				String nextLineOfOutput = (String)stream.elementAt(lineOfOutput);
				String combinedLineOutput = currentLineOfOutput  +" "+ nextLineOfOutput ;
				StringTokenizer combinedTokens = new StringTokenizer(combinedLineOutput);
				int tokenCount = combinedTokens.countTokens();
				if(tokenCount == commandLength)
				{
					for(int j=0; j < tokenToRetrieve-1; j++)
						combinedTokens.nextToken();
					String diskValue = combinedTokens.nextToken();
					toreturn[0] = diskValue;
					// "true" tells the caller that the following line was used up by this entry.
					toreturn[1] ="true";
					return(toreturn);
				}
				else{
					ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 Tokens less ")+tokenCount+" < "+tokenToRetrieve+ApplnMonitorUtil.getString(". CombinedLine == ")+combinedLineOutput+ApplnMonitorUtil.getString("== at line no. ->")+lineOfOutput, null);
					return(null);
				}
			}
			else{
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 Tokens less ")+outTok.countTokens()+" < "+tokenToRetrieve+ApplnMonitorUtil.getString(". Line == ")+currentLineOfOutput+ApplnMonitorUtil.getString("== at line no. ->")+lineOfOutput, null);
				return(null);
			}
		}
		else
		{
			for(int j=0; j<tokenToRetrieve-1; j++)
				outTok.nextToken();
			String diskValue = outTok.nextToken();
			toreturn[0] = diskValue;
			return(toreturn);
		}

	}


	private String getStringAtTokenGreaterThan(int tokenToRetrieve, int lineOfOutput, Vector stream){
		String currentLineOfOutput = (String)stream.elementAt(lineOfOutput);
		boolean needToChange = false;
		if (lineOfOutput == 2) {
			if (currentLineOfOutput != null && currentLineOfOutput.indexOf("System Idle Process") != -1) {
				currentLineOfOutput = currentLineOfOutput.replaceAll("System Idle Process", "System#Idle#Process");
				needToChange = true;
			}
		}
		if (currentLineOfOutput.trim().length() == 0) {
			return "";
		}
		StringTokenizer outTok = new StringTokenizer(currentLineOfOutput);
		int count = outTok.countTokens();
		// Too few tokens gives "" here, not null.
		if(count < tokenToRetrieve){
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 Tokens less ")+outTok.countTokens()+" < "+tokenToRetrieve+ApplnMonitorUtil.getString(". Line == ")+currentLineOfOutput+ApplnMonitorUtil.getString("== at line no. ->")+lineOfOutput, null);
			return("");
		}
		for(int j=0; j<tokenToRetrieve-1; j++)
			outTok.nextToken();
		String valueObtainedString = "";
		// Collects every token from tokenToRetrieve to the end, each with a space before it, so
		// the result starts with a space. Example: "a b c d" with token 3 gives " c d".
		for(int j=tokenToRetrieve; j<=count; j++){
			valueObtainedString = valueObtainedString + " " +outTok.nextToken();
		}
		if (needToChange) {
			valueObtainedString = valueObtainedString.replaceAll("System#Idle#Process", "System Idle Process");
		}
		return(valueObtainedString);
	}

     /**
      * Gives the threshold value set for the given severity, or -1 when it cannot be read.
      */
     public int getValuesForMessage(String thresholdName,int severity){
        ThresholdHandler th = ThresholdHandler.getInstance();
        int valueToBeReturned = -1;
        if (!thresholdName.equals("") && th != null){
            try {
                ThresholdData threshDat = th.getThresholdData(thresholdName);
                if(threshDat == null){
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem while getting the ThresholdData object"), null);
                }else{
                    threshDat.getThresholdType();
                    valueToBeReturned = threshDat.getThresholdValue(severity);
                }
		} catch (Exception e) {
                    ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem while getting the ThresholdData object"), e);
		}
        }
        return(valueToBeReturned);
    }

    public int getThresholdType(String thresholdName){
        ThresholdHandler th = ThresholdHandler.getInstance();
        int thresholdType = -1;
        if (!thresholdName.equals("") && th != null){
            try {
                ThresholdData threshDat = th.getThresholdData(thresholdName);
                if(threshDat == null){
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem while getting the ThresholdData object to get its type"), null);
                }else{
                    thresholdType = threshDat.getThresholdType();
                }
		} catch (Exception e) {
                    ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem while getting the ThresholdData object to get its type"), e);
		}
        }
        return(thresholdType);
    }

	/**
	 * Matches find as a literal string, not a regular expression. Returns null if any argument is
	 * null.
	 */
	protected String findReplace(String str, String find, String replace){
		if(str == null || find == null || replace == null)
			return(null);
		String des = new String();
		while(str.indexOf(find) != -1){
			des = des + str.substring(0,str.indexOf(find));
			des = des + replace;
			str = str.substring(str.indexOf(find) + find.length());
		}
		des = des + str;
		return(des);
	}

	/**
	 * Tests the configured ports of the host one after another and returns the first successful result,
	 * otherwise the result of the last port tested.
	 *
	 * @param host host Name
	 */
	private Properties testPorts(String host){
		String commaSeparatedPorts = PingTestConstants.PORTS_TO_TEST;
		StringTokenizer tokenizer = new StringTokenizer(commaSeparatedPorts,",");
		Properties result = null;
		boolean portsSpecified = false;
		try{
			// Returns as soon as one port is up. Otherwise the last failed port result is kept.
			while(tokenizer.hasMoreTokens()){
				portsSpecified = true;
				String portStr = tokenizer.nextToken();
				int port = Integer.parseInt(portStr);
				Properties onePortTest = testPort(host, port);
				boolean up = new Boolean(onePortTest.getProperty("result"));
				if(up){
					//return success
					return onePortTest;
				}else{
					result =onePortTest;
				}
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		if(!portsSpecified){
				result = new Properties();
				AMLog.serverOut("Appmanager :  No/Improper Ports Specified although ava port test is enabled");
				result.setProperty("result", "false");
		}
		return result;
	}

	private Properties testPort(String host, int port)
	{
		Properties toReturn = new Properties();
		// The timeout is configured in seconds and socket connect needs milliseconds. Example: 5
		// becomes 5000 ms.
		int timeout = PingTestConstants.PORTTEST_TIMEOUT_SECONDS * 1000;
		AMLog.serverOut("Testing port" + port + " for host " + host + " with timeout as " + timeout + "ms");
		boolean result = false;
		try{
			int reponseTime = -1;
			long start = System.currentTimeMillis();
			Socket soc = new java.net.Socket();
			java.net.InetSocketAddress isa = new java.net.InetSocketAddress(host,port);
			soc.connect(isa,timeout);
			result = soc.isConnected();
			long end = System.currentTimeMillis();
			long responseTime = end - start;
			// responseTime is set only when the connect succeeds. On any exception "result" stays
			// "false".
			toReturn.setProperty("responseTime",String.valueOf(responseTime));
			soc.close();
		}catch (Exception e){
			e.printStackTrace();
		}
		toReturn.setProperty("result", ""+result);
		return toReturn;
	}
	/**
	 * Parses SNMP-collected host data and writes the resulting CPU, memory, disk and
	 * system load rows into the host tables.
	 */
	public void parseAndInsertIntoHostTablesForSNMP(ApplnData[] datas,long collectionTime, int resourceID, String resid, ArrayList diskUtilResources)
	{
		AMConnectionPool.getInstance();
		HostDataCollected hdd = null;
		String resType=null;
		String jobsPerMin = null;
		String jobsPer5Min = null;
		String jobsPer15Min = null;
		String phyMemUtilMB = null;
		String freePhyMemMB = null;
		String phyMemUtil = null;
		String swapMemUtil = null;
		String swapMemUtilMB = null;
		String virtualUtil = null;
		String virtualUtilMB = null;
		String cpuUtil = null;
		Properties TChash = new Properties();
		Properties memhash = new Properties();
		Properties diskhash = new Properties();
		Properties diskhashMB = new Properties();
		Properties freediskhash = new Properties();
		Properties freediskhashMB = new Properties();
		
		ResultSet rs = null;
		try{
			// The resource type drives the threshold attribute lookups for the disk totals.
			rs = AMConnectionPool.executeQueryStmt("Select TYPE from AM_ManagedObject where RESOURCEID="+resourceID);
			if(rs.next()){
				resType=rs.getString("TYPE");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				if(rs != null){
					AMConnectionPool.closeStatement(rs);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		for(int i=0; i < datas.length; i++)
		{
			hdd = (HostDataCollected)datas[i];
			// These categories are skipped entirely and never reach any table.
			if( (hdd.getCategory().indexOf("CPU Core Utilization") != -1) || (hdd.getCategory().indexOf("System Uptime") != -1))
			{
				continue;
			}

			if (hdd.getCategory().equals("Memory Utilization")
					|| hdd.getCategory().equals("Memory Utilization-MB")
					|| hdd.getCategory().equals("CPU Utilization"))
			{
				if (hdd.getCategory().equals("Memory Utilization-MB"))
				{
					// The MB value is stored under the entity plus "-MB" so that it does not
					// overwrite the percentage for the same entity.
					memhash.setProperty(hdd.getEntity()+"-MB",""+hdd.getCurValue());
				}
				else if (hdd.getCategory().equals("Memory Utilization"))
				{
					memhash.setProperty(hdd.getEntity(),""+hdd.getCurValue());
				}
				else if (hdd.getCategory().equals("CPU Utilization"))
				{
					memhash.setProperty(hdd.getEntity(),""+hdd.getCurValue());
				}
			}
			if(hdd.getCategory().indexOf("Disk Utilization") != -1)
			{
				String tempDisk = hdd.getEntity();
				// Disk name is the text after the first "-" of the entity, so "DiskUtilization-C:"
				// gives "C:". An entity with no "-" is used whole, because indexOf returns -1.
				String diskName = tempDisk.substring(tempDisk.indexOf("-")+1,tempDisk.length());

				String result = hdd.getCurValue()+"";
				if(hdd.getCategory().equals("Free Disk Utilization-MB")){
					freediskhashMB.setProperty(diskName,result);	
				}else if(hdd.getCategory().equals("Free Disk Utilization")){
					freediskhash.setProperty(diskName,result);
				}else if(hdd.getCategory().equals("Disk Utilization-MB")){
					diskhashMB.setProperty(diskName,result);
				}else if(hdd.getCategory().equals("Disk Utilization")){
					diskhash.setProperty(diskName,result);
				}
			}
			if (hdd.getCategory().equals("System Load"))
			{
				TChash.setProperty(hdd.getEntity(), hdd.getCurValue()+"");
			}
		}
		Statement stmt = null;
		try
		{
			AMConnectionPool.getInstance();
			stmt = AMConnectionPool.getConnection().createStatement();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}


		// -1 in the percentages means "not computed yet". The MB totals start at zero.
		Long totalFreeMB = 0l;
		Long totalUsedMB = 0l;
		Long totalSizeMB = 0l;
		int totalFreePer = -1;
		int totalUsedPer = -1;
		
		// Only disks that report a percentage are visited. If one of the other three maps lacks
		// the disk, a null value throws here, the inner catch logs it, and that disk is left out
		// of the totals and inserts.
		Enumeration en = diskhash.keys();
		while(en.hasMoreElements())
		{
			try
			{
				String diskName =(String)en.nextElement();
				String dUtilPer = diskhash.getProperty(diskName);
				String dUtilMB =  diskhashMB.getProperty(diskName);
				String dFreePer = freediskhash.getProperty(diskName);
				String dFreeMB = freediskhashMB.getProperty(diskName);
				
				// A disk reporting no size at all is not counted as fully free
				if(dFreePer.equals("100") && dFreeMB.equals("0") && dUtilMB.equals("0") && dUtilPer.equals("0")){
					dFreePer = "0";
				}
				
				// The MB values must parse as int. A fractional value such as "12.5" throws and
				// the disk is handled by the catch below.
				totalFreeMB = totalFreeMB + Integer.parseInt(dFreeMB);
				totalUsedMB = totalUsedMB + Integer.parseInt(dUtilMB);
				
				String diskUtilRId = "DiskUtilization-"+diskName;
				// The caller's list receives the id of each disk that gets this far, even if the
				// insert below later fails.
				diskUtilResources.add(diskUtilRId);
			
				int diskid = getresourceID(resid +":"+diskUtilRId,"Disk",resourceID, true);
				// The last column is total size, computed as used MB plus free MB. For example,
				// 300 used and 700 free gives 1000.
				String strQuery = "insert into HostDiskUtilDataCollected values("+diskid+","+dUtilMB+","+dUtilPer+","+dFreeMB+","+dFreePer+","+collectionTime+","+(Integer.parseInt(dUtilMB)+Integer.parseInt(dFreeMB))+")";
				try
				{
					stmt.addBatch(strQuery);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		try{
			if(diskhash != null && !diskhash.isEmpty()){
				try{
					totalSizeMB = totalUsedMB + totalFreeMB;
					// This guards against dividing by zero. With 300 used of 1000 the used share
					// rounds to 30 and free becomes 70. With a total of 0, used stays -1, is
					// raised to 0 below, and free becomes 100.
					if(totalSizeMB > 0){
						float tPer = (float)(totalUsedMB*100)/totalSizeMB;
						totalUsedPer = Math.round(tPer);
					}
					
					if(totalUsedPer < 0){
						totalUsedPer = 0;
					}
					// Free is derived from the rounded used value, so the two percentages always
					// add up to 100.
					totalFreePer = 100 - totalUsedPer;
					
					if(totalUsedPer>100){
						totalUsedPer = 100;
					}
					if(totalFreePer>100){
						totalFreePer = 100;
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
				AMThresholdApplier apply = new AMThresholdApplier();
				// Threshold attribute ids are looked up by resource type. resType is still null if
				// the type query above failed or found no row.
				apply.applyThreshold(resourceID,getAttributeId("TotalDiskUtilMB",resType),totalUsedMB,collectionTime);
				apply.applyThreshold(resourceID,getAttributeId("TotalFreeDiskUtilMB",resType),totalFreeMB,collectionTime);
				apply.applyThreshold(resourceID,getAttributeId("TotalDiskUtil",resType),totalUsedPer,collectionTime);
				apply.applyThreshold(resourceID,getAttributeId("TotalFreeDiskUtil",resType),totalFreePer,collectionTime);
				// The summary row is keyed by the host's own resourceID rather than a disk id.
				// Each placeholder name is replaced textually by its value.
				String strQuery = "insert into HostDiskUtilDataCollected" + " " +	"values(hostresourceId,totalUsedMB,totalUsedPer,totalFreeMB,totalFreePer,collectionTime,totalSize)";
				strQuery = strQuery.replaceAll("hostresourceId",resourceID+"");					 
				strQuery = strQuery.replaceAll("totalUsedPer",totalUsedPer+"");
				strQuery = strQuery.replaceAll("totalFreePer",totalFreePer+"");
				strQuery = strQuery.replaceAll("totalFreeMB",totalFreeMB+"");
				strQuery = strQuery.replaceAll("totalUsedMB",totalUsedMB+"");
				strQuery = strQuery.replaceAll("collectionTime",collectionTime+"");
				strQuery = strQuery.replaceAll("totalSize",((totalUsedMB+totalFreeMB)+""));
				stmt.addBatch(strQuery);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	
		
		try
		{
			// A CPU/memory row is written only when at least one memory or CPU value arrived.
			if(memhash.getProperty("PhysicalMemUtilization") != null || memhash.getProperty("PhysicalMemUtilization-MB") != null || memhash.getProperty("SwapMemUtilization") != null || memhash.getProperty("SwapMemUtilization-MB") != null || memhash.getProperty("VirtualMemUtilization") != null || memhash.getProperty("VirtualMemUtilization-MB") != null || memhash.getProperty("CPUUtilization-.0.0") != null || memhash.getProperty("CPUUtilization") != null)
			{
				if(memhash.getProperty("PhysicalMemUtilization") != null)
					phyMemUtil = memhash.getProperty("PhysicalMemUtilization");
				if(memhash.getProperty("PhysicalMemUtilization-MB") != null)
					phyMemUtilMB = memhash.getProperty("PhysicalMemUtilization-MB");
				if(memhash.getProperty("SwapMemUtilization") != null)
					swapMemUtil = memhash.getProperty("SwapMemUtilization");
				if(memhash.getProperty("SwapMemUtilization-MB") != null)
					swapMemUtilMB = memhash.getProperty("SwapMemUtilization-MB");
				if(memhash.getProperty("VirtualMemUtilization") != null)
					swapMemUtil = memhash.getProperty("VirtualMemUtilization");
				if(memhash.getProperty("VirtualMemUtilization-MB") != null)
					swapMemUtilMB = memhash.getProperty("VirtualMemUtilization-MB");
				// The "-.0.0" entity takes precedence over the plain CPUUtilization entity.
				if(memhash.getProperty("CPUUtilization-.0.0") != null || memhash.getProperty("CPUUtilization") != null)
				{
					if(memhash.getProperty("CPUUtilization-.0.0") != null)
					{
						cpuUtil = memhash.getProperty("CPUUtilization-.0.0");
					}
					else if(memhash.getProperty("CPUUtilization") != null)
					{
						cpuUtil = memhash.getProperty("CPUUtilization");
					}
				}
				
				StringBuffer strQuery2 = new StringBuffer();
				
				strQuery2.append("insert into HostCpuMemDataCollected values(");
				
				strQuery2.append(resourceID);
				strQuery2.append(",");
				// StringBuffer appends a null String as the text "null", so values that were never
				// collected become SQL NULL.
				strQuery2.append(phyMemUtilMB);
				strQuery2.append(",");
				strQuery2.append(phyMemUtil);
				strQuery2.append(",");
				strQuery2.append(swapMemUtilMB);
				strQuery2.append(",");
				strQuery2.append(swapMemUtil);
				strQuery2.append(",");
				strQuery2.append(cpuUtil);
				strQuery2.append(",");
				strQuery2.append(collectionTime);
				strQuery2.append(",");
				strQuery2.append(freePhyMemMB);

				// Optional columns that were not collected are written as -1.
				if(memhash.getProperty("RunQueue")!= null)
				{
					strQuery2.append(",");
					strQuery2.append(memhash.getProperty("RunQueue"));
				}
				else
				{
					strQuery2.append(",");
					strQuery2.append("-1");
				}

				if(memhash.getProperty("BlockedProcess")!= null)
				{
					strQuery2.append(",");
					strQuery2.append(memhash.getProperty("BlockedProcess"));
				}
				else
				{
					strQuery2.append(",");
					strQuery2.append("-1");
				}

				if(memhash.getProperty("UserTime")!= null)
				{
					strQuery2.append(",");
					strQuery2.append(memhash.getProperty("UserTime"));
				}
				else
				{
					strQuery2.append(",");
					strQuery2.append("-1");
				}

				if(memhash.getProperty("SystemTime")!= null)
				{
					strQuery2.append(",");
					strQuery2.append(memhash.getProperty("SystemTime"));
				}
				else
				{
					strQuery2.append(",");
					strQuery2.append("-1");
				}

				if(memhash.getProperty("WaitTime")!= null)
				{
					strQuery2.append(",");
					strQuery2.append(memhash.getProperty("WaitTime"));
				}
				else
				{
					strQuery2.append(",");
					strQuery2.append("-1");
				}

				if(memhash.getProperty("IdleTime")!= null)
				{
					strQuery2.append(",");
					strQuery2.append(memhash.getProperty("IdleTime"));
				}
				else
				{
					strQuery2.append(",");
					strQuery2.append("-1");
				}

				if(memhash.getProperty("IntrsPerSec")!= null)
				{
					strQuery2.append(",");
					strQuery2.append(memhash.getProperty("IntrsPerSec"));
				}
				else
				{
					strQuery2.append(",");
					strQuery2.append("-1");
				}
				strQuery2.append(","+memhash.getProperty("StealTime","-1"));
				strQuery2.append(","+memhash.getProperty("AvailMem","-1"));
				
				strQuery2.append(")");
				
				try
				{
					stmt.addBatch(strQuery2.toString());
					
					strQuery2.delete(0, strQuery2.length());
					strQuery2 = null;
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}



			// A load row is written only if at least one load average arrived. Any that are
			// missing are written as NULL.
			if(TChash.getProperty("jobsPerMin")!= null || TChash.getProperty("jobsPer5Min")!= null || TChash.getProperty("jobsPer15Min")!= null)
			{
				if(TChash.getProperty("jobsPerMin")!= null)
				{
					jobsPerMin = TChash.getProperty("jobsPerMin");
				}
				if(TChash.getProperty("jobsPer5Min")!= null)
				{
					jobsPer5Min = TChash.getProperty("jobsPer5Min");
				}
				if(TChash.getProperty("jobsPer15Min")!= null)
				{
					jobsPer15Min = TChash.getProperty("jobsPer15Min");
				}
				String strQuery2 = "insert into HostSysLoadDataCollected (RESOURCEID,JOBSPER5MIN,JOBSPERMIN,JOBSPER15MIN,COLLECTIONTIME) values("+resourceID+","+jobsPerMin+","+jobsPer5Min+","+jobsPer15Min+","+collectionTime+")";
				try
				{
					stmt.addBatch(strQuery2);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}

			// Every insert goes out in one batch at the end. If creating the statement failed,
			// stmt is null, each addBatch throws, and nothing is written.
			stmt.executeBatch();
			stmt.clearBatch();
		}
		catch(Exception ex)
		{
			System.out.println("HOSTRESOURCE : PROBLEM IN INSERTING THE DATA IN THE HOST TABLES FOR SNMP MODE");
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(stmt);
		}
	}

	private static String numericValue(String value)
	{
		if(value == null)
			return null;
		try {
			new BigDecimal(value.trim());
			return value.trim();
		}
		catch(NumberFormatException e) {
			return null;
		}
	}

  	/**
  	*
  	*@param collectionTime - Data Collection Time
  	*@param resourceId -  Server Monitor ID   
  	*@param  data - Vector of ApplnData
  	*@param resourcename - Host name 
  	*/	
	private void parseAndInsertIntoHostTables(String collectionTime,int resourceId,Vector data,String resourcename,String resType,int pollInterval,ArrayList disks, boolean isDiskIOEnabled)
	{
		AMConnectionPool.getInstance();

		//System Load
		String jobsPerMin = null;
		String jobsPer5Min = null;
		String jobsPer15Min = null;
		String avgLoadPerMin = null;
		String avgLoadPer5Min = null;
		String avgLoadPer15Min = null;

		//CPU/Memory Utilization
		String phyMemUtilMB = null;
		String freePhyMemMB = null;
		String phyMemUtil  =  null;
		String swapMemUtil  =  null; 
		String swapMemUtilMB  =  null; 
		String availMem = null;

		String virtualMemUtil  =  null; 
		String virtualMemUtilMB  =  null; 

		String virtualUtil = null;
		String virtualUtilMB = null;
		String cpuUtil = null;
		//Page Utilization
		String pageInput  =  null; 
		String pageOutput = null;
		String pageReads = null;
		String pageWrites = null;
		String pages = null;

		/* AIX CPU Entitlement **/
		String entitlement = null;
		String entitlementPercentage = null;
		String vCPU = null;
		String entitlementValue = null;
		String LPARType =  null;

		Properties pageProp = new Properties();
		Properties sysLoadProp = new Properties();
		Properties memProps = new Properties();
		Properties diskProps = new Properties();
		Properties diskPropsMB = new Properties();

		Properties freediskProps = new Properties();
		Properties freediskPropsMB = new Properties();
		/*Other disk details (e.g:Inodes details for Unix)*/
		Properties totalInodes=new Properties();
		Properties freeInodes=new Properties();
		Properties usedInodes=new Properties();
		Properties usedPer=new Properties();
		Properties freePer=new Properties();


		//DiskI0 Stats
		Properties diskIoTransfers = new Properties();
		Properties diskIoThroughput=new Properties();
		Properties diskIoReads = new Properties();
		Properties diskIoWrites = new Properties();

		//DiskIO Reference Value
		Properties diskIoThroughputref=new Properties();
		Properties diskIoReadsref = new Properties();
		Properties diskIoWritesref = new Properties();

		Properties diskIoDiskTime=new Properties();
		Properties diskIoQueueLen = new Properties();

		Properties diskIodiskLatency = new Properties();
		Properties diskIoReadWaitTime = new Properties();
		Properties diskIoWriteWaitTime = new Properties();

		//Page Space
		Properties pageSpaceProp = new Properties();
		Properties threadCountProp = new Properties();
		Properties linuxProcessCountProp = new Properties();
		Properties linuxZombieProcessCountProp = new Properties();
		// AIX CPU Entitlement
		Properties cpuEntitlementProps =  new Properties();
		/*properties for CPU Cores*/
		Properties cpuCoreCountProps=new Properties();

		printInvalidDisks = false;

		int tempDeviceId = 0;

		String readsValue = "-1"; 
		String writesValue = "-1";
		String transfersValue = "-1";

		String throughputValue = "-1";

		String reads_old ="0", writes_old="0", trans_old="0"; 
		String throughput_old="0";
		String diskTime = "-1",avgQLength = "-1";

		String diskLatency = "-1",readWaitTime = "-1",writeWaitTime = "-1";

		String diskIOtype = "Disk IO Stats";

		long rValue = 0, wValue = 0,tValue = 0, throughValue = 0;

		int j = 0;
		boolean showDiskIOReadWriteInMS = DBUtil.getGlobalConfigValueasBoolean("am.server.aix.disk.io.show.readwrite.in.ms");
		HashMap<Integer, HashMap<String,Long>> lastPolledDiskIOValues = null;
		long diskIOLastPolled = monitorIDVsDiskIODCTime.getOrDefault(resourceId, 0L);
		Properties prop = new Properties();
		//Need to update the MO and MP Details
		ArrayList moDiskIODetails = new ArrayList();
		HashSet<String> diskIONames = new HashSet<String>();
		if(isDiskIOEnabled){
			moDiskIODetails = HostUtil.getMODetails(resourcename,diskIOtype);
		}
		for(int i =0; i< data.size();i++){
			ApplnData tmpData = (ApplnData)data.elementAt(i);
			if (tmpData != null)
			{
			
			try{
			if(tmpData.getProperties().getProperty("category").equals("Memory Utilization")||tmpData.getProperties().getProperty("category").equals("Memory Utilization-MB")||tmpData.getProperties().getProperty("category").equals("CPU Utilization")||tmpData.getProperties().getProperty("category").equals("LPAR")){
					if(tmpData.getProperties().getProperty("category").equals("Memory Utilization-MB"))
						memProps.setProperty(tmpData.getProperties().getProperty("entity")+"-MB" ,(String)tmpData.getProperties().get("curValue"));
				    else if(tmpData.getProperties().getProperty("category").equals("Memory Utilization"))
				    	memProps.setProperty(tmpData.getProperties().getProperty("entity"),(String)tmpData.getProperties().get("curValue"));
         			else if(tmpData.getProperties().getProperty("category").equals("CPU Utilization"))
         				memProps.setProperty(tmpData.getProperties().getProperty("entity"),(String)tmpData.getProperties().get("curValue"));
					else if(tmpData.getProperties().getProperty("category").contains("LPAR"))
						memProps.setProperty( "CPUUtilization"  ,(String)tmpData.getProperties().get("curValue"));
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				if(tmpData.getProperties().getProperty("category").equals("Paging Utilization")){
					pageProp.setProperty(tmpData.getProperties().getProperty("entity"),(String)tmpData.getProperties().get("curValue"));
				}
			}
			catch (Exception e) {
				AMLog.serverErr("HostResourceMonitor | parseAndInsertIntoHostTable | Paging Utilization | ResId = "+resourceId+" | Entity = "+tmpData.getProperties().getProperty("entity")+ e.getMessage());
				e.printStackTrace();
			}
				
			try{
				if(tmpData.getProperties().getProperty("category").equals("ThreadCount")){
					threadCountProp.setProperty(tmpData.getProperties().getProperty("entity"), (String)tmpData.getProperties().get("curValue"));
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			try{
				if("LinuxProcessCount".equalsIgnoreCase(tmpData.getProperties().getProperty("category"))){
					linuxProcessCountProp.setProperty(tmpData.getProperties().getProperty("entity"), (String)tmpData.getProperties().get("curValue"));
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			try{
				if("LinuxZombieProcessCount".equalsIgnoreCase(tmpData.getProperties().getProperty("category")) || "AIXZombieProcessCount".equalsIgnoreCase(tmpData.getProperties().getProperty("category"))){
					linuxZombieProcessCountProp.setProperty(tmpData.getProperties().getProperty("entity"), (String)tmpData.getProperties().get("curValue"));
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
	   	   	    
			try 
			{
				if(tmpData.getProperties().getProperty("category").equals(diskIOtype))
			 	{
					String deviceName = tmpData.getProperties().getProperty("entity");
					diskIONames.add(deviceName.substring(deviceName.indexOf("-")+1));
					tempDeviceId = getresourceID(resourcename + ":Disk IO Stats-" +deviceName.substring(deviceName.indexOf("-")+1),diskIOtype,-1,true);

					String deviceId = String.valueOf(tempDeviceId);
					
					if(lastPolledDiskIOValues == null)
					lastPolledDiskIOValues = getDiskIORawData(resourceId, diskIOLastPolled);
					
					
					boolean isRateEntity = deviceName.contains("Throughput") || deviceName.contains("TransfersPerSecond") || deviceName.contains("ReadsPerSecond") || deviceName.contains("WritesPerSecond");
					
					if(isRateEntity)
					{
						HashMap<String, Long> moRawData  = lastPolledDiskIOValues.get(tempDeviceId);
						String curValue  = (String) tmpData.getProperties().get("curValue");
						long intervalInMS =  Long.parseLong(collectionTime) - diskIOLastPolled;
						long interval = intervalInMS / 1000 ;
						long readWrInterval = "AIX".equals(resType) && showDiskIOReadWriteInMS ? intervalInMS : interval;
						
						if(deviceName.contains("Throughput"))
						{
							long rate = getDiskIOMetricRate("Throughput", curValue, moRawData, interval);
							diskIoThroughputref.setProperty(deviceId, String.valueOf(rate));
							diskIoThroughput.setProperty(deviceId,curValue);
						}
						else if(deviceName.contains("TransfersPerSecond"))
						{
							diskIoTransfers.setProperty(deviceId,curValue);
						}
						else if(deviceName.contains("ReadsPerSecond"))
						{
							long rate = getDiskIOMetricRate("ReadsPerSecond", curValue, moRawData, readWrInterval);
							diskIoReadsref.setProperty(deviceId, String.valueOf(rate));
							diskIoReads.setProperty(deviceId,curValue);
						}
						else if(deviceName.contains("WritesPerSecond"))
						{
							long rate = getDiskIOMetricRate("WritesPerSecond", curValue, moRawData, readWrInterval);
							diskIoWritesref.setProperty(deviceId, String.valueOf(rate));
							diskIoWrites.setProperty(deviceId,curValue);
						}
					}
						
					if((tmpData.getProperties().getProperty("entity")).indexOf("PercentDiskTime") != -1 ) 
					{
						diskIoDiskTime.setProperty(deviceId,(String)tmpData.getProperties().get("curValue"));
					}
				
					if((tmpData.getProperties().getProperty("entity")).indexOf("AvgDiskQueueLength") != -1 ) 
					{
						diskIoQueueLen.setProperty(deviceId,(String)tmpData.getProperties().get("curValue"));
					}
				
					if((tmpData.getProperties().getProperty("entity")).indexOf("AvgDiskLatency") != -1 ) 
					{
						diskIodiskLatency.setProperty(deviceId,(String)tmpData.getProperties().get("curValue"));
					}
					
					if((tmpData.getProperties().getProperty("entity")).indexOf("ReadWaitTime") != -1 ) 
					{
						diskIoReadWaitTime.setProperty(deviceId,(String)tmpData.getProperties().get("curValue"));
					}
					
					if((tmpData.getProperties().getProperty("entity")).indexOf("WriteWaitTime") != -1 ) 
					{
						diskIoWriteWaitTime.setProperty(deviceId,(String)tmpData.getProperties().get("curValue"));
					}
					
					monitorIDVsDiskIODCTime.put(resourceId, Long.parseLong(collectionTime));
			 	}
			}catch (Exception e) {
				 e.printStackTrace();
			}


			try {
				if(tmpData.getProperties().getProperty("category").equals("Disk Utilization")){
					String diskEntity = tmpData.getProperties().getProperty("entity");
					String diskName = diskEntity.substring(diskEntity.indexOf("-")+1 , diskEntity.length());
					if(diskEntity.startsWith("FreeDiskUtilMB-")) {
						freediskPropsMB.setProperty(diskName, (String)tmpData.getProperties().get("curValue"));
					} else if(diskEntity.startsWith("FreeDiskUtil-")) {
						freediskProps.setProperty(diskName,(String)tmpData.getProperties().get("curValue"));
					} else if(diskEntity.startsWith("DiskUtilMB-")) {
						diskPropsMB.setProperty(diskName,(String)tmpData.getProperties().get("curValue"));
					} else if(diskEntity.startsWith("DiskUtil-")) {
						diskProps.setProperty(diskName,(String)tmpData.getProperties().get("curValue"));
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			/*HostResource update for Inodes*/
			try {
				if((resType.equals("Linux")||"AIX".equals(resType)) && tmpData.getProperties().getProperty("category").equals("Inode Usage")){
					String inodeEntity = tmpData.getProperties().getProperty("entity");
					String inodeName = inodeEntity.substring(inodeEntity.indexOf("-")+1 , inodeEntity.length());
					try
					{
						if (inodeEntity.startsWith("TotalInodes-"))
						{
							totalInodes.setProperty(inodeName, (String)tmpData.getProperties().get("curValue"));
						}
						else if(inodeEntity.startsWith("UsedInodes-"))
						{	
							usedInodes.setProperty(inodeName,(String)tmpData.getProperties().get("curValue"));
						}	
						else if (inodeEntity.startsWith("FreeInodes-"))
						{
							freeInodes.setProperty(inodeName,(String)tmpData.getProperties().get("curValue"));
						}
						else if (inodeEntity.startsWith("UsedPercent-"))
						{
							usedPer.setProperty(inodeName,(String)tmpData.getProperties().get("curValue"));
						}
						if (inodeEntity.startsWith("UsedPercent-"))
						{
							String free=(String)tmpData.getProperties().get("curValue");
							int value=100 - Integer.parseInt(free);
							freePer.setProperty(inodeName,String.valueOf(value));
						}
					
					}
					catch(Exception e)
					{
					   e.printStackTrace();
					   AMLog.serverErr("HostResourceMonitor | parseAndInsertIntoHostTables | InodeUsage  : "+resourcename + e.getMessage()+"Error While parsing for "+inodeName + "Resourceid" + resourceId);
					}
				}
			}
			catch (Exception e) 
			{
				 e.printStackTrace();
				 AMLog.serverErr("HostResourceMonitor | parseAndInsertIntoHostTables |Resourceid"+ resourceId + " InodeUsage  : "+resourcename + e.getMessage()+"Error While parsing "+"Inode Usage".equals(tmpData.getProperties().getProperty("category")));
			}
			try {
				if(tmpData.getProperties().getProperty("category").equals("System Load")){
					sysLoadProp.setProperty(tmpData.getProperties().getProperty("entity"),(String)tmpData.getProperties().get("curValue"));
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if(resType.equals("AIX") && tmpData.getProperties().getProperty("category").equals("Page Space")){
					String pgName = "";
					if((tmpData.getProperties().getProperty("entity")).indexOf("Psize") != -1 ) {
						String tempPgName = tmpData.getProperties().getProperty("entity");
						pgName = tempPgName.substring(tempPgName.indexOf("-")+1);
						String pgSize = (String)tmpData.getProperties().get("curValue");
						if(!pgName.trim().equals(""))
							pageSpaceProp.put(pgName+"-size",pgSize);
					}
					if((tmpData.getProperties().getProperty("entity")).indexOf("Pused") != -1 ) {
						String tempPgName = tmpData.getProperties().getProperty("entity");
						pgName = tempPgName.substring(tempPgName.indexOf("-")+1);
						String pgUsed = (String)tmpData.getProperties().get("curValue");
						if(!pgName.trim().equals(""))
							pageSpaceProp.put(pgName+"-used",pgUsed);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();

			}
			}
			try
			{
				if(tmpData.getProperties().getProperty("category").equals("CPU Entitlement Usage") || tmpData.getProperties().getProperty("category").equals("vCPU Ent Capacity"))
				{
					cpuEntitlementProps.setProperty(resType+"_"+tmpData.getProperties().getProperty("entity"), tmpData.getProperties().getProperty(tmpData.getProperties().getProperty("entity")));
				}
			}catch (Exception e) {
			}
			
			try
			{
				if(tmpData.getProperties().getProperty("category").equals("CPU Core Count") && (resType.equals("AIX") || resType.equals("Linux")))
		 		{
			 		cpuCoreCountProps.setProperty(tmpData.getProperties().getProperty("entity"), (String)tmpData.getProperties().get("curValue"));
		 		}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
			/*Need to Delete the Stale Entries in MP and MO for DiskIO Stats*/
			if(!diskIONames.isEmpty() && SecurityUtil.isValidList(moDiskIODetails))
			{
				Iterator<String> diskIOName = diskIONames.iterator();
				while (diskIOName.hasNext()) {
					HostUtil.getMOId(String
							.valueOf(resourceId), resourcename, diskIOtype,
							diskIOName.next(), moDiskIODetails);
				}
				String performanceResourceType = PerformancePollingUtil
						.getPerforamceResourceTypeForOS(resType);
				HostUtil.deleteMODetails(resourceId, moDiskIODetails, true,
						"DiskIOStatics", performanceResourceType);
			}

		Statement stmt = null;
		try {
			AMConnectionPool.getInstance();
			stmt = AMConnectionPool.getConnection().createStatement();

			if(pageSpaceProp.size() > 0)
			{
				try
				{
					ResultSet rspg = null;
					String Id = null;
					Float size = -1f,used = -1f,free = -1f,usedinMB = -1f,freeinMB = -1f;
					String resId = "select RESOURCEID,RESOURCENAME from AM_ManagedObject,AM_PARENTCHILDMAPPER where RESOURCEID=CHILDID and PARENTID="+resourceId+" and TYPE='Page Space'";
					rspg = AMConnectionPool.executeQueryStmt(resId);
					try
					{
					while(rspg.next())
					{
						Id = rspg.getString(1);
						String pgName = rspg.getString(2);
						pgName = pgName.substring(pgName.indexOf("-")+1);
						if(pageSpaceProp.getProperty(pgName+"-size") == null || pageSpaceProp.getProperty(pgName+"-used") == null)
						{
							continue;
						}
						size = Float.parseFloat((String)pageSpaceProp.getProperty(pgName+"-size"));
						used = Float.parseFloat((String)pageSpaceProp.getProperty(pgName+"-used"));
						usedinMB = size/100*used;
						free = 100F-used;
						freeinMB = size/100*free;
						String insertPageSpaceQuery = "insert into AM_HOSTPGSPACEDATACOLLECTED values("+Long.parseLong(Id)+","+size+","+used+","+usedinMB+","+free+","+freeinMB+","+ Long.parseLong(collectionTime)+")";
						try 
						{
							stmt.addBatch(insertPageSpaceQuery);
						}
						catch(Exception e) 
						{
							AMLog.fatal("HostResource : Error in Inserting the data for PageSpace in the table AM_HOSTPGSPACEDATACOLLECTED",e);
						}
						try
						{
							AMThresholdApplier applyThres = new AMThresholdApplier();
							applyThres.applyThreshold(Integer.parseInt(Id),getAttributeId("Pused",resType),used.floatValue(),Long.parseLong(collectionTime));
							applyThres.applyThreshold(Integer.parseInt(Id),1427,free.floatValue(),Long.parseLong(collectionTime));
							applyThres.applyThreshold(Integer.parseInt(Id),1428,usedinMB.floatValue(),Long.parseLong(collectionTime));
							applyThres.applyThreshold(Integer.parseInt(Id),1429,freeinMB.floatValue(),Long.parseLong(collectionTime));
						}
						catch(Exception ex)
						{
							AMLog.fatal("HostResource : Error in Applying Threshold for Page Space Attributes ",ex);
						}
					}
					}
					finally
					{
					AMConnectionPool.closeStatement(rspg); // No I18N
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}

			if (diskProps.size()>0){
			//total disc
			Long totalFree = 0L;
			Long totalUsed = 0L;
			Long totalSize = 0L;
			int totalFreePercent = -1;
			int totalUsedPercent = -1;
			AMThresholdApplier apply = new AMThresholdApplier();	

			Enumeration en = diskProps.keys();	
			while(en.hasMoreElements() )
			{
				int driveType = 0;
				long usedPercent = -1, usedMB = -1, freePercent = -1, freeMB = -1;
				String diskName = (String)en.nextElement();
				try {
						usedPercent = Long.parseLong(diskProps.getProperty(diskName));
						usedMB =  Long.parseLong(diskPropsMB.getProperty(diskName));
						freePercent = Long.parseLong(freediskProps.getProperty(diskName));
						freeMB =  Long.parseLong(freediskPropsMB.getProperty(diskName));
				}
				catch(Exception e) {
							AMLog.serverErr("HOSTRESOURCE:"+resourcename+":"+diskName+":Exception occurred while parsing disk usage details  "+diskProps.getProperty(diskName)+"  "+diskPropsMB.getProperty(diskName)+"  "+freediskProps.getProperty(diskName)+"  "+freediskPropsMB.getProperty(diskName));
							printInvalidDisks = true;
							continue;
				}
				if(usedPercent == -1 || usedMB == -1 || freePercent == -1 || freeMB == -1){
					printInvalidDisks = true;
					continue;
				}
				try{
					if (freePercent == 100 && freeMB == 0 && usedMB == 0 && usedPercent == 0) 
					{
						freePercent = 0; // a drive with no size reported as 100 % free is stored as 0 % free
		            	}
					if( resType.toLowerCase().startsWith("windows") ) {
								// the drive type comes as a prefix on the disk name, like LOCAL| ,  NETWORK| , MOUNT|
						driveType = 0;       //  NO I18N
						if(diskName.startsWith("LOCAL|")) {
							driveType = 1;    // Local drive // NO I18N
							diskName = diskName.substring(6);
						}
						else if(diskName.startsWith("NETWORK|")) {  //NO I18N
							driveType = 2;    // Net drive //No I18N
							diskName = diskName.substring(8);
						}
						else if(diskName.startsWith("MOUNT|")) {  //NO I18N
							driveType = 3;    // Mount drive //NO I18N
							diskName = diskName.substring(6);
						}
					}
					disks.add("DiskUtilization-"+diskName); //NO I18N
					
					String moDiskName = resourcename+":DiskUtilization-"+diskName; //NO I18N
					
					int diskId = getresourceID(moDiskName,"Disk",resourceId,true);// No I18N
					
					if (diskId < 0) 
					{
						diskId = insertAMMO(moDiskName,resourceId,driveType);
					}
					if (diskId < 0) {
						AMLog.serverOut("HOSTRESOURCE:"+resourcename+":Getting -1 as a resource id for disk "+diskName);					
						continue;
					}
					apply.applyThreshold(diskId , 711 ,usedPercent ,Long.parseLong(collectionTime));
					apply.applyThreshold(diskId , 712 ,usedMB ,Long.parseLong(collectionTime));
					apply.applyThreshold(diskId , 736 ,freePercent ,Long.parseLong(collectionTime));
					apply.applyThreshold(diskId , 737 ,freeMB ,Long.parseLong(collectionTime));
					//totaldisk 
					totalFree=totalFree+freeMB;
					totalUsed=totalUsed+usedMB;
					
					String insertDiskQuery = "insert into HostDiskUtilDataCollected values("+diskId+","+usedMB+","+usedPercent+","+freeMB+","+freePercent+","+collectionTime+","+ (usedMB+freeMB)+")";
					stmt.addBatch(insertDiskQuery);
				}
				catch(Exception e){
					 e.printStackTrace();

				}
				}
				try{
				  totalSize = totalUsed+totalFree;
				  if(totalSize > 0) 
				  {
					float f = (float)(totalUsed * 100) / totalSize;
					totalUsedPercent = Math.round(f);
				  }
				  if (totalUsedPercent < 0) 
				  {
					  totalUsedPercent = 0;
				  }
				  totalFreePercent = 100-totalUsedPercent;

				  if(totalUsedPercent > 100)
					  totalUsedPercent = 100;

				  if(totalFreePercent > 100)
					  totalFreePercent = 100;

				  apply.applyThreshold(resourceId,getAttributeId("TotalDiskUtilMB",resType),totalUsed.longValue(),Long.parseLong(collectionTime));
				  apply.applyThreshold(resourceId,getAttributeId("TotalFreeDiskUtilMB",resType),totalFree.longValue(),Long.parseLong(collectionTime));

				  apply.applyThreshold(resourceId,getAttributeId("TotalDiskUtil",resType),totalUsedPercent,Long.parseLong(collectionTime));
				  apply.applyThreshold(resourceId,getAttributeId("TotalFreeDiskUtil",resType),totalFreePercent,Long.parseLong(collectionTime));

				  String insertTotalDiskQuery = "insert into HostDiskUtilDataCollected values("+resourceId+","+totalUsed+","+totalUsedPercent+","+totalFree+","+totalFreePercent+","+collectionTime+","+ (totalUsed+totalFree)+")";
				  stmt.addBatch(insertTotalDiskQuery);  
				}
				catch(Exception e){
				    e.printStackTrace();

				}
			}
			AMThresholdApplier apply = new AMThresholdApplier();
			//DiskIO Stats
			
				
			Enumeration en = diskIoReads.keys();		
			while(en.hasMoreElements() )
			{
				String deviceID = (String)en.nextElement();

				reads_old = (String)diskIoReads.getProperty(deviceID);
				writes_old = (String)diskIoWrites.getProperty(deviceID);
				trans_old = (String) diskIoTransfers.getProperty(deviceID);
				throughput_old = (String) diskIoThroughput.getProperty(deviceID);

				//DiskIo Interval diff reference values
				if(diskIOLastPolled > 0)
				{
					readsValue = (String)diskIoReadsref.getProperty(deviceID);
					writesValue = (String)diskIoWritesref.getProperty(deviceID);
					transfersValue = (String) diskIoTransfers.getProperty(deviceID);
					throughputValue = (String) diskIoThroughputref.getProperty(deviceID);
				}
								
				StringBuffer insertDiskIoQuery = new StringBuffer();
				insertDiskIoQuery.append("insert into "); 
				insertDiskIoQuery.append("HostDiskIODataCollected"); 
				insertDiskIoQuery.append(" values("); 
				insertDiskIoQuery.append(deviceID);
				insertDiskIoQuery.append(","); 
				insertDiskIoQuery.append(numericValue(readsValue));
				insertDiskIoQuery.append(","); 
				insertDiskIoQuery.append(numericValue(writesValue));
				insertDiskIoQuery.append(","); 
				insertDiskIoQuery.append(numericValue(transfersValue));
				insertDiskIoQuery.append(","); 
				insertDiskIoQuery.append(collectionTime);
				insertDiskIoQuery.append(","); 
				insertDiskIoQuery.append(numericValue(reads_old));
				insertDiskIoQuery.append(","); 
				insertDiskIoQuery.append(numericValue(writes_old));
				insertDiskIoQuery.append(","); 
				insertDiskIoQuery.append(numericValue(trans_old));

				diskTime = (String)diskIoDiskTime.getProperty(deviceID);
				if(diskTime == null || diskTime.length() == 0) 
					diskTime = "-1";
				insertDiskIoQuery.append(","); 
				insertDiskIoQuery.append(numericValue(diskTime));
				avgQLength = (String)diskIoQueueLen.getProperty(deviceID);
				if(avgQLength == null || avgQLength.length() == 0) 
					avgQLength = "-1";
				insertDiskIoQuery.append(","); 
				insertDiskIoQuery.append(numericValue(avgQLength));
				
				diskLatency = diskIodiskLatency.getOrDefault(deviceID, "-1").toString();
				insertDiskIoQuery.append(","); 
				insertDiskIoQuery.append(numericValue(diskLatency));
				
				readWaitTime = diskIoReadWaitTime.getOrDefault(deviceID, "-1").toString();
				insertDiskIoQuery.append(","); 
				insertDiskIoQuery.append(numericValue(readWaitTime));
				
				writeWaitTime = diskIoWriteWaitTime.getOrDefault(deviceID, "-1").toString();
				insertDiskIoQuery.append(","); 
				insertDiskIoQuery.append(numericValue(writeWaitTime));
				insertDiskIoQuery.append(","); 
				
				insertDiskIoQuery.append(numericValue(throughputValue));
				insertDiskIoQuery.append(","); 
				insertDiskIoQuery.append(numericValue(throughput_old));
				insertDiskIoQuery.append(")");
				try {
						stmt.addBatch(insertDiskIoQuery.toString());
						insertDiskIoQuery = null;
					}
				catch(Exception e) {
					e.printStackTrace();

				}
				try
				{
					int resourceID = Integer.parseInt(deviceID);
					long dcTimeMS = Long.parseLong(collectionTime);

					long value = Long.parseLong(readsValue);
					if(value != -1)
					{
						apply.applyThreshold(resourceID,getAttributeId("ReadsPerSecond",resType),value,dcTimeMS);
					}
					value = Long.parseLong(writesValue);
					if(value != -1)
					{
						apply.applyThreshold(resourceID,getAttributeId("WritesPerSecond",resType),value,dcTimeMS);
					}
					value = Long.parseLong(transfersValue);
					if(!resType.equals("SUN") && value != -1)
					{
						apply.applyThreshold(resourceID,getAttributeId("TransfersPerSecond",resType),value,dcTimeMS);
					}
					value = Long.parseLong(throughputValue);
					if(resType.equals("AIX") && value != -1)
					{
						apply.applyThreshold(resourceID,getAttributeId("Throughput",resType),value,dcTimeMS);
					}
					apply.applyThreshold(resourceID,getAttributeId("PercentDiskTime",diskIOtype),Integer.parseInt(diskTime),dcTimeMS);
					apply.applyThreshold(resourceID,getAttributeId("AvgDiskQueueLength",diskIOtype),Integer.parseInt(avgQLength),dcTimeMS);
					if(resType.equalsIgnoreCase("Linux"))
					{
						apply.applyThreshold(resourceID,getAttributeId("AvgDiskLatency",diskIOtype),Integer.parseInt(diskLatency),dcTimeMS);
						apply.applyThreshold(resourceID,getAttributeId("ReadWaitTime",diskIOtype),Integer.parseInt(readWaitTime),dcTimeMS);
						apply.applyThreshold(resourceID,getAttributeId("WriteWaitTime",diskIOtype),Integer.parseInt(writeWaitTime),dcTimeMS);
					}
				}catch(Exception ex)
				{
					AMLog.serverErr("DiskIO :: Exception while applyingThreshold for MO: "+deviceID + ":: msg : "+ex.getMessage());
					ex.printStackTrace();
				}
			}
			
			/*Applying Threshold for Total Inodes*/
			if (totalInodes.size()>0){
				//total disc
				Long totalFree = 0L;
				Long totalUsed = 0L;
				Long totalInode=0L;
				int totalUsedPercent = -1;
				int totalFreePercent=-1;
				
				AMThresholdApplier apply1 = new AMThresholdApplier();						
				Enumeration en1 = totalInodes.keys();		
				
				while(en1.hasMoreElements() )
				{
					String inodeName = "";
					int driveType = 0;
					long total=-1,free=-1,used =-1, usedPercent = -1,freePercent=-1;
					inodeName = (String)en1.nextElement();
					try 
					{
						total=Long.parseLong(totalInodes.getProperty(inodeName));
						free=Long.parseLong(freeInodes.getProperty(inodeName));
						used=Long.parseLong(usedInodes.getProperty(inodeName));
						usedPercent=Long.parseLong(usedPer.getProperty(inodeName));
						freePercent=Long.parseLong(freePer.getProperty(inodeName));
					}
					catch (Exception e) 
					{
						AMLog.serverErr("HostResourceMonitor | parseAndInsertIntoHostTables | InodeUsage  : "+resourcename + ":" + inodeName + ":Exception occurred while parsing Inode usage details  "+e.getMessage()+totalInodes.getProperty(inodeName)+"  "+freeInodes.getProperty(inodeName)+"  "+usedInodes.getProperty(inodeName) +"  "+usedPer.getProperty(inodeName)+"\t"+freePer.getProperty(inodeName));
						printInvalidDisks = true;
						continue;
					}
					if(usedPercent == -1 || used == -1 || free == -1 || total == -1 || freePercent == -1)
					{
						printInvalidDisks = true;
						continue;
					}
					try
					{
						if(freePercent<0 || usedPercent >100 || free<0)
							freePercent=0;
						if(used==0||usedPercent<0||freePercent>100)
							freePercent=100;
						
						String moinodeName = resourcename+":DiskUtilization-"+inodeName; //NO I18N
						
						int inodeId = getresourceID(moinodeName,"Disk",resourceId,true);// No I18N
						
						if (inodeId < 0) 
						{
							inodeId = insertAMMO(moinodeName,resourceId,driveType);
						}
						if (inodeId < 0) {
							AMLog.serverOut("HOSTRESOURCE:"+resourcename+":Getting -1 as a resource id for disk-Inode "+inodeName);					
							continue;
						}
						apply.applyThreshold(inodeId , 787 ,freePercent ,Long.parseLong(collectionTime));
						apply.applyThreshold(inodeId , 786 ,usedPercent ,Long.parseLong(collectionTime));
						apply.applyThreshold(inodeId , 784 ,used ,Long.parseLong(collectionTime));
						apply.applyThreshold(inodeId , 785 ,free ,Long.parseLong(collectionTime));
						
						//totaldisk 
						totalUsed+=used;
						totalInode+=total;
						totalFree+=free;
						totalFreePercent = (int)freePercent;
						totalUsedPercent = (int)usedPercent;
	
						String insertDiskQuery = "insert into AM_HostInodeUsageDataCollected values("+inodeId+","+total+","+used+","+free+","+usedPercent+","+freePercent+","+collectionTime+")";
						stmt.addBatch(insertDiskQuery);
					}
					catch(Exception e){
						 e.printStackTrace();
						AMLog.serverErr("HostResourceMonitor | parseAndInsertIntoHostTables | InodeUsage  : "+resourcename + ":" + inodeName + ":Exception occurred while parsing Inode usage details  "+e.getMessage()+totalInode+"  "+totalFree+"  "+totalUsed +"  "+totalFreePercent+"\t"+totalUsedPercent);

					}
				}
					try{
						  if(totalInode > 0) 
						  {
							float f = (float)(totalUsed * 100) / totalInode;
							totalUsedPercent = Math.round(f);
							if (totalUsedPercent < 0) 
								  totalUsedPercent = 0;
							totalFreePercent = 100-totalUsedPercent;

								if(totalUsedPercent > 100)
								  totalUsedPercent = 100;
			
								totalFreePercent = 100-totalUsedPercent;

								if(totalFreePercent > 100)
								  totalFreePercent = 100;
						  }
						 

						  apply.applyThreshold(resourceId,getAttributeId("TOTALUSEDUSAGE",resType),totalUsed.longValue(),Long.parseLong(collectionTime));
						  apply.applyThreshold(resourceId,getAttributeId("TOTALFREEUSAGE",resType),totalFree.longValue(),Long.parseLong(collectionTime));

						  apply.applyThreshold(resourceId,getAttributeId("TOTALPERCENTUSED",resType),totalUsedPercent,Long.parseLong(collectionTime));
						  apply.applyThreshold(resourceId,getAttributeId("TOTALPERCENTFREE",resType),totalFreePercent,Long.parseLong(collectionTime));

						  String insertTotalDiskQuery = "insert into AM_HostInodeUsageDataCollected values("+resourceId+","+totalInode+","+totalUsed+","+totalFree+","+totalUsedPercent+","+totalFreePercent+","+collectionTime+")";
						  stmt.addBatch(insertTotalDiskQuery);  
						}
						catch(Exception e)
						{
						    e.printStackTrace();
						     AMLog.serverErr("HostResourceMonitor | parseAndInsertIntoHostTables | InodeUsage  : "+resourcename + ":" + "Exception occurred while parsing Inode usage details  "+e.getMessage()+ "resourcid"+ resourceId);
						}
			}
			 
				if(pageProp.size() != 0){
				 pageInput = pageProp.getProperty("PagesInput","-1");
				 pageOutput = pageProp.getProperty("PagesOutput","-1");
				 pageReads = pageProp.getProperty("PageReads","-1");
				 pageWrites = pageProp.getProperty("PageWrites","-1");
				 pages = pageProp.getProperty("Pages","-1");
				 virtualMemUtil = memProps.getProperty("VirtualMemUtilization","-1");
				 virtualMemUtilMB = memProps.getProperty("VirtualMemUtilization-MB","-1");

				try
				{
				apply.applyThreshold(resourceId,getAttributeId("Virtual Memory Utilization",resType),Integer.parseInt(virtualMemUtil),Long.parseLong(collectionTime));
				apply.applyThreshold(resourceId,getAttributeId("Pages",resType),Integer.parseInt(pages),Long.parseLong(collectionTime));
				apply.applyThreshold(resourceId,getAttributeId("PagesInput",resType),Integer.parseInt(pageInput),Long.parseLong(collectionTime));
				apply.applyThreshold(resourceId,getAttributeId("PagesOutput",resType),Integer.parseInt(pageOutput),Long.parseLong(collectionTime));
				apply.applyThreshold(resourceId,getAttributeId("PageReads",resType),Integer.parseInt(pageReads),Long.parseLong(collectionTime));
				apply.applyThreshold(resourceId,getAttributeId("PageWrites",resType),Integer.parseInt(pageWrites),Long.parseLong(collectionTime));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				StringBuffer insertPageQuery = new StringBuffer(); 
				insertPageQuery.append("insert into AM_HostPgMemDataCollected values("+resourceId+","+numericValue(pageInput)+","+ numericValue(pageOutput)+","+ collectionTime +","+numericValue(pageReads)+","+numericValue(pageWrites)+","+numericValue(pages)+","+numericValue(virtualMemUtilMB)+","+numericValue(virtualMemUtil)+")");
				try 
				{
					stmt.addBatch(insertPageQuery.toString());
					insertPageQuery.delete(0, insertPageQuery.length());              
					insertPageQuery = null;
				}
				catch(Exception e) {
					AMLog.serverErr("HostResourceMonitor | parseAndInsertIntoHostTables | pageProp  : "+resourcename + ":"  + "Exception occurred while parsing page memory utilization  "+e.getMessage()+ "resourcid"+ resourceId);

					e.printStackTrace();
				}
				}
			if(memProps.getProperty("PhysicalMemUtilization")!= null || memProps.getProperty("PhysicalMemUtilization-MB")!= null || memProps.getProperty("SwapMemUtilization")!= null || memProps.getProperty("SwapMemUtilization-MB")!= null || memProps.getProperty("VirtualMemUtilization")!= null || memProps.getProperty("VirtualMemUtilization-MB")!= null || memProps.getProperty("CPUUtilization")!= null || memProps.getProperty("AvailMem")!= null )
			{
				
				if(memProps.getProperty("PhysicalMemUtilization") != null )
					phyMemUtil  =  memProps.getProperty("PhysicalMemUtilization");

				if(memProps.getProperty("PhysicalMemUtilization-MB") != null )
					phyMemUtilMB  =  memProps.getProperty("PhysicalMemUtilization-MB");

				if(memProps.getProperty("VirtualMemUtilization") != null )
					swapMemUtil  =  memProps.getProperty("VirtualMemUtilization");

				if(memProps.getProperty("VirtualMemUtilization-MB") != null )
					swapMemUtilMB  =  memProps.getProperty("VirtualMemUtilization-MB");

				//swap values take precedence over virtual values
				if(memProps.getProperty("SwapMemUtilization") != null )
					swapMemUtil  =  memProps.getProperty("SwapMemUtilization");

				if(memProps.getProperty("SwapMemUtilization-MB") != null )
					swapMemUtilMB  =  memProps.getProperty("SwapMemUtilization-MB");

				if(memProps.getProperty("CPUUtilization") != null )
					 cpuUtil = memProps.getProperty("CPUUtilization");
				if(memProps.getProperty("ZonesPhysicalMemUtil") != null )
				{
					 phyMemUtil  =  memProps.getProperty("ZonesPhysicalMemUtil");
				}
				if(memProps.getProperty("ZonesPhysicalMemUtil-MB") != null )
				{
					 phyMemUtilMB  =  memProps.getProperty("ZonesPhysicalMemUtil-MB");
				}
                if(memProps.getProperty("Free Physical Memory-MB")!= null)
                {
		        	try {
                		freePhyMemMB = memProps.getProperty("Free Physical Memory-MB");
			        	apply.applyThreshold(resourceId,getAttributeId("Free Physical Memory (MB)",resType),Integer.parseInt(freePhyMemMB),Long.parseLong(collectionTime));
					}
					catch (Exception ex1) {
						ex1.printStackTrace();
					}
                }

				 StringBuffer insertCpuMemQuery = new StringBuffer(); 
				 insertCpuMemQuery.append("insert into HostCpuMemDataCollected values(");
		         insertCpuMemQuery.append(resourceId);
		         insertCpuMemQuery.append(",");
				 insertCpuMemQuery.append(numericValue(phyMemUtilMB));
				 insertCpuMemQuery.append(",");
				 insertCpuMemQuery.append(numericValue(phyMemUtil));
				 insertCpuMemQuery.append(",");
				 insertCpuMemQuery.append(numericValue(swapMemUtilMB));
				 insertCpuMemQuery.append(",");
				 insertCpuMemQuery.append(numericValue(swapMemUtil));
				 insertCpuMemQuery.append(",");
				 insertCpuMemQuery.append(numericValue(cpuUtil));
				 insertCpuMemQuery.append(",");
				 insertCpuMemQuery.append(collectionTime);
				 insertCpuMemQuery.append(",");
				 insertCpuMemQuery.append(numericValue(freePhyMemMB));
				 if(memProps.getProperty("RunQueue")!= null )
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append(numericValue(memProps.getProperty("RunQueue")));
				 }
				 else
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append("-1");
				 }
				 if(memProps.getProperty("BlockedProcess")!= null )
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append(numericValue(memProps.getProperty("BlockedProcess")));
				 }
				 else
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append("-1");
				 }
				 if(memProps.getProperty("UserTime")!= null )
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append(numericValue(memProps.getProperty("UserTime")));
				 }
				 else
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append("-1");
				 }
				 if(memProps.getProperty("SystemTime")!= null )
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append(numericValue(memProps.getProperty("SystemTime")));
				 }
				 else
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append("-1");
				 }
				 if(memProps.getProperty("WaitTime")!= null )
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append(numericValue(memProps.getProperty("WaitTime")));
				 }
				 else
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append("-1");
				 }
				 if(memProps.getProperty("IdleTime")!= null )
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append(numericValue(memProps.getProperty("IdleTime")));
				 }
				 else
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append("-1");
				 }
				 if(memProps.getProperty("IntrsPerSec")!= null )
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append(numericValue(memProps.getProperty("IntrsPerSec")));
				 }
				 else
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append("-1");
				 }
				 insertCpuMemQuery.append(","+numericValue(memProps.getProperty("StealTime", "-1")));
				 if(memProps.getProperty("AvailMem")!= null )
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append(numericValue(memProps.getProperty("AvailMem")));
				 }
				 else
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append("-1");
				 }
   			     insertCpuMemQuery.append(")");

	 			 try {
						stmt.addBatch(insertCpuMemQuery.toString());
						insertCpuMemQuery.delete(0, insertCpuMemQuery.length());              
						insertCpuMemQuery = null;
					}
				 catch(Exception e) {
						e.printStackTrace();
		
					}

			}
			if(sysLoadProp.getProperty("jobsPerMin")!= null || sysLoadProp.getProperty("jobsPer5Min")!= null|| sysLoadProp.getProperty("jobsPer15Min")!= null ){
				
	        
				 if(sysLoadProp.getProperty("jobsPerMin") != null )
					 jobsPerMin = sysLoadProp.getProperty("jobsPerMin");

				 if(sysLoadProp.getProperty("jobsPer5Min") != null )
					 jobsPer5Min = sysLoadProp.getProperty("jobsPer5Min");

				 if(sysLoadProp.getProperty("jobsPer15Min") != null )
					 jobsPer15Min = sysLoadProp.getProperty("jobsPer15Min");
				 
				 try{
						float temp = 0.0f;
						
						int jobsPerMinAttrId = getAttributeId("jobsPerMin",resType);
						int jobsPer5MinAttrId = getAttributeId("jobsPer5Min",resType);
						int jobsPer15MinAttrId = getAttributeId("jobsPer15Min",resType);
						if(DBUtil.getGlobalConfigValueasBoolean("am.server.Linux.exact.cpuload.migration"))
						{
							temp = Float.parseFloat(jobsPerMin)/100;
							jobsPerMin = Float.toString(temp);

							temp = Float.parseFloat(jobsPer5Min)/100;
							jobsPer5Min = Float.toString(temp);

							temp = Float.parseFloat(jobsPer15Min)/100;
							jobsPer15Min = Float.toString(temp);
							
							apply.applyPatternMatcher(resourceId,jobsPerMinAttrId,jobsPerMin,Long.parseLong(collectionTime),"");
							apply.applyPatternMatcher(resourceId,jobsPer5MinAttrId,jobsPer5Min,Long.parseLong(collectionTime),"");
							apply.applyPatternMatcher(resourceId,jobsPer15MinAttrId,jobsPer15Min,Long.parseLong(collectionTime),"");
						}
						else
						{
							apply.applyThreshold(resourceId,jobsPerMinAttrId,Integer.parseInt(jobsPerMin),Long.parseLong(collectionTime));
							apply.applyThreshold(resourceId,jobsPer5MinAttrId,Integer.parseInt(jobsPer5Min),Long.parseLong(collectionTime));
							apply.applyThreshold(resourceId,jobsPer15MinAttrId,Integer.parseInt(jobsPer15Min),Long.parseLong(collectionTime));
						}
						
					}
					catch(Exception exc)
					{
						exc.printStackTrace();
						AMLog.serverErr("HOSTRESOURCE CPU load issue:: RESOURCEID :: "+resourceId+" :: Error :: "+exc.getMessage());
					}
				 long cpuCoreCount = 1;
				 //Average load for every core
				 try{
					if(resType.equals("AIX") || resType.equals("Linux"))
					{
						float temp = 0.0f;
						cpuCoreCount = Long.parseLong(cpuCoreCountProps.getProperty("CPU Core Count"));
						int avgLoadPerMinAttrId = getAttributeId("Average load per core in 1 minute",resType);
						int avgLoadPer5MinAttrId = getAttributeId("Average load per core in 5 minutes",resType);
						int avgLoadPer15MinAttrId = getAttributeId("Average load per core in 15 minutes",resType);
						if(DBUtil.getGlobalConfigValueasBoolean("am.server.Linux.exact.cpuload.migration"))
						{
							avgLoadPerMin=Float.toString(Float.parseFloat(jobsPerMin)/cpuCoreCount);
							avgLoadPer5Min=Float.toString(Float.parseFloat(jobsPer5Min)/cpuCoreCount);
							avgLoadPer15Min=Float.toString(Float.parseFloat(jobsPer15Min)/cpuCoreCount);
							
							apply.applyPatternMatcher(resourceId,avgLoadPerMinAttrId,avgLoadPerMin,Long.parseLong(collectionTime),"");
							apply.applyPatternMatcher(resourceId,avgLoadPer5MinAttrId,avgLoadPer5Min,Long.parseLong(collectionTime),"");
							apply.applyPatternMatcher(resourceId,avgLoadPer15MinAttrId,avgLoadPer15Min,Long.parseLong(collectionTime),"");
						}
						else
						{
							avgLoadPerMin=String.valueOf(Math.round(Float.parseFloat(jobsPerMin)/cpuCoreCount));
							avgLoadPer5Min=String.valueOf(Math.round(Float.parseFloat(jobsPer5Min)/cpuCoreCount));
							avgLoadPer15Min=String.valueOf(Math.round(Float.parseFloat(jobsPer15Min)/cpuCoreCount));
							
							apply.applyThreshold(resourceId,avgLoadPerMinAttrId,Integer.parseInt(avgLoadPerMin),Long.parseLong(collectionTime),"");
							apply.applyThreshold(resourceId,avgLoadPer5MinAttrId,Integer.parseInt(avgLoadPer5Min),Long.parseLong(collectionTime),"");
							apply.applyThreshold(resourceId,avgLoadPer15MinAttrId,Integer.parseInt(avgLoadPer15Min),Long.parseLong(collectionTime),"");
						}
					}
				 }
				 catch(Exception exc)
				 {
					exc.printStackTrace();
					AMLog.serverErr("HOSTRESOURCE Average CPU load issue:: RESOURCEID :: "+resourceId+" ::  Error :: "+exc.getMessage());
				 }
				String insertSysLoadQuery = "insert into HostSysLoadDataCollected (RESOURCEID,JOBSPERMIN,JOBSPER5MIN,JOBSPER15MIN,AVGLOADPERMIN,AVGLOADPER5MIN,AVGLOADPER15MIN,CPUCORECOUNT,COLLECTIONTIME) values("+resourceId+","+numericValue(jobsPerMin)+","+numericValue(jobsPer5Min)+","+numericValue(jobsPer15Min)+","+numericValue(avgLoadPerMin)+","+numericValue(avgLoadPer5Min)+","+numericValue(avgLoadPer15Min)+","+cpuCoreCount+","+ collectionTime+")";
				try {
					stmt.addBatch(insertSysLoadQuery);
				}
				catch(Exception e) {
					e.printStackTrace();

				}
			}
			
			//AIX LPAR Processors Details
			try
			{
				 if(cpuEntitlementProps != null && cpuEntitlementProps.size()>0)
 				{
					DecimalFormat df = new DecimalFormat("#.##");
					
					if(cpuEntitlementProps.getProperty("AIX_LPARType")!= null)
					{
					    LPARType =  cpuEntitlementProps.getProperty("AIX_LPARType");
						if(LPARType != null && LPARType.indexOf("Dedicated") != -1)
							LPARType = "Dedicated";
						else
							LPARType = "Shared";
					}
					if(cpuEntitlementProps.getProperty("AIX_Entitlement Value") != null)
 				                 entitlementValue = df.format(Double.parseDouble(cpuEntitlementProps.getProperty("AIX_Entitlement Value")));
				        if(cpuEntitlementProps.getProperty("AIX_vCPU") != null)
				    			vCPU = cpuEntitlementProps.getProperty("AIX_vCPU"); 
					if(cpuEntitlementProps.getProperty("AIX_Entitlement") != null && "Shared".equalsIgnoreCase(LPARType))
						 entitlement = df.format(Double.parseDouble(cpuEntitlementProps.getProperty("AIX_Entitlement"))); 
					if( cpuEntitlementProps.getProperty("AIX_Entitlement Percentage")!= null && "Shared".equalsIgnoreCase(LPARType))
						 entitlementPercentage = df.format(Double.parseDouble(cpuEntitlementProps.getProperty("AIX_Entitlement Percentage"))); 
					
					apply.applyPatternMatcher(resourceId,getAttributeId("Entitled processor cores",resType),entitlementValue,Long.parseLong(collectionTime),"");
					apply.applyThreshold(resourceId,getAttributeId("vCPU",resType),Integer.parseInt(vCPU),Long.parseLong(collectionTime),"");
					apply.applyPatternMatcher(resourceId,getAttributeId("Utilization in CPU cores", resType),entitlement,Long.parseLong(collectionTime),"");
					apply.applyPatternMatcher(resourceId,getAttributeId("Entitled CPU utilization",resType),entitlementPercentage,Long.parseLong(collectionTime),"");
					String insertAixCpuEntitlement = "insert into AM_HOSTCPUENTITLEMENTDATACOLLECTED values("+resourceId+",'"+ LPARType+"',"+entitlementValue+","+vCPU+","+entitlement+","+entitlementPercentage+","+collectionTime+")";
		            stmt.addBatch(insertAixCpuEntitlement);
    
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
			/*Insert the thread count into the respective table*/
			if(threadCountProp.getProperty("ThreadCount") != null&&threadCountProp.getProperty("ThreadCount") != ""&&!threadCountProp.getProperty("ThreadCount").equalsIgnoreCase("0"))
			{
				String insertThreadCountQuery = "insert into AM_HostThreadCount values("+resourceId+","+threadCountProp.getProperty("ThreadCount")+","+collectionTime+")";
				try{
					apply.applyThreshold(resourceId,768,Integer.parseInt(threadCountProp.getProperty("ThreadCount")),Long.parseLong(collectionTime));
					stmt.addBatch(insertThreadCountQuery);
				}catch(Exception e)
				{
					AMLog.serverErr("HOSTRESOURCE :: RESOURCEID :: "+resourceId+" :: threadcount Error :: "+e.getMessage());
					e.printStackTrace();
				}
			}

			try
			{				
				int processCount = -1;
				int zombieProcessCount = -1;
				if("Linux".equalsIgnoreCase(resType))
				{
					processCount = Integer.parseInt(linuxProcessCountProp.getProperty("LinuxProcessCount"));
					zombieProcessCount = Integer.parseInt(linuxZombieProcessCountProp.getProperty("LinuxZombieProcessCount"));
				}
				else if("AIX".equalsIgnoreCase(resType))
				{
					zombieProcessCount = Integer.parseInt(linuxZombieProcessCountProp.getProperty("AIXZombieProcessCount"));
				}
				if(zombieProcessCount != -1 && ("AIX".equalsIgnoreCase(resType)|| processCount != -1))
				{
					String insertLinuxProcessQuery = "insert into AM_HostProcessDetails values("+resourceId+","+processCount+","+zombieProcessCount+","+collectionTime+")";
					stmt.addBatch(insertLinuxProcessQuery);
				}
			}
			catch(Exception e)
			{
				AMLog.serverErr("HOSTRESOURCE :: RESOURCEID :: "+resourceId+" :: RESOURCETYPE :: "+resType+" :: ProcessCount :: ZombieProcessCount Error :: "+e.getMessage());
				// no need to print the stacktrace
			}

			try {
				stmt.executeBatch();
				stmt.clearBatch();
			}
			catch(Exception e) 
			{
				System.out.println("HOSTRESOURCE : PROBLEM IN INSERTING THE DATA IN THE HOST TABLES");
				e.printStackTrace();
			}
			finally
			{
				try {
				stmt.close();
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}		
		catch(Exception ex) 
		{
			ex.printStackTrace();
		}
		finally 
		{
			if(stmt != null)
			{
				try {
				stmt.close();
				}catch(Exception e) {}
			}
		} 
		
	}
	private long getDiskIOMetricRate(String metric, String currentPolledValue, HashMap<String, Long> moRawData, long interval) {
		long rate=-1;
		long lastCollectedValue = (moRawData == null ? -1 : (Long)moRawData.getOrDefault(metric, (long)-1) );
		if(lastCollectedValue != -1){
			try{
	    		long currentValue = Long.parseLong(currentPolledValue);
	    		rate = Math.abs(currentValue - lastCollectedValue)/interval;
			}catch (Exception e) {
				AMLog.serverErr("DiskIO :: getDiskIOMetricRate :: "+metric+" :: polled:"+currentPolledValue+" :: lastPolled:"+lastCollectedValue+" :: rawData:"+moRawData);
				e.printStackTrace();
			}
    	}
    	return rate;
	}

	private static HashMap<Integer, HashMap<String, Long>> getDiskIORawData(int serverMonitorID, long collectionTime) {
		HashMap<Integer, HashMap<String, Long>> polledData = new HashMap<Integer, HashMap<String, Long>>();
		if(collectionTime == 0) {
			return polledData;
		}
		ResultSet rs = null;
		try {
			String query = "SELECT RESOURCEID, THROUGHPUT_OLD, TRANS_OLD, READS_OLD, WRITES_OLD "
					+ "FROM AM_PARENTCHILDMAPPER PCM INNER JOIN HostDiskIODataCollected MO "
					+ "ON PCM.PARENTID="+serverMonitorID+" AND PCM.CHILDID=MO.RESOURCEID AND MO.COLLECTIONTIME="+collectionTime+";";
			rs = AMConnectionPool.executeQueryStmt(query);
			String value = "";
			while(rs.next()) {
				int moID = rs.getInt(1);
				HashMap<String, Long> rowData = new HashMap<String, Long>();
				value = rs.getString("THROUGHPUT_OLD");
				rowData.put("Throughput", (value == null ? -1 : Long.parseLong(value)));
				value = rs.getString("TRANS_OLD");
				rowData.put("TransfersPerSecond", (value == null ? -1 : Long.parseLong(value)));
				value = rs.getString("READS_OLD");
				rowData.put("ReadsPerSecond", (value == null ? -1 : Long.parseLong(value)));
				value = rs.getString("WRITES_OLD");
				rowData.put("WritesPerSecond", (value == null ? -1 : Long.parseLong(value)));
				polledData.put(moID, rowData);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return polledData;
	}

	@SuppressWarnings({ "unused", "deprecation" })
	private long getAIXCPUUtilization(Vector<String> output, String resourceName){

		float cpuUtilization = -1;
		try {
			int configLineNumber = getLineNumber1(output, "System configuration:");
			if (configLineNumber == -1) {
				configLineNumber = getLineNumber1(output, "type=");
			}
			if(configLineNumber != -1){
			String configLineOutput = (String) output.get(configLineNumber - 1);
			String dataLineOutput = (String) output.get(configLineNumber + 5);

			StringTokenizer tokeniz = new StringTokenizer(configLineOutput, " ");
			String[] splitOutput = dataLineOutput.trim().split(" ");
			Vector<String> outputVector = new Vector<String>();
			for(String out: splitOutput){
				if(out.trim().length()>0)
					outputVector.add(out.trim());
			}
			String metrics = "";
			boolean isSMTOn = false;
			boolean isShared = false;
			boolean isUNCapped = false;
			int cpu = -1;
			int smtValue = 1;
			float ent = -1;
			float physc = -1;
			float  maxCPU =-1;
			physc = Float.parseFloat(outputVector.get(4).replaceAll(",","."));
			while (tokeniz.hasMoreTokens()) {
				metrics = tokeniz.nextToken();
				if (metrics.contains("type") && (metrics.contains("Dedicated")
						|| metrics.contains("dedicated"))) {
					return -1;
				} else if (metrics.contains("smt") && metrics.contains("On")) {
					isSMTOn = true;
				} else if (metrics.contains("smt") && !metrics.contains("On")) {
					try{
					String[] token = metrics.split("=");
					smtValue = Integer.parseInt(token[1]);
					}catch(Exception ex){
						smtValue = 1;
					}
					
				} else if (metrics.contains("type") && metrics.contains("Shared")) {
					isShared = true;
				} else if (metrics.contains("mode") && metrics.contains("Uncapped")) {
					isUNCapped = true;
				} else if (metrics.contains("lcpu")) {
					String[] token = metrics.split("=");
					cpu = Integer.parseInt(token[1]);
				} else if (metrics.contains("ent")) {
					String[] token = metrics.split("=");
					ent = Float.parseFloat(token[1].replaceAll(",","."));
				}
			}
			if (isSMTOn) {
				cpu = cpu / 2;
			} else {
				cpu = cpu / smtValue;
			}
			if (isShared) {
				if (isUNCapped) {
					maxCPU = (float) cpu;
				} else if (!isUNCapped) {
					maxCPU = ent;
				}
			}
			cpuUtilization = (physc * 100) / (float) maxCPU;
			AMLog.serverOut("LPAR CpuUtilization is ------>"+cpuUtilization+"        resourceName:  "+resourceName);
			}
		} catch (Exception e) {
			AMLog.serverErr("<--------LPAR CpuUtilization parsing failed------->        resourceName:  "+resourceName);
			ApplnLogManager.APPLNERR.fail("Exception occurred while getting AIX CPU Util using LPAR cmd for resource "+resourceName+" and output "+output, e);
			return -1;
		}

	long toReturn = (long)Math.rint(cpuUtilization);
	if((toReturn < 0) || (toReturn > 100))
		return -1;
	return toReturn;
}

	private static Vector getSolarisZonesOutput(Vector output){
		Vector parsedOutputLines = new Vector();
		String line= null;
		int zoneOutputLineNo = -1;
		AMLog.serverOut("HOSTRESOURCES : SOLARIS ZONE: output before pasring: "+output);
		
		try{
			for(int i=0;i<output.size();i++){
				line = (String) output.get(i);
				line = line.trim();
				if(line.startsWith("total:") && line.indexOf("used:")>0){
					parsedOutputLines.add(line);
				}
				if(line.startsWith("ZONEID") && line.indexOf("MEMORY")>0 && line.indexOf("CPU")>0){
					parsedOutputLines.add(line);
					zoneOutputLineNo = i;
				}else if(zoneOutputLineNo != -1){
					if(line.startsWith("0")){
						parsedOutputLines.clear();
						parsedOutputLines.addAll(output.subList(0, zoneOutputLineNo));
						break;
					}
					parsedOutputLines.add(line);
				}
			} 
		}catch(Exception ex){
			ex.printStackTrace();
		}
		AMLog.serverOut("HOSTRESOURCES : SOLARIS ZONE: output after pasring: "+parsedOutputLines+"          zoneOutputLineNo::::"+zoneOutputLineNo);
		if(zoneOutputLineNo == -1 || parsedOutputLines == null || parsedOutputLines.size()==0)
			return output;
		else
			return parsedOutputLines;
	}

	@SuppressWarnings("deprecation")
	public HashMap<String, Object> getResourceProperties(Integer resId, HostDetails hostDetails) throws Exception {
		PreparedStatement ps = null;
		ResultSet rSet = null;
		HashMap<String, Object> resInfo = new HashMap<String, Object>();
		dcApi = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
		String osType = hostDetails.getResourceType();
		String rType = hostDetails.getResourceType();
		Properties hostProps = hostDetails.getProperties();
		if(Constants.vmTypes.contains(hostDetails.getCategory())) {
			rType = hostDetails.getCategory();
			hostDetails.setResourceName(hostDetails.getDisplayName());
			if("KVMVirtualMachine".equalsIgnoreCase(rType) ||"NutanixVirtualMachine".equalsIgnoreCase(rType) ){
				if("Windows".equalsIgnoreCase(osType)){
					osType="Windows 10";
				}
			}
		}

		try {
			String query = "SELECT ahels.STATUS, ahi.ISKERBEROS,  ahi.*,"+DBQueryUtil.decodeToString("SNMPCOMMUNITY")+" AS SNMPCOMMUNITYSTRING, "+DBQueryUtil.decodeBytes("AUTHPASSWORD")+" AS AUTHPASSWORDSTRING, "+DBQueryUtil.decodeBytes("PRIVPASSWORD")+" AS PRIVPASSWORDSTRING  FROM  AM_HOSTINFO ahi LEFT JOIN AM_HOSTEVENTLOGSTATUS ahels on ahels.RESOURCEID=ahi.RESOURCEID WHERE ahi.RESOURCEID=?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, resId);
			rSet = AMConnectionPool.executeQuery(ps);

			if (rSet.next()) {
				String mode = rSet.getString("MODE");
				resInfo.put("MODE", mode);
				resInfo.put("TIMEOUT", rSet.getInt("TIMEOUT"));

				if (mode.equals("SNMP")) {
					resInfo.put("SNMPPORT", rSet.getInt("SNMPPORT"));
					String snmpVersion = rSet.getString("SNMPVERSION");

					if ("v3".equalsIgnoreCase(snmpVersion)) {
						resInfo.put("SNMPVERSION", rSet.getString("SNMPVERSION"));
						resInfo.put("SNMPUserName", rSet.getString("USERNAME"));
						resInfo.put("contextName", rSet.getString("CONTEXTNAME"));
						resInfo.put("securityLevel", rSet.getString("SECURITYLEVEL"));
						resInfo.put("authProtocol", rSet.getString("AUTHPROTOCOL"));
						resInfo.put("privProtocol", rSet.getString("PRIVPROTOCOL"));
						if (DBQueryUtil.isPgsql()) {
							if (rSet.getBytes("AUTHPASSWORDSTRING") != null) {
								resInfo.put("authPassword", new String(rSet.getBytes("AUTHPASSWORDSTRING")));
							}
							if (rSet.getBytes("PRIVPASSWORDSTRING") != null) {
								resInfo.put("privPassword", new String(rSet.getBytes("PRIVPASSWORDSTRING")));
							}
						} else {
							resInfo.put("authPassword", rSet.getString("AUTHPASSWORDSTRING"));
							resInfo.put("privPassword", rSet.getString("PRIVPASSWORDSTRING"));
						}
						// A context name, protocol or password that is not stored is left out, as
						// the Properties the map is merged into take no null value.
						resInfo.values().removeAll(Collections.singleton(null));
					} else {
						resInfo.put("SNMPCOMMUNITY", rSet.getString("SNMPCOMMUNITYSTRING"));
						resInfo.put("SNMPVERSION", "v2");
					}

				} else if (mode.equals("WMI")) {
					resInfo.put("STATUS", rSet.getBoolean("STATUS"));
					resInfo.put("kerberos_status", rSet.getBoolean("ISKERBEROS"));
					hostProps.setProperty("userName", "\"" + hostProps.getProperty("userName") + "\"");
					hostProps.setProperty("password", "\"" + hostProps.getProperty("password") + "\"");
				} else {
					resInfo.put("TELNETPORT", rSet.getInt("TELNETPORT"));
					resInfo.put("PORT", rSet.getInt("TELNETPORT"));
					resInfo.put("port", String.valueOf(rSet.getInt("TELNETPORT")));
					resInfo.put("userName", hostProps.getProperty("userName"));
					resInfo.put("password", hostProps.getProperty("password"));
					String snmpComm = rSet.getString("SNMPCOMMUNITYSTRING");
					if("keyBasedAuth".equals(snmpComm)) {
						resInfo.put("privateKey", SSHKeyHandlerUtil.getSSHkeyForResourceID(resId.intValue()));
					}
					if (snmpComm != null && !snmpComm.equalsIgnoreCase("null")) {
						resInfo.put("SNMPCOMMUNITY", snmpComm);
					}
				}

			}
			resInfo.put("OSTYPE", osType);
			resInfo.put("RESOURCEID", resId);
			String resourceName = hostDetails.getResourceName();
			resInfo.put("targetAddress", hostProps.getProperty("resourceName"));
			resInfo.put("HOST", hostProps.getProperty("resourceName"));
			if (Constants.vmTypes.contains(hostDetails.getCategory())) {
				resInfo.put("targetAddress", resourceName);
				resInfo.put("HOST", resourceName);
			}

			String initCmd = hrUtil.getInitialCommand(osType);
			if (initCmd != null) {
				resInfo.put("initialCommand", initCmd);
			}
			String maxSessions = hrUtil.getMaxSessions(osType);
			if (maxSessions != null) {
				resInfo.put("maxSessions", maxSessions);
			}

		} catch (SQLException | NmsStorageException | UserTransactionException e) {
			throw e;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rSet, ps);
		}
		if (resInfo.isEmpty() || dcApi == null) {
			String message = "Error in getting the resource details for the monitor whose resourceId :" + resId;

			if (dcApi == null) {
				message = "Error in getting the ApplnDataCollection API for the monitor whose resourceId :" + resId;
			}
			RuntimeException runtimeError = new RuntimeException(message);
			AMLog.warning(message, runtimeError);
			throw runtimeError;
		}
		return resInfo;
	}

	public boolean findPattern(Pattern pattern, String findStr) {
		boolean reqExpPatternMatched = false;
		try{
			Matcher matcher =	pattern.matcher(findStr);
			 if(matcher.find()){
				 reqExpPatternMatched = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return reqExpPatternMatched;
	}

	public void checkCronAvailabilty(List<Map<String, String>> configuredCronJob, int resourceId, long dcStartTime, String osType){
		AMThresholdApplier apply = new AMThresholdApplier();
		for (Map<String, String> cronMap : configuredCronJob) {
			try {
				int cronId = Integer.parseInt(cronMap.get("CRONID"));
				int missedRuns = Integer.parseInt(cronMap.get("MISSEDRUNS"));
				long lastPolledTime = CronUtil.getLastPolledTime(String.valueOf(resourceId));
				if(lastPolledTime != -1){
					String lastRunTime = cronMap.get("LASTRUNTIME");
					long lastRunTimeInMillis = CronUtil.convertDateToMilliseconds(lastRunTime);
					long currentMillis = System.currentTimeMillis();
					AMLog.serverOut("HostResourceMonitor | checkCronAvailabilty | lastPolledTime :" + lastPolledTime + " lastRunTime : "+lastRunTime +" lastRunTimeInMillis : " + lastRunTimeInMillis +" currentMillis : " + currentMillis + " cronId :" + cronId + " missed runs : " + missedRuns);
					if(currentMillis >= lastRunTimeInMillis  && (lastRunTimeInMillis > lastPolledTime) && CronUtil.isCronEntryAvailable(cronId, true)){
						if(CronUtil.isCronExecuted(lastRunTimeInMillis, cronId, false)){
							apply.applyThreshold(cronId, 776, 0L, dcStartTime);
							CronUtil.updateCronMissedCount(cronId, 0);
						}else{
							missedRuns = missedRuns+1;
							apply.applyThreshold(cronId, 776, missedRuns, dcStartTime);
							CronUtil.updateCronMissedCount(cronId, missedRuns);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				AMLog.serverErr("HostResourceMonitor | checkCronAvailabilty | cronMap :" + cronMap.toString() + " resourceId : "+ resourceId +" osType : "+ osType + " Error : " + ex.getMessage());
			}
		}
	}

	private boolean isComponentMonitoringEnabled(Properties dcComponents, String component){
		if(dcComponents != null && dcComponents.get(component) != null){
			return (Boolean)dcComponents.get(component);
		}
		return false;
	}

	private String getServiceMonitoringList(long resourceID) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		StringBuffer serviceList = new StringBuffer();
		try {
			String serviceQuery = "SELECT AM_ManagedObject.RESOURCENAME FROM AM_ManagedObject INNER JOIN AM_PARENTCHILDMAPPER ON AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE='Service' WHERE AM_PARENTCHILDMAPPER.PARENTID=?";
			ps = AMConnectionPool.getPreparedStatement(serviceQuery);
			ps.setLong(1, resourceID);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				serviceList.append(rs.getString("RESOURCENAME")).append(" ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return serviceList.toString();
	}
	public boolean executeCommand(String osType, String commandCategory, Properties hostProps, String serviceList){
		try {
			Vector<String> categoryVector = new Vector<String>();
			categoryVector.add(commandCategory);
			Properties cmdVsCatId = new Properties();
			Hashtable<String,Vector> cmdVsOutputVec =   new Hashtable<String,Vector>();
			Map catIdVsCmd = getCatIdVsCmdForThisHost(osType, categoryVector);
			String servicecmd = String.valueOf(catIdVsCmd.getOrDefault(commandCategory, ""));
			servicecmd = servicecmd.replace("#Services List#", serviceList);
			catIdVsCmd.put(commandCategory, servicecmd);

			if(catIdVsCmd != null){
				for(Object en : catIdVsCmd.keySet()){
					String catId = (String)en;
					cmdVsCatId.setProperty((String)catIdVsCmd.get(catId),catId);
					cmdVsOutputVec.put((String)catIdVsCmd.get(catId),new Vector());
				}
			}
			PerformDataCollectionIfc pdcifc =  hrUtil.getProtocolClass(osType);
			if(pdcifc == null){
				return false;
			}
			hostProps.put("MONITORTYPE", PerformancePollingUtil.getPerforamceResourceTypeForOS(osType));
			Hashtable outputs =  pdcifc.doAndGetResult(hostProps, cmdVsOutputVec);
			String errorFromOutput = (String) outputs.get("ErrorMsg");
			String result =  outputs==null ? "" : outputs.toString();
			if(errorFromOutput != null || result.contains("password ")){
				AMLog.serverOut("HostResourceMonitor | executeCommand | serviceList :" + serviceList + " osType : "+ osType + " errorFromOutput : " + errorFromOutput);
				return false;
			}
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.serverErr("HostResourceMonitor | executeCommand | serviceList :" + serviceList + " osType : "+ osType + " Error : " + e.getMessage());
			return false;
		}
	}

	
    /**
	 * @param resourceid
	 * @return HashMap containging details of existing network interface MO and their previous raw data
	 * previos raw data for the network interfaces used for calulcating the metric with current data
	 */
	public HashMap<String, HashMap<String, Object>> getinterfaceInDB(int resourceid) {
		HashMap<String, HashMap<String, Object>> toReturn = new HashMap<String, HashMap<String, Object>>();
		HashMap<String,Object> existingNetworkIntMODetails = new HashMap<String, Object>();
		HashMap<String, Object> existingRawDataForNetworkInt = new HashMap<String, Object>();
		ResultSet result = null;
		String query = null;
		try{
			query = "select resid,name from AM_NETWORKINTERFACE,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID="+resourceid+" and AM_NETWORKINTERFACE.resid=AM_PARENTCHILDMAPPER.childid group by name,resid";
			result = AMConnectionPool.executeQueryStmt(query);//No I18N
			while(result.next())
			{
				existingNetworkIntMODetails.put(result.getString("name"),result.getLong("resid"));
				}
			
			if(existingNetworkIntMODetails.size() > 0) {
				existingRawDataForNetworkInt = getPreviosRawDataforNetworkInterfaces(existingNetworkIntMODetails);
				toReturn.put("ExistingNetIntMODetails", existingNetworkIntMODetails);
				toReturn.put("ExistingNetIntMOPreviousRawData", existingRawDataForNetworkInt);
			}
		}catch(SQLException e)
		{
			e.printStackTrace();
			return null;
		}
		finally{
			AMConnectionPool.closeStatement(result);
		}
		return toReturn;		
	}
	
	/**
	 * @param existingNetMoDetails
	 * @return HashMap<String, Object>
	 */
	private HashMap<String, Object> getPreviosRawDataforNetworkInterfaces(HashMap<String, Object> existingNetMoDetails) {
		HashMap<String, Object> toReturn = new HashMap<String, Object>();
		ResultSet rawData = null;
		PreparedStatement ps = null;
		int i = 1;
		try {
			String query = "SELECT NAME,BYTESRAW_RX, PKTSRAW_RX, DISCARDEDRAW_RX, ERRORRAW_RX, BYTESRAW_TX, PKTSRAW_TX, " +
			" DISCARDEDRAW_TX, ERRORRAW_TX, COLLECTIONTIME FROM AM_NETWORKINTERFACE WHERE AM_NETWORKINTERFACE.RESID " +
			DBQueryUtil.getInPreparedStmt(existingNetMoDetails.size())+" ORDER BY COLLECTIONTIME DESC";
			query = DBQueryUtil.getTopNValues(query, existingNetMoDetails.size());
			ps = AMConnectionPool.getPreparedStatement(query);
			
			// Placeholders are bound in the map's key order, starting at index 1; order does not
			// matter inside an IN list.
			Iterator it = existingNetMoDetails.keySet().iterator();
			while(it.hasNext()) {
				String netName = (String) it.next();
				ps.setLong(i, (Long)existingNetMoDetails.get(netName));
				i++;
			}
			rawData = ps.executeQuery();
			while(rawData.next()) {
				HashMap<String, Object> eachNetIntPreviosData = new HashMap<String, Object>();
				eachNetIntPreviosData.put("BYTESRAW_RX", rawData.getLong("BYTESRAW_RX"));//No I18N
				eachNetIntPreviosData.put("PKTSRAW_RX", rawData.getLong("PKTSRAW_RX"));//No I18N
				eachNetIntPreviosData.put("DISCARDEDRAW_RX", rawData.getLong("DISCARDEDRAW_RX"));//No I18N
				eachNetIntPreviosData.put("ERRORRAW_RX", rawData.getLong("ERRORRAW_RX"));//No I18N
				// BYTESRAW_TX alone is stored as a Double while every other counter is a Long, so
				// callers must cast this entry to Double.
				eachNetIntPreviosData.put("BYTESRAW_TX", rawData.getDouble("BYTESRAW_TX"));//No I18N
				eachNetIntPreviosData.put("PKTSRAW_TX", rawData.getLong("PKTSRAW_TX"));//No I18N
				eachNetIntPreviosData.put("DISCARDEDRAW_TX", rawData.getLong("DISCARDEDRAW_TX"));//No I18N
				eachNetIntPreviosData.put("ERRORRAW_TX", rawData.getLong("ERRORRAW_TX"));//No I18N
				eachNetIntPreviosData.put("COLLECTIONTIME", rawData.getLong("COLLECTIONTIME"));
				
				toReturn.put(rawData.getString("NAME"), eachNetIntPreviosData);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rawData, ps);
		}
		return toReturn;
	}
	 
    
	/**
     * @param current
     * @param pre
     * @return double value after subtracting the previous value, never below zero
     */
    public double Delta(double current,double pre){
    	current -= pre;
		if(current < 0)
			current = 0;
		return current;
    }
    
    public long Delta(long current,long pre){
    	current -= pre;
		if(current < 0)
			current = 0;
		return current;
    }
}
