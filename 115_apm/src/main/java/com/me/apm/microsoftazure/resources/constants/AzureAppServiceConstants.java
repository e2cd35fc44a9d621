/*
 * Supplies fixed lookup data for monitoring an Azure App Service site: configuration attribute
 * names mapped to paths in the site's JSON, metric group names, time settings for some groups, the
 * resource URL template with its query suffix, and the state metric name and expected value. Every
 * member is static. The two methods that return maps build a new map on each call, so callers may
 * change the result without affecting later calls. A shared function turns collected performance
 * values into newline-separated key=value text, dividing request and byte counts by the poll
 * interval.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.logging.AMLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

public class AzureAppServiceConstants {

	public static final String API_VERSION = "?api-version=2022-03-01";
	/**
	 * Positions {0}, {1} and {2} sit in the subscription, resource group and site segments of the
	 * path; getAPI and getGetAPI return the same text as a literal.
	 */
	public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Web/sites/{2}";

	/**
	 * Most values are dotted paths into the site JSON, and two are top-level fields. WebAppVersion
	 * is an expression that joins the Linux and Windows version fields into one value.
	 * AppServiceServerFarmID and AppServicePlanName both read serverFarmId.
	 */
	public static Map<String, String> getConfigMetricMapping() {
		Map<String, String> CONFIG_METRIC_MAPPING = new HashMap();
		CONFIG_METRIC_MAPPING.put("AppServiceAcceptOnlyHTTPsRequests", "properties.httpsOnly");
		CONFIG_METRIC_MAPPING.put("AppServiceWebAppUsage", "properties.usageState");
		CONFIG_METRIC_MAPPING.put("AppServiceServerFarmID", "properties.serverFarmId");
		CONFIG_METRIC_MAPPING.put("AppServiceDefaultHostName", "properties.defaultHostName");
		CONFIG_METRIC_MAPPING.put("AppServiceContainersize", "properties.containerSize");
		CONFIG_METRIC_MAPPING.put("AppServiceRepositorySiteName", "properties.repositorySiteName");
		CONFIG_METRIC_MAPPING.put("AppServiceMemorytimequotaDaily", "properties.dailyMemoryTimeQuota");
		CONFIG_METRIC_MAPPING.put("AppServiceWebAppEnabled", "properties.enabled");
		CONFIG_METRIC_MAPPING.put("AppServiceWebappkind", "kind");
		CONFIG_METRIC_MAPPING.put("AppServiceLastModifiedTime", "properties.lastModifiedTimeUtc");
		CONFIG_METRIC_MAPPING.put("AppServiceVNetContentSharing", "properties.vnetContentShareEnabled");
		CONFIG_METRIC_MAPPING.put("AppServiceWebAppAvailbilitystate", "properties.availabilityState");
		CONFIG_METRIC_MAPPING.put("AppServiceWebAppstate", "properties.state");
		CONFIG_METRIC_MAPPING.put("AppServiceLocation", "location");
		CONFIG_METRIC_MAPPING.put("AppServicePublicAccess", "properties.publicNetworkAccess");
		CONFIG_METRIC_MAPPING.put("Reserved", "properties.reserved");
		CONFIG_METRIC_MAPPING.put("AppServicePlanName", "properties.serverFarmId");
		CONFIG_METRIC_MAPPING.put("NumberOfWorkers", "properties.siteConfig.numberOfWorkers");
		CONFIG_METRIC_MAPPING.put("WebAppVersion", "$.concat($.properties.siteConfig.linuxFxVersion,$.properties.siteConfig.windowsFxVersion)");
		CONFIG_METRIC_MAPPING.put("FTPHostName", "properties.ftpsHostName");
		CONFIG_METRIC_MAPPING.put("FTPUserName", "properties.ftpUsername");
		return CONFIG_METRIC_MAPPING;
	}

	/**
	 * Arrays.asList gives a fixed-size list, and getFrameworkGroupNames returns this same
	 * instance, so add or remove on the result throws UnsupportedOperationException.
	 */
	public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays
			.asList(new String[] { "AppServicePlatformMetrics", "FileSystemUsageGroup", "HealthCheckStatusGroup",
					"AdditionalMetrics" });

	/**
	 * The same name is a key in the configuration mapping, so this attribute is read from
	 * properties.state.
	 */
	public static final String PERF_ATTRIBUTE_NAME = "AppServiceWebAppstate";
	public static final String STATE_METRIC_NAME = "State";
	public static final String STATE_METRIC_VALUE = "Running";

	public static String getPerfAttributeName() {
		return PERF_ATTRIBUTE_NAME;
	}

	public static String getStateMetricName() {
		return STATE_METRIC_NAME;
	}

	public static String getStateMetricValue() {
		return STATE_METRIC_VALUE;
	}
	
	/**
	 * Double-brace initialisation builds anonymous HashMap subclasses anew on each call. Only two
	 * groups have entries, so a lookup for any other group returns null.
	 */
	public static Map<String, Map<String, String>> getGroupSpecificData() {
		return new HashMap<String, Map<String, String>>() {
			{
				put("FileSystemUsageGroup", new HashMap<String, String>() {
					{
						// Time intervals are ISO 8601 duration strings.
						put("TimeInterval", "PT6H");
						put("PollInterval", "720");
					}
				});
				
				put("HealthCheckStatusGroup", new HashMap<String, String>() {
					{
						put("TimeInterval", "PT5M");
						put("PollInterval", "10");
					}
				});
			}
		};
	}

	public static List<String> getFrameworkGroupNames() {
		return FRAMEWORK_GROUP_NAMES;
	}

	public static String getAPI() {
		return "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Web/sites/{2}";
	}

	public static String getGetAPI() {
		return "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Web/sites/{2}";
	}

	public static String getAPIVersion() {
		return "?api-version=2022-03-01";
	}
	
	/**
	 * Returns an empty string when props is null or has no performanceData. performanceData must
	 * be a HashMap<String,String>, and pollintervalinmin must be present as a Long, because it is
	 * unboxed outside the per-entry try.
	 */
	public static Function<Properties, String> getFormattedValuesForPerformanceMetrics = (props) -> {
		StringBuilder toReturn = new StringBuilder();
		if (props != null && props.get("performanceData") != null) {
			HashMap<String, String> performanceData = (HashMap<String, String>) props.get("performanceData");
			long pollInterval = (Long)props.get("pollintervalinmin");
			for (Map.Entry<String, String> entrySet : performanceData.entrySet()) {
				try {
					String key = entrySet.getKey();
					String value = entrySet.getValue();
					// Blank values and "N.D" skip conversion but are still written unchanged at
					// the append below.
					if (StringUtils.isNotBlank(value) && !"N.D".equals(value)) {
						if ("Requests".equals(key)) {
							// Adds an extra line; the raw Requests line is still written below.
							// For example, Requests=300 with a poll interval of 5 gives
							// RequestsPerMin=60.0 and Requests=300. The division is on doubles, so
							// an interval of zero gives Infinity rather than an exception.
							toReturn.append("RequestsPerMin" + "=" + (Double.parseDouble(value) / pollInterval) + "\n");
						} else if ("BytesReceived".equals(key) || "BytesSent".equals(key)) {
							// For example, BytesSent=6000 with a poll interval of 5 gives 6000 /
							// 300 = 20.0.
							value = String.valueOf(Double.parseDouble(value) / (pollInterval * 60)); // Converting the total over the poll interval to a per-second rate
						}
					}
					// If parseDouble throws above, this append is skipped, so an entry with a
					// non-numeric value is dropped from the output.
					toReturn.append(key).append("=").append(value).append("\n");
				} catch (final Exception e) {
					// The failure is logged and the loop moves on to the next entry.
					AMLog.debug("Azure::AzureAppService::ResID::"+props.getProperty("resourceid")+"::getFormattedValuesForPerformanceMetrics::Exception occured while parsing azure metrics::Message="+e.getMessage());
					e.printStackTrace();
				}
			}
		}
		return toReturn.toString();
	};
}
