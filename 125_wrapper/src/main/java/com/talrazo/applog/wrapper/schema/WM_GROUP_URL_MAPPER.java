/*
 * String constants for the WM_GROUP_URL_MAPPER table and six of its columns, with values equal to
 * their names; instantiation is blocked.
 */
package com.talrazo.applog.wrapper.schema;

public class WM_GROUP_URL_MAPPER {
	public static final String TABLE = "WM_GROUP_URL_MAPPER";

	public static final String GROUPID = "GROUPID";
	public static final String URLID = "URLID";
	public static final String GROUP_TYPE = "GROUP_TYPE";
	public static final String CREATED_TIME = "CREATED_TIME";
	public static final String MODIFIED_TIME = "MODIFIED_TIME";
	public static final String USER_ID = "USER_ID";
	private WM_GROUP_URL_MAPPER() {
	}
	
}
