package com.calvodex.appmanager.amazon.comm;

import com.adventnet.appmanager.logging.AMLog;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.elasticloadbalancingv2.AmazonElasticLoadBalancing;
import com.amazonaws.services.elasticloadbalancingv2.model.DescribeLoadBalancersRequest;
import com.amazonaws.services.elasticloadbalancingv2.model.DescribeLoadBalancersResult;
import com.amazonaws.services.elasticloadbalancingv2.model.LoadBalancer;
import com.amazonaws.services.elasticloadbalancingv2.model.LoadBalancerNotFoundException;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Elastic Load Balancing (v2) calls of the AWS account monitor.
 */
public class ELBRequests {

	private boolean accessRestricted = false;

	public boolean isAccessRestricted() {
		return accessRestricted;
	}

	/** The application and network load balancers of every region (all pages). */
	public List<LoadBalancer> getAllLoadBalancersAsync(AWSCredentials credentials, String[] regions, int resourceId) {
		boolean[] denied = new boolean[1];
		List<LoadBalancer> all = AWSUtil.fromEachRegion(regions, "ELB", resourceId, region -> { // No I18N
			AmazonElasticLoadBalancing elb = ServicesRequests.getELBClientBuilder(credentials).withRegion(region).build();
			List<LoadBalancer> list = new ArrayList<>();
			DescribeLoadBalancersRequest request = new DescribeLoadBalancersRequest();
			DescribeLoadBalancersResult result;
			try {
				do {
					result = elb.describeLoadBalancers(request);
					list.addAll(result.getLoadBalancers());
					request.setMarker(result.getNextMarker());
				} while (result.getNextMarker() != null);
			} finally {
				elb.shutdown();
			}
			return list;
		}, denied);
		accessRestricted = denied[0];
		return all;
	}

	/**
	 * One load balancer by ARN. When ELB has no such load balancer, the result's scheme is
	 * "LoadBalancerNotFound"; null when the call fails otherwise.
	 */
	public static LoadBalancer describeLoadBalancer(AWSCredentials credentials, String region, String arn, String parentId, long resourceId) {
		AmazonElasticLoadBalancing elb = null;
		try {
			elb = ServicesRequests.getELBClientBuilder(credentials).withRegion(region).build();
			List<LoadBalancer> list = elb.describeLoadBalancers(new DescribeLoadBalancersRequest().withLoadBalancerArns(arn)).getLoadBalancers();
			return list.isEmpty() ? new LoadBalancer().withScheme("LoadBalancerNotFound") : list.get(0); // No I18N
		} catch (LoadBalancerNotFoundException e) {
			return new LoadBalancer().withLoadBalancerArn(arn).withScheme("LoadBalancerNotFound"); // No I18N
		} catch (Exception e) {
			AMLog.debug("AmazonMonitor::ELB::[" + parentId + "]::describeLoadBalancer()::" + arn + "::" + e.getMessage()); // No I18N
			return null;
		} finally {
			if (elb != null) {
				elb.shutdown();
			}
		}
	}
}
