/*
 * Collects the shared constants for Amazon monitoring: service codes, monitor type names, markers
 * and headers for text tables, error codes, region lists, property keys, SQL and command
 * templates. Two static blocks run once when the class loads, in textual order. The first builds
 * discoveryAttributes from the monitor type list. The second fills the region arrays, picks a
 * default region from each, and then builds the code-to-name map. The lists, arrays and map are
 * public, non-final static fields, so every caller shares and can change the same instances.
 */
package com.calvodex.appmanager.amazon.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AmazonResourcesConstants {
    /**
     * Comma-separated service codes with no spaces. It mixes short codes such as EC2 and S3 with
     * full names, and every short code declared below (EC2SERVICE through EKS) appears in it.
     */
    public static final String AMAZON_SUPPORTEDSERVICES = "ALB,BEANSTALK,AmazonVPCLattice,AmazonRoute53Resolver,AWSNetworkFirewall,AWSElasticIP,AmazonDirectConnectVirtualInterface,AWSStepFunction,AmazonClientVPN,AWSSiteToSiteVPN,AWSPrivateLinkEndpointService,AWSPrivateLinkEndpoint,AmazonTransitGateway,AmazonRabbitMQ,AmazonActiveMQ,AmazonDMSReplicationTask,AmazonDMSReplicationInstance,AmazonSecretsManager,AmazonStorageGatewayFileShares,AmazonStorageGatewayVolumes,AmazonStorageGateway,AmazonCloudHSM,AmazonKeyManagementService,AmazonWebApplicationFirewall,AmazonFileTransferFamily,AmazonAPIGatewayWebSocketAPI,AmazonDirectConnect,AmazonElasticContainerRegistry,AmazonGatewayLoadBalancer,AmazonVpcNatGateway,AmazonAPIGatewayHTTPAPI,AmazonAPIGatewayRESTAPI,AmazonFSxFileCache,AmazonCloudFront,AmazonRoute53HealthChecks,AmazonElasticFileSystem,DYNAMODB,EC2,ECS,EKS,LAMBDA,NLB,RDS,S3,SNS,SQS";
    /**
     * Both entries also appear in AMAZON_SUPPORTEDSERVICES, so this list is a subset of it.
     */
    public static final String AMAZON_OLDSERVICES = "S3,SNS";
    /**
     * Comma-separated monitor types. The static block below splits it on "," and keeps each token
     * as it is. A space after a comma would therefore end up inside the generated attribute name.
     */
    public static final String AMAZON_SUPPORTEDMONITORTYPES = "AmazonVPCLattice,AmazonRoute53Resolver,AWSNetworkFirewall,AWSStepFunction,AWSElasticIP,AmazonDirectConnectVirtualInterface,AmazonClientVPN,AWSSiteToSiteVPN,AWSPrivateLinkEndpointService,AWSPrivateLinkEndpoint,AmazonTransitGateway,ApplicationLoadBalancer,ElasticBeanstalk,AmazonRabbitMQ,AmazonActiveMQ,AmazonDMSReplicationTask,AmazonDMSReplicationInstance,AmazonSecretsManager,AmazonStorageGatewayFileShares,AmazonStorageGatewayVolumes,AmazonStorageGateway,AmazonCloudHSM,AmazonKeyManagementService,AmazonWebApplicationFirewall,AmazonFileTransferFamily,AmazonAPIGatewayWebSocketAPI,AmazonDirectConnect,AmazonElasticContainerRegistry,AmazonGatewayLoadBalancer,AmazonVpcNatGateway,AmazonAPIGatewayHTTPAPI,AmazonAPIGatewayRESTAPI,AmazonFSxFileCache,AmazonCloudFront,AmazonRoute53HealthChecks,AmazonElasticFileSystem,DynamoDB,EC2Instance,ElasticContainerService,ElasticKubernetesService,Lambda,NetworkLoadBalancer,RDSInstance,S3,SimpleNotificationService,SimpleQueueService";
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

    /**
     * Suffix added to each monitor type to form a discovery attribute, for example "EC2Instance"
     * becomes "EC2Instance_Name".
     */
    public static final String MONITOR_TYPE_NAME = "_Name";

    /**
     * Filled once at class load, in the same order as AMAZON_SUPPORTEDMONITORTYPES. The list is
     * mutable and not final, so any caller's additions or removals are seen everywhere.
     */
    public static List<String> discoveryAttributes = new ArrayList<>();
    static {
        // String.split drops trailing empty tokens, so a trailing comma in the list would add no
        // extra entry.
        for(String monitorType : AMAZON_SUPPORTEDMONITORTYPES.split(",")){
            discoveryAttributes.add(monitorType+MONITOR_TYPE_NAME);
        }
    }

    public static final String AMAZONTYPE = "Amazon";
    /**
     * Every monitor type name from here to EKSMONITORTYPE, except AMAZONTYPE, S3BUCKETMOTYPE and
     * SNSBUCKETMOTYPE, also appears in AMAZON_SUPPORTEDMONITORTYPES.
     */
    public static final String EC2INSTANCE = "EC2Instance";
    public static final String RDSINTANCE = "RDSInstance";
    public static final String DYNAMODB = "DynamoDB";
    public static final String APPLICATIONLOADBALANCER = "ApplicationLoadBalancer";
    public static final String NETWORKLOADBALANCER = "NetworkLoadBalancer";
    public static final String SQSMONITORTYPE = "SimpleQueueService";
    public static final String LAMBDATYPE = "Lambda";
    public static final String ELASTICBEANSTALKMONITORTYPE = "ElasticBeanstalk";
    /**
     * The middle text matches the table name in S3TABLESTARTS ("S3 Buckets"), wrapped in an
     * "Amazon_" prefix and a "_ROW" suffix.
     */
    public static final String S3BUCKETMOTYPE = "Amazon_S3 Buckets_ROW";
    /**
     * The middle text matches the table name in SNSTOPICDATASTARTS ("Topic wise metrics"), built
     * the same way as S3BUCKETMOTYPE.
     */
    public static final String SNSBUCKETMOTYPE = "Amazon_Topic wise metrics_ROW";
    public static final String ECSMONITORTYPE = "ElasticContainerService";
    public static final String EKSMONITORTYPE = "ElasticKubernetesService";

    /**
     * Same value as SEPARATORWITHTAB. The SNS, billing and S3 header rows separate their columns
     * with it, but the DynamoDB header uses a bare "|".
     */
    public static final String CONFTABLECOLUMNDELIMITER = "\t|";
    public static final String CONFTABLETABSPACE = "\t";
    public static final String HTMLBREAK = "<br>";
    public static final String NO_DATA = "-";

    public static final String TIMEOUT = "timeout";
    public static final String MONITORERROR = "monitorError";
    /**
     * Separates the parts of a monitor error value; the three ints below are the severity codes
     * that go with it.
     */
    public static final String MONITORERROR_DELIMITER = "##";
    public static final int MONITORERROR_CRITICAL = 1;
    public static final int MONITORERROR_WARNING = 4;
    public static final int MONITORERROR_CLEAR = 5;

    /**
     * Not final, so reassigning an array, or an element of one, changes the region set for every
     * caller.
     */
    public static String[] globalRegions, chinaRegions, awsGovCloudRegions;
    public static String defaultChinaRegion, defaultGovCloudRegion, defaultGlobalRegion;

    static {
        // Order matters here: index 0 becomes defaultGlobalRegion ("us-east-1"). Every code in
        // this array and the two below has an entry in regionWiseNames.
        globalRegions = new String[]{"us-east-1", "us-east-2", "us-west-1", "us-west-2", "ca-central-1", "eu-west-1", "eu-west-2", "eu-west-3", "eu-central-1", "eu-north-1", "ap-south-1", "ap-northeast-1", "ap-northeast-2", "ap-southeast-1", "ap-southeast-2", "sa-east-1", "ap-east-1", "ap-northeast-3", "me-south-1", "af-south-1", "eu-south-1", "ap-southeast-3", "ap-south-2", "eu-central-2", "eu-south-2", "me-central-1", "ap-southeast-4", "il-central-1", "ap-southeast-5", "ap-southeast-7", "ca-west-1", "mx-central-1", "ap-east-2"};
        chinaRegions = new String[]{"cn-northwest-1", "cn-north-1"};
        awsGovCloudRegions = new String[]{"us-gov-east-1", "us-gov-west-1"};

        // Picks the defaults by position. China takes index 1 ("cn-north-1"), while GovCloud and
        // global take index 0 ("us-gov-east-1", "us-east-1"). Reordering an array silently changes
        // its default.
        defaultChinaRegion = chinaRegions[1];
        defaultGovCloudRegion = awsGovCloudRegions[0];
        defaultGlobalRegion = globalRegions[0];

        // This assignment happens before the field's declaration further down. That works only
        // because the declaration has no initializer. Adding one such as "= new HashMap<>()" would
        // run after this block and replace the filled map.
        regionWiseCodeAndNames = regionWiseNames();
    }

    public static HashMap<String,String> regionWiseCodeAndNames ;

    /**
     * Returns a new map from region code to display name for all three partitions. A code added to
     * any region array also needs an entry here, or HashMap.get returns null for it.
     */
    private static HashMap<String, String> regionWiseNames(){

        HashMap<String, String> codeNames = new HashMap<>();

        codeNames.put("us-east-1", "US East (N.Virginia)");
        codeNames.put("us-east-2","US East (Ohio)");
        codeNames.put("us-west-1","US West (N.California)");
        codeNames.put("us-west-2","US West (Oregon)");
        codeNames.put("ca-central-1","Canada (Central)");
        codeNames.put("eu-west-1","EU (Ireland)");
        codeNames.put("eu-west-2","EU (London)");
        codeNames.put("eu-west-3","EU (Paris)");
        codeNames.put("eu-central-1","EU (Frankfurt)");
        codeNames.put("eu-north-1","EU (Stockholm)");
        codeNames.put("ap-south-1","Asia Pacific (Mumbai)");
        codeNames.put("ap-northeast-1","Asia Pacific (Tokyo)");
        codeNames.put("ap-northeast-2","Asia Pacific (Seoul)");
        codeNames.put("ap-southeast-1","Asia Pacific (Singapore)");
        codeNames.put("ap-southeast-2","Asia Pacific (Sydney)");
        codeNames.put("ap-southeast-3","Asia Pacific (Jakarta)");
        codeNames.put("sa-east-1","South America (Sao Paulo)");
        codeNames.put("ap-east-1","Asia Pacific (Hong Kong)");
        codeNames.put("ap-east-2", "Asia Pacific (Taipei)");
        codeNames.put("ap-northeast-3","Asia Pacific (Osaka-Local)");
        codeNames.put("me-south-1","Middle East (Bahrain)");
        codeNames.put("af-south-1","Africa (Cape Town)");
        codeNames.put("eu-south-1","Europe (Milan)");
        codeNames.put("ap-south-2","Asia Pacific (Hyderabad)");
        codeNames.put("eu-central-2","Europe (Zurich)");
        codeNames.put("eu-south-2","Europe (Spain)");
        codeNames.put("me-central-1","Middle East (UAE)");
        codeNames.put("ap-southeast-4","Asia Pacific (Melbourne)");
        codeNames.put("il-central-1","Israel (Tel Aviv)");
        codeNames.put("ap-southeast-5", "Asia Pacific (Malaysia)");
        codeNames.put("ap-southeast-7", "Asia Pacific (Thailand)");
        codeNames.put("ca-west-1", "Canada (Calgary)");
        codeNames.put("mx-central-1", "Mexico (Central)");

        codeNames.put("cn-north-1","China (Beijing)");
        codeNames.put("cn-northwest-1","China (Ningxia)");

        codeNames.put("us-gov-east-1","AWS GovCloud (US-Gov-East)");
        codeNames.put("us-gov-west-1","AWS GovCloud (US-Gov-West)");

        return codeNames;
    }


    /**
     * Status strings compared against stream or resource states; STREAMACTIVE differs from the
     * ENABLED and DISABLED pair.
     */
    public static final String STREAMENABLED = "ENABLED";
    public static final String STREAMDISABLED = "DISABLED";
    public static final String STREAMACTIVE = "ACTIVE";
    public static final String SERVICEINSTANCEID = "INSTANCEID";

    //SNS
    public static final String SNSTOPICDATASTARTS = "<--table Topic wise metrics starts-->\n";
    /**
     * Header row for the topic table. Its eight columns are separated by "\t|" and end with a
     * newline, and it sits between SNSTOPICDATASTARTS and SNSTOPICDATAENDS. Each data row must
     * keep this column order.
     */
    public static final String SNSTOPICDATAHEADERS = "TopicARN\t|TopicName\t|TopicRegion\t|MsgPublishedPerTopic\t|NotificationsDeliveredPerTopic\t|NotificationsFailedPerTopic\t|PublishSizePerTopic\t|SubscriptionCount\n";
    public static final String SNSTOPICDATAENDS = "<--table Topic wise metrics ends-->\n";
    public static final String SNSREGIONDATASTARTS = "<--table Region wise metrics starts-->\n";
    /**
     * Seven columns per region row, in the same "\t|"-separated form as the topic table.
     */
    public static final String SNSREGIONDATAHEADERS = "Region\t|NumOfTopicsPerRegion\t|MsgPublishedPerRegion\t|NotificationsDeliveredPerRegion\t|NotificationsFailedPerRegion\t|PublishSizePerRegion\t|SMSMonthToDateUSDPerRegion\n";
    public static final String SNSREGIONDATAENDS = "<--table Region wise metrics ends-->\n";

    //DynamoDB
    public static final String DDBACCOUNTTABLESTARTS = "<--table DynamoDB Account Limits starts-->\n";
    /**
     * Unlike the other headers, the columns here are separated by a bare "|" with no tab. Code
     * that splits on CONFTABLECOLUMNDELIMITER will not split this row.
     */
    public static final String DDBACCOUNTTABLEHEADERS = "DdbRegion|DdbRegionName|RegionMaxReadCU|RegionMaxWriteCU|RegionProvisionedReadCU|RegionProvisionedWriteCU|TableReadMaximumLimit|TableWriteMaximumLimit\n";
    public static final String DDBACCOUNTTABLEENDS = "<--table DynamoDB Account Limits ends-->\n";

    //Billing
    public static final String AWSBILLINGDCCOMPONENT = "AWSBilling";
    public static final String MTDSERVICESTTABLESTARTS = "<--table Month-to-Date Spend by Service starts-->\n";
    /**
     * Two columns: service name and its month-to-date cost.
     */
    public static final String MTDSERVICESTTABLEHEADERS = "AWSService\t|MTDCostByService\n";
    public static final String MTDSERVICESTTABLEENDS = "<--table Month-to-Date Spend by Service ends-->\n";
    /**
     * Lowercase yyyy and dd are required. In the standard Java date formatters, uppercase YYYY
     * means week-based year and DD means day of year.
     */
    public static final String AWSBILLINGDATEFORMAT = "yyyy-MM-dd";

    //SQS MonitorType names
    public static final String FIFO = "FIFO";
    public static final String STANDARD = "Standard";

    //Lambda constants
    public static final String FUNCTIONNAME = "FUNCTION";
    /**
     * Takes two bind parameters in order: the parent resource id, then the child TYPE.
     */
    public static final String PARENTCHILDMOQUERY = "select RESOURCEID, RESOURCENAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and TYPE=?";
    /**
     * The %s must be filled with String.format before preparing. For example, "?,?" yields "TYPE
     * IN (?,?)", which then needs the parent id plus two type values bound.
     */
    public static final String PARENTCHILDMOQUERYFORMULTIPLESERVICES = "select RESOURCEID, RESOURCENAME, TYPE from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and TYPE IN (%s)";

    //ElasticBeanstalk
    public static final String ELASTICBEANSTALKEVENTS = "ElasticBeanstalkEvents";
    public static final String SEPARATORWITHTAB = "\t|";

    //S3
    public static final String NUMBEROFS3BUCKETSMETRIC = "NumOfS3Buckets";
    public static final String S3STORAGEDCC = "S3BucketTABLEDATA";
    public static final String S3REQUESTDCC = "S3BucketREQUESTDATA";
    public static final String S3TABLESTARTS = "<--table S3 Buckets starts-->\n";
    /**
     * Sixteen columns, from BucketName to FirstByteLatency. This header ends with "\t\n" rather
     * than just "\n" like the others.
     */
    public static final String S3TABLEHEADERS = "BucketName\t|Creation Time\t|Bucket Size\t|Bucket Location\t|Virtual Folders\t|Number of Objects\t|GetRequests\t|PutRequests\t|AllRequests\t|AllRequestsRate\t|4xxErrors\t|5xxErrors\t|BytesDownloaded\t|BytesUploaded\t|TotalRequestLatency\t|FirstByteLatency\t\n";
    public static final String S3TABLEENDS = "<--table S3 Buckets ends-->\n";

    public static final String RESOURCETYPE = "RESOURCETYPE";
    public static final String NUMBEROFECSCLUSTERS = "NumberOfECSClusters";
    public static final String CLUSTERNAME = "ClusterName";
    public static final String NUMBEROFEC2INSTANCES = "NumOfEc2Instances";
    public static final String ADVANCEDSETTINGS = "AdvancedSettings";
    public static final String STOPDISCOVERY = "StopDiscovery";
    public static final String DELETEDRESOURCEACTION = "DeletedResourceAction";
    public static final String NAMEFILTERREGEX = "NameFilterRegex";
    /**
     * Matches any name, so the default name filter keeps every resource.
     */
    public static final String DEFAULTREGEX = ".*";

    //monitorprops
    public static final String AWSREGIONPROP = "REGION";
    /**
     * REGION and SQSRegion are two distinct property keys.
     */
    public static final String REGIONPROP = "SQSRegion";
    public static final String AWSACCESSKEY = "accessKey";
    /**
     * The secret access key is stored under the property key "Password", not under a key named
     * after it.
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

    public static final String AWSGLOBAL = "AwsGlobal";
    public static final String AWSCHINA = "AwsChina";
    public static final String AWSGOVCLOUD = "AwsGovCloud";
    /**
     * Value meaning every region rather than a single region code.
     */
    public static final String ALLREGIONS = "All-Regions";

    // EKS
    public static final String EKSCLUSTERNAME = "EKSClusterName";

    /**
     * Takes two arguments: the first %s is the cluster name and the second is the proxy URL.
     */
    public static final String KUBE_SET_PROXY_CMD = "config set clusters.%s.proxy-url %s";
    /**
     * These command strings hold arguments only, with no executable name. All but the describe
     * command ask for JSON output with -o json.
     */
    public static final String KUBE_VERSION_CMD = "version -o json";
    public static final String KUBE_NAMESPACE_CMD = "get namespaces -o json";
    public static final String KUBE_COMPONENT_CMD = "get componentstatuses -o json --all-namespaces";
    public static final String KUBE_NODE_CMD = "get nodes -o json";
    public static final String KUBE_PODS_CMD = "get pods -o json --all-namespaces";
    public static final String KUBE_SERVICE_CMD = "get services -o json --all-namespaces";
    public static final String KUBE_DEPLOYMENT_CMD = "get deployments -o json --all-namespaces";
    public static final String KUBE_PV_CMD = "get persistentvolumes -o json --all-namespaces";
    public static final String KUBE_PVC_CMD = "get persistentvolumeclaims -o json --all-namespaces";
    /**
     * Has no -o json, so its output is plain text rather than JSON.
     */
    public static final String KUBE_NODE_DESCRIBE_CMD = "describe nodes";
    /**
     * Takes two arguments: the first %s is the region code and the second is the EKS cluster name.
     */
    public static final String KUBE_CONFIG_CMD = "eks --region %s update-kubeconfig --name %s";

    public static final String NUMBEROFEKSCLUSTERS = "NumberOfEKSClusters";
    public static final String TRIPLEHASH = "###";
    /**
     * %s is a component prefix. For example, "EC2" gives
     * "com.calvodex.appmanager.amazon.constants.EC2Constants".
     */
    public static final String FRAMEWORKCONSTANTSFILE = "com.calvodex.appmanager.amazon.constants.%sConstants";

    // EC2 DescribeRegions request
    public static final String DESCRIBE_REGIONS_ACTION = "DescribeRegions";
    public static final String DESCRIBE_REGIONS_VERSION = "2016-11-15";
    public static final String DESCRIBE_REGIONS_URI = "/";
    public static final String EC2_SERVICE_NAME = "ec2";
}
