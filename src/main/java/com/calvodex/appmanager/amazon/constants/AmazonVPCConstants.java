package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The VPC monitor of the framework collector: its GET API (EC2 DescribeVpcs of the VPC named by
 * its ARN) with the configuration metrics it gives (VPCID, read by AmazonVPCDataCollector, and the
 * state, expected "available"); the EC2 calls of AmazonVPCDataCollector (subnets, network
 * interfaces and flow logs of the VPC), the element that a valid answer of each holds, and the
 * columns of its subnet and network interface tables (XPath of each, {0} the item's position; a
 * blank path for the flow log traffic columns that AmazonAthenaDataCollector fills, "Subnet" or
 * "ENI" + each of AmazonAthenaConstants.ATHENA_METRICS).
 */
public class AmazonVPCConstants extends AmazonAPIConstants {

	public AmazonVPCConstants() {
		this.serviceName = "ec2"; // No I18N
		this.getAPIURI = "/"; // No I18N
		this.getAPIParams = new Object[] {AmazonCustomTypes.RESOURCE_NAME_FROM_ARN};
		this.queryParameters.put("Action", "DescribeVpcs"); // No I18N
		this.queryParameters.put("Version", "2016-11-15"); // No I18N
		this.stateMetricValues = new String[] {"VPCState", "available"}; // No I18N
		String vpc = "/DescribeVpcsResponse/vpcSet/item/"; // No I18N
		this.configurationMetrics.put("VPCID", new String[] {vpc + "vpcId", ""}); // No I18N
		this.configurationMetrics.put("VPCState", new String[] {vpc + "state", ""}); // No I18N
		this.configurationMetrics.put("CidrBlock", new String[] {vpc + "cidrBlock", ""}); // No I18N
		this.configurationMetrics.put("IsDefault", new String[] {vpc + "isDefault", ""}); // No I18N
		this.configurationMetrics.put("InstanceTenancy", new String[] {vpc + "instanceTenancy", ""}); // No I18N
		this.configurationMetrics.put("DhcpOptionsId", new String[] {vpc + "dhcpOptionsId", ""}); // No I18N
	}

	/** DescribeVpcs of the one VPC (its id, the resource name of its ARN). */
	@Override
	public APIRequests getAPIRequestObjectForGetAPI(Object[] vpcId) {
		SortedMap<String, String> params = new TreeMap<String, String>(queryParameters);
		params.put("VpcId.1", String.valueOf(vpcId[0])); // No I18N
		return new APIRequests(serviceName, "GET", getAPIURI, null, params, getAPIURI); // No I18N
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		return true;
	}

	/** A VPC is regional: no default region. */
	@Override
	public String getDefaultRegion(Properties monitorInfo) {
		return null;
	}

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
		for (String metric : AmazonAthenaConstants.ATHENA_METRICS) {
			metrics.put("Subnet" + metric, ""); // No I18N
		}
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
		for (String metric : AmazonAthenaConstants.ATHENA_METRICS) {
			metrics.put("ENI" + metric, ""); // No I18N
		}
		return metrics;
	}
}
