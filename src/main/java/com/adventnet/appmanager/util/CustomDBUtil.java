package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Files, zips and database details for the backup and its schedule.
 */
public class CustomDBUtil {

	/**
	 * @return true when the folder exists afterwards
	 */
	public boolean createDirectory(String path) {
		File folder = new File(path);
		return folder.isDirectory() || folder.mkdirs();
	}

	/**
	 * @param homePath the folder that holds conf/About.properties
	 * @return "_" + build number (when known) + "_" + the current time, e.g. "_16000_2024_05_01_10_30"
	 */
	public String getFileNameExtension(String homePath) {
		String build = loadPropertyFile(homePath + File.separator + "conf" + File.separator + "About.properties")
				.getProperty("product.build.number");
		return (build != null ? "_" + build.trim() : "") + "_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm").format(new Date());
	}

	/**
	 * @return the properties of the file, empty when it cannot be read
	 */
	public Properties loadPropertyFile(String path) {
		Properties props = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			props.load(in);
		} catch (Exception e) {
			StartUtil.printStr("CustomDBUtil : unable to load " + path + " : " + e.getMessage());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
		return props;
	}

	/**
	 * @return the connection's database settings (user, password, url, HOST, PORT, DBNAME ...)
	 */
	public Properties getDBProps(CustomDBConnectionUtil dbConn) {
		Properties props = new Properties();
		if (dbConn != null && dbConn.getDBProperties() != null) {
			props.putAll(dbConn.getDBProperties());
		}
		return props;
	}

	/**
	 * @return the first column of the query's rows
	 */
	public ArrayList<String> getTablesList(CustomDBConnectionUtil dbConn, String query) {
		ArrayList<String> tables = new ArrayList<String>();
		ResultSet rs = null;
		try {
			rs = dbConn.executeQueryStmt(query);
			while (rs.next()) {
				tables.add(rs.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CustomDBConnectionUtil.closeResultSet(rs);
		}
		return tables;
	}

	/**
	 * @return the table names of the file, one a line; blank lines are skipped
	 */
	public ArrayList<String> getTablesFromTextFile(String path) {
		ArrayList<String> tables = new ArrayList<String>();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(path));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() > 0) {
					tables.add(line.trim());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
		return tables;
	}

	public void writeContentToFile(StringBuffer content, String path) throws Exception {
		FileWriter writer = new FileWriter(path);
		try {
			writer.write(content.toString());
		} finally {
			writer.close();
		}
	}

	/**
	 * Adds the file or folder basePath + path to the zip, under the entry name path. A path that
	 * does not exist is skipped.
	 * @param deleteAfterZip true removes the file or folder once it is in the zip
	 */
	public void zipFileorFolder(ZipOutputStream out, String path, boolean deleteAfterZip, String basePath) throws Exception {
		File file = new File(basePath + path);
		if (!file.exists()) {
			StartUtil.printStr("CustomDBUtil : " + file.getAbsolutePath() + " does not exist, not zipped");
			return;
		}
		addToZip(out, file, path.replace(File.separatorChar, '/'));
		if (deleteAfterZip) {
			deleteFileorFolder(file.getAbsolutePath());
		}
	}

	private void addToZip(ZipOutputStream out, File file, String entryName) throws Exception {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			out.putNextEntry(new ZipEntry(entryName + "/"));
			out.closeEntry();
			for (int i = 0; children != null && i < children.length; i++) {
				addToZip(out, children[i], entryName + "/" + children[i].getName());
			}
			return;
		}
		out.putNextEntry(new ZipEntry(entryName));
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			out.closeEntry();
		}
	}

	/**
	 * Extracts a backup zip over the installation. Its entries are named from the folder above the
	 * working folder (zipFileorFolder is given that folder as base, e.g. "working/backup/..."), so
	 * they are extracted there; entries that would land outside it are skipped.
	 * @param destination the working folder
	 * @return true when the zip was read to its end
	 */
	public boolean unzip(String zipPath, String destination) throws Exception {
		File dest = new File(destination).getCanonicalFile().getParentFile();
		java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new FileInputStream(zipPath));
		try {
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(dest, entry.getName()).getCanonicalFile();
				if (!target.toPath().startsWith(dest.toPath())) {
					StartUtil.printStr("CustomDBUtil : entry " + entry.getName() + " is outside " + dest + ", skipped");
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				java.io.FileOutputStream out = new java.io.FileOutputStream(target);
				try {
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					out.close();
				}
			}
			return true;
		} finally {
			in.close();
		}
	}

	/**
	 * Sets the port of the bundled PostgreSQL in home/pgsql/data/amdb/postgres_ext.conf (the
	 * "port = N" line, added when missing). Nothing is done when the file does not exist.
	 */
	public void updatePortinPostgresExt(String home, int port) throws Exception {
		File extConf = new File(home + File.separator + "pgsql" + File.separator + "data" + File.separator + "amdb" + File.separator + "postgres_ext.conf");
		if (!extConf.isFile()) {
			return;
		}
		java.util.List<String> lines = java.nio.file.Files.readAllLines(extConf.toPath());
		boolean found = false;
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i).trim();
			if (!found && line.startsWith("port") && line.indexOf('=') != -1) {
				lines.set(i, "port = " + port);
				found = true;
			}
		}
		if (!found) {
			lines.add("port = " + port);
		}
		java.nio.file.Files.write(extConf.toPath(), lines);
	}

	/**
	 * Deletes the file, or the folder with all it holds.
	 */
	public boolean deleteFileorFolder(String path) {
		return deleteRecursively(new File(path));
	}

	private boolean deleteRecursively(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteRecursively(children[i]);
		}
		return !file.exists() || file.delete();
	}

	public int getIncrementedID(String columnName, String tableName, String criteria) {
		return DBQueryUtil.getIncrementedID(columnName, tableName, criteria);
	}

	/**
	 * Writes the row of the backup run: inserted the first time, updated afterwards.
	 */
	public static void updateBackupProcessInDB(int id, String backupName, String status, String executionType, long timeTaken) {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_DBBackupDetails SET BACKUPNAME=?, STATUS=?, EXECUTIONTYPE=?, TIMETAKEN=? WHERE ID=?");
			ps.setString(1, backupName);
			ps.setString(2, status);
			ps.setString(3, executionType);
			ps.setLong(4, timeTaken);
			ps.setInt(5, id);
			if (ps.executeUpdate() == 0) {
				AMConnectionPool.closePreparedStatement(ps);
				ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_DBBackupDetails (ID, BACKUPNAME, STATUS, EXECUTIONTYPE, TIMETAKEN) VALUES (?,?,?,?,?)");
				ps.setInt(1, id);
				ps.setString(2, backupName);
				ps.setString(3, status);
				ps.setString(4, executionType);
				ps.setLong(5, timeTaken);
				ps.executeUpdate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * The next scheduled backup after now, from AM_ScheduleBackupDetails: monthly on day
	 * PERIODVALUE, otherwise weekly on day of week PERIODVALUE (1 is Sunday), at SCHEDULEHOUR:00.
	 * Without a row: monthly, day 1, 23:00.
	 */
	public static long getNextScheduleTime() {
		int hour = 23;
		String scheduleInterval = "monthly";
		int periodValue = 1;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT SCHEDULEHOUR,SCHEDULEINTERVAL,PERIODVALUE from AM_ScheduleBackupDetails");
			if (rs.next()) {
				hour = rs.getInt("SCHEDULEHOUR");
				scheduleInterval = rs.getString("SCHEDULEINTERVAL");
				periodValue = rs.getInt("PERIODVALUE");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		long now = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		boolean monthly = "monthly".equals(scheduleInterval);
		if (monthly) {
			cal.set(Calendar.DAY_OF_MONTH, Math.min(periodValue, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
		} else {
			cal.set(Calendar.DAY_OF_WEEK, periodValue);
		}
		while (cal.getTimeInMillis() <= now) {
			if (monthly) {
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.add(Calendar.MONTH, 1);
				cal.set(Calendar.DAY_OF_MONTH, Math.min(periodValue, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
			} else {
				cal.add(Calendar.WEEK_OF_YEAR, 1);
			}
		}
		return cal.getTimeInMillis();
	}

	/**
	 * The first backup cleanup runs when the backup process starts; it then repeats once a day
	 * (ScheduledBackupCleanupThread).
	 */
	public static long getBackupCleanupTime() {
		return System.currentTimeMillis();
	}
}
