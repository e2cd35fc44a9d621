/*
 * Names the WM_MONITOR_GROUPS table and eleven columns, giving each a matching _IDX constant. The
 * indexes are consecutive from 1 to 11 in the order the names are declared, and the class cannot
 * be instantiated.
 */
package com.talrazo.applog.wrapper.schema;

public class WM_MONITOR_GROUPS {
	public static final String TABLE = "WM_MONITOR_GROUPS";

	/**
	 * Each name is immediately followed by its index, so a column added or moved must keep that
	 * pairing and the unbroken 1-to-11 sequence, with the next column taking 12.
	 */
	public static final String GROUPID = "GROUPID";
	public static final int GROUPID_IDX = 1;
	public static final String GROUPNAME = "GROUPNAME";
	public static final int GROUPNAME_IDX = 2;
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final int DESCRIPTION_IDX = 3;
	public static final String THRESHOLD_COUNT = "THRESHOLD_COUNT";
	public static final int THRESHOLD_COUNT_IDX = 4;
	public static final String TYPE = "TYPE";
	public static final int TYPE_IDX = 5;
	public static final String GROUP_MONITOR_TYPE = "GROUP_MONITOR_TYPE";
	public static final int GROUP_MONITOR_TYPE_IDX = 6;
	public static final String DOMAIN_NAME = "DOMAIN_NAME";
	public static final int DOMAIN_NAME_IDX = 7;
	public static final String AZURE_TENANT_ID = "AZURE_TENANT_ID";
	public static final int AZURE_TENANT_ID_IDX = 8;
	public static final String AUTO_CAPACITY = "AUTO_CAPACITY";
	public static final int AUTO_CAPACITY_IDX = 9;
	public static final String INCIDENT_MANAGEMENT = "INCIDENT_MANAGEMENT";
	public static final int INCIDENT_MANAGEMENT_IDX = 10;
	public static final String INCLUDE_RELATED_MONITORS = "INCLUDE_RELATED_MONITORS";
	public static final int INCLUDE_RELATED_MONITORS_IDX = 11;

	private WM_MONITOR_GROUPS() {
	}

}
