package com.adventnet.appmanager.cloud.utils;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.InvokeCallForCloudVM;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.oraclecloud.utils.OracleCloudManageInstanceUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

/**
 * The cloud virtual machine actions of the alarm actions (TYPE 22 start, 23 stop, 24 restart):
 * the machines of the resource type that the action targets (TARGET_RESID of AM_JREACTIONS), or
 * the monitor whose alarm runs it; Azure VMs through AzureResourcesUtil, Oracle Cloud instances
 * (the targets' monitor type, whatever type the caller names) through
 * OracleCloudManageInstanceUtil with OCI's action names (START, STOP, SOFTRESET). The results,
 * one row per machine with the columns of the action mail, are put in additionalInfo under
 * "cloudActionResults".
 */
public class CloudActionsUtil implements InvokeCallForCloudVM {

	@Override
	public void performAction(int actionID, Hashtable additionalInfo, String resourceType, List<String> tabularHeaders, List<Integer> columnWidths, List<String> columnKeys) throws Exception {
		String action = getAction(actionID);
		String resourceIds = getTargets(actionID, additionalInfo);
		HashMap<String, HashMap<String, String>> results = new HashMap<>();
		if (action != null && !resourceIds.isEmpty()) {
			if ("OracleCloudInstance".equals(resourceType) || "OracleCloudInstance".equals(getType(resourceIds.split(",")[0]))) { // No I18N
				results = new OracleCloudManageInstanceUtil().manageInstances(resourceIds, "restart".equals(action) ? "SOFTRESET" : action.toUpperCase()); // No I18N
			} else {
				CloudInstanceAction cloud = new AzureResourcesUtil();
				results = cloud.triggerVMAction(resourceIds, action, resourceType);
			}
		}
		StringBuilder table = new StringBuilder();
		for (Map.Entry<String, HashMap<String, String>> row : results.entrySet()) {
			StringJoiner cells = new StringJoiner(" | ");
			for (String key : columnKeys) {
				cells.add(String.valueOf(row.getValue().getOrDefault(key, row.getKey())));
			}
			table.append(cells).append("\n");
		}
		additionalInfo.put("cloudActionResults", results);
		additionalInfo.put("cloudActionTable", table.toString());
		AMLog.logActionInfo("CloudActionsUtil : action " + actionID + " (" + action + ") on " + resourceType + " " + resourceIds + " : " + results); // No I18N
	}

	/** start, stop or restart, from the action's type (22, 23, 24). */
	private static String getAction(int actionID) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select TYPE from AM_ACTIONPROFILE where ID=?"); // No I18N
			ps.setInt(1, actionID);
			rs = ps.executeQuery();
			if (rs.next()) {
				switch (rs.getInt(1)) {
					case 22: return "start"; // No I18N
					case 23: return "stop"; // No I18N
					case 24: return "restart"; // No I18N
					default: return null;
				}
			}
		} catch (Exception e) {
			AMLog.debug("CloudActionsUtil : getAction " + actionID + " : " + e.getMessage()); // No I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}

	private static String getType(String resourceId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select TYPE from AM_ManagedObject where RESOURCEID=?"); // No I18N
			ps.setLong(1, Long.parseLong(resourceId));
			rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			AMLog.debug("CloudActionsUtil : type of " + resourceId + " : " + e.getMessage()); // No I18N
			return null;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	private static String getTargets(int actionID, Hashtable additionalInfo) {
		StringJoiner ids = new StringJoiner(",");
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select TARGET_RESID from AM_JREACTIONS where ID=?"); // No I18N
			ps.setInt(1, actionID);
			rs = ps.executeQuery();
			while (rs.next()) {
				if (rs.getLong(1) > 0) {
					ids.add(String.valueOf(rs.getLong(1)));
				}
			}
		} catch (Exception e) {
			AMLog.debug("CloudActionsUtil : no target of action " + actionID + " : " + e.getMessage()); // No I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		if (ids.length() == 0 && additionalInfo != null && additionalInfo.get("resId") != null) {
			ids.add(String.valueOf(additionalInfo.get("resId")));
		}
		return ids.toString();
	}
}
