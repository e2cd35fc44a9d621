/*
 * Static data-access helpers over a shared connection pool that read and write monitoring tables:
 * attribute lookups, the parent-child resource mapping, global configuration, alert counts,
 * configuration history and action/business-hour mappings. A static initializer registers prepared
 * statement ids with the statement handler, seeds the relationship-id counter from the table,
 * reads the subgroup depth from the server properties file and loads two OS mapping tables; later
 * methods rely on those ids and values. Several results are cached in static maps or lists (global
 * config values, attribute details, archive table names, the event exclusion list) and are filled
 * lazily on first call. Most methods build SQL text, run it through the pool, copy rows into
 * collections, and print and swallow failures so callers get defaults instead of exceptions.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.transaction.PreparedStatementWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONObject;

/**
 * All members are static except the constructor and two instance methods, so every caller shares
 * the same cached state; only insertParentChildMapper is synchronized.
 */
public final class DBUtil {
	public DBUtil() {
	}

	/**
	 * Shared pool handle used by several methods; others call getInstance locally or use the
	 * static pool methods directly.
	 */
	private static AMConnectionPool cp = AMConnectionPool.getInstance();
	/**
	 * Holds the parsed event-exclusion rows under the single key ExcludeVector once
	 * getExcludeVector has run; later calls return that cached vector without rereading the file.
	 */
	private static Map ExcludeMap = new HashMap();
	
	/**
	 * Cache of AM_GLOBALCONFIG name to value, filled on read hits and on every update or insert
	 * made through this class; a cached entry is returned without checking the table again.
	 */
	private static Map globalConfigMap = new HashMap();

	/**
	 * Set to false by getExcludeVector when the exclusion file does not exist; it starts true and
	 * nothing here sets it back.
	 */
	public static boolean ExcludeEvents = true;
	/**
	 * Cache of attribute id, as a decimal string, to the five-element detail array built by
	 * getAttributeDetails; ids with no row are never stored.
	 */
	private static Map attributeConfigMap = new HashMap();

    /**
     * Filled on first use by getGlobalConfigValueForMGAvailability; it stays null, and is queried
     * again, while the MGServiceAvailability row is missing.
     */
    public static String MonitorGroupCalculation = null;
    /**
     * Archive table names cached by getAllArchiveTableNames; null means not loaded yet or the last
     * load failed.
     */
    public static ArrayList TableNames = null;

	public static boolean isInsertQueriesInserted = false;
	
	/**
	 * Statement-handler id for the AM_PARENTCHILDMAPPER insert, registered in the static block and
	 * used by insertParentChildMapper.
	 */
	private static int insertStmtId;
	/**
	 * Last relationship id handed out or read from the table; getNextRelationshipid overwrites it
	 * with the current MAX before incrementing.
	 */
	private static int parentchildId = 0;

	/**
	 * Handler ids for the business-hour and action-status statements, each registered once in the
	 * static block; the methods below fetch the statement by id on every call.
	 */
	private static int preparedStmtForGetBusinessHourNameAndID;
	private static int preparedStmtForInsertTimeForAction;
	private static int preparedStmtForUpdateTimeForAction;
	private static int preparedStmtForDeleteTime;
	private static int preparedStmtForInsertAttributeActionStatus;
	private static int preparedStmtForDeleteAction;
	/**
	 * Statement slot reused across calls of insertParentChildMapper; only that synchronized method
	 * writes it.
	 */
	private static PreparedStatement stmt = null;
	private static PreparedStatementWrapper psw = null;
	/**
	 * The attribute lists and maps below stay null until their load method runs; each loader
	 * replaces the whole object instead of editing the old one.
	 */
	public static List windowsAttributeList = null;
	public static List querymonitorAttributeList = null;
	public static HashMap type1Attributes = null;
	public static HashMap type2Attributes = null;
	public static HashMap type3Attributes = null;
	public static HashMap type4Attributes = null;
	/**
	 * Filled in the static block from two mapping tables, column one of each row mapped to column
	 * two.
	 */
	public static HashMap vmOSMapping = null;
	public static HashMap ec2InstanceOSMapping = null;
	/**
	 * Replaced as a whole by the setters; isUnManaged checks the keys of whichever map was set
	 * last.
	 */
	private static HashMap unmanaged_nodes = new HashMap();
    	private static HashMap managed_nodes = new HashMap();
	public static ArrayList disabledMOs = new ArrayList();
	/**
	 * Number of ancestor levels getParentMGsforChildMGs walks; 6 unless am.subgrouplevels.count is
	 * set in AMServer.properties.
	 */
	private static int subGroupLevels = 6;
	static {

		// Runs once at class load: registers prepared statements, seeds the relationship counter,
		// reads the subgroup depth and loads the OS maps; each stage catches its own failure so
		// the later ones still run.
		String sql = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values(?,?,?)";
		String query = "select MAX(RELATIONSHIPID) from AM_PARENTCHILDMAPPER";
		String preparedSqlForGetBusinessHourNameAndID = "SELECT NAME,ID FROM AM_BUSINESSHOURSDETAILS";
		String preparedSqlForInsertTimeToAction = "INSERT INTO AM_ACTION_BUSINESSHOURMAPPER(ACTIONID,BUSINESSHOURID) VALUES(?,?)";
		String preparedSqlForUpdateTimeToAction = "UPDATE AM_ACTION_BUSINESSHOURMAPPER SET BUSINESSHOURID=? WHERE ACTIONID=?";
		String preparedSqlForDeleteAction = "DELETE FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID=?";
		String preparedSqlForDeleteTime = "DELETE FROM AM_ACTION_BUSINESSHOURMAPPER WHERE BUSINESSHOURID=?";
		String preparedSqlForInsertAttributeActionStatus = "INSERT INTO AM_ATTRIBUTEACTIONSTATUS (RESOURCEID, ATTRIBUTEID, SEVERITY, ACTIONTRIGGEREDCOUNT) VALUES (?,?,?,?)";
		ResultSet result = null;
		try {
			AMPreparedStatementHandler statementHandler = AMPreparedStatementHandler.getInstance();
			preparedStmtForGetBusinessHourNameAndID = statementHandler.getPSId(preparedSqlForGetBusinessHourNameAndID);
			preparedStmtForInsertTimeForAction = statementHandler.getPSId(preparedSqlForInsertTimeToAction);
			preparedStmtForUpdateTimeForAction = statementHandler.getPSId(preparedSqlForUpdateTimeToAction);
			preparedStmtForDeleteAction = statementHandler.getPSId(preparedSqlForDeleteAction);
			preparedStmtForDeleteTime = statementHandler.getPSId(preparedSqlForDeleteTime);
			preparedStmtForInsertAttributeActionStatus = statementHandler.getPSId(preparedSqlForInsertAttributeActionStatus);
			insertStmtId = statementHandler.getPSId(sql);
			// Seeds parentchildId with the current MAX(RELATIONSHIPID); on an empty table MAX is
			// SQL NULL, which getInt reads as 0.
			result = AMConnectionPool.executeQueryStmt(query);
			if (result.next()) {
				parentchildId = result.getInt(1);
			}
		} catch(Exception exc){
			exc.printStackTrace();
		}finally {
			if(result != null){
				try {
					AMConnectionPool.closeStatement(result);
				}catch(Exception exc){}
			}
		}
		try {
			Properties props = new Properties();
			// The properties file is looked up one directory above the root dir, under conf; a
			// missing file or a non-numeric value leaves subGroupLevels at 6.
			String amHome = System.getProperty("webnms.rootdir");
			String confFilePath = amHome + File.separator + ".." + File.separator + "conf" + File.separator
					+ "AMServer.properties";
			FileInputStream fis = new FileInputStream(new File(confFilePath));
			try {
				props.load(fis);
			} finally {
				fis.close();
			}
			if (null != props.getProperty("am.subgrouplevels.count")) {
				subGroupLevels = Integer.parseInt(props.getProperty("am.subgrouplevels.count"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		vmOSMapping=loadVMGuestOSMapping();
		ec2InstanceOSMapping = loadEC2InstanceOSMapping();
	}

	/**
	 * Builds a quoted IN list of resource types, a fixed host type first and then every type
	 * owning a Health attribute that depends on parent 1301 (ids 2201, 401 and 405 left out), and
	 * stores all attribute ids of those types in windowsAttributeList.
	 */
	public static void loadWindowsAttributes() {
		List toReturn = new ArrayList();
		AMConnectionPool cp = AMConnectionPool.getInstance();
		ResultSet rs = null;
		StringBuilder windowsmonitorsubtype = new StringBuilder();
		windowsmonitorsubtype.append("'Windows 2003'").append(",");
		String Query = "select ATTRIBUTEID,RESOURCETYPE from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and AM_ATTRIBUTESDEPENDENCY.parentid in (1301)  and ATTRIBUTEID not in (2201,401,405)  and ATTRIBUTE  in ('Health') group by ATTRIBUTEID,RESOURCETYPE";
		try {
			rs = cp.executeQueryStmt(Query);
			while (rs.next()) {
				// Each type is quoted and followed by a comma, e.g. seed T plus types A and B give
				// 'T','A','B', before the trailing comma is cut.
				windowsmonitorsubtype.append("'" + rs.getString("RESOURCETYPE") + "'").append(",");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			// The seed entry keeps the list non-empty, so cutting the last character still leaves
			// a valid list when the first query returned nothing or failed.
			Query = "select ATTRIBUTEID from AM_ATTRIBUTES  where RESOURCETYPE IN ("
					+ windowsmonitorsubtype.substring(0, windowsmonitorsubtype.length() - 1) + ")";
			// Closes the first result set before the variable is reused for the second query.
			if (rs != null)
				cp.closeStatement(rs);
			rs = cp.executeQueryStmt(Query);
			while (rs.next()) {
				toReturn.add(rs.getString("ATTRIBUTEID"));
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null)
					cp.closeStatement(rs);
			} catch (Exception e) {

			}
		}
		// Assigned only after both queries, so readers see either the old list or the new one,
		// which may be partial if the second query failed midway.
		windowsAttributeList = toReturn;
	}

	/**
	 * Same two-step scheme as loadWindowsAttributes, seeded with QueryMonitor and using parent
	 * 5001 with no ids left out; the result goes to querymonitorAttributeList.
	 */
	public static void loadQueryMOnitorAttributes() {
		List toReturn = new ArrayList();
		AMConnectionPool cp = AMConnectionPool.getInstance();
		StringBuilder querymonitorsubtype = new StringBuilder();
		querymonitorsubtype.append("'QueryMonitor'").append(",");
		ResultSet rs = null;

		String Query = "select ATTRIBUTEID,RESOURCETYPE from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and AM_ATTRIBUTESDEPENDENCY.parentid in (5001) and ATTRIBUTE  in ('Health') group by ATTRIBUTEID,RESOURCETYPE";
		try {
			rs = cp.executeQueryStmt(Query);
			while (rs.next()) {
				querymonitorsubtype.append("'" + rs.getString("RESOURCETYPE") + "'").append(",");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			Query = "select ATTRIBUTEID from AM_ATTRIBUTES  where RESOURCETYPE IN ("
					+ querymonitorsubtype.substring(0, querymonitorsubtype.length() - 1) + ")";
			if (rs != null)
				cp.closeStatement(rs);
			rs = cp.executeQueryStmt(Query);
			while (rs.next()) {
				toReturn.add(rs.getString("ATTRIBUTEID"));
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null)
					cp.closeStatement(rs);
			} catch (Exception e) {

			}
		}
		querymonitorAttributeList = toReturn;
	}

	/**
	 * Maps attribute name to attribute id for attributes whose config TYPE is 1 or 2; a repeated
	 * name keeps the id of the last row read.
	 */
	@SuppressWarnings("unchecked")
	public static void loadtype1Attributes() {
		HashMap toReturn = new HashMap();
		AMConnectionPool cp = AMConnectionPool.getInstance();
		ResultSet rs = null;

		String Query = "select A.ATTRIBUTEID,A.ATTRIBUTE from AM_ATTRIBUTES A,AM_ATTRIBUTES_CONFIG B  where A.ATTRIBUTEID=B.ATTRIBUTEID and B.TYPE IN(1,2)";
		try {
			rs = cp.executeQueryStmt(Query);
			while (rs.next()) {
				toReturn.put(rs.getString("ATTRIBUTE"), rs.getString("ATTRIBUTEID"));
			}
		}  catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null)
					cp.closeStatement(rs);
			} catch (Exception e) {

			}
		}
		type1Attributes = toReturn;
	}
	
	/**
	 * Same as loadtype1Attributes but for config TYPE 3; insertConfigurationDetails reads this map
	 * when its flag is true, so it must be loaded before that path runs.
	 */
	@SuppressWarnings("unchecked")
	public static void loadtype3Attributes() {
		HashMap toReturn = new HashMap();
		AMConnectionPool cp = AMConnectionPool.getInstance();
		ResultSet rs = null;

		String Query = "select A.ATTRIBUTEID,A.ATTRIBUTE from AM_ATTRIBUTES A,AM_ATTRIBUTES_CONFIG B  where A.ATTRIBUTEID=B.ATTRIBUTEID and B.TYPE=3";
		try {
			rs = cp.executeQueryStmt(Query);
			while (rs.next()) {
				toReturn.put(rs.getString("ATTRIBUTE"), rs.getString("ATTRIBUTEID"));
			}
		}  catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null)
					cp.closeStatement(rs);
			} catch (Exception e) {

			}
		}
		type3Attributes = toReturn;
	}
	
	/**
	 * Name-to-id map for config TYPE 4, built the same way.
	 */
	@SuppressWarnings("unchecked")
	public static void loadtype4Attributes() {
		HashMap toReturn = new HashMap();
		AMConnectionPool cp = AMConnectionPool.getInstance();
		ResultSet rs = null;

		String Query = "select A.ATTRIBUTEID,A.ATTRIBUTE from AM_ATTRIBUTES A,AM_ATTRIBUTES_CONFIG B  where A.ATTRIBUTEID=B.ATTRIBUTEID and B.TYPE=4";
		try {
			rs = cp.executeQueryStmt(Query);
			while (rs.next()) {
				toReturn.put(rs.getString("ATTRIBUTE"), rs.getString("ATTRIBUTEID"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null)
					cp.closeStatement(rs);
			} catch (Exception e) {

			}
		}
		type4Attributes = toReturn;
	}
	/**
	 * Looks up children of the given parent whose type is one of the two named in the query; rows
	 * of the host type go under hostresid and the other under queryresid, the last row winning
	 * when a type repeats. A non-numeric sqlid fails in parseInt and yields an empty map.
	 */
	public static HashMap getSqlchildids(String sqlid) {
		HashMap sqlchildid = new HashMap();
		ResultSet rs = null;
		try {
			String Query = "select pcm.CHILDID,mo.TYPE from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where pcm.PARENTID="
					+ Integer.parseInt(sqlid)
					+ " and pcm.CHILDID=mo.RESOURCEID and mo.TYPE in('QueryMonitor','Windows 2003')";
			rs = cp.executeQueryStmt(Query);
			while (rs.next()) {
				if (rs.getString("TYPE").equals("Windows 2003")) {
					sqlchildid.put("hostresid", rs.getString("CHILDID"));
				} else {
					sqlchildid.put("queryresid", rs.getString("CHILDID"));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null)
					cp.closeStatement(rs);
			} catch (Exception e) {

			}
		}
		return sqlchildid;
	}

	/**
	 * Parses the exclusion file once and caches it; each kept line becomes a six-element vector in
	 * the order event id, source, category, user, event type, message, as checkandExclude reads
	 * them.
	 */
	public static Vector getExcludeVector() {
		if (ExcludeMap.get("ExcludeVector") != null) {
			return (Vector) ExcludeMap.get("ExcludeVector");
		}
		Vector ExcludeVector = new Vector();
		try {
			File f = new File(".\\conf\\EventLogExcludeList.txt");
			// Without the file an empty vector is cached and ExcludeEvents is cleared, so the file
			// is not looked for again.
			if (!f.exists()) {
				ExcludeMap.put("ExcludeVector", ExcludeVector);
				ExcludeEvents = false;
				return ExcludeVector;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		StringBuffer line = new StringBuffer();
		try {

			BufferedReader inreader = new BufferedReader(new FileReader(".\\conf\\EventLogExcludeList.txt"));
			String line1 = null;
			boolean appended = false;
			while ((line1 = inreader.readLine()) != null) {
				Vector singlerow = new Vector();
				StringTokenizer tok = new StringTokenizer(line1, "|");
				// StringTokenizer skips empty fields between adjacent separators, so a line needs
				// six non-empty '|' separated fields or it is reported and skipped; fields past
				// the sixth are ignored. E.g. 100|*|*|*|Error|disk yields six trimmed entries.
				if (tok.countTokens() >= 6) {
					singlerow.add(tok.nextToken().trim());
					singlerow.add(tok.nextToken().trim());
					singlerow.add(tok.nextToken().trim());
					singlerow.add(tok.nextToken().trim());
					singlerow.add(tok.nextToken().trim());
					singlerow.add(tok.nextToken().trim());
					ExcludeVector.add(singlerow);
				} else {
					System.out.println("problem in reading the exclusion event the line is " + line1);
				}
			}
			inreader.close();
		} catch (Exception e) {
			System.out.println("*******Error in reading the  installService.bat File******");
			e.printStackTrace();
		}
		// A read failure still caches whatever rows were parsed before it, so later calls do not
		// retry the file.
		ExcludeMap.put("ExcludeVector", ExcludeVector);
		return ExcludeVector;
	}
	
    /**
     * Counts every AppManager alert by severity through the list overload with no source filter.
     */
    public static Hashtable getAlertCountDetails() {
		return getAlertCountDetails(null);
    }
	
	/**
	 * A null list counts every AppManager alert; a non-null list limits the counts to those
	 * sources, and an empty one becomes -1 so the IN clause is still well formed.
	 */
	public static Hashtable getAlertCountDetails(ArrayList selectedMonitors){
		String query1 = "select severity,count(*) from Alert where groupname='AppManager' group by severity";
		if(selectedMonitors != null){
			StringBuffer sb = new StringBuffer("");
			if(selectedMonitors.size() > 0){
				// Joins the ids with commas and no trailing comma, e.g. [3, 7] gives 3,7.
				for(int i=0; i < selectedMonitors.size(); i++){
					if(i+1 == selectedMonitors.size()){
						sb.append(selectedMonitors.get(i));
					}else{ 
						sb.append(selectedMonitors.get(i)+",");
					}
				}
			}
			if(sb.toString().equals("")){
				sb.append("-1");
			}
			query1 = "select severity,count(*) from Alert where groupname='AppManager' and source in ("+sb.toString()+") group by severity";
		}
        // Severity codes 5, 4 and 1 map to Clear, Warning and Critical; each key starts at "0" so
        // a severity with no alerts still appears, and other codes are ignored.
        Hashtable ht = new Hashtable();
        ht.put("Clear","0");
        ht.put("Warning","0");
        ht.put("Critical","0");
        ResultSet rs = null;
        try {
            AMConnectionPool cp = AMConnectionPool.getInstance();
            rs = cp.executeQueryStmt(query1);
            while (rs.next()) {
                if (rs.getString(1).equals("5")) {
                      ht.put("Clear",rs.getString(2));
                } else if (rs.getString(1).equals("4")) {
                    ht.put("Warning",rs.getString(2));
                } else if (rs.getString(1).equals("1")) {
                    ht.put("Critical",rs.getString(2));
              }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return ht;
    } 
	
	/**
	 * Same severity counts, limited to the groups owned by the user and their direct children as
	 * built by getOperatorMons.
	 */
	public static Hashtable getAlertCountDetailsForOperator(String owner){
		String query1=null;
		String condition=null;
		 try {
			 condition=getOperatorMons(owner);
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		  // condition is already a bracketed list, so it follows IN without extra brackets.
		  query1 = "select severity,count(*) from Alert where groupname='AppManager' and source in "+condition+" group by severity";
		  System.out.println("the query====>"+query1);
	        Hashtable ht = new Hashtable();
	        ht.put("Clear","0");
	        ht.put("Warning","0");
	        ht.put("Critical","0");
	        ResultSet rs = null;
	        try {
	            AMConnectionPool cp = AMConnectionPool.getInstance();
	            rs = cp.executeQueryStmt(query1);
	            while (rs.next()) {
	                if (rs.getString(1).equals("5")) {
	                      ht.put("Clear",rs.getString(2));
	                } else if (rs.getString(1).equals("4")) {
	                    ht.put("Warning",rs.getString(2));
	                } else if (rs.getString(1).equals("1")) {
	                    ht.put("Critical",rs.getString(2));
	              }
	            }
	        } catch (Exception exc) {
	            exc.printStackTrace();
	        } finally {
	            AMConnectionPool.closeStatement(rs);
	        }
	        return ht;
	}
	
	/**
	 * Builds a bracketed id list: the groups owned by the user, then the CHILDID of every mapper
	 * row under them. It starts with -10 so it is never empty; e.g. groups 5 and 7 with child 9
	 * give (-10, 5, 7, 9).
	 */
	public static String getOperatorMons(String owner){
		
		String Condition=null;
		ResultSet rs=null;
		StringBuffer Cond= new StringBuffer();
		String Query=
"select RESOURCEID from AM_ManagedObject,AM_HOLISTICAPPLICATION,AM_HOLISTICAPPLICATION_OWNERS,AM_UserPasswordTable where AM_ManagedObject.RESOURCEID=AM_HOLISTICAPPLICATION.HAID and AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID and AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID and AM_UserPasswordTable.USERNAME='"+escapeSql(owner)+"' order by RESOURCEID";
		Cond.append("(-10");
		try{
			rs=cp.executeQueryStmt(Query);
			while(rs.next()){
				Cond.append(", "+rs.getString("RESOURCEID"));
			}
			rs.close();
		}catch(Exception e){
			e.printStackTrace();
			AMConnectionPool.closeStatement(rs);
		}
		Cond.append(")");
		Condition=Cond.toString();
		Query="Select CHILDID from AM_PARENTCHILDMAPPER where PARENTID in "+Condition;
		try{
			// Drops the closing bracket so child ids can be appended before it is added back.
			Condition=Condition.substring(0,Condition.indexOf(")"));
			rs=cp.executeQueryStmt(Query);
			while(rs.next()){
				Condition= Condition+", "+rs.getString("CHILDID");
			}
			Condition=Condition+")";
			rs.close();
		}catch(Exception e){
			e.printStackTrace();
			AMConnectionPool.closeStatement(rs);
			// If the child query fails, the bracket is restored so the caller still gets a closed
			// list, possibly without some children.
			if(!Condition.endsWith(")")){
				Condition=Condition+")";
			}
		}

		return Condition;
	}

	/**
	 * Returns the cached value when present; otherwise reads the row, caching only when it exists.
	 * A missing name returns an empty string and is queried again next time; database errors reach
	 * the caller.
	 */
	public static String getGlobalConfigValue(String key) throws Exception {
		if (globalConfigMap.get(key) != null) {
			return (String) globalConfigMap.get(key);
		}
		String query = "select VALUE from AM_GLOBALCONFIG where NAME='" + escapeSql(key) + "'";
		String retVal = "";
		ResultSet rs = cp.executeQueryStmt(query);
		if (rs.next()) {
			retVal = rs.getString("VALUE");
			globalConfigMap.put(key, retVal);
		}
		rs.close();
		return retVal;
	}

	/**
	 * Writes the cache first and then the table; when no row has this name nothing is added to the
	 * table, which is what insertIntoGlobalConfig is for.
	 */
	public static void updateGlobalConfigValue(String key, String value) throws Exception {
		String insertQry="update AM_GLOBALCONFIG set VALUE ='"+escapeSql(value)+"' where NAME='"+escapeSql(key)+"'";
		globalConfigMap.put(key, value);
		cp.executeUpdateStmt(insertQry);
	}
	
	/**
	 * Inserts a name/value pair; when the driver's error message contains "Duplicate" or
	 * "duplicate" it falls back to updateGlobalConfigValue and returns normally, while other
	 * failures are rethrown after the statement is closed.
	 */
	public static void insertIntoGlobalConfig(String key,String value) throws Exception{
		PreparedStatement psExec=null;
		psExec = AMConnectionPool.getConnection().prepareStatement("insert into AM_GLOBALCONFIG  VALUES (?,?)");
		psExec.setString(1, key);
		psExec.setString(2, value);
		try{
			psExec.execute();
			globalConfigMap.put(key, value);
		} catch (Exception e) {
			if (e.getMessage().contains("Duplicate") || e.getMessage().contains("duplicate")) {
				try {
					updateGlobalConfigValue(key, value);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				return;
			}
			throw e;
		} finally {
			AMConnectionPool.closePreparedStatement(psExec);
		}		
	}
	
	
	/**
	 * Counts managed objects whose type is in Constants.resourceTypes and known to
	 * AM_ManagedResourceType; when OEMUtil.isRemove reports the sqlmanager key, only the single
	 * type in the second query is counted. A failure or negative result gives 0.
	 */
	public static int getNumberOfMonitors() {

		int numberofmonitors = 0;
		String query = "select count(*) from AM_ManagedObject , AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.Type in " + Constants.resourceTypes + "";
		if (OEMUtil.isRemove("am.sqlmanager")) {
			query = "select count(*) from AM_ManagedObject , AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.Type = 'MSSQL-DB-server'";	
		}
		ResultSet rs = null;
		try {
			AMConnectionPool cp = AMConnectionPool.getInstance();
			rs = cp.executeQueryStmt(query);
			if (rs.next()) {
				numberofmonitors = rs.getInt(1);
			}
			if (rs != null) {
				rs.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (numberofmonitors < 0) {
			return 0;
		}
		return numberofmonitors;
	}
	
	/*
	 * The numberofusers will count the number of users excluding
	 * reportadmin and systemadmin_enterprise.
	 */

	public static int getNumberOfUsers() {

		int numberofusers = 0;
		String query = "select count(*) from AM_UserPasswordTable where USERNAME NOT IN ('reportadmin','systemadmin_enterprise')";

		ResultSet rs = null;
		try {
			AMConnectionPool cp = AMConnectionPool.getInstance();
			rs = cp.executeQueryStmt(query);
			if (rs.next()) {
				numberofusers = rs.getInt(1);
			}
			if (rs != null) {
				rs.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (numberofusers < 0) {
			return 0;
		}

		return numberofusers;
	}

    /**
     * Adds one SLA-to-resource mapping row; any failure is printed and not passed on despite the
     * throws clause.
     */
    public static void insertSla(String slaid,String resid) throws Exception {
        try {
            String query = "INSERT INTO AM_SLA_RESID_MAPPER VALUES( '" + escapeSql(slaid) + "' , '" + escapeSql(resid) + "')";
            cp.executeUpdateStmt(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    return ;
    }
    
    /**
     * Returns one Properties per country ordered by name, with ID under value, NAME under label
     * and both coordinates. A null column makes setProperty throw, which ends the loop and returns
     * the rows built so far.
     */
    public static List getGMapCountries(){

		  int numberofusers = 0;
		  String query = "select ID,NAME, TYPE,XCOORD ,YCOORD  from AM_GMapCountryCoord ORDER BY NAME";
		  List rows = new ArrayList();
		  Properties row= null;

		  ResultSet rs=null;
		  try{
			  AMConnectionPool cp = AMConnectionPool.getInstance();
			  rs = cp.executeQueryStmt(query);
			  while(rs.next()){
				  row= new Properties();
				  row.setProperty("value", rs.getString("ID"));
				  row.setProperty("label", rs.getString("NAME"));
				  row.setProperty("XCOORD", rs.getString("XCOORD"));
				  row.setProperty("YCOORD", rs.getString("YCOORD"));
				  rows.add(row);
			  }
			  if(rs != null){
				  rs.close();
			  }
		  }catch(Exception e){
			  e.printStackTrace();
		  }


		  return rows;

  }
  /**
   * Parses the id and delegates; a non-numeric string returns null without recording a failed
   * attribute.
   */
  public static String[] getAttributeDetails(String attributeID) {
	try {
		return getAttributeDetails(Integer.parseInt(attributeID));
	} catch (NumberFormatException e) {
		e.printStackTrace();
		return null;
	}

}
/**
 * Returns five strings: [0] attribute TYPE as text, [1] display name through FormatUtil.getString,
 * [2] the unit through the same call with a leading space, or a lone space when none, [3] and [4]
 * both the raw ATTRIBUTE column. Hits are cached per id; a missing or failed lookup returns null,
 * is reported to AMDiagnoseUtil and is queried again next call.
 */
public static String[] getAttributeDetails(int attributeID) {
	
	try {
    // The cache key is the id as a decimal string, the same form used when the array is stored.
    boolean queryDB = (attributeConfigMap.get(""+attributeID) == null);
	if(queryDB){
    ResultSet consResult = cp.executeQueryStmt("select AM_ATTRIBUTES.DISPLAYNAME ATTRIBUTE,AM_ATTRIBUTES.UNITS unit, AM_ATTRIBUTES.TYPE ATTRIBTYPE ,AM_ATTRIBUTES.ATTRIBUTE ATB,AM_ATTRIBUTES.ATTRIBUTE ATTRIBUTENAME from AM_ATTRIBUTES " +
                " where AM_ATTRIBUTES.ATTRIBUTEID="+attributeID);
		
	if (consResult.next()) {
				
		String[] attrDet = new String[5];
		attrDet[0] = consResult.getInt("ATTRIBTYPE") + "";
		attrDet[1] = FormatUtil.getString(consResult.getString("ATTRIBUTE"));
		String unit = consResult.getString("unit");
		attrDet[2] = " ";
		if(unit !=null){
		attrDet[2] = " " + FormatUtil.getString(unit);
		}
		attrDet[3] = consResult.getString("ATTRIBUTENAME");
		attrDet[4] = consResult.getString("ATB");
		attributeConfigMap.put(attributeID+"", attrDet);
	}
        consResult.close();
    	}
	}catch(Exception ee){
	AMLog.debug("Exception when getting attribute details"+ee);	
	ee.printStackTrace();
	}
	// Read from the cache even after a failed query, so an entry cached earlier is still returned.
	String[] attribList =(String[]) attributeConfigMap.get(""+attributeID);
	if(attribList == null){
		AMDiagnoseUtil.populateFailedAttributes(attributeID);
	}
	return  attribList;
}

	/**
	 * True when AM_MAILSETTINGS has at least one row; the HOST value itself is not checked.
	 */
	public static boolean checkMailSettings() {
		boolean ismailset = false;
		String q1 = "select HOST from AM_MAILSETTINGS ";
		try {
			ResultSet rst = cp.executeQueryStmt(q1);
			if (rst.next()) {
				ismailset = true;
			}
			cp.closeStatement(rst);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ismailset;
	}

	/**
	 * Instance method backed by the static MonitorGroupCalculation field, so all instances share
	 * one cached value; a missing row returns null.
	 */
	public String getGlobalConfigValueForMGAvailability() throws Exception {
		if (MonitorGroupCalculation == null) {
			String query = "select VALUE from AM_GLOBALCONFIG where NAME='MGServiceAvailability'";
			String retVal = "";
			ResultSet rs = cp.executeQueryStmt(query);
			if (rs.next()) {
				MonitorGroupCalculation = rs.getString("VALUE");
			} 
			rs.close();
		}
		return MonitorGroupCalculation;
	}

	/**
	 * Loads the distinct archive table names of attributes with archiving or reports enabled,
	 * sorted by name, and caches them. On failure the partly filled list is returned and the cache
	 * reset to null, so the next call loads again.
	 */
	public static ArrayList getAllArchiveTableNames() throws Exception {
            if (TableNames == null) {
                ResultSet set = null;
                try {
                TableNames = new ArrayList();
                AMConnectionPool cp = AMConnectionPool.getInstance();
				String archiveAttribQuery = "select DISTINCT ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where isarchiveing=1 or REPORTS_ENABLED=1 order by ARCHIVEDDATA_TABLENAME";
				set = cp.executeQueryStmt(archiveAttribQuery);
				while (set.next()) {
					TableNames.add(set.getString("ARCHIVEDDATA_TABLENAME"));
				}
            } catch (Exception ex) {
            ex.printStackTrace();
            ArrayList partial = TableNames;
            TableNames = null;
            return partial;
            } finally {
            try {
					if (set != null) {
						AMConnectionPool.closeStatement(set);
					}
				} catch (Exception exc) {
				}
			}
		}
		return TableNames;
	}
	
	/**
	 * Maps resource name to display name for every object in the SYS resource group; a repeated
	 * resource name keeps the last display name.
	 */
	public static HashMap getDisplayNameForDisk() {
		ResultSet set = null;
        HashMap display=new HashMap();
		try {
			String query = "SELECT AM_ManagedObject.RESOURCENAME as RESOURCENAME,AM_ManagedObject.DISPLAYNAME as DISPLAYNAME FROM AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedResourceType.RESOURCEGROUP='SYS'";
			set = cp.executeQueryStmt(query);
            String displayname ="";
            String resourcename = "";
			while (set.next()) {
				displayname = set.getString("DISPLAYNAME");
                resourcename = set.getString("RESOURCENAME");
                display.put(resourcename,displayname);
			}
		} catch (Exception e) {
            e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(set);
		}
		return display;
	}
	
	/**
	 * Builds column in (a,b,c) from the vector items' text, e.g. RESOURCEID and [1,2] give
	 * RESOURCEID in (1,2). A null or empty vector gives column in (-1) with a trailing space,
	 * keeping the clause well formed.
	 */
	public static String getCondition(String column,Vector v){
		StringBuffer condition=new StringBuffer(column+" in (");
		if(v==null){
			return column+" in (-1) ";
		}
		if(v!=null&&v.size()==0){
			return column+" in (-1) ";
		}
		for(int i=0;i<v.size();i++){
			if(i+1==v.size()){
				condition.append(v.get(i)+")");
			}else{
				condition.append(v.get(i)+",");
			}
		}
		return condition.toString();
	}
	/**
	 * Returns israw from AM_GLOBALCONFIG when the row exists and rawvalue from am.rawdata.value in
	 * the server properties file, capped at 7 and defaulting to 2: e.g. 5 gives 5, 12 gives 7, abc
	 * keeps 2.
	 */
	public static Properties getRawValueDetails(){
		ResultSet set = null;
		AMConnectionPool cp = AMConnectionPool.getInstance();		
		Properties summary = new Properties();
		FileInputStream F1 = null;
		try {
			String q1 = "select VALUE from AM_GLOBALCONFIG where NAME='ISRawValue'";
			set = cp.executeQueryStmt(q1);
			if (set.next()) {
				summary.setProperty("israw",set.getString("VALUE"));						
			}
			String rawval = "2";
			String Root_Dir = System.getProperty("webnms.rootdir");
			// The conf directory is taken relative to the part of the root dir before its first
			// "working"; e.g. /opt/app/working/x gives /opt/app/ as the base.
			String[] dirs = Root_Dir.split("working");
			String Work_Dir = dirs[0];		
			Properties props1 = new Properties();
			F1 = new FileInputStream(new File(Work_Dir + File.separator + "conf" + File.separator+"AMServer.properties"));
			props1.load(F1);
			String val = props1.getProperty("am.rawdata.value");
			if(val != null){
				try{
					// Only values above 7 are capped; zero and negative numbers pass through
					// unchanged.
					if(Integer.parseInt(val) <= 7){
						rawval = val;
					}else{
						rawval = "7";
					}
				}catch(Exception o){}
			}
			
			summary.setProperty("rawvalue",rawval);
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			cp.closeStatement(set);
			try{
			F1.close(); 
			 }
			catch(Exception ee){
				ee.printStackTrace();
			}
		}
		return summary;
	}

	/**
	 * Same israw and rawvalue keys as getRawValueDetails, plus, for each category in
	 * Constants.categoryLink and the extra HAI key, a count: resource types known in that group,
	 * or for HAI the managed objects that are holistic applications of TYPE 0.
	 */
	public static Properties getRawValue(){
		ResultSet set = null;
		AMConnectionPool cp = AMConnectionPool.getInstance();		
		Properties summary = new Properties();
		try {
			String q1 = "select VALUE from AM_GLOBALCONFIG where NAME='ISRawValue'";
			set = cp.executeQueryStmt(q1);
			if (set.next()) {
				summary.setProperty("israw",set.getString("VALUE"));						
			}
			String rawval = "2";
			String Root_Dir = System.getProperty("webnms.rootdir");
			String[] dirs = Root_Dir.split("working");
			String Work_Dir = dirs[0];		
			Properties props1 = new Properties();
			FileInputStream F1 = new FileInputStream(new File(Work_Dir + File.separator + "conf" + File.separator+"AMServer.properties"));
			props1.load(F1);
			F1.close();
			String val = props1.getProperty("am.rawdata.value");
			if(val != null){
				try{
					if(Integer.parseInt(val) <= 7){
						rawval = val;
					}else{
						rawval = "7";
					}
				}catch(Exception o){}
			}
			summary.setProperty("rawvalue",rawval);
			ArrayList allTypes = new ArrayList(Arrays.asList(Constants.categoryLink));
			allTypes.add("HAI");
			for(int i=0;i<allTypes.size(); i++){
				String type = allTypes.get(i).toString();
				String query = "";
				// APP, SYS and TM each leave certain resource types out of the count; any other
				// group leaves out the RMI subgroup.
				if("APP".equals(type)){
					query = "SELECT count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='APP' and RESOURCETYPE in "+Constants.resourceTypes+" and DISPLAYNAME NOT IN ('WebLogic Clusters') ";
				}else if("SYS".equals(type)){
					query = "SELECT  count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='SYS' and RESOURCETYPE in "+Constants.resourceTypes+" and  RESOURCETYPE NOT IN('Node','WindowsNT','WindowsNT_Server','Windows95','SUN PC','Windows 2000','Windows 2003','Windows XP','Windows Vista','Windows 7','Windows 2008','snmp-node') ";
				}else if("TM".equals(type)){
					query = "SELECT  count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='TM' and RESOURCETYPE in "+Constants.resourceTypes+" and  RESOURCETYPE NOT IN('WTA') ";
				}else if("HAI".equals(type)){
					query = "select count(*) as Value  from AM_ManagedObject,AM_HOLISTICAPPLICATION where RESOURCEID=HAID and  AM_HOLISTICAPPLICATION.TYPE=0";
				}else{
					query = "SELECT count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='"+type+"' and RESOURCETYPE in "+Constants.resourceTypes+" and SUBGROUP not in ('RMI') ";
				}
				// The previous result set is closed before the variable is reused, so only one is
				// open at a time.
				cp.closeStatement(set);
				set = cp.executeQueryStmt(query);
				if (set.next()) {
					// A failure in any category ends the loop, so later categories are missing
					// from the result.
					summary.setProperty(allTypes.get(i).toString(),set.getString("Value"));						
				}
			}
			 cp.closeStatement(set);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return summary;
	}
	
	/**
	 * Like getRawValue, but each group value is the number of distinct resource types that have at
	 * least one managed object; the HAI count is built the same way as there.
	 */
	public static Properties getManagedResourceTypesCount(){
		ResultSet set = null;
		AMConnectionPool cp = AMConnectionPool.getInstance();		
		Properties summary = new Properties();
		FileInputStream F1 = null;
		try {
			String q1 = "select VALUE from AM_GLOBALCONFIG where NAME='ISRawValue'";
			set = cp.executeQueryStmt(q1);
			if (set.next()) {
				summary.setProperty("israw",set.getString("VALUE"));						
			}
			String rawval = "2";
			String Root_Dir = System.getProperty("webnms.rootdir");
			String[] dirs = Root_Dir.split("working");
			String Work_Dir = dirs[0];		
			Properties props1 = new Properties();
			F1 = new FileInputStream(new File(Work_Dir + File.separator + "conf" + File.separator+"AMServer.properties"));
			props1.load(F1);
			String val = props1.getProperty("am.rawdata.value");
			if(val != null){
				try{
					if(Integer.parseInt(val) <= 7){
						rawval = val;
					}else{
						rawval = "7";
					}
				}catch(Exception o){}
			}
			summary.setProperty("rawvalue",rawval);
			ArrayList allTypes = new ArrayList(Arrays.asList(Constants.categoryLink));
			allTypes.add("HAI");
			for(int i=0;i<allTypes.size(); i++){
				String type = allTypes.get(i).toString();
				String query = "";
				if("APP".equals(type)){
					query = "SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where RESOURCEGROUP='APP' and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and RESOURCETYPE in "+Constants.resourceTypes+" and AM_ManagedResourceType.DISPLAYNAME NOT IN ('WebLogic Clusters') ";
				}else if("SYS".equals(type)){
					query = "SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where RESOURCEGROUP='SYS' and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and RESOURCETYPE in "+Constants.resourceTypes+"";
				}else if("TM".equals(type)){
					query = "SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where RESOURCEGROUP='TM' and  AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and RESOURCETYPE in "+Constants.resourceTypes+" and  RESOURCETYPE NOT IN('WTA')";
				}else if("HAI".equals(type)){
					query = "select COUNT(*) as Value  from AM_ManagedObject,AM_HOLISTICAPPLICATION where RESOURCEID=HAID and  AM_HOLISTICAPPLICATION.TYPE=0";
				}else{
					query = "SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where RESOURCEGROUP='"+type+"' and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and RESOURCETYPE in "+Constants.resourceTypes+" and SUBGROUP not in ('RMI')";
				}
				cp.closeStatement(set);
				
				set = cp.executeQueryStmt(query);
				if (set.next()) {
					summary.setProperty(allTypes.get(i).toString(),set.getString("Value"));						
				}
			}
			 cp.closeStatement(set);
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
		    cp.closeStatement(set);
		   if(F1 != null){
			 try{
				  F1.close(); 
			 }
			 catch(Exception ee){}
		   }
		}
		return summary;
	}
	
	/**
	 * Runs any query and returns every row as a list of column values read with getString, in
	 * column order, nulls kept. A failure returns the rows read before it.
	 */
	public static ArrayList<ArrayList>  getRows(String query){
		ResultSet set = null;
		AMConnectionPool cp = AMConnectionPool.getInstance();
	    ArrayList<ArrayList> v = new ArrayList<ArrayList>();
		try {
			set = cp.executeQueryStmt(query);
			ResultSetMetaData metadata = set.getMetaData();
			int columncount = metadata.getColumnCount();
			while (set.next()) {
				ArrayList<String> row=new ArrayList<String>(columncount);
				for(int i=1;i<=columncount;i++)	{
					String name = set.getString(i);
					row.add(name);
				}
				v.add(row);
		     }
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		finally{
		 try{
		  set.close();
		  }
		  catch(Exception exp){
			   exp.printStackTrace();
		    }
		}
		return v;
	}
   
    /*this method is used to check whether probe is shared or not. if
    more than one row in SITEINFO table then it will be shared probe. 
    if one or zero row it will be individual probe*/
    public static boolean isSharedProbe(){
       String query = "select SITENAME from SITEINFO";
       ArrayList firstrow = DBUtil.getRows(query);	 
       boolean toRet = false;
       if (firstrow.size() > 1){// So no of rows in SITEINFO > 1 => shared probe.
         toRet = true;
       }
       return toRet;
    }
    
    /*
    this method is used to get siteid from SITEINFO table.
    */
    public static String getSiteID(){
       // With several sites the first row returned is used, and no ORDER BY fixes which one that
       // is; null when the table is empty.
       String query = "select SITEID from SITEINFO";
       ArrayList firstrow = DBUtil.getRows(query);
       String siteId = null;
       if (firstrow.size()>0){//resultSet first row will get directly using get(0)
         ArrayList row1 = (ArrayList) firstrow.get(0);
         siteId = (String) row1.get(0);// first column will return site id
       }	 
       return siteId;
    }
    /*this method is used to get the first parent id of the given child from AM_PARENTCHILDMAPPER table.*/
    public static String getFirstParentId(String childId){
       // Without ORDER BY, a child with several parents yields whichever parent row comes first;
       // null when the child has no mapping.
       String parentQuery = "select PARENTID from AM_PARENTCHILDMAPPER where CHILDID='"+escapeSql(childId)+"'";
       ArrayList firstrow = DBUtil.getRows(parentQuery);
       String parentId = null;
       if (firstrow.size()>0){
         ArrayList row1 = (ArrayList) firstrow.get(0);
         parentId = (String) row1.get(0);// first column of first row.
       }
       return parentId;
    }
    /*check whether the childResId has already added in the AM_PARENTCHILDMAPPER table
     check ParentID is presentor not. if parent id present row > 0 
     */
    public static boolean isChildAlreadyAdded(String childId){
	boolean toRet =  ((DBUtil.getFirstParentId(childId) != null))? true:false;
	return toRet;
    }
    
    /*check amISiteId is a Site Id or not.if SiteId is not matched with RESOURCEID AND
      APP_TYPE='SITE'in AM_HOLISTICAPPLICATION_EXT,It will return false.
	*/
    public static boolean isSiteId(String amISiteId){   
      String isSiteIdQuery ="select RESOURCEID from AM_HOLISTICAPPLICATION_EXT where RESOURCEID='"+escapeSql(amISiteId)+"' and APP_TYPE='SITE'";
      ArrayList firstrow = DBUtil.getRows(isSiteIdQuery);
      boolean toRet = (firstrow.size()>0)? true:false;
      return toRet;
    }
	
	/**
	 * Builds one Properties per event of the entity, with display fields, the severity label and
	 * icon from getSeverityForAlert, and a text buffer to which dump and query-action links are
	 * added. The joins can return several rows per event ID; rows are merged by ID so each row's
	 * link lands in one buffer.
	 */
	public static Vector getAlertData(String entityID,String resourceID) {
		AMConnectionPool cp = new AMConnectionPool();
		Vector v = new Vector();
		HashMap history = new HashMap();
		ResultSet rs = null;
		String query = null;
		String port = System.getProperty("webserver.port");
		try {
			String hostName = InetAddress.getLocalHost().getHostName();
			// On the admin server host and port come from the managed server whose range start
			// equals the resource's server index times EnterpriseUtil.RANGE, e.g. index 2 gives
			// 2*RANGE; the last matching row wins.
			if(EnterpriseUtil.isAdminServer() ){
			    int masId = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(resourceID));
				masId = masId*EnterpriseUtil.RANGE;
				query = "select HOST,PORT from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE="+masId;
				rs = cp.executeQueryStmt(query);
				while (rs.next()) {
					hostName = rs.getString(1);
					port = rs.getString(2);
				}
				AMConnectionPool.closeStatement(rs);
			}
		
			// Debug-info rows join events from the same minute: both times are divided by 60000 ms
			// and floored, e.g. 125000 and 170000 both give 2.
			query = "select ID,TTIME as TIME,DISPLAYNAME,SEVERITY,TEXT,ENTITY,CATEGORY,SOURCE,URL,CONFVALUE,AM_MONITOR_DEBUG_INFO.TYPE,AM_MONITOR_DEBUG_INFO.COLLECTIONTIME from AM_ManagedObject  left join Event on Event.SOURCE=AM_ManagedObject.RESOURCEID left join AM_MONITOR_DEBUG_INFO on FLOOR(TTIME/(1*60*1000))=FLOOR(COLLECTIONTIME/(1*60*1000)) and  REFERENCEID='"+escapeSql(resourceID)+"'  left join AM_CONFIGURATION_INFO on AM_CONFIGURATION_INFO.RESOURCEID=AM_MONITOR_DEBUG_INFO.RESOURCEID and AM_CONFIGURATION_INFO.ATTRIBUTEID=5104 and  AM_CONFIGURATION_INFO.LATEST=1   where ENTITY='"+escapeSql(entityID)+"'  order by AM_MONITOR_DEBUG_INFO.TYPE,SOURCE,TTIME desc";
			rs = cp.executeQueryStmt(query);
			while (rs.next()) {
				Properties props;
				StringBuffer tempurl= new StringBuffer();
				props = new Properties();
				String sev = rs.getString("SEVERITY");
				String s1 = getSeverityForAlert(sev);
				String temp[] = s1.split("#");
				props.setProperty("entity", rs.getString("ENTITY"));
				props.setProperty("severity", temp[0]);
				props.setProperty("category", rs.getString("CATEGORY"));
				props.setProperty("source", rs.getString("SOURCE"));
				props.setProperty("time", FormatUtil.formatDT(rs.getString("TIME")));
				props.setProperty("imgsrc", temp[1]);
				props.setProperty("milliseconds", rs.getString("TIME"));
				// For a repeated ID the earlier buffer is reused, so the event TEXT is added once
				// and each extra row only appends its link; the other properties are overwritten
				// by the latest row.
				Properties existing = (Properties) history.get(rs.getString("ID"));
				if (existing != null) {
					tempurl = (StringBuffer) existing.get("text");
				}else{
					tempurl.append(rs.getString("TEXT"));
				}
				// Thread Dump and Execute Query Action rows add a link to host:port plus URL,
				// labelled with the collection time; Heap Dump rows add a span whose tooltip is
				// CONFVALUE and URL joined by the HTML entity in the code.
				if (rs.getString("TYPE") != null) {
					if(rs.getString("TYPE").equals("Thread Dump")){
					Date logDate = new Date(rs.getLong("COLLECTIONTIME"));
					tempurl.append("<a class=\"resourcename\" href=\"http://").append(hostName).append(":").append(port).append(rs.getString("URL")).append("\" target='_blank'>"+logDate+"</a><br>");
					}else if(rs.getString("TYPE").equals("Heap Dump")){
					tempurl.append("<span title='").append(rs.getString("CONFVALUE")).append("&#92;").append(rs.getString("URL")).append("'> ").append(rs.getString("URL")).append(" </span><br>");
					}else if (rs.getString("TYPE").equals("Execute Query Action"))
					{
						Date logDate = new Date(rs.getLong("COLLECTIONTIME"));
						tempurl.append("<a class=\"resourcename\" href=\"http://").append(hostName).append(":").append(port).append(rs.getString("URL")).append("\" target='_blank'>"+logDate+"</a><br>");
					}
				}
				props.put("text", tempurl);
				history.put(rs.getString("ID"), props);
			}
			// IDs are sorted as strings in descending order, e.g. 9 before 10, and the vector
			// follows that order.
			Object key[] = history.keySet().toArray();
			Arrays.sort(key,Collections.reverseOrder());
			Properties props = new Properties();
			for(int i=0; i<key.length; i++){
				props = (Properties)history.get(key[i]);
				v.add(props);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return v;
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return v;
	}

	
	/**
	 * Returns label and icon path joined by '#', which getAlertData splits; any code other than 5,
	 * 4 or 1, null included, returns null.
	 */
	public static String getSeverityForAlert(String num) {
		if ("5".equals(num)) {
			return "Clear#/images/icon_health_clear.gif";
		} else if ("4".equals(num)) {
			return "Warning#/images/icon_health_warning.gif";
		} else if ("1".equals(num)) {
			return "Critical#/images/icon_health_critical.gif";
		} else {
			return null;
		}
	}
	
	/**
	 * For each table in the map, reads every row's key columns and the password column passed
	 * through the database decode function with the fixed key literal, then writes the value back
	 * through DBQueryUtil.encode, one update per row. The first exception ends the whole pass,
	 * since the outer catch covers the loop over tables.
	 */
	public static void updatePwdKey() {
		AMConnectionPool cp = new AMConnectionPool();
		ResultSet rs = null;
		try{
			//table name as key, primarycolumn and passwordcolumn as value
			
			Properties p1 = new Properties();
			p1.setProperty("primary", "AMUSERNAME,PROTOCOL");
			p1.setProperty("pass", "PROXYPASSWORD");
			
			Properties p2 = new Properties();
			p2.setProperty("primary", "RESOURCEID");
			p2.setProperty("pass", "PASSWORD");
			
			Properties p3 = new Properties();
			p3.setProperty("primary", "RESOURCEID");
			p3.setProperty("pass", "COMMUNITYSTRING");
			
			Properties p4 = new Properties();
			p4.setProperty("primary", "RESOURCENAME,COMPONENTNAME");
			p4.setProperty("pass", "PASSWORD");
			
			Properties p5 = new Properties();
			p5.setProperty("primary", "ID");
			p5.setProperty("pass", "PASSWORD");
			
			Properties p6 = new Properties();
			p6.setProperty("primary", "ID");
			p6.setProperty("pass", "PASSWORD");
			
			Properties p7 = new Properties();
			p7.setProperty("primary", "ID");
			p7.setProperty("pass", "PASSWORD");
			
			Properties p8 = new Properties();
			p8.setProperty("primary", "ID");
			p8.setProperty("pass", "PASSWORD");
			
			Properties p9 = new Properties();
			p9.setProperty("primary", "ID");
			p9.setProperty("pass", "PASSWORD");
			
			Properties p10 = new Properties();
			p10.setProperty("primary", "ID");
			p10.setProperty("pass", "PASSWORD");
			
			Properties p11 = new Properties();
			p11.setProperty("primary", "URLID");
			p11.setProperty("pass", "PASSWORD");
			
			Properties p12 = new Properties();
			p12.setProperty("primary", "RESID");
			p12.setProperty("pass", "PASSWORD");
			
			Properties p13 = new Properties();
			p13.setProperty("primary", "RESOURCENAME,COMPONENTNAME");
			p13.setProperty("pass", "PASSWORD");
			
			
			
			HashMap tables = new HashMap();
			tables.put("AM_ProxyServerConfig", p1);
			tables.put("AM_RESOURCECONFIG", p2);
			tables.put("AM_SNMP_EXT_INFO", p3);
			tables.put("OracleCollectData", p4);
			tables.put("AM_SMTPServerConfig", p5);
			tables.put("AM_POPServerConfig", p6);
			tables.put("AM_MAS_SERVER", p7);
			tables.put("AM_SCRIPTHOSTDETAILS", p8);
			tables.put("AM_MAILSETTINGS", p9);
			tables.put("AM_WAS_ConnectionProp", p10);
			tables.put("AM_URL", p11);
			tables.put("AM_APACHE_CONFIG", p12);
			tables.put("HostDetails", p13);
			
			
			
			
			
			Collection keys = tables.keySet();
			Iterator itr = keys.iterator();
			while (itr.hasNext()){

				String tablename = (String)itr.next();
				Properties pvalues = (Properties)tables.get(tablename);
				String primarykey = pvalues.getProperty("primary");
				String passcolumn = pvalues.getProperty("pass");
				String q1 = "select "+primarykey+",decode("+passcolumn+",'ENCRYPTION_KEY_PLACEHOLDER') as PASSWORD from "+ tablename;
				rs = cp.executeQueryStmt(q1);
				try{
				while(rs.next()){
					String pri1=null;
					String pri2=null;
					String que2=null;
					String password = rs.getString("PASSWORD");
					// The two tables keyed by resource and component name, and the proxy table
					// keyed by user and protocol, match on both columns; every other table matches
					// on its single key column from the map.
					if(!tablename.equals("OracleCollectData") && !tablename.equals("HostDetails")){
						if(tablename.equals("AM_ProxyServerConfig")){
							pri1 = rs.getString("AMUSERNAME");
							pri2 = rs.getString("PROTOCOL");
							// encode's output is joined in without quotes, so it has to be a
							// complete SQL expression on its own.
							que2 = "update "+tablename+" set "+passcolumn+"="+DBQueryUtil.encode(password)+" where AMUSERNAME='"+escapeSql(pri1)+"' and PROTOCOL='"+escapeSql(pri2)+"'";
						}else{
							pri1 = rs.getString(primarykey);
							que2 = "update "+tablename+" set "+passcolumn+"="+DBQueryUtil.encode(password)+" where "+primarykey+"='"+escapeSql(pri1)+"'";
						}
					}else{
						pri1 = rs.getString("RESOURCENAME");
						pri2 = rs.getString("COMPONENTNAME");
						que2 = "update "+tablename+" set "+passcolumn+"="+DBQueryUtil.encode(password)+" where RESOURCENAME='"+escapeSql(pri1)+"' and COMPONENTNAME='"+escapeSql(pri2)+"'";
					}
					cp.executeUpdateStmt(que2);
				}
				}finally{
				cp.closeStatement(rs);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Display name of the first parent row found for the child; an empty string when there is none
	 * or the query fails.
	 */
	public static String getDisplayName(int resid) {
		ResultSet set = null;
		AMConnectionPool cp = AMConnectionPool.getInstance();
		String displayname ="";
		try {
			String query = "SELECT AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where  AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID="+resid+"";
			set = cp.executeQueryStmt(query);
			if (set.next()) {
				displayname = set.getString("DISPLAYNAME");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(set);
		}
		return displayname;
	}
	
	/**
	 * Returns the resource's TYPE, or an empty string when it is not found or the query fails.
	 */
	public static String getTypeName(int resid) {
		ResultSet set = null;
		AMConnectionPool cp = AMConnectionPool.getInstance();
		String displayname ="";
		try {
			String query = "SELECT TYPE FROM AM_ManagedObject where  AM_ManagedObject.RESOURCEID="+resid+"";
			set = cp.executeQueryStmt(query);
			if (set.next()) {
				displayname = set.getString("TYPE");
			}
			AMConnectionPool.closeStatement(set);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return displayname;
	}
	
	/**
	 * Archive table names for the resource's attributes with archiving or reports on, always
	 * followed by AM_MinMaxAvgData. A non-numeric id fails before the list exists and null is
	 * returned; a later failure returns the list so far.
	 */
	public static ArrayList<String> getArchiveingTableNamesForResource(String resourceId) {
    	ArrayList<String> list = null;
		try {
			AMConnectionPool cp = AMConnectionPool.getInstance();
			ResultSet set = null;
			String query = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ManagedObject,AM_ATTRIBUTES,AM_ATTRIBUTES_EXT WHERE AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE AND AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID "+
						   " AND (AM_ATTRIBUTES_EXT.isarchiveing=1 or AM_ATTRIBUTES_EXT.REPORTS_ENABLED=1) AND AM_ManagedObject.RESOURCEID="+Long.parseLong(resourceId.trim());
			set = cp.executeQueryStmt(query);
			list = new ArrayList<String>();
			while (set.next()) {
				list.add(set.getString("ARCHIVEDDATA_TABLENAME"));
			}
			list.add("AM_MinMaxAvgData");
			set.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Takes comma-separated ids, e.g. " 12, 34" becomes 12,34 through toIdList, and returns the
	 * first archive table found; AM_MinMaxAvgData stays when none is found or an id is not a
	 * number.
	 */
	public static String getArchiveingTableName(String attributeids) {
		ResultSet set = null;
		AMConnectionPool cp = AMConnectionPool.getInstance();
		String tablename ="AM_MinMaxAvgData";
		try {
			String query = "select DISTINCT ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where attributeid in ("+toIdList(attributeids)+")";
			set = cp.executeQueryStmt(query);
			if (set.next()) {
				tablename = set.getString("ARCHIVEDDATA_TABLENAME");
			}
			AMConnectionPool.closeStatement(set);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tablename;
	}
	
	/**
	 * Appends to toreturn, depth first, every descendant reached through children that are HAI
	 * objects of holistic TYPE 1; e.g. 1 -> 2 -> 3 adds 2 then 3. Each level keeps its result set
	 * open while it recurses, and the mapping must not contain cycles since nothing here stops a
	 * repeat visit.
	 */
	public static void getChildIDs(Vector toreturn, String resourceid) {
		AMConnectionPool cp = AMConnectionPool.getInstance();
		ResultSet hasChildrenRes = null;
		try {
			hasChildrenRes = cp.executeQueryStmt("select AM_PARENTCHILDMAPPER.CHILDID " +
					" from AM_PARENTCHILDMAPPER " +
					" left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID " +
					"left outer join AM_HOLISTICAPPLICATION on AM_HOLISTICAPPLICATION.HAID=AM_ManagedObject.RESOURCEID " +
					" where AM_PARENTCHILDMAPPER.PARENTID="+Long.parseLong(resourceid.trim())+" and AM_ManagedObject.TYPE='HAI' and AM_HOLISTICAPPLICATION.TYPE=1");
			while (hasChildrenRes.next()) {
				String chResId = hasChildrenRes.getString(1);
				toreturn.add(chResId);
				DBUtil.getChildIDs(toreturn, chResId);
			}
		}  catch (Exception ex) {
			ex.printStackTrace();
		}finally {
            try {
                if (hasChildrenRes!=null){
            	   hasChildrenRes.close();
                }
		    }
	        catch (Exception ex) {ex.printStackTrace();	}
		}
	}
	/**
	 * Display name for the id, empty when missing; a non-numeric id is caught and also gives an
	 * empty string.
	 */
	public static String getDisplaynameforResourceID(String resid) {
		ResultSet set = null;
		AMConnectionPool cp = AMConnectionPool.getInstance();
		String displayname ="";
		try {
			String query = "SELECT AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject where  AM_ManagedObject.RESOURCEID="+Long.parseLong(resid.trim())+"";
			set = cp.executeQueryStmt(query);
			if (set.next()) {
				displayname = set.getString("DISPLAYNAME");
			}
			AMConnectionPool.closeStatement(set);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return displayname;
	}


  /**
   * True when the event matches any exclusion row. The event vector is read by position: 1 event
   * id, 2 source, 3 category, 4 user, 5 event type, 6 generation time, 7 message. A '*' rule field
   * matches anything; id, source, category and user compare ignoring case, while type and message
   * match when the rule text occurs inside the event value.
   */
  public static boolean checkandExclude(Vector eventVector) {

  Vector ExcludeVector = getExcludeVector();
  
  boolean excludeEvent = false;
  if(ExcludeVector == null || ExcludeVector.size() == 0){
  return excludeEvent;
  }
  String hostLogFile = null;	
  String hostEventId = null;
  String hostSource = null;
  String hostCategory = null;
  String hostUser = null;
  String hostEventType = null;
  String hostMessage = null;
  String hosteventgeneratedtime = null;

  String checkLogFile = null;
  String checkEventId = null;
  String checkSource =null;
  String checkCategory = null;
  String checkUser = null;
  String checkEventType = null;
  String checkMessage = null;
  String RuleDetails = null;
  try {
  	hostLogFile = (String)eventVector.get(0);
	hostLogFile = hostLogFile.toLowerCase();
	hostEventId =((String) eventVector.get(1)).trim();
	hostSource = ((String)eventVector.get(2)).trim();
	hostCategory = ((String)eventVector.get(3)).trim();
	hostUser = ((String)eventVector.get(4)).trim();
	hostEventType = ((String)eventVector.get(5)).trim();
	hostMessage = (String)eventVector.get(7);
	hosteventgeneratedtime = (String)eventVector.get(6);

  	for(int i=0;i<ExcludeVector.size();i++){
	  checkEventId = (String)((Vector)ExcludeVector.get(i)).get(0);	
	  checkSource = (String)((Vector)ExcludeVector.get(i)).get(1);
	  checkCategory = (String)((Vector)ExcludeVector.get(i)).get(2);
	  checkUser = (String)((Vector)ExcludeVector.get(i)).get(3);
	  checkEventType = (String)((Vector)ExcludeVector.get(i)).get(4);
	  checkMessage = (String)((Vector)ExcludeVector.get(i)).get(5);
  
  	  // The first matching row ends the search; e.g. rule *|Srv|*|*|Error|disk matches an event
  	  // from source srv whose type contains Error and whose message contains disk.
  	  if((checkEventId.equals("*")||hostEventId.equalsIgnoreCase(checkEventId))&&(checkSource.equals("*")||hostSource.equalsIgnoreCase(checkSource))&&(checkCategory.equals("*")||hostCategory.equalsIgnoreCase(checkCategory))&&(checkUser.equals("*")||hostUser.equalsIgnoreCase(checkUser))&&(checkEventType.equals("*")||hostEventType.indexOf(checkEventType)!=-1)&&(checkMessage.equals("*")||hostMessage.indexOf(checkMessage)!=-1)){
	    excludeEvent = true;
	      break;
	   }
	 		 
	 } 
   }
  catch(Exception ex) {
    ex.printStackTrace();
    // A short or malformed event vector throws here and the event is treated as not excluded.
    return false;
  }
  return excludeEvent;

  } 
  /**
   * Joins the ids into (a,b,c) and delegates; an empty list gives (), and null is returned only
   * when building the string fails.
   */
  public static Hashtable getParentMGsforChildMGs(ArrayList haids) {
        try {
            String haidsasString = "";
            for (int i = 0; i < haids.size(); i++) {
              if (i == 0) {
                haidsasString = haidsasString + haids.get(i);
              }
              else {
                  haidsasString = haidsasString + "," + haids.get(i);
              }
            }
            return getParentMGsforChildMGs("(" + haidsasString + ")");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


 /**
  * Maps each child id in the bracketed haids list to its ancestor chain, one self-join per level,
  * lev1 being the parent, lev2 the grandparent and so on. The chain is stored farthest ancestor
  * first with null levels dropped; e.g. 10 under 20 under 30 gives [30, 20]. Ids with no parent
  * row are left out, and with several parent rows the last row read wins.
  */
 public static Hashtable getParentMGsforChildMGs(String haids) {
		String webNmsRootDir = System.getProperty("webnms.rootdir");
	 AMConnectionPool cp=AMConnectionPool.getInstance();
	 ResultSet rs = null;
    Hashtable v = new Hashtable();
	try{
		String querysubgroup = "SELECT t1.CHILDID,t1.PARENTID AS lev1, t2.PARENTID as lev2, t3.PARENTID as lev3, t4.PARENTID as lev4,t5.PARENTID as lev5, t6.PARENTID as lev6, t7.PARENTID as lev7 FROM AM_PARENTCHILDMAPPER AS t1 LEFT JOIN AM_PARENTCHILDMAPPER AS t2 ON t2.CHILDID = t1.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t3 ON t3.CHILDID = t2.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t4 ON t4.CHILDID = t3.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t5 ON t5.CHILDID = t4.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t6 ON t6.CHILDID = t5.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t7 ON t7.CHILDID = t6.PARENTID WHERE t1.CHILDID in "+haids+" ;";
		// Depths above 6 add joins t8 up to t(levels+1); e.g. 8 levels add t8 and t9, giving lev1
		// to lev9.
		if (subGroupLevels > 6) {
		 String applev = "";
		 String appjoint = "";
			
			for (int i = 8; i <= subGroupLevels + 1; i++) {
				applev = applev + ", t"+i+".PARENTID as lev"+i+"";
				appjoint = appjoint + " LEFT JOIN AM_PARENTCHILDMAPPER AS t"+i+" ON t"+i+".CHILDID = t"+(i-1)+".PARENTID";
			}
									
			querysubgroup = "SELECT  t1.CHILDID,t1.PARENTID AS lev1, t2.PARENTID as lev2, t3.PARENTID as lev3, t4.PARENTID as lev4,t5.PARENTID as lev5,t6.PARENTID as lev6, " +
	                            "t7.PARENTID as lev7 "+applev+" FROM "+
	                            "AM_PARENTCHILDMAPPER AS t1 LEFT JOIN AM_PARENTCHILDMAPPER AS t2 ON t2.CHILDID = t1.PARENTID "+
	                            "LEFT JOIN AM_PARENTCHILDMAPPER AS t3 ON t3.CHILDID = t2.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t4 ON t4.CHILDID = t3.PARENTID "+
	                            "LEFT JOIN AM_PARENTCHILDMAPPER AS t5 ON t5.CHILDID = t4.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t6 ON t6.CHILDID = t5.PARENTID "+
	                            "LEFT JOIN AM_PARENTCHILDMAPPER AS t7 ON t7.CHILDID = t6.PARENTID " + appjoint + " WHERE t1.CHILDID in " + haids+" ;";
		}
		System.out.println("The querysubgroup finally ===>" + querysubgroup);
	    try{    
		   
		    rs = cp.executeQueryStmt(querysubgroup);
	        ResultSetMetaData metadata = rs.getMetaData();
		    int columncount = metadata.getColumnCount();
		    while (rs.next()) {
				ArrayList v1 = new ArrayList();  
				// Reads from the last column down to column 2, so the list runs from the most
				// distant ancestor to the direct parent.
				for (int i = columncount; i >= 2; i--) {
					 if(rs.getString(i) != null){
						  v1.add(rs.getString(i));
					 } 
				}
				if (v1.size() > 0) {
					v.put(rs.getString(1), v1);
				}
		    }
	    }
    	    catch(Exception e){
    		System.out.println("exception e");
    		System.out.println("exception e2"+e);
    		e.printStackTrace();
    	     }
    	    finally {
			    if(rs != null){
    			rs.close();
    		}
    	}
 	}catch(Exception e){
 		System.out.println("exception e1");
		System.out.println("exception e1"+e);
	    e.printStackTrace();
	}
	return v;
}
	
	/**
	 * Returns MAX(RELATIONSHIPID)+1 and stores it in parentchildId; on the admin server only ids
	 * below 50000000 are counted. E.g. MAX 41 gives 42 and an empty table gives 1; if the query
	 * fails, the previous counter is incremented instead.
	 */
	public static int getNextRelationshipid() {
		String query = "select MAX(RELATIONSHIPID) from AM_PARENTCHILDMAPPER";
		if (EnterpriseUtil.isAdminServer()) {
			query = query + " where RELATIONSHIPID < " + 50000000;
		}
		ResultSet result = null;
		try {
			result = AMConnectionPool.executeQueryStmt(query);
			if (result.next()) {
				parentchildId = result.getInt(1);
			}
		} catch(Exception exc){
			exc.printStackTrace();
		}finally {
			if(result != null){
				try {
					AMConnectionPool.closeStatement(result);
				}catch(Exception exc){}
			}
		}
		return ++parentchildId;
	}
	
	/**
	 * Synchronized so two callers of this method cannot read the same MAX and reuse an id, and so
	 * the shared stmt field serves one thread at a time. The id is returned whether or not the
	 * insert succeeds.
	 */
	public static synchronized int insertParentChildMapper(int parentId, int childId) {
		int nextID = -1;
		try {
			nextID = getNextRelationshipid();
			stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(insertStmtId);
			stmt.setInt(1, nextID);
			stmt.setInt(2, parentId);
			stmt.setInt(3, childId);
			stmt.executeUpdate();
		} catch(SQLException sql){
			AMLog.fatal("AM_PARENTCHILDMAPPER insertion failed ",sql);
			// If the handler's statement was closed, the insert is retried once on a freshly
			// prepared statement, which is closed afterwards.
			if(sql.getMessage() != null && sql.getMessage().indexOf("PreparedStatement object is closed") != -1){ 
				try {
					stmt = AMConnectionPool.getConnection().prepareStatement("insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values(?,?,?)");
					stmt.setInt(1, nextID);
					stmt.setInt(2, parentId);
					stmt.setInt(3, childId);
					stmt.executeUpdate();
				}catch(Exception exc){
					exc.printStackTrace();
				}finally{
					AMConnectionPool.closePreparedStatement(stmt);
				}
			}
		}
		return nextID;
	}

	/**
	 * Names of the action profiles mapped to the resource and attribute; non-numeric ids are
	 * caught and give an empty list.
	 */
	public static ArrayList getActionDetails(String resourceId,String attributeId) {
		ArrayList actionInfo = new ArrayList();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT NAME "+
													"FROM AM_ACTIONPROFILE,AM_ATTRIBUTEACTIONMAPPER "+
													" WHERE AM_ATTRIBUTEACTIONMAPPER.ID="+Long.parseLong(resourceId.trim())+" AND AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE="+Long.parseLong(attributeId.trim())+
													"  AND AM_ATTRIBUTEACTIONMAPPER.ACTIONID=AM_ACTIONPROFILE.ID");
    		while (rs.next()) {
				actionInfo.add(rs.getString("NAME"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} finally {
		    AMConnectionPool.closeStatement(rs);
		}
		return actionInfo;
	}
	
	/**
	 * Holistic TYPE of the group, or -1 when the row is missing, the id is not numeric or the
	 * query fails.
	 */
	public static int checkMonitorType(String resourceId) {
		ResultSet rs = null;
		try {
			AMConnectionPool cp = AMConnectionPool.getInstance();
			rs = cp.executeQueryStmt("SELECT TYPE FROM AM_HOLISTICAPPLICATION WHERE HAID="+ Long.parseLong(resourceId.trim()));
			if (rs.next()) {
				return rs.getInt("TYPE");
			} else {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
		    AMConnectionPool.closeStatement(rs);
		}
	}
	
	/**
	 * Delegates with disableMapUpdate false, so later rows with the same key replace earlier ones.
	 */
	public static HashMap getResultInHashMap(String query, String key, ArrayList<String> excludes) {
		return getResultInHashMap(query, key, excludes, false);
	}

	/**
	 * Returns key column value mapped to that row's column-name-to-string map from
	 * getHashMapfromResultSetRow. With no rows the result is empty; when disableMapUpdate is true
	 * the first row for each key is kept.
	 */
	public static HashMap getResultInHashMap(String query, String key, ArrayList<String> excludes, boolean disableMapUpdate) {
		HashMap<String,HashMap> toReturn = new HashMap<String, HashMap>();

		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			ResultSetMetaData metaData = rs.getMetaData();
			int columnCount = metaData.getColumnCount();
			while (rs.next()) {
				if (key == null) {
					// With a null key only the first row is returned, as a plain column map; the
					// finally still closes the result set.
					return getHashMapfromResultSetRow(rs, excludes);
				}
				if (disableMapUpdate && toReturn.containsKey(rs.getString(key))) {
					// Dont override certain values to Map, If it is already part of Map
					continue;
				}
				toReturn.put(rs.getString(key), getHashMapfromResultSetRow(rs, excludes));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return toReturn;
	}

	public static HashMap getHashMapfromResultSetRow(ResultSet rs) {
		return getHashMapfromResultSetRow(rs, new ArrayList());
	}
	
	
	/**
	 * Copies the current row into a column-name-to-string map, skipping names listed in excludes
	 * by exact match; a null excludes list skips nothing. The cursor must already be on a row.
	 */
	public static HashMap getHashMapfromResultSetRow(ResultSet rs, ArrayList<String> excludes) {
		HashMap<String, String> toReturn = new HashMap<String, String>();
		if (excludes == null) {
			excludes = new ArrayList<String>();
		}
		try {
			ResultSetMetaData metaData = rs.getMetaData();
			int columnCount = metaData.getColumnCount();
			for (int i = 1; i <= columnCount; i++) {
				if (!excludes.contains(metaData.getColumnName(i))) {
					toReturn.put(metaData.getColumnName(i), rs.getString(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * Resource id of the first parent of the given type, or an empty string when none.
	 */
	public static String getParentID(int resid, String type) {
		ResultSet rsForQuery = null;
		String parentID = "";
		String parentIDQuery = "select mo.RESOURCEID from AM_ManagedObject mo, AM_PARENTCHILDMAPPER pmo "+
														"where pmo.childid="+resid+" and mo.RESOURCEID=pmo.PARENTID AND mo.TYPE='"+escapeSql(type)+"'";
		try {
			rsForQuery = AMConnectionPool.executeQueryStmt(parentIDQuery);
			if (rsForQuery.next()) {
				parentID = rsForQuery.getString("RESOURCEID");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(rsForQuery);
		}
		return parentID;
	}

	/**
	 * Sorts the group's rule conditions into down, critical and warning lists: affected 1 with
	 * target severity 1 is down, affected 2 with severity 1 is critical, every other pair is
	 * warning. Each entry is the row map plus MONITORS_SELECTED, the resource ids from
	 * getSelectedMonitors.
	 */
	public static HashMap getRuleInfo(String haid) {
		HashMap ruleInfo = new HashMap();
		ArrayList critical = new ArrayList();
		ArrayList warning = new ArrayList();
		ArrayList down = new ArrayList();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT AM_HA_RULE_CONDITION_CONFIG.RULEID, ATTRIBUTE_AFFECTED, TARGET_SEVERITY,CONDITION_ID, CONDITION_ATTRIBUTE, CONDITION_SEVERITY, NO_OF_MONITORS, RULE_TYPE, MONITOR_CONDITION, AM_HA_RULE_CONDITION_CONFIG.MESSAGE,AM_HARULE.MESSAGE AS RULE_MESSAGE,AM_HA_RULE_CONDITION_CONFIG.MESSAGE AS CONDITION_MESSAGE "+
			"FROM AM_HA_RULE_CONDITION_CONFIG,AM_HARULE WHERE AM_HARULE.HAID="+Long.parseLong(haid.trim())+" AND AM_HA_RULE_CONDITION_CONFIG.RULEID=AM_HARULE.RULEID");
			while (rs.next()) {
				ArrayList excludes = new ArrayList();
				excludes.add("MONITORS_SELECTED");
				HashMap hash = getHashMapfromResultSetRow(rs, excludes);
				// Runs a separate query per condition while the outer result set stays open.
				hash.put("MONITORS_SELECTED", getSelectedMonitors(rs.getString("CONDITION_ID")));
				if (rs.getInt("ATTRIBUTE_AFFECTED") == 1 && rs.getInt("TARGET_SEVERITY") == 1) {
					down.add(hash);
				}else if (rs.getInt("ATTRIBUTE_AFFECTED") == 2 && rs.getInt("TARGET_SEVERITY") == 1) {
					critical.add(hash);
				}else {
					warning.add(hash);
				}
			}
			// The three lists are added only after the loop ends; a failure leaves ruleInfo empty,
			// without the keys.
			ruleInfo.put("critical", critical);
			ruleInfo.put("warning", warning);
			ruleInfo.put("down", down);
		}catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(rs);
		}
		return ruleInfo;
	}

	/**
	 * Resource ids chosen for one condition; conditionId comes from the CONDITION_ID column read
	 * in getRuleInfo.
	 */
	private static ArrayList getSelectedMonitors(String conditionId) {
		ArrayList selectedMOInfo = new ArrayList();
		ResultSet result = null;
		try {
			AMConnectionPool cp = AMConnectionPool.getInstance();
			result = cp.executeQueryStmt("SELECT RESID FROM AM_SELECTEDMONITORS_CONDITION WHERE CONDITION_ID="+conditionId);
			while (result.next()) {
				selectedMOInfo.add(result.getString(1));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(result);
		}
		return selectedMOInfo;
	}

	/**
	 * Builds quoted items for an IN list ending with an empty literal, so it is never empty: [a,
	 * b] gives 'a','b','' and [] gives ''.
	 */
	public static String getInConditonQueryfromList(List<String> ids) {
		StringBuffer toReturn = new StringBuffer();
		for (int i=0; i<ids.size(); i++) {
			toReturn.append("'"+ids.get(i)+"',");
		}
		toReturn.append("''");
		return toReturn.toString();
	}

	/**
	 * Trims each comma-separated piece and parses it as a long, then rejoins with commas, so only
	 * numbers reach the SQL; e.g. " 3, 14" gives 3,14. An empty piece or a non-number throws
	 * NumberFormatException.
	 */
	private static String toIdList(String ids) {
		StringBuilder list = new StringBuilder();
		for (String id : ids.split(",")) {
			if (list.length() > 0) {
				list.append(",");
			}
			list.append(Long.parseLong(id.trim()));
		}
		return list.toString();
	}

	/*
	 * Escapes a value for use inside a single-quoted SQL literal.
	 */
	private static String escapeSql(String value) {
		// Null stays null, so a caller joining it into a query gets the text null there.
		if (value == null) {
			return null;
		}
		String escaped = value;
		// For the database type checked here backslashes are doubled first; then each quote is
		// doubled, e.g. it's becomes it''s and a\b becomes a\\b on that database.
		if ("mysql".equals(DBQueryUtil.getDBType())) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped.replace("'", "''");
	}
	
	/**
	 * View id for the name; 0 for a null or empty name, no match or a failure, and the last row's
	 * id when several match.
	 */
	public static int getViewID(String viewName) {
		int viewID = 0;
		ResultSet viewIDSet = null;
		if (viewName == null || viewName.equals("")) {
			return viewID;
		}
		try {
			String viewIDQuery = "select VIEWID from AM_STANDALONE_VIEWDETAILS where VIEWNAME='"+escapeSql(viewName)+"'";
			AMConnectionPool cp = AMConnectionPool.getInstance();
			viewIDSet = cp.executeQueryStmt(viewIDQuery);
			while (viewIDSet.next()) {
				viewID = viewIDSet.getInt("VIEWID");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(viewIDSet);
		}
		return viewID;
	}
	
	/**
	 * True when any integration row for the group has an IG_ID other than null, the text null in
	 * any case, empty or 0.
	 */
	public static boolean isIGPresentForBS(String haid) {
		boolean isIGPresent = false;
		ResultSet rs = null;
		if (haid == null || haid.equals("")) {
			return isIGPresent;
		}
		try {
			String query = "select IG_ID from BS_Integ_Info where BS_ID="+Long.parseLong(haid.trim());
			AMConnectionPool cp = AMConnectionPool.getInstance();
			rs = cp.executeQueryStmt(query);
			while (rs.next()) {
				String igId = rs.getString("IG_ID");
				if (igId != null && !igId.equalsIgnoreCase("null") && !igId.equals("") && !igId.equals("0")) {
					isIGPresent = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return isIGPresent;	
	}
  /**
   * Reads every row of the guest OS mapping table as column 1 to column 2; a failure returns what
   * was read.
   */
  private static HashMap loadVMGuestOSMapping(){
    HashMap retMap =  new HashMap();
    String query = "select * from AM_VM_GUESTOSMAPPING ";
    AMConnectionPool cp = AMConnectionPool.getInstance();
    ResultSet rs=null;
    try{
		rs = cp.executeQueryStmt(query);
		while(rs.next()){
			retMap.put(rs.getString(1),rs.getString(2));
		}
    }catch(Exception ee){
    	ee.printStackTrace();
    }finally {
    	AMConnectionPool.closeStatement(rs);
    }
    return retMap;
  }
/**
 * Same column-1 to column-2 load for the instance OS mapping table.
 */
private static HashMap loadEC2InstanceOSMapping(){
	HashMap retMap =  new HashMap();
	String query = "select * from AM_Amazon_EC2InstanceOSMAPPING ";
	AMConnectionPool cp = AMConnectionPool.getInstance();
	ResultSet rs=null;
	try{
		rs = cp.executeQueryStmt(query);
		while(rs.next()){
			retMap.put(rs.getString(1),rs.getString(2));
		}
	}catch(Exception ee){
		ee.printStackTrace();
	}finally {
		AMConnectionPool.closeStatement(rs);
	}
	return retMap;
}
  
      /**
       * For each unknown argument, any type1 attribute name found in it is treated as a prefix:
       * the text after the name's length is stored under that attribute's id. E.g. name OSVer with
       * id 42 and argument OSVer6.1 put 42 -> 6.1 into confdetails, which is then written with
       * flag false.
       */
      public static void checkandinsertConfigurationDetails(HashMap type1Attributes,ArrayList unknownargs,HashMap confdetails,int resid,long coltime){
		String ukey=null;
		String uvalue=null;
		String key=null;
		for(int i=0;i<unknownargs.size();i++){
		Set set = type1Attributes.entrySet();		
		Iterator it = set.iterator();
		while(it.hasNext() ){
			Map.Entry me = (Map.Entry) it.next();
			ukey=(String)me.getKey();
			uvalue=(String)me.getValue();
			  if(((String)unknownargs.get(i)).indexOf(ukey,0) != -1){
				key=((String)unknownargs.get(i)).substring(ukey.length());
				confdetails.put(type1Attributes.get(ukey),key);
			  }else{
			    System.out.println("Configurations not present in AM_Attributes table :"+unknownargs.get(i));
			   }
			}
		}
			insertConfigurationDetails(confdetails,resid, coltime, false);
      }
    
    
   
    /**
     * Writes configuration values as history rows, older rows kept with LATEST set to 0. With flag
     * true the keys are attribute names translated through type3Attributes and the first
     * translated id picks the data table; with flag false the keys are already ids and attribute
     * 5089's table is used. All statements are batched on one statement and run in the finally
     * block.
     */
    public static void insertConfigurationDetails(Map confdetails,int resid,long coltime, boolean flag){
	
	Map confdetail=new HashMap();
    ResultSet rs = null;
    Statement toinsert = null;
    boolean firsttime = true;
    String confvalue=null;
    String confkey=null;
    String attrID = null;
    String tableName =null;
    String query=null;
    	try{
		if(flag){
		Set set = confdetails.entrySet();		
		Iterator i = set.iterator();
		int l = 0;
		while(i.hasNext() ){
			Map.Entry me = (Map.Entry) i.next();
			String confkeys=(String)me.getKey();
			if(type3Attributes.containsKey(confkeys)){
			  confdetail.put((String)type3Attributes.get(confkeys),(String)confdetails.get(confkeys));
			  if(l==0){
			    // HashMap order decides which matched attribute comes first, so type3 attributes
			    // passed together need to share one data table.
			    attrID=(String)type3Attributes.get(confkeys);
			  }
			  l++;
			}
		}
		}else{
			confdetail=(HashMap)((HashMap) confdetails).clone();
			attrID="5089";
		}
			query = "select DATATABLE from AM_ATTRIBUTES_EXT where attributeid="+attrID;
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				tableName=rs.getString(1);
			}
			AMConnectionPool.closeStatement(rs);
			toinsert=AMConnectionPool.getConnection().createStatement();
		    // Ten-minute timeout for the batched statements.
		    toinsert.setQueryTimeout(600);
			query = "select * from "+tableName+" where LATEST=1 and RESOURCEID="+resid;
			rs = AMConnectionPool.executeQueryStmt(query);
			// Each current row is compared with the new values: an equal value, ignoring case, is
			// just dropped from the pending map; a changed value retires the old row and inserts
			// the new one; an attribute absent from the new values has its row retired with no
			// replacement.
			while(rs.next()){
			firsttime=false; 
			try{
			if(rs.getString("ATTRIBUTEID") != null && (confdetail.containsKey(rs.getString("ATTRIBUTEID")) && String.valueOf(confdetail.get(rs.getString("ATTRIBUTEID"))).equalsIgnoreCase(rs.getString("CONFVALUE")))){
				confdetail.remove(rs.getString("ATTRIBUTEID"));
			}else{
				if(rs.getString("ATTRIBUTEID") != null && confdetail.containsKey(rs.getString("ATTRIBUTEID"))){
				query = "update "+tableName+" set LATEST=0 where RESOURCEID="+resid+" and ATTRIBUTEID="+rs.getString("ATTRIBUTEID")+" and LATEST=1";
				toinsert.addBatch(query);
				// Only the retire-and-replace path also passes its update to
				// EnterpriseUtil.addUpdateQueryToFile.
				EnterpriseUtil.addUpdateQueryToFile(query);
				
			confvalue=String.valueOf(confdetail.get(rs.getString("ATTRIBUTEID")));
			confkey=rs.getString("ATTRIBUTEID");
			if(DBQueryUtil.getDBType().equals("mysql")){
				confvalue = FormatUtil.findReplace(confvalue, "\\", "\\\\");
				confkey = FormatUtil.findReplace(confkey, "\\", "\\\\");
			}
			confvalue = confvalue.replace("'", "''");
			query = "insert into "+tableName+" (RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) values("+resid+",'"+confkey+"','"+confvalue+"',1,"+coltime+")";
			toinsert.addBatch(query);
				confdetail.remove(rs.getString("ATTRIBUTEID"));
				}else{
				query = "update "+tableName+" set LATEST=0 where RESOURCEID="+resid+" and ATTRIBUTEID="+rs.getString("ATTRIBUTEID")+" and LATEST=1";
				toinsert.addBatch(query);
				}
				}
		}catch(Exception e){
			e.printStackTrace();
		}
			}//end while
			// Whatever is still pending, such as attributes with no current row, is inserted as a
			// new latest row; when the resource had no rows at all every value is inserted.
			if(firsttime || confdetail.size() > 0){
			Iterator it = confdetail.entrySet().iterator();
			while(it.hasNext()){
			Map.Entry pairs = (Map.Entry)it.next();
			confkey = String.valueOf(pairs.getKey());
			confvalue = String.valueOf(pairs.getValue());
				if(DBQueryUtil.getDBType().equals("mysql")){
					confkey = FormatUtil.findReplace(confkey, "\\", "\\\\");
					confvalue = FormatUtil.findReplace(confvalue, "\\", "\\\\");
				}
				confvalue = confvalue.replace("'", "''");
			query = "insert into "+tableName+"(RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) values("+resid+","+confkey+",'"+confvalue+"',1,"+coltime+")";
			toinsert.addBatch(query);
			}
			}
			}catch(Exception e){
				e.printStackTrace();
			}finally {
				try{
					// Runs even after an earlier failure, so statements batched before it are
					// still executed.
					toinsert.executeBatch();
					toinsert.clearBatch();
				}
				catch(Exception exp){
					exp.printStackTrace();
				}finally{
					AMConnectionPool.closeStatement(toinsert);
					AMConnectionPool.closeStatement(rs);
				}
			}
    }
   /**
    * Returns the live map, not a copy; changes by the caller are seen by isUnManaged.
    */
   public static HashMap getUnmanaged_nodes() {
		return unmanaged_nodes;
	}
	
	public static void setUnmanaged_nodes(HashMap aUnmanaged_nodes) {
		unmanaged_nodes = aUnmanaged_nodes;
	}
	
	public static HashMap getManaged_nodes(){
		return managed_nodes;
	}
	
	public static void setManaged_nodes(HashMap aManaged_nodes){
		managed_nodes = aManaged_nodes;
	}
	
	/**
	 * Keys are resource id strings.
	 */
	public static boolean isUnManaged(String resId){
		return unmanaged_nodes.containsKey(resId);
	}
	
	/**
	 * TYPE of the resource, or null when it is missing or the query fails.
	 */
	public static String getResourceType(String id) {
		ResultSet set = null;
		String restype=null;
		try {
			String query = "SELECT AM_ManagedObject.TYPE FROM AM_ManagedObject where AM_ManagedObject.RESOURCEID='"+escapeSql(id)+"'";
			set = AMConnectionPool.executeQueryStmt(query);
			if (set.next()) {
				restype = set.getString("TYPE");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(set);
		}
		return restype;
	}
	
	/**
	 * Every business hour as a Properties with name and id; the statement comes from the handler
	 * by the id registered at class load, and only its result set is closed here.
	 */
	public static ArrayList getBusinessHourNameAndID() {
		ArrayList list = new ArrayList();
		ResultSet rs = null;
		try {
			PreparedStatement stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForGetBusinessHourNameAndID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Properties prop = new Properties();
				prop.setProperty("name",rs.getString(1));
				prop.setProperty("id",rs.getString(2));
				list.add(prop);
			}
		} catch (Exception e) {
			AMLog.debug("Error while getting the business hour details",e);
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			}catch (Exception e) {
				AMLog.debug("[ClassName:DBUtil,MethodName:getBusinessHourNameAndID()] Error while closing the statement and resultset when getting the BusinessHour Name and ID :"+e.getMessage());
			}
		}
		return list;
	}
	/**
	 * Returns true once the insert runs; SQL failures are logged at debug level and give false.
	 */
	public static boolean insertBusinessTimeToActionMapper(int actionID,int businessID) {
		boolean toRet = false;
		PreparedStatement stmt = null;
		try  {
		    stmt =AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForInsertTimeForAction);
		    stmt.setInt(1, actionID);
			stmt.setInt(2, businessID);
		    stmt.executeUpdate();
			toRet = true;
		}catch (SQLException e) {
			AMLog.debug("[ClassName:DBUtil,MethodName:insertBusinessTimeToActionMapper()] Error while inserting BusinessHour to Action Mapper.\nError Message:"+e.getMessage());
		}
		return toRet;
	}
	
	/**
	 * Removes every action mapping that uses the business hour; businessID is bound as a string.
	 */
	public static boolean deleteTimeFromActionTimeMapper(String businessID)
	{
	    boolean toRet = false;
		try {
			PreparedStatement stmt =AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForDeleteTime);
			stmt.setString(1, businessID);
			stmt.executeUpdate();
			toRet = true;
		}catch (SQLException e) {
			AMLog.debug("[ClassName:DBUtil,MethodName:deleteActionFromActionTimeMapper()] Error while deleting businesshour with businessID:"+businessID+"from ActionTimeMapper table \n Error Message:"+e.getMessage());
		}
		return toRet;
	}
	/**
	 * Removes the action's business-hour mapping; true when the statement runs, even if no row
	 * matched.
	 */
	public static boolean deleteActionFromActionTimeMapper(String actionID)
	{
	    boolean toRet = false;
	    try {
		PreparedStatement stmt =AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForDeleteAction);
		stmt.setString(1, actionID);
		stmt.executeUpdate();
		toRet = true;
	    }catch (SQLException e) {
			AMLog.debug("[ClassName:DBUtil,MethodName:deleteActionFromActionTimeMapper()] Error while deleting acion with actionID:"+actionID+"from ActionTimeMapper table \n Error Message:"+e.getMessage());
		}
	    return toRet;
	}	
	
	/**
	 * Binds business hour first and action second, matching the SET-then-WHERE order of the SQL,
	 * the reverse of the insert.
	 */
	public static boolean updateBusinessTimeToActionMapper(int actionID,int businessID) {
		boolean toRet = false;
		PreparedStatement stmt = null;
		try  {
		    stmt =AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForUpdateTimeForAction);
		    stmt.setInt(1, businessID);
			stmt.setInt(2, actionID);
		    stmt.executeUpdate();
			toRet = true;
		}catch (SQLException e) {
			AMLog.debug("[ClassName:DBUtil,MethodName:insertBusinessTimeToActionMapper()] Error while inserting BusinessHour to Action Mapper.\nError Message:"+e.getMessage());
		}
		return toRet;
	}
	
	/**
	 * Returns the business hour mapped to the action as a JSON object keyed by day with start/end
	 * hour and minute, read by column position in the select; STATUS, column 3, is not copied.
	 * Null when no mapping exists or the query fails.
	 */
	public static JSONObject getBusinessHoursDetail(String actionID)
	{
		String businessHourMappingQuery = "SELECT ID,NAME,STATUS,DESCRIPTION,SUNDAYSTARTTIME,SUNDAYENDTIME,MONDAYSTARTTIME,MONDAYENDTIME,TUESDAYSTARTTIME,TUESDAYENDTIME,WEDNESDAYSTARTTIME,WEDNESDAYENDTIME,THURSDAYSTARTTIME,THURSDAYENDTIME,FRIDAYSTARTTIME,FRIDAYENDTIME,SATURDAYSTARTTIME,SATURDAYENDTIME,SUNDAYSTARTMINUTE,SUNDAYENDMINUTE,MONDAYSTARTMINUTE,MONDAYENDMINUTE,TUESDAYSTARTMINUTE,TUESDAYENDMINUTE,WEDNESDAYSTARTMINUTE,WEDNESDAYENDMINUTE,THURSDAYSTARTMINUTE,THURSDAYENDMINUTE,FRIDAYSTARTMINUTE,FRIDAYENDMINUTE,SATURDAYSTARTMINUTE,SATURDAYENDMINUTE,SELECTEDDAYS from AM_ACTION_BUSINESSHOURMAPPER,AM_BUSINESSHOURSDETAILS where "
									+ "AM_ACTION_BUSINESSHOURMAPPER.BUSINESSHOURID=AM_BUSINESSHOURSDETAILS.ID AND AM_ACTION_BUSINESSHOURMAPPER.ACTIONID='"+escapeSql(actionID)+"'";
		JSONObject list = null;
	    ResultSet rs = null;
		try {
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(businessHourMappingQuery);
			if(rs.next()){
				list = new JSONObject();
				list.put("ID", rs.getString(1));
				list.put("name", rs.getString(2));
				list.put("description", rs.getString(4));
				list.put("sundayStartHour", rs.getString(5));
				list.put("sundayEndHour", rs.getString(6));
				list.put("mondayStartHour", rs.getString(7));
				list.put("mondayEndHour", rs.getString(8));
				list.put("tuesdayStartHour", rs.getString(9));
				list.put("tuesdayEndHour", rs.getString(10));
				list.put("wednesdayStartHour", rs.getString(11));
				list.put("wednesdayEndHour", rs.getString(12));
				list.put("thursdayStartHour", rs.getString(13));
				list.put("thursdayEndHour", rs.getString(14));
				list.put("fridayStartHour", rs.getString(15));
				list.put("fridayEndHour", rs.getString(16));
				list.put("saturdayStartHour", rs.getString(17));
				list.put("saturdayEndHour", rs.getString(18));
				list.put("sundayStartMinute", rs.getString(19));
				list.put("sundayEndMinute", rs.getString(20));
				list.put("mondayStartMinute", rs.getString(21));
				list.put("mondayEndMinute", rs.getString(22));
				list.put("tuesdayStartMinute", rs.getString(23));
				list.put("tuesdayEndMinute", rs.getString(24));
				list.put("wednesdayStartMinute", rs.getString(25));
				list.put("wednesdayEndMinute", rs.getString(26));
				list.put("thursdayStartMinute", rs.getString(27));
				list.put("thursdayEndMinute", rs.getString(28));
				list.put("fridayStartMinute", rs.getString(29));
				list.put("fridayEndMinute", rs.getString(30));
				list.put("saturdayStartMinute", rs.getString(31));
				list.put("saturdayEndMinute", rs.getString(32));
				list.put("selectedDays", rs.getString(33));
			}
		}catch(Exception e) {
			AMLog.debug("Error while getting the businesshour details for the actionID"+actionID+"\n Error Message:"+e.getMessage());	
		}finally {
			try {
				if(rs!=null) {
					rs.close();
				}
			}catch(Exception exc) {
				AMLog.debug("Error while closing the resultset when getting the businesshour details for the actionID:"+actionID+"\n Error Message :"+exc.getMessage());
			}
		}
		return list;
	}
	
	/**
	 * Trigger count for the resource, attribute and severity; 1 when no row exists or the query
	 * fails.
	 */
	public static int getActionCountForEntity(int resourceID,int attributeID,int severity) {
		String query = "SELECT ACTIONTRIGGEREDCOUNT FROM AM_ATTRIBUTEACTIONSTATUS where RESOURCEID='"+resourceID+"' and ATTRIBUTEID='"+attributeID+"' and SEVERITY='"+severity+"'";
		ResultSet rs = null;
		int toRet = 1;
		try{
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
		        toRet = rs.getInt(1);
			}
		}catch(Exception e){
			AMLog.debug("Error while getting the count for the action to be executed for the attributeID:"+attributeID+" and resourceID:"+resourceID+" and severity:"+severity+"\n Error Message:"+e.getMessage());
		}finally {
			if (rs!=null) {
				AMConnectionPool.closeStatement(rs);
		    }
		}
		return toRet;
	}
	
	/**
	 * Sets the trigger count; with resetCount true the severity filter is left off, so every
	 * severity row of that attribute gets the count.
	 */
	public static void updateActionCount(int resourceID,int attributeID,int severity,int count,boolean resetCount) {
		String query = "UPDATE AM_ATTRIBUTEACTIONSTATUS SET ACTIONTRIGGEREDCOUNT='"+count+"' WHERE RESOURCEID='"+resourceID+"' and ATTRIBUTEID='"+attributeID+"'";
		if(!resetCount){
			query += "AND SEVERITY='"+severity+"'";
		}
		try {
			AMConnectionPool.getInstance();
			AMConnectionPool.executeUpdateStmt(query);
		}catch(Exception e){
			AMLog.debug("Error while updating the count for the resourceID="+resourceID+" ,attributeID="+attributeID+"and severity="+severity);
		}
	}
	
	/**
	 * Zeroes the counts for severities 1 and 4, Critical and Warning in getSeverityForAlert's
	 * mapping, and leaves Clear rows as they are.
	 */
	public static void updateActionCountForChangeInRepeatAction() {
		String query = "UPDATE AM_ATTRIBUTEACTIONSTATUS SET ACTIONTRIGGEREDCOUNT='0' WHERE SEVERITY='1' OR SEVERITY='4'";
		try {
			AMConnectionPool.getInstance();
			AMConnectionPool.executeUpdateStmt(query);
		}catch(Exception e) {
			AMLog.debug("Error while updating the count after changing the repeat action settings. \n Error Message:"+e.getMessage());
		}
	}
	
	/**
	 * Adds a status row; SQL failures are logged at debug level and not passed on.
	 */
	public static void insertValuesForAttributeActionStatus(int resourceID,int attributeID,int severity,int count) {
		PreparedStatement stmt = null;
		try{
			stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForInsertAttributeActionStatus);
			stmt.setInt(1, resourceID);
			stmt.setInt(2, attributeID);
			stmt.setInt(3, severity);
			stmt.setInt(4, count);
			stmt.executeUpdate();
		}catch(SQLException e){
			AMLog.debug("[ClassName:DBUtil,MethodName:insertValuesForAttributeActionStatus()] Error while inserting table AM_ATTRIBUTEACTIONSTATUS with resourceID:"+resourceID+"\n Error Message:"+e.getMessage());
		}
	}
	/**
	 * Image path of the resource type; empty when not found or on failure.
	 */
	public static String getImagePath(String restype) {
		String imagePath="";
		ResultSet set = null;
		AMConnectionPool.getInstance();
		try {
		String query = "select IMAGEPATH  from AM_ManagedResourceType where RESOURCETYPE='"+escapeSql(restype)+"'";
		set = AMConnectionPool.executeQueryStmt(query);
		if (set.next()) 
		{
			imagePath = set.getString("IMAGEPATH");
		}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
		    AMConnectionPool.closeStatement(set);
		}
		return imagePath;
	}
	
	/**
	 * First matching user row as metadata column name to value; null when no row joins the user
	 * and group tables.
	 */
	public static Properties getUserInfo(String userName){
		Properties toReturn = null;
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt("select AM_UserPasswordTable.USERNAME,GROUPNAME ROLE,USERID,EMAILID,DESCRIPTION,APIKEY from " +
					"AM_UserGroupTable,AM_UserPasswordTable where " +
					"AM_UserPasswordTable.USERNAME=AM_UserGroupTable.USERNAME and " +
					"AM_UserPasswordTable.USERNAME='"+escapeSql(userName)+"'");
			ResultSetMetaData metadata = rs.getMetaData();
			if(rs.next()){
				toReturn = new Properties();
				for(int i=1;i<=metadata.getColumnCount();i++){
					toReturn.setProperty(metadata.getColumnName(i),rs.getString(i));
				}
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(rs);
		}
		return toReturn;
	}
	
	/**
	 * True when an Alert row with this ID already exists; false when none does or the query fails.
	 */
	public static boolean isNewAlertQuery (String alertId) {
		ResultSet rs = null;
		try {
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt("select ID from Alert where ID='"+escapeSql(alertId)+"'");
			if (rs.next()) {
				return true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(rs);
		}
		return false;
	}

	/**
	 * Action ids mapped to the resource, attribute and severity, in the order the database returns
	 * them.
	 */
	public static List getActionIDList(String resourceID,int attributeID,int severity) {
		ArrayList<Integer> actionIDList = new ArrayList<Integer>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select ACTIONID FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID='" + escapeSql(resourceID) + "' AND ATTRIBUTE=" + attributeID + " AND SEVERITY="+severity);
			while (rs.next()) {
				actionIDList.add(rs.getInt("ACTIONID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    AMConnectionPool.closeStatement(rs);
		}
		return actionIDList;
	}
	
	/**
	 * Id of the profile with that name and type; -1 when none exists or the query fails.
	 */
	public static int getActionId(String profileName,int type) {
		ResultSet rs = null;
		try {
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt("select ID from AM_ACTIONPROFILE where NAME='"+escapeSql(profileName)+"' and TYPE="+type);
			if (rs.next()) {
				return rs.getInt(1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
		    AMConnectionPool.closeStatement(rs);
		}
		return -1;
	}

	/**
	 * Requester, plus account and site when they are not null, for the profile; null when there is
	 * no mapping row.
	 */
	public static Properties getticketReqDetails(String actionID) {
		Properties props = null;
		ResultSet rs = null;
		try{
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt("select REQUESTER, ACCOUNT, SITE from TicketProfileRequesterMapping where PROFILEID='"+escapeSql(actionID)+"'");
			if (rs.next()) {
				props = new Properties();
				props.setProperty("requester",	rs.getString("REQUESTER"));
				if(rs.getString("ACCOUNT") != null){
					props.setProperty("account", rs.getString("ACCOUNT"));
				}
				if(rs.getString("SITE") != null){
					props.setProperty("site", rs.getString("SITE"));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
		    AMConnectionPool.closeStatement(rs);
		}
		return props;
	}
	
	/**
	 * True when a requester mapping row exists for the profile id.
	 */
	public static boolean isTicketReqMapExists (int actionID) {
		ResultSet rs = null;
		try {
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt("select REQUESTER from TicketProfileRequesterMapping where PROFILEID="+actionID);
			if (rs.next()) {
				return true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(rs);
		}
		return false;
	}

	/**
	 * Instance wrapper returning the threshold map without TYPE 3 entries.
	 */
	public  Map getNumericThreshold() {
		return DBUtil.getThresholdConfig(true);
	}
        /**
         * Maps threshold id, as an Integer, to name, leaving out ids 1 and 2, the URL threshold
         * description and the three names listed in the query; isNumeric also drops TYPE 3.
         */
        public static HashMap getThresholdConfig(boolean isNumeric){
        ResultSet thresholdset = null;
        HashMap thresholdmap=new HashMap();
        String thresholdquery = "select ID,NAME from AM_THRESHOLDCONFIG where ID <> 1 AND ID <> 2 AND (DESCRIPTION <>'##Threshod for URL##') AND NAME NOT IN ('Marker THRESHOLD','Availability Threshold','Health Threshold')";
        if(isNumeric) {
            thresholdquery += " and TYPE != 3";
        }
        try{
            thresholdset = AMConnectionPool.executeQueryStmt(thresholdquery);
            while(thresholdset.next()){
                int thresholdid = thresholdset.getInt(1);
                String thresholdname = thresholdset.getString(2);
                thresholdmap.put(thresholdid,thresholdname);
            }
        }catch(Exception exc){
		exc.printStackTrace();
	}finally {
	    AMConnectionPool.closeStatement(thresholdset);
	}
	return thresholdmap;
 } 
}
