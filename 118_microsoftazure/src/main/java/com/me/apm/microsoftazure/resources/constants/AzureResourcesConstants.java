/*
 * Holds the keys, REST path templates, SQL Server diagnostic queries and table-marker strings that
 * Azure monitoring code uses to build management API requests and lay out the data it collects.
 * Templates use two placeholder styles: ##name## tokens, which are filled in by plain text
 * replacement, and numbered {n} slots. The SQL and monitor templates double their single quotes,
 * which java.text.MessageFormat turns into one quote when it formats the string. Static fields are
 * set in textual order when the class loads, and URL_AZUREMONITOR calls EnterpriseUtil during that
 * step. Two instance methods each return a new map from guest OS counter names to metric attribute
 * names.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.EnterpriseUtil;

import java.io.File;
import java.util.Hashtable;

/**
 * Every constant is static, so an instance is needed only to call windowsMetricsMap or
 * linuxMetricsMap.
 */
public class AzureResourcesConstants {

    /**
     * Keys for the connection settings; a lookup by key matches only the exact, case-sensitive
     * string.
     */
    public static final String SUBSCRIPTIONID = "SubscriptionID";
    public static final String CLIENTID = "ClientID";
    public static final String TENANTID = "TenantID";
    public static final String APPKEY = "AppKey";
    public static final String TIMEOUT = "Timeout";
    public static final String VMRESOURCEID = "VMResourceID";
    public static final String VMNAME = "VMName";
    public static final String ENABLEGUESTOS = "EnableGuestOS";
    public static final String IP = "IP";
    public static final String ORGUSEREMAIL = "AzureOrgUserName";
    public static final String ORGPASS = "AzureOrgPassword";
    public static final String RESOURCEGRPNAME = "ResourceGroupName";
    public static final String AZURESERVICES = "AzureServices";
    public static final String STORAGEACCNAME = "StorageAccName";
    public static final String STORAGEACCKEY = "StorageAccKey";
    public static final String AZUREVIRTUALMACHINE = "AzureVirtualMachine";
    public static final String AZURESTORAGEACCOUNT = "AzureStorageAccount";
    public static final String AZURESQLDATABASE = "AzureSQLDatabase";
    public static final String AZUREARMSERVICEBUS = "AzureARMServiceBus";
    /**
     * Used as a time-zone ID; TimeZone.getTimeZone("GMT") gives a zone with zero offset and no
     * daylight saving.
     */
    public static final String TIMEZONE = "GMT";
    public static final String RUNNING = "Running";
    public static final String AZUREVIRTUALMACHINE_AZUREVMSERVICES_ROW = "AzureVirtualMachine_AzureVMServices_ROW";

    public static final String TIMESTAMP = "Timestamp";
    //Table
    public static final String PARTITION_KEY = "PartitionKey";
    public static final String ROLE_INSTANCE = "RoleInstance";

    public static final String ROW_KEY = "RowKey";
    /**
     * The row key joins two parts with a semicolon, so it is matched as a single literal string.
     */
    public static final String ROWKEY_USER_ALL = "user;All";
    public static final String ROWKEY_DATA = "data";
    /**
     * SimpleDateFormat pattern whose quoted 'T' and '00' are copied as literal text, so any minute
     * within hour 14 of a day formats as that day's yyyyMMdd followed by T1400, and every sample
     * in the same hour maps to the same key.
     */
    public static final String HOUR_METRICS_DATEFORMAT = "yyyyMMdd'T'HH'00'";
    /**
     * The whole 'T0000' is literal, so every time on a given day formats to the same string, the
     * day's yyyyMMdd followed by T0000.
     */
    public static final String CAPACITY_METRICS_DATEFORMAT = "yyyyMMdd'T0000'";

    //Storage Account
    public static final String BLOB = "Blob";
    public static final String TABLE = "Table";
    public static final String QUEUE = "Queue";
    public static final String FILE = "File";

    public static final String METRICTYPE_PERFORMANCE = "Performance";
    public static final String METRICTYPE_CAPACITY = "Capacity";

    /**
     * URL-encoded OData comparison operators, where %20 is an encoded space, so PartitionKey +
     * GREATER_THAN_OR_EQUAL + value yields PartitionKey%20ge%20value. Encoding the whole filter a
     * second time would turn each % into %25.
     */
    public static final String EQUAL = "%20eq%20";
    public static final String GREATER_THAN_OR_EQUAL = "%20ge%20";

    public static final String LESS_THAN_OR_EQUAL = "%20le%20";
    public static final String AND = "%20and%20";

    public static final String USERNAME = "UserName";
    public static final String PASSWORD = "Password";
    public static final String AUTHENTICATION = "authentication";
    public static final String ERROR = "error";
    public static final String STORAGE_ACC = "StorageAccount";
    public static final String STORAGE_KEY = "StorageKey1";

    /**
     * Child type name and keys for a single Azure SQL database's server, name and login.
     */
    public static final String AZURE_CHILDTYPE_SQLDATABASES = "SQLDatabases";
    public static final String SQLDBSERVERID = "DBServerID";
    public static final String SQLSERVERNAME = "DBServer";
    public static final String SQLDBNAME = "DBName";
    public static final String SQLDBDUSERNAME = "DBUserName";
    public static final String SQLDBPASSWORD = "DBPassword";
    /**
     * Top 10 cached statements by average CPU. sys.dm_exec_query_stats times are in microseconds,
     * so dividing by 1000 gives milliseconds. Statement offsets count bytes of Unicode text, so
     * they are halved to get characters, plus one because SUBSTRING starts at 1; an end offset of
     * -1 means the end of the batch. For offsets 100 and 199 this gives SUBSTRING(text, 51, 50).
     * The {0} slot is a LIKE prefix, so a database named Sales also matches SalesArchive.
     */
    public static final String FINDTOPCPU = "SELECT TOP 10 * from (select ''AverageCPUused'' = total_worker_time / (qs.execution_count*1000), ''TotalCPUused'' = total_worker_time/1000, (total_elapsed_time/execution_count)/1000 AS ''AvgExeTime'', ''IndividualQuery'' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1,((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END -qs.statement_start_offset)/2)+1),qs.last_execution_time,''DatabaseName'' =COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+''*'',''Resource'') FROM sys.dm_exec_query_stats qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = ''dbid'')ss where ss.DatabaseName like ''{0}%'' ORDER BY ''AverageCPUused'' DESC";
    /**
     * Same shape as FINDTOPCPU, ranked by logical reads plus writes per execution. The database
     * name falls back to the plan's dbid attribute with a * suffix, and then to Resource.
     */
    public static final String FINDTOPIO = "SELECT TOP 10 * from (select ''AverageIO'' = (total_logical_reads + total_logical_writes) / qs.execution_count,''TotalIO'' = (total_logical_reads + total_logical_writes), (total_elapsed_time/execution_count)/1000 AS ''AVGEXETIME'', ''IndividualQuery'' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1, ((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,qs.last_execution_time, ''DatabaseName'' = COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+''*'',''Resource'') FROM sys.dm_exec_query_stats qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = ''dbid'')ss where ss.DatabaseName like ''{0}%'' ORDER BY [AverageIO] DESC";
    /**
     * Only statements with nonzero CLR time are kept. DatabaseName here comes from qt.dbid alone,
     * so a row whose dbid is null gives a null name and fails the LIKE filter.
     */
    public static final String FINDTOPCLR = "SELECT TOP 10 * from (select ''AverageCLRTime'' = total_clr_time / (execution_count*1000) ,''TotalCLRTime'' = total_clr_time/1000 , (total_elapsed_time/execution_count)/1000 AS ''AVGEXETIME'', ''IndividualQuery''= SUBSTRING (qt.text,(qs.statement_start_offset/2)+1,((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2   ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,qs.last_execution_time, ''DatabaseName'' = DB_NAME(qt.dbid) FROM sys.dm_exec_query_stats as qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt WHERE total_clr_time <> 0)ss where ss.DatabaseName like ''{0}%'' ORDER BY ''AverageCLRTime'' DESC";
    /**
     * Ranks statements by how often they ran and also reports their average elapsed milliseconds.
     */
    public static final String FINDFREQ = "SELECT TOP 10 * from (select ''Executioncount'' = execution_count , (total_elapsed_time/execution_count)/1000 AS ''AVGEXETIME'', ''IndividualQuery'' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1, ((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,qs.last_execution_time, ''DatabaseName'' = COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+''*'',''Resource'') FROM sys.dm_exec_query_stats qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = ''dbid'')ss where ss.DatabaseName like ''{0}%'' ORDER BY ''Executioncount'' DESC";
    /**
     * Time blocked is taken as elapsed time minus CPU time. For example, 5,000,000 µs elapsed,
     * 2,000,000 µs worker time and 3 executions give 3,000,000 / 3000 = 1000 ms average.
     */
    public static final String FINDBLOCK = "SELECT TOP 10 * from (select ''AverageTimeBlocked'' = (total_elapsed_time - total_worker_time) / (qs.execution_count*1000) ,''TotalTimeBlocked'' = (total_elapsed_time - total_worker_time)/1000 , (total_elapsed_time/execution_count)/1000 AS ''AVGEXETIME'', ''IndividualQuery'' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1, ((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,qs.last_execution_time, ''DatabaseName'' =  COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+''*'',''Resource'') FROM sys.dm_exec_query_stats qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = ''dbid'')ss where ss.DatabaseName like ''{0}%'' ORDER BY ''AverageTimeBlocked'' DESC";
    /**
     * Server-wide top waits with a listed set of background wait types excluded. The
     * waiting_tasks_count > 0 condition also stops the AvgWait division from ever dividing by
     * zero. It has no {0} slot and uses single quotes, so it must be run as written, since
     * MessageFormat would strip its quotes.
     */
    public static final String FINDTOPWAITS = "SELECT top 10  [wait_type], [wait_time_ms] AS [Wait], [waiting_tasks_count] AS [WaitCount],[wait_time_ms] / [waiting_tasks_count] AS [AvgWait],[signal_wait_time_ms] AS [SignalWait] FROM sys.dm_os_wait_stats WHERE [wait_type] NOT IN ('BROKER_EVENTHANDLER','BROKER_RECEIVE_WAITFOR','BROKER_TASK_STOP','BROKER_TO_FLUSH','BROKER_TRANSMITTER','CHECKPOINT_QUEUE','CHKPT','CLR_AUTO_EVENT','CLR_MANUAL_EVENT','CLR_SEMAPHORE','DBMIRROR_DBM_EVENT','DBMIRROR_EVENTS_QUEUE','DBMIRROR_WORKER_QUEUE','DBMIRRORING_CMD','DIRTY_PAGE_POLL','DISPATCHER_QUEUE_SEMAPHORE','EXECSYNC','FSAGENT','FT_IFTS_SCHEDULER_IDLE_WAIT','FT_IFTSHC_MUTEX','HADR_CLUSAPI_CALL','HADR_FILESTREAM_IOMGR_IOCOMPLETION','HADR_LOGCAPTURE_WAIT','HADR_NOTIFICATION_DEQUEUE','HADR_TIMER_TASK','HADR_WORK_QUEUE','KSOURCE_WAKEUP','LAZYWRITER_SLEEP','LOGMGR_QUEUE','ONDEMAND_TASK_QUEUE','PWAIT_ALL_COMPONENTS_INITIALIZED','QDS_PERSIST_TASK_MAIN_LOOP_SLEEP','SLEEP_MASTERDBREADY','QDS_CLEANUP_STALE_QUERIES_TASK_MAIN_LOOP_SLEEP','REQUEST_FOR_DEADLOCK_SEARCH','RESOURCE_QUEUE','SERVER_IDLE_CHECK','SLEEP_BPOOL_FLUSH','SLEEP_DBSTARTUP','SLEEP_DCOMSTARTUP','SLEEP_MASTERMDREADY','SLEEP_MASTERUPGRADED','SLEEP_MSDBSTARTUP','SLEEP_SYSTEMTASK','SLEEP_TASK','SLEEP_TEMPDBSTARTUP','SNI_HTTP_ACCEPT','SP_SERVER_DIAGNOSTICS_SLEEP','SQLTRACE_BUFFER_FLUSH','SQLTRACE_INCREMENTAL_FLUSH_SLEEP','SQLTRACE_WAIT_ENTRIES','WAIT_FOR_RESULTS','WAITFOR','WAITFOR_TASKSHUTDOWN','WAIT_XTP_HOST_WAIT','WAIT_XTP_OFFLINE_CKPT_NEW_LOG','WAIT_XTP_CKPT_CLOSE','XE_DISPATCHER_JOIN','XE_DISPATCHER_WAIT','XE_TIMER_EVENT') AND [waiting_tasks_count] > 0 ORDER BY [wait_time_ms] DESC";
    /**
     * No database filter and plain single quotes; ranks every cached statement by average
     * execution milliseconds. Like FINDTOPWAITS, it must not go through MessageFormat.
     */
    public static final String FINDSLOWRUNNINGQUERIES = "SELECT TOP 10 (total_elapsed_time/execution_count)/1000 AS 'Avg Exec Time in ms',max_elapsed_time/1000 AS 'MaxExecTime in ms' , min_elapsed_time/1000 AS 'MinExecTime in ms',qs.execution_count AS 'NumberOfExecs', (SELECT SUBSTRING(text,(statement_start_offset/2)+1,((CASE WHEN statement_end_offset = -1 then LEN(CONVERT(nvarchar(max), text)) * 2 ELSE statement_end_offset end -statement_start_offset)/2 )+1) FROM sys.dm_exec_sql_text(sql_handle) ) AS 'query_text', qs.last_execution_time FROM sys.dm_exec_query_stats qs ORDER BY 'Avg Exec Time in ms' DESC";
    /**
     * Blob container and blob file names read for guest metrics.
     */
    public static final String CONTAINER = "insights-metrics-pt1m";
    public static final String DIAGBLOBNAME = "PT1H.json";
    /**
     * Result keys and status values that mark how input validation or a connection attempt ended.
     */
    public static final String SQLDATABASES_COUNT = "NumofAzureSQLDatabases";
    public static final String INVALIDINPUTS = "InvalidInputs";
    public static final String VALIDINPUTS = "ValidInputs";
    public static final String CONNECTIONFAILED = "ConnectionFailed";
    public static final String INVALIDCREDENTIAL = "InvalidCredential";

    /**
     * Field names read from an Azure error response body.
     */
    public static final String ERROR_MESSAGE = "Message";
    public static final String ERROR_CODE = "Code";

    //Generate code
    public static final String OAUTH_GRANTTYPE="authCode";
    public static final String OAUTH_TOKENREQUESTMETHOD="2";
    /**
     * JSON object of extra token-request parameters, naming the management API as the resource the
     * token is for.
     */
    public static final String OAUTH_TOKENREQPARAMS="{\"resource\":\"https://management.azure.com/\"}";
    public static final String OAUTH_TOKENURISTARTS="https://login.microsoftonline.com/";
    public static final String OAUTH_TOKENURIENDS="/oauth2/token";
    public static final String OAUTH_AUTHURIENDS="/oauth2/authorize";
    /**
     * Starts with &, so it must be appended after a URL that already has a query string.
     */
    public static final String OAUTH_REQPARAMS="&prompt=admin_consent";
    public static final String HOST_AZUREMANAGEMENT ="management.azure.com";
    public static final String HOST_TABLE_API ="table.core.windows.net";
    public static final String CLIENTSECRET = "ClientSecret";

    /**
     * Path relative to HOST_ACCESSTOKEN; ##tenantId## must be replaced before the request is sent.
     */
    public static final String TOKENURL = "/##tenantId##/oauth2/token";
    public static final String HOST_ACCESSTOKEN = "login.microsoftonline.com";
    /**
     * Built from HOST_AZUREMANAGEMENT when the class loads, so the two always name the same host.
     */
    public static final String HTTPS_HOST_AZUREMANAGEMENT = "https://"+HOST_AZUREMANAGEMENT;

    //Azure Subscription
    public static final String V2019_11_01= "2019-11-01";
    public static final String V2020_08_04 = "2020-08-04";
    /**
     * ##subscriptionId## is replaced by plain text substitution; the API version is fixed inside
     * the path.
     */
    public static final String URL_GETSUBSCRIPTION= "/subscriptions/##subscriptionId##?api-version=2019-11-01";
    /**
     * All four ## tokens must be replaced, and the last path segment names the VM operation. The
     * version fixed in this path is not one of the V constants.
     */
    public static final String URL_VMACTION = "/subscriptions/##subscriptionId##/resourceGroups/##resourceGroupName##/providers/Microsoft.Compute/virtualMachines/##vmName##/##action##?api-version=2019-12-01";

    //Microsoft Azure
    public static final String INSTANCETABLESTARTS = "<--childresource AzureVirtualMachine starts-->\n";
    public static final String INSTANCETABLEENDS = "<--childresource AzureVirtualMachine ends-->\n";
    public static final String INSTANCETABLECOLUMNS = "Resource Name|Display Name|@Argument-subscriptionId|@Argument-VMName|@Argument-VMResourceID|@Argument-ResourceGroupName|@Argument-EnableGuestOS|@Argument-allowEdit\n";
    public static final String STORAGEACCOUNTTABLESTARTS = "<--childresource AzureStorageAccount starts-->\n";
    public static final String STORAGEACCOUNTTABLEENDS = "<--childresource AzureStorageAccount ends-->\n";
    public static final String STORAGEACCOUNTTABLECOLUMNS = "Resource Name|Display Name|@Argument-SubscriptionID|@Argument-StorageAccName|@Argument-StorageAccKey|@Argument-StorageResourceID|@Argument-StorageResourceGroupName|@Argument-Timeout|@Argument-allowEdit\n";
    /**
     * Unlike the child-resource tables, this header separates columns with a tab and a pipe.
     */
    public static final String PREMIUMSTORAGEACCOUNTTABLESTARTS = "<--table AzurePremiumStorageAccounts starts-->\n";
    public static final String PREMIUMSTORAGEACCOUNTTABLEENDS = "<--table AzurePremiumStorageAccounts ends-->\n";
    public static final String PREMIUMSTORAGEACCOUNTTABLECOLUMNS = "PremiumStorageName\t|ProvisioningState\t|ResourceGroup\t|Location\t|Status\n";
    /**
     * Same strings as SQLDATABASE_TABLE_STARTS, _COLUMNS and _ENDS below, so changing only one set
     * would produce two differing layouts.
     */
    public static final String SQLDATABASETABLESTARTS = "<--childresource AzureSQLDatabase starts-->\n";
    public static final String SQLDATABASETABLEENDS = "<--childresource AzureSQLDatabase ends-->\n";
    public static final String SQLDATABASETABLECOLUMNS = "Resource Name|Display Name|@Argument-subscriptionId|@Argument-DBName|@Argument-DBUserName|@Argument-DBPassword|@Argument-DBServer|@Argument-DBServerID|@Argument-ResourceGroupName|@Argument-Timeout|@Argument-allowEdit\n";
    public static final String MICROSOFTAZURE = "MicrosoftAzure";
    /**
     * Builds a new Hashtable on each call, so a caller can change its copy without affecting other
     * calls. Keys are Windows performance counter paths; each \\ in the source is one backslash at
     * runtime. Lookup is exact and case-sensitive, and Hashtable throws NullPointerException for a
     * null key.
     */
    public Hashtable<String, String> windowsMetricsMap() {
        Hashtable<String, String> metricsMap = new Hashtable<>();
        metricsMap.put("\\Processor Information(_Total)\\% User Time","TotalProcessorUserTime");
        metricsMap.put("\\Processor Information(_Total)\\% Privileged Time","TotalProcessorPriviledgedTime");
        metricsMap.put("\\Processor Information(_Total)\\Processor Frequency","TotalProcessorFrequency");
        metricsMap.put("\\System\\Processes","SystemProcessCount");
        metricsMap.put("\\System\\Context Switches/sec","NumOfContextSwitchesPerSec");
        metricsMap.put("\\Process(_Total)\\Thread Count","TotThreadCountofProcesses");
        metricsMap.put("\\Process(_Total)\\Handle Count","TotObjHandleCountofProcesses");
        // Only the attribute name is given here; nothing in this map scales byte values to
        // megabytes.
        metricsMap.put("\\Memory\\Committed Bytes","CommittedBytesMB");
        metricsMap.put("\\Memory\\Available Bytes","AvailableBytesMB");
        metricsMap.put("\\Memory\\% Committed Bytes In Use","CommittedBytesInUsePercent");
        metricsMap.put("\\Memory\\Page Faults/sec","PageFaultsPerSec");
        metricsMap.put("\\Memory\\Pool Paged Bytes","PoolPagedBytesMB");
        metricsMap.put("\\Memory\\Pool Nonpaged Bytes","PoolNonpagedBytesMB");
        return metricsMap;
    }

    /**
     * Keys are Linux guest diagnostic metric paths, and each attribute name carries a LINUX
     * prefix. A new map is returned on every call.
     */
    public Hashtable<String, String> linuxMetricsMap() {
        Hashtable<String, String> metricsMap = new Hashtable<>();
        metricsMap.put("/builtin/disk/averagereadtime","LINUXAverageReadTime");
        metricsMap.put("/builtin/disk/averagewritetime","LINUXAverageWriteTime");
        metricsMap.put("/builtin/memory/availablememory","LINUXAvailableMemory");
        metricsMap.put("/builtin/memory/percentusedswap","LINUXPercentUsedSwap");
        metricsMap.put("/builtin/memory/usedmemory","LINUXUsedMemory");
        metricsMap.put("/builtin/memory/percentavailablememory","LINUXPercentAvailableMemory");
        metricsMap.put("/builtin/processor/percentidletime","LINUXPercentIdleTime");
        metricsMap.put("/builtin/processor/percentiowaittime","LINUXPercentIOWaitTime");
        metricsMap.put("/builtin/processor/percentprocessortime","LINUXPercentProcessorTime");
        return metricsMap;
    }

    /**
     * Relative to the process's working directory; on Unix this is
     * ./conf/MicrosoftAzureConfigurations/AzureVirtualMachine.xml.
     */
    public static final String FRAMEWORK_XML_AZUREVIRTUALMACHINE = "." + File.separator + "conf" + File.separator
            + "MicrosoftAzureConfigurations" + File.separator + AZUREVIRTUALMACHINE + ".xml";
    //Azure Resources
    public static final String FRAMEWORK_XML_AZUREARMSERVICEBUS = "." + File.separator + "conf"+ File.separator
            + "MicrosoftAzureConfigurations" + File.separator + AZUREARMSERVICEBUS + ".xml";
    public static final String FRAMEWORK_XML_AZURESQLDATABASE = "." + File.separator + "conf" + File.separator
            + "MicrosoftAzureConfigurations" + File.separator + AZURESQLDATABASE + ".xml";

    /**
     * Numeric ID used with VM actions; its meaning is set outside this class.
     */
    public static final int AZUREVMACTIONAUDITID = 252;

    //Azure Virtual Machine Child Resources
    public static final String V2021_03_01= "2021-03-01";
    /**
     * {0} is a full resource ID path; $expand=instanceView asks for runtime state along with the
     * VM's configuration.
     */
    public static final String URL_GETAZUREVIRTUALMACHINE = "{0}?$expand=instanceView&api-version=2021-03-01";
    public static final String URL_GETAZURENETWORKINTERFACE = "{0}?api-version=2020-11-01";
    /**
     * Two-column table of disk name and size, with the same tab-and-pipe header style as the
     * premium storage table.
     */
    public static final String VM_DISKSPACE_STARTS = "<--table DiskSpace starts-->\n";
    public static final String VM_DISKSPACE_HEADERS = "DiskName\t|DiskSize\n";
    public static final String VM_DISKSPACE_ENDS = "<--table DiskSpace ends-->\n";

    //Azure Storage Account Child Resources
    public static final String V2021_01_01 = "2021-01-01";

    /**
     * {0} is the subscription ID; the listKeys URL takes a full storage account resource ID as
     * {0}.
     */
    public static final String URL_GETAZURESTORAGEACCOUNTLIST = "/subscriptions/{0}/providers/Microsoft.Storage/storageAccounts?api-version=2021-01-01";
    public static final String URL_GETAZURESTORAGEACCOUNTKEY = "{0}/listKeys?api-version=2021-01-01";

    //Azure Virtual Machine Actions
    public static final String NOTRUNNING = "NotRunning";

    //Azure Resources
    public static final String NAMESPACENAME = "Namespace";

    /**
     * Type string and URLs for Service Bus namespaces. In the per-namespace URLs {0} is the
     * subscription, {1} the resource group and {2} the namespace name.
     */
    public static final String V2017_04_01= "2017-04-01";
    public static final String SERVICEBUSNAMESPACE = "Microsoft.ServiceBus/namespaces";
    public static final String URL_GETAZURESERVICEBUSNAMESPACES = "/subscriptions/{0}/providers/Microsoft.ServiceBus/namespaces?api-version=2017-04-01";
    public static final String URL_GETSERVICEBUSDETAILS = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.ServiceBus/namespaces/{2}?api-version=2017-04-01";
    public static final String URL_GETTOPICSBYNAMESPACE = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.ServiceBus/namespaces/{2}/topics?api-version=2017-04-01";
    public static final String URL_GETQUEUESBYNAMESPACE = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.ServiceBus/namespaces/{2}/queues?api-version=2017-04-01";
    /**
     * Built once at class load. Only the fixed fragments go through EnterpriseUtil.encodeString;
     * nothing here encodes the slot values {0} resource ID, {1} interval, {2} metric namespace,
     * {3} metric names, {4} timespan and {5} entity name. Under MessageFormat, ''{5}'' puts the
     * entity name in single quotes inside the filter.
     */
    public static final String URL_AZUREMONITOR = "{0}/providers/microsoft.insights/metrics?api-version="+EnterpriseUtil.encodeString("2018-01-01")+"&interval={1}&metricnamespace={2}&aggregation="+EnterpriseUtil.encodeString("Average,Total")+"&metricnames={3}&timespan={4}&"+EnterpriseUtil.encodeString("$filter") + "=" +EnterpriseUtil.encodeString("EntityName eq ")+"''{5}''";
    public static final String URL_AZURERESOURCES= "/subscriptions/{0}/resources?api-version=2020-10-01";
    //Azure ServiceBus
    public static final String SB_ENTITY_METRICNAMES= "IncomingMessages,IncomingRequests,OutgoingMessages,ScheduledMessages,ServerErrors,SuccessfulRequests,ThrottledRequests,UserErrors";
    public static final String SERVICEBUS_TABLE_STARTS = "<--childresource AzureARMServiceBus starts-->\n";
    public static final String SERVICEBUS_TABLE_COLUMNS = "Resource Name|Display Name|@Argument-Namespace|@Argument-ResourceGroupName\n";
    public static final String SERVICEBUS_TABLE_ENDS = "<--childresource AzureARMServiceBus ends-->\n";
    public static final String SERVICEBUS_TOPIC_TABLE_STARTS = "<--table Topic Metrics starts-->\n";
    /**
     * Eighteen columns per topic row; values must be written in this exact order.
     */
    public static final String SERVICEBUS_TOPIC_TABLECOLUMNS= "Topic-Name|Topic-Status|Topic-maxSizeMB|Topic-usedSizeMB|Topic-freeSizeMB|Topic-SubscriptionCount|Topic-ActiveMessageCount|Topic-DeadLetterMessageCount|Topic-TransferMessageCount|Topic-TransferDeadLetterMessageCount|Topic-IncomingRequests|Topic-SuccessfulRequests|Topic-ThrottledRequests|Topic-IncomingMessages|Topic-OutgoingMessages|Topic-ScheduledMessages|Topic-UserErrors|Topic-ServerErrors\n";
    public static final String SERVICEBUS_TOPIC_TABLE_ENDS = "<--table Topic Metrics ends-->\n";
    public static final String SERVICEBUS_QUEUE_TABLE_STARTS = "<--table Queue Metrics starts-->\n";
    /**
     * Eighteen columns per queue row; it matches the topic layout except MessageCount takes the
     * place of SubscriptionCount.
     */
    public static final String SERVICEBUS_QUEUE_TABLECOLUMNS = "Queue-Name|Queue-Status|Queue-maxSizeMB|Queue-usedSizeMB|Queue-freeSizeMB|Queue-MessageCount|Queue-ActiveMessageCount|Queue-DeadLetterMessageCount|Queue-TransferMessageCount|Queue-TransferDeadLetterMessageCount|Queue-IncomingRequests|Queue-SuccessfulRequests|Queue-ThrottledRequests|Queue-IncomingMessages|Queue-OutgoingMessages|Queue-ScheduledMessages|Queue-UserErrors|Queue-ServerErrors\n";
    public static final String SERVICEBUS_QUEUE_TABLE_ENDS = "<--table Queue Metrics ends-->\n";
    /**
     * Four metric names. ScheduledMessages also appears in SB_ENTITY_METRICNAMES, and the other
     * three do not.
     */
    public final static String[] ENTITYMETRICS_WITHAVERAGESTATISTICS = {"Messages", "ActiveMessages","DeadletteredMessages","ScheduledMessages"};


    //Azure SQL Database Child Resources
    public static final String V2020_08_01="2020-08-01";
    /**
     * The list and server URLs already carry the preview API version; {0} is the subscription ID
     * in the first and a full resource ID in the other two.
     */
    public static final String URL_GETAZURESQLSERVERLIST="/subscriptions/{0}/providers/Microsoft.Sql/servers?api-version=2020-08-01-preview";
    public static final String URL_GETAZURESQLSERVER = "{0}?api-version=2020-08-01-preview";
    public static final String URL_GETAZURESQLDATABASELIST="{0}/databases?api-version=2020-08-01-preview";
    /**
     * Has no api-version, so SQLDATABASE_API_VERSION, which starts with ?, must be appended. Its
     * slots are subscription, resource group, server and database.
     */
    public static final String URL_GETAZURESQLDATABASE="/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Sql/servers/{2}/databases/{3}";
    public static final String SQLDATABASE_API_VERSION = "?api-version=2020-08-01-preview";
    /**
     * Identical in text to the SQLDATABASETABLE constants above, so either set produces the same
     * child-resource markers and columns.
     */
    public static final String SQLDATABASE_TABLE_STARTS = "<--childresource AzureSQLDatabase starts-->\n";
    public static final String SQLDATABASE_TABLE_COLUMNS = "Resource Name|Display Name|@Argument-subscriptionId|@Argument-DBName|@Argument-DBUserName|@Argument-DBPassword|@Argument-DBServer|@Argument-DBServerID|@Argument-ResourceGroupName|@Argument-Timeout|@Argument-allowEdit\n";
    public static final String SQLDATABASE_TABLE_ENDS = "<--childresource AzureSQLDatabase ends-->\n";
}
