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

/**
 * Discovery utility class: stores discovery details, links credentials,
 * tracks running discoveries in an instance map, and looks up distributed
 * servers and device details.
 */
public class DiscoveryUtil
{
	
	//++ Instances +//
	CredentialManagerUtil credUtil = new CredentialManagerUtil();

	ADMUtil admUtil = new ADMUtil();
	AddToSynchronizedTable synctable = AddToSynchronizedTable.getInstance();
	private static final String NMS_HOME = System.getProperty("webnms.rootdir");
	private static final int REMCOM_TIMEOUT = 180; 
	private static List<String> sslProtocols = new ArrayList<String>(Arrays.asList("SSL","TLSv1", "TLSv1.1", "TLSv1.2"));
	private static String discoveryDebugDirectory = "."+File.separator+"Debug-Info"+File.separator+"ADDM" ;

	
	public static String discoveredDevicesCacheDir = "."+File.separator+"discovery"+File.separator+"ADDM";
	public static String devicesInfoFile = "DevicesInfo.json";
	public List<Map<String, String>> masDetailsList = null;
	public Map<String,Integer> moCountMap = null;
	/**
	 * Map of discoveryID(Long) to its discovery details(Map)
	 */
	static Map<Long, Map> instanceIDMap = new HashMap<Long, Map>();
	//++ Prepared Statements +//
	String psToGetInterface = new String("select NAME from IpAddress where PARENTNODE=?");
	HostDiscoveryHandler hostDiscoveryHandler = new HostDiscoveryHandler();
	TopoAPI topoAPI = (TopoAPI)NmsUtil.getAPI("TopoAPI");
	
	PreConfMonitorXMLParser preConfParser = new PreConfMonitorXMLParser();
	HashMap preConfMap = preConfParser.getPreConfMonitorListSupported();
	
	ArrayList<Properties>  wmiCredListWithProperties = new ArrayList<Properties>(); 
	ArrayList<Properties>  cliCredListWithProperties = new ArrayList<Properties>();
	ArrayList<Properties>  snmpCredListWithProperties = new ArrayList<Properties>();
	
	private static final String REGEX_FOR_HOSTNAME = "^[\\p{L}\\p{N}\\-\\.\\_\\:\\[\\]]{1,1024}$";
	
	
	public static final String NETSTAT_MODE = "NETSTAT";
	public static final String NMAP_MODE = "NMAP";
	public static final String NETSTAT_ERROR = "Initiating Connection to Remote Service . . .  Failed";
	public static final String DESCRIPTION_FOR_ADDM_MONITORS = "Added via Network Discovery";
	public static final String DESCRIPTION_FOR_AUTO_DISCOVERY = "Added via Automatic server discovery";
	public static final String PROCESSLIST_WITH_NETSTAT_MODE = "1";
	public static final String PROCESSLIST_WITH_NMAP_MODE = "2";
	public static final String COMPLETELY_NMAP_MODE = "3";
	public static final String DEFAULT_MODE = "0";
	public static final String APP_DISCOVERY_MODE = "app_discovery_mode";
	public static final String SERVICE_DETAILS_2 = "serviceDetails";
	
	
	public static final String QUERY_TO_FETCH_SERVICE_DETAILS = "Select Name from Win32_Service WHERE State = 'Running'";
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
		moCountMap = new HashMap<String, Integer>();
		
		String moCountQuery = "select (RESOURCEID/10000000) AS MASID,count(*) from AM_ManagedObject where RESOURCEID>10000000 group by RESOURCEID/10000000 order by RESOURCEID/10000000";
		try{
			rs = AMConnectionPool.executeQueryStmt(moCountQuery);
			while(rs.next()){
				moCountMap.put(rs.getString(1),rs.getInt(2));
			}
			AMLog.logDiscoveryInfo("moCountMap is:"+moCountMap);
		}catch(SQLException e){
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
		long discoveryID=-1;
		String discoveryCateg="";
		try{
			discoveryCateg=(String)discoveryObject.get("discoveryCateg");
			AMLog.logDiscoveryInfo("Inserting discoverydetails to DB. discoveryCateg is "+discoveryCateg);
			if("edit".equalsIgnoreCase(discoveryCateg)){
				discoveryID=updateDiscoveryDetailsInDB(discoveryObject);
				AMLog.logDiscoveryInfo("Edit:After Updating DiscoveryDetails Object.. discoveryID::"+discoveryID);
			}
			else{
				try{
					discoveryID=addToDiscoveryTableAndGetDiscoveryID(discoveryObject);
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
			}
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
		Properties credentialsAsProperties=new Properties();
		int rowLength = credentialValues.length();
		for(int i=0;i<rowLength;i++){
			try{
				JSONObject jsonObjectValue=credentialValues.getJSONObject(i);
				String rowType=jsonObjectValue.getString("rowType");
				String rowName="";
				String rowValue="";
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
				
				credentialsAsProperties.setProperty(rowName, rowValue);
				
			}catch(Exception ex){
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
			if(Boolean.valueOf(isAllCred)){
				List credList=CredentialManagerUtil.getInstance().getCredentialList();
				Iterator ite=credList.iterator();
				while(ite.hasNext()){
					long credentialID=new Long(((Properties)ite.next()).getProperty("credentialID"));
					insertIntoCredentialTable(discoveryID,credentialID);
				}
			}else{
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
		boolean isInProgress = false;
		long endTime = -1;
		ResultSet rs = null;
		
		try {
			String query = "select ENDTIME from DISCOVERYSCANDETAILS where DISCOVERYID="
					+ discoveryID;
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()){
				endTime=rs.getLong("ENDTIME");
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
			StringBuilder queryBuilder = new StringBuilder("DELETE FROM DISCOVEREDDEVICESINFO WHERE DISCOVERYID=? and IPADDRESS ");
			queryBuilder.append(DBQueryUtil.getNotInPreparedStmt(devicesList.size()));
			String[] eeValue=new String[devicesList.size()+1];
			String[] eeType=new String[devicesList.size()+1];
			ps = AMConnectionPool.getPreparedStatement(queryBuilder.toString());
			ps.setLong(1, discoveryID);
			
			
			eeValue[0]=String.valueOf(discoveryID);
			eeType[0]="long";
			
			for (int i = 0; i < devicesList.size(); i++) {
				String value = (String) devicesList.get(i);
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
			discoveryName=discoveryObject.getString("discoveryName");
			triggeredFrom=discoveryObject.getString("TRIGGEREDFROM");
			
			
			discoveryObject.put("discoveryID", discoveryID);
			JSONObject scheduleDetails = new JSONObject();
			scheduleDetails.put("scheduleType", "disabled");
			discoveryObject.put("scheduleDetails", scheduleDetails);
			JSONObject discoveryObjectClone=discoveryObject;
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
		masDetailsList = getDistributedServers();
		for(Map<String, String> masDetails:masDetailsList){
			for(Map.Entry<String, String> entry : masDetails.entrySet()){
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
		HashMap detailsToSchedule = new HashMap();
		Properties authResult = new Properties();
		boolean scheduleDataCollection = false;
		String dcClassName="com.adventnet.appmanager.server.hostresources.datacollection.ScheduleHostDataCollection";
		detailsToSchedule.put("dcClass",dcClassName);
		long credID = new Long(credProps.getProperty("CREDENTIALID","-1"));
		detailsToSchedule.put("credentialIDInLong", credID);
		detailsToSchedule.put("isNonCMValue", false);
		detailsToSchedule.put("resourceID", resourceId+"");
		credProps.setProperty("pollinterval", "300");
		try{
			AMDCInf dcClass = (AMDCInf)Class.forName(dcClassName).newInstance();
			authResult = dcClass.CheckAuthentication(credProps);
			String result = authResult.getProperty("authentication");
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
				scheduleDataCollection = this.credUtil.scheduleDataCollectionAsPerType(detailsToSchedule,credProps);
				authResult.put("scheduleDataCollectionStatus", scheduleDataCollection);
			}else{
				authResult.put("scheduleDataCollectionStatus", scheduleDataCollection);
				return authResult;
			}
		}catch(Exception ex){
			ex.printStackTrace();
			authResult.put("scheduleDataCollectionStatus", scheduleDataCollection);
		}
		return authResult;
	}
}
