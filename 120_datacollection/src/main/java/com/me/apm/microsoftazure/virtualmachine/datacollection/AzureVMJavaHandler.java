/*
 * Collects monitoring data for one Azure virtual machine and returns it as newline-separated
 * key=value text. The constructor's Properties supply the VM resource id; createAuthObject builds
 * the SDK client that startDC then uses. startDC fetches the VM, writes its configuration metrics,
 * and branches on power state; only the running path adds table and performance metrics. In OAuth
 * mode it also builds tag values and keys for a framework data call. Every run ends with
 * availability, message and code lines, and "0" means up.
 */
package com.me.apm.microsoftazure.virtualmachine.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudConstants;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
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

public class AzureVMJavaHandler implements AzureVMHandlerInf
{
	/**
	 * Holds the caller's own Properties object, not a copy, so the keys startDC writes into it are
	 * visible to the caller and persist across runs. VMResourceID is the only key used to locate
	 * the VM; resourceid, SubscriptionID and VMName appear only in log text.
	 */
	Properties connectionProps = null;

	/*
	 * Constructor
	 */
	public AzureVMJavaHandler(Properties p)
	{
		this.connectionProps = p;
	}

	/*
	 * This method will return true if the resourceID is available the Azure java sdk throws exception in case of any failure.
	 */
	@Override
	public boolean isCredentialsValid() throws Exception
	{
		// There is no path that returns false: the result is true only when getById returns, and
		// any SDK failure propagates to the caller as an exception.
		boolean flag = false;
		Azure azure = createAuthObject(this.connectionProps);	// Create authentication object.
		azure.virtualMachines().getById(this.connectionProps.getProperty("VMResourceID"));	// Get Virtual Machine object.
		flag = true;
		return flag;
	}

	/*
	 * This method returns the azure sdk object.
	 */
	@Override
	public Azure createAuthObject(Properties p)
	{
		// Exceptions are logged at debug level and swallowed, so callers receive null when
		// authentication fails.
		Azure azure = null;
		try
		{
			azure = AzureResourcesUtil.getAzureAuthenticationObject(p);
		}
		catch(Exception e)
		{
			AMLog.debug("AzureVMJavaHandler : createAuthObject() :RESOURCEID " + (String)p.getProperty("resourceid") + " : Error Message : " + e.getMessage()+"\n");
		}                  
		return azure;
	}

	/*
	 * This method is used for DC 
	 */
	@Override
	public StringBuffer  startDC(Azure azure, String resid, Properties discoverArgs)
	{
		// Accumulates the result text: the discovery mode comes first, then configuration and
		// metric lines, and the script_* and custom_dc_* trailer last.
		StringBuffer output = new StringBuffer();
		Hashtable<String, Double> perfMetrics = null;
		String availmess = null;
		String custom_dc_error_message = null;
		String scriptCode = null;
		String availability = "1";
		HashMap<String,String> details = new HashMap<>();
		String services = null;
		VirtualMachineExtension diagnosticsExtension = null;
		  
		//Obtaining discovery mode
		String discoveryMode = discoverArgs.getProperty("DiscoveryMode");
		// The framework steps below also require a non-blank OAuthVal, so OAuth mode with a blank
		// provider id skips them.
		Boolean isOAuthMode = discoveryMode!= null && "AzureOAuth".equalsIgnoreCase(discoveryMode);
		String providerId = discoverArgs.getProperty("OAuthVal");
		// Written before the try, so this line is present even when fetching the VM fails; a null
		// mode is appended as the text "null".
		output.append("DiscoveryModeVM").append("=").append(discoveryMode).append("\n");
		try
		{
			VirtualMachine vmtest = (VirtualMachine)azure.virtualMachines().getById(this.connectionProps.getProperty("VMResourceID"));	// Get Virtual Machine object.
			String vmStatus = vmtest.powerState().toString();                                                                           // Get last powerstate of VM.
			VirtualMachineInstanceView vmInstView = vmtest.instanceView();
			List<DiskInstanceView> diskInsView = vmInstView.disks();
			// Provisioning state is taken from the first status of the first disk; an empty disk
			// or status list throws, and the catch below turns that into the failure output.
			List<InstanceViewStatus> instViewStatus = diskInsView.get(0).statuses();
			String provisioningState = instViewStatus.get(0).code();
			Hashtable<String, String> configuarationData = AzureVMConfMetricsUtil.getConfTabMetrics(vmtest, azure);
			output.append(AzureResourcesUtil.hashToString(configuarationData));
			HashMap<String,String> replaceTagValues = new HashMap<String,String>();
			HashMap<String,String> keys = new HashMap<String,String>();
         
			if(isOAuthMode && !StringUtils.isBlank(providerId))
			{
				if(configuarationData.containsKey("ResourceId") && !StringUtils.isBlank((String)configuarationData.get("ResourceId")))
				{
					// Putting AzureResourceID tag value
					replaceTagValues.put("##AzureResourceID##", (String)configuarationData.get("ResourceId"));
					// A missing or non-numeric pollintervalinmin throws NumberFormatException,
					// which is reported through the catch block like a connection failure.
					int pollInterval = Integer.parseInt(discoverArgs.getProperty("pollintervalinmin"));
					Date now = new Date();
					String interval = null;
					// The window is max(pollInterval, 10) minutes back from now: a 5-minute poll
					// gives a 10-minute window, while a 20-minute poll gives 20 minutes.
					String start = CloudConstants.SDFWITHOUTMILLISEONDS.format(new Date(now.getTime() - TimeUnit.MINUTES.toMillis(pollInterval > 10 ? pollInterval : 10)));//Timespan covers at least 10 minutes
					String until = CloudConstants.SDFWITHOUTMILLISEONDS.format(now);
					//Mapping appropriate intervals
					if(pollInterval <= 10) {
						interval = "PT1M";
					}
					else if(pollInterval <= 30) {
						interval = "PT5M";
					}
					else {
						interval = "PT15M";
					}
					String timespan = start+"/"+until;
					//Interval and timespan tag values
					replaceTagValues.put("##interval##", interval);
					replaceTagValues.put("##timespan##", timespan);
				}
				// Putting required fields for AzureFrameworkUtil
				keys.put("providerId", providerId);
				keys.put("filePath", AzureResourcesConstants.FRAMEWORK_XML_AZUREVIRTUALMACHINE);
				keys.put("MonitorType", "AzureVirtualMachine");
			}
			// This branch and the catch keep availability at "1". The starting and running paths
			// set "0".
			if(!"PowerState/starting".equalsIgnoreCase(vmStatus) && !"PowerState/running".equalsIgnoreCase(vmStatus)) {    //----Case VM is in stopped state----
				keys.put("status", "STOPPED");
				if("ProvisioningState/deleting".equalsIgnoreCase(provisioningState)) {          //Case VM is in deleting state
					availmess = FormatUtil.getString("am.webclient.azure.virtualmachine.availmessDown.deletingVM");
					custom_dc_error_message = FormatUtil.getString("am.webclient.azure.virtualmachine.customDCErrorMessageFailure.deletingVM");
				}
				else if("PowerState/deallocating".equalsIgnoreCase(vmStatus)) {                  //Case VM is in deallocating state
					availmess = FormatUtil.getString("am.webclient.azure.virtualmachine.availmessDown.deallocatingVM");
					custom_dc_error_message = FormatUtil.getString("am.webclient.azure.virtualmachine.customDCErrorMessageFailure.deallocatingVM");
				}
				else if("PowerState/deallocated".equalsIgnoreCase(vmStatus)) {                    //Case VM is in deallocated satus
					availmess = FormatUtil.getString("am.webclient.azure.virtualmachine.availmessDown.deallocatedVM");
					custom_dc_error_message = FormatUtil.getString("am.webclient.azure.virtualmachine.customDCErrorMessageFailure.deallocatedVM");
				}
				scriptCode = "error";
			} else if("PowerState/starting".equalsIgnoreCase(vmStatus)) {            //Case VM is starting state
				// A starting VM is treated as STOPPED for the framework, which also keeps the
				// framework error from being merged into its message.
				keys.put("status", "STOPPED");
				availability = "0";
				availmess = FormatUtil.getString("am.webclient.azure.virtualmachine.availmessUp.startingVM");
				custom_dc_error_message = FormatUtil.getString("am.webclient.azure.virtualmachine.customDCErrorMessageSuccess.startingVM");
				scriptCode = "information";
			} else {                         //-------------Case VM is in running state------------
				// On Windows, IaaSDiagnostics is tried first and the older settings extension is
				// the fallback; on other OS types, only LinuxDiagnostic counts as a diagnostics
				// agent.
				if("Windows".equals(vmtest.osType().toString())) {
					try{
						diagnosticsExtension = (VirtualMachineExtension)vmtest.listExtensions().get("IaaSDiagnostics");
					}
					catch (Exception e) {
						AMLog.debug("AzureVMJavaHandler :: diagnosticsExtension-IaaSDiagnostics not found"+e.getMessage());
					}
					if(diagnosticsExtension==null) {
						diagnosticsExtension = (VirtualMachineExtension)vmtest.listExtensions().get("Microsoft.Insights.VMDiagnosticsSettings");               // Check for Diagnostic Agent
					}
				} else {
					diagnosticsExtension = (VirtualMachineExtension)vmtest.listExtensions().get("LinuxDiagnostic");
				}
				keys.put("status", "RUNNING");
				boolean getServices = false;
				String addedServices = "";   
				// Only organisation-account discovery looks up service rows already added for this
				// resource; GetServices becomes true only when at least one exists.
				if ("AzureOrgAccount".equals(discoveryMode)) {
					List<String> resourceNamesList = CloudUtility.getDisplayNamesBasedOnTypeAndResourceId(resid, "AzureVirtualMachine_AzureVMServices_ROW");
					addedServices = resourceNamesList.isEmpty() ? "" : String.join(",", resourceNamesList);
					getServices = !resourceNamesList.isEmpty();
				}
				// These keys are set on the shared connection properties before they are passed to
				// the table and performance utilities, and they remain set for later calls.
				this.connectionProps.setProperty("fromDC", "true");
				this.connectionProps.setProperty("alreadyAddedServices", addedServices);
				this.connectionProps.setProperty("GetServices", String.valueOf(getServices));
				output.append(AzureVMConfMetricsUtil.getTableMetrics(vmtest, this.connectionProps));
				if(diagnosticsExtension!=null) {                               // Diagnostic Agent Exist------------- 
					Properties storageAccProps = AzureVMPerfMetricsUtil.getStorageAccountForVM(vmtest, azure, this.connectionProps, diagnosticsExtension); // Get details of associated storage account
					AMLog.info("AzureVMJavaHandler :startDC() : VM ResourceID : " + resid + "\n" + "StorageAccountInfo : " +storageAccProps);  //storage account props
					perfMetrics = AzureVMPerfMetricsUtil.getPerformanceMetrics(this.connectionProps, storageAccProps, vmtest, resid, isOAuthMode); // Get Performance Metrics
					// A null or empty result writes no performance lines, but the message below
					// still reports a running VM.
					if((perfMetrics!=null && !perfMetrics.isEmpty()))
					{
						if(isOAuthMode && !StringUtils.isBlank(providerId) && !replaceTagValues.isEmpty())
						{
							// With framework data expected, these four byte-rate keys are blanked
							// inside the map; otherwise the ten keys below are written as empty
							// lines ahead of the map's own lines.
							String metrices[] = {"DiskReadBytesPerSec","DiskWriteBytesPerSec","LINUXReadBytesPerSecond","LINUXWriteBytesPerSecond"};
							setEmptyValues(perfMetrics,metrices);
						}
						else{
							String metrices[] = {"NetworkInTotal","NetworkOutTotal","DataDiskReadBytes","DataDiskWriteBytes","VMDiskReadOps","VMDiskWriteOps","CPUCreditsRemaining","CPUCreditsConsumed","OSDiskReadBytes","OSDiskWriteBytes"};
							for(String metric : metrices){
								output.append(metric).append("=").append("").append("\n");
							}
						}
						output.append(AzureResourcesUtil.hashToString(perfMetrics));  //Performance Metrics
					}
					availmess = FormatUtil.getString("am.webclient.azure.virtualmachine.availmessUp.runningVM");
					// Stored as the raw key rather than localised text, because the error-merging
					// checks below compare against this exact literal to choose between appending
					// and replacing.
					custom_dc_error_message = "am.datacollection.success";
				}else {                                                        //---Diagnostic Agent not Exist-------
					availmess = FormatUtil.getString("am.webclient.azure.virtualmachine.availmessUp.runningVM");
					custom_dc_error_message = FormatUtil.getString("am.webclient.azure.virtualmachine.customDCErrorMessageSuccess.runningVM.enableDiag");
				}
				availability = "0";
				scriptCode = "information";
			} 
			if(isOAuthMode && !StringUtils.isBlank(providerId) && !replaceTagValues.isEmpty())
			{
				Properties props = new Properties();
				// props is an out-parameter: an error reported by the framework is read from its
				// "error" key afterwards.
				output.append(AzureFrameworkUtil.getInstance().getData(props,resid,replaceTagValues,keys));
				if("RUNNING".equalsIgnoreCase(keys.get("status")) && !StringUtils.isBlank(props.getProperty("error")))
				{
					// For example, if the message holds the enable-diagnostics hint, the framework
					// failure is appended after a <br>; if it holds the success key, the failure
					// replaces it.
					if(!StringUtils.isBlank(custom_dc_error_message) && !"am.datacollection.success".equalsIgnoreCase(custom_dc_error_message))
					{
						custom_dc_error_message+= "<br>"+FormatUtil.getString("am.webclient.oraclecloud.perf.dataCollection.failed",new String[]{props.getProperty("error")});
					}
					else
					{
						custom_dc_error_message = FormatUtil.getString("am.webclient.oraclecloud.perf.dataCollection.failed",new String[]{props.getProperty("error")});
					}
				}
			}
		} catch(Exception e) {  //---Operation Failed---- 
			// Any exception here, even after configuration lines were appended, resets
			// availability to down, so the output can hold partial metrics followed by the failure
			// trailer.
			e.printStackTrace();
			AMLog.debug("Authentication failure or Network Issue\n : RESOURCEID :" + this.connectionProps.getProperty("resourceid") +   "SUBSCRIPTIONID : " + this.connectionProps.getProperty("SubscriptionID") + " VM : " + this.connectionProps.getProperty("VMName") + " Exception : " + e.getMessage());
			availmess = FormatUtil.getString("am.webclient.azure.virtualmachine.availmessDown.authFailorNetIIssue") + " : " + e.getMessage();
			custom_dc_error_message = FormatUtil.getString("am.webclient.azure.virtualmachine.customDCErrorMessageFailure.authFailorNetIssue");
			scriptCode = "error";
			availability = "1";
		}
      
		//Handle exception for Services datacollection failure
		if(StringUtils.isBlank(services) && details.containsKey("error") && !StringUtils.isBlank(details.get("error"))){
			String servicesErrMsg = details.get("error");
			if(!StringUtils.isBlank(custom_dc_error_message) && !"am.datacollection.success".equalsIgnoreCase(custom_dc_error_message))
			{
				custom_dc_error_message+= "<br>"+FormatUtil.getString("am.webclient.azure.vm.servives.faileddc" ,new String[]{servicesErrMsg});
			}
			else
			{
				custom_dc_error_message = FormatUtil.getString("am.webclient.azure.vm.servives.faileddc" ,new String[]{servicesErrMsg});
			}
			AMLog.debug("AzureVMJavaHandler::startDC()::ResourceID::["+resid+"]::Error occured while fetching Services from VM::Reason::"+servicesErrMsg); 
		}
		output.append("script_availability").append("=").append(availability).append("\n");
		output.append("script_message").append("=").append(availmess).append("\n");
		output.append("script_code").append("=").append(scriptCode).append("\n");
		// The error code repeats scriptCode, so it is always "error", "information" or null.
		output.append("custom_dc_error_code").append("=").append(scriptCode).append("\n");
		output.append("custom_dc_error_message").append("=").append(custom_dc_error_message).append("\n");
		return output;
	}

	// Sets the given metrics to empty values
	public void setEmptyValues(Hashtable perfMetrics,String metrices[])
	{
		for(String metric : metrices){
			perfMetrics.put(metric,"");
		}
	}
}
