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

public class CommDBUtil {


private static final String AM_RCAMAPPER="AM_RCAMAPPER";
public static String admindbtype = System.getProperty("am.dbserver.type");
private static boolean firstTimeSync = true;
private static String adminDbName = null;
public static boolean checkbothMssql = false;
public static boolean isDirectMssqlSyncEnabled = false ;
public static Map<String, String> quickSynchTimeDetailMap = new HashMap<String, String>();
private static Map<String, Integer> resyncRetryCount = new HashMap<String, Integer>();
public static Map<String, String> normalSynchTimeDetailMap = new HashMap<String, String>();
public static boolean syncArgsData = false;
public static boolean isMODataSynched = false;
private static String adminServerDbType = null;
public static boolean isProcessCmdFailed = false;
public static boolean isGroupRuleConfigured = false;

private static String windowsCmdPath = "cmd";
private static final String WORKING_DIR = System.getProperty("user.dir");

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


	public static Map addMAS(Map map) throws Exception {
		String host = (String) map.get("host");
		String port = (String) map.get("port");
		String globalrange = (String) map.get("globalrange");
		String serverName = host +"_"+port;
		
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
		boolean exists = doesMASExist( host, Integer.parseInt( port ), map );
		if ( exists ) {
			map.put( "serverIDExists", "true" );
			return map;
		}
		int portNum = Integer.parseInt( port );
		String syServerQuery = "select ALLOTED_GLOBAL_RANGE, SERVERNAME, ID from AM_MAS_SERVER where HOST=? and PORT=? and SERVERTYPE='SY'";
		PreparedStatement psSy = AMConnectionPool.getPreparedStatement( syServerQuery );
		ResultSet rs1 = null;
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

		String sslport = (map.get( "sslport" ) != null) ? (String)map.get( "sslport" ):"8443";


		if(registerOnly != null){
			range = EnterpriseUtil.RANGE;
			sslport = (String) map.get( "sslport" );
			String selectQuery = "select ID as SERVERID from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE="+range;
			ResultSet rs = AMConnectionPool.executeQueryStmt( selectQuery );
			if ( rs.next() ) {
				map.put( "serverIDExists", "true" );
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
			map.put( "range", new Integer( syRange ) );
			map.put( "mas_servername", syServerName );
			map.put( "resourceId", syID );
			return map;
		}
		AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao(  );
		AMManagedObject ammo = new AMManagedObject();
		ammo.setRESOURCENAME(serverName);
		ammo.setType("MAS-APPMANAGER");
		ammo.setDISPLAYNAME(serverName);
		ammo.setDESCRIPTION(serverName+" Range "+range);
		dao.create(ammo);
		int caID = ammo.getRESOURCEID();
		int constantRange = Constants.RANGE;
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
		map.put("range",new Integer(range));
		map.put("mas_servername",serverName);
		map.put( "resourceId", managerId );

		int state = 1000;
		int lastDc = -1;
		int actionid = -1;
		String enable = "TRUE";
		String passWord = "admin";
		String licenseStatus = "TRUE";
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
		RUMUtil.checkAndRegisterMASForRUMLicensing();
		String serverId=String.valueOf((range/10000000));
		ManageScheduledTask.synchAllTasktoManagedServer(serverId,caID+"");
		AlarmsOneUtil.updateAlarmsOneInAllManagedServers(1,serverId);
		SWMgmtUtil.populateMASSWDetails();
		try{
			EnterpriseUtil.masIdsVsDispNames.put( String.valueOf(range), host );
			EnterpriseUtil.getManagedServerIDList().add(caID);
		}catch(Exception eex){
			eex.printStackTrace();
		}
		try {
			if (DBQueryUtil.isMysql()) {
				insertIntoMySQLUserTable(host);
			}
		} catch (Exception e ) {
			e.printStackTrace();
		}
		return map;
	}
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
		if(mysqlusername==null){
			mysqlusername="";
		}
		if(mysqlpassword ==null){
			mysqlpassword ="";
		}
		boolean insertintodb_mashostcanonicalname = false;
		boolean insertintodb_mashostname = false;
		boolean insertintodb_mashostip = false;
		InetAddress address = InetAddress.getByName(tempmasHostNameToInsert);
		String masHostNameToInsert = address.getHostName();//getHostname of mas.
		String masHostIpToInsert =address.getHostAddress();
		String masHostCanonicalHostNameToInsert = address.getCanonicalHostName();
		ResultSet rs = AMConnectionPool.executeQueryStmt("select * from mysql.user");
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
		if((insertintodb_mashostcanonicalname) || (insertintodb_mashostname) || (insertintodb_mashostip)){
			try{
				AMConnectionPool.executeUpdateStmt("FLUSH PRIVILEGES");
			}catch(Exception exp){
				AMLog.logSyncErr("Server Starting : Error while executing flush privileges from mysql.user in MySQL server while using the url: "+mysqlurl+" and user name : "+mysqlusername,exp);
			}
		}

	}


private static boolean executeDirectMssqlToMssqlQuery(String query, String tableName) {
		String sql=null;
		boolean result = false;
		PreparedStatement ps = null;
		if (checkbothMssql && isDirectMssqlSyncEnabled && !getMssqlTableList().contains(tableName) && (!tableName.startsWith("AM_ARGS_")) && (!"AM_PROMETHEUS_DETAILS".equalsIgnoreCase(tableName))) {
			try {
				String tableName_Verified = AMSecurityUtil.matchTableNamePattern(tableName);
				if (tableName_Verified == null) {
					AMLog.debug("CommDBUtil :: executeDirectMssqlToMssqlQuery :: Invalid Table name: " + tableName +". Hence skipping.");
				} else {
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
			if (totalTimeTaken > Constants.indQueryExecutionCriticalTime)
				AMLog.logSyncDebug("Critical : Query execution time : "+TimeUnit.MILLISECONDS.toSeconds(totalTimeTaken)+" secs : Query : "+sqlQuery); 
			else if (totalTimeTaken > Constants.indQueryExecutionWarningTime)
				AMLog.logSyncDebug("Warning : Query execution time : "+TimeUnit.MILLISECONDS.toSeconds(totalTimeTaken)+" secs : Query : "+sqlQuery); 
			rsmd = rs.getMetaData();
			int columnCount = rsmd.getColumnCount();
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
							if (temp.indexOf("\\") != -1 && !admindbtype.equals("mssql")) {
								temp = FormatUtil.findReplace(temp, "\\", "\\\\");
							}
						} 
						temp = (temp == null) ? "" : temp;
					} else { 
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
}
