/*
 * Signs in to Keystone with a password scoped to one project and caches, per "resourceid", the
 * token, the compute endpoint URL from the catalog and the expiry time. Each poll gets a token
 * through getToken, which reuses the cached one while more than a minute of validity is left. It
 * then reads /servers/detail and /limits from the compute endpoint through call and request. Any
 * failure drops the cached entry, so the next poll signs in again. Errors from signing in carry
 * message keys rather than readable text, and checkAuthentication passes those keys on as "error".
 */
package com.calvodex.eum.openstack.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The OpenStack cloud collector: signs in to Keystone (identity API v3, password of the user in
 * the project, token kept per monitor until it expires), finds the compute service in the token's
 * catalog (the endpoint of customURLInterface, public by default) and reads the project's servers
 * by status and its compute limits and usage.
 */
public class OpenStackEUMDataCollector {

	/**
	 * Each value holds the token at [0], the compute URL at [1] and the expiry in epoch
	 * milliseconds as text at [2]. The map is static, so all instances share it.
	 */
	private static final Map<String, String[]> TOKENS = new ConcurrentHashMap<>();

	public static void clearTokenFromCache(String resourceId) {
		// The next getToken for this id then signs in afresh.
		TOKENS.remove(resourceId);
	}

	/** Sets "authentication" (passed or failed) and, on failure, "error" (a message key) and "URL". */
	public void checkAuthentication(Properties props) {
		try {
			// On failure getToken throws, and the exception's message becomes "error".
			String[] token = getToken(props);
			props.setProperty("authentication", token != null ? "passed" : "failed"); // No I18N
		} catch (Exception e) {
			props.setProperty("authentication", "failed"); // No I18N
			props.setProperty("error", e.getMessage() != null ? e.getMessage() : e.toString());
			// Reports the sign-in URL that was used, or the text "null" when none is set.
			props.setProperty("URL", String.valueOf(props.getProperty("baseAuthURL")));
		}
	}

	/**
	 * One poll: availability, the servers by status (Servers, ActiveServers, ShutoffServers,
	 * ErrorServers) and the compute usage and limits (CoresUsed, CoresLimit, RAMUsed, RAMLimit,
	 * InstancesUsed, InstancesLimit).
	 */
	public HashMap<String, String> startDatacollection(Properties props) {
		HashMap<String, String> result = new HashMap<>();
		String resourceId = props.getProperty("resourceid");
		try {
			String[] token = getToken(props);
			// token[1] is the compute endpoint URL found in the token's catalog, and the resource
			// paths are appended to it.
			String compute = token[1];
			JSONObject servers = new JSONObject(call(props, "GET", compute + "/servers/detail", token[0], null)); // No I18N
			JSONArray list = servers.optJSONArray("servers");
			int active = 0, shutoff = 0, error = 0;
			// A missing "servers" array leaves every count at 0. Statuses other than the three
			// counted appear only in Servers, so 3 ACTIVE, 1 SHUTOFF and 1 BUILD give Servers 5,
			// ActiveServers 3, ShutoffServers 1 and ErrorServers 0.
			for (int i = 0; list != null && i < list.length(); i++) {
				String status = list.getJSONObject(i).optString("status");
				active += "ACTIVE".equals(status) ? 1 : 0; // No I18N
				shutoff += "SHUTOFF".equals(status) ? 1 : 0; // No I18N
				error += "ERROR".equals(status) ? 1 : 0; // No I18N
			}
			result.put("Servers", String.valueOf(list != null ? list.length() : 0));
			result.put("ActiveServers", String.valueOf(active));
			result.put("ShutoffServers", String.valueOf(shutoff));
			result.put("ErrorServers", String.valueOf(error));
			// getJSONObject throws when "limits" or "absolute" is missing, which fails the poll,
			// while optLong gives 0 for a single missing figure.
			JSONObject absolute = new JSONObject(call(props, "GET", compute + "/limits", token[0], null)).getJSONObject("limits").getJSONObject("absolute"); // No I18N
			result.put("CoresUsed", String.valueOf(absolute.optLong("totalCoresUsed")));
			result.put("CoresLimit", String.valueOf(absolute.optLong("maxTotalCores")));
			result.put("RAMUsed", String.valueOf(absolute.optLong("totalRAMUsed")));
			result.put("RAMLimit", String.valueOf(absolute.optLong("maxTotalRAMSize")));
			result.put("InstancesUsed", String.valueOf(absolute.optLong("totalInstancesUsed")));
			result.put("InstancesLimit", String.valueOf(absolute.optLong("maxTotalInstances")));
			// Here "0" marks success and "1" failure.
			result.put("script_availability", "0");
		} catch (Exception e) {
			AMLog.debug("OpenStack | " + resourceId + " | data collection failed : " + e.getMessage()); // No I18N
			// String.valueOf keeps a missing id from reaching ConcurrentHashMap.remove as null,
			// which would throw; a "null" key is never present because put skips null ids.
			clearTokenFromCache(String.valueOf(resourceId));
			result.put("script_availability", "1");
			result.put("custom_dc_error_code", "error"); // No I18N
			result.put("custom_dc_error_message", String.valueOf(e.getMessage()));
			result.put("script_message", String.valueOf(e.getMessage()));
		}
		return result;
	}

	/** The token and the compute endpoint of the monitor: cached, else from Keystone. */
	private String[] getToken(Properties props) throws Exception {
		String resourceId = props.getProperty("resourceid");
		String[] cached = resourceId != null ? TOKENS.get(resourceId) : null;
		// For example, an expiry at 1,000,000 ms with the clock at 950,000 leaves 50,000 ms, under
		// the 60,000 margin, so a new sign-in follows.
		if (cached != null && Long.parseLong(cached[2]) > System.currentTimeMillis() + 60000) {
			return cached;
		}
		// The same domain, "Default" unless set, is used for both the user and the project scope.
		String domain = props.getProperty("domainName", "Default"); // No I18N
		JSONObject user = new JSONObject().put("name", props.getProperty("username")).put("password", props.getProperty("password")).put("domain", new JSONObject().put("name", domain));
		JSONObject auth = new JSONObject().put("auth", new JSONObject()
				.put("identity", new JSONObject().put("methods", new JSONArray().put("password")).put("password", new JSONObject().put("user", user))) // No I18N
				.put("scope", new JSONObject().put("project", new JSONObject().put("name", props.getProperty("tenantName")).put("domain", new JSONObject().put("name", domain)))));
		// Because a body is given, request submits it as "P". No token is sent, since this call is
		// what creates one.
		Map<String, Object> response = request(props, "P", props.getProperty("baseAuthURL") + "/auth/tokens", null, auth); // No I18N
		String code = String.valueOf(response.get("responsecode"));
		// 401 means rejected credentials; any other non-2xx code, including the text "null" when
		// no code came back, is reported as an unreachable sign-in URL.
		if ("401".equals(code)) {
			throw new Exception("am.webclient.openstack.invalid.credentials"); // No I18N
		}
		if (!code.startsWith("2")) {
			throw new Exception("am.webclient.openstack.auth.url.unreachable"); // No I18N
		}
		// Keystone returns the token in the X-Subject-Token response header, not in the body.
		String token = headerValue(String.valueOf(response.get("responseHeaders")), "X-Subject-Token"); // No I18N
		JSONObject body = new JSONObject(String.valueOf(response.get("htmlresponse"))).getJSONObject("token");
		// Selects which endpoint interface to use, such as "internal" or "admin"; the default is
		// "public".
		String wanted = props.getProperty("customURLInterface", "public"); // No I18N
		String compute = null;
		JSONArray catalog = body.optJSONArray("catalog");
		// When several compute entries or endpoints match the interface, the last one seen wins.
		for (int i = 0; catalog != null && i < catalog.length(); i++) {
			if ("compute".equals(catalog.getJSONObject(i).optString("type"))) { // No I18N
				JSONArray endpoints = catalog.getJSONObject(i).getJSONArray("endpoints");
				for (int j = 0; j < endpoints.length(); j++) {
					if (wanted.equals(endpoints.getJSONObject(j).optString("interface"))) {
						compute = endpoints.getJSONObject(j).optString("url");
					}
				}
			}
		}
		if (token == null || compute == null) {
			throw new Exception("am.webclient.openstack.compute.endpoint.notfound"); // No I18N
		}
		// "expires_at" must be ISO-8601 text that Instant.parse accepts; when it is absent, the
		// token is treated as valid for one hour from now.
		long expires = java.time.Instant.parse(body.optString("expires_at", java.time.Instant.now().plusSeconds(3600).toString())).toEpochMilli();
		String[] entry = {token, compute, String.valueOf(expires)};
		// A credential check ("credentialCheck" true) or a missing id leaves the cache untouched,
		// so testing a login does not replace a monitor's token.
		if (resourceId != null && !"true".equals(props.getProperty("credentialCheck"))) {
			TOKENS.put(resourceId, entry);
		}
		return entry;
	}

	/**
	 * A non-2xx reply throws with the URL, code and HTTP message, for example "…/limits : 503
	 * Service Unavailable".
	 */
	private String call(Properties props, String method, String url, String token, JSONObject body) throws Exception {
		Map<String, Object> response = request(props, method, url, token, body);
		String code = String.valueOf(response.get("responsecode"));
		if (!code.startsWith("2")) {
			throw new Exception(url + " : " + code + " " + response.get("httpMessage"));
		}
		return String.valueOf(response.get("htmlresponse"));
	}

	private static Map<String, Object> request(Properties props, String method, String url, String token, JSONObject body) {
		URI uri = URI.create(url);
		URLDatacollectorUtil client = new URLDatacollectorUtil(AMLog.getLogLevel() == 4);
		Map<String, String> headers = new HashMap<>();
		headers.put("Accept", "application/json"); // No I18N
		if (token != null) {
			// The compute calls send the token as X-Auth-Token, while the sign-in call passes null
			// and sends none.
			headers.put("X-Auth-Token", token); // No I18N
		}
		client.setHeaders(headers);
		client.enableResponseHeader(true);
		// Whether a JSON body is given decides between the "P" and "G" submission modes.
		if (body != null) {
			client.setFormSubmissionData("P", body); // No I18N
		} else {
			client.setFormSubmissionData("G"); // No I18N
		}
		Properties proxy = new Properties();
		// A proxy is used only when "isProxyRequired" is exactly "true"; proxy credentials are
		// added only when a proxy user name is set, and a missing password becomes the text
		// "null".
		boolean useProxy = "true".equals(props.getProperty("isProxyRequired"));
		if (useProxy) {
			proxy.setProperty("host", props.getProperty("proxyHost"));
			proxy.setProperty("port", props.getProperty("proxyPort"));
			if (props.getProperty("proxyUsername") != null) {
				proxy.setProperty("username", props.getProperty("proxyUsername"));
				proxy.setProperty("password", String.valueOf(props.getProperty("proxyPassword")));
			}
		}
		String path = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
		// uri.getPort() is -1 when the URL names no port, and that value is passed on unchanged.
		return client.getData(uri.getHost(), uri.getPort(), "https".equalsIgnoreCase(uri.getScheme()), null, null, path, useProxy, proxy); // No I18N
	}

	/**
	 * The header text is split on the escaped "<br/>" marker, and each piece is read as "Name :
	 * value" with the name compared case-insensitively. So "X-Subject-Token : abc" gives "abc",
	 * and a header that is not found gives null.
	 */
	private static String headerValue(String headers, String name) {
		for (String entry : headers.split("&lt;br/&gt;")) { // No I18N
			int sep = entry.indexOf(" : ");
			if (sep > 0 && entry.substring(0, sep).trim().equalsIgnoreCase(name)) {
				return entry.substring(sep + 3).trim();
			}
		}
		return null;
	}
}
