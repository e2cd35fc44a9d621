/*
 * Reads CloudWatch statistics for EC2 instances, EBS volumes, RDS instances and CloudWatch agent
 * memory and disk metrics, over the window that AWSUtil's start and end times give. The
 * builder-based methods build a client for the region, query it and shut it down in a finally
 * block. The overloads taking an AmazonCloudWatch instead repoint that shared client to
 * monitoring.<region>.amazonaws.com after EC2Requests.validateRegion accepts the region, and leave
 * it pointed there. Metric name lists and namespaces come from the CloudWatchRequestsConstants
 * superclass.
 */
package com.calvodex.appmanager.amazon.comm;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.cloudwatch.AmazonCloudWatch;
import com.amazonaws.services.cloudwatch.model.Datapoint;
import com.amazonaws.services.cloudwatch.model.Dimension;
import com.amazonaws.services.cloudwatch.model.GetMetricStatisticsRequest;
import com.amazonaws.services.cloudwatch.model.GetMetricStatisticsResult;
import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.CloudWatchRequestsConstants;

import com.amazonaws.services.cloudwatch.AmazonCloudWatchClientBuilder;
import com.amazonaws.services.cloudwatch.model.DimensionFilter;
import com.amazonaws.services.cloudwatch.model.ListMetricsRequest;
import com.amazonaws.services.cloudwatch.model.Metric;
import com.amazonaws.services.ec2.model.Instance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CloudWatchRequests extends CloudWatchRequestsConstants {

	/** The namespace of the CloudWatch agent's metrics (memory and disks of the guest OS). */
	public static final String CW_AGENT_NAMESPACE = "CWAgent"; // No I18N

	/**
	 * The latest Average (or Sum) of a metric over the last ten minutes, 60-second periods; null
	 * when CloudWatch has no datapoint.
	 */
	public static Double getLatestValue(AmazonCloudWatch cloudWatch, String namespace, String metricName, String statistic, List<Dimension> dimensions) {
		// Asks for only the one statistic, in 60-second periods, so each datapoint carries just
		// that field.
		AWSUtil awsUtil = new AWSUtil();
		GetMetricStatisticsRequest request = new GetMetricStatisticsRequest().withNamespace(namespace).withMetricName(metricName)
				.withDimensions(dimensions).withStatistics(statistic).withPeriod(60);
		request.setEndTime(awsUtil.getEndTime());
		request.setStartTime(awsUtil.getStartTime());
		Datapoint latest = null;
		// Keeps the datapoint with the newest timestamp, so the result does not depend on the
		// order of the returned list. If the list is empty, latest stays null.
		for (Datapoint point : cloudWatch.getMetricStatistics(request).getDatapoints()) {
			if (latest == null || point.getTimestamp().after(latest.getTimestamp())) {
				latest = point;
			}
		}
		if (latest == null) {
			return null;
		}
		// Only "Sum" reads the sum field; any other statistic name reads the average field. The
		// callers in this class pass "Average".
		return "Sum".equals(statistic) ? latest.getSum() : latest.getAverage(); // No I18N
	}

	/** The latest value of each instance metric of instanceStatList. */
	public static HashMap<String, Double> getAllInstanceMetrics(AmazonCloudWatchClientBuilder builder, String region, String instanceId) {
		// One client per call; the finally block shuts it down even when a query throws.
		AmazonCloudWatch cloudWatch = builder.withRegion(region).build();
		try {
			HashMap<String, Double> map = new HashMap<>();
			for (String stat : instanceStatList) {
				Double value = getLatestValue(cloudWatch, ec2InstancesNameSpace, stat, "Average", Collections.singletonList(new Dimension().withName("InstanceId").withValue(instanceId))); // No I18N
				// Metrics with no datapoint are left out, so the map can have fewer keys than
				// instanceStatList and is empty when CloudWatch has nothing.
				if (value != null) {
					map.put(stat, value);
				}
			}
			return map;
		} finally {
			cloudWatch.shutdown();
		}
	}

	/** The datapoints of each volume metric of volumeStatList (counters summed). */
	public static HashMap<String, HashMap<Date, Double>> getAllVolumeMetrics(AmazonCloudWatchClientBuilder builder, String region, String volumeId) {
		AmazonCloudWatch cloudWatch = builder.withRegion(region).build();
		try {
			HashMap<String, HashMap<Date, Double>> map = new HashMap<>();
			for (String stat : volumeStatList) {
				// Unlike the instance variant, every name in volumeStatList gets an entry, even
				// when its datapoint map is empty.
				map.put(stat, getVolumeMetrics(cloudWatch, stat, volumeId));
			}
			return map;
		} finally {
			cloudWatch.shutdown();
		}
	}

	/**
	 * The memory metrics the CloudWatch agent reports for the instance: mem_total, mem_used,
	 * mem_used_percent and swap_used_percent on Linux; "Memory Available MBytes" and "Memory %
	 * Committed Bytes In Use" on Windows. Empty when the agent reports none.
	 */
	public static HashMap<String, Double> getCloudMetricsForMemory(AmazonCloudWatchClientBuilder builder, String region, String instanceId, Instance instance, boolean isLinux) {
		AmazonCloudWatch cloudWatch = builder.withRegion(region).build();
		try {
			// The Linux and Windows agents publish different metric names, so isLinux picks the
			// set to query.
			String[] metrics = isLinux ? new String[] {"mem_total", "mem_used", "mem_used_percent", "swap_used_percent"} // No I18N
					: new String[] {"Memory Available MBytes", "Memory % Committed Bytes In Use"}; // No I18N
			HashMap<String, Double> map = new HashMap<>();
			// CloudWatch matches statistics on the exact dimension set, so these values are found
			// only when the agent publishes them with InstanceId as the sole dimension.
			List<Dimension> dimensions = Collections.singletonList(new Dimension().withName("InstanceId").withValue(instanceId)); // No I18N
			for (String metric : metrics) {
				Double value = getLatestValue(cloudWatch, CW_AGENT_NAMESPACE, metric, "Average", dimensions); // No I18N
				if (value != null) {
					map.put(metric, value);
				}
			}
			return map;
		} finally {
			cloudWatch.shutdown();
		}
	}

	/**
	 * The disks the CloudWatch agent reports for the instance (disk_used_percent by path on
	 * Linux, "LogicalDisk % Free Space" by drive on Windows) as the conf table "Disk
	 * Utilization": DiskName and DiskUtilization (percent used).
	 */
	public static StringBuilder getCloudMetricsForVolume(AmazonCloudWatchClientBuilder builder, String region, String instanceId, Instance instance, boolean isLinux) {
		AmazonCloudWatch cloudWatch = builder.withRegion(region).build();
		try {
			// Windows reports free space, not used space, so each Windows value is converted on
			// the append below. For example, 35.0 free becomes 65.0 used.
			String metric = isLinux ? "disk_used_percent" : "LogicalDisk % Free Space"; // No I18N
			String diskDimension = isLinux ? "path" : "instance"; // No I18N
			StringBuilder table = new StringBuilder("<--table Disk Utilization starts-->\nDiskName\t|DiskUtilization\n"); // No I18N
			// ListMetrics finds each disk's full dimension set first, because the disk metrics
			// carry a path or drive dimension alongside InstanceId.
			ListMetricsRequest request = new ListMetricsRequest().withNamespace(CW_AGENT_NAMESPACE).withMetricName(metric)
					.withDimensions(new DimensionFilter().withName("InstanceId").withValue(instanceId)); // No I18N
			for (Metric m : cloudWatch.listMetrics(request).getMetrics()) {
				String disk = null;
				// Reads the path (Linux) or instance (Windows) dimension as the disk name. If it
				// is missing, disk stays null and the row is skipped.
				for (Dimension d : m.getDimensions()) {
					if (diskDimension.equals(d.getName())) {
						disk = d.getValue();
					}
				}
				// Passing the metric's own full dimension set makes the statistics match exactly
				// this one disk.
				Double value = getLatestValue(cloudWatch, CW_AGENT_NAMESPACE, metric, "Average", m.getDimensions()); // No I18N
				if (disk != null && value != null) {
					// Each row is name, tab, pipe, value. For example, Linux path "/" at 42.5
					// gives "/\t|42.5", and Windows drive "C:" with 30.0 free gives "C:\t|70.0".
					table.append(disk).append("\t|").append(isLinux ? value : 100 - value).append("\n");
				}
			}
			// The end marker is appended even with no rows, so an empty result is still a table
			// with its header and both markers.
			return table.append("<--table Disk Utilization ends-->\n"); // No I18N
		} finally {
			cloudWatch.shutdown();
		}
	}
	
	//gets the CloudWatch End Point URL
	public String getCluodWatchURL(String regionSelected)
	{
		// A null, empty or literal "null" (any case) region falls back to defaultRegion. For
		// example, "us-west-2" gives the host "monitoring.us-west-2.amazonaws.com", with no
		// scheme.
		String region = null;
	
		if(regionSelected == null)
		{
			region = defaultRegion;
		}
		else if((regionSelected.length() == 0) || regionSelected.equalsIgnoreCase("null"))
			{
				region = defaultRegion;
			}
		else
		{
			region = regionSelected;
		}
		
		return "monitoring."+region+".amazonaws.com";
	}

	//gets the CloudWatch End Point URL of the default region
	public String getEC2Url()
	{
		// Same host form as getCluodWatchURL, always for defaultRegion.
		return "monitoring."+defaultRegion+".amazonaws.com";
	}
	
	//get the given metric for an instance
	private static HashMap<Date, Double> getInstanceMetric(AmazonCloudWatch cloudService, String statName, String instanceId) throws AmazonClientException, AmazonServiceException {
		
		// Returns every datapoint in the window as timestamp to average, in 360-second periods,
		// for the InstanceId dimension.
		HashMap<Date, Double> map = new HashMap<>();

		GetMetricStatisticsRequest request = new GetMetricStatisticsRequest();
		ArrayList<String> stats = new ArrayList<String>();

		stats.add("Average");

		AWSUtil awsUtil = new AWSUtil();
		request.setStartTime(awsUtil.getStartTime());
		request.setEndTime(awsUtil.getEndTime());
		request.setPeriod(360);//seconds. Period must be at least 60 seconds and must be a multiple of 60
		request.setMetricName(statName);
		request.setNamespace(ec2InstancesNameSpace);
		request.setStatistics(stats);
		request.withDimensions(new Dimension().withName("InstanceId").withValue(instanceId));

		GetMetricStatisticsResult getMetricStatisticsResult = cloudService.getMetricStatistics(request);
		List<Datapoint> datapointsList = getMetricStatisticsResult.getDatapoints();

		for (Datapoint datapoints : datapointsList) {

			map.put(datapoints.getTimestamp(), datapoints.getAverage());
		}
		return map;
	}

	//get all the metrics for an instance
	public static HashMap<String, HashMap<Date, Double>> getAllInstanceMetrics(AmazonCloudWatch cloudService, String region, String instanceId) throws Exception, AmazonClientException, AmazonServiceException, Throwable {
		
		// validateRegion throws for a region not in the known list before any request is made. The
		// endpoint change stays on the caller's client after return.
		cloudService.setEndpoint("monitoring."+EC2Requests.validateRegion(region)+".amazonaws.com");

		HashMap<String, HashMap<Date, Double>> map = new HashMap<>();

		for(int i =0; i < instanceStatList.length; i++)
		{
			// Every name in instanceStatList gets an entry, even an empty map.
			HashMap<Date, Double> stats = getInstanceMetric(cloudService, instanceStatList[i], instanceId);	
			map.put(instanceStatList[i], stats);
		}
		return map; 
	}

	//get the given metric for a volume
	private static HashMap<Date, Double> getVolumeMetrics(AmazonCloudWatch cloudService, String statName, String volumeId) throws AmazonClientException, AmazonServiceException {

		// Returns timestamp to value for one volume metric, in 60-second periods.
		HashMap<Date, Double> map = new HashMap<>();

		GetMetricStatisticsRequest request = new GetMetricStatisticsRequest();
		ArrayList<String> stats = new ArrayList<String>();

		// Both statistics are requested so the loop below can choose per metric without a second
		// call.
		stats.add("Average");
		stats.add("Sum");
		
		AWSUtil awsUtil = new AWSUtil();
		request.setStartTime(awsUtil.getStartTime());
		request.setEndTime(awsUtil.getEndTime());
		request.setPeriod(60);//seconds. Period must be at least 60 seconds and must be a multiple of 60
		request.setMetricName(statName);
		request.setNamespace(ec2VolumesNameSpace);
		request.setStatistics(stats);
		List<Dimension> dimensions = new ArrayList<Dimension>();
		Dimension dimension = new Dimension();
		dimensions.add(dimension.withName("VolumeId"));
		dimensions.add(dimension.withValue(volumeId));
		request.setDimensions(dimensions);

		GetMetricStatisticsResult getMetricStatisticsResult = cloudService.getMetricStatistics(request);
		List<Datapoint> datapointsList = getMetricStatisticsResult.getDatapoints();

		for (Datapoint datapoints : datapointsList) {
			
			// The four byte and operation counters (matched in any case) store the per-period sum.
			// Every other volume metric stores the average; for example, VolumeReadOps stores the
			// sum.
			if(!(statName.equalsIgnoreCase("VolumeReadBytes")||statName.equalsIgnoreCase("VolumeWriteBytes")||statName.equalsIgnoreCase("VolumeReadOps")||statName.equalsIgnoreCase("VolumeWriteOps")))
			{
			map.put(datapoints.getTimestamp(), datapoints.getAverage());
			}
			
			else
			{
				map.put(datapoints.getTimestamp(), datapoints.getSum());
			}
		}
		return map;
	}

	//get all the metrics for a volume
	public static HashMap<String, HashMap<Date, Double>> getAllVolumeMetrics(AmazonCloudWatch cloudService, String region, String volumeId) throws AmazonClientException, AmazonServiceException, Exception, Throwable {

		// Same endpoint rule as the instance overload: unknown regions throw, and the client stays
		// pointed at the region.
		cloudService.setEndpoint("monitoring."+EC2Requests.validateRegion(region)+".amazonaws.com");

		HashMap<String, HashMap<Date, Double>> map = new HashMap<>();

		for(int i =0; i < volumeStatList.length; i++)
		{
			HashMap<Date, Double> stats = getVolumeMetrics(cloudService, volumeStatList[i], volumeId);	
			map.put(volumeStatList[i], stats);
		}
		
		return map;
	}
	
	/**
	 * Returns the raw datapoints unconverted, each carrying only Average, in the order CloudWatch
	 * returns them. It does not change the client's endpoint.
	 */
	public static List<com.amazonaws.services.cloudwatch.model.Datapoint> getVolumeMetricsAsList(AmazonCloudWatch cloudService, String region, String statName, String volumeId) throws AmazonClientException, AmazonServiceException, Throwable
	{
		List<com.amazonaws.services.cloudwatch.model.Datapoint> datapointsList = null;
		
		GetMetricStatisticsRequest request = new GetMetricStatisticsRequest();
		ArrayList<String> stats = new ArrayList<String>();

		stats.add("Average");

		AWSUtil awsUtil = new AWSUtil();
		request.setStartTime(awsUtil.getStartTime());
		request.setEndTime(awsUtil.getEndTime());
		request.setPeriod(60);//seconds. Period must be at least 60 seconds and must be a multiple of 60
		request.setMetricName(statName);
		request.setNamespace(ec2VolumesNameSpace);
		request.setStatistics(stats);
		List<Dimension> dimensions = new ArrayList<Dimension>();
		Dimension dimension = new Dimension();
		dimensions.add(dimension.withName("VolumeId"));
		dimensions.add(dimension.withValue(volumeId));
		request.setDimensions(dimensions);

		GetMetricStatisticsResult getMetricStatisticsResult = cloudService.getMetricStatistics(request);
		datapointsList = getMetricStatisticsResult.getDatapoints();

		return datapointsList;
	}
	
	/**
	 * Same shape as the instance query, but uses the RDS namespace and the DBInstanceIdentifier
	 * dimension, keyed by timestamp to average.
	 */
	private static HashMap<Date, Double> getRdsInstanceMetrics(AmazonCloudWatch cloudService, String statName, String rdsInstanceId) throws AmazonClientException, AmazonServiceException {

		HashMap<Date, Double> map = new HashMap<>();

		GetMetricStatisticsRequest request = new GetMetricStatisticsRequest();
		ArrayList<String> stats = new ArrayList<String>();

		stats.add("Average");

		AWSUtil awsUtil = new AWSUtil();
		request.setStartTime(awsUtil.getStartTime());
		request.setEndTime(awsUtil.getEndTime());
		request.setPeriod(60);//seconds. Period must be at least 60 seconds and must be a multiple of 60
		request.setMetricName(statName);
		request.setNamespace(ec2RdsNameSpace);
		request.setStatistics(stats);
		List<Dimension> dimensions = new ArrayList<Dimension>();
		Dimension dimension = new Dimension();
		dimensions.add(dimension.withName("DBInstanceIdentifier"));
		dimensions.add(dimension.withValue(rdsInstanceId));
		request.setDimensions(dimensions);

		GetMetricStatisticsResult getMetricStatisticsResult = cloudService.getMetricStatistics(request);
		List<Datapoint> datapointsList = getMetricStatisticsResult.getDatapoints();

		for (Datapoint datapoints : datapointsList) {
			
			map.put(datapoints.getTimestamp(), datapoints.getAverage());
		}
		return map;
	}
	
	public static HashMap<String, HashMap<Date, Double>> getAllRdsInstanceMetrics(AmazonCloudWatch cloudService, String region, String rdsInstanceId) throws AmazonClientException, AmazonServiceException, Exception, Throwable {

		// The endpoint is repointed and validated as in the EC2 and volume overloads, and every
		// name in rdsStatList gets an entry.
		cloudService.setEndpoint("monitoring."+EC2Requests.validateRegion(region)+".amazonaws.com");

		HashMap<String, HashMap<Date, Double>> map = new HashMap<>();

		for(int i =0; i < rdsStatList.length; i++)
		{
			HashMap<Date, Double> stats = getRdsInstanceMetrics(cloudService, rdsStatList[i], rdsInstanceId);	
			map.put(rdsStatList[i], stats);
		}
		
		return map;
	}
}
