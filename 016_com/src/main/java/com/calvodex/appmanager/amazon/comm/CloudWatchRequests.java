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

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The region, namespace and stat-list fields used here come from CloudWatchRequestsConstants.
 */
public class CloudWatchRequests extends CloudWatchRequestsConstants {
	
	//gets the CloudWatch End Point URL
	public String getCluodWatchURL(String regionSelected)
	{
		// A null, empty or literal "null" region falls back to defaultRegion. Any other value is
		// used as given, without checking it. For example, "us-east-1" gives
		// "monitoring.us-east-1.amazonaws.com".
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
		return "monitoring."+defaultRegion+".amazonaws.com";
	}
	
	//get the given metric for an instance
	private static HashMap<Date, Double> getInstanceMetric(AmazonCloudWatch cloudService, String statName, String instanceId) throws AmazonClientException, AmazonServiceException {
		
		// Datapoints are keyed by timestamp, so two datapoints with the same timestamp keep only
		// the last one read.
		HashMap<Date, Double> map = new HashMap<>();

		GetMetricStatisticsRequest request = new GetMetricStatisticsRequest();
		ArrayList<String> stats = new ArrayList<String>();

		stats.add("Average");

		AWSUtil awsUtil = new AWSUtil();
		request.setStartTime(awsUtil.getStartTime());
		request.setEndTime(awsUtil.getEndTime());
		// Instance metrics use 360-second buckets, coarser than the 60-second buckets used for
		// volumes and RDS. One hour of range yields at most 10 datapoints per metric.
		request.setPeriod(360);//seconds. Period must be at least 60 seconds and must be a multiple of 60
		request.setMeasureName(statName);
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
		
		// This changes the endpoint of the caller's client, so later calls on the same client go
		// to this region. An unknown region throws before any request is sent.
		cloudService.setEndpoint("monitoring."+EC2Requests.validateRegion(region)+".amazonaws.com");

		HashMap<String, HashMap<Date, Double>> map = new HashMap<>();

		// Each stat name costs one CloudWatch request, and the result map is keyed by that name.
		// One failing request aborts the whole method, and no partial map is returned.
		for(int i =0; i < instanceStatList.length; i++)
		{
			HashMap<Date, Double> stats = getInstanceMetric(cloudService, instanceStatList[i], instanceId);	
			map.put(instanceStatList[i], stats);
		}
		return map; 
	}

	//get the given metric for a volume
	private static HashMap<Date, Double> getVolumeMetrics(AmazonCloudWatch cloudService, String statName, String volumeId) throws AmazonClientException, AmazonServiceException {

		HashMap<Date, Double> map = new HashMap<>();

		GetMetricStatisticsRequest request = new GetMetricStatisticsRequest();
		ArrayList<String> stats = new ArrayList<String>();

		// Both statistics are requested because the loop below reads Sum for counters and Average
		// for everything else.
		stats.add("Average");
		stats.add("Sum");
		
		AWSUtil awsUtil = new AWSUtil();
		request.setStartTime(awsUtil.getStartTime());
		request.setEndTime(awsUtil.getEndTime());
		request.setPeriod(60);//seconds. Period must be at least 60 seconds and must be a multiple of 60
		request.setMeasureName(statName);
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
			
			// Byte and operation counters are summed per 60-second period. All other volume
			// metrics are averaged.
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
	 * The endpoint is not set here, so the request goes to whatever endpoint the client already
	 * has. Only Average is requested, and the raw datapoints are returned.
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
		request.setMeasureName(statName);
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
	
	private static HashMap<Date, Double> getRdsInstanceMetrics(AmazonCloudWatch cloudService, String statName, String rdsInstanceId) throws AmazonClientException, AmazonServiceException {

		HashMap<Date, Double> map = new HashMap<>();

		GetMetricStatisticsRequest request = new GetMetricStatisticsRequest();
		ArrayList<String> stats = new ArrayList<String>();

		stats.add("Average");

		AWSUtil awsUtil = new AWSUtil();
		request.setStartTime(awsUtil.getStartTime());
		request.setEndTime(awsUtil.getEndTime());
		request.setPeriod(60);//seconds. Period must be at least 60 seconds and must be a multiple of 60
		request.setMeasureName(statName);
		request.setNamespace(ec2RdsNameSpace);
		request.setStatistics(stats);
		List<Dimension> dimensions = new ArrayList<Dimension>();
		Dimension dimension = new Dimension();
		// RDS metrics are selected by the DBInstanceIdentifier dimension, not by InstanceId.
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
