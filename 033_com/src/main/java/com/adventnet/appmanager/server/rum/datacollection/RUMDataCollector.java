/*
 * Collects one batch of real-user-monitoring data for a single monitor and returns it as one
 * result string. callMain parses the monitor id, batch insert time and agent id into two fields
 * and then calls each section method in turn. Each section queries the raw session, transaction,
 * Ajax, error or resource tables filtered by those two fields, and adds either attributes or a
 * TABULAR element to one shared DC root. Raw rows are deleted only after every section has read
 * them, and then the document is converted to the returned string. CheckAuthentication is a
 * separate entry point that checks the agent's status and its monitor count, then marks the given
 * Properties as passed or failed.
 */
package com.adventnet.appmanager.server.rum.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MathUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.util.RUMUtil;
import com.calvodex.eum.util.Util;
import com.calvodex.rum.apm.server.util.RUMConstants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import static com.calvodex.eum.util.Util.addRowElement;

/**
 * Per-call state lives in the two fields below and is overwritten by each callMain, so one
 * instance is meant to run one collection at a time.
 */
public class RUMDataCollector implements CustomDCInf {

    /**
     * Stays -1 until callMain parses the resourceid property. Every query, the agent mapping and
     * the cleanup filter on this value.
     */
    private long resourceID = -1;
    /**
     * Identifies the raw batch being collected. Each read and each batch delete matches rows on
     * resourceID and on this exact INSERTTIME value.
     */
    private long insertTime = -1;

    /**
     * Returns null when the DOM cannot be created or a required id cannot be parsed. Otherwise it
     * runs the sections in a fixed order and returns the converted document. Each section catches
     * its own exceptions, so one failing section leaves the others' output in place.
     */
    @Override
    public String callMain(Properties args) {
        Element rootNode = null;
        Document doc = null;
        try {
            // A failure here returns null before the fields are set, so no query, mapping or
            // cleanup runs.
            DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
            doc = docBuilder.newDocument();
            rootNode = doc.createElement("DC");
            doc.appendChild(rootNode);
        } catch (Exception e) {
            AMLog.rumDebug("RUMDataCollector | Error while initializing root node");
            e.printStackTrace();
            return null;
        }
        // Taken after the DOM is ready. It is used only for the script_responsetime attribute.
        long startTime = System.currentTimeMillis();
        AMLog.rumDebug("RUMDataCollector | Starting data collection for monitor: " + args);
        try {
            // Long.parseLong throws on a missing or non-numeric value, and the catch then returns
            // null before any data is read or deleted. resourceID may already hold the new id if
            // only insertTime or agentId fails.
            resourceID = Long.parseLong(args.getProperty("resourceid"));
            insertTime = Long.parseLong(args.getProperty("insertTime"));
            // The mapping step must come after the two fields are set, because it reads resourceID
            // directly.
            checkAndInsertMapping(Long.parseLong(args.getProperty("agentId")));
        } catch (Exception e) {
            AMLog.rumDebug("RUMDataCollector | Exception occurred while parsing resourceID & insertTime");
            e.printStackTrace();
            return null;
        }

        // This parse sits outside the try, so a missing or non-numeric apdexThreshold throws out
        // of callMain instead of returning null. No section runs in that case.
        long apdexThreshold = Long.parseLong(args.getProperty("apdexThreshold"));
        String monitorAPIKey = args.getProperty("RUMKey");

        // The scalar section writes attributes on the root. The sections after it append TABULAR
        // children, and their order here sets their order in the document.
        getScalarMetrics(rootNode, apdexThreshold, monitorAPIKey);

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

        // Must stay after every reader, because it deletes the rows that all the sections above
        // query.
        cleanupRawDataTables();

        // script_responsetime is the wall-clock span of the whole collection in milliseconds. For
        // example, a start at 1000 and an end at 1350 gives "350".
        rootNode.setAttribute("script_availability", "0");
        rootNode.setAttribute("script_responsetime", String.valueOf(System.currentTimeMillis() - startTime));
        // The DOM is passed to Util.getReponseInMap with a new empty map, and AgentUtil turns the
        // result into the returned string, which is also logged in full at info level.
        String finaldata = AgentUtil.getInstance().getResultString(Util.getReponseInMap(doc, new HashMap<>()));
        AMLog.rumInfo("RUMDataCollector | CONF Data: \n"+finaldata);
        return finaldata;
    }

    /**
     * Synchronized on the instance, so two calls on the same collector cannot interleave the
     * mapped check and the UPDATE. Every exception is logged and swallowed, so callMain goes on
     * collecting even when the mapping fails.
     */
    private synchronized void checkAndInsertMapping(long agentId) {
        PreparedStatement ps = null;
        try {
            String sc = RUMUtil.sc;
            // Only an unmapped monitor is changed. An already mapped one leaves ps null and skips
            // straight to the finally block.
            boolean isAgentMapped = RUMUtil.checkIfAgentMapped(resourceID);
            if (!isAgentMapped){
                AMLog.rumDebug("RUMDataCollector :: checkAndInsertMapping() :: Monitor without mapping :: "+resourceID+" :: Going to update the mapping with Agent :: "+agentId);
                // The table name is built from RUMUtil's type id, and RUMUtil.sc is placed on both
                // sides of the column name. Only agentId and resourceID are bound as parameters.
                String updateQuery = "UPDATE AM_ARGS_"+RUMUtil.getRUMTypeId()+" SET "+sc+"rumAgent"+sc+"=? WHERE RESOURCEID=?";
                ps = AMConnectionPool.getPreparedStatement(updateQuery);
                ps.setLong(1,agentId);
                ps.setLong(2,resourceID);
                AMConnectionPool.executeUpdateStmt(ps);
                AMLog.rumDebug("RUMDataCollector :: checkAndInsertMapping() :: Monitor without mapping :: "+resourceID+" :: Mapping updated with Agent :: "+agentId);
                // Runs only after the UPDATE returns, so a failed update never reaches this call.
                // resourceID is narrowed to int here, so ids must fit in an int to map correctly.
                RUMUtil.mapMonitorToAgent((int)resourceID,String.valueOf(agentId));
            }
        }catch (Exception ex){
            AMLog.rumDebug("RUMDataCollector :: checkAndInsertMapping() :: Exception while checking mapping :: "+ex.getMessage());
            ex.printStackTrace();
        }finally {
            // Called on every path, including when ps is still null because the monitor was
            // already mapped or the check threw.
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    /**
     * Runs five queries one after another, reusing one ResultSet variable and closing each result
     * before the next query. The finally block closes whichever result is current when the method
     * ends or fails. An exception stops the remaining queries, but attributes already set stay on
     * the root.
     */
    private void getScalarMetrics(Element rootNode, long apdexThreshold, String monitorAPIKey){
        ResultSet set = null;
        try {
            String query = "select COUNT(*) AS COUNT, AVG(PAGESIZE) AS PAGESIZE ," +
                    "AVG(RESPTIME) AS RESPTIME," +
                    "AVG(REDIRECTIONTIME) AS REDIRECTIONTIME," +
                    "AVG(DNSTIME) AS DNSTIME," +
                    "AVG(CONNECTIONTIME) AS CONNECTIONTIME," +
                    "AVG(SERVERTIME) AS SERVERTIME," +
                    "AVG(FIRSTBYTETIME) AS FIRSTBYTETIME," +
                    "AVG(DOCUMENTDOWNLOADTIME) AS DOCUMENTDOWNLOADTIME," +
                    "AVG(DOCUMENTRENDERINGTIME) AS DOCUMENTRENDERINGTIME," +
                    "AVG(PAGERENDERINGTIME) AS PAGERENDERINGTIME " +
                    "FROM AM_RUM_TRANSACTION_DATA_RAW " +
                    "WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime;
            // One aggregate row covers every transaction row of this batch. Each AVG is read with
            // getLong and written as an integral string attribute.
            set = AMConnectionPool.executeQueryStmt(query);
            // Stays 0 when no row comes back. This value later gates both the page-view update and
            // the Apdex division.
            long pageViews = 0;
            if (set.next()){
                pageViews = set.getLong("COUNT");
                rootNode.setAttribute("PAGEVIEWS",String.valueOf(pageViews));
                rootNode.setAttribute("RESPTIME",String.valueOf(set.getLong("RESPTIME")));
                rootNode.setAttribute("REDIRECTIONTIME",String.valueOf(set.getLong("REDIRECTIONTIME")));
                rootNode.setAttribute("DNSTIME",String.valueOf(set.getLong("DNSTIME")));
                rootNode.setAttribute("CONNECTIONTIME",String.valueOf(set.getLong("CONNECTIONTIME")));
                rootNode.setAttribute("SERVERTIME",String.valueOf(set.getLong("SERVERTIME")));
                rootNode.setAttribute("FIRSTBYTETIME",String.valueOf(set.getLong("FIRSTBYTETIME")));
                rootNode.setAttribute("DOCUMENTDOWNLOADTIME",String.valueOf(set.getLong("DOCUMENTDOWNLOADTIME")));
                rootNode.setAttribute("DOCUMENTRENDERINGTIME",String.valueOf(set.getLong("DOCUMENTRENDERINGTIME")));
                rootNode.setAttribute("PAGERENDERINGTIME",String.valueOf(set.getLong("PAGERENDERINGTIME")));
            }
            // The monitor's page views are pushed to RUMUtil only when the batch has at least one
            // transaction row.
            if(pageViews>0){
                RUMUtil.updateMonitorPageViews(monitorAPIKey, pageViews);
            }
            AMConnectionPool.closeResultSet(set);

            // Returns one count per user. For example, a user with 3 pages and one with 2 gives
            // totalPages 5 and userCount 2, and AVGPAGESNAVIGATED is 5/2, which integer division
            // makes "2".
            query = "select COUNT(*) AS COUNT " +
                    "from AM_RUM_TRANSACTION_DATA_RAW " +
                    "WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY USERID";
            set = AMConnectionPool.executeQueryStmt(query);
            long userCount = 0;
            long totalPages = 0;
            while (set.next()){
                totalPages += set.getLong("COUNT");
                userCount++;
            }
            // With no users the attribute is not set at all, which also avoids dividing by zero.
            if (userCount>0){
                rootNode.setAttribute("AVGPAGESNAVIGATED",String.valueOf(totalPages/userCount));
            }
            AMConnectionPool.closeResultSet(set);

            // For each user, the span runs from the earliest session start to the latest data
            // collection time. The spans are then averaged as a float. For example, spans of 4000
            // and 6000 ms give "5000.0".
            query = "select MIN(SESSIONSTARTTIME) AS STARTTIME," +
                    "MAX(DATACOLLECTIONTIME) AS DATACOLLECTIONTIME " +
                    "FROM AM_RUM_USER_SESSION_DATA_RAW " +
                    "WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY USERID";
            set = AMConnectionPool.executeQueryStmt(query);
            float totalViewTime = 0;
            int setSize = 0;
            while (set.next()){
                totalViewTime+=(set.getLong("DATACOLLECTIONTIME") - set.getLong("STARTTIME"));
                setSize++;
            }
            // The attribute is omitted when there are no users or the summed span is not positive.
            if(setSize>0 && totalViewTime>0){
                rootNode.setAttribute("AVGVIEWINGTIME",String.valueOf((totalViewTime/setSize)));
            }
            AMConnectionPool.closeResultSet(set);

            // Page views are sorted into Apdex buckets against threshold T. Satisfied is RESPTIME
            // at most T, tolerating is above T up to 4T, and frustrated is above 4T.
            query = "select COUNT(CASE WHEN RESPTIME <= "+apdexThreshold+" THEN 1 END) AS SATISFIED_USER_COUNT," +
                    "COUNT(CASE WHEN RESPTIME > "+apdexThreshold+" AND RESPTIME <= "+(apdexThreshold*4)+" THEN 1 END) AS TOLERATING_USER_COUNT," +
                    "COUNT(CASE WHEN RESPTIME > "+(apdexThreshold*4)+" THEN 1 END) AS FRUSTRATED_USER_COUNT " +
                    "from AM_RUM_TRANSACTION_DATA_RAW " +
                    "WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime;
            // The three bucket counts come from the same batch rows that produced pageViews, so
            // satisfied, tolerating and frustrated add up to that total.
            set = AMConnectionPool.executeQueryStmt(query);
            // Depends on pageViews from the first query, so the query order matters. The guard
            // also stops the division below from running with a zero divisor.
            if (set.next() && pageViews>0){
                long satisfiedUserCount = set.getLong("SATISFIED_USER_COUNT");
                long toleratingUserCount = set.getLong("TOLERATING_USER_COUNT");
                long frustratedUserCount = set.getLong("FRUSTRATED_USER_COUNT");
                // Tolerating views count half. For example, 6 satisfied, 2 tolerating and 2
                // frustrated out of 10 gives (6 + 1) / 10 = 0.7, which MathUtil formats as a
                // string.
                double apdexScore = (satisfiedUserCount + (toleratingUserCount/2.0))/pageViews;
                rootNode.setAttribute("APDEXSCORE",MathUtil.getFloatasString(String.valueOf(apdexScore)));
                rootNode.setAttribute("SATISFIEDUSERCOUNT",String.valueOf(satisfiedUserCount));
                rootNode.setAttribute("TOLERATINGUSERCOUNT",String.valueOf(toleratingUserCount));
                rootNode.setAttribute("FRUSTRATEDUSERCOUNT",String.valueOf(frustratedUserCount));
            }
            AMConnectionPool.closeResultSet(set);

            // ERRORCOUNT is the number of error-trace rows stored for this batch, whatever their
            // type.
            query = "select COUNT(*) AS COUNT from AM_RUM_ERRORTRACE_DATA WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime;
            set = AMConnectionPool.executeQueryStmt(query);
            if (set.next()){
                rootNode.setAttribute("ERRORCOUNT",String.valueOf(set.getLong("COUNT")));
            }
        } catch (Exception e) {
            AMLog.rumDebug("RUMDataCollector | Error while getting scalar attributes. Error="+e.getMessage());
            e.printStackTrace();
        } finally {
            // Earlier results were closed inline, so only the last opened one, or the one open
            // when an exception hit, is closed here.
            AMConnectionPool.closeResultSet(set);
        }
    }

    /**
     * Builds two tables: one row of averages per transaction name, and, for each transaction, one
     * row per Ajax call made from it. Both tables are appended after the try, so they reach the
     * root even when a query fails, holding whatever rows were added up to that point.
     */
    private void getTransactionData(Element rootNode, Document doc){
        // The first Row of each TABULAR holds the column names. Every data row below must add its
        // values in exactly this order.
        Element transaction = doc.createElement("TABULAR");
        transaction.setAttribute("tableName","TRANSACTION");
        Element transactionRow = doc.createElement("Row");
        addRowElement(doc, transactionRow, "TRANSACTIONNAME");
        addRowElement(doc, transactionRow, "COUNT");
        addRowElement(doc, transactionRow, "PAGESIZE");
        addRowElement(doc, transactionRow, "REDIRECTIONTIME");
        addRowElement(doc, transactionRow, "DNSTIME");
        addRowElement(doc, transactionRow, "CONNECTIONTIME");
        addRowElement(doc, transactionRow, "SERVERTIME");
        addRowElement(doc, transactionRow, "FIRSTBYTETIME");
        addRowElement(doc, transactionRow, "DOCUMENTDOWNLOADTIME");
        addRowElement(doc, transactionRow, "PAGERENDERINGTIME");
        addRowElement(doc, transactionRow, "DOCUMENTRENDERINGTIME");
        addRowElement(doc, transactionRow, "RESPTIME");
        transaction.appendChild(transactionRow);

        // The Ajax-call table has its own header row. Its rows are filled inside the transaction
        // loop below.
        Element ajaxCall = doc.createElement("TABULAR");
        ajaxCall.setAttribute("tableName", "TRANSACTION AJAX CALL");
        Element ajaxCallRow = doc.createElement("Row");
        addRowElement(doc, ajaxCallRow, "TRANSACTIONNAME");
        addRowElement(doc, ajaxCallRow, "AJAXCALL");
        addRowElement(doc, ajaxCallRow, "TRANSACTIONNAME_AJAXCALL");
        addRowElement(doc, ajaxCallRow, "RESPTIME");
        addRowElement(doc, ajaxCallRow, "COUNT");
        addRowElement(doc, ajaxCallRow, "RESPONSECODE2XX");
        addRowElement(doc, ajaxCallRow, "RESPONSECODE4XX");
        addRowElement(doc, ajaxCallRow, "RESPONSECODE5XX");
        addRowElement(doc, ajaxCallRow, "RESPONSECODEOTHERS");
        ajaxCall.appendChild(ajaxCallRow);
        ResultSet set = null;
        try {
            // Each group is one transaction name, and its averages are again read with getLong.
            String query = "select TRANSACTIONNAME, COUNT(*) AS COUNT, AVG(PAGESIZE) AS PAGESIZE ,AVG(RESPTIME) AS RESPTIME," +
                    "AVG(REDIRECTIONTIME) AS REDIRECTIONTIME," +
                    "AVG(DNSTIME) AS DNSTIME," +
                    "AVG(CONNECTIONTIME) AS CONNECTIONTIME," +
                    "AVG(SERVERTIME) AS SERVERTIME," +
                    "AVG(FIRSTBYTETIME) AS FIRSTBYTETIME," +
                    "AVG(DOCUMENTDOWNLOADTIME) AS DOCUMENTDOWNLOADTIME," +
                    "AVG(DOCUMENTRENDERINGTIME) AS DOCUMENTRENDERINGTIME," +
                    "AVG(PAGERENDERINGTIME) AS PAGERENDERINGTIME " +
                    "FROM AM_RUM_TRANSACTION_DATA_RAW " +
                    "WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY TRANSACTIONNAME";
            set = AMConnectionPool.executeQueryStmt(query);
            while (set.next()){
                transactionRow = doc.createElement("Row");
                String transactionName = set.getString("TRANSACTIONNAME");
                // The transaction name goes in the first cell. It is also bound into the nested
                // Ajax query, so that query only sees calls from this transaction.
                addRowElement(doc, transactionRow, transactionName);
                addRowElement(doc, transactionRow, String.valueOf(set.getLong("COUNT")));
                addRowElement(doc, transactionRow, String.valueOf(set.getLong("PAGESIZE")));
                addRowElement(doc, transactionRow, String.valueOf(set.getLong("REDIRECTIONTIME")));
                addRowElement(doc, transactionRow, String.valueOf(set.getLong("DNSTIME")));
                addRowElement(doc, transactionRow, String.valueOf(set.getLong("CONNECTIONTIME")));
                addRowElement(doc, transactionRow, String.valueOf(set.getLong("SERVERTIME")));
                addRowElement(doc, transactionRow, String.valueOf(set.getLong("FIRSTBYTETIME")));
                addRowElement(doc, transactionRow, String.valueOf(set.getLong("DOCUMENTDOWNLOADTIME")));
                addRowElement(doc, transactionRow, String.valueOf(set.getLong("PAGERENDERINGTIME")));
                addRowElement(doc, transactionRow, String.valueOf(set.getLong("DOCUMENTRENDERINGTIME")));
                addRowElement(doc, transactionRow, String.valueOf(set.getLong("RESPTIME")));
                transaction.appendChild(transactionRow);

                PreparedStatement ps = null;
                ResultSet ajaxSet = null;
                try {
                    // Runs once per transaction group, so N transactions cost N + 1 queries.
                    // Unlike the outer query, it binds resource id, insert time and name as
                    // parameters.
                    query = "select TRANSACTIONNAME, AVG(RESPTIME) AS RESPTIME,AJAXCALL, COUNT(*) AS COUNT, SUM(RESPONSECODE1xx) AS RESPONSECODE1XX," +
                            "SUM(RESPONSECODE2xx) AS RESPONSECODE2XX," +
                            "SUM(RESPONSECODE3xx) AS RESPONSECODE3XX, " +
                            "SUM(RESPONSECODE4xx) AS RESPONSECODE4XX, " +
                            "SUM(RESPONSECODE5xx) AS RESPONSECODE5XX from AM_RUM_AJACXALLS_DATA " +
                            "WHERE TRANSACTIONNAME=? AND RESOURCEID=? AND INSERTTIME=? GROUP BY RESOURCEID,TRANSACTIONNAME,AJAXCALL";
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setString(1, transactionName);
                    ps.setLong(2, resourceID);
                    ps.setLong(3, insertTime);
                    ajaxSet = AMConnectionPool.executeQuery(ps);
                    while (ajaxSet.next()) {
                        ajaxCallRow = doc.createElement("Row");
                        addRowElement(doc, ajaxCallRow, transactionName);
                        addRowElement(doc, ajaxCallRow, ajaxSet.getString("AJAXCALL"));
                        // The composite key joins the two names with a comma. For example,
                        // transaction "cart" and call "/add" give "cart,/add".
                        addRowElement(doc, ajaxCallRow, transactionName + "," + ajaxSet.getString("AJAXCALL"));
                        addRowElement(doc, ajaxCallRow, String.valueOf(ajaxSet.getLong("RESPTIME")));
                        addRowElement(doc, ajaxCallRow, String.valueOf(ajaxSet.getLong("COUNT")));
                        addRowElement(doc, ajaxCallRow, String.valueOf(ajaxSet.getLong("RESPONSECODE2XX")));
                        addRowElement(doc, ajaxCallRow, String.valueOf(ajaxSet.getLong("RESPONSECODE4XX")));
                        addRowElement(doc, ajaxCallRow, String.valueOf(ajaxSet.getLong("RESPONSECODE5XX")));
                        // 1xx and 3xx responses are folded into the RESPONSECODEOTHERS column. For
                        // example, 4 redirects and 1 informational response give "5".
                        addRowElement(doc, ajaxCallRow, String.valueOf(ajaxSet.getLong("RESPONSECODE3XX") + ajaxSet.getLong("RESPONSECODE1XX")));
                        ajaxCall.appendChild(ajaxCallRow);
                    }
                } catch (Exception ex) {
                    AMLog.rumDebug("RUMDataCollector | Error while getting transaction ajax call data. Error=" + ex.getMessage());
                    ex.printStackTrace();
                } finally {
                    // Closed after each transaction, so only one nested statement is open at a
                    // time.
                    AMConnectionPool.closeResultSetandPrepStmt(ajaxSet, ps);
                }
            }
        } catch (Exception e) {
            AMLog.rumDebug("RUMDataCollector | Error while getting transaction data. Error="+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(set);
        }
        // Appended even after an exception, unlike most sections, which append only when their
        // loop completes.
        rootNode.appendChild(transaction);
        rootNode.appendChild(ajaxCall);
    }

    /**
     * Builds one row per country and country code from the session table. Each row holds the
     * average response time, the session count, a per-country Apdex score and a per-country JS
     * error count. The error count comes from a further query for each country.
     */
    private void getGeographicData(Element rootNode, Document doc, long apdexThreshold){
        ResultSet set = null;
        Element countrySummary = doc.createElement("TABULAR");
        countrySummary.setAttribute("tableName", "COUNTRYSUMMARY");
        Element countrySummaryRow = doc.createElement("Row");
        addRowElement(doc, countrySummaryRow, "RESPTIME");
        addRowElement(doc, countrySummaryRow, "PAGEVIEWS");
        addRowElement(doc, countrySummaryRow, "APDEXSCORE");
        addRowElement(doc, countrySummaryRow, "COUNTRY");
        addRowElement(doc, countrySummaryRow, "COUNTRYCODE");
        addRowElement(doc, countrySummaryRow, "ERRORCOUNT");
        countrySummary.appendChild(countrySummaryRow);
        try{
            long count = 0;
            String query = "select COUNT(*) AS COUNT, AVG(RESPTIME) AS RESPTIME, COUNTRY, COUNTRYCODE,COUNT(CASE WHEN RESPTIME <= "+apdexThreshold+" THEN 1 END) AS SATISFIED_USER_COUNT,COUNT(CASE WHEN RESPTIME > "+apdexThreshold+" AND RESPTIME <= "+(apdexThreshold*4)+" THEN 1 END) AS TOLERATING_USER_COUNT from " +
                    "AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY COUNTRY,COUNTRYCODE";
            set = AMConnectionPool.executeQueryStmt(query);
            while(set.next()){
                countrySummaryRow = doc.createElement("Row");
                count = set.getLong("COUNT");
                // RESPTIME and PAGEVIEWS are written before the count check. A row that fails the
                // check is simply never appended.
                addRowElement(doc, countrySummaryRow, String.valueOf(set.getLong("RESPTIME")));
                addRowElement(doc, countrySummaryRow, String.valueOf(count));
                // A country row is added only with a positive count. The Apdex score here divides
                // by the country's session-row count, using the same T and 4T buckets as the scalar
                // score.
                if(count>0){
                    long satisfiedUserCount = set.getLong("SATISFIED_USER_COUNT");
                    long toleratingUserCount = set.getLong("TOLERATING_USER_COUNT");
                    // For example, 8 sessions with 5 satisfied and 2 tolerating give (5 + 1) / 8 =
                    // 0.75.
                    double apdexScore = (satisfiedUserCount + (toleratingUserCount/2.0))/count;
                    addRowElement(doc, countrySummaryRow, MathUtil.getFloatasString(String.valueOf(apdexScore)));
                    addRowElement(doc, countrySummaryRow, set.getString("COUNTRY"));
                    addRowElement(doc, countrySummaryRow, set.getString("COUNTRYCODE"));
                    long errorCount = 0;
                    ResultSet errorSet = null;
                    PreparedStatement ps = null;
                    try{
                        // Counts error rows in this batch whose user has a session row in this
                        // batch for the same COUNTRY. COUNTRYCODE is not part of the filter.
                        query = "SELECT COUNT(ERRORTYPE) AS ERRORCOUNT FROM AM_RUM_ERRORTRACE_DATA WHERE RESOURCEID=? AND INSERTTIME=? AND USERID IN (SELECT USERID FROM AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID=? AND INSERTTIME=? AND COUNTRY=?)";
                        ps = AMConnectionPool.getPreparedStatement(query);
                        ps.setLong(1,resourceID);
                        ps.setLong(2,insertTime);
                        ps.setLong(3,resourceID);
                        ps.setLong(4,insertTime);
                        // The country is read again from the outer result set, which stays
                        // positioned on the current group while this nested statement runs.
                        ps.setString(5,set.getString("COUNTRY"));
                        errorSet = AMConnectionPool.executeQuery(ps);
                        if (errorSet.next()){
                            errorCount = errorSet.getLong("ERRORCOUNT");
                        }
                    }catch (Exception ex){
                        AMLog.rumDebug("RUMDataCollector | Error while getting country error count. Error="+ex.getMessage());
                        ex.printStackTrace();
                        // On failure the country row still gets an error count of 0 and is still
                        // appended.
                        errorCount = 0;
                    }finally {
                        AMConnectionPool.closeResultSetandPrepStmt(errorSet, ps);
                    }
                    addRowElement(doc, countrySummaryRow, String.valueOf(errorCount));
                    countrySummary.appendChild(countrySummaryRow);
                }
            }
            // Appended only when the whole loop completes. An exception in the outer query or the
            // loop leaves COUNTRYSUMMARY off the root.
            rootNode.appendChild(countrySummary);
        }catch (Exception e){
            AMLog.rumDebug("RUMDataCollector | Error while getting geographical data. Error="+e.getMessage());
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(set);
        }
    }

    /**
     * One row per ISP, holding the average response time and the session-row count, with the cells
     * in header order.
     */
    private void getISPData(Element rootNode, Document doc){
        ResultSet set = null;
        Element ispSummary = doc.createElement("TABULAR");
        ispSummary.setAttribute("tableName", "ISPSUMMARY");
        Element ispSummaryRow = doc.createElement("Row");
        addRowElement(doc, ispSummaryRow, "RESPTIME");
        addRowElement(doc, ispSummaryRow, "COUNT");
        addRowElement(doc, ispSummaryRow, "ISP");
        ispSummary.appendChild(ispSummaryRow);
        try{
            String query = "select ISP,AVG(RESPTIME) AS RESPTIME,COUNT(*) AS COUNT from " +
                    "AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY ISP";
            set = AMConnectionPool.executeQueryStmt(query);
            while(set.next()){
                ispSummaryRow = doc.createElement("Row");
                addRowElement(doc, ispSummaryRow,
                        String.valueOf(set.getLong("RESPTIME")));
                addRowElement(doc, ispSummaryRow, String.valueOf(set.getLong("COUNT")));
                addRowElement(doc, ispSummaryRow, set.getString("ISP"));
                ispSummary.appendChild(ispSummaryRow);
            }
            // Skipped when the query or loop throws, so the ISP table then does not appear.
            rootNode.appendChild(ispSummary);
        }catch (Exception e){
            AMLog.rumDebug("RUMDataCollector | Error while getting ISP data. Error="+e.getMessage());
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(set);
        }
    }

    /**
     * Builds two tables from the session rows: one grouped by browser and version, and one grouped
     * by browser alone. They are filled by two separate queries.
     */
    private void getBrowserData(Element rootNode, Document doc, long apdexThreshold){
        ResultSet setBrowserVersion = null;
        ResultSet set = null;
        Element browserVersionSummary = doc.createElement("TABULAR");
        browserVersionSummary.setAttribute("tableName", "BROWSERVERSIONSUMMARY");
        Element browserVersionSummaryRow = doc.createElement("Row");
        addRowElement(doc, browserVersionSummaryRow, "RESPTIME");
        addRowElement(doc, browserVersionSummaryRow, "COUNT");
        addRowElement(doc, browserVersionSummaryRow, "BROWSER");
        addRowElement(doc, browserVersionSummaryRow, "BROWSERVERSION");
        browserVersionSummary.appendChild(browserVersionSummaryRow);

        Element browserSummary = doc.createElement("TABULAR");
        browserSummary.setAttribute("tableName", "BROWSERSUMMARY");
        Element browserSummaryRow = doc.createElement("Row");
        addRowElement(doc, browserSummaryRow, "RESPTIME");
        addRowElement(doc, browserSummaryRow, "COUNT");
        addRowElement(doc, browserSummaryRow, "BROWSER");
        browserSummary.appendChild(browserSummaryRow);
        try{
            String browserVersionQuery = "SELECT COUNT(*) AS COUNT, AVG(RESPTIME) AS RESPTIME, BROWSER, BROWSERVERSION FROM AM_RUM_USER_SESSION_DATA_RAW WHERE "+
                    "RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY BROWSER,BROWSERVERSION";
            setBrowserVersion = AMConnectionPool.executeQueryStmt(browserVersionQuery);
            while(setBrowserVersion.next()){
                browserVersionSummaryRow = doc.createElement("Row");
                addRowElement(doc, browserVersionSummaryRow,
                        String.valueOf(setBrowserVersion.getLong("RESPTIME")));
                addRowElement(doc, browserVersionSummaryRow,
                        String.valueOf(setBrowserVersion.getLong("COUNT")));
                String browser = setBrowserVersion.getString("BROWSER");
                String version = setBrowserVersion.getString("BROWSERVERSION");
                addRowElement(doc, browserVersionSummaryRow, browser);
                // The BROWSERVERSION cell holds the browser name, a space and the version. For
                // example, "X" and "12" give "X 12".
                addRowElement(doc, browserVersionSummaryRow, browser+" "+version);
                browserVersionSummary.appendChild(browserVersionSummaryRow);
            }
            // Appended before the second query runs, so a failure in the per-browser query still
            // leaves the version table in place.
            rootNode.appendChild(browserVersionSummary);


            String query = "select BROWSER,COUNT(*) AS COUNT, AVG(RESPTIME) AS RESPTIME from " +
                    "AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY BROWSER";
            set = AMConnectionPool.executeQueryStmt(query);
            String browserName = "Others";
            while(set.next()){
                browserSummaryRow = doc.createElement("Row");
                addRowElement(doc, browserSummaryRow,
                        String.valueOf(set.getLong("RESPTIME")));
                addRowElement(doc, browserSummaryRow,
                        String.valueOf(set.getLong("COUNT")));
                browserName = set.getString("BROWSER");
                addRowElement(doc,browserSummaryRow,browserName);
                browserSummary.appendChild(browserSummaryRow);
            }
            rootNode.appendChild(browserSummary);
        }catch (Exception e){
            AMLog.rumDebug("RUMDataCollector | Error while getting browser data. Error="+e.getMessage());
            e.printStackTrace();
        }finally {
            // Both results are closed here, even though the second may still be null when the
            // first query failed.
            AMConnectionPool.closeResultSet(setBrowserVersion);
            AMConnectionPool.closeResultSet(set);
        }
    }

    /**
     * Groups session rows by OS, and the OS value is written under the DEVICE column name.
     */
    private void getDeviceData(Element rootNode, Document doc, long apdexThreshold){
        ResultSet set = null;
        Element deviceSummary = doc.createElement("TABULAR");
        deviceSummary.setAttribute("tableName", "DEVICESUMMARY");
        Element deviceSummaryRow = doc.createElement("Row");
        addRowElement(doc, deviceSummaryRow, "RESPTIME");
        addRowElement(doc, deviceSummaryRow, "COUNT");
        addRowElement(doc, deviceSummaryRow, "DEVICE");
        deviceSummary.appendChild(deviceSummaryRow);
        try{
            String query = "select OS,COUNT(*) AS COUNT, AVG(RESPTIME) AS RESPTIME from " +
                    "AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY OS";
            set = AMConnectionPool.executeQueryStmt(query);
            String os = "Others";
            while(set.next()){
                deviceSummaryRow = doc.createElement("Row");
                addRowElement(doc, deviceSummaryRow,
                        String.valueOf(set.getLong("RESPTIME")));
                addRowElement(doc, deviceSummaryRow,
                        String.valueOf(set.getLong("COUNT")));
                os = set.getString("OS");
                addRowElement(doc,deviceSummaryRow,os);
                deviceSummary.appendChild(deviceSummaryRow);
                // Called once per row. DOM appendChild moves an element that is already a child to
                // the end instead of copying it, so the table appears once. It does not appear at
                // all when the query returns no rows.
                rootNode.appendChild(deviceSummary);
            }
        }catch (Exception e){
            AMLog.rumDebug("RUMDataCollector | Error while getting device data. Error="+e.getMessage());
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(set);
        }
    }

    /**
     * Builds a table with one row per distinct user session and a detail table with one row per
     * transaction in those sessions. For each new session it runs a parameterized transaction
     * query. The averaged response time of those transactions picks the session's experience
     * label, using the same T and 4T limits as the Apdex buckets.
     */
    private void getUserSessionData(Element rootNode, Document doc, long apdexThreshold){
        Element userSession = doc.createElement("TABULAR");
        userSession.setAttribute("tableName","USERSESSION");
        Element userSessionRow = doc.createElement("Row");
        addRowElement(doc, userSessionRow, "SESSIONSTARTTIME");
        addRowElement(doc, userSessionRow, "COUNTRY");
        addRowElement(doc, userSessionRow, "DEVICE");
        addRowElement(doc, userSessionRow, "BROWSER");
        addRowElement(doc, userSessionRow, "BROWSERVERSION");
        addRowElement(doc, userSessionRow, "USERID");
        addRowElement(doc, userSessionRow, "USERID_SESSIONSTARTTIME");
        addRowElement(doc, userSessionRow, "USEREXPERIENCE");
        addRowElement(doc, userSessionRow, "PAGESNAVIGATED");
        addRowElement(doc, userSessionRow, "VIEWINGTIME");
        addRowElement(doc, userSessionRow, "USERNAME");
        userSession.appendChild(userSessionRow);

        // The detail table's key column combines user, start time, transaction name and a running
        // index, so repeated transactions in one session still get distinct keys.
        Element userSessionDetails = doc.createElement("TABULAR");
        userSessionDetails.setAttribute("tableName","USERSESSION DETAILS");
        Element userSessionDetailsRow = doc.createElement("Row");
        addRowElement(doc, userSessionDetailsRow, "TRANSACTIONNAME");
        addRowElement(doc, userSessionDetailsRow, "STARTTIME");
        addRowElement(doc, userSessionDetailsRow, "TRANSACTIONSTARTTIME");
        addRowElement(doc, userSessionDetailsRow, "REDIRECTIONTIME");
        addRowElement(doc, userSessionDetailsRow, "DNSTIME");
        addRowElement(doc, userSessionDetailsRow, "CONNECTIONTIME");
        addRowElement(doc, userSessionDetailsRow, "SERVERTIME");
        addRowElement(doc, userSessionDetailsRow, "FIRSTBYTETIME");
        addRowElement(doc, userSessionDetailsRow, "DOCUMENTDOWNLOADTIME");
        addRowElement(doc, userSessionDetailsRow, "PAGERENDERINGTIME");
        addRowElement(doc, userSessionDetailsRow, "DOCUMENTRENDERINGTIME");
        addRowElement(doc, userSessionDetailsRow, "RESPTIME");
        addRowElement(doc, userSessionDetailsRow, "USERID");
        addRowElement(doc, userSessionDetailsRow, "USERID_STARTTIME_TRANSACTIONNAME_INDEX");
        userSessionDetails.appendChild(userSessionDetailsRow);

        // Holds userId_startTime keys of sessions already emitted. contains() scans the whole list
        // for each row.
        ArrayList<String> userIDStartTimeList = new ArrayList<>();
        ResultSet set = null;
        try {
            // Newest rows come first, so the first row kept for a session has its latest
            // DATACOLLECTIONTIME, and VIEWINGTIME is computed from that row.
            String query = "select SESSIONSTARTTIME,COUNTRY,OS,BROWSER,BROWSERVERSION,USERID,USERNAME,DATACOLLECTIONTIME from AM_RUM_USER_SESSION_DATA_RAW " +
                    "WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" ORDER BY DATACOLLECTIONTIME DESC";
            set = AMConnectionPool.executeQueryStmt(query);
            // setSize counts the detail rows of the current session. It serves as both the average
            // divisor and the key suffix, and it is reset after each session.
            int setSize=0;
            long responseTime = 0;
            double avgResponseTime = -1;
            while (set.next()){
                String userId = set.getString("USERID");
                String sessionStartTime = String.valueOf(set.getLong("SESSIONSTARTTIME"));
                String userIdStartTime = userId+"_"+sessionStartTime;
                // A later, older row for the same user and session start is skipped. This keeps
                // one row per session.
                if(userIDStartTimeList.contains(userIdStartTime)){
                    continue;
                }
                userIDStartTimeList.add(userIdStartTime);
                userSessionRow = doc.createElement("Row");
                addRowElement(doc, userSessionRow, sessionStartTime);
                addRowElement(doc, userSessionRow, set.getString("COUNTRY"));
                addRowElement(doc, userSessionRow, set.getString("OS"));
                addRowElement(doc, userSessionRow, set.getString("BROWSER"));
                addRowElement(doc, userSessionRow, set.getString("BROWSERVERSION"));
                addRowElement(doc, userSessionRow, userId);
                // Only the first seven columns are filled here. The experience, pages, viewing
                // time and username cells are added after the detail query, matching the header
                // order.
                addRowElement(doc, userSessionRow, userIdStartTime);

                PreparedStatement ps = null;
                ResultSet setDetails = null;
                try{
                    // Matches transactions on user, session start, monitor and batch, so each
                    // detail row belongs to exactly the session being emitted.
                    query = "select USERID,TRANSACTIONNAME,SESSIONSTARTTIME,RESPTIME,"+
                            "REDIRECTIONTIME,"+
                            "DNSTIME,"+
                            "CONNECTIONTIME,"+
                            "SERVERTIME,"+
                            "FIRSTBYTETIME,"+
                            "DOCUMENTDOWNLOADTIME," +
                            "DOCUMENTRENDERINGTIME," +
                            "PAGERENDERINGTIME," +
                            "TRANSACTIONSTARTTIME " +
                            "from AM_RUM_TRANSACTION_DATA_RAW WHERE USERID=? AND SESSIONSTARTTIME=? AND RESOURCEID=? AND INSERTTIME=?";
                    ps = AMConnectionPool.getPreparedStatement(query);
                    // USERID is bound with setLong from getLong, so this lookup expects numeric
                    // user ids even though the same column is read as a string above.
                    ps.setLong(1,set.getLong("USERID"));
                    ps.setLong(2,set.getLong("SESSIONSTARTTIME"));
                    ps.setLong(3, resourceID);
                    ps.setLong(4, insertTime);
                    setDetails = AMConnectionPool.executeQuery(ps);
                    while (setDetails.next()){
                        userSessionDetailsRow = doc.createElement("Row");
                        String txnUserId = String.valueOf(setDetails.getLong("USERID"));
                        String startTime = String.valueOf(setDetails.getLong("SESSIONSTARTTIME"));
                        // For example, user 42, start 1000, transaction "home" and index 0 give
                        // "42_1000_home_0".
                        String primaryColumn = txnUserId+"_"+startTime+"_"+setDetails.getString("TRANSACTIONNAME")+"_"+setSize;
                        addRowElement(doc, userSessionDetailsRow, setDetails.getString("TRANSACTIONNAME"));
                        addRowElement(doc, userSessionDetailsRow, startTime);
                        addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("TRANSACTIONSTARTTIME")));
                        addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("REDIRECTIONTIME")));
                        addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("DNSTIME")));
                        addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("CONNECTIONTIME")));
                        addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("SERVERTIME")));
                        addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("FIRSTBYTETIME")));
                        addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("DOCUMENTDOWNLOADTIME")));
                        addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("PAGERENDERINGTIME")));
                        addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("DOCUMENTRENDERINGTIME")));
                        addRowElement(doc, userSessionDetailsRow, String.valueOf(setDetails.getLong("RESPTIME")));
                        // Summed here and averaged once the detail loop has finished.
                        responseTime += setDetails.getLong("RESPTIME");
                        addRowElement(doc, userSessionDetailsRow, txnUserId);
                        addRowElement(doc, userSessionDetailsRow, primaryColumn);
                        userSessionDetails.appendChild(userSessionDetailsRow);
                        setSize++;
                    }
                }catch (Exception ex){
                    AMLog.rumDebug("RUMDataCollector | Error while getting User Session details. Error="+ex.getMessage());
                    ex.printStackTrace();
                }finally {
                    AMConnectionPool.closeResultSetandPrepStmt(setDetails, ps);
                }
                if (setSize>0) {
                    // The division is done on longs before the result is widened to double. For
                    // example, 250 + 251 over 2 gives 250. With T = 100, a value of 250 is above T
                    // and within 4T, so the session is TOLERATING.
                    avgResponseTime = (responseTime/setSize);
                    if (avgResponseTime<=apdexThreshold){
                        addRowElement(doc, userSessionRow, "SATISFIED");
                    } else if (avgResponseTime<=(apdexThreshold*4)){
                        addRowElement(doc, userSessionRow, "TOLERATING");
                    } else {
                        addRowElement(doc, userSessionRow, "FRUSTRATED");
                    }
                } else {
                    // A session with no transaction rows, or whose detail query failed before any
                    // row, is labelled SATISFIED with PAGESNAVIGATED 0.
                    addRowElement(doc, userSessionRow, "SATISFIED");
                }
                addRowElement(doc, userSessionRow, String.valueOf(setSize));
                // The viewing time is the latest collection time minus the session start, in the
                // same units as both columns. For example, 9000 - 4000 gives "5000".
                addRowElement(doc, userSessionRow,
                        String.valueOf(set.getLong("DATACOLLECTIONTIME") - set.getLong("SESSIONSTARTTIME")));
                addRowElement(doc, userSessionRow, set.getString("USERNAME"));
                userSession.appendChild(userSessionRow);
                // Resetting both counters here keeps the next session's average and key indexes
                // independent of this one.
                responseTime = 0;
                setSize = 0;
            }
            // Both tables are attached only when the outer loop completes without an exception.
            rootNode.appendChild(userSession);
            rootNode.appendChild(userSessionDetails);
        }catch (Exception e){
            AMLog.rumDebug("RUMDataCollector | Error while getting User Session data. Error="+e.getMessage());
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(set);
        }
    }

    /**
     * Groups every Ajax row of the batch by call, across all transactions. The call value is
     * written under the TRANSACTIONNAME column name.
     */
    private void getAjaxCallData(Element rootNode, Document doc){
        ResultSet set = null;
        Element ajaxCall = doc.createElement("TABULAR");
        ajaxCall.setAttribute("tableName","AJAXCALL");
        Element ajaxCallRow = doc.createElement("Row");
        addRowElement(doc, ajaxCallRow, "TRANSACTIONNAME");
        addRowElement(doc, ajaxCallRow, "RESPTIME");
        addRowElement(doc, ajaxCallRow, "COUNT");
        addRowElement(doc, ajaxCallRow, "PAGESIZE");
        addRowElement(doc, ajaxCallRow, "RESPONSECODE1XX");
        addRowElement(doc, ajaxCallRow, "RESPONSECODE2XX");
        addRowElement(doc, ajaxCallRow, "RESPONSECODE3XX");
        addRowElement(doc, ajaxCallRow, "RESPONSECODE4XX");
        addRowElement(doc, ajaxCallRow, "RESPONSECODE5XX");
        addRowElement(doc, ajaxCallRow, "REDIRECTIONTIME");
        addRowElement(doc, ajaxCallRow, "DNSTIME");
        addRowElement(doc, ajaxCallRow, "CONNECTIONTIME");
        addRowElement(doc, ajaxCallRow, "SERVERTIME");
        addRowElement(doc, ajaxCallRow, "FIRSTBYTETIME");
        addRowElement(doc, ajaxCallRow, "DOCUMENTDOWNLOADTIME");
        addRowElement(doc, ajaxCallRow, "PAGERENDERINGTIME");
        addRowElement(doc, ajaxCallRow, "DOCUMENTRENDERINGTIME");
        ajaxCall.appendChild(ajaxCallRow);
        try {
            // The response-code columns are summed and the timing columns are averaged. The table
            // name must be spelled exactly as it is here to match the other Ajax query.
            String query = "SELECT AJAXCALL,AVG(RESPTIME) AS RESPTIME,COUNT(*) AS COUNT," +
                    "AVG(PAGESIZE) AS PAGESIZE," +
                    "SUM(RESPONSECODE1XX) AS RESPONSECODE1XX,"+
                    "SUM(RESPONSECODE2XX) AS RESPONSECODE2XX,"+
                    "SUM(RESPONSECODE3XX) AS RESPONSECODE3XX,"+
                    "SUM(RESPONSECODE4XX) AS RESPONSECODE4XX,"+
                    "SUM(RESPONSECODE5XX) AS RESPONSECODE5XX, " +
                    "AVG(REDIRECTIONTIME) AS REDIRECTIONTIME,"+
                    "AVG(DNSTIME) AS DNSTIME,"+
                    "AVG(CONNECTIONTIME) AS CONNECTIONTIME,"+
                    "AVG(SERVERTIME) AS SERVERTIME,"+
                    "AVG(FIRSTBYTETIME) AS FIRSTBYTETIME,"+
                    "AVG(DOCUMENTDOWNLOADTIME) AS DOCUMENTDOWNLOADTIME,"+
                    "AVG(DOCUMENTRENDERINGTIME) AS DOCUMENTRENDERINGTIME,"+
                    "AVG(PAGERENDERINGTIME) AS PAGERENDERINGTIME "+
                    "FROM AM_RUM_AJACXALLS_DATA WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY AJAXCALL";
            set = AMConnectionPool.executeQueryStmt(query);
            while (set.next()){
                ajaxCallRow = doc.createElement("Row");
                // The value order below follows the header, which lists PAGERENDERINGTIME before
                // DOCUMENTRENDERINGTIME.
                addRowElement(doc, ajaxCallRow, set.getString("AJAXCALL"));
                addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("RESPTIME")));
                addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("COUNT")));
                addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("PAGESIZE")));
                addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("RESPONSECODE1XX")));
                addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("RESPONSECODE2XX")));
                addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("RESPONSECODE3XX")));
                addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("RESPONSECODE4XX")));
                addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("RESPONSECODE5XX")));
                addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("REDIRECTIONTIME")));
                addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("DNSTIME")));
                addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("CONNECTIONTIME")));
                addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("SERVERTIME")));
                addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("FIRSTBYTETIME")));
                addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("DOCUMENTDOWNLOADTIME")));
                addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("PAGERENDERINGTIME")));
                addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("DOCUMENTRENDERINGTIME")));
                ajaxCall.appendChild(ajaxCallRow);
            }
            rootNode.appendChild(ajaxCall);
        } catch (Exception e) {
            AMLog.rumDebug("RUMDataCollector | Error while getting Ajax Call data. Error="+e.getMessage());
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(set);
        }
    }

    /**
     * Emits one row per error-trace row that has a type, a description and a file name, and that
     * has a session row for its user in this batch. Browser and OS come from the first matching
     * session row. A domain is derived from the URL and a stable error id from the error's
     * content.
     */
    private void getJSErrors(Element rootNode, Document doc){
        ResultSet set = null;
        Element jsErrors = doc.createElement("TABULAR");
        jsErrors.setAttribute("tableName","JSERRORS");
        Element jsErrorsRow = doc.createElement("Row");
        addRowElement(doc, jsErrorsRow, "ERRORTYPE");
        addRowElement(doc, jsErrorsRow, "PAGE");
        addRowElement(doc, jsErrorsRow, "FILENAME");
        addRowElement(doc, jsErrorsRow, "DOMAIN");
        addRowElement(doc, jsErrorsRow, "USERID");
        addRowElement(doc, jsErrorsRow, "ERRORID");
        addRowElement(doc, jsErrorsRow, "BROWSER");
        addRowElement(doc, jsErrorsRow, "BROWSERVERSION");
        addRowElement(doc, jsErrorsRow, "DEVICE");
        addRowElement(doc, jsErrorsRow, "ERRORTRACE");
        addRowElement(doc, jsErrorsRow, "ERRORDESC");
        addRowElement(doc, jsErrorsRow, "USERTRACE");
        addRowElement(doc, jsErrorsRow, "TIME");
        addRowElement(doc, jsErrorsRow, "USERID_ERRORTYPE_TIME");
        jsErrors.appendChild(jsErrorsRow);
        // Incremented only for rows actually appended, and used as the last part of the row key.
        int rowIndex = 0;
        try{
            String query = "SELECT ERRORTYPE,ERRORDESC,PAGE,FILENAME,ERRORTRACE,USERTRACE,TIMEOCCURED,USERID,URL " +
                    "FROM AM_RUM_ERRORTRACE_DATA " +
                    "WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime;
            set = AMConnectionPool.executeQueryStmt(query);
            // Declared outside the loop and reassigned for each error row. The inner finally
            // closes them after every lookup.
            PreparedStatement ps = null;
            ResultSet sessionSet = null;
            while (set.next()){
                String errorType = set.getString("ERRORTYPE");
                String errorDesc = set.getString("ERRORDESC");
                String fileName = set.getString("FILENAME");
                // StringUtils.isEmpty treats null and "" alike, so a row missing any of the three
                // fields is skipped before the session lookup.
                if(StringUtils.isEmpty(errorType) || StringUtils.isEmpty(errorDesc) || StringUtils.isEmpty(fileName)){
                    continue;
                }
                long userId = set.getLong("USERID");
                try {
                    String page = set.getString("PAGE");
                    String url = set.getString("URL");
                    // The domain is the URL text before the first occurrence of PAGE. For example,
                    // url "hostA/cart" and page "/cart" give index 5 and domain "hostA". A page
                    // found at index 0 or not found leaves the whole URL. A null PAGE or URL
                    // throws inside the inner try, so that error row is skipped.
                    int uriIndex = url.indexOf(page);
                    String domain = uriIndex>0?url.substring(0, uriIndex):url;
                    query = "SELECT BROWSER,BROWSERVERSION,OS FROM AM_RUM_USER_SESSION_DATA_RAW " +
                            "WHERE RESOURCEID=? AND INSERTTIME=? AND USERID=?";
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setLong(1, resourceID);
                    ps.setLong(2, insertTime);
                    ps.setLong(3, userId);
                    sessionSet = AMConnectionPool.executeQuery(ps);
                    // Only the first session row for the user is used. An error whose user has no
                    // session row in this batch produces no row.
                    if (sessionSet.next()) {
                        // The same file, decoded description and type always hash to the same id,
                        // so repeats of one error share an ERRORID across rows.
                        Integer errorId = Objects.hash(fileName, RUMUtil.decodeString(errorDesc), errorType);
                        jsErrorsRow = doc.createElement("Row");
                        addRowElement(doc, jsErrorsRow, errorType);
                        addRowElement(doc, jsErrorsRow, page);
                        addRowElement(doc, jsErrorsRow, fileName);
                        addRowElement(doc, jsErrorsRow, domain);
                        addRowElement(doc, jsErrorsRow, String.valueOf(userId));
                        addRowElement(doc, jsErrorsRow, String.valueOf(errorId));
                        addRowElement(doc, jsErrorsRow, sessionSet.getString("BROWSER"));
                        addRowElement(doc, jsErrorsRow, sessionSet.getString("BROWSERVERSION"));
                        addRowElement(doc, jsErrorsRow, sessionSet.getString("OS"));
                        addRowElement(doc, jsErrorsRow, set.getString("ERRORTRACE"));
                        addRowElement(doc, jsErrorsRow, errorDesc);
                        addRowElement(doc, jsErrorsRow, set.getString("USERTRACE"));
                        addRowElement(doc, jsErrorsRow, String.valueOf(set.getLong("TIMEOCCURED")));
                        // For example, user 42, type "TypeError", time 5000 and rowIndex 3 give
                        // "42_TypeError_5000_3".
                        addRowElement(doc, jsErrorsRow, String.valueOf(userId)+'_'+set.getString("ERRORTYPE")+'_'+String.valueOf(set.getLong("TIMEOCCURED"))+'_'+rowIndex);
                        jsErrors.appendChild(jsErrorsRow);
                        rowIndex++;
                    }
                }catch (Exception ex){
                    AMLog.rumDebug("RUMDataCollector | Error while getting session data for jserror. Error="+ex.getMessage());
                    ex.printStackTrace();
                }finally {
                    AMConnectionPool.closeResultSetandPrepStmt(sessionSet, ps);
                }
            }
            // Appended only when the outer query and loop complete. Failures in a single row's
            // lookup are caught inside the loop and do not stop it.
            rootNode.appendChild(jsErrors);
        }catch (Exception e){
            AMLog.rumDebug("RUMDataCollector | Error while getting JS Error data. Error="+e.getMessage());
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(set);
        }
    }

    /**
     * Groups resource rows by type and domain. The per-kind counts are summed and the per-kind
     * response times averaged, and the values are written in header order.
     */
    private void getResourceData(Element rootNode, Document doc){
        ResultSet set = null;
        Element resourceData = doc.createElement("TABULAR");
        resourceData.setAttribute("tableName","RESOURCES");
        Element resourceDataRow = doc.createElement("Row");
        addRowElement(doc, resourceDataRow, "RESOURCETYPE");
        addRowElement(doc, resourceDataRow, "DOMAIN");
        addRowElement(doc, resourceDataRow, "COUNT");
        addRowElement(doc, resourceDataRow, "RESPTIME");
        addRowElement(doc, resourceDataRow, "RESOURCESIZE");
        addRowElement(doc, resourceDataRow, "RESOURCESCOUNT_OTHER");
        addRowElement(doc, resourceDataRow, "RESOURCES_RESPONSETIME_OTHER");
        addRowElement(doc, resourceDataRow, "RESOURCESCOUNT_CSS");
        addRowElement(doc, resourceDataRow, "RESOURCES_RESPONSETIME_CSS");
        addRowElement(doc, resourceDataRow, "RESOURCESCOUNT_IMG");
        addRowElement(doc, resourceDataRow, "RESOURCES_RESPONSETIME_IMG");
        addRowElement(doc, resourceDataRow, "RESOURCESCOUNT_IFRAME");
        addRowElement(doc, resourceDataRow, "RESOURCES_RESPONSETIME_IFRAME");
        addRowElement(doc, resourceDataRow, "RESOURCESCOUNT_JS");
        addRowElement(doc, resourceDataRow, "RESOURCES_RESPONSETIME_JS");
        addRowElement(doc, resourceDataRow, "RESOURCESCOUNT_XHR");
        addRowElement(doc, resourceDataRow, "RESOURCES_RESPONSETIME_XHR");
        resourceData.appendChild(resourceDataRow);
        try {
            // DOMAINNAME is aliased to DOMAIN, which is the name the row code reads.
            String query = "SELECT COUNT(*) AS COUNT,RESOURCETYPE,DOMAINNAME AS DOMAIN,AVG(RESOURCE_RESPONSETIME) AS RESPTIME," +
                    "AVG(RESOURCE_SIZE) AS RESOURCESIZE," +
                    "COUNT(*) AS COUNT," +
                    "SUM(RESOURCESCOUNT_OTHER) AS RESOURCESCOUNT_OTHER,"+
                    "AVG(RESOURCES_RESPONSETIME_OTHER) AS RESOURCES_RESPONSETIME_OTHER,"+
                    "SUM(RESOURCESCOUNT_CSS) AS RESOURCESCOUNT_CSS,"+
                    "AVG(RESOURCES_RESPONSETIME_CSS) AS RESOURCES_RESPONSETIME_CSS,"+
                    "SUM(RESOURCESCOUNT_IMG) AS RESOURCESCOUNT_IMG,"+
                    "AVG(RESOURCES_RESPONSETIME_IMG) AS RESOURCES_RESPONSETIME_IMG,"+
                    "SUM(RESOURCESCOUNT_IFRAME) AS RESOURCESCOUNT_IFRAME,"+
                    "AVG(RESOURCES_RESPONSETIME_IFRAME) AS RESOURCES_RESPONSETIME_IFRAME,"+
                    "SUM(RESOURCESCOUNT_JS) AS RESOURCESCOUNT_JS,"+
                    "AVG(RESOURCES_RESPONSETIME_JS) AS RESOURCES_RESPONSETIME_JS,"+
                    "SUM(RESOURCESCOUNT_XHR) AS RESOURCESCOUNT_XHR,"+
                    "AVG(RESOURCES_RESPONSETIME_XHR) AS RESOURCES_RESPONSETIME_XHR " +
                    "FROM AM_RUM_RESOURCE_DATA WHERE RESOURCEID="+resourceID+
                    " AND INSERTTIME="+insertTime+" GROUP BY RESOURCETYPE,DOMAINNAME";
            set = AMConnectionPool.executeQueryStmt(query);
            while(set.next()){
                resourceDataRow = doc.createElement("Row");
                // RESOURCETYPE and DOMAIN are read as strings. Every other column is read with
                // getLong.
                addRowElement(doc, resourceDataRow, set.getString("RESOURCETYPE"));
                addRowElement(doc, resourceDataRow, set.getString("DOMAIN"));
                addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("COUNT")));
                addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESPTIME")));
                addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCESIZE")));
                addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCESCOUNT_OTHER")));
                addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCES_RESPONSETIME_OTHER")));
                addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCESCOUNT_CSS")));
                addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCES_RESPONSETIME_CSS")));
                addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCESCOUNT_IMG")));
                addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCES_RESPONSETIME_IMG")));
                addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCESCOUNT_IFRAME")));
                addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCES_RESPONSETIME_IFRAME")));
                addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCESCOUNT_JS")));
                addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCES_RESPONSETIME_JS")));
                addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCESCOUNT_XHR")));
                addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCES_RESPONSETIME_XHR")));
                resourceData.appendChild(resourceDataRow);
            }
            rootNode.appendChild(resourceData);
        } catch (Exception e) {
            AMLog.rumDebug("RUMDataCollector | Error while getting Resource data. Error="+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(set);
        }
    }

    /**
     * Builds three independent tables, for viewport, connection type and device memory. Each has
     * its own query and is appended as soon as its loop ends. An exception in a later query stops
     * the rest but keeps the tables already appended.
     */
    private void getDeviceMetrics(Element rootNode, Document doc){
        ResultSet set = null;
        try{
            Element deviceViewPort = doc.createElement("TABULAR");
            deviceViewPort.setAttribute("tableName","DEVICEVIEWPORT");
            Element deviceViewPortRow = doc.createElement("Row");
            addRowElement(doc, deviceViewPortRow, "COUNT");
            addRowElement(doc, deviceViewPortRow, "VIEWPORT");
            deviceViewPort.appendChild(deviceViewPortRow);
            // COUNT(VIEWPORT) skips NULL values, as standard SQL requires, so a NULL viewport
            // group shows a count of 0. The count is read with getString and stored as text.
            String query = "select COUNT(VIEWPORT) AS COUNT,VIEWPORT FROM AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY VIEWPORT";
            set = AMConnectionPool.executeQueryStmt(query);
            while(set.next()){
                deviceViewPortRow = doc.createElement("Row");
                addRowElement(doc, deviceViewPortRow, set.getString("COUNT"));
                addRowElement(doc, deviceViewPortRow, set.getString("VIEWPORT"));
                deviceViewPort.appendChild(deviceViewPortRow);
            }
            rootNode.appendChild(deviceViewPort);
            // Closed before set is reassigned. The finally block only closes the last result.
            AMConnectionPool.closeResultSet(set);

            Element deviceConnectionType = doc.createElement("TABULAR");
            deviceConnectionType.setAttribute("tableName","DEVICECONNECTIONTYPE");
            Element deviceConnectionTypeRow = doc.createElement("Row");
            addRowElement(doc, deviceConnectionTypeRow, "COUNT");
            addRowElement(doc, deviceConnectionTypeRow, "CONNECTIONTYPE");
            deviceConnectionType.appendChild(deviceConnectionTypeRow);
            query = "select COUNT(CONNECTIONTYPE) AS COUNT,CONNECTIONTYPE FROM AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY CONNECTIONTYPE";
            set = AMConnectionPool.executeQueryStmt(query);
            while(set.next()){
                deviceConnectionTypeRow = doc.createElement("Row");
                addRowElement(doc, deviceConnectionTypeRow, set.getString("COUNT"));
                addRowElement(doc, deviceConnectionTypeRow, set.getString("CONNECTIONTYPE"));
                deviceConnectionType.appendChild(deviceConnectionTypeRow);
            }
            rootNode.appendChild(deviceConnectionType);
            AMConnectionPool.closeResultSet(set);

            Element deviceMemory = doc.createElement("TABULAR");
            deviceMemory.setAttribute("tableName","DEVICEMEMORY");
            Element deviceMemoryRow = doc.createElement("Row");
            addRowElement(doc, deviceMemoryRow, "COUNT");
            addRowElement(doc, deviceMemoryRow, "DEVICEMEMORYINGB");
            deviceMemory.appendChild(deviceMemoryRow);
            query = "select COUNT(DEVICEMEMORYINGB) AS COUNT,DEVICEMEMORYINGB FROM AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY DEVICEMEMORYINGB";
            set = AMConnectionPool.executeQueryStmt(query);
            while(set.next()){
                deviceMemoryRow = doc.createElement("Row");
                addRowElement(doc, deviceMemoryRow, set.getString("COUNT"));
                addRowElement(doc, deviceMemoryRow, set.getString("DEVICEMEMORYINGB"));
                deviceMemory.appendChild(deviceMemoryRow);
            }
            // The memory table is appended last. The finally block then closes its result.
            rootNode.appendChild(deviceMemory);
        }catch (Exception e){
            AMLog.rumDebug("RUMDataCollector | Error while getting Device data. Error="+e.getMessage());
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(set);
        }
    }

    /**
     * Deletes raw rows from all five tables the sections read. One exception stops the remaining
     * DELETEs, and it is logged without rethrowing.
     */
    private void cleanupRawDataTables(){
        try{
            // SQL binds AND before OR, so this matches this monitor's batch plus rows of any
            // monitor whose INSERTTIME is more than one day old (86400000 ms). For example, now =
            // 100,000,000 gives a cutoff of 13,600,000.
            String condition = " WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+
                    " OR INSERTTIME<"+(System.currentTimeMillis()-86400000);
            // The same condition string is reused for every table, so all five are pruned by the
            // same rule and cutoff.
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RUM_USER_SESSION_DATA_RAW"+condition);
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RUM_TRANSACTION_DATA_RAW"+condition);
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RUM_ERRORTRACE_DATA"+condition);
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RUM_RESOURCE_DATA"+condition);
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RUM_AJACXALLS_DATA"+condition);
        }catch (Exception e){
            e.printStackTrace();
            AMLog.rumDebug("RUMDataCollector | Error while deleting RUM Raw Data tables for monitor="+resourceID+" For insertTime="+insertTime+". Error="+e.getMessage());
        }
    }

    /**
     * Uses the agent id from the rumAgent property, or from the monitor's stored arguments when
     * that property is empty. It sets an error message when the agent is reported down or the id
     * cannot be resolved, and replaces it when the agent's monitor count has reached the limit.
     * The same Properties object is updated and returned.
     */
    @Override
    public Properties CheckAuthentication(Properties p) {
        String errorMsg = "";
        String agentId = p.getProperty("rumAgent");
        long agentIdValue = -1;
        try {
            if(StringUtils.isEmpty(agentId)){
                // Needs a numeric resourceid. A missing or bad value throws into the catch, which
                // sets the validation message.
                Properties args = DBUtil.getArgColumnValue("RUM",new String[] {"rumAgent"}, Long.parseLong(p.getProperty("resourceid")));
                agentId = args.getProperty("rumAgent");
            }
            // On any failure above this line, agentIdValue stays -1, and the monitor-count lookup
            // below runs with -1.
            agentIdValue = Long.parseLong(agentId);
            boolean isRUMAgentDown = RUMUtil.checkRUMAgentStatus(agentIdValue);
            if(isRUMAgentDown){
                errorMsg = FormatUtil.getString("am.webclient.rum.agent.down.error.message");
            }
        }catch (Exception ex){
            errorMsg = FormatUtil.getString("am.webclient.rum.agent.valid.message");
        }
        // The agent id parsed inside the try is used here. If it was missing or not numeric,
        // the try has already set an error message.
        HashMap<Long,Integer> agentMonitorMap = RUMUtil.getRUMAgentMonitorMapping();
        // An agent that is not in the map counts as 0 monitors. The long key is boxed to Long for
        // the lookup.
        int monitorcount = agentMonitorMap.getOrDefault(agentIdValue,0);
        // The limit check runs last and replaces any earlier message. It matches when the
        // agent's monitor count has reached the limit.
        if(monitorcount >= RUMConstants.rumMonitorMaxLimit){
            // The limit is passed to FormatUtil as the message argument.
            errorMsg = FormatUtil.getString("am.webclient.rum.agent.monitor.exceed.message", new String[] {String.valueOf(RUMConstants.rumMonitorMaxLimit)});
        }
        // An empty message means authentication passed. Any message, from the down check, the
        // resolve failure or the limit, marks it failed and stores the message in error.
        if(StringUtils.isNotEmpty(errorMsg)){
            p.setProperty("authentication", "failed");
            p.setProperty("error", errorMsg);
        }
        else {
            p.setProperty("authentication","passed");
        }
        return p;
    }
}
