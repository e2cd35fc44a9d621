package com.calvodex.appmanager.amazon.constants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Athena and Glue calls of the VPC flow log collection: the key a valid answer of each call
 * holds ("EmptyResponse": an empty answer is valid), the query states, and the metrics each
 * network interface gets from the flow log queries.
 */
public class AmazonAthenaConstants {

	public static final Map<String, String> PROXY_ENV_API_RESPONSE_WHITELIST_KEYS = new HashMap<String, String>();
	static {
		PROXY_ENV_API_RESPONSE_WHITELIST_KEYS.put("AWSGlue.GetDatabase", "Database"); // No I18N
		PROXY_ENV_API_RESPONSE_WHITELIST_KEYS.put("AWSGlue.CreateDatabase", "EmptyResponse"); // No I18N
		PROXY_ENV_API_RESPONSE_WHITELIST_KEYS.put("AWSGlue.GetTable", "Table"); // No I18N
		PROXY_ENV_API_RESPONSE_WHITELIST_KEYS.put("AWSGlue.CreateTable", "EmptyResponse"); // No I18N
		PROXY_ENV_API_RESPONSE_WHITELIST_KEYS.put("AWSGlue.GetPartition", "Partition"); // No I18N
		PROXY_ENV_API_RESPONSE_WHITELIST_KEYS.put("AmazonAthena.StartQueryExecution", "QueryExecutionId"); // No I18N
		PROXY_ENV_API_RESPONSE_WHITELIST_KEYS.put("AmazonAthena.GetQueryExecution", "QueryExecution"); // No I18N
		PROXY_ENV_API_RESPONSE_WHITELIST_KEYS.put("AmazonAthena.GetQueryResults", "ResultSet"); // No I18N
	}

	public static final List<String> QUERY_IN_PROGRESS_STATES = Arrays.asList("QUEUED", "RUNNING"); // No I18N

	public static final List<String> QUERY_IN_FAILURE_STATES = Arrays.asList("FAILED", "CANCELLED"); // No I18N

	/** The flow log metrics of a network interface (each reported as "ENI" + name). */
	public static final List<String> ATHENA_METRICS = Arrays.asList("AcceptedRequestsCount", "RejectedRequestsCount", "SkippedRecordsCount", "NoDataRecordsCount", // No I18N
			"TotalTxPacket", "TotalTxVolume", "AverageTxPacketSize", "TotalRxPacket", "TotalRxVolume", "AverageRxPacketSize", "AverageRequestDurationSecs"); // No I18N
}
