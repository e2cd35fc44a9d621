package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AlarmsOneUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ManageScheduledTask;
import com.adventnet.appmanager.util.SWMgmtUtil;
import com.adventnet.nms.util.DBParamsParser;
import com.calvodex.appmanager.util.RUMUtil;
import java.io.File;
import java.io.Writer;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import java.io.IOException;
import java.sql.SQLException;
import java.util.StringTokenizer;
import com.adventnet.appmanager.fault.AMEventBuffer;
import com.adventnet.appmanager.util.DBUtil;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Properties;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import java.util.Arrays;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.util.OEMUtil;
import java.sql.Connection;
import java.util.Date;
import java.util.Calendar;
import java.util.Hashtable;
import java.io.FileInputStream;
import java.util.HashSet;
import java.io.StringWriter;
import org.joor.Reflect;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.util.AMMasSyncInfo;
import com.calvodex.appmanager.comm.HTTPResponse;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.sql.BatchUpdateException;
import java.sql.Statement;
import com.adventnet.appmanager.fault.DependentDeviceUtil;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.util.IPV6Util;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class CommDBUtil {


/**
 * Name of the mapper table; it is used only to put that table on the list kept out of the direct
 * MSSQL copy.
 */
private static final String AM_RCAMAPPER="AM_RCAMAPPER";
/**
 * Database type of this server, read once from the am.dbserver.type property. writeSimpleSQL and
 * writeSQL compare it with "mssql", "pgsql" and "mysql" to choose the escaping and the delete or
 * replace form, so they rely on the property being set.
 */
public static String admindbtype = System.getProperty("am.dbserver.type");
/**
 * These statics keep their values across calls for the life of the process; checkbothMssql and
 * isDirectMssqlSyncEnabled are never reset here.
 */
//To check whether this is the first time sync for this MAS
private static boolean firstTimeSync = true;
/**
 * Admin database name, set by fetchDataForSynch when both servers share an MSSQL host and port. It
 * is used as the first part of adminDbName..TABLE names, which reach the admin database's default
 * schema from this server's connection.
 */
private static String adminDbName = null;
/**
 * Set once fetchDataForSynch finds both databases on the same MSSQL server; it also stops that
 * check from running again.
 */
public static boolean checkbothMssql = false;
/**
 * True when the am.enable.direct.mssql.sync global value was "true" at that check. Together with
 * checkbothMssql it lets executeDirectMssqlToMssqlQuery copy rows with INSERT ... SELECT instead
 * of writing SQL text.
 */
public static boolean isDirectMssqlSyncEnabled = false ;
/**
 * Maps a server id to the formatted start time of the last quick sync request that doSynchingJob
 * sent without an error.
 */
public static Map<String, String> quickSynchTimeDetailMap = new HashMap<String, String>();
/**
 * Per server id count of resyncAlertEventAndParentMapperData attempts; once a failure leaves it
 * above 2, that server's resync flag is deleted.
 */
private static Map<String, Integer> resyncRetryCount = new HashMap<String, Integer>();
/**
 * Same as quickSynchTimeDetailMap, filled for normal sync requests.
 */
public static Map<String, String> normalSynchTimeDetailMap = new HashMap<String, String>();
/**
 * Set when the admin reports this server as newly added; synchAMARGS clears it after it has sent
 * the AM_ARGS tables again.
 */
public static boolean syncArgsData = false;
/**
 * Set right after the quick sync has written AM_ManagedObject, and cleared when the server is
 * newly added. synchAMARGS resends the args tables only when this flag and syncArgsData are both
 * true.
 */
public static boolean isMODataSynched = false;
/**
 * Admin database type, taken from the algoInfo "dbtype" entry. writeSQL uses it to escape args
 * column names and to encode API keys in the admin's form.
 */
private static String adminServerDbType = null;
/**
 * Set after the external client reports a command failure with a non-zero exit. On Windows,
 * execQueries then builds the ProcessBuilder command from pgsqlArgs when that list is filled.
 */
public static boolean isProcessCmdFailed = false;
/**
 * Whether admin monitor-group rules exist; when true, AM_ManagedObject joins the tables kept out
 * of the direct copy.
 */
public static boolean isGroupRuleConfigured = false;

/**
 * Starts as "cmd" and is replaced by getCmdPath's result on the first failed plugin run. Because
 * it then no longer equals "cmd", execQueries retries at most once.
 */
private static String windowsCmdPath = "cmd";
/**
 * Server working directory. Script and client paths in execQueries are built from it, and it is
 * the working directory of the process on Windows.
 */
private static final String WORKING_DIR = System.getProperty("user.dir");

/**
 * Looks up an active (SERVERSTATUS=1) AM_MAS_SERVER row for the host and port. When one exists and
 * updateMap is given, the row's range and server name are stored under "range" and
 * "mas_servername", which addMAS hands back to its caller. Only the first matching row is read.
 */
private static boolean doesMASExist(String host, int port, Map updateMap) throws Exception {
	String existsQuery = "select ALLOTED_GLOBAL_RANGE, SERVERNAME from AM_MAS_SERVER where HOST=? and PORT=? and SERVERSTATUS=1";
	PreparedStatement ps = AMConnectionPool.getPreparedStatement( existsQuery );
	ResultSet rs = null;
	boolean exists;
	try {
		ps.setString( 1, host );
		ps.setInt( 2, port );
		rs = AMConnectionPool.executeQuery( ps );
		exists = rs.next();
		if ( exists && updateMap != null ) {
			updateMap.put( "range", rs.getString( "ALLOTED_GLOBAL_RANGE" ) );
			updateMap.put( "mas_servername", rs.getString("SERVERNAME") );
		}
	} finally {
		AMConnectionPool.closeResultSet( rs );
		AMConnectionPool.closePreparedStatement( ps );
	}
	return exists;
}
	/**
	 * To get Host Name of a particular Range ID(each monitor)
	 */
	public static Map<String,String> getHostNamForAllotedRange() {
		// Each ALLOTED_GLOBAL_RANGE maps to its HOST for every row, active or not; when two rows
		// share a range, the row read later wins. Errors are printed and whatever was read so far
		// is returned.
		Map<String,String> map = new HashMap<String,String>();
		String query = "select HOST,ALLOTED_GLOBAL_RANGE from AM_MAS_SERVER";
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				map.put(rs.getString("ALLOTED_GLOBAL_RANGE"), rs.getString("HOST"));
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(rs);
		}
		return map;
	}

/**
 * Returns the next free range: the largest ALLOTED_GLOBAL_RANGE plus Constants.RANGE. On an empty
 * table max() yields one row holding NULL, which getInt reads as 0, so the result is
 * Constants.RANGE. With a largest range of 3×RANGE the result is 4×RANGE.
 */
public static int generateMASGlobalRange() throws Exception {
	String existsQuery = "select max(ALLOTED_GLOBAL_RANGE) AS ALLOTED_GLOBAL_RANGE from AM_MAS_SERVER";
	ResultSet rs = AMConnectionPool.executeQueryStmt( existsQuery );
	boolean exists = rs.next();
	int range = Constants.RANGE;
	if ( exists ) {
		range = rs.getInt("ALLOTED_GLOBAL_RANGE");
		range += Constants.RANGE;
	}
	AMConnectionPool.closeStatement( rs );
	return range;
}


	/**
	 * Registers a managed server by host and port and returns the map with "range",
	 * "mas_servername" and "resourceId" filled in, or with "serverIDExists" set when the server is
	 * already known. A new server gets a managed object, an AM_MAS_SERVER row and follow-up pushes
	 * of tasks, alarms and software details; an existing standby (SY) row is reused without
	 * inserting anything.
	 */
	public static Map addMAS(Map map) throws Exception {
		String host = (String) map.get("host");
		String port = (String) map.get("port");
		String globalrange = (String) map.get("globalrange");
		String serverName = host +"_"+port;
		
		// A caller that already has the range only refreshes the SSL port of that row, matched by
		// range and the host_port server name, and gets the map back unchanged.
		if(globalrange != null) {
			String sslport = (String) map.get( "sslport" );
			String updateSslPortQry = "update AM_MAS_SERVER set SSLPORT =? where ALLOTED_GLOBAL_RANGE=? and SERVERNAME=?";
			PreparedStatement psUpdate = AMConnectionPool.getPreparedStatement( updateSslPortQry );
			try {
				psUpdate.setString( 1, sslport );
				psUpdate.setInt( 2, Integer.parseInt( globalrange.trim() ) );
				psUpdate.setString( 3, serverName );
				AMConnectionPool.executeUpdateStmt( psUpdate );
			} finally {
				AMConnectionPool.closePreparedStatement( psUpdate );
			}
			return map;
		}
		// A live row for the same host and port means the server is registered already;
		// doesMASExist has already put that row's range and name into the map.
		boolean exists = doesMASExist( host, Integer.parseInt( port ), map );
		if ( exists ) {
			map.put( "serverIDExists", "true" );
			return map;
		}
		int portNum = Integer.parseInt( port );
		// A standby row ('SY') for the same host and port, of any status, is reused below instead
		// of creating a new server.
		String syServerQuery = "select ALLOTED_GLOBAL_RANGE, SERVERNAME, ID from AM_MAS_SERVER where HOST=? and PORT=? and SERVERTYPE='SY'";
		PreparedStatement psSy = AMConnectionPool.getPreparedStatement( syServerQuery );
		ResultSet rs1 = null;
		// Defaults that are replaced when the SY row is found; when it is not found they are not
		// used.
		int syRange=10000000;
		String syServerName="";
		String syID="";
		boolean syServerExists;
		try {
			psSy.setString( 1, host );
			psSy.setInt( 2, portNum );
			rs1 = AMConnectionPool.executeQuery( psSy );
			syServerExists = rs1.next();
			if ( syServerExists ) {
				syRange = rs1.getInt("ALLOTED_GLOBAL_RANGE");
				syServerName = rs1.getString("SERVERNAME");
				syID = rs1.getString("ID");
			}
		} finally {
			AMConnectionPool.closeResultSet( rs1 );
			AMConnectionPool.closePreparedStatement( psSy );
		}
		
		int range = 0;

		String registerOnly = (String) map.get("registerOnly");

		// The SSL port defaults to "8443" when the map has none.
		String sslport = (map.get( "sslport" ) != null) ? (String)map.get( "sslport" ):"8443";


		// registerOnly claims the fixed EnterpriseUtil.RANGE and stops when a row already holds
		// it. Otherwise an SY row's range is reused, and failing that a new range is generated.
		if(registerOnly != null){
			range = EnterpriseUtil.RANGE;
			String selectQuery = "select ID as SERVERID from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE="+range;
			ResultSet rs = AMConnectionPool.executeQueryStmt( selectQuery );
			if ( rs.next() ) {
				map.put( "serverIDExists", "true" );
				AMConnectionPool.closeStatement(rs);
				return map;
			}
			AMConnectionPool.closeStatement(rs); 
		} else if ( syServerExists ) {
			range = syRange;
		} else {
			range = generateMASGlobalRange();
		}
		
		// Addition of MAS as a manageresource
		if (syServerExists) {
			// A standby row returns its own range, name and id, so no managed object or
			// AM_MAS_SERVER row is created.
			map.put( "range", new Integer( syRange ) );
			map.put( "mas_servername", syServerName );
			map.put( "resourceId", syID );
			return map;
		}
		// The server is also created as a managed object of type MAS-APPMANAGER, and its
		// RESOURCEID becomes the ID of the AM_MAS_SERVER row.
		AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao(  );
		AMManagedObject ammo = new AMManagedObject();
		ammo.setRESOURCENAME(serverName);
		ammo.setType("MAS-APPMANAGER");
		ammo.setDISPLAYNAME(serverName);
		ammo.setDESCRIPTION(serverName+" Range "+range);
		dao.create(ammo);
		int caID = ammo.getRESOURCEID();
		int constantRange = Constants.RANGE;
		// Manager ids stay at or below Constants.RANGE: an id above it is renumbered to one more
		// than the largest id below RANGE. If the new id is RANGE+5 and the largest smaller id is
		// 12, the row becomes 13. With no smaller id, MAX is NULL, read as 0, and the row becomes
		// 1.
		if(caID > constantRange){
			String getManagerIdQuery = "select MAX(RESOURCEID) AS RESOURCEID from AM_ManagedObject where RESOURCEID < "+constantRange ;
			ResultSet rs = AMConnectionPool.executeQueryStmt( getManagerIdQuery );
			int resId = 0;
			if(rs.next()){
				resId = rs.getInt("RESOURCEID");
				resId = resId + 1;
			}
			AMConnectionPool.closeStatement( rs );
			String updateQuery = "update AM_ManagedObject set RESOURCEID='"+resId+"'"+" where RESOURCEID ="+caID;
			AMConnectionPool.executeUpdateStmt(updateQuery);
			caID = resId;
		}
		String managerId = ""+caID;
		// The range and the final id are returned to the caller as the server's registration
		// details.
		map.put("range",new Integer(range));
		map.put("mas_servername",serverName);
		map.put( "resourceId", managerId );

		// Initial row values: state 1000, the code doSynchingJob stores after a sync without
		// errors; LASTDC and LASTMAILSENT -1; ACTIONID -1; SERVERSTATUS 1; a POLLTOTRY of 300.
		// CHECKBOX 'TRUE' lets doSynchingJob send state mails for this server.
		int state = 1000;
		int lastDc = -1;
		int actionid = -1;
		String enable = "TRUE";
		String passWord = "admin";
		String licenseStatus = "TRUE";
		// Numbers are concatenated into the statement and text values are bound. The bindings are
		// server name, host, port, display name (the host again) and SSL port. The PASSWORD column
		// takes DBQueryUtil.encode's output of a fixed value.
		String insertQry = "insert into AM_MAS_SERVER (ID, SERVERNAME, HOST, PORT,"+" ALLOTED_GLOBAL_RANGE, STATE, POLLTOTRY, DISPLAYNAME,"+
				" LASTDC, ENABLE, SSLPORT, CHECKBOX, LASTMAILSENT, LOADFACTOR, MONITORSCOUNT, LICENSESTATUS,PASSWORD,EMAILID,SERVERSTATUS,ACTIONID)"+
				" values ("+caID+ ",?,?,?," +range+","+ state +","+300+","+
				"?,"+lastDc+",'"+enable+"',?,'"+enable+"',"+lastDc+",'"+
				"NA'"+","+0+",'"+licenseStatus+"',"+DBQueryUtil.encode(passWord)+",-1,1,"+actionid+")";
		PreparedStatement psInsert = AMConnectionPool.getPreparedStatement(insertQry);
		try {
			psInsert.setString(1, serverName);
			psInsert.setString(2, host);
			psInsert.setInt(3, portNum);
			psInsert.setString(4, host);
			psInsert.setString(5, sslport);
			AMConnectionPool.executeUpdateStmt(psInsert);
		} finally {
			AMConnectionPool.closePreparedStatement(psInsert);
		}
		// Once the row exists, licensing, scheduled tasks, alarms and software details are
		// refreshed or pushed for the new server. The server id passed on is range/10000000 with
		// integer division, so a range of 30000000 gives "3".
		RUMUtil.checkAndRegisterMASForRUMLicensing();
		String serverId=String.valueOf((range/10000000));
		ManageScheduledTask.synchAllTasktoManagedServer(serverId,caID+"");
		AlarmsOneUtil.updateAlarmsOneInAllManagedServers(1,serverId);
		SWMgmtUtil.populateMASSWDetails();
		try{
			// In-memory maps and lists are updated so the new server is known without a reload; a
			// failure here is printed and does not undo the registration.
			EnterpriseUtil.masIdsVsDispNames.put( String.valueOf(range), host );
			EnterpriseUtil.getManagedServerIDList().add(caID);
		}catch(Exception eex){
			eex.printStackTrace();
		}
		try {
			// On MySQL the new host is also added to the database's user table through
			// insertIntoMySQLUserTable; errors are printed only.
			if (DBQueryUtil.isMysql()) {
				insertIntoMySQLUserTable(host);
			}
		} catch (Exception e ) {
			e.printStackTrace();
		}
		return map;
	}
	/**
	 * Adds database user rows and grants for the managed server's host name, canonical name and IP
	 * address. The URL, user and password come from conf/database_params.conf; the initial
	 * literals are overwritten by the parser's values. Each form is inserted only when mysql.user
	 * has no row with that host and the same user. Each insert and grant is tried on its own with
	 * errors logged, and privileges are flushed when any form was tried.
	 */
	public static void insertIntoMySQLUserTable(String tempmasHostNameToInsert) throws Exception {
		String mysqlurl = "jdbc:mysql://localhost:13326/AMDB";
		String mysqlusername = "root";
		String mysqlpassword = "appmanager";
		DBParamsParser dbpp = new DBParamsParser();
		String databaseparamasconf = System.getProperty("user.dir")+File.separator+"conf"+File.separator+"database_params.conf";
		dbpp = DBParamsParser.getInstance(new File(databaseparamasconf)); 
		mysqlurl = dbpp.getURL();
		mysqlusername = dbpp.getUserName();
		mysqlpassword = dbpp.getPassword();
		// A null user or password from the parser becomes an empty string, so the statements below
		// never contain the text "null".
		if(mysqlusername==null){
			mysqlusername="";
		}
		if(mysqlpassword ==null){
			mysqlpassword ="";
		}
		boolean insertintodb_mashostcanonicalname = false;
		boolean insertintodb_mashostname = false;
		boolean insertintodb_mashostip = false;
		// One lookup gives all three host forms. An unresolvable host throws out of the method,
		// and addMAS catches that.
		InetAddress address = InetAddress.getByName(tempmasHostNameToInsert);
		String masHostNameToInsert = address.getHostName();//getHostname of mas.
		String masHostIpToInsert =address.getHostAddress();
		String masHostCanonicalHostNameToInsert = address.getCanonicalHostName();
		ResultSet rs = AMConnectionPool.executeQueryStmt("select * from mysql.user");
		// When rows exist, all three flags start true and each row with the same user and a
		// matching host clears its flag; an empty table leaves all three true. For example, a row
		// for the IP with this user means only the two name forms are inserted.
		if(rs.next()){
					insertintodb_mashostcanonicalname = true;
					insertintodb_mashostname = true;
					insertintodb_mashostip = true;
			do{
					if((rs.getString("Host")).equals(masHostCanonicalHostNameToInsert) && ((rs.getString("User")).equals(mysqlusername))){
						insertintodb_mashostcanonicalname = false;
					}
					if((rs.getString("Host")).equals(masHostNameToInsert) && ((rs.getString("User")).equals(mysqlusername))){
						insertintodb_mashostname = false;
					}
					if((rs.getString("Host")).equals(masHostIpToInsert) && ((rs.getString("User")).equals(mysqlusername))){
						insertintodb_mashostip = false;
					}
					
			}while(rs.next());
		}else{
					insertintodb_mashostcanonicalname = true;
					insertintodb_mashostname = true;
					insertintodb_mashostip = true;
		}
		AMConnectionPool.closeStatement(rs);
		if(insertintodb_mashostcanonicalname){
			try{
				AMConnectionPool.executeUpdateStmt("INSERT INTO mysql.user (Host,User,Password) VALUES('"+masHostCanonicalHostNameToInsert+"','"+mysqlusername+"',PASSWORD('"+mysqlpassword+"'))");
				AMConnectionPool.executeUpdateStmt("GRANT ALL PRIVILEGES ON *.* TO '"+mysqlusername+"'@'"+masHostCanonicalHostNameToInsert+"'");
				AMLog.logSyncDebug("Server Starting : Privileges for Canonical Host Name "+masHostCanonicalHostNameToInsert+" inserted into the MySQL DB");
			}catch(Exception exp){
				AMLog.logSyncErr("Server Starting : Error while inserting values from mysql.user in MySQL server while using the url: "+mysqlurl+" and user name : "+mysqlusername+" for the HostName : "+masHostCanonicalHostNameToInsert,exp);
			}
		}	
		if(insertintodb_mashostname){
			try{
				AMConnectionPool.executeUpdateStmt("INSERT INTO mysql.user (Host,User,Password) VALUES('"+masHostNameToInsert+"','"+mysqlusername+"',PASSWORD('"+mysqlpassword+"'))");
				AMConnectionPool.executeUpdateStmt("GRANT ALL PRIVILEGES ON *.* TO '"+mysqlusername+"'@'"+masHostNameToInsert+"'");
				AMLog.logSyncDebug("Server Starting : Privileges for Host Name "+masHostNameToInsert+" inserted into the MySQL DB");
			}catch(Exception exp){
				AMLog.logSyncErr("Server Starting : Error while inserting values from mysql.user in MySQL server while using the url: "+mysqlurl+" and user name : "+mysqlusername+" for the HostName : "+masHostNameToInsert,exp);
			}
		}	
		if(insertintodb_mashostip){
			try{
				AMConnectionPool.executeUpdateStmt("INSERT INTO mysql.user (Host,User,Password) VALUES('"+masHostIpToInsert+"','"+mysqlusername+"',PASSWORD('"+mysqlpassword+"'))");
				AMConnectionPool.executeUpdateStmt("GRANT ALL PRIVILEGES ON *.* TO '"+mysqlusername+"'@'"+masHostIpToInsert+"'");
				AMLog.logSyncDebug("Server Starting : Privileges for Host Ip "+masHostIpToInsert+" inserted into the MySQL DB");
			}catch(Exception exp){
				AMLog.logSyncErr("Server Starting : Error while inserting values from mysql.user in MySQL server while using the url: "+mysqlurl+" and user name : "+mysqlusername+" for the HostName : "+masHostIpToInsert,exp);
			}
		}
		// FLUSH PRIVILEGES runs only when at least one host form was tried, so new grants take
		// effect.
		if((insertintodb_mashostcanonicalname) || (insertintodb_mashostname) || (insertintodb_mashostip)){
			try{
				AMConnectionPool.executeUpdateStmt("FLUSH PRIVILEGES");
			}catch(Exception exp){
				AMLog.logSyncErr("Server Starting : Error while executing flush privileges from mysql.user in MySQL server while using the url: "+mysqlurl+" and user name : "+mysqlusername,exp);
			}
		}

	}


/**
 * Tries to copy a select's rows straight into the admin database on the same MSSQL server by
 * prefixing the select with "insert into <adminDbName>..<table>". Returns true only when that
 * statement ran. On false the callers write SQL text instead; false covers unmet conditions, a
 * name failing the pattern check and a statement that throws. Tables in getMssqlTableList,
 * AM_ARGS_ tables and AM_PROMETHEUS_DETAILS always take the text path.
 */
private static boolean executeDirectMssqlToMssqlQuery(String query, String tableName) {
		String sql=null;
		boolean result = false;
		PreparedStatement ps = null;
		if (checkbothMssql && isDirectMssqlSyncEnabled && !getMssqlTableList().contains(tableName) && (!tableName.startsWith("AM_ARGS_")) && (!"AM_PROMETHEUS_DETAILS".equalsIgnoreCase(tableName))) {
			try {
				// Only a name accepted by AMSecurityUtil.matchTableNamePattern is concatenated
				// into the statement; a null result skips the copy and the caller falls back to
				// text.
				String tableName_Verified = AMSecurityUtil.matchTableNamePattern(tableName);
				if (tableName_Verified == null) {
					AMLog.debug("CommDBUtil :: executeDirectMssqlToMssqlQuery :: Invalid Table name: " + tableName +". Hence skipping.");
				} else {
				// The caller's select supplies the rows, so "select * from AM_RBMDATA where
				// RESOURCEID >5" becomes "insert into <adminDbName>..AM_RBMDATA select * from
				// ...". This relies on both tables having the same column order.
				sql = "insert into " + adminDbName + ".." + tableName_Verified + " " + query;
				if("AM_ManagedResourceType".equals(tableName)&& (com.adventnet.appmanager.util.Constants.custom_types != null) && !com.adventnet.appmanager.util.Constants.custom_types.equals("")) {
					ps = AMConnectionPool.getPreparedStatement(sql);
					int i = 1;
					 for (String custom_type : com.adventnet.appmanager.util.Constants.custom_types.split(",")) {
						if(custom_type.trim().length() > 2) {
							ps.setString(i++, custom_type.trim().substring(1, custom_type.trim().length() - 1));
						} else {
							ps.setString(i++, custom_type);
						}
					}
					 AMConnectionPool.executeUpdateStmt(ps);
				} else { 
					AMConnectionPool.executeUpdateStmt(sql);
				}
				AMLog.logSyncInfo("Enterprise : CommDBUtil :: executeDirectMssqlToMssqlQuery:: success Qry " + sql);
				result=true;
			}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logSyncDebug("Enterprise : CommDBUtil :: executeDirectMssqlToMssqlQuery :: exception " + e.getMessage() + " table name : " + tableName + " sqlQuery : " + sql);
			} finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
		return result;
	}
	
	/**
	 * Lists the tables that always go through the written SQL path even when direct copy is on;
	 * writeSQL has per-table delete keys or value rewrites for most of them. The list is rebuilt
	 * on every call, so the isGroupRuleConfigured check is always current.
	 */
	private static List getMssqlTableList() {
		List<String> list = new ArrayList<String>();
		list.add("Alert");
		list.add("AM_AssociatedExtDevices");
		list.add("ExternalDeviceDetails");
		list.add("ExternalDeviceInterfaceDetails");
		list.add(AM_RCAMAPPER);
		list.add("AM_ManagedResourceType");
		list.add("AM_Script_Resource_Attributes_Mapper");
		list.add("AM_ATTRIBUTES_EXT");
		list.add("AM_ATTRIBUTES");
		list.add("Node");
		list.add("ManagedObject");
		list.add("IpAddress");
		list.add("InetService");
		list.add("SnmpNode");
		list.add("SnmpInterface");
		list.add("AM_INTEGRATEDPRODUCTS");
		list.add("AM_ATTRIBUTESDEPENDENCY");
		list.add("DIAGNOSTICSEVENT");
		list.add("AM_PROBE_MODULES");
		list.add("AM_INTEGRATEDPRODUCTS");
		list.add("AM_ATTRIBUTESDEPENDENCY");	
		list.add("AM_HOSTINFO");
		list.add("HostDetails");
		list.add("AM_RESOURCECONFIG");
		list.add("AM_APACHE_CONFIG");
		list.add("AM_PROMETHEUS_DISCOVERED_MONITORS");
		if(isGroupRuleConfigured) {
			list.add("AM_ManagedObject");
		}
		return list;
	}
	
/**
 * Counts AM_MG_RULEMANAGER rows in the admin database through the adminDbName..table form, so
 * adminDbName must already be set; any error gives false.
 */
public static boolean isMonitorGroupRulesConfigured() {
		boolean isConfigured = false;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select count(*) from " + adminDbName + "..AM_MG_RULEMANAGER");
			if(rs.next()) {
				if (rs.getInt(1) > 0) {
					isConfigured = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return isConfigured;
	}

	/**
	 * Reads one value from the admin database's AM_GLOBALCONFIG. Returns "" when the key is
	 * missing or the query fails; a stored NULL comes back as null.
	 */
	public static String getAAMGlobalConfigValue(String key) {
		PreparedStatement psSel = null;
		ResultSet rs = null;
		String retVal = "";
		try {
			psSel = AMConnectionPool.getPreparedStatement("SELECT VALUE FROM " + adminDbName + "..AM_GLOBALCONFIG WHERE NAME=?");
			psSel.setString(1, key);
			rs = AMConnectionPool.executeQuery(psSel);
			if (rs.next()) {
				retVal = rs.getString("VALUE");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(psSel);
		}
		return retVal;
	}

	/**
	 * Writes a value to the admin database's AM_GLOBALCONFIG: an existing non-blank value is
	 * updated, otherwise a row is inserted. Both statements take VALUE first and NAME second, so
	 * one pair of bindings serves either. Errors are printed only.
	 */
	public static void insertOrUpdateAAMGlobalConfigValue(String key, String value) {
		PreparedStatement psAdd = null;
		try {
			String retVal = getAAMGlobalConfigValue(key);
			if (!"".equals(retVal.trim())) {
				psAdd = AMConnectionPool.getPreparedStatement("UPDATE " + adminDbName + "..AM_GLOBALCONFIG SET VALUE =? WHERE NAME=?");
			} else {
				psAdd = AMConnectionPool.getPreparedStatement("INSERT INTO " + adminDbName + "..AM_GLOBALCONFIG (VALUE,NAME) VALUES (?,?)");
			}
			psAdd.setString(1, value);
			psAdd.setString(2, key);
			psAdd.executeUpdate();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(psAdd);
		}
	}
	
	/**
	 * Writes one "insert into <table> values('v1','v2',...);" line per row of the query, with
	 * every value in quotes, unless the rows were copied directly into the admin database. Errors
	 * are printed, and lines already written stay in the writer.
	 */
	public static void writeSimpleSQL(String sqlQuery,Writer writer,String tableName){
		if (executeDirectMssqlToMssqlQuery(sqlQuery, tableName)) {
			return;
		}
		ResultSetMetaData rsmd = null;
		ResultSet rs = null;

		try {
			AMLog.logSyncDebug("Enterprise :SIMPLE SQL ======>>>> " + sqlQuery);
			long startTime = System.currentTimeMillis();
			rs = AMConnectionPool.executeQueryStmt(sqlQuery);
			long totalTimeTaken = (System.currentTimeMillis() - startTime);
			// Slow queries are logged as critical or warning against thresholds in Constants; the
			// logged time is in whole seconds.
			if (totalTimeTaken > Constants.indQueryExecutionCriticalTime)
				AMLog.logSyncDebug("Critical : Query execution time : "+TimeUnit.MILLISECONDS.toSeconds(totalTimeTaken)+" secs : Query : "+sqlQuery); 
			else if (totalTimeTaken > Constants.indQueryExecutionWarningTime)
				AMLog.logSyncDebug("Warning : Query execution time : "+TimeUnit.MILLISECONDS.toSeconds(totalTimeTaken)+" secs : Query : "+sqlQuery); 
			rsmd = rs.getMetaData();
			int columnCount = rsmd.getColumnCount();
			// Column types are read once so each row can tell text columns from the others.
			int[] colType=new int[columnCount];
			for(int i=1;i<=columnCount;i++) {
				colType[i-1]=rsmd.getColumnType(i);
			}
			while (rs.next()) {
				
				StringBuilder insertQuery = new StringBuilder();

				insertQuery.append("insert into ").append(tableName).append(" values(");

				for (int i = 1; i <= columnCount; i++) {
					String temp = rs.getString(i);
					// Text-like columns keep their value (empty when null); all others default to -1
					if ((colType[i-1] == Types.CHAR)
				            || (colType[i-1] == Types.VARCHAR)
				            || (colType[i-1] == Types.LONGVARCHAR)
				            || (colType[i-1] == Types.CLOB) 
				            || (colType[i-1] == Types.OTHER))
					{
						if (temp != null) {
							// Backslashes are doubled for every local type except MSSQL, where a
							// backslash has no escape meaning in string literals; single quotes
							// are then doubled. On MySQL, a\b becomes a\\b and O'Neil becomes
							// O''Neil.
							if (temp.indexOf("\\") != -1 && !admindbtype.equals("mssql")) {
								temp = FormatUtil.findReplace(temp, "\\", "\\\\");
							}
						} 
						temp = (temp == null) ? "" : escapeQuotes(temp);
					} else { 
						// A value of only spaces also counts as blank. NVARCHAR is not among the
						// text types here, so a null NVARCHAR is written as '-1' too. Non-text
						// values are quoted as well, e.g. '42'.
						if (temp == null || temp.trim().equals("")) {
							temp = "-1";
						}
					}
					
						insertQuery.append("'").append(temp).append("'");
						
						if (i < columnCount) {
							insertQuery.append(",");
						}
				}
				

				insertQuery.append(");").toString();

				writer.write(insertQuery.toString());
				writer.write("\n");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(rs);
		}
	}	

	/**
	 * The overloads fill in defaults for the full writeSQL: no delete or replace, the default
	 * value handling, no column list, no id substitution, and an empty table name unless one is
	 * passed.
	 */
	public static void writeSQL(String sql, Writer xml_data) throws SQLException, IOException {
		writeSQL(sql, xml_data, "");
	}

	public static void writeSQL(String sql, Writer xml_data , String table) throws SQLException, IOException {
		writeSQL(sql, xml_data, false, false, false, 0, table);
	}
	
	public static void writeSQL(String sql, Writer xml_data , boolean repl, boolean onlyForEnterprise) throws SQLException, IOException {
		writeSQL(sql, xml_data, repl, onlyForEnterprise, false);
	}
	
	/**
	 * include_values_in_insert puts the column list after the table name in every insert.
	 */
	public static void writeSQL(String sql, Writer xml_data , boolean repl, boolean onlyForEnterprise, boolean include_values_in_insert) throws SQLException, IOException {

		writeSQL(sql, xml_data, repl, onlyForEnterprise, include_values_in_insert, 0);
	}
	public static void writeSQL(String sql, Writer xml_data , boolean repl, boolean onlyForEnterprise, boolean include_values_in_insert, int arrayName) throws SQLException, IOException {
		writeSQL(sql, xml_data, repl, onlyForEnterprise, include_values_in_insert, arrayName,"");

	}
	
	/**
	 * Writes one insert per row of sql for tableName. With repl an existing admin row is removed
	 * first: by a keyed delete for MSSQL and PostgreSQL, by "replace into" for MySQL.
	 * onlyForEnterprise sends text values through a cleaning path, include_values_in_insert adds
	 * the column list, and arrayName 7, 8 or 9 replaces the AM_RCAMAPPER parent id. Errors are
	 * printed, not thrown.
	 */
	public static void writeSQL(String sql, Writer xml_data , boolean repl, boolean onlyForEnterprise, boolean include_values_in_insert, int arrayName, String tableName) throws SQLException, IOException {
		if(executeDirectMssqlToMssqlQuery(sql, tableName)) {
			return;
		}
		ResultSetMetaData rsmd = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		boolean isArgsTable = false;
        boolean columnInsertValueFromArgs = include_values_in_insert;
		// AM_ARGS_ tables always get a column list, since their columns come from the monitor
		// configuration. columnInsertValueFromArgs keeps the caller's choice so it can be restored
		// if that configuration cannot be read.
		if (tableName != null && tableName.startsWith("AM_ARGS_")) {
		    isArgsTable = true;
		    include_values_in_insert = true;
        }

        try {
                            	
            try
			{
            	AMLog.logSyncInfo("Enterprise : SQL ======>>>> "+sql);
				long startTime = System.currentTimeMillis();
            	
                // This select has one placeholder per custom type. A type longer than two
                // characters after trimming is bound without its first and last characters, so
                // 'Foo' is bound as Foo; shorter ones are bound as given.
                if("AM_ManagedResourceType".equals(tableName) && com.adventnet.appmanager.util.Constants.custom_types != null && !com.adventnet.appmanager.util.Constants.custom_types.equals("")) {
					ps = AMConnectionPool.getPreparedStatement(sql);
					String[] types = com.adventnet.appmanager.util.Constants.custom_types.split(",");
					int i=1;
					for (String type : types) {
						if(type.trim().length() > 2) 
							ps.setString(i++, type.trim().substring(1, (type.trim().length()-1)));
						else
							ps.setString(i++, type);
					}
					rs = AMConnectionPool.executeQuery(ps);
				} else {
					rs = AMConnectionPool.executeQueryStmt(sql);
				}
				long totalTimeTaken = (System.currentTimeMillis() - startTime);
				if(totalTimeTaken > Constants.indQueryExecutionCriticalTime) {
					AMLog.logSyncDebug("Critical : Query execution time : "+TimeUnit.MILLISECONDS.toSeconds(totalTimeTaken)+" secs : Query : "+sql);
				} else if(totalTimeTaken > Constants.indQueryExecutionWarningTime) {
					AMLog.logSyncDebug("Warning : Query execution time : "+TimeUnit.MILLISECONDS.toSeconds(totalTimeTaken)+" secs : Query : "+sql);
				}
				
				// If the query failed, rsmd stays null and the column count call below throws, so
				// the outer catch ends the call with nothing written.
				rsmd = rs.getMetaData();
							
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            List cols = new ArrayList();
			boolean removeResTypeIdColumn = false;
			boolean checkToRemoveSingleQuote = false;
			if((admindbtype.equalsIgnoreCase("mysql")) && (tableName.equals("AM_ManagedResourceType"))){
				removeResTypeIdColumn = true; // remove first column(RESOURCETYPEID)data for AM_ManagedResourceType & column for table
				
			}
			
			// For AM_INTEGRATEDPRODUCTS, the APIKEY and PASSWORD text columns are written bare,
			// with no surrounding single quotes and no quote doubling.
			if(tableName.equals("AM_INTEGRATEDPRODUCTS")) {
				checkToRemoveSingleQuote = true;
			}


            String colNames="(";
            try {
                // An args table name ends in the monitor type id, so AM_ARGS_305 gives 305. The
                // column list starts with resourceid and follows the configured argument names,
                // each escaped for the admin's database type.
                if (isArgsTable) {
                    int monitorType = Integer.parseInt(tableName.split("_")[2]);
                    colNames += DBQueryUtil.escapeDBColumnByAdminDBType("resourceid", adminServerDbType)+",";
                    cols.add("resourceid");
                    for(String attributeName : ConfMonitorConfiguration.getInstance().getArgumentNames(monitorType)) {
                        cols.add(attributeName);
                        colNames += DBQueryUtil.escapeDBColumnByAdminDBType(attributeName, adminServerDbType)+",";
                    }
                } else {
                    cols.clear();
                }
            } catch(Exception ex) {
                ex.printStackTrace();
                AMLog.debug("Class : writeSQL : Exception while reading arguments ConfMonitorConfiguration : "+ex.getMessage()+" Query : "+sql+" tableName : "+tableName);
                // On failure the table is handled like any other: the column list is reset and
                // rebuilt from the result metadata below.
                colNames = "(";
                isArgsTable = false;
                include_values_in_insert = columnInsertValueFromArgs;
                cols.clear();
            }



            // For ordinary tables the names come from the result metadata. colType is filled for
            // every selected column and indexed by result position, so its first slot stays 0 when
            // RESOURCETYPEID is dropped.
            int size = rsmd.getColumnCount();
            int colType[] = new int[size];    // to keep the type of columns
            for (int i = 1; i <= size; ++i)
            {
				if((removeResTypeIdColumn) && (i == 1)){					
				} else {
                    if(!isArgsTable) {
					    String name = rsmd.getColumnName(i);
					    cols.add(name);
					    colNames += name +",";
					}
					colType[i - 1] = rsmd.getColumnType(i);
				}
            }

            // The trailing comma becomes the closing bracket, so columns A and B give "(A,B)".
            if (!colNames.equals("(")) {
                colNames = colNames.substring(0, colNames.length() - 1) + ")";
            }

            String insert = "insert";
            String qry = "";

            // The column list is added only when requested, giving e.g. "insert into T (A,B)
            // values (".
            String column_insert = include_values_in_insert ? " " + colNames : "";

            while (rs.next())
            {
				// Skipping API Key sync, if in Managed Server, there is no API Key available
				if("AM_MAS_SERVER_EXT".equals(tableName) && "".equals(rs.getString(1).trim())) {
					AMLog.logSyncDebug("CommDBUtil : Warning : Managed Server systemadmin_enterprise user API Key not synced with Admin as it is empty. We will try again in next normal sync");
					continue;
				}
                // MSSQL and PostgreSQL have no replace statement, so with repl each row is
                // preceded by a delete on that table's key columns, read from the row by position
                // or name. For an Alert row whose column 6 is E1 and column 15 is 2, the line is
                // "delete from Alert where ENTITY='E1' and OWNERNAME='2';".
                if(admindbtype.equalsIgnoreCase("mssql") || admindbtype.equalsIgnoreCase("pgsql")) {
					
					if (repl)
					{						
						xml_data.write( "delete from " +tableName +" where " );
							
						if(tableName.equals("Event"))
						{
							qry = "ID="+rs.getString(1)+" and OWNERNAME='"+escapeQuotes(rs.getString(14))+"'";
						}
						else if(tableName.equals("Alert"))
						{
							qry = "ENTITY='"+escapeQuotes(rs.getString(6))+"' and OWNERNAME='"+escapeQuotes(rs.getString(15))+"'";
						}
						else if(tableName.equals("AM_AssociatedExtDevices"))
						{
							qry = "RESID='"+escapeQuotes(rs.getString(1))+"' and MASID='"+escapeQuotes(rs.getString(4))+"'";
						}
						else if(tableName.equals("ExternalDeviceDetails"))
						{
							qry = "PRODUCTID='"+escapeQuotes(rs.getString(1))+"' and NAME='"+escapeQuotes(rs.getString(2))+"'";
						}
						else if(tableName.equals("ExternalDeviceInterfaceDetails"))
						{
							qry = "PRODUCTID='"+escapeQuotes(rs.getString(1))+"' and NAME='"+escapeQuotes(rs.getString(2))+"' and IFINDEX='"+escapeQuotes(rs.getString(4))+"'";
						}						
						else if(tableName.equals("AM_RCAMAPPER"))
						{
							// The parent id in the delete uses the same arrayName substitution as
							// the value written for column 1, so the delete and the insert refer
							// to the same row.
							String parentresid = rs.getString(1);
							
							if(arrayName == 8){
								parentresid = "8";
							} else if(arrayName == 7){
								parentresid = "7";
							} else if(arrayName == 9){
							    parentresid = "9";
							}
							
							qry = "PARENTRESOURCEID="+parentresid+" and PARENT_RESOURCEATTRIBUTEMAPPERID="+rs.getString(2)+" and CHILDRESOURCEID="+rs.getString(3)+" and CHILD_RESOURCEATTRIBUTEMAPPERID="+rs.getString(4);
						}
						else if(tableName.equals("AM_PARENTCHILDMAPPER"))
						{
							qry = "PARENTID="+rs.getString(1)+" and CHILDID="+rs.getString(2);
						}
						else if(tableName.equals("AM_ManagedResourceType"))
						{
							qry = "RESOURCETYPEID="+rs.getString(1);
						}
						else if(tableName.equals("AM_Script_Resource_Attributes_Mapper"))
						{
							qry = "RESOURCEID="+rs.getString(1)+" and ATTRIBUTEID="+rs.getString(2);
						}
						else if(tableName.equals("AM_ATTRIBUTES_EXT"))
						{
							qry = "ATTRIBUTEID="+rs.getString(1);
						}
						else if(tableName.equals("Node"))
						{
							qry = "NAME='"+escapeQuotes(rs.getString(1)) + "' and OWNERNAME='" + escapeQuotes(rs.getString(3)) + "'";
						}
						else if(tableName.equals("ManagedObject"))
						{
							qry = "NAME='"+escapeQuotes(rs.getString(1))+"' and OWNERNAME='"+escapeQuotes(rs.getString(16))+"'";
						}
						else if(tableName.equals("IpAddress") || tableName.equals("Network"))
						{
							qry = "NAME='" +escapeQuotes(rs.getString(1))+"' and OWNERNAME='" +escapeQuotes(rs.getString(4))+ "'";
						}
						else if(tableName.equals("InetService") || tableName.equals("CollectData"))
						{
							qry = "NAME='" +escapeQuotes(rs.getString(1))+"' and OWNERNAME='" +escapeQuotes(rs.getString(2))+ "'";
						}
						else if(tableName.equals("SnmpNode"))
						{
							qry = "NAME='" +escapeQuotes(rs.getString(1))+"' and OWNERNAME='" +escapeQuotes(rs.getString(6))+ "'";
						}
						else if(tableName.equals("SnmpInterface") || tableName.equals("TopoObject"))
						{
							qry = "NAME='" +escapeQuotes(rs.getString(1))+"' and OWNERNAME='" +escapeQuotes(rs.getString(9))+ "'";
						}
						else if(tableName.equals("AM_INTEGRATEDPRODUCTS"))
						{
							qry = "ID="+rs.getString(1)+" and PRODUCT_NAME='"+escapeQuotes(rs.getString(2))+"' and MASID="+rs.getString("MASID");
						}
						else if(tableName.equals("AM_PROMETHEUS_DETAILS"))
						{
							qry = "ID="+rs.getString("ID")+" and MASID="+rs.getString("MASID");
						}
						else if(tableName.equals("AM_ATTRIBUTESDEPENDENCY"))
						{
							qry = "PARENTID="+rs.getString(1)+" and CHILDID="+rs.getString(2);
						} 
						else if(tableName.equalsIgnoreCase("DIAGNOSTICSEVENT") || tableName.equalsIgnoreCase("DIAGNOSTICSALERT") || tableName.equalsIgnoreCase("DIAGNOSTICSANNOTATION"))
						{
							qry = " ID="+rs.getString("ID");
						}
						else if(tableName.equals("AM_PROBE_MODULES"))
						{
							qry = "MAS_ID='"+escapeQuotes(rs.getString("MAS_ID"))+"' and PROBE_MODULE='"+escapeQuotes(rs.getString("PROBE_MODULE"))+"'";
						}
						
						xml_data.write(qry);
						xml_data.write(";\n");
					}
					
					if(tableName.equals("AM_ManagedResourceType"))
					{
						xml_data.write(insert + " into " + tableName + column_insert + " values (");
						
					}
					else
						xml_data.write(insert + " into " + tableName + column_insert + " values (");
                }
                else
                {
                	// On MySQL, repl uses "replace into", which overwrites by key;
                	// AM_PROBE_MODULES instead gets an explicit delete by MAS_ID and PROBE_MODULE.
                	// Once set, "replace" stays for the remaining rows.
                	if (repl)
					{
						if(tableName.equals("AM_PROBE_MODULES"))
						{
							xml_data.write( "delete from " +tableName +" where " );
							qry = "MAS_ID='"+escapeQuotes(rs.getString("MAS_ID"))+"' and PROBE_MODULE='"+escapeQuotes(rs.getString("PROBE_MODULE"))+"'";
							xml_data.write(qry);
							xml_data.write(";\n");		
						}
						else
							insert = "replace";
						
					}
					xml_data.write(insert + " into " + tableName + column_insert + " values (");
                }

				// AM_MAS_SERVER_EXT rows start with this server's index, so a selected row of
				// (APIKEY, '') gives the values (index, key, '').
				if (tableName.equals("AM_MAS_SERVER_EXT")) {
					xml_data.write(EnterpriseUtil.getManagedServerIndex() + ",");
				}

                // Loop bound: the metadata column count for args tables, otherwise the number of
                // named columns. It is one more when RESOURCETYPEID was dropped, because cols
                // lacks that column while result positions still start at 1. With 8 selected
                // columns and 7 names, i runs from 1 to 8 and 1 is skipped.
                size = isArgsTable ? colType.length : cols.size();
				if(removeResTypeIdColumn){
					size++;
				}
				
                for (int i = 1; i <= size; ++i)
                {
					if((removeResTypeIdColumn) && (i == 1)){
					} else {
						// Text columns, NVARCHAR included, are wrapped in quotes and cleaned per
						// table. Other columns are written bare: NULL becomes -1, except that
						// AM_HOLISTICAPPLICATION takes the previous column's value and
						// AM_RESOURCECONFIG gets ''. A BIT in AM_APACHE_CONFIG is quoted and a
						// VARBINARY in HostDetails is written as null.
						if (colType[i - 1] == java.sql.Types.NVARCHAR
								|| colType[i - 1] == java.sql.Types.CHAR
								|| colType[i - 1] == java.sql.Types.VARCHAR
								|| colType[i - 1] == java.sql.Types.LONGVARCHAR
								|| colType[i - 1] == java.sql.Types.CLOB
								|| colType[i - 1] == java.sql.Types.OTHER) 
						{
							if(checkToRemoveSingleQuote && (cols.get(i-1).equals("APIKEY") || cols.get(i-1).equals("PASSWORD") ) ) {

							} else if("AM_MAS_SERVER_EXT".equals(tableName) && cols.get(i-1).equals("APIKEY")) {

							} else {
								xml_data.write( "'"); 
							}                    
							// Default text path. onlyForEnterprise, set for SnmpInterface in
							// synchMO, uses the cleaning path further down instead.
							if(!onlyForEnterprise)
							{
								String tempString = rs.getString(i);
								// Backslashes are doubled unless the local type is MSSQL.
								if((tempString != null) && (tempString.indexOf("\\")!=-1) && (!admindbtype.equalsIgnoreCase("mssql")))
									tempString = FormatUtil.findReplace(tempString, "\\", "\\\\");
								
								// ExternalDeviceDetails values lose their newline characters and
								// have quotes doubled here, which is why the final branch skips
								// escapeQuotes for this table.
								if(tableName.equalsIgnoreCase("ExternalDeviceDetails") )
								{	
									if(tempString == null)
									{
										tempString = " ";
									}
									tempString = tempString.replaceAll("\\n", "");
									if(tempString.indexOf("'")!=-1)
									{
										tempString = FormatUtil.findReplace(tempString, "'", "''");
									}
								}
								// encrypting APIKEY
								try {
									// API keys are encoded for the admin's database type and then
									// written without quotes, because the quote checks around the
									// value leave APIKEY bare for these two tables.
									if("AM_INTEGRATEDPRODUCTS".equals(tableName) && cols.get(i-1).equals("APIKEY") && tempString != null){
										tempString = DBQueryUtil.encode(tempString, "ADMIN_SYNC_DELIMITER", adminServerDbType, false);
									}
								} catch(Exception ex) {
									ex.printStackTrace();
								}
								if ("AM_MAS_SERVER_EXT".equals(tableName) && cols.get(i-1).equals("APIKEY")) {
								    tempString = DBQueryUtil.encode(tempString, "ADMIN_SYNC_DELIMITER", adminServerDbType, false);
                                }
                                
                                // Listed free-text columns: null becomes a single space.
                                // AM_ManagedObject doubles quotes; the other tables turn quotes
                                // into spaces. A multi-line value is joined into one line, each
                                // line trimmed and preceded by a space, so "a\n  b" becomes " a
                                // b".
                                if ( (tableName.equals ("Alert")          && (i == 9)) || 
									(tableName.equals ("Event")          && (i == 2)) ||
									(tableName.equals ("AM_ManagedObject") && (i == 5)) || 
									(tableName.equals ("AM_ManagedObject") && (i == 2)) || 
									(tableName.equals ("AM_ManagedObject") && (i == 4)) || 
									(tableName.equals ("AM_AssociatedExtDevices") && (i == 3)) || 
									(tableName.equals ("AM_HEALTH_ALERTDATA") && (i == 6)) ||
									(tableName.equalsIgnoreCase("ANNOTATION") && (i==5))
									)
								{
									if(tempString == null)
									{
										tempString = " ";
									}

									if(tableName.equals("AM_ManagedObject")) {
										// single quotes are doubled for AM_ManagedObject
										tempString = FormatUtil.findReplace(tempString, "'", "''");
									} else {
										if(tempString.indexOf("'")!=-1)
										{
											tempString = FormatUtil.findReplace(tempString, "'", " ");
										}
									}
									if(tempString.indexOf("\n")!=-1)
									{
										String temptokenString = "";
										StringTokenizer token = new StringTokenizer(tempString,"\n");
										while ( token.hasMoreTokens() )
										{
											String temptoketString = token.nextToken();
											// trim each line
											temptoketString = temptoketString.trim();
											temptokenString = temptokenString + " " + temptoketString;

										}
										tempString = temptokenString;
									}
									
									xml_data.write( tempString );
								}

								else if (tableName.equals("AM_ATTRIBUTES"))
								{
									// AM_ATTRIBUTES text: null gives an empty string; any other
									// value is quote-escaped.
									if(tempString == null)
									{
										String empStr = "";
										xml_data.write(empStr );
									}
									else
										xml_data.write(escapeQuotes(tempString) );
								}
								else if ((tableName.equals ("SnmpNode") && (i == 3)))
								{

									// SnmpNode column 3 is always joined into one line with each
									// line trimmed, then quote-escaped; null starts as a single
									// space.
									if(tempString == null)
									{
										tempString = " ";
									}
									String temptokenString = "";

									StringTokenizer token = new StringTokenizer(tempString,"\n");
									while ( token.hasMoreTokens() )
									{
										String temptoketString = token.nextToken();
										temptoketString = temptoketString.trim();
										temptokenString = temptokenString + " " + temptoketString;
									}
									tempString = temptokenString;
									xml_data.write( escapeQuotes(tempString) );
								}     
								else if (checkToRemoveSingleQuote && cols.get(i-1).equals("PASSWORD")) {
    								
                                    // The integrated-products PASSWORD is trimmed and written
                                    // bare; null becomes a single space.
                                    if(tempString == null)
                                    {
                                        tempString = " ";
                                    }

									tempString = tempString.trim();
									xml_data.write( tempString );
								}
								else if (tableName.equals("CollectData"))
								{
									// CollectData column 10 is always written as false; in
									// synchMO's select, that position is 'false' AS ACTIVE.
									if(i==10)
									{
										tempString = "false";
										xml_data.write( tempString );
									}
									else{
											xml_data.write( escapeQuotes(tempString) );
									}
								}
								else if(("AM_APACHE_CONFIG".equalsIgnoreCase(tableName) && i == 4) || ("AM_RESOURCECONFIG".equalsIgnoreCase(tableName) && i == 3)) {
									// These configuration columns are always sent as empty
									// strings.
									xml_data.write("");
								}
								else
								{
									if(tempString == null)
									{
										String empStr = "";
										xml_data.write(empStr );
									}
									else{
										// A CLOB password column of an AM_ARGS_ table is blanked
										// when the local database is MSSQL.
										if(tableName.toUpperCase().startsWith("AM_ARGS_") && DBQueryUtil.getDBType().equals("mssql") && colType[i - 1] == 2005 && NewMonitorUtil.isPasswordColumn(tableName, (String) cols.get(i - 1))) {
											tempString = "";
										}
										// Bare API keys, and ExternalDeviceDetails values already
										// escaped above, skip quote doubling.
										boolean unquotedKey = (checkToRemoveSingleQuote || "AM_MAS_SERVER_EXT".equals(tableName)) && cols.get(i-1).equals("APIKEY");
										if(!unquotedKey && !tableName.equalsIgnoreCase("ExternalDeviceDetails")) {
											tempString = escapeQuotes(tempString);
										}
										xml_data.write(tempString );
									}
								}	
                            }
                            else
                            {
                            	// Cleaning path: null becomes empty, and SnmpInterface column 7
                            	// gets its quotes replaced by spaces and its lines joined.
                            	// Characters then pass through the filter below, and quotes are
                            	// doubled unless the value is written bare.
                            	String tmp = rs.getString(i);
                            	if (tmp == null) {
                            		tmp = "";
                            	}
								if ((tableName.equals ("SnmpInterface") && (i == 7)))
								{
									if(tmp.indexOf("'")!=-1)
									{
										tmp = FormatUtil.findReplace(tmp, "'", " ");
									}
									if(tmp.indexOf("\n")!=-1)
									{
										String temptokenString = "";
										StringTokenizer token = new StringTokenizer(tmp,"\n");										
										while ( token.hasMoreTokens() )
										{
											String temptoketString = token.nextToken();
											temptoketString = temptoketString.trim(); // trim each line
											temptokenString = temptokenString + " " + temptoketString;
										}
										tmp = temptokenString;
									}
								}
								StringBuffer tmpsb = new StringBuffer();
								for(int k=0;k<tmp.length();++k)
								{
									// Characters for which Character.isIdentifierIgnorable is true
									// are dropped, such as NUL and most other control characters;
									// tab and newline are kept.
									if(!Character.isIdentifierIgnorable(tmp.charAt(k)))
									{
										tmpsb.append(tmp.charAt(k));
									}
								}
								String value = tmpsb.toString();
								if(!(checkToRemoveSingleQuote && (cols.get(i-1).equals("APIKEY") || cols.get(i-1).equals("PASSWORD"))) && !("AM_MAS_SERVER_EXT".equals(tableName) && cols.get(i-1).equals("APIKEY"))) {
									value = escapeQuotes(value);
								}
								xml_data.write(value);
							}
                            // The closing quote mirrors the opening one, so bare API keys and
                            // passwords get neither.
                            if(checkToRemoveSingleQuote && (cols.get(i-1).equals("APIKEY") || cols.get(i-1).equals("PASSWORD") ) ) {

							} else if("AM_MAS_SERVER_EXT".equals(tableName) && cols.get(i-1).equals("APIKEY")) {
                            } else {
                                xml_data.write( "'" );
                            }
						} else
						xml_data.write(rs.getString(i) == null ?
						((tableName.equals("AM_HOLISTICAPPLICATION"))?
						rs.getString(i-1):(("AM_RESOURCECONFIG".equalsIgnoreCase(tableName)? "''" : "-1"))) :
							// AM_RCAMAPPER parent resource id is replaced by the given value
							((tableName.equals("AM_RCAMAPPER")) && (i == 1)) ?
								(arrayName == 8) ? "8" : (arrayName ==7) ? "7" : (arrayName == 9) ? "9" : rs.getString(i):
								// binary columns of these tables are written as empty strings
								((((tableName.toUpperCase().startsWith("AM_ARGS_") || tableName.toUpperCase().startsWith("AM_HOSTINFO") || "AM_RESOURCECONFIG".equalsIgnoreCase(tableName) || "HostDetails".equalsIgnoreCase(tableName) || "AM_APACHE_CONFIG".equalsIgnoreCase(tableName)) &&
								((colType[i - 1]  == java.sql.Types.BINARY) || (colType[i - 1]  == java.sql.Types.LONGVARBINARY))) ? "''" :
									(colType[i - 1]  == java.sql.Types.BIT) && "AM_APACHE_CONFIG".equalsIgnoreCase(tableName) ? "'"+rs.getString(i)+"'" : 
									((colType[i - 1]  == java.sql.Types.VARBINARY) && "HostDetails".equalsIgnoreCase(tableName)) ? "null" :
									(rs.getString(i)))));
						
							
						// Comma between values; the last value is followed by the row's closing
						// bracket.
						if (i < size) 
						{
							xml_data.write(",");
						}
					}
                }
                // Each statement ends with ");" and a newline, one statement per line, which
                // matches execQueries reading the MSSQL file line by line.
                xml_data.write(");\n");
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
		{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Doubles single quotes so the value can sit inside an SQL string literal; null stays null.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : FormatUtil.findReplace(value, "'", "''");
	}

	/**
	 * Stores the anomaly and RBM counts in the local AM_GLOBALCONFIG under ANOMALYCOUNT and
	 * RBMCOUNT, updating an existing row and inserting otherwise. The inserts give NAME and VALUE
	 * by position. Both lookups run before either write, and errors are printed.
	 */
	public static void insertAnomalyRBMCount(int anomalyCount, int rbmcount)
	{
		ResultSet rs=null;
		ResultSet rs1=null;
		try
		{
			String query = "select * from AM_GLOBALCONFIG where Name='ANOMALYCOUNT'";
			String query1 = "select * from AM_GLOBALCONFIG where Name='RBMCOUNT'";
			rs = AMConnectionPool.executeQueryStmt(query);
			rs1 = AMConnectionPool.executeQueryStmt(query1);

			String insertQuery=null;
			String insertQuery1=null;
			if(rs.next())
			{
				insertQuery = "update AM_GLOBALCONFIG set value="+anomalyCount+" where NAME='ANOMALYCOUNT'";
			}
			else
			{
				insertQuery = "INSERT INTO AM_GLOBALCONFIG values('ANOMALYCOUNT'," + anomalyCount +")";
			} 
			AMConnectionPool.executeUpdateStmt(insertQuery);

			if(rs1.next())
			{
				insertQuery1 = "update AM_GLOBALCONFIG set value="+rbmcount+" where NAME='RBMCOUNT'";
			}
			else
			{
				insertQuery1 = "INSERT INTO AM_GLOBALCONFIG values('RBMCOUNT'," + rbmcount +")";
			}
			AMConnectionPool.executeUpdateStmt(insertQuery1);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		finally
		{
			try
			{
				AMConnectionPool.closeStatement(rs);
			}
			catch (Exception e)
			{
			}
			try
			{
				AMConnectionPool.closeStatement(rs1);
			}
			catch (Exception e)
			{
			}			
		}
	}
    /**
     * Writes the quick-sync payload. Each step reads the admin's last id or time for one table
     * from algoInfo and writes newer rows to sw. Flags arrive as strings, and a missing flag
     * parses to false. isMODataSynched is set right after AM_ManagedObject is written, so
     * synchAMARGS can tell that resource rows went.
     */
    public static void fetchDataForQuickSynch(Writer sw, Map algoInfo) throws Exception{
        Map<String, Long> reSynchReportsTableDataMap = new HashMap<>();

        boolean tempSynchReportsNow = Boolean.parseBoolean((String) algoInfo.get("SynchReportsTableNow"));
        boolean doNormalSync = Boolean.parseBoolean((String) algoInfo.get("doNormalSync"));
        boolean newlyAdded = Boolean.parseBoolean((String) algoInfo.get("newlyAdded"));
        boolean fetchNow = Boolean.parseBoolean((String) algoInfo.get("fetchNow"));
        String alottedRangeForThisMAS = (String) algoInfo.get("alottedRangeForMas");
        String alertsOnly  = (String) algoInfo.get("alertsOnly");
        boolean isReportSyncEnabled = Boolean.parseBoolean((String)algoInfo.get("isReportSyncEnabled"));
        AMLog.logSyncDebug("quick sync : isReportSyncEnabled "+isReportSyncEnabled);
        // Tables to resync come as a comma- or space-separated list in "resynch-tables". Each
        // table's own entry must hold the number after which its rows are resent; otherwise
        // Long.parseLong throws out of the method.
        if(isReportSyncEnabled){
              String reSynchTableNames = (String) algoInfo.get("resynch-tables");
              if(reSynchTableNames!=null && !reSynchTableNames.toString().trim().equals("")){
                  StringTokenizer st = new StringTokenizer(reSynchTableNames, ", ");
                  while(st.hasMoreElements()){
                      String tname =(String) st.nextElement();
                      reSynchReportsTableDataMap.put(tname,Long.parseLong((String) algoInfo.get(tname)));
                  }
              }
        }
        // fetchNow also checks whether the admin's copy of this server's API key is current.
        if(fetchNow){
            doManagedServerAPIKeyCheck(sw,algoInfo);
        }
        //if time range info updated from admin server is available then sync reports data which the mas believes that admin doesn't have.
        if(!EnterpriseUtil.getDataArchiveInProgress() && reSynchReportsTableDataMap.size()>0 && isReportSyncEnabled) {
            reSynchReportsTableData(sw,reSynchReportsTableDataMap);
        }

        // Monitor and group definitions are sent unless the server is newly added and no normal
        // sync was requested.
        if(!newlyAdded || doNormalSync) {
            // AM_ARGS rows are sent only once the template ids have gone, which synchAMMO records
            // in a global flag.
            if(DBUtil.getGlobalConfigValueasBoolean("am.managed.server.template.Id.Synched")){
                synchAMARGS(sw);	//AM_ARGS sync
            }

            synchAMMO(sw,(String)algoInfo.get("AMMO_RESID"));   // AM_ManagedObject sync
        	isMODataSynched = true;
                               
            synchAMHA(sw, (String)algoInfo.get("AMMO_RESID"));

            synchAMHA_EXT(sw, (String)algoInfo.get("AMMO_RESID"));

            synchExtProdIntegTables(sw, (String)algoInfo.get("ExtDeviceRID"), (String)algoInfo.get("ExtInterfaceRID"));
        }

        AMLog.logSyncDebug("calling synch start for AM_Attributes*****************");
        syncAMAttributes(sw,(String)algoInfo.get("AM_AttrID"),tempSynchReportsNow, alottedRangeForThisMAS);   //AM_Attributes sync
        AMLog.logSyncDebug("calling synch end for AM_Attributes*****************");

        // Each following call gets the admin's max id or mod time for one table, and only rows
        // above it are written.
        synchMO(sw, (String)algoInfo.get("AMMO_RESID"));	//MO Class Table values sync
        synchExtDeviceAssociatedMonitorsTable(sw, (String)algoInfo.get("AssociatedModTime"));
        String maxResTypeId = (String)algoInfo.get("AMMO_RESTYPEID");
        syncAMManagedResourceTypeTable(sw,maxResTypeId);          //AM_ManagedResourceType table sync
        synchDiscoveryDetails(sw, (String)algoInfo.get("DISCOVERYID"));
        synchDiscoveryScanDetails(sw, (String)algoInfo.get("SCANDISCOVERYID"));
        synchADMDiscoveryInfoTable(sw, (String)algoInfo.get("INFOID"));
        synchDiscoveryToCredentialMapping(sw, (String)algoInfo.get("DISCOVERYTOCREDID"));
        synchDiscoveredDevicesInfoDetails(sw, (String)algoInfo.get("DISCOVEREDDEVICESINFO_MODTIME"));
        synchDiscoveredServicesInfoDetails(sw, (String)algoInfo.get("SERVICE_RESID"));
        synchGMapCountry(sw, (String)algoInfo.get("LOCATION_ID"));
        synchGMapLocation(sw, (String)algoInfo.get("NEWLOCATION_ID"));

        AMLog.logSyncInfo("QuickSynch : calling synchAMMOParentChildMapper");
        // RCA and parent-child mappings switch to a full resend of this server's range when
        // reports are forced or the server is new.
        synchRCA(sw, (String)algoInfo.get("AMMO_RESID"), tempSynchReportsNow, alottedRangeForThisMAS, newlyAdded);
        synchAMMOParentChildMapper(sw,(String)algoInfo.get("AMPARENTCHILD_RELID"), tempSynchReportsNow,alottedRangeForThisMAS, newlyAdded);
        syncRBMAgentData(sw, (String)algoInfo.get("AMRBMAGENTDATA_AGENTID"));
        syncRUMAgentData(sw, (String)algoInfo.get("AMRUMAGENTDATA_AGENTID"));
        syncRUMAgentMETRACKData(sw, (String)algoInfo.get("RUMAGENTMETRACKDATA_AGENTID"));
        syncEUMAgentMETRACKData(sw, (String)algoInfo.get("EUMAGENTMETRACKDATA_AGENTID"));
        synchMLAnomaly(sw,(String) algoInfo.get("AM_ML_ANOMALY_ID"));
        syncEUMAgentResourceData(sw,(String)algoInfo.get("AM_RESOURCE_AGENT_MAPPING_RELID"));
        syncEUMParentChildMappingData(sw, (String)algoInfo.get("AM_EUM_PARENTCHILD_MAPPING_RELID"));
        synchAnnotations(sw,(String)algoInfo.get("AnnotationModTime"));
        syncCAMData(sw, (String)algoInfo.get("Cam_AttrID"), (String)algoInfo.get("Cam_GroupID"), (String)algoInfo.get("Cam_ScreenID"));
        syncXenResourcePoolData(sw, (String)algoInfo.get("AM_RESOURCEPOOL_ARGS"));

        AMEventBuffer eventBuffer = AMEventBuffer.getInstance();
        AMLog.logSyncDebug("QuickSynch invoked in Managed Server: Event Push Status:" + eventBuffer.isEventSynchedInAdminServer() + "  \t  fetchNow: " + fetchNow);
        // Alerts and events go only while the event buffer has not yet reached the admin, or when
        // fetchNow asks for them.
        if(!(eventBuffer.isEventSynchedInAdminServer()) || fetchNow) {
            AMLog.logSyncDebug("QuickSynch: alertsOnly:" + alertsOnly + "  newlyAdded:" + newlyAdded + "   doNormalSync:" + doNormalSync + "   eventID:" + algoInfo.get("EventID"));
            // alertsOnly "true" overwrites: synchAlerts with true sends every alert, and
            // synchEvents with true starts at this server's range instead of the admin's last
            // event id.
            if(alertsOnly.equals("true")) {
                AMLog.logSyncDebug(" EE : QuickSynch : Overwriting alerts and events");
                synchAlerts(sw, "", true, (String)algoInfo.get("EventID"));
                synchEvents(sw, "", true, alottedRangeForThisMAS);
                AMLog.logSyncDebug(" EE : QuickSynch : Alerts and Events are overwritten completely");
            } else {
                // Events follow the same newly-added rule as the object tables; alerts are sent
                // from the admin's last mod time.
                if (!newlyAdded || doNormalSync) {
                    synchEvents(sw, (String) algoInfo.get("EventID"), tempSynchReportsNow, alottedRangeForThisMAS);
                }

                synchAlerts(sw, (String) algoInfo.get("AlertModTime"), tempSynchReportsNow, (String)algoInfo.get("EventID"));
            }
        }
        
        synchDiagnosticsAlert(sw,(String)algoInfo.get("DIAGNOSTICSALERT_TIME"));
        synchDiagnosticsEvent(sw,(String)algoInfo.get("DIAGNOSTICSEVENT_TIME"));
        synchDiagnosticsAnnotation(sw,(String)algoInfo.get("DIAGNOSTICSANNOTATION_TIME"));

        // The resynchers below drain lists kept in EnterpriseUtil. Keys ending in "disabled"
        // switch them off, so each runs when its key is false or missing, whatever the local
        // variable is called.
        boolean isEEAlertResyncherEnabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.alert.resyncher.enabled");
        if(isEEAlertResyncherEnabled){
            synchMissingMonitorAlert(sw);
        }
        
        boolean isEEAlertMisMatchCheckerDisabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.alert.mismatch.resyncher.disabled");
        if(!isEEAlertMisMatchCheckerDisabled){
            synchMisMatchAlert(sw);
        }
        
        boolean isEE_MOResyncherAndStrayMORemoverDisabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.alert.mo.resyncher.disabled");
        if(!isEE_MOResyncherAndStrayMORemoverDisabled) {
            synchMissingMO(sw);
        }
        
        boolean isEEParentChildMapperResyncEnabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.pcm.resyncher.disabled");
        if(!isEEParentChildMapperResyncEnabled) {
            synchParentChildMapper(sw);
        }

        boolean isMODowntimeDataResyncEnabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.downtimedata.resyncher.disabled");
        if(!isMODowntimeDataResyncEnabled) {
            syncMODowntimeData(sw);
        }

        boolean isAttributeIdResyncherEnabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.amattribute.resyncher.disabled");
        if(!isAttributeIdResyncherEnabled) {
            syncMissingAttributeId(sw);
        }

        boolean isExtAttributeIdResyncherEnabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.amattribute.ext.resyncher.disabled");
        if(!isExtAttributeIdResyncherEnabled) {
                syncMissingAttributeExtId(sw);
        }

        // With Constants.isIt360 set, a licensing class is loaded by name and a new instance is
        // created. On it, deleteCentralLicenseLock is called, or createCentralLicenseViolationLock
        // when the admin reports a violation.
        if(com.adventnet.appmanager.util.Constants.isIt360){
        boolean isCentralLicenseViolated = false;
        isCentralLicenseViolated = algoInfo.get("CENTRAL_LICENSE_VIOLATED")==null?isCentralLicenseViolated:Boolean.toString(true).equalsIgnoreCase((String)algoInfo.get("CENTRAL_LICENSE_VIOLATED"));
        Class cls = Class.forName("com.adventnet.it360.licensing.IT360LicenseUtil");
        Method meth = cls.getMethod("deleteCentralLicenseLock", null);
        if(isCentralLicenseViolated){
            meth = cls.getMethod("createCentralLicenseViolationLock", null);
        }
        Constructor ct = cls.getConstructor(null);
        Object inst = ct.newInstance(null);
        meth.invoke(inst, null);
        }

        // Tells the admin whether report data went with this sync.
        synchMasSynchUpdates(sw);

        // get admin server host name and SSL port sent by the admin server
        String adminServerName = (String) algoInfo.get("adminServerName");
        String adminSSLPort = (String) algoInfo.get("adminSSLPort");
        
        try {
            Properties props = EnterpriseUtil.getAMServerProperties();
            // get admin host name and SSL port stored in the server properties
            String adminHostNameInProb= (String)props.get("am.adminserver.host");
            String adminSSLPortInProb= (String)props.get("am.adminserver.port");           
            
            // get SSO host name and port stored in the server properties
            String ssoHostInProb= (String)props.get("am.sso.host");
            String ssoPortInProb= (String)props.get("am.sso.port");
            String sssoEnabledInProb = (String)props.get("am.sso.enabled"); // is sso enabled or not
                                                
            // The admin's host and SSL port replace the stored values when given, not "N.A" and
            // different, compared case-insensitively. The same values update the SSO host and port
            // when SSO is enabled. A missing stored property throws into the catch, which only
            // logs.
            if(adminServerName !=null && !adminServerName.equalsIgnoreCase("N.A") && !adminHostNameInProb.equalsIgnoreCase(adminServerName)){
                // update admin server host name
                EnterpriseUtil.setAMServerProperties("am.adminserver.host", adminServerName);
                EnterpriseUtil.setAdminServerHost(adminServerName);                
            }
            if(adminSSLPort !=null && !adminSSLPort.equalsIgnoreCase("N.A") && !adminSSLPortInProb.equalsIgnoreCase(adminSSLPort) ){
                // update admin server SSL port
                EnterpriseUtil.setAMServerProperties("am.adminserver.port", adminSSLPort);
                EnterpriseUtil.setAdminServerPort(adminSSLPort);
                
            }
            if("true".equalsIgnoreCase(sssoEnabledInProb)){
                // change admin host name and port in sso if admin host name and port is changed
                if( adminServerName !=null && !adminServerName.equalsIgnoreCase("N.A") &&  !ssoHostInProb.equalsIgnoreCase(adminServerName)){
                    // update SSO host
                    EnterpriseUtil.setAMServerProperties("am.sso.host", adminServerName);
                }
                if( adminSSLPort !=null && !adminSSLPort.equalsIgnoreCase("N.A")  &&   !ssoPortInProb.equalsIgnoreCase(adminSSLPort)){
                    // update SSO port
                    EnterpriseUtil.setAMServerProperties("am.sso.port", adminSSLPort);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug("Exception while updating admin server details in MAS (Quick Sync) || adminServerNameFromAdmin"+adminServerName+
                    "|| adminSSLPortFromAdmin : "+adminSSLPort+" || Error Message : "+e.getMessage()
                    );
        }

        synchWlsDisableStats(sw, (String)algoInfo.get("SYNCH_WLS_DISABLE_STATS"));

        }

    private static void synchMonitor(Writer sw,String allocatedMinRange,Boolean fetchNow, String monitorCheck,Map algoInfo){
        try{
            int allocatedMin = Integer.parseInt(allocatedMinRange);
            int allocatedMaxRange = allocatedMin+Constants.RANGE;
            AMLog.logSyncDebug("Class: CommDBUtil: Method : synchDeletedMonitor : fetchNow " + fetchNow+" monitorCheck "+monitorCheck);
               /* delete the monitors reported by the admin server that are not present here,
                then sync the missing monitor data */
                 String resIDs = toIdList((String)algoInfo.get("AMMO_ALL_RESID"));
                 ArrayList<String> finalResIdList = new ArrayList<String>();
                 String resourceIdQuery = "select RESOURCEID from AM_ManagedObject m,AM_ManagedResourceType t  where (m.RESOURCEID >= "+allocatedMin+"  AND m.RESOURCEID < "+allocatedMaxRange+") and m.RESOURCEID in ("+resIDs+") and m.TYPE=t.RESOURCETYPE";
                 ArrayList<String> resourceIdList     = DBUtil.getAllValues(resourceIdQuery,"RESOURCEID");
                 if(resourceIdList!=null && resourceIdList.size()>0){
                     List<String> resIdFromAdmin = EnterpriseUtil.convertStringToList(resIDs);
                     for(String obj:resIdFromAdmin){
                         if(!resourceIdList.contains(obj)){
                             finalResIdList.add(obj);
                         }
                     }
                     if(finalResIdList!=null && finalResIdList.size()>0){
                         String[] resIdArr = new String[finalResIdList.size()];
                         resIdArr = finalResIdList.toArray(resIdArr);
                         EnterpriseUtil.deleteUnknowMonitorOrGroup(resIdArr);
                     }
                 }
                synchMissingMonitor(sw,resIDs);
        }catch(Exception ex){
            AMLog.logSyncDebug("Class: CommDBUtil: Method : synchDeletedMonitor : Problem occurs while sync deleted monitor"+ex.getMessage());
            ex.printStackTrace();
        } 
    }
    
    private static String toIdList(String ids) {
        if (ids == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            String trimmed = id.trim();
            if (trimmed.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(Long.parseLong(trimmed));
        }
        return sb.toString();
    }

    private static void synchMissingMonitor(Writer sw,String resourceAvailInAdmin) throws Exception{
        resourceAvailInAdmin = toIdList(resourceAvailInAdmin);
        AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor : Resource Ids from admin = "+resourceAvailInAdmin);
        String parentchildMapperEntryQuery=null;
        List<String> monitorIdList = new ArrayList<String>();
        List<String> groupIdList = new ArrayList<String>();
        String managedObjectQuery="select m.RESOURCEID,m.TYPE from AM_ManagedObject m,AM_ManagedResourceType t where m.RESOURCEID not in ("+resourceAvailInAdmin+") and m.TYPE=t.RESOURCETYPE";
        ResultSet resultSet = null;
        try{
            resultSet = AMConnectionPool.executeQueryStmt(managedObjectQuery);
            while(resultSet.next()){
                if("HAI".equalsIgnoreCase(resultSet.getString("TYPE"))){
                    groupIdList.add(""+resultSet.getLong("RESOURCEID"));
                }else{
                    monitorIdList.add(""+resultSet.getLong("RESOURCEID"));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(resultSet);
        }
        AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :MonitorList = "+monitorIdList.toString()+" GroupList "+groupIdList.toString());
        if(monitorIdList.size()>0){
            long t = System.currentTimeMillis();
            AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :Missing monitor query forming started at "+ System.currentTimeMillis() +" ms :: MonitorList = "+monitorIdList.toString());
            String resId = EnterpriseUtil.convertListToBuffer(monitorIdList);
            String managedObjectInsertQuery="select * from AM_ManagedObject where RESOURCEID in ("+resId+")";
            writeSQL(managedObjectInsertQuery,sw,"AM_ManagedObject");
            List<String> idList = new ArrayList<String>();
            int count = 0;
            while(monitorIdList.size()>0 && count<=5) { //parent/child mapper entries may form cycles, so the walk stops after a few levels
                resId = EnterpriseUtil.convertListToBuffer(monitorIdList);
                idList = DBUtil.getAllLongValues("select DISTINCT PARENTID from AM_PARENTCHILDMAPPER where PARENTID in ("+resId+") and PARENTID <> CHILDID","PARENTID");
                if(idList.size()>0){
                    String idArr = EnterpriseUtil.convertListToBuffer(idList);
                    parentchildMapperEntryQuery="select * from AM_PARENTCHILDMAPPER where PARENTID in ("+idArr+")";
                    writeSQL(parentchildMapperEntryQuery,sw,"AM_PARENTCHILDMAPPER");
                    idList.clear();
                    idList = DBUtil.getAllLongValues("select DISTINCT CHILDID from AM_PARENTCHILDMAPPER where PARENTID in ("+idArr+") and PARENTID <> CHILDID","CHILDID");
                    if(idList.size()>0){
                        String childArr = EnterpriseUtil.convertListToBuffer(idList);
                        managedObjectInsertQuery="select * from AM_ManagedObject where RESOURCEID in ("+childArr+")";
                        writeSQL(managedObjectInsertQuery,sw,"AM_ManagedObject");
                    }
                }
                monitorIdList.clear();
                monitorIdList = idList;
                idList = new ArrayList<String>();
                count++;
            }
            AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :Missing monitor query forming done after "+ ( System.currentTimeMillis() - t) +" ms");
        } 
        if(groupIdList.size()>0){ 
            long t = System.currentTimeMillis();
            AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :Missing Group query forming started at "+ System.currentTimeMillis() +" ms :: groupIdList = "+groupIdList.toString());
            String grpResId = EnterpriseUtil.convertListToBuffer(groupIdList);
            String managedObjectInsertQuery="select * from AM_ManagedObject where RESOURCEID in ("+grpResId+")";
            writeSQL(managedObjectInsertQuery,sw,"AM_ManagedObject");
            parentchildMapperEntryQuery="select * from AM_PARENTCHILDMAPPER where PARENTID in ("+grpResId+")";
            writeSQL(parentchildMapperEntryQuery,sw,"AM_PARENTCHILDMAPPER");
            AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :Missing Group query forming done after "+ ( System.currentTimeMillis() - t) +" ms");
        }
    }
    
       
    /**
     * Writes a delete and a fresh insert of this server's MAS_SYNCH_UPDATES row. The flag is true
     * when report data is due with no archiving running, or when the daily report is due. Because
     * && binds tighter than ||, a pending daily report sets it even during archiving.
     */
    static private void synchMasSynchUpdates(Writer sw) throws SQLException,
            IOException {
        boolean dataSynched = !EnterpriseUtil.getDataArchiveInProgress() && EnterpriseUtil.getSynchReportsDataNow()
                || EnterpriseUtil.getSynchDailyReport();
        String synchInsertQuery = new StringBuilder("insert into MAS_SYNCH_UPDATES values(").append(EnterpriseUtil.getManagedServerIndex()).append(",'").append(dataSynched).append("');").toString();
        sw.write(new StringBuilder("delete from MAS_SYNCH_UPDATES where MAS_ID=").append(EnterpriseUtil.getManagedServerIndex()).append(";").toString());
        sw.write("\n");
        sw.write(synchInsertQuery);
        sw.write("\n");
    }
    
    /**
     * Sends AM_RESOURCECONFIG rows above the given id. A null id sends nothing, and errors are
     * only logged; the two methods below follow the same rule for their tables.
     */
    static private void synchAmResourceConfig(Writer writer, Long resourceId) {
        if(resourceId == null) {
            return;
        }
        String sql = "select * from AM_RESOURCECONFIG where RESOURCEID >"+resourceId;
        try {
            writeSQL(sql,writer,"AM_RESOURCECONFIG");
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug("CommDBUtil : synchAmResourceConfig : Exception "+e.getMessage());
        }
    }
    
    static private void synchAmResourceConfigExt(Writer writer, Long resourceId) {
        if(resourceId == null) {
            return;
        }
        String sql = "select * from AM_RESOURCECONFIG_EXT where RESOURCEID >"+resourceId;
        try {
            writeSQL(sql,writer,"AM_RESOURCECONFIG_EXT");
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug("CommDBUtil : synchAmResourceConfigExt : Exception "+e.getMessage());
        }
    }

        static private void synchAmApacheConfig(Writer writer, Long resourceId) {
        if(resourceId == null) {
            return;
        }
        String sql = "select * from AM_APACHE_CONFIG where RESID >"+resourceId;
        try {
            writeSQL(sql,writer,"AM_APACHE_CONFIG");
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug("CommDBUtil : synchAmApacheConfig : Exception "+e.getMessage());
        }
    }

    /**
     * Sends the PROMETHEUS integration row and the detail rows with repl and column lists, so the
     * admin's copies are replaced each time. Discovered monitors go only when a creation time is
     * given, and that time is parsed as a number first.
     */
    static private void synchPrometheusDetailsData(Writer writer, String time) {
        try {
            String integrationsTableSql = "SELECT ID, PRODUCT_NAME, PROTOCOL, HOST, PORT, STATUS, URL, USERNAME, LASTDC, POLLINGINTERVAL, BYPASSAUTH, MASID, ERRORMESSAGE, IS_REMOTE FROM AM_INTEGRATEDPRODUCTS WHERE PRODUCT_NAME = 'PROMETHEUS'";
            writeSQL(integrationsTableSql, writer, true, false, true, 0, "AM_INTEGRATEDPRODUCTS");
            String prometheusTableSql = "SELECT ID, MASID, DISPLAYNAME, DC_MODE, DISCOVER_OPTION, MO_DOWN_ACTION, AUTH_MODE FROM AM_PROMETHEUS_DETAILS";
            writeSQL(prometheusTableSql, writer, true, false, true, 0, "AM_PROMETHEUS_DETAILS");
            if(time != null) {
                String prometheusMonitorsTableSql = "SELECT * FROM AM_PROMETHEUS_DISCOVERED_MONITORS WHERE CREATIONTIME > " + AMSecurityUtil.parseLong(time) ;
                writeSQL(prometheusMonitorsTableSql, writer, "AM_PROMETHEUS_DISCOVERED_MONITORS");
            }
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug("CommDBUtil : synchPrometheusDetailsData : Exception : " + e.getMessage());
        }
    }

    //Writes the AM_WLS_DISABLE_STATS rows newer than the given resource id
    public static void synchWlsDisableStats(Writer writer, String resourceId) {
        if (resourceId == null) {
            return;
        }
        try {
            // A non-numeric id throws NumberFormatException, which the catch logs, and nothing is
            // written.
            Long resId = Long.parseLong(resourceId);
            String query = "SELECT * FROM AM_WLS_DISABLE_STATS WHERE RESOURCEID > " + resId;
            writeSQL(query, writer, "AM_WLS_DISABLE_STATS");
        } catch (Exception exception) {
            exception.printStackTrace();
            AMLog.logSyncDebug("CommDBUtil :: synchWlsDisableStats :: Exception occurred while trying to add Synch Queries for table AM_WLS_DISABLE_STATS :: Error message - " + exception.getMessage());
        }
    }

    /**
     * Entry point for both kinds of sync: it checks whether direct MSSQL copying applies, then
     * hands over to fetchDataForQuickSynch or writes the normal-sync payload. adminServerDbType is
     * set first, before any writeSQL call that encodes values with it.
     */
    public static void fetchDataForSynch(Writer sw, Map algoInfo) throws Exception {
        try {
            String adminDatabaseType = (String)algoInfo.get("dbtype");
            adminServerDbType = adminDatabaseType;
            String managedDatabaseType = System.getProperty("am.dbserver.type");

            // Direct copy needs MSSQL on both sides, the same database host and port, and
            // different database names.
            if ("mssql".equalsIgnoreCase(managedDatabaseType) && adminDatabaseType.equalsIgnoreCase(managedDatabaseType)) {
                String adminDatabaseName =  (String) algoInfo.get("adminDatabaseName");
                String adminDatabasePort =  (String) algoInfo.get("adminDatabasePort");
                String adminDatabaseHostName =  (String) algoInfo.get("adminDatabaseHostName");
                String adminHostName = (String) algoInfo.get("admin_host");

                String managedServerHostName = EnterpriseUtil.getAMServerProperties().getProperty("am.appmanager.hostname");
                String managedDatabaseName = AMAutomaticPortChanger.getDatabaseName();
                String managedDatabasePort = AMAutomaticPortChanger.getDBPort();
                String managedDatabaseHostName = AMAutomaticPortChanger.getHostName();

                AMLog.logSyncInfo("Enterprise : CommDBUtil :: fetchDataForSynch ::  isDirectMssqlSyncEnabled : " + isDirectMssqlSyncEnabled +" managedDatabasePort : " +managedDatabasePort+ "managedDatabaseHostName : " + managedDatabaseHostName+" adminDatabaseHostName :" + adminDatabaseHostName+" adminDatabasePort : "+adminDatabasePort+" adminHostName "+adminHostName+" managedServerHostName "+managedServerHostName);

                // A "localhost" database host only counts when the admin's application host equals
                // this server's, since "localhost" alone would match on any machine. The
                // !checkbothMssql terms make the check succeed only once per process.
                if (!"localhost".equalsIgnoreCase(adminDatabaseHostName) && adminDatabaseHostName.equalsIgnoreCase(managedDatabaseHostName) && adminDatabasePort.equalsIgnoreCase(managedDatabasePort) && !adminDatabaseName.equalsIgnoreCase(managedDatabaseName) && !checkbothMssql || "localhost".equalsIgnoreCase(adminDatabaseHostName) && adminDatabaseHostName.equalsIgnoreCase(managedDatabaseHostName) && adminDatabasePort.equalsIgnoreCase(managedDatabasePort) && !adminDatabaseName.equalsIgnoreCase(managedDatabaseName) && adminHostName.equalsIgnoreCase(managedServerHostName) && !checkbothMssql) {
                    checkbothMssql = true;
                    adminDbName = adminDatabaseName;
                    String value = null;
                    value = DBUtil.getGlobalConfigValue("am.enable.direct.mssql.sync");

                    if (value != null && value.equalsIgnoreCase("true")){
                        isDirectMssqlSyncEnabled = true;
                        isGroupRuleConfigured = isMonitorGroupRulesConfigured();
                           //we want the distributed master to be a part of direct sync list 
                           String masStartResId = EnterpriseUtil.getDistributedStartResourceId();
                           // This server's start resource id is appended once to the admin's comma
                           // list am.direct.mssql.sync.resid: "A,B" becomes "A,B,C", and an empty
                           // list becomes "C" with no leading comma.
                           StringBuilder directSyncId = new StringBuilder(getAAMGlobalConfigValue("am.direct.mssql.sync.resid"));
                           ArrayList<String> directSyncArr = new ArrayList<String>(Arrays.asList(directSyncId.toString().split(",")));
                           if(!directSyncArr.contains(masStartResId)) {
                              if(directSyncId.length() > 0) {
                                 directSyncId.append(",");
                              }
                              directSyncId.append(masStartResId);
                              insertOrUpdateAAMGlobalConfigValue("am.direct.mssql.sync.resid", directSyncId.toString());
                           }
                    }
                    AMLog.logSyncDebug("Enterprise : CommDBUtil :: fetchDataForSynch :: checkbothMssql : " + checkbothMssql + " isDirectMssqlSyncEnabled : " + isDirectMssqlSyncEnabled +" managedDatabasePort : " +managedDatabasePort+ "managedDatabaseHostName : " + managedDatabaseHostName+" adminDatabaseHostName :" + adminDatabaseHostName+" adminDatabasePort : "+adminDatabasePort);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug("Enterprise : CommDBUtil :: fetchDataForSynch :: Exception : " + e.getMessage());
        }

        // A quick sync returns here; everything below is the normal sync.
        boolean quickSynch = Boolean.parseBoolean((String) algoInfo.get("quickSynch"));
        if (quickSynch) {
            fetchDataForQuickSynch(sw, algoInfo);
            return;
        }
        AMLog.logSyncDebug("Normal Sync started");
        // firstTime, upgradeLicenseFromAdmin and isLicenseExtended depend only on whether the key
        // is present, not on its value.
        boolean firstTime = algoInfo.get("firstTime") != null;
        boolean upgradeLicenseFromAdmin = algoInfo.get("ugLe") != null;
        boolean isLicenseExtended = algoInfo.get("isLicenseExtended") != null;
        boolean newlyAdded = Boolean.parseBoolean((String) algoInfo.get("newlyAdded"));
        boolean tempSynchReportsNow = Boolean.parseBoolean((String) algoInfo.get("SynchReportsTableNow"));
        boolean doNormalSync = Boolean.parseBoolean((String) algoInfo.get("doNormalSync"));
        boolean isReportSyncEnabled = Boolean.parseBoolean((String) algoInfo.get("isReportSyncEnabled"));
        String alottedRangeForThisMAS = (String) algoInfo.get("alottedRangeForMas");
        AMLog.logSyncDebug("the alottedRangeForThisMAS:" + alottedRangeForThisMAS + " isReportSyncEnabled " + isReportSyncEnabled);
        String archivingtables = (String) algoInfo.get("archiving-tables");

        String acount = null;
        String rcount = null;
        if (algoInfo.get("ANOMALYCOUNT") != null) {
            acount = (String) algoInfo.get("ANOMALYCOUNT");
        }
        if (algoInfo.get("RBMCOUNT") != null){
          rcount = (String)algoInfo.get("RBMCOUNT");
        }

        // A newly added server must send its AM_ARGS rows again after its managed objects, so both
        // flags are reset for synchAMARGS.
        if (newlyAdded) {
            syncArgsData = true;
            isMODataSynched = false;
        }

        // Names of the archive tables the admin already has; they are compared in lower case when
        // deciding whether to write a create table.
        List admintableList = getTableList(archivingtables);
        String reSynchReportsTableNames = (String) algoInfo.get("resynch-tables");
        List<String> reSynchReportTableNamesList = new ArrayList<String>();
        if (isReportSyncEnabled && reSynchReportsTableNames != null && !reSynchReportsTableNames.trim().equals("")) {
            StringTokenizer st = new StringTokenizer(reSynchReportsTableNames, ", ");
            while (st.hasMoreElements()) {
                reSynchReportTableNamesList.add((String) st.nextElement());
            }
        }
        String alertsOnly = (String) algoInfo.get("alertsOnly");
        if (upgradeLicenseFromAdmin || tempSynchReportsNow) {
            //Fetch the latest license details from the Admin server in the background
            Thread th = new Thread() {
                @Override
                public void run() {
                    try {
                        if (isLicenseExtended) {
                            EnterpriseUtil.setIsLicenseExtended(true);
                        }
                        EnterpriseUtil.upgradeLicenseFromAdminServer();
                        EnterpriseUtil.getMasterLicenseFromAdminServer();
                        // Besides the license refresh, the thread marks this server's
                        // AM_MAS_SERVER license TRUE through the update-query file rather than
                        // running the update here.
                        String updateQuery = "update AM_MAS_SERVER set LICENSESTATUS='TRUE' where ALLOTED_GLOBAL_RANGE=" + EnterpriseUtil.getDistributedStartResourceId() + " and SERVERSTATUS=1";
                        EnterpriseUtil.addUpdateQueryToFile(updateQuery);
                        EnterpriseUtil.setUriCollectorAccess(true);
                        //We have to update the free edition details
                        FreeEditionDetails.getFreeEditionDetails().update();
                        FreeEditionDetails.setExtraMonitorsPage(true);
                             if(com.adventnet.appmanager.util.Constants.isIt360 && EnterpriseUtil.isManagedServer()){
                              try{
                                 AMLog.logSyncDebug("[IT360-LICENSING]UPDATING ADDONS");
                                 Class c = Class.forName("com.adventnet.it360.licensing.IT360LicenseUtil");
                                 Method meth = c.getMethod("addonActions");
                                 meth.invoke( new Object[0]);
                              }catch(Exception e){
                                 AMLog.logSyncDebug("[IT360-MSP-LICENSING]Problem occurs while updating and executing addons"+e);
                              }
                            }
                    } catch (Exception ee) {
                        AMLog.logSyncErr("Enterprise : Unable to upgrade license from Admin server during datacollection", ee);

                    }
                }
            };
            th.start();
        }
        //sync the license information for anomaly based alets and rbm data
        try{
        // Missing counts default to -1 for anomalies and 0 for RBM, and "unlimited" RBM becomes
        // -1, so ANOMALYCOUNT 5 with no RBMCOUNT stores (5, 0). Non-numeric values throw into the
        // catch, which logs.
        if (acount != null || rcount != null){
         if (acount == null)
           acount = "-1";
         if (rcount == null)
           rcount = "0";
         if ("unlimited".equalsIgnoreCase(rcount)) 
           rcount = "-1"; 
         insertAnomalyRBMCount(Integer.parseInt(acount), Integer.parseInt(rcount));
        }
       }catch(Exception ex){
         AMLog.logSyncErr(ex.getMessage(),ex);
       }
        try {
            // The admin's total ("adC") replaces the cached total when it differs; a missing or
            // bad value is logged.
            int currentTotal = EnterpriseUtil.getAdminServerMonitorsCountForManagedServerValidation();
            int totalFromAdmin = Integer.parseInt((String) algoInfo.get("adC"));
            if (currentTotal != totalFromAdmin) {
                EnterpriseUtil.setAdminServerMonitorsCountForManagedServerValidation(totalFromAdmin);
                EnterpriseUtil.setUriCollectorAccess(true);
            }
        } catch (Exception eee) {
            AMLog.logSyncErr("Enterprise : Admin Server total not passed properly to Managed Server", eee);
        }

        SynchHostInfo(sw, (String) algoInfo.get("AM_HOSTINFO"));
        syncMASDefaultMonitors(sw, (String) algoInfo.get("DefaultMonitorCount"), (String) algoInfo.get("serverID"));
        synchMO_DowntimeData(sw, (String) algoInfo.get("DowntimeData_DownTime"));
        syncHealthAlertData(sw, (String) algoInfo.get("DowntimeData_HealthAlertData"));
        AMLog.logSyncDebug("calling synch cam*****************");

        syncCAMReportsConfig(sw, (String) algoInfo.get("Cam_archiverID"));
        AMLog.logSyncDebug("EnterpriseUtil.getDataArchiveInProgress() ==>>> "+EnterpriseUtil.getDataArchiveInProgress() +" EnterpriseUtil.getSynchReportsDataNow() ===>>> "+ EnterpriseUtil.getSynchReportsDataNow() +" tempSynchReportsNow ==>>> " + tempSynchReportsNow+" NewlyAdded ===>>> "+newlyAdded);

        // Report history goes when data is due (no archive running, a last archived time given,
        // report sync on, not newly added) or when reports are forced with report sync on. In
        // either case a newly added server also needs doNormalSync.
        if (((!EnterpriseUtil.getDataArchiveInProgress() && EnterpriseUtil.getSynchReportsDataNow() && algoInfo.get("LastArchivedTime") != null && !newlyAdded && isReportSyncEnabled) || (tempSynchReportsNow && isReportSyncEnabled)) && (!newlyAdded || doNormalSync)) {
            syncAMMinMaxAvgData(sw, (String) algoInfo.get("LastArchivedTime"));
            AMLog.logSyncDebug("history archivaltime:" + algoInfo.get("HistoryData_ArchTime"));
            synchAMManagedObjectHistoryData(sw, (String) algoInfo.get("HistoryData_ArchTime"));
            syncEventHistoryData(sw, (String) algoInfo.get("EventHistoryData_ArchTime"));
            synchReportsTableData(sw, (String) algoInfo.get("ReportsLastArchivedTime"), admintableList, reSynchReportTableNamesList);
        }

        if (isReportSyncEnabled) {
            syncConfigurationData(sw, (String) algoInfo.get("AM_CONFIGURATION_INFO"));
            syncMySQLConfigurationData(sw, (String) algoInfo.get("AM_MYSQL_CONFIGURATION_INFO"));
        }
        // A new server sends its API key outright; others send it only when it differs from the
        // admin's copy.
        try {
            if (newlyAdded) {
                syncManagedAPIKey(sw);
            } else {
                doManagedServerAPIKeyCheck(sw, algoInfo);
            }
        } catch (Exception e) {
            AMLog.logSyncErr(e.getMessage(), e);
        }

        syncHostConfigurationData(sw, (String) algoInfo.get("AM_HOST_CONFIG_INFO"));
        // Yesterday's report data goes when the daily flag is set, a report time is given, the
        // server is not new and report sync is on.
        if (EnterpriseUtil.getSynchDailyReport() && (algoInfo.get("ReportsLastArchivedTime") != null) && !newlyAdded && isReportSyncEnabled) {
            sychDailyReportsTableData(sw, (String) algoInfo.get("ReportsLastArchivedTime"), admintableList, reSynchReportTableNamesList);
        }

        synchUnManagedTable(sw, (String) algoInfo.get("unManagedNodeCount"));

        synchMonitorTypesTable(sw, (String) algoInfo.get("RESTYPEID"));
        // The script resource mapper is sent whole, so only when reports are forced or the server
        // is new.
        if (tempSynchReportsNow || newlyAdded) {
            syncAMScriptResourceAttributesMapper(sw);
        }
        syncAMArchiverConfigTable(sw, (String) algoInfo.get("ARCHIVERATTRID"));
        syncArchiverConfigExtnTable(sw, (String) algoInfo.get("ARCHIVERRESID"));
        syncRBMData(sw, (String) algoInfo.get("AMRBMDATA_RESID"));
        syncEUMAgentDowntimeData(sw, (String) algoInfo.get("AM_EUMAGENT_DOWNTIMEDATA_RELID"));

        syncCustomFieldsResMapping(sw, (String) algoInfo.get("AM_MYFIELDS_ENTITYDATA_RELID"),
                (String) algoInfo.get("AM_MYFIELDS_LABELDATA_RELID"),
                (String) algoInfo.get("AM_MYFIELDS_LISTDATA_RELID"),
                (String) algoInfo.get("AM_MYFIELDS_TEXTDATA_RELID"));

        syncVMGuestOsMapppingTable(sw, (String) algoInfo.get("GUESTOSMAP_RESID"));

        syncEC2InstanceOsMapppingTable(sw, (String) algoInfo.get("EC2INSTANCEOSMAP_RESID"));

        synchAmResourceConfig(sw, AMSecurityUtil.parseLong((String) algoInfo.get("amResourceConfig"), false));
        synchAmResourceConfigExt(sw, AMSecurityUtil.parseLong((String) algoInfo.get("amResourceConfigExt"), false));
        synchAmApacheConfig(sw, AMSecurityUtil.parseLong((String) algoInfo.get("amApacheconfig"), false));
        synchExtProductTable(sw);
        
        synchPrometheusDetailsData(sw,(String) algoInfo.get("AM_PROMETHEUS_DISCOVERED_MONITORS_TIME"));
        // Probe service details are refreshed before AM_PROBE_MODULES is read.
        if(System.getProperty("useConsoleFilter", "false").equals("true") || com.adventnet.appmanager.util.Constants.isIt360) {
            com.adventnet.appmanager.util.Constants.updateServiceDetailsOfProbes();
        }
        String sql = "select * from AM_PROBE_MODULES";

        // Every AM_PROBE_MODULES row is sent with repl, replacing the admin's row for each module.
        writeSQL(sql,sw,true,false,false,0,"AM_PROBE_MODULES");
        AMLog.logSyncDebug("*************Synching updatequeries****************");

        AMLog.logSyncDebug("\t***************Completed synching**************");

        // The whole payload is logged through the writer's toString.
        AMLog.logSyncInfo(sw.toString());

        firstTimeSync = false;

    }


    /**
     * Removes everything the admin holds for one managed server: rows whose ids fall in [minId,
     * minId+Constants.RANGE), rows tagged with its index masId or its owner name minId/RANGE, its
     * global config keys and its cache entries. For minId = 3×RANGE the owner name is "3". Most
     * deletes are collected and run in one batch; a few run at once. Returns 1, or -404 when an
     * exception escapes.
     */
    public static int deleteAllData(int minId, int id) throws Exception {
        ArrayList<String> ps= new ArrayList<>();
        int masId;
        String ownerID;
        Connection con = null;
        AMLog.logSyncDebug("Deleting data");
        int range = Constants.RANGE;
        int maxId = minId + range;
        masId = EnterpriseUtil.getManagedServerIndex(minId);
        ownerID = ""+minId/Constants.RANGE;
        try
        {
            con = AMConnectionPool.getConnection();
            //deleting  data

            ps.add("delete from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE ="+minId);
            ps.add("delete from AM_MAS_SERVER_EXT where SERVERID="+masId);
            ps.add("delete from DIAGNOSTICSALERT where PROD_ID="+masId);
            // A joined delete removes HostDetails rows whose RESOURCENAME belongs to a managed
            // object in the range; PostgreSQL does the same through a subquery.
            String deleteHostDetailsQuery = "delete b FROM AM_ManagedObject a INNER JOIN HostDetails b ON a.RESOURCENAME = b.RESOURCENAME WHERE RESOURCEID>="+minId+ " AND RESOURCEID<"+ maxId ;
            if(DBQueryUtil.isPgsql()){
                deleteHostDetailsQuery= "DELETE FROM HostDetails where RESOURCENAME IN(select b.RESOURCENAME FROM AM_ManagedObject a INNER JOIN HostDetails b ON a.RESOURCENAME = b.RESOURCENAME WHERE RESOURCEID>="+minId+" AND RESOURCEID< "+maxId + ")";
            }
            ps.add(deleteHostDetailsQuery);
            // These global config keys and the sync key entry are removed immediately, not with
            // the batch.
            DBUtil.deleteGlobalConfigValue("am.mas.keySync."+id);
            DBUtil.deleteGlobalConfigValue("am.mas.synckey.inserted."+masId);
            DBUtil.deleteGlobalConfigValue("am.mas.synckey.created."+masId);
            com.adventnet.appmanager.util.Constants.getSyncKeyMap().remove(""+id);

            ps.add("delete from Node where OWNERNAME='"+ownerID+"'");
            ps.add("delete from IpAddress where OWNERNAME='"+ownerID+"'");
            ps.add("delete from InetService where OWNERNAME='"+ownerID+"'");
            ps.add("delete from SnmpNode where OWNERNAME='"+ownerID+"'");
            ps.add("delete from SnmpInterface where OWNERNAME='"+ownerID+"'");
            ps.add("delete from TopoObject where OWNERNAME='"+ownerID+"'");
            ps.add("delete from CollectData where WEBNMS='"+ownerID+"'");
            ps.add("delete from Network where OWNERNAME='"+ownerID+"'");
            ps.add("delete from ManagedObject where OWNERNAME='"+ownerID+"'");


            ps.add("delete from AM_HOLISTICAPPLICATION where HAID >="+minId+"  AND HAID <"+maxId);
            ps.add("delete from AM_HOLISTICAPPLICATION_EXT where RESOURCEID >="+minId+"  AND RESOURCEID <"+maxId);
            ps.add("delete from AM_PARENTCHILDMAPPER where PARENTID>="+minId+"  AND PARENTID <"+maxId);
            ps.add("delete from AM_PARENTCHILDMAPPER where CHILDID>="+minId+"  AND CHILDID <"+maxId);
            ps.add("delete from AM_ManagedObject where RESOURCEID>= "+minId+"  AND  RESOURCEID <"+maxId);
            ps.add("delete from AM_MinMaxAvgData where RESID>= "+minId+"  AND  RESID <"+maxId);
            ps.add("delete from AM_MO_DowntimeData where RESID>= "+minId+"  AND  RESID <"+maxId);
            ps.add("delete from AM_ManagedObjectHistoryData where RESID>= "+minId+"  AND  RESID <"+maxId);
            // These tables are cleared only when Constants.isIt360 is set.
            if(com.adventnet.appmanager.util.Constants.isIt360){
                ps.add("delete from AM_ManagedObjectData where RESID>= "+minId+"  AND  RESID <"+maxId);
                ps.add("delete from DIAGNOSTICSALERT where ID>= "+minId+"  AND  ID <"+maxId);
                ps.add("delete from DIAGNOSTICSEVENT where ID>= "+minId+"  AND  ID <"+maxId);
                ps.add("delete from DIAGNOSTICSANNOTATION where ALERT_ID>= "+minId+"  AND  ALERT_ID <"+maxId);
                //MapView
                AMLog.logSyncDebug(new StringBuffer("Deleting all the map related data in the range ").append(minId).append(" - ").append( maxId ).toString());
                ps.add("delete from MAPVIEWDEVICE where DEVICEID>= "+minId+" AND  DEVICEID <"+maxId);
                ps.add("delete from MAPVIEWLINK where SOURCE>="+minId+" AND  SOURCE <"+maxId+" OR DESTINATION>="+minId+" AND  DESTINATION <"+maxId);
            }

            ps.add("delete from AM_EventHistoryData where RESID>= "+minId+"  AND  RESID <"+maxId);
            ps.add("delete from Alert where SOURCE>="+minId+"  AND  SOURCE<"+maxId);
            ps.add("delete from Event where ID>="+minId+"  AND  ID <"+maxId);
            ps.add("delete from AM_RCAMAPPER where PARENTRESOURCEID >="+minId+"  AND PARENTRESOURCEID <"+maxId);
            ps.add("delete from AM_RCAMAPPER where CHILDRESOURCEID >="+minId+"  AND CHILDRESOURCEID <"+maxId);
            ps.add("delete from AM_RCARULESMAPPER where RESOURCEID>="+minId+"  AND RESOURCEID <"+maxId);
            ps.add("delete from AM_ATTRIBUTEACTIONMAPPER where ID>="+minId+"  AND  ID <"+maxId);
            ps.add("delete from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE ="+minId);
            ps.add("delete from AM_HOLISTICAPPLICATION_OWNERS where HAID>="+minId+"  AND HAID <"+maxId);
            ps.add("delete from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId);
            ps.add("delete from AM_ATTRIBUTES where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId);
            ps.add("delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId);
            ps.add("delete from AM_CAM_DC_GROUPS where GROUPID >="+minId+"  AND GROUPID <"+maxId);
            ps.add("delete from AM_CAM_SCREEN where SCREENID >="+minId+"  AND SCREENID <"+maxId);
            ps.add("delete from AM_CAM_SCREEN_ATTRIBUTE_MAPPING where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId);
            ps.add("delete from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId);
            ps.add("delete from AM_CAM_TABLE_COLUMN_MAPPER where TABLEATTRIBUTEID >="+minId+"  AND TABLEATTRIBUTEID<"+maxId);
            ps.add("delete from AM_ArchiverCAMConfig where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId);
            ps.add("delete from AM_GMapCountryResourceRel where ID >="+minId+"  AND ID <"+maxId);
            ps.add("delete from AM_GMapCountryCoord where ID>="+minId+" AND ID<"+maxId);
            // Resource types of this server's non-AM-created monitor types are removed, except for
            // subgroups NWD, EMO and SAN; PostgreSQL needs the USING form.
            String deletemanagedrestype = "delete AM_ManagedResourceType from AM_ManagedResourceType,AM_MONITOR_TYPES where AM_ManagedResourceType.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME and  AM_ManagedResourceType.SUBGROUP NOT IN('NWD','EMO','SAN') and AM_MONITOR_TYPES.TYPEID >="+minId+" AND AM_MONITOR_TYPES.TYPEID <"+maxId+" and AMCREATED='NO'";
            if(DBQueryUtil.isPgsql()){
                deletemanagedrestype = "delete from AM_ManagedResourceType using AM_MONITOR_TYPES where AM_ManagedResourceType.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME and  AM_ManagedResourceType.SUBGROUP NOT IN('NWD','EMO','SAN') and AM_MONITOR_TYPES.TYPEID >="+minId+" AND AM_MONITOR_TYPES.TYPEID <"+maxId+" and AMCREATED='NO'";
            }
            ps.add(deletemanagedrestype);

            ps.add("delete from AM_MONITOR_TYPES where MASID ="+masId+" and AMCREATED='NO'");

            ps.add("delete from AM_AssociatedExtDevices where RESID >="+minId+"  AND RESID <"+maxId);
            ps.add("delete from AM_INTEGRATEDPRODUCTS where MASID="+masId);

            // Prometheus
            ps.add("delete from AM_PROMETHEUS_DETAILS where MASID="+masId);
            ps.add("delete from AM_PROMETHEUS_DISCOVERED_MONITORS where MASID="+masId);


            ps.add("delete from AM_Script_Resource_Attributes_Mapper where RESOURCEID >="+minId+"  AND RESOURCEID <"+maxId);
            ps.add("delete from AM_ArchiverConfig where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId); // To delete the ArchiverConfig table config data.
            ps.add("delete from AM_ARCHIVERCONFIG_EXTN where RESOURCEID >="+minId+" AND RESOURCEID <"+maxId); // To delete the ArchiverConfig extn table config data.
            ps.add("delete from AM_ATTRIBUTESDEPENDENCY where PARENTID >="+minId+" AND PARENTID <"+maxId); // To delete the Attribute Dependency table config data while deleting all data.
            ps.add("delete from AM_WSM_Instance where ID >="+minId+" AND ID <"+maxId); // To delete the WSM Instance details.
            ps.add("delete from AM_PROBE_MODULES where MAS_ID='"+masId+"'");
            ps.add("delete from MAS_SYNCH_UPDATES where MAS_ID='"+masId+"'");
            ps.add("delete from AM_MAS_COMM_SYNCHDETAILS where SERVERID="+masId);

            ps.add("delete from AM_RBMAGENTDATA where AGENTID >="+minId+" AND AGENTID <"+maxId);
            ps.add("delete from AM_RESOURCE_AGENT_MAPPING where RESOURCEID >="+minId+" AND RESOURCEID <"+maxId);
            ps.add("delete from AM_EUMAGENT_DOWNTIMEDATA where AGENTID >="+minId+" AND AGENTID <"+maxId);
            ps.add("delete from AM_EUM_PARENTCHILD_MAPPING where PARENTID >="+minId+" AND PARENTID <"+maxId);
            ps.add("delete from  AM_HEALTH_ALERTDATA where RESID  >="+minId+" AND RESID  <"+maxId);
            ps.add("delete from  AM_CONFIGURATION_INFO where RESOURCEID   >="+minId+" AND RESOURCEID   <"+maxId);
            ps.add("delete from  AM_HOST_CONFIG_INFO where RESOURCEID   >="+minId+" AND RESOURCEID   <"+maxId);
            ps.add("delete from ExternalDeviceDetails where PRODUCTID >="+minId+" AND PRODUCTID <"+maxId);
            ps.add("delete from ExternalDeviceInterfaceDetails where PRODUCTID >="+minId+" AND PRODUCTID <"+maxId);
            if(OEMUtil.isRemove("enable.it360.synchTrafficData")){
	            ps.add("delete from NetflowRouters where PRODUCTID >="+minId+" AND PRODUCTID <"+maxId);
	            ps.add("delete from NetflowInterfaces where PRODUCTID >="+minId+" AND PRODUCTID <"+maxId);
            }
            ps.add("delete from  AM_RESOURCECONFIG where RESOURCEID   >="+minId+" AND RESOURCEID   <"+maxId);
            ps.add("delete from  AM_RESOURCECONFIG_EXT where RESOURCEID   >="+minId+" AND RESOURCEID   <"+maxId);

            // Apache health data
            ps.add(
                    "delete from  AM_APACHE_CONFIG where RESID   >="+minId+" AND RESID   <"+maxId);

            ps.add("DELETE FROM AM_WLS_DISABLE_STATS WHERE RESOURCEID >= "+minId+" AND RESOURCEID < "+maxId);

	    ps.add("delete from  AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER where ID   >="+minId+" AND ID   <"+maxId);
	    ps.add("delete from  APM_DOWNTIME where ID   >="+minId+" AND ID   <"+maxId);
		ps.add("delete from AM_MAS_SYNC_INFO where SERVERID ="+masId);

	    // An id of 0 leaves the native-monitor keys alone.
	    if (id != 0) {
            DBUtil.deleteGlobalConfigValue("am.diagnostics.mas.nativemonitors." + id);
            DBUtil.deleteGlobalConfigValue("am.diagnostics.mas.ids.nativemonitors." + id);
        }

	    // Alert entities are read before the batch deletes those rows, so each can still be
	    // removed from the event cache.
	    ResultSet alertRS = null;
	    try {
	    	alertRS = AMConnectionPool.executeQueryStmt("SELECT ENTITY FROM Alert WHERE SOURCE>="+minId+" AND  SOURCE<"+maxId);
	    	while(alertRS.next()) {
	    		String entity = alertRS.getString(1);
	    		com.adventnet.appmanager.fault.FaultUtil.deleteEventFromCache(entity);
	    	}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    } finally {
	      AMConnectionPool.closeStatement(alertRS);
	    }
            // Every archive table named in AM_ATTRIBUTES_EXT gets a delete for the range.
            try {
                String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 or REPORTS_ENABLED=1";
                ResultSet rs = AMConnectionPool.executeQueryStmt(sql);
                try {
                while (rs.next()) {
                    String tableName = com.adventnet.appmanager.util.AMSecurityUtil.matchTableNamePattern(rs.getString("ARCHIVEDDATA_TABLENAME"));
                    ps.add("delete from " + tableName + " where RESID >=" + minId + " AND RESID <" + maxId);
                }
                } finally {
                AMConnectionPool.closeStatement(rs); //added for closing Result set
                }

            } catch (Exception e) {
                AMLog.logSyncErr("Exception while querying Attributes_ext table", e);
            }

            // The args table of every configurable monitor type is cleared for the range; empty
            // names are skipped.
            try {
                List<String> confMonitorsList = ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes();

                if (confMonitorsList != null) {
                    for (String monitorType : confMonitorsList) {
                        String argsTableName = com.adventnet.appmanager.util.AMSecurityUtil.matchTableNamePattern(com.adventnet.appmanager.server.framework.NewMonitorUtil.getArgsTableName(monitorType));

                        if (argsTableName != null && !argsTableName.trim().equals("")) {
                            ps.add("delete from " + argsTableName + " where RESOURCEID >=" + minId + " AND RESOURCEID <" + maxId);
                        }

                    }
                }
            } catch (Exception e) {
                AMLog.logSyncErr("Exception while deleteing AM_ARGS table", e);
            }

            // Per-type archive tables AM_<TYPEID>_MinMaxAvgData are deleted one by one right away.
            // A failing delete, such as one for a table that was never created, is logged and the
            // loop continues.
            try {
                String sql = "select TYPEID from AM_MONITOR_TYPES where MASID=" + ownerID;
                ResultSet rs = AMConnectionPool.executeQueryStmt(sql);
                String tableName;
                String deleteQuery;
                try {
                while (rs.next()) {
                    int typeId = rs.getInt("TYPEID");
                    tableName = "AM_"+typeId+"_MinMaxAvgData";
                    deleteQuery = null;
                    try {
                        deleteQuery = "delete from "+tableName+" where RESID >="+minId+" AND RESID <"+maxId;
                        AMConnectionPool.executeUpdateStmt(deleteQuery);
                    }catch (Exception e){
                        AMLog.logSyncDebug("Query Failed : "+deleteQuery+" :  with message :"+e.getMessage());
                    }
                }
                } finally {
                AMConnectionPool.closeStatement(rs);
                }
		    }catch(Exception e){
                e.printStackTrace();
            }
            try {
                // The collected deletes run as one batch; a failure is printed and the cleanup
                // below still runs.
                AMBatchStmtExecutor.executeBatch(ps);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try{
                EnterpriseUtil.masIdsVsDispNames.remove(String.valueOf(minId));
            }
            catch(Exception eex){
                eex.printStackTrace();
            }
            try{
                EnterpriseUtil.managedServerIDList.remove(id);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            try {
                // An attribute sync started for this server is dropped by resetting the stored id
                // to -1.
                if (EnterpriseUtil.staticAttributeSyncInstiatedServerId == masId) {
                    EnterpriseUtil.staticAttributeSyncInstiatedServerId = -1;
                }
                if (EnterpriseUtil.staticAttributeExtSyncInstiatedServerId == masId) {
                    EnterpriseUtil.staticAttributeExtSyncInstiatedServerId = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // RCA is applied again to the monitors that remain.
            com.adventnet.appmanager.fault.FaultUtil.applyRCAForMonitorsSnapshot();
            return 1;
        }
        catch (Exception e)
        {
            AMLog.logSyncErr("Deletion Failed", e);
            return -404;
        }
    }

    /**
     * Removes a deleted probe's site mapping, sync details and communication details in one batch;
     * errors are logged.
     */
    public static void deleteMappingData(int masResId) {
        ArrayList<String> ps=new ArrayList<String>();
        try {
            AMLog.logSyncDebug("[ARWEN] Deleting SITETOMANAGEDSERVERMAPPING, DTSCHEDULE and COMM DETAILS for deleted probe: "+masResId);
            ps.add("delete from SITETOMANAGEDSERVERMAPPING where PROBEID=" + masResId);
            ps.add("delete from AM_MAS_SYNCHDETAILS where MASID=" + masResId);
            ps.add("delete from AM_MAS_COMM_DETAILS where MASID=" + masResId);
            AMBatchStmtExecutor.executeBatch(ps);
        } catch (Exception e) {
            AMLog.logSyncErr(e.getMessage(),e);
        }
    }

	/**
	 * Sends the network-object rows (ManagedObject, Node, IpAddress, InetService, SnmpNode,
	 * SnmpInterface, TopoObject, CollectData, Network, HostDetails) for managed objects above the
	 * admin's last resource id. OWNERNAME, or WEBNMS for CollectData, is replaced by this server's
	 * index, which deleteAllData later matches. All tables except HostDetails go with repl. If the
	 * id cannot be parsed, nothing is written.
	 */
	public static void synchMO(Writer writer,String resID)throws Exception{
		String ownerName = ""+EnterpriseUtil.getManagedServerIndex();
		Long resIDLong=null;
		try{
			resIDLong	= AMSecurityUtil.parseLong(resID);
		}
		catch(Exception e){
			e.printStackTrace();
			return;
		}
		// ManagedObject and SnmpNode are limited to the types in Constants.serverTypes.
		String mo_cols = " NAME,ManagedObject.DISPLAYNAME,PARENTKEY,ManagedObject.TYPE,MANAGED,STATUS,FAILURETHRESHOLD,FAILURECOUNT,POLLINTERVAL,STATUSCHANGETIME,STATUSUPDATETIME,TESTER,UCLASS,CLASSNAME,WEBNMS,'"+ownerName+"' as OWNERNAME,STATUSPOLLENABLED,ISCONTAINER,ISGROUP";
		String sql = "select "+mo_cols+" from ManagedObject,AM_ManagedObject where ManagedObject.NAME=AM_ManagedObject.RESOURCENAME AND AM_ManagedObject.TYPE=ManagedObject.TYPE AND AM_ManagedObject.RESOURCEID>"+resIDLong+" AND AM_ManagedObject.TYPE IN "+com.adventnet.appmanager.util.Constants.serverTypes;
		writeSQL(sql,writer,true,false,false,0,"ManagedObject");


		sql = "select Node.NAME,ISROUTER,'"+ownerName+"' as OWNERNAME from Node, AM_ManagedObject, ManagedObject where AM_ManagedObject.RESOURCENAME=Node.NAME AND ManagedObject.TYPE=AM_ManagedObject.TYPE AND ManagedObject.NAME=Node.NAME AND AM_ManagedObject.RESOURCEID>"+resIDLong;
		writeSQL(sql,writer,true,false,false,0,"Node");

		sql = "select  NAME,PARENTNODE,PARENTNET,'"+ownerName+"' as OWNERNAME from IpAddress, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=IpAddress.NAME  AND AM_ManagedObject.RESOURCEID>"+resIDLong;
		writeSQL(sql,writer,true,false,false,0,"IpAddress");

		sql = "select NAME,'"+ownerName+"' as OWNERNAME,INTERFACENAME,TARGETNAME,TARGETADDRESS,PORTNO,PROTOCOL,PROTOCOLVERSION,THRESHOLDNAME,APPLYTHRESHOLDOVER,TIMEOUT from InetService, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=InetService.NAME  AND AM_ManagedObject.RESOURCEID>"+resIDLong;
		writeSQL(sql,writer,true,false,false,0,"InetService");

		sql = "select NAME,HOSTNETMASK,SYSDESCR,SYSNAME,SYSOID,'"+ownerName+"' as OWNERNAME from SnmpNode, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=SnmpNode.NAME AND AM_ManagedObject.TYPE IN "+com.adventnet.appmanager.util.Constants.serverTypes+" AND AM_ManagedObject.RESOURCEID>"+resIDLong;
		writeSQL(sql,writer,true,false,false,0,"SnmpNode");

		sql = "select NAME,HOSTNETMASK,IFINDEX,PHYSMEDIA,PHYSADDR,IFSPEED,IFDESCR,SYSOID,'"+ownerName+"' as OWNERNAME from SnmpInterface, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=SnmpInterface.NAME  AND AM_ManagedObject.RESOURCEID>"+resIDLong;
		// SnmpInterface uses the onlyForEnterprise path, which strips control characters from its
		// text values.
		writeSQL(sql,writer,true,true,false,0,"SnmpInterface");

		sql = "select TopoObject.NAME,IPADDRESS,NETMASK,COMMUNITY,WRITECOMMUNITY,SNMPPORT,ISDHCP,BASEMIBS,'"+ownerName+"' as OWNERNAME,VERSION,USERNAME,CONTEXTNAME,ISSNMP,ISNODE,ISNETWORK,ISINTERFACE from TopoObject, AM_ManagedObject, ManagedObject where AM_ManagedObject.RESOURCENAME=TopoObject.NAME AND ManagedObject.NAME=TopoObject.NAME  AND ManagedObject.TYPE=AM_ManagedObject.TYPE AND AM_ManagedObject.RESOURCEID>"+resIDLong;
		writeSQL(sql,writer,true,false,false,0,"TopoObject");

		// CollectData goes with fixed values for the XML paths, ACTIVE and CONFIGURED.
		sql = "select CollectData.RESOURCENAME,CollectData.COMPONENTNAME, CollectData.DISPLAYNAME, CollectData.TARGETADDRESS, CollectData.RESOURCETYPE, CollectData.CONFIGCLASS, CollectData.DCCLASS, 'conf/application/' AS DCXMLNAME, 'conf/application/' AS DCDTDNAME, 'false' AS ACTIVE, CollectData.STOREDATA, 'false' AS CONFIGURED, CollectData.POLLINTERVAL, CollectData.APPLNDISCPORT,'"+ownerName+"' as WEBNMS  from CollectData, AM_ManagedObject, ManagedObject where AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME  AND ManagedObject.TYPE=AM_ManagedObject.TYPE AND ManagedObject.NAME=CollectData.RESOURCENAME AND AM_ManagedObject.RESOURCEID>"+resIDLong;
		writeSQL(sql,writer,true,false,false,0,"CollectData");

		sql = "select NAME,DISCOVER,DISCOVERYSTATUS,'"+ownerName+"' as OWNERNAME,PARENTNETWORK,PARENTNETMASK from Network, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=Network.NAME  AND AM_ManagedObject.RESOURCEID>"+resIDLong;
		writeSQL(sql,writer,true,false,false,0,"Network");
		
		// The first HostDetails sync sends every row above EnterpriseUtil.RANGE and then sets
		// am.hostdetails.synch.isfirst; later ones send only rows above the admin's last resource
		// id.
		boolean key= DBUtil.getGlobalConfigValueasBoolean("am.hostdetails.synch.isfirst");
		try{
			sql = "SELECT b.* FROM AM_ManagedObject a INNER JOIN HostDetails b ON a.RESOURCENAME = b.RESOURCENAME WHERE RESOURCEID >"+(key?resIDLong.longValue():EnterpriseUtil.RANGE);
			writeSQL(sql, writer, "HostDetails");
			if(!key){
				DBUtil.insertOrUpdateGlobalConfigValue("am.hostdetails.synch.isfirst","true");
			}
		}catch(Exception e){
			AMLog.logSyncErr("CommDBUtil :: synchMO() exception occurred while get HostDetails row ",e);
		}
	}

	/**
	 * The discovery and map tables below go incrementally through writeSimpleSQL: rows whose id or
	 * mod time is above the admin's value. AMSecurityUtil.parseLong gives a Long, so only a number
	 * is concatenated into the SQL.
	 */
	public static void synchDiscoveryDetails(Writer writer,String discID)throws Exception{
		String sql = "select * from DISCOVERYINFO where DISCOVERYID >"+AMSecurityUtil.parseLong(discID);
		writeSimpleSQL(sql,writer,"DISCOVERYINFO");
	}
	public static void synchDiscoveryScanDetails(Writer writer,String discID)throws Exception{
		String sql = "select * from DISCOVERYSCANDETAILS where DISCOVERYID >"+AMSecurityUtil.parseLong(discID);
		writeSimpleSQL(sql,writer,"DISCOVERYSCANDETAILS");
	}
	public static void synchADMDiscoveryInfoTable(Writer writer,String infoID)throws Exception{
		String sql = "select * from ADMDISCOVERYINFO where INFOID >"+AMSecurityUtil.parseLong(infoID);
		writeSimpleSQL(sql,writer,"ADMDISCOVERYINFO");
	}
	
	public static void synchDiscoveryToCredentialMapping(Writer writer,String connId)throws Exception{
		String sql = "select * from DISCOVERYTOCREDENTIALMAPPING where DISCOVERYID >"+AMSecurityUtil.parseLong(connId);
		writeSimpleSQL(sql,writer,"DISCOVERYTOCREDENTIALMAPPING");
	}
	public static void synchDiscoveredDevicesInfoDetails(Writer writer,String connId)throws Exception{
		String sql = "select * from DISCOVEREDDEVICESINFO where MODTIME >"+AMSecurityUtil.parseLong(connId);
		writeSimpleSQL(sql,writer,"DISCOVEREDDEVICESINFO");
	}
	public static void synchDiscoveredServicesInfoDetails(Writer writer,String connId)throws Exception{
		String sql = "select * from DISCOVEREDSERVICESINFO where SERVICE_RESID >"+AMSecurityUtil.parseLong(connId);
		writeSimpleSQL(sql,writer,"DISCOVEREDSERVICESINFO");
	}

	public static void synchGMapCountry(Writer writer,String mgID)throws Exception{
		String sql = "select * from AM_GMapCountryResourceRel where ID >"+AMSecurityUtil.parseLong(mgID);
		writeSimpleSQL(sql,writer,"AM_GMapCountryResourceRel");
	}
	
	public static void synchGMapLocation(Writer writer,String mgID)throws Exception{
		String sql = "select * from AM_GMapCountryCoord where ID >"+AMSecurityUtil.parseLong(mgID);
		writeSimpleSQL(sql,writer,"AM_GMapCountryCoord");
	}

	/**
	 * Same pattern, but an id that cannot be parsed ends the call without writing.
	 */
	private static void synchMLAnomaly( Writer sw, String mgID){
		Long mgIDLong = null;
		try{
			mgIDLong = AMSecurityUtil.parseLong(mgID);
		}
		catch(Exception e){
			e.printStackTrace();
			return;
		}
		String sql = "select * from AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER where ID >"+mgIDLong; 
		writeSimpleSQL(sql, sw, "AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER" );		
	}
	
	/**
	 * Sends AM_ManagedObject rows above the admin's last id. Until
	 * am.managed.server.template.Id.Synched is set, rows whose RESOURCEID is the TYPEID of an
	 * AM-created monitor type are included too. The flag is stored before the rows are written, so
	 * only the first such call adds them.
	 */
	public static void synchAMMO(Writer writer,String resID)throws Exception {
		Long resIDLong = AMSecurityUtil.parseLong(resID);
		String sql = "select * from AM_ManagedObject where RESOURCEID >"+resIDLong;
		if(!DBUtil.getGlobalConfigValueasBoolean("am.managed.server.template.Id.Synched")){
			sql="select * from AM_ManagedObject where (RESOURCEID >"+resIDLong+" or RESOURCEID in (select TYPEID from AM_MONITOR_TYPES where AMCREATED='YES'))";
			DBUtil.insertIntoGlobalConfig("am.managed.server.template.Id.Synched", "true");
		}
		writeSQL(sql,writer,"AM_ManagedObject");
	}

	/**
	 * Monitor-group definitions above the admin's last id, followed by their extension rows in
	 * synchAMHA_EXT.
	 */
	public static void synchAMHA(Writer writer,String resID)throws Exception {
		String sql = "select * from AM_HOLISTICAPPLICATION where HAID >"+AMSecurityUtil.parseLong(resID);
		writeSQL(sql,writer,"AM_HOLISTICAPPLICATION");
	}

	public static void synchAMHA_EXT(Writer writer,String resID)throws Exception {
		String sql = "select * from AM_HOLISTICAPPLICATION_EXT where RESOURCEID >"+AMSecurityUtil.parseLong(resID);
		writeSimpleSQL(sql,writer,"AM_HOLISTICAPPLICATION_EXT");
	}


	/**
	 * Every annotation of an entity is resent when any of its annotations changed after
	 * lastModTime, not only the changed ones.
	 */
	public static void synchAnnotations(Writer writer,String lastModTime) throws Exception
	{
		String sql="select * from ANNOTATION where ENTITY in (select distinct(ENTITY) from ANNOTATION where MODTIME >"+AMSecurityUtil.parseLong(lastModTime)+")";
		writeSQL(sql, writer, false, false, false, 0, "ANNOTATION");
	}

	/**
	 * External device rows go with repl and a column list; interface rows go with repl only.
	 */
	public static void synchExtProdIntegTables(Writer writer, String extDeviceRID, String extInterfaceRID ) throws Exception {

		String query1 = "select * from ExternalDeviceDetails where RID >"+AMSecurityUtil.parseLong(extDeviceRID);
		writeSQL(query1, writer, true,false,true,0,"ExternalDeviceDetails");

		String query2 = "select * from ExternalDeviceInterfaceDetails where RID >"+AMSecurityUtil.parseLong(extInterfaceRID);
		writeSQL(query2, writer, true,false,false,0,"ExternalDeviceInterfaceDetails");

	}


	/**
	 * Sends both traffic tables whole.
	 */
	public static void synchTrafficInfo( Writer writer) throws Exception
	{
		String query1 = "select * from NetflowRouters";
		writeSQL(query1, writer, "NetflowRouters");

		String query2 = "select * from NetflowInterfaces";
		writeSQL(query2, writer, "NetflowInterfaces");
	}
	
	/**
	 * Compares the admin's stored native-monitor count for this server with the current count. A
	 * different number writes an update, no stored value writes an insert, and an equal number
	 * writes nothing. The native ids are then queued the same way.
	 */
	public static void syncMASDefaultMonitors(Writer writer,String monitorCount, String serverId) throws Exception 
	{
		int count = com.adventnet.appmanager.util.Constants.getCurrentNativeMonitors();
		if(monitorCount!=null)
		{
			// A non-numeric monitorCount throws NumberFormatException out of the method.
			if(Integer.valueOf(monitorCount).intValue() != count)
			{
				writer.write("update AM_GLOBALCONFIG set VALUE='"+count+"' where name='am.diagnostics.mas.nativemonitors."+serverId+"';\n");
			}
		}
		else
		{
			writer.write("insert into AM_GLOBALCONFIG values ('am.diagnostics.mas.nativemonitors."+serverId+"','"+count+"');\n");
		}
		syncMASDefaultMonitorsId(monitorCount, serverId);
	}
	
	/**
	 * Queues an update or insert of am.diagnostics.mas.ids.nativemonitors.<serverId> to the
	 * update-query file. The value is the id list in ArrayList.toString form such as "[1, 2]", or
	 * "0" when there is no list. Update or insert follows the same monitorCount null test as the
	 * count.
	 */
	public static void syncMASDefaultMonitorsId(String monitorCount, String serverId)
	{
		try
		{
			ArrayList defaultId = com.adventnet.appmanager.util.Constants.getNative_ids();
			String name = "am.diagnostics.mas.ids.nativemonitors."+serverId;
			String value = "0";
			if(defaultId!=null)
			{
				value = defaultId.toString();
			}
			if(monitorCount!=null)
			{
				EnterpriseUtil.addUpdateQueryToFile("update AM_GLOBALCONFIG set VALUE=? where NAME=?", new String[]{value,name},new String[]{"string","string"});
			}
			else
			{
				EnterpriseUtil.addUpdateQueryToFile("insert into AM_GLOBALCONFIG values (?,?)", new String[]{name,value}, new String[]{"string","string"});
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Dependencies where either side is above the given value go with repl.
	 */
	public static void synchAttributesDependency(Writer writer,String alottedRangeForThisMAS)throws Exception {
		Long alottedRangeForThisMASLong = AMSecurityUtil.parseLong(alottedRangeForThisMAS);
		String sql = "select PARENTID,CHILDID from AM_ATTRIBUTESDEPENDENCY where PARENTID >"+alottedRangeForThisMASLong+ " or CHILDID >"+alottedRangeForThisMASLong;
		writeSQL(sql,writer,true, false,false,0,"AM_ATTRIBUTESDEPENDENCY");
	}

	public static void synchWSMInstance(Writer writer,String maxID) throws Exception{
		String sql = "select * from AM_WSM_Instance where ID > "+AMSecurityUtil.parseLong(maxID);
		writeSimpleSQL(sql,writer,"AM_WSM_Instance");
	}

	/**
	 * Sends parent-child mappings with a column list. Normally only mappings above the admin's
	 * last relationship id go. When reports are forced or the server is new, mappings above this
	 * server's range are resent with repl in pages of 200000. Parse failures end the call quietly;
	 * errors while paging are logged and rethrown.
	 */
	public static void synchAMMOParentChildMapper(Writer writer,String resID,boolean tempSynchReportsNow,String alottedRangeForThisMAS,boolean newlyAdded) throws Exception {
		AMLog.logSyncDebug("Synching parentchild mapper : the resid:"+resID);
		String sql = null;
	
		Long alottedRangeForThisMASLong = null;
		Long resIDLong =null;
		try{
			alottedRangeForThisMASLong	= AMSecurityUtil.parseLong(alottedRangeForThisMAS);
			resIDLong	= AMSecurityUtil.parseLong(resID);
		}
		catch(Exception e)
			{
			e.printStackTrace();
				return;
			}
		if (!tempSynchReportsNow && !newlyAdded)
		{
			sql = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+resIDLong;
			AMLog.logSyncDebug("the am_parentchildmapper query:"+sql);
			writeSQL(sql,writer,false,false,true,0,"AM_PARENTCHILDMAPPER");
		}
		else
		{
			try
			{
				String selectQuery = "select count(*) as COUNT from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+resIDLong;
				AMLog.logSyncDebug("the selectQuery:"+selectQuery);
				int totalCount = 0;
				ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
				if (rs.next())
				{
		
					totalCount = rs.getInt("COUNT");
				}
				AMConnectionPool.closeStatement(rs);
				int previousCount = 0;
				int limitCount = 200000;
				int temp = 0;
				
				AMLog.logSyncDebug("the previousCount:"+previousCount);
				AMLog.logSyncDebug("the totalCount:"+totalCount);
				
				// The first page is a top-200000 select, with no limit when the count is smaller;
				// later pages ask DBQueryUtil.getInBetweenValues for rows from offset
				// previousCount. With 450000 rows the offsets are 0, 200000 and 400000, and the
				// loop ends once previousCount reaches 600000.
				while (previousCount < totalCount)
				{
					if (temp == 0)
					{
						String sql1 = null;
						if(totalCount < limitCount)
						{
							 sql1 = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+alottedRangeForThisMASLong;
						}
						else
						{
							 sql1 = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+alottedRangeForThisMASLong;
							sql1 = DBQueryUtil.getTopNValues(sql1, "200000");
						}
						writeSQL(sql1, writer, true,false,true,0, "AM_PARENTCHILDMAPPER");
						temp = 1;
						previousCount += limitCount;
					}
					else
					{
						String sql2=null;	
						if(totalCount - previousCount < limitCount)
						{
						 sql2 = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+alottedRangeForThisMASLong;
						 sql2 = DBQueryUtil.getInBetweenValues(sql2, previousCount, totalCount, "AM_PARENTCHILDMAPPER.RELATIONSHIPID");
						 
						}
						else
						{
							sql2 = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+alottedRangeForThisMASLong;
							sql2 = DBQueryUtil.getInBetweenValues(sql2, previousCount, limitCount, "AM_PARENTCHILDMAPPER.RELATIONSHIPID");
						}
						writeSQL(sql2, writer, true,false,true,0, "AM_PARENTCHILDMAPPER");
						previousCount += limitCount;
						DBQueryUtil.getInBetweenValues(sql2, previousCount, limitCount, "AM_PARENTCHILDMAPPER.RELATIONSHIPID");
					}
				}
			}
			catch (Exception e)
			{
				AMLog.logSyncErr("Exception while synching parentchild mapper", e);
				throw e;
			}
		}
	}

	
	/**
	 * Sends RCA mapper rows whose parent id is 10 or less. Normally only rows with a child above
	 * the admin's last id go; when reports are forced or the server is new, rows with a child
	 * above this server's range go, with repl.
	 */
	public static void synchRCA(Writer writer,String resID,boolean tempSynchReportsNow,String alottedRangeForThisMAS,boolean newlyAdded) throws Exception {
		
	
		String sql = null;
		if(!tempSynchReportsNow && !newlyAdded){		
			sql = "select * FROM AM_RCAMAPPER where PARENTRESOURCEID <= 10 AND CHILDRESOURCEID > "+AMSecurityUtil.parseLong(resID);
			writeSQL(sql,writer,"AM_RCAMAPPER");
		}
		else{			
			sql = "select * FROM AM_RCAMAPPER where PARENTRESOURCEID <= 10 AND CHILDRESOURCEID > "+AMSecurityUtil.parseLong(alottedRangeForThisMAS);
			writeSQL(sql,writer,true,false,false,0,"AM_RCAMAPPER");
		}
	}

	/**
	 * Sends AM_ManagedObjectData rows collected after the given time in pages of 200000. The first
	 * page is a top-N select sized to the count; later pages come from offset previousCount, with
	 * COLLECTIONTIME as the paging column.
	 */
	public static void synchAMMOData(Writer writer,String latestCollectionTime) throws Exception {

		latestCollectionTime = String.valueOf(AMSecurityUtil.parseLong(latestCollectionTime));
		String selectQuery = "select count(*) as COUNT from AM_ManagedObjectData where COLLECTIONTIME >"+latestCollectionTime;
		int totalCount = 0;
		ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
		if (rs.next())
		{

			totalCount = rs.getInt("COUNT");
		}
		AMConnectionPool.closeStatement(rs);
		int previousCount = 0;
		int limitCount = 200000;
		int temp = 0;


		while (previousCount < totalCount)
		{
			if (temp == 0)
			{
				String sql=null;
				if(totalCount< limitCount)
				{
					 sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >"+latestCollectionTime;
					 sql =DBQueryUtil.getTopNValues(sql, totalCount);
				}
				else
				{
					sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >"+latestCollectionTime;
					sql = DBQueryUtil.getTopNValues(sql, "200000");
				}
				writeSimpleSQL(sql, writer, "AM_ManagedObjectData");
				temp = 1;
				previousCount += limitCount;
			}
			else
			{
				String sql=null;
				if(totalCount - previousCount < limitCount)
				{
				 sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >"+latestCollectionTime;
				sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount, "COLLECTIONTIME");
				}
				else
				{
					sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >"+latestCollectionTime;
					sql = DBQueryUtil.getInBetweenValues(sql, previousCount, limitCount, "COLLECTIONTIME");
				}
				writeSimpleSQL(sql, writer, "AM_ManagedObjectData");
				previousCount += limitCount;
			}

		}
	}
	
	/**
	 * Diagnostics rows newer than the time with ids of at least Constants.RANGE are sent with
	 * repl, so on MSSQL or PostgreSQL each is first deleted by ID. The two methods below do the
	 * same for their tables.
	 */
	private static void synchDiagnosticsAnnotation(Writer sw, String time) throws Exception{
		String sql ="select * from DIAGNOSTICSANNOTATION where TIME >"+AMSecurityUtil.parseLong(time) + " and ID >= "+Constants.RANGE;
		writeSQL(sql, sw, true, false, false, 0, "DIAGNOSTICSANNOTATION");
		
	}
	
	private static void synchDiagnosticsEvent(Writer sw, String time) throws Exception{
		String sql ="select * from DIAGNOSTICSEVENT where TIME >"+AMSecurityUtil.parseLong(time) + " and ID >= "+Constants.RANGE;
		writeSQL(sql, sw, true, false, false, 0, "DIAGNOSTICSEVENT");
		
	}
	private static void synchDiagnosticsAlert(Writer sw, String time) throws Exception{
		String sql ="select * from DIAGNOSTICSALERT where TIME >"+AMSecurityUtil.parseLong(time) + " and ID >= "+Constants.RANGE;
		writeSQL(sql, sw, true, false, false, 0, "DIAGNOSTICSALERT");
		
	}

// Method Type : Static methods
    
	private static void synchMissingMonitorAlert(Writer sw) throws Exception {
        // Writes every queued alert select from EnterpriseUtil's missing-alert list with repl,
        // preceded by a --dofullcacherefresh marker line; execQueries skips that line when running
        // MSSQL batches. The shared list is cleared only after all selects were written, so an
        // error leaves it for the next sync.
        try {
            List<String> queriesList = EnterpriseUtil.getMissingAlertMonitorResourceId();
            AMLog.logSyncDebug("CommDBUtil.synchMissingMonitorAlert(): missing alert to resync to admin server :"+queriesList.size());
            if (queriesList.size() > 0) {
                sw.write("--dofullcacherefresh" + "\n");
                for (String query : queriesList) {
                    writeSQL(query, sw, true, false, false, 0, "Alert");
                    AMLog.logSyncDebug("CommDBUtil.synchMissingMonitorAlert(): query " + query);
                }
                AMLog.logSyncDebug("CommDBUtil.synchMissingMonitorAlert(): work done hence clearing the list : size " + queriesList.size());
                EnterpriseUtil.getMissingAlertMonitorResourceId().clear();
                AMLog.logSyncDebug("CommDBUtil.synchMissingMonitorAlert(): MissingAlertMonitorResourceId is cleared : size : " + EnterpriseUtil.getMissingAlertMonitorResourceId().size());
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug ("CommDBUtil.synchMissingMonitorAlert(): Error " + e.getMessage());
        }
    }
	
	/**
	 * Writes report rows as inserts with every value in quotes and counts each line in
	 * noOfReportTablesDataQueriesWritten, so the report loops can stop at their limit. Quotes are
	 * doubled, so 5 and O'Neil give ('5','O''Neil'). Rows copied directly into the admin database
	 * do not add to the count, and a name failing the pattern check writes nothing.
	 */
	public static void writeReportsDataSQL(String sqlQuery,java.io.Writer writer, String tableName) throws SQLException, IOException {

        if (executeDirectMssqlToMssqlQuery(sqlQuery, tableName)) { // execute direct insert/update and return
            return;
        }
        ResultSetMetaData rsmd = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            AMLog.logSyncDebug("CommDBUtil.writeReportsDataSQL(): Reports Data SQL ======>>>> " + sqlQuery+" : "+tableName);
            rs = AMConnectionPool.executeQueryStmt(sqlQuery);
            rsmd = rs.getMetaData();

            int columnCount = rsmd.getColumnCount();

            String tableName_Verified = AMSecurityUtil.matchTableNamePattern(tableName);
            if(tableName_Verified == null) {
            	AMLog.debug("CommDBUtil.writeReportsDataSQL() :: Invalid Table name: "+tableName+". Hence skipping.");
            	return;
            }
            while (rs.next()) {
                StringBuilder insertQuery =new StringBuilder( "insert into ").append(tableName_Verified).append(" values(");
                String temp = "";
                for (int i = 1; i <= columnCount; i++) {

                    temp = rs.getString(i);
                    if (temp == null || temp.trim().equals("")) {
                        // empty values are written as -1
                        temp = "-1";
                    } else if (temp.indexOf("'") > -1) {
                        temp = temp.replace("'", "''");
                    }
                    insertQuery.append("'").append(temp).append("'");
                    if (i < columnCount) {

                        insertQuery.append(",");
                    }

                }

                insertQuery.append(");");
                writer.write(insertQuery.toString());
                writer.write("\n");
                noOfReportTablesDataQueriesWritten++;
            }
        } 
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
        	AMConnectionPool.closeStatement(rs);
        }

    }
	
/**
 * Same as synchMissingMonitorAlert, for the mismatched-alert selects queued in EnterpriseUtil.
 */
private static void synchMisMatchAlert(Writer sw) throws Exception {
        
        try {
            List<String> queriesList = EnterpriseUtil.getMisMatchAlertQueryList();
            AMLog.logSyncDebug("CommDBUtil.synchMisMatchAlert(): resync mismatch alerts to admin server :"+queriesList.toString());
            if (queriesList.size() > 0) {
                sw.write("--dofullcacherefresh" + "\n");
                for (String query : queriesList) {
                	writeSQL(query, sw, true, false, false, 0, "Alert");
                	AMLog.logSyncDebug("CommDBUtil.synchMisMatchAlert(): query " + query);
                }
                
                AMLog.logSyncDebug("CommDBUtil.synchMisMatchAlert(): work done hence clearing the list : size " + queriesList.size());
                EnterpriseUtil.getMisMatchAlertQueryList().clear();
                AMLog.logSyncDebug("CommDBUtil.synchMisMatchAlert(): MissingAlertMonitorResourceId is cleared : size : " + EnterpriseUtil.getMisMatchAlertQueryList().size());
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug ("CommDBUtil.synchMisMatchAlert(): Error " + e.getMessage());
        }
    }

    /**
     * Resends AM_ManagedObject rows for the ids queued in EnterpriseUtil's missing-MO list, then
     * clears the list; an error leaves the list for the next sync.
     */
    private static void synchMissingMO(Writer sw) throws Exception {
        
        try {
            List<String> missingMOList = EnterpriseUtil.getMissingMOList();
            AMLog.logSyncDebug("CommDBUtil.synchMissingMO(): resync mismatch MO to admin server :"+missingMOList.toString());
            if (missingMOList.size() > 0) {
                String resId = EnterpriseUtil.convertListToBuffer(missingMOList);
                String managedObjectInsertQuery = "select * from AM_ManagedObject where RESOURCEID in (" + resId + ")";
                writeSQL(managedObjectInsertQuery, sw, "AM_ManagedObject");
                AMLog.logSyncDebug("CommDBUtil.synchMissingMO(): work done hence removing the resyncResIdList from missingMOList");
                EnterpriseUtil.getMissingMOList().clear();
                AMLog.logSyncDebug("CommDBUtil.synchMissingMO(): missingMOList is cleared : size : " + EnterpriseUtil.getMissingMOList().size());
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug ("CommDBUtil.synchMissingMO(): Error " + e.getMessage());
        }
    }

    /**
     * Resends AM_PARENTCHILDMAPPER rows for the queued relationship ids, then clears the list.
     */
    private static void synchParentChildMapper(Writer sw) throws Exception {
        
        try {
            List<String> missingPCMList = EnterpriseUtil.getMissingPCMList();
            if (missingPCMList.size() > 0) {                
                AMLog.logSyncDebug("CommDBUtil.synchParentChildMapper(): resync mismatch pcm to admin server :"+missingPCMList.toString());
                String rId = EnterpriseUtil.convertListToBuffer(missingPCMList);
                    String pcmInsertQuery = "select * from AM_PARENTCHILDMAPPER where RELATIONSHIPID in (" + rId + ")";
                    writeSQL(pcmInsertQuery, sw, "AM_PARENTCHILDMAPPER");
                AMLog.logSyncDebug("CommDBUtil.synchParentChildMapper(): work done hence removing the PCMList from missingPCMList");
                EnterpriseUtil.getMissingPCMList().clear();
                AMLog.logSyncDebug("CommDBUtil.synchParentChildMapper(): missingPCMList is cleared : size : " + EnterpriseUtil.getMissingPCMList().size());
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug ("CommDBUtil.synchParentChildMapper(): Error " + e.getMessage());
        }
    }
    
    /**
     * This method is for doing the sync of the missed Downtime data.
     *
     * @param sw
     */
    private static void syncMODowntimeData(Writer sw) {


        try {
            List<String> MissedDowntimeDataList = EnterpriseUtil.getMissedDowntimeDataList();
            if (!MissedDowntimeDataList.isEmpty()) {
                String query = null;

                for (String ids : MissedDowntimeDataList) {
                    // Each list entry is already an SQL list of RESID_DOWNTIME keys. Rows match by
                    // joining the two columns with an underscore, so RESID 17 and DOWNTIME 1000
                    // give 17_1000. MSSQL builds that key with CONVERT and + instead of CONCAT.
                    query = "SELECT * FROM AM_MO_DowntimeData WHERE CONCAT(RESID,'_',DOWNTIME) IN (" + ids + ")";
                    if(DBQueryUtil.isMssql())                    
                    query = "SELECT * FROM AM_MO_DowntimeData WHERE CONVERT(nvarchar(50),RESID)+'_'+CONVERT(nvarchar(50),DOWNTIME) IN (" + ids + ")";
                    writeSQL(query, sw, "AM_MO_DowntimeData");
                    AMLog.logSyncDebug("CommDBUtil.syncMODowntimeData(): work done hence removing the DowntimeDataList from MODowntimeDataList");
                }
                EnterpriseUtil.getMissedDowntimeDataList().clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug("CommDBUtil :: syncMODowntimeData(): Error " + e.getMessage());
        }
    }

    /**
     * Sends AM_ATTRIBUTES rows for the queued attribute ids and clears the queue; errors leave it
     * in place.
     */
    private static void syncMissingAttributeId(Writer sw) {


        try {
            List<String> missedAttributeIdList = EnterpriseUtil.getMissingAttributeIdList();
            if (!missedAttributeIdList.isEmpty()) {
                AMLog.logSyncDebugExt("CommDBUtil.syncMissingAttributeId(): missing ids "+missedAttributeIdList.toString());
                String idsString = EnterpriseUtil.convertListToBuffer(missedAttributeIdList);
                String query = null;
                query = "select * from AM_ATTRIBUTES where ATTRIBUTEID IN (" + idsString + ")";
                writeSQL(query, sw, "AM_ATTRIBUTES");
                AMLog.logSyncDebugExt("CommDBUtil.syncMissingAttributeId(): work done, removing the missing ids from missedAttributeIdList");
                EnterpriseUtil.getMissingAttributeIdList().clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug("CommDBUtil :: syncMissingAttributeId(): Specific Error " + e.getMessage());
        }
    }

    /**
     * Same for AM_ATTRIBUTES_EXT, sent with repl.
     */
    private static void syncMissingAttributeExtId(Writer sw) {


        try {
            List<String> missedAttributeExtIdList = EnterpriseUtil.getMissingAttributeExtIdList();
            if (!missedAttributeExtIdList.isEmpty()) {
                AMLog.logSyncDebugExt("CommDBUtil.syncMissingAttributeExtId(): missing ids "+missedAttributeExtIdList.toString());
                String idsString = EnterpriseUtil.convertListToBuffer(missedAttributeExtIdList);
                String query = null;
                query = "select * from AM_ATTRIBUTES_EXT where ATTRIBUTEID IN (" + idsString + ")";
                writeSQL(query, sw, true, false, false, 0, "AM_ATTRIBUTES_EXT");
                AMLog.logSyncDebug("CommDBUtil.syncMissingAttributeExtId(): work done, removing the missing ids from missedAttributeExtIdList");
                EnterpriseUtil.getMissingAttributeExtIdList().clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug ("CommDBUtil :: syncMissingAttributeExtId(): Specific Error "+e.getMessage());
        }
    }

    // keeps the count of the number of entries written in the file.
    private static Integer noOfReportTablesDataQueriesWritten = 0; // No. of report table queries written for sync up to admin server
    /**
     * Shared by synchReportsTableData and reSynchReportsTableData so only one of them uses the
     * counter at a time; each sets it to 0 when it starts and when it finishes.
     */
    private static final Object REPORT_TABLES_DATA_SYNCH_LOCK = new Object();
    private static final int MAX_REPORT_TABLES_DATA_SYNCH_COUNT = 500000; // if more than these count then split the synchup process based on a fixed time stamp period
    private static final long REPORT_TABLES_CUSTOM_PERIOD =1*24*60*60*1000; // for 1 day

    
    /**
     * Sends report archive rows newer than lastArchivedTime for each archive table, writing create
     * table statements first for tables the admin lacks. Up to 500000 rows go in one window up to
     * now. Beyond that, rows go in one-day windows until the written count reaches 500000 or now
     * is reached, and setSynchReportsDataNow(true) asks for another round. AM_MinMaxAvgData and
     * tables under separate resync are skipped.
     */
    public static void synchReportsTableData(Writer writer, String lastArchivedTime, List admintableList, List<String> reSynchReportTableNamesList) {
    	 long startTime = Long.parseLong(lastArchivedTime) ;
    	 AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): START: lastArchivedTime="+lastArchivedTime+"   "+ new Date(startTime) );
         synchronized (REPORT_TABLES_DATA_SYNCH_LOCK) {
        	 noOfReportTablesDataQueriesWritten = 0;
	         Map<String, Integer> repTableMap = new HashMap<String, Integer>();
	     	 String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where (ISARCHIVEING=1 or REPORTS_ENABLED=1) and DATATABLE NOT IN ('AM_CONFIGURATION_INFO','AM_MYSQL_CONFIGURATION_INFO','AM_HOST_CONFIG_INFO')";
	     	 ResultSet rs=null;
	         try{  	
	         	 rs = AMConnectionPool.executeQueryStmt(sql);
	         	 long temp=0;
	     		if (Constants.LOWEST_TIME.equals(lastArchivedTime)) {
	     			// First time execution
	     			// get min archivedtime from AM_RESPONSETIME_MinMaxAvgData archive table
	     			ResultSet rs1 = null;
	     			try {
	     				rs1 = AMConnectionPool.executeQueryStmt(
	     						"select min(AM_RESPONSETIME_MinMaxAvgData.ARCHIVEDTIME) as ARCHIVEDTIME from AM_RESPONSETIME_MinMaxAvgData");
	     				if (rs1.next()) {
	     					temp = rs1.getLong("ARCHIVEDTIME");
	     					// The start is one millisecond before the oldest row, so the strict >
	     					// comparison still includes that row.
	     					if (temp > 0) {
	     						lastArchivedTime = Long.toString(temp - 1);
         						startTime = temp-1;
	     					}
	     				}
	     			} finally {
	     				AMConnectionPool.closeStatement(rs1);
	     			}
         		}
        		int totRepTablesDataCount = 0;
        		ResultSet rs1=null;
	         	while (rs.next()) {
	             	String repTableName = rs.getString("ARCHIVEDDATA_TABLENAME");
	             	
	             	String tableName_Verified = AMSecurityUtil.matchTableNamePattern(repTableName);
                    // A name failing the pattern check ends the whole method, not just this table.
                    if(tableName_Verified == null) {
                    	AMLog.debug("CommDBUtil.synchReportsTableData() :: Invalid Table name: "+repTableName+". Hence skipping.");
                    	return;
                    }
	             	 
	            	if (repTableName.equals("AM_MinMaxAvgData")) {
	            		 continue;
	            	}
	    	        if(reSynchReportTableNamesList.contains(repTableName)) {
	    	         	continue;	
	    	        }
	            	 
	         		try  {// To check the Table Exsitance
	    	       		// A count that fails, for instance on a missing table, is logged and the
	    	       		// table is left out.
	    	       		String selectQuery="select count(*) as COUNT from "+tableName_Verified+" where ARCHIVEDTIME >"+Long.parseLong(lastArchivedTime);
	    	         	int count =0;
	    	             rs1 = AMConnectionPool.executeQueryStmt(selectQuery);
	    	             if(rs1.next()) {
	    	            	 count=rs1.getInt("COUNT");
	    	            	 repTableMap.put(repTableName, count);
	    	            	 totRepTablesDataCount = totRepTablesDataCount + count;
	    	            	 //Logic to create Archived Table in admin server for which are there in real time server....
				             String query = null;
	    					 try {
	    	        		 // The admin list holds lower-case names. When the table is absent
	    	        		 // there, a create table with the fixed archive columns and a RESID
	    	        		 // index is written ahead of the rows.
	    	        		 if(!admintableList.contains(repTableName.toLowerCase())){  
	    	            		 query = "create table "+repTableName+" (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID));\n";
	    	            		 writer.write(query);
	    	            		 query = "CREATE INDEX " + repTableName + "_ndx" + " ON " + repTableName + " (RESID)" + ";\n";
	    	            		 writer.write(query);
	    	            		 AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): CREATING NEW TABLE "+repTableName);
   							     AMLog.debug("CommDBUtil : Creating Index for newly created archivedtables in admin server.."+repTableName);
	    	        		 	}
	    					 }catch (Exception exc) {
								 AMLog.fatal("Table creation failed for table "+repTableName+" with msg "+exc.getMessage() );
								 exc.printStackTrace();
							 }
	    	                
	    	             }
	    	         }catch (Exception e) {
	    	       		AMLog.fatal("Enterprise :  Table "+repTableName+" doen't Exist");
	    	         }
	            	finally{
	            		AMConnectionPool.closeStatement(rs1);
	            	}
	         	 } // end of while
	         	
	             AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): totRepTablesDataCount="+totRepTablesDataCount+"   noOfReportTablesDataQueriesWritten="+noOfReportTablesDataQueriesWritten);

	             String selectSql = null;
	             boolean customPeriodSynchUp = false;
	             // More rows than MAX_REPORT_TABLES_DATA_SYNCH_COUNT switch the send to day
	             // windows.
	             if(totRepTablesDataCount > MAX_REPORT_TABLES_DATA_SYNCH_COUNT)// if more than these count then split the synchup process based on a fixed time stamp period
	            	 customPeriodSynchUp = true;
	             
	             if (totRepTablesDataCount > 0) {
		             if(! customPeriodSynchUp) {
		             	// Single window: (lastArchivedTime, now] for each table with rows, after
		             	// which the report flag is cleared.
		             	long currentTime = System.currentTimeMillis();
		             	for (String repTableName : repTableMap.keySet()) {
		 					int repTableDataCount = repTableMap.get(repTableName);
		 					if (!repTableName.trim().equals("")) {
		 						if (repTableDataCount > 0) {
		     						
		                         	String tableName_Verified = AMSecurityUtil.matchTableNamePattern(repTableName);
		                            if(tableName_Verified == null) {
		                            	AMLog.debug("CommDBUtil.synchReportsTableData() :: Invalid Table name: "+repTableName+". Hence skipping.");
		                            	return;
		                            }
		                        	selectSql = "select * from "+tableName_Verified+" where ARCHIVEDTIME >" +lastArchivedTime+" and ARCHIVEDTIME <= "+currentTime;
		                        	
		                        	writeReportsDataSQL(selectSql, writer, repTableName);
		                    	} 
		                    }
		            	}
		            	EnterpriseUtil.setSynchReportsDataNow(false);
		                AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): starttime="+new Date(Long.parseLong(lastArchivedTime))+"     endtime="+new Date(currentTime)+"   No. of quereis written="+noOfReportTablesDataQueriesWritten);
		             }
		             else {// write queries based on fixed timestamp period basis upto MAX_REPORT_TABLES_DATA_SYNCH_COUNT records
		            	boolean currentTimeReached = false;
		            	long endTime = 0;
	
		            	 // Each window is (startTime, startTime + 1 day], cut off at now. The
		            	 // limit is checked before each window, so the last one can push the count
		            	 // past 500000. Starting 3 days back with 300000 rows a day, windows 1 and
		            	 // 2 reach 600000, the loop stops, and the flag is left set.
		            	 while(! (noOfReportTablesDataQueriesWritten >= MAX_REPORT_TABLES_DATA_SYNCH_COUNT) && !currentTimeReached ) {
		            		 endTime = startTime+REPORT_TABLES_CUSTOM_PERIOD;
		            		 long currentTime = System.currentTimeMillis();
		            		 if(endTime > currentTime) {
		            			 endTime = currentTime;//specifically stamping current time for last most sync
		            			 currentTimeReached = true; // We are synching up to current time
		            		 }
			            	for (String repTableName : repTableMap.keySet()) {
			 					int repTableDataCount = repTableMap.get(repTableName);
			 					if (!repTableName.trim().equals("")) {
			 						if (repTableDataCount > 0) {
			     						
			                         	String tableName_Verified = AMSecurityUtil.matchTableNamePattern(repTableName);
			                            if(tableName_Verified == null) {
			                            	AMLog.debug("CommDBUtil.synchReportsTableData() :: Invalid Table name: "+repTableName+". Hence skipping.");
			                            	return;
			                            }
			                        	selectSql = "select * from "+tableName_Verified+" where ARCHIVEDTIME >" +startTime+" and ARCHIVEDTIME <= "+endTime; 
										writeReportsDataSQL(selectSql, writer, repTableName);
			                    	} 
			                    }
			            	}// end of for
			            	startTime = endTime;
		            	 }// end of while
		            	 EnterpriseUtil.setSynchReportsDataNow(true);
	                     AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): CUSTOM PERIOD-> starttime="+new Date(Long.parseLong(lastArchivedTime))+"   endtime: "+new Date(endTime)+"  NO. of quereis written="+noOfReportTablesDataQueriesWritten);
		             }// end of else
	    		 }// end of if totRepTablesDataCount >0

	             else {
	            	EnterpriseUtil.setSynchReportsDataNow(false);
	            	AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): totRepTablesDataCount is 0");
	             }

	         } catch(Exception e) {
	        	e.printStackTrace();
	         } finally {
	        	 AMConnectionPool.closeStatement(rs);
	         }
 	 
	         noOfReportTablesDataQueriesWritten = 0;
	  	}
         AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): END" );
    }

			
	/**
	 * Sends rows with duration=2 archived between yesterday's and today's local midnight for each
	 * archive table, in pages of 200000. Then yesterday's AM_ManagedObjectHistoryData goes the
	 * same way and the daily flag is cleared. When lastArchivedTime lies before yesterday's
	 * midnight, no table rows are sent, since synchReportsTableData covers that gap; the history
	 * step and flag reset still run.
	 */
	private static void sychDailyReportsTableData(Writer sw, String lastArchivedTimeText,List admintableList,List<String> reSynchReportTableNamesList) {
		Properties oneDayTimeInterval = getOneDayTimeInterval();
		String startTime = oneDayTimeInterval.getProperty("startTime");
		String endTime = oneDayTimeInterval.getProperty("endTime");
		
		long lastArchivedTime = 0, startTtime = 0, endTimeLong =0;
		// When the time is missing or unparsable the window numbers stay 0, so the counts below
		// find no rows.
		if(lastArchivedTimeText !=null && !lastArchivedTimeText.trim().equals("")){
			try{
				lastArchivedTime  = Long.parseLong(lastArchivedTimeText);
				startTtime = Long.parseLong(startTime);
				endTimeLong = Long.parseLong(endTime);
			}catch (Exception e) {
				e.printStackTrace();
			}			
		}
		
		if(lastArchivedTime < startTtime){//If the lastarchivedtime is < one day's time interval. Then skip here. And the synchReportsTableData will take care of this.
			AMLog.logSyncDebug("CommDBUtil:::sychDailyReportsTableData Is skipped as the last archivedTime is less than the oneDayTimeInterval start time .Details:  lastArchivedTime : "+new Date(lastArchivedTime)+" ;oneDayTimeInterval start time: "+new Date(startTtime)+" . Hence synchReportsTableData will take care of this task.");
		} else {
		
			AMLog.logSyncDebug("Inside Synch Daily Report=======>StartTime====>"+new Date(startTtime)+"EndTime====>"+new Date(endTimeLong));		
			Hashtable table = new Hashtable();
			ArrayList<String> tableList = new ArrayList<String>();
			
			String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 or REPORTS_ENABLED=1";
			ResultSet rs = null;
			try{
				rs = AMConnectionPool.executeQueryStmt(sql);			
				while(rs.next()){
					String tableName = rs.getString("ARCHIVEDDATA_TABLENAME");
					String tableName_Verified = AMSecurityUtil.matchTableNamePattern(tableName);	
					if (tableName_Verified == null) {
						AMLog.debug("CommDBUtil::sychDailyReportsTableData() :: Invalid Table name: "+tableName+". Hence skipping.");
						continue;
					}

					if (("AM_MinMaxAvgData").equals(tableName)) {
						continue;
					}

					if(reSynchReportTableNamesList.contains(tableName))//The tables in this list are being taken care by resynchtables module. Hence leaving.
						continue;

					String selectQuery="select count(*) as COUNT from "+tableName_Verified+" where ARCHIVEDTIME >"+startTtime+" and ARCHIVEDTIME <"+endTimeLong+" and duration=2";
					ResultSet rs1 = null;
					try {
						int totalCount=0;
						rs1=AMConnectionPool.executeQueryStmt(selectQuery);
						if(rs1.next())
						{
							totalCount=rs1.getInt("COUNT");
							table.put(tableName,totalCount);
						}
						// A table whose count failed is not added, so it gets neither a create
						// table nor rows.
						tableList.add(tableName);
					} catch (Exception e) {
							// Table doesnt Exist
						AMLog.logSyncErr("Enterprise : "+" Table "+tableName+" doen't Exist",e);
					}finally{
						AMConnectionPool.closeStatement(rs1);
					}
				}
			}catch (SQLException e) {
				AMLog.logSyncErr("Exception in Report synching module",e);
			}
			finally
			{
				AMConnectionPool.closeStatement(rs);
			}
			
			for (String tableName : tableList) {
				int totalCount = 0;
				if(table.get(tableName)!=null)  //No count was read for this table, so it is not in the totalCounts table
				{
					totalCount = (Integer) table.get(tableName) ;
				}
				try
				{
					//if tableName is not fetched from Admin server, then only need to create a new table wth name tablename in adminserver.
					String query = null;
					// A table the admin lacks gets a create table and an index before its rows.
					if(!(admintableList.contains(tableName.toLowerCase())))
					{
						query = "create table "+tableName+" (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID));\n";
						sw.write(query);
						query = "CREATE INDEX "+tableName+"_ndx"+" ON "+tableName+" (RESID)" + ";\n";
						sw.write(query);
						AMLog.logSyncDebug("CREATING NEW TABLE Query : "+query);
						AMLog.debug("Creating Index for newly created archivedtables in admin server.."+tableName);
					}
				}
				catch (Exception exc) {
					AMLog.logSyncErr("Table creation failed for table "+ tableName   ,exc);
				}
				int previousCount=0;
				int limitCount=200000;
				int temp=0;
				
				String tableName_Verified = AMSecurityUtil.matchTableNamePattern(tableName);
				if (tableName_Verified == null) {
					AMLog.debug("CommDBUtil::sychDailyReportsTableData() :: Invalid Table name: "+tableName+". Hence skipping.");
					return;
				}
				// Same paging as synchEvents, with ARCHIVEDTIME as the paging column; the selects
				// use the string forms of the same window bounds.
				while(previousCount<totalCount)
				{
					String selectSql = null;
					if(temp==0)
					{
						if(totalCount<limitCount)
						{
							selectSql = "select * from "+tableName_Verified+" where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
							selectSql = DBQueryUtil.getTopNValues(selectSql, totalCount);
						}
						else
						{
							selectSql = "select * from "+tableName_Verified+" where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
							selectSql = DBQueryUtil.getTopNValues(selectSql, "200000");
						}
						temp =1;
						previousCount=previousCount+limitCount;
					}
					else
					{
						if(totalCount-previousCount<limitCount)
						{
							selectSql = "select * from "+tableName_Verified+" where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
							selectSql = DBQueryUtil.getInBetweenValues(selectSql, previousCount,totalCount,"ARCHIVEDTIME");
						}
						else
						{
							selectSql = "select * from "+tableName_Verified+" where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
							selectSql = DBQueryUtil.getInBetweenValues(selectSql, previousCount,limitCount,"ARCHIVEDTIME");
						}
						previousCount=previousCount+limitCount;
					}
					if(selectSql!=null)
					{
						try{
							AMLog.logSyncDebug("Daily Report Synch Query========>"+selectSql);
							writeSQL(selectSql, sw, tableName);
						}
						catch (Exception e) {
							AMLog.logSyncErr("Exception in synching daily reports",e);
						}
					}
				}
			}
		}
		
		synchAMManagedObjectHistoryDataDaily(sw);
		EnterpriseUtil.setSynchDailyReport(false);
		
	}
	
	/**
	 * Resends report rows the admin is missing, per table, starting from the admin's latest
	 * archived time for that table. A table with no newer rows has its AM_RESYNCH_REPORTS_TABLES
	 * entry deleted through the update-query file, which ends its resync. Rows go in one-day
	 * windows until 500000 have been written in total or every table is current.
	 */
	public static void reSynchReportsTableData(Writer writer, Map<String, Long> reSynchTablesMap) throws Exception {
		AMLog.logSyncDebug("CommDBUtil:::reSynchReportsTableData START");
		synchronized (REPORT_TABLES_DATA_SYNCH_LOCK) {
			noOfReportTablesDataQueriesWritten = 0;
			int totRepTablesDataCount = 0;
			ResultSet rs1 = null;
			String selectSql = null;
			Map<String, Integer> repTableMap = new HashMap<String, Integer>(5);
			try {

				if (reSynchTablesMap.size() > 0) {
					int count = 0;
					for (Map.Entry<String, Long> entry : reSynchTablesMap.entrySet()) {
						String tableName = entry.getKey();
						Long maxArchiveTime = entry.getValue();
						String tableName_Verified = AMSecurityUtil.matchTableNamePattern(tableName);
						if (tableName_Verified == null) {
							AMLog.debug("CommDBUtil::reSynchReportsTableData() :: Invalid Table name: "+tableName+". Hence skipping.");
							continue;
						}
						String selectQuery = "select count(*) as COUNT from " + tableName_Verified + " where ARCHIVEDTIME >" + maxArchiveTime;
						rs1 = AMConnectionPool.executeQueryStmt(selectQuery);
						if (rs1.next()) {
							count = rs1.getInt("COUNT");
							if (count > 0) {
								repTableMap.put(tableName, count);
							} else {
								// No newer rows: the resync entry for this table and server is
								// queued for deletion.
								String delQuery = "delete from AM_RESYNCH_REPORTS_TABLES where TABLENAME='"+tableName+"' and MAS_ID="+EnterpriseUtil.getManagedServerIndex();
								EnterpriseUtil.addUpdateQueryToFile(delQuery);
							}
							totRepTablesDataCount = totRepTablesDataCount + count;
						}
						AMConnectionPool.closeStatement(rs1);
						rs1 = null;
					}
					
					if(totRepTablesDataCount > 0){

						String repTableName = null;
						Long lastArchivedTime = null;
						Long endTime = null;
						for (Map.Entry<String, Integer> entry : repTableMap.entrySet()) {
							repTableName = entry.getKey();
							lastArchivedTime = reSynchTablesMap.get(repTableName);
							
							long startTime = lastArchivedTime.longValue();
							// LOWEST_TIME as the start means the admin has nothing of this table,
							// so the start moves to one millisecond before the table's oldest row.
							if(Constants.LOWEST_TIME.equals(Long.toString(startTime))) {
								long temp;
								ResultSet rs2 = null;
								try {
									rs2 = AMConnectionPool.executeQueryStmt("select min(ARCHIVEDTIME) as ARCHIVEDTIME from "+repTableName);
									if(rs2.next()) {
										temp = rs2.getLong("ARCHIVEDTIME");
										if(temp>0) {
											startTime = temp - 1;
										}
									}
								} finally {
									AMConnectionPool.closeStatement(rs2);
								}	
							}
							
							boolean currentTimeReached = false;
							long currentTime = System.currentTimeMillis();
							// writes the data one day at a time until the batch limit or the current time is reached
							while(noOfReportTablesDataQueriesWritten < 500000 && (!currentTimeReached) )
							{
								endTime = startTime + 86400000L;
								if(endTime > currentTime) {
									currentTimeReached = true;
									endTime = currentTime;
								}
								String tableName_Verified = AMSecurityUtil.matchTableNamePattern(repTableName);
								if (tableName_Verified == null) {
									AMLog.debug("CommDBUtil::reSynchReportsTableData() :: Invalid Table name: "+repTableName+". Hence skipping.");
									return;
								}
								selectSql = "select * from "+tableName_Verified+" where ARCHIVEDTIME >" + startTime+ " and ARCHIVEDTIME <= " + endTime;
								writeReportsDataSQL(selectSql, writer, repTableName);
								startTime = endTime;
								AMLog.logSyncDebug(repTableName+"CommDBUtil:::reSynchReportsTableData -> start time : "+new Date(Long.parseLong(lastArchivedTime.toString()))+" ; end time: "+new Date(currentTime)+" no of quereis written : "+noOfReportTablesDataQueriesWritten);
							}
							
							// Reaching the limit stops the remaining tables as well; their rows go
							// in a later sync.
							if(noOfReportTablesDataQueriesWritten >= 500000)
								break;
							
						}
					} else {
						AMLog.logSyncDebug("CommDBUtil:::reSynchReportsTableData totRepTablesDataCount is 0");
						return;
					}
				}
			} catch (Exception exc) {
				exc.printStackTrace();
				return;
			} finally {
				AMConnectionPool.closeStatement(rs1);
				// The counter is reset in finally, including after the early returns.
				noOfReportTablesDataQueriesWritten = 0;
			}
		}
	}
	
	/**
	 * Sends yesterday's duration=2 rows of AM_ManagedObjectHistoryData in pages of 200000; a
	 * failing count leaves 0 and nothing is sent.
	 */
	private static void synchAMManagedObjectHistoryDataDaily(Writer sw){
		Properties oneDayTimeInterval = getOneDayTimeInterval();
		String startTime = oneDayTimeInterval.getProperty("startTime");
		String endTime = oneDayTimeInterval.getProperty("endTime");
		
		AMLog.logSyncDebug("Inside Synch Daily AMManagedObjectHistoryDat=======>StartTime====>"+new Date(Long.parseLong(startTime))+"EndTime====>"+new Date(Long.parseLong(endTime)));				
				
		int totalCount = 0;
		ResultSet rs1 = null;
		try {
			
			String selectQuery="select count(*) as COUNT from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";			
			rs1 = AMConnectionPool.executeQueryStmt(selectQuery);
			if(rs1.next())
			{
				totalCount = rs1.getInt("COUNT");				
			}
		}catch (Exception e) {
			AMLog.logSyncErr("Exception in synching AMManagedObjectHistoryDat daily data ",e);							
		}finally{
			AMConnectionPool.closeStatement(rs1);
		}
		int previousCount=0;
		int limitCount=200000;
		int temp=0;
		while(previousCount<totalCount)
		{
			String selectSql = null;
			if(temp==0)
			{
				if(totalCount<limitCount)
				{
					selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
					selectSql = DBQueryUtil.getTopNValues(selectSql, totalCount);
				}
				else
				{
					selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
					selectSql = DBQueryUtil.getTopNValues(selectSql, "200000");
				}
				temp =1;
				previousCount=previousCount+limitCount;
			}
			else
			{
				if(totalCount-previousCount<limitCount)
				{
					selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
					selectSql = DBQueryUtil.getInBetweenValues(selectSql, previousCount,totalCount,"ARCHIVEDTIME");
				}
				else
				{
					selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
					selectSql = DBQueryUtil.getInBetweenValues(selectSql, previousCount,limitCount,"ARCHIVEDTIME");
				}
				previousCount=previousCount+limitCount;
			}
			if(selectSql!=null){
				try{
					AMLog.logSyncDebug("Daily AM_ManagedObjectHistoryData Synch Query========>"+selectSql);
					writeSimpleSQL(selectSql, sw, "AM_ManagedObjectHistoryData");
				}
				catch (Exception e) {
					AMLog.logSyncErr("Exception in synching AMManagedObjectHistoryDat daily data ",e);
				}
			}
		}				
				
	}
	
	/**
	 * Returns today's local midnight as endTime and the midnight one calendar day earlier as
	 * startTime, both as epoch milliseconds in strings. At 15:30 the window runs from yesterday
	 * 00:00 to today 00:00; across a daylight saving change it spans 23 or 25 hours.
	 */
	private static Properties getOneDayTimeInterval() {
		Properties toReturn = new Properties();

		Date currentTimeAsDate = new Date(System.currentTimeMillis());
		Calendar cldr = Calendar.getInstance();
		cldr.setTime(currentTimeAsDate);

		cldr.set(Calendar.HOUR_OF_DAY, 0);
		cldr.set(Calendar.SECOND, 0);
		cldr.set(Calendar.MILLISECOND, 0);
		cldr.set(Calendar.MINUTE, 0);

		toReturn.setProperty("endTime", ((cldr.getTimeInMillis()) + ""));
		cldr.add(Calendar.DATE, -1);
		toReturn.setProperty("startTime", ((cldr.getTimeInMillis()) + ""));
		return toReturn;
	}
	
	
	/*
	 * This method is to synch the archived data comes from ScriptMonitorTypes
	 */
	public static void syncScriptReportsArchivedData(Writer writer, Map algoInfoMap) throws Exception{
		// For each monitor type with a "<TYPEID>_LastArchivedTime" entry, such as
		// "305_LastArchivedTime", the rows of AM_305_MinMaxAvgData after that time are sent in
		// pages of 200000. An error ends the whole loop and is logged.
		String selectQry = "select TYPEID from AM_MONITOR_TYPES";
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(selectQry);
			while(rs.next()){
				int resId  = rs.getInt("TYPEID");
				if(algoInfoMap.get(resId+"_LastArchivedTime")!=null){//If the LastArchived Time map is not null. i.e only then we will sync.
					String lastArchTime = (String) algoInfoMap.get(resId+"_LastArchivedTime");
					String tableName = "AM_"+resId+"_MinMaxAvgData";
					String tempQuery="select count(*) as COUNT from "+tableName+" where ARCHIVEDTIME >"+Long.parseLong(lastArchTime);
					int totalCount = 0;
					ResultSet rs1 = AMConnectionPool.executeQueryStmt(tempQuery);
					try{
					if(rs1.next())
					{
						totalCount = rs1.getInt("COUNT");				
					}					
					}finally{
					AMConnectionPool.closeStatement(rs1);
					}
					int previousCount=0;
					int limitCount=200000;
					int temp=0;
					while(previousCount<totalCount)
					{
						if(temp==0)
						{
							String sql = null;
							if(totalCount<limitCount)
							{
								sql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchTime;
								sql = DBQueryUtil.getTopNValues(sql, totalCount);
							}
							else
							{
								sql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchTime;
								sql = DBQueryUtil.getTopNValues(sql, "200000");
							}
							writeSimpleSQL(sql, writer, tableName);
							temp =1;
							previousCount=previousCount+limitCount;
						}
						else
						{
							String sql = null;
							if(totalCount-previousCount<limitCount)
							{
								sql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchTime;
								sql = DBQueryUtil.getInBetweenValues(sql, previousCount,totalCount,"ARCHIVEDTIME");
							}
							else
							{
								sql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchTime;
								sql = DBQueryUtil.getInBetweenValues(sql, previousCount,limitCount,"ARCHIVEDTIME");
							}
							writeSimpleSQL(sql, writer, tableName);
							previousCount=previousCount+limitCount;							
						}						
					}					
				}				
			}
		}catch (Exception ex) {
			AMLog.logSyncErr("Exception in synching ScriptReportsArchivedData daily data ",ex);
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
	}
	
	/**
	 * Sends AM_MinMaxAvgData rows archived after lastArchTime in pages of 200000; on a managed
	 * server, only rows with RESID at or above its start resource id go.
	 */
	public static void syncAMMinMaxAvgData(Writer writer, String lastArchTime) throws Exception {
		int startResId = 0;
		String startResIdCondn = "";
		if(!EnterpriseUtil.isAdminServer()) {// restricts the data to this server's resource id range
			startResId = Integer.parseInt( EnterpriseUtil.getDistributedStartResourceId() );
			startResIdCondn = " AND RESID >=" + startResId;
		}
		int totalCount = 0;
		try {
			long lastArchivedTime = Long.parseLong(lastArchTime);
			String selectQuery = "select count(*) as COUNT from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchivedTime + startResIdCondn ;
			ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
			if(rs.next())
			{
				totalCount = rs.getInt("COUNT");				
			}
			AMConnectionPool.closeStatement(rs);                                                                       
			int previousCount=0;
			int limitCount=200000;
			int temp=0;
			while(previousCount<totalCount)
			{
				if(temp==0)
				{
					String sql = null;
					if(totalCount<limitCount)
					{
						sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchivedTime + startResIdCondn ;
						sql = DBQueryUtil.getTopNValues(sql, totalCount);
					}
					else
					{
						sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchivedTime + startResIdCondn ;
						sql = DBQueryUtil.getTopNValues(sql, "200000");
					}
					writeSimpleSQL(sql, writer, "AM_MinMaxAvgData");
					temp =1;
					previousCount=previousCount+limitCount;
				}
				else
				{
					String sql = null;
					if(totalCount-previousCount<limitCount)
					{
						sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchivedTime + startResIdCondn ;
						sql = DBQueryUtil.getInBetweenValues(sql, previousCount,totalCount,"ARCHIVEDTIME");
					}
					else
					{
						sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchivedTime+ startResIdCondn ;
						sql = DBQueryUtil.getInBetweenValues(sql, previousCount,limitCount,"ARCHIVEDTIME");
					}
					writeSimpleSQL(sql, writer, "AM_MinMaxAvgData");
					previousCount=previousCount+limitCount;
				}
			}
		}catch (Exception ex) {
			AMLog.logSyncErr("Exception in synching AM_MinMaxAvgData daily data ",ex);
		}
	}
	
	/**
	 * Downtime rows newer than the given time for resources above Constants.RANGE; a non-numeric
	 * time throws NumberFormatException out of the method.
	 */
	public static void synchMO_DowntimeData(Writer writer, String downTime) throws Exception {
		String sql = "select * from AM_MO_DowntimeData where DOWNTIME >"+Long.parseLong(downTime) + " and RESID > " + Constants.RANGE;
		writeSimpleSQL(sql, writer,"AM_MO_DowntimeData");
	}
	
	/**
	 * Sends at most the 10000 oldest health alert rows after downTime, for resources above
	 * Constants.RANGE; errors, a bad number included, are logged.
	 */
	public  static void syncHealthAlertData(Writer writer, String downTime) throws Exception {
		String sql = null;
		try{
			sql = "select * from AM_HEALTH_ALERTDATA where DOWNTIME >"+Long.parseLong(downTime) + " and RESID > " + Constants.RANGE +" ORDER BY DOWNTIME ASC";
			sql = DBQueryUtil.getTopNValues(sql,"10000");
			writeSQL(sql, writer,"AM_HEALTH_ALERTDATA");	
			AMLog.logSyncDebug("CommDBUtil :: syncHealthAlertData :: Synch Query ===>"+sql);
		}catch(Exception e){
			AMLog.logSyncErr("Exception in CommDBUtil :: syncHealthAlertData sql - "+sql,e);
		}
	}


		/**
		 * Method to write the AMManagedObjectHistoryData table data to the given
		 * writer
		 * 
		 * @param writer
		 * @param archivedTimeHistory
		 *            Monitor table last synch time for History data
		 * @throws Exception
		 */
		public static void synchAMManagedObjectHistoryData(Writer writer,
				String archivedTimeHistory) throws Exception {

			try {
				int totalCount = 0;
				int previousCount = 0;
				int limitCount = 200000;

				AMLog.logSyncDebug("the archived time:" + archivedTimeHistory);
				// The time goes through parseLong, so only a number reaches the SQL.
				archivedTimeHistory = String.valueOf(AMSecurityUtil.parseLong(archivedTimeHistory));

				String selectQuery = "select count(*) as COUNT from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"
						+ archivedTimeHistory;
				ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
				if (rs.next()) {
					totalCount = rs.getInt("COUNT");
				}
				AMConnectionPool.closeStatement(rs);
				int temp = 0;
				// Passes follow the same 200000 step as synchEvents. For 450000 rows there are three
				// writes: the top 200000, then 200000 rows from 200000, then the rest from 400000.
				while (previousCount < totalCount) {
					if (temp == 0) {
						String sql = null;
						if (totalCount < limitCount) {
							// Rows with RESID -1 are left out, and the later pages use RESID as
							// the paging column.
							sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"
									+ archivedTimeHistory;
							sql = DBQueryUtil.getTopNValues(sql, totalCount);
						} else {
							sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"
									+ archivedTimeHistory;
							sql = DBQueryUtil.getTopNValues(sql, "200000");
						}
						writeSimpleSQL(sql, writer, "AM_ManagedObjectHistoryData");
						temp = 1;
						previousCount = previousCount + limitCount;
					}
					else {
						String sql = null;
						if ((totalCount - previousCount) < limitCount) {
							sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"
									+ archivedTimeHistory;
							sql = DBQueryUtil.getInBetweenValues(sql, previousCount,
									totalCount, "RESID");
						} else {
							sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"
									+ archivedTimeHistory;
							sql = DBQueryUtil.getInBetweenValues(sql, previousCount,
									limitCount, "RESID");
						}
						writeSimpleSQL(sql, writer, "AM_ManagedObjectHistoryData");
						previousCount = previousCount + limitCount;
					}
				}
			} catch (Exception ex) {
				AMLog.logSyncErr("Exception in synching AMManagedObjectHistoryData", ex);
			}
		}
	
		/**
		 * Method to write the AMEventHistoryData table data to the given writer
		 * 
		 * @param writer
		 * @param archivedTimeHistory
		 *            Monitor table last synch time for Event History data
		 * @throws Exception
		 */
		public static void syncEventHistoryData(Writer writer, String archivedTimeHistory)
				throws Exception {

			// Event history archived after the given time, sent whole in one select.
			String sql = "select * from AM_EventHistoryData where ARCHIVEDTIME >"
					+ AMSecurityUtil.parseLong(archivedTimeHistory);
			writeSimpleSQL(sql, writer, "AM_EventHistoryData");
		}

		/**
		 * Method to write the AM_CONFIGURATION_INFO table data to the given writer for
		 * synchronization
		 * 
		 * @param writer
		 * @param archivedTimeHistory
		 *            Monitor table last synch time for configuration data
		 * @throws Exception
		 */
		public static void syncConfigurationData(Writer writer, String archivedTimeHistory)
				throws Exception {

			String sql = "select * from AM_CONFIGURATION_INFO where COLLECTIONTIME >"
					+ AMSecurityUtil.parseLong(archivedTimeHistory);
			writeSimpleSQL(sql, writer, "AM_CONFIGURATION_INFO");
		}
		/**
		 * Method to write the AM_HOST_CONFIG_INFO table data to the given writer for
		 * synchronization
		 * 
		 * @param writer
		 * @param archivedTimeHistory
		 *            Monitor table last synch time for configuration data
		 * @throws Exception
		 */
		public static void syncHostConfigurationData(Writer writer, String archivedTimeHistory)
				throws Exception {

			// Attribute 10008 is left out of the host configuration rows.
			String sql = "select * from AM_HOST_CONFIG_INFO where COLLECTIONTIME >"
					+ AMSecurityUtil.parseLong(archivedTimeHistory) + " AND ATTRIBUTEID!=10008";
			writeSimpleSQL(sql, writer, "AM_HOST_CONFIG_INFO");
		}
		/**
		 * Method to write the AM_MYSQL_CONFIGURATION_INFO table data to the given writer for
		 * synchronization
		 * 
		 * @param writer
		 * @param archivedTimeHistory
		 *            Monitor table last synch time for configuration data
		 * @throws Exception
		 */
		public static void syncMySQLConfigurationData(Writer writer, String archivedTimeHistory)
				throws Exception {

			String sql = "select * from AM_MYSQL_CONFIGURATION_INFO where COLLECTIONTIME >"
					+ AMSecurityUtil.parseLong(archivedTimeHistory);
			writeSimpleSQL(sql, writer, "AM_MYSQL_CONFIGURATION_INFO");
		}
		
		/**
		 * Method to write the decoded API key of the enterprise system admin user
		 * to the given writer.
		 * 
		 * @param writer
		 * @throws Exception
		 */
		public static void syncManagedAPIKey(Writer writer) throws Exception {

			String sql = "select "+DBQueryUtil.decodeToString("APIKEY")+" as APIKEY,'' from AM_UserPasswordTable where USERNAME='systemadmin_enterprise'";
			// Through writeSQL's AM_MAS_SERVER_EXT rules this becomes "insert into
			// AM_MAS_SERVER_EXT values (<index>,<encoded key>,'');". The index is prefixed, the
			// key is encoded and written bare, and the empty column is quoted. A blank key skips
			// the row.
			writeSQL(sql, writer, "AM_MAS_SERVER_EXT");
		}

		/**
		 * Method to write the AM_MONITOR_DEBUG_INFO table data to the given writer for
		 * synchronization
		 * 
		 * @param writer
		 * @param archivedTimeHistory
		 *            Monitor table last synch time for debug data
		 * @throws Exception
		 */
		public static void syncDebugInfoData(Writer writer, String archivedTimeHistory)
				throws Exception {

			String sql = "select * from AM_MONITOR_DEBUG_INFO where COLLECTIONTIME >"
					+ AMSecurityUtil.parseLong(archivedTimeHistory);
			writeSimpleSQL(sql, writer, "AM_MONITOR_DEBUG_INFO");
		}
	
		/**
		 * Sends alerts outside the listed categories, with repl. Every alert since LOWEST_TIME
		 * goes when reports are forced or when the admin's event id equals this server's start
		 * resource id; otherwise alerts modified at or after lastModTime go. Exceptions are
		 * rethrown.
		 */
		public static void synchAlerts(Writer writer, String lastModTime,
				boolean tempSynchReportsNow, String eventIDFromAdmin)
				throws Exception {
			ResultSet rs = null;
			String sql = null;
			try {
				if (tempSynchReportsNow == true
						|| EnterpriseUtil.getDistributedStartResourceId().equals(
								eventIDFromAdmin)) {

					sql = "select * from Alert where MODTIME >="
							+ Constants.LOWEST_TIME + " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','3700','7052','9500','9630','78777')";

					writeSQL(sql, writer, true, false, false, 0, "Alert");
				} else {

					sql = "select * from Alert where MODTIME >="
							+ AMSecurityUtil.parseLong(lastModTime)
							+ " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','3700','7052','9500','9630','78777')";

					writeSQL(sql, writer, true, false, false, 0, "Alert");
				}
			} catch (Exception ex) {
				throw ex;
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
	
		}
	
		/**
		 * Method to write the Event table data to the given writer in chunks of
		 * at most 200000 rows
		 * 
		 * @param writer
		 * @param eventIDFromAdmin
		 * @param tempSynchReportsNow
		 * @param alottedRangeForThisMAS
		 * @throws Exception
		 */
		public static void synchEvents(Writer writer, String eventIDFromAdmin,
				boolean tempSynchReportsNow, String alottedRangeForThisMAS) throws Exception {
			AMLog.logSyncDebug("CommDBUtil.synchEvents(): START: eventIDFromAdmin="
					+ eventIDFromAdmin + "   tempSynchReportsNow="
					+ tempSynchReportsNow);
	
			int totalCount = 0;
			ResultSet rs = null;
	
			// Forced reports resend every event from this server's range onward.
			if (tempSynchReportsNow) {
				eventIDFromAdmin = alottedRangeForThisMAS;
			}
			
			Long eventIDFromAdminLong = null;
			
			try {
			
			 // An id that cannot be parsed returns without writing.
			 eventIDFromAdminLong = AMSecurityUtil.parseLong(eventIDFromAdmin);
	   		}
	   		catch(Exception e)
	   		{
	 		 e.printStackTrace();
	 		 return ;
	    	}
			
			try {
				String selectQuery = "select count(*) as COUNT from Event where ID > "+eventIDFromAdminLong+" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053','3700','3701','9500','9501','9630','9631')";
				rs = AMConnectionPool.executeQueryStmt(selectQuery);
				if (rs.next()) {
					totalCount = rs.getInt("COUNT");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
			AMLog.logSyncDebug("CommDBUtil.synchEvents(): Event totalCount="
					+ totalCount);
			int previousCount = 0;
			int limitCount = 200000;
	
			int temp = 0;
			// Pages of 200000 by ID: 450000 events give a top-200000 select followed by offsets
			// 200000 and 400000. Events are never sent with repl.
			while (previousCount < totalCount) {
				if (temp == 0) {
					String sql = null;
					if (totalCount < 200000) {
						sql = "select * from Event where ID >" + eventIDFromAdminLong+" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053','3700','7052','9500','9630','78777')";
						sql = DBQueryUtil.getTopNValues(sql, totalCount);
					} else {
						sql = "select * from Event where ID >" + eventIDFromAdminLong+" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053','3700','7052','9500','9630','78777')";
						sql = DBQueryUtil.getTopNValues(sql, 200000);
					}
					writeSQL(sql, writer, false, false, false, 0, "Event");
					temp = 1;
					previousCount = previousCount + limitCount;
				} else {
					String sql = null;
					if ((totalCount - previousCount) < limitCount) {
						sql = "select * from Event where ID >" + eventIDFromAdminLong+" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053','3700','7052','9500','9630','78777')";
						sql = DBQueryUtil.getInBetweenValues(sql, previousCount,
								totalCount, "ID");
					} else {
						sql = "select * from Event where ID >" + eventIDFromAdminLong+" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053','3700','7052','9500','9630','78777')";
						sql = DBQueryUtil.getInBetweenValues(sql, previousCount,
								limitCount, "ID");
					}
					writeSQL(sql, writer, false, false, false, 0, "Event");
					previousCount = previousCount + limitCount;
				}
	
			}
	
			AMLog.logSyncDebug("CommDBUtil.synchEvents(): END");
		}
	
		/**
		 * Method to write the AM_ATTRIBUTES and AM_ATTRIBUTES_EXT table data to
		 * the given writer
		 * 
		 * @param writer
		 * @param attributeID
		 * @param tempSynchReportsNow
		 * @param alottedRangeForThisMAS
		 * @throws Exception
		 */
		public static void syncAMAttributes(Writer writer, String attributeID,
				boolean tempSynchReportsNow, String alottedRangeForThisMAS) throws Exception {

			String sql = null;
			Long attributeIDLong = null;
			Long alottedRangeForThisMasLong =  null;
			
			try
			{
			 attributeIDLong = AMSecurityUtil.parseLong(attributeID);
			 alottedRangeForThisMasLong = AMSecurityUtil.parseLong(alottedRangeForThisMAS);
			}
			catch(Exception e)
			{
			 e.printStackTrace();
			 return ;
			}
			
			sql = "select * from AM_ATTRIBUTES where ATTRIBUTEID >" + attributeIDLong;
			writeSQL(sql, writer, "AM_ATTRIBUTES");
	
			// AM_ATTRIBUTES_EXT goes with repl: from this server's range when reports are forced,
			// otherwise from the admin's last attribute id.
			if (tempSynchReportsNow) {
				sql = "select * from AM_ATTRIBUTES_EXT where ATTRIBUTEID >"
						+ alottedRangeForThisMasLong;
				writeSQL(sql, writer, true, false, false, 0, "AM_ATTRIBUTES_EXT");
			} else {
				sql = "select * from AM_ATTRIBUTES_EXT where ATTRIBUTEID >"
						+ attributeIDLong;
				writeSQL(sql, writer, true, false, false, 0, "AM_ATTRIBUTES_EXT");
			}
	
		}

		/**
		 * Method which writes CAM (CustomAttributeManager) data which includes
		 * AM_CAM_DC_ATTRIBUTES, AM_CAM_DC_GROUPS, AM_CAM_SCREEN,
		 * AM_CAM_SCREEN_ATTRIBUTE_MAPPING, AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER and
		 * AM_CAM_TABLE_COLUMN_MAPPER table data to the given writer
		 * 
		 * @param writer
		 * @param attributeID
		 *            Max attribute ID which holds the last max attribute ID which sync
		 *            with admin
		 * @param groupID
		 *            Max Group ID which is synchronized with admin
		 * @param screenID
		 *            Max screen id which is synchronized with admin
		 */
		public static void syncCAMData(Writer writer, String attributeID,
				String groupID, String screenID) throws Exception {

			// The ids are parsed so only numbers enter the selects; the attribute-keyed tables
			// share the same attribute id.
			attributeID = String.valueOf(AMSecurityUtil.parseLong(attributeID));
			groupID = String.valueOf(AMSecurityUtil.parseLong(groupID));
			screenID = String.valueOf(AMSecurityUtil.parseLong(screenID));

			String sql = "select * from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID >"
					+ attributeID;
			writeSimpleSQL(sql, writer, "AM_CAM_DC_ATTRIBUTES");

			sql = "select * from AM_CAM_DC_GROUPS where GROUPID >" + groupID;
			writeSimpleSQL(sql, writer, "AM_CAM_DC_GROUPS");

			sql = "select * from AM_CAM_SCREEN where SCREENID >" + screenID;
			writeSimpleSQL(sql, writer, "AM_CAM_SCREEN");

			sql = "select * from AM_CAM_SCREEN_ATTRIBUTE_MAPPING where ATTRIBUTEID >"
					+ attributeID;
			writeSimpleSQL(sql, writer, "AM_CAM_SCREEN_ATTRIBUTE_MAPPING");

			sql = "select * from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID >"
					+ attributeID;
			writeSimpleSQL(sql, writer, "AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER");

			sql = "select * from AM_CAM_TABLE_COLUMN_MAPPER where TABLEATTRIBUTEID >"
					+ attributeID;
			writeSimpleSQL(sql, writer, "AM_CAM_TABLE_COLUMN_MAPPER");

		}

		/**
		 * Method to write the AM_UnManagedNodes table data to the given writer
		 * 
		 * @param writer
		 * @param unManagedNodeCount
		 *            Count of the unmanaged nodes
		 * @throws Exception
		 */
		public static void synchUnManagedTable(Writer writer,
				String unManagedNodeCount) throws Exception {
			String sql = null;
			int unManageCount = 0;
			try {
				unManageCount = Integer.parseInt(unManagedNodeCount);
			} catch (Exception e) {

			}

			// The whole table goes only when the admin has no unmanaged nodes, or when the count
			// could not be parsed and stayed 0.
			if (unManageCount == 0) {
				sql = "select * from AM_UnManagedNodes";
				writeSimpleSQL(sql, writer, "AM_UnManagedNodes");
			}

		}

		/**
		 * Method to write the associated external devices for the monitors in AM_AssociatedExtDevices table data to the given writer
		 * 
		 * @param writer
		 * @param associatedExtModTime
		 * @throws Exception
		 */
		public static void synchExtDeviceAssociatedMonitorsTable(Writer writer,String associatedExtModTime) throws Exception
		{
		 String sql = null;	
		 // No mod time from the admin means every row, starting from 0.
		 if(associatedExtModTime==null){
			 associatedExtModTime = "0";
		 }
		 sql = "select * from AM_AssociatedExtDevices where MODTIME >"+AMSecurityUtil.parseLong(associatedExtModTime);
		 writeSQL(sql, writer, "AM_AssociatedExtDevices");
		}

		/**
		 * Method to write the monitor type details to the given writer from the
		 * AM_MONITOR_TYPES table.
		 * 
		 * @param writer
		 * @param resTypeId
		 *  AM_MONITOR_TYPES TYPEID column max value which to be compared
		 * @throws Exception
		 */
		public static void synchMonitorTypesTable(Writer writer, String resTypeId)
				throws Exception {
			String sql = null;
			
			sql = "select * from AM_MONITOR_TYPES where AMCREATED='NO' AND TYPEID >"
					+ AMSecurityUtil.parseLong(resTypeId);
			
			writeSimpleSQL(sql, writer, "AM_MONITOR_TYPES");
		}

		/**
		 * This method writes the external device details to the given writer
		 * 
		 * @param writer
		 * @throws Exception
		 */
		public static void synchExtProductTable(Writer writer) throws Exception {
	
			// Password and API key are written in decoded form
			String sql = "select ID,PRODUCT_NAME,PROTOCOL,HOST,PORT,STATUS,URL,USERNAME,"+DBQueryUtil.decode(com.adventnet.appmanager.util.Constants.EXTPRODENCODEKEY, "PASSWORD")+" as PASSWORD,LASTDC,POLLINGINTERVAL,BYPASSAUTH,MASID,ERRORMESSAGE,IS_REMOTE,"+DBQueryUtil.decodeToString("APIKEY")+"as APIKEY from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME not in ('ServiceNow','SDPOD','slack','PROMETHEUS')";
			// repl replaces the admin's rows. In writeSQL the AM_INTEGRATEDPRODUCTS API key is
			// encoded again and PASSWORD is written bare. Rows for the four excluded product names
			// are not sent; PROMETHEUS goes through synchPrometheusDetailsData instead.
			writeSQL(sql, writer, true, false, false, 0, "AM_INTEGRATEDPRODUCTS");
	
		}

		/**
		 * Method to write the AM_ManagedResourceType to the given writer
		 * 
		 * @param writer
		 * @param maxResTypeId
		 *            Minimum value of resource type id
		 * @throws Exception
		 */
		public static void syncAMManagedResourceTypeTable(Writer writer,
				String maxResTypeId) throws Exception {
	
			String sql = null;
	
			// With custom types the select matches them, bound in writeSQL, joined to
			// non-AM-created monitor types, or rows of the NWD and SAN groups above the admin's
			// last type id. AND binds tighter than OR, so the id limit applies only to the group
			// part. GROUP BY over the listed columns removes duplicates from the join.
			if (com.adventnet.appmanager.util.Constants.custom_types != null && !com.adventnet.appmanager.util.Constants.custom_types.equals("")) {
	
				sql = "select AM_ManagedResourceType.* from AM_ManagedResourceType,AM_MONITOR_TYPES where (RESOURCETYPE"
						+ DBQueryUtil.getInPreparedStmt(com.adventnet.appmanager.util.Constants.custom_types
								.split(",").length)
						+ " AND RESOURCETYPEID=TYPEID AND AMCREATED ='NO') OR RESOURCEGROUP in ('NWD','SAN') AND RESOURCETYPEID > "
						+ AMSecurityUtil.parseLong(maxResTypeId) + " group by AM_ManagedResourceType.RESOURCETYPEID,AM_ManagedResourceType.RESOURCETYPE,AM_ManagedResourceType.RESOURCEGROUP,AM_ManagedResourceType.SUBGROUP,AM_ManagedResourceType.DISPLAYNAME,AM_ManagedResourceType.DESCRIPTION,AM_ManagedResourceType.IMAGEPATH,AM_ManagedResourceType.SHORTNAME";
	
				writeSQL(sql, writer, true, false, false, 0, "AM_ManagedResourceType");
	
			} else {
	
				// Without custom types, every NWD and SAN row is sent.
				sql = "select * from AM_ManagedResourceType where RESOURCEGROUP in ('NWD','SAN')";
				writeSQL(sql, writer, true, false, false, 0, "AM_ManagedResourceType");
			}
	
		}

		/**
		 * Method which writes the archiver configuration data to the given writer
		 * from the AM_ArchiverConfig table.
		 * 
		 * @param writer
		 * @param attId
		 *            Attribute id from which the data can be read
		 * @throws Exception
		 */
		public static void syncAMArchiverConfigTable(Writer writer, String attId)
				throws Exception {

			String sql = "select * from AM_ArchiverConfig where ATTRIBUTEID >" + AMSecurityUtil.parseLong(attId);
			writeSimpleSQL(sql, writer, "AM_ArchiverConfig");

		}

		/**
		 * Method which writes the AM_ARCHIVERCONFIG_EXTN table data to the given
		 * writer
		 * 
		 * @param writer
		 * @param resid
		 *            Resouce id from which the data should be retrieved
		 * @throws Exception
		 */
		public static void syncArchiverConfigExtnTable(Writer writer, String resid)
				throws Exception {
			String sql = null;

			sql = "select * from AM_ARCHIVERCONFIG_EXTN where RESOURCEID >"
					+ AMSecurityUtil.parseLong(resid);
			writeSimpleSQL(sql, writer, "AM_ARCHIVERCONFIG_EXTN");
		}

		/**
		 * Method to write AM_Script_Resource_Attributes_Mapper table data to given
		 * writer
		 * 
		 * @param writer
		 * @throws Exception
		 */
		public static void syncAMScriptResourceAttributesMapper(Writer writer)
				throws Exception {
			String sql = "select * from AM_Script_Resource_Attributes_Mapper";
			writeSQL(sql, writer, true, false, false, 0,
					"AM_Script_Resource_Attributes_Mapper");

		}

		/**
		 * Method which writes the CAM reports configuration details to the given
		 * writer from the AM_ArchiverCAMConfig table.
		 * 
		 * @param writer
		 * @param attributeID
		 *            Attribute id from which the data should be read
		 * @throws Exception
		 */
		public static void syncCAMReportsConfig(Writer writer, String attributeID)
				throws Exception {

			String sql = "select * from AM_ArchiverCAMConfig where ATTRIBUTEID >"
					+ AMSecurityUtil.parseLong(attributeID);
			writeSimpleSQL(sql, writer, "AM_ArchiverCAMConfig");

		}

		/**
		 * Method which writes the AM_RBMDATA table data ti the given writer
		 * 
		 * @param writer
		 * @param resid
		 *            Resource id from which the data should be retrieved
		 * @throws Exception
		 */
		public static void syncRBMData(Writer writer, String resid) throws Exception {
			// A non-numeric id is logged and nothing is sent.
			long resourceID = -1;
			try {
				resourceID = Long.parseLong(resid);
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("syncRBMData | Invalid resource ID: " + resid);
				return;
			}

			String sql = "select * from AM_RBMDATA where RESOURCEID >" + resourceID;
			writeSimpleSQL(sql, writer, "AM_RBMDATA");

		}

		/**
		 * Method which writes the host configuration details to the given writer from
		 * the AM_HOSTINFO table
		 * 
		 * @param writer
		 * @param resid
		 *            Resource id from which the data should be fetched
		 * @throws Exception
		 */
		public static void SynchHostInfo(Writer writer, String resid) throws Exception {
			// Only the listed AM_HOSTINFO columns go, with a column list and without repl.
			String sql = "select RESOURCEID,MODE,TELNETPORT,SNMPPORT,SNMPVERSION,USERNAME,CONTEXTNAME,SECURITYLEVEL,AUTHPROTOCOL,PRIVPROTOCOL,TIMEOUT from AM_HOSTINFO where RESOURCEID >"
					+ AMSecurityUtil.parseLong(resid);
			writeSQL(sql, writer, false, false, true, 0, "AM_HOSTINFO");
		}

		public static void syncXenResourcePoolData(Writer writer, String resourceID) throws Exception {

			try {
				// Long.parseLong keeps the id numeric; any failure, a missing id included, is
				// logged.
				String sql = "SELECT * FROM AM_RESOURCEPOOL_ARGS where RESOURCEID >" + Long.parseLong(resourceID);
				writeSQL(sql, writer, true, false, false, 0, "AM_RESOURCEPOOL_ARGS");

			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("CommDBUtil | syncXenResourcePoolData | AM_RESOURCEPOOL_ARGS table sync failed | max resourceID from the admin server: " + resourceID + " Error :"+e.getMessage());
			}

		}	
		
		/**
		 * A non-numeric agent id is logged and the table is skipped; the agent methods below
		 * follow the same rule.
		 */
		public static void syncRBMAgentData(Writer writer, String agentid) throws Exception {
			long agentID = -1;
			try {
				agentID = Long.parseLong(agentid);
		} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("syncRBMAgentData | Invalid Agent ID: " + agentid);
			return;
		}			
			String sql = "select * from AM_RBMAGENTDATA where AGENTID >" + agentID;
			writeSimpleSQL(sql, writer, "AM_RBMAGENTDATA");
	}
	
	public static void syncRUMAgentData(Writer writer, String agentid) throws Exception {
		long agentID = -1;
		try {
			agentID = Long.parseLong(agentid);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("syncRUMAgentData | Invalid Agent ID: " + agentid);
			return;
		}
		String sql = "select * from AM_RUMAGENTDATA where AGENTID >" + agentID;
		writeSimpleSQL(sql, writer, "AM_RUMAGENTDATA");
	}
	
	public static void syncRUMAgentMETRACKData(Writer writer, String agentid) throws Exception {
		long agentID = -1;
		try {
			agentID = Long.parseLong(agentid);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("syncRUMAgentMETRACKData | Invalid Agent ID: " + agentid);
			return;
		}
		String sql = "select * from RUMAGENT_METRACKDATA where AGENTID >" + agentID;
		writeSimpleSQL(sql, writer, "RUMAGENT_METRACKDATA");
	}
	
	public static void syncEUMAgentMETRACKData(Writer writer, String agentid) throws Exception {
		long agentID = -1;
		try {
			agentID = Long.parseLong(agentid);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("syncEUMAgentMETRACKData | Invalid Agent ID: " + agentid);
			return;
		}
		String sql = "select * from EUMAGENT_METRACKDATA where AGENTID >" + agentID;
		writeSimpleSQL(sql, writer, "EUMAGENT_METRACKDATA");
	}
    /**
     * A bad relationship id is logged as a NumberFormatException; other errors are printed. The
     * two methods below follow the same rule.
     */
    public static void syncEUMAgentResourceData(Writer writer, String rid) {
        try {
        	long relationshipID = Long.parseLong(rid);
            String sql = "select * from AM_RESOURCE_AGENT_MAPPING where RELATIONSHIPID >" + relationshipID;
            writeSimpleSQL(sql, writer, "AM_RESOURCE_AGENT_MAPPING");
        }
        catch (NumberFormatException ne) {
            ne.printStackTrace();
            AMLog.debug("syncEUMAgentResourceData | Invalid relationship ID: " + rid);
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void syncEUMParentChildMappingData(Writer writer, String rid) {
        try {
        	long relationshipID = Long.parseLong(rid);
            String sql = "select * from AM_EUM_PARENTCHILD_MAPPING where RELATIONSHIPID >" + relationshipID;
            writeSimpleSQL(sql, writer, "AM_EUM_PARENTCHILD_MAPPING");
        }
        catch (NumberFormatException ne) {
            ne.printStackTrace();
            AMLog.debug("syncEUMParentChildMappingData | Invalid relationship ID: " + rid);
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void syncEUMAgentDowntimeData(Writer writer, String rid) {
        try {
        	long relationshipID = Long.parseLong(rid);
            String sql = "select * from AM_EUMAGENT_DOWNTIMEDATA where RELATIONSHIPID >" + relationshipID;
            writeSimpleSQL(sql, writer, "AM_EUMAGENT_DOWNTIMEDATA");
        }
        catch (NumberFormatException ne) {
            ne.printStackTrace();
            AMLog.debug("syncEUMParentChildMappingData | Invalid relationship ID: " + rid);
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Custom-field tables above the admin's relation ids; entity data only for the
	 * AM_MYFIELDS_LOCATION table. Each id is trimmed and parsed, so a null or non-numeric id
	 * throws.
	 */
	public static void syncCustomFieldsResMapping(Writer writer, String maxresIdForEntity, String maxresIdForLabel, String maxresIdForList, String maxresIdForText) throws Exception{
		// for AM_MYFIELDS_ENTITYDATA
		String sql = "select * from AM_MYFIELDS_ENTITYDATA where DATATABLE='AM_MYFIELDS_LOCATION' and RELATIONID > "+toNumericId(maxresIdForEntity);
		writeSimpleSQL(sql, writer, "AM_MYFIELDS_ENTITYDATA");
		// for AM_MYFIELDS_LABELDATA
		sql = "select * from AM_MYFIELDS_LABELDATA where RELATIONID > "+toNumericId(maxresIdForLabel);
		writeSimpleSQL(sql, writer, "AM_MYFIELDS_LABELDATA");
		// for AM_MYFIELDS_LISTDATA
		sql = "select * from AM_MYFIELDS_LISTDATA where RELATIONID > "+toNumericId(maxresIdForList);
		writeSimpleSQL(sql, writer, "AM_MYFIELDS_LISTDATA");
		// for AM_MYFIELDS_TEXTDATA
		sql = "select * from AM_MYFIELDS_TEXTDATA where RELATIONID > "+toNumericId(maxresIdForText);
		writeSimpleSQL(sql, writer, "AM_MYFIELDS_TEXTDATA");
	}

	/**
	 * Trims and parses, so " 12 " gives 12; null throws NullPointerException.
	 */
	private static long toNumericId(String value) {
		return Long.parseLong(value.trim());
	}

	public static void syncVMGuestOsMapppingTable(Writer writer, String resId) throws Exception{
		String sql = "select * from AM_VM_GUESTOSMAPPING where RESID > "+toNumericId(resId);
		writeSimpleSQL(sql, writer, "AM_VM_GUESTOSMAPPING");
	}
	public static void syncEC2InstanceOsMapppingTable(Writer writer, String resId) throws Exception{
		String sql = "select * from AM_Amazon_EC2InstanceOSMAPPING where RESOURCEID > "+toNumericId(resId);
		writeSimpleSQL(sql, writer, "AM_Amazon_EC2InstanceOSMAPPING");
	}

	/**
	 * Sends the pending deletes kept in the delete-details properties file. For each of its three
	 * keys it keeps only the ids in this server's range [start, start+RANGE) and writes a
	 * "key=id1,id2" line. All three lines are written, possibly empty, whenever the file exists.
	 * The file is deleted only when no error occurred, so a failed run leaves it for the next
	 * sync.
	 */
	@SuppressWarnings({ "unchecked" })
	public static void synchDeletes (Writer writer) throws Exception {

		boolean error = false;
		File commands = null;
		FileInputStream fis = null;
		try {
			// Keys are stored in local resource id
			// Verifing whether the resource id is within the range of MAS , if so only will add the key to properties
			int masStartResId = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
			int idRange = EnterpriseUtil.RANGE;
			int masEndResId = masStartResId + idRange;

			commands = new File(EnterpriseUtil.deleteDetailsFilePath);
			if (commands.exists()) {
				Properties prop = new Properties();
				fis = new FileInputStream(commands);
				prop.load(fis);

				String id="";
				HashSet<String> tempId = new HashSet<>();
				if(prop.containsKey(EnterpriseUtil.deleteMonitorsKey) ){
					id = prop.getProperty(EnterpriseUtil.deleteMonitorsKey);

					StringTokenizer tokenizeId = new StringTokenizer(id,",");
					while(tokenizeId.hasMoreTokens()){
						String idToDelete = tokenizeId.nextToken();

						// With start S, id S+5 is kept and S+RANGE is not. The HashSet drops
						// duplicates without keeping their order, and a non-numeric id throws and
						// keeps the file.
						if(Integer.parseInt(idToDelete) >= masStartResId && Integer.parseInt(idToDelete)< masEndResId ){
							tempId.add(idToDelete);
						}

					}
					AMLog.logSyncDebug("Monitors to be deleted in Admin : "+tempId);
				}

				String act= "";
				HashSet<String> tempAct = new HashSet<>();
				if(prop.containsKey(EnterpriseUtil.deleteBAKey)){
					act = prop.getProperty(EnterpriseUtil.deleteBAKey);

					StringTokenizer tokenizeAct = new StringTokenizer(act,",");
					while(tokenizeAct.hasMoreTokens()){
						String MGidToDelete=tokenizeAct.nextToken();

						if(Integer.parseInt(MGidToDelete) >= masStartResId &&  Integer.parseInt(MGidToDelete)< masEndResId){
							tempAct.add(MGidToDelete);
						}

					}
					AMLog.logSyncDebug("Monitor Groups to be deleted in Admin : "+tempAct);
				}

				String resId="";
				HashSet<String> resourceId = new HashSet<>();
				if(prop.containsKey(EnterpriseUtil.deleteUnknowMonitorOrGroup)){
					resId = prop.getProperty(EnterpriseUtil.deleteUnknowMonitorOrGroup);

					StringTokenizer tokenizeAct = new StringTokenizer(resId,",");
					while(tokenizeAct.hasMoreTokens()){
						String resIdToDelete=tokenizeAct.nextToken();

						if(Integer.parseInt(resIdToDelete) >= masStartResId &&  Integer.parseInt(resIdToDelete)< masEndResId){
							resourceId.add(resIdToDelete);
						}

					}
					AMLog.logSyncDebug("Monitor Groups to be deleted in Admin (special delete): "+resourceId);
				}

				writer.write(EnterpriseUtil.deleteMonitorsKey+"="+String.join(",",tempId)+"\n");
				writer.write(EnterpriseUtil.deleteBAKey+"="+String.join(",",tempAct)+"\n");
				writer.write(EnterpriseUtil.deleteUnknowMonitorOrGroup+"="+String.join(",",resourceId)+"\n");

			}
		} catch (Exception e) {
			error = true;
			AMLog.logSyncErr("Exception in synching deletes",e);
		} finally {
			try {
				if (fis != null)
				{ fis.close(); }
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			// the delete details file is removed only when it was handled without errors
			if (!error)
			{ try {
				commands.delete();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			}
		}
	}

	/**
	 * All active managed servers (masID -1).
	 */
	public static List getDistributedServers() throws Exception {
		return getDistributedServers(-1,false);	
	}

	/**
	 * Returns the display name of the managed server whose range holds resourceId. It returns
	 * "Admin Server" when this is not the admin, when the id is below Constants.RANGE, or when no
	 * server matches, since the null map then throws and is caught.
	 */
	public static String getManagedServerNameWithPort(String resourceId){
		String hostName = "Admin Server";
		String displayName = "Admin Server";
		String port  = "";
		if (!EnterpriseUtil.isAdminServer()) return displayName;
		try {
			if(Integer.parseInt(resourceId) >= Constants.RANGE){
				Map jobInfo = getDistributedServer(Integer.parseInt(resourceId));
				displayName =  (String) jobInfo.get("DISPLAYNAME");
			}

		} catch (Exception e) {
			AMLog.logSyncErr("Exception while querying Manager Server Info",e);
		}
		return displayName;
	}
	public static List getDistributedServers(int masID) throws Exception {
		return getDistributedServers(masID,false);
	}

	/**
	 * Returns one map per AM_MAS_SERVER row. -1 selects active servers; any other value selects
	 * the row with that ID, or with that range when useAllottedRangeColumn is set. API keys are
	 * read first from AM_MAS_SERVER_EXT and matched by the server index computed from each range;
	 * a server without one gets "". Errors are printed and a partial or empty list is returned.
	 */
	public static List getDistributedServers(int masID,boolean useAllottedRangeColumn) throws Exception {

		ResultSet rs = null;
		String sql = "select * from AM_MAS_SERVER";
		if (masID != -1 && useAllottedRangeColumn) {
			sql = sql + " where ALLOTED_GLOBAL_RANGE="+masID;		
		}else if (masID != -1) {
			sql = sql + " where ID="+masID;
		}
		else if (masID == -1) {
			sql = sql + " where SERVERSTATUS=1";
		}
		String apiQuery = "SELECT SERVERID,"+DBQueryUtil.decodeToString("APIKEY")+" AS APIKEY FROM AM_MAS_SERVER_EXT";
		HashMap<Integer, String> idApiKeyMap = new HashMap<>();
		try{
			rs = AMConnectionPool.executeQueryStmt(apiQuery);
			while(rs.next()){
				idApiKeyMap.put(rs.getInt("SERVERID"), rs.getString("APIKEY"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		List list = new ArrayList();
		try {
			rs = AMConnectionPool.executeQueryStmt(sql);

			Map ammon = null;
			while (rs.next()) {
				ammon = new HashMap();
				ammon.put("ID", rs.getString("ID"));
				ammon.put("SERVERNAME", rs.getString("SERVERNAME"));
				ammon.put("HOST", rs.getString("HOST"));
				ammon.put("PORT", rs.getString("PORT"));
				ammon.put("ALLOTED_GLOBAL_RANGE", rs.getString("ALLOTED_GLOBAL_RANGE"));
				ammon.put("STATE", rs.getString("STATE"));
				ammon.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				ammon.put("SSLPORT", rs.getString("SSLPORT"));
				ammon.put("SERVERTYPE", rs.getString("SERVERTYPE"));
				ammon.put("LICENSESTATUS", rs.getString("LICENSESTATUS"));
				int masId = EnterpriseUtil.getManagedServerIndex(rs.getInt("ALLOTED_GLOBAL_RANGE"));
				ammon.put("SERVERID", String.valueOf(masId));
				String apiKey = idApiKeyMap.get(masId);
				ammon.put("APIKEY", apiKey != null?apiKey:"");
				ammon.put("MONITORSCOUNT", rs.getString("MONITORSCOUNT"));
				ammon.put("LOADFACTOR", rs.getString("LOADFACTOR"));
				ammon.put("ENABLE", rs.getString("ENABLE"));
				ammon.put("STATE", rs.getString("STATE"));
				ammon.put("SERVERSTATUS", rs.getString("SERVERSTATUS"));
				ammon.put("LASTDC", rs.getString("LASTDC"));
				list.add(ammon);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return list;
	}

	/**
	 * Returns the first row for that ID; an empty list throws inside and null is returned.
	 */
	public static Map getManagedServerDetails(int serverID){
		Map mapToReturn = null;
		try {
			mapToReturn =  (Map)getDistributedServers(serverID).get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mapToReturn;
	}

	/**
	 * Finds the server whose range contains resourceID, using EnterpriseUtil's cached list and
	 * querying active servers when that list is empty. With ranges R and 2R listed and RANGE = R,
	 * id 2R+5 matches the second. Returns null when none matches.
	 */
	public static Map getDistributedServer(int resourceID) throws Exception {
		List list = EnterpriseUtil.getListOfManagedServerInfo();
		if(list == null || list.isEmpty()){
			list = getDistributedServers();
		}
		Map map = null;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			map = (Map) list.get(i);
			int range = Integer.parseInt((String) map.get("ALLOTED_GLOBAL_RANGE"));
			if (resourceID >= range && resourceID < (range + Constants.RANGE)) {
				return map;
			}
		}
		return null;
	}
	/**
	 * Returns -1 when no server covers the id, since the null map throws and is caught.
	 */
	public static int getMasIDfromResourceid(int resid){
		int masid=-1;
		try {
			Map serverDetails=getDistributedServer(resid);
			masid=Integer.valueOf((String)serverDetails.get("ID"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return masid;
	}

	/**
	 * Marks every server's license as FALSE; the connection pool instance is obtained before the
	 * update.
	 */
	public static void setLicenseStatusInMASServer(){
		try{
			AMConnectionPool.getInstance();
			String updateQuery = "update AM_MAS_SERVER set LICENSESTATUS='FALSE' where LICENSESTATUS='TRUE'"; 
			AMConnectionPool.executeUpdateStmt(updateQuery);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The overloads default to a normal sync that does not force reports, is not for a new server
	 * and has alertsOnly "false".
	 */
	public static void doSynchingJob(Map masInfo,long startTime) throws Exception {
		doSynchingJob(masInfo, startTime, false, false);	
	}

	public static void doSynchingJob(Map masInfo,long startTime,boolean synchReportsTableNow,boolean newlyAdded) throws Exception {
		doSynchingJob(masInfo, startTime, synchReportsTableNow, newlyAdded, "false");	
	}

	public static void doSynchingJob(Map masInfo,long startTime,boolean synchReportsTableNow,boolean newlyAdded,String alertsOnly) throws Exception {
		doSynchingJob(masInfo, startTime, synchReportsTableNow, newlyAdded,alertsOnly,false);
	}

    /**
     * Asks one managed server to sync and records the outcome in AM_MAS_SERVER. It sends the
     * admin-side group associations, runs any pending alert and event resync, and posts a
     * SYNCH_AAM request with the algorithm info, software and hotfix properties. Success updates
     * LASTDC and makes this server active and its peer inactive. Each failure type sets an error
     * code, and finally stores STATE and may send an up or down mail.
     */
    public static void doSynchingJob(Map masInfo, long startTime, boolean synchReportsTableNow, boolean newlyAdded, String alertsOnly, boolean quickSynch) throws Exception {
        int CheckId = -10;
        String host = (String) masInfo.get("HOST");
        String port = (String) masInfo.get("PORT");
        String sslport = (String) masInfo.get("SSLPORT");
        String serverId = (String) masInfo.get("ID");
        int masId = Integer.parseInt((String) masInfo.get("SERVERID"));
        boolean isMailToBeSent = ((String) masInfo.get("CHECKBOX")).equals("TRUE");
        String actionId = String.valueOf(masInfo.get("ACTIONID"));
        int previousErrorCode = Integer.parseInt((String) masInfo.get("STATE"));
        String errorCode = null;
        String reason = null;
        String rootCause = null;
        long lastMailSent = Long.parseLong((String) masInfo.get("LASTMAILSENT"));
        long lastSent = 0;
        long timeInterval = 3600000L;
        String serverName = host + "_" + port;
        PreparedStatement psQuery = null;
        Communication comm;
        Map qryStr;
        Map<String, String> synchAlgoInfo;
        int serverIDInt;
        // A non-numeric ID ends the job before anything is sent.
        try {
            serverIDInt = Integer.parseInt(serverId.trim());
        } catch (Exception e) {
            AMLog.logSyncDebug("CommDBUtil.doSynchingJob(): ENTERPRISE : Connection refused as Server is Not Running");
            return;
        }
        if (quickSynch) {
            AMDistributionProcess.serverStatus.put(serverId.trim(), "progress");
        }
        String serverType = (String) masInfo.get("SERVERTYPE");
        String throwException = (String) masInfo.get("throwException");
        int syServerId = 0;
        // Peer ids are 10000 apart: PY server 3 has peer 10003, SY server 10003 has peer 3, and
        // other types get 0.
        if (serverType != null && serverType.equals("PY")) {
            syServerId = serverIDInt + 10000;
        } else if (serverType != null && serverType.equals("SY")) {
            syServerId = serverIDInt - 10000;
        }
        try {
            send_AdminMG_Associcated_MASMonitors_ForDependency(masInfo);
            resyncAlertEventAndParentMapperData(masId);

            synchAlgoInfo = (new SynchAlgoInfoProvider(masInfo, newlyAdded, synchReportsTableNow, quickSynch, alertsOnly)).getSynchAlgInfo();
            if (quickSynch) {
                AMDistributionProcess.serverStatus.put(serverId.trim(), "progress");
            }
            comm = new Communication("SYNCH_AAM", startTime, host, Integer.parseInt(sslport), "TOMAS");
            qryStr = comm.getQueryString();
            qryStr.putAll(synchAlgoInfo);
            String threadStartTime = String.valueOf(masInfo.getOrDefault("threadStartTime", "-1"));//Not Null
            qryStr.put("threadStartTime", threadStartTime);
            Map<String, String> swProps = getSWSynchProps(serverId);
            try {
                String masRunningVersion = swProps.get("masRunningVersion");
                if (masRunningVersion != null) {
                    // A managed server reporting a running version below 16610 does not receive
                    // syncTableList. masRunningVersion itself is removed in every case so it is
                    // not sent.
                    if (Integer.parseInt(swProps.get("masRunningVersion")) < 16610) {
                        qryStr.remove("syncTableList");
                    }
                }
            } catch (Exception e) {
                AMLog.logSyncDebug("Enterprise :syncTableList sync is getting failed Error :" + e.getMessage());
            } finally {
                try {
                    swProps.remove("masRunningVersion");
                } catch (Exception e) {

                }
            }
            qryStr.putAll(swProps);
            qryStr.put("alottedRangeForMas", masInfo.get("alottedRangeForMas"));
            qryStr.put("quickSynch", Boolean.toString(quickSynch));
            Map<String, String> hotfixProps = getHotfixProps(serverId);
            qryStr.putAll(hotfixProps);
            AMLog.logSyncDebug("Enterprise : Before sending request to MAS");
            AMLog.logSyncDebug("CommDBUtil.doSynchingJob():Synching job info : for server " + serverName + " is " + qryStr);
            HClient.sendRequest(comm);
            AMLog.logSyncDebug("CommDBUtil.doSynchingJob(): Enterprise : After making request to MAS and going to update AM_MAS_SERVER table");
            if (quickSynch) {
                quickSynchTimeDetailMap.put(serverId, FormatUtil.formatDT(String.valueOf(startTime)));
            } else {
                normalSynchTimeDetailMap.put(serverId, FormatUtil.formatDT(String.valueOf(startTime)));
            }
            // LASTDC is set to the start time for both this server and its peer; then this server
            // is marked active (SERVERSTATUS 1) and the peer inactive.
            String insertTime = "update AM_MAS_SERVER SET LASTDC=" + "'"+ startTime + "'"+ "where ID=" + (serverIDInt);
            AMConnectionPool.executeUpdateStmt(insertTime);
            insertTime = "update AM_MAS_SERVER SET LASTDC=" + "'"+ startTime + "'"+ "where ID=" + (syServerId);
            AMConnectionPool.executeUpdateStmt(insertTime);                        
            String updateSyActiveQuery = "update AM_MAS_SERVER SET SERVERSTATUS=\'1\' where ID=" + (serverIDInt);
            AMConnectionPool.executeUpdateStmt(updateSyActiveQuery);
            updateSyActiveQuery = "update AM_MAS_SERVER SET SERVERSTATUS=\'0\' where ID=" + (syServerId);
            AMConnectionPool.executeUpdateStmt(updateSyActiveQuery);
           
            // -1 marks a successful run for the mail check in finally.
            lastMailSent = -1;
        } catch (java.net.ConnectException ce) {
            // Refused connection: code 1002, and the server stays marked active. When a peer row
            // exists and the caller did not set throwException, the exception is rethrown; finally
            // still runs first.
            AMLog.logSyncErr("Enterprise : Could not connect to Host " + host + " Port " + sslport, ce);
            errorCode = "1002";
            reason = "Connection refused";
            rootCause = FormatUtil.getString(errorCode, new String[]{serverName}) + " (Please check whether server " + host + ":" + sslport + " is running or not.)";
            AMLog.logSyncDebug("CommDBUtil.doSynchingJob(): ENTERPRISE : Connection refused as Server is Not Running");
            String updateSyActiveQuery = "update AM_MAS_SERVER SET SERVERSTATUS=\'1\' where ID=" + (serverIDInt);
            AMConnectionPool.executeUpdateStmt(updateSyActiveQuery);
            String selectQuery = "select * from AM_MAS_SERVER where ID=" + (syServerId);
            ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
            boolean hasFailOver = rs.next();
            AMConnectionPool.closeStatement(rs);
            if (hasFailOver && throwException == null) {
                throw ce;
            }
            return;
        } catch (java.net.NoRouteToHostException ne) {
            // Unreachable host: code 1003.
            errorCode = "1003";
            reason = "No Route to host";
            rootCause = FormatUtil.getString(errorCode, new String[]{serverName}) + " (Please check whether server " + host + ":" + sslport + " is Reachable.)";
            AMLog.logSyncErr("ENTERPRISE : Host can not be Reached because of an intervening firewall, or if an intermediate router is down.", ne);
            return;
        } catch (java.net.UnknownHostException ue) {
            // Unknown host name: code 1004.
            errorCode = "1004";
            reason = "Unknown Host";
            rootCause = FormatUtil.getString(errorCode, new String[]{serverName}) + " (Please check whether Host Name " + host + " is correct or not.)";
            AMLog.logSyncErr("ENTERPRISE : Invalid Host Name.", ue);
            return;
        } catch (Exception e) {
            // An HTTP 403 means authentication failed (1009); the admin then tries to push its
            // authentication key to the server.
            if (e.getMessage() != null && e.getMessage().indexOf("Response code : 403") != -1) {
                errorCode = "1009";
                reason = "Authentication Failed";
                rootCause = FormatUtil.getString(errorCode, new String[]{serverName, serverName});
                AMLog.logSyncErr("Authentication Failed", e);
                try {
                    AMLog.logSyncDebugExt("Since the authentication failed, we're attempting to internally push the authentication key to the managed server : " + serverName);
                    String[] pushResult = EnterpriseUtil.pushAuthKeyToProb(host, Integer.parseInt(sslport), Integer.parseInt(serverId));
                    AMLog.logSyncDebugExt("Push Authentication key Result " + Arrays.toString(pushResult));
                } catch (Exception ecp) {
                    AMLog.logSyncDebugExt("CommDBUtil : Error while Push the Authentication key to managed server " + serverName + " internally : Error :" + ecp.getMessage());
                }
                return;
            } else if ("Broken pipe".equals(e.getMessage())) {
                // A broken pipe returns with no error code, so finally handles it like a success
                // and reads the stored state.
                AMLog.logSyncErr("ENTERPRISE : Broken Pipe . Exception thrown while closing the output stream in AbstractRequestprocessor.handlerequest.", e);
                return;
            }
            // Any other error: code 1005.
            errorCode = "1005";
            reason = "Connection refused";
            rootCause = FormatUtil.getString(errorCode, new String[]{serverName});
            AMLog.logSyncErr("ENTERPRISE : Connection refused. Server may be Down", e);
            return;
        } finally {
            // Without an error code the stored STATE is read. 1001 keeps the incompatible-build
            // state and sets lastMailSent to 0 so the one-hour test passes; any other value
            // becomes 1000.
            if (errorCode == null) {
                String getErrorCodeQuery = "select STATE AS state from AM_MAS_SERVER where ID =" + (serverIDInt);
                ResultSet rs = AMConnectionPool.executeQueryStmt(getErrorCodeQuery);
                if (rs.next()) {
                    errorCode = rs.getString("state");
                }
                AMConnectionPool.closeStatement(rs);
                if ("1001".equals(errorCode)) {
                    reason = "Incompatible Build";
                    rootCause = FormatUtil.getString(errorCode) + " (Please check whether Admin Server and Managed Server Build number is same.)";
                    lastMailSent = 0;
                } else {
                    errorCode = "1000";
                }
            }
            // A mail goes when CHECKBOX is TRUE or an action id is set, and either the state
            // changed since the last success (lastMailSent -1) or over an hour passed since the
            // last mail while the server is not healthy. If a server last synced fine with
            // LASTMAILSENT -1 and now refuses, 1002 ≠ 1000 and a down mail goes; its time is
            // stored, so further failures mail only after 3600000 ms.
            if (isMailToBeSent || (!isMailToBeSent && !"-1".equals(actionId))) {
                int currentErrorCode = Integer.parseInt(errorCode);
                long currentTime = System.currentTimeMillis();
                if ((lastMailSent == -1 && previousErrorCode != currentErrorCode) || ((currentTime - lastMailSent > timeInterval) && currentErrorCode != 1000)) {
                    // A healthy result that reaches here is the up mail: CheckId -11 and
                    // LASTMAILSENT -1, so the next failure mails at once.
                    if (reason == null && currentErrorCode == 1000) {
                        reason = "The ManagedServer " + serverName + " is up.";
                        rootCause = FormatUtil.getString(errorCode, new String[]{serverName});
                        CheckId = -11;
                        currentTime = -1;
                    }
                    try {
                        boolean isMasDownEmailEnabled = DBUtil.getGlobalConfigValueasBoolean("enableMasDownMailNotification");
                        boolean sendDownMail = false;
                        // Down mails also need enableMasDownMailNotification and a true result
                        // from HostUtil.applyErrorToServerHealth, which is called by reflection;
                        // up mails reset HostUtil's error cache instead.
                        if (CheckId == -10 && isMasDownEmailEnabled) {
                            sendDownMail = (Boolean) Reflect.on("com.adventnet.appmanager.server.hostresources.util.HostUtil").call("applyErrorToServerHealth", new Object[]{serverName, Integer.valueOf(serverId), 18, serverName + " is down"}).get();
                        }
                        if ((CheckId == -10 && isMasDownEmailEnabled && sendDownMail) || (CheckId != -10)){
                            com.adventnet.appmanager.util.Constants.sendMonitorErrorMail(reason, CheckId, null, null, rootCause, actionId, serverId);
                            String updateMailTimeQuery = "UPDATE AM_MAS_SERVER SET LASTMAILSENT=\'" + currentTime + "\' WHERE ID=" + serverIDInt;
                            AMConnectionPool.executeUpdateStmt(updateMailTimeQuery);
                        }
                        if(CheckId != -10){
                            Reflect.on("com.adventnet.appmanager.server.hostresources.util.HostUtil").call("resetErrorCache", new Object[]{Integer.valueOf(serverId), serverName, 18});

                        }
                    } catch (Exception e) {
                        AMLog.logSyncErr("Exception while sending managed server down notification for " + serverName, e);
                    }
                }
            }

            // Any failure, or the incompatible-build state, marks the host's probe modules down.
            if (reason != null) {
                try {
                    String probesUpdateQuery = "update AM_PROBE_MODULES set IS_UP='false' where HOSTNAME=?";
                    psQuery = AMConnectionPool.getPreparedStatement(probesUpdateQuery);
                    psQuery.setString(1, host);
                    psQuery.executeUpdate();
                } catch (Exception e) {
                    AMLog.logSyncErr("Exception while updating AM_PROBE_MODULES for " + serverName, e);
                } finally {
                    AMConnectionPool.closePreparedStatement(psQuery);
                }
            }
            // The final state code is parsed as a number before it is stored.
            String errorCodeUpdateQuery = "update AM_MAS_SERVER set STATE ='" + AMSecurityUtil.parseLong(errorCode) + "'" + " where ID =" + (serverIDInt);

            AMConnectionPool.executeUpdateStmt(errorCodeUpdateQuery);
        }
    }

    private static void synchAttributeExtTable(Writer writer) {
        try {
            String query = "select * from AM_ATTRIBUTES_EXT where ISARCHIVEING=1";
            writeSQL(query, writer, true, false, false, 0, "AM_ATTRIBUTES_EXT");
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    
    
    /**
     * Prints some java.sql.Types values and writes sample CAM sync output to the console.
     */
    public static void main(String[] args) {
        try {
        String resID = "5";
        System.out.println("java.sql.Types.OTHER 1111");
        System.out.println("java.sql.Types.LONGVARCHAR -1");
        System.out.println("java.sql.Types.CLOB 2005");
        System.out.println("java.sql.Types.BLOB 2004");
        System.out.println("java.sql.Types.STRUCT 2002");
        StringWriter sw = new StringWriter(1000);
        syncCAMData(sw, "10001", "10001", "10001");
        System.out.println(sw);
        
        } catch (Exception eee) {
            eee.printStackTrace();
        }
    }

    /**
     * Runs the statements of an SQL file against this server's database. On MSSQL the lines go
     * through AMBatchStmtExecutor in batches of up to 50 and the result is always true. Otherwise
     * a bulk-query script is started with host, port, user, password, database and file, and the
     * result is true only when it exits with 0.
     */
    public static boolean execQueries(String fileName) throws Exception
    {
        String mysqlCmd = "";
        String adminHost = "localhost";
        String adminUser = "root";
        String adminPassword = "-p<db-password>";
        String adminDatabase = "AMDB";

        if(System.getProperty("am.dbserver.type").trim().equals("mssql"))
        {
            // Executes the file's lines as batches of at most 50 queries.
     	    BufferedReader bf = new BufferedReader(new FileReader(fileName));
            try {
            String query= bf.readLine();
            do{
                
                ArrayList queries = new ArrayList();
                int i = 0;
                // One batch takes at most 50 lines, and the outer loop continues until a read
                // returns null; an empty file runs one empty batch.
                while((i<50) && (query != null)){
                    if(query != null)queries.add(query);
                    query = bf.readLine();
                    i++;
                }
                AMBatchStmtExecutor.executeBatch(queries);
             
                
            }while(query != null);
            } finally {
                bf.close();
            }
     	    return true;
        }
        else {

          if (AMAutomaticPortChanger.getHostName() != null)
          {
              adminHost = AMAutomaticPortChanger.getHostName();
          }

          if (AMAutomaticPortChanger.getUserName() != null)
          {
              adminUser = AMAutomaticPortChanger.getUserName();
          }

          if (AMAutomaticPortChanger.getPassword() != null)
          {
              adminPassword = "-p" + AMAutomaticPortChanger.getPassword();
          }
          else
          {
              adminPassword = "";
          }

          if (AMAutomaticPortChanger.getDatabaseName() != null)
          {
              adminDatabase = AMAutomaticPortChanger.getDatabaseName();
          }

          String mysqlPort = AMAutomaticPortChanger.getMySQLPort();

          // Windows runs the .bat through cmd /C with the file name quoted; other systems run the
          // .sh through sh.
          if (AMAutomaticPortChanger.isWindows())
          {
        String querycmd=fileName;

        mysqlCmd = "cmd /C bin\\insertbulkqueries.bat " + adminHost    + " " + mysqlPort + " " + adminUser
                  + " " + adminPassword + " " + adminDatabase + " \"" + querycmd + "\"";

          }
          else
          {
	                   mysqlCmd = "sh bin/insertbulkqueries.sh " + adminHost   + " " + mysqlPort + " " + adminUser
                  + " " + adminPassword + " " + adminDatabase  + " " + fileName;
        
          }

          // The password is masked in the logged command.
          System.out.println("Enterprise : mysqlCmd is " + (adminPassword.length() > 0 ? mysqlCmd.replace(adminPassword, "-p****") : mysqlCmd));
          Process process = Runtime.getRuntime().exec(mysqlCmd);
          int noOfWaits = 20;
          int sleepTime = 1000;
          Thread.sleep(sleepTime);
          int exitVal = -11;
          boolean success = false;


          InputStream is = null;
          InputStream es = null;
          
          try
          {
              System.out.println("Enterprise : Waiting for the process to terminate ... Executing SQL file ...");

              is = process.getInputStream();
              es = process.getErrorStream();

              // Both output streams are drained on their own threads so the script cannot block on
              // a full pipe.
              ReaderThread rt = new ReaderThread(is, fileName);
              rt.start();

              ReaderThread rts = new ReaderThread(es, fileName);
              rts.start();

              // The method returns true only when the script exits with 0.
              exitVal = process.waitFor();
              success = (exitVal == 0);

              System.out.println("Enterprise : Process terminated. Exit Value is " + process.exitValue());
          }
          catch (Exception exc)
          {              
              System.out.println("Enterprise : Could not execute the command");
              exc.printStackTrace();
              System.out.println("----------------------------------------------------------------------");
          }
          finally
          {
              
                      if(is!=null)
                      {
                              try
                              {
                                      is.close();
                              }
                              catch (Exception e)
                              {
                                      AMLog.debug("COMMDBUTIL: execQueries method :  Exception thrown while closing the InputStream is =======>"+e.getMessage());
                              }
                      }
                       if(es!=null)
                      {
                              try
                              {
                                      es.close();
                              }
                              catch (Exception ee)
                              {
                                      AMLog.debug("COMMDBUTIL: execQueries method :  Exception thrown while closing the InputStream es =======>"+ee.getMessage());
                              }
                      }

          }
          return success;
        }
    }

     /**
      * Uses this server's database type.
      */
     public static boolean execQueries(String fileName, Properties additionalCriteria) throws Exception {
        return execQueries(fileName, additionalCriteria, admindbtype);
    }

	//check if synch need to be auto commit
	// add table name using the pattern table name|table name...
	static boolean autoCommit = DBUtil.getGlobalConfigValueasBoolean("am.ee.admin.mssql.synch.autocommit");

	/**
	 * With autoCommit false, the global value am.sync.mssql.skiptablelist.nonautocommit is
	 * lower-cased and split on |, so "alert|event" gives [alert, event]. With autoCommit true the
	 * list is null and never used. Both values are read when the class loads.
	 */
	static ArrayList<String> autoCommitTableList= autoCommit ? null: new ArrayList<>(Arrays.asList(DBUtil.getGlobalConfigValue("am.sync.mssql.skiptablelist.nonautocommit").toLowerCase().split("\\|")));

    /**
     * True when the query contains any listed name, so it runs in the normal batch; a query
     * mentioning minmaxavgdata always gives false and goes to the non-autocommit batch. For
     * "insert into alert values(...)" with [alert] the result is true. The caller passes the query
     * already lower-cased.
     */
    public static boolean isExecuteAutoCommit(String query){
    	boolean inList = false;
    	try {
			if (query.indexOf("minmaxavgdata") == -1) {
				inList = autoCommitTableList.stream().anyMatch(query::contains);
			}
    	}catch(Exception e) {
    		AMLog.logSyncDebug("CommDBUtil.isExecuteAutoCommit() error Query : : "+query+" :: message : "+e.getMessage());
    	}
    	return inList;

    }

    /**
     * Runs without a sync record.
     */
    public static boolean execQueries(String fileName, Properties additionalCriteria, String dbType) throws Exception {
    	return execQueries(fileName, additionalCriteria, dbType, null);
    }

/*
 * Utility class for all DB related operation on admin
 * server
 */

 /**
     * <p>Executes the queries of the given SQL file.</p>
     *
     * @param fileName a {@link java.lang.String} object.
     * @param additionalCriteria a {@link java.util.Properties} object.
     * @param dbType a {@link java.lang.String} object.
     * @param record a {@link com.adventnet.appmanager.util.AMMasSyncInfo} object.
     * @return a boolean.
     * @throws java.lang.Exception if any.
     */
    public static boolean execQueries(String fileName, Properties additionalCriteria, String dbType,AMMasSyncInfo record) throws Exception {
        // 50 lines per MSSQL batch unless am.admin.sync.batch.limit.per.execution holds a number.
        int batchLimitPerExecution = 50;

        String adminHost ="localhost" ;
        String adminUser = "root";
        String adminPassword = "-pPASSWORD_PLACEHOLDER";
        String adminDatabase = "AMDB";
        ArrayList<String> pgsqlArgs = new ArrayList<>();
        ArrayList<String> mysqlArgs = new ArrayList<>();
        ArrayList mysqlArgs_without_sensitiveInfo = new ArrayList<>(); //List to hold the args without the password, for logging purpose

        String os = System.getProperty("os.name");
        String[] commandPath = null;
        // The shell is cmd.exe under SystemRoot on Windows and /bin/sh elsewhere; it becomes the
        // first element of the ProcessBuilder command.
        if (os != null && os.trim().toLowerCase().indexOf("windows") != -1) {
            commandPath = new String[]{System.getenv("SystemRoot") + File.separator + "System32" + File.separator + "cmd.exe"};
        } else {
            commandPath = new String[]{"/bin/sh"};
        }
        boolean sendStatusToManagedServer = false;
        if (dbType == null) {
            dbType = admindbtype;
        }
        if (dbType.equalsIgnoreCase("mssql")) {
            try {
                String batchExecutionLimitFromDb = DBUtil.getGlobalConfigValue("am.admin.sync.batch.limit.per.execution");
                if (!"".equalsIgnoreCase(batchExecutionLimitFromDb)) {
                    batchLimitPerExecution = Integer.parseInt(batchExecutionLimitFromDb);
                    AMLog.logSyncDebug("CommDBUtil.execQueries(): Setting batch limit : " + batchLimitPerExecution + " per execution");
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logSyncDebug("CommDBUtil.execQueries(): exception while getting batchExecutionLimitFromDb : Error " + e.getMessage());
            }
            ArrayList queries;
            ArrayList<String> queriesListExecuteOnNoncommitMode;
            long l= System.currentTimeMillis();
            BufferedReader bf = new BufferedReader(new FileReader(fileName));
            try {
            String query = bf.readLine();
            do {
                queries = new ArrayList();
                queriesListExecuteOnNoncommitMode = autoCommit? null : new ArrayList<String>();
                // Reads up to batchLimitPerExecution lines per round, counting skipped lines too.
                for (int i = 0; (i < batchLimitPerExecution && query != null); i++) {
                    String tempQuery = query.trim().toLowerCase();
                    // Status lines, --dofullcacherefresh markers, Event deletes for OWNERNAME
                    // 'NULL' and select statements are skipped; only the remaining lines run.
                    if ((query != null && !query.trim().startsWith("status=") && !query.trim().startsWith("--status=") && !query.trim().startsWith("--dofullcacherefresh")
                            && !(query.trim().startsWith("delete from Event") && query.trim().indexOf("OWNERNAME='NULL'") != -1) && !query.trim().startsWith("select * from"))) {
                        // An update of am_managedobject without a where clause never runs; a stack
                        // trace and a warning are logged instead.
                        if (tempQuery.startsWith("update am_managedobject") && (tempQuery.indexOf("where") < 0)) {
                        	Thread.dumpStack();
                            AMLog.logSyncDebug("CommDBUtil.execQueries(): Warning : An update query for am_managedobject without where criteria found hence skipping : query :" + query);
                        } else {
                        	// Without autocommit, lines for tables in autoCommitTableList go to
                        	// the normal batch and the rest to
                        	// EnterpriseUtil.batchExecuteWithAutocommitFalse.
                        	if(!autoCommit) {
                        		 if(isExecuteAutoCommit(tempQuery)) {
                        			 queries.add(query); 
                        		 }else {
                        			 queriesListExecuteOnNoncommitMode.add(query);
                        		 }
                        	}else {
                        		queries.add(query);
                        	}
                        }
                    }
                    query = bf.readLine();
                }

                if (queries.size() > 0) {
                    AMBatchStmtExecutor.executeBatch(queries);
                }
                
                if (!autoCommit && queriesListExecuteOnNoncommitMode != null && queriesListExecuteOnNoncommitMode.size() > 0) {
                	// autocommit is false and there are some queries to execute
                	EnterpriseUtil.batchExecuteWithAutocommitFalse(queriesListExecuteOnNoncommitMode);
                }
                
            } while (query != null);
            } finally {
            bf.close();
            }
            // An MSSQL run always allows the status push below.
            sendStatusToManagedServer = true;
            AMLog.logSyncDebug("CommDBUtil.execQueries(): Enterprise : Data from SQL file : " + fileName + " processed after " + (System.currentTimeMillis() - l) + " ms");
        } else {
            int processExitValue= 0;
            if (AMAutomaticPortChanger.getHostName() != null) {
                adminHost = AMAutomaticPortChanger.getHostName();
            }
            if (AMAutomaticPortChanger.getUserName() != null) {
                adminUser = AMAutomaticPortChanger.getUserName();
            }
            // PostgreSQL takes the bare password, as PGPASSWORD or a script argument; MySQL takes
            // -p followed by it; no password gives an empty argument.
            if (AMAutomaticPortChanger.getPassword() != null) {
                if (DBQueryUtil.isPgsql()) {
                    adminPassword = AMAutomaticPortChanger.getPassword();
                } else {
                    adminPassword = "-p" + AMAutomaticPortChanger.getPassword();
                }
            } else {
                adminPassword = "";
            }
            if (AMAutomaticPortChanger.getDatabaseName() != null) {
                adminDatabase = AMAutomaticPortChanger.getDatabaseName();
            }
            String mysqlPort = AMAutomaticPortChanger.getDBPort();
            //for AppManager
            boolean isAPMPlugin = false;
            // In plugin mode the bundled psql or mysql client runs directly; otherwise the
            // bulk-query script in bin is used. Script arguments differ by database: PostgreSQL
            // gets host, user, password, port, database and file, while MySQL gets host, port,
            // user, password, database and file.
            if (PluginUtil.isPlugin()) {
                isAPMPlugin = true;
            }	
            // admin server sychronization
            if (AMAutomaticPortChanger.isWindows()) {
                if (DBQueryUtil.isPgsql()) {
                    if (isAPMPlugin) {

                        if ("localhost".equalsIgnoreCase(adminHost)) {
                            adminHost = "127.0.0.1";
                        }
                        mysqlArgs.add(commandPath[0]);
                        mysqlArgs.add("/C");
                        mysqlArgs.add(".." + File.separator + ".." + File.separator + "pgsql" + File.separator + "bin" + File.separator + "psql");
                        mysqlArgs.add("-h");
                        mysqlArgs.add(adminHost);
                        mysqlArgs.add("-U");
                        mysqlArgs.add(adminUser);
                        mysqlArgs.add("-p");
                        mysqlArgs.add(mysqlPort);
                        mysqlArgs.add("-d");
                        mysqlArgs.add(adminDatabase);
                        mysqlArgs.add("<");
                        mysqlArgs.add("\"" + fileName + "\"");
                    } else {
                        mysqlArgs.add("/C");
                        mysqlArgs.add("bin" + File.separator + "insertbulkqueries.bat");
                        mysqlArgs.add(adminHost);
                        mysqlArgs.add(adminUser);
                        mysqlArgs.add(adminPassword);
                        mysqlArgs.add(mysqlPort);
                        mysqlArgs.add(adminDatabase);
                        mysqlArgs.add("\"" + fileName + "\"");
                    }
                } else {
                    if (isAPMPlugin) {
                        adminPassword = "";
                        mysqlArgs.add("/C");
                        mysqlArgs.add(".." + File.separator + ".." + File.separator + "mysql" + File.separator + "bin" + File.separator + "mysql");
                        mysqlArgs.add("-h");
                        mysqlArgs.add(adminHost);
                        mysqlArgs.add("-P");
                        mysqlArgs.add(mysqlPort);
                        mysqlArgs.add("-u");
                        mysqlArgs.add(adminUser);
                        mysqlArgs.add(adminPassword);
                        mysqlArgs.add(adminDatabase);
                        mysqlArgs.add("<");
                        mysqlArgs.add("\"" + fileName + "\"");
                        mysqlArgs.add("--default-character-set=utf8 --force");
                    } else {
                        mysqlArgs.add("/C");
                        mysqlArgs.add("bin" + File.separator + "insertbulkqueries.bat");
                        mysqlArgs.add(adminHost);
                        mysqlArgs.add(mysqlPort);
                        mysqlArgs.add(adminUser);
                        mysqlArgs.add(adminPassword);
                        mysqlArgs.add(adminDatabase);
                        mysqlArgs.add("\"" + fileName + "\"");
                    }
                }

            } else {
                if (DBQueryUtil.isPgsql()) {
                    if (isAPMPlugin) {

                        if ("localhost".equalsIgnoreCase(adminHost)) {
                            adminHost = "127.0.0.1";
                        }
                        mysqlArgs.add(new File(WORKING_DIR + File.separator + ".." + File.separator + ".." + File.separator + "pgsql" + File.separator + "bin" + File.separator + "psql").getCanonicalPath());
                        mysqlArgs.add("-h");
                        mysqlArgs.add(adminHost);
                        mysqlArgs.add("-U");
                        mysqlArgs.add(adminUser);
                        mysqlArgs.add("-p");
                        mysqlArgs.add(mysqlPort);
                        mysqlArgs.add("-d");
                        mysqlArgs.add(adminDatabase);
                        mysqlArgs.add("-f");
                        mysqlArgs.add(fileName);

                        pgsqlArgs.add(new File(WORKING_DIR + File.separator + ".." + File.separator + ".." + File.separator + "pgsql" + File.separator + "bin" + File.separator + "psql").getCanonicalPath());
                        pgsqlArgs.add("-h");
                        pgsqlArgs.add(adminHost);
                        pgsqlArgs.add("-U");
                        pgsqlArgs.add(adminUser);
                        pgsqlArgs.add("-p");
                        pgsqlArgs.add(mysqlPort);
                        pgsqlArgs.add("-d");
                        pgsqlArgs.add(adminDatabase);
                        pgsqlArgs.add("-f");
                        pgsqlArgs.add(fileName);
                    } else {
                        mysqlArgs.add(new File(WORKING_DIR + File.separator + "bin" + File.separator + "insertbulkqueries.sh").getCanonicalPath());
                        mysqlArgs.add(adminHost);
                        mysqlArgs.add(adminUser);
                        mysqlArgs.add(adminPassword);
                        mysqlArgs.add(mysqlPort);
                        mysqlArgs.add(adminDatabase);
                        mysqlArgs.add(fileName);
                    }
                } else {
                    if (isAPMPlugin) {
                        mysqlArgs.add(new File(WORKING_DIR + File.separator + ".." + File.separator + ".." + File.separator + "mysql" + File.separator + "bin" + File.separator + "mysql").getCanonicalPath());
                        mysqlArgs.add("--socket=");
                        mysqlArgs.add(new File(WORKING_DIR + File.separator + ".." + File.separator + ".." + File.separator + "mysql" + File.separator + "mysql.sock").getCanonicalPath());
                        mysqlArgs.add("-h");
                        mysqlArgs.add(adminHost);
                        mysqlArgs.add("-P");
                        mysqlArgs.add(mysqlPort);
                        mysqlArgs.add("-u");
                        mysqlArgs.add(adminUser);
                        mysqlArgs.add(adminPassword);
                        mysqlArgs.add(adminDatabase);
                        mysqlArgs.add("<");
                        mysqlArgs.add(fileName);
                        mysqlArgs.add("--default-character-set=utf8 --force");
                    } else {
                        mysqlArgs.add(new File(WORKING_DIR + File.separator + "bin" + File.separator + "insertbulkqueries.sh").getCanonicalPath());
                        mysqlArgs.add(adminHost);
                        mysqlArgs.add(mysqlPort);
                        mysqlArgs.add(adminUser);
                        mysqlArgs.add(adminPassword);
                        mysqlArgs.add(adminDatabase);
                        mysqlArgs.add(fileName);
                    }
                }
            }
            // The logged copy drops the first argument equal to the password.
            mysqlArgs_without_sensitiveInfo = (ArrayList) mysqlArgs.clone();
            mysqlArgs_without_sensitiveInfo.remove(adminPassword); //Removing password for logging purpose
            AMLog.logSyncDebug("CommDBUtil :: execQueries(): cmd Args is " + String.join("++", mysqlArgs_without_sensitiveInfo) + " \n Condition pgsqlArgs:::" + (pgsqlArgs != null && pgsqlArgs.size() > 0) + " isProcessCmdFailed : " + isProcessCmdFailed );
            Process process = null;
            ProcessBuilder pb = new ProcessBuilder(commandPath); //commandPath can be cmd.exe or /bin/sh
            //If windows machine, set current working directory
            if (AMAutomaticPortChanger.isWindows()) {
                // The working directory makes the relative bin and client paths resolve on
                // Windows.
                pb.directory(new File(WORKING_DIR));
            }

            // Plugin PostgreSQL runs through Runtime.exec with PGPASSWORD as its only environment
            // variable, since a non-null environment array replaces the inherited one. Every other
            // case runs through the ProcessBuilder with the shell first.
            if (isAPMPlugin && DBQueryUtil.isPgsql()) {
                process = pgsqlArgs != null && pgsqlArgs.size()>0 ? Runtime.getRuntime().exec(Arrays.stream(pgsqlArgs.toArray()).toArray(String[]::new), new String[]{"PGPASSWORD=" + adminPassword}) : Runtime.getRuntime().exec(Arrays.stream(mysqlArgs.toArray()).toArray(String[]::new), new String[]{"PGPASSWORD=" + adminPassword});
            } else {
                if (AMAutomaticPortChanger.isWindows() && !isProcessCmdFailed) {
                    pb.command().addAll(mysqlArgs);
                } else {
                    if (pgsqlArgs != null && pgsqlArgs.size()>0) {
                        pb.command().addAll(pgsqlArgs);
                    } else {
                        pb.command().addAll(mysqlArgs);
                    }
                }
                process = pb.start();
            }
            String errorMsg = null;


            int noOfWaits = 20;
            int sleepTime = 1000;

            // After a one-second pause both streams are drained on their own threads and the
            // method waits for the process.
            Thread.sleep(sleepTime);

            int exitVal = -11;
            boolean success = false;

            InputStream is = null;
            InputStream es = null;
            try {
                AMLog.logSyncDebug("CommDBUtil.execQueries(): Enterprise : Waiting for the process to terminate ... Executing SQL file : " + fileName + "\n");
                is = process.getInputStream();
                es = process.getErrorStream();
                ReaderThread inpThread = new ReaderThread(is, fileName);
                ReaderThread errThread = new ReaderThread(es, fileName);

                inpThread.start();
                errThread.start();

                process.waitFor();
                AMLog.logSyncDebug("\nCommDBUtil.execQueries(): Enterprise : Process terminated. Exit Value is " + process.exitValue());
                // If the error reader has not finished cleanly, one more 5-second wait is given,
                // and the loop then stops whatever the result.
                while (!errThread.isStreamReadFullyWithoutErrors()) {
                    try {
                        Thread.sleep(5 * 1000);
                    } catch (InterruptedException ire) {
                    }
                    if (!errThread.isStreamReadFullyWithoutErrors()) {
                        break;
                    }
                }
                // The status may be pushed only when the error reader saw no event or alert sync
                // failure.
                if (!errThread.isEventAndAlertSynchFailed()) {
                    sendStatusToManagedServer = true;
                }

                // A failed command with a non-zero exit in plugin mode retries the whole call once
                // through the three-argument overload, without the record. windowsCmdPath changes
                // from "cmd", so a second failure does not retry; then isProcessCmdFailed is set.
                if (errThread.isCMDFailed && process.exitValue() != 0){
                    if (PluginUtil.isPlugin() && "cmd".equals(windowsCmdPath)) {
                   	 windowsCmdPath = getCmdPath();
                   	 AMLog.logSyncDebug("Enterprise Admin: cmd execution failed || File Name "+fileName+ " || Retrying with absolute path of cmd.exe which is "+windowsCmdPath);
                            return execQueries(fileName, additionalCriteria, dbType);
                    }
                    isProcessCmdFailed = true;
                    AMLog.logSyncDebug("Enterprise Admin: isProcessCmdFailed :"+ isProcessCmdFailed +" || File Name "+fileName+" process.exitValue() "+process.exitValue());
               }
                
            } catch (Exception exc) {
                //if this error occurs, then the above mysql query is having a problem with some args, find out what.
                AMLog.logSyncDebug("CommDBUtil.execQueries():Enterprise : Could not execute the mysqlArgs : " + mysqlArgs_without_sensitiveInfo.toString() + ". Error : " + exc.getMessage());
                exc.printStackTrace();
            }
            // The exit code goes into the sync record when one is given.
            processExitValue = process.exitValue();
           if(record != null)
        	record.setQueryExitCode(processExitValue);
        }

        // Without criteria the method ends here with true, whatever the exit code.
        if (additionalCriteria == null) {
            return true;
        }

        AMLog.logSyncDebug("CommDBUtil.execQueries():additionalCriteria: " + additionalCriteria);
        if (additionalCriteria != null) {

            // Optional follow-ups: refreshing the event cache for this server's range and
            // reloading the unmanaged-node list.
            boolean updateEventCacheInQuickSynch = Boolean.valueOf(additionalCriteria.getProperty("updateEventCacheInQuickSynch"));
            if (updateEventCacheInQuickSynch) {
                updateEventCache(additionalCriteria);
            }

            //update unmanaged nodes list
            boolean updateUnManagedNodes = Boolean.valueOf(additionalCriteria.getProperty("updateUnManagedNodes"));
            if (updateUnManagedNodes) {
                com.adventnet.appmanager.util.DBUtil.setUnmanaged_nodes(DBUtil.getUnManagedNodes());
            }
        }

        //push Status to the managed server if pushModel of Admin is disabled.
        boolean pushStatus = Boolean.valueOf(additionalCriteria.getProperty("pushStatus"));
        boolean quickSynch = Boolean.valueOf(additionalCriteria.getProperty("quickSynch"));
        boolean fetchNow = Boolean.valueOf(additionalCriteria.getProperty("fetchNow")).booleanValue();
        boolean isPushModelEnabledInMAS = Boolean.valueOf(additionalCriteria.getProperty("isPushModelEnabledInMAS"));
        AMLog.logSyncDebug("CommDBUtil.execQueries():pushStatus="+pushStatus+"\tquickSynch="+quickSynch+"\tisPushModelEnabledInMAS="+isPushModelEnabledInMAS+"    "+additionalCriteria.getProperty("mas_url")+"\tsendStatusToManagedServer:"+sendStatusToManagedServer);

        // The push-model status is sent only when the data could be applied after a quick sync,
        // the manager has not pushed it already and the managed server has the push model enabled.
        // It carries the newest Event ID between the server's start and end ids.
        if(sendStatusToManagedServer && (!pushStatus) && quickSynch && isPushModelEnabledInMAS )   //pushStatus is False if false, then the syncManager hasn't pushed status before the execution, so sending status to managed server.
        {
             ResultSet rs = null;
             int latestEventID = -1;
             String masStartID = additionalCriteria.getProperty("masStartResId");
             String masEndID = additionalCriteria.getProperty("masEndResId");
             try {
                 // the ids are parsed as numbers so that no SQL can be injected through them
                 String latestEventQuery = "SELECT MAX(ID) FROM Event WHERE ID > " + Long.parseLong(masStartID.trim()) + " AND ID < " + Long.parseLong(masEndID.trim());
                 rs = AMConnectionPool.executeQueryStmt(latestEventQuery);
                 if (rs.next()) {
                     // MAX over no rows is NULL, which getInt reads as 0.
                     latestEventID = rs.getInt(1);
                 }
             } catch (Exception e1) {
                 e1.printStackTrace();
            } finally{
                AMConnectionPool.closeStatement(rs);
            }
             try {

                 String httpString = additionalCriteria.getProperty("mas_url");
                 String servletUrl = httpString + "/servlet/SyncEventServlet?" + "info=" + latestEventID;
                 HTTPResponse responseFromMAS = null;
                 Properties props = new Properties();
                 props.setProperty("operation", "setPushModelStatus");
                 props.setProperty("status", "true");
                props.setProperty("EventID", latestEventID+ "");
                responseFromMAS = EnterpriseUtil.sendAsynchRequestToProbe(servletUrl, "Post", props, null, 0);
                 int respCode = responseFromMAS.getStatusCode();
                 if(respCode ==200)
                    AMLog.logSyncDebug("CommDBUtil.execQueries():Push Model enabled successfully............");
            } catch (Exception e1) {
                AMLog.logSyncErr("Exception in enabling push notification", e1);
             }
        }
        return true;
    }

    public static void updateEventCache(Properties additionalCriteria) {
        StringBuffer alertQuery = new StringBuffer();
        StringBuffer entityQuery = new StringBuffer();

        String masStartResId = toNumericValue(additionalCriteria.getProperty("masStartResId"));
        String masEndResId = toNumericValue(additionalCriteria.getProperty("masEndResId"));
        boolean refreshAlertCache = Boolean.valueOf(additionalCriteria.getProperty("refreshAlertCache"));
        boolean fetchNow = Boolean.valueOf(additionalCriteria.getProperty("fetchNow"));

        AMLog.logSyncDebug("CommDBUtil : updateEventCache: refreshAlertCache : " + refreshAlertCache + " fetchNow " + fetchNow);
        alertQuery.append("SELECT ID, GROUPNAME, CREATETIME, SOURCE AS RESOURCE,MMESSAGE AS MESSAGE,SEVERITY,PREVIOUSSEVERITY,CATEGORY,ENTITY,MODTIME AS TIME FROM Alert WHERE SOURCE BETWEEN '").append(masStartResId).append("' AND '").append(masEndResId).append("'");
        entityQuery.append("SELECT DISTINCT Entity FROM Event WHERE SOURCE BETWEEN '").append(masStartResId).append("' AND '").append(masEndResId).append("'");

        if (!fetchNow && !refreshAlertCache) {
            String alertModTime = (String) additionalCriteria.getProperty("alertModTime");
            String eventIDFromAdmin = (String) additionalCriteria.getProperty("eventID");
            if (eventIDFromAdmin != null) {
                alertModTime = toNumericValue(alertModTime);
                eventIDFromAdmin = toNumericValue(eventIDFromAdmin);
                alertQuery.append(" AND MODTIME > '").append(alertModTime).append("' and CATEGORY NOT IN ('7000','7001','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','3700','7052','9500','9630','78777')");
                entityQuery.append(" AND ID > ").append(eventIDFromAdmin).append(" and CATEGORY NOT IN ('7000','7001','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','3700','7052','9500','9630','78777')");
                AMLog.logSyncDebug("CommDBUtil : updateEventCache: alertQuery : " + alertQuery);
                AMLog.logSyncDebug("CommDBUtil : updateEventCache : entityQuery : " + entityQuery);
            }
        }
        AMCacheHandler cacheEvents = new AMCacheHandler();
        try {
            cacheEvents.refreshAlarmCacheInAdminServer(alertQuery.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            cacheEvents.refreshEntityList(entityQuery.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private static String toNumericValue(String value) {
        return String.valueOf(Long.parseLong(value.trim()));
    }

    private static void execute(ArrayList queries) {
        Connection con = null;
        Statement ps = null;
        try {
            con = AMConnectionPool.getConnection();
            ps = con.createStatement();
            for (int i = 0; i < queries.size(); i++) {
                ps.addBatch((String) queries.get(i));
            }
            ps.executeBatch();
        } catch (BatchUpdateException ex) {
            AMLog.logSyncErr("Exception while executing queries", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            AMLog.logSyncErr("Exception while execute", ex);
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

	public static HashMap getHostandURI(String url){
		HashMap<String,String> map = new HashMap<String,String>();
		try {			
			Pattern pat = Pattern.compile("([https|http]+\\:\\/\\/+[^\\/]*)(.*)");
			Matcher match = pat.matcher(url);
			if(match.matches()){
				map.put("hostport", match.group(1));
				map.put("uri", match.group(2));
			}
		} catch (Exception ex) {			
			ex.printStackTrace();
		}
		return map;		
	}

	public static int deleteApplications(String[] applications)
			throws Exception {
		Connection con = null;
		Statement ps = null;
		Long idLong = null;
		try {
			con = AMConnectionPool.getConnection();
			ps = con.createStatement();
			for (int i = 0; (applications!=null) && i < applications.length; i++) {
				idLong = Long.parseLong(applications[i]);
				ps.addBatch("delete from AM_PARENTCHILDMAPPER where PARENTID ="
						+ idLong);
				ps.addBatch("delete from AM_HOLISTICAPPLICATION where HAID="
						+ idLong);
				ps.addBatch("delete from AM_ManagedObject where RESOURCEID="
						+ idLong);
				ps.addBatch("delete from AM_RCAMAPPER where PARENTRESOURCEID="
						+ idLong);
				ps.addBatch("delete from AM_RCARULESMAPPER where RESOURCEID="
						+ idLong);
				ps.addBatch("delete from AM_ATTRIBUTEACTIONMAPPER where ID="
						+ idLong);
				ps.addBatch("delete from Alert where  SOURCE=" + idLong);
				ps.addBatch("delete from Event where SOURCE=" + idLong);
				ps
						.addBatch("delete from AM_ManagedObjectHistoryData where RESID="
								+ idLong);
				if (com.adventnet.appmanager.util.Constants.isIt360) {
					ps
							.addBatch("delete from AM_ManagedObjectData where RESID="
									+ idLong);
				}
				ps.addBatch("delete from AM_MO_DowntimeData where RESID="+ idLong);
				
				ps.addBatch("delete from AM_HOLISTICAPPLICATION_OWNERS where HAID=" + idLong);
				
				ArrayList<String>list = DBUtil.getArchiveingTableNamesForResource(applications[i]);
				
				if(list!=null){
					for(String tableName : list){
				    	String tableName_Verified = AMSecurityUtil.matchTableNamePattern(tableName);
				    	if(tableName_Verified == null)
				    	{
				    		AMLog.debug("CommDBUtil::deleteApplications() :: Invalid Table name: "+tableName+". Hence skipping.");
				    		continue;
				    	}
				    	ps.addBatch("delete from "+tableName_Verified+" where RESID="+idLong);
				    }
				}
				
				FaultUtil.deleteEventFromCache(applications[i]);
			}
			ps.executeBatch();

		} catch (SQLException se) {
			AMLog.logSyncErr("Exception while delete application",se);
			return se.getErrorCode();
		} catch (Exception e) {
			AMLog.logSyncErr("Exception while delete application",e);
			return -404;
		} finally {
			try {
			if (ps != null) {
				ps.close();
			}
			} catch(Exception ee) {
				AMLog.logSyncErr("Deletion failed due to below exception",ee);
			}
		}
		return 1;
	}
	
	public static int getTotalMonitorCountInAdminServer() throws Exception{
		return getTotalMonitorCountInAdminServer(false);
		}
	public static int getTotalMonitorCountInAdminServer(boolean checkforSupressAlert) throws Exception{
			return getTotalMonitorCountInAdminServer(checkforSupressAlert,false);
	}
	public static int getTotalMonitorCountInAdminServer(boolean checkforSupressAlert, boolean allowFreeEdition) throws Exception{
		int total =-1;
		int supressedMonitors =0;
		FreeEditionDetails free = FreeEditionDetails.getFreeEditionDetails();
		String usrtype = free.getUserType();
		if(usrtype.equals("R") || allowFreeEdition)
		{
			String query = "select COALESCE(sum(MONITORSCOUNT),-1) as TOTALMONITORS from AM_MAS_SERVER where SERVERTYPE='PY'";
			ResultSet rs =null;
			try{
				rs  = AMConnectionPool.executeQueryStmt(query);
				if(rs.next()){
					total = rs.getInt("TOTALMONITORS");
				}
				if(checkforSupressAlert){
					supressedMonitors =  getSuppressedMonitors_withoutNatives();
				} 
			
			}finally{
				AMConnectionPool.closeStatement(rs);
			}
		}
		return total+supressedMonitors;
	}
	
	public static int getSuppressedMonitors_withoutNatives()
    {
	    String PREFIX = "select count(resid) as SUPRESSALERTS from AM_UnManagedNodes where SUPPRESSTYPE=1 ";
	    String NATIVE_IDS = "select VALUE as NativeId from AM_GLOBALCONFIG where name like 'am.diagnostics.mas.ids.nativemonitors%'";
	    StringBuilder builder = new StringBuilder();
	    StringBuilder query1=new StringBuilder();
	    int supressedMonitors=0;
		ResultSet rs1=null,rs2=null;
		PreparedStatement getNativeIds=null;
		builder = builder.append(NATIVE_IDS);
		List<String> nativeIdList =new ArrayList<String>();
		try
		{
			rs1 = AMConnectionPool.executeQueryStmt(builder.toString());
	        if(rs1.next())
	        {
	         nativeIdList.addAll(EnterpriseUtil.convertStringToList(rs1.getString("NativeId"))) ;
	        }
	        query1=query1.append(PREFIX);
	        if(nativeIdList.size()>0){
	        	query1.append("and resid"+" not"+DBQueryUtil.getInPreparedStmt(nativeIdList.size()));
	        
	       }
	        getNativeIds = AMConnectionPool.getPreparedStatement(query1.toString());
	        int i;
	        for( i=0;i<nativeIdList.size();i++)
	        {
	            getNativeIds.setInt(i+1,Integer.parseInt(nativeIdList.get(i).trim()));
	        }
	        rs2 =AMConnectionPool.executeQuery(getNativeIds);
	        if (rs2.next()) {
	              supressedMonitors = rs2.getInt("SUPRESSALERTS");
	            
	          }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			 AMConnectionPool.closeResultSet(rs1);
			 AMConnectionPool.closeResultSetandPrepStmt(rs2, getNativeIds);
	    }
        return supressedMonitors;
  }
	
	public static int getSuppressedMonitors(){
		String query = "select count(resid) as SUPRESSALERTS from AM_UnManagedNodes where SUPPRESSTYPE=1";
		int supressedMonitors =0;
		ResultSet rs1 =null;
		try{
			rs1  = AMConnectionPool.executeQueryStmt(query);
			if(rs1.next()){
				supressedMonitors = rs1.getInt("SUPRESSALERTS");
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			 AMConnectionPool.closeResultSet(rs1);
		}
		return supressedMonitors;
	}
	
	private static ArrayList getTableList(String  tablenames){
		ArrayList tableList = new ArrayList();
		try{
			StringTokenizer tableTokenizer = new StringTokenizer(tablenames,",");
			while(tableTokenizer.hasMoreTokens()){
				tableList.add(tableTokenizer.nextToken());
			}
		}
		catch(Exception exc){
			exc.printStackTrace();
		}
		return tableList;
	}
	
	/******************************************************************************************
	 * THIS METHOD WILL BE CALLED WHEN THERE IS A CHANGE IN ASSOCIATION OF MONITORGROUP IN 
	 * ADMINSERVER AND MONITORS IN MANAGED SERVER, SO THIS WILL SEND THE ASSOCIATED MANAGED 
	 * SERVER IDs/ALOTTED RANGE OF THE MONITORGROUP TO MANAGEDSERVER 
	 * @param masInfo
	 * @throws Exception
	 ******************************************************************************************/
	private static void send_AdminMG_Associcated_MASMonitors_ForDependency(Map masInfo) throws Exception{
		boolean firstTime = masInfo.get("firstTime") !=null ? true : false;
		String masHost = (String)masInfo.get("HOST");
		String serverName = (String)masInfo.get("SERVERNAME");
		if(IPV6Util.isIPV6Address(masHost)){
			masHost = "["+masHost+"]";
		}
		String masSSL_Port = (String)masInfo.get("SSLPORT");
		String state = (String)masInfo.get("STATE");
		String allotedRange = (String)masInfo.get("alottedRangeForMas");
		String masID = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(allotedRange))+"";
		if(firstTime || state.equals("1002") || state.equals("1003") || state.equals("1004") || state.equals("1005") ){
			//monitorGroup ID -> monitors of this Managed Server associated with it
			JSONObject jsObj = new JSONObject();
			
			//the list of monitorGroups configured means a list of monitorgroups created in the admin
			ArrayList<String> list =  DependentDeviceUtil.getInstance().getListOfDependentDeviceConfiguredAdminMG();
			int size = list.size();
			try{
				for(int i=0;i<size;i++){
					String monitorGroupID = (String)list.get(i);
					//getting  <managedServer ID/monitors associated in each monitorGroup>
					Hashtable<String,JSONArray> mgTable = DBUtil.getMonitorsInAdminMG(monitorGroupID,allotedRange);
					//<monitorGroup ID,monitor associatedDetails>
					//checking if mgTable has any entry for this managedserver, only if it has any entry it will be added in 
					//the resourceList, else its managedserver id won't have any association
					JSONArray resourceList = (JSONArray)mgTable.get(masID);
					jsObj.put(monitorGroupID,resourceList);
				}
			}catch(JSONException jse){
				jse.printStackTrace();
				return;
			}
			ObjectInputStream in = null;
			HTTPResponse ress = null;
			String servletUrl = "https://"+masHost+":"+masSSL_Port+"/servlet/SyncMonitorInAdminMG";
			try{
				Properties formProps = new Properties();
				formProps.setProperty("operation","3");
				formProps.setProperty("resourceList", jsObj.toString());
				ress = EnterpriseUtil.sendAsynchRequestToProbe(servletUrl,"Post",formProps, null, 0);
				ress.getStatusCode(); 
				in = new ObjectInputStream(ress.getInputStream()) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!String.class.getName().equals(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "Unexpected class in response");
						}
						return super.resolveClass(desc);
					}

					@Override
					protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
						throw new InvalidClassException("Unexpected proxy class in response");
					}
				};
		       	String resultStr = (String)in.readObject();
		       	boolean result = Boolean.parseBoolean(resultStr);
		       	if(!result){
		       		AMLog.logSyncDebug("Error while adding Monitors associated to MonitorGroup in managedServer with serverName:"+serverName+" host:"+masHost+" sslPort="+masSSL_Port);
		       	}
			}catch(Exception e){
				AMLog.logSyncDebug("CommDBUtil : send_AdminMG_Associcated_MASMonitors_ForDependency - Error while connecting to "+servletUrl+". Error message : "+e.getMessage());
				throw e;
			}finally{
	        	try{
	        	if(in != null){
	        			in.close();
	        		}
	        	}catch (Exception e) {
					AMLog.logSyncErr(e.getMessage(),e);
				}
	        	if(ress != null){
	        		ress.releaseConnection();
	        	}
			}
		}
	}
	
	static Map<String, String> getHotfixProps(String masId) {
		Map<String, String> toRet = new HashMap<String, String>(20);
		String hotfixQry = "select UPGRADE_TIMESTAMP from AM_HOTFIXTIMESTAMPDETAILS where masid = ?";
		String timestampMax = "";
		Long timeStampMaxLong = null;
		try{
			LinkedList<Map<String, String>> linkedlist = new LinkedList<Map<String, String>>();
			Map<String, String> psQueryMap = new HashMap<String, String>();
			psQueryMap.put("I", masId);
			linkedlist.add(psQueryMap);
			timestampMax = SWMgmtUtil.getSingleDataFromDB(hotfixQry, linkedlist);
			timestampMax = (timestampMax == null) ? "0" : timestampMax;
			timeStampMaxLong = Long.parseLong(timestampMax);
			toRet.put("hotfix_maxTimestamp", timestampMax);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String hotfixQry1 = "select * from AM_HOTFIXDETAILS where UPGRADE_TIMESTAMP > "+ timeStampMaxLong + " and DOWNLOADSTATUS = 'COMPLETED' and UPGRADESTATUS = 'COMPLETED'";
		ResultSet rs1 = null;
		String packageName = "";
		String checksum = "";
		String timeStampfromDB = "";
		String packageNameComma = "";
		String checksumComma = "";
		String timestampComma = "";
		boolean firstInsert = true;
		try {
			rs1 = AMConnectionPool.executeQueryStmt(hotfixQry1);
			while (rs1.next()) {
				packageName = rs1.getString(2);
				checksum = rs1.getString(5);
				timeStampfromDB = rs1.getString(6);
				if (firstInsert) {
					packageNameComma = packageName;
					checksumComma = checksum;
					timestampComma = timeStampfromDB;
					firstInsert = false;
				} else {
					packageNameComma += "," + packageName;
					checksumComma += "," + checksum;
					timestampComma += "," + timeStampfromDB;
				}
			}
			toRet.put("hotfix_packageName", packageNameComma);
			toRet.put("hotfix_checksum", checksumComma);
			toRet.put("hotfix_timestamp", timestampComma);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs1);
		}
		return toRet;
	}

	public static void synchHotfixDetails(Writer sw, Map algoInfo) {
		String serverID = (String) algoInfo.get("serverID");
		String serverType = (String) algoInfo.get("serverType");
		String packageNameComma = (String) algoInfo.get("hotfix_packageName");
		String checksumComma = (String) algoInfo.get("hotfix_checksum");
		String timestampComma = (String) algoInfo.get("hotfix_timestamp");
		String timestampMax = (String) algoInfo.get("hotfix_maxTimestamp");
		String packageName[] = null;
		if (!packageNameComma.equalsIgnoreCase("")) {
			packageName = packageNameComma.split(",");
		}
		String checksum[] = null;
		if (!checksumComma.equalsIgnoreCase("")) {
			checksum = checksumComma.split(",");
		}
		String timestamp[] = null;
		if (!timestampComma.equalsIgnoreCase("")) {
			timestamp = timestampComma.split(",");
		}
		SWMgmtUtil.getRunningBuildNumber();
		if (packageName != null) {
			int id = 0;
			try {
				id = Integer.parseInt(serverID);
			} catch (NumberFormatException num) {
				num.printStackTrace();
			}
			for (int i = 0; i < packageName.length; i++) {
				String hotfixDetailsQuery2 = "select count(*) as COUNT from AM_HOTFIXDETAILS where serverID=? and PACKAGENAME=?";
				int totalCount = 0;
				PreparedStatement ps = null;
				ResultSet rs = null;
				try {
					ps = AMConnectionPool.getPreparedStatement(hotfixDetailsQuery2);
					ps.setInt(1, id);
					ps.setString(2, packageName[i]);
					rs = AMConnectionPool.executeQuery(ps);
					if (rs.next()) {
						totalCount = rs.getInt("COUNT");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				}
				
				if (totalCount == 0) {
						String hotfixDetailsQuery = "";
						String currentPackageName = packageName[i];
						String currentChecksum = checksum[i];
						String currentTimestamp = timestamp[i];
						hotfixDetailsQuery = "insert into AM_HOTFIXDETAILS (SERVERID, PACKAGENAME, DOWNLOADSTATUS, UPGRADESTATUS, CHECKSUM, UPGRADE_TIMESTAMP) values (?,?,'STARTED','NONE',?,?)";
						PreparedStatement psInsert = null;
						try {
							psInsert = AMConnectionPool.getPreparedStatement(hotfixDetailsQuery);
							psInsert.setInt(1, id);
							psInsert.setString(2, currentPackageName);
							psInsert.setString(3, currentChecksum);
							psInsert.setLong(4, Long.parseLong(currentTimestamp.trim()));
							AMConnectionPool.executeUpdateStmt(psInsert);
						} catch (Exception e) {
							AMLog.debug("CommDBUtil : synchHotfixDetails : " + e.getMessage());
						} finally {
							AMConnectionPool.closePreparedStatement(psInsert);
						}
						SWMgmtUtil.insertServeridIP(id, serverType, null);
				}
			}
		}
		String hotfixlatestTimestampDetailsQuery = "select UPGRADE_TIMESTAMP from AM_HOTFIXDETAILS order by UPGRADE_TIMESTAMP desc";
		String newTimestampMax = SWMgmtUtil.getSingleDataFromDB(hotfixlatestTimestampDetailsQuery, null);
		if (newTimestampMax != null) {
			String hotfixTimestampDetailsQuery = "";
			if (timestampMax.equalsIgnoreCase("0")) {
				hotfixTimestampDetailsQuery = "insert into AM_HOTFIXTIMESTAMPDETAILS (MASID, UPGRADE_TIMESTAMP) values ('"+ serverID + "'," + newTimestampMax + ")";
			} else {
				hotfixTimestampDetailsQuery = "update AM_HOTFIXTIMESTAMPDETAILS set UPGRADE_TIMESTAMP="+ newTimestampMax + " where MASID = " + serverID;
			}
			try {
				sw.write(hotfixTimestampDetailsQuery + ";\n");
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
	
	
	static Map<String, String> getSWSynchProps(String masId)
	{
		Map<String,String> toRet = new HashMap<String, String>(20);
		String swSynchPropsQry1 = "Select RUNNINGVERSION, CHECKSUM, PACKAGENAME from SWDetails where SERVERID=1";
		
		String swSynchPropsQry2 = "Select DOWNLOADSTATUS,UPGRADESTATUS,SYNCHSTATUS,RUNNINGVERSION,BACKUPREQUIRED from SWDetails where SERVERID="+Integer.parseInt(masId);
		
		String currentActiveQry = "select HOSTADDRESS,WEBSERVERPORT,WEBPROTOCOL from BEFailOver where SERVERROLE='PRIMARY'";
		
		String version = SWMgmtUtil.getRunningBuildNumber();
		
		String synchStatus= SWMgmtUtil.getSynchStatus(version);
		String centralRunningVerison = "";
		String masRunningVersion = "";
		ResultSet rs1 =null;
		ResultSet rs2 =null;
		ResultSet rs3 =null;
		try
		{
			rs1  = AMConnectionPool.executeQueryStmt(swSynchPropsQry1);
			if(rs1.next())
			{
				centralRunningVerison = rs1.getString(1);
				toRet.put("central_version",centralRunningVerison);
				toRet.put("central_chksum",rs1.getString(2));
				toRet.put("central_pkgname",rs1.getString(3));
			}
			else
			{
				AMLog.logSyncDebug("CommDBUtil.getSWSynchProps : No entry in SWDetails for Admin. Hence sending default admin version : "+version+" to Mas Server ID : "+masId);
				centralRunningVerison = version;
				toRet.put("central_version",version);
				toRet.put("central_chksum","UNKNOWN");
				toRet.put("central_pkgname","");
			}
			rs2  = AMConnectionPool.executeQueryStmt(swSynchPropsQry2);
			if(rs2.next())
			{
				toRet.put("downloadStatus",rs2.getString(1));
				toRet.put("upgradeStatus",rs2.getString(2));
				toRet.put("synchStatus",synchStatus);
				toRet.put("backupRequired",rs2.getString(5));
				masRunningVersion = rs2.getString(4);
				toRet.put("masRunningVersion",masRunningVersion);
				if(centralRunningVerison.equals(masRunningVersion)){
					toRet.put("synchStatus","ENABLED");
				}
	        }
			rs3  = AMConnectionPool.executeQueryStmt(currentActiveQry);
			if(rs3.next())
			{
				toRet.put("admin_host",com.adventnet.appmanager.util.Constants.getAppHostName());
				toRet.put("admin_port",rs3.getString(2));
				toRet.put("admin_protocol",rs3.getString(3));
				
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				AMConnectionPool.closeStatement(rs1);
				AMConnectionPool.closeStatement(rs2);
				AMConnectionPool.closeStatement(rs3);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return toRet;
	}   

    public static void synchSWDetails(Writer sw, Map algoInfo) {
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        try {
            final String downloadStatus = (String) algoInfo.get("downloadStatus");
            final String upgradeStatus = (String) algoInfo.get("upgradeStatus");
            final String centralVersion = (String) algoInfo.get("central_version");
            final String centralChkSum = (String) algoInfo.get("central_chksum");
            final String centralPkgName = (String) algoInfo.get("central_pkgname");
            final String synchStatus = (String) algoInfo.get("synchStatus");
            final String serverID = (String) algoInfo.get("serverID");
            final String serverType = (String) algoInfo.get("serverType");
            final boolean backupRequired = Boolean.parseBoolean((String) algoInfo.get("backupRequired"));

            Properties adminConnProps = new Properties();
            try {
                adminConnProps.setProperty("admin_host", (String) algoInfo.get("admin_host"));
                adminConnProps.setProperty("admin_port", (String) algoInfo.get("admin_port"));
                adminConnProps.setProperty("admin_protocol", (String) algoInfo.get("admin_protocol"));
                EnterpriseUtil.setCurrentAdminServerProps(adminConnProps);
            } catch (Exception e) {
                e.printStackTrace();
            }

            /**
             * If the running version stored in SWDetails differs from the version AM is running,
             * the SWDetails entry of this server is cleared.
             */
            String serverIdValue = serverID == null ? null : String.valueOf(Integer.parseInt(serverID.trim()));
            String runningVerInDB = DBUtil.getSingleDataFromDB("select RUNNINGVERSION from SWDetails where SERVERID="+serverIdValue);
            String runningVersion = SWMgmtUtil.masRunningVersion;
            if(runningVerInDB != null && !runningVerInDB.equals(runningVersion)){
                String cleanupSWDetails = "delete from SWDetails where SERVERID=" + Integer.parseInt(serverID.trim());
			    SWMgmtUtil.updateSWDetails(cleanupSWDetails);
            }

            if (serverID != null) {
                int sID = Integer.parseInt(serverID);
                SWMgmtUtil.insertServeridIP(sID, serverType, null);
                int peerId = 0;
                String peerServerType = "";
				// Insert an entry for the peer server if a standby entry is found;
				// its host address is taken from the BEFailOver table
				if (serverType != null && serverType.equals("PY")) {
					peerId = Integer.parseInt(serverID) + 10000;
					peerServerType = "SY";
				} else if (serverType != null && serverType.equals("SY")) {
					peerId = Integer.parseInt(serverID) - 10000;
					peerServerType = "PY";
				}

				String standbyIPAddress = SWMgmtUtil.getSingleDataFromDB("select HOSTADDRESS from BEFailOver where "
						+ "SERVERROLE='STANDBY' and LASTCOUNT >= 1", null);

				if (standbyIPAddress != null) {
					SWMgmtUtil.insertServeridIP(peerId, peerServerType, standbyIPAddress);
				}
				String deleteIrrelavantRows = "delete from SWDetails where SERVERID not in (" + sID + "," + peerId + ")";
				SWMgmtUtil.updateSWDetails(deleteIrrelavantRows);
			}

            String newSWVersion = DBUtil.getSingleDataFromDB("select NEWVERSION from SWDetails where SERVERID=" + serverIdValue);
            if (newSWVersion == null) {
                String dStatus = downloadStatus;
                String uStatus = upgradeStatus;
                if (runningVersion.equals(centralVersion)) {
                    dStatus = "COMPLETED";
                    uStatus = "COMPLETED";
                }
                if(!runningVersion.equals(centralVersion) && "COMPLETED".equals(upgradeStatus))
                {
                    dStatus = "NONE";
                }
                if(!runningVersion.equals(centralVersion) && "COMPLETED".equals(downloadStatus))
                {
                    uStatus = "NONE";
                }
                PreparedStatement psQuery = null;
                // Ensuring that entry in SWDetails exists
                try {
					String swDetailsQry = "insert into SWDetails (SERVERID, RUNNINGVERSION, "
							+ "NEWVERSION, CHECKSUM, DOWNLOADSTATUS, UPGRADESTATUS, PACKAGENAME, SYNCHSTATUS, BACKUPREQUIRED) "
							+ "values (?,?,?,'UNKNOWN',?,?,?,?,?)";
                    psQuery = AMConnectionPool.getPreparedStatement(swDetailsQry);
                    psQuery.setInt(1, Integer.parseInt(serverID));
                    psQuery.setInt(2, Integer.parseInt(SWMgmtUtil.masRunningVersion));
                    psQuery.setInt(3, Integer.parseInt(centralVersion));
                    psQuery.setString(4, dStatus);
                    psQuery.setString(5, uStatus);
                    psQuery.setString(6, centralPkgName);
                    psQuery.setString(7, synchStatus);
                    psQuery.setString(8, String.valueOf(backupRequired));
                    psQuery.executeUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closePreparedStatement(psQuery);
                }
            }

            if (!"NONE".equals(downloadStatus)) {// NO I18N
                AMLog.logUpgradeDebug("Initiate Download in Thread"); // No I18N
                Thread dt = new Thread() {
                    @Override
                    public void run() {
                        try {
                            SWMgmtUtil.doSWDownloadCheck(downloadStatus, centralVersion, centralChkSum, centralPkgName, "", synchStatus, serverID);
                        } catch (Exception e) {
                            int chkId = -10;
                            String rsn = FormatUtil.getString("am.download.failed.globalconfig.messages");
                            com.adventnet.appmanager.util.Constants.sendMonitorErrorMail(rsn, chkId, null, null, rsn);
                            e.printStackTrace();
                        }
                    }};
                dt.start();
                if ("STARTED".equals(upgradeStatus) || "IN_PROGRESS".equals(upgradeStatus)) {
                    AMLog.logUpgradeDebug("Initiate Upgrade in Thread");
                    if (runningVersion.equals(newSWVersion)) {
                        String updateQry = "update SWDetails set UPGRADESTATUS='COMPLETED', RUNNINGVERSION=NEWVERSION "
                                + "where SERVERID=" + Integer.parseInt(serverID);
                        SWMgmtUtil.updateSWDetails(updateQry);
                    } else {
                        Thread ut = new Thread() {
                            @Override
                            public void run() {
                                SWMgmtUtil.doSWUpgradeCheck(upgradeStatus, centralVersion, centralChkSum, centralPkgName, synchStatus, serverID, backupRequired);
                            }
                        };
                        ut.start();
                    }
                }
            }

            if (!"COMPLETED".equals(upgradeStatus)) {
                /**
                 * Give the upgrade a moment to progress before reading SWDetails
                 */
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String swSynchPropsQry1 = "Select SERVERID,RUNNINGVERSION,DOWNLOADSTATUS,UPGRADESTATUS,CHECKSUM from " +
                        "SWDetails where SERVERID="+serverIdValue;
                String swSynchPeerPropsQry2 = "Select SERVERID,RUNNINGVERSION,NEWVERSION,DOWNLOADSTATUS,UPGRADESTATUS,CHECKSUM from " +
                        "SWDetails where SERVERID !="+serverIdValue;
                String dStatus = downloadStatus;
                String uStatus = upgradeStatus;

                if ("STARTED".equals(upgradeStatus)) {
                    uStatus = "IN_PROGRESS";
                }
                if (runningVersion.equals(centralVersion)) {
                    uStatus = "COMPLETED";
                }

                String serverid = serverIdValue;
                String chksum = "";

                try {
                    rs1 = AMConnectionPool.executeQueryStmt(swSynchPropsQry1);
                    if (rs1.next()) {
                        serverid = rs1.getString(1);
                        runningVersion = rs1.getString(2);
                        dStatus = rs1.getString(3);
                        chksum = rs1.getString(5);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                String updateSql = "update SWDetails SET " +
                        "RUNNINGVERSION='"+runningVersion+"',DOWNLOADSTATUS='"+dStatus+"'," +
                                "UPGRADESTATUS='"+uStatus+"',CHECKSUM='"+chksum+"',NEWVERSION='"+centralVersion+"' " +
                        "where SERVERID="+serverid;
                sw.write(updateSql+";\n");
                try{
                    rs2 = AMConnectionPool.executeQueryStmt(swSynchPeerPropsQry2);
                    if (rs2.next()) {
                        String updatePeerSWDetails = "update SWDetails SET " +
                        "RUNNINGVERSION='"+rs2.getString("RUNNINGVERSION")+"',DOWNLOADSTATUS='"+rs2.getString("DOWNLOADSTATUS")+"'," +
                                "UPGRADESTATUS='"+rs2.getString("UPGRADESTATUS")+"',CHECKSUM='"+rs2.getString("CHECKSUM")+"'," +
                                "NEWVERSION='"+rs2.getString("NEWVERSION")+"' " +
                        "where SERVERID="+rs2.getString("SERVERID");
                    sw.write(updatePeerSWDetails+";\n");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if("COMPLETED".equals(upgradeStatus)){
                /* If the upgrade is completed, only the peer SWDetails are written. */
                String swSynchPeerPropsQry2 = "Select SERVERID,RUNNINGVERSION,NEWVERSION,DOWNLOADSTATUS,UPGRADESTATUS,CHECKSUM from " +
                "SWDetails where SERVERID !="+serverIdValue;
                rs2 = AMConnectionPool.executeQueryStmt(swSynchPeerPropsQry2);
                if (rs2.next()) {
                    String updatePeerSWDetails = "update SWDetails SET " +
                    "RUNNINGVERSION='"+rs2.getString("RUNNINGVERSION")+"',DOWNLOADSTATUS='"+rs2.getString("DOWNLOADSTATUS")+"'," +
                            "UPGRADESTATUS='"+rs2.getString("UPGRADESTATUS")+"',CHECKSUM='"+rs2.getString("CHECKSUM")+"'," +
                            "NEWVERSION='"+rs2.getString("NEWVERSION")+"' " +
                    "where SERVERID="+rs2.getString("SERVERID")+" and UPGRADESTATUS <> 'COMPLETED'";
                sw.write(updatePeerSWDetails+";\n");
                }
            }

            String getRunningVersion = "select RUNNINGVERSION from SWDetails where SERVERID="+serverIdValue;
            String probeRunningVersion = DBUtil.getSingleDataFromDB(getRunningVersion);

            // Upgrade status is COMPLETED but the probe runs a different version than central:
            // reset the probe's SWDetails values
            if("COMPLETED".equals(upgradeStatus) && !probeRunningVersion.equals(centralVersion)){
                String updateSql = "update SWDetails SET " +
                "RUNNINGVERSION="+probeRunningVersion+",DOWNLOADSTATUS='NONE'," +
                        "UPGRADESTATUS='NONE',CHECKSUM='UNKNOWN',NEWVERSION='"+centralVersion+"' " +
                "where SERVERID="+serverIdValue;
                sw.write(updateSql+";\n");
                AMLog.logUpgradeDebug("Central is showing upgrade status as COMPLETED, But Probe running " +
                        "Version and Central's are different. Hence resetting the Probe values using query "+updateSql);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }finally {
              AMConnectionPool.closeResultSet(rs1);
              AMConnectionPool.closeResultSet(rs2);
        }
    }

    /**
     * @param sw Writer obj to write sql query(insert/update) as per condition
     * @param algoInfo Map obj containing algo related params extracted from mo
     **/
    public static void doManagedServerAPIKeyCheck(Writer sw, Map algoInfo) throws Exception {
        String managedServerAPIKeyFromAdmin = (String) algoInfo.get("MSAPIkeys");
        int managedServerID = EnterpriseUtil.getManagedServerIndex();
        if(managedServerAPIKeyFromAdmin.equalsIgnoreCase("firstTime")){
            syncManagedAPIKey(sw);
        }else {
            String APIKey = null;
            ResultSet rs = null;
            try {
                String query = "select " + DBQueryUtil.decodeToString("APIKEY") + " as APIKEY" + " from AM_UserPasswordTable " //No I18N
                        + "where USERNAME='systemadmin_enterprise'"; // No I18N
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    APIKey = rs.getString("APIKEY");
                }
                AMConnectionPool.closeStatement(rs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeStatement(rs);
            }

            if (APIKey != null && !APIKey.equalsIgnoreCase("") && !managedServerAPIKeyFromAdmin.equalsIgnoreCase(APIKey)) {
                String updateQuery = "UPDATE AM_MAS_SERVER_EXT SET APIKEY=" // NO I18N
                        + DBQueryUtil.encode(APIKey, "ADMIN_SYNC_DELIMITER") + " WHERE SERVERID=" + managedServerID; // NO I18N
                sw.write(updateQuery + ";\n");
            }
        }
    }

	public static void synchAMARGS(Writer writer) throws Exception
	{
		if(DBUtil.getGlobalConfigValueasBoolean("am.managed.server.am.args.synched") ){
			if(!syncArgsData || !isMODataSynched){
				return;
			}
		}

		List<String> monList = ConfMonitorUtil.getInstance().getConfSupportedMonTypes();
		for (String monType : monList) {
			String colNames = DBQueryUtil.escapeDBColumn("resourceid") + ",";
			ArrayList al = NewMonitorUtil.getArgsforConfMon(monType);
			if (al == null) {
				continue;
			}
			ArrayList args_names = (ArrayList) al.get(0);
			if (args_names.size() <= 0) {
				continue;
			}
			String typeid = com.adventnet.appmanager.util.Constants.getTypeId(monType);
			if (typeid == null || typeid.equals("-1")) {
				continue;
			}
			String qry = "select * from AM_ARGS_" + typeid;
			try {
				List<String> columnList = ConfMonitorConfiguration.getInstance().getArgumentNames(Integer.parseInt(typeid));
				int len = columnList.size();
				for (int i = 0; i < columnList.size(); i++) {
					if (i < len - 1) {
						colNames = colNames + DBQueryUtil.escapeDBColumn(columnList.get(i)) + ",";
					} else {
						colNames = colNames + DBQueryUtil.escapeDBColumn(columnList.get(i));
					}
				}
				qry = "select " + colNames + " from AM_ARGS_" + typeid;
			} catch (Exception e) {
				e.printStackTrace();
			}
			writeSQL(qry, writer, "AM_ARGS_" + typeid);
		}
		String qry = "select * from AM_MX4J_EXT_INFO";
		writeSQL(qry, writer, "AM_MX4J_EXT_INFO");
		DBUtil.insertIntoGlobalConfig("am.managed.server.am.args.synched", "true");
		syncArgsData = false;
	}

    /**
	 * @Desc : This method is used to get the status of secondary server from OPM DB  or
	 *	BeFailover table in Managed Server
	 */
	public static void syncSecServerStatus(Writer out, int secServerID) {
		boolean isSecStatusFetchFromOPMDisabled = DBUtil
				.getGlobalConfigValueasBoolean("am.fetch.secondary.server.status.opm.db.disabled");
		if (PluginUtil.isPlugin() && !isSecStatusFetchFromOPMDisabled) {
			Connection opmDBConnection = PluginUtil.getOpManagerDBConnection();
			AMLog.logSyncDebug("CommDBUtil | syncSecServerStatus | DB connection retrived from OPM DB"
					+ opmDBConnection);
			if (opmDBConnection != null) {
				ResultSet resultSet = null;
				try {
					resultSet = opmDBConnection.createStatement()
							.executeQuery("SELECT IP,STATUS,COUNTER FROM FOSNodeDetails where STATUS='alive' and COUNTER!= '-1'");
					if (resultSet.next()) {
						AMLog.logSyncDebug("CommDBUtil | syncSecServerStatus | plugin | secondary server staus values from OPM DB"
								+ resultSet.getString("IP") + " : " + resultSet.getString("STATUS") + " : "
								+ resultSet.getString("COUNTER"));
						out.write("update AM_MAS_SERVER set STATE =1008 where ID =" +  (secServerID) + ";\n");
					} else {
						out.write("update AM_MAS_SERVER set STATE=1002 where ID =" +  (secServerID) + ";\n");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					AMLog.logSyncDebug("CommDBUtil | syncSecServerStatus | isSecStatusFetchFromOPMDisabled : "
							+ isSecStatusFetchFromOPMDisabled + " Exception  :" + ex.getMessage());
				} finally {
					AMConnectionPool.closeResultSet(resultSet);
					PluginUtil.closeOpManagerDBConnection(opmDBConnection);
				}
			} else {
				AMLog.logSyncDebug("CommDBUtil | syncSecServerStatus |Unable to get Database connection, please check if Database server is running"
						+ " | isSecStatusFetchFromOPMDisabled : " + isSecStatusFetchFromOPMDisabled);
			}
		} else {
			syncSecServerStatus_1(out, secServerID);
		}
	}

	public static void syncSecServerStatus_1(Writer out, int secServerID) {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select SERVERROLE from  BEFailOver where SERVERROLE = 'STANDBY' AND LASTCOUNT != '-1'");
			if (rs.next()) {
				out.write("update AM_MAS_SERVER set STATE ='1008' where ID ='" +  (secServerID) + "';\n");
			} else {
				out.write("update AM_MAS_SERVER set STATE='1002' where ID ='" +  (secServerID) + "';\n");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}

    public static HashMap<String, String>  getHealthAvailabilityDetails(String resID,String resType) throws Exception
    {
		HashMap<String,String> heAvMap=new HashMap<String, String>();
        String healthid=resID+"_"+AMAttributesCache.getHealthId(resType);
        String availid=resID+"_"+AMAttributesCache.getAvailabilityId(resType);
        HashMap healthEntitys=FaultUtil.getLatestEvent(healthid);
        HashMap availEntitys=FaultUtil.getLatestEvent(availid);
        String healthstatus="";
        String availstatus="";
        String healthstatusStr="";
        String availstatusStr="";
        String healthMsg="";
        String availMsg="";
		String availModTime = null;
		String healthModTime = null;
		if(healthEntitys != null)
		{
			healthstatus = (String) healthEntitys.get("SEVERITY") != null ? (String) healthEntitys.get("SEVERITY") : "-";
			//converting severity into readable forms
			if(healthstatus.equals("5")){
				healthstatusStr="clear";
            }else if(healthstatus.equals("4")){
                healthstatusStr="warning";
            }else if(healthstatus.equals("1")){
                healthstatusStr="critical";
            }else{
                healthstatusStr="UnKnown";
            }
			healthMsg = (String) healthEntitys.get("MESSAGE") != null ? (String) healthEntitys.get("MESSAGE") : "-";
			if(healthEntitys.containsKey("TIME"))
			{
				healthModTime = (String) healthEntitys.get("TIME");
			}
		}
		else
		{
			healthstatus="-";
			healthstatusStr="UnKnown";
			healthMsg= "-";
			healthModTime=  "-";
		}
		if(availEntitys != null)
		{
			availstatus = (String) availEntitys.get("SEVERITY") != null ? (String) availEntitys.get("SEVERITY") : "-";
			if(availstatus.equals("5")){
				availstatusStr="up";

			}else if(availstatus.equals("1")){
				availstatusStr="down";
			}else{
				availstatusStr="UnKnown";
			}
			availMsg = (String) availEntitys.get("MESSAGE") != null ? (String) availEntitys.get("MESSAGE") : "-";
			if(availEntitys.containsKey("TIME"))
			{
				availModTime = (String) availEntitys.get("TIME");
			}
		}
		else
		{
			availstatus="-";
			availstatusStr="UnKnown";
			availMsg= "-";
			availModTime=  "-";
		}
		
		heAvMap.put("HEALTHSEVERITY", healthstatus);
		heAvMap.put("HEALTHSTATUS", healthstatusStr);
		heAvMap.put("HEALTHMESSAGE", healthMsg);
		heAvMap.put("AVAILABILITYSEVERITY", availstatus);
		heAvMap.put("AVAILABILITYSTATUS", availstatusStr);
		heAvMap.put("AVAILABILITYMESSAGE", availMsg);
		heAvMap.put("AVAILABILITYMODTIME", availModTime);
		heAvMap.put("HEALTHMODTIME", healthModTime);
		return heAvMap;
    }

    /**
     * Method to get cmd.exe path from java.library.path
     * eg. C:\Windows\system32\cmd.exe
     * @return null if C:\Windows\system32 is not part of java.library.path
     *         path returned not null and ends with \cmd.exe
     */
    private static String getCmdPath() {
    	String availablePath = System.getProperty("java.library.path");	//NO I18N
    	String pathToReturn = null;
    	Pattern p = Pattern.compile("((?i)system32\\\\?;)",Pattern.MULTILINE);
		Matcher m = p.matcher(availablePath);
		boolean matchFound = m.find();
		if(matchFound) {
			String system32 = m.group(0);
			system32 = system32.endsWith(";")?system32.substring(0, system32.length()-1):system32;
			String pathTillSystem32 = availablePath.substring(0,availablePath.indexOf(system32)+system32.length());
			int semiColonIndex = pathTillSystem32.lastIndexOf(";");
			pathTillSystem32 = semiColonIndex==-1?pathTillSystem32:pathTillSystem32.substring(semiColonIndex+1);
			pathToReturn = pathTillSystem32.endsWith("\\")?pathTillSystem32+"cmd.exe":pathTillSystem32+"\\cmd.exe";
		}
		return pathToReturn;
    }
    /**
     * This method will collect the DynamicTable and StaticTable data.
     *
     * @param writer Writer object.
     * @param algoInfo HashMap of algorithm.
     * @throws Exception If any Exception occured while collecting data
     */
    public static void syncStaticAndDynamicTableData(Writer writer, Map algoInfo) throws Exception {  // No I18N
        try {
             String syncTableListStr = "syncTableList";  // No I18N
            String syncTableDataQuery = "";  // No I18N

            String syncTableList = FormatUtil.decodeSplCharacters((String) algoInfo.get(syncTableListStr));
            JsonObject syncTables = new JsonParser().parse(syncTableList).getAsJsonObject();
            for (Map.Entry<String, JsonElement> key : syncTables.entrySet()) {
                String tableName = "";  // No I18N
                long adminMaxValue = 0;
                String columnName = "";  // No I18N
                long limit = 0;
                ResultSet rs = null;
                try {
                    tableName = key.getKey();
                    String syncTableDetails = syncTables.get(tableName).getAsString();
                    String[] table = syncTableDetails.split("#");  // No I18N
                    adminMaxValue = Long.parseLong(table[1]);
                    columnName = table[0];
                    limit = Long.parseLong(table[2]);
                    if (!isSqlIdentifier(tableName) || !isSqlIdentifier(columnName)) {
                        throw new IllegalArgumentException("Invalid table or column name");  // No I18N
                    }

                    //To check the SCHEMA table for synch condition
                    syncTableDataQuery = "SELECT AM_SYNC_TABLE_SCHEMA.SYNCHCONDITIONQUERY FROM AM_SYNC_TABLE_DETAILS INNER JOIN AM_SYNC_TABLE_SCHEMA ON AM_SYNC_TABLE_DETAILS.TABLENAMEPREFIX= AM_SYNC_TABLE_SCHEMA.TABLENAMEPREFIX WHERE AM_SYNC_TABLE_DETAILS.TABLENAME='" +tableName+ "'";  // No I18N
                    rs = AMConnectionPool.executeQueryStmt(syncTableDataQuery);

                    syncTableDataQuery = "SELECT * FROM " + tableName + " WHERE " + columnName + " > " + adminMaxValue + " ORDER BY " + columnName + " ASC";  // No I18N
                    if (rs.next()){
                        String query = rs.getString(1);
                        syncTableDataQuery = query != null && query.length() > 10  ? query.replace("TABLENAME", tableName).replace("MAXID", ""+adminMaxValue) : syncTableDataQuery;  // No I18N
                    }

                    if(!isDirectMssqlSyncEnabled) {
                        syncTableDataQuery = DBQueryUtil.getTopNValues(syncTableDataQuery, "" + limit);
                    }
                    writeSQL(syncTableDataQuery, writer, tableName);
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.logSyncDebug("CommDBUtil : syncData() : Tablename :" + tableName + " : adminMaxValue : " + adminMaxValue + " Query : " + syncTableDataQuery + " : Exception " + e.getMessage());  // No I18N
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug("CommDBUtil : syncData() :  Exception while sync the tables data");  // No I18N
        }
    }

    private static void resyncAlertEventAndParentMapperData(int serverIDInt) {
        if (EnterpriseUtil.isAdminServer() && DBUtil.getGlobalConfigValueasBoolean("am.alert.event.resync."+serverIDInt)) {
            try {
                resyncRetryCount.put(String.valueOf(serverIDInt), resyncRetryCount.getOrDefault(String.valueOf(serverIDInt), 0) + 1);
                AMLog.logSyncDebug("CommDBUtil : resyncAlertEventAndParentMapperData() : The managed server "  + serverIDInt + " id migration completed, Alert and Event resync proccess started");
                long startRange = serverIDInt * EnterpriseUtil.RANGE;
                long endRange = startRange + EnterpriseUtil.RANGE;
                AMConnectionPool.executeUpdateStmt("Delete from AM_PARENTCHILDMAPPER where PARENTID >=" + startRange + " AND PARENTID < " + endRange);

                JsonArray resyncTableDetails = new JsonArray();
                resyncTableDetails.add(getResyncTableAsJsonObject("Alert", "ID", "SOURCE"));  // No I18N
                resyncTableDetails.add(getResyncTableAsJsonObject("Event", "ID", "SOURCE"));  // No I18N
                TableDetailUtil.initiateResyncTableFromAAM(resyncTableDetails, serverIDInt);
                new AMCacheHandler().refreshEventCache(null);
                AMLog.logSyncDebug("CommDBUtil : resyncAlertEventAndParentMapperData() : The managed server "  + serverIDInt + " id  Alert and Event resync proccess completed and event cache referred");
                DBUtil.deleteGlobalConfigValue("am.alert.event.resync."+serverIDInt);
            }
            catch (Exception ex) {
                if(resyncRetryCount.getOrDefault(String.valueOf(serverIDInt),0) > 2){
                    DBUtil.deleteGlobalConfigValue("am.alert.event.resync."+serverIDInt);
                }
                ex.printStackTrace();
                AMLog.logSyncDebug("CommDBUtil : resyncAlertEventAndParentMapperData() : The managed server "  + serverIDInt + " id  Alert and Event resync proccess failed. retry count ::" + resyncRetryCount.getOrDefault(String.valueOf(serverIDInt), 0));
            }
        }
    }

    private static boolean isSqlIdentifier(String name) {
        return name != null && name.matches("[A-Za-z0-9_]+");  // No I18N
    }

    private static JsonObject getResyncTableAsJsonObject(String tableName, String syncColumn, String conditionColumn) {
        JsonObject resyncTable = new JsonObject();
        resyncTable.addProperty("TABLENAME", tableName);
        resyncTable.addProperty("SYNCCOLUMNNAME", syncColumn);
        resyncTable.addProperty("CONDITIONCOLUMNNAME", conditionColumn);
        return resyncTable;
    }
}
