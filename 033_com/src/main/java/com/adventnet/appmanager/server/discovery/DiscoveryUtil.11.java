package com.adventnet.appmanager.server.discovery;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads discovery results and dependency-map data from the database and shapes them into JSON or
 * text. Every public method catches its own exceptions, prints them, and returns whatever it has
 * built so far.
 */
public class DiscoveryUtil {

	ADMUtil admUtil = new ADMUtil();

	public JSONArray getDiscoveredMonitorsForServer(String deviceName, Long discoveryId) {
		JSONArray listOfMonitorDetails = new JSONArray();

		ResultSet rs = null;
		PreparedStatement ps = null;

		try {
			String query = "Select mo.RESOURCEID, mo.DISPLAYNAME, mo.TYPE, mo.CREATIONTIME FROM AM_ManagedObject mo JOIN DISCOVEREDSERVICESINFO ds ON mo.RESOURCEID=ds.SERVICE_RESID JOIN DISCOVEREDDEVICESINFO dd ON ds.DISCOVERYID = dd.DISCOVERYID AND ds.IPADDRESS = dd.IPADDRESS WHERE dd.DEVICENAME=? and dd.DISCOVERYID=?";

			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, deviceName);
			ps.setLong(2, discoveryId);
			rs = AMConnectionPool.executeQuery(ps);

			while (rs.next()) {
				JSONObject detailsMap = new JSONObject();
				detailsMap.put("RESOURCEID", String.valueOf(rs.getLong("RESOURCEID")));
				// Only the display name is HTML-encoded. The resource id in the link comes from
				// getLong, so it is always numeric.
				detailsMap.put("DISPLAYNAME",
						"<a href=\"/showresource.do?method=showResourceForResourceID&resourceid=" + rs.getLong("RESOURCEID") + "\" class=\"monitorgp-links\">" + AMSecurityUtil.encodeHTML(rs.getString("DISPLAYNAME")) + "</a>");
				detailsMap.put("TYPE", rs.getString("TYPE"));
				// CREATIONTIME is stored as text holding epoch milliseconds.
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
			query.append("select RESOURCEID from DISCOVEREDDEVICESINFO where DEVICENAME ").append(DBQueryUtil.getInPreparedStmt(deviceName.size()));
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			for (int j = 0; j < deviceName.size(); j++) {
				ps.setString(j + 1, deviceName.get(j));
			}

			rs = ps.executeQuery();
			int deviceNameItr = 0;
			while (rs.next()) {
				String resId = String.valueOf(rs.getLong(1));
				// Each row is paired with the device name at the same position in the input list,
				// so the mapping holds only when rows come back in list order with one row per
				// name.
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

			HashMap<String, List<HashMap<String, String>>> applicationsInServerMap = getApplicationDetailsForServers(serverList);
			serverToAppMapForPdf = refactorForPdf(applicationsInServerMap);

			// Servers with no applications get an empty string after the sorted ones, so every
			// requested server appears in the PDF map.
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
			// Servers are grouped by application count, and TreeMap keeps the counts ascending.
			// With A=2, B=5 and C=2 this gives {2:[A,C], 5:[B]}, flattened to [A,C,B].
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
					String space = "\t\t\t";
					// CREATIONTIME must be an epoch-millisecond string. A null value makes
					// parseLong throw, and the catch below returns only the servers finished
					// before that point.
					Date date = new Date(Long.parseLong(apps.get(i).get("CREATIONTIME")));
					SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss", Locale.getDefault());
					// Only the first entry skips the leading newline, so the text never starts
					// with a blank line. Entries are numbered from 1.
					if (i == 0) {
						applications = applications + space + k + "." + apps.get(i).get("DISPLAYNAME") + space + space + "[" + sdf.format(date) + "]";
					}
					else {
						applications = applications + "\n" + space + k + "." + apps.get(i).get("DISPLAYNAME") + space + space + "[" + sdf.format(date) + "]";
					}
					// This runs inside the loop, so the value grows with each entry. A server with
					// an empty list never gets a key.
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
		// Returns 0 both when there are no rows and when the query fails.
		return 0;
	}

	public HashMap<String, String> getListOfCreatedMaps() {
		HashMap<String, String> mapDetails = new HashMap<>();

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "Select * from MapName";
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				// Column 1 is the map id and column 2 is the name, matching the VALUES order in
				// createNewDependencyMap.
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
		// Stays 0 only if id allocation fails. After an id is allocated it is returned even when
		// the insert or the server rows fail.
		Long mapId = 0L;

		PreparedStatement ps = null;
		try {
			ADMUtil admUtil = new ADMUtil();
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
			// Builds one multi-row insert with one (?,?) group per id. The loop starts at 1
			// because the first group is already in the base string. Three ids give
			// VALUES(?,?),(?,?),(?,?).
			StringBuilder query = new StringBuilder("Insert into DependencyMapServers(MAPID,RESOURCEID) VALUES(?,?)");
			;

			for (int i = 1; i < serverResIds.size(); i++) {
				query.append(",(?,?)");
			}

			ps = AMConnectionPool.getPreparedStatement(query.toString());

			// Odd parameter indexes take mapId and even ones take the resource id. For three ids,
			// parameters 1, 3 and 5 are mapId and 2, 4 and 6 are the ids at positions 0, 1 and 2.
			// Each id must parse as a long.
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

			// Parameter 1 is the map id, so resource ids are bound from index 2 onward.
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
				return getJsonForDependencyMapView(getServersForMapId(mapId), mapId);
	}

	public JSONObject getJsonForDependencyMapView(List<String> selectedServerList, long mapId) {
		JSONObject dependencyMapViewJSON = new JSONObject();
		JSONArray nodes = new JSONArray();
		JSONArray links = new JSONArray();

		try {
			List<HashMap<String, String>> listOfConnections = getConnectedServersAndApplications(selectedServerList);
			HashMap<String, HashMap<String, String>> serverDetails = getServerDetails(selectedServerList);
			HashMap<String, List<HashMap<String, String>>> serverToAppDetailsMap = getApplicationsForServerList(selectedServerList);
			links = getNodesLinksForDependencyMapping(serverDetails, serverToAppDetailsMap, listOfConnections);
			nodes = generateNodesForDependencyMapping(serverDetails, serverToAppDetailsMap);
			// A map id of -1 means no saved map, so there are no stored positions
			if(mapId != -1) {
				getPositionForNodes(nodes, mapId);
			}

			// Status is added in place, so it must run after nodes are generated.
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
		List<String> existingServersInMap = getServersForMapId(mapId);
		// The stored list is merged in memory. addAll keeps an id that is already in the map, so
		// it can appear twice.
		existingServersInMap.addAll(selectedServerList);
		return getJsonForDependencyMapView(existingServersInMap, mapId);
	}

	public JSONObject getDemoViewForMapIdWIthMonitorDeletion(List<String> selectedServerList, long mapId) {
		List<String> existingServersInMap = getServersForMapId(mapId);
		// removeAll drops every occurrence of each selected id.
		existingServersInMap.removeAll(selectedServerList);;
		return getJsonForDependencyMapView(existingServersInMap, mapId);
	}

	private void getPositionForNodes(JSONArray nodes, long mapId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The IN list has one placeholder per node, and the map id is bound after them at
			// index nodes.length()+1.
			StringBuilder query = new StringBuilder("select RESOURCEID,FX,FY from DependencyMapPosition where RESOURCEID ").append(DBQueryUtil.getInPreparedStmt(nodes.length())).append("and mapId = ?");
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			for (int i = 0; i < nodes.length(); i++) {
				JSONObject node = nodes.getJSONObject(i);
				// RESOURCEID on each node must be a String holding a long. Any other value throws,
				// and no positions are applied.
				ps.setLong(i + 1, (Long.parseLong((String) node.get("RESOURCEID"))));
			}
			ps.setLong(nodes.length() + 1, mapId);
			rs = AMConnectionPool.executeQuery(ps);
			int i = 0;
			while (rs.next()) {
				// Each row triggers a fresh linear scan of the nodes, because i is reset after the
				// loop. Nodes with no stored row keep no fx or fy.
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
			// Node resource ids are grouped by TYPE, so attribute ids are looked up once per type
			// rather than once per node.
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
			resourceIdToAttIdList = createResIdToAttributeList(resTypeVsAttributeIds, resTypeVsListOfresIds);
			HashMap<String, HashMap<String, String>> resIdToRCAmap = getRCAforResId(resourceIdToAttIdList);

			for (int i = 0; i < nodes.length(); i++) {
				JSONObject node = nodes.getJSONObject(i);
				if (resIdToRCAmap.containsKey(node.get("RESOURCEID"))) {
					AMLog.logDiscoveryInfo("polling nodes -> " + node.get("RESOURCEID"));
					// RCA values are keyed as resourceId + "_" + attributeId, using the type's
					// Availability and Health attribute ids.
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
}
