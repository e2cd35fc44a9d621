/*
 * Static helpers run SQL through AMConnectionPool against the monitoring tables and turn the rows
 * into lists, maps, Properties or single values. Database errors are printed or logged and turned
 * into fallback values such as an empty collection, null, false, "-1" or -1. The two
 * server-startup methods share prepared statements looked up by index in
 * AMPreparedStatementHandler. reloadOrderedTabIdList writes into the shared static map
 * taborderList. Most readers close their result set through AMConnectionPool.closeStatement in a
 * finally block, so it runs on early returns as well.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import java.net.InetAddress;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

/*
 * Static database helpers that look up or store action, ticket, threshold,
 * agent, collection-time, user, startup, tab and monitor-group records.
 */
public final class DBUtil {
	 private static PreparedStatement stmt = null;

	 /**
	  * Keyed by username. Each value is a list of tab rows, and each row is a six-element list of
	  * strings in the query's column order: tab name, tab id, tab link, tab type, view type, user
	  * id. The map is not created in this class; if it is still null when reloadOrderedTabIdList
	  * runs, the put throws and that method's catch prints the exception.
	  */
	 public static HashMap<String,ArrayList> taborderList;
	 /**
	  * Returns every ACTIONID mapped to the resource, attribute and severity, in result order. The
	  * list is empty when there are no rows or the query fails. Only the resource id is bound as a
	  * parameter; the two ints are concatenated into the SQL.
	  */
	 public static List getActionIDList(String resourceID, int attributeID, int severity) {
			ArrayList<Integer> actionIDList = new ArrayList();
			ResultSet rs = null;
			try {
				PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select ACTIONID FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID=? AND ATTRIBUTE=" + attributeID + " AND SEVERITY=" + severity);
				ps.setString(1, resourceID);
				rs = ps.executeQuery();
				while (rs.next()) {
					actionIDList.add(rs.getInt("ACTIONID"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				AMConnectionPool.closeStatement(rs);
			}
			return actionIDList;
		}

		/**
		 * Get actionID based on profile name and Action Type
		 */
		public static int getActionId(String profileName, int type) {
			ResultSet rs = null;
			try {
				AMConnectionPool.getInstance();
				PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select ID from AM_ACTIONPROFILE where NAME=? and TYPE=" + type);
				ps.setString(1, profileName);
				rs = ps.executeQuery();
				// Only the first matching row is read. No match and any exception both give -1, so
				// callers cannot tell them apart.
				if(rs.next()) {
					// Returning from inside try still runs the finally block, so the result set is
					// closed before the id reaches the caller.
					return rs.getInt(1);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return -1;
			}finally{
				AMConnectionPool.closeStatement(rs);
			}
			return -1;
		}
		
		/*
		 * Method to get the ticket request details for a given actionID 
		 */
		public static Properties getticketReqDetails(String actionID)
		{
			// Stays null when the profile has no mapping row, so callers must check for null
			// before reading keys.
			Properties props = null;
			ResultSet rs = null;
			try
			{
				AMConnectionPool.getInstance();
				
				PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select REQUESTER, ACCOUNT, SITE from TicketProfileRequesterMapping where PROFILEID=?");
				ps.setString(1, actionID);
				rs = ps.executeQuery();
				//account and site are optional
				if(rs.next()){
					props =  new Properties();
					// Properties rejects null values. A null REQUESTER therefore throws here, the
					// catch prints it, and the empty Properties already created is returned.
					props.setProperty("requester", rs.getString("REQUESTER"));
					// The null checks keep the optional columns out, because Properties cannot
					// hold null values. A missing key then means the column was null.
					if(rs.getString("ACCOUNT") != null){
						props.setProperty("account", rs.getString("ACCOUNT"));
					}
					if(rs.getString("SITE") != null){
						props.setProperty("site", rs.getString("SITE"));
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			} finally{
				AMConnectionPool.closeStatement(rs);
			}
			return props;
			
		}
		
		/*
		 * Method to check if the mapping exists for the given profile id in the table TicketProfileRequesterMapping
		 */
		public static boolean isTicketReqMapExists(int actionID)
		{
			ResultSet rs = null;
			try
			{
				AMConnectionPool.getInstance();
				// Only whether at least one row exists matters; the REQUESTER value itself is
				// never read.
				rs = AMConnectionPool.executeQueryStmt("select REQUESTER from TicketProfileRequesterMapping where PROFILEID=" + actionID);
				
				
				if(rs.next())
				{
					return true;
				}
				else
					return false;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				// A failed query reports false, the same answer as a missing mapping.
				return false;
			}finally{
				AMConnectionPool.closeStatement(rs);
			}
			
		}

    /**
     * Gives map of numeric thresholds with only name and id of thresholds
     * @return <Code>map</code>
     */

	public Map getNumericThreshold(){	  
	   // Instance method that delegates to the static builder with true, so rows with TYPE 3 are
	   // left out.
	   return getThresholdConfig(true);
		 
    }

    /**
     * Gets map of thresholds with corresponding id and name, excluding the threshold for URL and the marker,
     * availability and health thresholds. Includes only numeric thresholds if the boolean argument is true,
     * else all thresholds.
     * @return <Code> thresholdmap </Code>
     */


	public static HashMap getThresholdConfig(boolean isNumeric){	
		ResultSet thresholdset = null;
		// Maps threshold ID to NAME. It is empty if the query fails or every row is filtered out.
		HashMap<Integer, String> thresholdmap =new HashMap<Integer, String>();	
		// In SQL a NULL DESCRIPTION makes the <> test unknown, so thresholds with no description
		// are excluded along with the named ones.
		String thresholdquery="select ID,NAME from AM_THRESHOLDCONFIG where ID <> 1 AND ID <> 2 AND (DESCRIPTION <>'##Threshod for URL##') "+
		"AND NAME NOT IN ('Marker THRESHOLD','Availability Threshold','Health Threshold')";
		if(isNumeric){
         // The leading space keeps the appended clause separate from the closing parenthesis of
         // the NAME list.
         thresholdquery=thresholdquery+" and TYPE != 3";
		}

	  try {
		  thresholdset = AMConnectionPool.executeQueryStmt(thresholdquery);
		while(thresholdset.next()){
			int thresholdid=thresholdset.getInt(1);
			String thresholdname=thresholdset.getString(2);
			thresholdmap.put(thresholdid, thresholdname);
		}

	  }catch(Exception exc){
		exc.printStackTrace();
	}finally {
		AMConnectionPool.closeStatement(thresholdset);
	}
	  return thresholdmap;


	}
	/**
	 * Adds the local agent row to AM_RBMAGENTDATA only when no row with the local resource id
	 * exists yet, so calls after a successful insert change nothing. For host "srv1" both
	 * AGENTNAME and DISPLAYNAME become "srv1(Local)", with the host's address as AGENTIP and
	 * STATUS 0.
	 */
	public static void insertLocalAgentinDB(){
		try{
			String localId = EnterpriseUtil.getDistributedStartResourceId();
			String selectquery = "select AGENTID from AM_RBMAGENTDATA where AGENTID="+localId;
			ResultSet set =null;
			// This local variable shadows the static stmt field, so the insert never touches the
			// shared field.
			PreparedStatement stmt =null;
			boolean isInserted =false;
			try{
				set = AMConnectionPool.executeQueryStmt(selectquery);
				if(set.next()){
					isInserted = true;
				}
				if(!isInserted){
					String insertQuery = "insert into AM_RBMAGENTDATA(AGENTID,AGENTNAME,AGENTIP,STATUS,DISPLAYNAME) values(?,?,?,?,?)";
					stmt =  AMConnectionPool.getConnection().prepareStatement(insertQuery);
					try{
						// A non-numeric local id makes parseInt throw; the inner catch prints it
						// and no row is inserted.
						stmt.setInt(1,Integer.parseInt(localId));
						String name =InetAddress.getLocalHost().getHostName();
						name=name+"(Local)";
						stmt.setString(2,name);
						String ip = InetAddress.getLocalHost().getHostAddress();
						stmt.setString(3,ip);
						stmt.setInt(4,0);
						stmt.setString(5,name);
						stmt.executeUpdate();

					}catch(Exception e){
						e.printStackTrace();
					}finally{
						try{
							if(stmt!=null){
								stmt.close();
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				try{
					if(set!=null){
						set.close();
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Returns how much time has passed since the stored collection time. For example, current
	 * 1000300 minus stored 1000000 gives 300, in whatever unit both values share. It returns -1
	 * when no earlier time exists, the lookup fails, or the stored value is zero or negative.
	 */
	public static long getActualPollInterval(int resourceId, long currDataCollTime) {
        long prevDataCollTime = getLastDataCollectionTime(resourceId);
        AMLog.debug("HOST ACTUAL POLL INTERVAL: resourceId: " + resourceId + "  Last DC Time: " + prevDataCollTime);
        if(prevDataCollTime <= 0){
            return -1;
        }
        long pollInterval = (currDataCollTime - prevDataCollTime);
        return pollInterval;
    }
	
	public static long getLastDataCollectionTime(int resourceId){
        // Stays -1 when no row matches or the query throws, and getActualPollInterval treats that
        // as having no previous poll.
        long dc_time = -1;
        ResultSet rs = null;
        // Only the row flagged LATEST=1 for attribute 10008 is read. If several rows match, only
        // the first returned counts.
        String query = "SELECT COLLECTIONTIME FROM AM_HOST_CONFIG_INFO WHERE RESOURCEID="+resourceId+" AND ATTRIBUTEID=10008 AND LATEST=1";
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next()) {
                dc_time = rs.getLong(1);
            }
            return dc_time;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally{
        	AMConnectionPool.closeStatement(rs);
        }
        return dc_time;
    }
	/**
     * Returns userid of given username from database table AM_UserPasswordTable.
     * @param username
     * @return userid, or "-1" if not found
     */
    
    public static String getUserID(String username){
		// A string "-1" is returned both for an unknown username and on error.
		String userid="-1";
		String query="select USERID from AM_UserPasswordTable where USERNAME=?";
		ResultSet rs = null;
		try {
			AMConnectionPool.getInstance();
			PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
			ps.setString(1, username);
			rs = ps.executeQuery();
			if(rs.next()){
				userid = rs.getString("USERID");
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(rs);
		}
		return userid;
	}
    /**
     * Handles passed to AMPreparedStatementHandler.getPreparedStatement. As static ints they hold
     * 0 until they are assigned.
     */
    private static int preparedStmtForInsertServerStartUp;
    private static int preparedStmtForUpdateServerStartUp;
    // SERVERSTARTUP
    public static void insertServerStartTime(long startTime){
    	try {
			// The start time is the insert's only parameter. A SQLException is logged at debug
			// level and not rethrown.
			PreparedStatement stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForInsertServerStartUp);
			stmt.setLong(1,  startTime);
			stmt.executeUpdate();
		} catch (SQLException e) {
			AMLog.debug("[ClassName:DBUtil,MethodName:insertServerStartTime()] Error while " +
					"inserting table AM_SERVER_STARTUP_DETAILS with startTime:" + startTime+ "\n Error Message:"+e.getMessage());
		}
	
    }
    
    public static void updateServerStartUpInfo(long startTime, long endTime, int type, String message){
    	try {
			// Values are bound in the order end time, type, message, start time. This order must
			// match the placeholders of the statement registered under this handle, and the start
			// time is the value bound last.
			PreparedStatement stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForUpdateServerStartUp);
			stmt.setLong(1,  endTime);
			stmt.setInt(2,  type);
			stmt.setString(3,  message);
			stmt.setLong(4,  startTime);
			stmt.executeUpdate();
		} catch (SQLException e) {
			AMLog.debug("[ClassName:DBUtil,MethodName:insertServerStartTime()] Error while " +
					"inserting table AM_SERVER_STARTUP_DETAILS with startTime:" + startTime+ "\n Error Message:"+e.getMessage());
		}
	
    }
    /**
	 * Method to get the resource ids from AM_ManagedObject table for the given resource types
	 * 
	 * @param monitorLevelResType resource types separated by commas and quoted
	 * @return Vector of resourceids
	 */
	public static Vector getResIdsOfGivenResTypes(String monitorLevelResType){
		// Holds RESOURCEID values as strings. It stays empty on error.
		Vector resourceids = new Vector();
		// The argument is placed into the IN list verbatim, so it must already be quoted and
		// comma-separated, such as 'Linux','AIX'. An empty string gives "in ()", which the
		// database rejects; the SQLException is printed and an empty Vector returned.
		String queryTofilterResIds = "select RESOURCEID from AM_ManagedObject where TYPE "
				+ "in (" + monitorLevelResType + ")";
		ResultSet filteredIds = null;
		try {
			filteredIds = AMConnectionPool.executeQueryStmt(queryTofilterResIds.toString());
			while(filteredIds.next()) {
				resourceids.add(filteredIds.getString(1));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			AMConnectionPool.closeStatement(filteredIds);
		}
		return resourceids;
	}

    /**
     * Null gives false. Every built-in type in the chain below returns true without a query. Other
     * types are true when the configuration list contains them, or else when AM_MONITOR_TYPES has
     * an exact TYPENAME match. Any exception gives false.
     */
    public static boolean isMonitorLevelResource(String resourceType) {
        if (resourceType == null) {
            return false;
        } else if (!resourceType.equals("Tomcat-server") && !resourceType.equals("MYSQL-DB-server") && !resourceType.equals("WEBLOGIC-server") && !resourceType.equals("JBOSS-server") && !resourceType.equals("WEB-server") && !resourceType.equals("Apache-server") && !resourceType.equals("PHP") && !resourceType.equals("IIS-server") && !resourceType.equals("Script Monitor") && !resourceType.equals("QENGINE") && !resourceType.equals("SMTP-server") && !resourceType.equals("POP-server") && !resourceType.equals("MAIL-server") && !resourceType.equals("ORACLE-DB-server") && !resourceType.equals("SNMP") && !resourceType.equals("RMI") && !resourceType.equals("MSSQL-DB-server") && !resourceType.equals("SYBASE-DB-server") && !resourceType.equals("DB2-server") && resourceType.toLowerCase().indexOf("windows") == -1 && !resourceType.equals("SUN") && resourceType.toLowerCase().indexOf("novell") == -1 && !resourceType.equals("Linux") && !resourceType.equals("WebSphere-server") && !resourceType.equals("JMX1.2-MX4J-RMI") && !resourceType.equals("Port-Test") && !resourceType.equals("TELNET") && !resourceType.equals("Custom-Application") && !resourceType.equals("UrlMonitor") && !resourceType.equals("UrlSeq") && !resourceType.equals("UrlEle") && !resourceType.equals("AIX") && !resourceType.equals("AS400/iSeries") && !resourceType.equals("HP-UX") && !resourceType.equals("HP-TRU64") && !resourceType.equals("FreeBSD") && !resourceType.equals("Mac OS") && !resourceType.equals("Exchange-server") && !resourceType.equals("WTA") && !resourceType.equals(".Net") && !resourceType.equals("ORACLE-APP-server") && !resourceType.equals("Web Service") && !resourceType.equals("Generic WMI") && !resourceType.equals("Node") && !resourceType.equals("JDK1.5") && !resourceType.equals("WEBLOGIC-Integration") && !resourceType.equals("file") && !resourceType.equals("directory") && !resourceType.equals("Files/Directories") && !resourceType.equals("Ping Monitor") && !resourceType.equals("SAP") && !resourceType.equals("SAP-CCMS") && !resourceType.equals("RBM") && !"APM-Insight-Instance".equals(resourceType)) {
            try {
                // The configuration list is checked first, so a type it contains needs no database
                // query.
                List<String> confTypesList = ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes();
					if (confTypesList != null && confTypesList.size()>0 && confTypesList.contains(resourceType)) {
						return true;
					} else {
						boolean isPresent = false;
						AMConnectionPool.getInstance();
						String qry = "select TYPENAME from AM_MONITOR_TYPES";
						// The whole table is read and each name compared in Java with
						// case-sensitive equals. The loop stops at the first match.
						ResultSet rs = AMConnectionPool.executeQueryStmt(qry);
						while(rs.next()) {
							if (resourceType.equals(rs.getString(1)))			
							{
								isPresent = true;
								break;
							}
						}
						AMConnectionPool.closeStatement(rs);
						return isPresent;
					} 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();
					return false;
				}
			}
			return true;
    }
    
    /**
     * DBUtil method to get baseId from AM_MONITOR_TYPES table
     */
    public static String getBaseId(String type) {
	ResultSet set = null;
	// TYPEID is read as a string, and "-1" is returned when the type name is unknown or the query
	// fails.
	String baseid="-1";
	try {
	    String query="select TYPEID from AM_MONITOR_TYPES  where TYPENAME=?";

	    PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
	    ps.setString(1, type);
	    set = ps.executeQuery();
	    if(set.next()) {
		baseid=set.getString("TYPEID");
	    }
	} catch (Exception e) {
	    e.printStackTrace();			
	} finally{
		AMConnectionPool.closeStatement(set);
	}
	return baseid;
	
    }
	/**
     * Method to reload the taborder list of the given username.
     */
	public static  void reloadOrderedTabIdList(String username){
		
		ResultSet res = null;
		String taborderquery = null;
		try{
			// The LEFT JOIN keeps mapping rows that have no entry in AM_TABS; their name and link
			// come back null. Rows are ordered by user and then by TABORDER, so each list follows
			// the user's tab order.
			taborderquery = "select amtabs.TABNAME,taborder.TABID,amtabs.TABLINK,taborder.TABTYPE, taborder.VIEWTYPE,taborder.USERID from AM_UserPasswordTable usertable,AM_TABUSERMAPPING taborder LEFT JOIN AM_TABS amtabs on amtabs.TABID=taborder.TABID  where taborder.USERID=usertable.USERID and USERNAME=? order by  taborder.USERID,TABORDER";
			PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(taborderquery);
			ps.setString(1, username);
			res = ps.executeQuery();
			ArrayList sub = null;
			ArrayList alllst = new ArrayList();
			while(res.next()){
				sub=new ArrayList();
				sub.add(res.getString(1));
				sub.add(res.getString(2));
				sub.add(res.getString(3));
				sub.add(res.getString(4));
				sub.add(res.getString(5));
				sub.add(res.getString(6));
				
				alllst.add(sub);
			}
			// This replaces any earlier list for the username; a user with no rows gets an empty
			// list. If the query throws, nothing is stored and the previous entry stays.
			taborderList.put(username,alllst);

		}catch (Exception e) {
			e.printStackTrace();
		} finally{
			AMConnectionPool.closeStatement(res);
		}

	}
	/**
	 * Collects the child ids of monitor group haid into JSON arrays keyed by the managed server
	 * index that EnterpriseUtil.getManagedServerIndex returns for each id. Without masRange, only
	 * children above EnterpriseUtil.RANGE are read, with no upper limit. With masRange, both
	 * bounds are exclusive: if RANGE were 1000, masRange "5000" selects 5000 < CHILDID < 6000.
	 */
	public static Hashtable<String, JSONArray> getMonitorsInAdminMG(String haid, String masRange)
	{
		String masConditionQuery = "";
		String masUpperBound = null;
		if(masRange != null){
			masUpperBound = masRange;
			masConditionQuery = " AND CHILDID < ?";
		}else{
			// masRange is reused as the lower bound, so the bind at 452 works in both branches.
			masRange = (EnterpriseUtil.RANGE)+"";
		}
		
		Hashtable<String, JSONArray> table = new Hashtable<String, JSONArray>();
		
		String query = "SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID=? AND CHILDID>?"+masConditionQuery;
		
		ResultSet rs = null;
		try
		{
			AMConnectionPool.getInstance();
			PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
			ps.setString(1, haid);
			// The bound is trimmed before parsing. A non-numeric value throws
			// NumberFormatException before the query runs, and the empty table is returned.
			ps.setLong(2, Long.parseLong(masRange.trim()));
			if(masUpperBound != null){
				ps.setLong(3, Long.parseLong(masUpperBound.trim()) + EnterpriseUtil.RANGE);
			}
			rs = ps.executeQuery();
			while(rs.next())
			{
				String resourceID = rs.getString(1);
				// parseInt fails for ids outside the int range. The NumberFormatException is
				// caught below, and the arrays built so far are returned.
				String masId = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(resourceID))+"";
				
				// The first id for a server index creates its array, and later ids are appended in
				// query order.
				JSONArray jsArr = table.get(masId);
				if(jsArr != null){
					jsArr.put(resourceID);
				}else{
					jsArr = new JSONArray();
					jsArr.put(resourceID);
					table.put(masId, jsArr);
				}
			}
		}catch (SQLException e)
		{
			AMLog.debug("[ClassName:DBUtil, MethodName:getMonitorsInAdminMG()] Error while getting the monitors " +
					"associated to the monitor group with id:"+haid + " \nError Message:"+e.getMessage());
			e.printStackTrace();
		} catch (NumberFormatException e)
		{
			AMLog.debug("[ClassName:DBUtil, MethodName:getMonitorsInAdminMG()] Error while getting the monitors " +
					"associated to the monitor group with id:"+haid + " \nError Message:"+e.getMessage());
			e.printStackTrace();
		} finally{
			try{
				if(rs != null){
					rs.close();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return table;
		
	}
	/**
	 *This method will be used to add the monitors associated to the monitor group to this table if it does not exists.
	 */
	public static void addMonitorsAssociatedToAdminMGForDependency(String mgResourceID, JSONArray resourceList, boolean checkDependency) 
	{
		PreparedStatement toinsert = null;
		// The flag is stored as the string "1" or "0".
		String checkDependencyStr = (checkDependency ? "1" : "0");
		
		int resLen = resourceList != null ? resourceList.length() : 0; 
		// A null or empty list returns at once, without preparing a statement.
		if(resourceList != null && resLen > 0)
		{
			try
			{
				toinsert = AMConnectionPool.getConnection().prepareStatement("insert into "+
					"AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS(RESOURCEID,MG_RESOURCEID,CHECKDEPENDENCY)"+
					" values (?,?,?)");
				
				// One batch row per resource, each with the same group id and flag.
				for (int i = 0; i < resLen; i++)
				{
					toinsert.setString(1, resourceList.getString(i));
					toinsert.setString(2, mgResourceID);
					toinsert.setString(3, checkDependencyStr);
					toinsert.addBatch();
				}
				// A duplicate row makes the driver raise BatchUpdateException. Whether the other
				// rows in the batch are still inserted depends on the driver.
				toinsert.executeBatch();
				toinsert.clearBatch();
				toinsert.close();
			}catch (SQLException e) {
				// Only a BatchUpdateException whose message contains "Duplicate key" is ignored.
				// Other SQL errors, including batch errors with other messages, are printed.
				if(e instanceof BatchUpdateException && e.getMessage().indexOf("Duplicate key") != -1){
					// rows that are already present are ignored
				}else{
				e.printStackTrace();
				}
			} catch (JSONException jsex) {
				jsex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace(); 
			} finally{
				try{
					if(toinsert != null){
						// After a normal run the statement is already closed. JDBC treats a second
						// close as having no effect, so this mainly releases it after a failure.
						toinsert.close();
					}
				}catch(SQLException ex){
					ex.printStackTrace();
				}
			}
		}
	}
}
