package com.adventnet.appmanager.server.oracle.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBServersCommonUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.calvodex.appmanager.util.OracleDBConnectionUtil;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

/**
 * Runs the query groups for an Oracle DB server or PDB monitor and turns their rows into
 * name=value lines and tab-pipe tables. The group and query maps and the static-data flags are
 * static, so they are shared by every instance and every monitored resource.
 */
public class OracleMonitoring {

	/**
	 * The iteration order of the group maps is the collection order, and it matters because
	 * role-dependent queries read the dbRole written by INSTANCEDETAILS.
	 */
	private static LinkedHashMap tableQueryMap;
	private static Hashtable queryMap;
	private static Hashtable staticTablesHash;
	private static LinkedHashMap tableQueryMapPDB;
	private static Hashtable queryMapPDB;
	private static Hashtable staticTablesHashPDB;
	/**
	 * Shared by all instances: resource id to "true" while static groups are being collected on
	 * this poll, "false" once they have been.
	 */
	private static Hashtable collectstaticdata = new Hashtable();
	private Hashtable conftable = new Hashtable();
	public static int activeSessionCount = 0;

	OracleDataCollectionUtil oracleDCUtil = new OracleDataCollectionUtil();

	/**
	 * Run every required query group and report the collected data and any errors.
	 *
	 * @param props the connection and monitor properties of the oracle db
	 * @return a map holding the collected data under "toReturn" and the error codes under "dcErrors"
	 */
	public Map<String, Object> getData(Properties props) {
		// Query group names (recordedNameForQuery) whose SQL was refused on the monitored instance.
		Set<String> tablesDoNotHavePermission = new TreeSet<String>();
		// Whether the query groups were run on this poll. If not, the previously recorded
		// permission failures are reported again.
		boolean groupsWereTried = false;
		// Stays 8 if the metadata call fails, so every version gate below treats the server as
		// older than 10.
		int DBMajVersion = 8;
		OracleViewPermissions viewPermissions = new OracleViewPermissions();
		// Stays "" when no group runs; the end of getData then writes TablesDoNotHavePermission
		// with an empty value.
		String tablesDoNotHavePermissionFromDB = "";		
		Map<String, Object> retOutput = new HashMap<String, Object>();
		Map<String, String> dcErrors = new HashMap<String, String>();
		// Query groups whose query hit a socket read timeout on this poll's connection. Once two
		// groups have timed out, the rest of the poll is given up.
		Set<String> socketReadTimedOutTables = new LinkedHashSet<String>();
		// Query groups whose query was executed on this poll.
		Set<String> collectedThisPoll = new LinkedHashSet<String>();

		long dcStartTime = System.currentTimeMillis();

		// Parsed outside the try, so a missing or non-numeric resourceid throws out of getData.
		int resourceid = Integer.parseInt(props.getProperty("resourceid"));
		String hostname = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		hostname = props.getProperty("host");

		String monitorType = props.getProperty("RESOURCETYPE");
		String filterRegex = props.getProperty("EffectiveDiscoveryFilterRegex", "");
		DiscoveryFilters filter = discoveryFilter(filterRegex);
		Connection con = null;
		// Besides being the output, toReturn is read during the loop for dbRole, controlFileType
		// and openMode.
		StringBuffer toReturn = new StringBuffer();
		Statement stmt = null;
		ResultSetMetaData rsMetaData = null;
		HashMap tableSpaceDetails = new HashMap();
		Vector queryVector, mapVector, queryOutput;
		boolean tableSpaceDCFlag = false;
		String sql = "";
		List<String> errorsToIgnoreList = new ArrayList();
		List<String> backupsToIgnoreList = new ArrayList();
		List<String> ownersToIncludeList = new ArrayList();
		List<String> ownersFromIncludeOwnerList = new ArrayList();
		List<String> tempAndUndoTablespaceList = new ArrayList();
		List<String> schemasNotToInclude = new ArrayList();
		List servicesListForIncludeSessionStats = new ArrayList();
		List servicesListForExcludeSessionStats = new ArrayList();
		Vector rr;
		boolean isMigrationComplete = true;
		// For any other monitorType this empty map stays in place, so no group runs, yet the
		// groups count as tried. If the static map is null, nothing runs and they do not count as
		// tried.
		LinkedHashMap tableQueryMapTemp = new LinkedHashMap();
		boolean queryPermissionError = false;
		String queryPermissionErrorMessage = "Unable to execute the below Queries as the user specified does not have proper privileges :";
		boolean dbNotOpenError = false;
		String delimiter = "=";
		String tableDelimiter = "\t|";

		String migrationKey = "OraclePDB".equals(monitorType) ? "am.oracle.pdb.monitor.scheduledjobs.ismigrated" : "am.oracle.monitor.scheduledjobs.ismigrated";
		boolean connectionLost = false;
		try {
			Properties resourceDetails = new Properties();
			resourceDetails.put("resourceId", resourceid);
			resourceDetails.put("collectiontime", System.currentTimeMillis());
			int baseid = NewMonitorUtil.getBaseId("ORACLE-DB-server");
			Properties dcComponentsStatus = (Properties) props.get("DCComponents");

			try {
				con = (Connection) props.get("Connection");

				try {
					DBMajVersion = con.getMetaData().getDatabaseMajorVersion();
				} catch (Exception e) {
					AMLog.logOracleMonitorError("[OracleMonitoring getData] RESOURCEID = " + resourceid, e);
				}
			} catch (Exception exc) {
				AMLog.logOracleMonitorError("[OracleMonitoring getData] RESOURCEID = " + resourceid, exc);
			}

			String oracleRACResID = null;
			boolean isRACNode = false;
			Integer existingCommonDataContainerResID = -1;
			Integer newCommonDataContainerResID = -1;
			boolean isNodeEvicted = false;
			boolean dcError = false;
			boolean standaloneOracleMonitor = true;
			boolean isRACCommonContainer = false;
			if (con != null) {
				// RAC handling applies only to Oracle DB servers, not to PDB monitors
				if(!"OraclePDB".equals(monitorType)){
					oracleRACResID = DBUtil.getParentID(resourceid, "ORACLE-RAC");
					isRACNode = new OracleDBConnectionUtil().checkIfRACInstanceType(con, resourceid);
					// null is treated as a backend lookup failure and "" as a standalone monitor;
					// only a non-empty id makes this a RAC member.
					if (oracleRACResID == null) {
						dcError = true;
					} else if (!"".equalsIgnoreCase(oracleRACResID)) {
						standaloneOracleMonitor = false;
						int racBaseid = Integer.parseInt(DBUtil.getBaseId("ORACLE-RAC"));
						existingCommonDataContainerResID = OracleDBConnectionUtil.getCommonDataContainerResID(oracleRACResID, racBaseid);
						if (existingCommonDataContainerResID == null) {
							dcError = true;
						} else if (!isRACNode) {
							newCommonDataContainerResID = new OracleDBConnectionUtil().checkAndUpdateCommonDataContainerResID(resourceid, true, false);
							if (newCommonDataContainerResID == null) {
								dcError = true;
							} else {
								isNodeEvicted = true;
								props.setProperty("error", "Please check if this RAC node is available in the Cluster");
							}
						} else {
							long collectiontime = (Long) resourceDetails.get("collectiontime");

							newCommonDataContainerResID = new OracleDBConnectionUtil().checkAndUpdateCommonDataContainerResID(resourceid, false, DataCollectionControllerUtil.underMaintenance(String.valueOf(existingCommonDataContainerResID), 2400, collectiontime, "ORACLE-DB-server"));

							if (newCommonDataContainerResID == null) {
								dcError = true;
							}
						}
					}
					if (dcError) {
						props.setProperty("error", "Data collection failed due to Applications Manager backend database connectivity issues.");
					}
				}
			} else {
				dcError = true;
			}

			AMLog.logOracleMonitorDebug("[OracleMonitoring getData] resourceid : " + resourceid
					+ ", isRACNode : " + isRACNode
					+ ", isNodeEvicted : " + isNodeEvicted
					+ ", dcError : " + dcError
					+ ", newCommonDataContainerResID : " + newCommonDataContainerResID
					+ ", existingCommonDataContainerResID : " + existingCommonDataContainerResID
					+ ", error : " + props.getProperty("error"));

			// setQueryTimeout is in seconds. It is 60 unless oracleQueryTimeout parses, and the
			// same value is set on each prepared statement.
			if (con != null && !dcError) {
				stmt = con.createStatement();
				int oracleQueryTimeout = 60;
				try {
					oracleQueryTimeout = props.getProperty("oracleQueryTimeout") != null ? Integer.parseInt(props.getProperty("oracleQueryTimeout")) : oracleQueryTimeout;
				} catch (Exception e) {
					AMLog.logOracleMonitorError("[OracleMonitoring getData] RESOURCEID = " + resourceid, e);
				}
				stmt.setQueryTimeout(oracleQueryTimeout);
				// The Integer is unboxed, so this compares values; for a standalone monitor it
				// stays -1.
				isRACCommonContainer = newCommonDataContainerResID == resourceid;
				if (!standaloneOracleMonitor && isRACNode) {
					// When the common data container moves to another node, the alerts kept under
					// the old container's entities are deleted.
					if (monitorType.equals("ORACLE-DB-server") && !Objects.equals(existingCommonDataContainerResID, newCommonDataContainerResID)) {// No I18N
						// New common data container
						FaultUtil.deleteAlertsForEntity(existingCommonDataContainerResID + "_3028");
						FaultUtil.deleteAlertsForEntity(existingCommonDataContainerResID + "_3029");
						FaultUtil.deleteAlertsForEntity(existingCommonDataContainerResID + "_3030");
						FaultUtil.deleteAlertsForEntity(existingCommonDataContainerResID + "_3031");
					}
				}

				getConfiguredAttributeList(resourceid, monitorType);
				if ("ORACLE-DB-server".equals(monitorType)) {
					tableQueryMapTemp = tableQueryMap;
				} else if ("OraclePDB".equals(monitorType)) {
					tableQueryMapTemp = tableQueryMapPDB;
				}
				tablesDoNotHavePermissionFromDB = DBUtil.getConfigurationDetails(String.valueOf(resourceid), "OraclePDB".equals(monitorType) ? "78687" : "75615");
				String tableName;

				Boolean collectDCNow;
				if (tableQueryMapTemp != null) {
					Iterator en = tableQueryMapTemp.keySet().iterator();
					while (en.hasNext() && !connectionLost) {
						tableName = (String) en.next();
						collectDCNow = false;
						if ("ORACLE-DB-server".equals(monitorType)) {

							collectDCNow = this.oracleDCUtil.collectDataNow(dcComponentsStatus, tableName);
						} else if ("OraclePDB".equals(monitorType)) {
							collectDCNow = this.oracleDCUtil.collectDataNowForPDB(dcComponentsStatus, tableName);
						}
						// A disabled group keeps its recorded refused names, so they are reported
						// again on this poll. The tablespace groups are recorded as
						// TablespaceDetails and TablespaceStatus rather than under their group
						// names.
						if(!collectDCNow) {
                            // Data collection is disabled for this group: carry over its recorded permission failures
                            try {
                            	if(StringUtils.isNotBlank(tablesDoNotHavePermissionFromDB)) {
	                            	if("TABLESPACESTATUS".equalsIgnoreCase(tableName) || "TABLESPACESTATUSWITHOUTAUTOEXTENSION".equalsIgnoreCase(tableName)){
	                            		if(OracleViewPermissions.isGroupRecorded(tablesDoNotHavePermissionFromDB, "TablespaceDetails")) {
	                            			tablesDoNotHavePermission.add("TablespaceDetails");
	                            		}
	                            		if(OracleViewPermissions.isGroupRecorded(tablesDoNotHavePermissionFromDB, "TablespaceStatus")) {
	                            			tablesDoNotHavePermission.add("TablespaceStatus");
	                            		}
	                            	}else {
	                            		String recordedName = recordedGroupName(tableName, DBMajVersion);
	                            		if(OracleViewPermissions.isGroupRecorded(tablesDoNotHavePermissionFromDB, recordedName)) {
	                            			tablesDoNotHavePermission.add(recordedName);
	                            		}
	                            	}
                            	}
							} catch(Exception e) {
								AMLog.logOracleMonitorError("[OracleMonitoring getData] RESOURCEID = "+resourceid+", Error while updating tablesDoNotHavePermission value. "+
										"tablesDoNotHavePermission="+String.join(", ", tablesDoNotHavePermission)+", tablesDoNotHavePermissionFromDB : "+tablesDoNotHavePermissionFromDB+", tableName="+tableName);
							}
                            continue;
                        }
                        //if static tables are already collected, then dont collect them again
                        if ("ORACLE-DB-server".equals(monitorType)) {
							// With this code, static groups run on a resource's first poll in this
							// process. The missing entry becomes "true" here and "false" at the
							// end of the poll, after which these groups are skipped until the
							// entry is removed or set to another value.
							if (staticTablesHash != null) {
								String flag = (String) staticTablesHash.get(tableName);
								if (flag != null) {
									if (collectstaticdata.containsKey(resourceid) && collectstaticdata.get(resourceid).equals("false")) {
										continue;
									} else {
										collectstaticdata.put(resourceid, "true");
									}
								}
							}
                        } else if ("OraclePDB".equals(monitorType)) {
							if (staticTablesHashPDB != null) {
								String flag = (String) staticTablesHashPDB.get(tableName);
								if (flag != null) {
									if (OraclePDBMonitoring.collectstaticdata.containsKey(resourceid) && OraclePDBMonitoring.collectstaticdata.get(resourceid).equals("false")) {
										continue;
									} else {
										OraclePDBMonitoring.collectstaticdata.put(resourceid, "true");
									}
								}
							}
						}
						// Each query carries a version that selects it by DB version or role, and may carry a key
						// naming a global config flag that enables it
						queryVector = (tableQueryMapTemp.get(tableName) != null) ? (Vector) tableQueryMapTemp.get(tableName) : new Vector();
						queryOutput = new Vector();
						// Track which versions have been handled
						Set<String> versionsHandledByKey = new HashSet<String>();
						boolean useRmanStatus = "OracleBackupJobsStats".equals(tableName) && DBUtil.getGlobalConfigValueasBoolean("am.oracle.usermanstatus.in11g");
						String disableMonBackupType = DBUtil.getGlobalConfigValue("am.oracle.disbalemon.specificbackup");
						backupsToIgnoreList = Arrays.asList(disableMonBackupType.split(","));
						boolean monASMWithRedundancyLevel = DBUtil.getGlobalConfigValueasBoolean("am.oracle.monasm.withredundany.level"); //No I18N
						boolean disableSpecificBackupType = "OracleBackupJobsStats".equals(tableName) && !"".equals(disableMonBackupType); //No I18N
						boolean excludeIdleWaitSession = DBUtil.getGlobalConfigValueasBoolean("am.oracle.exclude.idlewaitses");
						schemasNotToInclude= Arrays.asList(DBUtil.getGlobalConfigValue("am.oracle.queryexecutionplan.exclude.schemaname").split(","));
						for (int i = 0; i < queryVector.size(); i++) {
							Map<String, String> queryDetails = (Map<String, String>) queryVector.elementAt(i);
							if (queryDetails == null) {
								continue;
							}

							sql = (String) queryDetails.get("query");
                            // flush the services lists so that a previous query's services are not reused
                            servicesListForIncludeSessionStats.clear();
                            servicesListForExcludeSessionStats.clear();
                                                        // On a RAC node that is not the common data
                                                        // container, groups in confMOTablesList are not
                                                        // queried. Only a standalone monitor or the common
                                                        // container queries them.
                                                        if (!standaloneOracleMonitor && !isRACCommonContainer && OracleDataCollectionUtil.confMOTablesList.contains(tableName)) {
                                                            continue;
                                                        }
							String version = (String) queryDetails.get("version");
							String queryKey = (String) queryDetails.get("key");
							String versionKeyForOverride = (version == null) ? "" : version;
							
							if (queryKey != null && !queryKey.isEmpty()) {
								// Key column has property key to enable/disable the query execution
								if (versionsHandledByKey.contains(versionKeyForOverride)) {
									continue; // Skip if already handled this version with key
								}
								if (!DBUtil.getGlobalConfigValueasBoolean(queryKey)) {
									continue; // enable/disable the query execution by key check
								}
								versionsHandledByKey.add(versionKeyForOverride);
							} else {
								if (versionsHandledByKey.contains(versionKeyForOverride)) {
									continue; // Skip if already handled this version with key
								}
							}
							
							// Skip Logic : Filter out queries based on DB version and DB role
							boolean shouldSkipQuery = 
							(DBMajVersion >= 19 && version.equalsIgnoreCase("Below19C"))||
							 (DBMajVersion < 19 && version.equalsIgnoreCase("19CAndAbove"))||
							 (DBMajVersion >= 18 && version.equalsIgnoreCase("Below18C"))||
							 (DBMajVersion < 18 && version.equalsIgnoreCase("18CAndAbove"))||
							 (DBMajVersion >= 12 && version.equalsIgnoreCase("Below12C"))||
							 (useRmanStatus && version.equalsIgnoreCase("Below12C"))||
							 (!useRmanStatus && DBMajVersion < 12 && version.equalsIgnoreCase("12CAndAbove"))||
                                                         (tableName.equalsIgnoreCase("SESSIONWAITS") && excludeIdleWaitSession && version.equalsIgnoreCase("BASIC"))||
                                                         (!excludeIdleWaitSession && version.equalsIgnoreCase("EXCLUDEIDLEWAITSESSIONS"))||
							 (tableName.equalsIgnoreCase("OracleDiskGroups") && monASMWithRedundancyLevel && version.equalsIgnoreCase("BASIC"))||
							 (!monASMWithRedundancyLevel && version.equalsIgnoreCase("REDUNDANCY_LEVEL"))||
                                                         (DBMajVersion >= 10 && version.equalsIgnoreCase("9i"))||
                                                         (DBMajVersion < 10 && (tableName.equalsIgnoreCase("TABLESPACESTATUS") || tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION") || tableName.equalsIgnoreCase("DATABASESIZESTATISTICS")) && !version.isEmpty() && !version.matches("9i"))||
                                                         (toReturn.indexOf("dbRole=PRIMARY")!=-1 && version.equalsIgnoreCase("STANDBY"))||
                                                         ((toReturn.indexOf("dbRole=PHYSICAL STANDBY")!=-1 || toReturn.indexOf("dbRole=LOGICAL STANDBY")!=-1 || toReturn.indexOf("dbRole=SNAPSHOT STANDBY")!=-1) && version.equalsIgnoreCase("PRIMARY"));
									
							if (shouldSkipQuery) {
								continue;
							}
							
							mapVector = new Vector();
							if ("ORACLE-DB-server".equals(monitorType)) {
								// Tablespace status without autoextension is skipped when autoextension is enabled for Oracle Server
								if (DBUtil.getServerConfigValueasBoolean("am.oracle.tablespace.autoextension") && tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION")) {
									continue;
								}
								// queryMap is looked up by the SQL text as loaded, before any
								// rewrite below, and gives the column names in result order:
								// mapVector[i] names column i+1. A rewritten query must return the
								// same columns in the same order. Extra columns are ignored, and a
								// missing one makes getString throw.
								mapVector = (Vector) queryMap.get(sql);
							} else if ("OraclePDB".equals(monitorType)) {
								// Tablespace status without autoextension is skipped when autoextension is enabled for Oracle PDB Server
								if (DBUtil.getServerConfigValueasBoolean("am.oraclepdb.tablespace.autoextension") && tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION")) {
									continue;
								}
								mapVector = (Vector) queryMapPDB.get(sql);
							}
							try {
								// AverageExecutions and InvalidIndexesCount are single-column
								// queries with their own on/off components. An exception here,
								// e.g. an SQL text with no entry in the query map, skips the
								// query.
								if ((mapVector.size() == 1 && mapVector.elementAt(0).equals("AverageExecutions") && !this.oracleDCUtil.collectDataNow(dcComponentsStatus, "AVERAGEEXECUTIONS")) || (mapVector.size() == 1 && mapVector.elementAt(0).equals("InvalidIndexesCount") && !this.oracleDCUtil.collectDataNow(dcComponentsStatus, "InvalidIndexes"))) {
									continue;
								}
							} catch (Exception ex) {
								AMLog.logOracleMonitorError("[OracleMonitoring getData] RESOURCEID = " + resourceid, ex);
								continue;
							}

							try {
								if (connectionLost) {
									break;
								}
								// Below 10, the scheduler, RMAN, ASM and recovery-area queries are
								// skipped by SQL text. For recovery area usage, only
								// OracleRecoveryAreaUsage runs below 12, only
								// OracleRecoveryAreaUsage12 runs at 12, and both run above 12.
								if ((DBMajVersion < 10 && (sql.indexOf("SCHEDULER_JOB_RUN_DETAILS") != -1
										|| sql.indexOf("SCHEDULER_JOBS") != -1
										|| sql.indexOf("SCHEDULER_RUNNING_JOBS") != -1
										|| sql.indexOf("V$RMAN_BACKUP_JOB_DETAILS") != -1 || sql.indexOf("V$ASM_DISK") != -1 || sql.indexOf("v$recovery_area_usage") != -1))
										|| (DBMajVersion < 12 && tableName.equalsIgnoreCase("OracleRecoveryAreaUsage12")) || (DBMajVersion < 11 && tableName.equals("OracleAlertLogList")) || (DBMajVersion == 12 && tableName.equalsIgnoreCase("OracleRecoveryAreaUsage"))) {
									continue;
								} else if (dbNotOpenError && (tableName.equalsIgnoreCase("TABLESPACESTATUS") || tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION"))) {
									continue;
								} else if (DBMajVersion == 10 && tableName.equals("OracleRecoveryAreaUsage")) {
									sql = "SELECT FILE_TYPE,NUMBER_OF_FILES,PERCENT_SPACE_RECLAIMABLE,PERCENT_SPACE_USED FROM v$flash_recovery_area_usage order by FILE_TYPE";
								}
								// v$appman_alertlog_ext
								if (sql.indexOf("v$appman_alertlog_ext") != -1 || sql.indexOf("V$DIAG_ALERT_EXT") != -1) {
									// errorsToIgnoreList, passed to this rewrite, is bound below
									// in list order, so the query's placeholders must match it one
									// to one.
									sql = getModifiedAlertLogQuery(sql, monitorType, resourceid, errorsToIgnoreList, resourceDetails, props);
								}
								// LongRunningQueries
								if ("ActiveLongRunningQueryDetails".equalsIgnoreCase(tableName) || "InActiveLongRunningQueryDetails".equalsIgnoreCase(tableName)) {
									long longRunningQueryTime = Long.parseLong(DBUtil.getServerConfigValue("am.oracle.longrunningquery.time"));
									// The setting is in minutes and is substituted in seconds: 5
									// becomes 300.
									sql = sql.replace("%longRunningQueryTime%", (longRunningQueryTime * 60) + "");
								}
								//OracleSpecificStaleObjects
								if ("OracleStaleObjects".equalsIgnoreCase(tableName)) {
									// The include list takes precedence, and the exclude list is
									// used only when no include owners are set. "HR;SALES" gives "
									// AND t.owner IN ( ?, ?)", with the two trimmed names bound
									// below. With neither set, the condition is empty and the
									// query runs as a plain statement.
									ownersToIncludeList = new ArrayList<String>();
									ownersFromIncludeOwnerList = new ArrayList<String>();
									StringBuilder ownerCondition = new StringBuilder();
									 String includeOwnerValues = DBUtil.getServerConfigValue("am.oracle.includeowner");
									if (includeOwnerValues != null && includeOwnerValues.length() > 0) {
										List<String> includeOwnerList = Arrays.asList(includeOwnerValues.split(";"));
										ownerCondition.append(" AND t.owner IN (");
										for (int k = 0; k < includeOwnerList.size(); k++) {
											if (k > 0) {
												ownerCondition.append(",");
											}
											ownerCondition.append(" ?");
											ownersFromIncludeOwnerList.add(includeOwnerList.get(k).trim());
										}
										ownerCondition.append(")");
									} else {
										String ownerValues = DBUtil.getServerConfigValue("am.oracle.excludeowner");
										if (ownerValues != null && ownerValues.length() > 0) {
											List<String> ownerList = Arrays.asList(ownerValues.split(";"));
											ownerCondition.append("AND t.owner NOT IN (");
											for (int k = 0; k < ownerList.size(); k++) {
												if (k > 0) {
													ownerCondition.append(",");
												}
												ownerCondition.append(" ?");
												ownersToIncludeList.add(ownerList.get(k).trim());
											}
											ownerCondition.append(")");
										}
									}
									sql = sql.replace("%ownerCondition%", ownerCondition.toString());
									AMLog.logOracleMonitorInfo("[OracleMonitoring getData] Stale Objects query for oracle running in " + resourceid + " is: " + sql);
								}
								if ("QueryExecutionPlanDetails".equalsIgnoreCase(tableName)) {
									sql = getModifiedPlanDetailsQuery(sql, tableName, schemasNotToInclude);
								}
								
								if ("BUFFERGETS".equalsIgnoreCase(tableName) || "DISKREADS".equalsIgnoreCase(tableName)) {
									sql = getModifiedBufferGetsDiskReadsQuery(sql, tableName, monitorType, resourceid, servicesListForIncludeSessionStats, servicesListForExcludeSessionStats);
								}
								
								if("OracleScheduledJobs".equalsIgnoreCase(tableName)) {
									sql = getModifiedJobQuery(sql, tableName, monitorType);
								}
                                                                if(disableSpecificBackupType){
                                                                    sql = getQueryToDisableSpecificBackupType(sql, backupsToIgnoreList);
                                                                }
							} catch (Exception e) {
								AMLog.logOracleMonitorError("[OracleMonitoring getData] RESOURCEID = " + resourceid, e);
							}

							long beforequery = System.currentTimeMillis();
							// v$appman_alertlog_ext
							try {
								// The first matching branch decides the binding.
								// disableSpecificBackupType is only true for
								// OracleBackupJobsStats, so that group is bound with
								// backupsToIgnoreList unless its SQL reads the alert log.
								if (sql.indexOf("v$appman_alertlog_ext") != -1 || sql.indexOf("V$DIAG_ALERT_EXT") != -1) {
									ps = con.prepareStatement(sql);
									ps.setQueryTimeout(oracleQueryTimeout);
									for (int j = 0; j < errorsToIgnoreList.size(); j++) {
										ps.setString(j + 1, errorsToIgnoreList.get(j));
									}
									rs = ps.executeQuery();
								} else if (disableSpecificBackupType){
                                                                    ps = con.prepareStatement(sql);
                                                                    ps.setQueryTimeout(oracleQueryTimeout);
                                                                    for(int j=0;j<backupsToIgnoreList.size();j++){
                                                                        ps.setString(j+1, backupsToIgnoreList.get(j));
                                                                    }
                                                                    rs = ps.executeQuery();
                                                                }else if("BUFFERGETS".equalsIgnoreCase(tableName) || "DISKREADS".equalsIgnoreCase(tableName)) {
                                                                	ps = con.prepareStatement(sql);
                                                                	ps.setQueryTimeout(oracleQueryTimeout);
                                                                	int index = 1;
                                                                	// Nothing is bound for OraclePDB, so a PDB query
                                                                	// must carry no service placeholders. Include values
                                                                	// are bound before exclude values, so the rewrite
                                                                	// must place the placeholders in that order.
                                                                	if(!"OraclePDB".equals(monitorType)) {
                                                                	if(servicesListForIncludeSessionStats.size() != 0 && servicesListForIncludeSessionStats != null) {
                                                                		for(int j = 0; j < servicesListForIncludeSessionStats.size(); j++) {
                                                                			ps.setString(index++, (String) servicesListForIncludeSessionStats.get(j));
                                                                		}
                                                                	}
                                                                	
                                                                	if(servicesListForExcludeSessionStats.size() != 0 && servicesListForExcludeSessionStats != null) {
                                                                		for(int j = 0; j < servicesListForExcludeSessionStats.size(); j++) {
                                                                			ps.setString(index++, (String) servicesListForExcludeSessionStats.get(j));
                                                                		}
                                                                	}                                                                    	
                                                                	}
                                                                	rs = ps.executeQuery();
                                                                } else if ("OracleStaleObjects".equalsIgnoreCase(tableName) && (!ownersToIncludeList.isEmpty() || !ownersFromIncludeOwnerList.isEmpty())) {
									ps = con.prepareStatement(sql);
									ps.setQueryTimeout(oracleQueryTimeout);
									int paramIndex = 1;
									// Only one of the two owner lists is filled per query, so
									// their binding order cannot clash.
									for (int j = 0; j < ownersToIncludeList.size(); j++) {
										ps.setString(paramIndex++, ownersToIncludeList.get(j));
									}
									for (int j = 0; j < ownersFromIncludeOwnerList.size(); j++) {
										ps.setString(paramIndex++, ownersFromIncludeOwnerList.get(j));
									}
									rs = ps.executeQuery();
								} else if ("QueryExecutionPlanDetails".equalsIgnoreCase(tableName) && DBUtil.hasGlobalConfigValue("am.oracle.queryexecutionplan.exclude.schemaname")) {
									ps = con.prepareStatement(sql);									
									for (int j = 0; j < schemasNotToInclude.size(); j++) {
										ps.setString(j + 1, (String) schemasNotToInclude.get(j));
									}
									rs = ps.executeQuery();
								} else {
									rs = stmt.executeQuery(sql);
								}

								long querytime = System.currentTimeMillis() - beforequery;

                                // Recorded only on success, so a group whose queries all failed is
                                // not counted as collected.
                                collectedThisPoll.add(recordedNameForQuery(tableName, sql, DBMajVersion));

								// Above 10 seconds the timing is logged at debug level, otherwise
								// at info.
								if (querytime > 10000) {
									if ((!tableName.equalsIgnoreCase("TABLESPACESTATUS"))&&(!tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION"))) {
										AMLog.logOracleMonitorDebug("[OracleMonitoring getData] Query execution in the oracle server took " + (querytime / 1000) + " seconds for the oracle running in " + hostname + " at port: " + props.getProperty(
												"port") + " while using the instance name: " + props.getProperty("instancename") + " for user name: " + props.getProperty("username") + " with ResourceID " + resourceid + " for Table: " + tableName + " while excuting this query: " + sql);
									} else {
										AMLog.logOracleMonitorDebug("[OracleMonitoring getData] Query execution in the oracle server took " + (querytime / 1000) + " seconds for the oracle running in " + hostname + " at port: " + props.getProperty(
												"port") + " while using the instance name: " + props.getProperty("instancename") + " for user name: " + props.getProperty("username") + " with ResourceID " + resourceid + " for Table: " + tableName + " [Version: " + version + ", Key: " + (queryKey != null ? queryKey : "none") + "] while excuting this query: " + sql);
									}
								} else {
									if ((!tableName.equalsIgnoreCase("TABLESPACESTATUS"))&&(!tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION"))) {
										AMLog.logOracleMonitorInfo("[OracleMonitoring getData] Query execution in the oracle server took " + (querytime / 1000) + " seconds for the oracle running in " + hostname + " at port: " + props.getProperty(
												"port") + " while using the instance name: " + props.getProperty("instance") + " for user name: " + props.getProperty("username") + " with ResourceID " + resourceid + " for Table: " + tableName + " while excuting this query: " + sql);
									} else {
										AMLog.logOracleMonitorInfo("[OracleMonitoring getData] Query execution in the oracle server took " + (querytime / 1000) + " seconds for the oracle running in " + hostname + " at port: " + props.getProperty(
												"port") + " while using the instance name: " + props.getProperty("instance") + " for user name: " + props.getProperty("username") + " with ResourceID " + resourceid + " for Table: " + tableName + " [Version: " + version + ", Key: " + (queryKey != null ? queryKey : "none") + "] while excuting this query: " + sql);
									}
								}

							} catch (Exception e) {
								String error = e.getMessage();
								AMLog.logOracleMonitorError("[OracleMonitoring getData] Query execution failed for oracle running in " + hostname + " at port: " + props.getProperty("port") + " while using the instance name: " + props.getProperty(
										"instance") + " with ResourceID " + resourceid + ", for user name: " + props.getProperty("username") + " while excuting this query: " + sql + " with an error message: " + error, e);
								// ORA-01219 ends the current group and marks the database not
								// open. Later permission errors are then only logged, since
								// objects are refused while it is not open.
								if (error.indexOf("ORA-01219") != -1) {
									dbNotOpenError = true;
									dcErrors.put("DBNOTOPENERROR", "DBNOTOPENERROR"); // No I18N
									break;
								} else if (OracleDBConnectionUtil.isPermissionError(error) && dbNotOpenError)
								{
									AMLog.logOracleMonitorInfo("[OracleMonitoring getData] RESOURCEID = " + resourceid + ", " + tableName + " was refused while the database is not open");
								} else if (OracleDBConnectionUtil.isPermissionError(error)) {
									queryPermissionError = true;
									// From here on, error holds the encoded SQL instead of the
									// driver message. The socket, connection and ORA-01013 checks
									// below do not see the driver message after a permission
									// error.
									error = "<br>" + AMSecurityUtil.encodeHTML(sql);
                                    String permName = recordedNameForQuery(tableName, sql, DBMajVersion);
                                    tablesDoNotHavePermission.add(permName);
                                    String declaredViews = viewPermissions.recordDeclaredViews(permName, queryDetails.get("views"));
                                    if(!declaredViews.isEmpty()) {
										error += "<br>"+FormatUtil.getString("am.webclient.oracle.views.maylackpermission")+" : "+AMSecurityUtil.encodeHTML(declaredViews);
                                    } else {
                                    	AMLog.logOracleMonitorError("[OracleMonitoring getData] RESOURCEID = " + resourceid + ", " + permName+" was refused but none of its declared objects was : views = "+queryDetails.get("views"));
                                    }
									queryPermissionErrorMessage = queryPermissionErrorMessage + error;
								}

								// A socket read timeout always closes this connection and drops it
								// from props. With the retry flag on, the group is recorded, a new
								// connection and statement are opened, and break leaves the
								// group's remaining queries; the group is then skipped after the
								// loop. A second timed-out group or a failed reconnect ends the
								// whole poll. With the flag off, the poll ends at once.
								if (error.indexOf("Socket read timed out") != -1) {
									long querytime = System.currentTimeMillis() - beforequery;
									AMLog.logOracleMonitorDebug("[OracleMonitoring getData] Query execution socket read timed out after " + (querytime / 1000) + " seconds with resourceid:" + resourceid + " for queryGroup: " + tableName + " while excuting this query: " + sql);
									AMLog.logOracleMonitorError("[OracleMonitoring getData] Query execution failed for oracle running in " + hostname + " at port: " + props.getProperty("port") + " while using the instance name: " + props.getProperty(
											"instance") + " for user name: " + props.getProperty("username") + " with ResourceID " + resourceid + ", oracle.retryquery.on.socketreadtimedout.error is enabled, so the connection is opened again and this query group is left out of this poll rather than the query being run again, while excuting this query: " + sql + " with an error message: " + error, e);
									// con is closed and set to null before the flag check, so with
									// retry off the finally block has no connection left to close.
									props.remove("Connection");
									if (con != null) {
										try {
											con.close();
										} catch (Exception e1) {
											AMLog.logOracleMonitorError("", e1);
										}
										con = null;
									}
									if (DBUtil.getGlobalConfigValueasBoolean("oracle.retryquery.on.socketreadtimedout.error")) {
										socketReadTimedOutTables.add(tableName);
										// The value is the comma-joined list of groups so far,
										// e.g. "SESSIONWAITS,OracleUsers". The connection-loss
										// branches below overwrite it with a single group name.
										dcErrors.put("DBSOCKETREADTIMEOUT", String.join(",", socketReadTimedOutTables));
										if (socketReadTimedOutTables.size() >= 2) {
											connectionLost = true;
                                        	AMLog.logOracleMonitorError("[OracleMonitoring getData] RESOURCEID = " + resourceid + ", " + socketReadTimedOutTables.size() + " query group(s) timed out on the socket, so the rest of this poll is given up : " + String.join(",", socketReadTimedOutTables)); // No I18N
											break;
										}
										try {
											// The properties from CheckAuthentication are merged
											// into props, and its Connection becomes con. A null
											// connection means the reconnect failed and the poll
											// ends.
											Properties dcProps = new OracleDataCollector().CheckAuthentication(props);
											props.putAll(dcProps);
											con = (Connection) props.get("Connection");
											if (con == null) {
											    connectionLost = true;
												AMLog.logOracleMonitorDebug("[OracleMonitoring getData] Socket read timed out for queryGroup: " + tableName + " with resourceid:" + resourceid + " and the connection could not be opened again, so the data collection is stopped for this poll.");
												break;
											}
											if (stmt != null) {
												try {
													stmt.close();
												} catch (Exception e1) {
												}
											}
											// The new statement replaces the old one, so later
											// plain queries and the tablespace helpers run on the
											// new connection.
											stmt = con.createStatement();
											stmt.setQueryTimeout(oracleQueryTimeout);
											AMLog.logOracleMonitorDebug("[OracleMonitoring getData] Socket read timed out for queryGroup: " + tableName + " with resourceid:" + resourceid + ". The connection is opened again and this query group is left out of this poll.");
										} catch (Exception exc) {
										    connectionLost = true;
											AMLog.logOracleMonitorError("[OracleMonitoring getData] Socket read timed out for queryGroup: " + tableName + " with resourceid:" + resourceid + " and the connection could not be used again : " + exc.getMessage(), exc);
											break;
										}
										// rs and ps belong to the closed connection. They are
										// released here because the break below skips the closing
										// code at the end of this catch.
										if (rs != null) {
											try {
												rs.close();
											} catch (Exception e1) {
											}
											rs = null;
										}
										if (ps != null) {
											try {
												ps.close();
											} catch (Exception e1) {
											}
											ps = null;
										}
										break;
									} else {
										// Retry disabled: stop the whole collection on a socket read timeout
										connectionLost = true;
										dcErrors.put("DBSOCKETREADTIMEOUT", tableName);
										break;
									}
								} else if (error.indexOf("Closed") != -1 || error.indexOf("IO Error: Connection timed out") != -1 || error.indexOf("Connection reset") != -1
										|| (error.indexOf("ORA-02392") != -1 && e.toString().indexOf("exceeded session limit") != -1)) {
									connectionLost = true;
									dcErrors.put("DBSOCKETREADTIMEOUT", tableName);
									break;
								} else if (error.indexOf("ORA-01013") != -1 && e.toString().indexOf("java.sql.SQLTimeoutException") != -1) {
									long querytime = System.currentTimeMillis() - beforequery;
									dcErrors.put("DBSQLTIMEOUT", dcErrors.get("DBSQLTIMEOUT") == null ? tableName : dcErrors.get("DBSQLTIMEOUT") + "," + tableName);
									AMLog.logOracleMonitorDebug("[OracleMonitoring getData] DBSQLTIMEOUT :: Query execution timed out due to ORA-01013 error after " + (querytime / 1000) + " seconds with resourceid:" + resourceid + " for queryGroup: " + tableName + " while excuting this query: " + sql);
									continue;
								}

								if (rs != null) {
									try {
										rs.close();
									} catch (Exception e1) {
									}
									rs = null;
								}

								if (ps != null) {
									try {
										ps.close();
									} catch (Exception e1) {
									}
									ps = null;
								}
								continue;
							}

							rsMetaData = rs.getMetaData();
							String value;
							rr = new Vector();
                            HashMap<String, String> attributeValues = new HashMap<String, String>();
							String jobName = "";
                            try {
                            	// The global value is a comma list of resource ids, e.g. "101,
                            	// 205" marks resource 205 as pending; ids are trimmed before
                            	// comparing. Rows of a pending resource carry UpdatedPrimaryKey.
                            	if (tableName.equalsIgnoreCase("OracleScheduledJobs")) {
                            		String resourceIdStr = String.valueOf(resourceid);
                            		String migrationPendingResids = DBUtil.hasGlobalConfigValue(migrationKey) ? DBUtil.getGlobalConfigValue(migrationKey) : "";
                            		boolean migrationPending = false;
                            		if (migrationPendingResids != null && !migrationPendingResids.trim().isEmpty()) {
                            			String trimmedResids = migrationPendingResids.trim();
                            			if (trimmedResids.contains(",")) {
                            				String[] residArray = trimmedResids.split(",");
                            				for (String resid : residArray) {
                            					if (resid != null && resid.trim().equals(resourceIdStr)) {
                            						migrationPending = true;
                            						break;
                            					}
                            				}
                            			} else {
                            				migrationPending = trimmedResids.equals(resourceIdStr);
                            			}
                            		}
                            		isMigrationComplete = !migrationPending;
                            	}
							} catch (Exception e) {
								e.printStackTrace();
							}
							while (rs.next()) {
								Properties pp = new Properties();
								// Temp and undo names are taken before the discovery filter, so a
								// tablespace filtered out of the rows is still passed to
								// removeTempTablespaceAlarmConfiguration. They are only taken when
								// the SQL contains the column list starting with tablespace_name,
								// contents. attributeValues is shared by all rows and overwritten
								// row by row.
								if(tableName.equalsIgnoreCase("TABLESPACESTATUS") || (tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION"))) {
									// Get the contents attribute Value from "contents" column
									String contents = rs.getString("contents");
									// Checks for related Disable Alert global value
									boolean disableTempTablespaceAlert = DBUtil.getGlobalConfigValueasBoolean("am.oracle.disabletempTablespace.alert");
									boolean disableUndoTablespaceAlert = DBUtil.getGlobalConfigValueasBoolean("am.oracle.disableUndoTablespace.alert");
                                    int queryIndex = sql.indexOf("SELECT tablespace_name, contents,");
									// Collects temporary tablespaces when their alert is disabled
									if (queryIndex != -1 && disableTempTablespaceAlert && "TEMPORARY".equalsIgnoreCase(contents)) {
										tempAndUndoTablespaceList.add(rs.getString(1));
									}
									// Collects undo tablespaces when their alert is disabled
									if (queryIndex != -1 && disableUndoTablespaceAlert && "UNDO".equalsIgnoreCase(contents)) {
										tempAndUndoTablespaceList.add(rs.getString(1));
									}
									attributeValues.put(OracleDBConnectionUtil.ORACLE_DISCOVERYFILTER_ARGS[0], rs.getString("tablespace_name"));
									attributeValues.put(OracleDBConnectionUtil.ORACLE_DISCOVERYFILTER_ARGS[1], rs.getString("contents"));
									if (filter != null && !filter.doesDiscoveryPatternMatches("TABLESPACE", attributeValues)) {
										continue;
									}
								}
							    if(tableName.equalsIgnoreCase("OracleScheduledJobs")) {
							    	jobName = "ORACLE-DB-server".equals(monitorType)?rs.getString("job_name"):"OraclePDB".equals(monitorType)?rs.getString("jobname"):"";
							    	String jobOwner = rs.getString("owner");
							    	String jobNameForFilter = jobName;
							    	// The owner prefix is stripped only for filtering: job
							    	// "HR_CLEANUP" owned by HR is matched as "CLEANUP".
							    	if (jobOwner != null && jobName.startsWith(jobOwner + "_")) {
							    		jobNameForFilter = jobName.substring(jobOwner.length() + 1);
							    	}
							    	attributeValues.put(OracleDBConnectionUtil.ORACLE_DISCOVERYFILTER_ARGS[2], jobNameForFilter);
							    	attributeValues.put(OracleDBConnectionUtil.ORACLE_DISCOVERYFILTER_ARGS[3], rs.getString("currentstate"));
                                    if (filter != null && !filter.doesDiscoveryPatternMatches("SCHEDULEDJOBS", attributeValues)) {
										continue;
									}
							    }
                                if (tableName.equalsIgnoreCase("OracleUsers")) {
                                    attributeValues.put(OracleDBConnectionUtil.ORACLE_DISCOVERYFILTER_ARGS[4], rs.getString("USERNAME")); //No i18N
                                    if (filter != null && (!filter.doesDiscoveryPatternMatches("USERS", attributeValues))) { //No i18N
                                        continue;
                                    }
                                }
								for (int index = 0; index < mapVector.size(); index++) {
									String mapName = (String) mapVector.elementAt(index);
									value = rs.getString(index + 1);
									String columnTypeName = rsMetaData.getColumnTypeName(index + 1);
									int columnType = rsMetaData.getColumnType((index + 1));
									
									// Decimal NUMERIC values are rounded half-up to two places and
									// then pass through double: "3.14159" gives "3.14", "2.005"
									// gives "2.01" and "7.10" gives "7.1". If BigDecimal cannot
									// parse the value, it is rounded to a whole number instead.
									if (Types.NUMERIC == columnType && value != null && (value.indexOf(".") != -1)) {
										try {
											BigDecimal instance = new BigDecimal(value);
											instance = instance.setScale(2, RoundingMode.HALF_UP);
											value = String.valueOf(instance.doubleValue());
										} catch (Exception e) {
											double val = Double.parseDouble(value);
											long convertedVal = Math.round(val);
											value = String.valueOf(convertedVal);
										}
									} else if(columnTypeName != null && columnTypeName.equals("NUMBER") && value != null){
											double val = Double.parseDouble(value);
											long convertedVal = Math.round(val);
											value = String.valueOf(convertedVal);
									}else if (columnTypeName != null && columnTypeName.equals("VARCHAR2")) {
										// An empty or null VARCHAR2 is read again as raw bytes and
										// decoded as UTF-8. The value stays null only when the
										// bytes are null too.
										if (value == null || value.isEmpty()) {
											byte[] bytes = rs.getBytes(index + 1);
											if(bytes != null){
												value = new String(bytes, StandardCharsets.UTF_8);
											}
										}
									}
									// A null Error column of the archive destination details means there are no errors; show "No Errors" so it differs from blank values
									if (value == null && "OracleArchiveDestDetails".equals(tableName) && "Error".equalsIgnoreCase(mapName)) {
										value = "No Errors";
									}
									if (value == null) {
										value = "";
									}

									if ("OracleScheduledJobs".equals(tableName)) {
										if (!isMigrationComplete) {
											pp.put("UpdatedPrimaryKey", jobName);
										}
										// The display name drops everything up to the first
										// underscore whatever the owner. "HR_CLEANUP" shows as
										// "CLEANUP" and "A_B_C" as "B_C", while a name without an
										// underscore is kept whole.
										pp.put("display name", jobName.substring(jobName.indexOf('_') + 1).trim());
									}
									pp.put(mapName, value);
								}
								
								rr.add(pp);
							}
							queryOutput.add(rr);

							if (rs != null) {
								try {
									rs.close();
								} catch (Exception e) {
								}
								rs = null;
							}

							if (ps != null) {
								try {
									ps.close();
								} catch (Exception e) {
								}
								ps = null;
							}
						}
						if(connectionLost) {
							break;
						}
						if(socketReadTimedOutTables.contains(tableName)) {
							continue;
						}
						// An empty group is dropped when any group, not only this one, hit a query
						// timeout on this poll. It is also dropped when this group's name is among
						// the refused names. The refused set holds recordedNameForQuery names, so
						// that match only works where the recorded name equals the group name.
						if (((queryOutput.isEmpty()) || ((queryOutput.size() == 1) && (((Vector) queryOutput.get(0)).isEmpty()))) && (dcErrors.get("DBSQLTIMEOUT") != null || tablesDoNotHavePermission.contains(tableName))) {
							continue;
						}

						// Other empty groups are dropped, except the listed ones, which go on to
						// their handlers even with no rows.
						if (((queryOutput.isEmpty()) || ((queryOutput.size() == 1) && (((Vector) queryOutput.get(0)).isEmpty())))) {
							// LOCKSTATICS Disable Global Condition
							if (this.oracleDCUtil.getGlobalDisableDataCollection(monitorType, "LOCKANDWAITS") && tableName.equals("LOCKSTATICS")) {
								clearAlarmsofLocks(resourceid, monitorType, (Long) resourceDetails.get("collectiontime"));
							}
							if (!tableName.matches("OracleAlertLogList|OracleUsers|OracleProcess|OracleInvalidObjects|OracleInvalidIndexes|OracleRedoLogGroups|OracleRedoLogMembers|TABLESPACESTATUS|TABLESPACESTATUSWITHOUTAUTOEXTENSION|OracleScheduledJobs|LOCKSTATICS|BLOCKEDSESSIONS|OracleLogApplyGap|ActiveLongRunningQueryDetails|InActiveLongRunningQueryDetails|QueryExecutionPlanDetails|OracleStaleObjects")) {
								continue;
							}
						}
						try {
							if (tableName.matches("INSTANCEDETAILS|SGADETAILS|JAVAPOOL|SGASTATUS|INSTANCESTATUS|REDODETAILS|DATABASESIZESTATISTICS|SESSIONSTATUS")) {
								iterateAndAddColumns(queryOutput, toReturn, delimiter, resourceid);
								// A standby control file with a standby role records
								// DBNOTOPENONSTANDBY. Only openMode=MOUNTED also marks the
								// database not open, which skips later tablespace groups and
								// consolidation. An open read-only physical standby gets the
								// warning but its tablespaces are still collected.
								if (tableName.equals("INSTANCEDETAILS")) {
									if (toReturn.indexOf("controlFileType=STANDBY") != -1 && (toReturn.indexOf("dbRole=PHYSICAL STANDBY") != -1 || toReturn.indexOf("dbRole=LOGICAL STANDBY") != -1 || toReturn.indexOf("dbRole=SNAPSHOT STANDBY") != -1)) // No I18N
									{
										dcErrors.put("DBNOTOPENONSTANDBY", "DBNOTOPENONSTANDBY"); // No I18N
										dbNotOpenError = true;
										if (toReturn.indexOf("openMode=MOUNTED") == -1) {
											dbNotOpenError = false;
										}
									}
								}
							} else if (tableName.matches("PGA_STATS|OracleRPODetails|OracleBackUpJobsCount")) {
								this.oracleDCUtil.getNameVsValues(queryOutput, toReturn, delimiter);
							} else if (OracleDataCollectionUtil.confTablesList.contains(tableName) || ("OraclePDB".equals(monitorType) && OracleDataCollectionUtil.confTablesListSpecificToPDB.contains(tableName))) {
								// This is the same exclusion applied before the queries, for RAC
								// nodes that are not the common container.
								if(!(!standaloneOracleMonitor && !isRACCommonContainer && OracleDataCollectionUtil.confMOTablesList.contains(tableName))) { // not inserting rows if pdb/common data is not added
									addRowsAndColumns(queryOutput, toReturn, tableDelimiter, tableName, resourceDetails, monitorType, isMigrationComplete);
								}
							} else if (tableName.matches("TABLESPACESTATUS|TABLESPACESTATUSWITHOUTAUTOEXTENSION") && !dbNotOpenError) {
								// Tablespace rows are only gathered here. They are merged and
								// written after the loop, once temp and undo details are added.
								tableSpaceDCFlag = true;
								if (standaloneOracleMonitor || isRACCommonContainer) { // if standalone or isRACCommon
									combineQueryValues(queryOutput, tableSpaceDetails, "tableSpaceName", resourceid);
								}
							} else if ("REDOPERFORMANCE".equals(tableName)) {
								calculateUsingRawValues(queryOutput, toReturn, delimiter, tableName, resourceDetails);
							} else {
								iterateAndInsertData(queryOutput, resourceDetails, monitorType, tableName, resourceid);
							}
						} catch (Exception e) {
							AMLog.logOracleMonitorError("[OracleMonitoring getData] RESOURCEID = " + resourceid, e);
						}
					}

					// Tablespace data is consolidated only for a standalone monitor or the RAC common data container
					groupsWereTried = true;
                    if (!socketReadTimedOutTables.isEmpty()) {
                        AMLog.logOracleMonitorDebug("[OracleMonitoring getData] resourceid:" + resourceid + " ::"
                                + " Query group(s) left out of this poll because of a socket read timeout : " + socketReadTimedOutTables);
                    }
					String dcSocketErrorTableName = dcErrors.get("DBSOCKETREADTIMEOUT") == null ? "" : dcErrors.get("DBSOCKETREADTIMEOUT"); // No I18N
					String dcTimeOutErrorTableName = dcErrors.get("DBSQLTIMEOUT") == null ? "" : dcErrors.get("DBSQLTIMEOUT"); // No I18N
					// indexOf("TABLESPACESTATUS") also matches
					// TABLESPACESTATUSWITHOUTAUTOEXTENSION, and "TABLESPACE" matches both in the
					// SQL timeout list. A timeout in either tablespace group therefore stops
					// consolidation.
					boolean consolidateTablespaceData = (tableSpaceDCFlag && dcSocketErrorTableName.indexOf("TABLESPACESTATUS") == -1 && dcTimeOutErrorTableName.indexOf("TABLESPACE") == -1); 
					
					// stmt here is the one reopened after a socket timeout, if there was one.
					if ((standaloneOracleMonitor || isRACCommonContainer) && dcComponentsStatus != null && !dbNotOpenError && consolidateTablespaceData && ((dcComponentsStatus.get("TableSpaceDetailsAndStatus") != null && (Boolean) dcComponentsStatus.get("TableSpaceDetailsAndStatus")) || (dcComponentsStatus.get("OraclePDBTableSpaceDetailsAndStatus") != null && (Boolean) dcComponentsStatus.get("OraclePDBTableSpaceDetailsAndStatus")))) {
						getTemporaryTableSpaceDetails(stmt, tableSpaceDetails, resourceid, monitorType);
						getUndoTableSpaceDetails(stmt, tableSpaceDetails, resourceid, monitorType);
						getConsolidatedData(tableSpaceDetails, toReturn, tableDelimiter, "TableSpace", monitorType, resourceid);
					}
					if (queryPermissionError) {
						toReturn.append("script_message=" + queryPermissionErrorMessage + "\n");
					}
					// Tablespace alarms are cleared when the database is not open or tablespace
					// data was not consolidated. This only happens while a tablespace component is
					// on and alerts are not suppressed for maintenance.
					if (dbNotOpenError || (dcComponentsStatus != null && !consolidateTablespaceData)) {
						if (((dcComponentsStatus.get("TableSpaceDetailsAndStatus") != null && (Boolean) dcComponentsStatus.get("TableSpaceDetailsAndStatus")) || (dcComponentsStatus.get("OraclePDBTableSpaceDetailsAndStatus") != null && (Boolean) dcComponentsStatus.get("OraclePDBTableSpaceDetailsAndStatus"))) && !AMCacheHandler.isSuppressAlertsDuringMaintenance(String.valueOf(resourceid))) {
							clearTablespaceAlarmsForNotOpen(String.valueOf(resourceid), monitorType);
						}
					}

					if (DBUtil.getGlobalConfigValueasBoolean("am.oracle.disabletempTablespace.alert") || DBUtil.getGlobalConfigValueasBoolean("am.oracle.disableUndoTablespace.alert")) {
						if (!tempAndUndoTablespaceList.isEmpty()) {
							removeTempTablespaceAlarmConfiguration(String.valueOf(resourceid), tempAndUndoTablespaceList, monitorType);
						}
					}
					conftable.put(resourceid, resourceid);
					if ("ORACLE-DB-server".equals(monitorType)) {
						// A resource whose groups include no static table still gets "false" here,
						// so a static group appearing later is not collected for it.
						if (!collectstaticdata.containsKey(resourceid)) {
							collectstaticdata.put(resourceid, "false");
						}
					} else if ("OraclePDB".equals(monitorType)) {
						if (!OraclePDBMonitoring.collectstaticdata.containsKey(resourceid)) {
							OraclePDBMonitoring.collectstaticdata.put(resourceid, "false");
						}
					}
					String dbType = "Non-CDB";
					// PDB discovery and the isCDB check run for Oracle DB Server from version 12, standalone or RAC common container only
					if ("ORACLE-DB-server".equals(monitorType) && DBMajVersion >= 12 && (isRACCommonContainer || standaloneOracleMonitor)) {
						// isCDB is written to the monitor's argument table only when it differs
						// from the last poll's value.
						if (!props.getProperty("isCDB").equalsIgnoreCase(props.getProperty("isCDBValueInLastPoll"))) {
							PreparedStatement pstmt = null;
							try {
								String cdb = props.getProperty("isCDB");
								pstmt = AMConnectionPool.getPreparedStatement("update AM_ARGS_" + baseid + " set " + DBQueryUtil.escapeDBColumn("isCDB") + "= ? where RESOURCEID= ?"); // No I18N
								pstmt.setString(1, cdb);
								pstmt.setInt(2, resourceid);
								AMConnectionPool.executeUpdateStmt(pstmt);
							} catch (Exception e) {
								AMLog.logOracleMonitorError("", e);
							} finally {
								AMConnectionPool.closePreparedStatement(pstmt);
							}
						}
						dbType = "yes".equalsIgnoreCase(props.getProperty("isCDB")) ? "CDB" : "Non-CDB";

						// PDB discovery is skipped after any socket timeout or lost connection on
						// this poll.
						if ("CDB".equalsIgnoreCase(dbType) && dcErrors.get("DBSOCKETREADTIMEOUT") == null) {
							// Do PDB discovery if discoverPDB is enabled
							if ("yes".equalsIgnoreCase(props.getProperty("discoverPDB"))) {
								// Refresh the cached services of each PDB of this resource
								OracleDBConnectionUtil.setResourceIDVsServices(resourceid, con);
								ResultSet rsMultitenant = null;
								try {
									toReturn.append("<--childresource OraclePDB starts-->\n");
									String pdbList = "";
									List<String> tempList = new ArrayList<String>();
									int oraclePDBBaseId = NewMonitorUtil.getBaseId("OraclePDB");
									String host = props.getProperty("host");
									int port = Integer.parseInt(props.getProperty("port"));
									int oracleSocketTimeout = Integer.parseInt(props.getProperty("oracleSocketTimeout"));
									oracleQueryTimeout = Integer.parseInt(props.getProperty("oracleQueryTimeout"));
									String pdbName, pdbInstanceName;
									boolean isPDBAlreadyAdded = false;
									long oracleMonitorResourceID, oraclePDBMonitorResourceID;
									toReturn.append("Resource Name|Display Name|@Argument-host|@Argument-instance|@Argument-port|@Argument-oracleSocketTimeout|@Argument-oracleQueryTimeout|@Argument-allowEdit\n");
									// One row per PDB, named after its earliest-created active
									// service. con_id above 2 leaves out the root and the seed
									// container.
									rsMultitenant = stmt.executeQuery("SELECT pdbName, instanceName FROM (SELECT p.NAME AS pdbName, s.name as instanceName, s.creation_date AS earliest_creation_time, ROW_NUMBER() OVER (PARTITION BY p.con_id  ORDER BY s.creation_date ASC) AS rn FROM v$active_services s JOIN v$pdbs p ON s.CON_ID = p.CON_ID WHERE s.con_id > 2) WHERE rn = 1");
									while (rsMultitenant.next()) {
										pdbName = rsMultitenant.getString("pdbName");
										pdbInstanceName = rsMultitenant.getString("instanceName");
										isPDBAlreadyAdded = false;
										// A PDB already monitored through one of its services
										// under an Oracle DB monitor is listed in a warning
										// instead of being discovered. Otherwise, if no PDB
										// monitor exists for it, a child row is written in the
										// header's column order with allowEdit false.
										if (DBUtil.resourceIDVsServices.containsKey(resourceid)) {
											Map<String, ArrayList<String>> pdbVsServices = DBUtil.resourceIDVsServices.get(resourceid);
											ArrayList<String> servicesList = pdbVsServices.get(pdbName);					
											ListIterator<String> it = (servicesList != null) ? servicesList.listIterator() : (new ArrayList<String>()).listIterator();
											while (it.hasNext()) {
												String serviceName = it.next();
												oracleMonitorResourceID = OracleDBConnectionUtil.checkIfPDBAlreadyAdded(host, pdbName, serviceName, port, baseid);
												if (oracleMonitorResourceID != -1) {
													isPDBAlreadyAdded = true;
													if (pdbList.length() >= 1) {
														pdbList += ",";
													}
													pdbList += pdbInstanceName;
													tempList.add(String.valueOf(oracleMonitorResourceID));
												}
											}
										}
										if (!isPDBAlreadyAdded) {
											oraclePDBMonitorResourceID = OracleDBConnectionUtil.checkIfPDBAlreadyAdded(host, pdbName, null, port, oraclePDBBaseId);
											if (oraclePDBMonitorResourceID == -1) {
												toReturn.append(pdbName).append("|").append(pdbName).append("|").append(host).append("|");
												toReturn.append(pdbInstanceName).append("|").append(port).append("|").append(oracleSocketTimeout).append("|");
												toReturn.append(oracleQueryTimeout).append("|").append("false").append("\n");
												AMLog.logOracleMonitorDebug("[OracleMonitoring getData] Adding Oracle PDB instance for the resourceid : " + resourceid + ", hostName : " + props.getProperty("host") + ", user : " + props.getProperty("username") + ", pdbName : " + pdbName + ", instanceName : " + pdbInstanceName + ", port : " + props.getProperty("port"));
											}
										}
									}
									String errorMessage = null;
									if (tempList.size() > 0) {
										errorMessage = FormatUtil.getString("am.webclient.oracle.pdb.already.exists.error", new String[] { pdbList, DBUtil.getDisplaynameforResourceID(FormatUtil.join(tempList, ","), true) });
										dcErrors.put("WarningForAlreadyAddedPDBs", errorMessage);
									}
									// The end marker is written on both the normal and the failure
									// path, so the opened child block is closed.
									toReturn.append("<--childresource OraclePDB ends-->\n");
								} catch (Exception e) {
									AMLog.logOracleMonitorError("[OracleMonitoring getData] Error while adding Oracle PDB instance for the resourceid : " + resourceid + ", hostName : " + props.getProperty("host") + ", user : " + props.getProperty("username") + ", port : " + props.getProperty("port") + ", Message => " + e.getMessage(), e);
									toReturn.append("<--childresource OraclePDB ends-->\n");
								} finally {
									if (rsMultitenant != null) {
										try {
											rsMultitenant.close();
										} catch (Exception e) {
										}
									}
								}
							}
						}
					}
					toReturn.append("dbType" + delimiter + dbType + "\n");

					// Checking MO template of RAC nodes
					if (!standaloneOracleMonitor && isRACNode) {
						// Only RAC nodes reach this, so oracleRACResID is a non-empty id here.
						checkAndUpdateCommonChildMOs(resourceid, newCommonDataContainerResID.longValue(), monitorType, DBServersCommonUtil.commonComponentsListRACInstance, Long.parseLong(oracleRACResID));
					}
				}
			} else {
				// With no connection or a backend lookup failure, only error lines are returned.
				// An extra error line is added when authentication is "failed" and availability is
				// "0".
				toReturn.append("script_message=" + (String) props.getProperty("error") + "\n");
				toReturn.append("script_code=error\n");
				toReturn.append("custom_dc_error_message=" + (String) props.getProperty("error") + "\n");
				toReturn.append("custom_dc_error_code=error\n");
				if ("failed".equals(props.get("authentication")) && "0".equals(props.get("availability"))) {
					toReturn.append("error=" + (String) props.getProperty("error") + "<br>\n");
				}
				AMLog.logOracleMonitorDebug("[OracleMonitoring getData] DataCollection returned when connection is null for Id::" + resourceid);
			}
		} catch (Exception ex) {
			AMLog.logOracleMonitorError("[OracleMonitoring getData] " + ApplnMonitorUtil.getString(" ERROR FROM ORACLE DATA COLLECTOR for " + resourceid + " running at port " + props.getProperty("port")), ex);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				rs = null;
			}

			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				stmt = null;
			}
			try {
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
				con = null;
			}

			AMConnectionPool.closePreparedStatement(ps);
		}

		long dcEndTime = System.currentTimeMillis();

		AMLog.logOracleMonitorDebug("[OracleMonitoring getData] DataCollection for " + resourceid + " running at port " + props.getProperty("port") + " started @ " + FormatUtil.formatDT(String.valueOf(dcStartTime)) + " completed @" + FormatUtil.formatDT(String.valueOf(dcEndTime)) + " and took " + (dcEndTime - dcStartTime) + " ms");
		// Clears this poll's "true" mark, so static groups are skipped from the next poll on.
		if ("ORACLE-DB-server".equals(monitorType)) {
			if (collectstaticdata.containsKey(resourceid) && collectstaticdata.get(resourceid).equals("true")) {
				collectstaticdata.put(resourceid, "false");
			}

			// activeSessionCount is a static shared by every instance and every resource. The
			// server limit it is compared with must parse as an int.
			if (activeSessionCount > Integer.parseInt(DBUtil.getServerConfigValue("am.oracle.session.activecount.limit")) && DBUtil.getServerConfigValueasBoolean("am.oracle.session.activecount.limit.exceed.enable")) {
				dcErrors.put("ACTIVESESSIONLIMITEXCEED", String.valueOf(activeSessionCount));
			}

		} else if ("OraclePDB".equals(monitorType)) {
			if (OraclePDBMonitoring.collectstaticdata.containsKey(resourceid) && OraclePDBMonitoring.collectstaticdata.get(resourceid).equals("true")) {
				OraclePDBMonitoring.collectstaticdata.put(resourceid, "false");
			}

			if (activeSessionCount > Integer.parseInt(DBUtil.getServerConfigValue("am.oraclepdb.session.activecount.limit")) && DBUtil.getServerConfigValueasBoolean("am.oraclepdb.session.activecount.exceed.enable")) {
				dcErrors.put("ACTIVESESSIONLIMITEXCEED", String.valueOf(activeSessionCount));
			}
		}

		// The permissionValue lists the query groups refused for lack of permission, or NODATA when none was refused.
		String permissionValue = null;
		// When the query groups were not all run on this poll, the previously recorded value is reported again.
		boolean everyGroupWasTried = groupsWereTried && !dbNotOpenError && dcErrors.get("DBSOCKETREADTIMEOUT") == null;
		if (!everyGroupWasTried) {
			permissionValue = tablesDoNotHavePermissionFromDB;
		} else {
            // This runs before NODATA is added, so any change it makes to the set decides whether
            // NODATA is written.
            keepTimedOutGroupsAsRecorded(dcErrors.get("DBSQLTIMEOUT"), tablesDoNotHavePermission, tablesDoNotHavePermissionFromDB, DBMajVersion, collectedThisPoll);
            if(tablesDoNotHavePermission.isEmpty()) {
				// NODATA marks a full pass in which no group was refused.
				tablesDoNotHavePermission.add("NODATA");
			}
			permissionValue = viewPermissions.format(tablesDoNotHavePermission, tablesDoNotHavePermissionFromDB);
		}
			
		if(permissionValue != null) {
			toReturn.append("TablesDoNotHavePermission").append("=").append(permissionValue).append("\n");
		}
		retOutput.put("toReturn", toReturn.toString());
		retOutput.put("dcErrors", dcErrors);
		return retOutput;

	}

}
