package com.adventnet.appmanager.inventory;

/**
 * Columns of the inventory report: the key used in the report request and the title shown.
 */
public enum InventoryReportColumnEnum {
	DISPLAYNAME("displayname", "Name"),
	TYPE("type", "Type"),
	HOST("host", "Host"),
	IPADDRESS("ipaddress", "IP Address"),
	VERSION("version", "Version"),
	OS("os", "Operating System"),
	STATUS("status", "Status");

	public final String key;
	public final String displayName;

	InventoryReportColumnEnum(String key, String displayName) {
		this.key = key;
		this.displayName = displayName;
	}

	public static InventoryReportColumnEnum fromKey(String key) {
		for (InventoryReportColumnEnum column : values()) {
			if (column.key.equalsIgnoreCase(key) || column.name().equalsIgnoreCase(key)) {
				return column;
			}
		}
		return null;
	}
}
