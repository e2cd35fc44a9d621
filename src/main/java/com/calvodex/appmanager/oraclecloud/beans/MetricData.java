package com.calvodex.appmanager.oraclecloud.beans;

import java.util.List;

/** One metric series of an OCI Monitoring summarizeMetricsData answer. */
public class MetricData {

	private String name;
	private List<DataPoint> aggregatedDatapoints;

	public String getName() {
		return name;
	}

	public List<DataPoint> getAggregatedDatapoints() {
		return aggregatedDatapoints;
	}
}
