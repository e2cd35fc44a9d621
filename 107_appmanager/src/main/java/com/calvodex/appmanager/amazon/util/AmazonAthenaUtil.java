/*
 * Helpers for collecting Amazon Athena flow log data for one resource. They send JSON POST
 * requests to AWS using the instance's credentials and region, check the replies for validity and
 * access-denied errors, and add user-facing errors to the shared ErrorBuilder. Other members turn
 * a flow log format string into Athena column definitions, read text values from result rows,
 * parse numbers with zero or default fallbacks, and format traffic rates. The result of
 * invokeApiResponse may be null, and both checkAccessDenied and getValidResponse accept that.
 * Static helpers read bounded numeric settings from global config and shut down executor pools.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.constants.AmazonAthenaConstants;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared utility class for Amazon Athena Flow Log data collection.
 */
public class AmazonAthenaUtil {

    private final String accessKey;
    private final String secretAccessKey;
    private final String region;
    /**
     * Receives the errors added by reportAccessDenied and isValidAwsResponse; the same object the
     * caller passed in, so errors build up there.
     */
    private final ErrorBuilder errorBuilder;
    /**
     * Used only to tag log messages.
     */
    private final Long resourceId;

    public AmazonAthenaUtil(Long resourceId, String accessKey, String secretAccessKey, String region, ErrorBuilder errorBuilder) {
        this.resourceId = resourceId;
        this.accessKey = accessKey;
        this.secretAccessKey = secretAccessKey;
        this.region = region;
        this.errorBuilder = errorBuilder;
    }

    /**
     * The message is the permission text itself, so getMessage and getDeniedPermission return the
     * same string.
     */
    public static class AthenaAccessDeniedException extends Exception {
        private final String deniedPermission;

        public AthenaAccessDeniedException(String deniedPermission) {
            super(deniedPermission);
            this.deniedPermission = deniedPermission;
        }

        public String getDeniedPermission() {
            return deniedPermission;
        }
    }

    /**
     * Checks whether an API response is an AccessDeniedException and throws if so.
     */
    public void checkAccessDenied(Properties apiResponse, String permission) throws AthenaAccessDeniedException {
        // A null response, or one without an errorResponse property, counts as no error and
        // returns without throwing.
        String errorResponse = apiResponse != null ? apiResponse.getProperty("errorResponse") : null;
        if (StringUtils.isNotBlank(errorResponse) && errorResponse.contains("AccessDeniedException")) {
            AMLog.debug("AmazonAthenaUtil::" + this.resourceId + "::checkAccessDenied():: Access denied for permission: " + permission);
            throw new AthenaAccessDeniedException(permission);
        }
    }

    /**
     * Inspects the failure reason of a failed Athena query to detect AccessDenied issues.
     */
    public void checkQueryFailureForAccessDenied(String failureReason) throws AthenaAccessDeniedException {
        // The checks run in order and the first match throws, so a reason that contains both "not
        // authorized to perform" and "Access Denied" reports the extracted permission rather than
        // the S3 hint.
        if (StringUtils.isBlank(failureReason)) return;

        // "is not authorized to perform: xxx:YYY on resource"
        if (failureReason.contains("not authorized to perform")) {
            String permission = extractPermissionFromFailureReason(failureReason);
            AMLog.debug("AmazonAthenaUtil::" + this.resourceId
                    + "::checkQueryFailureForAccessDenied():: Query failed due to access denied for permission: " + permission);
            throw new AthenaAccessDeniedException(permission);
        }

        // Generic AccessDenied message, reported as an S3 access issue
        if (failureReason.contains("Access Denied") || failureReason.contains("AccessDenied")) {
            AMLog.debug("AmazonAthenaUtil::" + this.resourceId
                    + "::checkQueryFailureForAccessDenied():: Query failed due to S3 access denied");
            throw new AthenaAccessDeniedException("s3:Access (check S3 bucket permissions)");
        }

        // "Insufficient permissions" message
        if (failureReason.contains("Insufficient permissions")) {
            // Any message that reaches this branch lacks "not authorized to perform", so it also
            // lacks the extractor's marker, and the permission comes back as "Unknown Permission".
            String permission = extractPermissionFromFailureReason(failureReason);
            AMLog.debug("AmazonAthenaUtil::" + this.resourceId
                    + "::checkQueryFailureForAccessDenied():: Query failed due to insufficient permissions, possible missing permission: " + permission);
            throw new AthenaAccessDeniedException(permission);
        }
    }

    /**
     * Example: "User: x is not authorized to perform: athena:GetQueryResults on resource: y" gives
     * the text between the marker and " on resource", which is " athena:GetQueryResults", trimmed
     * to "athena:GetQueryResults".
     */
    private String extractPermissionFromFailureReason(String failureReason) {
        String marker = "not authorized to perform:";
        int startIdx = failureReason.indexOf(marker);
        if (startIdx == -1) return "Unknown Permission";

        startIdx += marker.length();
        int endIdx = failureReason.indexOf(" on resource", startIdx);
        // With no " on resource", the permission ends at the next space; searching from startIdx +
        // 1 skips the space right after the colon.
        if (endIdx == -1) endIdx = failureReason.indexOf(" ", startIdx + 1);
        // With no later space at all, the permission runs to the end of the string.
        if (endIdx == -1) endIdx = failureReason.length();
        return failureReason.substring(startIdx, endIdx).trim();
    }

    /**
     * Adds a localized error with the permission placed in the message, then logs it.
     */
    public void reportAccessDenied(String permission) {
        this.errorBuilder.addError(2, null, true,
                FormatUtil.getString("am.aws.vpc.athena.permission.issue", new String[]{permission}), new String[]{});
        AMLog.debug("AmazonAthenaUtil::" + this.resourceId + ":: Access denied: " + permission);
    }

    /**
     * Returns the raw body only when the response is marked as JSON; error or non-JSON responses
     * give null.
     */
    public String getValidResponse(Properties apiResponse) {
        if (apiResponse == null) return null;
        boolean isValid = apiResponse.containsKey("response") && "true".equals(apiResponse.getProperty("isJSONResponse"));
        return isValid ? apiResponse.getProperty("response") : null;
    }

    /**
     * The x-amz-target header selects the AWS operation, and the body is sent as JSON 1.1. Any
     * exception is logged and turned into null, so callers must handle a null result.
     */
    public Properties invokeApiResponse(String serviceName, String target, JSONObject payload) {
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("x-amz-target", target);
        headers.put("content-type", "application/x-amz-json-1.1");

        try {
            APIRequests request = new APIRequests(serviceName, "POST", "/", headers, null, "/");
            request.setPayload(payload);
            return AWSUtil.getResponseForAPI(request, this.region, this.accessKey, this.secretAccessKey);
        } catch (Exception e) {
            AMLog.debug("AmazonAthenaUtil::" + this.resourceId + "::invokeResponseJson():: Exception invoking '"
                    + target + "': " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * An API name missing from the whitelist map is rejected without adding an error. The key
     * "EmptyResponse" accepts an empty object such as {}. Otherwise the reply must contain the
     * mapped key, and if it does not, an invalid-response error is added.
     */
    public boolean isValidAwsResponse(String apiName, JSONObject jsonResponse) {
        String key = AmazonAthenaConstants.PROXY_ENV_API_RESPONSE_WHITELIST_KEYS.get(apiName);
        if (key == null) return false;
        if (key.equalsIgnoreCase("EmptyResponse") && jsonResponse.isEmpty()) {
            return true;
        }
        if (jsonResponse.has(key)) return true;

        AMLog.debug("AmazonAthenaUtil::" + this.resourceId + "::isValidAwsResponse():: Invalid response for '" + apiName + "'");
        this.errorBuilder.addError(2, null, true,
                FormatUtil.getString("am.aws.vpc.api.invalidresponse", new String[]{apiName}), new String[]{});
        return false;
    }

    /**
     * Each "{name}" placeholder is replaced everywhere it occurs; for example, "SELECT * FROM
     * {table}" with table=flows becomes "SELECT * FROM flows". Placeholders with no entry in the
     * map stay as they are.
     */
    public String replaceTokens(String template, Map<String, String> tokens) {
        if (template == null || tokens == null) return template;
        String result = template;
        for (Map.Entry<String, String> entry : tokens.entrySet()) {
            result = result.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return result;
    }

    /**
     * Strips single quotes instead of escaping them, so "O'Brien" becomes "OBrien"; null becomes
     * an empty string.
     */
    public String sanitizeValue(String value) {
        return value == null ? "" : value.replace("'", "");
    }

    /**
     * Zero, negative or non-numeric input falls back to the default; for example, "-5" and "abc"
     * both return defaultValue.
     */
    public int parsePositiveInt(String value, int defaultValue) {
        if (StringUtils.isBlank(value)) return defaultValue;
        try {
            int parsed = Integer.parseInt(value.trim());
            return parsed > 0 ? parsed : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Blank or unparseable input gives 0, so a bad value cannot be told apart from a real zero.
     */
    public long parseLongValue(String value) {
        if (StringUtils.isBlank(value)) return 0L;
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Same rule as parseLongValue: blank or unparseable input gives 0.0.
     */
    public double parseDoubleValue(String value) {
        if (StringUtils.isBlank(value)) return 0.0d;
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0.0d;
        }
    }

    /**
     * Integer division truncates: 125 packets over 60 s gives "2". A non-positive input gives
     * "N.D".
     */
    public String formatPacketsPerSecond(long totalPackets, long pollIntervalInSeconds) {
        if (totalPackets <= 0 || pollIntervalInSeconds <= 0) return "N.D";
        return String.valueOf(totalPackets / pollIntervalInSeconds);
    }

    public String formatMbPerSecond(long totalBytes, long pollIntervalInSeconds) {
        if (totalBytes <= 0 || pollIntervalInSeconds <= 0) return "N.D";
        // One MB is 1048576 bytes: 6291456 bytes over 60 s is 0.1 MB/s, shown as "0.10". Locale.US
        // keeps the decimal point a dot.
        double mbPerSec = (totalBytes / (pollIntervalInSeconds * 1048576.0d));
        return String.format(Locale.US, "%.2f", mbPerSec);
    }

    public String formatMbPerPacket(long totalBytes, long totalPackets) {
        if (totalBytes <= 0 || totalPackets <= 0) return "N.D";
        // 2097152 bytes over 4 packets is 0.5 MB per packet, shown as "0.50"; small packets round
        // to "0.00".
        double mbPerPacket = ((double)totalBytes / (double)totalPackets) / 1048576.0d;
        return String.format(Locale.US, "%.2f", mbPerPacket);
    }

    /**
     * Example: "${version} ${srcport} ${action}" gives three columns: version INT, srcport INT,
     * action STRING.
     */
    public JSONArray buildFlowLogColumns(String flowLogFormat) {
        JSONArray columnsArray = new JSONArray();
        if (flowLogFormat == null) return columnsArray;

        String[] fields = flowLogFormat.split(" ");
        for (String field : fields) {
            // Splitting on a single space leaves empty tokens wherever spaces repeat, and this
            // check skips them.
            if (field == null || field.trim().isEmpty()) continue;

            String columnName = field.replace("${", "").replace("}", "");
            String type = resolveFlowLogFieldType(columnName);
            columnsArray.put(new JSONObject().put("Name", columnName).put("Type", type));
        }
        return columnsArray;
    }

    public String resolveFlowLogFieldType(String columnName) {
        if (columnName == null) return "STRING";
        // Matching is case-sensitive, so "SrcPort" or any unlisted field is typed STRING.
        switch (columnName) {
            case "version":
            case "srcport":
            case "dstport":
                return "INT";
            case "protocol":
            case "packets":
            case "bytes":
            case "start":
            case "end":
                return "BIGINT";
            default:
                return "STRING";
        }
    }

    /**
     * Adds one entry per cell, and a cell that is missing or not an object becomes "", so
     * positions stay in line with the column order.
     */
    public List<String> extractRowValues(JSONArray dataArray) {
        List<String> values = new ArrayList<>();
        if (dataArray == null) return values;

        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject dataObj = dataArray.optJSONObject(i);
            values.add(dataObj != null ? dataObj.optString("VarCharValue", "") : "");
        }
        return values;
    }

    public String getValueIgnoreCase(Map<String, String> row, String key) {
        if (row == null || row.isEmpty() || StringUtils.isBlank(key)) return null;
        // Tries an exact match first, then returns the first key that matches ignoring case, in
        // the map's iteration order.
        if (row.containsKey(key)) return row.get(key);

        for (Map.Entry<String, String> entry : row.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public static long resolvePositiveLongConfig(String key, long defaultValue, long minValue, long maxValue) {
        String cacheValue = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(key, String.valueOf(defaultValue));
        long value;
        try {
            value = Long.parseLong(cacheValue.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
        // The minimum is exclusive: with minValue 5, a stored 5 returns the default. Values above
        // maxValue are clamped, and non-numeric text returns the default.
        if (value <= minValue) return defaultValue;
        return Math.min(value, maxValue);
    }

    public static long resolvePositiveLongConfig(String key, long defaultValue, long maxValue) {
        String cacheValue = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(key, String.valueOf(defaultValue));
        long value;
        try {
            value = Long.parseLong(cacheValue.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
        // Zero or negative values return the default; larger ones are capped at maxValue.
        if (value <= 0L) return defaultValue;
        return Math.min(value, maxValue);
    }

    public static int resolvePositiveIntConfig(String key, int defaultValue, int minValue, int maxValue) {
        String cacheValue = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(key, String.valueOf(defaultValue));
        int value;
        try {
            value = Integer.parseInt(cacheValue.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
        // Same rules as the long version: a value at or below minValue gives the default, and
        // anything above maxValue is clamped.
        if (value <= minValue) return defaultValue;
        return Math.min(value, maxValue);
    }

    public static void closeExecutorService(ExecutorService executor, long resourceId) {
        // A null executor, or one already shut down, returns at once.
        if (executor == null || executor.isShutdown()) return;

        executor.shutdown();
        try {
            // Shutdown has two stages. It waits up to 10 s for running tasks, then interrupts them
            // with shutdownNow and waits up to 10 s more, so the caller can block for about 20 s.
            if (!executor.awaitTermination(10L, TimeUnit.SECONDS)) {
                executor.shutdownNow();
                if (!executor.awaitTermination(10L, TimeUnit.SECONDS)) {
                    AMLog.debug("AmazonAthenaUtil::" + resourceId
                            + "::closeExecutorService():: Executor pool did not terminate within timeout.");
                }
            }
        } catch (InterruptedException e) {
            AMLog.debug("AmazonAthenaUtil::" + resourceId
                    + "::closeExecutorService():: Interrupted while awaiting termination. Forcing shutdownNow. Reason: "
                    + e.getMessage());
            executor.shutdownNow();
            // Restores the interrupt flag that awaitTermination cleared, so code up the call stack
            // still sees the interruption.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            AMLog.debug("AmazonAthenaUtil::" + resourceId
                    + "::closeExecutorService():: Exception during shutdown. Reason: " + e.getMessage());
        }
    }
}
