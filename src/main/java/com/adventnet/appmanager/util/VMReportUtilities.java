package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Helpers of the reports: text escaping, the business hour rules.
 */
public class VMReportUtilities {

	/** Escapes the HTML special characters; with quotes, the quote characters too. */
	public static String escape(String text, boolean quotes) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append(quotes ? "&quot;" : "\""); break;
			case '\'': sb.append(quotes ? "&#39;" : "'"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The enabled business hour rules (AM_BUSINESSHOURSDETAILS), each with its "label" (name) and
	 * "value" (id); none when there are none or they cannot be read.
	 */
	public static List<Properties> returnBusinessHours() {
		List<Properties> rules = new ArrayList<Properties>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT NAME,ID FROM AM_BUSINESSHOURSDETAILS where STATUS='enable'");
			while (rs.next()) {
				Properties rule = new Properties();
				rule.setProperty("label", rs.getString("NAME"));
				rule.setProperty("value", rs.getString("ID"));
				rules.add(rule);
			}
		} catch (Exception e) {
			AMLog.debug("VMReportUtilities : returnBusinessHours : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return rules;
	}
}
