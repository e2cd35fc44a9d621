/*
 * Collects tenant-wide health, usage and licence metrics for a Microsoft 365 monitor and returns
 * them as one line-based text report. discover and callMain both start with CheckAuthentication.
 * It checks the timeout and the app credentials, fetches an access token and, when the monitor is
 * added or edited, can run a PowerShell connectivity script. On success it leaves the request
 * headers in the caller's props, and callMain reads them from there before it runs the private
 * collectors in a fixed order. Each collector returns a table section or key=value lines. The
 * instance fields errorMsg, accessDeniedList and resId are shared by all of these methods, and
 * callMain turns the first two into the error and availability lines at the end of the report.
 */
package com.me.apm.office365.main.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudCSVUtil;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.office365.constants.Office365Constants;
import com.me.apm.office365.util.Office365Util;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as both the discovery entry point and the periodic data-collection entry point. Both
 * paths run the same credential check before doing anything else.
 */
public class Office365MainDataCollector implements CustomDCInf,DiscoveryInterface{
    
    /**
     * Shared helper for token requests, service health, endpoint timing and no-data formatting.
     * The constructor sets it once.
     */
    private Office365Util o365Util = null;
    
    /**
     * Joins messages with "<br>" so that each one shows on its own line when rendered as HTML.
     * callMain writes the joined text to custom_dc_error_message and, when authentication fails,
     * also to script_message.
     */
    private StringJoiner errorMsg = new StringJoiner("<br>");
    
    /**
     * Maps a Graph permission name to the localized names of the features that depend on it. It is
     * filled once by the static block below and read only when callMain builds the
     * permission-denied messages.
     */
    private static HashMap<String, String> accessDeniedMap = new HashMap<>();
    
    /**
     * Permission names reported as denied. The list is passed into every
     * getOutputOrSetErrorFromResponse call. callMain reads it to skip the activation report and to
     * decide which error format to use.
     */
    private List<String> accessDeniedList = new ArrayList<>();
    
    /**
     * Set from "resourceid" at the start of each public call and used in every log line. A null
     * value is how CheckAuthentication tells that a monitor is being added rather than polled or
     * edited.
     */
    String resId = null;
    
    static {
    	// Reports.Read.All covers three features. This is why callMain skips the activation report
    	// once this permission is known to be denied.
    	accessDeniedMap.put("Reports.Read.All", FormatUtil.getString("am.ms365.users.chart") + ", " + FormatUtil.getString("am.ms365.service.users.details") + ", " + FormatUtil.getString("am.ms365.device.activation.details"));
		accessDeniedMap.put("Organization.Read.All",FormatUtil.getString("am.webclient.office365.group.licensedetails"));
		accessDeniedMap.put("User.Read.All",FormatUtil.getString("am.webclient.mssql.userDetails.tableheading"));
	}
    
    /**
     * Fetches the shared helper instance through getInstance, once for each collector object.
     */
    public Office365MainDataCollector(){
        o365Util = Office365Util.getInstance();
    }
    @Override
    public Properties discover(Properties config) {
        Properties toreturn = CheckAuthentication(config);
        return toreturn;
    }

    @Override
    public Properties CheckAuthentication(Properties props) {
        this.resId = props.getProperty("resourceid");
        String tenantName = props.getProperty("Office365TenantName");
        String username = props.getProperty("Office365Useremail");
        String password = props.getProperty("Office365Password");
        String services = props.getProperty("Office365Services");
        // Global config listing the services that are excluded from PowerShell. It is tested with
        // a substring contains, both here and in callMain.
        String powerShellServices = DBUtil.getGlobalConfigValue("am.ms365.powershell.services.exempt");
		String usePowerShell = props.getProperty("UsePowerShell");
        String tenantID = props.getProperty("TenantID");
        String clientID = props.getProperty("ClientID");
        String clientSecret = props.getProperty("ClientSecret");
        Properties authresult = new Properties();
        String availmess = FormatUtil.getString("Authentication Passed");
        String authentication = FormatUtil.getString("passed");
        String powerShellOutput = "";
        // Any timeout below 120, or one that cannot be parsed, fails at once. For example, "90"
        // sets the invalid-timeout message, but the token branch below may still replace that
        // message with its own.
        Long timeout = AMSecurityUtil.parseLong(props.getProperty("Timeout"), false);
        if(timeout == null || timeout < 120L) {
			authentication = FormatUtil.getString("failed");
			availmess = FormatUtil.getString("am.powershell.invalid.timeout");
		}
        try {
            // isNoneBlank is true only when all three values are non-blank, so a missing tenant
            // ID, client ID or secret fails the check. If the PowerShell flag, username and
            // password are all present, the migration message is chosen instead of the
            // invalid-arguments one.
            if (!StringUtils.isNoneBlank(tenantID, clientID, clientSecret)) {
            	authentication = FormatUtil.getString("failed");
				if (StringUtils.isNoneBlank(usePowerShell, username, password)) {
					availmess = FormatUtil.getString("am.ms365.alert.rest.api.migration.ppm");
				}
            	else {
                    availmess = FormatUtil.getString("am.webclient.ps.servicehealth.invalidarguments");
            	}
            } else {
	            // A non-blank access_token_error fails the check with that text. On success, the
	            // headers are copied into the caller's props, which is where callMain's requests
	            // get them.
	            Properties apiProps = o365Util.getAccessTokenProps(props);
				if (StringUtils.isNotBlank(apiProps.getProperty("access_token_error"))) {
					authentication = FormatUtil.getString("failed");
					availmess = apiProps.getProperty("access_token_error");
				}
				else {
					props.put("RequestHeaders", apiProps.get("RequestHeaders"));
				}
            }
        } catch (Exception e) {
            // An exception here is only logged. The result keeps whatever state it reached before
            // the failure.
            AMLog.debug("Office365::CheckAuthentication()::" + this.resId + "::Exception Occured for tenant ID :: " + tenantID + " :: "+ e.getMessage());
            e.printStackTrace();
        }
        // PowerShell connectivity is checked only when adding or editing the monitor
        if ((this.resId == null || "true".equals(props.getProperty("FromEditMonitor"))) && "true".equalsIgnoreCase(usePowerShell) && StringUtils.isNoneBlank(tenantName, username, password)) {
            // This needs UsePowerShell to be "true" in any letter case and the tenant name,
            // username and password to all be non-blank. On a normal poll, resId is set and
            // FromEditMonitor is not "true", so this block is skipped.
            try {
                // PowerShell is checked only on a Windows host. Any other host fails with a
                // platform-specific message.
                if (!AppManagerUtil.isWindows()) {
                    authentication = FormatUtil.getString("failed");
                    availmess = FormatUtil.getString("am.office365.linux.message.powershell");
                } else {
                    // The tenant name and credentials are copied under the key names held in the
                    // props that getPSOutputWithPb receives below.
                    props.setProperty("HostName", tenantName);
                    props.setProperty("UserName", username);
                    props.setProperty("Password", password);
                    // Only Exchange and SharePoint are tested. A service is tested when it is
                    // selected and not listed in the exemption config. For example, selecting
                    // "ExchangeOnline,SharepointOnline" with "SharepointOnline" exempt tests
                    // "ExchangeOnline" only.
                    StringJoiner servicesPowerShell = new StringJoiner(",");
                    if (services.contains("ExchangeOnline") && (StringUtils.isBlank(powerShellServices) || (!powerShellServices.contains("ExchangeOnline")))) {
						servicesPowerShell.add("ExchangeOnline");
					}
                    if (services.contains("SharepointOnline") && (StringUtils.isBlank(powerShellServices) || (!powerShellServices.contains("SharepointOnline")))) {
						servicesPowerShell.add("SharepointOnline");
					}
                    // When no service qualifies, the script does not run and the result set by the
                    // token check stands.
                    if (StringUtils.isNotBlank(servicesPowerShell.toString())) {
                    	// The timeout is narrowed to an int with intValue. The other arguments are
                    	// passed as given.
                    	powerShellOutput = PowershellUtil.getPSOutputWithPb(props, "Office365CheckConnectivity.ps1",
                    			Boolean.valueOf(false), servicesPowerShell.toString(), true, "",timeout.intValue());
                    	// Any "Error :" in the script output fails the check. The message becomes
                    	// that output with the error markers and the "Error : " prefix removed.
                    	if(powerShellOutput != null && powerShellOutput.indexOf("Error :")!=-1)
                    	{
                    		authentication = FormatUtil.getString("failed");
                    		availmess = powerShellOutput.replace("<--ErrorStarts-->", "").replace("<--ErrorEnds-->", "").replace("Error : ", "");
                    	}
                        // Null or empty output is also a failure, reported with the generic
                        // authentication-failed text.
                        if (powerShellOutput == null || "".equals(powerShellOutput)) {
                            authentication = FormatUtil.getString("failed");
                            availmess = FormatUtil.getString("am.webclient.office365.authfailed");
                        }
                        // On any failure, including an earlier timeout or token failure,
                        // prerequisite and knowledge-base text is added. The per-service success
                        // notices are then removed, so the message keeps only the problems.
                        if (FormatUtil.getString("failed").equalsIgnoreCase(authentication)) {
                            availmess += FormatUtil.getString("am.webclient.office365.prerequisites") + FormatUtil.getString("am.webclient.office365.kb");
                            availmess = availmess.replace("Office365 : Connection Successful.", "");
                            availmess = availmess.replace("ExchangeOnline : Connection Successful.", "");
                            availmess = availmess.replace("SharepointOnline : Connection Successful.", "");
                        }
                    }
                    // This runs even when no service was tested. On a passed edit, the child
                    // monitors are marked as PowerShell-enabled, and the exemption list is passed
                    // along for the helper to apply.
                    if ((FormatUtil.getString("passed").equalsIgnoreCase(authentication) && this.resId != null && "true".equals(props.getProperty("FromEditMonitor")))) {
                    	// The child-monitor update is skipped when the resource id parses to null.
                    	Long resourceID = AMSecurityUtil.parseLong(this.resId, false);
                        if (resourceID != null) {
                            Vector<Long> parentIDVector = new Vector<Long>();
                            parentIDVector.add(resourceID);
                            // Finds the child monitors of this one resource, which are the service
                            // monitors that callMain declares.
                            Vector<String> childResourceIDs = DBUtil.getChildMonitors(parentIDVector, true);
                            Office365Util.updateArgForChildMonitors(childResourceIDs,"IsPowerShellEnabled", "True", powerShellServices);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("Office365::CheckAuthentication()::" + this.resId + "::Exception Occured for :: " + tenantName + " :: "+e.getMessage());
            }
        }
		else {
			if (FormatUtil.getString("passed").equalsIgnoreCase(authentication) && (this.resId != null) && ("true".equals(props.getProperty("FromEditMonitor")))) {
				Long resourceID = AMSecurityUtil.parseLong(this.resId, false);
				if (resourceID != null) {
					Vector<Long> parentIDVector = new Vector<Long>();
					parentIDVector.add(resourceID);
					Vector<String> childResourceIDs = DBUtil.getChildMonitors(parentIDVector, true);
					Office365Util.updateArgForChildMonitors(childResourceIDs, "IsPowerShellEnabled","False", "");
				}
			}
		}
        // Both keys are always set, so callers can read them without null checks.
        authresult.setProperty("authentication", authentication);
        authresult.setProperty("error", availmess);
        AMLog.debug("Office365::CheckAuthentication()::" + this.resId + "::tenant ID::" + tenantID + "::"+ authresult);
        return authresult;
    }

    @Override
    public String callMain(Properties props) {
        StringBuilder output = new StringBuilder();
        this.resId = props.getProperty("resourceid");
        // Stays "0" unless authentication fails, in which case it becomes "1" and the report also
        // gets script_message.
        String scriptAvailability = "0";
        // Parsed with Integer.parseInt, so a non-numeric value throws before any work is done. The
        // value is copied into each child row.
        int timeout = Integer.parseInt(props.getProperty("Timeout"));
        String tenantName = props.getProperty("Office365TenantName");
        String services = props.getProperty("Office365Services");
        String tenantID = props.getProperty("TenantID");
        Properties checkAuthProps = CheckAuthentication(props);
        if (FormatUtil.getString("passed").equals(checkAuthProps.getProperty("authentication"))) {
        	try {
	            Properties apiProps = new Properties();
	            // Every request below shares this one Properties object. The headers map is the
	            // same object held in props, so changes made by getUserCounts are visible through
	            // both.
	            apiProps.put("toCheckResponseIfError",true);
	            apiProps.put("RequestHeaders",props.get("RequestHeaders"));
	            HashMap<String,Properties> proxyChecks = new HashMap<>();
	            // The proxy settings for the Graph host are worked out once and reused for every
	            // request in this run.
	            proxyChecks.put("graph.microsoft.com", ProxyUtil.proxyCheck("graph.microsoft.com"));
	            // service_health_details
	            HashMap<String, String> serviceHealthData = o365Util.getServiceHealthData(props, "MS365",resId, "/v1.0/admin/serviceAnnouncement/healthOverviews?$expand=issues&$filter=id ne \'Exchange\' and id ne \'SharePoint\' and id ne \'microsoftteams\' and id ne \'Lync\'", proxyChecks, apiProps);
	            if(StringUtils.isNotBlank(serviceHealthData.get("output"))) {
	            	output.append(serviceHealthData.get("output"));
	            }
	            if(StringUtils.isNotBlank(serviceHealthData.get("errorMsg"))) {
	            	errorMsg.add(serviceHealthData.get("errorMsg"));
	            }
	            // service_health_details ends
	            	            
                try {
                    // Endpoint Metrics
                    output.append(o365Util.getResponseTimeForEndpoints("Office365", Office365Constants.office365Endpoints));
                	// ServiceUserCounts
                    String serviceUserCountDetails=o365Util.getOutputOrSetErrorFromResponse(getServiceUserCounts(proxyChecks,apiProps), apiProps, "getServiceUserCounts", resId, errorMsg,accessDeniedList);
                    if(StringUtils.isNotBlank(serviceUserCountDetails)) {
                		output.append(serviceUserCountDetails);
                	}
                    // SubscribedLicenseDetails
                    String subscribedLicenseDetails = o365Util.getOutputOrSetErrorFromResponse(getSubscribedLicenseDetails(proxyChecks,apiProps), apiProps, "getSubscribedLicenseDetails", resId, errorMsg,accessDeniedList);
                    if(StringUtils.isNotBlank(subscribedLicenseDetails)) {
                		output.append(subscribedLicenseDetails);
                	}
                    // Office365ActivationDetails
                    if (!accessDeniedList.contains("Reports.Read.All")) {
                        String office365ActivationDetails = o365Util.getOutputOrSetErrorFromResponse(getOffice365ActivationDetails(proxyChecks,apiProps), apiProps, "getOffice365ActivationDetails", resId, errorMsg,accessDeniedList);
                        if(StringUtils.isNotBlank(office365ActivationDetails)) {
                    		output.append(office365ActivationDetails);
                    	}
                    }
                    // UserCounts
                    String userCounts = o365Util.getOutputOrSetErrorFromResponse(getUserCounts(proxyChecks,apiProps), apiProps, "getUserCounts", resId, errorMsg,accessDeniedList);
                    if(StringUtils.isNotBlank(userCounts)) {
                		output.append(userCounts);
                	}
                } catch (Exception e) {
                	errorMsg.add(FormatUtil.getString("am.webclient.office365.error.ExceptionInDC"));
                	AMLog.debug("Office365::callMain()::" + resId + "::Exception occured ::Office 365 tenant :: " + tenantID + " :: " + e.getMessage());
                	e.printStackTrace();
                }
                
                String powerShellServices = DBUtil.getGlobalConfigValue("am.ms365.powershell.services.exempt");
				String usePowerShell = props.getProperty("UsePowerShell");
                // For each service name in SERVICES that is a substring of the selected services,
                // this writes a child-resource block with a header line and one row. With tenant
                // "t1", timeout 300, PowerShell on and no exemption, a non-Teams service mapped to
                // "N" gives the row "N-t1|N-t1|300|true|True".
                for(String service:Office365Constants.SERVICES){
                	if(services.contains(service)){
                        output.append("<--childresource ").append(service).append(" starts-->").append("\n");
                        output.append("Resource Name").append("|").append("Display Name").append("|").append("@Argument-Timeout").append("|").append("@Argument-allowEdit");
                        // Teams has no IsPowerShellEnabled column. The header here and the row
                        // below must add or omit it together, or the columns will not line up.
                        if (!"MicrosoftTeams".equals(service)) {
							output.append("|").append("@Argument-IsPowerShellEnabled");
						}
                        output.append("\n");
                        output.append(Office365Constants.servicesCommonNameMapping.get(service)).append("-").append(tenantName).append("|");
                        output.append(Office365Constants.servicesCommonNameMapping.get(service)).append("-").append(tenantName).append("|");
                        output.append(String.valueOf(timeout)).append("|").append("true");
                		if(!"MicrosoftTeams".equals(service)) {
							// Uses the same flag and exemption rule as the connectivity check. A
							// service is "True" only when PowerShell is on and the service is not
							// in the exemption list.
							output.append("|").append(
										("true".equalsIgnoreCase(usePowerShell) && (StringUtils.isBlank(powerShellServices) || (!powerShellServices.contains(service)))) ? "True" : "False");
						}
                        output.append("\n");
                        output.append("<--childresource ").append(service).append(" ends-->").append("\n");
                	}
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg.add(FormatUtil.getString("am.webclient.office365.error.ExceptionInDC"));
                AMLog.debug("Office365::callMain()::" + resId + "::Exception occured in outer catch :: Office 365 tenant :: " + tenantName + " :: "+ e.getMessage());
            }
        }
        else{
        	// When authentication fails, no metrics are collected. The authentication error, if
        	// any, becomes the script message.
        	scriptAvailability = "1";
        	if(StringUtils.isNotBlank(checkAuthProps.getProperty("error"))) {
        		errorMsg.add(checkAuthProps.getProperty("error"));
        	}
        }
        // Adds one localized message for each denied permission, naming the permission and the
        // features it blocks as listed in accessDeniedMap.
        for(String permission:accessDeniedList){
			errorMsg.add(
					FormatUtil.getString("am.office365.permission.denied", new String[] { permission, accessDeniedMap.get(permission) }));
        }
        if (errorMsg != null && errorMsg.length() > 0) {
        	// The generic error (code 5, no text) is used only when no permission was denied and
        	// none of the three known messages appears. Otherwise code 1 carries the joined error
        	// text.
        	if (accessDeniedList.isEmpty()
    				&& errorMsg.toString().indexOf(FormatUtil.getString("am.webclient.ps.servicehealth.invalidarguments")) < 0
    				&& errorMsg.toString().indexOf(FormatUtil.getString("am.ms365.alert.rest.api.migration.ppm")) < 0 
					&& errorMsg.toString().indexOf(FormatUtil.getString("am.microsoft.365.service.health.api.access.denied")) < 0) {
    			output.append(CloudUtility.getMonitorErrorMessage(5, null)).append("\n");
    		}
            else {
            	output.append(CloudUtility.getMonitorErrorMessage(1, errorMsg.toString())).append("\n");
            }
            // Whenever any error was collected, the custom error code and message lines are
            // written, and the message ends with the knowledge-base text.
            output.append("custom_dc_error_code").append("=").append("error").append("\n");
            output.append("custom_dc_error_message").append("=").append(errorMsg.toString())
    		.append(" ").append(FormatUtil.getString("am.webclient.office365.kb")).append("\n");
        }
        // script_message is written only when authentication failed.
        if (scriptAvailability.equals("1")) {
            output.append("script_message").append("=").append(errorMsg.toString()).append("\n");
        }
        // script_availability is always written as the last line, whatever happened before.
        output.append("script_availability").append("=").append(scriptAvailability).append("\n");
        return output.toString();
    }
    
    /**
     * Reads the seven-day services user-count CSV report and takes only its first record. Each
     * column is found by its header name. Every value starts at -1 so that
     * returnNoDataIfApplicable can print the no-data form for any value that is missing.
     */
    private String getServiceUserCounts(HashMap<String, Properties> proxyChecks,Properties apiProps) {
        StringBuilder toReturn = new StringBuilder();
        toReturn.append("<--table Office365ServiceUsersDetails starts-->").append("\n");
        toReturn.append("Office365ServiceName").append("|").append("ServiceActiveUsers").append("|").append("ServiceInActiveUsers").append("\n");
        
        long office365ActiveUsers= -1, office365InActiveUsers =-1,exchangeOnlineActiveUsers = -1, exchangeOnlineInActiveUsers=-1,teamsActiveUsers = -1, teamsInActiveUsers=-1,
                oneDriveActiveUsers = -1, oneDriveInActiveUsers=-1,sharePointOnlineActiveUsers = -1, sharePointOnlineInActiveUsers=-1,
                sfbActiveUsers = -1, sfbInActiveUsers=-1,yammerActiveUsers=-1,yammerInActiveUsers=-1;
        CloudCSVUtil csvUtil = new CloudCSVUtil();
        try{
            // Sends a GET request to the Graph host. The shared apiProps supplies the auth
            // headers.
            String response= CloudUtility.getResponse("graph.microsoft.com", "G", "/v1.0/reports/getOffice365ServicesUserCounts(period='D7')", false, -1, proxyChecks, null, false, apiProps);
            if(StringUtils.isNotBlank(response)) {
                csvUtil.initializeCSVReaderForString(new StringReader(response));
                if(csvUtil.parseCSV()) {
                    List<String> header = csvUtil.getHeaderList();
                    List<String[]> records = csvUtil.getRecords(0, -1);
                    // A header row and at least one record are both required. For example, if the
                    // first record holds 120 and 30 under "Exchange Active" and "Exchange
                    // Inactive", the table gets the row "Exchange Online|120|30".
                    if(header!=null && header.size()>0 && records.size()>0) {
                        int office365ActiveIndex=header.indexOf("Office 365 Active");
                        int office365InActiveIndex=header.indexOf("Office 365 Inactive");
                        int exchangeOnlineActiveIndex=header.indexOf("Exchange Active");
                        int exchangeOnlineInActiveIndex=header.indexOf("Exchange Inactive");
                        int teamsActiveIndex=header.indexOf("Teams Active");
                        int teamsInActiveIndex=header.indexOf("Teams Inactive");
                        int oneDriveActiveIndex=header.indexOf("OneDrive Active");
                        int oneDriveInActiveIndex=header.indexOf("OneDrive Inactive");
                        int sharePointOnlineActiveIndex=header.indexOf("SharePoint Active");
                        int sharePointOnlineInActiveIndex=header.indexOf("SharePoint Inactive");
                        int sfbActiveIndex=header.indexOf("Skype For Business Active");
                        int sfbInActiveIndex=header.indexOf("Skype For Business Inactive");
                        int yammerActiveIndex=header.indexOf("Yammer Active");
                        int yammerInActiveIndex=header.indexOf("Yammer Inactive");
                        String[] record=records.get(0);
                        // A blank cell leaves that value at -1 instead of failing the whole
                        // report.
                        if(StringUtils.isNotBlank(record[exchangeOnlineActiveIndex])) {
                            exchangeOnlineActiveUsers=Long.parseLong(record[exchangeOnlineActiveIndex]);
                        }
                        if(StringUtils.isNotBlank(record[exchangeOnlineInActiveIndex])) {
                            exchangeOnlineInActiveUsers=Long.parseLong(record[exchangeOnlineInActiveIndex]);
                        }
                        if(StringUtils.isNotBlank(record[teamsActiveIndex])) {
                            teamsActiveUsers=Long.parseLong(record[teamsActiveIndex]);
                        }
                        if(StringUtils.isNotBlank(record[teamsInActiveIndex])) {
                            teamsInActiveUsers=Long.parseLong(record[teamsInActiveIndex]);
                        }
                        if(StringUtils.isNotBlank(record[oneDriveActiveIndex])) {
                            oneDriveActiveUsers=Long.parseLong(record[oneDriveActiveIndex]);
                        }
                        if(StringUtils.isNotBlank(record[oneDriveInActiveIndex])) {
                            oneDriveInActiveUsers=Long.parseLong(record[oneDriveInActiveIndex]);
                        }
                        if(StringUtils.isNotBlank(record[sharePointOnlineActiveIndex])) {
                            sharePointOnlineActiveUsers=Long.parseLong(record[sharePointOnlineActiveIndex]);
                        }
                        if(StringUtils.isNotBlank(record[sharePointOnlineInActiveIndex])) {
                            sharePointOnlineInActiveUsers=Long.parseLong(record[sharePointOnlineInActiveIndex]);
                        }
                        if(StringUtils.isNotBlank(record[sfbActiveIndex])) {
                            sfbActiveUsers=Long.parseLong(record[sfbActiveIndex]);
                        }
                        if(StringUtils.isNotBlank(record[sfbInActiveIndex])) {
                            sfbInActiveUsers=Long.parseLong(record[sfbInActiveIndex]);
                        }
                        if(StringUtils.isNotBlank(record[yammerActiveIndex])) {
                            yammerActiveUsers=Long.parseLong(record[yammerActiveIndex]);
                        }
                        if(StringUtils.isNotBlank(record[yammerInActiveIndex])) {
                            yammerInActiveUsers=Long.parseLong(record[yammerInActiveIndex]);
                        }
                        if(StringUtils.isNotBlank(record[office365ActiveIndex])) {
                            office365ActiveUsers=Long.parseLong(record[office365ActiveIndex]);
                        }
                        if(StringUtils.isNotBlank(record[office365InActiveIndex])) {
                            office365InActiveUsers=Long.parseLong(record[office365InActiveIndex]);
                        }
                    }
                }
                else {
                    AMLog.debug("Office365MainDataCollector::getServiceUserCounts()::" + resId + "::Unable to parse CSV of user count details (getOffice365ServicesUserCounts(period='D7')).");
                }

            }
            else {
                AMLog.debug("Office365MainDataCollector::getServiceUserCounts()::" + resId + "::Null response for getOffice365ServicesUserCounts(period='D7') API.");
            }
        }
        catch(Exception e){
            AMLog.debug("Office365MainDataCollector::getServiceUserCounts()::" + resId + "::Error occured in getting Service User Count details::Message="+e.getMessage());
            e.printStackTrace();
        }finally{
            // The CSV parser is closed on every path, including after an exception.
            csvUtil.closeCSVParser();
        }
        // All six rows are always written, in this fixed order, even if nothing could be read.
        toReturn.append("Exchange Online").append("|").append(o365Util.returnNoDataIfApplicable(exchangeOnlineActiveUsers)).append("|").append(o365Util.returnNoDataIfApplicable(exchangeOnlineInActiveUsers)).append("\n");
        toReturn.append("Microsoft Teams").append("|").append(o365Util.returnNoDataIfApplicable(teamsActiveUsers)).append("|").append(o365Util.returnNoDataIfApplicable(teamsInActiveUsers)).append("\n");
        toReturn.append("OneDrive").append("|").append(o365Util.returnNoDataIfApplicable(oneDriveActiveUsers)).append("|").append(o365Util.returnNoDataIfApplicable(oneDriveInActiveUsers)).append("\n");
        toReturn.append("Sharepoint Online").append("|").append(o365Util.returnNoDataIfApplicable(sharePointOnlineActiveUsers)).append("|").append(o365Util.returnNoDataIfApplicable(sharePointOnlineInActiveUsers)).append("\n");
        toReturn.append("Skype For Business").append("|").append(o365Util.returnNoDataIfApplicable(sfbActiveUsers)).append("|").append(o365Util.returnNoDataIfApplicable(sfbInActiveUsers)).append("\n");
        toReturn.append("Yammer").append("|").append(o365Util.returnNoDataIfApplicable(yammerActiveUsers)).append("|").append(o365Util.returnNoDataIfApplicable(yammerInActiveUsers)).append("\n");
        toReturn.append("<--table Office365ServiceUsersDetails ends-->").append("\n");
        // The tenant-wide active and inactive totals are written as key=value lines after the
        // table ends, not as table rows.
        toReturn.append("Office365Active").append("=").append(o365Util.returnNoDataIfApplicable(office365ActiveUsers)).append("\n");
        toReturn.append("Office365Inactive").append("=").append(o365Util.returnNoDataIfApplicable(office365InActiveUsers)).append("\n");
        return toReturn.toString();
    }
    
    /**
     * Builds one licence row for each subscribed SKU in the JSON "value" array. Missing numbers
     * default to -1 and are printed as no data.
     */
    private String getSubscribedLicenseDetails(HashMap<String, Properties> proxyChecks, Properties apiProps) {
        StringBuilder toReturn = new StringBuilder();
        toReturn.append("<--table Office365LicenseDetails starts-->").append("\n");
        toReturn.append("LicenseName|TotalLicenses|ConsumedLicenseCount|UnassignedLicenseCount|WarningUnitsCount|SuspendedUnitsCount|LicenseStatus").append("\n");
        try{
            String response= CloudUtility.getResponse("graph.microsoft.com", "G", "/v1.0/subscribedSkus?$select=capabilityStatus,consumedUnits,id,skuId,skuPartNumber,prepaidUnits", false, -1, proxyChecks, null, false, apiProps);
            if(StringUtils.isNotBlank(response)) {
                JSONObject responseObject = new JSONObject(response);
                JSONArray licenseArray = responseObject.optJSONArray("value");
                if(licenseArray!=null) {
                    String licenseName = null,capabilityStatus = null;
                    int total= -1,consumed =-1,unAssigned=-1,warning=-1,suspended=-1;
                    for(int index=0;index<licenseArray.length();index++){
                        try{
                            // The values are reset for every SKU, so a field missing from one
                            // entry never inherits the previous entry's number.
                            licenseName = null; capabilityStatus = null;total= -1;consumed =-1;unAssigned=-1;warning=-1;suspended=-1;
                            JSONObject licenseObject = licenseArray.optJSONObject(index);
                            if(licenseObject!=null){
                                licenseName = licenseObject.optString("skuPartNumber");
                                capabilityStatus = licenseObject.optString("capabilityStatus");
                                consumed =licenseObject.optInt("consumedUnits",-1);
                                JSONObject prepaidUnits = licenseObject.optJSONObject("prepaidUnits");
                                if(prepaidUnits!=null){
                                    total = prepaidUnits.optInt("enabled",-1);
                                    warning = prepaidUnits.optInt("warning",-1);
                                    suspended = prepaidUnits.optInt("suspended",-1);
                                    if(consumed!=-1 && total!=-1){
                                        // Unassigned licences are the enabled prepaid units minus
                                        // the consumed units. For example, 25 enabled and 20
                                        // consumed gives 5. The difference is computed only when
                                        // both numbers are known.
                                        unAssigned = total - consumed;
                                    }
                                }
                            }
                        }
                        catch(Exception e){
                            AMLog.debug("Office365MainDataCollector::getSubscribedLicenseDetails()::" + resId + "::Error occured while parsing license objects::Message="+e.getMessage());
                            e.printStackTrace();
                        }
                        // optString gives an empty string when skuPartNumber is absent, so such
                        // entries are skipped. A row is still written if the name was read before
                        // a per-entry exception.
                        if(StringUtils.isNotBlank(licenseName)){
                            toReturn.append(licenseName).append("|").append(o365Util.returnNoDataIfApplicable(total)).append("|");
                            toReturn.append(o365Util.returnNoDataIfApplicable(consumed)).append("|");
                            toReturn.append(o365Util.returnNoDataIfApplicable(unAssigned)).append("|").append(o365Util.returnNoDataIfApplicable(warning)).append("|");
                            toReturn.append(o365Util.returnNoDataIfApplicable(suspended)).append("|").append(o365Util.returnNoDataIfApplicable(capabilityStatus)).append("\n");
                        }
                    }
                }
                else {
                    AMLog.debug("Office365MainDataCollector::getSubscribedLicenseDetails()::" + resId + "::Null value in 'values' field from response returned for /v1.0/subscribedSkus API.");
                }
            }
            else {
                AMLog.debug("Office365MainDataCollector::getSubscribedLicenseDetails()::" + resId + "::Null response returned for /v1.0/subscribedSkus API.");
            }
        }catch(Exception e){
            AMLog.debug("Office365MainDataCollector::getSubscribedLicenseDetails()::" + resId + "::Error occured in getting Office365 License details::Message="+e.getMessage());
            e.printStackTrace();
        }
        toReturn.append("<--table Office365LicenseDetails ends-->").append("\n");
        return toReturn.toString();
    }
    
    /**
     * Reads the activation-counts CSV and passes the column positions, found by header name, to
     * the CSV helper. The helper builds the table rows in the same column order as the header line
     * above.
     */
    private String getOffice365ActivationDetails(HashMap<String, Properties> proxyChecks, Properties apiProps) {
        StringBuilder toReturn = new StringBuilder();
        toReturn.append("<--table Office365DeviceActivations starts-->").append("\n");
        toReturn.append("ActivationProductType|ActivationWindows|ActivationMac|ActivationAndroid|ActivationIOS").append("\n");
        CloudCSVUtil csvUtil = new CloudCSVUtil();
        try{
            // The response is parsed as CSV.
            String response= CloudUtility.getResponse("graph.microsoft.com", "G","/v1.0/reports/getOffice365ActivationCounts", false, -1, proxyChecks, null, false, apiProps);
            if(StringUtils.isNotBlank(response)) {
                csvUtil.initializeCSVReaderForString(new StringReader(response));
                if(csvUtil.parseCSV()) {
                    List<String> header=csvUtil.getHeaderList();
                    if(header!=null && header.size()>0 && csvUtil.getRecordsSize()>0) {
                        int productTypeIndex=header.indexOf("Product Type");
                        int windowsIndex=header.indexOf("Windows");
                        int macIndex=header.indexOf("Mac");
                        int androidIndex=header.indexOf("Android");
                        int iosIndex=header.indexOf("iOS");
                        String confOutput = csvUtil.getCONFFormattedRowsForTabularData(-1, null, productTypeIndex,windowsIndex,macIndex,androidIndex,iosIndex);
                        // When the helper returns no rows, the table is written with only its
                        // header and end markers.
                        if(StringUtils.isNotBlank(confOutput)) {
                        	toReturn.append(confOutput).append("\n");
                        }
                    }
                }
                else {
                    AMLog.debug("Office365MainDataCollector::getOffice365ActivationDetails()::" + resId + "::Unable to parse CSV response for office 365 activation details.");
                }
            }
            else {
                AMLog.debug("Office365MainDataCollector::getOffice365ActivationDetails()::" + resId + "::Null response recieved for /reports/getOffice365ActivationCounts API.");
            }
        }
        catch(Exception e){
            AMLog.debug("Office365MainDataCollector::getOffice365ActivationDetails()::" + resId + "::Error occured in getting Office365 activation details::Message="+e.getMessage());
            e.printStackTrace();
        }finally{
            csvUtil.closeCSVParser();
        }
        toReturn.append("<--table Office365DeviceActivations ends-->").append("\n");
        return toReturn.toString();
    }
    
    /**
     * Counts all users and the users with no assigned licence, then takes licensed users as the
     * difference. For example, 150 total and 30 unlicensed gives 120. If either count is missing,
     * the licensed count stays at -1.
     */
    private String getUserCounts(HashMap<String, Properties> proxyChecks, Properties apiProps) {
        StringBuilder toReturn = new StringBuilder();
        int totalUsers = -1,licensedUsers = -1,unLicensedUsers = -1;
        try{
            // The header map is modified in place, so the ConsistencyLevel header also stays on
            // the map held by apiProps and props for any later request.
            HashMap<String, String> requestHeaders = (HashMap<String, String>) apiProps.get("RequestHeaders");
            requestHeaders.put("ConsistencyLevel", "eventual");
            apiProps.put("RequestHeaders",requestHeaders);
            String response= CloudUtility.getResponse("graph.microsoft.com", "G", "/v1.0/users/$count", false, -1, proxyChecks, null, false, apiProps);
            if(StringUtils.isNotBlank(response)) {
                // The response body is expected to be a bare number. A non-numeric body throws,
                // and the catch below keeps the counts at -1.
                totalUsers = Integer.parseInt(response);
            }
            else {
                AMLog.debug("Office365MainDataCollector::getUserCounts()::" + resId + "::Null response from \'/v1.0/users/$count\' API.");
            }
            // Counts the users whose assigned-licence collection is empty, which gives the
            // unlicensed count. If the first request threw, this request is never made.
            response= CloudUtility.getResponse("graph.microsoft.com", "G", "/v1.0/users/$count?$filter=assignedLicenses/$count eq 0", false, -1, proxyChecks, null, false, apiProps);
            if(StringUtils.isNotBlank(response)) {
                unLicensedUsers = Integer.parseInt(response);
            }
            else {
                AMLog.debug("Office365MainDataCollector::getUserCounts()::" + resId + "::Null response from \'/v1.0/users/$count?$filter=assignedLicenses/$count eq 0\' API.");
            }
            if(totalUsers!=-1 && unLicensedUsers!=-1) {
                licensedUsers = totalUsers - unLicensedUsers;
            }
        }
        catch(Exception e){
            AMLog.debug("Office365MainDataCollector::getUserCounts()::" + resId + "::Error occured in getting user count::Message="+e.getMessage());
            e.printStackTrace();
        }
        // All three lines are always written. A count that was not obtained stays -1 and is
        // printed in the no-data form.
        toReturn.append("TotalUserCount").append("=").append(o365Util.returnNoDataIfApplicable(totalUsers)).append("\n");
        toReturn.append("UnlicensedUserCount").append("=").append(o365Util.returnNoDataIfApplicable(unLicensedUsers)).append("\n");
        toReturn.append("LicensedUserCount").append("=").append(o365Util.returnNoDataIfApplicable(licensedUsers)).append("\n");
        return toReturn.toString();
    }

}
