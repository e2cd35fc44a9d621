/*
 * Constants naming the WM_APPLOG_LOGS_USAGE table and its four columns; the class is not meant to
 * be instantiated.
 */
package com.talrazo.applog.wrapper.schema;

public class WM_APPLOG_LOGS_USAGE {
	public static final String TABLE = "WM_APPLOG_LOGS_USAGE";
	public static final String LOGTYPE_ID = "LOGTYPE_ID";
	public static final String USAGE = "USAGE";
	
	public static final String CREATED_TIME = "CREATED_TIME";
	public static final String MODIFIED_TIME = "MODIFIED_TIME";
	
	private WM_APPLOG_LOGS_USAGE() {}
}
