package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.nms.topodb.Node;

import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One network discovery run: knows the servers already monitored (so that they are not added
 * twice), adds the new ones and records what it found, and can be cancelled.
 */
public class Discovery {

    /** Server monitors by lower case resource name and by address: RESOURCEID, TYPE, DISPLAYNAME. */
    private final Map<String, Map<String, String>> addedMonitors = new ConcurrentHashMap<String, Map<String, String>>();
    private volatile boolean cancelled = false;
    private final DiscoveryUtil discoveryUtil = new DiscoveryUtil();

    public void cancelDiscovery() {
        cancelled = true;
        AMLog.logDiscoveryInfo("Discovery : cancelled by the user");
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Loads the server monitors (type Node and the operating system types) already present. */
    public void setAlreadyAddedMonitorDetails() {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select mo.RESOURCEID, mo.RESOURCENAME, mo.TYPE, mo.DISPLAYNAME from AM_ManagedObject mo, AM_ManagedResourceType rt where mo.TYPE=rt.RESOURCETYPE and (rt.RESOURCEGROUP='SYS' or mo.TYPE='Node')"); //No I18N
            while (rs.next()) {
                Map<String, String> details = new HashMap<String, String>();
                details.put("RESOURCEID", rs.getString("RESOURCEID")); //No I18N
                details.put("TYPE", rs.getString("TYPE")); //No I18N
                details.put("DISPLAYNAME", rs.getString("DISPLAYNAME")); //No I18N
                String name = rs.getString("RESOURCENAME");
                if (name != null) {
                    addedMonitors.put(name.toLowerCase(), details);
                }
            }
        } catch (Exception e) {
            AMLog.logDiscoveryInfo("Discovery : unable to read the monitored servers : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /** The monitor of a server known by address or host name; empty when it is not monitored. */
    public Map<String, String> getMonitorDetails(String ipAddress) {
        if (ipAddress == null) {
            return new HashMap<String, String>();
        }
        Map<String, String> details = addedMonitors.get(ipAddress.toLowerCase());
        if (details == null) {
            try {
                InetAddress address = InetAddress.getByName(ipAddress);
                details = addedMonitors.get(address.getHostName().toLowerCase());
                if (details == null) {
                    details = addedMonitors.get(address.getCanonicalHostName().toLowerCase());
                }
            } catch (Exception e) {
                // name not resolvable
            }
        }
        return details == null ? new HashMap<String, String>() : new HashMap<String, String>(details);
    }

    /**
     * Records a device of the discovery as added (DISCOVEREDDEVICESINFO); props: discoveryID,
     * ipAddress, devName, resourceID, type, and optionally status and imgPath.
     */
    public void updateDiscoveredDevicesInfo(Properties props) {
        Properties update = new Properties();
        update.putAll(props);
        if (update.getProperty("status") == null) {
            update.setProperty("status", "Added"); //No I18N
        }
        if (update.getProperty("imgPath") == null) {
            update.setProperty("imgPath", "none"); //No I18N
        }
        discoveryUtil.updateDiscoveredDevicesInfo(update);
        String ip = props.getProperty("ipAddress"); //No I18N
        if (ip != null && props.getProperty("resourceID") != null) {
            Map<String, String> details = new HashMap<String, String>();
            details.put("RESOURCEID", props.getProperty("resourceID")); //No I18N
            details.put("TYPE", props.getProperty("type", "Node")); //No I18N
            details.put("DISPLAYNAME", props.getProperty("devName", ip)); //No I18N
            addedMonitors.put(ip.toLowerCase(), details);
        }
    }

    /**
     * Adds a server found in Active Directory (credProps: DeviceType, DisplayName, IpAddress)
     * as a monitor of its device type, named by its display name. Returns its topology node, null
     * when none is known for the address.
     */
    public Node addServersForAD(Properties credProps) {
        if (cancelled) {
            return null;
        }
        String displayName = credProps.getProperty("DisplayName"); //No I18N
        String ipAddress = credProps.getProperty("IpAddress"); //No I18N
        String type = credProps.getProperty("DeviceType", "Node"); //No I18N
        if (displayName == null || displayName.length() == 0) {
            displayName = ipAddress;
        }
        if (displayName == null) {
            return null;
        }
        if (getMonitorDetails(displayName).isEmpty() && (ipAddress == null || getMonitorDetails(ipAddress).isEmpty())) {
            int resourceId = NewMonitorUtil.mocreate(displayName, displayName, type);
            if (resourceId > 0) {
                Map<String, String> details = new HashMap<String, String>();
                details.put("RESOURCEID", String.valueOf(resourceId)); //No I18N
                details.put("TYPE", type); //No I18N
                details.put("DISPLAYNAME", displayName); //No I18N
                addedMonitors.put(displayName.toLowerCase(), details);
                if (ipAddress != null) {
                    addedMonitors.put(ipAddress.toLowerCase(), details);
                }
                AMLog.logDiscoveryInfo("Discovery : server " + displayName + " (" + ipAddress + ") added as " + type + " with id " + resourceId);
            }
        }
        return ipAddress == null ? null : discoveryUtil.getNodeObjectFromIP(ipAddress);
    }
}
