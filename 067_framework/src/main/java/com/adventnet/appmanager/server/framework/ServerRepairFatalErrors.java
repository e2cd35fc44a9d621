/*
 * Repairs the server topology and data-collection tables against AM_ManagedObject, which serves as
 * the reference. fillMissingEntriesInServerTables waits for the topology and data-collection APIs,
 * then goes through the ServerTables values. For each one it either runs an INSERT ... SELECT
 * directly, or reads a SELECT into a map keyed by resource name, patches the rows (credentials,
 * resolved addresses, admin-server flags) and inserts them one at a time. Each fill query takes
 * only resources of group SYS, skips the types snmp-node, Node and Windows Cluster, and leaves out
 * names the target table already holds. The two remove methods work in the opposite direction:
 * they delete rows whose resource is no longer in AM_ManagedObject.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.IPV6Util;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.store.NameToClassName;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.relational.CommonTopoToRelational;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Fills in entries missing from the WebNMS server tables, using the data in AM_ManagedObject.
 */
public class ServerRepairFatalErrors {

	/**
	 * Each value selects one case in fillServerData, and the declaration order is the order in
	 * which the tables are filled.
	 */
	public enum ServerTables {
		COLLECTDATA,
		HOSTDETAILS,
		TOPOOBJECT,
		NODE,
		MANAGEDOBJECT
	}

	// This method will detect the missing entries in server tables and fill data from
	// AM_ManagedObject table
	public static void fillMissingEntriesInServerTables(RepairOperation ro) {
		TopoAPI topoAPI = (TopoAPI) NmsUtil.getTopoAPI();
		ApplnDataCollectionAPI applnAPI =(ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");

		// Waits while either API is missing; the loop ends once both are available.
		while((topoAPI == null) || (applnAPI == null) ){
		    // The wait has no upper bound; an interrupt is only printed, and the loop keeps
		    // polling.
		    try{
		        Thread.sleep(1000);
		    }catch(InterruptedException ex){
		     ex.printStackTrace();
		    }
		    topoAPI = (TopoAPI) NmsUtil.getTopoAPI();
		    applnAPI =(ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
		}

		  AMLog.debug("[ServerRepairFatalErrors : fillMissingEntriesInServerTables()]"+"TopoAPI ::::"+topoAPI+" applnAPI ::"+applnAPI);

		// EnumSet iterates in declaration order, so CollectData is filled before HostDetails,
		// TopoObject, Node and ManagedObject.
		for (ServerTables st : EnumSet.allOf(ServerTables.class)) {
			fillServerData(st,ro);
		}

	}

	/**
	 * Removes the data collection entries (CollectData and HostDetails rows of the hosts and of the
	 * monitors preconfigured on them) whose resource is no longer in AM_ManagedObject. While the
	 * ApplnDataCollectionAPI is up, each one is deleted through it, so its data collection stops too.
	 * @param ro Operation that triggered the repair
	 */
	public static void removeStrayEntriesInServerAndPreConfTables(RepairOperation ro) {
		AMLog.debug("[ServerRepairFatalErrors] removeStrayEntriesInServerAndPreConfTables called for operation : "+ro.name());
		// Each element is a {RESOURCENAME, COMPONENTNAME} pair, which is the key getCollectData
		// takes.
		List<String[]> strayEntries = new ArrayList<>();
		ResultSet rs = null;
		try {
			// If this query fails, the list stays partial or empty, so fewer rows go through the
			// API, but the SQL deletes below still run.
			rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCENAME, COMPONENTNAME FROM CollectData WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME)"); //NO I18N
			while (rs.next()) {
				strayEntries.add(new String[] {rs.getString(1), rs.getString(2)});
			}
		} catch (SQLException sqe) {
			sqe.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		ApplnDataCollectionAPI applnAPI = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
		// Without the API, the rows are still removed by the SQL below, but only from the tables.
		if (applnAPI != null) {
			for (String[] entry : strayEntries) {
				try {
					CollectData data = applnAPI.getCollectData(entry[0], entry[1]);
					if (data != null) {
						applnAPI.deleteCollectData(data);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		// Runs after the API pass, so rows the API already deleted no longer match; it also runs
		// whether or not the API was available.
		String[] deleteQueries = {
				"DELETE FROM HostDetails WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCENAME=HostDetails.RESOURCENAME)", //NO I18N
				"DELETE FROM CollectData WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME)"}; //NO I18N
		// Each delete has its own try block, so a failure in the HostDetails delete does not stop
		// the CollectData delete.
		for (String query : deleteQueries) {
			try {
				AMConnectionPool.executeUpdateStmt(query);
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		// The count is the number of stray CollectData rows the select found, not the number of
		// rows deleted.
		AMLog.debug("[ServerRepairFatalErrors] stray entries removed from the server tables : "+strayEntries.size());
	}

	/**
	 * Removes the entries of the monitored databases (AM_DATABASES) whose database server monitor or whose
	 * database monitor is no longer in AM_ManagedObject.
	 */
	public static void removeSQLMonitorStrayEntries() {
		try {
			// Because of the OR, a row is deleted as soon as either its parent server id or its
			// own database id is missing; count is the update count the call returns.
			int count = AMConnectionPool.executeUpdateStmt("DELETE FROM AM_DATABASES WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_DATABASES.PARENTID) OR NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_DATABASES.DATABASEID)"); //NO I18N
			AMLog.debug("[ServerRepairFatalErrors] removeSQLMonitorStrayEntries removed entries : "+count);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Inserts the entries missing from the given server table.
	 * @param st Name of the Server Table
	 * @param ro Operation that triggered the repair
	 */
	private static void fillServerData(ServerTables st, RepairOperation ro) {
		AMLog.debug("[ServerRepairFatelErrors] fillServerData called for tables : "+st.name()+" for operation : "+ro.name());
		// These stay at -1 (and query[1] stays null) for NODE and MANAGEDOBJECT, which use only
		// query[0].
		int lookUpColumnIndex = -1;
		int numberOfColumns = -1;

		boolean isLookUpNeeded = false;

		String[] query = new String[2];

		switch (st) {

			case COLLECTDATA:
				{
					// On an admin server, this column holds the quotient of RESOURCEID by
					// EnterpriseUtil.RANGE; elsewhere it is an empty string literal.
					String webNmsColumn = EnterpriseUtil.isAdminServer() ? "AM_ManagedObject.RESOURCEID/"+EnterpriseUtil.RANGE : "''";
					// Selects 16 columns but numberOfColumns is 15, so the trailing RESOURCEID
					// (column 16) is read only by the admin-server branch below and never
					// inserted.
					query[0] = "SELECT AM_ManagedObject.RESOURCENAME, 'HOST', "
							+ "AM_ManagedObject.RESOURCENAME, "
							+ "AM_ManagedObject.RESOURCENAME, "
							+ "AM_ManagedObject.TYPE, "
							+ "'com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails', "
							+ "'com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor', "
							+ "'conf\\application\\HostResource.xml', "
							+ "'conf\\application\\HostResource.dtd', "
							+ "'true', 'true', 'true', 300, -1, "
							+ webNmsColumn+","
							+ "AM_ManagedObject.RESOURCEID" // Making use of resourceid if needed
							+ " FROM AM_ManagedObject, AM_ManagedResourceType "
							+ "WHERE AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE AND "
							+ "AM_ManagedResourceType.RESOURCEGROUP='SYS' AND AM_ManagedObject.TYPE NOT IN ('snmp-node','Node','Windows Cluster')" //NO I18N
							+ " AND AM_ManagedObject.RESOURCENAME NOT IN "
							+ "(SELECT RESOURCENAME FROM CollectData)"; //NO I18N

					query[1] = "INSERT INTO CollectData VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"; //NO I18N
					// Zero-based index 3 is the fourth selected column, the second RESOURCENAME
					// copy, which is replaced by the resolved address.
					lookUpColumnIndex = 3;
					isLookUpNeeded = true;
					numberOfColumns = 15;
					}
				break;

			case HOSTDETAILS:
				{
					// The tenth column, CREDENTIALID, comes from a LEFT JOIN and is null when the
					// resource has no credential mapping; it is removed again before the insert.
					query[0] = "SELECT AM_ManagedObject.RESOURCENAME, 'HOST', "
							+ "'', "
							+ "'', "
							+ "'$', "
							+ "'System Load,Disk Utilization,CPU Utilization,Memory Utilization', "
							+ "'Data Collection Successful', "
							+ "':', ':', "
							+ " CREDENTIALTORESOURCEMAPPING.CREDENTIALID "
							+ " FROM AM_ManagedObject INNER JOIN AM_ManagedResourceType "
							+ " ON AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE AND "
							+ "AM_ManagedResourceType.RESOURCEGROUP='SYS' AND AM_ManagedObject.TYPE NOT IN ('snmp-node','Node','Windows Cluster')" //NO I18N
							+ " LEFT JOIN CREDENTIALTORESOURCEMAPPING ON CREDENTIALTORESOURCEMAPPING.RESOURCEID=AM_ManagedObject.RESOURCEID"
							+" WHERE AM_ManagedObject.RESOURCENAME NOT "
							+" IN (SELECT RESOURCENAME FROM HostDetails) "; //NO I18N

					// Nine placeholders for the nine values left after the credential id is
					// removed; the fourth, which receives the password, is wrapped by
					// DBQueryUtil.encode.
					query[1] = "INSERT INTO HostDetails VALUES(?,?,?," + DBQueryUtil.encode("?") + ",?,?,?,?,?)"; //NO I18N
					lookUpColumnIndex = -1;
					isLookUpNeeded = false;
					numberOfColumns = 10;

				}
				break;


			case NODE:
				// A single INSERT ... SELECT, so no row passes through Java and no address lookup
				// or scheduling happens for Node.
				query[0] = "INSERT INTO Node SELECT AM_ManagedObject.RESOURCENAME, 'false', 'NULL' FROM AM_ManagedObject, AM_ManagedResourceType "
						+ "WHERE AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedResourceType.RESOURCEGROUP='SYS' AND AM_ManagedObject.TYPE NOT IN ('snmp-node','Node','Windows Cluster')"
						+ " AND AM_ManagedObject.RESOURCENAME NOT IN (SELECT NAME FROM Node)"; //NO I18N

				lookUpColumnIndex = -1;
				isLookUpNeeded = false;
				numberOfColumns = 3;

				break;


			case TOPOOBJECT:
				query[0] = "SELECT AM_ManagedObject.RESOURCENAME, AM_ManagedObject.RESOURCENAME, '255.255.255.0', 'public', "
						+ "'public', 161, 'false', '', 'NULL', '', '', '', "
						+ "'false', 'true', 'false', 'false' "
						+ "FROM AM_ManagedObject, AM_ManagedResourceType "
						+ "WHERE AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE AND "
						+ "AM_ManagedResourceType.RESOURCEGROUP='SYS' AND AM_ManagedObject.TYPE NOT IN ('snmp-node','Node','Windows Cluster')" //NO I18N
						+ " AND AM_ManagedObject.RESOURCENAME NOT IN "
						+ "(SELECT NAME FROM TopoObject)"; //NO I18N

				query[1] = "INSERT INTO TopoObject VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"; //NO I18N
				// Zero-based, so the second selected column (IPADDRESS) receives the resolved
				// address, which the address cache below reads.
				lookUpColumnIndex = 1;
				isLookUpNeeded = true;
				numberOfColumns = 16;
				break;

			case MANAGEDOBJECT:
				// Like NODE, this is copied inside the database in one statement and is not listed
				// in the cache or scheduled.
				query[0] = "INSERT INTO ManagedObject SELECT AM_ManagedObject.RESOURCENAME, AM_ManagedObject.RESOURCENAME, "
						+ "'NULL', AM_ManagedObject.TYPE, "
						+ "'true', 5, 1, 0, 3600, AM_ManagedObject.CREATIONTIME, AM_ManagedObject.CREATIONTIME"
						+ ", 'usertest', 'com.adventnet.appmanager.server.framework.statuspoll.ApplicationStatusPoller', "
						+ "'Node', 'NULL', 'NULL', 'false', 'false', 'false' "
						+ "FROM AM_ManagedObject, AM_ManagedResourceType "
						+ "WHERE AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE AND "
						+ "AM_ManagedResourceType.RESOURCEGROUP='SYS' AND AM_ManagedObject.TYPE NOT IN ('snmp-node','Node','Windows Cluster')" //NO I18N
						+ " AND AM_ManagedObject.RESOURCENAME NOT IN (SELECT NAME FROM ManagedObject)"; //NO I18N

				lookUpColumnIndex = -1;
				isLookUpNeeded = false;
				numberOfColumns = 19;
				break;

			default:
				break;
		}

		// Any failure here rolls back nothing already inserted; the exception is printed and this
		// table is skipped.
		if ((st == ServerTables.NODE || st == ServerTables.MANAGEDOBJECT)){
			PreparedStatement pStmt = null;
			try {
				pStmt = AMConnectionPool.getPreparedStatement(query[0]);
				pStmt.execute();
				AMLog.debug("[ServerRepairFatelErrors] entries populated for :"+st);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				AMConnectionPool.closePreparedStatement(pStmt);
			}
		} else {

			ResultSet rs = null;

			// Keyed by the first column, the resource name; if a name comes back twice (for
			// example, two credential mappings in the HostDetails join), the later row replaces
			// the earlier one.
			HashMap<String, List<Object>> missingEntries = new HashMap<>();

			try {
				// If reading fails partway, the rows already read stay in the map and are still
				// inserted.
				rs = AMConnectionPool.executeQueryStmt(query[0]);
				while (rs.next()) {
					String name = rs.getString(1);
					List<Object> values = new ArrayList<>();

					for (int i = 1; i <= numberOfColumns; i++) {

						// The literals 300 and -1 (CollectData columns 13 and 14) and 161
						// (TopoObject column 6) arrive as strings and are bound as Integer.
						if ((st == ServerTables.COLLECTDATA && (i == 13 || i == 14))/*Interval column*/ || (st == ServerTables.TOPOOBJECT && i == 6)) {
							values.add(Integer.valueOf(rs.getString(i)));
						} else if (EnterpriseUtil.isAdminServer() && (st == ServerTables.COLLECTDATA) && (i == 10)) {
							// USE RESOURCEID TO DETERMINE DATA COLLECTION
							int resourceId = rs.getInt(16);
							if (resourceId > EnterpriseUtil.RANGE) {
								values.add(Boolean.FALSE.toString());
							} else {
								values.add(Boolean.TRUE.toString());
							}
						} else {
							values.add(rs.getString(i));
						}

					}
					missingEntries.put(name, values);
				}
			} catch (SQLException sqe) {
				sqe.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}

			if ((st == ServerTables.HOSTDETAILS) && !(missingEntries.isEmpty())) {
				CredentialManagerUtil credUtil = new CredentialManagerUtil();
				for (Map.Entry<String, List<Object>> entrySet : missingEntries.entrySet()) {
					List<Object> values = entrySet.getValue();
					// Index 9 is the CREDENTIALID column; removing it leaves nine values for the
					// nine placeholders, and rows without credentials keep the selected literals
					// at indexes 2 and 3.
					String credentialId = (String) values.remove(9);
					if (credentialId != null && !(credentialId.equals("-1"))) {
						Properties hostProps = credUtil.rowNameVsValue(Long.parseLong(credentialId));
						String userName = hostProps.getProperty("username");
						String password = hostProps.getProperty("password");
						values.set(2, userName);
						values.set(3, password);
					}
				}
			}
			if (!missingEntries.isEmpty()) {
				// Applies to CollectData (index 3) and TopoObject (index 1); HostDetails sets the
				// index to -1 and skips this step.
				if (isLookUpNeeded && (lookUpColumnIndex != -1)) {
					for (Map.Entry<String, List<Object>> entrySet : missingEntries.entrySet()) {
						String resourceName = entrySet.getKey();
						List<Object> values = entrySet.getValue();
						// A name already in address format is used as is; other names are resolved
						// through DNS, for example host1 to 192.0.2.10.
						boolean isValidIP = IPV6Util.isValidAddressFormat(resourceName);
						if (isValidIP) {
							values.set(lookUpColumnIndex, resourceName);
						} else {
							try {
								String ipAddress = InetAddress.getByName(resourceName).getHostAddress();
								values.set(lookUpColumnIndex, ipAddress);
							} catch (UnknownHostException ex) {
								// On a lookup failure, the column keeps the resource name it was
								// selected with.
								ex.printStackTrace();
							}

						}
					}
				}

				AMLog.debug("[ServerRepairFatelErrors] lookup took in tableName :" + st + " with entry :" + missingEntries.keySet());

				PreparedStatement pStmt = null;
				try {
					// If this call fails, no entry is removed from the map, so the cache and
					// scheduling steps still run for every entry.
					pStmt = AMConnectionPool.getPreparedStatement(query[1]);
					// HashMap order, so rows are inserted in no fixed order. A row whose insert
					// fails is dropped from the map, so the later steps skip it.
					for (Iterator<List<Object>> it = missingEntries.values().iterator(); it.hasNext();) {
						List<Object> values = it.next();
						try {
							// Binds value i-1 to parameter i, so the list order must match the
							// table's column order.
							for (int i = 1; i <= values.size(); i++) {
								pStmt.setObject(i, values.get(i - 1));
							}
							pStmt.execute();
						} catch (Exception rowEx) {
							rowEx.printStackTrace();
							it.remove();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					AMConnectionPool.closePreparedStatement(pStmt);
				}

				if (st == ServerTables.TOPOOBJECT) {
					try {
						CommonTopoToRelational ctr = DBServer.comapi.comtorel;
						NameToClassName ipaddressCache = ctr.getIpAddressToNodeNameCache();
						for (Map.Entry<String, List<Object>> entrySet : missingEntries.entrySet()) {
							List<Object> values = entrySet.getValue();
							String resName = (String) values.get(0);
							// Index 1 is the IPADDRESS column, the looked-up address.
							String ipAddress = (String) values.get(1);
							// Keys combine the address with "true"; removing first replaces any
							// node name already cached for that address.
							ipaddressCache.remove(ipAddress + "true");
							ipaddressCache.add(ipAddress + "true", resName);
						}
					} catch (NmsStorageException | UserTransactionException ex1) {
						ex1.printStackTrace();
					}
				}

				AMLog.debug("[ServerRepairFatelErrors] tableName :" + st + " with entry :" + missingEntries.keySet());

				/**
				 * Schedule data collection for the entries populated
				 */
				if (st == ServerTables.COLLECTDATA || st == ServerTables.HOSTDETAILS) {
					// Only resources whose insert succeeded remain in the map at this point. A
					// resource missing from both CollectData and HostDetails appears in both
					// passes, and each pass can wait up to about a minute per entry.
					ApplnDataCollectionAPI applnAPI = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
					AMLog.debug("[ServerRepairFatelErrors : fillMissingEntriesInServerTables()]"+"ApplnAPI ::"+applnAPI);
					if(applnAPI != null){
						for (Map.Entry<String, List<Object>> entrySet : missingEntries.entrySet()) {
							List<Object> values = entrySet.getValue();
							String resName = (String) values.get(0);

							try {
								// Both tables are looked up under component "HOST", the component
								// name written into CollectData column 2.
								HostDetails hostDetails = (HostDetails) applnAPI.getCollectData(resName, "HOST");
								int i = 0;
								// Polls once a second, for up to a minute, until the collect data
								// object is visible; one that never shows (its CollectData insert
								// failed) is left unscheduled.
								while(hostDetails == null && i < 60){
									try{
										Thread.sleep(1000);
									}catch(InterruptedException ex){
									ex.printStackTrace();
									}
									hostDetails = (HostDetails) applnAPI.getCollectData(resName, "HOST");
									i++;
								}
								AMLog.debug("Got HostDetails for the object : "+resName+" after "+i+" number of retries");
								if(hostDetails != null){
									AMDataCollectionHandler.getInstance().scheduleDataCollection(hostDetails,true);
								}
							} catch (RemoteException re) {
								re.printStackTrace();
							}
						}
					}

				}
			}
		}
	}
}
