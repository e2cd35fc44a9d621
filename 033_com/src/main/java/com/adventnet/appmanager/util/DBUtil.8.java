package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public final class DBUtil
{
	private static int preparedStmtForInsertServerStartUp;
	private static int preparedStmtForUpdateServerStartUp;
	private static PreparedStatement stmt;
	
	public static String getUserRole(String userName, Properties userProps,Boolean exactRole)
	{		
		String userRole="USERS";
		try
		{
			if(userProps==null){
				return userRole;
			}
			// The clone is what goes to temporaryProperties, so userProps itself is not the object
			// passed on for logging.
			AMLog.info("DBUtil :: User Props :" +EnterpriseUtil.temporaryProperties((Properties)userProps.clone()));
			// Lookup order is ROLE, then role, then GROUPNAME, then "USERS". Props holding only
			// GROUPNAME=OPERATOR give "OPERATOR".
			userRole = userProps.getProperty("ROLE", userProps.getProperty("role", userProps.getProperty("GROUPNAME","USERS")));
			// When restricted admin is switched off globally and exactRole is false, the role read
			// above is returned without the RESTRICTEDADMIN check. exactRole is unboxed here, so a
			// null value throws, and the catch still returns that role.
			if(DBUtil.getGlobalConfigValueasBoolean("disableRestrictedAdmin") && !exactRole){
				return userRole;
			}
			// A missing RESTRICTEDADMIN counts as "1" and leaves the role unchanged. Any other
			// value turns ADMIN and ENTERPRISEADMIN into DELEGATEDADMIN; other roles pass through.
			String userRoleAccess = userProps.getProperty("RESTRICTEDADMIN","1");
			if(!userRoleAccess.equals("1")){
				userRole = (userRole.equals("ADMIN") || userRole.equals("ENTERPRISEADMIN")) ? "DELEGATEDADMIN" : userRole; //No I18N
				return userRole;
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		return userRole;
	}

	
	/**
	 * This method returns the user name for the given user id
	 *
	 */
	public static String getUserName(int userid){
		ResultSet rs =null;
		try
		{
			String query = "select USERNAME from AM_UserPasswordTable where USERID = "+userid;
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				return rs.getString("USERNAME");
			}

		}catch(Exception ex){
			ex.printStackTrace();
		} finally{
			AMConnectionPool.closeStatement(rs);
		}
		// "" means no such user or a failed query.
		return "";
	}
	
	public static Properties getUserInfo(String userName)
	{
		Properties toReturn=null;
		ResultSet rs=null;
		PreparedStatement ps=null;
		try
		{
			 // Only the first row is read and rows are ordered by GROUPNAME, so a user in several
			 // groups gets the first group name in sort order as ROLE.
			 String query="select AM_UserPasswordTable.USERNAME,GROUPNAME as ROLE,USERID,EMAILID,"+
			 "DESCRIPTION,"+DBQueryUtil.decodeToString("APIKEY")+" as APIKEY,RESTRICTEDADMIN from AM_UserGroupTable,AM_UserPasswordTable"+
			 " where AM_UserPasswordTable.USERNAME=AM_UserGroupTable.USERNAME"+
			 " and AM_UserPasswordTable.USERNAME=? order by GROUPNAME";//No I18N
			 
			 ps=AMConnectionPool.getPreparedStatement(query);
		     ps.setString(1,userName);
		     rs=ps.executeQuery();
		     ResultSetMetaData metadata = rs.getMetaData();
		     if(rs.next()){
		    	 toReturn = new Properties();
		    	 // Keys are the column names reported by the metadata, including the aliases ROLE
		    	 // and APIKEY. Nulls become "" because Properties rejects null values. The result
		    	 // is null when no user matches or the query fails.
		    	 for (int i = 1; i <= metadata.getColumnCount(); i++) {// No I18N
		    		 toReturn.setProperty(metadata.getColumnName(i), rs.getString(i) != null ? rs.getString(i):"");
				}
		     }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return toReturn;
	}
	

	/**
	 * 
	 * @param resourceID
	 * @param attributeID
	 * @param severity
	 * @return actionIDList ArrayList of action IDs
	 */
	public static List getActionIDList(String resourceID,int attributeID, int severity)
	{
		ArrayList<Integer> actionIDList = new ArrayList<Integer>();
		ResultSet rs = null;
		try {
			// Only the first matching ACTIONID is added, so the list holds at most one id. It is
			// empty when there is no mapping or on error.
			rs = AMConnectionPool.executeQueryStmt("select ACTIONID FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID='"+AMSecurityUtil.parseLong(resourceID)+"' AND ATTRIBUTE="+attributeID+" AND SEVERITY="+severity);
			if(rs.next()){
				actionIDList.add(rs.getInt("ACTIONID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return actionIDList;
	}
	
	
	public static int getActionId(String profileName,int type){
		ResultSet rs =null;
		PreparedStatement ps=null;
		try
		{
		String query="select ID from AM_ACTIONPROFILE where NAME= ? and TYPE= ?";
		ps=AMConnectionPool.getPreparedStatement(query);
		ps.setString(1,profileName);
		ps.setLong(2,new Integer(type).longValue());
		rs = AMConnectionPool.executeQuery(ps);
		
		if (rs.next()) {
			return rs.getInt(1);
		}
	}catch(Exception ex){
		ex.printStackTrace();
	} finally{
		AMConnectionPool.closeStatement(rs);
		AMConnectionPool.closePreparedStatement(ps);
	}
    // -1 means no profile with that name and type, or a failed query.
    return -1;
	}
	
	public static ArrayList<ArrayList> getActionDetails(int actionid,int type){
		ArrayList<ArrayList> actionDetails = new ArrayList<ArrayList>();
		String query = null;
		try{
			// Only type 1 builds a query. The LEFT OUTER JOIN keeps email actions with no
			// business-hour mapping, leaving BUSINESSHOURID and the mapper TYPE null.
			if(type == 1){
			   query="select AM_ACTIONPROFILE.NAME,FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,MAILFORMAT,SMTPSERVER,SMTPPORT,APPENDMESSAGE,BUSINESSHOURID,AM_ACTION_BUSINESSHOURMAPPER.TYPE from AM_ACTIONPROFILE,AM_EMAILACTION "+ 
					   " LEFT OUTER JOIN AM_ACTION_BUSINESSHOURMAPPER on AM_ACTION_BUSINESSHOURMAPPER.ACTIONID=AM_EMAILACTION.ID" +
					   " WHERE AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID and AM_ACTIONPROFILE.ID="+actionid+" and AM_ACTIONPROFILE.TYPE = "+type;
			}
			actionDetails = DBUtil.getRows(query); 	
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return actionDetails;
	}
	
	public static Properties getticketReqDetails(String actionID)
	{
		Properties props = null;
		ResultSet rs=null;
		PreparedStatement ps=null;
		try
			{
				ps=AMConnectionPool.getPreparedStatement("select REQUESTER, ACCOUNT, SITE from TicketProfileRequesterMapping where PROFILEID= ?");
				// A null or non-numeric actionID fails here and the method returns null.
				ps.setLong(1,Long.parseLong(actionID));
				rs = AMConnectionPool.executeQuery(ps);
				if(rs.next())
				{
					props = new Properties();
					// A null REQUESTER makes setProperty throw, and the catch then returns the
					// empty props already created. ACCOUNT and SITE keys appear only when their
					// columns are non-null.
					props.setProperty("requester",rs.getString("REQUESTER"));
					if(rs.getString("ACCOUNT")!=null){
						props.setProperty("account", rs.getString("ACCOUNT"));
					}
					if(rs.getString("SITE")!=null){
						props.setProperty("site", rs.getString("SITE"));
					}
				}
			}
		catch(Exception ex)
			{
				ex.printStackTrace();
			}
		finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return props;
	}
	
	public static boolean isTicketReqMapExists(int actionID)
	{
		ResultSet rs=null;
		try
			{
				rs = AMConnectionPool.executeQueryStmt("select REQUESTER from TicketProfileRequesterMapping where PROFILEID="+actionID);
				if(rs.next()){
					return true;
				}
			}
		catch(Exception ex)
			{
				ex.printStackTrace();
				return false;
			}
		finally {
			AMConnectionPool.closeStatement(rs);
		}
		return false;
	}
	
	public Map getNumericThreshold(){
		return getThresholdConfig(true);
	}
	
	public Map getStringThreshold(){
		return getThresholdConfig(false);
	}
	public static int getThresholdID(String name){
		PreparedStatement ps=null;
		ResultSet rs = null;
		// -1 when no threshold has this name.
		int id = -1;
		try{
			ps = AMConnectionPool.getConnection().prepareStatement("select ID from AM_THRESHOLDCONFIG where NAME=?");
			ps.setString(1, name);
			rs = ps.executeQuery();
			if(rs.next()){
				id = rs.getInt("ID");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		finally {
			if(rs != null){
				AMConnectionPool.closeResultSet(rs);
			}
			AMConnectionPool.closePreparedStatement(ps);
		}
		return id;
 	}
	
	public static HashMap getThresholdConfig(boolean isNumeric){
		ResultSet thresholdset = null;
		HashMap thresholdmap = new HashMap();
		// TYPE 3 splits the results: numeric thresholds are every type except 3, string thresholds
		// are type 3 only. The fixed exclusions apply to both.
		String thresholdquery = "select ID,NAME from AM_THRESHOLDCONFIG where ID <> 1 AND ID <> 2 AND (DESCRIPTION <>'##Threshod for URL##') AND NAME NOT IN ('Marker THRESHOLD','Availability Threshold','Health Threshold')";
		thresholdquery += isNumeric ? " and TYPE != 3" : " and TYPE = 3"; 
		try{
			thresholdset = AMConnectionPool.executeQueryStmt(thresholdquery);
			while(thresholdset.next()){
				int thresholdid = thresholdset.getInt(1);
				String thresholdname = thresholdset.getString(2);
				// Keys are boxed Integer ids, so lookups must use Integer, not Long or String.
				thresholdmap.put(thresholdid, thresholdname);
			}
		}
		catch(Exception exc){
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(thresholdset);
		}
		return thresholdmap;
	}
	
	public static void insertLocalAgentinDB(){
		try{
			String localId = EnterpriseUtil.getDistributedStartResourceId();
			// The select makes this insert happen once per agent id. If localId does not parse as
			// an int, the exception is caught and nothing is inserted.
			String selectquery = "select AGENTID from AM_RBMAGENTDATA where AGENTID="+localId;
			ResultSet set = null;
			PreparedStatement stmt = null;
			boolean isInserted = false;
			try{
				set = AMConnectionPool.executeQueryStmt(selectquery);
				if(set.next()){
					isInserted = true;
					}
				if(!isInserted){
					String insertQuery = "insert into AM_RBMAGENTDATA(AGENTID,AGENTNAME,AGENTIP,STATUS,DISPLAYNAME) values(?,?,?,?,?)";
					stmt = AMConnectionPool.getConnection().prepareStatement(insertQuery);
					try{
						stmt.setInt(1, Integer.parseInt(localId));
						String name = InetAddress.getLocalHost().getHostName();
						// The same name fills AGENTNAME and DISPLAYNAME, e.g. host "srv1" becomes
						// "srv1(Local)".
						name += "(Local)";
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
									if(stmt != null){
									stmt.close();
									}
								}catch(Exception e){
									e.printStackTrace();
								}
							}
					}
				}
			catch(Exception e){
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeStatement(set);
			}
		}
			catch(Exception e){
				e.printStackTrace();
			}
	}
	

	public static long getActualPollInterval(int resourceId, long currDataCollTime){
		long prevDataCollTime = DBUtil.getLastDataCollectionTime(resourceId);
		AMLog.debug("HOST ACTUAL POLL INTERVAL: resourceId: "+resourceId + "  Last DC Time: "+prevDataCollTime);
		// A missing row gives -1 and any non-positive time returns -1. Otherwise the result is the
		// plain difference, e.g. 1,000,300,000 - 1,000,000,000 = 300,000, in the unit of the
		// stored times.
		if(prevDataCollTime <= 0)
			return -1;
		long pollInterval = currDataCollTime - prevDataCollTime;
		return pollInterval;
		
	}
	
	public static long getLastDataCollectionTime(int resourceId){
		long dc_time = -1;
		ResultSet rs = null;
		// Only the row flagged LATEST=1 is read; -1 means no such row or an error.
		String query = "SELECT COLLECTIONTIME FROM AM_HOST_CONFIG_INFO WHERE RESOURCEID="+resourceId+" AND ATTRIBUTEID=10008 AND LATEST=1";
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				dc_time = rs.getLong(1);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return dc_time;
	}

 public static long getMonitorLastDataCollectionTime(int resourceId){
	long dc_time = -1;
	ResultSet rs = null;
	// max() always yields one row. For a resource with no data it is NULL, and getLong reads that
	// as 0, so the result is 0, not -1.
	String query = "select max(COLLECTIONTIME) as time from AM_ManagedObjectData where RESID="+resourceId;
	try{
		rs = AMConnectionPool.executeQueryStmt(query);
		if(rs.next()){
			dc_time = rs.getLong(1);
		}
	}catch(Exception ex){
		ex.printStackTrace();
	} finally {
		AMConnectionPool.closeStatement(rs);
	}
	return dc_time;
}
	
	public static String getUserID(String username) {
	    long userid=-1; 
	    PreparedStatement ps =null;
	    ResultSet rs = null;
	    try {
	    	 ps=AMConnectionPool.getPreparedStatement("select USERID from AM_UserPasswordTable where USERNAME=?");
	    	 ps.setString(1,username);
	    	 rs = ps.executeQuery();
		     if(rs.next()){
		    	 userid=rs.getLong("USERID");
		     }
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		// The result is "-1" when the name is unknown or the query fails.
		return String.valueOf(userid);
	}
	public static String getUserIDForAPIKey(String apiKey) {
	    long userid=-1; 
		ResultSet rs = null;
		PreparedStatement ps=null;
		try{
	    	// The stored APIKEY is decoded in SQL before it is compared with the plain key. The
	    	// result is "-1" when no user matches.
	    	ps=AMConnectionPool.getPreparedStatement("select USERID from AM_UserPasswordTable where "+DBQueryUtil.decodeToString("APIKEY")+" = ?");
	    	ps.setString(1, apiKey);
	    	rs=AMConnectionPool.executeQuery(ps);
	    	if(rs.next()){
	    		userid=rs.getLong("USERID");
	    	}
	    }catch(Exception ex) {
	    	ex.printStackTrace();
	    }finally {
	    	AMConnectionPool.closeResultSet(rs);
	    	AMConnectionPool.closePreparedStatement(ps);
	    }
		return String.valueOf(userid);
	}
	public static void insertServerStartTime(long startTime){

		try {
			// The statement is fetched by the id in the static field. Only SQLException is caught,
			// and it is logged at debug level.
			PreparedStatement stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForInsertServerStartUp);
			stmt.setLong(1,startTime);
			stmt.executeUpdate();
		} catch (SQLException e) {
			AMLog.debug("[ClassName:DBUtil,MethodName:insertServerStartTime()] Error while inserting table AM_SERVER_STARTUP_DETAILS with startTime:"+startTime+"\n Error Message:"+e.getMessage());
		}
	}
	public static Vector getResIdsOfGivenResTypes(ArrayList<String> monitorLevelResType) {
		Vector resourceids = new Vector();
		if (monitorLevelResType != null && monitorLevelResType.size() > 0) {
			int arrSize = monitorLevelResType.size();
			// One placeholder per type, bound in list order. A null or empty list returns an empty
			// Vector without querying. Ids are added as Strings.
			String queryTofilterResIds = "select RESOURCEID from AM_ManagedObject where TYPE" + DBQueryUtil.getInPreparedStmt(arrSize);
			PreparedStatement ps=null;
			ResultSet filteredIds = null;
			try {
				ps = AMConnectionPool.getPreparedStatement(queryTofilterResIds);
				for (int i = 0; i < arrSize; i++) {
					ps.setString(i + 1, monitorLevelResType.get(i));
				}
				filteredIds = AMConnectionPool.executeQuery(ps);
				while (filteredIds.next()) {
					resourceids.add(String.valueOf(filteredIds.getLong(1)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(filteredIds, ps);
			}
		}
		return resourceids;
	}

	@Deprecated
	public static Vector getResIdsOfGivenResTypes(String monitorLevelResType) {
		ArrayList<String> monLevelResType = new ArrayList<String>();
		// Comma-separated input is split, and single quotes and surrounding spaces are removed,
		// e.g. "'Linux', 'AIX'" gives [Linux, AIX]. Input without a comma is used as is, quotes
		// included. Null input gives a list with one null.
		if (monitorLevelResType != null && monitorLevelResType.indexOf(",") != -1) {// No I18N
			String[] monLevelResTypeArr = monitorLevelResType.split(",");// No I18N
			for (String monType : monLevelResTypeArr) {
				monType = monType.replace("'", ""); // No I18N
				monLevelResType.add(monType.trim());
			}
		} else {
			monLevelResType.add(monitorLevelResType);
		}
		return getResIdsOfGivenResTypes(monLevelResType);
	}

		public static void updateServerStartUpInfo( long startTime, long endTime, int type, String message){

		try {
			PreparedStatement stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForUpdateServerStartUp);
			stmt.setLong(1, endTime);
			stmt.setInt(2, type);
			stmt.setString(3, message);
			// Bind order is endTime, type, message, startTime, and it must match the statement
			// held under preparedStmtForUpdateServerStartUp.
			stmt.setLong(4, startTime);
			stmt.executeUpdate();
		} catch (SQLException e) {
			AMLog.debug("[ClassName:DBUtil,MethodName:insertServerStartTime()] Error while inserting table AM_SERVER_STARTUP_DETAILS with startTime:"+startTime+"\n Error Message:"+e.getMessage());
		}
	}

	public static boolean isMonitorLevelResource(String resourceType)
	{
		if(resourceType==null){
			return false;
		}
		// The fixed list is checked first. Any type containing "windows" in any case matches
		// unless it ends with "_ROW", and so does any type containing "novell". After that come
		// the configured types, then the AM_MONITOR_TYPES table.
		if(resourceType.equals("Tomcat-server") || resourceType.equals("MYSQL-DB-server") || resourceType.equals("WEBLOGIC-server") || resourceType.equals("JBOSS-server") || resourceType.equals("WEB-server") || resourceType.equals("Apache-server") || 
				resourceType.equals("PHP") ||  resourceType.equals("IIS-server") || resourceType.equals("Script Monitor") || resourceType.equals("QENGINE") ||
				resourceType.equals("SMTP-server") || resourceType.equals("POP-server") || resourceType.equals("MAIL-server") || resourceType.equals("ORACLE-DB-server") || resourceType.equals("SNMP") || resourceType.equals("RMI") ||
				resourceType.equals("MSSQL-DB-server") || resourceType.equals("SYBASE-DB-server") || resourceType.equals("DB2-server") ||  (resourceType.toLowerCase().indexOf("windows") != -1 && !resourceType.endsWith("_ROW")) 
				|| resourceType.equals("SUN") || resourceType.toLowerCase().indexOf("novell") != -1 || resourceType.equals("Linux") || resourceType.equals("WebSphere-server") || resourceType.equals("JMX1.2-MX4J-RMI") || resourceType.equals("Port-Test") 
				|| resourceType.equals("TELNET") || resourceType.equals("Custom-Application") || resourceType.equals("UrlMonitor") || resourceType.equals("UrlSeq") || resourceType.equals("UrlEle") || resourceType.equals("AIX") ||
				resourceType.equals("AS400/iSeries") || resourceType.equals("HP-UX") || resourceType.equals("HP-TRU64") || resourceType.equals("FreeBSD") || resourceType.equals("Mac OS") || resourceType.equals("Exchange-server") || 
				resourceType.equals("WTA") || resourceType.equals(".Net") || resourceType.equals("ORACLE-APP-server") || resourceType.equals("Web Service") || resourceType.equals("Generic WMI") || resourceType.equals("Node") || resourceType.equals("JDK1.5") || 
				resourceType.equals("WEBLOGIC-Integration") || resourceType.equals("file")  || resourceType.equals("directory") || resourceType.equals("Files/Directories") || resourceType.equals("Ping Monitor") || resourceType.equals("SAP") || resourceType.equals("SAP-CCMS") || resourceType.equals("RBM")
				|| "APM-Insight-Instance".equals(resourceType))
			return true;
		try{
			List<String> confTypesList = ConfMonitorConfiguration.getInstance().getAllMonitorTypes();
			if(confTypesList != null && confTypesList.size() > 0 && confTypesList.contains(resourceType))
			{
			    return true;
			}
			boolean isPresent = false;
			String qry = "select TYPENAME from AM_MONITOR_TYPES";
			ResultSet rs = AMConnectionPool.executeQueryStmt(qry);
			while(rs.next())
			{
				String type = rs.getString(1);
				if( resourceType.equals(type) )
				{
					isPresent = true;
					break;
				}
			}
			AMConnectionPool.closeStatement(rs);
			return isPresent;
		}catch(Exception exc){
		   exc.printStackTrace();
		}
		// Any failure while checking the configured or stored types gives false.
		return false;
	}

	public static String getBaseId(String type){
		ResultSet set = null;
		PreparedStatement ps =null;
		int baseid = -1;
		try{
			ps = AMConnectionPool.getPreparedStatement("SELECT TYPEID FROM AM_MONITOR_TYPES  WHERE TYPENAME=?");
			ps.setString(1,type);
			set = ps.executeQuery();
			if(set.next()){
				baseid = set.getInt("TYPEID");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(set);
		}
		// "-1" when the type name is not in AM_MONITOR_TYPES.
		return String.valueOf(baseid);
	}

}
