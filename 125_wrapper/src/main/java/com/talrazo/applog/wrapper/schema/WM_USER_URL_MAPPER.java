/*
 * Constants naming the WM_USER_URL_MAPPER table and fourteen columns, each value equal to its
 * identifier; there is no index constant, and the class cannot be instantiated.
 */
package com.talrazo.applog.wrapper.schema;

public class WM_USER_URL_MAPPER {
	public static final String TABLE = "WM_USER_URL_MAPPER";

	public static final String USER_ID = "USER_ID";
	/**
	 * URL_ID and URLID are separate strings that differ only by the underscore, so they are not
	 * interchangeable.
	 */
	public static final String URL_ID = "URL_ID";
	public static final String URLID = "URLID";
	public static final String DISPLAY_NAME = "DISPLAY_NAME";
	public static final String URL = "URL";
	public static final String URL_TYPE = "URL_TYPE";
	public static final String PARENT_ID = "PARENT_ID";
	public static final String STATUS = "STATUS";
	public static final String CREATED_TIME = "CREATED_TIME";
	public static final String MODIFIED_TIME = "MODIFIED_TIME";
	public static final String DELETED_TIME = "DELETED_TIME";
	public static final String AGENT_ID = "AGENT_ID";
	public static final String SERVER_TYPE = "SERVER_TYPE";
	public static final String MONITORTYPE = "MONITORTYPE";

	private WM_USER_URL_MAPPER() {
	}
}
