package com.calvodex.metrack.util;

import HTTPClient.HTTPResponse;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONObject;

/**
 *
 * This utility class handles all error loggings in METracker. It includes DashBoard Startup Logs, Security Logs, Monitor Additional Logs
 * 
 */
public class TrackerErrorUtil {
	/**
	 * 
	 * The Maximum Number of characters that can be stored as an error Message entry.
	 */
	private static final Integer ERROR_MAX_LENGTH = 2000;

	public static final String MODULE_MONITOR_ERRORS = "MonitorError";
	public static final String MODULE_SECURITY_ERRORS = "Security";
	public static final String MODULE_ADDM_ERRORS = "ADDM";

	// Parameters to skip when replacing real time values with Parameter Name in
	// Monitor Error Messages during the monitor addition failure.
	private static List<String> dcSkipParmList = new ArrayList<>(Arrays.asList(
			"timeout", "port", "prompt",
			"error", "errormessage", "version",
			"mode", "pollinginterval", "displayname", "protocol", "addvms",
			"cmsshvalue"));

	/**
	 * This method loads all the error logs captured in the form of Startup Logs, Security Logs and Monitor Additional Logs
	 * for the tracker push
	 * 
	 * @param inputErrorLogs it receives property keys like
	 * 	StartupLogDetails, StartupLogLastUpdatedTime,
	 * 	SecurityLogLastUpdatedTime, SecurityLogDetails, AutoDiscoveryLogLastUpdatedTime, AutoDiscoveryLogDetails,
	 * 	MonitorErrorLogLastUpdatedTime, MonitorErrorLogDetails 
	 */
	public static void loadErrorDetails(Properties inputErrorLogs) {
		// Each loader catches its own exceptions, so a failure in one module leaves the keys of
		// the others intact. Each error module is capped at 50 rows.
		loadStartupLogDetails(inputErrorLogs);
		loadErrorLogDetails(inputErrorLogs, MODULE_SECURITY_ERRORS, 50, "SecurityLogDetails", "SecurityLogLastUpdatedTime");
		loadErrorLogDetails(inputErrorLogs, MODULE_ADDM_ERRORS, 50, "AutoDiscoveryLogDetails", "AutoDiscoveryLogLastUpdatedTime");
		loadErrorLogDetails(inputErrorLogs, MODULE_MONITOR_ERRORS, 50, "MonitorErrorLogDetails", "MonitorErrorLogLastUpdatedTime");

	}

	// Startup Related Logs
	private static void loadStartupLogDetails(Properties resultProps) {
		ResultSet rs = null;
		long lastUpdatedTime = 0;
		StringBuilder details = new StringBuilder();
		try {
			String query = DBQueryUtil.getDBQuery("am.metracker.startuplog.details");
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				// The first row returned gives the reported last-updated time, so the query's row
				// order decides which time is pushed. A zero value also marks the first row, so
				// separators go only between messages.
				if (lastUpdatedTime == 0) {
					lastUpdatedTime = rs.getLong("LASTUPDATEDTIME");
				} else {
					details.append(", ");
				}
				details.append(rs.getString("MESSAGE"));
			}
			// With no rows the keys are left unset rather than set to empty strings.
			if (lastUpdatedTime > 0) {
				resultProps.setProperty("StartupLogDetails", details.toString());
				resultProps.setProperty("StartupLogLastUpdatedTime", TrackerUtil.convertToMETrackerTimestamp(lastUpdatedTime));
			}
		} catch (Exception ex) {
			AMLog.logTrackerInfo("TrackerErrorUtil :: loadStartupLogDetails() :: Exception occurred while fetching the startup log details for tracker push. :: Error Message :: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * 
	 * @param resultProps
	 *            It receives the details and last updated time property keys, namely SecurityLogLastUpdatedTime, SecurityLogDetails, 
	 *            AutoDiscoveryLogLastUpdatedTime, AutoDiscoveryLogDetails, MonitorErrorLogLastUpdatedTime,
	 *            MonitorErrorLogDetails
	 * @param moduleName
	 *            It is the module name can be Security/ADDM/MonitorError
	 * @param errorMessageCount
	 * 			  Number of Error infos needs to capture from the error log table.
	 * @param moduleKeyName
	 * 			  For Instance SecurityLogDetails, AutoDiscoveryLogDetails, MonitorErrorLogDetails
	 * @param timestampKeyName
	 * 			For Instance SecurityLogLastUpdatedTime, AutoDiscoveryLogLastUpdatedTime, MonitorErrorLogLastUpdatedTime
	 */
	private static void loadErrorLogDetails(Properties resultProps, String moduleName, int errorMessageCount,
			String moduleKeyName, String timestampKeyName) {
		ResultSet rs = null;
		long lastUpdatedTime = 0;
		StringBuilder details = new StringBuilder();
		try {
			String query = DBQueryUtil.getDBQuery("am.metracker.error.log.details", new String[] { moduleName, String.valueOf(errorMessageCount) });
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				if (lastUpdatedTime == 0) {
					lastUpdatedTime = rs.getLong("LASTUPDATEDTIME");
				} else {
					details.append(", ");
				}

				// Each entry reads "[time] : message :: Error Occurrence Count: 3", and entries
				// are joined with ", ".
				String errorTimeStamp = TrackerUtil.convertToMETrackerTimestamp(rs.getLong("LASTUPDATEDTIME"));
				details.append("[").append(errorTimeStamp).append("] : ");
				details.append(rs.getString("MESSAGE"));
				details.append(" :: Error Occurrence Count: ").append(rs.getLong("OCCURRENCECOUNT"));
			}
			if (lastUpdatedTime > 0) {
				resultProps.setProperty(moduleKeyName, details.toString());
				resultProps.setProperty(timestampKeyName, TrackerUtil.convertToMETrackerTimestamp(lastUpdatedTime));
			}
		} catch (Exception ex) {
			AMLog.logTrackerInfo("TrackerErrorUtil :: loadErrorLogDetails() :: Exception occurred while fetching the " + moduleName + " security module error log details for tracker push. :: Error Message :: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * This method is used to save any error in the ErrorLogDetails table which will be pushed during the tracker
	 * ping for informational purpose.
	 * 
	 * @param errorMessage
	 *            It is the basically error message
	 * @param moduleName
	 *            It is basically the module name, which can be Security/ADDM/MonitorError
	 */
	public static Boolean insertErrorLogDetails(String errorMessage, String moduleName) {
		Boolean toReturn = false;
		PreparedStatement ps = null;
		try {
			// A null message or module returns false without touching the database.
			if ((errorMessage != null) && (moduleName != null)) {
				ps = AMConnectionPool.getPreparedStatement("INSERT INTO ErrorLogDetails (MESSAGE,MODULE,LASTUPDATEDTIME) VALUES(?,?,?)");
				// A 2500-character message is stored as its first 2000 characters.
				if (errorMessage.length() > ERROR_MAX_LENGTH) {
					errorMessage = errorMessage.substring(0, ERROR_MAX_LENGTH);
				}
				ps.setString(1, errorMessage);
				ps.setString(2, moduleName);
				ps.setLong(3, System.currentTimeMillis());
				AMConnectionPool.executeUpdateStmt(ps);
				toReturn = true;
			}
		} catch (Exception ex) {
			AMLog.logTrackerInfo("TrackerErrorUtil :: insertErrorLogDetails() :: An exception occurred while inserting the message: " + errorMessage + " :: in the ErrorLogDetails table. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return toReturn;
	}
	
	/**
	 * This method inserts error logs in DB if Errors are not present already, otherwise updates their occurrence count.
	 * On a managed server the error is also synchronized to the admin server.
	 * 
	 * @param errorMessage
	 * 			It is the basically error message.
	 * @param moduleName
	 * 			It is basically the module name, which can be Security/ADDM/MonitorError.
	 * @return
	 * 		Returns true if insertion or update succeeds.
	 */
	public static Boolean insertorUpdateErrorLogDetails(String errorMessage, String moduleName) {

		Boolean toReturn = false;
		PreparedStatement ps = null;
		try {
			if ((errorMessage != null) && (moduleName != null)) {
				// Truncating before the lookup keeps the text compared identical to the text
				// stored. Otherwise a long message would never match its row and would be inserted
				// again on every call.
				if (errorMessage.length() > ERROR_MAX_LENGTH) {
					errorMessage = errorMessage.substring(0, ERROR_MAX_LENGTH);
				}
				if (isErrorLogPresentinDB(errorMessage, moduleName)) {
					// Message match is case-insensitive and module match is exact. Every matching
					// row gets its count raised.
					ps = AMConnectionPool.getPreparedStatement("UPDATE ErrorLogDetails SET LASTUPDATEDTIME=?, OCCURRENCECOUNT=OCCURRENCECOUNT+1 WHERE UPPER(MESSAGE)=? AND MODULE=?");
					ps.setLong(1, System.currentTimeMillis());
					ps.setString(2, errorMessage.toUpperCase());
					ps.setString(3, moduleName);
					AMConnectionPool.executeUpdateStmt(ps);
					toReturn = true;
				} else {
					// If the lookup itself failed it returned false, so a failed check ends in an
					// insert rather than an update.
					toReturn = TrackerErrorUtil.insertErrorLogDetails(errorMessage, moduleName);
				}
				// The admin sync runs whether or not the local write succeeded. Its result does
				// not affect the returned value.
				if (EnterpriseUtil.isManagedServer()) {
					Map<String, String> paramMap = new HashMap<>();
					paramMap.put("errorMessage", errorMessage);
					paramMap.put("moduleName", moduleName);
					synchMETrackerDetailsToAdminServer("/AppManager/json/ApmAdminServices/syncMETrackerErrorDetails", paramMap);
				}
			}
		} catch (Exception ex) {
			AMLog.logTrackerInfo("TrackerErrorUtil :: insertErrorLogDetails() :: An exception occurred while insert or update the message: " + errorMessage + " :: in the ErrorLogDetails table. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return toReturn;
	}

	/**
	 * This method helps to check whether errors Logs are already present in DB in order to avoid duplication of Errors.
	 * 
	 * @param errorMessage
	 * 			It is the basically error message
	 * @param moduleName
	 * 			It is basically the module name, which can be Security/ADDM/MonitorError
	 * @return
	 * 		It returns true if a matching error message (case insensitive) exists for the module.
	 */
	public static boolean isErrorLogPresentinDB(String errorMessage, String moduleName) {
		boolean toReturn = false;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT ID from ErrorLogDetails where UPPER(MESSAGE)=? AND MODULE=?");
			// A null message throws here, is caught, and reports "not present".
			ps.setString(1, errorMessage.toUpperCase());
			ps.setString(2, moduleName);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				toReturn = true;
			}
		} catch (Exception e) {
			AMLog.logTrackerInfo("TrackerErrorUtil :: isErrorLogPresentinDB() :: Exception occured while checking whether error message is present in ErrorLogDetails table. Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toReturn;
	}

	/**
	 * This method loads all startup logs that are being written to the startup log file and loads them into
	 * StartupLogDetails Table for the METracker ping. The file is deleted afterwards.
	 */
	public static void saveStartupLogsinDB() {
		BufferedReader br = null;
		PreparedStatement ps = null;
		try {
			File startupLogFile = new File(AMErrorPage.STARTUP_LOGACTION_FILE);
			if (startupLogFile.exists()) {
				br = new BufferedReader(new FileReader(startupLogFile));
				String line = null;
				String query = "INSERT INTO StartupLogDetails(MESSAGE,LASTUPDATEDTIME) VALUES(?,?)";
				ps = AMConnectionPool.getPreparedStatement(query);
				while ((line = br.readLine()) != null) {
					// Startup lines are cut to 500 characters, a separate limit from the 2000 used
					// for error entries.
					if (line.length() > 500) {
						line = line.substring(0, 500);
					}
					long timestamp = System.currentTimeMillis();
					ps.setString(1, line);
					ps.setLong(2, timestamp);
					ps.addBatch();
					// The replay copy is prefixed after truncation, so it can reach 527
					// characters. It is queued line by line, before the batch runs.
					EnterpriseUtil.addUpdateQueryToFile(query, new String[] { "Error from Managed Server: " + line, String.valueOf(timestamp) }, new String[] { "string", "long" });
				}
				// Rows are written in one batch only after the whole file is read. A read failure
				// midway inserts none of them.
				AMConnectionPool.executeBatch(ps);
			}
		} catch (Exception ex) {
			AMLog.logTrackerInfo("TrackerErrorUtil :: saveStartupLogsinDB() :: An exception occurred while moving the StartupLogs.txt Logs prints to StartupLogDetails table. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			AMConnectionPool.closePreparedStatement(ps);
			// The file is deleted in finally, so its lines are dropped even when the insert
			// failed.
			deleteStartupLogActionFile();
		}
	}

	/**
	 * This method deletes the startup log file and is called once the logs have been processed
	 */
	private static void deleteStartupLogActionFile() {
		try {
			File startupLogFile = new File(AMErrorPage.STARTUP_LOGACTION_FILE);
			if (startupLogFile.exists()) {
				startupLogFile.delete();
				AMLog.logTrackerInfo("TrackerErrorUtil :: deleteStartupLogActionFile() :: Delete Startup related Logs");
			}
		} catch (Exception ex) {
			AMLog.logTrackerInfo("TrackerErrorUtil :: deleteStartupLogActionFile() :: An exception occurred while deleting the StartupLogs.txt Logs. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * This method helps to synchronize METracker related details between managed server and Adminserver
	 * 
	 * @param requestUri
	 * 			It is request uri for posting the details to the Admin Server.
	 * @param paramMap
	 * 			It is the list of key and value to be sent to the Admin Server.
	 * @return
	 * 			Boolean value depending on the response from Admin Server
	 */
	public static Boolean synchMETrackerDetailsToAdminServer(String requestUri, Map<String, String> paramMap) {
		Boolean toReturn = false;
		// Outside a managed server, or with a null URI or an empty map, no request is sent and
		// false is returned.
		if (EnterpriseUtil.isManagedServer() && (requestUri != null) && (paramMap != null) && !paramMap.isEmpty()) {
			HTTPResponse rsp = null;
			try {
				rsp = EnterpriseUtil.getResponseFromAdminUsingPostMethod(requestUri, paramMap);
				// Only a 200 response with a body is parsed. Any other status gives false.
				if ((rsp != null) && (rsp.getStatusCode() == 200) && (rsp.getData() != null)) {
					byte[] data = rsp.getData();
					String res = new String(data);
					JSONObject resutlObj = new JSONObject(res);
					// A missing or non-boolean STATUS throws and is caught, giving false.
					toReturn = resutlObj.getBoolean("STATUS");
				}
			} catch (IOException e) {
				// Only I/O failures mark the admin server as unavailable. Parse and other errors
				// do not.
				EnterpriseUtil.setAdminServerStatus(false);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (rsp != null) {
						rsp.getInputStream().close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return toReturn;
	}

	/**
	 * This method is mainly used to capture monitor addition error in ErrorLogDetails Table for tracker push. Values of the
	 * monitor params found in the error message are replaced with their Parameter Name.
	 * 
	 * @param monitorType
	 * 		It is basically the Monitor Type identifier.
	 * @param errorMessage
	 * 		It is the actual Error Message that needs to be changed with ParameterName to hide the actual values.
	 * @param argsasprops
	 * 		It is the monitor params that needs to be replaced in Error Message to parameter Names.
	 * @return
	 * 			Return Boolean Confirmation of the Error Insertion Logic.
	 */
	public static Boolean insertMonitorAdditionError(String monitorType, String errorMessage, Properties argsasprops) {
		Boolean toReturn = false;
		try {
			// Both values must pass validation before any rewriting or storing.
			if (!SecurityUtil.isValid(monitorType) || !SecurityUtil.isValid(errorMessage)) {
				AMLog.logTrackerInfo("TrackerErrorUtil :: insertMonitorAdditionError() :: Error Message validation failed during the Monitor Addition Error Handling. MonitorType: " + monitorType + " : ErrorMessage: " + errorMessage);
				return toReturn;
			}
			errorMessage = FormatUtil.getStringEn(errorMessage);
			if ((argsasprops != null) && !argsasprops.isEmpty()) {
				Set<java.util.Map.Entry<Object, Object>> entries = argsasprops.entrySet();
				for (java.util.Map.Entry<Object, Object> entry : entries) {
					String keyName = (String) entry.getKey();
					String value = (String) entry.getValue();
					// Skipped names are compared in lower case. Blank-invalid values, "-" and
					// all-digit values such as 8080 are left in the text.
					if (!dcSkipParmList.contains(keyName.toLowerCase()) && SecurityUtil.isValid(value) && !"-".equals(value) && !value.matches("^[0-9]+$*")) {
						// Literal replace of every occurrence, e.g. host=srv1 turns "cannot reach
						// srv1" into "cannot reach host". Entries come in hash order, so
						// overlapping values depend on that order.
						errorMessage = errorMessage.replace(value, keyName);
					}
				}
			}
			// The prefix is added after replacement, so the monitor type is never masked. The
			// later 2000-character cut includes this prefix.
			errorMessage = "Monitor Type: " + monitorType + " :: Error Message: " + errorMessage;
			toReturn = insertorUpdateErrorLogDetails(errorMessage, MODULE_MONITOR_ERRORS);
		} catch (Exception ex) {
			AMLog.logTrackerInfo("TrackerErrorUtil :: insertMonitorAdditionError() :: An exception occurred while inserting the monitor error details in ErrorLogDetails table. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}
		return toReturn;
	}
}
