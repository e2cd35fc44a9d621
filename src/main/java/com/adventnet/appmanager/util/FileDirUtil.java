package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the file/directory monitors and of the script monitors.
 */
public class FileDirUtil {

	public static void deleteRecursive(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		if (!file.delete()) {
			AMLog.debug("FileDirUtil : unable to delete " + file);
		}
	}

	/** Deletes the files of the folder older than age (ms) whose names match the expression. */
	public static void deleteFilesInDirectory(String dir, long age, String regex) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		Pattern pattern = regex == null ? null : Pattern.compile(regex);
		long limit = System.currentTimeMillis() - age;
		for (File file : files) {
			if (file.isFile() && file.lastModified() < limit && (pattern == null || pattern.matcher(file.getName()).matches())) {
				if (!file.delete()) {
					AMLog.debug("FileDirUtil : unable to delete " + file);
				}
			}
		}
	}

	/** Text of a script exit/response code. */
	public static String getErrorCodeMessage(String code) {
		return FormatUtil.getString("am.script.errorcode." + code);
	}

	public static String returnErrorMessage(Exception e) {
		return e == null ? "" : (e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
	}

	/** Exit code printed as the last number line of a command's output; -1 when there is none. */
	public static int getCmdExitCode(Vector output) {
		if (output == null) {
			return -1;
		}
		for (int i = output.size() - 1; i >= 0; i--) {
			String line = String.valueOf(output.get(i)).trim();
			if (line.matches("-?\\d+")) {
				return Integer.parseInt(line);
			}
		}
		return -1;
	}

	/** Text of an exit code of a script (or of its output file command). */
	public static String errorHandling(int exitCode, boolean outputFile) {
		return FormatUtil.getString((outputFile ? "am.script.outputfile.exitcode." : "am.script.exitcode.") + exitCode);
	}

	/** Kept for the version change step: nothing in the stored file monitors needs rewriting. */
	public static void updateFileContent() {
	}

	public static List<String> listOfExistingDirMonitors() {
		List<String> ids = new ArrayList<String>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject where TYPE='directory'");
			while (rs.next()) {
				ids.add(rs.getString(1));
			}
		} catch (Exception e) {
			AMLog.debug("FileDirUtil : listOfExistingDirMonitors : " + e.getMessage());
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return ids;
	}

	/**
	 * Maps, for the root cause of each directory monitor, the attribute dependencies of its type
	 * (AM_ATTRIBUTESDEPENDENCY) that AM_RCAMAPPER does not hold yet, as attributes added to the
	 * type after the monitor was created have none.
	 */
	public static void addToRCAMapper(List<String> resourceIds) {
		AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
		for (String resourceId : resourceIds) {
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				long id = Long.parseLong(resourceId.trim());
				ps = AMConnectionPool.getPreparedStatement("select dep.PARENTID, dep.CHILDID from AM_ATTRIBUTESDEPENDENCY dep, AM_ATTRIBUTES a1, AM_ATTRIBUTES a2, AM_ManagedObject mo "
						+ "where mo.RESOURCEID=? and a1.RESOURCETYPE=mo.TYPE and a2.RESOURCETYPE=mo.TYPE and dep.PARENTID=a1.ATTRIBUTEID and dep.CHILDID=a2.ATTRIBUTEID");
				ps.setLong(1, id);
				rs = AMConnectionPool.executeQuery(ps);
				List<int[]> dependencies = new ArrayList<int[]>();
				while (rs.next()) {
					dependencies.add(new int[] { rs.getInt(1), rs.getInt(2) });
				}
				for (int[] dependency : dependencies) {
					adder.checkAndAddRCAMapperEntry(id, dependency[0], id, dependency[1]);
				}
			} catch (Exception e) {
				AMLog.debug("FileDirUtil : addToRCAMapper " + resourceId + " : " + e.getMessage());
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
	}

	public static String getIpFromHostName(String host) {
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			return host;
		}
	}

	public static String getHostnameFromIp(String ip) {
		try {
			return InetAddress.getByName(ip).getCanonicalHostName();
		} catch (Exception e) {
			return ip;
		}
	}

	/** Replaces $DATE:&lt;pattern&gt;$ in a file path with today's date in that pattern. */
	public String replaceDateFormatPattern(String path) {
		if (path == null) {
			return null;
		}
		Matcher m = Pattern.compile("\\$DATE:([^$]+)\\$").matcher(path);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value;
			try {
				value = new SimpleDateFormat(m.group(1)).format(new Date());
			} catch (IllegalArgumentException e) {
				value = m.group(0);
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public String conNotMatchedMsg(String ruleType) {
		return FormatUtil.getString("am.webclient.filemonitor.content.notmatched." + ruleType);
	}

	/** True when the two modification times differ by more than the given minutes. */
	public boolean findMODDiff(String previous, String current, int minutes) {
		try {
			long diff = Math.abs(Long.parseLong(current.trim()) - Long.parseLong(previous.trim()));
			return diff > minutes * 60L * 1000L;
		} catch (Exception e) {
			return previous == null ? current != null : !previous.equals(current);
		}
	}
}
