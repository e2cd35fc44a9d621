package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.ConfCreateMoInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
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
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * preConfMap decides, per normalised type, whether a monitor is handled as pre-configured or
 * configurable.
 */
public class DiscoveryUtil {
	ADMUtil admUtil = new ADMUtil();
	HashMap preConfMap = preConfParser.getPreConfMonitorListSupported();

	/**
	 * Builds CONNECTION_DETAILS, then JDBC, then one map per URL. A URL that fails to parse is
	 * skipped and the rest are kept. If the input properties are missing, an empty map with no
	 * CONNECTION_DETAILS key is returned.
	 */
	public Map<String, Map<String, List<Map<String, String>>>> getJDBCConnectionDetailsFromUrl (Properties props){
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
					JDBCUrl jdbcUrl = new JDBCUrl(url);
					Map<String,String> jdbcMap = new HashMap<String, String>();
					jdbcMap.put("sourceIp", host);
					jdbcMap.put("sourcePort",port);
					String dbType = getResourceTypeAsPerReqFormat(jdbcUrl.getDatabaseType()) ;
					jdbcMap.put("DB_TYPE",dbType);
					String destIp = jdbcUrl.getHostIp();
					// A URL naming localhost refers to the discovered host itself, so the source
					// address is used as the destination.
					if("localhost".equalsIgnoreCase(jdbcUrl.getHostName().toLowerCase())){
						destIp = host;
					}
					jdbcMap.put("destinationIp", destIp );
					jdbcMap.put("destinationPort", Integer.toString(jdbcUrl.getPortNumber()));
					if(jdbcUrl.getDatabase()!=null){
						jdbcMap.put("DATABASE", jdbcUrl.getDatabase());
					}
					// URL attributes are added last, so an attribute named like a fixed key
					// (sourceIp, DB_TYPE, DATABASE and so on) replaces the value set above.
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

	/**
	 * Updates the maps in listOfCon in place and returns that same list. Nothing is caught here,
	 * so a missing DeepDiscoveryProps or JDBCConnectionDetails throws to the caller.
	 */
	public Map<String, Map<String, List<Map<String, String>>>> getJDBCConnectionDetailsAsRequiredFormat(Properties getConnProps) {
		Map<String,Map<String,List<Map<String,String>>>> valueToReturn = new HashMap<String, Map<String,List<Map<String,String>>>>();
		Map<String,List<Map<String,String>>> conMap = new HashMap<String, List<Map<String,String>>>();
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
	/**
	 * Returns the name unchanged when it cannot be resolved, so callers may get a host name
	 * instead of an address.
	 */
	public String getIp(String hostName){
		String hostIp = "";
		try{
			InetAddress address = InetAddress.getByName(hostName);
			hostIp = address.getHostAddress();
			return hostIp;
		}catch(UnknownHostException e){
			e.printStackTrace();
			return hostName;
		}
	}
	/**
	 * Normalises the type first. Pre-configured types are checked by generated resource name, the
	 * rest through NewMonitorUtil. extraProcessDetails must not be null and may gain a ResourceId
	 * entry.
	 */
	public boolean checkApplicationsAlreadyPresent(String ip, String port,String type, Properties extraProcessDetails) {
		boolean isAlreadyPresent = false;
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
			// extraProcessDetails is merged after the fixed entries, so any host, montype or port
			// it carries wins over the arguments.
			deviceProperties.putAll(extraProcessDetails);
			isAlreadyPresent = NewMonitorUtil.checkIfMonitorAlreadyExists(deviceProperties, type, false, false, -1, false,true);
			if(isAlreadyPresent){
				// The id is read from deviceProperties after the check and copied into the
				// caller's extraProcessDetails.
				extraProcessDetails.setProperty("ResourceId",deviceProperties.getProperty("EXISTING-RESID"));
			}
		}
		return isAlreadyPresent;
	}

	/**
	 * Looks up the monitor by its generated resource name, where id -1 means no match. With
	 * interface "eth0", formatted type "T" and port "8080" the name is "eth0_T_8080". In ND mode
	 * it is "eth0_T_ND", so the port plays no part.
	 */
	public boolean checkPreConfMonitorAlreadyPresent(String ip, String port,	String type, Properties extraProcessDetails) {
		boolean isAlreadyPresent = false;
		String resourceType=type;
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

	/**
	 * Returns empty Properties if adding fails.
	 */
	public Properties addMonitorToAPM(String ip, String port, String type, Properties extraProcessDetails) {
		long resourceID = -1;
		Properties resProps = new Properties();
		try{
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
			deviceProperties.setProperty("host", hostName);  
			deviceProperties.setProperty("montype",credentialType);
			deviceProperties.setProperty("port", port); 
			deviceProperties.put("AddedVia", "PortDiscovery");
			// As in checkApplicationsAlreadyPresent, host, montype or port in extraProcessDetails
			// override the arguments.
			deviceProperties.putAll(extraProcessDetails);
			resProps = addConfMonitor(deviceProperties);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return resProps;
	}

	/**
	 * Creates a configurable monitor unless one already exists, and returns resourceID and
	 * isAlreadyPresent as strings. props is changed in place (displayname, dcstarted, dcsuccess),
	 * and port must not be null. On any exception the result may be empty, so resourceID cannot be
	 * assumed present.
	 */
	public Properties addConfMonitor(Properties props) {
		long resourceID = -1;
		Properties toRet = new Properties();
		try{
			boolean isAlreadyPresent = NewMonitorUtil.checkIfMonitorAlreadyExists(props, props.getProperty("montype"), false,false,-1,false,true);
			AMLog.logDiscoveryInfo("Received Device properties for adding ConfMonitor:(from " + props.getProperty("AddedVia") +" ) HostName:" +props.getProperty("host") + " monType:" + 
					props.getProperty("montype") + " Port :"+ props.getProperty("port") +" isAlreadyPresent :" + isAlreadyPresent);
			if(!isAlreadyPresent){
				boolean monitorAdded = false;
				// The implementation is loaded by class name, so renaming or moving CreateNewMo
				// breaks this only at run time.
				ConfCreateMoInf inf = (ConfCreateMoInf)Class.forName("com.adventnet.appmanager.server.discovery.CreateNewMo").newInstance();
				String montype = props.getProperty("montype");
				String host  = props.getProperty("host");
				String port = props.getProperty("port");
				String displayname = "";
				if(port.equalsIgnoreCase("-1")){
					displayname = host+"_"+montype;
				}else{
					displayname = host+"_"+montype+"_"+port;
				}
				props.setProperty("displayname", displayname);
				props.setProperty("dcstarted", "1");
				props.setProperty("dcsuccess", String.valueOf(true));
				resourceID = inf.createMo(props);
				AMLog.logDiscoveryInfo("Resource id of New Conf Monitor "+displayname+" is "+resourceID);	

				toRet.setProperty("isAlreadyPresent", "false");
				AppManagerUtil.logMonitorAdditon(String.valueOf(resourceID),"System Operation");
			}else{
				// A non-numeric EXISTING-RESID throws before either key is set, which leaves the
				// result empty.
				resourceID = Long.parseLong(props.getProperty("EXISTING-RESID"));
				toRet.setProperty("isAlreadyPresent", "true");
			}
			toRet.setProperty("resourceID", resourceID +"");
		}catch(Exception e){
			e.printStackTrace();
		}
		return toRet;
	}
	/**
	 * The ESX API path finds the root folder by host address alone, while the vCenter path also
	 * uses resourceName. Errors propagate to the caller.
	 */
	public ObjectContent[] getObjectContentFromVIWebService(VimPortType vimService , String esx_host_address, String resourceName,Map vmwareEntityProps, boolean isESXAPI) throws InvalidLogin, RemoteException,Exception{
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

	/**
	 * Keys are the lower-cased object type plus the property name, so a HostSystem's "vm" property
	 * is stored as "hostsystem.vm", the key getVMMOs reads.
	 */
	public Map getObjectProps(ObjectContent oc){
		Map objectProps = new HashMap();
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
		return getVimService(esx_host_address, port, userName, password, null, val);
	}

	public VimPortType getVimService(String esx_host_address, String port, String userName, String password,String sslVersion, boolean val)throws InvalidLogin, MalformedURLException, RemoteException,Exception{
		VimPortType vimService = null;
		VMWareSessionHandler sessionMgr = VMWareSessionHandler.getInstance();
		vimService = sessionMgr.getVimService(esx_host_address, port, userName, password,sslVersion,val);
		return vimService;
	}
	/**
	 * objectProps must come from getObjectProps on a HostSystem, and a missing "hostsystem.vm"
	 * entry throws. The connection is looked up by address in VMWareSessionHandler, not opened
	 * here.
	 */
	public ManagedEntity[] getVMMOs(Map objectProps, String esx_host_address){
		VMWareSessionHandler sessionMgr = VMWareSessionHandler.getInstance();
		ArrayOfManagedObjectReference vmRefArray = ( ArrayOfManagedObjectReference ) objectProps.get("hostsystem.vm");
		ManagedObjectReference[] vmMORArray = vmRefArray.getManagedObjectReference();
		ServerConnection sc = sessionMgr.getServerConnection(esx_host_address);
		ManagedEntity[] vmMOS = MorUtil.createManagedEntities(sc,vmMORArray);
		return vmMOS;
	}

	/**
	 * Returns the first RESOURCEID of a HAI group with this display name. Failing that, it returns
	 * a monitor linked to vHost in AM_VCENTER_ARGS, and otherwise null. Query errors also give
	 * null.
	 */
	public String isExistHAI(String displayName, String vHost) {
		String existingHAID = null;
		PreparedStatement ps = null;
		try{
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
	/**
	 * Returns the new group's resource id, or -1 if it could not be created. The two inserts below
	 * fail independently and do not undo the group.
	 */
	public int createVCenterHAI(String displayName, String description, boolean isADDMDiscovery){
		int vchaid = -1;
		try{
			AMManagedObject amrobj = null;
			amrobj = MGUtil.createManagedApplication(displayName, null, description, "admin", null, null, false, 3);
			// The business-view cache is cleared only outside ADDM discovery.
			if(!isADDMDiscovery){
				DBUtil.deleteBussinessViewCache();
			}
			if(amrobj != null){
				vchaid = amrobj.getRESOURCEID();
				try{
					AMConnectionPool cp = AMConnectionPool.getInstance();
					cp.executeUpdateStmt("insert into AM_MinMaxAvgData (ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT) values('"+System.currentTimeMillis()+"', '"+vchaid+"', '-1','17','0','0','0','1')");
				}catch(Exception exp){
					exp.printStackTrace();
				}	
				try{
					int loc = -1;
					String query;
					
					// loc is fixed at -1, so every group is stored with that location id.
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

	/**
	 * Only VMs whose guest state is "running" are listed and counted. outputCommand holds a header
	 * plus one "resource name|display name|true" row per VM.
	 */
	public Map getVMDetails(ManagedEntity[] vmMOS)
	{
		Map toReturnMap = new HashMap();
		Map vmDetMap = null;
		String uuid ="";
		List<String> nameList = new ArrayList<String>();
		StringBuffer toReturn = new  StringBuffer();
		toReturn.append(new String("<--childresource VirtualMachine starts-->"+"\n"));
		toReturn.append("Resource Name|Display Name|Monitor VMS\n");
		int numOfRunningVMs = 0;
		for (ManagedEntity eachVMEntity : vmMOS) {
			vmDetMap = new HashMap();
			VirtualMachine eachVM = (VirtualMachine)eachVMEntity;
			AMLog.logDiscoveryInfo("VMNAME===>>>"+eachVM.getName()+" Status===>>>"+eachVM.getGuest().getGuestState());
			if(eachVM.getGuest().getGuestState().equals("running"))
			{
				// The count is raised before the row is built, so a VM whose row fails is still
				// counted.
				numOfRunningVMs++;
				try
				{
					uuid = eachVM.getConfig().getUuid();
					String instanceUUID=eachVM.getConfig().getInstanceUuid();
					// The resource name comes from both UUIDs only when both are present.
					// Otherwise the VM name is used for the row and for VMUUID.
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
				// Entries are keyed by VM name. Two running VMs with the same name leave one map
				// entry, but two names in VMList and a count of two. A VM named outputCommand,
				// vmCount or VMList is replaced by the summary entries put below.
				toReturnMap.put(eachVM.getName(), vmDetMap);
				nameList.add(eachVM.getName());
			}
		}
		toReturn.append(new String("<--childresource VirtualMachine ends-->"+"\n"));
		toReturnMap.put("outputCommand", toReturn.toString());
		toReturnMap.put("vmCount",numOfRunningVMs);
		toReturnMap.put("VMList",nameList);
		return toReturnMap;
	}

	/**
	 * Returns null if the inventory has no InventoryData entry.
	 */
	public LinkedHashMap<String, ArrayList<HashMap<String, String>>> getESXHosts(String vHost,String vPort, String userName, String passWord, String sslVersion) 
	{
		VCenterDataCollector vCenterDC = new VCenterDataCollector(vHost, vPort,userName,passWord,sslVersion);
		HashMap<String, Object> inventoryData = vCenterDC.fetchInventory();
		LinkedHashMap<String, ArrayList<HashMap<String, String>>>inventoryList = (LinkedHashMap<String, ArrayList<HashMap<String, String>>>) inventoryData.get("InventoryData");
		return inventoryList;
	}

	/**
	 * Returns an empty map when TYPENAME has no row or the query fails. Only the first row is
	 * read.
	 */
	public Map getBaseTypeDetailsForHost(String type)
	{
		Map baseTypeDetails = new HashMap();
		PreparedStatement ps = null;
		ResultSet basetypedescset = null;
		try{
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
		// The five-argument form is used only when the host is collected through vCenter.
		if(isHostDCviaVC){
			esxResId = NewMonitorUtil.mocreate(hostName,hostName,hostType,-1,2);
		}else{
			esxResId = NewMonitorUtil.mocreate(hostName,hostName,hostType,-1);
		}
		return esxResId;
	}
	/**
	 * montype, dcsuccess and UUIDMigration are always overwritten. CredentialDetails and dcstarted
	 * keep caller values, and cmValue is set only with the "nocm" default. Only reflection
	 * failures are caught, giving -1, and monitorProps is changed in place.
	 */
	public static int addESXHostMonitor(Properties monitorProps) {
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

	/**
	 * Errors are printed and swallowed, so the caller is not told whether the row was written.
	 */
	public void insertHostDetailsInAMScriptArgsTable(int esxResId, String hostName, int poll_interval) {
		try {
			PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_ScriptArgs(resourceid,scriptname,arguements,opfile,opdelimiter,timeout,mode,displayname,pollinterval,serversite,executiondirectory,serverpath) values (?,?,?,?,?,?,?,?,?,?,?,?)");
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
		}
	}

}
