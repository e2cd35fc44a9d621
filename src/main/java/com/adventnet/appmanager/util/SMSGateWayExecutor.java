package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Sends an SMS through an HTTP gateway: url, method (GET/POST), urlPath (the query a=b&amp;c=d&amp;
 * of a GET), params (the form fields of a POST, or its payload under "data"), requestHeader
 * (header names to values; "NA" for none), userName/passWord (basic authentication unless
 * authType is NA) come from the SMS gateway settings of the action; the reply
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
		String payLoadType = value(settings, "payLoadType");
		// urlPath is the query "a=b&c=d&" built from the parameters; params the same as a map
		// (or, for a raw payload, the payload under "data")
		String urlPath = value(settings, "urlPath");
		while (urlPath.endsWith("&")) {
			urlPath = urlPath.substring(0, urlPath.length() - 1);
		}
		Object params = settings == null ? null : settings.get("params");
		try {
			String target = url;
			if ("GET".equals(method) && !urlPath.isEmpty()) {
				target = url + (url.contains("?") ? "&" : "?") + urlPath;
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
			Object headers = settings == null ? null : settings.get("requestHeader");
			if (headers instanceof Map) {
				for (Object o : ((Map) headers).entrySet()) {
					Map.Entry header = (Map.Entry) o;
					if (!"NA".equals(header.getKey())) {
						con.setRequestProperty(String.valueOf(header.getKey()).trim(), String.valueOf(header.getValue()).trim());
					}
				}
			}
			String user = value(settings, "userName");
			if (!user.isEmpty() && !"NA".equalsIgnoreCase(value(settings, "authType"))) {
				String login = user + ":" + value(settings, "passWord");
				con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
			}
			if (!"GET".equals(method)) {
				String body;
				if (params instanceof Map && ((Map) params).containsKey("data")) {
					body = String.valueOf(((Map) params).get("data"));
					if ("J".equals(payLoadType)) {
						con.setRequestProperty("Content-Type", "application/json");
					} else if ("X".equals(payLoadType)) {
						con.setRequestProperty("Content-Type", "application/xml");
					}
				} else {
					StringBuilder form = new StringBuilder();
					if (params instanceof Map) {
						for (Object o : ((Map) params).entrySet()) {
							Map.Entry p = (Map.Entry) o;
							form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(String.valueOf(p.getKey()), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
						}
					}
					body = form.toString();
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				}
				con.setDoOutput(true);
				try (OutputStream out = con.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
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
