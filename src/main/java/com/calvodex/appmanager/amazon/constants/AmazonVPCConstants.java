package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The EC2 calls of the VPC monitor (subnets, network interfaces and flow logs of the VPC), the
 * element that a valid answer of each holds, and the columns of its subnet and network interface
 * tables (XPath of each, {0} the item's position).
 */
public class AmazonVPCConstants {

	/** The element each action's answer must hold to count as a valid answer. */
	public static final Map<String, String> ACTION_VALIDATION_KEYS = new HashMap<String, String>();
	static {
		ACTION_VALIDATION_KEYS.put("DescribeSubnets", "subnetSet"); // No I18N
		ACTION_VALIDATION_KEYS.put("DescribeNetworkInterfaces", "networkInterfaceSet"); // No I18N
		ACTION_VALIDATION_KEYS.put("DescribeFlowLogs", "flowLogSet"); // No I18N
	}

	/** The call of an action for the VPC: flow logs filtered by resource-id, the others by vpc-id. */
	public static APIRequests getEC2ApiRequest(String action, String vpcId) {
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("Action", action); // No I18N
		params.put("Version", "2016-11-15"); // No I18N
		params.put("Filter.1.Name", "DescribeFlowLogs".equals(action) ? "resource-id" : "vpc-id"); // No I18N
		params.put("Filter.1.Value.1", vpcId);
		return new APIRequests("ec2", "POST", "/", null, params, "/"); // No I18N
	}

	public static Map<String, String> subnetMetrics() {
		String item = "/DescribeSubnetsResponse/subnetSet/item[{0}]/"; // No I18N
		Map<String, String> metrics = new LinkedHashMap<String, String>();
		metrics.put("SubnetID", item + "subnetId"); // No I18N
		metrics.put("SubnetState", item + "state"); // No I18N
		metrics.put("SubnetCidrBlock", item + "cidrBlock"); // No I18N
		metrics.put("SubnetAvailabilityZone", item + "availabilityZone"); // No I18N
		metrics.put("AvailableIpAddressCount", item + "availableIpAddressCount"); // No I18N
		return metrics;
	}

	public static Map<String, String> eniMetrics() {
		String item = "/DescribeNetworkInterfacesResponse/networkInterfaceSet/item[{0}]/"; // No I18N
		Map<String, String> metrics = new LinkedHashMap<String, String>();
		metrics.put("ENIID", item + "networkInterfaceId"); // No I18N
		metrics.put("ENISubnetID", item + "subnetId"); // No I18N
		metrics.put("ENIStatus", item + "status"); // No I18N
		metrics.put("ENIType", item + "interfaceType"); // No I18N
		metrics.put("PrivateIP", item + "privateIpAddress"); // No I18N
		return metrics;
	}
}
