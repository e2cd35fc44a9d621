/*
 * Turns the text of a failed MySQL connection attempt into display properties. Substring tests run
 * in a fixed order and only the first match counts. Most branches set availabilityStatus to "1",
 * and two of them also add a helpLink. Several of the texts being searched for come from
 * FormatUtil.getString, so whether those branches match depends on what the keys resolve to.
 * errorMessage is added only when a branch matched, and otherwise the result is empty.
 */
package com.adventnet.appmanager.util;

import java.util.Properties;

public class DBMonitorConnectionUtil {
	/**
	 * error must not be null, since the first indexOf call would throw NullPointerException. Order
	 * matters: a text holding both "ConnectException" and "Unknown database" gets the server-down
	 * message, because that branch is tested first.
	 */
	public static Properties getMySQLErrorProps(String error) {
		Properties errorProps = new Properties();
		String errMsg = null;
		if (error.indexOf("NoRouteToHostException") != -1) {
			errorProps.put("availabilityStatus", "1");
			errMsg = FormatUtil.getString("am.webclient.mysql.serverdown.message");
		} else if (error.indexOf("ConnectException") != -1) {
			errorProps.put("availabilityStatus", "1");
			errMsg = FormatUtil.getString("am.error.mysqlserver.down");
		} else if (error.indexOf("Unknown database") != -1) {
			errorProps.put("availabilityStatus", "1");
			errMsg = FormatUtil.getString("am.mysql.databasename.wrong");
		} else if (error.indexOf("Host") != -1 && error.indexOf("not allowed to") != -1) {
			errorProps.put("availabilityStatus", "1");
			errorProps.put("helpLink", FormatUtil.getString("am.webclient.mysql.host.notallowed.error.message"));
			errMsg = FormatUtil.getString("am.mysql.notaccessible");
		} else if (error.indexOf(FormatUtil.getString("am.webclient.mysql.err.unknown.character.set")) != -1
				|| error.indexOf(FormatUtil.getString("am.webclient.mysql.err.invalid.auth")) != -1) {
			errorProps.put("availabilityStatus", "1");
			errMsg = FormatUtil.getString("Unable to connect to Mysql.");
			// The second lookup is appended straight after the first with no separator between
			// them.
			errMsg = errMsg + FormatUtil.getString("am.webclient.mysql.upgrade.connector.error.message");
		} else if ( (error.indexOf("Communications link failure") != -1 && error.indexOf("The last packet sent successfully to the server") != -1) 
				|| error.indexOf("Socket fail to connect to host:address") != -1) {
			errMsg = FormatUtil.getString("am.webclient.mysql.invalid.details");
		} 
		else if (error.indexOf(FormatUtil.getString("am.webclient.mysql.err.javax.net.ssl.exception")) != -1) {
			errorProps.put("availabilityStatus", "1");
			errMsg = FormatUtil.getString("Unable to connect to Mysql.");
			errMsg = errMsg + FormatUtil.getString("am.webclient.mysql.upgrade.connector.error.message");
		} 
		else if((error.indexOf("Client does not support authentication protocol requested by server; consider upgrading MySQL client") != -1)) {
			errorProps.put("availabilityStatus", "1");
			errMsg = FormatUtil.getString("Unable to connect to Mysql.");
			errMsg = errMsg + FormatUtil.getString("am.webclient.mysql.upgrade.client.error.message");
		} else if (error.indexOf(FormatUtil.getString("am.webclient.mysql.err.insecure.connection.prohibited")) != -1) {
			errorProps.put("availabilityStatus", "1");
			errMsg = FormatUtil.getString("Unable to connect to Mysql.");
			errMsg = errMsg + FormatUtil.getString("am.webclient.mysql.ssl.client.error.message");
		} else if(error.indexOf(FormatUtil.getString("am.webclient.mysql.err.ssl.not.supported.server")) != -1){
			errorProps.put("availabilityStatus", "1");
			errMsg = FormatUtil.getString("Unable to connect to Mysql.");
			errMsg = errMsg + FormatUtil.getString("am.webclient.mysql.ssl.connection.error.message");
		} else if(error.indexOf(FormatUtil.getString("am.webclient.mysql.err.notload.trustJKS.store")) != -1) {
			errorProps.put("availabilityStatus", "1");
			errorProps.put("helpLink", FormatUtil.getString("am.webclient.mysql.import.ssl.certificates.text"));
			// The truststore path is appended after a space so the message names the store the
			// certificates must be imported into.
			errMsg = FormatUtil.getString("am.webclient.mysql.import.ssl.certificates.message")+" "+Constants.APM_TRUSTSTORE_PATH;
		} else if(error.indexOf("unable to find valid certification path to requested target") != -1) {
			errorProps.put("availabilityStatus", "1");
			errMsg =  FormatUtil.getString("am.webclient.mariadb.import.ssl.certificates.message");
		} else if (error.indexOf("Access denied for user") != -1) {
			errorProps.put("availabilityStatus", "1");
			// A fixed sentence comes first, followed directly by the looked-up host-not-allowed
			// text.
			errMsg = "The MySQL Server is not accessible from the Applications Manager Server host."
					+ FormatUtil.getString("am.webclient.mysql.host.notallowed.error.message");
		} else if (error.indexOf("Socket fail to connect to host:address") != -1) {
			errMsg = FormatUtil.getString("am.webclient.mysql.invalid.details"); 
		}
		// errorMessage is the friendly text, then HTML line breaks, then the HTML-encoded error. It
		// is set only when some branch matched.
		if (errMsg != null) {
			errorProps.put("errorMessage",
					errMsg + " <br>" + FormatUtil.getString("Error Message") + ":<br> " + AMSecurityUtil.encodeHTML(error));
		}
		// When no branch matched, the Properties object is empty and has no errorMessage.
		return errorProps;
	}

}
