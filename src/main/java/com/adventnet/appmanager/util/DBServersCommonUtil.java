package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Helpers shared by the database server monitors.
 */
public class DBServersCommonUtil {

	/**
	 * Child monitor types of an Oracle RAC that all its instances share (one child for the cluster
	 * instead of one per instance). None are listed in this build.
	 */
	public static final List<String> commonComponentsListRACInstance = new ArrayList<String>();

	/** Removes the RCA links from the RAC monitor to its instances. */
	public static void deleteRCAMapperEntryForRAC(long racResID) {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("delete from AM_RCAMAPPER where PARENTRESOURCEID=?");
			ps.setLong(1, racResID);
			ps.executeUpdate();
		} catch (Exception e) {
			AMLog.debug("DBServersCommonUtil : deleteRCAMapperEntryForRAC " + racResID + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	public static void closeResultSet(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (Exception e) {
			}
		}
	}

	public static void closeStatement(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
	}

	/** A time in ms as "MMM d, yyyy hh:mm:ss a"; "-" for none. */
	public static String formatDate(Long time) {
		if (time == null || time <= 0) {
			return "-";
		}
		return new SimpleDateFormat("MMM d, yyyy hh:mm:ss a").format(new Date(time));
	}

	/**
	 * Checks a group managed service account of SQL Server; this needs Windows (PowerShell
	 * Test-ADServiceAccount), and is only logged elsewhere.
	 */
	public static boolean testGMSAAccount(String host, String instance, String userName, String password, String source, Path output) {
		if (!System.getProperty("os.name", "").toLowerCase().startsWith("windows")) {
			AMLog.debug("DBServersCommonUtil : gMSA test of " + userName + " for " + host + "\\" + instance + " needs Windows (" + source + ")");
			return false;
		}
		try {
			Process p = new ProcessBuilder("powershell", "-NoProfile", "-Command", "Test-ADServiceAccount", "-Identity", userName).redirectErrorStream(true).redirectOutput(output == null ? ProcessBuilder.Redirect.DISCARD : ProcessBuilder.Redirect.to(output.toFile())).start();
			return p.waitFor() == 0;
		} catch (Exception e) {
			AMLog.debug("DBServersCommonUtil : gMSA test failed : " + e.getMessage());
			return false;
		}
	}
}
