/*
 * Polls one monitored server per call through WMI. getCollectedData first skips unmanaged or
 * in-maintenance resources and checks the configured Windows services with checkExchangeServices.
 * It then runs every query in the version's command table and hands each result to addData or
 * addData2007. Those methods turn each counter into a batched insert into AM_EXCHANGESTATS,
 * through addInsertQuery or, for raw counters that must become rates against the previous cycle,
 * addInsertQueryForRate. The static conftable keeps, per resource name, the collection time of the
 * last completed cycle, and getPreviousData uses it to load that cycle's values; the batch is
 * executed once near the end of the cycle.
 */
package com.adventnet.appmanager.server.exchange.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * All state lives in public static tables shared by every instance, so command lookups and
 * conftable updates for different resources go to the same maps.
 */
public class ExchangeDataCollector implements ApplnDataCollectionInf{

	/**
	 * No setup is needed because the static initializer fills every command and service table when
	 * the class loads; the xmlFile argument is ignored.
	 */
	public void initialize(String xmlFile) {
	}


	/**
	 * Each commandsfor table maps a result key to one WQL query. The key is what addData or
	 * addData2007 matches with equals, so a query only stores data if its key also has a branch
	 * there.
	 */
	public static Hashtable commandsfor2007 = new Hashtable();
	public static Hashtable commandsfor2003 = new Hashtable();
	public static Hashtable commandsfor2000 = new Hashtable();
	public static Hashtable commandsfor5 = new Hashtable();
	/**
	 * Maps configured service names to display names used in the not-running message for versions
	 * other than 2007 and 2010; serviceslist2k7 serves those two versions. Keys must equal the
	 * tokens stored in AM_EXCHANGE_SERVICES.SERVICES, since checkExchangeServices looks each token
	 * up here.
	 */
	public static Hashtable serviceslist = new Hashtable();
	public static Hashtable serviceslist2k7 = new Hashtable();
	/**
	 * Holds a Long collection time per resource name for the last cycle that got past the service
	 * check; it is read to find the previous sample and removed when the service check reports an
	 * error.
	 */
	public static Hashtable conftable = new Hashtable();
	static{
		// Display text is looked up once, when the class loads, and reused for every later
		// message.
		serviceslist2k7.put("MSExchangeADTopology",FormatUtil.getString("MSExchangeADTopology"));
		serviceslist2k7.put("MSExchangeAntispamUpdate",FormatUtil.getString("MSExchangeAntispamUpdate"));
		serviceslist2k7.put("MSExchangeEdgeSync",FormatUtil.getString("MSExchangeEdgeSync"));
		serviceslist2k7.put("MSExchangeFDS",FormatUtil.getString("MSExchangeFDS"));
		serviceslist2k7.put("MSExchangeImap4",FormatUtil.getString("MSExchangeImap4")); 
		serviceslist2k7.put("MSExchangePop3",FormatUtil.getString("MSExchangePop3"));
		serviceslist2k7.put("MSExchangeIS",FormatUtil.getString("MSExchangeIS")); 
		serviceslist2k7.put("MSExchangeMailboxAssistants",FormatUtil.getString("MSExchangeMailboxAssistants"));
		serviceslist2k7.put("MSExchangeMailSubmission",FormatUtil.getString("MSExchangeMailSubmission"));
		serviceslist2k7.put("MSExchangeMonitoring",FormatUtil.getString("MSExchangeMonitoring"));
		serviceslist2k7.put("MSExchangeRepl",FormatUtil.getString("MSExchangeRepl"));
		serviceslist2k7.put("MSExchangeSA",FormatUtil.getString("MSExchangeSA"));
		serviceslist2k7.put("MSExchangeSearch",FormatUtil.getString("MSExchangeSearch")); 
		serviceslist2k7.put("MSExchangeServiceHost",FormatUtil.getString("MSExchangeServiceHost"));
		serviceslist2k7.put("MSExchangeTransport",FormatUtil.getString("MSExchangeTransport"));
		serviceslist2k7.put("MSExchangeTransportLogSearch",FormatUtil.getString("MSExchangeTransportLogSearch"));
		serviceslist2k7.put("ADAM_MSExchange",FormatUtil.getString("ADAM_MSExchange"));
		serviceslist2k7.put("EdgeCredentialSvc",FormatUtil.getString("EdgeCredentialSvc"));
		serviceslist2k7.put("MSS",FormatUtil.getString("MSS"));
		serviceslist2k7.put("MSExchangeUM",FormatUtil.getString("MSExchangeUM")); 
		serviceslist2k7.put("MSFTESQL-Exchange",FormatUtil.getString("MSFTESQL-Exchange")); 
		serviceslist.put("MSExchangeIS",FormatUtil.getString("MSExchangeInformationStore"));
		serviceslist.put("MSExchangeSRS",FormatUtil.getString("MSExchangeSiteReplicationStore"));
		serviceslist.put("MSExchangeMTA",FormatUtil.getString("MSExchangeMTAStacks"));
		serviceslist.put("MSExchangeMGMT",FormatUtil.getString("MSExchangeManagement"));
		serviceslist.put("SMTPSVC",FormatUtil.getString("MSExchangeSMTP")); 
		serviceslist.put("POP3Svc",FormatUtil.getString("MSExchangePOP3")); 
		serviceslist.put("IMAP4Svc",FormatUtil.getString("MSExchangeIMAP4")); 
		serviceslist.put("MSExchangeSA",FormatUtil.getString("MSExchangeSystemAttendant")); 
		serviceslist.put("MSExchangeES",FormatUtil.getString("MSExchangeEventService")); 
		// This key is looked up by its configured name even though the running-service test in
		// checkExchangeServices uses a different name for it.
		serviceslist.put("MSExchangeRA",FormatUtil.getString("MSExchangeRoutingEngine")); 




		// The 2007 set reads Win32_PerfFormattedData classes, whose values are already computed
		// figures, so addData2007 stores every result through addInsertQuery with no rate step.
		commandsfor2007.put("POP3","select ConnectionsCurrent from Win32_PerfFormattedData_MSExchangePop3_MSExchangePop3 where Name='_Total'");
		commandsfor2007.put("IMAP4","select CurrentConnections from Win32_PerfFormattedData_MSExchangeImap4_MSExchangeImap4 where Name='_Total'");
		commandsfor2007.put("STOREINTERFACE","select RPCRequestsoutstanding,RPCRequestssentPersec,RPCLatencyaveragemsec,ConnectionCacheactiveconnections,ConnectionCacheidleconnections,ConnectionCachenumcaches,ConnectionCachetotalcapacity from Win32_PerfFormattedData_MSExchangeStoreInterface_MSExchangeStoreInterface where Name='_Total'");
		commandsfor2007.put("SMTPSEND","select ConnectionsCurrent,MessagesSentPersec from Win32_PerfFormattedData_MSExchangeTransportSmtpSend_MSExchangeTransportSmtpSend where Name='_Total'");
		// The key spelling SMTPRECIEVE must stay identical to the branch in addData2007, which
		// compares it with equals.
		commandsfor2007.put("SMTPRECIEVE","select ConnectionsCurrent,MessagesReceivedPersec from Win32_PerfFormattedData_MSExchangeTransportSmtpReceive_MSExchangeTransportSmtpReceive where Name='_Total'");
		commandsfor2007.put("TRANSQUEUES","select ActiveMailboxDeliveryQueueLength,ItemsQueuedforDeliveryPerSecond,MessagesQueuedforDeliveryPerSecond,RetryMailboxDeliveryQueueLength,RetryRemoteDeliveryQueueLength,MessagesSubmittedPerSecond from Win32_PerfFormattedData_MSExchangeTransportQueues_MSExchangeTransportQueues where Name='_Total'");
		// AVAILSERVICES and AVAILSERVICE read the same class; the second query supplies
		// MailboxSessionHitssec, which the AVAILSERVICE branch of addData2007 stores.
		commandsfor2007.put("AVAILSERVICES","select AvailabilityRequestssec,PublicFolderQueriessec,PublicFolderRequestFailuressec from Win32_PerfFormattedData_MSExchangeAvailabilityService_MSExchangeAvailabilityService");
		commandsfor2007.put("AVAILSERVICE","select MailboxSessionHitssec from Win32_PerfFormattedData_MSExchangeAvailabilityService_MSExchangeAvailabilityService");
		commandsfor2007.put("ADACCESS","select CacheHitsPerSec,CacheMissesPerSec,LDAPSearchesPerSec,OutstandingAsyncReads from Win32_PerfFormattedData_MSExchangeADAccess_MSExchangeADAccessCaches");
		



		// The older sets read Win32_PerfRawData classes, so counters such as LogonOperationsPersec
		// arrive as raw counts and addData passes them to addInsertQueryForRate. The Name='_Total'
		// filter selects only the aggregate instance.
		commandsfor2003.put("SMTP","select Name , InboundConnectionsCurrent ,OutboundConnectionsCurrent , LocalRetryQueueLength,LocalQueueLength , RemoteRetryQueueLength ,RemoteQueueLength , MessagesPendingRouting, CurrentMessagesinLocalDelivery , MessagesCurrentlyUndeliverable , CategorizerQueueLength from Win32_PerfRawData_SMTPSVC_SMTPServer where Name='_Total'");
		commandsfor2003.put("POP","select  ConnectionsCurrent  from Win32_PerfRawData_POP3Svc_MSExchangePOP3  where Name='_Total'");
		commandsfor2003.put("IMAP","select  ConnectionsCurrent  from Win32_PerfRawData_IMAP4Svc_MSExchangeIMAP4  where Name='_Total'");
		commandsfor2003.put("MAILBOX","select ReceiveQueueSize, SendQueueSize, ActiveClientLogons, ClientLogons, LogonOperationsPersec, MessageRecipientsDeliveredPermin, MessagesDeliveredPermin , MessagesSentPermin from  Win32_PerfRawData_MSExchangeIS_MSExchangeISMailbox where Name='_Total'");
		commandsfor2003.put("PUBLICFOLDERS","select SendQueueSize , ReceiveQueueSize, ActiveClientLogons,ClientLogons,LogonOperationsPersec,MessagesDeliveredPermin,MessageRecipientsDeliveredPermin,MessagesSentPermin,MessagesSubmittedPermin from Win32_PerfRawData_MSExchangeIS_MSExchangeISPublic where Name='_Total'");
		// These queries select every instance of their class rather than only the _Total instance.
		commandsfor2003.put("IS","select ActiveConnectionCount , ConnectionCount , ActiveUserCount from Win32_PerfRawData_MSExchangeIS_MSExchangeIS");
		commandsfor2003.put("MTA","select WorkQueueLength ,MessageBytesPerSec , TCPIPReceiveBytesPersec, TCPIPTransmitBytesPersec, TotalRecipientsQueued, WorkQueueBytes from Win32_PerfRawData_MSExchangeMTA_MSExchangeMTA");
		commandsfor2003.put("TD","select CurrentPendingLocalDelivery, CurrentmessagefromMSExchangeMTA, CurrentmessagestoMSExchangeMTA, MessagesReceivedPersec, MessagesSentPersec, HSOTCacheHits from Win32_PerfRawData_SDStore_MSExchangeISTransportDriver where Name='_Total'");
		commandsfor2003.put("AL","select AddressListsQueueLength from Win32_PerfRawData_MSExchangeAL_MSExchangeAL where Name='_Total'");
		commandsfor2003.put("ES","select NotifyQueue from Win32_PerfRawData_MSExchangeES_MSExchangeES");
		commandsfor2003.put("SRS","select PendingReplicationSynchronizations, RemainingReplicationUpdates from Win32_PerfRawData_MSExchangeSRS_MSExchangeSRS");
		// Each backslash is written four times in Java source so the WQL text carries an escaped
		// pair, which WQL needs for one literal backslash. The path is fixed, so a size is found
		// only for a database file at exactly that location.
		commandsfor2003.put("MAILBOXSIZE","select FileSize from CIM_DataFile where Name='C:\\\\Program Files\\\\Exchsrvr\\\\MDBDATA\\\\priv1.edb'");
		commandsfor2003.put("PUBLICFOLDERSSIZE","select FileSize from CIM_DataFile where Name='C:\\\\Program Files\\\\Exchsrvr\\\\MDBDATA\\\\pub1.edb'");



		// Same keys as the 2003 set but with fewer columns: MAILBOX lacks LogonOperationsPersec
		// and MTA lacks the TCPIP byte counters, so addData skips those attributes because their
		// properties come back null.
		commandsfor2000.put("SMTP","select Name , InboundConnectionsCurrent ,OutboundConnectionsCurrent , LocalRetryQueueLength,LocalQueueLength , RemoteRetryQueueLength ,RemoteQueueLength , MessagesPendingRouting, CurrentMessagesinLocalDelivery , MessagesCurrentlyUndeliverable , CategorizerQueueLength from Win32_PerfRawData_SMTPSVC_SMTPServer where Name='_Total'");
		commandsfor2000.put("POP","select  ConnectionsCurrent  from Win32_PerfRawData_POP3Svc_MSExchangePOP3  where Name='_Total'");
		commandsfor2000.put("IMAP","select  ConnectionsCurrent  from Win32_PerfRawData_IMAP4Svc_MSExchangeIMAP4  where Name='_Total'");
		commandsfor2000.put("MAILBOX","select ReceiveQueueSize, SendQueueSize, ActiveClientLogons, ClientLogons, MessageRecipientsDeliveredPermin, MessagesDeliveredPermin , MessagesSentPermin from  Win32_PerfRawData_MSExchangeIS_MSExchangeISMailbox where Name='_Total'");
		commandsfor2000.put("PUBLICFOLDERS","select SendQueueSize , ReceiveQueueSize, ActiveClientLogons,ClientLogons,MessagesDeliveredPermin,MessageRecipientsDeliveredPermin,MessagesSentPermin,MessagesSubmittedPermin from Win32_PerfRawData_MSExchangeIS_MSExchangeISPublic where Name='_Total'");
		commandsfor2000.put("IS","select ActiveConnectionCount , ConnectionCount , ActiveUserCount from Win32_PerfRawData_MSExchangeIS_MSExchangeIS");
		commandsfor2000.put("MTA","select WorkQueueLength ,MessageBytesPerSec , TotalRecipientsQueued, WorkQueueBytes from Win32_PerfRawData_MSExchangeMTA_MSExchangeMTA");
		commandsfor2000.put("TD","select CurrentPendingLocalDelivery, CurrentmessagefromMSExchangeMTA, CurrentmessagestoMSExchangeMTA, HSOTCacheHits from Win32_PerfRawData_SDStore_MSExchangeISTransportDriver where Name='_Total'");
		commandsfor2000.put("ES","select NotifyQueue from Win32_PerfRawData_MSExchangeES_MSExchangeES");
		commandsfor2000.put("SRS","select PendingReplicationSynchronizations, RemainingReplicationUpdates from Win32_PerfRawData_MSExchangeSRS_MSExchangeSRS");
		commandsfor2000.put("MAILBOXSIZE","select FileSize from CIM_DataFile where Name='C:\\\\Program Files\\\\Exchsrvr\\\\MDBDATA\\\\priv1.edb'");
		commandsfor2000.put("PUBLICFOLDERSSIZE","select FileSize from CIM_DataFile where Name='C:\\\\Program Files\\\\Exchsrvr\\\\MDBDATA\\\\pub1.edb'");


		// This set is the fallback for any unknown or null version. It has no POP, MAILBOX, TD, AL
		// or SRS key, so those attributes are never collected through it.
		commandsfor5.put("SMTP","select Name , InboundConnectionsCurrent ,OutboundConnectionsCurrent , LocalRetryQueueLength,LocalQueueLength , RemoteRetryQueueLength ,RemoteQueueLength , MessagesPendingRouting, CurrentMessagesinLocalDelivery , MessagesCurrentlyUndeliverable , CategorizerQueueLength from Win32_PerfRawData_SMTPSVC_SMTPServer where Name='_Total'");
		commandsfor5.put("IMAP","select  ConnectionsCurrent  from Win32_PerfRawData_IMAP4Svc_MSExchangeIMAP4  where Name='_Total'");
		commandsfor5.put("PUBLICFOLDERS","select SendQueueSize , ReceiveQueueSize, ActiveClientLogons,ClientLogons,MessagesDeliveredPermin,MessageRecipientsDeliveredPermin,MessagesSentPermin,MessagesSubmittedPermin from Win32_PerfRawData_MSExchangeIS_MSExchangeISPublic where Name='_Total'");
		commandsfor5.put("IS","select ActiveConnectionCount , ConnectionCount , ActiveUserCount from Win32_PerfRawData_MSExchangeIS_MSExchangeIS");
		commandsfor5.put("MTA","select WorkQueueLength ,MessageBytesPerSec , TotalRecipientsQueued, WorkQueueBytes from Win32_PerfRawData_MSExchangeMTA_MSExchangeMTA");
		commandsfor5.put("ES","select NotifyQueue from Win32_PerfRawData_MSExchangeES_MSExchangeES");
		commandsfor5.put("MAILBOXSIZE","select FileSize from CIM_DataFile where Name='C:\\\\Program Files\\\\Exchsrvr\\\\MDBDATA\\\\priv1.edb'");
		commandsfor5.put("PUBLICFOLDERSSIZE","select FileSize from CIM_DataFile where Name='C:\\\\Program Files\\\\Exchsrvr\\\\MDBDATA\\\\pub1.edb'");
	}




	/**
	 * Runs one full poll for a resource and returns null on every path; results reach the database
	 * and the fault handlers as side effects. The coltime taken here stamps every row, threshold
	 * and RCA call of the cycle, so all values of one poll share one collection time.
	 */
	public ApplnData[] getCollectedData(CollectData coldata) {
		// The caller must pass a ResourceConfig; any other CollectData subtype fails this cast
		// with ClassCastException.
		ResourceConfig tc = (ResourceConfig)coldata;
		AMThresholdApplier apply = new AMThresholdApplier();
		long coltime=System.currentTimeMillis();
		// Unmanaged and in-maintenance resources are skipped before any remote call, so nothing is
		// written and conftable keeps its old time for them.
		if(DataCollectionControllerUtil.isUnManaged(String.valueOf(tc.getresourceID()))){
			return null;
		}
		
		if(DataCollectionControllerUtil.underMaintenance(tc.getresourceID(), 3201, coltime)){
			return null;
		}
		String host = tc.getHostName();
		String username = tc.getUserName();
		String password = tc.getPassword();
		// The topology object supplies the version string. If the lookup throws, the exception is
		// only printed and version stays null, which selects commandsfor5 and the addData path.
		TopoAPI tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
		InetService exchangeobject = null;
		String resName = tc.getResourceName();
		try{
			exchangeobject = (InetService)tapi.getByName(resName);
		}
		catch(Exception e){
			e.printStackTrace();
		}

		String version = null;
		if(exchangeobject!=null){
			version = exchangeobject.getProtocolVersion();
		}
		// The returned table is shared static state, so it must only be read here; the loop below
		// iterates its keys directly.
		Hashtable commands = getCommands(version);
		WMIDataCollector wl = new WMIDataCollector();
		Statement toinsert = null;
		try{
			// One Statement collects the whole cycle's inserts as a batch. If no connection can be
			// had, the cycle ends before the service check, so no availability is recorded either.
			toinsert = AMConnectionPool.getConnection().createStatement();
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
		boolean isrunning = false;
		isrunning = true;
		if(isrunning){
			// version chooses which display-name table the not-running message draws from.
			Properties availabilitycheck = checkExchangeServices(new Vector(), host, username, password,tc.getresourceID(),version);
			String error = availabilitycheck.getProperty("error");
			// error is set only when the configured list or the running services could not be
			// read, not when a service is stopped; the method then returns before any WMI counter
			// query.
			if(error!=null){
				System.out.println("Exchange Server .Error in checking Exchange Services for "+ resName +" is "+error);

				//only the error is updated; availability is reported as up
				apply.applyThreshold(tc.getresourceID(),3201, 1L, coltime);
				AMDataCollectionHandler.getInstance().insertAvailandHealth(tc.getresourceID(), 1, 5, 1L, coltime); 
				AMDataCollectionHandler.getInstance().updateError(tc.getresourceID(), error);
				new AMRCAnalyser().applyRCA(tc.getresourceID(), 3202,coltime);
				// Dropping the entry means the next cycle passes null old data, so rate attributes
				// store raw values once before rates resume.
				conftable.remove(tc.getResourceName());
				try{
					// No rows have been batched on this path, so closing only releases the
					// Statement.
					toinsert.close();
				} catch (Exception e){
					e.printStackTrace();
				}
				return null;
			}
			else{
				int health=5;
				// The health value returned by RCA is recorded together with availability in both
				// branches below.
				health=new AMRCAnalyser().applyRCA(tc.getresourceID(), 3202,coltime);
				// availability is "0" only when at least one configured service is missing from
				// the running list. message then lists each missing one, and counter collection
				// still continues below.
				if(availabilitycheck.getProperty("availability").equals("0")) {
					System.out.println("Exchange Server .Availability check is failde for "+ resName +" and the details is "+availabilitycheck);
					apply.applyThreshold(tc.getresourceID(),3201, 0L, coltime,availabilitycheck.getProperty("message"));
					AMDataCollectionHandler.getInstance().insertAvailandHealth(tc.getresourceID(), 0, health, 1L, coltime); 
					AMDataCollectionHandler.getInstance().updateError(tc.getresourceID(), availabilitycheck.getProperty("message"));

				}
				else{
					apply.applyThreshold(tc.getresourceID(),3201, 1L, coltime);
					AMDataCollectionHandler.getInstance().insertAvailandHealth(tc.getresourceID(), 1, health, 1L, coltime); 
					// On success the stored error text is set to a success message, replacing
					// whatever an earlier failed cycle left there.
					AMDataCollectionHandler.getInstance().updateError(tc.getresourceID(), "Data Collection Successful");


				}
			}
			// olddata ends up non-null either way. With no conftable entry it stays empty, but the
			// calls below pass null and 0 in that case instead of using it.
			Properties olddata = null;
			if(conftable.containsKey(tc.getResourceName())){
				olddata = getPreviousData(tc.getresourceID(), (Long)conftable.get(tc.getResourceName()));
			}
			if(olddata==null){
				olddata = new Properties();
			}
			// One WMI call runs per key. Hashtable key order is unspecified, so no key's handling
			// may depend on another having run first. Each output may carry ErrorMsg instead of
			// values.
			for(Enumeration e=commands.keys();e.hasMoreElements();){
				String key = (String)e.nextElement();
				Properties output = wl.getData(host, username, password, (String)commands.get(key), new Vector(), "wmiget.vbs");
				// With a previous time, rate counters get the old values and the gap coltime minus
				// lasttime. For example, a previous cycle at 1,000,000 ms and this one at
				// 1,300,000 ms give a 300,000 ms gap. Without a previous time, null and 0 are
				// passed and addInsertQueryForRate stores raw values.
				if(conftable.containsKey(tc.getResourceName())){
					// Versions 2007 and 2010 use keys that only addData2007 knows; addData would
					// match no branch for them and store nothing.
					if("2007".equals(version) || "2010".equals(version)){
						addData2007(tc.getresourceID(), key, output, toinsert, coltime,olddata,(Long)conftable.get(tc.getResourceName()));
					}
					else{				
						addData(tc.getresourceID(), key, output, toinsert, coltime,olddata,(Long)conftable.get(tc.getResourceName()));
					}
				}
				else{
					if("2007".equals(version) || "2010".equals(version)){
						addData2007(tc.getresourceID(), key, output, toinsert, coltime,null,0);
					}
					else{				
						addData(tc.getresourceID(), key, output, toinsert, coltime,null,0);
					}
				}

			}       
			try{
				// MTA connection counters are read per instance, and each instance is stored under
				// its own child resource rather than under the server's resource id.
				String temp = "select QueueLength , QueuedBytes, CurrentInboundAssociations, CurrentOutboundAssociations from Win32_PerfRawData_MSExchangeMTA_MSExchangeMTAConnections";
				// getIISData returns instance name to Properties, or an ErrorMsg entry when the
				// query fails; in that case no instance is processed.
				Hashtable output = wl.getIISData(host, username, password, temp, new Vector(), "wmiget.vbs");
				Enumeration enum1 = output.keys();
				if(output.get("ErrorMsg") == null){
					while (enum1.hasMoreElements()) {
						String websiteName = (String)enum1.nextElement();
						// Finds or creates the child object for this instance. A result of -1
						// means the lookup and creation failed, and the instance is skipped.
						int MTACONresid = checkAndInsertIntoAM_MO(tc.getresourceID(),websiteName,"Exchange-MTACON");  
						Properties props = (Properties)output.get(websiteName);
						if(props != null && MTACONresid!=-1){  
							// MTACON uses only plain attributes, so an empty old-data set and a
							// time of 0 are enough.
							addData(MTACONresid, "MTACON", props, toinsert, coltime,new Properties(),0l);
							// RCA for each child runs right after its rows are queued and before
							// the batch is executed.
							new AMRCAnalyser().applyRCA(MTACONresid,3256,coltime);
						}
					}
				}
			} catch (Exception e){
				e.printStackTrace();
			}
			try{
				if(toinsert != null){
					// Every queued insert from all keys and children is written here in one call.
					// Thresholds were applied as each row was queued, so they are already updated
					// even if this call throws.
					toinsert.executeBatch();
				}
			} catch (Exception e){
				e.printStackTrace();
			} finally{
				try{
					// The close sits in finally so the Statement is released even when
					// executeBatch throws.
					if(toinsert != null) toinsert.close();
				} catch (Exception e){
					e.printStackTrace();
				}
			}

			// The time is saved only after the batch, so the next cycle's getPreviousData looks up
			// rows stamped with this coltime. For example, if this cycle ran at 1,700,000 ms, the
			// next reads rows whose COLLECTIONTIME is 1,700,000.
			conftable.put(tc.getResourceName(),(long)coltime);
			// This second RCA run comes after all counters and child RCAs of the cycle have been
			// processed.
			new AMRCAnalyser().applyRCA(tc.getresourceID(), 3202,coltime);

		}
		else{
			System.out.println("Exchange Server "+resName+" is down.");
			apply.applyThreshold(tc.getresourceID(),3201, 0L, coltime);
			int health =5;
			health=new AMRCAnalyser().applyRCA(tc.getresourceID(), 3202,coltime);
			AMDataCollectionHandler.getInstance().insertAvailandHealth(tc.getresourceID(), 1, health, 1L, coltime); 
			AMDataCollectionHandler.getInstance().updateError(tc.getresourceID(), "Exchange Server is Down.");
			new AMRCAnalyser().applyRCA(tc.getresourceID(), 3202,coltime);
		}
		return null;
	}



	/**
	 * Returns Properties with availability "1" or "0", plus either error, when the check could not
	 * be done, or message, naming the stopped services. A failure to read either the configured
	 * list or the running list is reported as available with error set, so the caller does not
	 * mark the server down for it.
	 */
	public Properties checkExchangeServices(Vector services1, String host, String username,String password,int resid,String version){
		String configuredservices = null;
		ResultSet rs = null;
		try{
			AMConnectionPool.getInstance();
			// One row per resource holds the comma-separated service names to watch. With no row,
			// or with a null or literal "null" value, nothing is checked and the server counts as
			// available.
			rs = AMConnectionPool.executeQueryStmt("select SERVICES from AM_EXCHANGE_SERVICES where RESOURCEID="+resid);
			if(rs.next()){
				configuredservices = rs.getString("SERVICES");
				if(configuredservices==null || configuredservices.equalsIgnoreCase("null")){
					Properties p = new Properties();
					p.setProperty("availability", "1");
					return p;
				}
			}
			else{
				Properties p = new Properties();
				p.setProperty("availability", "1");
				return p;

			}
		}catch (Exception e){
			e.printStackTrace();
			Properties p = new Properties();
			p.setProperty("availability", "1");
			p.setProperty("error", e.toString());
			return p;
		}finally{
			// The finally block runs on every exit from the try, including the early returns
			// above, so the ResultSet is closed before the WMI call.
			closeResultSet(rs);
		}

		WMIDataCollector wl = new WMIDataCollector();
		Hashtable services = new Hashtable();
		// The query text is both the key sent to executeCommands and the key used below to read
		// back the Vector of running service names, so the two strings must stay identical.
		services.put("Select Name from Win32_Service WHERE State = 'Running'",new Vector());            
		Hashtable runningservices = wl.executeCommands(host, username, password, services, new Vector(), null);
		// Tokens are not trimmed, so a space after a comma becomes part of the name and makes that
		// service fail the prefix test below.
		StringTokenizer st = new StringTokenizer(configuredservices,",");
		int failedcount = 0;
		String message = FormatUtil.getString("am.webclient.exchange.errmsg");
		// An ErrorMsg entry means the WMI call failed; it is reported as available with the error
		// text, the same way as a database failure.
		String error = (String)runningservices.get("ErrorMsg");
		if(error !=null){
			System.out.println("Error in getting services is for exchange server running in "+ host +" is "+error);
			Properties p = new Properties();
			p.setProperty("availability", "1");
			p.setProperty("error", error);
			return p;
		}
		Vector servicesvector = (Vector)runningservices.get("Select Name from Win32_Service WHERE State = 'Running'");
		while(st.hasMoreTokens()){
			String servicetocheck = st.nextToken();
			String tocheck = servicetocheck;
			// the routing engine runs under the service name RESvc
			if(servicetocheck.equals("MSExchangeRA")){
				tocheck = "RESvc";
			}
			boolean serviceisrunning = false;
			for(int i=0;i<servicesvector.size();i++){
				// The match is a case-insensitive prefix test: the configured name must begin the
				// running name. For example, configured "pop3svc" matches running "POP3Svc", and
				// "MSExchangeIS" also matches any running name that starts with it.
				if(((String)servicesvector.get(i)).toLowerCase().indexOf(tocheck.toLowerCase())==0){
					serviceisrunning = true;
					break;
				}
			}
			if(!serviceisrunning){
				// failedcount numbers the entries, so two stopped services give the base text,
				// then "1" plus the first service's text, then "2" plus the second's.
				failedcount++;
				// The display name comes from the version's table; a name absent from that table
				// passes null into the formatted text.
				if(!"2007".equals(version) && !"2010".equals(version))
					message = message + failedcount+FormatUtil.getString("am.webclient.exchane.servicenotrunning.text",new String[]{(String)serviceslist.get(servicetocheck)});
				else
					message = message + failedcount+FormatUtil.getString("am.webclient.exchane.servicenotrunning.text",new String[]{(String)serviceslist2k7.get(servicetocheck)});

			}
		}
		// A single stopped service is enough to report availability "0".
		if(failedcount >0){
			Properties p = new Properties();
			p.setProperty("availability", "0");
			p.setProperty("message", message);
			return p;
		}
		else{
			Properties p = new Properties();
			p.setProperty("availability", "1");
			return p;
		}

	}

	/**
	 * Handles one command result for versions other than 2007 and 2010. Each branch matches one
	 * key, does nothing when ErrorMsg is set, and queues one row per present property under a
	 * fixed attribute id. Current counts go through addInsertQuery, while per-second raw counters
	 * go through addInsertQueryForRate with olddata and lasttime. A key matches at most one
	 * branch.
	 */
	public void addData(int resid,String key,Properties data,Statement toinsert,long coltime, Properties olddata,long lasttime){
		// The error is only printed; the branches below then store nothing for this key.
		if(data.getProperty("ErrorMsg")!=null) System.out.println("Error in Exchange Server data collection for "+key+" for "+resid+" is "+data);

		if(key.equals("SMTP")){
			if(data.getProperty("ErrorMsg")==null){
				if(data.getProperty("InboundConnectionsCurrent") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3203",data.getProperty("InboundConnectionsCurrent"),coltime);
				if(data.getProperty("OutboundConnectionsCurrent") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3204",data.getProperty("OutboundConnectionsCurrent"),coltime);
				if(data.getProperty("LocalRetryQueueLength") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3205",data.getProperty("LocalRetryQueueLength"),coltime);
				if(data.getProperty("RemoteRetryQueueLength") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3206",data.getProperty("RemoteRetryQueueLength"),coltime);
				if(data.getProperty("RemoteQueueLength") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3207",data.getProperty("RemoteQueueLength"),coltime);
				if(data.getProperty("MessagesPendingRouting") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3208",data.getProperty("MessagesPendingRouting"),coltime);
				if(data.getProperty("CurrentMessagesinLocalDelivery") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3209",data.getProperty("CurrentMessagesinLocalDelivery"),coltime);
				if(data.getProperty("MessagesCurrentlyUndeliverable") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3210",data.getProperty("MessagesCurrentlyUndeliverable"),coltime);
				if(data.getProperty("CategorizerQueueLength") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3211",data.getProperty("CategorizerQueueLength"),coltime);
			}
		}
		// POP and IMAP both read ConnectionsCurrent but store it under different attribute ids.
		if(key.equals("POP")){
			if(data.getProperty("ErrorMsg") == null && data.getProperty("ConnectionsCurrent")!=null)
				addInsertQuery(toinsert,String.valueOf(resid),"3212",data.getProperty("ConnectionsCurrent"),coltime);
		}
		if(key.equals("IMAP")){
			if(data.getProperty("ErrorMsg") == null && data.getProperty("ConnectionsCurrent")!=null)
				addInsertQuery(toinsert,String.valueOf(resid),"3253",data.getProperty("ConnectionsCurrent"),coltime);
		}
		// Bytes become whole megabytes by integer division: 5,242,880 bytes gives 5, and anything
		// below 1,048,576 gives 0. A non-numeric FileSize throws in parseLong and is only printed.
		if(key.equals("MAILBOXSIZE")){
			if(data.getProperty("ErrorMsg") == null && data.getProperty("FileSize")!=null){
				try{
					long filesize = Long.parseLong(data.getProperty("FileSize"));
					filesize = filesize / (1024*1024);
					// Only a size of zero or more is queued.
					if(filesize >=0){  
						addInsertQuery(toinsert,String.valueOf(resid),"3254",String.valueOf(filesize),coltime);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		if(key.equals("PUBLICFOLDERSSIZE")){
			if(data.getProperty("ErrorMsg") == null && data.getProperty("FileSize")!=null){
				try{
					long filesize = Long.parseLong(data.getProperty("FileSize"));
					filesize = filesize / (1024*1024);
					if(filesize >=0){  
						addInsertQuery(toinsert,String.valueOf(resid),"3255",String.valueOf(filesize),coltime);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}     
		if(key.equals("MAILBOX")){
			if(data.getProperty("ErrorMsg") == null){
				if(data.getProperty("ReceiveQueueSize") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3213",data.getProperty("ReceiveQueueSize"),coltime);
				if(data.getProperty("SendQueueSize") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3214",data.getProperty("SendQueueSize"),coltime);
				if(data.getProperty("ActiveClientLogons") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3215",data.getProperty("ActiveClientLogons"),coltime);
				if(data.getProperty("ClientLogons") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3216",data.getProperty("ClientLogons"),coltime);
				// Rate attributes find their previous value in olddata under the same attribute id
				// string, such as "3217", which is how getPreviousData keys it.
				if(data.getProperty("LogonOperationsPersec") != null)
					addInsertQueryForRate(toinsert,String.valueOf(resid),"3217",data.getProperty("LogonOperationsPersec"),coltime,olddata,lasttime);
				if(data.getProperty("MessageRecipientsDeliveredPermin") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3218",data.getProperty("MessageRecipientsDeliveredPermin"),coltime);
				if(data.getProperty("MessagesDeliveredPermin") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3219",data.getProperty("MessagesDeliveredPermin"),coltime);
				if(data.getProperty("MessagesSentPermin") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3220",data.getProperty("MessagesSentPermin"),coltime);
			}
		}
		// Same layout as MAILBOX but under its own id range, with MessagesSubmittedPermin added.
		if(key.equals("PUBLICFOLDERS")){
			if(data.getProperty("ErrorMsg") == null){
				if(data.getProperty("ReceiveQueueSize") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3221",data.getProperty("ReceiveQueueSize"),coltime);
				if(data.getProperty("SendQueueSize") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3222",data.getProperty("SendQueueSize"),coltime);
				if(data.getProperty("ActiveClientLogons") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3223",data.getProperty("ActiveClientLogons"),coltime);
				if(data.getProperty("ClientLogons") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3224",data.getProperty("ClientLogons"),coltime);
				if(data.getProperty("LogonOperationsPersec") != null)
					addInsertQueryForRate(toinsert,String.valueOf(resid),"3225",data.getProperty("LogonOperationsPersec"),coltime,olddata,lasttime);
				if(data.getProperty("MessageRecipientsDeliveredPermin") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3226",data.getProperty("MessageRecipientsDeliveredPermin"),coltime);
				if(data.getProperty("MessagesDeliveredPermin") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3227",data.getProperty("MessagesDeliveredPermin"),coltime);
				if(data.getProperty("MessagesSentPermin") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3228",data.getProperty("MessagesSentPermin"),coltime);
				if(data.getProperty("MessagesSubmittedPermin") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3229",data.getProperty("MessagesSubmittedPermin"),coltime);
			}
		}
		if(key.equals("IS")){
			if(data.getProperty("ErrorMsg") == null){
				if(data.getProperty("ActiveConnectionCount") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3230",data.getProperty("ActiveConnectionCount"),coltime);
				if(data.getProperty("ConnectionCount") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3231",data.getProperty("ConnectionCount"),coltime);
				if(data.getProperty("ActiveUserCount") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3232",data.getProperty("ActiveUserCount"),coltime);
			}
		}
		if(key.equals("MTA")){
			if(data.getProperty("ErrorMsg") == null){
				if(data.getProperty("WorkQueueLength") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3233",data.getProperty("WorkQueueLength"),coltime);
				// The three byte counters of MTA are stored as rates; the queue figures beside
				// them are stored as read.
				if(data.getProperty("MessageBytesPerSec") != null)
					addInsertQueryForRate(toinsert,String.valueOf(resid),"3234",data.getProperty("MessageBytesPerSec"),coltime,olddata,lasttime);
				if(data.getProperty("TCPIPReceiveBytesPersec") != null)
					addInsertQueryForRate(toinsert,String.valueOf(resid),"3235",data.getProperty("TCPIPReceiveBytesPersec"),coltime,olddata,lasttime);
				if(data.getProperty("TCPIPTransmitBytesPersec") != null)
					addInsertQueryForRate(toinsert,String.valueOf(resid),"3236",data.getProperty("TCPIPTransmitBytesPersec"),coltime,olddata,lasttime);
				if(data.getProperty("TotalRecipientsQueued") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3237",data.getProperty("TotalRecipientsQueued"),coltime);
				if(data.getProperty("WorkQueueBytes") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3238",data.getProperty("WorkQueueBytes"),coltime);

			}

		}
		// MTACON is reached only from the per-instance loop in getCollectedData, with the child's
		// resource id.
		if(key.equals("MTACON")){
			if(data.getProperty("ErrorMsg") == null){
				if(data.getProperty("QueueLength")!= null)
					addInsertQuery(toinsert,String.valueOf(resid),"3257",data.getProperty("QueueLength"),coltime);
				if(data.getProperty("QueuedBytes")!= null)
					addInsertQuery(toinsert,String.valueOf(resid),"3258",data.getProperty("QueuedBytes"),coltime);
				if(data.getProperty("CurrentInboundAssociations")!= null)
					addInsertQuery(toinsert,String.valueOf(resid),"3259",data.getProperty("CurrentInboundAssociations"),coltime);
				if(data.getProperty("CurrentOutboundAssociations")!= null)
					addInsertQuery(toinsert,String.valueOf(resid),"3260",data.getProperty("CurrentOutboundAssociations"),coltime);
			}

		}


		// Messages received and sent are stored as rates; the other TD values are current counts.
		if(key.equals("TD")){
			if(data.getProperty("ErrorMsg") == null){
				if(data.getProperty("CurrentPendingLocalDelivery") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3243",data.getProperty("CurrentPendingLocalDelivery"),coltime);
				if(data.getProperty("CurrentmessagefromMSExchangeMTA") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3244",data.getProperty("CurrentmessagefromMSExchangeMTA"),coltime);
				if(data.getProperty("CurrentmessagestoMSExchangeMTA") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3245",data.getProperty("CurrentmessagestoMSExchangeMTA"),coltime);
				if(data.getProperty("MessagesReceivedPersec") != null)
					addInsertQueryForRate(toinsert,String.valueOf(resid),"3246",data.getProperty("MessagesReceivedPersec"),coltime,olddata,lasttime);
				if(data.getProperty("MessagesSentPersec") != null)
					addInsertQueryForRate(toinsert,String.valueOf(resid),"3247",data.getProperty("MessagesSentPersec"),coltime,olddata,lasttime);
				if(data.getProperty("HSOTCacheHits") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3248",data.getProperty("HSOTCacheHits"),coltime);

			}

		}



		if(key.equals("AL")){
			if(data.getProperty("ErrorMsg") == null){
				if(data.getProperty("AddressListsQueueLength") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3249",data.getProperty("AddressListsQueueLength"),coltime);
			}
		}



		if(key.equals("ES")){
			if(data.getProperty("ErrorMsg") == null){
				if(data.getProperty("NotifyQueue") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3250",data.getProperty("NotifyQueue"),coltime);

			}

		}
		// Both values come from one SRS query; either may be absent and is then skipped on its
		// own.
		if(key.equals("SRS")){
			if(data.getProperty("ErrorMsg") == null){
				if(data.getProperty("PendingReplicationSynchronizations") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3251",data.getProperty("PendingReplicationSynchronizations"),coltime);
				if(data.getProperty("RemainingReplicationUpdates") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3252",data.getProperty("RemainingReplicationUpdates"),coltime);

			}


		}
	}


	/**
	 * Handles one result for versions 2007 and 2010, whose formatted values are stored as read
	 * through addInsertQuery; olddata and lasttime are not used. Some keys reuse ids from addData:
	 * SMTPSEND connections go to 3204 and SMTPRECIEVE connections to 3203, the ids addData uses
	 * for outbound and inbound SMTP connections, and POP3 and IMAP4 use 3212 and 3253.
	 */
	public void addData2007(int resid,String key,Properties data,Statement toinsert,long coltime, Properties olddata,long lasttime){
		if(data.getProperty("ErrorMsg")!=null) System.out.println("Error in Exchange Server data collection for "+key+" for "+resid+" is "+data);

		if(key.equals("SMTPSEND")){
			if(data.getProperty("ErrorMsg")==null){
				if(data.getProperty("ConnectionsCurrent") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3204",data.getProperty("ConnectionsCurrent"),coltime);
				if(data.getProperty("MessagesSentPersec") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3261",data.getProperty("MessagesSentPersec"),coltime);
			}
		}
		if(key.equals("SMTPRECIEVE")){
			if(data.getProperty("ErrorMsg")==null){
				if(data.getProperty("ConnectionsCurrent") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3203",data.getProperty("ConnectionsCurrent"),coltime);
				if(data.getProperty("MessagesReceivedPersec") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3262",data.getProperty("MessagesReceivedPersec"),coltime);
			}
		}

		if(key.equals("POP3")){
			if(data.getProperty("ErrorMsg") == null && data.getProperty("ConnectionsCurrent")!=null)
				addInsertQuery(toinsert,String.valueOf(resid),"3212",data.getProperty("ConnectionsCurrent"),coltime);
		}
		if(key.equals("IMAP4")){
			// IMAP4 reads CurrentConnections, unlike POP3 which reads ConnectionsCurrent, matching
			// the columns named in their queries.
			if(data.getProperty("ErrorMsg") == null && data.getProperty("CurrentConnections")!=null)
				addInsertQuery(toinsert,String.valueOf(resid),"3253",data.getProperty("CurrentConnections"),coltime);	
		}
		// Every value here goes through addInsertQuery, so any value that is not a whole number
		// fails parseLong there and is dropped.
		if(key.equals("STOREINTERFACE")){
			if(data.getProperty("ErrorMsg") == null){
				if(data.getProperty("RPCRequestssentPersec") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3269",data.getProperty("RPCRequestssentPersec"),coltime);
				if(data.getProperty("RPCRequestsoutstanding") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3270",data.getProperty("RPCRequestsoutstanding"),coltime);
				if(data.getProperty("RPCLatencyaveragemsec") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3271",data.getProperty("RPCLatencyaveragemsec"),coltime);
				if(data.getProperty("ConnectionCacheactiveconnections") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3272",data.getProperty("ConnectionCacheactiveconnections"),coltime);
				if(data.getProperty("ConnectionCacheidleconnections") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3273",data.getProperty("ConnectionCacheidleconnections"),coltime);
				if(data.getProperty("ConnectionCachenumcaches") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3274",data.getProperty("ConnectionCachenumcaches"),coltime);
				if(data.getProperty("ConnectionCachetotalcapacity") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3275",data.getProperty("ConnectionCachetotalcapacity"),coltime);



			}
		}
		if(key.equals("TRANSQUEUES")){
			if(data.getProperty("ErrorMsg") == null){
				if(data.getProperty("ActiveMailboxDeliveryQueueLength") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3263",data.getProperty("ActiveMailboxDeliveryQueueLength"),coltime);
				if(data.getProperty("RetryMailboxDeliveryQueueLength") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3264",data.getProperty("RetryMailboxDeliveryQueueLength"),coltime);
				if(data.getProperty("RetryRemoteDeliveryQueueLength") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3265",data.getProperty("RetryRemoteDeliveryQueueLength"),coltime);
				if(data.getProperty("MessagesQueuedforDeliveryPerSecond") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3266",data.getProperty("MessagesQueuedforDeliveryPerSecond"),coltime);
				if(data.getProperty("MessagesSubmittedPerSecond") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3267",data.getProperty("MessagesSubmittedPerSecond"),coltime);
				if(data.getProperty("ItemsQueuedforDeliveryPerSecond") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3268",data.getProperty("ItemsQueuedforDeliveryPerSecond"),coltime);


			}

		}
		if(key.equals("AVAILSERVICES")){
			if(data.getProperty("ErrorMsg") == null){
				if(data.getProperty("AvailabilityRequestssec") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3276",data.getProperty("AvailabilityRequestssec"),coltime);
				if(data.getProperty("MailboxSessionHitssec") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3277",data.getProperty("MailboxSessionHitssec"),coltime);
				if(data.getProperty("PublicFolderQueriessec") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3278",data.getProperty("PublicFolderQueriessec"),coltime);
				if(data.getProperty("PublicFolderRequestFailuressec") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3279",data.getProperty("PublicFolderRequestFailuressec"),coltime);


			}

		}
		// This branch stores id 3277 from its own query, the same id the AVAILSERVICES branch
		// checks for.
		if(key.equals("AVAILSERVICE")){
			if(data.getProperty("ErrorMsg") == null  && data.getProperty("MailboxSessionHitssec") != null)
				addInsertQuery(toinsert,String.valueOf(resid),"3277",data.getProperty("MailboxSessionHitssec"),coltime);

		}
		if(key.equals("ADACCESS")){
			if(data.getProperty("ErrorMsg") == null){
				if(data.getProperty("CacheHitsPerSec") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3280",data.getProperty("CacheHitsPerSec"),coltime);
				if(data.getProperty("CacheMissesPerSec") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3281",data.getProperty("CacheMissesPerSec"),coltime);
				if(data.getProperty("LDAPSearchesPerSec") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3282",data.getProperty("LDAPSearchesPerSec"),coltime);
				if(data.getProperty("OutstandingAsyncReads") != null)
					addInsertQuery(toinsert,String.valueOf(resid),"3283",data.getProperty("OutstandingAsyncReads"),coltime);



			}

		}

	}




	/**
	 * Queues one row with the value in both value columns, after applying thresholds to it. The
	 * value must parse as a long: "42" is stored, "-1" is skipped, and "4.5" or null throws inside
	 * parseLong and is only printed.
	 */
	public void addInsertQuery(Statement toinsert, String resid,String attid,String value,long coltime){
		try{
			long val = Long.parseLong(value); 
			if(val >= 0){  
				AMThresholdApplier apply = new AMThresholdApplier();
				apply.applyThreshold(Integer.parseInt(resid),Integer.parseInt(attid),val,coltime);
				// The values are appended into the SQL text, so resid and attid must stay plain
				// numbers; here they come from String.valueOf of an int and from fixed literals.
				toinsert.addBatch("insert into AM_EXCHANGESTATS values ("+resid+","+attid+","+val+","+val+","+coltime+")");
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Stores a rate from a raw counter when a previous value exists, or the raw counter otherwise.
	 * The outer test reads as (old non-empty) or (val negative), so with no old data and a valid
	 * counter the raw value is stored at once without a threshold check. With old data but no
	 * entry for this id, the raw value is also stored unchecked.
	 */
	public void addInsertQueryForRate(Statement toinsert, String resid,String attid,String value,long coltime, Properties old,long oldtime){
		long rate=0;
		long timediff=0;
		// With oldtime 0, the case when no earlier cycle is known, timediff is the whole epoch
		// time; that case only reaches calculateRate when val is negative, where oldvalue is null
		// and the rate is -1.
		timediff=coltime-oldtime;
		String oldvalue=null;
		AMThresholdApplier apply = new AMThresholdApplier();
		// val stays -1 when value is not a whole number; that routes into the first branch and,
		// with no usable rate, nothing is stored.
		long val = -1;
		try{
			val = Long.parseLong(value); 
		}
		catch(Exception e){
		}
		if(old != null && !old.isEmpty() || val < 0){

			oldvalue = old != null ? old.getProperty(attid) : null;
			if(oldvalue==null && val >= 0){
				try{
					toinsert.addBatch("insert into AM_EXCHANGESTATS values ("+resid+","+attid+","+val+","+val+","+coltime+")");
				}
				catch(Exception e){
				}
			}            

			else {
				// Only a rate of zero or more is checked against thresholds and stored, with the
				// row holding the rate followed by the raw counter val. How old and new counters
				// over timediff turn into a rate is decided inside DataCollectionDBUtil.
				rate = calculateRate(timediff,oldvalue,value);
				try{
					if(rate >= 0){
						apply.applyThreshold(Integer.parseInt(resid),Integer.parseInt(attid),rate,coltime);
						toinsert.addBatch("insert into AM_EXCHANGESTATS values ("+resid+","+attid+","+rate+","+val+","+coltime+")");

					}
					else if (val >= 0){
						toinsert.addBatch("insert into AM_EXCHANGESTATS values ("+resid+","+attid+","+val+","+val+","+coltime+")");
					}
				}
				catch(Exception e){ 
					e.printStackTrace();
				}   
			}
		}
		else{
			// Here val is zero or more, since a negative val would have taken the first branch.
			try{
				toinsert.addBatch("insert into AM_EXCHANGESTATS values ("+resid+","+attid+","+val+","+val+","+coltime+")");
			}
			catch(Exception e){
			} 
		}


	}

	/**
	 * Runs the SMTP _Total query once and returns getData's Properties unchanged; it writes
	 * nothing to the database.
	 */
	public static Properties checkExchange(String host,String user,String pass){

		WMIDataCollector wl = new WMIDataCollector();
		Properties output = wl.getData(host, user, pass,  "select Name , InboundConnectionsCurrent ,OutboundConnectionsCurrent , LocalRetryQueueLength,LocalQueueLength , RemoteRetryQueueLength ,RemoteQueueLength , MessagesPendingRouting, CurrentMessagesinLocalDelivery , MessagesCurrentlyUndeliverable , CategorizerQueueLength from Win32_PerfRawData_SMTPSVC_SMTPServer where Name='_Total'", new Vector(), "wmiget.vbs");
		return output;
	}


	/**
	 * Rebuilds the previous cycle's samples as attribute id to LASTVALUE, reading only rows
	 * stamped with exactly the given time. Any failure returns an empty Properties, which
	 * addInsertQueryForRate treats the same as having no earlier data.
	 */
	public static Properties getPreviousData(int resid,long time){
		Properties p = new Properties();
		String query = "select * from AM_EXCHANGESTATS where RESOURCEID="+resid+" and COLLECTIONTIME="+time;
		ResultSet rs=null;
		try{
			AMConnectionPool.getInstance();
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				// If an attribute has several rows at that time, the last one read wins.
				p.setProperty(rs.getString("ATTRIBUTEID"),rs.getString("LASTVALUE"));
			}
			rs.close();
			return p;
		}
		catch(Exception e){
			e.printStackTrace();
			try{
				if(rs != null) rs.close();
			}catch(Exception ex){
			}
		}
		return new Properties();
	}



	/**
	 * Delegates to DataCollectionDBUtil.calculateRateInLong and turns every negative or missing
	 * result into -1, which callers read as no usable rate.
	 */
	public long calculateRate(long timediff,String oldvalue,String newvalue){
		long toreturn=(long)-1;
		if(oldvalue==null){
			return -1;
		}
		DataCollectionDBUtil dbutil = new DataCollectionDBUtil();
		toreturn = dbutil.calculateRateInLong(timediff, oldvalue, newvalue);
		if(toreturn >= 0) return toreturn;
		return -1;
	}


	/**
	 * Versions 2007 and 2010 share one set. Any other version string, or null, gets commandsfor5. The
	 * returned tables are the shared static ones.
	 */
	public static Hashtable getCommands(String version){
		// The comparison is exact and case-sensitive, so a value such as "2003 SP2" falls through
		// to commandsfor5.
		if("2003".equals(version)) {
			return commandsfor2003;
		}
		else if("2000".equals(version)) {
			return commandsfor2000;
		}
		else if("2007".equals(version) || "2010".equals(version)) {
			return commandsfor2007;
		}
		return commandsfor5;
	}


	/**
	 * Returns the resource id of the child named resorceName under resourceId, creating it on
	 * first sight. The lookup joins the parent-child mapper and doubles quotes in the name so the
	 * literal stays intact. It filters on type Exchange-MTACON while type is used only on
	 * creation, so callers must pass that same type for later lookups to find the object. Any
	 * exception leaves id at -1, or at the new id if creation got that far.
	 */
	private int checkAndInsertIntoAM_MO(int resourceId,String resorceName,String type){
		int id = -1;

		AMConnectionPool.getInstance();
		String query = "select * from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID="+resourceId+" and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID " +
		" and AM_ManagedObject.RESOURCENAME='"+resorceName.replace("'", "''")+"' and AM_ManagedObject.TYPE='Exchange-MTACON'";
		ResultSet set = null;
		try{
			set = AMConnectionPool.executeQueryStmt(query);
			if(!set.next())
			{   
				AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
				AMManagedObject ammo =	new AMManagedObject();
				ammo.setRESOURCENAME(resorceName);
				ammo.setType(type);
				ammo.setDISPLAYNAME(resorceName);
				ammo.setDESCRIPTION("Exchange-MTACON added.");
				dao.create(ammo);
				id = ammo.getRESOURCEID();
				// The parent link is written before the dependencies below, which tie the child's
				// attributes to the parent's.
				DBUtil.insertParentChildMapper(resourceId,id);
				AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();  
				attributesAdder.addInterDependentAttributes(id);
				attributesAdder.addDependentAttributes(resourceId, id);
			}
			else
			{
				// getInt(1) reads the first column of the joined row, which comes from
				// AM_ManagedObject since that table is listed first in the select.
				id = set.getInt(1);  
			}
		}catch(Exception ex){
			AMLog.debug("Exchange-MTACON : Exception caught - checkAndInsertIntoAM_MO",ex);  
			ex.printStackTrace(); 
		}finally{
			closeResultSet(set); 
		}
		return id;
	} 

	/**
	 * Closes without throwing; a failure is only logged, so callers' finally blocks never raise
	 * from here.
	 */
	private void closeResultSet(ResultSet set){
		try{
			if(set != null )set.close();
		}catch(Exception ex){
			AMLog.debug("Exchange : Exception in closing the ResultSet",ex);   
			ex.printStackTrace(); 
		} 
	} 



}
