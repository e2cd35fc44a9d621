/*
 * Name constants for the WM_APP_LOGTYPE_CONFIG table and its columns, with every value spelled the
 * same as its identifier. The constants are grouped by blank lines but carry no positional index,
 * so their order has no meaning.
 */
package com.talrazo.applog.wrapper.schema;

public class WM_APP_LOGTYPE_CONFIG {
	public static final String TABLE = "WM_APP_LOGTYPE_CONFIG";
	public static final String LOGTYPE_ID = "LOGTYPE_ID";
	public static final String LOGTYPE = "LOGTYPE";
	public static final String DISPLAYNAME = "DISPLAYNAME";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String LOG_PATTERN = "LOG_PATTERN";

	public static final String LOG_REGEX = "LOG_REGEX";
	public static final String AUTO_DISCOVERY = "AUTO_DISCOVERY";
	public static final String API_UPLOAD = "API_UPLOAD";
	public static final String SAMPLE_LOG = "SAMPLE_LOG";
	
	public static final String CREATED_TIME = "CREATED_TIME";
	public static final String DELETED_TIME = "DELETED_TIME";
	
	/**
	 * INTERNAL and IS_INTERNAL are separate strings, so swapping one for the other would refer to
	 * a different column.
	 */
	public static final String INTERNAL = "INTERNAL";
	
	public static final String IS_INTERNAL = "IS_INTERNAL";
	
	public static final String UNICODE = "UNICODE";
	public static final String SEARCH_DAYS = "SEARCH_DAYS";
	public static final String FIELD_CONFIG = "FIELD_CONFIG";
	public static final String MAX_UPLOAD_LIMIT = "MAX_UPLOAD_LIMIT";

	
	/**
	 * These two names sit apart from the others, but they are plain column-name strings like the
	 * rest.
	 */
	public static final String LOGTYPE_CONFIG = "LOGTYPE_CONFIG";
	public static final String SETTINGS_CONFIG = "SETTINGS_CONFIG";

	private WM_APP_LOGTYPE_CONFIG() {
	}
}
