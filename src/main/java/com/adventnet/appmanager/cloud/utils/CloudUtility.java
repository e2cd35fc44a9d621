package com.adventnet.appmanager.cloud.utils;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.jayway.jsonpath.JsonPath;
import com.me.apm.server.audit.AuditUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Shared helpers of the cloud collectors (AWS framework, Azure, Microsoft 365, Oracle Cloud,
 * Google Cloud): the REST call to a cloud API host, the conf output of collected values, the
 * monitor error line, the cloud monitors limit, and the child monitors of a cloud account.
 *
 * The system property am.cloud.api.endpoint (a base URL such as http://127.0.0.1:8443) sends
 * every request of getResponse to that address instead of the cloud host; the cloud host is then
 * sent in the X-Forwarded-Host header.
 */
public class CloudUtility {

	/** Set to a base URL, it is where getResponse sends the requests of every cloud host. */
	public static final String API_ENDPOINT_PROPERTY = "am.cloud.api.endpoint"; // No I18N

	/** Discovery errors of a cloud account by its resource id, kept until a poll raises none. */
	public static Map<Long, String> cloudDiscoveryErrors = new ConcurrentHashMap<>();

	/** The configuration and metric structures of a monitor type read from its XML file. */
	public static Map<String, Object> configurationDataStructureMap = new ConcurrentHashMap<>();
	public static Map<String, Object> performanceMetricsStructureMap = new ConcurrentHashMap<>();

	/** The cloud monitors the server may have (Long.MAX_VALUE: no limit set). */
	public long cloudMonitorsLimit = Long.MAX_VALUE;
	public long cloudMonitorsCount = 0;
	public long nonCloudMonitorsCount = 0;
	public long cloudUnmanagedMonitorsCount = 0;

	/** A new instance each call: the monitor counts belong to one poll. */
	public static CloudUtility getInstance() {
		return new CloudUtility();
	}

	public static String getResponse(String host, String method, String path, boolean isOAuth, long providerId, Map<String, Properties> proxyChecks, Object postParams, boolean isNextPage, Properties apiProps) {
		return getResponse(host, method, path, isOAuth, providerId, proxyChecks, postParams, isNextPage, apiProps, false);
	}

	/**
	 * Sends one HTTPS request to host and path. method is "G" (GET), "P" (POST), "PU" (PUT) or
	 * "D" (DELETE). postParams is a form (Map), a JSON body (JSONObject) or a text body. With
	 * isOAuth the access token of the OAuth provider providerId is sent. apiProps gives
	 * "RequestHeaders" (Map) and "Timeout" (seconds); it gets "responseCode", "responseHeaders"
	 * and, when the answer is not 2xx, "error" (the HTTP message), "errorCode" (the HTTP status)
	 * and "errorResponse" (the body). Returns the body of a 2xx answer, else null.
	 */
	@SuppressWarnings("unchecked")
	public static String getResponse(String host, String method, String path, boolean isOAuth, long providerId, Map<String, Properties> proxyChecks, Object postParams, boolean isNextPage, Properties apiProps, boolean isDetailedLog) {
		if (apiProps == null) {
			apiProps = new Properties();
		}
		apiProps.remove("error");
		apiProps.remove("errorResponse");
		apiProps.remove("errorCode");
		try {
			URLDatacollectorUtil client = new URLDatacollectorUtil(AMLog.getLogLevel() == 4);
			Map<String, String> headers = new LinkedHashMap<>();
			Object requestHeaders = apiProps.get("RequestHeaders");
			if (requestHeaders instanceof Map) {
				headers.putAll((Map<String, String>) requestHeaders);
			}
			if (isOAuth) {
				String token = OAuthProviderUtil.getAccessToken(providerId);
				if (StringUtils.isBlank(token)) {
					apiProps.setProperty("error", FormatUtil.getString("am.webclient.azure.vm.servives.accesstoken.failed", new String[] {"OAuth provider " + providerId})); // No I18N
					return null;
				}
				headers.put("Authorization", "Bearer " + token); // No I18N
			}
			String httpMethod = method == null ? "G" : method; // No I18N
			if (postParams instanceof Map) {
				Map<String, String> form = new LinkedHashMap<>();
				for (Map.Entry<?, ?> e : ((Map<?, ?>) postParams).entrySet()) {
					form.put(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()));
				}
				client.setFormSubmissionData(httpMethod, form);
				client.encodedPostPayload(true);
			} else if (postParams instanceof JSONObject) {
				client.setFormSubmissionData(httpMethod, (JSONObject) postParams);
			} else if (postParams != null) {
				client.setFormSubmissionData(httpMethod, String.valueOf(postParams));
			} else {
				client.setFormSubmissionData(httpMethod);
			}
			String timeout = apiProps.getProperty("Timeout");
			if (StringUtils.isNumeric(timeout)) {
				client.setConnectionTimeout(Integer.parseInt(timeout));
			}
			client.enableResponseHeader(true);
			client.setURLResponseLevel(true);

			String targetHost = host;
			int port = -1;
			boolean ssl = true;
			java.net.URI base = getAPIEndpoint();
			if (base != null) {
				headers.put("X-Forwarded-Host", host); // No I18N
				targetHost = base.getHost();
				port = base.getPort();
				ssl = "https".equalsIgnoreCase(base.getScheme()); // No I18N
			}
			client.setHeaders(headers);
			Properties proxy = proxyChecks != null ? proxyChecks.get(host) : null;
			boolean useProxy = proxy != null && proxy.getProperty("host") != null;
			HashMap<String, Object> result = client.getData(targetHost, port, ssl, null, null, encodePath(path), useProxy, proxy, true);

			String code = String.valueOf(result.get("responsecode"));
			String body = result.get("htmlresponse") != null ? String.valueOf(result.get("htmlresponse")) : null;
			apiProps.setProperty("responseCode", code);
			if (result.get("responseHeaders") != null) {
				apiProps.setProperty("responseHeaders", String.valueOf(result.get("responseHeaders")));
			}
			if (isDetailedLog || AMLog.getLogLevel() == 4) {
				AMLog.logCloudMonitorDebug("CloudUtility::getResponse()::" + host + path + "::" + code); // No I18N
			}
			if (code.startsWith("2")) {
				return body;
			}
			apiProps.setProperty("errorCode", code);
			apiProps.setProperty("error", result.get("httpMessage") != null ? String.valueOf(result.get("httpMessage")) : code);
			if (StringUtils.isNotBlank(body)) {
				apiProps.setProperty("errorResponse", body);
			}
		} catch (Exception e) {
			apiProps.setProperty("error", e.getMessage() != null ? e.getMessage() : e.toString());
			AMLog.debug("CloudUtility::getResponse()::" + host + path + "::" + e); // No I18N
		}
		return null;
	}

	/**
	 * The path with the characters a URI can't hold as they are (spaces, quotes...) percent
	 * encoded, as the APIs' filters are written ("$filter=id ne 'Exchange'"); what is already
	 * encoded stays.
	 */
	static String encodePath(String path) {
		if (path == null) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		for (char c : path.toCharArray()) {
			if (c <= ' ' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '{' || c == '}' || c == '|' || c == '\\' || c == '^' || c == '`' || c > 126) {
				for (byte b : String.valueOf(c).getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
					out.append('%').append(String.format("%02X", b & 0xff));
				}
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	/** The address of am.cloud.api.endpoint, or null when it is not set. */
	public static java.net.URI getAPIEndpoint() {
		String endpoint = System.getProperty(API_ENDPOINT_PROPERTY);
		return StringUtils.isNotBlank(endpoint) ? java.net.URI.create(endpoint.trim()) : null;
	}

	/**
	 * The value of one header in a header string of URLDatacollectorUtil ("Name : value" entries),
	 * or null.
	 */
	public static String getValueFromResponseHeader(String headers, String name) {
		if (headers == null || name == null) {
			return null;
		}
		for (String entry : headers.split("&lt;br/&gt;|<br>|\n")) { // No I18N
			int sep = entry.indexOf(':');
			if (sep > 0 && entry.substring(0, sep).trim().equalsIgnoreCase(name)) {
				String value = entry.substring(sep + 1).trim();
				int param = value.indexOf(';');
				return param > 0 ? value.substring(0, param).trim() : value;
			}
		}
		return null;
	}

	/** The monitor error line of a collector's output: monitorError=code##message. */
	public static String getMonitorErrorMessage(int monitorError, String message) {
		return "monitorError=" + monitorError + "##" + (message != null ? message : ""); // No I18N
	}

	/** Whether the data collection component is on for this poll (absent means on). */
	public static boolean isDcComponentEnabled(Properties props, String component, long resourceId, String monitorType) {
		Object value = props != null ? props.get(component) : null;
		return value == null || !"false".equalsIgnoreCase(String.valueOf(value)); // No I18N
	}

	/** A value taken from a JSON response by a JSONPath expression ($.a.b or a.b); null when absent. */
	public static Object getValueFromJSONPath(Object response, String path) {
		try {
			String json = response instanceof String ? (String) response : String.valueOf(response);
			String expression = path.startsWith("$") ? path : "$." + path; // No I18N
			return JsonPath.read(json, expression);
		} catch (Exception e) {
			return null;
		}
	}

	/** An instance of a class named at run time (public no-argument constructor), or null. */
	public static Object getClassObject(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			AMLog.debug("CloudUtility::getClassObject()::" + className + "::" + e); // No I18N
			return null;
		}
	}

	/** Calls a no-argument method of a class named at run time (static or on a new instance). */
	public static Object invokeReflectionMethod(String className, String methodName, boolean isStatic) {
		try {
			Class<?> c = Class.forName(className);
			java.lang.reflect.Method m = c.getMethod(methodName);
			return m.invoke(isStatic ? null : c.getDeclaredConstructor().newInstance());
		} catch (Exception e) {
			AMLog.debug("CloudUtility::invokeReflectionMethod()::" + className + "." + methodName + "::" + e); // No I18N
			return null;
		}
	}

	public static void parseMapToCONFScalarFormat(StringBuilder toReturn, Map<String, String> values) {
		for (Map.Entry<String, String> e : values.entrySet()) {
			toReturn.append(e.getKey()).append("=").append(e.getValue()).append("\n");
		}
	}

	/** One conf table: start marker, header row of the columns, one row per entry, end marker. */
	public static void parseMapToCONFTabularFormat(String tableName, StringBuilder toReturn, Set<String> headers, Map<String, Map<String, String>> rows) {
		toReturn.append("<--table ").append(tableName).append(" starts-->\n"); // No I18N
		List<String> columns = new ArrayList<>(headers);
		toReturn.append(String.join("\t|", columns)).append("\n");
		for (Map<String, String> row : rows.values()) {
			List<String> cells = new ArrayList<>();
			for (String column : columns) {
				String v = row.get(column);
				cells.add(v != null ? v : "-");
			}
			toReturn.append(String.join("\t|", cells)).append("\n");
		}
		toReturn.append("<--table ").append(tableName).append(" ends-->\n"); // No I18N
	}

	/**
	 * The conf output of a framework collection: the scalar lines, then each table of
	 * "configurationTabularData" and "performanceMetricsData" (table name to header list and
	 * rows).
	 */
	@SuppressWarnings("unchecked")
	public String outputParser(Map<String, Object> mapWithValues, Object resourceId, String monitorType) {
		StringBuilder out = new StringBuilder();
		Object scalar = mapWithValues.get("SCALAR");
		if (scalar instanceof List) {
			for (Object line : (List<Object>) scalar) {
				out.append(line);
			}
		}
		for (String key : new String[] {"configurationTabularData", "performanceMetricsData"}) { // No I18N
			Object tables = mapWithValues.get(key);
			if (tables instanceof Map) {
				for (Map.Entry<String, Object> t : ((Map<String, Object>) tables).entrySet()) {
					if (t.getValue() instanceof Map) {
						Map<String, Object> table = (Map<String, Object>) t.getValue();
						List<String> header = (List<String>) table.get("HEADER");
						List<Map<String, String>> rows = (List<Map<String, String>>) table.get("ROWS");
						if (header == null || rows == null) {
							continue;
						}
						Map<String, Map<String, String>> keyed = new LinkedHashMap<>();
						int i = 0;
						for (Map<String, String> row : rows) {
							keyed.put(String.valueOf(i++), row);
						}
						parseMapToCONFTabularFormat(t.getKey(), out, new LinkedHashSet<>(header), keyed);
					}
				}
			}
		}
		return out.toString();
	}

	/**
	 * Reads the framework XML of a monitor type: its Configuration and PerformanceMetrics groups,
	 * each Group element with its attributes (URLPATH, GROUP, REPLACETAGS...) and Metric children
	 * (NAME, MAPPINGNAME, STATISTIC, DECIMAL, RECENTDATAPOINT), into the two structure maps.
	 */
	public static synchronized void getFromXML(String monitorType, String filePath) {
		try {
			File file = new File(filePath);
			if (!file.isAbsolute()) {
				file = new File(System.getProperty("webnms.rootdir", "."), filePath); // No I18N
			}
			DocumentBuilder builder = AMSecurityUtil.getDocumentBuilder(false, false, false, false);
			Document doc = builder.parse(file);
			configurationDataStructureMap.put(monitorType + "configKey", readGroups(doc, "Configuration")); // No I18N
			performanceMetricsStructureMap.put(monitorType + "metricKey", readGroups(doc, "PerformanceMetrics")); // No I18N
		} catch (Exception e) {
			AMLog.debug("CloudUtility::getFromXML()::" + monitorType + "::" + filePath + "::" + e); // No I18N
		}
	}

	private static HashMap<String, Object> readGroups(Document doc, String section) {
		HashMap<String, Object> groups = new LinkedHashMap<>();
		NodeList sections = doc.getElementsByTagName(section);
		for (int s = 0; s < sections.getLength(); s++) {
			NodeList groupNodes = ((Element) sections.item(s)).getElementsByTagName("Group"); // No I18N
			for (int g = 0; g < groupNodes.getLength(); g++) {
				Element group = (Element) groupNodes.item(g);
				HashMap<String, HashMap<String, String>> groupData = new LinkedHashMap<>();
				String id = group.getAttribute("ID"); // No I18N
				groupData.put(id, attributes(group));
				NodeList metrics = group.getElementsByTagName("Metric"); // No I18N
				for (int m = 0; m < metrics.getLength(); m++) {
					Element metric = (Element) metrics.item(m);
					groupData.put(metric.getAttribute("NAME"), attributes(metric)); // No I18N
				}
				groups.put(id, groupData);
			}
		}
		return groups;
	}

	private static HashMap<String, String> attributes(Element element) {
		HashMap<String, String> map = new HashMap<>();
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			map.put(a.getNodeName(), a.getNodeValue());
		}
		return map;
	}

	/**
	 * Replaces the tags ##Name## listed in replaceTags (comma separated) in path by their values.
	 * The result holds "urlpath" and "allReplaced" (false when a tag had no value).
	 */
	public static HashMap<String, Object> URLReplacer(String replaceTags, Map<String, String> values, String path) {
		HashMap<String, Object> result = new HashMap<>();
		boolean allReplaced = true;
		String url = path != null ? path : "";
		if (StringUtils.isNotBlank(replaceTags)) {
			for (String tag : replaceTags.split(",")) {
				String name = tag.trim().replace("#", "");
				if (name.isEmpty()) {
					continue;
				}
				String value = values != null ? values.get(name) : null;
				if (value == null) {
					value = values != null ? values.get("##" + name + "##") : null; // No I18N
				}
				if (value == null) {
					allReplaced = false;
					continue;
				}
				url = url.replace("##" + name + "##", value); // No I18N
			}
		}
		result.put("urlpath", url);
		result.put("allReplaced", allReplaced);
		return result;
	}

	/** A metric value as reported: a negative (missing) value becomes "-". */
	public static Object checkMetricResult(Object value) {
		if (value instanceof Number && ((Number) value).doubleValue() < 0) {
			return "-";
		}
		return value;
	}

	/** An ISO-8601 time in UTC ("2024-01-02T03:04:05Z") as a Date; null when it can't be read. */
	public static Date convertZuluToLocalDate(String value) {
		if (StringUtils.isBlank(value)) {
			return null;
		}
		try {
			return Date.from(Instant.parse(value.trim()));
		} catch (Exception e) {
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); // No I18N
				format.setTimeZone(java.util.TimeZone.getTimeZone("UTC")); // No I18N
				return format.parse(value.trim());
			} catch (Exception e2) {
				return null;
			}
		}
	}

	/** True while the token is valid for at least one more minute. */
	public static boolean validateAccessToken(Timestamp expiry, long resourceId) {
		return expiry != null && expiry.getTime() - System.currentTimeMillis() > 60 * 1000L;
	}

	/**
	 * Asks the provider's token endpoint for a new access token with its refresh token and stores
	 * it (AM_OAUTH_PROVIDER: TOKENURL, CLIENTID, CLIENTSECRET, REFRESHTOKEN).
	 */
	public static void refreshAccessToken(Object providerId, long resourceId) {
		try {
			long id = Long.parseLong(String.valueOf(providerId));
			Properties provider = new OAuthProviderUtil().getOAuthProps(id);
			String tokenUrl = provider.getProperty("TOKENURL");
			if (StringUtils.isBlank(tokenUrl) || StringUtils.isBlank(provider.getProperty("REFRESHTOKEN"))) {
				return;
			}
			java.net.URI uri = java.net.URI.create(tokenUrl);
			Map<String, String> form = new LinkedHashMap<>();
			form.put("grant_type", "refresh_token"); // No I18N
			form.put("refresh_token", provider.getProperty("REFRESHTOKEN")); // No I18N
			form.put("client_id", provider.getProperty("CLIENTID", "")); // No I18N
			form.put("client_secret", provider.getProperty("CLIENTSECRET", "")); // No I18N
			Properties apiProps = new Properties();
			String response = getResponse(uri.getHost(), "P", uri.getRawPath(), false, -1L, null, form, false, apiProps);
			if (StringUtils.isNotBlank(response)) {
				JSONObject token = new JSONObject(response);
				PreparedStatement ps = null;
				try {
					ps = AMConnectionPool.getPreparedStatement("update AM_OAUTH_PROVIDER set ACCESSTOKEN=?, ACCESSTOKENEXP=? where ID=?"); // No I18N
					ps.setString(1, token.optString("access_token")); // No I18N
					ps.setTimestamp(2, new Timestamp(System.currentTimeMillis() + token.optLong("expires_in", 3600) * 1000L)); // No I18N
					ps.setLong(3, id);
					ps.executeUpdate();
				} finally {
					AMConnectionPool.closePreparedStatement(ps);
				}
			}
		} catch (Exception e) {
			AMLog.debug("CloudUtility::refreshAccessToken()::" + providerId + "::" + resourceId + "::" + e); // No I18N
		}
	}

	/** Deletes the child monitors of one type under a cloud account, with an audit entry. */
	public static void deleteExistingServiceResources(String childType, long parentId, int auditId) {
		List<String> children = new ArrayList<>(fetchInstancesFromParentChildMapper(parentId, childType, null).keySet());
		if (!children.isEmpty()) {
			DataCollectionDBUtil.deleteMonitor(children.toArray(new String[0]), new Properties(), childType);
			new AuditUtil().addChangestoAudit(auditId, (int) parentId, "am.webclient.awsservices.audit.ondeletion", new String[] {childType, String.valueOf(parentId), String.valueOf(children.size())}, System.currentTimeMillis()); // No I18N
		}
	}

	/**
	 * The child monitors of a type under a parent: child resource id to RESOURCENAME, DISPLAYNAME
	 * and, when argName is given, that argument of the child's arguments table.
	 */
	public static HashMap<String, HashMap<String, String>> fetchInstancesFromParentChildMapper(long parentId, String monitorType, String argName) {
		HashMap<String, HashMap<String, String>> children = new LinkedHashMap<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select mo.RESOURCEID, mo.RESOURCENAME, mo.DISPLAYNAME from AM_ManagedObject mo inner join AM_PARENTCHILDMAPPER pcm on mo.RESOURCEID=pcm.CHILDID where pcm.PARENTID=? and mo.TYPE=?"); // No I18N
			ps.setLong(1, parentId);
			ps.setString(2, monitorType);
			rs = ps.executeQuery();
			while (rs.next()) {
				HashMap<String, String> row = new HashMap<>();
				row.put("RESOURCENAME", rs.getString("RESOURCENAME"));
				row.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				children.put(rs.getString("RESOURCEID"), row);
			}
		} catch (Exception e) {
			AMLog.debug("CloudUtility::fetchInstancesFromParentChildMapper()::" + parentId + "::" + monitorType + "::" + e); // No I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		if (argName != null && !children.isEmpty()) {
			String typeId = DBUtil.getBaseId(monitorType);
			for (Map.Entry<String, HashMap<String, String>> child : children.entrySet()) {
				try {
					ps = AMConnectionPool.getPreparedStatement("select * from AM_ARGS_" + Integer.parseInt(typeId) + " where RESOURCEID=?"); // No I18N
					ps.setLong(1, Long.parseLong(child.getKey()));
					rs = ps.executeQuery();
					if (rs.next()) {
						child.getValue().put(argName, rs.getString(argName));
					}
				} catch (Exception e) {
					AMLog.debug("CloudUtility::fetchInstancesFromParentChildMapper()::" + child.getKey() + "::" + argName + "::" + e); // No I18N
				} finally {
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				}
			}
		}
		return children;
	}

	/** The comma separated values of oldValues that newValues no longer holds. */
	public static String calculateDeletedValues(String oldValues, String newValues) {
		if (StringUtils.isBlank(oldValues)) {
			return "";
		}
		Set<String> now = new LinkedHashSet<>();
		if (newValues != null) {
			for (String v : newValues.split(",")) {
				now.add(v.trim());
			}
		}
		List<String> deleted = new ArrayList<>();
		for (String v : oldValues.split(",")) {
			if (!v.trim().isEmpty() && !now.contains(v.trim())) {
				deleted.add(v.trim());
			}
		}
		return String.join(",", deleted);
	}

	/** Whether the resource's current state is one of the allowed states (comma separated). */
	public static boolean isPerformanceDataCollectionAllowed(String allowedStates, String currentState, String monitorType, long resourceId) {
		if (StringUtils.isBlank(allowedStates) || currentState == null) {
			return true;
		}
		for (String state : allowedStates.split(",")) {
			if (state.trim().equalsIgnoreCase(currentState.trim())) {
				return true;
			}
		}
		AMLog.debug("CloudUtility::" + monitorType + "::" + resourceId + "::state " + currentState + " is not one of " + allowedStates); // No I18N
		return false;
	}

	/** The display names of the monitors of a type under a parent monitor. */
	public static List<String> getDisplayNamesBasedOnTypeAndResourceId(String parentId, String type) {
		List<String> names = new ArrayList<>();
		for (HashMap<String, String> child : fetchInstancesFromParentChildMapper(Long.parseLong(parentId), type, null).values()) {
			names.add(child.get("DISPLAYNAME"));
		}
		return names;
	}

	/** Whether responses are logged in full: only at the most detailed log level. */
	public static boolean disableLoggingResponseOver3Hrs() {
		return AMLog.getLogLevel() == 4;
	}

	/**
	 * The client secrets of the Azure application and their expiry, as the table "Client Secret
	 * Expiry Details" (Microsoft Graph application credentials). On a refusal CSE_MONITOR_ERRORS
	 * and CSE_MONITOR_ERROR_CODE are set in props; other failures set CSE_ERROR_MESSAGE.
	 */
	public static String getClientSecretExpiryDetails(Properties props) {
		StringBuilder out = new StringBuilder();
		try {
			Properties apiProps = new Properties();
			if (props.get("GraphRequestHeaders") instanceof Map) {
				apiProps.put("RequestHeaders", props.get("GraphRequestHeaders"));
			} else if (props.get("RequestHeaders") instanceof Map) {
				apiProps.put("RequestHeaders", props.get("RequestHeaders"));
			}
			String path = "/v1.0/applications?$filter=appId%20eq%20'" + props.getProperty("ClientID") + "'&$select=passwordCredentials"; // No I18N
			String response = getResponse("graph.microsoft.com", "G", path, false, -1L, null, null, false, apiProps); // No I18N
			if (StringUtils.isBlank(response)) {
				if ("403".equals(apiProps.getProperty("errorCode")) || "401".equals(apiProps.getProperty("errorCode"))) {
					props.setProperty("CSE_MONITOR_ERRORS", "Application.Read.All"); // No I18N
					props.setProperty("CSE_MONITOR_ERROR_CODE", "5"); // No I18N
				} else if (apiProps.getProperty("error") != null) {
					props.setProperty("CSE_ERROR_MESSAGE", apiProps.getProperty("error"));
				}
				return "";
			}
			out.append("<--table Client Secret Expiry Details starts-->\n"); // No I18N
			out.append("SecretName\t|SecretID\t|ExpiryDate\t|DaysToExpire\n"); // No I18N
			org.json.JSONArray apps = new JSONObject(response).optJSONArray("value");
			for (int i = 0; apps != null && i < apps.length(); i++) {
				org.json.JSONArray secrets = apps.getJSONObject(i).optJSONArray("passwordCredentials");
				for (int j = 0; secrets != null && j < secrets.length(); j++) {
					JSONObject secret = secrets.getJSONObject(j);
					Date end = convertZuluToLocalDate(secret.optString("endDateTime"));
					long days = end != null ? TimeUnit.MILLISECONDS.toDays(end.getTime() - System.currentTimeMillis()) : -1;
					out.append(secret.optString("displayName", "-")).append("\t|").append(secret.optString("keyId")).append("\t|")
							.append(end != null ? end.toString() : "-").append("\t|").append(days).append("\n");
				}
			}
			out.append("<--table Client Secret Expiry Details ends-->\n"); // No I18N
		} catch (Exception e) {
			props.setProperty("CSE_ERROR_MESSAGE", String.valueOf(e.getMessage()));
		}
		return out.toString();
	}

	/** Keeps the discovery error of the account and audits it. */
	public void auditDiscoveryError(long resourceId, String displayName, String keys, String messages, String monitorType) {
		String previous = cloudDiscoveryErrors.put(resourceId, keys);
		if (!keys.equals(previous)) {
			new AuditUtil().addChangestoAudit(10, (int) resourceId, "am.cloud.discovery.error.audit", new String[] {displayName, monitorType, messages}, System.currentTimeMillis()); // No I18N
		}
	}

	/**
	 * Reads the cloud monitors limit (the server setting am.cloud.monitors.limit; no limit when it
	 * is not set) and counts the monitors (cloud ones: those under a cloud account; the unmanaged
	 * cloud ones apart). True when the cloud monitors reach the limit.
	 */
	public boolean isCloudMonitorsLimitReached(Properties licenseProps, long resourceId) {
		String limit = DBUtil.getGlobalConfigValue("am.cloud.monitors.limit"); // No I18N
		cloudMonitorsLimit = StringUtils.isNumeric(limit) ? Long.parseLong(limit) : Long.MAX_VALUE;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select count(*) as TOTAL, sum(case when mo.RESOURCEID in (select CHILDID from AM_PARENTCHILDMAPPER pcm inner join AM_ManagedObject p on p.RESOURCEID=pcm.PARENTID where p.TYPE in ('Amazon','MicrosoftAzure','OracleCloud','GoogleCloudPlatform')) then 1 else 0 end) as CLOUD from AM_ManagedObject mo where mo.TYPE in (select RESOURCETYPE from AM_ManagedResourceType)"); // No I18N
			if (rs.next()) {
				cloudMonitorsCount = rs.getLong("CLOUD");
				nonCloudMonitorsCount = rs.getLong("TOTAL") - cloudMonitorsCount;
			}
		} catch (Exception e) {
			AMLog.debug("CloudUtility::isCloudMonitorsLimitReached()::" + resourceId + "::" + e); // No I18N
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		countUnmanagedCloudMonitors();
		return getMonitorsUsage() >= cloudMonitorsLimit;
	}

	private void countUnmanagedCloudMonitors() {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select count(*) from AM_UnManagedNodes um inner join AM_PARENTCHILDMAPPER pcm on um.RESID=pcm.CHILDID"); // No I18N
			if (rs.next()) {
				cloudUnmanagedMonitorsCount = rs.getLong(1);
			}
		} catch (Exception e) {
			cloudUnmanagedMonitorsCount = 0;
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/** The cloud monitors counted by the last isCloudMonitorsLimitReached. */
	public double getMonitorsUsage() {
		return cloudMonitorsCount;
	}

	/** Runs the tasks on a pool of poolSize threads, waits up to timeout, and joins their results. */
	public String invokeAndCloseExecutorService(List<Callable<String>> tasks, int poolSize, long timeout, TimeUnit unit) {
		StringBuilder out = new StringBuilder();
		ExecutorService executor = Executors.newFixedThreadPool(Math.max(1, poolSize));
		try {
			for (Future<String> f : executor.invokeAll(tasks, timeout, unit)) {
				try {
					if (!f.isCancelled() && f.get() != null) {
						out.append(f.get());
					}
				} catch (Exception e) {
					AMLog.debug("CloudUtility::invokeAndCloseExecutorService()::" + e); // No I18N
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			executor.shutdownNow();
		}
		return out.toString();
	}
}
