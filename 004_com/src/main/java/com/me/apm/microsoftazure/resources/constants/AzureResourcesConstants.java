/*
 * Holds the fixed strings the Azure monitoring code shares: input parameter keys, REST paths with
 * placeholders, OAuth pieces, diagnostics JSON for VM agents, SQL Server diagnostic queries, and
 * the marker and header lines of the pipe-separated text tables it writes. Most members are static
 * final Strings read straight from the class. The four metric maps are instance methods, so a
 * caller must first create an instance, and each call builds a fresh Hashtable. Three placeholder
 * styles appear: MessageFormat's {0}, with '' for one literal quote, and ##name## and %name%
 * markers, which MessageFormat leaves alone and only plain text replacement fills.
 */
package com.me.apm.microsoftazure.resources.constants;

import java.io.File;
import java.util.Hashtable;

/**
 * Declares no constructor, so the default public one is what callers use to reach the metric-map
 * methods; the constants need no instance.
 */
public class AzureResourcesConstants {
    //Input Parameters common for Azure subscription
    public static final String SUBSCRIPTIONID = "SubscriptionID";
    public static final String CLIENTID = "ClientID";
    public static final String TENANTID = "TenantID";
    public static final String APPKEY = "AppKey";
    public static final String TIMEOUT = "Timeout";
    //Input Parameters common for Azure VM
    public static final String VMRESOURCEID = "VMResourceID";
    public static final String VMNAME = "VMName";
    public static final String ENABLEGUESTOS = "EnableGuestOS";
    public static final String IP = "IP";
    //Input Parameter for Identifying the azure services
    public static final String ORGUSEREMAIL = "AzureOrgUserName";
    public static final String ORGPASS = "AzureOrgPassword";
    public static final String RESOURCEGRPNAME = "ResourceGroupName";
    public static final String AZURESERVICES = "AzureServices";
    //Input Parameters for Azure Storage
    public static final String STORAGEACCNAME = "StorageAccName";
    public static final String STORAGEACCKEY = "StorageAccKey";
    public static final String STORAGE_RESOURCEID = "StorageResourceID";
    /**
     * Holds a time zone ID rather than a parameter key, unlike its neighbours; GMT is a fixed zone
     * with no daylight-saving shift.
     */
    public static final String TIMEZONE = "GMT";
    //Input Parameters for Azure VM Extended Virtual Machine
    public static final String ISDIAGNOSTICSENABLED = "IsDiagnosticsEnabled";
    public static final String RUNNING = "Running";
    public static final String AZUREVIRTUALMACHINE_AZUREVMSERVICES_ROW = "AzureVirtualMachine_AzureVMServices_ROW";
    /**
     * JSON template for a Linux VM's diagnostics setting; %VirtualMachineResourceId% must be
     * filled by plain text replacement, since it is not a MessageFormat placeholder. The two
     * metricAggregation entries ask for hourly (PT1H) and one-minute (PT1M) roll-ups as ISO-8601
     * durations. Its eleven counters match, by name in lower case, the eleven keys of
     * linuxMetricsMap, for example PhysicalDisk AverageReadTime and /builtin/disk/averagereadtime.
     */
    public static final String DIAGSETTINGS_LINUX = "{\"diagnosticMonitorConfiguration\":" + "{" +
            "\"metrics\":{\"resourceId\":\"%VirtualMachineResourceId%\",\"metricAggregation\":"
            + "[{\"scheduledTransferPeriod\":\"PT1H\"},{\"scheduledTransferPeriod\":\"PT1M\"}]}," +
            "\"performanceCounters\":{\"performanceCounterConfiguration\":[" +
            "{\"class\":\"Memory\",\"counterSpecifier\":\"PercentAvailableMemory\",\"table\":\"LinuxMemoryVer2v0\"}," +
            "{\"class\":\"Memory\",\"counterSpecifier\":\"AvailableMemory\",\"table\":\"LinuxMemoryVer2v0\"}," +
            "{\"class\":\"Memory\",\"counterSpecifier\":\"UsedMemory\",\"table\":\"LinuxMemoryVer2v0\"}," +
            "{\"class\":\"Memory\",\"counterSpecifier\":\"PercentUsedSwap\",\"table\":\"LinuxMemoryVer2v0\"}," +
            "{\"class\":\"Processor\",\"counterSpecifier\":\"PercentProcessorTime\",\"table\":\"LinuxCpuVer2v0\"}," +
            "{\"class\":\"Processor\",\"counterSpecifier\":\"PercentIOWaitTime\",\"table\":\"LinuxCpuVer2v0\"}," +
            "{\"class\":\"Processor\",\"counterSpecifier\":\"PercentIdleTime\",\"table\":\"LinuxCpuVer2v0\"}," +
            "{\"class\":\"PhysicalDisk\",\"counterSpecifier\":\"AverageWriteTime\",\"table\":\"LinuxDiskVer2v0\"}," +
            "{\"class\":\"PhysicalDisk\",\"counterSpecifier\":\"AverageReadTime\",\"table\":\"LinuxDiskVer2v0\"}," +
            "{\"class\":\"PhysicalDisk\",\"counterSpecifier\":\"ReadBytesPerSecond\",\"table\":\"LinuxDiskVer2v0\"}," +
            "{\"class\":\"PhysicalDisk\",\"counterSpecifier\":\"WriteBytesPerSecond\",\"table\":\"LinuxDiskVer2v0\"}]}" +
            "}}";
    /**
     * Java's "\\\\" yields the JSON escape of a backslash, so each counterSpecifier, once the JSON
     * is read, is the matching key in windowsMetricsMap. The quota of 5120 MB is 5 GB. Counters
     * are sampled every 60 seconds and transferred every minute.
     */
    public static final String DIAGSETTINGS_WINDOWS = "{\"DiagnosticMonitorConfiguration\":" + "{" +
            "\"overallQuotaInMB\":5120," +
            "\"Metrics\":{\"resourceId\":\"%VirtualMachineResourceId%\",\"MetricAggregation\":[{\"scheduledTransferPeriod\":\"PT1H\"},{\"scheduledTransferPeriod\":\"PT1M\"}]}," +
            "\"DiagnosticInfrastructureLogs\":{\"scheduledTransferLogLevelFilter\":\"Error\"}," +
            "\"PerformanceCounters\":{\"scheduledTransferPeriod\":\"PT1M\",\"PerformanceCounterConfiguration\":[{\"counterSpecifier\":\"\\\\Processor Information(_Total)\\\\% Processor Time\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\Processor Information(_Total)\\\\% Privileged Time\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\Processor Information(_Total)\\\\% User Time\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\Processor Information(_Total)\\\\Processor Frequency\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\System\\\\Processes\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\Process(_Total)\\\\Thread Count\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\Process(_Total)\\\\Handle Count\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\System\\\\System Up Time\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\System\\\\Context Switches/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\System\\\\Processor Queue Length\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\Memory\\\\Available Bytes\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\Memory\\\\Committed Bytes\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\Memory\\\\Cache Bytes\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\Memory\\\\Pool Paged Bytes\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\Memory\\\\Pool Nonpaged Bytes\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\Memory\\\\Pages/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\Memory\\\\Page Faults/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\Process(_Total)\\\\Working Set\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\Process(_Total)\\\\Working Set - Private\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\LogicalDisk(_Total)\\\\% Disk Time\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\LogicalDisk(_Total)\\\\% Disk Read Time\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\LogicalDisk(_Total)\\\\% Disk Write Time\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\LogicalDisk(_Total)\\\\% Idle Time\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\LogicalDisk(_Total)\\\\Disk Bytes/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\LogicalDisk(_Total)\\\\Disk Read Bytes/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\LogicalDisk(_Total)\\\\Disk Write Bytes/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\LogicalDisk(_Total)\\\\Disk Transfers/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\LogicalDisk(_Total)\\\\Disk Reads/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\LogicalDisk(_Total)\\\\Disk Writes/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\LogicalDisk(_Total)\\\\Avg. Disk sec/Transfer\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\LogicalDisk(_Total)\\\\Avg. Disk sec/Read\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\LogicalDisk(_Total)\\\\Avg. Disk sec/Write\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\LogicalDisk(_Total)\\\\Avg. Disk Queue Length\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\LogicalDisk(_Total)\\\\Avg. Disk Read Queue Length\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\LogicalDisk(_Total)\\\\Avg. Disk Write Queue Length\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\LogicalDisk(_Total)\\\\% Free Space\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\LogicalDisk(_Total)\\\\Free Megabytes\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\Network Interface(*)\\\\Bytes Total/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\Network Interface(*)\\\\Bytes Sent/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\Network Interface(*)\\\\Bytes Received/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\Network Interface(*)\\\\Packets/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\Network Interface(*)\\\\Packets Sent/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\Network Interface(*)\\\\Packets Received/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\Network Interface(*)\\\\Packets Outbound Errors\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\\\Network Interface(*)\\\\Packets Received Errors\",\"sampleRate\":\"PT60S\"}]}," +
            "\"WindowsEventLog\":{\"scheduledTransferPeriod\":\"PT1M\",\"DataSource\":[{\"name\":\"Application!*[Application[(Level = 1 or Level = 2 or Level = 3)]]\"},{\"name\":\"Security!*[System[band(Keywords,4503599627370496)]]\"},{\"name\":\"System!*[System[(Level = 1 or Level = 2 or Level = 3)]]\"}]}" +
            "}}";
    //Table Entities' Fields
    public static final String TIMESTAMP = "Timestamp";
    /**
     * Timestamp, PartitionKey and RowKey are the system properties of an Azure Table entity;
     * RoleInstance is an ordinary property name. All are case-sensitive.
     */
    public static final String PARTITION_KEY = "PartitionKey";
    public static final String ROLE_INSTANCE = "RoleInstance";
    public static final String ROW_KEY = "RowKey";
    //Types of RowKeys
    public static final String ROWKEY_USER_ALL = "user;All";
    public static final String ROWKEY_DATA = "data";
    //SimpleDateFormats
    public static final String HOUR_METRICS_DATEFORMAT = "yyyyMMdd'T'HH'00'";
    /**
     * Here the whole time part is the literal T0000, so every instant of one day formats to a
     * single string.
     */
    public static final String CAPACITY_METRICS_DATEFORMAT = "yyyyMMdd'T0000'";
    //Azure Storage Services
    public static final String BLOB = "Blob";
    public static final String TABLE = "Table";
    public static final String QUEUE = "Queue";
    public static final String FILE = "File";
    //Types of Metric Type
    public static final String METRICTYPE_PERFORMANCE = "Performance";
    public static final String METRICTYPE_CAPACITY = "Capacity";

    /**
     * UserName and Password are keys separate from the AzureOrgUserName and AzureOrgPassword keys
     * above; the two pairs are different strings and do not alias each other.
     */
    public static final String USERNAME = "UserName";
    public static final String PASSWORD = "Password";
    public static final String AUTHENTICATION = "authentication";
    public static final String ERROR = "error";
    public static final String STORAGE_ACC = "StorageAccount";
    public static final String STORAGE_KEY = "StorageKey1";
    //Storage Diagnostics
    public static final String STORAGEACC_ID = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Storage/storageAccounts/{2}";
    //SQL Diagnostics
    public static final String SQLDBSERVERID = "DBServerID";
    public static final String SQLSERVERNAME = "DBServer";
    public static final String SQLDBNAME = "DBName";
    public static final String SQLDBDUSERNAME = "DBUserName";
    public static final String SQLDBPASSWORD = "DBPassword";
    public static final String SQLDBDIAGSTORAGEACC = "DBDiagStorageAccount";
    /**
     * MessageFormat template for SQL Server: {0} takes a database name prefix and each '' becomes
     * one quote after formatting, so the text is not valid SQL until it is formatted. Times in
     * sys.dm_exec_query_stats are microseconds, hence the divisions by 1000: 5,000,000 of worker
     * time over 10 runs gives AverageCPUused 500 ms. LIKE '{0}%' is a prefix match, so db1 also
     * matches db10 and a name with * appended.
     */
    public static final String FINDTOPCPU = "SELECT TOP 10 * from (select ''AverageCPUused'' = total_worker_time / (qs.execution_count*1000), ''TotalCPUused'' = total_worker_time/1000, (total_elapsed_time/execution_count)/1000 AS ''AvgExeTime'', ''IndividualQuery'' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1,((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END -qs.statement_start_offset)/2)+1),qs.last_execution_time,''DatabaseName'' =COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+''*'',''Resource'') FROM sys.dm_exec_query_stats qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = ''dbid'')ss where ss.DatabaseName like ''{0}%'' ORDER BY ''AverageCPUused'' DESC";
    /**
     * Statement text is cut out by byte offsets: the DMV offsets count two bytes per nvarchar
     * character, so dividing by 2 gives characters, +1 makes the start 1-based, and an end of -1
     * means the whole text, taken as LEN*2. With offsets 100 and 200 the SUBSTRING starts at
     * character 51 and takes 51 characters. AverageIO is logical reads plus writes per execution.
     */
    public static final String FINDTOPIO = "SELECT TOP 10 * from (select ''AverageIO'' = (total_logical_reads + total_logical_writes) / qs.execution_count,''TotalIO'' = (total_logical_reads + total_logical_writes), (total_elapsed_time/execution_count)/1000 AS ''AVGEXETIME'', ''IndividualQuery'' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1, ((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,qs.last_execution_time, ''DatabaseName'' = COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+''*'',''Resource'') FROM sys.dm_exec_query_stats qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = ''dbid'')ss where ss.DatabaseName like ''{0}%'' ORDER BY [AverageIO] DESC";
    /**
     * Keeps only statements with nonzero CLR time. DatabaseName here is just DB_NAME(qt.dbid),
     * without the COALESCE fallbacks of the other templates, so a row whose text has no database
     * id yields NULL and never passes the LIKE filter.
     */
    public static final String FINDTOPCLR = "SELECT TOP 10 * from (select ''AverageCLRTime'' = total_clr_time / (execution_count*1000) ,''TotalCLRTime'' = total_clr_time/1000 , (total_elapsed_time/execution_count)/1000 AS ''AVGEXETIME'', ''IndividualQuery''= SUBSTRING (qt.text,(qs.statement_start_offset/2)+1,((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2   ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,qs.last_execution_time, ''DatabaseName'' = DB_NAME(qt.dbid) FROM sys.dm_exec_query_stats as qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt WHERE total_clr_time <> 0)ss where ss.DatabaseName like ''{0}%'' ORDER BY ''AverageCLRTime'' DESC";
    /**
     * Ranks by raw execution_count. AVGEXETIME divides elapsed microseconds per run by 1000:
     * 30,000,000 over 600 runs gives 50 ms. Where qt.dbid is NULL, the dbid plan attribute
     * supplies the name with a * suffix, and Resource is the last fallback.
     */
    public static final String FINDFREQ = "SELECT TOP 10 * from (select ''Executioncount'' = execution_count , (total_elapsed_time/execution_count)/1000 AS ''AVGEXETIME'', ''IndividualQuery'' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1, ((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,qs.last_execution_time, ''DatabaseName'' = COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+''*'',''Resource'') FROM sys.dm_exec_query_stats qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = ''dbid'')ss where ss.DatabaseName like ''{0}%'' ORDER BY ''Executioncount'' DESC";
    /**
     * Blocked time is taken as elapsed minus worker time, the part of a run not spent on CPU:
     * 900,000 elapsed and 300,000 worker microseconds over 2 runs gives AverageTimeBlocked
     * (600,000 / 2000) = 300 ms.
     */
    public static final String FINDBLOCK = "SELECT TOP 10 * from (select ''AverageTimeBlocked'' = (total_elapsed_time - total_worker_time) / (qs.execution_count*1000) ,''TotalTimeBlocked'' = (total_elapsed_time - total_worker_time)/1000 , (total_elapsed_time/execution_count)/1000 AS ''AVGEXETIME'', ''IndividualQuery'' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1, ((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,qs.last_execution_time, ''DatabaseName'' =  COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+''*'',''Resource'') FROM sys.dm_exec_query_stats qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = ''dbid'')ss where ss.DatabaseName like ''{0}%'' ORDER BY ''AverageTimeBlocked'' DESC";
    /**
     * Reads server-wide wait statistics with no database filter and no {0}; it uses plain single
     * quotes, so it is a finished statement rather than a MessageFormat template.
     * waiting_tasks_count > 0 keeps AvgWait from dividing by zero, and the NOT IN list removes the
     * listed wait types before the top 10 by wait_time_ms are taken.
     */
    public static final String FINDTOPWAITS = "SELECT top 10  [wait_type], [wait_time_ms] AS [Wait], [waiting_tasks_count] AS [WaitCount],[wait_time_ms] / [waiting_tasks_count] AS [AvgWait],[signal_wait_time_ms] AS [SignalWait] FROM sys.dm_os_wait_stats WHERE [wait_type] NOT IN" +
            " ('BROKER_EVENTHANDLER','BROKER_RECEIVE_WAITFOR','BROKER_TASK_STOP','BROKER_TO_FLUSH','BROKER_TRANSMITTER','CHECKPOINT_QUEUE','CHKPT','CLR_AUTO_EVENT','CLR_MANUAL_EVENT','CLR_SEMAPHORE','DBMIRROR_DBM_EVENT','DBMIRROR_EVENTS_QUEUE','DBMIRROR_WORKER_QUEUE',"
            + "'DBMIRRORING_CMD','DIRTY_PAGE_POLL','DISPATCHER_QUEUE_SEMAPHORE','EXECSYNC','FSAGENT','FT_IFTS_SCHEDULER_IDLE_WAIT','FT_IFTSHC_MUTEX','HADR_CLUSAPI_CALL','HADR_FILESTREAM_IOMGR_IOCOMPLETION','HADR_LOGCAPTURE_WAIT','HADR_NOTIFICATION_DEQUEUE','HADR_TIMER_TASK',"
            + "'HADR_WORK_QUEUE','KSOURCE_WAKEUP','LAZYWRITER_SLEEP','LOGMGR_QUEUE','ONDEMAND_TASK_QUEUE','PWAIT_ALL_COMPONENTS_INITIALIZED','QDS_PERSIST_TASK_MAIN_LOOP_SLEEP','SLEEP_MASTERDBREADY',"
            + "'QDS_CLEANUP_STALE_QUERIES_TASK_MAIN_LOOP_SLEEP','REQUEST_FOR_DEADLOCK_SEARCH','RESOURCE_QUEUE','SERVER_IDLE_CHECK','SLEEP_BPOOL_FLUSH','SLEEP_DBSTARTUP','SLEEP_DCOMSTARTUP',"
            + "'SLEEP_MASTERMDREADY','SLEEP_MASTERUPGRADED','SLEEP_MSDBSTARTUP','SLEEP_SYSTEMTASK','SLEEP_TASK','SLEEP_TEMPDBSTARTUP','SNI_HTTP_ACCEPT','SP_SERVER_DIAGNOSTICS_SLEEP',"
            + "'SQLTRACE_BUFFER_FLUSH','SQLTRACE_INCREMENTAL_FLUSH_SLEEP','SQLTRACE_WAIT_ENTRIES','WAIT_FOR_RESULTS','WAITFOR','WAITFOR_TASKSHUTDOWN','WAIT_XTP_HOST_WAIT','WAIT_XTP_OFFLINE_CKPT_NEW_LOG',"
            + "'WAIT_XTP_CKPT_CLOSE','XE_DISPATCHER_JOIN','XE_DISPATCHER_WAIT','XE_TIMER_EVENT') AND [waiting_tasks_count] > 0 ORDER BY [wait_time_ms] DESC";
    /**
     * Also a finished statement with single quotes and no placeholder, covering every database on
     * the server. Elapsed times go from microseconds to milliseconds, so a max_elapsed_time of
     * 2,500,000 shows as 2500. The correlated subquery pulls each statement's text with the same
     * byte-offset arithmetic as the templates above.
     */
    public static final String FINDSLOWRUNNINGQUERIES = "SELECT TOP 10 (total_elapsed_time/execution_count)/1000 AS 'Avg Exec Time in ms',max_elapsed_time/1000 AS 'MaxExecTime in ms' , min_elapsed_time/1000 AS 'MinExecTime in ms',qs.execution_count AS 'NumberOfExecs', (SELECT SUBSTRING(text,(statement_start_offset/2)+1,((CASE WHEN statement_end_offset = -1 then LEN(CONVERT(nvarchar(max), text)) * 2 ELSE statement_end_offset end -statement_start_offset)/2 )+1) FROM sys.dm_exec_sql_text(sql_handle) ) AS 'query_text', qs.last_execution_time FROM sys.dm_exec_query_stats qs ORDER BY 'Avg Exec Time in ms' DESC";
    public static final String CONTAINER = "insights-metrics-pt1m";
    public static final String DIAGBLOBNAME = "PT1H.json";
    //OAuth
    public static final String OAUTH_GRANTTYPE = "authCode";
    public static final String OAUTH_TOKENREQUESTMETHOD = "2";
    /**
     * JSON body naming the management endpoint as the token's resource; its value keeps a trailing
     * slash, which HTTPS_HOST_AZUREMANAGEMENT does not have.
     */
    public static final String OAUTH_TOKENREQPARAMS = "{\"resource\":\"https://management.azure.com/\"}";
    /**
     * Token and authorize addresses are built in pieces: the start ends with a slash and each end
     * begins with one, so start + tenant + end puts exactly one slash on each side of the tenant
     * segment.
     */
    public static final String OAUTH_TOKENURISTARTS = "https://login.microsoftonline.com/";
    public static final String OAUTH_TOKENURIENDS = "/oauth2/token";
    public static final String OAUTH_AUTHURIENDS = "/oauth2/authorize";
    /**
     * Begins with &, so it can only be appended to a query string that already has its ?; it asks
     * the sign-in page for admin consent.
     */
    public static final String OAUTH_REQPARAMS = "&prompt=admin_consent";
    //Azure Headers
    public static final String HOST_AZUREMANAGEMENT = "management.azure.com";
    public static final String CLIENTSECRET = "ClientSecret";
    /**
     * Path on HOST_ACCESSTOKEN whose ##tenantId## marker needs plain text replacement. Filled, it
     * gives the same path as the OAuth start, tenant and token-end pieces above, without the
     * scheme and host.
     */
    public static final String TOKENURL = "/##tenantId##/oauth2/token";
    public static final String HOST_ACCESSTOKEN = "login.microsoftonline.com";
    /**
     * Has no trailing slash, and the URL_ paths that begin with /subscriptions supply their own
     * leading slash, so concatenation yields exactly one slash between host and path.
     */
    public static final String HTTPS_HOST_AZUREMANAGEMENT = "https://management.azure.com";
    //API versions
    public static final String V2019_11_01 = "2019-11-01";
    public static final String V2019_07_01 = "2019-07-01";
    public static final String V2019_06_01 = "2019-06-01";
    public static final String V2015_05_01_PREVIEW = "2015-05-01-preview";
    public static final String V2017_10_01_PREVIEW = "2017-10-01-preview";
    public static final String V2019_03_01 = "2019-03-01";
    /**
     * ##subscriptionId## is a text marker; the api-version comes from V2019_11_01, joined at
     * compile time because both parts are constants.
     */
    public static final String URL_GETSUBSCRIPTION = "/subscriptions/##subscriptionId##?api-version=" + V2019_11_01;
    /**
     * The ##subscriptionId##, ##resourceGroupName## and ##vmName## markers each need replacing;
     * any left in place stays in the path as literal text. The api-version comes from V2019_03_01.
     */
    public static final String URL_RUNCOMMAND = "/subscriptions/##subscriptionId##/resourceGroups/##resourceGroupName##/providers/Microsoft.Compute/virtualMachines/##vmName##/runCommand?api-version=" + V2019_03_01;
    /**
     * Puts an ##action## marker as the last path segment before the query, so one template covers
     * different actions by the value put in its place; its api-version is written inline rather
     * than taken from the constants above.
     */
    public static final String URL_VMACTION = "/subscriptions/##subscriptionId##/resourceGroups/##resourceGroupName##/providers/Microsoft.Compute/virtualMachines/##vmName##/##action##?api-version=2019-12-01";//No I18N


    //Child resource and table markers
    public static final String INSTANCETABLESTARTS = "<--childresource AzureVirtualMachine starts-->" + "\n";
    /**
     * Start and end markers frame a block of rows for one child resource type. Each string ends in
     * \n, so markers, header and rows can be appended to output as whole lines.
     */
    public static final String INSTANCETABLEENDS = "<--childresource AzureVirtualMachine ends-->" + "\n";
    /**
     * Eight |-separated columns, and data rows between the markers have to follow this order.
     * allowEdit and the lower-camel subscriptionId have no matching key constant in this class.
     */
    public static final String INSTANCETABLECOLUMNS = "Resource Name|Display Name|@Argument-subscriptionId|@Argument-VMName|@Argument-VMResourceID|@Argument-ResourceGroupName|@Argument-EnableGuestOS|@Argument-allowEdit" + "\n";
    public static final String STORAGEACCOUNTTABLESTARTS = "<--childresource AzureStorageAccount starts-->" + "\n";
    public static final String STORAGEACCOUNTTABLEENDS = "<--childresource AzureStorageAccount ends-->" + "\n";
    /**
     * Nine columns. Unlike the VM header, this one names the group column
     * StorageResourceGroupName, adds Timeout and spells the subscription key SubscriptionID.
     */
    public static final String STORAGEACCOUNTTABLECOLUMNS = "Resource Name|Display Name|@Argument-SubscriptionID|@Argument-StorageAccName|@Argument-StorageAccKey|@Argument-StorageResourceID|@Argument-StorageResourceGroupName|@Argument-Timeout|@Argument-allowEdit" + "\n";
    public static final String PREMIUMSTORAGEACCOUNTTABLESTARTS = "<--table AzurePremiumStorageAccounts starts-->" + "\n";
    public static final String PREMIUMSTORAGEACCOUNTTABLEENDS = "<--table AzurePremiumStorageAccounts ends-->" + "\n";
    /**
     * Fields are split by a tab followed by |, not by | alone, giving five columns that begin
     * PremiumStorageName\t|ProvisioningState.
     */
    public static final String PREMIUMSTORAGEACCOUNTTABLECOLUMNS = "PremiumStorageName" + "\t" + "|ProvisioningState" + "\t" + "|ResourceGroup" + "\t" + "|Location" + "\t" + "|Status" + "\n";
    /**
     * Refers to AZURESQLDATABASE, which is declared further down. Java allows this forward
     * reference only through the class-qualified name, and because the value is a constant it is
     * folded in at compile time, giving <--childresource AzureSQLDatabase starts-->.
     */
    public static final String SQLDATABASETABLESTARTS = "<--childresource " + AzureResourcesConstants.AZURESQLDATABASE + " starts-->" + "\n";//No I18N
    public static final String SQLDATABASETABLEENDS = "<--childresource " + AzureResourcesConstants.AZURESQLDATABASE + " ends-->" + "\n";//No I18N
    /**
     * Twelve columns, from Resource Name through allowEdit; the DB keys match the SQL parameter
     * constants above.
     */
    public static final String SQLDATABASETABLECOLUMNS = "Resource Name|Display Name|@Argument-subscriptionId|@Argument-DBName|@Argument-DBUserName|@Argument-DBPassword|@Argument-DBServer|@Argument-DBServerID|@Argument-DBDiagStorageAccount|@Argument-ResourceGroupName|@Argument-Timeout|@Argument-allowEdit" + "\n";

    //Azure Services
    public static final String MICROSOFTAZURE = "MicrosoftAzure";
    /**
     * The SQL and Service Bus markers and the FRAMEWORK_XML paths are built from these names, so a
     * change here renames them too. The VM and storage markers spell their names out literally and
     * would not follow a change.
     */
    public static final String AZUREVIRTUALMACHINE = "AzureVirtualMachine";
    public static final String AZURESTORAGEACCOUNT = "AzureStorageAccount";
    public static final String AZURESQLDATABASE = "AzureSQLDatabase";
    public static final String AZUREARMSERVICEBUS = "AzureARMServiceBus";
    //Azure VirtualMachine linux Services
    public Hashtable<String, String> linuxMetricsMap() {
        // Maps each Linux agent metric name, /builtin/<area>/<counter> in lower case, to a
        // LINUX-prefixed name. A new Hashtable is built on every call, so a caller can change its
        // copy without affecting other callers; Hashtable rejects null keys and values and does
        // not keep insertion order.
        final Hashtable<String, String> hm = new Hashtable<>();
        hm.put("/builtin/disk/averagereadtime", "LINUXAverageReadTime");
        hm.put("/builtin/disk/averagewritetime", "LINUXAverageWriteTime");
        hm.put("/builtin/disk/readbytespersecond", "LINUXReadBytesPerSecond");
        hm.put("/builtin/disk/writebytespersecond", "LINUXWriteBytesPerSecond");
        hm.put("/builtin/memory/availablememory", "LINUXAvailableMemory");
        hm.put("/builtin/memory/percentusedswap", "LINUXPercentUsedSwap");
        hm.put("/builtin/memory/usedmemory", "LINUXUsedMemory");
        hm.put("/builtin/memory/percentavailablememory", "LINUXPercentAvailableMemory");
        hm.put("/builtin/processor/percentidletime", "LINUXPercentIdleTime");
        hm.put("/builtin/processor/percentiowaittime", "LINUXPercentIOWaitTime");
        hm.put("/builtin/processor/percentprocessortime", "LINUXPercentProcessorTime");
        return hm;
    }

    /**
     * Keys are Windows performance counter paths. Each \\ in the Java source is one backslash at
     * runtime, so a key reads \Memory\Pages/sec, and a lookup needs the exact path, including
     * spaces, case and the (_Total) instance. Seventeen entries, built fresh on each call.
     */
    public Hashtable<String, String> windowsMetricsMap() {
        final Hashtable<String, String> hm = new Hashtable<>();
        hm.put("\\Processor Information(_Total)\\% Processor Time", "CPUUtilization");
        hm.put("\\Processor Information(_Total)\\% User Time", "TotalProcessorUserTime");
        hm.put("\\Processor Information(_Total)\\% Privileged Time", "TotalProcessorPriviledgedTime");
        hm.put("\\Processor Information(_Total)\\Processor Frequency", "TotalProcessorFrequency");
        hm.put("\\System\\Processes", "SystemProcessCount");
        hm.put("\\System\\Context Switches/sec", "NumOfContextSwitchesPerSec");
        hm.put("\\Process(_Total)\\Thread Count", "TotThreadCountofProcesses");
        hm.put("\\Process(_Total)\\Handle Count", "TotObjHandleCountofProcesses");
        hm.put("\\Memory\\Committed Bytes", "CommittedBytes");
        hm.put("\\Memory\\Available Bytes", "AvailableBytes");
        hm.put("\\Memory\\% Committed Bytes In Use", "CommittedBytesInUsePercent");
        hm.put("\\Memory\\Page Faults/sec", "PageFaultsPerSec");
        hm.put("\\Memory\\Pages/sec", "PagesPerSec");
        hm.put("\\Memory\\Pool Paged Bytes", "PoolPagedBytes");
        hm.put("\\Memory\\Pool Nonpaged Bytes", "PoolNonpagedBytes");
        // These two LogicalDisk rates and % Processor Time are the three entries that
        // windowsMetricsMapOAuthMode leaves out.
        hm.put("\\LogicalDisk(_Total)\\Disk Read Bytes/sec", "DiskReadBytesPerSec");
        hm.put("\\LogicalDisk(_Total)\\Disk Write Bytes/sec", "DiskWriteBytesPerSec");
        return hm;
    }

    //Azure VirtualMachine Windows Services OAuth
    public Hashtable<String, String> windowsMetricsMapOAuthMode() {
        // Same pairs as windowsMetricsMap without % Processor Time (CPUUtilization) and the two
        // LogicalDisk byte rates, leaving fourteen entries; like the others it returns a fresh
        // table on each call.
        final Hashtable<String, String> metricsMap = new Hashtable<>();
        metricsMap.put("\\Processor Information(_Total)\\% User Time", "TotalProcessorUserTime");
        metricsMap.put("\\Processor Information(_Total)\\% Privileged Time", "TotalProcessorPriviledgedTime");
        metricsMap.put("\\Processor Information(_Total)\\Processor Frequency", "TotalProcessorFrequency");
        metricsMap.put("\\System\\Processes", "SystemProcessCount");
        metricsMap.put("\\System\\Context Switches/sec", "NumOfContextSwitchesPerSec");
        metricsMap.put("\\Process(_Total)\\Thread Count", "TotThreadCountofProcesses");
        metricsMap.put("\\Process(_Total)\\Handle Count", "TotObjHandleCountofProcesses");
        metricsMap.put("\\Memory\\Committed Bytes", "CommittedBytes");
        metricsMap.put("\\Memory\\Available Bytes", "AvailableBytes");
        metricsMap.put("\\Memory\\% Committed Bytes In Use", "CommittedBytesInUsePercent");
        metricsMap.put("\\Memory\\Page Faults/sec", "PageFaultsPerSec");
        metricsMap.put("\\Memory\\Pages/sec", "PagesPerSec");
        metricsMap.put("\\Memory\\Pool Paged Bytes", "PoolPagedBytes");
        metricsMap.put("\\Memory\\Pool Nonpaged Bytes", "PoolNonpagedBytes");
        return metricsMap;
    }

    //Azure VirtualMachine linux Services OAuth
    public Hashtable<String, String> linuxMetricsMapOAuthMode() {
        // Same pairs as linuxMetricsMap without the disk read and write byte rates, so nine
        // entries against eleven.
        final Hashtable<String, String> metricsMap = new Hashtable<>();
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
     * Starts with ., so it resolves against the process's working directory; File.separator makes
     * it ./conf/MicrosoftAzureConfigurations/AzureVirtualMachine.xml on Unix and the backslash
     * form on Windows. Because File.separator is read when the class initialises, this is not a
     * compile-time constant and is not inlined into other classes.
     */
    public static final String FRAMEWORK_XML_AZUREVIRTUALMACHINE =
            "." + File.separator + "conf" + File.separator + AzureResourcesConstants.MICROSOFTAZURE + "Configurations" +
                    File.separator + AzureResourcesConstants.AZUREVIRTUALMACHINE + ".xml";//No I18N

    /**
     * Same layout for the Service Bus configuration file, which ends in AzureARMServiceBus.xml.
     */
    public static final String FRAMEWORK_XML_AZUREARMSERVICEBUS =
            "." + File.separator + "conf" + File.separator + AzureResourcesConstants.MICROSOFTAZURE + "Configurations" +
                    File.separator + AzureResourcesConstants.AZUREARMSERVICEBUS + ".xml";//No I18N

    public static final int AZUREVMACTIONAUDITID = 252;

    public static final String NOTRUNNING = "NotRunning";//No I18N

    //Azure ServiceBus
    public static final String NAMESPACENAME = "Namespace";//No I18N
    /**
     * The api-version for the four Service Bus paths below, joined at compile time.
     */
    public static final String V2017_04_01 = "2017-04-01";//No I18N
    public static final String SERVICEBUSNAMESPACE = "Microsoft.ServiceBus/namespaces";//No I18N
    /**
     * MessageFormat templates in which {0} sits in the subscription segment, {1} in the resource
     * group and {2} in the namespace; the list path takes only {0} and spans the whole
     * subscription. They contain no quote characters, so formatting changes nothing but the
     * placeholders.
     */
    public static final String URL_GETAZURESERVICEBUSNAMESPACES = "/subscriptions/{0}/providers/Microsoft.ServiceBus/namespaces?api-version=" + V2017_04_01;//No I18N
    public static final String URL_GETSERVICEBUSDETAILS = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.ServiceBus/namespaces/{2}?api-version=" + V2017_04_01;//No I18N
    public static final String URL_GETTOPICSBYNAMESPACE = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.ServiceBus/namespaces/{2}/topics?api-version=" + V2017_04_01;//No I18N
    public static final String URL_GETQUEUESBYNAMESPACE = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.ServiceBus/namespaces/{2}/queues?api-version=" + V2017_04_01;//No I18N
    /**
     * {0} stands before /providers, in the place of a resource path. {1} to {4} fill interval,
     * metric namespace, metric names and timespan, and ''{5}'' formats to the entity name in
     * single quotes, for example $filter=EntityName eq 'orders'. Average and Total are requested
     * together.
     */
    public static final String URL_AZUREMONITOR = "{0}/providers/microsoft.insights/metrics?api-version=2018-01-01&interval={1}&metricnamespace={2}&aggregation=Average,Total&metricnames={3}&timespan={4}&$filter=EntityName eq ''{5}''"; //NO I18N
    /**
     * Lists every resource in subscription {0}; its api-version is written inline.
     */
    public static final String URL_AZURERESOURCES = "/subscriptions/{0}/resources?api-version=2020-10-01"; //NO I18N
    /**
     * Eight comma-separated names in the form the metricnames parameter of URL_AZUREMONITOR takes.
     * The same eight names end both the topic and queue column headers below, in a different
     * order.
     */
    public static final String SB_ENTITY_METRICNAMES = "IncomingMessages,IncomingRequests,OutgoingMessages,ScheduledMessages,ServerErrors,SuccessfulRequests,ThrottledRequests,UserErrors";//NO I18N

    /**
     * Four metric names; ScheduledMessages also appears in SB_ENTITY_METRICNAMES.
     */
    public static final String[] ENTITYMETRICS_WITHAVERAGESTATISTICS = {"Messages", "ActiveMessages", "DeadletteredMessages", "ScheduledMessages"};
    public static final String SERVICEBUS_TABLE_STARTS = "<--childresource " + AzureResourcesConstants.AZUREARMSERVICEBUS + " starts-->" + "\n";
    public static final String SERVICEBUS_TABLE_COLUMNS = "Resource Name|Display Name|@Argument-Namespace|@Argument-ResourceGroupName" + "\n";
    public static final String SERVICEBUS_TABLE_ENDS = "<--childresource " + AzureResourcesConstants.AZUREARMSERVICEBUS + " ends-->" + "\n";
    public static final String SERVICEBUS_TOPIC_TABLE_STARTS = "<--table Topic Metrics starts-->" + "\n";
    /**
     * Eighteen |-separated columns with no spaces. The last eight carry the names in
     * SB_ENTITY_METRICNAMES, so rows must place each metric value in this header's order, not in
     * the order of that list.
     */
    public static final String SERVICEBUS_TOPIC_TABLECOLUMNS = "Topic-Name|Topic-Status|Topic-maxSizeMB|Topic-usedSizeMB|Topic-freeSizeMB|Topic-SubscriptionCount|Topic-ActiveMessageCount|Topic-DeadLetterMessageCount|Topic-TransferMessageCount|" +
            "Topic-TransferDeadLetterMessageCount|Topic-IncomingRequests|Topic-SuccessfulRequests|Topic-ThrottledRequests|Topic-IncomingMessages|Topic-OutgoingMessages|Topic-ScheduledMessages|Topic-UserErrors|Topic-ServerErrors" + "\n";
    public static final String SERVICEBUS_TOPIC_TABLE_ENDS = "<--table Topic Metrics ends-->" + "\n";
    public static final String SERVICEBUS_QUEUE_TABLE_STARTS = "<--table Queue Metrics starts-->" + "\n";
    /**
     * Same eighteen-column layout as the topic header, with MessageCount in the slot where topics
     * have SubscriptionCount.
     */
    public static final String SERVICEBUS_QUEUE_TABLECOLUMNS = "Queue-Name|Queue-Status|Queue-maxSizeMB|Queue-usedSizeMB|Queue-freeSizeMB|Queue-MessageCount|Queue-ActiveMessageCount|Queue-DeadLetterMessageCount|Queue-TransferMessageCount|" +
            "Queue-TransferDeadLetterMessageCount|Queue-IncomingRequests|Queue-SuccessfulRequests|Queue-ThrottledRequests|Queue-IncomingMessages|Queue-OutgoingMessages|Queue-ScheduledMessages|Queue-UserErrors|Queue-ServerErrors" + "\n";
    /**
     * Closes the block opened by SERVICEBUS_QUEUE_TABLE_STARTS; the two strings differ only in
     * starts and ends.
     */
    public static final String SERVICEBUS_QUEUE_TABLE_ENDS = "<--table Queue Metrics ends-->" + "\n";
}
