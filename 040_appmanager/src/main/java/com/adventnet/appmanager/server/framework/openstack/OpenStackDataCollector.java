/*
 * Runs one OpenStack data-collection poll and an authentication check through an external
 * collector, using the monitor's settings in a Properties object. callMain checks the resource id
 * and writes proxy settings and an optional global endpoint interface into that same Properties
 * object. It then hands them to the collector and turns the collector's result map into a string
 * through AgentUtil. CheckAuthentication drops any cached token for the resource before checking
 * credentials, then rewrites a reported error into localized text. Both paths change the caller's
 * Properties object in place.
 */
package com.adventnet.appmanager.server.framework.openstack;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.openstack.datacollection.OpenStackEUMDataCollector;

import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class OpenStackDataCollector implements CustomDCInf {

	@Override
	public String callMain(Properties props) {
		long currentTimeInMilliSeconds = System.currentTimeMillis();
		AMLog.debug("OpenStack | " + props.getProperty("resourceid") + " | Data collection is started | Authentication URL: " + props.get("baseAuthURL") + ", Project: " + props.getProperty("tenantName") + ", User: " + props.getProperty("username"));
		StringBuilder opnStkErrMsg = new StringBuilder();
		try {
    		String resourceID = (String) props.get("resourceid");
    		// A missing or empty id returns key=value lines that mark the script unavailable with
    		// error code "error", without calling the collector.
    		if (resourceID == null || resourceID.length() == 0) {
    			opnStkErrMsg.append("script_availability=0\n");
    			opnStkErrMsg.append("script_message=Resource ID is not available\n");
    			opnStkErrMsg.append("custom_dc_error_message=Resource ID is not available\n");
    			opnStkErrMsg.append("custom_dc_error_code=error\n");
    			return opnStkErrMsg.toString();
    		}
    		// Proxy details are copied in only when the monitor asks for a proxy ("YES" in any
    		// case) and the global useproxy setting is on. Otherwise isProxyRequired is written as
    		// "false", and a setup hint is logged if the monitor wanted a proxy.
    		boolean isProxyRequired = "YES".equalsIgnoreCase(props.getProperty("isProxyNeeded"));
    		if (isProxyRequired && DBUtil.getGlobalConfigValueasBoolean("useproxy")) {
        		props.put("isProxyRequired", "true");
        		Properties proxyProp = ProxyUtil.getProxyProps(false);
        		props.put("proxyHost", proxyProp.getProperty("host"));
        		props.put("proxyPort", proxyProp.getProperty("port"));
        		props.put("proxyUsername", proxyProp.getProperty("username"));
        		props.put("proxyPassword", proxyProp.getProperty("password"));
        	} else if (isProxyRequired) {
    			props.put("isProxyRequired", "false");
    			AMLog.debug("OpenStack | Need to configure the Proxy. To do, go to Admin > Product Settings > Connectivity > Proxy Server > Use a proxy server for configure the proxy.");
        	} else {
        		props.put("isProxyRequired", "false");
        	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		
		setCustomURLInterfaceInProps(props);
		
		OpenStackEUMDataCollector openStackEUMDC = new OpenStackEUMDataCollector();
		// The collector reads the props as enriched above, including proxy and interface keys.
		HashMap hm = openStackEUMDC.startDatacollection(props);

		AMLog.debug("OpenStack | " + props.getProperty("resourceid") + " | Data collection completed in " + (System.currentTimeMillis() - currentTimeInMilliSeconds) + " ms | Authentication URL: " + props.get("baseAuthURL") + ", Project: " + props.getProperty("tenantName") + ", User: " + props.getProperty("username"));
		return AgentUtil.getInstance().getResultString(hm);
	}

	@Override
	public Properties CheckAuthentication(Properties props) {
		AMLog.debug("OpenStack | Check authentication starts | Authentication URL: " + props.get("baseAuthURL") + ", Project: " + props.getProperty("tenantName") + " and User:" + props.getProperty("username"));
		try {

			OpenStackEUMDataCollector openStackEUMDC = new OpenStackEUMDataCollector();
			// Sets credentialCheck=true in the props before the collector reads them.
			props.setProperty("credentialCheck", "true");

			// Clearing the cached token for this resource id makes the check authenticate afresh
			// instead of reusing a token. The step is skipped when no resource id is present.
			if(props.getProperty("resourceid") != null){
				OpenStackEUMDataCollector.clearTokenFromCache(props.getProperty("resourceid"));
			}
			openStackEUMDC.checkAuthentication(props);
			// The collector reports failure by setting "error" in the same props. That value is
			// treated as a message key and resolved with the URL property as its argument.
			if(props.containsKey("error") && props.getProperty("error") != null){
				AMLog.debug("OpenStack | Check authentication | Authentication URL: " + props.get("baseAuthURL") + ", Project: " + props.getProperty("tenantName") + " and User:" + props.getProperty("username") + " Error Message: " + FormatUtil.getString(props.getProperty("error"), new String[]{props.getProperty("URL")}));
				props.setProperty("error", FormatUtil.getString(props.getProperty("error"), new String[] {props.getProperty("URL")}));
			}
			return props;
			
		} catch(Exception e){
			// Any exception sets authentication=failed and a fixed localized error, and the props
			// are still returned instead of the exception being thrown.
			AMLog.debug("OpenStack | Check authentication | Authentication URL: " + props.get("baseAuthURL") + ", Project: " + props.getProperty("tenantName") + " and User:" + props.getProperty("username") + " Error Message: " + e.getMessage());
			e.printStackTrace();
			props.put("authentication", "failed");
			props.put("error", FormatUtil.getString("am.webclient.discovery.host.authentication.text2"));
		}
		return props;
	}
	
	/**
	 * Reads am.openstack.interface.url from global config, defaulting to empty. When the value is
	 * non-blank it is stored lower-cased as customURLInterface, so "Internal" becomes "internal";
	 * otherwise the props are left unchanged.
	 */
	private static void setCustomURLInterfaceInProps(Properties props) {
		String customURLInterface = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.openstack.interface.url", "");
		if (StringUtils.isNotBlank(customURLInterface)) {
			AMLog.info("OpenStack | Custom interface set | Resource ID: " + props.getProperty("resourceid") + " , Interface: " + customURLInterface);
			props.setProperty("customURLInterface", customURLInterface.toLowerCase());
		}
	}

}
