package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Hotfixes applied to the server (AM_HOTFIXDETAILS).
 */
public class HotFixMgmtUtil {

	/** Runs the statement that records hotfix details sent by the admin server. */
	public static void updateHotfixDetails(String query) {
		if (query == null || !query.trim().toUpperCase().matches("(INSERT INTO|UPDATE|DELETE FROM) AM_HOTFIXDETAILS\\b.*")) {
			AMLog.debug("HotFixMgmtUtil : statement not applied : " + query);
			return;
		}
		try {
			AMConnectionPool.executeUpdateStmt(query);
		} catch (Exception e) {
			AMLog.debug("HotFixMgmtUtil : updateHotfixDetails : " + e.getMessage());
		}
	}

	/**
	 * Download check of a managed server: each hotfix the admin server recorded for this server and
	 * not yet downloaded counts as downloaded once its zip stands in the hotfixes folder with the
	 * recorded checksum (DOWNLOADSTATUS COMPLETED, UPGRADESTATUS STARTED); a zip with another
	 * checksum marks the download FAILED. A missing zip is checked again on the next run.
	 */
	public static void doHotfixDownloadCheck(String runningBuildNumber, String serverID) {
		for (String[] hotfix : getHotfixes("select PACKAGENAME, CHECKSUM from AM_HOTFIXDETAILS where SERVERID=? and DOWNLOADSTATUS<>'COMPLETED'", serverID)) { //NO I18N
			try {
				File zip = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.HOTFIXES_FOLDER, hotfix[0]);
				if (!zip.isFile()) {
					AMLog.debug("HotFixMgmtUtil : hotfix " + hotfix[0] + " for build " + runningBuildNumber + " is not downloaded yet");
					continue;
				}
				boolean valid = hotfix[1] == null || hotfix[1].trim().length() == 0 || hotfix[1].equals(SWMgmtUtil.fileChecksum(zip));
				setStatus("update AM_HOTFIXDETAILS set DOWNLOADSTATUS=?, UPGRADESTATUS=? where SERVERID=? and PACKAGENAME=?", valid ? "COMPLETED" : "FAILED", valid ? "STARTED" : "NONE", serverID, hotfix[0]); //NO I18N
			} catch (Exception e) {
				AMLog.debug("HotFixMgmtUtil : doHotfixDownloadCheck : " + hotfix[0] + " : " + e.getMessage());
			}
		}
	}

	/**
	 * Upgrade check: each downloaded hotfix of this server not yet applied is applied by extracting
	 * its zip over the product folder (webnms.rootdir); entries that would land outside it are
	 * refused. It is then marked COMPLETED with the time applied, or FAILED. The files take effect
	 * at the next start.
	 */
	public static void doHotfixUpgradeCheck(String runningBuildNumber, String serverID) {
		File home = new File(System.getProperty("webnms.rootdir", "."));
		for (String[] hotfix : getHotfixes("select PACKAGENAME, CHECKSUM from AM_HOTFIXDETAILS where SERVERID=? and DOWNLOADSTATUS='COMPLETED' and UPGRADESTATUS<>'COMPLETED' and UPGRADESTATUS<>'FAILED'", serverID)) { //NO I18N
			boolean applied = false;
			try {
				File zipFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.HOTFIXES_FOLDER, hotfix[0]);
				if (zipFile.isFile()) {
					extract(zipFile, home.getCanonicalFile());
					applied = true;
					AMLog.debug("HotFixMgmtUtil : hotfix " + hotfix[0] + " applied on build " + runningBuildNumber);
				}
			} catch (Exception e) {
				AMLog.debug("HotFixMgmtUtil : doHotfixUpgradeCheck : " + hotfix[0] + " : " + e.getMessage());
			}
			PreparedStatement ps = null;
			try {
				ps = AMConnectionPool.getPreparedStatement("update AM_HOTFIXDETAILS set UPGRADESTATUS=?, UPGRADE_TIMESTAMP=? where SERVERID=? and PACKAGENAME=?"); //NO I18N
				ps.setString(1, applied ? "COMPLETED" : "FAILED");
				ps.setLong(2, applied ? System.currentTimeMillis() : 0L);
				ps.setInt(3, Integer.parseInt(serverID));
				ps.setString(4, hotfix[0]);
				ps.executeUpdate();
			} catch (Exception e) {
				AMLog.debug("HotFixMgmtUtil : doHotfixUpgradeCheck : " + e.getMessage());
			} finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}

	/** PACKAGENAME and CHECKSUM of the rows the query (one SERVERID parameter) selects. */
	private static List<String[]> getHotfixes(String query, String serverID) {
		List<String[]> hotfixes = new ArrayList<String[]>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, Integer.parseInt(serverID));
			rs = ps.executeQuery();
			while (rs.next()) {
				hotfixes.add(new String[] {rs.getString(1), rs.getString(2)});
			}
		} catch (Exception e) {
			AMLog.debug("HotFixMgmtUtil : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return hotfixes;
	}

	private static void setStatus(String query, String downloadStatus, String upgradeStatus, String serverID, String packageName) throws Exception {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, downloadStatus);
			ps.setString(2, upgradeStatus);
			ps.setInt(3, Integer.parseInt(serverID));
			ps.setString(4, packageName);
			ps.executeUpdate();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	private static void extract(File zipFile, File home) throws Exception {
		String homePath = home.getPath() + File.separator;
		try (ZipFile zip = new ZipFile(zipFile)) {
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
				String name = entries.nextElement().getName();
				if (!new File(home, name).getCanonicalPath().startsWith(homePath)) {
					throw new Exception("entry outside the product folder: " + name);
				}
			}
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(home, entry.getName()).getCanonicalFile();
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
					in.transferTo(out);
				}
			}
		}
	}
}
