/*
 * Manages network discovery profiles and what they find. Each profile is stored as JSON in
 * DISCOVERYINFO, with its scan state in DISCOVERYSCANDETAILS, its credential links in
 * DISCOVERYTOCREDENTIALMAPPING, and its found devices and services in DISCOVERED*INFO tables. The
 * class checks WMI, CLI and SNMP credentials against hosts and adds discovered applications as
 * monitors. From the stored rows it builds device tables, PDF text, dependency-map graphs and JSON
 * cache files. Running discoveries are tracked in the static instanceIDMap and schedulerMap, which
 * every instance shares, so stop and delete must stop schedulers and cancel the Discovery object
 * before dropping its entry. Most writes are also copied to EnterpriseUtil.addUpdateQueryToFile so
 * they can be replayed.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.comm.CommDBUtil;
import com.adventnet.appmanager.server.framework.confparser.PreConfMonitorXMLParser;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.server.framework.rediscovery.RediscoveryThread;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.cli.CLISession;
import com.calvodex.eum.util.Util;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import com.adventnet.appmanager.fault.SmtpMailer;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.reporting.GeneratePDF;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OptimizeDataCollectionUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.util.NmsLogMgr;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.calvodex.appmanager.comm.HTTPResponse;
import java.net.InetAddress;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.AppManagerRemComUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.calvodex.eum.adm.discovery.ApplicationProtocolListener;
import com.me.apm.server.powershell.util.PowershellUtil;
import java.util.Hashtable;
import com.adventnet.appmanager.util.UserScopeUtil;
import java.util.LinkedHashMap;
import java.util.Map.Entry;
import com.adventnet.appmanager.util.SSHKeyHandlerUtil;
import com.adventnet.snmp.beans.SnmpTarget;
import java.util.regex.Pattern;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.framework.ConfCreateMoInf;
import com.adventnet.appmanager.util.MGUtil;
import com.calvodex.appmanager.vservers.poll.vmware.VMWareSessionHandler;
import com.calvodex.appmanager.vservers.vmware.TraversalSpecBuilder;
import com.calvodex.appmanager.vservers.vmware.VCenterDataCollector;
import com.calvodex.appmanager.vservers.vmware.VMWareAPIUtil;
import com.calvodex.eum.adm.util.JDBCUrl;
import com.vmware.vim25.ArrayOfManagedObjectReference;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServerConnection;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.util.MorUtil;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.DashboardUtil;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.TreeSet;
import org.json.simple.parser.JSONParser;
import com.adventnet.appmanager.util.AMSecurityUtil;
import java.util.Locale;
import java.util.TreeMap;
import com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;
import com.adventnet.appmanager.util.PingTestConstants;
import com.calvodex.itom.discovery.AutoDiscovery;
import com.calvodex.metrack.util.TrackerUninstallUtil;
import com.calvodex.metrack.util.TrackerUtil;
import com.me.apm.server.audit.AuditUtil;
import java.util.regex.Matcher;
import java.util.stream.IntStream;

/**
 * Discovery utility class: stores discovery details, links credentials,
 * tracks running discoveries in an instance map, and looks up distributed
 * servers and device details.
 */
public class DiscoveryUtil
{
	
	//++ Instances +//
	CredentialManagerUtil credUtil = new CredentialManagerUtil();

	/**
	 * Helper for ID generation, for mapping pre-configured monitor types, and for creating groups
	 * and sub-groups. Several methods below delegate to it directly.
	 */
	ADMUtil admUtil = new ADMUtil();
	/**
	 * Singleton that takes connection rows through addToADMDiscoveryInfo and keeps each
	 * discovery's start time. compareConnectionDetails reads that start time and then releases it.
	 */
	AddToSynchronizedTable synctable = AddToSynchronizedTable.getInstance();
	/**
	 * Read once from the webnms.rootdir system property when the class loads; it is null if the
	 * property is unset.
	 */
	private static final String NMS_HOME = System.getProperty("webnms.rootdir");
	private static final int REMCOM_TIMEOUT = 180; 
	/**
	 * Accepted sslVersion values. checkVCAuthentication rejects any other value, including null,
	 * before it opens a connection.
	 */
	private static List<String> sslProtocols = new ArrayList<String>(Arrays.asList("SSL","TLSv1", "TLSv1.1", "TLSv1.2"));
	/**
	 * Relative folder for per-discovery debug output. The file for discovery 42 is
	 * ./Debug-Info/ADDM/42/debuginfo.json, written by writeAddmDebugDataToFile and read back by
	 * getJsonFromFile(Long).
	 */
	private static String discoveryDebugDirectory = "."+File.separator+"Debug-Info"+File.separator+"ADDM" ;

	
	/**
	 * Relative cache root. The cache for discovery 42 is ./discovery/ADDM/42/DevicesInfo.json. The
	 * field is public, static and not final, so any code can point every instance at another
	 * folder.
	 */
	public static String discoveredDevicesCacheDir = "."+File.separator+"discovery"+File.separator+"ADDM";
	public static String devicesInfoFile = "DevicesInfo.json";
	/**
	 * Replaced on each call to getDistributedServers. getMasDetailsForURL and
	 * getMASListWithSelectedMAS refresh it first and then read it.
	 */
	public List<Map<String, String>> masDetailsList = null;
	/**
	 * Null until loadMOCountForMAS runs. getMOCountMap returns whatever that last call stored.
	 */
	public Map<String,Integer> moCountMap = null;
	/**
	 * Map of discoveryID(Long) to its discovery details(Map)
	 */
	static Map<Long, Map> instanceIDMap = new HashMap<Long, Map>();
	//++ Prepared Statements +//
	String psToGetInterface = new String("select NAME from IpAddress where PARENTNODE=?");
	/**
	 * Used by addPreConfMonitor to create the service monitor on a host interface when no matching
	 * resource exists yet.
	 */
	HostDiscoveryHandler hostDiscoveryHandler = new HostDiscoveryHandler();
	/**
	 * Topology API, looked up when each instance is constructed. getNodeObjectFromIP resolves an
	 * address to a node name through it, and the name to a Node.
	 */
	TopoAPI topoAPI = (TopoAPI)NmsUtil.getAPI("TopoAPI");
	
	PreConfMonitorXMLParser preConfParser = new PreConfMonitorXMLParser();
	/**
	 * Keys are the monitor types handled as pre-configured monitors. Several methods call
	 * containsKey on this map to choose between the pre-configured path (AMDCInf collectors) and
	 * the configurable-monitor path (CustomDCInf collectors). The map is requested from the parser
	 * when each DiscoveryUtil is constructed.
	 */
	HashMap preConfMap = preConfParser.getPreConfMonitorListSupported();
	
	/**
	 * addCredentialDetails fills these per-type lists as credentials are read. They are instance
	 * fields and are never cleared, so they grow across calls on the same object.
	 * getSnmpCredListWithProperties exposes the SNMP list.
	 */
	ArrayList<Properties>  wmiCredListWithProperties = new ArrayList<Properties>(); 
	ArrayList<Properties>  cliCredListWithProperties = new ArrayList<Properties>();
	ArrayList<Properties>  snmpCredListWithProperties = new ArrayList<Properties>();
	
	/**
	 * Allows letters, digits, hyphen, dot, underscore, colon and square brackets, 1 to 1024
	 * characters. isValidHostname compiles the same pattern inline.
	 */
	private static final String REGEX_FOR_HOSTNAME = "^[\\p{L}\\p{N}\\-\\.\\_\\:\\[\\]]{1,1024}$";
	
	
	public static final String NETSTAT_MODE = "NETSTAT";
	public static final String NMAP_MODE = "NMAP";
	public static final String NETSTAT_ERROR = "Initiating Connection to Remote Service . . .  Failed";
	public static final String DESCRIPTION_FOR_ADDM_MONITORS = "Added via Network Discovery";
	public static final String DESCRIPTION_FOR_AUTO_DISCOVERY = "Added via Automatic server discovery";
	/**
	 * These numeric strings are app-discovery mode codes. updateDiscoveredDevicesInfo reads the
	 * app_discovery_mode key as an int and uses DEFAULT_MODE's value, 0, when the key is absent.
	 */
	public static final String PROCESSLIST_WITH_NETSTAT_MODE = "1";
	public static final String PROCESSLIST_WITH_NMAP_MODE = "2";
	public static final String COMPLETELY_NMAP_MODE = "3";
	public static final String DEFAULT_MODE = "0";
	public static final String APP_DISCOVERY_MODE = "app_discovery_mode";
	public static final String SERVICE_DETAILS_2 = "serviceDetails";
	
	
	/**
	 * Lists running Windows services. checkWMICredentials builds the same query text inline.
	 */
	public static final String QUERY_TO_FETCH_SERVICE_DETAILS = "Select Name from Win32_Service WHERE State = 'Running'";
	/**
	 * Shared by all instances, keyed by discovery ID. setSchedulersForDiscoveryId fills it;
	 * stopSchedulers stops and removes an entry, while clearSchedulersForDiscoveryId only removes
	 * it. It is a plain HashMap, so concurrent callers get no locking from it.
	 */
	static Map<Long,List<Scheduler>> schedulerMap = new HashMap<Long,List<Scheduler>>();
	/**
	 * Category of a remote discovery triggered from Auto Discovery
	 */
	public static final String PERFORM_REMOTE_DISCOVERY_CALLED_FROM_AUTODISCOVERY = "auto discovery";
		
	/**
	 * loads the count of managed objects per MAS (keyed by MAS id) into moCountMap
	 * @return :moCountMap
	 */
	public Map loadMOCountForMAS(){
		ResultSet rs=null;
		// A new map on each call, so getMOCountMap afterwards sees only this run's counts.
		moCountMap = new HashMap<String, Integer>();
		
		// Integer division groups resources by server. RESOURCEID 30000456 / 10000000 = 3, so that
		// resource is counted under MASID 3. Resources with IDs at or below 10000000 are left out
		// by the WHERE clause.
		String moCountQuery = "select (RESOURCEID/10000000) AS MASID,count(*) from AM_ManagedObject where RESOURCEID>10000000 group by RESOURCEID/10000000 order by RESOURCEID/10000000";
		try{
			rs = AMConnectionPool.executeQueryStmt(moCountQuery);
			while(rs.next()){
				moCountMap.put(rs.getString(1),rs.getInt(2));
			}
			AMLog.logDiscoveryInfo("moCountMap is:"+moCountMap);
		}catch(SQLException e){
			// On an SQL failure the map keeps the rows read before the error and is still
			// returned.
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return moCountMap;
	}
	
	public Map getMOCountMap(){
		return moCountMap;
	}
	/**
	 * function where discovery related information is added to the DB for both adding as well as updating
	 * @param discoveryObject :JSON with all the details of discovery 
	 * @return :discoveryID
	 */	
	public long insertDiscoveryDetailsToDB(JSONObject discoveryObject)
	{
		// Stays -1 when no ID is produced or when the update path fails before reading the ID from
		// the JSON.
		long discoveryID=-1;
		String discoveryCateg="";
		try{
			discoveryCateg=(String)discoveryObject.get("discoveryCateg");
			AMLog.logDiscoveryInfo("Inserting discoverydetails to DB. discoveryCateg is "+discoveryCateg);
			// An edit keeps the discoveryID already in the JSON and rewrites the stored details.
			// updateDiscoveryDetailsInDB also deletes the old credential links, so the step below
			// rebuilds them from the current selection.
			if("edit".equalsIgnoreCase(discoveryCateg)){
				discoveryID=updateDiscoveryDetailsInDB(discoveryObject);
				AMLog.logDiscoveryInfo("Edit:After Updating DiscoveryDetails Object.. discoveryID::"+discoveryID);
			}
			else{
				try{
					// A new profile gets a fresh ID from getNextID. A NumberFormatException is
					// logged and leaves discoveryID at -1.
					discoveryID=addToDiscoveryTableAndGetDiscoveryID(discoveryObject);
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
			}
			// Credential links are written only for a positive ID. A failed insert returns -1 and
			// skips this step.
			if(discoveryID>0)
				addToDiscoveryToCredentialsTable(discoveryID,discoveryObject);
			
		}catch(JSONException e){
			e.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return discoveryID;
	}
	/**
	 * function where the MARKEDFORDELETE flag of a discovery is updated in the DB
	 */
	
	public void updateDiscoveryInfo(long discoveryID,boolean val)
	{
		try
		{		   
			// The boolean is stored as the text 'true' or 'false' in MARKEDFORDELETE.
			String updateQuery="update DISCOVERYINFO set MARKEDFORDELETE='"+val+"' where DISCOVERYID="+discoveryID;
	    	AMConnectionPool.executeUpdateStmt(updateQuery);
		}
	    catch(Exception ex)
        {
	    	ex.printStackTrace();
        }
	}
	/**
	 * function to convert java script array passed in JSON to JAVA properties object
	 * @param credentialValues :JSONArray
	 * @return :Properties
	 */
	public Properties getPropertiesFromJSONArray(JSONArray credentialValues)
	{
		// Each array element is a UI row with a rowType. The result maps rowName to a value taken
		// from a field that depends on the row type.
		Properties credentialsAsProperties=new Properties();
		int rowLength = credentialValues.length();
		for(int i=0;i<rowLength;i++){
			try{
				JSONObject jsonObjectValue=credentialValues.getJSONObject(i);
				String rowType=jsonObjectValue.getString("rowType");
				String rowName="";
				String rowValue="";
				// Text rows and password rows both carry their value in valueToShow.
				if("text".equalsIgnoreCase(rowType) || "password".equalsIgnoreCase(rowType)){
					rowName=jsonObjectValue.getString("rowName");
					rowValue=jsonObjectValue.getString("valueToShow");
					
					//if the rowType is password, then we will be having the encrypted string. For the password later to be used
					//we need to decrypt and add the value
					if("password".equalsIgnoreCase(rowType))
						rowValue=CredentialManagerUtil.decryptString(rowValue);
				}
				if("checkbox".equalsIgnoreCase(rowType))
				{
					rowName=jsonObjectValue.getString("rowName");
					// A checkbox becomes "true" only when its checked field equals "checked",
					// ignoring case. Any other text gives "false".
					rowValue=jsonObjectValue.getString("checked").equalsIgnoreCase("checked")?"true":"false";
				}
				if("radio".equalsIgnoreCase(rowType))
				{
					rowName=jsonObjectValue.getString("rowName");
					rowValue=jsonObjectValue.getString("radioSelected");
				}
				if("dropdown".equalsIgnoreCase(rowType))
				{
					rowName=jsonObjectValue.getString("rowName");
					rowValue=jsonObjectValue.getString("dropDownSelected");
				}
				if("textarea".equalsIgnoreCase(rowType)){
					rowName=jsonObjectValue.getString("rowName");
					rowValue=jsonObjectValue.getString("valueToShow");
				}
				
				// A row of an unrecognized type still reaches this line with an empty name and an
				// empty value. A later row with the same rowName overwrites an earlier one.
				credentialsAsProperties.setProperty(rowName, rowValue);
				
			}catch(Exception ex){
				// A row missing a field its type needs throws here and is skipped. The remaining
				// rows are still processed.
				ex.printStackTrace();
			}
		}
		return credentialsAsProperties;
	}
	/**
	 * function where discovery to credential mappings are added to DISCOVERYTOCREDENTIALMAPPING table
	 * @param discoveryID:long
	 * @param discoveryObject :JSONObject
	 * @return :boolean
	 */
	public boolean addToDiscoveryToCredentialsTable(long discoveryID,JSONObject discoveryObject)
	{
		boolean addedToCredentialsTable=false;
		try{
			String isAllCred=discoveryObject.getString("isAllCred");
			// Boolean.valueOf treats only "true", ignoring case, as true. When it is true, every
			// credential the credential manager lists is linked to the discovery, whatever was
			// selected in the UI.
			if(Boolean.valueOf(isAllCred)){
				List credList=CredentialManagerUtil.getInstance().getCredentialList();
				Iterator ite=credList.iterator();
				while(ite.hasNext()){
					long credentialID=new Long(((Properties)ite.next()).getProperty("credentialID"));
					insertIntoCredentialTable(discoveryID,credentialID);
				}
			}else{
				// Otherwise credentialsSelected is a comma-separated ID list: "4,9" links
				// credentials 4 and 9. A non-numeric token throws and ends the loop; the links
				// inserted before it remain.
				List credList=Arrays.asList(discoveryObject.get("credentialsSelected").toString().split(","));
				Iterator ite=credList.iterator();
				while(ite.hasNext()){
					long credentialID=new Long((String)ite.next());
					insertIntoCredentialTable(discoveryID,credentialID);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return addedToCredentialsTable;
	}
	/**
	 * function to store the discovery details in instanceIDMap for further functionalities
	 * @param discoveryID :long
	 * @param discDetails :Map 
	 */
	
	public void setInstanceMap(long discoveryID, Map discDetails){
		// Any entry already stored for the same ID is overwritten. The getters below read
		// discInstance, discoveryCateg, discoveryType and discoveryName from the details map, so
		// callers are expected to supply them.
		AMLog.logDiscoveryInfo("Setting InstanceMap for discoveryID::"
				+ discoveryID + " discDetails " + discDetails);
		instanceIDMap.put(discoveryID, discDetails);
	}

	/**
	 * Method to get whether the discovery is in progress or not from
	 * the ENDTIME in DISCOVERYSCANDETAILS
	 * @param discoveryID : unique discoveryID
	 * @return isInProgress: boolean value
	 */
	
	public boolean isDiscoveryInProgress(long discoveryID) {
		AMLog.logDiscoveryInfo("instanceMap for discoveryID==>" + discoveryID
				+ " ==> " + instanceIDMap);
		// Defaults to false, so a discovery with no scan row, or a failed query, reads as not
		// running.
		boolean isInProgress = false;
		long endTime = -1;
		ResultSet rs = null;
		
		try {
			String query = "select ENDTIME from DISCOVERYSCANDETAILS where DISCOVERYID="
					+ discoveryID;
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()){
				endTime=rs.getLong("ENDTIME");
				// An ENDTIME of -1 means started but not finished. addToDiscoveryScanDetailsTable
				// and updateDiscoveryScanDetailsTable write -1 when a run starts; stopDiscovery,
				// setEndTimeForDiscovery and updateEndTimeAndScanSummaryForDiscoveryProfile
				// replace it with a real time.
				if(endTime != -1){
					isInProgress =false;
				}else{
					isInProgress = true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return isInProgress;
	}
	
	/**
	 * Method to get the Discovery instance for a given discovery ID
	 * @param discoveryID : discoveryID as long format
	 * @return disc : Discovery instance
	 */
	
	public Discovery getInstanceForDiscID(long discoveryID) {
		Discovery disc = null;
		// Precondition: setInstanceMap must have run for this ID. For an unknown ID, get returns
		// null and the next line throws NullPointerException.
		Map discDetailsForDiscId = instanceIDMap.get(discoveryID);
		disc = (Discovery) discDetailsForDiscId.get("discInstance");
		return disc;
	}
	/**
	 * function to get the discovery categories from instanceIDMap for further functionalities
	 * @param discoveryID :long
	 * @return :discoveryCateg 
	 */
	public String getDiscoveryCategForDiscoveryID(long discoveryID) {
		// Same precondition as getInstanceForDiscID: the ID must be present in instanceIDMap.
		Map discDetailsForDiscId = instanceIDMap.get(discoveryID);
		String discoveryCateg = (String) discDetailsForDiscId.get("discoveryCateg");
		return discoveryCateg;
	}

	/**
	 * function to get the discovery type from instanceIDMap or getDiscoveryDetailsJSON(long) 
	 * @param discoveryID :long
	 * @return :discoveryType
	 */
	public String getDiscoveryTypeForDiscoveryID(long discoveryID) {
		String discoveryType = "";
		try{
			// Prefers the in-memory entry of a running discovery and falls back to the JSON stored
			// in DISCOVERYINFO. If the profile row is missing too, getDiscoveryDetailsJSON returns
			// null, the get throws, and the catch leaves the empty string as the result.
			if((instanceIDMap!=null)&&(!instanceIDMap.isEmpty())&&(instanceIDMap.get(discoveryID)!=null)){
				Map discDetailsForDiscId = instanceIDMap.get(discoveryID);
				discoveryType = (String) discDetailsForDiscId.get("discoveryType");
			}else{
				JSONObject discDetails = getDiscoveryDetailsJSON(discoveryID);
				discoveryType=(String)discDetails.get("discoveryType");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return discoveryType;
	}
	
	/**
	 * function to get the discovery name from instanceIDMap
	 * @param discoveryID :long
	 * @return :discoveryName
	 */

	public String getDiscoveryNameFromInstanceMap(long discoveryID) {
		// Same precondition: the ID must be registered in instanceIDMap.
		Map discDetailsForDiscId = instanceIDMap.get(discoveryID);
		String discoveryName = (String) discDetailsForDiscId.get("discoveryName");
		return discoveryName;
	}

	/**
	 * function to clear the discoveryID details from cache
	 * @param discoveryID :long
	 */
	
	public void clearIDFromInstanceMap(long discoveryID)
	{
		// Does nothing for an ID that is not present, so callers can invoke it after stopping
		// without checking first.
		if(instanceIDMap.containsKey(discoveryID)){
			instanceIDMap.remove(discoveryID);
			AMLog.logDiscoveryInfo("Discovery Instance "
					+ "& details are deleted from InstanceIDMap for discoveryID "
					+ discoveryID);
		}
	}
	
	/**
	 * function to remove old discovered devices from DISCOVEREDDEVICESINFO
	 * @param discoveryID :Long
	 * @param devicesList :List 
	 */
	
	public void removeOldDiscoveredIPS(Long discoveryID, List devicesList) {
		PreparedStatement ps = null;
		try {
			// Deletes the discovery's rows whose IPADDRESS is not in devicesList, so only devices
			// found in the current run remain. getNotInPreparedStmt supplies the NOT IN clause
			// with one placeholder per list element.
			StringBuilder queryBuilder = new StringBuilder("DELETE FROM DISCOVEREDDEVICESINFO WHERE DISCOVERYID=? and IPADDRESS ");
			queryBuilder.append(DBQueryUtil.getNotInPreparedStmt(devicesList.size()));
			// eeValue and eeType mirror each bound parameter in order, so the replay file gets the
			// same statement with typed values: slot 0 is the discovery ID as long, and slots 1 to
			// n are the addresses as strings.
			String[] eeValue=new String[devicesList.size()+1];
			String[] eeType=new String[devicesList.size()+1];
			ps = AMConnectionPool.getPreparedStatement(queryBuilder.toString());
			ps.setLong(1, discoveryID);
			
			
			eeValue[0]=String.valueOf(discoveryID);
			eeType[0]="long";
			
			for (int i = 0; i < devicesList.size(); i++) {
				String value = (String) devicesList.get(i);
				// Address placeholders start at index 2 because index 1 holds the discovery ID.
				// Three devices bind indexes 2, 3 and 4.
				ps.setString(i + 2, value);
				
				eeValue[i+1]=value;
				eeType[i+1]="string";
			}
			AMConnectionPool.executeUpdateStmt(ps);
			EnterpriseUtil.addUpdateQueryToFile(queryBuilder.toString(), eeValue, eeType);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * function to insert discoveryDetails into credential table
	 * @param discoveryID :long 
	 * @param credentialID :long
	 * @return :boolean
	 */
	public boolean insertIntoCredentialTable(long discoveryID,long credentialID)
	{
		ResultSet rs=null;
		try
		{
		   // Values are positional: discovery ID, then credential ID. Any SQL failure is caught
		   // and reported as false; addToDiscoveryToCredentialsTable does not check the result.
		   String query = "insert into DISCOVERYTOCREDENTIALMAPPING values (" +discoveryID +","+ credentialID +")";
		   AMConnectionPool.executeUpdateStmt(query);
		}
	    catch(Exception ex)
        {
	    	ex.printStackTrace();
	    	return false;
        }finally{
        	AMConnectionPool.closeResultSet(rs);
        }
		return true;
	}
	/**
	 * utility to get the nextID
	 * @param tableName :String
	 * @param colName :String
	 * @return :long
	 */
	public long getNextID(String tableName, String colName){
		// Delegates to ADMUtil. addToDiscoveryTableAndGetDiscoveryID treats a result of zero or
		// below as failure.
		return admUtil.getNextID(tableName, colName);
	}
	/**
	 * utility to add discovery details and return discoveryID
	 * @param discoveryObject :JSONObject
	 * @return :long
	 */
	public long addToDiscoveryTableAndGetDiscoveryID(JSONObject discoveryObject)
	{
		long discoveryID  = -1 ;
		discoveryID=getNextID("DISCOVERYINFO", "DISCOVERYID");
		String discoveryName="";
		String triggeredFrom="";
		ResultSet rs=null;
		PreparedStatement ps = null;
		if(discoveryID <= 0)
		{
			return -1; // returning at this point as discoveryID is not generated successfully
		}
		
		try
		{
			// A missing discoveryName or TRIGGEREDFROM throws here. The outer catch logs it, and
			// the ID generated above is still returned.
			discoveryName=discoveryObject.getString("discoveryName");
			triggeredFrom=discoveryObject.getString("TRIGGEREDFROM");
			
			
			// The ID and a disabled schedule are written into the JSON before it is stored, so
			// DISCOVERYDETAILS carries its own ID and scheduleType "disabled".
			// discoveryObjectClone is the same reference as discoveryObject, so the caller's
			// object changes as well.
			discoveryObject.put("discoveryID", discoveryID);
			JSONObject scheduleDetails = new JSONObject();
			scheduleDetails.put("scheduleType", "disabled");
			discoveryObject.put("scheduleDetails", scheduleDetails);
			JSONObject discoveryObjectClone=discoveryObject;
			// Five positional values: ID, name, details JSON, the text "false" for the delete
			// flag, and the trigger source.
			String queryToInsert = "insert into DISCOVERYINFO values(?,?,?,?,?)";
			ps = AMConnectionPool.getPreparedStatement(queryToInsert);
			try
			{
				ps.setLong(1, discoveryID);
				ps.setString(2, discoveryName);
				ps.setString(3, discoveryObjectClone.toString());
				ps.setString(4,"false");
				ps.setString(5, triggeredFrom);
				ps.executeUpdate();
			}catch(Exception ex){
				AMLog.logDiscoveryInfo("Problem while inserting values into DISCOVERYINFO for name"
					+discoveryName+". So not adding in any of the discovery tables.");
				ex.printStackTrace();
				// An insert failure returns -1, so insertDiscoveryDetailsToDB skips the
				// credential-link step and no partial profile is referenced.
				return -1;
			}
			
			}

			catch(Exception ex)
			{
				ex.printStackTrace();
			}finally{
				AMConnectionPool.closeStatement(rs);
				try {
					if(ps!=null){
						ps.close();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			return discoveryID;
	}
	/**
	 * function which returna distributed servers as a list of Map
	 * @return :List<Map<String,String>>
	 */
	public List<Map<String, String>> getDistributedServers(){
		ResultSet rs=null;
		// If CommDBUtil throws, the field keeps this empty list. Otherwise it is replaced by the
		// list returned for the -1 argument.
		masDetailsList =new ArrayList<Map<String,String>>();
		try{
			masDetailsList = CommDBUtil.getDistributedServers(-1);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return masDetailsList;
	}
	
	/**
	 * Function to get the details of a MAS/CEA for a particular match
	 * @param masID
	 * @return Map, whose keys are HOST,PORT,APIKEY whose values are their respective values
	 */
	public Map<String, String> getMasDetailsForURL(int masID){
		Map<String,String> map = new HashMap<String,String>();
		// Re-reads the server list from the database on each call.
		masDetailsList = getDistributedServers();
		for(Map<String, String> masDetails:masDetailsList){
			for(Map.Entry<String, String> entry : masDetails.entrySet()){
				// SERVERID is compared numerically, so "3" matches masID 3. PORT is taken from
				// SSLPORT because the frameURL builders put it into an https URL. The break leaves
				// only the inner loop, so later servers are still scanned. An unknown ID gives an
				// empty map.
				if((entry.getKey()).equals("SERVERID") && ((Integer.parseInt(entry.getValue())) == masID)){
					map.put("HOST", masDetails.get("HOST"));
					map.put("PORT", masDetails.get("SSLPORT"));
					map.put("APIKEY", masDetails.get("APIKEY"));
					break;
				}
			}
		}
		return map;
	}
	/**
	 * function to return MAS List with List and helps to select the requested one
	 * @return List
	 */
	public List getMASListWithSelectedMAS(int masId){
		// One entry per distributed server, with HOST, LOADFACTOR and SERVERID copied over.
		List list = new ArrayList();
		Map masDetMap = new HashMap();
		try{
			masDetailsList = getDistributedServers();
		}catch(Exception e){
			e.printStackTrace();
		}
		for(Map<String,String> masDetails : masDetailsList){
			masDetMap = new HashMap();
			masDetMap.put("HOST", masDetails.get("HOST"));
			masDetMap.put("LOADFACTOR", masDetails.get("LOADFACTOR"));
			masDetMap.put("SERVERID", masDetails.get("SERVERID"));
			// SELECTED is "selected" for the server whose ID equals masId and "false" for the
			// others. A non-numeric SERVERID throws NumberFormatException to the caller.
			masDetMap.put("SELECTED",(Integer.parseInt(masDetails.get("SERVERID"))==masId)?"selected":"false");
			list.add(masDetMap);
		}
		return list;
	}

	/**
	 * function to get basic properties for a host-resource
	 * @param resourceID :String
	 * @param displayName :String
	 * @return :Properties proprty list
	 */
	public Properties getBasicProperties(String resourceID, String displayName){
		Properties basicPropsForHost = new Properties();
		// The resource name comes from the credential manager and is stored as HOST, name and
		// givenhost. The display name is stored under three spellings, so code reading any of
		// these keys finds a value.
		String name = this.credUtil.getResourceNameFromResourceID(resourceID);
		basicPropsForHost.setProperty("HOST", name);
		basicPropsForHost.setProperty("name", name);
		basicPropsForHost.setProperty("givenhost", name);
		basicPropsForHost.setProperty("id", resourceID);
		basicPropsForHost.setProperty("displayname", displayName);
		basicPropsForHost.setProperty("DISPLAYNAME", displayName);
		basicPropsForHost.setProperty("displayName", displayName);
		return basicPropsForHost;
	}
	/**
	 * for given param name and its type this method returns the props out of it.
	 * @param deviceName
	 * @param type
	 * @return deviceProps
	 */
	public Map getDeviceDetails(String deviceName, String type){
		ResultSet rs = null;
		Map deviceProps = new HashMap();
		PreparedStatement ps = null;
		try{
			// Joins the managed object with its host info by resource ID, filtered by exact
			// resource name and type. Only the first matching row is used, and the map stays empty
			// when nothing matches.
			ps = AMConnectionPool.getPreparedStatement("select mo.RESOURCEID,hostInfo.MODE,hostInfo.TELNETPORT,hostInfo.SNMPPORT from AM_ManagedObject mo join AM_HOSTINFO hostInfo on mo.RESOURCEID=hostInfo.RESOURCEID where mo.RESOURCENAME=? and mo.TYPE=?");
			ps.setString(1, deviceName);
			ps.setString(2, type);
			rs = ps.executeQuery();
			String credType=null;
			long resId;
			int port;
			if(rs.next()){
				credType = rs.getString("MODE");
				resId = rs.getLong("RESOURCEID");
				// The port depends on the host's MODE. SNMP uses SNMPPORT, WMI has no port and
				// gets -1, and any other mode, such as a CLI login, uses TELNETPORT.
				port = "SNMP".equalsIgnoreCase(credType)?rs.getInt("SNMPPORT"):("WMI".equalsIgnoreCase(credType)?-1:rs.getInt("TELNETPORT"));
				deviceProps.put("credType", credType);
				deviceProps.put("resId", resId);
				deviceProps.put("port", port);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return deviceProps;
	}
	
	/**
	 * function to convert 2D String Array to Vector 
	 * @param resultArray :String[][]
	 * @return Vector
	 */
	public Vector convert2DArrayToVector(String[][] resultArray){
		List list =new ArrayList();
		Vector vector=new Vector(list.size());
		// Each row becomes one comma-separated line. The row {"1","init","/sbin/init"} turns into
		// "[1, init, /sbin/init]" through Arrays.toString and then "1, init, /sbin/init".
		for(int i=0;i <resultArray.length;i++){
			String eachLine=Arrays.toString(resultArray[i]);
			// strip the enclosing brackets added by Arrays.toString
			eachLine=eachLine.substring(1,eachLine.length()-1);
			vector.add(eachLine);
		}
		AMLog.logNetstatPsInfo("Vector is::"+vector);
		return vector;
	}
	
	/**
	 * checks host authentication with the given credentials and schedules data collection when it passes
	 * @param credProps :Properties
	 * @param resourceId :long
	 * @return :authentication result with scheduleDataCollectionStatus
	 */
	public Properties performAuthCheckAndAdd(Properties credProps, long resourceId){
		// Tells the credential manager which collector class to schedule, which credential ID to
		// use, and which resource ID, as a string, to attach it to.
		HashMap detailsToSchedule = new HashMap();
		Properties authResult = new Properties();
		boolean scheduleDataCollection = false;
		String dcClassName="com.adventnet.appmanager.server.hostresources.datacollection.ScheduleHostDataCollection";
		detailsToSchedule.put("dcClass",dcClassName);
		// CREDENTIALID defaults to -1. The parse runs before the try block, so a non-numeric value
		// throws NumberFormatException to the caller.
		long credID = new Long(credProps.getProperty("CREDENTIALID","-1"));
		detailsToSchedule.put("credentialIDInLong", credID);
		detailsToSchedule.put("isNonCMValue", false);
		detailsToSchedule.put("resourceID", resourceId+"");
		// Poll interval 300 is written into credProps before the check and stays there for the
		// scheduling step.
		credProps.setProperty("pollinterval", "300");
		try{
			// The collector class is loaded by name and instantiated reflectively. Its
			// CheckAuthentication result supplies the authentication value read next.
			AMDCInf dcClass = (AMDCInf)Class.forName(dcClassName).newInstance();
			authResult = dcClass.CheckAuthentication(credProps);
			String result = authResult.getProperty("authentication");
			// For non-WMI modes, a failed check still counts as passed when the collector reports
			// an actualOS. That OS replaces os in both property sets, and Darwin is shown as Mac
			// OS.
			if(!"WMI".equalsIgnoreCase(credProps.getProperty("MODE")) && "failed".equalsIgnoreCase(result)){
				String actualOS = authResult.getProperty("actualOS");
				if(actualOS!=null && !actualOS.equals("")){
					credProps.setProperty("os", actualOS);
					result = "passed";
					authResult.setProperty("authentication", "passed");
					authResult.setProperty("os", actualOS);
					if(actualOS.equals("Darwin")){
						authResult.setProperty("os", "Mac OS");
						credProps.setProperty("os", "Mac OS");
					}
				}
			}
			if("passed".equalsIgnoreCase(result)){
				AMLog.logDiscoveryInfo("##DISCOVERY## DiscoveryUtil:: authResult:"+authResult);
				// Data collection is scheduled only after a pass. The result is stored with put as
				// a Boolean object; getProperty returns null for non-string values, so callers
				// must read it with get.
				scheduleDataCollection = this.credUtil.scheduleDataCollectionAsPerType(detailsToSchedule,credProps);
				authResult.put("scheduleDataCollectionStatus", scheduleDataCollection);
			}else{
				authResult.put("scheduleDataCollectionStatus", scheduleDataCollection);
				return authResult;
			}
		}catch(Exception ex){
			// On an exception the status is recorded as false and the partial authResult is
			// returned.
			ex.printStackTrace();
			authResult.put("scheduleDataCollectionStatus", scheduleDataCollection);
		}
		return authResult;
	}

//------------------------- Port Details -----------------			
	
	public Properties getPortsForThisDiscoveryID(String discoveryID)
	{
		   ResultSet rs=null;
		Properties portProps=new Properties();
		PreparedStatement ps=null;
		try{
		// Reads the profile JSON and copies its portDetails object into Properties, one key per
		// type with its comma-separated ports.
		ps = AMConnectionPool.getPreparedStatement("select DISCOVERYDETAILS from DISCOVERYINFO where DISCOVERYID =?");
		// A non-numeric discoveryID throws here and is caught, so an empty Properties is returned.
		ps.setLong(1, Long.parseLong(discoveryID));
		rs=ps.executeQuery();
		while(rs.next())
		{
			String discoveryDetails=rs.getString("DISCOVERYDETAILS");
			JSONObject jsonDetails = new JSONObject(discoveryDetails);
			JSONObject portDetails = jsonDetails.getJSONObject("portDetails");
			Iterator<String> keys =  portDetails.keys();
			while(keys.hasNext())
				{
				String key = keys.next();
				String val=null;
				val = portDetails.getString(key);
				// Whitespace is removed, so "80, 8080" is stored as "80,8080" and later splits on
				// commas give clean tokens.
				val=val.replaceAll("\\s+","");
				portProps.setProperty(key, val);
		   		}
		}
	}
	catch(Exception ex)
		   {
			ex.printStackTrace();
			return portProps;
		   }
		finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}

return portProps;		
	}

	public Properties getDefaultPortDetails()
	{
		// Reads conf/discovery/defaultPorts.properties under the product root. A missing or
		// unreadable file gives empty Properties. updateProperties writes the same file back.
		String confFilePath = NmsUtil.AIM_ROOT+"conf"+File.separator+"discovery"+File.separator+"defaultPorts.properties";
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream(new File(confFilePath)))
		{
			prop.load(in);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return prop;
	}
	
	public JSONObject getScheduleDetails(long discoveryID)
	{
		// Wraps the stored scheduleDetails under a key of the same name:
		// {"scheduleDetails":{...}}. If the profile row is missing, discoveryDetails is null and
		// the exception is caught, returning an empty object.
		JSONObject discoveryDetails = getDiscoveryDetailsJSON(discoveryID);
		JSONObject scheduleDetails = new JSONObject();
		try
		{
			scheduleDetails.put("scheduleDetails", discoveryDetails.getJSONObject("scheduleDetails"));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return scheduleDetails;
		
	}
	
	public void updateProperties(String discoveryID) 
	{
		// Merges this discovery's ports into the defaults file. For each type in the discovery,
		// the union of default and discovery ports is written back: default "80,8080" plus
		// discovery "8080,9090" gives those three ports, in HashSet order.
		Properties defaultProp = getDefaultPortDetails();
		Properties discProp = getPortsForThisDiscoveryID(discoveryID);
		List<String> list1 = new ArrayList<String>();
		List<String> list2 = new ArrayList<String>();
		try
		{
			Enumeration e = discProp.propertyNames();
			while(e.hasMoreElements())
			{
				String key = (String)e.nextElement();
				String defaultVal = defaultProp.getProperty(key);
				String discVal = discProp.getProperty(key);
				// A type that the discovery has but the defaults lack makes defaultVal null. split
				// then throws, and the outer catch abandons the update before the file is written.
				list1 = Arrays.asList(defaultVal.split(","));
				list2 = Arrays.asList(discVal.split(","));

				Set<String> set = new HashSet<String>(list1);
				set.addAll(list2);
				List<String> allList = new ArrayList<String>(set);
				String allValue = allList.toString();
				// List.toString gives "[80, 8080]"; removing the brackets and the spaces leaves
				// "80,8080".
				allValue = allValue.substring(1, allValue.length()-1);
				allValue=allValue.replaceAll("\\s+","");
				defaultProp.setProperty(key,allValue);
			}
			String confFilePath = NmsUtil.AIM_ROOT+"conf"+File.separator+"discovery"+File.separator+"defaultPorts.properties";
			// The file is rewritten in full. Properties.store cannot keep comments that were in
			// the original file, because load discards them.
			FileOutputStream out = new FileOutputStream(confFilePath);
			try {
				defaultProp.store(out, null);
			} catch (Exception e1) {
				e1.printStackTrace();
			}finally{
				try {
					out.close();
					AMLog.logDiscoveryInfo("Properties file Updated");
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		catch(Exception ex)
		{
			AMLog.logDiscoveryInfo("Properties file Updation Failed");
			ex.printStackTrace();
		}
			
	}

	
	
	
//------------------------------------ OS Details -------------------------------------	

	public String getOSForCLIModeDevices(Properties credProps, long resourceID){
		
		String os="Linux";
		String cmdToExecute = "uname -a";
		// Runs uname -a and matches the lower-cased output in order: linux, aix, hp-ux, freebsd.
		// No match, or no output at all, falls back to Linux. Output containing "aix" gives AIX.
		String cmdOutput = getCommandOutput(credProps,cmdToExecute);
		cmdOutput=cmdOutput!=null?cmdOutput.toLowerCase():"";
		os=cmdOutput.indexOf("linux")!=-1?"Linux":(cmdOutput.indexOf("aix")!=-1 || cmdOutput.indexOf("aixserver")!=-1)?"AIX":(cmdOutput.indexOf("hp-ux")!=-1 || cmdOutput.indexOf("hpuxserv")!=-1)?"HP-UX":cmdOutput.indexOf("freebsd")!=-1?"FreeBSD":"Linux";
		
		return os;
	}
	
	public String getCommandOutput(Properties hostProperties, String cmdToExecute){
		String output=null;
		CLISession sess= null;
		try
		{
			// Opens a fresh CLI session from the host properties. prompt and timeout must be
			// present, and timeout is parsed as an int. When the session can't be opened or the
			// command fails, null is returned.
			sess=CLITelnetHandler.getInstance().getNewSession(hostProperties);
			if(sess != null){
				output = CLITelnetHandler.getInstance().getOutput(hostProperties.getProperty("prompt"), cmdToExecute, Integer.parseInt(  hostProperties.getProperty("timeout")), sess);
				sess.close();
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}
		finally{
			try
			{
				sess.close();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return output;
	}
	
	
	public String frameURLForStartDiscovery(String masHost, String masPort){
		
		String url = String.format("https://%s:%s/AppManager/Discovery/startDiscovery", Util.getLiteralAddress(masHost), masPort);
		return url;
	}

	public String frameURLForgetDiscoveryStatus(String masHost, String masPort){
		
		String url = String.format("https://%s:%s/AppManager/Discovery/getDiscoveryStatusDetails", Util.getLiteralAddress(masHost), masPort);
		return url;
	}
	
	public String frameURLForStopDiscovery(String masHost, String masPort){
		
		String url = String.format("https://%s:%s/AppManager/Discovery/stopDiscovery", Util.getLiteralAddress(masHost), masPort);
		return url;
	}
	
	
	public String frameURLForgetDeleteDiscovery(String masHost, String masPort){
		
		String url = String.format("https://%s:%s/AppManager/Discovery/deleteDiscoveryDetails", Util.getLiteralAddress(masHost), masPort);
		return url;
	}
	public String frameURLForRediscovery(String masHost, String masPort){
		
		String url = String.format("https://%s:%s/AppManager/Discovery/startRediscovery", Util.getLiteralAddress(masHost), masPort);
		return url;
	}
	
	public String frameURLForDisableScheduleDiscovery(String masHost, String masPort){
		String url = String.format("https://%s:%s/AppManager/Discovery/disableScheduleRediscovery", Util.getLiteralAddress(masHost), masPort);
		return url;
	}
	
	public String frameURLForScheduleRediscovery(String masHost, String masPort){
		String url = String.format("https://%s:%s/AppManager/Discovery/scheduleRediscovery", Util.getLiteralAddress(masHost), masPort);
		return url;
	}
	
	
	public String frameURLForGettingDevicesJSON(String masHost, String masPort){
		String url = String.format("https://%s:%s/AppManager/Discovery/getDevicesJSON", Util.getLiteralAddress(masHost), masPort);
		return url;
	}
	
	public String frameURLForGettingVMsInESXHost(String masHost, String masPort){
		String url = String.format("https://%s:%s/AppManager/Discovery/getVMsInESXHost", Util.getLiteralAddress(masHost), masPort);
		return url;
	}
	
	public String frameURLForGettingAppsForServers(String masHost, String masPort){
		String url = String.format("https://%s:%s/AppManager/Discovery/getAppsInServer", Util.getLiteralAddress(masHost), masPort);
		return url;
	}
	
	public String frameURLForAddingDevicesInVMDiscovery(String masHost, String masPort){
		String url = String.format("https://%s:%s/AppManager/Discovery/addSelectedServersForVMDiscovery", Util.getLiteralAddress(masHost), masPort);
		return url;
	}
	
	public String frameURLForAddingDevices(String masHost, String masPort){
		String url = String.format("https://%s:%s/AppManager/Discovery/addSelectedServers", Util.getLiteralAddress(masHost), masPort);
		return url;
	}
	
	
	public long updateDiscoveryDetailsInDB(JSONObject discoveryObject){
		long discoveryID = -1;
		try
		{
			// The JSON must already carry discoveryID. getLong throws if it is missing, which
			// leaves the result at -1 and skips the update.
			discoveryID = discoveryObject.getLong("discoveryID");	
			JSONObject discoveryObjectClone=null;
			discoveryObjectClone = discoveryObject;
			
			String discoveryDetails = discoveryObjectClone.toString();
			PreparedStatement ps = null;
			try
			{
				// Updates the local row through a prepared statement, then writes the same update
				// to the replay file as literal SQL, with the JSON escaped by escapeSQLLiteral.
				ps = AMConnectionPool.getPreparedStatement("UPDATE DISCOVERYINFO set DISCOVERYDETAILS=? where DISCOVERYID = ?");
				ps.setString(1, discoveryObject.toString());
				ps.setLong(2, discoveryID);
				ps.executeUpdate();
				EnterpriseUtil.addUpdateQueryToFile("UPDATE DISCOVERYINFO set DISCOVERYDETAILS='"+escapeSQLLiteral(discoveryDetails)+"' where DISCOVERYID = "+discoveryID);
			}
			catch(Exception e2)
			{
				e2.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closePreparedStatement(ps);
			}
			// Old credential links are removed even if the update above failed.
			// insertDiscoveryDetailsToDB then inserts the current selection.
			deleteFromDiscoveryToCredentialTable(discoveryID);
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
		}
		
		return discoveryID;
		
	}
	/**
	 * Prepares a value for a single-quoted SQL literal. Single quotes are doubled everywhere. On
	 * MySQL, backslashes are doubled first because MySQL treats backslash as an escape in string
	 * literals. it's\x becomes it''s\\x on MySQL and it''s\x elsewhere.
	 */
	private static String escapeSQLLiteral(String value){
		if(value == null){
			return null;
		}
		String escaped = value;
		if(DBQueryUtil.isMysql()){
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped.replace("'", "''");
	}
public void deleteFromDiscoveryToCredentialTable(long discoveryID){
		try {
			// Removes every credential link of the discovery and records the same statement for
			// replay.
			AMConnectionPool.executeUpdateStmt("DELETE FROM DISCOVERYTOCREDENTIALMAPPING WHERE DISCOVERYID="+discoveryID);
			EnterpriseUtil.addUpdateQueryToFile("DELETE FROM DISCOVERYTOCREDENTIALMAPPING WHERE DISCOVERYID="+discoveryID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public boolean handleDiscoveryScanDetailsTable(long discoveryID, String discoveryCateg){
		// Edit and rediscovery reuse the profile's existing scan row and reset its times. Other
		// categories insert a new row. The method returns true whatever the helpers report.
		if("edit".equalsIgnoreCase(discoveryCateg) || "rediscovery".equalsIgnoreCase(discoveryCateg)){
			updateDiscoveryScanDetailsTable(discoveryID);
		}
		else{
			addToDiscoveryScanDetailsTable(discoveryID);
		}
		return true;
	}
	public void updateDestAppId(){
		String destAppIDUpdateQuery=null;
		try{
			if(DBQueryUtil.isMssql()){
				destAppIDUpdateQuery="update adm1 set DESTINATIONAPPID=adm2.SOURCEAPPID,DESTINATIONTYPE=adm2.SOURCETYPE from ADMDISCOVERYINFO as adm1,ADMDISCOVERYINFO as adm2 where adm1.DESTINATIONIP=adm2.SOURCEIP and adm1.DESTINATIONPORT=adm2.SOURCEPORT and adm2.SOURCEAPPID!='-1'";
		}
		else if (DBQueryUtil.isPgsql()){
			destAppIDUpdateQuery="update ADMDISCOVERYINFO  as adm1 set DESTINATIONAPPID=adm2.SOURCEAPPID,DESTINATIONTYPE=adm2.SOURCETYPE from ADMDISCOVERYINFO as adm2 where adm1.DESTINATIONIP=adm2.SOURCEIP and adm1.DESTINATIONPORT=adm2.SOURCEPORT and adm2.SOURCEAPPID!='-1'";
		}
		else
		{
			destAppIDUpdateQuery="UPDATE ADMDISCOVERYINFO adm1, ADMDISCOVERYINFO adm2 SET adm1.DESTINATIONAPPID = adm2.SOURCEAPPID,adm1.DESTINATIONTYPE=adm2.SOURCETYPE WHERE adm1.DESTINATIONIP = adm2.SOURCEIP AND  adm1.DESTINATIONPORT=adm2.SOURCEPORT AND adm1.SOURCEAPPID!= '-1'";
		}
			AMLog.logDiscoveryInfo("Updating Destination AppId ==>"+destAppIDUpdateQuery);
			AMConnectionPool.executeUpdateStmt(destAppIDUpdateQuery);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	public boolean deleteDiscoveryDetails(long discoveryID){
		 boolean isDeleted=true;
		 String query ="";
		 // The scheduled rediscovery is stopped before any rows are removed.
		 new RediscoveryThread(false).stopScheduler(String.valueOf(discoveryID));
		// Outside MySQL, only the DISCOVERYINFO row is deleted explicitly. On MySQL the four child
		// tables are emptied for this ID in one batch, and the profile row is deleted afterwards.
		if(!DBQueryUtil.isMysql()){
			try{
				 query="delete from DISCOVERYINFO where DISCOVERYID='"+discoveryID+"'";
				 AMConnectionPool.executeUpdateStmt(query);
				 // Running schedulers and the cached instance entry are cleared only after the
				 // delete statement succeeds.
				 stopSchedulers(discoveryID);
				 clearIDFromInstanceMap(discoveryID);
			} catch(Exception e){
				isDeleted=false;
				e.printStackTrace();
			}
		if(isDeleted){
			EnterpriseUtil.addUpdateQueryToFile(query);
			AMLog.logDiscoveryInfo("Deleted Discovery Details. discoveryID :"+discoveryID);
		}}
		else{
			
			ArrayList<String> ps=new ArrayList<String>();
			String q1="delete from DISCOVERYTOCREDENTIALMAPPING where DISCOVERYID ="+discoveryID;
			String q2="delete from DISCOVERYSCANDETAILS where DISCOVERYID ="+discoveryID;
			String q3="delete from DISCOVEREDDEVICESINFO where DISCOVERYID ="+discoveryID;
			String q4="delete from DISCOVEREDSERVICESINFO where DISCOVERYID ="+discoveryID;
			ps.add(q1);
			ps.add(q2);
			ps.add(q3);
			ps.add(q4);

				// If the child-row batch fails, isDeleted becomes false and the profile row is
				// kept.
				try {
					AMBatchStmtExecutor.executeBatch(ps);
				} catch (Exception e1) {
					isDeleted=false;
					e1.printStackTrace();
				}
				if(isDeleted){
					query="delete from DISCOVERYINFO where DISCOVERYID="+discoveryID;
					try {
						AMConnectionPool.executeUpdateStmt(query);
					} catch (SQLException e) {
						isDeleted=false;
						e.printStackTrace();
					}
					// Replay statements are recorded only after both steps succeed, child deletes
					// first, so a replay runs them in the same order.
					if(isDeleted){
						EnterpriseUtil.addUpdateQueryToFile(q1);
						EnterpriseUtil.addUpdateQueryToFile(q2);
						EnterpriseUtil.addUpdateQueryToFile(q3);
						EnterpriseUtil.addUpdateQueryToFile(q4);
						EnterpriseUtil.addUpdateQueryToFile(query);
						AMLog.logDiscoveryInfo("Deleted Discovery Details. discoveryID :"+discoveryID);
					}
				}
			}
		// The cached DevicesInfo.json and its folder are removed only when the database delete
		// succeeded.
		if(isDeleted){
			deleteDiscoveredDevicesJSON(discoveryID);
		}
		return isDeleted;
	}
	
	public boolean stopDiscovery(long discoveryID){
		 try
		  {
			  // invokeCancelDiscoveryInDiscoveryInstance reads instanceIDMap, so it must run
			  // before clearIDFromInstanceMap or the cancel would be skipped. Schedulers stop
			  // first so no new work is queued while the run is cancelled.
			  stopSchedulers(discoveryID);
			  invokeCancelDiscoveryInDiscoveryInstance(discoveryID);
			  clearIDFromInstanceMap(discoveryID);
			  long currTime = System.currentTimeMillis();
			  // ENDTIME becomes the current epoch milliseconds with a fixed cancellation summary,
			  // so isDiscoveryInProgress reports false afterwards. The method returns true only
			  // when this update succeeds.
			  String updateQuery = "update DISCOVERYSCANDETAILS set endtime='"+currTime+"', scansummary='Discovery Canceled by the User.' where discoveryid="+discoveryID;
			  try
			  {
				  AMConnectionPool.executeUpdateStmt(updateQuery);
				  EnterpriseUtil.addUpdateQueryToFile(updateQuery);
				  return true;
			  }
			  catch(Exception ex)
			  {
				  ex.printStackTrace();
				  return false;
			  }
		  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
		  }
		  return false;
	}
	
	public long scheduleTimeGeneration(JSONObject scheduleTimeDetails){
		 long scheduledTimeMsec = -1;
		 try{
		  // Needs scheduleType, discoveryID, hours and min. A missing key throws, and the outer
		  // catch returns -1.
		  String scheduleType = scheduleTimeDetails.getString("scheduleType");
		  long discoveryID = scheduleTimeDetails.getLong("discoveryID");
		  String hours = scheduleTimeDetails.getString("hours");
		  String min = scheduleTimeDetails.getString("min");
		  int day=0;
		  int date=0;
		  // fieldName and increment set the step used to push the time into the future: one day by
		  // default, seven days for weekly, one month for monthly.
		  int fieldName =Calendar.DATE;
		  int increment =1;
		  Calendar cal = Calendar.getInstance();
		  cal.setTime(new Date());
		  // Starts from today at the requested hour and minute, with seconds set to zero.
		  // Milliseconds keep the current clock value.
		  cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours));
		  cal.set(Calendar.MINUTE, Integer.parseInt(min));
		  cal.set(Calendar.SECOND,0);
		  // forces the calendar to recompute its fields before further field changes
		  cal.getTimeInMillis();
		  long currentTime = System.currentTimeMillis();
		  try
		  {
			// DAY_OF_WEEK uses Calendar numbering, 1 for Sunday to 7 for Saturday. Setting it
			// moves within the current week, possibly into the past, which the loop below
			// corrects.
			if("weekly".equalsIgnoreCase(scheduleType)){
				day=scheduleTimeDetails.getInt("day");
				increment = 7;
				cal.set(Calendar.DAY_OF_WEEK, day);
			}
			else if("monthly".equalsIgnoreCase(scheduleType)){
				fieldName = Calendar.MONTH;
				increment = 1;
				date = scheduleTimeDetails.getInt("date");
				cal.set(Calendar.DATE, date);
				String currentMonth = new SimpleDateFormat("MMMM").format(cal.getTime());;
			// When the date is over 28 and the computed month is January, or when the date is 31,
			// the step switches to days: (31 - date) plus the day count getActualMaximum reports
			// for a calendar set to February. With date 30 and a 28-day result, the step is 1 + 28
			// = 29 days, moving Jan 30 to Feb 28.
			if( ("January".equalsIgnoreCase(currentMonth) && date>28) || date==31 ){
					Calendar nextMonthCal = Calendar.getInstance();
					nextMonthCal.set(Calendar.MONTH, Calendar.FEBRUARY);
					int noOfDaysInNextMonth = nextMonthCal.getActualMaximum(Calendar.DAY_OF_MONTH);
					increment = (31-date)+noOfDaysInNextMonth;
					fieldName = Calendar.DATE;
				}
			}
			scheduledTimeMsec=cal.getTimeInMillis();
				AMLog.logDiscoveryInfo("scheduledTime:"+scheduledTimeMsec);
				// Steps forward until the time is no earlier than now. A daily 09:00 request made
				// at 10:00 moves to 09:00 tomorrow; a weekly day already past this week moves
				// seven days ahead.
				while(currentTime>scheduledTimeMsec)
				{
					cal.add(fieldName,increment);
					cal.getTime();
					scheduledTimeMsec=cal.getTimeInMillis();
					AMLog.logDiscoveryInfo("scheduledTime for next rediscovery:"+scheduledTimeMsec+" for discovery:"+discoveryID);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				return scheduledTimeMsec;
			}
	
		 }
		 catch(Exception e){
			 e.printStackTrace();
		 }
		return scheduledTimeMsec;
	}
	
	public JSONObject getScheduleTimeDetailsFromScheduledTime(JSONObject scheduleDetails){
		Calendar scheduledCal = Calendar.getInstance();
		int day=0;
		int date=0;
		try {
			// The reverse of scheduleTimeGeneration. From scheduledTime it fills hours and min,
			// plus day (Calendar day of week) for weekly or date for monthly, into the same JSON,
			// which is also returned. Values are unpadded strings: 9:05 gives "9" and "5".
			Date scheduledDate = new Date(scheduleDetails.getLong("scheduledTime"));
			String scheduleType = scheduleDetails.getString("scheduleType");
			scheduledCal.setTime(scheduledDate);
			String hours = String.valueOf(scheduledCal.get(Calendar.HOUR_OF_DAY));
			String min= String.valueOf(scheduledCal.get(Calendar.MINUTE));
			scheduleDetails.put("hours", hours);
			scheduleDetails.put("min", min);
			if("weekly".equalsIgnoreCase(scheduleType)){
				day = scheduledCal.get(Calendar.DAY_OF_WEEK);
				scheduleDetails.put("day", day);
			}
			else if("monthly".equalsIgnoreCase(scheduleType)){
				date = scheduledCal.get(Calendar.DATE);
				scheduleDetails.put("date", date);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return scheduleDetails;
	}
	
	public void updateScheduleDetails(long discoveryID, JSONObject scheduleTimeDetails){
		try {
			// Replaces scheduleDetails inside the stored profile JSON and saves the whole JSON. A
			// missing profile makes details null; the put then throws and the exception is caught.
			JSONObject details = getDiscoveryDetailsJSON(discoveryID);
			try {
				details.put("scheduleDetails", scheduleTimeDetails);
				updateDiscoveryDetails(details);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void updateDiscoveryDetails(JSONObject discoveryDetails){
		PreparedStatement ps = null;
		try{
			// Saves the full JSON by the discoveryID inside it and mirrors the update, with the
			// JSON escaped, to the replay file.
			long discoveryID=discoveryDetails.getLong("discoveryID");
			ps = AMConnectionPool.getPreparedStatement("update DISCOVERYINFO set DISCOVERYDETAILS=? where DISCOVERYID = ?");
			ps.setString(1, discoveryDetails.toString());
			ps.setLong(2, discoveryID);
			ps.executeUpdate();
			EnterpriseUtil.addUpdateQueryToFile("update DISCOVERYINFO set DISCOVERYDETAILS='"+escapeSQLLiteral(discoveryDetails.toString())+"' where DISCOVERYID="+discoveryID);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	public boolean disableScheduleDiscovery(long discoveryID, JSONObject scheduleDetails){
		boolean isDisabled=false;
		try {
			// Stores the given schedule in the profile, stops the rediscovery scheduler, saves the
			// profile, and then sets SCHEDULETIME to -1. The returned flag reflects only that last
			// update.
			JSONObject details = getDiscoveryDetailsJSON(discoveryID);
			details.put("scheduleDetails", scheduleDetails);
			new RediscoveryThread(false).stopScheduler(String.valueOf(discoveryID));
			updateDiscoveryDetails(details);
			isDisabled=updateScheduleDiscoveryTime(discoveryID, -1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isDisabled;
	}
	
	public JSONObject getDiscoveryDetailsJSON(long discoveryID){
		// Returns null when no row exists or the stored text is not valid JSON, so callers must
		// allow for null. If several rows match, the last one read wins.
		JSONObject details=null;
		String query="select DISCOVERYDETAILS from DISCOVERYINFO where discoveryid="+discoveryID;
		ResultSet rs=null;
		try{
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				details=new JSONObject(rs.getString("DISCOVERYDETAILS"));
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return details;
	}

    public boolean updateScheduleDiscoveryTime(long discoveryID, long scheduledTime)
    {
        try
        {
            // -1 marks no scheduled run. disableScheduleDiscovery writes it, and
            // addToDiscoveryScanDetailsTable starts new rows with it.
            String query = "update DISCOVERYSCANDETAILS set SCHEDULETIME=" + scheduledTime + " where discoveryID=" + discoveryID;

            AMConnectionPool.executeUpdateStmt(query);
            EnterpriseUtil.addUpdateQueryToFile(query);

            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();

            return false;
        }
    }

    public boolean addToDiscoveryScanDetailsTable(long discoveryID)
    {
        PreparedStatement ps = null;
        String psToAddScanDetails = new String("insert into DISCOVERYSCANDETAILS values (?,?,?,?,?)");

        try
        {
            // Values in order: discovery ID, start time now, end time -1 (running), schedule time
            // -1 (none), and the localized waiting message.
            long startTimeInMillis = System.currentTimeMillis();
            String scanSummary = FormatUtil.getString("am.webclient.discovery.scansummary.wait.msg");
            long fromTime = startTimeInMillis;
            long toTime = -1;
            long scheduleTime = -1;

            ps = AMConnectionPool.getPreparedStatement(psToAddScanDetails);

            try
            {
                ps.setLong(1, discoveryID);
                ps.setLong(2, fromTime);
                ps.setLong(3, toTime);
                ps.setLong(4, scheduleTime);
                ps.setString(5, scanSummary);

                ps.executeUpdate();
            }

            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            finally
            {
                try
                {
                    if (ps != null)
                        ps.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Returns true even when the insert failed, because that failure is only logged.
        return true;
    }

    public boolean updateDiscoveryScanDetailsTable(long discoveryID)
    {
        long startTimeInMillis = System.currentTimeMillis();
        // Resets an existing row for a new run: start time now, and end time -1 so
        // isDiscoveryInProgress reports true again. This summary is an English literal, unlike the
        // localized text used on insert.
        String scanSummary = "Discovery is in progress. Please wait for some time.";
        long fromTime = startTimeInMillis;
        long toTime = -1;

        String updateQuery = "UPDATE DISCOVERYSCANDETAILS set starttime='" + fromTime + "',endtime='" + toTime + "',scansummary='" + scanSummary + "' where discoveryid=" + discoveryID;

        try
        {
            AMConnectionPool.executeUpdateStmt(updateQuery);
            EnterpriseUtil.addUpdateQueryToFile(updateQuery);

            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();

            return false;
        }
    }

    public boolean pingTest(String ipAddress)
    {
        new AppManagerPing();
        Properties p = AppManagerPing.getExecPingProps(ipAddress, 0, "1");

        // True only when the ping result property reads true, ignoring case. A missing result
        // property gives false.
        boolean up = Boolean.valueOf(p.getProperty("result")).booleanValue();

        return up;
    }

    public String generatePDFForRediscovery(Map map)
    {
        // Letter-size page with margins 5, 5, 40 and 20 (left, right, top, bottom) in PDF points.
        // GeneratePDF fills it from the map and returns the file path.
        Document pdfDoc = new Document(PageSize.LETTER, 5f, 5f, 40f, 20f);

        GeneratePDF gpf = new GeneratePDF();
        String filePath = gpf.generatePdfForRediscoveryInfo(pdfDoc, map);

        return filePath;
    }

    public void sendMailToAdminUser(String filePath)
    {
        try
        {
            // Mails the file only when a mail server is configured and an admin address is set;
            // otherwise it returns without sending. The sender is the GlobalEMailAddress setting.
            if (DBUtil.getGlobalConfigValueasBoolean("mailserverconfigured"))
            {
                String from = DBUtil.getGlobalConfigValue("GlobalEMailAddress");

                String toAdd = Constants.initAdminEmailID();

                if ((toAdd != null) && (!(toAdd.equals(""))))
                {
                    ArrayList files = new ArrayList();

                    files.add(filePath);

                    sendMail(from, toAdd, files);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void sendMail(String fromAdd, String toAdd, ArrayList files)
    {
        try
        {
            String sub = "Discovery Details";
            // The subject is fixed as "Discovery Details", and the file list is passed to
            // sendMessage as attachments.
            SmtpMailer mailer = new SmtpMailer(fromAdd, toAdd, "", sub);
            mailer.sendMessage("", "Success", true, "", 0, null, files);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public String updateScheduleTimeForAdminServer(JSONObject scheduleTimeDetails)
    {
        String isScheduled = "";

        try
        {
            // Computes the next run locally, forwards the schedule to the managed server that owns
            // the discovery, and returns that server's raw response text. An error leaves the
            // empty string.
            long nextScheduleTime = scheduleTimeGeneration(scheduleTimeDetails);
            long discoveryID = scheduleTimeDetails.getLong("discoveryID");

            JSONObject json = new JSONObject();
            HTTPResponse responseFromMAS = null;
            // the managed server's ID is derived from the discovery ID range
            int masId = (int) (discoveryID / 10000000);
            // Discovery 30000012 belongs to server 3, so host, SSL port and API key come from
            // server 3's row. An unknown server gives null values here.
            Map<String, String> masHostPort = getMasDetailsForURL(masId);
            String masHost = masHostPort.get("HOST");
            String masPort = masHostPort.get("PORT");
            String masAPIKey = masHostPort.get("APIKEY");

            try
            {
                // The request body carries the API key and the schedule details, with
                // scheduledTime set to the time just computed.
                scheduleTimeDetails.put("discoveryID", discoveryID);
                scheduleTimeDetails.put("scheduledTime", nextScheduleTime);

                json.put("apikey", masAPIKey);
                json.put("scheduleTimeDetails", scheduleTimeDetails);

                String url = frameURLForScheduleRediscovery(masHost, masPort);

                isScheduled = EnterpriseUtil.sendRequestAndGetResponse(url, json);

            }

            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return isScheduled;
    }

    public Map<String, Long> getDiscoveryStartAndEndTimeForReports(String discoveryId)
    {
        Map<String, Long> discTimeMap = new HashMap<String, Long>();
        ResultSet rs = null;

        try
        {
            // The ID is trimmed before parsing, so " 42 " works. A non-numeric ID is caught and
            // yields an empty map. ENDTIME is -1 while the scan is running.
            String query = "select STARTTIME,ENDTIME from DISCOVERYSCANDETAILS where DISCOVERYID=" + Long.parseLong(discoveryId.trim());

            rs = AMConnectionPool.executeQueryStmt(query);

            if (rs.next())
            {
                long startTime = rs.getLong("STARTTIME");
                long endTime = rs.getLong("ENDTIME");

                discTimeMap.put("STARTTIME", startTime);
                discTimeMap.put("ENDTIME", endTime);
            }
        }

        catch (Exception exp)
        {
            exp.printStackTrace();
        }

        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }

        return discTimeMap;
    }

    public void setEndTimeForDiscovery(long discoveryID)
    {
        long endTime = System.currentTimeMillis();

        // Marks the scan finished now with a fixed "cannot be Completed" summary and mirrors the
        // change to the replay file.
        String toInsertInScanTable = "update DISCOVERYSCANDETAILS set endtime='" + endTime + "', scansummary='Discovery cannot be Completed. ' where discoveryid=" + discoveryID;

        try
        {
            AMConnectionPool.executeUpdateStmt(toInsertInScanTable);
            EnterpriseUtil.addUpdateQueryToFile(toInsertInScanTable);
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
    }

    public Properties getMonitorPropertiesFromNode(Node node)
    {
        // Copies topology node fields under the key spellings the monitor code reads. The node
        // name fills HOST, host, HostName, givenhost and name, and the node type becomes os.
        // Properties rejects null values, so the node must carry ipAddress, name, displayName,
        // type and a netmask, or setProperty throws NullPointerException.
        Properties deviceProps = new Properties();
        deviceProps.setProperty("ipAddress", node.getProperties().getProperty("ipAddress"));
        deviceProps.setProperty("HOST", node.getProperties().getProperty("name"));
        deviceProps.setProperty("host", node.getProperties().getProperty("name"));
        deviceProps.setProperty("HostName", node.getProperties().getProperty("name"));
        deviceProps.setProperty("displayname", node.getProperties().getProperty("displayName"));
        deviceProps.setProperty("DISPLAYNAME", node.getProperties().getProperty("displayName"));
        deviceProps.setProperty("displayName", node.getProperties().getProperty("displayName"));
        deviceProps.setProperty("givenhost", node.getProperties().getProperty("name"));
        deviceProps.setProperty("os", node.getProperties().getProperty("type"));
        deviceProps.setProperty("IPAddress", node.getProperties().getProperty("ipAddress"));
        deviceProps.setProperty("netmask", node.getNetmask());
        deviceProps.setProperty("name", node.getProperties().getProperty("name"));

        return deviceProps;
    }

    public String getResourceTypeAsPerReqFormat(String resourceType)
    {
        // Maps a free-form type to a monitor type name by case-insensitive substring, checked in
        // order: mysql, mssql, sybase, apache, weblogic, db2, postgres, jdk1.5, iis. The first hit
        // wins, so "Apache Tomcat" gives Apache-server. No hit returns the input unchanged, and
        // null input throws.
        return (resourceType.toLowerCase().indexOf("mysql") != -1 ? "MYSQL-DB-server" : (resourceType.toLowerCase().indexOf("mssql") != -1 ? "MSSQL-DB-server" : (resourceType.toLowerCase().indexOf("sybase") != -1 ? "SYBASE-DB-server" : (resourceType.toLowerCase().indexOf("apache") != -1 ? "Apache-server" : (resourceType.toLowerCase().indexOf("weblogic") != -1 ? "WEBLOGIC-server" : (resourceType.toLowerCase().indexOf("db2") != -1 ? "DB2-server" : (resourceType.toLowerCase().indexOf("postgres") != -1 ? "PostgreSQL"
                : (resourceType.toLowerCase().indexOf("jdk1.5") != -1 ? "JDK1.5" : (resourceType.toLowerCase().indexOf("iis") != -1 ? "IIS-server" : resourceType)))))))));
    }
    
    public String getDefaultInterface(String deviceName)
    {
    	// Resolves the canonical host name so interfaces stored under either the address or its
    	// DNS name are found.
    	String hostName = getDeviceName(deviceName);
    	String interfaceName = null;
    	PreparedStatement ps = null;
        boolean retValue = true;
        ResultSet rs = null;
        
        try
        {
	        // When DNS gives a different, non-empty name, both names are queried together;
	        // otherwise the single-name query in psToGetInterface is used.
	        if(!hostName.equalsIgnoreCase(deviceName) && !hostName.isEmpty()){	        	
	        	ps = AMConnectionPool.getPreparedStatement("select NAME from IpAddress where PARENTNODE IN (?,?)");
	        	try {
	                ps.setString(1, deviceName);
	                ps.setString(2, hostName);	            
	                rs = ps.executeQuery();
	                     
	                // With several interface rows, the name from the last row read is returned.
	                // With none, null is returned.
	                while (rs.next())
	                {
	                    interfaceName = rs.getString("NAME");
	                }
	            }
	            catch (SQLException sqle)
	            {
	                NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for getting Interface in Discovery :") + sqle, sqle);
	                retValue = false;
	            }
	            finally
	            {
	                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	            }
	            return interfaceName;
	        }
	    	else
	        {
	            ps = AMConnectionPool.getPreparedStatement(psToGetInterface);        	
	            try
	            {
	                ps.setString(1, deviceName);
	                rs = ps.executeQuery();
	                while (rs.next())
	                {	
	                    interfaceName = rs.getString("NAME");	                    
	                }
	            }
	            catch (SQLException sqle)
	            {
	                NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for getting Interface in Discovery :") + sqle, sqle);
	                retValue = false;
	            }
	            finally
	            {
	                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	            }
	            return interfaceName;
	    	}
        }
        catch(Exception x){
        	x.printStackTrace();
        }
		return interfaceName;
    }    

    public Properties toAddPreConfmonitorsWithoutServer(String ipAddress, String monitorType, String port, Properties extraProcessDetails)
    {
        // Builds device properties from the address alone, with os "Node", so no topology node is
        // needed. The port goes under four key spellings. extraProcessDetails is merged last and
        // can override any of them.
        long resourceID = -1;
        Properties resProps = new Properties();
        DiscoveryUtil discUtil = new DiscoveryUtil();
        try
        {
            Properties deviceProperties = new Properties();
            deviceProperties.setProperty("givenhost", ipAddress);
            deviceProperties.setProperty("DISPLAYNAME", ipAddress);
            deviceProperties.setProperty("name", ipAddress);
            deviceProperties.setProperty("os", "Node");

            deviceProperties.setProperty("displayname", ipAddress);
            deviceProperties.setProperty("IPAddress", ipAddress);
            deviceProperties.setProperty("IPAddress", ipAddress);

            deviceProperties.setProperty("displayName", ipAddress);
            deviceProperties.setProperty("HostName", ipAddress);
            deviceProperties.setProperty("HOST", ipAddress);
            deviceProperties.setProperty("host", ipAddress);

            Properties rowNameProps = new Properties();
            // rowNameVsValue must exist because addPreConfMonitor passes it to setUserProperties
            // and putAll. Here it is empty.
            deviceProperties.put("rowNameVsValue", rowNameProps);
            deviceProperties.setProperty("ipAddress", ipAddress);
            deviceProperties.setProperty("CREDENTIALTYPE", monitorType);
            deviceProperties.setProperty("portToCheck", port);
            deviceProperties.setProperty("PORT", port);
            deviceProperties.setProperty("Port", port);
            deviceProperties.setProperty("port", port);

            deviceProperties.putAll(extraProcessDetails);

            // AddedVia is set after the merge, so it reads PortDiscovery whatever
            // extraProcessDetails held.
            deviceProperties.put("AddedVia", "PortDiscovery");
            resProps = addPreConfMonitor(deviceProperties);
        }
        catch (Exception e)
        {
            AMLog.logDiscoveryInfo("Error in toAddPreConfMonitorDiscovery:" + e);
            e.printStackTrace();
        }
        return resProps;
    }

    public Properties toAddPreConfMonitor(String ipAddress, String monitorType, String port, Properties extraProcessDetails)
    {
        AMLog.logDiscoveryInfo("##AddPreConfMonitor ipAddress: " + ipAddress + " monitorType :" + monitorType + " port :" + port);
        long resourceID = -1;
        Node node = new Node();
        Node vmNode = null;

        Properties resProps = new Properties();
        DiscoveryUtil discUtil = new DiscoveryUtil();
        String nodeName = "";
        Properties deviceProperties = new Properties();
        if (ipAddress != null)
        {

            try
            {
                // For VM discovery the node comes from extraProcessDetails under vmNode; otherwise
                // it is looked up in topology by IP.
                if (Boolean.parseBoolean(extraProcessDetails.getProperty("isADDMVMDiscovery")))
                {

                    vmNode = (Node) extraProcessDetails.get("vmNode");

                    node = vmNode;
                }

                else
                {

                    node = getNodeObjectFromIP(ipAddress);

                }
                deviceProperties = discUtil.getMonitorPropertiesFromNode(node);

                Properties rowNameProps = new Properties();
                deviceProperties.put("rowNameVsValue", rowNameProps);

                deviceProperties.setProperty("ipAddress", ipAddress);
                deviceProperties.setProperty("CREDENTIALTYPE", monitorType);
                deviceProperties.setProperty("portToCheck", port);
                deviceProperties.setProperty("PORT", port);
                deviceProperties.setProperty("Port", port);
                deviceProperties.setProperty("port", port);

                deviceProperties.putAll(extraProcessDetails);

                deviceProperties.put("AddedVia", "PortDiscovery");
                resProps = addPreConfMonitor(deviceProperties);

                // After adding, MySQL monitors whose isAdded is true get their polling frequency
                // adjusted. That includes monitors that were already present, since
                // addPreConfMonitor reports those as added too.
                String resType = resProps.getProperty("resourceType");
                Long resourceId = Long.parseLong(resProps.getProperty("resourceID"));

                if (SecurityUtil.isValid(resType) && "MYSQL-DB-server".equals(resType) && Boolean.valueOf(resProps.getProperty("isAdded")))
                {
                    OptimizeDataCollectionUtil.updateMySQLPollingFreq(resourceId);
                }
            }

            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return resProps;
    }

    public Properties addPreConfMonitor(Properties devicePropertiesWithCredentials)
    {
        Properties addProps = new Properties();
        boolean addObjectInetService = false;
        DiscoveryUtil discUtil = new DiscoveryUtil();
        CredentialManagerUtil credUtil = new CredentialManagerUtil();
        try
        {
            DiscoveryInfo discInfo = new DiscoveryInfo();
            Properties dcProp = new Properties();

            // Poll interval 300 is written into the caller's properties before they are handed to
            // DiscoveryInfo and copied into dcProp.
            int pollInterval = 300;
            devicePropertiesWithCredentials.setProperty("pollinterval", pollInterval + "");

            String userTestClass = "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller";
            String portToCheck = devicePropertiesWithCredentials.getProperty("portToCheck", "0");
            Properties rowNameVsValue = (Properties) devicePropertiesWithCredentials.get("rowNameVsValue");

            discInfo.setUserProperties(devicePropertiesWithCredentials);
            discInfo.setUserProperties(rowNameVsValue);

            String ipAddress = devicePropertiesWithCredentials.getProperty("ipAddress");

            discInfo.setTargetAddress(ipAddress);
            // portToCheck defaults to "0". A non-numeric value throws here, and the outer catch
            // returns the still-empty addProps.
            discInfo.setPortNo(new Integer(portToCheck));
            discInfo.setUserProperty("PortNumber", portToCheck + "");

            String resourceType = devicePropertiesWithCredentials.getProperty("CREDENTIALTYPE");

            // The type is converted twice: first to the pre-configured key used to look up the
            // collector class, then to the display format used in names. A type containing mysql
            // ends up as MYSQL-DB-server.
            resourceType = admUtil.getResourceTypeForPreConf(resourceType);

            // If the class map has no entry for the type, setProperty rejects the null and the
            // outer catch returns empty addProps.
            dcProp.setProperty("dcclass", (String) credUtil.populateClassMap().get(resourceType.trim()));
            AMLog.debug("resourcetype in addpreconfmonitor ===>" + resourceType);           
			resourceType = discUtil.getResourceTypeAsPerReqFormat(resourceType);            
            String interfaceName = discUtil.getDefaultInterface(ipAddress);            
            AMLog.debug("interfacename ===>" + interfaceName);
			if(interfaceName == null || "".equals(interfaceName))
			{
				// Without a known interface, the fallback name IF-<ip> is used.
				// addDefaultInterface inserts rows with that same name and deleteDefaultInterface
				// removes them.
				interfaceName = "IF-" + ipAddress;
			}

            AMLog.logDiscoveryInfo("Setting DisplayName for PreConfMonitor..");
            devicePropertiesWithCredentials.setProperty("displayname", ipAddress + "_" + resourceType + "_" + portToCheck);
            devicePropertiesWithCredentials.setProperty("DISPLAYNAME", ipAddress + "_" + resourceType + "_" + portToCheck);
            devicePropertiesWithCredentials.setProperty("displayName", ipAddress + "_" + resourceType + "_" + portToCheck);

            dcProp.putAll(devicePropertiesWithCredentials);
            dcProp.putAll(rowNameVsValue);
            dcProp.setProperty("credentialID", devicePropertiesWithCredentials.getProperty("CREDENTIALID", "-1"));
            addProps.putAll(dcProp);
            addProps.setProperty("interfaceName", interfaceName);
            addProps.setProperty("resourceType", resourceType);
            addProps.setProperty("portToCheck", portToCheck);
            String mode = dcProp.getProperty("mode");
            String resName ="";
            if("ND".equals(mode)){
               resName = interfaceName + "_" + resourceType + "_ND";
            }else{
                resName = interfaceName + "_" + resourceType + "_" + portToCheck;
            }                    
            int id = -1;
            try{
                 id = NewMonitorUtil.getResourceIdforResourceName(resourceType, resName);
                // An existing resource is reported as added with isAlreadyPresent "true".
                // Otherwise addInetService creates the monitor, and the new ID is read back from
                // dcProp's id entry.
                if(id != -1 ){
                    addObjectInetService = true;
                    addProps.setProperty("resourceID",id+"");
                    addProps.setProperty("isAlreadyPresent", "true");
                }else {
                        addObjectInetService = hostDiscoveryHandler.addInetService(discInfo, interfaceName, resourceType, portToCheck, userTestClass, dcProp);
                        addProps.setProperty("resourceID",dcProp.getProperty("id"));
                        addProps.setProperty("isAlreadyPresent", "false");
                        AppManagerUtil.logMonitorAdditon(dcProp.getProperty("id"), "System Operation");
                      }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
           
            String isAdded = Boolean.toString(addObjectInetService);
            addProps.setProperty("isAdded", isAdded);
            AMLog.debug("inetservice for resourceType===> " + resourceType + " " + addObjectInetService);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return addProps;
    }

    public Node getNodeObjectFromIP(String ipAddress)
    {
        // Two lookups: IP to node name, then name to Node. On an exception, the empty Node created
        // here is returned rather than null.
        Node nodeObject = new Node();
        String deviceName = "";
        try
        {
        	deviceName = topoAPI.getNodeNameByIP(ipAddress);
            nodeObject = topoAPI.getNode(deviceName);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        AMLog.debug("Node Object");
        return nodeObject;
    }
	public void deleteDefaultInterface(String deviceName)
    {
		PreparedStatement ps = null;
		 try
	     {
			 // Removes the placeholder interface named IF-<deviceName> that addDefaultInterface
			 // inserts.
			 ps = AMConnectionPool.getPreparedStatement("DELETE FROM IPADDRESS WHERE NAME=?");
		     ps.setString(1, "IF-"+deviceName);
		     AMConnectionPool.executeUpdateStmt(ps);
	     }
	     catch (Exception e1)
	     {
	         e1.printStackTrace();
	     } finally{
	  		 AMConnectionPool.closePreparedStatement(ps);	  			 	  	  
	     }
		 
    }
	public String getDeviceName(String hostIP)
	{
		String hostName = "";
		try
		{
			if(InetAddress.getByName(hostIP.trim()).equals(hostIP.trim()))
			{
				return hostIP;
			}
			// Reverse-resolves to the canonical name, drops a trailing dot and lower-cases it, so
			// "Web01.example.com." becomes "web01.example.com". When no name is found,
			// getCanonicalHostName returns the address text. On an exception the empty string is
			// returned.
			hostName = InetAddress.getByName(hostIP.trim()).getCanonicalHostName(); 
			if(hostName.endsWith("."))
			{
				hostName = hostName.substring(0, hostName.length()-1);
			}
			return hostName.toLowerCase();
		}
        catch (Exception ex)
        {
        	ex.printStackTrace();
			return hostName;
        }        
    }

    /*
	* Method for checking whether the given host has proper WMI credentials
	*/
   public Properties checkWMICredentials(Properties argProp){

	   Properties toReturnProps = new Properties();
       Properties props = new Properties();
	   String credListStr = argProp.getProperty("credListStr");
	   String ipAddress = argProp.getProperty("ipAddress");
	   // credListStr is a comma-separated list of credential IDs; only the WMI credentials among
	   // them are tried.
	   List<Properties> wmiList = getWMICredentials(credListStr);
	   // Without a deviceType, the host is checked as Windows 7.
	   String deviceType = argProp.getProperty("deviceType") != null ?  argProp.getProperty("deviceType") : "Windows 7";

	   if (wmiList.isEmpty()) {
        AMLog.logDiscoveryInfo("WMI credentials not available in " + credListStr);
        return toReturnProps;
	   }

	   // Tries the credentials in list order and stops at the first whose check sets isWMIPassed
	   // to true. If none passes, the result of the last attempt is returned.
	   for (Properties p : wmiList) {
        props = new Properties();
        String credId = (String)p.get("CREDENTIALID");
			  String credName = p.getProperty("CREDENTIALNAME");
        props = credUtil.rowNameVsValue(Long.parseLong(credId));
			  props.setProperty("MODE","WMI");
			  props.setProperty("os",deviceType);
        props.setProperty("HOST",ipAddress);
			  props.setProperty("CREDENTIALID",credId);
        props.setProperty("CREDENTIALNAME",credName);
			  toReturnProps = checkWMICredentials(argProp,props);
        if (Boolean.valueOf(toReturnProps.getProperty("isWMIPassed"))) {
          break;
        }
	   }
	   return toReturnProps;
   }

   /*
	* Method for checking the WMI credentials against a particular host
	*
	* @param argProp : holds the ipAddress of the host
	* @param wmiCredProps
	*/
   public Properties checkWMICredentials(Properties argProp,Properties wmiCredProps){
	   AMLog.logDiscoveryInfo("argProps for WMI:"+argProp);
	   Properties props = new Properties();
       Properties toReturnProps = new Properties();
	   String netstat = "";
	   Vector pscommand = new Vector();
	   try{
	   String ipAddress = argProp.getProperty("ipAddress");
       // Falls back to ID -1 and name nocmWMI when the credential did not come from the credential
       // manager.
       String credId = wmiCredProps.getProperty("CREDENTIALID","-1");
	   String credName = wmiCredProps.getProperty("CREDENTIALNAME","nocmWMI");

      String user = wmiCredProps.getProperty("username");
      String pass = wmiCredProps.getProperty("password");

	  WMIDataCollector wl = new WMIDataCollector(); 
      
      Hashtable <String,Vector> services = new Hashtable <String,Vector>();
      Vector attributes = new Vector();
      String service = "Select Name from Win32_Service WHERE State = 'Running'";
      services.put(service,attributes);
      
      // First collects the running Windows services over WMI. If the check passes, this table is
      // returned under serviceDetails.
      Hashtable runningservices =  wl.executeCommands(ipAddress, user, pass, services, new Vector(),"wmiget.vbs");
      
	   Properties wmiProps = new Properties();
	   wmiProps.setProperty("targetAddress",ipAddress);
	   // The user name and password are wrapped in double quotes for the Windows protocol class.
	   wmiProps.setProperty("userName","\""+user+"\"");
	   wmiProps.setProperty("password","\""+pass+"\"");
	   
      String os = "Windows 7";
      String remCom_directory_path = System.getProperty("user.dir")+File.separator+"classes";

	  HashMap<String,String> map = new HashMap<String,String>();
      boolean status = false;
      String errorString = "";
      String outputString = "";
	 //use cmdkey for netstat when configured
     boolean isPath = false;
      // With addm.netstat.useCmdKey enabled, the remote-command helper is asked to take its cmdkey
      // path for netstat.
      if(DBUtil.getGlobalConfigValueasBoolean("addm.netstat.useCmdKey")){
        isPath = true;
        AMLog.logNetstatPsInfo("Using cmdkey & Remcom to get netstat output for ip "+ipAddress);
      }
      
		try {
			// The Windows 7 protocol class runs process.vbs for the process list and
			// conf-os-info.vbs for OS details. An ErrorMsg in the result marks the credential as
			// failed for this host.
			PerformDataCollectionIfc pdcifc = HostResourceUtil.getInstance().getProtocolClass(os);				
            AMLog.logDiscoveryInfo("pdcifc==>" + pdcifc.toString());
			pdcifc.initialize(wmiProps);				
      Hashtable listOfvbs = new Hashtable();
      listOfvbs.put("process.vbs",new Vector());
      listOfvbs.put("conf-os-info.vbs", new Vector());
      Hashtable outhash = pdcifc.doAndGetResult(wmiProps,listOfvbs);
      AMLog.logNetstatPsInfo("(WMI) PSCOMMAND for ip::"+ipAddress+" ==>"+outhash);
      String err = (String)outhash.get("ErrorMsg");
      if(err != null) { 
          AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:"+ipAddress + " check WMI Cred==>"+ err + "Credential_ID:"+credId+ "("+credName+")");
          toReturnProps.put("errMsg",err);
          toReturnProps.put("isWMIPassed","false");
          toReturnProps.put("type","Node");
          }
        else {
       AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:"+ipAddress + " check WMI Cred==>"+ " No ErrorMsg Credential_ID:"+credId+ "("+credName+")");
       
       // netstat -ano runs through the remote-command helper with timeout 180, unless PowerShell
       // mode is enabled, in which case getNetstatOut.ps1 runs with 300.
       if(!DBUtil.getGlobalConfigValueasBoolean("enablePowershellForADDMDiscovery")){
            map = AppManagerRemComUtil.getCommandOutput(ipAddress, user, pass, "netstat -ano", 180, isPath);
          errorString = map.get("errorString");
          // Status "0" means success. The output is kept unless the command failed with a
          // non-empty error string.
          status = map.get("status").toString().equals("0");
          if(errorString != null && !"".equals(errorString))
                toReturnProps.put("errMsg",errorString);
          if (!status && (errorString != null && !"".equals(errorString))) {
              String errMsg = outputString+" \n **ErrorMsg: "+errorString;
              toReturnProps.put("errMsg",errMsg);    
              AMLog.logNetstatPsInfo("(WMI) Netstat for ip::"+ipAddress+" ==>**"+errMsg);
          }else{
              outputString = map.get("outputString").toString();
              AMLog.logNetstatPsInfo("(WMI) Netstat for ip::"+ipAddress+" ==>"+outputString);
          }
       }else{
       Properties propsForPs = new Properties();
       propsForPs.setProperty("HostName", ipAddress);
       propsForPs.setProperty("UserName", user);
       propsForPs.setProperty("Password", pass);
       outputString = PowershellUtil.getPSOutput(propsForPs,"getNetstatOut.ps1", false, null,null,300);
	        AMLog.logNetstatPsInfo("Powershell Mode : (WMI) Netstat for ip::"+ipAddress+" ==>"+outputString);
      if(outputString.contains("Error executing Netstat in Remote host"))
          toReturnProps.put("errMsg",outputString);
	}
    
      // The credential passes when conf-os-info.vbs returned something other than an empty list,
      // shown as "[]". The OS version is then taken from its CONF_OS_NAME line.
      String conf = outhash.get("conf-os-info.vbs").toString();
      if(conf != null && !conf.equals("[]")){

            String osVersion = getWindowsVersion("Windows 7","WMI",(Vector)outhash.get("conf-os-info.vbs"));
            props.put("isWMIPassed","true");
            props.setProperty("credentialID",credId);
            props.put("type",osVersion);
            props.put("deviceType",osVersion);
       
            props.put("netstat",outputString);
            props.put("pscommand",outhash.get("process.vbs"));
                      
            props.put("serviceDetails",runningservices);
            props.setProperty("typeForListeners", "WMI");
            // The result merges the check outputs with the credential properties, so it also
            // carries the user name and password. os is set last, so the detected version wins
            // over the os the caller put in the credential.
            toReturnProps = props;
            toReturnProps.putAll(wmiCredProps);
            toReturnProps.setProperty("os",osVersion); 
            AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:"+ipAddress + " check WMI Cred==> "+ props.get("isWMIPassed")+ " Credential_ID:"+credId+ "("+credName+")");
          }
        }
        }catch(Exception e) {
        // Any exception inside the check marks the credential as failed, with type Node.
        AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:"+ipAddress + " check WMI Cred==> Exception Occured Credential_ID:"+credId);
        toReturnProps.put("isWMIPassed","false");
        toReturnProps.put("type","Node");
        e.printStackTrace();
        }

   }catch(Exception e){
		e.printStackTrace();
	}	 
	   return toReturnProps;
	
   }

   /*
	* Method for checking whether the given host has proper CLI credentials
	*/
   public Properties checkCLICredentials(Properties argProp){
	   Properties toReturnProps = new Properties();
	   Properties props = new Properties();
	   String credListStr = argProp.getProperty("credListStr");
	   String ipAddress = argProp.getProperty("ipAddress");
	   String deviceType = argProp.getProperty("deviceType");
	   // Tries the SSH and TELNET credentials from the list in order, stopping at the first with
	   // isCLIPassed true. With none available, empty Properties are returned.
	   List<Properties> cliList = getCLICredentials(credListStr);

	   if(cliList.isEmpty()){
        //if no cli creds ,return empty props
        AMLog.logDiscoveryInfo("CLI credentials not available in "+credListStr);	
        return toReturnProps;
	   }

	   for(Properties p : cliList){
			// The address and device type are written into each credential's properties, where
			// loadProperties reads them.
			p.setProperty("ipAddress",ipAddress);
			p.setProperty("deviceType",deviceType);
			try{
			toReturnProps = checkCLICredentials(argProp,p);				
			if(Boolean.valueOf(toReturnProps.getProperty("isCLIPassed"))){
				break;
			}
			}catch(Exception e){
				e.printStackTrace();
			}
       }

	   return toReturnProps;    
  }

   /*
	* Method for checking the CLI credentials against a particular host
	*
	* @param argProp : Addm port map, type of device manual/ auto
	* @param cliCredProps
	*/
   public Properties checkCLICredentials(Properties argProp,Properties cliCredProps){
	 Properties toReturnProps = new Properties();
	 // props is the caller's credential object, not a copy, so every setProperty below also
	 // changes the caller's Properties.
	 Properties props = cliCredProps;
	 String actualOS = null;   
	try{												 
	   String ipAddress = argProp.getProperty("ipAddress");
     String type = cliCredProps.getProperty("MODE");
     String credId = cliCredProps.get("CREDENTIALID")!=null?cliCredProps.getProperty("CREDENTIALID"):"-1";
     String credName = cliCredProps.get("CREDENTIALNAME")!=null?cliCredProps.getProperty("CREDENTIALNAME"):"noCMCLI";
	 Hashtable cmds = new Hashtable();
	 cmds.put("sudo uname -s",new Vector());
	 // portsMap is a JSON object of mode to comma-separated ports, such as {"SSH":"22,2222"}. Each
	 // port listed for this credential's mode is tried in turn.
	 JSONObject portsDetails = (JSONObject) argProp.get("portsMap");
     String deviceType = argProp.getProperty("deviceType");
	 Properties resProps = loadProperties(cliCredProps);
	 props.putAll(resProps);
     String mode = props.getProperty("MODE");
     Map <String,ArrayList> portsMap = storePortsInMapAndGetMap(portsDetails);
     // If the JSON has no entry for the mode, portsForMode is null, the loop throws, and the catch
     // reports isCLIPassed false.
     ArrayList <String> portsForMode = portsMap.get(mode);
     Hashtable authResult = null;
     for(String port : portsForMode){
		toReturnProps = new Properties();
		props.setProperty("TELNETPORT",port);
		PerformDataCollectionIfc pdcifc = HostResourceUtil.getInstance().getProtocolClass(deviceType);			
        props.setProperty("port", port);
        pdcifc.initialize(props);
		// Each port attempt logs in and returns an authentication text plus netstat and pscommand
		// output vectors.
		authResult = pdcifc.doAndGetResult(props,cmds);
		String result = (String)authResult.get("authentication");	
		actualOS = (String)authResult.get("actualOS");
		// A result containing "passed" returns at once with the outputs. A "failed" result that
		// still reports actualOS is treated as passed, with type and os set to that OS and Darwin
		// shown as Mac OS. Any other result moves on to the next port.
		if(result.toLowerCase().contains("passed")){
          props.setProperty("isCLIPassed","true");
          Vector netstat = (Vector)authResult.get("netstat");
          Vector pscommand = (Vector)authResult.get("pscommand");
          props.setProperty("netstat",netstat.toString());
			props.put("pscommand",pscommand);
		  props.setProperty("credentialID",credId);
          props.setProperty("typeForListeners", "CLI");
          AMLog.logNetstatPsInfo("(CLI:) Netstat for ip::"+ipAddress+" ==>"+props.getProperty("netstat"));
           AMLog.logNetstatPsInfo("(CLI:) PSCOMMAND for ip::"+ipAddress+" ==>"+props.get("pscommand"));
          toReturnProps = props;
          AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:"+ipAddress + " check CLI Cred==>"+ toReturnProps.getProperty("isCLIPassed")+ " Credential_ID:"+credId+ "("+credName+")");
		  return toReturnProps;
		}else if(result.toLowerCase().contains("failed") && actualOS!=null ){
        props.setProperty("isCLIPassed","true");
        props.setProperty("credentialID",credId); 
        Vector errMsg = (Vector) authResult.get("ErrorMsg");
        toReturnProps.setProperty("errMsg",errMsg.toString());
        props.setProperty("typeForListeners", "CLI");
        props.setProperty("type",actualOS);
        props.setProperty("os",actualOS);
		Vector netstat = (Vector)authResult.get("netstat");
		Vector pscommand = (Vector)authResult.get("pscommand");
	    props.setProperty("netstat",netstat.toString());
		props.put("pscommand",pscommand);
		AMLog.logNetstatPsInfo("(CLI: ) Netstat for ip::"+ipAddress+" ==>"+props.getProperty("netstat"));
         AMLog.logNetstatPsInfo("(CLI: ) PSCOMMAND for ip::"+ipAddress+" ==>"+props.get("pscommand"));
		if(actualOS.contains("Darwin")){
          props.setProperty("type","Mac OS"); 
          props.setProperty("os","Mac OS"); 
        }
		toReturnProps = props;
		AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:"+ipAddress + " check CLI Cred==>"+ toReturnProps.getProperty("isCLIPassed")+ " Credential_ID:"+credId+ "("+credName+")");
		return toReturnProps;
		}else{
		// When every port fails, the failure and error message of the last port are returned.
		toReturnProps.setProperty("isCLIPassed","false");
        String errMsg = (String) authResult.get("ErrorMsg");                
        toReturnProps.setProperty("ErrorMsg",errMsg);
        AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:"+ipAddress + " check CLI Cred==>"+ toReturnProps.getProperty("isCLIPassed")+ " Credential_ID:"+credId+ "("+credName+")");
		}
		}
	}catch(Exception e){
		e.printStackTrace();
        toReturnProps.setProperty("isCLIPassed","false");
	}	 
	return toReturnProps;

   }

    public List<Properties> getWMICredentials(String credentialListAsString){
		   // toIdList reduces the list to numbers before it goes into the IN clause. An empty
		   // result skips the query and returns an empty list.
		   String idList = toIdList(credentialListAsString);
		   String wmiQuery = "select * from CREDENTIALMANAGER left join CREDENTIALDETAILS on CREDENTIALMANAGER.CREDENTIALID=CREDENTIALDETAILS.CREDENTIALID where TYPE='WMI' and CREDENTIALMANAGER.CREDENTIALID in("+idList+")";
			List<Properties> wmiList = new ArrayList<Properties>();			
			if(!idList.equals("")){
				wmiList = getCredentialDetailsAsListOfProperties(wmiQuery);				 
            }
       return wmiList;
   }

   public List<Properties> getCLICredentials(String credentialListAsString){
	    // Same as getWMICredentials, but selects SSH and TELNET credentials.
	    String idList = toIdList(credentialListAsString);
	    String cliQuery = "select * from CREDENTIALMANAGER left join CREDENTIALDETAILS on CREDENTIALMANAGER.CREDENTIALID=CREDENTIALDETAILS.CREDENTIALID where (TYPE='SSH' OR TYPE='TELNET') and CREDENTIALMANAGER.CREDENTIALID in("+idList+")";
			List<Properties> cliList = new ArrayList<Properties>();
			if(!idList.equals("")){
				cliList = getCredentialDetailsAsListOfProperties(cliQuery);				
            }
       return cliList;
   }

   /**
    * Keeps only tokens that parse as long and joins them with commas, so " 4, x,9" gives "4,9".
    * The output holds only digits, minus signs and commas, so it can be placed into SQL text. Null
    * input gives "".
    */
   private static String toIdList(String credentialListAsString){
       StringBuilder ids = new StringBuilder();
       if(credentialListAsString == null){
           return "";
       }
       for(String token : credentialListAsString.split(",")){
           try{
               long id = Long.parseLong(token.trim());
               if(ids.length() > 0){
                   ids.append(',');
               }
               ids.append(id);
           }catch(NumberFormatException e){
               AMLog.logDiscoveryInfo("Ignoring invalid credential id in list: " + credentialListAsString);
           }
       }
       return ids.toString();
   }
   /*
	* Method for performing Discovery for Applications from Apm Server
	*/

	public Properties getDcPropsForApplications(Properties props, String credentialListAsString) {

		String type = props.getProperty("TYPE");
		String port = props.getProperty("PORT");
		String ipAddress = props.getProperty("IPADDRESS");

		// Finds the first credential in the list that authenticates against an application found
		// on a host. On success it links the credential to the application's monitor and starts
		// deep discovery of its connections. credentialPassed stays "false" unless a credential
		// passes.
		Properties authResult = new Properties();

		Properties dcProps = new Properties();

		dcProps.setProperty("credentialPassed", "false");

		try {
			String typeAsPerCredentialDetails = admUtil.getResourceTypeForPreConf(type);

			// IIS and Active Directory are checked with WMI credentials
			if ("IIS-server".equals(typeAsPerCredentialDetails) || "ActiveDirectory".equals(typeAsPerCredentialDetails)) {
				typeAsPerCredentialDetails = "WMI";
			}

			// Pre-configured types are checked with their AMDCInf collector; other types use the
			// CustomDCInf class named in ConfMonitorConfiguration.
			boolean isPreConfMon = (preConfMap.containsKey(typeAsPerCredentialDetails));

			ArrayList nonDeviceCredentials = getNonDeviceCredentials(typeAsPerCredentialDetails, credentialListAsString);

			// resourceID is the host monitor's ID and becomes sourceHostResID in connection
			// records. A missing or non-numeric value throws, and the catch returns dcProps with
			// credentialPassed "false".
			long sourceHostResID = Long.parseLong(props.getProperty("resourceID"));
			long discoveryId = Long.parseLong(props.getProperty("discoveryID"));
			long resID = -1;
			String monitorResourceId = props.getProperty("monitorResourceId");
			if (monitorResourceId != null) {
				resID = Long.parseLong(monitorResourceId);
			}
			// Without the application's monitorResourceId there is no monitor to attach a
			// credential to, so the method returns before trying any.
			if (resID == -1) {
				return dcProps;
			}
			dcProps.put("resID", resID + "");

			dcProps.put("id", resID + "");
			dcProps.putAll(props);

			dcProps.put("CREDENTIALTYPE", type);
			dcProps.put("resourceType", type);
			dcProps.put("Port", props.getProperty("PORT"));
			dcProps.put("port", props.getProperty("PORT"));
			dcProps.put("PORT", props.getProperty("PORT"));
			dcProps.put("typeAsPerCredentialDetails", typeAsPerCredentialDetails);

			dcProps.setProperty("HOST", ipAddress);
			dcProps.setProperty("IPADDRESS", ipAddress);
			dcProps.setProperty("isFromDiscovery", "true");
			dcProps.put("discoveryID", discoveryId);
			dcProps.put("sourceHostResID", sourceHostResID);

			for (int i = 0; i < nonDeviceCredentials.size(); i++) {

				// Each candidate's row values are merged into dcProps and overwrite same-named
				// values of the previous candidate. Keys that only the previous candidate had
				// remain.
				Properties detailsOfASingleCredential = (Properties) nonDeviceCredentials.get(i);
				long credentialID = new Long(detailsOfASingleCredential.getProperty("CREDENTIALID", "-1"));
				Properties rowNameVsValue = credUtil.rowNameVsValue(credentialID);
				detailsOfASingleCredential.put("rowNameVsValue", rowNameVsValue);
				String credType = detailsOfASingleCredential.getProperty("CREDENTIALTYPE");
				credType = getResourceTypeAsPerReqFormat(credType);

				dcProps.put("CREDENTIALID", credentialID + "");
				dcProps.put("rowNameVsValue", rowNameVsValue);
				dcProps.putAll(rowNameVsValue);

				if (isPreConfMon) {
					// propstoGetPreConfMonDcProps is the same object as dcProps. The new
					// Properties returned by getDCPropsForPreConfMoniter is merged back, adding
					// dcClassName, id, display names and poll interval.
					Properties propstoGetPreConfMonDcProps = dcProps;
					dcProps.putAll(getDCPropsForPreConfMoniter(propstoGetPreConfMonDcProps));
					String dcClassName = dcProps.getProperty("dcClassName");
					AMDCInf dcClass = (AMDCInf) Class.forName(dcClassName).newInstance();
					authResult = dcClass.CheckAuthentication(dcProps);
					AMLog.logDiscoveryInfo("discoveryId:" + discoveryId + " preConf:: authResult ::" + authResult);
					String result = authResult.getProperty("authentication");
					if ("passed".equalsIgnoreCase(result)) {
						boolean isInstanceOfApplicationProtocolListener = dcClass instanceof ApplicationProtocolListener;
						dcProps.put("isInstanceOfApplicationProtocolListener", isInstanceOfApplicationProtocolListener);
						updateCredentialAndStartDeepDiscovery(dcProps, authResult, dcClassName);
						dcProps.setProperty("credentialPassed", "true");
						// Returns at the first passing credential, so later candidates are not
						// tried.
						return dcProps;
					}
				} else {
					// Configurable monitors also get the host node's fields and isConfMon "true".
					// updateCredentialAndStartDeepDiscovery uses that flag to choose the collector
					// interface.
					Node node = getNodeObjectFromIP(props.getProperty("IPADDRESS"));
					
					dcProps.putAll(getMonitorPropertiesFromNode(node));
					dcProps.put("isConfMon", "true");
					
					Properties confProps = ConfMonitorConfiguration.getInstance().getTypeDescription(type);
					String dcClassName = confProps.getProperty("DCClass");

					AMLog.logDiscoveryInfo("dcClass for ipAddress " + ipAddress + " resourceType: " + type + " is: " + dcClassName);
					CustomDCInf amdc = (CustomDCInf) Class.forName(dcClassName).newInstance();

					authResult = amdc.CheckAuthentication(dcProps);
					AMLog.logDiscoveryInfo("discoveryId:" + discoveryId + " ConfMon:: authResult ::" + authResult);

					if (authResult.getProperty("authentication").equals("passed")) {
						boolean isInstanceOfApplicationProtocolListener = amdc instanceof ApplicationProtocolListener;
						dcProps.put("isInstanceOfApplicationProtocolListener", isInstanceOfApplicationProtocolListener);
						updateCredentialAndStartDeepDiscovery(dcProps, authResult, dcClassName);
						dcProps.setProperty("credentialPassed", "true");
						return dcProps;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		return dcProps;
	}

    
        
    /**
     * Variant for host credentials given directly in hostCredentials rather than as
     * credential-manager IDs. The username goes under two spellings, and the password is decrypted
     * through UserScopeUtil with SERVICE_DETAILS.OPM. Unlike getDcPropsForApplications, IIS and
     * Active Directory are not switched to WMI, and sourceHostResID is the application monitor's
     * own ID.
     */
    public Properties getDcPropsForApplicationsWithoutCredentialManager(Properties props,String credentialListAsString,Map<String, String> hostCredentials){
        String type = props.getProperty("TYPE");
        String port = props.getProperty("PORT");
        String ipAddress = props.getProperty("IPADDRESS");
        boolean isPreConfMon = false;
        Properties authResult=new Properties();
        Properties dcProps = new Properties();
        dcProps.setProperty("credentialPassed", "false");
        try{
            String typeAsPerCredentialDetails = admUtil.getResourceTypeForPreConf(type);
            isPreConfMon = preConfMap.containsKey(typeAsPerCredentialDetails);
            long resID=-1;
            String monitorResourceId = props.getProperty("monitorResourceId");
                
            if (monitorResourceId != null) {
               resID=Long.parseLong(monitorResourceId); 
            }
            if(resID == -1){
              return dcProps;  
            }
            dcProps.put("resID",resID+"");
            dcProps.put("id",resID+"");
            dcProps.putAll(props);
            dcProps.put("CREDENTIALTYPE",type);
            dcProps.put("resourceType",type);
            dcProps.put("Port", props.getProperty("PORT"));
            dcProps.put("port", props.getProperty("PORT"));
            dcProps.put("PORT", props.getProperty("PORT"));
            dcProps.put("typeAsPerCredentialDetails",typeAsPerCredentialDetails);
            dcProps.setProperty("HOST",ipAddress);
            dcProps.setProperty("IPADDRESS",ipAddress);
            dcProps.setProperty("isFromDiscovery","true");
            dcProps.put("sourceHostResID",resID);
            dcProps.put("username",hostCredentials.get("username"));
            dcProps.put("UserName",hostCredentials.get("username"));
            String password = UserScopeUtil.decrypteUserToken(hostCredentials.get("password"),UserScopeUtil.SERVICE_DETAILS.OPM);
            // A null decryption result leaves both password keys unset, so the check runs without
            // a password.
            if (password != null) {
                dcProps.put("password",password);
                dcProps.put("Password",password);
            }
            if(isPreConfMon){
                dcProps.putAll(getDCPropsForPreConfMoniter(dcProps));
                String dcClassName = (String) dcProps.getProperty("dcClassName");
                AMDCInf dcClass = (AMDCInf)Class.forName(dcClassName).newInstance();
                authResult = dcClass.CheckAuthentication(dcProps);
                AMLog.logDiscoveryInfo("ResourceId:"+resID+" preConf:: authResult ::"+ authResult);
                String result = authResult.getProperty("authentication");
                if( "passed".equalsIgnoreCase(result)){
                    boolean isInstanceOfApplicationProtocolListener = dcClass instanceof ApplicationProtocolListener;
                    dcProps.put("isInstanceOfApplicationProtocolListener",isInstanceOfApplicationProtocolListener);
                    updateCredentialAndStartDeepDiscovery(dcProps,authResult,dcClassName);
                    dcProps.setProperty("credentialPassed", "true");
                }
            }else{
                Node node = getNodeObjectFromIP(props.getProperty("IPADDRESS"));
                dcProps.putAll(getMonitorPropertiesFromNode((node)));
                dcProps.put("isConfMon","true");
                Properties confProps = ConfMonitorConfiguration.getInstance().getTypeDescription(type);
                String dcClassName = (String)confProps.getProperty("DCClass");
                AMLog.logDiscoveryInfo("dcClass for ipAddress "+ipAddress+" resourceType: "+ type +" is: "+dcClassName);
                CustomDCInf amdc = (CustomDCInf)Class.forName(dcClassName).newInstance();
                authResult = amdc.CheckAuthentication(dcProps);
                AMLog.logDiscoveryInfo("ResourceId:"+resID+" ConfMon:: authResult ::"+ authResult);
                if(authResult.getProperty("authentication").equals("passed")){
                    boolean isInstanceOfApplicationProtocolListener = amdc instanceof ApplicationProtocolListener;
                    dcProps.put("isInstanceOfApplicationProtocolListener",isInstanceOfApplicationProtocolListener);
                    updateCredentialAndStartDeepDiscovery(dcProps,authResult,dcClassName);
                    dcProps.setProperty("credentialPassed", "true");
                }
            }
        
            }
        catch (Exception e) {
            e.printStackTrace();
        }
        return dcProps;
    }
    
    public void updateCredentialAndStartDeepDiscovery(Properties dcProps,Properties authResult,String dcClassName){
        try {
            dcProps.setProperty("credentialPassed", "true");
            // resID must fit an int. The credential is mapped to that resource before any
            // deep-discovery step, so the mapping remains even if connection discovery fails
            // later.
            int resID = Integer.parseInt(dcProps.getProperty("resID"));
            long cID = new Long(dcProps.getProperty("CREDENTIALID","-1")).longValue();
            long discoveryId=-1;
            if(dcProps.containsKey("discoveryID")){
                // discoveryID must be stored as a Long object, as getDcPropsForApplications does;
                // a String would throw ClassCastException here.
                discoveryId=(Long)dcProps.get("discoveryID");
            }
            credUtil.addToCredentialToResourceMap(cID,resID);
            ArrayList rID= new ArrayList();
            rID.add(resID);
            AMLog.logDiscoveryInfo("update credential >>Id" + cID + "of type " + dcProps.getProperty("typeAsPerCredentialDetails") + " for resource >>" + resID);
            // The caller must set this flag as a Boolean. A missing key unboxes null and throws,
            // and the catch swallows it after the credential mapping was already made.
            boolean isInstanceOfApplicationProtocolListener = (boolean)dcProps.get("isInstanceOfApplicationProtocolListener");
            // if it returns the deep discovery props, then it should start the deep discovery
            if(authResult.containsKey("DeepDiscoveryProps") || isInstanceOfApplicationProtocolListener){
                Map<String, Map<String, List<Map<String, String>>>> connDetails = null;
                // JDBC details reported by the collector take priority. A JDBCConnectionUrl list
                // is parsed URL by URL; a JDBCConnectionDetails list is adjusted in place. The
                // collector is asked through ApplicationProtocolListener only when no
                // DeepDiscoveryProps exist.
                if(authResult.containsKey("DeepDiscoveryProps")){
                Properties deepDisc = (Properties) authResult.get("DeepDiscoveryProps");
                dcProps.put("DeepDiscoveryProps",deepDisc);
                    if(deepDisc.containsKey("JDBCConnectionUrl")){
                     connDetails = getJDBCConnectionDetailsFromUrl(dcProps);
                 }else if(deepDisc.containsKey("JDBCConnectionDetails")){
                     connDetails = getJDBCConnectionDetailsAsRequiredFormat(dcProps);
                 }
                    
                } else if(isInstanceOfApplicationProtocolListener) {
                    boolean isConfMon = Boolean.valueOf(dcProps.getProperty("isConfMon", "false"));
                    
                    try {
                        if (isConfMon) {
                            // A fresh collector instance of the interface matching isConfMon is
                            // created and asked for its connection details.
                            CustomDCInf dcClass = (CustomDCInf) Class.forName(dcClassName).newInstance();
                            connDetails = ((ApplicationProtocolListener) dcClass).getConnectionDetails(dcProps);
                        }else{
                            AMDCInf dcClass = (AMDCInf) Class.forName(dcClassName).newInstance();
                            connDetails = ((ApplicationProtocolListener) dcClass).getConnectionDetails(dcProps);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }                    
                }
                    AMLog.logDiscoveryInfo("discoveryId:"+discoveryId+" connection details received from datacollector:" + connDetails);
                    // If neither JDBC key was present or the listener call failed, connDetails is
                    // null here; isEmpty then throws and the catch ends the method without
                    // recording connections.
                    if(!connDetails.isEmpty()){
                        // A non-empty result goes to the synchronized table, together with the
                        // source side of the connection (host resource, IP, port, type and
                        // application ID) and the discovery ID.
                        Map argsMap = new HashMap();
                        argsMap.put("connections",connDetails);
                        argsMap.put("sourceHostResourceId",dcProps.get("sourceHostResID"));
                        argsMap.put("sourceIp",dcProps.getProperty("IPADDRESS"));
                        argsMap.put("sourcePort",dcProps.getProperty("PORT"));
                        argsMap.put("sourceType",dcProps.getProperty("CREDENTIALTYPE"));
                        argsMap.put("sourceAppId",resID);
                        argsMap.put("discoveryID",discoveryId);
                        synctable.addToADMDiscoveryInfo(argsMap);
                    }
                
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
    }
    
    public Properties getDCPropsForPreConfMoniter(Properties propstoGetPreConfMonDcProps){
        Properties credProps = new Properties();
        try {
            // Builds what a pre-configured collector expects for an existing monitor: the
            // collector class from the class map, id, names from AM_ManagedObject, authEnabled
            // "false" and poll interval 300. resID is read by casting to String, so callers must
            // store it as text.
            String type = propstoGetPreConfMonDcProps.getProperty("CREDENTIALTYPE");
                int resID =Integer.parseInt((String)propstoGetPreConfMonDcProps.get("resID"));
                String resName = "";
                String dispName = "";
                String pretype = admUtil.getResourceTypeForPreConf(type);
                String dcClassName=credUtil.populateClassMap().get(pretype).toString();
                Properties nameProps = getResNameAndDispName(resID);
                if(nameProps.get("DISPLAYNAME")!=null){
                    dispName = nameProps.get("DISPLAYNAME").toString();
                }
                if(nameProps.get("RESOURCENAME")!=null){
                    resName = nameProps.get("RESOURCENAME").toString();
                }
                credProps.put("dcClassName",dcClassName);
                credProps.put("id",resID);
                credProps.put("authEnabled","false");
                credProps.put("pollinterval","300");
                credProps.put("displayname",dispName);
                credProps.put("displayName",dispName);
                credProps.put("DISPLAYNAME",dispName);
                credProps.put("givenhost",propstoGetPreConfMonDcProps.getProperty("HOST"));
                credProps.put("name",resName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return credProps;
    }
    
    public ArrayList getNonDeviceCredentials(String type, String credentialListAsString){
        ArrayList nonDeviceCredentials = new ArrayList();
        // type may list several types separated by ',' with quotes; "WMI','SNMP v3" gives two
        // types. Each becomes its own bound placeholder.
        String[] types = String.valueOf(type).split("','", -1);
        String[] credentialIds = credentialListAsString != null ? credentialListAsString.split(",") : new String[0];
        // One ? per type and one per credential ID, so no value is placed in the SQL text. Two
        // types and three IDs give in (?,?) and in (?,?,?).
        String nonDeviceCredentialQuery = "select CM.CREDENTIALID, NAME, TYPE, CREDENTIALVALUES from CREDENTIALMANAGER CM left join CREDENTIALDETAILS CD on CM.CREDENTIALID=CD.CREDENTIALID where type in ("+getPlaceholders(types.length)+") and CM.CREDENTIALID in ("+getPlaceholders(credentialIds.length)+")";
        AMLog.logDiscoveryInfo("Getting nonDeviceCredentials query::"+nonDeviceCredentialQuery+" type::"+type+" credentialIds::"+credentialListAsString);
        // Without credential IDs the query does not run and the list is empty.
        if(credentialListAsString!= null && !credentialListAsString.equals("")){
            PreparedStatement ps = null;
            ResultSet rs = null;
            try{
                ps = AMConnectionPool.getPreparedStatement(nonDeviceCredentialQuery);
                int index = 1;
                for (String credType : types) {
                    ps.setString(index++, credType);
                }
                for (String credentialId : credentialIds) {
                    // A non-numeric ID throws, and the caught exception returns the still-empty
                    // list.
                    ps.setLong(index++, Long.parseLong(credentialId.trim()));
                }
                rs = AMConnectionPool.executeQuery(ps);
                // Besides filling the returned list, addCredentialDetails appends each row to this
                // instance's per-type lists.
                addCredentialDetails(rs, nonDeviceCredentials);
            }catch(Exception ex){
                ex.printStackTrace();
            }finally{
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
        return nonDeviceCredentials;
    }
    
    public Properties getResNameAndDispName(long resID){
        ResultSet rs =null;
        Properties props = new Properties();
        try{
                // A missing row gives empty Properties, and callers then use empty names.
                String query = "select RESOURCENAME,DISPLAYNAME from AM_ManagedObject where RESOURCEID="+resID;
                rs = AMConnectionPool.executeQueryStmt(query);
                if(rs.next()){
                    props.put("RESOURCENAME",rs.getString("RESOURCENAME"));
                    props.put("DISPLAYNAME",rs.getString("DISPLAYNAME"));
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }finally{
                if (rs != null) {
                    try{
                        rs.close();
                    }catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        return props;
    }
    
    public String getResourceTypeForDeviceName(String deviceName){
        PreparedStatement ps = null;
        String query="";
        String type = "";
        ResultSet rs = null;
        try{
            // Returns the type of a system-group resource (RESOURCEGROUP SYS) with exactly this
            // name, or "" when there is none.
            query = "select TYPE from AM_ManagedObject mo join AM_ManagedResourceType mrt on mo.TYPE=mrt.RESOURCETYPE where RESOURCENAME= ? and RESOURCEGROUP ='SYS'";
            
            ps=AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, deviceName);
            rs= AMConnectionPool.executeQuery(ps);
            if(rs.next()){
                type = rs.getString("TYPE");
            }
        }catch(Exception e){
           e.printStackTrace(); 
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return type;
    }
    
    /**
     * Comma-separated question marks: 3 gives "?,?,?" and 0 gives "".
     */
    private static String getPlaceholders(int count){
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                placeholders.append(',');
            }
            placeholders.append('?');
        }
        return placeholders.toString();
    }
    
    public ArrayList getCredentialDetailsAsListOfProperties(String query){
        ArrayList credentialListWithProperties = new ArrayList();
        ResultSet rs = null;
        try{
            // Runs a caller-built query as-is. The WMI and CLI callers build theirs from toIdList
            // output.
            rs = AMConnectionPool.executeQueryStmt(query);
            addCredentialDetails(rs, credentialListWithProperties);
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
        return credentialListWithProperties;
    }
    
    private void addCredentialDetails(ResultSet rs, ArrayList credentialListWithProperties) throws Exception{
            while(rs.next()){
                String credentialName = rs.getString("NAME");
                // CREDENTIALVALUES holds the JSON row array, decoded with passwords decrypted.
                // CREDENTIALNAME, CREDENTIALID and CREDENTIALTYPE are set after the row values, so
                // they win over rows with the same names.
                Properties credentialProperties = getJSONArrayAsProperties(new JSONArray(rs.getString("CREDENTIALVALUES")));
                String credentialID = rs.getLong("CREDENTIALID") + "";
                credentialProperties.setProperty("CREDENTIALNAME", credentialName);
                credentialProperties.setProperty("CREDENTIALID", credentialID);
                String credType = rs.getString("TYPE");
                credentialProperties.setProperty("CREDENTIALTYPE", credType);
                // Each credential is also appended to this instance's WMI, CLI or SNMP list by
                // type; these lists keep growing across calls. SNMP credentials get PORT 161.
                if("WMI".equalsIgnoreCase(credType)){
                    wmiCredListWithProperties.add(credentialProperties);
                }
                if("TELNET".equalsIgnoreCase(credType) || "SSH".equalsIgnoreCase(credType)){
                    cliCredListWithProperties.add(credentialProperties);
                }
                if("SNMP v1v2".equalsIgnoreCase(credType) || "SNMP v3".equalsIgnoreCase(credType)){
                    credentialProperties.setProperty("PORT", "161");
                    snmpCredListWithProperties.add(credentialProperties);
                }
                credentialListWithProperties.add(credentialProperties);
            }  
    }
    
    public ArrayList getSnmpCredListWithProperties() {
        return snmpCredListWithProperties;
        }
            
    public Properties getJSONArrayAsProperties(JSONArray credentialValues){
        // Same decoding rules as getPropertiesFromJSONArray: the value field depends on rowType,
        // and password rows are decrypted.
        Properties credentialProps = new Properties();
        for (int i = 0; i < credentialValues.length(); i++) {
            try{
                JSONObject jsonObjectValue = credentialValues.getJSONObject(i);
                String rowType = jsonObjectValue.getString("rowType");
                String rowName = "";
                String rowValue = "";
                if ("text".equalsIgnoreCase(rowType) || "password".equalsIgnoreCase(rowType)) {
                    rowName = jsonObjectValue.getString("rowName");
                    rowValue = jsonObjectValue.getString("valueToShow");
                    if ("password".equalsIgnoreCase(rowType)) {
                        rowValue = CredentialManagerUtil.decryptString(rowValue);
                    }
                }
                if ("checkbox".equalsIgnoreCase(rowType)) {
                    rowName = jsonObjectValue.getString("rowName");
                    rowValue = jsonObjectValue.getString("checked").equalsIgnoreCase("checked") ? "true" : "false";
                }
                if ("radio".equalsIgnoreCase(rowType)) {
                    rowName = jsonObjectValue.getString("rowName");
                    rowValue = jsonObjectValue.getString("radioSelected");
                }
                if ("dropdown".equalsIgnoreCase(rowType)) {
                    rowName = jsonObjectValue.getString("rowName");
                    rowValue = jsonObjectValue.getString("dropDownSelected");
                }
                if ("textarea".equalsIgnoreCase(rowType)) {
                    rowName = jsonObjectValue.getString("rowName");
                    rowValue = jsonObjectValue.getString("valueToShow");
                }
                credentialProps.setProperty(rowName, rowValue);
                
            }catch(Exception ex){
                   ex.printStackTrace(); 
            }
        }
        return credentialProps;
    }
     
    public Map<String,ArrayList> storePortsInMapAndGetMap(JSONObject portsList){
        // Turns {"SSH":"22,2222"} into SSH -> [22, 2222]. Values are split as text, so a JSON
        // number 22 becomes ["22"]. A null argument throws and is caught, giving an empty map.
        Map<String,ArrayList> portsMap= new HashMap<String,ArrayList>();
        try{
            Iterator individualPorts = portsList.keys();
            while(individualPorts.hasNext()){
                String typeName = (String) individualPorts.next();
                Object portsValue= portsList.get(typeName);
                ArrayList portListForType = new ArrayList( Arrays.asList(portsValue.toString().split(",")));
                portsMap.put(typeName, portListForType);
            } 
        }catch(Exception ex){
            ex.printStackTrace();
        }
        
        return portsMap;
    }

    public boolean addDefaultInterface(String deviceName, String ipAddress,String netMask)
    {
        // Inserts a placeholder interface row named IF-<ip> with the address, its parent network,
        // and the four-letter string "NULL" rather than an SQL null.
        String psForIPAddress = new String("insert into IpAddress  values (?,?,?,?)");
        PreparedStatement ps=null;
        boolean retValue = true;
        try {
            ps=AMConnectionPool.getPreparedStatement(psForIPAddress);
            
            try
            {
                ps.setString(1,"IF-"+ipAddress);
                ps.setString(2,ipAddress);
                ps.setString(3,getParentNetwork(ipAddress,netMask));
                ps.setString(4,"NULL");
                ps.executeUpdate();
            }
            catch(SQLException sqle)
            {
                NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for IpAddress:") + sqle,sqle);
                retValue = false;
            }
            finally
                {
                    try{
                        if(ps!=null)
                            ps.close();
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
        } catch (Exception x) {
            x.printStackTrace();
        }
        return retValue;
    }
    
    public String getParentNetwork(String ipAddress, String netmask)
    {
        String []ipBits = ipAddress.split("\\.");
        String []netmaskBits = netmask.split("\\.");
        int []parentNetBits = new int[4];
        for(int i=0;i<4;i++)
        {
            parentNetBits[i] = Integer.parseInt(ipBits[i]) & Integer.parseInt(netmaskBits[i]);
        }
        return (parentNetBits[0] +"."+ parentNetBits[1] +"."+ parentNetBits[2] +"."+parentNetBits[3]);
    }
    
    public Properties getDcProps(Node addedNode,String deviceName){
        Properties dcProps = new Properties();
        // Uses only the node's display name and delegates to the string overload.
        String displayName = ((addedNode).getDisplayName());
        return getDcProps(displayName,deviceName);
    }
    
    public Properties getDcProps(String displayName,String deviceName){
        Properties dcProps = new Properties();
        try {
            // The display name goes under three spellings and the device name under HOST, name and
            // givenhost. The collector is fixed to ScheduleHostDataCollection, the class
            // performAuthCheckAndAdd also schedules.
            dcProps.setProperty("DISPLAYNAME", displayName);
            dcProps.setProperty("displayname", displayName);
            dcProps.setProperty("displayName", displayName);
            dcProps.setProperty("HOST", deviceName);
            dcProps.setProperty("name", deviceName);
            dcProps.setProperty("givenhost", deviceName);
            dcProps.setProperty("dcClassName", "com.adventnet.appmanager.server.hostresources.datacollection.ScheduleHostDataCollection");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dcProps;
    }
    
    public Properties getPropertiesAsRequiredForHostDataCollection(Node node, long resourceID) {
        Properties nodeProperties = node.getProperties();
        Properties dcProps = new Properties();
        String name = nodeProperties.getProperty("name");
        String type = nodeProperties.getProperty("type");
        // displayName falls back to name, and snmpVersion to v2, when the node lacks them.
        String displayName = nodeProperties.getProperty("displayName", name);
        dcProps.setProperty("name", name);
        dcProps.setProperty("DISPLAYNAME", displayName);
        String snmpVersion = nodeProperties.getProperty("version","v2");
        dcProps.setProperty("id", resourceID+"");
        dcProps.setProperty("MODE", "SNMP");
        dcProps.setProperty("SNMPVERSION",snmpVersion);
        // A node without snmpport makes setProperty throw NullPointerException.
        dcProps.setProperty("SNMPPORT", nodeProperties.getProperty("snmpport"));
        dcProps.setProperty("os", type);
        // Non-v3 hosts get a community string, default public. v3 hosts get SNMPVERSION rewritten
        // as upper-case V3 plus their user and context names.
        if(!"v3".equalsIgnoreCase(snmpVersion)) {
        dcProps.setProperty("SNMPCOMMUNITY", nodeProperties.getProperty("community","public"));
        }
        else
        {
            dcProps.setProperty("SNMPVERSION", "V3");
            dcProps.setProperty("SNMPUserName", nodeProperties.getProperty("userName"));
            dcProps.setProperty("contextName", nodeProperties.getProperty("contextName"));
            dcProps.putAll(dcProps);
        }
        return dcProps;
    }
    
    public String getMessageForThisDiscoveryID(String discoveryID){
        String msg ="";
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            // Returns the stored scan summary, or "" when there is no row or the ID is not
            // numeric.
            ps = AMConnectionPool.getPreparedStatement("select SCANSUMMARY from discoveryscandetails where discoveryid=?");
            ps.setLong(1, Long.parseLong(discoveryID));
            rs = ps.executeQuery();
            if(rs.next()){
                msg = rs.getString("SCANSUMMARY");
            }            
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);        
        }
        return msg;
    }
    
    public String getDiscoveryNameForDiscId(String discoveryId){
        String discoveryName ="";
            String query =null;
            ResultSet rs = null;
            PreparedStatement ps = null;
        try {
                
            // Returns the profile name, or "" when there is no row or the ID is not numeric.
            ps = AMConnectionPool.getPreparedStatement("select DISCOVERYNAME from DISCOVERYINFO where DISCOVERYID=?");
            ps.setLong(1,Long.parseLong(discoveryId));
            rs = ps.executeQuery();
            if(rs.next()){
                discoveryName=rs.getString("DISCOVERYNAME");
            }           
        } catch (Exception e1) {
            e1.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        return discoveryName;
    }

     public Map getDiscoveredDevicesDetailsFromDB(String discoveryId, String orderBy){
        // orderBy is concatenated into ORDER BY, so only asc or desc is accepted, normalized to
        // upper case. Any other value returns null instead of a map.
        if(!(orderBy.trim().equalsIgnoreCase("asc") || orderBy.trim().equalsIgnoreCase("desc"))){
            return null;
        }
        orderBy = orderBy.trim().equalsIgnoreCase("asc") ? "ASC" : "DESC";
        Map toReturn = new HashMap();
        Map<String, String> resIdMap = new HashMap<String, String>();
        Map<String,List> esxVsVMMap = new HashMap<String,List>();
        List esxDetailsList = null;
        Map<String,String> vmVsParentMap = new HashMap<String,String>();
        Map<String, List> devicesMap = new LinkedHashMap<String, List>();
        List<String> servicesList = new ArrayList<String>();
        Set<String> resourceIdSet = new HashSet<String>();
        Map<String,Date> modTimeMap = new HashMap<String,Date>();
        String query = null;
        ResultSet rs = null;
        String discoveryName = "";
        String discoveryType = "";
        String discoveryCateg = "";
        int count = 0;
        int devsAdded = 0;
        Map<String, String> discoveryDetails = getDetailsForDiscID(Long.valueOf(discoveryId));
        discoveryName = discoveryDetails.get("discoveryName");
        String discDetStr = discoveryDetails.get("discoveryDetails");
        PreparedStatement ps = null;
        try{
            JSONObject discDetJson = new JSONObject(discDetStr);
            discoveryType = discDetJson.getString("discoveryType");
            discoveryCateg = discDetJson.getString("discoveryCateg");
            if("virtual".equalsIgnoreCase(discoveryType)){//this block is executed only if the discovery is Virtual
                Map<String,List<String>> parentVsChild = new HashMap<String,List<String>>();
                // Host rows are recognized either by a VirtualMachine service or by an image path
                // equal to the one configured for ESX hosts.
                String esxImgPath = Constants.getImagesForServers("'VIR'").getProperty("VMWare ESX/ESXi");
                Map<String, List> discoveredDevicesMap = new HashMap<String, List>();
                try{
                    // SQL Server uses ISNULL and the others use COALESCE. Both put 'none' where
                    // the outer joins find no child VM address or no service name.
                    if(DBQueryUtil.isMssql())
                    {
                        query = "select ddi.IPADDRESS,ISNULL(dev.IPADDRESS,'none') as CHILDVMS,ddi.DEVICENAME,s.SERVICE_RESID,ISNULL(s.SERVICENAME,'none') as SERVICENAME,ddi.IMAGEPATH,ddi.MODTIME from DISCOVEREDDEVICESINFO ddi left join DISCOVEREDSERVICESINFO s on ddi.IPADDRESS=s.IPADDRESS and ddi.DISCOVERYID=s.DISCOVERYID left join DISCOVEREDDEVICESINFO dev on dev.RESOURCEID=s.SERVICE_RESID  where ddi.DISCOVERYID = ? ORDER BY ddi.MODTIME "+orderBy;
                    }
                    else{
                        query = "select ddi.IPADDRESS,COALESCE(dev.IPADDRESS,'none') as CHILDVMS,ddi.DEVICENAME,s.SERVICE_RESID,COALESCE(s.SERVICENAME,'none') as SERVICENAME,ddi.IMAGEPATH,ddi.MODTIME from DISCOVEREDDEVICESINFO ddi left join DISCOVEREDSERVICESINFO s on ddi.IPADDRESS=s.IPADDRESS and ddi.DISCOVERYID=s.DISCOVERYID left join DISCOVEREDDEVICESINFO dev on dev.RESOURCEID=s.SERVICE_RESID  where ddi.DISCOVERYID = ? ORDER BY ddi.MODTIME "+orderBy;
                    }
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setLong(1,Long.parseLong(discoveryId));
                    rs = ps.executeQuery();

                    // Each row is a device joined to one of its services. For a VM service, the
                    // second join finds the VM's own device row, whose address comes back as
                    // CHILDVMS.
                    while(rs.next()){
                        String ipAddress = rs.getString("IPADDRESS");
                        String childIpAddress = rs.getString("CHILDVMS");
                        String deviceName = rs.getString("DEVICENAME");
                        int service_ResId = rs.getInt("SERVICE_RESID");
                        String serviceName = rs.getString("SERVICENAME");
                        String imagePath = rs.getString("IMAGEPATH");
                        Calendar cal = Calendar.getInstance();
                        // MODTIME is stored as text of epoch milliseconds; placeholder rows hold
                        // '0'.
                        cal.setTimeInMillis(Long.parseLong(rs.getString("MODTIME")));
                        modTimeMap.put(deviceName, cal.getTime());
                        // A host row becomes an esxVsVMMap entry keyed by device name, holding
                        // [image path, name, "false", VM-to-services map]. getElementsForTableView
                        // reads slot 2 as the new-host flag and slot 3 as the VM map. Each child
                        // VM address is recorded against its host and counted in devsAdded.
                        if("VirtualMachine".equalsIgnoreCase(serviceName) || imagePath.equalsIgnoreCase(esxImgPath)){
                            esxDetailsList = new ArrayList();
                            resIdMap.put(deviceName, String.valueOf(service_ResId));
                            esxDetailsList.add(imagePath);
                            esxDetailsList.add(deviceName);
                            esxDetailsList.add("false");
                            Map<String,List<String>> vmVsServicesMap = new HashMap<String,List<String>>();
                            esxDetailsList.add(vmVsServicesMap);
                            esxVsVMMap.put(deviceName, esxDetailsList);
                            if(!"none".equalsIgnoreCase(childIpAddress)){
                                vmVsParentMap.put(childIpAddress, deviceName);
                                devsAdded++;
                            }
                            continue;
                        }
                        // Other rows are grouped by address as [image path, device name,
                        // services...]. Later rows for the same address only append their service.
                        if(parentVsChild.get(ipAddress) != null){
                            List<String> childList = parentVsChild.get(ipAddress);
                            if(!"none".equalsIgnoreCase(serviceName)) {
                                childList.add(serviceName);
                            }
                            continue;
                        }

                        resIdMap.put(deviceName, String.valueOf(service_ResId));
                        List<String> childList = new ArrayList<String>();
                        childList.add(imagePath);
                        childList.add(deviceName);
                        if(!"none".equalsIgnoreCase(serviceName)) {
                            childList.add(serviceName);
                        }
                        parentVsChild.put(ipAddress, childList);
                    }

                    AMLog.logDiscoveryInfo("VCenter Discovery esxVsVMMap "+esxVsVMMap);
                    AMLog.logDiscoveryInfo("VCenter Discovery vmVsParentMap "+vmVsParentMap);
                    AMLog.logDiscoveryInfo("VCenter Discovery devicesMap "+parentVsChild);

                    // Attaches each VM's service list inside its host's slot-3 map, so devicesMap
                    // becomes host name to host details with the VMs nested inside.
                    esxVsVMMap = (Map<String, List>)getEsxVmServicesMap(vmVsParentMap, esxVsVMMap, parentVsChild);
                    devicesMap = esxVsVMMap;
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
                }
            }
            else{
                try{
                    if(DBQueryUtil.isMssql())
                    {
                        // Rows whose DEVICENAME is still 'none', the placeholders from
                        // populateDiscoveredDevicesInfo, are left out.
                        query = "select d.IPADDRESS,d.DEVICENAME,d.RESOURCEID,d.IMAGEPATH,ISNULL(s.SERVICENAME,'none') as SERVICENAME,d.MODTIME  from DISCOVEREDDEVICESINFO d left join DISCOVEREDSERVICESINFO s on d.IPADDRESS=s.IPADDRESS and d.DISCOVERYID=s.DISCOVERYID where d.DEVICENAME!='none' and d.DISCOVERYID=? ORDER BY d.MODTIME "+orderBy;
                    }
                    else{
                        query = "select d.IPADDRESS,d.DEVICENAME,d.RESOURCEID,d.IMAGEPATH,COALESCE(s.SERVICENAME,'none') as SERVICENAME,d.MODTIME  from DISCOVEREDDEVICESINFO d left join DISCOVEREDSERVICESINFO s on d.IPADDRESS=s.IPADDRESS and d.DISCOVERYID=s.DISCOVERYID where d.DEVICENAME!='none' and d.DISCOVERYID=? ORDER BY d.MODTIME "+orderBy;
                    }
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setLong(1,Long.parseLong(discoveryId));
                    rs = ps.executeQuery();
                    while(rs.next()){
                        String deviceName = rs.getString("DEVICENAME");
                        String imagePath = rs.getString("IMAGEPATH");
                        String ipAddress = rs.getString("IPADDRESS");
                        String serviceName = rs.getString("SERVICENAME");
                        int resourceId = rs.getInt("RESOURCEID");
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(Long.parseLong(rs.getString("MODTIME")));
                        modTimeMap.put(deviceName, cal.getTime());
                        if(devicesMap.get(ipAddress) != null){
                            List<String> childList = devicesMap.get(ipAddress);
                            if(!"none".equalsIgnoreCase(serviceName)){
                                childList.add(serviceName);
                            }
                            continue;
                        }
                        List<String> childList = new ArrayList<String>();
                        resIdMap.put(deviceName, String.valueOf(resourceId));
                        childList.add(imagePath);
                        childList.add(deviceName);
                        if(!"none".equalsIgnoreCase(serviceName)){
                            childList.add(serviceName);
                        }
                        devicesMap.put(ipAddress,childList);
                    }
                    // Here devsAdded is the number of distinct addresses; the virtual path counts
                    // child VM links instead.
                    devsAdded = devicesMap.size();
                    AMLog.logDiscoveryInfo("DiscoveryUtil :: discoveredDeviecsMapppp:::"+devicesMap);
                    AMLog.logDiscoveryInfo("DiscoveryUtil :: ServicesList::"+servicesList);
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
                }
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        if(!devicesMap.isEmpty()){
            try{
                // Counts services per name across identified devices, leaving out VirtualMachine.
                // servicesList gets the distinct names and applicationCount the total: MySQL on 3
                // hosts and Apache on 2 gives 5.
                ps = AMConnectionPool.getPreparedStatement("select SERVICENAME,COUNT(*) as count from DISCOVEREDSERVICESINFO services join DISCOVEREDDEVICESINFO devices on devices.IPADDRESS=services.IPADDRESS and devices.DISCOVERYID=services.DISCOVERYID where services.DISCOVERYID=? and devices.DEVICENAME!='none' and services.SERVICENAME!='VirtualMachine' group by SERVICENAME");
                ps.setLong(1, Long.parseLong(discoveryId));
                rs = ps.executeQuery();
                while(rs.next()){
                    servicesList.add(rs.getString("SERVICENAME"));
                    count = count + rs.getInt("count");
                }
                AMLog.logDiscoveryInfo("Services Count:"+count+" for discovery :"+discoveryId);
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
            }
        }
        // resIdMap maps device name to resource ID, and modTimeMap maps device name to its last
        // change time.
        toReturn.put("devicesMap", devicesMap);
        toReturn.put("servicesList", servicesList);
        toReturn.put("applicationCount", count);
        toReturn.put("discoveryName", discoveryName);
        toReturn.put("discoveryType", discoveryType);
        toReturn.put("resIdMap", resIdMap);
        toReturn.put("discoveryCateg",discoveryCateg);
        toReturn.put("devsAdded", devsAdded);
        toReturn.put("modTimeMap", modTimeMap);
        return toReturn;
    }

    public void setSchedulersForDiscoveryId(Map<Long, List<Scheduler>> scheduleMap){

        // Merges into the shared map. An ID that is already present has its list replaced, not
        // extended.
        schedulerMap.putAll(scheduleMap);
        AMLog.logDiscoveryInfo("Scheduler Map in DiscoveryUtil:"+ schedulerMap);
    }

    public void stopSchedulers(long discoveryID){
        // Stops each registered scheduler and then removes the entry. A failure stopping one
        // scheduler is logged and the others are still stopped.
        if(schedulerMap.containsKey(discoveryID)){
            List<Scheduler> schedulerList = schedulerMap.get(discoveryID);
            try{
                int schedulerListSize = schedulerList.size();
                AMLog.logDiscoveryInfo("Scheduler size:"+schedulerListSize + " DiscoveryId:"+discoveryID+" SchedulerMap is: "+schedulerMap);
                for (int i = 0; i < schedulerListSize; i++) {
                    Scheduler scheduler = (Scheduler)schedulerList.get(i);
                    AMLog.logDiscoveryInfo("Running Scheduler for this discoveryId "+discoveryID+" is: "+scheduler);
                    try{
                    		scheduler.stopThis();
                    		AMLog.logDiscoveryInfo("Scheduler stopped for this discoveryId "+discoveryID+" SchedulerMap is: "+schedulerMap);
                    }catch (Exception e) {
                    		e.printStackTrace();
                    }
                }
            	schedulerMap.remove(discoveryID);
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }
    
    public void clearSchedulersForDiscoveryId(long discoveryID){
    	AMLog.logDiscoveryInfo("schedulerMap (in clearSchedulersForDiscoveryId) for this discoveryId "+discoveryID+"  is:"+ schedulerMap);
        // Unlike stopSchedulers, this only removes the entry; the schedulers are not stopped here.
        if(schedulerMap.containsKey(discoveryID)){
        	schedulerMap.remove(discoveryID);
        	AMLog.logDiscoveryInfo("Scheduler removed for this discoveryId "+discoveryID+" schedulerMap is:"+schedulerMap);
        	}
    }

    public Map getElementsForTableView(Map argMap){
		Map toReturn = new HashMap();
		Map<String, List<String>> discoveredDevicesMap = new HashMap<String, List<String>>();

		// Builds a device-by-service grid. The header is host name plus one column per service,
		// and each device row holds YES or -- per service. Virtual discoveries list each ESX host
		// as a row, followed by its VMs.
		if(!"virtual".equalsIgnoreCase((String)argMap.get("discoveryType")))
		{
			List<String> servicesList = (List<String>)argMap.get("servicesList");
			String devsAdded = "";
			discoveredDevicesMap = (Map<String, List<String>>)argMap.get("discoveredDevicesMap");
			LinkedHashMap masterMap = new LinkedHashMap();
			Map<String, Map<String, String>> devDetailsMap = new HashMap<String, Map<String, String>>();
			Map<String, String> detailsMap = new HashMap<String, String>();
			List<String> deviceServicesList = null;
			List<String> tableHeaders =new ArrayList<String>();
			List<String> columnElements = new ArrayList<String>();
			tableHeaders.add(FormatUtil.getString("am.webclient.discovery.devices.tableview.hostname"));
			String header = "";
			if(servicesList != null && servicesList.size() > 0){
				for(int j=0;j<servicesList.size();j++){
					// An empty service name is shown with the localized "configured" header text.
					header = servicesList.get(j).length() > 0 ? servicesList.get(j) : FormatUtil.getString("am.webclient.discovery.devices.tableview.service.configured");
					tableHeaders.add(header);
				}
			}else{
				tableHeaders.add(FormatUtil.getString("am.webclient.discovery.devices.tableview.service.configured"));
			}

			AMLog.logDiscoveryInfo("##DiscoveryUtil## Sorted discoveredDevicesMap::"+discoveredDevicesMap);
			if(discoveredDevicesMap != null && discoveredDevicesMap.size() > 0){

				for (Entry<String, List<String>> entry : discoveredDevicesMap.entrySet()) {
					columnElements = new ArrayList<String>();
					detailsMap = new HashMap<String, String>();
					String key = entry.getKey();
					List<String> deviceServicesList1 = entry.getValue();
					String imgPath = (String)deviceServicesList1.get(0);
					String devName = (String)deviceServicesList1.get(1);
					Object isNew = "";
					// The count starts at list size minus the image and name slots, so [img,
					// web01, MySQL, Apache] gives 2. Without fromUIViewIcon, category discovery
					// subtracts one more. Other categories read slot 2 as the new-device flag and
					// also subtract it. Negative results are raised to 0.
					int servicesCount = deviceServicesList1.size() - 2;
					detailsMap.put("isNew", "none");
					// argMap must hold fromUIViewIcon and discoveryCateg; toString on a missing
					// value throws.
					if("true".equalsIgnoreCase((argMap.get("fromUIViewIcon")).toString()) || "discovery".equalsIgnoreCase((argMap.get("discoveryCateg")).toString())){
						if(!"true".equalsIgnoreCase((argMap.get("fromUIViewIcon")).toString()) && "discovery".equalsIgnoreCase((argMap.get("discoveryCateg")).toString())){
							servicesCount--;
						}
					}else{
						isNew = deviceServicesList1.get(2);
						servicesCount =servicesCount-1;
						if("true".equalsIgnoreCase(isNew+"")){
							detailsMap.put("isNew", "inline");
						}
					}
					servicesCount = servicesCount > 0 ? servicesCount : 0;
					if(servicesList != null && servicesList.size() > 0){

						for(int j=0;j<servicesList.size();j++){
							// Service names are trimmed before matching the device's list, so a
							// header "MySQL " still matches "MySQL".
							if(deviceServicesList1.contains(servicesList.get(j).trim())){
								columnElements.add("YES");
							}else{
								columnElements.add("--");
							}
						}
						// masterMap is keyed by device name and keeps insertion order; two devices
						// with the same name share one row, and the later one wins.
						masterMap.put(devName, columnElements);
					}else{
						columnElements.add("--");
						masterMap.put(devName, columnElements);
					}
					detailsMap.put("imgPath", imgPath);
					detailsMap.put("servicesCount", String.valueOf(servicesCount));
					detailsMap.put("colspan", "0");
					devDetailsMap.put(devName, detailsMap);
				}
			}
			toReturn.put("tableHeaders", tableHeaders);
			toReturn.put("tableElements", masterMap);
			toReturn.put("noOfAddedDevices", devsAdded);
			toReturn.put("imgMap", devDetailsMap);
		}
		else
		{
			Map<String, List> esxVMMap = new HashMap<String, List>();
			esxVMMap = (Map<String, List>)argMap.get("discoveredDevicesMap");
			List<String> servicesList = (List<String>)argMap.get("servicesList");
			String devsAdded = "";
			List<String> tableHeaders =new ArrayList<String>();
			List<String> columnElements = new ArrayList<String>();
			tableHeaders.add(FormatUtil.getString("am.webclient.discovery.devices.tableview.hostname"));
			String header ="";
			if(servicesList != null && servicesList.size() > 0){
				for(int j=0;j<servicesList.size();j++){
					header = servicesList.get(j).length() > 0 ? servicesList.get(j) : FormatUtil.getString("am.webclient.discovery.devices.tableview.service.configured");
					tableHeaders.add(header);
				}
			}else{
				tableHeaders.add(FormatUtil.getString("am.webclient.discovery.devices.tableview.service.configured"));
			}
			AMLog.logDiscoveryInfo("esxVMMap==>>"+esxVMMap);
			LinkedHashMap masterMap = new LinkedHashMap();
			List<String> deviceServicesList = null;
			Map<String, String> detailsMap = null;
			Map<String, Map<String, String>> devDetailsMap = new HashMap<String, Map<String, String>>();
			for (Entry<String, List> esxEntry : esxVMMap.entrySet()) {//each entry is an esx host with its VMs
				columnElements = new ArrayList<String>();
				String esxName = esxEntry.getKey();
				List esxDetails = (List)esxEntry.getValue();
				String esxImgPath = (String)esxDetails.get(0);
				String deviceName = (String)esxDetails.get(1);
				// Slot 2 of the host details is the new-host flag and slot 3 the VM-to-services
				// map. Host rows span two columns (colspan "2") and have no service cells.
				String isNewEsxHost = (String)esxDetails.get(2);
				detailsMap = new HashMap<String, String>();
				detailsMap.put("isNew", "none");
				detailsMap.put("imgPath", esxImgPath);
				detailsMap.put("colspan", "2");
				detailsMap.put("type", "esx");
				if(!("true".equalsIgnoreCase((argMap.get("fromUIViewIcon")).toString()) || "discovery".equalsIgnoreCase((argMap.get("discoveryCateg")).toString()))){
					
					if("true".equalsIgnoreCase(isNewEsxHost+"")){
						detailsMap.put("isNew", "inline");
					}
				}
				devDetailsMap.put(deviceName, detailsMap);
				masterMap.put(deviceName, columnElements);

				//collect the VMs info for this esx
				discoveredDevicesMap = (Map<String, List<String>>)esxDetails.get(3);
				AMLog.logDiscoveryInfo("##DiscoveryUtil## Sorted discoveredDevicesMap::"+discoveredDevicesMap);
				if(discoveredDevicesMap != null && discoveredDevicesMap.size() > 0){
					for(Entry<String, List<String>> entry : discoveredDevicesMap.entrySet()) {
						columnElements = new ArrayList<String>();
						detailsMap = new HashMap<String, String>();
						String key = entry.getKey();
						List<String> deviceServicesList1 = entry.getValue();
						// VM rows follow the same counting and YES/-- rules as other devices and
						// are typed "vm" with colspan "0".
						String imgPath = (String)deviceServicesList1.get(0);
						String devName = (String)deviceServicesList1.get(1);
						Object isNew = "";
						detailsMap.put("isNew", "none");
						int servicesCount = deviceServicesList1.size() - 2;
						if("true".equalsIgnoreCase((argMap.get("fromUIViewIcon")).toString()) || "discovery".equalsIgnoreCase((argMap.get("discoveryCateg")).toString())){
							if(!"true".equalsIgnoreCase((argMap.get("fromUIViewIcon")).toString()) && "discovery".equalsIgnoreCase((argMap.get("discoveryCateg")).toString())){
								servicesCount--;
							}
						}else{
							isNew = deviceServicesList1.get(2);
							servicesCount =servicesCount-1;
							if("true".equalsIgnoreCase(isNew+"")){
								detailsMap.put("isNew", "inline");
							}
						}
						servicesCount = servicesCount > 0 ? servicesCount : 0;
						if(servicesList != null && servicesList.size() > 0){

							for(int j=0;j<servicesList.size();j++){
								if(deviceServicesList1.contains(servicesList.get(j).trim())){
									columnElements.add("YES");
								}else{
									columnElements.add("--");
								}
							}
							masterMap.put(devName, columnElements);
						}else{
							columnElements.add("--");
							masterMap.put(devName, columnElements);
						}
						detailsMap.put("imgPath", imgPath);
						detailsMap.put("colspan", "0");
						detailsMap.put("type", "vm");

						detailsMap.put("servicesCount", String.valueOf(servicesCount));
						devDetailsMap.put(devName, detailsMap);

					}
				}
			}
			//put the other information in a toReturn map and return

			toReturn.put("tableElements", masterMap);
			toReturn.put("imgMap", devDetailsMap);
			toReturn.put("tableHeaders", tableHeaders);
			toReturn.put("noOfAddedDevices", devsAdded);
		}
			return toReturn;
	}

    public Map<String, String> getDetailsForDiscID(long discoveryID) {
        Map<String, String> discoveryDetailsMap = new HashMap<String, String>();

        try {
            // Returns the name, the raw details JSON, and "true" or "false" for whether
            // TRIGGEREDFROM equals "Admin Server", ignoring case. A missing row, or a null
            // TRIGGEREDFROM (which throws before the puts), leaves the map empty.
            String discoveryTableQuery = "select"
                                         + " DISCOVERYNAME, DISCOVERYDETAILS," + "TRIGGEREDFROM" + " from DISCOVERYINFO where discoveryid=" + discoveryID;
            ResultSet discoveryTableResultSet = null;
            try {
                discoveryTableResultSet = AMConnectionPool.executeQueryStmt(discoveryTableQuery);

                if (discoveryTableResultSet.next()) {
                    String discoveryName = discoveryTableResultSet.getString("DISCOVERYNAME");
                    String discoveryDetails = discoveryTableResultSet.getString("DISCOVERYDETAILS");
                    String triggeredFromFlag = discoveryTableResultSet.getString("TRIGGEREDFROM");
                    boolean isTriggeredFromAdmin = triggeredFromFlag.equalsIgnoreCase("Admin Server") ? true : false;
                    discoveryDetailsMap.put("discoveryName", discoveryName);
                    discoveryDetailsMap.put("discoveryDetails", discoveryDetails);
                    discoveryDetailsMap.put("isTriggeredFromAdmin", String.valueOf(isTriggeredFromAdmin));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(discoveryTableResultSet);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return discoveryDetailsMap;
    }

    public Map<String, Map<String, String>> getDevicesListForDiscoveryId(long discoveryID) {
        Map<String, Map<String, String>> devDetailsMap = new HashMap<String, Map<String, String>>();
        Map<String, String> devMap = null;
        ResultSet rs = null;

        try {
            String query = null;

            // Keyed by IP address; a later row with the same address replaces an earlier one.
            query = "select IPADDRESS" + "," + "RESOURCEID" + "," + "STATUS" + "," + "DEVICENAME"
                    + "," + "IMAGEPATH" + " from DISCOVEREDDEVICESINFO "
                    + "where DISCOVERYID=" + discoveryID;

            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                devMap = new HashMap<String, String>();
                devMap.put("STATUS", rs.getString("STATUS"));
                devMap.put("RESOURCEID", rs.getString("RESOURCEID"));
                devMap.put("DEVICENAME", rs.getString("DEVICENAME"));
                devMap.put("IMAGEPATH", rs.getString("IMAGEPATH"));
                devDetailsMap.put(rs.getString("IPADDRESS"), devMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return devDetailsMap;
    }

    public void populateDiscoveredDevicesInfo(long discoveryID, List devicesList) {
        // Each listed address gets a placeholder row: DEVICENAME, STATUS and IMAGEPATH set to
        // 'none', MODTIME '0', and RESOURCEID set to the distributed start resource ID.
        // updateDiscoveredDevicesInfo later updates the row by discovery ID and address.
        String startResId = EnterpriseUtil.getDistributedStartResourceId();
        PreparedStatement ps = null;
        try {
            String insertQuery = null;
            insertQuery = "insert into DISCOVEREDDEVICESINFO (DISCOVERYID,IPADDRESS,DEVICENAME,RESOURCEID,STATUS,IMAGEPATH,MODTIME) values (?,?,'none',?,'none','none','0')";
            ps = AMConnectionPool.getPreparedStatement(insertQuery);
            for (int i = 0; i < devicesList.size(); i++) {
                String devName = (String) devicesList.get(i);
                ps.setLong(1, discoveryID);
                ps.setString(2, devName);
                // startResId must parse as a long; otherwise the first iteration throws and no
                // rows are inserted.
                ps.setLong(3, Long.parseLong(startResId));
                ps.addBatch();
            }
            AMConnectionPool.executeBatch(ps);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public void updateDiscoveredDevicesInfo(Properties props) {
        PreparedStatement ps = null;
        try {
            String updateQuery = "";
            String discoveryID = props.getProperty("discoveryID");
            String ipAddress = props.getProperty("ipAddress");
            String status = props.getProperty("status");
            // resourceID defaults to -1 and app_discovery_mode to 0, DEFAULT_MODE's value. status
            // is required; null throws and the update is skipped.
            long resourceID = Long.parseLong(props.getProperty("resourceID", "-1"));
            int appDiscoveryStatus = Integer.parseInt(props.getProperty("app_discovery_mode", "0"));
            if (status.equalsIgnoreCase("Added")) {
                String devName = props.getProperty("devName");
                String imgPath = props.getProperty("imgPath");
                // An image path containing "unknown" changes the status to "Added as Unknown".
                if (imgPath.indexOf("unknown") != -1) {
                    status = "Added as Unknown";
                }

                // MODTIME is embedded as a literal of the current time, so the replay copy carries
                // the local timestamp rather than the replay time.
                updateQuery = "update DISCOVEREDDEVICESINFO set" + " DEVICENAME=?,RESOURCEID=?,STATUS=?,IMAGEPATH=?," + "MODTIME='" + System.currentTimeMillis() + "',APP_DISCOVERY_MODE=?" + " where DISCOVERYID=? and IPADDRESS=?";

                ps = AMConnectionPool.getPreparedStatement(updateQuery);
                ps.setString(1, devName);
                ps.setLong(2, resourceID);
                ps.setString(3, status);
                ps.setString(4, imgPath);
                ps.setInt(5, appDiscoveryStatus);
                ps.setLong(6, Long.parseLong(discoveryID));
                ps.setString(7, ipAddress);
                // The replay file receives the statement text plus each bound value and its type,
                // in parameter order. It is written before the local update runs.
                EnterpriseUtil.addUpdateQueryToFile(updateQuery, new String[]{devName, String.valueOf(resourceID), status, imgPath, appDiscoveryStatus+"", discoveryID, ipAddress}, new String[]{"string", "long", "string", "string", "int", "long", "string"});
            } else {
                // Other statuses change only STATUS; name, resource ID and image stay as they
                // were.
                updateQuery = "update DISCOVEREDDEVICESINFO set" + " STATUS=? where DISCOVERYID=? and IPADDRESS=?";
                ps = AMConnectionPool.getPreparedStatement(updateQuery);
                ps.setString(1, status);
                ps.setLong(2, Long.parseLong(discoveryID));
                ps.setString(3, ipAddress);
                EnterpriseUtil.addUpdateQueryToFile(updateQuery, new String[]{status, discoveryID, ipAddress}, new String[]{"string", "long", "string"});
            }
            AMConnectionPool.executeUpdateStmt(ps);
            AMLog.logDiscoveryInfo("Executed update query ::" + updateQuery);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public void populateDiscoveredServicesInfo(Properties props) {
        ResultSet rs = null;
        try {
            String insertQuery = "";
            String discoveryID = props.getProperty("discoveryID");
            String ipAddress = props.getProperty("ipAddress");
            long resourceID = Long.parseLong(props.getProperty("resourceID"));
            String serviceName = props.getProperty("serviceName");
            // Skips the insert when this discovery already has a row for the same service resource
            // ID, so repeated calls for one application add a single row. The check ignores the
            // address, so the same resource under another address is skipped too.
            String query = "select SERVICE_RESID from DISCOVEREDSERVICESINFO where DISCOVERYID=" + discoveryID + " and SERVICE_RESID=" + resourceID;
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next() == false) {
                PreparedStatement ps = null;
                try {
                    insertQuery = "insert into DISCOVEREDSERVICESINFO (DISCOVERYID,IPADDRESS,SERVICE_RESID,SERVICENAME) values(?,?,?,?)";
                    ps = AMConnectionPool.getPreparedStatement(insertQuery);
                    ps.setLong(1, Long.parseLong(discoveryID));
                    ps.setString(2, ipAddress);
                    ps.setLong(3, resourceID);
                    ps.setString(4, serviceName);
                    AMConnectionPool.executeUpdateStmt(ps);

                } catch (Exception e) {
                    AMLog.logDiscoveryInfo("Exception occurred while inserting data into DISCOVEREDSERVICESINFO table for ResourceId : " + resourceID + " and DiscoveryId : " + discoveryID);
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    public String getNetMaskFromDiscoveryID(long discoveryID) {
        String netMask = "";
        String query = null;
        // Reads netMask from the profile JSON. A missing key or row gives "".
        query = "select DISCOVERYDETAILS from DISCOVERYINFO where discoveryid=" + discoveryID;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                JSONObject jobj = new JSONObject(rs.getString("DISCOVERYDETAILS"));
                netMask = jobj.getString("netMask");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return netMask;
    }

    public Properties loadProperties(Properties devProps) {

        // Each command string runs uname, netstat and ps, each between echo markers such as
        // UNAME_CMD_OP_ST and UNAME_CMD_OP_END, with # separating the groups, so each command's
        // output can be located between its markers. netstat lines containing "-" and unix sockets
        // are filtered out.
        String sudoCmds = "echo UNAME_CMD_OP_ST;sudo uname -s;echo UNAME_CMD_OP_END#" + "echo NETSTAT_CMD_OP_ST;sudo netstat -anp | grep -v - | grep -v unix;echo NETSTAT_CMD_OP_END#" + "echo PS_CMD_OP_ST;sudo ps -eo ppid,pid,comm,command | cat;echo PS_CMD_OP_END";

        String nonSudoCmds = "echo UNAME_CMD_OP_ST;uname -s;echo UNAME_CMD_OP_END#" + "echo NETSTAT_CMD_OP_ST;netstat -anp | grep -v - | grep -v unix;echo NETSTAT_CMD_OP_END#" + "echo PS_CMD_OP_ST;ps -eo ppid,pid,comm,command | cat;echo PS_CMD_OP_END";
        Properties props = new Properties();
        String deviceType = devProps.getProperty("deviceType");
        String ipAddress = devProps.getProperty("ipAddress");
        String credType = devProps.getProperty("CREDENTIALTYPE");
        // Mode defaults to TELNET when the credential has no type.
        String mode = credType != null ? credType : "TELNET";
        String credId = devProps.get("CREDENTIALID") != null ? (String) devProps.get("CREDENTIALID") : "-1";
        String credName = (String) devProps.get("CREDENTIALNAME");
        String username = devProps.getProperty("username", "");
        // With a credential-manager ID, the stored row values replace the starting props and
        // supply the user name. Without one, the username from devProps is used.
        if (!("-1".equals(credId))) {
            props = credUtil.rowNameVsValue(Long.parseLong(credId));
            username = props.getProperty("username");
        }
        // The entries below are fixed host-resource collector settings: prompts from Constants,
        // the HostResource XML and DTD, the collector class and a placeholder error message.
        props.setProperty("userName", username);
        props.setProperty("MODE", mode);
        props.setProperty("os", deviceType);
        props.setProperty("pollinterval", "300");
        props.setProperty("targetAddress", ipAddress);
        props.setProperty("resourceType", deviceType);
        props.setProperty("type", deviceType);
        props.setProperty("sudoCmdCheck", "true");
        props.setProperty("sudoCmds", sudoCmds);
        props.setProperty("nonSudoCmds", nonSudoCmds);
        props.setProperty("loginPrompt", Constants.getTelnetLoginPrompt());
        props.setProperty("passwordPrompt", Constants.getTelnetPasswordPrompt());
        props.setProperty("dcXmlName", "conf/application/HostResource.xml");
        props.setProperty("errorMsg", "Data collection yet to start");
        props.setProperty("configured", "true");
        props.setProperty("componentName", "HOST");
        props.setProperty("configClass", "com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails");
        props.setProperty("applnDiscPort", "-1");
        props.setProperty("storeData", "true");
        props.setProperty("category", "Disk Utilization");
        props.setProperty("passwordPrompt", Constants.getTelnetPasswordPrompt());
        props.setProperty("dcDtdName", "conf/application/HostResource.dtd");
        props.setProperty("dcClass", "com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor");
        // A device-type specific initial command and session limit are added only when
        // HostResourceUtil defines them.
        String initCmd = HostResourceUtil.getInstance().getInitialCommand(deviceType);
        if (initCmd != null) {
            props.setProperty("initialCommand", initCmd);
        }
        String maxSessions = HostResourceUtil.getInstance().getMaxSessions(deviceType);
        if (maxSessions != null) {
            props.setProperty("maxSessions", maxSessions);
        }
        AMConnectionPool.getInstance();
        // Debug output is enabled when the global am.log.config level is neither -1 nor 1. Without
        // a row, debug stays unset.
        String selectLevel = "select VALUE from AM_GLOBALCONFIG where NAME='am.log.config'";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(selectLevel);
            if (rs.next()) {
                int level = rs.getInt("VALUE");
                if (level != -1 && level != 1) {
                    props.setProperty("debug", "true");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // For SSH with key authentication, the private key is fetched from the credential manager
        // for stored credentials, and the passphrase is placed in password.
        if ("SSH".equalsIgnoreCase(credType)) {
            String sshPKAuth = props.getProperty("sshPKAuth", "");
            if (sshPKAuth.equalsIgnoreCase("true")) {
                if (!("-1".equals(credId))) {
                    props.setProperty("privateKey", SSHKeyHandlerUtil.getSSHkeyFromCredentialManager(Long.parseLong(credId)));
                }
                String passphrase = props.getProperty("passphrase", "");
                props.setProperty("sshPKAuthChecked", "checked");
                props.setProperty("password", passphrase);
            }
        }
        return props;
    }


    public String getWindowsVersion(String selectedOS, String modeOfMonitoring, Vector output) {
        String osVersion = null;
        try {
            AMLog.logDiscoveryInfo("ScheduleHostDataCollection.getWindowsVersion():selectedOS::::" + selectedOS);
            // Only WMI mode is parsed; other modes return selectedOS unchanged.
            if (modeOfMonitoring.equalsIgnoreCase("WMI")) {
                String line = null;
                String tempVar = null;
                String key = "CONF_OS_NAME";

                for (int i = 0; i < output.size(); i++) {
                    line = (String) output.get(i);
                    // Takes the first line starting with CONF_OS_NAME and lower-cases the text
                    // after its first colon. "CONF_OS_NAME: Microsoft Windows Server 2016
                    // Standard" gives "microsoft windows server 2016 standard".
                    if (line.startsWith(key)) {
                        int index = line.indexOf(":");
                        tempVar = line.substring(index + 1);
                        tempVar = tempVar.trim().toLowerCase();
                        break;
                    }
                }
                if (tempVar == null || tempVar.length() == 0) {
                    return selectedOS;
                }
                // Patterns are tried in the listed order and the first match wins. "microsoft
                // windows server 2016 standard" matches none of the earlier patterns and maps to
                // Windows 2016.
                if (Pattern.compile("Windows(.*)2000", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2000";
                } else if (Pattern.compile("Windows(.*)2003", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2003";
                } else if (Pattern.compile("Windows(.*)7", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 7";
                } else if (Pattern.compile("Windows(.*)2008", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2008";
                } else if (Pattern.compile("Windows(.*)8", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 8";
                } else if (Pattern.compile("Windows(.*)2012", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2012";
                }else if (Pattern.compile("Windows(.*)10(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 10";
                }else if (Pattern.compile("Windows(.*)2016(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2016";
                }else if (Pattern.compile("Windows(.*)2019(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2019";
                }else if (Pattern.compile("Windows(.*)11(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 11";
                }else if (Pattern.compile("Windows(.*)2022(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2022";
                } else if (Pattern.compile("Windows(.*)XP", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows XP";
                } else if (Pattern.compile("Windows(.*)Vista", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows Vista";
                } else if (Pattern.compile("Windows(.*)NT", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "WindowsNT";
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        AMLog.logDiscoveryInfo("ScheduleHostDataCollection.getWindowsVersion():osVersion::::" + osVersion);
        if (osVersion == null) {
            return selectedOS;
        } else {
            // The detected name is used only if Constants.serverTypes contains it; otherwise the
            // caller's selectedOS is returned.
            if (Constants.serverTypes.indexOf(osVersion) != -1) {
                return osVersion;
            } else {
                return selectedOS;
            }
        }

    }

    public String convertWindowsTypeToAPMSupportedType(String modeOfMonitoring, String adServersDeviceType) {

        String osVersion = null;
        try {
            // Applies the same ordered patterns to a device type string. A non-WMI mode, no match,
            // or an unsupported name gives "unknown" instead of a fallback OS.
            if (modeOfMonitoring.equalsIgnoreCase("WMI")) {
                String tempVar = adServersDeviceType;
                if (Pattern.compile("Windows(.*)2000(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2000";
                } else if (Pattern.compile("Windows(.*)2003(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2003";
                } else if (Pattern.compile("Windows(.*)7(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 7";
                } else if (Pattern.compile("Windows(.*)2008(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2008";
                } else if (Pattern.compile("Windows(.*)8(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 8";
                } else if (Pattern.compile("Windows(.*)2012(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2012";
                }else if (Pattern.compile("Windows(.*)10(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 10";
                }else if (Pattern.compile("Windows(.*)2016(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2016";
                }else if (Pattern.compile("Windows(.*)2019(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2019";
                }else if (Pattern.compile("Windows(.*)11(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 11";
                }else if (Pattern.compile("Windows(.*)2022(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2022";
                } else if (Pattern.compile("Windows(.*)XP", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows XP";
                } else if (Pattern.compile("Windows(.*)Vista", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows Vista";
                } else if (Pattern.compile("Windows(.*)NT", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "WindowsNT";
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (osVersion == null) {
            return "unknown";
        } else {
            if (Constants.serverTypes.indexOf(osVersion) != -1) {
                return osVersion;
            } else {
                return "unknown";
            }
        }
    }

    public String[][] getProcessRunningDetails(Properties props) {
        SnmpTarget snmpTarget = new SnmpTarget();
        String[][] result = (String[][]) null;
        AMLog.logDiscoveryInfo("devProps in getting running processes details(SNMP) " + props);
        // port must be numeric. It is parsed before the try block, so a bad value throws to the
        // caller.
        int snmpPort = Integer.parseInt(props.getProperty("port"));
        String credentialID = props.getProperty("credentialID");
        String host = props.getProperty("HOST");
        try {
            // SNMP settings come from the credential manager by ID; the port and host from props
            // are set afterwards and take precedence.
            Properties credAndDeviceProps = credUtil.getSnmpProps(null, credentialID);
            credAndDeviceProps.setProperty("SNMPPORT", snmpPort + "");
            credAndDeviceProps.setProperty("HOST", host);
            snmpTarget = initializeSnmpTargetAsPerSNMPVersion(credAndDeviceProps);
            // Four column OIDs are fetched together. snmpGetAllList returns a 2D array with one
            // value per requested OID in each row, which convert2DArrayToVector can flatten. null
            // is returned on failure.
            String[] oids = new String[4];
            oids[0] = ".1.3.6.1.2.1.25.4.2.1.1";
            oids[1] = ".1.3.6.1.2.1.25.4.2.1.2";
            oids[2] = ".1.3.6.1.2.1.25.4.2.1.4";
            oids[3] = ".1.3.6.1.2.1.25.4.2.1.5";
            snmpTarget.setObjectIDList(oids);
            result = snmpTarget.snmpGetAllList();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // releaseResources runs on failure too, so the SNMP session is released either way.
            snmpTarget.releaseResources();
        }
        return result;
    }
    
    public static SnmpTarget initializeSnmpTargetAsPerSNMPVersion(Properties hostProperties) {
        SnmpTarget snmpTarget = new SnmpTarget();
        snmpTarget.setTargetHost(hostProperties.getProperty("HOST"));
        snmpTarget.setTargetPort(Integer.parseInt(hostProperties.getProperty("SNMPPORT", "161")));
        String snmpVersion = hostProperties.getProperty("SNMPVERSION");
        // v3 uses the user name as principal plus a context name. Otherwise the version code is 1
        // when the global Constants.snmpVersion is v2c and 0 if not, regardless of the host's
        // SNMPVERSION; the community defaults to public.
        if ("v3".equalsIgnoreCase(snmpVersion)) {
            snmpTarget.setSnmpVersion(3);
            snmpTarget.setPrincipal(hostProperties.getProperty("SNMPUserName"));
            snmpTarget.setContextName(hostProperties.getProperty("contextName"));
        } else {
            snmpTarget.setSnmpVersion(Constants.snmpVersion.equalsIgnoreCase("v2c") ? 1 : 0);
            snmpTarget.setCommunity(hostProperties.getProperty("SNMPCOMMUNITY", "public"));
        }
        snmpTarget.setCharacterEncoding(Constants.getCharSet());
        // The timeout comes from timeout, else TIMEOUT, and is 5 when both are missing or empty.
        String timeOutValue = hostProperties.getProperty("timeout");
        timeOutValue = (timeOutValue == null) ? hostProperties.getProperty("TIMEOUT") : timeOutValue;
        int timeOut = (timeOutValue == null || timeOutValue.equals("")) ?5: Integer.parseInt(timeOutValue);
        snmpTarget.setTimeout(timeOut);
        return snmpTarget;
    }


	public Map<String, Map<String, List<Map<String, String>>>> getJDBCConnectionDetailsFromUrl (Properties props){
		// Converts JDBC URLs reported by a collector into connection records nested as
		// CONNECTION_DETAILS -> JDBC -> list, the shape passed on to
		// synctable.addToADMDiscoveryInfo.
		Map<String, Map<String, List<Map<String, String>>>> valueToReturn = new HashMap<String, Map<String,List<Map<String,String>>>>();
		Map<String, List<Map<String, String>>> conMap = new HashMap<String, List<Map<String, String>>>();
		List<Map<String,String>> listOfConn =  new ArrayList<Map<String,String>>();
		try{
			AMLog.logDiscoveryInfo("Inside getConnection details from URL..");
			Properties connectionProps = (Properties)props.get("DeepDiscoveryProps");
			List<String> connectionUrl = (ArrayList<String>)connectionProps.get("JDBCConnectionUrl");
			String host = props.getProperty("IPADDRESS");
			String port = props.getProperty("port");
			for(int i=0; i<connectionUrl.size() ; i++){
				String url = connectionUrl.get(i);
				try{
					// Each URL yields the application's IP and port, the database type in monitor
					// format, the destination IP and port, the database name if present, and any
					// URL attributes. A URL that fails to parse is skipped.
					JDBCUrl jdbcUrl = new JDBCUrl(url);
					Map<String,String> jdbcMap = new HashMap<String, String>();
					jdbcMap.put("sourceIp", host);
					jdbcMap.put("sourcePort",port);
					String dbType = getResourceTypeAsPerReqFormat(jdbcUrl.getDatabaseType()) ;
					jdbcMap.put("DB_TYPE",dbType);
					String destIp = jdbcUrl.getHostIp();
					if("localhost".equalsIgnoreCase(jdbcUrl.getHostName().toLowerCase())){
						destIp = host;
					}
					jdbcMap.put("destinationIp", destIp );
					jdbcMap.put("destinationPort", Integer.toString(jdbcUrl.getPortNumber()));
					if(jdbcUrl.getDatabase()!=null){
						jdbcMap.put("DATABASE", jdbcUrl.getDatabase());
					}
					jdbcMap.putAll(jdbcUrl.getAttributes());
					listOfConn.add(jdbcMap);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			conMap.put("JDBC",listOfConn);
			valueToReturn.put("CONNECTION_DETAILS", conMap);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return valueToReturn;

	}

	public Map<String, Map<String, List<Map<String, String>>>> getJDBCConnectionDetailsAsRequiredFormat(Properties getConnProps) {
		Map<String,Map<String,List<Map<String,String>>>> valueToReturn = new HashMap<String, Map<String,List<Map<String,String>>>>();
		Map<String,List<Map<String,String>>> conMap = new HashMap<String, List<Map<String,String>>>();
		// Adjusts the collector's connection maps in place: adds source IP and port, resolves
		// destinationIp with getIp, and maps DB_TYPE to monitor format. The collector's own list
		// object goes into the result.
		List<Map<String,String>> listOfCon = (ArrayList<Map<String,String>>)((Properties)getConnProps.get("DeepDiscoveryProps")).get("JDBCConnectionDetails");
		String sIp = getConnProps.getProperty("IPADDRESS");
		String port = getConnProps.getProperty("port");
		for(Map<String,String> con : listOfCon ){
			con.put("sourceIp", sIp);
			con.put("sourcePort", port);
			String destIp = getIp(con.get("destinationIp"));
			String dbType = getResourceTypeAsPerReqFormat(con.get("DB_TYPE"));
			con.put("destinationIp", destIp);
			con.put("DB_TYPE", dbType);
		}
		conMap.put("JDBC", listOfCon);
		valueToReturn.put("CONNECTION_DETAILS", conMap);
		return valueToReturn;
	}
	public String getIp(String hostName){
		String hostIp = "";
		try{
			// Resolves a host name to its address text. An unresolvable name is returned unchanged
			// ("dbhost" stays "dbhost"). An IP literal comes back as-is, without a lookup.
			InetAddress address = InetAddress.getByName(hostName);
			hostIp = address.getHostAddress();
			return hostIp;
		}catch(UnknownHostException e){
			e.printStackTrace();
			return hostName;
		}
	}
	public boolean checkApplicationsAlreadyPresent(String ip, String port,String type, Properties extraProcessDetails) {
		boolean isAlreadyPresent = false;
		// Pre-configured types are checked by their derived resource name. Other types go through
		// NewMonitorUtil; the existing ID is read back from EXISTING-RESID and copied into
		// extraProcessDetails as ResourceId.
		type = admUtil.getResourceTypeForPreConf(type);
		boolean isPreConfMon = preConfMap.containsKey(type);
		if(isPreConfMon){
			isAlreadyPresent = checkPreConfMonitorAlreadyPresent(ip, port, type, extraProcessDetails);
		}else{
			Properties deviceProperties = new Properties();
			deviceProperties.setProperty("host", ip);  
			deviceProperties.setProperty("montype",type);
			deviceProperties.setProperty("port", port); 
			deviceProperties.put("AddedVia", "PortDiscovery");
			deviceProperties.putAll(extraProcessDetails);
			isAlreadyPresent = NewMonitorUtil.checkIfMonitorAlreadyExists(deviceProperties, type, false, false, -1, false,true);
			if(isAlreadyPresent){
				extraProcessDetails.setProperty("ResourceId",deviceProperties.getProperty("EXISTING-RESID"));
			}
		}
		return isAlreadyPresent;
	}

	public boolean checkPreConfMonitorAlreadyPresent(String ip, String port,	String type, Properties extraProcessDetails) {
		boolean isAlreadyPresent = false;
		String resourceType=type;
		// Builds the resource name the same way addPreConfMonitor does, interface_type_port or
		// interface_type_ND, so both agree on what counts as the same monitor.
		resourceType = admUtil.getResourceTypeForPreConf(resourceType);
		resourceType = getResourceTypeAsPerReqFormat(resourceType);
		String interfaceName = getDefaultInterface(ip);

		String mode = extraProcessDetails.getProperty("mode");
		String resName = "";
		if ("ND".equals(mode)) {
			resName = interfaceName + "_" + resourceType + "_ND";
		} else {
			resName = interfaceName + "_" + resourceType + "_" + port;
		}
		int id = -1;
		id = NewMonitorUtil.getResourceIdforResourceName(resourceType, resName);
		if(id !=-1){
			isAlreadyPresent = true;
		}
		return isAlreadyPresent;
	}

	public Properties addMonitorToAPM(String ip, String port, String type, Properties extraProcessDetails) {
		long resourceID = -1;
		Properties resProps = new Properties();
		try{
			// Pre-configured types are added against the host's topology node. Other types are
			// created as configurable monitors without credentials.
			type = admUtil.getResourceTypeForPreConf(type);
			boolean isPreConfMon = preConfMap.containsKey(type);
			if(isPreConfMon){
				resProps = toAddPreConfMonitor(ip, type, port, extraProcessDetails);
			}else{
				resProps = toAddConfMonitorWithNoCred(ip, type, port, extraProcessDetails);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return resProps;
	}

	public Properties toAddConfMonitorWithNoCred(String hostName, String credentialType, String port, Properties extraProcessDetails) {
		long resourceID= -1;
		Properties resProps = new Properties();
		try{
			Properties deviceProperties = new Properties();
			// Puts host, monitor type and port under the keys addConfMonitor reads.
			// extraProcessDetails, merged afterwards, can override any of them, AddedVia included.
			deviceProperties.setProperty("host", hostName);  
			deviceProperties.setProperty("montype",credentialType);
			deviceProperties.setProperty("port", port); 
			deviceProperties.put("AddedVia", "PortDiscovery");
			deviceProperties.putAll(extraProcessDetails);
			resProps = addConfMonitor(deviceProperties);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return resProps;
	}

	public Properties addConfMonitor(Properties props) {
		long resourceID = -1;
		Properties toRet = new Properties();
		try{
			// The duplicate check runs first. An existing monitor's ID comes back in
			// EXISTING-RESID and is returned with isAlreadyPresent "true".
			boolean isAlreadyPresent = NewMonitorUtil.checkIfMonitorAlreadyExists(props, props.getProperty("montype"), false,false,-1,false,true);
			AMLog.logDiscoveryInfo("Received Device properties for adding ConfMonitor:(from " + props.getProperty("AddedVia") +" ) HostName:" +props.getProperty("host") + " monType:" + 
					props.getProperty("montype") + " Port :"+ props.getProperty("port") +" isAlreadyPresent :" + isAlreadyPresent);
			if(!isAlreadyPresent){
				boolean monitorAdded = false;
				ConfCreateMoInf inf = (ConfCreateMoInf)Class.forName("com.adventnet.appmanager.server.discovery.CreateNewMo").newInstance();
				String montype = props.getProperty("montype");
				String host  = props.getProperty("host");
				String port = props.getProperty("port");
				String displayname = "";
				// The display name is host_type, or host_type_port when a port is given. Port "-1"
				// means none, so web01 with Apache-server and port 8080 gives
				// web01_Apache-server_8080.
				if(port.equalsIgnoreCase("-1")){
					displayname = host+"_"+montype;
				}else{
					displayname = host+"_"+montype+"_"+port;
				}
				props.setProperty("displayname", displayname);
				props.setProperty("dcstarted", "1");
				props.setProperty("dcsuccess", String.valueOf(true));
				// CreateNewMo is loaded by name and builds the monitor from these properties, with
				// dcstarted "1" and dcsuccess "true".
				resourceID = inf.createMo(props);
				AMLog.logDiscoveryInfo("Resource id of New Conf Monitor "+displayname+" is "+resourceID);	

				toRet.setProperty("isAlreadyPresent", "false");
				AppManagerUtil.logMonitorAdditon(String.valueOf(resourceID),"System Operation");
			}else{
				resourceID = Long.parseLong(props.getProperty("EXISTING-RESID"));
				toRet.setProperty("isAlreadyPresent", "true");
			}
			toRet.setProperty("resourceID", resourceID +"");
		}catch(Exception e){
			e.printStackTrace();
		}
		return toRet;
	}
	public ObjectContent[] getObjectContentFromVIWebService(VimPortType vimService , String esx_host_address, String resourceName,Map vmwareEntityProps, boolean isESXAPI) throws InvalidLogin, RemoteException,Exception{
		// Builds a property filter for the properties listed in vmwareEntityProps, starting at the
		// host's root folder, or at the named resource's when not using the ESX API. All of them
		// are retrieved in one property-collector call.
		TraversalSpecBuilder tSpecBuilder = new TraversalSpecBuilder(vmwareEntityProps);
		if(isESXAPI){
			tSpecBuilder.setObjectRef(VMWareAPIUtil.getRootFolderRef(esx_host_address));
		}else{
			tSpecBuilder.setObjectRef(VMWareAPIUtil.getRootFolderRef(esx_host_address,resourceName));
		}
		PropertyFilterSpec pfSpec = tSpecBuilder.constructPropFilterSpec();
		ManagedObjectReference propCollectorRef = VMWareAPIUtil.getPropCollectorRef(esx_host_address);
		ObjectContent[] oc =null;
		oc = vimService.retrieveProperties(propCollectorRef, new PropertyFilterSpec[] {pfSpec});
		return oc;
	}

	public Map getObjectProps(ObjectContent oc){
		Map objectProps = new HashMap();
		// Flattens an ObjectContent into a map keyed by lower-cased type plus property name.
		// HostSystem's vm property becomes hostsystem.vm, the key getVMMOs reads.
		Object[] propSet = oc.getPropSet();		
	
		int len = propSet.length;
		String objectType = oc.getObj().getType();
		String entityName = objectType.toLowerCase()+".";
		for(int j=0;j<len;j++ ){
			String propName = oc.propSet[j].name;
			Object val = oc.propSet[j].val;
		    propName = entityName + propName;
			objectProps.put(propName, val);
		}
		return objectProps;
	}
	public VimPortType getVimService(String esx_host_address, String port, String userName, String password,boolean val)throws InvalidLogin, MalformedURLException, RemoteException,Exception{
		// Passes a null sslVersion; sessions come from the shared VMWareSessionHandler.
		return getVimService(esx_host_address, port, userName, password, null, val);
	}

	public VimPortType getVimService(String esx_host_address, String port, String userName, String password,String sslVersion, boolean val)throws InvalidLogin, MalformedURLException, RemoteException,Exception{
		VimPortType vimService = null;
		VMWareSessionHandler sessionMgr = VMWareSessionHandler.getInstance();
		vimService = sessionMgr.getVimService(esx_host_address, port, userName, password,sslVersion,val);
		return vimService;
	}
	public ManagedEntity[] getVMMOs(Map objectProps, String esx_host_address){
		VMWareSessionHandler sessionMgr = VMWareSessionHandler.getInstance();
		// Reads hostsystem.vm from getObjectProps output and turns its references into managed
		// entities over the cached connection for the host. A map without that key throws
		// NullPointerException.
		ArrayOfManagedObjectReference vmRefArray = ( ArrayOfManagedObjectReference ) objectProps.get("hostsystem.vm");
		ManagedObjectReference[] vmMORArray = vmRefArray.getManagedObjectReference();
		ServerConnection sc = sessionMgr.getServerConnection(esx_host_address);
		ManagedEntity[] vmMOS = MorUtil.createManagedEntities(sc,vmMORArray);
		return vmMOS;
	}

	public String isExistHAI(String displayName, String vHost) {
		String existingHAID = null;
		PreparedStatement ps = null;
		try{
			// First looks for an HAI resource named displayName, then for a resource linked to the
			// vCenter host in AM_VCENTER_ARGS. Returns the first ID found as text, or null.
			ps = AMConnectionPool.getPreparedStatement("select AM_ManagedObject.RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME=? and AM_ManagedObject.TYPE='HAI' ");
			ps.setString(1,displayName);
			ArrayList existingLists = DBUtil.getRows(ps);
			if (existingLists != null && existingLists.size() > 0) {
				ArrayList list = (ArrayList) existingLists.get(0);
				existingHAID = (String) list.get(0);
			}
			if(existingHAID==null){
				ps = AMConnectionPool.getPreparedStatement("select mo.RESOURCEID from AM_VCENTER_ARGS as vc, AM_ManagedObject as mo where HOSTNAME=?  and vc.RESID=mo.RESOURCEID");
				ps.setString(1,vHost);
				existingLists = DBUtil.getRows(ps);
				if (existingLists != null && existingLists.size() > 0) {
					ArrayList list = (ArrayList) existingLists.get(0);
					existingHAID = (String) list.get(0);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
		return existingHAID;
	}

	public int createVCenterHAI(String displayName, String description){
		return createVCenterHAI(displayName, description, false);
	}
	public int createVCenterHAI(String displayName, String description, boolean isADDMDiscovery){
		int vchaid = -1;
		try{
			AMManagedObject amrobj = null;
			amrobj = MGUtil.createManagedApplication(displayName, null, description, "admin", null, null, false, 3);
			// The business-view cache is cleared except during ADDM discovery.
			if(!isADDMDiscovery){
				DBUtil.deleteBussinessViewCache();
			}
			if(amrobj != null){
				vchaid = amrobj.getRESOURCEID();
				try{
					AMConnectionPool cp = AMConnectionPool.getInstance();
					// Seeds one AM_MinMaxAvgData row for the new group at the current time, with
					// the fixed attribute, duration and zero values shown.
					cp.executeUpdateStmt("insert into AM_MinMaxAvgData (ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT) values('"+System.currentTimeMillis()+"', '"+vchaid+"', '-1','17','0','0','0','1')");
				}catch(Exception exp){
					exp.printStackTrace();
				}	
				try{
					int loc = -1;
					String query;
					
					// Stores location -1 for the new group.
					query = "insert into AM_GMapCountryResourceRel values(" + vchaid + "," + loc + ")";
	                AMLog.debug(query);
	                AMConnectionPool.executeUpdateStmt(query);
	                AMLog.debug("***************Associated the location. Location ID " + loc);
				}catch(NumberFormatException e){
					AMLog.debug("***************No location or Invalid location specified.");
				} 
				catch(Exception ee){
					ee.printStackTrace();
				}
			}	
		}catch(Exception e){
			e.printStackTrace();
		}
		return vchaid;
	}

	public Map getVMDetails(ManagedEntity[] vmMOS)
	{
		Map toReturnMap = new HashMap();
		Map vmDetMap = null;
		String uuid ="";
		List<String> nameList = new ArrayList<String>();
		StringBuffer toReturn = new  StringBuffer();
		// Builds a text block between childresource start and end markers, with the header
		// "Resource Name|Display Name|Monitor VMS" and one pipe-separated line per running VM,
		// plus a details map keyed by VM name.
		toReturn.append(new String("<--childresource VirtualMachine starts-->"+"\n"));
		toReturn.append("Resource Name|Display Name|Monitor VMS\n");
		int numOfRunningVMs = 0;
		for (ManagedEntity eachVMEntity : vmMOS) {
			vmDetMap = new HashMap();
			VirtualMachine eachVM = (VirtualMachine)eachVMEntity;
			AMLog.logDiscoveryInfo("VMNAME===>>>"+eachVM.getName()+" Status===>>>"+eachVM.getGuest().getGuestState());
			// Only VMs whose guest state is "running" are listed and counted; others are skipped.
			if(eachVM.getGuest().getGuestState().equals("running"))
			{
				numOfRunningVMs++;
				try
				{
					uuid = eachVM.getConfig().getUuid();
					String instanceUUID=eachVM.getConfig().getInstanceUuid();
					// With both uuid and instanceUuid, VMWareAPIUtil derives the resource name.
					// Otherwise the VM name fills both columns and is used as VMUUID.
					if ((uuid!=null) && (instanceUUID!=null)) {
						toReturn.append(VMWareAPIUtil.getVMResourceName(uuid, instanceUUID)+"|"+eachVM.getName()+ "|" + "true");
					} else {
						uuid = eachVM.getName();
						toReturn.append(eachVM.getName()+"|"+eachVM.getName()+ "|" + "true");
					}
					toReturn.append("\n");
				}
				catch(Exception ee)
				{
					ee.printStackTrace();
				}
				vmDetMap.put("ipAddress",eachVM.getGuest().getIpAddress());
				vmDetMap.put("deviceType",eachVM.getGuest().getGuestFullName());
				vmDetMap.put("status",eachVM.getGuest().getGuestState());
				vmDetMap.put("VMUUID",uuid);
				toReturnMap.put(eachVM.getName(), vmDetMap);
				nameList.add(eachVM.getName());
			}
		}
		toReturn.append(new String("<--childresource VirtualMachine ends-->"+"\n"));
		// The summary keys outputCommand, vmCount and VMList share the map with the VM-name keys.
		toReturnMap.put("outputCommand", toReturn.toString());
		toReturnMap.put("vmCount",numOfRunningVMs);
		toReturnMap.put("VMList",nameList);
		return toReturnMap;
	}

	public LinkedHashMap<String, ArrayList<HashMap<String, String>>> getESXHosts(String vHost,String vPort, String userName, String passWord, String sslVersion) 
	{
		// Fetches the vCenter inventory and returns its InventoryData entry, an ordered map from
		// keys to lists of element maps.
		VCenterDataCollector vCenterDC = new VCenterDataCollector(vHost, vPort,userName,passWord,sslVersion);
		HashMap<String, Object> inventoryData = vCenterDC.fetchInventory();
		LinkedHashMap<String, ArrayList<HashMap<String, String>>>inventoryList = (LinkedHashMap<String, ArrayList<HashMap<String, String>>>) inventoryData.get("InventoryData");
		return inventoryList;
	}

	public Map getBaseTypeDetailsForHost(String type)
	{
		Map baseTypeDetails = new HashMap();
		PreparedStatement ps = null;
		ResultSet basetypedescset = null;
		try{
			// Reads the monitor type row by name: type ID, output delimiter, created flag,
			// collector type and class, and base type. An unknown type gives an empty map.
			ps = AMConnectionPool.getPreparedStatement("select * from AM_MONITOR_TYPES where TYPENAME=?");
			ps.setString(1 ,type);
			basetypedescset = AMConnectionPool.executeQuery(ps);
			if(basetypedescset.next())
			{
				baseTypeDetails.put("baseId",basetypedescset.getInt("TYPEID"));
				baseTypeDetails.put("delimiter",basetypedescset.getString("OPDELIMITER"));
				baseTypeDetails.put("amCreated",basetypedescset.getString("AMCREATED"));
				baseTypeDetails.put("dcType",basetypedescset.getString("DCTYPE"));
				baseTypeDetails.put("dcClass",basetypedescset.getString("DCCLASS"));
				baseTypeDetails.put("baseType",basetypedescset.getString("BASETYPE"));
			}
		}catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSetandPrepStmt(basetypedescset,ps);
		}
		return baseTypeDetails;
	}

	public int addESXHost(String hostName, String hostType, boolean isHostDCviaVC)
	{
		AMLog.logDiscoveryInfo("Inside addESXHost==>>"+hostName);
		int esxResId = -1;
		// When host data is collected through vCenter, mocreate gets the extra argument 2;
		// otherwise the four-argument form is used.
		if(isHostDCviaVC){
			esxResId = NewMonitorUtil.mocreate(hostName,hostName,hostType,-1,2);
		}else{
			esxResId = NewMonitorUtil.mocreate(hostName,hostName,hostType,-1);
		}
		return esxResId;
	}
	public static int addESXHostMonitor(Properties monitorProps) {
		// Creates an ESX host monitor through CreateNewMo. Unless the caller set them, it has no
		// credential-manager credential (cmValue -1) and dcstarted "2". Returns -1 when the class
		// can't be loaded or instantiated.
		int resourceid = -1;
		String monitorType = "VMWare ESX/ESXi";
		monitorProps.setProperty("montype", monitorType);
		monitorProps.setProperty("dcsuccess", String.valueOf(true));
		monitorProps.setProperty("UUIDMigration", "false");
		if (!monitorProps.containsKey("CredentialDetails")) {
			monitorProps.setProperty("CredentialDetails", "nocm");
			monitorProps.setProperty("cmValue", "-1");
		}
		if (!monitorProps.containsKey("dcstarted")) {
			monitorProps.setProperty("dcstarted", "2");
		}
		try {
			ConfCreateMoInf confObj = (ConfCreateMoInf) Class.forName("com.adventnet.appmanager.server.discovery.CreateNewMo").newInstance();
			resourceid = confObj.createMo(monitorProps);
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
			e.printStackTrace();
		}	
		return resourceid;
	}

	public void insertHostDetailsInAMScriptArgsTable(int esxResId, String hostName, int poll_interval) {
		PreparedStatement ps = null;
		try {
			// Registers the host in AM_ScriptArgs with the host name as script and display name,
			// "=" as output delimiter, timeout 120 and the given poll interval; the other text
			// columns are empty.
			ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_ScriptArgs(resourceid,scriptname,arguements,opfile,opdelimiter,timeout,mode,displayname,pollinterval,serversite,executiondirectory,serverpath) values (?,?,?,?,?,?,?,?,?,?,?,?)");
			ps.setInt(1, esxResId);
			ps.setString(2, hostName);
			ps.setString(3,"");
			ps.setString(4,"");
			ps.setString(5,"=");
			ps.setInt(6,120);
			ps.setString(7, "");  //No I18N
			ps.setString(8,hostName);
			ps.setInt(9,poll_interval);
			ps.setString(10,"");  //No I18N
			ps.setString(11,"");  //No I18N
			ps.setString(12,"");  //No I18N
			ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	public void addDependentAttributesForESXType(String esxHostType, int esxResId)
	{
		AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
		try
		{
			// Copies the dependent-attribute setup of the host type's resource group to the new
			// host, using the first resource ID returned for that group.
			String group = Constants.getResgroupForResourceType(esxHostType);
			if (group != null)
			{
				Long[] resourceIds = DBUtil.getResourceIdForType(new String[] {group});
				adder.addDependentAttributes(resourceIds[0].intValue(), esxResId);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void insertingVCenterArgs(Properties params)
	{
		// All listed keys must be present. These reads run before the try block, so a missing
		// value throws NullPointerException to the caller.
		int vchaid = Integer.parseInt(params.getProperty("vchaid").toString());
		int vPort = Integer.parseInt(params.getProperty("vPort").toString());
		int poll_interval = Integer.parseInt(params.getProperty("poll_interval").toString());
		int discoverAndMonitorVM=Integer.parseInt(params.getProperty("discoverAndMonitorVM").toString());
		String vHost = params.getProperty("vHost").toString();
		String userName = params.getProperty("userName").toString();
		String passWord = params.getProperty("password").toString();
		String sslVersion = params.getProperty("sslVersion").toString();
		String discFilterRegex = params.getProperty("discFilterRegex").toString();
		boolean isHostDCviaVC = Boolean.parseBoolean(params.getProperty("isHostDCviaVC").toString());
		AMConnectionPool.getInstance();
		// The password column is wrapped by DBQueryUtil.encodetoBytes and bound as the password's
		// bytes. Values are positional.
		String qry = "insert into AM_VCENTER_ARGS values(?,?,?,?,"+DBQueryUtil.encodetoBytes("?")+",?,?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement(qry);
			ps.setInt(1, vchaid);
			ps.setString(2, vHost);
			ps.setInt(3, vPort);
			ps.setString(4, userName);
			ps.setBytes(5, passWord.getBytes());
			ps.setInt(6, poll_interval);
			// isHostDCviaVC is stored as 1 or 0.
			if (isHostDCviaVC) {
				ps.setInt(7, 1);
			}
			else {
				ps.setInt(7, 0);
			}
			ps.setInt(8, discoverAndMonitorVM);
			ps.setString(9, sslVersion);
			ps.setString(10, discFilterRegex);
			ps.executeUpdate();
		}catch(Exception exc) {
			exc.printStackTrace();
		}finally {
			try {ps.close();}catch(Exception e) {}
		}
	}

	public void scheduleDCForVCenterHAI(int vchaid, String displayName) {
		scheduleDCForVCenterHAI(vchaid, displayName, 0); 
	}
	
	public void scheduleDCForVCenterHAI(int vchaid, String displayName, int pollIntervalInSeconds) {
		AM_KeyValueDataCollector amkv = new AM_KeyValueDataCollector(String.valueOf(vchaid),displayName,"vcenter");
		if(amkv != null){
			// Schedules the vCenter key-value collector on KeyValue_Monitor after
			// pollIntervalInSeconds: 0 runs it at once, 300 runs it 300000 ms from now. It is
			// registered in AMScriptProcess.resid_instance under the group ID.
			Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, (System.currentTimeMillis() + (pollIntervalInSeconds*1000)));
			AMScriptProcess.resid_instance.put(String.valueOf(vchaid),amkv);
		}
	}

	public void scheduleDCForHost(Map<String, String> esxHostDetails, boolean isHostDCviaVC) {

		AM_KeyValueDataCollector amkv = null;
		String hostName = esxHostDetails.get("HostName");
		String hostType = esxHostDetails.get("HostType");
		String resourceid = esxHostDetails.get("resourceid");
		String baseType = esxHostDetails.get("baseType");
		// baseId must be numeric; every value comes from the caller's map.
		int baseId = Integer.parseInt(esxHostDetails.get("baseId"));
		String amcreated = esxHostDetails.get("amcreated");
		String dcClass = esxHostDetails.get("dcClass");
		String dcType = esxHostDetails.get("dcType");
		Properties p = DataCollectionControllerUtil.getAttributeProps(hostType);
		if (isHostDCviaVC)
		{
			// With vCenter-based collection, DCSTARTED becomes '2' locally and in the replay file,
			// and the collector gets the matching extra argument 2.
			String q2 = "update AM_ManagedObject set DCSTARTED='2' where RESOURCEID="+resourceid;
			try
			{
				AMConnectionPool.executeUpdateStmt(q2);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
			EnterpriseUtil.addUpdateQueryToFile(q2);
			amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid), hostName, hostType, baseType, baseId, p, amcreated, dcClass, dcType, 2);
		}
		else
		{
			amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid),hostName,hostType,baseType,baseId,p,amcreated,dcClass,dcType);
		}
		// The first collection runs right away. Registering under the resource ID replaces any
		// earlier collector for that ID.
		Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis());
		AMScriptProcess.resid_instance.put(String.valueOf(resourceid),amkv);
	}

	public static Properties checkVCAuthentication(Properties props){
		Properties authresult=new Properties();
		// Starts with the authentication-failed message; each failure type below replaces it with
		// a more specific localized text.
		String availmess=FormatUtil.getString("am.vm.discovery.errormsg.authfail");
		String authentication="failed";
		String vcenterHost=props.getProperty("HostName");
		String port=props.getProperty("Port");
		String userName=props.getProperty("UserName");
		String password=props.getProperty("Password");
		String sslVersion=props.getProperty("sslVersion");
		String discoveryRegPattern=props.getProperty("discFilterRegex","");
		int discoverVM=Integer.parseInt(props.getProperty("discoverVM","0"));
		try{
			AMLog.debug("checkVCAuthentication :: Vcenter Hostname ==> "+vcenterHost+" SSL Version==>"+sslVersion);
			// An sslVersion outside sslProtocols is rejected before any connection with a marker
			// exception, which the catch below maps to the valid-selection message.
			if(sslVersion==null || !sslProtocols.contains(sslVersion)){
				throw new Exception("empty protocol");
			}
			VimPortType vimService = VMWareSessionHandler.getInstance().getVimService(vcenterHost, port, userName, password, sslVersion, true);
			if(vimService!=null) {
				availmess=FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
				authentication = "passed";
				// A successful login still fails when the endpoint does not report the vCenter
				// API.
				boolean isVCAPI=VMWareAPIUtil.isVCAPI(vcenterHost);
				if(!isVCAPI){
					authentication = "failed";
					availmess=FormatUtil.getString("am.webclient.vc.discovery.errormsg.apitypefailure");
				}
		    }
		}catch(InvalidLogin ee){
			availmess=FormatUtil.getString("am.vm.discovery.errormsg.inavalidusername");
			 ee.printStackTrace();
		}catch(RemoteException ee){
			// An SSLHandshakeException in the remote error is reported as a protocol problem;
			// other remote errors are reported as a host problem.
			if(ee.getMessage()!=null && ee.getMessage().contains("SSLHandshakeException")){
				availmess=FormatUtil.getString("am.vm.discovery.errormsg.sslhandshake.protocolissue");
			}else{
				availmess=FormatUtil.getString("am.vm.discovery.errormsg.hostissue");
			}
			 ee.printStackTrace();
		}catch(MalformedURLException ee){
			availmess=FormatUtil.getString("am.vm.discovery.errormsg.inavalidport");
			 ee.printStackTrace();
		}catch(Exception ee){
			if(ee.getMessage()!=null && ee.getMessage().contains("empty protocol")){
				availmess=FormatUtil.getString("am.webclient.sslcert.validselection.errmsg");
			}
			AMLog.debug("Exception ==========> "+ee.toString());
			ee.printStackTrace();
		}
		
		/* Perform RegEx Pattern Validation */
		DiscoveryFilters discfilter=null;
		// The VM-name filter is validated only after a passing login, when discoverVM is 1 or 2
		// and the pattern is not empty. An invalid pattern turns the result into failed with the
		// filter's error message.
		if("passed".equalsIgnoreCase(authentication) && (discoverVM ==1 || discoverVM ==2) && discoveryRegPattern.length()>0){
			List<String> discoveryArguments = new ArrayList<String>();
			discoveryArguments.add("VIRTUALMACHINE_NAME");
			discfilter = new DiscoveryFilters(discoveryRegPattern, discoveryArguments);
			Properties filterProps=discfilter.isValidRegexPattern();
			String status=filterProps.getProperty("Status");
			if("failed".equalsIgnoreCase(status)){
				authentication="failed";
				availmess=FormatUtil.getString(filterProps.getProperty("ErrorMessage"))+"\n";
			}
		}
		
		authresult.setProperty("authentication",authentication);
		authresult.setProperty("error", availmess);
	return authresult;
  }

	public void deleteEsxDoNotDiscoverVMS(int esxResId, int baseid)
	{
		AMConnectionPool.getInstance();
		// Deletes the host's row from the per-type table AM_ARGS_<baseid>, e.g. AM_ARGS_12, and
		// mirrors the delete to the replay file.
		String qry = "delete from AM_ARGS_"+baseid+" where RESOURCEID="+esxResId;
		try
		{
			AMConnectionPool.executeUpdateStmt(qry);
			EnterpriseUtil.addUpdateQueryToFile(qry);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
	}

	public static void insertArgumentsforResource(String hostname,String port,String username,
			String password, int resourceid, int baseid, int discoverVM)
	{
		// Overload without sslVersion; the version is stored as null.
		insertArgumentsforResource(hostname, port, username, password, null, resourceid, baseid, discoverVM);
	}
	
	public static void insertArgumentsforResource(String hostname,String port,String username,
			String password, String sslVersion, int resourceid, int baseid, int discoverVM)
	{
		Properties param = new Properties();
		PreparedStatement ps = null;
		try{
			String adminQuery = null;
			// PostgreSQL needs the mixed-case column names quoted. The local insert binds the
			// encoded password; the replay statement leaves the password column out and quotes
			// each text value with quoteLiteral.
			if(DBQueryUtil.isPgsql()){
				ps = AMConnectionPool.getPreparedStatement("insert into AM_ARGS_"+baseid+" (RESOURCEID,\"HostName\",\"Port\",\"UserName\",\"Password\",\"AddVMS\",\"version\") values(?, ?, ?, ?,"+DBQueryUtil.encode("?")+", ?, ?)");
				adminQuery = "insert into AM_ARGS_"+baseid+" (RESOURCEID,\"HostName\",\"Port\",\"UserName\",\"AddVMS\",\"version\") values(" + resourceid + ",'" + quoteLiteral(hostname) + "','"+ quoteLiteral(port) + "','"+ quoteLiteral(username) + "','"+ discoverVM + "','"+ quoteLiteral(sslVersion) + "')";
			}else{
				ps = AMConnectionPool.getPreparedStatement("insert into AM_ARGS_"+baseid+" (RESOURCEID,HostName,Port,UserName,Password,AddVMS,version) values(?, ?, ?, ?,"+DBQueryUtil.encode("?")+", ?, ?)");
				adminQuery = "insert into AM_ARGS_"+baseid+" (RESOURCEID,HostName,Port,UserName,AddVMS,version) values(" + resourceid + ",'" + quoteLiteral(hostname) + "','"+ quoteLiteral(port) + "','"+ quoteLiteral(username) + "','"+ discoverVM + "','"+ quoteLiteral(sslVersion) + "')";
			}
			ps.setLong(1,resourceid);
			ps.setString(2,hostname);
			// port must parse as an int, or the insert is skipped.
			ps.setInt(3,Integer.valueOf(port));
			ps.setString(4,username);
			ps.setString(5,password);
			ps.setInt(6,discoverVM);
			ps.setString(7, sslVersion);
			ps.executeUpdate();
			EnterpriseUtil.addUpdateQueryToFile(adminQuery);
			
			// Types that use consecutive-poll settings get a poll-count row for the resource.
			if(ConfMonitorUtil.getInstance().checkMonitorTypewithConsecutivePoll(baseid)){
				ConfMonitorUtil.getInstance().insertConsecutivePollCountforMonitor(baseid,resourceid);
			}
			
			String montype = NewMonitorUtil.getMonitorType(baseid);
			// When the monitor type has a host column, host name resolution starts for the new
			// resource.
			if(ConfMonitorConfiguration.getInstance().isHostAvailable(montype)){
				ConfMonitorConfiguration.getInstance().getColumnNameUsedForHost(montype);
				AMLog.debug("DiscoveryUtil : insertArgumentsforResource : Resolving host called for monitor "+montype+" with resourceid "+resourceid+" and host "+hostname);
				AppManagerInetAddress.getInstance().initHostResolving(hostname, resourceid,true);
			}
			else {
				AMLog.debug("DiscoveryUtil : insertArgumentsforResource : Host not available for monitor "+montype+" with resourceid "+resourceid);
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	private static String quoteLiteral(String value) {
		// Doubles single quotes for an SQL literal, so O'Neil becomes O''Neil; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Maps each inventory element's UUID to the group ID created for it during ADDM discovery. It
	 * is an instance field and is not shared between instances.
	 */
	Hashtable uuidVschild = new Hashtable();
	
	public void setParentIDSForADDM(String uuid,int chid){
		uuidVschild.put(uuid, chid);
	}
	
	public Hashtable getUuidVsChild(){
		return uuidVschild;
	}
	
	
	public Hashtable handleParentElementTypes(int vchaid, String displayname, Hashtable parentIDs,HashMap inventoryElement) {
		// Overload for non-ADDM callers.
		return handleParentElementTypes(vchaid,displayname,parentIDs,inventoryElement,false);
	}
		
	/** 
	 * Creating the ResourcePool types + DataCenter Types + Compute Cluster 
	 * @param vchaid
	 * @param displayname
	 * @param parentIDs
	 * @param inventoryElement
     * @return
     */
	public Hashtable handleParentElementTypes(int vchaid, String displayname, Hashtable parentIDs,HashMap inventoryElement,boolean isADDMDiscovery) {
		// NAME, PARENT and UUID are trimmed and must be present; a missing one throws
		// NullPointerException.
		String elementName 		= ((String)inventoryElement.get("NAME")).trim();
		String elementType 		= (String)inventoryElement.get("TYPE");
		String elementParent 	= ((String)inventoryElement.get("PARENT")).trim();
		String elementParentType= (String)inventoryElement.get("PARENTTYPE");
		String uuid = ((String)inventoryElement.get("UUID")).trim();
		
		// Default sub-group type "1009" goes with the datacenter description. "1010" is used for
		// clusters and "1012" for resource pools.
		int parentID 	= vchaid;
		String gType 	= "1009";
		String desc		= "Datacenter in Virtual Infrastructure "+displayname;

		AMLog.debug("DiscoveryUtil -- Creating elements for vcenter -- "+vchaid+" element name: "+elementName);
		
		// checking for the parent id
		if(parentIDs.get(elementParent)!=null){
			// When the parent has already been created, the new group goes under it, so parents
			// must be processed before their children. Otherwise it falls back to the vCenter
			// group.
			parentID = (Integer)parentIDs.get(elementParent);
		} 
		
		if(elementType.equals("ClusterComputeResource")) { 
			gType = "1010";
			desc="Cluster in Datacenter "+elementParent;
		} else if(elementType.equals("ResourcePool")) {
			gType = "1012";
			desc="Resource Pool in Cluster "+elementParent;
		} 
	
		HashMap hashmap1 = new HashMap();
		hashmap1.put("name", elementName);	//Name of the resource
		hashmap1.put("description", desc);
		hashmap1.put("locationid", "-1");
		hashmap1.put("haid", String.valueOf(parentID));
		hashmap1.put("selectedowners_list",new String[0]); 
		hashmap1.put("subGroupType", gType);
		hashmap1.put("resourcename", uuid);

		int chID = createSubGroup(hashmap1,isADDMDiscovery); //returns the res id of the child
		// Recorded by UUID, so a child whose PARENT holds this UUID finds its group.
		parentIDs.put(uuid,chID);
		if(isADDMDiscovery){
			setParentIDSForADDM(uuid,chID);
		}
		
		// Clusters also get a dashboard; a failure there is logged and the group stays.
		if("1010".equals(gType)){
			try{
				DashboardUtil.createVMWareClusterDashboard(chID,elementName);
			}catch(Exception ee) {
				ee.printStackTrace();
			}
		}
		return parentIDs;
	}
	
	
	public int createSubGroup(HashMap hashmap) {
		// Non-ADDM overload, delegating to ADMUtil.
		int subhaid = createSubGroup(hashmap,false);
		return subhaid;
	}

	public int createSubGroup(HashMap hashmap,boolean isADDMDiscovery) {
		return admUtil.createSubGroup(hashmap,isADDMDiscovery); 
	}
	
	public int updateManagedApplicationResources(String applicationname, String displayname, String[] resourcesArg, String pollinterval, Vector vect) throws SQLException {
		String[] tempArray = {applicationname};
		// Single-name wrapper that returns the first result.
		int[] result = updateManagedApplicationResources(tempArray, displayname, resourcesArg, pollinterval, vect);
		return result[0];
	}

	public int[] updateManagedApplicationResources(String[] applicationname, String displayname, String[] resourcesArg, String pollinterval, Vector vect) throws SQLException {
		// Returns one result per name. Each is -1 unless CreateNewMo updated it. Null, empty or
		// "-" names are skipped and stay -1, and an exception leaves the remaining entries at -1.
		if(applicationname == null || applicationname.length == 0) {
			int[] results = {-1};
			return results;
		}
		int[] results = new int[applicationname.length];
		for(int i=0;i<results.length;i++) {
			results[i] = -1;
		}
		try{
			CreateNewMo newMo = new CreateNewMo();
			for(int j=0;j<applicationname.length;j++) {
				if(applicationname[j] == null || applicationname[j].length() == 0 || applicationname[j].equals("-")) {
					continue;
				}
				results[j] = newMo.updateManagedApplicationResources(applicationname[j], displayname, resourcesArg, pollinterval, vect);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return results;
	}
	
	public String createGroup(String haid,String applicationName,String resourcename,
		String description,String mgtype,String locationID,String[] owner) throws Exception
	{
		// Non-ADDM overload.
		return createGroup(haid,applicationName,resourcename,description,mgtype,locationID,owner,false);
	}
	
	
	public String createGroup(String haid,String applicationName,String resourcename,
			String description,String mgtype,String locationID,String[] owner,boolean isADDMDiscovery) throws Exception
	{
		return admUtil.createGroup(haid,applicationName,resourcename,description,mgtype,locationID,owner,isADDMDiscovery);
	}
	
	public void insertDiscoveredDevicesInfo(Properties props) {
		String ipAddress = props.getProperty("ipAddress");
		String deviceName = props.getProperty("deviceName");
		String status = props.getProperty("status");
		String imgPath = props.getProperty("imgPath");
		// Inserts a fully known device row, unlike the placeholders from
		// populateDiscoveredDevicesInfo. discoveryID and resourceID may be any objects whose text
		// is a number; insertVMEntriesForADDM stores a Long and an Integer.
		long discoveryID = Long.parseLong(props.get("discoveryID").toString());
		long resourceID = Long.parseLong(props.get("resourceID").toString());

		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("insert into DISCOVEREDDEVICESINFO (DISCOVERYID,IPADDRESS,DEVICENAME,RESOURCEID,STATUS,IMAGEPATH,MODTIME) values(?,?,?,?,?,?,?)");
			ps.setLong(1,discoveryID);
			ps.setString(2,ipAddress);
			ps.setString(3,deviceName);
			ps.setLong(4,resourceID);
			ps.setString(5,status);
			ps.setString(6,imgPath);
			ps.setLong(7,System.currentTimeMillis());
			AMConnectionPool.executeUpdateStmt(ps);
			AMLog.logDiscoveryInfo("VMDiscovery:: "+deviceName+" Added in DISCOVEREDDEVICESINFO table");
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	public Map<String,List> getEsxVmServicesMap(Map<String,String> vmIPVsEsxName, Map<String,List> esxVmServicesMap, Map<String,List<String>> vmVsServiceMap){
		// For each VM address, places its service list in the VM map at slot 3 of its host's
		// details. The host map is changed in place and returned. A VM whose host has no entry
		// throws NullPointerException.
		for(Map.Entry<String, String> entry :vmIPVsEsxName.entrySet()){
			String vmIpAdd = entry.getKey(); // VM IP Address 
			String esxName = entry.getValue(); // ESX Host name
			
			List esxDetails = esxVmServicesMap.get(esxName);
			List<String> vmServiceList = vmVsServiceMap.get(vmIpAdd);
			Map<String, List<String>> vmVsServicesMap = (Map) esxDetails.get(3); // 4th position holds the VM vs services map
			
			vmVsServicesMap.put(vmIpAdd, vmServiceList);
		}
		return esxVmServicesMap;
	}
	
	public Map<String, List<Integer>> getESXHostVMMapping(String discoveryId){
		Map<String, List<Integer>> esxHostVsVmMap = new HashMap<String, List<Integer>>();
		List<Integer> vmList = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		String esx_ip = null;
		try{
			// Groups VM resource IDs by the host address they were recorded under, using the
			// VirtualMachine service rows.
			String query = "select IPADDRESS,SERVICE_RESID from DISCOVEREDSERVICESINFO where SERVICENAME='VirtualMachine' and DISCOVERYID=?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, discoveryId);
			rs = ps.executeQuery();
			while(rs.next()){
				esx_ip = rs.getString("IPADDRESS");
				vmList = esxHostVsVmMap.get(esx_ip);
				if(vmList == null){
					vmList = new ArrayList<Integer>();
					esxHostVsVmMap.put(esx_ip,vmList);
				}
				vmList.add(rs.getInt("SERVICE_RESID"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		AMLog.logDiscoveryInfo("EsxHost VMs Mapping ==>>"+esxHostVsVmMap);
		return esxHostVsVmMap;
	}




    //Get Old netstat info related to discoveryID and moves it to history table

    //Compares netstat info bet current discoveryID and old discoveryIDs

    //If netstat info exist, compare them and returns new and removed connections

    //Connections Map ==> NewConnections=>Set of New connections detected,RemovedConnections-->set of Removed Connections

    public Properties compareConnectionDetails(long discoveryId,long endTime,String discoveryName)
    {
        // A connection is the unordered pair {source app ID, destination app ID}, held as a
        // Set<Long>, so direction is ignored: 5 to 9 and 9 to 5 count as one.
        Properties toRet=new Properties();
        ResultSet rs=null;
        ResultSet ipResultSet=null;
        Set<String> IPSetFromNewNetStat=new HashSet();
        Set<Set<Long>> oldConnectionsSet=new HashSet<Set<Long>>(); //Old
        Set<Set<Long>> newConnectionsSet=new HashSet<Set<Long>>();
        Set<Set<Long>> newConnections=new HashSet<Set<Long>>();
        Set<Set<Long>> removedConnections=new HashSet<Set<Long>>();
        Set<Long> conDetails=null;
        Map<String,Set<Set<Long>>> connMap=new HashMap();
        String sourceIP="";
        // The current run is identified by the start time synctable recorded for this discovery.
        // Rows with that start time are current; other rows are from earlier runs.
        long discoveryStartTime=synctable.getDiscoveryStartTimeForDiscId(discoveryId);
        try
        {
            long connStartTime=System.currentTimeMillis();
            AMLog.logDiscoveryInfo("Inside compare API Called START "+discoveryId);
            // Addresses scanned in this run. An earlier connection counts as removed only if its
            // source host was scanned again, so hosts missed in this run don't make their
            // connections look removed.
            String ipQuery="select SOURCEIP from ADMDISCOVERYINFO where DISCOVERYID="+discoveryId+" and DISCOVERYSTARTTIME="+discoveryStartTime+" and SOURCEAPPID!='-1' and DESTINATIONAPPID!='-1'";
            ipResultSet=AMConnectionPool.executeQueryStmt(ipQuery);
            while(ipResultSet.next())
            {
                IPSetFromNewNetStat.add(ipResultSet.getString("SOURCEIP"));
            }
            // Current rows may belong to other discoveries that share this start time; earlier
            // rows come from this discovery only. Rows with -1 on either app side are ignored.
            String query="select SOURCEIP,SOURCEAPPID,DESTINATIONAPPID,DISCOVERYSTARTTIME from ADMDISCOVERYINFO where ((DISCOVERYID!="+discoveryId+" and DISCOVERYSTARTTIME='"+discoveryStartTime+"') or DISCOVERYID="+discoveryId+") and SOURCEAPPID!='-1' and DESTINATIONAPPID!='-1'";
            AMLog.logDiscoveryInfo("Getting connections info to find new & removed connections:==>"+query);
            rs=AMConnectionPool.executeQueryStmt(query);
            while(rs.next())
            {
                conDetails=new HashSet<Long>();
                long discoveryStartTimeFromDB=rs.getLong("DISCOVERYSTARTTIME");
                sourceIP=rs.getString("SOURCEIP");
                conDetails.add(rs.getLong("SOURCEAPPID"));
                conDetails.add(rs.getLong("DESTINATIONAPPID"));
                if(discoveryStartTimeFromDB==discoveryStartTime)
                {
                    newConnectionsSet.add(conDetails);
                }
                else
                {
                    if(IPSetFromNewNetStat.contains(sourceIP)){
                        oldConnectionsSet.add(conDetails);
                    }
                }
            }
            AMLog.logDiscoveryInfo("Comparison of sets Values newConnSet==>"+newConnectionsSet+" oldConnSet==>"+oldConnectionsSet);
            /* new connections */ 
           newConnections.addAll(newConnectionsSet);
            /* old connections */
            removedConnections.addAll(oldConnectionsSet);
            /*removing the new and old connections (intersection) from newConnections
              to get appropriate new connections */
            newConnections.removeAll(oldConnectionsSet);
            /* removing the new and old connections (intersection) from oldConnections
              to get appropriate removed connections */
            removedConnections.removeAll(newConnectionsSet);
            AMLog.logDiscoveryInfo("newConnections"+newConnections);
            AMLog.logDiscoveryInfo("removedConnections"+removedConnections);
            AMLog.logDiscoveryInfo("Inside compare API Called END "+discoveryId);
            // Example: current {1,2} and {3,4}, earlier {3,4} and {5,6} with {5,6}'s source
            // rescanned. That gives new {1,2} and removed {5,6}.
            connMap.put("NewConnections",newConnections);
            connMap.put("RemovedConnections",removedConnections);
            AMLog.logDiscoveryInfo("Connections Map==>"+connMap);
            long connEndTime=System.currentTimeMillis();
            AMLog.logDiscoveryInfo("discoveryId::"+discoveryId+" Time taken for finding new & removed connections::"+ (connEndTime - connStartTime) +"msec"+" i.e :"+ (connEndTime - connStartTime)/1000 + " sec");
            try{
                // Earlier runs' rows are archived before connection changes are applied. The start
                // time is then released from synctable, and the returned Properties maps the
                // discovery ID to it.
                moveOldNetstatInfoToHistoryTable(discoveryId,discoveryStartTime);
                long mgStartTime=System.currentTimeMillis();
                admUtil.manageApplicationsBasedOnConnections(connMap,discoveryStartTime,endTime,discoveryName,discoveryId+""); 
                long mgEndTime=System.currentTimeMillis();
                AMLog.logDiscoveryInfo("discoveryId::"+discoveryId+" Time taken for Managing Applications Based on Connections::"+ (mgEndTime - mgStartTime) +"msec"+" i.e :"+ (mgEndTime - mgStartTime)/1000 + " sec");
            }catch(Exception e){
                e.printStackTrace();
            }
            synctable.removeDiscoveryStartTimeForDiscID(discoveryId);
            toRet.put(discoveryId,discoveryStartTime);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closeResultSet(ipResultSet);
        }
        return toRet;
    }
    /*Moving ADMDiscoveryInfo & Old info to History table */
    public void moveOldNetstatInfoToHistoryTable(long discoveryID,long discoveryStartTime){
        long cleanupStartTime=System.currentTimeMillis();
        AMLog.logDiscoveryInfo("Cleanup of History table starting for "+discoveryID);
        // History is bounded. When more than four distinct start times exist for the discovery,
        // the oldest run is deleted, one per call. Five stored runs leave four before the rows
        // archived now are added.
        String queryToCheck="select distinct(DISCOVERYSTARTTIME) from ADMDISCOVERYINFOHISTORY where DISCOVERYID="+discoveryID;
        ResultSet rs=null;
        int count=0;
        TreeSet discoveryTimeOrder=new TreeSet();
        long disStartTime=-1;
        try{
            rs=AMConnectionPool.executeQueryStmt(queryToCheck);
            while(rs.next()){
                count=count+1;
                disStartTime=rs.getLong("DISCOVERYSTARTTIME");
                discoveryTimeOrder.add(disStartTime);
            }
            if(count>4){
                //delete the lowest timestamp
                String queryToClean="delete from ADMDISCOVERYINFOHISTORY where DISCOVERYID="+discoveryID+" and DISCOVERYSTARTTIME="+discoveryTimeOrder.first();
                AMConnectionPool.executeUpdateStmt(queryToClean);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        AMLog.logDiscoveryInfo("Cleanup of History table completed for "+discoveryID);
        long cleanupEndTime=System.currentTimeMillis();
        AMLog.logDiscoveryInfo("discoveryId::"+discoveryID+" Time taken for cleanup::"+ (cleanupEndTime - cleanupStartTime) +"msec"+" i.e :"+ (cleanupEndTime - cleanupStartTime)/1000 + " sec");
        long moveNetStatInfoStartTime=System.currentTimeMillis();
        AMLog.logDiscoveryInfo("Removing old netstat info from ADMDiscoveryInfo to History table started for "+discoveryID);
        // Copies each row of the discovery that is not from the current run into history, then
        // deletes it from the live table. Both run in one try, so a failed copy skips the delete
        // and the rows stay in place.
        String query="insert into ADMDISCOVERYINFOHISTORY select * from ADMDISCOVERYINFO where DISCOVERYID="+discoveryID+" and DISCOVERYSTARTTIME!="+discoveryStartTime;
        String delQuery="delete from ADMDISCOVERYINFO where DISCOVERYID="+discoveryID+" and DISCOVERYSTARTTIME!="+discoveryStartTime;
        try{
            AMConnectionPool.executeUpdateStmt (query);
            AMLog.logDiscoveryInfo("History table insertion done==>"+query);
            AMConnectionPool.executeUpdateStmt (delQuery);
            AMLog.logDiscoveryInfo("Old info from discoveryinfo table deletion done==>"+delQuery);
        }catch(Exception e){
            e.printStackTrace();
        }
        long moveNetStatInfoEndTime=System.currentTimeMillis();
        AMLog.logDiscoveryInfo("discoveryId::"+discoveryID+" Time taken for removing old netstat info from ADMDiscoveryInfo table::"+ (moveNetStatInfoEndTime - moveNetStatInfoStartTime) +"msec"+" i.e :"+ (moveNetStatInfoEndTime - moveNetStatInfoStartTime)/1000 + " sec");

    }

    //Check whether more monitors can be added within the permitted count
    public boolean checkWhetherMoreDevicesCanBeAdded()
    {
        FreeEditionDetails freeEditionDetails= FreeEditionDetails.getFreeEditionDetails();
        try
        {
            int maxallowed=freeEditionDetails.getNumberOfMonitorsPermitted();
            String usrtype=freeEditionDetails.getUserType();
            // Limits apply only to user type R; other types return true.
            if(!usrtype.equalsIgnoreCase("R")) {
                return true;
            }
            int noOfMonitors=0;
            // On a managed server, the count comes from the admin server. When that returns -1,
            // the local count of non-native monitors is checked against the permitted number
            // instead.
            if(EnterpriseUtil.isManagedServer())
            {
                noOfMonitors=EnterpriseUtil.getAdminServerMonitorsCountForManagedServerValidation();
                if(noOfMonitors == -1)
                {
                    int totalLocalMonitors = Constants.getNoofMonitors_withoutnatives();
                    int allowedMonitors = freeEditionDetails.getNumberOfMonitorsPermitted();
                    if(allowedMonitors!=-1 && totalLocalMonitors > allowedMonitors)
                    {
                        return false;
                    }
                }

                return true;
            }
            else
            {
                noOfMonitors=DBUtil.getNumberOfMonitors();
                // A limit of -1 means no limit. Otherwise adding is allowed while the count does
                // not exceed it: 50 permitted with 50 present still returns true.
                if(maxallowed==-1 || maxallowed>=noOfMonitors) {
                    return true;
                }
                return false;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            // Errors do not block adding; the check returns true.
            return true;
        }
    }
    public JSONArray givePriorityToUserConfiguredPorts(String portsGivenByUser,JSONArray portsFoundFromNetstat)
    {
        JSONArray listOFPorts=new JSONArray();
        List<String> toReturn=new ArrayList<String>();
        List<String> portsNotGivenByUsers=new ArrayList<String>();
        try
        {
            // Puts the ports the user listed first, each group keeping netstat order. User
            // "443,80" with found [22, 80, 443] gives [80, 443, 22].
            List<String> myList = new ArrayList<String>(Arrays.asList(portsGivenByUser.split(",")));
            for(int i=0;i<portsFoundFromNetstat.length();i++)
            {
                String eachPort=portsFoundFromNetstat.getString(i);
                if(myList.contains(eachPort))
                {
                    toReturn.add(eachPort);
                }
                else
                {
                    portsNotGivenByUsers.add(eachPort);
                }
            }
            toReturn.addAll(portsNotGivenByUsers);
            listOFPorts=new JSONArray(toReturn);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return listOFPorts;
    }
    public Map<String,Map<String,String>> getAlreadyAddedMonitorDetails()
    {
        ResultSet rs=null;
        Map<String,Map<String,String>> monitorDetailsMap=new HashMap<String, Map<String, String>>();
        Map<String,String> monDetails=null;
        try
        {
            // Maps node IP to the system monitor's ID, display name, type and resource name,
            // joining topology nodes and system-group monitors by name. A second monitor on the
            // same IP replaces the first.
            String query="select topo.IPADDRESS,mo.DISPLAYNAME,mo.RESOURCEID,mo.TYPE,mo.RESOURCENAME from TopoObject topo join AM_ManagedObject mo on topo.NAME=mo.RESOURCENAME join AM_ManagedResourceType mrt on mrt.RESOURCETYPE=mo.TYPE where topo.ISNODE='true' and mrt.RESOURCEGROUP='SYS'";
            rs=AMConnectionPool.executeQueryStmt(query);
            while(rs.next())
            {
                monDetails=new HashMap<String, String>();
                monDetails.put("RESOURCEID",rs.getString("RESOURCEID"));
                monDetails.put("DISPLAYNAME",rs.getString("DISPLAYNAME"));
                monDetails.put("TYPE",rs.getString("TYPE"));
                monDetails.put("RESOURCENAME",rs.getString("RESOURCENAME"));
                monitorDetailsMap.put(rs.getString("IPADDRESS"),monDetails);
            }
            AMLog.logDiscoveryInfo("Already Added Monitors Details ==>"+monitorDetailsMap);
        }
        catch(SQLException e)
        {
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
        return monitorDetailsMap;
    }
    public Properties getCredentialForResourceID(String resourceID)
    {
        Properties resultProps=new Properties();
        long credentialID=-1;

        try{
            // A resource with a credential-manager ID returns only credentialID. With -1, the
            // host's own stored properties are returned instead.
            credentialID=credUtil.getCredentialIDForResourceID(resourceID);
            if(credentialID==-1)
            {
                resultProps=credUtil.getHostProperties(resourceID,credentialID);
            }
            else
            {
                resultProps.setProperty("credentialID", String.valueOf(credentialID));
            }
        }

        catch(Exception e)
        {
            e.printStackTrace();
        }
        return resultProps;
    }

    public JSONArray getDiscoveredMonitorDetailsFromDBForDeletion(String discoveryID) {
        String query ="";
        PreparedStatement ps=null;
        ResultSet rs=null;			
        String discoveryName = "";
        String discoveryType="";
        String discoveryCateg = "";
        int count=0;			
        int devsAdded=0;			
        JSONArray listOfMonitorDetails = new JSONArray();			
        Map<String, String> discoveryDetails = getDetailsForDiscID(Long.valueOf(discoveryID));
        discoveryName = discoveryDetails.get("discoveryName");
        String discDetStr = discoveryDetails.get("discoveryDetails");   			
        JSONObject discDetJson;					
        try {
            discDetJson = new JSONObject(discDetStr);
            discoveryType = discDetJson.getString("discoveryType");
            discoveryCateg = discDetJson.getString("discoveryCateg");
            String exemptedMonitors="";
            // For virtual discoveries, VM monitors are left out. ESX hosts are also left out when
            // createMGview is "true" and the matching group still exists.
            if("virtual".equalsIgnoreCase(discoveryType)){
                if(discDetJson.getString("createMGview").equals("true") && isExistHAI(discoveryName,discDetJson.getString("virtualHost"))!=null){
                    exemptedMonitors="and type!='VirtualMachine' and type!='VMWare ESX/ESXi'";
                }
                else{
                    exemptedMonitors="and type!='VirtualMachine'";
                }
            }
            // fetch the discovered monitors info based on select query
            query = "select distinct resid,b.DISPLAYNAME as displayname,b.TYPE  as type from " +
                    "(select s.SERVICE_RESID as resid from DISCOVEREDSERVICESINFO as s where DISCOVERYID=? "
                    + "union select RESOURCEID as resid from DISCOVEREDDEVICESINFO where DISCOVERYID=? ) "
                    + "as a inner join AM_ManagedObject as b on resid=b.resourceid "+exemptedMonitors+ " and type!='DUMMY'";
            // The union collects both the service and device resource IDs of the discovery and
            // joins them to their managed objects, excluding DUMMY. The exclusion text is one of
            // the fixed literals chosen above.
            ps =AMConnectionPool.getPreparedStatement(query);
            //run the query
            ps.setLong(1, Long.parseLong(discoveryID));
            ps.setLong(2, Long.parseLong(discoveryID));
            rs=ps.executeQuery();

            while(rs.next()) {
                JSONObject detailsMap = new JSONObject();
                detailsMap.put("RESOURCEID", String.valueOf(rs.getLong(1)));
                detailsMap.put("DISPLAYNAME", rs.getString(2));
                detailsMap.put("TYPE", rs.getString(3));
                listOfMonitorDetails.put(detailsMap);
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }					
        finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return listOfMonitorDetails;
    }

    public JSONArray getMonitorDetailFromDiscoveryUsingTypes(String discoveryID,String [] types) {
        JSONArray listOfMonitorDetails=new JSONArray();
        PreparedStatement ps=null;
        ResultSet rs=null;
        //run the query
        try{
            StringBuilder query = new StringBuilder();
            query.append("select distinct resid,b.DISPLAYNAME as displayname,b.TYPE  as type from " +
                    "(select s.SERVICE_RESID as resid from DISCOVEREDSERVICESINFO as s where DISCOVERYID=? "
                    + "union select RESOURCEID as resid from DISCOVEREDDEVICESINFO where DISCOVERYID=? ) "
                    + "as a inner join AM_ManagedObject as b on resid=b.resourceid and  b.TYPE in (?");
            // one placeholder per type
            if (types.length > 1) {
                query.append(",");
            }
            // The first ? is already in the literal, so the loop adds the rest: three types give
            // in (?,?,?).
            for (int i = 1; i < types.length; i++) {
                query.append("?");
                if (i < types.length - 1) {
                    query.append(",");
                }
            }
            query.append(")");
            ps=AMConnectionPool.getPreparedStatement(query.toString());
            ps.setLong(1,Long.parseLong(discoveryID));
            ps.setLong(2,Long.parseLong(discoveryID));
            // Type placeholders start at 3 because 1 and 2 hold the discovery ID for the two
            // halves of the union.
            for (int i = 0; i < types.length; i++) {
                ps.setString(i+3,types[i]);
            }
            rs=ps.executeQuery();
            while(rs.next()) {
                JSONObject detailsMap=new JSONObject();
                detailsMap.put("RESOURCEID",String.valueOf(rs.getLong(1)));
                detailsMap.put("DISPLAYNAME",rs.getString(2));
                detailsMap.put("TYPE",rs.getString(3));
                listOfMonitorDetails.put(detailsMap);
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally  {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        JSONObject data = new JSONObject();
        try {
            data.put("data", listOfMonitorDetails);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listOfMonitorDetails;
    }

    public ArrayList<String> getTypesForDiscoveryId(String discoveryID) {
        String query ="";
        PreparedStatement ps=null;
        ResultSet rs=null;
        String discoveryName = "";
        String discoveryType="";
        String discoveryCateg = "";
        int count=0;
        int devsAdded=0;
        ArrayList<String> listOfMonitorTypes=new ArrayList<>();
        Map<String, String> discoveryDetails = getDetailsForDiscID(Long.valueOf(discoveryID));
        discoveryName = discoveryDetails.get("discoveryName");
        String discDetStr = discoveryDetails.get("discoveryDetails");
        JSONObject discDetJson;
        try {
            discDetJson = new JSONObject(discDetStr);
            discoveryType = discDetJson.getString("discoveryType");
            discoveryCateg = discDetJson.getString("discoveryCateg");
            String exemptedMonitors="";
            if("virtual".equalsIgnoreCase(discoveryType)){
                // Same exclusions as the deletion list, except that ESX hosts are dropped whenever
                // createMGview is "true", without checking that the group exists.
                if(discDetJson.getString("createMGview").equals("true")){
                    exemptedMonitors="and type!='VirtualMachine' and type!='VMWare ESX/ESXi'";
                }
                else{
                    exemptedMonitors="and type!='VirtualMachine'";
                }
            }
            // fetch the discovered monitors info based on select query
            query = "select distinct b.TYPE  as type from " +
                    "(select s.SERVICE_RESID as resid from DISCOVEREDSERVICESINFO as s where DISCOVERYID=? "
                    + "union select RESOURCEID as resid from DISCOVEREDDEVICESINFO where DISCOVERYID=? ) "
                    + "as a inner join AM_ManagedObject as b on resid=b.resourceid and type!='DUMMY' "+exemptedMonitors;
            ps =AMConnectionPool.getPreparedStatement(query);
            //run the query
            ps.setLong(1, Long.parseLong(discoveryID));
            ps.setLong(2, Long.parseLong(discoveryID));
            rs=ps.executeQuery();
            while(rs.next()){
                listOfMonitorTypes.add(rs.getString(1));
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return listOfMonitorTypes;
    }

    public void writeAddmDebugDataToFile(Long discoveryId,JSONArray failedIps){
        try {
            // Writes the failed-IP array as one JSON line to Debug-Info/ADDM/<id>/debuginfo.json,
            // creating folders as needed. getJsonFromFile(Long) reads it back.
            StringBuilder folderPath=new StringBuilder();
            folderPath.append(discoveryDebugDirectory);
            folderPath.append(File.separator);
            folderPath.append(discoveryId);
            File parentDir= new File(folderPath.toString());
            if(!parentDir.exists()){
                parentDir.mkdirs();
            }
            StringBuilder path= new StringBuilder();
            path.append(folderPath.toString());
            path.append(File.separator);
            path.append("debuginfo.json");
            File contentFile = new File(path.toString());
            PrintStream out = new PrintStream(new FileOutputStream(contentFile,false));   // overwrite existing content
            out.println(failedIps);
            out.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public org.json.simple.JSONArray getJsonFromFile(Long discoveryId){
        // Returns an empty array when the file is missing, unreadable or not an array.
        org.json.simple.JSONArray failedIps=new org.json.simple.JSONArray();
        try{
            StringBuilder path= new StringBuilder();
            path.append(discoveryDebugDirectory);
            path.append(File.separator);
            path.append(discoveryId);
            path.append(File.separator);
            path.append("debuginfo.json");
            JSONParser jsonParser = new JSONParser();
            try (FileReader reader = new FileReader(path.toString())) {
                Object failedIpsFromFile = jsonParser.parse(reader);
                failedIps =  (org.json.simple.JSONArray) failedIpsFromFile;
            }

        } catch (Exception e){
            e.printStackTrace();
        }
        return failedIps;
    }

    public void invokeCancelDiscoveryInDiscoveryInstance(long discoveryID) {
        // Only a discovery still in instanceIDMap can be cancelled, and its entry must hold the
        // Discovery under discInstance.
        if (instanceIDMap.containsKey(discoveryID)) {
            Map getInstanceForId = instanceIDMap.get(discoveryID);
            Discovery discInstance = (Discovery) getInstanceForId.get("discInstance");
            discInstance.cancelDiscovery();
        }
    }

    public void deleteDebugFileAssociatedWithDiscovery(long discoveryId){
        try {
            StringBuilder path= new StringBuilder();
            path.append(discoveryDebugDirectory);
            path.append(File.separator);
            path.append(discoveryId);
            path.append(File.separator);
            path.append("debuginfo.json");
            File file = new File(path.toString());
            // The folder is deleted only after its file is gone; File.delete removes a directory
            // only when it is empty.
            if(file.delete()){
                StringBuilder folderPath=new StringBuilder();
                folderPath.append(discoveryDebugDirectory);
                folderPath.append(File.separator);
                folderPath.append(discoveryId);
                File folder= new File(folderPath.toString());
                folder.delete();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


	public JSONArray getDiscoveredMonitorsForServer(String deviceName, Long discoveryId) {
		JSONArray listOfMonitorDetails = new JSONArray();

		ResultSet rs = null;
		PreparedStatement ps = null;

		try {
			// Applications found on a named device in one discovery, matched through service rows
			// joined to the device by discovery and address.
			String query = "Select mo.RESOURCEID, mo.DISPLAYNAME, mo.TYPE, mo.CREATIONTIME FROM AM_ManagedObject mo JOIN DISCOVEREDSERVICESINFO ds ON mo.RESOURCEID=ds.SERVICE_RESID JOIN DISCOVEREDDEVICESINFO dd ON ds.DISCOVERYID = dd.DISCOVERYID AND ds.IPADDRESS = dd.IPADDRESS WHERE dd.DEVICENAME=? and dd.DISCOVERYID=?";

			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, deviceName);
			ps.setLong(2, discoveryId);
			rs = AMConnectionPool.executeQuery(ps);

			while (rs.next()) {
				JSONObject detailsMap = new JSONObject();
				detailsMap.put("RESOURCEID", String.valueOf(rs.getLong("RESOURCEID")));
				// DISPLAYNAME is returned as a link to the monitor page. The name is HTML-encoded,
				// and the ID is numeric from getLong.
				detailsMap.put("DISPLAYNAME",
						"<a href=\"/showresource.do?method=showResourceForResourceID&resourceid=" + rs.getLong("RESOURCEID") + "\" class=\"monitorgp-links\">" + AMSecurityUtil.encodeHTML(rs.getString("DISPLAYNAME")) + "</a>");
				detailsMap.put("TYPE", rs.getString("TYPE"));
				// CREATIONTIME is text of epoch milliseconds and is turned into a Date.
				detailsMap.put("CREATIONTIME", new Date(Long.parseLong(rs.getString("CREATIONTIME"))));
				listOfMonitorDetails.put(detailsMap);
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return listOfMonitorDetails;
	}

	public Map<String, String> getResIdsForDeviceList(List<String> deviceName) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		HashMap<String, String> resIDsMap = new HashMap<>();
		try {
			StringBuilder query = new StringBuilder();
			// Names are bound to an IN list. Each returned RESOURCEID is paired with the name at
			// the same position in deviceName.
			query.append("select RESOURCEID from DISCOVEREDDEVICESINFO where DEVICENAME ").append(DBQueryUtil.getInPreparedStmt(deviceName.size()));
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			for (int j = 0; j < deviceName.size(); j++) {
				ps.setString(j + 1, deviceName.get(j));
			}

			rs = ps.executeQuery();
			int deviceNameItr = 0;
			while (rs.next()) {
				String resId = String.valueOf(rs.getLong(1));
				resIDsMap.put(deviceName.get(deviceNameItr++), resId);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return resIDsMap;
	}

	public Map<String, String> getApplicationsServerMapForPdf(List<String> serverList) {

		LinkedHashMap<String, String> serverToAppMapForPdf = new LinkedHashMap<>();
		try {

			// Servers without applications still appear, with an empty string, after those that
			// have some.
			HashMap<String, List<HashMap<String, String>>> applicationsInServerMap = getApplicationDetailsForServers(serverList);
			serverToAppMapForPdf = refactorForPdf(applicationsInServerMap);

			for (int i = 0; i < serverList.size(); i++) {
				if (!serverToAppMapForPdf.containsKey(serverList.get(i))) {
					serverToAppMapForPdf.put(serverList.get(i), "");
				}
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return serverToAppMapForPdf;
	}

	public Map<String, String> getApplicationsServerMapForPdf(Long discoveryId) {

		LinkedHashMap<String, String> serverToAppMapForPdf = new LinkedHashMap<>();
		try {
			// Same text layout for each device of one discovery; devices with no applications are
			// absent.
			HashMap<String, List<HashMap<String, String>>> applicationsInServerMap = getApplicationsUnderServersForDiscoveryId(discoveryId);
			serverToAppMapForPdf = refactorForPdf(applicationsInServerMap);

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return serverToAppMapForPdf;
	}

	private LinkedHashMap<String, String> refactorForPdf(HashMap<String, List<HashMap<String, String>>> applicationsInServerMap) {
		LinkedHashMap<String, String> serverToAppMapForPdf = new LinkedHashMap<String, String>();
		try {
			// Buckets servers by application count in a TreeMap, so iteration gives ascending
			// counts; the loop further down walks the list backwards.
			TreeMap<Integer, List<String>> mapOfSorted = new TreeMap<>();
			for (String key : applicationsInServerMap.keySet()) {
				if (!mapOfSorted.containsKey(applicationsInServerMap.get(key).size())) {
					mapOfSorted.put(applicationsInServerMap.get(key).size(), new ArrayList<>());
				}
				mapOfSorted.get(applicationsInServerMap.get(key).size()).add(key);
			}

			List<String> sortedString = new ArrayList<>();
			for (Integer i : mapOfSorted.keySet()) {
				List<String> server = mapOfSorted.get(i);
				for (int j = 0; j < server.size(); j++) {
					sortedString.add(server.get(j));
				}
			}

			// Servers with the most applications come first
			for (int j = sortedString.size() - 1; j >= 0; j--) {
				String server = sortedString.get(j);
				List<HashMap<String, String>> apps = applicationsInServerMap.get(server);
				String applications = "";
				int k = 0;
				for (int i = 0; i < apps.size(); i++) {
					k++;
					// Each application becomes a line of three tabs, its number and name, six
					// tabs, and the creation time in brackets as d-MMM-yyyy HH:mm:ss. Lines are
					// joined with newlines, giving "1.MySQL", then "2.Apache".
					String space = "\t\t\t";
					Date date = new Date(Long.parseLong(apps.get(i).get("CREATIONTIME")));
					SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss", Locale.getDefault());
					if (i == 0) {
						applications = applications + space + k + "." + apps.get(i).get("DISPLAYNAME") + space + space + "[" + sdf.format(date) + "]";
					}
					else {
						applications = applications + "\n" + space + k + "." + apps.get(i).get("DISPLAYNAME") + space + space + "[" + sdf.format(date) + "]";
					}
					serverToAppMapForPdf.put(server, applications);
				}

			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return serverToAppMapForPdf;
	}

	public HashMap<String, List<HashMap<String, String>>> getApplicationDetailsForServers(List<String> serverList) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		HashMap<String, List<HashMap<String, String>>> applicationsInServerMap = new HashMap<>();
		HashMap<String, String> applicationDetailsMap = null;

		try {

			StringBuilder query = new StringBuilder();
			// The right join keeps service rows whose resource has no managed object, which then
			// have null details. The device join matches on address only, not on discovery ID.
			query
			.append("select DEVICENAME,RESOURCEID,DISPLAYNAME,TYPE,CREATIONTIME from AM_ManagedObject as a right join (select SERVICE_RESID as resid,DEVICENAME from DISCOVEREDSERVICESINFO as ds left join DISCOVEREDDEVICESINFO as dd  on ds.IPADDRESS=dd.IPADDRESS where DEVICENAME ")
			.append(DBQueryUtil.getInPreparedStmt(serverList.size())).append(") as b on a.RESOURCEID = b.resid");
			ps = AMConnectionPool.getPreparedStatement(query.toString());

			for (int j = 0; j < serverList.size(); j++) {
				ps.setString(j + 1, serverList.get(j));
			}

			rs = ps.executeQuery();

			while (rs.next()) {

				applicationDetailsMap = new HashMap<>();
				applicationDetailsMap.put("RESOURCEID", rs.getString("RESOURCEID"));
				applicationDetailsMap.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				applicationDetailsMap.put("TYPE", rs.getString("TYPE"));
				applicationDetailsMap.put("CREATIONTIME", rs.getString("CREATIONTIME"));

				if (!applicationsInServerMap.containsKey(rs.getString("DEVICENAME"))) {
					applicationsInServerMap.put(rs.getString("DEVICENAME"), new ArrayList<>());
				}
				applicationsInServerMap.get(rs.getString("DEVICENAME")).add(applicationDetailsMap);
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return applicationsInServerMap;
	}

	public HashMap<String, List<HashMap<String, String>>> getApplicationsUnderServersForDiscoveryId(Long discoveryId) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		HashMap<String, List<HashMap<String, String>>> applicationsInServerMap = new HashMap<>();
		HashMap<String, String> applicationDetailsMap = null;

		try {
			// Inner joins, so only services that have a managed object and a device row in the
			// same discovery are listed.
			String query = "Select dd.DEVICENAME,mo.RESOURCEID, mo.DISPLAYNAME, mo.TYPE, mo.CREATIONTIME FROM AM_ManagedObject mo JOIN DISCOVEREDSERVICESINFO ds ON mo.RESOURCEID=ds.SERVICE_RESID JOIN DISCOVEREDDEVICESINFO dd ON ds.DISCOVERYID = dd.DISCOVERYID AND ds.IPADDRESS = dd.IPADDRESS WHERE dd.DISCOVERYID=?";

			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, discoveryId);
			rs = AMConnectionPool.executeQuery(ps);

			while (rs.next()) {

				if (!applicationsInServerMap.containsKey(rs.getString("DEVICENAME"))) {
					applicationsInServerMap.put(rs.getString("DEVICENAME"), new ArrayList<>());
				}

				applicationDetailsMap = new HashMap<>();
				applicationDetailsMap.put("RESOURCEID", rs.getString("RESOURCEID"));
				applicationDetailsMap.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				applicationDetailsMap.put("TYPE", rs.getString("TYPE"));
				applicationDetailsMap.put("CREATIONTIME", rs.getString("CREATIONTIME"));

				applicationsInServerMap.get(rs.getString("DEVICENAME")).add(applicationDetailsMap);
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return applicationsInServerMap;
	}

	public int getNumberOfApplicationsForDiscveryId(long discoveryId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Counts service rows; returns 0 when there are none or on error.
			String query = "select count(*) from discoveredservicesinfo where DISCOVERYID=?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, discoveryId);
			rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getInt(1);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return 0;
	}

	public HashMap<String, String> getListOfCreatedMaps() {
		HashMap<String, String> mapDetails = new HashMap<>();

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Maps column one (map ID) to column two (name), the order createNewDependencyMap
			// inserts.
			String query = "Select * from MapName";
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				mapDetails.put(rs.getString(1), rs.getString(2));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
			return mapDetails;
	}

	public Long createNewDependencyMap(String mapName, List<String> serverResIds) {
		Long mapId = 0L;

		PreparedStatement ps = null;
		try {
			ADMUtil admUtil = new ADMUtil();
			// Creates the map row with the next MAPID and then stores its servers. If getNextID
			// throws, 0 is returned. A failure while storing servers leaves the map row in place.
			mapId = admUtil.getNextID("MapName", "MAPID");
			String query = "Insert into MapName VALUES(?,?)";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, mapId);
			ps.setString(2, mapName);
			ps.executeUpdate();

			persistServersForMapView(mapId, serverResIds);

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
			return mapId;
	}

	public boolean persistServersForMapView(long mapId, List<String> serverResIds) {

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// One multi-row insert: two servers give VALUES(?,?),(?,?), bound as mapId, server1,
			// mapId, server2. i/2 picks the server for each pair.
			StringBuilder query = new StringBuilder("Insert into DependencyMapServers(MAPID,RESOURCEID) VALUES(?,?)");
			;

			for (int i = 1; i < serverResIds.size(); i++) {
				query.append(",(?,?)");
			}

			ps = AMConnectionPool.getPreparedStatement(query.toString());

			for (int i = 0; i < serverResIds.size() * 2; i = i + 2) {
				ps.setLong(i + 1, mapId);
				ps.setLong(i + 2, Long.parseLong(serverResIds.get(i / 2)));
			}
			ps.executeUpdate();
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);

		}

		return true;
	}

	public boolean deleteServersForMapView(long mapId, List<String> serverResIds) {

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder query = new StringBuilder("Delete from DependencyMapServers where MAPID = ? and  RESOURCEID ").append(DBQueryUtil.getInPreparedStmt(serverResIds.size()));

			ps = AMConnectionPool.getPreparedStatement(query.toString());

			// Index 1 holds the map ID, so server IDs bind from index 2.
			ps.setLong(1, mapId);
			for (int i = 0; i < serverResIds.size(); i ++) {
				ps.setLong(i + 2, Long.parseLong(serverResIds.get(i)));
			}

			ps.executeUpdate();
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);

		}

		return true;
	}

	public List<String> getServersForMapId(long mapId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> selectedServerList = new ArrayList<>();
		// Server IDs as strings, in database order.
		String query = "select RESOURCEID from DependencyMapServers where mapid = ?";
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, mapId);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				selectedServerList.add(rs.getString("RESOURCEID"));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return selectedServerList;
	}



	public JSONObject getJsonForDependencyMapView(long mapId) {
				// Uses the servers saved for the map.
				return getJsonForDependencyMapView(getServersForMapId(mapId), mapId);
	}

	public JSONObject getJsonForDependencyMapView(List<String> selectedServerList, long mapId) {
		JSONObject dependencyMapViewJSON = new JSONObject();
		JSONArray nodes = new JSONArray();
		JSONArray links = new JSONArray();

		try {
			// Connections are fetched first because getConnectedServersAndApplications appends
			// connected hosts to selectedServerList, so the details and applications below include
			// those hosts.
			List<HashMap<String, String>> listOfConnections = getConnectedServersAndApplications(selectedServerList);
			HashMap<String, HashMap<String, String>> serverDetails = getServerDetails(selectedServerList);
			HashMap<String, List<HashMap<String, String>>> serverToAppDetailsMap = getApplicationsForServerList(selectedServerList);
			links = getNodesLinksForDependencyMapping(serverDetails, serverToAppDetailsMap, listOfConnections);
			nodes = generateNodesForDependencyMapping(serverDetails, serverToAppDetailsMap);
			// A map id of -1 means no saved map, so there are no stored positions
			if(mapId != -1) {
				getPositionForNodes(nodes, mapId);
			}

			// Adds availability, health and alarm message to each node from current alerts.
			getCurrentRCAForNodes(nodes);

			dependencyMapViewJSON.put("nodes", nodes);
			dependencyMapViewJSON.put("links", links);
			AMLog.logDiscoveryInfo("selectedServerList - " + selectedServerList.toString() + "dependencyMapViewJSON - " + dependencyMapViewJSON);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return dependencyMapViewJSON;

	}

	public JSONObject getDemoViewForMapIdWIthMonitorAddition(List<String> selectedServerList, long mapId) {
		// Previews the map with extra servers; nothing is saved.
		List<String> existingServersInMap = getServersForMapId(mapId);
		existingServersInMap.addAll(selectedServerList);
		return getJsonForDependencyMapView(existingServersInMap, mapId);
	}

	public JSONObject getDemoViewForMapIdWIthMonitorDeletion(List<String> selectedServerList, long mapId) {
		// Previews the map without the given servers; nothing is saved.
		List<String> existingServersInMap = getServersForMapId(mapId);
		existingServersInMap.removeAll(selectedServerList);;
		return getJsonForDependencyMapView(existingServersInMap, mapId);
	}

	private void getPositionForNodes(JSONArray nodes, long mapId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// One placeholder per node ID, then the map ID last: three nodes bind IDs at 1 to 3
			// and mapId at 4.
			StringBuilder query = new StringBuilder("select RESOURCEID,FX,FY from DependencyMapPosition where RESOURCEID ").append(DBQueryUtil.getInPreparedStmt(nodes.length())).append("and mapId = ?");
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			for (int i = 0; i < nodes.length(); i++) {
				JSONObject node = nodes.getJSONObject(i);
				ps.setLong(i + 1, (Long.parseLong((String) node.get("RESOURCEID"))));
			}
			ps.setLong(nodes.length() + 1, mapId);
			rs = AMConnectionPool.executeQuery(ps);
			int i = 0;
			while (rs.next()) {
				// For each stored position, scans the nodes from the start and sets fx and fy on
				// the match; i is reset after each row.
				for (; i < nodes.length(); i++) {
					JSONObject node = nodes.getJSONObject(i);
					if (node.getString("RESOURCEID").equals(rs.getString("RESOURCEID"))) {
						node.put("fx", rs.getString("FX"));
						node.put("fy", rs.getString("FY"));
						break;
					}
				}
				i = 0;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	public void getCurrentRCAForNodes(JSONArray nodes) {
		List<String> listOfResTypes = new ArrayList<>();
		HashSet<String> uniqueResTypes = new HashSet<>();
		List<String> resourceIdToAttIdList = new ArrayList<>();
		HashMap<String, List<String>> resTypeVsListOfresIds = new HashMap<>();
		try {
			// Groups node IDs by type so the Availability and Health attribute IDs are fetched
			// once per type.
			for (int i = 0; i < nodes.length(); i++) {
				JSONObject node = nodes.getJSONObject(i);
				uniqueResTypes.add((String) node.get("TYPE"));
				if (!resTypeVsListOfresIds.containsKey(node.get("TYPE"))) {
					resTypeVsListOfresIds.put((String) node.get("TYPE"), new ArrayList<>());
				}
				resTypeVsListOfresIds.get(node.get("TYPE")).add((String) node.get("RESOURCEID"));
			}

			listOfResTypes = new ArrayList<>(uniqueResTypes);

			HashMap<String, HashMap<String, String>> resTypeVsAttributeIds = getMajorAttributeIdsForResource(listOfResTypes);
			// Alert entities are named resourceId_attributeId, e.g. 123_700 for attribute 700 of
			// resource 123. A node's AVAILABILITY and HEALTH are the severities of those two
			// entities.
			resourceIdToAttIdList = createResIdToAttributeList(resTypeVsAttributeIds, resTypeVsListOfresIds);
			HashMap<String, HashMap<String, String>> resIdToRCAmap = getRCAforResId(resourceIdToAttIdList);

			for (int i = 0; i < nodes.length(); i++) {
				JSONObject node = nodes.getJSONObject(i);
				// Nodes without alert rows get no status fields.
				if (resIdToRCAmap.containsKey(node.get("RESOURCEID"))) {
					AMLog.logDiscoveryInfo("polling nodes -> " + node.get("RESOURCEID"));
					node.put("AVAILABILITY", resIdToRCAmap.get(node.get("RESOURCEID")).get(node.get("RESOURCEID") + "_" + resTypeVsAttributeIds.get(node.get("TYPE")).get("Availability")));
					node.put("HEALTH", resIdToRCAmap.get(node.get("RESOURCEID")).get(node.get("RESOURCEID") + "_" + resTypeVsAttributeIds.get(node.get("TYPE")).get("Health")));
					node.put("RCAMessage", resIdToRCAmap.get(node.get("RESOURCEID")).get("RCAMessage"));
				}
				else {
					AMLog.logDiscoveryInfo("not polling nodes -> " + node.get("RESOURCEID"));
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

	//This method constructs the JSON to be sent in response to generate the nodes of the topology.
	public JSONArray generateNodesForDependencyMapping(HashMap<String, HashMap<String, String>> serverDetails, HashMap<String, List<HashMap<String, String>>> serverToAppDetailsMap) 
	{
		JSONArray nodes = new JSONArray();
		JSONObject obj = new JSONObject();
		try {
			// Each server node is followed by its applications' nodes; an application listed under
			// two servers appears twice.
			for(String serverResId :serverDetails.keySet())
			{
				obj =  new JSONObject();
				obj.put("RESOURCEID", serverResId);
				obj.put("DISPLAYNAME", serverDetails.get(serverResId).get("DISPLAYNAME"));
				obj.put("TYPE",serverDetails.get(serverResId).get("TYPE"));
				obj.put("IMAGEPATH",serverDetails.get(serverResId).get("IMAGEPATH"));
				nodes.put(obj);
				
				List<HashMap<String,String>>applicationsInServer = serverToAppDetailsMap.get(serverResId);
				if(applicationsInServer != null)
				{
					for(int i=0;i<applicationsInServer.size();i++)
					{
						HashMap<String, String> appDetails = applicationsInServer.get(i);
						obj =  new JSONObject();
						obj.put("RESOURCEID", appDetails.get("RESOURCEID"));
						obj.put("DISPLAYNAME", appDetails.get("DISPLAYNAME"));
						obj.put("TYPE",appDetails.get("TYPE"));
						obj.put("IMAGEPATH",appDetails.get("IMAGEPATH"));
						nodes.put(obj);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		return nodes;
	}
	
	 public JSONArray getNodesLinksForDependencyMapping(HashMap<String, HashMap<String, String>> serverDetails, HashMap<String, List<HashMap<String, String>>> serverToAppDetailsMap,List<HashMap<String, String>> listOfConnections){
			JSONArray links = new JSONArray();
			JSONObject obj = new JSONObject();
			try {
				// First, one link from each server to each of its applications, skipping apps
				// whose ID is -1.
				for(String serverResId :serverDetails.keySet())
				{
					List<HashMap<String,String>>applicationsInServer = serverToAppDetailsMap.get(serverResId);
					if (applicationsInServer != null) {
						for (int i = 0; i < applicationsInServer.size(); i++) {
							obj = new JSONObject();
							HashMap<String, String> appDetails = applicationsInServer.get(i);
								if (appDetails.get("RESOURCEID").trim().equals("-1") == false) {
									obj.put("source", serverResId);
									obj.put("target", appDetails.get("RESOURCEID"));
									links.put(obj);
									}
						}
					}
				}
				
				for(int i=0;i<listOfConnections.size();i++)
				{
					HashMap conmap = listOfConnections.get(i);
					// Then, for each connection with all four IDs present, a host-to-host link and
					// an app-to-app link, each skipped when either end is -1.
					if((conmap.get("SOURCEHOSTID")!=null)==true &&(conmap.get("DESTINATIONHOSTID")!=null)==true &&(conmap.get("SOURCEAPPID")!=null)==true&&(conmap.get("DESTINATIONAPPID")!=null)==true)
					{
					if(((HashMap<String,String>) listOfConnections.get(i)).get("SOURCEHOSTID").trim().equals("-1") == false&&((HashMap<String,String>) listOfConnections.get(i)).get("DESTINATIONHOSTID").trim().equals("-1") == false)
					{
						obj =  new JSONObject();
						obj.put("source", ((HashMap<String,String>) listOfConnections.get(i)).get("SOURCEHOSTID"));
						obj.put("target", ((HashMap<String,String>) listOfConnections.get(i)).get("DESTINATIONHOSTID"));
						links.put(obj);
					}
					if(((HashMap<String,String>) listOfConnections.get(i)).get("SOURCEAPPID").trim().equals("-1") == false&&((HashMap<String,String>) listOfConnections.get(i)).get("DESTINATIONAPPID").trim().equals("-1") == false)
					{
						obj =  new JSONObject();
						obj.put("source", ((HashMap<String,String>) listOfConnections.get(i)).get("SOURCEAPPID"));
						obj.put("target", ((HashMap<String,String>) listOfConnections.get(i)).get("DESTINATIONAPPID"));
						links.put(obj);
					}
					AMLog.debug("links object "+links.toString());
					}
					else{
						AMLog.debug("null issue object "+conmap.values());
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}

			return links;
		}
	
	public HashMap<String, HashMap<String, String>> getServerDetails(List<String> serverList) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap<String, HashMap<String, String>> serverDetails = new HashMap<String, HashMap<String, String>>();
		StringBuilder query = new StringBuilder()
				.append("select a.RESOURCEID,a.DISPLAYNAME,a.TYPE,b.IMAGEPATH")
				.append(" from AM_ManagedObject as a ")
				.append(" right join AM_ManagedResourceType as b on a.TYPE=b.RESOURCETYPE")
				.append(" where a.RESOURCEID ")
				.append(DBQueryUtil.getInPreparedStmt(serverList.size()));


		try {


			ps = AMConnectionPool.getPreparedStatement(query.toString());

			for (int i = 0; i < serverList.size(); i++) {

				if (serverList.get(i) != null) {
					ps.setLong(1 + i, Long.parseLong(serverList.get(i)));
				}
			}


			AMLog.debug("getServerDetails"+ps.toString());
			rs = (ResultSet) AMConnectionPool.executeQuery(ps);
			while (rs.next()) {

				// Each server maps to its display name, type and the image path of its resource
				// type.
				serverDetails.put(String.valueOf(rs.getLong("RESOURCEID")),new HashMap<String,String>());
				serverDetails.get(rs.getString("RESOURCEID")).put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				serverDetails.get(rs.getString("RESOURCEID")).put("TYPE", rs.getString("TYPE"));
				serverDetails.get(rs.getString("RESOURCEID")).put("IMAGEPATH", rs.getString("IMAGEPATH"));


			}


		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);

		}

		return serverDetails;
	}

	
	
	
	public HashMap<String, List<HashMap<String, String>>> getApplicationsForServerList(List<String> serverList) 
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap<String, List<HashMap<String, String>>> serverToAppDetailsMap= new HashMap<String, List<HashMap<String, String>>>();
		// Applications hosted on the given servers: service rows joined to their device by
		// address, filtered to the servers' resource IDs, with managed-object details and the
		// type's image path.
		StringBuilder query = new StringBuilder()
				.append("select DISTINCT c.SOURCERESID,c.APPRESID,c.DISPLAYNAME,c.TYPE,IMAGEPATH from (select SOURCERESID,RESOURCEID as APPRESID,DISPLAYNAME,TYPE,CREATIONTIME from AM_ManagedObject as a")
				.append(" right join (select RESOURCEID as SOURCERESID,SERVICE_RESID as resid,DEVICENAME from DISCOVEREDSERVICESINFO as ds")
				.append(" left join DISCOVEREDDEVICESINFO as dd  on ds.IPADDRESS=dd.IPADDRESS where dd.RESOURCEID ")
				.append(DBQueryUtil.getInPreparedStmt(serverList.size()))
				.append(") as b on a.RESOURCEID = b.resid) as c")
				.append(" left join AM_ManagedResourceType on c.TYPE=RESOURCETYPE");

		try {
			ps = AMConnectionPool.getConnection().prepareStatement(query.toString());

			for (int i = 0; i < serverList.size(); i++) 
			{
				ps.setLong(1 + i, Long.parseLong(serverList.get(i)));
			}

			rs = (ResultSet) AMConnectionPool.executeQuery(ps);
			while (rs.next()) 
			{
				// a failing row is logged and skipped, the remaining rows are still read
				try {
				String sourceId = String.valueOf(rs.getLong("SOURCERESID"));
				if (!serverToAppDetailsMap.containsKey(sourceId)) {
					serverToAppDetailsMap.put(sourceId, new ArrayList<HashMap<String,String>>());
				}
				HashMap<String, String> appDetails = new HashMap<String, String>();
				// On the admin server, applications outside the owning managed server's ID range
				// are skipped, as isAppConnectionInRange decides.
				if (EnterpriseUtil.isAdminServer) {
					if (!isAppConnectionInRange(sourceId, rs.getString("APPRESID"))) {
						continue;
					}
				}
				appDetails.put("RESOURCEID", rs.getString("APPRESID"));
				appDetails.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				appDetails.put("TYPE", rs.getString("TYPE"));
				appDetails.put("IMAGEPATH", rs.getString("IMAGEPATH"));
				serverToAppDetailsMap.get(sourceId).add(appDetails);

				}catch(Exception exception)
				{
					AMLog.debug("DiscoveryUtil :: getApplicationsForServerList :: Error while fetching data from DB :: Error message - "+exception.getMessage());
					exception.printStackTrace();
					
				}
			}


		} catch (Exception e) {
			AMLog.debug("DiscoveryUtil :: getApplicationsForServerList :: Error while fetching data from DB :: Error message - "+e.getMessage());
			e.printStackTrace();

		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);

		}
		return serverToAppDetailsMap;
	}
	private boolean isAppConnectionInRange(String hostId, String appId) {
		// True when appId lies in the same block of 10000000 IDs as hostId, bounds included: host
		// 30000015 gives 30000000 to 40000000.
		long managedServerId = Long.parseLong(hostId);
		int id = (int) (managedServerId / 10000000);
		long upperLimit = (id + 1) * 10000000;
		long lowerLimit = id * 10000000;
		if (Long.parseLong(appId) >= lowerLimit && Long.parseLong(appId) <= upperLimit) {
			return true;
		}
		return false;
	}
	public List<HashMap<String,String>> getConnectedServersAndApplications(List<String> serverResIds)
	{
		ADMUtil admutil = new ADMUtil();
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<HashMap<String,String>>listOfConnections = new ArrayList<HashMap<String,String>>();				
		HashMap<String, String> appToServerMap = new HashMap<String, String>(); 
		HashSet<String> allServers = new HashSet<String>(serverResIds);


		// Finds connections that touch the given servers. The IN list is bound twice from the same
		// IDs, once for the source host and once for the destination host.
		StringBuilder query = new StringBuilder()
				.append("select distinct  cast (SOURCEHOSTID as bigint),cast (DESTINATIONHOSTID as bigint),SOURCEAPPID,DESTINATIONAPPID,SOURCEIP,SOURCEPORT,DESTINATIONIP,DESTINATIONPORT from ADMDISCOVERYINFO")
				.append(" where SOURCEAPPID!=\'-1\' ")
				.append(" and SOURCEAPPID!=DESTINATIONAPPID")
				.append(" and  cast (SOURCEHOSTID as bigint) ")
				.append(DBQueryUtil.getInPreparedStmt(serverResIds.size()))
				.append(" or cast (DESTINATIONHOSTID as bigint) ")
				.append(DBQueryUtil.getInPreparedStmt(serverResIds.size()));

		try {

			HashMap<String, String> connectionmap = new HashMap<String, String>();
			ps = AMConnectionPool.getConnection().prepareStatement(query.toString());
			for (int i = 0; i < serverResIds.size(); i++) 
			{
				ps.setLong(1 + i, Long.parseLong(serverResIds.get(i)));
			}
			// The second pass binds indexes n+1 to 2n with the same IDs: two servers bind 1 to 2,
			// then 3 to 4.
			for (int i = serverResIds.size(); i < serverResIds.size() * 2; i++) {
				ps.setLong(1 + i, Long.parseLong(serverResIds.get(i - serverResIds.size())));
			}

			rs = (ResultSet) AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				connectionmap = new HashMap();
				if (!rs.getString("SOURCEAPPID").trim().equals("-1") &&!rs.getString("DESTINATIONAPPID").trim().equals("-1"))
				{
					AMLog.debug("appln values for apps "+rs.getString("SOURCEAPPID")+" "+rs.getString("DESTINATIONAPPID")+" \n ");
					// Host IDs are cached in appToServerMap, so an app seen again costs no extra
					// getHostIDFromTables lookup.
					if (!appToServerMap.containsKey(rs.getString("SOURCEAPPID"))) 
					{
						appToServerMap.put(rs.getString("SOURCEAPPID"), getHostIDFromTables(rs.getString("SOURCEAPPID")));
						connectionmap.put("SOURCEHOSTID", appToServerMap.get(rs.getString("SOURCEAPPID")));
					} 
					else 
					{
						connectionmap.put("SOURCEHOSTID", appToServerMap.get(rs.getString("SOURCEAPPID")));
					}
					if (!appToServerMap.containsKey(rs.getString("DESTINATIONAPPID"))) {
						appToServerMap.put(rs.getString("DESTINATIONAPPID"), getHostIDFromTables(rs.getString("DESTINATIONAPPID")));
						connectionmap.put("DESTINATIONHOSTID", appToServerMap.get(rs.getString("DESTINATIONAPPID")));
					} 
					else 
					{
						connectionmap.put("DESTINATIONHOSTID", appToServerMap.get(rs.getString("DESTINATIONAPPID")));
					}
					// Connected hosts are appended to the caller's serverResIds list; this is how
					// getJsonForDependencyMapView comes to draw them.
					if (!allServers.contains(connectionmap.get("SOURCEHOSTID"))) {
						serverResIds.add(connectionmap.get("SOURCEHOSTID"));
					}
					if (!allServers.contains(connectionmap.get("DESTINATIONHOSTID"))) {
						serverResIds.add(connectionmap.get("DESTINATIONHOSTID"));
					}

					connectionmap.put("SOURCEAPPID", rs.getString("SOURCEAPPID"));
					connectionmap.put("DESTINATIONAPPID", rs.getString("DESTINATIONAPPID")); 
					AMLog.debug("map values for d view"+connectionmap.get("SOURCEHOSTID")+" "+connectionmap.get("DESTINATIONHOSTID")+" "+connectionmap.get("SOURCEAPPID")+" "+ connectionmap.get("DESTINATIONAPPID")+" \n ");
				}
				// A connection is kept only when all four IDs are known, neither host is -1, and
				// the two hosts differ.
				if(connectionmap.get("SOURCEHOSTID")!=null &&connectionmap.get("DESTINATIONHOSTID")!=null &&connectionmap.get("SOURCEAPPID")!=null &&connectionmap.get("DESTINATIONAPPID")!=null && connectionmap.get("SOURCEHOSTID").equals(connectionmap.get("DESTINATIONHOSTID"))==false&&(connectionmap.get("DESTINATIONHOSTID").trim().equals("-1"))==false&&(connectionmap.get("SOURCEHOSTID").trim().equals("-1"))==false)
				{
					listOfConnections.add(connectionmap);
				}
			}
			AMLog.debug("list of con "+listOfConnections.toString());

			for (int i = 0; i < listOfConnections.size(); i++) 
			{
				HashMap map = listOfConnections.get(i);
				if (allServers.contains(map.get("DESTINATIONHOSTID")) == false) {
					serverResIds.add((String) map.get("DESTINATIONHOSTID"));
					allServers.add((String) map.get("DESTINATIONHOSTID"));
				}
				if (allServers.contains(map.get("SOURCEHOSTID")) == false) {
					serverResIds.add((String) map.get("SOURCEHOSTID"));
					allServers.add((String) map.get("SOURCEHOSTID"));
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();

		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}

		return listOfConnections;
	}
	
	private String isHostOfAppAvailable(List<String>serverResIds,String appId){
		String resourceIdOfHost = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Returns the first of the given servers that hosts the application, or null.
			String query = "SELECT RESOURCEID FROM DISCOVEREDDEVICESINFO WHERE IPADDRESS IN (select IPADDRESS from DISCOVEREDSERVICESINFO where SERVICE_RESID=?) and RESOURCEID "
					+ DBQueryUtil.getInPreparedStmt(serverResIds.size());
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(appId));

			for (int i = 0; i < serverResIds.size(); i++) {
				ps.setLong(2 + i, Long.parseLong(serverResIds.get(i)));
			}
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next())
			{
				resourceIdOfHost = rs.getString("RESOURCEID");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		
		return resourceIdOfHost;
	}
	
	
	public List<String> createResIdToAttributeList(HashMap<String, HashMap<String, String>> resTypeVsAttributeIds, HashMap<String, List<String>> resTypeVsListOfresIds) 
	{
		// Builds resourceId_attributeId names for Availability and Health of each node whose type
		// has those attributes: two nodes give four names.
		List<String> resourceIdToAttIdList = new ArrayList<String>();
		for (String resType : resTypeVsAttributeIds.keySet()) 
		{
			List<String> listOfresIdsForType = resTypeVsListOfresIds.get(resType);
			for(int i=0;i<listOfresIdsForType.size();i++)
			{
				resourceIdToAttIdList.add(listOfresIdsForType.get(i) + "_" + resTypeVsAttributeIds.get(resType).get("Availability"));
				resourceIdToAttIdList.add(listOfresIdsForType.get(i) + "_" + resTypeVsAttributeIds.get(resType).get("Health"));
			}
		}
		return resourceIdToAttIdList;

	}

	public HashMap<String, HashMap<String, String>> getRCAforResId(List<String> resourceIdToAttIdList) 
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuilder query = new StringBuilder()
				.append("select SOURCE,ENTITY,MMESSAGE,SEVERITY from Alert where ENTITY ")
				.append(DBQueryUtil.getInPreparedStmt(resourceIdToAttIdList.size()));
		// Groups alert severity by source resource and entity. The message from the last row read
		// for a resource is kept as RCAMessage.
		HashMap<String, HashMap<String, String>> resIdToRCAmap = new HashMap<String, HashMap<String, String>>();
		
		try {
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			for (int i = 0; i < resourceIdToAttIdList.size(); i++) {
				ps.setString(1 + i, resourceIdToAttIdList.get(i));
			}
			AMLog.debug("getRCAforResId"+ps.toString());
			rs = (ResultSet) AMConnectionPool.executeQuery(ps);
			while (rs.next())
			{
				if(resIdToRCAmap.containsKey(rs.getString("SOURCE"))==false)
				{
					resIdToRCAmap.put(rs.getString("SOURCE"), new HashMap<String,String>());
				}

				resIdToRCAmap.get(rs.getString("SOURCE")).put(rs.getString("ENTITY"), rs.getString("SEVERITY"));
				resIdToRCAmap.get(rs.getString("SOURCE")).put("RCAMessage", rs.getString("MMESSAGE"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return resIdToRCAmap;
	}
	public HashMap<String, HashMap<String, String>> getMajorAttributeIdsForResource(List<String> listOfResTypes) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Per resource type, maps Health and Availability to their attribute IDs.
		HashMap<String, HashMap<String, String>> resTypeVsAttributeIds = new HashMap<String, HashMap<String, String>>();
		HashMap<String, String> tempAttIdMap = new HashMap<String, String>();

		StringBuilder query = new StringBuilder().append("Select RESOURCETYPE,ATTRIBUTEID,ATTRIBUTE from AM_ATTRIBUTES where (ATTRIBUTE ='Health' or ATTRIBUTE='Availability') ")
				.append(" and RESOURCETYPE ").append(DBQueryUtil.getInPreparedStmt(listOfResTypes.size()));
		try {
			ps = AMConnectionPool.getConnection().prepareStatement(query.toString());

			for (int i = 0; i < listOfResTypes.size(); i++) {
				ps.setString(1 + i, listOfResTypes.get(i));
			}

			rs = (ResultSet) AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				if (resTypeVsAttributeIds.containsKey(rs.getString("RESOURCETYPE")) == false) {
					resTypeVsAttributeIds.put(rs.getString("RESOURCETYPE"), new HashMap<String, String>());
				}
				resTypeVsAttributeIds.get(rs.getString("RESOURCETYPE")).put(rs.getString("ATTRIBUTE"), rs.getString("ATTRIBUTEID"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}

		return resTypeVsAttributeIds;
	}
	
	public boolean perisistIconLocationForDependencyMapping(long mapId, long resourceId, double xCoordinate, double yCoordinate){
		boolean isPersisted = false;
		try {
			// Updates the position when the map already has coordinates for the resource, and
			// inserts it otherwise.
			if (hasCoordinatesForResourceId(mapId, resourceId)) {
				isPersisted = updateIntoDependencyMapPosition(mapId,
						resourceId, xCoordinate, yCoordinate);
			} else {
				isPersisted = insertIntoDependencyMapPosition(mapId, resourceId,
						xCoordinate, yCoordinate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isPersisted;
	}
	
	public boolean hasCoordinatesForResourceId ( long mapId, long resourceId){
		boolean  hasEntry = false;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {

			String query = "select count(*) from DependencyMapPosition where mapid = ? and resourceid = ?";
			

			ps = AMConnectionPool.getConnection().prepareStatement(query);

			ps.setLong(1, mapId);
			ps.setLong(2, resourceId);

			rs = (ResultSet) AMConnectionPool.executeQuery(ps);
			
			// count(*) returns a single row, so the loop reads one count.
			while(rs.next()){
				int rowCount = rs.getInt(1);
				if (rowCount > 0) {
					hasEntry = true;
					break;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return hasEntry;
	}
	
	public boolean insertIntoDependencyMapPosition(long mapId, long resourceId, double xCoordinate, double yCoordinate)
	{
		PreparedStatement ps = null;
		boolean isPersisted = false;
		try {
			// Values in order: map ID, resource ID, x, y.
			String query = "Insert into DependencyMapPosition values(?,?,?,?)";
			ps = AMConnectionPool.getConnection().prepareStatement(query);
			ps.setLong(1, mapId);
			ps.setLong(2, resourceId);
			ps.setDouble(3, xCoordinate);
			ps.setDouble(4, yCoordinate);
			ps.executeUpdate();
			isPersisted = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}

		return isPersisted;
	}

	public boolean updateIntoDependencyMapPosition(long mapId, long resourceId, double xCoordinate, double yCoordinate) {
		PreparedStatement ps = null;
		try {
			final String query = "Update DependencyMapPosition set FX=?, FY=? where mapId = ? and resourceId = ?";
			ps = AMConnectionPool.getConnection().prepareStatement(query);
			ps.setDouble(1, xCoordinate);
			ps.setDouble(2, yCoordinate);
			ps.setLong(3, mapId);
			ps.setLong(4, resourceId);
			ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return true;
	}
	public JSONArray getServersForDependencyMap() { //NO I18N
		String query = "";//NO I18N
		PreparedStatement ps = null;
		ResultSet rs = null;
		String discoveryName ="";//NO I18N
		String discoveryType ="";//NO I18N
		String discoveryCateg ="";//NO I18N
		int count = 0;
		int devsAdded = 0;
		JSONArray listOfMonitorDetails = new JSONArray();
		try {
			// Devices from any discovery that have a managed object, excluding ESX hosts and DUMMY
			// types.
			query = "select distinct resid,b.DISPLAYNAME as displayname,b.TYPE  as type from (select RESOURCEID as resid from DISCOVEREDDEVICESINFO) as a inner join AM_ManagedObject as b on resid=b.resourceid and TYPE NOT IN('VMWare ESX/ESXi','DUMMY') ";
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = ps.executeQuery();
			while (rs.next()) {
				JSONObject detailsMap = new JSONObject();
				detailsMap.put("RESOURCEID", String.valueOf(rs.getLong(1)));
				detailsMap.put("DISPLAYNAME", rs.getString(2));
				detailsMap.put("TYPE", rs.getString(3));
				listOfMonitorDetails.put(detailsMap);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return listOfMonitorDetails;
	}
	
	public TreeMap<Long, HashMap<String, String>> getDependencyMapsForADDM(){
        PreparedStatement ps = null;
        ResultSet rs = null;
        TreeMap<Long, HashMap<String, String>> mapDetails = new TreeMap<Long, HashMap<String, String>>();
        try {
            // Maps MAPID to name and the number of its servers that still exist as managed
            // objects. The joins are inner, so maps without such servers don't appear. TreeMap
            // orders by map ID.
            final String query = "Select MapName.MAPID,MAPNAME,count(DependencyMapServers.RESOURCEID) from MapName,DependencyMapServers,AM_ManagedObject where MapName.mapId = DependencyMapServers.mapId and DependencyMapServers.RESOURCEID = AM_ManagedObject.RESOURCEID GROUP BY MapName.MAPID,MapName.MAPNAME ";
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = AMConnectionPool.executeQuery(ps);
            		
            while (rs.next()) {
            	HashMap<String, String> map = new HashMap<String, String>();
            	map.put("MAPNAME", rs.getString(2));
            	map.put("COUNT", String.valueOf(rs.getInt(3)));
            	mapDetails.put(rs.getLong(1), map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return mapDetails;
    }
	
	public TreeMap<Long, HashMap<String, String>> getDependencyMapsForADDMWidget(final Long pageId, Long mapId){
        PreparedStatement ps = null;
        ResultSet rs = null;
        // A null mapId becomes 1.
        if(mapId == null) {
        	mapId = 1L;
        }
        TreeMap<Long, HashMap<String, String>> mapDetails = new TreeMap<Long, HashMap<String, String>>();
        try {
            String query = "";
            // Excludes maps already referenced in UTILCOLUMN1 of WIDGETTYPE '109' widgets on the
            // page, but keeps the given mapId. The text column is cast to a number with the syntax
            // of the database in use.
            if(!DBQueryUtil.isMysql()){
            	query = "Select MAPID,MAPNAME from Mapname where MAPID NOT IN (select CAST(mw.UTILCOLUMN1  as bigint) from AM_MYPAGE_WIDGETS mw, AM_MYPAGE_LAYOUT ml where mw.WIDGETTYPE='109' and mw.UTILCOLUMN1 IS NOT NULL and mw.WIDGETID=ml.WIDGETID AND ml.PAGEID=?) OR MAPID = ?";
            }else{
            	query = "SELECT MAPID,MAPNAME FROM MapName  WHERE MAPID NOT IN (SELECT CAST(mw.UTILCOLUMN1 AS SIGNED INTEGER) FROM AM_MYPAGE_WIDGETS mw, AM_MYPAGE_LAYOUT ml WHERE mw.WIDGETTYPE='109' AND mw.UTILCOLUMN1 IS NOT NULL AND mw.WIDGETID=ml.WIDGETID AND ml.PAGEID=?) OR MAPID = ?";
            }
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, pageId);
            ps.setLong(2, mapId);
            rs = AMConnectionPool.executeQuery(ps);
            		
            while (rs.next()) {
            	HashMap<String, String> map = new HashMap<String, String>();
            	map.put("MAPNAME", rs.getString(2));
            	mapDetails.put(rs.getLong(1), map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return mapDetails;
    }
	
	public JSONArray getServersForDeletionInMapView(long mapId) { //NO I18N
		String query = "";//NO I18N
		PreparedStatement ps = null;
		ResultSet rs = null;
		String discoveryName ="";//NO I18N
		String discoveryType ="";//NO I18N
		String discoveryCateg ="";//NO I18N
		int count = 0;
		int devsAdded = 0;
		JSONArray listOfMonitorDetails = new JSONArray();
		try {
			// Servers currently in the map.
			query = "select distinct resid,b.DISPLAYNAME as displayname,b.TYPE  as type from (select RESOURCEID as resid from DISCOVEREDDEVICESINFO) as a inner join AM_ManagedObject as b on resid=b.resourceid and TYPE NOT IN('VMWare ESX/ESXi','DUMMY') inner join DependencyMapServers as k on resid=k.RESOURCEID where MAPID=?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, mapId);
			rs = ps.executeQuery();
			while (rs.next()) {
				JSONObject detailsMap = new JSONObject();
				detailsMap.put("RESOURCEID", String.valueOf(rs.getLong(1)));
				detailsMap.put("DISPLAYNAME", rs.getString(2));
				detailsMap.put("TYPE", rs.getString(3));
				listOfMonitorDetails.put(detailsMap);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return listOfMonitorDetails;
	}
	
	public JSONArray getServersForAdditionInMapView(long mapId) { //NO I18N
		String query = "";//NO I18N
		PreparedStatement ps = null;
		ResultSet rs = null;
		String discoveryName ="";//NO I18N
		String discoveryType ="";//NO I18N
		String discoveryCateg ="";//NO I18N
		int count = 0;
		int devsAdded = 0;
		JSONArray listOfMonitorDetails = new JSONArray();
		try {
			// Servers not yet in the map, also excluding Node types.
			query = "select distinct resid,b.DISPLAYNAME as displayname,b.TYPE  as type from (select DISTINCT IPADDRESS,RESOURCEID as resid from DISCOVEREDDEVICESINFO) as a inner join AM_ManagedObject as b on resid=b.resourceid  and TYPE NOT IN('VMWare ESX/ESXi','Node','DUMMY')  where resid NOT IN(Select RESOURCEID from DependencyMapServers where MAPID=?)";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, mapId);
			rs = ps.executeQuery();
			while (rs.next()) {
				JSONObject detailsMap = new JSONObject();
				detailsMap.put("RESOURCEID", String.valueOf(rs.getLong(1)));
				detailsMap.put("DISPLAYNAME", rs.getString(2));
				detailsMap.put("TYPE", rs.getString(3));
				listOfMonitorDetails.put(detailsMap);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return listOfMonitorDetails;
	}
	
	public boolean deleteDependencyMap(long mapId) {
		PreparedStatement ps = null;
		try {
			// Deletes the map row, then resets UTILCOLUMN1 to 0 on widgets that pointed at it.
			final String query = "Delete from MapName where MAPID=?";
			AMConnectionPool.getInstance();
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, mapId);
			ps.executeUpdate();
			removeAssociationForMapIdWithExistingWidgets(mapId);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			 AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Returns the RESOURCEID of the discovered device hosting the given service resource,
	 * restricted to the resource id range of the managed server.
	 * @param resourceId
	 * @return the device RESOURCEID, or "-1" if none is found
	 */
	
	public String getHostIDFromTables(String resourceId)
        {
    		long managedServerId=Long.parseLong(resourceId);
    		long upperLimit;
    		long lowerLimit;
    		// Resource 30000015 gives bounds 30000000 and 40000000; on the admin server the host
    		// ID must lie strictly between them.
    		int id=(int)(managedServerId/10000000);
    		upperLimit=(id+1)*10000000;
    		lowerLimit=id*10000000;
    		String resourceidCondition="";
    		if(EnterpriseUtil.isAdminServer){
    			resourceidCondition = " and RESOURCEID >"+lowerLimit+" AND RESOURCEID <"+upperLimit;
    		}else{
    			// Elsewhere only the block's base ID itself is excluded, e.g. 30000000.
    			resourceidCondition = " and RESOURCEID <> "+lowerLimit;
    		}
    		String query = "SELECT RESOURCEID FROM DISCOVEREDDEVICESINFO WHERE IPADDRESS IN(select IPADDRESS from DISCOVEREDSERVICESINFO where SERVICE_RESID=?)"+resourceidCondition;
    		PreparedStatement ps = null;
    		ResultSet rs = null;
    		try
    		{
   			ps = AMConnectionPool.getPreparedStatement(query);
   			ps.setLong(1,Long.parseLong(resourceId));
   		    rs = AMConnectionPool.executeQuery(ps);
   		    if(rs.next()){
   		    	return rs.getString("RESOURCEID");

   		    }
   		    return "-1";
   		    }catch(Exception e){
   			e.printStackTrace();
   			return "-1";
		}	
   		finally
   		{
   			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
   		}
	}
	
	/**
	 * Method to write data into DevicesInfo.json file for particular discoveryId
	 * 
	 * @param discoveryId
	 * @param data
	 */
	public void writeDataToJSONFile(Long discoveryId, JSONObject data) {
	  FileWriter fileWriter = null;
		try {
		  	 StringBuilder folderPath = new StringBuilder();
			 // Writes DevicesInfo.json under discovery/ADDM/<id>, creating folders as needed.
			 // FileWriter replaces any earlier file.
			 folderPath.append(discoveredDevicesCacheDir).append(File.separator).append(discoveryId);
			 File parentDir = new File(folderPath.toString());
			 
			 if (!parentDir.exists()) {
				 parentDir.mkdirs();
		     }
			 StringBuilder path = new StringBuilder();
		 	 path.append(folderPath.toString()).append(File.separator).append(devicesInfoFile);
			
			 File file = new File(path.toString());			 
			 fileWriter = new FileWriter(path.toString());
			
			 fileWriter.write(data.toString());
		} catch (Exception e) {
			AMLog.debug("Error occurred while writing data into DevicesInfo.json file "+e.getMessage()+" for discoveryId "+discoveryId);
			e.printStackTrace();
		}finally{
			try {
				if (fileWriter != null) {
					fileWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Method to get JSON cache file for particular discoveryId
	 * 
	 * @param discoveryId
	 * @return
	 */
	public org.json.simple.JSONObject getDevicesJson(Long discoveryId) {
		StringBuilder path = new StringBuilder().append(discoveredDevicesCacheDir)
				 .append(File.separator).append(discoveryId).append(File.separator).append(devicesInfoFile);
		
		// Returns an empty object when the cache file is missing or is not a JSON object.
		org.json.simple.JSONObject devCache = getJsonFromFile(discoveryId,path.toString());
		return devCache;
	}
	/**
	 * Method to read JSON cache file for particular discovery
	 * 
	 * @param discoveryId
	 * @param path
	 * @return
	 */
	public org.json.simple.JSONObject getJsonFromFile(Long discoveryId, String path){
		org.json.simple.JSONObject devDetails =  new org.json.simple.JSONObject();	 
		FileReader reader = null;	 
		try{
			JSONParser jsonParser = new JSONParser();
			reader = new FileReader(path.toString());
			Object devDetailsFromCache = jsonParser.parse(reader); 
			devDetails = (org.json.simple.JSONObject) devDetailsFromCache;			
		}catch (Exception e) {
			AMLog.debug("Error occurred while getting JSON object from Cache for discoveryId "+discoveryId+" filePath:" +path);
			e.printStackTrace();
		}finally{
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
		    }
		}		
		return devDetails;
	}
	/**
	 * Method to get list of VMs from cache for particular ESX server
	 * 
	 * @param deviceName
	 * @param discoveryId
	 * @return
	 */
	public JSONArray getVMsListFromCache(String deviceName,long discoveryId){
		// The cache maps server names to objects. VM_LIST is an array of objects mapping each VM
		// address to {deviceName, VM_PROPS{deviceType}}. Addresses failing isValidHostname are
		// skipped.
		JSONArray listOfVMs = new JSONArray();
		try{
			org.json.simple.JSONObject devCache = getDevicesJson(discoveryId);
			for (Object serv : devCache.entrySet()) {
				Map.Entry<String, org.json.simple.JSONObject> entry = (Map.Entry<String, org.json.simple.JSONObject>) serv;
				String serverIp = entry.getKey();
				if(deviceName.equalsIgnoreCase(serverIp)){
					org.json.simple.JSONObject serverDetails = entry.getValue();
					if (serverDetails.containsKey("VM_LIST")) {
						org.json.simple.JSONArray appArray = (org.json.simple.JSONArray) serverDetails.get("VM_LIST");
                        for (Object appObj : appArray) {
                            if (!(appObj instanceof org.json.simple.JSONObject)) {
                                continue;
                            } 
                            org.json.simple.JSONObject vmJSONObj = (org.json.simple.JSONObject) appObj;
                            for (Object vm : vmJSONObj.entrySet()) {
                                Map.Entry<String, org.json.simple.JSONObject> vmEntry = (Map.Entry<String, org.json.simple.JSONObject>) vm;
                                String ip = vmEntry.getKey();
                                if(!DiscoveryUtil.isValidHostname(ip)){
                                	AMLog.logDiscoveryInfo("Server side hostname regex validation failed for ipaddress"+ip);
                                	continue;
                                }
                                org.json.simple.JSONObject addProps = vmEntry.getValue();
                                String dispName = (String) addProps.get("deviceName");
                                Map vmProps = (Map)addProps.get("VM_PROPS");
                                String vmOSType = (String) vmProps.get("deviceType");
                                JSONObject detailsMap = new JSONObject();
        						detailsMap.put("IPADDRESS", ip);
        						detailsMap.put("DISPLAYNAME", dispName);
        						detailsMap.put("TYPE", vmOSType);
        						listOfVMs.put(detailsMap);
                            }
                        }
					}
				}
			}
		}catch (Exception e) {
			AMLog.debug("Exception occurred while getting VM List from Cache for discoveryid "+discoveryId+" ESXhostName:"+deviceName);
			e.printStackTrace();
		}
		return listOfVMs;
	}
	
	 /**
     * Method to get application list from cache
     *
     * @param deviceName
     * @param discoveryId
     * @return
     */
    public JSONArray getDiscoveredAppFromCache(String deviceName, long discoveryId) {
        // Looks up a top-level server, not a VM under an ESX host.
        JSONArray listOfMonitorDetails = getDiscoveredAppFromCache(null, deviceName,discoveryId);
        return listOfMonitorDetails;
    }
    /**
	 * To get a particular VM object from cache
	 * 
	 * @param cacheObj
	 * @param serverName
	 * @param vmName
	 * @return JSONObject is returned if cache file has entry of VM else null is returned
	 */
    public  org.json.simple.JSONObject getVMObject(org.json.simple.JSONObject cacheObj,String serverName,String vmName){
		// Returns the VM_LIST element that holds vmName as a key, compared case-insensitively, or
		// null when it is not found.
		try{
			for (Object serv : cacheObj.entrySet()) {
				Map.Entry<String, org.json.simple.JSONObject> entry = (Map.Entry<String, org.json.simple.JSONObject>) serv;
				String serverIp = entry.getKey();
				if(serverName.equalsIgnoreCase(serverIp)){
					org.json.simple.JSONObject serverDetails = entry.getValue();
					if (serverDetails.containsKey("VM_LIST")) {
						org.json.simple.JSONArray vmArray = (org.json.simple.JSONArray) serverDetails.get("VM_LIST");
						for (Object vmObj : vmArray) {
							if (!(vmObj instanceof org.json.simple.JSONObject)) {
								continue;
							} 
							org.json.simple.JSONObject vmJSONObj = (org.json.simple.JSONObject) vmObj;
							for (Object vm : vmJSONObj.entrySet()) {
								Map.Entry<String, org.json.simple.JSONObject> vmEntry = (Map.Entry<String, org.json.simple.JSONObject>) vm;
								String dispName = vmEntry.getKey();	    					 
								if (dispName.equalsIgnoreCase(vmName)) {
									return vmJSONObj;
								}					    				   
							}	    		           
						}
					}
				}
			}
			return null;
		}catch (Exception e) {
			AMLog.debug("Error occurred while getting vm object from cache for esx host "+serverName+" vm Name "+vmName);
			e.printStackTrace();
			return null;
		}
	}
    
    /**
     * Method to parse the esx details and populate the VM details under ESX reource
     *
     * @param confoutput
     * @param currentline
     * @param parentdescmap
     * @param discProps
     */
    public void parseAndAddChildResource(StringTokenizer confoutput, String currentline, HashMap parentdescmap, Properties discProps) {
    	AMScriptDataCollector scriptData = new AMScriptDataCollector();
    	// Hands VM selection parsing to AMScriptDataCollector.
    	scriptData.addSelectedVMS(confoutput,currentline,parentdescmap,discProps);
    }
    
    
    public void insertVMEntriesForADDM(Map vmMap) {
        long discoveryID = -1;
        try {
        	
        	//Insert DISCOVEREDDEVICESINFO entries
        	String resName = (String)vmMap.get("monitorName");
        	String displayName = (String)vmMap.get("deviceDisplayName");
        	String deviceType = (String)vmMap.get("deviceType");
        	String ipAddress = (String) vmMap.get("ipAddress");
        	// vmResId must be an Integer and discoveryID a Long, by cast; a missing vmResId gives
        	// -1.
        	int resourceID = vmMap.get("vmResId")!=null?((Integer)vmMap.get("vmResId")).intValue():-1;
        	String imgPath = "/images/icon_monitor_vmware.gif";
        	discoveryID = (Long)vmMap.get("discoveryID");
        	String esxHostName = (String)vmMap.get("esxHostName");
        	String netmask = (String)vmMap.get("netmask");
        	Properties props = new Properties();
        	props.put("discoveryID", discoveryID);
        	props.setProperty("ipAddress", ipAddress);
        	props.setProperty("deviceName", displayName);
        	props.put("resourceID", resourceID);
        	props.setProperty("status", "Added");
        	props.setProperty("imgPath", imgPath);
        	
        	// Populating DISCOVEREDDEVICESINFO table
        	insertDiscoveredDevicesInfo(props);
        	
        	//Start : Populating DISCOVEREDSERVICESINFO table
        	props = new Properties();
        	props.setProperty("discoveryID",String.valueOf(discoveryID));
        	// The service row is recorded with the ESX host name as its address, which
        	// getESXHostVMMapping reads back as the host key.
        	props.setProperty("ipAddress", esxHostName);
        	props.setProperty("resourceID", String.valueOf(resourceID));
        	props.setProperty("serviceName", "VirtualMachine");
        	populateDiscoveredServicesInfo(props);
        	//End : Populating DISCOVEREDSERVICESINFO table
        	
        	//Start : Populating DISCOVEREDINTERFACEINFO table
        	addDefaultInterface(resName, ipAddress, netmask);
        	//End : Populating DISCOVEREDINTERFACEINFO table
        }catch(Exception e){
            AMLog.debug("Error occurred while inserting VM details in ADDM tables for discovery "+ discoveryID+" vmDetails==>"+vmMap);
        	e.printStackTrace();
        }
    }
    /**
	 * Method to delete DevicesInfo.json file for discoveryId
	 * @param discoveryId
	 */
	public void deleteDiscoveredDevicesJSON(long discoveryId){
		try{
			StringBuilder path = new StringBuilder();
			// Removes the cache file and then its folder, which File.delete removes only when
			// empty.
			path.append(discoveredDevicesCacheDir).append(File.separator).append(discoveryId).append(File.separator).append(devicesInfoFile);
		    File file = new File(path.toString());
		    if(file.delete())
		    {
		    	 StringBuilder folderPath = new StringBuilder();
		    	 folderPath.append(discoveredDevicesCacheDir).append(File.separator).append(discoveryId);
		    	 File folder = new File(folderPath.toString());
		    	 folder.delete();
		    } else {
		    	AMLog.debug("File not getting deleted for discoveryId==> "+discoveryId +" File path==> "+path.toString());
		    }
		}catch(Exception e){
			AMLog.debug("Error occurred while deleting DevicesInfo.json file for discoveryid "+discoveryId);
			e.printStackTrace();
		}
	}

    public JSONArray getDiscoveredAppFromCache(String esxHostName, String deviceName,long discoveryId) {
        JSONArray listOfMonitorDetails = new JSONArray();
        try {
            org.json.simple.JSONObject devCache = getDevicesJson(discoveryId);

            // For a VM, the search narrows to the VM_LIST element holding it, whose keys are VM
            // names. If the VM isn't cached, the whole cache is searched by deviceName.
            if (esxHostName != null) {
                org.json.simple.JSONObject vmObj = getVMObject(devCache, esxHostName, deviceName);
                if (vmObj != null) {
                    devCache = vmObj;
                }

            }

            // APP_LIST is an array of objects mapping display name to {ADD_PROPS{TYPE}}; names
            // failing isValidHostname are left out.
            for (Object serv : devCache.entrySet()) {
                Map.Entry<String, org.json.simple.JSONObject> entry = (Map.Entry) serv;
                String serverIp = entry.getKey();
                if (deviceName.equalsIgnoreCase(serverIp)) {
                    org.json.simple.JSONObject serverDetails = entry.getValue();
                    if (serverDetails.containsKey("APP_LIST")) {

                        org.json.simple.JSONArray appArray = (org.json.simple.JSONArray) serverDetails.get("APP_LIST");

                        for (Object appObj : appArray) {
                            if (appObj instanceof org.json.simple.JSONObject) {
                                org.json.simple.JSONObject appJSONObj = (org.json.simple.JSONObject) appObj;
                                for (Object app : appJSONObj.entrySet()) {
                                    Map.Entry<String, org.json.simple.JSONObject> appEntry = (Map.Entry) app;
                                    String dispName = appEntry.getKey();
                                    if(isValidHostname(dispName)){
                                        org.json.simple.JSONObject addProps = appEntry.getValue();
                                        org.json.simple.JSONObject props = (org.json.simple.JSONObject) addProps.get("ADD_PROPS");
                                        String type = (String) props.get("TYPE");

                                        JSONObject detailsMap = new JSONObject();
                                        detailsMap.put("DISPLAYNAME", dispName);
                                        detailsMap.put("TYPE", type);
                                        listOfMonitorDetails.put(detailsMap);
                                    }else{
                                        AMLog.logDiscoveryInfo("Server side regex validation failed for Displayname of discovered applications"+dispName);
                                    }
                                }
                            }
                        }

                    }
                }
            }

        } catch (Exception e) {
            AMLog.debug("Error occurred while getting applications list from cache for esxHost :" + esxHostName + " devicename:" + deviceName + " discoveryid :" + discoveryId);
            e.printStackTrace();
        }

        return listOfMonitorDetails;
    }



    public static String getMapNameForMapId(long mapId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Returns null when no map has that ID.
            String query = "Select MAPNAME from MapName where MAPID=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, mapId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return rs.getString("MAPNAME");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return null;
    }


    public static void removeAssociationForMapIdWithExistingWidgets(long mapId) {
        PreparedStatement ps = null;
        try {
            // Sets UTILCOLUMN1 to 0 on widgets that referenced the map.
            String query = "UPDATE AM_MYPAGE_WIDGETS SET UTILCOLUMN1=0 where UTILCOLUMN1=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, mapId);
            AMConnectionPool.executeQuery(ps);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logDiscoveryInfo("ERROR :: Unable to remove association from widgets for MapId - " + mapId);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }


    public void resetPositionsForMapId(long mapId) {
        PreparedStatement ps = null;
        try {
            // Removes every saved node position for the map, so getPositionForNodes finds none
            // afterwards.
            String query = "DELETE FROM DependencyMapPosition WHERE MAPID =?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, mapId);
            AMConnectionPool.executeQuery(ps);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }


    public boolean deleteMonitorsFromDependencyMapAndUpdateMap(String[] resourceid) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder query = new StringBuilder();
            // Removes the resources from every map, then deletes maps left with no servers.
            query.append("DELETE FROM DependencyMapServers WHERE RESOURCEID").append(DBQueryUtil.getInPreparedStmt((resourceid.length)));
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            for (int i = 0; i < resourceid.length; i++) {
                ps.setLong(i + 1, Long.parseLong(resourceid[i]));
            }
            ps.executeUpdate();
            deleteMapIdNoServersAreAssociatedToIt();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logDiscoveryInfo("ERROR :: Unable to delete servers from all maps - " + Arrays.toString(resourceid));
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return false;
    }

    public void deleteMapIdNoServersAreAssociatedToIt() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Deletes maps that have no rows in DependencyMapServers.
            String query = "DELETE FROM MAPNAME WHERE MAPID NOT IN (SELECT DISTINCT DEPENDENCYMAPSERVERS.MAPID FROM DEPENDENCYMAPSERVERS)";
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }


    public static boolean updateDescriptionForAM_ManagedObjectTable(long resourceId, String description) {
        PreparedStatement ps = null;
        try {
            // Returns false if the update throws.
            ps = AMConnectionPool.getPreparedStatement("update AM_MANAGEDOBJECT set DESCRIPTION=? where RESOURCEID=?");
            ps.setString(1, description);
            ps.setLong(2, resourceId);
            AMConnectionPool.executeUpdateStmt(ps);

        } catch (Exception e) {
            AMLog.logDiscoveryInfo("Discovery : Exception occurred while updating description in AM_MANAGEDOBJECT table for ResourceId : " + resourceId);
            e.printStackTrace();
            return false;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return true;
    }

    public static void addAuditForPluginDiscoveredMonitors(long resourceID, String displayName, String type, String auditMessage) {
        try {
            AuditUtil audit = new AuditUtil();
            // Records an audit entry showing the monitor as " name (type, id)", e.g. " web01
            // (Apache-server, 10000123)".
            audit.addChangestoAudit(182, Long.valueOf(resourceID), auditMessage, new String[]{" " + displayName + " (" + type + ", " + resourceID + ")"}, System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logDiscoveryInfo("Discovery : Exception occurred while adding audit logs for resourceId : " + resourceID + ", Display name : " + displayName);
        }
    }

    public static String getTriggeredfromForDiscoveryId(long discoveryId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Returns null when the profile does not exist.
            String query = "select TRIGGEREDFROM from DISCOVERYINFO where DISCOVERYID=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, discoveryId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return rs.getString("TRIGGEREDFROM");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return null;
    }

    public String removingAlreadyAddedApplicationFromRemoteDiscovery(String portList, String ipAddress, long discoveryID, Properties hostapplns) {
        // Splits the port list into ports that already have a monitor in hostapplns (port to
        // resource ID) and the rest. Known ports are recorded as discovered services and removed
        // from hostapplns; the rest are returned joined by commas. "80,3306" with 3306 known
        // returns "80".
        String[] listOfEachPorts = portList.split(",");
        List<String> toReturnPorts = new ArrayList<String>();
        for (String eachPort : listOfEachPorts) {
            if (hostapplns.containsKey(eachPort)) {
                addingServiceInfo(DBUtil.getTypeName(Integer.parseInt(hostapplns.getProperty(eachPort))), hostapplns.getProperty(eachPort), ipAddress, discoveryID);
                hostapplns.remove(eachPort);
            } else {
                toReturnPorts.add(eachPort);
            }
        }
        return String.join(",", toReturnPorts);
    }

    public void addingRemainingAlreadyAddedDevicesToServiceInfo(String ipAddress, long discoveryID,Properties hostapplns) {
        // Records the entries still left in hostapplns after
        // removingAlreadyAddedApplicationFromRemoteDiscovery as services of this host.
        Enumeration e = hostapplns.propertyNames();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String val = hostapplns.getProperty(key);
            addingServiceInfo(DBUtil.getTypeName(Integer.parseInt(val)), val, ipAddress, discoveryID);
        }
    }

    private void addingServiceInfo(String serviceName, String serviceResourceId, String ipAddress, long discoveryID) {
        // The service name is the monitor's type name, resolved from its resource ID.
        Properties addServicesInfo = new Properties();
        addServicesInfo.setProperty("serviceName", serviceName);
        addServicesInfo.setProperty("resourceID", serviceResourceId);
        addServicesInfo.setProperty("ipAddress", ipAddress);
        addServicesInfo.setProperty("discoveryID", discoveryID+"");
        populateDiscoveredServicesInfo(addServicesInfo);
    }

    public void updateEndTimeAndScanSummaryForDiscoveryProfile(long endTime, int serverCount, int applicationCount, long discoveryId){
        // End time as a literal; summary as a localized message filled with the server and
        // application counts.
        String toInsertInScanTable = "update DISCOVERYSCANDETAILS set ENDTIME='" +endTime+"', SCANSUMMARY=? where DISCOVERYID=?";
        PreparedStatement ps=null;
        try {
            ps=AMConnectionPool.getPreparedStatement(toInsertInScanTable);
            ps.setString(1, FormatUtil.getString("am.webclient.discovery.completed.pingable.devcount.applications.addedcount", new String[]{String.valueOf(serverCount), String.valueOf(applicationCount)}));
            ps.setLong(2, discoveryId);
            AMConnectionPool.executeUpdateStmt(ps);
        }catch (Exception ex){
            ex.printStackTrace();
            AMLog.logDiscoveryInfo("Auto Discovery : Exception while updating DISCOVERYSCANDETAILS end time and sansummary ");
        }finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static long createAutoDiscoveryProfile(){
        String autoDiscoveryProfileName = "Auto discovery";
        // Reuses an existing profile named "Auto discovery"; otherwise creates one with type AD
        // and category autoDiscovery, plus a scan row.
        Long discoveryID = isGivenDiscoveryProfileNameExist(autoDiscoveryProfileName);
        if(discoveryID == null) {
            JSONObject discoveryObject = new JSONObject();
            try {
                discoveryObject.put("discoveryName", autoDiscoveryProfileName);
                discoveryObject.put("TRIGGEREDFROM", "AD");	//No I18N
                discoveryObject.put("discoveryType", "AD");
                discoveryObject.put("discoveryCateg", "autoDiscovery");

                DiscoveryUtil disUtil = new DiscoveryUtil();
                discoveryID = disUtil.addToDiscoveryTableAndGetDiscoveryID(discoveryObject);
                disUtil.addToDiscoveryScanDetailsTable(discoveryID);
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logDiscoveryInfo("Auto Discovery : Exception while creating Discovery profile :: Error: "+e.getMessage());
            }
        }
        return discoveryID;
    }

    public static boolean isMachineInAD() {
        // A stored MachineInstalledInAD value decides. Without one, the result is true only on
        // Windows when TrackerUninstallUtil reports an AD server.
        String isMachineInADValueFromDB = TrackerUtil.getMetrackDetailsValue("MachineInstalledInAD","ConfigDetails");
        if (isMachineInADValueFromDB != null)
        {
            return Boolean.parseBoolean(isMachineInADValueFromDB);
        }
        return System.getProperty("os.name").trim().toLowerCase(Locale.ENGLISH).indexOf("windows") >= 0 && TrackerUninstallUtil.isADServer();
    }

    public static boolean isValidHostname(String ipAddressOrHostname){
        // Same pattern as REGEX_FOR_HOSTNAME, compiled on each call. It is anchored, so find
        // succeeds only when the whole string fits: "db-01.local" passes and "db 01" fails on the
        // space.
        Pattern pattern = Pattern.compile("^[\\p{L}\\p{N}\\-\\.\\_\\:\\[\\]]{1,1024}$");
        Matcher m1 = pattern.matcher(ipAddressOrHostname);
        if(m1.find()){
            return true;
        }
        return false;
    }

    public static Properties filterPortDetails(Properties portDetails, ArrayList<String> listOfProcess){
        // Keeps only the types listed in listOfProcess.
        Properties filteredPortDetails = new Properties();
        for(Enumeration e = portDetails.propertyNames();e.hasMoreElements();){
            String key=(String)e.nextElement();
            String ports = portDetails.getProperty(key);
            if(listOfProcess.contains(key)) {
                filteredPortDetails.setProperty(key, ports);
            }
        }
        return filteredPortDetails;
    }

    public static void startRemoteDiscovery(Properties portDetails, Properties credProp) {
        // Schedules one PerformRemoteDiscovery task per application type, run at once on the
        // remoteSchedule scheduler taken from credProp.
        for(Enumeration e = portDetails.propertyNames();e.hasMoreElements();) {
            String key = (String) e.nextElement();
            String val = portDetails.getProperty(key);

            try {
                // A port list "3306,3307" becomes the JSON array [3306,3307] by wrapping it in
                // brackets.
                JSONArray portsJsonArray = new JSONArray("["+val+"]");
                // credProp carries the shared objects the task needs (discUtil, discInstance,
                // dcScheduler and remoteSchedule) along with plain settings.
                DiscoveryUtil discUtil = (DiscoveryUtil) credProp.get("discUtil");
                String type = discUtil.getResourceTypeAsPerReqFormat(key);
                Properties props = new Properties();
                props.setProperty("IPADDRESS", credProp.getProperty("ipAddress"));
                props.put("PORTCOLLECTION",portsJsonArray);
                props.setProperty("TYPE", type);
                props.put("discInstance", (Discovery) credProp.get("discInstance"));
                props.setProperty("discoveryID", credProp.getProperty("discoveryID"));
                props.setProperty("credentialListAsString", credProp.getProperty("credentialListAsString"));
                props.put("performDataCollection", (Scheduler) credProp.get("dcScheduler"));
                props.setProperty("resourceID", credProp.getProperty("resourceID", "-1"));
                props.setProperty("addedTrough", credProp.getProperty("addedTrough"));
                props.put("continueAfterAppDiscovery",true);
                // Any from key, whatever its value, tags the task with the same text as
                // PERFORM_REMOTE_DISCOVERY_CALLED_FROM_AUTODISCOVERY.
                if (credProp.containsKey("from")){
                    props.put("from","auto discovery");
                }

                Scheduler remoteSchedule = (Scheduler) credProp.get("remoteSchedule");
                remoteSchedule.scheduleTask(new PerformRemoteDiscovery(props), System.currentTimeMillis());
            } catch (JSONException e2) {
                e2.printStackTrace();
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    public static ArrayList<String> listOfProcessRunning(JSONObject processTypes) {
        // Collects the distinct type values of the process objects in first-seen order; an entry
        // without a type is skipped.
        ArrayList<String> listOfRunningProcess = new ArrayList<>();
        try {
            Iterator <String> keys = processTypes.keys();
            while(keys.hasNext()) {
                String processId = keys.next();
                try {
                    JSONObject eachProcessValue = (JSONObject) processTypes.get(processId);
                    String processType = (String) eachProcessValue.get("type");
                    if (!listOfRunningProcess.contains(processType)) {
                        listOfRunningProcess.add(processType);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return listOfRunningProcess;
    }

    public HashSet<String> getUnknownProcess(JSONObject knownPorts, List<String> processList){
        // Returns the processes whose name is not a type in knownPorts, converted to monitor type
        // format; names are compared before conversion.
        HashSet<String> unknownProcessList = new HashSet<>();
        try {
            HashSet<String> knownProcessList = processListFromKnownPorts(knownPorts);
            for (String eachProcess : processList) {
                if (!knownProcessList.contains(eachProcess)) {
                    unknownProcessList.add(getResourceTypeAsPerReqFormat(eachProcess));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return unknownProcessList;
    }

    public static HashSet<String> processListFromKnownPorts(JSONObject knownPorts){
        // knownPorts maps an ID to an object with a type; entries lacking one are skipped.
        HashSet<String> knownProcessList = new HashSet<>();

        Iterator<?> keys = knownPorts.keys();
        while (keys.hasNext()) {
            String processKey = (String) keys.next();
            JSONObject processDetails = null;
            try {
                processDetails = knownPorts.getJSONObject(processKey);
                String type = processDetails.getString("type");
                knownProcessList.add(type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return knownProcessList;
    }

    public static Properties filterPortDetailsBasedOnUnknownPorts(Properties portDetails, HashSet<String> listOfProcess, JSONArray unknownPorts) {
        Properties filteredPortDetails = new Properties();
        ArrayList<String> unknownPortsList = convertJsonarrayToList(unknownPorts);
        // For each process, keeps only its ports that appear in unknownPorts and removes them from
        // unknownPorts itself, so a port goes to the first process, in the set's order, that lists
        // it. With unknown [80, 3306, 80], "3306" for MySQL claims 3306 and "80" for Apache claims
        // both 80 entries.
        for (String process : listOfProcess) {
            if (portDetails.containsKey(process)) {
                String[] ports = portDetails.getProperty(process).split(",");
                String portList = "";
                for (String eachPorts : ports) {
                    if (unknownPortsList.contains(eachPorts)) {
                        int[] indexes = IntStream.range(0, unknownPortsList.size())
                                .filter(i -> unknownPortsList.get(i).equals(eachPorts))
                                .toArray();
                        // each removal shifts the later indexes down by one
                        for (int i=0;i< indexes.length;i++) {
                            // Removing index 0 and then index 2-1 = 1 removes the original
                            // positions 0 and 2.
                            unknownPorts.remove(indexes[i]-i);
                            unknownPortsList.remove(indexes[i]-i);
                        }
                        portList+=eachPorts+",";
                    }
                }
                // The trailing comma is cut off; a process with no unknown ports is left out.
                if(portList.length() > 0)
                    filteredPortDetails.setProperty(process, portList.substring(0,portList.length()-1));
            }
        }
        return filteredPortDetails;
    }

    public static ArrayList<String> convertJsonarrayToList(JSONArray jsonArray){
        // Text of each element, in order; elements that getString rejects are skipped.
        ArrayList<String> convertedList = new ArrayList<>();
        for(int i = 0; i < jsonArray.length(); i++){
            try {
                convertedList.add(jsonArray.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return convertedList;
    }

    public static String getPrimaryDomainController() {
        // Looks up domain controllers for the DNS suffix and returns the one under "Primary
        // DomainController", or null.
        AutoDiscovery autoDiscovery = new AutoDiscovery();
        Map deviceMap = new HashMap();
        List ipAddressList = new ArrayList();
        Map domainControllers =  autoDiscovery.getDomainControllersForWindows(autoDiscovery.getDnsSuffixWindows(), ipAddressList, deviceMap);
        return (String) domainControllers.get("Primary DomainController");

    }

    public static Properties addProcessBasedMonitor(String hostName, String type) {
        // Pings first with PING_RETRIES; only a reachable host gets a monitor. It is added with
        // port "-1", so for configurable types the display name has no port part.
        Properties result = AppManagerPing.ping(hostName, PingTestConstants.PING_RETRIES);
        Properties toReturnProps = new Properties();

        if (result.containsKey("result") && result.getProperty("result").equals("true")) {
            toReturnProps.put("isPingTestPassed", "true");
            Properties resProps = new Properties();
            DiscoveryUtil discUtil = new DiscoveryUtil();
            resProps = discUtil.addMonitorToAPM(hostName, "-1", type,new Properties());
            toReturnProps.putAll(resProps);

        } else {
            toReturnProps.put("isPingTestPassed", "false");
        }
        return toReturnProps;
    }

    public static Long isGivenDiscoveryProfileNameExist(String discoveryProfileName){
        Long discoveryId =  null;
        String query = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            // Returns the ID of a profile with exactly this name, or null. If names repeat, the
            // first row's ID is returned.
            ps = AMConnectionPool.getPreparedStatement("select DISCOVERYID from DISCOVERYINFO where DISCOVERYNAME=?");
            ps.setString(1, discoveryProfileName);
            rs = ps.executeQuery();

            if (rs.next()) {
                discoveryId = rs.getLong("DISCOVERYID");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return discoveryId;
    }
}
