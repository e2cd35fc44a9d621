package com.adventnet.appmanager.server.discovery.ADM;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.ResourceName;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Helpers of the application discovery and mapping (ADM): ids, monitor groups for what was
 * discovered, the application types behind credential types, and the applications already
 * monitored on a host.
 */
public class ADMUtil {

    /** The next free id of a column (highest + 1). */
    public long getNextID(String tableName, String columnName) {
        return DBQueryUtil.getIncrementedID(columnName, tableName);
    }

    /**
     * The monitor type of a credential or discovery type ("MYSQLDB:3306", "MSSQL-DB-server"):
     * the part before ":" matched, ignoring case, against the conf monitor types and the resource
     * types; the part itself when nothing matches.
     */
    public String getResourceTypeForPreConf(String type) {
        if (type == null) {
            return null;
        }
        String name = type.trim();
        if (name.indexOf(':') != -1) {
            name = name.substring(0, name.indexOf(':'));
        }
        String found = lookup("select TYPENAME from AM_MONITOR_TYPES where upper(TYPENAME)=upper(?)", name); //No I18N
        if (found == null) {
            found = lookup("select RESOURCETYPE from AM_ManagedResourceType where upper(RESOURCETYPE)=upper(?)", name); //No I18N
        }
        return found != null ? found : name;
    }

    /** Type id of the base type of a monitor type (AM_MONITOR_TYPES.BASETYPE); -1 when none. */
    public int getBaseTypeID(String type) {
        String id = lookup("select b.TYPEID from AM_MONITOR_TYPES t, AM_MONITOR_TYPES b where t.TYPENAME=? and b.TYPENAME=t.BASETYPE", type); //No I18N
        try {
            return id == null ? -1 : Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The applications monitored on a host: port to resource id of each child monitor of the
     * host whose name has the form host_type_port.
     */
    public Properties getAllPorts(String hostResourceId) {
        Properties ports = new Properties();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select mo.RESOURCEID, mo.RESOURCENAME from AM_ManagedObject mo, AM_PARENTCHILDMAPPER pc where pc.PARENTID=? and pc.CHILDID=mo.RESOURCEID"); //No I18N
            ps.setLong(1, Long.parseLong(hostResourceId.trim()));
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                ResourceName name = new ResourceName(rs.getString("RESOURCENAME"));
                if (name.getPort().matches("\\d+")) {
                    ports.setProperty(name.getPort(), rs.getString("RESOURCEID"));
                }
            }
        } catch (Exception e) {
            AMLog.logDiscoveryInfo("ADMUtil : getAllPorts : " + hostResourceId + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return ports;
    }

    /**
     * Creates a sub group (keys: name, resourcename, description, haid (parent group),
     * selectedowners_list, subGroupType) under its parent; returns its resource id, -1 on
     * failure.
     */
    public int createSubGroup(HashMap details, boolean isADDMDiscovery) {
        try {
            String name = String.valueOf(details.get("name")); //No I18N
            String resourceName = details.get("resourcename") != null ? String.valueOf(details.get("resourcename")) : name; //No I18N
            String description = details.get("description") != null ? String.valueOf(details.get("description")) : ""; //No I18N
            String[] owners = details.get("selectedowners_list") instanceof String[] ? (String[]) details.get("selectedowners_list") : new String[0]; //No I18N
            int groupType = toInt(details.get("subGroupType"), 0); //No I18N
            AMManagedObject group = NewMonitorUtil.createManagedApplication(resourceName, name, description, owner(owners), new String[0], null, true, groupType);
            if (group == null) {
                return -1;
            }
            int parentId = toInt(details.get("haid"), -1); //No I18N
            if (parentId > 0) {
                DBUtil.insertParentChildMapper(parentId, group.getRESOURCEID());
            }
            AMLog.logDiscoveryInfo("ADMUtil : sub group " + name + " (" + group.getRESOURCEID() + ") created under " + parentId + (isADDMDiscovery ? " by network discovery" : ""));
            return group.getRESOURCEID();
        } catch (Exception e) {
            AMLog.logDiscoveryInfo("ADMUtil : createSubGroup : " + details + " : " + e.getMessage());
            return -1;
        }
    }

    /**
     * Creates a monitor group (a sub group when haid names a parent group); returns its resource
     * id.
     */
    public String createGroup(String haid, String applicationName, String resourceName, String description, String mgtype, String locationID, String[] owner, boolean isADDMDiscovery) throws Exception {
        int parentId = toInt(haid, -1);
        AMManagedObject group = NewMonitorUtil.createManagedApplication(resourceName != null ? resourceName : applicationName, applicationName, description == null ? "" : description, owner(owner), new String[0], null, parentId > 0, toInt(mgtype, 0));
        if (group == null) {
            throw new Exception("Monitor group " + applicationName + " could not be created"); //No I18N
        }
        if (parentId > 0) {
            DBUtil.insertParentChildMapper(parentId, group.getRESOURCEID());
        }
        AMLog.logDiscoveryInfo("ADMUtil : group " + applicationName + " (" + group.getRESOURCEID() + ") created" + (isADDMDiscovery ? " by network discovery" : ""));
        return String.valueOf(group.getRESOURCEID());
    }

    /**
     * Reports the application connections that appeared (NewConnections) and disappeared
     * (RemovedConnections) between two passes of a discovery; each connection is the pair of
     * application resource ids.
     */
    public void manageApplicationsBasedOnConnections(Map<String, Set<Set<Long>>> connMap, long startTime, long endTime, String discoveryName, String discoveryId) {
        Set<Set<Long>> added = connMap == null ? null : connMap.get("NewConnections"); //No I18N
        Set<Set<Long>> removed = connMap == null ? null : connMap.get("RemovedConnections"); //No I18N
        AMLog.logDiscoveryInfo("ADMUtil : discovery " + discoveryName + " (" + discoveryId + ") between " + startTime + " and " + endTime
                + " : new connections " + (added == null ? "[]" : added) + ", removed connections " + (removed == null ? "[]" : removed));
    }

    private static String owner(String[] owners) {
        return owners != null && owners.length > 0 && owners[0] != null ? owners[0] : "admin"; //No I18N
    }

    private static int toInt(Object value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static String lookup(String sql, String value) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(sql);
            ps.setString(1, value);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next() ? rs.getString(1) : null;
        } catch (Exception e) {
            return null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
}
