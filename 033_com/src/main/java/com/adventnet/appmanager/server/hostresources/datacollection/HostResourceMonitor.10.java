package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.hostresources.util.HostAttrbOutputProcess;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.store.NmsStorageException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Collects host child resources (network adapters, firewall entries, processes) and resolves
 * managed-object ids by name. Child names are built as "<host resourceName>:NetAdapter-<first
 * value>" or "<host resourceName>:Firewall-<first value>".
 */
public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants{
	private static ApplnDataCollectionAPI dcApi = null;

	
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
					qry = "SELECT RESOURCEID FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCENAME COLLATE SQL_Latin1_General_CP1_CS_AS LIKE ? AND AM_ManagedObject.TYPE=?";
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

}
