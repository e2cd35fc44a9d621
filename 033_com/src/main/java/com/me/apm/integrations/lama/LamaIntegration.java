/*
 * Collects one polling window of monitoring data for an exchange, pushes it to the Lama API per
 * group (application, database, server), records each request and notifies users of the outcome.
 * sendDataToLama resolves the three monitor groups to resource IDs. For applications it fills the
 * instance lists metricData and metricDataForTxn through getResultsOfApplnMetrics (apdex
 * aggregates reduced by getMetriData) and getResultsOfWebTransaction (transaction error counts).
 * Database and server payloads come from LamaDatabaseIntegration and LamaServerIntegration. Each
 * push is logged to AM_LAMA_DATA_PUSH and becomes a status code held in the pushstatus fields.
 * Those codes are compared with the previous cached or stored codes to decide on mail and in-app
 * notices, and only then are the cache and AM_LAMA_DETAILS overwritten.
 */
package com.me.apm.integrations.lama;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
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

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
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
 * Its fields carry the collected metrics and push codes between the collecting methods and the
 * final status writes.
 */
public class LamaIntegration {

    /**
     * Throughput and latency entries, each a map with "key" and "value", appended by
     * setDataIntoPojo for the live and historical windows; serialized as the payload entry with
     * application ID -1.
     */
    private List<Map<String,Object>> metricData = new ArrayList<Map<String,Object>>();

    /**
     * Failure-count entries appended by calculate, one per transaction-name list; sent under the
     * exchange's own application ID.
     */
    private List<Map<String,Object>> metricDataForTxn = new ArrayList<Map<String,Object>>();

    /**
     * Key for the current polling window; getTimeSlots turns it into one slot, and setDataIntoPojo
     * pairs it with LATENCY.
     */
    private static final String THROUGHPUT = "throughput";

    /**
     * Key for the last synced day; getTimeSlots turns it into special-day or business-hour slots,
     * and getMetriData does not count its rows toward dataAvailableForAppln.
     */
    private static final String HISTORY_THROUGHPUT = "historicalThroughput";
    
    /**
     * Group labels used both as keys of the status map and as the TYPE column in
     * AM_LAMA_DATA_PUSH.
     */
    protected static final String APPLICATION = "application";

    protected static final String DATABASE = "database";

    protected static final String SERVER = "server";

    /**
     * Metric keys under which calculate stores the summed error counts of the trading and
     * client-authentication transaction lists.
     */
    private static final String FAILIURE_TRADE_API = "failureTradeApi";
   
    private static final String FAILIURE_AUTHENTICATION_API = "failureAuthentication";

    /**
     * Paired with HISTORY_THROUGHPUT for the historical latency entry; getMetriData also leaves it
     * out of the data-available count.
     */
    private static final String HISTORICAL_LATENCY = "historicalLatency";

    private static final String LATENCY = "latency";

    /**
     * Day count handed to getPastWorkingDay for the cleanup cutoff, and also the minimum age in
     * days of that cutoff.
     */
    private static final int APMINSIGHT_CLEANUP_INTERVAL = 5;
    
    /**
     * Set at the start of sendDataToLama and dereferenced without a null check by checkforMail,
     * statusChanged and the mail methods, so those need it assigned first.
     */
    private APMLamaIntegrationModel apm = null;
    private ExchangeDetailsPojo exchange = null;
	/**
	 * Counts application rows found for the live window plus transaction error rows; zero after
	 * the application push means no application data, which yields code 4 when empty pushes are to
	 * be notified.
	 */
	private int dataAvailableForAppln = 0;
	/**
	 * Per-group push codes: 0 when the group had no members, 1 on a failed push, 4 on a successful
	 * push without data (only with notifyEmptyPush), 5 otherwise; updateLAMAStatus writes these to
	 * AM_LAMA_DETAILS.
	 */
	int pushstatusServer = 0;
    int pushstatusAppln = 0;
    int pushstatusDB = 0;

    /**
     * Pushes each non-empty group in the order application, database, server, records each
     * request, then decides on notification before storing the new codes. All exceptions end in
     * the single catch at the bottom, so a failure part-way (for example a non-numeric resource
     * ID) skips every later group and the status updates as well.
     */
    public void sendDataToLama(APMLamaIntegrationModel apm, ExchangeDetailsPojo exchange) {
        try {
            this.apm= apm;
            this.exchange = exchange;
            String response = "success";
            boolean appStatus = true;
            boolean dbStatus = true;
            boolean serverStatus = true;
            String type = null;
            // The window ends delayTime minutes ago and spans pollingInterval minutes; with delay
            // 2 and interval 5 at 10:00, endTime is 9:58 and startTime 9:53.
            long endTime = System.currentTimeMillis() - (apm.getDelayTime() * 60 * 1000);
            long startTime = endTime - (apm.getPollingInterval() * 60 * 1000);
            int applicationId = exchange.getApplicationId();
            LamaIntegrationPojo results = new LamaIntegrationPojo();
            // A group name that resolves to null leaves its ID list empty, and an empty list skips
            // that group's push, keeping its code at 0.
            String applicationGroupId = MGUtil.getMonitorGroupId(this.exchange.getApplicationGroupName());
            String databaseGroupId = MGUtil.getMonitorGroupId(this.exchange.getDatabaseGroupName());
            String serverGroupId = MGUtil.getMonitorGroupId(this.exchange.getServerGroupName());
            Vector<String> applicationResIdList = new Vector<String>();
            if(applicationGroupId != null) {
                ParentChildRelationalUtil.getAllChildMapper(applicationResIdList, applicationGroupId);
            }
            Vector<String> serverResIdList = new Vector<String>();
            if(serverGroupId != null) {
                ParentChildRelationalUtil.getAllChildMapper(serverResIdList, serverGroupId);
            }
            Vector<String> databaseResIdList = new Vector<String>();
            if(databaseGroupId != null) {
                ParentChildRelationalUtil.getAllChildMapper(databaseResIdList, databaseGroupId);
            }
            results.setExchangeId(exchange.getExchangeId());
            results.setMemberId(apm.getMemberId());
            // The sent timestamp is endTime shifted back by a fixed offset in milliseconds, not
            // the raw epoch value.
            results.setTimestamp(endTime - 315532800000L);
            List<MetricsPayload> mePayLoadList = new ArrayList<MetricsPayload>();
            List<Map<String,Object>> txnMetricData = new ArrayList<Map<String,Object>>();
            String defaultMsg = FormatUtil.getString("am.mail.content.lamainteg.notconfigured");
            String appMsg = defaultMsg;
            String dbMsg = defaultMsg;
            String serverMsg = defaultMsg;
            HashMap<String, Integer> metricStatus = new HashMap<>();

            if(!applicationResIdList.isEmpty()) 
            {
                // A separate LamaApiServices per group keeps each group's response code and error
                // code apart for updateLamaDataPushTable.
                LamaApiServices lama = new LamaApiServices(apm, exchange.getExchangeId());
                long bf_req = System.currentTimeMillis();
                type = APPLICATION;
                AbstractLamaIntegration.updateSequenceId(results,APPLICATION);
                // Adds throughput and latency entries for the live window to metricData.
                getResultsOfApplnMetrics(apm, THROUGHPUT, applicationResIdList, startTime, endTime,exchange.getExchangeId());
                // Historical data and cleanup run only when isSameDate reports endTime and the
                // last sync time as different dates.
                if(!ConfMonitorUtil.isSameDate(endTime, ApmLamaIntegrationDAO.getLastSyncTime(apm.getId()))){
	                getResultsOfApplnMetrics(apm, HISTORY_THROUGHPUT, applicationResIdList, startTime, endTime,exchange.getExchangeId());
	                // Cleanup is started with the cutoff from getPastWorkingDay, which lies at
	                // least APMINSIGHT_CLEANUP_INTERVAL days back.
	                new APMInsightDataCleanup().initiateAPMInsightLAMACleanup(getPastWorkingDay(APMINSIGHT_CLEANUP_INTERVAL, apm.getBusinessId(),exchange.getExchangeId()));
                }
                // A null API list is replaced by an empty string before conversion; calculate
                // still adds an entry for the key, with value 0 when nothing matches.
                getResultsOfWebTransaction(EnterpriseUtil.convertStringToList(apm.getTradingApi() != null ? apm.getTradingApi() : ""), FAILIURE_TRADE_API, startTime, endTime, APPLICATION);
                getResultsOfWebTransaction(EnterpriseUtil.convertStringToList(apm.getClientAuthenticationApi() != null ? apm.getClientAuthenticationApi() : ""), FAILIURE_AUTHENTICATION_API, startTime, endTime, APPLICATION);
                MetricsPayload mePayload = new MetricsPayload();
                // Two payload entries go out: the aggregate throughput and latency metrics under
                // application ID -1, and the transaction failure counts under the exchange's
                // application ID.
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
                AMLog.logLama(" LamaIntegration :: sendDataToLama :: sending for metric ::application::" + jsoStr);
                response =  lama.sendDataForApplications(jsoStr);
                // The measured duration covers metric collection as well as the send call, since
                // bf_req is taken before the queries run.
                long req_time = System.currentTimeMillis() - bf_req;
                updateLamaDataPushTable(apm.getId(), type, jsoStr, response, req_time, lama.getResponseCode(), lama.getLamaErrorCode(),exchange.getExchangeId());
                // A null response counts as success, like the literal "success"; any other text is
                // a failure and is HTML-encoded into the failure message.
                appStatus = response == null || response.equals("success") ? true : false;
                if(appStatus){
                    // dataAvailableForAppln is checked only when notifyEmptyPush is on; otherwise
                    // an empty push still reports 5.
                    if(dataAvailableForAppln == 0 && apm.isNotifyEmptyPush()) {
                        AMLog.logLama("applicationData Not available Sending Empty values");
                        pushstatusAppln = 4;
                        appMsg = FormatUtil.getString("am.lama.data.push.nodata.message");
                    }
                    else{
                            pushstatusAppln = 5;
                        appMsg = FormatUtil.getString("am.mail.content.lamainteg.datapush.success");
                    }	
                  }
                  else {  	  
                      pushstatusAppln = 1;
                    appMsg = FormatUtil.getString("am.mail.content.lamainteg.datapush.failure",new String[]{AMSecurityUtil.encodeHTML(response)});
                  } 
            }
            // The code is stored even when the group was skipped, so the map always holds all
            // three keys, with 0 for skipped groups.
            metricStatus.put(APPLICATION, pushstatusAppln);
            if(!databaseResIdList.isEmpty()) 
            {
                LamaApiServices lama = new LamaApiServices(apm, exchange.getExchangeId());
                type = DATABASE;
                List<Long> databaseIdList = new ArrayList<>();
                // Resource IDs must be numeric here; a parse failure throws to the outer catch and
                // ends the whole cycle.
                for (String resId : databaseResIdList) {
                    databaseIdList.add(Long.parseLong(resId));
                }
                LamaDatabaseIntegration database = new LamaDatabaseIntegration(apm, exchange, databaseIdList);
                long bf_req = System.currentTimeMillis();
                // LamaDatabaseIntegration builds the payload from the numeric resource IDs; its
                // isDataAvailable result later decides between codes 4 and 5 in place of the
                // application counter.
                String jsoStr = database.getData();
                AMLog.logLama(" LamaIntegration :: sendDataToLama :: sending value for metric ::database->" + jsoStr);
                response= lama.sendDataForDatabases(jsoStr);
                long req_time = System.currentTimeMillis()-bf_req;
                updateLamaDataPushTable(apm.getId(), type, jsoStr, response, req_time, lama.getResponseCode(), lama.getLamaErrorCode(),exchange.getExchangeId());
                dbStatus= response==null || response.equals("success")? true: false;
                if(dbStatus){
                    if(!database.isDataAvailable() && apm.isNotifyEmptyPush()) {
                        AMLog.logLama("databaseData Not available Sending Empty values");
                        pushstatusDB = 4;
                        dbMsg = FormatUtil.getString("am.lama.data.push.nodata.message");
                    }
                    else{
                        pushstatusDB = 5;
                        dbMsg = FormatUtil.getString("am.mail.content.lamainteg.datapush.success");
                    }	
                  }
                  else {  	  
                      pushstatusDB = 1;
                      dbMsg = FormatUtil.getString("am.mail.content.lamainteg.datapush.failure",new String[]{AMSecurityUtil.encodeHTML(response)});
                  } 
            }
            metricStatus.put(DATABASE, pushstatusDB);
            // Same sequence as the database block, with LamaServerIntegration and the server send
            // call.
            if(!serverResIdList.isEmpty()) 
            {
                LamaApiServices lama = new LamaApiServices(apm, exchange.getExchangeId());
                type = SERVER;
                List<Long> serverIdList = new ArrayList<>();
                for (String resId : serverResIdList) {
                    serverIdList.add(Long.parseLong(resId));
                }
                LamaServerIntegration server = new LamaServerIntegration(apm, exchange, serverIdList);
                long beforeReq = System.currentTimeMillis();
                String jsoStr = server.getData();
                AMLog.logLama(" LamaIntegration :: sendDataToLama :: sending value for metric ::server->"+jsoStr);
                response= lama.sendDataforServers(jsoStr);
                long reqTime = System.currentTimeMillis() - beforeReq;
                updateLamaDataPushTable(apm.getId(), type, jsoStr, response, reqTime, lama.getResponseCode(), lama.getLamaErrorCode(),exchange.getExchangeId());
                serverStatus= response==null || response.equals("success")? true: false; 
                if(serverStatus){
                   if(!server.isDataAvailable() && apm.isNotifyEmptyPush()) {
                      AMLog.logLama("serverData Not available Sending Empty values");
                      pushstatusServer = 4;
                      serverMsg = FormatUtil.getString("am.lama.data.push.nodata.message"); 
                   }
                   else{
                        pushstatusServer= 5;
                        serverMsg = FormatUtil.getString("am.mail.content.lamainteg.datapush.success");
                   }	
                 }
                 else {  	  
                        pushstatusServer = 1;
                        serverMsg = FormatUtil.getString("am.mail.content.lamainteg.datapush.failure",new String[]{AMSecurityUtil.encodeHTML(response)});
                 }
            }
            metricStatus.put(SERVER, pushstatusServer);
            // Overall status is failure if any pushed group failed; skipped groups keep their flag
            // true.
            String status = (appStatus&&dbStatus&&serverStatus)?"success":"failure";
            // type stays null only when all three groups were empty, in which case the stored
            // status and time are left untouched.
            if(type != null){
                ApmLamaIntegrationDAO.updateLAMAStatusAndTime(apm.getId(), System.currentTimeMillis(), status);
            }
            // The second argument is true when the cycle failed, which lets checkforMail mail on
            // every failing poll when mailOnAllPolls is set.
            if(checkforMail(metricStatus,!status.equals("success")))
            {
                String[] messageDetails = { apm.getDisplayName(), appMsg, dbMsg, serverMsg };
                // In-app severity is the lowest non-zero code, so failure (1) outranks empty (4)
                // and success (5); e.g. app 5, db 1, server 0 gives 1. With all groups skipped the
                // result is Integer.MAX_VALUE, which sendInAppNotificationForLama handles in its
                // default branches.
                int inAppStatus = metricStatus.values().stream()
                    .filter(value -> value!=0) 
                    .min(Integer::compareTo)
                    .orElse(Integer.MAX_VALUE);
                // statusChanged is evaluated again here for the in-app notice; both calls must
                // come before the cache update below, or they would compare the new codes with
                // themselves.
                sendEmailforLAMAIntegration(FormatUtil.getString("am.mail.content.lamainteg", messageDetails), "am.mail.subject.lamainteg", statusChanged(metricStatus),inAppStatus);
            }
               // Caching and persisting the new codes last makes them the baseline for the next
               // cycle's statusChanged.
               AMCacheHandler.setLamaIntegrationStatusCache(apm.getId(), metricStatus);
               updateLAMAStatus(apm.getId());
        }catch (Exception e) {
            // Exceptions are logged and swallowed, so callers get no signal of failure besides the
            // log.
            AMLog.logLama("LamaIntegration :: sendDataToLama :: Exception " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Reads the three stored codes for one integration ID. Returns an empty map when no row exists
     * or the query fails; with several rows the last one wins.
     */
    public static HashMap<String, Integer> getStatusfromDB(long lamaiId) {
        HashMap<String, Integer> metricStatus = new HashMap<String, Integer>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            String query = "select APPSTATUS, DBSTATUS, SERVERSTATUS from AM_LAMA_DETAILS where ID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, lamaiId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                metricStatus.put(APPLICATION, rs.getInt("APPSTATUS"));
                metricStatus.put(DATABASE, rs.getInt("DBSTATUS"));
                metricStatus.put(SERVER, rs.getInt("SERVERSTATUS"));
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return metricStatus;
    }
    
    /**
     * Nothing is mailed unless mail is enabled; then mail goes out only on a status change, or,
     * with mailOnAllPolls set, also whenever the status argument is true. With mailOnAllPolls off,
     * a repeated failure with unchanged codes sends no mail.
     */
    public boolean checkforMail(HashMap<String, Integer> metricStatus, boolean status )  {
        boolean toMail =  apm.isMailEnabled();
        if(toMail)
        {
            if(!apm.isMailOnAllPolls()){
                toMail = statusChanged(metricStatus);
            }
            else{
                toMail = status || statusChanged(metricStatus);
            }
        }
        return toMail;
    }

    public boolean statusChanged(HashMap<String, Integer> metricStatus){
        // The previous codes come from the cache, falling back to AM_LAMA_DETAILS when the cache
        // has no entry or an empty one.
        HashMap<String, Integer> prevStatus = (HashMap) AMCacheHandler.getLamaIntegrationStatusCache().get(apm.getId());
        if ((prevStatus == null) || (prevStatus.isEmpty())) {
        	prevStatus =  getStatusfromDB(apm.getId());
        }
        // Identical maps short-circuit; otherwise only keys of the current map are checked, a
        // missing or null code counting as 0.
        if(metricStatus.equals(prevStatus)){
           return false;
        } 

        for(Map.Entry<String, Integer> entry : metricStatus.entrySet()){
            String key = entry.getKey();
            int currState = entry.getValue() != null ? entry.getValue() : 0;
            int  prevState = (prevStatus.get(key) != null ? prevStatus.get(key) : 0);
            if(currState != prevState)
            { 
                // From a skipped group (0), only a failure or a notified empty push counts; a
                // first success (0 to 5) does not trigger.
                if(prevState ==0){
                    if(currState == 1 || (currState == 4 && apm.isNotifyEmptyPush())){
                        return true;
                    }
                }
                else if((currState != 4) || (currState == 4 && apm.isNotifyEmptyPush())){
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Appends one audit row per push with the request JSON, the response text, the measured
     * duration in milliseconds and the API's response and error codes. SYNC_TIME is the insert
     * time, not the window; errors are printed and ignored, so a failed insert never stops the
     * cycle.
     */
    public void updateLamaDataPushTable(long id, String type, String request_JSON,String response_Msg, long req_time, String responseCode, String errorCode, int exchangeId){
        PreparedStatement ps = null;
        try{
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_LAMA_DATA_PUSH (ID, SYNC_TIME, TYPE, REQUEST_DATA, RESPONSE_MESSAGE, REQ_TIME,RESPONSE_CODE,ERROR_CODE, EXCHANGEID) VALUES (?, ?, ?, ? , ?, ?, ?, ? ,?)");
            ps.setLong(1, id);
            ps.setLong(2, System.currentTimeMillis());
            ps.setString(3, type);
            ps.setString(4, request_JSON);
            ps.setString(5, response_Msg);
            ps.setLong(6, req_time);
            ps.setString(7, responseCode);
            ps.setString(8, errorCode);
            ps.setInt(9,exchangeId);
            AMConnectionPool.executeUpdateStmt(ps);
        }catch(Exception e){
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * For HISTORY_THROUGHPUT the slots are those of the last synced day; any other key gets one
     * slot from startTime to endTime. An exception leaves an empty list.
     */
    public ArrayList<TimeSlots> getTimeSlots(String key, long id, long businessid, long startTime, long endTime,int exchangeId){

        ArrayList<TimeSlots> timeSlots = new ArrayList<TimeSlots>();
        try{
            if(key.equals(HISTORY_THROUGHPUT))
            {
                timeSlots = getLastDaySynchedTimeSLots(id, businessid,exchangeId);
            }
            else{
                TimeSlots obj = new TimeSlots();
                obj.setStartTime(startTime);
                obj.setEndTime(endTime);
                timeSlots.add(obj);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        return timeSlots;
    }

    /**
     * Builds the last synced day's windows: each active SpecialDay row in AM_LAMA_SKIP_POLL_INFO
     * for that month, day and exchange becomes one slot; if none match, one slot from that date's
     * cached business hours is used.
     */
    public ArrayList<TimeSlots> getLastDaySynchedTimeSLots(long id,long businessid,int exchangeId){
        boolean specialDay = false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Date lastDay =new  Date();
        Calendar cal = Calendar.getInstance();
        int startHour = 0;
        int endHour =0;
        int startMinute = 0;
        int endMinute = 0;
        ArrayList<TimeSlots> slots = new ArrayList<TimeSlots>();
        TimeSlots obj = new TimeSlots();

        try{
            lastDay = new Date(ApmLamaIntegrationDAO.getLastSyncTime(id));			   
            cal.setTime(lastDay);
            // Calendar months are zero-based, so month is shifted to 1-12 for the query and
            // shifted back when building times.
            int month = cal.get(Calendar.MONTH)+1;
            int day = cal.get(Calendar.DAY_OF_MONTH);	      
            // The match is on month and day only, so a special-day row applies in every year.
            ps = AMConnectionPool.getPreparedStatement("select type, STARTHOUR,STARTMINUTE,  ENDHOUR, ENDMINUTE from AM_LAMA_SKIP_POLL_INFO where month = ? and DATE = ? and status = 'active' and TYPE = 'SpecialDay' and EXCHANGEID = ?");
            ps.setInt(1, month);
            ps.setInt(2, day);
            ps.setInt(3,exchangeId);
            rs = AMConnectionPool.executeQuery(ps);

            while(rs.next()){
                specialDay = true;
                startHour = rs.getInt("STARTHOUR");
                startMinute = rs.getInt("STARTMINUTE"); 
                endHour = rs.getInt("ENDHOUR");
                endMinute = rs.getInt("ENDMINUTE"); 
                obj = new TimeSlots();
                // Slot bounds use the year of the last sync date; a row 9:15 to 11:00 yields one
                // slot on that date from 9:15 to 11:00.
                obj.setStartTime(getMillisecforTime(cal.get(Calendar.YEAR),month-1,day,startHour,startMinute));
                obj.setEndTime(getMillisecforTime(cal.get(Calendar.YEAR),month-1,day,endHour,endMinute));
                slots.add(obj);
            }

            if(!specialDay){
                // Business hours come back as strings; a missing or non-numeric entry throws to
                // the catch, returning the slots built so far, here none.
                HashMap<String, String> timedetails = AMCacheHandler.getBusinessHourDetails(businessid, lastDay);
                startHour = Integer.parseInt(timedetails.get("startHour"));
                endHour =Integer.parseInt(timedetails.get("endHour"));
                startMinute =  Integer.parseInt(timedetails.get("startMinute"));
                endMinute =  Integer.parseInt(timedetails.get("endMinute"));
                obj.setStartTime(getMillisecforTime(cal.get(Calendar.YEAR),month-1,day,startHour,startMinute));
                obj.setEndTime(getMillisecforTime(cal.get(Calendar.YEAR),month-1,day,endHour,endMinute));
                slots.add(obj);
            }
        }catch(Exception e){
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return slots;
    }

    /**
     * True when the date has an active SpecialDay row for the exchange, or when
     * checkforBussinessHour accepts it; false otherwise and on any error.
     */
    public static boolean checkIfBusinessDay(Date lastDay, long businessId, int exchangeId){

        PreparedStatement ps = null;
        ResultSet rs = null;
        Calendar cal = Calendar.getInstance();

        try{
            cal.setTime(lastDay);
            int month = cal.get(Calendar.MONTH)+1;
            int day = cal.get(Calendar.DAY_OF_MONTH);	      
            ps = AMConnectionPool.getPreparedStatement("select type, STARTHOUR,STARTMINUTE,  ENDHOUR, ENDMINUTE from AM_LAMA_SKIP_POLL_INFO where month = ? and DATE = ? and status = 'active' and TYPE = 'SpecialDay' and EXCHANGEID = ?");
            ps.setInt(1, month);
            ps.setInt(2, day);
            ps.setInt(3,exchangeId);
            rs = AMConnectionPool.executeQuery(ps);

            if(rs.next()){ 
                return true;
            }

            if(LamaIntegrationSchedulerThread.checkforBussinessHour(businessId, 0L,true,cal.getTime())){
                return true;
            }

        }catch(Exception e){
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return false;
    }

    /**
     * Walks back one day at a time from now until it has counted noOfdays + 1 business days,
     * because the loop runs while the counter is still non-negative, or until the day limit is
     * reached.
     */
    public static long getPastWorkingDay(int noOfdays, long businessId, int exchangeID){

        // 86,400,000 fits in an int; later products with APMINSIGHT_CLEANUP_INTERVAL are computed
        // in long because millisInDay is a long.
        long millisInDay = 1000*60*60*24;
        Date date = new Date();
        int noOfdaysCount = noOfdays;
        for(int check = 0; noOfdaysCount >= 0 && check <= 10;check++){ // at most 11 past days are checked
            date = new Date(date.getTime()- millisInDay);
            if(checkIfBusinessDay(date,businessId,exchangeID)){
                noOfdaysCount--;
            }
        }

        // The result is at least APMINSIGHT_CLEANUP_INTERVAL days old: with noOfdays 2 and every
        // day a business day, the walk stops 3 days back, and since 3 < 5 the method returns now
        // minus 5 days.
        long diffInMillies = Math.abs(new Date().getTime() - date.getTime());
        long diffInDays = TimeUnit.DAYS.convert(diffInMillies, TimeUnit.MILLISECONDS);
        if(diffInDays < APMINSIGHT_CLEANUP_INTERVAL){
            return new Date().getTime() - (APMINSIGHT_CLEANUP_INTERVAL*millisInDay);
        }

        AMLog.logLama(" LamaIntegration :: getPastWorkingDay :: timestamp "+date.getTime());
        return date.getTime();
    }

    /**
     * Builds a time in the current year, month zero-based. The five-field Calendar.set leaves
     * seconds and milliseconds at the current moment's values, so the result is not aligned to the
     * minute.
     */
    public long getMillisecforTime(int month, int day, int hour,int minute){
        Calendar calendar = Calendar.getInstance();  
        int year = calendar.get(Calendar.YEAR);
        calendar.set(year, month, day,hour,minute);
        return calendar.getTimeInMillis();

    }

    /**
     * Same as the public overload but with an explicit year, as getLastDaySynchedTimeSLots needs
     * for the last sync date.
     */
    private long getMillisecforTime(int year, int month, int day, int hour, int minute){
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }
    
    /**
     * Aggregates application metrics for one key and appends them to metricData. Resource IDs are
     * mapped to APM application IDs only to find the apdex raw tables; the query itself filters on
     * the resource IDs.
     */
    public void getResultsOfApplnMetrics(APMLamaIntegrationModel apm, String key, Vector<String> resIdList, long startTime, long toTime,int exchangeId){

        try {
            List<Long> applnIdList = new ArrayList<>();
            for(String resId:resIdList){
                // Resources with no apm_instances row map to 0 and are left out of table
                // discovery, but still appear in the resource filter below.
                long appId =  getAppIdforResId(resId);
                if(appId != 0){
                    applnIdList.add(appId);  
                }
            }
            List<String> tableList = new ArrayList<>();
            ArrayList<TimeSlots> slots = getTimeSlots(key, apm.getId(), apm.getBusinessId(), startTime, toTime, exchangeId);
            long tableStart = startTime;
            long tableEnd = toTime;
            // Tables are chosen for the envelope of all slots; slots 9:15-11:00 and 14:00-15:30
            // give 9:15 to 15:30, and the gap is removed later by the collection-time condition.
            if(!slots.isEmpty()){
                tableStart = Long.MAX_VALUE;
                tableEnd = Long.MIN_VALUE;
                for(TimeSlots slot : slots){
                    tableStart = Math.min(tableStart, slot.getStartTime());
                    tableEnd = Math.max(tableEnd, slot.getEndTime());
                }
            }
            for(Long ids: applnIdList){
                // On the admin server the cache entry keyed AVAILABLE_PARTITION_MAP for each
                // application is removed before its tables are looked up.
                if(EnterpriseUtil.isAdminServer) {
                    String cacheKey = APMInsightCacheAPI.getCacheKeyWithId("AVAILABLE_PARTITION_MAP", ids);
                    APMInsightCacheAPI.removeFromCache(cacheKey);
                }
                String[] tablenameList = DefaultPartitionHandler.getTables(APMDataTableType.INS_APDEX_DATA, DataType.RAW, ids, tableStart, tableEnd);
                // Each table is queried once even when several applications return it.
                for(String tableName : tablenameList){
                    if(!(tableList.contains(tableName))){
                        tableList.add(tableName);
                    }
                }
            }

            List<Long> insIdList = new ArrayList<>();
            for(String element:resIdList){
                insIdList.add(Long.parseLong(element));
            }

            // startTime and toTime are passed again because getAppInMetricData recomputes the same
            // slots for the time filter and the polled minutes.
            HashMap<String, Double> data = getAppInMetricData(apm,tableList, startTime, toTime, key,insIdList,exchangeId);
            setDataIntoPojo(key, data);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the APM application ID for a resource, or 0 when no row exists or the ID cannot be
     * parsed or queried.
     */
    private static long getAppIdforResId(String resid) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            String query = "select applicationid from apm_instances where resourceid = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1,Long.parseLong(resid));
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()){
                return rs.getLong("applicationid");
            }
            else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
    
    /**
     * Produces an SQL fragment of the form AND ((collectiontime>start AND collectiontime<=end) ||
     * (...)), one bracket per slot, start exclusive and end inclusive; no slots give an empty
     * string and so no time filter. The bounds are numbers placed directly into the text.
     */
    public String getCollectionTimeCondition(ArrayList<TimeSlots> slots){
        StringBuilder condition = new StringBuilder();
        if(slots.size() > 0)
        {
            condition.append(" AND (");
            for(int i=0; i<slots.size(); i++ ){
                condition.append("( collectiontime>"+slots.get(i).getStartTime() + " AND collectiontime<=" + slots.get(i).getEndTime() + ") ");
                if((i+1) != slots.size()){
                    condition.append(" || ");
                }
            }
            condition.append(")");
        }
        return condition.toString();
    }
    
    /**
     * Sums slot lengths in whole minutes; 9:15-11:00 and 14:00-15:30 give 105 + 90 = 195. The
     * floor of 1 keeps getMetriData from dividing by zero when there are no slots or all are
     * shorter than a minute.
     */
    public int  getPolledMinutes(ArrayList<TimeSlots> slots){
        int min =0;
        for(int i=0; i<slots.size(); i++ ){
            min += getTimeIntervalInMinutes(slots.get(i).getStartTime(), slots.get(i).getEndTime());
        }
        return min > 0 ? min: 1;
    }
    
    /**
     * Truncating division: 90 seconds gives 1 minute.
     */
    public int  getTimeIntervalInMinutes( long startTime, long endTime ){
        return (int)((endTime-startTime)/(60*1000L));
    }

    /**
     * Runs one aggregate query per table, each returning one row per resource with summed response
     * time and count, min and max response times, and (count + errorcount) / 60 as
     * THROUGHPUTPERSEC. Rows from all tables are collected side by side in the lists and handed to
     * getMetriData; a resource found in two tables contributes two rows.
     */
    public HashMap<String, Double> getAppInMetricData(APMLamaIntegrationModel apm, List<String> tableList, long startTime, long toTime, String key, List<Long> inslnIdList, int exchangeId) {

        ArrayList<TimeSlots> timeSlots = getTimeSlots(key,apm.getId(), apm.getBusinessId(),startTime,toTime,exchangeId);
        int polledMin = getPolledMinutes(timeSlots);
        ArrayList<Double> resTime = new ArrayList<Double>();
        ArrayList<Double> avgResTime = new ArrayList<Double>();
        ArrayList<Integer> count = new ArrayList<Integer>();
        ArrayList<Double> throughput = new ArrayList<Double>();
        ArrayList<Double> minResTime = new ArrayList<Double>();
        ArrayList<Double> maxResTime = new ArrayList<Double>();
        boolean dataPresent = false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            for(int i = 0; i < tableList.size(); i++) {
                StringBuilder  query = new StringBuilder();
                // The CASE guards a zero SUMCOUNT, giving an average of 0 instead of a division
                // error.
                query.append("SELECT CASE WHEN SUMCOUNT = 0 THEN 0 ELSE ROUND((CAST(SUMREPONSE AS DECIMAL) / SUMCOUNT), 2) END AS AVGRESPONSE, " + 
                                "    ROUND((CAST(THROUGHPUTTOTAL AS DECIMAL) / 60), 2)  as THROUGHPUTPERSEC , MAXRESPONSETIME, MINRESPONSETIME, SUMREPONSE, SUMCOUNT " + 
                                "FROM (" + 
                                "SELECT resourceid, MIN(minresponsetime) as MINRESPONSETIME,  MAX(maxresponsetime)  as MAXRESPONSETIME, SUM(responsetime) AS SUMREPONSE, " + 
                                "SUM(count) AS SUMCOUNT,SUM(count + errorcount) AS THROUGHPUTTOTAL " +
                                "FROM " + tableList.get(i) +  " WHERE RESOURCEID IN " + DBUtil.getInConditonQueryfromListLong(inslnIdList)  +
                                getCollectionTimeCondition(timeSlots) +  
                                "GROUP BY " + 
                                "resourceid " + 
                                ") AS subtable");
                AMLog.logLama(" getAppInMetricData "+ query );

                ps = AMConnectionPool.getPreparedStatement(query.toString());
                rs = AMConnectionPool.executeQuery(ps);
                while(rs.next()) {
                    dataPresent =  true;
                    avgResTime.add(rs.getDouble("AVGRESPONSE"));
                    resTime.add(rs.getDouble("SUMREPONSE"));
                    count.add(rs.getInt("SUMCOUNT"));
                    minResTime.add(rs.getDouble("MINRESPONSETIME"));
                    maxResTime.add(rs.getDouble("MAXRESPONSETIME"));
                    throughput.add(rs.getDouble("THROUGHPUTPERSEC"));
                }
                // Closing and nulling inside the loop releases each table's statement before the
                // next opens and keeps the finally block from closing it again.
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                rs = null;
                ps = null;
            }
        }catch (Exception e) {
            // On failure the rows gathered so far are still reduced, so a bad table drops only
            // itself and the tables after it.
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return getMetriData(resTime,throughput, avgResTime, count, minResTime, maxResTime, polledMin, dataPresent, key);
    }

    /**
     * Reduces the per-row lists to eight rounded numbers. Rows with SUMREPONSE 3000 and 1000,
     * SUMCOUNT 20 and 10, THROUGHPUTPERSEC 12.0 and 6.0 and AVGRESPONSE 150 and 100, with
     * polledMin 5, give throughput 18 / 5 = 3.6, throughputMax 12, throughputMin 6, medianCount 9,
     * avgResp 4000 / 30 = 133.33 and medianResponse 125.
     */
    public HashMap<String, Double> getMetriData(ArrayList<Double> restime, ArrayList<Double> throughputList ,ArrayList<Double> avgReponsetime, ArrayList<Integer> count, ArrayList<Double> minResponsetime, ArrayList<Double> maxResponsetime, int polledMin, boolean dataPresent, String key){
        HashMap<String,Double> metricData = new HashMap<>();
        double medianResponse = 0.0;
        double medianCount = 0.0;
        double throughputMax = 0.0;
        double throughputMin = 0.0;
        double minRes = 0.0;
        double maxRes = 0.0;
        double throughput = 0.0;
        double avgResp =0.0;

        try {
            // Without data every value stays 0.0 and the map still holds all eight keys, so
            // setDataIntoPojo sends zeros.
            if(dataPresent)
            {
                double totalThroughput = throughputList.stream().mapToDouble(Double::doubleValue).sum();
                int totalcount = count.stream().mapToInt(Integer::intValue).sum();
                double totalRes = restime.stream().mapToDouble(Double::doubleValue).sum();
                medianResponse = findMedian(avgReponsetime);
                medianCount = findMedian(throughputList);
                throughputMax = Collections.max(throughputList);
                throughputMin = Collections.min(throughputList);
                minRes = Collections.min(minResponsetime);
                maxRes = Collections.max(maxResponsetime);
                throughput = totalThroughput/polledMin;
                // The divisor falls back to 1 when the counts sum to zero.
                avgResp = totalRes/(totalcount > 0 ? totalcount : 1);
  
                // Only live-window rows count as available data; historical rows never lift the
                // application out of code 4.
                if(!(key.equals(HISTORICAL_LATENCY) || key.equals(HISTORY_THROUGHPUT))){
                    dataAvailableForAppln++;
                }
            }
            /* Round to two decimals; response times are capped at 99999 */
            DecimalFormat df = new DecimalFormat("#.##");
            // Throughput values are rounded but not capped.
            metricData.put("throughput", Double.parseDouble(df.format(throughput)));
            metricData.put("throughputMax", Double.parseDouble(df.format(throughputMax)));
            metricData.put("throughputMin", Double.parseDouble(df.format(throughputMin)));
            metricData.put("medianCount", Double.parseDouble(df.format(medianCount)));
            metricData.put("avgResp", avgResp > 99999.00 ? 99999.00 : Double.parseDouble(df.format(avgResp)));
            metricData.put("minRes", minRes > 99999.00 ? 99999.0 :Double.parseDouble(df.format(minRes)));
            metricData.put("maxRes", maxRes > 99999.00 ? 99999.0: Double.parseDouble(df.format(maxRes)));
            metricData.put("medianResponse", medianResponse > 99999.00 ? 99999.0: Double.parseDouble(df.format(medianResponse)));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return metricData;
    }

    /**
     * Sorts a copy, leaving the caller's list order untouched; [3, 1, 2, 4] sorts to 1, 2, 3, 4
     * and gives (2 + 3) / 2 = 2.5, [5, 1, 3] gives 3, and an empty list gives 0.0.
     */
    public static double findMedian(List<Double> data){
        Double[] dataArray = data.toArray(new Double[0]);
        Arrays.sort(dataArray);
        int n = dataArray.length;
        if (n > 0) {
           if (n % 2 == 1) {
               return dataArray[n / 2];
           } else {
               int middleIdx = n / 2;
               return (dataArray[middleIdx - 1] + dataArray[middleIdx]) / 2.0;
           }
        } else {
           return 0.0;
        }    
    }
   
    /**
     * Sums the error counts of every transaction whose name is in txnNameList and appends the
     * total under key. Names are looked up in apm_webtransactions, and fetchDataForTxn collects
     * the raw error counts application by application.
     */
    public void getResultsOfWebTransaction(List<String> txnNameList, String key, long startTime, long endTime, String type) {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            String applnIdQuery = "select * from apm_webtransactions  where TransactionName in "+DBUtil.getInConditonQueryfromList(txnNameList);
            AMLog.logLama(" getResultsOfWebTransaction "+ applnIdQuery );
            ps= AMConnectionPool.getPreparedStatement(applnIdQuery);
            rs =ps.executeQuery();

            HashMap<Long,List<Long>> applnIdMap = new HashMap<Long,List<Long>>();
            while(rs.next()){
                long applnId = rs.getLong("APPLICATIONID");
                long txnId = rs.getLong("TRANSACTIONID");
                // Groups transaction IDs by application so each application's tables are queried
                // once with all its IDs.
                if(applnIdMap.get(applnId) == null){
                    List<Long> txnIdList = new ArrayList<>();
                    txnIdList.add(txnId);
                    applnIdMap.put(applnId,txnIdList);
                } else{
                    applnIdMap.get(applnId).add(txnId);
                }
            }
            List<Long> errorCountList = new ArrayList<>();
            if(!applnIdMap.isEmpty()){
                for(Map.Entry<Long,List<Long>> entry: applnIdMap.entrySet()) {
                    Long applnId = entry.getKey();
                    List<Long> txnIds = entry.getValue();
                    fetchDataForTxn(applnId, txnIds, errorCountList,startTime,endTime);
                }
            }
            // calculate runs even when no transaction matched, adding the key with value 0; an
            // exception before this line adds no entry for the key.
            calculate(errorCountList, key, type);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Reads every raw errorCount row in the window for the given transactions from all partition
     * tables of one application, joined with UNION ALL, and appends each value to errorCountList.
     */
    private void fetchDataForTxn(long applnId, List<Long> txnIds, List<Long> errorCountList,long startTime, long endTime) {

        PreparedStatement ps = null;
        ResultSet res = null;
        try {
            String[] listOfTxnTables= DefaultPartitionHandler.getTables(APMDataTableType.WT_APDEX_DATA, DataType.RAW,applnId,startTime,endTime);
            // The first table is read unconditionally; when getTables returns none the index
            // fails, the catch logs it, and nothing is added for this application.
            StringBuilder query= new StringBuilder("select errorCount " +
                                                   " from (select errorCount from " +listOfTxnTables[0]+ 
                                                   " where collectiontime >= ? AND collectiontime <= ? AND TRANSACTIONID IN "+DBUtil.getInConditonQueryfromListLong(txnIds));
            if(listOfTxnTables.length > 1){
                for(int i=1; i<listOfTxnTables.length; i++){
                    query.append(" union all select errorCount from " + listOfTxnTables[i] + " where collectiontime >= ? AND collectiontime <= ? AND TRANSACTIONID IN "+DBUtil.getInConditonQueryfromListLong(txnIds));
                }
            }
            query.append(") AS subquery ");
            AMLog.logLama(" fetchDataForTxn "+ query );
            ps= AMConnectionPool.getPreparedStatement(query.toString());
            // Each table contributes two placeholders, start then end, so binding walks pairs:
            // with three tables the indices are 1-2, 3-4 and 5-6, matching the order the query was
            // built.
            if(listOfTxnTables.length > 0){
                int j=0;
                for(int i=0; i<listOfTxnTables.length; i++){
                     j++;
                     ps.setLong(j, startTime);
                     j++;
                     ps.setLong(j, endTime);
                }
            }
            res = AMConnectionPool.executeQuery(ps);
            while(res.next()){
                long errorCount = res.getLong("ERRORCOUNT");   
                errorCountList.add(errorCount);
                // Every error row, including those with 0 errors, counts as available application
                // data.
                dataAvailableForAppln++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(res, ps);
        }
    }

    /**
     * Turns the getMetriData map into two metricData entries: the four throughput statistics as
     * one Value, and the four response-time statistics, each multiplied by 1000 and truncated to
     * int, as another; avgResp 133.33 becomes 133330.
     */
    private void setDataIntoPojo(String key, HashMap<String, Double> res){
       try{
            HashMap<String,Object> pojo = new HashMap<String,Object>();
            HashMap<String,Object> pojo1 = new HashMap<String,Object>();
            Value val = new Value();
            val.setAvg(res.get("throughput"));
            val.setMin(res.get("throughputMin"));
            val.setMax(res.get("throughputMax"));
            val.setMed(res.get("medianCount"));

            Value valRes = new Value();
            valRes.setAvg((int)(res.get("avgResp")*1000));
            valRes.setMin((int)(res.get("minRes")*1000));
            valRes.setMax((int)(res.get("maxRes")*1000));
            valRes.setMed((int)(res.get("medianResponse")*1000));

            // THROUGHPUT is paired with LATENCY and HISTORY_THROUGHPUT with HISTORICAL_LATENCY;
            // any other key adds nothing. A missing map entry unboxes null, throws and is caught,
            // also adding nothing.
            if(key.equals(THROUGHPUT)){
                pojo.put("key", THROUGHPUT);
                pojo.put("value", val);
                metricData.add(pojo);

                pojo1.put("key", LATENCY);
                pojo1.put("value", valRes);
                metricData.add(pojo1);

            }else if(key.equals(HISTORY_THROUGHPUT)){

                pojo.put("key",HISTORY_THROUGHPUT);
                pojo.put("value", val);
                metricData.add(pojo);

                pojo1.put("key", HISTORICAL_LATENCY);
                pojo1.put("value", valRes);
                metricData.add(pojo1);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds the summed error counts as one metricDataForTxn entry, only for the APPLICATION type;
     * the double sum is truncated to int, so [2, 0, 5] gives 7 and an empty list gives 0.
     */
    private void calculate (List<Long> errorCount, String key,String type){
        double sum = 0;
        HashMap<String, Object> pojo = new HashMap<String, Object>();
        int count = errorCount.size();
        for (long number : errorCount) {
            sum+=number;
        }
        if(type.equals(APPLICATION)){
            pojo.put("key", key );
            pojo.put("value", (int)sum );
            metricDataForTxn.add(pojo);
        }

    }
    
    /**
     * Sends only when mail is enabled, with the global address as sender and the integration's
     * configured recipients.
     */
    public void sendEmailforLAMAIntegration(String reason, String subjectI18N, boolean notify,int status) {
        if(apm.isMailEnabled()) {
            String mailId = DBUtil.getGlobalConfigValue("GlobalEMailAddress");
            String toMailId = apm.getMailTo();
            sendEmailforLAMAIntegration(reason, subjectI18N,notify, mailId ,toMailId,status);
        }
    }

    /**
     * Sends the in-app notice first when requested, so it goes out even when no global mail
     * address is configured and the method returns ERROR. Otherwise returns the mailer's result,
     * or the exception message on failure.
     */
    public String sendEmailforLAMAIntegration(String reason, String subjectI18N,boolean nofify, String fromMailId, String toMailId,int status) {
        String subject = "";
        String htmlTpl = null;
        try {
            String email = DBUtil.getGlobalConfigValue("GlobalEMailAddress");
            boolean mailConfigured = !((email == null) || (email.equals("")));
            HashMap<String, String> urlProps = Constants.getAPMUrlProps();

            if(nofify){
                sendInAppNotificationForLama(reason,status);
            }
            if (!mailConfigured) {
                return "ERROR";
            }

            // The template is filled by successive placeholder replacements, each working on the
            // previous result, ending with the reason text in ~rootcause~.
            htmlTpl = FormatUtil.getContentsAsString("./conf/fatalerrmail.html");
            String topheading = FormatUtil.findReplace(htmlTpl, "~topheading~", FormatUtil.getString("am.webclient.managermail.fatalerrormail.topheading.text",new String[] { OEMUtil.getOEMString("product.name") }));
            String rcHead = FormatUtil.findReplace(topheading, "~msg~", FormatUtil.getString("am.webclient.messages"));
            String addInfoHead = FormatUtil.findReplace(rcHead, "~addinfo~",FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
            String reportHead = FormatUtil.findReplace(addInfoHead, "~reportby~",FormatUtil.getString("am.webclient.managermail.reportby.text"));
            String productname = FormatUtil.findReplace(reportHead, "~product name~", OEMUtil.getOEMString("product.name"));
            String protocolFilled = FormatUtil.findReplace(productname, "~protocol~", (String) urlProps.get("protocol"));
            String hostFilled = FormatUtil.findReplace(protocolFilled, "~host~", (String) urlProps.get("hostName"));
            String portFilled = FormatUtil.findReplace(hostFilled, "~port~", (String) urlProps.get("portNumber"));
            String myTablehead = FormatUtil.findReplace(portFilled, "~mytable~", " ");
            String userinfoStr = null;
            // Rebranded installations use the rebranded product name in both the subject and the
            // default message.
            if ((OEMUtil.getOEMString("isRebranded") != null) && (OEMUtil.getOEMString("isRebranded").equals("true"))) {
                subject = FormatUtil.getString(subjectI18N, new String[] { OEMUtil.getOEMString("rebrand.product.name") });
                userinfoStr = FormatUtil.getString("am.webclient.mail.default.message.text", new String[] { OEMUtil.getOEMString("rebrand.product.name") });
            } else {
                subject = FormatUtil.getString(subjectI18N, new String[] { FormatUtil.getString("product.name") });
                userinfoStr = FormatUtil.getString("am.webclient.mail.default.message.text", new String[] { FormatUtil.getString("product.name") });
            }
            String userinforpl = FormatUtil.findReplace(myTablehead, "~userinfo~", userinfoStr);
            String rootcausefilled = FormatUtil.findReplace(userinforpl, "~rootcause~", reason);
            htmlTpl = rootcausefilled;

            SmtpEMailer mailer = null;
            mailer = new SmtpEMailer(fromMailId, toMailId, "", subject);
            return mailer.sendMessage("", null, true, htmlTpl, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    /**
     * Maps a push code to the title word and image: 0 reads stopped, 1 failed, anything else
     * successful; the image is warning for 4, green for 5 and critical for every other code,
     * including 0 and Integer.MAX_VALUE. The notice goes to the ADMIN and ENTERPRISEADMIN roles.
     */
    public void sendInAppNotificationForLama(String content,int status){

        try{
            String notifMessage = "successful";
            switch(status){

                case 0:
                notifMessage= "stopped";
                break;

                case 1:
                notifMessage= "failed";
                break;

                default:
                notifMessage= "successful";
                break;
            }

            InAppNotificationCode notificationCode = null;
            List<String> userRoles = new ArrayList<>();

            String title = FormatUtil.getString("am.webclient.lama.in.app.notification.title",new String[]{notifMessage});
            String imagePath = "/images/console_cricitical.gif";
            switch(status){

                case 1: 
                imagePath = "/images/console_cricitical.gif";
                break;

                case 4:
                imagePath = "/images/console_warning.gif";
                break;

                case 5:
                imagePath = "/images/anamoly-green.gif";
                break;

                default:
                imagePath = "/images/console_cricitical.gif";
                break;
            }

            userRoles.add(UserCreationUtil.ROLES.ADMIN.name());
            userRoles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());
            notificationCode = InAppNotificationCode.LAMA_INTEGRATION_ERROR_NOTIFICATION;
            InAppNotificationDetails monitorLimitNotification = new InAppNotificationDetails();
            monitorLimitNotification.setTitle(title);
            monitorLimitNotification.setContent(content);
            monitorLimitNotification.setImagePath(imagePath);
            InAppNotificationService.notifyAPM(notificationCode, InAppNotificationUtil.InAppNotificationTemplate.INTEGRATION, InAppNotificationUtil.InAppNotificationCategory.INTEGRATION, monitorLimitNotification, userRoles, 0L);

        } catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Writes the three push codes left by the latest sendDataToLama into AM_LAMA_DETAILS, where
     * getStatusfromDB reads them as the baseline when the cache is empty.
     */
    public void updateLAMAStatus(long id){
        PreparedStatement ps = null;
        try {
            String query = "update AM_LAMA_DETAILS set APPSTATUS =?, DBSTATUS=?, SERVERSTATUS =? where id = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, pushstatusAppln);
            ps.setInt(2, pushstatusDB);
            ps.setInt(3, pushstatusServer);
            ps.setLong(4, id);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

}
