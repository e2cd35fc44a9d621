/*
 * Collects data for one Azure resource monitor and returns it as newline-separated key=value text.
 * callMain validates the monitor properties and authenticates. It then fetches the resource's
 * management API JSON and pulls the configured attributes out of it with JsonPath. If the state
 * attribute holds the expected value, it gathers performance metrics through AzureFrameworkUtil,
 * driven by a per-type framework XML. Per-type behaviour comes from a constants class loaded by
 * reflection from the monitor type name, and all steps share instance fields, so they must run in
 * the order callMain uses.
 */
package com.me.apm.microsoftazure.discovery;

import com.adventnet.appmanager.cloud.utils.CloudConstants;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.jayway.jsonpath.JsonPath;
import com.me.apm.microsoftazure.resources.util.AzureFrameworkUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Each instance holds the state of one collection run. output is never reset, so a second callMain
 * on the same instance appends to the first run's text.
 */
public class AzureFrameworkDataCollection implements CustomDCInf {
	
		/**
		 * Written out as script_availability at the end. It is set to "1" on authentication
		 * failure or state mismatch, and on API errors getAzureService replaces it with the value
		 * read back from apiProps.
		 */
		private String availability = "0";
		/**
		 * Starts as the RESOURCETYPE property but may get "Single" appended for PostgreSQL single
		 * servers. It selects the constants class and the framework XML, while resourceType keeps
		 * the original value for log lines and output keys.
		 */
		private String monitorType = null;
		private String azureManagementAPIHost = "management.azure.com";
		private String azureAccountType = "AzureGlobal";
		private String resourceName = "N.D";
		private String azureResourceID = "N.D";
		private String performanceMetricDispName = "N.D";
		private String performanceMetricValue = "N.D";
		private StringBuilder output = new StringBuilder();
		/**
		 * Keyed by management host; filled once in validateMonitorProperties and passed to every
		 * REST call.
		 */
		private HashMap<String, Properties> proxyChecks = new HashMap<>();
		/**
		 * A set, so identical messages from repeated failures appear only once when joined by
		 * getErrorMessage.
		 */
		private Set<String> errorMessages = new HashSet<>();
		/**
		 * Holds only RequestHeaders, copied from the authentication result in non-OAuth mode and
		 * added to each API call's properties.
		 */
		private Properties accessToken = new Properties();
		private long resourceID = -1;
		private long providerID = -1;
		private long pollInterval = -1;
		private boolean isOAuthMode = false;
		private String subscriptionID = null;
		/**
		 * Set by getAzureService; getReplaceTagValues puts it under ##AzureResourceID##, so
		 * getAzureService must run first.
		 */
		private String encodedAzureResourceID = null;
		private String resourceGroupName = null;
		/**
		 * Stays true unless getServiceAPIMetrics finds the state attribute with a value other than
		 * the expected one.
		 */
		private boolean isPerformanceDataCollectionAllowed = true;
		private String resourceType = null;
		
		@Override
		public Properties CheckAuthentication(Properties props) {
			resourceType = props.getProperty("RESOURCETYPE");
			return AzureResourcesUtil.DcCheckAuthentication(props, resourceType);
		}
		
		@Override
		public String callMain(final Properties monitorProps) {
			String errorMessage = "";
			try {
				if (validateMonitorProperties(monitorProps)) {
					// monitorType still equals resourceType here, because the PostgreSQL suffix is
					// added only after authentication.
					Properties checkAuthProps = AzureResourcesUtil.DcCheckAuthentication(monitorProps, monitorType);
					if ("passed".equalsIgnoreCase(checkAuthProps.getProperty("authentication"))){
						
						// A missing isOAuthMode or providerId makes the unboxing casts throw,
						// which lands in the catch below with the generic exception message.
						validateOAuthProps(checkAuthProps);
						// Must run before getAzureService, because it may change monitorType and
						// thus which constants class is loaded.
						getFrameworkMonitorTypeForAzureNamespace();
						AMLog.info("Azure::" + resourceType + "::ResID::" + resourceID + "::callMain()::" + "SubscriptionID="+subscriptionID + "::Monitorname=" + monitorProps.getProperty("displayname") + "::Authentication Passed for the given client credentials.");
						
						// The key is prefixed with the original type, e.g. type X gives
						// XResourceGroupName=<group>.
						output.append(resourceType + "ResourceGroupName").append("=").append(resourceGroupName).append("\n");
						
						final JSONObject azureService = getAzureService(monitorProps);
						if (azureService != null) {
							// Writes the attribute lines and sets
							// isPerformanceDataCollectionAllowed from the state attribute.
							getServiceAPIMetrics(azureService.toString());
							// State mismatch. The message uses the state display name and the
							// value actually read, because getServiceAPIMetrics overwrote
							// performanceMetricValue. The early return skips both performance
							// collection and the common tail.
							if (!isPerformanceDataCollectionAllowed) {
								AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::callMain()::" + "::Unable to perform data collection::performanceMetricName::" + performanceMetricDispName + "::performanceMetricValue::" + performanceMetricValue);
								availability = "1";
								String availDownMessage = FormatUtil.getString("am.azure.framework.provisioning.state.not.succeeded", new String[] { this.resourceType , this.performanceMetricDispName, this.performanceMetricValue});
								errorMessage = FormatUtil.getString("am.amazon.rds.authfailed.customdcmsg", new String[] { availDownMessage });
								output.append("script_availability").append("=").append(availability).append("\n");
								output.append("script_message").append("=").append(errorMessage).append("\n");
									
								output.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
								output.append("custom_dc_error_code").append("=").append("error").append("\n");
								return output.toString();
							}
							
							initPerformanceMetricsDataCollection();
						
							
							// Written after performance collection whether or not
							// getPerformanceData recorded errors; those errors still reach
							// custom_dc_error_message through the tail.
							output.append("monitorError").append("=").append(5).append("##").append("\n");	
						}
						else {
								// azureService is null here because the call failed, returned a
								// blank body or threw; errorMessages holds the reason
								// getAzureService recorded.
								errorMessage = FormatUtil.getString("am.webclient.azure.datacollection.failed", new String[]{AzureResourcesUtil.getErrorMessage(errorMessages)});
								// With availability "1" only the script message is written.
								// Otherwise monitorError is skipped only if getAzureService marked
								// monitorProps NotFound and the deleted-resource action is Stop.
								if("1".equalsIgnoreCase(availability)) {
		        					output.append("script_message").append("=").append(errorMessage).append("\n");
		        				}
									
								else if (!(AzureResourcesUtil.checkActionOnDeletedResource(monitorProps).equalsIgnoreCase("Stop") && "NotFound".equals(monitorProps.getProperty("responseCode"))))
										output.append("monitorError").append("=").append(1).append("##").append(errorMessage).append("\n");
									// Logged on every null-service path, not just the monitorError
									// branch.
									AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::callMain()::" + "::Obtained null value for the instance object, thus unable to get instance details via rest API. ErrorMessage:"+ errorMessage);
					}		
						}
					else {
						// Authentication failure reports the error text returned by the check; the
						// tail then adds the custom_dc_error pair.
						availability = "1";
						errorMessage = FormatUtil.getString("am.webclient.azure.datacollection.failed", new String[]{checkAuthProps.getProperty("error")});
						output.append("script_message").append("=").append(errorMessage).append("\n");
							AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::callMain()::" + "SubscriptionID="+subscriptionID + "::Monitorname=" + monitorProps.getProperty("displayname") + "::Authentication failed for the given client credentails::ErrorMessage::" + errorMessage);
						
					}
				}
				else {
					// An invalid resourceID returns early with a full error block. Any other
					// validation failure only adds monitorError and continues to the tail.
					if (resourceID == -1) {
						AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::callMain()::" + "::Unable to perform data collection due to invalid resourceID");
						
						errorMessage = FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs");
						output.append("monitorError").append("=").append(1).append("##").append(errorMessage).append("\n");	
						output.append("script_availability").append("=").append(availability).append("\n");
						output.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
						output.append("custom_dc_error_code").append("=").append("error").append("\n");
						return output.toString();
						
					}	
					else {
						errorMessage = FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs");
						output.append("monitorError").append("=").append(1).append("##").append(errorMessage).append("\n");	
					AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::callMain()::" + "::Invalid input monitor arguments for the Subscription ID::" + subscriptionID +"::ErrorMessage::"+errorMessage);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				// Any exception raised above, including those from the casts in
				// validateOAuthProps, is reported with one generic message.
				errorMessage = FormatUtil.getString("am.webclient.office365.error.ExceptionInDC");
				output.append("monitorError").append("=").append(1).append("##").append(errorMessage).append("\n");
				AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::callMain()::" + "::Authentication Failure or Network Issue for SUBSCRIPTIONID::" + subscriptionID+"::Exception::"+ e.getMessage());
			}
			// availability keeps its initial value unless a step above changed it.
			output.append("script_availability").append("=").append(availability).append("\n");
			// Falls back to the collected errorMessages, so a run whose performance call failed
			// still reports an error code.
			if (StringUtils.isBlank(errorMessage))
				 errorMessage = AzureResourcesUtil.getErrorMessage(errorMessages);
			if (StringUtils.isNotBlank(errorMessage)) {
				output.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
				output.append("custom_dc_error_code").append("=").append("error").append("\n");
			}
			return output.toString();
		}
		
		/**
		 * Reads the OAuth flag and provider ID from the authentication result. The headers are
		 * copied only in non-OAuth mode, where each call must carry them explicitly.
		 */
		private void validateOAuthProps(Properties checkAuthProps) {
			isOAuthMode = (boolean) checkAuthProps.get("isOAuthMode");
				providerID = (long) checkAuthProps.get("providerId");
				if (!isOAuthMode)
					accessToken.put("RequestHeaders", checkAuthProps.get("RequestHeaders"));
		}

		/**
		 * Parses all inputs into fields. Returns true only when every required value is non-blank
		 * and pollInterval and resourceID are not -1. Any exception yields false, with resourceID
		 * possibly still -1, which callMain uses to pick its early-return branch.
		 */
		private boolean validateMonitorProperties(Properties monitorProps) {
			try {
				resourceID = AzureResourcesUtil.parseResourceID(monitorProps);
				monitorType =  monitorProps.getProperty("RESOURCETYPE");
				resourceType = monitorType;
				azureAccountType = AzureResourcesUtil.getAzureAccountType(monitorProps);
				azureManagementAPIHost = AzureResourcesUtil.getAzureManagementAPIHost(azureAccountType);	
				proxyChecks.put(azureManagementAPIHost, ProxyUtil.proxyCheck(azureManagementAPIHost));
				subscriptionID = monitorProps.getProperty("SubscriptionID");
				// The full resource ID is read from the property named after the type, e.g. type X
				// reads XID.
				azureResourceID = monitorProps.getProperty(resourceType + "ID");
				// An absent or non-numeric value defaults to 60 minutes; isNumeric rejects blanks
				// and signs, so "" and "-5" both give 60. A digit string too large for int makes
				// parseInt throw, and validation returns false.
				pollInterval = StringUtils.isNumeric(monitorProps.getProperty("pollintervalinmin")) ?
						Integer.parseInt(monitorProps.getProperty("pollintervalinmin")) : 60L;
				// Group and resource names are derived from the full resource ID; blank results
				// fail the check below.
				Properties props = AzureResourcesUtil.getResourceNameAndResourceGroupNameFromAzureResourceID(azureResourceID);
				resourceGroupName = props.getProperty("ResourceGroupName");
				resourceName = props.getProperty("ResourceName");
				if (!StringUtils.isBlank(subscriptionID) && !StringUtils.isBlank(resourceGroupName)
						&& !StringUtils.isBlank(resourceName) && !StringUtils.isBlank(azureResourceID)
						&& pollInterval != -1 && resourceID != -1 && !StringUtils.isBlank(monitorType)
						&& !StringUtils.isBlank(resourceType) && StringUtils.isNotBlank(azureAccountType) && StringUtils.isNotBlank(azureManagementAPIHost)) {
					return true;
				} else {
					AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::validateMonitorProperties()::" + "::Authentication failed for the provided inputs");
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::validateMonitorProperties()::" + "::Authentication failed for the provided inputs::Exception::"+ e.getMessage());
			}
			return false;
		}
		
		/**
		 * Fetches the resource's JSON from the management API with a GET. The path is the
		 * constants class's getAPI pattern, with subscription, encoded group and encoded name as
		 * arguments 0, 1 and 2, followed by getAPIVersion. Returns null on a blank body, an API
		 * error or an exception, recording a message in errorMessages for the blank-body and
		 * exception cases and an API error message for the error case.
		 */
		private JSONObject getAzureService(final Properties props) {
			JSONObject azureService = null;
			Properties apiProps = new Properties();
			// After the call, failures are read back from apiProps as error and errorResponse.
			apiProps.put("toCheckResponseIfError", true);
			if(!isOAuthMode)
				apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
			try {
				Class c;
				c = Class.forName("com.me.apm.microsoftazure.resources.constants." +  monitorType + "Constants");
				
				encodedAzureResourceID = MessageFormat.format((String) c.getMethod("getAPI").invoke(null), subscriptionID, EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(resourceName));
				String response = CloudUtility.getResponse(azureManagementAPIHost, "G", encodedAzureResourceID + (String) c.getMethod("getAPIVersion").invoke(null), isOAuthMode, providerID, proxyChecks, null, false, apiProps);
				if (StringUtils.isNotBlank(response)) {
					azureService = new JSONObject(response);
				}
				
				// No error reported, so a null service means the response body was blank.
				if (!(StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse")))) {
					if (azureService == null) {
						errorMessages.add(FormatUtil.getString("am.azure.framework.api.service.null", new String[] { resourceName, resourceType }));
						AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::getAzureService()::" + "::Null value obtained for the " + resourceType + " for the given credentials");
					}
				} 
				else {
					// Error path: after setAPIErrorMessage builds the message, availability and
					// responseCode are read from apiProps.
					apiProps.setProperty("DeletedResourceAction", AzureResourcesUtil.checkActionOnDeletedResource(props));
					String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceID, resourceName, resourceGroupName, subscriptionID, azureResourceID, monitorType);
					availability = apiProps.getProperty("availability");
					String code = apiProps.getProperty("responseCode");
					
					// Any of the three not-found codes sets responseCode=NotFound in the caller's
					// monitorProps, which callMain checks later; with the Stop action,
					// availability is forced to "0".
					if (StringUtils.isNotBlank(code) && (("ResourceNotFound").equalsIgnoreCase(code) || "NotFound".equalsIgnoreCase(code) || ("ResourceGroupNotFound").equalsIgnoreCase(code))) {
						props.setProperty("responseCode", "NotFound"); 
						if(AzureResourcesUtil.checkActionOnDeletedResource(props).equalsIgnoreCase("Stop"))
								availability = "0";
					}
					errorMessages.add(errorMsg);
					AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::getAzureService()::" + "::Error while invoking " + resourceType + " ::Rest API::ErrorMessage::"+ errorMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorMessages.add(FormatUtil.getString("am.azure.framework.api.service.null", new String[] { resourceName, resourceType }));
				AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::getAzureService()::" + "::Exception while invoking " + resourceType + " rest API::Exception::"+ e.getMessage());
			}
			return azureService;
			
		}
		
		/**
		 * Evaluates each configured JsonPath query against the service JSON and writes
		 * metric=value lines. A query that throws or yields null writes N.D. Location values
		 * become regional display names, and metrics whose names contain date or created are
		 * converted from Zulu time to local time.
		 */
		private void getServiceAPIMetrics(final String azureService) {
			try {
				Class c;
				c = Class.forName("com.me.apm.microsoftazure.resources.constants." +  monitorType + "Constants");
				Map<String, String> confAttributeMapping = (Map<String, String>) c.getMethod("getConfigMetricMapping").invoke(null);
				List<String> metricList = new ArrayList<>(confAttributeMapping.keySet());
				// The perf attribute name picks which metric gates collection;
				// performanceMetricValue starts as the expected state value from the constants
				// class.
				String performanceMetricName = (String) c.getMethod("getPerfAttributeName").invoke(null);
				performanceMetricDispName = (String) c.getMethod("getStateMetricName").invoke(null);
				performanceMetricValue = (String) c.getMethod("getStateMetricValue").invoke(null);
				
				AMLog.info("Azure::" + resourceType + "::ResID::" + resourceID + "::getServiceAPIMetrics()::" + "::Performance Metric Name :: "+ performanceMetricDispName + " :: and its Value :: " + performanceMetricValue);
						
				for (final String metric : metricList) {
					String query = confAttributeMapping.get(metric);
					Object list = null;
					try {
					list = JsonPath.read(azureService, query);
					} catch(Exception e) {
						AMLog.info("Azure::" + resourceType + "::ResID::" + resourceID + "::getServiceAPIMetrics()::" + "::Exception while fetching metrics from the service API JSON for " + resourceType + "::Exception::"+ e.getMessage());
					}
					String value = list == null ? "N.D" : String.valueOf(list);
					if(!value.equals("N.D")) {
						if(metric.toLowerCase().contains("location")) {
							value = AzureResourcesUtil.getAzureRegionalDisplayName(value);
						}
						else if(metric.toLowerCase().contains("date") || metric.toLowerCase().contains("created")) {
							value = CloudUtility.getInstance().convertZuluToLocalDate(value).toString();
						}
					}
					output.append(metric).append("=").append(value).append("\n");
					// A substring match on the metric key selects the state metric. The
					// case-insensitive comparison decides the flag, then the field takes the value
					// read: expected E and read R≠E give allowed false and performanceMetricValue
					// R. If the name or expected value is blank, the flag stays true.
					if ((StringUtils.isNotBlank(performanceMetricName) && StringUtils.isNotBlank(performanceMetricValue)) && (metric.contains(performanceMetricName))){
						isPerformanceDataCollectionAllowed = value.equalsIgnoreCase(performanceMetricValue);
						performanceMetricValue = value; 
					}
					else {
						AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::getServiceAPIMetrics()::" + "::Data collection will not be performed as "+ performanceMetricDispName + " is not in " + performanceMetricValue);
					}
							
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::getServiceAPIMetrics()::" + "::Exception while getting service API metrics for " + resourceType + "::Exception::"+ e.getMessage());
			}
		}
		
		/**
		 * Runs one performance fetch per framework group. With one group, a single call uses the
		 * defaults from getReplaceTagValues. With several, each call is told which other groups to
		 * skip and may get a group-specific time grain and window. An empty list triggers no
		 * fetch.
		 */
		private void initPerformanceMetricsDataCollection() {
			try {
				Class c;
				c = Class.forName("com.me.apm.microsoftazure.resources.constants." +  monitorType + "Constants");
				List<String> groupNames = (List<String>) c.getMethod("getFrameworkGroupNames").invoke(null);
				if(groupNames.size()==1) {
					getPerformanceData(null, null, -1);
				}
				else if(groupNames.size() > 1){
					Map<String, Map<String, String>> groupSpecificData = (HashMap)c.getMethod("getGroupSpecificData").invoke(null);
					for(String groupName: groupNames) {
						String notSupportedGroupNames = getNotSupportedGroupNames(groupNames, groupName);
						String timeInterval = null;
						long pollIntervalDur = -1;
						if(groupSpecificData!=null && groupSpecificData.get(groupName) != null) {
							timeInterval = groupSpecificData.get(groupName).get("TimeInterval");
							// For polls of 30 minutes or less, the group's PollInterval sets the
							// window length; longer polls keep their own. Example: poll 10 with
							// group PollInterval 60 gives a 60-minute window, while poll 45 keeps
							// 45. Groups without specific data keep null and -1, so the defaults
							// stand.
							pollIntervalDur = pollInterval <= 30 ? Integer.valueOf(groupSpecificData.get(groupName).get("PollInterval")): pollInterval;
						}
							getPerformanceData(notSupportedGroupNames, timeInterval, pollIntervalDur);
					}
				}
					
			}
			catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::initPerformanceMetricsDataCollection()::" + "::Exception::"+ e.getMessage());
			}
			
		}

		/**
		 * Calls the framework with the per-type XML, tag replacements and keys, and appends its
		 * text directly to output. Failures are wrapped in the performance error message and added
		 * to errorMessages; exceptions are caught here.
		 */
		private void getPerformanceData(String notSupportedGroupNames, String timeInterval, long pollIntervalDur) {
			// The path is relative to the working directory; the type name carries the Single
			// suffix when it was added.
			String filePath = "."+ File.separator + "conf"+ File.separator + "MicrosoftAzureConfigurations" + File.separator + monitorType + "Framework.xml";
			Properties apiProps = new Properties();
			apiProps.put("toCheckResponseIfError", true);
			if(!isOAuthMode) {
				apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
			}
			
			try {
				HashMap<String, String> replaceTagValues = getReplaceTagValues();
				HashMap<String, String> keys = getFrameworkKeys(filePath);
				
				// Overrides apply only in multi-group mode, and only when both a time grain and a
				// window length are present.
				if(StringUtils.isNotBlank(notSupportedGroupNames)) {
					apiProps.put("NotSupportedGroupIDsInCurrentPoll", notSupportedGroupNames);
                    
				    if(StringUtils.isNotBlank(timeInterval) && pollIntervalDur!=-1) {
						Date now = new Date() ;
	    			    // The window ends now and starts pollIntervalDur minutes earlier, e.g. 60
	    			    // gives a one-hour start/until span.
	    			    String start = CloudConstants.SDFWITHOUTMILLISEONDS.format(new Date(now.getTime() - TimeUnit.MINUTES.toMillis(pollIntervalDur)));
	    			    String until = CloudConstants.SDFWITHOUTMILLISEONDS.format(now);
	    			    String timespan = start+"/"+until;
	    			    replaceTagValues.put("##interval##", timeInterval);
	    			    replaceTagValues.put("##timespan##", timespan);
					}
				}
		
				// Marks where this call's text begins, so the blank check below looks only at what
				// getData appended.
				int performanceDataStart = output.length();
				output.append(AzureFrameworkUtil.getInstance().getData(apiProps, String.valueOf(resourceID), replaceTagValues, keys));

				if (!(StringUtils.isBlank(apiProps.getProperty("error")) && StringUtils.isBlank(apiProps.getProperty("errorResponse")))) {
						String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceID, resourceName, resourceGroupName, subscriptionID, azureResourceID, monitorType);
						errorMessages.add(FormatUtil.getString("am.azure.aks.performance.errormessage", new String[] { errorMsg }));
						AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::getPerformanceData()::" + "::getPerformanceData()::"+"::Error while invoking Azure Monitor metrics::Error::"+ errorMsg);
				}
				else {
					if(StringUtils.isBlank(output.substring(performanceDataStart))) {
						AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::getPerformanceData()::" + "::No performance data collected");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::getPerformanceData()::" + "::Exception while invoking " + resourceType + " rest API::Exception::"+ e.getMessage());
			}
		}
		
		/**
		 * Builds the default tags for the framework XML: resource path, time grain, a window of
		 * pollInterval minutes ending now, and API version. Grain is PT1M up to 30 minutes, PT5M
		 * for 31 to 59 and PT1H for 60 or more; e.g. pollInterval 45 gives PT5M over the last 45
		 * minutes.
		 */
		private HashMap<String, String> getReplaceTagValues() {
			
			String interval = null;
			HashMap<String, String> replaceTagValues = null;
		try {
			replaceTagValues = new HashMap<>();
			replaceTagValues.put("##AzureResourceID##", encodedAzureResourceID);
			
			Date now = new Date() ;
		    String start = CloudConstants.SDFWITHOUTMILLISEONDS.format(new Date(now.getTime() - TimeUnit.MINUTES.toMillis(pollInterval)));
		    String until = CloudConstants.SDFWITHOUTMILLISEONDS.format(now);  
		    String apiVersion = "2018-01-01";
		    if(pollInterval <= 30) {
		    	interval = "PT1M";
		    }
		    else if(pollInterval < 60){
				interval = "PT5M";
		    }
		    else if(pollInterval >= 60) {
		    	interval = "PT1H";
		    }
		    
		    String timespan = start + "/" + until ;
		    replaceTagValues.put("##interval##", interval);
		    replaceTagValues.put("##timespan##", timespan);
		    replaceTagValues.put("##version##", apiVersion);
		    
		    AMLog.info("Azure::" + resourceType + "::ResID::" + resourceID + "::getReplaceTagValues()::" + "::time grain=" + interval +"::timespan="+timespan);
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::getReplaceTagValues()::" + "::Exception while framing replace tag values for the framework xml::Exception::"+ e.getMessage());
			}
		    return replaceTagValues;
		}
		
		/**
		 * Identifies the run to the framework with provider ID, XML path, monitor type, a fixed
		 * RUNNING status and account type, all as strings.
		 */
		private HashMap<String, String> getFrameworkKeys(final String filePath) {
			HashMap<String, String> keys = new HashMap<>();
			try {
				keys.put("providerId", String.valueOf(providerID));
				keys.put("filePath", filePath);
				keys.put("MonitorType", monitorType);
				keys.put("status", "RUNNING");
				keys.put("AzureAccountType", azureAccountType);
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("Azure::" + resourceType + "::ResID::" + resourceID + "::getFrameworkKeys()::" + "::Exception while framing key values for the framework xml::Exception::"+ e.getMessage());
			}
			return keys;
		}
		
		/**
		 * Tells the two PostgreSQL hosting flavours apart with a case-sensitive substring test on
		 * the resource ID. Single servers get the Single suffix on monitorType, which switches the
		 * constants class and framework XML. Flexible servers only emit the flag, and other types
		 * are untouched.
		 */
		private void getFrameworkMonitorTypeForAzureNamespace(){
		    if(azureResourceID.contains("Microsoft.DBforPostgreSQL/servers")){
		    	monitorType = monitorType + "Single";
		    	output.append("DatabaseforPostgreSQLSingleOrFlexible=Single").append("\n");
		    }else if(azureResourceID.contains("Microsoft.DBforPostgreSQL/flexibleServers")){
		    	output.append("DatabaseforPostgreSQLSingleOrFlexible=Flexible").append("\n");
		    }
		}
		
		/**
		 * Returns the other group names comma-joined, e.g. groups A, B and C for B give "A,C".
		 * remove drops only the first equal entry, and a one-group list gives an empty string.
		 */
		private String getNotSupportedGroupNames(List<String> groupNames, String groupName) {
			List<String> remainingGroupNames = new ArrayList<String>(groupNames);
			remainingGroupNames.remove(groupName);
            return String.join(",", remainingGroupNames);
		}
}
