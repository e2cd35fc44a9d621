/*
 * Holds the WQL performance queries to run against an Exchange server for each role, and turns
 * each query's result into inserts queued on an AM_EXCHANGESTATS batch. getCommandsForRole merges
 * the common query table with one role's table into a map from command key to query. Each query's
 * result comes back to addDataForExRoles as Properties, together with the same key. That method
 * handles the two common keys itself and passes any other key to the mailbox, transport or CAS
 * handler, which maps each present property to a fixed attribute id. Every value then goes through
 * addDataToDB, which picks the raw or the rate path, may apply a threshold, and adds the insert to
 * the caller's Statement.
 */
package com.adventnet.appmanager.server.exchange.datacollection;

import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;

import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;

/**
 * All state lives in the static query tables, which are shared by every caller. Instances have no
 * fields and are created only to reach the per-role handler methods.
 */
public class ExchangeRolesDataCollector {
	
	/**
	 * Each table maps a command key to one WQL query string. The same key later selects the branch
	 * that stores that query's result, so a key added here also needs a matching branch in the
	 * handler for its role, or its results are stored nowhere.
	 */
	public static Hashtable commandsfor2007Mailbox = new Hashtable();
	public static Hashtable commandsfor2007Transport = new Hashtable();
	public static Hashtable commandsfor2007CAS = new Hashtable();
	public static Hashtable commandsfor2007Unified = new Hashtable();
	/**
	 * Queries run for every role. getCommandsForRole copies these in before any role table, and
	 * addDataForExRoles handles their two keys before it checks the role at all.
	 */
	public static Hashtable commandsfor2007Common = new Hashtable();
	
	static{
		// The tables are filled once, when the class loads. Keys ending in #n split one logical
		// group into several queries, because each query here selects from a single class. Each
		// result is then dispatched under its own full key, such as XCHNGDOMAIN#1 or
		// MAILDATABASE#2.
		commandsfor2007Common.put("DISK","\tSelect AvgDisksecPerRead, AvgDisksecPerWrite, PercentFreeSpace from Win32_PerfFormattedData_PerfDisk_LogicalDisk where Name ='_Total'");
		// The DISK query reads a Win32_PerfFormattedData class, while this one and the role
		// queries read Win32_PerfRawData classes, which return raw counter values. Whether a value
		// is stored as read or turned into a rate is decided later by attrsType, not by the query.
		commandsfor2007Common.put("XCHNGDOMAIN#1","Select CacheHitsPerSec, CacheMissesPerSec, LDAPSearchesPerSec, OutstandingAsyncReads from Win32_PerfRawData_MSExchangeADAccess_MSExchangeADAccessCaches");
		
		//Mailbox
		commandsfor2007Mailbox.put("LATENCY","Select DatabasePageFaultStallsPersec, IODatabaseReadsAverageLatency, IODatabaseWritesAverageLatency, IOLogReadsPersec, IOLogWritesPersec, LogRecordStallsPersec, LogThreadsWaiting, Versionbucketsallocated from Win32_PerfRawData_ESE_MSExchangeDatabase where Name = 'Information Store'");
	    // Mailbox queries: 24 keys, used only when the role string is exactly "Mailbox". Several
	    // of them select from the same class with different filters or columns, and each key is
	    // stored under its own attribute ids.
	    commandsfor2007Mailbox.put("RPCPROCESS#1","Select RPCRequests, RPCAveragedLatency from Win32_PerfRawData_MSExchangeIS_MSExchangeIS");
	    commandsfor2007Mailbox.put("RPCPROCESS#2","Select RPCAverageLatency from Win32_PerfRawData_MSExchangeIS_MSExchangeISClient where Name ='_Total'");
	    commandsfor2007Mailbox.put("RPCCLIENT","Select RPCAverageLatency from Win32_PerfRawData_MSExchangeIS_MSExchangeISClient where Name ='_Total'");
	    commandsfor2007Mailbox.put("MESSAGEQUEUE#1","Select MessagesQueuedForSubmission from Win32_PerfRawData_MSExchangeIS_MSExchangeISMailbox where Name ='_Total'");
	    commandsfor2007Mailbox.put("MESSAGEQUEUE#2","Select MessagesQueuedForSubmission from Win32_PerfRawData_MSExchangeIS_MSExchangeISPublic where Name ='_Total'");
	    commandsfor2007Mailbox.put("MAILDATABASE#1","Select DatabasePageFaultStallsPersec, LogBytesWritePersec, LogThreadsWaiting, Versionbucketsallocated, DatabaseCacheSizeMB, DatabaseCachePercentHit from Win32_PerfRawData_ESE_MSExchangeDatabase where Name = 'Information Store'");
	    commandsfor2007Mailbox.put("MAILDATABASE#2","Select LogGenerationCheckpointDepth, IODatabaseReadsAverageLatency, IODatabaseWritesAverageLatency from Win32_PerfRawData_ESE_MSExchangeDatabaseInstances where Name='Information Store/_Total'");
	    commandsfor2007Mailbox.put("CLIENTSEARCH#1","Select SlowFindRowRate, SearchTaskRate from Win32_PerfRawData_MSExchangeIS_MSExchangeISMailbox where Name ='_Total'");
	    commandsfor2007Mailbox.put("CLIENTSEARCH#2","Select SlowQPThreads, SlowSearchThreads from Win32_PerfRawData_MSExchangeIS_MSExchangeIS");
	    commandsfor2007Mailbox.put("CONTENTINDEX#1","Select PercentProcessorTime from Win32_PerfRawData_PerfProc_Process where Name = 'Microsoft.Exchange.Search.ExSearch'");
	    commandsfor2007Mailbox.put("CONTENTINDEX#2","Select Averagedocumentindexingtime, FullCrawlModeStatus, RecentAverageLatencyofRPCsUsedtoObtainContent from Win32_PerfRawData_MSExchangeSearchIndices_MSExchangeSearchIndices where Name ='_Total'");
	    commandsfor2007Mailbox.put("MAILBOXASSISTANT#1","Select PercentProcessorTime from Win32_PerfRawData_PerfProc_Process where Name = 'MSExchangeMailboxAssistants'");
	    commandsfor2007Mailbox.put("MAILBOXASSISTANT#2","Select AverageEventProcessingTimeInseconds, Eventsinqueue, EventsPolledPersec, MailboxesprocessedPersec from Win32_PerfRawData_MSExchangeAssistants_MSExchangeAssistants where Name='msexchangemailboxassistants-total'");
	    commandsfor2007Mailbox.put("RESOURCEBOOKING","Select AverageResourceBookingProcessingTime, RequestsFailed from Win32_PerfRawData_MSExchangeResourceBooking_MSExchangeResourceBooking");
	    commandsfor2007Mailbox.put("CALENDARATTENDANT","Select AverageCalendarAttendantProcessingTime, RequestsFailed from Win32_PerfRawData_MSExchangeCalendarAttendant_MSExchangeCalendarAttendant");
	    commandsfor2007Mailbox.put("STORECLIENT#1","Select RPCLatencyaveragemsec, ROPRequestsoutstanding, RPCRequestsoutstanding, RPCRequestssentPersec, RPCRequestsfailedPercent, RPCSlowrequestsPercent from Win32_PerfRawData_MSExchangeStoreInterface_MSExchangeStoreInterface where Name='_Total'");
	    commandsfor2007Mailbox.put("STORECLIENT#2","Select HubServersInRetry, SuccessfulSubmissionsPerSecond, FailedSubmissionsPerSecond, TemporarySubmissionFailuresPersec from Win32_PerfRawData_MSExchangeMailSubmission_MSExchangeMailSubmission where Name='msexchangemailsubmission'");
	    commandsfor2007Mailbox.put("STORECLIENT#3","Select RPCOperationsPersec from Win32_PerfRawData_MSExchangeIS_MSExchangeIS");
	    commandsfor2007Mailbox.put("CLIENTACTIVITY","Select RPCClientBackoffPersec, ClientRPCsFailedServerTooBusyPersec, ClientRPCsFailedServerTooBusy from Win32_PerfRawData_MSExchangeIS_MSExchangeIS");
	    commandsfor2007Mailbox.put("INFOSTORE#1","Select RPCOperationsPersec, RPCAverageLatency, JETLogRecordsPersec, JETPagesReadPersec, DirectoryAccessLDAPReadsPersec, DirectoryAccessLDAPSearchesPersec from Win32_PerfRawData_MSExchangeIS_MSExchangeISClient where Name='_Total'");
	    commandsfor2007Mailbox.put("INFOSTORE#2","Select MessagesDeliveredPersec, MessagesSentPersec, MessagesSubmittedPersec from Win32_PerfRawData_MSExchangeIS_MSExchangeISMailbox where Name ='_Total'");
	    commandsfor2007Mailbox.put("INFOSTORE#3","Select UserCount from Win32_PerfRawData_MSExchangeIS_MSExchangeIS");
	    commandsfor2007Mailbox.put("INFOSTORE#4","Select ReplicationReceiveQueueSize from Win32_PerfRawData_MSExchangeIS_MSExchangeISPublic where Name='_Total'");

	    
	    //Transport
	    commandsfor2007Transport.put("TRANSQUEUE","Select AggregateDeliveryQueueLengthAllQueues, ActiveRemoteDeliveryQueueLength, ActiveMailboxDeliveryQueueLength, SubmissionQueueLength, ActiveNonSmtpDeliveryQueueLength, RetryMailboxDeliveryQueueLength, RetryNonSmtpDeliveryQueueLength, RetryRemoteDeliveryQueueLength, UnreachableQueueLength, LargestDeliveryQueueLength, PoisonQueueLength from Win32_PerfRawData_MSExchangeTransportQueues_MSExchangeTransportQueues where Name\t='_total'");
	    // Transport queries: 7 keys, used only for the role string "Transport". TRANSDATABASE
	    // filters on a single named database instance rather than a _Total row.
	    commandsfor2007Transport.put("TRANSDUMPSTER","Select DumpsterDeletesPersec, DumpsterInsertsPersec, DumpsterItemCount, DumpsterSize  from Win32_PerfRawData_MSExchangeTransportDumpster_MSExchangeTransportDumpster");
	    commandsfor2007Transport.put("TRANSDATABASE","Select IODatabaseReadsPersec, IODatabaseWritesPersec, IOLogReadsPersec, IOLogWritesPersec, LogGenerationCheckpointDepth, LogRecordStallsPersec, LogThreadsWaiting, Versionbucketsallocated from Win32_PerfRawData_ESE_MSExchangeDatabaseInstances where Name='edgetransport/Transport Mail Database'");
	    commandsfor2007Transport.put("TRANSLOAD#1","Select MessagesSubmittedPerSecond, MessagesCompletedDeliveryPerSecond, MessagesQueuedforDeliveryPerSecond, ItemsQueuedforDeliveryPerSecond from Win32_PerfRawData_MSExchangeTransportQueues_MSExchangeTransportQueues where Name='_total'");
	    commandsfor2007Transport.put("TRANSLOAD#2","Select InboundLocalDeliveryCallsPerSecond, InboundMessageDeliveryAttemptsPerSecond from Win32_PerfRawData_MSExchangeStoreDriver_MSExchangeStoreDriver where Name='_Total'");
	    commandsfor2007Transport.put("TRANSLOAD#3","Select AveragebytesPermessage, MessagesReceivedPersec from Win32_PerfRawData_MSExchangeTransportSmtpReceive_MSExchangeTransportSmtpReceive where Name='_Total'");
	    commandsfor2007Transport.put("TRANSLOAD#4","Select MessagesSentPersec from Win32_PerfRawData_MSExchangeTransportSmtpSend_MSExchangeTransportSmtpSend where Name='_Total'");
	    
	    //CAS
		commandsfor2007CAS.put("OWA","Select AverageSearchTime,CurrentUniqueUsers,RequestsPersec from Win32_PerfRawData_MSExchangeOWA_MSExchangeOWA");
		// The CAS table is selected by the role string "Access", both in getCommandsForRole and in
		// addDataForExRoles. Those two literals must stay the same, or queries would run whose
		// results are never stored.
		commandsfor2007CAS.put("ASPNET","Select ApplicationRestarts,WorkerProcessRestarts,RequestWaitTime from Win32_PerfRawData_ASPNET_64_ASPNET");//NO I18N
		commandsfor2007CAS.put("AvailSrvc","Select AverageTimetoProcessaFreeBusyRequest,AvailabilityRequestssec from Win32_PerfRawData_MSExchangeAvailabilityService_MSExchangeAvailabilityService");//NO I18N
		commandsfor2007CAS.put("ActiveSync","Select PingCommandsPending,SyncCommandsPending,RequestsQueued,RequestsPersec from Win32_PerfRawData_MSExchangeTransportSmtpSend_MSExchangeTransportSmtpSend where Name='_Total'");//NO I18N
		commandsfor2007CAS.put("FDSOAB","Select DownloadTaskQueued,DownloadTasksCompleted from Win32_PerfRawData_MSExchangeFDSOAB_MSExchangeFDSOAB where Name='_total'");//NO I18N	    
	    commandsfor2007CAS.put("WebService","Select CurrentConnections,ConnectionAttemptsPersec,CurrentISAPIExtensionRequests,OtherRequestMethodsPersec from Win32_PerfRawData_W3SVC_WebService where Name='_Total'");//NO I18N
	    commandsfor2007CAS.put("Autodiscover","Select RequestsPersec from Win32_PerfRawData_MSExchangeAutodiscover_MSExchangeAutodiscover");//NO I18N
	}
	/**
	 * Builds a fresh table on every call, so a caller can add or remove entries without touching
	 * the shared static tables. For example, "Transport" gives the 2 common keys plus 7 transport
	 * keys, 9 in all. "Mailbox" gives 26 and "Access" gives 9. Any other role name gets only the 2
	 * common queries. A null role throws NullPointerException at the first equals.
	 */
	public static Hashtable getCommandsForRole(String xchngRole){
		Hashtable commands = new Hashtable();
		// Common keys go in first and the role table is added over them. No role key here equals a
		// common key, so nothing is replaced. A role key equal to a common key would overwrite the
		// common query.
		commands.putAll(commandsfor2007Common);
		AMLog.info("Get Commands xchangeRole:"+xchngRole);
		// Role matching is exact and case-sensitive, so "mailbox" or "Access " falls through to
		// the common-only table.
		if(xchngRole.equals("Mailbox")){//NO I18N
			commands.putAll(commandsfor2007Mailbox);
		}else if(xchngRole.equals("Transport")){//NO I18N
			commands.putAll(commandsfor2007Transport);
		}else if(xchngRole.equals("Access")){//NO I18N
			commands.putAll(commandsfor2007CAS);
		}
		return commands;
	}
	public static void main(final String[] args) {
		
	}
	
	/**
	 * Returns -1 as the one "no rate" marker, either when there is no previous value or when the
	 * helper's result is negative. Otherwise it returns the helper's result unchanged. A new
	 * DataCollectionDBUtil is created on each call, so no state carries over between attributes.
	 */
	public static long calculateRate(long timediff,String oldvalue,String newvalue){
		long toreturn=-1;
        if(oldvalue==null) return -1;
        DataCollectionDBUtil dbutil=new DataCollectionDBUtil();
        toreturn=dbutil.calculateRateInLong(timediff,oldvalue,newvalue);
        // Any negative helper result is folded to -1, so callers only have to test rate>=0 to know
        // whether a rate exists.
        if(toreturn>=0){
        	return toreturn;
        }else{
        	return -1;
        }
        }
	
	/**
	 * Handles one query result. key is the command key the query was run under, and data holds its
	 * column values by name. olddata holds the previous samples keyed by attribute id, and coltime
	 * and lasttime are the current and previous collection times. Nothing runs against the
	 * database here; statements are only added to toinsert's batch. exRole and key must be
	 * non-null, because equals is called on them.
	 */
	public static void addDataForExRoles(int resid, String exRole, String key, String attrsType, Properties data, Statement toinsert, long coltime, Properties olddata, long lasttime) {
		// Logs the whole result at info level on every call, before the error check.
		AMLog.info("#######===> data : "+data);
		// A result that carries ErrorMsg is only logged at debug level. None of its other
		// properties are stored, so a failed query leaves no row for that attribute in this cycle.
		if(data.getProperty("ErrorMsg")!=null) {
			AMLog.debug("Error in Exchange Server data collection for "+key+" for "+resid+" is "+data);
		}else if(key.equals("DISK")){
			// The common keys are handled before the role check, so they are stored for any role
			// string, including one with no role handler. Each property is stored only if present;
			// a missing column skips just that attribute, here one of 7201 to 7203.
			if(data.getProperty("AvgDisksecPerRead")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7201",data.getProperty("AvgDisksecPerRead"),coltime,olddata,lasttime);
			}
			if(data.getProperty("AvgDisksecPerWrite")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7202",data.getProperty("AvgDisksecPerWrite"),coltime,olddata,lasttime);
			}
			if(data.getProperty("PercentFreeSpace")!=null){
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7203",data.getProperty("PercentFreeSpace"),coltime,olddata,lasttime);
			}
		}else if (key.equals("XCHNGDOMAIN#1")){
			// Properties lookups are case-sensitive, so each name read here must be spelled
			// exactly as the column names appear in the result Properties, or that attribute is
			// silently skipped.
			if(data.getProperty("CacheHitsPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7204",data.getProperty("CacheHitsPersec"),coltime,olddata,lasttime);
			}
			if(data.getProperty("CacheMissesPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7205",data.getProperty("CacheMissesPersec"),coltime,olddata,lasttime);
			}
			if(data.getProperty("LDAPSearchesPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7206",data.getProperty("LDAPSearchesPersec"),coltime,olddata,lasttime);
			}
			if(data.getProperty("OutstandingAsyncReads")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7207",data.getProperty("OutstandingAsyncReads"),coltime,olddata,lasttime);
			}
		}else{
			// The role handlers are instance methods, so a throwaway instance is created to call
			// them; it carries no state.
			ExchangeRolesDataCollector xchngRolesDc = new ExchangeRolesDataCollector();
			// The three role tests are separate ifs rather than else-ifs. The strings differ, so
			// at most one handler runs. An unknown role, or a key the chosen handler has no branch
			// for, stores nothing.
			if(exRole.equals("Mailbox")){//NO I18N
				xchngRolesDc.addDataForMailboxRole(attrsType,resid,key,data,toinsert,coltime,olddata,lasttime);
			}
			if(exRole.equals("Transport")){//NO I18N
				xchngRolesDc.addDataForTransportRole(attrsType,resid,key,data,toinsert,coltime,olddata,lasttime);
			}
			if(exRole.equals("Access")){//NO I18N
				xchngRolesDc.addDataForCASRole(attrsType,resid,key,data,toinsert,coltime,olddata,lasttime);
			}
		}
	}

	/**
	 * Maps each mailbox command key to its attribute ids, which rise from 7212 to 7273 in branch
	 * order. Each present property is written through addDataToDB with the caller's attrsType. A
	 * key that matches no branch passes every test and stores nothing.
	 */
	private void addDataForMailboxRole(String attrsType, int resid, String key, Properties data, Statement toinsert,
		long coltime, Properties olddata, long lasttime) {
		if(key.equals("LATENCY")){
			// LATENCY stores up to eight counters, under 7212 to 7219. The log counters 7215 to
			// 7219 are also used by the transport handler for its database counters.
			if(data.getProperty("DatabasePageFaultStallsPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7212",data.getProperty("DatabasePageFaultStallsPersec"),coltime,olddata,lasttime);
			}
			if(data.getProperty("IODatabaseReadsAverageLatency")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7213",data.getProperty("IODatabaseReadsAverageLatency"),coltime,olddata,lasttime);
			}
			if(data.getProperty("IODatabaseWritesAverageLatency")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7214",data.getProperty("IODatabaseWritesAverageLatency"),coltime,olddata,lasttime);
			}
			if(data.getProperty("IOLogReadsPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7215",data.getProperty("IOLogReadsPersec"),coltime,olddata,lasttime);
			}
			if(data.getProperty("IOLogWritesPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7216",data.getProperty("IOLogWritesPersec"),coltime,olddata,lasttime);
			}
			if(data.getProperty("LogRecordStallsPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7217",data.getProperty("LogRecordStallsPersec"),coltime,olddata,lasttime);
			}
			if(data.getProperty("LogThreadsWaiting")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7218",data.getProperty("LogThreadsWaiting"),coltime,olddata,lasttime);
			}
			if(data.getProperty("VersionBucketsAllocated")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7219",data.getProperty("VersionBucketsAllocated"),coltime,olddata,lasttime);
			}
		}else if(key.equals("RPCPROCESS#1")){
			// RPCPROCESS#1 stores two counters from the store's own class, under 7220 and 7221.
			if(data.getProperty("RPCRequests")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7220",data.getProperty("RPCRequests"),coltime,olddata,lasttime);
			}
			if(data.getProperty("RPCAveragedLatency")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7221",data.getProperty("RPCAveragedLatency"),coltime,olddata,lasttime);
			}
		}else if(key.equals("RPCCLIENT")){
			// RPCCLIENT reads the client-side average latency, stored under 7222.
			if(data.getProperty("RPCAverageLatency")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7222",data.getProperty("RPCAverageLatency"),coltime,olddata,lasttime);
			}
		}else if(key.equals("MESSAGEQUEUE#1")){
			// MESSAGEQUEUE#1 and MESSAGEQUEUE#2 read the same property name from different query
			// results. They are kept apart only by the attribute id: 7225 for #1 and 7226 for #2.
			if(data.getProperty("MessagesQueuedForSubmission")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7225",data.getProperty("MessagesQueuedForSubmission"),coltime,olddata,lasttime);
			}		
		}else if(key.equals("MESSAGEQUEUE#2")){
			if(data.getProperty("MessagesQueuedForSubmission")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7226",data.getProperty("MessagesQueuedForSubmission"),coltime,olddata,lasttime);
			}
		}else if(key.equals("MAILDATABASE#1")){
			// Of the six columns the MAILDATABASE#1 query selects, only these three are read here,
			// stored under 7227 to 7229. Columns that no branch reads are never stored.
			if(data.getProperty("LogBytesWritePersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7227",data.getProperty("LogBytesWritePersec"),coltime,olddata,lasttime);
			}
			if(data.getProperty("DatabaseCacheSizeMB")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7228",data.getProperty("DatabaseCacheSizeMB"),coltime,olddata,lasttime);
			}
			if(data.getProperty("DatabaseCachePercentHit")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7229",data.getProperty("DatabaseCachePercentHit"),coltime,olddata,lasttime);
			}
		}else if(key.equals("MAILDATABASE#2")){
			// LogGenerationCheckpointDepth goes to 7230, the same id the transport handler uses
			// for its TRANSDATABASE checkpoint depth.
			if(data.getProperty("LogGenerationCheckpointDepth")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7230",data.getProperty("LogGenerationCheckpointDepth"),coltime,olddata,lasttime);
			}
			if(data.getProperty("IODatabaseReadsAverageLatency")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7231",data.getProperty("IODatabaseReadsAverageLatency"),coltime,olddata,lasttime);
			}
			if(data.getProperty("IODatabaseWritesAverageLatency")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7232",data.getProperty("IODatabaseWritesAverageLatency"),coltime,olddata,lasttime);
			}
		}else if(key.equals("CLIENTSEARCH#1")){
			// CLIENTSEARCH#1 and CLIENTSEARCH#2 come from different classes and fill 7233 to 7236
			// between them.
			if(data.getProperty("SlowFindRowRate")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7233",data.getProperty("SlowFindRowRate"),coltime,olddata,lasttime);
			}
			if(data.getProperty("SearchTaskRate")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7234",data.getProperty("SearchTaskRate"),coltime,olddata,lasttime);
			}
		}else if(key.equals("CLIENTSEARCH#2")){
			if(data.getProperty("SlowQPThreads")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7235",data.getProperty("SlowQPThreads"),coltime,olddata,lasttime);
			}
			if(data.getProperty("SlowSearchThreads")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7236",data.getProperty("SlowSearchThreads"),coltime,olddata,lasttime);
			}			
		}else if(key.equals("CONTENTINDEX#1")){
			// PercentProcessorTime is read here and again under MAILBOXASSISTANT#1, from process
			// rows selected by different names. It is stored under 7237 here and 7241 there.
			if(data.getProperty("PercentProcessorTime")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7237",data.getProperty("PercentProcessorTime"),coltime,olddata,lasttime);
			}
		}else if(key.equals("CONTENTINDEX#2")){
			// CONTENTINDEX#2 stores three index counters under 7238 to 7240.
			if(data.getProperty("Averagedocumentindexingtime")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7238",data.getProperty("Averagedocumentindexingtime"),coltime,olddata,lasttime);
			}
			if(data.getProperty("FullCrawlModeStatus")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7239",data.getProperty("FullCrawlModeStatus"),coltime,olddata,lasttime);
			}
			if(data.getProperty("RecentAverageLatencyofRPCsUsedtoObtainContent")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7240",data.getProperty("RecentAverageLatencyofRPCsUsedtoObtainContent"),coltime,olddata,lasttime);
			}
		}else if(key.equals("MAILBOXASSISTANT#1")){
			if(data.getProperty("PercentProcessorTime")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7241",data.getProperty("PercentProcessorTime"),coltime,olddata,lasttime);
			}
		}else if(key.equals("MAILBOXASSISTANT#2")){
			// MAILBOXASSISTANT#2 stores four counters from the assistants' total row under 7242 to
			// 7245.
			if(data.getProperty("AverageEventProcessingTimeInseconds")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7242",data.getProperty("AverageEventProcessingTimeInseconds"),coltime,olddata,lasttime);
			}
			if(data.getProperty("Eventsinqueue")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7243",data.getProperty("Eventsinqueue"),coltime,olddata,lasttime);
			}
			if(data.getProperty("EventsPolledPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7244",data.getProperty("EventsPolledPersec"),coltime,olddata,lasttime);
			}
			if(data.getProperty("MailboxesprocessedPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7245",data.getProperty("MailboxesprocessedPersec"),coltime,olddata,lasttime);
			}
		}else if(key.equals("RESOURCEBOOKING")){
			if(data.getProperty("AverageResourceBookingProcessingTime")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7246",data.getProperty("AverageResourceBookingProcessingTime"),coltime,olddata,lasttime);
			}
			// RequestsFailed appears in both RESOURCEBOOKING and CALENDARATTENDANT results. The
			// key picks the id: 7247 here, 7249 for the calendar branch.
			if(data.getProperty("RequestsFailed")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7247",data.getProperty("RequestsFailed"),coltime,olddata,lasttime);
			}
		}else if(key.equals("CALENDARATTENDANT")){
			if(data.getProperty("AverageCalendarAttendantProcessingTime")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7248",data.getProperty("AverageCalendarAttendantProcessingTime"),coltime,olddata,lasttime);
			}
			if(data.getProperty("RequestsFailed")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7249",data.getProperty("RequestsFailed"),coltime,olddata,lasttime);
			}
		}else if(key.equals("STORECLIENT#1")){
			// STORECLIENT#1 stores up to six store-interface counters under 7250 to 7255.
			if(data.getProperty("RPCLatencyaveragemsec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7250",data.getProperty("RPCLatencyaveragemsec"),coltime,olddata,lasttime);
			}
			if(data.getProperty("ROPRequestsoutstanding")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7251",data.getProperty("ROPRequestsoutstanding"),coltime,olddata,lasttime);
			}
			if(data.getProperty("RPCRequestsoutstanding")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7252",data.getProperty("RPCRequestsoutstanding"),coltime,olddata,lasttime);
			}
			if(data.getProperty("RPCRequestssentPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7253",data.getProperty("RPCRequestssentPersec"),coltime,olddata,lasttime);
			}
			if(data.getProperty("RPCRequestsfailedPercent")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7254",data.getProperty("RPCRequestsfailedPercent"),coltime,olddata,lasttime);
			}
			if(data.getProperty("RPCSlowrequestsPercent")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7255",data.getProperty("RPCSlowrequestsPercent"),coltime,olddata,lasttime);
			}
		}else if(key.equals("STORECLIENT#2")){
			// STORECLIENT#2 stores four submission counters under 7256 to 7259.
			if(data.getProperty("HubServersInRetry")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7256",data.getProperty("HubServersInRetry"),coltime,olddata,lasttime);
			}
			if(data.getProperty("SuccessfulSubmissionsPerSecond")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7257",data.getProperty("SuccessfulSubmissionsPerSecond"),coltime,olddata,lasttime);
			}
			if(data.getProperty("FailedSubmissionsPerSecond")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7258",data.getProperty("FailedSubmissionsPerSecond"),coltime,olddata,lasttime);
			}
			if(data.getProperty("TemporarySubmissionFailuresPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7259",data.getProperty("TemporarySubmissionFailuresPersec"),coltime,olddata,lasttime);
			}			
		}else if(key.equals("STORECLIENT#3")){
			// RPCOperationsPersec is stored under 7260 here and again under 7264 when it arrives
			// in an INFOSTORE#1 result.
			if(data.getProperty("RPCOperationsPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7260",data.getProperty("RPCOperationsPersec"),coltime,olddata,lasttime);
			}
		}else if(key.equals("CLIENTACTIVITY")){
			// CLIENTACTIVITY stores one per-second value and one plain count of busy-server
			// failures, under 7261 to 7263.
			if(data.getProperty("RPCClientBackoffPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7261",data.getProperty("RPCClientBackoffPersec"),coltime,olddata,lasttime);
			}
			if(data.getProperty("ClientRPCsFailedServerTooBusyPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7262",data.getProperty("ClientRPCsFailedServerTooBusyPersec"),coltime,olddata,lasttime);
			}
			if(data.getProperty("ClientRPCsFailedServerTooBusy")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7263",data.getProperty("ClientRPCsFailedServerTooBusy"),coltime,olddata,lasttime);
			}
		}else if(key.equals("INFOSTORE#1")){
			// INFOSTORE#1 stores five of the six columns its query selects, under 7264 to 7268.
			if(data.getProperty("RPCOperationsPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7264",data.getProperty("RPCOperationsPersec"),coltime,olddata,lasttime);
			}
			if(data.getProperty("JETLogRecordsPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7265",data.getProperty("JETLogRecordsPersec"),coltime,olddata,lasttime);
			}
			if(data.getProperty("JETPagesReadPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7266",data.getProperty("JETPagesReadPersec"),coltime,olddata,lasttime);
			}
			if(data.getProperty("DirectoryAccessLDAPReadsPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7267",data.getProperty("DirectoryAccessLDAPReadsPersec"),coltime,olddata,lasttime);
			}
			if(data.getProperty("DirectoryAccessLDAPSearchesPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7268",data.getProperty("DirectoryAccessLDAPSearchesPersec"),coltime,olddata,lasttime);
			}
		}else if(key.equals("INFOSTORE#2")){
			// INFOSTORE#2 stores three message-rate counters under 7269 to 7271.
			if(data.getProperty("MessagesDeliveredPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7269",data.getProperty("MessagesDeliveredPersec"),coltime,olddata,lasttime);
			}
			if(data.getProperty("MessagesSentPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7270",data.getProperty("MessagesSentPersec"),coltime,olddata,lasttime);
			}
			if(data.getProperty("MessagesSubmittedPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7271",data.getProperty("MessagesSubmittedPersec"),coltime,olddata,lasttime);
			}
		}else if(key.equals("INFOSTORE#3")){
			// INFOSTORE#3 and INFOSTORE#4 each log at info before storing their single counter,
			// under 7272 and 7273.
			AMLog.info("Inside InfoStore..");
			if(data.getProperty("UserCount")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7272",data.getProperty("UserCount"),coltime,olddata,lasttime);
			}
		}else if(key.equals("INFOSTORE#4")){
			AMLog.info("Inside InfoStore..");
			if(data.getProperty("ReplicationReceiveQueueSize")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7273",data.getProperty("ReplicationReceiveQueueSize"),coltime,olddata,lasttime);	
			}
		}	    
	}

	/**
	 * Maps transport command keys to attribute ids. TRANSQUEUE, TRANSDUMPSTER and the TRANSLOAD
	 * keys use 7300 to 7333. TRANSDATABASE also writes into mailbox ids 7215 to 7219 and 7230. An
	 * unknown key stores nothing.
	 */
	private void addDataForTransportRole(String attrsType, int resid, String key, Properties data, Statement toinsert,
			long coltime, Properties olddata, long lasttime) {
		if(key.equals("TRANSQUEUE")){
			// The eleven queue lengths are stored under 7300 to 7310, in the same order as the
			// TRANSQUEUE query's column list.
			if(data.getProperty("AggregateDeliveryQueueLengthAllQueues")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7300",data.getProperty("AggregateDeliveryQueueLengthAllQueues"),coltime,olddata,lasttime);
			}
			if(data.getProperty("ActiveRemoteDeliveryQueueLength")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7301",data.getProperty("ActiveRemoteDeliveryQueueLength"),coltime,olddata,lasttime);
			}
			if(data.getProperty("ActiveMailboxDeliveryQueueLength")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7302",data.getProperty("ActiveMailboxDeliveryQueueLength"),coltime,olddata,lasttime);
			}
			if(data.getProperty("SubmissionQueueLength")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7303",data.getProperty("SubmissionQueueLength"),coltime,olddata,lasttime);
			}
			if(data.getProperty("ActiveNonSmtpDeliveryQueueLength")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7304",data.getProperty("ActiveNonSmtpDeliveryQueueLength"),coltime,olddata,lasttime);
			}
			if(data.getProperty("RetryMailboxDeliveryQueueLength")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7305",data.getProperty("RetryMailboxDeliveryQueueLength"),coltime,olddata,lasttime);
			}
			if(data.getProperty("RetryNonSmtpDeliveryQueueLength")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7306",data.getProperty("RetryNonSmtpDeliveryQueueLength"),coltime,olddata,lasttime);
			}
			if(data.getProperty("RetryRemoteDeliveryQueueLength")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7307",data.getProperty("RetryRemoteDeliveryQueueLength"),coltime,olddata,lasttime);
			}
			if(data.getProperty("UnreachableQueueLength")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7308",data.getProperty("UnreachableQueueLength"),coltime,olddata,lasttime);
			}	
			if(data.getProperty("LargestDeliveryQueueLength")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7309",data.getProperty("LargestDeliveryQueueLength"),coltime,olddata,lasttime);
			}
			if(data.getProperty("PoisonQueueLength")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7310",data.getProperty("PoisonQueueLength"),coltime,olddata,lasttime);
			}	
		}else if(key.equals("TRANSDUMPSTER")){
			// TRANSDUMPSTER stores two per-second counters and two totals under 7311 to 7314.
			if(data.getProperty("DumpsterDeletesPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7311",data.getProperty("DumpsterDeletesPersec"),coltime,olddata,lasttime);
			}
			if(data.getProperty("DumpsterInsertsPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7312",data.getProperty("DumpsterInsertsPersec"),coltime,olddata,lasttime);
			}
			if(data.getProperty("DumpsterItemCount")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7313",data.getProperty("DumpsterItemCount"),coltime,olddata,lasttime);
			}
			if(data.getProperty("DumpsterSize")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7314",data.getProperty("DumpsterSize"),coltime,olddata,lasttime);
			}
		}else if(key.equals("TRANSDATABASE")){
			if(data.getProperty("IODatabaseReadsPersec")!=null) {
				// The two database I/O rates get their own ids, 7315 and 7316.
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7315",data.getProperty("IODatabaseReadsPersec"),coltime,olddata,lasttime);
			}
			if(data.getProperty("IODatabaseWritesPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7316",data.getProperty("IODatabaseWritesPersec"),coltime,olddata,lasttime);
			}
			// From here on, the TRANSDATABASE counters reuse the mailbox LATENCY and
			// MAILDATABASE#2 ids (7215 to 7219, 7230). On a transport resource those ids hold
			// transport database values.
			if(data.getProperty("IOLogReadsPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7215",data.getProperty("IOLogReadsPersec"),coltime,olddata,lasttime);
			}
			if(data.getProperty("IOLogWritesPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7216",data.getProperty("IOLogWritesPersec"),coltime,olddata,lasttime);
			}
			if(data.getProperty("LogRecordStallsPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7217",data.getProperty("LogRecordStallsPersec"),coltime,olddata,lasttime);
			}
			if(data.getProperty("LogThreadsWaiting")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7218",data.getProperty("LogThreadsWaiting"),coltime,olddata,lasttime);
			}
			if(data.getProperty("Versionbucketsallocated")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7219",data.getProperty("Versionbucketsallocated"),coltime,olddata,lasttime);
			}
			if(data.getProperty("LogGenerationCheckpointDepth")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7230",data.getProperty("LogGenerationCheckpointDepth"),coltime,olddata,lasttime);
			}
		}else if(key.equals("TRANSLOAD#1")){
			// TRANSLOAD#1 to TRANSLOAD#4 fill 7325 to 7333 in order: four queue rates, two
			// store-driver rates, two SMTP receive values and one SMTP send rate.
			if(data.getProperty("MessagesSubmittedPerSecond")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7325",data.getProperty("MessagesSubmittedPerSecond"),coltime,olddata,lasttime);
			}
			if(data.getProperty("MessagesCompletedDeliveryPerSecond")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7326",data.getProperty("MessagesCompletedDeliveryPerSecond"),coltime,olddata,lasttime);
			}
			if(data.getProperty("MessagesQueuedforDeliveryPerSecond")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7327",data.getProperty("MessagesQueuedforDeliveryPerSecond"),coltime,olddata,lasttime);
			}
			if(data.getProperty("ItemsQueuedforDeliveryPerSecond")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7328",data.getProperty("ItemsQueuedforDeliveryPerSecond"),coltime,olddata,lasttime);
			}
		}else if(key.equals("TRANSLOAD#2")){
			if(data.getProperty("InboundLocalDeliveryCallsPerSecond")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7329",data.getProperty("InboundLocalDeliveryCallsPerSecond"),coltime,olddata,lasttime);
			}
			if(data.getProperty("InboundMessageDeliveryAttemptsPerSecond")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7330",data.getProperty("InboundMessageDeliveryAttemptsPerSecond"),coltime,olddata,lasttime);
			}
		}else if(key.equals("TRANSLOAD#3")){
			if(data.getProperty("AveragebytesPermessage")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7331",data.getProperty("AveragebytesPermessage"),coltime,olddata,lasttime);
			}
			if(data.getProperty("MessagesReceivedPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7332",data.getProperty("MessagesReceivedPersec"),coltime,olddata,lasttime);
			}	
		}else if(key.equals("TRANSLOAD#4")){
			// Logs at info before storing the single send rate under 7333.
			AMLog.info("Inside TransLoad..");
			if(data.getProperty("MessagesSentPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7333",data.getProperty("MessagesSentPersec"),coltime,olddata,lasttime);
			}	
		}
	}

	/**
	 * Maps the CAS command keys to ids 7400 to 7418 in branch order. The keys here use mixed case
	 * and must match the CAS table keys exactly; an unknown key stores nothing.
	 */
	private void addDataForCASRole(String attrsType, int resid, String key, Properties data, Statement toinsert,
			long coltime, Properties olddata, long lasttime) {
		if(key.equals("OWA")){		
			if(data.getProperty("AverageSearchTime")!=null) {
				// OWA stores up to three values under 7400 to 7402.
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7400",data.getProperty("AverageSearchTime"),coltime,olddata,lasttime);
			}
			if(data.getProperty("CurrentUniqueUsers")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7401",data.getProperty("CurrentUniqueUsers"),coltime,olddata,lasttime);
			}
			// RequestsPersec is read under three keys and stored by key: 7402 for OWA, 7411 for
			// ActiveSync and 7418 for Autodiscover.
			if(data.getProperty("RequestsPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7402",data.getProperty("RequestsPersec"),coltime,olddata,lasttime);
			}
		}else if(key.equals("ASPNET")){
			// ASPNET stores two restart counts and a wait time under 7403 to 7405.
			if(data.getProperty("ApplicationRestarts")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7403",data.getProperty("ApplicationRestarts"),coltime,olddata,lasttime);
			}
			if(data.getProperty("WorkerProcessRestarts")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7404",data.getProperty("WorkerProcessRestarts"),coltime,olddata,lasttime);
			}
			if(data.getProperty("RequestWaitTime")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7405",data.getProperty("RequestWaitTime"),coltime,olddata,lasttime);
			}
		}else if(key.equals("AvailSrvc")){
			// AvailSrvc stores two values under 7406 and 7407.
			if(data.getProperty("AverageTimetoProcessaFreeBusyRequest")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7406",data.getProperty("AverageTimetoProcessaFreeBusyRequest"),coltime,olddata,lasttime);
			}
			if(data.getProperty("AvailabilityRequestssec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7407",data.getProperty("AvailabilityRequestssec"),coltime,olddata,lasttime);
			}	
		}else if(key.equals("ActiveSync")){
			// ActiveSync stores up to four values under 7408 to 7411.
			if(data.getProperty("PingCommandsPending")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7408",data.getProperty("PingCommandsPending"),coltime,olddata,lasttime);
			}
			if(data.getProperty("SyncCommandsPending")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7409",data.getProperty("SyncCommandsPending"),coltime,olddata,lasttime);
			}
			if(data.getProperty("RequestsQueued")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7410",data.getProperty("RequestsQueued"),coltime,olddata,lasttime);
			}
			if(data.getProperty("RequestsPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7411",data.getProperty("RequestsPersec"),coltime,olddata,lasttime);
			}	
		}else if(key.equals("FDSOAB")){
			// FDSOAB stores two download task values under 7412 and 7413.
			if(data.getProperty("DownloadTaskQueued")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7412",data.getProperty("DownloadTaskQueued"),coltime,olddata,lasttime);
			}
			if(data.getProperty("DownloadTasksCompleted")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7413",data.getProperty("DownloadTasksCompleted"),coltime,olddata,lasttime);
			}
		}else if(key.equals("WebService")){
			// WebService stores four values from the _Total row under 7414 to 7417.
			if(data.getProperty("CurrentConnections")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7414",data.getProperty("CurrentConnections"),coltime,olddata,lasttime);
			}
			if(data.getProperty("ConnectionAttemptsPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7415",data.getProperty("ConnectionAttemptsPersec"),coltime,olddata,lasttime);
			}
			if(data.getProperty("CurrentISAPIExtensionRequests")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7416",data.getProperty("CurrentISAPIExtensionRequests"),coltime,olddata,lasttime);
			}
			if(data.getProperty("OtherRequestMethodsPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7417",data.getProperty("OtherRequestMethodsPersec"),coltime,olddata,lasttime);
			}	
		}else if(key.equals("Autodiscover")){
			// Logs at info before storing the single request rate under 7418.
			AMLog.info("Inside Autodiscover..");
			if(data.getProperty("RequestsPersec")!=null) {
				addDataToDB(attrsType,toinsert,String.valueOf(resid),"7418",data.getProperty("RequestsPersec"),coltime,olddata,lasttime);
			}	
		}
	}

	 /**
	  * Routes one value. An attrsType of exactly "perMin" takes the rate path, which needs the
	  * previous samples and their time. Any other non-null string stores the value as read. A null
	  * attrsType throws NullPointerException here, and nothing in this class catches it.
	  */
	 public static void addDataToDB(String attrsType, Statement toinsert, String resid, String attid, String value, long coltime, Properties olddata, long oldtime) {
		 if(attrsType.equals("perMin")){ //NO I18N
			 addInsertQueryForRate(toinsert,resid,attid,value,coltime,olddata,oldtime);
		 }else{
			 addInsertQuery(toinsert,resid,attid,value,coltime);
		 }
	}
	 
	/**
	 * Stores a raw sample. The value is parsed as a long and checked against its threshold, then
	 * one insert is queued with the value in both value columns. For example, resid "10001", attid
	 * "7201", value "42" and coltime 5000 queue insert into AM_EXCHANGESTATS values
	 * (10001,7201,42,42,5000). A negative value is dropped with no row and no threshold check.
	 */
	public static void addInsertQuery(Statement toinsert,String resid,String attid,String value,long coltime){
			try {
				// Long.parseLong rejects decimals such as "0.5" by throwing NumberFormatException.
				// The catch below swallows it, so that sample is skipped.
				long val  = Long.parseLong(value);
				if(val>=0){
					// The threshold is applied before the insert is queued, so a failing addBatch
					// still leaves the threshold evaluated for this value.
					AMThresholdApplier apply = new AMThresholdApplier();
		  			apply.applyThreshold(Integer.parseInt(resid),Integer.parseInt(attid),val,coltime);
					// The values are joined into the SQL text as given. addBatch only queues the
					// statement; running the batch is left to whoever owns toinsert.
					toinsert.addBatch("insert into AM_EXCHANGESTATS values ("+resid+","+attid+","+val+","+val+","+coltime+")");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
    }
	
    /**
     * Stores a sample whose change over the interval is wanted. There are three cases: no previous
     * data at all, no previous value for this attid, or a previous value present. The first two
     * are treated as the first sample of a series and store 0 in the first value column next to
     * the raw value. Only the third computes a rate and checks thresholds.
     */
    public static void addInsertQueryForRate(Statement toinsert,String resid,String attid,String value,long coltime,Properties old,long oldtime){
    	// timediff is the interval since the previous collection. For example, coltime 120000 and
    	// oldtime 60000 give 60000, which is passed unchanged to calculateRate.
    	long timediff=coltime-oldtime;
    	AMThresholdApplier apply = new AMThresholdApplier();
    	// val stays -1 if parsing fails, and the branches below treat that as "no usable raw
    	// value". The parse error is logged but does not stop the method.
    	long val=-1;
    	try{
    		val  = Long.parseLong(value);
    	}catch(Exception e){
    	  e.printStackTrace();
    	  AMLog.debug("Data for Attribute:"+attid+" is not inserting into the database. Check the errors");
    	}
    	// With no previous data, a value of "42" queues (resid,attid,0,42,coltime), and an
    	// unparsable value queues (resid,attid,0,0,coltime). No threshold is applied on this path.
    	if(old==null || old.isEmpty()){
    		try {
    			if(val>=0){
    				toinsert.addBatch("insert into AM_EXCHANGESTATS values ("+resid+","+attid+",0,"+val+","+coltime+")");
    			}else{
    				toinsert.addBatch("insert into AM_EXCHANGESTATS values ("+resid+","+attid+",0,0,"+coltime+")");
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}else{
    		// Previous samples are looked up by attribute id alone, with no resource id. The
    		// caller must therefore pass the previous data of this same resource.
    		String oldvalue=old.getProperty(attid);
    		if(oldvalue==null){
    			try {
    				if(val>=0){
    					toinsert.addBatch("insert into AM_EXCHANGESTATS values ("+resid+","+attid+",0,"+val+","+coltime+")");
    				}else{
    					toinsert.addBatch("insert into AM_EXCHANGESTATS values ("+resid+","+attid+",0,0,"+coltime+")");
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}else{
    			// calculateRate is given the original string, not val, so its result does not
    			// depend on the parse above. A return of -1 means no rate.
    			long rate=calculateRate(timediff,oldvalue,value);
    			try{
    				// A rate of 0 or more is what the threshold sees, and it goes in the first
    				// value column next to the raw value. With a negative rate but a parsable
    				// value, the raw value fills both columns, as in addInsertQuery but without a
    				// threshold check. If both are negative, no row is queued for this attribute.
    				if(rate>=0){
    					apply.applyThreshold(Integer.parseInt(resid),Integer.parseInt(attid),rate,coltime);
    					toinsert.addBatch("insert into AM_EXCHANGESTATS values ("+resid+","+attid+","+rate+","+val+","+coltime+")");
    				}else if(val>=0){
    					toinsert.addBatch("insert into AM_EXCHANGESTATS values ("+resid+","+attid+","+val+","+val+","+coltime+")");
    				}
    			}catch(Exception e){
    				// Failures in parseInt or addBatch are printed and skipped, so one bad
    				// attribute does not stop the others.
    				e.printStackTrace();
    			}
    		}
    	}
    }
}
