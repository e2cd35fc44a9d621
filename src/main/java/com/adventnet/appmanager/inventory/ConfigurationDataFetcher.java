/*
 * Maps requested column keys to report columns and reads a row's text for a column.
 */
package com.adventnet.appmanager.inventory;

import java.util.ArrayList;
import java.util.List;

/**
 * Column selection and cell values of the inventory report.
 */
public class ConfigurationDataFetcher {

	/** The known columns among the keys, in their order; all columns when none is given. */
	public static List<InventoryReportColumnEnum> getSelectedColumns(List<String> keys) {
		List<InventoryReportColumnEnum> columns = new ArrayList<InventoryReportColumnEnum>();
		if (keys != null) {
			for (String key : keys) {
				InventoryReportColumnEnum column = InventoryReportColumnEnum.fromKey(key);
				// Keys match by key or constant name, ignoring case; unknown keys and repeats are
				// skipped, e.g. ["host","HOST","foo"] gives [HOST].
				if (column != null && !columns.contains(column)) {
					columns.add(column);
				}
			}
		}
		// A null or empty list, or one with only unknown keys, falls back to every column in enum
		// order.
		if (columns.isEmpty()) {
			for (InventoryReportColumnEnum column : InventoryReportColumnEnum.values()) {
				columns.add(column);
			}
		}
		return columns;
	}

	public static String getCurrentColumnValue(InventoryReportMonitorsDTO row, InventoryReportColumnEnum column) {
		String value;
		switch (column) {
		case DISPLAYNAME: value = row.getDisplayname(); break;
		case TYPE: value = row.getType(); break;
		case HOST: value = row.getHost(); break;
		case IPADDRESS: value = row.getIpaddress(); break;
		case VERSION: value = row.getVersion(); break;
		case OS: value = row.getOs(); break;
		case STATUS: value = row.getStatus(); break;
		default: value = null;
		}
		// Empty cells show as "-".
		return value == null ? "-" : value;
	}
}
