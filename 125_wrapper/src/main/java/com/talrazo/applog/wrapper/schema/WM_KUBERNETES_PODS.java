/*
 * Constants naming the WM_KUBERNETES_PODS table and its seven columns, with values equal to their
 * identifiers; the private constructor prevents instances.
 */
package com.talrazo.applog.wrapper.schema;

public class WM_KUBERNETES_PODS {
	public static final String TABLE = "WM_KUBERNETES_PODS";
	public static final String MONITORID = "MONITORID";
	public static final String NAME = "NAME";
	public static final String POD_NAME = "POD_NAME";
	public static final String NAMESPACE = "NAMESPACE";
	public static final String STATUS = "STATUS";
	public static final String CREATED_TIME = "CREATED_TIME";
	public static final String MODIFIED_TIME = "MODIFIED_TIME";

	private WM_KUBERNETES_PODS() {
	}

}
