/*
 * Wraps EC2 API calls for listing and controlling instances and volumes. It covers listing across
 * regions, single lookups, instance attributes, region endpoints, detailed monitoring, start,
 * stop, reboot and console output. Builder-based methods build a client for the region and shut it
 * down in finally. The AmazonEC2 overloads repoint the caller's client to
 * ec2.<region>.amazonaws.com after validateRegion checks the name against the inherited regions
 * array, and leave it there. getAllRegions fills the inherited static regionsMap and cloudUrlMap,
 * which getEC2Url reads after refreshing them itself.
 */
package com.calvodex.appmanager.amazon.comm;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.ec2.AmazonEC2;
import com.amazonaws.services.ec2.model.DescribeInstancesRequest;
import com.amazonaws.services.ec2.model.DescribeInstancesResult;
import com.amazonaws.services.ec2.model.DescribeRegionsRequest;
import com.amazonaws.services.ec2.model.DescribeRegionsResult;
import com.amazonaws.services.ec2.model.DescribeVolumesRequest;
import com.amazonaws.services.ec2.model.DescribeVolumesResult;
import com.amazonaws.services.ec2.model.GetConsoleOutputRequest;
import com.amazonaws.services.ec2.model.GetConsoleOutputResult;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.InstanceBlockDeviceMapping;
import com.amazonaws.services.ec2.model.InstanceMonitoring;
import com.amazonaws.services.ec2.model.InstanceStateChange;
import com.amazonaws.services.ec2.model.MonitorInstancesRequest;
import com.amazonaws.services.ec2.model.MonitorInstancesResult;
import com.amazonaws.services.ec2.model.RebootInstancesRequest;
import com.amazonaws.services.ec2.model.Region;
import com.amazonaws.services.ec2.model.Reservation;
import com.amazonaws.services.ec2.model.StartInstancesRequest;
import com.amazonaws.services.ec2.model.StartInstancesResult;
import com.amazonaws.services.ec2.model.StopInstancesRequest;
import com.amazonaws.services.ec2.model.StopInstancesResult;
import com.amazonaws.services.ec2.model.UnmonitorInstancesRequest;
import com.amazonaws.services.ec2.model.UnmonitorInstancesResult;
import com.amazonaws.services.ec2.model.Volume;
import com.adventnet.appmanager.logging.AMLog;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.ec2.AmazonEC2ClientBuilder;
import com.amazonaws.services.ec2.model.DescribeInstanceAttributeRequest;
import com.amazonaws.services.ec2.model.DescribeInstanceAttributeResult;
import com.amazonaws.services.ec2.model.InstanceAttributeName;
import com.amazonaws.services.ec2.model.Tag;
import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.EC2RequestsConstants;

import java.util.ArrayList;
import java.util.List;

public class EC2Requests extends EC2RequestsConstants {

	/**
	 * Holds the denial flag from the most recent getAllEC2InstancesAsync call; false until the
	 * first call.
	 */
	private boolean accessRestricted = false;

	public boolean isAccessRestricted() {
		return accessRestricted;
	}

	/** The instances of every region, listed in parallel (DescribeInstances, all pages). */
	public List<Reservation> getAllEC2InstancesAsync(AWSCredentials credentials, String[] regions, int resourceId) {
		// A one-element array, so fromEachRegion can write a flag the caller reads back once it
		// returns.
		boolean[] denied = new boolean[1];
		List<Reservation> all = AWSUtil.fromEachRegion(regions, "EC2", resourceId, region -> { // No I18N
			AmazonEC2 ec2 = ServicesRequests.getEC2ClientBuilder(credentials).withRegion(region).build();
			List<Reservation> list = new ArrayList<>();
			DescribeInstancesRequest request = new DescribeInstancesRequest();
			DescribeInstancesResult result;
			try {
				// Follows NextToken page by page until it comes back null, appending each page's
				// reservations. The finally block shuts the client down even if a page fails.
				do {
					result = ec2.describeInstances(request);
					list.addAll(result.getReservations());
					request.setNextToken(result.getNextToken());
				} while (result.getNextToken() != null);
			} finally {
				ec2.shutdown();
			}
			return list;
		}, denied);
		accessRestricted = denied[0];
		return all;
	}

	/** The Name tag of an instance, else its instance id. */
	public static String getInstanceName(Instance instance) {
		if (instance.getTags() != null) {
			for (Tag tag : instance.getTags()) {
				// The "Name" key is matched case-sensitively. A null or whitespace-only value is
				// skipped, so such an instance falls back to its instance id.
				if ("Name".equals(tag.getKey()) && tag.getValue() != null && !tag.getValue().trim().isEmpty()) { // No I18N
					return tag.getValue();
				}
			}
		}
		return instance.getInstanceId();
	}

	/** The volumes of every region. */
	public static List<Volume> getAllVolumes(AmazonEC2ClientBuilder builder, String[] regions) {
		List<Volume> volumes = new ArrayList<Volume>();
		for (String region : regions) {
			// A failure in one region is logged at debug level and that region is skipped.
			// AmazonServiceException extends AmazonClientException, so service errors are caught
			// here too, and the result holds the volumes of the regions that answered.
			try {
				AmazonEC2 ec2 = builder.withRegion(region).build();
				try {
					volumes.addAll(ec2.describeVolumes().getVolumes());
				} finally {
					ec2.shutdown();
				}
			} catch (AmazonClientException e) {
				AMLog.debug("AmazonMonitor::EC2::getAllVolumes()::Region=" + region + "::" + e.getMessage()); // No I18N
			}
		}
		return volumes;
	}

	/** One instance by id in its region; null when it is not listed. */
	public static Instance getInstanceDetailsOfInstance(AmazonEC2ClientBuilder builder, String region, String instanceId, String resourceId) {
		// The client is shut down before the result is scanned; the response is already fully read
		// by then.
		AmazonEC2 ec2 = builder.withRegion(region).build();
		DescribeInstancesResult result;
		try {
			result = ec2.describeInstances(new DescribeInstancesRequest().withInstanceIds(instanceId));
		} finally {
			ec2.shutdown();
		}
		for (Reservation reservation : result.getReservations()) {
			for (Instance instance : reservation.getInstances()) {
				// Checks the id rather than taking whatever comes back; returns null when no
				// listed instance matches.
				if (instanceId.equals(instance.getInstanceId())) {
					return instance;
				}
			}
		}
		return null;
	}

	/** The block devices of an instance (a client built for its region). */
	public static List<InstanceBlockDeviceMapping> getVolumeDetailsForInstance(AmazonEC2ClientBuilder builder, String region, String instanceId) {
		Instance instance = getInstanceDetailsOfInstance(builder, region, instanceId, null);
		// A missing instance yields an empty list rather than null.
		return instance != null ? instance.getBlockDeviceMappings() : new ArrayList<InstanceBlockDeviceMapping>();
	}

	public static List<Volume> getVolumeDetailsOfVolume(AmazonEC2ClientBuilder builder, String region, String volumeId) {
		DescribeVolumesRequest request = new DescribeVolumesRequest();
		// With a null or empty id, no filter is set, so the call returns the region's volumes as
		// DescribeVolumes lists them.
		if (volumeId != null && !volumeId.isEmpty()) {
			request.withVolumeIds(volumeId);
		}
		AmazonEC2 ec2 = builder.withRegion(region).build();
		try {
			return ec2.describeVolumes(request).getVolumes();
		} finally {
			ec2.shutdown();
		}
	}

	public static DescribeInstanceAttributeResult getInstanceAttribute(AmazonEC2ClientBuilder builder, String region, String instanceId, InstanceAttributeName attribute, String resourceId) {
		AmazonEC2 ec2 = builder.withRegion(region).build();
		try {
			return ec2.describeInstanceAttribute(new DescribeInstanceAttributeRequest().withInstanceId(instanceId).withAttribute(attribute));
		} finally {
			ec2.shutdown();
		}
	}

	//gets the EC2 End Point URL
	public static String getEC2Url(AmazonEC2 service, String regionSelected) throws AmazonClientException
	{
		// Each call re-runs DescribeRegions to refresh the maps before the lookup. The value is
		// the https endpoint from regionsMap, or null for a region name not in the map.
		getAllRegions(service);

		if(regionSelected == null)
		{
			return regionsMap.get(defaultRegion); //return the default region
		}

		else if((regionSelected.length() == 0) || regionSelected.equalsIgnoreCase("null"))
			{
				return regionsMap.get(defaultRegion);
			}
		
		else{

			return regionsMap.get(regionSelected);
		}
	}
	
	//gets the EC2 End Point URL
	public static String getEC2Url(AmazonEC2 service) throws AmazonClientException
	{
		getAllRegions(service);
		return regionsMap.get(defaultRegion);
	}

	//returns all available regions and endpoints
	public static List<Region> getAllRegions(AmazonEC2 service) throws AmazonClientException
	{
		DescribeRegionsRequest request = new DescribeRegionsRequest();

		DescribeRegionsResult result = service.describeRegions(request);

		List<Region> regionsList = result.getRegions();

		for(Region regionlist : regionsList)
		{
			regionsMap.put(regionlist.getRegionName(), "https://"+regionlist.getEndpoint());
			cloudUrlMap.put(regionlist.getRegionName(), "https://monitoring."+regionlist.getRegionName()+".amazonaws.com");
		}

		return regionsList;
	}

	//gets all Instances across all regions
	public static List<Reservation> getAllInstances(AmazonEC2 service) throws AmazonClientException, AmazonServiceException, Throwable {

		List<Reservation> finalList = new ArrayList<Reservation>();

		// Walks the regions sequentially on one client. A failure in any region propagates and
		// discards the partial list, and the client ends pointed at the last region reached.
		for(int regionNo =0; regionNo < regions.length; regionNo++)
		{
			List<Reservation> reservationList = getInstancesInRegion(service, regions[regionNo]);
			finalList.addAll(reservationList);
		}
		return finalList;
	}

	//gets all instances in given region
	public static List<Reservation> getInstancesInRegion(AmazonEC2 service, String region) throws AmazonClientException, AmazonServiceException, Throwable {

		// Sets a bare host with no scheme; validateRegion throws first for an unknown or blank
		// region.
		service.setEndpoint("ec2."+validateRegion(region)+".amazonaws.com");
		DescribeInstancesRequest request = new DescribeInstancesRequest();

		List<Reservation> reservationList = new ArrayList<Reservation>();
		DescribeInstancesResult describeInstancesResult;
		// Pages through DescribeInstances with NextToken until none remains.
		do {
			describeInstancesResult = service.describeInstances(request);
			reservationList.addAll(describeInstancesResult.getReservations());
			request.setNextToken(describeInstancesResult.getNextToken());
		} while (describeInstancesResult.getNextToken() != null);

		return reservationList;
	}

	//gets details of a particular instance
	public static Instance getInstanceDetailsOfInstance(AmazonEC2 service, String region, String instanceId) throws AmazonClientException, AmazonServiceException, Throwable {

		Instance instance = null;
		
		service.setEndpoint("ec2."+validateRegion(region)+".amazonaws.com");

		DescribeInstancesRequest request = new DescribeInstancesRequest();
		request.withInstanceIds(instanceId);

		DescribeInstancesResult describeInstancesResult = service.describeInstances(request);
		List<Reservation> reservationList = describeInstancesResult.getReservations();

		// The nested loops keep the last instance seen, so with one id at most one remains; null
		// when nothing is returned.
		for (Reservation reservation : reservationList) {
			List<Instance> runningInstanceList = reservation.getInstances();

			for (Instance runningInstance : runningInstanceList) {

				instance = runningInstance;
			}
		}

		return instance;
	}

	//gets details of all volumes attached to an instance
	public static List<InstanceBlockDeviceMapping> getVolumeDetailsForInstance(AmazonEC2 service, String region, String instanceSelected) throws AmazonClientException, AmazonServiceException, Throwable {

		service.setEndpoint("ec2."+validateRegion(region)+".amazonaws.com");
		List<InstanceBlockDeviceMapping> InsVolumesList = new ArrayList<>();
		DescribeInstancesRequest request = new DescribeInstancesRequest();
		request.withInstanceIds(instanceSelected);

		DescribeInstancesResult describeInstancesResult1 = service.describeInstances(request);
		List<Reservation> reservationList1 = describeInstancesResult1.getReservations();

		// Flattens the block device mappings of every returned instance into one list; empty when
		// no instance matches.
		for (Reservation reservation : reservationList1) {
			List<Instance> instanceList = reservation.getInstances();
			
			for (Instance runningInstance : instanceList) {
				List<InstanceBlockDeviceMapping> blockDevicesList = runningInstance.getBlockDeviceMappings();
				InsVolumesList.addAll(blockDevicesList);
			}

		}
		return InsVolumesList;
	}

	//gets the details of given volume
	public static List<Volume> getVolumeDetailsOfVolume(AmazonEC2 service, String region, String volumeSelected) throws AmazonClientException, AmazonServiceException, Throwable {

		service.setEndpoint("ec2."+validateRegion(region)+".amazonaws.com");
		DescribeVolumesRequest request = new DescribeVolumesRequest();
		// A null or empty id leaves the request unfiltered, so every volume of the region is
		// described.
		if (volumeSelected != null && !volumeSelected.equalsIgnoreCase(null) && !volumeSelected.equalsIgnoreCase("")){
			request.withVolumeIds(volumeSelected); }

		DescribeVolumesResult describeVolumesResult = service.describeVolumes(request);
		List<Volume> volumeList = describeVolumesResult.getVolumes();

		return volumeList;
	}

	//gets all volumes present in given region
	public static List<Volume> getVolumesInRegion(AmazonEC2 service, String region) throws AmazonClientException, AmazonServiceException, Throwable {

		service.setEndpoint("ec2."+validateRegion(region)+".amazonaws.com");
		DescribeVolumesRequest request = new DescribeVolumesRequest();

		List<Volume> volumeList = new ArrayList<Volume>();
		DescribeVolumesResult describeVolumesResult;
		// Pages through DescribeVolumes with NextToken, unlike getVolumeDetailsOfVolume, which
		// reads one response.
		do {
			describeVolumesResult = service.describeVolumes(request);
			volumeList.addAll(describeVolumesResult.getVolumes());
			request.setNextToken(describeVolumesResult.getNextToken());
		} while (describeVolumesResult.getNextToken() != null);

		return volumeList;
	}

	//gets details of all the volumes
	public static List<Volume> getAllVolumes(AmazonEC2 service) throws AmazonClientException, AmazonServiceException, Throwable {

		List<Volume> volumesList = new ArrayList<Volume>();

		// Collects each region in turn through getVolumesInRegion. Any region's failure aborts the
		// whole call, unlike the builder-based getAllVolumes, which skips failed regions.
		for(int regionNo =0; regionNo < regions.length; regionNo++)
		{
			List<Volume> volumeList = getVolumesInRegion(service, regions[regionNo]);
			volumesList.addAll(volumeList);
		}
		return volumesList;
	}

	//enables CloudWatch monitoring for an instance
	public static List<InstanceMonitoring> enableMonitoring(AmazonEC2 service, String region, String instanceId) throws AmazonClientException, AmazonServiceException, Throwable, IllegalArgumentException, Exception
	{
		service.setEndpoint("ec2."+validateRegion(region)+".amazonaws.com");
		MonitorInstancesRequest request = new MonitorInstancesRequest();
		request.withInstanceIds(instanceId);

		MonitorInstancesResult monitorInstancesResult = service.monitorInstances(request);
		int count = 0;
		// While the first entry's state is not "enabled" (for example "pending"), the request is
		// re-sent immediately, at most three more times. Only index 0 is checked, and the last
		// response is returned whatever its state.
		while(!monitorInstancesResult.getInstanceMonitorings().get(0).getMonitoring().getState().toString().equalsIgnoreCase("enabled") && count < 3)
		{
			monitorInstancesResult = service.monitorInstances(request);
			count++;
		}

		return monitorInstancesResult.getInstanceMonitorings();
	}

	//enables CloudWatch monitoring for a list of instance
	public static List<InstanceMonitoring> enableMonitoring(AmazonEC2 service, String region, List<String> instanceIds) throws AmazonClientException, AmazonServiceException, Throwable, IllegalArgumentException, Exception
	{
		service.setEndpoint("ec2."+validateRegion(region)+".amazonaws.com");
		MonitorInstancesRequest request = new MonitorInstancesRequest();
		request.withInstanceIds(instanceIds);

		// One request covers all ids, and the returned monitoring list is passed back as given,
		// with no retry.
		MonitorInstancesResult monitorInstancesResult = service.monitorInstances(request);
		List<InstanceMonitoring> instanceMonitoringList = monitorInstancesResult.getInstanceMonitorings();
		int count = 0;
		for (InstanceMonitoring instanceMonitoring : instanceMonitoringList) {
			if(instanceMonitoring.getMonitoring().getState().equalsIgnoreCase("enabled"))
			{
				count++;	
			}
		}

		return instanceMonitoringList;
	}

	//disables CluodWatch monitoring for a particular instance
	public static List<InstanceMonitoring> disableMonitoring(AmazonEC2 service, String region, String instanceId) throws IllegalArgumentException, Exception, AmazonClientException, AmazonServiceException, Throwable
	{
		service.setEndpoint("ec2."+validateRegion(region)+".amazonaws.com");
		UnmonitorInstancesRequest request = new UnmonitorInstancesRequest();
		request.withInstanceIds(instanceId);
		
		UnmonitorInstancesResult unMonitorInstancesResult = service.unmonitorInstances(request);
		int count = 0;
		// Mirrors the single-instance enable: re-sends up to three more times while the first
		// entry is not "disabled".
		while(!unMonitorInstancesResult.getInstanceMonitorings().get(0).getMonitoring().getState().toString().equalsIgnoreCase("disabled") && count < 3)
		{
			unMonitorInstancesResult = service.unmonitorInstances(request);
			count++;
		}

		return unMonitorInstancesResult.getInstanceMonitorings();
	}

	//disables CluodWatch monitoring for list of instances
	public static List<InstanceMonitoring> disableMonitoring(AmazonEC2 service, String region, List<String> instanceIds) throws AmazonClientException, AmazonServiceException, Throwable, IllegalArgumentException, Exception
	{
		service.setEndpoint("ec2."+validateRegion(region)+".amazonaws.com");
		UnmonitorInstancesRequest request = new UnmonitorInstancesRequest();
		request.withInstanceIds(instanceIds);

		// One request for all ids, returned as given, with no retry.
		UnmonitorInstancesResult unMonitorInstancesResult = service.unmonitorInstances(request);
		List<InstanceMonitoring> instanceMonitoringList = unMonitorInstancesResult.getInstanceMonitorings();
		int count = 0;
		for (InstanceMonitoring instanceMonitoring : instanceMonitoringList) {
			if(instanceMonitoring.getMonitoring().getState().equalsIgnoreCase("disabled"))
			{
				count++;	
			}
		}
		return instanceMonitoringList;
	}
	
	//validates the region name
	public static String validateRegion(String region) throws Exception, Throwable
	{
		// A null or blank name goes straight to the exception. A match is case-insensitive and
		// returns the spelling stored in regions; for example, if regions holds "us-east-1", input
		// "US-East-1" returns "us-east-1".
		if(region != null && region.trim().length() != 0 && !region.equalsIgnoreCase(""))
		{
			for(int regionNo = 0; regionNo < regions.length; regionNo++)
			{
				if(region.equalsIgnoreCase(regions[regionNo]))
				{
					return regions[regionNo];
				}
			}
		}
		// Also reached when a non-blank name matches no entry of regions, so every
		// endpoint-setting method fails before sending a request.
		throw new Exception("region name is incorrect");
	}
	
	//starts the instances
	public static List<InstanceStateChange> startInstances(AmazonEC2 service, String region, List<String> instanceIds) throws IllegalArgumentException, Exception, AmazonClientException, AmazonServiceException, Throwable
	{
		service.setEndpoint("ec2."+validateRegion(region)+".amazonaws.com");
		StartInstancesRequest startInstancesRequest = new StartInstancesRequest();
		startInstancesRequest.setInstanceIds(instanceIds);
		
		// The state changes are returned as EC2 reports them; starting is asynchronous, so a state
		// here is not final.
		StartInstancesResult startInstancesResult = service.startInstances(startInstancesRequest);
		List<InstanceStateChange> instanceStateChangeList = startInstancesResult.getStartingInstances();
		
		for (InstanceStateChange instanceStateChange : instanceStateChangeList)
		{
			if(instanceStateChange.getCurrentState().equals("starting"))
			{
				
			}
		}
		
		return instanceStateChangeList;
	}
	
	//stops the instances with given id's
	public static List<InstanceStateChange> stopInstances(AmazonEC2 service, String region, List<String> instanceIds) throws IllegalArgumentException, Exception, AmazonClientException, AmazonServiceException, Throwable
	{
		service.setEndpoint("ec2."+validateRegion(region)+".amazonaws.com");
		StopInstancesRequest stopInstancesRequest = new StopInstancesRequest();
		stopInstancesRequest.setInstanceIds(instanceIds);
		
		// As with start, the returned states reflect the moment of the call, not the final stopped
		// state.
		StopInstancesResult stopInstancesResult = service.stopInstances(stopInstancesRequest);
		List<InstanceStateChange> instanceStateChangeList = stopInstancesResult.getStoppingInstances();
		
		for (InstanceStateChange instanceStateChange : instanceStateChangeList)
		{
			if(instanceStateChange.getCurrentState().equals("stopping"))
			{
				
			}
		}
		
		return instanceStateChangeList;
	}
	
	//reboots instances
	public static void rebootInstances(AmazonEC2 service, String region, List<String> instanceIds) throws IllegalArgumentException, Exception, AmazonClientException, AmazonServiceException, Throwable
	{
		service.setEndpoint("ec2."+validateRegion(region)+".amazonaws.com");
		RebootInstancesRequest rebootInstancesRequest = new RebootInstancesRequest();
		rebootInstancesRequest.setInstanceIds(instanceIds);
		
		// No result is returned; service errors reach the caller as exceptions.
		service.rebootInstances(rebootInstancesRequest);
		
	}
	
	//gets the console output of an instance
	public static GetConsoleOutputResult getConsoleOutput(AmazonEC2 service, String region, String instanceId) throws IllegalArgumentException, Exception, AmazonClientException, AmazonServiceException, Throwable
	{
		service.setEndpoint("ec2."+validateRegion(region)+".amazonaws.com");
		
		GetConsoleOutputRequest getConsoleOutputRequest = new GetConsoleOutputRequest();
		getConsoleOutputRequest.withInstanceId(instanceId);
		GetConsoleOutputResult getConsoleOutputResult = null;
		
		// The result object is returned as the SDK gives it, after the endpoint was set for the
		// validated region.
		getConsoleOutputResult = service.getConsoleOutput(getConsoleOutputRequest);
		return getConsoleOutputResult;
	}
	 
}
