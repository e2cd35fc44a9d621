/*
 * Builds one event from the alarm's replacement values and posts it synchronously on the caller's
 * thread. The outcome goes into the caller's result table as the strings "success" ("true" or
 * "false") and "message", and that same table is returned. When the integration is off or has no
 * URL, no request is made. Each path writes one action-log line.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;
import com.adventnet.appmanager.util.ConcurrentHttpClient;
import com.adventnet.appmanager.util.OEMUtil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends an alarm as an event to ServiceNow (Event Management): one record posted to the event API
 * (/api/global/em/jsonv2) of the instance of the ServiceNow integration, signed in with its user
 * and password (Basic) or its OAuth access token (Bearer). The record names the monitor (node),
 * the attribute (type), the alarm's severity and entity (message key) and its message.
 */
public class ServiceNowEventAction {

	/**
	 * A null result gets a fresh table, so the returned table is never null.
	 */
	public Hashtable addEvent(int actionID, String message, Hashtable result, int resourceID) {
		if (result == null) {
			result = new Hashtable();
		}
		String url = ServiceNowIntegConfig.getInstance().getServiceNowUrl();
		if (!com.adventnet.appmanager.util.ServiceNowIntegUtil.getInstance().isServiceNow() || url == null) {
			result.put("success", "false");
			result.put("message", "ServiceNow is not configured");
			AMLog.logActionInfo("ServiceNowEventAction : action " + actionID + " for " + resourceID + " not sent; ServiceNow is not configured");
			return result;
		}
		// Without replacevalues every field below takes its fallback: the resource id for node and
		// message key, an empty type, and severity 5.
		HashMap values = result.get("replacevalues") != null ? (HashMap) result.get("replacevalues") : new HashMap();
		// A missing SEVERITYASNUMBER counts as 5, so such an event is sent as a clear ("0").
		String severity = values.get("SEVERITYASNUMBER") != null ? (String) values.get("SEVERITYASNUMBER") : "5";
		JSONObject event = new JSONObject();
		event.put("source", String.valueOf(OEMUtil.getOEMString("product.name")));
		event.put("node", values.get("MONITORNAME") != null ? values.get("MONITORNAME") : String.valueOf(resourceID));
		event.put("type", values.get("ATTRIBUTE") != null ? values.get("ATTRIBUTE") : "");
		event.put("resource", String.valueOf(resourceID));
		event.put("message_key", values.get("ENTITY") != null ? values.get("ENTITY") : String.valueOf(resourceID));
		// ServiceNow's severities: 1 critical, 4 warning, 0 clear (the alarm's 5)
		event.put("severity", "5".equals(severity) ? "0" : severity);
		// The description is the given message first, then the plain-text RCA message, then the
		// action's name from result.
		String description = message != null ? message : (String) values.get("RCAMSG_PLAINTEXT");
		event.put("description", description != null ? description : String.valueOf(result.get("name")));
		// The event time is the moment of sending, not of the alarm, in UTC. The formatter is made
		// per call, so no formatter instance is shared between threads.
		java.text.SimpleDateFormat utcFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		utcFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		event.put("time_of_event", utcFormat.format(new java.util.Date()));

		Properties config = ServiceNowIntegConfig.getInstance().getServiceNowConfig();
		PostMethod method = new PostMethod(url + "/api/global/em/jsonv2");
		try {
			// Only an isOAuth property of "true" (any case) selects Bearer. A missing property
			// parses as false, which means Basic, with empty user and password when those are
			// unset.
			if (Boolean.parseBoolean(config.getProperty("isOAuth"))) {
				method.setRequestHeader("Authorization", "Bearer " + config.getProperty("accessToken"));
			} else {
				String login = config.getProperty("username", "") + ":" + config.getProperty("password", "");
				method.setRequestHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
			}
			method.setRequestHeader("Accept", "application/json");
			// The body is {"records":[event]}, with a single event in the array.
			method.setRequestEntity(new StringRequestEntity(new JSONObject().put("records", new JSONArray().put(event)).toString(), "application/json", "UTF-8"));
			int code = ConcurrentHttpClient.getHttpClient().executeMethod(method);
			// Only 200 and 201 count as sent. Any other code puts the response body into the
			// message.
			boolean sent = code == 200 || code == 201;
			result.put("success", String.valueOf(sent));
			result.put("message", sent ? "Event sent to ServiceNow" : "ServiceNow answered HTTP " + code + ": " + method.getResponseBodyAsString());
		} catch (Exception e) {
			result.put("success", "false");
			result.put("message", "ServiceNow not reachable: " + e.getMessage());
		} finally {
			// Runs on every path, so the pooled connection of the shared client is released even
			// after a failure.
			method.releaseConnection();
		}
		AMLog.logActionInfo("ServiceNowEventAction : action " + actionID + " for " + resourceID + " : " + result.get("message"));
		return result;
	}
}
