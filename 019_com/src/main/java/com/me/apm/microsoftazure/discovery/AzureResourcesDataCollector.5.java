package com.me.apm.microsoftazure.discovery;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import com.me.apm.microsoftazure.billing.AzureBillingDataCollector;
import com.me.apm.microsoftazure.quotas.AzureQuotasDataCollector;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Discovery collector for an Azure subscription. The section parsers append their metrics and
 * monitor rows to shared collections, which are synchronized where several resource types may
 * write at once.
 */
public class AzureResourcesDataCollector implements CustomDCInf, DiscoveryInterface {
  private HashMap<String, Properties> proxyChecks = new HashMap<>();

  private List<String> errorMessages = Collections
      .synchronizedList(new ArrayList<String>());

  private StringJoiner monitorErrorMessages = new StringJoiner("<br>");

  /**
   * This is the running monitor error code. Every new code is merged with the current one through
   * AzureResourcesUtil.getMonitorErrorCode rather than simply overwriting it.
   */
  private int monitorError = 5;

  // ids of the virtual machines discovered in the current run
  private List<String> currentVirtualMachines = Collections
      .synchronizedList(new ArrayList<String>());

  private boolean isOAuthMode = false;

  private boolean isDetailedLogEnabled = false;

  private long providerId = -1L;

  private long resourceId = -1L;

  private String subscriptionID = null;
  private String timeout = null;

  private String monitorType = "MicrosoftAzure";
  String monitorDisplayName = null;

  private String azureManagementAPIHost = "management.azure.com";

  private String azureAccountType = "AzureGlobal";

  private Properties accessToken = new Properties();

  DiscoveryFilters discoveryFilter = null;
  private boolean isFilterEnabled = false;

  private String deletedResourceAction = "Alert";
  private String discoveryFilterRegex = "";
  private boolean retryEnabled = false;

  private boolean associateToMG = false;

  private StringBuilder inventoryMetricsInCONFFormat = new StringBuilder();

  private boolean isPollIntervalAndDiscoveryIntervalSame = false;

  AtomicInteger discoveredResourcesCount = new AtomicInteger(0);

  Map<String, List<String>> discoveredMonitorsMap = Collections
      .synchronizedMap(new HashMap<>());

  Map<String, List<String>> monitorsHeadersMap = Collections
      .synchronizedMap(new HashMap<>());

  Map<String, String> auditMessages = new HashMap<String, String>();

  private String discoverAzureBillingDetails(Properties props) {
    StringBuilder output = new StringBuilder();
    // Billing is never fetched for AzureChina accounts, so an empty string is returned for them.
    if (!"AzureChina".equals(azureAccountType)) {
      AzureBillingDataCollector azureBillingDataCollector = new AzureBillingDataCollector(
          resourceId, subscriptionID, azureManagementAPIHost, isOAuthMode,
          accessToken, providerId, proxyChecks);
      azureBillingDataCollector.setRetryEnabled(retryEnabled);
      output = azureBillingDataCollector.fetchAzureBillingStatistics(props, errorMessages);
      // An error is recorded only when both the message and the code are present. A code that is
      // not an integer throws NumberFormatException to the caller.
      if (props.getProperty("BillingMonitorErrors") != null
          && props.getProperty("BillingMonitorErrorCode") != null) {
        monitorErrorMessages.add(props.getProperty("BillingMonitorErrors"));
        monitorError = AzureResourcesUtil.getMonitorErrorCode(monitorError,
            Integer.parseInt(props.getProperty("BillingMonitorErrorCode")));
      }
    }
    return output.toString();
  }

  private String discoverClientSecretExpiryDetails(Properties props) {
    String output = CloudUtility.getClientSecretExpiryDetails(props);
    if (props.getProperty("CSE_ERROR_MESSAGE") != null) {
      errorMessages.add(props.getProperty("CSE_ERROR_MESSAGE"));
    }
    if (props.getProperty("CSE_MONITOR_ERRORS") != null
        && props.getProperty("CSE_MONITOR_ERROR_CODE") != null) {
      // The same formatted message goes to both the general error list and the monitor error text.
      errorMessages.add(FormatUtil.getString(
          "am.webclient.cloud.application.readpermission.denied", new String[] {
              props.getProperty("CSE_MONITOR_ERRORS") }));
      monitorErrorMessages.add(FormatUtil.getString(
          "am.webclient.cloud.application.readpermission.denied", new String[] {
              props.getProperty("CSE_MONITOR_ERRORS") }));
      monitorError = AzureResourcesUtil.getMonitorErrorCode(monitorError, Integer
          .parseInt(props.getProperty("CSE_MONITOR_ERROR_CODE")));
    }
    return output;
  }

  private String discoverUsageAndQuotaDetails(Properties props) {
    AzureQuotasDataCollector azureQuotasDataCollector = new AzureQuotasDataCollector();
    return azureQuotasDataCollector.getQuotaUsages(props, resourceId,
        azureManagementAPIHost, azureAccountType, subscriptionID, isOAuthMode,
        accessToken, providerId, proxyChecks, errorMessages);
  }

  private String parseDiscoverVirtualMachine(String response, Properties apiProps) {
    StringBuilder output = new StringBuilder();
    JSONObject jsonObject = null;
    int vmsProvisioned = 0;
    int scaleSetVMsProvisioned = 0;
    // These three header lines are appended on every call, so repeated calls in one run add
    // repeated header blocks.
    List<String> headers = monitorsHeadersMap.computeIfAbsent(
        "AzureVirtualMachine",
        k -> Collections.synchronizedList(new ArrayList<>()));
    headers.add(
        "<--childresource AzureVirtualMachine starts-->\n");
    headers.add(
        "Resource Name|Display Name|@Argument-subscriptionId|@Argument-VMName|@Argument-VMResourceID|@Argument-ResourceGroupName|@Argument-Timeout|@Argument-EnableGuestOS|@Argument-UserName|@Argument-Password|@Argument-allowEdit|@Argument-ConnectionType|@Argument-AgentType|AssociateToMonitorGroup|Monitor VMS\n");
    headers.add(
        "<--childresource AzureVirtualMachine ends-->\n");
    List<String> monitorList = discoveredMonitorsMap.computeIfAbsent(
        "AzureVirtualMachine",
        k -> Collections.synchronizedList(new ArrayList<>()));
    try {
      jsonObject = new JSONObject(response);
      if (jsonObject != null) {
        JSONArray vmList = AzureResourcesUtil.getJSONArrayOfResourcesFromRequest(
            jsonObject, apiProps, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, resourceId);
        if (isDetailedLogEnabled) {
          logResourcesListed("AzureVirtualMachine",
              "parseDiscoverVirtualMachine", vmList);
        }
        if (vmList != null && vmList.length() > 0) {
          // get all results
          for (int i = 0; i < vmList.length(); i++) {
            // Each VM is parsed inside its own try, so one malformed entry is logged and the
            // remaining VMs are still processed.
            try {
              JSONObject virtualMachine = (JSONObject) vmList.get(i);
              if (virtualMachine != null) {
                String name = virtualMachine.optString("name");
                String id = virtualMachine.optString("id");
                String resourceGroupName = AzureResourcesUtil.getResourceName(id,
                        "/resourceGroups/",
                        "/providers/");
                // An entry lacking a name, an id or a resource group is logged and skipped. It is
                // not counted as provisioned.
                if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(id)
                    && StringUtils.isNotBlank(resourceGroupName)) {
                  HashMap<String, String> moTypeAttributeValues = new HashMap<String, String>();
                  moTypeAttributeValues.put("VirtualMachines_Name", name);
                  moTypeAttributeValues.put(
                      "VirtualMachines_ResourceGroupName",
                      resourceGroupName);
                  boolean doesPatternMatches = AzureResourcesUtil
                      .doesAzureChildDiscoveryPatternMatches(
                          moTypeAttributeValues,
                          "VirtualMachines",
                          isFilterEnabled, discoveryFilter, discoveryFilterRegex);
                  if (doesPatternMatches) {
                    // Tag filters are checked only for VMs that already passed the name and
                    // resource group pattern.
                    doesPatternMatches = doesResourcePassTagFilters(virtualMachine, id);
                  }
                  if (doesPatternMatches) {
                    String vmUsername = "-";
                    // vmUsername stays "-" only when properties or osProfile is missing. If
                    // osProfile lacks adminUsername, optString gives an empty string.
                    JSONObject vmProperties = (JSONObject) virtualMachine.opt("properties");
                    if(vmProperties != null) {
                      JSONObject osProfile = (JSONObject) vmProperties.opt("osProfile");
                      if(osProfile != null){
                        vmUsername = osProfile.optString("adminUsername");
                      }
                      Object scaleSetData = vmProperties.opt("virtualMachineScaleSet");
                      // org.json returns JSONObject.NULL, not Java null, for an explicit JSON
                      // null. Both cases must therefore be excluded before counting a scale set
                      // VM.
                      if(scaleSetData != null && !scaleSetData.equals(JSONObject.NULL)){
                        scaleSetVMsProvisioned++;
                      }
                    }
                    // Only VMs that pass every filter are counted here, so
                    // NumOfAzureVMsProvisioned reflects filtered discovery, not the raw API total.
                    vmsProvisioned++;
                    discoveredResourcesCount.incrementAndGet();
                    // parseAndGetRunningVMsCount uses this list to count only VMs discovered here.
                    // It must therefore be filled before that call further down.
                    currentVirtualMachines.add(id);
                    StringBuilder monitorData = new StringBuilder();
                    // The values follow the column order of the header row, and each one ends with
                    // "\t|". There are 14 values for the 15 header columns, so Monitor VMS is left
                    // empty after the final separator.
                    monitorData.append(name).append("\t|")
                        .append(name).append("\t|")// display name same as resource name
                        .append(subscriptionID).append("\t|")
                        .append(name).append("\t|") // argument-VMName
                        .append(id).append("\t|")
                        .append(resourceGroupName).append("\t|")
                        .append(timeout).append("\t|")
                        .append("False").append("\t|") // argument-EnableGuestOS
                        .append(vmUsername).append("\t|") // argument-UserName
                        .append(" - ").append("\t|") // argument-Password
                        .append("true").append("\t|") // argument-allowEdit
                        .append("PrivateIP").append("\t|") // connection type
                        .append("AzureGlobal".equalsIgnoreCase(azureAccountType)
                            ? "AzureMonitorAgent"
                            : "DiagnosticAgent")
                        .append("\t|")
                        .append(associateToMG ? AzureResourcesUtil.buildAzureMGName(resourceGroupName,
                            subscriptionID, monitorDisplayName, resourceId) 
                              : "N.D")
                        .append("\t|");
                    monitorList.add(monitorData.toString());
                  }
                } else {
                  AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
                      + "::parseDiscoverVirtualMachine()::::Invalid discover arguments::Name::"
                      + name + "::ID::" + id + "::resourceGroupName::"
                      + resourceGroupName);
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
              AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
                  + "::parseDiscoverVirtualMachine()::Error parsing VM API response::Error - "
                  + e.getMessage());
            }
          }
        }

      }
    } catch (Exception e) {
      e.printStackTrace();
      AMLog.logCloudMonitorDebug(
          "Azure::MicrosoftAzure::ResID::" + resourceId
          + "::parseDiscoverVirtualMachine()::Error getting Virtual Machine Details::Error - "
          + e.getMessage());
    }
    // Both metrics are written even when parsing failed, in which case they carry the values
    // counted so far, possibly 0.
    output.append("NumOfAzureVMsProvisioned=").append(vmsProvisioned).append("\n");
    int runningVMs = parseAndGetRunningVMsCount(apiProps);
    output.append("NumofAzureVMsRunning=").append(runningVMs).append("\n");
    // append to discovery metrics if discovery interval is not same as poll interval
    synchronized (inventoryMetricsInCONFFormat) {
      if (!isPollIntervalAndDiscoveryIntervalSame) {
        inventoryMetricsInCONFFormat.append("NumOfAzureVMsProvisioned=")
            .append(vmsProvisioned).append("\n");
        inventoryMetricsInCONFFormat.append("NumofAzureVMsRunning=").append(runningVMs)
            .append("\n");
      }
    }
    // The warning is suppressed when deleted resources are set to "Delete", and a threshold of 0
    // or less turns the check off. The comparison is inclusive: with a threshold of 50, exactly 50
    // scale set VMs triggers it.
    if (!"Delete"
        .equalsIgnoreCase(deletedResourceAction)
        && AzureResourcesConstants.AZURE_AUTOSCALING_VM_THRESHOLD.intValue() > 0
        && scaleSetVMsProvisioned >= AzureResourcesConstants.AZURE_AUTOSCALING_VM_THRESHOLD.intValue()) {
      AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
          + "::parseDiscoverVirtualMachine()::"
          + "Number of VMs part of Scale Set are more than the threshold limit. "
          + "Scale Set VMs Provisioned ::" + scaleSetVMsProvisioned + "::Threshold Limit ::"
          + AzureResourcesConstants.AZURE_AUTOSCALING_VM_THRESHOLD);
      errorMessages.add(FormatUtil.getString("am.azure.vmss.autoscaling.warning"));
      // The map is keyed by the message key, so a later warning in the same run replaces the
      // earlier text instead of adding a second entry.
      auditMessages.put("am.azure.vmss.autoscaling.warning",
          "Autoscaling VMSS VMs Provisioned - " + scaleSetVMsProvisioned
              + " exceeded the threshold - " + AzureResourcesConstants.AZURE_AUTOSCALING_VM_THRESHOLD);
    }
    return output.toString();
  }

  /**
   * Counts the discovered virtual machines that are running or starting.
   */
  private int parseAndGetRunningVMsCount(Properties apiProps) {
    int runningVMsCount = 0;
    try {
      // This is a separate status-only request. apiProps is reused, so any error it records is
      // read further down.
      String response = CloudUtility.getResponse(azureManagementAPIHost,
          "G", MessageFormat.format(
                  "/subscriptions/{0}/providers/Microsoft.Compute/virtualMachines?api-version=2020-12-01&statusOnly=true",
                  subscriptionID),
              isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
      if (StringUtils.isNotBlank(response)) {
        JSONObject jsonObject = new JSONObject(response);
        JSONArray vmListArray = AzureResourcesUtil.getJSONArrayOfResourcesFromRequest(
            jsonObject, apiProps, azureManagementAPIHost, isOAuthMode, providerId,
            proxyChecks, resourceId);
        for (int i = 0; i < vmListArray.length(); i++) {
          try {
            JSONObject vmInstance = vmListArray.getJSONObject(i);
            if (vmInstance != null) {
              // The JSONPath filter keeps status codes containing PowerState/running or
              // PowerState/starting, in any case, and returns them as an array.
              String statusQuery = "$.properties.instanceView.statuses"
                  + "[?(@.code =~ /.*PowerState\\/running.*/i "
                  + "|| @.code =~ /.*PowerState\\/starting.*/i)].code";
              Object statusObj = AzureResourcesUtil.getValueFromJSONPath(
                  vmInstance.toString(), statusQuery);
              // An empty JSON array renders as "[]", which is 2 characters long. Anything longer
              // therefore means at least one running or starting status matched.
              if (statusObj != null && statusObj.toString().length() > 2) {
                String id = vmInstance.optString("id");
                // A VM is counted only if it was discovered earlier in this run. Running VMs
                // removed by the filters are therefore not counted.
                if (StringUtils.isNotBlank(id) && currentVirtualMachines.contains(id)) {
                  runningVMsCount++;
                }
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug(
                "Azure::MicrosoftAzure::ResID::" + resourceId
                    + "::parseAndGetRunningVMsCount()::Error querying VMs with Running status::Error - "
                    + e.getMessage());
          }
        }
      } else if (StringUtils.isNotBlank(apiProps.getProperty("error")) || 
          StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
        String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, "", "",
            subscriptionID, "", monitorType);
        errorMessages.add(FormatUtil.getString("am.azure.vm.running.state.failed",
            new String[] {errorMsg}));
        AMLog.logCloudMonitorDebug(
            "Azure::MicrosoftAzure::ResID::" + resourceId
            + "::parseAndGetRunningVMsCount()::Error getting Azure VM with Running status::Error - "
            + errorMsg);
      }
    } catch (Exception e) {
      e.printStackTrace();
      AMLog.logCloudMonitorDebug(
          "Azure::MicrosoftAzure::ResID::" + resourceId
          + "::parseAndGetRunningVMsCount()::Error getting running VMs count::Error - "
          + e.getMessage());
    }

    return runningVMsCount;
  }

}
