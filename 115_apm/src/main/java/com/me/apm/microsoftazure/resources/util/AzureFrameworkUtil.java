/*
 * Collects Azure Monitor metric values for one resource and passes them to the shared output
 * parser. getData loads the metric structure for the monitor type when it is absent, resets the
 * per-call error sets and scalar map, and calls getPerformanceMetrics. That method walks each
 * metric group and builds a request for each SCALAR group whose URL tags all resolved. It runs
 * those requests in parallel on a fixed thread pool. parseMetricResponse reduces each matched
 * metric's first time series to one number through getActualValueFromDataPoints and appends
 * mapping=value lines to the shared SCALAR list. The error sets and scalar map are instance fields
 * rewritten by each getData call, so an instance holds the state of its last call.
 */
package com.me.apm.microsoftazure.resources.util;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ProxyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AzureFrameworkUtil {

	/**
	 * Stays null until getData creates it. Filled from the Properties of tasks that returned a
	 * blank response.
	 */
	private Set<String> performanceMetricErrorMessages= null;
	private Set<String> performanceMetricErrorResponseMessages= null;
	private HashMap<String,String> scalarMetricsDataMap = null;
	/**
	 * Once set to true, it stays true for later calls on this instance; getData sets it for two
	 * monitor types.
	 */
	private boolean isScalarMetricsMapNeeded =false;

	/**
	 * Returns a new instance on each call, so per-call fields are not shared between callers.
	 */
	public static AzureFrameworkUtil getInstance() {
		return new AzureFrameworkUtil();
	}

	/**
	 * 
	 * @param isScalarMetricsMapNeeded set as True if the scalar metric values should also be kept in a map
	 */	
	public void setIsScalarMetricsMapNeeded(boolean isScalarMetricsMapNeeded) {
		this.isScalarMetricsMapNeeded = isScalarMetricsMapNeeded;
	}


	/**
	 * Returns the output parser's text. It returns an empty string when providerId is blank, or
	 * when anything throws, which includes a non-numeric providerId. filePath is used only when
	 * neither structure map has an entry for the monitor type.
	 */
	public String getData(Properties props, String resourceId, HashMap<String, String> replaceTagValues, HashMap<String, String> keys) {
		StringBuffer toReturn = new StringBuffer();
		long providerId = -1L;
		try {
			String monitorType = keys.get("MonitorType");
			if ((CloudUtility.configurationDataStructureMap.get(monitorType + "configKey") == null) && (CloudUtility.performanceMetricsStructureMap.get(monitorType + "metricKey") == null)) {
				CloudUtility.getFromXML(monitorType, keys.get("filePath"));
			}
			if (!StringUtils.isBlank(keys.get("providerId"))) {
				providerId = Long.parseLong(keys.get("providerId"));
				// SCALAR collects "name=value\n" lines. The two maps are left empty here but are
				// passed on to outputParser.
				HashMap<String, Object> mapWithValues = new HashMap<>();
				mapWithValues.put("SCALAR", new ArrayList<>());
				mapWithValues.put("configurationTabularData", new HashMap<>());
				mapWithValues.put("performanceMetricsData", new HashMap<>());
				performanceMetricErrorMessages= new HashSet<>();
				performanceMetricErrorResponseMessages= new HashSet<>();
				// For these two types the scalar map is switched on regardless of
				// setIsScalarMetricsMapNeeded; whenever it is on, it is recreated on each call.
				if("AzureLoadBalancer".equals(monitorType) || "AzureAppService".equals(monitorType)) {
					isScalarMetricsMapNeeded = true;
				}
				if(isScalarMetricsMapNeeded) {
					scalarMetricsDataMap = new HashMap<>();
				}
				getPerformanceMetrics(resourceId,replaceTagValues,mapWithValues,monitorType + "metricKey",keys.get("status"),keys.get("AzureAccountType"),providerId,props);
				if (performanceMetricErrorMessages != null && !performanceMetricErrorMessages.isEmpty()) {
					// Entries are joined with no separator, in HashSet order, which is
					// unspecified.
					props.setProperty("error", String.join("", performanceMetricErrorMessages));
				}
				if (performanceMetricErrorResponseMessages != null && !performanceMetricErrorResponseMessages.isEmpty()) {
					props.setProperty("errorResponse", String.join("", performanceMetricErrorResponseMessages));
				}
				if(AMLog.getLogLevel() == 4) {
					AMLog.debug("AzureFrameworkUtil::ResID::" + resourceId + ":::getData()::::Framed Map with values::"+mapWithValues);
				}
				toReturn.append(CloudUtility.getInstance().outputParser(mapWithValues, resourceId, monitorType));
			}
		} catch (final Exception e) {
			e.printStackTrace();
			AMLog.debug("AzureFrameworkUtil::ResID::" + resourceId + "::getData()::::Exception while executing getData()\nException::" + e.getMessage());
		}
		return toReturn.toString();
}		
	/**
	 *   Loops over each metric group of the given metric key
	 *  <br> Fetches the SCALAR metrics of each group in parallel when the status is RUNNING
	 *  <br> Otherwise adds "-" for each mapped SCALAR metric
	 *   		 	
	 * @param resourceId
	 * @param replaceTagValues
	 * @param confMap
	 * @param metricKey
	 * @param status
	 * @param azureAccountType
	 * @param providerId
	 * @param additionalInfo       with additional parameters like RequestHeaders, MetricsToBeCollected
	 */
	public void getPerformanceMetrics(String resourceId,HashMap<String, String> replaceTagValues, HashMap<String, Object> confMap,String metricKey,String status,String azureAccountType,long providerId,Properties additionalInfo) {
		// taskList, groupDataList and propsList are parallel lists. They are appended together
		// only in the RUNNING branch, so index i in each refers to the same group.
		Properties props = null;
		HashMap<String, HashMap<String, String>> groupData = null;
		List<HashMap<String, HashMap<String, String>>> groupDataList = new ArrayList<HashMap<String, HashMap<String, String>>>();
		List<Properties> propsList = new ArrayList<Properties>();
		try {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> performanceMetricsMap = (HashMap<String, Object>) CloudUtility.performanceMetricsStructureMap.get(metricKey);
			// If no structure exists for metricKey, this throws and the outer catch logs it, so
			// nothing is collected.
			Iterator<Map.Entry<String, Object>> metricGroupIterator = performanceMetricsMap.entrySet().iterator();
			List<Callable<String>> taskList = new ArrayList<>();
			while (metricGroupIterator.hasNext()) {
				Map.Entry<String, Object> entrySet = metricGroupIterator.next();
				// Inside a group, the entry keyed by the group's own name holds URLPATH, GROUP and
				// REPLACETAGS, and every other entry describes one metric.
				groupData = (HashMap<String, HashMap<String, String>>) entrySet.getValue();
				String groupName = entrySet.getKey(); //group id
				if(additionalInfo.get("NotSupportedGroupIDsInCurrentPoll") != null) {
					String notSupportedGroupIDs = (String) additionalInfo.get("NotSupportedGroupIDsInCurrentPoll");
					// This is a substring test: a group is skipped whenever its name appears
					// anywhere in the listed text.
					if(notSupportedGroupIDs.contains(groupName)) {
						continue;
					}
				}
				HashMap<String, String> urlDetails = groupData.get(groupName);
				String path = urlDetails.get("URLPATH");
				String hostname = AzureResourcesUtil.getAzureManagementAPIHost(azureAccountType);
				String group = urlDetails.get("GROUP");
				String replacetags = urlDetails.get("REPLACETAGS");
				HashMap<String, Object> urlMap = CloudUtility.URLReplacer(replacetags, replaceTagValues, path);
				boolean allReplaced = (boolean) urlMap.get("allReplaced");
				String urlpath = (String) urlMap.get("urlpath");
				// Groups with unresolved tags or a non-SCALAR type are skipped with no placeholder
				// lines.
				if (allReplaced && "SCALAR".equalsIgnoreCase(group)) {
				Set<String> metricNamesList = groupData.keySet();				
				Set<String> tempMetricsList = new HashSet<>(metricNamesList);
				tempMetricsList.remove(groupName); // Removing the Group ID
				props = new Properties();				  
				if (additionalInfo.get("toCheckResponseIfError") != null) {
					props.put("toCheckResponseIfError", true); // No I18N
				}
				if (additionalInfo.get("RequestHeaders") != null) { //No I18N
					props.put("RequestHeaders", additionalInfo.get("RequestHeaders")); //No I18N
				}
				// Only the exact status "RUNNING" triggers requests. Any other status adds
				// "Mapping=-" for each metric that has a MAPPINGNAME, so no request is made.
				if ("RUNNING".equals(status)) {
					HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
					proxyChecks.put(hostname, ProxyUtil.proxyCheck(hostname));
					if(additionalInfo.containsKey("MetricsToBeCollected")) {
						// When MetricsToBeCollected is given, the same list replaces the names in
						// every group's URL.
						urlpath = urlpath.replace("##MetricNames##", EnterpriseUtil.encodeString((String) additionalInfo.get("MetricsToBeCollected")));
					}
					else {
						// Names are joined in HashSet order and URL-encoded as a single
						// comma-separated value.
						urlpath = urlpath.replace("##MetricNames##", EnterpriseUtil.encodeString(String.join(",", tempMetricsList)));
					}
					// OAuth is chosen only for a positive id, so the -1 default or a 0 gives
					// false.
					boolean isOAuth = (providerId > 0) ? true : false;
					taskList.add(getCallableforAPIResponse(hostname,urlpath,isOAuth,providerId,props));
					groupDataList.add(groupData);
					propsList.add(props);
				} else {
					ArrayList<String> scalarMetricsList = (ArrayList<String>) confMap.get("SCALAR");
					for (String metricName: tempMetricsList) {
						HashMap<String, String> metricDetails = groupData.get(metricName);
						if (!StringUtils.isBlank(metricDetails.get("MAPPINGNAME"))) {
							scalarMetricsList.add(metricDetails.get("MAPPINGNAME") + "=" + "-" + "\n");
						}
					}
				}
			  }
			}
			// invokeAll blocks until every task finishes and returns futures in taskList order,
			// which keeps index aligned with groupDataList and propsList. An empty taskList yields
			// no futures.
			ExecutorService executor = Executors.newFixedThreadPool(AzureResourcesUtil.getMaxThreadCount());
			 try {
				 List<Future<String>> futures = executor.invokeAll(taskList);
				 int index=0;
			     for (Future<String> future : futures) {
						   try {
								// A task failure surfaces here as an ExecutionException. It is
								// caught below, and index still advances so the alignment is kept.
								String response = future.get();
							   if(!StringUtils.isBlank(response)) {
								parseMetricResponse(response,groupDataList.get(index),resourceId,confMap); // Pass the Corresonding Group Data to Get Mapped
						   }
							else {
								Properties taskProps = propsList.get(index);
								// A task's errorResponse is kept only when toCheckResponseIfError
								// was copied onto its Properties.
								if (taskProps.getProperty("error") != null) {
									performanceMetricErrorMessages.add(taskProps.getProperty("error"));
								}
								if (taskProps.get("toCheckResponseIfError") != null && taskProps.getProperty("errorResponse") != null) {
									performanceMetricErrorResponseMessages.add(taskProps.getProperty("errorResponse"));
								}
							 }
						   } catch(Exception e) {
							e.printStackTrace();
						}
						index++;
					}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				// Shutdown runs in finally so pool threads are released even after an
				// interruption.
				executor.shutdown();
			}
		} catch (final Exception e) {
			e.printStackTrace();
			AMLog.debug("AzureFrameworkUtil::[" + resourceId + "]::getPerformanceMetrics()::Exception while getting data from Azure Metric API::Reason::" + e.getMessage());
		}
	}
	
	/**
	 * Needs a JSON object with a non-empty "value" array. Each element whose name.value matches a
	 * group metric with a MAPPINGNAME yields one line, and other elements are ignored. A failure
	 * on one element is caught so the rest are still parsed.
	 */
	private void parseMetricResponse(String response, HashMap<String, HashMap<String, String>> groupData, String resourceId, HashMap<String, Object> confMap) {
		JSONObject metricsJsonObject = null;
		String metricName = null;
		try {
			metricsJsonObject = new JSONObject(response);
			if (metricsJsonObject != null && metricsJsonObject.has("value") && metricsJsonObject.getJSONArray("value") != null && metricsJsonObject.getJSONArray("value").length() > 0) {
				ArrayList<String> scalarMetricsList = (ArrayList<String>) confMap.get("SCALAR");
				JSONArray metricList = metricsJsonObject.getJSONArray("value");
		for (int i = 0; i < metricList.length(); i++) {
			try {
				JSONObject metric = metricList.getJSONObject(i);
				if (metric.has("name") && metric.getJSONObject("name") != null && metric.getJSONObject("name").has("value")) {
					metricName = metric.getJSONObject("name").getString("value");
					if(!StringUtils.isBlank(metricName) && groupData.get(metricName) !=null && !StringUtils.isBlank( groupData.get(metricName).get("MAPPINGNAME"))){
				// The -1 sentinels remain when there is no time series or no data points.
				double value = -1;
				long roundValue = -1;
				// Defaults are the average statistic with decimals kept, unless the metric's
				// definition overrides them.
				String statistic = "average";
				String decimal = "TRUE";
				boolean isRecentDataPointNeeded = false;
				HashMap<String, String> metricMap = groupData.get(metricName);
				if(!StringUtils.isBlank( groupData.get(metricName).get("MAPPINGNAME"))) {
					if (!StringUtils.isBlank(metricMap.get("STATISTIC"))) {
						statistic = metricMap.get("STATISTIC");
					}
					if (!StringUtils.isBlank(metricMap.get("DECIMAL"))) {
						decimal = metricMap.get("DECIMAL");
					}
					if (!StringUtils.isBlank(metricMap.get("RECENTDATAPOINT")) && "YES".equalsIgnoreCase(metricMap.get("RECENTDATAPOINT"))) {
						isRecentDataPointNeeded = true;
					}

					if (metric.has("timeseries") && metric.getJSONArray("timeseries") != null && metric.getJSONArray("timeseries").length() > 0) {
						// Only the first time series is used.
						JSONObject dataObject = metric.getJSONArray("timeseries").getJSONObject(0);
						if (dataObject != null && dataObject.has("data") && !dataObject.isNull("data") && dataObject.getJSONArray("data").length() > 0) {
							JSONArray data = dataObject.getJSONArray("data");
							value = getActualValueFromDataPoints(statistic, data, isRecentDataPointNeeded);
							// Rounding applies only when DECIMAL is FALSE and the value is
							// non-negative; for example, 2.6 becomes 3, while -1 leaves roundValue
							// at -1.
							if ("FALSE".equalsIgnoreCase(decimal) && value >= 0) {
								roundValue = Math.round(value);
							}
						}
					}
				}
				// With DECIMAL FALSE the long roundValue is passed, otherwise the double.
				String finalValue = CloudUtility.checkMetricResult("FALSE".equalsIgnoreCase(decimal) ? roundValue : value).toString();
				if(isScalarMetricsMapNeeded) {
					// Keyed by mapping name, so a later metric with the same mapping overwrites
					// the earlier value, while the list below keeps both.
					scalarMetricsDataMap.put(groupData.get(metricName).get("MAPPINGNAME"), finalValue);
				}
				scalarMetricsList.add(groupData.get(metricName).get("MAPPINGNAME") + "=" + finalValue + "\n");
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AzureFrameworkUtil::[" + resourceId + "]::parseMetricResponse()::Exception while looping individual Metric JSON Object::Reason::" + e.getMessage());
			}
		     }
			}
	} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AzureFrameworkUtil::[" + resourceId + "]::parseMetricResponse()::Exception while parsing Azure Metric API response::Reason::" + e.getMessage());
		     }
	}
	
    /**
     * Returns -1 when data is null or empty, when no point has the statistic key, or when the
     * statistic name is none of the four handled. The key lookup is case-sensitive, but the
     * statistic name is matched case-insensitively. For example, average over {average:2}, {},
     * {average:4} is 6 / 2 = 3.
     */
    public static double getActualValueFromDataPoints(String statistic, JSONArray data, boolean isRecentDataPointNeeded) {
		double toReturn = -1, temp;
		try {
			if (data == null || data.length() <= 0) {
				return toReturn;
			}

			int size = data.length();
			if (isRecentDataPointNeeded) {
				// Scans from the last point backwards and returns the first one that has the key.
				// A point that throws is logged and the scan continues with earlier points.
				for (int i = size - 1; i >= 0; i--) {
					try {
						JSONObject dataPoint = data.getJSONObject(i);
						if (dataPoint != null && dataPoint.has(statistic)) {
							toReturn = dataPoint.getDouble(statistic);
							break;
						}
					} catch (Exception e) {
						AMLog.debug("AzureMonitor::Statistic::" + statistic + "::DataPoints=" + data
								+ "::getActualValueFromDataPoints()::Exception occurred while retriving recent data point::[" + e.getMessage() + "]");
						e.printStackTrace();
					}
				}
				return toReturn;
			}

			double totalValue = 0;
			List<Double> validDatapoints = new ArrayList<Double>();
			for (int i = 0; i < size; i++) {
				// A non-object element throws here and aborts the whole aggregation, and -1 is
				// returned.
				JSONObject dataPoint = data.getJSONObject(i);
				if (dataPoint != null && dataPoint.has(statistic)) {
					temp = dataPoint.getDouble(statistic);
					totalValue += temp;
					validDatapoints.add(temp);
				}
			}

			size = validDatapoints.size();
			if (size <= 0) {
				return toReturn;
			}

			if ("average".equalsIgnoreCase(statistic)) {
				toReturn = totalValue / size;
			} else if ("total".equalsIgnoreCase(statistic)) {
				toReturn = totalValue;
			} else if ("maximum".equalsIgnoreCase(statistic)) {
				// For example, [1, 5, 3] sorts to [1, 3, 5], giving 5 for maximum and 1 for
				// minimum.
				Collections.sort(validDatapoints);
				toReturn = validDatapoints.get(size - 1);
			} else if("minimum".equalsIgnoreCase(statistic)) {
				Collections.sort(validDatapoints);
				toReturn = validDatapoints.get(0);
			}
		} catch (Exception e) {
			AMLog.debug("AzureMonitor::Statistic::" + statistic + "::DataPoints=" + data
					+ "::getActualValueFromDataPoints()::Exception occurred while aggregating data points::[" + e.getMessage() + "]");
			e.printStackTrace();
		}
		return toReturn;
	}
    
    /**
     * To get Callable Object for each API
     * @param hostname
     * @param urlPath
     * @param isOAuth
     * @param providerId
     * @param props
     * @return
     */
    private static Callable<String> getCallableforAPIResponse(String hostname,String urlPath,boolean isOAuth,long providerId,Properties props) {
    	// The proxy check and the GET request run on the pool thread when the task is called.
    	// props belongs to this task alone and is read afterwards for error and errorResponse when
    	// the response is blank.
    	Callable<String> callableForAPI = new Callable<String>() {
			@Override
			public String call() throws Exception {
				HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
				proxyChecks.put(hostname, ProxyUtil.proxyCheck(hostname));
				String response = CloudUtility.getResponse(hostname,"G", urlPath, isOAuth, providerId, proxyChecks, null, false, props); // For RUNNING Health Status
				return response;
			}
		};
		return callableForAPI;
    }
    /**
     * to get map with scalar metric values, filled when isScalarMetricsMapNeeded is true
     * @return
     */
	public HashMap<String, String> getScalarMapWithData() {
		// Null until getData has run with the scalar map enabled, since only that
		// path creates the map.
		return scalarMetricsDataMap;
	}
}
