/*
 * Names the WM_METRICS_DATA table and six columns, giving each a matching _IDX constant from 1 to
 * 6 in declaration order.
 */
package com.talrazo.applog.wrapper.schema;

public class WM_METRICS_DATA {
	public static final String TABLE = "WM_METRICS_DATA";

	/**
	 * The indexes start at 1, not 0, so URLID is at position 1 and SUBTYPE at position 6.
	 */
	public static final String URLID = "URLID";
	public static final int URLID_IDX = 1;
	public static final String NAME = "NAME";
	public static final int NAME_IDX = 2;
	public static final String METRICS_LIMIT = "METRICS_LIMIT";
	public static final int METRICS_LIMIT_IDX = 3;
	public static final String CHECK_TYPE = "CHECK_TYPE";
	public static final int CHECK_TYPE_IDX = 4;
	public static final String CHECK_VALUE = "CHECK_VALUE";
	public static final int CHECK_VALUE_IDX = 5;
	public static final String SUBTYPE = "SUBTYPE";
	public static final int SUBTYPE_IDX = 6;

	private WM_METRICS_DATA() {
	}
}
