/*
 * Constants naming the WM_APP_LOGTYPE_PROFILE table and its columns, including time fields and
 * USER_ID, with values that match their identifiers; there is no positional index, and the private
 * constructor prevents instances.
 */
package com.talrazo.applog.wrapper.schema;

public class WM_APP_LOGTYPE_PROFILE {
	public static final String TABLE = "WM_APP_LOGTYPE_PROFILE";
	public static final String PROFILE_ID = "PROFILE_ID";
	public static final String DISPLAYNAME = "DISPLAYNAME";
	public static final String LOGTYPE_ID = "LOGTYPE_ID";
	public static final String LOG_TIMEZONE = "LOG_TIMEZONE";
	public static final String SOURCE = "SOURCE";
	public static final String INCLUDE_FILES = "INCLUDE_FILES";
	public static final String EXCLUDE_FILES = "EXCLUDE_FILES";

	/**
	 * SOURCE_CONFIG is a separate column name from SOURCE.
	 */
	public static final String SOURCE_CONFIG = "SOURCE_CONFIG";

	public static final String CREATED_TIME = "CREATED_TIME";
	public static final String MODIFIED_TIME = "MODIFIED_TIME";
	public static final String DELETED_TIME = "DELETED_TIME";

	public static final String USER_ID = "USER_ID";


	private WM_APP_LOGTYPE_PROFILE() {
	}
}
