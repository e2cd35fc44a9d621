/*
 * Configures how RDS instances are discovered and read through the DescribeDBInstances query API:
 * a regional "rds" service, POST to "/", with a fixed Action and Version. Each configuration
 * metric pairs an XPath into the response with a second string naming a transform, and an empty
 * string means no transform. List responses are split on DBInstance nodes and paged by the Marker
 * token. biFunction drops Neptune and DocumentDB engines. A DescribeDBClusters scalar API is
 * attached for cluster details and is skipped unless the instance's DBEngineName contains
 * "aurora".
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class RDSInstanceConstants extends AmazonAPIConstants {

    public RDSInstanceConstants() {
        // The cluster scalar API built in getDBClusters uses the same "rds" service name.
        serviceName = "rds";

        useGlobalRegion = false;

        getAPIURI = "/";

        listAPIURI = "/";

        // getAPIRequestObjectForGetAPI reads only index 0 of the values it is given, using it as
        // the instance id filter.
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "INSTANCEID"};
        listAPIParsingType = AmazonCustomTypes.CHILD_XML_NODE;
        xmlNodeName = "DBInstance";
        // The up-status list is read from the global config key when this object is built, with
        // "available" as the default. A later config change therefore reaches only instances
        // constructed afterwards.
        stateMetricValues = new String[]{"DBInstanceState", DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.rds.up.status.list", "available")};

        //Configuration Metrics
        configurationMetrics.put("Region", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBInstanceArn", "getRegionFromProps"});
        // Region and RegionFullName both read the instance ARN and differ only in their transform.
        configurationMetrics.put("RegionFullName", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBInstanceArn", "getRegionNameForRegion"});
        // Engine is read here and again for DBEngineName, each time with a different transform.
        configurationMetrics.put("RdsDBEngine", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/Engine", "getRDSAuroraDBEngine"});
        configurationMetrics.put("DBInstanceId", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBInstanceIdentifier", ""});
        configurationMetrics.put("DBInstanceType", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBInstanceClass", ""});
        // InstanceCreateTime is converted from a Zulu timestamp by the named transform;
        // LatestRestorableTime below uses the same one.
        configurationMetrics.put("DBInstanceCreatedTime", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/InstanceCreateTime", "convertZuluToLocalDate"});
        configurationMetrics.put("DBInstanceState", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBInstanceStatus", ""});
        configurationMetrics.put("AvailbilityZone", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/AvailabilityZone", ""});
        configurationMetrics.put("DBEngineName", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/Engine", "getRDSDBEngine"});
        configurationMetrics.put("MasterUserName", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/MasterUsername", ""});
        configurationMetrics.put("DBName", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBName", ""});
        configurationMetrics.put("EndpointAddress", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/Endpoint/Address", ""});
        configurationMetrics.put("EndpointPort", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/Endpoint/Port", ""});
        configurationMetrics.put("AllocatedStorage", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/AllocatedStorage", ""});
        configurationMetrics.put("Multi(A-Z)Deployment", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/MultiAZ", ""});
        configurationMetrics.put("PreferredBackupWindow", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/PreferredBackupWindow", ""});
        configurationMetrics.put("LatestRestorableTime", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/LatestRestorableTime", "convertZuluToLocalDate"});
        configurationMetrics.put("BackupRetentionPeriod", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/BackupRetentionPeriod", ""});
        configurationMetrics.put("PreferredMaintenanceWindow", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/PreferredMaintenanceWindow", ""});
        configurationMetrics.put("EngineVersion", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/EngineVersion", ""});
        configurationMetrics.put("LicenseModel", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/LicenseModel", ""});
        configurationMetrics.put("PubliclyAccessible", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/PubliclyAccessible", ""});
        configurationMetrics.put("StorageEncrypted", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/StorageEncrypted", ""});
        configurationMetrics.put("DBInstanceArn", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBInstanceArn", ""});
        configurationMetrics.put("StorageType", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/StorageType", ""});
        configurationMetrics.put("ClusterName", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBClusterIdentifier", ""});

        // Replication Configuration Metrics

        configurationMetrics.put("IsReplication", new String[]{"boolean(//ReadReplicaSourceDBInstanceIdentifier)", ""});
        // This entry and the next two all read the replica source identifier and derive ARN,
        // region and id by different transforms.
        configurationMetrics.put("ReplicationSourceARN", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/ReadReplicaSourceDBInstanceIdentifier", "getRDSReplicationSourceARN"});
        configurationMetrics.put("ReplicationSourceRegion", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/ReadReplicaSourceDBInstanceIdentifier", "getRDSReplicationSourceRegion"});
        configurationMetrics.put("ReplicationSource", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/ReadReplicaSourceDBInstanceIdentifier", "getRDSReplicationSourceId"});
        // [1] keeps only the first DBInstanceStatusInfo entry, so later status entries are not
        // shown. The same applies to the status below.
        configurationMetrics.put("ReplicationStatusType", new String[]{"(//DBInstanceStatusInfo/StatusType)[1]", ""});
        configurationMetrics.put("ReplicationStatus", new String[]{"(//DBInstanceStatusInfo/Status)[1]", ""});

        // Resource and display names both take the instance identifier. The REGION argument is
        // typed REGION rather than XML_PATH.
        monitorCONFHeaders.put("Resource Name", new Object[]{"DBInstanceIdentifier", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"DBInstanceIdentifier", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-INSTANCEID", new Object[]{"DBInstanceIdentifier", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        queryParameters.put("Action", "DescribeDBInstances");
        // The same API version string is used for DescribeDBClusters.
        queryParameters.put("Version", "2014-10-31");

        // Returns "RDS" to keep an instance or null to drop it. The check is exact and
        // case-sensitive: Engine "docdb" gives null, while "aurora-mysql" or a blank Engine gives
        // "RDS".
        biFunction = (response, props) -> {
            //Neptune and docdb instances are not treated as RDS.
            String engine = AWSUtil.getValueForXMLPath(response, "Engine");

            if (StringUtils.isNotBlank(engine) && (engine.equals("neptune") || engine.equals("docdb"))) {
                return null;
            }
            return "RDS";
        };

        // The XPath of the Marker token in a DescribeDBInstances response, used for pagination.
        paginationDetails.put("Marker", "/DescribeDBInstancesResponse/DescribeDBInstancesResult/Marker");
        // Attached for every instance. The skip predicate set in getDBClusters decides per
        // instance whether the call is made.
        additionalScalarAPIs.add(getDBClusters());
        monitorUtilClassName = "com.calvodex.appmanager.amazon.util.RDSInstanceUtil";
    }

    @Override
    public APIRequests getAPIRequestObjectForListAPI() {
        // The list request carries only Action and Version with no filter, so it covers every
        // instance in the region.
        return new APIRequests(getServiceName(), "POST", getListApiUri(), null, queryParameters, getListApiUri());
    }

    @Override
    public APIRequests getAPIRequestObjectForGetAPI(Object[] getAPIParamsValue) {
        // This local variable shadows the queryParameters field; the filters go into whatever map
        // getQueryParameters returns.
        SortedMap<String, String> queryParameters = getQueryParameters();
        queryParameters.put("Filters.Filter.1.Name", "db-instance-id");
        // For example, a first value of "mydb" adds Filters.Filter.1.Values.Value.1=mydb,
        // alongside Filters.Filter.1.Name=db-instance-id.
        queryParameters.put("Filters.Filter.1.Values.Value.1", getAPIParamsValue[0].toString());
        return new APIRequests(getServiceName(), "POST", getGetApiUri(), null, queryParameters, getGetApiUri());
    }

    public AmazonScalarAPIConstants getDBClusters() {
        // A TreeMap keeps parameters in key order, matching the SortedMap type used for the other
        // query maps here.
        SortedMap<String, String> queryParameters = new TreeMap<>();
        queryParameters.put("Action", "DescribeDBClusters");
        queryParameters.put("Version", "2014-10-31");
        // The braces hold the key of the ClusterName configuration metric, which is read from
        // DBClusterIdentifier above.
        queryParameters.put("DBClusterIdentifier", "{ClusterName}");

        Map<String, String[]> metricsConfig = new HashMap<>();
        metricsConfig.put("ClusterARN", new String[]{"//DBClusterArn", ""});
        metricsConfig.put("ClusterEndpoint", new String[]{"//Endpoint", ""});
        metricsConfig.put("ClusterReaderEndpoint", new String[]{"//ReaderEndpoint", ""});
        metricsConfig.put("ClusterCreatedTime", new String[]{"//ClusterCreateTime", "convertZuluToLocalDate"});
        // This and ClusterRole share one XPath that is true when any DBClusterMember in the
        // response has IsClusterWriter "true", not only the member for this instance. The two
        // differ only in their transform.
        metricsConfig.put("ClusterIsWriter", new String[]{"boolean(//DBClusterMember/IsClusterWriter[text()='true'])", "getDBClusterIsWriter"});//No I18N
        metricsConfig.put("ClusterRole", new String[]{"boolean(//DBClusterMember/IsClusterWriter[text()='true'])", "getDBClusterRole"});//No I18N
        // last() takes the parameter group status of the final cluster member listed.
        metricsConfig.put("ClusterGroupStatus", new String[]{"(//DBClusterMember/DBClusterParameterGroupStatus)[last()]", ""});//No I18N

        AmazonScalarAPIConstants dbClusters = new AmazonScalarAPIConstants();
        dbClusters.setServiceName("rds");
        dbClusters.setUseGlobalRegion(false);
        dbClusters.setApiURI("/");
        dbClusters.setQueryParameters(queryParameters);
        dbClusters.setXmlNodeName("DBCluster");
        dbClusters.setMetricsConfig(metricsConfig);
        // objects[1] is cast to the map of configuration metrics collected for the instance. The
        // call is skipped when DBEngineName is blank or lacks "aurora": "mysql" is skipped,
        // "aurora-postgresql" is called.
        dbClusters.setSkipAPIPredicate((Object[] objects) -> {
            Map<String, String> configMetricsMap = (Map) objects[1];
            return StringUtils.isBlank(configMetricsMap.get("DBEngineName")) || !configMetricsMap.get("DBEngineName").contains("aurora");
        });
        // The group name is an existing resource key.
        dbClusters.setUiGroupName("am.webclient.weblogic.cluster.config.text");
        return dbClusters;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        // Every account type, including null, is accepted.
        return true;
    }

    @Override
    public String getDefaultRegion(Properties props) {
        // Null: this service has no default region.
        return null;
    }
}
