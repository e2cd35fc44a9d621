/*
 * Discovers the resources of one Azure subscription and writes them as a text report of
 * child-resource sections, tables and key=value counts. Both discover and callMain call
 * CheckAuthentication first. It validates credentials in one of three ways: a PowerShell script
 * run with an organisation account, OAuth, or a tenant ID, client ID and app key, and it returns
 * "authentication" and "error" properties. After a pass, callMain runs the virtual machine,
 * storage account, SQL database and Service Bus discovery in that order and joins their output. It
 * then appends availability and message lines built from the errorMessages field. VM and Service
 * Bus discovery also delete stored monitors whose cloud resources are confirmed gone.
 */
package com.me.apm.microsoftazure.discovery;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;
import com.me.apm.server.powershell.util.PowershellUtil;
import com.microsoft.azure.PagedList;
import com.microsoft.azure.management.Azure;
import com.microsoft.azure.management.compute.VirtualMachine;
import com.microsoft.azure.management.sql.SqlDatabase;
import com.microsoft.azure.management.sql.SqlServer;
import com.microsoft.azure.management.storage.StorageAccount;

import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts both as the discovery hook, which only checks credentials, and as the custom data
 * collector, which builds the full report.
 */
public class AzureResourcesDataCollector implements CustomDCInf, DiscoveryInterface  {

	/**
	 * Maps a host name to its proxy settings. discoverServiceBuses fills it for the management
	 * host, and every CloudUtility.getResponse call in this class receives it, including the
	 * per-namespace existence checks.
	 */
	HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
	/**
	 * Per-instance list of localized failure messages from individual services. callMain resets
	 * it, the discover methods append to it, and it is joined with "<br>" into the final message.
	 */
	List<String> errorMessages = new ArrayList<String>();
	/**
	 * Returns a new object on every call, so the two fields above are never shared between callers
	 * that use this factory.
	 */
	public static AzureResourcesDataCollector getInstance(){
		return new AzureResourcesDataCollector();
	}

	/**
	 * Discovery only checks the credentials; the Properties returned are exactly those built by
	 * CheckAuthentication.
	 */
	@Override
	public Properties discover(Properties props) {
		Properties toreturn = CheckAuthentication(props);

		return toreturn;
	}

	/**
	 * Always returns a Properties with "authentication" set to "passed" or "failed" and a
	 * localized "error" text, except in OAuth mode, where the utility's result is returned as is.
	 * In PowerShell mode the caller's props are modified: host, user, password and, on success,
	 * the tenant/client/app key triple are written into it.
	 */
	@Override
	public Properties CheckAuthentication(Properties props) {
		Properties authresult = new Properties();
		String authenticated = "failed";
		String errorMsg = "";
		String discoveryMode = props.getProperty("DiscoveryMode");
		// Falls back to 300 when Timeout is missing or not a number, because parseInt throws on
		// null as well as on bad text.
		int timeout = 300;
		try {
			timeout = Integer.parseInt(props.getProperty("Timeout"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String subscriptionID = props.getProperty("SubscriptionID");
		String subIDfromscript = "";
		String azureOrgUseremail = "";
		String azureOrgPassword = "";
		String clientID = "";
		String tenantID = "";
		// Fallback app key, used when the global config lookup fails or yields nothing.
		String appkey = "CHANGE_ME_APP_KEY";
		try{
		appkey = DBUtil.getGlobalConfigValue("am.msazure.adapplication.appkey");
		// A null or empty config value is replaced by the fallback; the surrounding empty-string
		// concatenation leaves a real value unchanged.
		appkey = (appkey!=null && !"".equals(appkey)) ? ""+appkey+"" : "CHANGE_ME_APP_KEY";
		}catch(Exception e){
			appkey = "CHANGE_ME_APP_KEY";
			e.printStackTrace();
		}
		// The organisation-account mode runs a PowerShell script; it is selected when
		// DiscoveryMode equals "AzureOrgAccount", ignoring case.
		Boolean isPowershellMode = (discoveryMode != null && !"".equals(discoveryMode) && (discoveryMode).equalsIgnoreCase("AzureOrgAccount"));
		Boolean isOAuthMode = (discoveryMode != null && "AzureOAuth".equalsIgnoreCase(discoveryMode));
		String os = System.getProperty("os.name");

		// The script can only run on Windows, so any other os.name fails at once without touching
		// the props.
		if(isPowershellMode && !os.startsWith("Windows") && !os.startsWith("windows")){
			errorMsg = FormatUtil.getString("am.webclient.newresourcetypes.msazure.psmode.text");
			authresult.setProperty("authentication", authenticated);
			authresult.setProperty("error", errorMsg);
			return authresult;
		}
		
		try {
			// The script runs when OrgModeAuthentication is "true" or when any of TenantID,
			// ClientID or AppKey is null or empty. A complete stored triple therefore skips the
			// script and goes straight to SDK authentication below.
			if(isPowershellMode && ("true".equals(props.getProperty("OrgModeAuthentication")) || (props.getProperty("TenantID") == null || props.getProperty("ClientID") == null || props.getProperty("AppKey") == null || "".equals(props.getProperty("TenantID")) || "".equals(props.getProperty("ClientID")) || "".equals(props.getProperty("AppKey"))) ) ) {
				azureOrgUseremail = props.getProperty("AzureOrgUserName");
				azureOrgPassword = props.getProperty("AzureOrgPassword");
				if(azureOrgUseremail == null || azureOrgPassword == null || "".equals(azureOrgUseremail) || "".equals(azureOrgPassword)){
					errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.authfailed");
					authresult.setProperty("authentication", authenticated);
					authresult.setProperty("error", errorMsg);
					return authresult;
				}
				
				String psScriptToExecute = "DiscoverAzure.ps1";
				// These keys are set for PowershellUtil, which reads the subscription as HostName;
				// the change is visible to whoever owns props.
				props.setProperty("HostName", subscriptionID);
				props.setProperty("UserName", azureOrgUseremail);
				props.setProperty("Password", azureOrgPassword);
				// The app key is passed to the script wrapped in single quotes as its argument.
				String psOutput = PowershellUtil.getPSOutput(props, psScriptToExecute, false, "'"+appkey+"'", "", timeout);
				AMLog.debug("AzureResourcesDataCollector :: checkAuthentication :: Powershell Mode :: Output for subscriptionID :: "+ subscriptionID +" :: "+psOutput);

				HashMap<String, String> azureAppDetails = AzureResourcesUtil.getAzureSubscriptionDetails(psOutput, subscriptionID, azureOrgUseremail);
				// No details parsed means the script failed. Known output fragments are checked in
				// a fixed order and the first match picks the message; anything unmatched gets the
				// generic org-account failure.
				if(azureAppDetails == null || azureAppDetails.isEmpty()){
					if(psOutput.contains("The term 'Connect-AzAccount' is not recognized")){
						errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq1");
						authresult.setProperty("authentication", authenticated);
						authresult.setProperty("error", errorMsg);
						return authresult;
					}
					if(psOutput.contains("Invalid username or password")){
						errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.authfailed");
						authresult.setProperty("authentication", authenticated);
						authresult.setProperty("error", errorMsg);
						return authresult;
					}
					
					if(psOutput.contains("AzureDiscoveryError : Getting Azure AD Application Failed")){
						errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq2");
						authresult.setProperty("authentication", authenticated);
						authresult.setProperty("error", errorMsg);
						return authresult;
					}
					if(psOutput.contains("AzureDiscoveryError : Creating Azure AD Application Failed")){
						errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq3");
						authresult.setProperty("authentication", authenticated);
						authresult.setProperty("error", errorMsg);
						return authresult;
					}
					if(psOutput.contains("AzureDiscoveryError : Getting Azure AD Service Principal Failed")){
						errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq4");
						authresult.setProperty("authentication", authenticated);
						authresult.setProperty("error", errorMsg);
						return authresult;
					}
					if(psOutput.contains("AzureDiscoveryError : Creating Azure AD Service Principal Failed")){
						errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq5");
						authresult.setProperty("authentication", authenticated);
						authresult.setProperty("error", errorMsg);
						return authresult;
					}
					if(psOutput.contains("RoleAssigned = False")){
						errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq6");
						authresult.setProperty("authentication", authenticated);
						authresult.setProperty("error", errorMsg);
						return authresult;
					}
					
					errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.authfailed");
					authresult.setProperty("authentication", authenticated);
					authresult.setProperty("error", errorMsg);
					return authresult;
				}
				
				tenantID= azureAppDetails.get("TenantID");
				clientID= azureAppDetails.get("ClientID");
				subIDfromscript= azureAppDetails.get("SubscriptionID");
				// Rejects a script that reports a different subscription, comparing trimmed
				// values. When the script gives no subscription ID, this check is skipped. A null
				// SubscriptionID would throw here and end in the outer catch's generic failure.
				if(subIDfromscript != null && !subscriptionID.trim().equals(subIDfromscript.trim())){	
					authenticated = "failed";
					errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.invalidsubscription", new String[]{subscriptionID});
					authresult.setProperty("authentication", authenticated);
					authresult.setProperty("error", errorMsg);
					return authresult;
				}
				if(tenantID == null || clientID == null){
					errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.authfailed");
					authresult.setProperty("authentication", authenticated);
					authresult.setProperty("error", errorMsg);
					return authresult;
				}
				
				//Use the credentials of the service principal returned by the .ps1 script
				props.setProperty("TenantID", tenantID);
				// Because props now holds a full triple, the non-OAuth branch below authenticates
				// with the script's service principal. callMain later reads these same three keys.
				props.setProperty("ClientID", clientID);
				props.setProperty("AppKey", appkey);
			
			}
			
			// Manual mode, and PowerShell mode after the script, both reach this branch only with
			// all three credentials non-null and non-empty; OAuth mode never enters it.
			if(!isOAuthMode && ( (props.getProperty("TenantID") != null && props.getProperty("ClientID") != null && props.getProperty("AppKey") != null) && (!"".equals(props.getProperty("TenantID")) && !"".equals(props.getProperty("ClientID")) && !"".equals(props.getProperty("AppKey"))) ) ){
				
				Azure azureAuthObject = AzureResourcesUtil.getAzureAuthenticationObject(props);
				if(azureAuthObject != null){
					try
					{
						// Building the Azure object may not contact the service, so reading the
						// current subscription forces a real call. The string is discarded; only
						// whether it throws matters.
						azureAuthObject.getCurrentSubscription().toString();
					}
					catch(Exception endsession){
						endsession.printStackTrace();
						String exp = endsession.toString(); 
						AMLog.debug("AzureResourcesDataCollector :: Azure Resources Discovery failed for SUBSCRIPTIONID :: "+ subscriptionID +"Exception :: " + endsession.getMessage());
						authenticated = "failed";
						errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed", new String[]{subscriptionID});
						// The exception text picks a more specific message, checked in order:
						// "unauthorized_client" points to the client ID, "Tenant" to the tenant
						// ID, and "Invalid client secret" to the app key. Text matching none keeps
						// the generic message. Text containing both "Tenant" and "Invalid client
						// secret" gets the tenant message.
						if(exp.contains("unauthorized_client")){
							errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed.clientID", new String[]{subscriptionID});
	
						}else if(exp.contains("Tenant")){
							errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed.tenantID", new String[]{subscriptionID});
							
						}
						else if(exp.contains("Invalid client secret")){
							errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed.Appkey", new String[]{subscriptionID});
						}
						authresult.setProperty("authentication", authenticated);
						authresult.setProperty("error", errorMsg);
						return authresult;
					}
					
					authenticated = "passed";
					errorMsg = FormatUtil.getString("am.webclient.azure.discovery.passed");
					authresult.setProperty("authentication", authenticated);
					authresult.setProperty("error", errorMsg);
					return authresult;
				}else{
					// A null auth object gets a mode-specific message, so org-account users and
					// manual users see different texts.
					if(isPowershellMode){
						errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.authfailed");
						authresult.setProperty("authentication", authenticated);
						authresult.setProperty("error", errorMsg);
						return authresult;
					}
					errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.manual.authfailed");
					authresult.setProperty("authentication", authenticated);
					authresult.setProperty("error", errorMsg);
					return authresult;
				}
			}else if(isOAuthMode){
				// OAuth authentication is left wholly to the utility, and its Properties are
				// passed back unchanged.
				return AzureResourcesUtil.performOAuthAuthentication(props);
			}
			else{
				// Reached when the triple is incomplete outside OAuth mode. In PowerShell mode
				// this only happens if the script path was skipped or left a value empty.
				if(isPowershellMode){
					errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.authfailed");
					authresult.setProperty("authentication", authenticated);
					authresult.setProperty("error", errorMsg);
					return authresult;
				}
				errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.manual.authfailed");
				authresult.setProperty("authentication", authenticated);
				authresult.setProperty("error", errorMsg);
				return authresult;
			}

		} catch (Exception e) {
			// Any unexpected exception, including one from the script runner or the SDK factory,
			// becomes a generic failure that names the subscription.
			e.printStackTrace();
			AMLog.debug("AzureResourcesDataCollector :: Azure Resources Discovery failed for SUBSCRIPTIONID :: "+ subscriptionID +"Exception :: " + e.getMessage());
			authenticated = "failed";
			errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed",new String[]{subscriptionID});
			authresult.setProperty("authentication", authenticated);
			authresult.setProperty("error", errorMsg);
			return authresult;
		}
	}

	/**
	 * Builds the full report text. CheckAuthentication runs again here, so in PowerShell mode the
	 * script can run on every collection. Child sections come first, then script_availability,
	 * script_message and, optionally, custom_dc_error_message, each as a key=value line.
	 */
	@Override
	public String callMain(Properties props) {

		StringBuilder output = new StringBuilder();
		// "1" is the failure default. It becomes "0" only when an auth object is built and all
		// four discovery calls have returned.
		String availability = "1";
		String errorMessage = FormatUtil.getString("am.amazon.rds.instance.exp.dcmsg");

		Properties authProperties = CheckAuthentication(props);

		if("passed".equalsIgnoreCase(authProperties.getProperty("authentication"))){
			
			// resourceid must parse as an integer; a bad value throws out of callMain, since
			// nothing here catches it.
			int resourceId = Integer.parseInt(props.getProperty("resourceid"));
			String subscriptionID = props.getProperty("SubscriptionID");
			// A fresh list keeps messages from an earlier call on the same instance out of this
			// report.
			errorMessages = new ArrayList<String>();
			AMLog.debug("AzureResourcesDataCollector :: Azure Resources Discovery started for RESOURCEID :: "+ resourceId +" :: SUBSCRIPTIONID :: " + subscriptionID);

			// Only null is tested here; CheckAuthentication has already rejected empty values on
			// the manual and PowerShell paths.
			if(props.getProperty("TenantID") != null && props.getProperty("ClientID") != null && props.getProperty("AppKey") != null ){

				Azure azure = AzureResourcesUtil.getAzureAuthenticationObject(props);
				if(azure != null){
					String subscriptionId = props.getProperty("SubscriptionID");
					String timeout = props.getProperty("Timeout");
					
					// Each discover method returns an empty string when its service is not listed
					// in AzureServices or nothing is found. Service Bus discovery uses REST calls
					// rather than the SDK object.
					output.append(discoverVirtualMachines(props, azure, resourceId, subscriptionID, timeout));
					output.append(discoverStorageAccounts(props, azure, resourceId, subscriptionId, timeout));
					output.append(discoverSQLDatabases(props, azure, resourceId, subscriptionId, timeout));
					output.append(discoverServiceBuses(props, resourceId, subscriptionId, timeout));

					// Availability is reported as up even if single services failed; those
					// failures only show up through errorMessages.
					availability = "0";
					// Two failures give "msgA<br>msgB". With no failures the result is an empty
					// string, which suppresses the custom_dc_error_message line below.
					errorMessage = String.join("<br>", errorMessages);
					AMLog.info("AzureResourcesDataCollector :: Azure Services Discovery :: "+resourceId+" :: SUBSCRIPTIONID :: " + subscriptionID+" :: callMain() :: Data collection is successfull");
				}else{
					errorMessage = FormatUtil.getString("am.webclient.azure.discovery.errormsg.manual.authfailed");
					AMLog.debug("AzureResourcesDataCollector :: RESOURCEID :: "+resourceId+" Azure Authentication Object creation Failed for SUBSCRIPTIONID :: "+subscriptionID);
				}
			}else{
				errorMessage = FormatUtil.getString("am.webclient.azure.discovery.errormsg.manual.authfailed");
			}
		}else{
			errorMessage = authProperties.getProperty("error");
		}

		output.append("script_availability").append("=").append(availability).append("\n");
		// On success the message is always the fixed success text, even when errorMessage lists
		// per-service failures.
		output.append("script_message").append("=").append((availability.equals("0") ? FormatUtil.getString("am.webclient.azure.discovery.dcsuccess") : errorMessage)).append("\n");
		if(!errorMessage.isEmpty()){
			output.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
		}

		return output.toString();
	}

	/**
	 * Deletes VM monitors under the given parent whose VM no longer exists. A stored VM that is
	 * absent from the listed VMs, compared by resource ID ignoring case, is looked up by ID. It
	 * counts as deleted when the lookup returns null. isDeleted starts as true, so a lookup that
	 * throws also marks the monitor for deletion.
	 */
	private void checkAndRemoveDeletedAzureVMs(long azureResourceId, PagedList<VirtualMachine> vmList, Azure azureObj){
		ResultSet rset = null;
		String argsTableName = null;
		List<String> listOfDeletedVMs = new ArrayList<String>();
		try{
			argsTableName =  NewMonitorUtil.getArgsTableName("AzureVirtualMachine");
			// Selects each child monitor of type AzureVirtualMachine under this parent, with its
			// stored VM resource ID, by joining the argument table, the parent-child mapping and
			// the managed objects.
			String instancesQuery = "SELECT AM_ManagedObject.RESOURCEID,"+DBQueryUtil.escapeDBColumn("VMResourceID")+
					" FROM " +argsTableName+" JOIN "+"AM_PARENTCHILDMAPPER"+" ON "+argsTableName+".RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID"+
					" JOIN " +"AM_ManagedObject"+" ON "+"AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID"+
					" where " +"AM_PARENTCHILDMAPPER"+".PARENTID="+azureResourceId+" and AM_ManagedObject.TYPE"+"='AzureVirtualMachine'";			
			rset = AMConnectionPool.executeQueryStmt(instancesQuery);
			while(rset.next()){
				boolean isVMAvailable = false;
				String monitorResourceID = rset.getString("RESOURCEID");
				String vmResourceID = rset.getString("VMResourceID");
				// Rows with no stored VM resource ID are never compared, so they are never
				// deleted.
				if(vmResourceID !=null && !"".equals(vmResourceID)){
					// Linear scan of the listed VMs for every stored row.
					for(VirtualMachine vm : vmList){
						String vmId = vm.id();
						if (vmResourceID.equalsIgnoreCase(vmId)){
							isVMAvailable = true;
							break;
						}
					}
					if(!isVMAvailable){
						boolean isDeleted = true;
						try{
							VirtualMachine vmtest = azureObj.virtualMachines().getById(vmResourceID);
							isDeleted = (vmtest == null) ? true : false;
						}catch(Exception e){
							e.printStackTrace();
						}
						if(isDeleted){
							listOfDeletedVMs.add(monitorResourceID);
						}
					}
				}
			}
			
			// All deletions are made in one batch call, only when at least one monitor qualified.
			if(listOfDeletedVMs != null && !listOfDeletedVMs.isEmpty()){
				AMLog.debug("AzureResourcesDataCollector::["+azureResourceId+"]::checkAndRemoveDeletedAzureVMs() :: List of deleted VMs : "+listOfDeletedVMs);
				DataCollectionDBUtil.deleteMonitor(listOfDeletedVMs.toArray(new String[0]), new Properties(), "AzureVirtualMachine");
			}	
			
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Closes the statement behind the result set, even when the query or a deletion threw.
			AMConnectionPool.closeStatement(rset);	
		}
	}
	
	/**
	 * Emits one AzureVirtualMachine row per listed VM, followed by provisioned and running counts.
	 * AzureServices must be set: a null value throws before the try and leaves this method.
	 */
	public String discoverVirtualMachines(Properties props, Azure azure, long resourceId, String subscriptionID, String timeout) {

		StringBuilder output = new StringBuilder();
		if((props.getProperty("AzureServices")).contains("VirtualMachines")){
			try{
				PagedList<VirtualMachine> vmList = azure.virtualMachines().list();
				String vmusername = "";
				// With no VMs listed, the method emits nothing and the deleted-VM cleanup does not
				// run.
				if(!vmList.isEmpty()){
					int vmsProvisioned = 0;
					int vmsRunning = 0;
					
					// Stale monitors are removed before the current VMs are written as rows.
					checkAndRemoveDeletedAzureVMs(resourceId, vmList, azure);
					
					output.append("<--childresource AzureVirtualMachine starts-->\n");  //No I18N
					// The header uses plain "|" separators, while data rows use a tab before each
					// "|".
					output.append("Resource Name|Display Name|@Argument-subscriptionId|@Argument-VMName|@Argument-VMResourceID|@Argument-ResourceGroupName|@Argument-Timeout|@Argument-EnableGuestOS|@Argument-UserName|@Argument-Password|@Argument-allowEdit|@Argument-IsDiagnosticsEnabled\n");
					for (VirtualMachine vm : vmList) {
						try{
							// A VM without an OS profile or admin user gets " - " as its user
							// name.
							if (vm.osProfile()!=null && vm.osProfile().adminUsername()!=null) {
								vmusername = vm.osProfile().adminUsername();
							}else{
								vmusername=" - ";
							}

							String vmStatus = vm.powerState().toString();
							// A VM is counted only after powerState succeeds; one that throws is
							// logged and left out of both counts and the rows. "Running" covers
							// both starting and running states.
							vmsProvisioned = vmsProvisioned + 1;
							if (vmStatus.equalsIgnoreCase("Powerstate/starting") || vmStatus.equalsIgnoreCase("PowerState/running")) {
								vmsRunning = vmsRunning + 1;
							}

							// Twelve columns matching the header: the name serves as resource
							// name, display name and VMName. Guest OS is off, the password is " -
							// ", editing is allowed and diagnostics are off.
							output.append(vm.name()).append("\t|")   //ResourceName
											  .append(vm.name()).append("\t|")   //DisplayName
											  .append(subscriptionID).append("\t|")     //SubscriptionID
											  .append(vm.name()).append("\t|")
											  .append(vm.id()).append("\t|")
											  .append(vm.resourceGroupName()).append("\t|")
											  .append(timeout).append("\t|") //Timeout Seconds
											  .append("False").append("\t|")
											  .append(vmusername).append("\t|")
											  .append(" - ").append("\t|")
											  .append("true").append("\t|") //allowEdit
											  .append("false").append("\n"); //IsDiagnosticsEnabled					
							
						}
						catch (Exception e) {
							e.printStackTrace();
							AMLog.debug("AzureResourcesDataCollector :: RESOURCEID :: "+resourceId+" :: Virtual Machine :: "+vm.name()+" ::Exception Occurred :: "+e.getMessage());
						}
					}
					output.append("<--childresource AzureVirtualMachine ends-->\n");
					output.append("NumOfAzureVMsProvisioned=" + vmsProvisioned+"\n");
					output.append("NumofAzureVMsRunning="+ vmsRunning+"\n");


				}
			}
			catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AzureResourcesDataCollector :: RESOURCEID :: "+resourceId+" Azure Storage Accounts Discovery Failed for SUBSCRIPTIONID :: "+subscriptionID+" :: Exception :: "+e.getMessage());
				// A failure of the whole listing adds one localized message; failures for a single
				// VM are only logged.
				errorMessages.add(FormatUtil.getString("am.webclient.azure.discovery.vmdiscovery"));
			}
		}
		return output.toString();
	}


	/**
	 * Lists storage accounts. Premium SKUs are only counted and shown in a separate table, not
	 * created as child monitors. Other SKUs are counted as standard and become child rows, except
	 * Standard_ZRS, which is counted but not emitted.
	 */
	public String discoverStorageAccounts(Properties props, Azure azure, long resourceId, String subscriptionID, String timeout) {

		StringBuilder output = new StringBuilder();
		if((props.getProperty("AzureServices")).contains("StorageAccounts")){
			try{
				PagedList<StorageAccount> storageList = azure.storageAccounts().list();
				if(!storageList.isEmpty()){
					int premiumstorage = 0 ;
					int standardstorage = 0;
					StringBuilder premiumStorageDetails = new StringBuilder();
					output.append("<--childresource AzureStorageAccount starts-->\n"); //No I18N

					output.append("Resource Name|Display Name|"
							+ "@Argument-SubscriptionID|"
							+ "@Argument-StorageAccName|"
							+ "@Argument-StorageAccKey|"
							+ "@Argument-StorageResourceID|"
							+ "@Argument-StorageResourceGroupName|"
							+ "@Argument-Timeout|"
							+ "@Argument-allowEdit"
							+ "\n"); //No I18N
					for (StorageAccount sa : storageList) {
						try {
							// The SKU name decides the category: any name containing "Premium"
							// counts as premium.
							String accounttype = sa.skuType().name().toString();
							if (accounttype.contains("Premium")) {//No I18N
								premiumstorage++;
								premiumStorageDetails  
								.append(sa.name() + "\t|" 
										+ sa.provisioningState().toString() + "\t|" 
										+ sa.resourceGroupName() + "\t|" 
										+ sa.regionName() + "\t|"
										+ sa.accountStatuses().primary().toString()+"\n");
							}
							else{
								standardstorage++;
								if(!"Standard_ZRS".equalsIgnoreCase(accounttype)){
									// The first access key is written as the account-key argument.
									// An account whose keys cannot be read throws and is skipped
									// by the catch, after already being counted as standard.
									output.append(sa.name()).append("\t|")
									.append(sa.name()).append("\t|")
									.append(subscriptionID).append("\t|")
									.append(sa.name()).append("\t|")
									.append(sa.getKeys().get(0).value()).append("\t|")
									.append(sa.id()).append("\t|")
									.append(sa.resourceGroupName()).append("\t|")
									.append(timeout).append("\t|")
									.append("true").append("\n");
								}
							}
						}
						catch (Exception e) {
							e.printStackTrace();
							AMLog.debug("AzureResourcesDataCollector :: RESOURCEID :: "+resourceId+"Exception while getting Storage Account Details : SUBSCRIPTIONID :: "+subscriptionID+" :: Exception :: "+e.getMessage());
						}

					}
					output.append("<--childresource AzureStorageAccount ends-->\n"); //No I18N
					output.append("NumofAzurePremiumStorageAccounts=" + premiumstorage+"\n");
					output.append("NumofAzureStandardStorageAccounts=" + standardstorage+"\n");
					// The premium table, with name, provisioning state, resource group, region and
					// primary status, is written only when at least one premium account was seen.
					if (premiumstorage > 0){
						output.append("<--table AzurePremiumStorageAccounts starts-->\n");    //No I18N
						output.append("PremiumStorageName\t|ProvisioningState\t|ResourceGroup\t|Location\t|Status\n");
						output.append(premiumStorageDetails);
						output.append("<--table AzurePremiumStorageAccounts ends-->\n");    //No I18N
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				AMLog.debug("AzureResourcesDataCollector :: RESOURCEID :: "+resourceId+" Azure Storage Accounts Discovery Failed for SUBSCRIPTIONID :: "+subscriptionID+" :: Exception :: "+e.getMessage());
				errorMessages.add(FormatUtil.getString("am.webclient.azure.discovery.storagediscovery"));
			}
		}
		return output.toString();
	}  

	/**
	 * Walks every SQL server and writes one AzureSQLDatabase row per database, skipping "master"
	 * in any letter case. A server whose databases cannot be listed is logged and the remaining
	 * servers continue.
	 */
	public String discoverSQLDatabases(Properties props, Azure azure, long resourceId, String subscriptionID, String timeout) {
		StringBuilder output = new StringBuilder();
		if((props.getProperty("AzureServices")).contains("SQLDatabases")){
			try{
				PagedList<SqlServer> serverList = azure.sqlServers().list();
				if(!serverList.isEmpty()){
					int sqlDBs = 0;
					output.append("<--childresource AzureSQLDatabase starts-->\n"); //No I18N
					output.append("Resource Name|"
							+ "Display Name|"
							+ "@Argument-subscriptionId|"
							+ "@Argument-DBName|"
							+ "@Argument-DBUserName|"
							+ "@Argument-DBPassword|"
							+ "@Argument-DBServer|"
							+ "@Argument-DBServerID|"
							+ "@Argument-DBDiagStorageAccount|"
							+ "@Argument-ResourceGroupName|"
							+ "@Argument-Timeout|"
							+ "@Argument-allowEdit" 
							+ "\n");
					for(SqlServer sqlServ : serverList){
						try{
							List<SqlDatabase> sqlDatabaseList = sqlServ.databases().list();

							for(SqlDatabase sqlDB : sqlDatabaseList){
								if (!(sqlDB.name().equalsIgnoreCase("master"))) {
									sqlDBs++;
									// The user, password and diagnostics storage columns are
									// written as "-"; the server's resource ID goes in the
									// DBServerID column.
									output.append(sqlDB.name()).append("\t|")  //Resource Name
									.append(sqlDB.name()).append("\t|") //Display Name
									.append(subscriptionID).append("\t|")
									.append(sqlDB.name()).append("\t|")//DBNAME
									.append("-").append("\t|")
									.append("-").append("\t|")
									.append(sqlDB.sqlServerName()).append("\t|") //DBServer
									.append(sqlServ.id()).append("\t|")
									.append("-").append("\t|")
									.append(sqlDB.resourceGroupName()).append("\t|")
									.append(timeout).append("\t|") //Timeout
									.append("true").append("\n"); //allowEdit
								}
							}
						}catch(Exception e){
							e.printStackTrace();
							AMLog.debug("AzureResourcesDataCollector :: RESOURCEID :: "+resourceId+" Azure SQL Databases Discovery Failed for SUBSCRIPTIONID :: "+subscriptionID+" :: Exception :: "+e.getMessage());
						}
					}
					output.append("<--childresource AzureSQLDatabase ends-->\n");  //No I18N
					output.append("NumofAzureSQLDatabases="+sqlDBs+"\n"); 
				}
			}
			catch(Exception e){
				e.printStackTrace();
				AMLog.debug("AzureResourcesDataCollector :: RESOURCEID :: "+resourceId+" Azure SQL Databases Discovery Failed for SUBSCRIPTIONID :: "+subscriptionID+" :: Exception :: "+e.getMessage());
				errorMessages.add(FormatUtil.getString("am.webclient.azure.discovery.sqldbdiscovery"));
			}
		}

		return output.toString();
	}

	/**
	 * Lists Service Bus namespaces through the management REST API instead of the SDK. In OAuth
	 * mode the request relies on the provider ID; otherwise a bearer token is fetched first.
	 * Namespaces found are emitted as AzureARMServiceBus rows, and stored namespaces that are
	 * missing are checked and possibly deleted.
	 */
	public String discoverServiceBuses(final Properties props, long resourceId, String subscriptionID, String timeout) {
        final StringBuilder serviceBusMonitors = new StringBuilder();
        try {
            if ((props.getProperty("AzureServices")).contains("ServiceBus")) {
                final String discoveryMode = props.getProperty("DiscoveryMode");
                final boolean isOAuthMode = discoveryMode != null && "AzureOAuth".equalsIgnoreCase(discoveryMode);
                long providerId = -1L;
                String accessToken = null;
                String invalidAccessToken = null;
                if (isOAuthMode) {
                    // OAuthVal must be present as a numeric string; a missing or non-numeric value
                    // throws into the outer catch.
                    providerId = Long.valueOf((String) props.get("OAuthVal"));
                }
                else {
                    // When no token is obtained, the message is props' "error" value if set,
                    // otherwise a generic one. That message is recorded and no request is sent.
                    accessToken = AzureResourcesUtil.getAccessToken(props, String.valueOf(resourceId));
                    if (StringUtils.isBlank(accessToken)) {
                        invalidAccessToken = props.getProperty("error");
                        if (StringUtils.isBlank(invalidAccessToken)) {
                            invalidAccessToken = FormatUtil.getString("am.webclient.azure.failed.accesstoken");
                        }
                    }
                }
                // The proxy lookup for the management host is refreshed on every call, before any
                // request uses proxyChecks.
                this.proxyChecks.put("management.azure.com", ProxyUtil.proxyCheck("management.azure.com"));
                if (StringUtils.isBlank(invalidAccessToken)) {
                    final Properties serviceBusProps = new Properties();
                    // The Authorization header is added only in token mode; in OAuth mode the
                    // token stays blank.
                    if (!StringUtils.isBlank(accessToken)) {
                        final HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Authorization", "Bearer " + accessToken);
                        serviceBusProps.put("RequestHeaders", headers);
                    }
                    final String response = CloudUtility.getResponse("management.azure.com", "G", MessageFormat.format("/subscriptions/{0}/providers/Microsoft.ServiceBus/namespaces?api-version=2017-04-01", subscriptionID), isOAuthMode, providerId, this.proxyChecks, null, false, serviceBusProps);
                    int serviceBusesCount = 0;
                    final List<String> currentServiceBuses = new ArrayList<String>();
                    // Any non-blank response produces the section start and end markers and a
                    // count, even if the JSON fails to parse; the count then stays 0.
                    if (!StringUtils.isBlank(response)) {
                        JSONObject jsonObject = null;
                        serviceBusMonitors.append("<--childresource AzureARMServiceBus starts-->\n").append("Resource Name|Display Name|@Argument-Namespace|@Argument-ResourceGroupName\n");
                        try {
                            jsonObject = new JSONObject(response);
                            if (jsonObject != null && jsonObject.has("value") && jsonObject.getJSONArray("value").length() > 0) {
                                final JSONArray value = jsonObject.getJSONArray("value");
                                for (int i = 0; i < value.length(); ++i) {
                                    final JSONObject namespace = (JSONObject) value.get(i);
                                    if (namespace != null) {
                                        final String name = namespace.getString("name");
                                        final String id = namespace.getString("id");
                                        if (id != null) {
                                            // For the ID
                                            // "/subscriptions/s/resourceGroups/rg1/providers/Microsoft.ServiceBus/namespaces/ns",
                                            // start lands just past the 16-character
                                            // "/resourceGroups/" and end at "/providers/", giving
                                            // "rg1".
                                            final int start = id.indexOf("/resourceGroups/") + 16;
                                            if (start > -1) {
                                                final int end = id.indexOf("/providers/");
                                                final String resourceGroupName = id.substring(start, end);
                                                if (name != null && resourceGroupName != null) {
                                                    ++serviceBusesCount;
                                                    // These rows use a plain "|" without tabs. The
                                                    // namespace name fills resource name, display name
                                                    // and Namespace, followed by the resource group.
                                                    serviceBusMonitors.append(name).append("|").append(name).append("|").append(name).append("|").append(resourceGroupName).append("\n");
                                                    currentServiceBuses.add(name);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        catch (Exception e) {
                            AMLog.debug("AzureResourcesDataCollector :: discoverServiceBuses() :: RESOURCEID :: " + resourceId + " Azure Service Bus Discovery Failed for SUBSCRIPTIONID :: " + subscriptionID + " :: Exception :: " + e.getMessage());
                            e.printStackTrace();
                        }
                        serviceBusMonitors.append("<--childresource AzureARMServiceBus ends-->\n");
                        serviceBusMonitors.append("NumofAzureServiceBuses=" + serviceBusesCount + "\n");
                    }
                    else if (!StringUtils.isBlank(serviceBusProps.getProperty("error"))) {
                        this.errorMessages.add(FormatUtil.getString("am.webclient.azure.servicebus.discovery.failed", new String[] { serviceBusProps.getProperty("error") }));
                    }
                    // Cleanup runs even after a blank response. Every stored namespace then counts
                    // as missing and gets its own existence check.
                    this.checkAndRemoveDeletedAzureServiceBuses(subscriptionID, resourceId, currentServiceBuses, isOAuthMode, providerId, serviceBusProps);
                }
                else {
                    this.errorMessages.add(invalidAccessToken);
                }
            }
        }
        catch (Exception e2) {
            e2.printStackTrace();
            this.errorMessages.add(FormatUtil.getString("am.webclient.azure.servicebus.discovery.failed", new String[] { e2.getMessage() }));
            AMLog.debug("AzureResourcesDataCollector :: discoverServiceBuses() :: RESOURCEID :: " + resourceId + " Azure Service Bus Discovery Failed for SUBSCRIPTIONID :: " + subscriptionID + " :: Exception :: " + e2.getMessage());
        }
        return serviceBusMonitors.toString();
    }
	
	 /**
	  * Compares stored AzureARMServiceBus monitors under this parent with the namespace names just
	  * found, using case-sensitive List.contains. Each missing one is queried individually, and
	  * those for which isServiceBusAvailable returns true are deleted in one batch. A failure on
	  * one row skips only that row.
	  */
	 private void checkAndRemoveDeletedAzureServiceBuses(final String subscriptionID, final long azureResourceId, final List<String> currentServiceBusList, final boolean isOAuthMode, final long providerId, final Properties serviceBusProps) {
	        ResultSet rs = null;
	        try {
	            final List<String> listOfDeletedServiceBuses = new ArrayList<String>();
	            final String argsTableName = NewMonitorUtil.getArgsTableName("AzureARMServiceBus");
	            final String serviceBusQuery = "SELECT AM_ManagedObject.RESOURCEID," + DBQueryUtil.escapeDBColumn("Namespace") + ", "+DBQueryUtil.escapeDBColumn("ResourceGroupName")+" FROM " + argsTableName + " JOIN " + "AM_PARENTCHILDMAPPER" + " ON " + argsTableName + ".RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID" + " JOIN " + "AM_ManagedObject" + " ON " + "AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID" + " where " + "AM_PARENTCHILDMAPPER" + ".PARENTID=" + azureResourceId + " and AM_ManagedObject.TYPE" + "='AzureARMServiceBus'";
	            rs = AMConnectionPool.executeQueryStmt(serviceBusQuery);
	            while (rs.next()) {
	                try {
	                    final String childMonitorresourceID = rs.getString("RESOURCEID");
	                    final String namespaceName = rs.getString("Namespace");
	                    final String resourceGroupName = rs.getString("ResourceGroupName");
	                    if (!currentServiceBusList.contains(namespaceName)) {
	                        final boolean serviceBusAvailable = isServiceBusAvailable(subscriptionID, resourceGroupName, namespaceName, isOAuthMode, providerId, serviceBusProps);
	                        if (serviceBusAvailable) {
	                            listOfDeletedServiceBuses.add(childMonitorresourceID);
	                        }
	                    }
	                }
	                catch (Exception e2) {
	                    e2.printStackTrace();
	                    continue;
	                }
	            }
	            if (!listOfDeletedServiceBuses.isEmpty()) {
	                AMLog.debug("AzureResourcesDataCollector :: checkAndRemoveDeletedAzureServiceBuses() :: RESOURCEID :: " + azureResourceId + " SUBSCRIPTIONID :: " + subscriptionID + " :: List of deleted namespaces :: " + listOfDeletedServiceBuses);
	                DataCollectionDBUtil.deleteMonitor(listOfDeletedServiceBuses.toArray(new String[0]), new Properties(), "AzureARMServiceBus");
	            }
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	        }
	        finally {
	            AMConnectionPool.closeResultSet(rs);
	        }
	    }
	 
	 /**
	  * Returns true only when the single-namespace request leaves an error whose JSON "error.code"
	  * is "ResourceNotFound", ignoring case. A success, any other error code, or an exception
	  * returns false, so the caller keeps that monitor.
	  */
	 private boolean isServiceBusAvailable(final String subscriptionId, final String resourceGrpName, final String namespace, final boolean isOAuthMode, final long providerId, final Properties serviceBusProps) {
	        boolean isDeleted = false;
	        // Both names refer to the same object, so "toCheckResponseIfError" stays set on
	        // serviceBusProps after this returns and applies to later namespaces too.
	        final Properties sbCheckProperties = serviceBusProps;
	        sbCheckProperties.put("toCheckResponseIfError", true);
	        try {
	            final String apiResponse = CloudUtility.getResponse("management.azure.com", "G", MessageFormat.format("/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.ServiceBus/namespaces/{2}?api-version=2017-04-01", subscriptionId, resourceGrpName, namespace), isOAuthMode, providerId, this.proxyChecks, null, false, sbCheckProperties);
	            AMLog.debug("AzureResourcesDataCollector :: isServiceBusAvailable() :: SubcriptionID=" + subscriptionId + "::resourceGrpName=" + resourceGrpName + "::namespace=" + namespace + "::API response=" + apiResponse);
	            // The error and errorResponse keys are read from the same Properties object that
	            // was passed to getResponse.
	            if (!StringUtils.isBlank(serviceBusProps.getProperty("error"))) {
	                final String errorResponse = serviceBusProps.getProperty("errorResponse");
	                JSONObject jsonObject = null;
	                if (!StringUtils.isBlank(errorResponse)) {
	                    jsonObject = new JSONObject(errorResponse);
	                    if (jsonObject != null && jsonObject.has("error")) {
	                        final JSONObject error = jsonObject.getJSONObject("error");
	                        if (error != null && error.has("code") && error.get("code") != null && "ResourceNotFound".equalsIgnoreCase(error.getString("code"))) {
	                            isDeleted = true;
	                        }
	                    }
	                }
	            }
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	        }
	        return isDeleted;
	    }

}
