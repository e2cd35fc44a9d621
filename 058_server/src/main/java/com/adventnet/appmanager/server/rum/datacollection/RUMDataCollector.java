/*
 * Turns the raw real-user-monitoring rows stored for one monitor into a single DOM result rooted
 * at a "DC" element, then serializes it into the string that callMain returns. callMain parses the
 * monitor properties and makes sure the monitor is mapped to an agent. It then calls the
 * collectors in a fixed order, and each one adds scalar attributes or a TABULAR child to the
 * shared root. Every TABULAR table starts with a Row of column names, and each following Row holds
 * values in the same order. Each collector catches its own exceptions, so one failed query only
 * leaves out its own attributes or table. After collecting, callMain deletes the raw rows of the
 * current insert time. CheckAuthentication is a separate check of the agent and the Apdex
 * threshold.
 */
package com.adventnet.appmanager.server.rum.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MathUtil;
import com.calvodex.appmanager.util.RUMUtil;
import com.calvodex.eum.util.Util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Its two overridden methods are the entry points of CustomDCInf: callMain builds the result
 * string for one collection run, and CheckAuthentication validates a monitor's settings before
 * collection.
 */
public class RUMDataCollector implements CustomDCInf {

	@Override
	public String callMain(Properties properties) {
		
		Element rootNode = null;
		Document doc = null;
		// Both start at -1 and are overwritten by the parse step before any query uses them.
		long resourceID=-1, insertTime=-1;
		String finaldata=null;
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			// An empty in-memory DOM is built first, because every collector writes into this
			// document and its "DC" root.
			doc = docBuilder.newDocument();
			rootNode = doc.createElement("DC");
			doc.appendChild(rootNode);
		}catch(Exception e) {
			AMLog.debug("RUMDataCollector | Error while initializing root node");
			e.printStackTrace();
			return null;
		}
		// Timing starts after DOM setup, so script_responsetime covers the mapping check, every
		// query and the cleanup deletes.
		long startTime = System.currentTimeMillis();
		AMLog.debug("RUMDataCollector | Starting data collection for monitor: "+properties);
		
		try {
			// A missing property gives Long.parseLong a null, which throws NumberFormatException;
			// the catch below turns that into a null result.
			resourceID = Long.parseLong(properties.getProperty("resourceid"));
			insertTime =  Long.parseLong(properties.getProperty("insertTime"));
			// The agent mapping is ensured before any data is read, so a monitor gets its agent
			// recorded even if every later collector fails.
			checkAndInsertMapping(resourceID, Long.parseLong(properties.getProperty("agentId")));
		}catch(Exception e) {
			AMLog.debug("RUMDataCollector | Exception occurred while parsing resourceID & insertTime");
			e.printStackTrace();
			return null;
		}
		// This parse is outside the try blocks, so a missing or non-numeric apdexThreshold makes
		// NumberFormatException propagate out of callMain instead of returning null.
		long apdexThreshold = Long.parseLong(properties.getProperty("apdexThreshold"));
		// The key is used only by getScalarMetrics, to add this run's page-view count to the
		// monitor's counter.
		String monitorAPIKey = properties.getProperty("RUMKey");
		
		// The order of these calls fixes the order of the TABULAR children under the root. All of
		// them must run before cleanupRawDataTables, because they read the same raw rows it
		// deletes.
		getScalarMetrics(rootNode, resourceID, apdexThreshold, monitorAPIKey);
		getGeographicData(rootNode,doc, resourceID, apdexThreshold);
		getISPData(rootNode, doc, resourceID);
		getBrowserData(rootNode, doc, resourceID, apdexThreshold);
		getDeviceData(rootNode, doc, resourceID, apdexThreshold);
		getUserSessionData(rootNode, doc, resourceID, apdexThreshold);
		getTransactionData(rootNode, doc, resourceID);
		getResourceData(rootNode, doc, resourceID);
		getAjaxCallData(rootNode, doc, resourceID);
		getJSErrors(rootNode, doc, resourceID);
		// The collectors read every row of the monitor whatever its insert time, while the cleanup
		// that follows deletes only the rows whose INSERTTIME equals this run's insertTime.
		getDeviceMetrics(rootNode, doc, resourceID);
		// Deleting raw data tables for that particular insert time
		cleanupRawDataTables(resourceID,insertTime);
		
		// The availability attribute is set to "0" unconditionally, even when some collectors
		// logged errors and left their parts empty.
		rootNode.setAttribute("script_availability", "0");
		// Elapsed milliseconds since startTime, for example a start of 1000 and a current time of
		// 1450 give "450".
		rootNode.setAttribute("script_responsetime", String.valueOf((System.currentTimeMillis()-startTime)));
		
		// Util.getReponseInMap flattens the whole document into a new map, and AgentUtil renders
		// that map into the returned string.
		finaldata = AgentUtil.getInstance().getResultString(Util.getReponseInMap(doc, new HashMap<>()));
		AMLog.info("RUMDataCollector | CONF Data: \n"+finaldata);
		return finaldata;
	}
	
	/**
	 * Synchronized on this collector instance, so only calls through the same instance are
	 * serialized. When RUMUtil reports no agent for the monitor, the agentId from the properties
	 * is written into the rumAgent argument column and then registered with RUMUtil. Exceptions
	 * are logged and swallowed, so callMain goes on collecting even if the mapping fails.
	 */
	private synchronized void checkAndInsertMapping(long resourceId, long agentId) {
		PreparedStatement ps = null;
		try {
			// The column name is wrapped in RUMUtil.sc on both sides when the update statement is
			// built.
			String sc = RUMUtil.sc;
			if(!RUMUtil.checkIfAgentMapped(resourceId)) {
				AMLog.debug("RUMDataCollector :: checkAndInsertMapping() :: Monitor without mapping :: "+resourceId+" :: Going to update the mapping with Agent :: "+agentId);
				// The table name is formed from the RUM type id, so the update targets that
				// monitor type's argument table, matched by RESOURCEID.
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_"+RUMUtil.getRUMTypeId()+" SET "+sc+"rumAgent"+sc+"=? WHERE RESOURCEID=?");
				ps.setLong(1, agentId);
				ps.setLong(2, resourceId);
				// The database row is updated first and the RUMUtil mapping second, so the mapping
				// is registered only after the update statement returns without throwing.
				AMConnectionPool.executeUpdateStmt(ps);
				AMLog.debug("RUMDataCollector :: checkAndInsertMapping() :: Monitor without mapping :: "+resourceId+" :: Mapping updated with Agent :: "+agentId);
				RUMUtil.mapMonitorToAgent((int)resourceId, String.valueOf(agentId));
			}
			
		}catch(Exception ex) {
			AMLog.debug("RUMDataCollector :: checkAndInsertMapping() :: Exception while checking mapping :: "+ex.getMessage());
			ex.printStackTrace();
		}finally {
			// ps stays null when the monitor was already mapped, and this close call is reached in
			// that case too.
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Runs five queries in sequence over one ResultSet variable. Each set is closed before the
	 * variable is reassigned, and the finally closes the last one. An exception in any query skips
	 * all later ones, but attributes already set on the root stay. Averages are read back with
	 * getLong, so each attribute is written as a whole number.
	 */
	private void getScalarMetrics(Element rootNode, long resourceID, long apdexThreshold, String monitorAPIKey) {
		ResultSet set = null;
		try {
			// An aggregate without GROUP BY returns exactly one row even when the monitor has no
			// raw rows. COUNT is then 0, and each AVG is SQL NULL, which getLong reads as 0, so
			// every timing attribute becomes "0".
			String query ="select COUNT(*) AS COUNT, AVG(PAGESIZE) AS PAGESIZE ," +
					"AVG(RESPTIME) AS RESPTIME,AVG(REDIRECTIONTIME) AS REDIRECTIONTIME," +
					"AVG(DNSTIME) AS DNSTIME,AVG(CONNECTIONTIME) AS CONNECTIONTIME," +
					"AVG(SERVERTIME) AS SERVERTIME,AVG(FIRSTBYTETIME) AS FIRSTBYTETIME," +
					"AVG(DOCUMENTDOWNLOADTIME) AS DOCUMENTDOWNLOADTIME," +
					"AVG(DOCUMENTRENDERINGTIME) AS DOCUMENTRENDERINGTIME,AVG(PAGERENDERINGTIME) AS PAGERENDERINGTIME " +
					"FROM AM_RUM_TRANSACTION_DATA_RAW WHERE RESOURCEID="+resourceID;
			set = AMConnectionPool.executeQueryStmt(query);
			// pageViews is kept outside the first block because it is the divisor of the Apdex
			// score computed four queries later.
			long pageViews = 0;
			if(set.next()) {
				pageViews = set.getLong("COUNT");
				rootNode.setAttribute("PAGEVIEWS", String.valueOf(pageViews));
				rootNode.setAttribute("RESPTIME", String.valueOf(set.getLong("RESPTIME")));
				rootNode.setAttribute("REDIRECTIONTIME",  String.valueOf(set.getLong("REDIRECTIONTIME")) );
				rootNode.setAttribute("DNSTIME",  String.valueOf(set.getLong("DNSTIME")));
				rootNode.setAttribute("CONNECTIONTIME",  String.valueOf(set.getLong("CONNECTIONTIME")) );
				rootNode.setAttribute("SERVERTIME",  String.valueOf(set.getLong("SERVERTIME")));
				rootNode.setAttribute("FIRSTBYTETIME",  String.valueOf(set.getLong("FIRSTBYTETIME")) );
				rootNode.setAttribute("DOCUMENTDOWNLOADTIME",  String.valueOf(set.getLong("DOCUMENTDOWNLOADTIME")));
				rootNode.setAttribute("DOCUMENTRENDERINGTIME",  String.valueOf(set.getLong("DOCUMENTRENDERINGTIME")));
				rootNode.setAttribute("PAGERENDERINGTIME",  String.valueOf(set.getLong("PAGERENDERINGTIME")));
			}
			// Updating the monitor page views count
			if(pageViews>0) {
				RUMUtil.updateMonitorPageViews(monitorAPIKey,pageViews);
			}
			// Closing resultset as set obj is reused
			AMConnectionPool.closeResultSet(set);
		
			// One row per user, each holding that user's page count; the loop sums them and counts
			// the users.
			query ="select COUNT(*) AS COUNT from AM_RUM_TRANSACTION_DATA_RAW " +
					"WHERE RESOURCEID="+resourceID+" GROUP BY USERID";
			set = AMConnectionPool.executeQueryStmt(query);
			long totalPages = 0;
			long userCount = 0;
			while(set.next()) {
				totalPages += set.getLong("COUNT");
				userCount++;
			}
			if(userCount>0) {
				// Integer division: users with 3, 4 and 4 pages give 11 / 3 = 3. The userCount
				// guard avoids dividing by zero when there are no rows.
				rootNode.setAttribute("AVGPAGESNAVIGATED",  String.valueOf(totalPages/userCount));
			}
			// Closing resultset as set obj is reused
			AMConnectionPool.closeResultSet(set);
			
			// For each user, the span runs from their earliest session start to their latest
			// collection time; the spans are summed as a float and averaged.
			query ="select MIN(SESSIONSTARTTIME) AS STARTTIME," +
					"MAX(DATACOLLECTIONTIME) AS DATACOLLECTIONTIME " +
					"FROM AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" GROUP BY USERID";
			set = AMConnectionPool.executeQueryStmt(query);
			float totalViewTime = 0;
			int setSize = 0;
			while(set.next()) {
				totalViewTime += (set.getLong("DATACOLLECTIONTIME") - set.getLong("STARTTIME"));
				setSize+=1;
			}
			if(setSize>0 && totalViewTime>0) {
				// For example, spans of 3000 and 5000 give 8000 / 2 = 4000.0. The attribute is
				// left out when there are no users or the summed span is not positive.
				rootNode.setAttribute("AVGVIEWINGTIME",  String.valueOf(totalViewTime/setSize));
			}
			// Closing resultset as set obj is reused
			AMConnectionPool.closeResultSet(set);
			
			// The Apdex bands are satisfied up to T, tolerating above T up to 4T, and frustrated
			// above 4T. With T = 500 that gives up to 500, 501 to 2000, and above 2000. T comes
			// straight from the apdexThreshold property.
			query ="select COUNT(CASE WHEN RESPTIME <= "+apdexThreshold+" THEN 1 END) AS SATISFIED_USER_COUNT,"
					+ "COUNT(CASE WHEN RESPTIME > "+apdexThreshold+" AND RESPTIME <= "+(apdexThreshold*4)+" THEN 1 END) AS TOLERATING_USER_COUNT,"
					+ "COUNT(CASE WHEN RESPTIME > "+(apdexThreshold*4)+" THEN 1 END) AS FRUSTRATED_USER_COUNT "
					+ "from AM_RUM_TRANSACTION_DATA_RAW WHERE RESOURCEID="+resourceID;
			set = AMConnectionPool.executeQueryStmt(query);
			// The score divides by pageViews from the first query, which counts the same rows of
			// the same table. With 6 satisfied, 2 tolerating and 2 frustrated out of 10 views the
			// score is (6 + 1) / 10 = 0.7. The pageViews check skips the division on an empty run.
			if(set.next() && pageViews>0) {
				long satisfiedUserCount = set.getLong("SATISFIED_USER_COUNT");
				long toleratingUserCount = set.getLong("TOLERATING_USER_COUNT");
				long frustratedUserCount = set.getLong("FRUSTRATED_USER_COUNT");
				// Calculate APDEX using page views and satisfied and tolerating user count
				double apdexScore = (satisfiedUserCount + (toleratingUserCount/2.0))/pageViews;
				// MathUtil.getFloatasString formats the double's string form before it is stored
				// as the attribute.
				rootNode.setAttribute("APDEXSCORE",MathUtil.getFloatasString(String.valueOf(apdexScore)));
				rootNode.setAttribute("SATISFIEDUSERCOUNT",  String.valueOf(satisfiedUserCount));
				rootNode.setAttribute("TOLERATINGUSERCOUNT",  String.valueOf(toleratingUserCount));
				rootNode.setAttribute("FRUSTRATEDUSERCOUNT",  String.valueOf(frustratedUserCount));
			}
			// Closing resultset as set obj is reused
			AMConnectionPool.closeResultSet(set);
			
			// All error-trace rows of the monitor are counted, with no filter on insert time or
			// user.
			query ="select COUNT(*) AS COUNT from AM_RUM_ERRORTRACE_DATA WHERE RESOURCEID="+resourceID;
			set = AMConnectionPool.executeQueryStmt(query);
			if(set.next()) {
				rootNode.setAttribute("ERRORCOUNT",  String.valueOf(set.getLong("COUNT")));
			}
		}catch(Exception e) {
			AMLog.debug("RUMDataCollector | Error while getting scalar attributes. Error="+e.getMessage());
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(set);
		}
	}
	
	/**
	 * Builds two tables: TRANSACTION, with one row of averages per transaction name, and
	 * TRANSACTION AJAX CALL, with one row per Ajax call inside each transaction. For every
	 * transaction row a prepared query fetches that transaction's Ajax calls. Both tables are
	 * appended after the try, so they are present even when a query fails, possibly holding only
	 * their header rows.
	 */
	private void getTransactionData(Element rootNode, Document doc, long resourceID) {
		
		Element transaction = doc.createElement("TABULAR");
		transaction.setAttribute("tableName", "TRANSACTION");
		Element transactionRow = doc.createElement("Row");
		// Header order defines the column order; the value rows below add PAGERENDERINGTIME before
		// DOCUMENTRENDERINGTIME and end with RESPTIME, matching this header.
		Util.addRowElement(doc, transactionRow, "TRANSACTIONNAME");
		Util.addRowElement(doc, transactionRow, "COUNT");
		Util.addRowElement(doc, transactionRow, "PAGESIZE");
		Util.addRowElement(doc, transactionRow, "REDIRECTIONTIME");
		Util.addRowElement(doc, transactionRow, "DNSTIME");
		Util.addRowElement(doc, transactionRow, "CONNECTIONTIME");
		Util.addRowElement(doc, transactionRow, "SERVERTIME");
		Util.addRowElement(doc, transactionRow, "FIRSTBYTETIME");
		Util.addRowElement(doc, transactionRow, "DOCUMENTDOWNLOADTIME");
		Util.addRowElement(doc, transactionRow, "PAGERENDERINGTIME");
		Util.addRowElement(doc, transactionRow, "DOCUMENTRENDERINGTIME");
		Util.addRowElement(doc, transactionRow, "RESPTIME");
		transaction.appendChild(transactionRow);
		
		Element ajaxCall = doc.createElement("TABULAR");
		ajaxCall.setAttribute("tableName", "TRANSACTION AJAX CALL");
		// The Ajax header has nine columns; the last one holds 1xx and 3xx codes added together.
		Element ajaxCallRow = doc.createElement("Row");
		Util.addRowElement(doc, ajaxCallRow, "TRANSACTIONNAME");
		Util.addRowElement(doc, ajaxCallRow, "AJAXCALL");
		Util.addRowElement(doc, ajaxCallRow, "TRANSACTIONNAME_AJAXCALL");
		Util.addRowElement(doc, ajaxCallRow, "RESPTIME");
		Util.addRowElement(doc, ajaxCallRow, "COUNT");
		Util.addRowElement(doc, ajaxCallRow, "RESPONSECODE2XX");
		Util.addRowElement(doc, ajaxCallRow, "RESPONSECODE4XX");
		Util.addRowElement(doc, ajaxCallRow, "RESPONSECODE5XX");
		Util.addRowElement(doc, ajaxCallRow, "RESPONSECODEOTHERS");
		ajaxCall.appendChild(ajaxCallRow);
		
		ResultSet set =null;
		try {
			String query ="select TRANSACTIONNAME, COUNT(*) AS COUNT, AVG(PAGESIZE) AS PAGESIZE ," +
					"AVG(RESPTIME) AS RESPTIME,AVG(REDIRECTIONTIME) AS REDIRECTIONTIME," +
					"AVG(DNSTIME) AS DNSTIME,AVG(CONNECTIONTIME) AS CONNECTIONTIME," +
					"AVG(SERVERTIME) AS SERVERTIME,AVG(FIRSTBYTETIME) AS FIRSTBYTETIME," +
					"AVG(DOCUMENTDOWNLOADTIME) AS DOCUMENTDOWNLOADTIME," +
					"AVG(DOCUMENTRENDERINGTIME) AS DOCUMENTRENDERINGTIME,AVG(PAGERENDERINGTIME) AS PAGERENDERINGTIME " +
					"FROM AM_RUM_TRANSACTION_DATA_RAW WHERE RESOURCEID="+resourceID+" GROUP BY TRANSACTIONNAME";
			set = AMConnectionPool.executeQueryStmt(query);
			while(set.next()) {
				transactionRow = doc.createElement("Row");
				String transactionName = set.getString("TRANSACTIONNAME");
				// The name is added first and kept in transactionName, because the Ajax query and
				// the Ajax rows below reuse it.
				Util.addRowElement(doc, transactionRow, transactionName);
				Util.addRowElement(doc, transactionRow, String.valueOf(set.getLong("COUNT")));
				Util.addRowElement(doc, transactionRow, String.valueOf(set.getLong("PAGESIZE")));
				Util.addRowElement(doc, transactionRow, String.valueOf(set.getLong("REDIRECTIONTIME")));
				Util.addRowElement(doc, transactionRow, String.valueOf(set.getLong("DNSTIME")));
				Util.addRowElement(doc, transactionRow, String.valueOf(set.getLong("CONNECTIONTIME")));
				Util.addRowElement(doc, transactionRow, String.valueOf(set.getLong("SERVERTIME")));
				Util.addRowElement(doc, transactionRow, String.valueOf(set.getLong("FIRSTBYTETIME")));
				Util.addRowElement(doc, transactionRow, String.valueOf(set.getLong("DOCUMENTDOWNLOADTIME")));
				Util.addRowElement(doc, transactionRow, String.valueOf(set.getLong("PAGERENDERINGTIME")));
				Util.addRowElement(doc, transactionRow, String.valueOf(set.getLong("DOCUMENTRENDERINGTIME")));
				Util.addRowElement(doc, transactionRow, String.valueOf(set.getLong("RESPTIME")));
				transaction.appendChild(transactionRow);
				
				// Fetching and adding Ajax call data
				PreparedStatement ps = null;
				ResultSet ajaxSet = null;
				// This inner try belongs to one transaction, so a failed Ajax lookup is logged and
				// the loop moves on to the next transaction.
				try {
					// Rows are filtered to one transaction and monitor and grouped by Ajax call,
					// so each call yields one row with averaged time, a count and summed
					// status-code buckets.
					query = "select TRANSACTIONNAME, AVG(RESPTIME) AS RESPTIME,AJAXCALL, COUNT(*) AS COUNT, SUM(RESPONSECODE1xx) AS RESPONSECODE1XX,"
							+ "SUM(RESPONSECODE2xx) AS RESPONSECODE2XX,SUM(RESPONSECODE3xx) AS RESPONSECODE3XX, SUM(RESPONSECODE4xx) AS RESPONSECODE4XX, "
							+ "SUM(RESPONSECODE5xx) AS RESPONSECODE5XX from AM_RUM_AJACXALLS_DATA "
							+ "WHERE TRANSACTIONNAME=? AND RESOURCEID=? GROUP BY RESOURCEID,TRANSACTIONNAME,AJAXCALL";
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setString(1, transactionName);
					ps.setLong(2, resourceID);
					ajaxSet = AMConnectionPool.executeQuery(ps);
					while(ajaxSet.next()) {
						ajaxCallRow = doc.createElement("Row");
						Util.addRowElement(doc, ajaxCallRow, transactionName);
						Util.addRowElement(doc, ajaxCallRow, ajaxSet.getString("AJAXCALL"));
						// Composite key of transaction and call joined by a comma, for example
						// "/home,/api/cart".
						Util.addRowElement(doc, ajaxCallRow, transactionName+","+ajaxSet.getString("AJAXCALL"));
						Util.addRowElement(doc, ajaxCallRow, String.valueOf(ajaxSet.getLong("RESPTIME")));
						Util.addRowElement(doc, ajaxCallRow, String.valueOf(ajaxSet.getLong("COUNT")));
						Util.addRowElement(doc, ajaxCallRow, String.valueOf(ajaxSet.getLong("RESPONSECODE2XX")));
						Util.addRowElement(doc, ajaxCallRow, String.valueOf(ajaxSet.getLong("RESPONSECODE4XX")));
						Util.addRowElement(doc, ajaxCallRow, String.valueOf(ajaxSet.getLong("RESPONSECODE5XX")));
						// The 3xx and 1xx sums are merged into the "others" column, for example 4
						// redirects and 1 informational response give "5".
						Util.addRowElement(doc, ajaxCallRow, String.valueOf((ajaxSet.getLong("RESPONSECODE3XX")+ajaxSet.getLong("RESPONSECODE1XX"))));
						ajaxCall.appendChild(ajaxCallRow);
					}
				}catch(Exception ex) {
					AMLog.debug("RUMDataCollector | Error while getting transaction ajax call data. Error="+ex.getMessage());
					ex.printStackTrace();
				}finally {
					// The statement and its result set are closed on every iteration, so each
					// transaction gets its own statement.
					AMConnectionPool.closeResultSetandPrepStmt(ajaxSet, ps);
				}
			}
		}catch(Exception e) {
			AMLog.debug("RUMDataCollector | Error while getting transaction data. Error="+e.getMessage());
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(set);
		}
		// Appended outside the try, unlike most collectors, so these two tables exist even when
		// the outer query throws.
		rootNode.appendChild(transaction);
		rootNode.appendChild(ajaxCall);
	}

	/**
	 * Builds COUNTRYSUMMARY with one row per country and country code, holding the average
	 * response time, the page views, the Apdex score and the error count of the users seen in that
	 * country. The table is appended only when the outer loop finishes, so an exception there
	 * leaves out the whole table. A failure in one country's error lookup only zeroes that
	 * country's error count.
	 */
	private void getGeographicData(Element rootNode, Document doc, long resourceID, long apdexThreshold) {
		ResultSet set = null;
		Element countrySummary = doc.createElement("TABULAR");
		countrySummary.setAttribute("tableName", "COUNTRYSUMMARY");
		Element countrySummaryRow = doc.createElement("Row");
		Util.addRowElement(doc, countrySummaryRow, "RESPTIME");
		Util.addRowElement(doc, countrySummaryRow, "PAGEVIEWS");
		Util.addRowElement(doc, countrySummaryRow, "APDEXSCORE");
		Util.addRowElement(doc, countrySummaryRow, "COUNTRY");
		Util.addRowElement(doc, countrySummaryRow, "COUNTRYCODE");
		Util.addRowElement(doc, countrySummaryRow, "ERRORCOUNT");
		countrySummary.appendChild(countrySummaryRow);
		try {
			long count = 0L;
			// Satisfied and tolerating counts use the same bands as the scalar Apdex, but here
			// they are counted over session rows grouped by country.
			String query ="select COUNT(*) AS COUNT, AVG(RESPTIME) AS RESPTIME, COUNTRY, COUNTRYCODE," +
					"COUNT(CASE WHEN RESPTIME <= "+apdexThreshold+" THEN 1 END) AS SATISFIED_USER_COUNT," +
					"COUNT(CASE WHEN RESPTIME > "+apdexThreshold+" AND RESPTIME <= "+(apdexThreshold*4)+" THEN 1 END) AS TOLERATING_USER_COUNT " +
					"from AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" GROUP BY COUNTRY,COUNTRYCODE";
			set = AMConnectionPool.executeQueryStmt(query);
			while(set.next()) {
				countrySummaryRow = doc.createElement("Row");
				count = set.getLong("COUNT");
				Util.addRowElement(doc, countrySummaryRow, String.valueOf(set.getLong("RESPTIME")));
				Util.addRowElement(doc, countrySummaryRow, String.valueOf(count));
				// The guard keeps the Apdex division from dividing by zero; a row is appended only
				// inside this branch.
				if(count>0) {
					long satisfiedUserCount = set.getLong("SATISFIED_USER_COUNT");
					long toleratingUserCount = set.getLong("TOLERATING_USER_COUNT");
					// For example, 8 satisfied and 4 tolerating out of 16 rows give (8 + 2) / 16 =
					// 0.625.
					double apdexScore = (satisfiedUserCount + (toleratingUserCount/2.0))/count;
					Util.addRowElement(doc, countrySummaryRow, MathUtil.getFloatasString(String.valueOf(apdexScore)));
					Util.addRowElement(doc, countrySummaryRow, set.getString("COUNTRY"));
					Util.addRowElement(doc, countrySummaryRow, set.getString("COUNTRYCODE"));
					long errorCount = 0;
					ResultSet errorSet = null;
					PreparedStatement ps = null;
					try {
						// Errors are counted for every user who had a session row in this country,
						// so a user seen in two countries adds their errors to both.
						query="SELECT COUNT(ERRORTYPE) AS ERRORCOUNT FROM AM_RUM_ERRORTRACE_DATA WHERE RESOURCEID=? AND USERID "
								+ "IN (SELECT USERID FROM AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID=? AND COUNTRY=?)";
						ps = AMConnectionPool.getPreparedStatement(query);
						ps.setLong(1, resourceID);
						ps.setLong(2, resourceID);
						ps.setString(3, set.getString("COUNTRY"));
						errorSet = AMConnectionPool.executeQuery(ps);
						if(errorSet.next()) {
							errorCount = errorSet.getLong("ERRORCOUNT");
						}
					}catch(Exception ex) {
						AMLog.debug("RUMDataCollector | Error while getting country error count. Error="+ex.getMessage());
						ex.printStackTrace();
						// The count is reset to 0 so the row still gets its last column and stays
						// aligned with the header.
						errorCount = 0;
					}finally {
						AMConnectionPool.closeResultSetandPrepStmt(errorSet, ps);
					}
					// The error count is the sixth and last value, after COUNTRYCODE, matching the
					// header order.
					Util.addRowElement(doc, countrySummaryRow, String.valueOf(errorCount));
					countrySummary.appendChild(countrySummaryRow);
				}
			}
			rootNode.appendChild(countrySummary);
		}catch(Exception e) {
			AMLog.debug("RUMDataCollector | Error while getting geographical data. Error="+e.getMessage());
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(set);
		}
	}
	
	
	/**
	 * Builds ISPSUMMARY with one row per ISP from session rows: average response time, row count
	 * and ISP name, in header order. The table is appended only if the loop finishes without an
	 * exception.
	 */
	private void getISPData(Element rootNode, Document doc, long resourceID) {
		ResultSet set = null;
		Element ispSummary = doc.createElement("TABULAR");
		ispSummary.setAttribute("tableName", "ISPSUMMARY");
		Element ispSummaryRow = doc.createElement("Row");
		Util.addRowElement(doc, ispSummaryRow, "RESPTIME");
		Util.addRowElement(doc, ispSummaryRow, "COUNT");
		Util.addRowElement(doc, ispSummaryRow, "ISP");
		ispSummary.appendChild(ispSummaryRow);
		try {
			String query ="select ISP,AVG(RESPTIME) AS RESPTIME,COUNT(*) AS COUNT " +
							"from AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" GROUP BY ISP";
			set = AMConnectionPool.executeQueryStmt(query);
			while(set.next()) {
				ispSummaryRow = doc.createElement("Row");
				Util.addRowElement(doc, ispSummaryRow, String.valueOf(set.getLong("RESPTIME")));
				Util.addRowElement(doc, ispSummaryRow, String.valueOf(set.getLong("COUNT")));
				Util.addRowElement(doc, ispSummaryRow, set.getString("ISP"));
				ispSummary.appendChild(ispSummaryRow);
			}
			rootNode.appendChild(ispSummary);
		}catch(Exception e) {
			AMLog.debug("RUMDataCollector | Error while getting ISP data. Error="+e.getMessage());
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(set);
		}
	}
	
	/**
	 * Builds two tables from session rows: BROWSERVERSIONSUMMARY, grouped by browser and version,
	 * and BROWSERSUMMARY, grouped by browser alone. The version table is appended before the
	 * second query runs, so it survives a failure in that query.
	 */
	private void getBrowserData(Element rootNode, Document doc, long resourceID, long apdexThreshold) {
		ResultSet setBrowserVersion = null;
		ResultSet set =null;
		Element browserVersionSummary = doc.createElement("TABULAR");
		browserVersionSummary.setAttribute("tableName", "BROWSERVERSIONSUMMARY");
		Element browserVersionSummaryRow = doc.createElement("Row");
		Util.addRowElement(doc, browserVersionSummaryRow, "RESPTIME");
		Util.addRowElement(doc, browserVersionSummaryRow, "COUNT");
		Util.addRowElement(doc, browserVersionSummaryRow, "BROWSER");
		Util.addRowElement(doc, browserVersionSummaryRow, "BROWSERVERSION");
		browserVersionSummary.appendChild(browserVersionSummaryRow);
		Element browserSummary = doc.createElement("TABULAR");
		browserSummary.setAttribute("tableName", "BROWSERSUMMARY");
		Element browserSummaryRow = doc.createElement("Row");
		Util.addRowElement(doc, browserSummaryRow, "RESPTIME");
		Util.addRowElement(doc, browserSummaryRow, "COUNT");
		Util.addRowElement(doc, browserSummaryRow, "BROWSER");
		browserSummary.appendChild(browserSummaryRow);
		try {
			String browserVersionQuery ="SELECT COUNT(*) AS COUNT, AVG(RESPTIME) AS RESPTIME, BROWSER, BROWSERVERSION " +
							"FROM AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" GROUP BY BROWSER,BROWSERVERSION";
			setBrowserVersion = AMConnectionPool.executeQueryStmt(browserVersionQuery);
			
			while(setBrowserVersion.next()) {
				browserVersionSummaryRow = doc.createElement("Row");
				Util.addRowElement(doc, browserVersionSummaryRow, String.valueOf(setBrowserVersion.getLong("RESPTIME")));
				Util.addRowElement(doc, browserVersionSummaryRow, String.valueOf(setBrowserVersion.getLong("COUNT")));
				String browser = setBrowserVersion.getString("BROWSER");
				String version = setBrowserVersion.getString("BROWSERVERSION");
				Util.addRowElement(doc, browserVersionSummaryRow,browser);
				// The fourth column joins browser and version with a space, so the same browser
				// name with versions 11 and 12 gives two distinct labels.
				Util.addRowElement(doc, browserVersionSummaryRow, browser+" "+version);
				browserVersionSummary.appendChild(browserVersionSummaryRow);
			}
			rootNode.appendChild(browserVersionSummary);
			
			String query ="select BROWSER,COUNT(*) AS COUNT, AVG(RESPTIME) AS RESPTIME " +
					"from AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" GROUP BY BROWSER";
			set = AMConnectionPool.executeQueryStmt(query);
			String browserName = "Others";
			while(set.next()) {
				browserSummaryRow = doc.createElement("Row");
				Util.addRowElement(doc, browserSummaryRow, String.valueOf(set.getLong("RESPTIME")));
				Util.addRowElement(doc, browserSummaryRow, String.valueOf(set.getLong("COUNT")));
				browserName = set.getString("BROWSER");
				Util.addRowElement(doc, browserSummaryRow, browserName);
				browserSummary.appendChild(browserSummaryRow);
			}
			rootNode.appendChild(browserSummary);
		}catch(Exception e) {
			AMLog.debug("RUMDataCollector | Error while getting browser data. Error="+e.getMessage());
			e.printStackTrace();
		}finally {
			// Both result sets are closed here, whichever query was reached.
			AMConnectionPool.closeResultSet(setBrowserVersion);
			AMConnectionPool.closeResultSet(set);
		}
	}
	
	/**
	 * Builds DEVICESUMMARY from session rows grouped by OS; the OS value fills the column headed
	 * DEVICE.
	 */
	private void getDeviceData(Element rootNode, Document doc, long resourceID, long apdexThreshold) {
		ResultSet set = null;
		
		Element deviceSummary = doc.createElement("TABULAR");
		deviceSummary.setAttribute("tableName", "DEVICESUMMARY");
		Element deviceSummaryRow = doc.createElement("Row");
		Util.addRowElement(doc, deviceSummaryRow, "RESPTIME");
		Util.addRowElement(doc, deviceSummaryRow, "COUNT");
		Util.addRowElement(doc, deviceSummaryRow, "DEVICE");
		deviceSummary.appendChild(deviceSummaryRow);
		try {
			String query ="select OS,COUNT(*) AS COUNT, AVG(RESPTIME) AS RESPTIME " +
					"from AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" GROUP BY OS";
			set = AMConnectionPool.executeQueryStmt(query);
			String os = "Others";
			while(set.next()) {
				deviceSummaryRow = doc.createElement("Row");
				Util.addRowElement(doc, deviceSummaryRow, String.valueOf(set.getLong("RESPTIME")));
				Util.addRowElement(doc, deviceSummaryRow, String.valueOf(set.getLong("COUNT")));
				os = set.getString("OS");
				Util.addRowElement(doc, deviceSummaryRow, os);
				deviceSummary.appendChild(deviceSummaryRow);
				// The append happens inside the loop. Appending a node that is already a child
				// moves it to the end, so the root still holds one DEVICESUMMARY. With no rows the
				// table is never appended.
				rootNode.appendChild(deviceSummary);
			}
		}catch(Exception e) {
			AMLog.debug("RUMDataCollector | Error while getting device data. Error="+e.getMessage());
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(set);
		}
	}
	
	
	/**
	 * Builds USERSESSION, with one row per distinct user and session start, and USERSESSION
	 * DETAILS, with one row per transaction in each such session. Sessions are read newest first
	 * and deduplicated. For each session a prepared query loads its transactions; their response
	 * times give the session's experience band, and their count gives pages navigated.
	 */
	private void getUserSessionData(Element rootNode, Document doc, long resourceID, long apdexThreshold) {
	
		Element userSession = doc.createElement("TABULAR");
		userSession.setAttribute("tableName", "USERSESSION");
		Element userSessionRow = doc.createElement("Row");
		Util.addRowElement(doc, userSessionRow, "SESSIONSTARTTIME");
		Util.addRowElement(doc, userSessionRow, "COUNTRY");
		Util.addRowElement(doc, userSessionRow, "DEVICE");
		Util.addRowElement(doc, userSessionRow, "BROWSER");
		Util.addRowElement(doc, userSessionRow, "BROWSERVERSION");
		Util.addRowElement(doc, userSessionRow, "USERID");
		Util.addRowElement(doc, userSessionRow, "USERID_SESSIONSTARTTIME");
		Util.addRowElement(doc, userSessionRow, "USEREXPERIENCE");
		Util.addRowElement(doc, userSessionRow, "PAGESNAVIGATED");
		Util.addRowElement(doc, userSessionRow, "VIEWINGTIME");
		userSession.appendChild(userSessionRow);
		
		Element userSessionDetails = doc.createElement("TABULAR");
		userSessionDetails.setAttribute("tableName", "USERSESSION DETAILS");
		Element userSessionDetailsRow = doc.createElement("Row");
		Util.addRowElement(doc, userSessionDetailsRow, "TRANSACTIONNAME");
		Util.addRowElement(doc, userSessionDetailsRow, "STARTTIME");
		Util.addRowElement(doc, userSessionDetailsRow, "REDIRECTIONTIME");
		Util.addRowElement(doc, userSessionDetailsRow, "DNSTIME");
		Util.addRowElement(doc, userSessionDetailsRow, "CONNECTIONTIME");
		Util.addRowElement(doc, userSessionDetailsRow, "SERVERTIME");
		Util.addRowElement(doc, userSessionDetailsRow, "FIRSTBYTETIME");
		Util.addRowElement(doc, userSessionDetailsRow, "DOCUMENTDOWNLOADTIME");
		Util.addRowElement(doc, userSessionDetailsRow, "PAGERENDERINGTIME");
		Util.addRowElement(doc, userSessionDetailsRow, "DOCUMENTRENDERINGTIME");
		Util.addRowElement(doc, userSessionDetailsRow, "RESPTIME");
		Util.addRowElement(doc, userSessionDetailsRow, "USERID");
		Util.addRowElement(doc, userSessionDetailsRow, "USERID_STARTTIME_TRANSACTIONNAME_INDEX");
		userSessionDetails.appendChild(userSessionDetailsRow);
		
		// Holds the "userId_startTime" keys already emitted; contains() is a linear scan over this
		// list.
		ArrayList<String> userIDStartTimeList = new ArrayList<String>();
		ResultSet set = null;
		try {
			String query ="select SESSIONSTARTTIME,COUNTRY,OS,BROWSER,BROWSERVERSION,USERID,DATACOLLECTIONTIME from " +
					"AM_RUM_USER_SESSION_DATA_RAW " +
						"WHERE RESOURCEID="+resourceID+" ORDER BY DATACOLLECTIONTIME DESC";
			set = AMConnectionPool.executeQueryStmt(query);
			// setSize and responseTime hold the detail-row count and the summed response time of
			// the current session; both are reset at the end of each iteration.
			int setSize = 0;
			long responseTime = 0;
			double avgResponseTime = -1;
			while(set.next()) {
				// Skipping duplicate entries for the same USERID and session start time
				String userId = set.getString("USERID");
				String sessionStartTime = String.valueOf(set.getLong("SESSIONSTARTTIME"));
				String userIdStartTime = userId+"_"+sessionStartTime;
				// A repeated key, for example a second "42_1000", is skipped, so neither its
				// session row nor its details are emitted twice.
				if(userIDStartTimeList.contains(userIdStartTime)) {
					continue;
				}else {
					userIDStartTimeList.add(userIdStartTime);
				}
				userSessionRow = doc.createElement("Row");
				Util.addRowElement(doc, userSessionRow, sessionStartTime);
				Util.addRowElement(doc, userSessionRow, set.getString("COUNTRY"));
				Util.addRowElement(doc, userSessionRow, set.getString("OS"));
				Util.addRowElement(doc, userSessionRow, set.getString("BROWSER"));
				Util.addRowElement(doc, userSessionRow, set.getString("BROWSERVERSION"));
				Util.addRowElement(doc, userSessionRow, userId);
				Util.addRowElement(doc, userSessionRow, userIdStartTime);
				PreparedStatement ps = null;
				ResultSet setDetails = null;
				try {
					query = "select USERID,TRANSACTIONNAME,SESSIONSTARTTIME,RESPTIME,REDIRECTIONTIME,DNSTIME,CONNECTIONTIME,SERVERTIME,FIRSTBYTETIME,DOCUMENTDOWNLOADTIME,"
							+ "DOCUMENTRENDERINGTIME,PAGERENDERINGTIME from AM_RUM_TRANSACTION_DATA_RAW "
							+ "WHERE USERID=? AND SESSIONSTARTTIME=? AND RESOURCEID=?";
					ps = AMConnectionPool.getPreparedStatement(query);
					// USERID is bound as a long here, while above it is read as a string for the
					// key; both reads come from the same column of the same row.
					ps.setLong(1, set.getLong("USERID"));
					ps.setLong(2, set.getLong("SESSIONSTARTTIME"));
					ps.setLong(3, resourceID);
					setDetails = AMConnectionPool.executeQuery(ps);
					while(setDetails.next()) {
						userSessionDetailsRow = doc.createElement("Row");
						String txnUserId = String.valueOf(setDetails.getLong("USERID"));
						String startTime = String.valueOf(setDetails.getLong("SESSIONSTARTTIME"));
						// The per-session index keeps keys distinct when a transaction repeats in
						// a session, for example "42_1000_/home_0" and "42_1000_/home_1".
						String primaryColumn = txnUserId +"_"+startTime+"_"+setDetails.getString("TRANSACTIONNAME")+"_"+setSize;
						Util.addRowElement(doc, userSessionDetailsRow,setDetails.getString("TRANSACTIONNAME"));
						Util.addRowElement(doc, userSessionDetailsRow, startTime);
						Util.addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("REDIRECTIONTIME")));
						Util.addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("DNSTIME")));
						Util.addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("CONNECTIONTIME")));
						Util.addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("SERVERTIME")));
						Util.addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("FIRSTBYTETIME")));
						Util.addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("DOCUMENTDOWNLOADTIME")));
						Util.addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("PAGERENDERINGTIME")));
						Util.addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("DOCUMENTRENDERINGTIME")));
						Util.addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("RESPTIME")));
						responseTime += setDetails.getLong("RESPTIME");
						Util.addRowElement(doc, userSessionDetailsRow, txnUserId);
						Util.addRowElement(doc, userSessionDetailsRow, primaryColumn);
						userSessionDetails.appendChild(userSessionDetailsRow);
						setSize+=1;
					}
				}catch(Exception ex) {
					AMLog.debug("RUMDataCollector | Error while getting User Session details. Error="+ex.getMessage());
					ex.printStackTrace();
				}finally {
					AMConnectionPool.closeResultSetandPrepStmt(setDetails, ps);
				}
				// Finding APDEX based on response time.
				if(setSize>0) {
					// responseTime / setSize is long division, widened to double afterwards. With
					// times 700, 900 and 1000 the result is 2600 / 3 = 866, which with T = 500
					// falls between 500 and 2000 and is classed TOLERATING.
					avgResponseTime = responseTime/setSize;
					if(avgResponseTime<=apdexThreshold) {
						Util.addRowElement(doc, userSessionRow, "SATISFIED");
					}else if(avgResponseTime<=apdexThreshold*4) {
						Util.addRowElement(doc, userSessionRow, "TOLERATING");
					}else {
						Util.addRowElement(doc, userSessionRow, "FRUSTRATED");
					}
				}else {
					// A session with no transaction rows is classed SATISFIED.
					Util.addRowElement(doc, userSessionRow, "SATISFIED");
				}
				Util.addRowElement(doc, userSessionRow, String.valueOf(setSize));
				// Viewing time is the span from session start to this session row's latest
				// collection time.
				Util.addRowElement(doc, userSessionRow, String.valueOf((set.getLong("DATACOLLECTIONTIME")-set.getLong("SESSIONSTARTTIME"))));
				userSession.appendChild(userSessionRow);
				responseTime = 0;
				setSize = 0;
			}
			// Both tables are appended only after the outer loop finishes; an exception in it
			// leaves out both.
			rootNode.appendChild(userSession);
			rootNode.appendChild(userSessionDetails);
		}catch(Exception e) {
			AMLog.debug("RUMDataCollector | Error while getting User Session data. Error="+e.getMessage());
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(set);
		}
	}
	
	/**
	 * Builds AJAXCALL with one row per Ajax call across all transactions of the monitor, with
	 * averaged timings, average size and summed status-code buckets. The first column is headed
	 * TRANSACTIONNAME but holds the AJAXCALL value.
	 */
	private void getAjaxCallData(Element rootNode, Document doc, long resourceID) {
		ResultSet set = null;
		
		Element ajaxCall = doc.createElement("TABULAR");
		ajaxCall.setAttribute("tableName", "AJAXCALL");
		Element ajaxCallRow = doc.createElement("Row");
		Util.addRowElement(doc, ajaxCallRow, "TRANSACTIONNAME");
		Util.addRowElement(doc, ajaxCallRow, "RESPTIME");
		Util.addRowElement(doc, ajaxCallRow, "COUNT");
		Util.addRowElement(doc, ajaxCallRow, "PAGESIZE");
		Util.addRowElement(doc, ajaxCallRow, "RESPONSECODE1XX");
		Util.addRowElement(doc, ajaxCallRow, "RESPONSECODE2XX");
		Util.addRowElement(doc, ajaxCallRow, "RESPONSECODE3XX");
		Util.addRowElement(doc, ajaxCallRow, "RESPONSECODE4XX");
		Util.addRowElement(doc, ajaxCallRow, "RESPONSECODE5XX");
		Util.addRowElement(doc, ajaxCallRow, "REDIRECTIONTIME");
		Util.addRowElement(doc, ajaxCallRow, "DNSTIME");
		Util.addRowElement(doc, ajaxCallRow, "CONNECTIONTIME");
		Util.addRowElement(doc, ajaxCallRow, "SERVERTIME");
		Util.addRowElement(doc, ajaxCallRow, "FIRSTBYTETIME");
		Util.addRowElement(doc, ajaxCallRow, "DOCUMENTDOWNLOADTIME");
		// As in the transaction table, PAGERENDERINGTIME comes before DOCUMENTRENDERINGTIME, and
		// the value rows below follow the same order.
		Util.addRowElement(doc, ajaxCallRow, "PAGERENDERINGTIME");
		Util.addRowElement(doc, ajaxCallRow, "DOCUMENTRENDERINGTIME");
		ajaxCall.appendChild(ajaxCallRow);
		
		try {
			String query = "SELECT AJAXCALL,AVG(RESPTIME) AS RESPTIME,COUNT(*) AS COUNT,AVG(PAGESIZE) AS PAGESIZE,"
					+ "SUM(RESPONSECODE1XX) AS RESPONSECODE1XX,SUM(RESPONSECODE2XX) AS RESPONSECODE2XX,SUM(RESPONSECODE3XX) AS RESPONSECODE3XX,"
					+ "SUM(RESPONSECODE4XX) AS RESPONSECODE4XX,SUM(RESPONSECODE5XX) AS RESPONSECODE5XX, AVG(REDIRECTIONTIME) AS REDIRECTIONTIME,AVG(DNSTIME) AS DNSTIME,"
					+ "AVG(CONNECTIONTIME) AS CONNECTIONTIME,AVG(SERVERTIME) AS SERVERTIME,AVG(FIRSTBYTETIME) AS FIRSTBYTETIME,AVG(DOCUMENTDOWNLOADTIME) AS DOCUMENTDOWNLOADTIME,AVG(DOCUMENTRENDERINGTIME) AS DOCUMENTRENDERINGTIME,AVG(PAGERENDERINGTIME) AS PAGERENDERINGTIME"
					+" FROM AM_RUM_AJACXALLS_DATA WHERE RESOURCEID="+resourceID+" GROUP BY AJAXCALL";
			set = AMConnectionPool.executeQueryStmt(query);
			while(set.next()) {
				ajaxCallRow = doc.createElement("Row");
				Util.addRowElement(doc, ajaxCallRow, set.getString("AJAXCALL"));
				Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("RESPTIME")));
				Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("COUNT")));
				Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("PAGESIZE")));
				Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("RESPONSECODE1XX")));
				Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("RESPONSECODE2XX")));
				Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("RESPONSECODE3XX")));
				Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("RESPONSECODE4XX")));
				Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("RESPONSECODE5XX")));
				Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("REDIRECTIONTIME")));
				Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("DNSTIME")));
				Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("CONNECTIONTIME")));
				Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("SERVERTIME")));
				Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("FIRSTBYTETIME")));
				Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("DOCUMENTDOWNLOADTIME")));
				Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("PAGERENDERINGTIME")));
				Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("DOCUMENTRENDERINGTIME")));
				ajaxCall.appendChild(ajaxCallRow);
			}
			rootNode.appendChild(ajaxCall);
		}catch(Exception e) {
			AMLog.debug("RUMDataCollector | Error while getting Ajax Call data. Error="+e.getMessage());
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(set);
		}
	}
	
	/**
	 * Builds JSERRORS from the monitor's error-trace rows. Rows missing the type, description or
	 * file name are skipped. Each kept error gets a domain taken from its URL, an id hashed from
	 * its content, and the browser and OS of a session of the same user; errors whose user has no
	 * session row are dropped.
	 */
	private void getJSErrors(Element rootNode, Document doc, long resourceID) {
		ResultSet set = null;
		Element jsErrors = doc.createElement("TABULAR");
		jsErrors.setAttribute("tableName", "JSERRORS");
		Element jsErrorsRow = doc.createElement("Row");
		Util.addRowElement(doc, jsErrorsRow, "ERRORTYPE");
		Util.addRowElement(doc, jsErrorsRow, "PAGE");
		Util.addRowElement(doc, jsErrorsRow, "FILENAME");
		Util.addRowElement(doc, jsErrorsRow, "DOMAIN");
		Util.addRowElement(doc, jsErrorsRow, "USERID");
		Util.addRowElement(doc, jsErrorsRow, "ERRORID");
		Util.addRowElement(doc, jsErrorsRow, "BROWSER");
		Util.addRowElement(doc, jsErrorsRow, "BROWSERVERSION");
		Util.addRowElement(doc, jsErrorsRow, "DEVICE");
		Util.addRowElement(doc, jsErrorsRow, "ERRORTRACE");
		Util.addRowElement(doc, jsErrorsRow, "ERRORDESC");
		Util.addRowElement(doc, jsErrorsRow, "USERTRACE");
		Util.addRowElement(doc, jsErrorsRow, "TIME");
		Util.addRowElement(doc, jsErrorsRow, "USERID_ERRORTYPE_TIME");
		jsErrors.appendChild(jsErrorsRow);
		// Counts only appended rows and forms the last part of each row key, so two errors with
		// the same user, type and time still get distinct keys.
		int rowIndex = 0;
		try {
			String query ="SELECT ERRORTYPE,ERRORDESC,PAGE,FILENAME,ERRORTRACE,USERTRACE,TIMEOCCURED,USERID,URL FROM AM_RUM_ERRORTRACE_DATA WHERE RESOURCEID="+resourceID;
			set = AMConnectionPool.executeQueryStmt(query);
			// Declared outside the loop and closed in the inner finally after each error, so every
			// lookup opens and closes its own statement.
			PreparedStatement ps = null;
			ResultSet sessionSet = null;
			while(set.next()) {
				String errorType = set.getString("ERRORTYPE");
				String errorDesc = set.getString("ERRORDESC");
				String fileName = set.getString("FILENAME");
				// Adding the row only if ERROR TYPE and ERROR DESC and File name exists
				if(StringUtils.isEmpty(errorType) || StringUtils.isEmpty(errorDesc) || StringUtils.isEmpty(fileName)) {
					continue;
				}
				long userId = set.getLong("USERID");
				try {
					String page = set.getString("PAGE");
					String url = set.getString("URL");
					// The domain is the part of the URL before the page. With url "hostA/app/x"
					// and page "/app/x", the index is 5 and the domain is "hostA". An index of 0
					// or -1 keeps the whole URL, and a null URL throws inside the inner try, which
					// skips that error.
					int uriIndex = url.indexOf(page);
					String domain = uriIndex>0 ? url.substring(0, uriIndex) : url;
					query = "SELECT BROWSER,BROWSERVERSION,OS FROM AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID=? AND USERID=?";
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setLong(1, resourceID);
					ps.setLong(2, userId);
					sessionSet = AMConnectionPool.executeQuery(ps);
					// Only the first matching session row supplies browser, version and OS.
					if(sessionSet.next()) {
							
						// The id depends only on file name, decoded description and type, so the
						// same error reported by different users gets the same ERRORID.
						Integer errorId = Objects.hash(fileName,RUMUtil.decodeString(errorDesc),errorType);		
						jsErrorsRow = doc.createElement("Row");
						Util.addRowElement(doc, jsErrorsRow, errorType);
						Util.addRowElement(doc, jsErrorsRow, page);
						Util.addRowElement(doc, jsErrorsRow, fileName);
						Util.addRowElement(doc, jsErrorsRow, domain);
						Util.addRowElement(doc, jsErrorsRow, String.valueOf(userId));
						Util.addRowElement(doc, jsErrorsRow, String.valueOf(errorId));
						Util.addRowElement(doc, jsErrorsRow, sessionSet.getString("BROWSER"));
						Util.addRowElement(doc, jsErrorsRow, sessionSet.getString("BROWSERVERSION") );
						Util.addRowElement(doc, jsErrorsRow, sessionSet.getString("OS"));
						Util.addRowElement(doc, jsErrorsRow, set.getString("ERRORTRACE"));
						Util.addRowElement(doc, jsErrorsRow, errorDesc);
						Util.addRowElement(doc, jsErrorsRow, set.getString("USERTRACE"));
						Util.addRowElement(doc, jsErrorsRow,String.valueOf(set.getLong("TIMEOCCURED")));
						// Key of user, error type, time and row index, for example
						// "42_TypeError_5000_3".
						Util.addRowElement(doc, jsErrorsRow,String.valueOf(userId)+'_'+set.getString("ERRORTYPE")+'_'+String.valueOf(set.getLong("TIMEOCCURED"))+'_'+rowIndex);
						jsErrors.appendChild(jsErrorsRow);
						rowIndex++;
					}
				}catch(Exception ex) {
					AMLog.debug("RUMDataCollector | Error while getting session data for jserror. Error="+ex.getMessage());
					ex.printStackTrace();
				}finally {
					AMConnectionPool.closeResultSetandPrepStmt(sessionSet,ps);
				}
			}
			rootNode.appendChild(jsErrors);
		}catch(Exception e) {
			AMLog.debug("RUMDataCollector | Error while getting JS Error data. Error="+e.getMessage());
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(set);
		}
	}

	/**
	 * Builds SNAPSHOTS from session rows flagged ISSNAPSHOT, joined to their transactions. For
	 * each row it runs four more queries: domain counts, an error count, resource-type sums and
	 * the ten slowest resources. The domain, resource-type and slow-resource queries are filtered
	 * only by monitor, not by the row's user, so those JSON columns come from the monitor's whole
	 * set of matching rows.
	 */
	private void getSnapshotData(Element rootNode, Document doc, long resourceID, long apdexThreshold) {
		ResultSet set =null, setErrorCount = null, setResourceDetails=null, setCriticalResourceDetails=null;
		JSONArray domainDetails = new JSONArray();
		JSONArray resourceDetails = new JSONArray();
		JSONArray criticalResourceDetails = new JSONArray();
		Element snapShot = doc.createElement("TABULAR");
		snapShot.setAttribute("tableName", "SNAPSHOTS");
		Element snapShotRow = doc.createElement("Row");
		Util.addRowElement(doc, snapShotRow, "USERID");
		Util.addRowElement(doc, snapShotRow, "USERID_Index");
		Util.addRowElement(doc, snapShotRow, "SESSIONSTARTTIME");
		Util.addRowElement(doc, snapShotRow, "DATACOLLECTIONTIME");
		Util.addRowElement(doc, snapShotRow, "APDEXSCORE");
		Util.addRowElement(doc, snapShotRow, "USEREXPERIENCE");
		Util.addRowElement(doc, snapShotRow, "TRANSACTIONNAME");
		Util.addRowElement(doc, snapShotRow, "LOADINGTIME");
		Util.addRowElement(doc, snapShotRow, "VIEWINGTIME");
		Util.addRowElement(doc, snapShotRow, "ISP");
		Util.addRowElement(doc, snapShotRow, "COUNTRY");
		Util.addRowElement(doc, snapShotRow, "DEVICE");
		Util.addRowElement(doc, snapShotRow, "BROWSER");
		Util.addRowElement(doc, snapShotRow, "PAGEVIEWTYPE");
		Util.addRowElement(doc, snapShotRow, "DOMAIN");
		Util.addRowElement(doc, snapShotRow, "ERRORCOUNT");
		Util.addRowElement(doc, snapShotRow, "RESOURCEINFO");
		Util.addRowElement(doc, snapShotRow, "CRITICALRESOURCES");
		snapShot.appendChild(snapShotRow);
		long viewingTime = -1;
		int row =0;
		try {
			String query ="SELECT U.USERID, U.SESSIONSTARTTIME,U.DATACOLLECTIONTIME,U.ISP,U.OS,U.COUNTRY,U.BROWSER,T.TRANSACTIONNAME,T.RESPTIME"
					+ " FROM AM_RUM_USER_SESSION_DATA_RAW AS U LEFT JOIN AM_RUM_TRANSACTION_DATA_RAW AS T ON U.RESOURCEID=T.RESOURCEID AND U.USERID=T.USERID AND U.SESSIONSTARTTIME=T.SESSIONSTARTTIME "
					+ "WHERE U.RESOURCEID="+resourceID+" AND U.ISSNAPSHOT=true";
			set = AMConnectionPool.executeQueryStmt(query);
			while(set.next()) {
				snapShotRow = doc.createElement("Row");
				Util.addRowElement(doc, snapShotRow, String.valueOf(set.getLong("USERID")));
				// The running row number makes the key unique when one user has several snapshot
				// rows, for example "42_0" and "42_1".
				Util.addRowElement(doc, snapShotRow, String.valueOf(set.getLong("USERID"))+"_"+row);				
				Util.addRowElement(doc, snapShotRow, String.valueOf(set.getLong("SESSIONSTARTTIME")));
				Util.addRowElement(doc, snapShotRow, String.valueOf(set.getLong("DATACOLLECTIONTIME")));
				// The APDEXSCORE cell is a flag, "1" when the response time exceeds T and "0"
				// otherwise, not the ratio used elsewhere.
				if(set.getLong("RESPTIME") > apdexThreshold) {
					Util.addRowElement(doc, snapShotRow, "1");
				}
				else {
					Util.addRowElement(doc, snapShotRow, "0");
				}
				if(set.getLong("RESPTIME")<=apdexThreshold) {
					Util.addRowElement(doc, snapShotRow, "SATISFIED");
				}else if(set.getLong("RESPTIME")<=apdexThreshold*4) {
					Util.addRowElement(doc, snapShotRow, "TOLERATING");
				}else {
					Util.addRowElement(doc, snapShotRow, "FRUSTRATED");
				}
				Util.addRowElement(doc, snapShotRow, set.getString("TRANSACTIONNAME"));
				// Viewing time excludes the load time: a collection time of 10000, a start of 4000
				// and a response of 1500 give 4500.
				viewingTime = set.getLong("DATACOLLECTIONTIME")-set.getLong("SESSIONSTARTTIME")-set.getLong("RESPTIME");
				Util.addRowElement(doc, snapShotRow, String.valueOf(set.getLong("RESPTIME")));
				Util.addRowElement(doc, snapShotRow, String.valueOf(viewingTime));
				Util.addRowElement(doc, snapShotRow, set.getString("ISP"));
				Util.addRowElement(doc, snapShotRow, set.getString("COUNTRY"));
				Util.addRowElement(doc, snapShotRow, set.getString("OS"));
				Util.addRowElement(doc, snapShotRow, set.getString("BROWSER"));
				// PAGEVIEWTYPE is always written as "STATIC".
				Util.addRowElement(doc, snapShotRow, "STATIC");
				
							
				query = "SELECT R.DOMAINNAME AS DOMAIN, COUNT(*) AS COUNT FROM AM_RUM_RESOURCE_DATA AS R,AM_RUM_USER_SESSION_DATA_RAW AS U WHERE "
						+ "U.USERID=R.USERID AND U.SESSIONSTARTTIME=R.SESSIONSTARTTIME AND U.RESOURCEID="+resourceID+" GROUP BY R.DOMAINNAME";
				setResourceDetails = AMConnectionPool.executeQueryStmt(query);
				domainDetails  =  new JSONArray();
				while(setResourceDetails.next()) {
					// Each domain becomes its own single-key object, for example
					// [{"d1":"3"},{"d2":"5"}].
					domainDetails.put(new JSONObject().put(setResourceDetails.getString("DOMAIN"), String.valueOf(setResourceDetails.getLong("COUNT"))));
				}
				Util.addRowElement(doc, snapShotRow, domainDetails.toString());
				// Closed here because the same variable is reused for the resource-type query
				// below.
				AMConnectionPool.closeResultSet(setResourceDetails);
				
				// Errors are matched by user and by a TIMEOCCURED exactly equal to this row's
				// collection time.
				query ="SELECT COUNT(*) AS COUNT FROM AM_RUM_ERRORTRACE_DATA WHERE USERID="+set.getLong("USERID")+" AND TIMEOCCURED="+set.getLong("DATACOLLECTIONTIME");
				setErrorCount = AMConnectionPool.executeQueryStmt(query);
				if(setErrorCount.next()) {
					Util.addRowElement(doc, snapShotRow, setErrorCount.getString("COUNT"));
				}else {
					Util.addRowElement(doc, snapShotRow, "0");
				}
				query = "SELECT SUM(RESOURCESCOUNT_OTHER) AS OTHERS,SUM(RESOURCESCOUNT_CSS) AS CSS, SUM(RESOURCESCOUNT_IMG) AS IMAGE,SUM(RESOURCESCOUNT_IFRAME) AS IFRAME,"
						+ "SUM(RESOURCESCOUNT_JS) AS SCRIPT,SUM(RESOURCESCOUNT_XHR) AS XMLHTTPREQUEST FROM AM_RUM_RESOURCE_DATA AS R,AM_RUM_USER_SESSION_DATA_RAW AS U WHERE "
						+ "U.USERID=R.USERID AND U.SESSIONSTARTTIME=R.SESSIONSTARTTIME AND U.RESOURCEID="+resourceID+" GROUP BY R.USERID, R.SESSIONSTARTTIME";
				setResourceDetails =  AMConnectionPool.executeQueryStmt(query);
				resourceDetails =  new JSONArray();
				while(setResourceDetails.next()) {
					// Only positive sums are added, each as its own single-key object, so types
					// with no resources do not appear.
					if(setResourceDetails.getLong("OTHERS")>0)
						resourceDetails.put(new JSONObject().put("OTHERS", setResourceDetails.getLong("OTHERS")));
					if(setResourceDetails.getLong("CSS")>0)
						resourceDetails.put(new JSONObject().put("CSS", setResourceDetails.getLong("CSS")));
					if(setResourceDetails.getLong("SCRIPT")>0)
						resourceDetails.put(new JSONObject().put("SCRIPT", setResourceDetails.getLong("SCRIPT")));
					if(setResourceDetails.getLong("IMAGE")>0)
						resourceDetails.put(new JSONObject().put("IMAGE", setResourceDetails.getLong("IMAGE")));
					if(setResourceDetails.getLong("IFRAME")>0)
						resourceDetails.put(new JSONObject().put("IFRAME", setResourceDetails.getLong("IFRAME")));
					if(setResourceDetails.getLong("XMLHTTPREQUEST")>0)
						resourceDetails.put(new JSONObject().put("XMLHTTPREQUEST", setResourceDetails.getLong("XMLHTTPREQUEST")));
				}
				Util.addRowElement(doc, snapShotRow, resourceDetails.toString());
				// Row limiting differs by database: MSSQL takes TOP 10, the others take LIMIT 10,
				// both ordered slowest first.
				if(DBQueryUtil.isMssql()) {
					query = "select TOP 10 DOMAINNAME AS DOMAIN,U.TRANSACTIONNAME,RESOURCETYPE,RESOURCE_RESPONSETIME AS RESPTIME FROM AM_RUM_RESOURCE_DATA AS R,"
							+ "AM_RUM_USER_SESSION_DATA_RAW AS U WHERE U.USERID=R.USERID AND U.SESSIONSTARTTIME=R.SESSIONSTARTTIME AND U.RESOURCEID="+resourceID+" ORDER BY RESPTIME DESC";
				}else {
					query = "select DOMAINNAME AS DOMAIN,U.TRANSACTIONNAME,RESOURCETYPE,RESOURCE_RESPONSETIME AS RESPTIME FROM AM_RUM_RESOURCE_DATA AS R,"
							+ "AM_RUM_USER_SESSION_DATA_RAW AS U WHERE U.USERID=R.USERID AND U.SESSIONSTARTTIME=R.SESSIONSTARTTIME AND U.RESOURCEID="+resourceID+" ORDER BY RESPTIME DESC LIMIT 10";
				}
				setCriticalResourceDetails =  AMConnectionPool.executeQueryStmt(query);
				JSONObject criticalResource = new JSONObject();
				criticalResourceDetails =  new JSONArray();
				while(setCriticalResourceDetails.next()) {
					criticalResource.put("TRANSACTIONNAME", setCriticalResourceDetails.getString("DOMAIN")+setCriticalResourceDetails.getString("DOMAIN"));
					criticalResource.put("TYPE", setCriticalResourceDetails.getString("RESOURCETYPE"));
					criticalResource.put("RESPTIME", String.valueOf(setCriticalResourceDetails.getString("RESPTIME")));
					criticalResourceDetails.put(criticalResource);
					// A new object is created after each put, so the array entries do not share
					// one mutable JSONObject.
					criticalResource =  new JSONObject();
				}				
				Util.addRowElement(doc, snapShotRow, criticalResourceDetails.toString());
				snapShot.appendChild(snapShotRow);
				row++;
			}
			rootNode.appendChild(snapShot);
		}catch(Exception e) {
			AMLog.debug("RUMDataCollector | Error while getting Snpashot data. Error="+e.getMessage());
			e.printStackTrace();
		}finally {
			// Only the objects that the variables hold at this point are closed here.
			AMConnectionPool.closeResultSet(set);
			AMConnectionPool.closeResultSet(setErrorCount);
			AMConnectionPool.closeResultSet(setResourceDetails);
			AMConnectionPool.closeResultSet(setCriticalResourceDetails);
		}
	}
	
	/**
	 * Builds RESOURCES with one row per resource type and domain, holding counts, average response
	 * time and size, and per-kind resource counts (summed) and response times (averaged). Values
	 * are read with getLong in the header's order, and the table is appended only if the loop
	 * finishes.
	 */
	private void getResourceData(Element rootNode, Document doc, long resourceID) {
		ResultSet set = null;
		Element resourceData = doc.createElement("TABULAR");
		resourceData.setAttribute("tableName", "RESOURCES");
		Element resourceDataRow = doc.createElement("Row");
		Util.addRowElement(doc, resourceDataRow, "RESOURCETYPE");
		Util.addRowElement(doc, resourceDataRow, "DOMAIN");
		Util.addRowElement(doc, resourceDataRow, "COUNT");
		Util.addRowElement(doc, resourceDataRow, "RESPTIME");
		Util.addRowElement(doc, resourceDataRow, "RESOURCESIZE");
		Util.addRowElement(doc, resourceDataRow, "RESOURCESCOUNT_OTHER");
		Util.addRowElement(doc, resourceDataRow, "RESOURCES_RESPONSETIME_OTHER");
		Util.addRowElement(doc, resourceDataRow, "RESOURCESCOUNT_CSS");
		Util.addRowElement(doc, resourceDataRow, "RESOURCES_RESPONSETIME_CSS");
		Util.addRowElement(doc, resourceDataRow, "RESOURCESCOUNT_IMG");
		Util.addRowElement(doc, resourceDataRow, "RESOURCES_RESPONSETIME_IMG");
		Util.addRowElement(doc, resourceDataRow, "RESOURCESCOUNT_IFRAME");
		Util.addRowElement(doc, resourceDataRow, "RESOURCES_RESPONSETIME_IFRAME");
		Util.addRowElement(doc, resourceDataRow, "RESOURCESCOUNT_JS");
		Util.addRowElement(doc, resourceDataRow, "RESOURCES_RESPONSETIME_JS");
		Util.addRowElement(doc, resourceDataRow, "RESOURCESCOUNT_XHR");
		Util.addRowElement(doc, resourceDataRow, "RESOURCES_RESPONSETIME_XHR");
		resourceData.appendChild(resourceDataRow);
		try {
			String query = "SELECT COUNT(*) AS COUNT,RESOURCETYPE,DOMAINNAME AS DOMAIN,AVG(RESOURCE_RESPONSETIME) AS RESPTIME,AVG(RESOURCE_SIZE) AS RESOURCESIZE,"
					+ "COUNT(*) AS COUNT,SUM(RESOURCESCOUNT_OTHER) AS RESOURCESCOUNT_OTHER,AVG(RESOURCES_RESPONSETIME_OTHER) AS RESOURCES_RESPONSETIME_OTHER,"
					+ "SUM(RESOURCESCOUNT_CSS) AS RESOURCESCOUNT_CSS,AVG(RESOURCES_RESPONSETIME_CSS) AS RESOURCES_RESPONSETIME_CSS,SUM(RESOURCESCOUNT_IMG) AS RESOURCESCOUNT_IMG,"
					+ "AVG(RESOURCES_RESPONSETIME_IMG) AS RESOURCES_RESPONSETIME_IMG,SUM(RESOURCESCOUNT_IFRAME) AS RESOURCESCOUNT_IFRAME,AVG(RESOURCES_RESPONSETIME_IFRAME) AS RESOURCES_RESPONSETIME_IFRAME,"
					+ "SUM(RESOURCESCOUNT_JS) AS RESOURCESCOUNT_JS,AVG(RESOURCES_RESPONSETIME_JS) AS RESOURCES_RESPONSETIME_JS,SUM(RESOURCESCOUNT_XHR) AS RESOURCESCOUNT_XHR,"
					+ "AVG(RESOURCES_RESPONSETIME_XHR) AS RESOURCES_RESPONSETIME_XHR "
					+ "FROM AM_RUM_RESOURCE_DATA WHERE RESOURCEID="+resourceID+" GROUP BY RESOURCETYPE,DOMAINNAME";
			set = AMConnectionPool.executeQueryStmt(query);
			while(set.next()) {
				resourceDataRow = doc.createElement("Row");
				Util.addRowElement(doc, resourceDataRow, set.getString("RESOURCETYPE"));
				Util.addRowElement(doc, resourceDataRow, set.getString("DOMAIN"));
				Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("COUNT")));
				Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESPTIME")));
				Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCESIZE")));
				Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCESCOUNT_OTHER")));
				Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCES_RESPONSETIME_OTHER")));
				Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCESCOUNT_CSS")));
				Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCES_RESPONSETIME_CSS")));
				Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCESCOUNT_IMG")));
				Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCES_RESPONSETIME_IMG")));
				Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCESCOUNT_IFRAME")));
				Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCES_RESPONSETIME_IFRAME")));
				Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCESCOUNT_JS")));
				Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCES_RESPONSETIME_JS")));
				Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCESCOUNT_XHR")));
				Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCES_RESPONSETIME_XHR")));
				resourceData.appendChild(resourceDataRow);
			}
			rootNode.appendChild(resourceData);
		}catch(Exception e) {
			AMLog.debug("RUMDataCollector | Error while getting Resource data. Error="+e.getMessage());
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(set);
		}
	}
	
	/**
	 * Builds three two-column tables from session rows: DEVICEVIEWPORT, DEVICECONNECTIONTYPE and
	 * DEVICEMEMORY. Each is appended to the root before the next query runs, so a failure in a
	 * later query keeps the earlier tables.
	 */
	private void getDeviceMetrics(Element rootNode, Document doc, long resourceID) {
		ResultSet set = null;
		try {
				Element deviceViewPort = doc.createElement("TABULAR");
				deviceViewPort.setAttribute("tableName", "DEVICEVIEWPORT");
				Element deviceViewPortRow = doc.createElement("Row");
				Util.addRowElement(doc, deviceViewPortRow, "COUNT");
				Util.addRowElement(doc, deviceViewPortRow, "VIEWPORT");
				deviceViewPort.appendChild(deviceViewPortRow);
				// COUNT of a column skips NULLs, so a group whose VIEWPORT is NULL is returned
				// with a count of 0.
				String query = "select COUNT(VIEWPORT) AS COUNT,VIEWPORT FROM AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" GROUP BY VIEWPORT";
				set = AMConnectionPool.executeQueryStmt(query);
				while(set.next()) {
					deviceViewPortRow = doc.createElement("Row");
					Util.addRowElement(doc, deviceViewPortRow, set.getString("COUNT"));
					Util.addRowElement(doc, deviceViewPortRow, set.getString("VIEWPORT"));
					deviceViewPort.appendChild(deviceViewPortRow);
				}
				rootNode.appendChild(deviceViewPort);
				// Closed before the variable is reused; the finally closes only the last set.
				AMConnectionPool.closeResultSet(set);
				
				Element deviceConnectionType = doc.createElement("TABULAR");
				deviceConnectionType.setAttribute("tableName", "DEVICECONNECTIONTYPE");
				Element deviceConnectionTypeRow = doc.createElement("Row");
				Util.addRowElement(doc, deviceConnectionTypeRow, "COUNT");
				Util.addRowElement(doc, deviceConnectionTypeRow, "CONNECTIONTYPE");
				deviceConnectionType.appendChild(deviceConnectionTypeRow);
				query = "select COUNT(CONNECTIONTYPE) AS COUNT,CONNECTIONTYPE FROM AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" GROUP BY CONNECTIONTYPE";
				set = AMConnectionPool.executeQueryStmt(query);
				while(set.next()) {
					deviceConnectionTypeRow = doc.createElement("Row");
					Util.addRowElement(doc, deviceConnectionTypeRow, set.getString("COUNT"));
					Util.addRowElement(doc, deviceConnectionTypeRow, set.getString("CONNECTIONTYPE"));
					deviceConnectionType.appendChild(deviceConnectionTypeRow);
				}
				rootNode.appendChild(deviceConnectionType);
				AMConnectionPool.closeResultSet(set);
				
				Element deviceMemory = doc.createElement("TABULAR");
				deviceMemory.setAttribute("tableName", "DEVICEMEMORY");
				Element deviceMemoryRow = doc.createElement("Row");
				Util.addRowElement(doc, deviceMemoryRow, "COUNT");
				Util.addRowElement(doc, deviceMemoryRow, "DEVICEMEMORYINGB");
				deviceMemory.appendChild(deviceMemoryRow);
				query = "select COUNT(DEVICEMEMORYINGB) AS COUNT,DEVICEMEMORYINGB FROM AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" GROUP BY DEVICEMEMORYINGB";
				set = AMConnectionPool.executeQueryStmt(query);
				while(set.next()) {
					deviceMemoryRow = doc.createElement("Row");
					Util.addRowElement(doc, deviceMemoryRow, set.getString("COUNT"));
					Util.addRowElement(doc, deviceMemoryRow, set.getString("DEVICEMEMORYINGB"));
					deviceMemory.appendChild(deviceMemoryRow);
				}
				rootNode.appendChild(deviceMemory);
		}catch(Exception e) {
			AMLog.debug("RUMDataCollector | Error while getting Device data. Error="+e.getMessage());
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(set);
		}
	}
	

	/**
	 * Deletes one insert batch of one monitor from the five raw tables and leaves rows of other
	 * insert times. All deletes share one try, so an exception stops the remaining deletes; it is
	 * logged and not rethrown, and callMain still returns its result.
	 */
	private void cleanupRawDataTables(long resourceID, long insertTime) {
		try {
			String condition = " WHERE INSERTTIME="+insertTime+" AND RESOURCEID="+resourceID;
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RUM_USER_SESSION_DATA_RAW"+condition);
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RUM_TRANSACTION_DATA_RAW"+condition);
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RUM_ERRORTRACE_DATA"+condition);
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RUM_RESOURCE_DATA"+condition);
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RUM_AJACXALLS_DATA"+condition);
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("RUMDataCollector | Error while deleting RUM Raw Data tables for monitor="+resourceID+" For insertTime="+insertTime+". Error="+e.getMessage());
		}
	}
	
	/**
	 * Validates a monitor's settings and returns the same Properties with "authentication" set to
	 * "passed" or "failed", plus an "error" message when it fails. The agent check runs first and
	 * the threshold check second, so when both fail the threshold message replaces the agent
	 * message.
	 */
	@Override
	public Properties CheckAuthentication(Properties p) {
 	    String errorMsg = "";
 	    try {

 	    	String agentId = p.getProperty("rumAgent");
 	    	if (StringUtils.isEmpty(agentId)) {
 	    		// When the properties carry no rumAgent, the stored RUM argument of the monitor
 	    		// named by resourceid is used.
 	    		Properties args =  DBUtil.getArgColumnValue("RUM", new String[] { "rumAgent" }, Long.parseLong(p.getProperty("resourceid")));
 	    		agentId = args.getProperty("rumAgent");
 	    	}
 	        // A null or non-numeric agent id throws here and is reported through the generic agent
 	        // message in the catch.
 	        boolean isRUMAgentDown = RUMUtil.checkRUMAgentStatus(Long.parseLong(agentId));
			if (isRUMAgentDown) {
 	    			errorMsg = FormatUtil.getString("am.webclient.rum.agent.down.error.message");
 	    	}
 	    }
 	    catch (Exception ex) {
            // Any exception in the lookup or status check, such as a failed parse, ends up with
            // this message.
            errorMsg = FormatUtil.getString("am.webclient.rum.agent.valid.message");
        }
 	   
	    try {
			// Parsed as an int, so for example "500" passes while "5.5", "" or a value beyond int
			// range fails; callMain later reads the same property as a long.
			Integer.parseInt(p.getProperty("apdexThreshold"));
	   } catch (Exception ex) {
	       errorMsg = FormatUtil.getString("am.restApi.commonErrMsg.invalidParam.message", new String[] {FormatUtil.getString("am.webclient.rum.apdex.threshold")});
	   }
 	    // Any non-empty message marks the check as failed and is returned under "error".
 	    if (StringUtils.isNotEmpty(errorMsg)) {
 	        p.setProperty("authentication", "failed");
 	        p.setProperty("error", errorMsg);
 	    }
 	    else {
 	        p.setProperty("authentication", "passed");
 	    }
 	    return p;
 	}
}
