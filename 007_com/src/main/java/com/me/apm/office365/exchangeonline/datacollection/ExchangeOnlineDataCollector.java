/*
 * Collects Exchange Online monitoring data for one Office 365 tenant and returns it as
 * newline-separated key=value text. Discovery and the authentication check both delegate to
 * Office365Util.authCheck with the "ExchangeOnline" service name. callMain runs a PowerShell
 * metrics script and then appends service health data. Errors from the script's markers, from
 * service health or from any exception are merged into one message, which decides the status keys
 * appended at the end.
 */
package com.me.apm.office365.exchangeonline.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.office365.constants.Office365Constants;
import com.me.apm.office365.util.Office365Util;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class ExchangeOnlineDataCollector implements CustomDCInf,DiscoveryInterface{

	Office365Util o365Util = null;

	public ExchangeOnlineDataCollector() {
		o365Util = Office365Util.getInstance();
	}

	@Override
	public Properties discover(Properties config) {
		Properties toreturn = CheckAuthentication(config);
		return toreturn;
	}

	@Override
	public Properties CheckAuthentication(Properties props)
	{
		return o365Util.authCheck(props, "ExchangeOnline"); 
	}

	@Override
	public String callMain(Properties props)
	{
		StringBuilder output = new StringBuilder();

		String resId = props.getProperty("resourceid");
		String scriptAvailability = "0";

		// Timeout must be present and numeric, because this parse runs before the try block and a
		// failure here leaves callMain without producing output.
		int timeout = Integer.parseInt(props.getProperty("Timeout"));
		String tenantName = props.getProperty("Office365TenantName");
		String username = props.getProperty("Office365Useremail");
		String password = props.getProperty("Office365Password");

		StringBuilder errorMsg = new StringBuilder();
		// The tenant name and credentials are copied into the generic host keys on props, which is
		// then passed whole to the PowerShell and service health calls below.
		props.setProperty("HostName", tenantName);
		props.setProperty("UserName", username);
		props.setProperty("Password", password);


		try{

			Properties dcComponents = (Properties) props.get("DCComponents");
			// With no DCComponents both flags are false. A map that lacks a key yields null, which
			// fails when unboxed at the if below and ends in the catch.
			Boolean collectMailboxData = dcComponents != null ? (Boolean) dcComponents.get("EXOTOPMAILBOXESBYSIZE") : false;
			Boolean collectInactiveUsersData = dcComponents != null ? (Boolean) dcComponents.get("EXOINACTIVEMAILBOXUSERS") : false;
			
			String metricsList = "";
			if(collectMailboxData)
			{
				metricsList = "TopMailboxes" ;
			}
			if(collectInactiveUsersData)
			{
				// With both flags set, the list is "TopMailboxes,InactiveMailboxes". With only the
				// inactive flag set, it is "InactiveMailboxes".
				metricsList = "".equals(metricsList) ? "InactiveMailboxes" : metricsList + ",InactiveMailboxes";
			}
			
			ArrayList<String> psArgs = new ArrayList<String>();
			// An empty list passes no metric argument to the script.
			if(!"".equals(metricsList))
				psArgs.add(metricsList);

			String exoPsOutput = PowershellUtil.getPSOutputWithPb(props, "ExchangeOnlineMetrics.ps1", false,psArgs,"",timeout);
			AMLog.info("ExchangeOnline :: Data Collection :: resourceid :: "+resId+" Office 365 tenant :: "+ tenantName + " :: " +  "Office365Metrics.ps1" + " script output :: " + exoPsOutput); 

			// The tenant line is written first, even when the script later fails.
			output.append("ExchangeOnlineTenant=").append(Office365Constants.servicesCommonNameMapping.get("ExchangeOnline")).append("-").append(tenantName).append("\n");

			if(exoPsOutput != null && !exoPsOutput.trim().equals("")){

				if (exoPsOutput.indexOf("<--ErrorStarts-->") != -1) {
					errorMsg.append(exoPsOutput.substring(exoPsOutput.indexOf("<--ErrorStarts-->")+"<--ErrorStarts-->".length(), exoPsOutput.indexOf("<--ErrorEnds-->")));
					// A timeout adds an extra hint to the error text.
					if(errorMsg.indexOf(FormatUtil.getString("am.webclient.ps.timeoutexceeded")) >= 0){
						errorMsg.append(FormatUtil.getString("am.webclient.exonline.timeout.error.useexomodule"));
					}

					errorMsg.append("<br>");
					// Only the text before the start marker is kept as metric output, so anything
					// after the end marker is dropped.
					exoPsOutput = exoPsOutput.substring(0, exoPsOutput.indexOf("<--ErrorStarts-->"));

				}
				if(!exoPsOutput.trim().equals("")){
					output.append(exoPsOutput).append("\n");
				}
			}else{
				errorMsg.append(FormatUtil.getString("am.webclient.office365.error.NoOutputForScript")).append("<br>");
			}
			// Service health output is appended whether or not the script succeeded.
			HashMap<String, String> serviceHealthData = o365Util.getServiceHealthData(props, "ExchangeOnline", tenantName,resId,timeout);
			output.append(serviceHealthData.get("output"));

			String serviceHealthError = serviceHealthData.get("errorMsg");
			// The generic "Error :" prefix is replaced with a localized retrieval message.
			if(serviceHealthError.contains("Error :")){
				serviceHealthError = serviceHealthError.replace("Error :", FormatUtil.getString("am.webclient.ms365.error.service.health.retrieval"));
			}
			errorMsg.append(serviceHealthError);

		} catch (Exception e) {
			e.printStackTrace();
			errorMsg.append(FormatUtil.getString("am.webclient.office365.error.ExceptionInDC")).append("<br>");

			AMLog.debug("ExchangeOnline :: Data Collection :: Exception occured for resourceid :: "+resId+" Office 365 tenant :: "+ tenantName + " :: " +  e.getMessage()); 

		}

		if(errorMsg != null && errorMsg.length() > 0){
			//If there is no connectivity, set 'script_availability' to '1' and report a connectivity message
			if(errorMsg.indexOf(FormatUtil.getString("am.webclient.ps.exo.connectionfailed")) >= 0
					|| errorMsg.indexOf(FormatUtil.getString("am.webclient.ps.servicehealth.connectionfailed")) >= 0){
				// A connectivity failure discards all other collected errors and reports only the
				// no-connectivity message.
				scriptAvailability = "1";
				errorMsg = new StringBuilder(FormatUtil.getString("am.webclient.ps.ms365.no.connectivity"));
				output.append("script_message").append("=").append(errorMsg).append("\n");
			}else{
				output.append("script_health").append("=").append("1").append("\n");
				output.append("script_health_message").append("=").append(errorMsg).append("\n");
			}

			// Both error branches set the custom error code and message.
			output.append("custom_dc_error_code").append("=").append("error").append("\n");
			output.append("custom_dc_error_message").append("=").append(errorMsg).append(FormatUtil.getString("am.webclient.office365.kb")).append("\n");

		}

		// script_availability is always written last. It is "0" unless a connectivity failure was
		// detected.
		output.append("script_availability").append("=").append(scriptAvailability).append("\n"); 

		return output.toString();

	}

}
