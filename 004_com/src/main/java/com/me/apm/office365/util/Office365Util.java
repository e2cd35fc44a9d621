/*
 * Holds Office 365 helpers that run PowerShell scripts through PowershellUtil, passing credentials
 * under the HostName, UserName and Password keys. authCheck validates the timeout, runs the
 * connectivity script and reduces its output to a two-key pass/fail result. getServiceHealthData
 * optionally runs the service health script with separate app credentials. It wraps the result
 * between service-specific table start and end markers and returns it with any error text. The
 * class keeps no state between calls.
 */
package com.me.apm.office365.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.office365.constants.Office365Constants;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.util.HashMap;
import java.util.Properties;

public class Office365Util {

    /**
     * Returns a new object on every call rather than a shared one.
     */
    public static Office365Util getInstance() {
    	return new Office365Util();
    }
    
	/**
	 * Returns "authentication" as the localized passed or failed text and "error" as the message
	 * to show; it never throws.
	 */
	public Properties authCheck(Properties props,String monitorType) {
    	Properties authresult = new Properties();
    	String tenantName = props.getProperty("Office365TenantName");
        String username = props.getProperty("Office365Useremail");
        String password = props.getProperty("Office365Password");
        
        // PowershellUtil reads these generic keys, so the Office 365 values are copied over in the
        // caller's props.
        props.setProperty("HostName", tenantName);
        props.setProperty("UserName", username);
        props.setProperty("Password", password);
        String availmess = FormatUtil.getString("Authentication Passed");
        String authentication = FormatUtil.getString("passed");
        String credtest = "";
        // Stays 0 if Timeout is missing or non-numeric, and the check below then rejects it.
        int timeout = 0;
        
        try{
        	timeout = Integer.parseInt(props.getProperty("Timeout"));
        }catch(Exception e){
        	e.printStackTrace();
        	AMLog.debug(monitorType+" :: CheckAuthentication :: ResourceId :: "+props.getProperty("resourceid")+" :: Invalid timeout value in check authentication : "+props.getProperty("Timeout"));
        }
        // For example, a timeout of 60 fails at once without running the script, while 120 goes on
        // to the connectivity test.
        if(timeout < 120){
        	authentication = FormatUtil.getString("failed");
       		availmess = FormatUtil.getString("am.powershell.invalid.timeout");
        }
        else{
            try { 
    	        	credtest = PowershellUtil.getPSOutput(props,"Office365CheckConnectivity.ps1",false,monitorType,"",timeout);
    	        	 
    	        	// The script signals failure in its output; stripping the markers and prefix
    	        	// turns "<--ErrorStarts-->Error : bad login<--ErrorEnds-->" into "bad login".
    	        	if(credtest != null && credtest.indexOf("Error :") != -1){
    		        	authentication = FormatUtil.getString("failed");
    		        	availmess = credtest.replace("<--ErrorStarts-->","").replace("<--ErrorEnds-->", "").replace("Error : ", "");
    		        }
    		    	else if(credtest == null || "".equals(credtest)) {
    		    		authentication = FormatUtil.getString("failed");
    		    		availmess = FormatUtil.getString("am.webclient.office365.authfailed");
    		    	}
    	        	
    	    } 
        	catch (Exception e){
        		e.printStackTrace();
    			AMLog.debug(monitorType+" :: CheckAuthentication :: Exception Occured for :: "+tenantName+" :: "+e.getMessage());
    			authentication = FormatUtil.getString("failed");
    			availmess = FormatUtil.getString("am.webclient.office365.authfailed");
    		}
        }
    	authresult.setProperty("authentication", authentication);
		authresult.setProperty("error", availmess);
		AMLog.debug(monitorType+" :: CheckAuthentication :: for :: "+tenantName+" :: "+authresult);
    	return authresult;
    }
    
    /**
     * The output always begins with the start marker and header row and ends with the end marker,
     * so callers get a table even when health is disabled or fails. Problems go only into
     * errorMsg, each ending in "<br>".
     */
    public HashMap<String,String> getServiceHealthData(Properties props, String monitorType, String tenantName, String resId,int timeout) {
    	HashMap<String,String> toReturn = new HashMap<>();
    	StringBuilder output = new StringBuilder();
    	StringBuilder errorMsg = new StringBuilder();
    	output.append(Office365Constants.serviceHealthTableStarts.get(monitorType)).append("\n");
		output.append("ServiceFeatureName | Status | AffectedTenantCount | AffectedUserCount | LastUpdatedTime | Description ").append("\n");
    	
	    // Runs only when ServiceHealth equals "true" ignoring case.
	    if(props.getProperty("ServiceHealth") != null && "True".equalsIgnoreCase(props.getProperty("ServiceHealth"))) {
	    	
    		// All three app credentials must be non-blank, or a localized invalid-arguments error
    		// is recorded instead.
    		if(props.getProperty("TenantID") != null && !"".equals(props.getProperty("TenantID").trim())
    				&& props.getProperty("ClientID") != null && !"".equals(props.getProperty("ClientID").trim())
    				&& props.getProperty("ClientSecret") != null && !"".equals(props.getProperty("ClientSecret").trim())) {
    			
    				try {
    					// A separate Properties keeps the app credentials from overwriting the
    					// tenant credentials already under the same keys in props.
    					Properties p = new Properties();
    					p.setProperty("HostName", props.getProperty("TenantID"));
    					p.setProperty("UserName", props.getProperty("ClientID"));
    					p.setProperty("Password", props.getProperty("ClientSecret"));
    					p.setProperty("resourceid", resId);
    					String serviceHealth =  "";
    					String services = props.getProperty("Office365Services");
    					// Teams health also covers Skype for Business Online when that service isn't monitored on its own
    					if("MicrosoftTeams".equals(monitorType) && !services.contains("SkypeForBusinessOnline")) {
    						serviceHealth =  PowershellUtil.getPSOutput(p,"Office365ServiceHealth.ps1",false,Office365Constants.servicesDisplayName.get(monitorType)+" "+Office365Constants.servicesDisplayName.get("SkypeForBusinessOnline"),"",timeout);	
    					}
    					else{
    						serviceHealth =  PowershellUtil.getPSOutput(p,"Office365ServiceHealth.ps1",false,Office365Constants.servicesDisplayName.get(monitorType),"",timeout);	
    					}
    					// Same marker split as the metrics output; the text before the start
    					// marker stays as table rows.
    					if(serviceHealth != null && serviceHealth.indexOf("<--ErrorStarts-->") != -1){
        	        		errorMsg.append(serviceHealth.substring(serviceHealth.indexOf("<--ErrorStarts-->")+"<--ErrorStarts-->".length(), serviceHealth.indexOf("<--ErrorEnds-->"))).append("<br>");
        	        		serviceHealth = serviceHealth.substring(0,serviceHealth.indexOf("<--ErrorStarts-->"));
        		        }
        		        if(serviceHealth != null){
        		        	output.append(serviceHealth).append("\n");
        		        }
    				}
    				catch(Exception e) {
    					e.printStackTrace();
    					AMLog.debug(monitorType+" :: Data Collection :: Exception occured while fetching service health details for resourceid :: "+resId+" Office 365 account :: "+tenantName+" :: "+e.getMessage());
    					// The exception detail goes only to the log; the returned message is
    					// generic.
    					errorMsg.append(FormatUtil.getString("am.webclient.ps.servicehealth.error")).append("<br>");
    				}
    			}
    		else{
    			errorMsg.append(FormatUtil.getString("am.webclient.ps.servicehealth.invalidarguments")).append("<br>");
    		}
    	}
    	else {
    		errorMsg.append(FormatUtil.getString("am.webclient.ps.servicehealth.notenabled")).append("<br>");
    	}
    	
    	output.append(Office365Constants.serviceHealthTableEnds.get(monitorType)).append("\n");
    	
    	// Both keys are always present, and errorMsg is "" when nothing went wrong, so callers can
    	// call contains on it directly.
    	toReturn.put("output", output.toString());
    	toReturn.put("errorMsg", errorMsg.toString());
    	return toReturn;
    }
}
