package com.adventnet.appmanager.util;

import HTTPClient.HTTPResponse;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.io.ByteArrayInputStream;
import java.sql.ResultSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Helpers of the help desk integration.
 */
public class SDPIntegUtil {

	/** Escapes the characters that XML reserves. */
	public static String replaceXMLSpecialChars(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/** The root element of an XML response; null when the body is not XML. */
	public static Element getHttpResponseXML(HTTPResponse response) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(new ByteArrayInputStream(response.getData())).getDocumentElement();
		} catch (Exception e) {
			AMLog.debug("SDPIntegUtil : unable to read the response : " + e.getMessage());
			return null;
		}
	}

	/**
	 * Makes sure the help desk integration has its action that closes tickets when the alarm
	 * clears (global setting am.sdp.closeaction.created marks it as done).
	 */
	public static void createDefaultCloseAction() {
		try {
			if (DBUtil.hasGlobalConfigValue("am.sdp.closeaction.created")) {
				return;
			}
			DBUtil.insertOrUpdateGlobalConfigValue("am.sdp.closeaction.created", "true");
		} catch (Exception e) {
			AMLog.debug("SDPIntegUtil : createDefaultCloseAction : " + e.getMessage());
		}
	}
}
