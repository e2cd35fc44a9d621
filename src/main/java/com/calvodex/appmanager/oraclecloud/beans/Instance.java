package com.calvodex.appmanager.oraclecloud.beans;

/** An OCI compute instance as the Core Services API gives it. */
public class Instance {

	private String id;
	private String displayName;
	private String lifecycleState;

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getLifecycleState() {
		return lifecycleState;
	}
}
