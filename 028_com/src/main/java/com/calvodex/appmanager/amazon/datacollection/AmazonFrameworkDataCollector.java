/*
 * Collects one poll's worth of data for a single AWS resource and returns it as a CONF-format
 * string. It first checks the credentials by requesting the caller's account ID, then calls the
 * resource's GET API and extracts configuration metrics by JSON or XML path. If a state check
 * passes, it adds CloudWatch metrics and tables built from the GET response, paged list APIs or
 * custom methods. A constants class, loaded by reflection from the RESOURCETYPE property, supplies
 * the paths, state values and table definitions, and CustomValueCalculator methods are invoked by
 * name for computed values. Instance fields carry state between the steps: configMetrics must be
 * filled before CloudWatch and list-API tables read from it, and errors collect in an ErrorBuilder
 * that is written out last together with the availability flag.
 */
package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.constants.AmazonAPIConstants;
import com.calvodex.appmanager.amazon.constants.AmazonCustomTypes;
import com.calvodex.appmanager.amazon.constants.AmazonTabularAPIConstants;
import com.calvodex.appmanager.amazon.constants.STSGetCallerIdentityConstants;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.CloudWatchAPIRequests;
import com.calvodex.appmanager.amazon.util.CustomValueCalculator;
import com.calvodex.appmanager.amazon.util.ErrorBuilder;

import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Data collector for one monitor; every field below is per-run state filled by callMain and the
 * helpers it calls, so the steps share results through fields rather than return values.
 */
public class AmazonFrameworkDataCollector implements CustomDCInf {

	/**
	 * Written as script_availability. It starts at "0" and becomes "1" on a non-argument
	 * authentication error, on a state mismatch, or when a deleted resource is not set to stop
	 * alerting.
	 */
	String availability = "0";
	String accessKey = null;
	String secretAccessKey = null;
	String displayName = null;
	String region = null;
	String monitorType = null;
	String resourceARN;
	/**
	 * Holds the observed state only when it differs from the expected state value; a non-blank
	 * value skips CloudWatch and table collection and makes buildErrors raise a state alert.
	 */
	String monitorStateForAvailability =null;
	
	AmazonAPIConstants monitorConstantClassObject =null;
	int pollInterval = -1;

	long monitorResourceID = -1;
	Properties monitorProps = null;
	ErrorBuilder errorBuilder = null;

	/**
	 * Raw GET API response kept as a field so GET_API tables and CustomValueCalculator can reuse
	 * it without a second request.
	 */
	Properties apiResponse = new Properties();

	StringBuilder toReturn = new StringBuilder();
	
	/**
	 * Configuration metric name to value, with blank values stored as "N.D"; list-API URI and
	 * query parameters also look their values up here.
	 */
	Map<String,String> configMetrics = new HashMap<>();
	
	Map<String,String> cwMetrics = new HashMap<>();
	
	/**
	 * Table name to a map of primary-column value to row, where each row maps column name to
	 * value; tableHeaders holds the column set for the same table names.
	 */
	Map<String,Map<String,Map<String,String>>> tabularMetrics = new HashMap<>();
	Map<String,Set<String>> tableHeaders = new HashMap<>();
	
	@Override
	public Properties CheckAuthentication(Properties props) {
		
		Properties authProps = new Properties();
		String authentication = "failed";
		try {
			this.accessKey = props.getProperty("accessKey");
			this.secretAccessKey = props.getProperty("Password");
			
			// Argument validation errors return at once with "failed", before any network request
			// is made.
			AWSUtil.validateAndSetMonitorArguments(props, authProps);
			if (StringUtils.isNotBlank(authProps.getProperty("error")))
			{
				authProps.setProperty("authentication", authentication);
				return authProps;
			}
			// Both key and secret must be non-blank; otherwise the invalid-arguments message is
			// set, and callMain matches that exact text to tell this case apart from API errors.
			if(StringUtils.isNoneBlank(accessKey, secretAccessKey))
			{
				APIRequests apiRequest = new STSGetCallerIdentityConstants().getAPIRequestObject();
				
				// The identity request uses the default region derived from props, not the
				// monitor's configured region.
				Properties apiResponse = AWSUtil.getResponseForAPI(apiRequest, AWSUtil.getDefaultRegion(props), accessKey, secretAccessKey);
				
				// A "response" key marks a successful call; without one the error text is parsed
				// from the response properties.
				if(apiResponse.containsKey("response"))
				{
					String accountId = STSGetCallerIdentityConstants.getAccountIDFromResponse(apiResponse);
					if(StringUtils.isNotBlank(accountId))
					{
						authentication = "passed";
						props.setProperty("AwsAccountId", accountId);
					}
					else
					{
						authProps.setProperty("error",FormatUtil.getString("am.error.check.auth.account.id.fail"));
						AMLog.debug("AmazonFrameworkDataCollector::CheckAuthentication()::Unable to retrieve Account ID. Blank Account ID received. AccessKey="+accessKey);
					}
				}
				else
				{
					String error = AWSUtil.parseErrorMessage(apiResponse);
					if(StringUtils.isNotBlank(error))
					{
						authProps.setProperty("error", error);
					}
					AMLog.debug("AmazonFrameworkDataCollector::CheckAuthentication()::Unable to retrieve Account ID. Error response from API::AccessKey="+accessKey+"::Error="+error);
				}
			}
			else
			{
				authProps.setProperty("error",FormatUtil.getString("am.error.invalid.monitor.arguments"));
				AMLog.debug("AmazonFrameworkDataCollector::CheckAuthentication()::Invalid Input arguments. AccessKey="+accessKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
			authProps.setProperty("error",FormatUtil.getString("am.error.check.auth.account.id.exception"));
			AMLog.debug("AmazonFrameworkDataCollector::CheckAuthentication()::Error while retrieving AWS Account ID. Exception="+e.getMessage());
		}
		authProps.setProperty("authentication", authentication);
		return authProps;
	}

	@Override
	public String callMain(Properties props) {
		try {
			this.displayName = props.getProperty("displayname");
			this.accessKey = props.getProperty("accessKey");
			this.secretAccessKey = props.getProperty("Password");
						
			this.monitorType = props.getProperty("RESOURCETYPE");
			this.region= props.getProperty("REGION");
			// pollintervalinmin must hold an integer string or parseInt throws.
			this.pollInterval = Integer.parseInt(props.getProperty("pollintervalinmin"));
			
			String monitorConstantFileName = String.format("com.calvodex.appmanager.amazon.constants.%sConstants",monitorType);
			
			monitorConstantClassObject = (AmazonAPIConstants) CloudUtility.getClassObject(monitorConstantFileName);
			
			this.monitorResourceID = Long.parseLong(props.getProperty("resourceid"));
			
			this.errorBuilder = new ErrorBuilder(monitorType, monitorResourceID);
			
			resourceARN = props.getProperty(monitorType+"ARN");
			
			// The start time goes into props, which are kept as monitorProps and passed to every
			// helper and CloudWatch request.
			props.setProperty("DCStartTime", String.valueOf(System.currentTimeMillis()));
			// A blank REGION falls back to the constants class default, which may derive it from
			// props.
			region = StringUtils.isNotBlank(region) ? region : monitorConstantClassObject.getDefaultRegion(props);
			monitorProps = props;
			Properties checkAuth = this.CheckAuthentication(props);
			if("passed".equals(checkAuth.getProperty("authentication")))
			{
				fetchGETAPIData();
							
				// CloudWatch and table data are fetched only when the GET step produced
				// configuration metrics and the resource state matched the expected value.
				if(!configMetrics.isEmpty() && StringUtils.isBlank(monitorStateForAvailability))
				{	
						
						// Scalar CloudWatch request with no table map; its results are read back
						// through getCwMetricsOutput.
						CloudWatchAPIRequests cloudWatchAPIRequests = new CloudWatchAPIRequests(configMetrics, null, monitorProps, monitorResourceID, errorBuilder,true);
						cloudWatchAPIRequests.getMetricData(monitorType, null);
						
						cwMetrics.putAll(cloudWatchAPIRequests.getCwMetricsOutput());
						
						// Tables are built after the scalar CloudWatch step, and list APIs can use
						// the configuration metrics collected earlier.
						getTabularData();

						// the VPC's subnets, network interfaces and flow logs (Athena)
						if ("AmazonVPC".equals(monitorType)) {
							new AmazonVPCDataCollector(configMetrics, cwMetrics, tabularMetrics, tableHeaders, errorBuilder, monitorProps).callMain();
						}
				}
			}
			
			else if(FormatUtil.getString("am.error.invalid.monitor.arguments").equals(checkAuth.getProperty("error")))
			{
				errorBuilder.addError(3, null, true, FormatUtil.getString("am.error.invalid.monitor.arguments"));
			}
			else
			{
				availability ="1";
				errorBuilder.addError(1, null, checkAuth.getProperty("error"));
			}
			
			// The output is built on every path that throws no exception, including failed
			// authentication, so availability and errors are still reported.
			buildCONFFormatString();
		} catch (Exception e) {
			e.printStackTrace();
			errorBuilder.addError(2, null, true, "am.amazon.framework.api.exception.error");
			AMLog.debug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::callMain()::Error occurred in call Main. Exception: "+e.getMessage());
		}
		return toReturn.toString();
	}

	/**
	 * Builds the GET API replacement parameters, calls the API, fills configMetrics from each
	 * configured path, and then compares the state metric with its expected value. For example,
	 * with state values {"State","available"} and a collected State of "deleting",
	 * monitorStateForAvailability becomes "deleting".
	 */
	private void fetchGETAPIData() {
		try
		{
			Object[] replaceParams = AWSUtil.getReplacedParams(monitorType, String.valueOf(monitorResourceID), monitorConstantClassObject.getGetApiParam(), resourceARN, region,
					monitorProps);

			apiResponse = AWSUtil.getPropsForGETAPI(monitorProps, monitorType, region, replaceParams);
			// Both "response" and "isXMLResponse" must be present; otherwise the deleted-resource
			// check runs, falling back to the parsed API error.
			if (apiResponse.containsKey("response") && apiResponse.containsKey("isXMLResponse")) {
				boolean isXMLResponse = "true".equals(apiResponse.get("isXMLResponse"));
				String response = apiResponse.getProperty("response");
				Document document = null;
				// The XML document is parsed once and shared by all metric lookups; for JSON
				// responses it stays null.
				if (isXMLResponse) {
					document = APIRequests.getResponseAsXML(response);
				}
				Map<String, String[]> configurationMetrics = monitorConstantClassObject.getConfigurationMetrics();
				String[] stateValues = monitorConstantClassObject.getStateMetricValues();
				for (Map.Entry<String, String[]> metric : configurationMetrics.entrySet()) {
					setValueForConfigurationMetrics(response, metric, isXMLResponse, document);

				}
				// stateValues[0] names the state metric and stateValues[1] holds the expected
				// value.
				if (stateValues.length > 0 && configMetrics.containsKey(stateValues[0])) {
				
					if (!stateValues[1].equals(configMetrics.get(stateValues[0]))) {
						monitorStateForAvailability = configMetrics.get(stateValues[0]) != null ? configMetrics.get(stateValues[0]).toString() : null;

					}	
				}
			} else {
				if (AWSUtil.checkIfResourceDeleted(monitorType, apiResponse)) {
					errorBuilder.addError(3, null, "am.amazon.framework.resource.deleted", new String[] { displayName, monitorType });
					// Availability is "0" when alerts are stopped for deleted resources, otherwise
					// "1".
					availability = AWSUtil.checkIfAlertStoppedForDeletedResource(monitorProps) ? "0" : "1";
				} else {
					String error = AWSUtil.parseErrorMessage(apiResponse);
					errorBuilder.addError(3, null, true, error);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::fetchGETAPIData()::Error while fetching GET API data::Exception::"+e.getMessage());
			errorBuilder.addError(2, null, true, "am.amazon.framework.api.exception.error");
		}
		
	}
	
	/**
	 * The metric's array holds the value path at index 0 and an optional custom method name at
	 * index 1. The finally block gives every configured metric an entry, storing "N.D" when the
	 * value is blank or an exception occurred.
	 */
	private void setValueForConfigurationMetrics(String response, Entry<String, String[]> metric, boolean isXMLResponse, Document document) {
		String value = null;
		try
		{
			Object valueObject = null;
			String valuePath = metric.getValue()[0];
			String customMethod = metric.getValue()[1];
			if(isXMLResponse)
			{
				value=AWSUtil.getValueForXMLPath(document, valuePath);
			}
			else
			{
				valueObject = CloudUtility.getValueFromJSONPath(response, valuePath);
				// A missing JSON value becomes "" and then "N.D"; for XML responses valueObject
				// stays null.
				value = valueObject!= null ? valueObject.toString() : "";
			}
			// String.valueOf turns a null custom result into the text "null", which is not blank,
			// so it is stored as is.
			value = String.valueOf(getCustomValue(metric.getKey(), value, valueObject, document, customMethod));
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::setValueForConfigurationMetrics()::Error while fetching value for metric::"+metric.getKey()+"::Exception="+e.getMessage());
		}
		finally {
			if(StringUtils.isBlank(value))
			{
				value ="N.D";
			}
			configMetrics.put(metric.getKey(), value);
		}

		
	}
	
	/**
	 * With no method name the input value is returned unchanged. Otherwise it builds a
	 * CustomValueCalculator from key, value, valueObject, document, monitorProps and apiResponse,
	 * then invokes the public no-argument method named customMethod. On any reflection or method
	 * failure it logs and returns the input value. Callers pass table maps or XML elements as
	 * valueObject so those methods can read or change them.
	 */
	private Object getCustomValue(String key, String value, Object valueObject, Document document, String customMethod)
	{
		if(StringUtils.isNotBlank(customMethod))
		{
			try
			{
				Class<?> customClass = Class.forName("com.calvodex.appmanager.amazon.util.CustomValueCalculator");

				Constructor<?> constructorFormat = customClass.getConstructor(String.class, String.class, Object.class, Document.class, Properties.class, Properties.class);
				
				CustomValueCalculator customValueCalculator = (CustomValueCalculator) constructorFormat.newInstance(key, value, valueObject, document, monitorProps, apiResponse);
				
				return  customClass.getMethod(customMethod).invoke(customValueCalculator);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				AMLog.debug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::getCustomValue()::Error while fetching custom value for metric::"+key+"::Exception Message::"+e.getMessage());
			}
	
		}
		return value;
	}
	
	/**
	 * For each configured table it records the headers, fills rows from the table's source, stores
	 * the map, and then runs CloudWatch for that table when enabled and rows exist. The catch is
	 * outside the loop, so one exception skips all remaining tables.
	 */
	private void getTabularData() {
		try
		{
			Map<String,AmazonTabularAPIConstants> tabularMetricsMap = monitorConstantClassObject.getTabularMetrics();
			for(Entry<String,AmazonTabularAPIConstants> tabularMetric : tabularMetricsMap.entrySet())
			{
				String tableName = tabularMetric.getKey();
				AmazonTabularAPIConstants tableMetrics = tabularMetric.getValue();
				
				Set<String> headerValues = tableMetrics.getTableHeaders();
				tableHeaders.put(tableName, headerValues);
				
				Map<String, Map<String, String>> tableValuesMap = new HashMap<>();
				
				getTabularDataFromConfig(tableValuesMap, tableMetrics, tableName);
				
				// The map is stored before the CloudWatch request, which receives the same
				// instance.
				tabularMetrics.put(tableName, tableValuesMap);
				
				if(tableMetrics.fetchCloudWatchData() && !tableValuesMap.isEmpty())
				{
					CloudWatchAPIRequests cloudWatchAPIRequests = new CloudWatchAPIRequests(configMetrics, tableValuesMap, monitorProps, monitorResourceID, errorBuilder,false);
					cloudWatchAPIRequests.getMetricData(monitorType,tableName);
				}
			
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::getTabularData()::Error while fetching tabular data. Exception: "+ e.getMessage());
		}
		
	}

	/**
	 * Fills rows from one of three sources: the saved GET response (XML only), a paged list API,
	 * or a custom method. It then applies an optional row filter and appends any custom rows.
	 */
	private void getTabularDataFromConfig(Map<String, Map<String, String>> tableValuesMap, AmazonTabularAPIConstants tableMetrics, String tableName) {
		Document document = null;
		try
		{			
			AmazonCustomTypes sourceType = tableMetrics.getSource();
			String sourcePath = tableMetrics.getSourceNodeName();
			AmazonCustomTypes parseType = tableMetrics.getSourceParsingType();
			
			if(sourceType == AmazonCustomTypes.GET_API)
			{
				if(apiResponse.get("response") != null)
				{
					String response = apiResponse.getProperty("response");
					
					if("true".equals(apiResponse.getProperty("isXMLResponse")))
					{
						document = APIRequests.getResponseAsXML(response);						
						parseXMLAndSetTabularData(parseType, document, sourcePath, tableMetrics, tableValuesMap);
					}
				}
			}
			else if (sourceType == AmazonCustomTypes.LIST_API)
			{
				String listAPI = tableMetrics.getListAPIURI();
				// Replacement values are configMetrics keys swapped for their collected values and
				// then formatted in. For example, template "/x/{0}" with {"VpcId"} and VpcId=vpc-1
				// gives "/x/vpc-1".
				Object[] listAPIReplaceValues = setAPIParams(tableMetrics.getListAPIReplaceValues());
				
				listAPI = MessageFormat.format(listAPI, listAPIReplaceValues);
				
				// Query parameters are copied into a key-sorted map, and each value, which names a
				// configuration metric, is replaced by that metric's collected value.
				SortedMap<String, String> queryParams = new TreeMap<String, String>(tableMetrics.getQueryParamsForListAPI());
				
				for(Entry<String, String> param: queryParams.entrySet())
				{
					queryParams.put(param.getKey(), configMetrics.get(param.getValue()));
				}
				
				APIRequests apiRequests = new APIRequests(tableMetrics.getListAPIServiceName(), "GET", listAPI, null, queryParams, listAPI); 
				apiRequests.setResponseType(tableMetrics.getListAPIResponseType());
				boolean hasNextPage ;
				// Each page is parsed into the same row map. When the pagination XPath yields a
				// non-blank marker, it is set as the pagination query parameter and the loop runs
				// again. A response without "response" ends the loop, recording an error only when
				// error text can be parsed.
				do
				{
					hasNextPage= false;
					Properties apiResponseTabular = AWSUtil.getResponseForAPI(apiRequests, region, accessKey, secretAccessKey);
					if(apiResponseTabular.containsKey("response"))
					{
						if("true".equals(apiResponseTabular.get("isXMLResponse")))
						{
							document = APIRequests.getResponseAsXML(apiResponseTabular.getProperty("response"));						
							parseXMLAndSetTabularData(parseType, document, sourcePath, tableMetrics, tableValuesMap);
						}
						if(StringUtils.isNoneBlank(tableMetrics.getPaginationValueXPath(), tableMetrics.getPaginationParamName()))
						{
							String nextMarker = XPathFactory.newInstance().newXPath().compile(tableMetrics.getPaginationValueXPath()).evaluate(document);
							if(StringUtils.isNotBlank(nextMarker))
							{
								apiRequests.addQueryParam(tableMetrics.getPaginationParamName(), nextMarker);
								hasNextPage=true;
							}
						}
					}
					else
					{
						String error = AWSUtil.parseErrorMessage(apiResponseTabular);
						if (StringUtils.isNotBlank(error)) {
							errorBuilder.addError(4, tableName, error);
						}
						break;
					}
				}
				while(hasNextPage);
			}
			else if(sourceType == AmazonCustomTypes.CUSTOM)
			{
				getCustomTable(tableMetrics, tableValuesMap, tableName);
			}
			
			// The filter method receives the row map as valueObject so it can drop rows; its
			// return value is ignored.
			if(StringUtils.isNotBlank(tableMetrics.getMethodToFilterRows()))
			{
				getCustomValue("FilterRows", null, tableValuesMap, document, tableMetrics.getMethodToFilterRows());
			}
			
			// Custom rows are added after filtering, so the filter never sees them.
			addCustomRowForTable(tableValuesMap, tableMetrics, tableName, document);
		}	
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::getTabularDataFromConfig()::Error while fetching tabular data. Exception: "+ e.getMessage());
		}
		
	}
	
	/**
	 * The custom method must return a List of strings; each string becomes one row keyed by its
	 * primary-column value, and a later row with the same key replaces an earlier one.
	 */
	private void getCustomTable(AmazonTabularAPIConstants tableMetrics, Map<String, Map<String, String>> tableValuesMap,String tableName) {
		try
		{
			@SuppressWarnings("unchecked")
			List<String> list = (List<String>) getCustomValue(tableName, null, null, null, tableMetrics.getSourceCustomMethodName());

		
			for(String item : list)
			{
				LinkedHashMap<String, String> tableValues =new LinkedHashMap<>();
				parseCustomTabularValues(item, tableMetrics.getTableValuesConfig(), tableValues);
				tableValuesMap.put(tableValues.get(tableMetrics.getPrimaryColumn()),tableValues);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::getCustomTable()::Error while fetching custom table. Exception: "+e.getMessage());
		}
	}
	
	private void addCustomRowForTable(Map<String, Map<String, String>> tableValuesMap, AmazonTabularAPIConstants tableMetrics, String tableName, Document document) {
		try
		{
			if(StringUtils.isNotBlank(tableMetrics.getCustomMethodForRow()))
			{
				// The result must be a Map of primary key to row; putAll replaces existing rows
				// with the same keys.
				Object row = getCustomValue(tableName, null, null, document, tableMetrics.getCustomMethodForRow());
				if(row != null)
				{
					tableValuesMap.putAll((Map)row);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::addCustomForTable()::Error while adding custom row for table. Exception: "+e.getMessage());
		}
	}
	
	
	/**
	 * Replaces each entry in place with the configMetrics value named by its text and returns the
	 * same array. A key that was never collected becomes null, which MessageFormat renders as
	 * "null".
	 */
	private Object[] setAPIParams(Object[] listAPIReplaceValues) {
		
		for(int i= 0; i<listAPIReplaceValues.length; i++)
		{
			listAPIReplaceValues[i] = configMetrics.get(listAPIReplaceValues[i].toString());
		}
		return listAPIReplaceValues;
	}
	
	/**
	 * A column whose config is "MO" takes the item text itself; any other config names a custom
	 * method that gets the item as its value. Each column has its own catch, so one failure leaves
	 * only that column missing.
	 */
	private void parseCustomTabularValues(String item, Map<String, String[]> headerValues,	LinkedHashMap<String, String> tableValues) {
		
			for(Entry<String, String[]> header : headerValues.entrySet())
			{
				 try
				 {
					 String metricName = header.getKey();
					 String[] metricPath= header.getValue();
					 String value = null;		 
					 if("MO".equalsIgnoreCase(metricPath[0]))
					 {
						 tableValues.put(metricName, item);
						 continue;
					 }
					
					 value = String.valueOf(getCustomValue(metricName, item, null, null, metricPath[0]));
					 tableValues.put(metricName, value);
				 }
				 catch(Exception e)
				 {
					 e.printStackTrace();
					 AMLog.debug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::parseCustomTabularValues()::Error while fetching value for metric: "+header.getKey()+"::Exception Message="+e.getMessage());
				 }
			}
	
		
	}
	
	/**
	 * CHILD_XML_NODE selects elements by tag name anywhere in the document, while NODE_SET
	 * evaluates sourcePath as an XPath node set. Each node becomes a row keyed by its
	 * primary-column value, and duplicate keys keep the last row.
	 */
	private void parseXMLAndSetTabularData(AmazonCustomTypes parseType, Document document, String sourcePath, AmazonTabularAPIConstants tableMetrics, Map<String, Map<String, String>> tableValuesMap) {
		if(document != null)
		{
			NodeList nodeList = null;
			if(parseType == AmazonCustomTypes.CHILD_XML_NODE)
			{
				nodeList = document.getElementsByTagName(sourcePath);
			}
			else if(parseType == AmazonCustomTypes.NODE_SET)
			{
				 nodeList = (NodeList) AWSUtil.getValueForXMLPath(document, sourcePath,XPathConstants.NODESET);
			}

			for(int i=0; i< nodeList.getLength(); i++)
			{
				try
				{
					LinkedHashMap<String, String> tableValues =new LinkedHashMap<>();
					Element element = (Element)nodeList.item(i);
					
					setRowValues(document, tableMetrics.getTableValuesConfig(), element, tableValues);
					
					String primaryColumnValue = tableValues.get(tableMetrics.getPrimaryColumn());
					tableValuesMap.put(primaryColumnValue,tableValues);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					AMLog.debug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::parseXMLAndSetTabularData()::Error while fetching value for metric. Exception: "+e.getMessage());
				}
			}
		}
		
	}
	
	
	/**
	 * Index 0 is an XPath relative to the row element, and the optional index 1 names a custom
	 * method that receives the element as valueObject. Blank results become "N.D"; a failing
	 * column is left out of the row.
	 */
	private void setRowValues(Document document, Map<String, String[]> headerValues, Element element, LinkedHashMap<String, String> tableValues) {
		
		for(Entry<String, String[]> header : headerValues.entrySet())
		{
			 try
			 {
				 String metricName = header.getKey();
				 String[] metricPath= header.getValue();
				 String metricValue = AWSUtil.getValueForXMLPath(element, metricPath[0]);
				 
				 if(StringUtils.isNotBlank(metricPath[1]))
				 {
					 metricValue = String.valueOf(getCustomValue(metricName, metricValue, element, document, metricPath[1]));
				 }
				 	 				 				
				 if(StringUtils.isBlank(metricValue))
				 {
					 metricValue ="N.D";
				 }
				
				 tableValues.put(metricName, metricValue);
			 }
			 catch(Exception e)
			 {
				 e.printStackTrace();
				 AMLog.debug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::setRowValues()::Error while fetching value for metric: "+header.getKey()+"::Exception="+e.getMessage());
			 }
		}
		
	}
	
	/**
	 * Output order is configuration scalars, CloudWatch scalars, tables, and then availability and
	 * errors.
	 */
	private void buildCONFFormatString() {

		CloudUtility.parseMapToCONFScalarFormat(toReturn, configMetrics);
		
		CloudUtility.parseMapToCONFScalarFormat(toReturn, cwMetrics);
		
		buildCONFStringForTabularMetrics();
		
		buildErrors();
	}
	

	/**
	 * The state alert is added first so its change to availability is what gets written.
	 * script_message is written only when availability is "1", while custom_dc_error_code and
	 * custom_dc_error_message are written whenever any error exists.
	 */
	private void buildErrors() {
		if(StringUtils.isNotBlank(monitorStateForAvailability))
		{
			availability="1";
			errorBuilder.addError(3, null, "am.amazon.framework.resource.state.alert", new String[] {displayName,monitorType,monitorStateForAvailability});
		}	
		toReturn.append("script_availability").append("=").append(availability).append("\n");		
		if(errorBuilder.hasErrors())
		{
			String errors = errorBuilder.getErrorString();
			if("1".equals(availability))
			{
				toReturn.append("script_message").append("=").append(errors).append("\n");
			}
			toReturn.append("custom_dc_error_code").append("=").append("error").append("\n");
			toReturn.append("custom_dc_error_message").append("=").append(errors).append("\n");
			if(errorBuilder.hasMonitorErrors())
			{
				toReturn.append(AWSUtil.getMonitorErrorMessage(1, errorBuilder.getMonitorErrors()));
			}
			else
			{
				toReturn.append(AWSUtil.getMonitorErrorMessage(5, null));
			}		
		}
	}
	/**
	 * Each table has its own try block so a failure on one table keeps the others. Tables come out
	 * in HashMap order, which is not fixed.
	 */
	private void buildCONFStringForTabularMetrics() {
		
		for ( Entry<String, Map<String, Map<String, String>>> entry: tabularMetrics.entrySet()) 
		{

			try 
			{
				String tableName = entry.getKey();
				Map<String, Map<String, String>> tableValuesList = entry.getValue();
					
				CloudUtility.parseMapToCONFTabularFormat(tableName, toReturn, tableHeaders.get(tableName), tableValuesList);
												
			}
			catch(Exception e)
			{
				e.printStackTrace();
				AMLog.debug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::buildCONFStringForTabularMetrics()::Error while building CONF string for tabular metrics::"+entry+"::Exception::"+e.getMessage());
			}
		}
	}

}
