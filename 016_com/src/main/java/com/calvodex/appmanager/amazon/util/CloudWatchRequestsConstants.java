package com.calvodex.appmanager.amazon.util;

/**
 * Metric names, regions and CloudWatch namespaces for the Amazon monitors.
 * RDSInstanceDataCollector looks up the nine rdsStatList names as literal keys, so a renamed entry
 * must change there too.
 */
public class CloudWatchRequestsConstants {
	
	/*All the attribute metrics values of EC2 instance section should be updated in instanceStatList[] 
	 *for Example.. if you want to add NewAttribute then you have to update instanceStatList[] like "CPUUtilization", "NetworkIn", "NewAttribute"*/ 
	public static String instanceStatList[] = {"CPUUtilization", "NetworkIn", "NetworkOut", "DiskReadOps", "DiskWriteOps"};
	
	/*All the attribute metrics values of EC2 volumes section should be updated in volumeStatList[] 
	 *for Example.. if you want to add NewAttribute then you have to update volumeStatList[] like "VolumeReadOps", "VolumeWriteOps", "NewAttribute"*/ 
	public static String volumeStatList[] =  {"VolumeWriteOps", "VolumeReadOps", "VolumeWriteBytes", "VolumeReadBytes", "VolumeTotalWriteTime", "VolumeTotalReadTime", "VolumeIdleTime", "VolumeQueueLength"};
	
	/*All the attribute metrics values of RDS Instances section should be updated in rdsStatList[] 
	 *for Example.. if you want to add NewAttribute then you have to update rdsStatList[] like "CPUUtilization", "FreeStorageSpace", "DatabaseConnections", "NewAttribute"*/
	public static String rdsStatList[] = {"CPUUtilization", "FreeStorageSpace", "DatabaseConnections", "ReadIOPS", "WriteIOPS", "ReadLatency", "WriteLatency", "ReadThroughput", "WriteThroughput"};
	
	/*You have to update as many region as you can in regions[] 
	 *for Example.. if you want to add NewRegion then update regions[] like US Gov : "us-gov-west-1"; CN : "cn-north-1";*/  
	public static String regions[] = {"us-east-1", "us-west-1", "eu-west-1", "ap-southeast-1"};
	
	//default region to be set to this variable. Please make sure that regions[] have this region.
	public static String defaultRegion = "us-east-1";

	/* The CloudWatch metrics (AWS/Lambda) of a Lambda function monitor. */
	public static String lambdaMetricsList[] = {"Invocations", "Errors", "Duration", "Throttles", "ConcurrentExecutions"};

	/* For each Lambda metric, the statistic read and the name it is reported under. */
	public static String lambdaMetricsListJSON = "{\"Invocations\":{\"Statistic\":\"Sum\",\"Name\":\"ActualInvocations\"},\"Errors\":{\"Statistic\":\"Sum\",\"Name\":\"Errors\"},\"Duration\":{\"Statistic\":\"Average\",\"Name\":\"Duration\"},\"Throttles\":{\"Statistic\":\"Sum\",\"Name\":\"Throttles\"},\"ConcurrentExecutions\":{\"Statistic\":\"Maximum\",\"Name\":\"ConcurrentExecutions\"}}";
	
	//service names
	public static String ec2InstancesNameSpace = "AWS/EC2";
	/**
	 * Namespace for the volumeStatList metrics. EBS volume metrics are published under AWS/EBS,
	 * not AWS/EC2.
	 */
	public static String ec2VolumesNameSpace = "AWS/EBS";
	/**
	 * Namespace for the rdsStatList metrics.
	 */
	public static String ec2RdsNameSpace = "AWS/RDS";
	
}
