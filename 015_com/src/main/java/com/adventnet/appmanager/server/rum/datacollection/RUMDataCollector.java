/*
 * Aggregates the raw real-user-monitoring rows stored for one resource ID and insert time into an
 * XML DOM result, then turns it into the collection result string. callMain parses the identifiers
 * into two instance fields that the collector queries filter on, and makes sure the monitor has an
 * agent mapping. It then runs the collectors in a fixed order, each writing root attributes or
 * TABULAR child tables onto the shared DC root element. Each TABULAR table starts with a header
 * Row of column names, followed by value Rows filled in the same column order. After the reads,
 * the raw rows are deleted, so collection must come before cleanup. CheckAuthentication separately
 * validates the agent and the apdex threshold, and marks the given Properties as passed or failed.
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
 * Implements CustomDCInf, where callMain produces the collection result and CheckAuthentication
 * validates the configuration. The instance keeps the current resource ID and insert time between
 * its helper calls, so the helpers depend on callMain having set them first.
 */
public class RUMDataCollector implements CustomDCInf {

	/**
	 * Monitor resource ID parsed in callMain, and -1 until then. The collectors build their WHERE
	 * clauses from it, so it must be set before any of them runs.
	 */
	private long resourceID = -1;
	/**
	 * Insert-time key of the raw batch being collected, parsed in callMain. Together with
	 * resourceID it selects the rows to aggregate and, in cleanupRawDataTables, the rows to
	 * delete.
	 */
	private long insertTime = -1;

	/**
	 * Returns the serialised result, or null if the DOM cannot be created or if resourceid,
	 * insertTime or agentId is missing or not a number. Each collector logs its own failures and
	 * leaves out only its own part, so the returned result can be partial.
	 */
	@Override
	public String callMain(Properties args) {
		Element rootNode = null;
		Document doc = null;
		// A new DOM document is built per call, and the DC element created here is the root that
		// the collectors write attributes and tables onto.
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			doc = docBuilder.newDocument();
			rootNode = doc.createElement("DC");
			doc.appendChild(rootNode);
		} catch (Exception e) {
			AMLog.debug("RUMDataCollector | Error while initializing root node");
			e.printStackTrace();
			return null;
		}
		// The timer starts only after DOM setup, so script_responsetime measures parsing, queries,
		// cleanup and the attribute writes, not the document creation.
		long startTime = System.currentTimeMillis();
		AMLog.debug("RUMDataCollector | Starting data collection for monitor: "+args);
		// Parsing sits inside this try so that a missing or malformed identifier ends the run with
		// null before any query uses the fields.
		try {
			// A missing property passes null to Long.parseLong, which throws NumberFormatException
			// and is caught below like any non-numeric value.
			resourceID = Long.parseLong(args.getProperty("resourceid"));
			insertTime = Long.parseLong(args.getProperty("insertTime"));
			// checkAndInsertMapping catches its own exceptions, so a failed mapping update does
			// not stop collection. Only a failure to parse agentId reaches the catch below.
			checkAndInsertMapping(Long.parseLong(args.getProperty("agentId")));
		} catch (Exception e) {
			AMLog.debug("RUMDataCollector | Exception occurred while parsing resourceID & insertTime");
			e.printStackTrace();
			return null;
		}
		// Parsed outside the try, so a missing or non-numeric apdexThreshold throws
		// NumberFormatException out of callMain instead of returning null. The same value T is
		// used as the satisfied limit, with 4T as the tolerating limit, in the scalar, geographic
		// and user-session collectors.
		long apdexThreshold = Long.parseLong(args.getProperty("apdexThreshold"));
		String monitorAPIKey= args.getProperty("RUMKey");
		// The collectors add to the document in this order, so attributes and tables appear in the
		// result in this sequence.
		getScalarMetrics(rootNode, apdexThreshold,monitorAPIKey);
		getGeographicData(rootNode, doc, apdexThreshold);
		getISPData(rootNode, doc);
		getBrowserData(rootNode, doc, apdexThreshold);
		getDeviceData(rootNode, doc, apdexThreshold);
		getUserSessionData(rootNode, doc, apdexThreshold);
		getTransactionData(rootNode, doc);
		getResourceData(rootNode, doc);
		getAjaxCallData(rootNode, doc);
		getJSErrors(rootNode, doc);
		getDeviceMetrics(rootNode, doc);
		// Cleanup deletes the raw rows that the calls above have just read, so it must stay after
		// them. Moving it earlier would leave every collector reading empty tables.
		cleanupRawDataTables();
		
		// script_availability is set to 0 on every run that reaches here. script_responsetime is
		// the elapsed time in milliseconds since startTime; for example, a start at 1000 and this
		// line at 1350 gives 350.
		rootNode.setAttribute("script_availability", "0");
		rootNode.setAttribute("script_responsetime",String.valueOf(System.currentTimeMillis()-startTime));
		
		// The DOM is first turned into a map by Util.getReponseInMap, starting from an empty
		// HashMap, and then into the result string by AgentUtil. The same string is logged at info
		// level and returned.
		String finaldata = AgentUtil.getInstance().getResultString(Util.getReponseInMap(doc, new HashMap()));
		AMLog.info("RUMDataCollector | CONF Data: \n"+finaldata);
		return finaldata;
	}

	/**
	 * Synchronized on this instance. If RUMUtil reports no agent mapped to resourceID, it writes
	 * agentId into the rumAgent column of the RUM type's AM_ARGS table and then records the
	 * mapping through RUMUtil.mapMonitorToAgent. Errors are logged and swallowed, and the
	 * statement is closed in finally either way.
	 */
	private synchronized void checkAndInsertMapping(long agentId) {
		PreparedStatement ps = null;
		try {
			// Monitor without mapping found. Map with current agent
			String sc = RUMUtil.sc;
			if (!RUMUtil.checkIfAgentMapped(resourceID)) {
				AMLog.debug("RUMDataCollector :: checkAndInsertMapping() :: Monitor without mapping :: "+resourceID+" :: Going to update the mapping with Agent :: "+agentId);
				// The table name is built from RUMUtil.getRUMTypeId(), and the column name is
				// wrapped in RUMUtil.sc on both sides. Only the agent and resource values are
				// bound as parameters.
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_"+RUMUtil.getRUMTypeId()+" SET "+sc+"rumAgent"+sc+"=? WHERE RESOURCEID=?");
				ps.setLong(1, agentId);
				ps.setLong(2,resourceID);
				AMConnectionPool.executeUpdateStmt(ps);
				AMLog.debug("RUMDataCollector :: checkAndInsertMapping() :: Monitor without mapping :: "+resourceID+" :: Mapping updated with Agent :: "+agentId);
				// The in-memory mapping is recorded only after the database update returns, and
				// resourceID is narrowed to int here while the update above used the full long.
				RUMUtil.mapMonitorToAgent((int)resourceID, String.valueOf(agentId));
			}
		} catch (Exception ex) {
			AMLog.debug("RUMDataCollector :: checkAndInsertMapping() :: Exception while checking mapping :: "+ex.getMessage());
			ex.printStackTrace();
			return;
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Sets the monitor-wide root attributes from five sequential queries over the current batch:
	 * page views with average timings, average pages per user, average viewing time, apdex counts
	 * and score, and the error count. Each result set is closed before the variable is reused, and
	 * finally closes the last one. An exception stops the method but keeps any attributes already
	 * set.
	 */
	private void getScalarMetrics(Element rootNode, long apdexThreshold,String monitorAPIKey) {
		ResultSet set = null;
		try {
			// An aggregate query without GROUP BY returns one row even when nothing matches. In
			// that case COUNT is 0, so pageViews stays 0, which later controls the page-view
			// update and the apdex block.
			String query = "select COUNT(*) AS COUNT, AVG(PAGESIZE) AS PAGESIZE ,AVG(RESPTIME) AS RESPTIME,AVG(REDIRECTIONTIME) AS REDIRECTIONTIME,AVG(DNSTIME) AS DNSTIME,AVG(CONNECTIONTIME) AS CONNECTIONTIME,AVG(SERVERTIME) AS SERVERTIME,AVG(FIRSTBYTETIME) AS FIRSTBYTETIME,AVG(DOCUMENTDOWNLOADTIME) AS DOCUMENTDOWNLOADTIME,AVG(DOCUMENTRENDERINGTIME) AS DOCUMENTRENDERINGTIME,AVG(PAGERENDERINGTIME) AS PAGERENDERINGTIME FROM AM_RUM_TRANSACTION_DATA_RAW WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime;
			set = AMConnectionPool.executeQueryStmt(query);
			long pageViews = 0l;
			// The averages over zero rows are SQL NULL, and ResultSet.getLong returns 0 for NULL,
			// so an empty batch writes PAGEVIEWS and every timing attribute as 0.
			if (set.next()) {
				pageViews = set.getLong("COUNT");
				rootNode.setAttribute("PAGEVIEWS", String.valueOf(pageViews));
				rootNode.setAttribute("RESPTIME", String.valueOf(set.getLong("RESPTIME")));
				rootNode.setAttribute("REDIRECTIONTIME", String.valueOf(set.getLong("REDIRECTIONTIME")));
				rootNode.setAttribute("DNSTIME", String.valueOf(set.getLong("DNSTIME")));
				rootNode.setAttribute("CONNECTIONTIME", String.valueOf(set.getLong("CONNECTIONTIME")));
				rootNode.setAttribute("SERVERTIME", String.valueOf(set.getLong("SERVERTIME")));
				rootNode.setAttribute("FIRSTBYTETIME", String.valueOf(set.getLong("FIRSTBYTETIME")));
				rootNode.setAttribute("DOCUMENTDOWNLOADTIME", String.valueOf(set.getLong("DOCUMENTDOWNLOADTIME")));
				rootNode.setAttribute("DOCUMENTRENDERINGTIME", String.valueOf(set.getLong("DOCUMENTRENDERINGTIME")));
				rootNode.setAttribute("PAGERENDERINGTIME", String.valueOf(set.getLong("PAGERENDERINGTIME")));
			}
			// The page-view total is sent to RUMUtil under the monitor API key only when the batch
			// had at least one transaction row.
			if(pageViews>0)
			{
				RUMUtil.updateMonitorPageViews(monitorAPIKey,pageViews);
			}
			AMConnectionPool.closeResultSet(set);
			// Grouping by USERID gives one count per user. Summing the counts and dividing by the
			// number of users gives the average in long arithmetic; for example, 3 and 4 pages
			// over 2 users gives 7 / 2 = 3.
			query = "select COUNT(*) AS COUNT from AM_RUM_TRANSACTION_DATA_RAW WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY USERID";
			set = AMConnectionPool.executeQueryStmt(query);
			long totalPagesNavigated = 0;
			int userCount = 0;
			while (set.next()) {
				totalPagesNavigated = totalPagesNavigated + set.getLong("COUNT");
				userCount++;
			}
			if (userCount > 0) {
				rootNode.setAttribute("AVGPAGESNAVIGATED", String.valueOf(totalPagesNavigated / userCount));
			}
			AMConnectionPool.closeResultSet(set);
			// For each user, the viewing span is the latest DATACOLLECTIONTIME minus the earliest
			// SESSIONSTARTTIME. The attribute is the float mean of these spans; for example, spans
			// of 30000 and 50000 give 40000.0. It is left out when there are no users or the spans
			// add up to zero or less.
			query = "select MIN(SESSIONSTARTTIME) AS STARTTIME,MAX(DATACOLLECTIONTIME) AS DATACOLLECTIONTIME FROM AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY USERID";
			set = AMConnectionPool.executeQueryStmt(query);
			float totalViewTime = 0;
			int setSize = 0;
			while (set.next()) {
				totalViewTime = totalViewTime + (set.getLong("DATACOLLECTIONTIME") - set.getLong("STARTTIME"));
				setSize++;
			}
			if(setSize>0 && totalViewTime>0)
			{
				rootNode.setAttribute("AVGVIEWINGTIME", String.valueOf(totalViewTime/setSize));
			}
			AMConnectionPool.closeResultSet(set);
			// Apdex Score
			query = "select COUNT(CASE WHEN RESPTIME <= "+apdexThreshold+" THEN 1 END) AS SATISFIED_USER_COUNT," + "COUNT(CASE WHEN RESPTIME > "+apdexThreshold+" AND RESPTIME <= "+(apdexThreshold * 4)+" THEN 1 END) AS TOLERATING_USER_COUNT," + "COUNT(CASE WHEN RESPTIME > "+(apdexThreshold * 4)+" THEN 1 END) AS FRUSTRATED_USER_COUNT from AM_RUM_TRANSACTION_DATA_RAW WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime;
			// Buckets transaction rows by RESPTIME against T: satisfied at or below T, tolerating
			// above T up to 4T, and frustrated above 4T. With T = 500 the buckets are up to 500,
			// 501 to 2000, and above 2000.
			set = AMConnectionPool.executeQueryStmt(query);
			// These four attributes are written only when pageViews from the first query is
			// positive, so an empty batch leaves them all unset.
			if (set.next() && pageViews > 0) {
				long satisfiedUserCount = set.getLong("SATISFIED_USER_COUNT");
				long toleratingUserCount = set.getLong("TOLERATING_USER_COUNT");
				long frustratedUserCount = set.getLong("FRUSTRATED_USER_COUNT");
				// The score is (satisfied + tolerating / 2) / pageViews. For example, 6 satisfied
				// and 2 tolerating out of 10 views gives (6 + 1) / 10 = 0.7, which is then
				// formatted by MathUtil.getFloatasString.
				double apdexScore = (satisfiedUserCount + (toleratingUserCount / 2.0)) / pageViews;
				rootNode.setAttribute("APDEXSCORE", MathUtil.getFloatasString(String.valueOf(apdexScore)));
				rootNode.setAttribute("SATISFIEDUSERCOUNT", String.valueOf(satisfiedUserCount));
				rootNode.setAttribute("TOLERATINGUSERCOUNT", String.valueOf(toleratingUserCount));
				rootNode.setAttribute("FRUSTRATEDUSERCOUNT", String.valueOf(frustratedUserCount));
			}
			AMConnectionPool.closeResultSet(set);
			// Counts the error-trace rows of this batch, and ERRORCOUNT is set from the single
			// COUNT row that comes back.
			query = "select COUNT(*) AS COUNT from AM_RUM_ERRORTRACE_DATA WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime;
			set = AMConnectionPool.executeQueryStmt(query);
			if(set.next())
			{
				rootNode.setAttribute("ERRORCOUNT",String.valueOf(set.getLong("COUNT")));
			}
		} catch (Exception e) {
			AMLog.debug("RUMDataCollector | Error while getting scalar attributes. Error="+e.getMessage());
			e.printStackTrace();
			return;
		} finally {
			AMConnectionPool.closeResultSet(set);
		}
	}

	/**
	 * Builds two tables. TRANSACTION has one row per transaction name with its count and average
	 * timings. TRANSACTION AJAX CALL has one row per Ajax call found under each transaction. Ajax
	 * rows are queried per transaction inside the outer loop, so a failing transaction loses only
	 * its own Ajax rows. Both tables are attached after the try, so they are present, possibly
	 * with headers only, even if the outer query fails.
	 */
	private void getTransactionData(Element rootNode, Document doc) {
		// The header rows for both tables are built before any query runs. Value rows added later
		// must follow the same column order.
		Element transaction = doc.createElement("TABULAR");
		transaction.setAttribute("tableName", "TRANSACTION");
		Element transactionRow = doc.createElement("Row");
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
		ResultSet set = null;
		try {
			// Grouped by TRANSACTIONNAME, so each name yields one row. Its values follow the
			// header order: count, page size, the timings, and RESPTIME last.
			String query = "select TRANSACTIONNAME, COUNT(*) AS COUNT, AVG(PAGESIZE) AS PAGESIZE ,AVG(RESPTIME) AS RESPTIME,AVG(REDIRECTIONTIME) AS REDIRECTIONTIME,AVG(DNSTIME) AS DNSTIME,AVG(CONNECTIONTIME) AS CONNECTIONTIME,AVG(SERVERTIME) AS SERVERTIME,AVG(FIRSTBYTETIME) AS FIRSTBYTETIME,AVG(DOCUMENTDOWNLOADTIME) AS DOCUMENTDOWNLOADTIME,AVG(DOCUMENTRENDERINGTIME) AS DOCUMENTRENDERINGTIME,AVG(PAGERENDERINGTIME) AS PAGERENDERINGTIME FROM AM_RUM_TRANSACTION_DATA_RAW WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY TRANSACTIONNAME";
			set = AMConnectionPool.executeQueryStmt(query);
			while (set.next()) {
				transactionRow = doc.createElement("Row");
				String transactionName = set.getString("TRANSACTIONNAME");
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
				// A new statement and result set per transaction, closed in the inner finally
				// whether or not its query succeeded.
				PreparedStatement ps = null;
				ResultSet ajaxSet = null;
				try{
					// Binds the transaction name, resource and insert time. Grouping by
					// RESOURCEID, TRANSACTIONNAME and AJAXCALL gives one row per Ajax call of this
					// transaction, with the response time averaged and the status-code counts
					// summed.
					query = "select TRANSACTIONNAME, AVG(RESPTIME) AS RESPTIME,AJAXCALL, COUNT(*) AS COUNT, SUM(RESPONSECODE1xx) AS RESPONSECODE1XX,SUM(RESPONSECODE2xx) AS RESPONSECODE2XX,SUM(RESPONSECODE3xx) AS RESPONSECODE3XX, SUM(RESPONSECODE4xx) AS RESPONSECODE4XX, SUM(RESPONSECODE5xx) AS RESPONSECODE5XX from AM_RUM_AJACXALLS_DATA WHERE TRANSACTIONNAME=? AND RESOURCEID=? AND INSERTTIME=?"+" GROUP BY RESOURCEID,TRANSACTIONNAME,AJAXCALL";
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setString(1, transactionName);
					ps.setLong(2, resourceID);
					ps.setLong(3, insertTime);
					ajaxSet = AMConnectionPool.executeQuery(ps);
					while(ajaxSet.next()){
						ajaxCallRow = doc.createElement("Row");
						Util.addRowElement(doc, ajaxCallRow, transactionName);
						Util.addRowElement(doc, ajaxCallRow, ajaxSet.getString("AJAXCALL"));
						// The TRANSACTIONNAME_AJAXCALL value joins the transaction and call with a
						// comma. For example, checkout and /api/cart give checkout,/api/cart.
						Util.addRowElement(doc, ajaxCallRow, transactionName+","+ajaxSet.getString("AJAXCALL"));
						Util.addRowElement(doc, ajaxCallRow, String.valueOf(ajaxSet.getLong("RESPTIME")));
						Util.addRowElement(doc, ajaxCallRow, String.valueOf(ajaxSet.getLong("COUNT")));
						Util.addRowElement(doc, ajaxCallRow, String.valueOf(ajaxSet.getLong("RESPONSECODE2XX")));
						Util.addRowElement(doc, ajaxCallRow, String.valueOf(ajaxSet.getLong("RESPONSECODE4XX")));
						Util.addRowElement(doc, ajaxCallRow, String.valueOf(ajaxSet.getLong("RESPONSECODE5XX")));
						// RESPONSECODEOTHERS is the 3xx sum plus the 1xx sum; for example, 5
						// redirects and 2 informational responses give 7. The 2xx, 4xx and 5xx
						// counts keep their own columns.
						Util.addRowElement(doc, ajaxCallRow, String.valueOf(ajaxSet.getLong("RESPONSECODE3XX")+ajaxSet.getLong("RESPONSECODE1XX")));
						ajaxCall.appendChild(ajaxCallRow);
					}
				}catch(Exception ex){
					AMLog.debug("RUMDataCollector | Error while getting transaction ajax call data. Error="+ex.getMessage());
					ex.printStackTrace();
				}finally{
					AMConnectionPool.closeResultSetandPrepStmt(ajaxSet, ps);
				}
			}
		} catch (Exception e) {
			AMLog.debug("RUMDataCollector | Error while getting transaction data. Error="+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(set);
		}
		rootNode.appendChild(transaction);
		rootNode.appendChild(ajaxCall);
	}

	/**
	 * Builds COUNTRYSUMMARY from session rows grouped by country and country code. Each row has
	 * the average response time, the session count, an apdex score and an error count for that
	 * country. An exception in the outer query returns before the table is attached.
	 */
	private void getGeographicData(Element rootNode, Document doc, long apdexThreshold) {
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
			long count = 0;
			// The apdex buckets use the same T and 4T limits as getScalarMetrics, but they count
			// session rows rather than transaction rows.
			String query = "select COUNT(*) AS COUNT, AVG(RESPTIME) AS RESPTIME, COUNTRY, COUNTRYCODE,COUNT(CASE WHEN RESPTIME <= "+apdexThreshold+" THEN 1 END) AS SATISFIED_USER_COUNT,COUNT(CASE WHEN RESPTIME > "+apdexThreshold+" AND RESPTIME <= "+(apdexThreshold * 4)+" THEN 1 END) AS TOLERATING_USER_COUNT from AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY COUNTRY,COUNTRYCODE";
			set = AMConnectionPool.executeQueryStmt(query);
			while (set.next()) {
				countrySummaryRow = doc.createElement("Row");
				count = set.getLong("COUNT");
				Util.addRowElement(doc, countrySummaryRow, String.valueOf(set.getLong("RESPTIME")));
				Util.addRowElement(doc, countrySummaryRow, String.valueOf(count));
				// The row is filled and appended only inside this branch, so a group whose COUNT
				// is 0 would add no row.
				if (count > 0) {
					long satisfiedUserCount = set.getLong("SATISFIED_USER_COUNT");
					long toleratingUserCount = set.getLong("TOLERATING_USER_COUNT");
					// For example, 8 sessions with 5 satisfied and 2 tolerating give (5 + 1) / 8 =
					// 0.75.
					double apdexScore = (satisfiedUserCount + (toleratingUserCount / 2.0)) / (double) count;
					Util.addRowElement(doc, countrySummaryRow, MathUtil.getFloatasString(String.valueOf(apdexScore)));
					Util.addRowElement(doc, countrySummaryRow, set.getString("COUNTRY"));
					Util.addRowElement(doc, countrySummaryRow, set.getString("COUNTRYCODE"));
					long errorCount = 0l;
					ResultSet errorSet = null;
					PreparedStatement ps = null;
					try{
						// Counts the non-null ERRORTYPE values of error traces whose user had a
						// session in this country for the same resource and insert time. The match
						// is on COUNTRY only, not on the country code.
						query = "SELECT COUNT(ERRORTYPE) AS ERRORCOUNT FROM AM_RUM_ERRORTRACE_DATA WHERE RESOURCEID=? AND INSERTTIME=? AND USERID IN (SELECT USERID FROM AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID=? AND INSERTTIME=? AND COUNTRY=?)";
						ps = AMConnectionPool.getPreparedStatement(query);
						ps.setLong(1, resourceID);
						ps.setLong(2, insertTime);
						ps.setLong(3, resourceID);
						ps.setLong(4, insertTime);
						ps.setString(5, set.getString("COUNTRY"));
						errorSet = AMConnectionPool.executeQuery(ps);
						if(errorSet.next()){
							errorCount = errorSet.getLong("ERRORCOUNT");
						}
					}catch(Exception ex){
						AMLog.debug("RUMDataCollector | Error while getting country error count. Error="+ex.getMessage());
						ex.printStackTrace();
						// A failed lookup is logged and reported as zero errors, so the country
						// row is still emitted.
						errorCount = 0l;
					}finally{
						AMConnectionPool.closeResultSetandPrepStmt(errorSet,ps);
					}
					Util.addRowElement(doc, countrySummaryRow, String.valueOf(errorCount));
					// The row is appended only after the error count, so its sixth value lines up
					// with ERRORCOUNT in the header.
					countrySummary.appendChild(countrySummaryRow);
				}
			}
			rootNode.appendChild(countrySummary);
		} catch (Exception e) {
			AMLog.debug("RUMDataCollector | Error while getting geographical data. Error="+e.getMessage());
			e.printStackTrace();
			return;
		} finally {
			AMConnectionPool.closeResultSet(set);
		}
	}

	/**
	 * Builds ISPSUMMARY, with one row per ISP giving the average response time and the number of
	 * session rows. The table is attached only if the query and loop finish without an exception.
	 */
	private void getISPData(Element rootNode, Document doc) {
		ResultSet set = null;
		Element ispSummary = doc.createElement("TABULAR");
		ispSummary.setAttribute("tableName", "ISPSUMMARY");
		Element ispSummaryRow = doc.createElement("Row");
		Util.addRowElement(doc, ispSummaryRow, "RESPTIME");
		Util.addRowElement(doc, ispSummaryRow, "COUNT");
		Util.addRowElement(doc, ispSummaryRow, "ISP");
		ispSummary.appendChild(ispSummaryRow);
		try {
			// Under standard SQL grouping, sessions with a null ISP form one group of their own
			// and get a row like any other ISP.
			String query = "select ISP,AVG(RESPTIME) AS RESPTIME,COUNT(*) AS COUNT from AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY ISP";
			set = AMConnectionPool.executeQueryStmt(query);
			while (set.next()) {
				ispSummaryRow = doc.createElement("Row");
				Util.addRowElement(doc, ispSummaryRow, String.valueOf(set.getLong("RESPTIME")));
				Util.addRowElement(doc, ispSummaryRow, String.valueOf(set.getLong("COUNT")));
				Util.addRowElement(doc, ispSummaryRow, set.getString("ISP"));
				ispSummary.appendChild(ispSummaryRow);
			}
			rootNode.appendChild(ispSummary);
		} catch (Exception e) {
			AMLog.debug("RUMDataCollector | Error while getting ISP data. Error="+e.getMessage());
			e.printStackTrace();
			return;
		} finally {
			AMConnectionPool.closeResultSet(set);
		}
	}

	/**
	 * Builds BROWSERVERSIONSUMMARY grouped by browser and version, then BROWSERSUMMARY grouped by
	 * browser alone, both from session rows with a count and average response time. The version
	 * table is attached before the second query runs, so a failure there keeps it and loses only
	 * the browser table.
	 */
	private void getBrowserData(Element rootNode, Document doc, long apdexThreshold) {
		ResultSet setBrowserVersion = null;
		ResultSet set = null;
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
			String browserVersionQuery  = "SELECT COUNT(*) AS COUNT, AVG(RESPTIME) AS RESPTIME, BROWSER, BROWSERVERSION FROM AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY BROWSER,BROWSERVERSION";
			setBrowserVersion = AMConnectionPool.executeQueryStmt(browserVersionQuery);
			while(setBrowserVersion.next()){
				browserVersionSummaryRow = doc.createElement("Row");
				Util.addRowElement(doc, browserVersionSummaryRow, String.valueOf(setBrowserVersion.getLong("RESPTIME")));
				Util.addRowElement(doc, browserVersionSummaryRow, String.valueOf(setBrowserVersion.getLong("COUNT")));
				String browser = setBrowserVersion.getString("BROWSER");
				String version  = setBrowserVersion.getString("BROWSERVERSION");
				Util.addRowElement(doc, browserVersionSummaryRow, browser);
				// The BROWSERVERSION value is the browser and version joined by a space; for
				// example, X and 12 give X 12. A null version is concatenated by Java as the text
				// null.
				Util.addRowElement(doc, browserVersionSummaryRow, browser+" "+version);
				browserVersionSummary.appendChild(browserVersionSummaryRow);
			}
			rootNode.appendChild(browserVersionSummary);
			String query = "select BROWSER,COUNT(*) AS COUNT, AVG(RESPTIME) AS RESPTIME from AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY BROWSER";
			set = AMConnectionPool.executeQueryStmt(query);
			String browserName = "Others";
			while (set.next()) {
				browserSummaryRow = doc.createElement("Row");
				Util.addRowElement(doc, browserSummaryRow, String.valueOf(set.getLong("RESPTIME")));
				Util.addRowElement(doc, browserSummaryRow, String.valueOf(set.getLong("COUNT")));
				browserName = set.getString("BROWSER");
				Util.addRowElement(doc, browserSummaryRow, browserName);
				browserSummary.appendChild(browserSummaryRow);
			}
			rootNode.appendChild(browserSummary);
		} catch (Exception e) {
			AMLog.debug("RUMDataCollector | Error while getting browser data. Error="+e.getMessage());
			e.printStackTrace();
			return;
		} finally {
			// Both result sets are closed here, including when the exception came from the first
			// query and the second was never reached.
			AMConnectionPool.closeResultSet(setBrowserVersion);
			AMConnectionPool.closeResultSet(set);
		}
	}

	/**
	 * Builds DEVICESUMMARY from session rows grouped by OS, each row giving the average response
	 * time and the count. The DEVICE column is filled with the OS value.
	 */
	private void getDeviceData(Element rootNode, Document doc, long apdexThreshold) {
		ResultSet set = null;
		Element deviceSummary = doc.createElement("TABULAR");
		deviceSummary.setAttribute("tableName", "DEVICESUMMARY");
		Element deviceSummaryRow = doc.createElement("Row");
		Util.addRowElement(doc, deviceSummaryRow, "RESPTIME");
		Util.addRowElement(doc, deviceSummaryRow, "COUNT");
		Util.addRowElement(doc, deviceSummaryRow, "DEVICE");
		deviceSummary.appendChild(deviceSummaryRow);
		try {
			String query = "select OS,COUNT(*) AS COUNT, AVG(RESPTIME) AS RESPTIME from AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY OS";
			set = AMConnectionPool.executeQueryStmt(query);
			String os = "Others";
			while (set.next()) {
				deviceSummaryRow = doc.createElement("Row");
				Util.addRowElement(doc, deviceSummaryRow, String.valueOf(set.getLong("RESPTIME")));
				Util.addRowElement(doc, deviceSummaryRow, String.valueOf(set.getLong("COUNT")));
				os = set.getString("OS");
				Util.addRowElement(doc, deviceSummaryRow, os);
				deviceSummary.appendChild(deviceSummaryRow);
				rootNode.appendChild(deviceSummary);
			}
		} catch (Exception e) {
			AMLog.debug("RUMDataCollector | Error while getting device data. Error="+e.getMessage());
			e.printStackTrace();
			return;
		} finally {
			AMConnectionPool.closeResultSet(set);
		}
	}

	/**
	 * Builds USERSESSION, with one row per distinct user and session start, and USERSESSION
	 * DETAILS, with one row per transaction of that session. For each new session it queries the
	 * session's transactions and adds the detail rows. It then finishes the session row with an
	 * experience label, the page count and the viewing time. Both tables are attached only after
	 * the whole loop.
	 */
	private void getUserSessionData(Element rootNode, Document doc, long apdexThreshold) {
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
		Util.addRowElement(doc, userSessionDetailsRow, "TRANSACTIONSTARTTIME");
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
		// Holds the userId_sessionStart keys already emitted; a repeated key skips the outer row
		// entirely.
		ArrayList<String> userIDStartTimeList = new ArrayList<String>();
		ResultSet set = null;
		try {
			// Sorted by DATACOLLECTIONTIME descending, so when a session has several raw rows, the
			// newest one wins the de-duplication. Its collection time is the one used for
			// VIEWINGTIME.
			String query = "select SESSIONSTARTTIME,COUNTRY,OS,BROWSER,BROWSERVERSION,USERID,DATACOLLECTIONTIME from AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" ORDER BY DATACOLLECTIONTIME DESC";
			set = AMConnectionPool.executeQueryStmt(query);
			// setSize counts the detail rows of the current session and responseTime sums their
			// RESPTIME. Both are reset after each session row is finished.
			int setSize = 0;
			long responseTime = 0;
			double avgResponseTime = -1;
			while (set.next()) {
				String userId = set.getString("USERID");
				String sessionStartTime = String.valueOf(set.getLong("SESSIONSTARTTIME"));
				String userIdStartTime = userId + "_" + sessionStartTime;
				if (userIDStartTimeList.contains(userIdStartTime)) {
					continue;
				} else {
					userIDStartTimeList.add(userIdStartTime);
				}
				// Only the first seven columns are filled here. USEREXPERIENCE, PAGESNAVIGATED and
				// VIEWINGTIME are added after the detail query, matching the header, so any new
				// column must be added at the matching point.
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
				try{
					query = "select USERID,TRANSACTIONNAME,SESSIONSTARTTIME,RESPTIME,REDIRECTIONTIME,DNSTIME,CONNECTIONTIME,SERVERTIME,FIRSTBYTETIME,DOCUMENTDOWNLOADTIME,DOCUMENTRENDERINGTIME,PAGERENDERINGTIME,TRANSACTIONSTARTTIME from AM_RUM_TRANSACTION_DATA_RAW WHERE USERID=? AND SESSIONSTARTTIME=? AND RESOURCEID=? AND INSERTTIME=?";
					ps = AMConnectionPool.getPreparedStatement(query);
					// USERID and SESSIONSTARTTIME are read again from the outer row as longs for
					// binding, while the de-duplication key used the string forms.
					ps.setLong(1, set.getLong("USERID"));
					ps.setLong(2, set.getLong("SESSIONSTARTTIME"));
					ps.setLong(3, resourceID);
					ps.setLong(4, insertTime);
					setDetails = AMConnectionPool.executeQuery(ps);
					while (setDetails.next()) {
						userSessionDetailsRow = doc.createElement("Row");
						String txnUserId = String.valueOf(setDetails.getLong("USERID"));
						String startTime = String.valueOf(setDetails.getLong("SESSIONSTARTTIME"));
						// The key ends with setSize, the zero-based position of this transaction
						// within the session. For example, the same page loaded twice in one
						// session gives 7_1000_home_0 and 7_1000_home_1.
						String primaryColumn = txnUserId + "_" + startTime + "_" + setDetails.getString("TRANSACTIONNAME") + "_" + setSize;
						Util.addRowElement(doc, userSessionDetailsRow, setDetails.getString("TRANSACTIONNAME"));
						Util.addRowElement(doc, userSessionDetailsRow, startTime);
						Util.addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("TRANSACTIONSTARTTIME")));
						Util.addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("REDIRECTIONTIME")));
						Util.addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("DNSTIME")));
						Util.addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("CONNECTIONTIME")));
						Util.addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("SERVERTIME")));
						Util.addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("FIRSTBYTETIME")));
						Util.addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("DOCUMENTDOWNLOADTIME")));
						Util.addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("PAGERENDERINGTIME")));
						Util.addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("DOCUMENTRENDERINGTIME")));
						Util.addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("RESPTIME")));
						responseTime = responseTime + setDetails.getLong("RESPTIME");
						Util.addRowElement(doc, userSessionDetailsRow, txnUserId);
						Util.addRowElement(doc, userSessionDetailsRow, primaryColumn);
						userSessionDetails.appendChild(userSessionDetailsRow);
						setSize++;
					}
				}catch(Exception ex){
					AMLog.debug("RUMDataCollector | Error while getting User Session details. Error="+ex.getMessage());
					ex.printStackTrace();
				}finally{
					AMConnectionPool.closeResultSetandPrepStmt(setDetails,ps);
				}
				// avgResponseTime comes from long division before it is widened to double; for
				// example, 2001 over 2 transactions gives 1000. It is then labelled against T and
				// 4T. A session with no detail rows, including one whose detail query failed, is
				// labelled SATISFIED with 0 pages.
				if (setSize > 0) {
					avgResponseTime = responseTime / setSize;
					if (avgResponseTime <= apdexThreshold) {
						Util.addRowElement(doc, userSessionRow, "SATISFIED");
					} else if (avgResponseTime <= (apdexThreshold * 4)) {
						Util.addRowElement(doc, userSessionRow, "TOLERATING");
					} else {
						Util.addRowElement(doc, userSessionRow, "FRUSTRATED");
					}
				} else {
					Util.addRowElement(doc, userSessionRow, "SATISFIED");
				}
				Util.addRowElement(doc, userSessionRow, String.valueOf(setSize));
				// VIEWINGTIME is the kept row's DATACOLLECTIONTIME minus its SESSIONSTARTTIME; for
				// example, 65000 - 5000 gives 60000.
				Util.addRowElement(doc, userSessionRow, String.valueOf(set.getLong("DATACOLLECTIONTIME") - set.getLong("SESSIONSTARTTIME")));
				userSession.appendChild(userSessionRow);
				// Resetting here makes the next session's average and key index start from zero.
				responseTime = 0;
				setSize = 0;
			}
			rootNode.appendChild(userSession);
			rootNode.appendChild(userSessionDetails);
		} catch (Exception e) {
			AMLog.debug("RUMDataCollector | Error while getting User Session data. Error="+e.getMessage());
			e.printStackTrace();
			return;
		} finally {
			AMConnectionPool.closeResultSet(set);
		}
	}

	/**
	 * Builds AJAXCALL, with one row per distinct Ajax call across the batch, giving averaged
	 * timings and page size plus summed 1xx to 5xx counts. The table is attached only if the query
	 * and loop finish.
	 */
	private void getAjaxCallData(Element rootNode, Document doc) {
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
		Util.addRowElement(doc, ajaxCallRow, "PAGERENDERINGTIME");
		Util.addRowElement(doc, ajaxCallRow, "DOCUMENTRENDERINGTIME");
		ajaxCall.appendChild(ajaxCallRow);
		try {
			// Grouped by AJAXCALL alone, so a call used by several transactions is merged into one
			// row here, unlike the per-transaction Ajax table.
			String query = "SELECT AJAXCALL,AVG(RESPTIME) AS RESPTIME,COUNT(*) AS COUNT,AVG(PAGESIZE) AS PAGESIZE,SUM(RESPONSECODE1XX) AS RESPONSECODE1XX,SUM(RESPONSECODE2XX) AS RESPONSECODE2XX,SUM(RESPONSECODE3XX) AS RESPONSECODE3XX,SUM(RESPONSECODE4XX) AS RESPONSECODE4XX,SUM(RESPONSECODE5XX) AS RESPONSECODE5XX, AVG(REDIRECTIONTIME) AS REDIRECTIONTIME,AVG(DNSTIME) AS DNSTIME,AVG(CONNECTIONTIME) AS CONNECTIONTIME,AVG(SERVERTIME) AS SERVERTIME,AVG(FIRSTBYTETIME) AS FIRSTBYTETIME,AVG(DOCUMENTDOWNLOADTIME) AS DOCUMENTDOWNLOADTIME,AVG(DOCUMENTRENDERINGTIME) AS DOCUMENTRENDERINGTIME,AVG(PAGERENDERINGTIME) AS PAGERENDERINGTIME FROM AM_RUM_AJACXALLS_DATA WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY AJAXCALL";
			set = AMConnectionPool.executeQueryStmt(query);
			while (set.next()) {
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
		} catch (Exception e) {
			AMLog.debug("RUMDataCollector | Error while getting Ajax Call data. Error="+e.getMessage());
			e.printStackTrace();
			return;
		} finally {
			AMConnectionPool.closeResultSet(set);
		}
	}
	
	/**
	 * Builds JSERRORS, with one row per error trace whose type, description and file name are all
	 * non-empty and whose user has a session row in the batch. Browser, version and OS come from
	 * that user's first matching session row. A failure for one error is logged and only that
	 * error is left out.
	 */
	private void getJSErrors(Element rootNode,Document doc){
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
		Util.addRowElement(doc,jsErrorsRow,"USERID_ERRORTYPE_TIME");
		jsErrors.appendChild(jsErrorsRow);
		int rowIndex = 0;
		try {
			// All error traces of the batch are read in one pass, and session details are then
			// looked up per error with a prepared statement.
			String query = "SELECT ERRORTYPE,ERRORDESC,PAGE,FILENAME,ERRORTRACE,USERTRACE,TIMEOCCURED,USERID,URL FROM AM_RUM_ERRORTRACE_DATA WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime; 
			set = AMConnectionPool.executeQueryStmt(query);
			// Declared outside the loop and reused for each error; the inner finally closes both
			// at the end of every iteration.
			PreparedStatement ps = null;
			ResultSet sessionSet = null;
			while(set.next()){
				// The error id is derived from error type, file name and error description
				String errorType = set.getString("ERRORTYPE");
				String errorDesc = set.getString("ERRORDESC");
				String fileName = set.getString("FILENAME");
				// Errors missing any of these three fields are skipped before the session lookup;
				// the same three fields feed the error id below.
				if(StringUtils.isEmpty(errorType) || StringUtils.isEmpty(errorDesc) || StringUtils.isEmpty(fileName)){
					continue;
				}
				long userId = set.getLong("USERID");
				try{
					String page = set.getString("PAGE");
					String url = set.getString("URL");
					// The domain is the URL up to where the page text starts; for example, URL
					// host/app with page /app gives index 4 and domain host. If the page is not
					// found, or is found at the start, the whole URL is used. A null page or URL
					// throws, and the inner catch then skips that error.
					int uriIndex = url.indexOf(page);
					String domain = uriIndex > 0 ? url.substring(0, uriIndex) : url;
					query = "SELECT BROWSER,BROWSERVERSION,OS FROM AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID=? AND INSERTTIME=? AND USERID=?";
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setLong(1,resourceID);
					ps.setLong(2,insertTime);
					ps.setLong(3,userId);
					sessionSet = AMConnectionPool.executeQuery(ps);
					// Only the first session row is used. If the user has no session row in the
					// batch, the error adds no row and rowIndex does not advance.
					if(sessionSet.next()){
						// Objects.hash over the file name, the description decoded by
						// RUMUtil.decodeString, and the type gives equal ids to equal triples
						// across users. ERRORDESC itself receives the undecoded description.
						Integer errorId = Objects.hash(fileName,RUMUtil.decodeString(errorDesc),errorType);
						jsErrorsRow = doc.createElement("Row");
						Util.addRowElement(doc,jsErrorsRow,errorType);
						Util.addRowElement(doc,jsErrorsRow,page);
						Util.addRowElement(doc,jsErrorsRow,fileName);
						Util.addRowElement(doc,jsErrorsRow,domain);
						Util.addRowElement(doc,jsErrorsRow,String.valueOf(userId));
						Util.addRowElement(doc,jsErrorsRow,String.valueOf(errorId));
						Util.addRowElement(doc,jsErrorsRow,sessionSet.getString("BROWSER"));
						Util.addRowElement(doc,jsErrorsRow,sessionSet.getString("BROWSERVERSION"));
						Util.addRowElement(doc,jsErrorsRow,sessionSet.getString("OS"));
						Util.addRowElement(doc,jsErrorsRow,set.getString("ERRORTRACE"));
						Util.addRowElement(doc,jsErrorsRow,errorDesc);
						Util.addRowElement(doc,jsErrorsRow,set.getString("USERTRACE"));
						Util.addRowElement(doc,jsErrorsRow,String.valueOf(set.getLong("TIMEOCCURED")));
						// The key joins the user id, error type and time with underscores and ends
						// with rowIndex, so two same-type errors of one user at the same time
						// still get different keys.
						Util.addRowElement(doc,jsErrorsRow,String.valueOf(userId)+'_'+set.getString("ERRORTYPE")+'_'+String.valueOf(set.getLong("TIMEOCCURED"))+'_'+rowIndex);
						jsErrors.appendChild(jsErrorsRow);
						rowIndex++;
					}
				}catch(Exception ex){
					AMLog.debug("RUMDataCollector | Error while getting session data for jserror. Error="+ex.getMessage());
					ex.printStackTrace();
				}finally{
					AMConnectionPool.closeResultSetandPrepStmt(sessionSet,ps);
				}
			}
			// Attached only when the outer query and loop finish; the per-error catch stops a
			// single failure from reaching the outer catch.
			rootNode.appendChild(jsErrors);
		}catch(Exception e) {
			AMLog.debug("RUMDataCollector | Error while getting JS Error data. Error="+e.getMessage());
			e.printStackTrace();
			return;
		}finally {
			AMConnectionPool.closeResultSet(set);
		}
	}
	
	private void getSnapshotData(Element rootNode, Document doc, long apdexThreshold) {
		ResultSet set = null;
		ResultSet setErrorCount = null;
		ResultSet setResourceDetails = null;
		ResultSet setCriticalResourceDetails = null;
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
		int row = 0;
		try {
			String query = "SELECT U.USERID, U.SESSIONSTARTTIME,U.DATACOLLECTIONTIME,U.ISP,U.OS,U.COUNTRY,U.BROWSER,T.TRANSACTIONNAME,T.RESPTIME FROM AM_RUM_USER_SESSION_DATA_RAW AS U LEFT JOIN AM_RUM_TRANSACTION_DATA_RAW AS T ON U.RESOURCEID=T.RESOURCEID AND U.USERID=T.USERID AND U.SESSIONSTARTTIME=T.SESSIONSTARTTIME WHERE U.RESOURCEID="+resourceID+" AND U.ISSNAPSHOT=true"; 
			set = AMConnectionPool.executeQueryStmt(query);
			while(set.next()) {
				snapShotRow = doc.createElement("Row");
				Util.addRowElement(doc, snapShotRow, String.valueOf(set.getLong("USERID")));			
				Util.addRowElement(doc, snapShotRow, String.valueOf(set.getLong("USERID"))+"_"+row);
				Util.addRowElement(doc, snapShotRow, String.valueOf(set.getLong("SESSIONSTARTTIME")));
				Util.addRowElement(doc, snapShotRow, String.valueOf(set.getLong("DATACOLLECTIONTIME")));
				if (set.getLong("RESPTIME") > apdexThreshold) {
					Util.addRowElement(doc, snapShotRow, "1");
				} else {
					Util.addRowElement(doc, snapShotRow, "0");
				}
				if (set.getLong("RESPTIME") <= apdexThreshold) {
					Util.addRowElement(doc, snapShotRow, "SATISFIED");
				} else if (set.getLong("RESPTIME") <= (apdexThreshold * 4)) {
					Util.addRowElement(doc, snapShotRow, "TOLERATING");
				} else {
					Util.addRowElement(doc, snapShotRow, "FRUSTRATED");
				}
				Util.addRowElement(doc, snapShotRow, set.getString("TRANSACTIONNAME"));
				viewingTime = set.getLong("DATACOLLECTIONTIME") - set.getLong("SESSIONSTARTTIME") - set.getLong("RESPTIME");
				Util.addRowElement(doc, snapShotRow, String.valueOf(set.getLong("RESPTIME")));
				Util.addRowElement(doc, snapShotRow, String.valueOf(viewingTime));
				Util.addRowElement(doc, snapShotRow, set.getString("ISP"));
				Util.addRowElement(doc, snapShotRow, set.getString("COUNTRY"));
				Util.addRowElement(doc, snapShotRow, set.getString("OS"));
				Util.addRowElement(doc, snapShotRow, set.getString("BROWSER"));		
				Util.addRowElement(doc, snapShotRow, "STATIC");
				
				//Domain - DomainName Count
				query = "SELECT R.DOMAINNAME AS DOMAIN, COUNT(*) AS COUNT FROM AM_RUM_RESOURCE_DATA AS R,AM_RUM_USER_SESSION_DATA_RAW AS U WHERE U.USERID=R.USERID AND U.SESSIONSTARTTIME=R.SESSIONSTARTTIME AND U.RESOURCEID="+resourceID+" GROUP BY R.DOMAINNAME";				 
				setResourceDetails = AMConnectionPool.executeQueryStmt(query);						 		
				domainDetails = new JSONArray();
				while (setResourceDetails.next()) {
					domainDetails.put(new JSONObject().put(setResourceDetails.getString("DOMAIN"), String.valueOf(setResourceDetails.getLong("COUNT"))));	
				}
				Util.addRowElement(doc, snapShotRow, domainDetails.toString());
				AMConnectionPool.closeResultSet(setResourceDetails);
				
				// Error Count			
				query = "SELECT COUNT(*) AS COUNT FROM AM_RUM_ERRORTRACE_DATA WHERE USERID="+set.getLong("USERID")+" AND TIMEOCCURED="+set.getLong("DATACOLLECTIONTIME");
				setErrorCount = AMConnectionPool.executeQueryStmt(query);		
				if(setErrorCount.next()) {
					Util.addRowElement(doc, snapShotRow, setErrorCount.getString("COUNT"));
				} else {
					Util.addRowElement(doc, snapShotRow, "0");
				}
				
				
				// ResourceType - Resource Count
				query = "SELECT SUM(RESOURCESCOUNT_OTHER) AS OTHERS,SUM(RESOURCESCOUNT_CSS) AS CSS, SUM(RESOURCESCOUNT_IMG) AS IMAGE,SUM(RESOURCESCOUNT_IFRAME) AS IFRAME,SUM(RESOURCESCOUNT_JS) AS SCRIPT,SUM(RESOURCESCOUNT_XHR) AS XMLHTTPREQUEST FROM AM_RUM_RESOURCE_DATA AS R,AM_RUM_USER_SESSION_DATA_RAW AS U WHERE U.USERID=R.USERID AND U.SESSIONSTARTTIME=R.SESSIONSTARTTIME AND U.RESOURCEID="+resourceID+" GROUP BY R.USERID, R.SESSIONSTARTTIME";				 
				setResourceDetails = AMConnectionPool.executeQueryStmt(query);				 	
			
				resourceDetails = new JSONArray();
				while (setResourceDetails.next()) {
					if (setResourceDetails.getLong("OTHERS") > 0) {
						resourceDetails.put(new JSONObject().put("OTHERS", setResourceDetails.getLong("OTHERS")));
					}
					
					if (setResourceDetails.getLong("CSS") > 0) {
						resourceDetails.put(new JSONObject().put("CSS", setResourceDetails.getLong("CSS")));
					}
					
					if (setResourceDetails.getLong("SCRIPT") > 0) {
						resourceDetails.put(new JSONObject().put("SCRIPT", setResourceDetails.getLong("SCRIPT")));
					}
					
					if (setResourceDetails.getLong("IMAGE") > 0) {
						resourceDetails.put(new JSONObject().put("IMAGE", setResourceDetails.getLong("IMAGE")));
					}
					
					if (setResourceDetails.getLong("IFRAME") > 0) {
						resourceDetails.put(new JSONObject().put("IFRAME", setResourceDetails.getLong("IFRAME")));
					}
					
					if (setResourceDetails.getLong("XMLHTTPREQUEST") > 0) {
						resourceDetails.put(new JSONObject().put("XMLHTTPREQUEST", setResourceDetails.getLong("XMLHTTPREQUEST")));
					}
				}
				Util.addRowElement(doc, snapShotRow, resourceDetails.toString());
				
				// Critical Resource - Top 10 Slow Load Resource	
				if (DBQueryUtil.isMssql()) {
					query = "select TOP 10 DOMAINNAME AS DOMAIN,U.TRANSACTIONNAME,RESOURCETYPE,RESOURCE_RESPONSETIME AS RESPTIME FROM AM_RUM_RESOURCE_DATA AS R,AM_RUM_USER_SESSION_DATA_RAW AS U WHERE U.USERID=R.USERID AND U.SESSIONSTARTTIME=R.SESSIONSTARTTIME AND U.RESOURCEID="+resourceID+" ORDER BY RESPTIME DESC";
				} else {
					query = "select DOMAINNAME AS DOMAIN,U.TRANSACTIONNAME,RESOURCETYPE,RESOURCE_RESPONSETIME AS RESPTIME FROM AM_RUM_RESOURCE_DATA AS R,AM_RUM_USER_SESSION_DATA_RAW AS U WHERE U.USERID=R.USERID AND U.SESSIONSTARTTIME=R.SESSIONSTARTTIME AND U.RESOURCEID="+resourceID+" ORDER BY RESPTIME DESC LIMIT 10";
				}
				setCriticalResourceDetails = AMConnectionPool.executeQueryStmt(query);
				JSONObject criticalResource = new JSONObject();
				criticalResourceDetails = new JSONArray();
				while(setCriticalResourceDetails.next()) {		
					criticalResource.put("TRANSACTIONNAME", setCriticalResourceDetails.getString("DOMAIN")+setCriticalResourceDetails.getString("DOMAIN"));
					criticalResource.put("TYPE", setCriticalResourceDetails.getString("RESOURCETYPE"));
					criticalResource.put("RESPTIME", String.valueOf(setCriticalResourceDetails.getString("RESPTIME")));
					criticalResourceDetails.put(criticalResource);
					criticalResource = new JSONObject();
				}
				Util.addRowElement(doc, snapShotRow, criticalResourceDetails.toString());
				
				snapShot.appendChild(snapShotRow);
				row++;
			}
			rootNode.appendChild(snapShot);
		}catch(Exception e) {
			AMLog.debug("RUMDataCollector | Error while getting Snpashot data. Error="+e.getMessage());
			e.printStackTrace();
			return;
		}finally {
			AMConnectionPool.closeResultSet(set);		
			AMConnectionPool.closeResultSet(setErrorCount);		
			AMConnectionPool.closeResultSet(setResourceDetails);
			AMConnectionPool.closeResultSet(setCriticalResourceDetails);
		}
	}
	/**
	 * Builds RESOURCES from resource rows of the batch, with one row per resource type and domain.
	 * Each row has the count, average response time and size, plus the summed count and average
	 * response time for each resource category.
	 */
	private void getResourceData(Element rootNode, Document doc){
		ResultSet set = null;
		Element resourceData = doc.createElement("TABULAR");
		resourceData.setAttribute("tableName", "RESOURCES");
		Element resourceDataRow = doc.createElement("Row");
		Util.addRowElement(doc, resourceDataRow, "RESOURCETYPE");
		Util.addRowElement(doc, resourceDataRow, "DOMAIN");
		Util.addRowElement(doc,resourceDataRow,"COUNT");
		Util.addRowElement(doc,resourceDataRow,"RESPTIME");
		Util.addRowElement(doc,resourceDataRow,"RESOURCESIZE");
		Util.addRowElement(doc,resourceDataRow,"RESOURCESCOUNT_OTHER");
		Util.addRowElement(doc,resourceDataRow,"RESOURCES_RESPONSETIME_OTHER");
		Util.addRowElement(doc,resourceDataRow,"RESOURCESCOUNT_CSS");
		Util.addRowElement(doc,resourceDataRow,"RESOURCES_RESPONSETIME_CSS");
		Util.addRowElement(doc,resourceDataRow,"RESOURCESCOUNT_IMG");
		Util.addRowElement(doc,resourceDataRow,"RESOURCES_RESPONSETIME_IMG");
		Util.addRowElement(doc,resourceDataRow,"RESOURCESCOUNT_IFRAME");
		Util.addRowElement(doc,resourceDataRow,"RESOURCES_RESPONSETIME_IFRAME");
		Util.addRowElement(doc,resourceDataRow,"RESOURCESCOUNT_JS");
		Util.addRowElement(doc,resourceDataRow,"RESOURCES_RESPONSETIME_JS");
		Util.addRowElement(doc,resourceDataRow,"RESOURCESCOUNT_XHR");
		Util.addRowElement(doc,resourceDataRow,"RESOURCES_RESPONSETIME_XHR");
		resourceData.appendChild(resourceDataRow);
		try{
			// The aggregate aliases match the header columns one by one, and values are read by
			// alias in that same order.
			String query = "SELECT COUNT(*) AS COUNT,RESOURCETYPE,DOMAINNAME AS DOMAIN,AVG(RESOURCE_RESPONSETIME) AS RESPTIME,AVG(RESOURCE_SIZE) AS RESOURCESIZE,COUNT(*) AS COUNT,SUM(RESOURCESCOUNT_OTHER) AS RESOURCESCOUNT_OTHER,AVG(RESOURCES_RESPONSETIME_OTHER) AS RESOURCES_RESPONSETIME_OTHER,SUM(RESOURCESCOUNT_CSS) AS RESOURCESCOUNT_CSS,AVG(RESOURCES_RESPONSETIME_CSS) AS RESOURCES_RESPONSETIME_CSS,SUM(RESOURCESCOUNT_IMG) AS RESOURCESCOUNT_IMG,AVG(RESOURCES_RESPONSETIME_IMG) AS RESOURCES_RESPONSETIME_IMG,SUM(RESOURCESCOUNT_IFRAME) AS RESOURCESCOUNT_IFRAME,AVG(RESOURCES_RESPONSETIME_IFRAME) AS RESOURCES_RESPONSETIME_IFRAME,SUM(RESOURCESCOUNT_JS) AS RESOURCESCOUNT_JS,AVG(RESOURCES_RESPONSETIME_JS) AS RESOURCES_RESPONSETIME_JS,SUM(RESOURCESCOUNT_XHR) AS RESOURCESCOUNT_XHR,AVG(RESOURCES_RESPONSETIME_XHR) AS RESOURCES_RESPONSETIME_XHR FROM AM_RUM_RESOURCE_DATA WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY RESOURCETYPE,DOMAINNAME";
			set = AMConnectionPool.executeQueryStmt(query);
			while(set.next()){
				resourceDataRow = doc.createElement("Row");			
				Util.addRowElement(doc,resourceDataRow,set.getString("RESOURCETYPE"));
				Util.addRowElement(doc,resourceDataRow,set.getString("DOMAIN"));
				Util.addRowElement(doc,resourceDataRow,String.valueOf(set.getLong("COUNT")));
				Util.addRowElement(doc,resourceDataRow,String.valueOf(set.getLong("RESPTIME")));
				Util.addRowElement(doc,resourceDataRow,String.valueOf(set.getLong("RESOURCESIZE")));
				Util.addRowElement(doc,resourceDataRow,String.valueOf(set.getLong("RESOURCESCOUNT_OTHER")));
				Util.addRowElement(doc,resourceDataRow,String.valueOf(set.getLong("RESOURCES_RESPONSETIME_OTHER")));
				Util.addRowElement(doc,resourceDataRow,String.valueOf(set.getLong("RESOURCESCOUNT_CSS")));
				Util.addRowElement(doc,resourceDataRow,String.valueOf(set.getLong("RESOURCES_RESPONSETIME_CSS")));
				Util.addRowElement(doc,resourceDataRow,String.valueOf(set.getLong("RESOURCESCOUNT_IMG")));
				Util.addRowElement(doc,resourceDataRow,String.valueOf(set.getLong("RESOURCES_RESPONSETIME_IMG")));
				Util.addRowElement(doc,resourceDataRow,String.valueOf(set.getLong("RESOURCESCOUNT_IFRAME")));
				Util.addRowElement(doc,resourceDataRow,String.valueOf(set.getLong("RESOURCES_RESPONSETIME_IFRAME")));
				Util.addRowElement(doc,resourceDataRow,String.valueOf(set.getLong("RESOURCESCOUNT_JS")));
				Util.addRowElement(doc,resourceDataRow,String.valueOf(set.getLong("RESOURCES_RESPONSETIME_JS")));
				Util.addRowElement(doc,resourceDataRow,String.valueOf(set.getLong("RESOURCESCOUNT_XHR")));
				Util.addRowElement(doc,resourceDataRow,String.valueOf(set.getLong("RESOURCES_RESPONSETIME_XHR")));
				resourceData.appendChild(resourceDataRow);
			}	
			rootNode.appendChild(resourceData);
		}catch(Exception e){
			AMLog.debug("RUMDataCollector | Error while getting Resource data. Error="+e.getMessage());
			e.printStackTrace();
			return;
		}finally{
			AMConnectionPool.closeResultSet(set);	
		}
	}
	
	/**
	 * Builds three distribution tables over session rows, DEVICEVIEWPORT, DEVICECONNECTIONTYPE and
	 * DEVICEMEMORY, each giving a count per distinct value. They share one try, so a failure in a
	 * later query keeps the tables already attached and drops the rest. The result set is closed
	 * after each table and again in finally.
	 */
	private void getDeviceMetrics(Element rootNode, Document doc){
		ResultSet set = null;
		try{
			
			Element deviceViewPort = doc.createElement("TABULAR");
			deviceViewPort.setAttribute("tableName","DEVICEVIEWPORT");
			Element deviceViewPortRow = doc.createElement("Row");
			Util.addRowElement(doc, deviceViewPortRow, "COUNT");
			Util.addRowElement(doc, deviceViewPortRow, "VIEWPORT");
			deviceViewPort.appendChild(deviceViewPortRow);
			// COUNT(VIEWPORT) counts only non-null values, so under standard SQL the group of
			// sessions without a viewport reports 0. The two queries below count their columns the
			// same way.
			String query = "select COUNT(VIEWPORT) AS COUNT,VIEWPORT FROM AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY VIEWPORT";
			set = AMConnectionPool.executeQueryStmt(query);
			while(set.next())
			{
				deviceViewPortRow = doc.createElement("Row");
				// The count and the value are read with getString and passed on as text.
				Util.addRowElement(doc,deviceViewPortRow,set.getString("COUNT"));
				Util.addRowElement(doc,deviceViewPortRow,set.getString("VIEWPORT"));
				deviceViewPort.appendChild(deviceViewPortRow);			
			}
			rootNode.appendChild(deviceViewPort);
			AMConnectionPool.closeResultSet(set);
			
			Element deviceConnectionType = doc.createElement("TABULAR");
			deviceConnectionType.setAttribute("tableName","DEVICECONNECTIONTYPE");
			Element deviceConnectionTypeRow = doc.createElement("Row");
			Util.addRowElement(doc, deviceConnectionTypeRow, "COUNT");
			Util.addRowElement(doc, deviceConnectionTypeRow, "CONNECTIONTYPE");
			deviceConnectionType.appendChild(deviceConnectionTypeRow);
			query = "select COUNT(CONNECTIONTYPE) AS COUNT,CONNECTIONTYPE FROM AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY CONNECTIONTYPE";
			set = AMConnectionPool.executeQueryStmt(query);
			while(set.next())
			{
				deviceConnectionTypeRow = doc.createElement("Row");
				Util.addRowElement(doc,deviceConnectionTypeRow,set.getString("COUNT"));
				Util.addRowElement(doc,deviceConnectionTypeRow,set.getString("CONNECTIONTYPE"));
				deviceConnectionType.appendChild(deviceConnectionTypeRow);			
			}
			rootNode.appendChild(deviceConnectionType);
			AMConnectionPool.closeResultSet(set);
			
			Element deviceMemory = doc.createElement("TABULAR");
			deviceMemory.setAttribute("tableName","DEVICEMEMORY");
			Element deviceMemoryRow = doc.createElement("Row");
			Util.addRowElement(doc, deviceMemoryRow, "COUNT");
			Util.addRowElement(doc, deviceMemoryRow, "DEVICEMEMORYINGB");
			deviceMemory.appendChild(deviceMemoryRow);
			query = "select COUNT(DEVICEMEMORYINGB) AS COUNT,DEVICEMEMORYINGB FROM AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY DEVICEMEMORYINGB";
			set = AMConnectionPool.executeQueryStmt(query);
			while(set.next())
			{
				deviceMemoryRow = doc.createElement("Row");
				Util.addRowElement(doc,deviceMemoryRow,set.getString("COUNT"));
				Util.addRowElement(doc,deviceMemoryRow,set.getString("DEVICEMEMORYINGB"));
				deviceMemory.appendChild(deviceMemoryRow);			
			}
			rootNode.appendChild(deviceMemory);
		}catch(Exception e) {
			AMLog.debug("RUMDataCollector | Error while getting Device data. Error="+e.getMessage());
			e.printStackTrace();
			return;
		}finally {
			AMConnectionPool.closeResultSet(set);
		}
	}

	/**
	 * Deletes matching rows from the five raw tables, one statement per table. A failure stops the
	 * deletes that follow and is only logged, so callMain still returns its result.
	 */
	private void cleanupRawDataTables() {
		try {
			// AND binds tighter than OR, so the condition matches rows of this resource and insert
			// time, or rows of any resource whose INSERTTIME is more than 24 hours before now. The
			// value 24 * 60 * 60 * 1000 = 86,400,000 ms fits in an int before it is subtracted
			// from the long clock value.
			String condition = " WHERE RESOURCEID=" + resourceID + " AND INSERTTIME=" + insertTime+" OR INSERTTIME<"+ (System.currentTimeMillis() - (24 * 60 * 60 * 1000));
			// If there are any data that is older than 24 hours, other than current monitor insertime keys will be deleted
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RUM_USER_SESSION_DATA_RAW" + condition);
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RUM_TRANSACTION_DATA_RAW" + condition);
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RUM_ERRORTRACE_DATA" + condition);
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RUM_RESOURCE_DATA" + condition);
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RUM_AJACXALLS_DATA" + condition);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("RUMDataCollector | Error while deleting RUM Raw Data tables for monitor="+resourceID+" For insertTime="+insertTime+". Error="+e.getMessage());
		}
	}

	/**
	 * Validates the configuration and records the outcome in the same Properties object it
	 * returns: authentication is set to failed with an error message, or to passed. The checks run
	 * in order, and a later error message replaces an earlier one.
	 */
	@Override
	public Properties CheckAuthentication(Properties properties) {
		String errorMsg = "";
		try {
			// Uses the rumAgent property when it is given; otherwise it reads the stored rumAgent
			// column for the resource id through DBUtil.getArgColumnValue.
			String agentId  =  properties.getProperty("rumAgent");
			if(StringUtils.isEmpty(agentId)){
				Properties args = DBUtil.getArgColumnValue("RUM",new String[]{"rumAgent"},Long.parseLong(properties.getProperty("resourceid")));
				agentId = args.getProperty("rumAgent");
			}
			// A down agent sets the agent-down message. Any exception in this block, such as a
			// missing resource id or a non-numeric agent id, sets the generic agent message
			// instead.
			boolean isRUMAgentDown  = RUMUtil.checkRUMAgentStatus(Long.parseLong(agentId)); 
			if(isRUMAgentDown){
				errorMsg = FormatUtil.getString("am.webclient.rum.agent.down.error.message");
			}
		} catch (Exception ex) {
			errorMsg = FormatUtil.getString("am.webclient.rum.agent.valid.message");
		}
		try{
			// The threshold must parse as an int. A null, empty or non-numeric value, or one
			// outside int range, sets the invalid-parameter message, which replaces any agent
			// error.
			Integer.parseInt(properties.getProperty("apdexThreshold"));
		}catch(Exception ex){
			errorMsg = FormatUtil.getString("am.restApi.commonErrMsg.invalidParam.message",new String[]{FormatUtil.getString("am.webclient.rum.apdex.threshold")});
		}
		// An empty message means both checks succeeded, so authentication is marked passed and no
		// error property is set.
		if(StringUtils.isNotEmpty(errorMsg)){
			properties.setProperty("authentication", "failed");
			properties.setProperty("error",errorMsg);
		}else{
			properties.setProperty("authentication", "passed");
		}
		return properties;
	}
}
