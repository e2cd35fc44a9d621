/*
 * Resolves a display name for a monitored resource id for reports: a host name, cloud account key,
 * tenant or URL, or else the resource's own name. The constructor preloads a map of id to host
 * name from several tables in one UNION query, and each lookup checks that map first. The three
 * getResourceName overloads chain from fewest to most arguments: the first looks up the monitor
 * type, the second looks up the resource group, and all real work ends in the three-argument form.
 * That form builds a per-type query against the monitor's AM_ARGS table, may add every child of a
 * cloud account to the shared map, and falls back to RESOURCENAME from AM_ManagedObject when
 * nothing better is found.
 */
package com.adventnet.appmanager.reporting.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The map belongs to each instance, and cloud child lookups add entries to it, so later calls on
 * the same instance can be answered from memory without another query.
 */
public class ResourceFetcher {
	
	/**
	 * Key is RESOURCEID and value is the name to show; it is filled by the constructor and by the
	 * cloud child branch of the three-argument lookup.
	 */
	private Map<Long,String> resourceIdvsHostnameMap=new HashMap<>();
	
	public ResourceFetcher() {
		// UNION needs matching column types across its branches, so outside MySQL CONFVALUE is
		// cast to varchar to line up with the other HOSTNAME columns.
		String tempColumn = "CAST (CONFVALUE AS varchar)";
		ResultSet set=null;
		if(DBQueryUtil.isMysql()){
			tempColumn = "CONFVALUE";
		}
		// Four sources are merged: InetService target names matched on resource name, the latest
		// configuration value for one attribute id, SAP config hosts, and script host names joined
		// through the WMI extension table. Each branch yields the same two columns, RESOURCEID and
		// HOSTNAME.
		String hostNameQuery="SELECT mo.RESOURCEID,ins.TARGETNAME as HOSTNAME FROM AM_ManagedObject mo,InetService ins WHERE ins.NAME = mo.RESOURCENAME " +
					"UNION SELECT RESOURCEID,"+tempColumn+" AS HOSTNAME FROM AM_CONFIGURATION_INFO WHERE ATTRIBUTEID = 7616 AND LATEST = 1 " +
					"UNION SELECT RESOURCEID,HOST AS HOSTNAME FROM AM_SAP_Config " +
					"UNION SELECT camext.RESOURCEID,shd.HOSTNAME FROM AM_CAM_WMI_EXT_INFO camext,AM_SCRIPTHOSTDETAILS shd " +
					"WHERE shd.ID = camext.HOSTID";
		// Any failure is printed and swallowed, so the object is still built with whatever rows
		// were read before the error, possibly none. Lookups for the missing ids then take the
		// per-resource query path.
		try{
			set = AMConnectionPool.executeQueryStmt(hostNameQuery);
			while(set.next()){
				String hostName = set.getString("HOSTNAME");
				long resid = set.getLong("RESOURCEID");
				// The last row read for a RESOURCEID wins, and UNION gives no row order, so which
				// host name is kept for such an id is not fixed. A null HOSTNAME is not stored,
				// so lookups for it fall back to the per-resource queries.
				if(hostName != null){
					this.resourceIdvsHostnameMap.put(resid, hostName);
				}
			}
		}catch (Exception e){
        	e.printStackTrace();
        }finally{
        	AMConnectionPool.closeResultSet(set);
        }
	}
	
	public String getResourceName(long resId){
		// A preloaded host name is returned as is; other ids go through the per-resource queries.
		if(resourceIdvsHostnameMap.containsKey(resId)){
			return resourceIdvsHostnameMap.get(resId);
		}
		// The monitor type comes from the database. The id is narrowed to int for that call, so it
		// is expected to fit in int range.
		return getResourceName(resId,DBUtil.getMonitorTypeforResourceID(new Long(resId).intValue()));
	}
	
	/**
	 * Method to fetch the resource name based on its resource id and resource type
	 * @param resId
	 * @param resourceType
	 * @return String resource name
	 */
	public String getResourceName(long resId, String resourceType){
		if(resourceIdvsHostnameMap.containsKey(resId)){
			return resourceIdvsHostnameMap.get(resId);
		}
		// The map is checked first, so preloaded ids skip the resource group lookup as well as the
		// queries.
		return getResourceName(resId,resourceType,Constants.getResgroupForResourceid(String.valueOf(resId)));
	}
	
	/**
	 * Method to fetch the resource name based on its resource id and resource type and resource group
	 * @param resId
	 * @param resourceType
	 * @param resourceGroup
	 * @return String resource name
	 */
	public String getResourceName(long resId, String resourceType, String resourceGroup){
		// An empty or null value at the end triggers the RESOURCENAME fallback, so branches that
		// find nothing leave this empty.
		String toReturn="";
		String tempQuery=null;
		ResultSet set=null;
		ConfMonitorConfiguration cmc = ConfMonitorConfiguration.getInstance();
		if(resourceIdvsHostnameMap.containsKey(resId)){
			return resourceIdvsHostnameMap.get(resId);
		}
		// Only configurable monitor types take the per-type query path. For any other type
		// toReturn stays empty and control goes straight to the RESOURCENAME fallback.
		if(cmc.isConfMonitor(resourceType)){
			// sc is placed on both sides of each column name written out below. It comes from the
			// database layer, so the quoting fits the database in use.
			String sc = DBQueryUtil.getSpecialCharToAppend();
			long typeId=Long.valueOf(Constants.getTypeId(resourceType));
			String column=ConfMonitorUtil.getHostColumnIsAvailable(resourceType);
			// Default query: the column named by getHostColumnIsAvailable in the type's own table;
			// for example, type id 12 gives AM_ARGS_12. The branches below replace this query for
			// specific types.
			tempQuery="SELECT "+column+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
			
			// Both CLD and "-" take the cloud branches. "-" is not CLD, so it also enters the
			// block below, which can replace the query chosen here, for example for Hadoop.
			if ("CLD".equals(resourceGroup) || "-".equals(resourceGroup)) {
				if ("Amazon".equals(resourceType)) {
					tempQuery = "SELECT "+sc+"accessKey"+sc+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
				} else if ("MicrosoftAzure".equals(resourceType)) {
					tempQuery = "SELECT "+sc+"SubscriptionID"+sc+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
				} else if ("SkypeForBusinessOnline".equals(resourceType) || "SharepointOnline".equals(resourceType) || "ExchangeOnline".equals(resourceType)) {
					tempQuery = "SELECT "+sc+"TenantName"+sc+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
				} else if ("OpenStack".equals(resourceType)) {
					tempQuery = "SELECT "+sc+"tenantName"+sc+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
				} else if ("Office365".equals(resourceType)) {
					tempQuery = "SELECT "+sc+"Office365TenantName"+sc+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
				} else if ("GoogleCloudPlatform".equals(resourceType)) {
					tempQuery = "SELECT "+sc+"ProjectID"+sc+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
				} else if ("OracleCloud".equals(resourceType)) {
					tempQuery = "SELECT "+sc+"TenancyOCID"+sc+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
				} else if (Constants.AMAZON_CHILDMONITORTYPES.contains(resourceType) || Constants.AZURE_CHILDMONITORTYPES.contains(resourceType) || Constants.OCI_CHILDMONITORTYPES.contains(resourceType) || Constants.GCP_CHILDMONITORTYPES.contains(resourceType) ) {
					ResultSet rs = null;
					String tempTypeId = "";
					String tempMonitorQuery = "";
					if (Constants.AMAZON_CHILDMONITORTYPES.contains(resourceType)) {
						tempTypeId = Constants.getTypeId("Amazon");
						tempMonitorQuery = "SELECT pcm.CHILDID,(SELECT "+sc+"accessKey"+sc+" FROM AM_ARGS_"+tempTypeId+" WHERE RESOURCEID = pcm.PARENTID) "
								+ "FROM AM_ARGS_"+tempTypeId+" args,AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo WHERE pcm.PARENTID = args.RESOURCEID AND pcm.CHILDID = mo.RESOURCEID AND mo.TYPE IN ('AmazonElasticBlockStore','AmazonEC2AutoScaling','AmazonKinesisDataStreams','AmazonDataFirehose','AWSHealthEvents','AWSTrustedAdvisor','AmazonBedrockAgents','AmazonLightsailDatabase','AmazonLightsailLoadBalancer','AWSGlueCrawler','AWSGlueJob','AmazonFSxFileSystem','AmazonBedrock','AmazonLightsailInstance','AmazonNeptuneCluster','AmazonNeptuneInstance','AmazonRDSProxy','AWSDRSSourceServer','AWSDRSRecoveryInstance','AWSBackup','AWSBackupVault','AWSElasticDisasterRecovery','AWSCertificateManager','AWSSystemsManager','AmazonDocumentDBCluster','AmazonDocumentDBGlobalClusters','AmazonDocumentDBInstance','AmazonVPC','AmazonMSKCluster','AmazonRedshift','AmazonSimpleEmailService','AmazonVPCLattice','AmazonRoute53Resolver','AWSNetworkFirewall','AWSElasticIP','AmazonDirectConnectVirtualInterface','AWSStepFunction','AmazonClientVPN','AWSSiteToSiteVPN','AmazonTransitGateway','AWSPrivateLinkEndpointService','AWSPrivateLinkEndpoint','AmazonRabbitMQ','AmazonActiveMQ','AmazonDMSReplicationTask','AmazonDMSReplicationInstance','AmazonSecretsManager','AmazonStorageGatewayFileShares','AmazonStorageGatewayVolumes','AmazonStorageGateway','AmazonCloudHSM','AmazonKeyManagementService','AmazonWebApplicationFirewall','AmazonAPIGatewayHTTPAPI','AmazonAPIGatewayRESTAPI','AmazonAPIGatewayWebSocketAPI','AmazonDirectConnect','AmazonElasticContainerRegistry','AmazonFileTransferFamily','AmazonFSxFileCache','AmazonGatewayLoadBalancer','AmazonRoute53HealthChecks','AmazonVpcNatGateway','AmazonElasticFileSystem','AmazonWorkspaces','AmazonElastiCacheRedis','EC2Instance','RDSInstance','DynamoDB','ApplicationLoadBalancer','NetworkLoadBalancer','SimpleQueueService','Lambda','ElasticBeanstalk','ElasticContainerService','ElasticKubernetesService','AmazonCloudFront') ";
					} else if (Constants.AZURE_CHILDMONITORTYPES.contains(resourceType)) {
						tempTypeId = Constants.getTypeId("MicrosoftAzure");
						tempMonitorQuery = "SELECT pcm.CHILDID,(SELECT "+sc+"SubscriptionID"+sc+" FROM AM_ARGS_"+tempTypeId+" WHERE RESOURCEID = pcm.PARENTID) "
								+ "FROM AM_ARGS_"+tempTypeId+" args,AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo WHERE pcm.PARENTID = args.RESOURCEID AND pcm.CHILDID = mo.RESOURCEID AND mo.TYPE IN ('AzureVirtualMachine','AzureStorageAccount','AzureSQLDatabase','AzureARMServiceBus', 'AzureKubernetesService', 'AzureSQLManagedInstance', 'AzureLoadBalancer', 'AzurePostgreSQLServer', 'AzureAppService', 'AzurePremiumStorageAccount', 'AzureFunctions', 'AzureVirtualNetwork', 'AzureVMScaleSets', 'AzureSynapseAnalytics', 'AzureMariaDBServer', 'AzureMySQLServer', 'AzureRedisCache', 'AzureCosmosDB', 'AzureNetworkInterface', 'AzureExpressRouteCircuit', 'AzurePublicIPAddress', 'AzureVNetGateway', 'AzureApplicationGateway', 'AzureDNSZone', 'AzurePrivateDNSZone', 'AzureFirewall', 'AzureTrafficManagerProfile', 'AzureConnection', 'AzureNetworkWatcherConnection', 'AzureFrontDoorAndCDNProfile', 'AzureAppPlan', 'AzureContainerInstance', 'AzureContainerRegistry', 'AzureSQLElasticPool', 'AzureLogicAppStandard', 'AzureLogicAppConsumption', 'AzureEventHubNamespace', 'AzureEventHubCluster', 'AzureStorageSyncService', 'AzureKeyVaults', 'AzureKeyVaultManagedHSM', 'AzureRelay', 'AzurePrivateEndpoint', 'AzurePrivateLinkService', 'AzureBastion', 'AzureBackupVault', 'AzureRecoveryServiceVault', 'AzureContainerApp', 'AzureDataFactory', 'AzureAutoscaleSetting', 'AzureSignalR', 'AzureEventGridTopic', 'AzureEventGridSystemTopic', 'AzureBatchAccount', 'AzureAPIManagementService', 'AzureAppConfiguration', 'AzureAppServiceSlot', 'AzureWebPubSubService', 'AzureAutomationAccount') ";
					} else if (Constants.OCI_CHILDMONITORTYPES.contains(resourceType)) {
						tempTypeId = Constants.getTypeId("OracleCloud");
						tempMonitorQuery = "SELECT pcm.CHILDID,(SELECT "+sc+"TenancyOCID"+sc+" FROM AM_ARGS_"+tempTypeId+" WHERE RESOURCEID = pcm.PARENTID) "
								+ "FROM AM_ARGS_"+tempTypeId+" args,AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo WHERE pcm.PARENTID = args.RESOURCEID AND pcm.CHILDID = mo.RESOURCEID AND mo.TYPE IN ('OracleCloudInstance','OracleCloudStorage','OracleCloudAutonomousDatabase','OracleCloudLoadBalancer','OracleCloudApplication','OracleCloudFunction','OracleCloudNATGateway') ";
					} else if (Constants.GCP_CHILDMONITORTYPES.contains(resourceType)) {
						tempTypeId = Constants.getTypeId("GoogleCloudPlatform");
						tempMonitorQuery = "SELECT pcm.CHILDID,(SELECT "+sc+"ProjectID"+sc+" FROM AM_ARGS_"+tempTypeId+" WHERE RESOURCEID = pcm.PARENTID) "
								+ "FROM AM_ARGS_"+tempTypeId+" args,AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo WHERE pcm.PARENTID = args.RESOURCEID AND pcm.CHILDID = mo.RESOURCEID AND mo.TYPE IN ('GoogleCloudStorage','GoogleCloudFilestore','GoogleKubernetesEngine','ComputeEngine') ";
					}
					
					try {
						rs = AMConnectionPool.executeQueryStmt(tempMonitorQuery);
						while(rs.next()) {
							// Column 1 is the child id. Column 2 is the parent's key, account id,
							// tenancy or project, taken from the correlated subquery.
							long resourceid = rs.getLong(1);
							String subscriptionID = rs.getString(2);
							this.resourceIdvsHostnameMap.put(resourceid, subscriptionID);
						}
						// If this id was among the children, its parent's value is returned.
						// Otherwise, or after an exception, control goes on to run the default
						// column query built earlier.
						if(this.resourceIdvsHostnameMap.containsKey(resId)){
							return this.resourceIdvsHostnameMap.get(resId);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						AMConnectionPool.closeResultSet(rs);
					}
				}
			}
			
			// This block runs for every group other than CLD, including "-" and null. It picks a
			// type-specific column for monitors whose default column does not give the wanted
			// name.
			if (!"CLD".equals(resourceGroup)) {
				if("Hadoop".equals(resourceType)){
					tempQuery = "SELECT "+sc+"NameNodeHost"+sc+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
				} else if("RESTAPIMonitor".equals(resourceType)){
					tempQuery = "SELECT "+sc+"API"+sc+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
				} else if ("ElasticSearchCluster".equals(resourceType) || "ElasticSearchNode".equals(resourceType) || "ApacheSparkWorker".equals(resourceType) || "Hyper-V-Server".equals(resourceType)) {
					tempQuery = "SELECT "+sc+"HostName"+sc+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
				} else if ("WebsiteDefacementMonitor".equals(resourceType)){
					tempQuery = "SELECT "+sc+"DomainURL"+sc+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
				} else if("WebpageDefacementMonitor".equals(resourceType)){
					tempQuery = "SELECT "+sc+"linkURL"+sc+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
				} else if("RBM".equals(resourceType)) {
					// RBM monitors return an empty name at once and skip the RESOURCENAME fallback
					// as well.
					return "";
				} else {
					toReturn = ConfMonitorUtil.getHostName(resourceType,String.valueOf(resId),false);
				}
			}

			try{
				set=AMConnectionPool.executeQueryStmt(tempQuery);
				// Only the first row is read. A missing row or any error sets an empty string,
				// which sends control to the RESOURCENAME fallback.
				if(set.next()){
					toReturn=set.getString(1);
				} else {
					toReturn = "";
				}
			}catch (Exception e) {
				toReturn = "";
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(set);
			}
		}
		// This runs for null or empty results and for types that are not configurable monitors. If
		// the managed object row is missing or the query fails, the method returns what toReturn
		// already held, null or an empty string.
		if(toReturn==null || "".equals(toReturn))
		{
			try{
				set=AMConnectionPool.executeQueryStmt("SELECT RESOURCENAME FROM AM_ManagedObject WHERE RESOURCEID = "+resId);
				if(set.next()){
					toReturn=set.getString("RESOURCENAME");
				}
			}catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(set);
			}
			return toReturn;
		}
		return toReturn;
	}
}
