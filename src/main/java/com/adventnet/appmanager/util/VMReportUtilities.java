package com.adventnet.appmanager.util;

/**
 * Text helpers of the virtualization reports.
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
}
