/*
 * Constants naming the WM_KUBERNETES table and its six columns, each value spelled like its
 * identifier, in a class that cannot be instantiated.
 */
package com.talrazo.applog.wrapper.schema;

public class WM_KUBERNETES {
	public static final String TABLE = "WM_KUBERNETES";
	public static final String MONITORID = "MONITORID";
	public static final String CLUSTER_SERVER_NAME = "CLUSTER_SERVER_NAME";
	public static final String CLUSTER_NAME = "CLUSTER_NAME";
	public static final String NAMESPACE = "NAMESPACE";
	public static final String CREATED_TIME = "CREATED_TIME";
	public static final String MODIFIED_TIME = "MODIFIED_TIME";

	private WM_KUBERNETES() {
	}

}
