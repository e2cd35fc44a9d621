/*
 * Creates companion monitors for one web URL: SSL certificate, DNS, webpage analyzer, brand
 * reputation and content checks, or whichever short type codes the caller lists. It creates each
 * one through the regular monitor-creation action, using a mock request. The two static checks
 * decide, from license usage and monitor counts, whether discovery is offered at all.
 * discoverMonitors must run first, because it fills the url, host, port, display names, status
 * file path and per-type status map that the worker tasks read. Each task reports through
 * addConfMonitors or updateDCError into the synchronized status writer, which rewrites the whole
 * JSON status file. When a parent group id is given, each created monitor is also placed into a
 * subgroup chosen by its type.
 */
package com.adventnet.appmanager.utils.client;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.struts.actions.NewMonitorConf;
import com.adventnet.appmanager.struts.form.AMActionForm;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MathUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.util.WPAUtil;
import com.me.apm.server.audit.AuditUtil;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.mock.MockHttpServletRequest;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.NSRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

public class WEBMonitorDiscoveryUtil {
	/**
	 * Set only when the properties contain groupName; it switches every created monitor's name to
	 * the form "<group> - <suffix>" instead of the shared display name.
	 */
	private boolean useGroupNaming = false;
	private String url,host,discoveryStatusFilePath;
	private String displayname, groupName;
	private int port;
	/**
	 * Status map keyed by short type code such as "ssl" or "dns". discoverMonitors seeds it before
	 * any task starts, and after that it is changed only inside the synchronized status writer.
	 */
	private JSONObject discoveryResponse = new JSONObject();
	/**
	 * -1 means no parent group was given, and addConfMonitors then skips subgroup association
	 * entirely.
	 */
	private long parentHaid = -1L;

	/**
	 * Starts as allowed unless the global stop-discovery flag is set. An exception keeps the value
	 * computed so far, so a failure while reading counts returns true when the flag was unset.
	 */
	public static boolean isWebMonitorDiscoveryAllowed(){
		boolean discover = !DBUtil.getGlobalConfigValueasBoolean("am.url.advanced.monitor.stop.discovery");
		try{
			if(discover) {
				if(PluginUtil.isPlugin() && PluginUtil.isOPMPlusElBasedLic()) {
					// Indexes 1 to 4 of the returned list are read as APM max, category used,
					// license max and element used; the list needs at least five entries.
					ArrayList<Integer> counts = PluginUtil.getConsumedCountDetailsInSAMCategory(Constants.SAM_BUNDLE_CATEGORIES.OPMPLUS_IS.toString());
					int usedMaxCountInAPM = counts.get(1);
					int usedCategoryCount = counts.get(2);
					int maxLicenseCount = counts.get(3);
					int elementUsedCount = counts.get(4);

					// Allowed when element usage is at most 95% of the license or category usage
					// is at most 95% of the APM max. Example: 96 of 100 elements is 96%, which is
					// over the limit, but 50 of 100 in the category is 50%, so discovery stays
					// allowed.
					if(!(MathUtil.calculatePercentage(elementUsedCount, maxLicenseCount) > 95) || MathUtil.calculatePercentageInt(usedCategoryCount,usedMaxCountInAPM) <= 95){
						discover = true;
					} else {
						discover = false;
					}
				} else {
					// Outside that license mode, the count of monitors excluding natives is
					// compared with the permitted count. For example, 96 used of 100 permitted is
					// over 95%, so discovery is refused.
					int maxCount = FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted();
					int usedCount = Constants.getNoofMonitors_withoutnatives();
					if(MathUtil.calculatePercentageInt(usedCount,maxCount) <= 95){
						discover = true;
					} else {
						discover = false;
					}
				}
			}
		} catch (Exception e) {
			AMLog.debug("WEBMonitorDiscoveryUtil :: isWebMonitorDiscoveryAllowed() :: Exception occurred! :: Message :: "+e.getMessage());
		}
		return discover;
	}

	public static boolean isWPADiscoveryAllowed() {
		// Defaults to refusing. It allows discovery only off the admin server, with the add-on
		// present, and with fewer than 30 existing WebpageAnalyzer monitors; any exception leaves
		// it refused.
		boolean discover = false;
		try {
			if (!EnterpriseUtil.isAdminServer()) {
				if(WPAUtil.checkForAddon()) {
					if(Integer.parseInt(DBUtil.getArgsTableMonitorsCount("WebpageAnalyzer", "")) < 30) {
						discover = true;
					}
				}
			}
		}catch(Exception e) {
			AMLog.debug("WEBMonitorDiscoveryUtil :: isWPADiscoveryAllowed() :: Exception occurred! :: Message :: "+e.getMessage());
		}
		return discover;
	}

	/*
	Discovery status of each monitor type is tracked in the file <resourceid>_discoverystatus.js
	 */
	public void discoverMonitors(Properties props){
		// Every failure is caught and logged, so callers never see an exception and learn the
		// outcome only from the status file.
		try{
			// Returns before the status file is created, so no status is recorded for a call
			// without a URL.
			if(StringUtils.isEmpty(props.getProperty("url"))){
				AMLog.debug("WEBMonitorDiscoveryUtil :: discoverMonitors() :: URL not found!");
				return;
			}

			String resourceid = props.getProperty("resourceid");
			String statusFile = resourceid + "_discoverystatus.js";
			discoveryStatusFilePath = System.getProperty("webnms.rootdir")+ File.separator+"discovery"+ File.separator+"URL"+ File.separator+statusFile;
			// The file must exist before the first write, because the status writer skips writing
			// when it is missing. createNewFile leaves an existing file as it is.
			File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.URL_DISCOVERY_FOLDER, discoveryStatusFilePath, true);
			file.getParentFile().mkdirs();
			file.createNewFile();

			url = props.getProperty("url");
			int defaultPort = url.startsWith("https") ? 443:80;
			URL urlObj = new URL(url);
			host = urlObj.getHost();
			port  = urlObj.getPort() != -1 ? urlObj.getPort():defaultPort;
			// The host is used as the monitor name when no display name is supplied.
			displayname = props.getProperty("displayname", host);

			if(props.containsKey("groupName")) {
				groupName = props.getProperty("groupName");
				useGroupNaming = true;
			}
			if(props.getProperty("parentHaid") != null) {
				this.parentHaid = Long.parseLong(props.getProperty("parentHaid"));
			}

			// A caller may override the list with a String array stored under monitorsToDiscover
			// through put, since a plain Properties value can hold any object.
			String[] advancedMonitors = new String[] {"ssl","dns","wpa","brm","wcm"};
			if(props.get("monitorsToDiscover") != null) {
				advancedMonitors = (String[]) props.get("monitorsToDiscover") ;
			}
			// Each listed type is seeded as in_progress and written once (null argument) before
			// any task runs, so readers of the file see every type from the start.
			for (String monType : advancedMonitors) {
				JSONObject monStatus =  new JSONObject();
				monStatus.put("status", "in_progress");
				monStatus.put("montype",getMonitorTypeName(monType));
				discoveryResponse.put(monType, monStatus);
			}
			updateWebMonitorDiscoveryStatus(null);

			// The tasks run asynchronously; shutdown lets already submitted tasks finish, but this
			// method returns without waiting for them.
			ExecutorService executor = Executors.newFixedThreadPool(5);
			try{
				for (String monType : advancedMonitors) {
					switch (monType) {
					case "ssl":
						executor.submit(()-> {discoverSSLMonitor();});
						break;
					case "brm":
						executor.submit(()-> {discoverBRMMonitor();});
						break;
					case "wcm":
						executor.submit(()-> {discoverWCMMonitor();});
						break;
					case "wpa":
						executor.submit(()-> {discoverWPAMonitor();});
						break;
					case "dns":
						executor.submit(()-> {discoverDNSMonitor();});
						break;
					// An unknown code gets no task, so its entry stays in_progress in the file.
					default:
						break;
					}
				}
			}catch(Exception ex){
				AMLog.debug("WEBMonitorDiscoveryUtil :: discoverMonitors() :: Exception occurred while discovering monitor :: Message :: "+ex.getMessage());
			}finally {
				executor.shutdown();
			}
		}catch(Exception e){
			AMLog.debug("WEBMonitorDiscoveryUtil :: discoverMonitors() :: Advanced web monitor discovery failed! :: Message :: "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Returns the label stored as montype in the status entry; an unknown code gives an empty
	 * string.
	 */
	private String getMonitorTypeName(String type){
		if("ssl".equals(type)){
			return FormatUtil.getString("am.webclient.sslcert.sslcert");
		}else if("brm".equals(type)){
			return FormatUtil.getString("Brand Reputation");
		}else if("wcm".equals(type)){
			return FormatUtil.getString("Website Content Monitor");
		}else if("wpa".equals(type)){
			return FormatUtil.getString("Webpage Analyzer");
		}else if("dns".equals(type)){
			return FormatUtil.getString("DNS Monitor");
		}else{
			return "";
		}
	}

	private Properties getDefaultProps(String monType){
		// montype is the internal type name passed to monitor creation. With group naming, for
		// example, "Shop" and DNSMonitor give "Shop - DNS".
		Properties props = new Properties();
		props.setProperty("montype", monType);
		String name = useGroupNaming ? groupName + " - " + getDisplayNameSuffix(monType) : displayname;
		props.setProperty("displayname", name);
		return props;
	}

	/**
	 * A type with no mapped suffix falls back to its own type name.
	 */
	private String getDisplayNameSuffix(String monType){
		switch(monType){
		case "SSLCertificateMonitor": return "SSL_TLS Certificate Monitor";
		case "BrandReputation": return "Brand Reputation";
		case "WebsiteDefacementMonitor": return "WebSite Content";
		case "DNSMonitor": return "DNS";
		case "WebpageAnalyzer": return "Webpage Analyzer";
		}
		return monType;
	}

	private void discoverSSLMonitor(){
		try{
			// Only https URLs get an SSL monitor; any other scheme marks the ssl entry failed with
			// a message and creates nothing.
			if(url.startsWith("https")) {
				Properties props = getDefaultProps("SSLCertificateMonitor");
				props.setProperty("type", "ssl");
				props.setProperty("domain", host);
				props.setProperty("port", String.valueOf(port));
				props.setProperty("protocol", "Auto");
				props.setProperty("isProxyNeeded", "false");
				props.setProperty("ignoreHostNameError", "true");
				props.setProperty("monitorLeafCertOnly", "true");
				props.setProperty("trustCheck", "True");
				props.setProperty("blacklistCheck", "True");
				props.setProperty("ignoreSelfSignedCertificate", "False");
				props.setProperty("Timeout", "30");
				props.setProperty("pollinterval", "30");
				addConfMonitors(props);
			}else {
				updateDCError("ssl",FormatUtil.getString("am.webclient.certificate.httpsURL.message"));
			}
		}catch(Exception e) {
			updateDCError("ssl", FormatUtil.getString("discovery.network.failed"));
			AMLog.debug("WEBMonitorDiscoveryUtil :: discoverSSLMonitor() :: Exception occurred while discovering SSL monitor :: Message :: "+e.getMessage());
		}
	}
	/**
	 * Builds a brand reputation monitor for a one-entry URL list, serialized to JSON text, with a
	 * poll interval of 1440 instead of the 30 the other types use.
	 */
	@SuppressWarnings("unchecked")
	private void discoverBRMMonitor(){
		try{
			Properties props = getDefaultProps("BrandReputation");
			props.setProperty("type", "brm");
			props.setProperty("pollinterval", "1440");
			JSONArray brmURLs = new JSONArray();
			JSONObject obj = new JSONObject();
			obj.put("displayname", host);
			obj.put("href", url);
			brmURLs.put(obj);
			props.put("BRMUrls", brmURLs.toString());
			addConfMonitors(props);
		}catch(Exception e) {
			updateDCError("brm",FormatUtil.getString("discovery.network.failed"));
			AMLog.debug("WEBMonitorDiscoveryUtil :: discoverBRMMonitor :: Exception occurred while discovering BRM monitor :: Message :: "+e.getMessage());
		}
	}

	/**
	 * Builds a content monitor over the URL as its domain, with one selected child page using
	 * thresholds of 90 and empty credentials.
	 */
	@SuppressWarnings("unchecked")
	private void discoverWCMMonitor(){
		try{
			Properties props = getDefaultProps("WebsiteDefacementMonitor");
			props.setProperty("type", "wcm");
			props.setProperty("pollinterval", "30");
			props.put("DomainURL", url);
			props.put("AutoOverwrite", "false");
			props.put("UserName", "");
			props.put("Password", "");
			JSONArray listOfURLs = new JSONArray();
			JSONObject urlDetails = new JSONObject();
			urlDetails.put("displayname", host);
			urlDetails.put("href", url);
			urlDetails.put("selectedChild", true);
			urlDetails.put("scriptPercent", "90");
			urlDetails.put("textPercent", "90");
			listOfURLs.put(urlDetails);
			props.put("childNodesForWDM",listOfURLs.toString());
			addConfMonitors(props);
		}catch(Exception e) {
			updateDCError("wcm",FormatUtil.getString("discovery.network.failed"));
			AMLog.debug("WEBMonitorDiscoveryUtil :: discoverWCMMonitor :: Exception occurred while discovering WCM monitor :: Message :: "+e.getMessage());
		}
	}

	private void discoverWPAMonitor(){
		try{
			// The add-on check is repeated here at run time; without the add-on, the wpa entry is
			// marked failed with a message asking for it.
			if(WPAUtil.checkForAddon()) {
				Properties props = getDefaultProps("WebpageAnalyzer");
				props.setProperty("type", "wpa");
				props.setProperty("webpageURL", url);
				props.setProperty("pageLoadTimeout", "30");
				props.setProperty("timeToWaitForAjax", "5");
				props.setProperty("Method", "GET");
				props.setProperty("payLoad", "");
				props.setProperty("customHeaders", "");
				props.setProperty("UserName", "");
				props.setProperty("Password", "");
				props.setProperty("blockDomains", "");
				props.setProperty("ContentCheck", "false");
				props.setProperty("enableSSLMonitoring", "false");
				props.setProperty("pollinterval", "30");
				addConfMonitors(props);
			}else{
				updateDCError("wpa",FormatUtil.getString("am.webclient.wpa.checkForAddons"));
			}
		}catch(Exception e) {
			updateDCError("wpa",FormatUtil.getString("discovery.network.failed"));
			AMLog.debug("WEBMonitorDiscoveryUtil :: discoverWPAMonitor :: Exception occurred while discovering WPA monitor :: Message :: "+e.getMessage());
		}
	}

	/**
	 * Queries NS records for the host itself, with a 30-second resolver timeout, and uses the
	 * first answer as the target name server. The query succeeds only when the host name has its
	 * own NS records; otherwise the dns entry is marked failed.
	 */
	@SuppressWarnings("unchecked")
	private void discoverDNSMonitor(){
		try{
			SimpleResolver resolver = new SimpleResolver();
			resolver.setTimeout(30);
			Lookup lookup  = new Lookup(host,Type.NS);
			lookup.setResolver(resolver);
			lookup.run();
			if (lookup.getResult() == Lookup.SUCCESSFUL) {
				Record[] record = lookup.getAnswers();
				NSRecord record1 = (NSRecord)record[0];
				String nameServer = record1.getTarget().toString();
				Properties props = getDefaultProps("DNSMonitor");
				props.setProperty("type", "dns");
				props.put("Target Address", nameServer);
				props.put("Lookup Address", host);
				// Stored as an Integer, unlike the other values; addConfMonitors turns it into
				// text with String.valueOf.
				props.put("Timeout", 30);
				props.put("Record Type", "NS");
				props.put("Search Field", "-None-");
				props.put("Search Value", "");
				props.setProperty("pollinterval", "30");
				addConfMonitors(props);
			}else{
				updateDCError("dns",FormatUtil.getString("discovery.network.failed"));
			}
		}catch(Exception e) {
			updateDCError("dns", FormatUtil.getString("discovery.network.failed"));
			AMLog.debug("WEBMonitorDiscoveryUtil :: discoverDNSMonitor :: Exception occurred while discovering DNS monitor :: Message :: "+e.getMessage());
		}
	}

	/**
	 * Sends the properties as parameters of a mock POST request flagged systemDiscovery to the
	 * monitor-creation action. A resourceid attribute on the request signals success; success also
	 * writes an audit entry and a log record. Every path ends with one status update for this
	 * type.
	 */
	private void addConfMonitors(Properties args) {
		Properties toReturn = new Properties();
		// The type is copied first so that even the exception path updates the right status entry.
		toReturn.setProperty("type", args.getProperty("type"));
		try{
			AMLog.debug("WEBMonitorDiscoveryUtil :: addConfMonitors() :: Discovery called for :: " + args.getProperty("montype"));
			MockHttpServletRequest MSreq = new MockHttpServletRequest();
			MSreq.setMethod("POST");
			MSreq.setContentType("text/xml; charset=UTF-8");
			MSreq.addParameter("systemDiscovery", "true");
			// Every key and value is turned into text, which covers non-string values such as the
			// DNS timeout.
			args.entrySet().stream().forEach(entry -> MSreq.addParameter(String.valueOf(entry.getKey()), String.valueOf(entry.getValue())));
			NewMonitorConf ap = new NewMonitorConf();
			ap.createMonitor(null, new AMActionForm(), MSreq, null);
			if (MSreq.getAttribute("resourceid") != null) {
				String resourceID = String.valueOf(MSreq.getAttribute("resourceid"));
				toReturn.put("status", "success");
				toReturn.put("resourceid", resourceID);
				AuditUtil auditObj = new AuditUtil();
				long resid = Long.valueOf(resourceID).longValue();
				auditObj.addChangestoAudit(182, resid, "am.webclient.autodiscovery.auditmessage", new String[] { " " + displayname + " (" + args.getProperty("montype")+", "+resourceID +")"}, System.currentTimeMillis(), "-", "-");
				AppManagerUtil.logMonitorAdditon(resourceID, "System Operation");

				// Association failures are only logged; the monitor stays created and its status
				// remains success.
				if(parentHaid != -1L) {
					try {
						int subgroupType = getSubgroupTypeForMonitor(args.getProperty("type"));

						if(subgroupType != -1) {
							long subgroupHaid = ensureSubgroupExists(parentHaid, subgroupType);

							if(subgroupHaid != -1L) {
								associateMonitorToSubgroup(Integer.parseInt(resourceID), subgroupHaid);
								AMLog.debug("WEBMonitorDiscoveryUtil :: addConfMonitors() :: Associated monitor " + resourceID + " to subgroup " + subgroupHaid + " (type " + subgroupType + ")");
							}
						}
					} catch (Exception assocEx) {
						AMLog.debug("WEBMonitorDiscoveryUtil :: addConfMonitors() :: Failed to associate monitor " + resourceID + " to parent " + parentHaid + " subgroup :: " + assocEx.getMessage());
					}
				}
			} else {
				toReturn.put("status", "failure");
				// The failure detail is taken from index 2 only when index 1 equals "Failed";
				// otherwise the entry is marked failed with no error text.
				ArrayList error_array = (ArrayList) MSreq.getAttribute("discoverystatus");
				if (error_array.get(1).equals("Failed"))
					toReturn.put("error", error_array.get(2).toString());
			}
		} catch (Exception e) {
			toReturn.put("status", "failure");
			toReturn.put("error", FormatUtil.getString("webclient.tpi.slack.generr"));
			AMLog.debug("WEBMonitorDiscoveryUtil :: addConfMonitors() :: Exception occurred while adding monitor :: Message :: " + e.getMessage());
			e.printStackTrace();
		}
		updateWebMonitorDiscoveryStatus(toReturn);
	}

	/**
	 * Marks a type failed without trying to create a monitor, for example a non-https URL for SSL.
	 */
	private void updateDCError(String type,String errMsg){
		Properties errResponse = new Properties();
		errResponse.setProperty("type", type);
		errResponse.setProperty("status", "failure");
		errResponse.setProperty("error", errMsg);
		updateWebMonitorDiscoveryStatus(errResponse);
	}

	/**
	 * Synchronized because up to five worker tasks change the shared map and rewrite the same
	 * file. Every call rewrites the whole file (append is false), so the file always holds the
	 * latest full map.
	 */
	private synchronized void updateWebMonitorDiscoveryStatus(Properties addMonitorStatus){
		FileWriter fw = null;
		try{
			if(addMonitorStatus != null) {
				// A type that was not seeded by discoverMonitors makes this lookup throw; the
				// exception is caught and logged, and nothing is written.
				JSONObject monData = (JSONObject) discoveryResponse.get(addMonitorStatus.getProperty("type"));
				monData.put("status", addMonitorStatus.getProperty("status"));
				if("success".equals(addMonitorStatus.getProperty("status"))) {
					monData.put("resourceid", addMonitorStatus.getProperty("resourceid"));
				}else {
					monData.put("error", addMonitorStatus.getProperty("error"));
				}
			}
			File statusFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.URL_DISCOVERY_FOLDER, discoveryStatusFilePath, true);
			// If the file has been removed, the in-memory map is still updated but nothing is
			// written.
			if(statusFile.exists()){
				fw = new FileWriter(statusFile,false);
				fw.write(discoveryResponse.toString());
				fw.flush();
			}
		}catch(Exception e){
			AMLog.debug("WEBMonitorDiscoveryUtil :: updateWebMonitorDiscoveryStatus:: Something went wrong :: "+e.getMessage());
			e.printStackTrace();
		}finally{
			try{
				if(fw != null) {
					fw.close();
				}
			}catch(Exception e){
				AMLog.debug("WEBMonitorDiscoveryUtil :: updateWebMonitorDiscoveryStatus :: Something went wrong closing writer :: "+e.getMessage());
				e.printStackTrace();
			}
		}
	}

	// Maps a monitor type to the subgroup type it is placed under in the parent group
	private int getSubgroupTypeForMonitor(String monitorType) {
	    // A return of -1 makes addConfMonitors skip association. SSL and DNS share one subgroup
	    // type, and the three page-content types share another.
	    switch(monitorType) {
	        case "ssl":
	        case "dns":
	            return 1002;
	        case "brm":
	        case "wcm":
	        case "wpa":
	            return 1003;
	        default:
	            return -1;
	    }
	}

	/**
	 * Serialized on this instance so that tasks finishing together do not check for and create a
	 * subgroup at the same moment. A return of -1 means there is no subgroup to use, and
	 * association is skipped.
	 */
	private synchronized long ensureSubgroupExists(long parentHaidVal, int groupType) {
	    return ShowWebAppGroupUtil.ensureSubgroupExists(parentHaidVal, groupType);
	}

	/**
	 * Any exception thrown here is caught by addConfMonitors, which logs it and leaves the monitor
	 * unassociated.
	 */
	private void associateMonitorToSubgroup(int monitorResourceId, long subgroupHaid) {
	    ShowWebAppGroupUtil.associateMonitorToSubgroup(monitorResourceId, subgroupHaid);
	}
}
