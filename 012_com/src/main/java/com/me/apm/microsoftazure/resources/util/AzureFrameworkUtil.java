/*
 * Fetches Azure Metrics API data for one resource and turns it into "MAPPINGNAME=value" lines,
 * which CloudUtility.outputParser then formats. getData loads the monitor type's structure from
 * XML when it is not cached and builds the result map. It then calls getPerformanceMetrics, which,
 * for each SCALAR group whose URL tags were all replaced, either calls the API and hands the
 * response to parseMetricResponse, or writes "-" for each metric. parseMetricResponse reduces each
 * metric's first timeseries with getActualValueFromDataPoints. Failed calls add their error text
 * to a static set that getData creates before the run and sets to null afterwards, so
 * getPerformanceMetrics expects getData to have created it.
 */
package com.me.apm.microsoftazure.resources.util;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.ProxyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AzureFrameworkUtil {

	/**
	 * Holds the error text of failed metric calls for the current getData run only; shared static
	 * state, guarded by getData being synchronized.
	 */
	private static Set<String> performanceMetricErrorMessages = null;

	/**
	 * Returns a fresh instance on each call; every other member is static and needs no instance.
	 */
	public static AzureFrameworkUtil getInstance() {
		AzureFrameworkUtil azureFrameworkUtil = new AzureFrameworkUtil();
		return azureFrameworkUtil;
	}
	
	/**
	 * Returns the parsed output. It returns an empty string when providerId is blank, or when
	 * anything, including parsing providerId, throws before the final append.
	 */
	public static synchronized String getData(Properties props, String resourceId, HashMap<String, String> replaceTagValues, HashMap<String, String> keys){
		StringBuffer toReturn = new StringBuffer();
		long providerId = -1;
		try {
			String monitorType = keys.get("MonitorType");
			// XML is read only when neither the configuration structure (key suffix "configKey")
			// nor the metric structure (suffix "metricKey") is cached for this monitor type.
			if(CloudUtility.configurationDataStructureMap.get(monitorType+"configKey") == null && CloudUtility.performanceMetricsStructureMap.get(monitorType+"metricKey") ==null) {
				CloudUtility.getFromXML(monitorType, keys.get("filePath"));
			}
			if(!StringUtils.isBlank(keys.get("providerId"))) {
				providerId = Long.parseLong(keys.get("providerId"));
				HashMap<String,Object> mapWithValues = new HashMap<String,Object>();
				// Only the "SCALAR" list is filled in this class; the two tabular maps are handed
				// to outputParser empty.
				mapWithValues.put("SCALAR", new ArrayList<String>());
				mapWithValues.put("configurationTabularData", new HashMap<String,HashSet<String>>());
				mapWithValues.put("performanceMetricsData", new HashMap<String,HashSet<String>>());
				
				// A new set per run keeps errors from an earlier resource out of this one.
				performanceMetricErrorMessages = new HashSet<String>();
				
				getPerformanceMetrics(resourceId, replaceTagValues, mapWithValues, monitorType+"metricKey", keys.get("status"), providerId);
				
				if(!performanceMetricErrorMessages.isEmpty()) {
					// Several distinct errors are joined with no separator into one "error"
					// property.
					props.setProperty("error", String.join("", performanceMetricErrorMessages));
				}

				if(AMLog.getLogLevel() == 4) {
					AMLog.debug("AzureFrameworkUtil::getData()::"+resourceId+"::Framed Map with values::"+mapWithValues);
				}
				
				toReturn.append(CloudUtility.getInstance().outputParser(mapWithValues, resourceId, monitorType));
			}
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AzureFrameworkUtil::["+resourceId+"]::getData()::Exception while executing getData()::Reason::"+e.getMessage());
		}
		// Runs after success or failure, so the set never outlives one call.
		performanceMetricErrorMessages = null;
		return toReturn.toString();
	}
	
	/**
	 * Method to to invoke Azure Metrics API to fetch data point for the corresponding metric 
	 * @param resourceId
	 * @param replaceTagValues
	 * @param confMap
	 * @param metricKey
	 * @param status
	 * @param providerId
	 */
	public static void getPerformanceMetrics(String resourceId, HashMap<String, String> replaceTagValues, HashMap<String, Object> confMap, String metricKey, String status, long providerId){
		try {
			// Each entry maps a group name to groupData. groupData holds the group's URL settings
			// under the group name itself and one details map under each metric name.
			HashMap<String, Object> performanceMetricsMap = (HashMap<String, Object>)CloudUtility.performanceMetricsStructureMap.get(metricKey);
			
			Iterator<Map.Entry<String, Object>> metricGroupIterator = performanceMetricsMap.entrySet().iterator();
			
			while(metricGroupIterator.hasNext()) {
				
				Map.Entry<String, Object> entrySet = metricGroupIterator.next();
				HashMap<String,HashMap<String,String>> groupData = (HashMap<String,HashMap<String,String>>)entrySet.getValue();
				String groupName = entrySet.getKey();
				
				HashMap<String,String> urlDetails = (HashMap<String,String>)groupData.get(groupName);
				String path = urlDetails.get("URLPATH");
				String hostname = urlDetails.get("HOSTNAME");
				String group = urlDetails.get("GROUP");
				String replacetags = urlDetails.get("REPLACETAGS");
				
				HashMap<String,Object> urlMap = CloudUtility.URLReplacer(replacetags, replaceTagValues, path);
				boolean allReplaced = (boolean)urlMap.get("allReplaced");
				String urlpath = (String)urlMap.get("urlpath");

				// Groups whose tags could not all be replaced, and groups of any other type, add
				// nothing at all.
				if(allReplaced && "SCALAR".equalsIgnoreCase(group)) {
					String metricName = null;
					Set<String> metricNamesList = groupData.keySet();
					// Works on a copy so removing the group name leaves the cached structure
					// intact; what remains are the metric names.
					Set<String> tempMetricsList = new HashSet<String>(metricNamesList);
					tempMetricsList.remove(groupName);
					Properties props = new Properties();
					if("RUNNING".equals(status)) {
						HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
						proxyChecks.put(hostname, ProxyUtil.proxyCheck(hostname));
						// All metric names of the group go into one request, comma-joined into the
						// ##MetricNames## placeholder, in HashSet iteration order.
						urlpath = urlpath.replace("##MetricNames##", String.join(",", tempMetricsList));
						
						boolean isOAuth = false;
						// Only a positive providerId selects OAuth.
						if(providerId > 0){
							isOAuth = true;
						}
						
						// props is passed so the call can leave an "error" property, which is read
						// when the response is blank.
						String response = CloudUtility.getResponse(hostname, "G", urlpath, isOAuth, providerId, proxyChecks, null, false, props);
						if(!StringUtils.isBlank(response)){
							parseMetricResponse(response, groupData, resourceId, confMap);
						}
						else{
							performanceMetricErrorMessages.add(props.getProperty("error"));
						}
					}
					else{
						// When status is not RUNNING, no request is made and each metric with a
						// mapping name is written as "name=-".
						ArrayList<String> scalarMetricsList = (ArrayList<String>)confMap.get("SCALAR");
						Iterator<String> itr = tempMetricsList.iterator();
						while(itr.hasNext()) {
							metricName = (String)itr.next();
							HashMap<String, String> metricDetails = groupData.get(metricName);
							
							if(!StringUtils.isBlank(metricDetails.get("MAPPINGNAME"))) {
								scalarMetricsList.add(metricDetails.get("MAPPINGNAME")+"="+"-"+ "\n");
							}
						}
					}
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AzureFrameworkUtil::["+resourceId+"]::getPerformanceMetrics()::Exception while getting data from Azure Metric API::Reason::"+e.getMessage());
		}
	}
	
	/**
	 * Method to parse the Azure metric API response
	 * @param response
	 * @param groupData
	 * @param resourceId
	 * @param confMap
	 */
	public static void parseMetricResponse(String response, HashMap<String, HashMap<String, String>> groupData, String resourceId, HashMap<String, Object> confMap){
		JSONObject metricsJsonObject = null;
		String metricName = null;
		try {
			metricsJsonObject = new JSONObject(response);
			// A response without a non-empty "value" array adds nothing to the SCALAR list.
			if(metricsJsonObject != null && metricsJsonObject.has("value") && metricsJsonObject.getJSONArray("value") != null && metricsJsonObject.getJSONArray("value").length() > 0){
				
				ArrayList<String> scalarMetricsList = (ArrayList<String>)confMap.get("SCALAR");
				JSONArray metricList = metricsJsonObject.getJSONArray("value");
				for(int i=0; i < metricList.length(); i++){
					// A per-metric try keeps one malformed metric from stopping the rest of the
					// array.
					try{
						JSONObject metric = metricList.getJSONObject(i);
						if(metric.has("name") && metric.getJSONObject("name") != null && metric.getJSONObject("name").has("value")){
							metricName = metric.getJSONObject("name").getString("value");
							// Metrics returned by the API but absent from groupData, or lacking a
							// mapping name, are skipped.
							if(!StringUtils.isBlank(metricName) && groupData.get(metricName) != null){
								if(!StringUtils.isBlank(groupData.get(metricName).get("MAPPINGNAME"))){
									
									// Defaults are value -1 when no usable data exists, the
									// "average" statistic, and decimals kept.
									double value = -1D;
									String statistic = "average";
									String decimal = "TRUE";
									boolean isRecentDataPointNeeded = false;
									HashMap<String, String> metricMap = groupData.get(metricName);
									if(!StringUtils.isBlank(metricMap.get("MAPPINGNAME"))){
										if(!StringUtils.isBlank(metricMap.get("STATISTIC"))){
											statistic = metricMap.get("STATISTIC");
										}
										if(!StringUtils.isBlank(metricMap.get("DECIMAL"))){
											decimal = metricMap.get("DECIMAL");
										}
										if(!StringUtils.isBlank(metricMap.get("RECENTDATAPOINT")) && "YES".equalsIgnoreCase(metricMap.get("RECENTDATAPOINT"))){
											isRecentDataPointNeeded = true;
										}
										
										if(metric.has("timeseries") && metric.getJSONArray("timeseries") != null && metric.getJSONArray("timeseries").length() > 0){
											JSONObject dataObject = metric.getJSONArray("timeseries").getJSONObject(0);
											// More than one data point is required; with exactly
											// one point, value stays -1 and is still written
											// below.
											if(dataObject != null && dataObject.has("data") && !dataObject.isNull("data") && dataObject.getJSONArray("data").length() > 1){
												JSONArray data = dataObject.getJSONArray("data");
												value = getActualValueFromDataPoints(statistic, data, isRecentDataPointNeeded);
												// Only positive values are rounded, so the -1 marker
												// is never altered.
												if("FALSE".equalsIgnoreCase(decimal) && value > 0D){
													value = Math.round(value);
												}
											}
										}
									}
									
									scalarMetricsList.add(groupData.get(metricName).get("MAPPINGNAME")+"="+CloudUtility.checkMetricResult(value)+"\n");
								}
							}
						}
					}
					catch(Exception e){
						e.printStackTrace();
						AMLog.debug("AzureFrameworkUtil::["+resourceId+"]::parseMetricResponse()::Exception while looping individual Metric JSON Object::Reason::"+e.getMessage());
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
			AMLog.debug("AzureFrameworkUtil::["+resourceId+"]::parseMetricResponse()::Exception while parsing Azure Metric API response::Reason::"+e.getMessage());
		}
	}
	
	/**
	 * Returns -1 for null or empty data, for a missing statistic in recent mode, for any failure,
	 * and for a statistic other than "average" or "total" in aggregate mode.
	 */
	public static double getActualValueFromDataPoints(String statistic, JSONArray data, boolean isRecentDataPointNeeded) {
		double toReturn = -1D;
		try {
			if(data != null && data.length() > 0) {
				int size = data.length();
				if(isRecentDataPointNeeded) {
					// Recent mode reads the second-to-last point. For example, a size of 5 reads
					// index 3, and a single point reads index 0.
					JSONObject lastDataPoint = data.getJSONObject(size > 1 ? size-2 : 0);
					if(lastDataPoint != null && lastDataPoint.has(statistic)) {
						try {
							toReturn = lastDataPoint.getDouble(statistic);
						}
						catch(Exception e) {
							AMLog.debug("AzureMonitor::Statistic::"+statistic+"::DataPoints="+data+"::getActualValueFromDataPoints()::Exception occurred while retriving recent data point::["+e.getMessage()+"]");
							e.printStackTrace();
						}
					}
				}
				else {
					// A point without the statistic adds nothing and is not counted in the divisor.
					// For example, values 2 and 4 plus one missing point give 6/2 = 3.
					double totalValue = 0D;
					int count = 0;
					for(int i=0;i<size;i++) {
						JSONObject dataPoint = data.getJSONObject(i);
						if(dataPoint != null && dataPoint.has(statistic)) {
							totalValue += dataPoint.getDouble(statistic);
							count++;
						}
					}
					
					// An average with no counted points stays -1, since count is 0 and no division
					// happens.
					if("average".equalsIgnoreCase(statistic)) {
						if(count > 0) {
							toReturn = totalValue/count;
						}
					}
					else if("total".equalsIgnoreCase(statistic)) {
						// A total is the plain sum; values 2 and 4 give 6. If no point has the
						// statistic, the result is 0 rather than -1.
						toReturn = totalValue;
					}
				}
			}
		}
		catch(Exception e) {
			AMLog.debug("AzureMonitor::Statistic::"+statistic+"::DataPoints="+data+"::getActualValueFromDataPoints()::Exception occurred while aggregating data points::["+e.getMessage()+"]");
			e.printStackTrace();
		}
		return toReturn;
	}
}
