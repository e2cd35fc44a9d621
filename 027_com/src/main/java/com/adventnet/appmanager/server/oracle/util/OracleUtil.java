/*
 * Runs SQL against a monitored Oracle database and converts the results between row maps and a
 * JSON envelope. executeQueries takes a connection from the monitor's authentication step and
 * returns a header row followed by data rows, or a map with an "error" key. getOutputAsString
 * wraps such rows as {"response-code", "response": {"uri", "result"}}, and getSqlOutputFromJson
 * reads that shape back. getPDBCount counts OraclePDB monitors in the product's own database.
 */
package com.adventnet.appmanager.server.oracle.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.oracle.datacollection.ScheduleOracleDataCollection;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.util.OracleDBConnectionUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OracleUtil {

	/**
	 * Passes the driver's error message to the shared connection utility, which decides whether it
	 * means missing privileges.
	 */
	public static boolean isPermissionError(String error){
		return OracleDBConnectionUtil.isPermissionError(error);
	}

	/**
	 * The first map in the result holds the column headings, keyed "1" to "n" by column position.
	 * Each later map is one data row keyed the same way. If authentication fails, the result holds
	 * an "error" map. Any exception during the query also appends an "error" map, possibly after
	 * rows already added. The connection, statement and result set are always closed in the
	 * finally block.
	 */
	public static List<Map<String, String>> executeQueries(long resourceid, String query) {
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs= null;
		List<Map<String, String>> results = new ArrayList<Map<String, String>>();
		List<String> errorsToIgnoreList = new ArrayList<String>();
		Map<String, String> errorMap = new HashMap<String, String>();
		// The major version defaults to 8 so that a failed metadata lookup falls through to the
		// pre-12c alert log query and view name.
		int DBMajVersion = 8, index=1;
		boolean isAlertLogHistoryQuery=false;
		boolean isAllJobsHistoryQuery=false;
		try{
			Properties props = NewMonitorUtil.getArgsasProps("ORACLE-DB-server", String.valueOf(resourceid));
			props.setProperty("resourceid", String.valueOf(resourceid));
			try{
				ScheduleOracleDataCollection SODC = new ScheduleOracleDataCollection ();
				// CheckAuthentication both validates the monitor's credentials and opens the JDBC
				// connection. The connection is returned under "Connection", and this method then
				// owns it and closes it.
				Properties PD = SODC.CheckAuthentication(props);
				if((PD.get("Connection"))!=null){
					try{
						connection = (Connection)PD.get("Connection");
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(PD.get("authentication").equals("failed")){
					errorMap.put("error", (String) PD.get("error"));
					results.add(errorMap);
				}
			}catch(Exception e){
				e.printStackTrace();
				errorMap.put("error", e.getMessage());
				results.add(errorMap);
			}
			// With no connection there is nothing to run, so the error map, or an empty list, is
			// returned as is.
			if(connection==null){
				return results;
			}
			try {
				DBMajVersion = connection.getMetaData().getDatabaseMajorVersion();
			} catch (Exception e) {
				e.printStackTrace();
			}
			isAllJobsHistoryQuery = DBUtil.oraAllJobsHistoryQry.equals(query);
			// On 12c and later the alert log history query is swapped for its 12c form, so the
			// later equality checks must accept either string.
			if(DBMajVersion >= 12 && DBUtil.oraAlertLogHistoryQry.equals(query)){
				query = DBUtil.oraAlertLogHistoryQryFor12CAndAbove;
			}
			if(DBUtil.oraAlertLogHistoryQry.equals(query) || (DBUtil.oraAlertLogHistoryQryFor12CAndAbove.equals(query))){
				isAlertLogHistoryQuery=true;
				// am.oracle.ignorealerts is a semicolon-separated list of text fragments. For
				// example, "ORA-1;ORA-2" appends two NOT LIKE clauses, bound to "%ORA-1%" and
				// "%ORA-2%".
				String values = DBUtil.getServerConfigValue("am.oracle.ignorealerts");	
				if(values!=null && values.length()>0) {
					List<String> inputTypeList = Arrays.asList(values.split(";"));
					for(String errorToIgnore : inputTypeList){
						query += " AND MESSAGE_TEXT NOT LIKE ?";
						errorsToIgnoreList.add("%" + errorToIgnore + "%");
					}
				}
				AMLog.debug("Oracle query for Alert Log history is " + query + " for resource ID : " + resourceid);
			}
			ps = connection.prepareStatement(query);
			index = 1;
			// Binding order matches the text built above: the interval fills placeholder 1, then
			// each ignore pattern fills 2, 3 and so on. The base alert log query must therefore
			// have exactly one placeholder.
			if(isAlertLogHistoryQuery) {
				ps.setInt(index++, DBUtil.getOracleAlertLogHistoryInterval());
			}
			for(int i = 0; i < errorsToIgnoreList.size(); i++) {
				ps.setString(index++, errorsToIgnoreList.get(i));
			}
			rs = ps.executeQuery() ;
			ResultSetMetaData rsmd = rs.getMetaData();
			int numberOfColumns = rsmd.getColumnCount();
			Map<String, String> row;
			// The header row goes in before any data, so callers always see it as element 0, even
			// when the query returns no rows.
			row = new HashMap<String, String>();
			for (int i = 1; i <= numberOfColumns; i++) {
				String columnName = rsmd.getColumnName(i);
				row.put(Integer.toString(i), FormatUtil.getString(columnName));
			}
			results.add(row);
			while (rs.next()) {
				row = new HashMap<String, String>();
				for (int i = 1; i <= numberOfColumns; i++) {
					String columnName = rsmd.getColumnName(i);
					String val = rs.getString(i);
					// SQL NULL and the literal text "null" are both shown as "-".
					if(val==null||val.equals("null")){
						row.put(Integer.toString(i), "-");
					}else {
						//Replace ","  with ";" to keep the CSV format intact.
						if(!columnName.equals("MESSAGE_TEXT")) {
							row.put(Integer.toString(i), val);
						}
						else {
							row.put(Integer.toString(i), val.replace(",", ";"));
						}
					}
				}
				results.add(row);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			String error = ex.getMessage();
			boolean isPermissionError = isPermissionError(error);
			// Permission failures on the two history queries get a localized message naming the
			// view the monitor user needs. The alert log view name depends on the version that was
			// detected.
			if(isPermissionError && isAlertLogHistoryQuery) {
				String tableName = "v$appman_alertlog_ext";
				if(DBMajVersion>=12){
					tableName = "V$DIAG_ALERT_EXT";
				}
				errorMap.put("error", FormatUtil.getString("am.webclient.oracle.views.nopermission.plaintext", 
						new Object [] {FormatUtil.getString("am.webclient.oracle.alertlog.table.history.heading"), tableName}));
			} else if (isPermissionError && isAllJobsHistoryQuery){
				errorMap.put("error", FormatUtil.getString("am.webclient.oracle.views.nopermission.plaintext", 
						new Object [] {FormatUtil.getString("am.webclient.oracle.backUPJobs.table.history.heading"), "V$RMAN_BACKUP_JOB_DETAILS"}));
			} else if(isAlertLogHistoryQuery || isAllJobsHistoryQuery){
				String heading = FormatUtil.getString(isAlertLogHistoryQuery ? "am.webclient.oracle.alertlog.table.history.heading" : "am.webclient.oracle.backUPJobs.table.history.heading");
				errorMap.put("error", FormatUtil.getString("am.webclient.oracle.query.failed.plaintext", new Object[] {heading,(error == null ?
						ex.toString() : error)}));
			} else {
				errorMap.put("error", (error == null ?
						ex.toString() : error));
			}
			results.add(errorMap);
		}finally{
			try{
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
				if (connection != null) {
					connection.close();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return results;
	}

	/**
	 * Only JSON output is produced; when isJsonFormat is false the method returns an empty string.
	 * The input map must hold "response-code", "uri" and a "result" list of string maps. Any
	 * failure is logged and also yields an empty string.
	 */
	public static String getOutputAsString(HashMap results, boolean isJsonFormat) throws Exception{
		String toReturn= "";
		try{
			String responseCode = (String) results.get("response-code");
			String uri = (String) results.get("uri");
			ArrayList<HashMap < String, String > > result = (ArrayList<HashMap < String, String >> ) results.get("result");

			// A way to return data as JSON formatted String
			if( isJsonFormat ) {
				JSONObject jsonOutput = new JSONObject();
				JSONObject jsonResponse = new JSONObject();
				JSONArray jsonResultArray = new JSONArray();
				try{
					for( int i=0; i<result.size(); i++) {
						jsonResultArray.put(new JSONObject(result.get(i)));
					}
				}
				catch(Exception e){
					AMLog.debug("OracleUtil: getOutputAsString() : Error in generating JSON string from SQL result");
					// On a conversion error the result array is replaced by a single message
					// object, and the code becomes "40xx".
					responseCode = "40xx";
					jsonResultArray = new JSONArray();
					jsonResultArray.put(new JSONObject().put("message", FormatUtil.getString("Error in generating JSON Feed!")));
					e.printStackTrace();
				}
				jsonResponse.put("uri", uri);
				jsonResponse.put("result", jsonResultArray);
				jsonOutput.put("response-code", responseCode);
				jsonOutput.put("response", jsonResponse);
				toReturn = jsonOutput.toString();
			}
		}
		catch(Exception e){
			AMLog.debug("OracleUtil : getOutputAsString() : Unable to generate outstring in Managed server due to Error: "+e.getMessage());
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * Rows are returned only when response-code is 4000. A missing or non-numeric code, such as
	 * "40xx", reads as 0 through optInt and yields an empty list. Values are read with getString,
	 * so every field must be a JSON string.
	 */
	public static List<Map<String, String>> getSqlOutputFromJson(String masResult) throws Exception {
		List<Map<String, String>> list = new ArrayList<>();
		if (masResult == null) return list;
		JSONObject jsObj = null;
		try {
			jsObj = new JSONObject(masResult);
		} catch (JSONException jse) {
			AMLog.debug("OracleUtil :: getSqlOutputFromJson() : Error converting JSON object :" + jse.getMessage());
			jse.printStackTrace();
		}
		if (jsObj == null) return list;
		JSONArray jarray = jsObj.getJSONObject("response").getJSONArray("result");
		int responseCode = jsObj.optInt("response-code");
		AMLog.debug("OracleUtil :: getSqlOutputFromJson() RESPONSE CODE :" + responseCode);
		if (responseCode == 4000) {
			for (int j = 0; j < jarray.length(); j++) {
				JSONObject record = jarray.getJSONObject(j);
				Iterator < ? > itr = record.keys();
				HashMap < String, String > map = new HashMap < > ();
				while (itr.hasNext()) {
					String key = (String) itr.next();
					String value = record.getString(key);
					map.put(key, value);
				}
				list.add(map);
			}
		}
		return list;
	}
	
	

	/**
	 * Counts distinct OraclePDB monitors two mapping levels below the given resource: a PDB's
	 * parent must itself be a child of resourceID. Returns -1 when the query fails or returns no
	 * row.
	 */
	public int getPDBCount(long resourceID) {
		PreparedStatement ps =null;
		ResultSet rs = null;
		int pdbCnt = -1;
		try {
			String query ="SELECT count(distinct MO.RESOURCEID) as PDBCount  FROM AM_ManagedObject MO JOIN AM_PARENTCHILDMAPPER PC ON MO.RESOURCEID=PC.CHILDID JOIN AM_PARENTCHILDMAPPER PC1 ON PC.PARENTID=PC1.CHILDID WHERE MO.TYPE='OraclePDB' AND PC1.PARENTID=?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, resourceID);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				pdbCnt = rs.getInt("PDBCount");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return pdbCnt;
	}

}
