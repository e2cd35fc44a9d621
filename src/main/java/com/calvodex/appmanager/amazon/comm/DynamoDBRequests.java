/*
 * Lists DynamoDB table names per region and describes single tables. getAllDynamoDBTablesAsync
 * hands AWSUtil.fromEachRegion a per-region lister and a one-element flag array, then copies that
 * flag into accessRestricted, so isAccessRestricted reports on the latest listing call.
 * getTableDescription is static and keeps no state.
 */
package com.calvodex.appmanager.amazon.comm;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDB;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClientBuilder;
import com.amazonaws.services.dynamodbv2.model.ListTablesRequest;
import com.amazonaws.services.dynamodbv2.model.ListTablesResult;
import com.amazonaws.services.dynamodbv2.model.ResourceNotFoundException;
import com.amazonaws.services.dynamodbv2.model.TableDescription;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DynamoDB calls of the AWS account monitor: the tables of every region and one table's
 * description.
 */
public class DynamoDBRequests {

	private boolean accessRestricted = false;

	public boolean isAccessRestricted() {
		return accessRestricted;
	}

	/** The table names of each region (all pages), keyed by region; regions without tables are left out. */
	public Map<String, List<String>> getAllDynamoDBTablesAsync(AWSCredentials credentials, String[] regions, int resourceId) {
		// An out-parameter for fromEachRegion, the only code given it; a lambda cannot assign a
		// local boolean.
		boolean[] denied = new boolean[1];
		List<Map.Entry<String, List<String>>> perRegion = AWSUtil.fromEachRegion(regions, "DynamoDB", resourceId, region -> { // No I18N
			AmazonDynamoDB ddb = ServicesRequests.getDDBClientBuilder(credentials).withRegion(region).build();
			List<String> tables = new ArrayList<>();
			ListTablesRequest request = new ListTablesRequest();
			ListTablesResult result;
			try {
				do {
					result = ddb.listTables(request);
					tables.addAll(result.getTableNames());
					// Each page's last evaluated name becomes the next request's start, so a page
					// ending at "orders" makes the next call begin after "orders"; a null name
					// ends the loop.
					request.setExclusiveStartTableName(result.getLastEvaluatedTableName());
				} while (result.getLastEvaluatedTableName() != null);
			} finally {
				// The client is shut down even when listTables throws; the exception then leaves
				// the lambda.
				ddb.shutdown();
			}
			List<Map.Entry<String, List<String>>> one = new ArrayList<>();
			if (!tables.isEmpty()) {
				one.add(new AbstractMap.SimpleEntry<>(region, tables));
			}
			return one;
		}, denied);
		accessRestricted = denied[0];
		// A region key returned twice keeps the later list.
		Map<String, List<String>> map = new HashMap<>();
		for (Map.Entry<String, List<String>> e : perRegion) {
			map.put(e.getKey(), e.getValue());
		}
		return map;
	}

	/** The description of a table; null when DynamoDB has no such table. */
	public static TableDescription getTableDescription(AmazonDynamoDBClientBuilder builder, String region, String tableName, Object resourceId) {
		AmazonDynamoDB ddb = null;
		try {
			ddb = builder.withRegion(region).build();
			return ddb.describeTable(tableName).getTable();
		} catch (ResourceNotFoundException e) {
			return null;
		} finally {
			if (ddb != null) {
				ddb.shutdown();
			}
		}
	}
}
