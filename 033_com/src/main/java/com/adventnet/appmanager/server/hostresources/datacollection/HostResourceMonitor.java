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

/**
 * Host resource data collection entry point; shared caches are static, so every instance sees the
 * same per-resource state.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants{
	
	enum OPERATION
    {
		NO_DATACOLLECTION,
		DATACOLLECTION,
		ADD_SERVICE,
		ADD_PROCESS
    }
	
	enum SERVER_MODE {SNMP, WMI, TELNET, SSH, UNKNOWN};
	
	public boolean printInvalidDisks = false;

	
	private static ApplnDataCollectionAPI dcApi = null;
    private static HostResourceUtil hrUtil = null;
    private static int maxQId = -1;
    private static int selQId = -1;
    public Vector processvector = new Vector();
    static Hashtable alreadyconfigured = new Hashtable();
    
    private static final int SUN_DISKCMD_TOKEN = 3;
    private static final int HP_DISKCMD_TOKEN = 6;
    private static final String SEPERATOR = "_";
    private String total_cpu ="0";
    
    private boolean isServerRestarted = false;
    
    int responseTime = -1;

    private static Hashtable missingDisksPollCount = new Hashtable();
    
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
						for (Iterator en = catIdVsCmd.keySet().iterator(); en.hasNext();) {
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
					isServerAvailable = Boolean.parseBoolean((String)(String)output.get("isRunning"));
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
}
