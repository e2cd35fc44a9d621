/*
 * Collects monitoring data for one Azure SQL database and returns it as newline-separated
 * key=value lines. CheckAuthentication checks the user's input and, when database credentials are
 * given, opens a test JDBC connection over TLS. callMain authenticates against the management API,
 * reads the database resource and writes its configuration values. Only when the reported status
 * is Online does it add performance metrics from the metrics framework and query statistics read
 * over JDBC. The helpers share instance fields: getSQLDatabase sets the resource id, encoded path,
 * kind and status that later steps read, and every step adds failure texts to errorMessages, which
 * callMain writes out with the availability flag.
 */
package com.me.apm.microsoftazure.sqldatabase.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudConstants;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;
import com.me.apm.microsoftazure.resources.util.AzureFrameworkUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;
import com.me.apm.microsoftazure.sqldatabase.util.AzureSQLDatabaseQueryStatisticsUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * One instance keeps per-poll state in its fields, and the methods read and write them in the
 * order callMain calls them. The resource-derived fields only hold values after getSQLDatabase has
 * run.
 */
public class AzureSQLDatabaseDataCollector implements CustomDCInf {

    /**
     * Failure texts added by the helpers during a poll; callMain joins them with "<br>" into
     * custom_dc_error_message.
     */
    List<String> errorMessages = new ArrayList<>();
    private long resourceId = -1;
    /**
     * Set by callMain from the monitor properties and by getSQLDatabase from the API response.
     * encodedDBID is the management path that getPerformanceData also substitutes into metric
     * requests.
     */
    private String subscriptionID = null, serverID = null, encodedDBID = null, serverName = null, sqlDbId = null, sqlDBName = null, resourceGroupName = null;
    private boolean isOAuthMode = false;
    private long providerId = -1;
    /**
     * dbStatus decides in callMain whether performance and query data are collected.
     * getSQLDatabase sets it from properties.status, or to "Deleted" when the API reports the
     * resource as not found. dbKind is the resource kind, which is checked for "vcore".
     */
    private String dbStatus = null, dbKind = null;
    private String monitorType = "AzureSQLDatabase";
    /**
     * Written as script_availability. It stays "0" on success, is set to "1" when authentication
     * fails or the database is not Online, and can be copied from apiProps in getSQLDatabase's
     * error branch.
     */
    private String availability = "0";
    /**
     * Defaults used until callMain reads the account-specific values from the monitor properties.
     * The account type selects the SQL host suffix used in JDBC URLs.
     */
    private String azureManagementAPIHost = "management.azure.com";
    private String azureAccountType = "AzureGlobal";

    /**
     * Returns authentication=passed or failed, plus an error text. Internally, errorCode is set to
     * one of the fixed codes ValidInputs, InvalidInputs, InvalidCredential or ConnectionFailed, or
     * to an exception message. The block at the end maps that value to a localized text.
     */
    @SuppressWarnings({"HardcodedFileSeparator", "HardcodedLineSeparator", "UseOfObsoleteCollectionType", "CollectionWithoutInitialCapacity", "AssignmentToMethodParameter"})
    @Override
    public Properties CheckAuthentication(Properties connectionProps) {
        String errorCode = null;
        Properties authresult = new Properties();
        resourceId = AzureResourcesUtil.parseResourceID(connectionProps);
        subscriptionID = connectionProps.getProperty("SubscriptionID");
        AMLog.info("Azure::AzureSQLDatabase::ResID::" + resourceId + "::CheckAuthentication()::Validating the user inputs.");

        try {
            // Reads this monitor's saved arguments to learn the account type, which decides the
            // SQL host used in the test URL.
            Properties parentMonitorProps = NewMonitorUtil.getArgsasProps(monitorType, String.valueOf(resourceId));
            azureAccountType = AzureResourcesUtil.getAzureAccountType(parentMonitorProps);
            // Timeout arrives in seconds and is turned into milliseconds for socketTimeout; for
            // example, "30" becomes "30000". It is parsed before any check, so a missing or
            // non-numeric Timeout throws and ends in the outer catch, with the exception message
            // as errorCode.
            String serverName = connectionProps.getProperty("DBServer"), dbName = connectionProps.getProperty("DBName"), timeout = Long.toString(Long.parseLong(connectionProps.getProperty("Timeout")) * 1000L), pollInterval = connectionProps.getProperty("pollintervalinmin");
            // Fails as InvalidInputs when all four inputs are blank, or when the server name is
            // not 1 to 1024 letters, digits or hyphens. The server name is put into the JDBC URL
            // as it stands.
            if ((StringUtils.isBlank(dbName) && StringUtils.isBlank(timeout) && StringUtils.isBlank(serverName) && StringUtils.isBlank(pollInterval)) || !(SecurityUtil.matchPattern(serverName, "^[\\p{L}\\p{N}\\-]{1,1024}$"))) {
                errorCode = "InvalidInputs";
                AMLog.debug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::CheckAuthentication()::Invalid details are obtained::SQLDBName=" + dbName + "::Timeout=" + timeout + "::ServerName=" + serverName + "::PollInterval=" + pollInterval);
            } else {
                AMLog.info("Azure::AzureSQLDatabase::ResID::" + resourceId + "::CheckAuthentication()::Basic validation is passed.");
                // Database credentials are optional. When both are absent, or both are empty, the
                // inputs pass without a connection test.
                if (((connectionProps.getProperty("DBUserName") == null) && (connectionProps.getProperty("DBPassword") == null)) || (connectionProps.getProperty("DBUserName").isEmpty() && connectionProps.getProperty("DBPassword").isEmpty())) {
                    errorCode = "ValidInputs";
                } else if ("-".equalsIgnoreCase(connectionProps.getProperty("DBUserName")) && "-".equalsIgnoreCase(connectionProps.getProperty("DBPassword"))) {
                    errorCode = "ValidInputs";
                } else {
                    Connection con = null;
                    try {

                        String dbUserName = connectionProps.getProperty("DBUserName"), dbPassword = connectionProps.getProperty("DBPassword");

                        // A half-filled pair, such as a user name with an empty or "-" password,
                        // is rejected as InvalidCredential without connecting.
                        if (dbUserName.isEmpty() || "-".equalsIgnoreCase(dbUserName) || dbPassword.isEmpty() || "-".equalsIgnoreCase(dbPassword)) {
                            errorCode = "InvalidCredential";
                            AMLog.debug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::CheckAuthentication()::Invalid credentials DBUsername=" + dbUserName);
                        } else {
                            Properties info = new Properties();
                            String url = "jdbc:sqlserver://" + serverName + "." + AzureResourcesUtil.getAzureSQLDatabaseHost(azureAccountType) + ":1433;database=" + bracedUrlValue(dbName) + ";";
                            // The login uses the user@server form. The connection is encrypted
                            // with TLSv1.2, and the server certificate is checked against the
                            // wildcard host name for the same suffix.
                            info.put("user", dbUserName + "@" + serverName);
                            info.put("password", dbPassword);
                            info.put("encrypt", "true");
                            info.put("trustServerCertificate", "false");
                            info.put("hostNameInCertificate", "*."+AzureResourcesUtil.getAzureSQLDatabaseHost(azureAccountType));
                            // loginTimeout and queryTimeout are given in seconds, while
                            // socketTimeout takes the millisecond value computed above.
                            info.put("loginTimeout", "60");
                            info.put("applicationName", "Applications Manager");
                            info.put("sslProtocol", "TLSv1.2");
                            info.put("socketTimeout", timeout);
                            info.put("queryTimeout", "60");
                            try {
                                // Loading the driver class registers it with DriverManager. A
                                // missing driver and a refused login both land in the catch below,
                                // and their message becomes errorCode.
                                Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
                                con = DriverManager.getConnection(url, info);
                                if (con != null) {
                                    AMLog.info("Azure::AzureSQLDatabase::ResID::" + resourceId + "::CheckAuthentication()::Connection established successfully with database::Username=" + dbUserName);
                                    errorCode = "ValidInputs";
                                } else {
                                    errorCode = "ConnectionFailed";
                                }
                            } catch (Exception e) {
                                errorCode = e.getMessage();
                                AMLog.debug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::CheckAuthentication()::Exception while creating connection to the database=" + dbName + "::Exp=" + errorCode);
                                e.printStackTrace();
                            }

                        }
                    } catch (Exception e) {
                        errorCode = e.getMessage();
                        AMLog.debug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::CheckAuthentication()::Exception while retrieving client provided credentials::Exp=" + errorCode);
                        e.printStackTrace();
                    } finally {
                        // The test connection only proves that the login works, so it is closed
                        // here on every path. A failure to close is logged and leaves errorCode
                        // unchanged.
                        if (con != null) {
                            try {
                                con.close();
                            } catch (SQLException e) {
                                e.printStackTrace();
                                AMLog.debug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::CheckAuthentication()::Exception while closing the connection::Exp=" + errorCode);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            errorCode = e.getMessage();
            AMLog.debug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::CheckAuthentication()::Exception while validating sql db input fields::Exp=" + errorCode);
            e.printStackTrace();
        }

        // Codes are compared ignoring case. Any value other than the fixed codes is treated as an
        // exception message and passed as the argument of the wrong username or password text.
        if ("ValidInputs".equalsIgnoreCase(errorCode)) {
            authresult.setProperty("authentication", "passed");
            authresult.setProperty("error", "Authentication Passed");
        } else {
            authresult.setProperty("authentication", "failed");
            if("InvalidInputs".equalsIgnoreCase(errorCode)) {
                authresult.setProperty("error", FormatUtil.getString("am.webclient.azure.sqldatabase.editMonitor.nullValues"));
            }else if("ConnectionFailed".equalsIgnoreCase(errorCode)) {
                authresult.setProperty("error", FormatUtil.getString("am.webclient.azure.sqldatabase.editMonitor.connectionFailed"));
            }else if("InvalidCredential".equalsIgnoreCase(errorCode)) {
                authresult.setProperty("error", FormatUtil.getString("am.webclient.azure.sqldatabase.editMonitor.fillInUsernamePwd"));
            }else{
                authresult.setProperty("error", FormatUtil.getString("am.webclient.azure.sqlDatabase.isCredentialsValid.wrongUsernamePassword", new String[]{errorCode}));
            }
        }
        return authresult;
    }

    /**
     * Runs one poll and returns the key=value lines. getSQLDatabase must run first, because it
     * sets sqlDbId, encodedDBID, dbKind and dbStatus, which getConfigurationData,
     * getPerformanceData and the Online check read. An exception is logged, and the output built
     * so far is still returned together with the availability line.
     */
    @SuppressWarnings({"HardcodedLineSeparator", "CallToThreadDumpStack", "HardcodedFileSeparator"})
    @Override
    public String callMain(Properties monitorProps) {
        StringBuilder output = new StringBuilder();
        String errorMessage = null;
        resourceId = AzureResourcesUtil.parseResourceID(monitorProps);
        try {
            // DcCheckAuthentication supplies isOAuthMode and providerId, plus request headers for
            // non-OAuth calls. On failure, its error text becomes the poll's error message.
            Properties checkAuthProps = AzureResourcesUtil.DcCheckAuthentication(monitorProps, "AzureSQLDatabase");
            if ("passed".equalsIgnoreCase(checkAuthProps.getProperty("authentication"))) {
                AMLog.info("Azure::AzureSQLDatabase::ResID::" + resourceId + "::callMain()::DC check authentication is passed");
                subscriptionID = monitorProps.getProperty("SubscriptionID");
                serverID = monitorProps.getProperty("DBServerID");
                serverName = monitorProps.getProperty("DBServer");
                sqlDBName = monitorProps.getProperty("DBName");
                resourceGroupName = monitorProps.getProperty("ResourceGroupName");
                azureManagementAPIHost = AzureResourcesUtil.getAzureManagementAPIHost(monitorProps);
                azureAccountType= AzureResourcesUtil.getAzureAccountType(monitorProps);
                // Falls back to 15 minutes when the interval is missing or not all digits. The
                // value sizes the metric time window in getPerformanceData.
                int pollInterval = StringUtils.isNumeric(monitorProps.getProperty("pollintervalinmin")) ? Integer.parseInt(monitorProps.getProperty("pollintervalinmin")) : 15;
                isOAuthMode = (Boolean) checkAuthProps.get("isOAuthMode");
                providerId = (Long) checkAuthProps.get("providerId");
                Properties apiProps = new Properties();
                // apiProps is shared by this poll's API calls. After each call, the helpers read
                // its error, errorResponse, responseCode and availability entries.
                apiProps.put("toCheckResponseIfError", true);
                // Without OAuth, the headers from the authentication step are sent with each
                // request.
                if (!isOAuthMode) {
                    apiProps.put("RequestHeaders", checkAuthProps.get("RequestHeaders"));
                }
                JSONObject sqlDB = getSQLDatabase(apiProps, monitorProps);
                if (sqlDB != null) {
                    output.append(getConfigurationData(sqlDB));
                    AMLog.info("Azure::AzureSQLDatabase::ResID::" + resourceId + "::callMain()::Retrieved DB configuration metrics::DB Status=" + dbStatus);
                    // Performance metrics and query statistics are only gathered for an Online
                    // database. Any other status, including an empty one, marks the poll
                    // unavailable and puts the status in the message.
                    if (!StringUtils.isBlank(dbStatus) && "Online".equalsIgnoreCase(dbStatus)) {
                        output.append(getPerformanceData(apiProps, pollInterval));
                        output.append(getDatabaseQueryStatistics(monitorProps));
                    } else {
                        availability = "1";
                        errorMessages.add(FormatUtil.getString("am.webclient.azure.sqldatabase.customDCErrorMessageFailure.dbNotAvailable", new String[]{dbStatus}));
                        AMLog.debug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::callMain()::Unable to fetch performance metrics as DB is in " + dbStatus + " status");
                    }
                }
                // DBStatus is written even when the resource could not be read, so a "Deleted"
                // status set from a not-found response still reaches the output. A blank status
                // becomes "-".
                output.append("DBStatus").append("=").append(!StringUtils.isBlank(dbStatus) ? dbStatus : "-").append("\n");
                errorMessage = String.join("<br>", errorMessages);
            } else {
                availability = "1";
                errorMessage = checkAuthProps.getProperty("error");
                AMLog.debug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::callMain()::DC check authentication is failed::Error=" + errorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::callMain()::Exception occurred in SQ: DB data collector::SQLDB=" + sqlDBName + "::Exp=" + e.getMessage());
        }
        // The error lines are written whenever any message was gathered, even while availability
        // is still "0". Partial failures, such as missing query statistics, are therefore reported
        // on an available monitor.
        if (!StringUtils.isBlank(errorMessage)) {
            output.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
            output.append("custom_dc_error_code").append("=").append("error").append("\n");
        }
        // script_message is only added on the paths that set availability to "1".
        if ("1".equals(availability)) {
            output.append("script_message").append("=").append(errorMessage).append("\n");
        }
        output.append("script_availability").append("=").append(availability).append("\n");

        return output.toString();
    }

    /**
     * Reads the database resource from the management API and returns it only when it carries an
     * id. Otherwise it returns null after recording a message. The exception is an empty response
     * with no error entry in apiProps, which returns null without a message.
     */
    @SuppressWarnings({"UseOfObsoleteCollectionType", "CollectionWithoutInitialCapacity", "HardcodedFileSeparator", "CallToThreadDumpStack"})
    private JSONObject getSQLDatabase(Properties apiProps, Properties props) {
        JSONObject sqlDB = null;
        HashMap<String, Properties> proxyChecks = new HashMap<>();
        // Proxy settings are looked up for the management host and passed to the request, keyed by
        // that host.
        proxyChecks.put(azureManagementAPIHost, ProxyUtil.proxyCheck(azureManagementAPIHost));
        // Builds the resource path with the group, server and database names URL-encoded, and
        // turns any "+" in the encoded database name into "%20". The same path is later
        // substituted as ##AzureResourceID## in getPerformanceData.
        encodedDBID = MessageFormat.format("/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Sql/servers/{2}/databases/{3}", subscriptionID, EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(serverName), EnterpriseUtil.encodeString(sqlDBName).replace("+", "%20"));
        String sqlDbResponse = CloudUtility.getResponse(azureManagementAPIHost, "G", encodedDBID + "?api-version=2020-08-01-preview", isOAuthMode, providerId, proxyChecks, null, false, apiProps);
        if (!StringUtils.isBlank(sqlDbResponse)) {
            try {
                JSONObject database = new JSONObject(sqlDbResponse);
                // An id is required. A parsed response without one, or a response that fails to
                // parse, leaves sqlDB null and is reported as no data below.
                sqlDbId = database.optString("id");
                dbKind = database.optString("kind");
                if (!StringUtils.isBlank(sqlDbId)) {
                    sqlDB = database;
                    if (sqlDB.has("properties")) {
                        JSONObject sqlDBProp = sqlDB.optJSONObject("properties");
                        if (sqlDBProp != null) {
                            dbStatus = sqlDBProp.optString("status");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::getSQLDatabase()::Exception while invoking the database API::Exp::" + e.getMessage());
            }
            if (sqlDB == null) {
                errorMessages.add(FormatUtil.getString("am.azure.sql.db.api.nodata"));
                AMLog.debug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::getSQLDatabase()::Retrieved valid API response for the SQL Database::Response::" + sqlDbResponse);
            }
        } else if (!StringUtils.isBlank(apiProps.getProperty("error")) || !StringUtils.isBlank(apiProps.getProperty("errorResponse"))) {
            apiProps.setProperty("DeletedResourceAction", AzureResourcesUtil.checkActionOnDeletedResource(props));
            String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, sqlDBName, resourceGroupName, subscriptionID, sqlDbId, monitorType);
           // availability is taken from apiProps after the error helper has run.
           availability = apiProps.getProperty("availability");
           String code = apiProps.getProperty("responseCode");
           // Not-found codes for the resource or its group mark the database as Deleted. When the
           // configured action for deleted resources is Stop, availability is forced back to "0".
           if (StringUtils.isNotBlank(code) && ("ResourceNotFound".equalsIgnoreCase(code) || "NotFound".equalsIgnoreCase(code) || "ResourceGroupNotFound".equalsIgnoreCase(code))) {
                 dbStatus = "Deleted";
                   if(AzureResourcesUtil.checkActionOnDeletedResource(props).equalsIgnoreCase("Stop")){
                     availability = "0";
                   }
            }
            errorMessages.add(FormatUtil.getString("am.webclient.azure.datacollection.failed", new String[]{errorMsg}));
            AMLog.debug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::getSQLDatabase()::Error while getting the Database details for the API request\nError::" + errorMsg);
        }
        return sqlDB;
    }

    /**
     * Formats nine configuration lines from the resource JSON, writing "-" for any value that is
     * blank or was never reached. Values read before an exception keep their contents, so a
     * failure part way through still prints the earlier fields.
     */
    @SuppressWarnings({"HardcodedLineSeparator", "CallToThreadDumpStack", "HardcodedFileSeparator"})
    private String getConfigurationData(JSONObject sqlDB) {
        StringBuffer output = new StringBuffer();
        // This local resourceGroupName hides the field of the same name. Here it is taken from the
        // resource id, not from the monitor properties.
        String dbName = null, location = null, resourceGroupName = null, dbServer = null, tier = null, creationDate = null, earliestRestoreDate = null, maxSize = null,
                elasticPoolName = null;
        try {
            dbName = sqlDB.optString("name");
            // The location code from the resource is turned into a regional display name.
            location = AzureResourcesUtil.getAzureRegionalDisplayName(sqlDB.optString("location"));
            JSONObject sqlDBProp = null;
            if (sqlDB.has("properties")) {
                sqlDBProp = sqlDB.optJSONObject("properties");
            }
            // The resource group and server names are cut out of the resource id, using the path
            // markers that surround each name.
            if (!StringUtils.isBlank(sqlDbId)) {
                resourceGroupName = AzureResourcesUtil.getResourceName(sqlDbId, "/resourceGroups/", "/providers/");
                dbServer = AzureResourcesUtil.getResourceName(sqlDbId, "/servers/", "/databases/");
            }
            if (sqlDB.has("sku")) {
                JSONObject sku = sqlDB.optJSONObject("sku");
                if (sku != null) {
                    tier = sku.optString("tier");
                }
            }
            if (sqlDBProp != null) {
                creationDate = sqlDBProp.optString("creationDate");
                earliestRestoreDate = sqlDBProp.optString("earliestRestoreDate");
                // maxSizeBytes is turned into whole gigabytes by integer division: 268435456000
                // gives 250, and 1610612736 gives 1. A missing value makes optString return an
                // empty string, so parseLong throws and elasticPoolName is never read.
                maxSize = Long.toString(Long.parseLong(sqlDBProp.optString("maxSizeBytes")) / (1024 * 1024 * 1024));
                elasticPoolName = sqlDBProp.optString("elasticPoolName");
            }
        } catch (Exception e) {
            AMLog.debug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::getConfigurationData()::Error while getting Configuration metrics of the Database=" + dbName + "::Exp=" + e.getMessage());
            // Even when this happens, the lines below are still written, with "-" for the unread
            // values.
            errorMessages.add(FormatUtil.getString("am.webclient.azure.sqldatabase.customDCErrorMessageFailure.confTabMetrics"));
            e.printStackTrace();
        }
        output.append("DBName").append("=").append(!StringUtils.isBlank(dbName) ? dbName : "-").append("\n");
        output.append("Location").append("=").append(!StringUtils.isBlank(location) ? location : "-").append("\n");
        output.append("DBServer").append("=").append(!StringUtils.isBlank(dbServer) ? dbServer : "-").append("\n");
        output.append("ResourceGroupName").append("=").append(!StringUtils.isBlank(resourceGroupName) ? resourceGroupName : "-").append("\n");
        output.append("Edition").append("=").append(!StringUtils.isBlank(tier) ? tier : "-").append("\n");
        output.append("DBCreationDate").append("=").append(!StringUtils.isBlank(creationDate) ? creationDate : "-").append("\n");
        output.append("DBEarliestRestoreDate").append("=").append(!StringUtils.isBlank(earliestRestoreDate) ? earliestRestoreDate : "-").append("\n");
        output.append("DBMaxSize").append("=").append(!StringUtils.isBlank(maxSize) ? maxSize : "-").append("\n");
        output.append("ElasticPoolName").append("=").append(!StringUtils.isBlank(elasticPoolName) ? elasticPoolName : "-").append("\n");

        return output.toString();
    }

    /**
     * Fetches metrics through the metrics framework, using the definitions in this monitor type's
     * framework XML, and returns the framework's text unchanged. The request is templated:
     * placeholders for the resource path, time grain and time span are replaced from
     * replaceTagValues.
     */
    @SuppressWarnings({"UseOfObsoleteCollectionType", "CollectionWithoutInitialCapacity", "HardcodedFileSeparator", "CallToThreadDumpStack"})
    private String getPerformanceData(Properties apiProps, long pollInterval) {
        StringBuilder output = new StringBuilder();
        String interval = null;
        HashMap<String, String> replaceTagValues = null;
        try {
            replaceTagValues = new HashMap<>();
            replaceTagValues.put("##AzureResourceID##", encodedDBID);
            Date now = new Date();
            // The window reaches back max(pollInterval, 10) minutes from now. An interval of 5
            // gives a 10 minute window, 20 gives 20 minutes, and 60 gives 60 minutes.
            String start = CloudConstants.SDFWITHOUTMILLISEONDS.format(new Date(now.getTime() - TimeUnit.MINUTES.toMillis(pollInterval <= 10 ? 10 : pollInterval))), until = CloudConstants.SDFWITHOUTMILLISEONDS.format(now);
            // The time grain follows the interval: up to 10 minutes uses one-minute points, up to
            // 30 uses five-minute points, and anything longer uses fifteen-minute points. A 20
            // minute window with PT5M yields four points.
            if (pollInterval <= 10) {
                interval = "PT1M";
            } else if (pollInterval <= 30) {
                interval = "PT5M";
            } else {
                interval = "PT15M";
            }
            // The span is written as start/end, both formatted without milliseconds.
            String timespan = start + '/' + until;
            replaceTagValues.put("##interval##", interval);
            replaceTagValues.put("##timespan##", timespan);
            // These keys tell the framework which provider, definition file, monitor type and
            // account type the request belongs to.
            HashMap<String, String> keys = new HashMap<>();
            keys.put("providerId", String.valueOf(providerId));
            keys.put("filePath", AzureResourcesConstants.FRAMEWORK_XML_AZURESQLDATABASE);
            keys.put("MonitorType", "AzureSQLDatabase");
            keys.put("status", "RUNNING");
            keys.put("AzureAccountType",azureAccountType);
            // A kind containing "vcore" drops the DTUBasedMetrics group for this poll. The match
            // is case sensitive.
            if (!StringUtils.isBlank(dbKind) && dbKind.contains("vcore")) {
                apiProps.put("NotSupportedGroupIDsInCurrentPoll", "DTUBasedMetrics");
            }
            output.append(AzureFrameworkUtil.getInstance().getData(apiProps, String.valueOf(resourceId), replaceTagValues, keys));
            // Errors are detected from the apiProps entries after the call, not from the output.
            // An empty output with no error entry is reported as missing performance data.
            if (StringUtils.isBlank(apiProps.getProperty("error")) && StringUtils.isBlank(apiProps.getProperty("errorResponse"))) {
                if (StringUtils.isBlank(output)) {
                    errorMessages.add(FormatUtil.getString("am.webclient.azure.sqldatabase.customDCErrorMessageFailure.perfMetrics"));
                    AMLog.debug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::getPerformanceData()::No data returned for performance metrics.");
                }
            } else {
                String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, sqlDBName, resourceGroupName, subscriptionID, sqlDbId, monitorType);
                errorMessages.add(FormatUtil.getString("am.webclient.oraclecloud.perf.dataCollection.failed", new String[]{errorMsg}));
                AMLog.debug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::getPerformanceData()::Error while getting the performance metrics. Error=" + errorMsg);
            }
        } catch (Exception e) {
            AMLog.debug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::getPerformanceData()::Exception while fetching performance metrics. Exp=" + e.getMessage());
            e.printStackTrace();
        }
        return output.toString();
    }

    /**
     * Gathers seven query statistic sections over a direct JDBC connection and returns them joined
     * in a fixed order. It returns an empty string when the credentials are absent, empty or "-",
     * or when the server name fails the pattern. The sections are appended only after all seven
     * calls have returned, so one failing call yields no statistics at all.
     */
    @SuppressWarnings("CallToThreadDumpStack")
    private String getDatabaseQueryStatistics(Properties connectionProps) {
        StringBuffer cpuQueries = new StringBuffer();
        StringBuffer ioQueries = new StringBuffer();
        StringBuffer clrQueries = new StringBuffer();
        StringBuffer waitQueries = new StringBuffer();
        StringBuffer slowQueries = new StringBuffer();
        StringBuffer freqQueries = new StringBuffer();
        StringBuffer blockQueries = new StringBuffer();
        StringBuffer output = new StringBuffer();
        Statement stmt = null;
        String driverNotFound = null;
        String dbConnectionError = null;
        String dbUserName = connectionProps.getProperty("DBUserName"), dbPassword = connectionProps.getProperty("DBPassword");
        // The pattern check uses the serverName field set in callMain, while the URL uses the
        // DBServer property; callMain fills both from that same property.
        if (dbUserName != null && dbPassword != null && !dbUserName.isEmpty() && !dbPassword.isEmpty() && !"-".equals(dbUserName) && !"-".equals(dbPassword) && SecurityUtil.matchPattern(this.serverName, "^[\\p{L}\\p{N}\\-]{1,1024}$")) {
            AMLog.debug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::getDatabaseQueryStatistics()::User provided DB credential is valid to fetch Query statistics");
            Connection con = null;
            // Timeout seconds become milliseconds, as in CheckAuthentication. This line is outside
            // the try, so a non-numeric value throws into callMain's catch, which then skips the
            // DBStatus line and the joined error messages.
            String serverName = connectionProps.getProperty("DBServer"), dbName = connectionProps.getProperty("DBName"), timeout = Long.toString(Long.parseLong(connectionProps.getProperty("Timeout")) * 1000L);
            // The connection settings match the test connection in CheckAuthentication: encrypted,
            // with the certificate checked, and with the same timeouts.
            Properties info = new Properties();
            String url = "jdbc:sqlserver://" + serverName + "." + AzureResourcesUtil.getAzureSQLDatabaseHost(azureAccountType) + ":1433;database=" + bracedUrlValue(dbName) + ";";
            info.put("user", dbUserName + "@" + serverName);
            info.put("password", dbPassword);
            info.put("encrypt", "true");
            info.put("trustServerCertificate", "false");
            info.put("hostNameInCertificate", "*."+AzureResourcesUtil.getAzureSQLDatabaseHost(azureAccountType));
            info.put("loginTimeout", "60");
            info.put("applicationName", "Applications Manager");
            info.put("sslProtocol", "TLSv1.2");
            info.put("socketTimeout", timeout);
            info.put("queryTimeout", "60");
            try {
                Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
                try {
                    con = DriverManager.getConnection(url, info);
                    // The wait and slow-query sections run through this shared Statement; the
                    // other five receive the Connection itself.
                    stmt = con.createStatement();
                    cpuQueries = AzureSQLDatabaseQueryStatisticsUtil.getTopQueriesByCPU(con, sqlDBName, resourceId);
                    ioQueries = AzureSQLDatabaseQueryStatisticsUtil.getTopQueriesByIO(con, sqlDBName, resourceId);
                    clrQueries = AzureSQLDatabaseQueryStatisticsUtil.getTopQueriesByCLR(con, sqlDBName, resourceId);
                    waitQueries = AzureSQLDatabaseQueryStatisticsUtil.getTopWaitsByWaitingTasks(stmt, sqlDBName, resourceId);
                    slowQueries = AzureSQLDatabaseQueryStatisticsUtil.getTopSlowRunningQueries(stmt, sqlDBName, resourceId);
                    freqQueries = AzureSQLDatabaseQueryStatisticsUtil.getTopFreqExecQueries(con, sqlDBName, resourceId);
                    blockQueries = AzureSQLDatabaseQueryStatisticsUtil.getMostBlockedQueries(con, sqlDBName, resourceId);
                    output.append(cpuQueries);
                    output.append(ioQueries);
                    output.append(clrQueries);
                    output.append(waitQueries);
                    output.append(slowQueries);
                    output.append(freqQueries);
                    output.append(blockQueries);
                    AMLog.info("Azure::AzureSQLDatabase::ResID::" + resourceId + "::getDatabaseQueryStatistics()::Successfully fetched query statistics");
                } catch (Exception e) {
                    AMLog.debug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::getDatabaseQueryStatistics()::Exception while creating connection to the database=" + sqlDBName + "::Exception=" + e.getMessage());
                    e.printStackTrace();
                    dbConnectionError = e.getMessage();
                } finally {
                    // The statement and connection are closed on every path. An exception thrown
                    // while closing goes to the outer catch and is reported like a driver failure.
                    if (stmt != null) {
                        stmt.close();
                    }
                    if (con != null) {
                        con.close();
                    }
                }

            } catch (Exception e1) {
                AMLog.debug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::getDatabaseQueryStatistics()::Exception while accessing the driver to the database=" + sqlDBName + "::Exception=" + e1.getMessage());
                e1.printStackTrace();
                driverNotFound = e1.getMessage();
            }
            // A connection or query error takes precedence over a driver error. An empty exception
            // message adds no entry.
            if (dbConnectionError != null) {
                if (dbConnectionError.length() > 0) {
                    errorMessages.add(FormatUtil.getString("am.webclient.azure.sqldatabase.customDCErrorMessageSuccess.DBConnectionIssue", new String[]{dbConnectionError}));
                    AMLog.debug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::getDatabaseQueryStatistics()::Error in DBConnection=" + dbConnectionError);
                }
            } else if (driverNotFound != null && driverNotFound.length() > 0) {
                errorMessages.add(FormatUtil.getString("am.webclient.azure.sqldatabase.customDCErrorMessageSuccess.driverNotFoundIssue", new String[]{driverNotFound}));
                AMLog.debug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::getDatabaseQueryStatistics()::Error in DriverConnection=" + driverNotFound);
            }
        }
        return output.toString();
    }

    /**
     * Wraps a connection URL property value in braces so separators inside it are kept as part of
     * the value. A closing brace inside the value is doubled.
     */
    private static String bracedUrlValue(String value) {
        // For example, "a}b" becomes "{a}}b}", and a null value becomes "{null}" through
        // String.valueOf.
        return "{" + String.valueOf(value).replace("}", "}}") + "}";
    }
}
