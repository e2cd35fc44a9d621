/*
 * Serves the APM Insight server side with shared helpers that share no object state beyond a few
 * static fields. Default metric selections live in a lazily filled static Properties.
 * processMetrics and loadMetricsInSession merge request values, the saved file and those defaults
 * into the session. A version counter bumped on admin changes lets setSessionValues reload stale
 * sessions. Other helpers build UNION queries over partitioned raw tables, assemble monitor
 * details as JSON, build positional parameter arrays for APMInsightQueryConstructor, and turn
 * result rows into time-keyed maps.
 */
package com.calvodex.apminsight.apm.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.comm.CommDBUtil;
import com.adventnet.appmanager.util.APMInsightCommonUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.ArrayUtils;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.applogs.ApplogsQueryAPI;
import com.calvodex.apminsight.framework.datamgmt.DataTableType;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.mo.APMDataTableType;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.apminsight.server.APMInsightConstants;
import com.calvodex.apminsight.server.I18NHandlerApi;
import com.calvodex.apminsight.server.RequestInfo;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.dao.ResourceType;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.db.APMInsightQueryConstructor;
import com.calvodex.apminsight.server.db.DefaultPartitionHandler;
import com.calvodex.apminsight.server.db.PartitionContext;
import com.calvodex.apminsight.server.schema.RawTableSchema;
import com.calvodex.apminsight.server.util.InsightUtilApi;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class APMInsightServerUtil {

    /**
     * Default metric selection, keyed by metric name with the string "true" or "false". It is
     * filled on first read by getApmInsightMetrics and handed out as the same shared instance. A
     * caller that changes it changes what every later caller sees.
     */
    private static Properties apmInsightMetrics = new Properties();
    /**
     * Set by processMetrics together with the version bump; setSessionValues only compares
     * versions while this is true.
     */
    private static boolean apminsight_metrics_updated = false;
    /**
     * Incremented only when an admin on a managed server saves metrics. loadMetricsInSession
     * copies it into the session as "selectedMetricsVersion" so setSessionValues can spot a
     * session loaded before the change.
     */
    private static long apminsight_metrics_version = 0;
    /**
     * Maps an agent type to a file path relative to the product root. It stays empty until the
     * first isAgentFileExists call loads it.
     */
    private static Properties autoUpgradeSupportedAgents = new Properties();

    /**
     * Drops the cached application details and the names kept at the creation of applications
     * and instances, so that deleted monitors are read again from the database.
     */
    public static void updateAppInsCacheAfterMonDeletion() {
        APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithUserId("APPLICATION_INFO_MAP"));
        APMInsightCacheAPI.removeFromCacheWithNS("APMINSIGHT_APP_CREATION");
        APMInsightCacheAPI.removeFromCacheWithNS("APMINSIGHT_INS_CREATION");
    }

    //Function to create List of Default Metrics for APM Insight Entity
    public static void setApmInsightMetrics() {
        //apminsightMetrics Details for Application
        apmInsightMetrics.put("apminsight.txn.apdex", "true");
        // Values are kept as text, not booleans, because these same Properties are copied into the
        // session and written to the metrics file.
        apmInsightMetrics.put("apminsight.txn.count", "true");
        apmInsightMetrics.put("apminsight.txn.error", "true");
        apmInsightMetrics.put("apminsight.txn.avgrt", "true");
        apmInsightMetrics.put("apminsight.txn.minrt", "false");
        apmInsightMetrics.put("apminsight.txn.maxrt", "false");
        apmInsightMetrics.put("apminsight.txn.totrt", "false");
        apmInsightMetrics.put("apminsight.txn.avgcputime", "true");
        apmInsightMetrics.put("apminsight.txn.fatal", "true");
        apmInsightMetrics.put("apminsight.txn.avgbytesin", "true");
        apmInsightMetrics.put("apminsight.txn.minbytesin", "false");
        apmInsightMetrics.put("apminsight.txn.maxbytesin", "false");
        apmInsightMetrics.put("apminsight.txn.totbytesin", "false");
        apmInsightMetrics.put("apminsight.txn.avgbytesout", "true");
        apmInsightMetrics.put("apminsight.txn.minbytesout", "false");
        apmInsightMetrics.put("apminsight.txn.maxbytesout", "false");
        apmInsightMetrics.put("apminsight.txn.totbytesout", "false");

        //apminsightMetrics Details for Instance
        apmInsightMetrics.put("apminsight.trace.respTime", "true");
        apmInsightMetrics.put("apminsight.trace.cpuTime", "true");
        apmInsightMetrics.put("apminsight.trace.externalcalls", "true");
        apmInsightMetrics.put("apminsight.trace.exceptionCount", "true");
        apmInsightMetrics.put("apminsight.trace.sqlTime", "true");
        apmInsightMetrics.put("apminsight.trace.traceAvgrt", "true");
        apmInsightMetrics.put("apminsight.trace.bytesIn", "false");
        apmInsightMetrics.put("apminsight.trace.bytesout", "false");
        apmInsightMetrics.put("apminsight.trace.memoryUsed", "false");
        apmInsightMetrics.put("apminsight.trace.dtcalls", "true");
        apmInsightMetrics.put("apminsight.trace.methodcalls", "false");
        apmInsightMetrics.put("apminsight.trace.instanceName", "true");
    }

    /**
     * Fills the defaults only while the map is empty, so repeated calls do not reset values. The
     * returned object is the shared map, not a copy.
     */
    public static Properties getApmInsightMetrics() {
        if (apmInsightMetrics.isEmpty()) {
            setApmInsightMetrics();
        }
        return apmInsightMetrics;
    }

    /**
     * Read by setSessionValues to decide whether a session's stored version must be compared with
     * the current one.
     */
    public static boolean getAPMInsightMetricsUpdatedStatus() {
        return apminsight_metrics_updated;
    }

    /*
     * Sets the flag indicating whether the metrics have been updated or not
     * @param - boolean to which the property has to be updated
     */
    public static void setAPMInsightMetricsUpdatedStatus(boolean apminsightmetrics_updated) {
        apminsight_metrics_updated = apminsightmetrics_updated;
    }

    /**
     * Generate inner query to find APMInsight data from database
     *
     * @param columnDetails
     * @param resourceId
     * @return Column Details of Query
     */
    public static String getAPMInsightQuery(String columnDetails, int resourceId, String dataTableName,long startTime,long endTime) {
        // Wraps the single id in a one-element list so both overloads share the partition lookup
        // below.
        ArrayList<String> resIdList = new ArrayList<String>();
        resIdList.add(String.valueOf(resourceId));
        return getAPMInsightQuery(columnDetails, resIdList, dataTableName,startTime,endTime);
    }

    /**
     * Resolves each instance id to its application, collects that application's partitioned raw
     * tables for the period and joins them with UNION. Any failure while resolving ids or tables
     * returns "" rather than a partial query.
     */
    public static String getAPMInsightQuery(String columnDetails, ArrayList<String> resourceidsList, String dataTableName,long startTime,long endTime) {
     ArrayList<String> dbTables = new ArrayList<String>();
     try{
    	 // Only both bounds at zero select the default window, today from local midnight to now; a
    	 // single zero bound is used as given.
    	 if(startTime==0&&endTime==0){
        Properties prop = getStartTimeAndEndTime();
        startTime = Long.parseLong(prop.get("STARTTIME").toString());
        endTime = Long.parseLong(prop.get("ENDTIME").toString());
    	 }
       // The table name only chooses the table type: "apm_ins_apdex_raw" in any case gives
       // instance apdex data, any other name gives JVM metric data. The actual table names come
       // from the partition handler.
       APMDataTableType dtType =dataTableName.equalsIgnoreCase("apm_ins_apdex_raw")?APMDataTableType.INS_APDEX_DATA : APMDataTableType.JVM_METRIC_DATA;
       if(resourceidsList.size()>0){
           long applicationid =-1;
           // Tables are fetched only when the application id differs from the previous id's. For
           // ids [11, 12, 21] in applications [1, 1, 2], tables are fetched for 1 and then 2. A
           // repeat that is not adjacent, such as [1, 2, 1] by application, adds application 1's
           // tables a second time.
           for(String resourceid : resourceidsList) {
        	   long tempAppId = APMInsightDBUtil.getAppIdForInsId(Long.parseLong(resourceid));
               if(applicationid != tempAppId){
                   applicationid = tempAppId;
                   dbTables.addAll(Arrays.asList(DefaultPartitionHandler.getTables(dtType, DataType.RAW, applicationid, startTime, endTime)));
               }   
           }
       }
     }catch (Exception e) {
        AMLog.debug("[APMInsightServerUtil] [getAPMInsightQuery] Exception in fetching application id for instance id "+e.getMessage());
        return "";
    }  			
    // With no ids or no tables the list is empty and the result is "".
    return constructQueryforAPMInsight(columnDetails,dbTables);
     }
    
    /**
     * Builds "SELECT cols FROM t1 UNION SELECT cols FROM t2 ..." from the listed tables that exist
     * in the database. For tables A and B where B does not exist, the result is "SELECT cols FROM
     * A". If none exist, it is "". UNION also removes duplicate rows across tables, and
     * columnDetails is inserted verbatim.
     */
    public static String constructQueryforAPMInsight(String columnDetails, List<String> tableList) {
        try{
        	String tableName;
            Iterator it = tableList.iterator();
            StringBuilder queryList = new StringBuilder();
            while(it.hasNext()){
            	tableName=(String)it.next();
            	// Skipping happens before the separator is added, so a missing table never leaves
            	// a leading or doubled UNION.
            	if(!DBUtil.isTableExists(tableName)){
            		continue;
            	}
                if (queryList.length()>0) {
                    queryList.append(" UNION ");
                }
                queryList.append("SELECT "+ columnDetails +" FROM "+tableName);
            }
            AMLog.debug("[APMInsightServerUtil] [constructQueryforAPMInsight] APMInsightquery"+queryList.toString());
            return queryList.toString();
        }catch (Exception e) {
            AMLog.debug("[APMInsightServerUtil] [constructQueryforAPMInsight] Exception while Constructing Union Query for APM Insight show polled data option "+e.getMessage());
            return "";
        }	
    }

    /**
     * Returns time condition for query
     *
     * @param colTime_val
     * @return
     */
    public static String getColtimeCondition(String colTime_val,long startTime,long endTime) {
        String colTimeCondition = "";
        try {
        if(startTime==0&&endTime==0){
            Properties prop = getStartTimeAndEndTime();
            startTime = Long.parseLong(prop.get("STARTTIME").toString());
            endTime = Long.parseLong(prop.get("ENDTIME").toString());
        }
            colTimeCondition = " and "+colTime_val+" >= "+startTime+" and "+colTime_val+" <= "+endTime;
        } catch (Exception e) {
            AMLog.debug("[APMInsightServerUtil] [constructQueryforAPMInsight] Exception while construction collection time period condition "+e.getMessage()); 
        }
        return colTimeCondition;
    }

    /**
     *
     * @return - Returns Start Time and EndTime of current Day.
     */
    public static Properties getStartTimeAndEndTime(){
        // The values are stored as Long objects, which is why callers read them back through
        // toString and Long.parseLong.
        Properties timeProp = new Properties();
        long endTime = System.currentTimeMillis();
        Date currentTimeAsDate = new Date(endTime);
        Calendar cldr = Calendar.getInstance();
        cldr.setTime(currentTimeAsDate);
        // Clearing hour, minute, second and millisecond in the default time zone gives local
        // midnight. The window therefore runs from the start of today up to the moment of the
        // call.
        cldr.set(Calendar.HOUR_OF_DAY, 0);
        cldr.set(Calendar.SECOND, 0);
        cldr.set(Calendar.MILLISECOND, 0);
        cldr.set(Calendar.MINUTE,0);
        long startTime = cldr.getTime().getTime();

        timeProp.put("STARTTIME", startTime);
        timeProp.put("ENDTIME", endTime);
        return timeProp;
    }

    /**
     * This is function is used to process the request parameters containing the selected list of metrics These values will be saved in
     * file and session
     * @param request -Contains all the request parameters
     */
    public static void processMetrics(HttpServletRequest request) {
        try {
            String name;
            HttpSession session = request.getSession();
            Properties prop = new Properties();
            Properties metricsInfile = APMInsightCommonUtil.readAPMInsightMetricsFromFile();
            Properties defaultMetrics = getApmInsightMetrics();
            for (Object list : defaultMetrics.keySet()) {
                name = list.toString();
                // A parameter present with any other value adds nothing for that key, so the key
                // is missing from both the saved file and the session copy.
                if (request.getParameter(name) != null) {
                    if (request.getParameter(name).equalsIgnoreCase("true")) {
                        prop.put(name, "true");
                    } else if (request.getParameter(name).equalsIgnoreCase("false")) {
                        prop.put(name, "false");
                    }
                } else {
                    // Precedence when the request lacks the key: value in the saved file, if the
                    // file was read and holds it, else the built-in default.
                    prop.put(name, ((metricsInfile != null && metricsInfile.get(list) != null) ? metricsInfile.get(list) : defaultMetrics.get(list)));
                }
            }
            // Both "on", as sent by a checked HTML checkbox, and "true" count as enabled. Any
            // other value or an absent parameter stores "false".
            Boolean applyAll = "on".equalsIgnoreCase(request.getParameter("apminsight.apply.all.mas")) ? true :  ("true".equalsIgnoreCase(request.getParameter("apminsight.apply.all.mas")) ? true : false);
            prop.put("apminsight.apply.all.mas", applyAll.toString());
            // The boolean result of storing is not used, so the session is updated even when the
            // file write fails.
            storeMetricsInFile(prop);
            if ((request.getParameter("callfromadmin") != null) && (request.getParameter("callfromadmin").equalsIgnoreCase("admin"))) {
                if (EnterpriseUtil.isManagedServer()) {
                    // Bumping the version and raising the flag makes setSessionValues reload
                    // metrics in other sessions. This happens only for admin calls on a managed
                    // server.
                    apminsight_metrics_version++;
                    setAPMInsightMetricsUpdatedStatus(true);
                }
            }

            session.setAttribute("selectedMetrics", prop);
        } catch (Exception e) {
            AMLog.debug("[APMInsightServerUtil][processMetrics] Exception while saving metrics in session and file. " + e.getMessage());
        }
    }

    /**
     * This method will load saved metrics in session
     */
    public static void loadMetricsInSession(HttpServletRequest request) {
        try {
            HttpSession session = request.getSession();
            // The version is read before the file, so a change saved during loading leaves the
            // session marked with the older version and triggers another reload later.
            long version = apminsight_metrics_version;
            Properties prop = APMInsightCommonUtil.readAPMInsightMetricsFromFile();
            Properties defaultMetrics = getApmInsightMetrics();
            if (prop != null) {
            	AMLog.debug("File exists");
                for (Object list : defaultMetrics.keySet()) {
                    String name = list.toString();
                    if(!prop.containsKey(list)){
                    prop.put(name, defaultMetrics.get(list).toString());
                    }
                }
            } else {
                // With no file, the session holds the shared defaults object itself rather than a
                // copy.
                prop = defaultMetrics;
            }
            session.setAttribute("selectedMetrics", prop);
            session.setAttribute("selectedMetricsVersion", version);
        } catch (Exception e) {
            AMLog.debug("[APMInsightServerUtil][loadSessionMetrics] Exception while fetching values from the file " + e.getMessage());
        }
    }

    /**
     * This method is used to store metrics in a file
     */
    private static boolean storeMetricsInFile(Properties prop) {
        try {
            String path = Constants.APMINSIGHT_FILE_PATH;
            File f = new File(path);
            if (!f.exists()) {
                f.createNewFile();
            }
            FileOutputStream outStream = null;
            try {
                outStream = new FileOutputStream(f);
                prop.store(outStream, "");
            } catch (Exception exe) {
            	AMLog.debug("Exception while writing data in file "+exe.getMessage());
                return false;
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            AMLog.debug("[APMInsightServerUtil][storeMetricsInFile] Exception While Saving Metrics in File " + e.getMessage());
            return false;
        }
        return true;
    }

    /*
     * Function to convert the time stamp into formatted date 
     */
    private static String timeStampToDate(String date) {
        try {
        if (date.equals("-1") || date.equals("")) {
           return "N/A";
        }
        long l = Long.parseLong(date);
        Timestamp stamp = new Timestamp(l);
        Date dateToReturn = new Date(stamp.getTime());
        return dateToReturn.toString();
        } catch(Exception e) {
            AMLog.debug("APMInsightServerUtil :: timeStampToDate :: Unable To Convert From TimeStamp To Date :: "+e.getMessage());
            return "N/A";
        }
    }
    
    /*
     * Function to fetch monitor details at application level
     */
    public static Object fetchMonitorDetailsForApplication(int applicationId) {
        ArrayList<Object[]> agentDetials = null;
        JSONObject monitorInfo = new JSONObject();
        JSONObject toReturn = new JSONObject();
        try {
            ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfo(applicationId);
            String query =  SQLQueryAPI.getSQLString("get.agentDetails.allbyapp_id", new Object[]{applicationId});
            agentDetials = SQLQueryAPI.getAsListOfArray(query,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            Object[] queryValues = agentDetials.get(0);
            monitorInfo.put("displayName",((queryValues[0].toString() == null) ? "N/A" : queryValues[0].toString()));
            monitorInfo.put("hosts",(( String.valueOf(appInfo.getHostCount())== null) ? "N/A" : String.valueOf(appInfo.getHostCount())));
            monitorInfo.put("agentType",((queryValues[1].toString() == null) ? "N/A" : queryValues[1].toString()));
            monitorInfo.put("Instances",((String.valueOf(appInfo.getInstanceCount()) == null) ? "N/A" : String.valueOf(appInfo.getInstanceCount())));
            toReturn.put("data",monitorInfo);
        } catch (Exception e) {
            AMLog.debug("APMInsightServerUtil :: fetchMonitorDetailsForApplication :: Error while fetching monitor information for Application :: "+applicationId+" :: Exception :: "+e.getMessage());
        }
        return toReturn;
    }
    
   /*
   * Function to fetch monitor details at instance level
   */ 
  public static Object fetchMonitorDetailsForInstance(int instanceId) {
    ArrayList<Object[]> agentDetials = null;
    JSONObject monitorInfoValues = new JSONObject();
    JSONObject toReturnData = new JSONObject();
    try {
        String query =  SQLQueryAPI.getSQLString("get.agentDetails.allbyins_id", new Object[]{instanceId});
        agentDetials = SQLQueryAPI.getAsListOfArray(query,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        Object[] queryValues = agentDetials.get(0);
        monitorInfoValues.put("displayName",((queryValues[4] == null) ? "N/A" : queryValues[4].toString()));
        try {
            // Resolves the host name through DNS at request time; an unresolvable host is reported
            // as text instead of failing the whole result.
            monitorInfoValues.put("ipAddress",InetAddress.getByName(queryValues[0].toString()).getHostAddress());
        } catch (UnknownHostException e) {
            monitorInfoValues.put("ipAddress","Unable to resolve IP Address");
        }
        monitorInfoValues.put("monitorCreationTime",timeStampToDate(queryValues[5].toString()));
        monitorInfoValues.put("agentType",((queryValues[2] == null) ? "N/A" : queryValues[2].toString()));
        monitorInfoValues.put("host",((queryValues[0] == null)?"N/A":queryValues[0].toString()));
        monitorInfoValues.put("agentVersion",(queryValues[3].toString()));
        // A stored port of "0" is shown as "N/A".
        monitorInfoValues.put("port",(queryValues[1].toString().equals("0")) ? "N/A"  : queryValues[1].toString());
        monitorInfoValues.put("service_version", (queryValues[7] == null) ? "" : queryValues[7].toString());
        // The actual host name is added only for agents of type Java, case-insensitive; blank or
        // null becomes "N/A".
        if(queryValues[2] != null && queryValues[2].toString().equalsIgnoreCase("Java")){
            String actualHostName = (queryValues[6] != null && !queryValues[6].toString().isEmpty()) ? queryValues[6].toString() : "N/A";
            monitorInfoValues.put("actualHostName",actualHostName);
        }
        try{
        // The last communication time comes from the cache, not the database. A missing entry
        // makes toString or parsing throw, which is caught here and shown as "N/A".
        String cacheKey = APMInsightCacheAPI.getCacheKeyWithId("AGENT_LAST_COMMUNICATION_TIME", instanceId); 
        Object temp = APMInsightCacheAPI.getSimpleValue(cacheKey);
        Long lastCommunication =  Long.parseLong(temp.toString());
        monitorInfoValues.put("lastCommunicationTime",((lastCommunication == null) ? "N/A" : timeStampToDate(lastCommunication.toString())));
        }catch (Exception e){
        	AMLog.debug("APminsightServerUtil :: fetchMonitorDetailsForInstance :: Unable to fetch Last Communication Time "+e.getMessage());
            monitorInfoValues.put("lastCommunicationTime","N/A");
        }
        // The result is attached before the environment steps so that, if those throw into the
        // outer catch, the basic details are still returned. Later additions land in the same map
        // object.
        toReturnData.put("data", monitorInfoValues);
        String envVariablesQuery = SQLQueryAPI.getSQLString("get.appenvironment.byins", new Object[]{instanceId});
        String instanceConfig="";
        // The configuration column may come back as a String or a Clob. A ClassCastException
        // reruns the query and reads a Clob through getSubString, whose positions start at 1. If
        // it is neither, the text stays "".
        try{
        	instanceConfig = (String)SQLQueryAPI.getResultFromColumn(envVariablesQuery, 1, (String)null, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        } catch(ClassCastException e) {
        	Object instanceConfigObject = SQLQueryAPI.getResultFromColumn(envVariablesQuery, 1, (String)null, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
    		if(instanceConfigObject instanceof Clob) {
    			instanceConfig = ((Clob)instanceConfigObject).getSubString(1, (new Long(((Clob)instanceConfigObject).length())).intValue());
    		}
        }
        long resourceId =(long) instanceId;
        // Stored configuration is decrypted with the instance id before parsing.
        instanceConfig = InsightUtilApi.getDecryptedValue(resourceId,instanceConfig);
        JSONObject agentEnvInfo = null;
        // The text must be a JSON object. An empty or invalid value throws into the outer catch,
        // leaving only the fields gathered so far.
        agentEnvInfo = (JSONObject)new JSONParser().parse(instanceConfig.trim());
        // The mapping depends on the lower-cased agent type and pairs an output key with a key in
        // the agent's environment JSON. Only entries present in that JSON are copied.
        Map<String,String> agentEnvironmentalVariables = APMInsightAPMConstants.GET_AGENT_ENVIRONMENTAL_PARAMETERS(queryValues[2].toString().toLowerCase());
        for(Map.Entry<String,String> keyValue : agentEnvironmentalVariables.entrySet()){
             if(agentEnvInfo.get(keyValue.getValue()) != null){
                  monitorInfoValues.put(keyValue.getKey(), agentEnvInfo.get(keyValue.getValue()));
             }
        }
        toReturnData.put("data", monitorInfoValues);
    } catch (Exception e) {
        AMLog.debug("APMInsightServerUtil :: fetchMonitorDetailsForApplication :: Error while fetching monitor information for instanceId :: "+instanceId+" :: Exception :: "+e.getMessage());
    }
    return toReturnData;
  }
  
    /*
     * Loads the metrics into the session for showAppData when none are present or they have been updated
     */

    public static HttpServletRequest setSessionValues(HttpServletRequest request) {
        // getSession() creates a session when none exists, so the attribute checks below always
        // have one to read.
        HttpSession session = request.getSession();
        // The "method" parameter must be present. A reload happens when the session has no metrics
        // or the metrics were updated after this session last loaded them.
        if (request.getParameter("method").equals("showAppData") && ((session.getAttribute("selectedMetrics") == null)|| (getAPMInsightMetricsUpdatedStatus() && !Long.valueOf(apminsight_metrics_version).equals(session.getAttribute("selectedMetricsVersion"))))) {
            loadMetricsInSession(request);
        }
        return request;
    }
  
   /**
    * Method to check whether the Agent files exist or not to perform auto upgrade for the agents.
    * @param agentType
    * @return Boolean
    */
    public static boolean isAgentFileExists(String agentType) {
        try {
            if (autoUpgradeSupportedAgents.isEmpty()) {
                autoUpgradeSupportedAgents = APMInsightAPMConstants.getAutoUpgradeSupportedAgents();
            }
            File file = new File(System.getProperty("webnms.rootdir") + File.separator + (String) autoUpgradeSupportedAgents.getProperty(agentType));
            return file.exists();
        } catch(Exception e) {
            AMLog.debug("APMInsightServerUtil :: isAgentFileExists :: Error while checking agent files  :: Exception :: "+e.getMessage());
            return false;
        }
    }

    /**
     * Collects the server ranges of the APM Insight applications' resourceIds,
     * then fetches the distributed server for each unique range
     *
     * @return List
     */
    public static List getDistributedAPMInsightServers() {
    String masResourceIdQuery = "SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE = 'APM-Insight-Application'";
    List serverList = new ArrayList();
    Set<Integer> uniqueServerRanges = new HashSet();
    ResultSet rs = null;
    try{
      rs = AMConnectionPool.executeQueryStmt(masResourceIdQuery);
      while(rs.next()){  
        int serverRange = (EnterpriseUtil.getManagedServerIndex(rs.getInt("RESOURCEID"))*EnterpriseUtil.RANGE);
        if(!uniqueServerRanges.contains(serverRange)){
           uniqueServerRanges.add(serverRange);
           serverList.add(CommDBUtil.getDistributedServers(serverRange,true).get(0));
        }
      }
    }catch(Exception e){
      e.printStackTrace();
    }finally{
      AMConnectionPool.closeResultSet(rs);
    }
    return serverList;
  }
  
  /**
   * Resource type is checked first, in the order shown. The metric name is consulted only when no
   * type matched: "db" in any case selects instance DB time data, anything else instance apdex
   * data. A null metric with an unmatched type throws.
   */
  public static DataTableType getDataTableType(ResourceType rType, String metric) {
        if (rType.equals(ResourceType.BG_TRANSACTION)) {
            return APMDataTableType.BGT_TIME_DATA;
        } else if (rType.equals(ResourceType.TRANSACTION) || rType.equals(ResourceType.TRACE)) {
            return APMDataTableType.WT_APDEX_DATA;
        } else if (rType.equals(ResourceType.DBOPERATION)) {
            return APMDataTableType.DBO_TIME_DATA;
        } else if (rType.equals(ResourceType.EXCEPTION) || rType.equals(ResourceType.HTTP)) {
            return APMDataTableType.ERRORS_RAW;
        } else if (rType.equals(ResourceType.COMPONENT)) {
            return APMDataTableType.COMPONENTDETAILS_DATA;
        } else if (rType.equals(ResourceType.APPPARAM) || rType.equals(ResourceType.APPPARAMVIEW)) {
            return APMDataTableType.INS_PARAM_DATA;
        } else if (metric.equalsIgnoreCase("db")){
            return APMDataTableType.INS_DB_TIME_DATA;
        } else {
            return APMDataTableType.INS_APDEX_DATA;
        }
   }
   
   /**
    * Get the Default Query for the Group
    *
    * @param queryKey - KeyName of Query
    * @return String
    * @throws Exception
    */
   public static String getQuery(String queryKey, RequestInfo requestInfo, boolean includeIdColumnName) throws Exception {
        Object[] queryParams = getQueryParamsForQueryConstructor(requestInfo, includeIdColumnName);
        if (queryKey.contains("throughput")) {
            return constructQuery(queryKey, getQueryParamsForThroughput(queryParams, requestInfo, 3), requestInfo, 4);
        } else if (queryKey.contains("datatp")) {
            queryParams = getQueryParamsForThroughput(queryParams, requestInfo, 3);
            return constructQuery(queryKey, getQueryParamsForThroughput(queryParams, requestInfo, 4), requestInfo, 5);
        }
        // Index 5 holds the parent id when includeIdColumnName is false and the resource id when
        // it is true; a background flag sets that position to 0.
        if(requestInfo.getCustom("isBgn") != null && (Boolean)requestInfo.getCustom("isBgn")) {
        	queryParams[5] = 0L;
        }
        return constructQuery(queryKey, queryParams, requestInfo, 3);
    }

   /**
    * Outside application and serverless scope, returns the scope id as text. Otherwise it takes
    * the sub-resource parameter. The placeholder "#VALUE_AS_VARIABLENAME#" is replaced by the id
    * column name only when the context's table type uses the same id column as instance apdex data
    * (any case).
    */
   protected static String processParamsForApp(RequestInfo requestInfo) {
        if (!requestInfo.getScope().equals(ResourceType.APPLICATION) && !requestInfo.getScope().equals(ResourceType.SERVERLESS)) {
            return String.valueOf(requestInfo.getScopeId());
        }
        String resIdParam = requestInfo.checkAndGetSubResourceParam(true);
        if (resIdParam.equals("#VALUE_AS_VARIABLENAME#") && requestInfo.getPartitionContext()!=null&& requestInfo.getPartitionContext().getDataTableType()!=null) {
            String idColumnName = requestInfo.getPartitionContext().getDataTableType().getIdColumnName();
            if (idColumnName != null && idColumnName.equalsIgnoreCase(APMDataTableType.INS_APDEX_DATA.getIdColumnName())) {
                resIdParam = idColumnName;
            }
        }
        return resIdParam;
    }
   
   /**
    * Get the Query params based on Resource, Scope
    *
    * @param requestInfo
    * @return Object[]
    */
   public static Object[] getQueryParamsForQueryConstructor(RequestInfo requestInfo, boolean includeIdColumnName) {
        // A day offset of zero means the current period, with no shift applied to the time pair.
        Object[] params = getQueryParamsForQueryConstructor(requestInfo, includeIdColumnName, 0);
        return addAdditionalParams(params,requestInfo,0);
    }
    
    /**
     * Chooses resource and parent ids by scope. Serverless takes both from the sub-resource
     * helpers. A scope equal to the resource type uses the application id as parent. Application
     * scope keeps the resource id and takes the parent from the sub-resource parameter. Any other
     * scope uses the resource id and scope id as they are.
     */
    public static Object[] getQueryParamsForQueryConstructor(RequestInfo requestInfo, boolean includeIdColumnName, long dayDiffMillis) {
        long rInterval = requestInfo.getRenderInterval();
        long transactionId = 0;
        Object resIdParam = requestInfo.getResourceId();
        Object parentIdParam = requestInfo.getScopeId();
        long applicationId =  requestInfo.getApplicationId();
        if (requestInfo.getScope().equals(ResourceType.SERVERLESS)) {
            resIdParam = processParamsForApp(requestInfo);
            parentIdParam = getParentIdParam(requestInfo);
        } else if (requestInfo.getScope().equals(requestInfo.getResourceType())) {
            parentIdParam = new Long(applicationId);
            resIdParam = processParamsForApp(requestInfo);
        } else if (requestInfo.getScope().equals(ResourceType.APPLICATION)) {
            parentIdParam = getParentIdParam(requestInfo);
        }
        if (includeIdColumnName) {
            // includeIdColumnName requires the request's partition context and its table type to
            // be set; otherwise this line throws.
            String idColumnName = requestInfo.getPartitionContext().getDataTableType().getIdColumnName();
            if(requestInfo.getResourceType().equals(ResourceType.COMPONENT)){
                 // For components, the single id is replaced by every component id in the
                 // application that shares its name.
                 resIdParam = APMInsightDBUtil.getComponentIdsForType(applicationId, APMInsightDBUtil.getComponentNameById(applicationId, StringUtils.getAsLong(resIdParam)));
            }
            // The id-column layout has seven elements, [offset, r, r, null, idColumn, res,
            // parent]; the plain layout below has six. getQuery and the throughput insertion rely
            // on these positions.
            return new Object[]{dayDiffMillis, rInterval, rInterval, null, idColumnName, resIdParam, parentIdParam};
        }
        return new Object[]{dayDiffMillis, rInterval, rInterval, null, resIdParam, parentIdParam};
    }

    /**
     * Appends the time parameters after the given array; a six-element base plus the five-element
     * tail gives eleven.
     */
    public static Object[] addAdditionalParams(Object[] params, RequestInfo requestInfo, long dayDiffMillis) {
		Object[] tail=getQueryAdditionalParameters(requestInfo, dayDiffMillis);
		Object[] finalParams = new Object[params.length+tail.length];
		System.arraycopy(params, 0, finalParams, 0, params.length);
		System.arraycopy(tail, 0, finalParams, params.length, tail.length);
		return finalParams;
	}
	
	/**
	 * Shifts both ends of the time pair back by the offset. For times 10000 and 20000 with offset
	 * 3000 and interval r it gives [7000, 17000, 3000, r, r].
	 */
	public static Object[] getQueryAdditionalParameters(RequestInfo requestInfo, long dayDiffMillis) {
        Long time[] = requestInfo.getTimePair();
        long rInterval =  requestInfo.getRenderInterval();
        return new Object[] {time[0] - dayDiffMillis, time[1] - dayDiffMillis, dayDiffMillis, rInterval, rInterval};
    }

    /**
     * getQuery expects the result to be one element longer with later entries moved up, which is
     * why it passes a table-name index one higher after each call.
     */
    public static Object[] getQueryParamsForThroughput(Object[] queryParams, RequestInfo requestInfo, int location) throws Exception {
        Object[] finalParams = ArrayUtils.insertElement(queryParams, requestInfo.getRenderInterval(), location);
        return finalParams;
    }
    
    public static String constructQuery(String queryKey, Object[] queryParams, RequestInfo requestInfo, int tableNameIndex) throws Exception {
        return constructQuery(queryKey, queryParams, requestInfo, tableNameIndex, 0);
    }
    
    /**
     * The lookup info is taken from the context's table type before a "rate" request swaps that
     * type for the scope's apdex type. The swap changes the request's own partition context, so
     * later calls on the same request see the new type.
     */
    public static String constructQuery(String queryKey, Object[] queryParams, RequestInfo requestInfo, int tableNameIndex, long dayDiffMillis) throws Exception {
    	PartitionContext context = requestInfo.getPartitionContext();
        String lookupInfo = context.getDataTableType().getLookupInfo(DataType.RAW, context.getApplicationId());
        if(requestInfo.getRequestUrl().contains("rate")){
            DataTableType dtType = getDataTableType(requestInfo.getScope(), "apdex");
            context.setDataTableType(dtType);
        }
        // The constructor receives the time pair shifted by the same offset used for the
        // parameters, keeping table selection and the query bounds in line.
        Long[] time = requestInfo.getDaysDiffTimePair(dayDiffMillis);
        APMInsightQueryConstructor qC = new APMInsightQueryConstructor(lookupInfo, time);
        String query = qC.constructQuery(queryKey, context, queryParams, tableNameIndex);
        return query;
    }

    /**
     * Runs against the raw data adapter, not the default one used for configuration lookups, and
     * logs both the query and the resulting map at FINE.
     */
    public static Map<String, Double> getResultAsMap(String query, String statName) throws Exception {
        APMInsightLogger.getClientLogger().log(Level.FINE, "Query to fetch data for plotting {0} graph is {1}", new String[]{statName, query});
        ArrayList<Object[]> dataSet = SQLQueryAPI.getAsListOfArray(query, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
        return loadDataSetToHashMapForTimeSeries(dataSet, statName);
    }

    /**
     * Each row is [time in epoch ms, value]. Rows with a null value are skipped. Times go through
     * BigDecimal so decimal or exponent text is accepted, with any fraction dropped. Apdex and
     * CPU_UTIL round to two places, so 0.8567 becomes 0.86. Rows formatting to the same key
     * overwrite earlier ones.
     */
    public static Map<String, Double> loadDataSetToHashMapForTimeSeries(List<Object[]> dataSet, String statName) {
        HashMap<String, Double> dataSetHM = new HashMap();
        boolean isApdex = statName.equalsIgnoreCase("Apdex");
        boolean isCpuUtil = statName.equalsIgnoreCase("CPU_UTIL");
        SimpleDateFormat local = I18NHandlerApi.getISOFormatter();
        for (Object[] data : dataSet) {
            if (data[1] != null) {
                String collectionTime = local.format(Long.valueOf(new BigDecimal(data[0].toString()).longValue()));
                double value = StringUtils.getAsDouble(data[1].toString());
                value  = (isApdex || isCpuUtil) ? Math.round(value * 100.0)/100.0 :value;
                dataSetHM.put(collectionTime, value);
            }
        }
        APMInsightLogger.getClientLogger().log(Level.FINE, "Fetched data for plotting {0} graph is {1}", new Object[]{statName, dataSetHM});
        return dataSetHM;
    }
    
    /**
     * The check for scope equal to resource type comes first, so application scope with an
     * application resource type returns the application id, not the sub-resource parameter.
     */
    public static Object getParentIdParam(RequestInfo requestInfo) {
        Object parentIdParam = null;
        if (requestInfo.getScope().equals(requestInfo.getResourceType())) {
            parentIdParam = (Object) requestInfo.getApplicationId();
        } else if (requestInfo.getScope().equals(ResourceType.APPLICATION)) {
            return requestInfo.checkAndGetSubResourceParam(true);
        } else if (requestInfo.getScope().equals(ResourceType.SERVERLESS)) {
            return requestInfo.checkAndGetSubResourceParam();
        } else {
            parentIdParam = requestInfo.getScopeId();
        } 
        return parentIdParam;
    }
    
    /**
     * With an exception id above zero, the count query is filtered by that id (five parameters);
     * otherwise it covers all exceptions (four). The scope selects the application or instance
     * key, and HTTP resources set the flag to 1. Any failure returns an empty list.
     */
    public static List<Object[]> getExceptionRawDataFromLogs(RequestInfo requestInfo, long excepId) {
        try {
            String query = null;
            if(excepId>0){
                Object[] queryParams = new Object[]{"s247apmexceptions",(requestInfo.getScope().equals(ResourceType.APPLICATION) ? APMInsightConstants.APM_APPLOG_KEYS.applicationid : APMInsightConstants.APM_APPLOG_KEYS.instanceid), requestInfo.getScopeId(),excepId,(requestInfo.getResourceType().equals(ResourceType.HTTP) ? 1 : 0)};//Specify Query Parameter
                query = SQLQueryAPI.getSQLString("logs.get.excep.count.by.id", queryParams);
            }else{
                Object[] queryParams = new Object[]{"s247apmexceptions",(requestInfo.getScope().equals(ResourceType.APPLICATION) ? APMInsightConstants.APM_APPLOG_KEYS.applicationid : APMInsightConstants.APM_APPLOG_KEYS.instanceid), requestInfo.getScopeId(),(requestInfo.getResourceType().equals(ResourceType.HTTP) ? 1 : 0)};//Specify Query Parameter
                query = SQLQueryAPI.getSQLString("logs.get.excep.count", queryParams);
            }
            return ApplogsQueryAPI.getTimeVsExceptionCount(query, requestInfo.getTimePair(), requestInfo.getRenderInterval());
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "Exception in getting exception raw data", e);
        }
        return new ArrayList<Object[]>();
    }
    
    /**
     * Unlike getQuery, no throughput insertion happens here, so the table-name slot stays at index
     * 3.
     */
    public static String getExceptionQuery(String queryKey, RequestInfo requestInfo) throws Exception {
        Object[] queryParams = getQueryParamsForException(requestInfo);
        queryParams = addAdditionalParams(queryParams, requestInfo, 0);
        return constructQuery(queryKey, queryParams, requestInfo, 3);
    }
    
    /**
     * A positive resource id is passed as the value; otherwise the exceptionid column name is
     * passed in its place. "rate" URLs get only [0, r, r, null, ids], without the resource and
     * HTTP flag. Application scope takes ids from the sub-resource parameter.
     */
    public static Object[] getQueryParamsForException(RequestInfo requestInfo) {
        long rInterval = requestInfo.getRenderInterval();
        Object resIdParam = (requestInfo.getResourceId() > 0 ? requestInfo.getResourceId() : RawTableSchema.Column.exceptionid.name());
        Object ids = requestInfo.getScopeId();
        int isHttpCode = (requestInfo.getResourceType().equals(ResourceType.HTTP) ? 1 : 0);
        if (requestInfo.getScope().equals(ResourceType.APPLICATION)) {
            ids = requestInfo.checkAndGetSubResourceParam();
        } 
        return requestInfo.getRequestUrl().contains("rate") ? new Object[]{0, rInterval, rInterval, null, ids} : new Object[]{0, rInterval, rInterval, null, ids ,resIdParam, isHttpCode};
    }
    /**
     * Keys are formatted ISO times when covert is true, else the raw key cell as text. Null values
     * become 0.0 rather than being skipped as in loadDataSetToHashMapForTimeSeries. An empty data
     * set gives an empty map, and later rows overwrite earlier ones with the same key.
     */
    public static Map<String, Double> constrMap(List<Object[]> dataSet, boolean covert, int keyIndex, int valueIndex) {
        Map<String, Double> data = new HashMap<String, Double>();
        SimpleDateFormat local  = I18NHandlerApi.getISOFormatter();
        if (dataSet.size() > 0) {
            for (Object[] temp : dataSet) {
                String collectionTime = covert ? local.format(Long.valueOf(new BigDecimal(temp[keyIndex].toString()).longValue())) : String.valueOf(temp[keyIndex]);
                data.put(collectionTime, temp[valueIndex] == null ? 0.0d : StringUtils.getAsDouble(temp[valueIndex]));
            }
        }
        return data;
    }
}
