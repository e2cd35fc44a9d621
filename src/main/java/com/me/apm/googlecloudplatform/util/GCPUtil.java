package com.me.apm.googlecloudplatform.util;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.adventnet.appmanager.util.ProxyUtil;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Google Cloud calls of the GCP project monitor, made with the access token of the monitor's
 * OAuth provider (OAuthVal): the provider's token state, the project, its Compute Engine
 * instances, Cloud Storage buckets and Filestore instances, and whether one of them still exists.
 */
public class GCPUtil {

	private static final String API_HOST = "www.googleapis.com"; // No I18N
	private static final String RESOURCE_MANAGER_HOST = "cloudresourcemanager.googleapis.com"; // No I18N
	private static final String FILESTORE_HOST = "file.googleapis.com"; // No I18N

	public static GCPUtil getInstance() {
		return new GCPUtil();
	}

	/**
	 * "Valid Oauth provider details", "No refresh Token" or "Access Token expired" (when a refresh
	 * did not give a new token); another message when the provider can't be read.
	 */
	public String checkOAuthDetails(Properties props) {
		try {
			long providerId = Long.parseLong(props.getProperty("OAuthVal"));
			JSONObject details = OAuthProviderUtil.getOAuthProviderDetails(providerId).getJSONObject(0);
			if (StringUtils.isBlank(details.optString("RefreshToken"))) {
				return "No refresh Token"; // No I18N
			}
			if (details.has("AccessTokenExp") && !CloudUtility.validateAccessToken((Timestamp) details.get("AccessTokenExp"), -1)) {
				CloudUtility.refreshAccessToken(providerId, -1);
				details = OAuthProviderUtil.getOAuthProviderDetails(providerId).getJSONObject(0);
				if (!details.has("AccessTokenExp") || !CloudUtility.validateAccessToken((Timestamp) details.get("AccessTokenExp"), -1)) {
					return "Access Token expired"; // No I18N
				}
			}
			return "Valid Oauth provider details"; // No I18N
		} catch (Exception e) {
			return String.valueOf(e.getMessage());
		}
	}

	/** ProjectState and ProjectName of the project; "Error" when it can't be read. */
	public Map<String, String> getProjectState(Properties props, String projectID) {
		Map<String, String> state = new HashMap<>();
		Map<String, Object> response = collectDataFromURL(props, RESOURCE_MANAGER_HOST, "GET", "/v1/projects/" + projectID, null); // No I18N
		if (isUrlResponsePassed(response)) {
			JSONObject project = new JSONObject((String) response.get("htmlresponse"));
			state.put("ProjectState", project.optString("lifecycleState"));
			state.put("ProjectName", project.optString("name"));
		} else {
			state.put("Error", errorMessage(response));
		}
		return state;
	}

	/** The instances of every zone by instance id: Id, Name and Zone; "Error" (message) on failure. */
	public Map<String, HashMap<String, String>> getComputeEngineInstances(Properties props) {
		Map<String, HashMap<String, String>> instances = new LinkedHashMap<>();
		String path = "/compute/v1/projects/" + project(props) + "/aggregated/instances"; // No I18N
		String pageToken = null;
		do {
			Map<String, Object> response = collectDataFromURL(props, API_HOST, "GET", path + (pageToken != null ? "?pageToken=" + EnterpriseUtil.encodeString(pageToken) : ""), null); // No I18N
			if (!isUrlResponsePassed(response)) {
				return error(errorMessage(response));
			}
			JSONObject page = new JSONObject((String) response.get("htmlresponse"));
			JSONObject items = page.optJSONObject("items");
			for (String zoneKey : items != null ? items.keySet() : new java.util.HashSet<String>()) {
				JSONArray list = items.getJSONObject(zoneKey).optJSONArray("instances");
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject instance = list.getJSONObject(i);
					HashMap<String, String> details = new HashMap<>();
					details.put("Id", instance.optString("id"));
					details.put("Name", instance.optString("name"));
					String zone = instance.optString("zone");
					details.put("Zone", zone.substring(zone.lastIndexOf('/') + 1));
					instances.put(instance.optString("id"), details);
				}
			}
			pageToken = page.optString("nextPageToken", null);
		} while (pageToken != null);
		return instances;
	}

	/** Whether the instance is still there (only a "not found" answer says it is gone). */
	public boolean checkResourceAvailability(Properties props, String instanceName, String instanceID, String zone) {
		Map<String, Object> response = collectDataFromURL(props, API_HOST, "GET", "/compute/v1/projects/" + project(props) + "/zones/" + zone + "/instances/" + instanceName, null); // No I18N
		if ("404".equals(response.get("responsecode"))) {
			return false;
		}
		return !isUrlResponsePassed(response) || instanceID == null || instanceID.equals(new JSONObject((String) response.get("htmlresponse")).optString("id"));
	}

	/** The buckets of the project, name to creation time; "Error" (message) on failure. */
	public Map<String, String> getStorageBuckets(Properties props) {
		Map<String, String> buckets = new LinkedHashMap<>();
		String pageToken = null;
		do {
			Map<String, Object> response = collectDataFromURL(props, API_HOST, "GET", "/storage/v1/b?project=" + project(props) + (pageToken != null ? "&pageToken=" + EnterpriseUtil.encodeString(pageToken) : ""), null); // No I18N
			if (!isUrlResponsePassed(response)) {
				Map<String, String> failed = new HashMap<>();
				failed.put("Error", errorMessage(response));
				return failed;
			}
			JSONObject page = new JSONObject((String) response.get("htmlresponse"));
			JSONArray items = page.optJSONArray("items");
			for (int i = 0; items != null && i < items.length(); i++) {
				buckets.put(items.getJSONObject(i).optString("name"), items.getJSONObject(i).optString("timeCreated"));
			}
			pageToken = page.optString("nextPageToken", null);
		} while (pageToken != null);
		return buckets;
	}

	/** Whether the bucket of a monitor ("name#creation time") is still the same bucket. */
	public boolean checkBucketAvailability(Properties props, String bucketName, String resourceName) {
		Map<String, Object> response = collectDataFromURL(props, API_HOST, "GET", "/storage/v1/b/" + bucketName, null); // No I18N
		if ("404".equals(response.get("responsecode"))) {
			return false;
		}
		if (isUrlResponsePassed(response) && resourceName != null && resourceName.contains("#")) {
			return resourceName.substring(resourceName.indexOf('#') + 1).equals(new JSONObject((String) response.get("htmlresponse")).optString("timeCreated"));
		}
		return true;
	}

	/** The Filestore instances by full name: InstanceName and Location; "Error" (message) on failure. */
	public Map<String, HashMap<String, String>> getFilestoreInstances(Properties props) {
		Map<String, HashMap<String, String>> instances = new LinkedHashMap<>();
		Map<String, Object> response = collectDataFromURL(props, FILESTORE_HOST, "GET", "/v1/projects/" + project(props) + "/locations/-/instances", null); // No I18N
		if (!isUrlResponsePassed(response)) {
			return error(errorMessage(response));
		}
		JSONArray list = new JSONObject((String) response.get("htmlresponse")).optJSONArray("instances");
		for (int i = 0; list != null && i < list.length(); i++) {
			String name = list.getJSONObject(i).optString("name");
			String[] parts = name.split("/");
			HashMap<String, String> details = new HashMap<>();
			details.put("InstanceName", parts[parts.length - 1]);
			details.put("Location", parts.length > 3 ? parts[3] : "");
			instances.put(name, details);
		}
		return instances;
	}

	public boolean checkFilestoreAvailability(Properties props, String instanceName, String location, String resourceName) {
		Map<String, Object> response = collectDataFromURL(props, FILESTORE_HOST, "GET", "/v1/projects/" + project(props) + "/locations/" + location + "/instances/" + instanceName, null); // No I18N
		return !"404".equals(response.get("responsecode"));
	}

	/** One API call with the provider's token: "responsecode" and "htmlresponse" (the body or error body). */
	public Map<String, Object> collectDataFromURL(Properties props, String host, String method, String path, Object body) {
		Map<String, Object> result = new HashMap<>();
		Properties apiProps = new Properties();
		apiProps.put("toCheckResponseIfError", true);
		HashMap<String, Properties> proxyChecks = new HashMap<>();
		proxyChecks.put(host, ProxyUtil.proxyCheck(host));
		long providerId = -1;
		try {
			providerId = Long.parseLong(props.getProperty("OAuthVal"));
		} catch (Exception e) {
			AMLog.debug("GCP :: collectDataFromURL :: invalid OAuthVal " + props.getProperty("OAuthVal")); // No I18N
		}
		String response = CloudUtility.getResponse(host, "POST".equalsIgnoreCase(method) ? "P" : "G", path, true, providerId, proxyChecks, body, false, apiProps); // No I18N
		result.put("responsecode", apiProps.getProperty("responseCode", "0"));
		result.put("htmlresponse", response != null ? response : apiProps.getProperty("errorResponse", "{}"));
		if (response == null) {
			result.put("error", apiProps.getProperty("error"));
		}
		return result;
	}

	public boolean isUrlResponsePassed(Map<String, Object> response) {
		return response != null && "200".equals(response.get("responsecode"));
	}

	private static String project(Properties props) {
		return props.getProperty("ProjectID").trim();
	}

	private static String errorMessage(Map<String, Object> response) {
		try {
			JSONObject error = new JSONObject((String) response.get("htmlresponse")).optJSONObject("error");
			if (error != null && StringUtils.isNotBlank(error.optString("message"))) {
				return error.optString("message");
			}
		} catch (Exception e) {
			AMLog.debug("GCP :: errorMessage :: " + e.getMessage()); // No I18N
		}
		return String.valueOf(response.get("error"));
	}

	private static Map<String, HashMap<String, String>> error(String message) {
		Map<String, HashMap<String, String>> failed = new HashMap<>();
		HashMap<String, String> details = new HashMap<>();
		details.put("message", message);
		failed.put("Error", details);
		return failed;
	}
}
