/*
 * Sends application-log commands to one agent, identified by agentuid, through the util provider's
 * sendWmsRequest. Each method builds a HashMap whose REQUEST_TYPE entry names the command. Where a
 * command carries data, the method serializes an org.json object to a string and stores it under a
 * second key. Before sending, the method logs the map to WEBCLINT_LOGS. Send failures are caught
 * and logged rather than rethrown, so callers cannot tell success from failure, except
 * sendLogTypeDiscovery, which returns a status. A few methods also read or write Redis keys around
 * the send.
 */
package com.talrazo.applog.wrapper.wms;

import com.talrazo.applog.wrapper.config.AppLogConfiguration;
import com.talrazo.applog.wrapper.config.LogProfileSettings;
import com.talrazo.applog.wrapper.factory.AppLogFactoryProvider;
import com.talrazo.applog.wrapper.logger.AppLogger;
import com.talrazo.applog.wrapper.logger.LoggerType;
import com.talrazo.applog.wrapper.util.LogProfileUtil;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONObject;

public class AppLogWms {
	
	/**
	 * Used only by installAppLogAgent's catch block; every other method logs to WEBCLINT_LOGS.
	 */
	private static final AppLogger SERVER_LOGS = AppLogFactoryProvider.getLogger(LoggerType.SERVER);
	private static final AppLogger WEBCLINT_LOGS = AppLogFactoryProvider.getLogger(LoggerType.WEBCLIENT);
	
	/**
	 * Sends an ADD configuration for the profile; the payload comes from
	 * LogProfileUtil.getProfileConfiguration (see sendAppLogConfig).
	 */
	public static void addAppLogConfig(Long monitorId,String agentuid, LogProfileSettings logProfileSettings) {
		sendAppLogConfig(monitorId, agentuid, logProfileSettings, "ADD");
	}

	public  static void updateAppLogConfig(Long monitorId, String agentuid, LogProfileSettings logProfileSettings) {
		sendAppLogConfig(monitorId, agentuid, logProfileSettings, "EDIT");
	}

	/**
	 * Sends DELETE first, then removes monitorId from the profile's monitoring-status map.
	 * sendAppLogConfig swallows its own exceptions, so the Redis removal runs even when the send
	 * failed. Because that removal sits outside any try block, a null logProfileSettings is logged
	 * inside the send and then throws here.
	 */
	public static void deleteAppLogConfig(Long monitorId, String agentuid, LogProfileSettings logProfileSettings) {
		sendAppLogConfig(monitorId, agentuid, logProfileSettings, "DELETE");
		AppLogFactoryProvider.getRedisProvider().removeFromStrConvertedMap("S247-AL-LOG-MONITORING-STATUS-" + logProfileSettings.getProfileId(), String.valueOf(monitorId));
	}
	
	/**
	 * Shared body for ADD, EDIT and DELETE. ADD and EDIT send the full profile configuration,
	 * while DELETE sends only the identifiers the agent needs to drop it. Any exception, including
	 * one from the credential lookup, is logged as SEVERE and the request is not sent.
	 */
	private static void sendAppLogConfig(Long monitorId,String agentuid, LogProfileSettings logProfileSettings, String confType) {
		try {
			// The returned id is discarded. If this call throws, the catch below runs before
			// anything is built or sent.
			AppLogFactoryProvider.getUserCredentialProvider().getUserId();
			HashMap<String, Object> requestDetailsMap = new HashMap<>();
			JSONObject jsonObject = AppLogFactoryProvider.getUtilProvider().createOrgJSONObject();
			// String.matches tests the whole string against the regex, so only exactly "ADD" or
			// "EDIT" takes this branch. Anything else, such as "DELETE" or "add", falls to the
			// identifier-only payload.
			if(confType.matches("ADD|EDIT")) {
				// Replaces the empty object created above with the full configuration for this
				// monitor.
				jsonObject = LogProfileUtil.getProfileConfiguration(logProfileSettings, monitorId);
			}
			else {
				// The profile id is sent as a string, not a number.
				jsonObject.put("profileId", String.valueOf(logProfileSettings.getProfileId()));
				jsonObject.put("logtype", logProfileSettings.getLogType());
			}
			// Added after either branch so the agent can tell the three operations apart within
			// the same request type.
			jsonObject.put("confType", confType);
			// The payload key has the same value as REQUEST_TYPE; the JSON travels as a string,
			// not as a nested object.
			requestDetailsMap.put("APPLOG_CONFIGURATION", jsonObject.toString());
			requestDetailsMap.put("REQUEST_TYPE", "APPLOG_CONFIGURATION");
			WEBCLINT_LOGS.log(Level.INFO,
					monitorId + " : SEND APPLOG WMS : LOGPROFILE (" + confType + ") : " + requestDetailsMap);
			AppLogFactoryProvider.getUtilProvider().sendWmsRequest(agentuid, requestDetailsMap);
		} catch (Exception e) {
			WEBCLINT_LOGS.log(Level.SEVERE, monitorId + " : Exception while sending WMS (Enable AppLog)", e);
		}
	}

	/**
	 * Sends the monitor's group ids and, when tagIds is not null, its tag ids. A null tagIds
	 * leaves the key out entirely, whereas groupIds is always passed to put.
	 */
	public static void sendUpdateMonitorGroupAndTags(Long monitorId,String agentuid, List<Long> monitorGroupIds, List<Long> tagIds) {
		try {
			JSONObject jsonObject = AppLogFactoryProvider.getUtilProvider().createOrgJSONObject();
			jsonObject.put("groupIds", monitorGroupIds);
			if(tagIds != null) {
				jsonObject.put("tagIds", tagIds);
			}
			HashMap<String, Object> requestDetailsMap = new HashMap<>();
			requestDetailsMap.put("APPLOG_UPDATE_GROUP", jsonObject.toString());
			requestDetailsMap.put("REQUEST_TYPE", "APPLOG_UPDATE_GROUP");
			WEBCLINT_LOGS.log(Level.INFO,
					monitorId + " : SEND APPLOG WMS : UPDATE MONITOR GROUP : " + requestDetailsMap);
			AppLogFactoryProvider.getUtilProvider().sendWmsRequest(agentuid, requestDetailsMap);
		} catch (Exception e) {
			WEBCLINT_LOGS.log(Level.SEVERE, monitorId + " : Exception while sending WMS (Update Monitor Group)", e);
		}
	}

	/**
	 * Returns "DISCOVER_LOGTYPE_IN_PROGRESS" when sendWmsRequest completes and
	 * "DISCOVER_LOGTYPE_FAILED" when any Exception is caught. The initial "STARTED" value is
	 * overwritten on both paths, so it is never returned.
	 */
	public static String sendLogTypeDiscovery(Long monitorId, String agentuid) {
		String status = "";
		try {
			status = "DISCOVER_LOGTYPE_STARTED";
			HashMap<String, Object> requestDetailsMap = new HashMap<>();
			requestDetailsMap.put("REQUEST_TYPE", "APPLOG_DISCOVER_LOGTYPE");
			WEBCLINT_LOGS.log(Level.INFO,
					monitorId + " : SEND APPLOG WMS : LOG TYPE DISCOVERY : " + requestDetailsMap);
			AppLogFactoryProvider.getUtilProvider().sendWmsRequest(agentuid, requestDetailsMap);
			status = "DISCOVER_LOGTYPE_IN_PROGRESS";
		} catch (Exception e) {
			WEBCLINT_LOGS.log(Level.SEVERE, monitorId + " : Exception while sending WMS (LogType Discovery)", e);
			status = "DISCOVER_LOGTYPE_FAILED";
		}
		return status;
	}

	/**
	 * Asks the agent for log statistics; the request carries no payload beyond its type.
	 */
	public static void sendLogStatsRequest(Long monitorId, String agentuid) {
		try {
			HashMap<String, Object> requestDetailsMap = new HashMap<>();
			requestDetailsMap.put("REQUEST_TYPE", "APPLOG_LOG_STATS");
			WEBCLINT_LOGS.log(Level.INFO, monitorId + " : SEND APPLOG WMS : LOG STATS : " + requestDetailsMap);
			AppLogFactoryProvider.getUtilProvider().sendWmsRequest(agentuid, requestDetailsMap);
		} catch (Exception e) {
			WEBCLINT_LOGS.log(Level.SEVERE, monitorId + " : Exception while sending WMS (Logs Stats Req)", e);
		}
	}

	/**
	 * Sends APPLOG_START, which is a different request type from startLogCollection's
	 * APPLOG_START_MONITORING.
	 */
	public static void startAppLogs(String agentuid) {
		try {
			HashMap<String, Object> requestDetailsMap = new HashMap<>();
			requestDetailsMap.put("REQUEST_TYPE", "APPLOG_START");
			WEBCLINT_LOGS.log(Level.INFO, agentuid + " : SEND APPLOG WMS : START APP LOGS : " + requestDetailsMap);
			AppLogFactoryProvider.getUtilProvider().sendWmsRequest(agentuid, requestDetailsMap);
		} catch (Exception e) {
			WEBCLINT_LOGS.log(Level.SEVERE, agentuid + " : Exception while sending WMS (Start AppLog)", e);
		}
	}

	/**
	 * Counterpart of startAppLogs, sending APPLOG_STOP.
	 */
	public static void stopAppLogs(String agentuid) {
		try {
			HashMap<String, Object> requestDetailsMap = new HashMap<>();
			requestDetailsMap.put("REQUEST_TYPE", "APPLOG_STOP");
			WEBCLINT_LOGS.log(Level.INFO, agentuid + " : SEND APPLOG WMS : STOP APP LOGS : " + requestDetailsMap);
			AppLogFactoryProvider.getUtilProvider().sendWmsRequest(agentuid, requestDetailsMap);
		} catch (Exception e) {
			WEBCLINT_LOGS.log(Level.SEVERE, agentuid + " : Exception while sending WMS (Stop AppLog)", e);
		}
	}

	/**
	 * Sends APPLOG_START_MONITORING with no log type, unlike startLogTypeCollection, which names
	 * one.
	 */
	public static void startLogCollection(String agentuid) {
		try {
			HashMap<String, Object> requestDetailsMap = new HashMap<>();
			requestDetailsMap.put("REQUEST_TYPE", "APPLOG_START_MONITORING");
			WEBCLINT_LOGS.log(Level.INFO,
					agentuid + " : SEND APPLOG WMS : START LOG COLLECTION : " + requestDetailsMap);
			AppLogFactoryProvider.getUtilProvider().sendWmsRequest(agentuid, requestDetailsMap);
		} catch (Exception e) {
			WEBCLINT_LOGS.log(Level.SEVERE, agentuid + " : Exception while sending WMS (Start Log Collection)", e);
		}
	}

	/**
	 * Counterpart of startLogCollection, sending APPLOG_STOP_MONITORING.
	 */
	public static void stopLogCollection(String agentuid) {
		try {
			HashMap<String, Object> requestDetailsMap = new HashMap<>();
			requestDetailsMap.put("REQUEST_TYPE", "APPLOG_STOP_MONITORING");
			WEBCLINT_LOGS.log(Level.INFO, agentuid + " : SEND APPLOG WMS : STOP LOG COLLECTION : " + requestDetailsMap);
			AppLogFactoryProvider.getUtilProvider().sendWmsRequest(agentuid, requestDetailsMap);
		} catch (Exception e) {
			WEBCLINT_LOGS.log(Level.SEVERE, agentuid + " : Exception while sending WMS (Stop Log Collection)", e);
		}
	}

	/**
	 * Unlike the JSON payloads elsewhere, the log type is put directly into the request map as a
	 * plain string under "logtype".
	 */
	public static void startLogTypeCollection(String agentuid, String logType) {
		try {
			HashMap<String, Object> requestDetailsMap = new HashMap<>();
			requestDetailsMap.put("REQUEST_TYPE", "APPLOG_START_LOGTYPE_MONITORING");
			requestDetailsMap.put("logtype", logType);
			WEBCLINT_LOGS.log(Level.INFO,
					agentuid + " : SEND APPLOG WMS : START LOGTYPE COLLECTION : " + requestDetailsMap);
			AppLogFactoryProvider.getUtilProvider().sendWmsRequest(agentuid, requestDetailsMap);
		} catch (Exception e) {
			WEBCLINT_LOGS.log(Level.SEVERE,
					agentuid + " : Exception while sending WMS (Start LogType Collection) for :" + logType, e);
		}
	}

	/**
	 * Mirror of startLogTypeCollection with APPLOG_STOP_MONITORING's per-type form.
	 */
	public static void stopLogTypeCollection(String agentuid, String logType) {
		try {
			HashMap<String, Object> requestDetailsMap = new HashMap<>();
			requestDetailsMap.put("REQUEST_TYPE", "APPLOG_STOP_LOGTYPE_MONITORING");
			requestDetailsMap.put("logtype", logType);
			WEBCLINT_LOGS.log(Level.INFO,
					agentuid + " : SEND APPLOG WMS : STOP LOGTYPE COLLECTION : " + requestDetailsMap);
			AppLogFactoryProvider.getUtilProvider().sendWmsRequest(agentuid, requestDetailsMap);
		} catch (Exception e) {
			WEBCLINT_LOGS.log(Level.SEVERE,
					agentuid + " : Exception while sending WMS (Stop LogType Collection) for :" + logType, e);
		}
	}

	/**
	 * Wraps a single property in a one-entry JSON object. For example, propKey "k" and propValue
	 * "v" are sent as the string {"k":"v"} under APPLOG_UPDATE_AGENT_CONFIG.
	 */
	public static void updateAgentConfigFile(Long monitorId, String agentuid, String propKey, String propValue) {
		try {
			JSONObject configJson = AppLogFactoryProvider.getUtilProvider().createOrgJSONObject();
			configJson.put(propKey, propValue);
			HashMap<String, Object> requestDetailsMap = new HashMap<>();
			requestDetailsMap.put("REQUEST_TYPE", "APPLOG_UPDATE_AGENT_CONFIG");
			requestDetailsMap.put("APPLOG_UPDATE_AGENT_CONFIG", configJson.toString());
			WEBCLINT_LOGS.log(Level.INFO,
					monitorId + " : SEND APPLOG WMS : UPDATE AGENT CONFIG : " + requestDetailsMap);
			AppLogFactoryProvider.getUtilProvider().sendWmsRequest(agentuid, requestDetailsMap);
		} catch (Exception e) {
			WEBCLINT_LOGS.log(Level.SEVERE, monitorId + " : Exception while sending WMS (update Agnet Config File)",
					e);
		}
	}

	/**
	 * Sends an install request only when the configuration reports logs enabled. Failures,
	 * including a null osType or osArch, are logged at INFO to SERVER_LOGS rather than as SEVERE
	 * to WEBCLINT_LOGS.
	 */
	public static void installAppLogAgent(Long monitorId, String agentuid, String osType, String osArch,
			AppLogConfiguration appLogConfiguration) {
		try {
			// A null configuration is replaced by one built from monitorId, so isLogsEnabled below
			// always has an object to ask.
			if (appLogConfiguration == null) {
				appLogConfiguration = new AppLogConfiguration(monitorId);

			}
			if (appLogConfiguration.isLogsEnabled()) {
				String applogAgentZip = null;
				String productName = "applog";
				// Any architecture string containing "64" selects the 64-bit package. For example,
				// osType "Windows" with osArch "amd64" gives "applog_windows64.zip", while "x86"
				// gives "applog_windows32.zip".
				if (osArch.contains("64")) {
					applogAgentZip = productName + "_" + osType.toLowerCase() + "64.zip";
				} else {
					applogAgentZip = productName + "_" + osType.toLowerCase() + "32.zip";
				}
				HashMap<String, Object> requestDetailsMap = new HashMap<>();
				requestDetailsMap.put("REQUEST_TYPE", "APPLOG_INSTALL_AGENT");
				// STATIC_URL is an empty string outside production; SAGENT_URL is always set.
				requestDetailsMap.put("STATIC_URL", AppLogFactoryProvider.getProductConstants().isProduction() ? ("/applog/" + applogAgentZip) : "");
				requestDetailsMap.put("SAGENT_URL", "/applog/downloads/" + applogAgentZip);
				WEBCLINT_LOGS.log(Level.INFO,
						agentuid + " : SEND APPLOG WMS : INSTALL APP LOG AGENT : " + requestDetailsMap);
				AppLogFactoryProvider.getUtilProvider().sendWmsRequest(agentuid, requestDetailsMap);
				// Written only after sendWmsRequest returns without throwing, so a failed send
				// leaves no install-initiated flag; the third argument is 420.
				AppLogFactoryProvider.getRedisProvider().setValue("S247-AL-AGENT-INSTALL-INITIATED-" + agentuid, "true", 420);
			} else {
				WEBCLINT_LOGS.log(Level.INFO, agentuid + " :AppLogs disabled in this account so skipping : INSTALL APP LOG AGENT");
			}
		} catch (Exception e) {
			SERVER_LOGS.log(Level.INFO, agentuid + ": Exception in installApplogAgent - ", e);
		}
	}

	/**
	 * Sends APPLOG_RESTART and then stores the current epoch milliseconds as a string under the
	 * agent's last-restart key.
	 */
	public static void restartAppLogAgent(String agentuid) {
		try {
			HashMap<String, Object> requestDetailsMap = new HashMap<>();
			requestDetailsMap.put("REQUEST_TYPE", "APPLOG_RESTART");
			WEBCLINT_LOGS.log(Level.INFO, agentuid + " : SEND APPLOG WMS : RE-START APP LOGS : " + requestDetailsMap);
			AppLogFactoryProvider.getUtilProvider().sendWmsRequest(agentuid, requestDetailsMap);
			// Runs only after the send succeeds, so the stored time is not updated when the
			// request fails.
			AppLogFactoryProvider.getRedisProvider().setValue("S247-AL-Last-Agent-Restart-Time-" + agentuid, String.valueOf(System.currentTimeMillis()));
		} catch (Exception e) {
			WEBCLINT_LOGS.log(Level.SEVERE, agentuid + " : Exception while sending WMS (Restart AppLog Agnet)", e);
		}
	}

	/**
	 * Sends APPLOG_DISABLE with no payload.
	 */
	public static void disableMonitorLogs(String agentuid) {
		try {
			HashMap<String, Object> requestDetailsMap = new HashMap<>();
			requestDetailsMap.put("REQUEST_TYPE", "APPLOG_DISABLE");
			WEBCLINT_LOGS.log(Level.INFO, agentuid + " : SEND APPLOG WMS : DISABLE APP LOGS : " + requestDetailsMap);
			AppLogFactoryProvider.getUtilProvider().sendWmsRequest(agentuid, requestDetailsMap);
		} catch (Exception e) {
			WEBCLINT_LOGS.log(Level.SEVERE, agentuid + " : Exception while sending WMS (Disable Monitor Logs)", e);
		}
	}

	/**
	 * Counterpart of disableMonitorLogs, sending APPLOG_ENABLE.
	 */
	public static void enableMonitorLogs(String agentuid) {
		try {
			HashMap<String, Object> requestDetailsMap = new HashMap<>();
			requestDetailsMap.put("REQUEST_TYPE", "APPLOG_ENABLE");
			WEBCLINT_LOGS.log(Level.INFO, agentuid + " : SEND APPLOG WMS : ENABLE APP LOGS : " + requestDetailsMap);
			AppLogFactoryProvider.getUtilProvider().sendWmsRequest(agentuid, requestDetailsMap);
		} catch (Exception e) {
			WEBCLINT_LOGS.log(Level.SEVERE, agentuid + " : Exception while sending WMS (Enable Monitor Logs)", e);
		}
	}
}
