package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.server.audit.AuditUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.servlet.http.HttpServletRequest;

import org.joor.Reflect;

public class NewMonitorUtil {

	private static boolean isArgInsertedForResource = false;
	public static boolean shouldNotifyMonitorStatus = false;

	/**
	 * Returns false on any reflection failure, including when the class cannot be loaded.
	 */
	private static boolean checkWASMonitorExists(Properties argsprops) {
		boolean isExists = false;
		try {
			isExists = (Boolean) Reflect.on("com.me.apm.server.websphere.datacollection.WASDataCollector").call("isMonitorAlreadyExisting",
					new Object[] { argsprops }).get();
		} catch (Exception ex) {
			AMLog.debug("Error while invoking WASDataCollector.isMonitorAlreadyExisting()");
		}
		return isExists;
	}

	/**
	 * Update the value for the Authentication table for the specified resource.
	 */
	public static void updateAMArgumentsTable(String monitorType, String columnName, String value,
			long resourceId) {
		String tableName = DataCollectionControllerUtil.getAuthenticationTableName(monitorType);

		java.sql.PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(
					"UPDATE " + tableName + " SET " + DBQueryUtil.escapeDBColumn(columnName) + "=? WHERE RESOURCEID=?");
			ps.setString(1, value);
			ps.setLong(2, resourceId);
			AMConnectionPool.executeUpdateStmt(ps);
			// Runs only when the update did not throw.
			DifferentialPollingUtil.updateUIElementsStatusForId(String.valueOf(resourceId), monitorType, null,
					"ARGUMENT");
		} catch (Exception e) {
			AMLog.debug("NewMonitorUtil[" + resourceId + "]::updateAMArgumentsTable()::Error while updating the column value for table ::"+tableName+":: Reason ::"+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Update the value for the arguments table with the specified column name of
	 * the specified resource.
	 *
	 * @Param resIds - Resource Ids.
	 * @Param columnName - ColumnName which to be updated.
	 * @Param valueToUpdate - Value to be updated.
	 * @Param isStringDataType - if column's value is string type ( for value update as string param)
	 */
	public static void updateValueofArgsTableColumn(List<Long> resIds, String columnName, String valueToUpdate, boolean isStringDataType) {
		Map<String, String> resTypevsIdMapping = new HashMap<String, String>();

		java.sql.PreparedStatement ps = null;
		try {
			//Query update is based on monitor so separate it monitor type vs resids mapping.
			for (Long resId : resIds) {
				// Each resource type has its own AM_ARGS_<baseId> table, so ids are grouped by
				// type and each table gets one update.
				String resType = DBUtil.getResourceType(resId.toString());
				StringBuilder resIdList = new StringBuilder();
				if (!resTypevsIdMapping.isEmpty() && resTypevsIdMapping.containsKey(resType)) {
					resIdList = new StringBuilder(resTypevsIdMapping.get(resType));
				}
				resIdList.append(resId).append(",");
				resTypevsIdMapping.put(resType, resIdList.toString());
			}

			//Update the query for each resource type vs resids mapping.
			for (Map.Entry<String, String> entity : resTypevsIdMapping.entrySet()) {
				String resType = entity.getKey();

				String resIdList = entity.getValue();
				// Every id was appended with a trailing comma, so the last one is removed before
				// splitting.
				resIdList = (resIdList.endsWith(",") ? resIdList.substring(0, resIdList.length() - 1) : resIdList);

				int resTypeId = getBaseId(resType);
				String[] resIdsArray = resIdList.split(",");

				String query = "update AM_ARGS_" + resTypeId + " set " + DBQueryUtil.escapeDBColumn(columnName) + " = ? where RESOURCEID " + DBQueryUtil.getInPreparedStmt(resIdsArray.length);

				// One statement variable is reused across types, so the previous one is closed
				// here and the last one in finally.
				AMConnectionPool.closePreparedStatement(ps);
				ps = AMConnectionPool.getPreparedStatement(query);

				setArgsColumnValue(ps, 1, valueToUpdate, isStringDataType);
				for(int i=0; i<resIdsArray.length; i++) {
					// Parameter 1 holds the new value, so the ids start at index 2.
					ps.setLong(i + 2, Long.parseLong(resIdsArray[i].trim()));
				}

				ps.executeUpdate();
				AMLog.info("Updated the \"" + columnName + "\" value for " + resType + " for the resIds= " + resIdList);
			}
		} catch (Exception e) {
			AMLog.debug("Error while updating the column value for the resource. Column name= " + columnName + " . resIds= " + Arrays.toString(resIds.toArray()));
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Binds a text value using the most specific type it parses as. Null or "null" (any case)
	 * becomes SQL NULL, "true"/"false" a boolean, "42" a long and "1.5" a BigDecimal; anything
	 * else binds as the original untrimmed text.
	 */
	private static void setArgsColumnValue(PreparedStatement ps, int index, String value, boolean isStringDataType) throws java.sql.SQLException {
		if (isStringDataType) {
			// The string path skips all parsing, so a null value is stored as the text "null".
			ps.setString(index, String.valueOf(value));
			return;
		}
		String trimmed = value == null ? null : value.trim();
		if (trimmed == null || "null".equalsIgnoreCase(trimmed)) {
			ps.setNull(index, java.sql.Types.NULL);
			return;
		}
		if ("true".equalsIgnoreCase(trimmed) || "false".equalsIgnoreCase(trimmed)) {
			ps.setBoolean(index, Boolean.parseBoolean(trimmed));
			return;
		}
		// Integral parsing must come before decimal parsing, or "42" would be bound as a
		// BigDecimal.
		try {
			ps.setLong(index, Long.parseLong(trimmed));
			return;
		} catch (NumberFormatException e) {
			// not an integral value
		}
		try {
			ps.setBigDecimal(index, new java.math.BigDecimal(trimmed));
			return;
		} catch (NumberFormatException e) {
			// not a decimal value
		}
		ps.setString(index, value);
	}

	/**
	 * Returns the poll interval in seconds, or 300 (five minutes) when the input is zero or
	 * negative, above the configured day limit, or the limit setting is not a number.
	 */
	public static int getValidAndLimitedPollInterval(int pollInterval) {
		int poll_interval = pollInterval;
		if (poll_interval > 0) {
			try {
				String pollIntervalInDays = DBUtil.getServerConfigValue("am.pollinterval.days.limit");
				if (pollIntervalInDays != null && !"".equals(pollIntervalInDays.trim())) {
					pollIntervalInDays = pollIntervalInDays.trim();
				} else {
					pollIntervalInDays = "3";
				}
				int pollLimitInDays = Integer.parseInt(pollIntervalInDays);
				// In seconds
				if (poll_interval > ((pollLimitInDays * 24) * 60) * 60) {
					throw new Exception("Poll value should not be more than " + pollIntervalInDays + " day(s) or " + (((pollLimitInDays * 24) * 60))
					+ " minutes.");
				}
			} catch (Exception e) {
				AMLog.debug("Exception ouccurred: " + e.getMessage());
				poll_interval = 5 * 60;
			}
		} else {
			poll_interval = 5 * 60;
		}

		return poll_interval;
	}

	public static boolean isArgInsertedForResource() {
		return NewMonitorUtil.isArgInsertedForResource;
	}

	public static void updatePollIntervalToChildMonitors(HttpServletRequest request, String parentType,
			long pollInterval) {
		if (ConfMonitorConfiguration.getInstance().isConfMonitor(parentType)
				&& ConfMonitorConfiguration.getInstance().getChildType(parentType) != null) {
			ResultSet rs = null;
			java.sql.PreparedStatement toUpdate = null, toGetResourceIds = null;
			String childMonQuery = "";
			try {
				ArrayList<String> childTypes = new ArrayList<String>();
				childTypes.addAll(Arrays
						.asList(ConfMonitorConfiguration.getInstance().getChildType(parentType).split(",")));
				// These two child types are never given the parent's poll interval.
				childTypes.remove("AzureDNSZone");
				childTypes.remove("AzurePrivateDNSZone");
				childMonQuery = "SELECT TYPE,RESOURCEID,DISPLAYNAME FROM  AM_ManagedObject WHERE TYPE "
						+ DBQueryUtil.getInPreparedStmt(childTypes.size());
				toGetResourceIds = AMConnectionPool.getPreparedStatement(childMonQuery);

				for (int i = 0; i < childTypes.size(); i++) {
					toGetResourceIds.setString(i + 1, childTypes.get(i));
				}
				rs = toGetResourceIds.executeQuery();
				StringBuffer resids = new StringBuffer();
				StringBuffer auditChild = new StringBuffer();
				while (rs.next()) {
					String type = rs.getString("TYPE");
					int resourceId = rs.getInt("RESOURCEID");
					String displayName = rs.getString("DISPLAYNAME");
					// Children whose arguments include "allowEdit" are left out of both the update
					// and the audit text.
					if (!ConfMonitorConfiguration.getInstance().getArgumentNames(type).contains("allowEdit")) {
						resids.append(resourceId).append(",");
						auditChild.append(displayName + " (" + type + ", " + resourceId + "), ");
					}
				}
				// With no qualifying children the IN list would be empty, so the update is
				// skipped.
				if (resids.length() > 0) {
					String updateQuery = "UPDATE AM_ScriptArgs SET pollinterval=" + pollInterval + " WHERE resourceid in ("
							+ resids.deleteCharAt(resids.length() - 1) + ")";
					toUpdate = AMConnectionPool.getPreparedStatement(updateQuery);
					AMLog.debug("NewMonitorUtil.updatePollIntervalToChildMonitors() :: UpdateQuery = " + updateQuery);
					toUpdate.executeUpdate();
					EnterpriseUtil.addUpdateQueryToFile(updateQuery);
					if (request != null && auditChild.length() > 0) {
						AuditUtil auditUtil = new AuditUtil();
						// Each audit entry ends with ", ", so removing the character at length-2
						// drops the last comma. For example "A (T, 1), " becomes "A (T, 1) ".
						auditUtil.addChangestoAudit(182, 0L, "am.auditlog.operation.update.pollinterval.child_Monitors",
								new String[] { auditChild.deleteCharAt(auditChild.length() - 2).toString() },
								System.currentTimeMillis());
					}
				} else {
					AMLog.debug(
							"NewMonitorUtil.updatePollIntervalToChildMonitors() :: There is no child monitors present for this parent monitor :: "
									+ parentType);
				}
			} catch (Exception e) {
				AMLog.debug("Exception occured: NewMonitorConf.updatePollIntervalToChildMonitors() -> Query: "
						+ childMonQuery);
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, toGetResourceIds);
				AMConnectionPool.closePreparedStatement(toUpdate);
			}
		}
	}

	public static boolean getShouldNotifyMonitorStatus() {
		return shouldNotifyMonitorStatus;
	}

	public static void setShouldNotifyMonitorStatus(boolean flag) {
		shouldNotifyMonitorStatus = flag;
	}

    public static String getValueForPollinterval_append(String type) {
        String pollinterval_append = null;
        if(DBUtil.hasGlobalConfigValue("am.default.pollinterval")) {
            pollinterval_append = DBUtil.getGlobalConfigValue("am.default.pollinterval");
        } else {
            pollinterval_append = "5";
        }
        // The type checks run after the global setting, so these types always get their fixed
        // value whatever the global config says.
        if ("WebsiteDefacementMonitor".equals(type)) {
            pollinterval_append = "60";
        }
        if ("WebpageAnalyzer".equals(type)) {
            pollinterval_append = "30";
        }
        if ("RESTAPISequence".equals(type)) {
            pollinterval_append = "15";
        }
        if ("BrandReputation".equals(type) || "RUM".equals(type)) {
            pollinterval_append = "1440";
        }
        return pollinterval_append;
    }
    
    public static String getMASIdIfOSCheckFailure(HttpServletRequest request, String resourceid, boolean isWindowsMonitorType) {
		String windowsAdditionFailedMAS = "";
		// Applies only to a Windows type with an empty resource id; every other case returns "".
		if (isWindowsMonitorType && "".equals(resourceid)) {
			ArrayList discoverystatus = (ArrayList) request.getAttribute("discoverystatus");
			// The status list must have exactly four entries, with the result at index 1 and the
			// message at index 2.
			if (discoverystatus != null && discoverystatus.size() == 4 && discoverystatus.get(1).equals("Failed")) {
				String discoveryMessage = (String) discoverystatus.get(2);
				if (discoveryMessage.contains(FormatUtil.getString("am.webclient.discovery.host.windows.failedOnOSCheck.msg"))) {
					// This can be null when the request has no such attribute.
					windowsAdditionFailedMAS = (String) request.getAttribute("addMonitorPerformedMASId");
				}
			}

		}
		return windowsAdditionFailedMAS;
	}

    public static boolean isInformixJarAvailable() {
        try {
            // Loading the driver class is the only check, so this is false whenever the driver is
            // not on the classpath.
            Class.forName("com.informix.jdbc.IfxDriver");
            return true;
        } catch (Exception e) {
            AMLog.info("AdminActions.isInformixJarAvailable() : Failed to load Informix JDBC driver.");
            e.printStackTrace();
        }
        return false;
    }
}
