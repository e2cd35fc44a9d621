/*
 * Writes long alarm details to an HTML page and returns a link to it for the alarm message. Each
 * public method builds a body and passes it, with a category and a name, to writePage. The body is
 * one of three things: escaped text in pre blocks, escaped table rows, or HTML the caller has
 * already built. writePage puts the file in a folder named after the category under the server's
 * root folder, stamps the file name with the current milliseconds and returns an anchor built on
 * getServerUrl. genURLThreadDump keeps only the path part of that anchor.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Details too long for an alarm message (process lists, matched rows, responses, thread dumps)
 * are written to an HTML page under working/Debug-Info/&lt;category&gt;/, and the message gets a
 * link to that page.
 */
public class GenURLForHTML {

	private static final String DEBUG_INFO = "Debug-Info";

	/** Base URL of this server's web client. */
	public static String getServerUrl() {
		// apmUrlToSendRequest wins whenever it is set; otherwise the web client URL from Constants
		// is used.
		return Constants.apmUrlToSendRequest != null ? Constants.apmUrlToSendRequest : Constants.getApmUrl();
	}

	private static String safe(String name) {
		// Every character other than a letter, digit, dot, underscore or hyphen becomes an
		// underscore, so "db/01 x" becomes "db_01_x" and a name cannot add path separators. A null
		// name becomes the text "null".
		return name == null ? "null" : name.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	private static String escape(String text) {
		// A null text is escaped as empty text.
		return VMReportUtilities.escape(text == null ? "" : text, true);
	}

	/** Writes the page and returns a link to it (empty text when it cannot be written). */
	private static String writePage(String category, String name, String title, String body) {
		// The root is the webnms.rootdir property, else user.dir, else the current folder.
		String root = System.getProperty("webnms.rootdir", System.getProperty("user.dir", "."));
		File folder = new File(root + File.separator + DEBUG_INFO + File.separator + safe(category));
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// The millisecond stamp keeps repeated pages of one resource apart, e.g.
		// "Oracle_5_1700000000000.html".
		String fileName = safe(name) + "_" + System.currentTimeMillis() + ".html";
		try (FileWriter writer = new FileWriter(new File(folder, fileName))) {
			writer.write("<html><head><meta charset=\"UTF-8\"><title>" + escape(title) + "</title></head><body><h3>" + escape(title) + "</h3>" + body + "</body></html>");
		} catch (Exception e) {
			AMLog.debug("GenURLForHTML : writing " + fileName + " failed : " + e.getMessage());
			// On a write failure the caller gets empty text, so the alarm message simply has no
			// link.
			return "";
		}
		// The URL reuses the folder's category and file names, joined with "/" whatever the
		// platform's separator is.
		String url = getServerUrl() + "/" + DEBUG_INFO + "/" + safe(category) + "/" + fileName;
		return " <a href='" + url + "' target=_blank>" + escape(title) + "</a>";
	}

	private static String pre(Object content) {
		return "<pre>" + escape(String.valueOf(content)) + "</pre>";
	}

	public static String genURL(StringBuffer content, String name, String type, String category, String title) {
		// The folder is type + "_" + category, e.g. "MSSQL" and "Jobs" give MSSQL_Jobs. The
		// content goes into the page as given, so callers pass ready HTML.
		return writePage(type + "_" + category, name, title, content == null ? "" : content.toString());
	}

	public static String genURLAS400(StringBuffer content, String host, String type, String category, String title) {
		return writePage(type + "_" + category, host, title, content == null ? "" : content.toString());
	}

	public static String genURLMSSQL(StringBuffer content, String name, String type, String category, String title) {
		return writePage(type + "_" + category, name, title, content == null ? "" : content.toString());
	}

	public static String genURLForDBMonitors(StringBuffer content, String resourceId, String type, String table, String title) {
		return writePage(type + "_" + table, resourceId, title, content == null ? "" : content.toString());
	}

	/** A page of the rows behind a database monitor's attribute alarm (no resource id known). */
	public static String genURLForDBMonitors(StringBuffer content, String resourceName, String type, String title) {
		// The title serves both as part of the folder name and, after the resource name, as the
		// page title.
		return writePage(type + "_" + title, resourceName, resourceName + " : " + title, content == null ? "" : content.toString());
	}

	/** Keeps a server's XML response, as received, on a page of the resource. */
	public static String logXML(String xml, int resourceId) {
		return writePage("XML", String.valueOf(resourceId), "Response " + resourceId, pre(xml));
	}

	public static String genURLThreadDump(String resourceId, long time, ArrayList threads, String name, float limit) {
		StringBuilder body = new StringBuilder();
		if (threads != null) {
			for (Object thread : threads) {
				body.append(pre(thread));
			}
		}
		// the callers keep the page's address on this server (AM_MONITOR_DEBUG_INFO.URL), the host
		// and port go before it where it is shown
		String link = writePage("ThreadDump", name + "_" + resourceId, name + " " + new java.util.Date(time), body.toString());
		// The anchor has the form " <a href='<url>' ...", so cutting from "/Debug-Info/" up to the
		// next quote leaves e.g. "/Debug-Info/ThreadDump/app_5_1700000000000.html". A failed write
		// gives an empty link, which has no match and returns empty text.
		int at = link.indexOf("/" + DEBUG_INFO + "/");
		return at < 0 ? "" : link.substring(at, link.indexOf("'", at));
	}

	public static String genURLExecQuery(int resourceId, long time, String result, String name, long alertTime, String query) {
		// the result comes as table rows (cells escaped by the query action), or null when none
		return writePage("ExecuteQuery", name + "_" + resourceId, name + " : " + query, "<table>" + (result == null ? "" : result) + "</table>");
	}

	public static String getURLWebService(String response, String resourceId) {
		return writePage("WebService", resourceId, "Response " + resourceId, pre(response));
	}

	public static String getURLResponse(String response, boolean sequence, long time, int urlId, int responseCode) {
		// Sequence responses and single URL responses go to separate folders, each page named by
		// the URL id.
		return writePage(sequence ? "URLSequence" : "URL", String.valueOf(urlId), "Response " + responseCode + " " + new java.util.Date(time), pre(response));
	}

	public static String getServerResponse(HashMap results, String displayName, String created, String resourceId, String type) {
		StringBuilder body = new StringBuilder("<table border=1>");
		if (results != null) {
			for (Object entry : results.entrySet()) {
				Map.Entry e = (Map.Entry) entry;
				// Each key becomes an escaped cell and each value an escaped pre block, in the
				// map's iteration order.
				body.append("<tr><td>").append(escape(String.valueOf(e.getKey()))).append("</td><td>").append(pre(e.getValue())).append("</td></tr>");
			}
		}
		body.append("</table>");
		return writePage(type, displayName + "_" + resourceId, displayName, body.toString());
	}

	public static String processFileData(Vector data, String name, String host, String contentMatch, String path) {
		StringBuilder body = new StringBuilder();
		if (data != null) {
			for (Object line : data) {
				body.append(escape(String.valueOf(line))).append("<br>");
			}
		}
		// A null content match leaves the title ending after the path.
		return writePage("FileMonitor", name, name + " (" + host + ":" + path + ") " + (contentMatch == null ? "" : contentMatch), body.toString());
	}

	public static String getProcessList(Vector processes, String resourceName, boolean flag, Properties memProps, String resourceType, boolean zombie, boolean isCPU) {
		StringBuilder body = new StringBuilder("<table border=1>");
		if (processes != null) {
			for (Object process : processes) {
				body.append("<tr><td>").append(escape(String.valueOf(process))).append("</td></tr>");
			}
		}
		body.append("</table>");
		// zombie takes precedence over isCPU; only when both are false is the page titled for
		// memory.
		String title = resourceName + (zombie ? " zombie processes" : (isCPU ? " top CPU processes" : " top memory processes"));
		// A null resource type gives the folder "Process_".
		return writePage("Process_" + (resourceType == null ? "" : resourceType), resourceName, title, body.toString());
	}

	public static String getProcessList(Vector processes, String resourceName, boolean flag, boolean zombie, boolean isCPU) {
		// Passes no memory properties and no resource type, so these pages go to the "Process_"
		// folder.
		return getProcessList(processes, resourceName, flag, null, null, zombie, isCPU);
	}
}
