package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoveryUtil {
	
	

	//This method constructs the JSON to be sent in response to generate the nodes of the topology.
	public JSONArray generateNodesForDependencyMapping(HashMap<String, HashMap<String, String>> serverDetails, HashMap<String, List<HashMap<String, String>>> serverToAppDetailsMap) 
	{
		JSONArray nodes = new JSONArray();
		JSONObject obj = new JSONObject();
		try {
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
	
	 /**
	  * Host-to-app links come first, then the host and app links from each connection. On an
	  * exception the links built so far are still returned.
	  */
	 public JSONArray getNodesLinksForDependencyMapping(HashMap<String, HashMap<String, String>> serverDetails, HashMap<String, List<HashMap<String, String>>> serverToAppDetailsMap,List<HashMap<String, String>> listOfConnections){
			JSONArray links = new JSONArray();
			JSONObject obj = new JSONObject();
			try {
				for(String serverResId :serverDetails.keySet())
				{
					List<HashMap<String,String>>applicationsInServer = serverToAppDetailsMap.get(serverResId);
					if (applicationsInServer != null) {
						for (int i = 0; i < applicationsInServer.size(); i++) {
							obj = new JSONObject();
							HashMap<String, String> appDetails = applicationsInServer.get(i);
								// An app id of "-1" marks no managed application, so no link is
								// drawn for it.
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
					// A connection missing any of the four ids is only logged and contributes no
					// link.
					if((conmap.get("SOURCEHOSTID")!=null)==true &&(conmap.get("DESTINATIONHOSTID")!=null)==true &&(conmap.get("SOURCEAPPID")!=null)==true&&(conmap.get("DESTINATIONAPPID")!=null)==true)
					{
					// The host link and the app link are checked separately, so a connection can
					// add one, both, or neither.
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

			// Ids are bound in list order, starting at parameter 1 to match the placeholders from
			// getInPreparedStmt.
			for (int i = 0; i < serverList.size(); i++) {

				if (serverList.get(i) != null) {
					ps.setLong(1 + i, Long.parseLong(serverList.get(i)));
				}
			}


			AMLog.debug("getServerDetails"+ps.toString());
			rs = (ResultSet) AMConnectionPool.executeQuery(ps);
			while (rs.next()) {

				// Keys are the numeric id rendered as a string, the same form the node and link
				// builders use as RESOURCEID.
				serverDetails.put(String.valueOf(rs.getLong("RESOURCEID")),new HashMap<String,String>());
				serverDetails.get(rs.getString("RESOURCEID")).put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				serverDetails.get(rs.getString("RESOURCEID")).put("TYPE", rs.getString("TYPE"));
				serverDetails.get(rs.getString("RESOURCEID")).put("IMAGEPATH", rs.getString("IMAGEPATH"));


			}


		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// The result set and statement are closed even when the query fails. The map returned
			// then holds whatever rows were read.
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
		// Rows come from services discovered on the given hosts. DISTINCT collapses repeats of the
		// same host and app pair.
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
				// On the admin server, apps outside the host's id block are skipped. The host's
				// list is created before that check, so a host whose apps are all skipped still
				// maps to an empty list.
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
		long managedServerId = Long.parseLong(hostId);
		// Servers and apps are grouped in blocks of 10000000 ids. For example, host 30000005 gives
		// block 3, so app ids 30000000 through 40000000 are in range, both ends inclusive.
		int id = (int) (managedServerId / 10000000);
		long upperLimit = (id + 1) * 10000000;
		long lowerLimit = id * 10000000;
		if (Long.parseLong(appId) >= lowerLimit && Long.parseLong(appId) <= upperLimit) {
			return true;
		}
		return false;
	}
	/**
	 * serverResIds must be mutable. Hosts reached through a connection are appended to it, so the
	 * caller's list grows with every newly found peer host.
	 */
	public List<HashMap<String,String>> getConnectedServersAndApplications(List<String> serverResIds)
	{
		ADMUtil admutil = new ADMUtil();
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<HashMap<String,String>>listOfConnections = new ArrayList<HashMap<String,String>>();				
		HashMap<String, String> appToServerMap = new HashMap<String, String>(); 
		HashSet<String> allServers = new HashSet<String>(serverResIds);


		// AND binds tighter than OR, so rows matched only through the destination host list skip
		// the two SOURCEAPPID conditions. The checks at the row loop still drop rows whose app ids
		// are "-1".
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
			// The same ids are bound a second time for the second IN list. With 3 ids, parameters
			// 1-3 hold the source list and 4-6 the destination list.
			for (int i = serverResIds.size(); i < serverResIds.size() * 2; i++) {
				ps.setLong(1 + i, Long.parseLong(serverResIds.get(i - serverResIds.size())));
			}

			rs = (ResultSet) AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				connectionmap = new HashMap();
				if (!rs.getString("SOURCEAPPID").trim().equals("-1") &&!rs.getString("DESTINATIONAPPID").trim().equals("-1"))
				{
					AMLog.debug("appln values for apps "+rs.getString("SOURCEAPPID")+" "+rs.getString("DESTINATIONAPPID")+" \n ");
					// appToServerMap caches the host found for each app id, so getHostIDFromTables
					// runs at most once per app id in this call.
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
				// A row is kept only when all four ids are set, the two hosts differ, and neither
				// host is "-1". A row with a "-1" app id leaves connectionmap empty and is always
				// dropped here.
				if(connectionmap.get("SOURCEHOSTID")!=null &&connectionmap.get("DESTINATIONHOSTID")!=null &&connectionmap.get("SOURCEAPPID")!=null &&connectionmap.get("DESTINATIONAPPID")!=null && connectionmap.get("SOURCEHOSTID").equals(connectionmap.get("DESTINATIONHOSTID"))==false&&(connectionmap.get("DESTINATIONHOSTID").trim().equals("-1"))==false&&(connectionmap.get("SOURCEHOSTID").trim().equals("-1"))==false)
				{
					listOfConnections.add(connectionmap);
				}
			}
			AMLog.debug("list of con "+listOfConnections.toString());

			// Both ends of every kept connection are added to serverResIds, with allServers
			// keeping each id from being added twice in this pass.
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
	
	/**
	 * Returns the first host in serverResIds whose IP runs the given app service, or null when
	 * none matches or the query fails. The app id is parameter 1 and the server ids start at 2.
	 */
	private String isHostOfAppAvailable(List<String>serverResIds,String appId){
		String resourceIdOfHost = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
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
	
	
	/**
	 * Each resource yields two entries of the form "<resId>_<attributeId>". For example, resource
	 * 5 of a type with Availability 700 and Health 701 gives "5_700" and "5_701". Every type key
	 * in resTypeVsAttributeIds needs a list in resTypeVsListOfresIds.
	 */
	public List<String> createResIdToAttributeList(HashMap<String, HashMap<String, String>> resTypeVsAttributeIds, HashMap<String, List<String>> resTypeVsListOfresIds) 
	{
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

	/**
	 * The result is keyed by SOURCE. Each inner map holds ENTITY to SEVERITY, and "RCAMessage"
	 * holds the MMESSAGE of the last row read for that source.
	 */
	public HashMap<String, HashMap<String, String>> getRCAforResId(List<String> resourceIdToAttIdList) 
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuilder query = new StringBuilder()
				.append("select SOURCE,ENTITY,MMESSAGE,SEVERITY from Alert where ENTITY ")
				.append(DBQueryUtil.getInPreparedStmt(resourceIdToAttIdList.size()));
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
				// The inner map holds attribute name to id, and its "Health" and "Availability"
				// keys are the ones createResIdToAttributeList reads.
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
	
	/**
	 * Updates the stored position when one exists for this map and resource, otherwise inserts
	 * one.
	 */
	public boolean perisistIconLocationForDependencyMapping(long mapId, long resourceId, double xCoordinate, double yCoordinate){
		boolean isPersisted = false;
		try {
			if (hasCoordinatesForResourceId(mapId, resourceId)) {
				isPersisted = updateIntoDependencyMapPosition(mapId,
						resourceId, xCoordinate, yCoordinate);
			} else {
				isPersisted = insertIntoDependencyMapPosition(mapId, resourceId,
						xCoordinate, yCoordinate);
			}
			isPersisted = true;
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
			
			// count(*) always returns exactly one row, so this loop reads a single value.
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
			// No column list is given, so the values bind in table column order: map id, resource
			// id, x, y.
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
	
	
}
