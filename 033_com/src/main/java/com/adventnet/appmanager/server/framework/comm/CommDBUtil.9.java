package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.io.Writer;
import java.sql.ResultSet;

/**
 * Static helpers that each write the rows of one table to a writer for synchronization. Most
 * select only rows above a time or ID bound passed by the caller, and those bounds are converted
 * to numbers before being concatenated into SQL.
 */
public class CommDBUtil {

		/**
		 * Method to write the AMManagedObjectHistoryData table data to the given
		 * writer
		 * 
		 * @param writer
		 * @param archivedTimeHistory
		 *            Monitor table last synch time for History data
		 * @throws Exception
		 */
		public static void synchAMManagedObjectHistoryData(Writer writer,
				String archivedTimeHistory) throws Exception {

			try {
				int totalCount = 0;
				int previousCount = 0;
				int limitCount = 200000;

				AMLog.logSyncDebug("the archived time:" + archivedTimeHistory);
				// The bound is rebuilt from AMSecurityUtil.parseLong, so its numeric form is what
				// gets concatenated into the SQL. Any exception from here on, the parse included,
				// is logged by the catch below and not rethrown, so the caller sees no failure.
				archivedTimeHistory = String.valueOf(AMSecurityUtil.parseLong(archivedTimeHistory));

				// The count has no RESID filter, so it sets the number of passes rather than the
				// number of rows the data queries return.
				String selectQuery = "select count(*) as COUNT from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"
						+ archivedTimeHistory;
				ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
				if (rs.next()) {
					totalCount = rs.getInt("COUNT");
				}
				AMConnectionPool.closeStatement(rs);
				int temp = 0;
				// Passes follow the same 200000 step as synchEvents, but every query here is
				// bounded by totalCount. For 450000 rows there are three writes: the top 450000,
				// then getInBetweenValues from 200000 to 450000, then from 400000 to 450000.
				while (previousCount < totalCount) {
					// temp marks the first pass, the only one that uses getTopNValues instead of
					// getInBetweenValues.
					if (temp == 0) {
						String sql = null;
						if (totalCount < limitCount) {
							sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"
									+ archivedTimeHistory;
							sql = DBQueryUtil.getTopNValues(sql, totalCount);
						} else {
							sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"
									+ archivedTimeHistory;
							sql = DBQueryUtil.getTopNValues(sql, totalCount);
						}
						writeSimpleSQL(sql, writer, "AM_ManagedObjectHistoryData");
						temp = 1;
						previousCount = previousCount + limitCount;
					}
					else {
						String sql = null;
						if ((totalCount - previousCount) < limitCount) {
							sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"
									+ archivedTimeHistory;
							sql = DBQueryUtil.getInBetweenValues(sql, previousCount,
									totalCount, "RESID");
						} else {
							sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"
									+ archivedTimeHistory;
							sql = DBQueryUtil.getInBetweenValues(sql, previousCount,
									totalCount, "RESID");
						}
						writeSimpleSQL(sql, writer, "AM_ManagedObjectHistoryData");
						previousCount = previousCount + limitCount;
					}
				}
			} catch (Exception ex) {
				AMLog.logSyncErr("Exception in synching AMManagedObjectHistoryData", ex);
			}
		}
	
		/**
		 * Method to write the AMEventHistoryData table data to the given writer
		 * 
		 * @param writer
		 * @param archivedTimeHistory
		 *            Monitor table last synch time for Event History data
		 * @throws Exception
		 */
		public static void syncEventHistoryData(Writer writer, String archivedTimeHistory)
				throws Exception {

			String sql = "select * from AM_EventHistoryData where ARCHIVEDTIME >"
					+ AMSecurityUtil.parseLong(archivedTimeHistory);
			writeSimpleSQL(sql, writer, "AM_EventHistoryData");
		}

		/**
		 * Method to write the AM_CONFIGURATION_INFO table data to the given writer for
		 * synchronization
		 * 
		 * @param writer
		 * @param archivedTimeHistory
		 *            Monitor table last synch time for configuration data
		 * @throws Exception
		 */
		public static void syncConfigurationData(Writer writer, String archivedTimeHistory)
				throws Exception {

			String sql = "select * from AM_CONFIGURATION_INFO where COLLECTIONTIME >"
					+ AMSecurityUtil.parseLong(archivedTimeHistory);
			writeSimpleSQL(sql, writer, "AM_CONFIGURATION_INFO");
		}
		/**
		 * Method to write the AM_HOST_CONFIG_INFO table data to the given writer for
		 * synchronization
		 * 
		 * @param writer
		 * @param archivedTimeHistory
		 *            Monitor table last synch time for configuration data
		 * @throws Exception
		 */
		public static void syncHostConfigurationData(Writer writer, String archivedTimeHistory)
				throws Exception {

			String sql = "select * from AM_HOST_CONFIG_INFO where COLLECTIONTIME >"
					+ AMSecurityUtil.parseLong(archivedTimeHistory) + " AND ATTRIBUTEID!=10008";
			writeSimpleSQL(sql, writer, "AM_HOST_CONFIG_INFO");
		}
		/**
		 * Method to write the AM_MYSQL_CONFIGURATION_INFO table data to the given writer for
		 * synchronization
		 * 
		 * @param writer
		 * @param archivedTimeHistory
		 *            Monitor table last synch time for configuration data
		 * @throws Exception
		 */
		public static void syncMySQLConfigurationData(Writer writer, String archivedTimeHistory)
				throws Exception {

			String sql = "select * from AM_MYSQL_CONFIGURATION_INFO where COLLECTIONTIME >"
					+ AMSecurityUtil.parseLong(archivedTimeHistory);
			writeSimpleSQL(sql, writer, "AM_MYSQL_CONFIGURATION_INFO");
		}
		
		/**
		 * Method to write the decoded API key of the enterprise system admin user
		 * to the given writer.
		 * 
		 * @param writer
		 * @throws Exception
		 */
		public static void syncManagedAPIKey(Writer writer) throws Exception {

			// The decoded key, plus a second constant column, is written under the
			// AM_MAS_SERVER_EXT table name, not the name of the table it is read from.
			String sql = "select "+DBQueryUtil.decodeToString("APIKEY")+" as APIKEY,'' from AM_UserPasswordTable where USERNAME='systemadmin_enterprise'";
			writeSQL(sql, writer, "AM_MAS_SERVER_EXT");
		}

		/**
		 * Method to write the AM_MONITOR_DEBUG_INFO table data to the given writer for
		 * synchronization
		 * 
		 * @param writer
		 * @param archivedTimeHistory
		 *            Monitor table last synch time for debug data
		 * @throws Exception
		 */
		public static void syncDebugInfoData(Writer writer, String archivedTimeHistory)
				throws Exception {

			String sql = "select * from AM_MONITOR_DEBUG_INFO where COLLECTIONTIME >"
					+ AMSecurityUtil.parseLong(archivedTimeHistory);
			writeSimpleSQL(sql, writer, "AM_MONITOR_DEBUG_INFO");
		}
	
		public static void synchAlerts(Writer writer, String lastModTime,
				boolean tempSynchReportsNow, String eventIDFromAdmin)
				throws Exception {
			ResultSet rs = null;
			String sql = null;
			try {
				// A report sync now, or an admin event ID equal to the distributed start resource
				// ID, resends alerts from Constants.LOWEST_TIME. Otherwise only alerts with
				// MODTIME at or after lastModTime are sent. This bound is inclusive (>=), unlike
				// the strict > used by the other methods here.
				if (tempSynchReportsNow == true
						|| EnterpriseUtil.getDistributedStartResourceId().equals(
								eventIDFromAdmin)) {

					sql = "select * from Alert where MODTIME >="
							+ Constants.LOWEST_TIME + " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','3700','7052','9500','9630','78777')";

					writeSQL(sql, writer, true, false, false, 0, "Alert");
				} else {

					sql = "select * from Alert where MODTIME >="
							+ AMSecurityUtil.parseLong(lastModTime)
							+ " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','3700','7052','9500','9630','78777')";

					writeSQL(sql, writer, true, false, false, 0, "Alert");
				}
			} catch (Exception ex) {
				throw ex;
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
	
		}
	
		/**
		 * Method to write the Event table data to the given writer in chunks of
		 * at most 200000 rows
		 * 
		 * @param writer
		 * @param eventIDFromAdmin
		 * @param tempSynchReportsNow
		 * @param alottedRangeForThisMAS
		 * @throws Exception
		 */
		public static void synchEvents(Writer writer, String eventIDFromAdmin,
				boolean tempSynchReportsNow, String alottedRangeForThisMAS) throws Exception {
			AMLog.logSyncDebug("CommDBUtil.synchEvents(): START: eventIDFromAdmin="
					+ eventIDFromAdmin + "   tempSynchReportsNow="
					+ tempSynchReportsNow);
	
			int totalCount = 0;
			ResultSet rs = null;
	
			if (tempSynchReportsNow) {
				// When reports are synced now, the allotted range replaces the admin's event ID as
				// the lower ID bound for both the count and the data queries.
				eventIDFromAdmin = alottedRangeForThisMAS;
			}
			
			Long eventIDFromAdminLong = null;
			
			try {
			
			 // If the parse throws, the trace is printed and the method returns before counting,
			 // so no Event rows are written.
			 eventIDFromAdminLong = AMSecurityUtil.parseLong(eventIDFromAdmin);
	   		}
	   		catch(Exception e)
	   		{
	 		 e.printStackTrace();
	 		 return ;
	    	}
			
			try {
				String selectQuery = "select count(*) as COUNT from Event where ID > "+eventIDFromAdminLong+" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053','3700','3701','9500','9501','9630','9631')";
				rs = AMConnectionPool.executeQueryStmt(selectQuery);
				if (rs.next()) {
					totalCount = rs.getInt("COUNT");
				}
			} catch (Exception ex) {
				// A failed count is only printed. totalCount stays 0, and the loop below writes
				// nothing.
				ex.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
			AMLog.logSyncDebug("CommDBUtil.synchEvents(): Event totalCount="
					+ totalCount);
			int previousCount = 0;
			int limitCount = 200000;
	
			int temp = 0;
			// Each pass adds 200000 to previousCount, so the number of writes is totalCount /
			// 200000, rounded up. For 450000 rows, pass one takes the top 200000. Pass two calls
			// getInBetweenValues(200000, 200000) because 250000 rows remain, and pass three calls
			// getInBetweenValues(400000, 450000). A zero count writes nothing.
			while (previousCount < totalCount) {
				if (temp == 0) {
					String sql = null;
					// The first pass is capped at 200000 rows through getTopNValues.
					if (totalCount < 200000) {
						sql = "select * from Event where ID >" + eventIDFromAdminLong+" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053','3700','7052','9500','9630','78777')";
						sql = DBQueryUtil.getTopNValues(sql, totalCount);
					} else {
						sql = "select * from Event where ID >" + eventIDFromAdminLong+" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053','3700','7052','9500','9630','78777')";
						sql = DBQueryUtil.getTopNValues(sql, 200000);
					}
					writeSQL(sql, writer, false, false, false, 0, "Event");
					temp = 1;
					previousCount = previousCount + limitCount;
				} else {
					String sql = null;
					if ((totalCount - previousCount) < limitCount) {
						sql = "select * from Event where ID >" + eventIDFromAdminLong+" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053','3700','7052','9500','9630','78777')";
						sql = DBQueryUtil.getInBetweenValues(sql, previousCount,
								totalCount, "ID");
					} else {
						sql = "select * from Event where ID >" + eventIDFromAdminLong+" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053','3700','7052','9500','9630','78777')";
						sql = DBQueryUtil.getInBetweenValues(sql, previousCount,
								limitCount, "ID");
					}
					writeSQL(sql, writer, false, false, false, 0, "Event");
					previousCount = previousCount + limitCount;
				}
	
			}
	
			AMLog.logSyncDebug("CommDBUtil.synchEvents(): END");
		}
	
		/**
		 * Method to write the AM_ATTRIBUTES and AM_ATTRIBUTES_EXT table data to
		 * the given writer
		 * 
		 * @param writer
		 * @param attributeID
		 * @param tempSynchReportsNow
		 * @param alottedRangeForThisMAS
		 * @throws Exception
		 */
		public static void syncAMAttributes(Writer writer, String attributeID,
				boolean tempSynchReportsNow, String alottedRangeForThisMAS) throws Exception {

			String sql = null;
			Long attributeIDLong = null;
			Long alottedRangeForThisMasLong =  null;
			
			// Both IDs are parsed before anything is written. So if alottedRangeForThisMAS fails
			// to parse, the method writes nothing, even when tempSynchReportsNow is false and that
			// value would not be used.
			try
			{
			 attributeIDLong = AMSecurityUtil.parseLong(attributeID);
			 alottedRangeForThisMasLong = AMSecurityUtil.parseLong(alottedRangeForThisMAS);
			}
			catch(Exception e)
			{
			 e.printStackTrace();
			 return ;
			}
			
			sql = "select * from AM_ATTRIBUTES where ATTRIBUTEID >" + attributeIDLong;
			writeSQL(sql, writer, "AM_ATTRIBUTES");
	
			// AM_ATTRIBUTES always uses attributeID as its bound; only AM_ATTRIBUTES_EXT switches
			// to the allotted range when reports are synced now.
			if (tempSynchReportsNow) {
				sql = "select * from AM_ATTRIBUTES_EXT where ATTRIBUTEID >"
						+ alottedRangeForThisMasLong;
				writeSQL(sql, writer, true, false, false, 0, "AM_ATTRIBUTES_EXT");
			} else {
				sql = "select * from AM_ATTRIBUTES_EXT where ATTRIBUTEID >"
						+ attributeIDLong;
				writeSQL(sql, writer, true, false, false, 0, "AM_ATTRIBUTES_EXT");
			}
	
		}

		/**
		 * Method which writes CAM (CustomAttributeManager) data which includes
		 * AM_CAM_DC_ATTRIBUTES, AM_CAM_DC_GROUPS, AM_CAM_SCREEN,
		 * AM_CAM_SCREEN_ATTRIBUTE_MAPPING, AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER and
		 * AM_CAM_TABLE_COLUMN_MAPPER table data to the given writer
		 * 
		 * @param writer
		 * @param attributeID
		 *            Max attribute ID which holds the last max attribute ID which sync
		 *            with admin
		 * @param groupID
		 *            Max Group ID which is synchronized with admin
		 * @param screenID
		 *            Max screen id which is synchronized with admin
		 */
		public static void syncCAMData(Writer writer, String attributeID,
				String groupID, String screenID) throws Exception {

			// All three bounds are parsed before the first write, so if any parse throws, no CAM
			// table is written. The attribute bound is shared by four of the six tables below.
			attributeID = String.valueOf(AMSecurityUtil.parseLong(attributeID));
			groupID = String.valueOf(AMSecurityUtil.parseLong(groupID));
			screenID = String.valueOf(AMSecurityUtil.parseLong(screenID));

			String sql = "select * from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID >"
					+ attributeID;
			writeSimpleSQL(sql, writer, "AM_CAM_DC_ATTRIBUTES");

			sql = "select * from AM_CAM_DC_GROUPS where GROUPID >" + groupID;
			writeSimpleSQL(sql, writer, "AM_CAM_DC_GROUPS");

			sql = "select * from AM_CAM_SCREEN where SCREENID >" + screenID;
			writeSimpleSQL(sql, writer, "AM_CAM_SCREEN");

			sql = "select * from AM_CAM_SCREEN_ATTRIBUTE_MAPPING where ATTRIBUTEID >"
					+ attributeID;
			writeSimpleSQL(sql, writer, "AM_CAM_SCREEN_ATTRIBUTE_MAPPING");

			sql = "select * from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID >"
					+ attributeID;
			writeSimpleSQL(sql, writer, "AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER");

			sql = "select * from AM_CAM_TABLE_COLUMN_MAPPER where TABLEATTRIBUTEID >"
					+ attributeID;
			writeSimpleSQL(sql, writer, "AM_CAM_TABLE_COLUMN_MAPPER");

		}

		/**
		 * Method to write the AM_UnManagedNodes table data to the given writer
		 * 
		 * @param writer
		 * @param unManagedNodeCount
		 *            Count of the unmanaged nodes
		 * @throws Exception
		 */
		public static void synchUnManagedTable(Writer writer,
				String unManagedNodeCount) throws Exception {
			String sql = null;
			// Zero is the default when the count cannot be parsed.
			int unManageCount = 0;
			try {
				// A null, empty or non-numeric count leaves unManageCount at 0.
				unManageCount = Integer.parseInt(unManagedNodeCount);
			} catch (Exception e) {

			}

			// The table is written in full only when the count is 0. Any other value, negative
			// included, writes nothing.
			if (unManageCount == 0) {
				sql = "select * from AM_UnManagedNodes";
				writeSimpleSQL(sql, writer, "AM_UnManagedNodes");
			}

		}

		/**
		 * Method to write the associated external devices for the monitors in AM_AssociatedExtDevices table data to the given writer
		 * 
		 * @param writer
		 * @param associatedExtModTime
		 * @throws Exception
		 */
		public static void synchExtDeviceAssociatedMonitorsTable(Writer writer,String associatedExtModTime) throws Exception
		{
		 String sql = null;	
		 // A null time becomes 0, so every row with a MODTIME above 0 is sent.
		 if(associatedExtModTime==null){
			 associatedExtModTime = "0";
		 }
		 sql = "select * from AM_AssociatedExtDevices where MODTIME >"+AMSecurityUtil.parseLong(associatedExtModTime);
		 writeSQL(sql, writer, "AM_AssociatedExtDevices");
		}

		/**
		 * Method to write the monitor type details to the given writer from the
		 * AM_MONITOR_TYPES table.
		 * 
		 * @param writer
		 * @param resTypeId
		 *  AM_MONITOR_TYPES TYPEID column max value which to be compared
		 * @throws Exception
		 */
		public static void synchMonitorTypesTable(Writer writer, String resTypeId)
				throws Exception {
			String sql = null;
			
			sql = "select * from AM_MONITOR_TYPES where AMCREATED='NO' AND TYPEID >"
					+ AMSecurityUtil.parseLong(resTypeId);
			
			writeSimpleSQL(sql, writer, "AM_MONITOR_TYPES");
		}

		/**
		 * This method writes the external device details to the given writer
		 * 
		 * @param writer
		 * @throws Exception
		 */
		public static void synchExtProductTable(Writer writer) throws Exception {
	
			// Password and API key are written in decoded form
			String sql = "select ID,PRODUCT_NAME,PROTOCOL,HOST,PORT,STATUS,URL,USERNAME,"+DBQueryUtil.decode(com.adventnet.appmanager.util.Constants.EXTPRODENCODEKEY, "PASSWORD")+" as PASSWORD,LASTDC,POLLINGINTERVAL,BYPASSAUTH,MASID,ERRORMESSAGE,IS_REMOTE,"+DBQueryUtil.decodeToString("APIKEY")+"as APIKEY from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME not in ('ServiceNow','SDPOD','slack','PROMETHEUS')";
			writeSQL(sql, writer, true, false, false, 0, "AM_INTEGRATEDPRODUCTS");
	
		}

		/**
		 * Method to write the AM_ManagedResourceType to the given writer
		 * 
		 * @param writer
		 * @param maxResTypeId
		 *            Minimum value of resource type id
		 * @throws Exception
		 */
		public static void syncAMManagedResourceTypeTable(Writer writer,
				String maxResTypeId) throws Exception {
	
			String sql = null;
	
			// Whether custom_types is set decides between the joined query and a plain NWD/SAN
			// query. The plain query has no ID bound and sends every NWD/SAN type on each call.
			// The number of comma-separated entries sets how many placeholders getInPreparedStmt
			// is asked for.
			if (com.adventnet.appmanager.util.Constants.custom_types != null && !com.adventnet.appmanager.util.Constants.custom_types.equals("")) {
	
				// Because AND binds tighter than OR, the RESOURCETYPEID bound applies only to the
				// NWD/SAN branch, so custom types matched in the first branch are written whatever
				// their ID. The NWD/SAN branch has no join condition, so each such row pairs with
				// every AM_MONITOR_TYPES row. The GROUP BY over the listed AM_ManagedResourceType
				// columns folds those pairs back to one row per type.
				sql = "select AM_ManagedResourceType.* from AM_ManagedResourceType,AM_MONITOR_TYPES where (RESOURCETYPE"
						+ DBQueryUtil.getInPreparedStmt(com.adventnet.appmanager.util.Constants.custom_types
								.split(",").length)
						+ " AND RESOURCETYPEID=TYPEID AND AMCREATED ='NO') OR RESOURCEGROUP in ('NWD','SAN') AND RESOURCETYPEID > "
						+ AMSecurityUtil.parseLong(maxResTypeId) + " group by AM_ManagedResourceType.RESOURCETYPEID,AM_ManagedResourceType.RESOURCETYPE,AM_ManagedResourceType.RESOURCEGROUP,AM_ManagedResourceType.SUBGROUP,AM_ManagedResourceType.DISPLAYNAME,AM_ManagedResourceType.DESCRIPTION,AM_ManagedResourceType.IMAGEPATH,AM_ManagedResourceType.SHORTNAME";
	
				writeSQL(sql, writer, true, false, false, 0, "AM_ManagedResourceType");
	
			} else {
	
				sql = "select * from AM_ManagedResourceType where RESOURCEGROUP in ('NWD','SAN')";
				writeSQL(sql, writer, true, false, false, 0, "AM_ManagedResourceType");
			}
	
		}

		/**
		 * Method which writes the archiver configuration data to the given writer
		 * from the AM_ArchiverConfig table.
		 * 
		 * @param writer
		 * @param attId
		 *            Attribute id from which the data can be read
		 * @throws Exception
		 */
		public static void syncAMArchiverConfigTable(Writer writer, String attId)
				throws Exception {

			String sql = "select * from AM_ArchiverConfig where ATTRIBUTEID >" + AMSecurityUtil.parseLong(attId);
			writeSimpleSQL(sql, writer, "AM_ArchiverConfig");

		}

		/**
		 * Method which writes the AM_ARCHIVERCONFIG_EXTN table data to the given
		 * writer
		 * 
		 * @param writer
		 * @param resid
		 *            Resouce id from which the data should be retrieved
		 * @throws Exception
		 */
		public static void syncArchiverConfigExtnTable(Writer writer, String resid)
				throws Exception {
			String sql = null;

			sql = "select * from AM_ARCHIVERCONFIG_EXTN where RESOURCEID >"
					+ AMSecurityUtil.parseLong(resid);
			writeSimpleSQL(sql, writer, "AM_ARCHIVERCONFIG_EXTN");
		}

		/**
		 * Method to write AM_Script_Resource_Attributes_Mapper table data to given
		 * writer
		 * 
		 * @param writer
		 * @throws Exception
		 */
		public static void syncAMScriptResourceAttributesMapper(Writer writer)
				throws Exception {
			String sql = "select * from AM_Script_Resource_Attributes_Mapper";
			writeSQL(sql, writer, true, false, false, 0,
					"AM_Script_Resource_Attributes_Mapper");

		}

		/**
		 * Method which writes the CAM reports configuration details to the given
		 * writer from the AM_ArchiverCAMConfig table.
		 * 
		 * @param writer
		 * @param attributeID
		 *            Attribute id from which the data should be read
		 * @throws Exception
		 */
		public static void syncCAMReportsConfig(Writer writer, String attributeID)
				throws Exception {

			String sql = "select * from AM_ArchiverCAMConfig where ATTRIBUTEID >"
					+ AMSecurityUtil.parseLong(attributeID);
			writeSimpleSQL(sql, writer, "AM_ArchiverCAMConfig");

		}

		/**
		 * Method which writes the AM_RBMDATA table data ti the given writer
		 * 
		 * @param writer
		 * @param resid
		 *            Resource id from which the data should be retrieved
		 * @throws Exception
		 */
		public static void syncRBMData(Writer writer, String resid) throws Exception {
			// Long.parseLong is used here, so a null or non-numeric ID is logged and the method
			// returns without writing. The -1 default never reaches a query.
			long resourceID = -1;
			try {
				resourceID = Long.parseLong(resid);
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("syncRBMData | Invalid resource ID: " + resid);
				return;
			}

			String sql = "select * from AM_RBMDATA where RESOURCEID >" + resourceID;
			writeSimpleSQL(sql, writer, "AM_RBMDATA");

		}

		/**
		 * Method which writes the host configuration details to the given writer from
		 * the AM_HOSTINFO table
		 * 
		 * @param writer
		 * @param resid
		 *            Resource id from which the data should be fetched
		 * @throws Exception
		 */
		public static void SynchHostInfo(Writer writer, String resid) throws Exception {
			// Only the listed columns are written; a new AM_HOSTINFO column is not synced until it
			// is added to this list.
			String sql = "select RESOURCEID,MODE,TELNETPORT,SNMPPORT,SNMPVERSION,USERNAME,CONTEXTNAME,SECURITYLEVEL,AUTHPROTOCOL,PRIVPROTOCOL,TIMEOUT from AM_HOSTINFO where RESOURCEID >"
					+ AMSecurityUtil.parseLong(resid);
			writeSQL(sql, writer, false, false, true, 0, "AM_HOSTINFO");
		}

		public static void syncXenResourcePoolData(Writer writer, String resourceID) throws Exception {

			try {
				// Parse and write failures are both caught here. The method logs them and returns
				// normally.
				String sql = "SELECT * FROM AM_RESOURCEPOOL_ARGS where RESOURCEID >" + Long.parseLong(resourceID);
				writeSQL(sql, writer, true, false, false, 0, "AM_RESOURCEPOOL_ARGS");

			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("CommDBUtil | syncXenResourcePoolData | AM_RESOURCEPOOL_ARGS table sync failed | max resourceID from the admin server: " + resourceID + " Error :"+e.getMessage());
			}

		}	
		
		public static void syncRBMAgentData(Writer writer, String agentid) throws Exception {
			// A null or non-numeric agent ID is logged and the method returns without writing.
			long agentID = -1;
			try {
				agentID = Long.parseLong(agentid);
		} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("syncRBMAgentData | Invalid Agent ID: " + agentid);
			return;
		}			
			String sql = "select * from AM_RBMAGENTDATA where AGENTID >" + agentID;
			writeSimpleSQL(sql, writer, "AM_RBMAGENTDATA");
	}
	
	public static void syncRUMAgentData(Writer writer, String agentid) throws Exception {
		// A null or non-numeric agent ID is logged and the method returns without writing.
		long agentID = -1;
		try {
			agentID = Long.parseLong(agentid);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("syncRUMAgentData | Invalid Agent ID: " + agentid);
			return;
		}
		String sql = "select * from AM_RUMAGENTDATA where AGENTID >" + agentID;
		writeSimpleSQL(sql, writer, "AM_RUMAGENTDATA");
	}
	
	public static void syncRUMAgentMETRACKData(Writer writer, String agentid) throws Exception {
		long agentID = -1;
		try {
			agentID = Long.parseLong(agentid);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("syncRUMAgentMETRACKData | Invalid Agent ID: " + agentid);
			return;
		}
		String sql = "select * from RUMAGENT_METRACKDATA where AGENTID >" + agentID;
		writeSimpleSQL(sql, writer, "RUMAGENT_METRACKDATA");
	}
	
	public static void syncEUMAgentMETRACKData(Writer writer, String agentid) throws Exception {
		long agentID = -1;
		try {
			agentID = Long.parseLong(agentid);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("syncEUMAgentMETRACKData | Invalid Agent ID: " + agentid);
			return;
		}
		String sql = "select * from EUMAGENT_METRACKDATA where AGENTID >" + agentID;
		writeSimpleSQL(sql, writer, "EUMAGENT_METRACKDATA");
	}
    /**
     * No throws clause: a bad ID is logged and the method returns, and any other failure, write
     * errors included, is only printed.
     */
    public static void syncEUMAgentResourceData(Writer writer, String rid) {
        try {
        	long relationshipID = Long.parseLong(rid);
            String sql = "select * from AM_RESOURCE_AGENT_MAPPING where RELATIONSHIPID >" + relationshipID;
            writeSimpleSQL(sql, writer, "AM_RESOURCE_AGENT_MAPPING");
        }
        catch (NumberFormatException ne) {
            ne.printStackTrace();
            AMLog.debug("syncEUMAgentResourceData | Invalid relationship ID: " + rid);
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * A bad ID is logged and returns; any other failure is only printed, never thrown.
     */
    public static void syncEUMParentChildMappingData(Writer writer, String rid) {
        try {
        	long relationshipID = Long.parseLong(rid);
            String sql = "select * from AM_EUM_PARENTCHILD_MAPPING where RELATIONSHIPID >" + relationshipID;
            writeSimpleSQL(sql, writer, "AM_EUM_PARENTCHILD_MAPPING");
        }
        catch (NumberFormatException ne) {
            ne.printStackTrace();
            AMLog.debug("syncEUMParentChildMappingData | Invalid relationship ID: " + rid);
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A bad ID is logged and returns; any other failure is only printed, never thrown.
     */
    public static void syncEUMAgentDowntimeData(Writer writer, String rid) {
        try {
        	long relationshipID = Long.parseLong(rid);
            String sql = "select * from AM_EUMAGENT_DOWNTIMEDATA where RELATIONSHIPID >" + relationshipID;
            writeSimpleSQL(sql, writer, "AM_EUMAGENT_DOWNTIMEDATA");
        }
        catch (NumberFormatException ne) {
            ne.printStackTrace();
            AMLog.debug("syncEUMParentChildMappingData | Invalid relationship ID: " + rid);
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

	}
