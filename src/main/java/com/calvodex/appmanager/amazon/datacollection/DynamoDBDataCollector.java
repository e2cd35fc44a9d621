package com.calvodex.appmanager.amazon.datacollection;

import com.amazonaws.services.dynamodbv2.model.TableDescription;

/**
 * The availability rule of a DynamoDB table monitor.
 */
public class DynamoDBDataCollector {

	/** A table is available while DynamoDB describes it and it is not being deleted. */
	public static boolean checkAvailability(TableDescription table, Object resourceId) {
		return table != null && !"DELETING".equals(table.getTableStatus()); // No I18N
	}
}
