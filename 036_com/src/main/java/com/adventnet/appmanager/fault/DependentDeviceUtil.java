/*
 * Tracks dependency links in which a child monitor or monitor group depends on parent monitors.
 * The links live in AM_DEPENDENTMONITOR, with parents from other managed servers described in
 * AM_MANAGEDSERVER_DEPENDENTDEVICE, and are mirrored in the AMCacheHandler cache. When an alert
 * concerns a child, getDependentDeviceInfo gathers the child and its enclosing groups.
 * getEventMessageFromDependentMonitors then finds critical alarms on their parents, either in the
 * local Alert table or by asking the admin server over HTTPS, and builds a numbered message and a
 * suppression decision. Configuration changes run as batched prepared statements, registered once
 * when the singleton is built, followed by cache updates.
 */
package com.adventnet.appmanager.fault;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.HttpURLConnection;
import HTTPClient.ProtocolNotSuppException;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance methods use the static statement ids below, which are only filled by the private
 * constructor, so callers go through getInstance; the static helpers numericIdList and
 * getFilterQuery need no instance.
 */
public class DependentDeviceUtil {

	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static DependentDeviceUtil handle = null;
	
	//prepared statement id's for dependent monitor operations
	private static int idForInsertDependentMonitor;
	private static int idForInsertDependentMonitorForManagedServer;
	private static int idForUpdateDependentMonitor;
	private static int idForDeleteDependentMonitor;
	private static int idForDeleteDependentMonitorForManagedServer;
	private static int idForGetDependentMonitorDetailsFromManagedServer;
	private static int idForGetDependentMonitorDetails;
	private static int idForIsDependentMonitorExists;
	private static int idForGetParentIdsOfChild;
	private static int idForDeleteDependentMonitorOfChild;
	
	/**
	 * Passed as monitorType to the event methods; with monitorGroup the group's own name replaces
	 * each alarm source's name in resourceNames.
	 */
	private final int monitor = 1;
	private final int monitorGroup = 2;
	
	/**
	 * Building the single instance is what registers every SQL statement, so no statement id is
	 * usable before getInstance has run once.
	 */
	private DependentDeviceUtil() {
		initializePreparedStatements();
	}
	
	/**
	 * Each SQL text is handed to AMPreparedStatementHandler once and the returned id is kept;
	 * later methods fetch the statement by that id with getPreparedStatement and only bind
	 * parameters.
	 */
	private void initializePreparedStatements() {
		AMPreparedStatementHandler pshandler = AMPreparedStatementHandler.getInstance();
		String sQLToPrepare = "INSERT INTO AM_DEPENDENTMONITOR (PARENTID, CHILDID, PARENT_AVAILABILITYID, TYPE, SUPPRESS_ALERTS) VALUES (?,?,?,?,?)";
		idForInsertDependentMonitor = pshandler.getPSId(sQLToPrepare);
		sQLToPrepare = "INSERT INTO AM_MANAGEDSERVER_DEPENDENTDEVICE (RESOURCEID, DISPLAYNAME, RESOURCETYPE, MANAGEDSERVER) VALUES (?,?,?,?)";
		idForInsertDependentMonitorForManagedServer = pshandler.getPSId(sQLToPrepare);
		sQLToPrepare = "UPDATE AM_DEPENDENTMONITOR SET SUPPRESS_ALERTS=? WHERE PARENTID=? AND CHILDID=?";
		idForUpdateDependentMonitor = pshandler.getPSId(sQLToPrepare);
		// The single placeholder inside IN is bound to one parent id per execution, so callers add
		// one batch entry per parent rather than binding a list.
		sQLToPrepare = "DELETE FROM AM_DEPENDENTMONITOR WHERE PARENTID IN (?) AND CHILDID=?";
		idForDeleteDependentMonitor = pshandler.getPSId(sQLToPrepare);
		sQLToPrepare = "DELETE FROM AM_MANAGEDSERVER_DEPENDENTDEVICE WHERE RESOURCEID IN (?)";
		idForDeleteDependentMonitorForManagedServer = pshandler.getPSId(sQLToPrepare);
		sQLToPrepare = "SELECT AM_MANAGEDSERVER_DEPENDENTDEVICE.RESOURCEID AS PARENTID, " +
				"AM_MANAGEDSERVER_DEPENDENTDEVICE.DISPLAYNAME,AM_MANAGEDSERVER_DEPENDENTDEVICE.RESOURCETYPE AS RESOURCETYPE, " +
				"AM_MANAGEDSERVER_DEPENDENTDEVICE.MANAGEDSERVER,AM_ManagedResourceType.DISPLAYNAME as TYPENAME," +
				"AM_ManagedResourceType.IMAGEPATH FROM AM_MANAGEDSERVER_DEPENDENTDEVICE,AM_ManagedResourceType,AM_DEPENDENTMONITOR " +
				"WHERE AM_DEPENDENTMONITOR.PARENTID=AM_MANAGEDSERVER_DEPENDENTDEVICE.RESOURCEID " +
				"AND AM_ManagedResourceType.RESOURCETYPE=AM_MANAGEDSERVER_DEPENDENTDEVICE.RESOURCETYPE AND AM_DEPENDENTMONITOR.CHILDID=? ORDER BY " +
				"AM_MANAGEDSERVER_DEPENDENTDEVICE.DISPLAYNAME";
		idForGetDependentMonitorDetailsFromManagedServer = pshandler.getPSId(sQLToPrepare);
		// The LEFT JOINs keep a row whether the parent is known only as a remote device or only as
		// a local managed object, and the type join accepts either table's type;
		// getDependentMonitorInfo then picks whichever display name is present.
		sQLToPrepare = "SELECT AM_MANAGEDSERVER_DEPENDENTDEVICE.DISPLAYNAME AS MANAGEDSERVER_DISPLAYNAME, AM_DEPENDENTMONITOR.SUPPRESS_ALERTS, " +
				"AM_MANAGEDSERVER_DEPENDENTDEVICE.MANAGEDSERVER, AM_ManagedObject.DISPLAYNAME,AM_DEPENDENTMONITOR.PARENTID AS RESOURCEID," +
				"AM_ManagedResourceType.DISPLAYNAME AS TYPENAME,AM_ManagedResourceType.IMAGEPATH " +
				"FROM AM_DEPENDENTMONITOR LEFT JOIN AM_MANAGEDSERVER_DEPENDENTDEVICE ON AM_MANAGEDSERVER_DEPENDENTDEVICE.RESOURCEID=AM_DEPENDENTMONITOR.PARENTID " +
				"LEFT JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCEID=AM_DEPENDENTMONITOR.PARENTID " +
				"LEFT JOIN AM_ManagedResourceType ON AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE OR AM_ManagedResourceType.RESOURCETYPE=AM_MANAGEDSERVER_DEPENDENTDEVICE.RESOURCETYPE " +
				"WHERE CHILDID=?";
		idForGetDependentMonitorDetails = pshandler.getPSId(sQLToPrepare);
		// Bound with one id at a time by isDependentMonitorExists; any returned row means that id
		// is still a parent in some link.
		sQLToPrepare = "SELECT * FROM AM_DEPENDENTMONITOR WHERE PARENTID IN (?)";
		idForIsDependentMonitorExists = pshandler.getPSId(sQLToPrepare);
		sQLToPrepare = "SELECT PARENTID FROM AM_DEPENDENTMONITOR WHERE CHILDID=?";
		idForGetParentIdsOfChild = pshandler.getPSId(sQLToPrepare);
		sQLToPrepare = "DELETE FROM AM_DEPENDENTMONITOR WHERE CHILDID=?";
		idForDeleteDependentMonitorOfChild = pshandler.getPSId(sQLToPrepare);
	}

	/**
	 * Parses every comma-separated token as a long and joins the results again, so only numeric
	 * text reaches the IN lists built from it. Example: " 12, 7" gives "12,7". A non-numeric token
	 * throws NumberFormatException; an input with no tokens returns an empty string.
	 */
	private static String numericIdList(String ids) {
		StringBuffer buffer = new StringBuffer();
		StringTokenizer token = new StringTokenizer(ids, ",");
		while(token.hasMoreTokens()) {
			long id = Long.parseLong(token.nextToken().trim());
			if(buffer.length() > 0) {
				buffer.append(",");
			}
			buffer.append(id);
		}
		return buffer.toString();
	}
	
	/**
	 * Lazily creates the shared instance on first use; later calls return the same object.
	 */
	public static DependentDeviceUtil getInstance() {
		if(handle == null) {
			handle = new DependentDeviceUtil();
		}
		return handle;
	}

	/**
	 * Combines two passes for resourceId, one over the monitor's own parents and one over the
	 * parents of every group that contains it, and returns a map with isSuppressAlert and, when
	 * critical parent alarms were found, an HTML message. The monitor pass is skipped on the admin
	 * server, so only group links count there.
	 */
	public HashMap<String, String> getDependentDeviceInfo(String resourceId) {
		HashMap<String, String> toRet = new HashMap<String, String>();
		boolean isAdminServer = EnterpriseUtil.isAdminServer();
		boolean isMoLevelSuppressAlert = false;
		boolean isMGLevelSuppressAlert = false;

		//variable for monitor
		String moLevelMessage = null;
		String mgLevelMessage = null;
		String resourceNames = null;
		// Running number of listed alarms; it is handed from the monitor pass to the group pass so
		// the numbering continues across both.
		int count = 0;
		// The same list feeds both passes: getEventMessageFromDependentMonitors removes entries as
		// it consumes them, so after the monitor pass the list is empty and is refilled with group
		// ids below.
		ArrayList dependentIdList = new ArrayList();
 
		try{
			HashMap<String, String> dependentInfo = null;
			
			if(!isAdminServer) {
				//get the dependent information of the passed resource
				dependentIdList.add(resourceId);
				dependentInfo = getEventMessageFromDependentMonitors(dependentIdList, count, resourceNames, monitor);
			}
			// On the admin server dependentInfo stays null, so the group pass starts with count 0
			// and no resource names.
			if(dependentInfo != null) {
				isMoLevelSuppressAlert = Boolean.parseBoolean(dependentInfo.get("isSuppressAlert"));
				moLevelMessage = dependentInfo.get("message");
				count = Integer.parseInt(dependentInfo.get("count"));
				resourceNames = dependentInfo.get("resourceNames");
			}
			
			String monitorGroupResourceIds = "";
			Hashtable<String,ArrayList<String>> parentMgsInfo = null;
			
			ResultSet rs = null;
			//getting all the monitor group of the given resource id configured anywhere
			String query = "SELECT AM_ManagedObject.RESOURCEID AS PARENTID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.CHILDID="+Long.parseLong(resourceId.trim())+" AND AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.TYPE='HAI'";
			if(isAdminServer) {
				// On the admin server only groups with ids below 10000000 are kept; getFilterQuery
				// likewise treats ids in blocks of 10000000 per managed server.
				query=query+" AND PARENTID<10000000";
			}
			
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next()) {
					String id = rs.getString("PARENTID");
					dependentIdList.add(id);
					
					// Builds a quoted, parenthesised id list for DBUtil.getParentMGsforChildMGs.
					// Example: groups 5 and 9 give "('5','9'" here and "('5','9')" after the
					// closing bracket is added.
					if(monitorGroupResourceIds.equals("")) {
						monitorGroupResourceIds="('"+id+"'";
					} else {
						monitorGroupResourceIds=monitorGroupResourceIds+",'"+id+"'";
					}
				}
			} catch (Exception e) {
				AMLog.debug("[ClassName:DependentDeviceUtil, MethodName:getDependentDeviceInfo()] :: Error while getting the resourceid's of the resourceId:"+resourceId+ "\nError Message:"+e.getMessage());
				AMLog.fatal("Error while getting the resourceid's of the resourceId:"+resourceId, e);
			} finally {
				if(rs != null)
				{
					try {
						rs.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			//get the parent's of the monitor group
			if(!monitorGroupResourceIds.equals("")) {
				monitorGroupResourceIds=monitorGroupResourceIds+")"; 
				parentMgsInfo = DBUtil.getParentMGsforChildMGs(monitorGroupResourceIds);
			}
			
			//now getting the parent's of the monitor groups
			if(parentMgsInfo != null) {
				// Adds the ancestor groups of every found group, skipping ids already in the list,
				// so a group reachable by two paths is checked only once.
				Enumeration enu = parentMgsInfo.elements();
				while(enu.hasMoreElements()) {
					ArrayList<String> list = (ArrayList) enu.nextElement();
					if(list != null) {
						for(int i=0;i<list.size();i++) {
							String resId = list.get(i);
							if(!dependentIdList.contains(resId)) {
								dependentIdList.add(resId);
							}
						}
					}
				}
			}
			//getting the event message for the monitor group
			HashMap<String, String> dependentGrpInfo = getEventMessageFromDependentMonitors(dependentIdList, count, resourceNames, monitorGroup);
			// The group pass starts with no text of its own (textToAppend begins null in each
			// call), so mgLevelMessage holds only group-level lines, while resourceNames and the
			// count carry over from the monitor pass.
			if(dependentGrpInfo != null) {
				isMGLevelSuppressAlert = Boolean.parseBoolean(dependentGrpInfo.get("isSuppressAlert"));
				resourceNames = dependentGrpInfo.get("resourceNames");
				mgLevelMessage = dependentGrpInfo.get("message");
			}
		}catch(Exception e) {
			AMLog.debug("Error while getting the dependent device information for the resourceId:"+resourceId + "\n Error Message:"+e.getMessage());
			AMLog.fatal("Errow while getting the DependentDevice information for the resourceId.", e);
		}

		//appending both the message and decide whether to raise the alarm or not
		String message = null;
		// Monitor-level lines come first, then group-level lines; message stays null when neither
		// pass found a critical alarm.
		if((moLevelMessage != null) || (mgLevelMessage != null)){
			StringBuffer buffer = new StringBuffer();
			if(moLevelMessage != null) {
				buffer.append(moLevelMessage);
			}
			if(mgLevelMessage != null) {
				buffer.append(mgLevelMessage);
			}
			message = buffer.toString();
		}
		// A level's flag is true only when a suppressing parent has a critical alarm (see
		// getEventMessage). If one level suppresses but the other level produced alarm text, the
		// alert is still raised; if one level suppresses and the other produced nothing, the alert
		// is suppressed.
		if(isMoLevelSuppressAlert && (mgLevelMessage != null)) {
			//because there is a suppress alert and there is a critical event
			toRet.put("isSuppressAlert", "false");
		}else if(isMGLevelSuppressAlert && (moLevelMessage != null)) {
			//because there is a suppress alert and there is a critical event
			toRet.put("isSuppressAlert", "false");
		}
		
		//because there is a suppress alert and there is no critical event
		else if(isMoLevelSuppressAlert || isMGLevelSuppressAlert) {
			toRet.put("isSuppressAlert", "true");
		}
		//if both the isSuppressAlert is false for monitor and monitor group
		else if(!isMoLevelSuppressAlert && !isMGLevelSuppressAlert) {
			// On a managed server with no alarm text from either pass, a monitor that belongs to a
			// dependency-configured group of the admin server gets its whole answer from the admin
			// server; that map is returned as is and is null if the request failed.
			if((message == null) && EnterpriseUtil.isManagedServer()) {
				if(DBUtil.isMonitorAssociatedInAdminDependentConfiguredMG(resourceId)) {
					return checkDependentDeviceInAdminServer(resourceId);
				}
			}
			toRet.put("isSuppressAlert", "false");
		}
		
		//dependent event message 
		if((message != null) && (resourceNames != null)){
			message = "<br><b>"+FormatUtil.getString("am.webclient.dependentDeviceofMG.depFails", new String[] { resourceNames })+"</b><br>"+message;
			toRet.put("message", message);
		}
		return toRet;
	}
	
	/*This method checks for dependent device in admin server for the given resourceID*/
	private HashMap<String, String> checkDependentDeviceInAdminServer(String resourceId) {
		JSONObject depDeviceInfo = null;
		try {
			String hp = "https://"+EnterpriseUtil.getAdminServerHost()+":"+EnterpriseUtil.getAdminServerPort();
			String URI1 = "/AppManager/json/ApmAdminServices/checkDependentDevice?resourceid="+resourceId;
			URI uri = new URI(hp);
			HTTPConnection con1 = new HTTPConnection(uri);
			HTTPResponse rsp = con1.Get(URI1);
			byte[] data = rsp.getData();
			// The response bytes are decoded with the platform default charset before being parsed
			// as JSON.
			String res = new String(data);
			depDeviceInfo = new JSONObject(res.toString());
			try
			{
				if(rsp != null)
					rsp.getInputStream().close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				con1 = null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolNotSuppException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// Marking the admin server down makes getLatestEventfromAdminServer skip its own
			// request until the status is set again.
			EnterpriseUtil.setAdminServerStatus(false);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		if(depDeviceInfo!= null) {
			return convertJSONtoMap(depDeviceInfo);
		}
		return null;
	}

	/**
	 * Empties dependentIdList from the front and, for each id, reads its cached parent links. Each
	 * parent becomes an entity string "parentId_availabilityId", quoted and comma-joined; for
	 * example parent 10000005 with availability id 700 gives '10000005_700'. Entities of parents
	 * on this server go to getEventMessage, those on another managed server go to
	 * getLatestEventfromAdminServer, and the count, names, text and suppression flag are carried
	 * from one call into the next.
	 */
	public HashMap<String, String> getEventMessageFromDependentMonitors(ArrayList dependentIdList, int count, String resourceNames, int monitorType) {
		//storing the event messages about the dependent device
		HashMap<String, String> toRet =new HashMap<String,String>();

		boolean isSuppressAlert = false;
		String textToAppend = null;
		boolean isAdminServer = EnterpriseUtil.isAdminServer();		
		int masIndex = EnterpriseUtil.getManagedServerIndex();
		
		//getting the event message for all the parentid's
		while(dependentIdList.size() > 0) {
			// Removing from index 0 changes the caller's list, which getDependentDeviceInfo relies
			// on when it reuses the list for groups.
			String resourceID = (String) dependentIdList.remove(0);
			String resourceDisplayName;
			// This child or group name becomes monitorGroupName, which replaces alarm source names
			// when monitorType is monitorGroup.
			resourceDisplayName = DBUtil.getDisplaynameforResourceID(resourceID);
			
			HashMap<String, HashMap<String,String>> dependentMonitorInfo = AMCacheHandler.getDependentDevice(resourceID);
			if(dependentMonitorInfo != null) {
				String entitiesForAdminServer = "";
				String entities = "";
				String resourceIdFromMAS = "";
				// Reassigned for every parent in the loop, so the value handed on is that of the
				// last parent the iteration reached.
				boolean suppressAlert = false;
				Iterator itr = dependentMonitorInfo.values().iterator();
				while(itr.hasNext()) {
					HashMap<String, String> map = (HashMap<String, String>) itr.next();
					// Only the text "1" enables suppression; any other stored value counts as
					// false.
					suppressAlert = map.get("SUPPRESS_ALERTS").equals("1");
					String parentId = map.get("PARENTID");
					String attributeId = map.get("PARENT_AVAILABILITYID");
					String entity = parentId+"_"+attributeId;
					// A parent belongs to another managed server when its id maps to a different
					// server index than this server's own; parseInt requires the id to fit in an
					// int.
					int parentIdIndex = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(parentId));
					boolean isResourceFromOtherMAS = (masIndex != parentIdIndex);
					// On the admin server every parent goes to the local entity list, so its own
					// Alert table is queried for all of them.
					if(isResourceFromOtherMAS && !isAdminServer) {
						if(entitiesForAdminServer.equals("")) {
							entitiesForAdminServer="'"+parentId+"_"+attributeId+"'";
							resourceIdFromMAS = parentId;
						}else {
							entitiesForAdminServer=entitiesForAdminServer+",'"+parentId+"_"+attributeId+"'";
							resourceIdFromMAS = resourceIdFromMAS+","+parentId;
						}
					}else {
						if(entities.equals("")) {
							entities="'"+parentId+"_"+attributeId+"'";
						}else {
							entities=entities+",'"+parentId+"_"+attributeId+"'";
						}
					}
				}
				// Both flags are true when their string is empty, so each block below runs only
				// when its entity list has at least one entry.
				boolean containsEntitiesFromOtherMAS = entitiesForAdminServer.equals("")==true?true:false;
				boolean containsEntitiesFromLocal = entities.equals("")==true?true:false;
				if(!containsEntitiesFromLocal) {
					HashMap<String, String> tempMap = getEventMessage(entities, count, resourceNames, textToAppend, monitorType, resourceDisplayName, suppressAlert,null); 
					resourceNames = tempMap.get("resourceNames");
					textToAppend = tempMap.get("message");
					count = Integer.parseInt(tempMap.get("count"));
					// The flag changes only when the returned map has the key; getEventMessage
					// always sets it, but the admin-server-down path of
					// getLatestEventfromAdminServer returns no such key, so the earlier value is
					// kept.
					if(tempMap.get("isSuppressAlert") != null) {
						isSuppressAlert = Boolean.parseBoolean(tempMap.get("isSuppressAlert"));
					}
				}
				if(!containsEntitiesFromOtherMAS && EnterpriseUtil.isManagedServer()) {
					HashMap<String, String> tempMap = getLatestEventfromAdminServer(entitiesForAdminServer, count, resourceNames, textToAppend, monitorType, resourceDisplayName,suppressAlert, resourceIdFromMAS); 
					resourceNames = tempMap.get("resourceNames");
					textToAppend = tempMap.get("message");
					count = Integer.parseInt(tempMap.get("count"));
					if(tempMap.get("isSuppressAlert") != null) {
						isSuppressAlert = Boolean.parseBoolean(tempMap.get("isSuppressAlert"));
					}
					// The admin server reports remote parent ids it no longer knows; their links
					// and device rows are deleted here, and a failure is only printed so the
					// message is still returned.
					String resourceIDToBeRemoved = tempMap.get("resourceIDToBeRemoved");
					if(resourceIDToBeRemoved != null && !resourceIDToBeRemoved.equals("")) {
						try {
							getInstance().removeDependentDeviceOnMODeletion(resourceIDToBeRemoved);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		// Numbers and flags are returned as text; resourceNames and message may be null when
		// nothing was found.
		toRet.put("isSuppressAlert", isSuppressAlert+"");
		toRet.put("resourceNames", resourceNames);
		toRet.put("message", textToAppend);
		toRet.put("count", count+"");
		return toRet;
	}
	
	/**
	 * Queries the Alert table for severity '1' alarms whose ENTITY is in the quoted entity list
	 * and appends one numbered line per alarm to the carried text. Example: with count 2 and one
	 * matching alarm the line starts "3." and the returned count is "3". resourceNames collects
	 * each new source name, or the group name for groups, separated by ", ".
	 */
	public HashMap<String, String> getEventMessage(String entities, int count, String resourceNames, String textToAppend, int monitorType, String monitorGroupName, boolean isSuppressAlert, String resourceIdFromMAS) {
		HashMap<String,String> toRet = new HashMap<String,String>();
		boolean noCriticalAlarms = true;
		StringBuffer buffer = new StringBuffer();
		String resourceIDToBeRemoved = "";
		ResultSet rs = null;
		if(textToAppend != null && !textToAppend.equals("")) {
			buffer.append(textToAppend);
		}
		// The entity list is spliced into the SQL text, so callers pass it already quoted as
		// 'parentId_attributeId' items.
		String query = "SELECT Alert.MMESSAGE,AM_ManagedObject.DISPLAYNAME FROM Alert,AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=Alert.SOURCE AND SEVERITY='1' AND Alert.ENTITY IN( "+entities+")";
		try {
			// Taken only on the admin server when remote parent ids were sent: it works out which
			// of those ids no longer exist, and the list is returned under resourceIDToBeRemoved
			// for the calling managed server to delete.
			if(EnterpriseUtil.isAdminServer() && resourceIdFromMAS != null && !resourceIdFromMAS.equals("")) {
				ArrayList list = new ArrayList();
				StringTokenizer token = new StringTokenizer(resourceIdFromMAS, ",");
				while(token.hasMoreTokens()) {
					list.add(token.nextToken());
				}
				resourceIDToBeRemoved = checkResourceIDAndGetListToBeRemoved(resourceIdFromMAS, list);
			}
			boolean appendResourceNameForMG = true;
		    rs = AMConnectionPool.getInstance().executeQueryStmt(query);
			while(rs.next()) {
				// Any row proves a critical alarm; with suppression the loop stops at the first
				// row before anything is appended, so the text stays as it was passed in.
				noCriticalAlarms = false;
				//with suppressed alerts one critical alarm is enough, so breaking it here
				if(isSuppressAlert)break;
				String temp=rs.getString("DISPLAYNAME");
				if(monitorType == monitorGroup) {
					temp = monitorGroupName;
				}
				// The check is a substring match on the joined names. For a monitor, an alarm
				// whose source name is already listed adds no line at all; for a group, the line
				// is still added but the name is not repeated.
				if((resourceNames != null) && (resourceNames.indexOf(temp) != -1)) {
					if(monitorType != monitorGroup) {
						continue;
					}
					appendResourceNameForMG = false;
				}
				if(appendResourceNameForMG) {
					if(resourceNames != null && !resourceNames.equals("")) {
						resourceNames = resourceNames+", "+temp;
					}else {
						resourceNames = temp;
					}
				}
				buffer.append("<br>"+(++count)+". "+rs.getString("MMESSAGE")+"</br>");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			// Releases the result set through the pool even when the query or loop failed.
			AMConnectionPool.getInstance().closeStatement(rs);
		}
		if(buffer.length() > 0) {
			toRet.put("message", buffer.toString());
		}
		toRet.put("resourceNames", resourceNames);
		toRet.put("resourceIDToBeRemoved", resourceIDToBeRemoved);
		toRet.put("count", count+"");
		// Outcome: suppression configured and a critical alarm found gives "true"; suppression
		// with no critical alarm, or no suppression, gives "false".
		if(noCriticalAlarms && isSuppressAlert) {
			//because there is a suppress alert and there is no critical event
			toRet.put("isSuppressAlert", "false");
		}else if(!noCriticalAlarms && isSuppressAlert) {
			//because there is a suppress alert and there is a critical event
			toRet.put("isSuppressAlert", "true");
		}else if(!isSuppressAlert) {
			toRet.put("isSuppressAlert", "false");
		}
		return toRet;
	}

	/**
	 * Returns the local display name when the resource is a managed object here; otherwise joins
	 * the name and server from getResourceInfo, e.g. "db01" on "mas2" gives "db01_mas2".
	 */
	private String getDisplaynameforResourceID(String resourceId) {

		//first try to get the displayName for the resource from AM_ManagedObject table, if it is a local resource
		String toReturn = DBUtil.getDisplaynameforResourceID(resourceId).trim();
		if(toReturn.length() > 0) {
			return toReturn;
		}
		
		//if the resource is not a local resource then get the display name from AM_MANAGEDSERVER_DEPENDENTDEVICE table
		HashMap<String, String> depDeviceInfo = getResourceInfo(resourceId);
		return depDeviceInfo.get("displayname")+"_"+depDeviceInfo.get("managedServer");
	}

	/**
	 * Takes the part of the entity before the first underscore as an int, so a non-numeric prefix
	 * throws NumberFormatException, and returns FaultUtil.getLatestEvent for the whole entity.
	 */
	private HashMap<String, String> getLatestEvent(String entity) {
		int depDeviceResID = Integer.parseInt(entity.split("_")[0]);
		int masIndex = EnterpriseUtil.getManagedServerIndex();
		int depDeviceResIDIndex = EnterpriseUtil.getManagedServerIndex(depDeviceResID);
		return FaultUtil.getLatestEvent(entity);
	}


	/**
	 * Lets a managed server have the admin server evaluate remote entities. All arguments are
	 * packed into one JSON object, URL-encoded into the latestEvent request, and the JSON reply is
	 * flattened into the same keys getEventMessage returns. If the admin server is already marked
	 * down, or the request hits an IOException, the carried message, names and count come back
	 * unchanged with no isSuppressAlert key.
	 */
	public HashMap<String,String> getLatestEventfromAdminServer(String entities, int count, String resourceNames, String textToAppend, int monitorType, String monitorGroupName, boolean isSuppressAlert, String resourceIdFromMAS) {
		StringBuffer result = new StringBuffer();
		JSONObject depDeviceInfo = null;
		if(!EnterpriseUtil.isAdminServerRunning()) {
			HashMap<String, String> adminServerStatus = new HashMap<String, String>();
			adminServerStatus.put("message", textToAppend);
			adminServerStatus.put("resourceNames", resourceNames);
			adminServerStatus.put("count", count+"");
			return adminServerStatus;
		}
		try {
			depDeviceInfo = new JSONObject();
			// Null names or text are sent as empty strings.
			depDeviceInfo.put("resourceNames", (resourceNames!=null)?resourceNames:"");
			depDeviceInfo.put("monitorGroupName", monitorGroupName);
			depDeviceInfo.put("monitorType", monitorType);
			depDeviceInfo.put("textToAppend", (textToAppend!=null)?textToAppend:"");
			depDeviceInfo.put("count", count);
			depDeviceInfo.put("entities", entities);
			depDeviceInfo.put("isSuppressAlert", isSuppressAlert);
			depDeviceInfo.put("resourceIdFromMAS", resourceIdFromMAS);
			// The JSON text is URL-encoded so that it travels as the single entity parameter.
			String url = "https://"+EnterpriseUtil.getAdminServerHost()+":"+EnterpriseUtil.getAdminServerPort()+"/AppManager/json/ApmAdminServices/latestEvent?entity="+URLEncoder.encode(depDeviceInfo.toString())+"&getEventForDependency=true";
			URL server = new URL(url);
			HttpURLConnection con = new HttpURLConnection(server);
			// The connect timeout comes from PingTestConstants.TOMCAT_TIMEOUT, so an unreachable
			// admin server fails within that time instead of blocking the alert path.
			con.setConnectTimeout(PingTestConstants.TOMCAT_TIMEOUT);
			BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String line = null;
			while((line = br.readLine())!= null) {
				result.append(line);
			}
			depDeviceInfo = new JSONObject(result.toString());	
			try
			{
				if(con != null)
					con.getInputStream().close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				con = null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolNotSuppException e) {
			e.printStackTrace();
		} catch (IOException e) {
			EnterpriseUtil.setAdminServerStatus(false);
			HashMap<String, String> adminServerStatus = new HashMap<String, String>();
			adminServerStatus.put("message", textToAppend);
			adminServerStatus.put("resourceNames", resourceNames);
			adminServerStatus.put("count", count+"");
			return adminServerStatus;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertJSONtoMap(depDeviceInfo);
	}
	
	/**
	 * Applies one edit of resourceID's parent links. addQueryMap and updateQueryMap map a parent
	 * id to Properties, and deleteMonitorList lists parent ids. Rows are gathered into batches
	 * first and then run in this order: inserts, remote-device inserts, updates, link deletes,
	 * remote-device deletes. The cache is updated only after all of them succeed; any exception is
	 * logged and rethrown, leaving the cache as it was.
	 */
	public boolean performDependentMonitorDBOperations(String resourceID, Hashtable addQueryMap, Hashtable updateQueryMap, ArrayList deleteMonitorList) throws Exception {
		boolean toRet = false;
		PreparedStatement addDependentMonitorStmt = null;
		PreparedStatement addDependentMonitorForManagedServerStmt = null;
		PreparedStatement updateDependentMonitorStmt = null;
		PreparedStatement deleteDependentMonitorStmt = null;
		PreparedStatement deleteDependentMonitorFromOtherMAS_Stmt = null;
		
		if(addQueryMap != null) {
			Enumeration enu = addQueryMap.keys();
			while(enu.hasMoreElements()) {
				String parentID = (String) enu.nextElement();
				Properties prop = (Properties) addQueryMap.get(parentID);
				addDependentMonitorStmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(idForInsertDependentMonitor);
				addDependentMonitorStmt.setString(1, parentID);
				addDependentMonitorStmt.setString(2, prop.getProperty("CHILDID"));
				addDependentMonitorStmt.setString(3, prop.getProperty("PARENT_AVAILABILITYID"));
				addDependentMonitorStmt.setString(4, prop.getProperty("PARENT_TYPE"));
				addDependentMonitorStmt.setString(5, prop.getProperty("SUPPRESS_ALERTS"));
				addDependentMonitorStmt.addBatch();
				// A MANAGEDSERVER property marks a parent on another server; its name and type are
				// stored in AM_MANAGEDSERVER_DEPENDENTDEVICE so it can be listed without a local
				// managed object. That row takes its id from the PARENTID property, not from the
				// map key.
				if(prop.getProperty("MANAGEDSERVER") != null) {
					addDependentMonitorForManagedServerStmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(idForInsertDependentMonitorForManagedServer);
					addDependentMonitorForManagedServerStmt.setString(1, prop.getProperty("PARENTID"));
					addDependentMonitorForManagedServerStmt.setString(2, prop.getProperty("DISPLAYNAME"));
					addDependentMonitorForManagedServerStmt.setString(3, prop.getProperty("PARENT_TYPE"));
					addDependentMonitorForManagedServerStmt.setString(4, prop.getProperty("MANAGEDSERVER"));
					addDependentMonitorForManagedServerStmt.addBatch();
				}
			}
		}
		if(updateQueryMap != null) {
			Enumeration enu = updateQueryMap.keys();
			while(enu.hasMoreElements()) {
				String parentID = (String) enu.nextElement();
				Properties prop = (Properties) updateQueryMap.get(parentID);
				updateDependentMonitorStmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(idForUpdateDependentMonitor);
				updateDependentMonitorStmt.setString(1, prop.getProperty("SUPPRESS_ALERTS"));
				updateDependentMonitorStmt.setString(2, parentID);
				// The child is always the resourceID argument, and the parent is the map key.
				updateDependentMonitorStmt.setString(3, resourceID);
				updateDependentMonitorStmt.addBatch();
			}
		}
		String resourceIDStr_FromOtherMAS = "";
		if(deleteMonitorList != null) {
			String resourceIDStr_WithinMAS = "";
			// Every id goes into the list of links to delete; ids from another managed server also
			// go into the list of remote device rows to delete.
			for(int i=0, size=deleteMonitorList.size();i < size;i++) {
				String resid = (String) deleteMonitorList.get(i);
				int masIndex = EnterpriseUtil.getManagedServerIndex();
				int resourceIdIndex = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(resid));
				boolean isResourceFromOtherMAS = (masIndex != resourceIdIndex);	
				if(resourceIDStr_WithinMAS.equals("")) {
					resourceIDStr_WithinMAS = resid;
				} else {
					resourceIDStr_WithinMAS = resourceIDStr_WithinMAS+","+resid;
				}
				if(isResourceFromOtherMAS) {
					if(resourceIDStr_FromOtherMAS.equals("")) {
						resourceIDStr_FromOtherMAS = resid;
					} else {
						resourceIDStr_FromOtherMAS = resourceIDStr_FromOtherMAS+","+resid;
					}
				}
			}		
			if(!resourceIDStr_FromOtherMAS.equals("")) {
				deleteDependentMonitorFromOtherMAS_Stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(idForDeleteDependentMonitorForManagedServer);
				StringTokenizer otherMASTokens = new StringTokenizer(resourceIDStr_FromOtherMAS, ",");
				while(otherMASTokens.hasMoreTokens()) {
					deleteDependentMonitorFromOtherMAS_Stmt.setString(1, otherMASTokens.nextToken());	
					deleteDependentMonitorFromOtherMAS_Stmt.addBatch();
				}
			}
			if(!resourceIDStr_WithinMAS.equals("")) {
				deleteDependentMonitorStmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(idForDeleteDependentMonitor);
				StringTokenizer withinTokens = new StringTokenizer(resourceIDStr_WithinMAS, ",");
				while(withinTokens.hasMoreTokens()) {
					deleteDependentMonitorStmt.setString(1, withinTokens.nextToken());	
					deleteDependentMonitorStmt.setString(2, resourceID);
					deleteDependentMonitorStmt.addBatch();
				}
			}
		}
		try {
			if(addDependentMonitorStmt != null) {
				addDependentMonitorStmt.executeBatch();					
				addDependentMonitorStmt.clearBatch();
			}
			if(addDependentMonitorForManagedServerStmt != null) {
				addDependentMonitorForManagedServerStmt.executeBatch();
				addDependentMonitorForManagedServerStmt.clearBatch();
			}
			if(updateDependentMonitorStmt != null) {
				updateDependentMonitorStmt.executeBatch();
				updateDependentMonitorStmt.clearBatch();
			}
			if(deleteDependentMonitorStmt != null) {
				deleteDependentMonitorStmt.executeBatch();
				deleteDependentMonitorStmt.clearBatch();
			}
			// Remote device rows are removed only after the link deletes have run, and only when
			// no remaining link still names any of those ids; if even one is still referenced,
			// none of the batch runs.
			if((deleteDependentMonitorFromOtherMAS_Stmt != null) && !isDependentMonitorExists(resourceIDStr_FromOtherMAS)) {
				deleteDependentMonitorFromOtherMAS_Stmt.executeBatch();
				deleteDependentMonitorFromOtherMAS_Stmt.clearBatch();
			}
			// The cache is brought in line only after every batch has succeeded, and its result
			// becomes the method's result.
			toRet = updateDependentMonitorDetailsInCache(resourceID, addQueryMap, updateQueryMap, deleteMonitorList);
		} catch (Exception e) {
			AMLog.debug("ClassName:DependentDeviceUtil,methodName:performDBQueries() :: Error while add/update/delete dependent monitor details in DB. \n Error Message:"+e.getMessage());
			AMLog.fatal("Error while add/update/delete depenedent monitor details in database", e);
			throw e;
		} 
		return toRet;
	}
	
	/**
	 * Mirrors a database edit in the cache. Additions go through
	 * AMCacheHandler.cacheDependentDevice; updates overwrite SUPPRESS_ALERTS on cached parents
	 * that are present and skip the others; deletions remove parent keys from the map read at the
	 * start. It returns true whenever no exception is thrown.
	 */
	public boolean updateDependentMonitorDetailsInCache(String resourceID, Hashtable addQueryMap, Hashtable updateQueryMap, ArrayList deleteMonitorList) throws Exception {
		HashMap dependentMonitorMap = AMCacheHandler.getDependentDevice(resourceID);
		if(addQueryMap != null) {
			Enumeration enu = addQueryMap.keys();
			while(enu.hasMoreElements()) {
				String parentID = (String) enu.nextElement();
				Properties prop = (Properties) addQueryMap.get(parentID);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("PARENTID", parentID);
				map.put("CHILDID", prop.getProperty("CHILDID"));
				map.put("SUPPRESS_ALERTS", prop.getProperty("SUPPRESS_ALERTS"));
				map.put("PARENT_AVAILABILITYID", prop.getProperty("PARENT_AVAILABILITYID"));
				AMCacheHandler.cacheDependentDevice(resourceID,map);
			}
		}
		if(updateQueryMap != null) {
			Enumeration enu = updateQueryMap.keys();
			while(enu.hasMoreElements()) {
				String parentID = (String) enu.nextElement();
				Properties prop = (Properties) updateQueryMap.get(parentID);
				if(dependentMonitorMap.containsKey(parentID)) {
					HashMap<String, String> map = (HashMap<String, String>) dependentMonitorMap.get(parentID);
					map.put("SUPPRESS_ALERTS", prop.getProperty("SUPPRESS_ALERTS"));
					dependentMonitorMap.put(parentID, map);
				}
			}
		}
		if(deleteMonitorList != null) {
			for(int i=0,listSize=deleteMonitorList.size();i < listSize;i++) {
				String parentID = (String) deleteMonitorList.get(i);
				dependentMonitorMap.remove(parentID);
			}
		}
		return true;
	}
	
	/**
	 * Returns true as soon as any id in the comma-separated list is still a parent in some link.
	 * Example: for "5,9", if 5 has a row then 9 is never queried. An empty string returns false
	 * without a query, and errors are printed and give whatever was found so far.
	 */
	public boolean isDependentMonitorExists(String resourceIDStr) {
		boolean toRet = false;
		PreparedStatement dependentMonitorExistsStmt = null;
		ResultSet rs = null;
		try {
			if(!resourceIDStr.equals("")) {
				dependentMonitorExistsStmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(idForIsDependentMonitorExists);
			}
			if(dependentMonitorExistsStmt != null) {
				StringTokenizer idTokens = new StringTokenizer(resourceIDStr, ",");
				while(!toRet && idTokens.hasMoreTokens()) {
					dependentMonitorExistsStmt.setString(1, idTokens.nextToken().trim());
					rs = dependentMonitorExistsStmt.executeQuery();
					if(rs.next()) {
						toRet = true;	
					}
					rs.close();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally 
		{
				if(rs != null)
				{
					try
					{
						rs.close();
					}	
					catch (Exception ex) 
					{
						//ignore
					}
					
				}
		}
		return toRet;
	}
	
	/**
	 * Deletes the single link from parentId to childId. When the parent is on another managed
	 * server, its remote device row is also removed once no link names it anymore. SQL errors are
	 * logged and rethrown before the cache is touched; on success the parent is removed from the
	 * child's cached map, and the return value compares the entry read with the entry removed.
	 */
	public boolean deleteDependentMonitor(String parentId, String childId) throws SQLException {
		boolean toRet = false;
		PreparedStatement deleteDependentMonitorStmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(idForDeleteDependentMonitor);
		PreparedStatement deleteDependentMonitorForManagedServerStmt = null;		
		int masIndex = EnterpriseUtil.getManagedServerIndex();
		int resourceIdIndex = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(parentId));
		boolean isResourceFromOtherMAS = (masIndex != resourceIdIndex);	
		if(isResourceFromOtherMAS) {
			deleteDependentMonitorForManagedServerStmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(idForDeleteDependentMonitorForManagedServer);
			deleteDependentMonitorForManagedServerStmt.setString(1, parentId);	
		}
		deleteDependentMonitorStmt.setString(1, parentId);
		deleteDependentMonitorStmt.setString(2, childId);
		try {
			deleteDependentMonitorStmt.executeUpdate();
			// Runs after the link delete, so the link just deleted no longer counts as a
			// reference.
			if((deleteDependentMonitorForManagedServerStmt != null) && !isDependentMonitorExists(parentId)) {
				deleteDependentMonitorForManagedServerStmt.executeUpdate();
			}
			toRet = true;
		} catch(SQLException e) {
			AMLog.debug("ClassName:DependentDeviceUtil,methodName:deleteDependentMonitor() :: Error while deleting the dependent monitor for parentId="+parentId+" and childId="+childId+ "\n Error Message:"+e.getMessage());
			throw e;
		}
		if(toRet) {
			//deleting the details in cache
			HashMap<String, HashMap<String,String>> dependentMonitorMap = AMCacheHandler.getDependentDevice(childId);
			HashMap<String, String> dependentMonitorVal = dependentMonitorMap.get(parentId);
			HashMap removedVal = dependentMonitorMap.remove(parentId);
			toRet = dependentMonitorVal.equals(removedVal);
		}
		return toRet;
	}
	
	/**
	 * Each element must be a JSON object; an element that fails with a JSONException is left out
	 * and the rest are still converted.
	 */
	public ArrayList<Object> convertJSONArraytoArrayList(JSONArray array) {
		ArrayList<Object> toReturn = new ArrayList<Object>();
		for(int i=0;i<array.length();i++) {
			try {
				toReturn.add(convertJSONtoMap((JSONObject) array.get(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return toReturn;
	}
	
	/**
	 * Every value is turned into text with String.valueOf, so numbers and booleans arrive as "3"
	 * or "true" and nested objects as their JSON text; callers parse them back as needed.
	 */
	public HashMap<String, String> convertJSONtoMap(JSONObject depDeviceInfo) {
		Iterator<String> keys = depDeviceInfo.keys();
		HashMap<String, String> toReturn =new HashMap<String, String>();
		try {
			while(keys.hasNext()) {
				String key = keys.next();
				toReturn.put(key, String.valueOf(depDeviceInfo.get(key)));
			}				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return toReturn;
	}
	
	/**
	 * Lists every parent of childID with display name, type name, image path, server and
	 * suppression flag for display. On a managed server it first asks which of its remote parents
	 * still exist and deletes the links of those that are gone, so they drop out of the list.
	 */
	public ArrayList<HashMap<String, String>> getDependentMonitorInfo(String childID) {
		ArrayList<HashMap<String, String>> toRet = new ArrayList<HashMap<String, String>>();
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			if(EnterpriseUtil.isManagedServer()) {
				PreparedStatement parentStmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(idForGetParentIdsOfChild);
				parentStmt.setString(1, childID);
				rs = parentStmt.executeQuery();
				int masIndex = EnterpriseUtil.getManagedServerIndex();
				String resourceIDToBeRemoved = "";
				String resourceIDToBeChecked = "";
				ArrayList resList = new ArrayList();
				while(rs.next()) {
					String parentID = rs.getString(1);
					int parentIDIndex = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(parentID));
					boolean isResourceFromOtherMAS = (masIndex != parentIDIndex);
					if(isResourceFromOtherMAS) {
						if(resourceIDToBeChecked.equals("")) {
							resourceIDToBeChecked=parentID;
						}else {
							resourceIDToBeChecked=resourceIDToBeChecked+","+parentID;
						}		
						resList.add(parentID);
					}
				}
				if(!resList.isEmpty()) {
					resourceIDToBeRemoved = checkResourceIDAndGetListToBeRemoved(resourceIDToBeChecked, resList);
					System.out.println("resourceIDToBeRemoved="+resourceIDToBeRemoved);
					if(resourceIDToBeRemoved != null && !resourceIDToBeRemoved.equals("")) {
						try {
							removeDependentDeviceOnMODeletion(resourceIDToBeRemoved);
						} catch (Exception e) {
							AMLog.debug("ClassName:DependentDeviceUtil,MethodName:getDependentMonitorInfo() :: Error while deleting the removed resourceID of other managed server in dependent device table for the childID:"+childID+"\n Error Message:"+e.getMessage());
						}
					}
				}
			}
			// The parent-id result set is closed before rs is reused for the details query.
			if(rs != null) {
				rs.close();
			}
			stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(idForGetDependentMonitorDetails);
			stmt.setString(1, childID);
			rs = stmt.executeQuery();
			while(rs.next()) {
				HashMap<String, String> dependentDeviceInfo = new HashMap<String, String>();
				String displayName = rs.getString("MANAGEDSERVER_DISPLAYNAME");
				// A remote device name takes precedence; a missing name, or the literal text NULL
				// in any case, falls back to the local managed object name.
				displayName = (displayName != null && !displayName.equalsIgnoreCase("NULL"))?displayName:rs.getString("DISPLAYNAME");
				dependentDeviceInfo.put("resourceid", rs.getString("RESOURCEID"));
				dependentDeviceInfo.put("displayname", displayName);
				dependentDeviceInfo.put("typeName", rs.getString("TYPENAME"));
				// Image paths get a ".." prefix so they resolve relative to the page.
				dependentDeviceInfo.put("imagepath", ".."+rs.getString("IMAGEPATH"));
				String managedServer = rs.getString("MANAGEDSERVER");
				// Parents with no recorded managed server are shown as "Local Host".
				managedServer = (managedServer!= null && !managedServer.equalsIgnoreCase("NULL"))?managedServer:"Local Host";
				dependentDeviceInfo.put("suppressAlerts", rs.getBoolean("SUPPRESS_ALERTS")+"");
				dependentDeviceInfo.put("managedServer", managedServer);
				toRet.add(dependentDeviceInfo);
			}			
		} catch (SQLException se) {
			AMLog.debug("ClassName:DependentDeviceUtil,MethodName:getDependentMonitorInfo() :: Error while getting the displayname,imagepath and resourcetype details of the dependent monitor for the childID:"+childID+"\n Error Message:"+se.getMessage());
		} finally {
			if(rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					//Closing quietly
				}
			}
		}
		return toRet;
	}
	
	/**
	 * Returns display name, type, server and image path for one resource. A resource on this
	 * server is read from AM_ManagedObject; a remote one is read from the stored remote device
	 * details and used only when exactly one row matches. The resource type stays null for remote
	 * resources, and the server defaults to the localized "Local Host".
	 */
	private HashMap<String, String> getResourceInfo(String resid){
		int masIndex = EnterpriseUtil.getManagedServerIndex();
		int resourceIdIndex = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(resid));
		boolean isResourceIDFromManagedServer = (masIndex != resourceIdIndex);	
		String managedServer = FormatUtil.getString("Local Host");
		String displayName = null;
		String resourceType = null;
		String imagePath = null;
		if(!isResourceIDFromManagedServer) {
			String query = "SELECT AM_ManagedObject.TYPE,AM_ManagedObject.DISPLAYNAME,AM_ManagedResourceType.IMAGEPATH FROM AM_ManagedObject,AM_ManagedResourceType WHERE AM_ManagedObject.RESOURCEID='"+resid+"' AND AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE";
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				if(rs.next()) {
					resourceType = rs.getString("TYPE");
					displayName = rs.getString("DISPLAYNAME");
					imagePath = rs.getString("IMAGEPATH");
				}
			} catch (SQLException e) {
				AMLog.debug("ClassName:DependentDeviceUtil,MethodName:getResourceInfo() :: Error while getting the displayname,resourceType and imagePath for resourceId:"+resid+"\n Error Message:"+e.getMessage());
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
		}else{
			Vector<HashMap<String, String>> vec = getManagedServerResourceDetails(("'")+resid+("'"));
			// Remote details are taken only when the lookup gives exactly one row; otherwise name
			// and image stay null.
			if(!vec.isEmpty() && vec.size() == 1){
				HashMap<String, String> map = vec.get(0);
				displayName = map.get("displayname");
				imagePath = map.get("imagepath");
				managedServer=map.get("managedServer");
			}
		}
		HashMap<String, String> toReturn = new HashMap<String, String>();
		toReturn.put("displayname", displayName);
		toReturn.put("resourceType", resourceType);
		toReturn.put("managedServer", managedServer);
		toReturn.put("imagePath", ".."+imagePath);
		return toReturn;
	}
	
	/**
	 * Returns null when the child has no cached dependency entry; otherwise one map per stored
	 * remote parent linked to resourceId, using the raw image path without a ".." prefix.
	 */
	public Vector<HashMap<String, String>> getManagedServerResource(String resourceId, String dependentDeviceIDStr) {
		if(AMCacheHandler.getDependentDevice(resourceId) == null) {
			return null;
		}
		Vector<HashMap<String, String>> toReturn = new Vector<HashMap<String,String>>();
		ResultSet rs = null;
		try {
			PreparedStatement stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(idForGetDependentMonitorDetailsFromManagedServer);
			stmt.setString(1, resourceId);
			rs = stmt.executeQuery();
			while(rs.next()) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("resourceid", rs.getString("PARENTID"));
				map.put("displayname", rs.getString("DISPLAYNAME"));
				map.put("type", rs.getString("RESOURCETYPE"));
				map.put("typeName", rs.getString("TYPENAME"));
				map.put("managedServer", rs.getString("MANAGEDSERVER"));
				map.put("imagepath", rs.getString("IMAGEPATH"));
				toReturn.add(map);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if(rs != null) {
				try 
				{
					rs.close();
				}catch(Exception ex)
				{
					//ignore
				}
			}
		}
		return toReturn;
	}
	
	/**
	 * Runs the same remote-parent query as getManagedServerResource for the given child id string,
	 * without the cache check, and prefixes each image path with "..".
	 */
	private Vector<HashMap<String, String>> getManagedServerResourceDetails(String dependentDeviceIdStr) {
		Vector<HashMap<String, String>> toReturn = new Vector<HashMap<String,String>>();
		ResultSet rs = null;
		try {
			PreparedStatement stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(idForGetDependentMonitorDetailsFromManagedServer);
			stmt.setString(1, dependentDeviceIdStr);
			rs = stmt.executeQuery();
			while(rs.next()) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("resourceid", rs.getString("PARENTID"));
				map.put("displayname", rs.getString("DISPLAYNAME"));
				map.put("type", rs.getString("RESOURCETYPE"));
				map.put("typeName", rs.getString("TYPENAME"));
				map.put("managedServer", rs.getString("MANAGEDSERVER"));
				map.put("imagepath", ".."+rs.getString("IMAGEPATH"));
				toReturn.add(map);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(rs);
		}
		return toReturn;
	}
	
	/**
	 * Passes the search text to the admin server's search service and turns the returned JSON
	 * array into a list of string maps. The text is appended to the URL as given, so it must
	 * already be URL-safe. Any failure returns null, and an IOException also marks the admin
	 * server down.
	 */
	public ArrayList getSearchResults(String query) {
		JSONArray toReturn = null;
		StringBuffer result = new StringBuffer();
		try {
			String url = "https://"+EnterpriseUtil.getAdminServerHost()+":"+EnterpriseUtil.getAdminServerPort()+"/AppManager/json/ApmAdminServices/search?query="+query;
			URL server = new URL(url);
			HttpURLConnection con = new HttpURLConnection(server);
			con.setConnectTimeout(PingTestConstants.TOMCAT_TIMEOUT);
			BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String line = null;
			while((line = br.readLine())!= null) {
				result.append(line);
			}
			toReturn = new JSONArray(result.toString());
			try
			{
				if(con != null)
					con.getInputStream().close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				con = null;
			}
		} catch (IOException e) {
			EnterpriseUtil.setAdminServerStatus(false);
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if(toReturn != null) {
			return convertJSONArraytoArrayList(toReturn);
		}
		return null;
	}
	
	/**
	 * Same as the three-argument form without a server filter, so no id range is added.
	 */
	public static String getFilterQuery(String type, String resourceId) {
		return getFilterQuery(type, resourceId, null);
		
	}
	/**
	 * Builds the SQL that lists candidate parent monitors and always leaves out resourceId itself.
	 * The default query, kept only when type is "selectactions", leaves out Network, Node and HAI
	 * types. "Network Devices" keeps only the NWD resource group, and any other type matches the
	 * resource type's display name. A non-numeric resourceId throws NumberFormatException.
	 */
	public static String getFilterQuery(String type, String resourceId, String managedServer) {
		long excludedId = Long.parseLong(resourceId.trim());
		StringBuffer query = new StringBuffer("SELECT AM_ManagedObject.RESOURCEID,AM_ManagedObject.DISPLAYNAME AS DISPLAYNAME,AM_ManagedResourceType.DISPLAYNAME AS TYPENAME,AM_ManagedResourceType.IMAGEPATH,AM_ManagedObject.TYPE, 'LocalHost' as MANAGEDSERVER FROM AM_ManagedObject,AM_ManagedResourceType WHERE AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE AND AM_ManagedResourceType.RESOURCETYPE NOT IN ('Network','Node','HAI') "
				+ "AND AM_ManagedObject.RESOURCEID!="+excludedId);
		if("Network Devices".equals(type)){
			query = new StringBuffer("SELECT AM_ManagedObject.RESOURCEID,AM_ManagedObject.DISPLAYNAME AS DISPLAYNAME,AM_ManagedResourceType.DISPLAYNAME AS TYPENAME,AM_ManagedResourceType.IMAGEPATH,AM_ManagedObject.TYPE, 'LocalHost' as MANAGEDSERVER "
					+ "FROM AM_ManagedObject,AM_ManagedResourceType WHERE AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE AND AM_ManagedResourceType.RESOURCEGROUP='NWD' AND AM_ManagedObject.RESOURCEID!="+excludedId);
		}
		else if(!"selectactions".equals(type)){
			//escape quotes so the type stays inside the SQL string literal
			String escapedType = (type != null) ? type.replace("'", "''") : null;
			query = new StringBuffer("SELECT AM_ManagedObject.RESOURCEID,AM_ManagedObject.DISPLAYNAME AS DISPLAYNAME,AM_ManagedResourceType.DISPLAYNAME AS TYPENAME,AM_ManagedResourceType.IMAGEPATH,AM_ManagedObject.TYPE, 'LocalHost' as MANAGEDSERVER"
					+ " FROM AM_ManagedObject,AM_ManagedResourceType WHERE AM_ManagedResourceType.DISPLAYNAME ='"+escapedType+"' and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE AND AM_ManagedObject.RESOURCEID!="+excludedId);
		}
		if(managedServer != null && !managedServer.equals("AllMASServer")) {
			int managedServerStartRange = EnterpriseUtil.getMASStartRange(managedServer);
			// Each managed server covers 10000000 ids from its start, and both bounds are
			// exclusive. Example: start 20000000 adds "RESOURCEID > 20000000 AND RESOURCEID <
			// 30000000".
			int managedServerEndRange = managedServerStartRange+10000000;
			query.append(" AND AM_ManagedObject.RESOURCEID > ").append(managedServerStartRange).append(" AND AM_ManagedObject.RESOURCEID < ").append(managedServerEndRange);
		}
		query.append("  ORDER BY AM_ManagedObject.DISPLAYNAME");
		return query.toString();
	}
	
	public static void sendAdminServerDownAlert() {
	}
	
	/**
	 * Produces one JSON object keyed by each map's resourceid, whose value holds all of that map's
	 * entries. A later map with the same resourceid replaces the earlier one. A null list gives
	 * "", and any failure, such as a non-string value, also gives "".
	 */
	public String getJSONStringForDependentMonitorList(ArrayList dependentMonitorList) {
		String toRet = "";
		try {
			if(dependentMonitorList != null) {
				int size = dependentMonitorList.size();
				JSONObject obj = new JSONObject();
				for(int i=0;i<size;i++) {
					HashMap map = (HashMap) dependentMonitorList.get(i);
					String key = (String) map.get("resourceid");
					if(map != null) {
						Iterator itr = map.keySet().iterator();
						JSONObject mapObj = new JSONObject();
						while(itr.hasNext()) {
							String mapKey = (String)itr.next();	
							String value = (String) map.get(mapKey);
							mapObj.put(mapKey, value);
						}
						obj.put(key, mapObj);
					}
				}
				toRet = obj.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toRet;
	}
	
	/**
	 * Removes every link in which resourceID is the child, then clears its cache entry. On a
	 * managed server the parents from other servers are collected first, and their remote device
	 * rows are removed after the link delete once nothing references them. The ids are read with
	 * getInt, so only numbers reach the IN list; errors are printed and not rethrown.
	 */
	public void removeDependentDeviceConfiguration(String resourceID) {
		String resourceIDFromOtherMAS = "";
		if(EnterpriseUtil.isManagedServer()) {
			ResultSet rs = null;
			int masIndex = EnterpriseUtil.getManagedServerIndex();
			try {
				PreparedStatement parentStmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(idForGetParentIdsOfChild);
				parentStmt.setString(1, resourceID);
				rs = parentStmt.executeQuery();
				while(rs.next()) {
					int parentID = rs.getInt("PARENTID");
					int parentIDIndex = EnterpriseUtil.getManagedServerIndex(parentID);
					boolean isResourceFromOtherMAS = (masIndex != parentIDIndex);
					if(isResourceFromOtherMAS) {
						if(resourceIDFromOtherMAS.equals("")) {
							resourceIDFromOtherMAS=parentID+"";
						}else {
							resourceIDFromOtherMAS=resourceIDFromOtherMAS+","+parentID;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally 
			{
				if(rs != null) {
					try 
					{
						rs.close();
					} 
					catch(Exception ex)
					{
						//ignore
					}
				}
			}
		}
		try {
			PreparedStatement deleteStmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(idForDeleteDependentMonitorOfChild);
			deleteStmt.setString(1, resourceID);
			deleteStmt.executeUpdate();
			// If any of the collected remote parents is still referenced by another child, the
			// isDependentMonitorExists check fails and none of their rows are deleted.
			if(!resourceIDFromOtherMAS.equals("") && !isDependentMonitorExists(resourceIDFromOtherMAS)) {
				AMConnectionPool.getInstance().executeUpdateStmt("DELETE FROM AM_MANAGEDSERVER_DEPENDENTDEVICE WHERE RESOURCEID IN ("+resourceIDFromOtherMAS+")");
			}
			AMCacheHandler.removeDependentDevice(resourceID);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Deletes all links in which any of the comma-separated ids is the parent, then their remote
	 * device rows, then the cache entries. Validation runs before the try, so a non-numeric id
	 * throws before any delete and without the log entry; a database failure is logged and
	 * rethrown.
	 */
	public void removeDependentDeviceOnMODeletion(String resourceID) throws Exception {
		String idList = numericIdList(resourceID);
		String query = "DELETE FROM AM_DEPENDENTMONITOR WHERE PARENTID IN ("+idList+")";
		String query1 = "DELETE FROM AM_MANAGEDSERVER_DEPENDENTDEVICE WHERE RESOURCEID IN ("+idList+")";
		try {
			AMConnectionPool.getInstance().executeUpdateStmt(query);
			AMConnectionPool.getInstance().executeUpdateStmt(query1);
			AMCacheHandler.removeDependenciesOnMODeletion(resourceID);
		} catch (Exception e) {
			String errorMsg = "[ClassName:DependentDeviceUtil, methodName:removeDependenciesOnMODeletion()] Error occured while deleting the dependent devices for resourceID's : "+resourceID;
			AMLog.debug(errorMsg+"\nException Msg:"+e.getMessage());
			AMLog.fatal(errorMsg,e);
			throw e; 
		}
	}
	/**
	 * Returns a comma-separated list of the given ids that no longer exist. On a managed server
	 * the admin server's checkResourceID reply body is returned as is. Otherwise the ids are
	 * looked up in AM_ManagedObject and the ones found are removed from the caller's list.
	 * Example: checking "5,9" where only 5 exists gives "9"; when every id exists the result is an
	 * empty string.
	 */
	public String checkResourceIDAndGetListToBeRemoved(String resourceIDToBeChecked, ArrayList list) {
	
		ResultSet rs = null;
		String toRet = "";
		if(EnterpriseUtil.isManagedServer()) {
			StringBuffer result = new StringBuffer();
			try {
				String url = "https://"+EnterpriseUtil.getAdminServerHost()+":"+EnterpriseUtil.getAdminServerPort()+"/AppManager/json/ApmAdminServices/checkResourceID?resourceIds="+resourceIDToBeChecked;
				URL server = new URL(url);
				HttpURLConnection con = new HttpURLConnection(server);
				con.setConnectTimeout(PingTestConstants.TOMCAT_TIMEOUT);
				BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String line = null;
				while((line = br.readLine())!= null) {
					result.append(line);
				}
				toRet = result.toString();
				System.out.println("RESULT IS :"+toRet);
				try
				{
					if(con != null)
						con.getInputStream().close();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				finally
				{
					con = null;
				}
			} catch (IOException e) {
				EnterpriseUtil.setAdminServerStatus(false);
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}else {
			try {
				String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCEID IN ("+numericIdList(resourceIDToBeChecked)+")";
				rs = AMConnectionPool.getInstance().executeQueryStmt(query);			
				while(rs.next()) {
					String temp = rs.getString(1);
					// Matching is by exact string, so list entries must have the same text the
					// database returns for the id.
					if(list.contains(temp)) {
						list.remove(temp);
					}
				}
				for(int i=0, listSize = list.size();i < listSize;i++) {
					toRet = toRet+list.get(i)+",";
				}
				toRet = toRet.substring(0, toRet.lastIndexOf(","));
			} catch (Exception e) {
				//ignore
			}finally {
				if(rs != null) {
					try {
						rs.close();
					} catch (Exception e) {
						//quiet
					}
				}
			}
		}
		return toRet;
	}
	
	/**
	 * Returns the ids of groups below EnterpriseUtil.RANGE that are the child of at least one
	 * link; a group appears once per link row, so ids can repeat.
	 */
	public ArrayList<String> getListOfDependentDeviceConfiguredAdminMG() {
		String query = "SELECT HAID FROM AM_HOLISTICAPPLICATION,AM_DEPENDENTMONITOR WHERE HAID < "+EnterpriseUtil.RANGE+" AND AM_HOLISTICAPPLICATION.HAID=AM_DEPENDENTMONITOR.CHILDID";
		ResultSet rs = null;
		ArrayList<String> list = new ArrayList<String>();
		try {
			rs = AMConnectionPool.getInstance().executeQueryStmt(query);			
			while(rs.next()) {
				list.add(rs.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if(rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				//quiet
			}
		}
		return list;
	}
}
