package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.jayway.jsonpath.JsonPath;
import com.calvodex.appmanager.amazon.constants.AmazonAthenaConstants;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.AmazonAthenaUtil;
import com.calvodex.appmanager.amazon.util.ErrorBuilder;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Amazon Athena Data Collector for VPC metrics.
 *
 * This class is responsible for:
 * <ul>
 *   <li>Ensuring Glue database/table/partition exist for VPC flow logs</li>
 *   <li>Executing per-ENI Athena queries to collect metrics</li>
 *   <li>Aggregating metrics from ENI level to Subnet and VPC level</li>
 *   <li>Populating configMetrics and tabularMetrics maps</li>
 * </ul>
 *
 * <p>Shared aggregation structures used by the async ENI tasks are thread-safe:</p>
 * <ul>
 *   <li>{@link MetricsAggregate} declares every method {@code synchronized}; subnet aggregates
 *       are created via {@code ConcurrentHashMap.computeIfAbsent}.</li>
 *   <li>{@link #accessDeniedFlag} is an {@link AtomicBoolean}.</li>
 *   <li>{@link #asyncErrorsByStageAndCode} and {@link #asyncErrorEniIdsByStageAndCode}
 *       are {@link ConcurrentHashMap}-based.</li>
 * </ul>
 */
public class AmazonAthenaDataCollector {

    //region Instance Fields (final)
    private final String region;
    private final ErrorBuilder errorBuilder;
    private final Properties monitorProps;
    private final Properties athenaProps;
    private final Map<String, String> configMetrics;
    private final Map<String, Map<String, Map<String, String>>> tabularMetrics;
    private final Map<String, String> eniIdtoSubnetIdMap;
    //endregion

    //region Instance Fields (set in setMonitorProps)
    private Long resourceId;
    private int pollIntervalInSeconds;
    private AmazonAthenaUtil athenaUtil;
    private String athenaResourceID;
    private String flowLogFormat;
    private String bucketLocation;
    private String queryOutputLocation;
    private String databaseName;
    private String tableName;
    //endregion

    //region Instance Fields (mutable)
    /** Tracks whether access denied was detected during async processing */
    private final AtomicBoolean accessDeniedFlag = new AtomicBoolean(false);
    /** Tracks whether we're currently in async batch processing mode */
    private final AtomicBoolean isAsyncProcessing = new AtomicBoolean(false);
    /** Thread-safe collection of error counts per stage and error code for unified logging */
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>> asyncErrorsByStageAndCode =
            new ConcurrentHashMap<>();
    /** Thread-safe collection of failed ENI IDs per stage and error code (only populated when debug logging is enabled) */
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, Set<String>>> asyncErrorEniIdsByStageAndCode =
            new ConcurrentHashMap<>();
    //endregion

    //region Static Configurable Fields
    /** Configurable via am.aws.vpc.athena.query.execution.retry.limit */
    private static long queryExecutionRetryLimit;
    /** Configurable via am.aws.athena.query.execution.wait.interval.secs */
    private static long queryExecutionWaitIntervalSeconds;
    /** Configurable via am.aws.vpc.athena.max.eni.metrics.collection.limit */
    private static long maxEniAthenaMetricsCollectionLimit;
    /** Configurable via am.aws.vpc.athena.async.thread.pool.size */
    private static int asyncThreadPoolSize;
    /** Configurable via am.aws.vpc.athena.async.error.debug.logging; when true, collects ENI IDs for error reporting */
    private static boolean asyncErrorDebugLogging;

    static {
        // Each assignment runs only if the ones before it succeed. If one throws, the rest keep
        // Java defaults (0 or false). With a zero wait interval, polling still waits one second.
        // With a zero retry limit, the do-while still polls once.
        try {
            queryExecutionRetryLimit = AmazonAthenaUtil.resolvePositiveLongConfig("am.aws.vpc.athena.query.execution.retry.limit", 5, 3, 10);
            queryExecutionWaitIntervalSeconds = AmazonAthenaUtil.resolvePositiveLongConfig("am.aws.athena.query.execution.wait.interval.secs", 1, 3);
            maxEniAthenaMetricsCollectionLimit = AmazonAthenaUtil.resolvePositiveLongConfig("am.aws.vpc.athena.max.eni.metrics.collection.limit", 200, 500);
            asyncThreadPoolSize = AmazonAthenaUtil.resolvePositiveIntConfig("am.aws.vpc.athena.async.thread.pool.size", 10, 5, 15);
            asyncErrorDebugLogging = DBUtil.getGlobalConfigValueasBoolean("am.aws.vpc.athena.async.error.debug.logging");
        } catch (Exception e) {
            AMLog.debug(AmazonAthenaDataCollector.class.getSimpleName() + "::static initializer:: Exception while loading static config: " + e.getMessage());
            e.printStackTrace();
        }
    }

    //region MetricsAggregate (Thread-Safe Aggregation)
    /**
     * Thread-safe aggregation container for metrics collected across multiple ENIs.
     * Used for both Subnet-level and VPC-level aggregation.
     *
     * <p>Thread-safety is achieved by declaring every method (both mutators and
     * accessors) as {@code synchronized} on this object's monitor.</p>
     */
    private static final class MetricsAggregate {
        /**
         * Divisor for the per-second rates. Zero or negative makes the rate getters return "0".
         */
        private final int pollIntervalInSeconds;
        private long acceptedCount;
        private long rejectedCount;
        private long skippedCount;
        private long nodataCount;

        /**
         * Raw sums over all contributing ENIs. They are turned into rates only in the getters, so
         * the bytes are divided by the interval once, at the end.
         */
        private long txPackets;
        private long txBytes;
        private long rxPackets;
        private long rxBytes;
        /**
         * Sum of per-ENI average durations and how many ENIs had a positive average. Dividing one
         * by the other gives each ENI equal weight, whatever its traffic.
         */
        private double txAvgDurationSum;
        private double rxAvgDurationSum;
        private int txDurationCount;
        private int rxDurationCount;

        /** Tracks whether any protocol data (accept/reject/skip/nodata) was aggregated */
        private boolean hasProtocolData;
        /** Tracks whether any Tx data was aggregated */
        private boolean hasTxData;
        /** Tracks whether any Rx data was aggregated */
        private boolean hasRxData;

        MetricsAggregate(int pollIntervalInSeconds) {
            this.pollIntervalInSeconds = pollIntervalInSeconds;
        }

        /**
         * Marks protocol data present even when the value is 0. A subnet whose ENIs returned rows
         * therefore reports "0", not N.D, for all four counts.
         */
        synchronized void addAccepted(long val) {
            this.acceptedCount += val;
            this.hasProtocolData = true;
        }

        synchronized void addRejected(long val) {
            this.rejectedCount += val;
            this.hasProtocolData = true;
        }

        synchronized void addSkipped(long val) {
            this.skippedCount += val;
            this.hasProtocolData = true;
        }

        synchronized void addNoData(long val) {
            this.nodataCount += val;
            this.hasProtocolData = true;
        }

        /**
         * hasTxData is set even for zero packets and bytes, which moves the rate getters from N.D
         * to "0". A non-positive avgDuration is left out of the duration average.
         */
        synchronized void addTx(long packets, long bytes, double avgDuration) {
            this.txPackets += packets;
            this.txBytes += bytes;
            this.hasTxData = true;
            if (avgDuration > 0) {
                this.txAvgDurationSum += avgDuration;
                this.txDurationCount++;
            }
        }

        synchronized void addRx(long packets, long bytes, double avgDuration) {
            this.rxPackets += packets;
            this.rxBytes += bytes;
            this.hasRxData = true;
            if (avgDuration > 0) {
                this.rxAvgDurationSum += avgDuration;
                this.rxDurationCount++;
            }
        }

        synchronized String getTxPacketPerSecond() {
            if (!hasTxData) return "N.D";
            // Integer division truncates: 12345 packets over 600 s gives "20".
            return txPackets > 0 && pollIntervalInSeconds > 0 ? String.valueOf(txPackets / pollIntervalInSeconds) : "0";
        }

        synchronized String getTxMbPerSecond() {
            if (!hasTxData) return "N.D";
            if (txBytes <= 0 || pollIntervalInSeconds <= 0) return "0";
            // 1048576 bytes per MB. 62914560 bytes over 600 s is 60 MB / 600 = "0.10". Locale.US
            // keeps a period as the decimal mark.
            return String.format(Locale.US, "%.2f", txBytes / (pollIntervalInSeconds * 1048576.0));
        }

        synchronized String getRxPacketPerSecond() {
            if (!hasRxData) return "N.D";
            return rxPackets > 0 && pollIntervalInSeconds > 0 ? String.valueOf(rxPackets / pollIntervalInSeconds) : "0";
        }

        synchronized String getRxMbPerSecond() {
            if (!hasRxData) return "N.D";
            if (rxBytes <= 0 || pollIntervalInSeconds <= 0) return "0";
            return String.format(Locale.US, "%.2f", rxBytes / (pollIntervalInSeconds * 1048576.0));
        }

        synchronized String getAverageTxPacketSizeMb() {
            if (!hasTxData || txBytes <= 0 || txPackets <= 0) return "N.D";
            // Bytes per packet divided by 1048576. 1048576 bytes over 1024 packets is 1024 bytes
            // per packet, which formats as "0.00". Unlike the rate getters, zero bytes or packets
            // give N.D here, not "0".
            return String.format(Locale.US, "%.2f", (double) txBytes / txPackets / 1048576.0);
        }

        synchronized String getAverageRxPacketSizeMb() {
            if (!hasRxData || rxBytes <= 0 || rxPackets <= 0) return "N.D";
            return String.format(Locale.US, "%.2f", (double) rxBytes / rxPackets / 1048576.0);
        }

        synchronized String getAcceptedCount() {
            return hasProtocolData ? String.valueOf(acceptedCount) : "N.D";
        }

        synchronized String getRejectedCount() {
            return hasProtocolData ? String.valueOf(rejectedCount) : "N.D";
        }

        synchronized String getSkippedCount() {
            return hasProtocolData ? String.valueOf(skippedCount) : "N.D";
        }

        synchronized String getNoDataCount() {
            return hasProtocolData ? String.valueOf(nodataCount) : "N.D";
        }

        /**
         * Averages the Tx mean and the Rx mean of per-ENI durations, skipping a side with no
         * positive value. Tx ENI averages 4 and 6 give 5, Rx 3 gives 3, and the result is (5 + 3)
         * / 2 = "4.00". With Tx alone at 5 the result is "5.00".
         */
        synchronized String getAverageRequestDuration() {
            if (!hasTxData && !hasRxData) return "N.D";
            double txAvg = txDurationCount > 0 ? txAvgDurationSum / txDurationCount : 0;
            double rxAvg = rxDurationCount > 0 ? rxAvgDurationSum / rxDurationCount : 0;
            int count = 0;
            double total = 0;
            if (txAvg > 0) {
                total += txAvg;
                count++;
            }
            if (rxAvg > 0) {
                total += rxAvg;
                count++;
            }
            // Reached when ENIs sent or received data but none had a positive duration.
            if (count == 0) return "N.D";
            return String.format(Locale.US, "%.2f", total / count);
        }
    }
    //endregion

    /**
     * Constructor for AmazonAthenaDataCollector.
     *
     * @param region             AWS region
     * @param monitorProps       Monitor properties (credentials, poll interval)
     * @param athenaProps        Athena-specific properties (resource IDs, locations)
     * @param errorBuilder       Error collection builder
     * @param configMetrics      Config metrics map to populate
     * @param tabularMetrics     Tabular metrics map to populate
     * @param eniIdToSubnetIdMap Mapping of ENI IDs to Subnet IDs
     */
    public AmazonAthenaDataCollector(String region, Properties monitorProps, Properties athenaProps,
                                      ErrorBuilder errorBuilder, Map<String, String> configMetrics,
                                      Map<String, Map<String, Map<String, String>>> tabularMetrics,
                                      Map<String, String> eniIdToSubnetIdMap) {
        // Assigned before setMonitorProps, which reads monitorProps, athenaProps, region and
        // errorBuilder.
        this.region = region;
        this.errorBuilder = errorBuilder;
        this.monitorProps = monitorProps;
        this.athenaProps = athenaProps;
        this.configMetrics = configMetrics;
        this.tabularMetrics = tabularMetrics;
        this.eniIdtoSubnetIdMap = eniIdToSubnetIdMap;
        setMonitorProps();
    }

    private void setMonitorProps() {
        // Long.valueOf throws NumberFormatException when resourceid is missing or not numeric, so
        // construction fails.
        resourceId = Long.valueOf(monitorProps.getProperty("resourceid"));
        String accessKey = monitorProps.getProperty("accessKey");
        String secretAccessKey = monitorProps.getProperty("Password");

        // athenaUtil must exist before the parse call below and before any Glue or Athena call.
        athenaUtil = new AmazonAthenaUtil(resourceId, accessKey, secretAccessKey, region, errorBuilder);

        // Get poll interval in seconds
        String pollIntervalProp = monitorProps.getProperty("pollintervalinmin");
        // Minutes to seconds; 5 gives 300. Every rate in this class divides by this value.
        pollIntervalInSeconds = athenaUtil.parsePositiveInt(pollIntervalProp, 10) * 60;

        athenaResourceID = athenaProps.getProperty("ResourceID");
        // The yyyy/MM/dd partition path is appended to this value with no separator, so it must
        // end with a slash.
        bucketLocation = athenaProps.getProperty("S3BucketLocation");
        queryOutputLocation = athenaProps.getProperty("QueryOutputLocation");
        flowLogFormat = athenaProps.getProperty("FlowLogFormat");
        databaseName = athenaProps.getProperty("AthenaDatabaseName");
        tableName = athenaProps.getProperty("AthenaTableName");
    }

    /**
     * Main entry point for Athena data collection.
     *
     * @param eniTableMap ENI details from EC2 collector (keyed by ENI ID)
     */
    public void callMain(Map<String, Map<String, String>> eniTableMap) {
        // Without an Athena resource ID nothing is collected, and the metric maps are left as they
        // are.
        if (StringUtils.isBlank(athenaResourceID)) {
            AMLog.debug(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                    "::callMain():: Athena Resource ID is empty. Skipping data collection.");
            return;
        }

        try {
            // 1. Ensure Glue infrastructure exists
            if (!ensureGlueDatabaseExists() || !ensureGlueTableExists() || !ensurePartitionExists()) {
                AMLog.debug(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                        "::callMain():: Failed to ensure Glue database/table/partition exist. Skipping data collection.");
                return;
            }

            // 2. Execute per-ENI queries
            executePerEniQueries(eniTableMap);

        } catch (AmazonAthenaUtil.AthenaAccessDeniedException ade) {
            // Denials from the Glue and partition steps arrive here. Denials during ENI queries
            // are handled inside executePerEniQueries.
            athenaUtil.reportAccessDenied(ade.getDeniedPermission());
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                    "::callMain()::Exception occurred during data collection: " + e.getMessage());
        }
    }

    //---------------------------------------------------------------------
    // Glue Database, Table, and Partition Management
    //---------------------------------------------------------------------

    /**
     * Ensures that the Glue database exists for VPC flow logs.
     * Creates the database if it doesn't exist.
     *
     * @return true if database exists or was created successfully, false otherwise
     * @throws AmazonAthenaUtil.AthenaAccessDeniedException if access is denied for the Glue GetDatabase operation
     */
    private boolean ensureGlueDatabaseExists() throws AmazonAthenaUtil.AthenaAccessDeniedException {
        try {
            JSONObject body = new JSONObject()
                    .put("Name", databaseName);

            Properties apiResponse = athenaUtil.invokeApiResponse(
                    "glue",
                    "AWSGlue.GetDatabase",
                    body);

            String response = athenaUtil.getValidResponse(apiResponse);

            // A blank valid response together with an errorResponse property is the failure shape
            // every API call in this class tests for.
            if (StringUtils.isBlank(response) && apiResponse.containsKey("errorResponse")) {
                String errorMsg = apiResponse.getProperty("errorResponse");
                // Runs before the not-found branch, so a denial is handled before the error could
                // turn into a create attempt.
                athenaUtil.checkAccessDenied(apiResponse, "glue:GetDatabase");

                // Check if database doesn't exist
                if (errorMsg.contains("EntityNotFoundException")) {
                    AMLog.debug(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                            "::ensureGlueDatabaseExists():: Database not found. Attempting to create Glue database: " + databaseName);
                    return createGlueDatabase();
                }

                AMLog.debug(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                        "::ensureGlueDatabaseExists():: Failed to get Glue database. Error: " + errorMsg);
                errorBuilder.addError(2, null, true, AWSUtil.parseErrorMessage(apiResponse));
                return false;
            }

            JSONObject jsonResponse = APIRequests.getResponseAsJSONObject(response);
            if (!athenaUtil.isValidAwsResponse("AWSGlue.GetDatabase", jsonResponse)) {
                return false;
            }

            String dbNameInResponse = JsonPath.read(response, "$.Database.Name");
            // A response naming another database is treated as failure, and no creation is tried.
            if (!databaseName.equals(dbNameInResponse)) {
                return false;
            }

            return true;
        } catch (AmazonAthenaUtil.AthenaAccessDeniedException ade) {
            throw ade;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                    "::ensureGlueDatabaseExists():: Exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * Creates the Glue database for VPC flow logs.
     *
     * @return true if database was created successfully, false otherwise
     * @throws AmazonAthenaUtil.AthenaAccessDeniedException if access is denied for the Glue CreateDatabase operation
     */
    private boolean createGlueDatabase() throws AmazonAthenaUtil.AthenaAccessDeniedException {
        try {
            JSONObject dbInput = new JSONObject()
                    .put("Name", databaseName)
                    .put("Description", "ME APM - VPC " + athenaResourceID + " flow logs");

            JSONObject body = new JSONObject()
                    .put("DatabaseInput", dbInput);

            Properties apiResponse = athenaUtil.invokeApiResponse(
                    "glue",
                    "AWSGlue.CreateDatabase",
                    body);

            String response = athenaUtil.getValidResponse(apiResponse);

            if (StringUtils.isBlank(response) && apiResponse.containsKey("errorResponse")) {
                // Checked before the generic error is recorded, so a denial takes the
                // access-denied path.
                athenaUtil.checkAccessDenied(apiResponse, "glue:CreateDatabase");
                AMLog.debug(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                        "::createGlueDatabase():: Failed to create Glue database. Error: " + apiResponse.getProperty("errorResponse"));
                errorBuilder.addError(2, null, true, AWSUtil.parseErrorMessage(apiResponse));
                return false;
            }

            JSONObject jsonResponse = APIRequests.getResponseAsJSONObject(response);
            if (!athenaUtil.isValidAwsResponse("AWSGlue.CreateDatabase", jsonResponse)) {
                return false;
            }
            return true;
        } catch (AmazonAthenaUtil.AthenaAccessDeniedException ade) {
            throw ade;
        } catch (Exception e) {
            AMLog.debug(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                    "::createGlueDatabase():: Exception: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Ensures that the Glue table exists for VPC flow logs.
     * Creates the table if it doesn't exist.
     *
     * @return true if table exists or was created successfully, false otherwise
     * @throws AmazonAthenaUtil.AthenaAccessDeniedException if access is denied for the Glue GetTable or CreateTable operation
     */
    private boolean ensureGlueTableExists() throws AmazonAthenaUtil.AthenaAccessDeniedException {
        try {
            JSONObject body = new JSONObject()
                    .put("DatabaseName", databaseName)
                    .put("Name", tableName);

            Properties apiResponse = athenaUtil.invokeApiResponse(
                    "glue",
                    "AWSGlue.GetTable",
                    body);

            String response = athenaUtil.getValidResponse(apiResponse);

            if (StringUtils.isBlank(response) && apiResponse.containsKey("errorResponse")) {
                String errorMsg = apiResponse.getProperty("errorResponse");
                // Same order as for the database: the denial check comes first, and only
                // EntityNotFoundException leads to creation.
                athenaUtil.checkAccessDenied(apiResponse, "glue:GetTable");

                // Check if table doesn't exist
                if (errorMsg.contains("EntityNotFoundException")) {
                    return createGlueTable();
                }

                AMLog.debug(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                        "::ensureGlueTableExists():: Failed to get Glue table. Error: " + errorMsg);
                errorBuilder.addError(2, null, true, AWSUtil.parseErrorMessage(apiResponse));
                return false;
            }

            JSONObject jsonResponse = APIRequests.getResponseAsJSONObject(response);
            if (!athenaUtil.isValidAwsResponse("AWSGlue.GetTable", jsonResponse)) {
                return false;
            }

            String tableNameInResponse = JsonPath.read(response, "$.Table.Name");
            if (!tableName.equals(tableNameInResponse)) {
                return false;
            }
            return true;
        } catch (AmazonAthenaUtil.AthenaAccessDeniedException ade) {
            // Rethrown for the same reason as in ensureGlueDatabaseExists, including denials
            // raised inside createGlueTable.
            throw ade;
        } catch (Exception e) {
            AMLog.debug(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                    "::ensureGlueTableExists():: Exception: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Creates the Glue table for VPC flow logs.
     *
     * @return true if table was created successfully, false otherwise
     * @throws AmazonAthenaUtil.AthenaAccessDeniedException if access is denied for the Glue CreateTable operation
     */
    private boolean createGlueTable() throws AmazonAthenaUtil.AthenaAccessDeniedException {
        try {
            // Build columns from flow log format
            JSONArray columns = athenaUtil.buildFlowLogColumns(flowLogFormat);

            // Build partition keys
            JSONArray partitionKeys = new JSONArray()
                    .put(new JSONObject()
                            .put("Name", "date")
                            .put("Type", "date"));

            // Build storage descriptor
            JSONObject storageDescriptor = new JSONObject()
                    .put("Columns", columns)
                    .put("Location", bucketLocation)
                    .put("InputFormat", "org.apache.hadoop.mapred.TextInputFormat")
                    .put("OutputFormat", "org.apache.hadoop.hive.ql.io.HiveIgnoreKeyTextOutputFormat")
                    .put("SerdeInfo", new JSONObject()
                            .put("SerializationLibrary", "org.apache.hadoop.hive.serde2.lazy.LazySimpleSerDe")
                            .put("Parameters", new JSONObject()
                                    .put("field.delim", " ")
                            )
                    );

            // Build table input
            JSONObject tableInput = new JSONObject()
                    .put("Name", tableName)
                    .put("Description", "ME APM - VPC Flow Logs Table")
                    .put("StorageDescriptor", storageDescriptor)
                    .put("PartitionKeys", partitionKeys)
                    .put("TableType", "EXTERNAL_TABLE")
                    .put("Parameters", new JSONObject()
                            .put("skip.header.line.count", "1")
                    );

            // An external table over bucketLocation. Each line is split on single spaces, and one
            // header line per file is skipped. The single partition key "date" of type date is
            // filled per day by ensurePartitionExists. Column names come from flowLogFormat, so
            // the format must include the fields the queries use: interface-id, action,
            // log-status, srcaddr, dstaddr, packets, bytes, start and end.
            JSONObject body = new JSONObject()
                    .put("DatabaseName", databaseName)
                    .put("TableInput", tableInput);

            Properties apiResponse = athenaUtil.invokeApiResponse(
                    "glue",
                    "AWSGlue.CreateTable",
                    body);

            String response = athenaUtil.getValidResponse(apiResponse);

            if (StringUtils.isBlank(response) && apiResponse.containsKey("errorResponse")) {
                athenaUtil.checkAccessDenied(apiResponse, "glue:CreateTable");
                AMLog.debug(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                        "::createGlueTable():: Failed to create Glue table. Error: " + apiResponse.getProperty("errorResponse"));
                errorBuilder.addError(2, null, true, AWSUtil.parseErrorMessage(apiResponse));
                return false;
            }

            JSONObject jsonResponse = APIRequests.getResponseAsJSONObject(response);
            if (!athenaUtil.isValidAwsResponse("AWSGlue.CreateTable", jsonResponse)) {
                return false;
            }
            return true;
        } catch (AmazonAthenaUtil.AthenaAccessDeniedException ade) {
            throw ade;
        } catch (Exception e) {
            AMLog.debug(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                    "::createGlueTable():: Exception: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Ensures that the current day's partition exists in the Glue table.
     * Creates the partition if it doesn't exist.
     *
     * @return true if partition exists or was created successfully, false otherwise
     * @throws AmazonAthenaUtil.AthenaAccessDeniedException if access is denied for the Glue GetPartition operation or during partition creation
     */
    private boolean ensurePartitionExists() throws AmazonAthenaUtil.AthenaAccessDeniedException {
        try {
            // The partition day is taken in UTC, matching the yyyy/MM/dd folders the flow logs are
            // written to.
            String partitionDate = LocalDate.now(ZoneOffset.UTC).toString();
            String[] parts = partitionDate.split("-");

            // Validate date format: should have exactly 3 parts (year, month, day)
            if (parts.length != 3) {
                return false;
            }

            // yyyy-MM-dd becomes yyyy/MM/dd, the folder layout under bucketLocation.
            String s3DatePath = parts[0] + "/" + parts[1] + "/" + parts[2];
            // DATE is backquoted because it is a keyword in the DDL. The value is the same
            // yyyy-MM-dd string passed to Glue as the partition value.
            String partitionSpec = "`DATE`='" + partitionDate + "'";
            String location = bucketLocation + s3DatePath;

            // Try to get the partition
            JSONObject body = new JSONObject()
                    .put("DatabaseName", databaseName)
                    .put("TableName", tableName)
                    .put("PartitionValues", new JSONArray().put(partitionDate));

            Properties apiResponse = athenaUtil.invokeApiResponse(
                    "glue",
                    "AWSGlue.GetPartition",
                    body);

            String response = athenaUtil.getValidResponse(apiResponse);

            if (StringUtils.isBlank(response) && apiResponse.containsKey("errorResponse")) {
                String errorMsg = apiResponse.getProperty("errorResponse");
                athenaUtil.checkAccessDenied(apiResponse, "glue:GetPartition");

                // Check if partition doesn't exist
                if (errorMsg.contains("EntityNotFoundException")) {
                    // The partition is created through an Athena ALTER TABLE query, not through
                    // Glue. This path therefore needs Athena query permissions and a usable
                    // queryOutputLocation.
                    return executeAlterPartition(partitionSpec, location, partitionDate);
                }

                AMLog.debug(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                        "::ensurePartitionExists():: Failed to get Glue partition. Error: " + errorMsg);
                errorBuilder.addError(2, null, true, AWSUtil.parseErrorMessage(apiResponse));
                return false;
            }

            JSONObject jsonResponse = APIRequests.getResponseAsJSONObject(response);
            if (!athenaUtil.isValidAwsResponse("AWSGlue.GetPartition", jsonResponse)) {
                return false;
            }

            String partitionInResponse = JsonPath.read(response, "$.Partition.Values[0]");
            if (!partitionDate.equals(partitionInResponse)) {
                return false;
            }
            return true;
        } catch (AmazonAthenaUtil.AthenaAccessDeniedException ade) {
            // Rethrown so denials from GetPartition or from the ALTER query reach callMain.
            throw ade;
        } catch (Exception e) {
            AMLog.debug(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                    "::ensurePartitionExists():: Exception: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Executes an ALTER TABLE query to create a partition in the Glue table.
     *
     * @param partitionSpec Partition specification (e.g., "`DATE`='2023-10-01'")
     * @param location      S3 location of the partition data
     * @param partitionDate Partition date for logging
     * @return true if partition was created successfully, false otherwise
     * @throws AmazonAthenaUtil.AthenaAccessDeniedException if access is denied during query execution
     */
    private boolean executeAlterPartition(String partitionSpec, String location, String partitionDate)
            throws AmazonAthenaUtil.AthenaAccessDeniedException {
        // IF NOT EXISTS keeps the statement harmless if the partition appears between the
        // GetPartition check and this query.
        String alterQuery = String.format(
                "ALTER TABLE %s.%s ADD IF NOT EXISTS PARTITION(%s) LOCATION '%s'",
                databaseName,
                tableName,
                partitionSpec,
                location);

        // A null eniId keeps errors on the immediate reporting path, even during async processing.
        JSONObject startResponse = startAthenaQuery(alterQuery, null);  // No ENI ID for partition creation
        if (startResponse != null) {
            String queryExecutionId = startResponse.optString("QueryExecutionId");
            if (StringUtils.isNotBlank(queryExecutionId) && ensureSuccessfulQueryExecution(queryExecutionId, null)) {
                AMLog.debug(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                        "::executeAlterPartition():: Partition created successfully for date " + partitionDate);
                return true;
            }
        }
        AMLog.info(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                "::executeAlterPartition():: Failed to create partition for date " + partitionDate);
        errorBuilder.addError(2, null, true,
                FormatUtil.getString("am.aws.athena.partition.creation.failed.msg", new String[]{partitionDate}));
        return false;
    }

    //---------------------------------------------------------------------
    // Query Execution
    //---------------------------------------------------------------------

    /**
     * Executes Athena queries for each ENI and aggregates metrics at Subnet and VPC levels.
     *
     * @param eniTableMap ENI details from EC2 collector
     */
    private void executePerEniQueries(Map<String, Map<String, String>> eniTableMap) {
        if (eniTableMap == null || eniTableMap.isEmpty()) {
            AMLog.info(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                    "::executePerEniQueries():: No ENIs available for Athena queries.");
            return;
        }

        // Initialize ENI metrics with defaults
        for (Map<String, String> eniDetails : eniTableMap.values()) {
            if (eniDetails == null) continue;
            for (String metric : AmazonAthenaConstants.ATHENA_METRICS) {
                // Every ENI starts at N.D under "ENI" plus each ATHENA_METRICS name. ENIs past the
                // limit, ENIs without a PrivateIP, and ENIs whose queries fail or return nothing
                // still carry a value.
                eniDetails.put("ENI" + metric, "N.D");
            }
        }

        // Calculate time range
        long endTime = Instant.now().getEpochSecond();
        // The window is the last poll interval in epoch seconds; a 600 s interval gives [now -
        // 600, now]. The queries keep only records that both start and end inside it.
        long startTime = endTime - pollIntervalInSeconds;

        // Thread-safe aggregation structures for metrics
        Map<String, MetricsAggregate> subnetAggregates = new ConcurrentHashMap<>();
        // Reuses a SubnetDetails table already in tabularMetrics. Rows are written only for
        // subnets that received data.
        Map<String, Map<String, String>> subnetDetailsTable = tabularMetrics.computeIfAbsent(
                "SubnetDetails", k -> new ConcurrentHashMap<>());
        // Shared by all tasks and relies on MetricsAggregate's synchronized methods.
        MetricsAggregate vpcAggregate = new MetricsAggregate(pollIntervalInSeconds);

        // Reset state for this collection cycle
        List<Map.Entry<String, Map<String, String>>> eniList = new ArrayList<>(eniTableMap.entrySet());
        // These fields outlive a cycle, so they are reset here. Otherwise a denial or error counts
        // left from the previous cycle would suppress work or be reported again.
        accessDeniedFlag.set(false);
        isAsyncProcessing.set(false);
        // Clear previous errors for new cycle
        asyncErrorsByStageAndCode.clear();
        asyncErrorEniIdsByStageAndCode.clear();

        String firstEniDeniedPermission = null;

        // Process first ENI synchronously to validate permissions
        if (!eniList.isEmpty()) {
            // The first ENI is whichever entry the map's iteration order yields first. It runs on
            // this thread with isAsyncProcessing false, so its errors go straight to errorBuilder.
            // A denial here stops the cycle before any thread pool is created.
            Map.Entry<String, Map<String, String>> firstEni = eniList.get(0);
            try {
                AMLog.info(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                    "::executePerEniQueries():: [Sync] Processing first ENI " + firstEni.getKey() + " for permission validation.");
                // Only AthenaAccessDeniedException is caught here. Any other runtime exception
                // from the first ENI leaves this method for callMain's handler, and then no subnet
                // or VPC metrics are written this cycle.
                processEniMetrics(firstEni.getKey(), firstEni.getValue(), startTime, endTime, subnetAggregates, vpcAggregate);
                AMLog.info(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                    "::executePerEniQueries():: [Sync] First ENI " + firstEni.getKey() + " data collection completed.");
            } catch (AmazonAthenaUtil.AthenaAccessDeniedException ade) {
                accessDeniedFlag.set(true);
                firstEniDeniedPermission = ade.getDeniedPermission();
                AMLog.info(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                    "::executePerEniQueries():: [Sync] Permission denied for first ENI " + firstEni.getKey() +
                    ". Skipping remaining ENIs. Permission: " + firstEniDeniedPermission);
            }
        }

        //------------------------------------------------------------------------------------------
        // Process remaining ENIs asynchronously
        //------------------------------------------------------------------------------------------
        // A failure for one ENI leaves its metrics at N.D and does not stop the other ENIs.
        if (!accessDeniedFlag.get() && eniList.size() > 1) {
            // Switch error handling to async capture mode
            isAsyncProcessing.set(true);

            // Adjust thread pool size to not exceed available CPU cores
            int effectiveThreads = Math.min(asyncThreadPoolSize, Runtime.getRuntime().availableProcessors());
            // The thread count is the smaller of the configured size and the CPU count. For
            // example, 10 configured on a 4-core host gives 4 threads.
            ExecutorService executor = Executors.newFixedThreadPool(effectiveThreads);

            // Counts only the asynchronous ENIs. The first ENI is already done, so at most the
            // limit minus one more are run here. With 350 ENIs and a limit of 200 this gives 199,
            // and every ENI past the limit keeps its N.D defaults.
            int eniCountToProcess = (int) Math.min(eniList.size(), maxEniAthenaMetricsCollectionLimit)-1;

            AMLog.info(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                "::executePerEniQueries():: [Async] Starting batch of " + eniCountToProcess + " ENI(s). Pool size: " +
                effectiveThreads + " (configured=" + asyncThreadPoolSize +
                ", availableProcessors=" + Runtime.getRuntime().availableProcessors() + ").");

            List<CompletableFuture<Void>> futures = new ArrayList<>();
            try {
                // Starts at 1 because index 0 was processed synchronously above. The bound is the
                // same as in eniCountToProcess.
                for (int i = 1; i < Math.min(eniList.size(), maxEniAthenaMetricsCollectionLimit); i++) {
                    Map.Entry<String, Map<String, String>> eniEntry = eniList.get(i);
                    String eniId = eniEntry.getKey();
                    CompletableFuture<Void> future = CompletableFuture.runAsync(() -> {
                        // Skip processing if access was already denied
                        if (accessDeniedFlag.get()) {
                            return;
                        }
                        try {
                            processEniMetrics(eniId, eniEntry.getValue(), startTime, endTime, subnetAggregates, vpcAggregate);
                        } catch (AmazonAthenaUtil.AthenaAccessDeniedException ade) {
                            // compareAndSet keeps the first denial, but every denied ENI is still
                            // recorded by captureAsyncError. Denials in this phase are reported
                            // only through the unified async summary, not through
                            // reportAccessDenied.
                            accessDeniedFlag.compareAndSet(false, true);
                            // Capture async error instead of logging immediately
                            captureAsyncError(eniId, "AccessDenied", ade.getDeniedPermission());
                        } catch (Exception e) {
                            if (asyncErrorDebugLogging) {
                                AMLog.debug(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                                    "::executePerEniQueries():: [Async] ENI " + eniId + " failed. Error: " + e.getMessage());
                            }
                        }
                    }, executor);
                    futures.add(future);
                }

                // Wait for all ENI collection tasks to complete before proceeding
                CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();
                AMLog.info(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                    "::executePerEniQueries():: [Async] ENI data collection batch completed.");
            } finally {
                // Runs even if join throws, so the pool's threads are released every cycle.
                AmazonAthenaUtil.closeExecutorService(executor, resourceId);
            }

            // Back to immediate error reporting for anything that runs after the batch.
            isAsyncProcessing.set(false);

            // Report unified errors after all async operations complete
            reportUnifiedAsyncErrors();
        }

        // Report sync access denied if it occurred
        if (firstEniDeniedPermission != null) {
            // Reported only after the batch block, which this case skips entirely.
            athenaUtil.reportAccessDenied(firstEniDeniedPermission);
        }

        // Update Subnet Level Metrics
        updateSubnetMetrics(subnetAggregates, subnetDetailsTable);

        // Update VPC Level Metrics
        updateVpcMetrics(vpcAggregate);
    }

    /**
     * Processes metrics for a single ENI. Executes three queries: action summary (ACCEPT/REJECT),
     * Tx metrics (outbound using source IP), and Rx metrics (inbound using destination IP).
     * Collects data and updates ENI details map for ENI-level metrics collection.
     * Updates the aggregates for Subnet and VPC levels.
     *
     * @param eniId          The ENI ID
     * @param eniDetails     The ENI details map to update
     * @param startTime      Start time for the query
     * @param endTime        End time for the query
     * @param subnetAggregates   Thread-safe aggregate map for subnets
     * @param vpcAggregate   VPC level aggregate
     * @throws AmazonAthenaUtil.AthenaAccessDeniedException if access is denied during query execution
     */
    private void processEniMetrics(String eniId, Map<String, String> eniDetails, long startTime, long endTime,
                                   Map<String, MetricsAggregate> subnetAggregates, MetricsAggregate vpcAggregate)
            throws AmazonAthenaUtil.AthenaAccessDeniedException {

        // A blank ID or missing details leave the ENI at its N.D defaults.
        if (StringUtils.isBlank(eniId) || eniDetails == null) {
            return;
        }

        // The private IP is inserted into the SQL text of the Tx and Rx queries, so it passes
        // through sanitizeValue first. Without an IP, no query runs for this ENI, not even the
        // action summary.
        String privateIp = athenaUtil.sanitizeValue(eniDetails.get("PrivateIP"));
        if (StringUtils.isBlank(privateIp)) {
            return;
        }

        // Prepare tokens for query replacement
        Map<String, String> tokens = new HashMap<>();
        tokens.put("dbName", databaseName);
        tokens.put("tableName", tableName);
        tokens.put("networkinterfaceid", eniId);
        tokens.put("privateip", privateIp);
        tokens.put("startTime", String.valueOf(startTime));
        tokens.put("endTime", String.valueOf(endTime));

        // Process each metric type
        processActionSummary(tokens, eniDetails, subnetAggregates, vpcAggregate, eniId);
        processTxMetrics(tokens, eniDetails, subnetAggregates, vpcAggregate, eniId);
        processRxMetrics(tokens, eniDetails, subnetAggregates, vpcAggregate, eniId);
    }

    /**
     * Executes Query 1: Action Summary.
     * Queries aggregated counts for ACCEPT/REJECT actions and log status (SKIPDATA/NODATA).
     * Collects data and updates ENI details map, then updates Subnet and VPC aggregates for 4 metrics:
     * - ENIAcceptedRequestsCount: Count of successful (accepted) network requests
     * - ENIRejectedRequestsCount: Count of blocked/rejected network requests
     * - ENISkippedRecordsCount: Count of records skipped during logging
     * - ENINoDataRecordsCount: Count of records with no data during logging
     */
    private void processActionSummary(Map<String, String> tokens, Map<String, String> eniDetails,
                                       Map<String, MetricsAggregate> subnetAggregates, MetricsAggregate vpcAggregate,
                                       String eniId) throws AmazonAthenaUtil.AthenaAccessDeniedException {
        String query = athenaUtil.replaceTokens("SELECT \"interface-id\", action, \"log-status\", COUNT(*) AS numOfRequests FROM {dbName}.{tableName} WHERE \"interface-id\" = '{networkinterfaceid}' AND \"START\" >= {startTime} AND \"END\" <= {endTime} GROUP BY \"interface-id\", action, \"log-status\"", tokens);
        List<Map<String, String>> rows = executeAthenaQuery(query, eniId);

        // No rows means the ENI keeps N.D and the aggregates are not touched, so it counts as
        // absent rather than zero.
        if (rows == null || rows.isEmpty()) {
            return;
        }

        long acceptedCount = 0;
        long rejectedCount = 0;
        long skippedCount = 0;
        long nodataCount = 0;

        for (Map<String, String> row : rows) {
            String action = athenaUtil.getValueIgnoreCase(row, "action");
            String logStatus = athenaUtil.getValueIgnoreCase(row, "log-status");
            long count = athenaUtil.parseLongValue(athenaUtil.getValueIgnoreCase(row, "numOfRequests"));

            // Each row is grouped by action and log-status, and its count goes into one action
            // bucket and one status bucket independently. Accepted plus rejected therefore need
            // not equal skipped plus nodata or the row total.
            if ("ACCEPT".equalsIgnoreCase(action)) {
                acceptedCount += count;
            } else if ("REJECT".equalsIgnoreCase(action)) {
                rejectedCount += count;
            }

            if ("SKIPDATA".equalsIgnoreCase(logStatus)) {
                skippedCount += count;
            } else if ("NODATA".equalsIgnoreCase(logStatus)) {
                nodataCount += count;
            }
        }

        // Update ENI details map
        eniDetails.put("ENIAcceptedRequestsCount", String.valueOf(acceptedCount));
        eniDetails.put("ENIRejectedRequestsCount", String.valueOf(rejectedCount));
        eniDetails.put("ENISkippedRecordsCount", String.valueOf(skippedCount));
        eniDetails.put("ENINoDataRecordsCount", String.valueOf(nodataCount));

        // Update Subnet aggregate
        MetricsAggregate subnetAgg = getSubnetAggregate(eniId, subnetAggregates);
        if (subnetAgg != null) {
            subnetAgg.addAccepted(acceptedCount);
            subnetAgg.addRejected(rejectedCount);
            subnetAgg.addSkipped(skippedCount);
            subnetAgg.addNoData(nodataCount);
        }

        // Update VPC aggregate
        vpcAggregate.addAccepted(acceptedCount);
        vpcAggregate.addRejected(rejectedCount);
        vpcAggregate.addSkipped(skippedCount);
        vpcAggregate.addNoData(nodataCount);
    }

    /**
     * Executes Query 2: Tx Metrics (Outbound).
     * Queries outbound traffic metrics when ENI's private IP is the source address (srcaddr).
     * Collects data and updates ENI details map, then updates Subnet and VPC aggregates for 3 metrics:
     * - ENITotalTxPacket: Total packets transmitted (outbound)
     * - ENITotalTxVolume: Total bytes transmitted (outbound), converted to MB per second
     * - ENIAverageTxPacketSize: Average size per transmitted packet (MB/packet)
     */
    private void processTxMetrics(Map<String, String> tokens, Map<String, String> eniDetails,
                                   Map<String, MetricsAggregate> subnetAggregates, MetricsAggregate vpcAggregate,
                                   String eniId) throws AmazonAthenaUtil.AthenaAccessDeniedException {

        // The WHERE clause fixes both GROUP BY keys, srcaddr and interface-id, so the query yields
        // at most one row, and the loop below takes that row's values.
        String query = athenaUtil.replaceTokens("SELECT srcaddr, \"interface-id\", SUM(packets) AS sumTxPacket, SUM(bytes) AS sumTxVolume, AVG(\"end\" - \"start\") AS avgTxRequestDuration FROM {dbName}.{tableName} WHERE srcaddr = '{privateip}' AND \"interface-id\" = '{networkinterfaceid}' AND \"start\" >= {startTime} AND \"end\" <= {endTime} GROUP BY srcaddr, \"interface-id\"", tokens);
        List<Map<String, String>> rows = executeAthenaQuery(query, eniId);

        if (rows == null || rows.isEmpty()) {
            return;
        }

        long txPacketSum = 0;
        long txVolumeSum = 0;
        double txAvgDuration = 0;

        for (Map<String, String> row : rows) {
            txPacketSum += athenaUtil.parseLongValue(athenaUtil.getValueIgnoreCase(row, "sumTxPacket"));
            txVolumeSum += athenaUtil.parseLongValue(athenaUtil.getValueIgnoreCase(row, "sumTxVolume"));
            txAvgDuration += athenaUtil.parseDoubleValue(athenaUtil.getValueIgnoreCase(row, "avgTxRequestDuration"));
        }

        // Update ENI details map (convert to MB)
        eniDetails.put("ENITotalTxPacket", athenaUtil.formatPacketsPerSecond(txPacketSum, pollIntervalInSeconds));
        eniDetails.put("ENITotalTxVolume", athenaUtil.formatMbPerSecond(txVolumeSum, pollIntervalInSeconds));
        eniDetails.put("ENIAverageTxPacketSize", athenaUtil.formatMbPerPacket(txVolumeSum, txPacketSum));

        // Update Subnet aggregate
        MetricsAggregate subnetAgg = getSubnetAggregate(eniId, subnetAggregates);
        if (subnetAgg != null) {
            subnetAgg.addTx(txPacketSum, txVolumeSum, txAvgDuration);
        }

        // Update VPC aggregate
        vpcAggregate.addTx(txPacketSum, txVolumeSum, txAvgDuration);
    }

    /**
     * Executes Query 3: Rx Metrics (Inbound).
     * Queries inbound traffic metrics when ENI's private IP is the destination address (dstaddr).
     * Collects data and updates ENI details map, then updates Subnet and VPC aggregates for 4 metrics:
     * - ENITotalRxPacket: Total packets received (inbound)
     * - ENITotalRxVolume: Total bytes received (inbound), converted to MB per second
     * - ENIAverageRxPacketSize: Average size per received packet (MB/packet)
     * - ENIAverageRequestDurationSecs: Average duration of request processing (seconds)
     */
    private void processRxMetrics(Map<String, String> tokens, Map<String, String> eniDetails,
                                   Map<String, MetricsAggregate> subnetAggregates, MetricsAggregate vpcAggregate,
                                   String eniId) throws AmazonAthenaUtil.AthenaAccessDeniedException {

        // Same shape as the Tx query, with dstaddr instead of srcaddr, so at most one row is
        // returned.
        String query = athenaUtil.replaceTokens("SELECT dstaddr, \"interface-id\", SUM(packets) AS sumRxPacket, SUM(bytes) AS sumRxVolume, AVG(\"end\" - \"start\") AS avgRxRequestDuration FROM {dbName}.{tableName} WHERE dstaddr = '{privateip}' AND \"interface-id\" = '{networkinterfaceid}' AND \"START\" >= {startTime} AND \"END\" <= {endTime} GROUP BY dstaddr, \"interface-id\"", tokens);
        List<Map<String, String>> rows = executeAthenaQuery(query, eniId);

        if (rows == null || rows.isEmpty()) {
            return;
        }

        long rxPacketSum = 0;
        long rxVolumeSum = 0;
        double rxAvgDuration = 0;

        for (Map<String, String> row : rows) {
            rxPacketSum += athenaUtil.parseLongValue(athenaUtil.getValueIgnoreCase(row, "sumRxPacket"));
            rxVolumeSum += athenaUtil.parseLongValue(athenaUtil.getValueIgnoreCase(row, "sumRxVolume"));
            rxAvgDuration += athenaUtil.parseDoubleValue(athenaUtil.getValueIgnoreCase(row, "avgRxRequestDuration"));
        }

        // Update ENI details map (convert to MB)
        eniDetails.put("ENITotalRxPacket", athenaUtil.formatPacketsPerSecond(rxPacketSum, pollIntervalInSeconds));
        eniDetails.put("ENITotalRxVolume", athenaUtil.formatMbPerSecond(rxVolumeSum, pollIntervalInSeconds));
        eniDetails.put("ENIAverageRxPacketSize", athenaUtil.formatMbPerPacket(rxVolumeSum, rxPacketSum));
        // Only the Rx duration sets ENIAverageRequestDurationSecs. The Tx duration reaches only
        // the subnet and VPC aggregates.
        eniDetails.put("ENIAverageRequestDurationSecs", rxAvgDuration > 0 ? String.format(Locale.US, "%.2f", rxAvgDuration) : "N.D");

        // Update Subnet aggregate
        MetricsAggregate subnetAgg = getSubnetAggregate(eniId, subnetAggregates);
        if (subnetAgg != null) {
            subnetAgg.addRx(rxPacketSum, rxVolumeSum, rxAvgDuration);
        }

        // Update VPC aggregate
        vpcAggregate.addRx(rxPacketSum, rxVolumeSum, rxAvgDuration);
    }

    /**
     * Updates Subnet Details table with aggregated metrics from all ENIs in that subnet.
     * Populates subnetDetailsTable with final aggregated values per subnet.
     *
     * @param subnetAggregates   Thread-safe aggregates by subnet ID
     * @param subnetDetailsTable Map to update with final subnet metrics
     */
    private void updateSubnetMetrics(Map<String, MetricsAggregate> subnetAggregates,
                                      Map<String, Map<String, String>> subnetDetailsTable) {
        // Only subnets that received at least one non-empty query result have an aggregate. Other
        // subnets get no row.
        for (Map.Entry<String, MetricsAggregate> entry : subnetAggregates.entrySet()) {
            String subnetId = entry.getKey();
            MetricsAggregate agg = entry.getValue();

            // A plain HashMap is enough because this runs on the calling thread after all tasks
            // have joined.
            Map<String, String> subnetRow = subnetDetailsTable.computeIfAbsent(subnetId, k -> new HashMap<>());
            subnetRow.put("SubnetTotalTxPacket", agg.getTxPacketPerSecond());
            subnetRow.put("SubnetTotalTxVolume", agg.getTxMbPerSecond());
            subnetRow.put("SubnetTotalRxPacket", agg.getRxPacketPerSecond());
            subnetRow.put("SubnetTotalRxVolume", agg.getRxMbPerSecond());
            subnetRow.put("SubnetAverageTxPacketSize", agg.getAverageTxPacketSizeMb());
            subnetRow.put("SubnetAverageRxPacketSize", agg.getAverageRxPacketSizeMb());
            subnetRow.put("SubnetAcceptedRequestsCount", agg.getAcceptedCount());
            subnetRow.put("SubnetRejectedRequestsCount", agg.getRejectedCount());
            subnetRow.put("SubnetSkippedRecordsCount", agg.getSkippedCount());
            subnetRow.put("SubnetNoDataRecordsCount", agg.getNoDataCount());
            subnetRow.put("SubnetAverageRequestDurationSecs", agg.getAverageRequestDuration());
        }
    }

    /**
     * Updates VPC level metrics in configMetrics map with final aggregated values.
     * Populates configMetrics with 11 VPC-level metrics aggregated from all processed ENIs.
     *
     * @param vpcAggregate VPC level aggregate with all collected metrics
     */
    private void updateVpcMetrics(MetricsAggregate vpcAggregate) {
        // Always written. With no data at all, every value is N.D.
        configMetrics.put("TotalTxPacket", vpcAggregate.getTxPacketPerSecond());
        configMetrics.put("TotalTxVolume", vpcAggregate.getTxMbPerSecond());
        configMetrics.put("TotalRxPacket", vpcAggregate.getRxPacketPerSecond());
        configMetrics.put("TotalRxVolume", vpcAggregate.getRxMbPerSecond());
        configMetrics.put("AverageTxPacketSize", vpcAggregate.getAverageTxPacketSizeMb());
        configMetrics.put("AverageRxPacketSize", vpcAggregate.getAverageRxPacketSizeMb());
        configMetrics.put("AcceptedRequestsCount", vpcAggregate.getAcceptedCount());
        configMetrics.put("RejectedRequestsCount", vpcAggregate.getRejectedCount());
        configMetrics.put("SkippedRecordsCount", vpcAggregate.getSkippedCount());
        configMetrics.put("NoDataRecordsCount", vpcAggregate.getNoDataCount());
        configMetrics.put("AverageRequestDurationSecs", vpcAggregate.getAverageRequestDuration());
    }

    //---------------------------------------------------------------------
    // Athena Query Execution Helpers
    //---------------------------------------------------------------------

    /**
     * Executes an Athena query and waits for results.
     *
     * @param query The SQL query to execute
     * @param eniId The ENI ID for error tracking (can be null)
     * @return List of result rows, or null if query failed
     * @throws AmazonAthenaUtil.AthenaAccessDeniedException if access is denied for any Athena operation
     */
    private List<Map<String, String>> executeAthenaQuery(String query, String eniId)
            throws AmazonAthenaUtil.AthenaAccessDeniedException {

        // Every failure path returns null, which callers treat the same as an empty result.
        if (StringUtils.isBlank(query)) {
            return null;
        }

        // Start query
        JSONObject startResponse = startAthenaQuery(query, eniId);
        if (startResponse == null) {
            return null;
        }

        String queryExecutionId = startResponse.optString("QueryExecutionId");
        if (StringUtils.isBlank(queryExecutionId)) {
            return null;
        }

        // Wait for completion
        if (!ensureSuccessfulQueryExecution(queryExecutionId, eniId)) {
            return null;
        }

        // Fetch results
        return fetchQueryResults(queryExecutionId, eniId);
    }

    /**
     * Starts an Athena query execution.
     *
     * @param query The SQL query to execute
     * @param eniId The ENI ID for error tracking (can be null)
     * @return JSON response containing QueryExecutionId, or null if failed
     * @throws AmazonAthenaUtil.AthenaAccessDeniedException if access is denied for StartQueryExecution
     */
    private JSONObject startAthenaQuery(String query, String eniId)
            throws AmazonAthenaUtil.AthenaAccessDeniedException {

        JSONObject resultConfig = new JSONObject()
                .put("OutputLocation", queryOutputLocation);

        JSONObject dbConfig = new JSONObject()
                .put("Database", databaseName);

        // Athena treats calls that share a ClientRequestToken as one request. A fresh UUID on
        // every call starts a new execution each time.
        JSONObject body = new JSONObject()
                .put("QueryString", query)
                .put("ResultConfiguration", resultConfig)
                .put("QueryExecutionContext", dbConfig)
                .put("ClientRequestToken", UUID.randomUUID().toString());

        Properties apiResponse = athenaUtil.invokeApiResponse(
                "athena",
                "AmazonAthena.StartQueryExecution",
                body);

        String response = athenaUtil.getValidResponse(apiResponse);

        // The error branch checks access first, then picks the reporting mode.
        boolean isErrorResponse = StringUtils.isBlank(response) && apiResponse.containsKey("errorResponse");
        if (isErrorResponse) {
            athenaUtil.checkAccessDenied(apiResponse, "athena:StartQueryExecution");

            // In async mode: capture the error for unified reporting
            if (isAsyncProcessing.get() && eniId != null) {
                // May be blank; captureAsyncError stores a blank code as "Unknown".
                String errorCode = apiResponse.getProperty("errorCode");
                captureAsyncError(eniId, "StartQueryExecution", errorCode);
            } else {
                // In non-async mode: log immediately, no debug flag check
                String errorMsg = AWSUtil.parseErrorMessage(apiResponse);
                AMLog.debug(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                        "::startAthenaQuery():: Failed to start Athena query. Error: " + errorMsg);
                errorBuilder.addError(2, null, true, errorMsg);
            }
            return null;
        }

        JSONObject jsonResponse = APIRequests.getResponseAsJSONObject(response);
        if (athenaUtil.isValidAwsResponse("AmazonAthena.StartQueryExecution", jsonResponse)) {
            return jsonResponse;
        }
        return null;
    }

    /**
     * Waits for query execution to complete successfully.
     *
     * @param queryExecutionId The query execution ID
     * @param eniId            The ENI ID for error tracking (can be null)
     * @return true if query succeeded, false otherwise
     * @throws AmazonAthenaUtil.AthenaAccessDeniedException if access is denied for GetQueryExecution
     */
    private boolean ensureSuccessfulQueryExecution(String queryExecutionId, String eniId)
            throws AmazonAthenaUtil.AthenaAccessDeniedException {

        int attempts = 0;
        String lastFailureReason = "";
        String lastState = "";
        // At least one second between polls, even with a zero interval. The total wait is about
        // the retry limit times the interval plus request time; a limit of 5 with 3 s gives about
        // 15 s.
        long waitMillis = Math.max(1, queryExecutionWaitIntervalSeconds) * 1000L;
        boolean shouldContinue = true;
        boolean isTimeout = false;

        do {
            try {
                // Sleeps before every poll, including the first one.
                Thread.sleep(waitMillis);
            } catch (InterruptedException ie) {
                // Restores the interrupt flag for the caller. An interrupted wait is reported as a
                // failure, not a timeout.
                Thread.currentThread().interrupt();
                break;
            }

            attempts++;

            JSONObject body = new JSONObject()
                    .put("QueryExecutionId", queryExecutionId);

            Properties apiResponse = athenaUtil.invokeApiResponse(
                    "athena",
                    "AmazonAthena.GetQueryExecution",
                    body);

            String response = athenaUtil.getValidResponse(apiResponse);

            boolean isErrorResponse = StringUtils.isBlank(response) && apiResponse.containsKey("errorResponse");
            if (isErrorResponse) {
                athenaUtil.checkAccessDenied(apiResponse, "athena:GetQueryExecution");

                // In async mode: capture the error for unified reporting
                if (isAsyncProcessing.get() && eniId != null) {
                    String errorCode = apiResponse.getProperty("errorCode");
                    captureAsyncError(eniId, "GetQueryExecution", errorCode);
                } else {
                    // In non-async mode: log immediately, no debug flag check
                    String errorMsg = AWSUtil.parseErrorMessage(apiResponse);
                    AMLog.debug(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                            "::ensureSuccessfulQueryExecution():: Failed to get query status. Error: " + errorMsg);
                    errorBuilder.addError(2, null, true, errorMsg);
                }
                return false;
            }

            JSONObject jsonResponse = APIRequests.getResponseAsJSONObject(response);
            if (athenaUtil.isValidAwsResponse("AmazonAthena.GetQueryExecution", jsonResponse)) {
                JSONObject queryExecution = jsonResponse.optJSONObject("QueryExecution");
                if (queryExecution == null) {
                    // A missing QueryExecution object ends polling and is reported as a failure.
                    break;
                }
                JSONObject status = queryExecution.optJSONObject("Status");
                // A missing status, or an invalid response above, changes nothing and polling goes
                // on. If the retry limit runs out this way, the result is reported as a failure
                // with an empty reason.
                if (status != null) {
                    lastState = status.optString("State");

                    if ("SUCCEEDED".equals(lastState)) {
                        return true;
                    }

                    // Check if still in progress or pending
                    if (AmazonAthenaConstants.QUERY_IN_PROGRESS_STATES.contains(lastState)) {
                        // A still-running query is polled again until the attempt count reaches
                        // the limit. At that point it is reported as a timeout.
                        shouldContinue = attempts < queryExecutionRetryLimit;

                        // Check for timeout
                        if (attempts >= queryExecutionRetryLimit) {
                            isTimeout = true;
                            lastFailureReason = status.optString("StateChangeReason", "Query did not complete within timeout");
                        }
                    } else if (AmazonAthenaConstants.QUERY_IN_FAILURE_STATES.contains(lastState)) {
                        // Query failed or was cancelled - capture reason and break immediately
                        lastFailureReason = status.optString("StateChangeReason", "Unknown");
                        // The failure reason is checked for an access denial before the normal
                        // failure report.
                        athenaUtil.checkQueryFailureForAccessDenied(lastFailureReason);
                        break;
                    } else {
                        // Unexpected state - break and report
                        lastFailureReason = status.optString("StateChangeReason", "Unknown");
                        break;
                    }
                }
            }
        } while (shouldContinue && attempts < queryExecutionRetryLimit);

        // Final error reporting outside the loop based on isAsyncProcessing
        if (isAsyncProcessing.get() && eniId != null) {
            // Use centralized method for consistent error tracking
            captureQueryFailedError(eniId);
        } else {
            // In non-async mode: report immediately based on failure type
            String failureMsg;
            if (isTimeout) {
                failureMsg = FormatUtil.getString("am.aws.athena.query.execution.timeout.msg", new String[]{queryExecutionId, String.valueOf(queryExecutionRetryLimit), lastFailureReason});
            } else {
                failureMsg = FormatUtil.getString("am.aws.athena.query.execution.failed.msg", new String[]{queryExecutionId, String.valueOf(queryExecutionRetryLimit), lastFailureReason});
            }
            AMLog.debug(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                    "::ensureSuccessfulQueryExecution():: " + failureMsg);
            errorBuilder.addError(2, null, failureMsg);
        }
        return false;
    }

    /**
     * Fetches query results and parses them into a list of maps.
     *
     * @param queryExecutionId The query execution ID
     * @param eniId            The ENI ID for error tracking (can be null)
     * @return List of result rows
     * @throws AmazonAthenaUtil.AthenaAccessDeniedException if access is denied for GetQueryResults
     */
    private List<Map<String, String>> fetchQueryResults(String queryExecutionId, String eniId)
            throws AmazonAthenaUtil.AthenaAccessDeniedException {

        List<Map<String, String>> rows = new ArrayList<>();
        List<String> headers = new ArrayList<>();
        String nextToken = null;

        do {
            JSONObject body = new JSONObject()
                    .put("QueryExecutionId", queryExecutionId);

            if (StringUtils.isNotBlank(nextToken)) {
                body.put("NextToken", nextToken);
            }

            Properties apiResponse = athenaUtil.invokeApiResponse(
                    "athena",
                    "AmazonAthena.GetQueryResults",
                    body);

            String responseStr = athenaUtil.getValidResponse(apiResponse);

            boolean isErrorResponse = StringUtils.isBlank(responseStr) && apiResponse.containsKey("errorResponse");

            if (isErrorResponse) {
                athenaUtil.checkAccessDenied(apiResponse, "athena:GetQueryResults");

                // In async mode: capture the error for unified reporting
                if (isAsyncProcessing.get() && eniId != null) {
                    String errorCode = apiResponse.getProperty("errorCode");
                    captureAsyncError(eniId, "GetQueryResults", errorCode);
                } else {
                    // In non-async mode: log immediately, no debug flag check
                    String errorMsg = AWSUtil.parseErrorMessage(apiResponse);
                    AMLog.debug(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                            "::fetchQueryResults():: Failed to fetch query results. Error: " + errorMsg);
                    errorBuilder.addError(2, "GetQueryResults", true, errorMsg);
                }
                // Returns the rows gathered from earlier pages, so an error mid-pagination yields
                // a partial result.
                return rows;
            }

            JSONObject jsonResponse = APIRequests.getResponseAsJSONObject(responseStr);
            if (!athenaUtil.isValidAwsResponse("AmazonAthena.GetQueryResults", jsonResponse)) {
                return rows;
            }

            JSONObject resultSet = jsonResponse.optJSONObject("ResultSet");
            if (resultSet == null) {
                return rows;
            }

            JSONArray rowArray = resultSet.optJSONArray("Rows");
            if (rowArray == null) {
                return rows;
            }

            for (int i = 0; i < rowArray.length(); i++) {
                JSONObject rowObject = rowArray.optJSONObject(i);
                if (rowObject == null) continue;

                JSONArray dataArray = rowObject.optJSONArray("Data");
                if (dataArray == null) continue;

                // The first row holds the column headers
                if (headers.isEmpty()) {
                    headers = athenaUtil.extractRowValues(dataArray);
                } else {
                    Map<String, String> rowMap = new LinkedHashMap<>();
                    for (int col = 0; col < dataArray.length(); col++) {
                        // Columns beyond the header get "column<n>" names. A cell with no
                        // VarCharValue becomes "".
                        String header = col < headers.size() ? headers.get(col) : "column" + col;
                        JSONObject dataObj = dataArray.optJSONObject(col);
                        String value = dataObj != null ? dataObj.optString("VarCharValue", "") : "";
                        rowMap.put(header, value);
                    }
                    rows.add(rowMap);
                }
            }

            // A null or blank token ends paging.
            nextToken = jsonResponse.optString("NextToken", null);
        } while (StringUtils.isNotBlank(nextToken));

        return rows;
    }

    //---------------------------------------------------------------------
    // Aggregation Helper Methods
    //---------------------------------------------------------------------

    /**
     * Gets or creates a subnet aggregate for the given ENI.
     *
     * @param eniId          The ENI ID
     * @param subnetAggregates Map of subnet aggregates
     * @return MetricsAggregate for the subnet, or null if mapping not available
     */
    private MetricsAggregate getSubnetAggregate(String eniId, Map<String, MetricsAggregate> subnetAggregates) {
        if (eniIdtoSubnetIdMap == null || subnetAggregates == null) {
            return null;
        }
        // An ENI without a subnet mapping contributes only to the VPC aggregate.
        String subnetId = eniIdtoSubnetIdMap.get(eniId);
        if (StringUtils.isBlank(subnetId)) {
            return null;
        }
        // computeIfAbsent on the ConcurrentHashMap makes concurrent tasks share one aggregate per
        // subnet.
        return subnetAggregates.computeIfAbsent(subnetId, k -> new MetricsAggregate(pollIntervalInSeconds));
    }


    //---------------------------------------------------------------------
    // Async Error Collection (Thread-Safe)
    //---------------------------------------------------------------------

    /**
     * Captures an async processing error for later unified reporting.
     * Thread-safe method using ConcurrentHashMap and AtomicLong.
     * If debug logging is enabled (am.aws.vpc.athena.async.error.debug.logging),
     * also collects the ENI ID for detailed failed ENI reporting.
     * Per stage, up to two distinct error codes are counted individually;
     * any further codes are counted under "Others".
     *
     * @param eniId The ENI ID that caused the error
     * @param errorStage The stage where the error occurred (e.g., "StartQueryExecution", "GetQueryExecution", "GetQueryResults")
     * @param errorCode The error code from AWS response (e.g., "AccessDenied")
     */
    private void captureAsyncError(String eniId, String errorStage, String errorCode) {
        // A blank code is counted as "Unknown".
        String code = StringUtils.isNotBlank(errorCode) ? errorCode : "Unknown";

        // Increment error counters
        ConcurrentHashMap<String, AtomicLong> codeCountMap = asyncErrorsByStageAndCode
                .computeIfAbsent(errorStage, k -> new ConcurrentHashMap<>());

        // Once a stage holds two codes, each new code is counted under "Others", and the existing
        // codes keep counting. With codes A and B recorded, code C and any later codes go to
        // "Others".
        if (!codeCountMap.containsKey(code) && codeCountMap.size() >= 2) {
            codeCountMap.computeIfAbsent("Others", k -> new AtomicLong(0)).incrementAndGet();
        } else {
            codeCountMap.computeIfAbsent(code, k -> new AtomicLong(0)).incrementAndGet();
        }

        // Collect ENI IDs only if debug logging is enabled
        if (asyncErrorDebugLogging) {
            // ENI sets are filled only with debug logging on, so the detailed ENI lists are empty
            // otherwise.
            asyncErrorEniIdsByStageAndCode
                    .computeIfAbsent(errorStage, k -> new ConcurrentHashMap<>())
                    .computeIfAbsent(code, k -> ConcurrentHashMap.newKeySet())
                    .add(eniId);
        }
    }

    /**
     * Captures a query failure/timeout error for later unified reporting.
     * Used when query execution fails or times out during async processing.
     *
     * @param eniId The ENI ID that caused the error
     */
    private void captureQueryFailedError(String eniId) {
        // Use a consistent error code for query execution failures
        String code = "QueryFailed";

        // Increment error counters
        ConcurrentHashMap<String, AtomicLong> codeCountMap = asyncErrorsByStageAndCode
                .computeIfAbsent("QueryFailed", k -> new ConcurrentHashMap<>());
        // Stage and code are both "QueryFailed", a single code, so no "Others" cap applies.
        codeCountMap.computeIfAbsent(code, k -> new AtomicLong(0)).incrementAndGet();

        // Collect ENI IDs only if debug logging is enabled
        if (asyncErrorDebugLogging) {
            asyncErrorEniIdsByStageAndCode
                    .computeIfAbsent("QueryFailed", k -> new ConcurrentHashMap<>())
                    .computeIfAbsent(code, k -> ConcurrentHashMap.newKeySet())
                    .add(eniId);
        }
    }

    /**
     * Reports all collected async errors in a unified log/message after all ENI data collection completes.
     * Errors are grouped by API stage (e.g., StartQueryExecution), showing the two most frequent
     * error codes per stage. The summary is truncated once it grows too long.
     */
    private void reportUnifiedAsyncErrors() {
        // A cycle without async errors adds no entry to errorBuilder.
        if (asyncErrorsByStageAndCode.isEmpty()) {
            AMLog.debug(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                    "::reportUnifiedAsyncErrors():: No async errors to report.");
            return;
        }

        // Build summary: "<count> ENIs failed during <stage> (<code>: <count>, ...)" joined by " | "
        StringBuilder summary = new StringBuilder();
        long totalAffectedEnis = 0;

        for (Map.Entry<String, ConcurrentHashMap<String, AtomicLong>> stageEntry : asyncErrorsByStageAndCode.entrySet()) {
            String stage = stageEntry.getKey();
            ConcurrentHashMap<String, AtomicLong> codeCountMap = stageEntry.getValue();

            long stageTotal = 0;
            // Sort by count descending to always show top errors first
            List<Map.Entry<String, AtomicLong>> sortedCodes = new ArrayList<>(codeCountMap.entrySet());
            // Descending count, so the two codes shown are the largest; "Others" can be one of
            // them.
            sortedCodes.sort((first, second) -> Long.compare(second.getValue().get(), first.getValue().get()));

            StringBuilder codeDetails = new StringBuilder();
            int displayedCodes = 0;
            for (Map.Entry<String, AtomicLong> codeEntry : sortedCodes) {
                long count = codeEntry.getValue().get();
                // Sums every code, including those not shown. It counts captured failures, not
                // distinct ENIs, and each ENI runs three queries, so one ENI can add up to three
                // to a stage.
                stageTotal += count;
                if (displayedCodes < 2) {
                    if (codeDetails.length() > 0) {
                        codeDetails.append(", ");
                    }
                    codeDetails.append(codeEntry.getKey()).append(": ").append(count);
                    displayedCodes++;
                }
            }
            // Includes stages later cut from the text by truncation.
            totalAffectedEnis += stageTotal;

            // Adaptive error message building to prevent very large error strings
            if (summary.length() > 500) {
                if (!summary.toString().endsWith("...")) {
                    summary.append("...");
                }
                continue;
            }

            if (summary.length() > 0) {
                summary.append(" | ");
            }

            // A stage reads, for example, "7 ENIs failed during GetQueryResults (Unknown: 5,
            // Others: 2)".
            summary.append(stageTotal).append(" ENIs failed during ").append(stage);

            if (codeDetails.length() > 0) {
                summary.append(" (").append(codeDetails).append(")");
            }
        }

        String errorSummary = summary.toString();
        AMLog.info(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                "::reportUnifiedAsyncErrors():: Async errors - " + totalAffectedEnis + " ENI(s) affected: " + errorSummary);

        // Single error entry for all async errors
        errorBuilder.addError(2, null, true,
                FormatUtil.getString("am.aws.vpc.athena.async.errors", new String[]{errorSummary}));

        // Log detailed failed ENI IDs only when debug flag is enabled
        if (asyncErrorDebugLogging && !asyncErrorEniIdsByStageAndCode.isEmpty()) {
            for (Map.Entry<String, ConcurrentHashMap<String, Set<String>>> stageEntry : asyncErrorEniIdsByStageAndCode.entrySet()) {
                String stage = stageEntry.getKey();
                for (Map.Entry<String, Set<String>> codeEntry : stageEntry.getValue().entrySet()) {
                    AMLog.debug(AmazonAthenaDataCollector.class.getSimpleName() + "::" + resourceId +
                            "::reportUnifiedAsyncErrors():: " + stage + " [" + codeEntry.getKey() + "] failed ENIs: " + codeEntry.getValue());
                }
            }
        }
    }

}
