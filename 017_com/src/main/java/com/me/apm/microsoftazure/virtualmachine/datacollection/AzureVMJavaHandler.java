/*
 * Collects one poll of an Azure virtual machine's data and returns it as newline-separated
 * key=value text. The constructor keeps the connection properties, and startDC reads the VM by the
 * resource ID held there, then appends its configuration data. It then branches on power state:
 * stopped-like states get down messages, starting gets an up message, and running adds table
 * metrics plus performance metrics when a diagnostics extension exists. In OAuth mode, with a
 * provider ID and a resource ID, it builds a time window and interval and appends framework data.
 * Every call ends with the same five status lines, including when an exception is caught.
 */
package com.me.apm.microsoftazure.virtualmachine.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudConstants;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;
import com.me.apm.microsoftazure.resources.util.AzureFrameworkUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;
import com.me.apm.microsoftazure.virtualmachine.Utility.AzureVMConfMetricsUtil;
import com.me.apm.microsoftazure.virtualmachine.Utility.AzureVMPerfMetricsUtil;
import com.microsoft.azure.management.Azure;
import com.microsoft.azure.management.compute.DiskInstanceView;
import com.microsoft.azure.management.compute.InstanceViewStatus;
import com.microsoft.azure.management.compute.VirtualMachine;
import com.microsoft.azure.management.compute.VirtualMachineExtension;
import com.microsoft.azure.management.compute.VirtualMachineInstanceView;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class AzureVMJavaHandler implements AzureVMHandlerInf {

    /**
     * Set by the constructor and read by isCredentialsValid and startDC for VMResourceID;
     * resourceid, SubscriptionID and VMName are used only in log text.
     */
    Properties connectionProps = null;

    public AzureVMJavaHandler(Properties props) {

        this.connectionProps = props;
    }

    /**
     * Returns true only when the lookup completes; any exception from getById reaches the caller
     * instead of producing false, and a null from createAuthObject makes the lookup throw.
     */
    @Override
    public boolean isCredentialsValid() throws Exception {

        boolean flag = false;
        Azure azure = createAuthObject(connectionProps);
        azure.virtualMachines().getById(connectionProps.getProperty("VMResourceID"));
        flag = true;
        return flag;
    }

    /**
     * Errors from the utility are logged at debug level and swallowed, so the caller gets null
     * rather than an exception.
     */
    @Override
    public Azure createAuthObject(Properties props) {
        Azure azure = null;
        try {

            azure = AzureResourcesUtil.getAzureAuthenticationObject(props);
        } catch (Exception e) {
            AMLog.debug("AzureVMJavaHandler : createAuthObject() :RESOURCEID " + props.getProperty("resourceid") + " : Error Message : " + e.getMessage() + "\n");
        }
        return azure;
    }

    @Override
    public StringBuffer startDC(Azure azure, String resid, Properties discoverArgs) {
        StringBuffer output = new StringBuffer();
        Hashtable<String, Double> perfMetrics = null; // Only filled when the VM is running with a diagnostics extension
        String availmess = null;
        String custom_dc_error_message = null;
        String scriptCode = null;
        // Stays "1" for stopped states and failures; only the starting or running branch sets it
        // to "0".
        String availability = "1";
        VirtualMachineExtension diagnosticsExtension = null;
        String discoveryMode = discoverArgs.getProperty("DiscoveryMode");
        // Case-insensitive match against AzureOAuth; a missing DiscoveryMode gives false.
        Boolean isOAuthMode = discoveryMode != null && ("AzureOAuth").equalsIgnoreCase(discoveryMode);
        String providerId = discoverArgs.getProperty("OAuthVal");
        // Written before the try block, so this line is present even when every later step fails.
        output.append("DiscoveryModeVM").append("=").append(discoveryMode).append("\n");

        try {

            // The VM comes from the constructor's VMResourceID, not from resid, which is used only
            // for logging, performance metrics and framework data.
            VirtualMachine vmtest = (VirtualMachine) azure.virtualMachines().getById(connectionProps.getProperty("VMResourceID"));
            String vmStatus = vmtest.powerState().toString();
            VirtualMachineInstanceView vmInstView = vmtest.instanceView();

            // An empty disk or status list makes get(0) throw, and the catch below reports that
            // like any other failure.
            List<DiskInstanceView> diskInsView = vmInstView.disks();
            List<InstanceViewStatus> instViewStatus = diskInsView.get(0).statuses();
            String provisioningState = instViewStatus.get(0).code();  // first status of the first disk holds the provisioning state

            Hashtable<String, String> configuarationData = AzureVMConfMetricsUtil.getConfTabMetrics(vmtest, azure);
            output.append(AzureResourcesUtil.hashToString(configuarationData));

            HashMap<String,String> replaceTagValues = new HashMap<String,String>();
            HashMap<String,String> keys = new HashMap<>();
            // Both the OAuth mode and a non-blank provider ID are required; keys is filled even
            // when ResourceId is missing, but replaceTagValues then stays empty and the framework
            // call below is skipped.
            if (isOAuthMode && !StringUtils.isBlank(providerId)) {
                if ((configuarationData.containsKey("ResourceId")) && (!StringUtils.isBlank(configuarationData.get("ResourceId")))) { //Resource ID
                    replaceTagValues.put("##AzureResourceID##",configuarationData.get("ResourceId"));
                    // A missing or non-numeric pollintervalinmin throws here and ends in the catch
                    // block.
                    int pollInterval = Integer.parseInt(discoverArgs.getProperty("pollintervalinmin"));
                    Date now = new Date();
                    String interval = null;
                    // The window is at least ten minutes and ends now: a poll interval of 5 gives
                    // a 10-minute window, and an interval of 20 gives a 20-minute window.
                    String start = CloudConstants.SDFWITHOUTMILLISEONDS.format(new Date(now.getTime() - TimeUnit.MINUTES.toMillis((pollInterval<=10)?10:pollInterval)));
                    String until = CloudConstants.SDFWITHOUTMILLISEONDS.format(now);
                    // Granularity widens with the poll interval: up to 10 gives PT1M, 11 to 30
                    // gives PT5M, and anything above gives PT15M.
                    if(pollInterval <= 10) {
                        interval = "PT1M";
                    } else if(pollInterval <= 30) {
                        interval = "PT5M";
                    } else {
                        interval = "PT15M";
                    }
                    String timespan = start + "/" + until;
                    replaceTagValues.put("##interval##",interval);
                    replaceTagValues.put("##timespan##",timespan);
                }
                keys.put("providerId",providerId);
                keys.put("filePath",AzureResourcesConstants.FRAMEWORK_XML_AZUREVIRTUALMACHINE);
                keys.put("MonitorType","AzureVirtualMachine");
            }

            // Any state other than starting or running counts as stopped.
            if( !"PowerState/starting".equalsIgnoreCase(vmStatus) && !"PowerState/running".equalsIgnoreCase(vmStatus)) {
                /* vmStatus = 'stopping' || 'stopped' || 'deallocating' || 'deallocated' */
                keys.put("status", "STOPPED");
                // Provisioning state is checked before power state; a stopped state matching none
                // of these three leaves both messages null, and they print as "null".
                if ("ProvisioningState/deleting".equalsIgnoreCase(provisioningState)) {
                    availmess = FormatUtil.getString("am.webclient.azure.virtualmachine.availmessDown.deletingVM");
                    custom_dc_error_message = FormatUtil.getString("am.webclient.azure.virtualmachine.customDCErrorMessageFailure.deletingVM");
                } else if ("PowerState/deallocating".equalsIgnoreCase(vmStatus)) {
                    availmess = FormatUtil.getString("am.webclient.azure.virtualmachine.availmessDown.deallocatingVM");
                    custom_dc_error_message = FormatUtil.getString("am.webclient.azure.virtualmachine.customDCErrorMessageFailure.deallocatingVM");
                } else if ("PowerState/deallocated".equalsIgnoreCase(vmStatus)) {
                    availmess = FormatUtil.getString("am.webclient.azure.virtualmachine.availmessDown.deallocatedVM");
                    custom_dc_error_message = FormatUtil.getString("am.webclient.azure.virtualmachine.customDCErrorMessageFailure.deallocatedVM");
                }
                scriptCode = "error";

            } else {//vm is running,starting
                // A starting VM is marked STOPPED in keys but still gets availability "0" and code
                // information below.
                if ("PowerState/starting".equalsIgnoreCase(vmStatus)) {
                    keys.put("status", "STOPPED");
                    availmess = FormatUtil.getString("am.webclient.azure.virtualmachine.availmessUp.startingVM");
                    custom_dc_error_message = FormatUtil.getString("am.webclient.azure.virtualmachine.customDCErrorMessageSuccess.startingVM");
                } else {// PowerState/running
                    if ("Windows".equals(vmtest.osType().toString())) {
                        // On Windows a failed IaaSDiagnostics lookup is logged and the second
                        // extension name is tried; the fallback and Linux lookups are unguarded,
                        // so their exceptions go to the outer catch.
                        try {
                            diagnosticsExtension = vmtest.listExtensions().get("IaaSDiagnostics");
                        } catch (Exception e) {
                            AMLog.debug("AzureVMJavaHandler :: diagnosticsExtension-IaaSDiagnostics not found" + e.getMessage());
                        }

                        if (diagnosticsExtension == null) {
                            diagnosticsExtension = (VirtualMachineExtension) vmtest.listExtensions().get("Microsoft.Insights.VMDiagnosticsSettings"); // No I18N
                        }

                    } else {
                        diagnosticsExtension = vmtest.listExtensions().get("LinuxDiagnostic");
                    }
                    keys.put("status", "RUNNING");
                    // Table metrics are appended whether or not a diagnostics extension is found.
                    output.append(AzureVMConfMetricsUtil.getTableMetrics(vmtest, connectionProps));
                    if (diagnosticsExtension != null) {
                        Properties storageAccProps = AzureVMPerfMetricsUtil.getStorageAccountForVM(vmtest, azure, connectionProps, diagnosticsExtension);
                        AMLog.info("AzureVMJavaHandler :startDC() : VM ResourceID : " + resid + "\nStorageAccountInfo : " + storageAccProps);
                        perfMetrics = AzureVMPerfMetricsUtil.getPerformanceMetrics(connectionProps, storageAccProps, vmtest, resid, isOAuthMode);
                        if (perfMetrics != null && !perfMetrics.isEmpty()) {
                            // With OAuth tag values, the four disk-byte metrics are blanked in the
                            // map; otherwise the ten names are written with empty values ahead of
                            // the performance text.
                            if(isOAuthMode && !StringUtils.isBlank(providerId) && !replaceTagValues.isEmpty()){
                                String[] metricNames = {"DiskReadBytesPerSec","DiskWriteBytesPerSec","LINUXReadBytesPerSecond","LINUXWriteBytesPerSecond"};
                                setEmptyValues(perfMetrics,metricNames); //It is done to remove the previously added values ,if that exist
                            }else {
                                String[] metricNames = {"NetworkInTotal","NetworkOutTotal","DataDiskReadBytes","DataDiskWriteBytes","VMDiskReadOps","VMDiskWriteOps","CPUCreditsRemaining","CPUCreditsConsumed","OSDiskReadBytes","OSDiskWriteBytes"};
                                for( String metric : metricNames) {
                                    output.append(metric).append("=").append("").append("\n");
                                }
                            }
                            output.append(AzureResourcesUtil.hashToString(perfMetrics));

                        }
                        availmess = FormatUtil.getString("am.webclient.azure.virtualmachine.availmessUp.runningVM");
                        // Kept as the raw key rather than a localized string, because the OAuth
                        // error handling below compares against this exact text.
                        custom_dc_error_message = "am.datacollection.success";
                    } else {
                        // Without a diagnostics extension no performance metrics are collected,
                        // and the message asks for diagnostics to be enabled.
                        availmess = FormatUtil.getString("am.webclient.azure.virtualmachine.availmessUp.runningVM");
                        custom_dc_error_message = FormatUtil.getString("am.webclient.azure.virtualmachine.customDCErrorMessageSuccess.runningVM.enableDiag");
                    }
                }
                // Reached by both starting and running VMs.
                availability = "0";
                scriptCode = "information";
            }

            // Runs only when the ResourceId tag was set above, since replaceTagValues is otherwise
            // empty.
            if (isOAuthMode && !StringUtils.isBlank(providerId) && !replaceTagValues.isEmpty()) { // OAuth
                // Passed empty to getData; an "error" property found in it afterwards is read
                // below.
                Properties props = new Properties();
                output.append(AzureFrameworkUtil.getData(props,resid, replaceTagValues,keys));
                // Errors are reported only for running VMs: the enableDiag message gets "<br>" and
                // the failure text appended, while the success key is replaced outright.
                if ("RUNNING".equalsIgnoreCase(keys.get("status")) && !StringUtils.isBlank(props.getProperty("error"))) {
                    if (!StringUtils.isBlank(custom_dc_error_message) && !"am.datacollection.success".equalsIgnoreCase(custom_dc_error_message)) {
                        custom_dc_error_message = custom_dc_error_message + "<br>" + FormatUtil.getString("am.webclient.oraclecloud.perf.dataCollection.failed", new String[]{props.getProperty("error")});
                    } else {
                        custom_dc_error_message = FormatUtil.getString("am.webclient.oraclecloud.perf.dataCollection.failed", new String[]{props.getProperty("error")});
                    }
                }
            }

        } catch (Exception e) {
            // Any exception in the try block, whether from a lookup, an index or a number parse,
            // is reported as an authentication or network failure; text appended before the
            // failure stays in the output.
            e.printStackTrace();
            AMLog.debug("Authentication failure or Network Issue\n : RESOURCEID :" + connectionProps.getProperty("resourceid") + "SUBSCRIPTIONID : " + connectionProps.getProperty("SubscriptionID")
                    + " VM : " + connectionProps.getProperty("VMName") + " Exception : " + e.getMessage());
            availmess = FormatUtil.getString("am.webclient.azure.virtualmachine.availmessDown.authFailorNetIIssue");
            custom_dc_error_message = FormatUtil.getString("am.webclient.azure.virtualmachine.customDCErrorMessageFailure.authFailorNetIssue");
            scriptCode = "error";
            availability = "1";
        }
        // Always appended last; custom_dc_error_code repeats scriptCode, and null messages print
        // as "null".
        output.append("script_availability").append("=").append(availability).append("\n");
        output.append("script_message").append("=").append(availmess).append("\n");
        output.append("script_code").append("=").append(scriptCode).append("\n");
        output.append("custom_dc_error_code").append("=").append(scriptCode).append("\n");
        output.append("custom_dc_error_message").append("=").append(custom_dc_error_message).append("\n");
        return output;
    }

    /**
     * The raw Hashtable type lets String values be put into a map declared for Double; names
     * already present are overwritten and absent ones are added.
     */
    public void setEmptyValues(Hashtable perfMetrics,String[] metricNames){
        for( String metric : metricNames) {
            perfMetrics.put(metric,"");
        }
    }
}
