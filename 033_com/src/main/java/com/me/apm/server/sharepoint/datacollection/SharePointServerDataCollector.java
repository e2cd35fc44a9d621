/*
 * Collects monitoring data for a SharePoint server or farm member and returns it as
 * newline-separated key=value text mixed with tagged tables. callMain is the entry point. It may
 * first detect the installed major version over WMI and rewrite the stored monitor arguments, then
 * calls CheckAuthentication. On success it gathers metrics in one of two ways: many WMI
 * performance-counter queries, one helper per counter group, mostly funnelled through
 * getDataFromClasses, or, when PowerShell is enabled, scripts whose CSV rows getPSOutput turns
 * into tables or key=value blocks. In farm mode addFarmMonitors also creates or joins a monitor
 * group and registers the other farm servers as monitors. The Properties object passed everywhere
 * carries the settings in and also carries state between calls, such as script rows under "Raw CSV
 * Output" and the "tablename" set by the table helpers.
 */
package com.me.apm.server.sharepoint.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.discovery.CreateNewMo;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.appmanager.util.WMIUtil;
import com.me.apm.server.powershell.util.PowershellUtil;
import com.me.apm.server.sharepoint.constants.SPConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

 /**
  * Implements CustomDCInf through its two overridden methods, CheckAuthentication and callMain;
  * every other public method here is a helper that callMain reaches directly or through another
  * helper.
  */
 public class SharePointServerDataCollector implements CustomDCInf{
	 
	 
		
	/**
	 * Returns a Properties holding "authentication" set to passed or failed, plus "error" whenever
	 * it failed. When the connectivity probe itself fails, it also sets "availability" to 1 if the
	 * Windows host is unreachable and 0 otherwise. The probe is a WMI query or, with PowerShell
	 * enabled, the TestConnectivity.ps1 script. A passing probe is then cross-checked against the
	 * SharePoint major version detected on the host. A version mismatch fails without setting
	 * "availability".
	 */
	@Override
	public Properties CheckAuthentication(Properties props) {
		Properties authresult = new Properties();
		String availmess = null;
		boolean authentication = false;
		String appVersion = "-1";
		String host = props.getProperty("HostName");
		String username = props.getProperty("UserName");
		String password = props.getProperty("Password");
		// Defaults to 300 when Timeout is absent; a non-numeric value throws NumberFormatException
		// out of this method.
		int timeout = Integer.parseInt(props.getProperty("Timeout", "300"));
		boolean isPowershellEnabled = Boolean.parseBoolean(props.getProperty("Powershell","FALSE"));
		// authMode is "CredSSP" only when the CredSSP property is exactly "Yes" (case-sensitive);
		// otherwise it is the empty string, which is still passed to the scripts as an argument.
		String authMode = props.getProperty("CredSSP") != null && props.getProperty("CredSSP").equals("Yes") ? "CredSSP" : "";

		if (!isPowershellEnabled) {
			WMIDataCollector wl = new WMIDataCollector();
			// A single raw processor counter query serves only as a reachability and credential
			// probe; its values are not used, and any ErrorMsg in the result counts as failure.
			String wmiquery = "Select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
			Properties output = wl.getData(host, username, password, wmiquery, new Vector(), "wmiget.vbs");
			if (output.get("ErrorMsg") != null) {
				{
					// Two well-known WMI error texts are swapped for localized messages; any other
					// error text is passed through unchanged as the failure reason.
					if (((String)output.get("ErrorMsg")).indexOf("The RPC server is unavailable")!=-1)
					{
						availmess = FormatUtil.getString("am.webclient.sharepoint.rpcerror.text");
					}
					else if (((String)output.get("ErrorMsg")).indexOf("Access is denied")!=-1)
					{
						availmess = FormatUtil.getString("am.webclient.sharepoint.accessdenied.text");
					}
					else
					{
						availmess = (String)output.get("ErrorMsg");
					}
				}

			} else {
				authentication = true;
			}
		}
		else {
			List<String[]> outputFromScript = null;
			// SPType is compared case-insensitively against "Farm"; when it is absent the default
			// "SPServer" selects single-server mode.
			boolean farmtype = props.getProperty("SPType", "SPServer").equalsIgnoreCase("Farm");
			try {

				ArrayList<String> psArgs = new ArrayList<String>();
				// In farm mode the script receives "FarmType" followed by the escaped authMode; in
				// single-server mode it receives no arguments.
				if (farmtype) {
					psArgs.add("FarmType");
					psArgs.add(WMIUtil.escapePSArgs(authMode));
				}
				// The script's CSV rows are read back from props under "Raw CSV Output" rather
				// than from a return value, so props is both input and output of this call.
				PowershellUtil.getPSOutputWithPb(props, "TestConnectivity.ps1", true, psArgs, "", timeout, "OutputfromCSV");
				if (props.get("Raw CSV Output") != null) {
					outputFromScript = (List<String[]>) props.get("Raw CSV Output");
				}
			} catch (Exception e) {
				e.printStackTrace();
				availmess = e.getMessage();
			}
			// With no rows the method returns at once with the timeout message. It skips both the
			// version cross-check and the host reachability check, so "availability" is not set on
			// this path.
			if (outputFromScript == null || outputFromScript.size() == 0) {
				AMLog.debug("SharePointServerDataCollector :: " + "::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + ":::" + " No data is collected from the application server. Exiting data collector.");
				availmess = FormatUtil.getString("am.sharepoint.timeoutError");
				authresult.setProperty("authentication", "failed");
				authresult.setProperty("error", availmess);
				return authresult;
			}
			List<String[]> allRecords = outputFromScript;
			// Only the first cell of the first row is inspected; any further rows the script
			// writes are ignored here.
			String msg = (allRecords.get(0))[0].toString();
			AMLog.debug("Output of TestConnectivity:::" + "resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + ":::" + msg);
			if (msg.indexOf("Error: Test connection with remote server failed")!=-1)
			{
				availmess = FormatUtil.getString("am.powershell.pserrormsg");
			}
			else
			{
				// The first cell is expected to hold space-separated tokens "<code> <version>
				// [<serverCount>]". For example, "2 5.1 3" gives errcode 2, version 5.1 and
				// serverCount 3, which passes. With fewer than two tokens none of the checks below
				// run, and authentication stays false.
				String[] output=msg.split(" ");
				if (output.length >= 2) {
					int errcode;
					try {
						errcode = Integer.parseInt(output[0]);
					} catch (NumberFormatException nfe) {
						// A non-numeric first token becomes code 0, which then maps to the generic
						// PowerShell error message below.
						errcode = 0;
					}
					float version = -1.0f;
					int serverCount = -1;
					// A bad version or server count only leaves -1 in place. The error code is
					// parsed before this block, and a non-numeric first token counts as code 0.
					try {
						 version = Float.parseFloat(output[1]);
						if(output.length==3){
							 serverCount = Integer.parseInt(output[2]);
						}
					} catch (NumberFormatException nfe) {
						nfe.printStackTrace();
					}

					// Only codes 0, 1 and 5 produce a failure message. Any other code, such as 2,
					// leaves availmess null and counts as success unless the farm check below
					// applies.
					if (errcode==0)
					{
						availmess = FormatUtil.getString("am.powershell.pserrormsg");
					}
					else if (errcode==1)
					{
						availmess = FormatUtil.getString("am.powershell.psErrorOne");
					}
					else if (errcode==5)
					{
						availmess = FormatUtil.getString("am.powershell.psErrorFive");
					}
					// A farm that reports one server or none fails even when the code was a
					// success, and this message replaces any earlier one. For example, "2 5.1 1"
					// with SPType Farm fails. A missing count stays -1 and skips this check.
					if(farmtype && serverCount!=-1 && serverCount<=1){
						availmess = FormatUtil.getString("am.powershell.psSingleServerFarm");
					}
					if (availmess==null)
					{
						authentication = true;
					}
					AMLog.debug("SharePointServerDataCollector::::" + "resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + ":::::" + "PowerShell Version Installed on server:: " + version);
				}
			}
		}
		// checkVersion is called with true, so it only reads the version and writes nothing to the
		// database. The detected major must match the configured Version: 2016 or 2019 needs 16,
		// 2013 needs 15, 2010 needs 14 and 2007 needs 12. A result of "-1" means no supported
		// installation was found, which gives a separate message from a plain mismatch.
		if (authentication) {
			appVersion = checkVersion(props, true);

			if (  ((props.getProperty("Version", "null").equals("2016") || props.getProperty("Version", "null").equals("2019")) && appVersion.equalsIgnoreCase("16")  )
            		|| ((props.getProperty("Version", "null")).equals("2013") && appVersion.equalsIgnoreCase("15") )
            		|| ((props.getProperty("Version", "null")).equals("2010") && appVersion.equalsIgnoreCase("14") )
            		|| ((props.getProperty("Version", "null")).equals("2007") && appVersion.equalsIgnoreCase("12") ) ){
                	authentication =true;
                }
			else{
				if (appVersion.equals("-1")){
					authentication =false;
					availmess = FormatUtil.getString("am.sharepoint.noSharePointError");
				}
				else{
					authentication = false;
					availmess = FormatUtil.getString("am.sharepoint.versionError");
				}
			}
		}
		else{
			// Runs only when the probe failed. An unreachable host replaces the error text with a
			// ping-failure message and marks availability 1. A reachable host keeps the probe's
			// message and marks availability 0.
			if (!WMIUtil.checkWindowsServerAvailability(props.getProperty("HostName"),props.getProperty("resourceid")))	{
				availmess = FormatUtil.getString("am.webclient.msdynamics.crm.pingfailed",new String[] {props.getProperty("HostName")});
				authresult.setProperty("availability", "1");
			}
			else{
				authresult.setProperty("availability", "0");
			}
		}
		// "error" is written only on failure, so callers read it only when "authentication" is
		// "failed".
		authresult.setProperty("authentication", authentication ? "passed" : "failed");
		if (!authentication){
			authresult.setProperty("error", availmess);
		}
		return authresult;
	}
		
	/**
	 * Builds the poll result as lines of key=value text and tagged table blocks in a fixed order.
	 * First comes optional version detection, then the dcstarted guard, then authentication, then
	 * either the WMI counter groups or the PowerShell scripts. On authentication failure or
	 * dcstarted=1 it returns only the status keys. An exception during collection is printed, and
	 * whatever text was built up to that point is still returned.
	 */
	@Override
	public String callMain(Properties props) {
		String version = props.getProperty("Version");
		int dcStarted = 1;
		String appVersion = "-1";
		// dcstarted defaults to 1, and 1 causes the early "credentials not configured" return
		// further down. That return comes after the version detection just below, so that
		// detection can still run and update the database on such a poll.
		dcStarted = Integer.parseInt(props.getProperty("dcstarted", "1"));
		int timeout = Integer.parseInt(props.getProperty("Timeout", "300"));
		AMLog.debug("SharePointServerDataCollector:::" + "Version from props : " + version + " for " + "::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + "; TimeOut=" + timeout);
		StringBuffer toreturn = new StringBuffer();
		// Only the value "false" (any case) triggers detection here. checkVersion(props, false)
		// then writes versionUpdated=True, and possibly a new Version, to the stored monitor
		// arguments. It does not change props, so the rest of this poll still uses the old
		// Version.
		String updatedVersion = props.getProperty("versionUpdated");
		
		if (updatedVersion.equalsIgnoreCase("false")) {
			appVersion = checkVersion(props, false);
			if (!appVersion.equals("-1")) {
					AMLog.debug("SharePointServerDataCollector:::" + "Version after update : " + appVersion + " for " + "::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("PowerShell") + " :::" + " Version checked and updated");
			}
		}

		// From here on 2019 is handled exactly as 2016. Every "2016" test below, including the
		// Version cross-check in CheckAuthentication and the service-list argument in getPSOutput,
		// therefore also covers 2019.
		if (version!=null && "2019".equals(version) ) {
			props.setProperty("Version", "2016");	
		}
		// With dcstarted=1 the result is only the credentials-not-configured message and
		// script_availability=0; no connection is attempted.
		if (dcStarted == 1) {
			int availabilty = 0;
			StringBuffer toReturn = new StringBuffer();
			toReturn.append("custom_dc_error_message=" + FormatUtil.getString("am.sharepoint.credentialsNotConfigured.text") + "\n");
			toReturn.append("script_availability=" + availabilty + "\n");
			toreturn.append(toReturn.toString());
			return toreturn.toString();
		}
		try {
			String availability = "0";
			String availmess = FormatUtil.getString("am.datacollection.success");
			// An authentication failure ends the poll with status keys only. If
			// CheckAuthentication found the host unreachable, the result reports availability 1
			// with a script_message. Otherwise it reports availability 0, script_health=1 and the
			// reason as the health message. Both forms carry custom_dc_error_message and
			// custom_dc_error_code=error.
			Properties checkAuth = CheckAuthentication(props);
			if ("failed".equals(checkAuth.getProperty("authentication"))) {
				if ("1".equals(checkAuth.getProperty("availability"))) {
					availability = "1";
					toreturn.append("script_message").append("=").append(checkAuth.getProperty("error")).append("\n");
				} else {
					toreturn.append("script_health").append("=").append("1").append("\n");
					toreturn.append("script_health_message").append("=").append(checkAuth.getProperty("error")).append("\n");
				}
				toreturn.append("custom_dc_error_message").append("=").append(checkAuth.getProperty("error")).append("\n");
				toreturn.append("custom_dc_error_code").append("=").append("error").append("\n");
			    toreturn.append("script_availability").append("=").append(availability).append("\n");
			    return toreturn.toString();
			} else {
				// On success the result always starts with script_availability=0 and the localized
				// success message before any metric text.
				toreturn.append("script_availability=" + availability + "\n");
				toreturn.append("script_message=" + availmess);
				toreturn.append("\n");
			}

			// Taken when Powershell is "false" in any case or absent, which yields the "null"
			// default. Any other value, including "true", takes the PowerShell branch at the else.
			if (props.getProperty("Powershell", "null").equalsIgnoreCase(String.valueOf(Boolean.FALSE)) || props.getProperty("Powershell", "null").equalsIgnoreCase("null") || props.getProperty("Powershell", "null") == null) {
				// These four counter groups exist only for 2007 and are collected before the
				// services table.
				if (props.getProperty("Version", "null").equals("2007")) {
					HashMap<String, String> searchIndexerStats = getSearchIndexerStats(props);
					// Each group helper returns a map whose "toappend" text is appended only when
					// it holds no ErrorMsg, so a group that fails on this host is left out of the
					// output without any message.
					if (searchIndexerStats.get("ErrorMsg") == null) { // No I18N
						toreturn.append(searchIndexerStats.get("toappend")).append("\n");
					}
					HashMap<String, String> searchArchivalPluginStats = getSearchArchivalPluginStats(props);
					if (searchArchivalPluginStats.get("ErrorMsg") == null) { // No I18N
						toreturn.append(searchArchivalPluginStats.get("toappend")).append("\n");
					}
					HashMap<String, String> excelWebAccess = getExcelWebAccess(props);
					if (excelWebAccess.get("ErrorMsg") == null) { // No I18N
						toreturn.append(excelWebAccess.get("toappend")).append("\n");
					}
					HashMap<String, String> documentconversions = getDocumentConversions(props);
					if (documentconversions.get("ErrorMsg") == null) { // No I18N
						toreturn.append(documentconversions.get("toappend")).append("\n");
					}
				}

				// Version 2019 was already mapped to 2016 above. Any other Version value gets no
				// WMI metrics, only the success header lines.
				if (props.getProperty("Version", "null").equals("2007")
						|| props.getProperty("Version", "null").equals("2010")
						|| props.getProperty("Version", "null").equals("2013") || props.getProperty("Version", "null").equals("2016")) {
					toreturn.append("\n");	
					// The services table comes straight from WMI; it is an empty string when the
					// running-services query returns an error.
					toreturn.append(getSharePointServerServices(props));
					toreturn.append("\n");
					HashMap<String, String> officesearchGathererStats = getOfficeSearchGathererStas(props);
					if (officesearchGathererStats.get("ErrorMsg") == null) { // No I18N
						toreturn.append(officesearchGathererStats.get("toappend"));
					}
					toreturn.append("\n");	
					// 2016 collects search query processor counters in place of the two Excel
					// Services groups that 2007, 2010 and 2013 use.
					if (props.getProperty("Version", "null").equals("2016")) {
						HashMap<String, String> searchQueryProcessorStats = getSearchQueryProcessorStats(props);
						if (searchQueryProcessorStats.get("ErrorMsg") == null) { // No I18N
							toreturn.append(searchQueryProcessorStats.get("toappend"));
						}
						toreturn.append("\n");	
					} else {
						HashMap<String, String> excelCalculationServicesStas = getExcelCalculationServicesStas(props);
						if (excelCalculationServicesStas.get("ErrorMsg") == null) { // No I18N
							toreturn.append(excelCalculationServicesStas.get("toappend"));
						}
						toreturn.append("\n");
						HashMap<String, String> excelServicesWebFrontEndStas = getExcelServicesWebFrontEndStas(props);
						if (excelServicesWebFrontEndStas.get("ErrorMsg") == null) { // No I18N
							toreturn.append(excelServicesWebFrontEndStas.get("toappend"));
						}
						toreturn.append("\n");
					}
					// The remaining groups are collected for every version in this branch. Each
					// helper picks its own WMI class for the configured Version and reports
					// ErrorMsg when it has no query for that version.
					HashMap<String, String> SearchSchemaPluginStats = getSearchSchemaPluginStats(props);
					if (SearchSchemaPluginStats.get("ErrorMsg") == null) { // No I18N
						toreturn.append(SearchSchemaPluginStats.get("toappend")).append("\n");
					}
					HashMap<String, String> memorystats = getMemoryStats(props);
					if (memorystats.get("ErrorMsg") == null) { // No I18N
						toreturn.append(memorystats.get("toappend"));
					}
					toreturn.append("\n");
					HashMap<String, String> publishingCaheStats = getPublishingCaheStats(props);
					if (publishingCaheStats.get("ErrorMsg") == null) { // No I18N
						toreturn.append(publishingCaheStats.get("toappend"));
					}
					toreturn.append("\n");
					HashMap<String, String> aspStats = getAspStats(props);
					if (aspStats.get("ErrorMsg") == null) { // No I18N
						toreturn.append(aspStats.get("toappend"));
					}
					toreturn.append("\n");
					HashMap<String, String> cpuStats = getCPUStats(props);
					if (cpuStats.get("ErrorMsg") == null) { // No I18N
						toreturn.append(cpuStats.get("toappend"));
					}
					toreturn.append("\n");
					HashMap<String, String> accessDataServicesApplicationServerStats = getAccessDataServicesApplicationServerStats(props);
					if (accessDataServicesApplicationServerStats.get("ErrorMsg") == null) { // No I18N
						toreturn.append(accessDataServicesApplicationServerStats.get("toappend"));
					}
					toreturn.append("\n");
					HashMap<String, String> accessServicesDataAccessLayerStats = getAccessServicesDataAccessLayerStats(props);
					if (accessServicesDataAccessLayerStats.get("ErrorMsg") == null) { // No I18N
						toreturn.append(accessServicesDataAccessLayerStats.get("toappend"));
					}
					toreturn.append("\n");
					HashMap<String, String> infoPathServicesStats = getInfoPathServicesStats(props);
					if (infoPathServicesStats.get("ErrorMsg") == null) { // No I18N
						toreturn.append(infoPathServicesStats.get("toappend"));
					}
					toreturn.append("\n");
					HashMap<String, String> visioWebAccessServicesStats = getVisioWebAccessServicesStats(props);
					if (visioWebAccessServicesStats.get("ErrorMsg") == null) { // No I18N
						toreturn.append(visioWebAccessServicesStats.get("toappend"));
					}
					toreturn.append("\n");
				}
			} else {
				toreturn.append("\n");
				// In PowerShell mode all metrics come from scripts. getSPEnhancements never sets
				// ErrorMsg, so its text is always appended.
				HashMap<String, String> spenhancements = getSPEnhancements(props);
				if (spenhancements.get("ErrorMsg") == null) { // No I18N
					toreturn.append(spenhancements.get("toappend"));
				}
			}

			toreturn.append("\n");
		}
		catch(Exception ex){
		ex.printStackTrace();
		}
		AMLog.debug("SharePointServerDataCollector::" + "resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " ::" + "The output from the Share point Server==>" + toreturn.toString());
		return toreturn.toString();
	}
	
    /**
     * Detects the installed major version through a WMI Win32_Product query and returns "12",
     * "14", "15", "16" or "-1". With isCheckVersionOnly false it also rewrites the monitor's row
     * in AM_ARGS_<baseId> to match the detected version and sets versionUpdated to True there. It
     * then refreshes the monitor's UI elements. props itself is never changed.
     */
    public String checkVersion(Properties props, boolean isCheckVersionOnly){
       	    	
    	String version = "-1";
    	ArrayList<String> query = new ArrayList<String>();
    	query.add("select Version from Win32_Product where Name like '%Microsoft Sharepoint Server%'"); //No I18N
    	Hashtable<String,String> attributes = new Hashtable<String, String>();
    	attributes.put("Version",FormatUtil.getString("Version")); //No I18N
    	HashMap<String,String> output=getDataFromClasses(query, props, attributes);
    	// The major is the text after the first "=" up to the first ".". For example, a result
    	// ending "=15.0.4569.1000" gives "15". A null result, or one with a "." before the "=",
    	// throws inside the try and becomes "0".
    	String spVersion = output.get("toappend");
    	String fullVersion=spVersion;
    	try {
    		spVersion = spVersion.substring(spVersion.indexOf("=") + 1, spVersion.indexOf("."));
    	} catch (Exception exc) {
    		spVersion = "0";
    		AMLog.debug("SharePointServerDataCollector::" + "resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("PowerShell") + " ::: " + exc.getMessage() + " ::SharePointServer not installed");
    	}
    	// Only the four supported majors are kept; anything else, including the "0" from a failed
    	// parse, leaves version at "-1".
    	if (spVersion.equalsIgnoreCase("12") || (spVersion.equalsIgnoreCase("14")) || (spVersion.equalsIgnoreCase("15")) || (spVersion.equalsIgnoreCase("16"))) { //No I18N
    		version = spVersion;
    	}
    	// The read-only mode used by CheckAuthentication stops here, before any database work.
    	if(isCheckVersionOnly){
    		return version;
    	}
    	if(version!="-1"){
    		
    		int baseId = NewMonitorUtil.getBaseId("OfficeSharePointServer");  //No I18N
    		String resourceId = AMSecurityUtil.parseLongtoStr(props.getProperty("resourceid")); //No i18N
    		String colVersion = DBQueryUtil.escapeDBColumn("Version"); //No I18N
    		String colService = DBQueryUtil.escapeDBColumn("Service"); //No I18N
    		String colServices = DBQueryUtil.escapeDBColumn("Services"); //No I18N
    		String colSP2016Services = DBQueryUtil.escapeDBColumn("SP2016Services"); //No I18N
    		String colPowershell = DBQueryUtil.escapeDBColumn("Powershell"); //No I18N
    		String colSPType = DBQueryUtil.escapeDBColumn("SPType"); //No I18N
    		String colVersionUpdated = DBQueryUtil.escapeDBColumn("versionUpdated"); //No I18N
   
    		// Powershell is carried over into the rewritten row: "True" in any case is stored as
    		// True, and any other value as False.
    		String psEnabled = props.getProperty("Powershell");
			if (psEnabled.equalsIgnoreCase("True")) {
				psEnabled = SPConstants.escapeConstant("True");
			} else {
				psEnabled = SPConstants.escapeConstant("False"); 
			}

    		// This default is used unchanged only when the detected major is 12, since no branch
    		// below handles 12. It stores Version 2007 with a fixed Service list, sets Services
    		// and SP2016Services to False and SPType to SPServer, and does so even when 2007 was
    		// already configured.
    		String qry = "update AM_ARGS_"+baseId+" set "+colVersion+"="+SPConstants.escapeConstant("2007")+", "+
    				colService+"='ExcelServices,DocumentConversions,OfficeSearchGatherer', "
    						+ colPowershell+"="+ psEnabled +", "
    					    +colServices+"="+SPConstants.escapeConstant("False")+", "+colSP2016Services+"="+SPConstants.escapeConstant("False")+", "+colSPType+"="+SPConstants.escapeConstant("SPServer")+", "
    					+colVersionUpdated+"="+SPConstants.escapeConstant("True")+"  WHERE RESOURCEID="+resourceId;

    		// For major 16 the row is left alone apart from the flag when 2016 or 2019 is already
    		// configured. Otherwise the full version text decides the label: text containing
    		// "16.0.4" becomes 2016, and any other 16.x becomes 2019. Both set the SP2016Services
    		// list and clear Service and Services.
    		if (version.trim().equals("16")) {
    				if ( ( props.getProperty("Version", "null").equalsIgnoreCase("2016") || props.getProperty("Version", "null").equalsIgnoreCase("2019")) 
    					 ) {
    				qry="UPDATE AM_ARGS_"+baseId+" SET "+colVersionUpdated+"="+SPConstants.escapeConstant("True")+" WHERE RESOURCEID="+resourceId;
    			}
    			
    			else{
    				if(fullVersion.contains("16.0.4")){
    		    		 qry = "UPDATE AM_ARGS_"+baseId+" SET "+colVersion+"="+SPConstants.escapeConstant("2016")+", "+colSP2016Services+"="+"'SharepointServices,WebApplication,ContentDB,TimerJobs,AccessServices,InfoPathServices,VisioWebAccess Services,SearchServices', "
    	    					+ colPowershell+"="+ psEnabled +", "
    			    					+colService+"="+SPConstants.escapeConstant("False")+", "+colServices+"="+SPConstants.escapeConstant("False")+", "+colSPType+"="+SPConstants.escapeConstant("SPServer")+", "
    			    					+colVersionUpdated+"="+SPConstants.escapeConstant("True")+" WHERE RESOURCEID="+resourceId;
    		    	} else{
    		    		qry = "UPDATE AM_ARGS_"+baseId+" SET "+colVersion+"="+SPConstants.escapeConstant("2019")+", "+colSP2016Services+"="+"'SharepointServices,WebApplication,ContentDB,TimerJobs,AccessServices,InfoPathServices,VisioWebAccess Services,SearchServices', "
    	    					+ colPowershell+"="+ psEnabled +", "
    			    					+colService+"="+SPConstants.escapeConstant("False")+", "+colServices+"="+SPConstants.escapeConstant("False")+", "+colSPType+"="+SPConstants.escapeConstant("SPServer")+", "
    			    					+colVersionUpdated+"="+SPConstants.escapeConstant("True")+" WHERE RESOURCEID="+resourceId;
    		    	}
    			}
    			
    		}
    		else if(version.trim().equals("14")){
    			// For major 14 a row already set to 2010 only gets the flag. Otherwise it becomes
    			// 2010 with the Services list used by 2010 and 2013, and Service and
    			// SP2016Services are set to False.
    			if(props.getProperty("Version", "null").equalsIgnoreCase("2010")){
    				qry="UPDATE AM_ARGS_"+baseId+" SET "+colVersionUpdated+"="+SPConstants.escapeConstant("True")+" WHERE RESOURCEID="+resourceId;
    			}
    			else{
    				qry = "UPDATE AM_ARGS_"+baseId+" SET "+colVersion+"="+SPConstants.escapeConstant("2010")+", "+colServices+"="+"'SharepointServices,WebApplication,ContentDB,TimerJobs,AccessServices,InfoPathServices,VisioWebAccess Services,ExcelServices,OfficeSearchGatherer', "
					+ colPowershell+"="+ psEnabled +", "											
					+colService+"="+SPConstants.escapeConstant("False")+", "+colSP2016Services+"="+SPConstants.escapeConstant("False")+", "+colSPType+"="+SPConstants.escapeConstant("SPServer")+", "
							+colVersionUpdated+"="+SPConstants.escapeConstant("True")+" WHERE RESOURCEID="+resourceId;
    			}
    		}
    		else if(version.trim().equals("15")){
    			// Major 15 follows the same pattern as 14 but stores 2013.
    			if(props.getProperty("Version", "null").equalsIgnoreCase("2013")){
    				qry="UPDATE AM_ARGS_"+baseId+" SET "+colVersionUpdated+"="+SPConstants.escapeConstant("True")+" WHERE RESOURCEID="+resourceId;
    			}
    			else{
    				qry = "UPDATE AM_ARGS_"+baseId+" SET "+colVersion+"="+SPConstants.escapeConstant("2013")+", "+colServices+"="+"'SharepointServices,WebApplication,ContentDB,TimerJobs,AccessServices,InfoPathServices,VisioWebAccess Services,ExcelServices,OfficeSearchGatherer', "
    						+ colPowershell+"="+ psEnabled +", "	
    						+colService+"="+SPConstants.escapeConstant("False")+", "+colSP2016Services+"="+SPConstants.escapeConstant("False")+", "+colSPType+"="+SPConstants.escapeConstant("SPServer")+", "
				           +colVersionUpdated+"="+SPConstants.escapeConstant("True")+" WHERE RESOURCEID="+resourceId;
    			}
    		}

    		try{
    			AMLog.debug("SharePointServerDataCollector::" + "resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " ::::" + "checkVersion::" + "Update query after applying PPM --> " + qry);
    			// A failed update is only printed. The UI status refresh below still runs, and the
    			// method still returns the detected version.
    			AMConnectionPool.executeUpdateStmt(qry);
     		}
    		catch(Exception exc){
    			exc.printStackTrace();
    		}
    		DifferentialPollingUtil.updateUIElementsStatusForId(resourceId,"OfficeSharePointServer",null,"ARGUMENT");
    	}
    	else{
    		AMLog.debug("SharePointServerDataCollector::" + "resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " ::::" + " Version cannot be detected. Exiting checkVersion() function." );
    	}
     	// The returned version reflects detection only and does not depend on whether the database
     	// update succeeded.
     	return version;
      }
    
    /**
     * Collects the PowerShell-mode output in a fixed order. A farm monitor first gets the SERVERID
     * line from addFarmMonitors, followed by the tabular output of SPMaster.ps1 (mode 0) and then
     * the key=value output of SPAttributes.ps1 (mode 1). The "toappend" entry is overwritten after
     * each script, so the final value holds all three parts. A script that yields null is simply
     * skipped.
     */
    public  HashMap<String,String> getSPEnhancements(Properties props){
    	int timeout = Integer.parseInt(props.getProperty("Timeout", "300"));
    	HashMap<String,String> getSPdata = new HashMap<String,String>();
    	StringBuffer spdata = new StringBuffer();
    	String temp = "";
    	if(props.getProperty("SPType").equalsIgnoreCase("Farm"))
    	{
    		// The timeout is passed here as configured; unlike getPSOutput, addFarmMonitors does
    		// not raise values below 300.
    		temp = addFarmMonitors(props, "SharePointFarmDiscovery.ps1", timeout);
    	}
    	spdata.append(temp);
    	
		// Mode 0 makes getPSOutput render the rows as tables bounded by "<--table" markers.
		temp = getPSOutput(props, "SPMaster.ps1", 0, timeout);
		if (temp != null) {
			spdata.append(temp);
		}
		getSPdata.put("toappend", spdata.toString());//No I18N
		
		// Mode 1 makes getPSOutput render header-row/value-row pairs as key=value lines.
		temp = getPSOutput(props, "SPAttributes.ps1", 1, timeout);
		if (temp != null) {
			spdata.append(temp);
		}
		getSPdata.put("toappend", spdata.toString());//No I18N
   
    	return getSPdata;
    	
    } 
    
    /**
     * Runs the farm discovery script and, from its rows, collects the farm name, the farm id and
     * one entry per server (name, display name, server id). It makes sure a monitor group for the
     * farm exists and contains this monitor. For other servers whose id is not yet stored, it
     * updates an existing monitor that has that host name or creates a new one, then adds them to
     * the group in one call. Returns "SERVERID=<id>\n" for the server whose name matches this
     * monitor's HostName, or "" if none matches or the work fails.
     */
    public  String addFarmMonitors(Properties props, String filename, int timeout) {
    	String toReturn = "";
    	boolean farmAlreadyExists = false;
        HashMap<String, Object> farmDetails = new HashMap<String, Object>();
        String serverResourceId = "";
        String resourceId = props.getProperty("resourceid"); //No I18N
    	String host = props.getProperty("HostName");
    	String authMode = props.getProperty("CredSSP") != null && props.getProperty("CredSSP").equals("Yes") ? "CredSSP" : "";
    				
		List<String[]> outputFromScript = null;
		AMLog.debug("SharePointServerDataCollector::" + "resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " ::"+ "scriptToExecute:" + filename + "::Timeout:" + timeout);
		try {
			ArrayList<String> psArgs = new ArrayList<String>();
			// The discovery script receives only the escaped authMode, which is the empty string
			// when CredSSP is not enabled.
			psArgs.add(WMIUtil.escapePSArgs(authMode));
			PowershellUtil.getPSOutputWithPb(props, filename , false, psArgs, "", timeout, "OutputfromCSV");
			if (props.get("Raw CSV Output") != null) {
			outputFromScript = (List<String[]>) props.get("Raw CSV Output");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (outputFromScript != null) {
			ArrayList<HashMap<String, String>> s = new ArrayList<HashMap<String, String>>();
			for (String[] row : outputFromScript) {
				if (row.length >= 1) {
					String farmData = null;
					// Rows whose first cell mentions neither FarmName nor FarmId are either
					// error-stream output or server rows.
					if (row[0].indexOf("FarmName") == -1 && row[0].indexOf("FarmId") == -1) {
						if (row[0].indexOf("<--ErrorStream") != -1)	{
							String errorMessage = "";
							for(String line : row){
								errorMessage+=line;
							}
							// The joined error text is logged only when it holds more than the
							// bare marker, so an empty error stream stays silent.
							if(errorMessage.length()>"<--ErrorStream->".length()){
									AMLog.debug("SharePointServerDataCollector::" + "resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " :::" + "ErrorStream :: " + errorMessage + "\nFrom PowerShell Script ::" +filename);	
							}
						} else if (row.length >= 3) {
							HashMap<String, String> serverDetails = new HashMap<String, String>();
							serverDetails.put("Name", row[0]); // No I18N
							serverDetails.put("DisplayName", row[1]); // No I18N
							serverDetails.put("ServerId", row[2]); // No I18N
							s.add(serverDetails);
						}
					} else {
						try {
							// Takes the text from two characters after the first "=" up to, but
							// not including, the character just before the last "-". For example,
							// "FarmName = Prod -" yields "Prod". A line without that shape throws
							// here and is skipped because farmData stays null.
							farmData = row[0].substring(row[0].indexOf("=") + 2, row[0].lastIndexOf("-") - 1);
						} catch (Exception e) {

						}
						if (row[0].indexOf("FarmName") != -1 && farmData != null) {
							farmDetails.put("FarmName", farmData); // No I18N
						} else if (row[0].indexOf("FarmId") != -1 && farmData != null) {
							farmDetails.put("FarmId", farmData); // No I18N
						}
					}
				}
			}
			farmDetails.put("servers", s);
			
			//check if new SP farm is added
			
			ArrayList<String> serverIDFromDB = getSPServerListFromDB();
			// The farm's monitor group is looked up by a resource name equal to the farm id; a
			// non-null result means the group already exists.
			String farmId=DBUtil.getResourceIdForResourceName(((String) farmDetails.get("FarmId")));
			Vector<String> monitorsInMG = new Vector<String>();
			// The ids of the existing group's members are gathered so this monitor is added only
			// when it is missing.
			if (farmId!=null){	//farm exists
				farmAlreadyExists = true;
				ParentChildRelationalUtil.getAllChildMapper(monitorsInMG, farmId);
			}
			Vector<String> vec = new Vector<String>();
			try {
				// A new group is named by the farm name and created with the farm id as its second
				// argument. This monitor becomes its first member. The new group's resource id
				// replaces the null farmId for the association calls that follow.
				if (farmAlreadyExists==false && (String) farmDetails.get("FarmId")!=null) {
					AMManagedObject ammo = MGUtil.createManagedApplication((String) farmDetails.get("FarmName"), (String) farmDetails.get("FarmId"), "Monitor Group for Sharepoint Farm", null,
                            null, null, false, 1); // No I18N
					farmId = ammo.getRESOURCEID()+"";
					vec.add(resourceId);
					MGUtil.associateMonitor(Integer.parseInt(farmId), vec, false, true);
					AMLog.debug("SharePointServerDataCollector::" + "resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " :::" + " New SharePoint Farm has been added with resourceid :" + farmId);
                } else if (!monitorsInMG.contains(resourceId)){//monitor group exists but resource not present, hence add
					vec.add(resourceId);
					MGUtil.associateMonitor(Integer.parseInt(farmId), vec, false, true);
				}
				//Now iterate through server list and see if any new server is present
				vec.clear();
				ArrayList<HashMap<String, String>> allServers = (ArrayList<HashMap<String, String>>) farmDetails.get("servers");
				for (HashMap<String, String> currServer : allServers) {
					// This value is passed to createMo as the poll interval for any monitor
					// created for a newly found server.
					int pollInterval = 300;
					// Server names are compared to HostName ignoring case. The matching server is
					// this monitor: its server id is stored once under attribute 15755 and
					// reported back as the SERVERID line. If several rows match, the last one
					// wins.
					if (host.equalsIgnoreCase(currServer.get("Name"))) { //this is current instance					
						if (!serverIDFromDB.contains(currServer.get("ServerId"))) { //server id not stored yet
                              //store the server id for this monitor
							HashMap<Integer, String> confDetails = new HashMap<Integer, String>();
							confDetails.put(15755, currServer.get("ServerId"));
							long currentTime = System.currentTimeMillis();
							NewMonitorUtil.insertConfigurationDetails(confDetails, Integer.parseInt(resourceId), currentTime, false);
						}
						toReturn = "SERVERID="+currServer.get("ServerId")+"\n";						
					} else { 	//remote server
						// Servers whose id is already stored are skipped entirely, so they are
						// neither updated nor re-added to the group.
						if (!serverIDFromDB.contains(currServer.get("ServerId"))) {//If server is not present in existing list
							// A monitor already named after this host gets the server id stored
							// against it and is queued for the group.
							serverResourceId = DBUtil.getResourceIdForResourceName(currServer.get("Name"), true);
							if (serverResourceId!=null) {
								//Update server ID and add to monitor group
								HashMap<Integer, String> confDetails = new HashMap<Integer, String>();
								confDetails.put(15755, currServer.get("ServerId"));
								long currentTime = System.currentTimeMillis();
								NewMonitorUtil.insertConfigurationDetails(confDetails, Integer.parseInt(serverResourceId), currentTime, false);
								vec.add(serverResourceId);																
							} else { //new monitor has to be added
								// Otherwise a new monitor is created with empty credentials,
								// SPType SPServer and an authentication result preset to "passed",
								// so no connection is checked at creation. The server id is then
								// stored for it so later polls treat it as known.
								Properties resourceProps = NewMonitorUtil.getClass("OfficeSharePointServer"); //No i18n
								if (resourceProps != null) {
									String amCreated = resourceProps.getProperty("amcreated");
									String dcClass = resourceProps.getProperty("dcclass");
									String dcType = resourceProps.getProperty("dctype");
									String baseType = resourceProps.getProperty("basetype");
									int baseId = Integer.parseInt(Constants.getTypeId("OfficeSharePointServer"));									
									String displayName = currServer.get("DisplayName");
									boolean dcSuccess = false;
									Properties argsProps = new Properties();
									argsProps.setProperty("HostName", currServer.get("Name"));
									argsProps.setProperty("UserName", "");
									argsProps.setProperty("Password", "");
									argsProps.setProperty("allowEdit", "true");
									argsProps.setProperty("SPType", "SPServer");
									Properties authResult = new Properties();
									authResult.put("authentication", "passed"); //No i18n
									ArrayList args = NewMonitorUtil.getArgsforConfMon("OfficeSharePointServer"); //No i18n
									CreateNewMo info = new CreateNewMo();									
									int newSPServerID = info.createMo(displayName, "OfficeSharePointServer", pollInterval, baseId, baseType, amCreated, dcClass, dcType, dcSuccess, argsProps, authResult, null, (String[]) null, args, false, -1, -1, 1); //No i18n
									vec.add(Integer.toString(newSPServerID));																	
									HashMap<Integer, String> confDetails = new HashMap<Integer, String>();
									confDetails.put(15755, currServer.get("ServerId"));									
									long currentTime = System.currentTimeMillis();
									NewMonitorUtil.insertConfigurationDetails(confDetails, newSPServerID, currentTime, false);
									// A failure here is only printed, so the new monitor stays
									// created and is still added to the group.
									try {
			                         DataCollectionControllerUtil.updateUnManageMonitors(new String[]{},String.valueOf(newSPServerID));
                                    }catch (Exception e) {
                                    	e.printStackTrace();
                                    }	
									AMLog.debug("SharePointServerDataCollector::" + "resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " :::" + " New SharePoint Server is added in Farm" + farmId + " with resourceid :" + newSPServerID);
								}
							}
						}
					}
				}
				//Call MG association method
				if (!vec.isEmpty()) {
					MGUtil.associateMonitor(Integer.parseInt(farmId), vec, false, true);
				}

			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		else{
			AMLog.debug("SharePointServerDataCollector::" + "resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " :::" + " No Server is discovered in Farm as no data is collected.");
		}

	  // The result is either empty or a single "SERVERID=..." line; getSPEnhancements places it
	  // before the script output.
	  return toReturn;

}
    
    /**
     * Returns every stored value of configuration attribute 15755 across all resources, in
     * database order. On an SQL error it returns the values read so far, and the finally block
     * closes the statement in both cases.
     */
    private ArrayList<String> getSPServerListFromDB() {
		ArrayList<String> toRet = new ArrayList<String>();
		ResultSet rs = null;
		String query = "SELECT CONFVALUE FROM AM_CONFIGURATION_INFO WHERE ATTRIBUTEID='15755'";
    	try {
    		rs = AMConnectionPool.executeQueryStmt(query);
    		while (rs.next()) {
    			toRet.add(rs.getString(1));
    		}
    	} catch (SQLException sqe) {
    		sqe.printStackTrace();
			return toRet;
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
    	return toRet;
	}
    
    
    /**
     * Runs a PowerShell script and converts its CSV rows to collector text. Mode 0 (attrtype 0)
     * renders tables with "<--table" markers, while any other mode renders key=value blocks. It
     * returns "" when the script produced no rows or the environment value was rejected, and null
     * after any other exception.
     */
    public  String getPSOutput(Properties props, String filename, int attrtype, int timeout ) {

    	AMLog.info("SharePointServerDataCollector::" + "resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " ::" + "FILENAME::" + filename + "::Timeout:" + timeout);
		String output = null;
		// A timeout below 300 is raised to 300: for example, 120 becomes 300 while 600 stays 600.
		timeout = timeout < 300 ? 300 : timeout;
		String authMode = props.getProperty("CredSSP") != null && props.getProperty("CredSSP").equals("Yes") ? "CredSSP" : "";
		try {
			StringBuffer toreturn = new StringBuffer();
			List<String[]> Allrecords = null;
			ArrayList<String> psArgs = new ArrayList<String>();
			// The first script argument is the configured service list, taken from SP2016Services
			// for 2016 (which includes 2019 after callMain's mapping) and from Services otherwise.
			// The second argument is authMode.
			if(props.getProperty("Version", "null").equalsIgnoreCase("2016")){
				psArgs.add(WMIUtil.escapePSArgs(props.getProperty("SP2016Services")));	
			}
			else{
				psArgs.add(WMIUtil.escapePSArgs(props.getProperty("Services")) ); 
			}
				psArgs.add(WMIUtil.escapePSArgs(authMode));
				PowershellUtil.getPSOutputWithPb(props, filename , false, psArgs, "", timeout, "OutputfromCSV");
				if (props.get("Raw CSV Output") != null) {
				Allrecords = (List<String[]>) props.get("Raw CSV Output");
				}
				if (Allrecords == null) {
					AMLog.debug("SharePointServerDataCollector::" + "resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " :::" + " No data is collected through PowerShell script:" + filename);
					toreturn.append("");
					return toreturn.toString();
				}
				// primary_col_chk holds the first-column values already seen, so a later row
				// repeating one is dropped. A "*******" separator row clears it.
				ArrayList<String> primary_col_chk = new ArrayList<String>();
				String tablename = "";
				    String errorMessage = "";
					if (attrtype == 0) {
						for (String[] row : Allrecords) {
							String toappend = "";
							if (row.length >= 1) {
								int row_value_cnt = 0;
								if (row[0].equals("*******")) { //No I18N
									primary_col_chk.clear();
								} else if (row[0].indexOf("<--table") != -1) { //No I18N
									toreturn.append(row[0] + "\n"); //No I18N
									tablename = row[0]; //No I18N
								} else {	
									// Error-stream cells keep accumulating in errorMessage across
									// rows, and the text is only logged; nothing from it reaches
									// the output.
									if (row[0].indexOf("<--ErrorStream->") != -1){										
										for(String line: row){
											errorMessage+=line;
										}
										if(errorMessage.length()>"<--ErrorStream->".length()){
											AMLog.debug("SharePointServerDataCollector::" + "resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " ::::" + "ErrorStream :: " +errorMessage + "\nFrom PowerShell Script ::" +filename);
										}
									}
									else
									{
										// cellindex is 1-based, so 1 means the first column and
										// row.length means the last.
										int cellindex = 0;
										for (String cellvalue : row) {
											cellindex++;
											cellvalue = cellvalue.replaceAll("\n","").trim();

											// this is to avoid repetitive occurrence of <space> and history data if any
											if (primary_col_chk.contains(cellvalue) || cellvalue.length() == 0) {
												if (row_value_cnt == 0)
													break;
											}

											// remember the first column value of this row
											if (row_value_cnt == 0) {
												primary_col_chk.add(cellvalue);
												row_value_cnt++;
											}

											if (cellvalue.length() > 0) {
												// to remove "SP" string if it should get concated in front of service name and also to remove "=" and space before it

												if (cellvalue.indexOf("SP") != -1 && cellvalue.indexOf("=") != -1)
												{
													for (int cnt = 0; cnt <= cellvalue.length(); cnt++)
													{
														int start = cellvalue.indexOf("SP");
														int end = cellvalue.indexOf("=");
														if (start != -1 && end > start)
														{
															cellvalue = cellvalue.substring(0, start) + cellvalue.substring(end + 1);
															cnt = end;
														}
														else
														{
															break;
														}
													}
												}
												// In service tables the first column is replaced by
												// a display name. Substring tests are taken in order
												// and the first match wins. For example,
												// "SPSearchHostController" reaches its own test
												// before the generic "Search" test, and "SPSearch"
												// falls to "Search" without "OSearch". Unmatched
												// names are kept as they are.
												if ((tablename.contains("Share Point Server Services") || tablename.contains("SharePoint System Services")) && cellindex == 1)//Map service names in the first column to display names
												{
													if (cellvalue.contains("Timer"))
													{
														toappend += FormatUtil.getString("Windows SharePoint Services Timer") + "\t|";
													}
													else if (cellvalue.contains("DCLauncher"))
													{
														toappend += FormatUtil.getString("Office Document Conversions Launcher service") + "\t|";
													}
													else if (cellvalue.contains("Trace"))
													{
														toappend += FormatUtil.getString("Windows SharePoint Services Tracing") + "\t|";
													}
													else if (cellvalue.contains("DCLoadBalancer"))
													{
														toappend += FormatUtil.getString("Office Document Conversions Load Balancer Service") + "\t|";
													}
													else if (cellvalue.contains("FIMService"))
													{
														toappend += FormatUtil.getString("Forefront Identify Manager Service") + "\t|";
													}
													else if (cellvalue.contains("FIMSynchronizationService"))
													{
														toappend += FormatUtil.getString("Forefront Identify Manager Synchronization Service") + "\t|";
													}
													else if (cellvalue.contains("IISADMIN"))
													{
														toappend += FormatUtil.getString("IIS Admin Service") + "\t|";
													}
													else if (cellvalue.contains("SPInsights"))
													{
														toappend += FormatUtil.getString("SharePoint Insights") + "\t|";
													}
													else if(cellvalue.contains("SPSearchHostController")){
														toappend += FormatUtil.getString("SharePoint Search Host Controller")+"\t|";
													}
													else if (cellvalue.contains("W3SVC"))
													{
														toappend += FormatUtil.getString("World Wide Web Publishing Service") + "\t|";
													}
													else if (cellvalue.toLowerCase().contains("hostcontrollerservice"))
													{
														toappend += FormatUtil.getString("SharePoint Search Host Controller") + "\t|";
													}
													else if (cellvalue.contains("Search"))
													{
														if (cellvalue.contains("OSearch"))
														{
															toappend += FormatUtil.getString("Windows SharePoint Server Search") + "\t|";
														}
														else
														{
															toappend += FormatUtil.getString("Windows SharePoint Services Search") + "\t|";
														}
													}
													else if (cellvalue.contains("SPWriter"))
													{
														toappend += "Windows SharePoint Services Writer" + "\t|";
													}
													else if (cellvalue.contains("Admin"))
													{
														toappend += "Windows SharePoint Services Admin" + "\t|";
													}
													else if (cellvalue.contains("UserCode"))
													{
														toappend += "Windows SharePoint Services UserCode" + "\t|";
													}
													else{
														toappend += cellvalue + "\t|";
													}

												}	
												else if ( cellindex == row.length  && row.length >= 1 && cellindex != 1 && (tablename.contains("Share Point Server Services") || tablename.contains("SP Server Services") || tablename.contains("SharePoint System Services")|| tablename.contains("SharePoint Farm Server Services") || tablename.contains("SharePoint Web Applications")  || tablename.contains("SharePoint Content Databases"))) { //No I18N
													if (cellvalue.equalsIgnoreCase("Online")) {
														toappend += cellvalue + "\t|1\t|"; //No I18N
													} else if(cellvalue.equalsIgnoreCase("Running")){
														toappend += cellvalue + "\t|1\t|"; //No I18N
													} else if (cellvalue.equalsIgnoreCase("Offline")) {
														toappend += cellvalue + "\t|0\t|"; //No I18N
                                                    } else if (cellvalue.equalsIgnoreCase("Disabled")) {
														toappend += cellvalue + "\t|-1\t|"; //No I18N
                                                    } else if (cellvalue.equalsIgnoreCase("Stopped")) {
														toappend += cellvalue + "\t|0\t|"; //No I18N
													}
												} else if (cellindex == row.length  && row.length >= 1 && cellindex != 1 && (cellvalue.equalsIgnoreCase("Online") || cellvalue.equalsIgnoreCase("Offline") || cellvalue.equalsIgnoreCase("Disabled") || cellvalue.equalsIgnoreCase("Stopped") || cellvalue.equalsIgnoreCase("Running"))) {
													if (cellvalue.equalsIgnoreCase("Online")) {
														toappend += "1\t|"; //No I18N
													}  else if (cellvalue.equalsIgnoreCase("Offline")) {
														toappend += "0\t|"; //No I18N
													} else if (cellvalue.equalsIgnoreCase("Disabled")) {
														toappend += "0\t|"; //No I18N
													} else if (cellvalue.equalsIgnoreCase("Running")) {
														toappend += "1\t|"; //No I18N
													} else if (cellvalue.equalsIgnoreCase("Stopped")) {
														toappend += "0\t|"; //No I18N
													}
												} else if (cellvalue.length() >= 1) {
													toappend += cellvalue + "\t|"; //No I18N
												}
											} else {
												// Blank cells are written as "-|" with no tab,
												// unlike the "\t|" separator used after values.
												toappend += "-|"; //No I18N
											}
										}
										// Only the final "|" is cut, so a row ends with its last
										// value followed by a tab.
										if (toappend.length() > 0) {
											toappend = toappend.substring(0, toappend.lastIndexOf("|")); //No I18N
											toreturn.append(toappend + "\n"); //No I18N
										}
									}
								}
							}
						}
						// An end marker is added only when the last marker seen opened a table. If
						// the script already emitted an "ends-->" row, that row became tablename
						// and nothing more is added.
						if (tablename.contains("starts-->")) { //No I18N
							toreturn.append(tablename.replace("starts-->", "ends-->") + "\n"); //No I18N
						}
					} else {

						// In this mode the first row after each separator supplies the column
						// names, and every following row adds to one shared value list. A block is
						// written only when a "*******" row ends it. For example, columns [A,B,C]
						// with values [1,2] give "A=1", "B=2" and "C=-". Values beyond the column
						// count are dropped.
						String toappend = "";
						int row_count = 0;
						ArrayList<String> columns = new ArrayList<String>();
						ArrayList<String> values = new ArrayList<String>();
						for (String[] row : Allrecords) {
							if (row[0].indexOf("<--ErrorStream") != -1){									
									for(String line: row){
										errorMessage+=line;
									}
									if(errorMessage.length()>"<--ErrorStream->".length()){
										AMLog.debug("SharePointServerDataCollector::" + "resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " :::" + "ErrorStream :: " +errorMessage + "\nFrom PowerShell Script ::" +filename);	
									}
							} else {	
									if (row[0].equals("*******")) { //No I18N
										// A separator arriving before any header row writes
										// nothing, so back-to-back separators are harmless.
										if (!columns.isEmpty()) {
											for (int i = 0; i < columns.size(); i++) {
												if (i < values.size() && values.get(i) != null && columns.get(i) != null) {
													toappend += columns.get(i) + "=" + values.get(i) + "\n"; //No I18N
												} else if (columns.get(i) != null && (i >= values.size() || values.get(i) == null)) {
													toappend += columns.get(i) + "=" + "-" + "\n"; //No I18N
												}
											}
											toreturn.append(toappend + "\n"); //No I18N
											columns.clear();
											values.clear();
											toappend = "";
											row_count = 0; // reset the count for the next table data loading
										}
									} else {
										if (row.length >= 1) {
											if (row_count == 0) {
												for (String cellvalue : row) {
													columns.add(cellvalue.replaceAll("\n",""));
												}
												row_count++;
											} else {
												for (String cellvalue : row) {
													values.add(cellvalue.replaceAll("\n",""));
												}
												row_count++;
											}
										}
									}
								
							}
						}
				}
				return toreturn.toString();
		}
		catch (IllegalArgumentException ex) {
			AMLog.debug("SharePointServerDataCollector :: getPSOutput() ::" +  "resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " :: " + "Script : " + filename + " :: " + "Exception :: java.lang.IllegalArgumentException: Invalid environment variable value");
			Thread.dumpStack();
			output = "";
			return output;
		}
		catch (Exception ex) {
            ex.printStackTrace();
            return output;
       }
	}
    
	/**
	 * Builds the "Share Point Server Services" table from a single WMI list of running Windows
	 * services. The expected services depend on Version, and each one gets a row with its display
	 * name, Running or Stopped, and 1 or 0. Row order follows Hashtable key enumeration and is not
	 * fixed. A WMI error returns "" with no table, while an exception returns the rows built so
	 * far without the end marker.
	 */
	public String getSharePointServerServices(Properties props)
	{
		StringBuffer serviceTable = new StringBuffer();
		try {
			
			serviceTable.append("<--table Share Point Server Services starts-->\n"); //No I18N
			serviceTable.append("Service Name\t|Status\t|custom_row_availability\n"); //No I18N
			String host = props.getProperty("HostName");
			String username = props.getProperty("UserName");
			String password = props.getProperty("Password");
			Hashtable<String,String> serviceslist = new Hashtable<String, String>();
			serviceslist.put("SPTimer",FormatUtil.getString("Windows SharePoint Services Timer")); //No I18N
			serviceslist.put("SPTrace",FormatUtil.getString("Windows SharePoint Services Tracing"));  //No I18N
			serviceslist.put("DCLauncher", FormatUtil.getString("Office Document Conversions Launcher service")); //No I18N
			serviceslist.put("DCLoadBalancer",FormatUtil.getString("Office Document Conversions Load Balancer Service")); //No I18N
			serviceslist.put("OSearch",FormatUtil.getString("Windows SharePoint Server Search")); //No I18N
			serviceslist.put("SPAdmin", FormatUtil.getString("Windows SharePoint Services Admin")); //No I18N
			serviceslist.put("SPUserCode", FormatUtil.getString("Windows SharePoint Services UserCode")); //No I18N
			serviceslist.put("SPWriter", FormatUtil.getString("Windows SharePoint Services Writer")); //No I18N

			// Only 2016, which includes 2019 after callMain's mapping, adds these two services;
			// the next block adds four others for 2007, 2010 and 2013.
			if (props.getProperty("Version", "null").equals("2016")) {
				serviceslist.put("SPSearchHostController", FormatUtil.getString("SharePoint Search Host Controller")); // No I18N
				serviceslist.put("SPInsights", FormatUtil.getString("SharePoint Insights")); // No I18N
			}
			if (props.getProperty("Version", "null").equals("2013") || props.getProperty("Version", "null").equals("2010") || props.getProperty("Version", "null").equals("2007")) { //No I18N
				serviceslist.put("SPSearch",FormatUtil.getString("Windows SharePoint Services Search")); //No I18N
				serviceslist.put("FIMService", FormatUtil.getString("Forefront Identity Manager Service")); //No I18N
				serviceslist.put("FIMSynchronizationService",FormatUtil.getString("Forefront Identity Manager Synchronization Service")); //No I18N
				serviceslist.put("hostcontrollerservice",FormatUtil.getString("SharePoint Search Host Controller")); //No I18N
				
			}
			serviceslist.put("IISADMIN",FormatUtil.getString("IIS Admin Service")); //No I18N
			serviceslist.put("W3SVC",FormatUtil.getString("World Wide Web Publishing Service")); //No I18N
			WMIDataCollector wl = new WMIDataCollector();
			Hashtable services = new Hashtable();
			String serviceQuery="Select Name from Win32_Service WHERE State = 'Running'"; //No I18N
			services.put(serviceQuery, new Vector());
			Hashtable runningservices = wl.executeCommands(host, username, password, services, new Vector(), "wmiget.vbs"); //No I18N
			int failedcount=0;
			// A WMI error leaves the table out of the result entirely, and callMain appends the
			// empty string without reporting it.
			String error = (String)runningservices.get("ErrorMsg");
			if(error!=null)
			{
				Properties p = new Properties();
				p.setProperty("availability", "1"); //No I18N
				p.setProperty("error", error); //No I18N
				return "";
			}
			Vector servicesvector = (Vector)runningservices.get(serviceQuery);
			Enumeration enum1 = serviceslist.keys();
			while(enum1.hasMoreElements()){
				String servicename = (String)enum1.nextElement();
				boolean sericerunning = false;
				for(int i=0;i<servicesvector.size();i++)
				{
					String servicename_fromhost = ((String)servicesvector.get(i)).trim();
					// A service counts as running when a running name equals its key ignoring case
					// or starts with its key case-sensitively. For example, "SPTimerV4" matches
					// "SPTimer". The key "hostcontrollerservice" also matches a running
					// "SPSearchHostController".
					if(servicename_fromhost.equalsIgnoreCase(servicename)||
							servicename_fromhost.startsWith(servicename)||
							servicename.equals("hostcontrollerservice")&&servicename_fromhost.equalsIgnoreCase("SPSearchHostController"))
					{
						sericerunning = true;
						break;
					}
				}
				if(sericerunning){
					serviceTable.append(serviceslist.get(servicename)); //No I18N
					serviceTable.append("\t|Running\t|1"); //No I18N
					serviceTable.append("\n");
				}else{
					serviceTable.append(serviceslist.get(servicename)); //No I18N
					serviceTable.append("\t|Stopped\t|0"); //No I18N
					serviceTable.append("\n");
				}
			}
			serviceTable.append("<--table Share Point Server Services ends-->\n"); //No I18N
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return serviceTable.toString();
	}
	

	/**
	 * Office search gatherer counters. Two WMI property names can share one label (for example
	 * IdleThreads and ThreadsIdle) because the classes for different versions name the same
	 * counter differently. For 2007 two classes are listed and getDataFromClasses uses the first
	 * that answers without error. Any other Version gets no query and therefore an ErrorMsg
	 * result.
	 */
	public HashMap<String,String> getOfficeSearchGathererStas(Properties props)
	{
		Hashtable<String,String> attributes = new Hashtable<String,String>();
		attributes.put("DelayedDocuments", FormatUtil.getString("Delayed Documents")); //No I18N
		attributes.put("DocumentsDelayed", FormatUtil.getString("Delayed Documents")); //No I18N
		attributes.put("DocumentsDelayedRetry", FormatUtil.getString("Documents Delayed Retry")); //No I18N
		attributes.put("Reasontobackoff", FormatUtil.getString("Reason To Back Off")); //No I18N
		attributes.put("ActiveQueueLength", FormatUtil.getString("Active Queue Length")); //No I18N
		attributes.put("ServerObjects", FormatUtil.getString("ServerObjects")); //No I18N
		attributes.put("IdleThreads", FormatUtil.getString("Idle Threads")); //No I18N
		attributes.put("ThreadsIdle", FormatUtil.getString("Idle Threads")); //No I18N
		attributes.put("ThreadsAccessingNetwork", FormatUtil.getString("Threads Accessing Network")); //No I18N
		attributes.put("ThreadsInPlugins", FormatUtil.getString("Threads In Plugins")); //No I18N

		ArrayList<String> queries = new ArrayList<String>();
		// Search Gatherer stats
		if(props.getProperty("Version", "null").equalsIgnoreCase("2007")){ //No I18N
			String gatherer="select IdleThreads,DelayedDocuments,DocumentsDelayedRetry,Reasontobackoff,ActiveQueueLength,ServerObjects,ServerObjectsCreated,ThreadsAccessingNetwork,ThreadsInPlugins from Win32_PerfFormattedData_OSSGatherer_OfficeServerSearchGatherer"; //No I18N
			queries.add(gatherer);
			gatherer="select IdleThreads,DelayedDocuments,ActiveQueueLength,ServerObjects,ServerObjectsCreated,ThreadsAccessingNetwork,ThreadsInPlugins from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_OSSSearchGatherer"; //No I18N
			queries.add(gatherer);
		}
		else if(props.getProperty("Version", "null").equalsIgnoreCase("2010")){ //No I18N
			String gatherer="select ThreadsIdle,DocumentsDelayed,ServerObjects,ThreadsAccessingNetwork,ThreadsInPlugins,DocumentsDelayedRetry from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_OSSSearchGathererProjects"; //No I18N
			queries.add(gatherer);
		}
		else if(props.getProperty("Version", "null").equalsIgnoreCase("2013") || props.getProperty("Version", "null").equalsIgnoreCase("2016")){ //No I18N
			String gatherer="select ThreadsIdle,DocumentsDelayed,ServerObjects,ThreadsAccessingNetwork,ThreadsInPlugins from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_SearchGathererSharePointServerSearch"; //No I18N
			queries.add(gatherer);
		}
		
		return getDataFromClasses(queries, props, attributes);
	}

	/**
	 * Excel Calculation Services counters for 2007, 2010 and 2013; the 2013 query leaves out the
	 * rendered-charts counter. No query is listed for other versions, and callMain does not call
	 * this for 2016.
	 */
	public HashMap<String,String> getExcelCalculationServicesStas(Properties props)
	{

		
		Hashtable<String,String> attributes = new Hashtable<String,String>();
		attributes.put("ActiveRequests", FormatUtil.getString("Calc_Active Requests"));//No I18N
		attributes.put("RequestsReceivedPerSecond", FormatUtil.getString("Requests Received Per Sec"));//No I18N
		attributes.put("RequestsWithErrorsPerSecond", FormatUtil.getString("Requests With Errors Per Sec"));//No I18N
		attributes.put("CachedChartsRequestedPersec", FormatUtil.getString("Cached Charts Requested Per Sec"));//No I18N
		attributes.put("RenderedChartsRequestedPersec", FormatUtil.getString("Rendered Charts Requested Per Sec"));//No I18N
		attributes.put("ActiveSessions", FormatUtil.getString("Active Sessions"));//No I18N
		attributes.put("SessionsPerSecond", FormatUtil.getString("Sessions Per Second"));//No I18N
		ArrayList<String> queries = new ArrayList<String>();
		// Excel Calculation Services stats
		if(props.getProperty("Version", "null").equalsIgnoreCase("2007")){//No IS18N
			String gatherer="select ActiveRequests,RequestsReceivedPerSecond,RequestsWithErrorsPerSecond,CachedChartsRequestedPersec,RenderedChartsRequestedPersec,ActiveSessions,SessionsPerSecond from Win32_PerfFormattedData_OfficeServerPerformanceMonitoring_ExcelCalculationServices"; //No I18N
			queries.add(gatherer);
			gatherer="select ActiveRequests,RequestsReceivedPerSecond,RequestsWithErrorsPerSecond,CachedChartsRequestedPersec,RenderedChartsRequestedPersec,ActiveSessions,SessionsPerSecond from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_ExcelCalculationServices"; //No I18N
			queries.add(gatherer);
		}
		else if(props.getProperty("Version", "null").equalsIgnoreCase("2010")){//No IS18N
			String gatherer="select ActiveRequests,RequestsReceivedPerSecond,RequestsWithErrorsPerSecond,CachedChartsRequestedPersec,RenderedChartsRequestedPersec,ActiveSessions,SessionsPerSecond from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_ExcelCalculationServices"; //No I18N
			queries.add(gatherer);
		}
		else if(props.getProperty("Version", "null").equalsIgnoreCase("2013")){//No IS18N
			String gatherer="select ActiveRequests,RequestsReceivedPerSecond,RequestsWithErrorsPerSecond,CachedChartsRequestedPersec,ActiveSessions,SessionsPerSecond from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_ExcelCalculationServices"; //No I18N
			queries.add(gatherer);
		}
			return getDataFromClasses(queries, props, attributes);


	}	
	/**
	 * Excel Services web front-end counters. For 2007 the older class is tried before the newer
	 * one, while 2010 and 2013 use only the newer class.
	 */
	public HashMap<String,String> getExcelServicesWebFrontEndStas(Properties props){

	
		Hashtable<String,String> attributes = new Hashtable<String,String>();
		attributes.put("ActiveRequests", FormatUtil.getString("Web_Active Requests"));//No I18N
		attributes.put("Requestspersecond", FormatUtil.getString("Requests Per Second"));//No I18N
		ArrayList<String> queries = new ArrayList<String>();
		// Excel Services web front end stats
		if(props.getProperty("Version", "null").equalsIgnoreCase("2007")){//No IS18N
			String gatherer="select ActiveRequests,Requestspersecond from Win32_PerfFormattedData_OfficeServerPerformanceMonitoring_ExcelServicesWebFrontEnd"; //No I18N
			queries.add(gatherer);
			gatherer="select ActiveRequests,Requestspersecond from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_ExcelServicesApplicationWebFrontEnd"; //No I18N
			queries.add(gatherer);
		}
		else if(props.getProperty("Version", "null").equalsIgnoreCase("2010") || props.getProperty("Version", "null").equalsIgnoreCase("2013")){//No IS18N
			String gatherer="select ActiveRequests,Requestspersecond from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_ExcelServicesApplicationWebFrontEnd"; //No I18N
			queries.add(gatherer);
		}
		return getDataFromClasses(queries, props, attributes);
	
	}


	
	/**
	 * Excel Web Access counters from a single class with no Version test; callMain calls this only
	 * for 2007.
	 */
	public HashMap<String,String> getExcelWebAccess(Properties props)
	{
		Hashtable<String,String> attributes = new Hashtable<String,String>();

		attributes.put("ExcelWebAccessRequestTime", FormatUtil.getString("Excel Web Access Request Time")); //No I18N
		attributes.put("ChartImageRequestsperSecond", FormatUtil.getString("Chart Image Requests per Second")); //No I18N
		attributes.put("AverageChartImageRequestTime", FormatUtil.getString("Average Chart Image Request Time")); //No I18N

		ArrayList<String> queries = new ArrayList<String>();
		// Excel Web Access stats
		String gatherer="select ExcelWebAccessRequestTime,ChartImageRequestsperSecond,AverageChartImageRequestTime from Win32_PerfFormattedData_OfficeServerPerformanceMonitoring_ExcelWebAccess"; //No I18N
		queries.add(gatherer);
		return getDataFromClasses(queries, props, attributes);
	}

	/**
	 * Document conversion counters from a single class with no Version test; callMain calls this
	 * only for 2007.
	 */
	public HashMap<String,String> getDocumentConversions(Properties props)
	{
		Hashtable<String,String> attributes = new Hashtable<String,String>();
		attributes.put("IncomingEMailMessagesProcessed", FormatUtil.getString("Incoming EMail Messages Processed")); //No I18N
		attributes.put("PendingConversions", FormatUtil.getString("Pending Conversions")); //No I18N
		ArrayList<String> queries = new ArrayList<String>();
		// Document Conversions stats
		String gatherer="select IncomingEMailMessagesProcessed,PendingConversions from Win32_PerfFormattedData_WindowsSharePointServicesPerformanceMonitoring_DocumentConversions"; //No I18N
		queries.add(gatherer);
		return getDataFromClasses(queries, props, attributes);
	}

	/**
	 * Memory counters. This calls getValuesForList directly rather than through
	 * getDataFromClasses, so an exception from it reaches the catch in callMain and ends
	 * collection for that poll.
	 */
	public HashMap<String,String> getMemoryStats(Properties props)
	{ 
		WMIDataCollector wl = new WMIDataCollector();
     	Hashtable<String,String> attributes = new Hashtable<String,String>();
		attributes.put("AvailableMBytes", FormatUtil.getString("Free Memory in MB")); //No I18N
		attributes.put("PageFaultsPersec", FormatUtil.getString("Page Faults Per Sec")); //No I18N
		attributes.put("PercentCommittedBytesInUse", FormatUtil.getString("% Committed Bytes In Use")); //No I18N
		ArrayList<String> queries = new ArrayList<String>();
		String gatherer="select AvailableMBytes,PageFaultsPersec,PercentCommittedBytesInUse from Win32_PerfFormattedData_PerfOS_Memory"; //No I18N
		queries.add(gatherer);
		return wl.getValuesForList(gatherer,props, attributes);
	}

	/**
	 * ASP counters from one class with no Version test, collected for every version in the WMI
	 * branch.
	 */
	public HashMap<String,String> getAspStats(Properties props)
	{
		Hashtable<String,String> attributes = new Hashtable<String,String>();
		attributes.put("ErrorsPerSec", FormatUtil.getString("Errors/sec")); //No I18N
		attributes.put("RequestsQueued", FormatUtil.getString("Requests Queued")); //No I18N
		attributes.put("RequestsRejected", FormatUtil.getString("Requests Rejected")); //No I18N
		attributes.put("RequestsPerSec", FormatUtil.getString("Requests/sec")); //No I18N
		attributes.put("SessionsCurrent", FormatUtil.getString("Current Sessions")); //No I18N
		attributes.put("TransactionsPerSec", FormatUtil.getString("Transactions/sec")); //No I18N
		attributes.put("TransactionsPending", FormatUtil.getString("Pending Transactions")); //No I18N
		ArrayList<String> queries = new ArrayList<String>();
		String gatherer="select ErrorsPerSec,RequestsQueued,RequestsRejected,RequestsPerSec,SessionsCurrent,TransactionsPerSec,TransactionsPending from Win32_PerfFormattedData_ASP_ActiveServerPages"; //No I18N
		queries.add(gatherer);

		return getDataFromClasses(queries, props, attributes);

	}

	/**
	 * Processor time from one class. Like getMemoryStats it calls getValuesForList directly, so
	 * its exceptions reach callMain.
	 */
	public HashMap<String,String> getCPUStats(Properties props)
	{
		WMIDataCollector wl = new WMIDataCollector();
		Hashtable<String,String> attributes = new Hashtable<String,String>();
		attributes.put("PercentProcessorTime", FormatUtil.getString("% Processor Time")); //No I18N
		String gatherer="select PercentProcessorTime from Win32_PerfFormattedData_PerfOS_Processor"; //No I18N
		return wl.getValuesForList(gatherer,props, attributes);

	}

	/**
	 * Search indexer catalog counters rendered as a table. The column order is fixed by
	 * attrsInOrder, and the table title is stored in props under "tablename" before the shared
	 * props is handed to getTableValuesForList. Two classes are tried in order.
	 */
	public HashMap<String,String> getSearchIndexerStats(Properties props)
	{
		Hashtable<String,String> attributes = new Hashtable<String,String>();
		attributes.put("Name",FormatUtil.getString("Name")); //No I18N
		attributes.put("QueriesFailed", FormatUtil.getString("Failed Queries")); //No I18N
		attributes.put("QueriesSucceeded", FormatUtil.getString("Succeeded Queries")); //No I18N
		attributes.put("Queries", FormatUtil.getString("Queries")); //No I18N
		attributes.put("DocumentsFiltered", FormatUtil.getString("Documents Filtered")); //No I18N
		attributes.put("IndexSize", FormatUtil.getString("Index Size")); //No I18N
		ArrayList attrsInOrder=new ArrayList();
		attrsInOrder.add("Name"); //No I18N
		attrsInOrder.add("Queries"); //No I18N
		attrsInOrder.add("QueriesFailed"); //No I18N
		attrsInOrder.add("QueriesSucceeded"); //No I18N
		attrsInOrder.add("DocumentsFiltered"); //No I18N
		attrsInOrder.add("IndexSize"); //No I18N
		props.setProperty("tablename","Office Server Search Indexer Catalogs"); //No I18N
		ArrayList<String> queries = new ArrayList<String>();
		String wmiquery="select Name,Queries,QueriesFailed,QueriesSucceeded,DocumentsFiltered,IndexSize from Win32_PerfFormattedData_OSSIndex_OfficeServerSearchIndexerCatalogs"; //No I18N
		queries.add(wmiquery);
		wmiquery="select Name,Queries,QueriesFailed,QueriesSucceeded,DocumentsFiltered,IndexSize from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_OSSSearchIndexerPlugin"; //No I18N
		queries.add(wmiquery);
		return getDataFromClasses(queries, props, attributes,attrsInOrder);

	}
	


	/**
	 * Search archival plugin counters as a table titled through props "tablename". Four classes
	 * are tried in order, and the last uses different queue property names from the first three.
	 */
	public HashMap<String,String> getSearchArchivalPluginStats(Properties props)
	{
		Hashtable<String,String> attributes = new Hashtable<String,String>();
		attributes.put("Name",FormatUtil.getString("Name")); //No I18N
		attributes.put("Activedocsinfirstqueue", FormatUtil.getString("Active Docs in First Queue")); //No I18N
		attributes.put("Totaldocsinfirstqueue", FormatUtil.getString("Total Docs in First Queue")); //No I18N
		attributes.put("Activedocsinsecondqueue", FormatUtil.getString("Active Docs in Second Queue")); //No I18N
		attributes.put("Totaldocsinsecondqueue", FormatUtil.getString("Total Docs in Second Queue")); //No I18N
		attributes.put("TotalDocuments", FormatUtil.getString("Total Documents")); //No I18N
		attributes.put("Errordocuments", FormatUtil.getString("Error Documents")); //No I18N
		attributes.put("ActiveQueue", FormatUtil.getString("Active Queue")); //No I18N
		attributes.put("BulkInsertSessions", FormatUtil.getString("Bulk Insert Sessions")); //No I18N

		ArrayList attrsInOrder=new ArrayList();
		attrsInOrder.add("Name"); //No I18N
		attrsInOrder.add("Activedocsinfirstqueue"); //No I18N
		attrsInOrder.add("Totaldocsinfirstqueue"); //No I18N
		attrsInOrder.add("Activedocsinsecondqueue"); //No I18N
		attrsInOrder.add("Totaldocsinsecondqueue"); //No I18N
		attrsInOrder.add("TotalDocuments"); //No I18N
		attrsInOrder.add("Errordocuments"); //No I18N
		attrsInOrder.add("ActiveQueue"); //No I18N
		attrsInOrder.add("BulkInsertSessions"); //No I18N
		props.setProperty("tablename","Office Search Archival Plugin"); //No I18N
		ArrayList<String> queries = new ArrayList<String>();
		String wmiquery="select Name,Activedocsinfirstqueue,Totaldocsinfirstqueue,Activedocsinsecondqueue,Totaldocsinsecondqueue,TotalDocuments,Errordocuments,Retrieddocuments,ActiveQueue,Blockeddocuments,BulkInsertSessions from Win32_PerfFormattedData_WSSArpi_SharePointSearchArchivalPlugin"; //No I18N
		queries.add(wmiquery);
		wmiquery="select Name,Activedocsinfirstqueue,Totaldocsinfirstqueue,Activedocsinsecondqueue,Totaldocsinsecondqueue,TotalDocuments,Errordocuments,Retrieddocuments,ActiveQueue,Blockeddocuments,BulkInsertSessions from Win32_PerfFormattedData_OSSArpi_OfficeServerSearchArchivalPlugin"; //No I18N
		queries.add(wmiquery);
		wmiquery="select Name,Activedocsinfirstqueue,Totaldocsinfirstqueue,Activedocsinsecondqueue,Totaldocsinsecondqueue,TotalDocuments,Errordocuments,Retrieddocuments,ActiveQueue,Blockeddocuments,BulkInsertSessions from Win32_PerfFormattedData_OSSGatherer_OfficeServerSearchArchivalPlugin"; //No I18N
		queries.add(wmiquery);
		wmiquery="select Name,QueuesAvailable,QueuesCommitting,QueuesFiltering,QueuesWaiting,TotalDocuments,Retrieddocuments,Blockeddocuments,BulkInsertSessions from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_OSSSearchArchivalPlugin"; //No I18N
		queries.add(wmiquery);
		return getDataFromClasses(queries, props, attributes,attrsInOrder);

	}


	
	/**
	 * Search schema plugin counters as a table titled through props "tablename". Four classes are
	 * tried in order, and the last one does not select Errordocuments.
	 */
	public HashMap<String,String> getSearchSchemaPluginStats(Properties props)
	{
		Hashtable<String,String> attributes = new Hashtable<String,String>();
		attributes.put("Name",FormatUtil.getString("Name")); //No I18N
		attributes.put("Aliasesloaded", FormatUtil.getString("Aliases Loaded")); //No I18N
		attributes.put("AliasesMapped", FormatUtil.getString("Aliases Mapped")); //No I18N
		attributes.put("Duplicatealiases", FormatUtil.getString("Duplicate Aliases")); //No I18N
		attributes.put("Errordocuments", FormatUtil.getString("Error Documents")); //No I18N
		attributes.put("Refreshcount", FormatUtil.getString("Refresh Count")); //No I18N
		attributes.put("TotalDocuments", FormatUtil.getString("Total Documents")); //No I18N
		attributes.put("Totalpropertiesprocessed", FormatUtil.getString("Total Properties Processed")); //No I18N
		ArrayList attrsInOrder=new ArrayList();
		attrsInOrder.add("Name"); //No I18N
		attrsInOrder.add("Aliasesloaded"); //No I18N
		attrsInOrder.add("AliasesMapped"); //No I18N
		attrsInOrder.add("Duplicatealiases"); //No I18N
		attrsInOrder.add("Errordocuments"); //No I18N
		attrsInOrder.add("Refreshcount"); //No I18N
		attrsInOrder.add("TotalDocuments"); //No I18N
		attrsInOrder.add("Totalpropertiesprocessed"); //No I18N
		props.setProperty("tablename","Office Search Schema Plugin"); //No I18N
		ArrayList<String> queries = new ArrayList<String>();
		String wmiquery="select Name,Aliasesloaded,AliasesMapped,Duplicatealiases,Errordocuments,Refreshcount,TotalDocuments,Totalpropertiesprocessed  from Win32_PerfFormattedData_OSSMatrixpi_OfficeServerSearchSchemaPlugin"; //No I18N
		queries.add(wmiquery);
		wmiquery="select Name,Aliasesloaded,AliasesMapped,Duplicatealiases,Errordocuments,Refreshcount,TotalDocuments,Totalpropertiesprocessed  from Win32_PerfFormattedData_WSSMatrixpi_SharePointSearchSchemaPlugin"; //No I18N
		queries.add(wmiquery);
		wmiquery="select Name,Aliasesloaded,AliasesMapped,Duplicatealiases,Errordocuments,Refreshcount,TotalDocuments,Totalpropertiesprocessed  from Win32_PerfFormattedData_OSSGatherer_OfficeServerSearchSchemaPlugin"; //No I18N
		queries.add(wmiquery);
		wmiquery="select Name,Aliasesloaded,AliasesMapped,Duplicatealiases,Refreshcount,TotalDocuments,Totalpropertiesprocessed  from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_OSSSearchSchemaPlugin"; //No I18N
		queries.add(wmiquery);
		return getDataFromClasses(queries, props, attributes,attrsInOrder);

	}




	
	/**
	 * Publishing cache counters as a table titled through props "tablename". For 2007 the older
	 * class is tried first, while 2010, 2013 and 2016 use the newer class only.
	 */
	public HashMap<String,String> getPublishingCaheStats(Properties props)
	{
		Hashtable<String,String> attributes = new Hashtable<String,String>();
		attributes.put("Name",FormatUtil.getString("Name")); //No I18N
		attributes.put("Publishingcachehitratio", FormatUtil.getString("Publishing Cache Hit Ratio")); //No I18N
		attributes.put("Totalobjectdiscards", FormatUtil.getString("Total Object Discards")); //No I18N
		attributes.put("PublishingcachehitsPersec", FormatUtil.getString("Publishing Cache Hits / sec")); //No I18N
		attributes.put("PublishingcachemissesPersec", FormatUtil.getString("Publishing Cache Misses / sec")); //No I18N
		attributes.put("PublishingcacheflushesPersecond", FormatUtil.getString("Publishing Cache Flushes / sec")); //No I18N
		ArrayList attrsInOrder=new ArrayList();
		attrsInOrder.add("Name"); //No I18N
		attrsInOrder.add("Publishingcachehitratio"); //No I18N
		attrsInOrder.add("Totalobjectdiscards"); //No I18N
		attrsInOrder.add("PublishingcachehitsPersec"); //No I18N
		attrsInOrder.add("PublishingcachemissesPersec"); //No I18N
		attrsInOrder.add("PublishingcacheflushesPersecond"); //No I18N
		props.setProperty("tablename","Web Content Management-Publishing Cache"); //No I18N
		ArrayList<String> queries = new ArrayList<String>();
		if(props.getProperty("Version", "null").equalsIgnoreCase("2007")){ //No I18N
			String wmiquery="select Name,Publishingcachehitratio,Totalobjectdiscards,PublishingcachehitsPersec,PublishingcachemissesPersec,PublishingcacheflushesPersecond  from Win32_PerfFormattedData_OfficeServerPerformanceMonitoring_SharePointPublishingCache"; //No I18N
			queries.add(wmiquery);
			wmiquery="select Name,Publishingcachehitratio,Totalobjectdiscards,PublishingcachehitsPersec,PublishingcachemissesPersec,PublishingcacheflushesPersecond  from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_SharePointPublishingCache"; //No I18N
			queries.add(wmiquery);
		}
		else if(props.getProperty("Version", "null").equalsIgnoreCase("2010") || props.getProperty("Version", "null").equalsIgnoreCase("2013") || props.getProperty("Version", "null").equalsIgnoreCase("2016")){ //No I18N
			String wmiquery="select Name,Publishingcachehitratio,Totalobjectdiscards,PublishingcachehitsPersec,PublishingcachemissesPersec,PublishingcacheflushesPersecond  from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_SharePointPublishingCache"; //No I18N
			queries.add(wmiquery);
		}
		return getDataFromClasses(queries, props, attributes,attrsInOrder);

	}




	/**
	 * Access data services counters; 2010, 2013 and 2016 share one class, and 2007 gets no query
	 * and therefore an ErrorMsg result.
	 */
	public HashMap<String,String> getAccessDataServicesApplicationServerStats(Properties props)
	{
		Hashtable<String,String> attributes = new Hashtable<String,String>();
		attributes.put("ActiveRequests", FormatUtil.getString("AccessServicesAccessDataServices_ActiveRequests")); //No I18N
		attributes.put("ActiveSessions", FormatUtil.getString("AccessServicesAccessDataServices_ActiveSessions")); //No I18N
		attributes.put("AvgRequestProcessingTime", FormatUtil.getString("AccessServicesAccessDataServices_AvgRequestProcessingTime")); //No I18N
		ArrayList<String> queries = new ArrayList<String>();
		if(props.getProperty("Version", "null").equalsIgnoreCase("2016") || props.getProperty("Version", "null").equalsIgnoreCase("2013") || props.getProperty("Version", "null").equalsIgnoreCase("2010")){
			String wmiquery="select ActiveRequests,ActiveSessions,AvgRequestProcessingTime from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_AccessServicesAccessDataServices"; //No I18N
			queries.add(wmiquery);
		}
			return getDataFromClasses(queries, props, attributes);

	}

	/**
	 * Access Services data access layer counters. 2013 and 2016 read the class with "2010" in its
	 * name, while 2010 reads the one without it.
	 */
	public HashMap<String,String> getAccessServicesDataAccessLayerStats(Properties props)
	{
		Hashtable<String,String> attributes = new Hashtable<String,String>();
		attributes.put("AvgDataFetchDuration", FormatUtil.getString("AvgDataFetchDuration")); //No I18N
		attributes.put("AvgDeleteDuration", FormatUtil.getString("AvgDeleteDuration")); //No I18N
		attributes.put("AvgInsertDuration", FormatUtil.getString("AvgInsertDuration")); //No I18N
		attributes.put("AvgUpdateDuration", FormatUtil.getString("AvgUpdateDuration")); //No I18N
		attributes.put("FailedInsertRequestsPersec", FormatUtil.getString("FailedInsertRequestsPersec")); //No I18N
		attributes.put("FailedDeleteRequestsPersec", FormatUtil.getString("FailedDeleteRequestsPersec")); //No I18N
		attributes.put("GetDataRequestsPersec", FormatUtil.getString("GetDataRequestsPersec")); //No I18N
		attributes.put("DeleteRequestsPersec", FormatUtil.getString("DeleteRequestsPersec")); //No I18N
		attributes.put("InsertRequestsPersec", FormatUtil.getString("InsertRequestsPersec")); //No I18N
		attributes.put("UpdateRequestsPersec", FormatUtil.getString("UpdateRequestsPersec")); //No I18N
		ArrayList<String> queries = new ArrayList<String>();
		if(props.getProperty("Version", "null").equalsIgnoreCase("2016") || props.getProperty("Version", "null").equalsIgnoreCase("2013")){
			String wmiquery="select AvgDataFetchDuration,AvgDeleteDuration,AvgInsertDuration,AvgUpdateDuration,FailedInsertRequestsPersec,FailedDeleteRequestsPersec,GetDataRequestsPersec,DeleteRequestsPersec,InsertRequestsPersec,UpdateRequestsPersec from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_AccessServices2010DataAccessLayer"; //No I18N
			queries.add(wmiquery);
		}
		else if(props.getProperty("Version", "null").equalsIgnoreCase("2010")){
			String wmiquery="select AvgDataFetchDuration,AvgDeleteDuration,AvgInsertDuration,AvgUpdateDuration,FailedInsertRequestsPersec,FailedDeleteRequestsPersec,GetDataRequestsPersec,DeleteRequestsPersec,InsertRequestsPersec,UpdateRequestsPersec from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_AccessServicesDataAccessLayer"; //No I18N
			queries.add(wmiquery);
		}
			return getDataFromClasses(queries, props, attributes);

	}
	
	
	
	/**
	 * Visio Web Access counters from one class for 2010, 2013 and 2016; 2007 gets an ErrorMsg
	 * result.
	 */
	public HashMap<String,String> getVisioWebAccessServicesStats(Properties props)
	{
		Hashtable<String,String> attributes = new Hashtable<String,String>();
		attributes.put("RequestProcessingTime", FormatUtil.getString("RequestProcessingTime")); //No I18N
		attributes.put("RequestsReceivedperSecond", FormatUtil.getString("RequestsReceivedperSecond")); //No I18N
		attributes.put("RequestswithErrorsperSecond", FormatUtil.getString("RequestswithErrorsperSecond")); //No I18N
		ArrayList<String> queries = new ArrayList<String>();
		// Visio web access stats
		if(props.getProperty("Version", "null").equalsIgnoreCase("2016") || props.getProperty("Version", "null").equalsIgnoreCase("2013") || props.getProperty("Version", "null").equalsIgnoreCase("2010")){ 
			String wmiquery="select RequestProcessingTime,RequestsReceivedperSecond,RequestswithErrorsperSecond from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_VisioServerVisioWebAccess"; //No I18N
			queries.add(wmiquery);
		}
			return getDataFromClasses(queries, props, attributes);

	}

	
	/**
	 * InfoPath Forms Services counters; each of 2010, 2013 and 2016 reads its own class, whose
	 * name ends in the matching major version number.
	 */
	public HashMap<String,String> getInfoPathServicesStats(Properties props)
	{
		Hashtable<String,String> attributes = new Hashtable<String,String>();
		attributes.put("AvgSessionDuration", FormatUtil.getString("AvgSessionDuration")); //No I18N
		attributes.put("DataConnectionSubmitFailureRate", FormatUtil.getString("DataConnectionSubmitFailureRate")); //No I18N
		attributes.put("SessionCompletedRate", FormatUtil.getString("SessionCompletedRate")); //No I18N
		attributes.put("TransactionsCompletedRate", FormatUtil.getString("TransactionsCompletedRate")); //No I18N
		ArrayList<String> queries = new ArrayList<String>();
		if(props.getProperty("Version", "null").equalsIgnoreCase("2016")){
			String wmiquery="select AvgSessionDuration,DataConnectionSubmitFailureRate,SessionCompletedRate,TransactionsCompletedRate from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_InfoPathFormsServices16"; //No I18N
			queries.add(wmiquery);
		}
		else if(props.getProperty("Version", "null").equalsIgnoreCase("2013")){
			String wmiquery="select AvgSessionDuration,DataConnectionSubmitFailureRate,SessionCompletedRate,TransactionsCompletedRate from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_InfoPathFormsServices15"; //No I18N
			queries.add(wmiquery);
		}
		else if(props.getProperty("Version", "null").equalsIgnoreCase("2010")){
			String wmiquery="select AvgSessionDuration,DataConnectionSubmitFailureRate,SessionCompletedRate,TransactionsCompletedRate from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_InfoPathFormsServices14"; //No I18N
			queries.add(wmiquery);
		}
			return getDataFromClasses(queries, props, attributes);

	}
	
	/**
	 * Search query processor counters for 2016 only; callMain calls this in place of the Excel
	 * groups for that version.
	 */
	public HashMap<String,String> getSearchQueryProcessorStats(Properties props)
	{
		Hashtable<String,String> attributes = new Hashtable<String,String>();
		attributes.put("QueryClientFailures", FormatUtil.getString("QueryClientFailures")); //No I18N
		attributes.put("QueryConsecutiveFailures", FormatUtil.getString("QueryConsecutiveFailures")); //No I18N
		attributes.put("QueryDirectProbeFailures", FormatUtil.getString("QueryDirectProbeFailures")); //No I18N
		attributes.put("QueryLoadBalancerErrors", FormatUtil.getString("QueryLoadBalancerErrors")); //No I18N
		attributes.put("QueryLoadBalancerRetries", FormatUtil.getString("QueryLoadBalancerRetries")); //No I18N
		attributes.put("QueryNetworkFailures", FormatUtil.getString("QueryNetworkFailures")); //No I18N
		attributes.put("QueryServerFailures", FormatUtil.getString("QueryServerFailures")); //No I18N
	
		ArrayList<String> queries = new ArrayList<String>();
		if(props.getProperty("Version", "null").equalsIgnoreCase("2016")){
			String wmiquery="select QueryClientFailures,QueryConsecutiveFailures,QueryDirectProbeFailures,QueryLoadBalancerErrors,QueryLoadBalancerRetries,QueryNetworkFailures,QueryServerFailures from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_SearchQueryProcessorSharePointServerSearch"; //No I18N
			queries.add(wmiquery);
		}
			return getDataFromClasses(queries, props, attributes);

	}
	
	


	/**
	 * Key/value form: passing null for attrsInOrder makes getDataFromClasses use getValuesForList
	 * instead of the table call.
	 */
	private HashMap<String,String> getDataFromClasses(ArrayList<String> queries,Properties props, Hashtable<String,String> attributes)
	{
		return getDataFromClasses(queries, props, attributes, null);
	}
	
	/**
	 * Tries the queries in order and returns the map from the first whose result has neither
	 * ErrorMsg nor DataError. If every query fails, the last query's map is returned with its
	 * error. For example, a 2007 gatherer whose first class errors but whose second answers
	 * returns the second map. An empty query list gives ErrorMsg "No Queries Available".
	 */
	private HashMap<String,String> getDataFromClasses(ArrayList<String> queries,Properties props, Hashtable<String,String> attributes, ArrayList<String> attrsInOrder)
	{

		HashMap<String,String> toReturn=new HashMap<String,String>();
		try{
		WMIDataCollector wl = new WMIDataCollector();
		if(queries.size() > 0)
		{
			for (int i=0;i<queries.size();i++)
			{
				if(attrsInOrder!=null){
					toReturn =  wl.getTableValuesForList(queries.get(i),props, attributes,attrsInOrder);
					AMLog.info("### Query Executed : " + queries.get(i) + " \n output of above query: " + toReturn.size() + " :" + toReturn);// No i18N
				}else{
					toReturn = wl.getValuesForList(queries.get(i),props, attributes);
					AMLog.info("$$$ Query Executed : " + queries.get(i) + " \n output of above query: " + toReturn.size() + " :" + toReturn);// No i18N
				}
				if(toReturn.get("ErrorMsg")==null && toReturn.get("DataError") == null){
					AMLog.info("^^^Query Executed : " + queries.get(i) + " \n output of above query: " + toReturn.size() + " :" + toReturn);// No i18N
					break;
				}
			}
		}
		else
		{
			toReturn.put("ErrorMsg", "No Queries Available"); //No I18N
		}	
		}
		catch(Exception exc){
			// ErrorMsg is added to whatever map toReturn held when the exception occurred, which
			// may be an earlier query's result.
			toReturn.put("ErrorMsg", "Exception"); //No I18N
			AMLog.debug("SharePointServerDataCollector::" + "resourcename : " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("PowerShell") + " ::: " + exc.getMessage() + " ::: Exception Occured");
		}
		return toReturn;	

	}	


	
	
}
