package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;
import com.me.apm.server.audit.AuditUtil;
import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * This class holds static helpers and cached state for admin and managed server setups. These
 * cover sync keys, replayed update queries, admin-server health tracking and communication-loss
 * alerts.
 */
public class EnterpriseUtil {

	/**
	 * This is the width of the global range block given to each managed server.
	 */
	public static int RANGE = 10000000;
	
	public static boolean isAdminServer = false;

	public static long lastUpdateTimeOfAdminServer = -1;

	public static String adminHealthStatusMessage = "";

	/**
	 * This holds the ids of managed servers known to this server. An empty set means none.
	 */
	public static Set<Integer> managedServerIDList = new HashSet();

	public static void alterSWDetailsHotfixTablesColumn() {
		// This runs once: the flag row is inserted only after both column changes succeed. A
		// failure leaves the flag unset, so the next call tries again.
		if (!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.hotfix.swdetails.columns.updated")) {
			try {
				AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("SWDetails", "CHECKSUM", "VARCHAR(150)"));
				AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_HOTFIXDETAILS", "CHECKSUM", "VARCHAR(150)"));
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_GLOBALCONFIG VALUES('am.hotfix.swdetails.columns.updated','true')");
			} catch (Exception e) {
				AMLog.debug("EnterpriseUtil :: Changing column size for swdetails and hotfix tables. Exception occured :: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	public static void createSyncKeyForAllMas() {
		ResultSet res = null;
		try {
			String masQuery = "select distinct(ALLOTED_GLOBAL_RANGE) from AM_MAS_SERVER";
			res = AMConnectionPool.executeQueryStmt(masQuery);
			while (res.next()) {
				String range = res.getString("ALLOTED_GLOBAL_RANGE");
				int serverId = getManagedServerIndex(Integer.parseInt(range));
				// Servers whose created flag is already set are skipped, so rerunning this touches
				// only servers without a key.
				if (!DBUtil.getGlobalConfigValueasBoolean("am.mas.synckey.created." + serverId)) {
					createSyncKeyForMas(range);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(res);
		}

	}

	public static void createSyncKeyForMas(String range) {
		createSyncKeyForMas(range, null);
	}

	/**
	 * This method is used to create sync key for MAS in admin server
	 *
	 * @param range
	 */
	public static void createSyncKeyForMas(String range, String syncKey) {
		ResultSet rs = null;
		PreparedStatement psQuery = null;
		// This does nothing outside the admin server.
		if (isAdminServer()) {
			try {
				int serverId = getManagedServerIndex(Integer.parseInt(range));
				// A random 32-character alphanumeric key is used unless the caller passes one in.
				// A key passed in also sets the "inserted" flag for that server.
				String keyString = AMSecurityUtil.getAlphaNumericValue(32);
				if (syncKey != null) {
					keyString = syncKey;
					DBUtil.insertOrUpdateGlobalConfigValue("am.mas.synckey.inserted." + serverId, "true");
				}
				psQuery = AMConnectionPool.getPreparedStatement("update AM_MAS_SERVER set SYNCKEY=" + DBQueryUtil.encode("?") + " where ALLOTED_GLOBAL_RANGE=?");
				psQuery.setString(1, keyString);
				psQuery.setLong(2, Long.parseLong(range));
				psQuery.executeUpdate();
				Constants.setSyncKeyMap(serverId + "", keyString);
				// The created flag is written only after the row update and the cache update
				// succeed. If an earlier step fails, createSyncKeyForAllMas picks this server up
				// again.
				DBUtil.insertOrUpdateGlobalConfigValue("am.mas.synckey.created." + serverId, "true");
				// The key itself is masked whenever it is non-null.
				AMLog.debug("EnterpriseUtil : createSyncKeyForMas : Sync key created for managed server " + range + " in admin : " + (keyString != null ? "****" : "[" + keyString + "]"));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(psQuery);
			}
		}
	}

	public static String populateSyncKeyCache() {
		return populateSyncKeyCache(null);
	}

	/**
	 * This is to generate the synckey cache in admin server
	 */
	public static String populateSyncKeyCache(String serverId) {
		String result = null;
		if (isAdminServer()) {
			ResultSet res = null;
			// Only rows with SERVERTYPE 'PY' are loaded, and SYNCKEY is decoded inside the query.
			// A null serverId loads every such server.
			String masQuery = "select distinct(ALLOTED_GLOBAL_RANGE)," + DBQueryUtil.decodeToString("SYNCKEY") + " AS SYNCKEY from AM_MAS_SERVER where SERVERTYPE='PY'";
			if (serverId != null) {
				// This maps a server id to its ALLOTED_GLOBAL_RANGE by multiplying it by RANGE.
				// For example, "2" gives 20000000.
				long range = Long.parseLong(serverId) * RANGE;
				masQuery = "select distinct(ALLOTED_GLOBAL_RANGE)," + DBQueryUtil.decodeToString("SYNCKEY") + " AS SYNCKEY from AM_MAS_SERVER where SERVERTYPE='PY' AND ALLOTED_GLOBAL_RANGE=" + range;
			}
			try {
				res = AMConnectionPool.executeQueryStmt(masQuery);
				while (res.next()) {
					int allocatedRange = res.getInt("ALLOTED_GLOBAL_RANGE");
					String synckey = res.getString("SYNCKEY");
					Constants.setSyncKeyMap(getManagedServerIndex(allocatedRange) + "", synckey);
				}
				AMLog.debug("EnterpriseUtil : synckeyMap populated successfully and its size is: " + Constants.getSyncKeyMap().size());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(res);
			}
		}

		return result;
	}

	/**
	 * Used to validate the password of the systemadmin_enterprise user
	 */
	public static boolean validateSysAdminEnterprise(String plainTextPassword) {
		boolean isValidated = false;
		try {
			isValidated = UserCreationUtil.authenticateUserPassword("systemadmin_enterprise", plainTextPassword);
		} catch (Exception ex) {
			AMLog.debug("EnterpriseUtil :: validateSysAdminEnterprise() :: Exception occurred while validating systemadmin_enterprise user Password. Error: " + ex.getMessage());
			ex.printStackTrace();
		}
		return isValidated;
	}

	public static String addUpdateQueryToFile(String queryWithParam, String[] value, String[] dataType) {
		String result = null;
		try {
			result = (EnterpriseUtil.FormatQueryToJson(queryWithParam, value, dataType));
			EnterpriseUtil.addUpdateQueryToFile(result);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * values is stored as a JSON array and dataType as Arrays.toString text.
	 * formQueryFromJSONStringToQueryOrExecuteQuery reads both back in exactly these forms.
	 */
	public static String FormatQueryToJson(String queryWithParam, String[] values, String[] dataType) throws UnsupportedEncodingException {
		JSONObject json = new JSONObject();
		try {
			json.put("queryParam", queryWithParam);
			json.put("values", new JSONArray(values));
			json.put("dataType", Arrays.toString(dataType));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static void executeQueryUsingPreparedStatement(String line) {
		formQueryFromJSONStringToQueryOrExecuteQuery(line, true);
	}

	/**
	 * When isQueryNeedToExecute is true, the statement is bound and run. Otherwise the values are
	 * substituted into the text, which is returned with a trailing semicolon. On any failure the
	 * query text reached so far is returned.
	 */
	public static String formQueryFromJSONStringToQueryOrExecuteQuery(String line, boolean isQueryNeedToExecute) {
		String QueryWithParam = "";
		JSONParser parser = new JSONParser();
		PreparedStatement ps = null;
		try {
			// A trailing semicolon is removed before parsing because the rebuilt text gets one
			// appended at the end. A line taken from that output can therefore be parsed again.
			if (line.endsWith(";")) {
				line = line.substring(0, line.length() - 1);
			}
			org.json.simple.JSONObject json = (org.json.simple.JSONObject) parser.parse(line);

			QueryWithParam = "" + json.get("queryParam");
			String queryValueTemp1 = "" + json.get("values");
			String queryDataTypeTemp = "" + json.get("dataType");
			JSONArray queryValues = new JSONArray(queryValueTemp1);
			// dataType arrives in Arrays.toString form, so the brackets are cut off and the text
			// is split on commas. For example, "[long, String]" gives "long" and " String", which
			// trim and lower-casing turn into "long" and "string".
			String[] queryDataType = queryDataTypeTemp.substring(1, queryDataTypeTemp.length() - 1).split(",");
			if (isQueryNeedToExecute) {
				ps = AMConnectionPool.getConnection().prepareStatement(QueryWithParam);
			}
			int index = 1;
			// The number of values drives the loop, so dataType needs at least as many entries as
			// values. Types are matched to values by position.
			for (int i = 0; i < queryValues.length(); i++) {
				String type = queryDataType[i].toLowerCase().trim();
				String value = queryValues.getString(i).trim();
				switch (type) {
					case "long":
						if (isQueryNeedToExecute) {
							ps.setLong(index++, Long.valueOf(value));
						} else {
							// In text mode each value replaces the next "?" from the left. Long,
							// int and short values go in bare, while boolean and all other types
							// are wrapped in single quotes.
							QueryWithParam = QueryWithParam.replaceFirst("\\?", value);
						}
						break;
					case "int":
						if (isQueryNeedToExecute) {
							ps.setInt(index++, Integer.valueOf(value));
						} else {
							QueryWithParam = QueryWithParam.replaceFirst("\\?", value);
						}
						break;
					case "boolean":
						if (isQueryNeedToExecute) {
							ps.setBoolean(index++, Boolean.valueOf(value));
						} else {
							QueryWithParam = QueryWithParam.replaceFirst("\\?", "'" + value + "'");
						}
						break;
					case "short":
						if (isQueryNeedToExecute) {
							ps.setShort(index++, Short.valueOf(value));
						} else {
							QueryWithParam = QueryWithParam.replaceFirst("\\?", value);
						}
						break;
					// Any type not listed above, including "string", is bound with setString or
					// quoted as text.
					default:
						if (isQueryNeedToExecute) {
							ps.setString(index++, value);
						} else {
							QueryWithParam = QueryWithParam.replaceFirst("\\?", "'" + value + "'");
						}
						break;
				}

			}
			if (isQueryNeedToExecute) {
				ps.executeUpdate();
			}
			QueryWithParam = QueryWithParam + ";";
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logSyncDebugExt("AAMSynchRP.postRequest(): Exception while processing formQueryFromJSONStringToQueryOrExecuteQuery: line :" + line + " isQueryNeedToExecute :" + isQueryNeedToExecute + " Exception " + e.getMessage());
		} finally {
			if (isQueryNeedToExecute) {
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
		return QueryWithParam;
	}

	public static long getLastUpdateTimeOfAdminServer() {
		try {
			// -1 means the value is not loaded yet. An empty DB value keeps -1, so the DB is read
			// again on the next call. A parse failure also leaves -1.
			if (lastUpdateTimeOfAdminServer == -1) {
				String valueFromDB = DBUtil.getGlobalConfigValue("ADMIN_LAST_UPDATE_TIME");
				lastUpdateTimeOfAdminServer = !"".equals(valueFromDB) ? Long.parseLong(valueFromDB) : -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastUpdateTimeOfAdminServer;
	}

	public static void setlastUpdateTimeOfAdminServer() {
		try {
			long lastUpdateTime = new Date().getTime();
			// The DB is written before the cached field, so the cache is not changed if the write
			// throws.
			DBUtil.insertOrUpdateGlobalConfigValue("ADMIN_LAST_UPDATE_TIME", String.valueOf(lastUpdateTime));
			lastUpdateTimeOfAdminServer = lastUpdateTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The method is used to give the status message
	 */
	public static String getAdminHealthStatusMessage() {
		if (adminHealthStatusMessage == "") {
			adminHealthStatusMessage = DBUtil.getGlobalConfigValue("ADMIN_HEALTH_STATUS_MESSAGE");
		}
		return adminHealthStatusMessage;
	}

	public static void setAdminHealthStatusMessage(String adminHealthStatus) {
		try {
			// The DB is written first, so the cached message stays as it was if the write throws.
			DBUtil.insertOrUpdateGlobalConfigValue("ADMIN_HEALTH_STATUS_MESSAGE", adminHealthStatus);
			adminHealthStatusMessage = adminHealthStatus;
			AMLog.logSyncDebugExt("setAdminHealthStatusMessage " + adminHealthStatusMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendMail(String managedServerHostName, long lastUpdateTime, int statusOfProbe, int lostDays, int pendingDays, String formattedDate) {
		AMLog.logSyncDebugExt("AdminServerHealthChecker Sending mail for " + managedServerHostName + " constants.EMAIL_ADDRESS " + Constants.EMAIL_ADDRESS + " Constants.ADMIN_EMAIL_ADDRESS " + Constants.ADMIN_EMAIL_ADDRESS);
		try {
			if (!SecurityUtil.isValid(Constants.EMAIL_ADDRESS)) {
				Constants.EMAIL_ADDRESS = DBUtil.getGlobalConfigValue("GlobalEMailAddress");
			}
			if (!SecurityUtil.isValid(Constants.ADMIN_EMAIL_ADDRESS)) {
                Constants.initAdminEmailID(); 
			}
			// Mail goes out only when a sender address exists and the mail server is flagged as
			// configured.
			if (!"".equals(Constants.EMAIL_ADDRESS) && DBUtil.getGlobalConfigValueasBoolean("mailserverconfigured")) {
				String toMail = Constants.ADMIN_EMAIL_ADDRESS;
				String contactPerson = Constants.ADMIN_EMAIL_ADDRESS;

				// If the admin address is not valid, the mail server address receives the mail.
				if (!SecurityUtil.isValid(toMail)) {
					AMLog.logSyncDebugExt("AdminServerHealthChecker sendMail : admin email id is empty hence setting the mail server mail id as  toMail");
					toMail = Constants.EMAIL_ADDRESS;
					contactPerson = Constants.EMAIL_ADDRESS;
				}
				String fromMail = Constants.EMAIL_ADDRESS;
				String mailSubject;
				String mailMessage;
				String noOfDays;
				String contactusTxt;
				// Statuses 3 and 5 report pendingDays with a warning or critical template. Any
				// other status sends the final-day mail, which has a fixed 7 days and always uses
				// the critical template.
				switch (statusOfProbe) {
					case 3:
						mailSubject = FormatUtil.getString("am.communicationlost.mail.subject.firstday", new String[]{managedServerHostName});
						noOfDays = String.valueOf(pendingDays);
						mailMessage = FormatUtil.getString("am.communicationlost.mail.message.first.trouble.day", new String[]{formattedDate, String.valueOf(pendingDays)});
						contactusTxt = FormatUtil.getString("am.communicationlost.mail.subject.alert.attention", new String[]{noOfDays});
						mailMessage = constructMailMessage(3, contactusTxt, mailMessage, managedServerHostName, lostDays);
						break;
					case 5:
						mailSubject = FormatUtil.getString("am.communicationlost.mail.subject.firstday", new String[]{managedServerHostName});
						mailMessage = FormatUtil.getString("am.communicationlost.mail.message.trouble.twelve.day", new String[]{formattedDate, String.valueOf(pendingDays)});
						noOfDays = String.valueOf(pendingDays);
						contactusTxt = FormatUtil.getString("am.communicationlost.mail.subject.alert.attention", new String[]{noOfDays});
						mailMessage = constructMailMessage(5, contactusTxt, mailMessage, managedServerHostName, lostDays);
						break;
					default:
						mailSubject = FormatUtil.getString("am.communicationlost.mail.subject.finalday", new String[]{managedServerHostName});
						noOfDays = String.valueOf(7);
						mailMessage = FormatUtil.getString("am.communicationlost.mail.message.finalday", new String[]{noOfDays});
						contactusTxt = FormatUtil.getString("am.communicationlost.mail.subject.alert.critical");
						mailMessage = constructMailMessage(7, contactusTxt, mailMessage, managedServerHostName, lostDays);
						break;
				}
				SmtpEMailer mailer = null;
				AMLog.logSyncDebugExt("AdminServerHealthChecker sendMail intiated : fromMail " + fromMail + " toMail " + toMail + " mailSubject " + mailSubject);
				mailer = new SmtpEMailer(fromMail, toMail, toMail, mailSubject);
				mailer.sendMessage("", null, true, mailMessage, 0, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void shutDownServer(long days) {
		try {
			AMLog.logSyncDebugExt("AdminServerHealthChecker | shutDownServer : Shuting Down Applications Manager due to admin server is not reachable for " + days + " days");
			AuditUtil auditUtil = new AuditUtil();
			String auditMessage = "am.communicationlost.audit.shutdown.message";
			String params[] = {String.valueOf(days)};
			// The audit entry and the shutdown info are written before the shutdown call because
			// that call stops the server.
			auditUtil.addChangestoAudit(250, 0L, auditMessage, params, System.currentTimeMillis());
			AMErrorPage.writeShutdownInfoAction("AdminServerHealthChecker | shutDownServer : Shuting Down Applications Manager due to admin server is not reachable for " + days + " days");
			ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void notifyAlerts(int severity, String mailSubject, String mailMessage) {
		Boolean notificationStatus = false;
		List<String> userRoles = new ArrayList<>();
		InAppNotificationCode notificationCode = null;
		try {
			String title = mailSubject;
			String content = mailMessage;
			String url = EnterpriseUtil.getAdminServerOriginForCAS();
			String imagePath = "/images/console_warning.gif";
			// Severity 3 gets the warning icon, and every other value gets the critical one.
			if (severity != 3) {
				imagePath = "/images/console_cricitical.gif";
			}
			// Only users with the ADMIN role receive this notification.
			userRoles.add(UserCreationUtil.ROLES.ADMIN.name());
			notificationCode = InAppNotificationCode.ADMIN_SERVER_HEALTH_STATUS;
			InAppNotificationDetails centralHealthStatusNotification = new InAppNotificationDetails();
			centralHealthStatusNotification.setTitle(title);
			centralHealthStatusNotification.setContent(content);
			centralHealthStatusNotification.setUrl(url);
			centralHealthStatusNotification.setImagePath(imagePath);
			notificationStatus = InAppNotificationService.notifyAPM(notificationCode, InAppNotificationUtil.InAppNotificationTemplate.BASIC, InAppNotificationUtil.InAppNotificationCategory.GENERAL, centralHealthStatusNotification, userRoles, 0L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The method is used to construct the mail message
	 *
	 * @param severity 3 for a warning, anything else for a critical message
	 * @return the filled-in HTML mail content, or an empty string on failure
	 */
	public static String constructMailMessage(int severity, String mailSubject, String message, String managedServerHostName, int lostDays) {
		String finalContent = "";
		String htmlTpl = null;
		String severityMsg = "Warning";
		try {
			// The warning template is always read first and is replaced by the critical template
			// when severity is not 3.
			htmlTpl = FormatUtil.getContentsAsString("./conf/centralhealthstatuswarning.html");
			if (severity != 3) {
				severityMsg = "Critical";
				htmlTpl = FormatUtil.getContentsAsString("./conf/centralhealthstatuscritical.html");
			}
			// Placeholders are filled in a chain, each step working on the result of the one
			// before. A placeholder missing from the template leaves that step with nothing to
			// replace.
			String topheading = FormatUtil.findReplace(htmlTpl, "~topheading~", FormatUtil.getString("am.communicationlost.mail.table.header.healthstatus", new String[]{"<a href=\"" + EnterpriseUtil.getAdminServerOriginForCAS() + "\">" + EnterpriseUtil.getAdminServerHost() + "</a>", String.valueOf(lostDays)}));
			String probeNameHeader = FormatUtil.findReplace(topheading, "~probeNameHeader~", FormatUtil.getString("am.webclient.managedserver.name"));
			String ProbeName = FormatUtil.findReplace(probeNameHeader, "~ProbeName~", EnterpriseUtil.getAMServerProperties().getProperty("am.appmanager.hostname"));
			String probeSubjectHeader = FormatUtil.findReplace(ProbeName, "~probeSubjectHeader~", FormatUtil.getString("am.communicationlost.mail.table.column.alert"));
			String probeSubject = FormatUtil.findReplace(probeSubjectHeader, "~probeSubject~", mailSubject);
			String probeSeverityHeader = FormatUtil.findReplace(probeSubject, "~probeSeverityHeader~", FormatUtil.getString("am.communicationlost.mail.table.column.severity"));
			String probeSeverity = FormatUtil.findReplace(probeSeverityHeader, "~probeSeverity~", severityMsg);
			String probeMessageHeader = FormatUtil.findReplace(probeSeverity, "~probeMessageHeader~", FormatUtil.getString("am.communicationlost.mail.table.column.message"));
			String probeMessage = FormatUtil.findReplace(probeMessageHeader, "~probeMessage~", message);
			String probeMessageTimeHeader = FormatUtil.findReplace(probeMessage, "~probeMessageTimeHeader~", FormatUtil.getString("am.communicationlost.mail.table.column.creationtime"));
			// The creation time uses the server's default time zone.
			String probeMessageTime = FormatUtil.findReplace(probeMessageTimeHeader, "~probeMessageTime~", new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(new Date()));
			String automatedMessage = FormatUtil.findReplace(probeMessageTime, "~automatedMessage~", FormatUtil.getString("am.communicationlost.mail.automatedmail.message.probe"));
			String probeUrl = FormatUtil.findReplace(automatedMessage, "~probeUrl~", EnterpriseUtil.getApmUrl());
			finalContent = FormatUtil.findReplace(probeUrl, "~productName~", managedServerHostName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return finalContent;
	}

	public static Set<Integer> getManagedServerIDList() {
		return managedServerIDList;
	}

	/**
	 * The given set is stored as is, not copied. Later changes to it show through
	 * getManagedServerIDList.
	 */
	public static void setManagedServerIDList(Set<Integer> managedServerIDList) {
		EnterpriseUtil.managedServerIDList = managedServerIDList;
	}

	public static boolean isAdminHavingManagedServers() {
		boolean ret = false;
		if (managedServerIDList.size() > 0) {
			ret = true;
		}
		return ret;
	}
}
