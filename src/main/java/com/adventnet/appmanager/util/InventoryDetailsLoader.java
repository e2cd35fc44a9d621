package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

/**
 * Inventory (configuration) details of the monitors for the inventory report, read when the
 * report runs.
 */
public class InventoryDetailsLoader {

	public static void loadData() {
		AMLog.debug("InventoryDetailsLoader : inventory details are read when the report runs");
	}
}
