/*
 * Fetches AWS CloudWatch metrics through the GetMetricData query API, using metric definitions
 * read from a per-monitor-type XML file and stored in a static cache. getMetricData loads that
 * cache on a miss, filters metric groups by name and polling interval, then builds numbered
 * request parameters for one scalar request or several batched tabular requests. Each response's
 * datapoints are reduced to one value per metric by statistic, rate and rounding rules. Scalar
 * results land in cwMetricsOutput and tabular results are written back into the row maps of the
 * tabularMetrics passed in, so getCwMetricsOutput or those maps are read after getMetricData
 * returns.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.calvodex.appmanager.amazon.constants.CloudWatchGetMetricData;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CloudWatchAPIRequests {
	/**
	 * Static, so shared by every instance. Keyed by monitor type for the SCALAR section and
	 * monitor type plus "Tabular" for the TABULAR section; each value is a list of group maps
	 * holding "Id", "MetricDataQuery" (the group's XML attributes) and "Metrics" (one attribute
	 * map per metric).
	 */
	private static final Map<String, Object> CLOUDWATCHMETRICSCACHE = new HashMap<>();
	
	/**
	 * Supplies the values for "{key}" placeholders in a group's DimensionsValue attribute.
	 */
	private final Map<String, String> configMetrics;
	/**
	 * Keyed by row (primary column) key; each row map supplies "$name" dimension values and also
	 * receives that row's computed metric values.
	 */
	private final Map<String, Map<String, String>> tabularMetrics;
	/**
	 * Scalar results keyed by each metric's MappingName, filled only on the scalar path.
	 */
	private final Map<String, String> cwMetricsOutput = new HashMap<>();
	private final Properties monitorProps;
	private final long resourceID;
	private final ErrorBuilder errorBuilder;
	private final boolean isScalar;
	/**
	 * Polling interval in minutes; it sets the query time window, the lower bound of each group's
	 * interval and the divisor for rate metrics.
	 */
	private final long pollInterval;
	/**
	 * Base query parameters plus StartTime and EndTime, which are rewritten for each group; each
	 * request starts from a copy of this map.
	 */
	SortedMap<String, String> apiQueryParameters = new TreeMap<>();

	public CloudWatchAPIRequests(Map<String, String> configMetrics, Map<String, Map<String, String>> tabularMetrics, Properties monitorProps, long resourceID, ErrorBuilder errorBuilder, boolean isScalar) {
		this.configMetrics = configMetrics;
		this.tabularMetrics = tabularMetrics;
		this.monitorProps = monitorProps;
		this.resourceID = resourceID;
		this.errorBuilder = errorBuilder;
		this.isScalar = isScalar;
		// A missing or non-numeric property makes Long.parseLong throw here, so the object is
		// never built.
		this.pollInterval = Long.parseLong(monitorProps.getProperty("pollintervalinmin"));
	}

	public void getMetricData(String monitorType, String groupName) {
		// The unsuffixed type names the XML file and is passed to the parser, which stores both
		// sections under their own keys.
		String baseMonitorType = monitorType;
		if(!isScalar) {
			monitorType = monitorType + "Tabular";
		}
		
		// Re-adding the base parameters on every call overwrites the same keys, so repeated calls
		// do not grow the map.
		apiQueryParameters.putAll(new CloudWatchGetMetricData().getQueryParameters());
		// A single parse fills both the scalar and tabular keys. If the file is absent nothing is
		// cached, so the parse is attempted again on the next call.
		if(CLOUDWATCHMETRICSCACHE.get(monitorType) == null) {
			parseCloudWatchXML(baseMonitorType, baseMonitorType + "Framework.xml");
		}
		// Still null when the file or the needed section is missing; in that case nothing is
		// requested.
		List<Map<String, Object>> metricGroupDataList = (List<Map<String, Object>>) CLOUDWATCHMETRICSCACHE.get(monitorType);

		if (metricGroupDataList != null) {
			for (Map<String, Object> metricGroupData : metricGroupDataList) {
				try {
					Map<String, String> metricDataQuery = (Map<String, String>) metricGroupData.get("MetricDataQuery");
					
					// A null interval means the group's data-collection component is switched off
					// or disabled, so the group is skipped.
					Long interval  = getInterval(monitorType, metricDataQuery);
						
					// && binds tighter than ||, so the test is (a group name was given and differs
					// from this group's Id) or the interval is null. For example, groupName "cpu"
					// skips a group with Id "mem", while a blank groupName lets every group with
					// an interval run.
					if(StringUtils.isNotBlank(groupName) && !groupName.equals(metricDataQuery.get("Id")) || interval == null) {
						continue;
					}

					getMetricDataValues(metricGroupData, interval, metricDataQuery);

				} catch (Exception e) {
					AMLog.debug("CloudWatchAPIRequests::" + resourceID + "::" + monitorType + "::getMetricData()::Exception occurred while building query parameters for CloudWatch metrics::Exception::" + e.getMessage());
				}
			}
		}
	}

	/**
	 * Reads "<monitorType>Framework.xml" from the Amazon configuration folder. Only the first
	 * SCALAR and the first TABULAR element are used, and a parse failure is logged and leaves the
	 * cache unchanged.
	 */
	public void parseCloudWatchXML(String monitorType, String fileName) {
		try {
			DocumentBuilder documentBuilder = AMSecurityUtil.getDocumentBuilder(false, false, false, false);
			File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.AMAZON_CONFIGURATIONS, fileName);
			if (file.exists()) {
				Document document = documentBuilder.parse(file);
				
				NodeList scalarList = document.getElementsByTagName("SCALAR");
				if(scalarList.getLength() > 0) {
					storeParsedXMLInCache(monitorType, (Element) scalarList.item(0));
				}
				
				NodeList tabularList = document.getElementsByTagName("TABULAR");
				if(tabularList.getLength() > 0) {
					storeParsedXMLInCache(monitorType + "Tabular", (Element) tabularList.item(0));					
				}
			}
		} catch (Exception e) {
			AMLog.debug("CloudWatchAPIRequests::" + resourceID + "::" + monitorType + "::parseCloudWatchXML()::Exception occurred while parsing cloudwatch xml::Exception::" + e.getMessage());
		}
	}

	/**
	 * Turns each MetricDataQueries element under the section root into one group map, copying its
	 * attributes as strings and its child elements as metrics. A group that throws is logged and
	 * left out. The list is cached even when it is empty, which stops repeated parsing for this
	 * key.
	 */
	private static void storeParsedXMLInCache(String monitorType, Element rootElement) {
		NodeList metricDataQueries = rootElement.getElementsByTagName("MetricDataQueries");

		List<Map<String, Object>> metricGroupDataList = new ArrayList<>();

		for (int i = 0; i < metricDataQueries.getLength(); i++) {
			try {
				Map<String, Object> metricGroupData = new HashMap<>();

				Element metricDataQuery = (Element) metricDataQueries.item(i);
				NamedNodeMap attributes = metricDataQuery.getAttributes();
				Map<String, String> metricDataAttributes = new HashMap<>();
				for (int j = 0; j < attributes.getLength(); j++) {
					String nodeName = attributes.item(j).getNodeName();
					String nodeValue = attributes.item(j).getNodeValue();
					metricDataAttributes.put(nodeName, nodeValue);
				}

				List<Map<String, String>> metricList = getMetricList(metricDataQuery);

				metricGroupData.put("Id", metricDataAttributes.get("Id"));
				metricGroupData.put("MetricDataQuery", metricDataAttributes);
				metricGroupData.put("Metrics", metricList);

				metricGroupDataList.add(metricGroupData);

			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("CloudWatchAPIRequests::" + monitorType + "::storeParsedXMLInCache()::Exception occurred while storing parsed XML in cache::Exception::" + e.getMessage());
			}
		}
		// Replaces any earlier entry for this key.
		CLOUDWATCHMETRICSCACHE.put(monitorType, metricGroupDataList);
	}

	/**
	 * Collects only element children. The whitespace text nodes between elements are skipped by
	 * the node-type check, and each metric becomes a map of its attributes, such as Name,
	 * Statistic, MappingName, Rate or Decimal, as read later.
	 */
	private static List<Map<String, String>> getMetricList(Element metricDataQuery) {
		NodeList metricNodes = metricDataQuery.getChildNodes();
		List<Map<String, String>> metricList = new ArrayList<>();

		for (int j = 0; j < metricNodes.getLength(); j++) {
			try {
				if(metricNodes.item(j).getNodeType() == Node.ELEMENT_NODE) {					
					Element metricNode = (Element) metricNodes.item(j);
					NamedNodeMap metricAttributes = metricNode.getAttributes();
					Map<String, String> metricAttributesMap = new HashMap<>();

					for (int k = 0; k < metricAttributes.getLength(); k++) {
						String attributeName = metricAttributes.item(k).getNodeName();
						String attributeValue = metricAttributes.item(k).getNodeValue();
						metricAttributesMap.put(attributeName, attributeValue);
					}

					metricList.add(metricAttributesMap);
				}
			}catch (DOMException e) {
				AMLog.debug("CloudWatchAPIRequests::getMetricList()::Exception occurred while getting metric list::Exception::" + e.getMessage());
			}
		}
		return metricList;
	}

	/**
	 * Sets the query window and splits a group into the scalar or tabular request path. The window
	 * always spans pollInterval minutes ending at DCStartTime, even when the group's interval is
	 * longer; the group interval only chooses the period through AWSUtil.getPeriod.
	 */
	private void getMetricDataValues(Map<String, Object> metricGroupData, Long interval, Map<String, String> metricDataQuery) {
		String period = AWSUtil.getPeriod(interval);

		long currentMillis = Long.parseLong(monitorProps.getProperty("DCStartTime"));
		// Example: pollInterval 5 and DCStartTime 1,000,000 ms give a start of 700,000 ms, which
		// Instant prints as 1970-01-01T00:11:40Z.
		String startTime = String.valueOf(Instant.ofEpochMilli(currentMillis - (pollInterval * 60 * 1000)));

		// Written into the shared base map so the copies made for this group's requests carry the
		// window.
		apiQueryParameters.put("StartTime", startTime);
		apiQueryParameters.put("EndTime", String.valueOf(Instant.ofEpochMilli(currentMillis)));

		String namespace = metricDataQuery.get("Namespace");
		// Names and values are paired by position, so DimensionsValue must have at least as many
		// entries as DimensionsName.
		String[] dimensionsNames = metricDataQuery.get("DimensionsName").split(",");
		String[] dimensionsValues = replaceDimensionValues(metricDataQuery);
		// Fresh for each group, mapping each query id to its metric definition.
		Map<String, Map<String, String>> metricMap = new HashMap<>();
		
		if (isScalar) {
			getScalarMetricData(metricGroupData, metricDataQuery, namespace, dimensionsNames, dimensionsValues, period, metricMap);
		} else {
			getTabularMetricData(metricGroupData, dimensionsValues, metricDataQuery, namespace, dimensionsNames, period, metricMap);
		}
	}

	/**
	 * Replaces each "{key}" entry with configMetrics.get(key). For example, "{InstanceId}" becomes
	 * the configured instance id, and an unknown key becomes null. Other entries, including
	 * "$name" row placeholders, are kept as written.
	 */
	private String[] replaceDimensionValues(Map<String, String> metricDataQuery) {
		String[] dimensionsValues = metricDataQuery.get("DimensionsValue").split(",");
		for (int j = 0; j < dimensionsValues.length; j++) {
			if(dimensionsValues[j].startsWith("{") && dimensionsValues[j].endsWith("}")) {				
				dimensionsValues[j] = configMetrics.get(dimensionsValues[j].substring(1, dimensionsValues[j].length() - 1));
			}
		}
		return dimensionsValues;
	}

	/**
	 * Sends one request per batch of rows. Each batch carries no more than 255 metric queries:
	 * with 4 metrics per row, j runs to 63 because 63*4=252 and 64*4=256, so 63 rows go in each
	 * request. counter runs across all batches and indexes tableKeys.
	 */
	private void getTabularMetricData(Map<String, Object> metricGroupData, String[] dimensionsValues, Map<String, String> metricDataQuery, String namespace,
			String[] dimensionsNames, String period, Map<String, Map<String, String>> metricMap) {
		int counter = 0;
		SortedMap<String, String> queryParameters;
		
		// Because this is a do-while, the body runs once even when tabularMetrics is empty.
		do {			
			// Reset for each batch, because member numbering restarts at 1 in every request.
			int metricNumber = 1;
			queryParameters = new TreeMap<>(apiQueryParameters);
			int mCount = ((List<Map<String, String>>) metricGroupData.get("Metrics")).size();
			// Rebuilt for each batch. Only the inner row maps are written, so the key set is the
			// same in every batch.
			String[] tableKeys = this.tabularMetrics.keySet().toArray(new String[0]);
			
			for (int j = 1; (counter < this.tabularMetrics.size()) && (j * mCount <= 255); j++, counter++) {
				try {
					String[] tempDimension = replaceTabularDimensions(dimensionsValues, tableKeys, counter);
					
					for (int k = 0; k < ((List<Map<String, String>>) metricGroupData.get("Metrics")).size(); k++) {
						try {
							// Row index and metric index make the id unique across the request;
							// for example, Id "Disk", counter 3 and k 1 give "disk3_1".
							// Lowercasing is needed because CloudWatch requires query ids to start
							// with a lowercase letter.
							String id = (metricDataQuery.get("Id") + counter + "_" + k).toLowerCase();
							Map<String, String> metric = setQueryParamForMetric(metricGroupData, k, queryParameters, metricNumber, id, namespace, dimensionsNames, tempDimension, period);
							// Copied because the returned map is the cached definition, and adding
							// PrimaryColumn to it would change the cache for later rows and calls.
							Map<String, String> tempMetric = new HashMap<>(metric);
							
							tempMetric.put("PrimaryColumn", tableKeys[counter]);
							metricMap.put(id, tempMetric);
						} catch (Exception e) {
							AMLog.debug("CloudWatchAPIRequests::" + resourceID + "::getTabularMetricData()::Exception occurred while iterating metric group data for tabular metrics::Exception::" + e.getMessage());
						}
						// Incremented even when the metric failed, so that metric's member number
						// is left unused.
						metricNumber++;
					}	
				} catch (Exception e) {
					AMLog.debug("CloudWatchAPIRequests::" + resourceID + "::getTabularMetricData()::Exception occurred while building query parameters for tabular metrics::Exception::" + e.getMessage());
				}
			}
			
			// Results for this batch are written into the tabularMetrics rows before the next
			// batch is built.
			getAPIResponseForGetMetricData(queryParameters, metricMap, this.pollInterval, false);
			// Drop this batch's metrics so the next batch does not overwrite their values
			metricMap.clear();
			queryParameters.clear();
			queryParameters.putAll(apiQueryParameters);
		} while (counter < this.tabularMetrics.size());
	}

	/**
	 * Clones the array so the "$name" placeholders survive for the next row. Each "$name" becomes
	 * that row's value for key name; for example, "$VolumeId" becomes
	 * tabularMetrics.get(row).get("VolumeId").
	 */
	private String[] replaceTabularDimensions(String[] dimensionsValues, String[] tableKeys, int counter) {
		String[] tempDimension = dimensionsValues.clone();
		for (int k = 0; k < tempDimension.length; k++) {
			try {	
				// An entry left null by an unknown "{key}" throws here; the exception is caught
				// per element and the entry stays null.
				if(tempDimension[k].startsWith("$")) {					
					tempDimension[k] = tabularMetrics.get(tableKeys[counter]).get(tempDimension[k].substring(1));
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("CloudWatchAPIRequests::" + resourceID + "::replaceTabularDimensions()::Exception occurred while replacing tabular dimensions with actual values::Exception::" + e.getMessage());
			}
		}
		return tempDimension;
	}

	/**
	 * Sends all metrics of the group in a single request, with member numbers starting at 1.
	 */
	private void getScalarMetricData(Map<String, Object> metricGroupData, Map<String, String> metricDataQuery, String namespace, String[] dimensionsNames,
			String[] dimensionsValues, String period, Map<String, Map<String, String>> metricMap) {
		SortedMap<String, String> queryParameters = new TreeMap<>(apiQueryParameters);
		
		// Unique key will be id of the metricDataQuery (id given in xml) + metric index.
		for (int j = 0; j < ((List<Map<String, String>>) metricGroupData.get("Metrics")).size(); j++) {
			try {
				// Example: Id "CPU" and j 0 give "cpu0".
				String id = (metricDataQuery.get("Id") + j).toLowerCase();
				
				Map<String, String> metric = setQueryParamForMetric(metricGroupData, j, queryParameters, j + 1, id, namespace, dimensionsNames, dimensionsValues, period);
				
				metricMap.put(id, metric);
			} catch (Exception e) {
				AMLog.debug("CloudWatchAPIRequests::" + resourceID + "::getScalarMetricData()::Exception occurred while building query parameters for scalar metrics::Exception::" + e.getMessage());
			}
		}
		
		getAPIResponseForGetMetricData(queryParameters, metricMap, this.pollInterval, true);
	}

	/**
	 * Writes one metric's entries in the query-API form "MetricDataQueries.member.N...", with
	 * dimensions numbered from 1. For metricNumber 2 with one dimension, this adds keys such as
	 * "MetricDataQueries.member.2.MetricStat.Metric.Dimensions.member.1.Name". ReturnData defaults
	 * to "true". The cached metric map is returned as is, not a copy.
	 */
	private static Map<String, String> setQueryParamForMetric(Map<String, Object> metricGroupData, int mapIndex, SortedMap<String, String> queryParameters, int metricNumber,
			String id, String namespace, String[] dimensionsNames, String[] dimensionValues, String period) {
		Map<String, String> metric = ((List<Map<String, String>>) metricGroupData.get("Metrics")).get(mapIndex);
		String metricName = metric.get("Name");
		String statistic = metric.get("Statistic");
		String returnData = metric.getOrDefault("ReturnData", "true");

		queryParameters.put("MetricDataQueries.member." + metricNumber + ".Id", id);

		queryParameters.put("MetricDataQueries.member." + metricNumber + ".MetricStat.Metric.Namespace", namespace);
		queryParameters.put("MetricDataQueries.member." + metricNumber + ".MetricStat.Metric.MetricName", metricName);

		// If dimensionValues is shorter than dimensionsNames this throws
		// ArrayIndexOutOfBoundsException, which the caller logs, dropping that metric.
		for (int dimensionIndex = 0; dimensionIndex < dimensionsNames.length; dimensionIndex++) {
			queryParameters.put(
					"MetricDataQueries.member." + metricNumber + ".MetricStat.Metric.Dimensions.member." + (dimensionIndex + 1) + ".Name",
					dimensionsNames[dimensionIndex]);
			queryParameters.put(
					"MetricDataQueries.member." + metricNumber + ".MetricStat.Metric.Dimensions.member." + (dimensionIndex + 1) + ".Value",
					dimensionValues[dimensionIndex]);
		}
		queryParameters.put("MetricDataQueries.member." + metricNumber + ".MetricStat.Period", period);
		queryParameters.put("MetricDataQueries.member." + metricNumber + ".MetricStat.Stat", statistic);
		
		queryParameters.put("MetricDataQueries.member." + metricNumber + ".ReturnData", returnData);
		return metric;
	}

	/**
	 * Starts from pollInterval and raises it to the group's Interval attribute if that is larger:
	 * pollInterval 5 with Interval 15 gives 15, while Interval 1 gives 5. A group with a
	 * DCCGroupName returns null when its component is disabled or its frequency is -1. A positive
	 * frequency that is not above the interval adds an error but keeps the interval; a larger one
	 * replaces it. A frequency of 0 leaves the interval unchanged.
	 */
	private Long getInterval(String monitorType, Map<String, String> metricDataQuery) {
		long interval = this.pollInterval;
		
		if(metricDataQuery.get("Interval") != null) {
			interval = Math.max(this.pollInterval, Long.parseLong(metricDataQuery.get("Interval")));
		}
		
		String dccGroupName = metricDataQuery.get("DCCGroupName");
		if (StringUtils.isNotBlank(dccGroupName)) {
			if (CloudUtility.isDcComponentEnabled(this.monitorProps, dccGroupName, resourceID, monitorType)) {
				int dccPollInterval = ConfMonitorUtil.getInstance().getDCCPollFrequency(dccGroupName, resourceID);
				
				if(dccPollInterval == -1) {
					return null;
				}
				
				if (dccPollInterval > 0) {
					if(dccPollInterval <= interval) {
						errorBuilder.addError(5, null, "am.amazon.framework.dcc.invalid.value", new String[] { dccGroupName });
					}
					interval = dccPollInterval < interval ? interval : dccPollInterval ;
				}
			} else {
				return null;
			}
		}
		return interval;
	}

	/**
	 * Credentials and region come from monitorProps. Without a "response" entry, every metric in
	 * the batch is recorded as "N.D". When the response cannot be parsed as XML, nothing is
	 * recorded.
	 */
	private void getAPIResponseForGetMetricData(SortedMap<String, String> queryParameters, Map<String, Map<String, String>> metricMap, long pollInterval, boolean isScalar) {
		try {
			APIRequests apiRequests = new CloudWatchGetMetricData().getAPIRequestObject();
			apiRequests.setRequestParameters(queryParameters);	
				
			Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, this.monitorProps.getProperty("REGION"), this.monitorProps.getProperty("accessKey"), this.monitorProps.getProperty("Password"));

			if (apiResponse.containsKey("response")) {
				Document document = APIRequests.getResponseAsXML(apiResponse.getProperty("response"));

				if (document != null) {
					// Only the first MetricDataResults element is read; its child list includes
					// whitespace text nodes, which parseGetMetricData ignores.
					NodeList members = document.getElementsByTagName("MetricDataResults").item(0).getChildNodes();

					Map<String, Map<String, String>> metricDataMap = new HashMap<>();
					Map<String, Element> metricDetails = new HashMap<>();

					for (int i = 0; i < members.getLength(); i++) {
						parseGetMetricData(members, i, metricDataMap, metricDetails);
					}

					calculateValuesForCWMetrics(metricMap, pollInterval, isScalar, metricDataMap);
				}
			} else {
				for (Map.Entry<String, Map<String, String>> metric : metricMap.entrySet()) {
					try {	
						Map<String, String> metricData = metric.getValue();
						String metricName = metricData.get("MappingName");
						String primaryColumn = metricData.get("PrimaryColumn");
						
						setCloudWatchMetricValue(isScalar, metricName, null, metricData, null, primaryColumn);
					} catch (Exception e) {
						AMLog.debug("CloudWatchAPIRequests::" + resourceID + "::getAPIResponseForGetMetricData()::No data received from CloudWatch API response::Exception::" + e.getMessage());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CloudWatchAPIRequests::" + resourceID + "::getAPIResponseForGetMetricData()::Exception occurred while getting API response for GetMetricData API::Exception::" + e.getMessage());
		}
	}

	/**
	 * Pairs the children of Timestamps and Values by position and drops pairs where either side is
	 * blank, which also removes whitespace text nodes. The TreeMap orders datapoints by timestamp
	 * string, so its values come out oldest first as long as all timestamps share one format.
	 */
	private static void parseGetMetricData(NodeList members, int index, Map<String, Map<String, String>> metricDataMap, Map<String, Element> metricDetails) {
		try {
			Node member = members.item(index);
			if (member.getNodeType() == Node.ELEMENT_NODE) {
				Element memberElement = (Element) member;

				String id = memberElement.getElementsByTagName("Id").item(0).getTextContent();
				NodeList timestampList = memberElement.getElementsByTagName("Timestamps").item(0).getChildNodes();
				NodeList valueList = memberElement.getElementsByTagName("Values").item(0).getChildNodes();

				SortedMap<String, String> keyValueMap = new TreeMap<>();
				for (int j = 0; j < timestampList.getLength(); j++) {
					String timestamp = timestampList.item(j).getTextContent();
					String value = valueList.item(j).getTextContent();

					if (StringUtils.isNotBlank(timestamp) && StringUtils.isNotBlank(value)) {
						keyValueMap.put(timestamp, value);
					}
				}

				metricDataMap.put(id, keyValueMap);
				metricDetails.put(id, memberElement);
			}
		}catch (DOMException e) {
			AMLog.debug("CloudWatchAPIRequests::parseGetMetricData()::Exception occurred while parsing metric data::Exception::" + e.getMessage());
		}
	}

	/**
	 * A metric whose id is absent from the response keeps a null value and is recorded as "N.D".
	 * With RDP set to "Yes", the latest datapoint is used as is; otherwise the datapoints are
	 * reduced by statistic, then rate and rounding rules apply.
	 */
	private void calculateValuesForCWMetrics(Map<String, Map<String, String>> metricMap, long pollInterval, boolean isScalar, Map<String, Map<String, String>> metricDataMap) {
		for (Map.Entry<String, Map<String, String>> metric : metricMap.entrySet()) {
			try {			
				String id = metric.getKey();
				Map<String, String> metricData = metric.getValue();
				String metricName = metricData.get("MappingName");
				String statistic = metricData.get("Statistic");
				String rdp = metricData.get("RDP");
				String primaryColumn = metricData.get("PrimaryColumn");
				
				Map<String, String> metricValues = metricDataMap.get(id);
				
				Double value = null, rateValue = null;
				if(metricValues != null) {
					Map<String, String> datapoints = metricDataMap.get(id);
					List<Double> values = datapoints.values().stream().map(Double::parseDouble).collect(Collectors.toList());
					
					if (StringUtils.isNotBlank(rdp) && "Yes".equalsIgnoreCase(rdp)) {            	
						// The last list element is the newest because the datapoint map is sorted
						// by timestamp.
						value = !values.isEmpty() ? values.get(values.size() - 1) : null; //Latest value (last index.)
					} else if (!values.isEmpty()) {
						value = getValueFromDataPoints(values, statistic);
						
						String rate = metricData.get("Rate");
						rateValue = getRateValue(pollInterval, rate, value);
						value = calculateRateAndDecimalValue(rate, metricData, value, rateValue);
					}
				}
				setCloudWatchMetricValue(isScalar, metricName, value, metricData, rateValue, primaryColumn);
			} catch (Exception e) {
				AMLog.debug("CloudWatchAPIRequests::" + resourceID + "::calculateValuesForCWMetrics()::Exception occurred while calculating values for CloudWatch metrics::Exception::" + e.getMessage());
			}        
		}
	}

	/**
	 * When a Rate is set and there is no separate RateMetricName, the rate replaces the value.
	 * Decimal "false" then rounds, so 7.6 becomes 8.0.
	 */
	private static Double calculateRateAndDecimalValue(String rate, Map<String, String> metricData, Double value, Double rateValue) {
		if (rate != null && metricData.get("RateMetricName") == null) {
			value = rateValue;
		}

		if ("false".equalsIgnoreCase(metricData.get("Decimal")) && value != null) {
			value = (double) Math.round(value);
		}
		return value;
	}

	/**
	 * Converts a per-poll total into a rate: with value 600 and pollInterval 5, "min" gives 120.0
	 * and "sec" gives 2.0. Any other Rate gives null. The division is in double, so a zero
	 * pollInterval yields Infinity or NaN rather than an exception.
	 */
	private static Double getRateValue(long pollInterval, String rate, Double value) {
		Double rateValue = null;
		if (rate != null) {
			if ("min".equalsIgnoreCase(rate)) { //Per Minute
				rateValue = value / pollInterval;
			} else if ("sec".equalsIgnoreCase(rate)) { //Per Second
				rateValue = value / (pollInterval * 60);
			}
		}
		return rateValue;
	}

	/**
	 * Reduces datapoints by statistic: [2, 4, 9] gives 5.0 for Average, 2.0 for Minimum, 9.0 for
	 * Maximum and 15.0 for Sum or SampleCount. Any other statistic gives null. The sorts reorder
	 * the list in place, which is only a fresh list built by the caller.
	 */
	private static Double getValueFromDataPoints(List<Double> values, String statistic) {
		Double value = null;
		if ("Average".equalsIgnoreCase(statistic)) {
			value = values.stream().mapToDouble(Double::doubleValue).sum() / values.size();
		} else if ("Minimum".equalsIgnoreCase(statistic)) {
			Collections.sort(values);
			value = values.get(0);
		} else if ("Maximum".equalsIgnoreCase(statistic)) {
			Collections.sort(values);
			value = values.get(values.size() - 1);
		} else if ("Sum".equalsIgnoreCase(statistic) || "SampleCount".equalsIgnoreCase(statistic)) {
			value = values.stream().mapToDouble(Double::doubleValue).sum();
		}
		return value;
	}

	/**
	 * The tabular branch writes into the caller's row map for primaryColumn, so results appear in
	 * the map passed to the constructor. A RateMetricName gets its own entry holding the rate
	 * value.
	 */
	private void setCloudWatchMetricValue(boolean isScalar, String metricName, Double value, Map<String, String> metricData, Double rateValue, String primaryColumn) {
		if (isScalar) {
			cwMetricsOutput.put(metricName, getValue(value));
			if (metricData.get("RateMetricName") != null) {
				cwMetricsOutput.put(metricData.get("RateMetricName"), getValue(rateValue));
			}
		} else {
			tabularMetrics.get(primaryColumn).put(metricName, getValue(value));
			if (metricData.get("RateMetricName") != null) {
				tabularMetrics.get(primaryColumn).put(metricData.get("RateMetricName"), getValue(rateValue));
			}
		}
	}

	/**
	 * "N.D" marks a metric with no value, whether it had no datapoints, no response or an unknown
	 * statistic.
	 */
	private static String getValue(Double value) {
		return value != null ? value.toString() : "N.D";
	}
	
	/**
	 * Returns the live field, so the caller sees scalar results only after getMetricData has run.
	 */
	public Map<String, String> getCwMetricsOutput(){
		return this.cwMetricsOutput;
	}
}
