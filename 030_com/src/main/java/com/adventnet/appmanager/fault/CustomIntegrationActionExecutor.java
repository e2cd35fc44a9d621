/*
 * Runs a configured custom integration action for an alert and records the outcome in the caller's
 * result table. The alert's substitution values and its severity are packed into a Properties set
 * under "alertProperties". The proxy settings are looked up, and that set is then handed to the
 * webhook service's template-profile trigger. The service's reply, or any exception, is turned
 * into "status" and "message" entries on the same table, which is returned.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.model.ProxyProps;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;
import com.adventnet.me.opmanager.service.tpiservice.service.WebhookService;
import com.me.apm.tpiservice.CustomIntegrationWebhookServiceHandler;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public class CustomIntegrationActionExecutor {
	
	/**
	 * Mutates the passed-in result table and returns that same instance, so callers can read the
	 * status from either reference.
	 */
	public static Hashtable executeCustomIntegrationAction(int actionID, String severity, String entity, Hashtable result, long resID) {
       try {
            WebhookService customIntegrationActionService = (WebhookService) CustomIntegrationWebhookServiceHandler.getInstance().getService();
			AMLog.logAddOnIntegration("CustomActionExecutor :: executeCustomAction | actionID: "+actionID+""+" | severity: "+severity+""+" | resID: "+resID);
			
            Map<String, Properties> dynamicVariables = new HashMap<>();
            Properties alertProp = new Properties();  // alertProperties
			// Entries with a null key or value are skipped because Properties, being a Hashtable,
			// throws NullPointerException on null keys or values.
			if(result.get("replacevalues") != null){
                HashMap<String, String> replaceValues = (HashMap)result.get("replacevalues");
				for (Map.Entry<String, String> entry : replaceValues.entrySet()) {		
					if (entry.getKey() != null && entry.getValue() != null) {
						  alertProp.put(entry.getKey(),entry.getValue());
					}
				}
			}

            // Put after the copy loop, so a "stringseverity" entry from replacevalues is
            // overwritten by the severity argument.
            alertProp.put("stringseverity",severity);
			dynamicVariables.put("alertProperties",alertProp);
            Properties apmProxyProps = ProxyUtil.getProxyProps(true);
            ProxyProps proxyProps = TPIService.propsToProxyprops(apmProxyProps);
            boolean isProxyEnabled = false;
            // A null conversion means no proxy is configured, so the trigger runs with the proxy
            // disabled; otherwise the excluded hosts are written into a static field shared across
            // calls.
            if(proxyProps!=null){
                isProxyEnabled = true;
                TPIConstants.proxyExcludedHosts = proxyProps.getExcludedHosts();
            }
			Map<String, Object> response =  customIntegrationActionService.triggerCITemplateProfile("Notification Profile", String.valueOf(actionID), severity, entity, dynamicVariables, null, isProxyEnabled);
			// A missing "triggerSuccess" key is treated the same as false, giving a failure
			// status.
			if(response.get("triggerSuccess")!= null && (Boolean)response.get("triggerSuccess")){
				result.put("status", "success");
				result.put("message", "Custom action executed successfully. actionID: "+actionID+" | entity: "+entity+" | severity: "+severity);
				AMLog.logActionInfo("CustomIntegrationAction :: executeCustomIntegrationAction | Response: "+response+" | CustomActionExecutor :: executeCustomAction | result: "+result);
			} else{
                result.put("status", "failure");
                result.put("message", "Custom action execution failed. actionID: "+actionID+" | entity: "+entity+" | severity: "+severity);
				AMLog.logActionInfo("CustomIntegrationAction :: executeCustomIntegrationAction | Response: "+response+" | CustomActionExecutor :: executeCustomAction | result: "+result);
            } 
       } catch (Exception e) {
		  e.printStackTrace();
          AMLog.logAddOnIntegration("CustomIntegrationAction :: executeCustomIntegrationAction | Exception: "+e.getMessage());
          result.put("status", "failure");
          result.put("message", "Custom action execution failed. actionID: "+actionID+" | entity: "+entity+" | severity: "+severity);
       }
       return result;
    }
}
