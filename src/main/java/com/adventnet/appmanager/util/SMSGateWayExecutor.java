package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Sends an SMS through an HTTP gateway: url, method (GET/POST), params (a=b&amp;c=d) and
 * requestHeader (name:value lines) come from the SMS gateway settings of the action; the reply
 * counts as sent when it contains successRes (or, without it, on a 2xx status) and not
 * failureRes. result gets "success" true/false and "message".
 */
public class SMSGateWayExecutor {

	private static final SMSGateWayExecutor instance = new SMSGateWayExecutor();

	public static SMSGateWayExecutor getInstance() {
		return instance;
	}

	public Hashtable sendGateWaySMS(HashMap settings, Hashtable result) {
		if (result == null) {
			result = new Hashtable();
		}
		String url = value(settings, "url");
		String method = value(settings, "method").isEmpty() ? "GET" : value(settings, "method").toUpperCase();
		String params = value(settings, "params");
		try {
			String target = url;
			if ("GET".equals(method) && !params.isEmpty()) {
				target = url + (url.contains("?") ? "&" : "?") + params;
			}
			HttpURLConnection con = (HttpURLConnection) new URL(target).openConnection();
			int timeout = 300;
			try {
				timeout = Integer.parseInt(value(settings, "timeout"));
			} catch (NumberFormatException e) {
			}
			con.setConnectTimeout(timeout * 1000);
			con.setReadTimeout(timeout * 1000);
			con.setRequestMethod(method);
			for (String header : value(settings, "requestHeader").split("\\r?\\n")) {
				int idx = header.indexOf(':');
				if (idx > 0) {
					con.setRequestProperty(header.substring(0, idx).trim(), header.substring(idx + 1).trim());
				}
			}
			if (!"GET".equals(method)) {
				con.setDoOutput(true);
				try (OutputStream out = con.getOutputStream()) {
					out.write(params.getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = con.getResponseCode();
			String body;
			try (InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream()) {
				body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			String success = value(settings, "successRes");
			String failure = value(settings, "failureRes");
			boolean sent = success.isEmpty() ? (status >= 200 && status < 300) : body.contains(success);
			if (!failure.isEmpty() && body.contains(failure)) {
				sent = false;
			}
			result.put("success", String.valueOf(sent));
			result.put("message", body.length() > 500 ? body.substring(0, 500) : body);
		} catch (Exception e) {
			AMLog.logActionInfo("SMSGateWayExecutor : sending to the gateway failed : " + e.getMessage());
			result.put("success", "false");
			result.put("message", String.valueOf(e.getMessage()));
		}
		return result;
	}

	private static String value(HashMap settings, String key) {
		Object v = settings == null ? null : settings.get(key);
		return v == null ? "" : String.valueOf(v);
	}
}
