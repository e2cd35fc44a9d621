/*
 * Builds a Content-Security-Policy header value from fixed directives and from domain lists read
 * from global configuration, caches it in a static string, and writes it onto servlet responses.
 * buildCompleteCSPPolicy first calls loadDynamicHeaders, which rewrites the connect, script and
 * img domain lists and the frame-ancestors fields, and then concatenates the directives into the
 * cache. getCompleteCSPPolicy builds only while the cache is null or empty.
 * validateAndPermitBlockedURI feeds violation reports back in: when a blocked RUMScript.js load
 * starts with a configured RUM agent domain, it stores that domain and rebuilds the policy. All
 * state is static and shared by every caller.
 */
package com.adventnet.appmanager.security.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.plugin.RequestUtil;
import com.calvodex.appmanager.util.RUMUtil;

import java.net.InetAddress;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CSPHeaders {

	/**
	 * An empty value means the policy is not built yet. If the new-directives flag is set and
	 * frame-ancestors is off, a build itself yields an empty string, so every later read rebuilds.
	 */
	private static String completeCSPPolicy = ""; // Store the complete CSP policy
	public static final String CSP_HEADER_NAME = "Content-Security-Policy";
	public static final String CSP_REPORT_ENDPOINT = "csp-endpoint";

	/**
	 * Set by loadDynamicHeaders from configuration. It decides whether a build appends
	 * frame-ancestors and what setFrameAncestors writes.
	 */
	private static boolean add_frame_ancestors = false;

	// ME domains
	private static final String ME_DOMAINS = "https://www.calvodex.com ";

	// Chat platform domains
	private static final String SALESIQ_DOMAINS = 
		"https://salesiq.zohopublic.com " +
		"https://salesiq.zohopublic.com.cn " +
		"https://salesiq.zoho.com " +
		"https://salesiq.zoho.com.cn " +
		"https://us4-files.zohopublic.com ";

	// Zoho specific domains
	private static final String ZOHO_PUBLIC_DOMAINS = 
		"http://vts.zohopublic.com " +
		"wss://vts.zohopublic.com " +
		"ws://vts.zohopublic.com " +
		"ws://vts.zohopublic.com.cn ";

	// ZohoCDN domains
	private static final String ZOHO_CDN_DOMAINS = 
		"https://static.zohocdn.com " +
		"https://css.zohocdn.com " +
		"https://js.zohocdn.com " +
		"https://js.zohostatic.com " +
		"https://css.zohostatic.com " +
		"https://js.zoho.com " +
		"https://css.zoho.com ";

	// Zoho Maps domains
	private static final String ZOHO_MAP_DOMAINS = "https://maps.zoho.com ";

	// OpenLayers domains
	private static final String OPENLAYERS_DOMAINS = 
		"http://openlayers.org " +
		"https://www.openlayers.org ";

	// OpenStreetMap tile domains
	private static final String OPENSTREET_DOMAINS = 
		"https://a.tile.openstreetmap.org " +
		"https://b.tile.openstreetmap.org " +
		"https://c.tile.openstreetmap.org " +
		"http://a.tile.openstreetmap.org " +
		"http://b.tile.openstreetmap.org " +
		"http://c.tile.openstreetmap.org ";

	// Initial base policies
	private static final String CONNECT_SRC_BASE = "connect-src 'self' ";

	// Script-src base policy
	private static final String SCRIPT_SRC_BASE = "script-src 'self' 'unsafe-inline' 'unsafe-eval' ";

	// Image-src base policy
	private static final String IMG_SRC_BASE = "img-src 'self'  data: blob: ";

	// Frame-ancestors base policy
	private static final String FRAME_ANCESTORS_BASE = "frame-ancestors 'self' ";

	// Dynamic CSP headers
	private static String connect_src_dynamic = ZOHO_PUBLIC_DOMAINS + ZOHO_CDN_DOMAINS + ZOHO_MAP_DOMAINS +";";
	/**
	 * Each domain list ends with its own semicolon, which is why the matching base strings have
	 * none. Every build overwrites these starting values in addSalesIqHeaders.
	 */
	private static String script_src_dynamic = ZOHO_CDN_DOMAINS + OPENLAYERS_DOMAINS + ME_DOMAINS +";";
	private static String img_src_dynamic = OPENLAYERS_DOMAINS + OPENSTREET_DOMAINS + ZOHO_CDN_DOMAINS + ME_DOMAINS +";";
	/**
	 * The full frame-ancestors directive text. It stays null until loadDynamicHeaders runs.
	 */
	private static String frame_ancestors_dynamic;

	// Static directives
	private static final String DEFAULT_SRC = "default-src 'self';";
	private static final String OBJECT_SRC = "object-src 'self';";
	private static final String WORKER_SRC = "worker-src data: blob:;";
	private static final String BASE_URI = "base-uri 'self';";
	private static final String MANIFEST_SRC = "manifest-src 'self';";
	private static final String FONT_SRC = "font-src 'self' " + ZOHO_CDN_DOMAINS +";";
	private static final String STYLE_SRC = "style-src 'self' 'unsafe-inline' " + OPENLAYERS_DOMAINS + ZOHO_CDN_DOMAINS +";";
	private static final String MEDIA_SRC = "media-src 'self';";
	private static final String FRAME_SRC = "frame-src *;";
	private static final String REPORT_URI = "report-uri /api/v3/security/csp-report;";

	/**
	 * setHeader replaces any CSP header already on the response. The header gets only the
	 * frame-ancestors directive, or an empty value when that option is off, as left by the most
	 * recent build.
	 */
	public static void setFrameAncestors(HttpServletResponse response) {
		try {
			if (add_frame_ancestors)
				response.setHeader(CSPHeaders.CSP_HEADER_NAME, frame_ancestors_dynamic);
			else
				response.setHeader(CSPHeaders.CSP_HEADER_NAME, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setCSPHeader(HttpServletResponse response) {
		try {
			// Unlike setFrameAncestors, addHeader keeps any CSP header already present and adds a
			// second one.
			response.addHeader(CSPHeaders.CSP_HEADER_NAME, CSPHeaders.getCompleteCSPPolicy());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The policy is the same for every request; the request is taken for the callers that set
	 * all their response headers from it.
	 */
	public static void setCSPHeader(HttpServletRequest request, HttpServletResponse response) {
		setCSPHeader(response);
	}

	/**
	 * Rebuilds the cached policy from the current configuration (after a settings change).
	 */
	public static void refreshCommonCSPPolicy() {
		buildCompleteCSPPolicy();
	}

	// Get the complete CSP policy
	private static String getCompleteCSPPolicy() {

		// Check if completeCSPPolicy is empty and build if necessary
		if (completeCSPPolicy == null || completeCSPPolicy.isEmpty()) {
			buildCompleteCSPPolicy(); // Build the policy if it's not set
		}
		return completeCSPPolicy; // Return the complete CSP policy
	}

	// Build the complete policy with all added domains
	public static void buildCompleteCSPPolicy() {
		// When this flag is true, the policy holds only frame-ancestors (if enabled), and every
		// other directive is skipped.
		boolean excludeNewDirectives = DBUtil.getGlobalConfigValueasBoolean("am.security.new.csp.disable");
		// loadDynamicHeaders must run before the appends below, because it replaces the domain
		// lists and frame-ancestors fields they read.
		StringBuilder policyBuilder = new StringBuilder();

		// Load dynamic headers (SalesIQ / RUM domains and frame-ancestors)
		loadDynamicHeaders();

		// With chat disabled and no RUM domains, the connect part reads connect-src 'self'
		// followed by the public, CDN, map and ME lists and a closing semicolon.
		if (!excludeNewDirectives) {
			// Include additional directives only if the flag is not set
			policyBuilder.append(DEFAULT_SRC).append(" ")
						.append(OBJECT_SRC).append(" ")
						.append(WORKER_SRC).append(" ")
						.append(BASE_URI).append(" ")
						.append(MANIFEST_SRC).append(" ")
						.append(CONNECT_SRC_BASE).append(connect_src_dynamic).append(" ")
						.append(SCRIPT_SRC_BASE).append(script_src_dynamic).append(" ")
						.append(IMG_SRC_BASE).append(img_src_dynamic).append(" ")
						.append(FONT_SRC).append(" ")
						.append(STYLE_SRC).append(" ")
						.append(MEDIA_SRC).append(" ")
						.append(FRAME_SRC).append(" ")
						.append(REPORT_URI).append(" ");
		}

		if(add_frame_ancestors){
			// frame-ancestors always comes last, after the optional directives.
			policyBuilder.append(frame_ancestors_dynamic).append(";");
		}
		// Store the completed CSP policy in the class-level field for caching
		completeCSPPolicy = policyBuilder.toString();
	}


	// Initialize dynamic headers based on the configuration
	private static void loadDynamicHeaders() {
		// Any exception leaves the fields not yet reached with their values from the previous
		// build.
		try {
			addSalesIqHeaders(DBUtil.getGlobalConfigValueasBoolean("SalesForceChatEnabled"));
			add_frame_ancestors = DBUtil.getGlobalConfigValueasBoolean("am.admin.security.Content-Security-Policy.header");
			// The configured value is joined after the default with a space. For example, outside
			// plugin mode, a value X gives frame-ancestors 'self' followed by X.
			frame_ancestors_dynamic = getFrameAncestorsDefault() + " "+ DBUtil.getGlobalConfigValue("am.admin.security.Content-Security-Policy.value");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getFrameAncestorsDefault() {
		try {
			
			// Outside plugin mode, only same-origin framing is listed.
			if (!PluginUtil.isPlugin()) {
				return FRAME_ANCESTORS_BASE;
			}
			String opmProtocol = RequestUtil.getProperty("OPM_PROTOCOL");
			String opmUrlHostName = PluginUtil.getPluginHost();
			String opmPort = RequestUtil.getProperty("WEBSERVER_PORT");

			String opmUrlProps = opmProtocol + "://" + opmUrlHostName + ":" + opmPort;
			String localhostUrl = opmProtocol + "://" + InetAddress.getLocalHost().getHostName() + ":" + opmPort;
			String urlWithIP = opmProtocol + "://" + "localhost" + ":" + opmPort;

			String cspValue = "frame-ancestors 'self'"+ " " + " " + opmUrlProps;

			// The contains checks stop a duplicate entry when the plugin host already equals the
			// local host name or localhost.
			if (!cspValue.contains(localhostUrl)) {
				cspValue = cspValue + " " + localhostUrl;
			}
			if (!cspValue.contains(urlWithIP)) {
				cspValue = cspValue + " " + urlWithIP;
			}
			return cspValue;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return FRAME_ANCESTORS_BASE;
	}


	private static void addSalesIqHeaders(boolean salesIqEnabled) {
		// RUM domains are stored as one space-terminated string, and null is treated as empty.
		// They are added to connect-src and script-src but never to img-src.
		String rumAgentDomains = DBUtil.getGlobalConfigValue("am.csp.header.rum.domains");
		if (rumAgentDomains == null) {
			rumAgentDomains = "";
		}
		// When chat is enabled, the chat domains are added to all three lists, and this branch's
		// connect-src leaves out ME_DOMAINS.
		if (salesIqEnabled) {
			connect_src_dynamic = ZOHO_PUBLIC_DOMAINS + ZOHO_CDN_DOMAINS + ZOHO_MAP_DOMAINS + SALESIQ_DOMAINS + rumAgentDomains + ";";
			script_src_dynamic = ZOHO_CDN_DOMAINS + OPENLAYERS_DOMAINS + SALESIQ_DOMAINS + ME_DOMAINS + rumAgentDomains + ";";
			img_src_dynamic = OPENLAYERS_DOMAINS + OPENSTREET_DOMAINS + ZOHO_CDN_DOMAINS + SALESIQ_DOMAINS + ME_DOMAINS + ";";

		} else {
			connect_src_dynamic = ZOHO_PUBLIC_DOMAINS + ZOHO_CDN_DOMAINS + ZOHO_MAP_DOMAINS + ME_DOMAINS + rumAgentDomains + ";";
			script_src_dynamic = ZOHO_CDN_DOMAINS + OPENLAYERS_DOMAINS + ME_DOMAINS + rumAgentDomains + ";";
			img_src_dynamic = OPENLAYERS_DOMAINS + OPENSTREET_DOMAINS + ZOHO_CDN_DOMAINS + ME_DOMAINS + ";";
		}
	}

	/**
	 * Returns true only when a new RUM agent domain was stored and the policy rebuilt. It needs a
	 * script-src-elem violation on a RUMScript.js URL with an appKey query.
	 */
	public static boolean validateAndPermitBlockedURI(String blockedUri,String violatedDirective) {
		try{
			if(blockedUri != null && blockedUri.contains("/RUMScript.js?appKey=") && "script-src-elem".equals(violatedDirective)){
				AMLog.logCSPError("Blocked URI with RUMScript: "+blockedUri);
				List<String> configuredRUMDomains = RUMUtil.getRUMAgentDomains();
				// Each configured agent domain is matched as a prefix of the blocked URL.
				for(String domain: configuredRUMDomains){
					if(blockedUri.startsWith(domain)){
						AMLog.logCSPError("Error while loading RUMScript.js from Agent domain: "+domain);
						String configruredRUMDomains = DBUtil.getGlobalConfigValue("am.csp.header.rum.domains");
						// A domain already stored with its trailing space is skipped, and the loop
						// checks the rest. If no new domain is found, the result is false.
						if(configruredRUMDomains != null && configruredRUMDomains.contains(domain + " ")){
							continue;
						}
						// For example, stored text "A " and domain B give "A B ", which keeps the
						// space-terminated format that the check above relies on.
						configruredRUMDomains = (configruredRUMDomains == null ? "" : configruredRUMDomains) + domain + " ";

						DBUtil.insertOrUpdateGlobalConfigValue("am.csp.header.rum.domains",configruredRUMDomains);
						// The rebuild picks the stored domain up through addSalesIqHeaders, so
						// later responses allow it in connect-src and script-src.
						buildCompleteCSPPolicy();

						// Logs to confirm successful addition
						AMLog.logCSPError("Added domain: " + domain + " to script-src directive in CSP header");
						// Only the first newly added domain is stored per call.
						return true;
					}
				}
				return false;

			} else {
				return false;
			}

		} catch(Exception e){
			AMLog.logCSPError("Error while validating and permitting blocked URI: "+blockedUri);
			e.printStackTrace();
		}
		return false;
	}
}
