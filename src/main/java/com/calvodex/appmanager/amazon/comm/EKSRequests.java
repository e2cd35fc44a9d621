/*
 * Lists EKS cluster names per region and decides whether a monitored cluster is gone. The listing
 * pages each region's clusters with a next token, and regions without clusters add no entry. The
 * flag that fromEachRegion sets is kept in accessRestricted for isAccessRestricted.
 * isDeletedOrFailedCluster is static and splits its region from the resource name.
 */
package com.calvodex.appmanager.amazon.comm;

import com.adventnet.appmanager.logging.AMLog;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.eks.AmazonEKS;
import com.amazonaws.services.eks.model.Cluster;
import com.amazonaws.services.eks.model.DescribeClusterRequest;
import com.amazonaws.services.eks.model.ListClustersRequest;
import com.amazonaws.services.eks.model.ListClustersResult;
import com.amazonaws.services.eks.model.ResourceNotFoundException;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * EKS calls of the AWS account monitor: the clusters of every region, and whether a cluster is
 * gone.
 */
public class EKSRequests {

	private boolean accessRestricted = false;

	public boolean isAccessRestricted() {
		return accessRestricted;
	}

	/** The cluster names of each region (all pages), keyed by region. */
	public Map<String, List<String>> getAllEKSClustersAsync(AWSCredentials credentials, String[] regions, int resourceId) {
		boolean[] denied = new boolean[1];
		List<Map.Entry<String, List<String>>> perRegion = AWSUtil.fromEachRegion(regions, "EKS", resourceId, region -> { // No I18N
			AmazonEKS eks = ServicesRequests.getAmazonEKSClientBuilder(credentials).withRegion(region).build();
			List<String> clusters = new ArrayList<>();
			ListClustersRequest request = new ListClustersRequest();
			ListClustersResult result;
			try {
				do {
					result = eks.listClusters(request);
					clusters.addAll(result.getClusters());
					// A null next token on the last page both clears the request's token and ends
					// the loop.
					request.setNextToken(result.getNextToken());
				} while (result.getNextToken() != null);
			} finally {
				eks.shutdown();
			}
			List<Map.Entry<String, List<String>>> one = new ArrayList<>();
			if (!clusters.isEmpty()) {
				one.add(new AbstractMap.SimpleEntry<>(region, clusters));
			}
			return one;
		}, denied);
		accessRestricted = denied[0];
		Map<String, List<String>> map = new HashMap<>();
		for (Map.Entry<String, List<String>> e : perRegion) {
			map.put(e.getKey(), e.getValue());
		}
		return map;
	}

	/**
	 * Whether the cluster of a monitor (resource name "clusterName_region") no longer exists or
	 * has failed. A failed lookup of another kind keeps it.
	 */
	public static boolean isDeletedOrFailedCluster(String resourceName, AWSCredentials credentials, String resourceId, int parentId) {
		// The last underscore separates name and region, so "my_cluster_us-east-1" gives name
		// "my_cluster" and region "us-east-1". With no underscore, or only one at the start, the
		// whole string is the name and region stays null.
		int split = resourceName.lastIndexOf('_');
		String name = split > 0 ? resourceName.substring(0, split) : resourceName;
		String region = split > 0 ? resourceName.substring(split + 1) : null;
		AmazonEKS eks = null;
		try {
			eks = ServicesRequests.getAmazonEKSClientBuilder(credentials).withRegion(region).build();
			Cluster cluster = eks.describeCluster(new DescribeClusterRequest().withName(name)).getCluster();
			// A cluster that is still deleting counts as gone, like a failed one or a null
			// cluster.
			return cluster == null || "FAILED".equals(cluster.getStatus()) || "DELETING".equals(cluster.getStatus()); // No I18N
		} catch (ResourceNotFoundException e) {
			return true;
		} catch (Exception e) {
			AMLog.debug("AmazonMonitor::EKS::[" + parentId + "]::isDeletedOrFailedCluster()::" + resourceName + "::" + e.getMessage()); // No I18N
			// Any other failure, including one while building the client, keeps the monitor; only
			// its message is logged at debug level.
			return false;
		} finally {
			if (eks != null) {
				eks.shutdown();
			}
		}
	}
}
