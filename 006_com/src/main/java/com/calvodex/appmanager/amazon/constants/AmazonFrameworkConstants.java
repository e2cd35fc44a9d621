/*
 * Shared string constants for the Amazon monitor framework: response keys, error field names and
 * two tables built once when the class loads. FRAMEWORK_MONITORS lists the monitor type names that
 * use the framework. RESOURCE_DELETED_CODES maps each of those same names to an error code, a
 * message fragment or the marker "EmptyResponse". Both collections hold the same 44 names, one map
 * entry per listed monitor.
 */
package com.calvodex.appmanager.amazon.constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmazonFrameworkConstants {
	
	public static final String REGION = "REGION";

	/**
	 * Private and empty so the class is never instantiated; every member is static.
	 */
	private AmazonFrameworkConstants() {

	}
	
	/**
	 * Exact, case-sensitive key strings, so a lookup made with any other spelling or case will not
	 * match.
	 */
	public static final String IS_XML_RESPONSE = "isXMLResponse";
	public static final String IS_JSON_RESPONSE = "isJSONResponse";
	public static final String RESPONSE_KEY = "response";
	public static final String ERROR_RESPONSE = "errorResponse";
	
	/**
	 * Capitalized as written; "code" or "message" would not equal these values.
	 */
	public static final String CODE = "Code";
	public static final String MESSAGE = "Message";
	public static final String ACCESS_DENIED = "AccessDenied";
	
	/**
	 * Filled by the static block below. The list keeps insertion order, so iteration follows the
	 * order of the add calls.
	 */
	public static final List<String> FRAMEWORK_MONITORS;
	/**
	 * Keyed by the same monitor type strings as FRAMEWORK_MONITORS. A HashMap keeps no order, and
	 * get returns null for a type that has no entry.
	 */
	public static final Map<String,String> RESOURCE_DELETED_CODES;
	
	/**
	 * Runs once when the class is initialized, before any outside code can read these fields, so
	 * both collections are already full at their first use.
	 */
	static
	{
		//-------------------------MONITORS USING AMAZON PATTERN FRAMEWORK -----------------------------------
		FRAMEWORK_MONITORS = new ArrayList<>();
		// Type strings range from full names to short ones such as "Lambda" and "EC2Instance".
		// Each must match its key in RESOURCE_DELETED_CODES character for character, since both
		// are compared as plain strings.
		FRAMEWORK_MONITORS.add("AmazonVPCLattice");
		FRAMEWORK_MONITORS.add("AmazonRoute53Resolver");
		FRAMEWORK_MONITORS.add("AWSNetworkFirewall");
		FRAMEWORK_MONITORS.add("AWSElasticIP");
		FRAMEWORK_MONITORS.add("AmazonDirectConnectVirtualInterface");
		FRAMEWORK_MONITORS.add("AWSPrivateLinkEndpointService");
		FRAMEWORK_MONITORS.add("AWSPrivateLinkEndpoint");
		FRAMEWORK_MONITORS.add("AmazonTransitGateway");
		FRAMEWORK_MONITORS.add("AmazonClientVPN");
		FRAMEWORK_MONITORS.add("AWSSiteToSiteVPN");
		FRAMEWORK_MONITORS.add("AWSStepFunction");
		FRAMEWORK_MONITORS.add("AmazonRabbitMQ");
		FRAMEWORK_MONITORS.add("AmazonActiveMQ");
		FRAMEWORK_MONITORS.add("AmazonDMSReplicationTask");
		FRAMEWORK_MONITORS.add("AmazonDMSReplicationInstance");
		FRAMEWORK_MONITORS.add("AmazonSecretsManager");
		FRAMEWORK_MONITORS.add("AmazonStorageGatewayFileShares");
		FRAMEWORK_MONITORS.add("AmazonStorageGatewayVolumes");
		FRAMEWORK_MONITORS.add("AmazonStorageGateway");
		FRAMEWORK_MONITORS.add("AmazonCloudHSM");
		FRAMEWORK_MONITORS.add("AmazonKeyManagementService");
		FRAMEWORK_MONITORS.add("AmazonFileTransferFamily");
		FRAMEWORK_MONITORS.add("AmazonWebApplicationFirewall");
		FRAMEWORK_MONITORS.add("AmazonDirectConnect");
		FRAMEWORK_MONITORS.add("AmazonAPIGatewayWebSocketAPI");
		FRAMEWORK_MONITORS.add("AmazonElasticContainerRegistry");
		FRAMEWORK_MONITORS.add("AmazonAPIGatewayHTTPAPI");
		FRAMEWORK_MONITORS.add("AmazonAPIGatewayRESTAPI");
		FRAMEWORK_MONITORS.add("AmazonFSxFileCache");
		FRAMEWORK_MONITORS.add("AmazonRoute53HealthChecks");
		FRAMEWORK_MONITORS.add("AmazonVpcNatGateway");
		FRAMEWORK_MONITORS.add("AmazonGatewayLoadBalancer");
		FRAMEWORK_MONITORS.add("AmazonCloudFront");
		FRAMEWORK_MONITORS.add("AmazonElasticFileSystem");
		FRAMEWORK_MONITORS.add("SimpleQueueService");
		FRAMEWORK_MONITORS.add("Lambda");
		FRAMEWORK_MONITORS.add("ApplicationLoadBalancer");
		FRAMEWORK_MONITORS.add("NetworkLoadBalancer");
		FRAMEWORK_MONITORS.add("RDSInstance");
		FRAMEWORK_MONITORS.add("ElasticBeanstalk");
		FRAMEWORK_MONITORS.add("DynamoDB");
		FRAMEWORK_MONITORS.add("ElasticContainerService");
		FRAMEWORK_MONITORS.add("ElasticKubernetesService");
		FRAMEWORK_MONITORS.add("EC2Instance");

		//--------------------------------RESOURCE DELETED CODES FOR DELETED FRAMEWORK RESOURCES------------------------------
		RESOURCE_DELETED_CODES = new HashMap<>();
		// Values are of three kinds: error code names such as "ResourceNotFoundException",
		// fragments of message text such as "cannot be found", and the shared marker
		// "EmptyResponse". Several monitors share a value; the three load balancer types all map
		// to "LoadBalancerNotFound".
		RESOURCE_DELETED_CODES.put("AmazonVPCLattice","cannot be found");
		RESOURCE_DELETED_CODES.put("AmazonRoute53Resolver","ResourceNotFoundException");
		RESOURCE_DELETED_CODES.put("AWSNetworkFirewall","ResourceNotFoundException");
		// "EmptyResponse" is the value for nine types, from AWSElasticIP through EC2Instance, so
		// the value alone does not identify the monitor type.
		RESOURCE_DELETED_CODES.put("AWSElasticIP","EmptyResponse");
		RESOURCE_DELETED_CODES.put("AmazonDirectConnectVirtualInterface","EmptyResponse");
		RESOURCE_DELETED_CODES.put("AWSPrivateLinkEndpointService","InvalidServiceName");
		RESOURCE_DELETED_CODES.put("AWSPrivateLinkEndpoint","InvalidVpcEndpointId.NotFound");
		RESOURCE_DELETED_CODES.put("AmazonTransitGateway","EmptyResponse");
		RESOURCE_DELETED_CODES.put("AmazonClientVPN","InvalidClientVpnEndpointId.NotFound");
		RESOURCE_DELETED_CODES.put("AWSSiteToSiteVPN","InvalidVpnConnectionID.NotFound");
		RESOURCE_DELETED_CODES.put("AWSStepFunction","StateMachineDoesNotExist");
		RESOURCE_DELETED_CODES.put("AmazonRabbitMQ","Cannot find broker ID");
		RESOURCE_DELETED_CODES.put("AmazonActiveMQ","Cannot find broker ID");
		RESOURCE_DELETED_CODES.put("AmazonDMSReplicationTask","ResourceNotFoundFault");
		RESOURCE_DELETED_CODES.put("AmazonDMSReplicationInstance","ResourceNotFoundFault");
		RESOURCE_DELETED_CODES.put("AmazonSecretsManager","ResourceNotFoundException");
		RESOURCE_DELETED_CODES.put("AmazonStorageGatewayFileShares","FileShareNotFound");
		RESOURCE_DELETED_CODES.put("AmazonStorageGatewayVolumes","VolumeNotFound");
		RESOURCE_DELETED_CODES.put("AmazonStorageGateway","GatewayNotFound");
		RESOURCE_DELETED_CODES.put("AmazonCloudHSM","EmptyResponse");
		RESOURCE_DELETED_CODES.put("AmazonKeyManagementService","NotFoundException");
		RESOURCE_DELETED_CODES.put("AmazonFileTransferFamily","ResourceNotFoundException");
		RESOURCE_DELETED_CODES.put("AmazonWebApplicationFirewall","WAFNonexistentItemException");
		RESOURCE_DELETED_CODES.put("AmazonDirectConnect","EmptyResponse");
		RESOURCE_DELETED_CODES.put("AmazonAPIGatewayWebSocketAPI","Invalid API identifier");
		RESOURCE_DELETED_CODES.put("AmazonElasticContainerRegistry","does not exist in the registry");
		RESOURCE_DELETED_CODES.put("AmazonAPIGatewayHTTPAPI","Invalid API identifier");
		RESOURCE_DELETED_CODES.put("AmazonAPIGatewayRESTAPI","Invalid API identifier");
		RESOURCE_DELETED_CODES.put("AmazonFSxFileCache","FileCacheNotFound");
		RESOURCE_DELETED_CODES.put("AmazonRoute53HealthChecks","NoSuchHealthCheck");
		RESOURCE_DELETED_CODES.put("AmazonVpcNatGateway","NatGatewayNotFound");
		RESOURCE_DELETED_CODES.put("AmazonCloudFront","NoSuchDistribution");
		RESOURCE_DELETED_CODES.put("AmazonElasticFileSystem","FileSystemNotFound");
		RESOURCE_DELETED_CODES.put("AmazonGatewayLoadBalancer","LoadBalancerNotFound");
		RESOURCE_DELETED_CODES.put("ApplicationLoadBalancer","LoadBalancerNotFound");
		RESOURCE_DELETED_CODES.put("NetworkLoadBalancer","LoadBalancerNotFound");
		RESOURCE_DELETED_CODES.put("SimpleQueueService","QueueDoesNotExist");
		RESOURCE_DELETED_CODES.put("Lambda","Function not found");
		RESOURCE_DELETED_CODES.put("RDSInstance","EmptyResponse");
		RESOURCE_DELETED_CODES.put("ElasticBeanstalk","EmptyResponse");
		RESOURCE_DELETED_CODES.put("DynamoDB","ResourceNotFoundException");
		RESOURCE_DELETED_CODES.put("ElasticContainerService","EmptyResponse");
		// Unlike most values, this is a message prefix ending in a colon, not a code name.
		RESOURCE_DELETED_CODES.put("ElasticKubernetesService","No cluster found for name:");
		RESOURCE_DELETED_CODES.put("EC2Instance","EmptyResponse");
	}
}
