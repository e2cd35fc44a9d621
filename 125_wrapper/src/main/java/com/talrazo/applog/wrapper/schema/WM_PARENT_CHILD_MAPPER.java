/*
 * String constants naming the WM_PARENT_CHILD_MAPPER table and five columns, with values spelled
 * as their identifiers; instantiation is blocked.
 */
package com.talrazo.applog.wrapper.schema;

public class WM_PARENT_CHILD_MAPPER {
	public static final String TABLE = "WM_PARENT_CHILD_MAPPER";

	public static final String PARENT_ID = "PARENT_ID";
	public static final String CHILD_ID = "CHILD_ID";
	public static final String MAPPER_TYPE = "MAPPER_TYPE";
	public static final String CREATED_TIME = "CREATED_TIME";
	public static final String MODIFIED_TIME = "MODIFIED_TIME";

	private WM_PARENT_CHILD_MAPPER() {
	}

}
