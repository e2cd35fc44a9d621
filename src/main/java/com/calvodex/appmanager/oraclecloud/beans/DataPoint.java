package com.calvodex.appmanager.oraclecloud.beans;

/** One aggregated datapoint of an OCI Monitoring metric. */
public class DataPoint {

	private String timestamp;
	private double value;

	public String getTimestamp() {
		return timestamp;
	}

	public double getValue() {
		return value;
	}
}
