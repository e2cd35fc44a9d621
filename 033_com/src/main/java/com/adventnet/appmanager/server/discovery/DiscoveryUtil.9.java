package com.adventnet.appmanager.server.discovery;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.appmanager.vservers.poll.vmware.VMWareSessionHandler;
import com.calvodex.appmanager.vservers.vmware.VMWareAPIUtil;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.VimPortType;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class DiscoveryUtil {

	ADMUtil admUtil = new ADMUtil();
	private static List<String> sslProtocols = new ArrayList<String>(Arrays.asList("SSL", "TLSv1", "TLSv1.1", "TLSv1.2"));

	public void addDependentAttributesForESXType(String esxHostType, int esxResId)
	{
		AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
		try
		{
			String group = Constants.getResgroupForResourceType(esxHostType);
			if (group != null)
			{
				// Takes the first id for the group; an empty result throws and is only printed.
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
		// Each property read here must be present and parseable; a missing one throws before the
		// try and reaches the caller.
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
		// No column list, so the ten values must follow the table's column order; the fifth
		// placeholder is wrapped for byte encoding.
		String qry = "insert into AM_VCENTER_ARGS values(?,?,?,?,"+DBQueryUtil.encodetoBytes("?")+",?,?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement(qry);
			ps.setInt(1, vchaid);
			ps.setString(2, vHost);
			ps.setInt(3, vPort);
			ps.setString(4, userName);
			// Uses the platform default charset.
			ps.setBytes(5, passWord.getBytes());
			ps.setInt(6, poll_interval);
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
			// ps is null if getting the connection failed; the resulting exception is swallowed.
			try {ps.close();}catch(Exception e) {}
		}
	}

	public void scheduleDCForVCenterHAI(int vchaid, String displayName) {
		// A delay of 0 runs the first collection right away.
		scheduleDCForVCenterHAI(vchaid, displayName, 0); 
	}
	
	public void scheduleDCForVCenterHAI(int vchaid, String displayName, int pollIntervalInSeconds) {
		AM_KeyValueDataCollector amkv = new AM_KeyValueDataCollector(String.valueOf(vchaid),displayName,"vcenter");
		if(amkv != null){
			// int multiplication: 300 seconds gives a 300000 ms delay, but values above 2147483
			// seconds overflow to a time in the past.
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
		// baseId must be numeric or parseInt throws to the caller.
		int baseId = Integer.parseInt(esxHostDetails.get("baseId"));
		String amcreated = esxHostDetails.get("amcreated");
		String dcClass = esxHostDetails.get("dcClass");
		String dcType = esxHostDetails.get("dcType");
		Properties p = DataCollectionControllerUtil.getAttributeProps(hostType);
		if (isHostDCviaVC)
		{
			// When the host is collected through vCenter, DCSTARTED is set to '2', matching the
			// trailing 2 passed to the collector.
			String q2 = "update AM_ManagedObject set DCSTARTED='2' where RESOURCEID="+resourceid;
			try
			{
				AMConnectionPool.executeUpdateStmt(q2);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
			// Mirrored and scheduled even if the local update failed.
			EnterpriseUtil.addUpdateQueryToFile(q2);
			amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid), hostName, hostType, baseType, baseId, p, amcreated, dcClass, dcType, 2);
		}
		else
		{
			amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid),hostName,hostType,baseType,baseId,p,amcreated,dcClass,dcType);
		}
		Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis());
		AMScriptProcess.resid_instance.put(String.valueOf(resourceid),amkv);
	}

	/**
	 * Returns "authentication" as passed or failed plus a localized "error" message.
	 */
	public static Properties checkVCAuthentication(Properties props){
		Properties authresult=new Properties();
		String availmess=FormatUtil.getString("am.vm.discovery.errormsg.authfail");
		String authentication="failed";
		String vcenterHost=props.getProperty("HostName");
		String port=props.getProperty("Port");
		String userName=props.getProperty("UserName");
		String password=props.getProperty("Password");
		String sslVersion=props.getProperty("sslVersion");
		// Defaults to "" so the length check below never sees null.
		String discoveryRegPattern=props.getProperty("discFilterRegex","");
		// A non-numeric discoverVM throws here, outside the try.
		int discoverVM=Integer.parseInt(props.getProperty("discoverVM","0"));
		try{
			AMLog.debug("checkVCAuthentication :: Vcenter Hostname ==> "+vcenterHost+" SSL Version==>"+sslVersion);
			// Only the exact entries of sslProtocols pass, matched case-sensitively; null or
			// anything else ends with "failed".
			if(sslVersion==null || !sslProtocols.contains(sslVersion)){
				throw new Exception("empty protocol");
			}
			VimPortType vimService = VMWareSessionHandler.getInstance().getVimService(vcenterHost, port, userName, password, sslVersion, true);
			if(vimService!=null) {
				availmess=FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
				authentication = "passed";
				// A successful login still fails when the host is not a vCenter API endpoint.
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
			// Matches the text thrown for an unsupported sslVersion above; the two strings must
			// stay identical or the selection message is lost.
			if(ee.getMessage()!=null && ee.getMessage().contains("empty protocol")){
				availmess=FormatUtil.getString("am.webclient.sslcert.validselection.errmsg");
			}
			AMLog.debug("Exception ==========> "+ee.toString());
			ee.printStackTrace();
		}
		
		/* Perform RegEx Pattern Validation */
		DiscoveryFilters discfilter=null;
		// The regex is checked only after a passed login, with discoverVM 1 or 2 and a non-empty
		// pattern.
		if("passed".equalsIgnoreCase(authentication) && (discoverVM ==1 || discoverVM ==2) && discoveryRegPattern.length()>0){
			List<String> discoveryArguments = new ArrayList<String>();
			discoveryArguments.add("VIRTUALMACHINE_NAME");
			discfilter = new DiscoveryFilters(discoveryRegPattern, discoveryArguments);
			Properties filterProps=discfilter.isValidRegexPattern();
			String status=filterProps.getProperty("Status");
			if("failed".equalsIgnoreCase(status)){
				authentication="failed";
				// The filter returns a message key, which is localized here.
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
		// Both values are ints, so only numbers enter the statement.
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
		// Leaves sslVersion null.
		insertArgumentsforResource(hostname, port, username, password, null, resourceid, baseid, discoverVM);
	}
	
	public static void insertArgumentsforResource(String hostname,String port,String username,
			String password, String sslVersion, int resourceid, int baseid, int discoverVM)
	{
		Properties param = new Properties();
		PreparedStatement ps = null;
		try{
			String adminQuery = null;
			if(DBQueryUtil.isPgsql()){
				// PostgreSQL column names are quoted so their mixed case is kept.
				ps = AMConnectionPool.getPreparedStatement("insert into AM_ARGS_"+baseid+" (RESOURCEID,\"HostName\",\"Port\",\"UserName\",\"Password\",\"AddVMS\",\"version\") values(?, ?, ?, ?,"+DBQueryUtil.encode("?")+", ?, ?)");
				// The mirrored statement omits the Password column, so the copy sent to
				// addUpdateQueryToFile never holds the password.
				adminQuery = "insert into AM_ARGS_"+baseid+" (RESOURCEID,\"HostName\",\"Port\",\"UserName\",\"AddVMS\",\"version\") values(" + resourceid + ",'" + quoteLiteral(hostname) + "','"+ quoteLiteral(port) + "','"+ quoteLiteral(username) + "','"+ discoverVM + "','"+ quoteLiteral(sslVersion) + "')";
			}else{
				ps = AMConnectionPool.getPreparedStatement("insert into AM_ARGS_"+baseid+" (RESOURCEID,HostName,Port,UserName,Password,AddVMS,version) values(?, ?, ?, ?,"+DBQueryUtil.encode("?")+", ?, ?)");
				adminQuery = "insert into AM_ARGS_"+baseid+" (RESOURCEID,HostName,Port,UserName,AddVMS,version) values(" + resourceid + ",'" + quoteLiteral(hostname) + "','"+ quoteLiteral(port) + "','"+ quoteLiteral(username) + "','"+ discoverVM + "','"+ quoteLiteral(sslVersion) + "')";
			}
			ps.setLong(1,resourceid);
			ps.setString(2,hostname);
			// Port must be a whole number; otherwise NumberFormatException reaches the catch and
			// nothing is inserted or mirrored.
			ps.setInt(3,Integer.valueOf(port));
			ps.setString(4,username);
			ps.setString(5,password);
			ps.setInt(6,discoverVM);
			ps.setString(7, sslVersion);
			ps.executeUpdate();
			// Mirrored only after the local insert succeeds.
			EnterpriseUtil.addUpdateQueryToFile(adminQuery);
			
			if(ConfMonitorUtil.getInstance().checkMonitorTypewithConsecutivePoll(baseid)){
				ConfMonitorUtil.getInstance().insertConsecutivePollCountforMonitor(baseid,resourceid);
			}
			
			String montype = NewMonitorUtil.getMonitorType(baseid);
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
		}
	}
	
	private static String quoteLiteral(String value) {
		// Doubles single quotes for an SQL literal, e.g. it's becomes it''s; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Filled only during ADDM discovery, mapping element UUID to the created group id.
	 */
	Hashtable uuidVschild = new Hashtable();
	
	public void setParentIDSForADDM(String uuid,int chid){
		uuidVschild.put(uuid, chid);
	}
	
	public Hashtable getUuidVsChild(){
		return uuidVschild;
	}
	
	
	public Hashtable handleParentElementTypes(int vchaid, String displayname, Hashtable parentIDs,HashMap inventoryElement) {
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
		// NAME, PARENT and UUID must be non-null or trim throws; a null TYPE throws at the equals
		// below.
		String elementName 		= ((String)inventoryElement.get("NAME")).trim();
		String elementType 		= (String)inventoryElement.get("TYPE");
		String elementParent 	= ((String)inventoryElement.get("PARENT")).trim();
		String elementParentType= (String)inventoryElement.get("PARENTTYPE");
		String uuid = ((String)inventoryElement.get("UUID")).trim();
		
		// Defaults describe a Datacenter under the vCenter group.
		int parentID 	= vchaid;
		String gType 	= "1009";
		String desc		= "Datacenter in Virtual Infrastructure "+displayname;

		AMLog.debug("DiscoveryUtil -- Creating elements for vcenter -- "+vchaid+" element name: "+elementName);
		
		// checking for the parent id
		if(parentIDs.get(elementParent)!=null){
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
		// parentIDs is changed in place and also returned.
		parentIDs.put(uuid,chID);
		if(isADDMDiscovery){
			setParentIDSForADDM(uuid,chID);
		}
		
		// A failed dashboard does not undo the created cluster group.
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
		int subhaid = createSubGroup(hashmap,false);
		return subhaid;
	}

	public int createSubGroup(HashMap hashmap,boolean isADDMDiscovery) {
		return admUtil.createSubGroup(hashmap,isADDMDiscovery); 
	}
	
	public int updateManagedApplicationResources(String applicationname, String displayname, String[] resourcesArg, String pollinterval, Vector vect) throws SQLException {
		String[] tempArray = {applicationname};
		int[] result = updateManagedApplicationResources(tempArray, displayname, resourcesArg, pollinterval, vect);
		return result[0];
	}

	public int[] updateManagedApplicationResources(String[] applicationname, String displayname, String[] resourcesArg, String pollinterval, Vector vect) throws SQLException {
		// Null or empty input returns a single -1 rather than an empty array.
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
				// Null, empty and "-" names are skipped and keep -1.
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
		// A missing discoveryID or resourceID throws before the try.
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
			// MODTIME is epoch milliseconds.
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
		for(Map.Entry<String, String> entry :vmIPVsEsxName.entrySet()){
			String vmIpAdd = entry.getKey(); // VM IP Address 
			String esxName = entry.getValue(); // ESX Host name
			
			List esxDetails = esxVmServicesMap.get(esxName);
			List<String> vmServiceList = vmVsServiceMap.get(vmIpAdd);
			// Every ESX name in vmIPVsEsxName must be a key of esxVmServicesMap, and its list
			// needs a mutable Map at index 3, or this throws.
			Map<String, List<String>> vmVsServicesMap = (Map) esxDetails.get(3); // 4th position holds the VM vs services map
			
			// Updates the nested map in place, so the returned map is the same instance passed in;
			// a VM with no services gets a null list.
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
			// Groups the VirtualMachine services of one discovery by their IPADDRESS.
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
				// A NULL SERVICE_RESID is read as 0.
				vmList.add(rs.getInt("SERVICE_RESID"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		// After a failure the map holds only the rows read so far.
		AMLog.logDiscoveryInfo("EsxHost VMs Mapping ==>>"+esxHostVsVmMap);
		return esxHostVsVmMap;
	}

}
