/*
 * Wraps AWS ECS SDK calls for cluster monitoring: building a regional client, collecting cluster
 * ARNs region by region with pagination, describing one cluster with statistics, and deciding
 * whether a cluster is inactive. listAllClusters opens one client per region and shuts it down in
 * finally; getAllECSClustersAsync runs it one region at a time through AWSUtil.fromEachRegion and
 * records any access denial in the instance flag read by isAccessRestricted. describeCluster turns
 * every failure into a one-element cluster list built by setErrorMessage, and isInactiveCluster
 * reads its status. The service, task and container-instance helpers build a client per call and
 * return the SDK result, letting exceptions reach the caller.
 */
package com.calvodex.appmanager.amazon.comm;

import com.adventnet.appmanager.logging.AMLog;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.ecs.AmazonECS;
import com.amazonaws.services.ecs.AmazonECSClientBuilder;
import com.amazonaws.services.ecs.model.Cluster;
import com.amazonaws.services.ecs.model.DescribeClustersRequest;
import com.amazonaws.services.ecs.model.DescribeClustersResult;
import com.amazonaws.services.ecs.model.DescribeContainerInstancesRequest;
import com.amazonaws.services.ecs.model.DescribeContainerInstancesResult;
import com.amazonaws.services.ecs.model.DescribeServicesRequest;
import com.amazonaws.services.ecs.model.DescribeServicesResult;
import com.amazonaws.services.ecs.model.DescribeTasksRequest;
import com.amazonaws.services.ecs.model.DescribeTasksResult;
import com.amazonaws.services.ecs.model.ListClustersRequest;
import com.amazonaws.services.ecs.model.ListClustersResult;
import com.amazonaws.services.ecs.model.ListContainerInstancesRequest;
import com.amazonaws.services.ecs.model.ListContainerInstancesResult;
import com.amazonaws.services.ecs.model.ListServicesRequest;
import com.amazonaws.services.ecs.model.ListServicesResult;
import com.amazonaws.services.ecs.model.ListTasksRequest;
import com.amazonaws.services.ecs.model.ListTasksResult;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ECSRequests {

	/**
	 * Written only by getAllECSClustersAsync, which overwrites it on each call, so it reflects the
	 * most recent region scan and stays false before the first one.
	 */
	private boolean accessRestricted = false;

	public boolean isAccessRestricted() {
		return accessRestricted;
	}

	/** The cluster ARNs of every region (listAllClusters per region, in parallel). */
	public List<String> getAllECSClustersAsync(AWSCredentials credentials, String[] regions, int resourceID) {
		// A one-element array lets the lambda set the flag, since captured locals must be
		// effectively final; the same array is also handed to fromEachRegion.
		boolean[] denied = new boolean[1];
		List<String> all = AWSUtil.fromEachRegion(regions, "ECS", resourceID, region -> { // No I18N
			// Each call covers a single region, so the map holds that region's ARNs, the
			// "AccessDeniedException" key, or nothing.
			Map<String, List<String>> clusters = listAllClusters(new String[] {region}, credentials, resourceID);
			if (clusters.containsKey("AccessDeniedException")) {
				denied[0] = true;
			}
			return clusters.get(region);
		}, denied);
		accessRestricted = denied[0];
		return all;
	}

	
	/**
	 * Maps each region code to its non-empty list of cluster ARNs; regions with no clusters get no
	 * key. An access denial in any region is stored under the key "AccessDeniedException" as a
	 * one-element list holding the message, and a later denial replaces an earlier one. Null
	 * regions or credentials give an empty map.
	 */
	public static Map<String, List<String>> listAllClusters(String[] regions, AWSCredentials credentials, int resourceID) {
		Map<String, List<String>> clustersMap = new HashMap<>();
		int amazonExceptionsCount = 0;
		if(regions != null && credentials != null){
	        for (String region : regions) {
	            // The count is checked before each region, so scanning stops once six regions have
	            // failed: after the sixth exception the count is 6, 6 > 5, and the next region is
	            // logged and skipped along with the rest.
	            if(amazonExceptionsCount > 5){
	            	AMLog.debug("AmazonMonitor::ECS::ResourceID="+resourceID+"::describeAllClusters()::Amazon client/service exceptions occurred more than 5 times so stopped trying in other regions::Last tried Region="+region);
	            	break;
	            }
	            AmazonECS ecs = null;
	            try {
	            	// The client is created inside the try, so a failure to build it is counted
	            	// like any other exception, and finally shuts down any client that was built.
	            	ecs			=	getECSClient(region, credentials);
	            	List<String> clusterArns = new ArrayList<>();
	            	String nextToken = null;
	            	// Follows nextToken until the service returns none, so clusters past the first
	            	// page are collected too; a null page ends the loop and keeps what was already
	            	// gathered.
	            	do {
	            		ListClustersResult page = ecs.listClusters(new ListClustersRequest().withNextToken(nextToken));
	            		if (page == null) {
	            			break;
	            		}
	            		if (page.getClusterArns() != null) {
	            			clusterArns.addAll(page.getClusterArns());
	            		}
	            		nextToken = page.getNextToken();
	            	} while (nextToken != null);
	            	ListClustersResult result = new ListClustersResult().withClusterArns(clusterArns);
            		// Only a non-empty ARN list is stored, so a region with no clusters leaves no
            		// key.
            		if( result != null && result.getClusterArns() != null && !result.getClusterArns().isEmpty()){
		                clustersMap.put(region, result.getClusterArns());
	            	}	
	            } catch (AmazonServiceException serviceExp){
	            	String errCode = serviceExp.getErrorCode();
	            	// Only the access-denied code gets its own map entry; other service errors
	            	// only count toward the failure limit.
	            	if(errCode!=null && "AccessDeniedException".equals(errCode)) {
	            		clustersMap.put("AccessDeniedException", Collections.singletonList(serviceExp.getErrorMessage()));	
	            	}
	            	amazonExceptionsCount++;
	            	serviceExp.printStackTrace();
	            	AMLog.debug("AmazonMonitor::ECS::ResourceID="+resourceID+"::describeAllClusters()::AmazonServiceException while fetching clusters ::Region="+region+"::ErrMsg="+serviceExp.getMessage());
	            	continue;
	            } catch (AmazonClientException e) {
	            	amazonExceptionsCount++;
	            	e.printStackTrace();
	            	AMLog.debug("AmazonMonitor::ECS::ResourceID=["+resourceID+"]::describeAllClusters()::AmazonClientException while looping region-wise clusters::ErrMsg="+e.getMessage());
	            	continue;
	            } catch (Exception e) {
	            	amazonExceptionsCount++;
	            	e.printStackTrace();
	            	AMLog.debug("AmazonMonitor::ECS::ResourceID=["+resourceID+"]::describeAllClusters()::Exception while looping region-wise clusters::ErrMsg="+e.getMessage());
	            	continue;
	            } finally {
	            	if (ecs != null) {
	            		ecs.shutdown();
	            	}
	            }
	            
	        }
		}
        return clustersMap;
	}
	
	
	
	/**
	 * Asks for the cluster with the STATISTICS include. It does not return null: on an exception
	 * the result carries one error Cluster whose status is the service error code, or
	 * "AmazonServiceException" when that code is null, "AmazonClientException", or "Exception",
	 * with the message in the ARN field.
	 */
	public static DescribeClustersResult describeCluster(String clusterName, String region, AWSCredentials credentials, long monitorResourceID) {
		// Starts as an empty result so each catch block has an object to fill.
		DescribeClustersResult clustersResult = new DescribeClustersResult();
		AmazonECS ecs = null;
        try {
            ecs = getECSClient(region, credentials);
            DescribeClustersRequest clustersRequest = new DescribeClustersRequest().withClusters(clusterName).withInclude(new String[]{"STATISTICS"});
            clustersResult = ecs.describeClusters(clustersRequest);
        } catch(AmazonServiceException serviceExp){
        	// Every service exception is reported here with its service error code as the status.
        	// Callers read the status and message through the Cluster from setErrorMessage.
        	clustersResult.setClusters(Collections.singletonList(ECSRequests.setErrorMessage(serviceExp.getErrorCode() != null ? serviceExp.getErrorCode() : "AmazonServiceException", serviceExp.getErrorMessage())));
        	AMLog.debug("AmazonMonitor::ECS::ResourceID="+monitorResourceID+"::describeCluster()::AmazonServiceException occurred::"+serviceExp.getMessage()+"::Cluster Name="+clusterName+"::awsRegion="+region);
        } catch (AmazonClientException e) {
        	clustersResult.setClusters(Collections.singletonList(ECSRequests.setErrorMessage("AmazonClientException", e.getMessage())));
        	AMLog.debug("AmazonMonitor::ECS::ResourceID="+monitorResourceID+"::describeCluster()::AmazonClientException occurred::"+e.getMessage()+"::Cluster Name="+clusterName+"::awsRegion="+region);
        } catch (Exception e) {
        	clustersResult.setClusters(Collections.singletonList(ECSRequests.setErrorMessage("Exception", e.getMessage())));
        	AMLog.debug("AmazonMonitor::ECS::ResourceID="+monitorResourceID+"::describeCluster()::Exception occurred::"+e.getMessage()+"::Cluster Name="+clusterName+"::awsRegion="+region);
        } finally {
        	if (ecs != null) {
        		ecs.shutdown();
        	}
        }
        
        return clustersResult;
	}
	
	
	
	
	/**
	 * Returns a Cluster object whose status is the error code and whose ClusterArn holds the error message
	 * (an empty string when the message is null).
	 */
	public static Cluster setErrorMessage(String errorCode, String errorMessage) {
		// Only the status and ARN are set; every other field of this Cluster is left unset.
		Cluster error = new Cluster();
		error.setStatus(errorCode);
		error.setClusterArn(errorMessage != null ? errorMessage : "");
        return error;
	}
	
		
	
	
	/**
	 * The builder comes from ServicesRequests with the given credentials. Each call builds a new
	 * client, and listAllClusters and describeCluster shut down their own clients in finally.
	 */
	public static AmazonECS getECSClient(String region, AWSCredentials credentials) {
		AmazonECSClientBuilder builder = ServicesRequests.getAmazonECSClientBuilder(credentials).withRegion(region);
        return builder.build();
    }
	
	
	
	
	
	/**
	 * Returns true when the first described cluster has status INACTIVE or FAILED, ignoring case,
	 * or when the result lists failures. Any exception, such as a malformed resourceName, is
	 * logged and gives false.
	 */
	public static boolean isInactiveCluster(String resourceName, AWSCredentials credentials, String resourceId, int resourceID) {
		boolean inactive = false;
		try{
			String region = AWSUtil.parseRegionCodeFromARN(resourceName);
			// The cluster name is the text after the last slash, so
			// "arn:aws:ecs:us-east-1:123:cluster/web" yields "web"; a name without a slash is used
			// whole.
			String clusterName = resourceName.substring(resourceName.lastIndexOf("/")+1);
			
			DescribeClustersResult clustersResult = describeCluster(clusterName, region, credentials, resourceID);	
			
			if(clustersResult != null){
				// An error from describeCluster comes back as a Cluster whose status is the error
				// code, such as "AccessDeniedException", so it matches neither INACTIVE nor FAILED
				// and does not mark the cluster inactive.
				if(clustersResult.getClusters() != null && !clustersResult.getClusters().isEmpty() && ("INACTIVE".equalsIgnoreCase(clustersResult.getClusters().get(0).getStatus()) || "FAILED".equalsIgnoreCase(clustersResult.getClusters().get(0).getStatus()))){
					inactive = true;
				}else if(clustersResult.getFailures() != null && !clustersResult.getFailures().isEmpty()){
					inactive = true;
				}
			}
		   
		}catch(Exception e){
			AMLog.debug("AmazonMonitor::ECS::["+resourceId+"]::isInactiveCluster()::Cluster Resource Name: " + resourceName + ":: Error Message :"+e.getMessage());
		}
		
		return inactive;
	}
	
	
	
	
	
	/**
	 * No next token is sent, so only the first page of service ARNs is returned; SDK exceptions
	 * reach the caller.
	 */
	public static ListServicesResult listServices(String clusterName, String region, AWSCredentials credentials) {
		ListServicesRequest servicesRequest = new ListServicesRequest().withCluster(clusterName);
	    return getECSClient(region, credentials).listServices(servicesRequest);
	}
	
	
	
	/**
	 * The service ARNs are passed unchanged, typically those returned by listServices for the same
	 * cluster and region.
	 */
	public static DescribeServicesResult describeServices(String clusterName, List<String> serviceARNs, String region, AWSCredentials credentials) {
		DescribeServicesRequest servicesrequest = new DescribeServicesRequest().withCluster(clusterName).withServices(serviceARNs);
	    return getECSClient(region, credentials).describeServices(servicesrequest);
	}
	
	
	
	
	
	/**
	 * No next token is sent, so only the first page of task ARNs is returned; exceptions reach the
	 * caller.
	 */
	public static ListTasksResult listTasks(String clusterName, String region, AWSCredentials credentials) {
		ListTasksRequest tasksRequest = new ListTasksRequest().withCluster(clusterName);
	    return getECSClient(region, credentials).listTasks(tasksRequest);
	}
	
	
	
	
	
	/**
	 * The task ARNs are passed as given, typically those returned by listTasks for the same
	 * cluster.
	 */
	public static DescribeTasksResult describeTasks(String clusterName, List<String> tasksARNs, String region, AWSCredentials credentials) {
		DescribeTasksRequest describeTasksRequest = new DescribeTasksRequest().withCluster(clusterName).withTasks(tasksARNs);
	    return getECSClient(region, credentials).describeTasks(describeTasksRequest);
	}
	
	
	
	
	
	/**
	 * No next token is sent, so only the first page of container instance ARNs is returned;
	 * exceptions reach the caller.
	 */
	public static ListContainerInstancesResult listContainerInstances(String clusterName, String region, AWSCredentials credentials) {
		ListContainerInstancesRequest containerInstancesRequest = new ListContainerInstancesRequest().withCluster(clusterName);
	    return getECSClient(region, credentials).listContainerInstances(containerInstancesRequest);
	}
	
	
	
	
	
	/**
	 * Describes the given container instance ARNs within the named cluster, typically those
	 * returned by listContainerInstances.
	 */
	public static DescribeContainerInstancesResult describeContainerInstances(String clusterName, List<String> containerInstanceArns, String region, AWSCredentials credentials) {
		DescribeContainerInstancesRequest describeContainerInstancesRequest = new DescribeContainerInstancesRequest()
		.withCluster(clusterName).withContainerInstances(containerInstanceArns);
	    return getECSClient(region, credentials).describeContainerInstances(describeContainerInstancesRequest);
	}
}
