/*
 * Loads WMI metric definitions from an XML resource file into two static tables keyed by resource
 * type, and runs diagnostic checks against Windows hosts that are monitored in WMI mode. Hosts
 * come from the database as Windows monitors or script hosts, and their credentials are then read
 * from the database. Those host Properties feed name resolution, ping, port probes, batched metric
 * scripts and ad hoc WMI queries, and each check returns a JSON object with its start time, end
 * time and elapsed time. initializeWMIToolResources must run before getWMIMetricsResult, because
 * the metric tables it fills are read there and when the results are formatted. The remaining
 * methods write results as CSV or PDF files in a confined temp directory and mail reports to a
 * support address that depends on the user type.
 */
package com.adventnet.appmanager.utils;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.hostresources.datacollection.HardwareDataCollector;
import com.adventnet.appmanager.server.hostresources.datacollection.ScheduleHostDataCollection;
import com.adventnet.appmanager.server.hostresources.datacollection.WindowsPerformDataCollectionIfcImpl;
import com.adventnet.appmanager.server.reporting.GeneratePDF;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.SmtpEMailer;
import com.adventnet.nms.extranet.utils.server.SAXErrorHandler;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.MessagingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.json.CDL;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

/**
 * This utility aids in providing the utility methods to be used by the Self Help Tools 
 * 
 */


public class SelfHelpToolsUtil {

	// Hashtable to store the each metric with it's properties vs resource name
	private static Hashtable<String,Hashtable<String,Properties>> resourcesvsMetricsProp = new Hashtable<String,Hashtable<String,Properties>>();

	/**
	 * Used only as the text prefix of the command string built in formCommandForMetrics; it is
	 * built once at class load from the webnms.rootdir system property.
	 */
	private static final String SCRIPT_DIRECTORY = System.getProperty("webnms.rootdir")+File.separator+"conf"+File.separator+"application"+File.separator+"scripts"; 

	/**
	 * XML definition file read by readWMIResourceFile; it is parsed only when the metric tables
	 * are still empty.
	 */
	private static final String WMI_RESOURCE_FILENAME = NmsUtil.AIM_ROOT+File.separator+"conf"+File.separator+"application"+File.separator+"SelfHelpWMIToolResource.xml";

	/**
	 * Holds the parsed DOM between readWMIResourceFile and parseWMIDocument; it stays null if
	 * reading fails, which makes initialization skip parsing.
	 */
	private static Document wmiRootDoc = null;
	
	// Hashtable to store the resource Name vs all WMI metrics
	private static Hashtable<String,Hashtable<String,Boolean>> allWMIMetrics= new Hashtable<String,Hashtable<String,Boolean>>();

	// Method called to initialize all the WMI resources
	public static synchronized void initializeWMIToolResources(){

		// Returns early once any resource has been loaded, so the file is parsed at most once per
		// successful load; if parsing failed or the file held no resources, the table stays empty
		// and a later call tries again. The synchronized modifier keeps two callers from filling
		// the tables at the same time.
		if(allWMIMetrics != null && !allWMIMetrics.isEmpty()) {
			return;
		}

		//Read the SelfHelpWMIToolResource.xml file and parse it
		readWMIResourceFile();
		// hasChildNodes guards against a document that parsed but has nothing to walk.
		if(wmiRootDoc != null && wmiRootDoc.hasChildNodes()) {
			parseWMIDocument();
		}
	}

	/**
	 * Returns the shared static table itself, keyed resource name then metric name then SELECTED
	 * flag, so any change a caller makes is seen by every later caller; it is empty until
	 * initializeWMIToolResources has loaded the file.
	 */
	public static Hashtable<String,Hashtable<String,Boolean>> getWMIMetrics(){
		return allWMIMetrics;
	}

	// Method to read the SelfHelpWMIToolResource.xml file
	private static void readWMIResourceFile(){
		File file = new File(WMI_RESOURCE_FILENAME);
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// Validation makes the parser check the file against the DTD it declares; problems go to
		// SAXErrorHandler, and any parse, IO or configuration failure is only printed, leaving
		// wmiRootDoc unchanged.
		docBuilderFactory.setValidating(true);
		DocumentBuilder docBuilder = null;
		try {
			docBuilder = docBuilderFactory.newDocumentBuilder();
			ErrorHandler eh = (ErrorHandler) new SAXErrorHandler();
			docBuilder.setErrorHandler(eh);
			wmiRootDoc = docBuilder.parse(file);
		} catch (SAXException | IOException | ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	// Method to parse the document built from SelfHelpWMIToolResource.xml file
	private static void parseWMIDocument(){
		// Expected layout: root, then resource elements carrying NAME, then GROUP elements
		// carrying NAME, EXECUTION and FORMAT, then METRICS elements; normalize merges adjacent
		// text nodes before the children are walked.
		Element root = wmiRootDoc.getDocumentElement();
		root.normalize();
		NodeList allResourceTypes = root.getChildNodes();
		Node osNode = null;
		Element currentResource = null;
		String resourceName = null;

		// Hashtable to store the each metric with it's properties vs resource name
		Hashtable<String,Properties> metricsNamevsProp = null;

		// Hashtable to store the all_metrics vs condition
		Hashtable<String,Boolean> currentResourceMetrics = null;

		Node groupNode = null;
		Element groupElement = null;

		for(int i=0;i<allResourceTypes.getLength();i++) {
			osNode = allResourceTypes.item(i);
			// Whitespace and other non-element children are skipped at this level and in the
			// nested loops.
			if(osNode.getNodeType() == Node.ELEMENT_NODE){
				currentResource = (Element)osNode;
				resourceName = currentResource.getAttribute("NAME");
				NodeList resourceMetricsList = currentResource.getChildNodes();
				// Fresh tables are made for each resource element, so a later element with the
				// same NAME replaces the earlier one's metrics completely instead of merging with
				// them.
				metricsNamevsProp = new Hashtable<String,Properties>();
				currentResourceMetrics = new Hashtable<String,Boolean>();

				for(int k=0;k<resourceMetricsList.getLength();k++){
					groupNode = resourceMetricsList.item(k);
					if(groupNode.getNodeType() == Node.ELEMENT_NODE){
						groupElement = (Element)groupNode;
						// Only GROUP children are read; any other element under a resource is
						// ignored.
						if("GROUP".equals(groupElement.getTagName())){
							parseGroupElement(groupElement,resourceName,metricsNamevsProp,currentResourceMetrics);
						}
					}
				}
				// Both tables use the same resource-name key, which is how getWMIMetricsResult and
				// setWMIMetricsPropWithResults find a metric's properties by resource type.
				resourcesvsMetricsProp.put(resourceName, metricsNamevsProp);
				allWMIMetrics.put(resourceName, currentResourceMetrics);
			}
		}
	}

	// Group are nested inside the resource, each group has multiple metrics. So parsing all the metrics from each group   
	private static void parseGroupElement(Element groupElement,String resourceName,Hashtable<String,Properties> metricsNamevsProp,Hashtable<String,Boolean> currentResourceMetrics){

		NodeList groupList = groupElement.getChildNodes();
		// The group's attributes are copied into every metric's Properties, so each metric alone
		// knows which group script runs it and which output format to expect.
		String groupName = groupElement.getAttribute("NAME");
		String execution = groupElement.getAttribute("EXECUTION");
		String format = groupElement.getAttribute("FORMAT");
		Node metricsNode = null;
		Element metricsElement = null;
		Properties metricsProperties = null;

		for(int k=0;k<groupList.getLength();k++){
			metricsNode = groupList.item(k);
			if(metricsNode.getNodeType() == Node.ELEMENT_NODE){
				metricsElement = (Element)metricsNode;
				if("METRICS".equals(metricsElement.getTagName())){
					metricsProperties = new Properties();
					String scriptName = metricsElement.getAttribute("SCRIPT");
					String metricsName =  metricsElement.getAttribute("NAME") ;
					boolean isSelected = false;
					try{
						// parseBoolean does not throw: "true" in any letter case gives true, and
						// any other text gives false.
						isSelected = Boolean.parseBoolean(metricsElement.getAttribute("SELECTED"));
					}catch (Exception e) {
					}
					metricsProperties.put("Script",scriptName);
					metricsProperties.put("Selected",isSelected);
					metricsProperties.put("GroupName",groupName);
					metricsProperties.put("Execution",execution);
					metricsProperties.put("Format",format);
					metricsProperties.put("Namespace",metricsElement.getAttribute("NAMESPACE"));
					metricsProperties.put("WMIClass",metricsElement.getAttribute("WMICLASS"));
					// A metric NAME repeated within the same resource, even in another group,
					// overwrites the earlier entry in both tables.
					metricsNamevsProp.put(metricsName, metricsProperties);
					currentResourceMetrics.put(metricsName,isSelected);
				}
			}
		}
		allWMIMetrics.put(resourceName,currentResourceMetrics);
	}

	// Get all WMI resources from Windows monitors and script based hosts
	public static Map<Long,Properties> getAllResources(){

		// LinkedHashMap keeps insertion order, so Windows monitors come first sorted by name and
		// script hosts follow sorted by hostname; if a script host ID equals a monitor's resource
		// ID, putAll replaces that entry's value but keeps its earlier position.
		Map<Long,Properties> allWindowsWMIResources = new LinkedHashMap<Long,Properties>();
		allWindowsWMIResources.putAll(getAllWindowsWMIResources());
		allWindowsWMIResources.putAll(getAllWMIScriptResources());
		return allWindowsWMIResources;
	}

	// Get the Windows resource IDs whose mode is WMI
	public static Map<Long,Properties> getAllWindowsWMIResources(){

		Map<Long,Properties> allWindowsWMIResources = new LinkedHashMap<Long,Properties>();
		Properties hostProperties = null;
		// The monitor ID stored under this global config key is excluded from the list; if the
		// value is missing or cannot be parsed, the filter falls back to -1.
		String defaultMonitorIdStr = DBUtil.getGlobalConfigValue("am.diagnostics.localhost");
		Long defaultResId = -1L;
		try{
			defaultResId = AMSecurityUtil.parseLong(defaultMonitorIdStr);
		}catch (Exception e) {
			AMLog.debug("SelfHelpToolsUtil :: getAllWindowsWMIResources :: Exception occured while getting the default monitor ResID :: Default ResID - "+defaultMonitorIdStr+" :: Error - "+e.getMessage());
			e.printStackTrace();
		}
		// Only hosts in WMI mode whose type is one of the listed Windows type names are returned,
		// sorted by resource name.
		String windowsQuery="select mo.RESOURCEID,mo.RESOURCENAME,mo.DISPLAYNAME from AM_ManagedObject mo inner join AM_HOSTINFO info on mo.RESOURCEID=info.RESOURCEID where info.MODE = 'WMI' and mo.TYPE in ('WindowsNT','Windows 2000','Windows XP','Windows 2003','Windows Vista','Windows 2008','Windows 7','Windows 2012','Windows 8','Windows 10','Windows 2016','Windows 2019') and mo.RESOURCEID != "+defaultResId+" order by mo.RESOURCENAME asc";
		ResultSet resultSet = null;
		try{
			resultSet = AMConnectionPool.executeQueryStmt(windowsQuery);
			while(resultSet.next()){
				hostProperties = new Properties();
				// Display text is "DISPLAYNAME (RESOURCENAME)", for example "Web01 (web01.local)".
				hostProperties.put("DisplayName", resultSet.getString("DISPLAYNAME")+" ("+resultSet.getString("RESOURCENAME")+")");
				hostProperties.put("HostResourceType", "Windows");
				// The "Windows" tag is what getResourceProperties later uses to choose
				// getWindowsHostResources for this ID.
				allWindowsWMIResources.put(resultSet.getLong("RESOURCEID"),hostProperties);
			}
		}catch (Exception e) {
			// On a query failure the entries read so far are returned rather than an exception.
			AMLog.debug("SelfHelpToolsUtil :: getAllWindowsWMIResources :: Exception occured while getting the WMI Mode monitors  :: Error - "+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(resultSet);
		}
		return allWindowsWMIResources;
	}

	// Get the script host IDs whose mode is WMI
	public static Map<Long,Properties> getAllWMIScriptResources(){

		Map<Long,Properties> allScriptWMIResources = new LinkedHashMap<Long,Properties>();
		Properties hostProperties = null;
		String query="select ID,HOSTNAME from AM_SCRIPTHOSTDETAILS where MODE = 'WMI' order by HOSTNAME asc";
		ResultSet resultSet = null;
		try{
			resultSet = AMConnectionPool.executeQueryStmt(query);
			while(resultSet.next()){
				hostProperties = new Properties();
				hostProperties.put("DisplayName", resultSet.getString("HOSTNAME")+" ("+resultSet.getString("HOSTNAME")+")");
				// The "ScriptHost" tag sends this ID to getScriptHostResources through
				// getResourceProperties.
				hostProperties.put("HostResourceType", "ScriptHost");
				allScriptWMIResources.put(resultSet.getLong("ID"),hostProperties);
			}
		}catch (Exception e) {
			AMLog.debug("SelfHelpToolsUtil :: getAllWMIScriptResources :: Exception occured while getting the WMI Script Host monitors  :: Error - "+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(resultSet);
		}
		return allScriptWMIResources;
	}

	// Method to get the existing credentials which is of WMI type from Credential Manager
	public static Map<Long,String> getWMICredentialsFromCredManager() {
		Map<Long,String> wmiCredentialsMap = new HashMap<Long,String>();
		CredentialManagerUtil credManagerUtil = new CredentialManagerUtil();
		// Each credential object is expected to carry credID and credName; an entry missing either
		// one is logged and skipped without stopping the loop.
		JSONArray credArray = credManagerUtil.getCredentialsOfType("WMI");
		JSONObject credObject = null;
		for(int i=0;i<credArray.length();i++) {
			try {
				credObject = credArray.getJSONObject(i);
				wmiCredentialsMap.put(credObject.getLong("credID"), credObject.getString("credName"));
			}catch (JSONException e) {
				AMLog.debug("SelfHelpToolsUtil :: getWMICredentialsFromCredManager :: Exception occured while setting the WMI Mode credentials :: Error - "+e.getMessage());
				e.printStackTrace();
			}
		}
		return wmiCredentialsMap;
	}

	// Method to get the resource properties like username, password, keberos etc
	public static Properties getResourceProperties(Long resourceID,String hostResourceType) {

		Properties resourceProperties = new Properties();
		// The match ignores case; any other type yields the empty Properties, while the Windows
		// branch can return null for an unknown resource.
		if("Windows".equalsIgnoreCase(hostResourceType)) {
			resourceProperties = getWindowsHostResources(resourceID);
		}else if ("ScriptHost".equalsIgnoreCase(hostResourceType)) {
			resourceProperties = getScriptHostResources(resourceID);
		}
		return resourceProperties;

	}


	// Method to get the resource properties for Script Based Host Resources like username, password, keberos etc
	public static Properties getScriptHostResources(Long resourceID) {
		
		Properties resourceDetails = new Properties();
		ResultSet resultSet = null;
		// The password column is decoded inside the SQL through DBQueryUtil.decodeBytes and read
		// back as bytes, which are turned into text with the platform default charset.
		String query = "select HOSTNAME,USERNAME,"+DBQueryUtil.decodeBytes("PASSWORD")+" as PASSWORD from AM_SCRIPTHOSTDETAILS where ID="+resourceID;
		AMLog.debug("SelfHelpToolsUtil || Query Testing || "+query);
		try {
			resultSet = AMConnectionPool.executeQueryStmt(query);
			if(resultSet.next()){
				resourceDetails.setProperty("userName", resultSet.getString("USERNAME"));
				resourceDetails.setProperty("password", new String(resultSet.getBytes("PASSWORD")));
				resourceDetails.put("targetAddress", resultSet.getString("HOSTNAME"));
			}
			// Script hosts always get kerberos_status "false", even when no row matched the ID, so
			// later readers see a non-Kerberos host.
			resourceDetails.setProperty("kerberos_status", "false");
		}
		catch (Exception e) {
			AMLog.debug("SelfHelpToolsUtil :: getScriptHostResources :: Exception occured while getting the Host Details for resourceid - "+resourceID+" :: Error - "+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(resultSet);
		}
		return resourceDetails;

	}

	// Method to get the resource properties for Windows Host Resources like username, password, keberos etc
	public static Properties getWindowsHostResources(Long resourceID) {

		// The properties from getResourceNameandType must include targetAddress and resourceID,
		// which are read below; an empty result means the resource is unknown, and null is
		// returned.
		Properties resourceDetails = DBUtil.getResourceNameandType(resourceID);
		if(resourceDetails.isEmpty()) {
			return null;
		}

		PreparedStatement psQuery = null;
		ResultSet resultSet = null;
		// Credentials are found by matching HostDetails.RESOURCENAME to the monitor's target
		// address; here the password is decoded by DBQueryUtil.decode and read as a string.
		String query = "select USERNAME,"+DBQueryUtil.decode("PASSWORD")+" as PASSWORD from HostDetails where RESOURCENAME=?";
		try {
			psQuery = AMConnectionPool.getPreparedStatement(query);
			psQuery.setString(1, resourceDetails.getProperty("targetAddress"));
			resultSet = AMConnectionPool.executeQuery(psQuery);
			if(resultSet.next()){
				resourceDetails.setProperty("userName", resultSet.getString("USERNAME"));
				resourceDetails.setProperty("password", resultSet.getString("PASSWORD"));
			}
			// The first result set and statement are closed before the variables are reused,
			// because the finally block closes only the second pair.
			AMConnectionPool.closeResultSetandPrepStmt(resultSet, psQuery);
			query = "select ISKERBEROS from AM_HOSTINFO where RESOURCEID = ?";
			psQuery = AMConnectionPool.getPreparedStatement(query);
			// If resourceID is missing or not numeric, parseLong throws; the catch then returns
			// the properties gathered up to that point.
			psQuery.setLong(1, Long.parseLong(resourceDetails.getProperty("resourceID")));
			resultSet = AMConnectionPool.executeQuery(psQuery);
			if(resultSet.next()){
				// ISKERBEROS 1 maps to "true" and any other value to "false"; with no row the key
				// stays unset, and readers such as formCommandForMetrics and getQueryOutput then
				// default to "false".
				resourceDetails.setProperty("kerberos_status", resultSet.getInt("ISKERBEROS") == 1 ? "true" : "false" );
			}
		}
		catch (Exception e) {
			AMLog.debug("SelfHelpToolsUtil :: getResourceProperties :: Exception occured while getting the Host Details for resourceid - "+resourceID+" :: Error - "+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(resultSet, psQuery);
		}
		return resourceDetails;
	}

	// Get the all IP address based on the hostname
	private static String getAllIPFromHost(String hostName)
	{
		StringBuilder ipBuilder = new StringBuilder();
		try
		{
			// Every address the name resolves to is listed, not just the first one.
			InetAddress[] allIp = InetAddress.getAllByName(hostName);
			for(InetAddress ipAddress:allIp)
			{
				ipBuilder.append(ipAddress.getHostAddress() + " , ");
			} 
		} catch (UnknownHostException e)
		{
			// An unresolvable name leaves the builder empty, so the method returns an empty
			// string.
			e.printStackTrace();
		} 
		if(ipBuilder.length() > 0)
		{
			// Removes the trailing three-character separator, for example "a , b , " becomes "a ,
			// b".
			ipBuilder.delete(ipBuilder.length()-3, ipBuilder.length());
		}
		return ipBuilder.toString();
	}

	// Method to get the Host Details based on hostname
	public static JSONObject getHostDetails(Properties hostProps) {

		JSONObject hostJsonObj = new JSONObject();
		String hostFQDN="",hostName="";
		InetAddress inetAddress = null;
		try {
			hostName = hostProps.getProperty("targetAddress");
			// "localhost" goes through getLocalHost so the machine's own name and canonical name
			// are reported instead of the loopback entry.
			if("localhost".equals(hostName)) {
				inetAddress = InetAddress.getLocalHost();
			}else {
				inetAddress = InetAddress.getByName(hostProps.getProperty("targetAddress"));	
			}

			hostFQDN = inetAddress.getCanonicalHostName();
			hostName = inetAddress.getHostName();
		} catch (UnknownHostException e) {
			// On a resolution failure the FQDN falls back to the raw target address, and HostName
			// keeps that same value.
			hostFQDN = hostName;
			AMLog.debug("SelfHelpToolsUtil :: getHostDetails :: Exception occured while getting the HostName details for hostname - "+hostName+" :: Error - "+e.getMessage());
			e.printStackTrace();
		}
		try {
			hostJsonObj.put("HostName", hostName);
			hostJsonObj.put("FQDN", hostFQDN);
			// The address list is resolved from the FQDN, or from the raw target address when
			// resolution failed above.
			hostJsonObj.put("IpAddress",getAllIPFromHost(hostFQDN));
			hostJsonObj.put("Username", hostProps.get("userName"));
			hostJsonObj.put("Timeout",hostProps.get("TIMEOUT")+" s");
			hostJsonObj.put("Mode",hostProps.getProperty("MODE"));
			hostJsonObj.put("ResourceType", hostProps.getProperty("resourceType"));
		} catch (JSONException e) {
			AMLog.debug("SelfHelpToolsUtil :: getHostDetails :: JSONException occured while setting the Host details for hostname - "+hostName+" :: Error - "+e.getMessage());
			e.printStackTrace();
		}
		return hostJsonObj; 
	}

	// Method to get the ping result for the hostname 
	public static JSONObject getPingResult(String hostFQDN,int timeout) {

		Date startDate = new Date();
		// The returned Properties is read for "result" as the text true or false, plus "output"
		// and "responseTime".
		Properties pingResult = AppManagerPing.ping(hostFQDN,0,1,timeout);	
		Date endDate = new Date();
		JSONObject pingJsonObj = new JSONObject();
		// A missing or non-"true" result counts as a failure, and ResponseTime is then shown as
		// "-".
		boolean result = Boolean.parseBoolean((String)pingResult.get("result"));
		try {		
			pingJsonObj.put("Result",result ? "Passed" : "Failed");
			pingJsonObj.put("Output", pingResult.get("output"));
			if(result)
			{	
				pingJsonObj.put("ResponseTime", pingResult.get("responseTime")+" ms");
			}else {
				pingJsonObj.put("ResponseTime","-");
			}
			pingJsonObj.put("StartDate",startDate);
			pingJsonObj.put("EndDate",endDate);
			// Elapsed time is wall-clock time around the whole ping call, in milliseconds.
			pingJsonObj.put("ExecutionTime",(endDate.getTime() - startDate.getTime())+" ms");
		} catch (JSONException e) {
			AMLog.debug("SelfHelpToolsUtil :: getPingResult :: JSONException occured while setting the Host details for hostname - "+hostFQDN+" :: Error - "+e.getMessage());
			e.printStackTrace();
		}
		return pingJsonObj;
	}

	// Method to get the WMI metrics results based on resource type
	public static JSONObject getWMIMetricsResult(Properties hostProp,String resourceType,String[] metricsArr) {

		// Needs initializeWMIToolResources to have run earlier; each requested metric name must
		// exist under this resource type in the loaded table.
		Hashtable<String,Properties> currentResourceProp = resourcesvsMetricsProp.get(resourceType);
		// Used to pass each groups metric name to Windows Script Execution as eg: ipconfig.vbs,logdetails.vbs etc
		HashMap<String,StringBuilder> groupvsMetrics = new HashMap<String,StringBuilder>();
		Properties metricsProp = null;
		String groupName = null;
		String scriptName = null;
		HashMap outputs = new HashMap();
		Date startDate = new Date();
		HashMap<String,String> metricsScriptandNameMapping = new HashMap<String,String>();

		// Only Windows resources are executed
		if("Windows".equals(resourceType)) {

			for(String currentMetrics : metricsArr) {

				metricsProp = currentResourceProp.get(currentMetrics);
				groupName =  metricsProp.getProperty("GroupName");
				scriptName = metricsProp.getProperty("Script");
				// Reverse map from script to metric name, used to label the collectors' outputs,
				// which come back keyed by script.
				metricsScriptandNameMapping.put(scriptName,currentMetrics);

				// Scripts are grouped by their group name as a comma separated list
				if(!groupvsMetrics.containsKey(groupName)) {
					groupvsMetrics.put(groupName,new StringBuilder(scriptName));
				}else {
					groupvsMetrics.get(groupName).append(","+scriptName);
				}
			}

			// All windowsScripts.vbs metrics will be executed in this if block
			if(groupvsMetrics.containsKey("windowsScripts.vbs")) {
				WindowsPerformDataCollectionIfcImpl wpdcifc = new WindowsPerformDataCollectionIfcImpl();
				Hashtable windowsScriptOutput = wpdcifc.doAndGetResult(hostProp,groupvsMetrics.get("windowsScripts.vbs").toString());
				// An ErrorMsg from the batched run is stored in place of every per-metric output
				// of that group, and setWMIMetricsPropWithResults turns it into the top-level
				// Error field.
				if(windowsScriptOutput.containsKey("ErrorMsg")) {
					outputs.put("ErrorMsg",windowsScriptOutput.get("ErrorMsg"));
				}else {
					Set<String> keys = windowsScriptOutput.keySet();
					for(String scriptNameKey:keys) {
						outputs.put(metricsScriptandNameMapping.get(scriptNameKey),windowsScriptOutput.get(scriptNameKey));
					}
				}
			}

			// wmiDataCollector.vbs is the metrics which will be executed in this if block
			if(groupvsMetrics.containsKey("wmiDataCollector.vbs")) {

				// Setting the wmi mode
				hostProp.setProperty("MODE","wmi");

				// All metrics of wmiDataCollector.vbs are piped
				String groupsBasedOnScriptNameStr = groupvsMetrics.get("wmiDataCollector.vbs").toString();
				// The comma list becomes a pipe list, for example "x,y" becomes "x|y".
				hostProp.setProperty("enabledAttributes",groupsBasedOnScriptNameStr.replaceAll(",","|"));
				HardwareDataCollector hwDC = new HardwareDataCollector();

				// HOST is taken from the target address
				hostProp.setProperty("HOST",hostProp.getProperty("targetAddress"));

				JSONObject toReturn = hwDC.collectDataForSelfHelpWMITool(hostProp);

				Iterator<String> keys = toReturn.keys();
				while(keys.hasNext()) {
					String key = keys.next();
					try {
						JSONArray jsonArray = (JSONArray) toReturn.get(key);
						// Each key loses its first three characters before being looked up as a
						// script name; a key that matches no script is stored under a null metric
						// name.
						outputs.put(metricsScriptandNameMapping.get(key.substring(3)),jsonArray);
					} catch (JSONException e) {
						AMLog.debug("SelfHelpToolsUtil :: getWMIMetricsResult :: JSONException occured while setting the metrics details of wmiDataCollector.vbs :: Error - "+e.getMessage());
						e.printStackTrace();
					}
				}	
			}
		}

		Date endDate = new Date();
		// The result object has an entry for every requested metric, including those that produced
		// no output.
		JSONObject wmiOutputJsonObject = setWMIMetricsPropWithResults(outputs,metricsArr,resourceType,hostProp);
		try {
			wmiOutputJsonObject.put("SelectedMetrics", metricsArr);
			wmiOutputJsonObject.put("StartDate", startDate);
			wmiOutputJsonObject.put("EndDate", endDate);
			wmiOutputJsonObject.put("ExecutionTime", (endDate.getTime() - startDate.getTime())+" ms");
		} catch (JSONException e) {
			AMLog.debug("SelfHelpToolsUtil :: getWMIMetricsResult :: JSONException occured while setting the WMI metrics results :: Error - "+e.getMessage());
			e.printStackTrace();
		}
		return wmiOutputJsonObject;
	}

	// Method to set the result with corresponding metrics
	private static JSONObject setWMIMetricsPropWithResults(HashMap outputs,String[] metricsArr,String resourceType,Properties hostProperties) {

		JSONObject overallMetricsJsonObj = new JSONObject();
		JSONObject currentMetricsJsonObj = null;
		Hashtable<String,Properties> currentResourceProp = resourcesvsMetricsProp.get(resourceType);
		Properties currentMetricsProp = null;

		if(outputs.containsKey("ErrorMsg")) {
			try {
				// The first eight characters of the error text are dropped before it is stored
				// under Error.
				overallMetricsJsonObj.put("Error", outputs.get("ErrorMsg").toString().substring(8));
			} catch (JSONException e) {
				AMLog.debug("SelfHelpToolsUtil :: setWMIMetricsPropWithResults :: JSONException occured while setting the Error message :: Error - "+e.getMessage());
				e.printStackTrace();
			}
		}
		String outputFormat = null;
		// The loop variable holds the requested metric names, which are the keys of both the
		// properties table and the outputs map.
		for(String scriptName:metricsArr) {
			currentMetricsProp = currentResourceProp.get(scriptName);
			currentMetricsJsonObj = new JSONObject();
			try {
				outputFormat = currentMetricsProp.getProperty("Format");
				boolean isDataAvailable = false;
				// "json" metrics expect a JSONArray and "text" metrics a Vector; a missing or
				// empty output, or any other format value, falls through to the Failed result.
				if("json".equals(outputFormat)) {
					JSONArray outputArray = (JSONArray) outputs.get(scriptName);
					if(outputArray != null && outputArray.length() > 0) {
						currentMetricsJsonObj.put("Output", outputArray);
						currentMetricsJsonObj.put("Result", "Passed");
						isDataAvailable = true;
					}
				}
				else if("text".equals(outputFormat)) {
					Vector<String> currOutput = (Vector) outputs.get(scriptName);
					if(outputs.containsKey(scriptName) && !currOutput.isEmpty()){
						currentMetricsJsonObj.put("Output", currOutput);
						currentMetricsJsonObj.put("Result", "Passed");
						isDataAvailable = true;
					}
				}
				if(!isDataAvailable) {
					currentMetricsJsonObj.put("Output", "No Data Available");
					currentMetricsJsonObj.put("Result", "Failed");
				}
				currentMetricsJsonObj.put("Script", currentMetricsProp.getProperty("Script"));
				currentMetricsJsonObj.put("Format",outputFormat);
				// The command text is for display and is rebuilt from the host properties; it is
				// not what actually ran.
				currentMetricsJsonObj.put("Command",formCommandForMetrics(hostProperties,currentMetricsProp.getProperty("GroupName"),currentMetricsProp.getProperty("Script")));
				currentMetricsJsonObj.put("Namespace", currentMetricsProp.getProperty("Namespace"));
				currentMetricsJsonObj.put("WMIClass", currentMetricsProp.getProperty("WMIClass"));
				overallMetricsJsonObj.put(scriptName, currentMetricsJsonObj);
			} catch (JSONException e) {
				AMLog.debug("SelfHelpToolsUtil :: setWMIMetricsPropWithResults :: JSONException occured while setting result with corresponding metrics :: Error - "+e.getMessage());
				e.printStackTrace();
			}
		}
		return overallMetricsJsonObj;
	}

	// Method to form the command based on groupname, script Name and host details
	private static String formCommandForMetrics(Properties hostProperties,String groupName,String scriptName) {

		// Example for a remote Kerberos host with FQDN f, user u, group windowsScripts.vbs and
		// script s: "<script dir>> cscript windowsScripts.vbs f u ******* s true"; the password is
		// always masked.
		StringBuffer stringBuffer = new StringBuffer(SCRIPT_DIRECTORY);
		stringBuffer.append("> cscript ");
		stringBuffer.append(groupName);
		boolean isLocalhost = "localhost".equals(hostProperties.get("targetAddress"));
		// A missing kerberos_status is treated as "false", so the trailing flag is added only for
		// an explicit "true".
		boolean isKerberos  = "true".equals(hostProperties.getOrDefault("kerberos_status", "false"));
		if(isLocalhost) {
			stringBuffer.append(" localhost");
		}else {
			stringBuffer.append(" "+hostProperties.getProperty("FQDN"));
			stringBuffer.append(" "+hostProperties.getProperty("userName"));
			stringBuffer.append(" *******");
		}
		if("windowsScripts.vbs".equals(groupName)) {
			stringBuffer.append(" "+scriptName);
		}
		else if("wmiDataCollector.vbs".equals(groupName)) {
			// Falls back to a fixed manufacturer prefix when the host properties carry no
			// Manufacturer value.
			stringBuffer.append(" ..\\"+hostProperties.getProperty("Manufacturer", "HP")+"HardwareDataCollector.xml");
			stringBuffer.append(" Hw_"+scriptName);
		}
		if(isKerberos) {
			stringBuffer.append(" true");
		}
		return stringBuffer.toString();
	}

	// Method to get the name space type based on namespace , namespace type and user query 
	public static JSONObject getQueryOutput(Properties resourceProperties,String namespace,String query) {

		JSONObject nameSpaceTypeJsonObj = new JSONObject();
		WindowsPerformDataCollectionIfcImpl wpdcifc = new WindowsPerformDataCollectionIfcImpl();

		Vector args= new Vector();
		String isKerberosEnabled = (String)resourceProperties.getProperty("kerberos_status", "false");

		// The Kerberos flag becomes the first script argument only when enabled, so the argument
		// list is either [true, namespace, query] or [namespace, query].
		if("true".equalsIgnoreCase(isKerberosEnabled)) {
			args.add(isKerberosEnabled);
		}
		
		args.add(namespace);
		args.add(query);
		Date startDate = new Date();
		String targetAddress = resourceProperties.getProperty("targetAddress");
		// TIMEOUT must be present and a valid integer; parseInt sits outside any try block, so a
		// bad value throws to the caller before the query runs.
		int timeOut = Integer.parseInt(resourceProperties.getProperty("TIMEOUT"));
		String output = wpdcifc.execute(targetAddress,resourceProperties.getProperty("userName"),resourceProperties.getProperty("password"),"SelfHelpWMIQuery.vbs",args,timeOut);
		Date endDate = new Date();

		// Keep the last non-empty line of the output, skipping the cscript banner lines
		StringTokenizer st = new StringTokenizer(output,"\n");
		// Example: banner, banner, blank line, "[{...}]" leaves output as "[{...}]"; if every line
		// is skipped, output keeps the whole raw text.
		while(st.hasMoreTokens()) {
			String lineFromOutput = st.nextToken().trim();
			if("".equals(lineFromOutput) || lineFromOutput.startsWith("Microsoft (R) Windows Script") || lineFromOutput.startsWith("Copyright (C) Microsoft")) {
				continue;
			}
			output = lineFromOutput;
		}

		try {
			// An "Error #" marker anywhere in the kept line means failure, and the first eight
			// characters are removed from the reported text.
			if(output.contains("Error #")) {
				nameSpaceTypeJsonObj.put("Result", "Failed");
				nameSpaceTypeJsonObj.put("Output", output.substring(8));
				AMLog.debug("SelfHelpToolsUtil :: getQueryOutput :: User query execution failed :: HostName - " + targetAddress + " :: Namespace - " + namespace + " :: Query - " + query);
			}else {
				try {
					// Success requires the line to be JSON array text; otherwise the parser's
					// message becomes the Failed output.
					JSONArray jsonArray = new JSONArray(output);
					nameSpaceTypeJsonObj.put("Output", jsonArray);
					nameSpaceTypeJsonObj.put("Result", "Passed");
				}catch (Exception e) {
					e.printStackTrace();
					nameSpaceTypeJsonObj.put("Output", e.getMessage());
					nameSpaceTypeJsonObj.put("Result", "Failed");
					AMLog.debug("SelfHelpToolsUtil :: getQueryOutput :: Exception occured while parsing the User query output :: HostName - " + targetAddress + " :: Namespace - " + namespace + " :: Query - " + query + " :: Output - " + output + " :: Error - " + e.getMessage());
				}
			}
			nameSpaceTypeJsonObj.put("StartDate", startDate);
			nameSpaceTypeJsonObj.put("EndDate", endDate);
			nameSpaceTypeJsonObj.put("ExecutionTime", (endDate.getTime() - startDate.getTime())+" ms");

		} catch (JSONException e) {
			AMLog.debug("SelfHelpToolsUtil :: getQueryOutput :: JSONException occured while setting the user query output :: Error - "+e.getMessage());
			e.printStackTrace();
		}
		return nameSpaceTypeJsonObj;
	}


	// Method to get the overall port result
	public static JSONObject getOverallPortResult(String hostFQDN, int timeout) {

		JSONObject portJsonObj = new JSONObject();
		JSONArray portsArr = new JSONArray();
		JSONArray resultsArr = new JSONArray();
		Date startDate = new Date();
		try {
			// The two fixed ports are probed one after the other, and each Result entry lines up
			// by index with the matching Port entry.
			portsArr.put("135");
			portsArr.put("445");
			portJsonObj.put("Port", portsArr);
			resultsArr.put(getPortResult(hostFQDN,135,timeout));
			resultsArr.put(getPortResult(hostFQDN,445,timeout));
			Date endDate = new Date();
			portJsonObj.put("Result", resultsArr);
			portJsonObj.put("StartDate", startDate);
			portJsonObj.put("EndDate", endDate);
			portJsonObj.put("ExecutionTime", (endDate.getTime() - startDate.getTime())+" ms");
		} catch (JSONException e) {
			AMLog.debug("SelfHelpToolsUtil :: getOverallPortResult :: JSONException occured while setting the port result :: HostName - "+hostFQDN+" :: Error - "+e.getMessage());
			e.printStackTrace();
		}
		return portJsonObj;
	}

	// Method to get the port result
	public static String getPortResult(String hostFQDN,int port,int timeout) {

		Properties hostProperties = new Properties();
		hostProperties.setProperty("host", hostFQDN);
		hostProperties.setProperty("port", port+"");
		hostProperties.setProperty("timeout",  timeout+"");
		try {
			// The port checker is loaded by class name on every call; if loading or the check
			// fails, the input properties are kept and the result is "Failed".
			CustomDCInf amdc = (CustomDCInf) Class.forName("com.adventnet.appmanager.server.portmonitoring.datacollection.PortMonitor").newInstance();
			hostProperties = amdc.CheckAuthentication(hostProperties);
		}catch (Exception e1) {
			AMLog.debug("SelfHelpToolsUtil :: getPortResult :: Exception occured while getting the port result :: HostName - "+hostFQDN+" :: Port - "+port+" :: Error - "+e1.getMessage());
			e1.printStackTrace();
		}
		
		// Only the exact lower-case value "passed" counts as success; a missing key gives
		// "Failed".
		if("passed".equals(hostProperties.getProperty("authentication"))){
			return "Passed";
		}
		return "Failed";
	}

	public static Properties checkAuthentication(Properties resourceProperties) {

		Properties authProperties = null;
		// The caller's Properties gains os, HOST and username, copied from targetAddress and
		// userName, which is how the shared host-authentication check expects its input.
		resourceProperties.put("os","Windows");
		resourceProperties.put("HOST", resourceProperties.getProperty("targetAddress"));
		resourceProperties.put("username", resourceProperties.getProperty("userName"));
		ScheduleHostDataCollection schedHostDCObj = new ScheduleHostDataCollection();
		authProperties = schedHostDCObj.CheckAuthentication(resourceProperties);
		return authProperties;
	}

	// Method to convert the JSON response of User Query tool into CSV format 
	public static File generateCSVFile(JSONArray responseArr,String fileName) {

		// getTempFile may throw IllegalArgumentException for a name that leaves the temp
		// directory, and then nothing is written.
		File file = getTempFile(fileName+".csv");
		try {
			// CDL takes the CSV header row from the names of the first object in the array.
			String csv = CDL.toString(responseArr);
			FileUtils.writeStringToFile(file, csv);
		} catch (JSONException e) {
			AMLog.debug("SelfHelpToolsUtil :: generateCSVFile :: JSONException occured while writing the Query response to CSV file :: Error - "+e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			AMLog.debug("SelfHelpToolsUtil :: generateCSVFile :: IOException occured while writing the Query response to CSV file :: Error - "+e.getMessage());
			e.printStackTrace();
		}
		// The File is returned even when writing failed, so it may not exist or may be empty.
		return file;
	}

	// Method to convert the JSON response to PDF format 
	public static File generatePDFFile(JSONObject responseObj,String fileName) {

		GeneratePDF genPdf = new GeneratePDF();
		Map map = new HashMap<>();
		// The report generator gets the JSON under "data" and the title under "ReportName".
		map.put("data",responseObj);
		map.put("ReportName", fileName);

		File reportFile = getTempFile(fileName+".pdf");

		try {
			byte[] reportBytes = genPdf.getReportByteArray(35,map);
			FileUtils.writeByteArrayToFile(reportFile, reportBytes);
		} catch (Exception e) {
			AMLog.debug("SelfHelpToolsUtil :: generatePDFFile :: IOException occured while writing the Query response to PDF file :: Error - "+e.getMessage());
			e.printStackTrace();
		}
		return reportFile;
	}

	// Method to get a file located inside the temp directory
	private static File getTempFile(String fileName) {
		// Canonical paths resolve "..", so a name like "../x.csv" lands outside the base and is
		// rejected, while "report.csv" is accepted.
		File file = new File(Constants.SCREENSHOT_TEMP_PATH+File.separator+fileName);
		try {
			String basePath = new File(Constants.SCREENSHOT_TEMP_PATH+File.separator).getCanonicalPath();
			// The trailing separator keeps a sibling directory whose name only starts with the
			// base name from passing the prefix test.
			if(!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			if(!file.getCanonicalPath().startsWith(basePath)) {
				throw new IllegalArgumentException("Invalid file name : "+fileName);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid file name : "+fileName, e);
		}
		return file;
	}

	// Method to sent the report attached to the mail
	public static String sendReportToSupport(String subject,String message,List<String> attachmentFiles) {


		Map<String,String> supportEmailAddressesAccordingToUserType = new HashMap<>();
		// User types F and T share one support address key and R uses another; any other type
		// gives a null recipient.
		supportEmailAddressesAccordingToUserType.put("F",FormatUtil.getString("itom.talkback.mailid"));
		supportEmailAddressesAccordingToUserType.put("T",FormatUtil.getString("itom.talkback.mailid"));
		supportEmailAddressesAccordingToUserType.put("R",FormatUtil.getString("product.talkback.mailid"));
		String userType = FreeEditionDetails.getFreeEditionDetails().getUserType();
		String from = "", to = "",sub =subject, cc = "";
		String messageFromMailer = "MS";
		// With no user type nothing is sent, the attachments are left in place, and "NOUSERTYPE"
		// is returned.
		if(userType != null) {
			from = DBUtil.getGlobalConfigValue("GlobalEMailAddress");
			to = supportEmailAddressesAccordingToUserType.get(userType);

			try {
				SmtpEMailer mailer = new SmtpEMailer(from, to, cc, sub);
				// The list must really be an ArrayList, because the cast failure would fall into
				// the generic catch and give "Sending Failed!"; on success the mailer's own text
				// replaces the initial "MS".
				messageFromMailer = mailer.sendMessage(message, messageFromMailer, false, "", 0, null, (ArrayList)attachmentFiles);
			} catch(IOException | MessagingException e)
			{
				messageFromMailer = "Sending Failed!";
				AMLog.debug("SelfHelpToolsUtil.sendReportToSupport::=> Sending message failed "+e.getMessage());
				e.printStackTrace();
			}catch (Exception ex) {
				messageFromMailer = "Sending Failed!";
				AMLog.debug("SelfHelpToolsUtil.sendReportToSupport::=> Something interrupted on sending message "+ex.getMessage());
				ex.printStackTrace();
			} finally {
				// Attachments are deleted after every send attempt, whether it succeeded or
				// failed.
				DashboardUtil.deleteFileList(attachmentFiles);
			}
		}else {
			AMLog.debug("SelfHelpToolsUtil.sendReportToSupport::=> User type not present : " + userType);
			messageFromMailer = "NOUSERTYPE";
		}
		AMLog.debug("SelfHelpToolsUtil.sendReportToSupport::=> Message From Mailer : " + messageFromMailer);
		return messageFromMailer;
	}

}
