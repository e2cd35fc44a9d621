/*
 * Holds the settings for one CloudWatch read, filled through the setters, then
 * fetchCloudWatchMetrics reads each listed metric with the same dimensions. Credentials, region,
 * service name and the metric list are all read by the fetch, so they must be set before it runs.
 * Results land in a map keyed by each metric's reported name.
 */
package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.cloudwatch.AmazonCloudWatch;
import com.amazonaws.services.cloudwatch.model.Dimension;
import com.calvodex.appmanager.amazon.comm.CloudWatchRequests;
import com.calvodex.appmanager.amazon.comm.ServicesRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The CloudWatch metrics of one AWS resource for one poll: the metrics to read (namespace of the
 * service, statistic and reported name from the metrics JSON) and the resource's dimensions.
 */
public class CloudWatchInstance {

	private String primaryKey;
	private AWSCredentials credentials;
	private String region;
	private int interval = 5;
	private String serviceName;
	private List<String> metrics = new ArrayList<>();
	/**
	 * Maps a metric name to an object that may hold Statistic and Name; when a metric has no
	 * entry, it uses Average and keeps its own name.
	 */
	private JSONObject metricsJSON = new JSONObject();
	private Map<String, String> dimensions = new HashMap<>();
	private boolean confFormat;
	/**
	 * Keyed by the reported name, so two metrics sharing a Name overwrite each other, and a second
	 * fetch replaces earlier values of the same names.
	 */
	private HashMap<String, Double> scalarMetricsData = new HashMap<>();

	public static CloudWatchInstance getCloudWatchInstance() {
		return new CloudWatchInstance();
	}

	public void setServicePrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	public void setAWSCredentials(AWSCredentials credentials) {
		this.credentials = credentials;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setawsServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setListOfMetricsToBeCollected(List<String> metrics) {
		this.metrics = metrics;
	}

	public void setMetricsListJSON(String json) {
		this.metricsJSON = new JSONObject(json);
	}

	public void setServiceIdentifiers(Map<String, String> dimensions) {
		this.dimensions = dimensions;
	}

	public void setConfFormat(boolean confFormat) {
		this.confFormat = confFormat;
	}

	/** The namespace of the service's metrics, e.g. AWS/Lambda for LAMBDA. */
	private String getNamespace() {
		// Only LAMBDA, in any case, is respelled as Lambda; every other service name is used
		// exactly as given, so EC2 gives AWS/EC2.
		String s = serviceName.toUpperCase();
		return "AWS/" + ("LAMBDA".equals(s) ? "Lambda" : serviceName); // No I18N
	}

	/** Reads the latest value of each metric; a metric without datapoints is reported as -1. */
	public void fetchCloudWatchMetrics() {
		// The client is built before the try, so a failure while building it skips the finally.
		AmazonCloudWatch cloudWatch = ServicesRequests.getCloudWatchBuilder(credentials).withRegion(region).build();
		try {
			List<Dimension> dims = new ArrayList<>();
			for (Map.Entry<String, String> d : dimensions.entrySet()) {
				dims.add(new Dimension().withName(d.getKey()).withValue(d.getValue()));
			}
			for (String metric : metrics) {
				JSONObject conf = metricsJSON.optJSONObject(metric);
				String statistic = conf != null ? conf.optString("Statistic", "Average") : "Average"; // No I18N
				String name = conf != null ? conf.optString("Name", metric) : metric; // No I18N
				try {
					// The query uses the metric's own name, while the stored key is its reported
					// Name.
					Double value = CloudWatchRequests.getLatestValue(cloudWatch, getNamespace(), metric, statistic, dims);
					scalarMetricsData.put(name, value != null ? value : -1D);
				} catch (Exception e) {
					AMLog.debug("AmazonMonitor::" + serviceName + "[" + primaryKey + "]::fetchCloudWatchMetrics()::" + metric + "::" + e.getMessage()); // No I18N
					// A failure on one metric stores -1 and the loop goes on to the rest.
					scalarMetricsData.put(name, -1D);
				}
			}
		} finally {
			cloudWatch.shutdown();
		}
	}

	/**
	 * Returns the live map rather than a copy.
	 */
	public HashMap<String, Double> getScalarMetricsData() {
		return scalarMetricsData;
	}
}
