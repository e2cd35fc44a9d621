package com.me.apm.microsoftazure.discovery;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * Collects Azure resources for one subscription, with one list call per service family against the
 * management host. Each discover method returns the parsed text, or "" when the service is not
 * selected, is stopped, or fails. Failures go into errorMessages instead of being thrown.
 */
public class AzureResourcesDataCollector implements CustomDCInf, DiscoveryInterface {

	/**
	 * This map is passed unchanged to every getResponse call in this class.
	 */
	private HashMap<String, Properties> proxyChecks = new HashMap<>();

	/**
	 * This list is synchronized so that adds from discover methods running on different threads do
	 * not corrupt it. Iterating it still needs the list's own lock.
	 */
	private List<String> errorMessages = Collections.synchronizedList(new ArrayList<String>());

	private boolean isOAuthMode = false;
	private boolean isInfoLogEnabled = false;
	private long providerId = -1L;
	private long resourceId = -1L;
	private String subscriptionID = null;
	/**
	 * Passed to setAPIErrorMessage when building error text.
	 */
	private String monitorType = "MicrosoftAzure";
	/**
	 * Every request path below is relative to this host.
	 */
	private String azureManagementAPIHost = "management.azure.com";
	private Properties accessToken = new Properties();

	/**
	 * These are plain strings checked with contains(), not parsed lists. An empty selection
	 * discovers nothing in the fixed-type methods.
	 */
	private String selectedAzureServices = "";
	private String servicesToStopDiscovery = "";

	private boolean retryEnabled = false;

	/**
	 * Lists the virtual machines of the subscription and returns the parsed result.
	 */
	private String discoverVirtualMachines() {
		StringBuilder output = new StringBuilder();
		Properties apiProps = new Properties();
		// A new Properties is built for every call because getResponse is handed this object and
		// the "error" and "errorResponse" keys are read from it afterwards. A shared instance
		// could carry an earlier call's error into a later check.
		apiProps.put("toCheckResponseIfError", true);
		// Retry behaviour for every request follows retryEnabled, which is false unless set
		// elsewhere.
		apiProps.put("urlRetry", retryEnabled);
		apiProps.put("isResponseHeadersEnabled", true);
		// Outside OAuth mode, the authorization headers are copied from accessToken into the
		// request. In OAuth mode, getResponse receives only isOAuthMode and no headers from here.
		if (!isOAuthMode) {
			apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
		}
		// Selection is a substring test on the raw selectedAzureServices and
		// servicesToStopDiscovery strings. A name in the stop list wins over the same name in the
		// selection.
		if (selectedAzureServices.contains("VirtualMachines") && !servicesToStopDiscovery.contains("VirtualMachines")) {
			try {
				// MessageFormat renders a null subscriptionID as the text "null", so the request
				// would still be sent with that path segment.
				String getVMsAPIURlPath = MessageFormat.format("/subscriptions/{0}/providers/Microsoft.Compute/virtualMachines?api-version=2020-12-01", subscriptionID);
				String response = CloudUtility.getResponse(azureManagementAPIHost, "G", getVMsAPIURlPath, isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
				// A blank response is reported only when getResponse has set "error" or
				// "errorResponse". A blank response with neither key set adds no message and
				// leaves the output empty.
				if(StringUtils.isNotBlank(response)) {
					output.append(parseDiscoverVirtualMachine(response, apiProps));
					if(isInfoLogEnabled) {
						AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverVirtualMachines()::::Obtained response for the Azure Virtual Machine.\nResponse::" + response);
					}
				} else if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
					// The empty strings fill the name-related arguments, because a failed list
					// call has no single resource to name.
					String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, StringUtils.EMPTY, StringUtils.EMPTY, subscriptionID, StringUtils.EMPTY, monitorType);
					errorMessages.add(FormatUtil.getString("am.azure.virtual.machine.discovery.failed", new String[] {errorMsg}));
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverVirtualMachines()::Error getting Azure VM::Error - " + errorMsg);
				}
			} catch(Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverVirtualMachines()::VM Discovery failed for SubscriptionID::" + subscriptionID + "::Error - " + e.getMessage());
				errorMessages.add(FormatUtil.getString("am.webclient.azure.discovery.vmdiscovery", new String[] {e.getMessage()}));
			}
		}
		// An empty string here means nothing was appended: the service was not chosen, or its call
		// failed or returned blank.
		return output.toString();
	}
	
	
	/**
	 * Lists the storage accounts of the subscription and returns the parsed result.
	 */
	private String discoverStorageAccounts() {
		StringBuilder output = new StringBuilder();
		Properties apiProps = new Properties();
		apiProps.put("toCheckResponseIfError", true);
		apiProps.put("urlRetry", retryEnabled);
		apiProps.put("isResponseHeadersEnabled", true);
		if (!isOAuthMode) {
			apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
		}
		// One storage-account list call serves both standard and premium accounts. The two flags
		// go to the parser so it can keep only the kinds that are selected and not stopped. The
		// call is skipped only when both flags are false.
		boolean fetchStandardStorageAccountMetrics = selectedAzureServices.contains("StorageAccounts") && 
			!servicesToStopDiscovery.contains("StorageAccounts");
		boolean fetchPremiumStorageAccountMetrics = selectedAzureServices.contains("PremiumStorageAccount") && 
			!servicesToStopDiscovery.contains("PremiumStorageAccount");
		if (fetchStandardStorageAccountMetrics || fetchPremiumStorageAccountMetrics) {
			try {
				String getStorageAccountsAPIURlPath = MessageFormat.format("/subscriptions/{0}/providers/Microsoft.Storage/storageAccounts?api-version=2021-01-01", subscriptionID);
				String response = CloudUtility.getResponse(azureManagementAPIHost, "G", getStorageAccountsAPIURlPath, isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
				if (StringUtils.isNotBlank(response)) {
					output.append(parseDiscoverStorageAccount(response, apiProps, fetchStandardStorageAccountMetrics, fetchPremiumStorageAccountMetrics));
					if (isInfoLogEnabled) {
						AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverStorageAccounts()::Response received for Azure Storage Account::Response::" + response);
					}
				} else if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
					String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, StringUtils.EMPTY, StringUtils.EMPTY, subscriptionID, StringUtils.EMPTY, monitorType);
					errorMessages.add(FormatUtil.getString("am.azure.storage.account.discovery.failed", new String[] {errorMsg}));
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverStorageAccounts()::Error getting Azure Storage Account::Error - " + errorMsg);
				}
			} catch(Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverStorageAccounts()::Storage Account Discovery failed for SubscriptionID::" + subscriptionID + "::Error - " + e.getMessage());
				errorMessages.add(FormatUtil.getString("am.webclient.azure.discovery.storagediscovery", new String[] {e.getMessage()}));
			}
		}
		return output.toString();
	}
	
	
	/**
	 * Lists the SQL servers of the subscription. parseDiscoverSQLDatabase receives the server
	 * list, not a database list.
	 */
	private String discoverSQLDatabases()
	{
		StringBuilder output = new StringBuilder();
		Properties apiProps = new Properties();
		apiProps.put("toCheckResponseIfError", true);
		apiProps.put("urlRetry", retryEnabled);
		apiProps.put("isResponseHeadersEnabled", true);
		if (!isOAuthMode) {
			apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
		}
		if (selectedAzureServices.contains("SQLDatabases") && !servicesToStopDiscovery.contains("SQLDatabases")) {
			try {
				String getSQLServersAPIURlPath = MessageFormat.format("/subscriptions/{0}/providers/Microsoft.Sql/servers?api-version=2020-08-01-preview", subscriptionID);
				String response = CloudUtility.getResponse(azureManagementAPIHost, "G", getSQLServersAPIURlPath, isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
				if (StringUtils.isNotBlank(response)) {
					output.append(parseDiscoverSQLDatabase(response, apiProps));
					if (isInfoLogEnabled) {
						AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverSQLDatabases()::Response received for Azure SQL Server::Response::" + response);
					}
				} else if(StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))){
					String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, StringUtils.EMPTY, StringUtils.EMPTY, subscriptionID, StringUtils.EMPTY, monitorType);
					errorMessages.add(FormatUtil.getString("am.webclient.azure.sqldatabase.discovery.failed", new String[] {errorMsg}));
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverSQLDatabases()::Error getting Azure SQL Server::Error - " + errorMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorMessages.add(FormatUtil.getString("am.webclient.azure.discovery.sqldbdiscovery", new String[] {e.getMessage()}));
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverSQLDatabases()::SQL Database Discovery failed for SubscriptionID::" + subscriptionID + "::Error - " + e.getMessage());
			}
		}
		return output.toString();
	}
	
	
	/**
	 * Lists the Service Bus namespaces of the subscription and returns the parsed result.
	 */
	private String discoverServiceBuses() {
		StringBuilder output = new StringBuilder();
		Properties apiProps = new Properties();
		apiProps.put("toCheckResponseIfError", true);
		apiProps.put("urlRetry", retryEnabled);
		apiProps.put("isResponseHeadersEnabled", true);
		if (!isOAuthMode) {
			apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
		}
		if (selectedAzureServices.contains("ServiceBus") && !servicesToStopDiscovery.contains("ServiceBus")) {
			try {
				String getServiceBusesAPIURlPath = MessageFormat.format("/subscriptions/{0}/providers/Microsoft.ServiceBus/namespaces?api-version=2017-04-01", subscriptionID);
				String response = CloudUtility.getResponse(azureManagementAPIHost, "G", getServiceBusesAPIURlPath, isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
				if (StringUtils.isNotBlank(response)) {
					output.append(parseDiscoverServiceBus(response, apiProps));
					if (isInfoLogEnabled) {
						AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverServiceBuses()::Response received for Azure ServiceBus Namespace::Response::" + response);
					}
				} else if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
					String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, StringUtils.EMPTY, StringUtils.EMPTY, subscriptionID, StringUtils.EMPTY, monitorType);
					errorMessages.add(FormatUtil.getString("am.webclient.azure.servicebus.discovery.failed", new String[] {errorMsg}));
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverServiceBuses()::Error getting Azure ServiceBus Namespace::Error - " + errorMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorMessages.add(FormatUtil.getString("am.webclient.azure.discovery.sbdiscovery", new String[] {e.getMessage()}));
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverServiceBuses()::Service Bus Discovery failed for SubscriptionID::" + subscriptionID + "::Error - " + e.getMessage());
			}			
		}
		return output.toString();
	}
	
	
	/**
	 * Lists the managed Kubernetes clusters of the subscription and returns the parsed result.
	 */
	private String discoverKubernetesService() {
		StringBuilder output = new StringBuilder();
		Properties apiProps = new Properties();
		apiProps.put("toCheckResponseIfError", true);
		apiProps.put("urlRetry", retryEnabled);
		apiProps.put("isResponseHeadersEnabled", true);
		if (!isOAuthMode) {
			apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
		}
		if (selectedAzureServices.contains("KubernetesServices") && !servicesToStopDiscovery.contains("KubernetesServices")) {
			try {
				String getKubernetesServicesAPIURlPath = MessageFormat.format("/subscriptions/{0}/providers/Microsoft.ContainerService/managedClusters?api-version=2021-09-01", subscriptionID);
				String response = CloudUtility.getResponse(azureManagementAPIHost, "G", getKubernetesServicesAPIURlPath, isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
				if (StringUtils.isNotBlank(response)) {
					output.append(parseDiscoverKubernetes(response, apiProps));
					if (isInfoLogEnabled) {
						AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverKubernetesService()::Response received for Azure Kubernetes Service::Response::" + response);
					}
				} else if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
					String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, StringUtils.EMPTY, StringUtils.EMPTY, subscriptionID, StringUtils.EMPTY, monitorType);
					errorMessages.add(FormatUtil.getString("am.webclient.azure.kubernetes.discovery.failed", new String[] {errorMsg}));
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverKubernetesService()::Error getting Azure Kubernetes Service::Error - " + errorMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorMessages.add(FormatUtil.getString("am.webclient.azure.discovery.aksdiscovery", new String[] {e.getMessage()}));
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverKubernetesService()::Kubernetes Discovery failed for SubscriptionID::" + subscriptionID + "::Error - " + e.getMessage());
			}
		}
		return output.toString();
	}
	
	
	
	
	/**
	 * Lists the SQL managed instances of the subscription and returns the parsed result.
	 */
	private String discoverSQLManagedInstance() {
		StringBuilder output = new StringBuilder();
		Properties apiProps = new Properties();
		apiProps.put("toCheckResponseIfError", true);
		apiProps.put("urlRetry", retryEnabled);
		apiProps.put("isResponseHeadersEnabled", true);
		if (!isOAuthMode) {
			apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
		}
		if (selectedAzureServices.contains("SQLManagedInstance") && !servicesToStopDiscovery.contains("SQLManagedInstance")) {
			try {
				String sqlManagedInstanceGetAPIURlPath = MessageFormat.format("/subscriptions/{0}/providers/Microsoft.Sql/managedInstances?api-version=2021-08-01-preview", subscriptionID);
				String response = CloudUtility.getResponse(azureManagementAPIHost, "G", sqlManagedInstanceGetAPIURlPath, isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
				if (StringUtils.isNotBlank(response)) {
					output.append(parseDiscoverSQLManagedInstance(response, apiProps));
					if (isInfoLogEnabled) {
						AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverSQLManagedInstance()::Response received for Azure SQL Managed Instance::Response::" + response);
					}
				} else if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
					String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, StringUtils.EMPTY, StringUtils.EMPTY, subscriptionID, StringUtils.EMPTY, monitorType);
					errorMessages.add(FormatUtil.getString("am.webclient.azure.sql.mi.discovery.failed", new String[] {errorMsg}));
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverSQLManagedInstance()::Error getting Azure SQL Managed Instance::Error - " + errorMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorMessages.add(FormatUtil.getString("am.webclient.azure.discovery.sqlmidiscovery", new String[] {e.getMessage()}));
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverSQLManagedInstance()::SQL MI Discovery failed for SubscriptionID::" + subscriptionID + "::Error - " + e.getMessage());
			}
		}
		return output.toString();
	}

	
	
	/**
	 * Lists the load balancers of the subscription and returns the parsed result.
	 */
	private String discoverLoadBalancer() {
		StringBuilder output = new StringBuilder();
		Properties apiProps = new Properties();
		apiProps.put("toCheckResponseIfError", true);
		apiProps.put("urlRetry", retryEnabled);
		apiProps.put("isResponseHeadersEnabled", true);
		if (!isOAuthMode) {
			apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
		}
		if (selectedAzureServices.contains("LoadBalancer") && !servicesToStopDiscovery.contains("LoadBalancer")) {
			try {
				String loadBalancerGetAPIURlPath = MessageFormat.format("/subscriptions/{0}/providers/Microsoft.Network/loadBalancers?api-version=2022-01-01", subscriptionID);
				String response = CloudUtility.getResponse(azureManagementAPIHost, "G", loadBalancerGetAPIURlPath, isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
				if (StringUtils.isNotBlank(response)) {
					output.append(parseDiscoverLoadBalancer(response, apiProps));
					if(isInfoLogEnabled) {
						AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverLoadBalancer()::Response received for Azure Load Balancer.\nResponse::" + response);
					}
				} else if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
					String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, StringUtils.EMPTY, StringUtils.EMPTY, subscriptionID, StringUtils.EMPTY, monitorType);
					errorMessages.add(FormatUtil.getString("am.webclient.azure.lb.discovery.failed", new String[] {errorMsg}));
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverLoadBalancer()::Error getting Azure Load Balancer::Error - " + errorMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorMessages.add(FormatUtil.getString("am.webclient.azure.discovery.lbdiscovery", new String[] {e.getMessage()}));
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverLoadBalancer()::Load Balancer Discovery failed for SubscriptionID::" + subscriptionID + "::Error - " + e.getMessage());
			}
		}
		return output.toString();
	}
	
	
	/**
	 * Uses one generic resources query, filtered to the remaining automated service types and
	 * expanded with createdTime, to cover the services without their own method.
	 */
	private String discoverAzureServices() {
		StringBuilder output = new StringBuilder();
		Properties apiProps = new Properties();
		apiProps.put("toCheckResponseIfError", true);
		apiProps.put("urlRetry", retryEnabled);
		apiProps.put("isResponseHeadersEnabled", true);
		if (!isOAuthMode) {
			apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
		}
		try {
			// The stop list is applied inside the utility rather than through the contains()
			// checks used by the other methods. A blank result means every selected service is
			// either stopped or not handled here, and no request is sent.
			String filteredAzureServices = AzureResourcesUtil.getAutomatedAzureServicesFromSelectedAzureServices(selectedAzureServices, servicesToStopDiscovery);
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverAzureServices()::" + "Filtered services excluding stop disocvery chosen services::"+filteredAzureServices);
			if (StringUtils.isNotBlank(filteredAzureServices)) {
				// The namespace filter from frameNamespaceForServiceType is inserted as {1}, right
				// after the api-version parameter and before $expand. Its text must therefore
				// already start with a query separator.
				String azureServicesGetURLPath = MessageFormat.format("/subscriptions/{0}/resources?api-version=2021-04-01{1}&$expand=createdTime", subscriptionID, AzureResourcesUtil.frameNamespaceForServiceType(filteredAzureServices));
				String response = CloudUtility.getResponse(azureManagementAPIHost, "G", azureServicesGetURLPath, isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
				if(StringUtils.isNotBlank(response)) {
					output.append(parseAzureServices(response, filteredAzureServices, apiProps));
					// This logs the full response at info level every time, unlike the other
					// methods, which log only when isInfoLogEnabled is set.
					AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverAzureServices()::Response received for Azure Service::Response::" + response + "::selectedAzureServices::" + selectedAzureServices);
				} else if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
					String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, StringUtils.EMPTY, StringUtils.EMPTY, subscriptionID, StringUtils.EMPTY, monitorType);
					errorMessages.add(FormatUtil.getString("am.webclient.azure.service.discovery.failed", new String[] {errorMsg}));
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverAzureServices()::Error getting Azure Services::Error - " + errorMsg + "::selectedAzureServices::" + selectedAzureServices);
				}
			}else {
				// Nothing was requested, so no error message is added and the returned output is
				// empty.
				AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverAzureServices()::" + "no new services chosen::selectedAzureServices::"+selectedAzureServices);
			}
		} catch(Exception e) {
			e.printStackTrace();
			String exceptionMessage = e.getMessage();
			// Long messages are cut to their first 150 characters plus "...", so a 200-character
			// message becomes 153 characters; a null message is passed through as is. Only this
			// method truncates; the other discover methods pass e.getMessage() unchanged.
			errorMessages.add(FormatUtil.getString("am.webclient.azure.service.discovery", new String[] {exceptionMessage != null && exceptionMessage.length()>150?exceptionMessage.substring(0,150)+"...":exceptionMessage}));
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverAzureServices()::Azure Service Discovery failed for SubscriptionID::" + subscriptionID + "::Error - " + exceptionMessage + "::selectedAzureServices::" + selectedAzureServices);
		}
		
		return output.toString();
	}	
}
