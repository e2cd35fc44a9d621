/*
 * Stores host resource data collected for a monitored host (network adapter status, firewall
 * status and formatted process lists) and reads back the existing child managed objects and
 * previous raw interface counters that the collection compares against. Each store method first
 * loads the host's existing children of one type from AM_ManagedObject joined with
 * AM_PARENTCHILDMAPPER, keyed by resource name. It creates a managed object for any name not
 * found, then writes the current values with the collection time and runs the threshold pattern
 * matcher on them. Exceptions are printed and swallowed, so callers get empty or partial results
 * rather than errors.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.util.NmsUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * This class implements ApplnDataCollectionInf.
 *
 * contains codes for collecting data
 */

public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants
{
	/**
	 * Static and set lazily by the seven-argument getProcess on first need, so one lookup is
	 * shared by every instance.
	 */
	private static ApplnDataCollectionAPI dcApi = null;
	
	/**
	 * Each inner list holds the adapter name at index 0, its display name at 1, a numeric status
	 * code at 2 and the net-enabled text at 3. Adapters still left in the loaded map after the
	 * loop are the ones not reported this time, and their display names feed the removal message.
	 */
	public void getNetworkAdapter(List<List<String>>  networkAdapter,int resourceid, Properties hostProps,long coltime,StringBuffer hostErrorMsg) {
		// Maps each existing adapter's resource name to its display name; entries are removed as
		// adapters are seen, so what remains afterwards is the set of absent adapters.
		Map <String,String> netAdapters = getNetworkAdapterInDB(resourceid);
		String insertQuery = "insert into AM_NETWORKADAPTER(ADAPTERID, COLLECTIONTIME, STATUS, NETENABLED) values (?, ?, ?, ?)";
		PreparedStatement na = null;
		try 
		{
			Connection c = AMConnectionPool.getConnection();
			
			na = c.prepareStatement(insertQuery);
			AMThresholdApplier apply = new AMThresholdApplier();
			
			for(List<String> temp : networkAdapter){
				long netAdapterId = -1;
				// Builds the resource name from the host's resourceName property, for example
				// "host1" and adapter "eth0" give "host1:NetAdapter-eth0", which must match the
				// RESOURCENAME stored for existing adapters.
				String moName = new StringBuilder(hostProps.getProperty("resourceName")).append(":NetAdapter-").append(temp.get(0)).toString();
				if(!netAdapters.containsKey(moName)){
					netAdapterId = DataCollectionDBUtil.CheckandinsertAMMO(moName, "NetAdapter", temp.get(1), resourceid,true);
				}
				else{
					netAdapterId = getresourceID(moName, "NetAdapter");
					// The display name is compared case-insensitively, so a change in letter case
					// alone does not trigger the update.
					if(!temp.get(1).equalsIgnoreCase(netAdapters.get(moName))){
					    PreparedStatement ps = null;
						try{
							Connection connection = AMConnectionPool.getConnection();
							ps = connection.prepareStatement("UPDATE AM_ManagedObject SET DISPLAYNAME=? WHERE RESOURCEID=?");
							ps.setString(1, temp.get(1));
							ps.setLong(2, netAdapterId);
							ps.executeUpdate();
						}
						catch(Exception e){
							e.printStackTrace();
						}
						finally{
							AMConnectionPool.closePreparedStatement(ps);
						}
					}
					// Removing the seen adapter here is what leaves only unreported adapters in
					// the map for the removal alert below.
					netAdapters.remove(moName);
				}
				
				// -1 means no managed object id was obtained, so no status row is written for this
				// adapter.
				if(netAdapterId == -1){
					AMLog.debug("HostResourceMonitor::getNetworkAdapter:Resourcename: "+hostProps.getProperty("resourceName")+" , resourceid: "+resourceid +"::Error creating MO for new network Adapter for adapter:" + temp);
				}
				else{
	                  // Failures are caught per adapter, so a bad entry skips only that adapter's
	                  // row and pattern checks; for example a non-numeric status code makes
	                  // parseInt throw before executeUpdate.
	                  try{
	                	  na.setLong(1, netAdapterId);
			        	  na.setLong(2, coltime);
						   int status_value = Integer.parseInt(temp.get(2));
						   String status = "";
						   String netEnabled = "";
				            // Codes 0 to 12 map to fixed status words; any other value, for
				            // example 20, is stored as "Not Defined".
				            switch(status_value)
				            {
				            	case 0:
				            		status = "Disconnected";
				            		break;
				            	case 1:
				            		status = "Connecting";
				            		break;
				            	case 2:
				            		status = "Connected";
				            		break;
				            	case 3:
				            		status = "Disconnecting";
				            		break;
				            	case 4:
				            		status = "Hardware not present";
				            		break;
				            	case 5:
				            		status = "Hardware disabled";
				            		break;
				            	case 6:
				            		status = "Hardware malfunction";
				            	break;
				           		case 7:
				            		status = "Media disconnected";
				           	 		break;
					            case 8:
					            	status = "Authenticating";
					            	break;
					            case 9:
					           		status = "Authentication succeeded";
					            	break;
					            case 10:
					            	status = "Authentication failed";
					            	break;
					            case 11:
					            	status = "Invalid Address";
					            	break;
					           	case 12:
					            	status = "Credentials Required";
					            	break;
					           	default:
					           		status = "Not Defined";
					           		break;
			         	}
			         na.setString(3, status);
			         // A null at index 3 is stored as "Not Defined" so the NETENABLED column and
			         // the pattern matcher never receive null.
			         netEnabled = "Not Defined";
					   if(temp.get(3) != null) {
						   netEnabled = temp.get(3);
				       }
					   na.setString(4, netEnabled);
					   na.executeUpdate();
					   // The status text and the net-enabled text are each passed to the pattern
					   // matcher under their own attribute id, with a localized message that
					   // embeds the value.
					   apply.applyPatternMatcher((int)netAdapterId, 766, status,coltime, FormatUtil.getString("am.servermonitor.adapter.status", new String[] { status }));
					   apply.applyPatternMatcher((int)netAdapterId, 767, netEnabled,coltime, FormatUtil.getString("am.servermonitor.adapter.netstatus", new String[] { netEnabled }));
	                  }
	                  catch(Exception e){
	                	  e.printStackTrace();
	                  }
				}
			}
			
			// The removal message is built only when this alert setting is on; otherwise absent
			// adapters are silently ignored.
			boolean showNwIntRemovedAlert =  HostUtil.showAlertInError("NETADAPTER_REMOVED_ALERT") ;
			if(showNwIntRemovedAlert && netAdapters != null && netAdapters.size() > 0){
				StringBuilder unpluggedAdapters = new StringBuilder();
				// Joins the display names with ", ", so absent adapters "Wi-Fi" and "LAN 2" become
				// "Wi-Fi, LAN 2" inside the localized message appended to hostErrorMsg.
				for(String removedAdapterName : netAdapters.values()){
					if(unpluggedAdapters.length() > 0){
						unpluggedAdapters.append(", ").append(removedAdapterName);
					}
					else{
						unpluggedAdapters.append(removedAdapterName);
					}
				}//for netAdapters loop ends
				if(unpluggedAdapters.length() > 0){
					hostErrorMsg.append(FormatUtil.getString("am.servermonitor.adapter.removed", new String[] { unpluggedAdapters.toString()}));
				}
			}//If showNwIntRemovedAlert ends
		} 
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(na);
		}
	}//End of method getNetworkAdapter

    /**
     * Each inner list holds the firewall network name at index 0, which is also used as the
     * display name of a new managed object, and its status at index 1.
     */
    public void getFirewallStatus(List<List<String>> firewallStatusList,int resourceid,Properties hostProps,long coltime){
		
    	Map <String,String> dbFirewallStatus = getFirewallStatusInDB(resourceid);
		long firewallNetID = -1;
		try{  
			AMThresholdApplier apply = new AMThresholdApplier();
			for(List<String> networkStatusList : firewallStatusList){
				HashMap currentNetworkStatus = new HashMap();
				String moName = new StringBuilder(hostProps.getProperty("resourceName")).append(":Firewall-").append(networkStatusList.get(0)).toString();
				if(!dbFirewallStatus.containsKey(moName)){
					// Creation of a new Firewall managed object is serialized on this instance so
					// concurrent calls on the same monitor do not run the check-and-insert at
					// once.
					synchronized (this) {
						firewallNetID = DataCollectionDBUtil.CheckandinsertAMMO(moName, "Firewall",networkStatusList.get(0),resourceid,true);
					}
				}
				else{
					firewallNetID = getresourceID(moName, "Firewall");
				}
				
				if(firewallNetID == -1){
					AMLog.debug("HostResourceMonitor | getFirewallStatus | ResourceName: "+ hostProps.getProperty("resourceName")+" , resourceid: "+resourceid +"::Error creating MO for new Firewall Network:" + networkStatusList);
				}
				else{
					// The status is stored under the string key "9648", and the same id is then
					// used as the attribute for the pattern matcher, so both must stay in step.
					currentNetworkStatus.put("9648",networkStatusList.get(1));
					DBUtil.insertHostConfigurationDetails(currentNetworkStatus, (int)firewallNetID, coltime,false);
					apply.applyPatternMatcher((int)firewallNetID, 9648, networkStatusList.get(1),coltime, "");
				}
			}
		}
		catch(Exception e){
			AMLog.debug("HostResourceMonitor | getFirewallStatus | ResourceName: "+hostProps.getProperty("resourceName")+" , resourceid: "+resourceid +"::Exception occured while inserting firewall status into the table "+ e.getMessage());
			e.printStackTrace();
		}
		
	}
    
    /*
	 * Method which returns the Firewall child managed objects (resource name to display name) of the corresponding resource id
	 */
    private Map<String,String> getFirewallStatusInDB(int resourceid) {
		// Keys are trimmed resource names such as "host1:Firewall-Domain", values trimmed display
		// names; a query failure yields an empty map, which makes every network look new to the
		// caller.
		Map<String,String> toReturn = new HashMap<String,String>();
		ResultSet result = null;
		String query = null;
		PreparedStatement psQuery = null;
		try{
			query = "select RESOURCENAME,DISPLAYNAME from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID=? and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.childid and AM_ManagedObject.TYPE='Firewall' group by RESOURCENAME,DISPLAYNAME";
			psQuery = AMConnectionPool.getConnection().prepareStatement(query);
			psQuery.setLong(1, resourceid);
			result = psQuery.executeQuery();//No I18N
			while(result.next())
			{
				toReturn.put(result.getString("RESOURCENAME").trim(),result.getString("DISPLAYNAME").trim());
				}
		}catch(SQLException e)
		{
			AMLog.debug("HostResourceMonitor | getFirewallStatusInDB | ResourceID: "+resourceid+"::Exception occured While getting firewall status from DB | "+e.getMessage());
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(result);
			AMConnectionPool.closePreparedStatement(psQuery);
		}
		return toReturn;		
	}
    
	/*
	 * Method which returns the network adapter child managed objects (resource name to display name) of the corresponding resource id
	 */
    private Map<String,String> getNetworkAdapterInDB(int resourceid) {
		// Same lookup as getFirewallStatusInDB but for type NetAdapter, with the resource id
		// concatenated into the SQL instead of bound; an SQL failure returns an empty map.
		Map<String,String> toReturn = new HashMap<String,String>();
		ResultSet result = null;
		String query = null;
		try{
			query = "select RESOURCENAME,DISPLAYNAME from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID="+resourceid+" and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.childid and AM_ManagedObject.TYPE='NetAdapter' group by RESOURCENAME,DISPLAYNAME";
			result = AMConnectionPool.executeQueryStmt(query);//No I18N
			while(result.next())
			{
				toReturn.put(result.getString("RESOURCENAME").trim(),result.getString("DISPLAYNAME").trim());
				}
		}catch(SQLException e)
		{
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(result);
		}
		return toReturn;		
	}
	
    /**
	 * @param resourceid
	 * @return HashMap containging details of existing network interface MO and their previous raw data
	 * previos raw data for the network interfaces used for calulcating the metric with current data
	 */
	public HashMap<String, HashMap<String, Object>> getinterfaceInDB(int resourceid) {
		// Returns an empty map when the host has no interfaces and null when the lookup fails, so
		// callers must handle both before reading the two keys.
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
				// Maps interface name to its resource id as a Long;
				// getPreviosRawDataforNetworkInterfaces casts these values back to Long to bind
				// them.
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
		// Result is keyed by interface NAME, each value holding the raw receive and transmit
		// counters plus COLLECTIONTIME.
		HashMap<String, Object> toReturn = new HashMap<String, Object>();
		ResultSet rawData = null;
		PreparedStatement ps = null;
		int i = 1;
		try {
			String query = "SELECT NAME,BYTESRAW_RX, PKTSRAW_RX, DISCARDEDRAW_RX, ERRORRAW_RX, BYTESRAW_TX, PKTSRAW_TX, " +
			" DISCARDEDRAW_TX, ERRORRAW_TX, COLLECTIONTIME FROM AM_NETWORKINTERFACE WHERE AM_NETWORKINTERFACE.RESID " +
			DBQueryUtil.getInPreparedStmt(existingNetMoDetails.size())+" ORDER BY COLLECTIONTIME DESC";
			// Limits the result to as many rows as there are interfaces, newest first by
			// COLLECTIONTIME.
			query = DBQueryUtil.getTopNValues(query, existingNetMoDetails.size());
			ps = AMConnectionPool.getPreparedStatement(query);
			
			// Binds one id per placeholder in iteration order; the IN list needs no particular
			// order, only that the count equals the map size used to build it.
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
				// BYTESRAW_TX is stored as a Double while every other counter is a Long, so
				// readers must cast each value to its matching type.
				eachNetIntPreviosData.put("BYTESRAW_TX", rawData.getDouble("BYTESRAW_TX"));//No I18N
				eachNetIntPreviosData.put("PKTSRAW_TX", rawData.getLong("PKTSRAW_TX"));//No I18N
				eachNetIntPreviosData.put("DISCARDEDRAW_TX", rawData.getLong("DISCARDEDRAW_TX"));//No I18N
				eachNetIntPreviosData.put("ERRORRAW_TX", rawData.getLong("ERRORRAW_TX"));//No I18N
				eachNetIntPreviosData.put("COLLECTIONTIME", rawData.getLong("COLLECTIONTIME"));
				
				// A later row with the same NAME replaces the earlier entry for that interface.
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
    
    /**
     * Same clamping for long counters, for example Delta(1000, 400) gives 600 and Delta(50, 80)
     * gives 0.
     */
    public long Delta(long current,long pre){
    	current -= pre;
		if(current < 0)
			current = 0;
		return current;
    }
    
    /**
     * Same clamping for int values.
     */
    public int Delta(int current,int pre){
    	current -= pre;
		if(current < 0)
			current = 0;
		return current;
    }
    
    /**
     * @param resourceName
     * @param resourceid
     * @param processVector
     * @return String containing formatted process details
     */
    public String getProcess(String resourceName,int resourceid,Vector processVector){
		// Any process configured for the host switches to the configured path; with none, the call
		// goes down the unconfigured path.
		Vector configuredprocesses = getConfiguredProcessForHost(resourceid+"");
		if(configuredprocesses.size() > 0 ){
			return getProcess(resourceName,resourceid, processVector,true);
		}
		else{
			return getProcess(resourceName,resourceid, processVector,false);
		}
	}
    
	public String getProcess(String resourceName,int resourceid,Vector processVector,boolean isProcConfigured){
		// Uses no memory figures, no resource type and the zombie flag off.
		return getProcess(resourceName,resourceid, processVector,isProcConfigured,false,null,false);
	}
    
	/**
	 * @param resourceName
	 * @param resourceid
	 * @param processVector
	 * @param isProcConfigured
	 * @param memValToBeUsed
	 * @return String containing formatted process details
	 */
	public String getProcess(String resourceName,int resourceid,Vector processVector,boolean isProcConfigured,boolean memValToBeUsed, String resourceType, boolean zombieProcessFlag) {
		// flag becomes true only when the resource name had to be looked up here, and is passed on
		// to the list formatter.
		boolean flag = false;
		String toReturn = "";
		try{
			if(resourceName == null) {
				flag = true;
				AMConnectionPool.getInstance();
				String query = "Select RESOURCENAME from AM_ManagedObject where RESOURCEID="+resourceid;
				ResultSet result = AMConnectionPool.executeQueryStmt(query);//No I18N
				if(result.next()){
					resourceName = result.getString(1);
				}
				AMConnectionPool.closeStatement(result);
			}
				
				Properties memProps = new Properties();
				if(memValToBeUsed) {
					ResultSet rs = null;
					try {
						String memInMB = null;
						String memPercent = null;
						String dbType = DBQueryUtil.getDBType();
						// MySQL and PostgreSQL take LIMIT 1, other databases TOP 1, both picking
						// the newest HostCpuMemDataCollected row for the host.
						if(dbType.equalsIgnoreCase("mysql") || dbType.equalsIgnoreCase("pgsql")){
							rs = AMConnectionPool.executeQueryStmt("SELECT PHYMEMUTILMB,PHYMEMUTIL FROM HostCpuMemDataCollected WHERE RESOURCEID="+resourceid+ " ORDER BY COLLECTIONTIME DESC LIMIT 1 ");
						}else{
							rs = AMConnectionPool.executeQueryStmt("SELECT TOP 1 PHYMEMUTILMB,PHYMEMUTIL FROM HostCpuMemDataCollected WHERE RESOURCEID="+resourceid+ " ORDER BY COLLECTIONTIME DESC ");
						}
						if(rs.next()) {
							memInMB = rs.getString("PHYMEMUTILMB");
							memPercent = rs.getString("PHYMEMUTIL");
						}
						// Memory properties are set only when both columns are present; otherwise
						// memProps stays empty and the case is only logged.
						if(memInMB != null && memPercent != null) {
							memProps.setProperty("memInMB", memInMB);
							memProps.setProperty("memPercent", memPercent);
						}else{
							AMLog.debug(" MEMPROPS for the resource "+resourceName+" resourceId "+resourceid+" memInMB "+memInMB+" memPercent "+memPercent);
						}
						AMLog.debug(" MEMPROPS for the resource "+resourceName+" resourceId "+resourceid+" memProps "+memProps);
					} catch (Exception ex) {
						AMLog.debug(" Exception while fetching memProps for the resource "+resourceid);
						ex.printStackTrace();
					}finally {
						try {
							if(rs != null) {
								AMConnectionPool.closeStatement(rs);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
				
				// Only two combinations produce output: configured processes with a supplied
				// vector, or no configuration with a null vector; any other combination returns an
				// empty string.
				if(isProcConfigured && processVector != null) {
					if(memValToBeUsed) {
						toReturn = GenURLForHTML.getProcessList(processVector,resourceName,flag,memProps, resourceType,zombieProcessFlag);
					}else{
						toReturn = GenURLForHTML.getProcessList(processVector,resourceName,flag,zombieProcessFlag);
					}
				}
				else if(!isProcConfigured && processVector == null){
					if(dcApi == null){
						dcApi = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
					}
					// The process list is read from the data collected for the host by resource
					// name, not from the database.
					HostDetails host = (HostDetails)dcApi.getCollectData(resourceName,"HOST");
					Vector process = getRunningProcessInHost(host);
					if(memValToBeUsed){
						toReturn = GenURLForHTML.getProcessList(process,resourceName,flag,memProps, resourceType,zombieProcessFlag);
					}else{
						toReturn = GenURLForHTML.getProcessList(process,resourceName,flag,zombieProcessFlag);
					}
				}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return toReturn;
	}
    
    /**
     * @param resourceid
     * @param attributeid
     * @param curValue
     * @param thresholdResource
     * @return boolean value indicating whether alert should be raised or not
     */
    public boolean checkAlert(int resourceid,int attributeid,long curValue,HashMap<String,String> thresholdResource){
    	// Returns true only when curValue reaches the CRITICALTHRESHOLDVALUE and the latest event
    	// for "resourceid_attributeid" is absent or has a severity other than 1. For example a
    	// threshold of "90" with curValue 95 and no prior event gives true, while the same with a
    	// latest severity of 1 gives false. A null threshold map or a parse failure gives false.
    	boolean check = false;
		try{
			int severity = -1;
	    	if(thresholdResource != null){
	        	int criticalLimit = Integer.parseInt(thresholdResource.get("CRITICALTHRESHOLDVALUE"));
	    		if(curValue >= criticalLimit){
		    		HashMap<String,String> latestEvent = FaultUtil.getLatestEvent(resourceid+"_"+attributeid);
		    		if(latestEvent != null){
		    			 severity =  Integer.parseInt(latestEvent.get("SEVERITY"));
		    		}
		    		if((severity == -1) || (severity != 1)){
		    			check = true;
		    		}
		    	}
	        }
		}
    	catch(Exception e){
    		e.printStackTrace();
    	}
		return check;
    }
    
    /**
 	 * @param name
 	 * @param type
 	 * @return resourceId of the corresponding resource
 	 */
    public int getresourceID(String name,String type){
		// Delegates to the four-argument form with -1 and false as the extra arguments.
		return getresourceID(name,type,-1,false);
	}

    
}
