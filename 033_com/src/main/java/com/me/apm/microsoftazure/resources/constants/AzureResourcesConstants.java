/*
 * Holds shared constant data for the Azure monitors: ARM request paths with positional {n} or
 * named ##token## placeholders, api-version strings, argument and key names, pipe-separated table
 * markers and headers, SQL Server diagnostic queries, CLI argument templates, and lookup tables of
 * service types, resource types and regions. Static blocks run once, in textual order, when the
 * class first loads. FormatUtil and EnterpriseUtil are also called at that point, so a failure in
 * either fails class initialization. AZURE_SUPPORTEDSERVICES is the 8
 * AZURE_EXISTING_CHILD_MONITORS plus the 22 AZURE_AUTOMATED_MONITOR_TYPES, which are exactly the
 * keys of SERVICEANDNAMESPACEMAPPING, so a new service type must go into all three.
 * discoveryAttributes is derived from the supported list.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * All members are static except windowsMetricsMap and linuxMetricsMap. Those two need an instance,
 * which the implicit public no-argument constructor provides.
 */
public class AzureResourcesConstants {

	/**
	 * Maps an IPv4 prefix length from 24 to 31 to 2^(32 - prefix) - 1, one less than the number of
	 * addresses in such a block. For example, prefix 28 leaves 4 host bits, giving 2^4 - 1 = 15.
	 * It is a plain HashMap, so iteration order is unspecified, and any prefix outside 24..31 has
	 * no entry.
	 */
	public static final Map<Integer, Integer> LOADBALCNER_FRONTEND_IP_PREFIX_RANGE = new HashMap<Integer, Integer>();

	static {
		// Prefix 24 leaves 8 host bits: 2^8 - 1 = 255. Each following line halves the block, so
		// each value is half the previous one rounded down.
		LOADBALCNER_FRONTEND_IP_PREFIX_RANGE.put(24, 255);
		LOADBALCNER_FRONTEND_IP_PREFIX_RANGE.put(25, 127);
		LOADBALCNER_FRONTEND_IP_PREFIX_RANGE.put(26, 63);
		LOADBALCNER_FRONTEND_IP_PREFIX_RANGE.put(27, 31);
		LOADBALCNER_FRONTEND_IP_PREFIX_RANGE.put(28, 15);
		LOADBALCNER_FRONTEND_IP_PREFIX_RANGE.put(29, 7);
		LOADBALCNER_FRONTEND_IP_PREFIX_RANGE.put(30, 3);
		// Prefix 31 leaves one host bit, so 2^1 - 1 = 1. There is no entry for 32, which would
		// give 0, nor for any prefix below 24.
		LOADBALCNER_FRONTEND_IP_PREFIX_RANGE.put(31, 1);
	}

	/** Scale set VMs discovered at or above this count raise the autoscaling warning (0: off). */
	public static final Integer AZURE_AUTOSCALING_VM_THRESHOLD = Integer.valueOf(50);
	/** Unmanaged cloud monitors above these counts warn, and above the maximum stop discovery. */
	public static final int AZURE_UNMANAGED_MIN_THRESHOLD = 500;
	public static final int AZURE_UNMANAGED_MAX_THRESHOLD = 1000;
	/** Deleted resources above this count in one poll are reported. */
	public static final int AZURE_DELETED_RESOURCE_THRESHOLD = 50;
	/** The resource types of the services that are not framework types, for the creation alert. */
	public static final Map<String, String> NONFWNAMESPACEMAPPINGFORAUTOSCALEALERT = new java.util.LinkedHashMap<String, String>();
	static {
		// The map is a LinkedHashMap, so iteration follows this listing order. The keys are the
		// child type names of AZURE_EXISTING_CHILD_MONITORS except PremiumStorageAccount, and each
		// value is the ARM resource type string for that child type.
		NONFWNAMESPACEMAPPINGFORAUTOSCALEALERT.put("VirtualMachines", "Microsoft.Compute/virtualMachines");
		NONFWNAMESPACEMAPPINGFORAUTOSCALEALERT.put("StorageAccounts", "Microsoft.Storage/storageAccounts");
		NONFWNAMESPACEMAPPINGFORAUTOSCALEALERT.put("SQLDatabases", "Microsoft.Sql/servers/databases");
		NONFWNAMESPACEMAPPINGFORAUTOSCALEALERT.put("ServiceBus", "Microsoft.ServiceBus/namespaces");
		NONFWNAMESPACEMAPPINGFORAUTOSCALEALERT.put("KubernetesServices", "Microsoft.ContainerService/managedClusters");
		NONFWNAMESPACEMAPPINGFORAUTOSCALEALERT.put("SQLManagedInstance", "Microsoft.Sql/managedInstances");
		// The LoadBalancer key matches AZURE_CHILDTYPE_LOADBALANCER exactly, so lookups by that
		// constant find this entry.
		NONFWNAMESPACEMAPPINGFORAUTOSCALEALERT.put("LoadBalancer", "Microsoft.Network/loadBalancers");
	}

	/** The regions whose quotas are read, per Azure cloud (the first region of each geography). */
	public static final List<String> QUOTANAMESPACE_PRIMARYREGIONS_AZUREGLOBAL = java.util.Arrays.asList("eastus", "westeurope", "southeastasia", "australiaeast", "brazilsouth", "centralindia", "japaneast", "uksouth", "canadacentral", "southafricanorth");
	/**
	 * These are fixed-size lists from Arrays.asList: set works, but add or remove throws
	 * UnsupportedOperationException. Each government region code here is also a key of
	 * REGIONCODEANDNAME, as is each code in the global list above.
	 */
	public static final List<String> QUOTANAMESPACE_PRIMARYREGIONS_AZUREGOVCLOUD = java.util.Arrays.asList("usgovvirginia", "usgovarizona", "usgovtexas");
	/**
	 * Neither China code is a key of REGIONCODEANDNAME, so looking one up there with Gson's
	 * JsonObject.get returns null rather than a display name.
	 */
	public static final List<String> QUOTANAMESPACE_PRIMARYREGIONS_AZURECHINA = java.util.Arrays.asList("chinaeast2", "chinanorth2");

	/**
	 * Key strings for arguments and stored settings. Their case differs from entry to entry
	 * (resourceid, SubscriptionID, and subscriptionId in COLUMN_SUBSCRIPTIONID), so each must be
	 * matched exactly as spelled.
	 */
	public static final String RESOURCEID = "resourceid";
	public static final String SUBSCRIPTIONID = "SubscriptionID";
	public static final String CLIENTID = "ClientID";
	public static final String TENANTID = "TenantID";
	public static final String APPKEY = "AppKey";
	public static final String TIMEOUT = "Timeout";

	public static final String VMRESOURCEID = "VMResourceID";
	public static final String VMNAME = "VMName";
	public static final String ENABLEGUESTOS = "EnableGuestOS";
	public static final String IP = "IP";

	/**
	 * The constant name and its value differ: the value is AzureOrgUserName, and comparisons see
	 * only the value.
	 */
	public static final String ORGUSEREMAIL = "AzureOrgUserName";
	public static final String ORGPASS = "AzureOrgPassword";
	public static final String RESOURCEGRPNAME = "ResourceGroupName";
	public static final String AZURESERVICES = "AzureServices";

	public static final String STORAGEACCNAME = "StorageAccName";
	public static final String STORAGEACCKEY = "StorageAccKey";
	public static final String STORAGE_RESOURCEID = "StorageResourceID";
	/**
	 * Holds a time-zone ID, not a key name. GMT is accepted by java.util.TimeZone.getTimeZone,
	 * which also falls back to GMT for IDs it does not recognise.
	 */
	public static final String TIMEZONE = "GMT";
	public static final String DISCOVERYMODE = "DiscoveryMode";
	public static final String AZURE_ORGMODE_APPKEY = "<AZURE_ORGMODE_APPKEY>";
	/**
	 * A bare file name with no directory part, so it resolves against whatever directory it is
	 * later combined with, or the working directory.
	 */
	public static final String AZURE_ORGMODE_PSSCRIPT = "DiscoverAzure.ps1";
	public static final String COLUMN_SUBSCRIPTIONID = "subscriptionId";
	public static final String ERROR_RESPONSE = "errorResponse";
	public static final String GET_API_ERROR_RESPONSE = "toCheckResponseIfError";
	public static final String REQUESTHEADERS = "RequestHeaders";

	public static final String PROVIDERID = "providerId";
	public static final String OAUTHMODE = "isOAuthMode";
	public static final String USEPUBLICIP = "UsePublicIP";

	/**
	 * Azure Provisioning States
	 */
	public static final String NEXTLINK = "nextLink";
	/**
	 * Running, Succeeded and Ready keep Azure's own capitalisation, so a case-sensitive equals
	 * matches only that exact spelling. NEXTLINK above is the field name ARM list responses use
	 * for the address of the next page of results.
	 */
	public static final String RUNNING = "Running";
	public static final String SUCCEEDED = "Succeeded";
	public static final String READY = "Ready";

	public static final String AZUREVIRTUALMACHINE_AZUREVMSERVICES_ROW = "AzureVirtualMachine_AzureVMServices_ROW";
	public static final String AZURE_CHILDTYPE_VIRTUALMACHINE = "VirtualMachines";
	/**
	 * A mutable ArrayList that the block below fills with 30 service type names. The 8 of
	 * AZURE_EXISTING_CHILD_MONITORS come first, in the same order as that list, followed by the 22
	 * of AZURE_AUTOMATED_MONITOR_TYPES in a different order. The discoveryAttributes block
	 * iterates this list, so this order fixes the order of the generated attribute names.
	 */
	public static final List<String> AZURE_SUPPORTEDSERVICES = new ArrayList<String>();

	static {
		// Adding a service type here also gives it VirtualMachines_Name-style _Name and
		// _ResourceGroupName entries in discoveryAttributes, because that loop runs over this
		// list.
		AZURE_SUPPORTEDSERVICES.add("VirtualMachines");
		AZURE_SUPPORTEDSERVICES.add("StorageAccounts");
		AZURE_SUPPORTEDSERVICES.add("PremiumStorageAccount");
		AZURE_SUPPORTEDSERVICES.add("SQLDatabases");
		AZURE_SUPPORTEDSERVICES.add("ServiceBus");
		AZURE_SUPPORTEDSERVICES.add("KubernetesServices");
		AZURE_SUPPORTEDSERVICES.add("SQLManagedInstance");
		AZURE_SUPPORTEDSERVICES.add("LoadBalancer");
		AZURE_SUPPORTEDSERVICES.add("AzureNetworkInterface");
		AZURE_SUPPORTEDSERVICES.add("AzureSynapseAnalytics");
		AZURE_SUPPORTEDSERVICES.add("AzureVMScaleSets");
		AZURE_SUPPORTEDSERVICES.add("AzureFunctions");
		AZURE_SUPPORTEDSERVICES.add("AzureVirtualNetwork");
		AZURE_SUPPORTEDSERVICES.add("AzurePostgreSQLServer");
		AZURE_SUPPORTEDSERVICES.add("AzureAppService");
		AZURE_SUPPORTEDSERVICES.add("AzureMariaDBServer");
		AZURE_SUPPORTEDSERVICES.add("AzureMySQLServer");
		AZURE_SUPPORTEDSERVICES.add("AzureRedisCache");
		AZURE_SUPPORTEDSERVICES.add("AzureCosmosDB");
		AZURE_SUPPORTEDSERVICES.add("AzureExpressRouteCircuit");
		AZURE_SUPPORTEDSERVICES.add("AzurePublicIPAddress");
		AZURE_SUPPORTEDSERVICES.add("AzureVNetGateway");
		AZURE_SUPPORTEDSERVICES.add("AzureApplicationGateway");
		AZURE_SUPPORTEDSERVICES.add("AzureDNSZone");
		AZURE_SUPPORTEDSERVICES.add("AzurePrivateDNSZone");
		AZURE_SUPPORTEDSERVICES.add("AzureFirewall");
		AZURE_SUPPORTEDSERVICES.add("AzureTrafficManagerProfile");
		AZURE_SUPPORTEDSERVICES.add("AzureConnection");
		AZURE_SUPPORTEDSERVICES.add("AzureNetworkWatcherConnection");
		AZURE_SUPPORTEDSERVICES.add("AzureFrontDoorAndCDNProfile");
	}

	public static final String AZURE_CHILDTYPE_STORAGEACCOUNTS = "StorageAccounts";
	public static final String STORAGE_RESOURCEGROUPNAME = "StorageResourceGroupName";

	public static final String STANDARD_ZRS = "Standard_ZRS";
	public static final String PREMIUM = "Premium";

	/**
	 * Timestamp, PartitionKey and RowKey are the system properties that every Azure Table storage
	 * entity carries. RoleInstance and the two row-key values below are ordinary strings used
	 * alongside them.
	 */
	public static final String TIMESTAMP = "Timestamp";
	public static final String PARTITION_KEY = "PartitionKey";
	public static final String ROLE_INSTANCE = "RoleInstance";
	public static final String ROW_KEY = "RowKey";
	public static final String ROWKEY_USER_ALL = "user;All";
	public static final String ROWKEY_DATA = "data";

	/**
	 * SimpleDateFormat pattern in which the quoted parts are literal. The output is the
	 * eight-digit day, a T, the two-digit 24-hour hour and a literal 00; for example, hour 14 ends
	 * in T1400. Minutes are never printed, so every instant within one hour formats to the same
	 * text.
	 */
	public static final String HOUR_METRICS_DATEFORMAT = "yyyyMMdd'T'HH'00'";
	/**
	 * Only the day varies here: every instant on a given day formats to the eight-digit date
	 * followed by the literal T0000.
	 */
	public static final String CAPACITY_METRICS_DATEFORMAT = "yyyyMMdd'T0000'";

	public static final String BLOB = "Blob";
	public static final String TABLE = "Table";
	public static final String QUEUE = "Queue";
	public static final String FILE = "File";

	// Storage Metric Type
	public static final String METRICTYPE_PERFORMANCE = "Performance";
	public static final String METRICTYPE_CAPACITY = "Capacity";
	public static final String CAPACITY_METRICS = "CapacityMetrics";

	// query paramaters for table storage query filter
	public static final String EQUAL = "%20eq%20";
	/**
	 * Each operator is wrapped in %20, the percent-encoding of a space, so it can go straight into
	 * a query string. For example, PARTITION_KEY + EQUAL + a quoted value gives
	 * PartitionKey%20eq%20'value', and two such clauses joined with AND have %20and%20 between
	 * them.
	 */
	public static final String GREATER_THAN_OR_EQUAL = "%20ge%20";
	public static final String LESS_THAN_OR_EQUAL = "%20le%20";
	public static final String AND = "%20and%20";

	public static final String USERNAME = "UserName";
	public static final String PASSWORD = "Password";
	public static final String AUTHENTICATION = "authentication";
	public static final String ERROR = "error";

	public static final String STORAGE_ACC = "StorageAccount";
	public static final String STORAGE_KEY = "StorageKey1";
	// AzureSQLDatabase
	public static final String AZURE_CHILDTYPE_SQLDATABASES = "SQLDatabases";
	public static final String SQLDBSERVERID = "DBServerID";
	public static final String SQLSERVERNAME = "DBServer";
	public static final String SQLDBNAME = "DBName";
	public static final String SQLDBDUSERNAME = "DBUserName";
	public static final String SQLDBPASSWORD = "DBPassword";

	// Query for Find TOP Queries by Average CPU time
	public static final String FINDTOPCPU = "SELECT TOP 10 * from"
			+ " (select 'AverageCPUused' = total_worker_time / (qs.execution_count*1000), 'TotalCPUused' = total_worker_time/1000,"
			+ " (total_elapsed_time/execution_count)/1000 AS 'AvgExeTime',"
			+ " 'IndividualQuery' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1,"
			+ "((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END -qs.statement_start_offset)/2)+1),"
			+ "qs.last_execution_time,'DatabaseName' =COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+'*','Resource')"
			+ " FROM sys.dm_exec_query_stats qs" + " CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt"
			+ " OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa"
			+ " WHERE attribute = 'dbid')ss where ss.DatabaseName like ?" + " ORDER BY 'AverageCPUused' DESC";

	// Average IO
	public static final String FINDTOPIO = "SELECT TOP 10 * from"
			+ " (select 'AverageIO' = (total_logical_reads + total_logical_writes) / qs.execution_count,"
			+ "'TotalIO' = (total_logical_reads + total_logical_writes),"
			+ " (total_elapsed_time/execution_count)/1000 AS 'AVGEXETIME',"
			+ " 'IndividualQuery' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1,"
			+ " ((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,qs.last_execution_time,"
			+ " 'DatabaseName' = COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+'*','Resource')"
			+ " FROM sys.dm_exec_query_stats qs" + " CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt"
			+ " OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa" + " WHERE attribute = 'dbid')ss where ss.DatabaseName like ?"
			+ " ORDER BY [AverageIO] DESC";

	// Average CLR
	public static final String FINDTOPCLR = "SELECT TOP 10 * from "
			+ "(select 'AverageCLRTime' = total_clr_time / (execution_count*1000) ,'TotalCLRTime' = total_clr_time/1000 ,"
			+ " (total_elapsed_time/execution_count)/1000 AS 'AVGEXETIME', 'IndividualQuery'= SUBSTRING (qt.text,(qs.statement_start_offset/2)+1,"
			+ "((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2  "
			+ " ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,qs.last_execution_time,"
			+ " 'DatabaseName' = DB_NAME(qt.dbid)" + " FROM sys.dm_exec_query_stats as qs"
			+ " CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt" + " WHERE total_clr_time <> 0)ss where ss.DatabaseName like ?"
			+ " ORDER BY 'AverageCLRTime' DESC";

	// Top Queries by Frequent Execution
	public static final String FINDFREQ = "SELECT TOP 10 * from (select 'Executioncount' = execution_count ,"
			+ " (total_elapsed_time/execution_count)/1000 AS 'AVGEXETIME',"
			+ " 'IndividualQuery' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1,"
			+ " ((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,qs.last_execution_time,"
			+ " 'DatabaseName' = COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+'*','Resource')" + " FROM sys.dm_exec_query_stats qs"
			+ " CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt" + " OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa"
			+ " WHERE attribute = 'dbid')ss where ss.DatabaseName like ?" + " ORDER BY 'Executioncount' DESC";

	// Top Queries by Blocked Time
	public static final String FINDBLOCK = "SELECT TOP 10 * from (select 'AverageTimeBlocked' = (total_elapsed_time - total_worker_time) / (qs.execution_count*1000) ,"
			+ "'TotalTimeBlocked' = (total_elapsed_time - total_worker_time)/1000 ,"
			+ " (total_elapsed_time/execution_count)/1000 AS 'AVGEXETIME', 'IndividualQuery' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1,"
			+ " ((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,"
			+ "qs.last_execution_time, 'DatabaseName' =  COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+'*','Resource')" + " FROM sys.dm_exec_query_stats qs"
			+ " CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt" + " OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa"
			+ " WHERE attribute = 'dbid')ss where ss.DatabaseName like ?" + " ORDER BY 'AverageTimeBlocked' DESC";

	/**
	 * To find the top wait identified in the sql db
	 */
	public static final String FINDTOPWAITS = "SELECT top 10  [wait_type], " + "[wait_time_ms] AS [Wait], "
			+ "[waiting_tasks_count] AS [WaitCount]," + "[wait_time_ms] / [waiting_tasks_count] AS [AvgWait],"
			+ "[signal_wait_time_ms] AS [SignalWait]" + " FROM sys.dm_os_wait_stats" + " WHERE [wait_type] NOT IN ("
			+ "'BROKER_EVENTHANDLER'," + "'BROKER_RECEIVE_WAITFOR'," + "'BROKER_TASK_STOP'," + "'BROKER_TO_FLUSH',"
			+ "'BROKER_TRANSMITTER'," + "'CHECKPOINT_QUEUE'," + "'CHKPT'," + "'CLR_AUTO_EVENT'," + "'CLR_MANUAL_EVENT',"
			+ "'CLR_SEMAPHORE'," + "'DBMIRROR_DBM_EVENT'," + "'DBMIRROR_EVENTS_QUEUE'," + "'DBMIRROR_WORKER_QUEUE',"
			+ "'DBMIRRORING_CMD'," + "'DIRTY_PAGE_POLL'," + "'DISPATCHER_QUEUE_SEMAPHORE'," + "'EXECSYNC'," + "'FSAGENT',"
			+ "'FT_IFTS_SCHEDULER_IDLE_WAIT'," + "'FT_IFTSHC_MUTEX'," + "'HADR_CLUSAPI_CALL'," + "'HADR_FILESTREAM_IOMGR_IOCOMPLETION',"
			+ "'HADR_LOGCAPTURE_WAIT'," + "'HADR_NOTIFICATION_DEQUEUE'," + "'HADR_TIMER_TASK'," + "'HADR_WORK_QUEUE',"
			+ "'KSOURCE_WAKEUP'," + "'LAZYWRITER_SLEEP'," + "'LOGMGR_QUEUE'," + "'ONDEMAND_TASK_QUEUE',"
			+ "'PWAIT_ALL_COMPONENTS_INITIALIZED'," + "'QDS_PERSIST_TASK_MAIN_LOOP_SLEEP'," + "'SLEEP_MASTERDBREADY',"
			+ "'QDS_CLEANUP_STALE_QUERIES_TASK_MAIN_LOOP_SLEEP'," + "'REQUEST_FOR_DEADLOCK_SEARCH'," + "'RESOURCE_QUEUE',"
			+ "'SERVER_IDLE_CHECK'," + "'SLEEP_BPOOL_FLUSH'," + "'SLEEP_DBSTARTUP'," + "'SLEEP_DCOMSTARTUP',"
			+ "'SLEEP_MASTERMDREADY'," + "'SLEEP_MASTERUPGRADED'," + "'SLEEP_MSDBSTARTUP'," + "'SLEEP_SYSTEMTASK',"
			+ "'SLEEP_TASK'," + "'SLEEP_TEMPDBSTARTUP'," + "'SNI_HTTP_ACCEPT'," + "'SP_SERVER_DIAGNOSTICS_SLEEP',"
			+ "'SQLTRACE_BUFFER_FLUSH'," + "'SQLTRACE_INCREMENTAL_FLUSH_SLEEP'," + "'SQLTRACE_WAIT_ENTRIES',"
			+ "'WAIT_FOR_RESULTS'," + "'WAITFOR'," + "'WAITFOR_TASKSHUTDOWN'," + "'WAIT_XTP_HOST_WAIT',"
			+ "'WAIT_XTP_OFFLINE_CKPT_NEW_LOG'," + "'WAIT_XTP_CKPT_CLOSE'," + "'XE_DISPATCHER_JOIN',"
			+ "'XE_DISPATCHER_WAIT'," + "'XE_TIMER_EVENT')" + " AND [waiting_tasks_count] > 0"
			+ " ORDER BY [wait_time_ms] DESC";

	/**
	 * To find out the slow running queries in sql db
	 */
	public static final String FINDSLOWRUNNINGQUERIES = "SELECT TOP 10 (total_elapsed_time/execution_count)/1000 AS 'Avg Exec Time in ms',"
			+ "max_elapsed_time/1000 AS 'MaxExecTime in ms' , min_elapsed_time/1000 AS 'MinExecTime in ms',"
			+ "qs.execution_count AS 'NumberOfExecs', (SELECT SUBSTRING(text,(statement_start_offset/2)+1,"
			+ "((CASE WHEN statement_end_offset = -1 then LEN(CONVERT(nvarchar(max), text)) * 2"
			+ " ELSE statement_end_offset end -statement_start_offset)/2 )+1) FROM sys.dm_exec_sql_text(sql_handle)"
			+ " ) AS 'query_text', qs.last_execution_time FROM sys.dm_exec_query_stats qs"
			+ " ORDER BY 'Avg Exec Time in ms' DESC";
	
	/**
	 * Container name of the azure diagnostics settings
	 */

	public static final String CONTAINER = "insights-metrics-pt1m";
	
	/**
	 * Blobname of the azure diagnostics settings
	 */
	public static final String DIAGBLOBNAME = "PT1H.json";
	
	/**
	 * Unlike the count keys further down, which end in '=', this one has none. A caller building a
	 * key=value line from it must add the separator itself.
	 */
	public static final String SQLDATABASES_COUNT = "NumofAzureSQLDatabases";
	
	public static final String INVALIDINPUTS ="InvalidInputs";
	public static final String VALIDINPUTS="ValidInputs";
	public static final String CONNECTIONFAILED ="ConnectionFailed";
	public static final String INVALIDCREDENTIAL="InvalidCredential";
	
	/**
	 * These child type names equal the keys of NONFWNAMESPACEMAPPINGFORAUTOSCALEALERT and are
	 * collected again in AZURE_EXISTING_CHILD_MONITORS.
	 */
	public static final String AZURE_CHILDTYPE_SERVICEBUSES = "ServiceBus"; 
	public static final String AZURE_CHILDTYPE_KUBERNETES = "KubernetesServices";
	public static final String AZURE_CHILDTYPE_SQL_MANAGEDINSTANCE = "SQLManagedInstance";
	public static final String AZURE_CHILDTYPE_LOADBALANCER = "LoadBalancer";

	public static final String ERROR_MESSAGE = "Message";
	public static final String ERROR_CODE = "Code";
	
	public static final String AZURE_ACCOUNT_TYPE = "AzureAccountType";
	/**
	 * AzureGlobal and AzureGovCloud are the two account-type values. Each host, scope and prefix
	 * below comes as a matching global and government pair; there is no third pair for the China
	 * regions listed above.
	 */
	public static final String AZURE_GLOBAL_ACCOUNT_TYPE = "AzureGlobal";
	public static final String AZURE_GOVCLOUD_ACCOUNT_TYPE = "AzureGovCloud";
	/**
	 * Bare host names with no scheme or path. The *_OAUTH_TOKENURISTARTS values further down
	 * repeat the same identity hosts with a scheme and a trailing slash, so a change here has to
	 * be made there as well.
	 */
	public static final String AZURE_AD_IDENTITY_HOST = "login.microsoftonline.com";
	public static final String GOVCLOUD_AZURE_AD_IDENTITY_HOST = "login.microsoftonline.us";
	public static final String AZURE_API_MANAGEMENT_HOST = "management.azure.com";
	public static final String GOVCLOUD_AZURE_API_MANAGEMENT_HOST = "management.usgovcloudapi.net";
	/**
	 * Storage table and SQL database hosts come in the same global/government pairs as the
	 * management hosts, so code choosing between them can key off the account type.
	 */
	public static final String AZURE_GLOBAL_STORAGE_TABLE_API_HOST = "table.core.windows.net";
	public static final String AZURE_GOVCLOUD_STORAGE_TABLE_API_HOST = "table.core.usgovcloudapi.net";
	public static final String AZURE_GLOBAL_SQL_DB_API_HOST = "database.windows.net";
	public static final String AZURE_GOVCLOUD_SQL_DB_API_HOST = "database.usgovcloudapi.net";
	/**
	 * Arguments that follow the CLI executable name. Each selects a cloud by its environment name,
	 * which is the same text as AZURE_AZ_ENVIRONMENT_NAME_GLOBAL or
	 * AZURE_AZ_ENVIRONMENT_NAME_USGOVCLOUD.
	 */
	public static final String AZ_SET_CLOUD_ACCOUNTTYPE_GLOBAL = "cloud set --name AzureCloud"; 
	public static final String AZ_SET_CLOUD_ACCOUNTTYPE_USGOVCLOUD = "cloud set --name AzureUSGovernment"; 
	public static final String AZURE_AZ_ENVIRONMENT_NAME_GLOBAL = "AzureCloud";
	public static final String AZURE_AZ_ENVIRONMENT_NAME_USGOVCLOUD = "AzureUSGovernment";
	/**
	 * A space-separated OAuth scope list: the management API's .default scope plus offline_access,
	 * which asks for a refresh token as well. The space has to be encoded if this goes into a URL
	 * query.
	 */
	public static final String AZURE_GLOBAL_MSAL_SCOPE_PARAM = "https://management.azure.com/.default offline_access";
	public static final String AZURE_GOVCLOUD_MSAL_SCOPE_PARAM = "https://management.usgovcloudapi.net/.default offline_access";
	
	/**
	 * ADAL identifies the API by a resource value rather than a scope, so these are the bare
	 * management base addresses, with no .default suffix and no offline_access.
	 */
	public static final String AZURE_GLOBAL_ADAL_SCOPE_PARAM = "https://management.azure.com";
	public static final String AZURE_GOVCLOUD_ADAL_SCOPE_PARAM = "https://management.usgovcloudapi.net";
	/**
	 * JSON text with escaped quotes. The resource value here ends in a slash, which the ADAL scope
	 * constants just above do not.
	 */
	public static final String GLOBAL_OAUTH_TOKENREQPARAMS = "{\"resource\":\"https://management.azure.com/\"}";
	public static final String GOVCLOUD_OAUTH_TOKENREQPARAMS = "{\"resource\":\"https://management.usgovcloudapi.net/\"}";
	/**
	 * Prefixes that end in a slash. Appending a tenant ID and then MSAL_OAUTH_TOKENURIENDS or
	 * ADAL_OAUTH_TOKENURIENDS completes a token URL: prefix + tenant + /oauth2/v2.0/token for
	 * MSAL.
	 */
	public static final String GLOBAL_OAUTH_TOKENURISTARTS = "https://login.microsoftonline.com/";
	public static final String GOVCLOUD_OAUTH_TOKENURISTARTS = "https://login.microsoftonline.us/";
	
	public static final String AZURE_ADAL_TO_MSAL_BACKWARD_KEY = "am.microsoft.azure.oauth.switch.adal";
	public static final String OAUTH_GRANTTYPE = "authCode";
	public static final String OAUTH_TOKENREQUESTMETHOD = "2";
	/**
	 * The v2.0 paths are the MSAL ones and the plain paths the ADAL ones. Each starts with a slash
	 * and expects the tenant segment immediately before it.
	 */
	public static final String MSAL_OAUTH_TOKENURIENDS = "/oauth2/v2.0/token";
	public static final String MSAL_OAUTH_AUTHURIENDS = "/oauth2/v2.0/authorize";
	public static final String ADAL_OAUTH_TOKENURIENDS = "/oauth2/token";
	public static final String ADAL_OAUTH_AUTHURIENDS = "/oauth2/authorize";
	/**
	 * Begins with '&', so it can only be appended after an existing query string, never used as
	 * the first parameter.
	 */
	public static final String OAUTH_REQPARAMS = "&prompt=admin_consent";
	public static final String CLIENTSECRET = "ClientSecret";

	/**
	 * The same token paths as the *_OAUTH_TOKENURIENDS values, but with a ##tenantId## segment
	 * built in. They therefore join directly to an identity host, not to the tenant-bearing
	 * prefixes.
	 */
	public static final String ADAL_TOKENURL = "/##tenantId##/oauth2/token";
	public static final String MSAL_TOKENURL = "/##tenantId##/oauth2/v2.0/token";
	/**
	 * Version constants are compile-time strings folded into every URL constant that concatenates
	 * them, so editing one changes all of those URLs at once.
	 */
	public static final String V2019_11_01 = "2019-11-01";
	public static final String V2020_08_04 = "2020-08-04";

	/**
	 * ##subscriptionId## is a named token, unlike the positional {0} placeholders used further
	 * down. It has to be filled by text replacement, not by positional formatting.
	 */
	public static final String URL_GETSUBSCRIPTION = "/subscriptions/##subscriptionId##?api-version=" + V2019_11_01;
	/**
	 * Carries its own api-version literal instead of a version constant, and four named tokens;
	 * ##action## fills the last path segment, just before the query string.
	 */
	public static final String URL_VMACTION = "/subscriptions/##subscriptionId##/resourceGroups/##resourceGroupName##/providers/Microsoft.Compute/virtualMachines/##vmName##/##action##?api-version=2019-12-01";

	/**
	 * Every marker and header in this group ends in a newline, so they concatenate directly.
	 * INSTANCETABLESTARTS + INSTANCETABLECOLUMNS puts the header on its own line. This marker text
	 * is identical to VIRTUALMACHINE_TABLE_STARTS.
	 */
	public static final String INSTANCETABLESTARTS = "<--childresource AzureVirtualMachine starts-->\n";
	public static final String INSTANCETABLEENDS = "<--childresource AzureVirtualMachine ends-->\n";
	public static final String INSTANCETABLECOLUMNS = "Resource Name|Display Name|@Argument-subscriptionId|@Argument-VMName|@Argument-VMResourceID|@Argument-ResourceGroupName|@Argument-EnableGuestOS|@Argument-allowEdit\n";

	public static final String STORAGEACCOUNTTABLESTARTS = "<--childresource AzureStorageAccount starts-->\n";
	public static final String STORAGEACCOUNTTABLEENDS = "<--childresource AzureStorageAccount ends-->\n";
	public static final String STORAGEACCOUNTTABLECOLUMNS = "Resource Name|Display Name|@Argument-SubscriptionID|@Argument-StorageAccName|@Argument-StorageAccKey|@Argument-StorageResourceID|@Argument-StorageResourceGroupName|@Argument-Timeout|@Argument-allowEdit\n";

	/**
	 * Same marker text as SQLDATABASE_TABLE_STARTS and SQLDATABASE_TABLE_ENDS.
	 * SQLDATABASETABLECOLUMNS differs from SQLDATABASE_TABLE_COLUMNS only by that header's extra
	 * trailing Monitor VMS column.
	 */
	public static final String SQLDATABASETABLESTARTS = "<--childresource AzureSQLDatabase starts-->\n";
	public static final String SQLDATABASETABLEENDS = "<--childresource AzureSQLDatabase ends-->\n";
	public static final String SQLDATABASETABLECOLUMNS = "Resource Name|Display Name|@Argument-subscriptionId|@Argument-DBName|@Argument-DBUserName|@Argument-DBPassword|@Argument-DBServer|@Argument-DBServerID|@Argument-ResourceGroupName|@Argument-Timeout|@Argument-allowEdit\n";

	/**
	 * Monitor type names, spelled differently from the child type names above. For example, the
	 * child type VirtualMachines sits beside the monitor type AzureVirtualMachine, and ServiceBus
	 * beside AzureARMServiceBus.
	 */
	public static final String MICROSOFTAZURE = "MicrosoftAzure";
	public static final String AZUREVIRTUALMACHINE = "AzureVirtualMachine";
	public static final String AZURESTORAGEACCOUNT = "AzureStorageAccount";
	public static final String AZUREPREMIUMSTORAGEACCOUNT = "AzurePremiumStorageAccount";
	public static final String AZURESQLDATABASE = "AzureSQLDatabase";
	public static final String AZUREARMSERVICEBUS = "AzureARMServiceBus";
	public static final String AZUREKUBERNETES = "AzureKubernetesService";

	public static final String AZURESQLMANAGEDINSTANCE = "AzureSQLManagedInstance";
	public static final String AZURELOADBALANCER = "AzureLoadBalancer";
	/**
	 * A Gson JsonObject keyed by the monitor type names just above. The block below fills it once,
	 * during class initialization, so each value is whatever FormatUtil.getString returned at that
	 * moment. The block has no try, so an exception there raises ExceptionInInitializerError and
	 * later uses of the class get NoClassDefFoundError.
	 */
	public static final JsonObject DISPLAYNAMESFORMONITORTYPES = new JsonObject();

	static {
		// Some entries pass plain English text and others dotted keys such as
		// am.azure.lb.displayname, but all go through the same call.
		DISPLAYNAMESFORMONITORTYPES.addProperty(MICROSOFTAZURE, FormatUtil.getString("Microsoft Azure"));
		DISPLAYNAMESFORMONITORTYPES.addProperty(AZUREVIRTUALMACHINE, FormatUtil.getString("Azure Virtual Machine"));
		DISPLAYNAMESFORMONITORTYPES.addProperty(AZURESTORAGEACCOUNT, FormatUtil.getString("Azure Storage Account"));
		DISPLAYNAMESFORMONITORTYPES.addProperty(AZUREPREMIUMSTORAGEACCOUNT, FormatUtil.getString("am.azure.premium.storage.account.display.name"));
		DISPLAYNAMESFORMONITORTYPES.addProperty(AZURESQLDATABASE, FormatUtil.getString("Azure SQL Database"));
		DISPLAYNAMESFORMONITORTYPES.addProperty(AZUREARMSERVICEBUS, FormatUtil.getString("am.cloud.service.azure.service.bus"));
		DISPLAYNAMESFORMONITORTYPES.addProperty(AZUREKUBERNETES, FormatUtil.getString("am.azure.aks.service.name"));
		DISPLAYNAMESFORMONITORTYPES.addProperty(AZURESQLMANAGEDINSTANCE, FormatUtil.getString("am.azure.sql.mi.displayname"));
		DISPLAYNAMESFORMONITORTYPES.addProperty(AZURELOADBALANCER, FormatUtil.getString("am.azure.lb.displayname"));
	}

	/**
	 * Relative paths starting with '.', so they resolve against the process working directory.
	 * File.separator gives the platform's separator, producing
	 * ./conf/MicrosoftAzureConfigurations/AzureVirtualMachine.xml on a Unix-like system.
	 * FRAMEWORK_XML_DIRECTORY near the end holds the same prefix.
	 */
	public static final String FRAMEWORK_XML_AZUREVIRTUALMACHINE = "." + File.separator + "conf" + File.separator
			+ "MicrosoftAzureConfigurations" + File.separator + "AzureVirtualMachine.xml";
	public static final String FRAMEWORK_XML_AZUREARMSERVICEBUS = "." + File.separator + "conf" + File.separator
			+ "MicrosoftAzureConfigurations" + File.separator + "AzureARMServiceBus.xml";
	public static final String FRAMEWORK_XML_AZURESQLDATABASE = "." + File.separator + "conf" + File.separator
			+ "MicrosoftAzureConfigurations" + File.separator + "AzureSQLDatabase.xml";

	public static final String FRAMEWORK_XML_AZURESTORAGEBLOBSERVICE = "." + File.separator + "conf" + File.separator
			+ "MicrosoftAzureConfigurations" + File.separator + "AzureStorageBlobService.xml";
	public static final String FRAMEWORK_XML_AZURESTORAGETABLESERVICE = "." + File.separator + "conf" + File.separator
			+ "MicrosoftAzureConfigurations" + File.separator + "AzureStorageTableService.xml";
	public static final String FRAMEWORK_XML_AZURESTORAGEFILESERVICE = "." + File.separator + "conf" + File.separator
			+ "MicrosoftAzureConfigurations" + File.separator + "AzureStorageFileService.xml";
	public static final String FRAMEWORK_XML_AZURESTORAGEQUEUESERVICE = "." + File.separator + "conf" + File.separator
			+ "MicrosoftAzureConfigurations" + File.separator + "AzureStorageQueueService.xml";
	public static final String FRAMEWORK_XML_AZURESTORAGECAPACITYMETRICS = "." + File.separator + "conf" + File.separator
			+ "MicrosoftAzureConfigurations" + File.separator + "AzureStorageCapacityMetrics.xml";

	/**
	 * These XML file names do not follow the monitor type names: the Kubernetes type uses
	 * AzureAKSFramework.xml and the managed instance uses AzureSQLMIFramework.xml.
	 */
	public static final String FRAMEWORK_XML_AZUREKUBERNETESSERVICE = "." + File.separator + "conf" + File.separator
			+ "MicrosoftAzureConfigurations" + File.separator + "AzureAKSFramework.xml";

	public static final String FRAMEWORK_XML_AZURESQLMANAGEDINSTANCE = "." + File.separator + "conf" + File.separator
			+ "MicrosoftAzureConfigurations" + File.separator + "AzureSQLMIFramework.xml";
	public static final String FRAMEWORK_XML_AZURELOADBALANCER = "." + File.separator + "conf" + File.separator
			+ "MicrosoftAzureConfigurations" + File.separator + "AzureLoadBalancerFramework.xml";

	public static final String FRAMEWORK_XML_AZURESYNAPSE_TABULAR = "." + File.separator + "conf" + File.separator
			+ "MicrosoftAzureConfigurations" + File.separator + "AzureSynapseTabularMetrics.xml";
	/**
	 * Azure Virtual Machine Action Audit ID
	 */
	public static final int AZUREVMACTIONAUDITID = 252;

	public static final String V2022_11_01 = "2022-11-01";
	/**
	 * {0} is a positional placeholder for a full resource ID path. $expand=instanceView makes one
	 * GET return the VM's runtime instance view together with its model. The $ is written
	 * unencoded here.
	 */
	public static final String URL_GETAZUREVIRTUALMACHINE = "{0}" + "?$expand=instanceView&api-version=" + V2022_11_01;
	public static final String URL_GETAZURENETWORKINTERFACE = "{0}" + "?api-version=2020-11-01";

	/**
	 * Each header column ends in a tab before its pipe, unlike the pipe-only headers of the child
	 * resource tables; the markers and header each end in a newline.
	 */
	public static final String VM_DISKSPACE_STARTS = "<--table DiskSpace starts-->\n";
	public static final String VM_DISKSPACE_HEADERS = "DiskName\t|DiskSize\n";
	public static final String VM_DISKSPACE_ENDS = "<--table DiskSpace ends-->\n";
	
	public static final String V2021_01_01 = "2021-01-01";
	/**
	 * Identical text to URL_GETAZURESTORAGEACCLIST further down, with {0} as the subscription ID.
	 */
	public static final String URL_GETAZURESTORAGEACCOUNTLIST = "/subscriptions/{0}/providers/Microsoft.Storage/storageAccounts?api-version=" + V2021_01_01;
	/**
	 * {0} is the storage account's resource ID. ARM serves listKeys as a POST action rather than a
	 * GET.
	 */
	public static final String URL_GETAZURESTORAGEACCOUNTKEY = "{0}/listKeys?api-version=" + V2021_01_01; 

	public static final String NOTRUNNING="NotRunning";
	public static final String NAMESPACENAME="Namespace";
	
	// Azure Service Bus Constants
	public static final String V2017_04_01 = "2017-04-01";
	/**
	 * Same resource type string as the ServiceBus entry of NONFWNAMESPACEMAPPINGFORAUTOSCALEALERT.
	 */
	public static final String SERVICEBUSNAMESPACE = "Microsoft.ServiceBus/namespaces";
	public static final String URL_GETAZURESERVICEBUSNAMESPACES = "/subscriptions/{0}/providers/Microsoft.ServiceBus/namespaces?api-version=" + V2017_04_01;
	public static final String SB_API_VERSION = "?api-version=2017-04-01";
	/**
	 * Has no query string. After filling {0} subscription, {1} resource group and {2} namespace
	 * name, append SB_API_VERSION, which starts with '?'.
	 */
	public static final String URL_GETSERVICEBUSDETAILS = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.ServiceBus/namespaces/{2}";
	/**
	 * {0} is the namespace path; topics and queues are listed under it with the same version
	 * constant.
	 */
	public static final String URL_GETTOPICSBYNAMESPACE = "{0}/topics?api-version=" + V2017_04_01;
	public static final String URL_GETQUEUESBYNAMESPACE = "{0}/queues?api-version=" + V2017_04_01;
	// ${0} - Resource Id, $[1} - Granularity Time, ${2} - Namespace, ${3}=Metric Name, ${4} - Timespan, ${5} - ResourceName
	public static final String URL_AZUREMONITOR = "{0}/providers/microsoft.insights/metrics?api-version=" + EnterpriseUtil.encodeString("2018-01-01") + "&interval={1}&metricnamespace={2}&aggregation=" + EnterpriseUtil.encodeString("Average,Total") + "&metricnames={3}&timespan={4}&" + EnterpriseUtil.encodeString("$filter") + "=" + EnterpriseUtil.encodeString("EntityName eq ") + "''{5}''";
	// {0} - Subscription Id
	public static final String URL_AZURERESOURCES = "/subscriptions/{0}/resources?api-version=2020-10-01";
	/**
	 * One comma-joined string of eight metric names with no spaces. ScheduledMessages is also one
	 * of the four names in ENTITYMETRICS_WITHAVERAGESTATISTICS.
	 */
	public static final String SB_ENTITY_METRICNAMES = "IncomingMessages,IncomingRequests,OutgoingMessages,ScheduledMessages,ServerErrors,SuccessfulRequests,ThrottledRequests,UserErrors";
	public static final String SERVICEBUS_TABLE_STARTS = "<--childresource AzureARMServiceBus starts-->\n";
	/**
	 * Service Bus rows carry the namespace and resource group as arguments, with no subscription
	 * or resource-ID column, and end in Monitor VMS.
	 */
	public static final String SERVICEBUS_TABLE_COLUMNS = "Resource Name|Display Name|@Argument-Namespace|@Argument-ResourceGroupName|Monitor VMS\n";
	public static final String SERVICEBUS_TABLE_ENDS = "<--childresource AzureARMServiceBus ends-->\n";
	public static final String SERVICEBUS_TOPIC_TABLE_STARTS = "<--table Topic Metrics starts-->\n";
	/**
	 * Eighteen pipe-separated columns, starting with the topic name. The pieces are joined with
	 * nothing between them, so every piece except the last must end in '|' to keep two names from
	 * running together.
	 */
	public static final String SERVICEBUS_TOPIC_TABLECOLUMNS = "Topic-Name|Topic-Status|Topic-maxSizeMB|Topic-usedSizeMB|Topic-freeSizeMB|"
			+ "Topic-SubscriptionCount|Topic-ActiveMessageCount|Topic-DeadLetterMessageCount|"
			+ "Topic-TransferMessageCount|Topic-TransferDeadLetterMessageCount|"
			+ "Topic-IncomingRequests|Topic-SuccessfulRequests|Topic-ThrottledRequests|Topic-IncomingMessages|"
			+ "Topic-OutgoingMessages|Topic-ScheduledMessages|Topic-UserErrors|Topic-ServerErrors\n";
	public static final String SERVICEBUS_TOPIC_TABLE_ENDS = "<--table Topic Metrics ends-->\n";
	public static final String SERVICEBUS_QUEUE_TABLE_STARTS = "<--table Queue Metrics starts-->\n";
	/**
	 * Also eighteen columns, in the same order as the topic header, except that Queue-MessageCount
	 * takes the place of Topic-SubscriptionCount.
	 */
	public static final String SERVICEBUS_QUEUE_TABLECOLUMNS = "Queue-Name|Queue-Status|Queue-maxSizeMB|Queue-usedSizeMB|Queue-freeSizeMB|Queue-MessageCount|"
			+ "Queue-ActiveMessageCount|Queue-DeadLetterMessageCount|"
			+ "Queue-TransferMessageCount|Queue-TransferDeadLetterMessageCount|"
			+ "Queue-IncomingRequests|Queue-SuccessfulRequests|Queue-ThrottledRequests|Queue-IncomingMessages|"
			+ "Queue-OutgoingMessages|Queue-ScheduledMessages|Queue-UserErrors|Queue-ServerErrors\n";
	public static final String SERVICEBUS_QUEUE_TABLE_ENDS = "<--table Queue Metrics ends-->\n";
	/**
	 * Ends in '=', so appending a count yields a key=value line; for example, 3 namespaces give
	 * NumofAzureServiceBuses=3.
	 */
	public static final String SERVICEBUS_COUNT = "NumofAzureServiceBuses=";
	/**
	 * Held as an array rather than a list, so a membership test needs a loop or an Arrays.asList
	 * wrapper.
	 */
	public static final String[] ENTITYMETRICS_WITHAVERAGESTATISTICS = { "Messages", "ActiveMessages",
			"DeadletteredMessages", "ScheduledMessages" };

	// Azure SQL Database Constants
	public static final String V2020_08_01 = "2020-08-01";
	/**
	 * Appends -preview to V2020_08_01, so the version actually sent is that text plus the suffix,
	 * not V2020_08_01 alone. The two list URLs below add the same suffix.
	 */
	public static final String SQLDATABASE_API_VERSION = "?api-version=" + V2020_08_01 + "-preview";
	public static final String URL_GETAZURESQLSERVERLIST = "/subscriptions/{0}/providers/Microsoft.Sql/servers?api-version=" + V2020_08_01 + "-preview";
	public static final String URL_GETAZURESQLDATABASELIST = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Sql/servers/{2}/databases?api-version=" + V2020_08_01 + "-preview";
	/**
	 * Has no query string. Append SQLDATABASE_API_VERSION after filling {0} subscription, {1}
	 * resource group, {2} server name and {3} database name.
	 */
	public static final String URL_GETAZURESQLDATABASE = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Sql/servers/{2}/databases/{3}";
	public static final String SQLDATABASE_TABLE_STARTS = "<--childresource AzureSQLDatabase starts-->\n";
	public static final String SQLDATABASE_TABLE_COLUMNS = "Resource Name|Display Name|@Argument-subscriptionId|@Argument-DBName|@Argument-DBUserName|@Argument-DBPassword|@Argument-DBServer|@Argument-DBServerID|@Argument-ResourceGroupName|@Argument-Timeout|@Argument-allowEdit|Monitor VMS\n";
	public static final String SQLDATABASE_TABLE_ENDS = "<--childresource AzureSQLDatabase ends-->\n";

	// Azure Storage Account Constants
	public static final String STORAGEACCOUNT_API_VERSION = "?api-version=" + V2021_01_01;
	public static final String URL_GETAZURESTORAGEACCLIST = "/subscriptions/{0}/providers/Microsoft.Storage/storageAccounts?api-version=" + V2021_01_01;
	/**
	 * Has no query string; STORAGEACCOUNT_API_VERSION, which starts with '?', supplies it.
	 */
	public static final String URL_GETAZURESTORAGEACCOUNT = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Storage/storageAccounts/{2}";
	public static final String STORAGEACCOUNT_TABLE_STARTS = "<--childresource AzureStorageAccount starts-->\n";
	public static final String STORAGEACCOUNT_TABLE_COLUMNS = "Resource Name|Display Name|@Argument-SubscriptionID|@Argument-StorageAccName|@Argument-StorageResourceID|@Argument-StorageResourceGroupName|@Argument-allowEdit|Monitor VMS\n";
	/**
	 * Unlike the starts marker, this ends marker has no trailing newline, so any text appended
	 * after it continues on the same line unless the caller adds a break.
	 */
	public static final String STORAGEACCOUNT_TABLE_ENDS = "<--childresource AzureStorageAccount ends-->";
	/**
	 * Premium and standard counts are separate keys, each ending in '=' so that the value follows
	 * directly.
	 */
	public static final String PREMIUMACCOUNT_COUNT = "NumofAzurePremiumStorageAccounts=";
	public static final String STANDARADACCOUNT_COUNT = "NumofAzureStandardStorageAccounts=";

	// Azure Virtual Machine Constants
	public static final String V2020_12_01 = "2020-12-01";
	public static final String URL_GETAZUREVIRTUALMACHINELIST = "/subscriptions/{0}/providers/Microsoft.Compute/virtualMachines?api-version=" + V2020_12_01;
	/**
	 * Complete with its own version, so no suffix is appended. {2} is the VM name, and
	 * instanceView is requested as a path segment rather than through $expand.
	 */
	public static final String URL_GETAZUREVIRTUALMACHINEINSTANCEVIEW = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Compute/virtualMachines/{2}/instanceView?api-version=" + V2020_12_01;
	public static final String VIRTUALMACHINE_API_VERSION = "?api-version=" + V2020_12_01;
	/**
	 * Has no query string; VIRTUALMACHINE_API_VERSION supplies it.
	 */
	public static final String URL_GETAZUREVM = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Compute/virtualMachines/{2}";
	public static final String VIRTUALMACHINE_TABLE_STARTS = "<--childresource AzureVirtualMachine starts-->\n";
	/**
	 * Fourteen columns. Passes UserName, Password and UsePublicIP as arguments, spelled as
	 * USERNAME, PASSWORD and USEPUBLICIP above, which the older INSTANCETABLECOLUMNS does not
	 * include.
	 */
	public static final String VIRTUALMACHINE_TABLE_COLUMNS = "Resource Name|Display Name|@Argument-subscriptionId|@Argument-VMName|@Argument-VMResourceID|@Argument-ResourceGroupName|@Argument-Timeout|@Argument-EnableGuestOS|@Argument-UserName|@Argument-Password|@Argument-allowEdit|@Argument-IsDiagnosticsEnabled|@Argument-UsePublicIP|Monitor VMS\n";
	public static final String VIRTUALMACHINE_TABLE_ENDS = "<--childresource AzureVirtualMachine ends-->\n";
	public static final String VM_PROVISIONED_COUNT = "NumOfAzureVMsProvisioned=";
	public static final String VM_RUNNING_COUNT = "NumofAzureVMsRunning=";
	public static final String V2021_05_01 = "2021-05-01";
	
	// Azure Kubernetes Services Constants
	public static final String V2021_09_01 = "2021-09-01";
	public static final String KUBERNETES_API_VERSION = "?api-version=" + V2021_09_01;
	public static final String KUBERNETES_CLUSTERNAME = "AKSClusterName";
	public static final String URL_GETAZUREKUBERNETESCLUSTERLIST = "/subscriptions/{0}/providers/Microsoft.ContainerService/managedClusters?api-version=" + V2021_09_01;
	/**
	 * Has no query string; KUBERNETES_API_VERSION supplies it. {2} is the cluster name.
	 */
	public static final String URL_GETAZUREKUBERNETESCLUSTER = "/subscriptions/{0}/resourcegroups/{1}/providers/Microsoft.ContainerService/managedClusters/{2}";
	public static final String KUBERNETES_TABLE_STARTS = "<--childresource AzureKubernetesService starts-->\n";
	public static final String KUBERNETES_TABLE_COLUMNS = "Resource Name|Display Name|@Argument-AKSClusterName|@Argument-AKSClusterID|@Argument-ResourceGroupName|@Argument-timeout|@Argument-allowEdit|Monitor VMS\n";
	public static final String KUBERNETES_TABLE_ENDS = "<--childresource AzureKubernetesService ends-->\n";
	public static final String NODEPOOLDETAILS_TABLE_STARTS = "<--table Node Pool Details starts-->\n";
	/**
	 * Sixteen columns, each followed by a tab before its pipe, ending in a newline.
	 */
	public static final String NODEPOOLDETAILS_TABLE_COLUMNS = "NodePoolName\t|NPStatus\t|NPVMSize\t|NPKubernetesVersion\t|NPImageVersion\t|NPMinSize\t|NPMaxSize\t|NPMaxPods\t|NPOSType\t|NPOSSKU\t|NPOSDiskType\t|NPOSDiskSize\t|NPCPUUsage\t|NPDiskUsage\t|NPMemoryRss\t|NPMemoryWS\n";
	public static final String NODEPOOLDETAILS_TABLE_ENDS = "<--table Node Pool Details ends-->\n";
	
	/**
	 * From here on most AKS markers and headers have no trailing newline; only
	 * AKS_NAMESPACE_STARTS and AKS_NAMESPACE_HEADER carry one. Line breaks have to be added
	 * wherever the others are joined.
	 */
	public static final String AKS_NODEDETAILS_STARTS = "<--table Node Details starts-->";
	/**
	 * Some pieces end in a tab and the next starts with the pipe, so the joined result still reads
	 * column-tab-pipe throughout. It has 25 columns, ending with custom_row_availability.
	 */
	public static final String NODE_DETAILS_HEADERS = "NodeName\t|NodeOSImage\t|NodeOS\t|NodeArchitecture\t|NodeType\t|NodeKubeletVersion\t|"
			+ "NodeCreatedTime\t|NodeCondition\t|KSPodsCount\t|NKSPodsCount\t|NodesPodsCount\t|NodeMaxPods\t"
			+ "|ImageCount\t|NodeEphemeralStorage\t|NodeCPUUsage\t|NodeCPUUsagePercent\t|NodeDiskUsage\t|NodeDiskUsagePercent"
			+ "\t|NodeMemoryRSS\t|NodeMemoryRSSPercent\t|NodeMemoryWorkingSet\t|NodeMemoryWorkingSetPercent\t|"
			+ "NodeNetworkInUsage\t|NodeNetworkOutUsage\t|custom_row_availability";
	public static final String AKS_NODEDETAILS_ENDS = "<--table Node Details ends-->";
	public static final String AKS_NAMESPACE_STARTS = "<--table Namespace Details starts-->\n";
	/**
	 * Fourteen columns: name, identity and status first, then per-phase pod counts and container
	 * counts, ending with PodsReadyPercent.
	 */
	public static final String AKS_NAMESPACE_HEADER = "NamespaceName\t|NamespaceUuid\t|NamespaceCreatedTime\t"
			+ "|NamespaceStatus\t|ResourceVersion\t|NamespaceRunningPodsCount\t|NamespacePendingPodsCount\t"
			+ "|NamespaceSucceededPodsCount\t|NamespaceFailedPodsCount\t|NamespaceUnknownPodsCount\t|"
			+ "PodsRestartingContainersCount\t|PodsOOMKilledContainersCount\t|PodsCount\t|PodsReadyPercent\n";
	public static final String AKS_NAMESPACE_ENDS = "<--table Namespace Details ends-->";
	public static final String AKS_PODSDETAILS_STARTS = "<--table Pods Details starts-->";
	/**
	 * Eighteen columns. The continuation line adds the resource request and limit columns and ends
	 * with PodsAge.
	 */
	public static final String AKS_PODSDETAILS_HEADER = "PodsName\t|PodsUuid\t|PodsNamespace\t|PodsCreatedTime\t|PodsApp\t|PodsType\t|PodsStatus\t|PodsStartTime\t|PodsNodeName\t|ContainersCount\t|PodsPVC\t|"
													   + "PodsCPURequest\t|PodsCPULimit\t|PodsMemoryRequest\t|PodsMemoryLimit\t|PodsCreated\t|PodsCreatedMemory\t|PodsAge";
	public static final String AKS_PODSDETAILS_ENDS = "<--table Pods Details ends-->";
	public static final String AKS_SERVICEDETAILS_STARTS = "<--table Service Details starts-->";
	public static final String AKS_SERVICEDETAILS_HEADER = "ServiceName\t|ServiceUuid\t|ServiceNamespace\t|ServiceCreatedTime\t|ServiceType\t|ServiceHostIP\t|ServiceProtocol\t|ServiceTargetPort\t|ServiceApplication";
	public static final String AKS_SERVICEDETAILS_ENDS = "<--table Service Details ends-->";
	public static final String AKS_CONTAINERDETAILS_STARTS = "<--table Container Details starts-->";
	public static final String AKS_CONTAINERDETAILS_HEADER = "ContainerId\t|ContainerName\t|ContainerImage\t|"
			+ "ContainerPodsName\t|ContainerRestartCount\t|ContainerRunningStatus\t|ContainerStartedTime\t|ContainerAge";
	public static final String AKS_CONTAINERDETAILS_ENDS = "<--table Container Details ends-->";
	public static final String AKS_DEPLOYMENTDETAILS_STARTS = "<--table Deployment Details starts-->";
	public static final String AKS_DEPLOYMENTDETAILS_HEADER = "DeploymentName\t|DeploymentUuid\t|DeploymentNamespace\t|DeploymentReplicaCount\t|DeploymentAvailableReplica\t|DeploymentAvailability";
	public static final String AKS_DEPLOYMENTDETAILS_ENDS = "<--table Deployment Details ends-->";
	public static final String AKS_PVDETAILS_STARTS = "<--table Persistent Volumes Details starts-->";
	public static final String AKS_PVDETAILS_HEADER = "PVName\t|PVUuid\t|PVCreatedTime\t|PVStatus\t|PVStorageClass\t|PVCapacity\t|PVAccessMode\t|PVClaim";
	public static final String AKS_PVDETAILS_ENDS = "<--table Persistent Volumes Details ends-->";
	
	public static final String AKS_PVCDETAILS_STARTS = "<--table Persistent Volumes Claim Details starts-->";
	public static final String AKS_PVCDETAILS_HEADER = "PVCName\t|PVCUuid\t|PVCNamespace\t|PVCCreatedTime\t|PVCStatus\t|PVCStorageClass\t|PVCVolume\t|PVCAccessMode\t|PVCRequest";
	public static final String AKS_PVCDETAILS_ENDS = "<--table Persistent Volumes Claim Details ends-->";

	
	
	public static final String KUBERNETES_CLUSTER_COUNT = "NumofAKSClusterCount=";
	public static final String AKSCLUSTER_ID = "AKSClusterID";
	/**
	 * Like the other keys ending in '=', each is a prefix for one key=value line: ClusterStatus=
	 * followed by the status text.
	 */
	public static final String CLUSTER_STATUS = "ClusterStatus=";
	public static final String CLUSTER_FQDN = "ClusterFQDN=";
	public static final String CLUSTER_LOCATION = "ClusterLocation=";
	public static final String AKS_CLUSTER_NODE_READY = "NodeReady=";
	public static final String AKS_CLUSTER_NODE_NOT_READY = "NodeNotReady=";
	public static final String AKS_CLUSTER_POD_RUNNING = "RunningPodsByPhase=";
	public static final String AKS_CLUSTER_POD_PENDING = "PendingPodsByPhase=";
	public static final String AKS_CLUSTER_POD_SUCCEEDED = "SucceededPodsByPhase=";
	public static final String AKS_CLUSTER_POD_FAILED = "FailedPodsByPhase=";
	public static final String AKS_CLUSTER_POD_UNKNOWN = "UnknownPodsByPhase=";
	
	/**
	 * String.format template whose three %s take, in order, the service principal's ID, its secret
	 * and the tenant. Unlike KUBE_AKS_ORG_CRED_LOGIN, the values go in without surrounding quotes.
	 */
	public static final String KUBE_AKS_LOGIN = "login --service-principal -u %s -p %s --tenant %s";
	public static final String KUBE_SET_SUBSCRIPTIONID = "account set --subscription %s";
	/**
	 * The three %s take the resource group, the cluster name and the kubeconfig file path, in that
	 * order. Only the path is quoted, so it alone may contain spaces.
	 */
	public static final String KUBE_GET_CREDENTIAL = "aks get-credentials --resource-group %s --name %s --file \"%s\"";
	
	public static final String CLUSTER_AUTOSCALER_ENABLED = "IsClusterAutoScalerEnabled=";
	public static final String CLUSTER_KUBERNETES_VERSION = "KubernetesVersion=";
	public static final String CLUSTER_AUTOSCALER_HEALTH = "ClusterAutoScaleHealth=";
	public static final String CLUSTER_AUTOSCALER_SCALEDOWN_COOLDOWN = "ClusterScaledownCooldown=";
	public static final String CLUSTER_AUTOSCALER_UNNEEDED_NODES = "ClusterUnneededNodes=";
	public static final String CLUSTER_AUTOSCALER_UNSCHEDULABLE_PODS = "ClusterUnschedulablePods=";
	
	public static final String CLUSTER_NODE_READY_COUNT = "NodeReadyCount=";
	public static final String CLUSTER_NODE_NOT_READY_COUNT = "NodeNotReadyCount=";
	
	/**
	 * Fixed-size list of eleven group names. Spellings such as NampespacePodsDetails are matched
	 * as written.
	 */
	public static final List<String> FRAMEWORKGROUPNAMES = Arrays.asList(
			new String[] { "ClustersLevelMetrics", "ClustersAutoscalerMetrics", "NodePoolDetails",
					"NodeDetailsAvailableInAM", "NampespacePodsDetails", "NodeDetailsAvailableInCI",
					"NodeDetailsNotAvailableInCI", "ClusterNodesReadyCount", "ClusterNodesNotReadyCount",
					"ClusterAMNodesReadyCount", "ClusterAMNodesNotReadyCount" });
	public static final String CLUSTER_ID="ClusterID=";
	
	/**
	 * Both values are wrapped in escaped quotes, so a user name or password containing spaces
	 * stays one argument.
	 */
	public static final String KUBE_AKS_ORG_CRED_LOGIN = "login -u \"%s\" -p \"%s\"";
	/**
	 * Same argument order as KUBE_GET_CREDENTIAL. --overwrite-existing makes the command replace
	 * an existing entry with the same cluster name in the target file instead of failing on it.
	 */
	public static final String KUBE_GET_CREDENTIAL_LINUX = "aks get-credentials --resource-group %s --name %s --overwrite-existing --file \"%s\"";
	/**
	 * Takes no placeholders; it is a fixed argument list.
	 */
	public static final String KUBELOGIN_CONVERT_CMD = "convert-kubeconfig -l azurecli";
	
	//Azure SQL Managed Instance Constants
	public static final String V2021_08_01_PREVIEW = "2021-08-01-preview";
	/**
	 * The version constant already ends in -preview, unlike SQLDATABASE_API_VERSION, which appends
	 * that suffix itself.
	 */
	public static final String SQL_MANAGEDINSTANCE_API_VERSION = "?api-version=" + V2021_08_01_PREVIEW;
	public static final String SQL_MANAGEDINSTANCE_NAME = "InstanceName";
	public static final String URL_GET_AZURE_SQL_MANAGEDINSTANCE_LIST = "/subscriptions/{0}/providers/Microsoft.Sql/managedInstances?api-version=" + V2021_08_01_PREVIEW;
	/**
	 * Neither this path nor the database list path below has a query string;
	 * SQL_MANAGEDINSTANCE_API_VERSION supplies one.
	 */
	public static final String URL_GET_AZURE_SQL_MANAGEDINSTANCE = "/subscriptions/{0}/resourcegroups/{1}/providers/Microsoft.Sql/managedInstances/{2}";
	
	public static final String URL_GET_AZURE_SQL_MANAGEDINSTANCE_DATABASE_LIST = "/subscriptions/{0}/resourcegroups/{1}/providers/Microsoft.Sql/managedInstances/{2}/databases";
	

	public static final String SQL_MANAGEDINSTANCE_TABLE_STARTS = "<--childresource AzureSQLManagedInstance starts-->\n";
	public static final String SQL_MANAGEDINSTANCE_TABLE_COLUMNS = "Resource Name|Display Name|@Argument-InstanceName|@Argument-InstanceID|@Argument-ResourceGroupName|Monitor VMS\n";
	public static final String SQL_MANAGEDINSTANCE_TABLE_ENDS = "<--childresource AzureSQLManagedInstance ends-->\n";

	public static final String SQL_MANAGEDINSTANCE_DATABASE_TABLE_STARTS = "<--table SQLMIDatabase starts-->\n";
	/**
	 * Six columns joined from two pieces, ending in a newline.
	 */
	public static final String SQL_MANAGEDINSTANCE_DATABASE_TABLE_COLUMNS = "DBName|DBStatus|DBPrimaryLocation|DBSecondaryLocation|"
			+ "DBCreationDate|DBEarliestRestoreDate\n";
	public static final String SQL_MANAGEDINSTANCE_DATABASE_TABLE_ENDS = "<--table SQLMIDatabase ends-->\n";

	
	public static final String SQL_MANAGEDINSTANCE_CLUSTER_COUNT = "NumofSQLManagedInstanceCount=";
	public static final String SQL_MANAGEDINSTANCE_ID = "InstanceID";
	public static final String SQL_MANAGEDINSTANCE_STORAGESIZEINGB = "InstanceStorageSizeInGB=";
	public static final String SQL_MANAGEDINSTANCE_VCORECOUNT = "VirtualCoreCount=";
	public static final String SQL_MANAGEDINSTANCE_STATE = "InstanceState=";
	public static final String SQL_MANAGEDINSTANCE_TIER = "InstanceTier=";
	public static final String SQL_MANAGEDINSTANCE_LOCATION = "InstanceLocation=";
	public static final String SQL_MANAGEDINSTANCE_PROVISIONINGSTATE = "ProvisioningState=";
	public static final String SQL_MANAGEDINSTANCE_FQDN = "FQDN=";
	public static final String SQL_MANAGEDINSTANCE_TLSVERSION = "TLSVersion=";
	/**
	 * Same text as SQL_MANAGEDINSTANCE_ID and SQL_MANAGEDINSTANCE_NAME with '=' added. The plain
	 * forms appear as argument columns, and these begin key=value lines.
	 */
	public static final String SQL_MI_INSTANCE_ID= "InstanceID=";
	public static final String SQL_MI_NAME = "InstanceName=";
	public static final String SQL_MANAGEDINSTANCE_POOL_ID = "InstancePoolID=";
	
	public static final String V2022_01_01 = "2022-01-01";
	
	//Azure LoadBalancer Constants
	public static final String V2018_01_01 = "2018-01-01";
	/**
	 * Built from V2022_01_01, declared above; V2018_01_01 on the preceding line is not part of it.
	 */
	public static final String LOADBALANCER_API_VERSION = "?api-version=" + V2022_01_01;
	public static final String URL_GET_AZURE_LOADBALANCER_LIST = "/subscriptions/{0}/providers/Microsoft.Network/loadBalancers?api-version=" + V2022_01_01;
	/**
	 * Has no query string. Append LOADBALANCER_API_VERSION first, then optionally
	 * AZURE_LOADBALANCER_EXPAND.
	 */
	public static final String URL_GET_AZURE_LOADBALANCER = "/subscriptions/{0}/resourcegroups/{1}/providers/Microsoft.Network/loadBalancers/{2}";
	/**
	 * Begins with '&', so it must come after the '?' version parameter. The comma-separated list
	 * expands the backend pools' IP configurations and the frontend configurations' public IP and
	 * public IP prefix.
	 */
	public static final String AZURE_LOADBALANCER_EXPAND = "&$expand=backendAddressPools/backendIPConfigurations,frontendIpConfigurations/publicIpAddress,frontendIpConfigurations/publicIPPrefix";
	
	public static final String LOADBALANCER_NAME = "LoadBalancerName";
	public static final String LOADBALANCER_ID = "LoadBalancerID";

	public static final String LOADBALANCER_LOCATION = "LoadBalancerLocation=";
	public static final String LOADBALANCER_SKU = "SKU=";
	public static final String LOADBALANCER_TIER = "Tier=";
	
	public static final String LOADBALANCER_TABLE_STARTS = "<--childresource AzureLoadBalancer starts-->\n";
	public static final String LOADBALANCER_TABLE_COLUMNS = "Resource Name|Display Name|@Argument-LoadBalancerName|@Argument-LoadBalancerID|@Argument-ResourceGroupName|Monitor VMS\n";
	public static final String LOADBALANCER_TABLE_ENDS = "<--childresource AzureLoadBalancer ends-->\n";

	/**
	 * Standard and basic load balancers are counted under separate '='-terminated keys.
	 */
	public static final String STANDARD_LOADBALANCER_COUNT = "NumofStandardLoadBalancerCount=";
	public static final String BASIC_LOADBALANCER_COUNT = "NumofBasicLoadBalancerCount=";
	
	/**
	 * Twelve pipe-separated columns with no trailing newline and no start or end marker of their
	 * own.
	 */
	public static final String LOADBALANCER_FRONTENDIP_TABLE_COLUMNS = "FrontendIPAddress|FrontendIPAddressName|FrontendIPAddressTotalByteCount|"
			+ "FrontendIPAddressDataPathAvailability|FrontendIPAddressHealthProbeStatus|FrontendIPAddressTotalPacketCount|"
			+ "FrontendIPAddressTotalSNATConnectionCount|FrontendIPAddressSuccessfulSNATConnectionCount|"
			+ "FrontendIPAddressPendingSNATConnectionCount|FrontendIPAddressFailedSNATConnectionCount|"
			+ "FrontendIPAddressTotalSYNCount|FrontendIPAddressTotalUsedSNATPorts";
	
	/**
	 * Seven columns covering probe status and SNAT counts for one backend address, with no
	 * trailing newline.
	 */
	public static final String LOADBALANCER_BACKENDIPADDRESS_TABLE_COLUMNS = "BackendIPAddress|BackendIPAddressHealthProbeStatus|"
			+ "BackendIPAddressTotalSNATConnectionCount|BackendIPAddressSuccessfulSNATConnectionCount|"
			+ "BackendIPAddressPendingSNATConnectionCount|BackendIPAddressFailedSNATConnectionCount|"
			+ "BackendIPAddressTotalUsedSNATPorts";
	
	public static final String LOADBALANCER_FRONTENDIPCONFIGURATIONS_TABLE_STARTS = "<--table FrontendIPConfigurations starts-->\n";
	/**
	 * Four columns with no trailing newline, although the marker lines on either side end in one.
	 */
	public static final String LOADBALANCER_FRONTENDIPCONFIGURATIONS_TABLE_COLUMNS = "FrontendIPConfigurationName|FrontendIPConfigurationIPAddress|FrontendIPConfigurationProvisioningState|PrivateIPAllocationMethod";
	public static final String LOADBALANCER_FRONTENDIPCONFIGURATIONS_TABLE_ENDS = "<--table FrontendIPConfigurations ends-->\n";
	
	public static final String LOADBALANCER_BACKENDADDRESSPOOL_TABLE_STARTS = "<--table BackendAddressPool starts-->\n";
	/**
	 * Nine columns. The first combines pool name and IP address, which keeps it distinct when one
	 * pool holds several addresses.
	 */
	public static final String LOADBALANCER_BACKENDADDRESSPOOL_TABLE_COLUMNS = "BackendAddressPoolNameWithIPAddress|BackendAddressPoolName|BackendAddressPoolProvisioningState|"
			+ "BackendAddressIPAddress|BackendAddressName|BackendAddressStatus|BackendAddressInboundNatRuleName|"
			+ "BackendAddressFrontendPort|BackendAddressBackendPort";
	public static final String LOADBALANCER_BACKENDADDRESSPOOL_TABLE_ENDS = "<--table BackendAddressPool ends-->\n";
	
	public static final String BASIC_LOADBALANCER_TABLE_STARTS = "<--table AzureBasicLoadBalancer starts-->\n";
	/**
	 * Seven columns. The first joins the name with the resource group, and the header ends in a
	 * newline.
	 */
	public static final String BASIC_LOADBALANCER_TABLE_COLUMN = "BasicLoadBalancerNameWithRGP|BasicLoadBalancerName|BasicLBProvisioningState|BasicLBResourceGroupName|BasicLBLocation|BasicLBSKU|BasicLBTier\n";
	public static final String BASIC_LOADBALANCER_TABLE_ENDS = "<--table AzureBasicLoadBalancer ends-->\n";
	
	/**
	 * Three fixed-size lists of group names, split by level: whole load balancer, frontend IP
	 * address and backend IP address.
	 */
	public static final List<String> LOADBALANCER_FRAMEWORKGROUPNAMES_LB_LEVEL = Arrays.asList(new String[] {"LBLevelMetrics", "LBLevelInMetrics"
			,"LBLevelOutMetrics", "LBLevelSuccessfulSNATMetrics", "LBLevelPendingSNATMetrics", "LBLevelFailedSNATMetrics"});
	
	public static final List<String> LOADBALANCER_FRAMEWORKGROUPNAMES_FRONTENDIP_LEVEL = Arrays.asList(new String[] {"FrontendIPAddressLevelMetrics"
			, "FrontendIPAddressLevelSuccessfulSNATMetrics","FrontendIPAddressLevelPendingSNATMetrics","FrontendIPAddressLevelFailedSNATMetrics"});
	
	public static final List<String> LOADBALANCER_FRAMEWORKGROUPNAMES_BACKENDIP_LEVEL = Arrays.asList(new String[] {"BackendIPAddressLevelMetrics"
			, "BackendIPAddressLevelSuccessfulSNATMetrics","BackendIPAddressLevelPendingSNATMetrics","BackendIPAddressLevelFailedSNATMetrics"});
	
	
	public static final String AZURE_CHILDTYPE_PREMIUMSTORAGEACCOUNTS = "PremiumStorageAccount";
	public static final String STANDARD = "Standard";
	public static final String PREMIUM_STORAGEACCOUNT_TABLE_STARTS = "<--childresource AzurePremiumStorageAccount starts-->\n";
	public static final String PREMIUM_STORAGEACCOUNT_TABLE_HEADERS = "Resource Name|Display Name|@Argument-StorageResourceID|@Argument-allowEdit|Monitor VMS\n";
	public static final String PREMIUM_STORAGEACCOUNT_TABLE_ENDS = "<--childresource AzurePremiumStorageAccount ends-->\n";
	
	// XML Files
	public static final String FRAMEWORK_XML_AZUREPREMIUMSTORAGEBLOBSERVICE = "." + File.separator + "conf"+File.separator
			+ "MicrosoftAzureConfigurations" +  File.separator + "AzurePremiumStorageBlobService.xml";
	public static final String FRAMEWORK_XML_AZUREPREMIUMSTORAGEFILESERVICE = "." + File.separator + "conf" + File.separator
			+ "MicrosoftAzureConfigurations" + File.separator + "AzurePremiumStorageFileService.xml";
	public static final String FRAMEWORK_XML_AZUREPREMIUMSTORAGECAPACITYMETRICS = "." + File.separator + "conf" + File.separator
			+ "MicrosoftAzureConfigurations" + File.separator + "AzurePremiumStorageCapacityMetrics.xml";
	
	// PremiumStorageBlob
	// PremiumStorageFile
	public static final String PREMIUM_BLOB = "PremiumBlob";
	public static final String PREMIUM_FILE = "PremiumFile";
	/**
	 * Capacity group names for the two premium storage kinds, written in upper case, unlike
	 * PREMIUM_BLOB and PREMIUM_FILE.
	 */
	public static final String PREMIUMBLOB_CAPACITYGROUPNAME = "BLOBCAPACITY";
	public static final String PREMIUMFILE_CAPACITYGROUPNAME = "FILECAPACITY";
	
	
	/**
	 * A Gson JsonObject mapping lower-case region codes to display text. Names with a
	 * parenthesised prefix are single regions, while plain ones such as asia or europe name wider
	 * areas. addProperty replaces any existing key, so a repeated code would keep its last value.
	 */
	public static final JsonObject REGIONCODEANDNAME = new JsonObject();
	static {
		// If an addProperty call throws, the catch only prints the trace, and the entries added
		// before the failure stay in place.
		try {
			REGIONCODEANDNAME.addProperty("uae", "United Arab Emirates");
			REGIONCODEANDNAME.addProperty("qatarcentral", "(Middle East) Qatar Central");
			REGIONCODEANDNAME.addProperty("uaecentral", "(Middle East) UAE Central");
			REGIONCODEANDNAME.addProperty("uaenorth", "(Middle East) UAE North");
			REGIONCODEANDNAME.addProperty("unitedstates", "United States");
			REGIONCODEANDNAME.addProperty("unitedstateseuap", "United States EUAP");
			REGIONCODEANDNAME.addProperty("centralus", "(US) Central US");
			REGIONCODEANDNAME.addProperty("centralusstage", "(US) Central US (Stage)");
			REGIONCODEANDNAME.addProperty("centraluseuap", "(US) Central US EUAP");
			REGIONCODEANDNAME.addProperty("northcentralus", "(US) North Central US");
			REGIONCODEANDNAME.addProperty("northcentralusstage", "(US) North Central US (Stage)");
			REGIONCODEANDNAME.addProperty("westcentralus", "(US) West Central US");
			REGIONCODEANDNAME.addProperty("southcentralus", "(US) South Central US");
			REGIONCODEANDNAME.addProperty("southcentralusstage", "(US) South Central US (Stage)");
			REGIONCODEANDNAME.addProperty("southcentralusstg", "(US) South Central US STG");
			REGIONCODEANDNAME.addProperty("eastus", "(US) East US");
			REGIONCODEANDNAME.addProperty("eastus2", "(US) East US 2");
			REGIONCODEANDNAME.addProperty("eastusstage", "(US) East US (Stage)");
			REGIONCODEANDNAME.addProperty("eastus2stage", "(US) East US 2 (Stage)");
			REGIONCODEANDNAME.addProperty("eastus2euap", "(US) East US 2 EUAP");
			REGIONCODEANDNAME.addProperty("eastusstg", "(US) East US STG");
			REGIONCODEANDNAME.addProperty("westus", "(US) West US");
			REGIONCODEANDNAME.addProperty("westus2", "(US) West US 2");
			REGIONCODEANDNAME.addProperty("westus3", "(US) West US 3");
			REGIONCODEANDNAME.addProperty("westusstage", "(US) West US (Stage)");
			REGIONCODEANDNAME.addProperty("westus2stage", "(US) West US 2 (Stage)");
			REGIONCODEANDNAME.addProperty("asia", "Asia");
			REGIONCODEANDNAME.addProperty("australia", "Australia");
			REGIONCODEANDNAME.addProperty("asiapacific", "Asia Pacific");
			REGIONCODEANDNAME.addProperty("australiacentral", "(Asia Pacific) Australia Central");
			REGIONCODEANDNAME.addProperty("australiacentral2", "(Asia Pacific) Australia Central 2");
			REGIONCODEANDNAME.addProperty("australiaeast", "(Asia Pacific) Australia East");
			REGIONCODEANDNAME.addProperty("australiasoutheast", "(Asia Pacific) Australia Southeast");
			REGIONCODEANDNAME.addProperty("korea", "Korea");
			REGIONCODEANDNAME.addProperty("koreacentral", "(Asia Pacific) Korea Central");
			REGIONCODEANDNAME.addProperty("koreasouth", "(Asia Pacific) Korea South");
			REGIONCODEANDNAME.addProperty("india", "India");
			REGIONCODEANDNAME.addProperty("centralindia", "(Asia Pacific) Central India");
			REGIONCODEANDNAME.addProperty("westindia", "(Asia Pacific) West India");
			REGIONCODEANDNAME.addProperty("southindia", "(Asia Pacific) South India");
			REGIONCODEANDNAME.addProperty("jioindiacentral", "(Asia Pacific) Jio India Central");
			REGIONCODEANDNAME.addProperty("jioindiawest", "(Asia Pacific) Jio India West");
			REGIONCODEANDNAME.addProperty("japan", "Japan");
			REGIONCODEANDNAME.addProperty("japanwest", "(Asia Pacific) Japan West");
			REGIONCODEANDNAME.addProperty("japaneast", "(Asia Pacific) Japan East");
			REGIONCODEANDNAME.addProperty("eastasia", "(Asia Pacific) East Asia");
			REGIONCODEANDNAME.addProperty("eastasiastage", "(Asia Pacific) East Asia (Stage)");
			REGIONCODEANDNAME.addProperty("southeastasia", "(Asia Pacific) Southeast Asia");
			REGIONCODEANDNAME.addProperty("southeastasiastage", "(Asia Pacific) Southeast Asia (Stage)");
			REGIONCODEANDNAME.addProperty("europe", "Europe");
			REGIONCODEANDNAME.addProperty("norway", "Norway");
			REGIONCODEANDNAME.addProperty("france", "France");
			REGIONCODEANDNAME.addProperty("francecentral", "(Europe) France Central");
			REGIONCODEANDNAME.addProperty("francesouth", "(Europe) France South");
			REGIONCODEANDNAME.addProperty("norwayeast", "(Europe) Norway East");
			REGIONCODEANDNAME.addProperty("norwaywest", "(Europe) Norway West");
			REGIONCODEANDNAME.addProperty("northeurope", "(Europe) North Europe");
			REGIONCODEANDNAME.addProperty("westeurope", "(Europe) West Europe");
			REGIONCODEANDNAME.addProperty("swedencentral", "(Europe) Sweden Central");
			REGIONCODEANDNAME.addProperty("uk", "United Kingdom");
			REGIONCODEANDNAME.addProperty("ukwest", "(Europe) UK West");
			REGIONCODEANDNAME.addProperty("uksouth", "(Europe) UK South");
			REGIONCODEANDNAME.addProperty("germany", "Germany");
			REGIONCODEANDNAME.addProperty("germanynorth", "(Europe) Germany North");
			REGIONCODEANDNAME.addProperty("germanywestcentral", "(Europe) Germany West Central");
			REGIONCODEANDNAME.addProperty("switzerland", "Switzerland");
			REGIONCODEANDNAME.addProperty("switzerlandnorth", "(Europe) Switzerland North");
			REGIONCODEANDNAME.addProperty("switzerlandwest", "(Europe) Switzerland West");
			REGIONCODEANDNAME.addProperty("brazil", "Brazil");
			REGIONCODEANDNAME.addProperty("brazilsouth", "(South America) Brazil South");
			REGIONCODEANDNAME.addProperty("brazilsoutheast", "(South America) Brazil Southeast");
			REGIONCODEANDNAME.addProperty("canada", "Canada");
			REGIONCODEANDNAME.addProperty("canadacentral", "(Canada) Canada Central");
			REGIONCODEANDNAME.addProperty("canadaeast", "(Canada) Canada East");
			REGIONCODEANDNAME.addProperty("southafrica", "South Africa");
			REGIONCODEANDNAME.addProperty("southafricanorth", "(Africa) South Africa North");
			REGIONCODEANDNAME.addProperty("southafricawest", "(Africa) South Africa West");
			REGIONCODEANDNAME.addProperty("global", "Global");
			REGIONCODEANDNAME.addProperty("singapore", "Singapore");
			// The government codes. usgovvirginia, usgovarizona and usgovtexas are the three
			// listed in QUOTANAMESPACE_PRIMARYREGIONS_AZUREGOVCLOUD.
			REGIONCODEANDNAME.addProperty("usgovvirginia", "(US) USGov Virginia");
			REGIONCODEANDNAME.addProperty("usgovarizona", "(US) USGov Arizona");
			REGIONCODEANDNAME.addProperty("usdodcentral", "(US) USDoD Central");
			REGIONCODEANDNAME.addProperty("usdodeast", "(US) USDoD East");
			REGIONCODEANDNAME.addProperty("usgoviowa", "(US) USGov Iowa");
			REGIONCODEANDNAME.addProperty("usgovtexas", "(US) USGov Texas");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	/**
	 * Builds a new Hashtable on each call, so a caller can change the result without affecting
	 * later calls. Keys are Windows performance counter paths, and each Java double backslash is
	 * one backslash, so the first key reads \Processor Information(_Total)\% User Time. Values are
	 * the attribute names. Hashtable rejects null keys and values.
	 */
	public Hashtable<String, String> windowsMetricsMap() {
		Hashtable<String, String> metricsMap = new Hashtable<String, String>();

		metricsMap.put("\\Processor Information(_Total)\\% User Time", "TotalProcessorUserTime");
		metricsMap.put("\\Processor Information(_Total)\\% Privileged Time", "TotalProcessorPriviledgedTime");
		metricsMap.put("\\Processor Information(_Total)\\Processor Frequency", "TotalProcessorFrequency");
		metricsMap.put("\\System\\Processes", "SystemProcessCount");
		metricsMap.put("\\System\\Context Switches/sec", "NumOfContextSwitchesPerSec");
		metricsMap.put("\\Process(_Total)\\Thread Count", "TotThreadCountofProcesses");
		metricsMap.put("\\Process(_Total)\\Handle Count", "TotObjHandleCountofProcesses");
		// Several target names end in MB while the counters are byte counts. The map only renames
		// them and holds no scale factor.
		metricsMap.put("\\Memory\\Committed Bytes", "CommittedBytesMB");
		metricsMap.put("\\Memory\\Available Bytes", "AvailableBytesMB");
		metricsMap.put("\\Memory\\% Committed Bytes In Use", "CommittedBytesInUsePercent");
		metricsMap.put("\\Memory\\Page Faults/sec", "PageFaultsPerSec");
		metricsMap.put("\\Memory\\Pool Paged Bytes", "PoolPagedBytesMB");
		metricsMap.put("\\Memory\\Pool Nonpaged Bytes", "PoolNonpagedBytesMB");

		return metricsMap;

	}

	/**
	 * Same shape with nine entries keyed by builtin metric paths. Every value starts with LINUX,
	 * keeping the names apart from the thirteen Windows ones.
	 */
	public Hashtable<String, String> linuxMetricsMap() {
		Hashtable<String, String> metricsMap = new Hashtable<String, String>();
		metricsMap.put("/builtin/disk/averagereadtime", "LINUXAverageReadTime");
		metricsMap.put("/builtin/disk/averagewritetime", "LINUXAverageWriteTime");
		metricsMap.put("/builtin/memory/availablememory", "LINUXAvailableMemory");
		metricsMap.put("/builtin/memory/percentusedswap", "LINUXPercentUsedSwap");
		metricsMap.put("/builtin/memory/usedmemory", "LINUXUsedMemory");
		metricsMap.put("/builtin/memory/percentavailablememory", "LINUXPercentAvailableMemory");
		metricsMap.put("/builtin/processor/percentidletime", "LINUXPercentIdleTime");
		metricsMap.put("/builtin/processor/percentiowaittime", "LINUXPercentIOWaitTime");
		metricsMap.put("/builtin/processor/percentprocessortime", "LINUXPercentProcessorTime");

		return metricsMap;
	}

	/**
	 * Each equals a child type from AZURE_EXISTING_CHILD_MONITORS followed by MONITOR_TYPE_NAME,
	 * so it matches an entry the loop below puts into discoveryAttributes. LOADBALANCERS_NAME is
	 * LoadBalancer_Name, singular like its child type.
	 */
	public static final String VIRTUALMACHINES_NAME = "VirtualMachines_Name";
	public static final String STORAGEACCOUNTS_NAME = "StorageAccounts_Name";
	public static final String PREMIUMSTORAGEACCOUNT_NAME = "PremiumStorageAccount_Name";
	public static final String SQLDATABASES_NAME = "SQLDatabases_Name";
	public static final String SERVICEBUS_NAME = "ServiceBus_Name";
	public static final String KUBERNETESSERVICES_NAME = "KubernetesServices_Name";
	public static final String SQLMANAGEDINSTANCE_NAME = "SQLManagedInstance_Name";
	public static final String LOADBALANCERS_NAME = "LoadBalancer_Name";
	/**
	 * The suffix the loop below appends. Changing it changes every generated attribute but not the
	 * spelled-out constants above, which would then no longer match.
	 */
	public static final String MONITOR_TYPE_NAME = "_Name";
	
	/**
	 * Each equals a child type followed by MONITOR_TYPE_RESRCGRPNAME, mirroring the _Name
	 * constants above.
	 */
	public static final String VIRTUALMACHINES_RESRCGRPNAME = "VirtualMachines_ResourceGroupName";
	public static final String STORAGEACCOUNTS_RESRCGRPNAME = "StorageAccounts_ResourceGroupName";
	public static final String PREMIUMSTORAGEACCOUNT_RESRCGRPNAME = "PremiumStorageAccount_ResourceGroupName";
	public static final String SQLDATABASES_RESRCGRPNAME = "SQLDatabases_ResourceGroupName";
	public static final String SERVICEBUS_RESRCGRPNAME = "ServiceBus_ResourceGroupName";
	public static final String KUBERNETESSERVICES_RESRCGRPNAME = "KubernetesServices_ResourceGroupName";
	public static final String SQLMANAGEDINSTANCE_RESRCGRPNAME = "SQLManagedInstance_ResourceGroupName";
	public static final String LOADBALANCERS_RESRCGRPNAME = "LoadBalancer_ResourceGroupName";
	public static final String MONITOR_TYPE_RESRCGRPNAME = "_ResourceGroupName";
	
	/**
	 * Filled below with two names per supported service. With 30 services it holds 60 strings in
	 * the order VirtualMachines_Name, VirtualMachines_ResourceGroupName, StorageAccounts_Name, and
	 * so on.
	 */
	public static List<String> discoveryAttributes = new ArrayList<String>();

	static {
		// Relies on static initialization running in textual order. If this block were moved
		// between the list's declaration and the block that fills it, it would iterate an empty
		// list and add nothing.
		for(String monitorType: AZURE_SUPPORTEDSERVICES) {
			discoveryAttributes.add(monitorType + MONITOR_TYPE_NAME);
			discoveryAttributes.add(monitorType + MONITOR_TYPE_RESRCGRPNAME);
		}
	}

////// Azure Multiple Service Types == Constants
	// {0} - SubscriptionID {1} - Filter
	public static final String URL_GET_AZURE_RESOURCES = "/subscriptions/{0}/resources?api-version=2021-04-01{1}";
	/**
	 * A generic marker pair, header and count key for service types identified only by resource
	 * ID; the single argument column is AzureResourceID. The word serviceType is literal text in
	 * these strings.
	 */
	public static final String CHILD_RESOURCE_STARTS = "<--childresource serviceType starts-->\n";
	public static final String CHILD_RESOURCE_ENDS = "<--childresource serviceType ends-->\n";
	public static final String CHILD_TABLE_COLUMNS = "Resource Name|Display Name|@Argument-AzureResourceID|Monitor VMS\n";
	public static final String NUM_OF_CHILD_MONITORS_COUNT = "NumOfServiceTypeCount=";
	/**
	 * A fixed-size list of the eight child type constants, in the same order as the start of
	 * AZURE_SUPPORTEDSERVICES.
	 */
	public static final List<String> AZURE_EXISTING_CHILD_MONITORS = Arrays.asList(AZURE_CHILDTYPE_VIRTUALMACHINE, AZURE_CHILDTYPE_STORAGEACCOUNTS,
			AZURE_CHILDTYPE_PREMIUMSTORAGEACCOUNTS, AZURE_CHILDTYPE_SQLDATABASES, AZURE_CHILDTYPE_SERVICEBUSES, AZURE_CHILDTYPE_KUBERNETES, 
			AZURE_CHILDTYPE_SQL_MANAGEDINSTANCE, AZURE_CHILDTYPE_LOADBALANCER);
	
	/**
	 * Twenty-two names, exactly the keys of SERVICEANDNAMESPACEMAPPING, though in a different
	 * order.
	 */
	public static final List<String> AZURE_AUTOMATED_MONITOR_TYPES = Arrays.asList("AzurePostgreSQLServer",
			"AzureAppService", "AzureFunctions", "AzureVirtualNetwork", "AzureVMScaleSets",
			"AzureSynapseAnalytics", "AzureMariaDBServer", "AzureMySQLServer", "AzureRedisCache", "AzureCosmosDB",
			"AzureNetworkInterface", "AzureExpressRouteCircuit", "AzurePublicIPAddress",
			"AzureVNetGateway", "AzureApplicationGateway", "AzureDNSZone", "AzurePrivateDNSZone", "AzureFirewall",
			"AzureTrafficManagerProfile", "AzureConnection", "AzureNetworkWatcherConnection",
			"AzureFrontDoorAndCDNProfile");//No I18N
	
	
	
////// Azure Multiple Service Types ends

	public static final String GET_FRAMEWORK_GROUP_NAMES = "getFrameworkGroupNames";
	/**
	 * Strings written in method-name form. Anything compared against them matches only the exact
	 * text, case included.
	 */
	public static final String GET_CONFIMETRIC_MAPPING = "getConfigMetricMapping";
	public static final String GET_PERFORMANCE_METRIC_NAME_AND_VALUE = "getPerformanceMetricNameAndValue";
	public static final String GET_PERFORMANCE_METRICS_FORMATTED_VALUES = "getFormattedValuesForPerformanceMetrics";
	// Fetching Key Value pair values for selected keys
	public static final String AZURE_RESOURCE_CONSTANTS_PACKAGE = "com.me.apm.microsoftazure.resources.constants.";
	public static final String CONSTANTS = "Constants";

	public static final String GET_API = "getAPI";
	public static final String GET_API_VERSION = "getAPIVersion";

	public static final String GET_GROUP_SPECIFIC_DATA = "getGroupSpecificData";
	public static final String GET_PERF_ATTRIBUTE_NAME = "getPerfAttributeName";
	
	public static final String GET_STATE_METRIC_NAME = "getStateMetricName";
	public static final String GET_STATE_METRIC_VALUE = "getStateMetricValue";
	
	public static final String GET_DCC_COMPONENTS_GROUP_NAMES = "getDCCComponentsGroupNames";
	
	public static final String GET_REDIS_SPECIFIC_GROUP_NAMES = "getRedisSpecificGroupNames";

	
	public static final String REDIS_SHARD_TABLE_STARTS = "<--table ShardData starts-->\n";
	/**
	 * Seventeen columns: ShardID, then one column per REDIS_SHARD_METRICS entry in the same order,
	 * each with a Shard prefix and a capitalised first letter, so cachehits becomes
	 * ShardCachehits.
	 */
	public static final String REDIS_SHARD_TABLE_COLUMNS = "ShardID|ShardConnectedclients|ShardTotalcommandsprocessed|"
			+ "ShardCachehits|ShardCachemisses|ShardGetcommands|ShardSetcommands|ShardOperationsPerSecond|"
			+ "ShardEvictedkeys|ShardTotalkeys|ShardExpiredkeys|ShardUsedmemory|ShardUsedmemoryRss|"
			+ "ShardServerLoad|ShardCacheWrite|ShardCacheRead|ShardPercentProcessorTime\n";
	public static final String REDIS_SHARD_TABLE_ENDS = "<--table ShardData ends-->\n";
	/**
	 * Sixteen metric names in the column order of REDIS_SHARD_TABLE_COLUMNS. Reordering either one
	 * without the other misaligns the values.
	 */
	public static final List<String> REDIS_SHARD_METRICS = Arrays.asList("connectedclients", "totalcommandsprocessed",
			"cachehits", "cachemisses", "getcommands", "setcommands", "operationsPerSecond", "evictedkeys", "totalkeys",
			"expiredkeys", "usedmemory", "usedmemoryRss", "serverLoad", "cacheWrite", "cacheRead",
			"percentProcessorTime");

	/**
	 * Maps each automated monitor type to one or more ARM resource types, comma-separated with no
	 * spaces, so a split on ',' gives the list; AzurePostgreSQLServer yields two types. The keys
	 * are exactly the 22 names of AZURE_AUTOMATED_MONITOR_TYPES.
	 */
	public static final JsonObject SERVICEANDNAMESPACEMAPPING = new JsonObject();

	static {
		try {
			// Three types. The CDN profile type appears in two letter cases, so a case-sensitive
			// comparison matches either spelling.
			SERVICEANDNAMESPACEMAPPING.addProperty("AzureFrontDoorAndCDNProfile", "Microsoft.Cdn/profiles,"
					+ "microsoft.cdn/profiles,Microsoft.Network/frontdoors");
			SERVICEANDNAMESPACEMAPPING.addProperty("AzureConnection", "Microsoft.Network/connections");
			SERVICEANDNAMESPACEMAPPING.addProperty("AzureTrafficManagerProfile", "Microsoft.Network/trafficmanagerprofiles");
			SERVICEANDNAMESPACEMAPPING.addProperty("AzureNetworkWatcherConnection", "Microsoft.Network/networkWatchers/connectionMonitors");
			SERVICEANDNAMESPACEMAPPING.addProperty("AzureFirewall", "Microsoft.Network/azureFirewalls");
			SERVICEANDNAMESPACEMAPPING.addProperty("AzureApplicationGateway", "Microsoft.Network/applicationGateways");
			SERVICEANDNAMESPACEMAPPING.addProperty("AzureDNSZone", "Microsoft.Network/dnszones");
			SERVICEANDNAMESPACEMAPPING.addProperty("AzurePrivateDNSZone", "Microsoft.Network/privateDnsZones");
			SERVICEANDNAMESPACEMAPPING.addProperty("AzureVNetGateway", "Microsoft.Network/virtualNetworkGateways");
			SERVICEANDNAMESPACEMAPPING.addProperty("AzureNetworkInterface", "Microsoft.Network/networkInterfaces");
			// AzureAppService and AzureFunctions both map to Microsoft.Web/sites, so the resource
			// type alone cannot tell them apart.
			SERVICEANDNAMESPACEMAPPING.addProperty("AzureAppService", "Microsoft.Web/sites");
			SERVICEANDNAMESPACEMAPPING.addProperty("AzureFunctions", "Microsoft.Web/sites");
			SERVICEANDNAMESPACEMAPPING.addProperty("AzureVirtualNetwork", "Microsoft.Network/virtualNetworks");
			SERVICEANDNAMESPACEMAPPING.addProperty("AzureExpressRouteCircuit", "Microsoft.Network/expressRouteCircuits");
			SERVICEANDNAMESPACEMAPPING.addProperty("AzurePublicIPAddress", "Microsoft.Network/publicIPAddresses");
			SERVICEANDNAMESPACEMAPPING.addProperty("AzureVMScaleSets", "Microsoft.Compute/virtualMachineScaleSets");
			SERVICEANDNAMESPACEMAPPING.addProperty("AzureSynapseAnalytics", "Microsoft.Synapse/workspaces");
			SERVICEANDNAMESPACEMAPPING.addProperty("AzurePostgreSQLServer", "Microsoft.DBforPostgreSQL/servers,Microsoft.DBforPostgreSQL/flexibleServers");
			// Two Redis resource types are mapped to the one monitor type, separated by a comma.
			SERVICEANDNAMESPACEMAPPING.addProperty("AzureRedisCache", "Microsoft.Cache/Redis,Microsoft.Cache/redisEnterprise");
			SERVICEANDNAMESPACEMAPPING.addProperty("AzureMariaDBServer", "Microsoft.DBforMariaDB/servers");
			SERVICEANDNAMESPACEMAPPING.addProperty("AzureCosmosDB", "Microsoft.DocumentDb/databaseAccounts");
			SERVICEANDNAMESPACEMAPPING.addProperty("AzureMySQLServer", "Microsoft.DBforMySQL/flexibleServers");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A SimpleDateFormat pattern of four-digit year, month and day joined by hyphens; MM is the
	 * month, whereas lower-case mm would be minutes.
	 */
	public static final String AZUREBILLINGDATEFORMAT = "yyyy-MM-dd";
	public static final String V2018_03_01 = "2018-03-01";
	/**
	 * $top=2 limits the response to two billing periods, and the version is sent with -preview
	 * appended.
	 */
	public static final String URL_GETAZUREBILLINGPERIODLIST = "/subscriptions/{0}/providers/Microsoft.Billing/billingPeriods?api-version="+V2018_03_01+"-preview&$top=2";
	public static final String V2023_03_01 = "2023-03-01";
	/**
	 * The query and forecast endpoints share one version constant and take the subscription ID as
	 * {0}.
	 */
	public static final String URL_CURRENTBCEXPENDITURES = "/subscriptions/{0}/providers/Microsoft.CostManagement/query?api-version="+V2023_03_01;
	public static final String URL_CURRENTBCFORECASTAMOUNT = "/subscriptions/{0}/providers/Microsoft.CostManagement/forecast?api-version="+V2023_03_01;
	public static final String BILLINGPERIOD = "BillingPeriod";
	public static final String TOTALEXPENDITURE = "TotalExpenditure";
	public static final String PREVIOUSBCEXPENDITURE = "LastBCExpenditure";
	public static final String FORECASTAMOUNT = "Forecast";
	public static final String DAILYEXPENDITURE = "DailyExpenditure";
	public static final String REGIONANDRESRCGRPMETRICS = "RegionAndResrcGrpMetrics";
	public static final String AZUREBILLINGCOMPONENT = "AzureBilling";
	/**
	 * Each of the three billing tables has a marker pair and a two-column header, all ending in a
	 * newline.
	 */
	public static final String STDSERVICESTABLESTARTS = "<--table Billing Cycle Start-to-Date Spend by Service starts-->\n";
	public static final String STDSERVICESTABLEHEADERS = "AzureService|BCSTDCostByService\n";
	public static final String STDSERVICESTABLEENDS = "<--table Billing Cycle Start-to-Date Spend by Service ends-->\n";
	public static final String STDREGIONSTABLESTARTS = "<--table Billing Cycle Start-to-Date Spend by Region starts-->\n";
	public static final String STDREGIONSTABLEHEADERS = "AzureRegion|BCSTDCostByRegion\n";
	public static final String STDREGIONSTABLEENDS = "<--table Billing Cycle Start-to-Date Spend by Region ends-->\n";
	public static final String STDRESRCGRPTABLESTARTS = "<--table Billing Cycle Start-to-Date Spend by Resource Group starts-->\n";
	public static final String STDRESRCGRPTABLEHEADERS = "AzureResourceGroup|BCSTDCostByResrcGrp\n";
	public static final String STDRESRCGRPTABLEENDS = "<--table Billing Cycle Start-to-Date Spend by Resource Group ends-->\n";
	/**
	 * Lower-case form of the HTTP Retry-After header; header names are case-insensitive in HTTP.
	 */
	public static final String RETRYAFTER = "retry-after";
	/**
	 * Grouping dimensions for cost rows: service name, resource location and resource group.
	 * RESRCGRPGROUPINGNAME has the same text as RESOURCEGRPNAME.
	 */
	public static final String SERVICEGROUPINGNAME = "ServiceName";
	public static final String REGIONGROUPINGNAME = "ResourceLocation";
	public static final String RESRCGRPGROUPINGNAME = "ResourceGroupName";
	public static final String ALLSUPPORTEDSERVICES = "All-Supported-Services";
	
	public static final String AZURETRAFFICMANAGERPROFILE = "AzureTrafficManagerProfile";
	public static final String AZURENETWORKWATCHERCONNECTION = "AzureNetworkWatcherConnection"; 
	/**
	 * The same prefix as the FRAMEWORK_XML_* paths, ending in a separator so that a bare file name
	 * can be appended directly.
	 */
	public static final String FRAMEWORK_XML_DIRECTORY = "."+ File.separator +"conf"+File.separator+"MicrosoftAzureConfigurations" + File.separator;
	public static final String V2023_06_01 = "2023-06-01";
	public static final String V2023_05_01 = "2023-05-01";
	public static final String V2022_04_01 = "2022-04-01";
	public static final String V2018_05_01 = "2018-05-01";
	public static final String V2018_09_01 = "2018-09-01";
	public static final String V2019_05_01 = "2019-05-01";
	public static final String V2019_06_01 = "2019-06-01";
	
	/**
	 * Looks the prefix up in LOADBALCNER_FRONTEND_IP_PREFIX_RANGE and unboxes the result to int.
	 * Prefix 26 returns 63, but a prefix outside 24..31 finds no entry, and unboxing that null
	 * throws NullPointerException, so callers must keep to that range.
	 */
	public static int getLoadBalancerIPPrefixRange(int range) {
		return LOADBALCNER_FRONTEND_IP_PREFIX_RANGE.get(range);
	}

}
