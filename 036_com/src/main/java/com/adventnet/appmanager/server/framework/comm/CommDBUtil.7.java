/*
 * Sends selected rows of several monitoring tables to a writer, writes a filtered list of pending
 * deletions, reads managed-server rows from AM_MAS_SERVER into maps, and runs the sync request to
 * one managed server. Most sync methods build a select with a lower id bound cleaned by numericId
 * and pass it to writeSQL with the writer and table name. synchDeletes reads a properties file,
 * keeps only ids in this server's range, writes them, closes the writer and deletes the file.
 * doSynchingJob copies sync settings into a SYNCH_AAM request, sends it through HClient, and then
 * records the outcome in AM_MAS_SERVER: state code, server status, mail throttling and probe
 * status.
 */
package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.Writer;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class CommDBUtil {

	/**
	 * Picks one of two selects depending on whether custom resource types are configured, and
	 * writes the result with the extra writeSQL flags both branches share.
	 */
	public static void syncAMManagedResourceTypeTable(Writer writer,
			String maxResTypeId) throws Exception {
		// The custom type list is placed directly inside the IN clause, so it must already be
		// valid SQL list text; a null or empty value takes the simpler branch below.
		if ((com.adventnet.appmanager.util.Constants.custom_types != null) && !com.adventnet.appmanager.util.Constants.custom_types.equals("")) {
			// AND binds tighter than OR, so the RESOURCETYPEID bound applies only to the NWD rows.
			// Those rows have no join condition and pair with every AM_MONITOR_TYPES row; the
			// GROUP BY over the listed columns collapses such repeats to one row each.
			String sql = "select AM_ManagedResourceType.* from "
					+ "AM_ManagedResourceType,"
					+ "AM_MONITOR_TYPES "
					+ "where ("
					+ "RESOURCETYPE in ("
					+ com.adventnet.appmanager.util.Constants.custom_types
					+ ") AND RESOURCETYPEID=TYPEID AND AMCREATED ='NO') OR RESOURCEGROUP='NWD'"
					+ " AND RESOURCETYPEID > " +numericId(maxResTypeId)+ 
					" group by AM_ManagedResourceType.RESOURCETYPEID,AM_ManagedResourceType.RESOURCETYPE,AM_ManagedResourceType.RESOURCEGROUP,AM_ManagedResourceType.SUBGROUP,AM_ManagedResourceType.DISPLAYNAME,AM_ManagedResourceType.DESCRIPTION,AM_ManagedResourceType.IMAGEPATH,AM_ManagedResourceType.SHORTNAME";
			writeSQL(sql, writer, true, false, false, 0,
					"AM_ManagedResourceType");
		} else {
			// Without custom types there is no id bound, so every NWD row is written on each call.
			String sql = "select * from " + "AM_ManagedResourceType "
					+ "where " + "RESOURCEGROUP='NWD'";
			writeSQL(sql, writer, true, false, false, 0,
					"AM_ManagedResourceType");
		}
	}

	/**
	 * Only rows strictly above the given id are sent; for example an attId of 500 sends
	 * ATTRIBUTEID 501 and up, not 500 itself.
	 */
	public static void syncAMArchiverConfigTable(Writer writer, String attId)
			throws Exception {
		String sql = "select * from AM_ArchiverConfig where ATTRIBUTEID >"
				+ numericId(attId);
		writeSQL(sql, writer, "AM_ArchiverConfig");
	}
	
	public static void syncArchiverConfigExtnTable(Writer writer, String resid)
			throws Exception {
		String sql = "select * from AM_ARCHIVERCONFIG_EXTN where RESOURCEID >"+numericId(resid);
		writeSQL(sql, writer, "AM_ARCHIVERCONFIG_EXTN");
	}

	/**
	 * Has no id bound, so the whole mapper table is written every time.
	 */
	public static void syncAMScriptResourceAttributesMapper(Writer writer)
			throws Exception {
		String sql = "select * from " + "AM_Script_Resource_Attributes_Mapper";
		writeSQL(sql, writer, true, false, false, 0,
				"AM_Script_Resource_Attributes_Mapper");
	}

	public static void syncCAMReportsConfig(Writer writer, String attributeID)
			throws Exception {
		String sql = "select * from AM_ArchiverCAMConfig where ATTRIBUTEID >"
				+ numericId(attributeID);
		writeSQL(sql, writer, "AM_ArchiverCAMConfig");
	}

	public static void syncRBMData(Writer writer, String resid)
			throws Exception {
		String sql = "select * from AM_RBMDATA where RESOURCEID >" + numericId(resid);
		writeSQL(sql, writer, "AM_RBMDATA");
	}
	
	public static void syncRBMAgentData(Writer writer, String agentid)
			throws Exception {
		String sql = "select * from AM_RBMAGENTDATA where AGENTID >" + numericId(agentid);
		writeSQL(sql, writer, "AM_RBMAGENTDATA");
	}
	
	/**
	 * Unlike the methods above, this catches and prints any exception, including a non-numeric id,
	 * so the caller never sees a failure.
	 */
	public static void syncEUMAgentResourceData(Writer writer,String rid) {
		try {
			String sql = "select * from AM_RESOURCE_AGENT_MAPPING where RELATIONSHIPID >" + numericId(rid);
			writeSQL(sql, writer, "AM_RESOURCE_AGENT_MAPPING");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void syncEUMParentChildMappingData(Writer writer,String rid) {
		try {
			String sql = "select * from AM_EUM_PARENTCHILD_MAPPING where RELATIONSHIPID >" + numericId(rid);
			writeSQL(sql, writer, "AM_EUM_PARENTCHILD_MAPPING");
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void syncEUMAgentDowntimeData(Writer writer,String rid) {
		try {
			String sql = "select * from AM_EUMAGENT_DOWNTIMEDATA where RELATIONSHIPID >" + numericId(rid);
			writeSQL(sql, writer, "AM_EUMAGENT_DOWNTIMEDATA");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes two tables with separate bounds, and the entity data is limited to location rows. If
	 * the first write throws, the label data is not written.
	 */
	public static void syncCustomFieldsResMapping(Writer writer,String maxresIdForEntity,String maxresIdForLabel)throws Exception 
	{
		String sql = "select * from AM_MYFIELDS_ENTITYDATA where DATATABLE='AM_MYFIELDS_LOCATION' and RELATIONID > "+numericId(maxresIdForEntity);
		writeSQL(sql, writer, "AM_MYFIELDS_ENTITYDATA");
		sql = "select * from AM_MYFIELDS_LABELDATA where RELATIONID > "+numericId(maxresIdForLabel);
		writeSQL(sql, writer, "AM_MYFIELDS_LABELDATA");
	}

	public static void syncVMGuestOsMapppingTable(Writer writer,String resId) throws Exception 
	{
		String sql = "select * from AM_VM_GUESTOSMAPPING where RESID > "+numericId(resId);
		writeSQL(sql, writer, "AM_VM_GUESTOSMAPPING");
	}

	public static void syncEC2InstanceOsMapppingTable(Writer writer,String resId) throws Exception 
	{
		String sql = "select * from AM_Amazon_EC2InstanceOSMAPPING where RESOURCEID > "+numericId(resId);
		writeSQL(sql, writer, "AM_Amazon_EC2InstanceOSMAPPING");
	}

	/**
	 * Parsing through Long rejects non-numeric text with NumberFormatException before it reaches
	 * SQL and normalizes the number, so " 0042 " becomes "42". A null id stays null and is
	 * concatenated as the word null.
	 */
	private static String numericId(String id) {
		return id == null ? null : String.valueOf(Long.parseLong(id.trim()));
	}

	/**
	 * Turns the delete-details properties file into two key=value lines that keep only ids owned
	 * by this server. All exceptions are printed, not thrown, and the file is removed afterwards
	 * in every case.
	 */
	public static void synchDeletes(Writer writer) throws Exception {
		FileInputStream fis = null;
		File commands = null;
		try {
			// The owned range is half-open, from the start id up to but not including start plus
			// RANGE.
			int masStartResId= Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
			int idRange= EnterpriseUtil.RANGE;
			int masEndResId = masStartResId + idRange;
			commands = new File(EnterpriseUtil.deleteDetailsFilePath);
			if (commands.exists()) {
				Properties prop = new Properties();
				fis = new FileInputStream(commands);
				prop.load(fis);
				String id = "";
				String tempId = "";
				if (prop.containsKey(EnterpriseUtil.deleteMonitorsKey)) {
					id = prop.getProperty(EnterpriseUtil.deleteMonitorsKey);
					StringTokenizer tokenizeId = new StringTokenizer(id, ",");
					while (tokenizeId.hasMoreTokens()) {
						String idToDelete = tokenizeId.nextToken();
						// Example: with a start of 20000 and a RANGE of 10000, id 29999 is kept
						// and 30000 is skipped. A non-numeric token throws here, which skips both
						// writes because they come after both loops.
						if(Integer.parseInt(idToDelete) < masStartResId || Integer.parseInt(idToDelete) >= masEndResId ) {
							continue;
						}
						// Builds a comma-separated list without a leading comma; the first kept id
						// starts the list.
						if (tempId.equals("")) {
							tempId = idToDelete;
						} else {
							tempId = tempId + "," + idToDelete;
						}
					}
				}
				String act = "";
				String tempAct = "";
				// Same range filter applied to the second key.
				if (prop.containsKey(EnterpriseUtil.deleteBAKey)) {
					act = prop.getProperty(EnterpriseUtil.deleteBAKey);
					StringTokenizer tokenizeAct = new StringTokenizer(act, ",");
					while (tokenizeAct.hasMoreTokens()) {
						String MGidToDelete = tokenizeAct.nextToken();
						if(Integer.parseInt(MGidToDelete) < masStartResId || Integer.parseInt(MGidToDelete) >= masEndResId ) {
							continue;
						}
						if (tempAct.equals("")) {
							tempAct = MGidToDelete;
						} else {
							tempAct = tempAct + "," + MGidToDelete;
						}
					}
				}
				// Both lines are always written when the file exists, even with an empty value
				// when no id falls in range or the key is absent.
				writer.write(EnterpriseUtil.deleteMonitorsKey + "=" + tempId
						+ "\n");
				writer.write(EnterpriseUtil.deleteBAKey + "=" + tempAct + "\n");
				// The writer is closed here, so the caller cannot write more to it. When the file
				// does not exist, the writer is left open.
				writer.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				// Runs even when the file is missing or reading failed. If the parse at the start
				// threw, commands is still null and the resulting exception is caught here.
				commands.delete();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The -1 argument selects only servers whose SERVERSTATUS is 1.
	 */
	public static List getDistributedServers() throws Exception {
		return getDistributedServers(-1);
	}
	
	/**
	 * Returns "Admin Server" for ids below RANGE and whenever parsing or the lookup fails;
	 * otherwise it returns the DISPLAYNAME of the server whose range holds the id.
	 */
	public static String getManagedServerNameWithPort(String resourceId) {
		String hostName = "Admin Server";
		String displayName = "Admin Server";
		String port="";
		try
		{
			if(Integer.parseInt(resourceId) >= Constants.RANGE)
			{
				  Map jobInfo = com.adventnet.appmanager.server.framework.comm.CommDBUtil.getDistributedServer(Integer.parseInt(resourceId));
		    	  displayName = (String) jobInfo.get("DISPLAYNAME");
			}
		}
		catch(Exception e)
		{
			return displayName;
		}
		return displayName;
	}

	/**
	 * Reads AM_MAS_SERVER rows into maps of ten string columns each, one map per row in result
	 * order.
	 */
	private static List getDistributedServers(int serverID) throws Exception {
		String sql = "select * from AM_MAS_SERVER";
		// A real ID selects that row whatever its status; -1 selects all active servers.
		if (serverID != -1) {
			sql = sql + " where ID=" + serverID;
		} else if (serverID == -1) {
			sql = sql + " where SERVERSTATUS=1";
		}
		List list = new ArrayList();
		ResultSet rs = AMConnectionPool.executeQueryStmt(sql);
		Map ammon = null;
		while (rs.next()) {
			ammon = new HashMap();
			ammon.put("ID", rs.getString("ID"));
			ammon.put("SERVERNAME", rs.getString("SERVERNAME"));
			ammon.put("HOST", rs.getString("HOST"));
			ammon.put("PORT", rs.getString("PORT"));
			ammon.put("ALLOTED_GLOBAL_RANGE",
					rs.getString("ALLOTED_GLOBAL_RANGE"));
			ammon.put("STATE", rs.getString("STATE"));
			ammon.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
			ammon.put("SSLPORT", rs.getString("SSLPORT"));
			ammon.put("SERVERTYPE", rs.getString("SERVERTYPE"));
			ammon.put("LICENSESTATUS", rs.getString("LICENSESTATUS"));
			list.add(ammon);
		}
		// The result set is closed only when reading finishes without an exception.
		AMConnectionPool.closeStatement(rs);
		return list;
	}
	
	/**
	 * An empty result makes get(0) throw; that is caught and printed, and null is returned.
	 */
	public static Map getManagedServerDetails(int serverID) {
		Map mapToReturn =null;
		try {
			mapToReturn =  (Map) getDistributedServers(serverID).get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mapToReturn;
	}

	/**
	 * Uses the cached server list when it has entries and falls back to the database otherwise,
	 * then returns the server whose allotted range holds the resource id.
	 */
	public static Map getDistributedServer(int resourceID) throws Exception {
		List list = EnterpriseUtil.getListOfManagedServerInfo();
		if (list == null || list.isEmpty()) {
			list = getDistributedServers();
		}
		Map map = null;
		int size = list.size();

		for (int i = 0; i < size; i++) {
			map = (Map) list.get(i);
			// Example: with an allotted start of 50000 and a RANGE of 10000, ids 50000 through
			// 59999 match this server.
			int range = Integer.parseInt((String) map.get("ALLOTED_GLOBAL_RANGE"));
			if(resourceID >= range && resourceID < range + Constants.RANGE)
			{
			 return map ;
			}
			
		}
		// When no range matches, this returns the last map checked, or null for an empty list,
		// rather than signalling a miss.
		return map;
	}

	/**
	 * Changes every LICENSESTATUS of TRUE to FALSE in one update; failures are printed and
	 * ignored.
	 */
	public static void setLicenseStatusInMASServer() {
		try {
			//Update the AM_MAS_SERVER column to have FALSE in LICENSESTATUS
			AMConnectionPool.getInstance();
			String updateQuery="update AM_MAS_SERVER set LICENSESTATUS=\'FALSE\' where LICENSESTATUS=\'TRUE\'";
			AMConnectionPool.executeUpdateStmt(updateQuery);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
}
	/**
	 * Each shorter overload fills in defaults of false, false, "false" and false and ends in the
	 * six-argument version.
	 */
	public static void doSynchingJob(Map masInfo, long startTime)
			throws Exception {
		doSynchingJob(masInfo, startTime, false, false);
	}

	public static void doSynchingJob(Map masInfo, long startTime,
			boolean synchReportsTableNow, boolean newlyAdded) throws Exception {
		doSynchingJob(masInfo, startTime, synchReportsTableNow, newlyAdded, "false");
	}

	

	public static void doSynchingJob(Map masInfo, long startTime,
			boolean synchReportsTableNow, boolean newlyAdded, String alertsOnly)
			throws Exception {
		
		doSynchingJob(masInfo, startTime, synchReportsTableNow, newlyAdded, alertsOnly, false);
	
	}

	/**
	 * Sends one SYNCH_AAM request and records the result. Connection failures are mostly handled
	 * and ended with a return, except a refused connection, which is rethrown when a paired server
	 * row exists. The finally block always writes the resulting state code.
	 */
	public static void doSynchingJob(Map masInfo, long startTime,
			boolean synchReportsTableNow, boolean newlyAdded, String alertsOnly, boolean quickSynch)
			throws Exception {
		
		Map synchAlgoInfo = getSynchAlgoInfoForAAM(masInfo,
				synchReportsTableNow, newlyAdded);
		System.out.println("Enterprise : synchAlgoInfo is " + synchAlgoInfo);

		boolean firstTime = false;
		// Only the presence of these keys matters; any value, even "false", turns the flag on.
		if(masInfo.get("firstTime") != null) {
			
			firstTime = true;
		}
		
		boolean upgradeLicense = false;
		if(masInfo.get("ugLe") != null) {
			
			upgradeLicense = true;
		}
		
		String host = (String) masInfo.get("HOST");
		String port = (String) masInfo.get("PORT");
		String sslport = (String) masInfo.get("SSLPORT");
		String serverId = (String) masInfo.get("ID");
		String acount = null;
		String rcount = null;
		
		if(masInfo.get("ANOMALYCOUNT") != null) {
			acount = (String) masInfo.get("ANOMALYCOUNT");
		}
		
		if(masInfo.get("RBMCOUNT") != null) {
			rcount = (String) masInfo.get("RBMCOUNT");
		}
		
		boolean fetchNow = false;
		String fetchNowStr = (String) masInfo.get("fetchNow");
		if(fetchNowStr != null) {
			fetchNow = Boolean.parseBoolean(fetchNowStr);
		}
		//Server status changed to in progress before sending SYNCH_AAM.
		AMDistributionProcess.serverStatus.put(serverId.trim(),"progress");
		
		String serverType = (String) masInfo.get("SERVERTYPE");
		
		String throwException = (String) masInfo.get("throwException");
		
		int syServerId = 0;
		// The paired server's ID lies 10000 above or below this one depending on type; any other
		// type leaves 0.
		if(serverType != null && serverType.equals("PY")) {
			syServerId = Integer.parseInt(serverId) + 10000;
		} else if(serverType != null && serverType.equals("SY")) {
			syServerId = Integer.parseInt(serverId) - 10000;
		}
		
		// The request goes to the SSL port; the plain port is used only in the server name for
		// messages.
		Communication comm = new Communication("SYNCH_AAM", startTime, host,
				Integer.parseInt(sslport), "TOMAS");
		Map qryStr = comm.getQueryString();
		Object key = null;
		// Settings are copied first, so the fixed keys put below replace any entry with the same
		// name.
		Iterator keysItr = synchAlgoInfo.keySet().iterator();
		while (keysItr.hasNext()) {
			key = keysItr.next();
			qryStr.put(key, synchAlgoInfo.get(key));
		}

		qryStr.put("alottedRangeForMas", masInfo.get("alottedRangeForMas"));
		qryStr.put("bn", FormatUtil
				.getString("product.build.number"));
		qryStr.put("serverID", serverId);
		qryStr.put("serverType", serverType);
		qryStr.put("alertsOnly", alertsOnly);
		qryStr.put("quickSynch", Boolean.toString(quickSynch));
		// Stored as a Boolean object, while the other flags are stored as strings.
		qryStr.put("fetchNow", fetchNow);
		if(acount != null) {
			qryStr.put("ANOMALYCOUNT", acount);
		}
		if(rcount != null) {
			qryStr.put("RBMCOUNT", rcount);
		}
		if(firstTime) {
			qryStr.put("firstTime", ""+firstTime);
		}
		// Custom field data is pushed on a separate thread for new or first-time servers, in
		// parallel with this request.
		if(newlyAdded || firstTime) {
			com.adventnet.appmanager.customfields.CustomFieldsSynchThread customFieldsSched = new com.adventnet.appmanager.customfields.CustomFieldsSynchThread(
					serverId, true, true, true);
			customFieldsSched.start();
		}
		if(upgradeLicense)
		qryStr.put("ugLe", "true");
		qryStr.put("adC", ""+com.adventnet.appmanager.server.framework.comm.CommDBUtil.getTotalMonitorCountInAdminServer());
		String errorCode = null;
		String reason = null;
		String rootCause = null;
		long lastMailSent = 0;
		long lastSent = 0;
		long currentTime = 0;
		// One hour in milliseconds: failure mails for a server are limited to one per interval.
		long timeInterval = 3600000; //mail will be sent for an interval of one hour
		String serverName = host+"_"+port;
		try {
			// Called inside the try, so its exceptions take the same failure paths as the request
			// itself.
			send_AdminMG_Associcated_MASMonitors_ForDependency(masInfo);
			System.out.println("Enterprise : Before sending request to MAS");
			HClient.sendRequest(comm);

			System.out
					.println("Enterprise : After making request to MAS and going to update AM_MAS_SERVER table");
			// LASTDC is set on both this server and its pair; with no pair the second update
			// targets ID 0.
			String insertTime = "update AM_MAS_SERVER SET LASTDC='" + startTime
					+ "'where ID=" + serverId;
			AMConnectionPool.executeUpdateStmt(insertTime);
			
			insertTime = "update AM_MAS_SERVER SET LASTDC='" + startTime
			+ "'where ID=" + syServerId;
			AMConnectionPool.executeUpdateStmt(insertTime);

			// After success this server is marked active and its pair inactive.
			String updateSyActiveQuery = "update AM_MAS_SERVER SET SERVERSTATUS='1' where ID="
					+ serverId;

			AMConnectionPool.executeUpdateStmt(updateSyActiveQuery);

			updateSyActiveQuery = "update AM_MAS_SERVER SET SERVERSTATUS='0' where ID="
				+ syServerId;

			AMConnectionPool.executeUpdateStmt(updateSyActiveQuery);
			// Marks success for the finally block, which then skips mailing and resets
			// LASTMAILSENT.
			lastMailSent = -1;
		} catch (ConnectException ce) {
			System.out.println("Enterprise : Could not connect to Host " + host
					+ " Port " + sslport);
			ce.printStackTrace();
			errorCode = "1002";
			reason = "Connection refused";
			rootCause = FormatUtil.getString(errorCode, new String[] { serverName }) + " (Please check whether server " +host+":"+sslport+" is running or not.)";
			System.out
					.println("ENTERPRISE : Connection refused as Server is Not Running");
			// A refused connection still leaves this server marked active.
			String updateSyActiveQuery = "update AM_MAS_SERVER SET SERVERSTATUS='1' where ID="
					+ serverId;

			AMConnectionPool.executeUpdateStmt(updateSyActiveQuery);

			String selectQuery = "select * from AM_MAS_SERVER where ID="
					+ (syServerId);

			ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);

			boolean hasFailOver = rs.next();
			AMConnectionPool.closeStatement(rs);
			// The exception is passed on only when the pair's row exists and masInfo has no
			// throwException entry; otherwise the method returns quietly. The finally block runs
			// in both cases.
			if (hasFailOver && throwException == null) {
				throw ce;
			} else {
				return;
			}
		} catch (NoRouteToHostException ne) {
			errorCode = "1003";
			reason = "No Route to host";
			rootCause = FormatUtil.getString(errorCode, new String[] { serverName }) + " (Please check whether server " +host+":"+sslport+" is Reachable.)";
			
			System.out
					.println("ENTERPRISE : Host can not be Reached because of an intervening firewall, or if an intermediate router is down.");
			ne.printStackTrace();
			return;
		} catch (UnknownHostException ue) {
			errorCode = "1004";
			reason = "Unknown Host";
			rootCause = FormatUtil.getString(errorCode, new String[] { serverName }) + " (Please check whether Host Name " + host+ " is correct or not.)";
			System.out.println("ENTERPRISE : Invalid Host Name.");
			ue.printStackTrace();
			return;
		} catch (Exception e) {
			// A broken pipe leaves errorCode and reason null, so the finally block handles it like
			// a success.
			if ("Broken pipe".equals(e.getMessage())) {
				System.out
						.println("ENTERPRISE : Broken Pipe . Exception thrown while closing the output stream in AbstractRequestprocessor.handlerequest.");
			} else {
				errorCode = "1005";
				reason = "Connection refused";
				rootCause = FormatUtil.getString(errorCode, new String[] { serverName });
				System.out
						.println("ENTERPRISE : Connection refused. Server may be Down");
			}
			e.printStackTrace();
			return;
		} finally {
			// A null errorCode means no handled failure occurred, so the stored STATE decides
			// between an incompatible build and success.
			if(errorCode == null) {
				String getErrorCodeQuery = "select STATE AS state from AM_MAS_SERVER where ID ="+serverId;
				ResultSet rs = AMConnectionPool.executeQueryStmt(getErrorCodeQuery);
				if(rs.next())
				{
				 errorCode = rs.getString("state");
				}
				AMConnectionPool.closeStatement(rs);
				
				if("1001".equals(errorCode))
				{
					reason = "Incompatible Build";
					rootCause = FormatUtil.getString(errorCode)+" (Please check whether Admin Server and Managed Server Build number is same.)";
					// Clearing the success marker lets the incompatible-build case reach the mail
					// logic below.
					lastMailSent = 0;
				}
				else
				{
					errorCode = "1000";
				}
				
			}
			// lastMailSent is -1 only after a successful request with a compatible build, so such
			// a run never sends a failure mail.
			if((reason != null) && (lastMailSent != -1))
			{
				Hashtable h = new Hashtable();
				String query = "select LASTMAILSENT AS lastSent from AM_MAS_SERVER where ID ="+serverId;
				ResultSet rs2 = AMConnectionPool.executeQueryStmt(query);
				// A stored -1 means the previous run succeeded; any other value is the time of the
				// last mail.
				if (rs2.next()) {
					lastSent = rs2.getLong("lastSent");
					if(lastSent != -1) {
						// Example: a last mail at 1,000,000 ms allows the next one only from
						// 4,600,000 ms.
						lastSent = lastSent + timeInterval;
						currentTime = System.currentTimeMillis();
					}
				}
				AMConnectionPool.closeStatement(rs2);
				String checkQuery = "select CHECKBOX AS CHECKED from AM_MAS_SERVER where ID ="+serverId;
				ResultSet rs1 = AMConnectionPool.executeQueryStmt(checkQuery);
				if(rs1.next())
				{
					String checked = rs1.getString("CHECKED");
					if(checked.equals("TRUE"))
					{
						// After a success, the first failure mails at once without waiting for the
						// interval.
						if(lastSent == -1) {
					   		
							try {
	
	  		  				com.adventnet.appmanager.util.Constants.sendMonitorErrorMail(reason, -10, null,null,rootCause);
	  		  				
							}catch(Exception e)
							{
								e.printStackTrace();
							}
						} else {
							if(currentTime >= lastSent) {
								try {
									
		  		  				com.adventnet.appmanager.util.Constants.sendMonitorErrorMail(reason, -10, null,null,rootCause);
		  		  				
								}catch(Exception e)
								{
									e.printStackTrace();
								}
							}
						}
						// LASTMAILSENT is refreshed only when a mail was attempted above.
						if(lastSent == -1 || currentTime >= lastSent) {
							lastMailSent = System.currentTimeMillis();
							String updateQuery = "update AM_MAS_SERVER set LASTMAILSENT =\'"+lastMailSent+"\' where ID ="+serverId;
							AMConnectionPool.executeUpdateStmt(updateQuery);
						}
					}
				}
				AMConnectionPool.closeStatement(rs1);
			}
			// Writing -1 resets the throttle, so the next failure after this success mails
			// immediately.
			if(lastMailSent == -1)
			{
				String updateQuery = "update AM_MAS_SERVER set LASTMAILSENT =\'"+lastMailSent+"\' where ID ="+serverId;
				AMConnectionPool.executeUpdateStmt(updateQuery);
			}
			// If host is unavailable probes corresponding to the servers have to be treated down.
			 if(reason!= null) {
				 // This also runs for the incompatible-build case, since that case sets a reason
				 // too.
				 String probesUpdateQuery = "update AM_PROBE_MODULES set IS_UP='false' where HOSTNAME='"+host+"'";
				 AMConnectionPool.executeUpdateStmt(probesUpdateQuery);	
			 }
			// To update status for the server
			 String errorCodeUpdateQuery = null;
			 // Always runs, so STATE holds "1000" after success ("1001" kept for an incompatible
			 // build), "1002"–"1005" after the handled failures, and stays "1000" after a broken
			 // pipe, which sets no reason.
			 errorCodeUpdateQuery = "update AM_MAS_SERVER set STATE =\'"+errorCode+"\' where ID ="+serverId;
			 AMConnectionPool.executeUpdateStmt(errorCodeUpdateQuery);
		}
	} 

	/**
	 * Delegates with both the reports-now and newly-added flags false.
	 */
	public static Map getSynchAlgoInfoForAAM(Map masInfo) throws Exception {
		return getSynchAlgoInfoForAAM(masInfo, false, false);
	}

}
