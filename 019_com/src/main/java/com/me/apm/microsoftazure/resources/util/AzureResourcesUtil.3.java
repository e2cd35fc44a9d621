package com.me.apm.microsoftazure.resources.util;
import com.adventnet.appmanager.cloud.utils.CloudInstanceAction;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.google.gson.JsonElement;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;

import java.net.URI;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AzureResourcesUtil implements CloudInstanceAction{

	private static String getTokenURL() {
		String tokenURL = "/##tenantId##/oauth2/v2.0/token";
		if (isADALMode()) {
			tokenURL = "/##tenantId##/oauth2/token";
		}
		return tokenURL;
	}

	public static String getAccessToken(Properties props, String resourceId) {
		String accessToken = null;
		// Without a client ID, key and tenant no request is made and null is returned.
		if (StringUtils.isNotBlank(props.getProperty("ClientID")) && StringUtils.isNotBlank(props.getProperty("AppKey"))
				&& StringUtils.isNotBlank(props.getProperty("TenantID"))) {
			try {
				String tokenUrlPath = getTokenURL().replace("##tenantId##", props.getProperty("TenantID"));
				HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
				String azureResourceOrScopeURL = getAzureOAuthTokenScopeParams(getAzureAccountType(props));
				String azureADIdentityHost = getAzureADIdentityAPIHost(getAzureAccountType(props));
				proxyChecks.put(azureADIdentityHost,
						ProxyUtil.proxyCheck(azureADIdentityHost));
				Map<String, String> postParams = new HashMap<String, String>();
				postParams.put("grant_type", "client_credentials");
				postParams.put("client_secret", props.getProperty("AppKey"));
				postParams.put("client_id", props.getProperty("ClientID"));
				// The v1 endpoint chosen in getTokenURL takes "resource" and the v2.0 one takes
				// "scope", so both must follow the same isADALMode result.
				postParams.put(isADALMode() ? "resource" : "scope",  azureResourceOrScopeURL);
	
				Properties requestProps = new Properties();
				requestProps.put("PostParams", postParams);
				requestProps.put("toCheckResponseIfError", true);
				requestProps.put("urlRetry", checkIfRetryEnabled(props));
				requestProps.put("isResponseHeadersEnabled", true);
				String response = CloudUtility.getResponse(azureADIdentityHost, "P", tokenUrlPath, false, 0L,
						proxyChecks, postParams, false, requestProps, true);
				if (StringUtils.isNotBlank(response)) {
					JSONObject tokenResponse = null;
					try {
						tokenResponse = new JSONObject(response);
						if (tokenResponse.has("access_token") && !tokenResponse.isNull("access_token")) {
							accessToken = tokenResponse.getString("access_token");
						}
						if (tokenResponse.has("expires_in") && !tokenResponse.isNull("expires_in")) {
							// "expires_in" is in seconds and is stored as whole minutes, e.g. 3599
							// becomes "59".
							props.put("AccessTokenExpiryInMinutes",
									String.valueOf(tokenResponse.getLong("expires_in") / 60L));
						}
	
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					props.setProperty("error", requestProps.getProperty("error"));
					props.setProperty("errorResponse", requestProps.getProperty("errorResponse"));
				}
	
			} catch (Exception e) {
				e.printStackTrace();
				props.setProperty("error", FormatUtil.getString("am.webclient.azure.vm.servives.accesstoken.failed",
						new String[] { e.getMessage() }));
				AMLog.logCloudMonitorDebug("AzureResourcesUtil::getAccessToken()[Non-OAuth mode]" + "::ResID[" + resourceId
						+ "]::Error getting access token::Error - " + e.getMessage());
			}
		}
		return accessToken;
	}

	@Override
	public HashMap<String, HashMap<String, String>> triggerVMAction(String resourceIds, String action, String monitorType) {
		HashMap<String, HashMap<String, String>> vmActionPerformedDetails = new HashMap<>();
		try {
			// Resources are grouped by parent so that arguments are read and a token is obtained
			// once per parent rather than once per resource.
			Map<String, List<String>> parentMappedChildResourceIds = new HashMap<>();
			// A non-numeric ID throws here, and the outer catch then returns an empty map for the
			// whole request.
			for (String resourceId : resourceIds.split(",")) {
				String parentId = DBUtil.getParentID(Integer.parseInt(resourceId),
						"MicrosoftAzure");
				List<String> childResourceIds = null;
				childResourceIds = parentMappedChildResourceIds.containsKey(parentId)
						? parentMappedChildResourceIds.get(parentId)
						: new ArrayList<>();
				childResourceIds.add(resourceId);
				parentMappedChildResourceIds.put(parentId, childResourceIds);
			}

			for (Map.Entry<String, List<String>> parentChildMappedList : parentMappedChildResourceIds.entrySet()) {
				List<String> childResourceIds = parentChildMappedList.getValue();
				if ((childResourceIds != null) && (!childResourceIds.isEmpty())) {
					// The first child's arguments supply the subscription, management host and
					// credentials for the whole group, so every child of one parent is acted on
					// with those values.
					String resId = childResourceIds.get(0);
					HashMap<String, Properties> tempMap = new HashMap<String, Properties>();
					Properties discoverArgs = NewMonitorUtil.getArgsasProps(monitorType, resId);
					String subscriptionId = discoverArgs.getProperty("SubscriptionID");
					tempMap.put(resId, discoverArgs);
					String azureManagementAPIHost = getAzureManagementAPIHost(getAzureAccountType(discoverArgs));
					String discoveryMode = discoverArgs.getProperty("DiscoveryMode");
					Boolean isOAuthMode = (discoveryMode != null) && "AzureOAuth".equalsIgnoreCase(discoveryMode);
					String accessToken = null;
					String providerId = null;
					String invalidAccessToken = null;
					if (isOAuthMode) {
						providerId = discoverArgs.getProperty("OAuthVal");
					} else {
						accessToken = generateTokenAndReuse(discoverArgs, resId);
						if (StringUtils.isBlank(accessToken)) {
							// A token failure becomes the status of every child in this group, and
							// no call is made for any of them.
							invalidAccessToken = discoverArgs.getProperty("error");
							if (StringUtils.isBlank(invalidAccessToken)) {
								invalidAccessToken = FormatUtil.getString("am.webclient.azure.failed.accesstoken");
							}
						}
					}
					// Blank IDs are skipped and produce no record.
					for (String resourceId : childResourceIds) {
						if (StringUtils.isNotBlank(resourceId)) {
							String status = null;
							String actionResult = "FAILURE";
							HashMap<String, String> record = new HashMap<>();
							record.put("RESOURCEID", resourceId);
							Properties childProps = tempMap.containsKey(resourceId) ? tempMap.get(resourceId)
									: NewMonitorUtil.getArgsasProps(monitorType, resourceId);
							String vmName = childProps.getProperty("VMName");
							String resourceGroupName = childProps.getProperty("ResourceGroupName");
							record.put("DISPLAYNAME", vmName);
							record.put("ResourceGroupName", resourceGroupName);
							try {
								if (StringUtils.isBlank(invalidAccessToken)) {
									String actionTextForAPI = action.toLowerCase();
									if ("Stop".equalsIgnoreCase(action)) {
										// The Stop action is sent as "deallocate"; the other
										// actions are sent lower-cased as given.
										actionTextForAPI = "deallocate";
									}
									String urlPath = "/subscriptions/##subscriptionId##/resourceGroups/##resourceGroupName##/providers/Microsoft.Compute/virtualMachines/##vmName##/##action##?api-version=2019-12-01"
											.replace("##subscriptionId##", subscriptionId)
											.replace("##resourceGroupName##", resourceGroupName)
											.replace("##vmName##", vmName)
											.replace("##action##", actionTextForAPI);
									HashMap<String, String> headers = new HashMap<>();
									String asyncResponse = null;
									Properties props = new Properties();
									props.put("toCheckResponseIfError", true);
									HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
									proxyChecks.put(azureManagementAPIHost,
											ProxyUtil.proxyCheck(azureManagementAPIHost));
									
									if (StringUtils.isNotBlank(accessToken)) {
										headers.put("Authorization", "Bearer " + accessToken);
										props.put("RequestHeaders", headers);
										asyncResponse = CloudUtility.getResponse(azureManagementAPIHost, "P", urlPath,
												false, -1L, proxyChecks, null, false, props);
									} else if (StringUtils.isNotBlank(providerId)) {
										asyncResponse = CloudUtility.getResponse(azureManagementAPIHost, "P", urlPath,
												true, Long.parseLong(providerId), proxyChecks, null, false, props);
									}
									// Only a non-null but empty response with no "error" property
									// counts as success; a null response, which is what happens
									// when neither a token nor a provider ID is set, leaves the
									// result at "FAILURE" with no status.
									if (asyncResponse != null && asyncResponse.isEmpty()
											&& StringUtils.isBlank(props.getProperty("error"))) {
										actionResult = "SUCCESS";
										if ("start".equalsIgnoreCase(action)) {
											status = FormatUtil.getString("Starting");
										} else if ("stop".equalsIgnoreCase(action)) {
											status = FormatUtil.getString("Stopping");
										} else if ("restart".equalsIgnoreCase(action)) {
											status = FormatUtil.getString("Restarting");
										}
									} else if (StringUtils.isNotBlank(props.getProperty("error"))) {
										status = props.getProperty("error");
										String errorResponse = props.getProperty("errorResponse");
										JSONObject jsonObject = null;
										if (StringUtils.isNotBlank(errorResponse)) {
											try {
												jsonObject = new JSONObject(errorResponse);
												if (jsonObject!=null && jsonObject.has("error")) 
												{
													JSONObject error = jsonObject.getJSONObject("error");
													if(error!=null && error.has("message") && error.get("message")!=null) {
														status = error.getString("message");
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								} else {
									status = invalidAccessToken;
								}
							} catch (Exception e) {
								e.printStackTrace();
								AMLog.logCloudMonitorDebug("AzureResourcesUtil::" + "[" + monitorType + "]::"
										+ "performAction()::" + "Action=[" + action + "]::ResID[" + resourceId
										+ "]::Error executing action::Error - " + e.getMessage());
								status = FormatUtil.getString(
										"am.webclient.cloud.triggerinstance.exception",
										new String[] { action, e.getMessage() });

							}
							record.put("Result", actionResult);
							record.put("Status", status);
							// Records are keyed by resource group and VM name, so two resources
							// with the same pair keep only the last record.
							vmActionPerformedDetails.put(resourceGroupName + "_" + vmName, record);
						}
					}
				}
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AzureResourcesUtil::" + "[" + monitorType + "]::" + "performAction()::"
					+ "Action=[" + action + "]::ResIDs[" + resourceIds + "]::Error executing action::Error - "
					+ e.getMessage());
			e.printStackTrace();

		}
		return vmActionPerformedDetails;
	}
	
	/**
	 * Returns an empty map for blank or unparsable input. "Message" and "Code" are present only
	 * when non-blank.
	 */
	public static HashMap<String,String> getErrorCodeAndMessageFromResponse(String errorResponse){
		
		HashMap<String,String>output = new HashMap<>();
		String message = null;
		String code = null;
		
		try {
			if(StringUtils.isNotBlank(errorResponse)) {
				JSONObject jsonObject = new JSONObject(errorResponse);
				if(jsonObject != null) {
					JSONObject error = jsonObject.optJSONObject("error");
					if(error != null){
						message = error.optString("message");
						if(StringUtils.isNotBlank(message)) {
							output.put("Message", message);
						}
						code = error.optString("code");
						if(StringUtils.isNotBlank(code)) {
							output.put("Code", code);
						}
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return output;
	}
	public static long calculateAge(String startDate,long resourceID) {
		long days =-1;
		try {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-M-yyyy HH:mm:ss");

			LocalDateTime currentDate = Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneId.systemDefault())
					.toLocalDateTime();

			// The pattern takes a two-digit day and a month of one or more digits. The time is
			// read in the system default zone.
			LocalDateTime startedDate = LocalDateTime.parse(startDate, formatter);

			// toDays truncates, so 47 hours gives 1. A start in the future gives a negative value,
			// and a parse failure gives -1.
			days = Duration.between(startedDate, currentDate).toDays();
		}catch(Exception e) {
			AMLog.logCloudMonitorDebug("AzureResourcesUtil::AzureKubernetesService::ResID::"+resourceID+"::calculateAge()"+"::Error calculating pod/container age::Error - " + e.getMessage());
		}
		return days;
	}

	public static JSONArray getJSONArrayOfResourcesFromRequest(JSONObject responseObject, Properties apiProps,
			String hostname, boolean isOAuthMode, long providerId, HashMap<String, Properties> proxyChecks,
			long resourceId) {
		JSONArray vmList = new JSONArray();
		if (responseObject != null) {
			boolean isNextLinkAvailable;
			int page = 1;
			String lastNextLink = null;
			try {
				do {
					isNextLinkAvailable = false;
					// A page whose "value" is missing or blank ends the loop without marking the
					// list incomplete.
					if (StringUtils.isNotBlank(responseObject.optString("value"))) {
						copyContentstoJsonArray(vmList, responseObject.optJSONArray("value"));
						String nextLink = responseObject.optString("nextLink");
						if (!StringUtils.isBlank(nextLink)) {
							String nextAPILink = toNextLinkPath(nextLink);
							// Only a nextLink equal to the one just followed is treated as a loop;
							// the list is then marked partial and reading stops.
							if (nextAPILink == null || nextLink.equals(lastNextLink)) {
								markListIncomplete(apiProps, resourceId, page + 1,
										"Unusable or repeated nextLink::" + nextLink);
								break;
							}
							lastNextLink = nextLink;
							page++;
							String responseString = CloudUtility.getResponse(hostname, "G", nextAPILink, isOAuthMode,
									providerId, proxyChecks, null, true, apiProps, true);
							// A blank answer leaves isNextLinkAvailable false, so the loop ends
							// after marking the list partial.
							if (!StringUtils.isBlank(responseString)) {
								responseObject = new JSONObject(responseString);
								isNextLinkAvailable = true;
								// The page is still taken as the current one, but without "value"
								// the next pass copies nothing and ends the loop.
								if (!responseObject.has("value")) {
									markListIncomplete(apiProps, resourceId, page,
											"Page carried no 'value'");
								}
							} else {
								markListIncomplete(apiProps, resourceId, page, "No answer for the page");
							}
						}
					}
				} while (isNextLinkAvailable);
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
						+ "::getJSONArrayOfResourcesFromRequest()::Error parsing resources from API::Page::" + page
						+ "::Error - " + e.getMessage());
				e.printStackTrace();
				markListIncomplete(apiProps, resourceId, page, "Error reading the page");
			}
		}
		return vmList;
	}
	
	
	private static String toNextLinkPath(String nextLink) {
		try {
			URI uri = new URI(nextLink.trim());
			if (StringUtils.isBlank(uri.getRawPath())) {
				return null;
			}
			return uri.getRawPath() + (uri.getRawQuery() != null ? ("?" + uri.getRawQuery()) : "");
		} catch (Exception e) {
			// When the link is not a valid URI, the text from the first "/subscriptions" (found
			// case-insensitively) is used, or null if it has none.
			int at = nextLink.toLowerCase(Locale.ENGLISH).indexOf("/subscriptions");
			return at < 0 ? null : nextLink.substring(at);
		}
	}
	
	private static void markListIncomplete(Properties apiProps, long resourceId, int page, String reason) {
		String httpCode = null;
		String error = null;
		if (apiProps != null) {
			// Sets a flag so callers can tell the returned list is partial. The HTTP code and
			// error logged are whatever apiProps holds at this point.
			apiProps.put("isListIncomplete", "true");
			httpCode = apiProps.getProperty("errorCode");
			error = apiProps.getProperty("error");
		}
		AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
				+ "::getJSONArrayOfResourcesFromRequest()::A 'nextLink' page could not be read, the list is partial::Page::"
				+ page + "::Reason::" + reason + "::HTTP::" + httpCode + "::Error - " + error);
	}
	
	/**
	 * Retrieves a complete response from paginated API endpoints by following continuation tokens.
	 * 
	 * <p>Pages are fetched until either:
	 * <ul>
	 *   <li>The required number of records is reached (requiredRecordsCount > 0)</li>
	 *   <li>The maximum pagination limit is reached (requiredRecordsCount < 1)</li>
	 *   <li>No more continuation tokens are present in the response</li>
	 *   <li>A next page is empty or cannot be fetched</li>
	 * </ul>
	 * 
	 * @param responseObject The initial response object containing the first page of results
	 * @param apiProps API properties used for the requests
	 * @param hostname The Azure API host
	 * @param isOAuthMode Whether OAuth authentication is being used
	 * @param providerId OAuth provider ID (if using OAuth mode)
	 * @param proxyChecks Proxy configuration map
	 * @param resourceId The resource/instance ID for logging purposes
	 * @param urlPath The API endpoint path
	 * @param requiredRecordsCount Minimum number of records needed. Use 0 or less to be bounded by paginationLimit instead.
	 * @param paginationLimit Maximum number of pages to read when requiredRecordsCount is less than 1.
	 * @param requestBody The JSON request body for the API call; the continuation token is added to a copy of it.
	 * @return JSONArray containing all collected results from all pages
	 * 
	 * @see #copyContentstoJsonArray(JSONArray, JSONArray)
	 */
	public static JSONArray getCompleteResponse(JSONObject responseObject, Properties apiProps, String hostname,
			boolean isOAuthMode, long providerId, HashMap<String, Properties> proxyChecks, long resourceId,
			String urlPath, int requiredRecordsCount, int paginationLimit, JSONObject requestBody) {
		JSONArray resultArray = new JSONArray();
		
		if (responseObject == null) {
			AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId
					+ "::getCompleteResponse()::Initial response object is null");
			return resultArray;
		}
		
		try {
			// Initialize pagination variables
			int paginationCount = 0;
			int totalRecords = 0;
			
			// Start with the initial response
			while (true) {
				paginationCount++;
				
				// Extract results from current response
				try {
					if (StringUtils.isNotBlank(responseObject.optString("value"))) {
						JSONArray currentPage = responseObject.optJSONArray("value");
						if (currentPage != null) {
							copyContentstoJsonArray(resultArray, currentPage);
							totalRecords = resultArray.length();
							AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId
									+ "::getCompleteResponse()::Processed page " + paginationCount 
									+ ", total records: " + totalRecords);
						}
					}
				} catch (Exception e) {
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
							+ "::getCompleteResponse()::Error processing page results: " + e.getMessage());
					e.printStackTrace();
				}
				
				// Check if we should continue pagination
				if (requiredRecordsCount > 0 && totalRecords >= requiredRecordsCount) {
					// Specific number of records requested and reached limit
					break;
				}
				
				// Check for continuation token
				String continuationToken = responseObject.optString("continuationToken");
				if (StringUtils.isBlank(continuationToken)) {
					// No more pages available
					break;
				}
				
				// If requiredRecordsCount is less than 1, check against paginationLimit
				if (requiredRecordsCount < 1 && paginationCount >= paginationLimit) {
					// Pagination limit reached
					break;
				}
				
				try {
					// Create a copy of the request body and add continuation token
					JSONObject nextRequestBody = new JSONObject(requestBody.toString());
					nextRequestBody.put("continuationToken", continuationToken);
					
					// Call the API again with the continuation token
					String nextPageResponse = CloudUtility.getResponse(hostname, 
							"P", urlPath, isOAuthMode,
							providerId, proxyChecks, nextRequestBody, true, apiProps, true);
					
					if (StringUtils.isBlank(nextPageResponse)) {
						// No more results
						AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
								+ "::getCompleteResponse()::No more results available in next page.");
						break;
					}
					
					// Update responseObject for the next iteration
					responseObject = new JSONObject(nextPageResponse);
				} catch (Exception e) {
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
							+ "::getCompleteResponse()::Error fetching next page: " + e.getMessage());
					e.printStackTrace();
					break;
				}
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
					+ "::getCompleteResponse()::Error parsing paginated response::Error - " + e.getMessage());
			e.printStackTrace();
		}
		
		return resultArray;
	}

	public static void copyContentstoJsonArray(JSONArray destinationArray, JSONArray sourceArray) {
		for (int i = 0; i < sourceArray.length(); i++) {
			try {
				// Entries that are not JSON objects are logged and skipped. Entries are appended
				// to the destination, which is not cleared.
				destinationArray.put(sourceArray.getJSONObject(i));
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::copyContentstoJsonArray()::Unable to get JSON Object from source Array::Error - " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	//Method to get RegionName by Code
	public static String getAzureRegionalDisplayName(
			String location) {
		if (StringUtils.isBlank(location)) {
			// "N.D" is returned for a blank location.
			return "N.D";
		}
		
		if(AzureResourcesConstants.REGIONCODEANDNAME.get(location) != null) {
			return AzureResourcesConstants.REGIONCODEANDNAME.get(location).getAsString();
		}
		
		// Falls back to a case-sensitive substring match against display names, returning the
		// first match in map iteration order.
		for (java.util.Map.Entry<String, JsonElement> entry : AzureResourcesConstants.REGIONCODEANDNAME
				.entrySet()) {
			JsonElement value = entry.getValue();
			if (value != null && value.getAsString().contains(location)) {
				return value.getAsString();
			} 
		}
		
		AMLog.logCloudMonitorInfo(
				"Azure::MicrosoftAzure::getAzureRegionalDisplayName::Need to update azure region=" + location
				+ " in AzureResourcesConstants.REGIONCODEANDNAME");
			// An unknown region is returned unchanged.
			return location;
		}
	
	
	
	public static String checkActionOnDeletedResource(Properties props) {
		String deletedResourceAction = "Alert";

		// DeletedResourceAction is honoured only when AdvancedSettings is "true" in any case;
		// otherwise the action is "Alert".
		if ("True".equalsIgnoreCase(props.getProperty("AdvancedSettings", "False"))) {

			deletedResourceAction = props.getProperty("DeletedResourceAction", "Alert");
		}

		return deletedResourceAction;
	}
}
