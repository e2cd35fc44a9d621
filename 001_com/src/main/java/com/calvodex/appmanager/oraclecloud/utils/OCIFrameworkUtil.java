/*
 * Collects Oracle Cloud monitoring data for one resource per poll and returns it as the text built
 * by CloudUtility.outputParser. getData is the entry point. It loads the monitor type's XML
 * configuration into two static maps on first use, then fixes the metric time window, signer,
 * telemetry host and proxy settings in instance fields. It then runs a configuration pass, which
 * sends a GET request per URL group, and a metric pass, which POSTs a metric query per metric.
 * Both passes write into one shared map holding scalar "name=value" lines plus configuration and
 * performance tables, and a value of -1 or a failed call is shown as "-". Metric requests run one
 * by one or, when a server setting is on, in a fixed thread pool, and request errors are gathered
 * into the "error" property.
 */
package com.calvodex.appmanager.oraclecloud.utils;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.google.gson.Gson;
import com.calvodex.appmanager.oraclecloud.beans.DataPoint;
import com.calvodex.appmanager.oraclecloud.beans.MetricData;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OCIFrameworkUtil {

	/**
	 * Shared by every instance and keyed by MonitorType + "configKey". Each value maps a URLPATH
	 * ID to that path's details: method, path, group, replace tags, table attributes, and a
	 * PROPERTY map from JSON field to output name.
	 */
	private static HashMap<String, Object> oracleCloudConfData = new HashMap<String, Object>();
	/**
	 * Keyed by MonitorType + "metricKey". Each value maps a group ID to a map whose entry under
	 * the group ID itself holds the URL details, while every other entry is a metric name with its
	 * STATISTIC, NAMESPACE and DECIMAL.
	 */
	private static HashMap<String, Object> oracleCloudMetricConfig = new HashMap<String, Object>();

	
	/**
	 * The window bounds are set by getData and read by fetchMetricValue, including on pool
	 * threads, so getData must have run on this instance before any metric is fetched.
	 */
	private String start = null;
	private String until = null;
	private String telemetryHost = null;
	private RequestSigner metricSigner = null;
	
	/**
	 * Proxy settings handed unchanged to every getResponse call made during the poll.
	 */
	private HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
	
	/**
	 * Error texts gathered during one poll; the set drops exact duplicates. Pool threads add to it
	 * through fetchMetricValue, which is why that method locks it.
	 */
	private Set<String> performanceMetricErrorMessages = new HashSet<String>();
	
	/**
	 * Returns a new object each call, so the per-poll fields are not shared between callers, while
	 * the two static configuration maps are.
	 */
	public static OCIFrameworkUtil getInstance(){
		return new OCIFrameworkUtil();
	}
	
	/**
	 * Reads the file named by keys "FILENAME" under ./conf/OracleCloudConfigurations and stores
	 * its parsed data under keys "MonitorType". A missing file or a parse error is only logged,
	 * which leaves both maps without an entry for that type.
	 */
	public void getFromXML(HashMap<String, String> keys){
		String fileName = "."+File.separator+"conf"+File.separator+"OracleCloudConfigurations"+File.separator+keys.get("FILENAME");
		try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Turns off resolution of external general and parameter entities while the
			// configuration file is parsed.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder		   db  = dbf.newDocumentBuilder();
			
			File file = new File(fileName);
			if(file.exists()){
				Document doc 			 = db.parse(file);
				Element rootElement 	 = doc.getDocumentElement();
				NodeList hostList        = rootElement.getElementsByTagName("CONFIGURATION-DATA");
				int hostListLength       = hostList.getLength();
				
				for(int i=0;i<hostListLength;i++){
									
					Element currentHost 	= (Element)hostList.item(i);
					// The METHOD attribute of a CONFIGURATION-DATA element applies to every
					// URLPATH inside it.
					String method      	    = currentHost.getAttribute("METHOD");

					NodeList urlpathNodes	= currentHost.getElementsByTagName("URLPATH");
					// A new map is built for each CONFIGURATION-DATA element and stored under the
					// same key, so when there are several such elements the last one's paths are
					// the ones kept.
					HashMap<String,HashMap<String, Object>> hostDetails=new HashMap<String, HashMap<String, Object>>();
					for(int j=0; j<urlpathNodes.getLength();j++){
						Element urlpath=(Element)urlpathNodes.item(j);
						String path=urlpath.getAttribute("PATH");
						// ID is the map key, so two URLPATH elements with the same ID leave only
						// the later one.
						String groupID=urlpath.getAttribute("ID");
						String group=urlpath.getAttribute("GROUP");
						String replacetags=urlpath.getAttribute("REPLACETAGS");
						HashMap<String, Object> urlDetails = new HashMap<String, Object>();
						urlDetails.put("MethodType", method);
						urlDetails.put("URLPATH",path);
						urlDetails.put("ID",groupID);
						urlDetails.put("GROUP",group);
						urlDetails.put("REPLACETAGS",replacetags);
						
						// Only TABULAR paths carry the table attributes; getAttribute returns an
						// empty string for any attribute that is absent.
						if("TABULAR".equalsIgnoreCase(group)){
							urlDetails.put("TABLETYPE",urlpath.getAttribute("TABLETYPE"));
							urlDetails.put("TABULARREPLACETAGS",urlpath.getAttribute("TABULARREPLACETAGS"));
							urlDetails.put("checkProperty",urlpath.getAttribute("CHECK-PROP"));
							urlDetails.put("scalarProps",urlpath.getAttribute("SCALAR-PROPS"));
							urlDetails.put("TOCONCAT",urlpath.getAttribute("TOCONCAT"));
							urlDetails.put("PRIMARYKEY",urlpath.getAttribute("PRIMARYKEY"));
						}
						HashMap<String, String> urlProperties=new HashMap<String, String>();
						
						NodeList urlPropertyNode=urlpath.getElementsByTagName("PROPERTY");
						for(int k=0; k<urlPropertyNode.getLength();k++){
							Element property=(Element)urlPropertyNode.item(k);
							String name=property.getAttribute("NAME");
							String mappingName=property.getAttribute("MAPPINGNAME");
							// NAME is the field read from the JSON response and MAPPINGNAME is the
							// name used in the output; a repeated NAME keeps the last mapping.
							urlProperties.put(name, mappingName);
						}
						urlDetails.put("PROPERTY",urlProperties);
						hostDetails.put(groupID, urlDetails);
					}
					oracleCloudConfData.put(keys.get("MonitorType")+"configKey",hostDetails);
				}
				
				NodeList metricsConfigurationList = rootElement.getElementsByTagName("METRICS-CONFIGURATION");
				int metricsConfigurationListLength  = metricsConfigurationList.getLength();
				// One map collects the groups of every METRICS-CONFIGURATION element, so groups
				// from all of them end up together and a repeated ID overwrites the earlier group.
				HashMap<String,HashMap<String,HashMap<String,String>>> outputToReturn = new HashMap<String, HashMap<String, HashMap<String, String>>>();
				for(int i=0;i<metricsConfigurationListLength;i++){
						
					Element currentHost 	= (Element)metricsConfigurationList.item(i);
					// ADDRESSURL, REPLACETAGS and QUERYTYPE come from the parent element and are
					// copied into each of its URLPATH groups.
					String addressURL       = currentHost.getAttribute("ADDRESSURL");
					String replacetags 	    = currentHost.getAttribute("REPLACETAGS");
					String queryType 	    = currentHost.getAttribute("QUERYTYPE");
					NodeList urlpathNode	= currentHost.getElementsByTagName("URLPATH");
										
					for(int j=0;j<urlpathNode.getLength();j++){
						Element urlpath     	= (Element)urlpathNode.item(j);
					    String  groupID    		= urlpath.getAttribute("ID");
						String  group      		= urlpath.getAttribute("GROUP");
						String  scalarReplaceTags      		= urlpath.getAttribute("SCALARREPLACETAGS");
						String  count      		= urlpath.getAttribute("COUNT");
						HashMap<String, HashMap<String,String>> hostDetails = new HashMap<String, HashMap<String,String>>();
						HashMap<String, String> urlDetails = new HashMap<String, String>();
						urlDetails.put("URLPATH", addressURL);
						urlDetails.put("QUERYTYPE", queryType);
						urlDetails.put("ID",groupID);
						urlDetails.put("GROUP",group);
						urlDetails.put("REPLACETAGS",replacetags);
						urlDetails.put("SCALARREPLACETAGS",scalarReplaceTags);
						urlDetails.put("COUNT",count);
						
						if("TABULAR".equalsIgnoreCase(group)){
							urlDetails.put("TOCONCAT",urlpath.getAttribute("TOCONCAT"));
							urlDetails.put("TABULARREPLACETAGS",urlpath.getAttribute("TABULARREPLACETAGS"));
							urlDetails.put("PRIMARYKEY",urlpath.getAttribute("PRIMARYKEY"));
						}
						
						NodeList urlPropertyNode = urlpath.getElementsByTagName("PROPERTY");
						
						for(int k=0; k< urlPropertyNode.getLength();k++){
							Element property = (Element)urlPropertyNode.item(k);
							String metricName = property.getAttribute("NAME");
							String statistic = property.getAttribute("STATISTIC");
							String namespace = property.getAttribute("NAMESPACE");
							String decimal = property.getAttribute("DECIMAL");
							HashMap<String, String> urlProperty = new HashMap<String, String>();
							urlProperty.put("metricName",metricName);
							urlProperty.put("STATISTIC",statistic);
							urlProperty.put("NAMESPACE",namespace);
							urlProperty.put("DECIMAL", decimal);
							// Each metric is keyed by its NAME inside the group's map, next to the
							// group's own details.
							hostDetails.put(metricName,urlProperty);
						}
						// Put after the metrics, so if a metric has the same name as the group ID,
						// the URL details replace it. Readers find the details by looking up the
						// group name.
						hostDetails.put(groupID,urlDetails);
						outputToReturn.put(groupID, hostDetails);
					}
					oracleCloudMetricConfig.put(keys.get("MonitorType")+"metricKey", outputToReturn);
				}
				
			}
			else{
				AMLog.debug("OracleCloudUtil::OCI::getFromXML()::File does not exits::FilePath::"+fileName);
			}
		}catch(Exception e){
			AMLog.debug("OracleCloudUtil::OCI::getFromXML()::Error while decoding xml::Reason::"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/** getData of a framework collector that also hands over its poll data (localProps, not read here). */
	public String getData(Properties props,HashMap<String, String> replaceTagValues,String configHost, HashMap<String, Properties> proxyChks, RequestSigner signer, String telemetryhost,HashMap<String, String> keys, HashMap<String, Object> localProps) {
		// Delegates to the seven-argument form, so both overloads return the same text.
		return getData(props, replaceTagValues, configHost, proxyChks, signer, telemetryhost, keys);
	}

	/**
	 * Needs props "resourceid" and "status", plus keys "MonitorType", "pollinterval" and
	 * "FILENAME". Any exception, such as a non-numeric poll interval, is logged and yields an
	 * empty string.
	 */
	public String getData(Properties props,HashMap<String, String> replaceTagValues,String configHost, HashMap<String, Properties> proxyChks, RequestSigner signer, String telemetryhost,HashMap<String, String> keys) {
			
		StringBuffer toReturn = new StringBuffer();
		
		String resourceId = props.getProperty("resourceid");
		String monitorType = keys.get("MonitorType");
		
		try{
			/**
			 * 
			 * Initially, we will load the configuration data from conf xml file for a service if it does not exists in a static map
			 */
			if(oracleCloudConfData.get(monitorType+"configKey") == null && oracleCloudMetricConfig.get(monitorType+"metricKey") == null){
				getFromXML(keys);
			}
			
			/**
			 * Framing the time window for metrics, covering at least the last 30 minutes.
			 */
			Date now=new Date();
			
			int pollInterval = Integer.parseInt(keys.get("pollinterval"));
			// The window reaches back at least 30 minutes. With a poll interval of 5 it starts 30
			// minutes ago; with 60 it starts 60 minutes ago, and it always ends now.
			start = OracleCloudConstants.SIMPLEDATEFORMAT.format(new Date((now.getTime() - TimeUnit.MINUTES.toMillis(pollInterval < 30 ? 30L : pollInterval))));
			until = OracleCloudConstants.SIMPLEDATEFORMAT.format(now);
			
			// Kept in fields rather than passed along because fetchMetricValue reads them, also
			// from callables on pool threads.
			telemetryHost = telemetryhost;
			metricSigner = signer;
			
			proxyChecks = proxyChks;
			
			// These three keys form the structure that outputParser reads.
			HashMap<String, Object> mapWithValues = new HashMap<String, Object>();
			mapWithValues.put("SCALAR", new ArrayList<String>());
			mapWithValues.put("configurationTabularData", new HashMap<String, Object>());
			mapWithValues.put("performanceMetricsData", new HashMap<String, Object>());
						
			// The configuration pass runs first, and both passes add to the same SCALAR list, so
			// configuration lines come before metric lines.
			getFromOracleCloudAPIs(resourceId, replaceTagValues, configHost, mapWithValues,monitorType+"configKey");
			
			getFromOracleCloudMetricAPIs(resourceId, replaceTagValues, mapWithValues,monitorType+"metricKey",pollInterval,props.getProperty("status"));
			
			if(!performanceMetricErrorMessages.isEmpty()){
				// Joined with no separator, since each message already starts with "<br>".
				props.setProperty("error", String.join("", performanceMetricErrorMessages));
			}
			
			AMLog.info("OracleCloudUtil::OCI::getData()::Framed Structure::"+mapWithValues);
			
			toReturn.append(CloudUtility.getInstance().outputParser(mapWithValues, resourceId, monitorType)); 
		}catch(Exception e){
			AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getData()::Exception while executing getData()::Reason::"+e.getMessage());
			e.printStackTrace();
		}
		return toReturn.toString();
	}
	
	
	/**
	 * Walks every configured URL group for the monitor type. A group whose replace tags cannot all
	 * be filled is skipped and adds nothing. A SCALAR group makes one GET request and adds one
	 * "mapping=value" line per property. A TABULAR group with TABLETYPE "1" makes one GET request
	 * per table tag value and stores one record per row.
	 */
	private void getFromOracleCloudAPIs(String resourceId, HashMap<String, String> replaceTagValues, String hostname, HashMap<String, Object> confMap,String configKey) {
		
		try{
			if(oracleCloudConfData.get(configKey) != null){
				HashMap<String, Object> oracleCloudServive	 = (HashMap<String, Object>) oracleCloudConfData.get(configKey);
				Iterator<Entry<String, Object>>	configGroupIterator	 = oracleCloudServive.entrySet().iterator();
				
				// This is the same list object that sits in confMap, so adding to it updates the
				// result directly; the put at the end stores the same object again.
				ArrayList<String> scalarMetrics = (ArrayList<String>)confMap.get("SCALAR");
				
				while(configGroupIterator.hasNext()){
					/**
					 * Running a while loop over each configuration group
					 */
					try{
						Entry<String, Object> pairs = (Entry<String, Object>) configGroupIterator.next();
						HashMap<String, Object> urlDetails = (HashMap<String, Object>) pairs.getValue();
						
						String method			= (String) urlDetails.get("MethodType");
						String path				= (String) urlDetails.get("URLPATH");
						String groupID			= (String) urlDetails.get("ID");
						String group			= (String) urlDetails.get("GROUP");
						String replacetags		= (String) urlDetails.get("REPLACETAGS");
						HashMap<String, String> attrProps = (HashMap<String, String>) urlDetails.get("PROPERTY");
						 
						HashMap<String, Object> urlMap = URLReplacer(replacetags, replaceTagValues, path);
						boolean allReplaced = (boolean) urlMap.get("allReplaced");
						String urlPath = (String) urlMap.get("urlpath");
					
						if(allReplaced){
						
							if("SCALAR".equalsIgnoreCase(group)){
								String url = "https://" + hostname + urlPath;
								
								HttpRequestBase request = new HttpGet(url);
								Properties props = new Properties();
								// The request is a GET here whatever the METHOD attribute says,
								// and the method string is only passed on. The props object
								// receives the error text that is read when the response is empty.
								String response = OracleCloudUtil.getInstance().getResponse(request,props,proxyChecks,hostname,method,urlPath,null,metricSigner,false);
								
								JSONObject jsonObject = null;
								
								if(response != null && !response.trim().equals("")){
									try{
										jsonObject = new JSONObject(response);
										Iterator<Entry<String, String>> propsIterator  = attrProps.entrySet().iterator();
										while(propsIterator.hasNext()){
											StringBuffer scalarKeyValueInCONF = new StringBuffer();
											Entry<String, String> attrPairs = (Entry<String, String>)propsIterator.next();
											String name = attrPairs.getKey();
											String mappingName = attrPairs.getValue();
											scalarKeyValueInCONF.append(mappingName).append("=");
											try{
												String result = jsonObject.getString(name);
												// The literal string "null" is shown as "-", like a
												// missing field.
												scalarKeyValueInCONF.append(("null".equals(result) ? "-" : result));
											}catch(Exception e){
												AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudAPIs()::SCALAR::Exception while retrieving the property from response::Response::"+response+"::Reason::"+e.getMessage());
												e.printStackTrace();
												// A missing or unreadable field still produces its
												// line, with "-" as the value.
												scalarKeyValueInCONF.append("-");
											}
											scalarKeyValueInCONF.append("\n");
											
											scalarMetrics.add(scalarKeyValueInCONF.toString());
										}
										
									}catch(Exception e){
										AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudAPIs()::SCALAR::Exception while framing conf data::Response::"+response+"::Reason::"+e.getMessage());
										e.printStackTrace();
									}
								}
								else{
									// An empty response records an error for this path and gives
									// every mapped property "-", so the output lines stay the same
									// from poll to poll.
									performanceMetricErrorMessages.add("<br>"+props.getProperty("error")+" :: "+urlPath);
									for(Entry<String, String> attrPairs : attrProps.entrySet()){
										StringBuffer scalarKeyValueInCONF = new StringBuffer();
										scalarKeyValueInCONF.append(attrPairs.getValue()).append("=").append("-").append("\n");
										scalarMetrics.add(scalarKeyValueInCONF.toString());
									}
								}
							}
							else if("TABULAR".equalsIgnoreCase(group)){
								
								String tableType = (String)urlDetails.get("TABLETYPE");
								String toConcat  = (String)urlDetails.get("TOCONCAT");
								String primaryKey = (String)urlDetails.get("PRIMARYKEY");
								
								ArrayList<String> tableHeaders = new ArrayList<String>();
								ArrayList<String> mappingHeaders = new ArrayList<String>();
								
								HashMap<String, Object> tabularMetrics = (HashMap<String, Object>) confMap.get("configurationTabularData");
								HashMap<String, Object> tabularMetricsValues = new HashMap<String, Object>();
							
								// The headers and their mapping names come from the same HashMap,
								// so the two lists line up with each other, though not necessarily
								// with the XML order.
								tableHeaders.addAll(attrProps.keySet());
								
								mappingHeaders.addAll(attrProps.values());
														
								// Only table type "1" fetches rows. Any other type still stores a
								// map under the group ID, but without headers or records.
								if("1".equalsIgnoreCase(tableType)){
									String tableTag = (String)urlDetails.get("TABULARREPLACETAGS");
									String checkProperty = (String)urlDetails.get("checkProperty");
									String scalarProps = (String)urlDetails.get("scalarProps");
									// The tag's value is a comma-separated list. For example,
									// "a,b" makes two requests, with the literal tag in the
									// already-replaced path swapped for a and then for b; blank
									// items are skipped.
									String tableTagValues = replaceTagValues.get(tableTag);
									HashMap<String, HashMap<String, String>> recordsList = new HashMap<String, HashMap<String, String>>();
									tabularMetricsValues.put("headers", mappingHeaders);
									tabularMetricsValues.put("TOCONCAT",toConcat);
									
									if(tableTagValues != null && !tableTagValues.trim().equals("")){
									
										String[] tableReplaceTagList = tableTagValues.split(",");
										
										for(int i=0; i< tableReplaceTagList.length; i++){
											try{
												String toReplace = tableReplaceTagList[i];
												
												if(toReplace != null && !toReplace.trim().equals("")){
													String finalUrlPath = urlPath.replace(tableTag, toReplace);
													String url = "https://" + hostname + finalUrlPath;
													
													HttpRequestBase request = new HttpGet(url);
													Properties props = new Properties();
													String response = OracleCloudUtil.getInstance().getResponse(request,props,proxyChecks,hostname,method,finalUrlPath,null,metricSigner,false);
												
													JSONObject jsonObject = null;
													
													HashMap<String, String> headersAndValues = new HashMap<String, String>(); 
													
													if(response != null && !response.trim().equals("")){
														try{
															jsonObject = new JSONObject(response);
															
															// When the response field named by CHECK-PROP reads
															// "true" (any case), each field listed in
															// SCALAR-PROPS is also written as a scalar line
															// under its mapped name.
															if(checkProperty != null && !checkProperty.isEmpty() && scalarProps != null && !scalarProps.isEmpty()){
																try{
																	boolean toCheck = Boolean.valueOf(jsonObject.getString(checkProperty));
																	
																	if(toCheck){
																		String[] sp = scalarProps.split(",");
																		for(String scalarProperty : sp){
																			StringBuffer scalarValues = new StringBuffer();
																			scalarValues.append(attrProps.get(scalarProperty)).append("=");
																			try{
																				scalarValues.append(jsonObject.getString(scalarProperty));
																			}catch(Exception e){
																				AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudAPIs()::TABULAR::Exception while retrieving scalar properties from a particular record::Response::"+response+"::Reason::"+e.getMessage());
																				e.printStackTrace();
																				scalarValues.append("-");
																			}
																			
																			scalarValues.append("\n");
																			scalarMetrics.add(scalarValues.toString());
																		}
																	}
																}catch(Exception e){
																	AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudAPIs()::TABULAR::Exception while retrieving tabular scalar properties from response::Response::"+response+"::Reason::"+e.getMessage());
																	e.printStackTrace();
																}
															}
															
															Iterator<String> tableHeadersIterator = tableHeaders.iterator();
															
															while (tableHeadersIterator.hasNext()){
																
																String attribute = tableHeadersIterator.next();
																
																try{
																	// Row values are keyed by mapping name, the same
																	// names that are stored as headers.
																	headersAndValues.put(attrProps.get(attribute), jsonObject.getString(attribute));
																}catch(Exception e){
																	AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudAPIs()::TABULAR::Exception while retrieving the property from response::Attribute::["+attribute+"]::Response::"+response+"::Reason::"+e.getMessage());
																	headersAndValues.put(attrProps.get(attribute), "-");
																}
															}
														}catch(Exception e){
															AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudAPIs()::TABULAR::Exception while framing conf data::Response::"+response+"::Reason::"+e.getMessage());
															e.printStackTrace();
														}
													}
													else{
														performanceMetricErrorMessages.add("<br>"+props.getProperty("error")+" :: "+finalUrlPath);
														for(String header : tableHeaders){
															headersAndValues.put(attrProps.get(header), "-");
														}
													}
													
													// A row is kept only if PRIMARYKEY matches one of
													// the mapping names, and rows sharing a key value
													// overwrite each other. A response that fails to
													// parse leaves the row empty, so it is dropped.
													if(headersAndValues.containsKey(primaryKey)){
														recordsList.put(headersAndValues.get(primaryKey), headersAndValues);
													}
												}
											}catch(Exception e){
												AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudAPIs()::TABULAR::Exception while framing conf data::Response"+e.getMessage());
												e.printStackTrace();
											}
										}
									}
									
									// Records are stored only for table type "1", even when the
									// list is empty.
									tabularMetricsValues.put("records", recordsList);
									
								}
								
								tabularMetrics.put(groupID, tabularMetricsValues);
								
								confMap.put("configurationTabularData", tabularMetrics);
							}
						}
						
					}catch(Exception e){
						AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudAPIs()::Exception while iterating over structure::Reason::"+e.getMessage());
						e.printStackTrace();
					}
				}
				
				confMap.put("SCALAR", scalarMetrics);
				
			}
		}catch(Exception e)	{
			AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudAPIs()::Exception while getting data from Oracle Cloud API's::Reason::"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Walks every metric group for the monitor type. For a SCALAR group it builds one block of
	 * "metric=value" lines for the resource named by SCALARREPLACETAGS. For a TABULAR group it
	 * builds one record per resource ID in the table tag's list. Metrics are fetched only when
	 * status is "RUNNING" and are "-" otherwise. If the type has no metric configuration, the
	 * lookup fails and the whole pass is logged and skipped.
	 */
	private void getFromOracleCloudMetricAPIs(String resourceId, HashMap<String, String> replaceTagValues,HashMap<String, Object> confMap, String metricKey, int pollInterval, String status) {
		try{
			
			boolean isFasterDataCollectionEnabled = false;
			
			try{
				// Boolean.valueOf is true only for "true" in any case, so a missing or other
				// setting means sequential fetching.
				isFasterDataCollectionEnabled = Boolean.valueOf(DBUtil.getServerConfigValue("am.oraclecloud.enable.faster.datacollection"));
			}catch(Exception e){
				AMLog.debug("OracleCloudInfrastructureMonitor::Compute["+resourceId+"]::getFromOracleCloudMetricAPIs()::Error while reading the data collection settings::Reason::"+e.getMessage());
				e.printStackTrace();
			}
			
			
			HashMap<String, Object> oracleCloudMetricServive = (HashMap<String, Object>) oracleCloudMetricConfig.get(metricKey);
			
			Iterator<Entry<String, Object>> metricGroupIterator = oracleCloudMetricServive.entrySet().iterator();
			
			while(metricGroupIterator.hasNext()){
				Entry<String, Object> entrySet = (Entry<String, Object>)metricGroupIterator.next();
				HashMap<String, HashMap<String,String>> groupData = (HashMap<String, HashMap<String,String>>)entrySet.getValue();
				String groupName = entrySet.getKey();
				// The group's URL details are stored under its own ID inside its map.
				HashMap<String, String> urlDetails = groupData.get(groupName);
				
				String path = urlDetails.get("URLPATH");
				String queryType = urlDetails.get("QUERYTYPE");
				String groupID = urlDetails.get("ID");
				String group = urlDetails.get("GROUP");
				String replacetags = urlDetails.get("REPLACETAGS");
				
				HashMap<String, Object> urlMap = URLReplacer(replacetags, replaceTagValues, path);
				boolean allReplaced = (boolean) urlMap.get("allReplaced");
				String urlpath = (String) urlMap.get("urlpath");
				
				if(allReplaced){
					/** Metrics are fetched in a thread pool when faster data collection is enabled **/
					
					if("SCALAR".equalsIgnoreCase(group)){
						String scalarReplaceTags = urlDetails.get("SCALARREPLACETAGS");
						try{
							// COUNT sets the pool size. It is parsed before any work, so an empty
							// or non-numeric COUNT makes the whole group fail into the catch
							// below, and a COUNT of 0 fails when the pool is created.
							int count = Integer.parseInt(urlDetails.get("COUNT"));
										
							if(replaceTagValues.containsKey(scalarReplaceTags)){
								String replacedValue = replaceTagValues.get(scalarReplaceTags);
								
								if(replacedValue != null && !replacedValue.equals("")){
									List<Callable<Double>> taskList = new ArrayList<Callable<Double>>();
									// Metric names are recorded in the same order as the tasks.
									// invokeAll returns futures in task order, which lets
									// frameMetricsInCONFFormat pair them by index.
									List<String> metricOrder = new ArrayList<String>();
									
									ArrayList<String> scalarMetricsList = (ArrayList<String>)confMap.get("SCALAR");
									
									StringBuffer scalarKeyValueInCONF = new StringBuffer();
									
									Iterator<Entry<String, HashMap<String, String>>> metricsMapIterator = groupData.entrySet().iterator();
									
									while (metricsMapIterator.hasNext()) {
	
										Entry<String, HashMap<String, String>> pairs = (Entry<String, HashMap<String, String>>) metricsMapIterator.next();
										
										String metricName = pairs.getKey();
										
										// Skips the entry that holds the group's URL details
										// rather than a metric.
										if(!groupName.equalsIgnoreCase(metricName)){
											try{
												HashMap<String, String> metricDetails = pairs.getValue();
												
												String statistic = metricDetails.get("STATISTIC");
												String namespace = metricDetails.get("NAMESPACE");
												String decimal = metricDetails.get("DECIMAL");
												
												if("RUNNING".equals(status)){
													metricOrder.add(metricName);
													if(isFasterDataCollectionEnabled){
														taskList.add(getCallable(namespace, metricName, replacedValue, statistic, urlpath,decimal,queryType,pollInterval));
													}
													else{
														double value = fetchMetricValue(namespace, metricName, replacedValue, statistic, urlpath,decimal,queryType,pollInterval);
														// A value of -1 becomes "-". With DECIMAL "FALSE",
														// Math.round turns the double into a long, so 12.7,
														// already rounded to 13.0 by fetchMetricValue,
														// prints as "13" rather than "13.0".
														scalarKeyValueInCONF.append(metricName).append("=").append((value == -1 ? "-" : ("FALSE".equals(decimal) ? Math.round(value) : value))).append("\n");
													}
												}
												else{
													scalarKeyValueInCONF.append(metricName).append("=").append("-").append("\n");
												}
											}catch(Exception e){
												AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudMetricAPIs()["+resourceId+"]::While Loop["+metricName+"]::Error while framing scalar metrics in CONF format::Reason::"+e.getMessage());
												e.printStackTrace();
											}
										}
									}
									if(!taskList.isEmpty()){
										
										// invokeAll blocks until every task has finished, and the
										// pool is closed in finally whether or not the call
										// succeeded.
										ExecutorService executorService = Executors.newFixedThreadPool(count);
										
										try{
											List<Future<Double>> futures = executorService.invokeAll(taskList);
											scalarKeyValueInCONF.append(frameMetricsInCONFFormat(resourceId,futures,metricOrder));
										}catch(Exception e){
											AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudMetricAPIs()["+replacedValue+"]::Error while invoking scalar metric callables::Reason::"+e.getMessage());
											e.printStackTrace();
										}finally{
											OracleCloudUtil.getInstance().closeExecutorService(executorService);
										}
									}
									
									// The group's lines are added as a single string element.
									scalarMetricsList.add(scalarKeyValueInCONF.toString());
									
									confMap.put("SCALAR", scalarMetricsList);
								}
							}
						}catch(Exception e){
							AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudMetricAPIs()::ResourceOCID::["+scalarReplaceTags+"]::Error while framing scalar metrics in CONF format::Reason::"+e.getMessage());
							e.printStackTrace();
						}
					}
					else if("TABULAR".equalsIgnoreCase(group)){
						String tableTag = urlDetails.get("TABULARREPLACETAGS");
						String primaryKey = urlDetails.get("PRIMARYKEY");
						String toConcat = urlDetails.get("TOCONCAT");
						HashMap<String, Object> tabularMetrics = (HashMap<String, Object>)confMap.get("performanceMetricsData");
						HashMap<String, Object> tabularMetricsValues = new HashMap<String, Object>();
					
						try{
							int count = Integer.parseInt(urlDetails.get("COUNT"));
							
							ArrayList<String> tableHeaders = new ArrayList<String>();
							// The table columns are the group's metric names, without the entry
							// that holds the URL details.
							tableHeaders.addAll(groupData.keySet());
							if(tableHeaders.contains(groupName)){
								tableHeaders.remove(groupName);
							}
							
							try{
								String tableTagValues = replaceTagValues.get(tableTag);
								HashMap<String, HashMap<String, Object>> recordsList = new HashMap<String, HashMap<String, Object>>();
								
								if(tableTagValues != null && !tableTagValues.trim().equals("")){
								
									String[] primaryKeyList = tableTagValues.split(",");
									
									for(int i = 0 ; i < primaryKeyList.length; i++){
										List<Callable<Double>> taskList = new ArrayList<Callable<Double>>();
										
										String resourceOCID = primaryKeyList[i];
										
										if(resourceOCID != null && !resourceOCID.trim().equals("")){
										
											Iterator<String> headerIterator = tableHeaders.iterator();
											
											HashMap<String, Object> headersAndValues = new HashMap<String, Object>();
											
											// The primary key column is set first, so a metric
											// that has the same name as PRIMARYKEY would overwrite
											// it.
											headersAndValues.put(primaryKey, resourceOCID);
											
											while(headerIterator.hasNext()){
												try{
													String metricName = headerIterator.next();
													HashMap<String, String> metricDetails = groupData.get(metricName);
													
													if("RUNNING".equals(status)){
														String statistic = metricDetails.get("STATISTIC");
														String namespace = metricDetails.get("NAMESPACE");
														String decimal = metricDetails.get("DECIMAL");
														
														if(isFasterDataCollectionEnabled){
															taskList.add(getCallable(namespace, metricName, resourceOCID, statistic, urlpath,decimal, queryType,pollInterval)); 
														}
														else{
															
															double value = fetchMetricValue(namespace, metricName, resourceOCID, statistic, urlpath,decimal, queryType,pollInterval);
															headersAndValues.put(metricName, checkMetricResult(value));
														}
													}
													else{
														headersAndValues.put(metricName, "-");
													}
												}catch(Exception e){
													AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudMetricAPIs()::Error while getting tabular values::Reason::"+e.getMessage());
													e.printStackTrace();
												}
											}
											// Tasks were added in tableHeaders order, so future j
											// belongs to header j.
											if(!taskList.isEmpty()){
												
												ExecutorService executorService = Executors.newFixedThreadPool(count);
												
												try{
													List<Future<Double>> futures = executorService.invokeAll(taskList);
													int size = futures.size();
													
													for(int j = 0; j < size; j++){
														headersAndValues.put(tableHeaders.get(j), checkMetricResult(fetchMetricValueFromFuture(resourceId,futures.get(j))));
													}
												}catch(Exception e){
													AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudMetricAPIs()["+resourceOCID+"]::Error while invoking tabular metric callables::Reason::"+e.getMessage());
													e.printStackTrace();
												}finally{
													OracleCloudUtil.getInstance().closeExecutorService(executorService);
												}
											}
											
											recordsList.put(resourceOCID, headersAndValues);
										}
									}
								}
								// The primary key name is added after the records are built, so
								// the headers list the metric names followed by the key column.
								tableHeaders.add(primaryKey);
								tabularMetricsValues.put("headers", tableHeaders);
								tabularMetricsValues.put("TOCONCAT", toConcat);
								tabularMetricsValues.put("records", recordsList);
								
							}catch(Exception e){
								AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudMetricAPIs()::Exception while framing tabular metrics data from Oracle Cloud Metric API's::Reason::"+e.getMessage());
								e.printStackTrace();
							}
						}catch(Exception e){
							AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudMetricAPIs()::Tabular Block::TableTag["+tableTag+"]::Primary Key["+primaryKey+"]::ToConcat["+toConcat+"]::Exception while framing tabular metrics data from Oracle Cloud Metric API's::Reason::"+e.getMessage());
							e.printStackTrace();
						}
						
						// Stored even when an exception above left the map empty, so the group ID
						// is always present in performanceMetricsData.
						tabularMetrics.put(groupID, tabularMetricsValues);
						confMap.put("performanceMetricsData",tabularMetrics);
					}
				}
			}
		}catch(Exception e){
			AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudMetricAPIs()::Exception while getting data from Oracle Cloud Metric API's::Reason::"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Wraps one fetchMetricValue call for the thread pool. The task reads this instance's window,
	 * telemetry host, signer and proxy fields when it runs.
	 */
	public Callable<Double> getCallable(final String namespace, final String metricName, final String resourceOCID, final String statistic, final String urlPath,final String decimal, final String queryType, final int pollInterval){
		Callable<Double> callablesForMetric = new Callable<Double>() {
			@Override
			public Double call() throws Exception {
				return  fetchMetricValue(namespace, metricName, resourceOCID, statistic, urlPath,decimal,queryType,pollInterval);
			}
		};
		return callablesForMetric;
	}
	
	/**
	 * POSTs one query to the telemetry host and returns a single data point's value, or -1 when
	 * there is no data or the request fails. The pollInterval is passed in as timestampsInterval,
	 * and it sets both the query's window length and which data point is picked.
	 */
	private double fetchMetricValue(String namespace, String metric, String resourceOCID, String statistic, String urlPath,String decimal, String queryType,int timestampsInterval) {
		double value = -1D;
		JSONObject json = new JSONObject();
		String response = null;
		try{
			String url = "https://" + telemetryHost + urlPath;
			HttpRequestBase request = new HttpPost(url);
			
			// For example, metric "M", interval 5, queryType "q", ID "r" and statistic "s" give
			// the query "M[5m]{q=r}.s()".
			String query = metric+"["+String.valueOf(timestampsInterval)+"m]{"+queryType+"="+resourceOCID+"}."+statistic+"()";
			
			json.put("namespace", namespace);
			json.put("startTime", start);
			json.put("endTime", until);
			json.put("query", query);
			HttpEntity entity = new StringEntity(json.toString());
			((HttpPost)request).setEntity(entity);
			
			Properties props = new Properties();
			// The "P" method string and the JSON body are passed to getResponse together with the
			// signer and proxy settings.
			response = OracleCloudUtil.getInstance().getResponse(request,props,proxyChecks,telemetryHost,"P",urlPath,json,metricSigner,false);
			
			if(response != null && !"".equals(response)){
				MetricData[] metricDataList = new Gson().fromJson(response, MetricData[].class);
			
				if(metricDataList != null){
					if(metricDataList.length > 0){
						// Only the first series in the response is read.
						List<DataPoint> dataPoints = metricDataList[0].getAggregatedDatapoints();
						if(dataPoints != null && !dataPoints.isEmpty()){
							int size = dataPoints.size();
							if(timestampsInterval == 1){
								// For an interval of 1 with 4 points, index 2 (the second to last)
								// is used, and a single point is used as is. For any other
								// interval, index 3 (the last) is used.
								value = (size > 1) ? dataPoints.get(size - 2).getValue() : dataPoints.get(0).getValue();
				            }
				            else{
				              value = dataPoints.get(size - 1).getValue();
				            }
						}
					}
					else if("sum".equals(statistic)){
						// An empty result for a "sum" statistic counts as 0, so it prints as a
						// number instead of "-". Other statistics stay at -1.
						value = 0D;
					}
				}
			}
			else{
				// Locked because several pool threads may add to this non-thread-safe HashSet at
				// once.
				synchronized(performanceMetricErrorMessages){
					performanceMetricErrorMessages.add("<br>"+props.getProperty("error"));
				}
			}
		}catch(Exception e){
			AMLog.debug("OracleCloudUtil::OCI::fetchMetricValue()##" + json.toString() + "##ResourceOCID["+resourceOCID+"]::Metric["+metric+"]::Error while fetching metric value::Metric Response::"+response+"::Reason::"+e.getMessage());
			e.printStackTrace();
        }
		
		// Only positive values are rounded, so 0 and the -1 "no value" marker pass through
		// unchanged; for example, 2.5 becomes 3.0.
		if(value > 0 && "FALSE".equals(decimal)){
			value = Math.round(value);
		}
		
		return value;
	}
	
	/**
	 * Replaces every occurrence of each comma-separated tag with its value. allReplaced turns
	 * false if a tag is blank or has no non-blank value, but the other tags are still replaced.
	 * Tags are not trimmed, so " B" is looked up exactly as written. A null or empty tag list
	 * returns the path unchanged with allReplaced true.
	 */
	public HashMap<String, Object> URLReplacer(String replacetags, HashMap<String, String> replaceTagValues,String urlpath) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		boolean allReplaced = true;
		try{
			if(replacetags != null && !replacetags.equals("")){
			
				String[] replaceTagList = replacetags.split(",");
				
				for(int i=0; i< replaceTagList.length; i++){
					String temp = replaceTagList[i];
					String toReplace = replaceTagValues.get(temp);
					if(temp != null && !temp.trim().equals("") && toReplace != null && !toReplace.trim().equals("")){
						urlpath = urlpath.replace(temp,toReplace);
					}
					else{
						allReplaced = false;
					}
				}
			}
		}catch(Exception e){
			AMLog.debug("OracleCloudUtil::OCI::URLReplacer()::Error while replacing the url with replace tags::Reason::"+e.getMessage());
			e.printStackTrace();
		}
		
		map.put("allReplaced", allReplaced);
		map.put("urlpath", urlpath);
		
		return map;
	}
	
	/**
	 * Pairs future i with metric name i, so the names list must be at least as long as the futures
	 * list. An exception stops the loop, and the lines built so far are returned.
	 */
	public String frameMetricsInCONFFormat(String resourceId,List<Future<Double>> futures,List<String> metrics) {
		StringBuffer toReturn = new StringBuffer();
		try{
			int size = futures.size();
			for(int i = 0; i < size ; i++){
				toReturn.append(metrics.get(i)).append("=");
				toReturn.append(checkMetricResult(fetchMetricValueFromFuture(resourceId,futures.get(i)))).append("\n");
			}
		}catch(Exception e){
			AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::frameMetricsInCONFFormat()::Error while framing the CONF related static metrics::Reason::"+e.getMessage());
			e.printStackTrace();
		}
		return toReturn.toString();
	}
	
	public double fetchMetricValueFromFuture(String resourceId,Future<Double> future){
		
		double value = -1;
		
		try{
			// Waits at most 15 seconds. A timeout, an interruption or a failed task leaves the
			// value at -1.
			value = future.get(15,TimeUnit.SECONDS).doubleValue();
		}catch (ExecutionException e) {
			AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::fetchMetricValueFromFuture()::ExecutionException::Error while getting the result from metric future::Reason::"+e.getMessage()+"::Cause::"+e.getCause());
			e.printStackTrace();
		}catch (Exception e) {
			AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::fetchMetricValueFromFuture()::Exception::Error while getting the result from metric future::Reason::"+e.getMessage());
			e.printStackTrace();
		} 
		return value;
	}
	
	/**
	 * -1 becomes "-", and any other value is printed as a double, so a rounded 13.0 still appears
	 * as "13.0".
	 */
	public StringBuffer checkMetricResult(double value){
		return new StringBuffer().append((value == -1 ? "-" : value));
	}
	
}
