/*
 * Creates and sends e-mail actions stored in AM_EMAILACTION: it names and inserts them, links an
 * action to a success mail and a failure mail in AM_ACTION_NOTIFICATIONS, and mails the outcome
 * after an action runs. There are two sending paths. sendNotificationEmail looks the mail IDs up
 * by action ID and builds a small HTML table. sendMail takes the IDs from the action's properties
 * and fills the HTML template file through getEMailTemplate. Both read the stored addresses,
 * subject, body and format through getMailProperties and pass them to SmtpEMailer. The class has
 * no fields, and each statement it opens is closed in a finally block.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * A helper class to create email action. 
 *
 */
public class AMMailAction {
	/*
	 * Adds "_Action" to the displayName and returns the same. Counts
	 * all the entries in AM_ACTIONPROFILE which have the same string at
	 * the begining. If found 'n' (n > 0), appends n to the displayName
	 */
	public static String generateDisplayNameForEmailAction(String displayName) throws Exception {
		// The trailing % makes LIKE count every name that starts with the new name, not only exact
		// matches. For example, "Disk" with "Disk_Action" and "Disk_Action1" already present gives
		// a count of 2 and the result "Disk_Action2". With a count of 0 the name stays
		// "Disk_Action".
		String query = "SELECT COUNT(*) FROM AM_ACTIONPROFILE WHERE NAME LIKE ?";
		displayName = displayName + "_Action";

		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, (displayName + "%"));

			rs = ps.executeQuery();

			if (rs.next()) {
				int countForSameDisplayName = rs.getInt(1);

				if (countForSameDisplayName > 0) {
					displayName = displayName + countForSameDisplayName;
				}
			}
		} catch (Exception e) {
			// The exception is rethrown unchanged, and the finally block still closes the result
			// set and the statement.
			throw (e);
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}

		return displayName;
	}

	/*
	 * Adds an entry to AM_EMAILACTION with the from and to address as mailId
	 */
	public static void insertIntoEmailActionTable(long actionId, String mailId) throws Exception {
		// Sender and recipient are both mailId. Subject and body are the default localized texts
		// with the product name filled in, and SMTPPORT is stored as 25.
		String query = "INSERT INTO AM_EMAILACTION (ID, FROMADDRESS, TOADDRESS, SUBJECT," + " MESSAGE, SMTPPORT) VALUES (?, ?, ?, ?, ?, ?)";
		String subject = FormatUtil.getString(
							"am.webclient.managermail.bsm.alertfrommessage.text",
							new String[] { OEMUtil.getOEMString("product.name") });
		String message = FormatUtil.getString("am.webclient.mail.default.message.text",
								new String[] { OEMUtil.getOEMString("product.name") });

		PreparedStatement preparedStmt = null;
		try {
			preparedStmt = AMConnectionPool.getPreparedStatement(query);

			preparedStmt.setLong(1, actionId);
			preparedStmt.setString(2, mailId);
			preparedStmt.setString(3, mailId);
			preparedStmt.setString(4, subject);
			preparedStmt.setString(5, message);
			preparedStmt.setLong(6, 25L);

			preparedStmt.execute();

		} catch (Exception e) {
			throw (e);
		} finally {
			AMConnectionPool.closePreparedStatement(preparedStmt);
		}
	}

	/*
	 * Adds an entry to AM_EMAILACTION with the given from and to addresses
	 */
	public static void insertIntoEmailActionTable(long actionId, String fromMailId, String toMailId) throws Exception {
		// Writes the same row as the two-argument form, except that the sender and the recipient
		// can differ.
		String query = "INSERT INTO AM_EMAILACTION (ID, FROMADDRESS, TOADDRESS, SUBJECT," + " MESSAGE, SMTPPORT) VALUES (?, ?, ?, ?, ?, ?)";
		String subject = FormatUtil.getString(
							"am.webclient.managermail.bsm.alertfrommessage.text",
							new String[] { OEMUtil.getOEMString("product.name") });
		String message = FormatUtil.getString("am.webclient.mail.default.message.text",
								new String[] { OEMUtil.getOEMString("product.name") });

		PreparedStatement preparedStmt = null;
		try {
			preparedStmt = AMConnectionPool.getPreparedStatement(query);

			preparedStmt.setLong(1, actionId);
			preparedStmt.setString(2, fromMailId);
			preparedStmt.setString(3, toMailId);
			preparedStmt.setString(4, subject);
			preparedStmt.setString(5, message);
			preparedStmt.setLong(6, 25L);

			preparedStmt.execute();

		} catch (Exception e) {
			throw (e);
		} finally {
			AMConnectionPool.closePreparedStatement(preparedStmt);
		}
	}

	/*
	 * Saves the e-mail actions to run after an action: the mail action for success and for
	 * failure (0 for none) and the response type, in AM_ACTION_NOTIFICATIONS.
	 */
	public static void saveNotificationActions(long actionId, long successMailId, long errorMailId, int sendResponseType, boolean isEdit) throws Exception {
		// isEdit chooses between an UPDATE of the existing row and an INSERT of a new one. Both
		// statements list their columns in the same order, so the four bindings below serve
		// either. An UPDATE for an action that has no row changes nothing and raises no error.
		String query = isEdit
				? "UPDATE AM_ACTION_NOTIFICATIONS SET SUCCESS_EMAIL_ACTION_ID=?, ERROR_EMAIL_ACTION_ID=?, SEND_SUCCESS_RESPONSETYPE=? WHERE ID=?"
				: "INSERT INTO AM_ACTION_NOTIFICATIONS (SUCCESS_EMAIL_ACTION_ID, ERROR_EMAIL_ACTION_ID, SEND_SUCCESS_RESPONSETYPE, ID) VALUES (?, ?, ?, ?)";
		PreparedStatement preparedStmt = null;
		try {
			preparedStmt = AMConnectionPool.getPreparedStatement(query);
			preparedStmt.setLong(1, successMailId);
			preparedStmt.setLong(2, errorMailId);
			preparedStmt.setInt(3, sendResponseType);
			preparedStmt.setLong(4, actionId);
			preparedStmt.execute();
		} finally {
			AMConnectionPool.closePreparedStatement(preparedStmt);
		}
	}

	/*
	 * Removes the e-mail actions saved for an action
	 */
	public static void deleteNotificationActions(long actionId) throws Exception {
		PreparedStatement preparedStmt = null;
		try {
			preparedStmt = AMConnectionPool.getPreparedStatement("DELETE FROM AM_ACTION_NOTIFICATIONS WHERE ID=?");
			preparedStmt.setLong(1, actionId);
			preparedStmt.execute();
		} finally {
			AMConnectionPool.closePreparedStatement(preparedStmt);
		}
	}

	/*
	 * Sends the success or the failure mail saved for the action (saveNotificationActions) with
	 * the result of its run: the message and, for remote hosts, the status of each host.
	 */
	public static void sendNotificationEmail(int actionId, Hashtable actionResult, Hashtable additionalInfo) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			long mailId = 0;
			String actionName = "";
			// Any value under "success" other than the string "true", including a missing key,
			// counts as failure and selects the error mail.
			boolean success = "true".equals(actionResult.get("success"));
			// The join needs both a notification row and an action profile with this ID. With no
			// row, mailId stays 0 and the method returns without sending.
			ps = AMConnectionPool.getPreparedStatement("SELECT AM_ACTION_NOTIFICATIONS.SUCCESS_EMAIL_ACTION_ID, AM_ACTION_NOTIFICATIONS.ERROR_EMAIL_ACTION_ID, AM_ACTIONPROFILE.NAME FROM AM_ACTION_NOTIFICATIONS, AM_ACTIONPROFILE WHERE AM_ACTION_NOTIFICATIONS.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.ID=?");
			ps.setLong(1, actionId);
			rs = ps.executeQuery();
			if (rs.next()) {
				mailId = success ? rs.getLong("SUCCESS_EMAIL_ACTION_ID") : rs.getLong("ERROR_EMAIL_ACTION_ID");
				actionName = rs.getString("NAME");
			}
			// A stored ID of 0 means no mail is wanted for this outcome, as saved by
			// saveNotificationActions.
			if (mailId <= 0) {
				return;
			}
			// A mail ID with no AM_EMAILACTION row gives empty properties.
			Properties mailProps = getMailProperties(mailId);
			StringBuilder html = new StringBuilder();
			html.append("<table border=\"1\" cellpadding=\"4\" cellspacing=\"0\">");
			// The action name, the result message and the result values are HTML-encoded before
			// they go into the table. String.valueOf turns a missing message into the text "null".
			html.append("<tr><td>").append(FormatUtil.getString("am.webclient.common.action.name")).append("</td><td>").append(AMSecurityUtil.encodeHTML(actionName)).append("</td></tr>");
			html.append("<tr><td>").append(FormatUtil.getString("am.webclient.common.action.email.result")).append("</td><td>").append(FormatUtil.getString(success ? "Success" : "Failed")).append("</td></tr>");
			html.append("<tr><td>").append(FormatUtil.getString("am.action.executionresult.reason")).append("</td><td>").append(AMSecurityUtil.encodeHTML(String.valueOf(actionResult.get("message")))).append("</td></tr>");
			// Each of the two result keys adds a row only when present, labelled Success or Failed
			// by its prefix.
			for (String key : new String[] {"SUCCESSRESULTVALUE", "ERRORRESULTVALUE"}) {
				if (actionResult.get(key) != null) {
					html.append("<tr><td>").append(FormatUtil.getString(key.startsWith("SUCCESS") ? "Success" : "Failed")).append("</td><td>").append(AMSecurityUtil.encodeHTML(String.valueOf(actionResult.get(key)))).append("</td></tr>");
				}
			}
			// The mail's own stored message follows the table; when it is missing, nothing is
			// added.
			html.append("</table><br/>").append(mailProps.getProperty("message", ""));
			String subject = actionName + "-" + mailProps.getProperty("subject", "");
			// The short message is added to the subject only when the caller supplied one and the
			// stored APPENDMESSAGE is true.
			if (additionalInfo != null && additionalInfo.get("shortmessage") != null && Boolean.valueOf(mailProps.getProperty("appendMessage"))) {
				subject = subject + " - " + additionalInfo.get("shortmessage");
			}
			SmtpEMailer mailer = new SmtpEMailer(mailProps.getProperty("fromAddress"), mailProps.getProperty("toAddress"), mailProps.getProperty("toAddress"), subject);
			// mailFormat defaults to 0 when absent. Any exception here or earlier is printed, not
			// thrown, so sending never fails the caller.
			mailer.sendMessage(mailProps.getProperty("message"), null, true, html.toString(), Integer.parseInt(mailProps.getProperty("mailFormat", "0")), null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/*
	 * Gets the FROMADDRESS, TOADDRESS, SUBJECT, MESSAGE, MAILFORMAT,
	 * APPENDMESSAGE for the givemn mail ID from AM_EMAILACTION table.
	 */
	private static Properties getMailProperties(long mailId) throws SQLException {
		// With no matching row, the returned Properties stays empty.
		Properties mailProps = new Properties();

		String query = "SELECT FROMADDRESS, TOADDRESS, SUBJECT, MESSAGE, MAILFORMAT, APPENDMESSAGE" + " FROM AM_EMAILACTION WHERE ID=" + mailId;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);

			if (rs.next()) {

				// Properties.setProperty rejects null values, so a NULL in any of these string
				// columns throws NullPointerException here.
				mailProps.setProperty("fromAddress", rs.getString("FROMADDRESS"));
				mailProps.setProperty("toAddress", rs.getString("TOADDRESS"));
				mailProps.setProperty("subject", rs.getString("SUBJECT"));
				mailProps.setProperty("message", rs.getString("MESSAGE"));
				mailProps.setProperty("mailFormat", rs.getString("MAILFORMAT"));
				// getBoolean gives false for NULL, so appendMessage is always "true" or "false".
				mailProps.setProperty("appendMessage",String.valueOf(rs.getBoolean("APPENDMESSAGE")));
			}
		} catch (SQLException e) {
			throw (e);
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}

		return mailProps;
	}

	/*
	 * Sends mail according to its properties
	 */
	public static void sendMail(Hashtable actionResult, Properties actionDetails, boolean isTestAction, Hashtable additionalInfo) throws Exception {
		Properties mailProps = new Properties();
		SmtpEMailer mailer = null;

		// actionResult must hold "success", and the chosen ID must be a numeric string, or this
		// line throws to the caller.
		if (actionResult.get("success").equals("true")) {
			mailProps = getMailProperties(Long.parseLong((String) actionDetails.get("successMailId")));
		} else {
			mailProps = getMailProperties(Long.parseLong((String) actionDetails.get("errorMailId")));
		}

		String htmlTpl = getEMailTemplate(actionResult, actionDetails, isTestAction, additionalInfo, mailProps.getProperty("message"));
		String subject = "";

		// Test runs use the stored subject, followed by " - " and the short message when one is
		// given and APPENDMESSAGE is set. For example, "Alert" with "timeout" gives "Alert -
		// timeout". additionalInfo must not be null here. Other runs put the action's display name
		// and "-" before the subject.
		if (isTestAction) {
			String shortMsg = (String) additionalInfo.get("shortmessage");
			boolean appendMessage = Boolean.valueOf(mailProps.getProperty("appendMessage"));

			if (shortMsg != null) {
				if (appendMessage) {
					subject = mailProps.getProperty("subject") + " - " + shortMsg;
				} else {
					subject = mailProps.getProperty("subject");
				}
			} else {
				subject = mailProps.getProperty("subject");
			}
		} else {
			subject = actionDetails.getProperty("displayName") + "-" + mailProps.getProperty("subject");
		}

		//send the mail
		mailer = new SmtpEMailer(mailProps.getProperty("fromAddress"), mailProps
				.getProperty("toAddress"), mailProps.getProperty("toAddress"),
				subject);

		// Unlike sendNotificationEmail, mailFormat has no default here, so a missing format throws
		// NumberFormatException to the caller.
		mailer.sendMessage(mailProps.getProperty("message"), null, true, htmlTpl,
				Integer.parseInt(mailProps.getProperty("mailFormat")), null);
	}

	/*
	 * Sends mail according to its properties, for the run of the given action
	 */
	public static void sendMail(Hashtable actionResult, Properties actionDetails, boolean isTestAction, Hashtable additionalInfo, int actionId) throws Exception {
		sendMail(actionResult, actionDetails, isTestAction, additionalInfo);
	}

	// This method is to create HTML Template for mail
	private static String getEMailTemplate(Hashtable actionResult, Properties actionDetails, boolean isTestAction, Hashtable additionalInfo, String userInfo) {
		// Each ~NAME~ placeholder in the template file is replaced in turn with findReplace.
		// Placeholders that have no value are replaced with "" so that they vanish from the mail.
		String htmlTemplate = "";
		String filePath = "./conf/ManualActionTestingMail.html";
		String responseCode = "";
		
		try{
			// If reading fails, the IOException is printed and the template stays "". The response
			// steps after the catch still run.
			htmlTemplate = FormatUtil.getContentsAsString(filePath);

			//Response Code
			responseCode = String.valueOf(actionResult.get("responseCode"));
			
			// String.valueOf turns a missing responseCode into "null", which is why it is compared
			// with that text. A missing code also never equals "200", so the link branch below
			// cannot be taken.
			if(!(responseCode.equals("null"))){
				htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~RESPONSE_CODE_LABEL~", FormatUtil.getString("Response Code"));
				htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~RESPONSE_CODE_VALUE~", responseCode);
			}else{
				htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~RESPONSE_CODE_LABEL~", "");
				htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~RESPONSE_CODE_VALUE~", "");	
			}  
			
			//Reason 
			if(((String)actionResult.get("resultValue")).equals("Success")){ 
				htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~REASON_LABEL~", "");
				htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~REASON_VALUE~", "");	
			}else{
				// For any resultValue other than "Success", the reason label and the result
				// message fill the row.
				htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~REASON_LABEL~", FormatUtil.getString("am.action.executionresult.reason"));
				htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~REASON_VALUE~", (String) actionResult.get("message"));
			} 
			
			htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~TOP_HEADING~", FormatUtil.getString("am.webclient.common.action.email.details"));
			htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~ACTION_NAME_LABEL~", FormatUtil.getString("am.webclient.common.action.name"));
			htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~ACTION_TYPE_LABEL~", FormatUtil.getString("am.actiontype"));
			htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~ACTION_TYPE_VALUE~", FormatUtil.getString("am.restapiaction.text"));
			htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~RESULT_LABEL~", FormatUtil.getString("am.webclient.common.action.email.result"));	
			htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~ACTION_NAME_VALUE~",  actionDetails.getProperty("displayName"));
			htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~RESULT_VALUE~", (String) actionResult.get("resultValue"));
		
			htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~reportby~", FormatUtil.getString("am.webclient.managermail.reportby.text"));
			htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~product name~", OEMUtil.getOEMString("product.name"));
	
			// For a test run, the filled template is nested into the caller's htmlmessage and the
			// heading and report-by slots are emptied. Otherwise the main heading gets the testing
			// heading text and a report-by link to this server.
			if (isTestAction) {
				String message = (String) additionalInfo.get("htmlmessage");
	
				// findReplace is applied to the caller's message, so the result is that HTML with
				// the template inside it. Later replacements then act on the whole text.
				htmlTemplate = FormatUtil.findReplace(message, "~RESTAPI_ACTION_RESULTS~" , htmlTemplate);
			
				htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~MAIN_HEADING~", "");
				htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~ACTION_REPORT_BY~", "");
			} else {
				htmlTemplate = FormatUtil.findReplace(
									htmlTemplate,
									"~MAIN_HEADING~",
									FormatUtil.getString("am.webclient.managermail.testing.heading.text") + "<br/><br/>");
		
			StringBuffer reportBy = new StringBuffer();
			String host = Constants.getAppHostName();
			String port = System.getProperty("webserver.port");
			String sslPort = System.getProperty("ssl.port");
	
				reportBy.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"2\" width=\"100%\">");
				reportBy.append("<tr><td><p align=\"right\"><font face=\"verdana, helvetica, arial\" size=\"2\" color=\"#999999\"><b>");
				reportBy.append(FormatUtil.getString("am.webclient.managermail.reportby.text"));
				reportBy.append(" : ");
				reportBy.append("<a href=\"");
	
				if (EnterpriseUtil.isSslEnabled) {
					reportBy.append("https://");
					reportBy.append(host);
					reportBy.append(":");
					reportBy.append(sslPort);
					reportBy.append("\">");
				} else {
					reportBy.append("http://");
					reportBy.append(host);
					reportBy.append(":");
					reportBy.append(port);
					reportBy.append("\">");
				}
	
				reportBy.append(OEMUtil.getOEMString("product.name"));
				reportBy.append("</a></b></font></td></tr></table>");
				htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~ACTION_REPORT_BY~", reportBy.toString());
		
			}
		
			// The mail action's stored message fills ~userinfo~.
			htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~userinfo~", userInfo);
		} catch(IOException e) {
			e.printStackTrace();
		}

		// contentLength must be a numeric string, or parseInt throws to sendMail.
		String htmlResponse = (String) actionResult.get("htmlResponse");
		int contentLength = Integer.parseInt((String) actionResult.get("contentLength"));
		String contentType = (String) actionResult.get("contentType");
		
		// Only text/html responses go in as markup. Any other type, including a missing one, is
		// HTML-encoded so that it shows as text.
		if(!"text/html".equals(contentType)){
			htmlResponse = AMSecurityUtil.encodeHTML(htmlResponse);
		}

		// With no response, both the response block and the reason block are hidden.
		// ~REASON_STYLE~ is hidden in either branch.
		if (htmlResponse == null || "".equals(htmlResponse)) {
			htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~HTML_RESPONSE_LEBEL~", "");
			htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~REASON_STYLE~", "display:none;");
			htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~HTML_RESPONSE_VALUE~", "");
			htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~HTML_RESPONSE_STYLE~", "display:none;");
		} else {
			htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~HTML_RESPONSE_LEBEL~", FormatUtil.getString("am.restapiaction.htmlresponse.text"));
			htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~REASON_STYLE~", "display:none;");
			
			// sendResponseType must be present and numeric.
			int sendResponseType = Integer.parseInt(actionDetails.getProperty("sendResponseType")); 
			int emailContentSize = getEmailContentSizeLimitInBytes();
			
			// A successful response is sent as a link when asked for or when it exceeds the mail size limit
			if((sendResponseType == 1 || emailContentSize < contentLength) && responseCode.equals("200")){
				// With a 1 MB limit (1000000 bytes), a 1500000-byte response with code 200 goes
				// out as a link from GenURLForHTML. A response whose code is not 200 is inlined
				// whatever its size.
				String url =  GenURLForHTML.genURL(new StringBuffer(htmlResponse), actionDetails.getProperty("displayName"), FormatUtil.getString("am.webhookaction.text"), 
					actionDetails.getProperty("displayName"), FormatUtil.getString("am.restapiaction.text"));

				htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~HTML_RESPONSE_VALUE~", url);
			} else {
				htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~HTML_RESPONSE_VALUE~", htmlResponse);
			}
		}

		return htmlTemplate;
	}

	/**
	 * Gets the e-mail content size limit from DB.
	 * @returns the e-mail content size limit in bytes
	 */
	public static int getEmailContentSizeLimitInBytes() {
		// The config value is in MB, with 1 MB counted as 1000000 bytes, so 2 gives 2000000. A
		// missing or non-numeric value throws NumberFormatException, and values of 2148 or more
		// overflow int.
		int emailContentSizeInMB = Integer.parseInt(DBUtil.getGlobalConfigValue("am.email.content.size"));
		int oneMB = 1000000;
		return emailContentSizeInMB * oneMB;
	}
}
