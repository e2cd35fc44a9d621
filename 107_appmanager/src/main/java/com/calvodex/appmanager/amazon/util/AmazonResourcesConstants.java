/*
 * Holds shared constants for the Amazon monitoring code: service and monitor-type lists, property
 * keys, marker and header lines for tab-and-pipe tables, SQL text, Kubernetes command templates
 * and region data. Most members are compile-time String constants, which callers inline without
 * initializing this class. The other statics are set in textual order when the class first
 * initializes. That step builds the discovery attribute list from the monitor-type list, fills the
 * region name map and reads four numeric limits once through DBUtil. Touching any of those members
 * therefore needs the database layer ready, and later config changes are not seen by these values.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

public class AmazonResourcesConstants {
    //Monitor Type Constants	
    public static final String AMAZON_TYPE = "Amazon";
    /**
     * Comma-separated service codes with no spaces, so split(",") yields them directly. These are
     * short service keys such as EC2 and RDS, while AMAZON_SUPPORTEDMONITORTYPES holds type names
     * such as EC2Instance and RDSInstance, so the two lists are not interchangeable.
     */
    public static final String AMAZON_SUPPORTEDSERVICES = "ALB,BEANSTALK,AmazonVPC,AmazonMSKCluster,AmazonRedshift,AmazonSimpleEmailService,AmazonVPCLattice,AmazonRoute53Resolver,AWSNetworkFirewall,AWSElasticIP,AmazonDirectConnectVirtualInterface,AWSStepFunction,AmazonClientVPN,AWSSiteToSiteVPN,"
            + "AWSPrivateLinkEndpointService,AWSPrivateLinkEndpoint,AmazonTransitGateway,AmazonRabbitMQ,AmazonActiveMQ,AmazonDMSReplicationTask,AmazonDMSReplicationInstance,AmazonSecretsManager,AmazonStorageGatewayFileShares,AmazonStorageGatewayVolumes,AmazonStorageGateway,AmazonCloudHSM,AmazonKeyManagementService,AmazonWebApplicationFirewall,AmazonFileTransferFamily,AmazonAPIGatewayWebSocketAPI,AmazonDirectConnect,AmazonElasticContainerRegistry,AmazonGatewayLoadBalancer,AmazonVpcNatGateway,AmazonAPIGatewayHTTPAPI,AmazonAPIGatewayRESTAPI,AmazonFSxFileCache,AmazonCloudFront,AmazonRoute53HealthChecks,AmazonElasticFileSystem,DYNAMODB,EC2,ECS,EKS,LAMBDA,NLB,RDS,S3,SNS,SQS";
    /**
     * Both entries also appear in AMAZON_SUPPORTEDSERVICES.
     */
    public static final String AMAZON_OLDSERVICES = "S3,SNS";
    /**
     * Split on commas in the static block below, where each entry gets the _Name suffix, so a type
     * added here automatically gets a discovery attribute.
     */
    public static final String AMAZON_SUPPORTEDMONITORTYPES =  "AmazonVPC,AmazonMSKCluster,AmazonRedshift,AmazonSimpleEmailService,AmazonVPCLattice,AmazonRoute53Resolver,AWSNetworkFirewall,AWSStepFunction,AWSElasticIP,AmazonDirectConnectVirtualInterface,AmazonClientVPN,AWSSiteToSiteVPN,AWSPrivateLinkEndpointService,AWSPrivateLinkEndpoint,AmazonTransitGateway,ApplicationLoadBalancer,ElasticBeanstalk,AmazonRabbitMQ,"
                                                                + "AmazonActiveMQ,AmazonDMSReplicationTask,AmazonDMSReplicationInstance,AmazonSecretsManager,AmazonStorageGatewayFileShares,AmazonStorageGatewayVolumes,AmazonStorageGateway,AmazonCloudHSM,AmazonKeyManagementService,AmazonWebApplicationFirewall,AmazonFileTransferFamily,AmazonAPIGatewayWebSocketAPI,AmazonDirectConnect,AmazonElasticContainerRegistry,AmazonGatewayLoadBalancer,AmazonVpcNatGateway,AmazonAPIGatewayHTTPAPI,AmazonAPIGatewayRESTAPI,AmazonFSxFileCache,AmazonCloudFront,AmazonRoute53HealthChecks,AmazonElasticFileSystem,DynamoDB,EC2Instance,ElasticContainerService,ElasticKubernetesService,Lambda,NetworkLoadBalancer,RDSInstance,S3,SimpleNotificationService,SimpleQueueService";
    /**
     * A single monitor type, also present in AMAZON_SUPPORTEDMONITORTYPES.
     */
    public static  final String AMAZON_NO_CONFIG_TYPES = "AmazonSimpleEmailService";
    public static final String AMAZONSERVICES = "AmazonServices";
    public static final String EC2SERVICE = "EC2";
    public static final String RDSSERVICE = "RDS";
    public static final String S3SERVICE = "S3";
    public static final String SNSSERVICE = "SNS";
    public static final String DYNAMODBSERVICE = "DYNAMODB";
    public static final String ALBSERVICE = "ALB";
    public static final String NLBSERVICE = "NLB";
    public static final String SQSSERVICE = "SQS";
    public static final String LAMBDASERVICE = "LAMBDA";
    public static final String ELASTICBEANSTALKSERVICE = "BEANSTALK";
	public static final String ECS = "ECS";
	public static final String EKS = "EKS";
    public static final String MONITOR_TYPE_NAME = "_Name";
	/**
	 * Mutable public list filled during class initialization. It is declared before the static
	 * block, so it is already non-null when the block runs. Any caller that adds to or clears it
	 * changes what every other reader sees.
	 */
	public static List<String> discoveryAttributes = new ArrayList<>();
	static {
		// Example: "EC2Instance" becomes "EC2Instance_Name". List order follows the
		// comma-separated string, and repeated entries would not be removed.
		for (String monitorType : AMAZON_SUPPORTEDMONITORTYPES.split(",")) {
			discoveryAttributes.add(monitorType + MONITOR_TYPE_NAME);
		}
	}
    /**
     * Same value as AMAZON_TYPE, so comparisons against either constant behave identically.
     */
    public static final String AMAZONTYPE = "Amazon";

    // Monitor Types Constants
    public static final String EC2INSTANCE = "EC2Instance";
    public static final String RDSINTANCE = "RDSInstance";
    public static final String DYNAMODB = "DynamoDB";
    public static final String APPLICATIONLOADBALANCER = "ApplicationLoadBalancer";

    public static final String NETWORKLOADBALANCER = "NetworkLoadBalancer";
    public static final String SQSMONITORTYPE = "SimpleQueueService";
    public static final String LAMBDATYPE = "Lambda";
    public static final String ELASTICBEANSTALKMONITORTYPE = "ElasticBeanstalk";
    /**
     * Made of a prefix, the table name used in S3TABLESTARTS and a _ROW suffix. SNSBUCKETMOTYPE
     * has the same shape with the name from SNSTOPICDATASTARTS.
     */
    public static final String S3BUCKETMOTYPE = "Amazon_S3 Buckets_ROW";
    public static final String SNSBUCKETMOTYPE = "Amazon_Topic wise metrics_ROW";
	public static final String ECSMONITORTYPE = "ElasticContainerService";
    public static final String EKSMONITORTYPE = "ElasticKubernetesService";

    //Table data format Constants
    public static final String CONFTABLECOLUMNDELIMITER = "\t|";
    public static final String CONFTABLETABSPACE = "\t";
    public static final String HTMLBREAK = "<br>";
    /**
     * Placeholder written when a cell has no value.
     */
    public static final String NO_DATA = "-";

    public static final String TIMEOUT = "timeout"; 
    public static final String MONITORERROR = "monitorError";
    /**
     * Separator used inside monitor error strings. The three int codes that follow are distinct
     * values named by their suffix.
     */
    public static final String MONITORERROR_DELIMITER = "##";
    public static final int MONITORERROR_CRITICAL = 1;
    public static final int MONITORERROR_WARNING = 4;
    public static final int MONITORERROR_CLEAR = 5;
    /**
     * These arrays are public and not final, so any caller can swap or overwrite elements for
     * everyone. Every code in this array, chinaRegions and awsGovCloudRegions has a display name
     * in regionWiseNames().
     */
    public static String [] globalRegions = {"us-east-1","us-east-2", "us-west-1", "us-west-2", "ca-central-1", "eu-west-1", 
                                            "eu-west-2", "eu-west-3", "eu-central-1", "eu-north-1", "ap-south-1",
                                            "ap-northeast-1", "ap-northeast-2", "ap-southeast-1", "ap-southeast-2", "sa-east-1", "ap-east-1", "ap-northeast-3", 
                                            "me-south-1", "af-south-1", "eu-south-1", "ap-southeast-3", "ap-south-2","eu-central-2","eu-south-2", "me-central-1",
                                            "ap-southeast-4","il-central-1","ap-southeast-5","ap-southeast-7","ca-west-1","mx-central-1","ap-east-2","ap-southeast-6" };
    public static String [] chinaRegions = {"cn-northwest-1","cn-north-1"};
    public static String [] awsGovCloudRegions = {"us-gov-east-1","us-gov-west-1"};
    /**
     * Each default belongs to its partition's array above: cn-north-1 to chinaRegions,
     * us-gov-east-1 to awsGovCloudRegions, us-east-1 to globalRegions.
     */
    public static String defaultChinaRegion = "cn-north-1";
    public static String defaultGovCloudRegion = "us-gov-east-1";
    public static String defaultGlobalRegion = "us-east-1";
    /**
     * Filled by calling regionWiseNames() during class initialization. That method uses only
     * literals, so its place among the static initializers does not matter. HashMap.get returns
     * null for a code with no entry, so a region added to an array above also needs a name there.
     */
    public static HashMap<String, String> regionWiseCodeAndNames =  regionWiseNames();
    public static final String AWSREGIONPROP = "REGION";
    public static final String REGIONPROP = "SQSRegion";
    public static final String AWSACCESSKEY = "accessKey";
    /**
     * Property key under which the secret access key is kept.
     */
    public static final String AWSSECRETACCESSKEY = "Password";
    public static final String AWSACCOUNTID = "AwsAccountId";
    public static final String ACCOUNT_TYPE = "AccountType";
    public static final String DCCOMPONENT = "DCComponents";
    public static final String RESOURCEIDPROP = "resourceid";
    public static final String POLLINTERVALPROP = "pollintervalinmin";
    public static final String AUTHENTICATIONPROP = "authentication";
    public static final String AUTHPASSEDPROP = "passed";
    public static final String AUTHFAILEDPROP = "failed";
    /**
     * Upper-case status words; String.equals comparisons against them are case-sensitive.
     */
    public static final String STREAMENABLED="ENABLED";
    public static final String STREAMDISABLED="DISABLED";
    public static final String STREAMACTIVE="ACTIVE";
    public static final String SERVICEINSTANCEID = "INSTANCEID";

    //Topic wise discovery table constants
    public static final String SNSTOPICDATASTARTS = "<--table Topic wise metrics starts-->\n";
    /**
     * Eight columns. Every name except the last is followed by the tab-pipe separator, so a row
     * split on CONFTABLECOLUMNDELIMITER yields fields in this order.
     */
    public static final String SNSTOPICDATAHEADERS = "TopicARN\t|TopicName\t|TopicRegion\t|MsgPublishedPerTopic\t|NotificationsDeliveredPerTopic\t|NotificationsFailedPerTopic\t|PublishSizePerTopic\t|SubscriptionCount\n";
    public static final String SNSTOPICDATAENDS = "<--table Topic wise metrics ends-->\n";
    public static final String SNSREGIONDATASTARTS = "<--table Region wise metrics starts-->\n";
    /**
     * Seven region-level columns in the same tab-pipe format as the topic table.
     */
    public static final String SNSREGIONDATAHEADERS = "Region\t|NumOfTopicsPerRegion\t|MsgPublishedPerRegion\t|NotificationsDeliveredPerRegion\t|NotificationsFailedPerRegion\t|PublishSizePerRegion\t|SMSMonthToDateUSDPerRegion\n";
    public static final String SNSREGIONDATAENDS = "<--table Region wise metrics ends-->\n";

    // DynamoDB table constants
    public static final String DDBACCOUNTTABLESTARTS = "<--table DynamoDB Account Limits starts-->\n";
    /**
     * Columns here are separated by a bare pipe with no tab, unlike the other header constants.
     * Splitting this line on CONFTABLECOLUMNDELIMITER leaves it as a single field.
     */
    public static final String DDBACCOUNTTABLEHEADERS = "DdbRegion|DdbRegionName|RegionMaxReadCU|RegionMaxWriteCU|RegionProvisionedReadCU|RegionProvisionedWriteCU|TableReadMaximumLimit|TableWriteMaximumLimit\n";
    public static final String DDBACCOUNTTABLEENDS = "<--table DynamoDB Account Limits ends-->\n";

    //AWS Billing tables constants
    public static final String AWSBILLINGDCCOMPONENT = "AWSBilling";
    public static final String MTDSERVICESTTABLESTARTS = "<--table Month-to-Date Spend by Service starts-->\n";
    /**
     * Two columns: service name and its month-to-date cost.
     */
    public static final String MTDSERVICESTTABLEHEADERS = "AWSService\t|MTDCostByService\n";
    public static final String MTDSERVICESTTABLEENDS = "<--table Month-to-Date Spend by Service ends-->\n";
    /**
     * Uppercase MM is month; lowercase mm would mean minutes in SimpleDateFormat and
     * DateTimeFormatter patterns.
     */
    public static final String AWSBILLINGDATEFORMAT = "yyyy-MM-dd";
    public static final String FIFO = "FIFO";
    public static final String STANDARD = "Standard";

    //Lambda constants
    public static final String FUNCTIONNAME = "FUNCTION";

    //ParentChild Mo query
    public static final String PARENTCHILDMOQUERY = "select RESOURCEID, RESOURCENAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on "
                                                        +"AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and TYPE=?";
    /**
     * The %s must be filled, for example with String.format, before the statement is prepared.
     * With one "?" per type, such as "?,?" for two types, the parent id binds as parameter 1 and
     * the types as parameters 2 and 3. The single-type query above binds parent id then type.
     */
    public static final String PARENTCHILDMOQUERYFORMULTIPLESERVICES = "select RESOURCEID, RESOURCENAME, TYPE from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID="
            +"AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and TYPE IN (%s)";
    //Elastic Beanstalk Events Sub services
    public static final String ELASTICBEANSTALKEVENTS = "ElasticBeanstalkEvents";
    public static final String SEPARATORWITHTAB = "\t|";

    //S3bucket table constants
    public static final String NUMBEROFS3BUCKETSMETRIC = "NumOfS3Buckets";
    public static final String S3STORAGEDCC = "S3BucketTABLEDATA";
    public static final String S3REQUESTDCC = "S3BucketREQUESTDATA";
    public static final String S3TABLESTARTS = "<--table S3 Buckets starts-->\n";
    /**
     * Sixteen columns, some with spaces in their names. The last name is followed by a tab before
     * the newline.
     */
    public static final String S3TABLEHEADERS = "BucketName\t|Creation Time\t|Bucket Size\t|Bucket Location\t|Virtual Folders\t|Number of Objects\t|GetRequests\t|PutRequests\t|AllRequests\t|AllRequestsRate\t|4xxErrors"
                                                +"\t|5xxErrors\t|BytesDownloaded\t|BytesUploaded\t|TotalRequestLatency\t|FirstByteLatency\t\n";
    public static final String S3TABLEENDS = "<--table S3 Buckets ends-->\n";


    //ECS Related
    public static final String RESOURCETYPE = "RESOURCETYPE";
	public static final String NUMBEROFECSCLUSTERS = "NumberOfECSClusters";
	public static final String CLUSTERNAME = "ClusterName";
	public static final String NUMBEROFEC2INSTANCES = "NumOfEc2Instances";

	public static final String ADVANCEDSETTINGS = "AdvancedSettings";
	public static final String STOPDISCOVERY = "StopDiscovery";
	public static final String DELETEDRESOURCEACTION = "DeletedResourceAction";
	public static final String NAMEFILTERREGEX  = "NameFilterRegex";
	/**
	 * Matches any name without line terminators, so using it as the name filter keeps every such
	 * resource.
	 */
	public static final String DEFAULTREGEX = ".*";
	
	/**
	 * Partition labels that pair with the global, China and GovCloud region arrays and their
	 * defaults.
	 */
	public static final String AWSGLOBAL = "AwsGlobal";
    public static final String AWSCHINA = "AwsChina";
    public static final String AWSGOVCLOUD = "AwsGovCloud";
    public static final String ALLREGIONS = "All-Regions";

	//EKS related 
	public static final String EKSCLUSTERNAME = "EKSClusterName";
	/**
	 * The Kubernetes templates hold command arguments only, without a program name. This one takes
	 * two %s values in order: cluster name, then proxy URL.
	 */
	public static final String KUBE_SET_PROXY_CMD = "config set clusters.%s.proxy-url %s";
	public static final String KUBE_VERSION_CMD = "version -o json";
	public static final String KUBE_NAMESPACE_CMD = "get namespaces -o json";
	public static final String KUBE_NODE_CMD = "get nodes -o json";
	public static final String KUBE_PODS_CMD = "get pods -o json --all-namespaces";
	public static final String KUBE_SERVICE_CMD = "get services -o json --all-namespaces";
	public static final String KUBE_DEPLOYMENT_CMD = "get deployments -o json --all-namespaces";
	public static final String KUBE_PV_CMD = "get persistentvolumes -o json --all-namespaces";
	public static final String KUBE_PVC_CMD = "get persistentvolumeclaims -o json --all-namespaces";
	public static final String KUBE_NODE_DESCRIBE_CMD = "describe nodes";
	/**
	 * Filled with region first, then cluster name; swapping the arguments would pass the cluster
	 * name to --region.
	 */
	public static final String KUBE_CONFIG_CMD = "eks --region %s update-kubeconfig --name %s";
	public static final String NUMBEROFEKSCLUSTERS = "NumberOfEKSClusters";
	/**
	 * Three-hash separator, distinct from the two-hash MONITORERROR_DELIMITER.
	 */
	public static final String TRIPLEHASH = "###";
	public static final String KUBE_TOP_POD_CMD = "top pod --all-namespaces";
	public static final String NODEALLOCATABLE = "nodeallocatable";
	public static final String PODLIMITS = "podlimits";
	public static final String PODREQUESTS = "podrequests";
    /**
     * %s becomes a class name prefix, for example "EC2" gives
     * com.calvodex.appmanager.amazon.constants.EC2Constants.
     */
    public static final String FRAMEWORKCONSTANTSFILE = "com.calvodex.appmanager.amazon.constants.%sConstants";
    /**
     * Parts of an EC2 query API DescribeRegions request: action name, API version string sent as
     * given, root path and the lowercase ec2 service name.
     */
    public static final String DESCRIBE_REGIONS_ACTION = "DescribeRegions";
    public static final String DESCRIBE_REGIONS_VERSION = "2016-11-15";
    public static final String DESCRIBE_REGIONS_URI = "/";
    public static final String EC2_SERVICE_NAME = "ec2";
    /**
     * Read once at class initialization. The config key is looked up with "50" as its default and
     * then parsed; if parsing yields null, Optional falls back to 50. Being static final, the
     * value ignores later config changes.
     */
    public static final Integer AWS_AUTOSCALING_EC2_THRESHOLD = Optional.ofNullable(AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.ec2.autoscaling.threshold", "50"), false)).orElse(50);
    public static final Integer AWS_DELETED_RESOURCE_THRESHOLD = Optional.ofNullable(AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.deleted.resource.threshold", "50"), false)).orElse(50);

    /**
     * Same read-once pattern as the thresholds above, with defaults 2000 and 5000.
     */
    public static final Integer AWS_UNMANAGED_MIN_THRESHOLD = Optional.ofNullable(AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.unmanage.min.threshold", "2000"), false)).orElse(2000);
    public static final Integer AWS_UNMANAGED_MAX_THRESHOLD = Optional.ofNullable(AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.unmanage.max.threshold", "5000"), false)).orElse(5000);

    /**
     * Builds a new map from literal pairs on each call, code to display name; for example
     * "eu-west-1" maps to "EU (Ireland)". Entries are grouped as global, China, then GovCloud, but
     * HashMap iteration does not keep insertion order.
     */
    private static HashMap<String, String> regionWiseNames(){
        HashMap<String, String> codeAndNames = new HashMap<>();
        codeAndNames.put("us-east-1","US East (N.Virginia)");
        codeAndNames.put("us-east-2","US East (Ohio)");
        codeAndNames.put("us-west-1","US West (N.California)");
        codeAndNames.put("us-west-2","US West (Oregon)");
        codeAndNames.put("ca-central-1","Canada (Central)");
        codeAndNames.put("eu-west-1","EU (Ireland)");
        codeAndNames.put("eu-west-2","EU (London)");
        codeAndNames.put("eu-west-3","EU (Paris)");
        codeAndNames.put("eu-central-1","EU (Frankfurt)");
        codeAndNames.put("eu-north-1","EU (Stockholm)");
        codeAndNames.put("ap-south-1","Asia Pacific (Mumbai)");
        codeAndNames.put("ap-northeast-1","Asia Pacific (Tokyo)");
        codeAndNames.put("ap-northeast-2","Asia Pacific (Seoul)");
        codeAndNames.put("ap-southeast-1","Asia Pacific (Singapore)");
        codeAndNames.put("ap-southeast-2","Asia Pacific (Sydney)");
        codeAndNames.put("ap-southeast-3","Asia Pacific (Jakarta)");
        codeAndNames.put("sa-east-1","South America (Sao Paulo)");
        codeAndNames.put("ap-east-1","Asia Pacific (Hong Kong)");
        codeAndNames.put("ap-east-2", "Asia Pacific (Taipei)");
        codeAndNames.put("ap-northeast-3","Asia Pacific (Osaka-Local)");
        codeAndNames.put("me-south-1","Middle East (Bahrain)");
        codeAndNames.put("af-south-1","Africa (Cape Town)");
        codeAndNames.put("eu-south-1","Europe (Milan)");
        codeAndNames.put("ap-south-2","Asia Pacific (Hyderabad)");
        codeAndNames.put("eu-central-2","Europe (Zurich)");
        codeAndNames.put("eu-south-2","Europe (Spain)");
        codeAndNames.put("me-central-1","Middle East (UAE)");
        codeAndNames.put("ap-southeast-4","Asia Pacific (Melbourne)");
        codeAndNames.put("il-central-1","Israel (Tel Aviv)");
        codeAndNames.put("ap-southeast-5","Asia Pacific (Malaysia)");
        codeAndNames.put("ap-southeast-7","Asia Pacific (Thailand)");
        codeAndNames.put("ca-west-1","Canada (Calgary)");
        codeAndNames.put("mx-central-1","Mexico (Central)");
        codeAndNames.put("ap-southeast-6","Asia Pacific (New Zealand)");

        // China codes, the same two as chinaRegions.
        codeAndNames.put("cn-north-1","China (Beijing)");
        codeAndNames.put("cn-northwest-1","China (Ningxia)");

        // GovCloud codes, the same two as awsGovCloudRegions.
        codeAndNames.put("us-gov-east-1","AWS GovCloud (US-Gov-East)");
        codeAndNames.put("us-gov-west-1","AWS GovCloud (US-Gov-West)");

        // This instance becomes regionWiseCodeAndNames, so any caller that edits it changes the
        // shared lookup.
        return codeAndNames;
    }
}
