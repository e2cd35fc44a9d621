/*
 * Records audit entries in two categories, monitor-group entries and change entries, and reads
 * them back as Gson JSON for display. Each category is spread over numbered tables: the current
 * one is the table prefix plus a counter held in global config, and every created table is listed
 * in AM_AUDIT_CREATEDTABLES_INFO. The static initializer reads the database to seed one AUDITID
 * counter per category and to load the operation id-to-name map, so those tables must be reachable
 * when the class is first used. Each write raises the shared counter, inserts the row and bumps an
 * in-memory row count. On a managed server it also appends a literal INSERT to a sync file, and
 * after the write the row count is checked against a configured limit. Reads join or loop over
 * those tables, filter them by time, operation, id, user and managed-server AUDITID range, and
 * build localized messages.
 */
package com.me.apm.server.audit;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The writer methods are synchronized on the instance, while syncAuditInAdmin locks the class; all
 * of them update the same static counters and row counts.
 */
public class AuditUtil {
	/**
	 * Day key of the nested JSON that getAuditLogForMonitorGroup returns; TIME_FORMAT gives the
	 * minute-level key under it, so entries in the same minute share one message array.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd_MMM_yyyy");
	public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("hh:mm a");
	/**
	 * Format for the MODIFIEDTIME value of each change entry in the JSON built by the read
	 * methods.
	 */
	public static final SimpleDateFormat AUDITTIME = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss a");
	public static final String CATEGORY_MONITORGROUP="MONITORGROUP";
	public static final String CATEGORY_AUDITCHANGES="CHANGES";
	/**
	 * Global config keys that hold the current table number; getCurrentAuditTablename appends the
	 * parsed number to the matching prefix.
	 */
	public static final String MONITORGROUP_GLOBAL_COUNT_KEY = "audit.mg.tablecount";
	public static final String AUDITCHANGES_GLOBAL_COUNT_KEY = "audit.changes.tablecount";
	/**
	 * syncAuditInAdmin picks the category by testing whether an incoming table name contains one
	 * of these prefixes.
	 */
	public static final String MONITORGROUP_TABLE_PREFIX = "AM_AUDIT_MG_";
	public static final String AUDITCHANGES_TABLE_PREFIX = "AM_AUDIT_CHANGES_";
	/**
	 * Server config key for the row limit that checkCurrentTableSize compares with the in-memory
	 * counts below.
	 */
	public static final String TABLE_ROW_COUNT_KEY = "am.audit.tables.rowscount";
	/**
	 * Rows inserted through this class since class load, per category; only a successful execute
	 * or a synced update raises them, and checkCurrentTableSize reads them.
	 */
	public static long row_Count_MonitorGroup = 0;
	public static long row_Count_Changes = 0;
	/**
	 * Last AUDITID handed out per category, seeded by getAuditID; inserts pre-increment it, so the
	 * first new row gets the seed plus one.
	 */
	public static long audit_changes_id =0;
	public static long audit_monitorgroup_id =0;
	/**
	 * Placeholder for an unknown host or user; the change-log reader shows a "-" user as "System
	 * Operation", and checkAndAppendAuditMessage treats "-" as no value.
	 */
	public static final String EMPTY_KEY = "-";
	public static final String REGENERATE_KEY = "REGENERATE_KEY";
	/**
	 * Operation ids passed to addChangestoAudit; each must exist as an OPERATION row in
	 * AM_AUDIT_OPERATIONS, or the entry is logged as invalid and dropped.
	 */
	public static final int EUM_API_KEY_REGENERATION = 266;
	public static final int RUM_API_KEY_REGENERATION = 265;
	public static final int RUM_OPERATIONS = 279;
	public static final int AZURE_MONITOR_DELETION = 267;
	public static final int AZURE_ARGUMENT_CHANGE = 248;
	public static final int URL_DEBUG_SENSITIVE_DATA = 269;
	public static final int ADDON_DELETION = 131;
	public static final int SDPTICKET_DELETION = 132;
	public static final int SNOWTICKET_DELETION = 133;
	public static final int MSPDESK_TICKET_DELETION = 134;
	public static final int DELETE_OPM_IN_MAS_INITIATE_KEY = 138;
	public static final int SMS_GATEWAY_DELETION = 152;
	public static final int SMS_GATEWAY_UPDATION = 153;
	public static final int SMS_GATEWAY_CREATION = 154;
	public static final int THRESHOLD_KEY = 144;
	public static final int ANOMALY_KEY = 180;
	public static final int ALARMSONE_DELETION = 135;
	public static final int ALARMSONE_SYNC_ENABLE_KEY = 136;
	public static final int ALARMSONE_SYNC_DISABLE_KEY = 137;
	public static final int ALARMSONE_UPDATE = 150;
	public static final int ALARMSONE_INTEGRATE = 151;
	public static final int PROMETHEUS_INTEGRATION = 268;
	public static final int LAMA_INTEGRATION = 288;	
	public static final int LANGUAGE_CHANGE = 155;
	public static final int MSSQL_DATABASE_ACTIONS = 106;
	public static final int MSSQL_JOB_ACTIONS = 112;
	public static final int MSSQL_USER_ACTIONS = 125;
    public static final int SDPOD_TICKET_DELETION = 143;
    public static final int OAUTH_PROVIDER_ADDITION = 174;
    public static final int OAUTH_PROVIDER_UPDATION = 175;
    public static final int OAUTH_PROVIDER_DELETION = 176;
    public static final int SQL_EXECUTEJOBACTION_KEY = 159;
    public static final int REST_API_ACTION = 196;
    public static final int TRAP_ACTION = 223;
    public static final int ATTRIBUTE_TYPE_CHANGE = 156;
    public static final int ATTRIBUTE_TYPE_CHANGE_ACTION_DISSOCIATED = 157;
    public static final int ATTRIBUTE_TYPE_CHANGE_THRESHOLD_DISSOCIATED = 158;
    public static final int SSL_CERTIFICATE_IMPORTED = 169;
    public static final int CERTIFICATE_TRUSTED_FROM_URL = 170;
    public static final int CERTIFICATE_ADDED_TO_TRUSTORE = 171;
    public static final int CERTIFICATE_REMOVED_FROM_APMKEYSTORE = 172;
    public static final int REGENERATED_KEYSTORE_PASSWORD = 173;
    public static final int ALERT_GENERATED_USING_RESTAPI = 181;
    public static final int SCHEDULEDTASKS_ACTION = 167;
    public static final int REGENERATE_PUBLISH_KEY = 257;
    public static final int GENERATE_PUBLISH_KEY = 298;
    public static final int DISABLE_MAS_SYNC = 146;
    public static final int ADD_UPDATE_MONITOR = 182;

	public static ArrayList<String> categoryList = new ArrayList<String>();
	/**
	 * Two-way map from OPERATION id to its DETAILS key; a BiMap needs unique values, so a DETAILS
	 * value already bound to another id makes put throw during loading.
	 */
	private static BiMap<Integer, String> operationIdVsName = HashBiMap.create();

	static{
		// Order matters only in that both ID seeds and the operation map come from database
		// queries run at class load; any failure is printed and leaves the default zero or an
		// empty map.
		categoryList = loadCategoryList();
		audit_changes_id = getAuditID(AuditUtil.CATEGORY_AUDITCHANGES);
		audit_monitorgroup_id = getAuditID(AuditUtil.CATEGORY_MONITORGROUP);
		loadOperationId();
	}

	/**
	 * Tables are scanned newest first, because getAuditTablenames orders by CREATIONTIME desc. The
	 * first table whose MAX(AUDITID) is not null supplies the seed, so empty newer tables are
	 * skipped.
	 */
	private static long getAuditID(String category) {
		long id = 0;
		ResultSet rs = null;
		try {
			List<String> tables = getAuditTablenames(category, 0);
			for (Iterator iterator = tables.iterator(); iterator.hasNext();) {
				String tablename = (String) iterator.next();
				StringBuilder query = new StringBuilder("select max(AUDITID) as MAXID from ").append(tablename);
				if (EnterpriseUtil.isAdminServer()) {
					// On the admin server only ids below 50000000 count toward the seed, the same
					// bound the admin view applies when no managed server is selected.
					query.append(" where AUDITID < 50000000");
				}
				rs = AMConnectionPool.executeQueryStmt(query.toString());
				if (rs.next()) {
					// MAX over an empty table is SQL NULL, which getString reports as null, so the
					// loop moves on to the next older table.
					if (rs.getString("MAXID") != null) {
						id = rs.getLong("MAXID");
						break;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		try {
			// With no rows anywhere, a non-admin server seeds from its distributed start resource
			// id times 5. For example, a start id of "3000" gives 15000, and the first insert gets
			// 15001. This matches the RANGE*5 division used to map ids back to a managed server.
			if (id == 0 && !EnterpriseUtil.isAdminServer()) {
				id = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId().trim()) * 5;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return id;
	}

	/**
	 * Expects string values in the map. "resourceid" and "operation" must parse as integers or the
	 * NumberFormatException is printed and nothing is written, while a missing "modifiedtime" is
	 * stored as 0.
	 */
	public void addMonitorGroupAuditLog(Map<String,String> toInsert) {
		try {
			long modifiedtime = 0;
			if(toInsert.containsKey("modifiedtime")){
				modifiedtime = Long.parseLong(toInsert.get("modifiedtime")); 
			}
			addMonitorGroupAuditToDB(toInsert.get("username"), toInsert.get("hostname"), toInsert.get("operationDoneFrom"), Integer.parseInt(toInsert.get("resourceid")), Integer.parseInt(toInsert.get("operation")), toInsert.get("description"), modifiedtime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves the current table on every call, so a change to the MONITORGROUP count key
	 * redirects the next insert without other state changes.
	 */
	private synchronized void addMonitorGroupAuditToDB(String username, String hostname, String operationDoneFrom, int resourceid, int operation, String description, long modifiedtime) {
		PreparedStatement ps = null;
		try {
			String tablename = getCurrentAuditTablename(CATEGORY_MONITORGROUP);
			hostname = changeLoopBackAddress(hostname);
			String queryToAdd = "INSERT INTO "+tablename+" (AUDITID,USERNAME,HOSTNAME,operationdonefrom,OPERATION,RESOURCEID,DESCRIPTION,COLLECTIONTIME) values (?,?,?,?,?,?,?,?)";
			ps = AMConnectionPool.getPreparedStatement(queryToAdd);
			// The counter advances before execute runs, so an insert that throws still consumes an
			// id and leaves a gap in AUDITID values.
			ps.setLong(1,++audit_monitorgroup_id);
			ps.setString(2,username);
			ps.setString(3,hostname);
			ps.setString(4,operationDoneFrom);
			ps.setInt(5,operation);
			ps.setLong(6,resourceid);
			ps.setString(7,description);
			ps.setLong(8,modifiedtime);
			ps.execute();
			// Reached only if execute did not throw, so the row count tracks stored rows.
			row_Count_MonitorGroup += 1;
			// On a managed server the same row, with the same AUDITID, is also written as a
			// literal INSERT with quotes doubled by escapeQuotes and passed to
			// EnterpriseUtil.addUpdateQueryToFile.
			if (EnterpriseUtil.isManagedServer()) {
				StringBuilder syncQuery = new StringBuilder("insert into ");
				syncQuery.append(tablename).append(" (AUDITID,USERNAME,HOSTNAME,operationdonefrom,OPERATION,RESOURCEID,DESCRIPTION,COLLECTIONTIME) values (").append(audit_monitorgroup_id).append(",'").append(escapeQuotes(username)).append("','").append(escapeQuotes(hostname)).append("','").append(escapeQuotes(operationDoneFrom)).append("',").append(operation).append(",").append(resourceid).append(",'").append(escapeQuotes(description)).append("',").append(modifiedtime).append(")");
				EnterpriseUtil.addUpdateQueryToFile(syncQuery.toString());
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
			// Runs in finally, so the size check happens even when the insert failed.
			checkCurrentTableSize(CATEGORY_MONITORGROUP);
		}
	}

	// Doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeQuotes(String value) {
		// String.valueOf turns null into the text "null", so a null field is written as the
		// literal 'null'; for example it's becomes it''s.
		return String.valueOf(value).replace("'", "''");
	}

	// Rebuilds a comma separated list of numbers for use inside an SQL IN clause
	private static String toNumericList(String values) {
		// Each element is parsed as a long, so " 12, 7" becomes "12,7". Any non-numeric or empty
		// element, including the lone "" from an empty input, throws NumberFormatException for the
		// caller to handle.
		StringBuilder list = new StringBuilder();
		for (String value : values.split(",")) {
			if (list.length() > 0) {
				list.append(",");
			}
			list.append(Long.parseLong(value.trim()));
		}
		return list.toString();
	}

	/**
	 * Pages are 25 rows. A positive startIndex goes through DBQueryUtil.addLimit ordered by
	 * COLLECTIONTIME desc, while 0 or a negative value takes the top 25. The result nests day key,
	 * then time key, then the message array; Gson JsonObject keeps insertion order, so with newest
	 * rows first the newest day comes first.
	 */
	public JsonObject getAuditLogForMonitorGroup(String id,int startIndex) {
		JsonObject auditResultJson = new JsonObject();
		ResultSet rs = null;
		try {
			String query = getQueryForMonitorGroup(id);
			// An empty query means no monitor-group tables exist or the id list failed to parse;
			// the empty JSON object is returned without touching the database.
			if(query.equals("")){
				return auditResultJson;
			}
			if(startIndex > 0){
				query = DBQueryUtil.addLimit(query, startIndex, 25,"COLLECTIONTIME",false);
			} else {
				query = DBQueryUtil.getTopNValues(query, 25);
			}
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()){
				try{
					String day,time;
					String user = rs.getString("USERNAME");
					String host = rs.getString("HOSTNAME");
					String operationDoneFrom = rs.getString("OPERATIONDONEFROM");
					// OPERATION and RESOURCEID are read but not placed in the output.
					rs.getInt("OPERATION");
					rs.getInt("RESOURCEID");
					String msgToLog = rs.getString("DESCRIPTION");
					long collectionTime = rs.getLong("COLLECTIONTIME");
					Date dt =  new Date(collectionTime);
					day = DATE_FORMAT.format(dt);
					time = TIME_FORMAT.format(dt);
					// Appends the localized "am.audit.common.msg" text filled with user, operation
					// source and host, in that order.
					msgToLog = msgToLog +" "+FormatUtil.getString("am.audit.common.msg",new String[]{user,operationDoneFrom,host});
					if(auditResultJson.has(day)){
						JsonObject timeJson = (JsonObject) auditResultJson.get(day);
						if(timeJson.has(time)){
							JsonArray msgArray = (JsonArray) timeJson.get(time);
							msgArray.add(new JsonPrimitive(msgToLog));
						} else {
							JsonArray msgArray = new JsonArray();
							msgArray.add(new JsonPrimitive(msgToLog));
							timeJson.add(time, msgArray);
						}
					} else {
						JsonObject timeJson = new JsonObject();
						JsonArray msgArray = new JsonArray();
						msgArray.add(new JsonPrimitive(msgToLog));
						timeJson.add(time, msgArray);
						auditResultJson.add(day, timeJson);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch(Exception ex){
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return auditResultJson;
	}

	/**
	 * Builds one UNION ALL over every monitor-group table, including those registered with
	 * AUDITSTARTID -1. For id "5,9" and tables T2,T1 the result is "select * from T2 where
	 * resourceid in (5,9) union all select * from T1 where resourceid in (5,9) order by
	 * COLLECTIONTIME desc". A parse failure in toNumericList happens before any append, so "" is
	 * returned.
	 */
	public String getQueryForMonitorGroup(String id) {
		List<String> tablesList = getAllAuditTables(AuditUtil.CATEGORY_MONITORGROUP);
		StringBuilder query= new StringBuilder();
		try {
			String resourceIds = toNumericList(id);
			for (Iterator it = tablesList.iterator(); it.hasNext();) {
				String name = (String) it.next();
				query.append("select * from ").append(name).append(" where resourceid in (").append(resourceIds).append(")");
				if (it.hasNext()) query.append(" union all ");
			}
			if(query.length() > 0) {
				query.append(" order by COLLECTIONTIME desc ");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return query.toString();

	}

	public List<String> getAllAuditTables(String category) {
		// Passing true drops the AUDITSTARTID filter, and lastTime 0 matches every table with a
		// positive CREATIONTIME.
		return getAuditTablenames(category, 0,true);
	}

	/**
	 * Records an ADDM entry as "System User" with host EMPTY_KEY and the current time, going
	 * through the same synchronized insert as addMonitorGroupAuditLog.
	 */
	public void insertIntoAuditFromADDM(int operation, int resourceid, String auditLogMsg){
		try {
			long modifiedtime = System.currentTimeMillis();
			addMonitorGroupAuditToDB("System User", EMPTY_KEY, "ADDM", resourceid, operation, auditLogMsg, modifiedtime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static ArrayList<String> loadCategoryList() {
		ArrayList<String> categoryList = new ArrayList<String>();
		categoryList.add(CATEGORY_MONITORGROUP);
		categoryList.add(CATEGORY_AUDITCHANGES);
		return categoryList;
	}

	/**
	 * Any category other than MONITORGROUP, including null, gets the changes table; a count value
	 * of "4" gives AM_AUDIT_CHANGES_4. A missing or non-numeric count value returns "", which
	 * leaves the caller's INSERT without a table name.
	 */
	public static String getCurrentAuditTablename(String category) {
		try{
			if(CATEGORY_MONITORGROUP.equals(category)){
				return MONITORGROUP_TABLE_PREFIX+Long.parseLong(DBUtil.getGlobalConfigValue(MONITORGROUP_GLOBAL_COUNT_KEY));
			}
			return AUDITCHANGES_TABLE_PREFIX + Long.parseLong(DBUtil.getGlobalConfigValue(AUDITCHANGES_GLOBAL_COUNT_KEY));
		}catch (Exception e){
			e.printStackTrace();
		}
		return "";
	}

	public static List<String> getAuditTablenames(String category,long lastTime){
		// The two-argument form excludes tables whose AUDITSTARTID is -1.
		return getAuditTablenames(category, lastTime, false);
	}

	/**
	 * Lists tables created strictly after lastTime, newest first; a null category falls back to
	 * CHANGES, and a lastTime of 0 or -1 lists all tables. On error the list holds whatever was
	 * read before the failure.
	 */
	public static List<String> getAuditTablenames(String category,long lastTime,boolean includeOldMGTables){
		List<String> tableNames = new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs=null;
		String queryToGetAuditTables = "";
		try{
			if (category==null) {
				category = AuditUtil.CATEGORY_AUDITCHANGES;
			}
			queryToGetAuditTables = "select TABLENAME from AM_AUDIT_CREATEDTABLES_INFO where CATEGORY=? and CREATIONTIME > ? and AUDITSTARTID != -1 order by CREATIONTIME desc ";
			if(includeOldMGTables){
				queryToGetAuditTables = "select TABLENAME from AM_AUDIT_CREATEDTABLES_INFO where CATEGORY=? and CREATIONTIME > ? order by CREATIONTIME desc ";
			}
			ps = AMConnectionPool.getPreparedStatement(queryToGetAuditTables);
			ps.setString(1,category);
			ps.setLong(2,lastTime);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				tableNames.add(rs.getString("TABLENAME"));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return tableNames;
	}
	//Operation ids of the add-on modules and add-on actions
	public static String getAddOnsOperationIds() {
		// "0" is the value the log query builders treat as no operation filter, so it is returned
		// when no add-on operations are found or the query fails.
		String operationIdsList = "0";
		// AND binds tighter than OR, so this matches (MODULE in the add-on modules and DETAILS not
		// the metrack key) or DETAILS in the add-on action keys.
		final String query = new StringBuilder("select OPERATION from AM_AUDIT_OPERATIONS where MODULE in (")
				.append(DBUtil.getAsCSV(addon_modules.toArray(), true)).append(")")
				.append(" and DETAILS !='am.auditlog.operation.metrack' or DETAILS in (")
				.append(DBUtil.getAsCSV(addon_actions_operations.toArray(), true)).append(")")
				.toString();
		try {
			ArrayList<String> operationIds = DBUtil.getRowsForSingleColumn(query);
			if (operationIds != null && !operationIds.isEmpty()) {
				// List.toString gives "[12, 40]", and trimming the brackets leaves "12, 40", ready
				// for an SQL IN list.
				operationIdsList = operationIds.toString();
				operationIdsList = operationIdsList.substring(1, operationIdsList.length() - 1);
				AMLog.audit("operationIds for addons - " + operationIdsList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return operationIdsList;
	}

	//Add-on modules and actions
	private static List<String> addon_modules = new ArrayList<>(Arrays.asList(new String[] {"am.auditlog.module.addon","am.auditlog.module.consent"}));
	/**
	 * These two lists are initialized in textual order after the static block, which does not read
	 * them.
	 */
	private static List<String> addon_actions_operations = new ArrayList<>(Arrays.asList(new String[] {"am.auditlog.operation.slack_action","am.auditlog.operation.ticket_action"}));

	/**
	 * An unknown name makes the inverse lookup return null, and unboxing that into int throws a
	 * NullPointerException, which is caught so -1 is returned.
	 */
	public static int getOperationidForName(String name){
		int id = -1;
		try{
			id = operationIdVsName.inverse().get(name);
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return id;
	}

	/**
	 * An unknown id returns null rather than "", since BiMap.get does not throw; addChangestoAudit
	 * checks for both.
	 */
	public static String getOperationNameForId(int operationId){
		String name = "";
		try{
			name = operationIdVsName.get(operationId);
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return  name;
	}

	/**
	 * Returns the AUDITID cursor for the next page, or 0 on any error. timeline > 0 keeps the last
	 * timeline days, -1 applies no time filter and searches every table, and any other value sets
	 * lastTime to 1, which keeps all rows with a positive MODIFIEDTIME. Tables are read newest
	 * first until limit entries are collected.
	 */
	public long getAuditLogWithLimit(String category, String operationid, long id, int timeline, String username, long lastAuditId, int limit, JsonArray auditResultJson, boolean isManagedServer, String managedSevrer){
		try{
			if (category==null) {
				category = AuditUtil.CATEGORY_AUDITCHANGES;
			}
			long lastTime=1;
			if(timeline > 0){
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
				cal.add(Calendar.DAY_OF_MONTH, -timeline);
				lastTime = cal.getTimeInMillis();
			}else if(timeline==-1){
				//For all
				lastTime=-1;
			}

			// The WHERE clause is built once, so every table gets the same lastAuditId cursor from
			// the caller; an invalid operation id list throws here and the method returns 0.
			String queryCondition = getQueryConditionTogetLogs(category, operationid, id, lastTime, username,lastAuditId, isManagedServer, managedSevrer);

			List<String> tablesList = getTablesListForCategory(category, lastTime);
			int tempLimit = limit;
			for (Iterator it = tablesList.iterator(); it.hasNext();) {
				String tablename = (String) it.next();

				String query = "SELECT * FROM "+tablename+queryCondition;
				query = DBQueryUtil.getTopNValues(query, tempLimit);
				AMLog.audit("Query to Fetch AuditLog: "+query);
				long auditid = fetchLogFromEachTable(query,auditResultJson);
				if(auditid > 0){
					lastAuditId = auditid;
					// The remaining budget is computed from the array's total size. For example,
					// with limit 50, a first table that returns 30 rows leaves 20, and the next
					// table is asked for its top 20.
					tempLimit = limit - auditResultJson.size();
				}
				if(tempLimit <= 0){
					break;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			return 0;
		}
		return lastAuditId;
	}

	/**
	 * Converts each row into a JSON entry and returns the AUDITID of the last row read. With
	 * MODIFIEDTIME descending, that is the oldest entry returned, which the caller uses as the
	 * next AUDITID < cursor. It returns 0 when no rows came back.
	 */
	private long fetchLogFromEachTable(String query, JsonArray auditResultJson) {
		ResultSet rs = null;
		long auditid = 0;
		try{
			rs = AMConnectionPool.executeQueryStmt(query,true);//No I18N
			while(rs.next()){
				JsonObject eachLog = new JsonObject();
				try{
					if(rs.isLast()){
						auditid = rs.getLong("AUDITID");
					}
					eachLog.addProperty("HOSTNAME", rs.getString("ACCESSSEDHOST"));
					// A null or "-" user is shown as "System Operation".
					eachLog.addProperty("USERNAME", rs.getString("USERNAME") == null || rs.getString("USERNAME").equals("-") ? "System Operation" : rs.getString("USERNAME"));
					eachLog.addProperty("OPERATION", rs.getString("OPERATIONID"));
					eachLog.addProperty("ID", rs.getString("ID"));
					String message="";
					String paramsValue = rs.getString("PARAMS");
					// PARAMS holds the JSON array string written by addChangestoAudit; each
					// element is decoded with FormatUtil.decodeSplCharacters and then HTML-encoded
					// before it is placed into the message.
					if (paramsValue!=null && !"".equals(paramsValue.trim())) {
						JsonParser parser = new JsonParser();
						JsonElement elem = parser.parse(paramsValue);
						JsonArray paramjson = elem.getAsJsonArray();
						int size = paramjson.size();
						String[] params = new String[size];
						for (int i = 0; i < size; i++) {
							String decodedValue = FormatUtil.decodeSplCharacters(paramjson.get(i).getAsString().trim());
							params[i] = AMSecurityUtil.encodeHTML(decodedValue);						}
						try{
							String messageKey = rs.getString("MESSAGE");
							// A MESSAGE holding several keys joined by commas, such as
							// "a.key,b.key", is resolved key by key and concatenated, and only
							// then formatted with the params. Any failure falls back to a
							// single-key lookup of the whole MESSAGE text.
							if(messageKey.contains(",")){
								  String[] messageKeySet = messageKey.split(",");
								  StringBuffer str = new StringBuffer();
								  for(int i = 0; i < messageKeySet.length; i++){
									 str.append(FormatUtil.getString(messageKeySet[i]));
								  }
								  message = java.text.MessageFormat.format(str.toString(), (Object[])params);
							}
							else{
							  message = FormatUtil.getString(rs.getString("MESSAGE"), params);
							}
						}catch(Exception ex){
							message = FormatUtil.getString(rs.getString("MESSAGE"), params);
						}
					} else {
						message = FormatUtil.getString(rs.getString("MESSAGE"));
					}
					// Backslashes are doubled before quotes are escaped. Otherwise the backslash
					// added in front of each quote would itself be doubled; with this order, say
					// "hi" becomes say \"hi\".
					if(message.indexOf("\\")!=-1){
		              message=message.replace("\\","\\\\");
		           }
					if(message.indexOf("\"")!=-1){
						  message=message.replace("\"","\\\"");//No i18n
					}
					eachLog.addProperty("DETAILS", message);
					long currentmilliseconds = rs.getLong("MODIFIEDTIME");
					Date resultdate = new Date(currentmilliseconds);
					eachLog.addProperty("MODIFIEDTIME", AUDITTIME.format(resultdate));
					// MODULE is the localized DETAILS key of the operation id, taken from the map
					// loaded at class load.
					eachLog.addProperty("MODULE", FormatUtil.getString(getOperationNameForId(rs.getInt("OPERATIONID"))));
					String dispName="-";
					long audId = rs.getLong("AUDITID");
	                // Ids at or above 5000000 are mapped to a managed server by integer division.
	                // If a server was seeded from start id m*RANGE, its ids begin at m*RANGE*5, so
	                // masId is m and the display name is looked up with the string form of
	                // m*RANGE. Lower ids show "-".
	                if (audId  >= 5000000)
	                {
	                	int masId = (int)(audId/(EnterpriseUtil.RANGE*5));
	                	dispName = EnterpriseUtil.getMangagedServerDisplayName((masId*EnterpriseUtil.RANGE) +"");
	                }
	                eachLog.addProperty("ManagedServerName", dispName);
					auditResultJson.add(eachLog);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		} finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return auditid;
	}
	
	@Deprecated
	public JsonArray getAuditLogForTimeline(String category, String operationid, long id, int timeline, String username) {
		JsonArray auditResultJson = new JsonArray();
		if (category==null) {
			category = AuditUtil.CATEGORY_AUDITCHANGES;
		}
		String query = getQueryTogetLogs(category, operationid, id, timeline, username);
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()){
				JsonObject eachLog = new JsonObject();
				try{
					eachLog.addProperty("HOSTNAME", rs.getString("ACCESSSEDHOST"));
					eachLog.addProperty("USERNAME", rs.getString("USERNAME"));
					eachLog.addProperty("OPERATION", rs.getString("OPERATIONID"));
					eachLog.addProperty("ID", rs.getString("ID"));
					String message="";
					String paramsValue = rs.getString("PARAMS");
					if (paramsValue!=null && !"".equals(paramsValue.trim())) {
						JsonParser parser = new JsonParser();
						JsonElement elem = parser.parse(rs.getString("PARAMS"));
						JsonArray paramjson = elem.getAsJsonArray();
						int size = paramjson.size();
						String[] params = new String[size];
						for (int i = 0; i < size; i++) {
							String decodedValue = FormatUtil.decodeSplCharacters(paramjson.get(i).getAsString().trim());
							params[i] = AMSecurityUtil.encodeHTML(decodedValue);						}
						message = FormatUtil.getString(rs.getString("MESSAGE"), params);
					} else {
						message = FormatUtil.getString(rs.getString("MESSAGE"));
					}
					eachLog.addProperty("DETAILS", message);
					long currentmilliseconds = rs.getLong("MODIFIEDTIME");
					Date resultdate = new Date(currentmilliseconds);
					eachLog.addProperty("MODIFIEDTIME", AUDITTIME.format(resultdate));
					eachLog.addProperty("MODULE", getOperationNameForId(rs.getInt("OPERATIONID")));
					auditResultJson.add(eachLog);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		} catch(Exception ex){
			ex.printStackTrace();
		} finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return auditResultJson;
	}

	/**
	 * Returns " WHERE c1 AND c2 ... ORDER BY MODIFIEDTIME desc" for appending after "SELECT * FROM
	 * table"; with no conditions only the ORDER BY is returned.
	 */
	private String getQueryConditionTogetLogs(String category, String operationid,
			long id, long lastTime, String username, long auditid, boolean isManagedServer, String managedServers) {
		StringBuilder query = new StringBuilder();
		ArrayList<String> conditions = new ArrayList<String>();

		if (EnterpriseUtil.isAdminServer())
		{
			if(isManagedServer){
				StringBuilder managedServerQueryCond = new StringBuilder();
				// Each selected id m adds the range [m*RANGE*5, (m+1)*RANGE*5), joined with OR.
				// For example, "2,3" gives ((AUDITID >= 2*RANGE*5 and AUDITID < 3*RANGE*5) OR
				// (AUDITID >= 3*RANGE*5 and AUDITID < 4*RANGE*5)). A non-numeric id throws
				// NumberFormatException.
				String[] managedServerList = managedServers.split(",");
				managedServerQueryCond.append("(");
				int k = 0;
				for (String managedServerId : managedServerList)
				{
					int masId = Integer.parseInt(managedServerId);
					long startId = masId * EnterpriseUtil.RANGE * 5;
					long endId = (masId + 1) * EnterpriseUtil.RANGE * 5;
					managedServerQueryCond.append(" (AUDITID >=" + startId + " and AUDITID <" + endId +") ");
					k++;
					if (k < managedServerList.length) {
						managedServerQueryCond.append(" OR ");
					}
				}
				managedServerQueryCond.append(")");
				conditions.add(managedServerQueryCond.toString());
			} else {
				// When no managed server is chosen, the admin server shows only ids below
				// 50000000, the bound getAuditID also uses for its own seed.
				conditions.add(" AUDITID < 50000000 ");
			}
		}
		if(lastTime > 0){
		    conditions.add(" MODIFIEDTIME >= " + lastTime);
		}
		// The paging cursor: only entries older, by AUDITID, than the last one already returned.
		if(auditid > 0){
			conditions.add(" AUDITID < " + auditid);
		}
		// operationid must not be null; "0" means all operations, and any other value must be a
		// numeric comma list.
		if(!operationid.equals("0")){
			conditions.add(" OPERATIONID in ("+toNumericList(operationid)+")");
		}
		if(id != 0){
			conditions.add(" ID = "+id);
		}
		// username is inserted as given, so it must already be a quoted list such as "'a','b'",
		// the form getValidUsertoViewlogs returns; the user filter is skipped when filtering by
		// managed server.
		if(username != null && !"".equals(username) && !isManagedServer){
			conditions.add(" USERNAME in ("+username+")");
		}

		if(conditions.size() > 0){
			query.append(" WHERE ").append(conditions.get(0));
			for (int i = 1; i < conditions.size(); i++) {
				query.append(" AND ").append(conditions.get(i));
			}
		}
		query.append(" ORDER BY MODIFIEDTIME desc ");

		return query.toString();
	}
	
	@Deprecated
	private String getQueryTogetLogs(String category, String operationid, long id, int timeline, String username) {
		List<String> tablesList = new ArrayList<String>();
		StringBuilder query= new StringBuilder();
		String queryToReturn = "";
		try{
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			cal.add(Calendar.DAY_OF_MONTH,-timeline);
			long lastTime = cal.getTimeInMillis();
			// A "0" operation id is passed through unchanged because it is never placed into the
			// SQL.
			String operationIds = operationid.equals("0") ? operationid : toNumericList(operationid);
			tablesList = getAuditTablenames(category, lastTime);
			//No table created after lastTime, so fall back to the current table
			if(tablesList.size() == 0){
				tablesList.add(getCurrentAuditTablename(category));
			}
			for (Iterator it = tablesList.iterator(); it.hasNext();){
				String name = (String) it.next();
				query.append("SELECT * FROM ").append(name);
				boolean isConditionAvail = false;
				if (!operationid.equals("0")){
					query.append(" WHERE ").append(" OPERATIONID in (").append(operationIds).append(")");
					isConditionAvail = true;
					if(id != 0){
						query.append(" AND ID = ").append(id);
					}
				}else if(id != 0){
					isConditionAvail = true;
					query.append(" WHERE ID = ").append(id);
				}
				// The time condition is always appended, after WHERE or AND depending on whether
				// an operation or id condition came first.
				query.append(isConditionAvail ? " AND " : " WHERE ");
				query.append(" MODIFIEDTIME >= ").append(lastTime);

				if(username !=null && !"".equals(username)) {
					query.append(" AND USERNAME in (" +username+")");
				}
				
				if (it.hasNext()) query.append(" UNION ALL ");
			}
			if(!query.toString().equals("")){
				query.append(" order by MODIFIEDTIME desc ");
			}
			AMLog.audit("View Audit Log: Query:" + query);
		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return query.toString();
	}

	/**
	 * Takes host and user from MyThreadLocal and passes EMPTY_KEY for either one that is null; if
	 * the lookup throws, the initial empty strings are passed instead.
	 */
	public void addChangestoAudit(int operationid, long id, String message, String[] params, long modifiedtime) {
		String username = "";
		String hostname = "";
		try {
			hostname = MyThreadLocal.getHostName();
			username  = MyThreadLocal.getUserName();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		addChangestoAudit(operationid, id, message, params, modifiedtime, hostname != null ? hostname : EMPTY_KEY, username != null ? username : EMPTY_KEY);
	}

	/**
	 * An id missing from the operation map is logged and dropped before any id is consumed. The
	 * finally block still runs the table-size check, because a return inside try passes through
	 * finally.
	 */
	public synchronized void addChangestoAudit(int operationid, long id, String message, String[] params, long modifiedtime, String hostname, String username) {
		PreparedStatement ps = null;
		try{
			String tablename = getCurrentAuditTablename(AuditUtil.CATEGORY_AUDITCHANGES);
			String paramStr = "";
			String module = getOperationNameForId(operationid);
			if (module==null || "".equals(module)) {
				AMLog.audit("Invalid Audit Operation Id:"+operationid+" Message:"+message+" params:"+paramStr+" Mod:"+modifiedtime);
				return;
			}
			// Params are stored as a JSON array string, so {"web1","5"} becomes ["web1","5"]; a
			// null or empty array stores "".
			if(params!=null && params.length != 0){
				JsonArray paramJson = new JsonArray();
				for (int i = 0; i < params.length; i++) {
					paramJson.add(new JsonPrimitive(params[i]));
				}
				paramStr = paramJson.toString();
			}
			hostname = changeLoopBackAddress(hostname);

			ps = AMConnectionPool.getPreparedStatement("insert into "+tablename+"(AUDITID,USERNAME,ACCESSSEDHOST,OPERATIONID,ID,MESSAGE,PARAMS,MODIFIEDTIME)  values (?,?,?,?,?,?,?,?)");
			ps.setLong(1, ++audit_changes_id);
			ps.setString(2, username);
			ps.setString(3, hostname);
			ps.setInt(4, operationid);
			ps.setLong(5, id);
			ps.setString(6, message);
			ps.setString(7, paramStr);
			ps.setLong(8, modifiedtime);
			ps.execute();
			row_Count_Changes += 1;
			// Operations in DONOT_SYNC_OPERATIONS are stored locally but not written to the sync
			// file; contains boxes the int, so the match is by Integer value.
			if (EnterpriseUtil.isManagedServer() && !DONOT_SYNC_OPERATIONS.contains(operationid)) {
				StringBuilder syncQuery = new StringBuilder("insert into ");
				syncQuery.append(tablename).append("(AUDITID,USERNAME,ACCESSSEDHOST,OPERATIONID,ID,MESSAGE,PARAMS,MODIFIEDTIME)  values (").append(audit_changes_id).append(",'").append(escapeQuotes(username)).append("','").append(escapeQuotes(hostname)).append("',").append(operationid).append(",").append(id).append(",'").append(escapeQuotes(message)).append("','").append(escapeQuotes(paramStr)).append("',").append(modifiedtime).append(")");
				EnterpriseUtil.addUpdateQueryToFile(syncQuery.toString());
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
			checkCurrentTableSize(CATEGORY_AUDITCHANGES);
		}
	}

	/**
	 * Resolves the name with InetAddress and replaces a loopback result with "Localhost". A null
	 * or empty name also resolves to loopback, as InetAddress.getByName documents. A name that
	 * does not resolve is printed and returned unchanged, and the call may perform a DNS lookup.
	 */
	public static String changeLoopBackAddress(String hostname) {
		try{
			InetAddress inetAddr = InetAddress.getByName(hostname);
			if(inetAddr.isLoopbackAddress()){
				hostname = "Localhost";
			}
		}catch (Exception exp){
			exp.printStackTrace();
		}
		return hostname;
	}

	/**
	 * Starts a new AuditTableHandler once the in-memory count reaches the configured limit; this
	 * method does not reset the count. A missing or non-numeric limit throws inside the try, so
	 * nothing is started, and an unknown category does nothing.
	 */
	private static void checkCurrentTableSize(String category) {
		try {
			if (category.equals(CATEGORY_AUDITCHANGES)) {
				if (Long.parseLong(DBUtil.getServerConfigValue(TABLE_ROW_COUNT_KEY)) <= row_Count_Changes){
					AuditTableHandler auditTable = new AuditTableHandler(CATEGORY_AUDITCHANGES);
					auditTable.start();
				}
			}else if (category.equals(CATEGORY_MONITORGROUP)) {
				if (Long.parseLong(DBUtil.getServerConfigValue(TABLE_ROW_COUNT_KEY)) <= row_Count_MonitorGroup){
					AuditTableHandler auditTable = new AuditTableHandler(CATEGORY_MONITORGROUP);
					auditTable.start();
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Runs a replicated statement against this server's current table. The category comes from the
	 * prefix in tableName, and every occurrence of tableName in the query is replaced with the
	 * local current table. A name matching neither prefix leaves category "", and
	 * getCurrentAuditTablename then returns the changes table.
	 */
	public static synchronized void syncAuditInAdmin(String tableName,String query){
		String category="";
		try{
			String currentTable = "";
			if(tableName.contains(AUDITCHANGES_TABLE_PREFIX)){
				category = CATEGORY_AUDITCHANGES;
			}else if(tableName.contains(MONITORGROUP_TABLE_PREFIX)){
				category = CATEGORY_MONITORGROUP;
			}
			currentTable = getCurrentAuditTablename(category);
			query = query.replace(tableName,currentTable);
			AMConnectionPool.executeUpdateStmt(query);
			if(category!=null){
				if(category.equals(AuditUtil.CATEGORY_AUDITCHANGES)){
					// Counted only after executeUpdateStmt returns without throwing.
					row_Count_Changes+=1;
				}else if(category.equals(AuditUtil.CATEGORY_MONITORGROUP)){
					row_Count_MonitorGroup+=1;
				}
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			checkCurrentTableSize(category);
		}
	}

	public static Map getAllAuditOperations(){
		// The no-argument form keeps the monitor-group operation ids.
		return getAllAuditOperations(true);
	}

	/**
	 * Operations whose change entries stay on the managed server: addChangestoAudit skips the
	 * sync-file write for them.
	 */
	public static final ArrayList<Integer> DONOT_SYNC_OPERATIONS = new ArrayList<>(Arrays.asList(
					ADDON_DELETION,
					SDPTICKET_DELETION,
					SNOWTICKET_DELETION,
					MSPDESK_TICKET_DELETION,
					EUM_API_KEY_REGENERATION,
					RUM_API_KEY_REGENERATION,
					PROMETHEUS_INTEGRATION));

	// If includeMonitorGroupIds is false, rows corresponding to monitor group ids are ignored
	public static Map getAllAuditOperations(boolean includeMonitorGroupIds){
		// Returns localized module name mapped to (operation id to localized DETAILS), in MODULE,
		// OPERATION order; LinkedHashMap keeps the order in which each module first appears.
		ResultSet rs = null;
		String groupCondition = "";
		LinkedHashMap<String,LinkedHashMap<String,String>> operations = new LinkedHashMap<>();
		try{
			if (!includeMonitorGroupIds) {
				// List.toString gives "[1, 2, 3, 4, 5, 6, 7]", and stripping the brackets yields
				// the NOT IN list, read from the public list at call time.
				String groupIds = group_operation_ids.toString();
				groupIds = groupIds.substring(1, groupIds.length()-1);
				groupCondition = " WHERE OPERATION NOT IN ("+groupIds+")";
			}
			rs = AMConnectionPool.executeQueryStmt("Select OPERATION,DETAILS,MODULE from AM_AUDIT_OPERATIONS "+groupCondition+" order by MODULE,OPERATION");
			while(rs.next()){
				String opid = rs.getString("OPERATION");
				String module = FormatUtil.getString(rs.getString("MODULE"));
				String details = FormatUtil.getString(rs.getString("DETAILS"));
				JsonObject eachOpr = new JsonObject();
				eachOpr.addProperty("OPERATIONID", opid);
				eachOpr.addProperty("OPERATIONNAME", details);
				LinkedHashMap<String,String> allOperations = new LinkedHashMap<>();
				if (operations.containsKey(module)) {
				    allOperations = operations.get(module);
				} else {
				    operations.put(module, allOperations);
				}
				allOperations.put(opid, details);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return operations;
	}


	/**
	 * Operation ids left out when getAllAuditOperations(false) is called.
	 */
	public static List<String> group_operation_ids = new ArrayList<>(Arrays.asList("1","2","3","4","5","6","7"));

	//For ADDON
	public static Map getAuditOperationsForAddons(){
		// Uses the same add-on filter as getAddOnsOperationIds and the same module grouping as
		// getAllAuditOperations.
		ResultSet rs = null;
		LinkedHashMap<String,LinkedHashMap<String,String>> operations = new LinkedHashMap<>();
		try {
			String query = new StringBuilder("select OPERATION,DETAILS,MODULE from AM_AUDIT_OPERATIONS where MODULE in (")
					.append(DBUtil.getAsCSV(addon_modules.toArray(), true)).append(")")
					.append(" and DETAILS !='am.auditlog.operation.metrack' or DETAILS in (")
					.append(DBUtil.getAsCSV(addon_actions_operations.toArray(), true)).append(")")
					.toString();
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String opid = rs.getString("OPERATION");
				String module = FormatUtil.getString(rs.getString("MODULE"));
				String details = FormatUtil.getString(rs.getString("DETAILS"));
				JsonObject eachOpr = new JsonObject();
				eachOpr.addProperty("OPERATIONID", opid);
				eachOpr.addProperty("OPERATIONNAME", details);
				LinkedHashMap<String, String> addOnOperations = new LinkedHashMap<>();
				if (operations.containsKey(module)) {
					addOnOperations = operations.get(module);
				} else {
					operations.put(module, addOnOperations);
				}
				addOnOperations.put(opid, details);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return operations;
	}

	/**
	 * Returns a quoted, comma-joined user list for the USERNAME IN filter. With non-null
	 * selectedUsers and a non-empty remoteUser, ADMIN, ENTERPRISEADMIN and DEMO roles get those
	 * selected users that exist, plus "-"; every other case gets only remoteUser. For example, an
	 * admin selecting "a,b" where b does not exist gets "'a','-'".
	 */
	public static String getValidUsertoViewlogs(String remoteUser,String selectedUsers) {
		StringBuilder validUsers = new StringBuilder();
		ArrayList<String> selectedUserList = new ArrayList<String> ();
		try{
			if(selectedUsers!=null && !"".equalsIgnoreCase(remoteUser)){
				String userRole =  DBUtil.getUserRole(remoteUser);
				if("ADMIN".equals(userRole) || "ENTERPRISEADMIN".equals(userRole) || "DEMO".equals(userRole)){
					selectedUserList =  getAllValidUsersList(selectedUsers);
					selectedUserList.add("-");
				}else{
					selectedUserList.add(remoteUser);
				}
			}else{
				selectedUserList.add(remoteUser);
			}
			for(int i=0; i < selectedUserList.size() ; i++){
				validUsers.append("'").append(selectedUserList.get(i)).append("'");
				if((i+1) < selectedUserList.size()){
					validUsers.append(",");
				}
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}
		return validUsers.toString();
	}

	/**
	 * Called only from the static initializer, so operations added to AM_AUDIT_OPERATIONS
	 * afterwards are not in the map and their entries are dropped by addChangestoAudit.
	 */
	private static void loadOperationId() {
		ResultSet rs = null;
		try{
			String qry = "select * from AM_AUDIT_OPERATIONS";
			rs = AMConnectionPool.executeQueryStmt(qry);
			while(rs.next()){
				int id = rs.getInt("OPERATION");
				String module = rs.getString("DETAILS");
				operationIdVsName.put(id,module);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Uses one placeholder per comma-separated name; names are not trimmed, so "a, b" looks up "
	 * b". A null or empty input returns every user except systemadmin_enterprise.
	 */
	public static ArrayList<String> getAllValidUsersList(String users){
		ArrayList<String> validUsers = new ArrayList<String>();
		ResultSet rs = null;
	    PreparedStatement ps = null;
		try{
			String[] userArr = null;
			StringBuilder query = new StringBuilder("SELECT USERNAME FROM AM_UserPasswordTable where USERNAME NOT IN ('systemadmin_enterprise')");
			if(users != null && !"".equals(users)){
				userArr = users.split(",");
			      if(userArr.length > 0) {
			        query.append(" AND USERNAME IN (");
			        for (int i = 0; i < userArr.length; i++) {
			          query.append("?");
			          if (i + 1 < userArr.length) {
			             query.append(",");
			          }
			        }
			        query.append(")");
			      }			
			}			
			AMLog.audit("Query to fetch Valid Users:"+query);
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			 if(userArr != null){
			      for(int i=1;i<=userArr.length;i++) {
			      ps.setString(i,userArr[i-1]);
			      }
			}
			rs = ps.executeQuery();
			while(rs.next()){
				validUsers.add(rs.getString("USERNAME"));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return validUsers;
	}

	/**
	 * Lists tables created after lastTime, excluding those registered with AUDITSTARTID -1; on an
	 * error the fallback table is not added.
	 */
	private List<String> getTablesListForCategory(String category,long lastTime)
	{
		List<String> tablesList = new ArrayList<String>();
		try{
			tablesList = getAuditTablenames(category, lastTime);
			//No table created after lastTime, so fall back to the current table
			if(tablesList.size() == 0){
				tablesList.add(getCurrentAuditTablename(category));
			}
		} 
		catch(Exception e){
			e.printStackTrace();
		}
		return tablesList;
	}

	public static String  getDisplayNameAndTypeForResId(String resourceid){
		return getDisplayNameAndTypeForResId(new String[]{resourceid});
	}
	
	/**
	 * Output reads "name (TYPE,id) ,name2 (TYPE2,id2)" in database order, with unknown ids left
	 * out. A non-numeric id throws before the query runs, so "" is returned.
	 */
	public static String  getDisplayNameAndTypeForResId(String[] resourceids){
		ResultSet rs=null;
		StringBuilder output = new StringBuilder();
		try{
			StringBuilder resid = new StringBuilder();
			for(int i=0;i<resourceids.length;i++){
				if(i!=0){
					resid.append(",");
				}
				resid.append(Long.parseLong(resourceids[i]));
			}
			String qry = "SELECT RESOURCEID,DISPLAYNAME,TYPE FROM AM_ManagedObject where RESOURCEID in ("+resid+")";
			rs = AMConnectionPool.executeQueryStmt(qry,true);
			while(rs.next()){
				output.append(rs.getString("DISPLAYNAME")).append(" (").append(rs.getString("TYPE")).append(",").append(rs.getLong("RESOURCEID")).append(")");
				if(!rs.isLast()){
					output.append(" ,");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return output.toString();
	}

	/**
	 * A null value also counts as present, because "-".equalsIgnoreCase(null) is false.
	 */
	public static void checkAndAppendAuditMessage(String valueNeedToCheck, StringBuffer auditMessage,String auditKey) {
		if(!"-".equalsIgnoreCase(valueNeedToCheck)) {
			auditMessage.append(auditKey);
		}	
	}
	
    /**
     * The first match wins, so the order matters. "edg" and "opr" are tested before "chrome" and
     * "chrome" before "safari", because a string containing an earlier token may contain a later
     * one too. No match gives "User", and a null agent is caught and gives "-".
     */
    public static String getBrowserNameFromUserAgent(String userAgent){
        String browserName = "-";
        try{
        	userAgent = userAgent.toLowerCase();
            if(userAgent.indexOf("edg") != -1){
                browserName = "Edge";
            }
            else if(userAgent.indexOf("firefox") != -1){
                browserName = "Firefox";
            }
            else if(userAgent.indexOf("opr") != -1 || userAgent.indexOf("opera") != -1){
                browserName = "Opera";
            }
            else if(userAgent.indexOf("msie") != -1){
                browserName = "IE";
            }
            else if(userAgent.indexOf("chrome") != -1){
                browserName = "Chrome";
            }
            else if(userAgent.indexOf("chromium") != -1){
                browserName = "Chromium";
            }
            else if(userAgent.indexOf("safari") != -1){
                browserName = "Safari";
            }
            else{
                browserName = "User";
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return browserName;
    }
    /**
     * The first match wins, so a string containing both "mac" and "iphone" gives "Mac"; a null
     * agent or no match gives "UnKnown".
     */
    public static String getOSFromUserAgent(String userAgent){
        try{
            String lowerCaseBrowser = userAgent.toLowerCase();
            if(lowerCaseBrowser.contains("windows")){
               return "Windows";
            }
            else if(lowerCaseBrowser.contains("mac")){
               return "Mac";
            }
            else if(lowerCaseBrowser.contains("x11")){
               return "Unix";
            }
            else if(lowerCaseBrowser.contains("android")){
               return "Android";
            }
            else if(lowerCaseBrowser.contains("iphone")){
               return "IPhone";
            }
            else{
                return "UnKnown";
            }
        }catch(Exception e){
            e.printStackTrace();
            return "UnKnown";
        }
    }
	
	/**
	 * Further operation ids, under the same rule: addChangestoAudit records one only if
	 * AM_AUDIT_OPERATIONS has a row for it.
	 */
	public static final int MAIL_SERVER_CONFIGURATION = 145;

	public static final int FILE_UPLOAD = 8;
	public static final int METRACK = 104;

	public static final int APMINSIGHT_AGENTCONFIG_PROFILE = 253;
	public static final int APMINSIGHT_AGENTUPDATE = 254;
	public static final int APMINSIGHT_SCREENSHOT = 283;
	public static final int MSSQL_SESSION_ACTIONS = 264;
	
	public static final int APMINSIGHT_OPERATIONS = 270;
	
	public static final int SAML_ADFS_AUTHENTICATOR_ADDITION = 271;
	public static final int SAML_ADFS_AUTHENTICATOR_UPDATION = 272;
	public static final int SAML_ADFS_AUTHENTICATOR_DELETION = 273;
	
	/**
	 * Registers a created table with its category, creation time and AUDITSTARTID; rows with
	 * AUDITSTARTID -1 are hidden from getAuditTablenames unless includeOldMGTables is true.
	 */
	public static final String TABLESINFO_PS = "insert into AM_AUDIT_CREATEDTABLES_INFO(CATEGORY,TABLENAME,CREATIONTIME,AUDITSTARTID) values(?,?,?,?)";
	/**
	 * Sets LASTUSEDTIME for the registry row matching the given table name.
	 */
	public static final String UPDATE_INFO_TABLE_QRY = "update AM_AUDIT_CREATEDTABLES_INFO set LASTUSEDTIME= ? where TABLENAME = ?";

	
	public static final int EXECUTEPROGRAM_CREATION = 147;
	public static final int EXECUTEPROGRAM_DELETION = 148;
	public static final int EXECUTEPROGRAM_UPDATE = 149;
	public static final int EXECUTEPROGRAM_TEST_ACTION = 177;
	public static final int EXECUTEPROGRAM_ENABLE_ALLOWBLACKLISTCOMMANDS = 178;
	public static final int EXECUTEPROGRAM_DISABLE_ALLOWBLACKLISTCOMMANDS = 179;
	
	
	public static final int SERVER_INODE_ENABLED=199;
	public static final int SERVER_INODE_DISABLED=200;
	public static final int VM_START_ACTION = 164;
	public static final int VM_STOP_ACTION = 165;
	public static final int VM_REBOOT_ACTION = 166;

	
	public static final int DOWNTIME_SCHEDULE=190;
	public static final int DOWNTIME_SETTINGS_UPDATION=191;
	
	public static final int ALARM_TEMPLATE_CREATE=216;
	public static final int ALARM_TEMPLATE_DELETE=217;
	public static final int ALARM_TEMPLATE_DELETE_DISASSOCIATE=218;
	public static final int ALARM_TEMPLATE_ADDITION=219;

	public static final int EMAIL_ACTION = 226;
	public static final int SMS_ACTION = 227;
	public static final int VM_ACTION = 232;
	public static final int CONTAINER_ACTION = 233;
	public static final int MBEAN_OPERATION_ACTION = 228;
	public static final int WINDOWS_SERVICE_ACTION = 234;
	public static final int TICKET_ACTION = 229;
	public static final int CLOUD_ACTION = 231;
	public static final int JAVA_ACTION = 230;

	public static final int USER_MANAGEMENT=243;
	
	public static final int UPDATEIP=242;
    
    public static final int ADD_ANNOTATION = 280;
    public static final int EDIT_ANNOTATION = 281;
    public static final int DELETE_ANNOTATION = 282;
    public static final int ENABLE_DISABLE_ACTION=289;
	
    public static final int DELETE_MYPAGE = 295;
    public static final int DELETE_WIDGET = 296;
    public static final int EDIT_DASHBOARD = 297;
    
    public static final int BULK_IMPORT = 299;

    public static final int APM_DOWNTIME_DELETION = 300;
}
