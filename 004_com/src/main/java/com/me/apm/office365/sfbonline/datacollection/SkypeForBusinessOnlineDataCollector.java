/*
 * Collects Skype for Business Online metrics for one tenant and reports them as key=value lines
 * with an embedded service health table. callMain copies the Office 365 credentials into the
 * generic keys the PowerShell helper reads and runs the metrics script. It splits off any error
 * text wrapped in marker strings, then appends the health table from Office365Util. Errors from
 * both stages collect in one buffer and become script_health or script_message lines plus
 * custom_dc_error lines at the end. Discovery and the authentication check both delegate to
 * Office365Util.authCheck.
 */
package com.me.apm.office365.sfbonline.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.office365.constants.Office365Constants;
import com.me.apm.office365.util.Office365Util;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.util.HashMap;
import java.util.Properties;

public class SkypeForBusinessOnlineDataCollector implements CustomDCInf, DiscoveryInterface{
    /**
     * Set in the constructor; getInstance builds a new helper each time, so each collector has its
     * own.
     */
    Office365Util o365Util = null;

	public SkypeForBusinessOnlineDataCollector() {
    	o365Util = Office365Util.getInstance();
    }

    @Override
    public Properties discover(Properties config) {
        // Discovery is only the credential check; the result carries the "authentication" and
        // "error" keys.
        Properties toreturn = CheckAuthentication(config);
        return toreturn;
    }
    
    @Override
	public Properties CheckAuthentication(Properties props) {
    	return o365Util.authCheck(props,"SkypeForBusinessOnline");
    }
    
    @Override
    public String callMain(Properties props) {
    	StringBuilder output = new StringBuilder();
    	String resId = props.getProperty("resourceid");
    	String scriptAvailability = "0"; 
    	// Timeout must be a numeric string; a missing or non-numeric value throws
    	// NumberFormatException here, before the try block.
    	int timeout = Integer.parseInt(props.getProperty("Timeout"));
        String tenantName = props.getProperty("Office365TenantName");
        String username = props.getProperty("Office365Useremail");
        String password = props.getProperty("Office365Password");
        StringBuilder errorMsg = new StringBuilder();
        // props is changed in place, so the caller sees these generic keys afterwards.
        props.setProperty("HostName", tenantName);
        props.setProperty("UserName", username);
        props.setProperty("Password", password);
        try { 
	            String sfbOutput = PowershellUtil.getPSOutput(props,"SkypeForBusinessOnlineMetrics.ps1",false,"","",timeout);
	        	AMLog.info("SkypeForBusinessOnline"+" :: Data Collection :: resourceid :: "+resId+" Office 365 tenant :: "+tenantName+" :: "+"Office365Metrics.ps1"+" script output :: "+sfbOutput);
	        	output.append("SkypeForBusinessOnlineTenant="+Office365Constants.servicesCommonNameMapping.get("SkypeForBusinessOnline")+"-"+tenantName+"\n");
	        	if(sfbOutput != null && !sfbOutput.trim().equals("")){
	        		// Script errors are wrapped in error markers after the metric output
	        		if(sfbOutput.indexOf("<--ErrorStarts-->") != -1){
	        			// Keeps the text between the two markers as the error and the text before
	        			// the start marker as metrics, e.g.
	        			// "a=1\n<--ErrorStarts-->bad<--ErrorEnds-->" gives error "bad<br>" and
	        			// output "a=1\n".
	        			errorMsg.append(sfbOutput.substring(sfbOutput.indexOf("<--ErrorStarts-->")+"<--ErrorStarts-->".length(), sfbOutput.indexOf("<--ErrorEnds-->"))).append("<br>");
		                sfbOutput = sfbOutput.substring(0,sfbOutput.indexOf("<--ErrorStarts-->"));
	        		}
	        		// Checked again because the script output may have been only an error block.
	        		if(sfbOutput != null && !sfbOutput.trim().equals("")){
	        			output.append(sfbOutput).append("\n");
	        		}
	        	}
	        	else{
	        		errorMsg.append(FormatUtil.getString("am.webclient.office365.error.NoOutputForScript")).append("<br>");
	        	}
	        	
	        	// The health table is appended even when the metrics script failed or returned
	        	// nothing.
	        	HashMap<String,String> serviceHealthData = o365Util.getServiceHealthData(props, "SkypeForBusinessOnline", tenantName, resId,timeout);
	        	output.append(serviceHealthData.get("output"));
	        	String serviceHealthError = serviceHealthData.get("errorMsg");
	        	// Swaps the generic "Error :" prefix for a localized retrieval message.
	        	if(serviceHealthError.contains("Error :"))
	        		serviceHealthError = serviceHealthError.replace("Error :", FormatUtil.getString("am.webclient.ms365.error.service.health.retrieval"));
	        	errorMsg.append(serviceHealthError);
	    } 
    	catch (Exception e) {
    		e.printStackTrace();
    		errorMsg.append(FormatUtil.getString("am.webclient.office365.error.ExceptionInDC")).append("<br>");
    		AMLog.debug("SkypeForBusinessOnline"+" :: Data Collection :: Exception occured for resourceid :: "+resId+" Office 365 tenant :: "+tenantName+" :: "+e.getMessage());
    	}
    	if( errorMsg != null && errorMsg.length() > 0){
    		// A connectivity failure from either script replaces every collected error with one
    		// no-connectivity message and sets availability to 1. Any other error is reported as
    		// script_health 1 with the full accumulated message.
    		if(errorMsg.indexOf(FormatUtil.getString("am.webclient.ps.sfbo.connectionfailed")) >= 0 || 
    				errorMsg.indexOf(FormatUtil.getString("am.webclient.ps.servicehealth.connectionfailed")) >= 0) {
    			scriptAvailability = "1";
    			errorMsg = new StringBuilder(FormatUtil.getString("am.webclient.ps.ms365.no.connectivity"));
        		output.append("script_message").append("=").append(errorMsg).append("\n");
    		}
    		else {
    			output.append("script_health").append("=").append("1").append("\n");
        		output.append("script_health_message").append("=").append(errorMsg).append("\n");
    		}
    		
    		// Both branches mark the run as an error and add the knowledge-base text to the
    		// message.
    		output.append("script_code").append("=").append("error").append("\n");	
    		output.append("custom_dc_error_code").append("=").append("error").append("\n");	
        	output.append("custom_dc_error_message").append("=").append(errorMsg).append(FormatUtil.getString("am.webclient.office365.kb")).append("\n");	
    	}
    	// Appended on every run, "0" unless a connectivity failure was detected.
    	output.append("script_availability").append("=").append(scriptAvailability).append("\n");
		return output.toString();
    }
}
