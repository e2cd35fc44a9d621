/*
 * String constants naming the WM_AL_SAVED_SEARCH table and its columns, with each value spelled
 * like its constant; the private constructor blocks instances.
 */
package com.talrazo.applog.wrapper.schema;

public class WM_AL_SAVED_SEARCH {
	public static final String TABLE = "WM_AL_SAVED_SEARCH";
	public static final String SEARCH_ID = "SEARCH_ID";
	public static final String SEARCH_NAME = "SEARCH_NAME";
	public static final String SEARCH_QUERY = "SEARCH_QUERY";
	public static final String USER_ID = "USER_ID";
	public static final String CREATED_TIME = "CREATED_TIME";
	public static final String MODIFIED_TIME = "MODIFIED_TIME";

	private WM_AL_SAVED_SEARCH() {
	}

}
