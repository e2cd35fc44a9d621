/*
 * Builds the data a managed server sends when it synchronises, by passing the Writer and values
 * read from the algoInfo map to a series of sync helpers, and removes all of one server's data by
 * resource-ID range. fetchDataForSynch either hands off to the quick-sync path or runs a fixed
 * order of steps; the history and report steps run only when a reports flag allows them. The
 * static firstTimeSync flag lasts across calls and decides whether the API-key list is checked.
 * deleteAllData builds a list of delete statements for the ID range starting at minId and runs
 * them as one batch.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMServerFramework;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.OEMUtil;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommDBUtil {
	/**
	 * Starts true and is cleared only at the end of a full sync whose API-key step did not throw.
	 * Quick syncs return before that point, so they never clear it.
	 */
	private static boolean firstTimeSync = true;

	public static void fetchDataForSynch(Writer sw, Map algoInfo) throws Exception {

		// Boolean.parseBoolean gives false for a missing key, so a full sync is the default. A
		// non-String value in the map would throw ClassCastException here.
		boolean quickSynch = Boolean.parseBoolean((String) algoInfo.get("quickSynch"));

		// The quick path returns at once, so none of the steps below run and firstTimeSync keeps
		// its value.
		if (quickSynch) {
			fetchDataForQuickSynch(sw, algoInfo);
			return;
		}
		boolean firstTime = (algoInfo.get("firstTime") != null);
		// ugLe is a presence check, so any value, even "false", asks for a license upgrade. The
		// flags below are parsed instead, so for them only "true" counts.
		boolean upgradeLicenseFromAdmin = (algoInfo.get("ugLe") != null);
		boolean newlyAdded = (Boolean.parseBoolean(((String) algoInfo.get("newlyAdded"))));
		boolean tempSynchReportsNow = Boolean.parseBoolean((String) algoInfo.get("SynchReportsTableNow"));
		boolean doNormalSync = Boolean.parseBoolean((String) algoInfo.get("doNormalSync"));

		String alottedRangeForThisMAS = (String) algoInfo.get("alottedRangeForMas");
		System.out.println("the alottedRangeForThisMAS:" + alottedRangeForThisMAS);
		String archivingtables = (String) algoInfo.get("archiving-tables");
		String acount = null;
		String rcount = null;
		if (algoInfo.get("ANOMALYCOUNT") != null) {
			acount = (String) algoInfo.get("ANOMALYCOUNT");
		}
		if (algoInfo.get("RBMCOUNT") != null) {
			rcount = (String) algoInfo.get("RBMCOUNT");
		}
		List admintableList = getTableList(archivingtables);
		String alertsOnly = (String) algoInfo.get("alertsOnly");
		// The license upgrade runs on its own thread, so this method neither waits for it nor
		// checks its result. Its failures are only logged.
		if (upgradeLicenseFromAdmin || tempSynchReportsNow) {
			Thread th = new Thread() {
				public void run()   {
					try { 
					  EnterpriseUtil.upgradeLicenseFromAdminServer();
					  String updateQuery = "update AM_MAS_SERVER set LICENSESTATUS='TRUE' where ALLOTED_GLOBAL_RANGE="+EnterpriseUtil.getDistributedStartResourceId()+" and SERVERSTATUS=1";
					  EnterpriseUtil.addUpdateQueryToFile(updateQuery);
					  EnterpriseUtil.setUriCollectorAccess(true);
					  FreeEditionDetails.getFreeEditionDetails().update();
					  AMServerFramework.toXtraMonitorsPage = true;
					  // Only when the isIt360 flag is set and this is a managed server. It loads
					  // the class by reflection, creates an instance with the no-arg constructor
					  // and calls addonActions on it. Reflection failures have their own catch, so
					  // the license steps above are not undone.
					  if(com.adventnet.appmanager.util.Constants.isIt360 && EnterpriseUtil.isManagedServer()){
					    //while updating free addons and executing add on subclasses
					    try{
					     AMLog.debug("[IT360-LICENSING]UPDATING ADDONS");
					     Class cls = Class.forName("com.adventnet.it360.licensing.IT360LicenseUtil");
					     Method meth = cls.getMethod("addonActions", null);
				             Constructor ct = cls.getConstructor(null);
                                             Object inst = ct.newInstance(null);
                                             meth.invoke(inst,null);
					  }catch(Exception e){
					    AMLog.debug("[IT360-MSP-LICENSING]Problem occurs while updating and executing addons"+e);
					  }
					  } 
					 } catch(Exception ee) {
						AMLog.debug("Enterprise : Unable to upgrade license from Admin server during datacollection");
					 }
				}

			}; 
			th.start();

		}
		try {
			// When only one count is supplied, a missing anomaly count becomes -1 and a missing
			// RBM count becomes 0, and "unlimited" maps to -1. For example, ANOMALYCOUNT "5" with
			// no RBMCOUNT calls insertAnomalyRBMCount(5, 0). A non-numeric value throws
			// NumberFormatException, which the empty catch swallows, so no insert happens.
			if ((acount != null) || (rcount != null)) {
				if (acount == null)
					acount = "-1";
				if (rcount == null)
					rcount = "0";
				if ("unlimited".equalsIgnoreCase(rcount)) {
					rcount = "-1";
				}
				insertAnomalyRBMCount(Integer.parseInt(acount), Integer.parseInt(rcount)); 
			}
		}
		catch (Exception ex) { 
		}

		AMLog.debug("Enterprise : AlgoInfo for syncing is  " + algoInfo);
		try {
			// The stored monitor total is updated, and URI collector access is turned on again,
			// only when the total sent as adC differs. A missing adC makes parseInt(null) throw;
			// that is logged and the stored total stays as it was.
			int currentTotal = EnterpriseUtil.getAdminServerMonitorsCountForManagedServerValidation();
			int totalFromAdmin = Integer.parseInt((String) algoInfo.get("adC"));
			if (currentTotal != totalFromAdmin) {
				EnterpriseUtil.setAdminServerMonitorsCountForManagedServerValidation(totalFromAdmin);
				EnterpriseUtil.setUriCollectorAccess(true);
			}
		} catch (Exception eee) {
			AMLog.debug("Enterprise : Admin Server total not passed properly to Managed Server");
		}
		// A newly added server first tries the bulk report-table sync. If that throws,
		// doNormalSync becomes true, so the history, report and traffic steps below run the normal
		// way instead.
		if(newlyAdded && (!doNormalSync)){
			try{
			   EnterpriseUtil.synchReportsTablesToAdminServer((String) algoInfo.get("timeToAppendWithTable") , admintableList);
			}catch(Exception e){
				doNormalSync = true;
				e.printStackTrace();
			}
			
		}
		// These steps run on every full sync, whatever the flags are.
		synchAttributesDependency(sw, alottedRangeForThisMAS);
		synchWSMInstance(sw, (String) algoInfo.get("WSM_ID"));
		synchMO_DowntimeData(sw, (String) algoInfo.get("DowntimeData_DownTime"));
		syncHealthAlertData(sw, (String) algoInfo.get("DowntimeData_HealthAlertData"));
		System.out.println("calling synch cam*****************");
	
		syncCAMData(sw, (String) algoInfo.get("Cam_AttrID"), (String) algoInfo.get("Cam_GroupID"),
				(String) algoInfo.get("Cam_ScreenID"));
		syncAMAttributes(sw, (String) algoInfo.get("AM_AttrID"), tempSynchReportsNow, alottedRangeForThisMAS);
		syncCAMReportsConfig(sw,(String) algoInfo.get("Cam_archiverID"));
		String maxResTypeId = (String) algoInfo.get("AMMO_RESTYPEID");
		syncAMManagedResourceTypeTable(sw, maxResTypeId);
		System.out.println("EnterpriseUtil.getDataArchiveInProgress() ==>>> "
				+ EnterpriseUtil.getDataArchiveInProgress() +
				" EnterpriseUtil.getSynchReportsDataNow() ===>>> "
				+ EnterpriseUtil.getSynchReportsDataNow() + " tempSynchReportsNow ==>>> " + tempSynchReportsNow+
				" NewlyAdded ===>>> " + newlyAdded);
		
		// History and report data are written when no archive is running and the reports-now flag
		// is set, or when algoInfo asks for it directly. The inner check skips this for a newly
		// added server whose bulk sync worked; for example, newlyAdded=true with
		// doNormalSync=false writes nothing here. The flag is reset only after every step has
		// returned without throwing.
		if ((!(EnterpriseUtil.getDataArchiveInProgress()) && EnterpriseUtil.getSynchReportsDataNow())
				|| tempSynchReportsNow) {
		  if(!newlyAdded || doNormalSync){
			syncAMMinMaxAvgData(sw, (String) algoInfo.get("LastArchivedTime"));
			syncScriptReportsArchivedData(sw, algoInfo);
			System.out.println("history archivaltime:"+algoInfo.get("HistoryData_ArchTime"));
			synchAMManagedObjectHistoryData(sw, (String) algoInfo.get("HistoryData_ArchTime"));
			syncEventHistoryData(sw, (String) algoInfo.get("EventHistoryData_ArchTime"));
			synchReportsTableData(sw, (String) algoInfo.get("ReportsLastArchivedTime"), admintableList);
			EnterpriseUtil.setSynchReportsDataNow(false);
		   }
		}
		syncConfigurationData(sw, (String) algoInfo.get("AM_CONFIGURATION_INFO"));
		syncDebugInfoData(sw, (String) algoInfo.get("AM_MONITOR_DEBUG_INFO"));
		// Becomes false if the API-key step throws, which leaves firstTimeSync set so the key
		// check is tried again on the next sync.
		boolean apiKeySynced = true;
		try {
			if(newlyAdded) syncManagedAPIKey(sw);
			// MSAPIkeys is a comma-separated list of managed-server indexes. The key is synced
			// when this server's index is not in it; for example, "1,3" with index 2 syncs it. If
			// MSAPIkeys is missing, the StringTokenizer constructor throws NullPointerException. A
			// non-numeric token throws NumberFormatException. Both mark apiKeySynced false.
			if(!newlyAdded && firstTimeSync)
			 {
				boolean update = false;
				String MSAPIkeys = (String)algoInfo.get("MSAPIkeys");
				int managedid = EnterpriseUtil.getManagedServerIndex();
				java.util.StringTokenizer st = new java.util.StringTokenizer(MSAPIkeys,",");
				while(st.hasMoreTokens()){
					if(Integer.parseInt(st.nextToken()) == managedid)
						update = true;
				}
				if(!update) syncManagedAPIKey(sw);
			 }
		}catch(Exception e){apiKeySynced = false; e.printStackTrace();}
		syncMySQLConfigurationData(sw, (String) algoInfo.get("AM_MYSQL_CONFIGURATION_INFO"));
		
		if (EnterpriseUtil.getSynchDailyReport()) {
			sychDailyReportsTableData(sw, (String) algoInfo.get("ReportsLastArchivedTime"), admintableList);
		}
		synchUnManagedTable(sw, (String) algoInfo.get("unManagedNodeCount"));
		synchMonitorTypesTable(sw, (String) algoInfo.get("RESTYPEID"));
		synchExtDeviceAssociatedMonitorsTable(sw, (String) algoInfo.get("ASSOCIATEDRESID"));
		// The script attribute mapper is sent only on a reports-now request or for a newly added
		// server.
		if ((tempSynchReportsNow) || (newlyAdded)) {
			syncAMScriptResourceAttributesMapper(sw);
		}
		syncAMArchiverConfigTable(sw,(String) algoInfo.get("ARCHIVERATTRID"));
		syncArchiverConfigExtnTable(sw,(String) algoInfo.get("ARCHIVERRESID"));
		syncRBMData(sw,  (String) algoInfo.get("AMRBMDATA_RESID"));
		syncRBMAgentData(sw,  (String) algoInfo.get("AMRBMAGENTDATA_AGENTID"));
		syncVMGuestOsMapppingTable(sw,(String) algoInfo.get("GUESTOSMAP_RESID"));
		syncEC2InstanceOsMapppingTable(sw,(String) algoInfo.get("EC2INSTANCEOSMAP_RESID"));
		synchExtProductTable(sw);

		if (com.adventnet.appmanager.util.Constants.isIt360)
			com.adventnet.appmanager.util.Constants.updateServiceDetailsOfProbes();

		// The whole AM_PROBE_MODULES table is written on every full sync.
		String sql = "select * from AM_PROBE_MODULES";
		writeSQL(sql, sw, true, false, false, 0, "AM_PROBE_MODULES");

		System.out.println("*************Synching updatequeries****************");
		// On a normal sync with traffic data enabled, deletes for this product's Netflow rows are
		// queued before syncUpdates writes its updates. The traffic data itself is written after
		// that.
		if((!newlyAdded || doNormalSync) && OEMUtil.isRemove("enable.it360.synchTrafficData")){
		int prodId = EnterpriseUtil.getProdId("NetflowAnalyzer");
		EnterpriseUtil.addUpdateQueryToFile("delete from NetflowRouters where PRODUCTID="+prodId);
		EnterpriseUtil.addUpdateQueryToFile("delete from NetflowInterfaces where PRODUCTID="+prodId);
		}
		EnterpriseUtil.syncUpdates(sw);
		if((!newlyAdded || doNormalSync) && OEMUtil.isRemove("enable.it360.synchTrafficData")) synchTrafficInfo(sw);
		System.out.println("\t***************Completed synching**************");
		System.out.println(sw.toString());
		// An exception from any earlier step leaves this method before this line, so firstTimeSync
		// stays true.
		if (apiKeySynced) firstTimeSync = false;
	}

	/**
	 * Removes every row owned by the server whose range starts at minId, using the half-open range
	 * [minId, minId + RANGE). For example, if RANGE were 1000, minId 3000 gives maxId 4000 and
	 * ownerID "3". It returns 1 on success and -404 on any exception.
	 */
	public static int deleteAllData(int minId) throws Exception {
		// Statements are only collected at first and run together later. An error while reading
		// the archive table names therefore stops the method before any delete runs.
		ArrayList ps = new ArrayList();
		Connection con = null;
		System.out.println("Deleting data");
		int range = Constants.RANGE;
		int maxId = minId + range;
		int masId = EnterpriseUtil.getManagedServerIndex(range);
		// Integer division gives the server number. It matches the OWNERNAME and WEBNMS columns
		// and is also used as MASID in the type query below.
		String ownerID = "" + (minId / Constants.RANGE);
		try {
			con = AMConnectionPool.getConnection();
			ps.add("delete from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE =" + minId);
			ps.add("delete from Node where OWNERNAME='" + ownerID + "'");
			ps.add("delete from IpAddress where OWNERNAME='" + ownerID + "'");
			ps.add("delete from InetService where OWNERNAME='" + ownerID + "'");
			ps.add("delete from SnmpNode where OWNERNAME='" + ownerID + "'");
			ps.add("delete from SnmpInterface where OWNERNAME='" + ownerID + "'");
			ps.add("delete from TopoObject where OWNERNAME='" + ownerID + "'");
			ps.add("delete from CollectData where WEBNMS='" + ownerID + "'");
			ps.add("delete from Network where OWNERNAME='" + ownerID + "'");

			ps.add("delete from ManagedObject where OWNERNAME='" + ownerID + "'");

			// delete from all AM related tables
			ps.add("delete from AM_HOLISTICAPPLICATION where HAID >=" + minId + " " +
					" AND HAID <" + maxId);
			ps.add("delete from AM_HOLISTICAPPLICATION_EXT where RESOURCEID >=" + minId + " " +
					" AND RESOURCEID <" + maxId);
			ps.add("delete from AM_PARENTCHILDMAPPER where PARENTID>=" + minId + " " +
					" AND PARENTID <" + maxId);
			ps.add("delete from AM_PARENTCHILDMAPPER where CHILDID>=" + minId + " " +
					" AND CHILDID <" + maxId);
			ps.add("delete from AM_ManagedObject where RESOURCEID>= " + minId + " " +
					" AND  RESOURCEID <" + maxId);
			ps.add("delete from AM_MinMaxAvgData where RESID>= " + minId + " " +
					" AND  RESID <" + maxId);
			ps.add("delete from AM_MO_DowntimeData where RESID>= " + minId + " " +
					" AND  RESID <" + maxId);
			ps.add("delete from AM_ManagedObjectHistoryData where RESID>= " + minId + " " +
					" AND  RESID <" + maxId);
			ps.add("delete from AM_EventHistoryData where RESID>= " + minId + " " +
					" AND  RESID <" + maxId);
			ps.add("delete from " + "Alert" + " where SOURCE>=" + minId + " " +
					" AND  SOURCE<" + maxId);
			ps.add("delete from " + "Event" + " where ID>=" + minId + " " +
					" AND  ID <" + maxId);
			ps.add("delete from AM_RCAMAPPER where PARENTRESOURCEID >=" + minId + " " +
					" AND PARENTRESOURCEID <" + maxId);
			ps.add("delete from AM_RCAMAPPER where CHILDRESOURCEID >=" + minId + " " +
					" AND CHILDRESOURCEID <" + maxId);
			ps.add("delete from AM_RCARULESMAPPER where RESOURCEID>=" + minId + " " +
					" AND RESOURCEID <" + maxId);
			ps.add("delete from AM_ATTRIBUTEACTIONMAPPER where ID>=" + minId + " " +
					" AND  ID <" + maxId);
			ps.add("delete from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE =" + minId);
			ps.add("delete from AM_HOLISTICAPPLICATION_OWNERS where HAID>=" + minId + " " +
					" AND HAID <" + maxId);
			ps.add("delete from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID >=" + minId + " " +
					" AND ATTRIBUTEID <" + maxId);
			ps.add("delete from AM_ATTRIBUTES where ATTRIBUTEID >=" + minId + " " +
					" AND ATTRIBUTEID <" + maxId);
			ps.add("delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID >=" + minId + " " +
                                " AND ATTRIBUTEID <" + maxId);
			ps.add("delete from AM_CAM_DC_GROUPS where GROUPID >=" + minId + " " +
					" AND GROUPID <" + maxId);
			ps.add("delete from AM_CAM_SCREEN where SCREENID >=" + minId + " " +
					" AND SCREENID <" + maxId);
			ps.add("delete from AM_CAM_SCREEN_ATTRIBUTE_MAPPING where ATTRIBUTEID >=" + minId
					+ " " +
					" AND ATTRIBUTEID <" + maxId);
			ps.add("delete from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID >="
					+ minId + " " +
					" AND ATTRIBUTEID <" + maxId);
			ps.add("delete from AM_CAM_TABLE_COLUMN_MAPPER where TABLEATTRIBUTEID >=" + minId
					+ " " +
					" AND TABLEATTRIBUTEID<" + maxId);
			ps.add("delete from AM_ArchiverCAMConfig where ATTRIBUTEID >=" + minId + " " +
					" AND ATTRIBUTEID <" + maxId);
			ps.add("delete from AM_GMapCountryResourceRel where ID >=" + minId + " " +
					" AND ID <" + maxId);
			ps.add("delete from AM_GMapCountryCoord where ID>=" + minId + " AND ID<" + maxId);
			// This multi-table delete removes resource types joined to this range's monitor types,
			// but only rows not in subgroup NWD and with AMCREATED='NO'. The join needs
			// AM_MONITOR_TYPES rows that a later statement in the list deletes.
			ps.add(
					"delete AM_ManagedResourceType from AM_ManagedResourceType,AM_MONITOR_TYPES"
							+ " where AM_ManagedResourceType.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME"
							+ " and AM_ManagedResourceType.SUBGROUP !='NWD' and"
							+ " AM_MONITOR_TYPES.TYPEID >="
							+ minId + " AND AM_MONITOR_TYPES.TYPEID <" + maxId
							+ " and AMCREATED='NO'");
			ps.add("delete from AM_MONITOR_TYPES where MASID =" + masId + " and AMCREATED='NO'");
			ps.add("delete from AM_AssociatedExtDevices where RESID >=" + minId + " " +
					" AND RESID <" + maxId);
			ps.add("delete from AM_INTEGRATEDPRODUCTS where MASID=" + masId);
			ps.add("delete from AM_Script_Resource_Attributes_Mapper where RESOURCEID >=" + minId
					+ " " +
					" AND RESOURCEID <" + maxId);
			ps.add("delete from AM_ArchiverConfig where ATTRIBUTEID >=" + minId + " " +
					" AND ATTRIBUTEID <" + maxId);
			ps.add("delete from AM_ARCHIVERCONFIG_EXTN where RESOURCEID >=" + minId + " AND RESOURCEID <" + maxId);
			ps.add("delete from AM_ATTRIBUTESDEPENDENCY where PARENTID >=" + minId + " AND PARENTID <" + maxId);
			ps.add("delete from AM_WSM_Instance where ID >=" + minId + " AND ID <" + maxId);
			ps.add("delete from AM_PROBE_MODULES where MAS_ID=" + masId);
			// The external-device and Netflow tables are included only when the matching OEM
			// options are set.
			if (OEMUtil.isRemove("enable.push.integ")) {
				ps.add("delete from ExternalDeviceDetails where PRODUCTID >=" + minId + " AND PRODUCTID <" + maxId);
				ps.add("delete from ExternalDeviceInterfaceDetails where PRODUCTID >=" + minId + " AND PRODUCTID <" + maxId);
			}
			if (OEMUtil.isRemove("enable.it360.synchTrafficData")) {
				ps.add("delete from NetflowRouters where PRODUCTID >=" + minId + " AND PRODUCTID <" + maxId);
				ps.add("delete from NetflowInterfaces where PRODUCTID >=" + minId + " AND PRODUCTID <" + maxId);
			}
			// monitor table's archived tables
			try {
				String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT"
						+ " where ISARCHIVEING=1 or REPORTS_ENABLED=1";
				ResultSet rs = AMConnectionPool.executeQueryStmt(sql);
				try {
					while (rs.next()) {
						String tableName = rs.getString("ARCHIVEDDATA_TABLENAME");
						ps.add("delete from " + tableName + " where RESID >=" + minId + " AND RESID <" + maxId);
					}
				} finally {
					AMConnectionPool.closeStatement(rs);
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			// Each TYPEID found for this server names a per-type AM_<TYPEID>_MinMaxAvgData table.
			// A failure here is only logged, so the batch still runs without these tables.
			try {
				String sql = "select TYPEID from AM_MONITOR_TYPES where MASID=" + ownerID;
				ResultSet rs = AMConnectionPool.executeQueryStmt(sql);
				try {
					while (rs.next()) {
						String typeId = rs.getString("TYPEID");
						String tableName = "AM_" + typeId + "_MinMaxAvgData";
						ps.add("delete from " + tableName + " where RESID >=" + minId + " AND RESID <" + maxId);
					}
				} finally {
					AMConnectionPool.closeStatement(rs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The batch runs first. The RCA snapshot is then refreshed from the data that remains.
			AMBatchStmtExecutor.executeBatch(ps);
			FaultUtil.applyRCAForMonitorsSnapshot();
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return -404;
		}

	}

}
