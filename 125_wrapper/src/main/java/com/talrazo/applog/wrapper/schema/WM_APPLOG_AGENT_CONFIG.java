/*
 * Constants naming the WM_APPLOG_AGENT_CONFIG table and its columns, each paired with an _IDX
 * constant that runs from 1 to 5 in declaration order.
 */
package com.talrazo.applog.wrapper.schema;

public class WM_APPLOG_AGENT_CONFIG {
	public static final String TABLE = "WM_APPLOG_AGENT_CONFIG";

	/**
	 * A new column should take the next index after 5 so that the sequence stays gap-free.
	 */
	public static final String MONITORID = "MONITORID";
	public static final int MONITORID_IDX = 1;
	public static final String VERSION = "VERSION";
	public static final int VERSION_IDX = 2;
	public static final String TIMEZONE = "TIMEZONE";
	public static final int TIMEZONE_IDX = 3;
	public static final String LOGS_ENABLED = "LOGS_ENABLED";
	public static final int LOGS_ENABLED_IDX = 4;
	public static final String CREATED_TIME = "CREATED_TIME";
	public static final int CREATED_TIME_IDX = 5;

	private WM_APPLOG_AGENT_CONFIG() {
	}
}
