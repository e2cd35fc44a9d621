package com.me.apm.cmdb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.object.ConfigurationItemType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

/**
 * The help desk CI types of the monitor types: a monitor type maps to the CI type named by its
 * display name (AM_ManagedResourceType), whose parent is the CI type of its monitor group
 * (RESOURCEGROUP).
 */
public class CITypeUtil {

    private CITypeUtil() {
    }

    public static ConfigurationItemType getConfigurationItemType(String monitorType) {
        ConfigurationItemType ciType = new ConfigurationItemType();
        ciType.setCiType(monitorType);
        if (monitorType == null) {
            return ciType;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT DISPLAYNAME, RESOURCEGROUP FROM AM_ManagedResourceType WHERE RESOURCETYPE=?"); // No I18N
            ps.setString(1, monitorType);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                String displayName = rs.getString("DISPLAYNAME");
                if (displayName != null && displayName.length() > 0) {
                    ciType.setCiType(displayName);
                }
                String group = rs.getString("RESOURCEGROUP");
                if (group != null && group.length() > 0 && !group.equals(monitorType)) {
                    ciType.getCiTypeFields().put(HelpDeskConstants.SDPCITypeField.Parent, group);
                }
            }
        } catch (Exception e) {
            AMLog.logCiSync("CITypeUtil | getConfigurationItemType | " + monitorType + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return ciType;
    }

    /**
     * True unless the monitor type is excluded from the CMDB in the CI settings.
     */
    public static boolean isMonitorTypeAllowedInCMDB(String monitorType) {
        if (monitorType == null || monitorType.trim().length() == 0) {
            return false;
        }
        List<String> excluded = APMHDSettingsUtil.getCiSettingsCache().getExcludeFirstLevelMonitorTypes();
        return excluded == null || !excluded.contains(monitorType);
    }
}
