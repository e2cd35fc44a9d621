/*
 * Groups constants for AWS monitors built on the shared framework: response map keys, error field
 * names, the list of framework-extended monitor types, and a marker string for each type's
 * deleted-resource error. Both collections are filled once in static blocks when the class loads.
 * Each of the thirty names in FRAMEWORK_MONITORS also has an entry in RESOURCE_DELETED_CODES, so
 * adding a monitor type means adding it to both.
 */
package com.calvodex.appmanager.amazon.constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmazonFrameworkConstants {

    /**
     * A private constructor means the class only holds static members and cannot be created from
     * outside.
     */
    private AmazonFrameworkConstants(){

    }

    public static final String REGION = "REGION";

    public static final String IS_XML_RESPONSE = "isXMLResponse";

    public static final String IS_JSON_RESPONSE = "isJSONResponse";

    public static final String RESPONSE_KEY = "response";

    public static final String ERROR_RESPONSE = "errorResponse";

    /**
     * Code and Message are capitalized exactly as written, and map and string lookups by these
     * names are case-sensitive.
     */
    public static final String CODE = "Code";

    public static final String MESSAGE = "Message";

    public static final String ACCESS_DENIED = "AccessDenied";

    /**
     * AWS Monitors which are framework extended
     */
    public static final List<String> FRAMEWORK_MONITORS = new ArrayList<>();

    static {
        // An ArrayList, so contains scans it in order and a duplicate would be kept. Final fixes
        // only the reference, so other code can still add or remove types at runtime.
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
    }

    /**
     * Keyed by the same monitor type names as FRAMEWORK_MONITORS; get returns null for any type
     * missing here.
     */
    public static final Map<String, String> RESOURCE_DELETED_CODES = new HashMap<>();

    static {
        // Values mix exception-style codes such as ResourceNotFoundFault with message fragments
        // such as "Cannot find broker ID" and "does not exist in the registry". Several types
        // share one value: four use EmptyResponse, the three load balancer types use
        // LoadBalancerNotFound, the three API Gateway types use "Invalid API identifier", and
        // three types use ResourceNotFoundException.
        RESOURCE_DELETED_CODES.put("AmazonRabbitMQ", "Cannot find broker ID");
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
    }
}
