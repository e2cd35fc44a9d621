/*
 * String constants for the WM_APPLOG_PROFILE_MAPPER table name and five column names, each value
 * matching its identifier; instances are blocked.
 */
package com.talrazo.applog.wrapper.schema;

public class WM_APPLOG_PROFILE_MAPPER {
	public static final String TABLE = "WM_APPLOG_PROFILE_MAPPER";

	public static final String PROFILE_ID = "PROFILE_ID";
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final String RESOURCE_TYPE = "RESOURCE_TYPE";
	public static final String CREATED_TIME = "CREATED_TIME";
	public static final String MODIFIED_TIME = "MODIFIED_TIME";
	

	private WM_APPLOG_PROFILE_MAPPER() {
	}
}
