/*
 * Gathers database health and sizing figures and returns most of them as Gson JSON. Two static
 * maps, filled once in the static block, name the tables to inspect. getTableIDRangeDetails and
 * the getTabularColumnLength methods walk these maps, fill SQL templates with MessageFormat, and
 * run them through DBQueryUtil or AMConnectionPool. On an admin server the ID figures are gathered
 * once per ID range: a fixed admin range, plus one range per AM_MAS_SERVER row, each
 * EE_ID_RANGE_DIFFERENCE wide. Most methods log and swallow failures, so callers get partial or
 * empty results rather than exceptions.
 */
package com.adventnet.appmanager.db;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DBPerformanceUtil {
	/**
	 * Table name to the numeric ID column whose maximum and row count are reported. getTableMaxID
	 * and getColumnNameForTable read it. HashMap order is unspecified, so the order of entries in
	 * the JSON output is not fixed.
	 */
	private static HashMap<String,String> maxIdTableDetails = new HashMap<String,String>();
	/**
	 * Table name to a comma-separated pair "textColumn,idColumn". Index 0 is the text column whose
	 * length is measured. Index 1 identifies rows in the per-table listing, so every value must
	 * hold both parts.
	 */
	private static HashMap<String,String> tableColumnLengthDetails = new HashMap<String,String>();
	public static final int				PERFORMANCE_OPERATION_AUDIT_ID			= 241;
	/**
	 * Width of each server's ID range, also used as the admin range's upper bound. For example, a
	 * server allotted 20000000 is queried between 20000000 and 30000000, with both ends excluded
	 * because the admin templates use > and <.
	 */
	public static final Long EE_ID_RANGE_DIFFERENCE = 10000000L;
	
	static{
		//Table Name - Column Name, which need to get the max value.
		
		maxIdTableDetails.put("Alert", "ID"); //No I18N
		maxIdTableDetails.put("Event", "ID"); //No I18N
		maxIdTableDetails.put("AM_ManagedObject", "RESOURCEID"); //No I18N
		maxIdTableDetails.put("AM_PARENTCHILDMAPPER", "RELATIONSHIPID");//No I18N
		
		//Table Name - Column Name, which need to get its length (only text column).
		
		tableColumnLengthDetails.put("Event", "TEXT,ID"); //No I18N
		tableColumnLengthDetails.put("Alert", "MMESSAGE,ID"); //No I18N
		tableColumnLengthDetails.put("AM_HEALTH_ALERTDATA", "MESSAGE,RESID"); //No I18N
	}
	
	public static final String PGSQL_VACUUM_QUERY = "VACUUM (VERBOSE) {0}"; //No I18N
	public static final String PGSQL_DB_VACUUM_QUERY = "VACUUM FULL ANALYZE VERBOSE"; //No I18N
	public static final String PGSQL_DEADTUPLES_QUERY = "VACUUM FULL ANALYZE VERBOSE {0}"; //No I18N
	public static final String PGSQL_REINDEX_QUERY = "REINDEX TABLE {0}"; //No I18N
	/**
	 * Placeholders shared by all four ID templates: {0} is the ID column, {1} the table, {2} the
	 * lower bound and {3} the upper bound. The same argument array is passed to each template, so
	 * the indexes must stay aligned.
	 */
	public static final String TABLE_MAX_ID_NORMAL_QUERY = "SELECT max({0}) AS MAX FROM {1}"; //No I18N
	public static final String TABLE_MAX_ID_ADMIN_QUERY = "SELECT max({0}) AS MAX FROM {1} WHERE {0} > {2} AND {0} < {3}"; //No I18N
	
	/**
	 * Uses only {1}. The other arguments in the shared array are ignored here, as they are in the
	 * plain max-ID query.
	 */
	public static final String TABLE_ROW_COUNT_NORMAL_QUERY = "SELECT count(*) AS COUNT FROM {1}"; //No I18N
	public static final String TABLE_ROW_COUNT_ADMIN_QUERY = "SELECT count(*) AS COUNT FROM {1} WHERE {0} > {2} AND {0} < {3}"; //No I18N
	
	
	/**
	 * Each row yields a server name and the first ID of its allotted range.
	 * getManagedServerDetails parses the range into a Long.
	 */
	public static final String EE_SERVER_DETAILS_QUERY = "SELECT SERVERNAME, ALLOTED_GLOBAL_RANGE FROM AM_MAS_SERVER"; //No I18N

	//Find the id not available in  the table
	public static final String TABLE_MISSING_ID_QUERY = "select MO1.{0} + 1 as start, min(MO3.{0}) - 1 as stop from {1} MO1 left join {1} MO2 on MO1.{0} = MO2.{0} - 1 left join {1} MO3 on MO1.{0} < MO3.{0} where MO2.{0} is null and MO3.{0} is not null AND MO1.{0} > 10000 group by MO1.{0}, MO2.{0}";
	
	//Monitor details
	public static final String MONITOR_DETAILS_QUERY = "SELECT MO.RESOURCEID, MO.DISPLAYNAME, MT.DISPLAYNAME AS MONITORTYPE, MT.RESOURCETYPE, CT.CHILDCOUNT, CM.MOCOUNT, CTM.THIRDMOCOUNT FROM AM_ManagedObject MO INNER JOIN AM_ManagedResourceType MT ON MO.TYPE= MT.RESOURCETYPE  LEFT JOIN (SELECT PCM1.PARENTID, COUNT(*) AS CHILDCOUNT FROM AM_ManagedResourceType MT1, AM_PARENTCHILDMAPPER PCM1 INNER JOIN AM_ManagedObject MO1 ON PCM1.CHILDID=MO1.RESOURCEID WHERE MT1.RESOURCETYPE=MO1.TYPE GROUP BY PCM1.PARENTID) AS CT ON CT.PARENTID=MO.RESOURCEID Left JOIN (SELECT CT2.PARENTID, COUNT(*) AS MOCOUNT FROM AM_ManagedResourceType MT RIGHT JOIN (SELECT PCM2.PARENTID,MO2.TYPE FROM AM_PARENTCHILDMAPPER PCM2 INNER JOIN AM_ManagedObject MO2 ON MO2.RESOURCEID=PCM2.CHILDID ) AS CT2 on CT2.TYPE=MT.RESOURCETYPE WHERE MT.RESOURCETYPE IS NULL GROUP BY CT2.PARENTID) AS CM ON CM.PARENTID=MO.RESOURCEID LEFT JOIN (SELECT PTMO.PARENTID, COUNT(*) AS THIRDMOCOUNT FROM AM_PARENTCHILDMAPPER AS PTMO RIGHT JOIN (SELECT TMO.PARENTID AS TABLEID FROM AM_ManagedObject MO INNER JOIN AM_ManagedResourceType MT ON MO.TYPE= MT.RESOURCETYPE RIGHT JOIN (SELECT CT2.PARENTID FROM AM_ManagedResourceType MT RIGHT JOIN (SELECT PCM2.PARENTID,MO2.TYPE FROM AM_PARENTCHILDMAPPER PCM2 INNER JOIN AM_ManagedObject MO2 ON MO2.RESOURCEID=PCM2.CHILDID ) AS CT2 on CT2.TYPE=MT.RESOURCETYPE WHERE MT.RESOURCETYPE IS NULL ) AS TMO ON TMO.PARENTID = MO.RESOURCEID  WHERE MO.RESOURCEID IS NULL) AS CTMO ON PTMO.CHILDID = CTMO.TABLEID GROUP BY PTMO.PARENTID) AS CTM ON CTM.PARENTID=MO.RESOURCEID WHERE MO.TYPE NOT IN ('HAI','Network','Node')";
	/**
	 * The doubled single quotes are MessageFormat escapes, and formatting turns them into one
	 * quote. So this template must go through MessageFormat, with {0} as the parent resource ID.
	 */
	public static final String MONITOR_MO_DETAILS_QUERY = "SELECT CT.TABLENAME, CT.MOCOUNT  FROM AM_ManagedResourceType MT RIGHT JOIN (SELECT MO.TYPE AS TABLENAME, COUNT(*) AS MOCOUNT FROM AM_PARENTCHILDMAPPER PCM INNER JOIN AM_ManagedObject MO ON MO.RESOURCEID=PCM.CHILDID where PCM.PARENTID={0} GROUP BY MO.TYPE) AS CT ON CT.TABLENAME=MT.RESOURCETYPE WHERE MT.RESOURCETYPE IS NULL  union SELECT Concat(CTMO.TYPE , '' (Third level)'') AS TABLENAME, COUNT(*) AS MOCOUNT  FROM AM_PARENTCHILDMAPPER AS PTMO RIGHT JOIN (SELECT TMO.PARENTID AS TABLEID, TMO.TYPE FROM AM_ManagedObject MO INNER JOIN AM_ManagedResourceType MT ON MO.TYPE= MT.RESOURCETYPE RIGHT JOIN (SELECT CT2.PARENTID, CT2.TYPE FROM AM_ManagedResourceType MT RIGHT JOIN (SELECT PCM2.PARENTID,MO2.TYPE FROM AM_PARENTCHILDMAPPER PCM2 INNER JOIN AM_ManagedObject MO2 ON MO2.RESOURCEID=PCM2.CHILDID ) AS CT2 on CT2.TYPE=MT.RESOURCETYPE WHERE MT.RESOURCETYPE IS NULL ) AS TMO ON TMO.PARENTID = MO.RESOURCEID  WHERE MO.RESOURCEID IS NULL ) AS CTMO ON PTMO.CHILDID = CTMO.TABLEID WHERE PTMO.PARENTID = {0} GROUP BY PTMO.PARENTID,CTMO.TYPE ORDER BY MOCOUNT DESC";
	/**
	 * {0} is the parent resource ID, filled by MessageFormat. The template has no quotes, so no
	 * escaping is needed.
	 */
	public static final String MONITOR_CHILD_DETAILS_QUERY = "SELECT MT.DISPLAYNAME  AS CHILDMONITOR , COUNT(*) AS CHILDCOUNT FROM AM_ManagedResourceType MT, AM_PARENTCHILDMAPPER PCM INNER JOIN AM_ManagedObject MO ON MO.RESOURCEID=PCM.CHILDID where MT.RESOURCETYPE=MO.TYPE and PCM.PARENTID={0} GROUP BY MT.DISPLAYNAME ORDER BY CHILDCOUNT DESC";
	public static final String MONITOR_TYPE_DETAILS_QUERY = "SELECT MT.DISPLAYNAME AS MonitorTYPE, MT.RESOURCETYPE,  COUNT(*) AS MONITORCOUNT, CQ.CHILDCOUNT, TMO.MOCOUNT, TLMO.THIRDMOCOUNT FROM AM_ManagedObject MO INNER JOIN AM_ManagedResourceType MT ON MO.TYPE= MT.RESOURCETYPE LEFT JOIN (SELECT MO1.TYPE AS MONITORTYPE, COUNT(*) AS CHILDCOUNT FROM AM_ManagedResourceType MT1,AM_PARENTCHILDMAPPER PCM INNER JOIN AM_ManagedObject MO1 ON PCM.PARENTID=MO1.RESOURCEID INNER JOIN AM_ManagedObject MO2 ON PCM.CHILDID=MO2.RESOURCEID WHERE MT1.RESOURCETYPE=MO2.TYPE GROUP BY  MO1.TYPE) AS CQ ON CQ.MONITORTYPE= MO.TYPE LEFT JOIN (SELECT CT.MONITORTYPE AS MONITORTYPE, COUNT(*) AS MOCOUNT FROM AM_ManagedResourceType MT  RIGHT JOIN (SELECT MO1.TYPE AS MONITORTYPE, MO2.TYPE AS TABLENAME FROM AM_PARENTCHILDMAPPER PCM INNER JOIN AM_ManagedObject MO1 ON PCM.PARENTID=MO1.RESOURCEID INNER JOIN AM_ManagedObject MO2 ON PCM.CHILDID=MO2.RESOURCEID) AS CT ON MT.RESOURCETYPE=CT.TABLENAME WHERE MT.RESOURCETYPE IS NULL GROUP BY CT.MONITORTYPE) AS TMO ON TMO.MONITORTYPE=MO.TYPE LEFT JOIN (SELECT MO1.TYPE, COUNT(*) AS THIRDMOCOUNT FROM AM_ManagedObject MO1 INNER JOIN (SELECT CTM.MONITOR_RESOURCEID, CTM.TABLEID,CTM.THIRD_LEVELTABLEID FROM AM_ManagedObject MO INNER JOIN AM_ManagedResourceType MT ON MO.TYPE = MT.RESOURCETYPE  RIGHT JOIN (SELECT PCM1.PARENTID AS MONITOR_RESOURCEID, PCM2.PARENTID AS TABLEID, PCM2.CHILDID AS THIRD_LEVELTABLEID FROM AM_PARENTCHILDMAPPER PCM1 INNER JOIN AM_PARENTCHILDMAPPER PCM2 ON PCM1.CHILDID =PCM2.PARENTID) AS CTM ON MO.RESOURCEID =CTM.TABLEID WHERE MO.RESOURCEID IS NULL) AS CTMO ON CTMO.MONITOR_RESOURCEID = MO1.RESOURCEID GROUP BY  MO1.TYPE) AS TLMO ON TLMO.TYPE = MO.TYPE WHERE MT.RESOURCETYPE NOT IN ('HAI','Network','Node') GROUP BY MT.DISPLAYNAME,CQ.CHILDCOUNT, TMO.MOCOUNT, MT.RESOURCETYPE, TLMO.THIRDMOCOUNT";
	/**
	 * Written with plain single quotes and two ? markers, both the monitor type. It suits a
	 * prepared statement, not MessageFormat, which would strip the quotes.
	 */
	public static final String MONITOR_TYPE_MO_DETAILS_QUERY = "SELECT CT.TABLENAME, CT.MOCOUNT FROM AM_ManagedResourceType MT RIGHT JOIN (SELECT MO1.TYPE AS MONITORTYPE, MO2.TYPE AS TABLENAME, COUNT(*) AS MOCOUNT FROM AM_PARENTCHILDMAPPER PCM INNER JOIN AM_ManagedObject MO1 ON PCM.PARENTID=MO1.RESOURCEID INNER JOIN AM_ManagedObject MO2 ON PCM.CHILDID=MO2.RESOURCEID GROUP BY  MO1.TYPE,MO2.TYPE) AS CT ON MT.RESOURCETYPE=CT.TABLENAME WHERE MT.RESOURCETYPE IS NULL AND CT.MONITORTYPE= ? UNION SELECT Concat(MO2.TYPE , ' (Third level)') AS TABLENAME, COUNT(*) AS MOCOUNT FROM AM_ManagedObject MO2 INNER JOIN (SELECT MO1.TYPE AS MONITORTYPE, CTMO.THIRD_LEVELTABLEID FROM AM_ManagedObject MO1 INNER JOIN (SELECT CTM.MONITOR_RESOURCEID, CTM.TABLEID,CTM.THIRD_LEVELTABLEID FROM AM_ManagedObject MO INNER JOIN AM_ManagedResourceType MT ON MO.TYPE = MT.RESOURCETYPE  RIGHT JOIN (SELECT PCM1.PARENTID AS MONITOR_RESOURCEID, PCM2.PARENTID AS TABLEID, PCM2.CHILDID AS THIRD_LEVELTABLEID FROM AM_PARENTCHILDMAPPER PCM1 INNER JOIN AM_PARENTCHILDMAPPER PCM2 ON PCM1.CHILDID =PCM2.PARENTID) AS CTM ON MO.RESOURCEID =CTM.TABLEID WHERE MO.RESOURCEID IS NULL) AS CTMO ON CTMO.MONITOR_RESOURCEID = MO1.RESOURCEID WHERE MO1.TYPE = ?) AS SMO ON SMO.THIRD_LEVELTABLEID = MO2.RESOURCEID GROUP BY SMO.MONITORTYPE, MO2.TYPE ORDER BY MOCOUNT DESC";
	/**
	 * The one ? is the parent monitor type. Results are grouped per child display name and sorted
	 * by count, largest first.
	 */
	public static final String MONITOR_TYPE_CHILD_DETAILS_QUERY = "SELECT MO1.TYPE AS MONITORTYPE, MT1.DISPLAYNAME AS CHILDMONITOR, COUNT(*) AS CHILDCOUNT FROM AM_ManagedResourceType MT1,AM_PARENTCHILDMAPPER PCM INNER JOIN AM_ManagedObject MO1 ON PCM.PARENTID=MO1.RESOURCEID INNER JOIN AM_ManagedObject MO2 ON PCM.CHILDID=MO2.RESOURCEID WHERE MT1.RESOURCETYPE=MO2.TYPE AND MO1.TYPE = ? GROUP BY  MO1.TYPE,MT1.DISPLAYNAME ORDER BY CHILDCOUNT DESC";
	//Pgsql table's columns
	public static final String[] PGSQL_TABELE_COLUMN = {"Table_Size","Data_length","Index_length","N_LIVE_TUP","N_DEAD_TUP","LAST_VACUUM","LAST_AUTOVACUUM"}; //No I18N
	public static final String[] MSSQL_TABELE_COLUMN = {"Table_Size","Data_length","Index_length","Used_Space","Unused_Space"}; //No I18N
	//Mysql table's columns
	public static final String[] MYSQL_TABELE_COLUMN = {"Data_length","Index_length","Comment"}; //No I18N
	
	/**
	 * Get the table name with it's current max ID value
	 * @return
	 */
	public static JsonArray getTableIDRangeDetails () {
		JsonArray tableIdDetails = new JsonArray();
		String serverName = null;
		long serverStartId = 0;
		long serverEndId = 0;
		// The admin range runs from 10000 to EE_ID_RANGE_DIFFERENCE, both excluded. Each managed
		// server's range follows, all appended to the same array.
		if(EnterpriseUtil.isAdminServer()) {
			//Get Max ID and Row Count for Admin table as well as for all managed servers.
			getTableMaxID(tableIdDetails, TABLE_MAX_ID_ADMIN_QUERY, TABLE_ROW_COUNT_ADMIN_QUERY, "Admin", 10000L, EE_ID_RANGE_DIFFERENCE);
			HashMap<String, Long> serverDetails = getManagedServerDetails();
			for(Map.Entry<String, Long> map : serverDetails.entrySet()) {
				// Per-server try, so a failure for one server does not stop the loop over the
				// rest.
				try {
					serverName = (String)map.getKey();
					serverStartId = map.getValue();
					// End of the range is start plus width. For example, start 20000000 gives end
					// 30000000.
					serverEndId = serverStartId + EE_ID_RANGE_DIFFERENCE;
					getTableMaxID(tableIdDetails, TABLE_MAX_ID_ADMIN_QUERY, TABLE_ROW_COUNT_ADMIN_QUERY, serverName, serverStartId, serverEndId);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		else {
			// Non-admin path: serverName stays null and both bounds stay 0. The plain templates
			// have no {2} or {3}, so only the column and table matter, and SERVERNAME is added as
			// null.
			getTableMaxID(tableIdDetails, TABLE_MAX_ID_NORMAL_QUERY, TABLE_ROW_COUNT_NORMAL_QUERY, serverName, serverStartId, serverEndId);
		}
		
		return tableIdDetails;
	}
	
	/**
	 * Get the table name along with it's current ID value
	 * @param maxIdQuery
	 * @param rowCountQuery
	 * @param serverName
	 * @param tableIdDetails
	 */
	private static void getTableMaxID (JsonArray tableIdDetails, String maxIdQuery, String rowCountQuery, String serverName, Long serverStartId, Long serverEndId) {
		try {
			String tableName = null;
			String columnName = null;
			// One JSON object per table for this server, added only after both queries succeed. An
			// exception ends the loop for this server, but the objects already added stay in the
			// array.
			for(Map.Entry<String, String> m :maxIdTableDetails.entrySet()){
				JsonObject maxIDList = new JsonObject();
				tableName = (String)m.getKey();
				columnName = (String)m.getValue();
				maxIDList.addProperty("SERVERNAME", serverName);
				maxIDList.addProperty("TABLENAME",tableName);
				String serverStartIdValue;
				String serverEndIdValue;
				
				// For the admin range, AM_PARENTCHILDMAPPER is searched from 1 up to five times
				// the range end. For example, an end of 10000000 gives an upper bound of 50000000.
				if("AM_PARENTCHILDMAPPER".equalsIgnoreCase(tableName) && "Admin".equalsIgnoreCase(serverName)) { //No I18N
					serverStartIdValue = "1"; //No I18N
					serverEndIdValue = String.valueOf(serverEndId*5);
				}
				else if("AM_PARENTCHILDMAPPER".equalsIgnoreCase(tableName) && EnterpriseUtil.isAdminServer) { //No I18N
					serverStartIdValue = String.valueOf(serverStartId*5);
					serverEndIdValue = String.valueOf(serverEndId*5);
				}
				else {
					// Other tables use the server range as given. On the non-admin path these
					// values are "0" and are never placed into the plain queries.
					serverStartIdValue = String.valueOf(serverStartId);
					serverEndIdValue = String.valueOf(serverEndId);
				}
				
				// Bounds are passed as Strings because MessageFormat would format Long arguments
				// with locale digit grouping, for example "10,000,000", which breaks the SQL.
				String maxIdQueryValue = MessageFormat.format(maxIdQuery, new Object[]{columnName,tableName, serverStartIdValue, serverEndIdValue});
				Long maxId = DBQueryUtil.getCountValue(maxIdQueryValue);
				maxIDList.addProperty("MAXIMUMID", maxId);
				
				String rowCountQueryValue = MessageFormat.format(rowCountQuery, new Object[]{columnName,tableName, serverStartIdValue, serverEndIdValue});
				Long rowCount = DBQueryUtil.getCountValue(rowCountQueryValue);
				maxIDList.addProperty("ROWCOUNT", rowCount);
				tableIdDetails.add(maxIDList);
			}
		} catch (Exception e) {
			AMLog.logPerformanceInfo("DBPerformanceUtil :: getTableMaxID :: Exception while getting table Max Id details :: "+ e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Get the table name with it's maximum column length
	 * @return
	 */
	public static JsonArray getTabularColumnLength () {
		JsonArray tableColumnLength = new JsonArray(); 
		try {
			// The configured length threshold becomes {2} of the max-length template. Any failure
			// here or in the loop ends the method with whatever entries were added so far.
			String columnLengthLimit = AMSecurityUtil.parseLongtoStr(DBUtil.getGlobalConfigValue("am.webclient.table.max.column.length")); //No I18N
			String tableName = null;
			String[] columnName = null;
			for(Map.Entry<String, String> m :tableColumnLengthDetails.entrySet()){
				JsonObject maxColumnLength = new JsonObject();
				tableName = (String)m.getKey();
				// Only index 0, the text column, is used here. The ID column part of the value is
				// ignored.
				columnName = ((String)m.getValue()).split(","); //No I18N
				// The template is looked up by key on each pass. Its arguments are {0} table, {1}
				// text column and {2} length threshold.
				String columnMaxLengthQuery = DBQueryUtil.getDBQuery("am.dbstatus.table.column.max.length"); //No I18N
				String maxColumnQuery = MessageFormat.format(columnMaxLengthQuery, new Object[]{tableName, columnName[0] ,columnLengthLimit});
				Long maxColumnValue = DBQueryUtil.getCountValue(maxColumnQuery);
				maxColumnLength.addProperty("TABLENAME",tableName); //No I18N
				maxColumnLength.addProperty("MAXLENGTH", maxColumnValue); //No I18N
				tableColumnLength.add(maxColumnLength);
			}
		} catch (Exception e) {
			AMLog.logPerformanceInfo("DBPerformanceUtil :: getTabularColumnLength :: Exception while getting table column length :: "+ e.getMessage()); //No I18N
			e.printStackTrace();
		}
		return tableColumnLength;
	}
	
	/**
	 * Get the table name with column length greater than specified value
	 * @param tableName
	 * @return
	 */
	public static JsonArray getTabularColumnLength (String tableName) {
		JsonArray tableColumnLength = new JsonArray();
		ResultSet rs = null;
		try {
			// The name is replaced by the validation result. A null result means the name was
			// rejected, and an empty array is returned.
			tableName = AMSecurityUtil.matchTableNamePattern(tableName); //Validating the Table name
			if(tableName == null) {
				AMLog.logPerformanceInfo("DBPerformanceUtil :: getTabularColumnLength :: Invalid Table name: "+tableName+". Hence skipping."); //No I18N
				return tableColumnLength;
			}
			// Both limits must be numeric config values. A missing or non-numeric value makes
			// Long.valueOf throw, which is caught below and yields an empty array.
			Long rowLimitValue = Long.valueOf(DBUtil.getGlobalConfigValue("am.webclient.table.max.row.count")); //No I18N
			Long columnLengthLimit = Long.valueOf(DBUtil.getGlobalConfigValue("am.webclient.table.max.column.length")); //No I18N
			// Tables without an entry in tableColumnLengthDetails produce an empty array without
			// running any query.
			if(tableColumnLengthDetails.containsKey(tableName)) {
				String[] columnName = ((String)tableColumnLengthDetails.get(tableName)).split(","); //No I18N
				String columnLengthQuery = DBQueryUtil.getDBQuery("am.dbstatus.table.column.length"); //No I18N
				// Arguments: {0} table, {1} text column, {2} length limit, {3} ID column and {4}
				// row limit. The limits go in as Strings to avoid MessageFormat's digit grouping.
				String maxColumnQuery = MessageFormat.format(columnLengthQuery, new Object[]{tableName, columnName[0] ,String.valueOf(columnLengthLimit), columnName[1] ,String.valueOf(rowLimitValue)});
				rs = AMConnectionPool.executeQueryStmt(maxColumnQuery);
				while(rs.next()) {
					JsonObject maxColumnLength = new JsonObject();
					// The query's result must expose columns named ID and LENGTHOFCOLUMN. Each row
					// becomes one ID/LENGTH object.
					maxColumnLength.addProperty("ID", rs.getString("ID")); //No I18N
					maxColumnLength.addProperty("LENGTH", rs.getString("LENGTHOFCOLUMN")); //No I18N
					tableColumnLength.add(maxColumnLength);
				}
			}
		} catch (Exception e) {
			AMLog.logPerformanceInfo("DBPerformanceUtil :: getTabularColumnLength :: Exception while getting table column length for the table :: "+ tableName +" :: "+ e.getMessage()); //No I18N
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return tableColumnLength;
	}
	
	/**
	 * Get the managed server name along with it's allotted id range from the table AM_MAS_SERVER
	 * @return
	 */
	public static HashMap<String, Long> getManagedServerDetails() {
		HashMap<String, Long> serverDetails = new HashMap<String, Long>();
		ResultSet rs = null;
		try {
			String serverName = null;
			Long idRange = 0L;
			rs = AMConnectionPool.executeQueryStmt(EE_SERVER_DETAILS_QUERY);
			while (rs.next()) {
				serverName = rs.getString("SERVERNAME"); //No I18N
				// A range value that is not numeric throws. The exception is caught below and ends
				// the loop, so servers read before it are kept.
				idRange = Long.parseLong(rs.getString("ALLOTED_GLOBAL_RANGE")); //No I18N
				// A repeated server name overwrites the earlier range, so each name keeps the last
				// row read.
				serverDetails.put(serverName, idRange);
			}
		} catch (Exception e) {
			AMLog.logPerformanceInfo("DBPerformanceUtil :: getManagedServerDetails :: Exception while getting managed server details :: "+ e.getMessage()); //No I18N
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return serverDetails;
	}
	
	/**
	 * The date in the ResultSet may or may not have a timezone offset. (e.g 2017-02-16 12:07:25.378 or 2017-02-16 12:07:25.378 +0530)
	 * Hence formatting the date by removing the timezone offset to maintain a consistent structure.
	 * @param date
	 * @return
	 */
	public static String formatPgsqlDate(String date) {
		String toReturn = null;
		if (date != null) {
			try {
				// A value ending in an offset such as +0530 is cut at the last '+'. A trailing
				// space may remain, which parse tolerates because it stops after the pattern
				// matches.
				if (date.contains("+")) {
					date = date.substring(0, date.lastIndexOf("+"));
				} else if (date.lastIndexOf("-") > date.indexOf(":")) {
					// Only a '-' after the time part is an offset; the date part also contains '-'
					date = date.substring(0, date.lastIndexOf("-"));
				}
				// Input must then start with year-month-day, hours-minutes-seconds and
				// milliseconds. Input without milliseconds fails to parse, is logged, and the
				// method returns null.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); //No I18N
				Date myDate = df.parse(date);
				// The month is written as a short name in the default locale. The time keeps
				// millisecond precision.
				DateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss.SSS"); //No I18N
				toReturn = formatter.format(myDate);
			} catch (Exception e) {
				AMLog.logPerformanceInfo("DBPerformanceUtil :: formatPgsqlDate :: Exception in DateFormat details :: " + e.getMessage()); //No I18N
				e.printStackTrace();
			}
		}
		// Null for null input or for any parse failure.
		return toReturn;
	}
	
	/**
	 * This method is to get the column name for a particular table based on it's previous usage.
	 * @param tableName
	 * @param isMaxId
	 * @return
	 */
	public static String getColumnNameForTable(String tableName, boolean isMaxId) {
		String toReturn = null;
		// The flag picks the map. From the max-ID map the whole value is the column. From the
		// length map only the text column, before the comma, is returned. Tables in neither map
		// give null.
		if (isMaxId) {
			if (maxIdTableDetails.containsKey(tableName)) {
				toReturn = (String) maxIdTableDetails.get(tableName);
			}
		} else if (tableColumnLengthDetails.containsKey(tableName)) {
			String[] columnName = ((String) tableColumnLengthDetails.get(tableName)).split(",");
			toReturn = columnName[0];
		}
		return toReturn;
	}
	
	/**
	 * Get the string value based on the resultset
	 * @param rs
	 * @param columnName
	 * @param possibleColumnHeader
	 * @return
	 */
	public static String getStringResponseFromResultSet(ResultSet rs, String columnName, String[] possibleColumnHeader){
		String toReturn = null;
		try{
			// The column is read only when columnName exactly matches one of the allowed headers.
			// Otherwise null is returned without touching the ResultSet.
			if(Arrays.stream(possibleColumnHeader).anyMatch(columnName::equals)){
				// A SQL NULL makes trim throw, as does a bad column or a null header array. The
				// empty catch turns all of these into a null result.
				toReturn = rs.getString(columnName).trim();
			}
		} catch (Exception ex){
		}
		return toReturn;
	}
	
	/**
	 * Get the user role from DBUtil and validate it's access with 
	 * the specified user.
	 * @param userName
	 * @param includeDelegatedAdmin
	 * @return
	 */
	public static boolean userValidation(String userName, Boolean includeDelegatedAdmin){
		String UserRole = DBUtil.getUserRole(userName);
		// ADMIN and ENTERPRISEADMIN always pass. DELEGATEDADMIN passes only when the flag is true.
		// The Boolean is unboxed only when the first two checks fail, so a null flag throws
		// NullPointerException in that case.
		if(("ADMIN".equals(UserRole)) || ("ENTERPRISEADMIN".equals(UserRole)) || (includeDelegatedAdmin && "DELEGATEDADMIN".equals(UserRole))) { //No I18N
			return true;
		}
		return false;
	}
	
	/**
	 * Get the managed server monitor details
	 * @return
	 */
	public static JsonObject getManagedServerMonitorDetails() {
		JsonObject monitorCount = new JsonObject();
		ResultSet rs = null;
		try {
			// Only rows with SERVERTYPE 'PY' are read. Their monitor counts are copied as strings.
			rs = AMConnectionPool.executeQueryStmt("SELECT ALLOTED_GLOBAL_RANGE, MONITORSCOUNT FROM AM_MAS_SERVER WHERE SERVERTYPE='PY'");
			while (rs.next()) {
				// The JSON key is "MAS" plus the index EnterpriseUtil derives from the range
				// start. Two rows mapping to the same index leave only the later count, because
				// addProperty replaces the key.
				int masId = EnterpriseUtil.getManagedServerIndex(rs.getInt("ALLOTED_GLOBAL_RANGE"));
				String count = rs.getString("MONITORSCOUNT");
				monitorCount.addProperty("MAS"+masId, count);
			}
		} catch (Exception e) {
			AMLog.logPerformanceInfo("DBPerformanceUtil :: getManagedServerMonitorDetails :: Exception while getting managed server count details :: "+ e.getMessage()); //No I18N
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return monitorCount;
	}
	
	/**
	 * Get the monitor details whose child MO count exceeds the configured limit
	 * @return JsonArray
	 */
	public static JsonArray getMonitorDetailsWithHugeChild() {
		JsonObject monitorDetails = null;
		JsonArray monitorSummary = new JsonArray();
		ResultSet rs = null;
		// Default child limit, kept when the config value is missing or unparsable. The failure is
		// printed but does not stop the query.
		long childMoLimit = 1000l;
		try {
			childMoLimit = Long.parseLong(DBUtil.getGlobalConfigValue("am.metracker.ChildMo.limit"));
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		try {
			// Counts children per parent and child type. Parents must have a type listed in
			// AM_ManagedResourceType other than HAI, and children a type not listed there. Only
			// groups above the limit are kept, sorted by count descending, then by monitor type.
			// The limit is a long, so only digits enter the SQL.
			rs = AMConnectionPool.executeQueryStmt("SELECT PARENT.RESOURCEID AS ResourceId, PARENT.TYPE AS MonitorType, CHILD.TYPE AS ChildType, count(*) AS ChildCount FROM AM_ManagedObject PARENT, AM_PARENTCHILDMAPPER PCM, AM_ManagedObject CHILD WHERE PARENT.TYPE IN (SELECT RESOURCETYPE FROM AM_ManagedResourceType) AND PARENT.TYPE NOT IN ('HAI') AND PARENT.RESOURCEID = PCM.PARENTID AND CHILD.RESOURCEID = PCM.CHILDID AND CHILD.TYPE NOT IN (SELECT RESOURCETYPE FROM AM_ManagedResourceType) GROUP BY PARENT.RESOURCEID, PARENT.TYPE, CHILD.TYPE Having count(*) > "+childMoLimit+" ORDER BY 4 DESC, 2");
			while (rs.next()) {
				monitorDetails = new JsonObject();
				monitorDetails.addProperty("ResourceId", rs.getLong("ResourceId"));
				// Whitespace runs are collapsed to one space and double quotes are
				// backslash-escaped. A null type throws, which ends the list with the rows read so
				// far.
				monitorDetails.addProperty("MonitorType", rs.getString("MonitorType").trim().replaceAll("\\s+", " ").replace("\"","\\\""));
				monitorDetails.addProperty("ChildType", rs.getString("ChildType").trim().replaceAll("\\s+", " ").replace("\"","\\\""));
				monitorDetails.addProperty("ChildCount", rs.getLong("ChildCount"));
				monitorSummary.add(monitorDetails);
			}
		} catch (Exception e) {
			AMLog.logPerformanceInfo("DBPerformanceUtil :: getMonitorDetailsWithHugeChild :: Exception while getting Monitor Details with Huge Child count details. Error Message: "+ e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return monitorSummary;
	}

	/**
	 * @return the product version of the database server, "" when it cannot be read
	 */
	public static String getAPMDatabaseVersion() {
		try {
			// Any failure, including one getting metadata, is logged and turns into an empty
			// string.
			return AMConnectionPool.getMetaData().getDatabaseProductVersion();
		} catch (Exception e) {
			AMLog.logPerformanceInfo("DBPerformanceUtil :: getAPMDatabaseVersion :: Exception while getting the database version. Error Message: "+ e.getMessage());
		}
		return "";
	}

	/**
	 * @return the size of the database in MB, "" when it cannot be read
	 */
	public static String getAPMDatabaseSize() {
		// The PostgreSQL query is the default, so any database that is neither MySQL nor MSSQL
		// uses it.
		String query = "SELECT pg_database_size(current_database())"; //No I18N
		if (DBQueryUtil.isMysql()) {
			query = "SELECT SUM(DATA_LENGTH + INDEX_LENGTH) FROM information_schema.TABLES WHERE TABLE_SCHEMA = database()"; //No I18N
		} else if (DBQueryUtil.isMssql()) {
			// sys.database_files reports size in 8 KB pages, so multiplying by 8192 gives bytes.
			// The CAST keeps the sum from overflowing int.
			query = "SELECT SUM(CAST(size AS BIGINT)) * 8192 FROM sys.database_files"; //No I18N
		}
		// Bytes are converted to MB by integer division, so fractions are dropped. For example,
		// 5000000 bytes gives 4.
		return String.valueOf(DBQueryUtil.getCountValue(query) / (1024 * 1024));
	}
}
