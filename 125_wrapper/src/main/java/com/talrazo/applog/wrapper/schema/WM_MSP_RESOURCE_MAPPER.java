/*
 * Constants for the WM_MSP_RESOURCE_MAPPER table and its five columns, each value matching its
 * identifier; the class cannot be instantiated.
 */
package com.talrazo.applog.wrapper.schema;

public class WM_MSP_RESOURCE_MAPPER {
	public static final String TABLE = "WM_MSP_RESOURCE_MAPPER";

	public static final String MSP_RESOURCE_ID = "MSP_RESOURCE_ID";
	public static final String CUSTOMER_RESOURCE_ID = "CUSTOMER_RESOURCE_ID";
	public static final String RESOURCE_TYPE = "RESOURCE_TYPE";
	public static final String CREATED_TIME = "CREATED_TIME";
	public static final String MODIFIED_TIME = "MODIFIED_TIME";

	private WM_MSP_RESOURCE_MAPPER() {
	}
}
