/*
 * Decides whether a value breaches an adaptive threshold profile by comparing it with a baseline
 * taken from the attribute's archived table. Profile rows are read fresh from AM_ADAPTIVECONFIG on
 * each call through getAdaptiveRow, whose column map feeds the type tests and the percentage flag.
 * Both check paths call getBaseline, then shifted and compare; the custom path first parses its
 * expression with getExpressions. archivedData and dataUsedForViolation are static, shared by all
 * callers and overwritten by each check that finds a baseline, so they must be read right after
 * that check.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMRegexUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Adaptive threshold profiles (rows of AM_ADAPTIVECONFIG, whose ID is the threshold profile id).
 * The value is compared with the baseline: the average the attribute had in the same hour of the
 * base week (the previous week, or a week given as week-month-year) in its archived data.
 * Baseline profiles shift the baseline by the profile's threshold (a percentage when the profile
 * says so); custom profiles hold their own expressions such as GT10ORLT-10, the numbers being
 * percentages of the baseline.
 *
 * archivedData and dataUsedForViolation hold the baseline and the compared value of the last
 * check, for the alarm message.
 */
public class AMAdaptiveThresholdApplier {

	/**
	 * Set by both check methods only after a baseline was found; a check that returns early leaves
	 * the previous values in place.
	 */
	public static double archivedData = 0;
	/**
	 * The baseline-profile path stores the shifted limit here, while the custom path stores the
	 * plain baseline.
	 */
	public static double dataUsedForViolation = 0;
	private static final long HOUR = 60L * 60L * 1000L;

	private static Map<String, String> getAdaptiveRow(int thresholdID) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select * from AM_ADAPTIVECONFIG where ID=?");
			ps.setInt(1, thresholdID);
			rs = ps.executeQuery();
			if (rs.next()) {
				// Keys are case-insensitive, so lookups such as PERCENTAGE match however the
				// driver cases the column labels.
				Map<String, String> row = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					row.put(md.getColumnLabel(i), rs.getString(i));
				}
				return row;
			}
		} catch (Exception e) {
			AMLog.debug("AMAdaptiveThresholdApplier : reading profile " + thresholdID + " failed : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		// Null both for a missing profile and for a failed read, so callers treat an error as not
		// adaptive.
		return null;
	}

	private static String typeOf(Map<String, String> row) {
		// ADAPTIVETYPE wins over TYPE when both are set. The first non-null one is trimmed and
		// upper-cased, and null means neither is set.
		for (String key : new String[] { "ADAPTIVETYPE", "TYPE" }) {
			String value = row.get(key);
			if (value != null) {
				return value.trim().toUpperCase();
			}
		}
		return null;
	}

	public static boolean isAdaptiveProfile(int thresholdID) {
		return getAdaptiveRow(thresholdID) != null;
	}

	public static boolean isAdaptiveProfile(Integer thresholdID) {
		return thresholdID != null && isAdaptiveProfile(thresholdID.intValue());
	}

	public static boolean isCustomExpAdaptiveProfile(int thresholdID) {
		Map<String, String> row = getAdaptiveRow(thresholdID);
		if (row == null) {
			return false;
		}
		String type = typeOf(row);
		if (type != null) {
			return type.startsWith("CUSTOM");
		}
		// Without a type, a non-blank CRITICAL value marks the profile as custom.
		String critical = row.get("CRITICAL");
		return critical != null && critical.trim().length() > 0;
	}

	public static boolean isCustomExpAdaptiveProfile(Integer thresholdID) {
		return thresholdID != null && isCustomExpAdaptiveProfile(thresholdID.intValue());
	}

	public static boolean isAdaptiveMLProfile(int thresholdID) {
		Map<String, String> row = getAdaptiveRow(thresholdID);
		String type = row == null ? null : typeOf(row);
		// The type ML exactly, or any type starting with AUTO, counts.
		return type != null && (type.equals("ML") || type.startsWith("AUTO"));
	}

	public static void deleteAdaptive(int thresholdID) {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("delete from AM_ADAPTIVECONFIG where ID=?");
			ps.setInt(1, thresholdID);
			ps.executeUpdate();
		} catch (Exception e) {
			AMLog.debug("AMAdaptiveThresholdApplier : deleting profile " + thresholdID + " failed : " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/** Start and end (ms) of the given week (1-5) of the month (0-11) of the year. */
	public static long[] returnStartTimeForMonth(int week, int month, int year) {
		// Uses the JVM's default time zone and locale. clear() drops the current time, so the
		// start falls at midnight.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// Weeks start on day 1, 8, 15, 22 or 29, and a week below 1 is taken as 1. Week 5 runs
		// into the next month: in a 30-day month it covers days 29 and 30 and the first five days
		// after.
		cal.add(Calendar.DAY_OF_MONTH, (Math.max(week, 1) - 1) * 7);
		long start = cal.getTimeInMillis();
		cal.add(Calendar.DAY_OF_MONTH, 7);
		// The end is one millisecond before the next week's start, so consecutive weeks never
		// overlap.
		return new long[] { start, cal.getTimeInMillis() - 1 };
	}

	/** Average of the attribute in the same hour one week ago; -1 when there is no data. */
	private static double getBaseline(int resourceID, int attributeID) {
		// The table name comes from the attribute cache and is put into the SQL only after it
		// matches letters, digits and underscores.
		String table = AttributesGlobalCache.getArchievedTableName(attributeID);
		if (table == null || !table.matches("[A-Za-z0-9_]+")) {
			return -1;
		}
		// The window is one hour wide, centred on this moment seven days ago, so it runs from now
		// minus 168 hours minus 30 minutes to now minus 168 hours plus 30 minutes.
		long center = System.currentTimeMillis() - 7L * 24L * HOUR;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select sum(TOTAL),sum(TOTALCOUNT) from " + table + " where RESID=? and ATTRIBUTEID=? and ARCHIVEDTIME between ? and ?");
			ps.setInt(1, resourceID);
			ps.setInt(2, attributeID);
			ps.setLong(3, center - HOUR / 2);
			ps.setLong(4, center + HOUR / 2);
			rs = ps.executeQuery();
			// A weighted average of the archived rows: the sum of TOTAL over the sum of
			// TOTALCOUNT. For example, totals 300 and 500 over counts 3 and 2 give 800/5 = 160. A
			// zero count means no data.
			if (rs.next() && rs.getDouble(2) > 0) {
				return rs.getDouble(1) / rs.getDouble(2);
			}
		} catch (Exception e) {
			AMLog.debug("AMAdaptiveThresholdApplier : baseline of " + resourceID + "_" + attributeID + " failed : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		// -1 signals that there is no baseline; callers test for a negative value and then report
		// no breach.
		return -1;
	}

	/**
	 * Unknown operators never match.
	 */
	private static boolean compare(double value, String operator, double threshold) {
		switch (operator) {
		case "GT": return value > threshold;
		case "LT": return value < threshold;
		case "EQ": return value == threshold;
		case "NE": return value != threshold;
		case "LE": return value <= threshold;
		case "GE": return value >= threshold;
		default: return false;
		}
	}

	/**
	 * Example with baseline 200 and threshold 10. As a percentage, GT gives 200 + 20 = 220 and LT
	 * gives 180; as an absolute value, GT gives 210. EQ and NE compare against the plain baseline.
	 */
	private static double shifted(double baseline, String operator, double threshold, boolean percentage) {
		double delta = percentage ? baseline * threshold / 100 : threshold;
		if ("GT".equals(operator) || "GE".equals(operator)) {
			return baseline + delta;
		}
		if ("LT".equals(operator) || "LE".equals(operator)) {
			return baseline - delta;
		}
		return baseline;
	}

	/** Baseline profile: value against the baseline shifted by the threshold. */
	public static boolean checkForBaselineThresholdMatches(HashMap<String, Integer> details, long value, String condition, long threshold) {
		if (condition == null) {
			return false;
		}
		// details must hold resourceID, attributeID and thresholdID; a missing key fails on
		// unboxing.
		int resourceID = details.get("resourceID");
		int attributeID = details.get("attributeID");
		Map<String, String> row = getAdaptiveRow(details.get("thresholdID"));
		// The threshold is a percentage when the profile's PERCENTAGE column is 1 or true; a
		// missing profile row means an absolute threshold.
		boolean percentage = row != null && ("1".equals(row.get("PERCENTAGE")) || "true".equalsIgnoreCase(row.get("PERCENTAGE")));
		double baseline = getBaseline(resourceID, attributeID);
		if (baseline < 0) {
			return false;
		}
		archivedData = baseline;
		// Example: baseline 50, condition GE, threshold 10 as a percentage gives a limit of 55, so
		// a value of 55 matches and 54 does not.
		dataUsedForViolation = shifted(baseline, condition, threshold, percentage);
		return compare(value, condition, dataUsedForViolation);
	}

	public static boolean checkForBaselineThresholdMatches(HashMap<String, Integer> details, Long value, String condition, Long threshold) {
		// A null value or threshold counts as no breach.
		return value != null && threshold != null && checkForBaselineThresholdMatches(details, value.longValue(), condition, threshold.longValue());
	}

	/** Operators ("operators") and joiner ("joiner") of a custom expression such as GT10ORLT-10. */
	public static HashMap<String, ArrayList<String>> getExpressions(String expression) {
		HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		ArrayList<String> operators = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		// Spaces are stripped before the groups are extracted. When there are no groups, both
		// lists stay empty, and callers treat an empty operator list as no breach.
		List<String> groups = AMRegexUtil.getThresholdGroups(expression == null ? "" : expression.replace(" ", ""), true);
		if (groups != null) {
			operators.add(groups.get(0));
			values.add(groups.get(1));
			// More than six groups means a second clause: group 4 is the joiner, and groups 5 and
			// 6 are the second operator and value. With fewer groups only the first clause is kept
			// and no joiner key is set.
			if (groups.size() > 6) {
				ArrayList<String> joiner = new ArrayList<String>();
				joiner.add(groups.get(4));
				map.put("joiner", joiner);
				operators.add(groups.get(5));
				values.add(groups.get(6));
			}
		}
		map.put("operators", operators);
		map.put("values", values);
		return map;
	}

	public static String getConditionOperator(String operator) {
		if (operator == null) {
			return "";
		}
		// Unknown operators are returned unchanged.
		switch (operator) {
		case "GT": return ">";
		case "LT": return "<";
		case "EQ": return "=";
		case "NE": return "!=";
		case "LE": return "<=";
		case "GE": return ">=";
		default: return operator;
		}
	}

	/** Custom profile: the expression's numbers are percentages of the baseline. */
	public static boolean doesThresholdMatchforCustomAdap(long value, int resourceID, int attributeID, String expression) {
		HashMap<String, ArrayList<String>> exp = getExpressions(expression);
		ArrayList<String> operators = exp.get("operators");
		ArrayList<String> values = exp.get("values");
		if (operators.isEmpty()) {
			return false;
		}
		double baseline = getBaseline(resourceID, attributeID);
		if (baseline < 0) {
			return false;
		}
		archivedData = baseline;
		// Example: baseline 200 and clause LT with value -10. The absolute value is 10, so the
		// limit is 200 - 20 = 180 and a value of 170 matches. The sign of the number is dropped;
		// the operator alone sets the direction.
		boolean first = compare(value, operators.get(0), shifted(baseline, operators.get(0), Math.abs(Double.parseDouble(values.get(0))), true));
		dataUsedForViolation = baseline;
		if (operators.size() < 2) {
			return first;
		}
		boolean second = compare(value, operators.get(1), shifted(baseline, operators.get(1), Math.abs(Double.parseDouble(values.get(1))), true));
		// The joiner exists here because it is added together with the second clause. AND needs
		// both clauses to match; any other joiner needs only one.
		return "AND".equalsIgnoreCase(exp.get("joiner").get(0)) ? (first && second) : (first || second);
	}

	public static boolean doesThresholdMatchforCustomAdap(Long value, int resourceID, int attributeID, String expression) {
		return value != null && doesThresholdMatchforCustomAdap(value.longValue(), resourceID, attributeID, expression);
	}
}
