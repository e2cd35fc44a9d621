package com.calvodex.appmanager.oraclecloud.beans;

/** An OCI compartment as the Identity API gives it. */
public class Compartment {

	private String id;
	private String name;
	private String lifecycleState;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLifecycleState() {
		return lifecycleState;
	}
}
