/*
 * Collects diagnostic facts about the running server into one shared, insertion-ordered map:
 * timestamps and durations pushed in by static setters from elsewhere, plus values queried from
 * the database on demand. initialize seeds every known key with a placeholder so the map has a
 * fixed display order before any event arrives. getDiagnostics recomputes the polling and
 * corrupted-table entries on each call and returns the shared map itself. Separate instance
 * methods return fresh maps of MySQL status values, SQL Server performance counters, recent
 * monitors and JVM memory figures.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.db.RepairTables;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class AMDiagnoseUtil {
	/**
	 * Lazily created by getAMDiagnoseUtil; the memory setters and getMemoryStatistics only see
	 * each other's values when called on this same instance.
	 */
	private static AMDiagnoseUtil diagnoseUtil = null;
	/**
	 * Attribute ids reported through populateFailedAttributes, kept without duplicates for the
	 * life of the process and published as-is under "Missing Attributes".
	 */
	private static Vector attribfailure = new Vector();
	private static int avgPollingInterval;
	private static String dcstoppedList;
	/**
	 * LinkedHashMap keeps keys in first-insertion order, so entries seeded by initialize keep
	 * their positions when later overwritten, while keys first added elsewhere are appended after
	 * them.
	 */
	private static Map diagnoseMap = Collections.synchronizedMap(new LinkedHashMap());
	static {
		// Runs after diagnoseMap is assigned because static initializers execute in textual order;
		// a failure here is printed and leaves the map partly seeded instead of failing class
		// loading.
		try {
			initialize();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
	/**
	 * Epoch milliseconds; left at 0 it shows as the epoch date in getMemoryStatistics.
	 */
	private long memoryWarningTime;
	private long memoryThresholdPercentage;
	private long memoryThresholdExceeded;

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static AMDiagnoseUtil getAMDiagnoseUtil() {
		if (diagnoseUtil == null) {
			diagnoseUtil = new AMDiagnoseUtil();
		}
		return diagnoseUtil;
	}

	/**
	 * Each value starts as "-", except the mail relay flag which starts as the string "False";
	 * setters later replace these with Date, Boolean or String values.
	 */
	private static void initialize() {
		diagnoseMap.put(FormatUtil.getString(
				"Server Start Time"), "-");
		diagnoseMap.put(FormatUtil.getString("Avg Polling Interval"), "-");
		diagnoseMap.put(FormatUtil.getString("Last Data Archived Time"), "-");
		diagnoseMap.put(FormatUtil.getString("Last Data Archived TimeTaken"),
				"-");
		diagnoseMap
				.put(FormatUtil.getString("Last Data Cleanup Time"), "-");
		diagnoseMap.put(
				FormatUtil.getString(
						"Last Data Cleanup Time Taken"), "-");
		diagnoseMap.put(FormatUtil.getString("Last DC Stopped Time"), "-");
		diagnoseMap.put(FormatUtil.getString("DC Stopped Resources"), "-");
		diagnoseMap.put(FormatUtil.getString("Mail relay failed"), "False");
		diagnoseMap.put(FormatUtil.getString("Last Alert Generated Time"), "-");
		diagnoseMap.put(FormatUtil.getString("am.webclient.support.threaddump.lasttimeoomerror"),"-");
		diagnoseMap.put(FormatUtil.getString("Last WLS DataCollection Time"), "-");
		diagnoseMap.put(FormatUtil.getString("Last Time of OOM Error Occurance"), "-");
	}
	/**
	 * Time setters take epoch milliseconds and store them wrapped in a Date under the translated
	 * key.
	 */
	public static void setLastWLSDataCollectionTime(long lastwlsdcTime){
		diagnoseMap.put(FormatUtil.getString("Last WLS DataCollection Time"),
				new Date(lastwlsdcTime));
	}

	public static void setDCStoppedTime(long dcstoppedtime) {
		diagnoseMap.put(FormatUtil.getString("Last DC Stopped Time"), new Date(dcstoppedtime));
	}
	public static void setDCStoppedIdList(String dcstoppedList) { 
		diagnoseMap.put(FormatUtil.getString("DC Stopped Resources"), dcstoppedList);
	}

	public static void setLastDataCleanupTime(long lastDataCleanupTime) {
		diagnoseMap.put(FormatUtil.getString("Last Data Cleanup Time"),
				new Date(lastDataCleanupTime));
	}

	/**
	 * Integer division truncates, so 2500 ms is stored as "2 sec" and anything under 1000 ms as "0
	 * sec".
	 */
	public static void setLastDataCleanupTimeTaken(long lastDataCleanupTimeTaken) {
		diagnoseMap.put(FormatUtil.getString(
				"Last Data Cleanup Time Taken"), lastDataCleanupTimeTaken / 1000 + " sec");
	}

	public static void setLastArchivedTime(long lastArchivedTime) {
		diagnoseMap.put(FormatUtil.getString("Last Data Archived Time"),
				new Date(lastArchivedTime));
	}

	public static void setLastArchivedTimeTaken(long lastArchivedTimetaken) {
		diagnoseMap.put(FormatUtil.getString(
				"Last Data Archived TimeTaken"), lastArchivedTimetaken / 1000 + " sec");
	}

	/**
	 * The int is autoboxed, so contains compares Integer values and a repeated id is added only
	 * once.
	 */
	public static void populateFailedAttributes(int attributeId) {
		try {
			if (!attribfailure.contains(attributeId)) {
				attribfailure.addElement(attributeId);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
	
	public static void setMailRelayFailed(boolean mailrelayfail) {
		// Stores a Boolean, replacing the initial "False" string.
		diagnoseMap.put(FormatUtil.getString("Mail relay failed"), mailrelayfail);
	}
	
	public static void setLastAlertGeneratedTime (long lastAlertGeneratedTime) {
		diagnoseMap.put(FormatUtil.getString("Last Alert Generated Time"), new Date(
				lastAlertGeneratedTime));
	}
	
	public static void setOomErrorTime(long oomerrortime) {
		diagnoseMap.put(FormatUtil.getString("Last Time of OOM Error Occurance"), new Date(oomerrortime));
	}
	
	public static void setLastTimeEventAdditionFailed( long eventFailedTime ) {
		// This key is not seeded by initialize, so it appears after the seeded entries once first
		// set.
		diagnoseMap.put(FormatUtil.getString("Last Occurance Event Addition Failed"), new Date(eventFailedTime));
	}
	
	/**
	 * Returns resource name to creation Date, newest first, keyed by resourcename.
	 */
	public HashMap getRecent5MonitorCreation() {
		HashMap newMonMap = new LinkedHashMap();
		String newMonQuery = "select resourcename,creationtime from AM_ManagedObject amo,AM_ManagedResourceType amrt where amo.type=amrt.resourcetype order by creationtime desc";
		// DBQueryUtil.getTopNValues is asked for the first 5 rows of the creation-time-descending
		// query.
		newMonQuery = DBQueryUtil.getTopNValues(newMonQuery, 5);
		ResultSet newMonSet = null;
		try {
			newMonSet = AMConnectionPool.executeQueryStmt(newMonQuery);
			while (newMonSet.next()) {
				String resourcename = newMonSet.getString(1);
				long creationtime = newMonSet.getLong(2);
				// A repeated resource name keeps its first position in the LinkedHashMap but takes
				// the later row's date.
				newMonMap.put(resourcename, new Date(creationtime));
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			try {
				try {
					AMConnectionPool.closeStatement(newMonSet);
				} catch (Exception exc) {
				}
			} catch (Exception exc) {
			}
		}
		return newMonMap;
	}

	
	
	public static int getAvgPollingInterval() {
		int avgPollInterval = 0;
		// Each branch yields one row of average and count; AM_URL intervals are divided by 1000,
		// matching the 300000 threshold used for the same table in getLowPollingIntervalMonitors.
		String pollQuery = "select avg(pollinterval),count(*) from CollectData union all select avg(pollinterval),count(*) from AM_ScriptArgs union all select avg(pollinterval/1000),count(*) from AM_URL";
		ResultSet pollSet = null;
		try {
			pollSet = AMConnectionPool.executeQueryStmt(pollQuery);
			int pollsum = 0;
			int monitorcount = 0;
			// Weighted average: for averages 300, 600 and 120 seconds over 10, 2 and 3 monitors,
			// pollsum is 3000+1200+360=4560 and the result is 4560/15=304 (integer division).
			// getInt also truncates each fractional average.
			while (pollSet.next()) {
				int currentcount = pollSet.getInt(2);
				pollsum = pollsum + (pollSet.getInt(1) * currentcount);
				monitorcount = monitorcount + currentcount;
			}
			// With no monitors in any table monitorcount is 0, the division throws
			// ArithmeticException, it is printed and 0 is returned.
			avgPollInterval = pollsum / monitorcount;
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			try {
				if (pollSet != null) {
					AMConnectionPool.closeStatement(pollSet);
				}
			} catch (Exception exc) {
			}
		}
		return avgPollInterval;
	}

	private HashMap getLowPollingIntervalMonitors() {
		HashMap rscnameMap = new HashMap();
		// Both thresholds mean 300 seconds: CollectData and AM_ScriptArgs are compared in seconds,
		// AM_URL in milliseconds. UNION drops identical rows across the three sources.
		String pollQuery = "select displayname,pollinterval from CollectData where pollinterval < 300 union select displayname,pollinterval from AM_ScriptArgs where pollinterval < 300 union select displayname,pollinterval from AM_URL,AM_ManagedObject where AM_URL.urlid=AM_ManagedObject.resourceid and pollinterval < 300000";
		ResultSet pollSet = null;
		try {
			pollSet = AMConnectionPool.executeQueryStmt(pollQuery);
			while (pollSet.next()) {
				// Keyed by display name, so two monitors sharing a name leave only the last row's
				// interval.
				rscnameMap.put(pollSet.getString(1), pollSet.getInt(2));
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			try {
				if (pollSet != null) {
					AMConnectionPool.closeStatement(pollSet);
				}
			} catch (Exception exc) {
			}
		}

		return rscnameMap;
	}

	public HashMap getMysqlStatistics() {
		HashMap mysqlstatMap = new LinkedHashMap();
		String mysqlstats[] = { "Questions", "Uptime", "Slow_queries",
				"Key_reads", "Key_Writes", "Table_locks_waited",
				"Created_tmp_disk_tables", "Threads_created", "Threads_cached" };
		try {
			// One query per status name, each with its own try block so a failing name is skipped
			// without stopping the rest.
			for (int i = 0; i < mysqlstats.length; i++) {
				String mysqlstatsquery = "show status like '" + mysqlstats[i]
						+ "'";
				ResultSet mysqlstatsSet = null;
				try {
					mysqlstatsSet = AMConnectionPool
							.executeQueryStmt(mysqlstatsquery);
					// Only the first matching row is read; the returned variable name is
					// translated through FormatUtil.getString to form the key.
					if (mysqlstatsSet.next()) {
						String mysqlstatcol = mysqlstatsSet.getString(1);
						String mysqlstatval = mysqlstatsSet.getString(2);
						mysqlstatMap.put(FormatUtil.getString(mysqlstatcol),
								mysqlstatval);
					}
				} catch (Exception exc) {
					exc.printStackTrace();
				} finally {
					try {
						try {
							if (mysqlstatsSet != null) {
								AMConnectionPool
										.closeStatement(mysqlstatsSet);
							}
						} catch (Exception exc) {
						}
					} catch (Exception exc) {
					}
				}

			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		return mysqlstatMap;
	}

	public HashMap getMssqlStatistics() {
		HashMap mssqlstatMap = new LinkedHashMap();
		ResultSet rs = null;
		try {
			String counterquery = "select  cntr_type from master..sysperfinfo where counter_name='Buffer cache hit ratio base' ";
			rs = AMConnectionPool.executeQueryStmt(counterquery);
			// Fallback counter type used when no base counter row is found; it is parsed with
			// Integer.parseInt below, so a non-numeric cntr_type ends the method with whatever was
			// collected so far.
			String countertype = "1073939459";
			if (rs.next()) {
				countertype = rs.getString("cntr_type");
			}
			String buffercounterquery="select  cntr_type from master..sysperfinfo where counter_name='Buffer cache hit ratio'";
			// Each result set is closed before rs is reassigned, so only the final one is left for
			// the finally block.
			AMConnectionPool.closeStatement(rs);
			rs = AMConnectionPool.executeQueryStmt(buffercounterquery);
			String buffercountertype = "537003008";
			if (rs.next()) {
				buffercountertype = rs.getString("cntr_type");
			}

			// Ratio counters (type buffercountertype) are divided by their matching base counter,
			// found by object, instance and a name equal to the counter name plus " base"; a zero
			// base is replaced by 1 to avoid division by zero. Base rows themselves are excluded
			// by the final WHERE.
			String statusquery = "SELECT perf1.object_name, perf1.counter_name, perf1.instance_name, "
					+ "'value' = CASE perf1.cntr_type WHEN "+Integer.parseInt(buffercountertype)+" THEN "
					+ "CONVERT(FLOAT,perf1.cntr_value) /(SELECT CASE perf2.cntr_value WHEN 0 THEN 1 ELSE "
					+ "perf2.cntr_value END FROM master..sysperfinfo perf2 "
					+ "WHERE (perf1.counter_name + ' '= SUBSTRING(perf2.counter_name,1,PATINDEX('% base%', perf2.counter_name))) "
					+ "AND (perf1.object_name = perf2.object_name) AND (perf1.instance_name = perf2.instance_name)" +
							"  AND (perf2.cntr_type = " + Integer.parseInt(countertype) + "))" +
							"  ELSE perf1.cntr_value  END  FROM master..sysperfinfo perf1 WHERE (perf1.cntr_type <> " + Integer.parseInt(countertype) + ")";

			AMConnectionPool.closeStatement(rs);
			rs = AMConnectionPool.executeQueryStmt(statusquery);
			// Every row is tested against every counter name; matches are stored under fixed keys,
			// and a counter reported for several instances without a "_Total" filter is
			// overwritten by whichever row comes last.
			while (rs.next()) {
				if (rs.getString("counter_name").trim()
						.equalsIgnoreCase("Buffer cache hit ratio")) {
					double temp = 0.0;
					// The ratio is a fraction, so 0.98765 becomes 98.765 after scaling and
					// truncation to three decimals.
					temp = rs.getDouble("value") * 100;
					mssqlstatMap.put("BUFFERCACHEHITRATIO", String
							.valueOf(formatDouble(temp)));
				}
				if (rs.getString("counter_name").trim().equalsIgnoreCase(
						"Database pages")) {
					mssqlstatMap.put("DBPAGES", String.valueOf(rs
							.getLong("value")));
				}
				if (rs.getString("counter_name").trim().equalsIgnoreCase(
						"Page lookups/sec")|| rs.getString("counter_name").trim().equalsIgnoreCase("Page Requests/sec")) {
					mssqlstatMap.put("TOTALPAGELOOKUPS", String.valueOf(rs
							.getLong("value")));
				}
				if (rs.getString("counter_name").trim().equalsIgnoreCase(
						"Page reads/sec")) {
					mssqlstatMap.put("TOTALPAGEREADS", String.valueOf(rs
							.getLong("value")));
				}
				if (rs.getString("counter_name").trim().equalsIgnoreCase(
						"Page writes/sec")) {
					mssqlstatMap.put("TOTALPAGEWRITES", String.valueOf(rs
							.getLong("value")));
				}
				if (rs.getString("counter_name").trim().equalsIgnoreCase(
						"Total pages")) {
					mssqlstatMap.put("TOTALPAGES", String.valueOf(rs
							.getLong("value")));
				}
				if (rs.getString("counter_name").trim().equalsIgnoreCase(
						"Free pages")) {
					mssqlstatMap.put("FREEPAGES", String.valueOf(rs
							.getDouble("value")));
				}
				if (rs.getString("counter_name").trim().equalsIgnoreCase(
						"User Connections")) {
					mssqlstatMap.put("CONNECTIONS", String.valueOf(rs
							.getDouble("value")));
				}
				if (rs.getString("counter_name").trim().equalsIgnoreCase(
						"Logins/sec")) {
					mssqlstatMap.put("TOTALLOGINS", String.valueOf(rs
							.getDouble("value")));
				}
				if (rs.getString("counter_name").trim().equalsIgnoreCase(
						"Logouts/sec")) {
					mssqlstatMap.put("TOTALLOGOUTS", String.valueOf(rs
							.getDouble("value")));
				}
				if (rs.getString("counter_name").trim().equalsIgnoreCase(
						"Lock Requests/sec")
						&& rs.getString("instance_name").trim()
								.equalsIgnoreCase("_Total")) {
					mssqlstatMap.put("LOCKREQUESTS", String.valueOf(rs
							.getDouble("value")));
				}
				if (rs.getString("counter_name").trim().equalsIgnoreCase(
						"Lock Waits/sec")
						&& rs.getString("instance_name").trim()
								.equalsIgnoreCase("_Total")) {
					mssqlstatMap.put("LOCKWAITS", String.valueOf(rs
							.getDouble("value")));
				}
				if (rs.getString("counter_name").trim().equalsIgnoreCase(
						"Lock Timeouts/sec")
						&& rs.getString("instance_name").trim()
								.equalsIgnoreCase("_Total")) {
					mssqlstatMap.put("LOCKTIMEOUTS", String.valueOf(rs
							.getDouble("value")));
				}
				if (rs.getString("counter_name").trim().equalsIgnoreCase(
						"Number of Deadlocks/sec")
						&& rs.getString("instance_name").trim()
								.equalsIgnoreCase("_Total")) {
					mssqlstatMap.put("DEADLOCKS", String.valueOf(rs
							.getDouble("value")));
				}
				if (rs.getString("counter_name").trim().equalsIgnoreCase(
						"Average Wait Time (ms)")
						&& rs.getString("instance_name").trim()
								.equalsIgnoreCase("_Total")) {
					mssqlstatMap.put("AVGWAITTIME", String
							.valueOf(formatDouble(rs.getDouble("value"))));
				}
				if (rs.getString("counter_name").trim().equalsIgnoreCase(
				"Latch Waits/sec")) {
					mssqlstatMap.put("LATCHWAITS", String
							.valueOf(rs.getDouble("value")));
				}
				if (rs.getString("counter_name").trim().equalsIgnoreCase(
				"Average Latch Wait Time")) {
					mssqlstatMap.put("AVGLATCWAIT", String
							.valueOf(formatDouble(rs.getDouble("value"))));
				}	
				if (rs.getString("counter_name").trim().equalsIgnoreCase(
						"Cache Hit Ratio")
						&& rs.getString("instance_name").trim()
								.equalsIgnoreCase("_Total")) {
					mssqlstatMap.put("CACHEHITRATIO", String
							.valueOf(formatDouble(rs.getDouble("value") * 100)));
				}
				if (rs.getString("counter_name").trim().equalsIgnoreCase(
						"Cache Object Counts")
						&& rs.getString("instance_name").trim()
								.equalsIgnoreCase("_Total")) {
					mssqlstatMap.put("CACHECOUNT", String.valueOf(rs
							.getDouble("value")));
				}
				if (rs.getString("counter_name").trim().equalsIgnoreCase(
						"Cache Pages")
						&& rs.getString("instance_name").trim()
								.equalsIgnoreCase("_Total")) {
					mssqlstatMap.put("CACHEPAGES", String.valueOf(rs
							.getDouble("value")));
				}
				if ((rs.getString("counter_name").trim().equalsIgnoreCase(
						"Cache Use Counts/sec")
						||  rs.getString("counter_name").trim().equalsIgnoreCase(
						"Cache Objects in use"))
						&& rs.getString("instance_name").trim()
								.equalsIgnoreCase("_Total")) {
					mssqlstatMap.put("CACHEUSED", String.valueOf(rs
							.getDouble("value")));
				}
				if (rs.getString("counter_name").trim().equalsIgnoreCase(
						"Total Server Memory (KB)")) {
					mssqlstatMap.put("TOTALMEMORY", String.valueOf(rs
							.getDouble("value")));
				}
				if (rs.getString("counter_name").trim().equalsIgnoreCase(
						"SQL Cache Memory (KB)")){
					mssqlstatMap.put("SQLMEM", String.valueOf(rs
							.getDouble("value")));
				}
				if (rs.getString("counter_name").trim().equalsIgnoreCase(
						"Optimizer Memory (KB)")){
					mssqlstatMap.put("OPTMEMORY", String.valueOf(rs
							.getDouble("value")));
				}
			}

		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					AMConnectionPool.closeStatement(rs);
				}
			} catch (Exception exc) {
			}
		}
		return mssqlstatMap;
	}

	/**
	 * Overwrites the seeded "-" with a Date built from epoch milliseconds.
	 */
	public static void setServerStartTime(long startTime){
		diagnoseMap.put(FormatUtil.getString("Server Start Time"), new Date(startTime));
	}
	/**
	 * Database-derived entries are refreshed on each call; the returned object is the shared
	 * synchronized map, so callers see later setter updates and their own changes affect everyone.
	 */
	public Map getDiagnostics() {
		int avgPollInterval = getAvgPollingInterval();
		HashMap lowpollMonitors = getLowPollingIntervalMonitors();
		diagnoseMap.put(FormatUtil.getString("am.webclient.support.threaddump.lowpollingmons"), lowpollMonitors);
		diagnoseMap.put(FormatUtil.getString("am.webclient.support.threaddump.lowpollsize"), lowpollMonitors.size());
		// The live Vector is stored, not a snapshot, so later populateFailedAttributes calls show
		// up in the map.
		diagnoseMap.put(FormatUtil.getString("Missing Attributes"), attribfailure);
		diagnoseMap.put(FormatUtil.getString("Avg Polling Interval"),
				avgPollInterval + " sec");
		diagnoseMap.put(FormatUtil.getString("am.webclient.support.threaddump.corruptedtables"), getCorruptedTables());
		return diagnoseMap;
	}
	
	public void setMemoryWarningTime(long memoryWarning){
		memoryWarningTime = memoryWarning;
	}
	
	public void setMemoryThresholdPercentage(int memoryThresholdPercentage){
		this.memoryThresholdPercentage = memoryThresholdPercentage;
	}
	
	public void setMemoryThresholdExceeded(long memoryThresholdExceeded){
		this.memoryThresholdExceeded = memoryThresholdExceeded;
	}
	/**
	 * Builds a new map per call from this instance's fields and the current Runtime; bytes are
	 * divided by 1,000,000, so 536870912 bytes shows as "536 mb ".
	 */
	public HashMap getMemoryStatistics(){
		HashMap memoryMap = new HashMap();
		memoryMap.put(FormatUtil.getString("Total Memory"), (Runtime.getRuntime().totalMemory() / 1000000) + " mb ");
		memoryMap.put(FormatUtil.getString("Free Memory"), (Runtime.getRuntime().freeMemory() / 1000000) + " mb ");
		memoryMap.put(FormatUtil.getString("Last Memory Warning Generated Time"), new Date(memoryWarningTime));
		memoryMap.put(FormatUtil.getString("MemoryThresholdPercentage"), memoryThresholdPercentage);
		memoryMap.put(FormatUtil.getString("MemoryThresholdExceededValue"), memoryThresholdExceeded + " mb ");
		return memoryMap;
	}
	/**
	 * Returns the corrupted tables in the DB as a single string; empty unless the DB is MySQL.
	 */
	public String getCorruptedTables(){
		String corruptedtableStr = "";
		try{
			Vector corruptedtables = new Vector();
			// RepairTables is consulted only for MySQL; for other databases, an empty or null
			// result, or any exception, the empty string is returned.
			if(DBQueryUtil.getDBType().equalsIgnoreCase("mysql")){
				corruptedtables = RepairTables.getCorruptedTables();			
				if(corruptedtables!=null && corruptedtables.size() >0){
					corruptedtableStr= FormatUtil.convertArrayToString(corruptedtables);
				}
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}
		return corruptedtableStr;
	}
	
	/**
	 * Truncates, not rounds, to at most three decimal places by cutting the plain decimal text:
	 * 98.76543 becomes "98.765", and -1.23456 becomes "-1.234".
	 */
	public double formatDouble(double d) {
		// toPlainString avoids exponent notation, so 1.0E-5 becomes "0.000010" and truncates to
		// 0.0; NaN and Infinity use their Double text, which parseDouble reads back unchanged.
		String temp = (Double.isNaN(d) || Double.isInfinite(d)) ? d + "" : BigDecimal.valueOf(d).toPlainString();
		temp = temp.trim();
		int size = temp.length();
		double toreturn = 0.0;
		// Numbers with three or fewer decimals, or none, are parsed back as they are.
		if (temp.indexOf(".") > -1) {
			if (size > (temp.indexOf(".") + 4)) {
				try {
					temp = temp.substring(0, temp.indexOf(".") + 4);
					toreturn = Double.parseDouble(temp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					toreturn = Double.parseDouble(temp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				toreturn = Double.parseDouble(temp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return toreturn;
	}

	/**
	 * Runs only the MySQL status queries on a new instance and discards the result.
	 */
	public static void main(String args[]) {
		AMDiagnoseUtil diagnose = new AMDiagnoseUtil();
		diagnose.getMysqlStatistics();
	}
}
