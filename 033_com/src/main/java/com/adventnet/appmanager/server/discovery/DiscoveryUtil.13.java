package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

public class DiscoveryUtil {
	
	 /**
	  * The relative path resolves against the process working directory.
	  */
	 public static String discoveredDevicesCacheDir = "."+File.separator+"discovery"+File.separator+"ADDM";
	 public static String devicesInfoFile = "DevicesInfo.json";

	public boolean updateIntoDependencyMapPosition(long mapId, long resourceId, double xCoordinate, double yCoordinate) {
		PreparedStatement ps = null;
		try {
			final String query = "Update DependencyMapPosition set FX=?, FY=? where mapId = ? and resourceId = ?";
			ps = AMConnectionPool.getConnection().prepareStatement(query);
			ps.setDouble(1, xCoordinate);
			ps.setDouble(2, yCoordinate);
			ps.setLong(3, mapId);
			ps.setLong(4, resourceId);
			// No row is updated when the map has no position for this resource, yet true is still
			// returned. False means only that an exception occurred.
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
			// Lists each discovered resource once, leaving out ESX hosts and DUMMY monitors.
			// RESOURCEID is returned as a string.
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
            // The inner joins drop maps with no servers. COUNT includes only servers still present
            // in AM_ManagedObject. The TreeMap orders the result by MAPID.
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
        // A null mapId falls back to map 1. A null pageId fails when unboxed in setLong, and the
        // catch then returns an empty map.
        if(mapId == null) {
        	mapId = 1L;
        }
        TreeMap<Long, HashMap<String, String>> mapDetails = new TreeMap<Long, HashMap<String, String>>();
        try {
            String query = "";
            if(!DBQueryUtil.isMysql()){
            	// Lists maps not already bound to a type '109' widget on this page, and always
            	// includes mapId itself even when such a widget uses it. The CAST target differs
            	// per database: bigint here, SIGNED INTEGER for MySQL.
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
			// Same listing as getServersForDependencyMap, limited to servers already on the given
			// map.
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
			// Besides ESX and DUMMY, plain Node monitors are left out, as are servers already on
			// this map.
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
			final String query = "Delete from MapName where MAPID=?";
			AMConnectionPool.getInstance();
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, mapId);
			ps.executeUpdate();
			// An exception from this call also returns false, although the delete has already
			// executed.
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
    		// A non-numeric resourceId throws NumberFormatException here, outside the try, so the
    		// caller sees the exception instead of "-1".
    		long managedServerId=Long.parseLong(resourceId);
    		long upperLimit;
    		long lowerLimit;
    		// Integer division buckets the id into blocks of 10,000,000. For example, 10,000,123
    		// gives id 1, lowerLimit 10,000,000 and upperLimit 20,000,000. The product is computed
    		// in int before widening, so it is exact only while id is at most 213.
    		int id=(int)(managedServerId/10000000);
    		upperLimit=(id+1)*10000000;
    		lowerLimit=id*10000000;
    		String resourceidCondition="";
    		// On the admin server the match is limited to the same block, with both ends excluded.
    		// Elsewhere only the single value lowerLimit is excluded, which is 0 for any id below
    		// 10,000,000.
    		if(EnterpriseUtil.isAdminServer){
    			resourceidCondition = " and RESOURCEID >"+lowerLimit+" AND RESOURCEID <"+upperLimit;
    		}else{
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
   		    // Only the first row is used, and with no ORDER BY which matching device comes back is
   		    // not fixed.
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
			 folderPath.append(discoveredDevicesCacheDir).append(File.separator).append(discoveryId);
			 File parentDir = new File(folderPath.toString());
			 
			 // The result of mkdirs is not checked. If the directory cannot be made, the
			 // FileWriter below throws and the error is only logged.
			 if (!parentDir.exists()) {
				 parentDir.mkdirs();
		     }
			 StringBuilder path = new StringBuilder();
		 	 path.append(folderPath.toString()).append(File.separator).append(devicesInfoFile);
			
			 File file = new File(path.toString());			 
			 fileWriter = new FileWriter(path.toString());
			
			 // The file is overwritten in full with compact JSON and is read back later with the
			 // json-simple parser.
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
		// The cache lives at <cacheDir>/<discoveryId>/DevicesInfo.json, the same path written by
		// writeDataToJSONFile.
		StringBuilder path = new StringBuilder().append(discoveredDevicesCacheDir)
				 .append(File.separator).append(discoveryId).append(File.separator).append(devicesInfoFile);
		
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
			// A top-level JSON array makes this cast fail. Like a missing or unparsable file, that
			// leaves the empty object in place, so callers never get null.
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
		JSONArray listOfVMs = new JSONArray();
		try{
			org.json.simple.JSONObject devCache = getDevicesJson(discoveryId);
			for (Object serv : devCache.entrySet()) {
				// These casts are unchecked. A value that is not a JSON object fails at getValue
				// below, and the outer catch then returns whatever VMs were collected so far.
				Map.Entry<String, org.json.simple.JSONObject> entry = (Map.Entry<String, org.json.simple.JSONObject>) serv;
				String serverIp = entry.getKey();
				// The key is compared ignoring case and the loop does not stop, so every key equal
				// to deviceName apart from case adds its VMs.
				if(deviceName.equalsIgnoreCase(serverIp)){
					org.json.simple.JSONObject serverDetails = entry.getValue();
					if (serverDetails.containsKey("VM_LIST")) {
						org.json.simple.JSONArray appArray = (org.json.simple.JSONArray) serverDetails.get("VM_LIST");
                        for (Object appObj : appArray) {
                            // Non-object elements in VM_LIST are ignored.
                            if (!(appObj instanceof org.json.simple.JSONObject)) {
                                continue;
                            } 
                            org.json.simple.JSONObject vmJSONObj = (org.json.simple.JSONObject) appObj;
                            for (Object vm : vmJSONObj.entrySet()) {
                                Map.Entry<String, org.json.simple.JSONObject> vmEntry = (Map.Entry<String, org.json.simple.JSONObject>) vm;
                                String ip = vmEntry.getKey();
                                // Keys that fail hostname validation are logged and skipped
                                // instead of aborting the scan.
                                if(!DiscoveryUtil.isValidHostname(ip)){
                                	AMLog.logDiscoveryInfo("Server side hostname regex validation failed for ipaddress"+ip);
                                	continue;
                                }
                                org.json.simple.JSONObject addProps = vmEntry.getValue();
                                String dispName = (String) addProps.get("deviceName");
                                Map vmProps = (Map)addProps.get("VM_PROPS");
                                // A VM without VM_PROPS throws NullPointerException here, which
                                // ends the scan with a partial list.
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
								// The match on the VM key ignores case. The whole VM_LIST element
								// is returned, not just the matching entry, so it may hold other
								// VMs too.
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
        	// vmResId must be an Integer, because a Long here throws ClassCastException. It is -1
        	// when absent.
        	int resourceID = vmMap.get("vmResId")!=null?((Integer)vmMap.get("vmResId")).intValue():-1;
        	String imgPath = "/images/icon_monitor_vmware.gif";
        	// A missing discoveryID fails on unboxing, and the log below then reports -1.
        	discoveryID = (Long)vmMap.get("discoveryID");
        	String esxHostName = (String)vmMap.get("esxHostName");
        	String netmask = (String)vmMap.get("netmask");
        	Properties props = new Properties();
        	// discoveryID and resourceID are stored as Long and Integer objects rather than
        	// strings. Properties.getProperty returns null for them, so only get reads them back.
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
        	// The service row is recorded under the ESX host name as its address, not the VM's own
        	// ipAddress.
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
			path.append(discoveredDevicesCacheDir).append(File.separator).append(discoveryId).append(File.separator).append(devicesInfoFile);
		    File file = new File(path.toString());
		    // The folder is removed only after the file is deleted, and File.delete removes only
		    // an empty directory, so other files keep it in place.
		    if(file.delete())
		    {
		    	 StringBuilder folderPath = new StringBuilder();
		    	 folderPath.append(discoveredDevicesCacheDir).append(File.separator).append(discoveryId);
		    	 File folder = new File(folderPath.toString());
		    	 folder.delete();
		    } else {
		    	// This also covers the case where the file never existed.
		    	AMLog.debug("File not getting deleted for discoveryId==> "+discoveryId +" File path==> "+path.toString());
		    }
		}catch(Exception e){
			AMLog.debug("Error occurred while deleting DevicesInfo.json file for discoveryid "+discoveryId);
			e.printStackTrace();
		}
	}
}
