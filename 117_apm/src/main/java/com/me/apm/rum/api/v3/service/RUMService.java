/*
 * Implements the RUM operations behind the v3 controller: key retrieval and audited regeneration,
 * agent listing, snippet generation, a live check of a website for the injected snippet,
 * install-script generation and a data collection check. The snippet and the website test both
 * read the resource's agent properties through RUMUtil, so the protocol and rumKey they rely on
 * agree. getRUMDownloadScript copies a template into the RUM script folder, rewrites it in place
 * with values from WEBAgentUtil and returns a relative path, all under one static lock.
 * getMASResponse relays a request to the managed server that owns a resource. Most failures are
 * turned into APMAPIException with status 500.
 */
package com.me.apm.rum.api.v3.service;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.urlmonitor.UrlDataCollector;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AMSecurityUtil.AMFolders;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.appmanager.util.RUMUtil;
import com.calvodex.appmanager.util.WEBAgentUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.calvodex.rum.apm.server.util.RUMConstants;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.rum.api.v3.dao.RUMMonitorDAO;
import com.me.apm.server.audit.AuditUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.simple.JSONObject;

public class RUMService {

	/**
	 * Used only by listRUMAgents.
	 */
	RUMMonitorDAO rumMonitorDAO = new RUMMonitorDAO();

	/**
	 * Serialises the copy, read and rewrite of install scripts across all instances; two requests
	 * with the same osType and masId target the same file and would otherwise interleave the copy
	 * of one with the rewrite of the other.
	 */
	private static final Object SCRIPT_FILE_LOCK = new Object();

	public static JSONObject getAPIKey() throws APMAPIException {
		JSONObject result = new JSONObject();
		// A null key is reported as a 500 rather than as an empty object.
		if(Constants.getRUMAPIKey() != null) {
			result.put("apiKey",Constants.getRUMAPIKey() );
		}else {
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
		}
		return result;
	}

	public static JSONObject regenerateAPIKey(String oldKey, String userId, String userName, String hostName) throws APMAPIException {
		// Stays empty when oldKey does not match the stored key, so a request based on an outdated
		// key ends in a 500 without changing anything.
		String apiKey = "";
		//To compare the value user currently see and the current key
		if (Constants.getRUMAPIKey() != null && Constants.getRUMAPIKey().equals(oldKey)) {
			//Proceed only if the values are same.
			apiKey = RUMConstants.regenerateRUMAPIKey();
		}
		// A null or empty result from regeneration is treated the same as a mismatch.
		if (apiKey != null && !"".equals(apiKey)) {
			AuditUtil audit = new AuditUtil();
			// Records the regeneration under audit code 265 with the user's id and name and the
			// requesting host; userId must parse as a long.
			audit.addChangestoAudit(265, Long.parseLong(userId),"am.auditlog.module.key.regenerated", new String[]{userName}, System.currentTimeMillis(), hostName, userName);
			JSONObject result = new JSONObject();
			result.put("apiKey",apiKey);
			return result;
		}  else {
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 *
	 * @param serverid the managed server id for which the agent list is to be fetched.
	 * @return JSONobject with the list of agents with their types.
	 */
	public JSONObject listRUMAgents(int serverid) {
		JSONObject result = new JSONObject();
		JSONArray agentList = rumMonitorDAO.getRUMAgentList(serverid);
		// The agent array is stored as its JSON text, so clients receive a string under agents
		// rather than a nested array.
		result.put("agents", agentList.toString());
		return result;
	}

	public JSONObject fetchRUMScript(int resourceID) throws APMAPIException {
		JSONObject result = new JSONObject();
		String script = "";
		try {
			Properties agentProperties = RUMUtil.getAgentProperitesOfResource(resourceID);
			script = ("<script type=\"text/javascript\">\n(function(w,d,s,r,k,h,m){\n" +
					"\tif(w.performance && w.performance.timing && w.performance.navigation) {\n" +
					"\t\tw[r] = w[r] || function(){(w[r].q = w[r].q || []).push(arguments)};\n" +
					"\t\th=d.createElement('script');h.async=true;h.setAttribute('src',s+k);\n" +
					"\t\td.getElementsByTagName('head')[0].appendChild(h);\n" +
					"\t\t(m = window.onerror),(window.onerror = function (b, c, d, f, g) {\n" +
					"\t\tm && m(b, c, d, f, g),g || (g = new Error(b)),(w[r].q = w[r].q || []).push([\"captureException\",g]);})\n" +
					"\t}\n" +
					"})(window,document,'agentprotocol://agenthost:agentport/RUMScript.js?appKey=','apmr','$RUMKEY');\n" +
					"</script>\n").replace("agentprotocol", agentProperties.getProperty("protocol", "agentprotocol")).replace("agenthost", agentProperties.getProperty("host", "agenthost")).replace("agentport", agentProperties.getProperty("port", "agentport"));
			// When the DEMOUSER system property is true the key is masked; otherwise rumKey is
			// inserted, and a missing rumKey makes replace throw, which ends in a 500.
			if(("true").equals(System.getProperty("DEMOUSER", "false"))) {
				script = script.replace("$RUMKEY", "********************");
			}else {
				script = script.replace("$RUMKEY", agentProperties.getProperty("rumKey"));
			}
		}catch(Exception ex) {
			// Any failure while reading properties or building the text becomes a generic 500.
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
		}
		result.put("script", script);
		return result;
	}

	public JSONObject testRUMScript(int resourceid, String websiteUrl) throws APMAPIException {
		JSONObject responseData = new JSONObject();

		boolean testPass = false;
		// The failure text is the default, so every path that sets no other message reports
		// failure, including a 200 with an empty body.
		String message = FormatUtil.getString("am.webclient.copy.script.failure.message");

		try {
			Properties props = RUMUtil.getAgentProperitesOfResource(resourceid);
			String appKey = props.getProperty("rumKey");
			String agentProtocol = props.getProperty("protocol");
			String host;
			int port;
			boolean isSslEnabled = false;
			String urlPath = null;

			// A malformed websiteUrl throws here and becomes a 500; getPort returns -1 when no
			// port is given, and that value is passed to the collector unchanged.
			URL url = new URL(websiteUrl);
			host = url.getHost();
			port = url.getPort();
			if (websiteUrl.startsWith("https://")) {
				isSslEnabled = true;
			}
			// An empty path is passed as null rather than as an empty string.
			if (!url.getPath().isEmpty()) {
				urlPath = url.getPath();
			}
			// Proxy settings are loaded only when this host needs a proxy; the flag is added to
			// the properties either way.
			boolean isProxyRequired = ProxyUtil.isProxyRequired(host);
			Properties proxyProps = new Properties();
			if (isProxyRequired) {
				proxyProps = ProxyUtil.getProxyProps();
			}
			proxyProps.put("isProxyRequired", String.valueOf(isProxyRequired));
			URLDatacollectorUtil urlUtil = new URLDatacollectorUtil();
			urlUtil.setFormSubmissionData("G");
			HashMap<String, Object> urlResponse = urlUtil.getData(host, port, isSslEnabled, null, null, urlPath, isProxyRequired, proxyProps);
			// The collector returns the code as a string; a missing or non-numeric value throws
			// and becomes a 500.
			int responseCode = Integer.parseInt((String) urlResponse.get("responsecode"));
			if (responseCode == 200) {
				String htmlResponse = (String) urlResponse.get("htmlresponse");
				if (StringUtils.isNotEmpty(htmlResponse)) {
					// Passing needs both RUMScript.js and this resource's key in the page, a
					// single snippet and no mixed content; e.g. an https page whose agent protocol
					// is http finds both strings but reports the mixed content message.
					boolean rumScriptExists = UrlDataCollector.doAvailabilityCheck(htmlResponse, "RUMScript.js", true, true);
					boolean keyExists = UrlDataCollector.doAvailabilityCheck(htmlResponse, appKey, true, true);
					if (rumScriptExists && keyExists) {
						boolean scriptInjectedTwice = checkIfScriptInjectedTwice(htmlResponse);
						if (scriptInjectedTwice) {
							message = FormatUtil.getString("am.webclient.copy.script.injected.twice");
						} else {
							boolean mixedContentError = mixedContentError(isSslEnabled, agentProtocol);
							if (mixedContentError) {
								message = FormatUtil.getString("am.webclient.copy.script.mixed.content.error");
							} else {
								testPass = Boolean.TRUE;
								message = FormatUtil.getString("am.webclient.copy.script.success.message");
							}
						}
					} else {
						message = FormatUtil.getString("am.webclient.copy.script.failure.message");
					}
				}
			} else {
				// On a non-200 response the mixed content check still runs, so the more specific
				// message can replace the generic failure.
				boolean mixedContentError = mixedContentError(isSslEnabled, agentProtocol);
				if (mixedContentError) {
					message = FormatUtil.getString("am.webclient.copy.script.mixed.content.error");
				}
			}
		} catch (Exception ex) {
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
		}
		responseData.put("status", testPass);
		responseData.put("message", message);
		return responseData;
	}

	/**
	 * True only for an https site whose agent protocol is anything other than exactly https, null
	 * included.
	 */
	private boolean mixedContentError(boolean httpsSite, String agentProtocol) {
		boolean mixedContentError = false;
		try {
			if (httpsSite && !("https".equals(agentProtocol))) {
				mixedContentError = true;
			}
		} catch (Exception ex) {
			AMLog.rumDebug("[RUMAction] :: mixedContentError() :: Exception while checking the script :: " + ex.getMessage());
		}
		return mixedContentError;
	}

	/**
	 * Finds a second occurrence by searching again from one past the first match; e.g. a page that
	 * loads RUMScript.js in two tags returns true, and one tag returns false.
	 */
	private boolean checkIfScriptInjectedTwice(String htmlResponse) {
		boolean scriptInjectedTwice = false;
		try {
			int firstIndex = htmlResponse.indexOf("RUMScript.js");

			if (firstIndex != -1) {
				int secondIndex = htmlResponse.indexOf("RUMScript.js", firstIndex + 1);

				if (secondIndex != -1) {
					scriptInjectedTwice = true;
				}
			}
		} catch (Exception ex) {
			AMLog.rumDebug("[RUMAction] :: checkIfScriptInjectedTwice() :: Exception while checking the script :: " + ex.getMessage());
		}
		return scriptInjectedTwice;
	}

	public JSONObject getRUMDownloadScript(String osType , int masId , String install_path) throws APMAPIException {
		StringBuilder scriptLink = new StringBuilder();
		scriptLink.append("/RUM/script-files/temp/");
		// Any osType other than windows gets the shell script.
		String filename = "windows".equals(osType) ? "installrum.ps1" : "installrum.sh";
		String preScript = RUMConstants.RUM_INSTALL_SCRIPT_PATH+ filename;
		// A positive masId prefixes the file name, e.g. masId 3 with windows gives
		// 3_installrum.ps1; 0 or less keeps the shared name.
		if (masId > 0) {
			filename = masId + "_" + filename;
		}
		synchronized (SCRIPT_FILE_LOCK) {
		try {
			// The template is copied first, then read back from the copy and overwritten, so the
			// copy must succeed before any substitution.
			FileUtils.copyFile(new File(preScript), AMSecurityUtil.getSecureFile(AMFolders.RUM_SCRIPT_FOLDER, filename));
		}
		catch (Exception e) {
			AMLog.rumAgentDebug("RUMService :: getRUMDownloadScript() :: Exception occurred while reading the install script :: Message :: " + e.getMessage());
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
		}

		Map<String, String> replacementMap;
		try {
			// Placeholder keys for this masId come from WEBAgentUtil; RUM_PATH and DOWNLOAD_LINK
			// are added on top, so the caller's install_path and the OS-specific download link
			// replace those tokens.
			replacementMap = WEBAgentUtil.getInstallScriptProperties("RUM", masId);
			replacementMap.put("RUM_PATH", install_path);
			Properties downloadLinkProps = WEBAgentUtil.getAgentDownloadLink("RUM", osType);
			replacementMap.put("DOWNLOAD_LINK", downloadLinkProps.getProperty("agent-download-link"));
		}catch (Exception e) {
			AMLog.rumAgentDebug("RUMService :: getRUMDownloadScript() :: Exception occurred while fetching the script replacement properties :: Message :: " + e.getMessage());
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
		}

		BufferedReader reader = null;
		BufferedWriter writer = null;
		try {
			reader = new BufferedReader(new FileReader(AMSecurityUtil.getSecureFile(AMFolders.RUM_SCRIPT_FOLDER, filename)));
			StringBuilder content = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null){
				for (Map.Entry<String, String> entry : replacementMap.entrySet()) {
					String oldProperty = entry.getKey();
					String newValue = entry.getValue();
					// Each key is compiled as a regular expression and the replacements run one
					// after another on the same line; a null value makes replaceAll throw only
					// when its key occurs in the line, which ends in a 500.
					Pattern pattern = Pattern.compile(oldProperty);
					Matcher matcher = pattern.matcher(line);
					// values such as Windows paths must be inserted literally
					line = matcher.replaceAll(newValue == null ? null : Matcher.quoteReplacement(newValue));
				}
				// readLine strips line terminators, so lines are rejoined with CRLF for the
				// PowerShell script and LF otherwise, whatever the template used.
				if ("windows".equals(osType)) {
					content.append(line).append("\r\n");
				} else {
					content.append(line).append("\n");
				}
			}
			// The whole substituted text is held in memory and written over the copy only after
			// reading finishes.
			writer = new BufferedWriter(new FileWriter(AMSecurityUtil.getSecureFile(AMFolders.RUM_SCRIPT_FOLDER, filename)));
			writer.write(content.toString());
		} catch (Exception e) {
			AMLog.rumAgentDebug("RUMService :: getRUMDownloadScript() :: Exception occurred while replacing the script properties :: Message :: " + e.getMessage());
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
		} finally {
			// Both streams are closed separately so a failure closing one does not skip the other;
			// close errors are only logged.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					AMLog.rumDebug("RUMService :: getRUMDownloadScript :: Exception occurred :: " + e.getMessage());
				}
			}
			if (writer != null){
				try {
					writer.close();
				} catch (Exception e) {
					AMLog.rumDebug("RUMService :: getRUMDownloadScript :: Exception occurred :: " + e.getMessage());
				}
			}
		}
		}
		// Only the relative path is returned, as a StringBuilder placed directly in the JSON
		// object.
		scriptLink.append(filename);
		JSONObject response = new JSONObject();
		response.put("downloadlink", scriptLink);
		return response;
	}

	public JSONObject checkMonitorDc(int resourceId) throws APMAPIException {
		boolean dcStarted = false;
		JSONObject response = new JSONObject();

		// Any positive last collection time counts as started; zero or less reports false.
		if(DBUtil.getMonitorLastDataCollectionTime(resourceId) > 0l) {
			dcStarted = true;
		}
		response.put("status", dcStarted);
		return response;
	}

	public Response getMASResponse(int resid, String requestURL, String method, HashMap<String, String> requestParams) throws APMAPIException {
		// The managed server id is its index multiplied by the shared RANGE constant.
		long masId = EnterpriseUtil.getManagedServerIndex(resid)*com.adventnet.appmanager.server.framework.comm.Constants.RANGE;
		if (requestParams == null) {
			requestParams = new HashMap<>();
		}
		// A null requestParams has already been replaced by an empty map; the request is sent with
		// the sync key and a limit of 60 as defined by EnterpriseUtil.
		HashMap<String, Object> apiresponse = EnterpriseUtil.getManagedServerResponseUsingSyncKey(masId, requestURL, method, requestParams, 60);
		// Both responsecode and htmlresponse must be present; the remote status and raw body are
		// then returned, so callers see the managed server's own error codes. Otherwise the raw
		// response is logged and a 500 is thrown.
		if (apiresponse.containsKey("responsecode") && apiresponse.containsKey("htmlresponse")) {
			int responsecode = Integer.parseInt((String)apiresponse.get("responsecode"));
			return Response.status(responsecode).entity(apiresponse.get("htmlresponse")).build();
		}else {
			AMLog.rumDebug("RUMService :: getMASResponse :: MAS request failed :: Response received :: " + apiresponse);
		}
		throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
	}
}
