/*
 * Compares, for each synced master table and each report table, the highest key or timestamp and
 * the row count held by the admin server with those held by one managed server, then shows the
 * result and can resync tables that differ. getTableDetails and getReportTableDetails compute
 * per-table figures inside the id window owned by one managed server. getTableMaxValuesFromMAS
 * packs them as JSON for the managed side. fetchTableMaxValueForMAS requests that JSON, merges it
 * with the admin's own figures and stores the merged lists as request attributes. resynTable and
 * the two initiate*FromAAM methods delete the admin's copy of a window and reload it in batches of
 * SQL that reportTableResyncToAdminServer and tableResyncToAdminServer stream back from the
 * managed server.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.calvodex.appmanager.comm.HTTPResponse;

import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The class TableDetailUtil sync the managed Server master table details with
 * Admin server master table details and populate to UI
 */
public final class TableDetailUtil {

	/**
	 * Names of the tables whose compared value is a millisecond timestamp rather than an id.
	 * fetchTableMaxValueForMAS checks this list with a case-sensitive contains, so the spelling
	 * must match the names in the sync lists exactly. Each name here is a table whose branch in
	 * getTableDetails reads a time column and formats it with formatDT. A new time-based table
	 * must be added here, or its admin-to-managed difference is shown as raw milliseconds instead
	 * of days, hours and minutes.
	 */
	private static List<String> tableWithTimeColumn = new ArrayList<String>();
	
	static{
		tableWithTimeColumn.add("AM_ManagedObjectHistoryData");
		tableWithTimeColumn.add("AM_EventHistoryData");
		tableWithTimeColumn.add("AM_CONFIGURATION_INFO");
		tableWithTimeColumn.add("AM_MinMaxAvgData");
		tableWithTimeColumn.add("Alert");
		tableWithTimeColumn.add("AM_AssociatedExtDevices");
		tableWithTimeColumn.add("ANNOTATION");
		tableWithTimeColumn.add("DISCOVEREDDEVICESINFO");
		tableWithTimeColumn.add("DIAGNOSTICSALERT");
		tableWithTimeColumn.add("DIAGNOSTICSEVENT");
		tableWithTimeColumn.add("DIAGNOSTICSANNOTATION");
		tableWithTimeColumn.add("AM_MO_DowntimeData");
		tableWithTimeColumn.add("AM_HEALTH_ALERTDATA");
		tableWithTimeColumn.add("AM_MONITOR_DEBUG_INFO");
		tableWithTimeColumn.add("AM_MYSQL_CONFIGURATION_INFO");
	}
    
    /**
     * This method is to get the max values from all master tables
     * stored in a list.
     * 
     * @return list of objects of TableTO with max values
     */
	public static List<TableTO> getTableDetails() {
		// Passes a null serverId. On the admin server that null reaches Integer.parseInt and
		// throws NumberFormatException before any query runs. This overload therefore only works
		// on a managed server, which takes its window from its own index. getTableMaxValuesFromMAS
		// calls it there.
		return getTableDetails(null);
	}
	
	/** 
     * This method is to get the max values from all report tables
     * 
     * @return list of objects of TableTO with max values
     */
	public static List<TableTO> getReportTableDetails() {
		// Passes a null serverId, just as getTableDetails() does. It only works on a managed
		// server, because on the admin server Integer.parseInt(null) throws. It supplies the
		// report half of the JSON that getTableMaxValuesFromMAS builds.
		return getReportTableDetails(null);
	}

	/**
	 * This method is to fetch the max value for each master table within the
	 * range to check the out of range RESOURCEID
	 * 
	 * @param serverId
	 * @return
	 */

	public static List<TableTO> getTableDetails(String serverId) {

		// Two half-open windows are derived from the managed server index. [startRange, endRange)
		// is RANGE wide and used for resource, attribute and time-keyed tables. [minserverid,
		// maxserverid) is serverIdRange wide and used for relationship-id tables. For
		// illustration, with RANGE 10,000,000 and serverIdRange 1,000,000, index 3 gives
		// [30,000,000, 40,000,000) and [3,000,000, 4,000,000). Both sides must use the same index
		// for the compared figures to match.
		long minserverid = -1, maxserverid = -1;
		long startRange = -1, endRange = -1;
		int masId = -1;
		if (EnterpriseUtil.isAdminServer) {
			// On the admin server the window belongs to the managed server being inspected, so
			// serverId must be a numeric string. This parse sits outside the try, so a bad value
			// propagates to the caller instead of producing an empty list.
			masId = Integer.parseInt(serverId); 
			startRange = masId * EnterpriseUtil.RANGE;
			endRange = startRange + EnterpriseUtil.RANGE;
			minserverid = masId * EnterpriseUtil.serverIdRange;
			maxserverid = (minserverid + EnterpriseUtil.serverIdRange);
		} else {
			// A managed server reports on its own block, so the admin and managed figures for the
			// same index cover the same rows.
			masId = EnterpriseUtil.getManagedServerIndex();
			startRange = masId * EnterpriseUtil.RANGE;
			endRange = startRange + EnterpriseUtil.RANGE;
			minserverid = masId * EnterpriseUtil.serverIdRange;
			maxserverid = (minserverid + EnterpriseUtil.serverIdRange);
		}
		AMLog.debug("TableDetailUtil.getTableDetails(): masId " + masId
				+ " startRange " + startRange + " endRange " + endRange
				+ " minserverid " + minserverid + " maxserverid " + maxserverid
				+ " is Admin " + EnterpriseUtil.isAdminServer);

		List<TableTO> tables = new ArrayList<TableTO>(1);
		ResultSet rs = null;

		try {
			// The quick-sync and normal-sync lists are merged into one table list. A table present
			// in both would be queried twice and appear twice in the result.
			List<String> tableList = new ArrayList<String>();
			tableList.addAll(EnterpriseUtil.getQuickSyncTableList());
			tableList.addAll(EnterpriseUtil.getNormalSyncTableList());
			// These two names are dropped before the loop, so no entry for them is ever produced,
			// whatever the branches below contain.
			tableList.remove("AM_MONITOR_TYPES");
			tableList.remove("AM_ManagedResourceType");
			TableTO monitorTO = null;

			// Every branch follows the same shape. It runs one aggregate query for MAX of the
			// table's key or time column plus COUNT, restricted to a window. It then copies both
			// into a fresh TableTO along with the name of the column whose maximum was read. A
			// name that matches no branch adds nothing. The order of the result list is the order
			// of the merged sync lists.
			for (String tableName : tableList) {
				monitorTO = new TableTO();
				String value = "";
				String rowCount = "";
				// Each table has its own try. A failing query is logged and the loop moves on.
				// Because tables.add is the last step of every branch, a failed table is simply
				// absent from the result rather than half-filled.
				try {
					if ("AM_ManagedObject".equalsIgnoreCase(tableName)) {
						// An aggregate without GROUP BY always returns exactly one row, so
						// rs.next() is not checked. When no row falls in the window, MAX gives SQL
						// NULL, getString returns null and COUNT gives "0". The null value is
						// later turned into a difference of -1 by fetchTableMaxValueForMAS.
						rs = AMConnectionPool
								.executeQueryStmt("select max(RESOURCEID) AS RESOURCEID,COUNT(*) AS COUNT from AM_ManagedObject"
										+ " where RESOURCEID >= "
										+ startRange
										+ " AND RESOURCEID < " + endRange);
						rs.next();
						value = rs.getString("RESOURCEID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						// For id columns the readable form is the raw id itself. Only the
						// time-based branches pass the value through FormatUtil.formatDT.
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RESOURCEID");
						tables.add(monitorTO);
					} else if ("ExternalDeviceInterfaceDetails"
							.equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool
								.executeQueryStmt("select max(RID) AS RID,COUNT(*) AS COUNT"
										+ " from ExternalDeviceInterfaceDetails"
										+ " where RID"
										+ " >= "
										+ startRange
										+ " AND RID < "
										+ endRange);
						rs.next();
						value = rs.getString("RID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RID");
						tables.add(monitorTO);
					} else if ("ExternalDeviceDetails"
							.equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool
								.executeQueryStmt("select max(RID) AS RID ,COUNT(*) AS COUNT"
										+ " from ExternalDeviceDetails"
										+ " where RID"
										+ " >= "
										+ startRange
										+ " AND RID < "
										+ endRange);
						rs.next();
						value = rs.getString("RID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RID");
						tables.add(monitorTO);
					} else if ("AM_AssociatedExtDevices"
							.equalsIgnoreCase(tableName)) {
						// This table is compared by its latest MODTIME, but its rows are chosen by
						// RESID in the resource window. It is therefore listed in
						// tableWithTimeColumn.
						rs = AMConnectionPool
								.executeQueryStmt("select max(MODTIME) AS MODTIME ,COUNT(*) AS COUNT"
										+ " from AM_AssociatedExtDevices"
										+ " where RESID"
										+ " >= "
										+ startRange
										+ " AND RESID < "
										+ endRange);
						rs.next();
						value = rs.getString("MODTIME");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil
								.formatDT(value));
						monitorTO.setColumnName("MODTIME");
						tables.add(monitorTO);
					} else if ("AM_ManagedResourceType"
							.equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool
								.executeQueryStmt("select max(RESOURCETYPEID) AS RESOURCETYPEID ,COUNT(*) AS COUNT "
										+ "from AM_ManagedResourceType"
										+ "  where RESOURCETYPEID"
										+ " >= "
										+ startRange
										+ " AND RESOURCETYPEID < " + endRange);
						rs.next();
						value = rs.getString("RESOURCETYPEID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RESOURCETYPEID");
						tables.add(monitorTO);
					} else if ("AM_GMapCountryCoord"
							.equalsIgnoreCase(tableName)) {
						// Rows named DUMMY are excluded, and resynTable's delete carries the same
						// exclusion. Those rows are therefore never counted and never removed by a
						// resync.
						rs = AMConnectionPool
								.executeQueryStmt("select max(ID) as locID ,COUNT(*) AS COUNT"
										+ " from AM_GMapCountryCoord"
										+ " where ID"
										+ " >= "
										+ startRange
										+ " AND ID < "
										+ endRange + " AND NAME!='DUMMY'");
						rs.next();
						value = rs.getString("locID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("ID");
						tables.add(monitorTO);
					} else if ("AM_GMapCountryResourceRel"
							.equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool
								.executeQueryStmt("select max(ID) as mgID ,COUNT(*) AS COUNT"
										+ " from AM_GMapCountryResourceRel"
										+ " where ID"
										+ " >= "
										+ startRange
										+ " AND ID < " + endRange);
						rs.next();
						value = rs.getString("mgID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("ID");
						tables.add(monitorTO);
					} else if ("AM_PARENTCHILDMAPPER"
							.equalsIgnoreCase(tableName)) {
                            // Relationship ids are windowed by the serverIdRange block, not by
                            // RANGE. The same bounds are used by the matching delete in
                            // resynTable.
                            String query = "select max(RELATIONSHIPID) AS RELATIONSHIPID ,COUNT(*) AS COUNT"
                                    + " from AM_PARENTCHILDMAPPER"
                                    + " where RELATIONSHIPID"
                                    + " >="
                                    + minserverid + " AND RELATIONSHIPID < " + maxserverid;
                            // On a managed server the window is dropped and the whole table is
                            // measured. The code does the same for Alert and Event. The returned
                            // maximum is then checked against the block derived from the local
                            // AM_ManagedObject.
                            if(EnterpriseUtil.isManagedServer()){
                                query = "select max(RELATIONSHIPID) AS RELATIONSHIPID,COUNT(*) AS COUNT from AM_PARENTCHILDMAPPER";
                            }
                            rs = AMConnectionPool.executeQueryStmt(query);
                            rs.next();
                            value = rs.getString("RELATIONSHIPID");
                            rowCount = rs.getString("COUNT");
                            monitorTO.setRowCount(rowCount);
                            monitorTO.setTableName(tableName);
                            monitorTO.setTableValue(value);
                            monitorTO.setTimeStampInReadableFormat(value);
                            monitorTO.setColumnName("RELATIONSHIPID");
                            if(EnterpriseUtil.isManagedServer()){
                                // The marker string tells whether the maximum relationship id
                                // falls outside the serverIdRange-sized block.
                                // checkValueOutOfRange returns the localized "Yes" when the id is
                                // outside that block and "No" when inside. The marker is only set
                                // on a managed server, and the admin copies it from the managed
                                // entry.
                                monitorTO.setResourceIdWithInRange(checkValueOutOfRange(value,"parentChildMapper"));
                            }
						tables.add(monitorTO);
					} else if ("AM_RBMAGENTDATA".equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool
								.executeQueryStmt("select max(AGENTID) AS AGENTID ,COUNT(*) AS COUNT"
										+ " from AM_RBMAGENTDATA"
										+ " where AGENTID"
										+ " >= "
										+ startRange
										+ " and AGENTID < " + endRange);
						rs.next();
						value = rs.getString("AGENTID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("AGENTID");
						tables.add(monitorTO);
					} else if ("AM_RESOURCE_AGENT_MAPPING"
							.equalsIgnoreCase(tableName)) {
						// This table is also keyed by the serverIdRange window, like
						// AM_PARENTCHILDMAPPER and AM_EUM_PARENTCHILD_MAPPING. A new relationship
						// table should use minserverid and maxserverid, not startRange and
						// endRange.
						rs = AMConnectionPool
								.executeQueryStmt("select max(RELATIONSHIPID) AS RELATIONSHIPID ,COUNT(*) AS COUNT"
										+ " from AM_RESOURCE_AGENT_MAPPING"
										+ " where RELATIONSHIPID"
										+ " >="
										+ minserverid
										+ " AND RELATIONSHIPID < "
										+ maxserverid);
						rs.next();
						value = rs.getString("RELATIONSHIPID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RELATIONSHIPID");
						tables.add(monitorTO);
					} else if ("AM_EUM_PARENTCHILD_MAPPING"
							.equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool
								.executeQueryStmt("select max(RELATIONSHIPID) AS RELATIONSHIPID "
										+ ",COUNT(*) AS COUNT"
										+ " from AM_EUM_PARENTCHILD_MAPPING"
										+ " where RELATIONSHIPID"
										+ " >="
										+ minserverid
										+ " AND RELATIONSHIPID < "
										+ maxserverid);
						rs.next();
						value = rs.getString("RELATIONSHIPID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RELATIONSHIPID");
						tables.add(monitorTO);
					} else if ("AM_CAM_DC_ATTRIBUTES"
							.equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool
								.executeQueryStmt("select max(ATTRIBUTEID) as ATTRIBUTEID "
										+ ",COUNT(*) AS COUNT"
										+ " from AM_CAM_DC_ATTRIBUTES"
										+ " where ATTRIBUTEID"
										+ " >= "
										+ startRange
										+ " AND ATTRIBUTEID < " + endRange);
						rs.next();
						value = rs.getString("ATTRIBUTEID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("ATTRIBUTEID");
						tables.add(monitorTO);
					} else if ("AM_CAM_DC_GROUPS".equalsIgnoreCase(tableName)) {
						// Groups whose RESOURCEID is -1 are excluded here and in resynTable's
						// delete. They stay out of both the comparison and the resync.
						rs = AMConnectionPool
								.executeQueryStmt("select max(GROUPID) as GROUPID "
										+ ",COUNT(*) AS COUNT"
										+ " from AM_CAM_DC_GROUPS"
										+ " where GROUPID"
										+ " >= "
										+ startRange
										+ " AND GROUPID < "
										+ endRange
										+ " AND RESOURCEID !='-1'");
						rs.next();
						value = rs.getString("GROUPID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("GROUPID");
						tables.add(monitorTO);
					} else if ("AM_CAM_SCREEN".equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool
								.executeQueryStmt("select max(SCREENID) as SCREENID ,COUNT(*) AS COUNT"
										+ " from AM_CAM_SCREEN"
										+ " where SCREENID >= "
										+ startRange + " AND SCREENID < " + endRange);
						rs.next();
						value = rs.getString("SCREENID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("SCREENID");
						tables.add(monitorTO);
					} else if ("AM_ArchiverCAMConfig".equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool
								.executeQueryStmt("select max(ATTRIBUTEID) as ATTRIBUTEID ,COUNT(*) AS COUNT "
										+ "from AM_ArchiverCAMConfig"
										+ " where ATTRIBUTEID"
										+ " >= "
										+ startRange
										+ " AND ATTRIBUTEID < " + endRange);
						rs.next();
						value = rs.getString("ATTRIBUTEID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("ATTRIBUTEID");
						tables.add(monitorTO);
					} else if ("ANNOTATION".equalsIgnoreCase(tableName)) {
						// ANNOTATION has no id in the window. Its rows are tied to the managed
						// server through Alert.SOURCE, joined on ENTITY. COUNT counts joined rows,
						// so an annotation whose entity matches several alerts is counted once per
						// alert. resynTable deletes through the same ENTITY-in-Alert link.
						rs = AMConnectionPool
								.executeQueryStmt("select max(ANNOTATION.MODTIME) AS MODTIME "
										+ ",COUNT(*) AS COUNT"
										+ " from ANNOTATION"
										+ " join Alert on Alert.ENTITY=ANNOTATION"
										+ " .ENTITY where Alert.SOURCE>="
										+ startRange
										+ " and Alert.SOURCE< "
										+ endRange);
						rs.next();
						value = rs.getString("MODTIME");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil
								.formatDT(value));
						monitorTO.setColumnName("MODTIME");
						tables.add(monitorTO);
					} else if ("Alert".equalsIgnoreCase(tableName)) {
                            // On the admin server Alert rows are windowed by SOURCE, the resource
                            // that raised them. The compared value is the latest MODTIME rather
                            // than an id, which is why Alert is in tableWithTimeColumn.
                            String query = "select max(MODTIME) AS MODTIME ,COUNT(*) AS COUNT"
                                    + " from Alert"
                                    + " where SOURCE >= "
                                    + startRange + " AND SOURCE < " + endRange;
                            if(EnterpriseUtil.isManagedServer()){
                                query = "select max(MODTIME) AS MODTIME ,COUNT(*) AS COUNT"
                                        + " from Alert";
                            }
                            rs = AMConnectionPool.executeQueryStmt(query);
                            rs.next();
                            value = rs.getString("MODTIME");
                            rowCount = rs.getString("COUNT");
                            monitorTO.setRowCount(rowCount);
                            monitorTO.setTableName(tableName);
                            monitorTO.setTableValue(value);
                            monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
                            monitorTO.setColumnName("MODTIME");
							// The range check uses the highest Alert ID, not the MODTIME shown as
							// the table value. This query runs on both sides, but its result is
							// only used on a managed server.
							String maxID = DBUtil.getSingleDataFromDB("select max(ID) from Alert");
                            if(EnterpriseUtil.isManagedServer()){
								monitorTO.setResourceIdWithInRange(checkValueOutOfRange(maxID,null));
                            }
						tables.add(monitorTO);
					} else if ("Event".equalsIgnoreCase(tableName)) {
                            // Event is compared by its ID, so its difference is a plain count of
                            // ids. On a managed server the maximum ID of the whole table is also
                            // checked with checkValueOutOfRange.
                            String query = "select max(ID) AS ID ,COUNT(*) AS COUNT"
                                    + " from Event where ID"
									+ " >= " + startRange + " AND ID < "
                                    + endRange;
                            if(EnterpriseUtil.isManagedServer()){
                                query = "select max(ID) AS ID ,COUNT(*) AS COUNT"
                                        + " from Event";
                            }
                            rs = AMConnectionPool.executeQueryStmt(query);
                            rs.next();
                            value = rs.getString("ID");
                            rowCount = rs.getString("COUNT");
                            monitorTO.setRowCount(rowCount);
                            monitorTO.setTableName(tableName);
                            monitorTO.setTableValue(value);
                            monitorTO.setTimeStampInReadableFormat(value);
                            monitorTO.setColumnName("ID");
                            if(EnterpriseUtil.isManagedServer()){
                                monitorTO.setResourceIdWithInRange(checkValueOutOfRange(value,null));
                            }
						tables.add(monitorTO);
					} else if ("DISCOVERYINFO".equalsIgnoreCase(tableName)) {
						// The discovery tables use a strict lower bound, here and in resynTable. A
						// DISCOVERYID equal to startRange is neither counted nor deleted.
						rs = AMConnectionPool
								.executeQueryStmt("select max(DISCOVERYID) AS ID "
										+ ",COUNT(*) AS COUNT"
										+ " from DISCOVERYINFO"
										+ " where DISCOVERYID >"
										+ startRange
										+ " AND DISCOVERYID < " + endRange);
						rs.next();
						value = rs.getString("ID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("DISCOVERYID");
						tables.add(monitorTO);
					} else if ("DISCOVERYSCANDETAILS".equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool
								.executeQueryStmt("select max(DISCOVERYID) AS ID "
										+ ",COUNT(*) AS COUNT"
										+ " from DISCOVERYSCANDETAILS"
										+ " where DISCOVERYID >"
										+ startRange
										+ " AND DISCOVERYID < " + endRange);
						rs.next();
						value = rs.getString("ID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("DISCOVERYID");
						tables.add(monitorTO);
					} else if ("ADMDISCOVERYINFO".equalsIgnoreCase(tableName)) {
						// INFOID is windowed by the serverIdRange block with a strict lower bound.
						// The delete in resynTable uses the same bounds.
						rs = AMConnectionPool
								.executeQueryStmt("select max(INFOID) AS ID "
										+ ",COUNT(*) AS COUNT"
										+ " from ADMDISCOVERYINFO"
										+ "  where INFOID >"
										+ minserverid
										+ " AND INFOID < " + maxserverid);
						rs.next();
						value = rs.getString("ID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("INFOID");
						tables.add(monitorTO);
					} else if ("AM_ATTRIBUTES".equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool
								.executeQueryStmt("select max(ATTRIBUTEID) as ATTRIBUTEID "
										+ ",COUNT(*) AS COUNT"
										+ " from AM_ATTRIBUTES"
										+ " where ATTRIBUTEID"
										+ " >= "
										+ startRange
										+ " AND ATTRIBUTEID < " + endRange);
						rs.next();
						value = rs.getString("ATTRIBUTEID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("ATTRIBUTEID");
						tables.add(monitorTO);
					} else if ("DISCOVERYTOCREDENTIALMAPPING"
							.equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool
								.executeQueryStmt("select max(DISCOVERYID) AS ID "
										+ ",COUNT(*) AS COUNT"
										+ " from DISCOVERYTOCREDENTIALMAPPING"
										+ "  where DISCOVERYID >"
										+ startRange
										+ " AND DISCOVERYID < " + endRange);
						rs.next();
						value = rs.getString("ID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("DISCOVERYID");
						tables.add(monitorTO);
					} else if ("DISCOVEREDDEVICESINFO".equalsIgnoreCase(tableName)) {
						// Rows are selected by DISCOVERYID, but the compared value is the latest
						// MODTIME, aliased as ID. The column name recorded is MODTIME and the
						// readable form is a formatted date.
						rs = AMConnectionPool
								.executeQueryStmt("select max(MODTIME) AS ID "
										+ ",COUNT(*) AS COUNT"
										+ " from DISCOVEREDDEVICESINFO"
										+ " where DISCOVERYID >"
										+ startRange
										+ " AND DISCOVERYID < " + endRange);
						rs.next();
						value = rs.getString("ID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
						monitorTO.setColumnName("MODTIME");
						tables.add(monitorTO);
					} else if ("DISCOVEREDSERVICESINFO".equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool
								.executeQueryStmt("select max(SERVICE_RESID) AS ID "
										+ ",COUNT(*) AS COUNT"
										+ " from DISCOVEREDSERVICESINFO"
										+ " where SERVICE_RESID >"
										+ startRange
										+ " AND SERVICE_RESID < " + endRange);
						rs.next();
						value = rs.getString("ID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("SERVICE_RESID");
						tables.add(monitorTO);
					} else if ("DIAGNOSTICSALERT".equalsIgnoreCase(tableName)) {
						// The three DIAGNOSTICS tables are windowed by their own ID and compared
						// by latest TIME. All three appear in tableWithTimeColumn.
						rs = AMConnectionPool
								.executeQueryStmt("select max(TIME) AS TIME "
										+ ",COUNT(*) AS COUNT"
										+ " from DIAGNOSTICSALERT"
										+ "  where ID"
										+ " >= "
										+ startRange
										+ " AND ID < " + endRange);
						rs.next();
						value = rs.getString("TIME");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil
								.formatDT(value));
						monitorTO.setColumnName("TIME");
						tables.add(monitorTO);
					} else if ("DIAGNOSTICSEVENT".equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool
								.executeQueryStmt("select max(TIME) AS TIME "
										+ ",COUNT(*) AS COUNT"
										+ " from DIAGNOSTICSEVENT"
										+ "  where ID"
										+ " >= "
										+ startRange
										+ " AND ID < " + endRange);
						rs.next();
						value = rs.getString("TIME");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil
								.formatDT(value));
						monitorTO.setColumnName("TIME");
						tables.add(monitorTO);
					} else if ("DIAGNOSTICSANNOTATION".equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool
								.executeQueryStmt("select max(TIME) AS TIME "
										+ ",COUNT(*) AS COUNT"
										+ " from DIAGNOSTICSANNOTATION"
										+ "  where ID"
										+ " >= "
										+ startRange
										+ " AND ID < " + endRange);
						rs.next();
						value = rs.getString("TIME");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil
								.formatDT(value));
						monitorTO.setColumnName("TIME");
						tables.add(monitorTO);
					} else if ("AM_MO_DowntimeData"
							.equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool
								.executeQueryStmt("select max(DOWNTIME) AS DOWNTIME "
										+ ",COUNT(*) AS COUNT"
										+ " from AM_MO_DowntimeData"
										+ " where RESID"
										+ " >= "
										+ startRange
										+ " AND RESID < " + endRange);
						rs.next();
						value = rs.getString("DOWNTIME");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil
								.formatDT(value));
						monitorTO.setColumnName("DOWNTIME");
						tables.add(monitorTO);
					} else if ("AM_HEALTH_ALERTDATA"
							.equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool
								.executeQueryStmt("select max(DOWNTIME) AS DOWNTIME "
										+ ",COUNT(*) AS COUNT"
										+ " from AM_HEALTH_ALERTDATA"
										+ "  where RESID"
										+ " >= "
										+ startRange
										+ " AND RESID < " + endRange);
						rs.next();
						value = rs.getString("DOWNTIME");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil
								.formatDT(value));
						monitorTO.setColumnName("DOWNTIME");
						tables.add(monitorTO);
					} else if ("AM_HOSTINFO".equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool
								.executeQueryStmt("select max(RESOURCEID) AS RESOURCEID"
										+ ",COUNT(*) AS COUNT"
										+ " from AM_HOSTINFO"
										+ "  where RESOURCEID"
										+ " >= "
										+ startRange
										+ " and RESOURCEID < " + endRange);
						rs.next();
						value = rs.getString("RESOURCEID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RESOURCEID");
						tables.add(monitorTO);
					} else if ("AM_MinMaxAvgData".equalsIgnoreCase(tableName)) {
						// The history and min/max tables are compared by the latest ARCHIVEDTIME
						// of rows whose RESID is in the window. The difference therefore shows how
						// far the admin's archive lags behind in time.
						rs = AMConnectionPool
								.executeQueryStmt("select MAX(ARCHIVEDTIME) as ARCHIVEDTIME "
										+ ",COUNT(*) AS COUNT"
										+ " from AM_MinMaxAvgData"
										+ "  where RESID"
										+ " >="
										+ startRange
										+ " AND RESID <" + endRange);
						rs.next();
						value = rs.getString("ARCHIVEDTIME");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil
								.formatDT(value));
						monitorTO.setColumnName("ARCHIVEDTIME");
						tables.add(monitorTO);
					} else if ("AM_ManagedObjectHistoryData"
							.equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool
								.executeQueryStmt("select max(ARCHIVEDTIME) AS ARCHIVEDTIME "
										+ ",COUNT(*) AS COUNT"
										+ " from AM_ManagedObjectHistoryData"
										+ "  where RESID"
										+ " >= "
										+ startRange
										+ " AND RESID < " + endRange);
						rs.next();
						value = rs.getString("ARCHIVEDTIME");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil
								.formatDT(value));
						monitorTO.setColumnName("ARCHIVEDTIME");
						tables.add(monitorTO);
					} else if ("AM_EventHistoryData".equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool
								.executeQueryStmt("select max(ARCHIVEDTIME) AS ARCHIVEDTIME "
										+ ",COUNT(*) AS COUNT"
										+ " from AM_EventHistoryData"
										+ " where RESID"
										+ " >= "
										+ startRange
										+ " AND RESID < " + endRange);
						rs.next();
						value = rs.getString("ARCHIVEDTIME");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil
								.formatDT(value));
						monitorTO.setColumnName("ARCHIVEDTIME");
						tables.add(monitorTO);
					} else if ("AM_MONITOR_DEBUG_INFO"
							.equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool
								.executeQueryStmt("select max(COLLECTIONTIME) AS COLLECTIONTIME "
										+ ",COUNT(*) AS COUNT"
										+ " from AM_MONITOR_DEBUG_INFO"
										+ "  where RESOURCEID"
										+ " >= "
										+ startRange
										+ " AND RESOURCEID < " + endRange);
						rs.next();
						value = rs.getString("COLLECTIONTIME");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil
								.formatDT(value));
						monitorTO.setColumnName("COLLECTIONTIME");
						tables.add(monitorTO);
					} else if ("AM_CONFIGURATION_INFO"
							.equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool
								.executeQueryStmt("select max(COLLECTIONTIME) AS COLLECTIONTIME "
										+ ",COUNT(*) AS COUNT"
										+ " from AM_CONFIGURATION_INFO"
										+ "  where RESOURCEID"
										+ " >= "
										+ startRange
										+ " AND RESOURCEID < " + endRange);
						rs.next();
						value = rs.getString("COLLECTIONTIME");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil
								.formatDT(value));
						monitorTO.setColumnName("COLLECTIONTIME");
						tables.add(monitorTO);
					} else if ("AM_MYSQL_CONFIGURATION_INFO"
							.equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool
								.executeQueryStmt("select max(COLLECTIONTIME) AS COLLECTIONTIME "
										+ ",COUNT(*) AS COUNT"
										+ " from AM_MYSQL_CONFIGURATION_INFO"
										+ "  where RESOURCEID"
										+ " >= "
										+ startRange
										+ " AND RESOURCEID < " + endRange);
						rs.next();
						value = rs.getString("COLLECTIONTIME");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil
								.formatDT(value));
						monitorTO.setColumnName("COLLECTIONTIME");
						tables.add(monitorTO);
					} else if ("AM_UnManagedNodes"
							.equalsIgnoreCase(tableName)) {
						// Only a count is taken here, so the table value and the row count are the
						// same number. The difference computed later is thus a difference in row
						// counts.
						rs = AMConnectionPool.executeQueryStmt("select count(*) as COUNT from AM_UnManagedNodes"
								+ " where resid >=" + startRange
								+ " AND resid <" + endRange);
						rs.next();
						value = rs.getString("COUNT");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("Count");
						tables.add(monitorTO);
					} else if ("AM_MONITOR_TYPES".equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool
								.executeQueryStmt("select MAX(TYPEID) as TYPEID "
										+ ",COUNT(*) AS COUNT"
										+ " from AM_MONITOR_TYPES"
										+ " where MASID=" + masId);
						rs.next();
						value = rs.getString("TYPEID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("TYPEID");
						tables.add(monitorTO);
					} else if ("AM_ArchiverConfig".equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool
								.executeQueryStmt("select MAX(ATTRIBUTEID) as ATTRIBUTEID "
										+ ",COUNT(*) AS COUNT"
										+ " from AM_ArchiverConfig"
										+ "  where ATTRIBUTEID"
										+ " >= "
										+ startRange
										+ " AND ATTRIBUTEID < " + endRange);
						rs.next();
						value = rs.getString("ATTRIBUTEID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("ATTRIBUTEID");
						tables.add(monitorTO);
					} else if ("AM_ARCHIVERCONFIG_EXTN".equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool
								.executeQueryStmt("select MAX(RESOURCEID) as RESOURCEID "
										+ ",COUNT(*) AS COUNT"
										+ " from AM_ARCHIVERCONFIG_EXTN"
										+ " where RESOURCEID"
										+ " >= "
										+ startRange
										+ " AND RESOURCEID < " + endRange);
						rs.next();
						value = rs.getString("RESOURCEID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RESOURCEID");
						tables.add(monitorTO);
					} else if ("AM_RBMDATA".equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool.executeQueryStmt("select max(RESOURCEID) AS RESOURCEID "
								+ ",COUNT(*) AS COUNT"
										+ " from AM_RBMDATA"
										+ "  where RESOURCEID"
										+ " >= " + startRange
										+ " and RESOURCEID < " + endRange);
						rs.next();
						value = rs.getString("RESOURCEID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RESOURCEID");
						tables.add(monitorTO);
					} else if ("AM_EUMAGENT_DOWNTIMEDATA".equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool.executeQueryStmt("select max(RELATIONSHIPID) AS RELATIONSHIPID "
								+ ",COUNT(*) AS COUNT"
								+ " from AM_EUMAGENT_DOWNTIMEDATA"
								+ "  where "
								+ "RELATIONSHIPID"
								+ " >= "
								+ minserverid
								+ " and RELATIONSHIPID < "
								+ maxserverid);
						rs.next();
						value = rs.getString("RELATIONSHIPID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RELATIONSHIPID");
						tables.add(monitorTO);
					} else if ("AM_MYFIELDS_LABELDATA".equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool.executeQueryStmt("select max(RELATIONID) AS RELATIONID "
								+ ",COUNT(*) AS COUNT"
								+ " from AM_MYFIELDS_LABELDATA"
								+ " where RELATIONID"
								+ " >= "
								+ startRange
								+ " and RELATIONID < "
								+ endRange);
						rs.next();
						value = rs.getString("RELATIONID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RELATIONID");
						tables.add(monitorTO);
					} else if ("AM_MYFIELDS_LISTDATA".equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool.executeQueryStmt("select max(RELATIONID) AS RELATIONID "
								+ ",COUNT(*) AS COUNT"
								+ " from AM_MYFIELDS_LISTDATA"
								+ " where RELATIONID"
								+ " >= "
								+ startRange
								+ " and RELATIONID < "
								+ endRange);
						rs.next();
						value = rs.getString("RELATIONID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RELATIONID");
						tables.add(monitorTO);
					} else if ("AM_MYFIELDS_TEXTDATA".equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool.executeQueryStmt("select max(RELATIONID) AS RELATIONID "
								+ ",COUNT(*) AS COUNT"
								+ " from AM_MYFIELDS_TEXTDATA"
								+ " where RELATIONID"
								+ " >= "
								+ startRange
								+ " and RELATIONID < "
								+ endRange);
						rs.next();
						value = rs.getString("RELATIONID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RELATIONID");
						tables.add(monitorTO);
					} else if ("AM_MYFIELDS_ENTITYDATA".equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool.executeQueryStmt("select max(RELATIONID) AS RELATIONID "
								+ ",COUNT(*) AS COUNT"
								+ " from AM_MYFIELDS_ENTITYDATA"
								+ " "
								+ " where RELATIONID"
								+ " >= "
								+ startRange
								+ " and RELATIONID < "
								+ endRange
								+ " AND RESOURCEID!='-1'");
						rs.next();
						value = rs.getString("RELATIONID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RELATIONID");
						tables.add(monitorTO);
					}  else if ("AM_VM_GUESTOSMAPPING".equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool.executeQueryStmt("select max(RESID) AS RESOURCEID "
								+ ",COUNT(*) AS COUNT"
								+ " from AM_VM_GUESTOSMAPPING"
								+ "  where RESID"
								+ " >= "
								+ startRange
								+ " AND RESID < "
								+ endRange);
						rs.next();
						value = rs.getString("RESOURCEID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RESID");
						tables.add(monitorTO);
					} else if ("AM_Amazon_EC2InstanceOSMAPPING".equalsIgnoreCase(tableName)) {
						rs = AMConnectionPool.executeQueryStmt("select max(RESOURCEID) AS RESOURCEID "
								+ ",COUNT(*) AS COUNT"
								+ " from AM_Amazon_EC2InstanceOSMAPPING"
								+ " where RESOURCEID"
								+ " >= "
								+ startRange
								+ " AND RESOURCEID < "
								+ endRange);
						rs.next();
						value = rs.getString("RESOURCEID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RESOURCEID");
						tables.add(monitorTO);
					} else if ("AM_HOLISTICAPPLICATION".equalsIgnoreCase(tableName)) {
						// COUNT(HAID) counts only non-null HAID values, whereas most branches use
						// COUNT(*).
						rs = AMConnectionPool
								.executeQueryStmt("select max(HAID) AS HAID "
										+ ",COUNT(HAID) AS COUNT"
										+ " from AM_HOLISTICAPPLICATION"
										+ " where HAID"
										+ " >= "
										+ startRange
										+ " AND HAID < "
										+ endRange);
						rs.next();
						value = rs.getString("HAID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("HAID");
						tables.add(monitorTO);
					} else if ("AM_HOLISTICAPPLICATION_EXT".equalsIgnoreCase(tableName) || "AM_RESOURCEPOOL_ARGS".equalsIgnoreCase(tableName)) {
						// The table name is first passed through
						// AMSecurityUtil.matchTableNamePattern. The returned name is what goes
						// into both the query and the TableTO.
						tableName = AMSecurityUtil.matchTableNamePattern(tableName);
						rs = AMConnectionPool
								.executeQueryStmt("select max(RESOURCEID) AS RESOURCEID "
										+ ",COUNT(RESOURCEID) AS COUNT"
										+ " from "
										+ tableName
										+ " where RESOURCEID"
										+ " >= "
										+ startRange
										+ " AND RESOURCEID < "
										+ endRange);
						rs.next();
						value = rs.getString("RESOURCEID");
						rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RESOURCEID");
						tables.add(monitorTO);
					}
				} catch (Exception e) {
					// The exception is logged and the table is skipped. The outer loop keeps going
					// with the next table.
					e.printStackTrace();
					AMLog.debug("TableDetailUtil.getTableDetails(): Exception while getting max value using method AMConnectionPool.executeQueryStmt() "
							+ e.getMessage() + "  =>" + e.getStackTrace());
				} finally {
					// The result set is closed after every table and rs is reset to null. The next
					// iteration starts clean, and the outer finally does not act on a set that was
					// already closed.
					AMConnectionPool.closeResultSet(rs);
					rs = null;
				}
            }
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("TableDetailUtil.getTableDetails(): Exception "
					+ e.getMessage());
		} finally {
			// Here rs is normally already null. The close is only reached with a live set if the
			// code between the inner finally and the loop end throws.
			AMConnectionPool.closeResultSet(rs);
		}
		return tables;
	}

	/**
	 * This method is to get the ARCHIVEDTIME max value for each report table
	 * within the range.
	 * 
	 * @param serverId
	 * @return
	 */
        
	public static List<TableTO> getReportTableDetails(String serverId) {
		// The same RANGE window as getTableDetails is used. Report tables only need the RESID
		// window, so no serverIdRange bounds are computed.
		long startRange = -1, endRange = -1;
		int masId = -1;
		if (EnterpriseUtil.isAdminServer) {
			masId = Integer.parseInt(serverId);
			startRange = masId * EnterpriseUtil.RANGE;
			endRange = startRange + EnterpriseUtil.RANGE;
		} else {
			masId = EnterpriseUtil.getManagedServerIndex();
			startRange = masId * EnterpriseUtil.RANGE;
			endRange = startRange + EnterpriseUtil.RANGE;
		}
		AMLog.debug("TableDetailUtil.getTableDetails(): masId " + masId
				+ " startRange " + startRange + " endRange " + endRange
				+ " is Admin " + EnterpriseUtil.isAdminServer);
		List<TableTO> reportTables = new ArrayList<TableTO>(1);
		List<String> reportTableList = EnterpriseUtil.getReportTableList();
		TableTO monitorTO = null;
		ResultSet rs = null;

		try {
			for (String tableName : reportTableList) {
				try {
					monitorTO = new TableTO();
					// The table names come straight from EnterpriseUtil.getReportTableList. Every
					// report table is assumed to have ARCHIVEDTIME and RESID columns, and a table
					// lacking either fails and is skipped by the inner catch.
					rs = AMConnectionPool
                            .executeQueryStmt("select MAX(ARCHIVEDTIME) AS ARCHIVEDTIME,COUNT(*) AS COUNT"
								+ " from "
								+ tableName
								+ " where RESID >= "
								+ startRange
								+ " AND RESID < "
								+ endRange);
					// An aggregate query always yields one row. With no matching rows,
					// ARCHIVEDTIME is null and COUNT is "0", and the entry is still added.
					if (rs.next()) {
						String value = rs.getString("ARCHIVEDTIME");
						String rowCount = rs.getString("COUNT");
						monitorTO.setRowCount(rowCount);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setColumnName("ARCHIVEDTIME");
						monitorTO.setTimeStampInReadableFormat(FormatUtil
								.formatDT(value));
						// The "Report" type is what fetchTableMaxValueForMAS uses to tell the
						// report list apart from the common list after both pass through JSON.
						monitorTO.setType("Report");
						reportTables.add(monitorTO);
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.debug("TableDetailUtil.getReportTableDetails(): Exception "
							+ e.getMessage());
				} finally {
					AMConnectionPool.closeResultSet(rs);
					rs = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("TableDetailUtil.getReportTableDetails(): Exception "
					+ e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return reportTables;
	}

	/**
	 * This method is to fetch the table max value from Admin server and
	 * corresponding Managed server and populate to UI
	 * 
	 * @param masInfo
	 * @param request
	 * @throws Exception
	 */
        
	public static void fetchTableMaxValueForMAS(Map masInfo, HttpServletRequest request) throws Exception {
		// These three locals carry the failure details. Only rootCause reaches the page, as the
		// errorMessage attribute set in finally. On success it stays null.
		String errorCode = "1000";
		String reason = null;
		String rootCause = null;
		// Getting the host,serverid,sslport values from the map
		String host = (String) masInfo.get("HOST");
		String sslport = (String) masInfo.get("SSLPORT");
		String apiKey = (String) masInfo.get("APIKEY");
		String serverId = (String)masInfo.get("SERVERID");
		Properties reqProps = new Properties();
		reqProps.setProperty("probeID", serverId);
		// The request goes over HTTPS to the managed server's JSON admin service. Its handler is
		// expected to return the output of getTableMaxValuesFromMAS.
		String url = "https://" + host + ":" + sslport + "/AppManager/json/ApmAdminServices/getTableMaxValueFromMAS";
		HTTPResponse responseFromMas = null;
		try {
			AMLog.debug("TableDetailUtil: fetchTableMaxValueForMAS(): url "+url);
			// The probe id is sent as a request property, so the managed side knows which server
			// is being asked.
			responseFromMas = EnterpriseUtil.sendAsynchRequestToProbe(url, "Post", reqProps, new Properties(), 0);
			Gson gson = new Gson();
			
			// The reply has the form JSON#dbType#Yes-or-No, as built by getTableMaxValuesFromMAS.
			// A reply with fewer than three parts throws ArrayIndexOutOfBoundsException, which is
			// handled by the generic catch as error 1005. One example is the empty string returned
			// when JSON building fails on the managed side.
			String[] response = responseFromMas.getText().trim().split("#");
			String result = response[0].trim();
			String dbType = response[1];
			String isDirectSync = response[2];
			AMLog.debug("TableDetailUtil: fetchTableMaxValueForMAS(): result "+result);
			// Gson rebuilds the list of two TableTO lists. The anonymous TypeToken subclass keeps
			// the generic element type, so the elements come back as TableTO rather than maps.
			List<List<TableTO>> monitorTOListFromMas = gson.fromJson(result,new TypeToken<List<List<TableTO>>>(){}.getType());
			List<TableTO> commonTableListFromMas = new ArrayList<TableTO>();
			List<TableTO> reportTableListFromMas = new ArrayList<TableTO>();
			List<TableTO> commonTableListFromAdmin = new ArrayList<TableTO>();
			List<TableTO> reportTableListFromAdmin = new ArrayList<TableTO>();
			
			// The admin's own figures are computed for the same serverId, so they cover the same
			// windows as the managed reply.
			commonTableListFromAdmin = getTableDetails(serverId);
			reportTableListFromAdmin = getReportTableDetails(serverId);
			
			// Filtering report and common tables
			for (List<TableTO> obj : monitorTOListFromMas) {
				// A list whose first entry has type Report becomes the managed report list. Any
				// other list, including an empty one, becomes the common list.
				if(obj.size()>0 && obj.get(0).getType().equalsIgnoreCase("Report")) {
					reportTableListFromMas = obj;
				}
				else {
					commonTableListFromMas = obj;
				}
			}
			// Populating common tables
			for (TableTO adminObj : commonTableListFromAdmin) { 
				// Matching is by case-insensitive table name, and only the first match is used. An
				// admin table with no managed counterpart keeps null managed fields and no
				// difference.
				for (TableTO probObj : commonTableListFromMas) { 
					if(adminObj.getTableName().equalsIgnoreCase(probObj.getTableName())) {
						adminObj.setProbValue(probObj.getTableValue());
						adminObj.setProbValueInReadableFormat(probObj.getTimeStampInReadableFormat());
						adminObj.setResourceIdWithInRange(probObj.getResourceIdWithInRange());
						adminObj.setRowCountManaged(probObj.getRowCount());
						try {
							// Calculating the difference between admin and probe and setting the value in difference column 
							if (adminObj.getTableValue()!=null && adminObj.getProbValue()!=null && 
							        !adminObj.getTableValue().isEmpty() && !adminObj.getProbValue().isEmpty() ) 
							{
								// Both values must parse as longs. A non-numeric value throws
								// NumberFormatException, which is logged by the catch below and
								// leaves the difference unset for that table.
								long adminValue = Long.parseLong(adminObj.getTableValue());
								long probeValue = Long.parseLong(adminObj.getProbValue());
								long diff = 0;

								// The difference is the managed value minus the admin value, so a
								// positive number means the managed server is ahead. Example:
								// admin max RESOURCEID 30,000,500 and managed 30,000,520 give
								// "20".
								diff = probeValue - adminValue;

								// For time columns the millisecond gap is shown as days, hours and
								// minutes. For example, 90,061,000 ms becomes "1 days, 1 hours, 1
								// minutes".
								if (tableWithTimeColumn.contains(adminObj.getTableName()))
								{       
									adminObj.setDifferenceCount(getDaysFromMillis(diff));
								} else {
									adminObj.setDifferenceCount(String.valueOf(diff));
								}
								// This break leaves the inner loop as soon as the difference is
								// set. The break after the try covers the other paths.
								break;
							} else if ((adminObj!=null && adminObj.getTableValue()==null && adminObj.getTableValue() != null ) || (adminObj!=null && adminObj.getTableValue()==null && adminObj.getTableValue() == null )) {
                                adminObj.setDifferenceCount("-1");
                            }
						} catch (Exception e) {
                            AMLog.debug("TableDetailUtil || fetchTableMaxValueForMAS || common table || Error while finding the difference between admin and prob value || Error : " + e.getMessage());
						}
						// Reached when the difference path did not break, namely for a -1 or null
						// value or after an exception. It stops the search at the first name
						// match.
						break;
					}
				}
			}
			// Populating report tables
			for (TableTO adminObj : reportTableListFromAdmin) { 
				// Report tables are matched the same way as the common ones. No range marker is
				// copied because getReportTableDetails never sets one.
				for (TableTO probObj : reportTableListFromMas) { 
					if(adminObj.getTableName().equalsIgnoreCase(probObj.getTableName())) {
						adminObj.setProbValue(probObj.getTableValue());
						adminObj.setProbValueInReadableFormat(probObj.getTimeStampInReadableFormat());
						adminObj.setRowCountManaged(probObj.getRowCount());
						try {
							// Calculating the difference between admin and probe and setting the value in difference column 
							if (adminObj.getTableValue()!=null && adminObj.getProbValue()!=null &&
							        !adminObj.getTableValue().isEmpty() && !adminObj.getProbValue().isEmpty()) 
							{
								long adminValue = Long.parseLong(adminObj.getTableValue());
								long probeValue = Long.parseLong(adminObj.getProbValue());
								long diff = 0;
								
								diff = probeValue - adminValue;
								// Report values are always ARCHIVEDTIME, so the gap is always
								// formatted as time. tableWithTimeColumn is not consulted here.
								adminObj.setDifferenceCount(getDaysFromMillis(diff));
								break;
							} else if ((adminObj!=null && adminObj.getTableValue()==null && adminObj.getTableValue() != null ) || (adminObj!=null && adminObj.getTableValue()==null && adminObj.getTableValue() == null )) {
                                adminObj.setDifferenceCount("-1");
                            }
						} catch (Exception e) {
                            AMLog.debug("TableDetailUtil || fetchTableMaxValueForMAS || report table || Error while finding the difference between admin and prob value || Error : " + e.getMessage());
                        }
						break;
					}
				}  
			}
		
			
			// Moving EventHistory and ManagedObjectHistory from common table to report table
			for (int i = 0; i < commonTableListFromAdmin.size(); i++) {
				// After the merge, the two history tables are moved from the common list to the
				// end of the report list, so the page shows them with the report tables.
				// Decrementing i after remove keeps the element that slides into the removed slot
				// from being skipped.
				TableTO obj = commonTableListFromAdmin.get(i);
				if("AM_EventHistoryData".equalsIgnoreCase(obj.getTableName()) || "AM_ManagedObjectHistoryData".equalsIgnoreCase(obj.getTableName())) {
					reportTableListFromAdmin.add(obj);
					commonTableListFromAdmin.remove(i--);
				}
			}
			// The database type and direct-sync flag come straight from the managed reply. The
			// lists are the admin-side TableTO objects, now carrying the managed values.
			request.setAttribute("masdbtype", dbType);
			request.setAttribute("tables", commonTableListFromAdmin);
			request.setAttribute("reportTable", reportTableListFromAdmin);
			request.setAttribute("isDirectSync",isDirectSync);
		} catch (ConnectException ce) {
			// Each network failure maps to its own error code and a message naming host and port.
			// Returning early leaves the table attributes unset, while the finally block still
			// sets the server and timing attributes.
			AMLog.logSyncErr("Enterprise : Could not connect to Host " + host
					+ " Port " + sslport, ce);
			errorCode = "1002";
			reason = "Connection refused";
			rootCause = FormatUtil.getString(errorCode,
					new String[] { host }) + " (Please check whether server "
					+ host + ":" + sslport + " is running or not.)";
			AMLog.logSyncDebug("CommDBUtil.fetchMonitorDetailsFromMas(): ENTERPRISE : Connection refused as Server is Not Running");
			return;
		} catch (NoRouteToHostException ne) {
			errorCode = "1003";
			reason = "No Route to host";
			rootCause = FormatUtil.getString(errorCode,
					new String[] { host }) + " (Please check whether server "
					+ host + ":" + sslport + " is Reachable.)";
			AMLog.logSyncErr(
					"ENTERPRISE : Host can not be Reached because of an intervening firewall, or if an intermediate router is down.",
					ne);
			return;
		} catch (UnknownHostException ue) {
			errorCode = "1004";
			reason = "Unknown Host";
			rootCause = FormatUtil.getString(errorCode,
					new String[] { host })
					+ " (Please check whether Host Name " + host
					+ " is correct or not.)";
			AMLog.logSyncErr("ENTERPRISE : Invalid Host Name.", ue);
			return;
		} catch (Exception e) {
			// A broken pipe is logged and returns without setting rootCause, so the page shows no
			// error message for it.
			if ("Broken pipe".equals(e.getMessage())) {
				AMLog.logSyncErr(
						"ENTERPRISE : Broken Pipe . Exception thrown while closing the output stream in AbstractRequestprocessor.handlerequest.",
						e);
				return;
			}
			errorCode = "1005";
			reason = "Connection refused";
			rootCause = FormatUtil.getString(errorCode, new String[] { host });
			AMLog.logSyncErr("ENTERPRISE : Connection refused. Server may be Down", e);
			return;

		} finally {
			// This block runs on success and on every early return. The page always gets the
			// selected server, its formatted last poll time, the error message (null on success)
			// and the last quick and normal sync times held in CommDBUtil's maps under the
			// server's ID.
			request.setAttribute("selectManagedServer", masInfo.get("ID"));
			request.setAttribute("LastPolledTime", FormatUtil.formatDT((String) masInfo.get("LASTDC")));
			request.setAttribute("errorMessage", rootCause);
			request.setAttribute("lastQuickTime", CommDBUtil.quickSynchTimeDetailMap.get(masInfo.get("ID")));
			request.setAttribute("lastNormalTIme", CommDBUtil.normalSynchTimeDetailMap.get(masInfo.get("ID")));
		}
	}

	/**
	 * This method is used to populate the servers list with up status
	 * 
	 * @param request
	 */
        
	public static void populateManagedServerList(HttpServletRequest request) {
		List listOfMASServer = null;
		Map<String, String> managedServers = new TreeMap<String, String>();
		Map<String, String> masInfo = new TreeMap<String, String>();
		try {
			// Only servers whose SERVERSTATUS is the string "1" are listed. Both maps are TreeMaps
			// keyed by the ID string, so entries sort as text and "10" comes before "2".
			listOfMASServer = CommDBUtil.getDistributedServers();
			for (int j = 0; j < listOfMASServer.size(); j++) {

				Map masInfos = (Map) listOfMASServer.get(j);
				if ("1".equals(masInfos.get("SERVERSTATUS"))) {
					String displayName = (String) masInfos.get("DISPLAYNAME");
					String hostname = (String) masInfos.get("HOST");
					String sslPort = (String) masInfos.get("SSLPORT");
					String serverId = (String) masInfos.get("SERVERID");
					// The display name has its whitespace runs collapsed to one space. Backslashes
					// and double quotes are then escaped, backslashes first so the escapes added
					// for quotes are not doubled, which lets the name sit inside a double-quoted
					// string. A null display name throws here and is handled by the catch.
					displayName = displayName.trim().replaceAll("\\s+", " ").replace("\\","\\\\").replace("\"", "\\\"");
					// The label combines display name, host, SSL port and the localized server-id
					// caption.
					managedServers.put((String) masInfos.get("ID"), displayName + " (" + hostname + "_"
									+ sslPort + ") | "
									+ FormatUtil.getString("am.webclient.managedserver.serverid")
									+ ": "
									+ serverId);
					// The value is "serverId,sslPort,hostname" in that order, so any reader must
					// split on commas in that order.
					masInfo.put((String) masInfos.get("ID"), serverId + ","
							+ sslPort + "," + hostname);
				}

			}
			// If any entry throws, neither attribute is set, because both are only stored after
			// the whole loop succeeds.
			request.setAttribute("ServerID", masInfo);
			request.setAttribute("managedServerMap", managedServers);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("TableDetailUtil: populateManagedServerList(): Exception "
							+ e.getMessage());
		}
	}

	/**
	 * This method converts the List of all tables details into a Json string
	 * 
	 * @return
	 */
        public static String getTableMaxValuesFromMAS(){
		// On any failure the empty string, or a partly built string, is returned. The admin side
		// then fails to split it into three parts.
		String output = "";
		try {
			Gson gson = new Gson();
			List<List<TableTO>> finalList = new ArrayList<List<TableTO>>();
			// The common list comes first and the report list second. The admin tells them apart
			// by the Report type of the first element, not by position.
			finalList.add(getTableDetails());
			finalList.add(getReportTableDetails());
			output = gson.toJson(finalList,new TypeToken<List<List<TableTO>>>() {}.getType());
			// The system property and the direct-sync flag are appended after '#' separators.
			// fetchTableMaxValueForMAS splits the reply on '#' and reads them back in this order.
			output = output+"#"+System.getProperty("am.dbserver.type");
			output = output+"#"+(CommDBUtil.isDirectMssqlSyncEnabled?"Yes":"No");
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("TableDetailUtil: getTableMaxValuesFromMAS(): problem in converting list to Json:  Exception "+ e.getMessage());
		}
		return output;
	}

	/**
	 * This method is used to check whether the incoming value lies outside
	 * the range derived from the MAX(RESOURCEID) in the managedobject table
	 * 
	 * @param value
	 * @return
	 */
        public static String checkValueOutOfRange (String value , String parentChildMapper){
            // The method starts from the localized "Yes", meaning out of range, and switches to
            // "No" only when the value lies inside the window derived from the local maximum
            // RESOURCEID.
            String ret = FormatUtil.getString("Yes");
            // When AM_ManagedObject is empty, or the value is not numeric, parseLong throws. The
            // exception propagates to getTableDetails' inner catch, so that table's entry is
            // dropped.
            String valueFromManagedObject = DBUtil.getSingleDataFromDB("select max(RESOURCEID) AS RESOURCEID from AM_ManagedObject");
            long maxValue = Long.parseLong(valueFromManagedObject);
            long range =0,startIndex=0,endIndex=0,val=0;
            if(parentChildMapper!=null){
                // The block index is the highest RESOURCEID divided by RANGE, the same index that
                // getTableDetails multiplies by serverIdRange. For illustration, with RANGE
                // 10,000,000 and serverIdRange 1,000,000, a max RESOURCEID of 30,000,450 gives
                // index 3 and the window [3,000,000, 4,000,000).
                range = maxValue/EnterpriseUtil.RANGE;
                startIndex = range*EnterpriseUtil.serverIdRange;
                endIndex = range*EnterpriseUtil.serverIdRange + EnterpriseUtil.serverIdRange;
                val = Long.parseLong(value);
            }else{
                // For plain ids the window starts at the RANGE block of the highest RESOURCEID.
                // With an illustrative RANGE of 10,000,000, a max of 30,000,450 gives start
                // 30,000,000 and end 39,999,999. An id of 30,000,520 then yields "No", and
                // 40,000,001 yields "Yes".
                range = maxValue/EnterpriseUtil.RANGE;
                startIndex = range*EnterpriseUtil.RANGE;
                endIndex = range*EnterpriseUtil.RANGE + 9999999;// The RESOURCEID is set to value 7 digits range
                val = Long.parseLong(value);
            }
            // The lower bound is inclusive and the upper bound exclusive. In the non-mapper case
            // the end is start plus 9,999,999, so the value exactly at start plus 9,999,999 counts
            // as out of range.
            if(val >= startIndex && val < endIndex){
                ret = FormatUtil.getString("No");
            }
            return ret;
        }
        
		public static void resynTable(List<String> tableNames, String serverId) {
			// This method deletes the admin's copy of each named table within the same windows
			// that getTableDetails measures for that server. Names with no branch are ignored.
			// Each delete runs in its own try, so one failure does not stop the others.
			long minserverid = -1, maxserverid = -1;
            long startRange = -1, endRange = -1;
            int masId = -1;
            // serverId is parsed before the try, so a non-numeric id throws to the caller and no
            // rows are deleted.
            masId = Integer.parseInt(serverId);
            startRange = masId * EnterpriseUtil.RANGE;
            endRange = startRange + EnterpriseUtil.RANGE;
            minserverid = masId * EnterpriseUtil.serverIdRange;
            maxserverid = (minserverid + EnterpriseUtil.serverIdRange);
            try {
                for (String tableName : tableNames) {
                    try {
                        // A resync of AM_ManagedObject also clears the holistic application rows
                        // in the same RANGE window, HAID for the main table and RESOURCEID for the
                        // extension.
                        if ("AM_ManagedObject".equalsIgnoreCase(tableName)) {
                            AMConnectionPool.executeUpdateStmt("Delete from AM_ManagedObject where RESOURCEID >= " + startRange + " AND RESOURCEID < " + endRange);
                            AMConnectionPool.executeUpdateStmt("Delete from AM_HOLISTICAPPLICATION where HAID >= " + startRange + " AND HAID < " + endRange);
                            AMConnectionPool.executeUpdateStmt("Delete from AM_HOLISTICAPPLICATION_EXT where RESOURCEID >= " + startRange + " AND RESOURCEID < " + endRange);
                        } else if ("ExternalDeviceInterfaceDetails".equalsIgnoreCase(tableName)) {
                            AMConnectionPool.executeUpdateStmt("Delete from ExternalDeviceInterfaceDetails where RID >= " + startRange + " AND RID < " + endRange);

                        } else if ("ExternalDeviceDetails".equalsIgnoreCase(tableName)) {
                            AMConnectionPool.executeUpdateStmt("Delete from ExternalDeviceDetails where RID >= " + startRange + " AND RID < " + endRange);
                            
                        } else if ("AM_AssociatedExtDevices".equalsIgnoreCase(tableName)) {
                            AMConnectionPool.executeUpdateStmt("Delete from AM_AssociatedExtDevices where RESID >= " + startRange + " AND RESID < " + endRange);
                            
                        } else if ("AM_ManagedResourceType".equalsIgnoreCase(tableName)) {
                        	 AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                 "AM_ManagedResourceType  where RESOURCETYPEID >= " + startRange + " AND RESOURCETYPEID" + " < " + endRange);
                        } else if ("AM_GMapCountryCoord".equalsIgnoreCase(tableName)){
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                 "AM_GMapCountryCoord where ID >= " + startRange + " AND ID" + " < " + endRange+" AND NAME!='DUMMY'");                             
                        } else if ("AM_GMapCountryResourceRel".equalsIgnoreCase(tableName)){
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                 "AM_GMapCountryResourceRel where ID >= " + startRange + " AND ID" + " < " + endRange);
                        } else if ("AM_PARENTCHILDMAPPER".equalsIgnoreCase(tableName)){
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                 "AM_PARENTCHILDMAPPER where RELATIONSHIPID >=" + minserverid + " AND RELATIONSHIPID" + " < " + maxserverid);                            
                        } else if ("AM_RBMAGENTDATA".equalsIgnoreCase(tableName)){
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                 "AM_RBMAGENTDATA where AGENTID >= " + startRange + " and AGENTID" + " < " + endRange);
                        } else if ("AM_RESOURCE_AGENT_MAPPING".equalsIgnoreCase(tableName)){
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                 "AM_RESOURCE_AGENT_MAPPING where RELATIONSHIPID >=" + minserverid + " AND RELATIONSHIPID" + " < " + maxserverid);
                        } else if ("AM_EUM_PARENTCHILD_MAPPING".equalsIgnoreCase(tableName)){
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                 "AM_EUM_PARENTCHILD_MAPPING where RELATIONSHIPID >=" + minserverid + " AND RELATIONSHIPID" + " < " + maxserverid);
                        } else if ("AM_CAM_DC_ATTRIBUTES".equalsIgnoreCase(tableName)){
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                 "AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID >= " + startRange + " AND ATTRIBUTEID" + " < " + endRange);
                        } else if ("AM_CAM_DC_GROUPS".equalsIgnoreCase(tableName)){
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                 "AM_CAM_DC_GROUPS where GROUPID >= " + startRange + " AND GROUPID" + " < " + endRange+" AND RESOURCEID !='-1'");
                        } else if ("AM_CAM_SCREEN".equalsIgnoreCase(tableName)){
							AMConnectionPool.executeUpdateStmt("Delete  from " + 
                        	                 "AM_CAM_SCREEN where SCREENID >= " + startRange + " AND SCREENID" + " < " + endRange);
                        } else if ("AM_ArchiverCAMConfig".equalsIgnoreCase(tableName)){
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                 "AM_ArchiverCAMConfig where ATTRIBUTEID >= " + startRange + " AND ATTRIBUTEID" + " < " + endRange);
                        } else if ("ANNOTATION".equalsIgnoreCase(tableName)){
							// Annotations carry no id in the window. They are chosen through
							// Alert.SOURCE, the same link that getTableDetails joins on. If Alert
							// is resynced in the same call and comes first in the list, this
							// subquery finds no alerts left and deletes no annotations.
							AMConnectionPool.executeUpdateStmt("Delete from " +
                                                "ANNOTATION where ENTITY in (select ENTITY from Alert where SOURCE>="+startRange+" and SOURCE< "+endRange+")");
                        } else if ("Alert".equalsIgnoreCase(tableName) ){
							AMConnectionPool.executeUpdateStmt("Delete from " +
                                                "Alert where SOURCE >= " + startRange + " AND SOURCE" + " < " + endRange);
                        }else if ("Event".equalsIgnoreCase(tableName) ){
							AMConnectionPool.executeUpdateStmt("Delete from " +
                                                "Event where ID >= " + startRange + " AND ID" + " < " + endRange);
                        } else if ("DISCOVERYINFO".equalsIgnoreCase(tableName)){
							// The strict lower bound matches the count in getTableDetails for the
							// discovery tables.
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                 "DISCOVERYINFO where DISCOVERYID >" + startRange + " AND DISCOVERYID" + " < " + endRange);
                        } else if ("DISCOVERYSCANDETAILS".equalsIgnoreCase(tableName)){
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                 "DISCOVERYSCANDETAILS where DISCOVERYID >" + startRange + " AND DISCOVERYID" + " < " + endRange);
                        } else if ("ADMDISCOVERYINFO".equalsIgnoreCase(tableName)){
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                 "ADMDISCOVERYINFO  where INFOID >" + minserverid + " AND INFOID" + " < " + maxserverid);
                        }else if ("AM_ATTRIBUTES".equalsIgnoreCase(tableName) ){
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                "AM_ATTRIBUTES where ATTRIBUTEID >= " + startRange + " AND ATTRIBUTEID" + " < " + endRange);
                        } else if ("DISCOVERYTOCREDENTIALMAPPING".equalsIgnoreCase(tableName)){
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                 "DISCOVERYTOCREDENTIALMAPPING  where DISCOVERYID >" + startRange + " AND DISCOVERYID" + " < " + endRange);
                        }else if ("DISCOVEREDDEVICESINFO".equalsIgnoreCase(tableName)){
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                 "DISCOVEREDDEVICESINFO where DISCOVERYID >" + startRange + " AND DISCOVERYID" + " < " + endRange);
                        }else if ("DISCOVEREDSERVICESINFO".equalsIgnoreCase(tableName)){
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                 "DISCOVEREDSERVICESINFO where SERVICE_RESID >" + startRange + " AND SERVICE_RESID" + " < " + endRange);
                        }else if ("DIAGNOSTICSALERT".equalsIgnoreCase(tableName) ){
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                "DIAGNOSTICSALERT  where ID >= " + startRange + " AND ID" + " < " + endRange);
                        }else if ("DIAGNOSTICSEVENT".equalsIgnoreCase(tableName) ){
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                "DIAGNOSTICSEVENT  where ID >= " + startRange + " AND ID" + " < " + endRange);
                        }else if ("DIAGNOSTICSANNOTATION".equalsIgnoreCase(tableName) ){
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                "DIAGNOSTICSANNOTATION  where ID >= " + startRange + " AND ID" + " < " + endRange);
                        }else if ("AM_MO_DowntimeData".equalsIgnoreCase(tableName) ){
							AMConnectionPool.executeUpdateStmt("Delete from " +
                                                "AM_MO_DowntimeData where RESID >= " + startRange + " AND RESID" + " < " + endRange);
                        }else if ("AM_HEALTH_ALERTDATA".equalsIgnoreCase(tableName) ){
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                "AM_HEALTH_ALERTDATA  where RESID >= " + startRange + " AND RESID" + " < " + endRange);
                        }else if ("AM_HOSTINFO".equalsIgnoreCase(tableName) ){
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                "AM_HOSTINFO  where RESOURCEID >= " + startRange + " and RESOURCEID" + " < " + endRange);
                        }else if ("AM_MinMaxAvgData".equalsIgnoreCase(tableName) ){
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                "AM_MinMaxAvgData  where RESID >=" + startRange + " AND RESID" + " <" + endRange);
                        }else if ("AM_ManagedObjectHistoryData".equalsIgnoreCase(tableName) ){
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                "AM_ManagedObjectHistoryData  where RESID >= " + startRange + " AND RESID" + " < " + endRange);
                        }else if ("AM_EventHistoryData".equalsIgnoreCase(tableName) ){
							AMConnectionPool.executeUpdateStmt("Delete from " +
                                                "AM_EventHistoryData where RESID >= " + startRange + " AND RESID" + " < " + endRange);
                        }else if ("AM_MONITOR_DEBUG_INFO".equalsIgnoreCase(tableName) ){
							AMConnectionPool.executeUpdateStmt("Delete from " +
                                                "AM_MONITOR_DEBUG_INFO  where RESOURCEID >= " + startRange + " AND RESOURCEID" + " < " + endRange);
                        }else if ("AM_CONFIGURATION_INFO".equalsIgnoreCase(tableName) ){
							AMConnectionPool.executeUpdateStmt("Delete from " +
                                                "AM_CONFIGURATION_INFO  where RESOURCEID >= " + startRange + " AND RESOURCEID" + " < " + endRange);
                        }else if ("AM_MYSQL_CONFIGURATION_INFO".equalsIgnoreCase(tableName) ){
							AMConnectionPool.executeUpdateStmt("Delete from " +
                                                "AM_MYSQL_CONFIGURATION_INFO  where RESOURCEID >= " + startRange + " AND RESOURCEID" + " < " + endRange);
                        }else if ("AM_UnManagedNodes".equalsIgnoreCase(tableName) ){
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                "AM_UnManagedNodes where resid >=" + startRange + " AND resid" + " <" + endRange);
                        } else if ("AM_MONITOR_TYPES".equalsIgnoreCase(tableName) ){
							// Monitor types are owned by MASID rather than by an id range, so the
							// whole set for this index is removed.
							AMConnectionPool.executeUpdateStmt("Delete from " +
                                                "AM_MONITOR_TYPES where MASID=" + masId);
                        } else if ("AM_ArchiverConfig".equalsIgnoreCase(tableName)){
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                "AM_ArchiverConfig  where ATTRIBUTEID >= " + startRange + " AND ATTRIBUTEID" + " < " + endRange);
                        }else if ("AM_ARCHIVERCONFIG_EXTN".equalsIgnoreCase(tableName) ){
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                "AM_ARCHIVERCONFIG_EXTN where RESOURCEID >= " + startRange + " AND RESOURCEID" + " < " + endRange);
                        } else if ("AM_RBMDATA".equalsIgnoreCase(tableName)){
							AMConnectionPool.executeUpdateStmt("Delete from " + 
                        	                 "AM_RBMDATA where RESOURCEID >= " + startRange + " and RESOURCEID" + " < " + endRange);
                        }else if ( "AM_EUMAGENT_DOWNTIMEDATA".equalsIgnoreCase(tableName)){
                        	AMConnectionPool.executeUpdateStmt("Delete from " + 
                       	                "AM_EUMAGENT_DOWNTIMEDATA  where RELATIONSHIPID >= " + minserverid+" and RELATIONSHIPID" + " < " + maxserverid);
                        } else if ( "AM_MYFIELDS_LABELDATA".equalsIgnoreCase(tableName)){
                        	AMConnectionPool.executeUpdateStmt("Delete from " +
                       	                "AM_MYFIELDS_LABELDATA where RELATIONID >= " + startRange+" and RELATIONID" + " < " + endRange);
                        } else if ( "AM_MYFIELDS_LISTDATA".equalsIgnoreCase(tableName)){
                        	AMConnectionPool.executeUpdateStmt("Delete from " +
                       	                "AM_MYFIELDS_LISTDATA where RELATIONID >= " + startRange+" and RELATIONID" + " < " + endRange);
                        } else if ( "AM_MYFIELDS_TEXTDATA".equalsIgnoreCase(tableName)){
                        	AMConnectionPool.executeUpdateStmt("Delete from " +
                       	                "AM_MYFIELDS_TEXTDATA where RELATIONID >= " + startRange+" and RELATIONID" + " < " + endRange);
                        } else if ( "AM_MYFIELDS_ENTITYDATA".equalsIgnoreCase(tableName)){
                        	AMConnectionPool.executeUpdateStmt("Delete from " +
                       	                "AM_MYFIELDS_ENTITYDATA  where RELATIONID >= " + startRange+" and RELATIONID" + " < " + endRange+" AND RESOURCEID!='-1'");
                        }else if ("AM_VM_GUESTOSMAPPING".equalsIgnoreCase(tableName) ){
	                        AMConnectionPool.executeUpdateStmt("Delete from " +
	                                           "AM_VM_GUESTOSMAPPING  where RESID >= " + startRange + " AND RESID" + " < " + endRange);
                        } else if  ("AM_Amazon_EC2InstanceOSMAPPING".equalsIgnoreCase(tableName) ) {
	                        AMConnectionPool.executeUpdateStmt("Delete from " +
	                                                "AM_Amazon_EC2InstanceOSMAPPING where RESOURCEID >= " + startRange + " AND RESOURCEID" + " < " + endRange);
	                    }  else if (("AM_RESOURCEPOOL_ARGS").equalsIgnoreCase(tableName)) {
	                        AMConnectionPool.executeUpdateStmt("Delete from " + 
	                                "AM_RESOURCEPOOL_ARGS where RESOURCEID >= " + startRange + " AND RESOURCEID" + " < " + endRange);
	                    }
                    } catch (Exception e) {
                        // The failure is logged and the next table is processed.
                        e.printStackTrace();
                        AMLog.debug("TableDetailUtil.resynTable(): Exception while deleting the data for resync " + e.getMessage());
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                AMLog.debug("TableDetailUtil.resynTable(): Exception " + e1.getMessage());
            }
		}

		public static void initiateReportResyncFromAAM(List<String> reportTableNames , String serverId) {
					// The fetch size comes from global configuration. An empty value is treated as
					// 0.
					String limit = DBUtil.getGlobalConfigValue("am.reporttable.resync.querylimit");
					int masId = Integer.parseInt(serverId);
					int queryLimit = Integer.parseInt(limit.equals("") ? "0" : limit);
					// A limit of zero or below falls back to 20000 rows per request.
					queryLimit = (queryLimit <= 0) ? 20000 : queryLimit; // by default 20000 fetches
					long startRange = masId * EnterpriseUtil.RANGE;
					long endRange = startRange + EnterpriseUtil.RANGE;
					long startTime = System.currentTimeMillis();
					long totalQueryCount = 0;
					// Each report table is reloaded from the managed server in pages. The first
					// page asks for everything after time 0. Each later page asks for rows after
					// the newest ARCHIVEDTIME already stored locally in the window. The loop stops
					// once a page returns fewer statements than the limit.
					if(reportTableNames.size() > 0 ){
						for(String tableName : reportTableNames){
							// Names rejected by AMSecurityUtil.matchTableNamePattern come back
							// null and are skipped.
							tableName = AMSecurityUtil.matchTableNamePattern(tableName);
							if(tableName == null){
								continue;
							}
							int queryCount = 0;
							try {
								boolean isFirstRequest = true;
									do{
										// On the first request no local lookup is made, because
										// the local rows are about to be deleted. The maximum sent
										// is therefore 0. Later requests use the local
										// MAX(ARCHIVEDTIME), which grows as pages are applied.
										String value = isFirstRequest ? null : DBUtil
                                                .getSingleDataFromDB("select MAX(ARCHIVEDTIME) MAXARCHIVEDTIME from "
										+ tableName + " where RESID >= " + startRange + " AND RESID < " + endRange);
										long maxTime = (value != null) ? Long.parseLong(value) : 0l;
										
										HashMap<String, String> URLProps = new HashMap<String, String>();
										URLProps.put("reporttable", tableName);
										URLProps.put("maxarchivedtime", ""+maxTime);
										URLProps.put("querylimit", ""+queryLimit);
										URLProps.put("command", "resyncReportTable");
										URLProps.put("bn", "0");
										// The managed server is addressed by startRange and sent
										// the "resyncReportTable" command. Its reply is served by
										// reportTableResyncToAdminServer, and it has 60 seconds to
										// answer.
										HashMap<String , Object> result = EnterpriseUtil.getManagedServerResponseUsingSyncKey(Long.valueOf(startRange),"/servlet/mas_servercmd", URLProps, 60000);
										int respCode = Integer.parseInt((String)result.get("responsecode"));
										if (respCode != 200) {
											AMLog.logSyncDebug("TableDetailUtil : initiateReportResyncFromAAM() : FAILED : TABLE :" + tableName + " ERRORCODE :: " + respCode);
											// Any non-200 reply ends the whole method. The
											// remaining tables are not processed and the final
											// timing log is not written.
											return;
										}
										if (isFirstRequest) {
											// The local window is deleted only after the first
											// successful reply, so a failed first request leaves
											// the existing rows intact.
											AMConnectionPool.executeUpdateStmt("Delete from " + tableName + " where RESID >= " + startRange
                                        + " AND RESID < " + endRange);
											isFirstRequest = false;
										}
										String response = (String) result.get("htmlresponse");
										 queryCount = 0;
										 // Each line of the reply is one SQL statement to run on
										 // the admin database.
										 String[] queries = response.split("\n");
										 ArrayList<String> queryList = new ArrayList<String>();
										 for(int i=0; i < queries.length; i++){
											 queryList.add(queries[i]); queryCount++;
											 // Statements are flushed every 5000 lines and the
											 // remainder at the end. For example, 12,000 lines run
											 // as batches of 5000, 5000 and 2000.
											 if(queryCount%5000 == 0){
												 EnterpriseUtil.batchExecuteWithAutocommitFalse(queryList);
												 queryList = new ArrayList<String>();
											 }
										 }
										 if(queryList.size() > 0){
											 EnterpriseUtil.batchExecuteWithAutocommitFalse(queryList);
										 }
										 // The loop repeats while a page was at least queryLimit
										 // lines long. A page can exceed the limit, because the
										 // managed side includes every row sharing the last
										 // timestamp.
										 totalQueryCount = totalQueryCount + queryCount;
									}while(queryCount >= queryLimit);
							} catch (Exception e) {
								e.printStackTrace();
								AMLog.debug("TableDetailUtil : initiateReportResyncFromAAM(): Exception while get the report table :" + tableName+ " ERROR :: " + e.getMessage());
							}
						}
					}
					AMLog.logSyncDebug("TableDetailUtil : resynReportTable() : Total querys : " + totalQueryCount + " processing time  : "
							+ (System.currentTimeMillis() - startTime) + "ms");
		}

        public static void initiateResyncTableFromAAM(JsonArray resyncTableDetails, int serverId) {
            // Only the admin server pulls. On any other server the call returns without doing
            // anything.
            if (!EnterpriseUtil.isAdminServer()) {
                return;
            }
            String limit = DBUtil.getGlobalConfigValue("am.table.alert.event.pcm.resync.querylimit");
            String requestTimeOut = DBUtil.getGlobalConfigValue("am.table.resync.mas.request.timeout");
            int queryLimit = Integer.parseInt("".equals(limit) ? "0" : limit);
            // An empty timeout setting becomes 60000 ms, and an empty limit becomes 0, which then
            // falls back to 20000.
            int timeOut = Integer.parseInt("".equals(requestTimeOut) ? "60000" : requestTimeOut);
            queryLimit = (queryLimit <= 0) ? 20000 : queryLimit;
            long startRange = serverId* EnterpriseUtil.RANGE;
            long endRange = startRange + EnterpriseUtil.RANGE;
            long startTime = System.currentTimeMillis();
            long totalQueryCount = 0;
            if (resyncTableDetails != null && resyncTableDetails.size() > 0) {
                for (int i = 0; i < resyncTableDetails.size(); i++) {
                    JsonObject resyncTableDetailsObject = resyncTableDetails.get(i).getAsJsonObject();
                    // The table, sync column and condition column each come from the JSON entry
                    // and pass through AMSecurityUtil.matchTableNamePattern. An entry with any
                    // rejected value is logged and skipped.
                    String tableName = AMSecurityUtil.matchTableNamePattern(resyncTableDetailsObject.get("TABLENAME").getAsString());
                    String columnName = AMSecurityUtil.matchTableNamePattern(resyncTableDetailsObject.get("SYNCCOLUMNNAME").getAsString());
                	String conditionColumn = AMSecurityUtil.matchTableNamePattern(resyncTableDetailsObject.get("CONDITIONCOLUMNNAME").getAsString());
                    if (tableName == null || columnName == null || conditionColumn == null) {
                    	AMLog.logSyncDebug("TableDetailUtil : initiateResyncTableFromAAM() : The given value has been null " + "tableName:" + tableName + " columnName:" + columnName + " conditionColumn:" + conditionColumn);
                        continue;
                    }
                    int queryCount = 0;
                    try {
                    	boolean isFirstRequest = true;
                        // The first request sends startRange as the lower bound for the sync
                        // column. Later requests use the local maximum of that column within the
                        // window.
                        long maxValue = startRange;
                        do {
                            if (!isFirstRequest) {
                                String lastValue = DBUtil.getSingleDataFromDB("select MAX(" + columnName + ") from " + tableName + " WHERE " + conditionColumn + " >= " + startRange + " AND " + conditionColumn + " < " + endRange);
                                long lastMax = (lastValue != null && !lastValue.isEmpty()) ? Long.parseLong(lastValue) : maxValue;
                                // If the local maximum did not grow, for instance because the page
                                // held rows outside the condition window, the bound is pushed
                                // forward by queryLimit. Each pass therefore moves on and cannot
                                // ask for the same page forever. Example with a limit of 20000: a
                                // stuck bound of 500,000 becomes 520,000.
                                maxValue = (lastMax > maxValue) ? lastMax : maxValue + queryLimit;
                            }
                            HashMap<String, String> URLProps = new HashMap<String, String>();
                            URLProps.put("TABLENAME", tableName);
                            URLProps.put("SYNCCOLUMNNAME", columnName);
                            URLProps.put("maxValue", String.valueOf(maxValue));
                            URLProps.put("querylimit", String.valueOf(queryLimit));
                            URLProps.put("command", "resyncTable");
                            URLProps.put("bn", "0");
                            HashMap<String, Object> result = EnterpriseUtil.getManagedServerResponseUsingSyncKey(Long.valueOf(startRange), "/servlet/mas_servercmd", URLProps, timeOut);
                            // A null or non-200 reply ends the whole method, skipping the
                            // remaining tables and the final log.
                            if(result == null){
                                AMLog.logSyncDebug("TableDetailUtil : initiateResyncTableFromAAM() : " + "The resync failed, while send request to managed server" + " : TABLE :" + tableName);
                                return;
                            }
                            int respCode = Integer.parseInt((String) result.get("responsecode"));
                            if (respCode != 200) {
                                AMLog.logSyncDebug("TableDetailUtil : initiateResyncTableFromAAM() : FAILED : TABLE :" + tableName + " ERRORCODE :: " + respCode);
                                return;
                            }
                            if (isFirstRequest) {
                                // As in the report resync, the local window is deleted only after
                                // the first successful reply.
                                AMConnectionPool.executeUpdateStmt("Delete from " + tableName + " WHERE " + conditionColumn + " >= " + startRange + " AND " + conditionColumn + " < " + endRange);
                                isFirstRequest = false;
                            }
                            String response = (String) result.get("htmlresponse");
                            queryCount = 0;
                            String[] queries = response.split("\n");
                            ArrayList<String> queryList = new ArrayList<String>();
                            for (int j = 0; j < queries.length; j++) {
                                queryList.add(queries[j]);
                                queryCount++;
                                // Every 5000 statements are flushed through executeQueries, which
                                // picks the batch method for the admin database.
                                if (queryCount % 5000 == 0) {
                                    executeQueries(queryList);
                                    queryList = new ArrayList<String>();
                                }
                            }
                            if (queryList.size() > 0) {
                                executeQueries(queryList);
                            }
                            // The loop continues while the page was within 10 statements of the
                            // limit. With a limit of 20000, a page of 19,990 triggers another
                            // request, while 19,989 ends the table.
                            totalQueryCount = totalQueryCount + queryCount;
                        } while (queryCount+10 >= queryLimit);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AMLog.debug("TableDetailUtil : initiateReportResyncFromAAM(): Exception while get the report table :" + tableName + " ERROR :: " + e.getMessage());
                    }
                }
            }
            AMLog.logSyncDebug("TableDetailUtil : initiateReportResyncFromAAM() : Total querys : " + totalQueryCount + " processing time  : " + (System.currentTimeMillis() - startTime) + "ms");
        }

        private static void executeQueries(ArrayList<String> queryList) {
            // On MSSQL with auto-commit on, the batch goes through
            // EnterpriseUtil.batchExecuteWithAutocommitFalse. Every other case uses
            // AMBatchStmtExecutor.executeBatch.
            if ("mssql".equalsIgnoreCase(CommDBUtil.admindbtype) && CommDBUtil.autoCommit) {
                EnterpriseUtil.batchExecuteWithAutocommitFalse(queryList);
            }else{
                AMBatchStmtExecutor.executeBatch(queryList);
            }
        }
        
		public static void reportTableResyncToAdminServer(HttpServletRequest request, HttpServletResponse response) {
			PrintWriter writer = null;
			try {
				// This is the managed-side handler for the resyncReportTable command. A missing
				// parameter causes a NullPointerException or NumberFormatException, which the
				// catch turns into status 500.
				String tableName = request.getParameter("reporttable").trim();
				Long maxarchivedtime = Long.parseLong(request.getParameter("maxarchivedtime").trim());
				int queryLimit = Integer.parseInt(request.getParameter("querylimit"));
				writer = response.getWriter();
				
				// Only min/max/avg tables, matched case-insensitively by substring, and the names
				// in RESYNC_MONITORTABLE_LIST are served. Any other name writes nothing and
				// returns an empty body with the default status.
				boolean isReportTable = ((tableName.toLowerCase().indexOf("minmaxavgdata") != -1) || com.adventnet.appmanager.util.Constants.RESYNC_MONITORTABLE_LIST.contains(tableName));
				String tableName_Verified = AMSecurityUtil.matchTableNamePattern(tableName);
				if(tableName_Verified != null && isReportTable){
					
					// This subquery selects the next queryLimit ARCHIVEDTIME values after the
					// admin's maximum, in ascending order. Its maximum becomes the upper bound of
					// this page.
					String subQuery = DBQueryUtil.getTopNValues("select ARCHIVEDTIME from "+ tableName_Verified
												+" where ARCHIVEDTIME > " + maxarchivedtime + " ORDER BY ARCHIVEDTIME ASC", queryLimit);
					StringBuilder archivedTimeList = null;
					// For MySQL the top-N subquery is run first and its values are inlined as a
					// literal list. With no rows the list becomes NULL, so IN (NULL) matches
					// nothing, the maximum is null and maxtime falls to 0.
					if (DBQueryUtil.isMysql()) {
						archivedTimeList = new StringBuilder();
						String separator = "";
						for (String ids : DBUtil.getRowsForSingleColumn(subQuery)) {
							archivedTimeList.append(separator).append(AMSecurityUtil.parseLongtoStr(ids));
							separator = ",";
						}
						subQuery = (archivedTimeList.length() > 0) ? archivedTimeList.toString() : "NULL";
					}
					// Example with a limit of 3: the stored times after 4 are 5, 6, 6, 6 and 7.
					// The top three are 5, 6 and 6, so the maximum is 6.
					String value = DBUtil.getSingleDataFromDB("select MAX(ARCHIVEDTIME) as MAXARCHIVEDTIME  from " + tableName_Verified
								+ " where ARCHIVEDTIME IN ("+subQuery+")");
					
					Long maxtime = (value != null) ? Long.parseLong(value) : 0l;
					// Every row with a time above the admin's maximum and up to maxtime inclusive
					// is written. In the example that is 5, 6, 6 and 6, four rows. A timestamp is
					// never split across pages, and the admin's next request starts after 6.
					String sqlQuery = "select * from "+ tableName_Verified
										+" where ARCHIVEDTIME > " + maxarchivedtime + " AND " +" ARCHIVEDTIME " + "<= " + maxtime + " ORDER BY ARCHIVEDTIME ASC";
					CommDBUtil.writeReportsDataSQL(sqlQuery, writer, tableName);
				}
			} catch (Exception e) {
				AMLog.debug("TableDetailUtil :: reportTableResyncToAdminServer() Error : " + e.getMessage());
				// Status 500 makes the admin-side loop stop with its non-200 return.
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} finally {
				if (writer != null) {
					writer.close();
				}
			}
		}
        
        public static void tableResyncToAdminServer(HttpServletRequest request, HttpServletResponse response) {
            // This managed-side handler for the resyncTable command does nothing on any server
            // that is not a managed server.
            if (!EnterpriseUtil.isManagedServer()) {
                return;
            }
            PrintWriter writer = null;
            try {
                String tableName = AMSecurityUtil.matchTableNamePattern(request.getParameter("TABLENAME").trim());
                String columnName = AMSecurityUtil.matchTableNamePattern(request.getParameter("SYNCCOLUMNNAME").trim());
                Long adminMaxValue = Long.parseLong(request.getParameter("maxValue").trim());
                int queryLimit = Integer.parseInt(request.getParameter("querylimit"));
                writer = response.getWriter();
                // Rows are selected by the sync column above the admin's bound in ascending order.
                // The next page's bound, read back from the admin's copy, therefore continues
                // where this one ended.
                String syncTableDataQuery = "SELECT * FROM " + tableName + " WHERE " + columnName + " > " + adminMaxValue
                        + " ORDER BY " + columnName + " ASC";
                // With direct MSSQL sync enabled, the row cap is not applied and every remaining
                // row is written in one reply.
                if(!CommDBUtil.isDirectMssqlSyncEnabled){
                    syncTableDataQuery = DBQueryUtil.getTopNValues(syncTableDataQuery, ""+queryLimit);
                }
                // The written statements are what initiateResyncTableFromAAM splits on newlines
                // and executes on the admin.
                CommDBUtil.writeSQL(syncTableDataQuery, writer,tableName);
            } catch (Exception e) {
                AMLog.debug("TableDetailUtil :: tableResyncToAdminServer() Error : " + e.getMessage());
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
        }

	/*
	 * Convert the time difference into days, hours and minutes
	 * to display in the screen
	 */
	private static String getDaysFromMillis(long different) {
		// The input is cut into whole days, hours, minutes and seconds by repeated division and
		// remainder, and the seconds are dropped from the text. Example: 90,061,000 ms gives 1 day
		// with 3,661,000 left, 1 hour with 61,000 left, and 1 minute.
		long secondsInMilli = 1000;
		long minutesInMilli = secondsInMilli * 60;
		long hoursInMilli = minutesInMilli * 60;
		long daysInMilli = hoursInMilli * 24;

		long elapsedDays = different / daysInMilli;
		different = different % daysInMilli;

		long elapsedHours = different / hoursInMilli;
		different = different % hoursInMilli;

		long elapsedMinutes = different / minutesInMilli;
		different = different % minutesInMilli;

		long elapsedSeconds = different / secondsInMilli;

		// Java division truncates toward zero, so a negative gap gives negative parts: -90,061,000
		// gives "-1 days, -1 hours, -1 minutes".
		return elapsedDays + " days, " + elapsedHours + " hours, " + elapsedMinutes + " minutes";
	}
}
