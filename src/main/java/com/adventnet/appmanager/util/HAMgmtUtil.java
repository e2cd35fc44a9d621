package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Failover (high availability) pair of servers: the role of this server and of its peer, read
 * from BEFailOver (HOSTADDRESS, SERVERROLE PRIMARY/STANDBY, LASTCOUNT the heartbeat count, -1 once
 * stopped), and the software download and upgrade state of both, read from SWDetails (one row per
 * SERVERID, see SWMgmtUtil.getServerID and getPeerServerID). The active server is the PRIMARY.
 */
public class HAMgmtUtil {

	private HAMgmtUtil() {
	}

	private static String getLocalHostAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			AMLog.logUpgradeDebug("HAMgmtUtil : local host address not found : " + e.getMessage());
			return null;
		}
	}

	/** Number of BEFailOver rows of the role (for this host only when host is not null) that are not stopped. */
	private static int countFailOverRows(String role, String host) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "select count(*) from BEFailOver where SERVERROLE=? and LASTCOUNT != -1" + (host != null ? " and HOSTADDRESS=?" : "");
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, role);
			if (host != null) {
				ps.setString(2, host);
			}
			rs = ps.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception e) {
			AMLog.logUpgradeDebug("HAMgmtUtil : BEFailOver not read : " + e.getMessage());
			return 0;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/** The SWDetails row of a server: column name vs value; empty when there is none. */
	private static Map<String, String> getSWDetails(int serverId) {
		Map<String, String> details = new HashMap<String, String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select SERVERID, RUNNINGVERSION, NEWVERSION, CHECKSUM, DOWNLOADSTATUS, UPGRADESTATUS, PACKAGENAME, SYNCHSTATUS, BACKUPREQUIRED from SWDetails where SERVERID=?");
			ps.setInt(1, serverId);
			rs = ps.executeQuery();
			if (rs.next()) {
				for (String column : new String[] {"SERVERID", "RUNNINGVERSION", "NEWVERSION", "CHECKSUM", "DOWNLOADSTATUS", "UPGRADESTATUS", "PACKAGENAME", "SYNCHSTATUS", "BACKUPREQUIRED"}) {
					String value = rs.getString(column);
					if (value != null) {
						details.put(column, value.trim());
					}
				}
			}
		} catch (Exception e) {
			AMLog.logUpgradeDebug("HAMgmtUtil : SWDetails of " + serverId + " not read : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return details;
	}

	private static long toVersion(String version) {
		try {
			return version == null ? 0 : Long.parseLong(version.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** This server is the active (PRIMARY) server of the pair. */
	public static boolean isCurrentActive() {
		String host = getLocalHostAddress();
		return host != null && countFailOverRows("PRIMARY", host) > 0;
	}

	/** This server is registered as the standby of the pair and is not the active one. */
	public static boolean isCurrentStandby() {
		String host = getLocalHostAddress();
		return host != null && countFailOverRows("STANDBY", host) > 0 && countFailOverRows("PRIMARY", host) == 0;
	}

	/** The peer of this server is running: the standby for the active server, the active for the standby. */
	public static boolean isFailoverServerAlive() {
		return countFailOverRows(isCurrentStandby() ? "PRIMARY" : "STANDBY", null) > 0;
	}

	/** The peer runs a lower build than this server. */
	public static boolean isPeerServerInLowerVersion() {
		Map<String, String> peer = getSWDetails(SWMgmtUtil.getPeerServerID());
		return !peer.isEmpty() && toVersion(peer.get("RUNNINGVERSION")) < toVersion(SWMgmtUtil.getRunningBuildNumber());
	}

	/**
	 * When BEFailOver holds more than one standby row, the standby rows of this host are removed
	 * so that it registers again; true when rows were removed.
	 */
	public static boolean removeSBYEntries() {
		if (countFailOverRows("STANDBY", null) <= 1) {
			return false;
		}
		String host = getLocalHostAddress();
		if (host == null) {
			return false;
		}
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("delete from BEFailOver where SERVERROLE='STANDBY' and HOSTADDRESS=?");
			ps.setString(1, host);
			return ps.executeUpdate() > 0;
		} catch (Exception e) {
			AMLog.logUpgradeDebug("HAMgmtUtil : standby rows not removed : " + e.getMessage());
			return false;
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/** Standby: marks its own download and upgrade done once it runs the new build (see SWMgmtUtil). */
	public static void updateSWDetailsInStandbyServer() {
		SWMgmtUtil.updateSWDetailsInStandbyServer();
	}

	/**
	 * Standby: the active server downloaded a build newer than the one the standby runs, and the
	 * standby has neither downloaded it nor is downloading it.
	 */
	public static boolean isDownloadRequiredForStandby() {
		Map<String, String> active = getSWDetails(SWMgmtUtil.getPeerServerID());
		if (active.isEmpty() || !"COMPLETED".equalsIgnoreCase(active.get("DOWNLOADSTATUS"))) {
			return false;
		}
		long activeNewVersion = toVersion(active.get("NEWVERSION"));
		if (activeNewVersion <= toVersion(SWMgmtUtil.getRunningBuildNumber())) {
			return false;
		}
		Map<String, String> own = getSWDetails(SWMgmtUtil.getServerID());
		String ownDownload = own.get("DOWNLOADSTATUS");
		boolean sameVersion = toVersion(own.get("NEWVERSION")) == activeNewVersion;
		return !(sameVersion && ("COMPLETED".equalsIgnoreCase(ownDownload) || "IN_PROGRESS".equalsIgnoreCase(ownDownload)));
	}

	/**
	 * Standby: the active server started the upgrade of the pair (UPGRADESTATUS STARTED on the
	 * standby's row) and the standby downloaded the new build but does not run it yet.
	 */
	public static boolean isUpgradeRequiredForStandby() {
		Map<String, String> own = getSWDetails(SWMgmtUtil.getServerID());
		return "STARTED".equalsIgnoreCase(own.get("UPGRADESTATUS")) && "COMPLETED".equalsIgnoreCase(own.get("DOWNLOADSTATUS"))
				&& toVersion(own.get("NEWVERSION")) > toVersion(SWMgmtUtil.getRunningBuildNumber());
	}

	/**
	 * The software state of the active server for its standby: new_version, chksum, pkgname,
	 * synchStatus, server_id, backupRequired (absent keys when the active server has no row).
	 */
	public static Map<String, String> getActiveServerSWProps(int activeServerId) {
		Map<String, String> details = getSWDetails(activeServerId);
		Map<String, String> swProps = new HashMap<String, String>();
		swProps.put("new_version", details.get("NEWVERSION"));
		swProps.put("chksum", details.get("CHECKSUM"));
		swProps.put("pkgname", details.get("PACKAGENAME"));
		swProps.put("synchStatus", details.get("SYNCHSTATUS"));
		swProps.put("server_id", details.get("SERVERID"));
		swProps.put("backupRequired", details.get("BACKUPREQUIRED"));
		return swProps;
	}

	/** Web address of the active server (host, port, protocol) from its PRIMARY row. */
	public static Map<String, String> getActiveHostProps() {
		Map<String, String> hostProps = new HashMap<String, String>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select HOSTADDRESS,WEBSERVERPORT,WEBPROTOCOL from BEFailOver where SERVERROLE='PRIMARY'");
			if (rs.next()) {
				hostProps.put("host", rs.getString("HOSTADDRESS"));
				hostProps.put("port", rs.getString("WEBSERVERPORT"));
				hostProps.put("protocol", rs.getString("WEBPROTOCOL"));
			}
		} catch (Exception e) {
			AMLog.logUpgradeDebug("HAMgmtUtil : active server address not read : " + e.getMessage());
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return hostProps;
	}

	/**
	 * Active: the standby runs the given build or a later one. Without a registered standby there
	 * is nothing to wait for.
	 */
	public static boolean isStandbyUpgraded(String centralVersion) {
		if (countFailOverRows("STANDBY", null) == 0) {
			return true;
		}
		Map<String, String> standby = getSWDetails(SWMgmtUtil.getPeerServerID());
		return !standby.isEmpty() && toVersion(standby.get("RUNNINGVERSION")) >= toVersion(centralVersion);
	}

	/** Active: the upgrade of the standby to the given build was started. */
	public static boolean isStandbyUpgradeInitiated(String centralVersion) {
		Map<String, String> standby = getSWDetails(SWMgmtUtil.getPeerServerID());
		return "STARTED".equalsIgnoreCase(standby.get("UPGRADESTATUS")) && toVersion(standby.get("NEWVERSION")) == toVersion(centralVersion);
	}
}
