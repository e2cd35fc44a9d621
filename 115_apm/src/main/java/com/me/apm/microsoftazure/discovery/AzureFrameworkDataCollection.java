/*
 * Runs one data-collection poll for an Azure resource monitor and returns the results as
 * newline-separated key=value text. callMain checks the monitor properties and authenticates. It
 * then tags PostgreSQL single or flexible servers and fetches the resource description from the
 * management API. Configuration values are pulled from that JSON with JSONPath expressions
 * supplied by a per-type constants class loaded by reflection. Unless a state check blocks it,
 * performance metrics are then gathered per framework group through AzureFrameworkUtil. The steps
 * share instance fields (the output buffer, error set, availability and identifiers set during
 * checking), so the order inside callMain matters: later helpers read what earlier ones set.
 */
package com.me.apm.microsoftazure.discovery;

import com.adventnet.appmanager.cloud.utils.CloudConstants;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.jayway.jsonpath.JsonPath;
import com.me.apm.microsoftazure.resources.constants.AzureAppServiceConstants;
import com.me.apm.microsoftazure.resources.util.AzureFrameworkUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class AzureFrameworkDataCollection implements CustomDCInf {

    /**
     * Starts at "0". It becomes "1" on authentication failure or a blocked resource state, or is
     * copied from the API error properties. It is reported as script_availability.
     */
    private String availability = "0";
    private String monitorType = null;
    /**
     * Default host; validateMonitorProperties replaces it with the host for the monitor's account
     * type.
     */
    private String azureManagementAPIHost = "management.azure.com";
    private String azureAccountType = "AzureGlobal";
    /**
     * "N.D" placeholders stay in place when the value cannot be resolved.
     */
    private String resourceName = "N.D", azureResourceID = "N.D";
    /**
     * Filled from the constants class by getServiceAPIMetrics. The value is then replaced by the
     * value actually found, so the blocked-state message shows what the resource reported.
     */
    private String performanceMetricDispName = "N.D", performanceMetricValue = "N.D";
    /**
     * Single buffer that every step appends its key=value lines to; callMain returns its contents.
     */
    private StringBuilder output = new StringBuilder();
    /**
     * Proxy settings keyed by host, filled once per poll for the management host and passed to
     * each REST call.
     */
    private HashMap<String,Properties> proxyChecks = new HashMap<>();
    /**
     * A set, so an identical error text raised by several steps is reported only once when
     * AzureResourcesUtil.getErrorMessage joins them.
     */
    private Set<String> errorMessages = new HashSet<>();
    /**
     * Holds request headers, copied from the authentication result only when not in OAuth mode,
     * and reused by every API call.
     */
    private Properties accessToken = new Properties();
    private long resourceID = -1L;
    private long providerID = -1L;
    /**
     * In minutes, from pollintervalinmin; it drives the metric timespan and time grain.
     */
    private long pollInterval = -1L;
    private boolean isOAuthMode = false;
    private String subscriptionID = null;
    /**
     * Resource API path built by getAzureService. getReplaceTagValues later inserts it as
     * ##AzureResourceID## in the metric requests, so it must be set first.
     */
    private String encodedAzureResourceID = null;
    private String resourceGroupName = null;
    /**
     * Cleared by getServiceAPIMetrics when the state metric differs from the expected value;
     * callMain then skips performance collection.
     */
    private boolean isPerformanceDataCollectionAllowed = true;
    private String resourceType = null;
    /**
     * Values taken from the resource JSON for later decisions; currently only "reserved", which is
     * read by getConditionToSkipPerformanceDC.
     */
    private Map<String, String> globalReferenceVariables = new HashMap<>();

    @Override
    public Properties CheckAuthentication(Properties props) {
        // Stores the type so later log lines carry it, then delegates with that same type.
        resourceType = props.getProperty("RESOURCETYPE");
        return AzureResourcesUtil.DcCheckAuthentication(props, resourceType);
    }

    /**
     * Drives the whole poll and always returns the buffered text rather than throwing. The
     * early-return branches write their own script_availability and error lines. Every other path
     * falls through to the common trailer at the end.
     */
    @Override
    public String callMain(Properties monitorProps) {
        String errorMessage = "";
        try {
            if (this.validateMonitorProperties(monitorProps)) {
                // Uses monitorType before getFrameworkMonitorTypeForAzureNamespace may append a
                // suffix to it.
                Properties checkAuthProps = AzureResourcesUtil.DcCheckAuthentication(monitorProps, monitorType);
                if ("passed".equalsIgnoreCase(checkAuthProps.getProperty("authentication"))) {
                    // Must precede any REST call, because the calls read isOAuthMode, providerID
                    // and the stored headers.
                    this.validateOAuthProps(checkAuthProps);
                    // Must precede getAzureService, since a PostgreSQL single server changes
                    // monitorType and therefore which constants class and framework file are used.
                    getFrameworkMonitorTypeForAzureNamespace();
                    AMLog.info("Azure::" + resourceType + "::ResID::" + resourceID + "::callMain()::SubscriptionID=" + subscriptionID + "::Monitorname=" + monitorProps.getProperty("displayname") + "::Authentication Passed for the given client credentials.");
                    // The key is the resource type followed by "ResourceGroupName"; for a type X
                    // the line reads "XResourceGroupName=<group>".
                    output.append(resourceType + "ResourceGroupName").append("=").append(resourceGroupName).append("\n");
                    JSONObject azureService = this.getAzureService(monitorProps);
                    if (azureService != null) {
                        this.getServiceAPIMetrics(azureService.toString());
                        // Blocked state: reports availability "1" with the expected-state message
                        // and returns at once, so no performance data is collected.
                        if (!isPerformanceDataCollectionAllowed) {
                            AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::callMain()::::Unable to perform data collection::performanceMetricName::" + performanceMetricDispName + "::performanceMetricValue::" + performanceMetricValue);
                            availability = "1";
                            String availDownMessage = FormatUtil.getString("am.azure.framework.provisioning.state.not.succeeded", new String[]{resourceType, performanceMetricDispName, performanceMetricValue});
                            errorMessage = FormatUtil.getString("am.amazon.rds.authfailed.customdcmsg", new String[]{availDownMessage});
                            output.append("script_availability").append("=").append(this.availability).append("\n");
                            output.append("script_message").append("=").append(errorMessage).append("\n");
                            output.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
                            output.append("custom_dc_error_code").append("=").append("error").append("\n");
                            return output.toString();
                        }
                        this.initPerformanceMetricsDataCollection();
                        // On the success path monitorError is written with code 5 and no message;
                        // failure paths write code 1 followed by the message.
                        output.append("monitorError").append("=").append(5).append("##").append("\n");
                    } else {
                        errorMessage = FormatUtil.getString("am.webclient.azure.datacollection.failed", new String[]{AzureResourcesUtil.getErrorMessage(this.errorMessages)});
                        // getAzureService may copy availability "1" from the API error properties;
                        // in that case only script_message is written.
                        if ("1".equalsIgnoreCase(this.availability)) {
                            output.append("script_message").append("=").append(errorMessage).append("\n");
                        } else if (!(AzureResourcesUtil.checkActionOnDeletedResource(monitorProps).equalsIgnoreCase("Stop") && "NotFound".equals(monitorProps.getProperty("responseCode")))) {
                            output.append("monitorError").append("=").append(1).append("##").append(errorMessage).append("\n");
                        }
                        AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::callMain()::::Obtained null value for the instance object, thus unable to get instance details via rest API. ErrorMessage:" + errorMessage);
                    }
                } else {
                    this.availability = "1";
                    errorMessage = FormatUtil.getString("am.webclient.azure.datacollection.failed", new String[]{checkAuthProps.getProperty("error")});
                    output.append("script_message").append("=").append(errorMessage).append("\n");
                    AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::callMain()::SubscriptionID=" + subscriptionID + "::Monitorname=" + monitorProps.getProperty("displayname") + "::Authentication failed for the given client credentails::ErrorMessage::" + errorMessage);
                }
            } else {
                // -1 means the resource ID could not be parsed. This branch returns its own full
                // trailer, so the common trailer below is not added.
                if (resourceID == -1L) {
                    AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::callMain()::::Unable to perform data collection due to invalid resourceID");
                    errorMessage = FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs");
                    output.append("monitorError").append("=").append(1).append("##").append(errorMessage).append("\n");
                    output.append("script_availability").append("=").append(availability).append("\n");
                    output.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
                    output.append("custom_dc_error_code").append("=").append("error").append("\n");
                    return output.toString();
                } else {
                    errorMessage = FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs");
                    output.append("monitorError").append("=").append(1).append("##").append(errorMessage).append("\n");
                    AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::callMain()::::Invalid input monitor arguments for the Subscription ID::" + subscriptionID + "::ErrorMessage::" + errorMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception keeps whatever availability was already set.
            errorMessage = FormatUtil.getString("am.webclient.office365.error.ExceptionInDC");
            output.append("monitorError").append("=").append(1).append("##").append(errorMessage).append("\n");
            AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::callMain()::::Authentication Failure or Network Issue for SUBSCRIPTIONID::" + subscriptionID + "::Exception::" + e.getMessage());
        }
        // Common trailer, written by every path that did not return early.
        output.append("script_availability").append("=").append(availability).append("\n");
        if(StringUtils.isBlank(errorMessage)){
            // Falls back to the collected errors, so failures from performance collection still
            // surface on the success path.
            errorMessage = AzureResourcesUtil.getErrorMessage(this.errorMessages);
        }
        if (StringUtils.isNotBlank(errorMessage)) {
            output.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
            output.append("custom_dc_error_code").append("=").append("error").append("\n");
        }
        return output.toString();
    }

    private void validateOAuthProps(Properties checkAuthProps) {
        // The casts expect a Boolean and a Long in the authentication result. A missing
        // isOAuthMode would throw when unboxed and land in callMain's catch.
        this.isOAuthMode = (Boolean) checkAuthProps.get("isOAuthMode");
        this.providerID = (Long) checkAuthProps.get("providerId");
        if (!this.isOAuthMode) {
            accessToken.put("RequestHeaders", checkAuthProps.get("RequestHeaders"));
        }
    }

    /**
     * Fills the shared identifiers and returns true only when every required value is present. Any
     * exception yields false, and callMain then picks its message based on whether resourceID
     * parsed.
     */
    private boolean validateMonitorProperties(Properties monitorProps) {
        try {
            resourceID = AzureResourcesUtil.parseResourceID(monitorProps);
            monitorType = monitorProps.getProperty("RESOURCETYPE");
            // resourceType must be set here because the next lines read the property named
            // resourceType + "ID".
            resourceType = monitorType;
            azureAccountType = AzureResourcesUtil.getAzureAccountType(monitorProps);
            azureManagementAPIHost = AzureResourcesUtil.getAzureManagementAPIHost(azureAccountType);
            // The proxy lookup is done once here and reused by every request in the poll.
            proxyChecks.put(azureManagementAPIHost, ProxyUtil.proxyCheck(azureManagementAPIHost));
            subscriptionID = monitorProps.getProperty("SubscriptionID");
            azureResourceID = monitorProps.getProperty(resourceType + "ID");
            // A numeric string such as "15" gives 15. A blank or non-numeric value gives 60.
            // Digits too large for an int throw, which makes this method return false.
            pollInterval = (StringUtils.isNumeric(monitorProps.getProperty("pollintervalinmin"))) ? Integer.parseInt(monitorProps.getProperty("pollintervalinmin")) : 60L;
            // Resource group and name are both derived from the full resource ID rather than read
            // as separate properties.
            Properties props = AzureResourcesUtil.getResourceNameAndResourceGroupNameFromAzureResourceID(azureResourceID);
            resourceGroupName = props.getProperty("ResourceGroupName");
            resourceName = props.getProperty("ResourceName");
            if (StringUtils.isNotBlank(subscriptionID) && StringUtils.isNotBlank(resourceGroupName) && StringUtils.isNotBlank(resourceName) && StringUtils.isNotBlank(azureResourceID) && pollInterval != -1L && resourceID != -1L && StringUtils.isNotBlank(monitorType) && StringUtils.isNotBlank(resourceType) && StringUtils.isNotBlank(azureAccountType) && StringUtils.isNotBlank(azureManagementAPIHost)) {
                return true;
            } else {
                AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::validateMonitorProperties()::::Authentication failed for the provided inputs");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::validateMonitorProperties()::::Authentication failed for the provided inputs::Exception::" + e.getMessage());
        }
        return false;
    }

    /**
     * Fetches the resource description as JSON. It returns null when the response is blank or an
     * error occurred, after recording a message in errorMessages.
     */
    private JSONObject getAzureService(Properties props) {
        JSONObject azureService = null;
        Properties apiProps = new Properties();
        // CloudUtility reports failures by writing error, errorResponse, responseCode and
        // availability back into apiProps; these are read below.
        apiProps.put("toCheckResponseIfError", true);
        if (!isOAuthMode) {
            apiProps.put("RequestHeaders",accessToken.get("RequestHeaders"));
        }
        try {
            // Class name is the package plus monitorType plus "Constants", for example
            // AzureAppServiceConstants for "AzureAppService". Its static methods are invoked with
            // a null target.
            Class<?> constants = Class.forName("com.me.apm.microsoftazure.resources.constants." + this.monitorType + "Constants");
            // The getAPI pattern is filled with the subscription, the encoded group and the
            // encoded name as arguments 0, 1 and 2.
            encodedAzureResourceID = MessageFormat.format((String) constants.getMethod("getAPI").invoke(null), this.subscriptionID, EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(resourceName));
            // The API version from the constants class is appended directly to the resource path
            // to form the request path.
            String response = CloudUtility.getResponse(this.azureManagementAPIHost, "G", encodedAzureResourceID + ((String) constants.getMethod("getAPIVersion").invoke(null)), this.isOAuthMode, this.providerID, this.proxyChecks, (String) null, false, apiProps);
            if (StringUtils.isNotBlank(response)) {
               azureService = new JSONObject(response);
            }
            if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
                apiProps.setProperty("DeletedResourceAction", AzureResourcesUtil.checkActionOnDeletedResource(props));
                String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, this.resourceID, this.resourceName, this.resourceGroupName, this.subscriptionID, this.azureResourceID, this.monitorType);
                // Availability follows whatever the error handling in CloudUtility decided.
                this.availability = apiProps.getProperty("availability");
                String code = apiProps.getProperty("responseCode");
                // The three not-found codes are normalised to "NotFound" on the monitor properties
                // so callMain can recognise a deleted resource. If the configured action is
                // "Stop", availability is forced back to "0".
                if(StringUtils.isNotBlank(code) && ("ResourceNotFound".equalsIgnoreCase(code) || "NotFound".equalsIgnoreCase(code) || "ResourceGroupNotFound".equalsIgnoreCase(code))){
                    props.setProperty("responseCode", "NotFound");
                    if (AzureResourcesUtil.checkActionOnDeletedResource(props).equalsIgnoreCase("Stop")) {
                        availability = "0";
                    }
                }
                this.errorMessages.add(errorMsg);
                AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::getAzureService()::::Error while invoking " + this.resourceType + " ::Rest API::ErrorMessage::" + errorMsg);
            } else {
                // No error was reported but the body was empty, so a generic null-service message
                // is recorded instead.
                if (azureService == null) {
                    this.errorMessages.add(FormatUtil.getString("am.azure.framework.api.service.null", new String[]{resourceName, resourceType}));
                    AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::getAzureService()::::Null value obtained for the " + this.resourceType + " for the given credentials");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.errorMessages.add(FormatUtil.getString("am.azure.framework.api.service.null", new String[]{resourceName, resourceType}));
            AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::getAzureService()::::Exception while invoking " + this.resourceType + " rest API::Exception::" + e.getMessage());
        }
        return azureService;
    }

    /**
     * For each configured metric, runs its JSONPath query on the raw JSON and writes metric=value.
     * It also checks the state metric that decides whether performance collection may proceed.
     */
    private void getServiceAPIMetrics(String azureService) {
        try {
            Class<?> constants = Class.forName("com.me.apm.microsoftazure.resources.constants." + this.monitorType + "Constants");
            // Maps each output metric name to the JSONPath expression that extracts it.
            Map<String, String> confAttributeMapping = (Map<String, String>) constants.getMethod("getConfigMetricMapping").invoke(null);
            List<String> metricList = new ArrayList<>(confAttributeMapping.keySet());
            String performanceMetricName = (String) constants.getMethod("getPerfAttributeName").invoke(null);
            // Display name and expected value of the state metric, used in the blocked-state
            // message.
            performanceMetricDispName = (String) constants.getMethod("getStateMetricName").invoke(null);
            performanceMetricValue = (String) constants.getMethod("getStateMetricValue").invoke(null);
            AMLog.info("Azure::" + resourceType + "::ResID::" + resourceID + "::getServiceAPIMetrics()::::Performance Metric Name :: " + performanceMetricDispName + " :: and its Value :: " + performanceMetricValue);
            for (String metric : metricList) {
                String query = confAttributeMapping.get(metric);
                Object list = null;
                try {
                    // A path that does not resolve throws. It is logged and the value becomes
                    // "N.D", so the metric is still written.
                    list = JsonPath.read(azureService, query);
                } catch (Exception e) {
                    AMLog.info("Azure::" + resourceType + "::ResID::" + resourceID + "::getServiceAPIMetrics()::::Exception while fetching metrics from the service API JSON for " + this.resourceType + "::Exception::" + e.getMessage());
                }
                String value = (list == null) ? "N.D" : String.valueOf(list);
                if(!value.equals("N.D")){
                    // Location values become regional display names. Names containing "date" or
                    // "created", plus AppServiceLastModifiedTime, are converted from Zulu time to
                    // local time. Everything else goes through getCustomValueFromJSONResponse.
                    if(metric.toLowerCase().contains("location")){
                        value = AzureResourcesUtil.getAzureRegionalDisplayName(value);
                    } else if (metric.toLowerCase().contains("date") || metric.toLowerCase().contains("created") || "AppServiceLastModifiedTime".equals(metric)) {
                        value = CloudUtility.getInstance().convertZuluToLocalDate(value).toString();
                    } else {
                        value = getCustomValueFromJSONResponse(metric, value, azureService);
                    }
                }
                output.append(metric).append("=").append(value).append("\n");
                // Only metrics whose name contains the state attribute name take part. If the
                // expected value is X and the actual value is Y, the flag becomes false and the
                // value becomes Y. A later matching metric is then compared against Y, so the last
                // matching metric decides.
                if (StringUtils.isNotBlank(performanceMetricName) && StringUtils.isNotBlank(performanceMetricValue) && metric.contains(performanceMetricName)) {
                    isPerformanceDataCollectionAllowed = value.equalsIgnoreCase(performanceMetricValue);
                    performanceMetricValue = value;
                } else {
                    AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::getServiceAPIMetrics()::::Data collection will not be performed as " + performanceMetricDispName + " is not in " + performanceMetricValue);
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
            AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::getServiceAPIMetrics()::::Exception while getting service API metrics for " + this.resourceType + "::Exception::" + ee.getMessage());
        }
    }

    /**
     * One framework group gives a single call without group overrides. Several groups give one
     * call per group, each listing the other groups as unsupported. An empty list collects
     * nothing.
     */
    private void initPerformanceMetricsDataCollection() {
        try {
            Class<?> constants = Class.forName("com.me.apm.microsoftazure.resources.constants." + this.monitorType + "Constants");
            List<String> groupNames = (List<String>) constants.getMethod("getFrameworkGroupNames").invoke(null);
            if(groupNames.size() == 1){
                getPerformanceData(groupNames.get(0), null, null, -1L);
            } else if (groupNames.size() > 1) {
                Map<String,Map<String,String>> groupSpecificData = (HashMap) constants.getMethod("getGroupSpecificData").invoke(null);
                for(String groupName : groupNames){
                    // May skip AdditionalMetrics for App Service, depending on the Reserved value
                    // captured earlier by getServiceAPIMetrics.
                    if(getConditionToSkipPerformanceDC(groupName)){
                        continue;
                    }
                    String notSupportedGroupNames = getNotSupportedGroupNames(groupNames, groupName);
                    String timeInterval = null;
                    long pollIntervalDur = -1L;
                    if(groupSpecificData != null && groupSpecificData.get(groupName) != null ){
                        timeInterval = groupSpecificData.get(groupName).get("TimeInterval");
                        // At a poll interval of 30 minutes or less, the group's own PollInterval
                        // is used, else the monitor's. For example, 5 with a group value "60"
                        // gives 60, while 45 stays 45. A missing PollInterval entry throws and
                        // ends the loop through the catch below.
                        pollIntervalDur = (pollInterval <= 30) ? Integer.valueOf(groupSpecificData.get(groupName).get("PollInterval")) : pollInterval;
                    }
                    getPerformanceData(groupName,notSupportedGroupNames, timeInterval, pollIntervalDur);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::initPerformanceMetricsDataCollection()::::Exception::" + e.getMessage());
        }
    }

    /**
     * Collects one metric group by running the type's framework XML through AzureFrameworkUtil.
     * Output goes to the buffer and API errors go to errorMessages.
     */
    private void getPerformanceData(String groupName, String notSupportedGroupNames, String timeInterval, long pollIntervalDur) {
        // Relative path ./conf/MicrosoftAzureConfigurations/<monitorType>Framework.xml, so it
        // depends on the process working directory and on the possibly suffixed monitorType.
        String filePath = "." + File.separator + "conf" + File.separator + "MicrosoftAzureConfigurations" + File.separator + this.monitorType + "Framework.xml";
        Properties apiProps = new Properties();
        apiProps.put("toCheckResponseIfError", true);
        if (!isOAuthMode) {
            apiProps.put("RequestHeaders",accessToken.get("RequestHeaders"));
        }
        try {
            HashMap<String, String> replaceTagValues = getReplaceTagValues();
            HashMap<String, String> keys = getFrameworkKeys(filePath);
            // Group-specific interval and timespan override the defaults only in the multi-group
            // case, and only when both values are present. For example, a duration of 60 at 10:00
            // gives the span 09:00/10:00.
            if(StringUtils.isNotBlank(notSupportedGroupNames)){
                apiProps.put("NotSupportedGroupIDsInCurrentPoll",notSupportedGroupNames);
                if(StringUtils.isNotBlank(timeInterval) && pollIntervalDur != -1L){
                    Date now = new Date();
                    String start = CloudConstants.SDFWITHOUTMILLISEONDS.format(new Date(now.getTime() - TimeUnit.MINUTES.toMillis(pollIntervalDur)));
                    String until = CloudConstants.SDFWITHOUTMILLISEONDS.format(now);
                    String timespan = start + "/" + until;
                    replaceTagValues.put("##interval##", timeInterval);
                    replaceTagValues.put("##timespan##", timespan);
                }
            }
            // Marks where this call's output begins, so the emptiness check below only looks at
            // what this group added.
            int performanceDataStart = output.length();
            // The App Service platform group is gathered as a scalar map and then formatted by an
            // App Service specific function that also receives the poll interval.
            if (StringUtils.isNotBlank(groupName) && monitorType.equalsIgnoreCase("AzureAppService") && "AppServicePlatformMetrics".equalsIgnoreCase(groupName)) {
                AzureFrameworkUtil azUtil = AzureFrameworkUtil.getInstance();
                azUtil.setIsScalarMetricsMapNeeded(true);
                azUtil.getData(apiProps, String.valueOf(resourceID), replaceTagValues, keys);
                HashMap<String, String> performanceData = azUtil.getScalarMapWithData();
                apiProps.put("pollintervalinmin",pollInterval);
                apiProps.put("performanceData",performanceData);
                output.append(AzureAppServiceConstants.getFormattedValuesForPerformanceMetrics.apply(apiProps));
            } else {
                output.append(AzureFrameworkUtil.getInstance().getData(apiProps, String.valueOf(resourceID), replaceTagValues, keys));
            }
            // Errors are wrapped in the performance error message and do not change availability.
            if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
                String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceID, resourceName, resourceGroupName, subscriptionID, azureResourceID, monitorType);
                errorMessages.add(FormatUtil.getString("am.azure.aks.performance.errormessage", new String[]{errorMsg}));
                AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::getPerformanceData()::::getPerformanceData()::::Error while invoking Azure Monitor metrics::Error::" + errorMsg);
            } else {
                if(StringUtils.isBlank(output.substring(performanceDataStart))){
                    AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::getPerformanceData()::::No performance data collected");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::getPerformanceData()::::Exception while invoking " + this.resourceType + " rest API::Exception::" + e.getMessage());
        }
    }

    /**
     * Builds the placeholder values substituted into the framework XML requests. An exception
     * returns a partially filled or empty map rather than null.
     */
    private HashMap<String, String> getReplaceTagValues() {
        String interval = null;
        HashMap<String, String> replaceTagValues = null;
        try {
            replaceTagValues = new HashMap<>();
            replaceTagValues.put("##AzureResourceID##", encodedAzureResourceID);
            Date now = new Date();
            String start = CloudConstants.SDFWITHOUTMILLISEONDS.format(new Date(now.getTime() - TimeUnit.MINUTES.toMillis(pollInterval)));
            String until = CloudConstants.SDFWITHOUTMILLISEONDS.format(now);
            String apiVersion = "2018-01-01";
            // The time grain follows the poll interval: 30 or less gives PT1M, 31 to 59 gives
            // PT5M, and 60 or more gives PT1H. For example, 45 gives PT5M with a span from 45
            // minutes ago to now.
            if (pollInterval <= 30) {
                interval = "PT1M";
            } else if (pollInterval < 60) {
                interval = "PT5M";
            } else if (pollInterval >= 60) {
                interval = "PT1H";
            }
            String timespan = start + "/" + until;
            replaceTagValues.put("##interval##", interval);
            replaceTagValues.put("##timespan##", timespan);
            replaceTagValues.put("##version##", apiVersion);
            AMLog.info("Azure::" + resourceType + "::ResID::" + resourceID + "::getReplaceTagValues()::::time grain=" + interval + "::timespan=" + timespan);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::getReplaceTagValues()::::Exception while framing replace tag values for the framework xml::Exception::" + e.getMessage());
        }
        return replaceTagValues;
    }

    /**
     * Context values that AzureFrameworkUtil.getData reads along with the XML path; status is
     * always "RUNNING".
     */
    private HashMap<String, String> getFrameworkKeys(String filePath) {
        HashMap<String, String> keys = new HashMap<>();
        try {
            keys.put("providerId", String.valueOf(this.providerID));
            keys.put("filePath", filePath);
            keys.put("MonitorType", this.monitorType);
            keys.put("status", "RUNNING");
            keys.put("AzureAccountType", azureAccountType);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::getFrameworkKeys()::::Exception while framing key values for the framework xml::Exception::" + e.getMessage());
        }
        return keys;
    }

    private void getFrameworkMonitorTypeForAzureNamespace() {
        // azureResourceID was checked as non-blank earlier. Single servers get the "Single"
        // suffix, which selects a different constants class and framework file. Flexible servers
        // keep their type but still emit the marker line.
        if (azureResourceID.contains("Microsoft.DBforPostgreSQL/servers")) {
            this.monitorType = monitorType + "Single";
            output.append("DatabaseforPostgreSQLSingleOrFlexible=Single").append("\n");
        } else if (azureResourceID.contains("Microsoft.DBforPostgreSQL/flexibleServers")) {
            output.append("DatabaseforPostgreSQLSingleOrFlexible=Flexible").append("\n");
        }
    }

    /**
     * For example, groups [A, B, C] with group B give "A,C". remove drops only the first
     * occurrence of the name.
     */
    private String getNotSupportedGroupNames(List<String> groupNames, String groupName) {
        List<String> remainingGroupNames = new ArrayList<>(groupNames);
        remainingGroupNames.remove(groupName);
        return String.join(",", remainingGroupNames);
    }

    /**
     * True only for App Service's AdditionalMetrics group when the captured Reserved value is
     * "true", case-insensitively.
     */
    private boolean getConditionToSkipPerformanceDC(String groupName) {
        return ((monitorType.equals("AzureAppService")) && ("AdditionalMetrics".equals(groupName)) && globalReferenceVariables.containsKey("reserved") && "true".equalsIgnoreCase(globalReferenceVariables.get("reserved")));
    }

    /**
     * Keeps the segment after the last "/" for AppServicePlanName, so "/x/y/plan1" gives "plan1",
     * and a value without "/" is kept whole. A Reserved value is remembered for the skip check and
     * returned unchanged.
     */
    private String getCustomValueFromJSONResponse(String metric, String value, String jsonResponse){
        if("AppServicePlanName".equals(metric)){
            value = value.substring(value.lastIndexOf("/") + 1);
        } else if ("Reserved".equals(metric)) {
            globalReferenceVariables.put("reserved",value);
        }
        return value;
    }

}
