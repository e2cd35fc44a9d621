/*
 * Collects metrics for an exchange's application and database monitor groups over a recent polling
 * window and posts them as JSON through LamaApiServices. sendDataToLama drives each run. It
 * resolves the group members and fills three instance-level metric lists through query helpers. It
 * then wraps those lists in LamaIntegrationPojo payloads, posts them, and logs each push to
 * AM_LAMA_DATA_PUSH. It raises audit, mail and in-app alerts on failure or when no data was found.
 * The mail and audit helpers read the apm field, which sendDataToLama sets, so that call must come
 * first. A static map supplies per-type sequence IDs.
 */
package com.me.apm.integrations.lama;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.appmanager.util.SmtpEMailer;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvodex.apminsight.apm.util.APMInsightDataCleanup;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.mo.APMDataTableType;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.apminsight.server.db.DefaultPartitionHandler;
import com.me.apm.common.api.v3.dao.ApmLamaIntegrationDAO;
import com.me.apm.common.api.v3.model.APMLamaIntegrationModel;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;
import com.me.apm.server.audit.AuditUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Holds per-run state in instance fields, so one instance serves one sendDataToLama call. The
 * lists and counters are only ever added to and are never cleared.
 */
public class LamaIntegration {

    /**
     * Application metric entries, each a map with "key" and "value". setDataIntoPojo fills it, and
     * it is sent under application ID -1.
     */
    private List<Map<String, Object>> metricData = new ArrayList<Map<String, Object>>();
    /**
     * Transaction error-count entries that calculate fills for the APPLICATION type. They are sent
     * under the exchange's own application ID.
     */
    private List<Map<String, Object>> metricDataForTxn = new ArrayList<Map<String, Object>>();
    /**
     * Database entries: the replication status flag followed by the latency Value statistics.
     */
    private List<Map<String, Object>> metricDataForDatabase = new ArrayList<Map<String, Object>>();
    private static final String THROUGHPUT = "throughput";
    private static final String HISTORY_THROUGHPUT = "historicalThroughput";
    protected static final String APPLICATION = "application";
    protected static final String DATABASE = "database";
    private static final String FAILIURE_TRADE_API = "failureTradeApi";
    private static final String FAILIURE_AUTHENTICATION_API = "failureAuthentication";
    private static final String HISTORICAL_LATENCY = "historicalLatency";
    private static final String SUCCEEDED = "Succeeded";
    private static final String REPLICATION_STATUS = "status";
    private static final String LATENCY = "latency";
    /**
     * Last sequence ID issued per payload type. It is static, so every instance in the JVM shares
     * it, and it starts over from 1 when the process restarts. Access goes through the
     * synchronized updateSequenceId.
     */
    protected static HashMap<String, Long> sequenceIdMap = new HashMap<>();
    
    private static final int APMINSIGHT_CLEANUP_INTERVAL=5;

    /**
     * Set by sendDataToLama. sendMailAndAudit and sendEmailforLAMAIntegration read it for the
     * display name and the mail recipient.
     */
    private APMLamaIntegrationModel apm = null;
    private ExchangeDetailsPojo exchange = null;

    /**
     * A subscription counts toward a positive replication status only when its status string is in
     * this list. See fetchDataForDatabaseMetrics.
     */
    private static ArrayList<String> mssqlReplFailureStatus = new ArrayList<String>(Arrays.asList(new String[]{"Running"}));

    /**
     * Row counters for each side. A value of zero after a push triggers the "no data" mail.
     * Historical keys do not count toward the application total.
     */
    private int dataAvailableForAppln = 0;
    private int dataAvailableFordb = 0;

    /**
     * Runs one push cycle. The window ends delay minutes before now and spans one polling
     * interval. For example, with a delay of 2 and polling of 5 at time T, the window is T-7m to
     * T-2m. The application block and the database block each run only when their monitor group
     * resolves to at least one member. Both blocks reuse the same results object, and setPayload
     * replaces its payload. Any exception stops the run with a log line only, and the status row
     * is then left untouched.
     */
    public void sendDataToLama(APMLamaIntegrationModel apm, ExchangeDetailsPojo exchange) {
        try {
            this.apm = apm;
            this.exchange = exchange;
            String response = "success";
            boolean appStatus = true;
            boolean dbStatus = true;
            String type =null;
            long endTime = System.currentTimeMillis() - (apm.getDelayTime() * 60 * 1000);
            long startTime = endTime - (apm.getPollingInterval() * 60 * 1000);
            int applicationId = exchange.getApplicationId();
            LamaIntegrationPojo results = new LamaIntegrationPojo();
            // A null group ID leaves the matching resource list empty, which skips that whole
            // block below.
            String applicationGroupId = MGUtil.getMonitorGroupId(this.exchange.getApplicationGroupName());
            String databaseGroupId = MGUtil.getMonitorGroupId(this.exchange.getDatabaseGroupName());
            Vector<String> applicationResIdList = new Vector<>();
            if (applicationGroupId != null) {
                ParentChildRelationalUtil.getAllChildMapper(applicationResIdList, applicationGroupId);
            }

            Vector<String> databaseResIdList = new Vector<>();
            if (databaseGroupId != null) {
                ParentChildRelationalUtil.getAllChildMapper(databaseResIdList, databaseGroupId);
            }

            results.setExchangeId(exchange.getExchangeId());
            results.setMemberId(apm.getMemberId());
            // timestamp is sent relative to 1980-01-01 instead of the Unix epoch
            results.setTimestamp(endTime - 315532800000L);

            List<MetricsPayload> mePayLoadList = new ArrayList<MetricsPayload>();
            List<MetricsPayload> mePayLoadList_db = new ArrayList<MetricsPayload>();

            if (!applicationResIdList.isEmpty()) {
                LamaApiServices lama = new LamaApiServices(apm, exchange.getExchangeId());
                long bf_req = System.currentTimeMillis();
                type=APPLICATION;
                // Bumps the application counter before the payload is built, so the JSON carries
                // the new sequence number.
                updateSequenceId(results, APPLICATION, exchange.getExchangeId());

                getResultsOfApplnMetrics(apm, THROUGHPUT, applicationResIdList, startTime, endTime,exchange.getExchangeId());

                // The historical throughput and the partition cleanup run only when the window end
                // falls on a different date than the last sync. In effect they run on the first
                // push of each new day.
                if (!ConfMonitorUtil.isSameDate(endTime, ApmLamaIntegrationDAO.getLastSyncTime(apm.getId()))) {
                    getResultsOfApplnMetrics(apm, HISTORY_THROUGHPUT, applicationResIdList, startTime, endTime,exchange.getExchangeId());
                    // The cleanup boundary is a past time reached by counting back working days.
                    // getPastWorkingDay keeps it at least APMINSIGHT_CLEANUP_INTERVAL days before
                    // now.
                    new APMInsightDataCleanup().initiateAPMInsightLAMACleanup(getPastWorkingDay(APMINSIGHT_CLEANUP_INTERVAL,apm.getBusinessId(),exchange.getExchangeId()));
                }

                // A null API list becomes an empty string, so the web transaction lookup still
                // runs and adds a zero-sum entry.
                getResultsOfWebTransaction(EnterpriseUtil.convertStringToList(apm.getTradingApi() != null ? apm.getTradingApi() : ""), FAILIURE_TRADE_API, startTime, endTime, APPLICATION);
                getResultsOfWebTransaction(EnterpriseUtil.convertStringToList(apm.getClientAuthenticationApi() != null ? apm.getClientAuthenticationApi() : ""), FAILIURE_AUTHENTICATION_API, startTime, endTime, APPLICATION);

                // The -1 entry carries group-wide throughput and latency. The second entry, under
                // the real application ID, carries transaction failure counts.
                MetricsPayload mePayload = new MetricsPayload();
                mePayload.setApplicationId(-1);
                mePayload.setMetricData(metricData);
                mePayLoadList.add(mePayload);

                MetricsPayload mePayloadForTxn = new MetricsPayload();
                mePayloadForTxn.setApplicationId(applicationId);
                mePayloadForTxn.setMetricData(metricDataForTxn);
                mePayLoadList.add(mePayloadForTxn);

                results.setPayload(mePayLoadList);

                ObjectMapper objectMapper = new ObjectMapper();
                String jsoStr = objectMapper.writeValueAsString(results);
                AMLog.logLama(" LamaIntegration :: sendDataToLama :: sending value " + jsoStr);

                response = lama.sendDataForApplications(jsoStr);

                long req_time = System.currentTimeMillis() - bf_req;
                updateLamaDataPushTable(apm.getId(), type, jsoStr, response, req_time, lama.getResponseCode(), lama.getLamaErrorCode(), exchange.getExchangeId());

                // Only a non-null response other than "success" marks this side failed and alerts.
                // A null response keeps appStatus true.
                appStatus = sendMailAndAudit(response);
                if (dataAvailableForAppln == 0) {
                    sendEmailforLAMAIntegration(
                            EnterpriseUtil.isAdminServer
                                    ? FormatUtil.getString("am.lama.data.push.nodata.message", new String[]{APPLICATION}) + FormatUtil.getString("am.lama.data.push.nodata.admin.message")
                                    : FormatUtil.getString("am.lama.data.push.nodata.message", new String[]{APPLICATION}),
                            "");
                }
            }
            if (!databaseResIdList.isEmpty()) {
                LamaApiServices lama = new LamaApiServices(apm, exchange.getExchangeId());	
                type=DATABASE;
                long bf_req = System.currentTimeMillis();

                updateSequenceId(results, DATABASE, exchange.getExchangeId());
                // Adds the status entry and the latency statistics to metricDataForDatabase. Only
                // this database list is sent, because the payload list below is built fresh.
                fetchDataForDatabaseMetrics(databaseResIdList, startTime, endTime, REPLICATION_STATUS, DATABASE);

                MetricsPayload mePayload = new MetricsPayload();
                mePayload.setApplicationId(applicationId);
                mePayload.setMetricData(metricDataForDatabase);
                mePayLoadList_db.add(mePayload);

                results.setPayload(mePayLoadList_db);

                ObjectMapper objectMapper = new ObjectMapper();
                String jsoStr = objectMapper.writeValueAsString(results);
                AMLog.logLama(" LamaIntegration :: sendDataToLama :: sending value " + jsoStr);

                response = lama.sendDataForDatabases(jsoStr);

                long req_time = System.currentTimeMillis() - bf_req;
                updateLamaDataPushTable(apm.getId(), type, jsoStr, response, req_time, lama.getResponseCode(), lama.getLamaErrorCode(), exchange.getExchangeId());

                dbStatus = sendMailAndAudit(response);
                if (dataAvailableFordb == 0) {
                    sendEmailforLAMAIntegration(
                            EnterpriseUtil.isAdminServer
                                    ? FormatUtil.getString("am.lama.data.push.nodata.message", new String[]{DATABASE}) + FormatUtil.getString("am.lama.data.push.nodata.admin.message")
                                    : FormatUtil.getString("am.lama.data.push.nodata.message", new String[]{DATABASE}),
                            "");
                }

            }
            // The overall status is failure if either pushed side failed. A side that did not run
            // keeps its default of true.
            String status = (appStatus && dbStatus) ? "success" : "failure";
            // type stays null only when neither group had members. In that case the last-sync
            // status and time are not updated, so the next run still sees the old sync date.
            if(type!=null) {
                ApmLamaIntegrationDAO.updateLAMAStatusAndTime(apm.getId(), System.currentTimeMillis(), status);
            }
        } catch (Exception e) {
            AMLog.logLama("LamaIntegration :: sendDataToLama :: Exception " + e.getMessage());
        }
    }

    /**
     * Treats exactly "success" or null as success. For any other text, it writes an audit entry
     * with the display name and response, and sends the failure mail and in-app notice. Returns
     * false in that case, and sendDataToLama combines that result into the stored status.
     */
    public boolean sendMailAndAudit(String response) {
        boolean status = true;
        if (response != null && !response.equals("success")) {
            status = false;
            String[] errorDetails = {apm.getDisplayName(), response};
            AuditUtil auditUtil = new AuditUtil();
            auditUtil.addChangestoAudit(288, 0L, "am.auditlog.operation.lama.datapush.failure", errorDetails, System.currentTimeMillis());

            sendEmailforLAMAIntegration(FormatUtil.getString("am.mail.content.lamainteg.datapush.failure", errorDetails), "");
        }
        return status;
    }

    /**
     * Writes one history row per push. SYNC_TIME is the insert time, not the window end. Insert
     * errors are only printed, so a failed log write never affects the push result.
     */
    public void updateLamaDataPushTable(long id, String type, String request_JSON, String response_Msg, long req_time, String responseCode, String errorCode, int exchangeId) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_LAMA_DATA_PUSH (ID, SYNC_TIME, TYPE, REQUEST_DATA, RESPONSE_MESSAGE, REQ_TIME,RESPONSE_CODE,ERROR_CODE, EXCHANGEID) VALUES (?, ?, ?, ? , ?, ?, ?, ? ,?)");
            ps.setLong(1, id);
            ps.setLong(2, System.currentTimeMillis());
            ps.setString(3, type);
            ps.setString(4, request_JSON);
            ps.setString(5, response_Msg);
            ps.setLong(6, req_time);
            ps.setString(7, responseCode);
            ps.setString(8, errorCode);
            ps.setInt(9, exchangeId);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }

    }

    /**
     * Picks the collection periods to query. The historical key uses the business or special-day
     * hours of the last synced day. Every other key gets the single start-to-end window. An
     * exception leaves the list empty.
     */
    public ArrayList<TimeSlots> getTimeSlots(String key, long id, long businessid, long startTime, long endTime,int exchangeId) {
        ArrayList<TimeSlots> timeSlots = new ArrayList<>();

        try {
            if (key.equals(HISTORY_THROUGHPUT)) {
                timeSlots = getLastDaySynchedTimeSLots(id, businessid,exchangeId);
            } else {
                TimeSlots obj = new TimeSlots();
                obj.setStartTime(startTime);
                obj.setEndTime(endTime);
                timeSlots.add(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeSlots;
    }

    /**
     * Builds the slots for the calendar day of the last sync time. Each active 'SpecialDay' row
     * for that month, date and exchange gives its own slot. Without such rows, the business-hour
     * start and end from the cache give one slot. A parse or lookup failure is printed and returns
     * whatever slots were built so far, possibly none.
     */
    public ArrayList<TimeSlots> getLastDaySynchedTimeSLots(long id, long businessid,int exchangeId) {
        boolean specialDay = false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Date lastDay = new Date();
        Calendar cal = Calendar.getInstance();
        int startHour = 0, endHour = 0;
        int startMinute = 0;
        int endMinute = 0;
        ArrayList<TimeSlots> slots = new ArrayList<>();
        TimeSlots obj = new TimeSlots();

        try {
            lastDay = new Date(ApmLamaIntegrationDAO.getLastSyncTime(id));

            cal.setTime(lastDay);
            // Calendar months are zero-based, while the table stores 1 to 12. So the month is
            // raised here for the query and lowered again when the Calendar is rebuilt below.
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DATE);

            ps = AMConnectionPool.getPreparedStatement("select type, STARTHOUR,STARTMINUTE,  ENDHOUR, ENDMINUTE from AM_LAMA_SKIP_POLL_INFO where month = ? and DATE = ? and status = 'active' and TYPE = 'SpecialDay' and EXCHANGEID = ?");
            ps.setInt(1, month);
            ps.setInt(2, day);
            ps.setInt(3, exchangeId);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                specialDay = true;
                startHour = rs.getInt("STARTHOUR");
                startMinute = rs.getInt("STARTMINUTE");
                endHour = rs.getInt("ENDHOUR");
                endMinute = rs.getInt("ENDMINUTE");
                // A new TimeSlots per row keeps each special-day period as a separate slot.
                obj = new TimeSlots();
                obj.setStartTime(getMillisecforTime(cal.get(Calendar.YEAR), month - 1, day, startHour, startMinute));
                obj.setEndTime(getMillisecforTime(cal.get(Calendar.YEAR), month - 1, day, endHour, endMinute));
                slots.add(obj);
            }
            if (!specialDay) {
                // Business hours come back as strings. A missing key makes parseInt throw, which
                // is caught and yields no slot.
                HashMap<String, String> timedetails = AMCacheHandler.getBusinessHourDetails(businessid, lastDay);
                startHour = Integer.parseInt(timedetails.get("startHour"));
                endHour = Integer.parseInt(timedetails.get("endHour"));
                startMinute = Integer.parseInt(timedetails.get("startMinute"));
                endMinute = Integer.parseInt(timedetails.get("endMinute"));
                obj.setStartTime(getMillisecforTime(cal.get(Calendar.YEAR), month - 1, day, startHour, startMinute));
                obj.setEndTime(getMillisecforTime(cal.get(Calendar.YEAR), month - 1, day, endHour, endMinute));
                slots.add(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return slots;
    }

    /**
     * Returns true if the date is an active special day for the exchange. Otherwise it returns the
     * scheduler's business-hour check for that date. Any exception, including a query failure,
     * returns false, so the date is not counted as a working day.
     */
    public static boolean checkIfBusinessDay(Date lastDay,long businessId,int exchangeId){
        boolean specialDay=false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Calendar cal=Calendar.getInstance();
        try{
            cal.setTime(lastDay);

            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DATE);

            ps = AMConnectionPool.getPreparedStatement("select type, STARTHOUR,STARTMINUTE,  ENDHOUR, ENDMINUTE from AM_LAMA_SKIP_POLL_INFO where month = ? and DATE = ? and status = 'active' and TYPE = 'SpecialDay' and EXCHANGEID = ?");
            ps.setInt(1, month);
            ps.setInt(2, day);
            ps.setInt(3, exchangeId);
            rs = AMConnectionPool.executeQuery(ps);
            // One matching row is enough, so the loop stops at the first.
            while (rs.next()) {
                specialDay=true;
                break;
            }
            return specialDay?true:LamaIntegrationSchedulerThread.checkforBussinessHour(businessId,0L,true,cal.getTime());
        }
        catch(Exception e){

        }
        finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return false;
    }
    
    /**
     * Steps back one day at a time from now and decrements noOfdays on each business day. The loop
     * ends once noOfdays drops below zero or after 11 steps. With noOfdays 5 and every day a
     * business day, it takes 6 steps and the date lands 6 days back.
     */
    public static long getPastWorkingDay(int noOfdays, long businessId,int exchangeId) {
        long millis_in_a_day = 24 * 60 * 60 * 1000;
        Date date = new Date();
        int check = 0;
        while (noOfdays >= 0 && check <= 10) {
            date = new Date(date.getTime() - millis_in_a_day);
            if (checkIfBusinessDay(date, businessId,exchangeId)) {
                noOfdays--;
            }
            check++;
        }
        
        // TimeUnit.DAYS.convert truncates, so 4.9 days counts as 4. Any result under
        // APMINSIGHT_CLEANUP_INTERVAL whole days is replaced by exactly now minus that many days.
        long diffInMillies = Math.abs(new Date().getTime() - date.getTime());
        long diffInDays = TimeUnit.DAYS.convert(diffInMillies, TimeUnit.MILLISECONDS);
        if (diffInDays < APMINSIGHT_CLEANUP_INTERVAL) {
            return new Date().getTime() - (APMINSIGHT_CLEANUP_INTERVAL * millis_in_a_day);
        }
        AMLog.logLama(" LamaIntegration :: getPastWorkingDay :: timestamp " +date.getTime());
        return date.getTime();
    }

    /**
     * Builds a timestamp in the current year from a zero-based month. The other fields not set
     * here keep the values Calendar.getInstance took from the clock.
     */
    public long getMillisecforTime(int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    /**
     * Same as above, but with an explicit year. getLastDaySynchedTimeSLots uses it so slots keep
     * the last sync's year.
     */
    private long getMillisecforTime(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    /**
     * Maps each member resource to an application ID and gathers the raw partition tables that
     * cover the slots. It then queries them and stores the throughput and latency pair under the
     * key. Resources with no application row map to 0 and are skipped for the table lookup. The
     * metric query still filters by all resource IDs.
     */
    public void getResultsOfApplnMetrics(APMLamaIntegrationModel apm, String key, Vector<String> resIdList, long startTime, long toTime,int exchangeId) {
        try {
            List<Long> applnIdList = new ArrayList<>();

            for (String resId : resIdList) {
                long appId = getAppIdforResId(resId);
                if (appId != 0) {
                    applnIdList.add(appId);
                }
            }

            List<String> tableList = new ArrayList<>();
            // When slots exist, the table range spans the earliest slot start to the latest slot
            // end. So a full business day picks every partition in between.
            ArrayList<TimeSlots> slots = getTimeSlots(key, apm.getId(), apm.getBusinessId(), startTime, toTime, exchangeId);
            long tableStart = startTime;
            long tableEnd = toTime;
            if (!slots.isEmpty()) {
                tableStart = Long.MAX_VALUE;
                tableEnd = Long.MIN_VALUE;
                for (TimeSlots slot : slots) {
                    tableStart = Math.min(tableStart, slot.getStartTime());
                    tableEnd = Math.max(tableEnd, slot.getEndTime());
                }
            }
            for (Long applnId : applnIdList) {
                // On the admin server, the cached partition map for each application is dropped
                // first, so getTables sees partitions that were created recently.
                if (EnterpriseUtil.isAdminServer) {
                    String cacheKey = APMInsightCacheAPI.getCacheKeyWithId("AVAILABLE_PARTITION_MAP", applnId);
                    APMInsightCacheAPI.removeFromCache(cacheKey);
                }

                String[] tablenameList = DefaultPartitionHandler.getTables(APMDataTableType.INS_APDEX_DATA, DataType.RAW, applnId, tableStart, tableEnd);
                for (String tableName : tablenameList) {
                    // Several applications can share partition tables, so duplicates are skipped
                    // to avoid reading the same rows twice.
                    if (!tableList.contains(tableName)) {
                        tableList.add(tableName);
                    }
                }
            }

            List<Long> insIdList = new ArrayList<>();
            for (String element : resIdList) {
                // A non-numeric resource ID throws here. The catch then skips the metrics for this
                // key entirely, and no entry is added.
                insIdList.add(Long.parseLong(element));
            }

            HashMap<String, Double> data = getAppInMetricData(apm, tableList, startTime, toTime, key, insIdList,exchangeId);
            setDataIntoPojo(key, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 both when no instance row exists and on any error. Callers treat 0 as "no
     * application".
     */
    private static long getAppIdforResId(String resid) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            String query = "select applicationid from apm_instances where resourceid = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, Long.parseLong(resid));
            rs = AMConnectionPool.executeQuery(ps);

            if (rs.next()) {
                return rs.getLong("applicationid");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return 0;
    }

    /**
     * Builds an OR-style filter with an exclusive start and an inclusive end. Two slots give " AND
     * (( collectiontime>a AND collectiontime<=b)  || ( collectiontime>c AND collectiontime<=d) )".
     * An empty list gives "", which leaves the collection time unfiltered.
     */
    public String getCollectionTimeCondition(ArrayList<TimeSlots> slots) {
        StringBuilder condition = new StringBuilder();

        if (slots.size() > 0) {
            condition.append(" AND (");
            for (int i = 0; i < slots.size(); i++) {
                condition.append("( collectiontime>" + slots.get(i).getStartTime() + " AND collectiontime<=" + slots.get(i).getEndTime() + ") ");
                if (i + 1 != slots.size()) {
                    condition.append(" || ");
                }

            }
            condition.append(")");
        }

        return condition.toString();
    }

    /**
     * Sums whole minutes over all slots. A 5-minute window gives 5, and a 09:15 to 17:30 day gives
     * 495. The result is never below 1, so the per-second throughput division cannot divide by
     * zero.
     */
    public int getPolledMinutes(ArrayList<TimeSlots> slots) {
        int min = 0;

        for (int i = 0; i < slots.size(); i++) {
            min += getTimeIntervalInMinutes(slots.get(i).getStartTime(), slots.get(i).getEndTime());
        }
        return min > 0 ? min : 1;
    }

    /**
     * Integer division truncates, so 90 seconds counts as 1 minute.
     */
    public int getTimeIntervalInMinutes(long startTime, long endTime) {
        return (int) ((endTime - startTime) / (1000 * 60));
    }

    /**
     * Reads count, errorcount and responsetime rows from every listed table for the resource IDs
     * within the slots. It collects them as three parallel lists, one row per index. The slots are
     * recomputed here, so for the historical key they come from a second lookup of the last sync
     * day. An empty table list, or a failure before any row, leaves dataPresent false and yields
     * all-zero metrics.
     */
    public HashMap<String, Double> getAppInMetricData(APMLamaIntegrationModel apm, List<String> tableList, long startTime, long toTime, String key, List<Long> inslnIdList,int exchangeId) {
        ArrayList<TimeSlots> timeSlots = getTimeSlots(key, apm.getId(), apm.getBusinessId(), startTime, toTime,exchangeId);
        int polledMin = getPolledMinutes(timeSlots);

        ArrayList<Integer> count = new ArrayList<>();
        ArrayList<Integer> res_time = new ArrayList<>();
        ArrayList<Integer> countAndError = new ArrayList<>();
        boolean dataPresent = false;

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            for (int i = 0; i < tableList.size(); i++) {
                // rs and ps are reused across tables, so the previous pair is closed before the
                // next query opens.
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                String query = "SELECT count, errorcount, responsetime   FROM " + tableList.get(i) + " WHERE RESOURCEID IN " + DBUtil.getInConditonQueryfromListLong(inslnIdList) + getCollectionTimeCondition(timeSlots);

                AMLog.logLama(" getAppInMetricData " + query);

                ps = AMConnectionPool.getPreparedStatement(query.toString());
                rs = AMConnectionPool.executeQuery(ps);

                while (rs.next()) {
                    dataPresent = true;
                    count.add(rs.getInt("count"));
                    res_time.add(rs.getInt("responsetime"));
                    // The throughput side counts errors as well, while count alone feeds the
                    // average response and the median count.
                    countAndError.add(rs.getInt("count") + rs.getInt("errorcount"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return getMetriData(count, res_time, countAndError, polledMin, dataPresent, key);
    }

    /**
     * Turns the row lists into a map of eight statistics. Throughput min, max and total use count
     * plus errorcount per row. Response values are capped at 99999. With no data, every value
     * stays 0. The "no data" counter is raised only for the current-window keys.
     */
    public HashMap<String, Double> getMetriData(ArrayList<Integer> count, ArrayList<Integer> restime, ArrayList<Integer> countAndError, int polledMin, boolean dataPresent, String key) {
        HashMap<String, Double> metricData = new HashMap<>();

        double medianResponse = 0;
        double medianCount = 0;
        double throughputMax = 0;
        double throughputMin = 0;
        double minRes = 0;
        double maxRes = 0;
        double throughput = 0;
        double avgResp = 0;

        try {
            if (dataPresent) {
                // Collections.max and min throw on empty lists. The dataPresent guard ensures that
                // each list has at least one row here.
                int totalcount = count.stream().mapToInt(Integer::intValue).sum();
                int totalCountAndError = countAndError.stream().mapToInt(Integer::intValue).sum();
                int totalRes = restime.stream().mapToInt(Integer::intValue).sum();

                medianResponse = findMedian(restime);
                medianCount = findMedian(count);

                throughputMax = Collections.max(countAndError);
                throughputMin = Collections.min(countAndError);
                minRes = Collections.min(restime);
                maxRes = Collections.max(restime);

                // Throughput is a floating-point per-second rate. The average response division is
                // an integer division, so a response-time total of 5000 over 3 calls gives 1666.
                throughput = (double) totalCountAndError / (polledMin * 60);
                avgResp = totalRes / (totalcount > 0 ? totalcount : 1);
                if(!(key.equals(HISTORICAL_LATENCY)||key.equals(HISTORY_THROUGHPUT))){
                    dataAvailableForAppln++;
                }
            }

            metricData.put("throughput", throughput);
            metricData.put("throughputMax", throughputMax);
            metricData.put("throughputMin", throughputMin);
            metricData.put("medianCount", medianCount);
            metricData.put("avgResp", (avgResp > 99999 ? 99999 : avgResp));
            metricData.put("minRes", minRes > 99999 ? 99999 : minRes);
            metricData.put("maxRes", maxRes > 99999 ? 99999 : maxRes);
            metricData.put("medianResponse", medianResponse > 99999 ? 99999 : medianResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return metricData;
    }

    /**
     * Sorts a copy, so the caller's list order is kept. For [3,1,2] it returns 2. For [4,1,3,2] it
     * returns (2+3)/2.0 = 2.5. An empty list returns 0.
     */
    public static double findMedian(List<Integer> data) {
        Integer[] dataArray = data.toArray(new Integer[0]);
        Arrays.sort(dataArray);
        int n = dataArray.length;
        if (n > 0) {
        if (n % 2 == 1) {
            return dataArray[n / 2];
        } else {
            int middleIdx = n / 2;
            return (dataArray[middleIdx - 1] + dataArray[middleIdx]) / 2.0;
        }
        }
        return 0;
    }

    /**
     * Finds every transaction with one of the given names and groups the transaction IDs by
     * application. It gathers their error counts per application in the window and then reduces
     * them with calculate. Names with no match add nothing. An empty result still calls calculate,
     * which for APPLICATION adds the key with a sum of 0.
     */
    public void getResultsOfWebTransaction(List<String> txnNameList, String key, long startTime, long endTime, String type) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String applnIdQuery = "select * from apm_webtransactions  where TransactionName in " + DBUtil.getInConditonQueryfromList(txnNameList);
            AMLog.logLama(" getResultsOfWebTransaction " + applnIdQuery);
            ps = AMConnectionPool.getPreparedStatement(applnIdQuery);
            rs = ps.executeQuery();

            HashMap<Long, List<Long>> applnIdMap = new HashMap<Long, List<Long>>();
            while (rs.next()) {
                long applnId = rs.getLong("APPLICATIONID");
                long txnId = rs.getLong("TRANSACTIONID");

                // The first transaction of an application starts a new list, and later ones append
                // to that list.
                if (applnIdMap.get(applnId) == null) {
                    List<Long> txnIdList = new ArrayList<Long>();
                    txnIdList.add(txnId);
                    applnIdMap.put(applnId, txnIdList);
                } else {
                    applnIdMap.get(applnId).add(txnId);
                }
            }
            List<Long> errorCountList = new ArrayList<Long>();
            if (!applnIdMap.isEmpty()) {
                for (Map.Entry<Long, List<Long>> entry : applnIdMap.entrySet()) {
                    Long applnId = entry.getKey();
                    List<Long> txnIds = entry.getValue();
                    fetchDataForTxn(applnId, txnIds, errorCountList, startTime, endTime);
                }
            }

            calculate(errorCountList, key, type);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Unions the raw error counts from every partition table in the window and appends each row to
     * errorCountList. Each row also counts as application data. It reads table [0] with no length
     * check, so an empty table array throws. The catch then leaves errorCountList unchanged.
     */
    private void fetchDataForTxn(long applnId, List<Long> txnIds, List<Long> errorCountList, long startTime, long endTime) {
        PreparedStatement ps = null;
        ResultSet res = null;
        try {

            String[] listOfTxnTables = DefaultPartitionHandler.getTables(APMDataTableType.WT_APDEX_DATA, DataType.RAW, applnId, startTime, endTime);

            // Each subquery adds two placeholders, start and end. The binding loop below fills
            // them in the same table order: 1 and 2 for the first table, 3 and 4 for the second,
            // and so on.
            StringBuilder query = new StringBuilder("select errorCount  from (select errorCount from " + listOfTxnTables[0] + " where collectiontime >= ? AND collectiontime <= ? AND TRANSACTIONID IN " + DBUtil.getInConditonQueryfromListLong(txnIds));
            if (listOfTxnTables.length > 1) {
                for (int i = 1; i < listOfTxnTables.length; i++) {
                    query.append(" union all select errorCount from " + listOfTxnTables[i] + " where collectiontime >= ? AND collectiontime <= ?  " + " AND TRANSACTIONID IN " + DBUtil.getInConditonQueryfromListLong(txnIds));
                }
            }
            query.append( ") AS subquery ");
            AMLog.logLama(" fetchDataForTxn " + query);

            ps = AMConnectionPool.getPreparedStatement(query.toString());
            int j = 0;
            if (listOfTxnTables.length > 0) {
                for (int i = 0; i < listOfTxnTables.length; i++) {
                    j++;
                    ps.setLong(j, startTime);
                    j++;
                    ps.setLong(j, endTime);
                }
            }

            res = AMConnectionPool.executeQuery(ps);

            while (res.next()) {
                long errorCount = res.getLong("ERRORCOUNT");
                errorCountList.add(errorCount);
                dataAvailableForAppln++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(res, ps);
        }
    }

    /**
     * Wraps the throughput statistics and the response-time statistics in Value objects. It
     * appends them to metricData as a throughput/latency pair for THROUGHPUT or a historical pair
     * for HISTORY_THROUGHPUT. Any other key adds nothing. A missing map entry unboxes to a
     * NullPointerException, which the catch prints.
     */
    private void setDataIntoPojo(String key, HashMap<String, Double> res) {

        try {
            HashMap<String, Object> pojo = new HashMap<>();
            HashMap<String, Object> pojo1 = new HashMap<>();

            Value val = new Value();
            val.setAvg(res.get("throughput"));
            val.setMin(res.get("throughputMin"));
            val.setMax(res.get("throughputMax"));
            val.setMed(res.get("medianCount"));

            Value valRes = new Value();
            // Response values are multiplied by 1000 and cast to int. An average of 250 becomes
            // 250000, and the cap of 99999 limits this to 99999000.
            valRes.setAvg((int) (res.get("avgResp") * 1000));
            valRes.setMin((int) (res.get("minRes") * 1000));
            valRes.setMax((int) (res.get("maxRes") * 1000));
            valRes.setMed((int) (res.get("medianResponse") * 1000));

            if (key.equals(THROUGHPUT)) {
                pojo.put("key", THROUGHPUT);
                pojo.put("value", val);
                metricData.add(pojo);

                pojo1.put("key", LATENCY);
                pojo1.put("value", valRes);
                metricData.add(pojo1);

            } else if (key.equals(HISTORY_THROUGHPUT)) {
                pojo.put("key", HISTORY_THROUGHPUT);
                pojo.put("value", val);
                metricData.add(pojo);

                pojo1.put("key", HISTORICAL_LATENCY);
                pojo1.put("value", valRes);
                metricData.add(pojo1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reduces a list of numbers to one entry under key. APPLICATION gets the plain sum cast to
     * int. Every other type gets a Value with the average, min, max and median, each truncated to
     * int. For [4,1,3,2] that gives avg 2, min 1, max 4 and median 2. An empty list resets the min
     * and max sentinels so all four are 0.
     */
    private void calculate(List<Long> errorCount, String key, String type) {
        double sum = 0;
        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;

        HashMap<String, Object> pojo = new HashMap<>();
        int size = errorCount.size();
        for (long number : errorCount) {
            sum += number;
            min = Math.min(min, number);
            max = Math.max(max, number);
        }
        if (type.equals(APPLICATION)) {
            pojo.put("key", key);
            pojo.put("value", (int) sum);
            metricDataForTxn.add(pojo);

        } else {

            double average;
            double median;
            if (size > 0) {
                average = sum / errorCount.size();
                // Sorts the caller's list in place to find the median.
                Collections.sort(errorCount);
                if (size % 2 == 0) {
                    int midIndex = size / 2;
                    median = (errorCount.get(midIndex - 1) + errorCount.get(midIndex)) / 2.0;
                } else {
                    int midIndex = size / 2;
                    median = errorCount.get(midIndex);
                }
            } else {
                average = median = min = max = 0;
            }

            Value val = new Value();
            val.setAvg((int) average);
            val.setMin((int) min);
            val.setMax((int) max);
            val.setMed((int) median);

            pojo.put("key", key);
            pojo.put("value", val);
            metricDataForDatabase.add(pojo);
        }

    }

    /**
     * Runs a single partition lookup with fixed arguments and discards the result.
     */
    public static void main(String[] args) {

        DefaultPartitionHandler.getTables(APMDataTableType.INS_APDEX_DATA, DataType.RAW, 10000187L, 1688011304315L, 1688014541445L);
    }

    /**
     * Reads the subscription latency and status for the database group members in the window and
     * adds one status entry to metricDataForDatabase. It then merges the latency with the
     * replication lag from getMongoDBData and adds the latency statistics through calculate. If
     * the status query fails, neither entry is added. If only the lag lookup fails, the status
     * entry remains but the latency entry is not added.
     */
    private void fetchDataForDatabaseMetrics(Vector<String> resIds, long startTime, long endTime, String key, String type) {
        PreparedStatement ps = null;
        ResultSet res = null;
        List<Long> latencyCal = new ArrayList<>();
        HashMap<String, Object> pojo = new HashMap<>();
        int repStatus = 0;
        try {

            List<String> resIdsList = new ArrayList<>();
            resIdsList.addAll(resIds);

            String query = "select sub.CURRENTLATENCY,RUNNINGSTATUS as SUBSCRIPTIONSTATUS from AM_MSSQL_REPLSUBSCRIPTIONDETAILS sub INNER JOIN AM_PARENTCHILDMAPPER pcm on pcm.CHILDID=sub.SUBSCRIPTIONID INNER JOIN AM_ManagedObject mo on mo.RESOURCEID=pcm.PARENTID INNER JOIN (SELECT pcm1.PARENTID,pub.PUBLICATIONID,STATUS as PUBLICATIONSTATUS,SUBSCRIPTIONSCOUNT,PUBLICATION,PUBLISHERDB,PUBLICATIONTYPE ,COLLECTIONTIME from AM_MSSQL_REPLPUBLICATIONS pub INNER JOIN AM_PARENTCHILDMAPPER pcm1 on pcm1.CHILDID=pub.PUBLICATIONID) rp on rp.PUBLICATION=sub.PUBLICATION and rp.PUBLISHERDB=sub.PUBLISHERDB and rp.PUBLICATIONTYPE=sub.PUBLICATIONTYPE and rp.PARENTID=mo.RESOURCEID where mo.RESOURCEID IN " + DBUtil.getInConditonQueryfromList(resIdsList) + " and sub.COLLECTIONTIME<=" + endTime + " and sub.COLLECTIONTIME>" + startTime;

            ps = AMConnectionPool.getPreparedStatement(query);
            res = AMConnectionPool.executeQuery(ps);
            AMLog.logLama(" fetchDataForDatabaseMetrics " + query);

            // The status becomes 1 only when at least one row exists and every row seen so far has
            // a listed status. Any other status sets it to 0 for good. [Running, Running] gives 1,
            // [Running, Stopped, Running] gives 0, and no rows gives 0.
            boolean upOrDown = true;
            while (res.next()) {
                long latency = res.getLong("CURRENTLATENCY");
                String status = res.getString("SUBSCRIPTIONSTATUS");
                if (!mssqlReplFailureStatus.contains(status)) {
                    upOrDown = false;
                    repStatus = 0;
                } else if (upOrDown) {
                    repStatus = 1;
                }

                latencyCal.add(latency);
                dataAvailableFordb++;
            }

            pojo.put("key", key);
            pojo.put("value", repStatus);
            metricDataForDatabase.add(pojo);

            latencyCal.addAll(getMongoDBData(resIds, startTime, endTime, key, type));
            calculate(latencyCal, LATENCY, type);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(res, ps);
        }
    }

    /**
     * Collects ReplicationLag values times 60 from every table returned for the window, without a
     * resource filter. It also raises the database data counter per row. The table lookup sits
     * outside the try, so a failure there propagates to fetchDataForDatabaseMetrics.
     */
    public ArrayList<Long> getMongoDBData(Vector<String> resIds, long startTime, long endTime, String key, String type) {
        HashMap tableMap = ConfMonitorUtil.getInstance().getTables("MongoDB", "", startTime, endTime);
        ArrayList tablesList = (ArrayList) tableMap.get("AM_MONGODB");
        ArrayList<Long> latencyCal = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            for (int i = 0; i < tablesList.size(); i++) {
                // Each loop iteration closes the previous statement before opening a new one, and
                // finally closes the last.
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                String query = "select mo.DISPLAYNAME,mo.RESOURCEID,mo.TYPE,t.\"ReplicationLag\" from AM_ManagedObject as mo inner join " + tablesList.get(i) + " as t on mo.RESOURCEID = t.resourceid where TYPE='MongoDB' and t.COLLECTIONTIME > ? AND  t.COLLECTIONTIME <= ?";

                AMLog.logLama(" getMongoDBData " + query);

                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setLong(1, startTime);
                ps.setLong(2, endTime);

                rs = AMConnectionPool.executeQuery(ps);

                while (rs.next()) {
                    long latency = rs.getLong("ReplicationLag") * 60;
                    latencyCal.add(latency);
                    dataAvailableFordb++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return latencyCal;
    }

    /**
     * Always raises the in-app notice with the reason. Mail goes out only when a global address is
     * configured. The template placeholders are filled one after another, each result feeding the
     * next replacement, and the reason fills ~rootcause~. The sender is the global address and the
     * recipient is apm's mail-to, so apm must already be set. Failures are only printed.
     */
    public void sendEmailforLAMAIntegration(String reason, String message) {
        String htmlTpl = null;
        try {
            String email = DBUtil.getGlobalConfigValue("GlobalEMailAddress");
            boolean mailConfigured = email != null && !(email.equals("")) ? true : false;
            HashMap<String, String> urlProps = Constants.getAPMUrlProps();
            sendInAppNotificationForLama(reason);
            if (mailConfigured) {
                htmlTpl = FormatUtil.getContentsAsString("./conf/fatalerrmail.html");
                String topheading = FormatUtil.findReplace(htmlTpl, "~topheading~", FormatUtil.getString("am.webclient.managermail.fatalerrormail.topheading.text", new String[]{OEMUtil.getOEMString("product.name")}));
                String rcHead = FormatUtil.findReplace(topheading, "~msg~", FormatUtil.getString("am.webclient.messages"));
                String addInfoHead = FormatUtil.findReplace(rcHead, "~addinfo~", FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
                String reportHead = FormatUtil.findReplace(addInfoHead, "~reportby~", FormatUtil.getString("am.webclient.managermail.reportby.text"));
                String productname = FormatUtil.findReplace(reportHead, "~product name~", OEMUtil.getOEMString("product.name"));
                String protocolFilled = FormatUtil.findReplace(productname, "~protocol~", urlProps.get("protocol"));
                String hostFilled = FormatUtil.findReplace(protocolFilled, "~host~", urlProps.get("hostName"));
                String portFilled = FormatUtil.findReplace(hostFilled, "~port~", urlProps.get("portNumber"));
                String myTablehead = FormatUtil.findReplace(portFilled, "~mytable~", " ");
                String userinfoStr = null;
                // When the rebranded flag is "true", the default message names the rebranded
                // product. Otherwise it uses the standard product name string.
                if (OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true")) {
                    userinfoStr = FormatUtil.getString("am.webclient.mail.default.message.text", new String[]{OEMUtil.getOEMString("rebrand.product.name")});
                } else {
                    userinfoStr = FormatUtil.getString("am.webclient.mail.default.message.text", new String[]{FormatUtil.getString("product.name")});
                }
                String userinforpl = FormatUtil.findReplace(myTablehead, "~userinfo~", userinfoStr);
                String rootcausefilled = FormatUtil.findReplace(userinforpl, "~rootcause~", reason);
                htmlTpl = rootcausefilled;

                String mailId = DBUtil.getGlobalConfigValue("GlobalEMailAddress");
                String toMailId = apm.getMailTo();
                SmtpEMailer mailer = null;
                String subject = FormatUtil.getString("am.mail.subject.lamainteg");
                mailer = new SmtpEMailer(mailId, toMailId, "", subject);
                mailer.sendMessage(message, null, true, htmlTpl, 0, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the content as an integration error notice to the ADMIN and ENTERPRISEADMIN roles,
     * with the shared title and critical icon. Errors are printed and not rethrown, so a failed
     * notice never stops the mail path that follows.
     */
    public static void sendInAppNotificationForLama(String content) {
        try {
            InAppNotificationCode notificationCode = null;
            List<String> userRoles = new ArrayList<>();
            String title = FormatUtil.getString("am.webclient.lama.in.app.notification.title");
            String imagePath = "/images/console_cricitical.gif";

            userRoles.add(UserCreationUtil.ROLES.ADMIN.name());
            userRoles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());
            notificationCode = InAppNotificationCode.LAMA_INTEGRATION_ERROR_NOTIFICATION;

            InAppNotificationDetails monitorLimitNotification = new InAppNotificationDetails();
            monitorLimitNotification.setTitle(title);
            monitorLimitNotification.setContent(content);
            monitorLimitNotification.setImagePath(imagePath);

            InAppNotificationService.notifyAPM(notificationCode, InAppNotificationUtil.InAppNotificationTemplate.INTEGRATION, InAppNotificationUtil.InAppNotificationCategory.INTEGRATION, monitorLimitNotification, userRoles, 0L);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Issues the next sequence number for one payload type. The first call for a key gives 1, and
     * each later call gives the previous value plus 1. It is synchronized on the class, so
     * concurrent runs never receive the same number for the same key.
     */
    private static synchronized void updateSequenceId(LamaIntegrationPojo results, String keyName, int exchangeId) {

        long sequenceId = 1;
        if (sequenceIdMap.get(keyName) == null) {
            sequenceIdMap.put(keyName, sequenceId);
        } else {
            sequenceId = sequenceIdMap.get(keyName) + 1;
            sequenceIdMap.put(keyName, sequenceId);
        }

        results.setSequenceId(sequenceId);
    }

}
