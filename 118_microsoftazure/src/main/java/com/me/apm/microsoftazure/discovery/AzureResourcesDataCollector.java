/*
 * Discovers the resources of one Azure subscription and writes them as a text report of
 * child-resource blocks, tables and counts. CheckAuthentication checks the credentials in one of
 * three modes: a PowerShell organisation account, a service principal given as tenant, client and
 * app key, or OAuth. discover just returns that result. callMain runs the same check again and, if
 * it passes, stores the subscription, parent resource id, mode and timeout in instance fields. It
 * then runs VM, storage, SQL database and Service Bus discovery in that order, and each step
 * appends its own section and adds any failure text to the shared errorMessages list. Each step
 * also compares the child monitors stored in the database with what Azure returns now and deletes
 * the ones Azure no longer has, so the discover methods depend on the fields that callMain sets
 * first.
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
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.microsoftazure.inventory.AzureInventory;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;
import com.me.apm.server.powershell.util.PowershellUtil;
import com.microsoft.azure.PagedList;
import com.microsoft.azure.management.Azure;
import com.microsoft.azure.management.compute.VirtualMachine;
import com.microsoft.azure.management.storage.StorageAccount;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds state for one run: errorMessages is reset at the start of each passing callMain, but
 * currentSQLDatabases and sqlDatabases are never cleared, which is why getInstance creates a new
 * object for every caller.
 */
public class AzureResourcesDataCollector implements CustomDCInf, DiscoveryInterface {

    /**
     * Maps a host name to the proxy settings that ProxyUtil.proxyCheck returns for it. Every
     * CloudUtility.getResponse call in this class receives the whole map, and the
     * management.azure.com entry is set again before the SQL and Service Bus listings.
     */
    private HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
    /**
     * Failure texts for single services that don't stop the run. callMain joins them with <br>
     * into the error message, so one failed service still leaves availability at 0.
     */
    private List<String> errorMessages = new ArrayList<String>();
    /**
     * Full Azure resource ids of the SQL databases found in this run, filled by getSQLDatabases.
     * checkAndRemoveDeletedAzureSQLDatabases compares stored monitors against this list before it
     * asks Azure about any single database.
     */
    private List<String> currentSQLDatabases = new ArrayList<String>();
    /**
     * Set by callMain from DiscoveryMode and read by the SQL REST helpers. When it is true,
     * getResponse receives providerId and no token properties are fetched.
     */
    private boolean isOAuthMode = false;
    /**
     * OAuth provider id parsed from the OAuthVal property. It stays -1 when the mode is not OAuth.
     */
    private long providerId = -1;
    /**
     * Id of the parent monitor, filled by callMain from AzureResourcesUtil.parseResourceID. Every
     * child-monitor query uses it as PARENTID, so those queries match nothing if it is still -1.
     */
    private long resourceId = -1;
    private String subscriptionID = null;
    /**
     * Raw Timeout text from props, copied unchanged into the Timeout argument of each VM, storage
     * and SQL child row.
     */
    private String timeout = null;
    /**
     * Running total of non-master SQL databases over all servers, increased by getSQLDatabases and
     * written out as NumofAzureSQLDatabases.
     */
    private int sqlDatabases = 0;

    /**
     * Creates a new collector on every call, so no field state carries over from an earlier run.
     */
    public static AzureResourcesDataCollector getInstance() {
        return new AzureResourcesDataCollector();
    }

    /**
     * Discovery needs only the credential check, so the caller gets the same authentication/error
     * pair that CheckAuthentication builds.
     */
    @Override
    public Properties discover(Properties props) {
        Properties toreturn = CheckAuthentication(props);
        return toreturn;
    }

    /**
     * Returns Properties whose "authentication" is "passed" or "failed" and whose "error" holds a
     * localised message, which is the success text on a pass. In PowerShell mode it writes
     * HostName, UserName, Password, TenantID, ClientID and AppKey into the caller's props, and
     * callMain later reads those same props to build the Azure client.
     */
    @Override
    public Properties CheckAuthentication(Properties props) {
        Properties authresult = new Properties();
        String authenticated = "failed";
        String errorMsg = "";
        String discoveryMode = props.getProperty("DiscoveryMode");
        // Falls back to 300 when Timeout is missing or not a number. The parse exception is only
        // printed.
        int timeout = 300;
        try {
            timeout = Integer.parseInt(props.getProperty("Timeout"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String subscriptionID = props.getProperty("SubscriptionID");
        String subIDfromscript = "";
        String azureOrgUseremail = "";
        String azureOrgPassword = "";
        String clientID = "";
        String tenantID = "";
        String appkey = "<APP_KEY>";
        // Reads the app key from global configuration. A null or empty value, or a failed lookup,
        // leaves the literal "<APP_KEY>" in place, and that literal is what the script and props
        // then receive.
        try {
            appkey = DBUtil.getGlobalConfigValue("am.msazure.adapplication.appkey");
            appkey = (appkey != null && !"".equals(appkey)) ? ("" + appkey + ""):"<APP_KEY>";
        } catch (Exception e1) {
            appkey = "<APP_KEY>";
            e1.printStackTrace();
        }
        // "AzureOrgAccount" selects PowerShell mode and "AzureOAuth" selects OAuth, both compared
        // without case. Any other value, null included, leads to the manual service-principal
        // path.
        Boolean isPowershellMode = (discoveryMode != null && !"".equals(discoveryMode) && discoveryMode.equalsIgnoreCase("AzureOrgAccount")) ? true : false;
        Boolean isOAuthMode = (discoveryMode != null && "AzureOAuth".equalsIgnoreCase(discoveryMode)) ? true : false;
        String os = System.getProperty("os.name");
        // PowerShell mode needs a Windows host, so on any other OS the method returns a failure
        // before any script runs. The name is checked by prefix in both casings.
        if (isPowershellMode && !os.startsWith("Windows") && !os.startsWith("windows")) {
            errorMsg = FormatUtil.getString("am.webclient.newresourcetypes.msazure.psmode.text");
            authresult.setProperty("authentication", authenticated);
            authresult.setProperty("error", errorMsg);
            return authresult;
        }
        try {
            // The organisation-account script runs when OrgModeAuthentication is "true" or when
            // any of TenantID, ClientID or AppKey is null or empty. If all three are supplied and
            // the flag is not set, PowerShell mode goes straight to the service-principal check
            // below.
            if (isPowershellMode
                    && (("true").equals(props.getProperty("OrgModeAuthentication")) || props.getProperty("TenantID") == null || props.getProperty("ClientID") == null || props.getProperty("AppKey") == null || ("").equals(props.getProperty("TenantID")) || ("").equals(props.getProperty("ClientID")) || ("")
                            .equals(props.getProperty("AppKey")))) {

                azureOrgUseremail = props.getProperty("AzureOrgUserName");
                azureOrgPassword = props.getProperty("AzureOrgPassword");
                // Both the user name and the password must be non-empty before the script is
                // started. If either is missing, the method fails at once with the
                // organisation-account message.
                if (azureOrgUseremail == null || azureOrgPassword == null || ("").equals(azureOrgUseremail) || ("").equals(azureOrgPassword)) {
                    errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.authfailed");
                    authresult.setProperty("authentication", authenticated);
                    authresult.setProperty("error", errorMsg);
                    return authresult;
                }

                // The script takes the subscription as HostName and the account credentials
                // through props, and receives the app key as a single-quoted argument.
                String psScriptToExecute = "DiscoverAzure.ps1";// No I18N
                props.setProperty("HostName", subscriptionID);
                props.setProperty("UserName", azureOrgUseremail);
                props.setProperty("Password", azureOrgPassword);

                String psOutput = PowershellUtil.getPSOutput(props, psScriptToExecute, false, "'" + appkey + "'", "", timeout);//timeout NO I18n
                AMLog.debug("AzureResourcesDataCollector :: checkAuthentication :: Powershell Mode :: Output for subscriptionID :: " + subscriptionID + " :: " + psOutput);// NO I18N
                // AzureResourcesUtil turns the script output into a map with TenantID, ClientID
                // and SubscriptionID. A null or empty map means the script did not produce an
                // application, and the text checks below choose the message.
                HashMap<String, String> azureAppDetails = AzureResourcesUtil.getAzureSubscriptionDetails(psOutput, subscriptionID, azureOrgUseremail);
                if (azureAppDetails == null || azureAppDetails.isEmpty()) {
                    // Markers are tested in this order and the first match decides. For example,
                    // output that contains both the unrecognised Connect-AzAccount term and
                    // "Invalid username or password" reports the first prerequisite message.
                    // Output with none of the markers gets the generic organisation-account
                    // failure.
                    if (psOutput.contains("The term 'Connect-AzAccount' is not recognized")) {
                        errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq1");
                        authresult.setProperty("authentication", authenticated);
                        authresult.setProperty("error", errorMsg);
                        return authresult;
                    } else if (psOutput.contains("Invalid username or password")) {
                        errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.authfailed");
                        authresult.setProperty("authentication", authenticated);
                        authresult.setProperty("error", errorMsg);
                        return authresult;
                    } else if (psOutput.contains("AzureDiscoveryError : Getting Azure AD Application Failed")) {
                        errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq2");
                        authresult.setProperty("authentication", authenticated);
                        authresult.setProperty("error", errorMsg);
                        return authresult;
                    } else if (psOutput.contains("AzureDiscoveryError : Creating Azure AD Application Failed")) {
                        errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq3");
                        authresult.setProperty("authentication", authenticated);
                        authresult.setProperty("error", errorMsg);
                        return authresult;
                    } else if (psOutput.contains("AzureDiscoveryError : Getting Azure AD Service Principal Failed")) {
                        errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq4");
                        authresult.setProperty("authentication", authenticated);
                        authresult.setProperty("error", errorMsg);
                        return authresult;
                    } else if (psOutput.contains("AzureDiscoveryError : Creating Azure AD Service Principal Failed")) {
                        errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq5");
                        authresult.setProperty("authentication", authenticated);
                        authresult.setProperty("error", errorMsg);
                        return authresult;
                    } else if (psOutput.contains("RoleAssigned = False")) {
                        errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq6");
                        authresult.setProperty("authentication", authenticated);
                        authresult.setProperty("error", errorMsg);
                        return authresult;
                    } else {
                        errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.authfailed");
                        authresult.setProperty("authentication", authenticated);
                        authresult.setProperty("error", errorMsg);
                        return authresult;
                    }
                }
                tenantID = azureAppDetails.get("TenantID");
                clientID = azureAppDetails.get("ClientID");
                subIDfromscript = azureAppDetails.get("SubscriptionID");
                // A SubscriptionID from the script must equal the one entered once both are
                // trimmed, so "abc " and "abc" match, while a different id gives the
                // invalidsubscription message. A null SubscriptionID from the script skips this
                // check.
                if (subIDfromscript != null && !subscriptionID.trim().equals(subIDfromscript.trim())) {
                    authenticated = "failed";
                    errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.invalidsubscription", new String[] { subscriptionID });
                    authresult.setProperty("authentication", authenticated);
                    authresult.setProperty("error", errorMsg);
                    return authresult;
                } else if (tenantID == null || clientID == null) {
                    errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.authfailed");
                    authresult.setProperty("authentication", authenticated);
                    authresult.setProperty("error", errorMsg);
                    return authresult;
                }
                // Writes the values the script found back into props, so the service-principal
                // branch just below and the later discovery in callMain use them.
                props.setProperty("TenantID", tenantID);
                props.setProperty("ClientID", clientID);
                props.setProperty("AppKey", appkey);
            }
            // The service-principal check runs in any mode other than OAuth when all three values
            // are non-empty, which covers manual input and props just filled by the script.
            if (!isOAuthMode && props.getProperty("TenantID") != null && props.getProperty("ClientID") != null && props.getProperty("AppKey") != null && !("").equals(props.getProperty("TenantID"))
                    && !("").equals(props.getProperty("ClientID")) && !("").equals(props.getProperty("AppKey"))) {
                Azure azureAuthObject = AzureResourcesUtil.getAzureAuthenticationObject(props);
                if (azureAuthObject != null) {
                    try {
                        // Forces a call to Azure so that invalid credentials surface here
                        azureAuthObject.getCurrentSubscription().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Picks a more specific message from the exception text, and the first
                        // match wins: "unauthorized_client" points to the client id, "Tenant"
                        // (case-sensitive) to the tenant id, and "Invalid client secret" to the
                        // app key. Text that matches none of them keeps the generic authfailed
                        // message for the subscription.
                        String exp = e.toString();
                        AMLog.debug("AzureResourcesDataCollector :: Azure Resources Discovery failed for SUBSCRIPTIONID :: " + subscriptionID + "Exception :: " + e.getMessage());// NO I18N
                        authenticated = "failed";
                        errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed", new String[] { subscriptionID });
                        if (exp.contains("unauthorized_client")) {
                            errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed.clientID", new String[] { subscriptionID });
                        } else if (exp.contains("Tenant")) {
                            errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed.tenantID", new String[] { subscriptionID });
                        } else if (exp.contains("Invalid client secret")) {
                            errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed.Appkey", new String[] { subscriptionID });
                        } else if (exp.contains("does not have authorization to perform action")) {
                            // The missing-permission message names the client id instead of the
                            // subscription, because the role assignment belongs to that
                            // application.
                            errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed.noPermission", new String[] { props.getProperty("ClientID") });
                        }
                        authresult.setProperty("authentication", authenticated);
                        authresult.setProperty("error", errorMsg);
                        return authresult;
                    }
                    // Success is reported only after the call above returns without throwing.
                    authenticated = "passed";
                    errorMsg = FormatUtil.getString("am.webclient.azure.discovery.passed");
                    authresult.setProperty("authentication", authenticated);
                    authresult.setProperty("error", errorMsg);
                    return authresult;
                } else {
                    // A null client object means one could not be built from the given values, and
                    // the message depends on which kind of input the user chose.
                    if (isPowershellMode) {
                        errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.authfailed");
                        authresult.setProperty("authentication", authenticated);
                        authresult.setProperty("error", errorMsg);
                        return authresult;
                    } else {
                        errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.manual.authfailed");
                        authresult.setProperty("authentication", authenticated);
                        authresult.setProperty("error", errorMsg);
                        return authresult;
                    }
                }
            } else {
                // OAuth checking is handed over completely, and its Properties are returned as
                // they are, without the keys being set here.
                if (isOAuthMode) {
                    return AzureResourcesUtil.performOAuthAuthentication(props);
                } else if (isPowershellMode) {
                    errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.authfailed");
                    authresult.setProperty("authentication", authenticated);
                    authresult.setProperty("error", errorMsg);
                    return authresult;
                } else {
                    // Manual mode reaches this point when TenantID, ClientID or AppKey is missing
                    // or empty.
                    errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.manual.authfailed");
                    authresult.setProperty("authentication", authenticated);
                    authresult.setProperty("error", errorMsg);
                    return authresult;
                }
            }
        } catch (Exception e) {
            // Any other exception, such as a failing script call or a runtime error while parsing
            // its output, ends as the generic authfailed message for the subscription.
            e.printStackTrace();
            AMLog.debug("AzureResourcesDataCollector :: Azure Resources Discovery failed for SUBSCRIPTIONID :: " + subscriptionID + "Exception :: " + e.getMessage());// NO I18N
            authenticated = "failed";
            errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed", new String[] { subscriptionID });
            authresult.setProperty("authentication", authenticated);
            authresult.setProperty("error", errorMsg);
        }
        return authresult;

    }

    /**
     * Builds the report that the framework reads. First come the sections from each service, then
     * script_availability (0 when discovery ran, 1 when it did not), script_message, and
     * custom_dc_error_message when there is error text. For example, if only storage fails,
     * availability is 0, script_message holds the dcsuccess text, and custom_dc_error_message
     * carries the storage failure.
     */
    @Override
    public String callMain(Properties props) {
        StringBuilder output = new StringBuilder();
        String availability = "1";
        // Every branch below replaces this starting message: the joined service errors, the manual
        // authfailed text, or the error from the credential check.
        String errorMessage = FormatUtil.getString("am.amazon.rds.instance.exp.dcmsg");
        // The check runs again here because in PowerShell mode it fills TenantID, ClientID and
        // AppKey in props, and the test below needs them.
        Properties authProperties = CheckAuthentication(props);
        if ("passed".equalsIgnoreCase(authProperties.getProperty("authentication"))) {
            this.resourceId = AzureResourcesUtil.parseResourceID(props);
            this.subscriptionID = props.getProperty("SubscriptionID");
            // Starts a new error list so that messages from an earlier call on this object are not
            // reported again.
            errorMessages = new ArrayList<String>();
            String discoveryMode = props.getProperty("DiscoveryMode");
            this.isOAuthMode = (discoveryMode != null && "AzureOAuth".equalsIgnoreCase(discoveryMode)) ? true : false;
            if (this.isOAuthMode) {
                // OAuthVal must hold a numeric string in OAuth mode, because nothing in callMain
                // catches a failure from Long.valueOf.
                this.providerId = Long.valueOf((String) props.get("OAuthVal"));// NO I18N
            }
            AMLog.debug("AzureResourcesDataCollector :: Azure Resources Discovery started for RESOURCEID :: " + this.resourceId + " :: SUBSCRIPTIONID :: " + this.subscriptionID);// NO I18N
            // All modes, OAuth included, need the three service-principal values here, because VM
            // and storage discovery run through an SDK client built from props.
            if (props.getProperty("TenantID") != null && props.getProperty("ClientID") != null && props.getProperty("AppKey") != null) {
                Azure azure = AzureResourcesUtil.getAzureAuthenticationObject(props);
                if (azure != null) {
                    // Must be set before the discover calls, which copy this text into each child
                    // row.
                    this.timeout = props.getProperty("Timeout");
                    // VMs and storage use the SDK client, while SQL databases and Service Bus call
                    // the REST API directly. The inventory update runs last, after all services
                    // have been listed.
                    output.append(discoverVirtualMachines(props, azure));
                    output.append(discoverStorageAccounts(props, azure));
                    output.append(discoverSQLDatabases(props));
                    output.append(discoverServiceBuses(props));
                    updateAzureInventoryData(props, (int) this.resourceId);

                    availability = "0";
                    // An empty error list joins to "", so no custom_dc_error_message line is
                    // written on a fully successful run.
                    errorMessage = String.join("<br>", errorMessages);
                    AMLog.info("AzureResourcesDataCollector :: Azure Services Discovery :: " + this.resourceId + " :: SUBSCRIPTIONID :: " + this.subscriptionID + " :: callMain() :: Data collection is successfull");//No I18N
                } else {
                    errorMessage = FormatUtil.getString("am.webclient.azure.discovery.errormsg.manual.authfailed");
                    AMLog.debug("AzureResourcesDataCollector :: RESOURCEID :: " + this.resourceId + " Azure Authentication Object creation Failed for SUBSCRIPTIONID :: " + this.subscriptionID);// NO I18N
                }
            } else {
                errorMessage = FormatUtil.getString("am.webclient.azure.discovery.errormsg.manual.authfailed");//NO i18N
            }
        } else {
            errorMessage = authProperties.getProperty("error");
        }
        // These trailer lines come after all service sections, and are written even when no
        // section was produced.
        output.append("script_availability").append("=").append(availability).append("\n");
        output.append("script_message").append("=").append(availability.equals("0") ? FormatUtil.getString("am.webclient.azure.discovery.dcsuccess") : errorMessage).append("\n");
        if (!errorMessage.isEmpty()) {
            output.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
        }
        return output.toString();
    }

    /**
     * For each VM monitor stored under resourceId, searches the current listing for its
     * VMResourceID without case. A VM missing from the listing is looked up directly with getById,
     * and only a null result or an exception there keeps isDeleted true and queues the monitor.
     * Rows with an empty VMResourceID are never queued.
     */
    private void checkAndRemoveDeletedAzureVMs(PagedList<VirtualMachine> vmList, Azure azureObj) {
        ResultSet rset = null;
        String argsTableName = null;
        String instancesQuery = null;
        List<String> listOfDeletedVMs = new ArrayList<String>();
        String monitorResourceID = null;
        String vmResourceID = null;
        boolean isDeleted = false;
        try {
            argsTableName = NewMonitorUtil.getArgsTableName("AzureVirtualMachine");
            // Joins the VM argument table to the parent-child mapper and AM_ManagedObject, so that
            // only AzureVirtualMachine children of this parent are returned.
            instancesQuery = "SELECT AM_ManagedObject.RESOURCEID," + DBQueryUtil.escapeDBColumn("VMResourceID") + " FROM " + argsTableName + " JOIN AM_PARENTCHILDMAPPER ON " + argsTableName
                    + ".RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID JOIN AM_ManagedObject ON AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID where AM_PARENTCHILDMAPPER.PARENTID=" + resourceId
                    + " and AM_ManagedObject.TYPE='AzureVirtualMachine'";// NO I18N
            rset = AMConnectionPool.executeQueryStmt(instancesQuery);
            while (rset.next()) {
                // Reset for every stored row, so a match for one VM does not carry over to the
                // next.
                boolean isVMAvailable = false;
                monitorResourceID = rset.getString("RESOURCEID");// NO i18N
                vmResourceID = rset.getString("VMResourceID");// NO i18N
                if (vmResourceID != null && !"".equals(vmResourceID)) {
                    for (VirtualMachine vm : vmList) {
                        String vmId = vm.id();
                        if (vmResourceID.equalsIgnoreCase(vmId)) {
                            isVMAvailable = true;
                            break;
                        }
                    }
                    if (!isVMAvailable) {
                        isDeleted = true;
                        try {
                            // The direct lookup keeps a monitor whose VM exists but was left out
                            // of the listing. A VM counts as deleted only if this lookup also
                            // fails to find it.
                            VirtualMachine vmtest = (VirtualMachine) azureObj.virtualMachines().getById(vmResourceID);
                            if (vmtest != null) {
                                isDeleted = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (isDeleted) {
                            listOfDeletedVMs.add(monitorResourceID);
                        }
                    }
                }
            }
            if (listOfDeletedVMs != null && !listOfDeletedVMs.isEmpty()) {
                AMLog.debug("AzureResourcesDataCollector::[" + resourceId + "]::checkAndRemoveDeletedAzureVMs() :: List of deleted VMs : " + listOfDeletedVMs);// NO I18N
                String[] resourceTypeStrArray = listOfDeletedVMs.toArray(new String[0]);
                // Deletes by monitor RESOURCEID in one call for all VMs found deleted.
                DataCollectionDBUtil.deleteMonitor(resourceTypeStrArray, new Properties(), "AzureVirtualMachine");// NO I18N
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rset);
        }
    }

    /**
     * Runs only when the AzureServices text contains "VirtualMachines", a plain substring test.
     * AzureServices must be present, because that test is done before the try. An empty listing
     * writes no section and no counts, and skips the cleanup of deleted VMs.
     */
    public String discoverVirtualMachines(Properties props, Azure azure) {
        StringBuilder output = new StringBuilder();
        if (props.getProperty("AzureServices").contains("VirtualMachines")) {
            try {
                PagedList<VirtualMachine> vmList = azure.virtualMachines().list();
                if (!vmList.isEmpty()) {
                    int vmsProvisioned = 0;
                    int vmsRunning = 0;
                    String vmusername = "";

                    // The cleanup runs before any rows are written, using the same listing that
                    // will fill the section.
                    checkAndRemoveDeletedAzureVMs(vmList, azure);

                    output.append("<--childresource AzureVirtualMachine starts-->\n"); // No i18N
                    // Header of the child table. Each row below must give its values in the same
                    // column order, separated by a tab and a pipe.
                    output.append("Resource Name|Display Name|@Argument-subscriptionId|@Argument-VMName|@Argument-VMResourceID|@Argument-ResourceGroupName|@Argument-Timeout|@Argument-EnableGuestOS|@Argument-UserName|@Argument-Password|@Argument-allowEdit" + "\n");
                    for (VirtualMachine vm : vmList) {
                        try {
                            // Uses the OS admin user name when the VM reports one, and " - " when
                            // it does not.
                            if (vm.osProfile() != null && vm.osProfile().adminUsername() != null) {
                                vmusername = vm.osProfile().adminUsername();
                            } else {
                                vmusername = " - ";
                            }
                            // Counts a VM as provisioned only after powerState() returns, and
                            // counts it as running when it is starting or running. For example,
                            // with one VM running, one starting and one deallocated, Provisioned
                            // is 3 and Running is 2. If powerState() throws, that VM is neither
                            // counted nor written.
                            String vmStatus = vm.powerState().toString();
                            vmsProvisioned++;
                            if (vmStatus.equalsIgnoreCase("Powerstate/starting") || vmStatus.equalsIgnoreCase("PowerState/running")) {
                                vmsRunning++;
                            }
                            // The row gives the VM name as resource name, display name and VMName.
                            // Then follow the subscription, the full VM id, the resource group and
                            // the timeout, EnableGuestOS False, the admin user, " - " as password,
                            // and allowEdit true.
                            output.append(vm.name()).append("\t|").append(vm.name()).append("\t|").append(subscriptionID).append("\t|")//No I18N
                                    .append(vm.name()).append("\t|")//No I18N
                                    .append(vm.id()).append("\t|")//No I18N
                                    .append(vm.resourceGroupName()).append("\t|")//No I18N
                                    .append(timeout).append("\t|").append("False").append("\t|").append(vmusername).append("\t|").append(" - ").append("\t|").append("true").append("\n");//No I18N
                        } catch (Exception e) {
                            e.printStackTrace();
                            AMLog.debug("AzureResourcesDataCollector :: RESOURCEID :: " + this.resourceId + " :: Virtual Machine :: " + vm.name() + " ::Exception Occurred :: " + e.getMessage());// No I18N
                        }
                    }
                    output.append("<--childresource AzureVirtualMachine ends-->\n"); // No i18N
                    output.append("NumOfAzureVMsProvisioned=" + vmsProvisioned + "\n");// No I18N
                    output.append("NumofAzureVMsRunning=" + vmsRunning + "\n");// No I18N
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("AzureResourcesDataCollector :: RESOURCEID :: " + this.resourceId + " Azure Storage Accounts Discovery Failed for SUBSCRIPTIONID :: " + this.subscriptionID + " :: Exception :: " + e.getMessage());// NO I18N
                errorMessages.add(FormatUtil.getString("am.webclient.azure.discovery.vmdiscovery"));
            }
        }
        return output.toString();
    }

    /**
     * Runs only when AzureServices contains "StorageAccounts". Premium SKUs are counted and go
     * into a separate table rather than child monitors. Every other SKU is counted as standard,
     * but Standard_ZRS gets no child row. For example, Premium_LRS, Standard_LRS and Standard_ZRS
     * give premium=1, standard=2 and one child row.
     */
    public String discoverStorageAccounts(Properties props, Azure azure) {
        StringBuilder output = new StringBuilder();
        if (props.getProperty("AzureServices").contains("StorageAccounts")) {
            try {
                PagedList<StorageAccount> storageList = azure.storageAccounts().list();
                if (!storageList.isEmpty()) {
                    int premiumstorage = 0;
                    int standardstorage = 0;
                    StringBuilder premiumStorageDetails = new StringBuilder();
                    output.append("<--childresource AzureStorageAccount starts-->\n");
                    output.append("Resource Name|Display Name|@Argument-SubscriptionID|@Argument-StorageAccName|@Argument-StorageAccKey|@Argument-StorageResourceID|@Argument-StorageResourceGroupName|@Argument-Timeout|@Argument-allowEdit\n");// No I18N 
                    for (StorageAccount sa : storageList) {
                        try {
                            // The SKU name decides the type by substring, so any SKU name that
                            // contains "Premium" goes to the premium table.
                            String accounttype = sa.skuType().name().toString();
                            if (accounttype.contains("Premium")) {
                                premiumstorage++;
                                // Premium details are kept in a separate buffer, because their
                                // table can only be written after the child block is closed.
                                premiumStorageDetails.append(sa.name() + "\t|" + sa.provisioningState().toString() + "\t|" + sa.resourceGroupName() + "\t|" + sa.regionName() + "\t|" + sa.accountStatuses().primary().toString() + "\n");
                            } else {
                                standardstorage++;
                                if (!"Standard_ZRS".equalsIgnoreCase(accounttype)) {
                                    // The StorageAccKey argument gets the value of the first key
                                    // that getKeys() returns. If that call throws, the account is
                                    // still counted as standard but gets no row.
                                    output.append(sa.name()).append("\t|").append(sa.name()).append("\t|").append(subscriptionID).append("\t|").append(sa.name()).append("\t|").append(sa.getKeys().get(0).value()).append("\t|").append(sa.id())
                                            .append("\t|").append(sa.resourceGroupName()).append("\t|").append(timeout).append("\t|").append("true").append("\n");//No I18N
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AMLog.debug("AzureResourcesDataCollector :: RESOURCEID :: " + this.resourceId + "Exception while getting Storage Account Details : SUBSCRIPTIONID :: " + this.subscriptionID + " :: Exception :: " + e.getMessage());// NO I18N
                        }
                    }
                    output.append("<--childresource AzureStorageAccount ends-->\n");// No I18N
                    output.append("NumofAzurePremiumStorageAccounts=" + premiumstorage + "\n");// No I18N
                    output.append("NumofAzureStandardStorageAccounts=" + standardstorage + "\n");// No I18N

                    // The premium table is written only when at least one premium account was
                    // seen, and it keeps the column order of its header.
                    if (premiumstorage > 0) {
                        output.append("<--table AzurePremiumStorageAccounts starts-->\n");// No I18N
                        output.append("PremiumStorageName\t|ProvisioningState\t|ResourceGroup\t|Location\t|Status" + "\n");// No I18N
                        output.append(premiumStorageDetails);
                        output.append("<--table AzurePremiumStorageAccounts ends-->\n");// No I18N
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("AzureResourcesDataCollector :: RESOURCEID :: " + this.resourceId + " Azure Storage Accounts Discovery Failed for SUBSCRIPTIONID :: " + this.subscriptionID + " :: Exception :: " + e.getMessage());// NO I18N
                errorMessages.add(FormatUtil.getString("am.webclient.azure.discovery.storagediscovery"));
            }
        }
        return output.toString();
    }

    /**
     * Lists SQL servers over REST and then the databases of each server. Outside OAuth mode it
     * first gets token properties, and a non-blank invalidAccessToken turns into an error message.
     * In OAuth mode it uses empty properties together with providerId. Any exception ends as the
     * generic SQL discovery message.
     */
    public String discoverSQLDatabases(Properties props) {
        StringBuilder output = new StringBuilder();
        try {
            if (props.getProperty("AzureServices").contains("SQLDatabases")) {
                Properties apiProps = new Properties();
                if (!isOAuthMode) {
                    apiProps = AzureResourcesUtil.getAccessTokenProps(String.valueOf(resourceId), props);
                }
                // The same apiProps object is passed to every REST call that follows, so values
                // that one call leaves in it, such as "error", can be read after later calls.
                if (apiProps != null && StringUtils.isBlank(apiProps.getProperty("invalidAccessToken"))) {
                    proxyChecks.put("management.azure.com", ProxyUtil.proxyCheck("management.azure.com"));
                    String response = CloudUtility.getResponse("management.azure.com", "G", //No I18N
                            MessageFormat.format("/subscriptions/{0}/providers/Microsoft.Sql/servers?api-version=2020-08-01-preview", subscriptionID), //No I18N
                            this.isOAuthMode, this.providerId, proxyChecks, null, false, apiProps); 
                    // A blank server listing writes no child section and falls back to any "error"
                    // text left in apiProps.
                    if (!StringUtils.isBlank(response)) {
                        JSONObject sqlServerResponse = null;
                        output.append("<--childresource AzureSQLDatabase starts-->\n")// No i18N
                                .append("Resource Name|Display Name|@Argument-subscriptionId|@Argument-DBName|@Argument-DBUserName|@Argument-DBPassword|@Argument-DBServer|@Argument-DBServerID|@Argument-ResourceGroupName|@Argument-Timeout|@Argument-allowEdit" + "\n");//No i18N
                        try {
                            sqlServerResponse = new JSONObject(response);
                            // A missing or empty "value" array still writes an empty child block
                            // with the current count.
                            if (sqlServerResponse != null && sqlServerResponse.has("value") && sqlServerResponse.getJSONArray("value").length() > 0) {// NO I18N
                                JSONArray sqlServerList = sqlServerResponse.getJSONArray("value");// NO I18N
                                for (int i = 0; i < sqlServerList.length(); i++) {
                                    try {
                                        JSONObject sqlServer = (JSONObject) sqlServerList.get(i);
                                        if (sqlServer != null) {
                                            String sqlServerName = sqlServer.getString("name");
                                            String sqlServerID = sqlServer.getString("id");
                                            // Takes the resource group from the server id, between
                                            // "/resourceGroups/" and "/providers/". Servers with a
                                            // blank id, name or group are logged and skipped.
                                            String resourceGroupName = AzureResourcesUtil.getResourceName(sqlServerID, "/resourceGroups/" , "/providers/");//No I18N
                                            if (!StringUtils.isBlank(sqlServerID) && !StringUtils.isBlank(sqlServerName) && !StringUtils.isBlank(resourceGroupName)) {
                                                // Database rows come after the header written above.
                                                // If one server fails, the other servers still go
                                                // on.
                                                output.append(getSQLDatabases(sqlServerID, sqlServerName, resourceGroupName, apiProps));
                                            } else {
                                                AMLog.debug("Azure::ResID::" + this.resourceId + "::discoverSQLDatabases()::::Some of the parameter is not valid, So unable to get the SQL Database::Parameters are::"+sqlServerID+","+sqlServerName+","+resourceGroupName); // No I18N
                                            }
                                        }
                                    } catch (Exception e) {
                                        AMLog.debug("Azure::ResID::" + this.resourceId + "::discoverSQLDatabases()::::Exception occurred while retrieving AzureSQLServer\nException::"+ e.getMessage()); // No I18N
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AMLog.debug("Azure::ResID::" + this.resourceId + "::discoverSQLDatabases()::::Exception occurred while retrieving AzureSQLServer\nException::"+ e.getMessage()); // No I18N
                            e.printStackTrace();
                        }
                        output.append("<--childresource AzureSQLDatabase ends-->\n");// No i18N
                        // The count comes from the field that getSQLDatabases increased for each
                        // database it kept.
                        output.append("NumofAzureSQLDatabases").append("=").append(this.sqlDatabases).append("\n");// NO I18N
                    } else if (!StringUtils.isBlank(apiProps.getProperty("error"))) { // No I18N 
                        errorMessages.add(FormatUtil.getString("am.webclient.azure.sqldatabase.discovery.failed", new String[] { apiProps.getProperty("error") }));// NO I18N
                        AMLog.debug("Azure::ResID::" + this.resourceId + "::discoverSQLDatabases()::::Error occured while getting the Azure SQL Server\nError::" + apiProps.getProperty("error")); // No I18N
                    }
                    // The cleanup runs whether or not the listing returned anything. With an empty
                    // currentSQLDatabases, every stored database is checked with its own call to
                    // Azure.
                    checkAndRemoveDeletedAzureSQLDatabases(apiProps);
                } else {
                    errorMessages.add(apiProps.getProperty("invalidAccessToken"));
                    AMLog.debug("Azure::ResID::" + this.resourceId + "::discoverSQLDatabases()::::Unable to generate access token\nError::"+ apiProps.getProperty("invalidAccessToken")); // No I18N
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Azure::ResID::" + this.resourceId + "::discoverSQLDatabases()::::Azure SQL Databases Discovery Failed for SUBSCRIPTIONID::"+ this.subscriptionID + "\nException :: " + e.getMessage());// NO I18N
            errorMessages.add(FormatUtil.getString("am.webclient.azure.discovery.sqldbdiscovery"));
        }
        return output.toString();
    }

    /**
     * Runs only when AzureServices contains "ServiceBus". It works out mode and provider id from
     * props again, as locals, instead of using the fields. Outside OAuth mode it needs a bearer
     * token, and a blank token turns into the "error" text from props or a default message.
     */
    public String discoverServiceBuses(Properties props) {
        StringBuilder serviceBusMonitors = new StringBuilder();
        try {
            if (props.getProperty("AzureServices").contains("ServiceBus")) {
                String discoveryMode = props.getProperty("DiscoveryMode");
                boolean isOAuthMode = (discoveryMode != null && "AzureOAuth".equalsIgnoreCase(discoveryMode)) ? true : false;
                long providerId = -1;
                String accessToken = null;
                String invalidAccessToken = null;
                if (isOAuthMode) {
                    providerId = Long.valueOf((String) props.get("OAuthVal"));// NO I18N
                } else {
                    accessToken = AzureResourcesUtil.getAccessToken(props, String.valueOf(this.resourceId));
                    if (StringUtils.isBlank(accessToken)) {
                        invalidAccessToken = props.getProperty("error");
                        if (StringUtils.isBlank(invalidAccessToken)) {
                            invalidAccessToken = FormatUtil.getString("am.webclient.azure.failed.accesstoken");
                        }
                    }
                }
                // Proxy settings are looked up again before the namespace listing and kept in the
                // shared map for the cleanup calls.
                proxyChecks.put("management.azure.com", ProxyUtil.proxyCheck("management.azure.com"));
                if (StringUtils.isBlank(invalidAccessToken)) {
                    Properties serviceBusProps = new Properties();
                    // Adds the Authorization header only when there is a token. In OAuth mode no
                    // header is set and providerId goes to getResponse instead.
                    if (!StringUtils.isBlank(accessToken)) {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Authorization", "Bearer " + accessToken);// No I18N
                        serviceBusProps.put("RequestHeaders", headers);// No I18N
                    }
                    // serviceBusProps is reused by the cleanup below, so the header and any
                    // "error" value set during this listing stay in effect there.
                    String response = CloudUtility.getResponse("management.azure.com", "G", MessageFormat.format("/subscriptions/{0}/providers/Microsoft.ServiceBus/namespaces?api-version=2017-04-01", subscriptionID), isOAuthMode, providerId, proxyChecks, null, false, serviceBusProps);// NO I18N
                    int serviceBusesCount = 0;
                    List<String> currentServiceBuses = new ArrayList<String>();
                    if (!StringUtils.isBlank(response)) {
                        JSONObject jsonObject = null;
                        serviceBusMonitors.append("<--childresource AzureARMServiceBus starts-->\n").append("Resource Name|Display Name|@Argument-Namespace|@Argument-ResourceGroupName" + "\n");// NO I18N
                        try {
                            jsonObject = new JSONObject(response);
                            if (jsonObject != null && jsonObject.has("value") && jsonObject.getJSONArray("value").length() > 0) {
                                JSONArray value = jsonObject.getJSONArray("value");
                                for (int i = 0; i < value.length(); i++) {
                                    JSONObject namespace = (JSONObject) value.get(i);
                                    if (namespace != null) {
                                        String name = namespace.getString("name");
                                        String id = namespace.getString("id");
                                        if (id != null) {
                                            // The 16 added is the length of "/resourceGroups/", so
                                            // the substring starts right after it and ends at
                                            // "/providers/". For example,
                                            // ".../resourceGroups/rg1/providers/Microsoft.ServiceBus/namespaces/ns1"
                                            // gives rg1.
                                            int start = id.indexOf("/resourceGroups/") + 16;
                                            if (start > -1) {
                                                int end = id.indexOf("/providers/");
                                                String resourceGroupName = id.substring(start, end);
                                                if (name != null && resourceGroupName != null) {
                                                    serviceBusesCount++;
                                                    // Rows are separated by pipes without tabs. The
                                                    // namespace name fills the resource name, the
                                                    // display name and the Namespace argument.
                                                    serviceBusMonitors.append(name).append("|").append(name).append("|").append(name).append("|").append(resourceGroupName).append("\n");
                                                    // Only the names are kept, so the cleanup compares
                                                    // stored namespaces by name alone, whatever their
                                                    // resource group.
                                                    currentServiceBuses.add(name);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AMLog.debug("AzureResourcesDataCollector :: discoverServiceBuses() :: RESOURCEID :: " + this.resourceId + " Azure Service Bus Discovery Failed for SUBSCRIPTIONID :: " + this.subscriptionID + " :: Exception :: " + e.getMessage());// NO I18N
                            e.printStackTrace();
                        }
                        serviceBusMonitors.append("<--childresource AzureARMServiceBus ends-->\n");// NO I18N
                        serviceBusMonitors.append("NumofAzureServiceBuses=" + serviceBusesCount + "\n");// NO I18N
                    } else if (!StringUtils.isBlank(serviceBusProps.getProperty("error"))) {
                        errorMessages.add(FormatUtil.getString("am.webclient.azure.servicebus.discovery.failed", new String[] { serviceBusProps.getProperty("error") }));// NO I18N
                    }
                    // The cleanup runs even when the listing came back blank. Then every stored
                    // namespace is missing from the list and gets its own check against Azure.
                    checkAndRemoveDeletedAzureServiceBuses(currentServiceBuses, serviceBusProps);
                } else {
                    errorMessages.add(invalidAccessToken);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception outside the inner JSON parse is reported as the Service Bus failure,
            // together with the exception message.
            errorMessages.add(FormatUtil.getString("am.webclient.azure.servicebus.discovery.failed", new String[] { e.getMessage() }));
            AMLog.debug("AzureResourcesDataCollector :: discoverServiceBuses() :: RESOURCEID :: " + this.resourceId + " Azure Service Bus Discovery Failed for SUBSCRIPTIONID :: " + this.subscriptionID + " :: Exception :: " + e.getMessage());// NO I18N
        }
        return serviceBusMonitors.toString();
    }

    /**
     * Queues a stored namespace for deletion only when it is missing from this run's listing,
     * found by case-sensitive name, and a direct GET on it comes back as ResourceNotFound. A row
     * that throws is skipped without stopping the loop.
     */
    private void checkAndRemoveDeletedAzureServiceBuses(List<String> currentServiceBusList, Properties serviceBusProps) {
        ResultSet rs = null;
        try {
            List<String> listOfDeletedServiceBuses = new ArrayList<String>();
            String argsTableName = NewMonitorUtil.getArgsTableName("AzureARMServiceBus");
            // This query is built by string concatenation, with this.resourceId placed directly in
            // the PARENTID filter.
            String serviceBusQuery = "SELECT AM_ManagedObject.RESOURCEID," + DBQueryUtil.escapeDBColumn("Namespace") + ", " + DBQueryUtil.escapeDBColumn("ResourceGroupName") + " FROM " + argsTableName + " JOIN AM_PARENTCHILDMAPPER ON " + argsTableName
                    + ".RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID JOIN AM_ManagedObject ON AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID where AM_PARENTCHILDMAPPER.PARENTID=" + this.resourceId
                    + " and AM_ManagedObject.TYPE='AzureARMServiceBus'";// NO I18N
            rs = AMConnectionPool.executeQueryStmt(serviceBusQuery);
            while (rs.next()) {
                try {
                    String childMonitorresourceID = rs.getString("RESOURCEID");// NO I18N
                    String namespaceName = rs.getString("Namespace");// NO I18N
                    String resourceGroupName = rs.getString("ResourceGroupName");// NO I18N
                    // The Azure call in the second condition runs only for names missing from the
                    // list, so namespaces found in this run need no extra request.
                    if (!currentServiceBusList.contains(namespaceName) && isServiceBusAvailable(this.subscriptionID, resourceGroupName, namespaceName, this.isOAuthMode, this.providerId, serviceBusProps)) {
                        listOfDeletedServiceBuses.add(childMonitorresourceID);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!listOfDeletedServiceBuses.isEmpty()) {
                AMLog.debug("AzureResourcesDataCollector :: checkAndRemoveDeletedAzureServiceBuses() :: RESOURCEID :: " + this.resourceId + " SUBSCRIPTIONID :: " + this.subscriptionID + " :: List of deleted namespaces :: " + listOfDeletedServiceBuses);// NO I18N
                String[] resourceTypeStrArray = listOfDeletedServiceBuses.toArray(new String[0]);
                DataCollectionDBUtil.deleteMonitor(resourceTypeStrArray, new Properties(), "AzureARMServiceBus");// NO I18N
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only the result set is passed here for closing.
            AMConnectionPool.closeResultSet(rs);
        }
    }

    // Returns true when Azure reports the namespace as ResourceNotFound
    private boolean isServiceBusAvailable(String subscriptionId, String resourceGrpName, String namespace, boolean isOAuthMode, long providerId, Properties serviceBusProps) {
        // sbCheckProperties is the same object as serviceBusProps, so the toCheckResponseIfError
        // flag stays set on it for all later namespace checks in the loop.
        boolean isDeleted = false;
        Properties sbCheckProperties = serviceBusProps;
        sbCheckProperties.put("toCheckResponseIfError", true);// No I18N
        String apiResponse = null;
        try {
            apiResponse = CloudUtility.getResponse("management.azure.com", "G", MessageFormat.format("/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.ServiceBus/namespaces/{2}?api-version=2017-04-01", subscriptionId, resourceGrpName, namespace), isOAuthMode, providerId, proxyChecks, null, false, sbCheckProperties);// NO I18N
            AMLog.debug("AzureResourcesDataCollector :: isServiceBusAvailable() :: SubcriptionID=" + subscriptionId + "::resourceGrpName=" + resourceGrpName + "::namespace=" + namespace + "::API response=" + apiResponse);// NO I18N
            // Returns true only when an "error" value is set and errorResponse parses to JSON
            // whose error.code is ResourceNotFound, ignoring case, as in
            // {"error":{"code":"ResourceNotFound"}}. Any other code or exception returns false, so
            // the monitor is kept.
            if (!StringUtils.isBlank(serviceBusProps.getProperty("error"))) {
                String errorResponse = serviceBusProps.getProperty("errorResponse");
                JSONObject jsonObject = null;
                if (!StringUtils.isBlank(errorResponse)) {
                    jsonObject = new JSONObject(errorResponse);
                    if (jsonObject != null && jsonObject.has("error")) {
                        JSONObject error = jsonObject.getJSONObject("error");
                        if (error != null && error.has("code") && error.get("code") != null && "ResourceNotFound".equalsIgnoreCase(error.getString("code"))) {
                            isDeleted = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDeleted;
    }

    /**
     * Passes props, the parent id (narrowed to int in callMain) and the subscription to
     * AzureInventory and asks it to update its tracking details.
     */
    private void updateAzureInventoryData(Properties props, int resourceId) {
        AzureInventory azureInventory = new AzureInventory(props, resourceId, this.subscriptionID);
        azureInventory.updateAzureMETrackDetails();
    }

    /**
     * sqlServerId is the server's full ARM id from the listing, starting with "/subscriptions/",
     * so adding "/databases" makes the REST path for its databases. Databases named master are
     * skipped, ignoring case. Each kept database increases sqlDatabases and adds its id to
     * currentSQLDatabases.
     */
    private String getSQLDatabases(String sqlServerId, String sqlServerName, String resourceGroupName, Properties apiProps) {
        StringBuilder output = new StringBuilder();
        String response = CloudUtility.getResponse("management.azure.com", "G", MessageFormat.format("{0}/databases?api-version=2020-08-01-preview", sqlServerId), //No I18N
                this.isOAuthMode, this.providerId, proxyChecks, null, false, apiProps); 
        if (!StringUtils.isBlank(response)) {
            try {
                JSONObject sqlDbResponse = new JSONObject(response);
                if (sqlDbResponse != null && sqlDbResponse.has("value") && sqlDbResponse.getJSONArray("value").length() > 0) {// NO I18N
                    JSONArray sqlDbList = sqlDbResponse.getJSONArray("value");// NO I18N
                    for (int j = 0; j < sqlDbList.length(); j++) {
                        try {
                            JSONObject sqlDb = (JSONObject) sqlDbList.get(j);
                            if (sqlDb != null) {
                                String name = sqlDb.getString("name");// NO I18N
                                String id = sqlDb.getString("id");// NO I18N
                                // Rows with a blank name or id are skipped the same way as master,
                                // so neither counts nor ids include them.
                                if (!StringUtils.isBlank(name) && !StringUtils.isBlank(id) && !name.equalsIgnoreCase("master")) {//NO i18N
                                    this.sqlDatabases++;
                                    this.currentSQLDatabases.add(id);
                                    // The row holds the database name three times (resource,
                                    // display, DBName), then "-" for user and password, the server
                                    // name, server id, resource group, timeout and allowEdit true,
                                    // in the header's order.
                                    output.append(name).append("\t|").append(name).append("\t|").append(this.subscriptionID).append("\t|")//NO i18N
                                            .append(name).append("\t|") //NO i18N 
                                            .append("-").append("\t|")//NO i18N
                                            .append("-").append("\t|")//NO i18N
                                            .append(sqlServerName).append("\t|")//NO i18N
                                            .append(sqlServerId).append("\t|")//NO i18N
                                            .append(resourceGroupName).append("\t|")//NO i18N
                                            .append(this.timeout).append("\t|").append("true").append("\n");//NO i18N
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AMLog.debug("Azure::ResID::" + this.resourceId + "::getSQLDatabases()::::Exception occurred while getting SQL Databases from Azure SQL Server\nException::" + e.getMessage()); // No I18N
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AMLog.debug("Azure::ResID::" + this.resourceId + "::getSQLDatabases()::::Exception occurred while getting SQL Databases from Azure SQL Server\nException::" + e.getMessage()); // No I18N
            }
        } else {
            // A blank response adds whatever "error" text the shared apiProps holds, and no rows
            // are returned for this server.
            errorMessages.add(apiProps.getProperty("error"));// NO I18N
            AMLog.debug("Azure::ResID::" + this.resourceId + "::getSQLDatabases()::::Error occurred while getting response from the Azure SQL Server\nError::" + apiProps.getProperty("error")); // No I18N
        }
        return output.toString();
    }

    /**
     * Reads the SQL database monitors stored under this parent with a prepared statement. It
     * builds an ARM id from each row's stored arguments and looks for it in currentSQLDatabases.
     * When it is missing, it asks Azure through isMonitorAvailable and queues the monitor only on
     * ResourceNotFound.
     */
    private void checkAndRemoveDeletedAzureSQLDatabases(Properties apiProps) {
        ResultSet rs = null;
        PreparedStatement preparedStmt = null;
        try {
            List<String> listOfDeletedSQLDatabases = new ArrayList<String>();
            String argsTableName = NewMonitorUtil.getArgsTableName("AzureSQLDatabase"); // No I18N 
            String query = "SELECT AM_ManagedObject.RESOURCEID," + DBQueryUtil.escapeDBColumn("subscriptionId") + ", " + DBQueryUtil.escapeDBColumn("ResourceGroupName") + ", " + DBQueryUtil.escapeDBColumn("DBServer") + ", " + DBQueryUtil.escapeDBColumn("DBName") + " FROM " + argsTableName + " JOIN AM_PARENTCHILDMAPPER ON " + argsTableName
                    + ".RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID JOIN AM_ManagedObject ON AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID where AM_PARENTCHILDMAPPER.PARENTID=? and AM_ManagedObject.TYPE=?";
            preparedStmt = AMConnectionPool.getPreparedStatement(query);
            preparedStmt.setLong(1, this.resourceId);
            preparedStmt.setString(2, "AzureSQLDatabase");
            rs = preparedStmt.executeQuery();
            while (rs.next()) {
                try {
                    String childMonitorresourceID = rs.getString("RESOURCEID");// NO I18N
                    String subscriptionID = rs.getString("subscriptionId");// NO I18N
                    String resourceGroupName = rs.getString("ResourceGroupName");// NO I18N
                    String serverName = rs.getString("DBServer");// NO I18N
                    String dbName = rs.getString("DBName");// NO I18N
                    // Builds the same id format that the listing returns, so it can be compared.
                    // For example, subscription s, group rg, server srv and database db give
                    // "/subscriptions/s/resourceGroups/rg/providers/Microsoft.Sql/servers/srv/databases/db".
                    // List.contains compares exactly, so case must match the listing too.
                    String dbID = MessageFormat.format("/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Sql/servers/{2}/databases/{3}", subscriptionID, resourceGroupName, serverName, dbName);
                    // The request URI encodes the group, server and database names. Any "+" in the
                    // encoded database name is changed to %20 before the api-version query string
                    // is added.
                    String dbURI = MessageFormat.format("/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Sql/servers/{2}/databases/{3}", subscriptionID, EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(serverName), EnterpriseUtil.encodeString(dbName).replace("+", "%20")) + "?api-version=2020-08-01-preview"; //No I18N
                    // The call to Azure happens only for databases missing from this run's
                    // listing, so databases found in this run need no extra request.
                    if (!this.currentSQLDatabases.contains(dbID) && isMonitorAvailable(apiProps, dbURI)) {
                        listOfDeletedSQLDatabases.add(childMonitorresourceID);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("Azure::ResID::" + this.resourceId + "::checkAndRemoveDeletedAzureSQLDatabases()::::Exception occurred while querying data from args table\nException::" + e.getMessage()); // No I18N
                }
            }
            if (!listOfDeletedSQLDatabases.isEmpty()) {
                AMLog.debug("Azure::ResID::" + this.resourceId + "::checkAndRemoveDeletedAzureSQLDatabases()::::List of deleted SQL Databases::" + listOfDeletedSQLDatabases); // No I18N
                String[] resourceTypeStrArray = listOfDeletedSQLDatabases.toArray(new String[0]);
                DataCollectionDBUtil.deleteMonitor(resourceTypeStrArray, new Properties(), "AzureSQLDatabase");// NO I18N
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Azure::ResID::" + this.resourceId + "::checkAndRemoveDeletedAzureSQLDatabases()::::Exception Occurred\nException:: "+ e.getMessage()); //No I18N
        } finally {
            // Closes the result set and the prepared statement together, even when the query or
            // the loop throws.
            AMConnectionPool.closeResultSetandPrepStmt(rs, preparedStmt);
        }
    }

    // Returns true when Azure reports the resource as ResourceNotFound
    private boolean isMonitorAvailable(Properties apiProps, String uri) {
        // sbCheckProperties is the same object as apiProps, so the toCheckResponseIfError flag is
        // set on the properties shared by all SQL checks. Only a set "error" together with an
        // errorResponse whose error.code is ResourceNotFound returns true. Other failures leave
        // the monitor in place.
        boolean isDeleted = false;
        Properties sbCheckProperties = apiProps;
        sbCheckProperties.put("toCheckResponseIfError", true);// No I18N
        String response = null;
        try {
            // The URI already carries its own api-version query string, so it is passed on
            // unchanged as the request path.
            response = CloudUtility.getResponse("management.azure.com", "G", uri, this.isOAuthMode, this.providerId, proxyChecks, null, false, apiProps);
            AMLog.info("Azure::ResID::" + this.resourceId + "::isMonitorAvailable()::::Successfully response obatined from the API server::API response::" + response); //No I18N
            if (!StringUtils.isBlank(apiProps.getProperty("error"))) {
                String errorResponse = apiProps.getProperty("errorResponse");
                JSONObject jsonObject = null;
                if (!StringUtils.isBlank(errorResponse)) {
                    jsonObject = new JSONObject(errorResponse);
                    if (jsonObject != null && jsonObject.has("error")) {
                        JSONObject error = jsonObject.getJSONObject("error");
                        if (error != null && error.has("code") && error.get("code") != null && "ResourceNotFound".equalsIgnoreCase(error.getString("code"))) {
                            isDeleted = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Azure::ResID::" + this.resourceId + "::isMonitorAvailable()::::Exception occurred which checking of the monitor status\nException::" + e.getMessage()); //No I18N
        }
        return isDeleted;
    }
}
