/*
 * Collects Azure metric values for one resource and turns them into the text that CloudUtility's
 * output parser builds. getData loads the metric structure for the monitor type if needed. Only
 * when a providerId is given does it build a result map and call getPerformanceMetrics, which
 * walks each metric group, fills its URL template, requests the metrics and passes the JSON to
 * parseMetricResponse. That parser reduces each metric's first time series to one number through
 * getActualValueFromDataPoints and appends "MAPPINGNAME=value" lines to the shared SCALAR list.
 * Error texts gathered in two instance sets are copied into the caller's Properties; getData
 * creates those sets, so it must run before getPerformanceMetrics on the same instance.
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

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AzureFrameworkUtil {

	/**
	 * Distinct error texts from failed metric requests during the current getData call; being a
	 * set, repeated messages collapse to one.
	 */
	private Set<String> performanceMetricErrorMessages =null;
	private Set<String> performanceMetricErrorResponseMessages = null;
	
	/**
	 * Returns a new object on every call, so the per-call error sets are never shared between
	 * callers.
	 */
	public static AzureFrameworkUtil getInstance() {
		return new AzureFrameworkUtil();
	}
	
	
	
	/**
	 * Returns the parsed output text, or an empty string when providerId is blank or any step
	 * throws. For MonitorType "X" the structure keys are "XconfigKey" and "XmetricKey".
	 */
	public String getData(Properties props, String resourceId, HashMap<String, String> replaceTagValues, HashMap<String, String> keys) {
		StringBuffer toReturn = new StringBuffer();
		long providerId = -1;
		
		try {
			String monitorType = keys.get("MonitorType");
			// The XML at keys "filePath" is read only when neither structure map has an entry for
			// this type, so later calls reuse the loaded structure.
			if ((CloudUtility.configurationDataStructureMap.get(monitorType+"configKey") == null) && (CloudUtility.performanceMetricsStructureMap.get(monitorType+"metricKey") == null) ) { //NO I18N
                CloudUtility.getFromXML(monitorType, keys.get("filePath")); //NO I18N
            }
			
			// Without a providerId nothing is collected; a non-numeric id makes parseLong throw,
			// and the catch below also leaves the result empty.
			if(!StringUtils.isBlank(keys.get("providerId"))){ //NO I18N
                providerId = Long.parseLong(keys.get("providerId")); //NO I18N
			
			
			 // Map shape handed to outputParser: a SCALAR list and two empty maps, of which only
			 // SCALAR is filled in this class.
			 HashMap<String, Object> mapWithValues = new HashMap<String, Object>();
			 mapWithValues.put("SCALAR", new ArrayList());
             mapWithValues.put("configurationTabularData", new HashMap());
             mapWithValues.put("performanceMetricsData", new HashMap());
             // Reset on every call so errors from an earlier poll do not leak into this one.
             performanceMetricErrorMessages = new HashSet<String>();
             performanceMetricErrorResponseMessages = new HashSet<String>();
             
             getPerformanceMetrics(resourceId, replaceTagValues, mapWithValues, monitorType+"metricKey", keys.get("status"), providerId, props); //NO I18N
             
             // Messages are joined with no separator and in set order, which is not fixed.
             if(performanceMetricErrorMessages != null && !performanceMetricErrorMessages.isEmpty()) {
 				props.setProperty("error", String.join("", performanceMetricErrorMessages)); //NO I18N
 			}
		
 			if(performanceMetricErrorResponseMessages != null && !performanceMetricErrorResponseMessages.isEmpty()) {
 				props.setProperty("errorResponse", String.join("", performanceMetricErrorResponseMessages)); //NO I18N
 			}
 			
 			
 			// The level check avoids building the large map string when debug logging is off.
 			if (AMLog.getLogLevel() == 4) {
                AMLog.debug("AzureFrameworkUtil::getData()::" +resourceId+"::Framed Map with values::" +mapWithValues); //NO I18N
            }
 			toReturn.append(CloudUtility.getInstance().outputParser(mapWithValues, resourceId, monitorType)); //NO I18N
           }
			
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AzureFrameworkUtil::["+resourceId+"]::getData()::Exception while executing getData()::Reason::"+e.getMessage()); //NO I18N
		}
		
		
		return toReturn.toString();
		
	}
	
	/**
	 * Fills the "SCALAR" ArrayList in confMap, which must already exist. An exception in any group
	 * stops the remaining groups, and only the log records it.
	 */
	public void getPerformanceMetrics(String resourceId, HashMap<String, String> replaceTagValues, HashMap<String, Object> confMap, String metricKey, String status, long providerId, Properties additionalInfo) {
		
		
		
		try {
			
			
			// Each group name maps to group data whose entry under the group name itself holds URL
			// details; every other key is a metric name with its attributes.
			HashMap<String, Object>   performanceMetricsMap = (HashMap<String, Object>) CloudUtility.performanceMetricsStructureMap.get(metricKey);
               
         	 Iterator<Map.Entry<String, Object>> metricGroupIterator = performanceMetricsMap.entrySet().iterator();
         	
         	while (metricGroupIterator.hasNext()) {
         		Map.Entry<String, Object> entrySet = metricGroupIterator.next();
         		HashMap<String, HashMap<String, String>> groupData = (HashMap<String, HashMap<String, String>>) entrySet.getValue();
         		String groupName  = entrySet.getKey();
         		// The check is a substring match, so group "CPU" is also skipped when the list
         		// holds "CPUGroup".
         		if(additionalInfo.get("NotSupportedGroupIDsInCurrentPoll") != null) {//no i18n
         			String notSupportedGroupIDs = (String) additionalInfo.get("NotSupportedGroupIDsInCurrentPoll"); //no i18n
            		if(notSupportedGroupIDs.contains(groupName)) {
            			// Skip groups that are not supported in the current poll
            			continue;
            		}
         		
         		}
         		HashMap<String, String> urlDetails = groupData.get(groupName);
         		String path = urlDetails.get("URLPATH");
         		String hostname = urlDetails.get("HOSTNAME");
         		String group = urlDetails.get("GROUP");
         		String replacetags = urlDetails.get("REPLACETAGS");
         		// Groups whose tags cannot all be replaced, or whose GROUP is not SCALAR, add
         		// nothing to the output.
         		HashMap<String, Object> urlMap =   CloudUtility.URLReplacer(replacetags, replaceTagValues, path);
         		boolean allReplaced		=     (Boolean) urlMap.get("allReplaced");

    			String urlpath			=   (String) urlMap.get("urlpath");
    			
    			if(allReplaced && "SCALAR".equalsIgnoreCase(group)) {
         			Set<String> metricNamesList = groupData.keySet();
         			// A copy is needed because removing from keySet() directly would delete the
         			// group's URL entry from groupData itself.
         			Set<String> tempMetricsList = new HashSet(metricNamesList);
         			tempMetricsList.remove(groupName);
         			// Request-scoped properties; after a blank response its "error" and
         			// "errorResponse" values are read back into the error sets.
         			Properties props = new Properties();
         			if(additionalInfo.get("toCheckResponseIfError") != null){
                 		props.put("toCheckResponseIfError",true);
					}
         			
         			if(additionalInfo.get("RequestHeaders") != null) {
                        props.put("RequestHeaders", additionalInfo.get("RequestHeaders"));
                    }
         			// Only a RUNNING resource is queried; any other status writes a "-"
         			// placeholder for each mapped metric instead.
         			if("RUNNING".equals(status)) {
         				HashMap<String, Properties> proxyChecks = new HashMap();
                        proxyChecks.put(hostname,  ProxyUtil.proxyCheck(hostname));
                        if(additionalInfo.containsKey("MetricsToBeCollected")) {
                       	 // MetricsToBeCollected overrides the group's own list; otherwise metrics
                       	 // A and B become "A,B", encoded before replacing the placeholder.
                       	 urlpath = urlpath.replace("##MetricNames##", EnterpriseUtil.encodeString((String)additionalInfo.get("MetricsToBeCollected")));
                        }
                        else {
                       	 urlpath = urlpath.replace("##MetricNames##", EnterpriseUtil.encodeString(String.join(",", tempMetricsList)));
                        }

                        // A positive providerId selects OAuth; zero or a negative id does not.
                        boolean isOAuth = providerId > 0 ? true : false;
                   	    String response = CloudUtility.getResponse(hostname,"G",urlpath, isOAuth, providerId, proxyChecks, null, false,  props); //NO I18N
                   	    if(!StringUtils.isBlank(response)) {
                   	    	parseMetricResponse(response, groupData, resourceId, confMap);
                   	    }
                   	    else {
                   	    	performanceMetricErrorMessages.add(props.getProperty("error"));
                   	    	if(props.get("toCheckResponseIfError") != null) {
                         		performanceMetricErrorResponseMessages.add(props.getProperty("errorResponse"));
                         	}
                   	    }
         			}
         			else {
         				 // Example: a metric with MAPPINGNAME "cpu" yields the line "cpu=-\n".
         				 ArrayList<String> scalarMetricsList  =   (ArrayList<String>)confMap.get("SCALAR");
         				for (String metricName : tempMetricsList) {
   		        			HashMap<String, String> metricDetails = groupData.get(metricName);
   		        			if(!StringUtils.isBlank(metricDetails.get("MAPPINGNAME"))) {
   		        			 scalarMetricsList.add(metricDetails.get("MAPPINGNAME")+"="+"-"+"\n"); //NO I18N
   		        			}
   		   					
   		   				}
         			
         			}
         		}
         		
         	}
         	
         	
         	
         	
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AzureFrameworkUtil::["+resourceId+"]::getPerformanceMetrics()::Exception while getting data from Azure Metric API::Reason::"+e.getMessage()); //NO I18N
		}
	}
	
	
	/**
	 * Matches each entry of the response's "value" array to groupData by its name.value; names
	 * without a MAPPINGNAME are ignored. Each entry has its own try, so one malformed metric does
	 * not stop the others.
	 */
	public static void parseMetricResponse(String response, HashMap<String, HashMap<String, String>> groupData, String resourceId, HashMap<String, Object> confMap) {
		
		JSONObject metricsJsonObject = null;
		String metricName =null;
		
		try {
			
			metricsJsonObject = new JSONObject(response);
			
			if((metricsJsonObject != null) && (metricsJsonObject.has("value")) && (metricsJsonObject.getJSONArray("value") != null) && (metricsJsonObject.getJSONArray("value").length() > 0)) { //NO I18N
       		 
       		  ArrayList<String>  scalarMetricsList 	=   (ArrayList<String>)confMap.get("SCALAR");
       		  
                 
                 
                 JSONArray metricList = metricsJsonObject.getJSONArray("value");
                 for (int i = 0; i < metricList.length(); i++) {
                		try {
	                		JSONObject metric 	= metricList.getJSONObject(i);
	                		 if (metric.has("name") && metric.getJSONObject("name") != null && metric.getJSONObject("name").has("value")) {
	                        	 metricName = metric.getJSONObject("name").getString("value"); //NO I18N
	                        	    if (!StringUtils.isBlank(metricName) && groupData.get(metricName) != null && !StringUtils.isBlank(groupData.get(metricName).get("MAPPINGNAME"))) { //NO I18N
	                        	    	
	                        	    	// Defaults used when the metric's attributes leave
	                        	    	// STATISTIC, DECIMAL or RECENTDATAPOINT blank.
	                        	    	double value 				= -1;
	                        	    	String statistic 			= "average";//NO I18N
	                        	    	String decimal				= "TRUE";//NO I18N
	                        	    	boolean isRecentDataPointNeeded	= false;
	                        	    	
	                        	    	HashMap<String, String> metricMap  	=   groupData.get(metricName);
	                        			
	                        			if(!StringUtils.isBlank(metricMap.get("MAPPINGNAME"))){
	                        				
	                        				if(!StringUtils.isBlank(metricMap.get("STATISTIC"))){ //NO I18N
	    										statistic = metricMap.get("STATISTIC"); //NO I18N
	    									}
	    									if(!StringUtils.isBlank(metricMap.get("DECIMAL"))){
	    										decimal = metricMap.get("DECIMAL"); //NO I18N
	    									}
	    									if(!StringUtils.isBlank(metricMap.get("RECENTDATAPOINT"))&& "YES".equalsIgnoreCase(metricMap.get("RECENTDATAPOINT"))){ //NO I18N
	    										isRecentDataPointNeeded = true;
	    									}
	    									
	    									if ((metric.has("timeseries")) && (metric.getJSONArray("timeseries") != null) && (metric.getJSONArray("timeseries").length() > 0)) { //NO I18N
	    										
	    											
	    												// Only the first time series is read; any further
	    												// series are ignored.
	    												JSONObject dataObject  =   metric.getJSONArray("timeseries").getJSONObject(0); //NO I18N

	    												// Needs more than one data point, so a single-point
	    												// series keeps the value at -1.
	    												if (dataObject != null && dataObject.has("data") && !dataObject.isNull("data") && (dataObject.getJSONArray("data").length() > 1)) { //NO I18N
	    													JSONArray data =  dataObject.getJSONArray("data"); //NO I18N
	    													value = getActualValueFromDataPoints(statistic, data, isRecentDataPointNeeded);
	    													// Only positive values are rounded, e.g. 12.6
	    													// becomes 13.0; a -1 default passes through
	    													// unchanged.
	    													if("FALSE".equalsIgnoreCase(decimal) && value > 0 ) {
	    														value = Math.round(value);
	    													}
	    												}
	    										
	    									
	    									}
	                        			}
	                        			// The line is added even when no data was found, carrying
	                        			// the -1 value through checkMetricResult.
	                        			scalarMetricsList.add(groupData.get(metricName).get("MAPPINGNAME")+"="+CloudUtility.checkMetricResult(value)+"\n"); //NO I18N
	                        	  }
	                        	
	                		 }
                		}
                		catch(Exception e) {
                			e.printStackTrace();
                			AMLog.debug("AzureFrameworkUtil::["+resourceId+"]::parseMetricResponse()::Exception while looping individual Metric JSON Object::Reason::"+e.getMessage()); //NO I18N
                		}
                	}
                 
                 
			}//Response as JSON Length > 0 checks closed
            
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AzureFrameworkUtil::["+resourceId+"]::parseMetricResponse()::Exception while parsing Azure Metric API response::Reason::"+e.getMessage()); //NO I18N
		}
	}

	
	/**
	 * Returns -1 for null or empty data, an unknown statistic name, a missing field in recent
	 * mode, or any exception. The statistic string is also the JSON field read from each point.
	 */
	public static double getActualValueFromDataPoints(String statistic, JSONArray data, boolean isRecentDataPointNeeded) {
		
		double toReturn = -1;
		
		try {
			
			
			if(data != null && data.length() > 0) {
				
				int  size = data.length();
				
				JSONObject dataPoint = null;
				
				if(isRecentDataPointNeeded) {
				/**
				 * Skips the very recent data point if possible
				 */
				dataPoint = data.getJSONObject( size > 1 ? size- 2 : 0); //NO I18N
				
				if(dataPoint != null && dataPoint.has(statistic)) {
	                 try {
	                      toReturn = dataPoint.getDouble(statistic);
	                 }
	                 catch(Exception e) {
	                     AMLog.debug("AzureMonitor::Statistic::"+statistic+"::DataPoints="+data+"::getActualValueFromDataPoints()::Exception occurred while retriving recent data point::["+e.getMessage()+"]");//NO I18N
	                     e.printStackTrace();
	     		   }
			}
				
				}
				else {
					double totalValue		=   0;
					
					List<Double> datapoints = new ArrayList<>();
							
							double temp;
							
							// Points lacking the statistic field are skipped;
							// [{average:2},{},{average:4}] gives a total of 6 over two points, so
							// an average of 3.
							for (int i = 0; i < size; i++) {
						       	dataPoint 	  = 	data.getJSONObject(i);
						       	 if (dataPoint != null && dataPoint.has(statistic)) {
						        	 temp  =  dataPoint.getDouble(statistic);
						        	 totalValue+=temp;
						        	 datapoints.add(temp);
						         }
				
						 	}
						    
							// The divisor is the number of data points that carry the statistic.
							if ("average".equalsIgnoreCase(statistic)) { //NO I18N
								if (!datapoints.isEmpty()) {
									toReturn = (double) totalValue / datapoints.size();
								}
							}
							else if ("total".equalsIgnoreCase(statistic)) { //NO I18N
								// When no point carries the field, total is 0 rather than -1.
								toReturn = totalValue;
							}
							else if ("maximum".equalsIgnoreCase(statistic)) { //NO I18N
								// Sorting ascending puts the maximum last; an empty list makes get
								// throw, and the catch leaves -1.
								Collections.sort(datapoints);
								toReturn = datapoints.get(datapoints.size()-1);
							}
							else if ("minimum".equalsIgnoreCase(statistic)) { //NO I18N
								Collections.sort(datapoints);
								// After sorting, the first element is the minimum; an empty list
								// again ends in the catch with -1.
								toReturn = datapoints.get(0);
							}
					 
               
						
				}
			}
		}
		catch(Exception e) {
			// A failure inside the loop happens before toReturn is assigned, so the method returns
			// -1.
			AMLog.debug("AzureMonitor::Statistic::"+statistic+"::DataPoints="+data+"::getActualValueFromDataPoints()::Exception occurred while aggregating data points::["+e.getMessage()+"]");//NO I18N
			e.printStackTrace();

		}
		
		return toReturn;
 	}
}
