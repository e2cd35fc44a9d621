/*
 * Turns one agent-reported host snapshot into stored performance rows, child monitor objects such
 * as disks, CPU cores and interfaces, configuration details and threshold alerts. A subclass
 * builds an instance either from the JSON payload or from inventory data, then calls the protected
 * steps it needs; each step reads one section of jsonData or of the parser built from the same
 * text, writes rows through AMConnectionPool or a helper, and applies thresholds for
 * collectionTime unless the instance is in bulk mode. insertBulkDataForLinux and
 * insertBulkDataForWindows chain a fixed set of steps and end with a default availability and
 * health row. For a live poll, affectAvailabilityAndHealthAttribute and updateErrors report the
 * outcome from hostErrorMsg and error_message, which the other steps and
 * isMonitorInUnManagedAndMaintenance may fill in first. Most section steps catch and log their own
 * exceptions, so one failing section does not stop the rest.
 */
package com.adventnet.appmanager.serveragent.util;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.MonitorDCSettingsCacheHandler;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor;
import com.adventnet.appmanager.server.hostresources.dto.NetworkInterfaceDTO;
import com.adventnet.appmanager.server.hostresources.util.HostAttrbOutputParser;
import com.adventnet.appmanager.server.hostresources.util.HostAttrbOutputProcess;
import com.adventnet.appmanager.server.hostresources.util.HostConfInfoGeneric;
import com.adventnet.appmanager.server.hostresources.util.HostNetworkInterfaceUtil;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.server.hostresources.util.ServerMOUtil;
import com.adventnet.appmanager.serveragent.factory.ServerAgentInterface;
import com.adventnet.appmanager.serveragent.model.InventoryData;
import com.adventnet.appmanager.serveragent.model.MonitorHostInfo;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.CronUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.talrazo.plus.server.util.ServerMonitorParser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base: the concrete agent class picks which steps to run and in what order, and the
 * fields below carry the snapshot's identity, mode and error state from one step to the next.
 */
public abstract class HostResourceMonitorUtil implements ServerAgentInterface{

	/**
	 * Parsed payload; it stays null when the inventory constructor is used, so every method that
	 * reads it needs the JSON constructor.
	 */
	protected JSONObject jsonData = null;
	protected MonitorHostInfo serverInfo = null;
	/**
	 * Supplies attribute ids by name and OS type through getAttributeId, and persists disks,
	 * uptime, adapters and cron checks.
	 */
	protected HostResourceMonitor hrm = new HostResourceMonitor();
	/**
	 * Shared threshold applier; each applyThreshold call is keyed by a resource id, an attribute
	 * id, the value and collectionTime.
	 */
	protected AMThresholdApplier apply = new AMThresholdApplier();
	protected InventoryData inventoryData = null;
	/**
	 * Captured when the object is built, before any section is parsed.
	 */
	protected long dcStartTime = System.currentTimeMillis();
	/**
	 * Filled by updateErrors from ServerAgentUtil just before the error row is written.
	 */
	protected long nextpoll;
	/**
	 * Message key reported by updateErrors; isMonitorInUnManagedAndMaintenance swaps it for the
	 * maintenance key when collection should not proceed.
	 */
	String error_message = "am.datacollection.success";
	String error_type = "information";
	/**
	 * Empty means success for attribute 721 in affectAvailabilityAndHealthAttribute; it is handed
	 * to the Windows interface helper and the NTP sources update, so text those calls append there
	 * changes the host's reported status.
	 */
	StringBuffer hostErrorMsg = new StringBuffer();
	/**
	 * 2 marks bulk processing of old data; determineProcessingTypeBasedOnTimeDiff can switch a
	 * live value of 0 to 2 after construction.
	 */
	public int dcType = 0;
	private ServerMonitorParser parser = null;
	protected long resourceId;
	protected String resType;
	protected long collectionTime;
	protected String resName;
	/**
	 * Set only by the JSON constructor when type is 2; while true, every threshold,
	 * pattern-matcher and alert call in this class is skipped, and helpers are passed the matching
	 * flag so they also store data without alerting.
	 */
	private boolean isBulkdataProcess = false;
	/**
	 * Boxed -1 used as the "missing" default for the page memory fields.
	 */
	Long defaultValueLong = -1L;
	/**
	 * Builds a live or bulk processor from the agent's JSON text; the same text feeds both the
	 * parser used for nested lookups and jsonData used for arrays.
	 */
	public HostResourceMonitorUtil(String jsonData, MonitorHostInfo serverInfo,int type) throws Exception {
		try {
		this.serverInfo = serverInfo;
		parser = new ServerMonitorParser(jsonData);
		this.resourceId = serverInfo.getResourceId();
		this.resType = serverInfo.getResourceType();
		// collectionTime must be numeric text; a NumberFormatException here is not a
		// JSONException, so it escapes without the log below.
		this.collectionTime = Long.parseLong(serverInfo.getCollectionTime());
		this.resName = serverInfo.getResourceName();
		this.dcType = type;
		// Type 2 is the only value that turns on bulk mode; 0 is treated as live by
		// determineProcessingTypeBasedOnTimeDiff.
		if(type == 2){
			isBulkdataProcess = true;
		}
		this.jsonData = new JSONObject(jsonData);
		}catch(JSONException e) {
			AMLog.serverAgentErr("Json data is invalid for this resourceId "+this.resourceId+ " resType "+this.resType+" message "+e.getMessage(), e);
			e.printStackTrace();
			throw e;
		}
	}
 	
	/**
	 * Inventory-only constructor: resourceId, resType, resName and collectionTime stay at 0 or
	 * null, and jsonData and parser stay null, so it suits updateConfigurationDetails, which reads
	 * serverInfo and inventoryData.
	 */
	public HostResourceMonitorUtil(MonitorHostInfo serverInfo, InventoryData inventoryData, int type) {
		this.serverInfo = serverInfo;
		this.inventoryData = inventoryData;
		this.dcType = type;
	}
	
	/**
	 * Stores per-core CPU attributes through the generic HostAttrbOutputProcess.update path under
	 * the "CpuCoreUsage" group; insertCPUCore is the batch variant used for bulk data.
	 */
	protected void parseAndUpdateCpuDetails() {
		try {
			// A payload without a "cpu" array is logged and skipped rather than treated as an
			// error.
			if(!jsonData.has("cpu")) {
				AMLog.serverAgentDC("CPU Info is not available for this resourceId "+this.resourceId+" resourceType "+this.resType);
			return;
			}
			
			HashMap attributeValueMapping = parseCPUCore(jsonData.getJSONArray("cpu"));
			HostAttrbOutputProcess.update((int) resourceId, resType, resName, "CpuCoreUsage", attributeValueMapping,
					String.valueOf(collectionTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Major page faults are not reported by the agent, so -1 is stored alongside the context
	 * switch count.
	 */
	protected void parseAndUpdateKernalInfo() {
		try {
			Long contextSwitch = parseContextSwitch();
			Long major_page_faults = -1l;
			int resultCode = HostAttrbOutputProcess.insertKernelData(resourceId, major_page_faults, contextSwitch, collectionTime);
			// Thresholds are applied only when the insert reports at least one affected row, so a
			// failed or empty insert raises no alert.
			if(resultCode > 0) {
				HostAttrbOutputProcess.applyThresholdsForKernel((int) resourceId, major_page_faults, contextSwitch, collectionTime, resType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Interfaces come from getNetworkInfo, which already maps zero counters to -1; an empty list
	 * skips persistence entirely.
	 */
	protected void parseAndUpdateNetworkInfo() {
		try {
			List<NetworkInterfaceDTO> overallNetworkList = getNetworkInfo();
			Properties hostProps = new Properties();
			if (!overallNetworkList.isEmpty()) {
				hostProps.put("resourceName", serverInfo.getResourceName());
				// The last flag is true for live data, so the helper may alert; the fresh
				// StringBuffer means any error text it writes is not kept.
				HostNetworkInterfaceUtil.persistNetworkInterface(overallNetworkList, (int) resourceId, resType, hostProps,
						collectionTime, new StringBuffer(), !isBulkdataProcess);
			}
		} catch(Exception e) {
			AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: " + resourceId + " :: parseAndUpdateNetworkInfo failed :: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Windows path: builds the 13-column rows from getNetworkInterfaceWindows and passes OSTYPE
	 * along with the resource name.
	 */
	protected void parseAndUpdateNetworkInterfaceWindows() {
		try {
			Vector<ArrayList<String>> NetworkInterface = getNetworkInterfaceWindows();
			Properties hostProps = new Properties();
			hostProps.put("resourceName", serverInfo.getResourceName());
			hostProps.put("OSTYPE", serverInfo.getResourceType());
			if (NetworkInterface != null && NetworkInterface.size()>0) {
				HostNetworkInterfaceUtil.getNetworkInterface(NetworkInterface, (int) resourceId, hostProps, null,
						collectionTime, hostErrorMsg);
			}
		} catch (Exception e) {
			AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: " + resourceId + " :: parseAndUpdateNetworkInterfaceWindows failed :: " + e.getMessage(), e);
		}
	}

	/**
	 * Writes one row per non-ignored disk plus one aggregate row for the host into
	 * HostDiskUtilDataCollected, creating disk child objects as needed, then lets hrm reconcile
	 * the list of disks seen in this poll.
	 */
	protected void parseAndUpdateDiskInfoDetails() {
		PreparedStatement pstmt = null;
		String monitorResourceName = serverInfo.getResourceName();
		String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(resType);
		// Ignore patterns come from the monitor's data collection settings, resolved for the
		// performance resource type of this OS.
		String ignoredDisk = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(resourceId, performanceResourceType, "Disk_Ignore");
		ArrayList<String> ignoreDisks = FormatUtil.getIgnoredDisks(ignoredDisk);
		try {
			if (!jsonData.has("disk") || jsonData.isNull("disk")) {
				AMLog.serverAgentDC("parseAndUpdateDiskInfoDetails disk data is not available for the resourceId "+this.resourceId);
				return;
			}
			// Loaded once so existing disk objects are reused by name instead of created again for
			// each poll.
			HashMap<String, HashMap<String, Object>> childMoDetails = getExistingServerComponentsInDB();
			JSONArray discData = jsonData.getJSONArray("disk");
			Long totalFree = 0l;
			Long totalUsed = 0l;
			Long totalSize = 0l;
			int totalFreePercent = -1;
			int totalUsedPercent = -1;
			ArrayList disks = new ArrayList();
			// One statement serves both the per-disk rows and the aggregate row; all are batched
			// and run together at the end.
			pstmt = AMConnectionPool.getPreparedStatement("INSERT INTO HostDiskUtilDataCollected VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
			for (int i=0;i<discData.length();i++) {
				try {
					JSONObject jsonObj = discData.getJSONObject(i);
					String diskName = jsonObj.getString("name");
					String resourceName = monitorResourceName+":DiskUtilization-" + diskName;
					// A pattern containing "*" matches by case-insensitive prefix with its last
					// character dropped, so "sd*" ignores "sda1" and "sdb"; any other pattern must
					// equal the disk name ignoring case.
					if (ignoreDisks.stream().anyMatch(s -> s.contains("*") ? diskName.toLowerCase().startsWith(s.toLowerCase().trim().substring(0,s.length()-1)) : s.equalsIgnoreCase(diskName))) {
						AMLog.serverOut("HOSTRESOURCE:"+monitorResourceName + ":Ignore disk " + diskName	+ " from monitoring");
						continue;
					}
					// Collected names are what checkForDisk compares against known disks, so
					// ignored disks are deliberately left out.
					disks.add("DiskUtilization-" + jsonObj.getString("name"));
					long diskId = -1;
					// Reuses the id of a known disk object when the "Disk" group holds this name;
					// otherwise createMO makes or finds one under this host.
					if (childMoDetails.get("Disk") != null && (childMoDetails.get("Disk") == null || childMoDetails.get("Disk").containsKey(resourceName))) {
						diskId = (Long) childMoDetails.get("Disk").get(resourceName);
					}
					else {
						diskId = ServerMOUtil.createMO(resourceId, resType, "Disk", resourceName, true);
					}
					// Missing fields default to 0, so a disk entry with no figures still gets a
					// row of zeros.
					long usedPercent = ServerMonitorParser.getFieldValueAsLong(jsonObj, "duper", 0l);
					long usedMB = ServerMonitorParser.getFieldValueAsLong(jsonObj, "dused", 0l);
					long freePercent = ServerMonitorParser.getFieldValueAsLong(jsonObj, "dfper", 0l);
					long freeMB = ServerMonitorParser.getFieldValueAsLong(jsonObj, "dfree", 0l);
					String fileSystem = ServerMonitorParser.getFieldValueAsString(jsonObj, "filesystem", "");

					// Host totals add the MB figures only; the per-disk percentages are not
					// averaged.
					totalFree += freeMB;
					totalUsed += usedMB;

					pstmt.setLong(1, diskId);
					pstmt.setLong(2, usedMB);
					pstmt.setLong(3, usedPercent);
					pstmt.setLong(4, freeMB);
					pstmt.setLong(5, freePercent);
					pstmt.setLong(6, collectionTime);
					// Column 7 is the disk size, derived as used plus free, for example 300 + 700
					// = 1000 MB.
					pstmt.setLong(7, (usedMB + freeMB));
					pstmt.setString(8, fileSystem);
					pstmt.addBatch();
					if(!isBulkdataProcess) {
						// Attribute ids 711, 712, 736 and 737 receive used %, used MB, free % and
						// free MB for the disk object.
						apply.applyThreshold(diskId, 711, usedPercent, collectionTime);
						apply.applyThreshold(diskId, 712, usedMB, collectionTime);
						apply.applyThreshold(diskId, 736, freePercent, collectionTime);
						apply.applyThreshold(diskId, 737, freeMB, collectionTime);
					}
				}catch(Exception e) {
					// A malformed disk entry is skipped without stopping the loop, and its figures
					// are not added to the totals.
					e.printStackTrace();
				}
			}
			// With no monitored disks left, checkForDisk is not called at all.
			if(disks.size()!=0) {
				StringBuffer strBuff = new StringBuffer();
				hrm.checkForDisk((int) resourceId, disks, monitorResourceName, collectionTime, strBuff, resType, "Disk");
			}
			try {
				// Worked example: used 300 and free 700 give size 1000 and round(300 * 100 / 1000)
				// = 30 % used, 70 % free; with size 0 the -1 start value is lifted to 0, giving 0
				// % used and 100 % free.
				totalSize = totalUsed + totalFree;
				if (totalSize > 0) {
					float f = (float) (totalUsed * 100) / (float) totalSize;
					totalUsedPercent = Math.round(f);
				}
				if (totalUsedPercent < 0) {
					totalUsedPercent = 0;
				}
				totalFreePercent = (100 - totalUsedPercent);
				if (totalUsedPercent > 100) {
					totalUsedPercent = 100;
				}
				if (totalFreePercent > 100) {
					totalFreePercent = 100;
				}
				// The aggregate row uses the host's own resource id and an empty filesystem, so it
				// shares the table with the disk rows.
				pstmt.setLong(1, resourceId);
				pstmt.setLong(2, totalUsed);
				pstmt.setLong(3, totalUsedPercent);
				pstmt.setLong(4, totalFree);
				pstmt.setLong(5, totalFreePercent);
				pstmt.setLong(6, collectionTime);
				pstmt.setLong(7, (totalUsed + totalFree));
				pstmt.setString(8, "");
				pstmt.addBatch();
				if (!isBulkdataProcess) {
					apply.applyThreshold((int) resourceId, hrm.getAttributeId("TotalDiskUtilMB", resType), totalUsed, collectionTime);
					apply.applyThreshold((int) resourceId, hrm.getAttributeId("TotalFreeDiskUtilMB", resType), totalFree, collectionTime);
					apply.applyThreshold((int) resourceId, hrm.getAttributeId("TotalDiskUtil", resType), totalUsedPercent, collectionTime);
					apply.applyThreshold((int) resourceId, hrm.getAttributeId("TotalFreeDiskUtil", resType), totalFreePercent, collectionTime);
				}
				// Executing here means the per-disk rows are only stored if the aggregate step
				// reaches this point.
				pstmt.executeBatch();
				pstmt.clearBatch();
			}catch(Exception e) {
				e.printStackTrace();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closePreparedStatement(pstmt);
		}
	}

	/**
	 * Returns the host's child objects grouped by TYPE, each group mapping resource name to
	 * resource id, drawn from both the primary and secondary managed object tables through the
	 * parent-child mapping.
	 */
	protected HashMap<String, HashMap<String, Object>> getExistingServerComponentsInDB() {
		HashMap<String, HashMap<String, Object>> toRet = new HashMap<>();
		PreparedStatement ps = null;
		String query = "SELECT RESOURCEID, RESOURCENAME, TYPE FROM AM_ManagedObject LEFT JOIN AM_PARENTCHILDMAPPER ON AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID WHERE PARENTID=? AND CHILDID IS NOT NULL UNION SELECT RESOURCEID, RESOURCENAME, TYPE FROM AM_Secondary_ManagedObject LEFT JOIN AM_PARENTCHILDMAPPER ON AM_Secondary_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID WHERE PARENTID=? AND CHILDID IS NOT NULL";
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, this.resourceId);
			ps.setLong(2, this.resourceId);

			rs = AMConnectionPool.executeQuery(ps);

			while(rs.next()) {
				String resourceName = rs.getString("RESOURCENAME");
				String resourceType = rs.getString("TYPE");
				long childResourceID = rs.getLong("RESOURCEID");

				// Each row lands in the else branch, which adds name to id into the group for its
				// type and stores the group back; rows with the same type and name keep the last
				// id read.
				HashMap<String, Object> map = toRet.getOrDefault(resourceType, new HashMap<>());
				if(map == null) {
					map = new HashMap<>();
					toRet.put(resourceType, map);
				}
				else {
					map.put(resourceName, childResourceID);
					toRet.put(resourceType, map);
				}
			}
		}catch(Exception e) {
			// On a query failure the groups read so far, possibly none, are returned, so callers
			// fall back to creating objects.
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toRet;
	}
	
	/**
	 * Mirrors the disk step for inode counts: one row per disk with a non-zero inode total plus
	 * one aggregate row for the host in AM_HostInodeUsageDataCollected.
	 */
	protected void parseAndUpdateInodeUsageDetails() {
		PreparedStatement pstmt = null;
		String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(resType);
		String ignoredDisk = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(resourceId, performanceResourceType, "Disk_Ignore");
		ArrayList<String> ignoreDisks = FormatUtil.getIgnoredDisks(ignoredDisk);
		try {
			// Prepared before the "disk" check, so the finally block closes it even on the early
			// return.
			pstmt = AMConnectionPool.getPreparedStatement("insert into AM_HostInodeUsageDataCollected values(?,?,?,?,?,?,?)");
			if(!jsonData.has("disk") || jsonData.isNull("disk")) {
				AMLog.serverAgentDC(" HostResourceMonitorUtil :: parseAndUpdateInodeUsageDetails :: Inode data is not available for the resourceId "+this.resourceId);
				return;
			}

			JSONArray discData = jsonData.getJSONArray("disk");
			Long totalFree = 0l;
			Long totalUsed = 0l;
			Long totalInode = 0l;
			int totalUsedPercent = -1;
			int totalFreePercent = -1;
			for(int i = 0; i < discData.length(); i++) {
				try {
					JSONObject jsonObj = discData.getJSONObject(i);

					String diskInodeName = jsonObj.getString("name");
					if (ignoreDisks.stream().anyMatch(s -> s.contains("*") ? diskInodeName.toLowerCase().startsWith(s.toLowerCase().trim().substring(0,s.length()-1)) : s.equalsIgnoreCase(diskInodeName))) {
						AMLog.serverOut("HOSTRESOURCE:"+serverInfo.getResourceName() + ":Ignore disk inode " + diskInodeName	+ " from monitoring");
						continue;
					}
					String moinodeName = serverInfo.getResourceName()+":DiskUtilization-"  + diskInodeName;
					// The disk object is created or looked up before the total check, so a disk
					// reporting 0 inodes still gets an object but no row.
					long inodeId = ServerMOUtil.createMO(resourceId, resType, "Disk", moinodeName, true);
					long total = ServerMonitorParser.getFieldValueAsLong(jsonObj, "inodes", 0l);
					long free = ServerMonitorParser.getFieldValueAsLong(jsonObj, "ifree", 0l);
					long used = ServerMonitorParser.getFieldValueAsLong(jsonObj, "iused", 0l);
					long usedPercent = ServerMonitorParser.getFieldValueAsLong(jsonObj, "iuper", 0l);
					long freePercent = ServerMonitorParser.getFieldValueAsLong(jsonObj, "ifper", 0l);
					// Disks with a zero inode total are skipped to avoid a 0/0 percentage; they
					// add nothing to the totals.
					if(total != 0) {
						// if condition to set free % if NaN (0/0) -- Valid case, If any one of those is -ve, Percentage will be default to zero
						freePercent = (freePercent < 0 || usedPercent > 100 || free < 0 ) ? 0 : freePercent;
						freePercent = (used == 0 || usedPercent < 0 || freePercent > 100) ? 100 : freePercent;
						totalUsed += used;
						totalInode += total;
						totalFree += free;
						// These keep the last stored disk's percentages, which is what the
						// aggregate row reports if the inode total stays 0.
						totalFreePercent = (int) freePercent;
						totalUsedPercent = (int) usedPercent;
						pstmt.setLong(1, inodeId);
						pstmt.setLong(2, total);
						pstmt.setLong(3, used);
						pstmt.setLong(4, free);
						pstmt.setLong(5, usedPercent);
						pstmt.setLong(6, freePercent);
						pstmt.setLong(7, collectionTime);
						pstmt.addBatch();
						if(!isBulkdataProcess) {
							apply.applyThreshold(inodeId, 787, freePercent, collectionTime);
							apply.applyThreshold(inodeId, 786, usedPercent, collectionTime);
							apply.applyThreshold(inodeId, 784, used, collectionTime);
							apply.applyThreshold(inodeId, 785, free, collectionTime);
						}
					}
				}catch(Exception e) {
					e.printStackTrace();
					AMLog.serverAgentErr("HostResourceMonitorUtil | parseAndUpdateInodeUsageDetails | InodeUsage  : "+serverInfo.getResourceName()+":Exception occurred while parsing Inode usage details  " + e.getMessage()+ totalInode+"  "+totalFree+"  "+totalUsed+"  "+totalFreePercent+"	"+totalUsedPercent, e);
				}
			}
			try 
			{
				if(totalInode > 0) {
					// Worked example: 250 used of 1000 inodes gives round(25.0) = 25 % used and 75
					// % free, each clamped into 0 to 100.
					float f = (float) (totalUsed * 100) / (float) totalInode;
					totalUsedPercent = Math.round(f);
					if (totalUsedPercent < 0) {
						totalUsedPercent = 0;
					}
					totalFreePercent = (100 - totalUsedPercent);
					if (totalUsedPercent > 100) {
						totalUsedPercent = 100;
					}
					totalFreePercent = (100 - totalUsedPercent);
					if (totalFreePercent > 100) {
						totalFreePercent = 100;
					}
				}
				// Like the disk step, the aggregate row is keyed by the host id; with no usable
				// disks it carries zero counts and -1 percentages.
				pstmt.setLong(1, resourceId);
				pstmt.setLong(2, totalInode);
				pstmt.setLong(3, totalUsed);
				pstmt.setLong(4, totalFree);
				pstmt.setLong(5, totalUsedPercent);
				pstmt.setLong(6, totalFreePercent);
				pstmt.setLong(7, collectionTime);
				pstmt.addBatch();
				if(!isBulkdataProcess) {
					apply.applyThreshold((int) resourceId, hrm.getAttributeId("TOTALUSEDUSAGE",resType), totalUsed, collectionTime);
					apply.applyThreshold((int) resourceId, hrm.getAttributeId("TOTALFREEUSAGE",resType), totalFree, collectionTime);
					apply.applyThreshold((int) resourceId, hrm.getAttributeId("TOTALPERCENTUSED",resType), totalUsedPercent, collectionTime);
					apply.applyThreshold((int) resourceId, hrm.getAttributeId("TOTALPERCENTFREE",resType), totalFreePercent, collectionTime);
				}
				pstmt.executeBatch();
				pstmt.clearBatch();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closePreparedStatement(pstmt);
		}
	}

	/**
	 * Stores 1, 5 and 15 minute load plus load per core into HostSysLoadDataCollected, in one of
	 * two numeric forms chosen by a global setting.
	 */
	protected void parseAndUpdateSystemLoadInfoDetails() {
		int resourceId = (int) serverInfo.getResourceId();
		PreparedStatement stmt = null;
		try {
			stmt = AMConnectionPool.getPreparedStatement("INSERT INTO HostSysLoadDataCollected (RESOURCEID,JOBSPERMIN,JOBSPER5MIN,JOBSPER15MIN,AVGLOADPERMIN,AVGLOADPER5MIN,AVGLOADPER15MIN,CPUCORECOUNT,COLLECTIONTIME) VALUES (?,?,?,?,?,?,?,?,?)");
			JSONObject systemStats = parser.getJsonObj("systemstats");
			// Without a "systemstats" object nothing is written for this poll.
			if (systemStats != null && !systemStats.isEmpty()) {
				stmt.setLong(1, resourceId);

				JSONArray cpuArray = jsonData.optJSONArray("cpu");
				// The core count is the length of the "cpu" array, and the divisor is at least 1
				// so a missing array cannot cause division by zero.
				int cpuCoreCount = cpuArray == null ? 0 : cpuArray.length();

				int coreDivisor = Math.max(cpuCoreCount, 1);


				int jobsPerMinAttrId = hrm.getAttributeId("jobsPerMin",  resType);
				int jobsPer5MinAttrId = hrm.getAttributeId("jobsPer5Min",  resType);
				int jobsPer15MinAttrId = hrm.getAttributeId("jobsPer15Min",  resType);

				int avgLoadPerMinAttrId = hrm.getAttributeId("Average load per core in 1 minute",  resType);
				int avgLoadPer5MinAttrId = hrm.getAttributeId("Average load per core in 5 minutes",  resType);
				int avgLoadPer15MinAttrId = hrm.getAttributeId("Average load per core in 15 minutes",  resType);

				float jobsMin = ServerMonitorParser.getFieldValueAsDouble(systemStats, "1min", 0d).floatValue();
				float jobs5Min = ServerMonitorParser.getFieldValueAsDouble(systemStats, "5min", 0d).floatValue();
				float jobs15Min = ServerMonitorParser.getFieldValueAsDouble(systemStats, "15min", 0d).floatValue();

				
				// When this global setting is on, the raw float loads are stored and passed to the
				// pattern matcher as text; for example 2.4 on 4 cores stores 2.4 and 0.6.
				if(DBUtil.getGlobalConfigValueasBoolean("am.server.Linux.exact.cpuload.migration")){
					float avgLoadPerMin = jobsMin / coreDivisor;
					float avgLoadPer5Min = jobs5Min / coreDivisor;
					float avgLoadPer15Min = jobs15Min / coreDivisor;
					
					stmt.setFloat(2, jobsMin);
					stmt.setFloat(3, jobs5Min);
					stmt.setFloat(4, jobs15Min);
					stmt.setFloat(5, avgLoadPerMin);
					stmt.setFloat(6, avgLoadPer5Min);
					stmt.setFloat(7, avgLoadPer15Min);
					if(!isBulkdataProcess) {
						apply.applyPatternMatcher(resourceId,jobsPerMinAttrId, String.valueOf(jobsMin), collectionTime, "");
						apply.applyPatternMatcher(resourceId,jobsPer5MinAttrId, String.valueOf(jobs5Min), collectionTime, "");
						apply.applyPatternMatcher(resourceId,jobsPer15MinAttrId, String.valueOf(jobs15Min), collectionTime, "");

						apply.applyPatternMatcher(resourceId,avgLoadPerMinAttrId, String.valueOf(avgLoadPerMin), collectionTime, "");
						apply.applyPatternMatcher(resourceId,avgLoadPer5MinAttrId, String.valueOf(avgLoadPer5Min), collectionTime, "");
						apply.applyPatternMatcher(resourceId,avgLoadPer15MinAttrId, String.valueOf(avgLoadPer15Min), collectionTime, "");
					}

				} else{
					
					// Otherwise loads are scaled by 100 to integers and divided by cores with
					// integer division: 2.4 becomes 240 and 240 / 4 = 60, while 2.5 gives 250 / 4
					// = 62.
					int jobsPerMin = Math.round(jobsMin * 100);
					int jobsPer5Min = Math.round(jobs5Min * 100);
					int jobsPer15Min = Math.round(jobs15Min * 100);

					int avgLoadPerMin = Math.round((jobsPerMin / coreDivisor));
					int avgLoadPer5Min = Math.round((jobsPer5Min / coreDivisor));
					int avgLoadPer15Min = Math.round((jobsPer15Min / coreDivisor));

					stmt.setInt(2, jobsPerMin);
					stmt.setInt(3, jobsPer5Min);
					stmt.setInt(4, jobsPer15Min);
					stmt.setInt(5, avgLoadPerMin);
					stmt.setInt(6, avgLoadPer5Min);
					stmt.setInt(7, avgLoadPer15Min);
					if(!isBulkdataProcess) {
						// The job thresholds get the unscaled float while the per-core thresholds
						// get the scaled integer, so both kinds of limit must be set on those
						// scales.
						apply.applyThreshold( resourceId,jobsPerMinAttrId, jobsMin, collectionTime);
						apply.applyThreshold( resourceId,jobsPer5MinAttrId, jobs5Min, collectionTime);
						apply.applyThreshold(resourceId,jobsPer15MinAttrId, jobs15Min, collectionTime);

						apply.applyThreshold( resourceId,avgLoadPerMinAttrId, avgLoadPerMin, collectionTime);
						apply.applyThreshold( resourceId,avgLoadPer5MinAttrId, avgLoadPer5Min, collectionTime);
						apply.applyThreshold( resourceId,avgLoadPer15MinAttrId, avgLoadPer15Min, collectionTime);
					}

				}

				stmt.setInt(8, cpuCoreCount);
				stmt.setLong(9, collectionTime);
				AMConnectionPool.executeUpdateStmt(stmt);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			AMLog.serverAgentErr("HOSTRESOURCE Average CPU load issue:: RESOURCEID :: " + serverInfo.getResourceId() + " ::  Error :: " + exc.getMessage(), exc);
		} finally {
			AMConnectionPool.closePreparedStatement(stmt);
		}
	}

	/**
	 * Writes one HostCpuMemDataCollected row of 17 columns with CPU, memory, swap and process
	 * queue figures, then applies thresholds; any field the agent omits is stored as -1.
	 */
	protected void parseAndUpdateCpuAndMemoryInfo() {
		PreparedStatement stmt = null;
		try {
			JSONObject systemStats = parser.getJsonObj("systemstats");
			JSONObject memoryStats = parser.getJsonObj("memory");
			// "mper", "cper" and the CPU time splits are read from the top level through the
			// parser, while memory and process figures come from nested objects.
			Long phyMemUtil = parser.getFieldValueAsLong("mper", -1L);
			Long phyMemUtilMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "uvism", -1L);
			Long swapMemUtil = ServerMonitorParser.getFieldValueAsLong(memoryStats, "swpmemper", -1L);
			Long swapMemUtilMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "uvirm", -1L);
			Long cpuUtil = parser.getFieldValueAsLong("cper", -1L);
			// Run queue is read only for Linux; other types store -1.
			Long runQueue = resType.equals("Linux") ? ServerMonitorParser.getFieldValueAsLong(systemStats, "prun", -1L) : -1L;
			Long blockedProcess = ServerMonitorParser.getFieldValueAsLong(systemStats, "pblck", -1L);
			Long userTime = parser.getFieldValueAsLong("us", -1L);
			Long systemTime = parser.getFieldValueAsLong("sy", -1L);
			Long waitTime = parser.getFieldValueAsLong("wa", -1L);
			Long intrsPersec = parser.getFieldValueAsLong("hi", -1L);
			Long stealTime = parser.getFieldValueAsLong("st", -1L);
			Long availMemInMb = ServerMonitorParser.getFieldValueAsLong(memoryStats, "avail", -1L);
			Long totalMemInMb = ServerMonitorParser.getFieldValueAsLong(memoryStats, "tvism", -1L);
			Long availMemInPerc =-1L;
			// Percentage of available memory uses integer division, for example 2048 MB of 8192 MB
			// gives 25; it stays -1 when the total is missing or 0.
			if (totalMemInMb != null && totalMemInMb > 0 && availMemInMb != null && availMemInMb >= 0) {
				availMemInPerc = (availMemInMb * 100) / totalMemInMb;
			}
			// Idle time comes from "id" on Linux and from "cidle" on other types.
			Long idleTime = resType.equals("Linux") ? parser.getFieldValueAsLong("id", -1L) : parser.getFieldValueAsLong("cidle", -1L);
			Long freePhyMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "fvism", -1L);
			

			String insertQuery = "insert into HostCpuMemDataCollected values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

				stmt = AMConnectionPool.getPreparedStatement(insertQuery);
				stmt.setLong(1, resourceId);
				stmt.setLong(2, phyMemUtilMB);
				stmt.setLong(3, phyMemUtil);
				stmt.setLong(4, swapMemUtilMB);
				stmt.setLong(5, swapMemUtil);
				stmt.setLong(6, cpuUtil);
				stmt.setLong(7, collectionTime);
				// Linux leaves the free physical memory column NULL, while other types store the
				// "fvism" value and get its threshold below.
				if(resType.equals("Linux")) {
					stmt.setNull(8, java.sql.Types.BIGINT);
				}else {
					stmt.setLong(8, freePhyMemMB);
				}
				stmt.setLong(9, runQueue);
				stmt.setLong(10, blockedProcess);
				stmt.setLong(11, userTime);
				stmt.setLong(12, systemTime);
				stmt.setLong(13, waitTime);
				stmt.setLong(14, idleTime);
				stmt.setLong(15, intrsPersec);
				stmt.setLong(16, stealTime);
				stmt.setLong(17, availMemInPerc);
				AMConnectionPool.executeUpdateStmt(stmt);
				if(!isBulkdataProcess) {
					apply.applyThreshold((int) resourceId, hrm.getAttributeId("Physical Memory Utilization", resType), phyMemUtil, collectionTime);
					apply.applyThreshold((int) resourceId, hrm.getAttributeId("Swap Memory Utilization", resType), swapMemUtil, collectionTime);
					apply.applyThreshold((int) resourceId, hrm.getAttributeId("CPU Utilization", resType), cpuUtil, collectionTime);
					apply.applyThreshold((int) resourceId, hrm.getAttributeId("IdleTime", resType), idleTime, collectionTime);
					apply.applyThreshold((int) resourceId, hrm.getAttributeId("RunQueue", resType), runQueue, collectionTime);
					// The Linux-only attributes include blocked processes, which are still stored
					// for every type but alerted only here.
					if (resType.equals("Linux")) {
						// applying threshold for Linux-only attributes
						apply.applyThreshold((int) resourceId, hrm.getAttributeId("UserTime", resType), userTime, collectionTime);
						apply.applyThreshold((int) resourceId, hrm.getAttributeId("SystemTime", resType), systemTime, collectionTime);
						apply.applyThreshold((int) resourceId, hrm.getAttributeId("IntrsPerSec", resType), intrsPersec, collectionTime);
						apply.applyThreshold((int) resourceId, hrm.getAttributeId("WaitTime", resType), waitTime, collectionTime);
						apply.applyThreshold((int) resourceId, hrm.getAttributeId("BlockedProcess", resType), blockedProcess, collectionTime);
						apply.applyThreshold((int) resourceId, hrm.getAttributeId("StealTime", resType), stealTime, collectionTime);
					}else {
						apply.applyThreshold((int) resourceId, hrm.getAttributeId("Free Physical Memory (MB)", resType), freePhyMemMB, collectionTime);
					}
				}

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closePreparedStatement(stmt);
		}
	}

	/**
	 * Collects Linux-style memory breakdown values into a name-to-text map and stores it through
	 * one helper call, always tagged "Linux".
	 */
	protected void parseAndUpdateMemoryExtendedInfo() {
		try {
			JSONObject memoryStats = parser.getJsonObj("memory");

			HashMap<String, String> memAttrbsHashMap = new HashMap<String, String>();
			long activeMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "act", -1L);
			memAttrbsHashMap.put("Active", String.valueOf(activeMemMB));

			long activeAnonMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "actanon", -1L);
			memAttrbsHashMap.put("Active(anon)", String.valueOf(activeAnonMemMB));

			long activeFileMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "actfile", -1L);
			memAttrbsHashMap.put("Active(file)", String.valueOf(activeFileMemMB));

			long anonHugePageMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "anonhpg", -1L);
			memAttrbsHashMap.put("AnonHugePages", String.valueOf(anonHugePageMemMB));

			long anonPageMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "anonpg", -1L);
			memAttrbsHashMap.put("AnonPages", String.valueOf(anonPageMemMB));

			long cachedMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "cache", -1L);
			memAttrbsHashMap.put("Cached", String.valueOf(cachedMemMB));

			long commitLimitMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "climit", -1L);
			memAttrbsHashMap.put("CommitLimit", String.valueOf(commitLimitMemMB));

			long commitedMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "commit", -1L);
			memAttrbsHashMap.put("Committed_AS", String.valueOf(commitedMemMB));

			long swpFreeMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "fvirm", -1L);
			memAttrbsHashMap.put("SwapFree", String.valueOf(swpFreeMemMB));

			long unevictableMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "unevict", -1L);
			memAttrbsHashMap.put("Unevictable", String.valueOf(unevictableMemMB));

			long unreclaimableMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "unreclaim", -1L);
			memAttrbsHashMap.put("SUnreclaim", String.valueOf(unreclaimableMemMB));

			// An empty key is passed for Buffers and buffercache, so they hold whatever default
			// the parser returns for a missing field, -1 here.
			long buffersMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "", -1L);//not available 
			memAttrbsHashMap.put("Buffers", String.valueOf(buffersMemMB));
			
			long freeMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "free", -1L);
			memAttrbsHashMap.put("MemFree", String.valueOf(freeMemMB));
			
			long bufCacheMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "", -1L);//not available 
			memAttrbsHashMap.put("buffercache", String.valueOf(bufCacheMemMB));
			
			long usedPhyMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "uvism", -1L);
			memAttrbsHashMap.put("usedmemory", String.valueOf(usedPhyMemMB));
			
			long usedSwpMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "uvirm", -1L);
			memAttrbsHashMap.put("usedswapmemory", String.valueOf(usedSwpMemMB));
			
			long totSwpMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "tvirm", -1L);
			memAttrbsHashMap.put("totalSwapMemory", String.valueOf(totSwpMemMB));
			
			long totPhyMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "tvism", -1L);
			memAttrbsHashMap.put("totalPhysicalMemory", String.valueOf(totPhyMemMB));
			
			// The map is filled unconditionally above, so this check always passes once the code
			// gets here.
			if(!memAttrbsHashMap.isEmpty()) {
				HostAttrbOutputProcess.updateMemInfoExtendedDetails((int) resourceId, "Linux", memAttrbsHashMap, String.valueOf(collectionTime), null, false);
			}
		}catch(Exception e) {
			AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: " + resourceId + " :: parseAndUpdateMemoryExtendedInfo failed :: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Stores uptime as "days:hours:minutes:seconds", lets hrm raise a restart alert when the host
	 * reports a restart, and on Linux also records the host's own clock.
	 */
	protected void parseAndUpdateServerUptime() {
		try {
			JSONObject systemData = parser.getJsonObj("systemstats");
			// Seconds missing from "systemstats" default to 0, which formats as "0:0:0:0".
			int seconds = ServerMonitorParser.getFieldValueAsLong(systemData,"uttsec",0l).intValue();
			String strUptimeOutput = getStringUptimeFormat(seconds);

			// Restart detection is based on the formatted uptime text for this collection time.
			boolean isServerRestarted = HostConfInfoGeneric.isSystemRestarted((int)resourceId, strUptimeOutput, collectionTime);
			int pollInterval = 1;
			hrm.insertUptimeAndRestartAlert(strUptimeOutput, (int)resourceId, collectionTime, isServerRestarted, resName, "Agent", serverInfo.getResourceType(), pollInterval,!isBulkdataProcess);

			if(resType.equalsIgnoreCase("linux")){
				JSONObject assetJson = parser.getJsonObj("asset");
				// "rts" falls back to collectionTime and is read as epoch milliseconds by Date.
				Long serverTimeL = ServerMonitorParser.getFieldValueAsLong(assetJson,"rts",collectionTime);
				// The fixed pattern and US locale keep month and zone text in the form
				// parseCurrentDateTimeForCLI expects, for example "03 14 09:26:53 2024 +0000".
				SimpleDateFormat sdf = new SimpleDateFormat("MM dd HH:mm:ss yyyy Z", Locale.US);
				String formattedDateTime = sdf.format(new Date(serverTimeL));
				Vector v = new Vector();
				v.add(formattedDateTime);
				HashMap<String,Object> currentDateTime= HostAttrbOutputParser.parseCurrentDateTimeForCLI((int)resourceId, "Linux", v);
				if(SecurityUtil.isValid(currentDateTime)){
					HostAttrbOutputProcess.updateCurrentDateTime((int)resourceId, "Linux", currentDateTime, "" +collectionTime,isBulkdataProcess);
				}
			}
		} catch (Exception e) {
			AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: " + resourceId + " :: RESOURCETYPE :: " + resType  + " :: parseAndUpdateServerUptime :: Error :: " + e.getMessage(), e);
		}
	}

	/**
	 * Writes total and zombie process counts, then the thread count, as two separate inserts;
	 * missing values are stored as -1.
	 */
	protected void parseAndUpdateHostProcessDetailsInfo() {
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("insert into AM_HostProcessDetails (RESOURCEID,LINUXPROCESSCOUNT,LINUXZOMBIEPROCESSCOUNT,COLLECTIONTIME) values(?,?,?,?)");
			JSONObject systemData = parser.getJsonObj("systemstats");
			int processCount = ServerMonitorParser.getFieldValueAsInt(systemData, "totp", -1);
			int zombieProcessCount = ServerMonitorParser.getFieldValueAsInt(systemData, "zc", -1);
			ps.setLong(1, serverInfo.getResourceId());
			ps.setInt(2, processCount);
			ps.setInt(3, zombieProcessCount);
			ps.setLong(4, collectionTime);
			// If this first insert fails, the thread count insert is skipped because both share
			// one try block.
			AMConnectionPool.executeUpdateStmt(ps);
			
			int threadCount = ServerMonitorParser.getFieldValueAsInt(systemData, "tc", -1);
			ps1 = AMConnectionPool.getPreparedStatement("insert into AM_HostThreadCount (RESOURCEID,THREADCOUNT,COLLECTIONTIME) values(?,?,?)");
			ps1.setLong(1, serverInfo.getResourceId());
			ps1.setInt(2, threadCount);
			ps1.setLong(3, collectionTime);
			AMConnectionPool.executeUpdateStmt(ps1);
		} catch (Exception e) {
			AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: " + resourceId + " :: RESOURCETYPE :: " + resType +" :: ProcessCount :: ZombieProcessCount Error :: " + e.getMessage(), e);
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(ps1);
		}
	}

	/**
	 * Splits a second count into days, hours, minutes and seconds: 93784 becomes 1 day (86400),
	 * then 2 hours (7200), 3 minutes (180) and 4 seconds, giving "1:2:3:4".
	 */
	protected String getStringUptimeFormat(int seconds) {
		int days = seconds / 86400;
		seconds %= 86400;

		int hours = seconds / 3600;
		seconds %= 3600;

		int minutes = seconds / 60;
		seconds %= 60;

		String time = String.format("%d:%d:%d:%d", days, hours, minutes, seconds);
		return time;
	}

	/**
	 * For each monitored process reported running, batches an instance row and a CPU/memory row,
	 * then applies availability and value thresholds keyed by the process's own resource id.
	 */
	protected void parseAndUpdateProcessInfo() {
		PreparedStatement stmt = null;
		PreparedStatement stmt2 = null;
		try {
			if (!jsonData.has("process") || jsonData.isNull("process")) {
				AMLog.serverAgentDC("parseAndUpdateProcessInfo process data is not available for the resourceId "+this.resourceId);
				return;
			}
			// Re-reads the same collection time from serverInfo into a local that shadows the
			// field.
			long collectionTime = Long.parseLong(serverInfo.getCollectionTime());
			JSONArray processArray = jsonData.getJSONArray("process");
			if (processArray == null || processArray.length() <= 0) {
				return;
			}

			String insert1 = "insert into AM_HOST_PROCESS_INSTANCE values(?,?,?,?)";
			String insert2 = "insert into AM_HOST_PROCESS_CPUMEM(RESOURCEID, PCPU ,PMEM, DCTIME) values(?,?,?,?)";
			// Any resource type containing "Windows" also stores and alerts on handle counts
			// through the extra PHANDLES column.
			boolean isHandleSupportedOS = resType.indexOf("Windows") != -1;
			if (isHandleSupportedOS) {
				insert2 = "insert into AM_HOST_PROCESS_CPUMEM(RESOURCEID, PCPU ,PMEM, DCTIME, PHANDLES) values(?,?,?,?,?)";
			}
			stmt = AMConnectionPool.getPreparedStatement(insert1);
			stmt2 = AMConnectionPool.getPreparedStatement(insert2);

			for (int i = 0; i < processArray.length(); i++) {
				// Entries that are not JSON objects are skipped rather than failing the whole
				// array.
				final JSONObject processInfo = processArray.optJSONObject(i);
				if (processInfo == null) {
					AMLog.serverAgentDC("parseAndUpdateProcessInfo skipping a process entry that is not a JSON object for the resourceId "+this.resourceId);
					continue;
				}
				try{
					final int status = ServerMonitorParser.getFieldValueAsInt(processInfo, "status", 0);
					long processResourceId = ServerMonitorParser.getFieldValueAsLong(processInfo, "id", 0l);
					// Only status 1 produces data rows; other statuses still reach the
					// availability threshold below.
					if (status == 1) {
						Double memory = ServerMonitorParser.getFieldValueAsDouble(processInfo, "memory", 0d);
						Double cpu = ServerMonitorParser.getFieldValueAsDouble(processInfo, "cpu", 0d);
						int instance = ServerMonitorParser.getFieldValueAsInt(processInfo, "instance", 0);
						long uptime = ServerMonitorParser.getFieldValueAsLong(processInfo, "uptime", 0l);
						long handle = 0;
						stmt.setLong(1, processResourceId);
						stmt.setInt(2, instance);
						stmt.setLong(3, collectionTime);
						stmt.setLong(4, uptime);
						stmt.addBatch();
						stmt2.setLong(1, processResourceId);
						stmt2.setDouble(2, cpu);
						stmt2.setDouble(3, memory);
						stmt2.setLong(4, collectionTime);
						if (isHandleSupportedOS) {
							handle = ServerMonitorParser.getFieldValueAsLong(processInfo, "handle", 0l);
							stmt2.setLong(5, handle);
						}
						stmt2.addBatch();

						if(!isBulkdataProcess) {
							apply.applyThreshold((int) processResourceId, 717, instance, collectionTime);
							apply.applyThreshold((int) processResourceId, 718, cpu.doubleValue(), collectionTime);
							apply.applyThreshold((int) processResourceId, 719, memory.doubleValue(), collectionTime);
							if (isHandleSupportedOS) {
								apply.applyThreshold((int) processResourceId, 723, handle, collectionTime);
							}
						}
					}
					if(!isBulkdataProcess) {
						// Attribute 715 takes the raw status with a localized "running" message,
						// so a stopped process alerts even though no rows were batched for it.
						apply.applyThreshold((int) processResourceId, 715, status, collectionTime, FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
					}
				}catch(Exception processEx){
					AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: " + resourceId + " :: parseAndUpdateProcessInfo skipping one process :: " + processEx.getMessage(), processEx);
				}
			}
			// Both batches run once after the loop, so rows collected from earlier processes
			// survive a later per-process failure.
			stmt.executeBatch();
			stmt2.executeBatch();
			stmt.clearBatch();
			stmt2.clearBatch();

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(stmt);
			AMConnectionPool.closePreparedStatement(stmt2);
		}
	}
	
	/**
	 * Stores counts of ESTABLISHED, FIN_WAIT1, FIN_WAIT2, LISTEN and TIME_WAIT connections; each
	 * missing count is -1 and the whole step is skipped when "conn_stats" is absent.
	 */
	protected void parseAndUpdateConnectionStatsInfo() {
		try {
			JSONObject connectionStats=parser.getJsonObj("conn_stats");
			if (connectionStats!= null) {
				HashMap<String, Long> connStatsHashMap = new HashMap<String, Long>();

				connStatsHashMap.put("ESTABLISHED",ServerMonitorParser.getFieldValueAsLong(connectionStats,"estb",-1L));
				connStatsHashMap.put( "FIN_WAIT1", ServerMonitorParser.getFieldValueAsLong(connectionStats,"fw1",-1L));
				connStatsHashMap.put( "FIN_WAIT2", ServerMonitorParser.getFieldValueAsLong(connectionStats,"fw2",-1L));
				connStatsHashMap.put( "LISTEN", ServerMonitorParser.getFieldValueAsLong(connectionStats,"lstn",-1L));
				connStatsHashMap.put( "TIME_WAIT",ServerMonitorParser.getFieldValueAsLong(connectionStats,"tw",-1L));

				HostAttrbOutputProcess.updateNetStatInfoDetails((int) resourceId, resType, connStatsHashMap, String.valueOf(collectionTime),isBulkdataProcess);
			}
		} catch (Exception e) {
			AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: " + resourceId + " :: parseAndUpdateConnectionStatsInfo failed :: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Stores the mail queue length as text from "mq.tot", "-1" when missing, always under the
	 * "Linux" type.
	 */
	protected void parseAndUpdateMailqInfo() {
		
		try {
			JSONObject mailQ=parser.getJsonObj("mq");
			if(mailQ!=null) {
				HashMap<String, String> mailQHashMap = new HashMap<String, String>();
				mailQHashMap.put("mailqLength", ServerMonitorParser.getFieldValueAsString(mailQ,"tot","-1"));
				HostAttrbOutputProcess.updateMailqData( (int)resourceId,"Linux",mailQHashMap, String.valueOf(collectionTime),isBulkdataProcess);
			}
		} catch (Exception e) {
			AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: " + resourceId + " :: parseAndUpdateMailqInfo failed :: " + e.getMessage(), e);
		}
	}

	/**
	 * Handles NTP in two independent parts: the sync status from "ts", then the list of time
	 * sources from "tss", so a failure in the first does not prevent the second.
	 */
	protected void parseAndUpdateNtpStatInfo() {
		try {
			JSONObject ntpStats = parser.getJsonObj("ts");
			if (ntpStats != null) {
				String statusValue = ServerMonitorParser.getFieldValueAsString(ntpStats,"st", "-1");
				// "Normal" maps to synchronised and any value containing "Not" maps to
				// unsynchronised; anything else, including the "-1" default, is stored as is.
				if ("Normal".equals(statusValue)) {
					statusValue = "synchronised";
				} else if (statusValue.indexOf("Not") != -1) {
					statusValue = "unsynchronised";
				}
				HashMap<String, String> ntpDataMap = new HashMap<String, String>();
				ntpDataMap.put("Status", statusValue);
				ntpDataMap.put("HostName", ServerMonitorParser.getFieldValueAsString(ntpStats, "serv", "-1"));
				ntpDataMap.put("Stratum", ServerMonitorParser.getFieldValueAsString(ntpStats, "strat", "-1"));
				ntpDataMap.put("TimeCorrect", ServerMonitorParser.getFieldValueAsString(ntpStats, "acc", "-1"));
				ntpDataMap.put("PollingInterval", ServerMonitorParser.getFieldValueAsString(ntpStats, "poll", "-1"));
				HostAttrbOutputProcess.updateNTPStatus((int)resourceId, "Linux", ntpDataMap, String.valueOf(collectionTime),isBulkdataProcess);
			}
		} catch(Exception e) {
			AMLog.serverAgentErr("parseAndUpdateNtpStatInfo :: failed to parse ntp stats for the resourceId "+this.resourceId, e);
		}

		if (!jsonData.has("tss") || jsonData.isNull("tss")) {
			AMLog.serverAgentDC("parseAndUpdateNtpStatInfo ntp servers data is not available for the resourceId "+this.resourceId);
			return;
		}

		List<Map<String, String>> ntpSourcesInfo = new ArrayList<>();
		try {
			JSONArray ntpServersArray = jsonData.getJSONArray("tss");
			if (ntpServersArray != null && ntpServersArray.length() > 0) {
				for (int i = 0; i < ntpServersArray.length(); i++) {
					try {
						final JSONObject ntpServer = ntpServersArray.getJSONObject(i);
						final Map<String, String> ntpServerAttribs = new HashMap<>();
						final String ntpServerName = ntpServer.optString("name");
						// Sources without a valid name are dropped, and the others default missing
						// fields to "-1".
						if (SecurityUtil.isValid(ntpServerName)) {
							ntpServerAttribs.put("ServerName", ntpServerName);
							ntpServerAttribs.put("NP", ntpServer.optString("np", "-1"));
							ntpServerAttribs.put("NR", ntpServer.optString("nr", "-1"));
							ntpServerAttribs.put("Reach", ntpServer.optString("rh", "-1"));
							ntpSourcesInfo.add(ntpServerAttribs);
						}
					} catch(Exception sourceEx) {
						AMLog.serverAgentErr("parseAndUpdateNtpStatInfo :: failed to parse ntp source entry at index "+i+" for the resourceId "+this.resourceId, sourceEx);
					}
				}
			}
		} catch(Exception e) {
			AMLog.serverAgentErr("parseAndUpdateNtpStatInfo :: failed to parse ntp sources (tss) for the resourceId "+this.resourceId, e);
		}

		// The sources are stored only when at least one entry survived parsing.
		if (!ntpSourcesInfo.isEmpty()) {
			HostAttrbOutputProcess.updateResourceDetails((int) resourceId, resName, "Linux", "NTP Sources-Chrony", ntpSourcesInfo, String.valueOf(collectionTime), hostErrorMsg, isBulkdataProcess);
		}
	}
	
	/**
	 * Builds a map from service name, suffixed with ".service", to its attributes and stores all
	 * of them in one helper call; entries without a valid name are skipped.
	 */
	protected void parseAndUpdateServiceInfo() {
		try {
			if (!jsonData.has("services") || jsonData.isNull("services")) {
				AMLog.serverAgentDC("parseAndUpdateServiceInfo service data is not available for the resourceId "+this.resourceId);
				return;
			}
			// The helper takes collection time as text, so this local string shadows the numeric
			// field.
			String collectionTime = serverInfo.getCollectionTime();
			JSONArray servicesArray = jsonData.getJSONArray("services");
			Map< String, Map< String, String> > services = new HashMap<>();
			if (servicesArray != null && servicesArray.length() > 0) {
				for (int i = 0; i < servicesArray.length(); i++) {
					try {
						JSONObject serviceInfo = servicesArray.getJSONObject(i);
						String serviceName = serviceInfo.optString("sname");
						if (SecurityUtil.isValid(serviceName)) {
							serviceName = serviceName + ".service";
							String serviceStartTime = serviceInfo.optString("start_time");
							String activeState = serviceInfo.optString("active_state");
							String subState = serviceInfo.optString("sub_state");
							long memoryInMb = ServerMonitorParser.getFieldValueAsLong(serviceInfo, "size", 0l);
							// Memory arrives in MB and is stored in bytes, for example 2 MB gives
							// 2 * 1024 * 1024 = 2097152.
							String memoryInB = String.valueOf(memoryInMb * 1024 * 1024);
							String mainProcessId = serviceInfo.optString("procid");
							Map<String, String> serviceAttributes = new HashMap<>();
							serviceAttributes.put("MainPID", mainProcessId);
							serviceAttributes.put("ExecMainStartTimestamp",serviceStartTime);
							serviceAttributes.put("ExecMainPID", "");
							serviceAttributes.put("MemoryCurrent", memoryInB);
							serviceAttributes.put("Id", serviceName);
							serviceAttributes.put("ActiveState", activeState);
							serviceAttributes.put("SubState", subState);
							// Two entries with the same name leave only the later one in the map.
							services.put(serviceName, serviceAttributes);
						}
					} catch (Exception e) {
						AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: " + resourceId + " :: parseAndUpdateServiceInfo :: Error while processing service " + e.getMessage(), e);
					}
				}
				if (services.size() > 0) {
					HostAttrbOutputProcess.updateServiceInfo((int) resourceId, resName, resType, services,collectionTime, new StringBuffer(),isBulkdataProcess);
				}
			}
		} catch (Exception e) {
			AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: " + resourceId + " :: parseAndUpdateServiceInfo failed :: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Inserts configuration details for memory, network adapters, printers and processors, each in
	 * its own try block so one failing section does not stop the next.
	 */
	protected void updateConfigDetails() {
		String moType = "";
		JSONArray jsonResponse = null;

		/* Insert Host Memory Configuration*/
		try {
			JSONObject memoryStats = parser.getJsonObj("memory");
			int resourceId = (int) serverInfo.getResourceId();
			String resName = serverInfo.getResourceName();

			// Returning here ends the whole method, so without a "memory" object the network,
			// printer and processor sections are skipped too.
			if(memoryStats == null)
				return;

			String totalVirtualMemory = memoryStats.optString("tvirm", null);

			if(totalVirtualMemory != null){
				HashMap<String, String> memoryDetail = new HashMap<>();
				memoryDetail.put("CONF_MEM_TOTVIR",totalVirtualMemory);
				DBUtil.insertHostConfigurationDetails(memoryDetail,resourceId,collectionTime,true);
			}

		}
		catch(Exception e) {
			AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: " + resourceId  + " :: updateConfigDetails failed while processing memory :: " + e.getMessage(), e);
		}


		/* Insert Network Adapter Configuration*/
		try {
			moType = "HOST_CONF_NET";
			ArrayList netAdapMOIds = HostUtil.getMODetails(this.resName, moType);
			// getJSONArray throws when "network" is missing, which skips only this section;
			// printers and processors use optJSONArray and tolerate absence.
			jsonResponse = jsonData.getJSONArray("network");
			for (int index = 0; index < jsonResponse.length();index++) {
				JSONObject eachInterfaceJSONObj = jsonResponse.optJSONObject(index);
				String interfaceName = eachInterfaceJSONObj == null ? "" : eachInterfaceJSONObj.optString("name").trim();
				if(!interfaceName.isEmpty()){
					try{ 
						// Each named interface gets its own configuration object id, looked up
						// against the ids loaded once above; blank names are skipped.
						int moId = HostUtil.getMOId(String.valueOf(this.resourceId), this.resName, moType, interfaceName.trim(), netAdapMOIds, false);
						HashMap<String, String> networkDetails = new HashMap<>();
						networkDetails.put("CONF_NETADAP_NAME", interfaceName);
						networkDetails.put("CONF_NETADAP_IPADDR", eachInterfaceJSONObj.optString("ipv4"));
						networkDetails.put("CONF_NETADAP_MACADDR", eachInterfaceJSONObj.optString("macadd"));
						networkDetails.put("CONF_NETADAP_STATUS", eachInterfaceJSONObj.optString("status"));
						networkDetails.put("CONF_NETADAP_MTU", eachInterfaceJSONObj.optString("mtu"));
						networkDetails.put("CONF_NETADAP_TYPE", eachInterfaceJSONObj.optString("type"));
						networkDetails.put("CONF_NETADAP_BCASTADDR", eachInterfaceJSONObj.optString("brd_addr"));
						DBUtil.insertHostConfigurationDetails(networkDetails, moId, collectionTime, true);
					}catch(Exception interfaceEx){
						AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: " + resourceId  + " :: updateConfigDetails skipping network interface " + interfaceName + " :: " + interfaceEx.getMessage(), interfaceEx);
					}
				}
			}
		}catch(Exception e) {
			AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: " + resourceId  + " :: updateConfigDetails failed while processing network :: " + e.getMessage(), e);
		}


		/* Insert Printer Configuration*/
		try {
			moType = "HOST_CONF_PRNT";
			ArrayList printerMOIds = HostUtil.getMODetails(this.resName, moType);
			jsonResponse = jsonData.optJSONArray("print");
			for (int index = 0;jsonResponse != null && index < jsonResponse.length();index++) {
				JSONObject eachPrinterJSONObj = jsonResponse.optJSONObject(index);
				if(eachPrinterJSONObj == null) continue;
				String printerName = eachPrinterJSONObj.optString("name");
				String printerServer = eachPrinterJSONObj.optString("dev");
				String printerStatus = eachPrinterJSONObj.optString("st");
				String printerDefault =  eachPrinterJSONObj.optString("def");
				// Printers have no name check, so an entry without "name" is stored under an empty
				// name.
				int moId = HostUtil.getMOId(String.valueOf(this.resourceId), this.resName, moType, printerName, printerMOIds,false);
				HashMap<String,String>printerDetails=new HashMap<String,String>();
				printerDetails.put("CONF_PRNT_NAME", printerName);
				printerDetails.put("CONF_PRNT_SERVER", printerServer);
				printerDetails.put("CONF_PRNT_STATUS", printerStatus);
				printerDetails.put("CONF_PRNT_DEFAULT", printerDefault);
				DBUtil.insertHostConfigurationDetails(printerDetails,moId,collectionTime,true);
			} 	
		}catch(Exception e) {
			AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: " + resourceId  + " :: updateConfigDetails failed while processing printer :: " + e.getMessage(),e);
		}

		/* Insert Processor Configuration */
		try{
			moType = "HOST_CONF_PROC";
			ArrayList processorMOIds = HostUtil.getMODetails(this.resName, moType);
			jsonResponse = jsonData.optJSONArray("processor");
			JSONObject assetJson = parser.getJsonObj("asset");
			String architecture = assetJson == null ? "" : assetJson.optString("arch");
			for (int index = 0;jsonResponse != null && index < jsonResponse.length();index++) {
				JSONObject eachProcessorJSONObj = jsonResponse.optJSONObject(index);
				String processorNameValue = eachProcessorJSONObj == null ? "" : eachProcessorJSONObj.optString("name").trim();
				if(!processorNameValue.isEmpty()){
					String processorName = "CPU_" + processorNameValue;
					String cpu_family = eachProcessorJSONObj.optString("fam");
					String model =  eachProcessorJSONObj.optString("mno");
					String stepping =  eachProcessorJSONObj.optString("step");
					// Worked example: arch "x86_64", family "6", model "85", stepping "7" give
					// "x86_64 Family 6 Model 85 Stepping 7".
					String processorImplementation = architecture + " Family "+cpu_family+" Model "+model+" Stepping "+stepping;

					String processorManufacturer =  eachProcessorJSONObj.optString("mname");
					String processorSpeed =  eachProcessorJSONObj.optString("freq");
					String processorCache =  eachProcessorJSONObj.optString("cache");
					// A cache value such as "1024 KB" is stored as "1024".
					processorCache = processorCache.contains("KB") ? processorCache.replace("KB", "").trim() : processorCache;
					String vendor =  eachProcessorJSONObj.optString("ven");

					int moId = HostUtil.getMOId(String.valueOf(this.resourceId), this.resName, moType, processorName, processorMOIds,false);
					HashMap<String,String>processorDetails=new HashMap<String,String>();
					processorDetails.put("CONF_CPU_ID", processorName);
					processorDetails.put("CONF_CPU_MODEL", processorManufacturer);
					processorDetails.put("CONF_CPU_IMPL", processorImplementation);
					processorDetails.put("CONF_CPU_VENDOR", vendor);
					processorDetails.put("CONF_CPU_SPEED", processorSpeed);
					processorDetails.put("CONF_CPU_CACHE", processorCache);
					DBUtil.insertHostConfigurationDetails(processorDetails,moId,collectionTime,true);
				}
			}
		}
		catch(Exception e){
			AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: " + resourceId  + " :: updateConfigDetails failed while processing processor :: " + e.getMessage(),e);
		}
	}
	
	/**
	 * Closes a live poll: sets attribute 721 from hostErrorMsg, runs root cause analysis for
	 * Process children and, on Linux, NetInterface children, then stores availability 1 with the
	 * health computed after that analysis.
	 */
	protected void affectAvailabilityAndHealthAttribute(){
		int availability = 1;
		int resourceId = (int) serverInfo.getResourceId();
		String osType = serverInfo.getResourceType();
		List<String> childMOTypesToCallRCA = new ArrayList<String>(Arrays.asList("Process"));
		if("Linux".equalsIgnoreCase(serverInfo.getResourceType())){
			childMOTypesToCallRCA.add("NetInterface");
		}
		
		// 5 with the success text when no step recorded an error, otherwise 1 with the collected
		// text passed through FormatUtil.getString.
		if(hostErrorMsg.length() == 0){
			apply.applyThreshold(resourceId, 721, 5L, collectionTime, FormatUtil.getString("am.datacollection.success")+"<br>");
		}
		else{
			apply.applyThreshold(resourceId, 721, 1L, collectionTime, FormatUtil.getString(hostErrorMsg.toString()) + "<br>");
		}
		
		// Must run before getHealthAfterRCA, since the health read next depends on the analysis
		// applied here.
		new AMRCAnalyser().applyRCAforChildMOsNotInHealthDependency(resourceId,hrm.getAttributeId("Health", osType),collectionTime,childMOTypesToCallRCA);
		
		int health = FaultUtil.getHealthAfterRCA(resourceId, osType, collectionTime);
		AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceId, availability, health, -1L, collectionTime);
		AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resourceId, collectionTime);
	}
	
	/**
	 * Fetches the next poll time first so the error row written with error_type and error_message
	 * carries it.
	 */
	protected void updateErrors(){
		int resourceId = (int)serverInfo.getResourceId();
		nextpoll = ServerAgentUtil.getNextPollTime(resourceId);
		Constants.updateErrors(resourceId, error_type, error_message, collectionTime, nextpoll, -1, collectionTime);
	}
	
	/**
	 * Returns true only when the monitor is neither unmanaged nor under maintenance; in both other
	 * cases it sets the maintenance message and returns false.
	 */
	protected boolean isMonitorInUnManagedAndMaintenance(){
		if(DataCollectionControllerUtil.isUnManaged(String.valueOf( serverInfo.getResourceId()))){
			error_message = "am.datacollection.maintenance";
			return false;
		}
		else if(DataCollectionControllerUtil.underMaintenance(String.valueOf(serverInfo.getResourceId()))) {
			error_message = "am.datacollection.maintenance";
			return false;
		}
		return true;
	}

	/**
	 * Stores hardware and OS inventory fields as host configuration details, using the inventory's
	 * own collection time; it does nothing when built without inventory data.
	 */
	protected void updateConfigurationDetails() {

		try {
			if (inventoryData == null) {
				return;
			}

			HashMap<String, String> configDetails = new HashMap<>();

			configDetails.put("CONF_SYS_HOSTNAME", inventoryData.getHostName());
			configDetails.put("CONF_SYS_MANUFAC", inventoryData.getManufacturer());
			configDetails.put("CONF_SYS_MODEL", inventoryData.getModel());
			configDetails.put("CONF_SYS_DOMAIN", inventoryData.getDomainName());
			configDetails.put("CONF_SYS_BIOSVER", inventoryData.getBiosVersion());
			configDetails.put("CONF_OS_NAME", inventoryData.getOsName());
			configDetails.put("CONF_OS_VER", inventoryData.getOsVersion());
			configDetails.put("CONF_MEM_TOTPHYS", String.valueOf(inventoryData.getRamsizeMb()));
			configDetails.put("CONF_CPU_VENDOR", inventoryData.getCpuProcessor());
			configDetails.put("CONF_NETADAP_IPADDR", inventoryData.getIpaddress());
			configDetails.put("CONF_SYS_SERIAL_NO", inventoryData.getSerialNo());

			DBUtil.insertHostConfigurationDetails(configDetails, (int) serverInfo.getResourceId(), inventoryData.getCollectionTime(), true);

		} catch (Exception e) {
			AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: " + resourceId  + " :: insertInventoryDataAsConfigDetails failed :: " + e.getMessage(), e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Converts each named entry of the "network" array into a NetworkInterfaceDTO; a missing array
	 * or entry failures leave the list shorter, never null.
	 */
	protected List<NetworkInterfaceDTO> getNetworkInfo() {

		List<NetworkInterfaceDTO> overallNetworkList = new ArrayList<>();
		Properties hostProps = new Properties();

		try {

			final JSONArray networkArray = jsonData.getJSONArray("network");

			hostProps.put("resourceName", serverInfo.getResourceName());
			for (int index = 0; index < networkArray.length();index++) {
				try {
					final NetworkInterfaceDTO eachInterfaceDAO = new NetworkInterfaceDTO();
					final JSONObject eachInterfaceJSONObj = networkArray.getJSONObject(index);
					final String interfaceName = eachInterfaceJSONObj.getString("name");
					if(interfaceName.trim().isEmpty()) continue;
					eachInterfaceDAO.setInterfaceName(interfaceName);
					// Only a status of "1" counts as UP; a missing status defaults to "-" and
					// reads as DOWN.
					eachInterfaceDAO.setStatus(ServerMonitorParser.getFieldValueAsString(eachInterfaceJSONObj, "status", "-").equals("1") ? "UP" : "DOWN");//1 -> UP, anything else -> DOWN
					eachInterfaceDAO.setMtu(ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj, "mtu", -1L));

					//received
					long packetReceived = ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj, "pktrcv",-1L);
					long byteReceived = ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj, "bytesrcv",-1L);
					long erroPkts = ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj, "errorpkts", -1L);//same value used for sent and received
					// A counter of 0 is stored as -1, the same value used for a missing field, so
					// zero traffic and no data look alike downstream.
					eachInterfaceDAO.setReceivedPackets(packetReceived == 0 ? -1L : packetReceived);
					eachInterfaceDAO.setReceivedBytes(byteReceived == 0 ? -1L : byteReceived);
					eachInterfaceDAO.setReceivedErrors(erroPkts == 0 ? -1L : erroPkts);

					eachInterfaceDAO.setSpeed(ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj, "bandwidth", -1L));

					//sent
					long packetSent = ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj, "pktsent", -1L);
					long byteSent = ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj, "bytessentkb", -1L);
					// The same "errorpkts" count is used for both received and transmitted errors.
					erroPkts = ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj, "errorpkts", -1L);
					eachInterfaceDAO.setTransmittedPackets(packetSent == 0 ? -1L : packetSent);
					eachInterfaceDAO.setTransmittedBytes(byteSent == 0 ? -1L : byteSent);
					eachInterfaceDAO.setTransmittedErrors(erroPkts == 0 ? -1L : erroPkts);

					overallNetworkList.add(eachInterfaceDAO);
				} catch (final Exception e) {
					AMLog.serverAgentErr("HostNetworkInterfaceUtil | getAllInterfaceDAO | ResourceName - " + resName + " | Reso.urceID - " + resourceId + " | Exception occurred while processing JSON Array into NetworkInterfaceDAO | Exception - " + e.getMessage(), e);
					e.printStackTrace();
				}
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return overallNetworkList;
	}
	
	/**
	 * Builds four-value rows of adapter name, interface name, numeric status and "notEnabled"
	 * flag, then hands them to hrm; missing text fields become "-".
	 */
	protected void updateNetworkAdapterDetailsInfo(){
		List<List<String>> networkAdapterList = new ArrayList<List<String>>();
		try {
			Properties hostProps = new Properties();
			hostProps.put("resourceName",serverInfo.getResourceName());
			hostProps.put("OSTYPE",resType);
			JSONArray networkArray = jsonData.getJSONArray("network");
			for (int index = 0; index < networkArray.length();index++) {
				List<String> temp = new ArrayList<String>();
				try {
					final JSONObject eachInterfaceJSONObj = networkArray.getJSONObject(index);
					temp.add(ServerMonitorParser.getFieldValueAsString(eachInterfaceJSONObj, "AdapterName", "-"));
					temp.add(ServerMonitorParser.getFieldValueAsString(eachInterfaceJSONObj, "name", "-"));
					temp.add(String.valueOf(ServerAgentUtil.parseAgentLong(eachInterfaceJSONObj.opt("status"), -1L)));
					temp.add(ServerMonitorParser.getFieldValueAsString(eachInterfaceJSONObj, "notEnabled", "-"));
					networkAdapterList.add(temp);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
			if(!networkAdapterList.isEmpty()) {
				hrm.getNetworkAdapter(networkAdapterList, (int)resourceId, hostProps, collectionTime, null,!isBulkdataProcess);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores paging counters plus virtual memory usage into AM_HostPgMemDataCollected and applies
	 * thresholds for each; nothing is written when "memory" is absent.
	 */
	protected void updatePageMemoryUsageStats()	{
		PreparedStatement stmt = null;
		try	{
			JSONObject memoryStats = parser.getJsonObj("memory");
			if(memoryStats==null) {
				AMLog.serverAgentDC("HostResourceMonitorUtil :: Page memory usage stats is not available for this resourceId :"+ serverInfo.getResourceId());
				return;
			}
			long pageInput = ServerMonitorParser.getFieldValueAsLong(memoryStats, "pin", defaultValueLong);
			long pageOutput = ServerMonitorParser.getFieldValueAsLong(memoryStats, "pout", defaultValueLong);
			long pageReads = ServerMonitorParser.getFieldValueAsLong(memoryStats, "preads", defaultValueLong);
			long pageWrites = ServerMonitorParser.getFieldValueAsLong(memoryStats, "pwrites", defaultValueLong);
			long pages = ServerMonitorParser.getFieldValueAsLong(memoryStats, "pages", defaultValueLong);
			long swapMemUtil = ServerMonitorParser.getFieldValueAsLong(memoryStats, "swpmemper", defaultValueLong);
    			long swapMemUtilMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "uvirm", defaultValueLong);
    			
    			stmt = AMConnectionPool.getPreparedStatement("insert into AM_HostPgMemDataCollected (RESOURCEID,PAGESINPUT,PAGESOUTPUT,COLLECTIONTIME,PAGEREADS,PAGEWRITES,PAGES,VIRTUALMEMUTILMB,VIRTUALMEMUTIL) values(?,?,?,?,?,?,?,?,?)");
	    		stmt.setLong(1, resourceId);
	    		stmt.setLong(2, pageInput);
	    		stmt.setLong(3, pageOutput);
	    		stmt.setLong(4, collectionTime);
	    		stmt.setLong(5, pageReads);
	    		stmt.setLong(6, pageWrites);
	    		stmt.setLong(7, pages);
	    		// Column 8 takes the used swap MB from "uvirm" and column 9 the swap percentage,
	    		// matching the column list of the insert.
	    		stmt.setLong(8, swapMemUtilMB);
	    		stmt.setLong(9, swapMemUtil);
	    		AMConnectionPool.executeUpdateStmt(stmt);
	    		if(!isBulkdataProcess) {
	    			apply.applyThreshold(resourceId, hrm.getAttributeId("Virtual Memory Utilization", resType), swapMemUtil, collectionTime);
	    			apply.applyThreshold(resourceId, hrm.getAttributeId("Pages", resType), pages, collectionTime);
	    			apply.applyThreshold(resourceId, hrm.getAttributeId("PagesInput", resType), pageInput, collectionTime);
		    		apply.applyThreshold(resourceId, hrm.getAttributeId("PagesOutput", resType), pageOutput, collectionTime);
		    		apply.applyThreshold(resourceId, hrm.getAttributeId("PageReads", resType), pageReads, collectionTime);
		    		apply.applyThreshold(resourceId, hrm.getAttributeId("PageWrites", resType), pageWrites, collectionTime);
	    		}
    		} catch (Exception e) {
    			AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: " + resourceId + " :: updatePageMemoryUsageStats failed :: " + e.getMessage(), e);
		}
		finally	{
			AMConnectionPool.closePreparedStatement(stmt);
		}
	}
	
	/**
	 * Applies running or not running status (1 or 0) to attribute 731 for each service id in
	 * "services"; it writes no rows, so in bulk mode it only checks maintenance.
	 */
	protected void updateServicesInfo() {
		try {
    			if (!jsonData.has("services") || jsonData.isNull("services")) {
    				AMLog.serverAgentDC("updateServicesInfo service data is not available for the resourceId "+this.serverInfo.getResourceId());
    				return;
    			}
			JSONArray servicesArr = jsonData.getJSONArray("services");
			for(int i = 0; i < servicesArr.length(); i++) {
			// Maintenance and unmanaged state are checked for the host, not the service, and are
			// re-evaluated on every iteration.
			boolean isServiceUnderMaintenance = DataCollectionControllerUtil.underMaintenance(String.valueOf(resourceId), 731, collectionTime);
				if ( !isServiceUnderMaintenance && !DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceId))) {
					JSONObject services = servicesArr.optJSONObject(i);
					if(services != null){
						try {
							int id = ServerMonitorParser.getFieldValueAsInt(services, "id", -1);
							boolean status = ServerMonitorParser.getFieldValueAsInt(services, "status", 0) == 1;
							if(!isBulkdataProcess) {
								if(status) {
									apply.applyThreshold(id, 731, 1L, collectionTime, FormatUtil.getString("am.webclient.host.ServiceRunning.text"));
								} else {
									apply.applyThreshold(id, 731, 0L, collectionTime, FormatUtil.getString("am.webclient.host.ServiceNotRunning.text"));
								}
							}
						} catch (Exception serviceEx) {
							AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: " + resourceId + " :: updateServicesInfo skipping one service :: " + serviceEx.getMessage(), serviceEx);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks availability of cron jobs configured for this host; nothing happens when none are
	 * configured.
	 */
	protected void manageCronJobs() {
		try {
			final int resourceId = (int) serverInfo.getResourceId();
			final String osType = serverInfo.getResourceType();
			List<Map<String,String>> configuredCronJob = CronUtil.getConfiguredCron(null,resourceId,false);
			if(configuredCronJob != null && configuredCronJob.size()>0) {
				hrm.checkCronAvailabilty(configuredCronJob, resourceId, collectionTime, osType,!isBulkdataProcess);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps "CPU_" plus the encoded core id to six per-core values, each -1 when missing; null or
	 * empty entries are skipped and a repeated core id keeps the last entry.
	 */
	protected HashMap parseCPUCore(JSONArray cpuData){
		HashMap attributeValueMapping = new HashMap();

		for (int i=0;i<cpuData.length();i++) {
			JSONObject jsonObj = cpuData.optJSONObject(i);
			if (jsonObj == null || jsonObj.isEmpty()) {
				continue;
			}
			HashMap<String, Object> attributeMapping = new HashMap<>();
			String result = HostAttrbOutputParser.encodeCpuCoreId(jsonObj.optString("core"));
			String name="CPU_"+result;
			long load = ServerAgentUtil.parseAgentLong(jsonObj.opt("load"), -1L); // NoI18N
			attributeMapping.put("CpuCoreUsage", load);
			long us = ServerAgentUtil.parseAgentLong(jsonObj.opt("us"), -1L); // NoI18N
			attributeMapping.put("CpuCoreUserTime", us);
			long sy = ServerAgentUtil.parseAgentLong(jsonObj.opt("sy"), -1L); // NoI18N
			attributeMapping.put("CpuCoreSystemTime", sy);
			long idle = ServerAgentUtil.parseAgentLong(jsonObj.opt("idle"), -1L); // NoI18N
			attributeMapping.put("CpuCoreIdleTime", idle);

			long wa = ServerAgentUtil.parseAgentLong(jsonObj.opt("wa"), -1L); // NoI18N
			attributeMapping.put("CpuCoreWaitTime", wa);
			long st = ServerAgentUtil.parseAgentLong(jsonObj.opt("st"), -1L); // NoI18N
			attributeMapping.put("CpuCoreStealTime", st);

			attributeValueMapping.put(name, attributeMapping);
		}

		return attributeValueMapping;
	}
	
	/**
	 * Reads the top-level "ctxtsw" value, -1 when missing.
	 */
	protected Long parseContextSwitch(){
		return parser.getFieldValueAsLong("ctxtsw", -1L);
	}


	/**
	 * Fixed sequence for old Linux data: per-core and kernel data are inserted without thresholds,
	 * then the shared sections run with isBulkdataProcess suppressing alerts.
	 */
	protected void insertBulkDataForLinux(){
		insertCPUCore();
		insertKernel();

		parseAndUpdateDiskInfoDetails();
		parseAndUpdateInodeUsageDetails();
		parseAndUpdateSystemLoadInfoDetails();
		parseAndUpdateCpuAndMemoryInfo();
		parseAndUpdateServerUptime();
		parseAndUpdateProcessInfo();
		manageCronJobs();
		parseAndUpdateNetworkInfo();
		updateConfigDetails();
		parseAndUpdateMemoryExtendedInfo();
		parseAndUpdateConnectionStatsInfo();
		parseAndUpdateMailqInfo();
		parseAndUpdateServiceInfo();

		//by default
		AMDataCollectionHandler.getInstance().insertAvailandHealth((int)resourceId, 1, 5, -1l, collectionTime);
		
	}
	
	/**
	 * Fixed sequence for old Windows data, adding page memory, service status and adapter details
	 * to the shared sections, and ending with the same default availability and health.
	 */
	protected void insertBulkDataForWindows(){
		insertCPUCore();
		parseAndUpdateDiskInfoDetails();
		parseAndUpdateCpuAndMemoryInfo();
		parseAndUpdateServerUptime();
		parseAndUpdateProcessInfo();
		updatePageMemoryUsageStats();
		updateServicesInfo();
		parseAndUpdateNetworkInfo();
		updateNetworkAdapterDetailsInfo();
		updateConfigDetails();
		AMDataCollectionHandler.getInstance().insertAvailandHealth((int)resourceId, 1, 5, -1l, collectionTime);
	}
	
	/**
	 * Inserts kernel data with major page faults fixed at -1 and, unlike parseAndUpdateKernalInfo,
	 * applies no thresholds.
	 */
	protected List<String> insertKernel(){
		List<String>kernelInsertQueries =new ArrayList<String>();
		try{
			Long context_switches = parseContextSwitch();
			Long major_page_faults = -1l;
			HostAttrbOutputProcess.insertKernelData(resourceId, major_page_faults, context_switches, collectionTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return kernelInsertQueries;
	}

	
	/**
	 * Creates a child object per CPU core and batches one usage insert per core.
	 */
	protected void insertCPUCore() {
		List<String> cpuCoreInsertQueries =new ArrayList<String>();
		HashMap attributeValueMapping;
		try {
			if(!jsonData.has("cpu")) return;
			attributeValueMapping = parseCPUCore(jsonData.getJSONArray("cpu"));
			String strResId = String.valueOf(resourceId);
			String moType ="CPU Core" ;
			boolean hasTextDispCore = false;
			ServerMOUtil.getMOs(resourceId, moType, resName);
			ArrayList<String> aListCpuCoreDispId= null;
			aListCpuCoreDispId = HostAttrbOutputProcess.getCpuCoreDisplayId(attributeValueMapping);

			for (int i = 0; i < aListCpuCoreDispId.size(); i++) {
				String core = aListCpuCoreDispId.get(i);
				// Once a display id carries this marker, later cores keep their own ids as display
				// names instead of index-based ones.
				if (core.startsWith("###TextDispCore###")) { //No I18N
					hasTextDispCore = true;
					continue;
				}
				String coreDispName="";
				if (!hasTextDispCore) {
					// Keeps the id up to and including the last cpuCoreSeparator and appends the
					// position in the list, so display names are numbered by order of appearance.
					coreDispName = core.substring(0, core.lastIndexOf(HostAttrbOutputParser.cpuCoreSeparator) + 1) + String.valueOf(i);
				} else {
					coreDispName = core;
				}
				String moResourceName =resName +":" + moType + "-" + core;
				String moDisplayName = resName + ":" + moType + "-" + coreDispName;
				long moID =	ServerMOUtil.createMO(Long.parseLong(strResId), resType, moType, moResourceName,moDisplayName, true);
				HashMap attrbsAndVal = (HashMap) attributeValueMapping.get(core);
				// When the attribute at index 4 is missing, it is filled as 100 minus the
				// attribute at index 0, for example 100 - 35 = 65.
				if(attrbsAndVal != null && attrbsAndVal.get(HostAttrbOutputParser.cpuCoreAttributes[4]) == null){
					Long val = (Long) attrbsAndVal.get(HostAttrbOutputParser.cpuCoreAttributes[0]);
					if(val != null){
						long idle = 100L - val;
						attrbsAndVal.put(	HostAttrbOutputParser.cpuCoreAttributes[4], idle);
					}
				}
				String insertQuery = HostAttrbOutputProcess.getInsertQuery("CpuCoreUsage",moID, attrbsAndVal, String.valueOf(collectionTime));
				cpuCoreInsertQueries.add(insertQuery);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		// Runs outside the try, so queries built before a failure are still executed.
		if(SecurityUtil.isValid(cpuCoreInsertQueries)) {
			AMBatchStmtExecutor.executeBatch(cpuCoreInsertQueries);
		}
	}
	
	/**
	 * Builds 13-value text rows per interface in the order the Windows helper reads them, with
	 * unreported unicast and non-unicast counters set to "-1" and type fixed at "1".
	 */
	protected Vector<ArrayList<String>> getNetworkInterfaceWindows() {

		Vector<ArrayList<String>> networkinterfaceVector = new Vector<>();

		try {
			final JSONArray networkArray = jsonData.getJSONArray("network");
			for (int index = 0; index < networkArray.length();index++) {
				ArrayList<String> temp = new ArrayList<String>();
				try{
					final JSONObject eachInterfaceJSONObj = networkArray.getJSONObject(index);
					final String interfaceName = eachInterfaceJSONObj.getString("name");

					if(interfaceName.trim().isEmpty()) continue;

					temp.add(interfaceName);//1. name
					temp.add(String.valueOf(ServerAgentUtil.parseAgentLong(eachInterfaceJSONObj.opt("bandwidth"), -1L)));//2. bandwidth
					temp.add(String.valueOf(ServerAgentUtil.parseAgentLong(eachInterfaceJSONObj.opt("bytesrcv"), -1L)));//3. in bytes
					temp.add(String.valueOf(ServerAgentUtil.parseAgentLong(eachInterfaceJSONObj.opt("pktrcv"), -1L)));//4. in packets
					temp.add("-1");//5. in nonunicast -->adding -1
					temp.add("-1");//6. in unicast-->adding -1
					temp.add(String.valueOf(ServerAgentUtil.parseAgentLong(eachInterfaceJSONObj.opt("errorpkts"), -1L)));//7. in errors
					temp.add(String.valueOf(ServerAgentUtil.parseAgentLong(eachInterfaceJSONObj.opt("bytessent"), -1L)));//8. out bytes
					temp.add(String.valueOf(ServerAgentUtil.parseAgentLong(eachInterfaceJSONObj.opt("pktsent"), -1L)));//9. out packets
					temp.add("-1");//10. out nonunicast-->adding -1
					temp.add("-1");//11. out unicast-->adding -1
					temp.add("1");//12. type
					temp.add(ServerMonitorParser.getFieldValueAsString(eachInterfaceJSONObj, "status", "-"));//13. status


					// Interfaces whose names contain "Loopback" or "loopback" are left out; other
					// capitalisations are kept.
					if(!interfaceName.contains("Loopback") && !interfaceName.contains("loopback")) networkinterfaceVector.add(temp);

				}
				catch (final Exception e) {
					AMLog.serverAgentErr("HostResourceMonitorUtil | getNetworkInterfaceWindows | ResourceName - " + resName + " | Reso.urceID - " + resourceId + " | Exception occurred while processing JSON Array into NetworkInterfaceDAO | Exception - " + e.getMessage(), e);
					e.printStackTrace();
				}
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return networkinterfaceVector;
	}

	/**
	 * Switches live data (type 0) to old-data processing when it arrives later than the poll
	 * interval plus 60 seconds.
	 */
	protected void determineProcessingTypeBasedOnTimeDiff(int type) {
		if (type == 0) {
			long timeDiff = System.currentTimeMillis() - collectionTime;
			int pollInterval = ServerAgentUtil.getPollInterval(resourceId);
			// Worked example: a 300 s poll interval gives (300 + 60) * 1000 = 360000 ms, so data
			// collected more than six minutes ago counts as old.
			long thresholdInMillis = (pollInterval + 60) * 1000L;
			if (timeDiff > thresholdInMillis) {
				AMLog.serverAgentDC("HostResourceMonitorUtil :: processing type changed from LIVE to OLD for resourceId " + resourceId
						+ ", collectionTime=" + collectionTime + ", pollInterval=" + pollInterval + "s, timeDiff=" + timeDiff
						+ "ms, threshold=" + thresholdInMillis + "ms");
				ServerAgentUtil.updateDCProcessType(resourceId, collectionTime, "Old Data Processing");
				// Only dcType changes here; isBulkdataProcess keeps the value set in the
				// constructor.
				dcType=2;
			}
		}
	}
}
