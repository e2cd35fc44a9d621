/*
 * Column-name constants for the WM_AL_RELATED_TEMPLATES table; each value equals its constant's
 * name, and the class cannot be instantiated.
 */
package com.talrazo.applog.wrapper.schema;

public class WM_AL_RELATED_TEMPLATES {
	public static final String TABLE = "WM_AL_RELATED_TEMPLATES";

	public static final String SEARCH_QUERY = "SEARCH_QUERY";
	public static final String TEMPLATE_ID = "TEMPLATE_ID";
	public static final String CREATED_TIME = "CREATED_TIME";
	public static final String MODIFIED_TIME = "MODIFIED_TIME";

	private WM_AL_RELATED_TEMPLATES() {
	}

}
