package com.adventnet.appmanager.server.framework.comm;

import HTTPClient.HttpURLConnection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AlarmsOneBuffer;
import com.adventnet.appmanager.fault.AlarmsOneUtil;
import com.adventnet.appmanager.fault.ExecuteSDPTicketAction;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMPredefinedActionConfiguration;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.extprod.IT360IntegUtil;
import com.adventnet.appmanager.server.framework.extprod.SDPAssetManagementHandler;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;
import com.adventnet.appmanager.server.framework.ruleManager.Rule;
import com.adventnet.appmanager.server.hostresources.datacollection.WindowsOsSpecificAttributeMigrator;
import com.adventnet.appmanager.util.AMMasSyncInfo;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.ConcurrentHttpClient;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.nms.alertdb.Alert;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;
import com.calvodex.appmanager.comm.HTTPResponse;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.util.RuleManagerUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.calvodex.httpservice.server.HTTPServiceAPI;
import com.me.apm.cmdb.APMHelpDeskUtil;
import com.me.apm.server.audit.AuditUtil;
import com.me.helpdesk.exception.HelpDeskException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.lang3.StringUtils;
import org.joor.Reflect;
import org.json.JSONObject;

public class AAMSynchRP extends AbstractRequestProcessor {

    private URL server = null;

    public void preRequest(Communication comm) throws CommException, IOException {
        super.preRequest(comm);
    }

    public HttpURLConnection request(Communication comm) throws CommException, IOException {
        HttpURLConnection con = null;
        return con;
    }

    public void handleRequest(Communication comm, HttpURLConnection con) throws CommException, IOException {
    }

    public void postRequest(Communication comm, HttpURLConnection con) throws CommException, IOException {
        long l = System.currentTimeMillis();
        AMMasSyncInfo record = new AMMasSyncInfo();
        // HTTP client based sync
        Boolean isHttpClientSyncEnabled = DBUtil.getGlobalConfigValueasBoolean("enableHttpClientBasedSync");
        Properties props = new Properties();
        HTTPResponse responseFromMAS = null;
        Map<String, String> URLProps = new HashMap<>();
        ResultSet EntityRs = null;
        int probId = 0;
        try {
            probId = Integer.parseInt((String) comm.getQueryString().get("alottedRangeForMas")) / EnterpriseUtil.RANGE;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        File file = new File("pgsql" + File.separator + "mas_sql" + File.separator + EnterpriseUtil.getUniqueFileName(probId));

        record.setServerId(probId);
        record.setServerName(comm.getHost() + "_" + comm.getPort());
        PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
        String errorMessage = "";
        try {
            Map qryStr = comm.getQueryString();
            try {
                record.setSyncStartTime(Long.parseLong((String) qryStr.get("threadStartTime")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            record.setSyncType("true".equalsIgnoreCase((String) qryStr.get("fetchNow")) ? FormatUtil.getString("am.webclient.mas.sync.info.fetchnow") :
                    ("true".equalsIgnoreCase((String) qryStr.get("quickSynch")) ? FormatUtil.getString("am.webclient.mas.sync.info.quick") : FormatUtil.getString("am.webclient.mas.sync.info.normal")));
            String archiveTables = "";
            if (qryStr != null && !qryStr.isEmpty() && qryStr.containsKey("archiving-tables")) {
                archiveTables = (String) qryStr.remove("archiving-tables");
            }
            String servlet = "/servlet/aam_servercmd";
            if (comm.getRequestType().equals("TOMAS")) {
                servlet = "/servlet/mas_servercmd";
                if (com.adventnet.appmanager.util.Constants.getSyncKey() != null && !DBUtil.getGlobalConfigValueasBoolean("am.mas.synckey.inserted." + probId)) {
                    qryStr.put("oldSyncKey", EnterpriseUtil.encodeString(com.adventnet.appmanager.util.Constants.getSyncKey()));
                }
                qryStr.put("isHttpClientSyncEnabledInAdmin", isHttpClientSyncEnabled);
            }
            Iterator<String> itr2 = qryStr.keySet().iterator();
            while (itr2.hasNext()) {
                try {
                    String key = itr2.next();
                    if (isHttpClientSyncEnabled) {
                        props.setProperty(key, String.valueOf(qryStr.get(key)));
                    } else {
                        // URL based sync sends the query string as form properties
                        URLProps.put(key, String.valueOf(qryStr.get(key)));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AMLog.logSyncDebug("AAMSynchRP.postRequest(): Exception while changing the value from queryString to form property :" + " ErrorMsg :" + ex.getMessage());
                }
            }
            String url = comm.getHttpString() + servlet;
            if (isHttpClientSyncEnabled) {
                if (comm.getRequestType().equals("TOMAS")) {
                    String dbtype = System.getProperty("am.dbserver.type");
                    if (dbtype != null) {
                        if (url.contains("?")) {
                            url = url + "&dbtype=" + dbtype.trim();
                        } else {
                            url = url + "?dbtype=" + dbtype.trim();
                        }
                    }
                }
            } else if (comm.getRequestType().equals("TOMAS")) {
                String dbtype = System.getProperty("am.dbserver.type");
                if (dbtype != null) {
                    URLProps.put("dbtype", dbtype.trim());
                }
            }
            boolean updateEventCacheInQuickSynch = false;
            boolean updateUnManagedNodes = false;
            BufferedReader br = null; // used by HTTP client based sync
            String[] queryList = new String[0]; // used by URL based sync
            String pushStatus = null;
            String pushModelEnabledStatus = null;
            int serverStartIndex = -1;
            int serverEndIndex = -1;
            int masStartResId = Integer.parseInt((String) qryStr.get("alottedRangeForMas"));
            int masEndResId = masStartResId + EnterpriseUtil.RANGE;
            getTableList();
            List deleteList = getDeleteTableList();
            List<String> updateTablesListWithWhereCriteriaManadatory = getUpdateTablesListWithWhereCriteriaManadatory();
            boolean isAttributesExtUpdate = false;
            long totalTime = 0L;
            int adminPollstry = AMAutomaticPortChanger.getAdminPollstryCount();
            adminPollstry = adminPollstry >= 1 ? adminPollstry : 1;
            int respCode = -1;
            int retryCount = 0;
            record.setManagedServerRequestSendTime(System.currentTimeMillis());
            for (int c = 0; c <= adminPollstry; c++) {
                AMLog.logSyncDebug("AAMSynchRP.postRequest(): Before sending " + (c + 1) + " HTTP request::::: " + url +
                        " " + "isHttpClientSyncEnabled :" + isHttpClientSyncEnabled);
                long start = System.currentTimeMillis();
                if (isHttpClientSyncEnabled) {
                    boolean httpConnectionObtained = true;
                    try {
                        HttpClient client = null;

                        HTTPServiceAPI.getServiceAPI();
                        client = ConcurrentHttpClient.getHttpClient();

                        HttpState params = client.getState();
                        Cookie[] cookie = params.getCookies();
                        int size = cookie.length;
                        JSONObject jsonObject = new JSONObject();
                        for (int i = 0; i < size; i++) {
                            Cookie cook = cookie[i];

                            String name = cook.getName();
                            String value = cook.getValue();
                            if (name != null && value != null) {
                                props.setProperty(name, value);
                            }
                        }
                        props.setProperty("operation", "dataSynchup");
                        props.setProperty("url", url);
                        props.setProperty("Content-Type", "text/plain");
                        props.setProperty("archiving-tables", archiveTables);

                        long startTime = System.currentTimeMillis();
                        long timeout = com.adventnet.appmanager.util.Constants.socketTimeOut * 4 * 1000;
                        if (com.adventnet.appmanager.util.Constants.socketTimeOut > 15) {
                            timeout = com.adventnet.appmanager.util.Constants.socketTimeOut * 4 * 1000;
                        } else {
                            timeout = 1000 * 60 * 1; // default 1 min
                        }
                        responseFromMAS = EnterpriseUtil.sendAsynchRequestToProbe(url, "Post", props, null, timeout);
                        respCode = responseFromMAS.getStatusCode();
                        if (respCode == HttpURLConnection.HTTP_OK) {
                            br = new BufferedReader(new InputStreamReader(responseFromMAS.getInputStream()));
                            pushStatus = responseFromMAS.getResponseHeaderValue("MAS_PushModelSyncStatus");
                            pushModelEnabledStatus = responseFromMAS.getResponseHeaderValue("MAS_PushModelEnabledStatus");
                        } else if (respCode == HttpURLConnection.HTTP_FORBIDDEN) { // 403 leads to failure ...
                            record.setRetryAttempts(c);
                            record.setSyncStatusCode(respCode);
                            throw new CommException("Authentication failed : Response code : 403", null);
                        } else {
                            throw new CommException("Unexpected response code : " + respCode, null);
                        }
                        long endTime = System.currentTimeMillis();
                        AMLog.logSyncDebug(new StringBuilder("AAMSynchRP.postRequest():[Synchup]Time taken to get the response from Probe ").append(comm.getHttpString()).append(" is ").
                                append(endTime - startTime).append(" ms").toString());
                    } catch (Exception es) {
                        es.printStackTrace();
                        httpConnectionObtained = false;
                        AMLog.logSyncErr("AAMSynchRP.postRequest():Error in connecting URL " + url +
                                " " + "isHttpClientSyncEnabled :" + isHttpClientSyncEnabled, es);
                        if (es.getMessage() != null && es.getMessage().indexOf("Response code : 403") != -1) { // 403 leads to failure ...
                            record.setRetryAttempts(c);
                            record.setSyncStatusCode(respCode);
                            throw new CommException(es.getMessage(), es);
                        }
                        if (c == adminPollstry) {
                            record.setRetryAttempts(c);
                            record.setSyncStatusCode(respCode);
                            throw new CommException("Error in connecting URL" + comm, es);
                        }
                    }

                    long end = System.currentTimeMillis();
                    totalTime = end - start;
                    if (httpConnectionObtained) {
                        retryCount = c;
                        c = adminPollstry;
                    }
                } else { // URL based sync
                    int timeout;
                    try {
                        URLProps.put("eeSyncKey", EnterpriseUtil.encodeString(com.adventnet.appmanager.util.Constants.getSyncKeyMap("" + probId)));
                        URLProps.put("operation", "dataSynchup");
                        URLProps.put("url", url);
                        URLProps.put("archiving-tables", archiveTables);
                        long startTime = System.currentTimeMillis();
                        if (com.adventnet.appmanager.util.Constants.socketTimeOut > 15) {
                            timeout = com.adventnet.appmanager.util.Constants.socketTimeOut * 4;
                        } else {
                            timeout = 60; // default 1 min
                        }
                        String responseHeaders = "";
                        URLDatacollectorUtil urlUtil = new URLDatacollectorUtil(AMLog.getLogLevel() == 4);
                        urlUtil.setFormSubmissionData("P", URLProps);
                        urlUtil.setURLResponseLevel(true);
                        urlUtil.enableResponseHeader(true);
                        urlUtil.setConnectionTimeout(timeout);
                        urlUtil.setSensitiveParamNames(new String[] { "eeSyncKey" });
                        HashMap<String, Object> result = new HashMap<String, Object>(1);
                        if (!ProxyUtil.isProxyRequired(comm.getHost())) {
                            result = urlUtil.getData(comm.getHost(), comm.getPort(), true, null, null, servlet, true);
                        } else {
                            result = urlUtil.getData(comm.getHost(), comm.getPort(), true, null, null, servlet, true, ProxyUtil.getProxyProps(), true);
                        }

                        respCode = Integer.parseInt((String) result.get("responsecode"));
                        responseHeaders = (String) result.get("responseHeaders");
                        if (respCode == HttpURLConnection.HTTP_OK && result.get("htmlresponse") != null) {
                            queryList = result.get("htmlresponse").toString().split("\\r?\\n");
                            if (responseHeaders != null && !responseHeaders.equals("")) { // push model status headers
                                serverStartIndex = responseHeaders.indexOf("MAS_PushModelSyncStatus : ");
                                serverEndIndex = responseHeaders.indexOf("&lt;br/&gt;", serverStartIndex);
                                if (serverStartIndex != -1 && serverEndIndex != -1) {
                                    pushStatus = responseHeaders.substring(serverStartIndex + 26, serverEndIndex);
                                }
                                serverStartIndex = responseHeaders.indexOf("MAS_PushModelEnabledStatus : ");
                                serverEndIndex = responseHeaders.indexOf("&lt;br/&gt;", serverStartIndex);
                                if (serverStartIndex != -1 && serverEndIndex != -1) {
                                    pushModelEnabledStatus = responseHeaders.substring(serverStartIndex + 29, serverEndIndex);
                                }
                            }
                            retryCount = c;
                            c = adminPollstry;
                        } else {
                            if (respCode == HttpURLConnection.HTTP_FORBIDDEN) {
                                // 403 leads to failure ...
                                record.setRetryAttempts(c);
                                record.setSyncStatusCode(respCode);
                                throw new CommException("Authentication failed : Response code : 403", null);
                            }
                            if (c == adminPollstry) {
                                record.setRetryAttempts(c);
                                record.setSyncStatusCode(respCode);
                                throw new CommException("Error in connecting URL" + comm + " Error message :" +
                                        result.get("errMsg"), null);
                            }
                        }
                        long endTime = System.currentTimeMillis();
                        AMLog.logSyncDebug(new StringBuilder("AAMSynchRP.postRequest():[Synchup]Time taken to get the response from Probe ").append(comm.getHttpString()).append(" is ")
                                .append(endTime - startTime).append(" ms").toString());
                    } catch (Exception es) {
                        es.printStackTrace();
                        AMLog.logSyncErr("AAMSynchRP.postRequest():Error in connecting URL " + url +
                                " " + "isHttpClientSyncEnabled :" + isHttpClientSyncEnabled, es);
                        record.setRetryAttempts(c);
                        record.setSyncStatusCode(respCode);
                        throw new CommException("Error in connecting URL" + comm + " Error message :" + es.getMessage(),
                                es);
                    }
                    long end = System.currentTimeMillis();
                    totalTime = end - start;
                }
            }
            record.setRetryAttempts(retryCount);
            record.setSyncStatusCode(respCode);
            record.setManagedServerResponseTime(System.currentTimeMillis());
            if (totalTime > Constants.httpRequestCriticalTime) {
                AMLog.logSyncDebug("AAMSynchRP.postRequest():Critical : Total time taken to complete HTTP Request " + comm.getHttpString() + " in secs " + TimeUnit.MILLISECONDS.toSeconds(totalTime));
            } else if (totalTime > Constants.httpRequestWarningTime) {
                AMLog.logSyncDebug("AAMSynchRP.postRequest():Warning : Total time taken to complete HTTP Request " + comm.getHttpString() + " in secs " + TimeUnit.MILLISECONDS.toSeconds(totalTime));
            } else {
                AMLog.logSyncDebug("AAMSynchRP.postRequest(): Total time taken to complete HTTP Request " + comm.getHttpString() + " in secs " + TimeUnit.MILLISECONDS.toSeconds(totalTime));
            }
            String line = null;
            boolean isRefreshtypesNeeded = false;
            int maxtypeid = masEndResId;
            String modTime = DBUtil.getGlobalConfigValue("annotation.first.synch");
            String annotationDeleteCondition = "";
            // DBUtil.getGlobalConfigValue gives "" for a setting that is not there
            if (!com.adventnet.appmanager.util.Constants.isIt360 && modTime != null && !modTime.isEmpty()) {
                annotationDeleteCondition = " and MODTIME > " + Long.parseLong(modTime);
            }
            Map<String, Map<String, String>> alertEntitiesMap = new HashMap<String, Map<String, String>>();
            Vector<String> resIdsList = new Vector<String>();
            Vector<String> updateResIdsList = new Vector<String>();
            Vector<String> updateResIdsArgsTableList = new Vector<String>();
            ArrayList<HashMap<String, String>> managedObjList = new ArrayList<HashMap<String, String>>();
            ArrayList<String> entities = new ArrayList<String>(); // entities whose annotations are already cleared
            boolean it360LicResTypeAndDescrReload = false;
            long latestTimeInDB = -1;
            long latestAlertIDInDB = -1;
            ResultSet rs = null;

            try {
                rs = AMConnectionPool.executeQueryStmt("select max(MODTIME), max(ID) from Alert where SOURCE > " + masStartResId + " and SOURCE < " + masEndResId);
                if (rs.next()) {
                    latestTimeInDB = rs.getLong(1);
                    latestAlertIDInDB = rs.getLong(2);
                }
            } catch (Exception expt) {
                expt.printStackTrace();
                latestTimeInDB = -1;
                latestAlertIDInDB = -1;
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
            Map<String, String> configEntitiesMap = new HashMap<String, String>();
            long latestConfigTimeInDB = -1;
            if (com.adventnet.appmanager.util.Constants.isConfigAttOnValChange) {
                try {
                    rs = AMConnectionPool.executeQueryStmt("SELECT MAX(COLLECTIONTIME) FROM AM_CONFIGURATION_INFO WHERE LATEST=1 AND RESOURCEID > " + masStartResId + " AND RESOURCEID < " + masEndResId);
                    if (rs.next()) {
                        latestConfigTimeInDB = rs.getLong(1);
                    }
                } catch (Exception expt) {
                    expt.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                }
            }
            boolean quickSynch = qryStr != null && "true".equalsIgnoreCase((String) qryStr.get("quickSynch"));
            boolean refreshAlertCache = false;

            long startTime = System.currentTimeMillis();
            int k = 0;
            boolean isAttributesInsertion = false;
            Map<String, Integer> tableCounts = new HashMap<String, Integer>();
            while ((line = readNextLine(isHttpClientSyncEnabled, br, queryList, k++, comm.getHttpString())) != null) {
                try {
                    // To get the different table with total number of query count
                    if (!DBUtil.getGlobalConfigValueasBoolean("am.admin.mas.sync.table.sql.line.count.disabled")) {
                        String tName = EnterpriseUtil.extractTableName(line);
                        if (tName != null && !tName.isEmpty()) {
                            tableCounts.put(tName, tableCounts.getOrDefault(tName, 0) + 1);
                        }
                    }
                    if (line.indexOf("update AM_MAS_SERVER set STATE =") != -1) {
                        record.setLoadFactor(EnterpriseUtil.extractLoadFactor(line));
                    }
                } catch (Exception e) {
                    AMLog.logSyncDebug("AAMSynchRP.postRequest(): exception while parsing total query count for "
                            + comm.getHttpString() + " : Exception Message  " + e.getMessage());
                }

                boolean isJson = false;
                String jsonString = null;
                try {
                    if (line.startsWith("{")) {
                        jsonString = line;
                        line = EnterpriseUtil.formQueryFromJSONStringToQueryOrExecuteQuery(line, false);
                        isJson = true;
                    }
                    String tableName = "";
                    boolean isInsert = false;
                    String lineLowerCase = line.toLowerCase();
                    if (lineLowerCase.indexOf("--dofullcacherefresh") != -1) {
                        refreshAlertCache = true;
                    }
                    if (lineLowerCase.indexOf("--uniquesynckeyinserted") != -1) {
                        try {
                            DBUtil.insertOrUpdateGlobalConfigValue("am.mas.synckey.inserted." + probId, "true"); // to indicate the unique Synch key is inserted.
                            checkAndDeleteOldSynckeyAtadminServer(); // check and Delete old Synchkey.
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (quickSynch && !updateEventCacheInQuickSynch) {
                        if (lineLowerCase.indexOf("insert into alert") != -1 || lineLowerCase.indexOf("insert into event") != -1 || lineLowerCase.indexOf("replace into alert") != -1 || lineLowerCase.indexOf("replace into event") != -1 || lineLowerCase.indexOf("update alert") != -1 || lineLowerCase.indexOf("update event") != -1 || lineLowerCase.indexOf("delete from alert") != -1 || lineLowerCase.indexOf("delete from event") != -1) {
                            updateEventCacheInQuickSynch = true;
                        }
                    }
                    if (lineLowerCase.indexOf("insert into am_unmanagednodes") != -1 || lineLowerCase.indexOf("delete from am_unmanagednodes") != -1) {
                        updateUnManagedNodes = true;
                    }

                    if (line.indexOf("insert into") != -1 || line.indexOf("replace into") != -1) {
                        try {
                            StringTokenizer tableNametokens = new StringTokenizer(line);
                            tableNametokens.nextToken();
                            tableNametokens.nextToken();
                            tableName = tableNametokens.nextToken();
                            tableName = tableName.trim();
                            if (tableName.equalsIgnoreCase("ANNOTATION")) {
                                int index1 = line.indexOf("('") + 2;
                                int index2 = line.indexOf('\'', index1);
                                String entity = "'" + line.substring(index1, index2) + "'";
                                if (!entities.contains(entity)) {
                                    String sql = "delete from ANNOTATION where ENTITY in (" + entity + ")" + annotationDeleteCondition;
                                    AMConnectionPool.executeUpdateStmt(sql);
                                    entities.add(entity);
                                }
                            } else {
                                if (tableName.indexOf("AM_AUDIT_CHANGES_") != -1 || tableName.indexOf("AM_AUDIT_MG_") != -1) {
                                    // To sync Remote MO Audit Module
                                    AuditUtil.syncAuditInAdmin(tableName, line);
                                    continue;
                                }
                                if ("AM_MAS_SERVER_EXT".equals(tableName) && line.contains("ADMIN_SYNC_DELIMITER")) {
                                    line = line.replace("ADMIN_SYNC_DELIMITER", com.adventnet.appmanager.util.Constants.ENCODEKEY);
                                } else if (tableName.equals("AM_ATTRIBUTETHRESHOLDMAPPER")) {
                                    String valueString = line.substring(line.lastIndexOf("(") + 1, line.lastIndexOf(")"));
                                    String[] values = valueString.split(",");
                                    String resourceID = values[0].trim();
                                    String attributeID = values[1].trim();
                                    String thresholdProfileID = values[2].trim();
                                    AMCacheHandler.setThresholdconfiguration(resourceID + "_" + attributeID, thresholdProfileID);
                                    com.adventnet.appmanager.util.Constants.addThresholdEntry(Integer.parseInt(attributeID), Integer.parseInt(resourceID));
                                }
                            }
                        } catch (Exception e) {
                            tableName = "test";
                        }

                        isInsert = true;
                    } else if (line.indexOf("update") != -1 || line.indexOf("UPDATE") != -1) {
                        int startIndex1 = line.indexOf("update"); // No I18N
                        if (startIndex1 == -1) {
                            startIndex1 = line.indexOf("UPDATE");
                        }
                        int endIndex = line.indexOf("set"); // No I18N
                        if (endIndex == -1) {
                            endIndex = line.indexOf("SET");
                        }
                        try {
                            tableName = line.substring(startIndex1 + 7, endIndex - 1);
                            tableName = tableName.trim();
                        } catch (Exception e) {
                            tableName = "test";
                        }

                        if (updateTablesListWithWhereCriteriaManadatory.contains(tableName)) {
                            int whereIndex = line.toLowerCase().indexOf("where"); // No I18N
                            if (whereIndex < 0) {
                                AMLog.logSyncDebug(new StringBuilder("AAMSynchRP.postRequest(): Warning : An update query without where criteria found ...hence skipping :")
                                        .append(line).toString());
                                continue;
                            }
                        }
                        if ("AM_MAS_SERVER_EXT".equals(tableName) && line.contains("ADMIN_SYNC_DELIMITER")) {
                            line = line.replace("ADMIN_SYNC_DELIMITER", com.adventnet.appmanager.util.Constants.ENCODEKEY);
                        }
                        if ("AM_ManagedObject".equals(tableName)) {
                            try {
                                String updateColumnDetails = line.substring(0, line.indexOf("WHERE"));
                                String updatedType = updateColumnDetails.substring(updateColumnDetails.indexOf("'") + 1, updateColumnDetails.lastIndexOf("'"));
                                String whereCriteria = line.substring(line.indexOf("WHERE") + 5);
                                String[] conditions = whereCriteria.split("AND");
                                int resourceid = Integer.parseInt(conditions[0].trim().split("=")[1].trim());
                                String existingType = conditions[1].trim().split("=")[1];
                                existingType = existingType.substring(existingType.indexOf("'") + 1, existingType.lastIndexOf("'"));
                                AMLog.debug("[WindowsAttributeMigration] [AAMSynchRP] Calling windows OS attribute migration ");
                                WindowsOsSpecificAttributeMigrator.performAdminServerSpecificMigrations(resourceid, existingType, updatedType);
                            } catch (Exception e) {
                                AMLog.debug("[WindowsAttributeMigration] [AAMSynchRP] Exception occured. " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    } else if (line.indexOf("delete from") != -1 || line.indexOf("DELETE") != -1) {
                        int startIndex1 = line.indexOf("where"); // No I18N
                        if (startIndex1 == -1) {
                            startIndex1 = line.indexOf("WHERE");
                        }

                        try {
                            tableName = startIndex1 == -1 ? EnterpriseUtil.extractTableName(line) : line.substring(12, startIndex1 - 1);
                            tableName = tableName.trim();

                            // deletes are synced only for the known tables
                            if (!deleteList.contains(tableName) && !tableName.toUpperCase().startsWith("AM_ARGS_")) {
                                continue;
                            }

                            if (tableName.equals("Event")) {

                                int firstIndex = line.indexOf("'"); // No I18N
                                int lastIndex = line.lastIndexOf("'");

                                if (firstIndex != -1 && lastIndex != -1) {
                                    String entity = line.substring(firstIndex + 1, lastIndex);

                                    if (entity.indexOf("_") != -1) {
                                        FaultUtil.deleteEventFromCache(entity);
                                    }
                                }

                            } else if (tableName.equals("Alert")) {
                                String tempLine = line;
                                if (tempLine.indexOf("MODTIME") != -1) {
                                    String entityQuery = tempLine.replaceFirst("delete", "select ENTITY");
                                    EntityRs = AMConnectionPool.executeQueryStmt(entityQuery);
                                    PreparedStatement psQuery = null;
                                    try {
                                        String sql = "delete from ANNOTATION where ENTITY = ?";
                                        psQuery = AMConnectionPool.getPreparedStatement(sql);
                                        while (EntityRs.next()) {
                                            String entity = EntityRs.getString("ENTITY");
                                            FaultUtil.deleteEventFromCache(entity);
                                            psQuery.setString(1, entity);
                                            psQuery.addBatch();
                                        }
                                        psQuery.executeBatch();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        AMConnectionPool.closePreparedStatement(psQuery);
                                        AMConnectionPool.closeStatement(EntityRs);
                                        EntityRs = null;
                                    }
                                } else {
                                    int firstIndex = line.indexOf("'"); // No I18N
                                    int lastIndex = line.lastIndexOf("'");

                                    if (firstIndex != -1 && lastIndex != -1) {
                                        String entity = line.substring(firstIndex + 1, lastIndex);

                                        if (entity.indexOf("_") != -1) {
                                            FaultUtil.deleteEventFromCache(entity);
                                        }
                                    }
                                }

                            } else if (tableName.equals("AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER")) {
                                if (line.indexOf(40) != -1) { // condition for 'in' queries
                                    int start = line.indexOf(40);
                                    int end = line.indexOf(41);
                                    String[] values = line.substring(start + 1, end).split(",");
                                    start = line.indexOf(40, end);
                                    end = line.indexOf(41, start);
                                    long attributeId = Long.parseLong(line.substring(start + 1, end));
                                    for (int i = 0; i < values.length; i++) {
                                        long resourceId = Long.parseLong(values[i]);
                                        AnomalyAPIImpl.getInstance().removeUniVariateCache(resourceId, attributeId);
                                    }
                                } else {
                                    String[] values = line.split(" ");
                                    if (values[4].indexOf(61) != -1 && values[6].indexOf(61) != -1) {
                                        long resourceId = Long.parseLong(values[4].substring(values[4].indexOf(61) + 1));
                                        long attributeId = Long.parseLong(values[6].substring(values[6].indexOf(61) + 1));
                                        AnomalyAPIImpl.getInstance().removeUniVariateCache(resourceId, attributeId);
                                    }
                                }
                            } else if (tableName.equals("AM_ATTRIBUTETHRESHOLDMAPPER")) {
                                String query = null;
                                if (line.endsWith(";")) { // No I18N
                                    query = line.substring(line.indexOf("ID"), line.length() - 1);
                                } else {
                                    query = line.substring(line.indexOf("ID"));
                                }

                                String[] queryParameters = query.toLowerCase().split("and"); // No I18N
                                String resourceID = queryParameters[0].split("=")[1].trim(); // No I18N
                                String attributeID = queryParameters[1].split("=")[1].trim(); // No I18N

                                // Condition for thresholds deletion
                                com.adventnet.appmanager.util.Constants.removeThresholdEntry(attributeID, resourceID);
                                AMCacheHandler.removeThresholdConfiguration(resourceID + "_" + attributeID); // No I18N
                            }
                        } catch (Exception e) {
                        }
                    } else if (line.indexOf("create table") != -1 || line.indexOf("CREATE") != -1) {
                        tableName = "ReportsArchivedTable";
                    }

                    if (tableName.toUpperCase().startsWith("AM_ARGS_")) {
                        try {
                            String typeIdInMAS = null;
                            String[] splitTablename = tableName.split("_");
                            typeIdInMAS = splitTablename[2];
                            String typeIdinAAM = DBUtil.getTypeIdInAdminGivenMASTypeId(typeIdInMAS);
                            line = typeIdInMAS.trim().equals(typeIdinAAM.trim()) ? line : line.replace("AM_ARGS_" + typeIdInMAS, "AM_ARGS_" + typeIdinAAM);

                            try {
                                jsonString = typeIdInMAS.trim().equals(typeIdinAAM.trim()) ? jsonString : jsonString.replace("AM_ARGS_" + typeIdInMAS, "AM_ARGS_" + typeIdinAAM);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            String pattern = (line.indexOf("values (") != -1) ? "values[ ][(]" : "values[(]"; // No I18N
                            String[] tokens = line.split(pattern);
                            String[] resIdTokens = tokens[1].split(",");
                            String resIdString = resIdTokens[0];
                            int resId = -1;
                            resId = Integer.parseInt(resIdString);
                            if (resId > -1) {
                                updateResIdsArgsTableList.add(resIdString);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (tableName.equals("AM_ManagedObject")) {

                        try {
                            String tokens[] = line.split(",");
                            int ammoStartIndex = tokens[0].indexOf("values ("); // No I18N
                            if (ammoStartIndex == -1) {
                                ammoStartIndex = tokens[0].indexOf("values(") - 1;
                            }
                            try {
                                String resId = tokens[0].substring(ammoStartIndex + 8, tokens[0].length());
                                String displayName = "";
                                String type = "";
                                int firstIndex = tokens[3].indexOf("'");
                                int endIndex = tokens[3].lastIndexOf("'");
                                if (firstIndex != -1 && endIndex != -1) {
                                    displayName = tokens[3].substring(firstIndex + 1, endIndex);
                                }
                                firstIndex = tokens[2].indexOf("'");
                                endIndex = tokens[2].lastIndexOf("'");
                                if (firstIndex != -1 && endIndex != -1) {
                                    type = tokens[2].substring(firstIndex + 1, endIndex);
                                }
                                // skip resources outside this managed server's range
                                if (Integer.parseInt(resId) < masStartResId || Integer.parseInt(resId) >= masEndResId) {
                                    continue;
                                }
                                if (isInsert) {
                                    resIdsList.add(resId);
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("ResourceID", resId);
                                    map.put("Name", displayName);
                                    map.put("Type", type);
                                    managedObjList.add(map);
                                }
                            } catch (Exception e) {
                            }
                        } catch (Exception e) {
                        }

                    }

                    if (tableName.equals("AM_RCAMAPPER")) { // map the mail server and ERP group ids to the admin server ones
                        if (line.indexOf("(7,7070,") != -1) {
                            String toReplace = "(" + EnterpriseUtil.mailServerGroupId + ",7070,";
                            line = findAndReplaceAll(line, "(7,7070,", toReplace);
                        } else if (line.indexOf("(7,7071,") != -1) {
                            String toReplace = "(" + EnterpriseUtil.mailServerGroupId + ",7071,";
                            line = findAndReplaceAll(line, "(7,7071,", toReplace);
                        } else if (line.indexOf("(9,3700,") != -1) {
                            String toReplace = "(" + EnterpriseUtil.erpMonGroupId + ",3700,";
                            line = findAndReplaceAll(line, "(9,3700,", toReplace);
                        } else if (line.indexOf("(9,3701,") != -1) {
                            String toReplace = "(" + EnterpriseUtil.erpMonGroupId + ",3701,";
                            line = findAndReplaceAll(line, "(9,3701,", toReplace);
                        }
                    }

                    if (tableName.equals("AM_ManagedResourceType")) {
                        try {
                            if (!line.startsWith("delete from")) { // No I18N
                                int resTypeStartIndex = -1;
                                int commaIndex = -1;
                                String values = "";
                                if (DBQueryUtil.isMssql() || DBQueryUtil.isPgsql()) {
                                    resTypeStartIndex = line.indexOf("values ("); // No I18N
                                    if (resTypeStartIndex == -1) {
                                        resTypeStartIndex = line.indexOf("values("); // No I18N
                                    }
                                    commaIndex = line.indexOf(","); // No I18N
                                    values = line.substring(resTypeStartIndex, line.length());
                                } else {
                                    resTypeStartIndex = line.indexOf("values ("); // No I18N
                                    if (resTypeStartIndex == -1) {
                                        resTypeStartIndex = line.indexOf("values(") - 1; // No I18N
                                    }
                                    commaIndex = line.indexOf(","); // No I18N
                                    values = line.substring(resTypeStartIndex + 8, line.length());
                                }

                                if (DBQueryUtil.isMssql() || DBQueryUtil.isPgsql()) {
                                    line = "insert into AM_ManagedResourceType (RESOURCETYPEID,RESOURCETYPE,RESOURCEGROUP,SUBGROUP,DISPLAYNAME,DESCRIPTION,IMAGEPATH,SHORTNAME) " + values; // No I18N
                                } else {
                                    line = "replace into AM_ManagedResourceType (RESOURCETYPE,RESOURCEGROUP,SUBGROUP,DISPLAYNAME,DESCRIPTION,IMAGEPATH,SHORTNAME) values(" + values; // No I18N
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (com.adventnet.appmanager.util.Constants.isIt360) {
                            it360LicResTypeAndDescrReload = true;
                        }

                    }
                    if (tableName.equalsIgnoreCase("Alert") && isInsert) { // collect newly added alerts to trigger actions
                        try {
                            String linelowercase = line.toLowerCase();
                            int alertStartIndex = linelowercase.indexOf("values (");
                            if (alertStartIndex != -1) {
                                linelowercase = linelowercase.substring(alertStartIndex + 8);
                                StringTokenizer alertColumnstokenizer = new StringTokenizer(linelowercase, ",");
                                int i = 1;
                                String tempSeverity = "";
                                String prevSeverity = "5";
                                String tempEntity = "";
                                String modtime = "-1";
                                String currToken = "";
                                int tempID = 0;
                                String tempGrpName = "AppManager";
                                boolean isNewAlertQuery = false;
                                while (alertColumnstokenizer.hasMoreTokens()) {
                                    currToken = alertColumnstokenizer.nextToken().trim();

                                    if (i == 1) {
                                        tempID = Integer.parseInt(currToken);
                                    }
                                    if (i == 2) {
                                        tempGrpName = ExtProdUtil.removeChar(currToken, '\''); // No I18N
                                    }
                                    if (i == 4) {
                                        tempSeverity = currToken;
                                    }
                                    if (i == 5) {
                                        prevSeverity = currToken;
                                    }
                                    if (i == 6) {
                                        tempEntity = ExtProdUtil.removeChar(currToken, '\''); // No I18N
                                    }
                                    if (i == 8) {
                                        // last modified time of the alert, used to identify newly added alerts
                                        if (Long.parseLong(currToken) > latestTimeInDB || ((Long.parseLong(currToken) == latestTimeInDB) && (tempID > latestAlertIDInDB))) {
                                            modtime = currToken;
                                            isNewAlertQuery = true;
                                        }
                                    }
                                    if (isNewAlertQuery && i == 9) {
                                        // mmessage is the last index
                                        currToken = ExtProdUtil.removeChar(currToken, '\'');
                                        Map<String, String> temp = new HashMap<String, String>();
                                        temp.put("PREVIOUSSEVERITY", prevSeverity);
                                        temp.put("MODTIME", modtime);
                                        temp.put("MMESSAGE", currToken);
                                        temp.put("GROUPNAME", tempGrpName);
                                        alertEntitiesMap.put(tempEntity + "," + tempSeverity, temp);
                                        break;
                                    }
                                    i++;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (tableName.equalsIgnoreCase("AM_HOST_CONFIG_INFO") && isInsert) {
                        try {
                            String pattern = (line.indexOf("values (") != -1) ? "values (" : "values("; // No I18N
                            int configStartIndex = line.indexOf(pattern);
                            if (configStartIndex != -1) {
                                String linesub = line.substring(configStartIndex + pattern.length());
                                StringTokenizer configColumnstokenizer = new StringTokenizer(linesub, ",");
                                String currToken = "";
                                long tempResID = 0L;
                                int i = 1;
                                while (configColumnstokenizer.hasMoreTokens()) {
                                    currToken = configColumnstokenizer.nextToken().trim();
                                    if (currToken.startsWith("'") && currToken.endsWith("'")) { // No I18N
                                        currToken = currToken.substring(1, currToken.length() - 1);
                                    } else if (currToken.startsWith("'") && currToken.endsWith("');")) { // No I18N
                                        currToken = currToken.substring(1, currToken.length() - 3);
                                    }
                                    if (i == 1) {
                                        tempResID = Long.parseLong(currToken);
                                        updateResIdsList.add(String.valueOf(tempResID));
                                    }
                                    i++;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (tableName.equalsIgnoreCase("AM_CONFIGURATION_INFO") && isInsert && (com.adventnet.appmanager.util.Constants.isConfigAttOnValChange || (SDPIntegConfig.getInstance().isSDPConfigured() && SDPIntegConfig.getInstance().isRestApiEnabled()))) { // configuration info population to perform configuration value change analysis
                        try {
                            int temp = 7;
                            int configStartIndex = line.toLowerCase().indexOf("values("); // No I18N
                            if (configStartIndex != -1) {
                                String linesub = line.substring(configStartIndex + temp);
                                StringTokenizer configColumnstokenizer = new StringTokenizer(linesub, ",");
                                String currToken = "";
                                String tempConfVal = "";
                                String colltime = "-1";
                                long tempResID = 0L;
                                long tempAttID = 0L;
                                int tempLatest = 0;
                                int i = 1;
                                while (configColumnstokenizer.hasMoreTokens()) {
                                    currToken = configColumnstokenizer.nextToken().trim();
                                    if (currToken.startsWith("'") && currToken.endsWith("'")) {
                                        currToken = currToken.substring(1, currToken.length() - 1);
                                    } else if (currToken.startsWith("'") && currToken.endsWith("');")) { // No I18N
                                        currToken = currToken.substring(1, currToken.length() - 3);
                                    }
                                    if (i == 1) {
                                        tempResID = Long.parseLong(currToken);
                                    } else if (i == 2) {
                                        tempAttID = Long.parseLong(currToken);
                                    } else if (i == 3) {
                                        tempConfVal = currToken;
                                    } else if (i == 4) {
                                        tempLatest = Integer.parseInt(currToken);
                                    } else if (i == 6 && (Long.parseLong(currToken) >= latestConfigTimeInDB)) {
                                        colltime = currToken;
                                        String inmemConfVal = "" + DBUtil.getConfigurationDetails("" + tempResID, "" + tempAttID);
                                        if ("".equals(inmemConfVal)) { // fall back to the DB
                                            try {
                                                rs = AMConnectionPool.executeQueryStmt(DBQueryUtil.getTopNValues("select CONFVALUE from AM_CONFIGURATION_INFO where ATTRIBUTEID = " + tempAttID + " and resourceid=" + tempResID + " order by COLLECTIONTIME desc", "1"));
                                                if (rs.next()) {
                                                    inmemConfVal = rs.getString(1);
                                                }
                                            } catch (Exception expt) {
                                                expt.printStackTrace();
                                            } finally {
                                                AMConnectionPool.closeResultSet(rs);
                                            }
                                        }
                                        if (com.adventnet.appmanager.util.Constants.isConfigAttOnValChange && inmemConfVal != null && !"".equals(inmemConfVal.trim())) {
                                            if (!inmemConfVal.equals(tempConfVal) && !com.adventnet.appmanager.util.Constants.isThresholdPresent("" + tempAttID, "" + tempResID)) {
                                                String actionMessage = FormatUtil.getString("am.configatt.action.message", new String[]{inmemConfVal, tempConfVal}); // No I18N
                                                configEntitiesMap.put(tempResID + "_" + tempAttID, actionMessage);
                                            }
                                        }
                                    }
                                    if (SDPIntegConfig.getInstance().isSDPConfigured() && SDPIntegConfig.getInstance().isRestApiEnabled()) {
                                        updateResIdsList.add(tempResID + "");
                                    }
                                    i++;
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // To populate the integration details to DB which is used while sending the alarms and events.
                    if (tableName.equalsIgnoreCase("AM_INTEGRATEDPRODUCTS") && isInsert) {
                        String password = null;
                        int passwordIndex = 8;
                        int valueKeywordIndex = line.toLowerCase().indexOf("values"); // No I18N
                        if (valueKeywordIndex != -1) {
                            int valueStrStartIndex = line.indexOf("(", valueKeywordIndex); // No I18N
                            int valueStrEndIndex = line.indexOf(")", valueKeywordIndex); // No I18N
                            String valuesStr = line.substring(valueStrStartIndex + 1, valueStrEndIndex);
                            int colNamesStartIndex = line.indexOf("("); // No I18N
                            int colNamesEndIndex = line.indexOf(")"); // No I18N

                            boolean isColNamesAdded = (colNamesStartIndex != -1) && (colNamesEndIndex != -1) && (colNamesStartIndex < valueKeywordIndex) && (colNamesEndIndex < valueKeywordIndex);

                            String[] tokens = valuesStr.split(","); // No I18N
                            if (isColNamesAdded) {
                                String colsStr = line.toLowerCase().substring(colNamesStartIndex + 1, colNamesEndIndex);
                                List<String> columnNames = Arrays.asList(colsStr.split("\\s*,\\s*")); // No I18N
                                // pull out password value if pass column exists to encrypt the password
                                if (columnNames.contains("password")) {
                                    passwordIndex = columnNames.indexOf("password"); // No I18N
                                    password = tokens[passwordIndex];
                                }
                            }
                            // when no columns names are provided with insert query then consider only value with index 8 default order values are added
                            else {
                                password = tokens[8];
                            }
                        }
                        if (password != null) {
                            String encryptPassword = DBQueryUtil.encode(password, com.adventnet.appmanager.util.Constants.EXTPRODENCODEKEY);
                            int valuesIndex = line.toLowerCase().indexOf("values"); // No I18N
                            line = line.substring(0, valuesIndex) + replaceAtIndex(line.substring(valuesIndex), encryptPassword, passwordIndex); // replacing only the password value in the values list.
                            line = line.replace("ADMIN_SYNC_DELIMITER", com.adventnet.appmanager.util.Constants.ENCODEKEY); // already encrypted keys needs to be encoded again
                        }
                    }

                    if (line.startsWith(EnterpriseUtil.deleteMonitorsKey)) {
                        StringTokenizer st = new StringTokenizer(line.substring(line.lastIndexOf("=") + 1), ","); // No I18N
                        String[] delete = new String[st.countTokens()];
                        try {
                            int i = 0;
                            while (st.hasMoreTokens()) {
                                String idToDelete = st.nextToken();
                                if (Integer.parseInt(idToDelete) >= masStartResId && Integer.parseInt(idToDelete) < masEndResId) {
                                    delete[i] = idToDelete;
                                }
                                i++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        deleteApplications(delete);
                    } else if (line.startsWith(EnterpriseUtil.deleteBAKey)) {
                        // delete the BA which has no assigned MOs
                        StringTokenizer st = new StringTokenizer(line.substring(line.lastIndexOf("=") + 1), ","); // No I18N
                        String[] delete = new String[st.countTokens()];
                        int i = 0;
                        while (st.hasMoreTokens()) {
                            String idToDelete = st.nextToken();
                            if (Integer.parseInt(idToDelete) >= masStartResId && Integer.parseInt(idToDelete) < masEndResId) {
                                delete[i] = idToDelete;
                            }
                            i++;
                        }

                        int result = CommDBUtil.deleteApplications(delete);
                        if (result == 1) {
                            AMLog.logSyncDebug("AAMSynchRP.postRequest(): Successfully deleted the BA(s) with ID : " + Arrays.asList(delete)); // No I18N
                        } else {
                            AMLog.logSyncDebug("AAMSynchRP.postRequest(): Error occurred while deleting BA(s) with ID : " + Arrays.asList(delete) + ". Result code : " + result); // No I18N
                        }

                    } else if (line.startsWith(EnterpriseUtil.deleteUnknowMonitorOrGroup)) { // To sync unknow monitor or group delete to admin server.
                        String resourceId = line.substring(line.lastIndexOf("=") + 1); // No I18N
                        if (resourceId != null && resourceId.trim().length() > 0) {
                            String query = "select RESOURCEID,TYPE from AM_ManagedObject where (RESOURCEID >= " + masStartResId + "  AND RESOURCEID < " + masEndResId + ") and RESOURCEID in (" + resourceId + ")"; // No I18N
                            ResultSet resultSet = null;
                            ArrayList<String> groupList = new ArrayList<String>();
                            ArrayList<String> monitorList = new ArrayList<String>();
                            try {
                                resultSet = AMConnectionPool.executeQueryStmt(query);
                                while (resultSet.next()) {
                                    if ("HAI".equalsIgnoreCase(resultSet.getString("TYPE"))) {
                                        groupList.add(resultSet.getString("RESOURCEID"));
                                    } else {
                                        monitorList.add(resultSet.getString("RESOURCEID"));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                AMConnectionPool.closeStatement(resultSet);
                            }
                            if (groupList.size() > 0) { // Delete unknow group at first
                                AMLog.logSyncDebug("AAMSYNCHRP :: \tUnknown group : " + groupList.toString() + " deletion started at " + System.currentTimeMillis() + " ms");
                                String[] groupArr = groupList.toArray(new String[0]);
                                long t = System.currentTimeMillis();
                                int result = CommDBUtil.deleteApplications(groupArr);
                                if (result == 1) {
                                    AMLog.logSyncDebug("AAMSynchRP.postRequest(): Successfully deleted the unknow group(s) with ID : " + groupList.toString() + " after " + (System.currentTimeMillis() - t) + " ms"); // No I18N
                                } else {
                                    AMLog.logSyncDebug("AAMSynchRP.postRequest(): Error occurred while deleting unknow group(s) with ID : " + groupList.toString() + ". Result code : " + result); // No I18N
                                }
                            }
                            if (monitorList.size() > 0) { // Delete unknow monitor at last
                                AMLog.logSyncDebug("AAMSYNCHRP :: \tUnknown monitor : " + monitorList.toString() + " deletion started at " + System.currentTimeMillis() + " ms");
                                String[] monitorArr = monitorList.toArray(new String[0]);
                                long t = System.currentTimeMillis();
                                int result = deleteApplications(monitorArr);
                                if (result == 1) {
                                    AMLog.logSyncDebug("AAMSynchRP.postRequest(): Successfully deleted the unknow monitor(s) with ID : " + monitorList.toString() + " after " + (System.currentTimeMillis() - t) + " ms"); // No I18N
                                } else {
                                    AMLog.logSyncDebug("AAMSynchRP.postRequest(): Error occurred while deleting unknow monitors: " + Arrays.asList(monitorArr) + ". Result code : " + result);
                                }
                            }

                        }
                    } else {
                        StringBuilder strLine1 = new StringBuilder(line);
                        // strip NUL characters before writing the query
                        if (line.indexOf(0) != -1) {
                            for (int indx = strLine1.length(); indx-- > 0;) {
                                if (strLine1.charAt(indx) == '\u0000') {
                                    AMLog.logSyncDebug(new StringBuilder(line).append(" ==> deleting character at : ").append(indx).toString()); // No I18N
                                    strLine1.deleteCharAt(indx);
                                }
                            }
                        }
                        if (isJson) {
                            EnterpriseUtil.executeQueryUsingPreparedStatement(jsonString);
                        } else {
                            pw.println(strLine1.toString());
                        }
                    }
                    if ("am_attributes_ext".equalsIgnoreCase(tableName)) {
                        isAttributesExtUpdate = true;
                    }

                    if (("am_attributes_ext".equalsIgnoreCase(tableName) ||
                            "am_attributes".equalsIgnoreCase(tableName)) && isInsert) {
                        isAttributesInsertion = true;
                    }
                    if ("am_monitor_types".equalsIgnoreCase(tableName) && isInsert && isRefreshtypesNeeded == false) {
                        String maxtypeidquery = "select max(TYPEID) from AM_MONITOR_TYPES where TYPEID > " + masStartResId + " and TYPEID < " + masEndResId; // No I18N
                        ResultSet maxtypeidset = AMConnectionPool.executeQueryStmt(maxtypeidquery);
                        if (maxtypeidset.next()) {
                            maxtypeid = maxtypeidset.getInt(1);
                        }
                        isRefreshtypesNeeded = true;
                        AMConnectionPool.closeStatement(maxtypeidset);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // log the line for which the parsing failed
                    AMLog.logSyncDebug("AAMSynchRP.postRequest()" + " " + "|" + " " + "host :" + comm.getHttpString() +
                            " isHttpClientSyncEnabled : " + isHttpClientSyncEnabled + " " + "Error while parsing the line " +
                            line + " " + "Error msg :" + e.getMessage());
                }
            }
            record.setComments(EnterpriseUtil.hashMapToString(tableCounts));
            record.setTotalNoOfQueryInSqlFile(k >= 2 ? k - 2 : k);

            pw.close();

            if (isHttpClientSyncEnabled) {
                br.close();
            }

            long endTime = System.currentTimeMillis();
            AMLog.logSyncDebug(new StringBuilder("AAMSynchRP.postRequest():[Synchup]Time taken to pre process the queries from Probe ").append(comm.getHttpString()).append(" is ").append((endTime - startTime))
                    .append("msec i.e -").append(((endTime - startTime) / 1000)).append(" sec").toString());

            String filePath = file.getAbsolutePath();

            AMLog.logSyncInfo("AAMSynchRP.postRequest():Enterprise : Going into execute sql file  " + filePath);
            Properties prop = new Properties();
            if (qryStr != null && "true".equalsIgnoreCase((String) qryStr.get("quickSynch"))) {
                prop.setProperty("eventID", (String) qryStr.get("EventID"));
                prop.setProperty("alertModTime", (String) qryStr.get("AlertModTime"));
            }
            prop.setProperty("masStartResId", masStartResId + "");
            prop.setProperty("masEndResId", masEndResId + "");
            prop.setProperty("mas_url", comm.getHttpString());
            prop.setProperty("quickSynch", (String) qryStr.get("quickSynch"));
            prop.setProperty("pushStatus", pushStatus != null ? pushStatus : "false");
            prop.setProperty("isPushModelEnabledInMAS", pushModelEnabledStatus != null ? pushModelEnabledStatus : "false");
            prop.setProperty("fetchNow", (String) qryStr.get("fetchNow"));
            prop.setProperty("updateEventCacheInQuickSynch", updateEventCacheInQuickSynch + "");
            prop.setProperty("updateUnManagedNodes", updateUnManagedNodes + "");
            prop.setProperty("refreshAlertCache", refreshAlertCache + "");

            long queryExecutionStartTime = System.currentTimeMillis(); // start time for query Execution
            if (file.length() > 0L) {
                record.setQueryExecutionStartTime(System.currentTimeMillis());
                CommDBUtil.execQueries(filePath, prop, System.getProperty("am.dbserver.type"), record);
                record.setQueryExecutionEndTime(System.currentTimeMillis());
            } else {
                AMLog.logSyncDebug("AAMSynchRP.postRequest(): Deleting '" + filePath +
                        "' as it seems to have no queries and is an empty file");
                file.delete();
            }
            long totalQueryExecutionTime = System.currentTimeMillis() - queryExecutionStartTime;
            if (totalQueryExecutionTime > Constants.queryExecutionCriticalTime) {
                AMLog.logSyncDebug("AAMSynchRP.postRequest():Critical : Time taken to execute queries in secs: "
                        + TimeUnit.MILLISECONDS.toSeconds(totalQueryExecutionTime));
            } else if (totalQueryExecutionTime > Constants.queryExecutionWarningTime) {
                AMLog.logSyncDebug("AAMSynchRP.postRequest():Warning : Time taken to execute queries in secs: "
                        + TimeUnit.MILLISECONDS.toSeconds(totalQueryExecutionTime));
            } else {
                AMLog.logSyncDebug("AAMSynchRP.postRequest():Time taken to execute queries in secs: " +
                        TimeUnit.MILLISECONDS.toSeconds(totalQueryExecutionTime));
            }
            AMLog.logSyncDebug(new StringBuilder("[Synchup]Time taken to execute the queries from Probe ").append(comm.getHttpString()).append(" is ").append(totalQueryExecutionTime)
                    .append("msec i.e -").append(TimeUnit.MILLISECONDS.toSeconds(totalQueryExecutionTime)).append(" sec").toString());
            startTime = System.currentTimeMillis();
            record.setPostQueryExecutionStartTime(System.currentTimeMillis());
            if (com.adventnet.appmanager.util.Constants.isIt360 && it360LicResTypeAndDescrReload) {
                try {
                    Class c = Class.forName("com.adventnet.it360.licensing.IT360LicenseUtil");
                    Method meth = c.getMethod("reloadResourcetypesAndDescr");
                    meth.invoke(new Object[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            boolean isAttributesExtUpdateTemp = isAttributesExtUpdate;
            boolean isAttributesInsertionTemp = isAttributesInsertion;
            boolean isRefreshtypesNeededTemp = isRefreshtypesNeeded;
            int maxtypeidTemp = maxtypeid;
            if (DBUtil.getGlobalConfigValueasBoolean("am.ee.sync.postqueryoperations.newthread.enabled")) {
                new Thread(
                        () -> postQueryOperation(resIdsList, alertEntitiesMap, updateResIdsArgsTableList, updateResIdsList,
                                qryStr, masStartResId, masEndResId, managedObjList, configEntitiesMap,
                                isAttributesExtUpdateTemp, isAttributesInsertionTemp, isRefreshtypesNeededTemp, maxtypeidTemp),
                        "postQueryOperation - " + probId + new Date()).start();
            } else {
                postQueryOperation(resIdsList, alertEntitiesMap, updateResIdsArgsTableList, updateResIdsList,
                        qryStr, masStartResId, masEndResId, managedObjList, configEntitiesMap, isAttributesExtUpdateTemp,
                        isAttributesInsertionTemp, isRefreshtypesNeededTemp, maxtypeidTemp);
            }

            endTime = System.currentTimeMillis();
            record.setPostQueryExecutionEndTime(System.currentTimeMillis());
            AMLog.logSyncDebug(new StringBuilder("[Synchup]Time taken to do tasks post queries execution from Probe ").append(comm.getHttpString()).append(" is ").append((endTime - startTime))
                    .append("msec i.e -").append(((endTime - startTime) / 1000)).append(" sec").toString());
        } catch (ConnectException ce) {
            errorMessage = ce.getMessage();
            ce.printStackTrace();
            AMLog.logSyncDebug("AAMSynchRP.postRequest():[ConnectException]Error in connecting URL " + comm.getHttpString());
            throw ce;
        } catch (CommException ce) {
            errorMessage = ce.getMessage();
            ce.printStackTrace();
            record.setManagedServerResponseTime(System.currentTimeMillis());
            AMLog.logSyncDebug("AAMSynchRP.postRequest():[CommException]Error :" + ce.getMessage());
            throw new CommException(ce.getMessage(), ce);
        } catch (Exception ex) {
            errorMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            ex.printStackTrace();
            AMLog.logSyncDebug("AAMSynchRP.postRequest():[Exception]Error in connecting URL " + comm.getHttpString());
        } finally {
            try {
                pw.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                record.setSyncEndTime(System.currentTimeMillis());
                record.setSyncStatus(errorMessage.isEmpty() ? FormatUtil.getString("am.webclient.mas.sync.info.success") : FormatUtil.getString("am.webclient.mas.sync.info.failed"));
                record.setSyncResultMessage(errorMessage.isEmpty() ? FormatUtil.getString("am.webclient.mas.sync.info.success.message") : errorMessage);
                record.setSqlFileSize((int) (file.length() / 1024));
                record.setSqlFileName(file.getName());
                try {
                    EnterpriseUtil.insertMasSyncRecords(record);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AMLog.logSyncDebug("AAMSynchRP.postRequest(): Completed after " + (System.currentTimeMillis() - l) + " ms for MAS server " + comm.getHttpString() + ". Mas file " + file.getName() + " and size " + file.length() + " bytes");
                if (EnterpriseUtil.canDeleteSQLFileAfterExecution()) {
                    boolean fileDeleted = file.delete();
                    AMLog.logSyncDebug("AAMSynchRP.postRequest(): File deleted finally " + fileDeleted);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isHttpClientSyncEnabled && responseFromMAS != null) {
                try {
                    responseFromMAS.releaseConnection();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AMConnectionPool.closeStatement(EntityRs);
        }
        if (con != null) {
            super.postRequest(comm, con);
        }
        if (PluginUtil.isOPMPlusElBasedLic()) {
            com.adventnet.appmanager.util.Constants.refreshSAMCategoryCount();
        }
    }

    private List<String> getAllSyncKeyInsertedMas() {

        String managedServerQuery = "SELECT NAME,VALUE from AM_GLOBALCONFIG where NAME LIKE '%am.mas.synckey.inserted%'";
        ResultSet set = null;

        List<String> masList = new ArrayList<String>();
        try {
            set = AMConnectionPool.executeQueryStmt(managedServerQuery);
            while (set.next()) {

                String name = set.getString("NAME");
                masList.add(StringUtils.substringAfterLast(name, ".").trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(set);
        }
        return masList;
    }

    private void checkAndDeleteOldSynckeyAtadminServer() {
        try {
            if (EnterpriseUtil.isAdminServer()) {
                List<String> globalSynckeyInsertedList = getAllSyncKeyInsertedMas();
                boolean isAllsyncKeyinsertedAtMas = true;
                String managedServerQuery = "SELECT DISTINCT(ALLOTED_GLOBAL_RANGE/10000000) AS ID from AM_MAS_SERVER";
                ResultSet set = null;

                try {

                    set = AMConnectionPool.executeQueryStmt(managedServerQuery);
                    while (set.next()) {

                        String id = set.getString("ID");
                        if (!globalSynckeyInsertedList.contains(id)) {
                            isAllsyncKeyinsertedAtMas = false;
                            break;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSet(set);
                }

                if (isAllsyncKeyinsertedAtMas) {
                    try {
                        AMConnectionPool.executeUpdateStmt("delete from DBPOLL where KEYSTRING='SYNC'");
                        com.adventnet.appmanager.util.Constants.setSyncKey("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug(
                    "AAMSynchRP.postRequest():[Exception] checkAndDeleteOldSynckeyAtadminServer " + e.getMessage());
        }
    }

    private static String readNextLine(boolean isHttpClientSyncEnabled, BufferedReader br, String[] queryList, int k, String host) {
        String line = null;
        try {
            if (isHttpClientSyncEnabled) {
                line = br.readLine();
            } else {
                if (queryList.length == k) {
                    line = null;
                } else {
                    line = queryList[k];
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.logSyncDebug("AAMSynchRP.postRequest(): readNextLine : host " + host + " Error while reading line :" + line +
                    " " + "isHttpClientSyncEnabled :" + isHttpClientSyncEnabled +
                    " " + "queryList " + queryList.length);
        }
        return line;
    }

    private ArrayList<HashMap<String, String>> filterMonitorsAlone(
            ArrayList<HashMap<String, String>> managedObjList) {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        ArrayList typeList = (ArrayList) ReportUtil.getResourcetypeForResourceGroup(null);
        typeList.remove("HAI"); // No I18N

        Iterator<HashMap<String, String>> it = managedObjList.iterator();
        while (it.hasNext()) {
            HashMap<String, String> map = it.next();

            String type = map.get("Type");
            if (typeList.contains(type)) {
                list.add(map);
            }
        }
        return list;
    }

    public static int deleteApplications(String[] overallApplications) throws Exception {
        String groupValueFromDB = DBUtil.getGlobalConfigValue("am.delete.application.group.size");
        int groupSize = 500;
        if (!"".equals(groupValueFromDB)) {
            try {
                groupSize = Integer.parseInt(groupValueFromDB.trim());
            } catch (Exception e) {
                AMLog.debug("AAMSynchRP || deleteApplications || Exception occured while parsing the am.delete.application.group.size global key"); // No I18N
            }
        }
        ResultSet resultSet = null;
        try {
            int endInd = groupSize;
            int startInd = 0;
            while (startInd < overallApplications.length) {
                if (endInd > overallApplications.length) {
                    endInd = overallApplications.length;
                }
                String[] applications = Arrays.copyOfRange(overallApplications, startInd, endInd);
                long l = System.currentTimeMillis();
                try {
                    AMLog.logSyncDebug("AAMSynchRP : deleteApplications : Delete called for resources : " + Arrays.asList(applications) + " : Size = " + applications.length); // No I18N
                    List<String> resIDsList = Arrays.asList(applications);
                    String validatedStr = null;
                    try {
                        APMHelpDeskUtil.deleteCIs(resIDsList); // delete the CIs of these resources
                    } catch (HelpDeskException e1) {
                        e1.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        AMLog.logSyncDebug("AAMSynchRP : deleteApplications : Exception while deleting the CIs : error :" + e.getMessage()); // No I18N
                    }
                    if (applications != null && applications.length > 0) {
                        if (EnterpriseUtil.isManagedServer == false) {
                            for (int i = 0; i < applications.length; i++) {
                                HashMap<String, String> toNotifier = new HashMap<String, String>();
                                String id = applications[i];
                                toNotifier.put("AMMObjectName", ExtProdUtil.getResName(id)); // No I18N
                                toNotifier.put("EventType", "Deleted"); // No I18N
                                if (EnterpriseUtil.isIt360MSPEdition) {
                                    Properties accSiteInfo = IT360IntegUtil.getCustomerSiteInfo(Integer.parseInt(id));
                                    if (accSiteInfo != null) {
                                        toNotifier.put("AMMObjectCustomerName", accSiteInfo.getProperty("CUSTOMERNAME")); // No I18N
                                        toNotifier.put("AMMObjectSiteName", accSiteInfo.getProperty("SITENAME")); // No I18N
                                    }
                                }
                                if (SDPIntegConfig.getInstance().isSDPConfigured() && SDPIntegConfig.getInstance().isRestApiEnabled() == false) {
                                    try {
                                        if (toNotifier != null && !toNotifier.isEmpty()) {
                                            SDPAssetManagementHandler sdpam = new SDPAssetManagementHandler();
                                            sdpam.handle(toNotifier);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                            }
                        }
                        Map<String, String> resIdVsTypeMap = new HashMap<String, String>();
                        StringBuilder resIdDetails = new StringBuilder();
                        Map<String, String> childResIdVsType = new HashMap<String, String>();
                        boolean firstLevel = true;
                        boolean flag = true;

                        String query = null;
                        validatedStr = AMSecurityUtil.getLongArrayasString(resIDsList.toString().substring(1, resIDsList.toString().length() - 1));
                        query = new StringBuilder("select RESOURCEID,TYPE,RESOURCENAME from AM_ManagedObject where type!='HAI' and resourceid in ").append("(").append(validatedStr).append(")").toString(); // No I18N
                        resultSet = AMConnectionPool.executeQueryStmt(query);
                        while (resultSet.next()) {
                            resIdVsTypeMap.put(String.valueOf(resultSet.getLong(1)),
                                    resultSet.getString(2));
                            resIdDetails.append("[" + resultSet.getLong(1) + "," + resultSet.getString(2) + "," + resultSet.getString(3) + "],"); // No I18N
                        }
                        AMConnectionPool.closeStatement(resultSet);
                        if (resIdVsTypeMap.isEmpty()) {
                            startInd = endInd;
                            endInd += groupSize;
                            continue;
                        }
                        String temp = DBUtil.getGlobalConfigValue("am.synchup.delete.childlevel.count");
                        int childLevelCount = temp != null && !temp.trim().equals("") ? Integer.parseInt(temp) : 3;
                        int levelCount = 0;
                        while (flag && levelCount < childLevelCount) {
                            query = new StringBuilder("select CHILDID,mo.TYPE,mo.RESOURCENAME from AM_PARENTCHILDMAPPER pc join AM_ManagedObject mo on pc.CHILDID=mo.resourceid where mo.type!='HAI' and pc.PARENTID in ").toString(); // No I18N
                            if (firstLevel) {
                                validatedStr = resIdVsTypeMap.keySet().toString().substring(1, resIdVsTypeMap.keySet().toString().length() - 1);
                                query = new StringBuilder(query).append("(").append(validatedStr).append(")").toString(); // No I18N
                                firstLevel = false;
                            } else {
                                validatedStr = childResIdVsType.keySet().toString().substring(1, childResIdVsType.keySet().toString().length() - 1);
                                query = new StringBuilder(query).append("(").append(validatedStr).append(")").toString(); // No I18N
                                levelCount++;
                            }
                            resultSet = AMConnectionPool.executeQueryStmt(query);
                            while (resultSet.next()) {
                                childResIdVsType.put(String.valueOf(resultSet.getLong(1)),
                                        resultSet.getString(2));
                                resIdDetails.append("[" + resultSet.getLong(1) + "," + resultSet.getString(2) + "," + resultSet.getString(3) + "],"); // No I18N
                            }
                            AMConnectionPool.closeStatement(resultSet);
                            if (childResIdVsType.isEmpty()) {
                                flag = false;
                            }
                        }
                        resIdVsTypeMap.putAll(childResIdVsType);

                        validatedStr = resIdVsTypeMap.keySet().toString().substring(1, resIdVsTypeMap.keySet().toString().length() - 1);
                        // admin created service groups holding these resources
                        String query1 = new StringBuilder("select DISTINCT(pc.PARENTID) from AM_PARENTCHILDMAPPER pc join AM_ManagedObject mo on pc.PARENTID=mo.RESOURCEID and mo.TYPE='HAI' left join CUSTOMERINFO ci on ci.CUSTOMERID=mo.RESOURCEID left join SITEINFO si on si.SITEID=mo.RESOURCEID where pc.CHILDID in ").append("(").append(validatedStr).append(")").append(" and (ci.CUSTOMERID is null and si.SITEID is null) and mo.RESOURCEID<10000000").toString(); // No I18N
                        List<String> bsgIdCreatedInAdmin = new ArrayList<String>();
                        resultSet = AMConnectionPool.executeQueryStmt(query1);
                        while (resultSet.next()) {
                            bsgIdCreatedInAdmin.add(resultSet.getString(1));
                        }
                        AMConnectionPool.closeStatement(resultSet);

                        String resIDs = resIdVsTypeMap.keySet().toString();
                        String resIDstobeDeleted = new StringBuilder("(").append(resIDs.substring(1, resIDs.length() - 1)).append(")").toString(); // No I18N
                        resIDstobeDeleted = resIDstobeDeleted.substring(1, resIDstobeDeleted.length() - 1);
                        Vector vec = new Vector();
                        vec.addAll(resIdVsTypeMap.keySet());
                        resIdDetails.setLength(resIdDetails.length() - 1);
                        AMLog.logSyncDebugExt("AAMSynchRP | deleteApplications() | List of resourceids going to delete | " + resIdDetails.toString()); // No I18N
                        DataCollectionControllerUtil.deleteMO(null, vec, true);
                        for (String bsg : bsgIdCreatedInAdmin) { // for Root cause analysis
                            try {
                                // Applying rca
                                new AMRCAnalyser().applyRCA(Integer.parseInt(bsg), 17, System.currentTimeMillis(), true, true, 1);
                                new AMRCAnalyser().applyRCA(Integer.parseInt(bsg), 18, System.currentTimeMillis(), true, false, 2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    AMLog.logSyncDebug("AAMSynchRP : deleteApplications - error occurred while deleting : " + Arrays.asList(applications) + " : Size = " + applications.length + " . Error message :" +
                            e.getMessage());
                    e.printStackTrace();
                }
                AMLog.logSyncDebug("AAMSynchRP : deleteApplications : Delete resources successfully completed for : " + Arrays.asList(applications) + " : Size = " + applications.length + " after " + (System.currentTimeMillis() - l) + " ms"); // No I18N
                startInd = endInd;
                endInd += groupSize;
            }
            return 1;
        } catch (Exception e) {
            AMLog.logSyncDebug("AAMSynchRP : deleteApplications - error occurred while deleting : " + Arrays.asList(overallApplications) + ". Error message :" +
                    e.getMessage());
            e.printStackTrace();
            return -404;
        } finally {
            AMConnectionPool.closeStatement(resultSet);
        }
    }

    private List<String> getUpdateTablesListWithWhereCriteriaManadatory() {
        List<String> toReturn = new ArrayList<String>();
        toReturn.add("AM_ManagedObject"); // No I18N
        return toReturn;
    }

    private ArrayList getDeleteTableList() {
        ArrayList list = new ArrayList();
        list.add("AM_GMapCountryResourceRel"); // No I18N
        list.add("AM_GMapCountryCoord"); // No I18N
        list.add("AM_UnManagedNodes"); // NO I18N
        list.add("AM_PARENTCHILDMAPPER"); // No I18N
        list.add("Alert"); // No I18N
        list.add("Event"); // No I18N
        list.add("AM_AssociatedExtDevices"); // NO I18N
        list.add("ExternalDeviceDetails"); // NO I18N
        list.add("ExternalDeviceInterfaceDetails"); // NO I18N
        list.add("AM_RCAMAPPER"); // No I18N
        list.add("AM_ManagedResourceType"); // No I18N
        list.add("AM_ArchiverCAMConfig"); // No I18N
        list.add("AM_INTEGRATEDPRODUCTS"); // No I18N
        list.add("AM_Script_Resource_Attributes_Mapper"); // No I18N
        list.add("AM_MONITOR_TYPES"); // No I18N
        list.add("AM_ManagedResourceType"); // No I18N
        list.add("AM_ATTRIBUTES"); // No I18N
        list.add("AM_ArchiverConfig"); // No I18N
        list.add("AM_ATTRIBUTES_EXT"); // No I18N
        list.add("AM_HEALTH_ALERTDATA"); // No I18N
        list.add("AM_MO_DowntimeData"); // No I18N
        list.add("AM_ATTRIBUTESDEPENDENCY"); // No I18N
        list.add("AM_EUM_PARENTCHILD_MAPPING"); // No I18N
        list.add("AM_RESOURCE_AGENT_MAPPING"); // No I18N
        list.add("AM_MYFIELDS_LABELDATA"); // No I18N
        list.add("AM_MYFIELDS_LISTDATA"); // No I18N
        list.add("AM_MYFIELDS_TEXTDATA"); // No I18N
        list.add("AM_MYFIELDS_ENTITYDATA"); // No I18N
        list.add("AM_RBMAGENTDATA"); // No I18N
        list.add("AM_RUMAGENTDATA"); // No I18N
        list.add("RUMAGENT_METRACKDATA"); // No I18N
        list.add("EUMAGENT_METRACKDATA"); // No I18N
        list.add("AM_RBMAGENTSCHEDULE"); // No I18N
        list.add("AM_RESOURCE_AGENT_MAPPING"); // No I18N
        list.add("AM_EUMAGENT_DOWNTIMEDATA"); // No I18N
        list.add("AM_EUM_PARENTCHILD_MAPPING"); // No I18N
        list.add("AM_PROBE_MODULES"); // No I18N
        list.add("AM_ATTRIBUTETHRESHOLDMAPPER"); // No I18N
        list.add("AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER"); // No I18N
        list.add("AM_MG_DEPENDENTGROUPS"); // No I18N
        list.add("ANNOTATION"); // No I18N
        list.add("AM_AssociatedExternalMonitors"); // NO I18N
        list.add("AM_RESYNCH_REPORTS_TABLES"); // NO I18N
        list.add("AM_ATTRIBUTEACTIONMAPPER"); // No I18N
        list.add("NetflowRouters"); // No I18N
        list.add("NetflowInterfaces"); // No I18N
        list.add("AM_MX4J_EXT_INFO"); // delete monitor
        list.add("DIAGNOSTICSEVENT"); // delete monitor
        list.add("DIAGNOSTICSALERT"); // delete monitor
        list.add("DIAGNOSTICSANNOTATION"); // delete monitor
        list.add("CollectData"); // delete monitor
        list.add("HostDetails"); // delete monitor
        list.add("ManagedObject"); // delete monitor
        list.add("TopoObject"); // delete monitor
        list.add("Node"); // delete monitor
        list.add("DISCOVERYTOCREDENTIALMAPPING"); // delete monitor
        list.add("DISCOVERYSCANDETAILS"); // delete monitor
        list.add("DISCOVERYINFO"); // delete monitor
        list.add("DISCOVEREDDEVICESINFO"); // delete monitor
        list.add("ADMDISCOVERYINFO"); // No I18N
        list.add("AM_RETRIES_CONFIG"); // No I18N
        list.add("AM_OAUTHTORESOURCEMAPPING"); // No I18N
        list.add("AM_RESOURCECONFIG"); // No I18N
        list.add("AM_RESOURCECONFIG_EXT"); // No I18N
        list.add("AM_APACHE_CONFIG"); // No I18N
        list.add("AM_WEB_TOKEN_RESOURCE_MAPPER"); // No I18N
        list.add("AM_MONITOR_DISABLECOLLECTION"); // No I18N
        list.add("AM_PROMETHEUS_DISCOVERED_MONITORS"); // No I18N
        list.add("AM_PROMETHEUS_DETAILS"); // No I18N
        list.add("AM_SAML_ADFS_RESOURCE_MAPPER"); // No I18N
        list.add("AM_HOST_CONFIG_INFO"); // No I18N

        list.add("AM_WLS_DISABLE_STATS"); // No I18N
        list.add("APM_DOWNTIME"); // No I18N
        list.add("AM_CAM_DC_ATTRIBUTES"); // No I18N
        return list;
    }

    public static String findAndReplaceAll(String str, String find, String replace) {
        String stemp;
        StringBuffer des = new StringBuffer("");

        while (str.indexOf(find) != -1) {
            stemp = str.substring(0, str.indexOf(find));
            des.append(stemp);
            des.append(replace);
            stemp = "";
            str = str.substring(str.indexOf(find) + find.length());
        }
        des.append(str);

        return des.toString();
    }

    public static String replaceAtIndex(String str, String replace, int index) {
        StringBuffer des = new StringBuffer("");
        int startIndex = str.indexOf("("); // No I18N
        int endIndex = str.lastIndexOf(")"); // No I18N

        // append the "values (" string first.
        des.append(str.substring(0, startIndex + 1));

        String valuesStr = str.substring(startIndex + 1, endIndex);
        String delims = ","; // No I18N
        String[] tokens = valuesStr.split(delims);
        tokens[index] = replace;
        valuesStr = Arrays.toString(tokens);
        valuesStr = valuesStr.substring(1, valuesStr.length() - 1);

        des.append(valuesStr);
        des.append(");"); // No I18N

        return des.toString();
    }

    private ArrayList getTableList() {
        ArrayList list = new ArrayList();
        list.add("AM_MAS_SERVER"); // No I18N
        list.add("AM_ManagedObject"); // No I18N
        list.add("AM_HOLISTICAPPLICATION"); // No I18N
        list.add("ManagedObject"); // used for delete monitor // No I18N
        list.add("IpAddress"); // used for delete monitor // No I18N
        list.add("InetService"); // used for delete monitor // No I18N
        list.add("SnmpNode"); // used for delete monitor // No I18N
        list.add("SnmpInterface"); // used for delete monitor // No I18N
        list.add("TopoObject"); // used for delete monitor // No I18N
        list.add("CollectData"); // used for delete monitor // No I18N
        list.add("Network"); // used for delete monitor // No I18N
        list.add("AM_GMapCountryResourceRel"); // No I18N
        list.add("AM_PARENTCHILDMAPPER (PARENTID,CHILDID)"); // No I18N
        list.add("AM_PARENTCHILDMAPPER"); // No I18N
        list.add("AM_RCAMAPPER"); // No I18N
        list.add("AM_ManagedObjectData"); // NO I18N
        list.add("AM_MO_DowntimeData"); // NO I18N
        list.add("AM_ManagedObjectHistoryData"); // NO I18N
        list.add("AM_EventHistoryData"); // NO I18N
        list.add("Event"); // No I18N
        list.add("Alert"); // No I18N
        list.add("AM_CAM_DC_ATTRIBUTES"); // No I18N
        list.add("AM_ATTRIBUTES"); // No I18N
        list.add("AM_CAM_DC_GROUPS"); // No I18N
        list.add("AM_CAM_SCREEN"); // No I18N
        list.add("AM_CAM_SCREEN_ATTRIBUTE_MAPPING"); // No I18N
        list.add("AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER"); // No I18N
        list.add("AM_CAM_TABLE_COLUMN_MAPPER"); // No I18N
        list.add("AM_ArchiverCAMConfig"); // No I18N
        list.add("AM_MinMaxAvgData"); // No I18N
        list.add("Node"); // No I18N
        list.add("AM_RCARULESMAPPER"); // No I18N
        list.add("AM_ATTRIBUTEACTIONMAPPER"); // No I18N
        list.add("AM_UnManagedNodes"); // NO I18N
        list.add("AM_HOST_PROCESS_INFO"); // No I18N
        // for AMServers - Start
        list.add("AM_MONITOR_TYPES"); // No I18N
        list.add("AM_AssociatedExtDevices"); // NO I18N
        list.add("AM_ManagedResourceType"); // No I18N
        list.add("AM_INTEGRATEDPRODUCTS"); // No I18N
        list.add("AM_Script_Resource_Attributes_Mapper"); // No I18N
        list.add("AM_ArchiverConfig"); // No I18N
        list.add("AM_ATTRIBUTES_EXT"); // No I18N
        // for AMServers - end
        list.add("AM_HEALTH_ALERTDATA"); // No I18N
        list.add("test"); // No I18N
        list.add("AM_PROBE_MODULES"); // No I18N
        list.add("AM_USERRESOURCESTABLE"); // No I18N
        list.add("AM_HOLISTICAPPLICATION_OWNERS"); // Group ownership tables.
        list.add("AM_PROMETHEUS_DETAILS"); // No I18N

        ResultSet rs = null;
        try {
            String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT"; // No I18N
            rs = AMConnectionPool.executeQueryStmt(sql);
            while (rs.next()) {
                list.add(rs.getString("ARCHIVEDDATA_TABLENAME")); // No I18N
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }

        try {
            String sql = "select TYPEID from AM_MONITOR_TYPES"; // No I18N
            rs = AMConnectionPool.executeQueryStmt(sql);
            while (rs.next()) {
                String typeId = rs.getString("TYPEID"); // No I18N
                String tableName = "AM_" + typeId + "_MinMaxAvgData"; // No I18N
                list.add(tableName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }

        list.add("ReportsArchivedTable"); // No I18N

        return list;
    }

    /**
     * Comma separated list of the MinMaxAvgData archiving tables.
     */
    private String getArchivingTables() {
        ResultSet tableRes = null;
        String sql = " "; // No I18N
        String tablelist = ""; // No I18N
        try {
            if (DBQueryUtil.isPgsql()) {
                sql = ("SELECT table_name FROM information_schema.tables WHERE table_schema = 'public' and table_name ilike '%MinMaxAvgData'"); // No I18N
            } else if (DBQueryUtil.isMssql()) {
                sql = ("select * from sysobjects where type='u' and name like '%MinMaxAvgData'"); // No I18N
            } else {
                sql = ("SELECT table_name FROM information_schema.tables WHERE table_schema = '" + AMAutomaticPortChanger.getDatabaseName() + "' and lower(table_name) like '%minmaxavgdata'"); // No I18N
            }
            tableRes = AMConnectionPool.executeQueryStmt(sql);
            while (tableRes.next()) {
                if (tablelist.length() == 0) {
                    tablelist = tableRes.getString(1).toLowerCase().trim();
                } else {
                    tablelist = (tableRes.getString(1).toLowerCase() + "," + tablelist.trim()); // No I18N
                }
            }
            tablelist = tablelist + "," + "AM_Amazon_InstanceDetails".toLowerCase() + "," + "AM_Amazon_RDSInstanceDetails".toLowerCase(); // No I18N
            return tablelist;
        } catch (Exception exc) {
            exc.printStackTrace();
            return tablelist;
        } finally {
            try {
                if (tableRes != null) {
                    tableRes.close();
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }

    }

    private void postQueryOperation(Vector<String> resIdsList, Map<String, Map<String, String>> alertEntitiesMap, Vector<String> updateResIdsArgsTableList, Vector<String> updateResIdsList, Map qryStr,
            int masStartResId, int masEndResId, ArrayList<HashMap<String, String>> managedObjList, Map<String, String> configEntitiesMap, boolean isAttributesExtUpdate, boolean isAttributesInsertion, boolean isRefreshtypesNeeded, int maxtypeid) {
        long startTime = System.currentTimeMillis(); // for calculating time taken for post query operation to be finished
        AMLog.logSyncDebug("[Synchup] postQueryOperation started for managed server- ID :" + masStartResId);
        ResultSet rs = null;
        if (!resIdsList.isEmpty()) {
            try {
                // applies Predefined action
                AMPredefinedActionConfiguration.applyPredefinedActions(resIdsList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!alertEntitiesMap.isEmpty() && DBUtil.getGlobalConfigValueasBoolean("am.server.actionTriggerInAdmin.enabled")) { // trigger actions when mas sync up
            for (Map.Entry<String, Map<String, String>> mapEntry : alertEntitiesMap.entrySet()) {
                try {
                    String key = mapEntry.getKey();
                    String[] entityAndSeverity = key.split(","); // No I18N
                    String resId_attrId = entityAndSeverity[0];
                    int severity = Integer.parseInt(entityAndSeverity[1]);
                    String[] temp = resId_attrId.split("_"); // No I18N
                    String resourceID = temp[0];
                    int attributeID = Integer.parseInt(temp[1]);

                    Map<String, String> h = mapEntry.getValue();
                    String msg = h.get("MMESSAGE");
                    String attributeName = AttributesGlobalCache.getAttributeName(attributeID);
                    boolean isEventLogRule = (attributeName.contains("EventLogRule"));
                    if (isEventLogRule) {
                        ResultSet resultSet = null;
                        PreparedStatement preparedStmt = null;
                        try {
                            String alertMessage = "SELECT MMESSAGE FROM Alert WHERE ENTITY = ?"; // No I18N
                            preparedStmt = AMConnectionPool.getPreparedStatement(alertMessage);
                            preparedStmt.setString(1, resId_attrId);
                            resultSet = AMConnectionPool.executeQuery(preparedStmt);
                            if (resultSet.next()) {
                                msg = resultSet.getString(1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStmt);
                        }
                    }

                    String groupName = h.get("GROUPNAME");
                    if (AlarmsOneUtil.isAlarmsOneEnabled()) {
                        Alert alert = new Alert();
                        alert.setMessage(msg);
                        alert.setCategory(String.valueOf(attributeID));
                        alert.setModTime(Long.valueOf(h.get("MODTIME")));
                        alert.setSource(resourceID);
                        alert.setSeverity(severity);
                        alert.setGroupName(groupName);
                        AlarmsOneBuffer.addAlertToBuffer(alert);
                    }
                    // record the last cleared time for SDP / ServiceNow ticket actions
                    try {
                        if ((SDPIntegConfig.getInstance().isSDPConfigured() || ServiceNowIntegConfig.getInstance().isServiceNowConfigured()) && severity == 5) {
                            String modtime = h.get("MODTIME");
                            ExecuteSDPTicketAction.setLastClearedTime(severity + "", Long.parseLong(modtime));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    ArrayList actionIDList = (ArrayList) DBUtil.getActionIDList(resourceID, attributeID, severity);
                    Iterator<Integer> actionIter = actionIDList.iterator();
                    while (actionIter.hasNext()) {
                        int actionID = actionIter.next();

                        if (actionID != -1) {
                            AMActionExecuter.executeAction(Integer.parseInt(resourceID), attributeID, severity, msg);
                        }
                    }
                    // Executing PNS Actions
                    try {
                        AMActionExecuter.executePNSAction(Integer.parseInt(resourceID), attributeID, Integer.parseInt(h.get("PREVIOUSSEVERITY")), severity, msg, Long.parseLong(h.get("MODTIME")));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("AAMSycnhRP :: postRequest() - Error occurred while processing the alertEntitiesMap. Error message is : " + e.getMessage());
                }
            }
        }
        try {
            if (!resIdsList.isEmpty()) {
                if ((SDPIntegConfig.getInstance().isSDPConfigured() && SDPIntegConfig.getInstance().isRestApiEnabled()) || SDPODIntegConfig.getInstance().isSdpOdConfigured()) {
                    for (String resourceId : resIdsList) {
                        if (!updateResIdsArgsTableList.contains(resourceId) && !updateResIdsList.contains(resourceId)) {
                            DBUtil.updateCIUsingScheduler(Integer.parseInt(resourceId));
                        }
                    }
                } else if (SDPIntegConfig.getInstance().isSDPConfigured() && SDPIntegConfig.getInstance().isRestApiEnabled() == false) {
                    HashMap<String, Properties> resourceVsInfo = IT360IntegUtil.getInstance().getResourceInfo(resIdsList);
                    AMLog.debug(" AAMSyncRP resourceVsInfo  " + resourceVsInfo);
                    if (resourceVsInfo != null) {
                        HashMap toNotifier = null;
                        Properties tempProps = new Properties();
                        int listLen = resIdsList.size();
                        for (int i = 0; i < listLen; i++) {
                            if (resourceVsInfo.containsKey(resIdsList.get(i))) {
                                tempProps = resourceVsInfo.get(resIdsList.get(i));
                                toNotifier = new HashMap();
                                toNotifier.put("AMMObjectName", tempProps.getProperty("RESOURCENAME")); // No I18N
                                toNotifier.put("EventType", "Added");
                                toNotifier.put("AMMObjectID", resIdsList.get(i)); // No I18N
                                if (EnterpriseUtil.isIt360MSPEdition) {
                                    toNotifier.put("AMMObjectCustomerName", tempProps.getProperty("CUSTOMERNAME")); // No I18N
                                    toNotifier.put("AMMObjectSiteName", tempProps.getProperty("SITENAME")); // No I18N
                                }
                                SDPAssetManagementHandler sdpam = new SDPAssetManagementHandler();
                                sdpam.handle(toNotifier);

                            }
                        }
                    }
                }
            }
            List<String> uniqueResIdList = null;
            if (!updateResIdsList.isEmpty() &&
                    ((SDPIntegConfig.getInstance().isSDPConfigured() && SDPIntegConfig.getInstance().isRestApiEnabled()) || SDPODIntegConfig.getInstance().isSdpOdConfigured())) {
                uniqueResIdList = updateResIdsList.stream().distinct().collect(Collectors.toList());
                DBUtil.updateCIUsingScheduler((ArrayList) uniqueResIdList);
            }
            if (!updateResIdsArgsTableList.isEmpty() && ((SDPIntegConfig.getInstance().isSDPConfigured() && SDPIntegConfig.getInstance().isRestApiEnabled()) || SDPODIntegConfig.getInstance().isSdpOdConfigured())) {
                uniqueResIdList = updateResIdsArgsTableList.stream().distinct().collect(Collectors.toList());
                DBUtil.updateCIUsingScheduler(new ArrayList<String>(uniqueResIdList), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("true".equalsIgnoreCase(DBUtil.getGlobalConfigValue("am.enable.direct.mssql.sync"))) { // No I18N
            String directSyncId = DBUtil.getGlobalConfigValue("am.direct.mssql.sync.resid"); // No I18N
            String lastAmmoId = (String) qryStr.get("AMMO_RESID");
            String lastConfigInfo = (String) qryStr.get("AM_CONFIGURATION_INFO");
            String[] directSyncArr = directSyncId.split(","); // No I18N
            for (int i = 0; i < directSyncArr.length; i++) {
                if (!"".equals(directSyncId) && directSyncArr[i].contains(masStartResId + "")) {
                    AMLog.debug("AAMSynchRP ::: directSyncId::" + directSyncId + " lastAmmoId" + lastAmmoId + " lastConfigInfo::" + lastConfigInfo);
                    if (lastAmmoId != null && !"".equals(lastAmmoId) && !"null".equals(lastAmmoId)) {
                        HashMap resultQueryHash = new HashMap();
                        String queryAmmoId = "SELECT RESOURCEID,TYPE,AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject,AM_ManagedResourceType WHERE TYPE=RESOURCETYPE AND RESOURCEGROUP NOT IN ('HAI') AND RESOURCEID > " // No I18N
                                + Long.parseLong(lastAmmoId) + " AND RESOURCEID > " + masStartResId + " AND RESOURCEID < " + masEndResId; // No I18N
                        try {
                            resultQueryHash = DBUtil.getResultInHashMap(queryAmmoId, "RESOURCEID", null, false);
                            if (AMLog.getLogLevel() == 4) {
                                AMLog.info("AAMSynchRP ::: queryAmmoId::" + queryAmmoId + " resultQueryHash::" + resultQueryHash);
                            }
                            Iterator it = resultQueryHash.values().iterator();
                            while (it.hasNext()) {
                                HashMap resultHash = (HashMap) it.next();
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("ResourceID", String.valueOf(resultHash.get("RESOURCEID"))); // No I18N
                                map.put("Name", String.valueOf(resultHash.get("DISPLAYNAME"))); // No I18N
                                map.put("Type", String.valueOf(resultHash.get("TYPE"))); // No I18N
                                managedObjList.add(map);
                            }
                            AMLog.debug("AAMSynchRP ::: managedObjList::" + managedObjList);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (lastConfigInfo != null && !"".equals(lastConfigInfo) && !"null".equals(lastConfigInfo) && com.adventnet.appmanager.util.Constants.isConfigAttOnValChange) {
                        String queryConfigInfo = "SELECT RESOURCEID,ATTRIBUTEID,CONFVALUE FROM AM_CONFIGURATION_INFO WHERE COLLECTIONTIME > " // No I18N
                                + Long.parseLong(lastConfigInfo) + " AND RESOURCEID > " + masStartResId + " AND RESOURCEID < " + masEndResId; // No I18N
                        ResultSet rsConfigInfo = null;
                        try {
                            rsConfigInfo = AMConnectionPool.executeQueryStmt(queryConfigInfo);
                            while (rsConfigInfo.next()) {
                                String tempResID = rsConfigInfo.getString("RESOURCEID"); // No I18N
                                String tempAttID = rsConfigInfo.getString("ATTRIBUTEID"); // No I18N
                                try {
                                    if (!com.adventnet.appmanager.util.Constants.isThresholdPresent(tempAttID, tempResID)) {
                                        String tempConfVal = rsConfigInfo.getString("CONFVALUE"); // No I18N
                                        String inmemConfVal = "";
                                        rs = AMConnectionPool.executeQueryStmt(DBQueryUtil.getTopNValues("SELECT CONFVALUE FROM AM_CONFIGURATION_INFO WHERE ATTRIBUTEID = " // No I18N
                                                + Long.parseLong(tempAttID) + " AND RESOURCEID=" + Long.parseLong(tempResID) + " AND COLLECTIONTIME<=" + Long.parseLong(lastConfigInfo)
                                                + " ORDER BY COLLECTIONTIME desc", "1")); // No I18N
                                        if (rs.next()) {
                                            inmemConfVal = rs.getString(1);
                                            if (!"".equals(inmemConfVal)) {
                                                if (tempConfVal != null && !inmemConfVal.equals(tempConfVal)) {
                                                    String actionMessage = FormatUtil.getString("am.configatt.action.message", new String[]{inmemConfVal, tempConfVal}); // No I18N
                                                    configEntitiesMap.put(tempResID + "_" + tempAttID, actionMessage); // No I18N
                                                }
                                            }
                                        }

                                    }
                                } catch (Exception expt) {
                                    expt.printStackTrace();
                                } finally {
                                    AMConnectionPool.closeResultSet(rs);
                                }
                            }
                            AMLog.debug("AAMSynchRP ::: configEntitiesMap::" + configEntitiesMap);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            AMConnectionPool.closeResultSet(rsConfigInfo);
                        }
                    }
                }
            }
        }
        if (!configEntitiesMap.isEmpty() && DBUtil.getGlobalConfigValueasBoolean("am.server.actionTriggerInAdmin.enabled")) { // trigger actions when mas sync up
            try {
                Set<String> entityIds = configEntitiesMap.keySet();
                for (String entityId : entityIds) {
                    Vector attWithoutThresholds = new Vector();
                    String[] resIdAttId = entityId.split("_"); // No I18N
                    String resourceId = resIdAttId[0];
                    String attributeId = resIdAttId[1];
                    if (!com.adventnet.appmanager.util.Constants.isThresholdPresent(attributeId, resourceId)) {
                        attWithoutThresholds.add(attributeId);
                    }
                    if (!attWithoutThresholds.isEmpty()) {
                        Set<String> attWithActions = new LinkedHashSet(DBUtil.getAttributesWithActions(attWithoutThresholds, Integer.parseInt(resourceId)));
                        if (!attWithActions.isEmpty()) {
                            for (String attId : attWithActions) {
                                try {
                                    String message = configEntitiesMap.get(entityId);
                                    if (message != null) {
                                        AMActionExecuter.executeAction(Integer.parseInt(resourceId), Integer.parseInt(attId), 1, message);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // To trigger rule when monitor or group is added on mas server .
        ArrayList<HashMap<String, String>> objList = null;
        try {

            objList = filterMonitorsAlone(managedObjList);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // For debugging
        AMLog.debug("Monitor List which are to be applied for Rules :" + objList);
        if (!objList.isEmpty()) {
            ArrayList<Properties> ruleList = RuleManagerUtil.getInstance().getMonitorGroupRuleList();
            Rule.Builder builder = new Rule.Builder();
            Iterator<Properties> itr = ruleList.iterator();
            while (itr.hasNext()) {
                Properties ruleProp = itr.next();
                String expression = ruleProp.getProperty("CONDITION");
                String haid = ruleProp.getProperty("MONITORGROUPHAID");
                builder.buildRules(expression, haid);
            }
            Iterator<HashMap<String, String>> it1 = objList.iterator();
            while (it1.hasNext()) {
                HashMap<String, String> bindings = it1.next();
                builder.evaluate(bindings);
            }

            // To associate server wise templates to newly added servers
            Iterator<HashMap<String, String>> it2 = objList.iterator();
            while (it2.hasNext()) {
                HashMap<String, String> mapNewlyAddedMonitors = it2.next();
                String resourceId = mapNewlyAddedMonitors.get("ResourceID");
                String resourceType = mapNewlyAddedMonitors.get("Type");
                if (com.adventnet.appmanager.util.Constants.serverTypes.indexOf(resourceType) != -1) {
                    // On the fly association of templates to servers
                    Reflect.on("com.adventnet.appmanager.server.template.AMProcessTemplateManager").call("associateNewServerToTemplate", new Object[] { resourceType, Integer.parseInt(resourceId) });
                }
            }
        }
        try {
            // code for storing attributes detail in cache after every MAS sync up. -- start
            if (isAttributesExtUpdate) {
                ReportUtil.loadAllAttributeDetails();
            }
            if (isAttributesInsertion) {
                AttributesGlobalCache.updateAttributesDetailsinCache(masStartResId, masEndResId, true);
            }
            if (isRefreshtypesNeeded) {
                com.adventnet.appmanager.util.Constants.updateResourcetypesAdminServer(maxtypeid, masEndResId);
            }
            // code for storing attributes detail in cache after every MAS sync up. -- end
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        long endTime = System.currentTimeMillis();
        AMLog.logSyncDebug(new StringBuilder("[Synchup]Time taken to do postQueryOperation mas ID :" + masStartResId).append(endTime - startTime).append("msec i.e -").append(((endTime - startTime) / 1000)).append(" sec").toString());
    }
}
