package com.calvodex.appmanager.oraclecloud.beans;

/** A region the OCI tenancy is subscribed to (Identity API regionSubscriptions). */
public class RegionSubscription {

	private String regionName;
	private String status;

	public String getRegionName() {
		return regionName;
	}

	public String getStatus() {
		return status;
	}
}
