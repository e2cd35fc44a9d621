/*
 * Collects data for one Xen resource pool monitor on each poll. It loads the pool row and its
 * member host rows from the database, then tries to open a session to the recorded master host,
 * falling through to other hosts when that host is down, has left the pool or reports itself as a
 * slave. With a session it syncs the pool name, discovers hosts (creating unmanaged monitors for
 * unknown ones), counts VM power states and stores the metrics; RCA, thresholds and the poll
 * status update follow. The per-host map built at the start is threaded through every helper and
 * also carries the "UPDATED_MESSAGE" status key, and resourceid must be set through the
 * constructor or setResID before initiateDC runs.
 */
package com.calvodex.appmanager.xen.xenserver.datacollector;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.discovery.CreateNewMo;
import com.adventnet.appmanager.server.framework.MGMoPollerInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.IPV6Util;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.eventdb.Event;
import com.calvodex.appmanager.xen.xenserver.operation.XenMotionHandler;
import com.calvodex.eum.xen.xenserver.client.XenConnection;
import com.calvodex.eum.xen.xenserver.exception.HostNotInPoolException;
import com.xensource.xenapi.Host;
import com.xensource.xenapi.Pool;
import com.xensource.xenapi.Types;
import com.xensource.xenapi.VM;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcException;

/**
 * Holds no per-poll data in fields apart from collectiontime; every query, update and association
 * is keyed on resourceid.
 */
public class AMXenResourcePoolDC implements MGMoPollerInf{

	/**
	 * Stays -1 until set, and is cast to int for the RCA, threshold, association and configuration
	 * calls.
	 */
	private long resourceid = -1;
	/**
	 * Attribute id under which a host's Xen uuid is stored in configuration details; it is written
	 * for newly created hosts and read back from the configuration cache and
	 * AM_CONFIGURATION_INFO.
	 */
	private final int xenhost_uuid_attribute = 15019;
	/**
	 * Type name used to find the type id, the per-type args table, the monitor class properties
	 * and the credential row.
	 */
	private final String xenserver_resourcetype = "XenServerHost";
	/**
	 * Set only when the stored master address and uuid are both present, and used only for the
	 * elapsed-time log.
	 */
	private long collectiontime = -1;
	/**
	 * When false, initiateDC does nothing at all, including the status update.
	 */
	private boolean enabled = true;
	private int availabilityID = 15601;
	protected Scheduler schedular = null;

	public AMXenResourcePoolDC() {
	}

	/**
	 * Long.parseLong throws NumberFormatException for a non-numeric id.
	 */
	public AMXenResourcePoolDC(String resourceID) {
		this.resourceid = Long.parseLong(resourceID);
	}

	public void setResID(String id) {
		this.resourceid = Long.parseLong(id);
	}	

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * A missing "pollinterval" key becomes the string "null" through String.valueOf, so it fails
	 * parseInt like any other non-integer and the 300 second default is kept.
	 */
	public void initiateDC(final HashMap argument) {
		int poll_int = 5*60;
		try{
			poll_int = Integer.parseInt(String.valueOf(argument.get("pollinterval")));
		}
		catch(NumberFormatException ex){
		}
		initiateDC(poll_int);
	}

	/**
	 * The poll interval is in seconds; for 300 the next poll time is now plus 300000 ms. Failures
	 * are turned into a message in resourceInfo and reported through Constants.updateErrors rather
	 * than thrown.
	 */
	public void initiateDC(final int pollInterval){
		AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] inside initiateDC : isEnabled():"+isEnabled());
		XenConnection connection = null;
		if(isEnabled()){
			long collectionTime = System.currentTimeMillis();
			long nextpoll = (collectionTime + (pollInterval*1000)) ;
			HashMap<String, Object> resourceInfo = new HashMap<String, Object>();
			try{
				// Throws UnknownHostException when a member host name cannot be resolved; that
				// case is caught below with its own message.
				resourceInfo = getAllHostInfoUnderResourcePool();
				AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] resourceInfo :"+getPrintedInfo(resourceInfo));
				// An empty map (no pool row and no member hosts) skips all collection, and the
				// poll is still recorded as successful.
				if(!resourceInfo.isEmpty()){
					// Removing the four pool-level keys leaves only the per-host maps keyed by
					// resource id, which is what the helpers iterate over and expect.
					final String masterHostIP = (String)resourceInfo.remove("MASTER_IPADDRESS");
					final String masterUuid = (String)resourceInfo.remove("MASTER_UUID");
					final String poolName = (String)resourceInfo.remove("POOLNAME");
					final String poolUuid = (String)resourceInfo.remove("POOLUUID");
					nextpoll = (collectionTime + (pollInterval*1000)) ;
					AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] masterHostIP:"+masterHostIP+"\tmasterUuid:"+masterUuid);
					// After getPooledConnectionForUuid fails without a specific message it blanks
					// both master columns, so later polls stop at this check until the columns are
					// filled again.
					if(masterHostIP != null && !masterHostIP.equals("") && masterUuid != null && !masterUuid.equals("")){
						collectiontime = System.currentTimeMillis();
						AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] Going to get the Resource Pool connection with master host");
						// Returns null when no host yields a session for this pool uuid, having
						// put an explanatory message into resourceInfo.
						connection = getPooledConnectionForUuid(resourceInfo,poolUuid,masterHostIP,masterUuid);
						AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] Connection status for Resource Pool is :"+connection);
						if(connection != null){
							AMLog.debug("[AMXenResourcePoolDC] Pool Uuid matches. Performing the discovery and metrics collection");
							// getting the pool info for this connection
							Map<String, Object> poolMap = getPoolInfoFromConnection(connection);
							Pool pool = (Pool) poolMap.get("POOLOBJECT");
							Pool.Record poolRecord = (Pool.Record) poolMap.get("POOLRECORD");
							final String tmpPoolName = (String)poolMap.get("POOLNAME");
							// Renames the monitor only when both names are non-empty and differ,
							// so the display name follows the pool's name label; the update is
							// also written to the replay file with matching value types.
							if(!poolName.equals("") && !tmpPoolName.equals("") && !(poolName.equals(tmpPoolName))){
								final String query = "UPDATE AM_ManagedObject SET DISPLAYNAME=? WHERE RESOURCEID=?";
								PreparedStatement ps = AMConnectionPool.getPreparedStatement(query);
								ps.setString(1, tmpPoolName);
								ps.setLong(2, resourceid);
								AMConnectionPool.executeQuery(ps);
								EnterpriseUtil.addUpdateQueryToFile(query,new String[]{tmpPoolName,String.valueOf(resourceid)},new String[] {"string","long"});
								AMLog.debug("[AMXenResourcePoolDC] Updated the Pool Name for the Resource Pool successfully in AppManager");
							}
							AMLog.debug("[AMXenResourcePoolDC] Getting the discovery for Slaves for this Resource Pool started");
							// Discovery runs before the metrics, and both use the same session
							// opened on the master.
							discoverAllHostUnderPool(connection,pool,resourceInfo);
							AMLog.debug("[AMXenResourcePoolDC] Resource Pool with resourceid :"+resourceid+" discovery completed successfully and updated successfully");
							// Only the VMs of managed member hosts listed in resourceInfo are
							// counted.
							final HashMap<String, Object> metricTable = getPoolMetrics(connection,poolRecord,resourceInfo);
							AMLog.debug("[AMXenResourcePoolDC] Pool Metrics values is :"+metricTable);
							insertCollectedMetrics(metricTable);
							AMLog.debug("[AMXenResourcePoolDC] Pool Metrics collected and inserted successfully.");
						}
						// RCA and threshold steps run whenever master info was present, even if no
						// session could be opened.
						AMThresholdApplier apply = new AMThresholdApplier();
						AMRCAnalyser rcaAnalyser = new AMRCAnalyser();
						long currentTime = System.currentTimeMillis();
						rcaAnalyser.applyRCA((int) this.resourceid, 17, currentTime, true, true, 1);
						int health = rcaAnalyser.applyRCA((int) this.resourceid, 18, currentTime, true, false, 2);
						// When the category 18 RCA returns 0, category 17 gets a threshold value
						// of 1 and a severity 5 event is raised for entity "<resourceid>_18".
						if(health==0){
							apply.applyThreshold((int) this.resourceid, 17, 1L,
									System.currentTimeMillis());
							Properties eventProp = new Properties();
							Event event = new Event();
							eventProp.put("node","");
							eventProp.put("source",String.valueOf(resourceid));
							eventProp.put("category","18");
							eventProp.put("groupName","AppManager");
							eventProp.put("entity",resourceid+"_18");
							eventProp.put("time",String.valueOf(currentTime));
							eventProp.put("severity",String.valueOf(5));
							eventProp.put("text","");
							event.setProperties(eventProp);
							FaultUtil.addEvent(event,2,"HAI");
						}
						long diffTime = (System.currentTimeMillis()) - collectiontime;
						AMLog.debug("Total time take for discovering and collection metrics :"+diffTime);
					}
				}
			}catch (UnknownHostException uhe) {
					String msg = "am.webclient.xenserver.resourcepool.updatedns.errorMsg";
					resourceInfo.put("UPDATED_MESSAGE", msg);
			} 
			catch(Exception e){
				e.printStackTrace();
				resourceInfo.put("UPDATED_MESSAGE",(e.getMessage() != null) ? e.getMessage() : e.toString());
			} finally {
				// the master's session ends with the poll
				if(connection != null){
					connection.close();
				}
			}
			// A failure leaves errorType null; with no stored message the poll is reported with
			// the success key and type "information".
			String errorMsg=(String) resourceInfo.get("UPDATED_MESSAGE");
			String errorType=null;
		if(errorMsg == null){
			errorMsg="am.datacollection.success";
			errorType="information";
		}
		Constants.updateErrors((int) this.resourceid,errorType,errorMsg,collectionTime,nextpoll,-1,collectionTime);
	} 
	}

	/**
	 * Asks the pool for its master, then sorts every host record visible to the session into a
	 * single "MASTER" entry and a "SLAVE" list before the inventory is reconciled.
	 */
	private void discoverAllHostUnderPool(XenConnection connection,Pool pool,HashMap<String, Object> resourceInfo) throws Exception{
		AMLog.debug("[AMXenResourcePoolDC]:::[RESOURCEID:"+resourceid+"] inside discoverAllHostUnderPool");
		HashMap<String, Object> inventoryMap = new HashMap<String, Object>();
		Host masterHost = pool.getMaster(connection.getConnection());
		Host.Record masterHostRecord = masterHost.getRecord(connection.getConnection());
		final String masterIpAddress = masterHostRecord.address;
		final String masterUuid = masterHostRecord.uuid;
		Map<String, Host.Record> recMap = connection.getClient().getAllHostRecords();
		for(Host.Record h: recMap.values()) {
			final String addr = h.address;
			final String uuid = h.uuid;
			// A record counts as the master only if both its address and its uuid match the
			// master's record.
			if(addr.equals(masterIpAddress) && uuid.equals(masterUuid)){
				inventoryMap.put("MASTER", h);
			}
			else{
				ArrayList<Host.Record> slaveList = (ArrayList<Host.Record>)inventoryMap.get("SLAVE");
				if(slaveList == null){
					slaveList = new ArrayList<Host.Record>();
					inventoryMap.put("SLAVE",slaveList);
				}
				slaveList.add(h);
			}
		}
		if(resourceInfo != null){
			updateInventory(inventoryMap,resourceInfo);
		}
	}

	/**
	 * Builds a Xen uuid to resource id map for every host in the pool, creating monitors for hosts
	 * that are not yet known, and attaches only the newly created ones to the pool.
	 * XenMotionHandler then receives that map together with the member host maps; with an empty
	 * inventory it still runs, given an empty map.
	 */
	private void updateInventory(HashMap<String, Object> inventoryMap,HashMap<String, Object> resourceInfo) throws Exception{
		AMLog.debug("[AMXenResourcePoolDC]:::[RESOURCEID:"+resourceid+"]  inside updateInventory");
		HashMap<String,String> uuidVsResIdMap = new HashMap<String,String>();
		if(!inventoryMap.isEmpty()){
			Host.Record masterHostRecord = (Host.Record)inventoryMap.get("MASTER");
			final String masterIpAddress = masterHostRecord.address;
			final String masterUuid = masterHostRecord.uuid;
			// With removeFromCopy false, lookups leave resourceInfo intact for XenMotionHandler. A
			// uuid is given, so only UUID values are compared in the map; if none matches, the
			// database fallback scans all hosts of this type with no exclusions.
			HashMap<String, Object> hostInfo = getHostInfoMatchingIP(resourceInfo,masterUuid,masterIpAddress,false);
			if(hostInfo != null){
				// A master with no known monitor is simply left out of the uuid map.
				String masterResID = (String)hostInfo.get("RESOURCEID");
				uuidVsResIdMap.put(masterHostRecord.uuid,masterResID);
			}
			ArrayList<Host.Record> slaveList = (ArrayList<Host.Record>)inventoryMap.get("SLAVE");
			Vector<String> newChildList = new Vector<String>();
			if(slaveList != null && !slaveList.isEmpty()){
				for(Host.Record slaveRecord : slaveList){
					final String slaveIPAddress = slaveRecord.address;
					String slaveResID;
					final String slaveUuid = slaveRecord.uuid;
					hostInfo = getHostInfoMatchingIP(resourceInfo,slaveUuid,slaveIPAddress,false);
					if(hostInfo == null){
						// Either returns an existing monitor found by uuid or creates a new one;
						// only created ids are added to newChildList.
						slaveResID = checkAndInsertHostAsMO(slaveRecord,newChildList);
					}
					else{
						slaveResID = (String)hostInfo.get("RESOURCEID");
					}
					uuidVsResIdMap.put(slaveRecord.uuid,slaveResID);
				}
			}
			AMLog.debug("[AMXenResourcePoolDC]:::[RESOURCEID:"+resourceid+"]  New XenServer Host list which are to be associated to the pool :"+newChildList);
			// Hosts matched to existing monitors are not re-associated; only newly created
			// monitors become children of the pool.
			if(newChildList.size() > 0){
				MGUtil.associateMonitor((int) this.resourceid,newChildList,false,true);
			}
		}
		XenMotionHandler.updateAndDeleteHostsInPool(String.valueOf(this.resourceid),resourceInfo,uuidVsResIdMap);
	}

	/**
	 * Looks up the uuid in the latest configuration rows first and returns that monitor's id if
	 * found. Otherwise it creates a XenServerHost monitor; if the type's class properties are
	 * missing, nothing is created and "-1" is returned, which then goes into the uuid map.
	 */
	private String checkAndInsertHostAsMO(Host.Record slaveRecord,Vector newChildList){
		int slaveResID = checkUuidExists(slaveRecord.uuid);
		if(slaveResID != -1){
			return String.valueOf(slaveResID);
		}
		else{
			final Properties props = NewMonitorUtil.getClass(xenserver_resourcetype);
			if(props != null){
				final String amCreated = props.getProperty("amcreated");
				final String dcClass = props.getProperty("dcclass");
				final String dcType = props.getProperty("dctype");
				final String baseType = props.getProperty("basetype");
				// parseInt throws if the type id for the host type is not numeric.
				int baseId = Integer.parseInt(Constants.getTypeId(xenserver_resourcetype));
				String displayName = slaveRecord.nameLabel;
				int pollInterval = 5 * 60;
				boolean dcSuccess = false;
				Properties argsProps = new Properties();
				String cmValue = "-1";
				ResultSet rs = null;
				try {
					// Takes the first credential row of this type; with none, or on a query error,
					// cmValue stays "-1".
					rs = AMConnectionPool.executeQueryStmt("select CredentialID from CREDENTIALMANAGER where type='"+xenserver_resourcetype+"'");
					if(rs.next()){
						cmValue = rs.getString("CredentialID");
					}	
				}
				catch(SQLException e) {
					e.printStackTrace();
				}
				finally {
					AMConnectionPool.closeStatement(rs);
				}
				// The new monitor points at the host's pool-reported address on port 443 with
				// empty user name and password, and references the looked-up credential id
				// instead.
				argsProps.setProperty("HostName",slaveRecord.address);
				argsProps.setProperty("Port","443");
				argsProps.setProperty("UserName","");
				argsProps.setProperty("Password","");
				argsProps.setProperty("AddVMS","2");
				argsProps.setProperty("CredentialDetails","nocm");
				argsProps.setProperty("cmValue",cmValue);
				Properties authResult = new Properties();
				authResult.setProperty("authentication","failed");
				ArrayList args = NewMonitorUtil.getArgsforConfMon(xenserver_resourcetype);
				CreateNewMo info = new CreateNewMo();
				// createMo is passed dcSuccess false and an authentication result of "failed", and
				// its returned resource id replaces the -1 from the uuid check.
				slaveResID = info.createMo(displayName,xenserver_resourcetype,pollInterval,baseId,
						baseType, amCreated, dcClass, dcType,dcSuccess,argsProps, authResult, null, (String[]) null,args, false, -1, -1);
				try {
					// Marking DCSTARTED 2, unmanaging the monitor and storing its uuid under
					// attribute 15019 lets checkUuidExists find this host on later polls, so it is
					// not created twice. A failure here is only logged.
					AMLog.debug("[AMXenResourcePoolDC] setting the slave resource :"+slaveResID+" to dcstarted to 2 as credentials can be associated");
					NewMonitorUtil.updateDCStarted(2, slaveResID);
					AMLog.debug("[AMXenResourcePoolDC] setting the slave resource to unmanaged state whose resourceid is :"+slaveResID);
					DataCollectionControllerUtil.updateUnManageMonitors(new String[0], String.valueOf(slaveResID));
					final HashMap confDetails = new HashMap();
					confDetails.put(xenhost_uuid_attribute, slaveRecord.uuid);
					long currentTime = System.currentTimeMillis();
					NewMonitorUtil.insertConfigurationDetails(confDetails, slaveResID, currentTime, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The id is added even if the post-creation steps above failed.
				newChildList.add(String.valueOf(slaveResID));
			}
		}
		return String.valueOf(slaveResID);
	}

	/**
	 * Uses the first entry returned by getAllPools; an empty result makes iterator().next() throw
	 * NoSuchElementException.
	 */
	private Map<String, Object> getPoolInfoFromConnection(XenConnection connection){
		Map<String, Object> toRet = new HashMap<String, Object>();
		Map<Pool, Pool.Record> poolRecordMap = connection.getClient().getAllPools();
		Pool pool = poolRecordMap.keySet().iterator().next();
		Pool.Record poolRecord = poolRecordMap.get(pool);
		toRet.put("POOLNAME", poolRecord.nameLabel);
		toRet.put("POOLUUID", poolRecord.uuid);
		toRet.put("POOLRECORD", poolRecord);
		toRet.put("POOLOBJECT", pool);
		return toRet;
	}

	/**
	 * Returns true only when the session's pool uuid equals the stored one and the master record
	 * can be read; in that case the master's address and uuid are stored in AM_RESOURCEPOOL_ARGS.
	 * A different pool uuid detaches hostResID from this pool and returns false.
	 */
	private boolean checkAndUpdateMasterPoolMapping(XenConnection connection,final String poolUuid,final String hostResID)throws Types.BadServerResponse, Types.XenAPIException,XmlRpcException, SQLException{
		AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] inside checkAndUpdateMasterPoolMapping. Pool UUID :"+poolUuid);
		boolean toRet = false;
		final Map<String, Object> tmpPoolInfo = getPoolInfoFromConnection(connection);
		final String tmpPoolUuid = (String)tmpPoolInfo.get("POOLUUID");
		final Pool pool = (Pool) tmpPoolInfo.get("POOLOBJECT");
		final Pool.Record poolRecord = (Pool.Record) tmpPoolInfo.get("POOLRECORD");
		AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] poolUuid :"+poolUuid+"\ttmpPoolUuid:"+tmpPoolUuid);
		if(poolUuid.equals(tmpPoolUuid)){
			// The master stored is the one the pool names, which may differ from the host the
			// session was opened on.
			Host.Record masterRecord = poolRecord.master.getRecord(connection.getConnection());
			if(masterRecord != null){
				final String address = masterRecord.address;
				final String uuid = masterRecord.uuid;
				updateResourcePool(address, uuid, true, false);
				toRet = true;
			}
		}
		else{
			AMLog.debug("[AMXenResourcePoolDC] Got Master Connection for different pool. PoolInfo is :"+pool);
			Vector<String> vec = new Vector<String>();
			vec.add(hostResID);
			MGUtil.deAssociateMonitor((int) this.resourceid,vec,false,true);
		}
		return toRet;
	}

	private HashMap<String, Object> getHostInfoMatchingIP(HashMap<String, Object> resourceInfoCopy,String uuid,String ipAddress,boolean removeFromCopy){
		HashMap<String, Object> toRet = null;
		boolean retrieveVal = false;
		ArrayList<String> existingList = new ArrayList<String>();
		for(String key : resourceInfoCopy.keySet()){
			Object valueObj = resourceInfoCopy.get(key);
			if(valueObj instanceof HashMap){
				// Reset for each entry so a previous entry's result cannot carry over.
				retrieveVal = false;
				HashMap<String, Object> valMap = (HashMap<String, Object>)valueObj;
				if(uuid != null){
					String tmpUuid = (valMap != null) ? (String)valMap.get("UUID") : null;
					if(uuid.equals(tmpUuid)){
						retrieveVal = true;
					}
				}
				else if(ipAddress != null){
					String tmpAddr = (valMap != null) ? (String)valMap.get("IPADDRESS") : null;
					existingList.add(tmpAddr);
					if(ipAddress.equals(tmpAddr)){
						retrieveVal = true;
					}
				}
				if(retrieveVal){
					if(removeFromCopy){
						// Removing and then breaking at once keeps the keySet iteration from
						// continuing over a modified map; removal stops the connection loop from
						// trying the same host again.
						toRet = (HashMap<String, Object>) resourceInfoCopy.remove(key);
					}
					else{
						toRet = (HashMap<String, Object>) resourceInfoCopy.get(key);
					}
					break;
				}
			}
		}
		AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] toRet :"+((toRet != null) ? toRet.get("HOSTNAME") : null)+" uuid:"+uuid+" ipAddress:"+ipAddress);
		if(toRet == null && ipAddress != null){
			// Entries returned by the database fallback are never in the map, so removeFromCopy
			// does not affect them.
			toRet = getHostInfoMatchingIP(ipAddress, uuid, existingList);
		}
		return toRet;
	}

	/**
	 * Tries candidate hosts until one gives a session whose pool uuid matches. A redirect from a
	 * slave retries with the master address it reported, matching by address only; a down host or
	 * a host from another pool moves on to a remaining host; a missing credential, an unmanaged
	 * host, an authentication failure or any other error ends the search. Every candidate taken
	 * from the copy is removed, and the caller closes the returned session.
	 */
	private XenConnection getPooledConnectionForUuid(HashMap<String, Object> resourceInfo,String poolUuid,String masterHostIP,String masterUuid){
		AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] inside getPooledConnectionForUuid :");
		boolean masterHostNotInPoolStatus = false;
		boolean masterHostDownStatus = false;
		boolean masterHostChangedToSlave = false;
		XenConnection connection = null;
		String msg = null;
		// The copy holds the same inner host maps as resourceInfo, but removals from it leave
		// resourceInfo untouched.
		HashMap<String, Object> resourceInfoCopy = new HashMap<String, Object>();
		for(Object keyObj : resourceInfo.keySet()){
			Object obj = resourceInfo.get(keyObj);
			if(obj instanceof HashMap){
				HashMap map = (HashMap)obj;
				resourceInfoCopy.put((String)keyObj, map);
				// The clone lets the password be dropped from the log line without altering the
				// real host map.
				HashMap tempMap = (HashMap)map.clone();
				tempMap.remove("PASSWORD");
				AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] [key Obj : "+keyObj+"]:: RESOURCE INFO :"+tempMap);
			}
		}
		int size = resourceInfoCopy.size();
		int i =0;
		AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] Getting pool connection. Resource info size:"+size);
		String tmpMasterIP = masterHostIP;
		String tmpMasterUuid = masterUuid;
		while(connection == null && tmpMasterIP != null){
			AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] Getting pool connection with master ip :"+tmpMasterIP+" and master uuid:"+tmpMasterUuid+"\ti :"+i);
			HashMap<String, Object> hostMap = getHostInfoMatchingIP(resourceInfoCopy,tmpMasterUuid,tmpMasterIP,true);
			String printedInfo = (hostMap != null) ? "Host Name :"+hostMap.get("HOSTNAME") : null;
			AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] host map info status :"+printedInfo);
			String masterIpObtainedFromSlave = null;
			if(hostMap != null){
				String hostResID = (String)hostMap.get("RESOURCEID");
				String hostName = (String)hostMap.get("IPADDRESS");
				// PORT, DCSTARTED and ISUNMANAGED are unboxed, so every host map producer must
				// store them as Integer and Boolean.
				int port = (Integer)hostMap.get("PORT");
				String userName = (String)hostMap.get("USERNAME");
				String password = (String)hostMap.get("PASSWORD");
				int dcStarted = (Integer)hostMap.get("DCSTARTED");
				boolean isUnManaged = (Boolean)hostMap.get("ISUNMANAGED");
				String displayName = (String)hostMap.get("HOST_DISPLAYNAME");
				// Cleared for each candidate; masterHostChangedToSlave is cleared only when its
				// redirect is consumed below.
				masterHostNotInPoolStatus = false;
				masterHostDownStatus = false;
				try {
					// A session is attempted only for a host whose DCSTARTED is 2 and which is not
					// unmanaged.
					if(dcStarted == 2 && !isUnManaged){
						connection = new XenConnection(hostName,port,userName,password,true);
						AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] Connection created successfully.");
						boolean status = checkAndUpdateMasterPoolMapping(connection, poolUuid, hostResID);
						AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] status after checkAndUpdateMasterPoolMapping :"+status);
						if(!status){
							masterHostNotInPoolStatus = true;
							if (connection != null) {
								connection.close();
							}
							connection = null;
						}
						else{
							// Nulling the address ends the loop because a matching session was
							// found.
							tmpMasterIP = null;
						}
					}
					else{
						if(dcStarted != 2){
							msg = "am.webclient.xenserver.resourcepool.masterHostCredentialNotConfigured.errMsg," + hostName + "," + displayName;
							resourceInfo.put("UPDATED_MESSAGE", msg);
						}
						// Both checks can apply; the unmanaged message is written second and wins.
						if(isUnManaged){
							msg = "am.webclient.xenserver.resourcepool.masterHostIsUnManaged.errMsg," + hostName + "," + displayName;
							resourceInfo.put("UPDATED_MESSAGE", msg);
						}
						tmpMasterIP = null;
					}
				} catch (Exception e) {
					// Only these two message texts count as the host being down; any other
					// XmlRpcException ends the search, and the generic message is set after the
					// loop.
					if(e instanceof XmlRpcException){
						String errorMsg = e.getMessage();
						if(errorMsg != null && ((errorMsg.indexOf("No route to host") != -1) || (errorMsg.indexOf("Connection reset") != -1))){
							masterHostDownStatus = true;
						}
					}
					else if(e instanceof Types.SessionAuthenticationFailed ){
						msg = "am.webclient.xenserver.resourcepool.masterHostInvalidUserNamePasword.errMsg," + hostName;
						resourceInfo.put("UPDATED_MESSAGE", msg);
					}
					else if(e instanceof HostNotInPoolException){
						masterHostNotInPoolStatus = true;
					}
					else if(e instanceof Types.HostIsSlave){
						masterHostChangedToSlave = true;
						masterIpObtainedFromSlave = ((Types.HostIsSlave)e).masterIPAddress;
					}
					// The loop continues only for a down host, a host outside the pool, or a slave
					// that reported its master's address.
					if(!masterHostDownStatus && !masterHostNotInPoolStatus && masterIpObtainedFromSlave == null){
						tmpMasterIP = null;
					}
				}
				// Detaches the host from this pool; when the pool uuid differed,
				// checkAndUpdateMasterPoolMapping has already detached it once.
				if(masterHostNotInPoolStatus){
					Vector<String> vec = new Vector<String>();
					vec.add(hostResID);
					MGUtil.deAssociateMonitor((int) this.resourceid,vec,false,true);
				}
			}
			else if(hostMap == null){
				if(tmpMasterIP != null){
					msg = "am.webclient.xenserver.resourcepool.masterHostCannotDetermined.errMsg";
					resourceInfo.put("UPDATED_MESSAGE", msg);
					tmpMasterIP = null;
				}
			}
			AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] connection :"+connection+"\tmasterHostDownStatus : "+masterHostDownStatus+"\tmasterHostNotInPoolStatus : "+masterHostNotInPoolStatus+"\tmasterHostChangedToSlave : "+masterHostChangedToSlave);
			if(connection == null){
				if((masterHostDownStatus || masterHostNotInPoolStatus || masterHostChangedToSlave)){
					// Clearing the uuid makes the next lookup match by address, because the
					// redirect supplies only the master's IP.
					if(masterHostChangedToSlave && masterIpObtainedFromSlave != null){
						tmpMasterIP = masterIpObtainedFromSlave;
						masterHostChangedToSlave = false;
						tmpMasterUuid = null;
					}
					else if(masterHostDownStatus || masterHostNotInPoolStatus){
						AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] resourceInfoCopy size:"+resourceInfoCopy.size());
						if(resourceInfoCopy.size() > 0){
							// The next candidate is whichever host the HashMap iterator yields
							// first, not a ranked choice; hosts already tried were removed from
							// the copy.
							String key = (String) resourceInfoCopy.keySet().iterator().next();
							HashMap<String, Object> map = (HashMap<String, Object>) resourceInfoCopy.get(key);
							tmpMasterIP = (map != null) ? (String)map.get("IPADDRESS") : null;
							tmpMasterUuid = (map != null) ? (String)map.get("UUID") : null;
						}
						else{
							tmpMasterIP = null;
						}
					}
				}
			}
		}
		AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] connection :"+connection+"\tUpdated message :"+resourceInfo.get("UPDATED_MESSAGE"));
		// Reaching here without a session or a message stores the generic message and blanks the
		// stored master columns; a failure to blank them is only logged.
		if(connection == null && resourceInfo.get("UPDATED_MESSAGE") == null){
			msg = "am.webclient.xenserver.resourcepool.masterHostCannotDetermined.errMsg";
			resourceInfo.put("UPDATED_MESSAGE", msg);
			try {
				updateResourcePool(masterHostIP, masterUuid, false, true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return connection;
	}

	/**
	 * resetMasterInfo takes precedence over updateMaster, and callers pass one of them as true.
	 * The values and types lists mirror the bound parameters for the replay file: updating gives
	 * [uuid, ip, id] with [string, string, long] at indexes 1 to 3, while resetting writes literal
	 * empty strings and binds only the id at index 1.
	 */
	private void updateResourcePool(String masterIPAddress,String masterUuid,boolean updateMaster,boolean resetMasterInfo) throws SQLException{
		AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] inside updateResourcePool");
		AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] masterIPAddress:"+masterIPAddress+"\tmasterUuid:"+masterUuid+"\tupdateMaster:"+updateMaster+"\tresetMasterInfo:"+resetMasterInfo);
		StringBuffer buff = new StringBuffer();
		ArrayList<String> values = new ArrayList<String>();
		ArrayList<String> types = new ArrayList<String>();
		buff.append("UPDATE AM_RESOURCEPOOL_ARGS SET ");	
		if(resetMasterInfo){
			buff.append("MASTER_UUID='', MASTER_IPADDRESS=''");
		}
		else if(updateMaster){
			buff.append("MASTER_UUID=?, MASTER_IPADDRESS=?");	
			values.add(masterUuid);
			types.add("string");
			values.add(masterIPAddress);
			types.add("string");
		}
		buff.append(" WHERE RESOURCEID=?");
		values.add(String.valueOf(this.resourceid));
		types.add("long");
		String query = buff.toString();
		AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] query for update resource pool :"+query);
		try {
			PreparedStatement ps = AMConnectionPool.getPreparedStatement(query);
			int index = 1;
			if(!resetMasterInfo && updateMaster){
				ps.setString(index++, masterUuid);
				ps.setString(index++, masterIPAddress);
			}
			ps.setLong(index, this.resourceid);
			AMConnectionPool.executeQuery(ps);
			EnterpriseUtil.addUpdateQueryToFile(query,values.toArray(new String[values.size()]),types.toArray(new String[types.size()]));
		} catch (SQLException sqe) {
			// Rethrown unchanged, so callers see the failure.
			throw sqe;
		} 
	}

	/**
	 * Copies the HA, overcommit, WLB and vswitch controller fields from the pool record, then
	 * counts VMs by power state. Templates, control domains and VMs not in the managed-host list
	 * are skipped, and states other than the four listed are not counted anywhere.
	 */
	private HashMap<String, Object> getPoolMetrics(XenConnection connection,Pool.Record poolRecord,HashMap<String, Object> resourceInfo){
		AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] inside getPoolMetrics");
		HashMap<String, Object> toRet = new HashMap<String, Object>();
		toRet.put("HA_ENABLED", poolRecord.haEnabled);
		toRet.put("HA_OVERCOMMIT_ENABLED", poolRecord.haOvercommitted);
		toRet.put("WLB_ENABLED", poolRecord.wlbEnabled);
		toRet.put("VSWITCH_CONTROLLER_ADDRESS",poolRecord.vswitchController);
		String uuid;
		int suspendedVMCount = 0,haltedVMCount = 0,runningVMCount = 0,pausedVMCount = 0;
		// An empty list leaves all four counts at 0.
		ArrayList<String> vmUuidList = getVMUuidForManagedHost(resourceInfo);
		AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] vmUuidList :"+vmUuidList);
		final Map<String, VM.Record> vmRecordMap = connection.getClient().getAllVMRecords();
		for(VM.Record vmRecord : vmRecordMap.values()){
			uuid = vmRecord.uuid;
			if(!vmRecord.isATemplate && !vmRecord.isControlDomain && vmUuidList.contains(uuid)){
				Types.VmPowerState powerState = vmRecord.powerState;
				// States are compared by enum constant name.
				if(powerState.name().equals(Types.VmPowerState.RUNNING.name())){
					++runningVMCount;
				}
				else if(powerState.name().equals(Types.VmPowerState.HALTED.name())){
					++haltedVMCount;
				}
				else if(powerState.name().equals(Types.VmPowerState.PAUSED.name())){
					++pausedVMCount;
				}
				else if(powerState.name().equals(Types.VmPowerState.SUSPENDED.name())){
					++suspendedVMCount;
				}
			}
		}
		toRet.put("VM_RUNNING_COUNT", runningVMCount);
		toRet.put("VM_PAUSED_COUNT", pausedVMCount);
		toRet.put("VM_HALTED_COUNT", haltedVMCount);
		toRet.put("VM_SUSPENDED_COUNT", suspendedVMCount);
		AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] Pool Metric output data :"+toRet);
		return toRet;
	}

	/**
	 * Writes one batched row per VM count, with attribute ids 15700 (running), 15701 (halted),
	 * 15702 (paused) and 15703 (suspended), each count going into both value columns with the same
	 * timestamp. The four pool settings are then stored as configuration details 15704 to 15707 as
	 * strings.
	 */
	private void insertCollectedMetrics(HashMap<String, Object> metricTable){
		AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] inside insertCollectedMetrics");
		AMConnectionPool.getInstance();
		long resId = this.resourceid;
		long currentTime = System.currentTimeMillis();
		PreparedStatement ps = null;
		try{
			AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] inserting data in AM_RESOURCEPOOL_METRICS table");
			ps = AMConnectionPool
					.getConnection()
					.prepareStatement(
							"INSERT INTO AM_RESOURCEPOOL_METRICS values (?,?,?,?,?)");
			int vmRunningCount = (Integer) metricTable.get("VM_RUNNING_COUNT");
			int vmHaltedCount = (Integer) metricTable.get("VM_HALTED_COUNT");
			int vmPausedCount = (Integer) metricTable.get("VM_PAUSED_COUNT");
			int vmSuspendedCount = (Integer) metricTable.get("VM_SUSPENDED_COUNT");
			ps.setLong(1, resId);
			ps.setInt(2, 15700);
			ps.setDouble(3, vmRunningCount);
			ps.setDouble(4, vmRunningCount);
			ps.setLong(5, currentTime);
			ps.addBatch();
			ps.setLong(1, resId);
			ps.setInt(2, 15701);
			ps.setDouble(3, vmHaltedCount);
			ps.setDouble(4, vmHaltedCount);
			ps.setLong(5, currentTime);
			ps.addBatch();
			ps.setLong(1, resId);
			ps.setInt(2, 15702);
			ps.setDouble(3, vmPausedCount);
			ps.setDouble(4, vmPausedCount);
			ps.setLong(5, currentTime);
			ps.addBatch();
			ps.setLong(1, resId);
			ps.setInt(2, 15703);
			ps.setDouble(3, vmSuspendedCount);
			ps.setDouble(4, vmSuspendedCount);
			ps.setLong(5, currentTime);
			ps.addBatch();
			ps.executeBatch();
			ps.close();
			AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"]  inserting metrics in AM_CONFIGURATION_INFO table");
			// These unboxings need the Boolean values stored by getPoolMetrics.
			boolean haEnabled = (Boolean) metricTable.get("HA_ENABLED");
			boolean haOverCommited = (Boolean) metricTable.get("HA_OVERCOMMIT_ENABLED");
			boolean wlbEnabled = (Boolean) metricTable.get("WLB_ENABLED");
			String vSwitchController = (String) metricTable.get("VSWITCH_CONTROLLER_ADDRESS");
			HashMap confDetails = new HashMap();
			confDetails.put("15704",haEnabled+"");
			confDetails.put("15705",haOverCommited+"");
			confDetails.put("15706",wlbEnabled+"");
			confDetails.put("15707",vSwitchController);
			NewMonitorUtil.insertConfigurationDetails(confDetails,(int)resId, currentTime, false);
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(ps != null){
				try{
					ps.close();
				}catch(SQLException sqe){
					sqe.printStackTrace();
				}
			}
		}
	}

	/**
	 * First reads the pool row of type 'HAI', taking its RESOURCENAME as the pool uuid, then one
	 * map per child monitor in the host args table, keyed by resource id. Each map holds the
	 * decoded password, the cached uuid ("" when none is cached) and a resolved IPADDRESS. An
	 * SQLException is logged and whatever was gathered is returned; UnknownHostException
	 * propagates.
	 */
	private HashMap<String, Object> getAllHostInfoUnderResourcePool() throws UnknownHostException{
		AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] inside getAllHostInfoUnderResourcePool");
		HashMap<String, Object> toRet = new HashMap<String, Object>();
		ResultSet rs = null;
		// Args table and column names come from the type id and the quoting character
		// ConfMonitorUtil supplies.
		String argsTable = "AM_ARGS_"+Constants.getTypeId(xenserver_resourcetype);
		String query = "SELECT AM_ManagedObject.RESOURCENAME, AM_ManagedObject.DISPLAYNAME, AM_RESOURCEPOOL_ARGS.MASTER_IPADDRESS, AM_RESOURCEPOOL_ARGS.MASTER_UUID,AM_RESOURCEPOOL_ARGS.POLLINTERVAL FROM AM_ManagedObject, AM_RESOURCEPOOL_ARGS WHERE AM_RESOURCEPOOL_ARGS.RESOURCEID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.TYPE='HAI' AND AM_ManagedObject.RESOURCEID='"+this.resourceid+"'";
		AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] Query to get pool details : "+query);
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				toRet.put("POOLUUID",rs.getString(1));
				toRet.put("POOLNAME",rs.getString(2));
				toRet.put("MASTER_IPADDRESS",rs.getString(3));
				toRet.put("MASTER_UUID",rs.getString(4));
			}
			// The first result set is closed before rs is reused for the host query.
			AMConnectionPool.closeStatement(rs);
			StringBuffer buff = new StringBuffer();
			buff.append("SELECT AM_ManagedObject.RESOURCEID, AM_ManagedObject.DISPLAYNAME, AM_ManagedObject.DCSTARTED,");
			buff.append(argsTable+"."+ConfMonitorUtil.getSpecialCharToAppend()+"HostName"+ConfMonitorUtil.getSpecialCharToAppend()+",");
			buff.append(argsTable+"."+ConfMonitorUtil.getSpecialCharToAppend()+"Port"+ConfMonitorUtil.getSpecialCharToAppend()+",");
			buff.append(argsTable+"."+ConfMonitorUtil.getSpecialCharToAppend()+"UserName"+ConfMonitorUtil.getSpecialCharToAppend()+",");
			buff.append(DBQueryUtil.decode(argsTable+"."+ConfMonitorUtil.getSpecialCharToAppend()+"Password"+ConfMonitorUtil.getSpecialCharToAppend()));
			buff.append(" FROM AM_ManagedObject, AM_PARENTCHILDMAPPER, "+argsTable+" WHERE ");
			buff.append("AM_PARENTCHILDMAPPER.CHILDID="+argsTable+".RESOURCEID AND "+ argsTable+".RESOURCEID=AM_ManagedObject.RESOURCEID ");
			buff.append("AND AM_PARENTCHILDMAPPER.PARENTID='"+this.resourceid+"'");
			query = buff.toString();
			AMLog.debug("[AMXenResourcePoolDC] Query to get list of Host under pool :"+query);
			rs = AMConnectionPool.executeQueryStmt(query);
			String hostResID;
			String hostIp;
			while(rs.next()){
				HashMap<String, Object> hostMap = new HashMap<String, Object>();
				hostResID = rs.getString(1);
				hostMap.put("RESOURCEID",hostResID);
				hostMap.put("HOST_DISPLAYNAME",rs.getString(2));
				hostMap.put("DCSTARTED",Integer.valueOf(rs.getString(3)));
				hostMap.put("ISUNMANAGED",DBUtil.isUnManaged(hostResID));
				hostIp = rs.getString(4);
				// HOSTNAME keeps the configured value, while IPADDRESS holds the resolved form
				// used for matching.
				hostMap.put("HOSTNAME",hostIp);
				hostMap.put("PORT",Integer.valueOf(rs.getString(5)));
				hostMap.put("USERNAME",rs.getString(6));
				hostMap.put("PASSWORD",rs.getString(7));
				HashMap<String, String> confDetails = DBUtil.configdetailsCache.get(hostResID);
				String uuid = "";
				if(confDetails != null){
					final String tmpUuid = confDetails.get(String.valueOf(xenhost_uuid_attribute));
					AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] tmpUuid:"+tmpUuid);
					if(tmpUuid == null){
						uuid = "";
					}
					else{
						uuid = tmpUuid;
					}
				} 
				hostMap.put("UUID",uuid);
				String addr = "";
				// A literal address is kept as is; a host name is resolved through DNS, and one
				// that cannot be resolved throws UnknownHostException, aborting the whole lookup.
				if(IPV6Util.isValidAddressFormat(hostIp)){
					addr = hostIp;
					hostMap.put("IPADDRESS",addr);
				}
				else{
					InetAddress inetAddr = InetAddress.getByName(hostIp);
					if(inetAddr != null){
						addr = inetAddr.getHostAddress();
					}
					else{
						addr = hostIp;
					}
					hostMap.put("IPADDRESS",addr);
				}
				toRet.put(hostResID, hostMap);
			}
		}catch(SQLException sqe){
			sqe.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return toRet;
	}

	/**
	 * Cuts every "PASSWORD=..." entry from the map's string form up to and including the next
	 * comma. Example: "{PORT=443, PASSWORD=x, USERNAME=root}" becomes "{PORT=443,
	 * USERNAME=root}"; the loop repeats until no "PASSWORD" text remains.
	 */
	private String getPrintedInfo(HashMap<String, Object> resourceInfo){
		String msg = resourceInfo.toString();
		String tmp = msg;
		int fromIndex,endIndex;
		while(tmp.indexOf("PASSWORD") != -1){
			fromIndex = tmp.indexOf("PASSWORD");
			endIndex = tmp.indexOf(",", fromIndex);
			// no comma after the last entry: cut to the end
			if(endIndex == -1){
				endIndex = tmp.length() - 1;
			}
			tmp = tmp.substring(0, fromIndex) + tmp.substring(endIndex + 1, tmp.length());
		}
		return tmp;
	}	

	/**
	 * Uses the uuid as a LIKE pattern against the latest configuration rows of attribute 15019 and
	 * returns the first matching resource id; no match or an SQLException gives -1.
	 */
	private int checkUuidExists(String uuid){
		int toRet = -1;
		ResultSet rs = null;
		final String query = "SELECT RESOURCEID FROM AM_CONFIGURATION_INFO WHERE ATTRIBUTEID='"+xenhost_uuid_attribute+"' AND LATEST=1 AND CONFVALUE LIKE ?";
		try{
			PreparedStatement ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, uuid);
			rs = ps.executeQuery();
			if(rs.next()){
				toRet = rs.getInt(1);
			}
		}catch(SQLException sqe){
			sqe.printStackTrace();
		} finally {
			if(rs != null){
				try{
					rs.close();
				}catch(SQLException sqe){
					sqe.printStackTrace();
				}
			}
		}
		return toRet;
	}

	/**
	 * Collects the resource ids of managed hosts, then reads the VM children of those hosts that
	 * are not unmanaged, taking each VM's RESOURCENAME as its uuid and leaving out VMs with
	 * DCSTARTED 7. An empty resourceInfo returns an empty list without a query.
	 */
	private ArrayList<String> getVMUuidForManagedHost(HashMap<String, Object> resourceInfo){
		AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] inside getVMUuidForManagedHost");
		ArrayList<String> toRet = new ArrayList<String>();
		Vector<Integer> hostList = new Vector<Integer>();
		ResultSet rs = null;
		if(resourceInfo.size() > 0){
			for(String key : resourceInfo.keySet()){
				Object obj = resourceInfo.get(key);
				if(obj instanceof HashMap){
					HashMap<String, Object> hostMap = (HashMap<String, Object>)obj;
					String hostResID = (String) hostMap.get("RESOURCEID");
					final boolean isUnManaged = (Boolean)hostMap.get("ISUNMANAGED");
	 				if(!isUnManaged){
	 					hostList.add(Integer.parseInt(hostResID));
	 				}
				}
			}
			final String query = "SELECT RESOURCEID,DCSTARTED,RESOURCENAME FROM " +
					"AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID " +
					"AND AM_ManagedObject.TYPE='XenServerVM' AND "+
					DBUtil.getCondition("AM_PARENTCHILDMAPPER.PARENTID",hostList)+" AND AM_ManagedObject.RESOURCEID NOT IN (SELECT RESID FROM AM_UnManagedNodes)";
			AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] Query to determine the VM Uuid list :"+query);
			try{
				rs = AMConnectionPool.executeQueryStmt(query);
				String vmResID,uuid;
				int dcStarted;
				while(rs.next()){
					vmResID = rs.getString(1);
					dcStarted = rs.getInt(2);
					uuid = rs.getString(3);
					AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] vmResID :"+vmResID+"\tdcStarted:"+dcStarted+"\tuuid:"+uuid);
					if(dcStarted != 7){
						toRet.add(uuid);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally {
				AMConnectionPool.closeStatement(rs);
			}
		}
		return toRet;
	}

	/**
	 * Scans every monitor in the host args table, not just this pool's children, and skips those
	 * whose resolved address is in list. It returns the first host whose cached uuid equals
	 * actualUuid or whose address equals ipAddress, with the same keys the per-host maps use; a
	 * name that cannot be resolved is logged and gives null rather than propagating.
	 */
	private HashMap<String, Object> getHostInfoMatchingIP(String ipAddress,String actualUuid,ArrayList<String> list){
		HashMap<String, Object> hostMap = null;
		ResultSet rs = null;
		String query = null;
		String uuid;
		String hostName = null;
		boolean saveValue = false;
		String argsTable = "AM_ARGS_"+Constants.getTypeId(xenserver_resourcetype);
		final StringBuffer buff = new StringBuffer();
		buff.append("SELECT AM_ManagedObject.RESOURCEID, AM_ManagedObject.DISPLAYNAME, AM_ManagedObject.DCSTARTED,");
		buff.append(argsTable+"."+ConfMonitorUtil.getSpecialCharToAppend()+"HostName"+ConfMonitorUtil.getSpecialCharToAppend()+",");
		buff.append(argsTable+"."+ConfMonitorUtil.getSpecialCharToAppend()+"Port"+ConfMonitorUtil.getSpecialCharToAppend()+",");
		buff.append(argsTable+"."+ConfMonitorUtil.getSpecialCharToAppend()+"UserName"+ConfMonitorUtil.getSpecialCharToAppend()+",");
		buff.append(DBQueryUtil.decode(argsTable+"."+ConfMonitorUtil.getSpecialCharToAppend()+"Password"+ConfMonitorUtil.getSpecialCharToAppend())+" ");
		buff.append("FROM AM_ManagedObject, "+argsTable+" WHERE ");
		buff.append(argsTable+".RESOURCEID=AM_ManagedObject.RESOURCEID");
		query =buff.toString();
		AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] Query to get list of Host :"+query);
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			String hostResID;
			while(rs.next()){
				hostResID = rs.getString(1);
				saveValue = false;
				hostName = rs.getString(4);
				HashMap<String, String> confDetails = DBUtil.configdetailsCache.get(hostResID);
				uuid = "";
				if(confDetails != null){
					final String tmpUuid = confDetails.get(String.valueOf(xenhost_uuid_attribute));
					if(tmpUuid == null){
						uuid = "";
					}
					else{
						uuid = tmpUuid;
					} 
				}
				String addr = "";
				if(!IPV6Util.isValidAddressFormat(hostName)){
					InetAddress inetAddr = InetAddress.getByName(hostName);
					if(inetAddr != null){
						addr = inetAddr.getHostAddress();
					}
					else{
						addr = hostName;
					}
				}
				else{
					addr = hostName;
				}
				AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] addr:"+addr+"\tlist:"+list);
				if(list.contains(addr)){
					continue;
				}
				AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] IS IP Matching :"+String.valueOf(addr.equals(ipAddress)));
				// A null actualUuid never equals a string uuid, so in that case only the address
				// can match.
				if(uuid.equals(actualUuid) || addr.equals(ipAddress)){
					saveValue = true;
				}
				if(saveValue){
					hostMap = new HashMap<String, Object>();
					hostMap.put("RESOURCEID",hostResID);
					hostMap.put("HOST_DISPLAYNAME",rs.getString(2));
					hostMap.put("DCSTARTED",Integer.valueOf(rs.getString(3)));
					hostMap.put("ISUNMANAGED",DBUtil.isUnManaged(hostResID));
					hostMap.put("HOSTNAME",hostName);
					hostMap.put("PORT",Integer.valueOf(rs.getString(5)));
					hostMap.put("USERNAME",rs.getString(6));
					hostMap.put("PASSWORD",rs.getString(7));
					hostMap.put("UUID",uuid);
					hostMap.put("IPADDRESS",addr);
					return hostMap;
				}
			}
		}catch(SQLException sqe){
			sqe.printStackTrace();
		}catch(UnknownHostException unhe){
			unhe.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return hostMap;
	}
}
