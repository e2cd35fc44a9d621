/*
 * Collects Oracle Cloud Infrastructure compute data and turns it into CONF text: "name=value"
 * lines for single values, and tables framed by start and end marker lines. getData is the entry
 * point. It loads the static configuration and metric maps from an XML file through getFromXML
 * when they are empty, then stores the time window, signer, proxy settings and resource state in
 * instance fields. It then calls getFromOracleCloudAPIs for configuration values and
 * getFromOracleCloudMetricAPIs for monitoring values, and outputParser joins the results into one
 * string. Every HTTP call goes through getResponse, which signs the request with a RequestSigner
 * that getSigner builds from a PEM key and a "tenancy/user/fingerprint" key ID. Because the
 * per-run fields are read by pool threads, getInstance hands out a fresh instance on each call;
 * other helpers check credentials, follow paged list answers and update or delete database rows.
 */
package com.calvodex.appmanager.oraclecloud.utils;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.google.gson.Gson;
import com.calvodex.appmanager.oraclecloud.beans.APIError;
import com.calvodex.appmanager.oraclecloud.beans.DataPoint;
import com.calvodex.appmanager.oraclecloud.beans.MetricData;
import com.calvodex.appmanager.oraclecloud.datacollection.OracleCloudResourcesDataCollector;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.me.apm.server.audit.AuditUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.tomitribe.auth.signatures.PEM;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *
 * OracleCloudUtil class contains all the utility methods required by Oracle Cloud Infrastructure modules
 *
 */
public class OracleCloudUtil 
{
	/**
	 * Static and shared by every instance. Under the key "OracleCloudCompute" it maps each group
	 * ID to its URL details (MethodType, URLPATH, ID, GROUP, REPLACETAGS, PROPERTY, plus table
	 * attributes for TABULAR groups). getFromXML fills it.
	 */
	private static HashMap<String, Object> oracleCloudConfData = new HashMap<>();
	/**
	 * Static. Under the key "OracleCloudComputeMetrics" it maps each group ID to one map. That map
	 * holds the group's own URL details under the group ID and the STATISTIC, NAMESPACE and
	 * DECIMAL settings under each metric name.
	 */
	private static HashMap<String, Object> oracleCloudMetricConfig = new HashMap<>();
	/**
	 * Formatted start of the metric time window, set by getData to 30 minutes before now and sent
	 * as startTime in every metric query.
	 */
	private String start = null;
	/**
	 * Formatted end of the metric time window (the moment getData ran), sent as endTime in every
	 * metric query.
	 */
	private String until = null;
	/**
	 * Host that fetchMetricValue posts metric queries to; getData replaces it on each run.
	 */
	private String telemetryHost = "";
	/**
	 * Value of the "resourceid" property, used only in log messages.
	 */
	private String resourceId = null;
	/**
	 * VM state from the "VMStatus" property. Metric calls are made only when it equals "RUNNING";
	 * any other value, null included, fills metric cells with "-".
	 */
	private String status = null;
	/**
	 * Signer used for every request made during getData, including those made on pool threads.
	 */
	private RequestSigner metricSigner = null;
	/**
	 * Proxy settings keyed by host name. getResponse looks up the request host here and falls back
	 * to empty Properties when the host is absent.
	 */
	private HashMap<String, Properties> proxyChecks = new HashMap<>();
	/**
	 * Read from server configuration at the start of each metric collection. When true, metric
	 * calls run in parallel on a thread pool; when false, they run one after another.
	 */
	private boolean isFasterDataCollectionEnabled = false;
	/**
	 * Synchronized so that metric tasks on pool threads can add to it concurrently. Being a set,
	 * identical messages are kept once. getData joins the messages into the "error" property.
	 */
	private Set<String> performanceMetricErrorMessages = Collections.synchronizedSet(new HashSet<>());
	
	/**
	 * Returns a new object on every call rather than a shared one, so each caller gets its own
	 * per-run fields and error set.
	 */
	public static OracleCloudUtil getInstance() {return new OracleCloudUtil();}

	/**
	 * Method to check authentication of the cloud account
	 * 
	 * @param p
	 * @return
	 */
	public Properties CheckAuthentication(Properties p) {
		
		// Result holder: "authentication" is always set to "passed" or "failed", and "error" may
		// carry a localized message.
		Properties properties = new Properties();
		String authentication = "failed";
		
		try {
			
			String tenancyOCID = p.getProperty("TenancyOCID");
			String userOCID = p.getProperty("UserID");
			String fingerPrint = p.getProperty("Fingerprint");
			String pemFilePath = p.getProperty("PEMFilePath");
			String regionsToMonitor = p.getProperty("RegionsToMonitor");
			
			// If any of the five inputs is null or empty, no network call is made and the result
			// stays "failed" with an arguments error.
			if(tenancyOCID == null || "".equals(tenancyOCID) || userOCID == null || "".equals(userOCID) || fingerPrint == null || "".equals(fingerPrint) || pemFilePath == null || "".equals(pemFilePath) || regionsToMonitor == null || regionsToMonitor.equals("")) {
				properties.setProperty("error",FormatUtil.getString("am.webclient.ddb.customdc.args"));
			}
			else {
				
				// Key ID in the form tenancy/user/fingerprint; for example, the values T, U and F
				// give "T/U/F".
				String apiKey = new StringBuffer().append(tenancyOCID).append("/").append(userOCID).append("/").append(fingerPrint).toString();
				// When the key can't be loaded, getSigner returns null and has already written
				// "error", so the region loop is skipped and the result stays "failed".
				RequestSigner signer = getSigner(properties, pemFilePath, apiKey);
				if(signer != null) {
					String[] regions = regionsToMonitor.split(",");
					// The home region cached by an earlier successful check is used only if it
					// appears in the raw comma list. This is a substring test on the whole string,
					// not a test on each region.
					String homeRegion = OracleCloudResourcesDataCollector.tenancyBasedHomeRegions.get(tenancyOCID);
					if(homeRegion != null && !regionsToMonitor.contains(homeRegion)) {
						homeRegion = null;
					}
					// Tries the regions in order and stops at the first non-empty answer. For
					// example, with "r1,r2" and no cached home region, it calls identity.r1 first;
					// if that fails it calls identity.r2, and on success it caches r2 as the
					// tenancy's home region.
					for(String region : regions) {
						try {
							String hostname = "identity.".concat((homeRegion != null ? homeRegion : region)).concat(".oraclecloud.com");
							String urlPath = "/20160918/users/".concat(userOCID);
							String url = "https://"+hostname+urlPath;
							HttpRequestBase request = new HttpGet(url);
							// A local map that shadows the field and holds only this identity
							// host, so the check does not depend on getData having run.
							HashMap<String, Properties> proxyChecks = new HashMap<>();
							proxyChecks.put(hostname, ProxyUtil.proxyCheck(hostname));
							// GET of the user record; "G" makes getResponse send form data with no
							// body.
							String response = getResponse(request, properties, proxyChecks, hostname, "G", urlPath, null, signer);
							// Any non-blank body counts as success, since getResponse returns a
							// body only for HTTP 200.
							if(response != null && !"".equals(response.trim())) {
								if(homeRegion == null) {
									OracleCloudResourcesDataCollector.tenancyBasedHomeRegions.put(tenancyOCID, region);
								}
								authentication = "passed"; break;
							}
							else {
								// Wraps the error that getResponse left in properties. It is
								// overwritten for each failed region, so the last region's reason
								// is the one returned.
								properties.setProperty("error",FormatUtil.getString("am.webclient.oraclecloud.customdc.authfailed", new String[] {properties.getProperty("error")}));
							}
						}
						catch(Exception e) {
							// An exception for one region is logged and the loop moves on to the
							// next region.
							AMLog.debug("OracleCloudUtil::OCI::CheckAuthentication()::Error while iterating over regions for authentication check::Reason::"+e.getMessage());
							e.printStackTrace();
						}
					}
				}
			}
		}
		catch (Exception e) {
			AMLog.debug("OracleCloudUtil::OCI::CheckAuthentication()::Error while performing authentication check::Reason::"+e.getMessage());
			properties.setProperty("error", FormatUtil.getString("am.webclient.ddb.check.auth"));
			e.printStackTrace();
		}
		
		properties.setProperty("authentication", authentication);
		
		return properties;
	}

	/**
	 * Method to get the signer for OCI requests
	 * 
	 * @param properties
	 * @param pemFilePath
	 * @param apiKey
	 * @return
	 */
	public RequestSigner getSigner(Properties properties, String pemFilePath, String apiKey) {
		
		// Both stay null when reading or parsing the key fails, and null is what callers get back.
		PrivateKey privateKey = null;
        RequestSigner signer = null;
        
		try {
			// try-with-resources closes the key file even when parsing throws. PEM.readPrivateKey
			// parses the PEM text into a PrivateKey.
			try (InputStream privateKeyStream = Files.newInputStream(Paths.get(pemFilePath))) {
				privateKey = PEM.readPrivateKey(privateKeyStream);
			}
			if(privateKey != null) {
				signer = new RequestSigner(apiKey,privateKey);
			}
		}
		catch(InvalidKeySpecException e) {
			// A file that loads but holds a key in the wrong format ends up here, with a format
			// error for the user.
			AMLog.debug("OracleCloudUtil::OCI::getSigner()::Invalid format for private key::Reason::"+e.getMessage());
			properties.setProperty("error", FormatUtil.getString("am.webclient.oraclecloud.customdc.invalidformat"));
			e.printStackTrace();
		}
		catch(IOException e) {
			// A missing or unreadable file ends up here, with a load error for the user.
			AMLog.debug("OracleCloudUtil::OCI::getSigner()::Failed to load private key::Reason::"+e.getMessage());
			properties.setProperty("error", FormatUtil.getString("am.webclient.oraclecloud.customdc.failedload"));
			e.printStackTrace();
		}
		catch(Exception e) {
			// Any other failure puts its exception message into the localized authentication
			// error.
			AMLog.debug("OracleCloudUtil::OCI::getSigner()::Exception occured while getting the request signer::Reason::"+e.getMessage());
			properties.setProperty("error",FormatUtil.getString("am.webclient.oraclecloud.authentication.failed.msg", new String[] {e.getMessage()}));
			e.printStackTrace();
		}
		
		// Null on any failure; callers must check for it before signing requests.
		return signer;
	}

	/**
	 * Method to get the response of OCI requests
	 * 
	 * @param request
	 * @param properties
	 * @param proxyChecks
	 * @param hostname
	 * @param methodType
	 * @param urlPath
	 * @param requestBody
	 * @param signer
	 * @return
	 */
	public String getResponse(HttpRequestBase request, Properties properties, HashMap<String, Properties> proxyChecks, String hostname, String methodType, String urlPath, JSONObject requestBody, RequestSigner signer) {
		// The same as the full form, but without keeping the response headers.
		return getResponse(request, properties, proxyChecks, hostname, methodType, urlPath, requestBody, signer, false);
	}

	/**
	 * getResponse; with withResponseHeaders the answer's headers are kept in properties as
	 * "responseHeaders" (read by accumulatePageItems for the next page).
	 */
	public String getResponse(HttpRequestBase request, Properties properties, HashMap<String, Properties> proxyChecks, String hostname, String methodType, String urlPath, JSONObject requestBody, RequestSigner signer, boolean withResponseHeaders) {
		
		// Stays null unless the server answers with HTTP 200.
		String response = null;
		
		try {
			// Signing adds the auth headers to the request object. The object itself is never
			// sent: only its headers are copied to URLDatacollectorUtil below, so signing has to
			// come first.
			signer.signRequest(request);
			// Removed so that the content-length value is not copied into the headers handed to
			// URLDatacollectorUtil.
			request.removeHeaders("content-length");
			URLDatacollectorUtil datacollectorUtil = new URLDatacollectorUtil(AMLog.getLogLevel() == 4);
			// "G" sends no body. Any other type passes requestBody along; fetchMetricValue uses
			// "P" with its JSON query.
			if("G".equals(methodType)) {
				datacollectorUtil.setFormSubmissionData(methodType);
			}
			else {
				datacollectorUtil.setFormSubmissionData(methodType, requestBody);
			}
			datacollectorUtil.setResponseType("J");
			datacollectorUtil.setHeaders(fetchHeaders(request.getAllHeaders()));
			datacollectorUtil.setSslProtocols("TLSv1.2");
			Properties proxyProperty = null;
			// Proxy settings are chosen per host; a host missing from proxyChecks gets empty
			// Properties.
			if(proxyChecks.containsKey(hostname)) {
				proxyProperty = proxyChecks.get(hostname);
			}
			else {
				proxyProperty = new Properties();
			}
			// The global "useproxy" flag applies only to the direct path below; the endpoint path
			// always passes false.
			boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
			datacollectorUtil.enableResponseHeader(withResponseHeaders);
			// am.cloud.api.endpoint sends the request to that address, naming the OCI host in
			// X-Forwarded-Host.
			java.net.URI endpoint = CloudUtility.getAPIEndpoint();
			HashMap<String, Object> dataCollectorResponse;
			// With an endpoint set, the call goes to that endpoint's host and port, using https
			// only when its scheme is https. A fresh header map carries the signed headers plus
			// the real OCI host.
			if (endpoint != null) {
				Map<String, String> headers = fetchHeaders(request.getAllHeaders());
				headers.put("X-Forwarded-Host", hostname);
				datacollectorUtil.setHeaders(headers);
				dataCollectorResponse = datacollectorUtil.getData(endpoint.getHost(), endpoint.getPort(), "https".equalsIgnoreCase(endpoint.getScheme()), null, null, urlPath, false, proxyProperty);
			} else {
				// Direct call to the OCI host with port -1 and https on.
				dataCollectorResponse = datacollectorUtil.getData(hostname, -1, true, null, null, urlPath, isProxyRequired, proxyProperty);
			}
			// Stored even when the call fails, so a paging caller can still read the headers
			// through accumulatePageItems.
			if (dataCollectorResponse.get("responseHeaders") != null) {
				properties.setProperty("responseHeaders", String.valueOf(dataCollectorResponse.get("responseHeaders")));
			}
			// Only response code 200 counts; any other code, or a missing one, takes the error
			// path and leaves response null.
			if(checkResponseCode(dataCollectorResponse)) {
				response = (String) dataCollectorResponse.get("htmlresponse");
			}
			else {
				String errorMessage = (String) dataCollectorResponse.get("error");
				if(errorMessage != null) {
					// For these listed error keys, the localized message is formatted with the
					// host name. Any other key is localized as it is and may then be replaced by
					// the message in the JSON error body.
					if("eum.dc.errorcode.5301".equalsIgnoreCase(errorMessage) || "eum.dc.errorcode.5306".equalsIgnoreCase(errorMessage) || "eum.dc.errorcode.5314".equalsIgnoreCase(errorMessage) || "eum.dc.errorcode.5402".equalsIgnoreCase(errorMessage) || "eum.dc.errorcode.5404".equalsIgnoreCase(errorMessage) || "eum.dc.errorcode.5405".equalsIgnoreCase(errorMessage)) {
						errorMessage = FormatUtil.getString(errorMessage, new String[] {hostname});
					}
					else {
						errorMessage = FormatUtil.getString(errorMessage);
						String errorResponse = (String) dataCollectorResponse.get("htmlresponse");
						if(errorResponse != null && !errorResponse.trim().equals("")) {
							try {
								// Gson maps the error body onto APIError. When the body has no
								// message, the localized key text is kept.
								APIError apiError = new Gson().fromJson(errorResponse, APIError.class);
								if(apiError != null && apiError.getMessage() != null) {
									errorMessage = apiError.getMessage();
								}
							}
							catch(Exception e) {
								AMLog.debug("OracleCloudUtil::OCI::getResponse()::Catch Block::URL["+hostname+urlPath+"]::Error while parsing error response::ErrorResponse::Reason"+errorResponse);
								e.printStackTrace();
							}
						}
					}
				}
				else {
					// A failed call with no error key still gets a generic message, so callers
					// always find "error" set after a failed answer.
					errorMessage = FormatUtil.getString("am.webclient.oraclecloud.customdc.errorresponse.nomsg");
				}
				// Callers read "error" from their own Properties after getting null; this is how
				// failures reach CheckAuthentication and the collectors.
				properties.setProperty("error", errorMessage);
				AMLog.debug("OracleCloudUtil::OCI::getResponse()::Else Block::URL["+hostname+urlPath+"]::Error while fetching response::DataCollectorResponse::"+dataCollectorResponse);
			}
		}
		catch(Exception e) {
			// Any exception, including a null signer, gives a generic error and a null return.
			AMLog.debug("OracleCloudUtil::OCI::getResponse()::Catch Block::URL["+hostname+urlPath+"]::Error while fetching response::DataCollectorResponse::Reason"+e.getMessage());
			properties.setProperty("error", FormatUtil.getString("am.webclient.oraclecloud.exception.getresponse.text"));
			e.printStackTrace();
		}
		
		return response;
	}

	/**
	 * Adds the items of one page to all and gives the path of the next page (the list path with
	 * the page token of the answer's opc-next-page header), or null after the last page.
	 */
	public static String accumulatePageItems(JSONArray items, JSONArray all, Properties pageProps, String listUriPath) {
		// A null items array counts as an empty page; its items are appended to all in order.
		for (int i = 0; items != null && i < items.length(); i++) {
			all.put(items.get(i));
		}
		// Reads the header text that getResponse stores only when withResponseHeaders was true, so
		// pageProps must be the Properties passed to that call.
		String next = CloudUtility.getValueFromResponseHeader(pageProps.getProperty("responseHeaders"), "opc-next-page"); // No I18N
		if (StringUtils.isBlank(next)) {
			return null;
		}
		// For example, "/list?c=X" with token "abc" becomes "/list?c=X&page=abc", and "/list"
		// becomes "/list?page=abc". Pass the base list path each time, because a returned path
		// already carries a page parameter.
		return listUriPath + (listUriPath.contains("?") ? "&" : "?") + "page=" + EnterpriseUtil.encodeString(next); // No I18N
	}

	/** A time of an OCI answer (RFC 3339) as a Date; null when it can't be read. */
	public Date parseDate(String value) {
		// Tries the Zulu-time conversion first. If that gives null, formatDate is tried, which
		// returns null for blank or unreadable text.
		Date date = CloudUtility.convertZuluToLocalDate(value);
		return date != null ? date : formatDate(value);
	}

	/**
	 * Method to frame a Map from array of headers
	 * 
	 * @param requestHeaders
	 * @return
	 */
	public Map<String, String> fetchHeaders(Header[] requestHeaders) {
		
		Map<String, String> headers = new HashMap<>();
		
		// A duplicate header name keeps the last value, because HashMap.put replaces the earlier
		// one; requestHeaders must not be null.
		for(Header header : requestHeaders) {
			headers.put(header.getName(), header.getValue());
		}
		
		return headers;
	}
	
	/**
	 * Method to format the time created date from response
	 * 
	 * @param timeCreated
	 * @return
	 */
	public synchronized Date formatDate(String timeCreated) {
		
		// Null for a null or blank input, or when parsing fails.
		Date timeCreatedDate = null;
		
		try {
			if(timeCreated != null && !timeCreated.trim().equals("")) {
				// All spaces are removed before parsing, so "a b" is parsed as "ab". A parse
				// failure is only logged.
				timeCreatedDate = OracleCloudConstants.SIMPLEDATEFORMAT.parse(timeCreated.replaceAll(" ", ""));
			}
		}
		catch (Exception e) {
			AMLog.debug("OracleCloudUtil::OCI::formatDate("+timeCreated+")::Exception in parsing the date::Reason::"+e.getMessage());
		}
		
		return timeCreatedDate;
	}
	
	/**
	 * Method to verify whether the response code of the response is 200 or not 
	 * 
	 * @param responseMap
	 * @return
	 */
	public boolean checkResponseCode(HashMap<String, Object> responseMap) {
		
		boolean toReturn = false;
		
		try {
			// The code comes as a String. A missing or non-numeric value throws, and the exception
			// is caught and treated as false; only exactly 200 passes, so "201" gives false.
			int responseCode = Integer.parseInt((String) responseMap.get("responsecode"));
			if(responseCode == 200) {
				toReturn = true;
			}
		}
		catch(Exception e) {
			AMLog.debug("OracleCloudUtil::OCI::checkResponseCode()::Exception in Check Response Code::Reason::"+e.getMessage());
			e.printStackTrace();
		}
		
		return toReturn;
	}

	/**
	 * Method to get signer from properties
	 * 
	 * @param properties
	 * @return
	 */
	public RequestSigner getRequestSigner(Properties properties) {
		
		RequestSigner signer = null;
		
		// Reads the same keys as CheckAuthentication but does not check them for emptiness; a null
		// value is appended as the text "null".
		String tenancyOCID = properties.getProperty("TenancyOCID");
		String userOCID = properties.getProperty("UserID");
		String fingerPrint = properties.getProperty("Fingerprint");
		String pemFilePath = properties.getProperty("PEMFilePath");
		
		String apiKey = new StringBuffer().append(tenancyOCID).append("/").append(userOCID).append("/").append(fingerPrint).toString();
		
		// Errors from loading the key go into the given properties, and null is returned on
		// failure.
		signer = getSigner(properties, pemFilePath, apiKey);
		
		return signer;
	}
	
	/**
	 * Method to check whether metric result is empty or not 
	 * 
	 * @param value
	 * @return
	 */
	public StringBuffer checkMetricResult(double value) {
		
		// -1 is the "no value" mark from fetchMetricValue and fetchMetricValueFromFuture, so 12.5
		// gives "12.5" and -1 gives "-". The double is appended as it is, so 3 appears as "3.0".
		return new StringBuffer().append((value == -1) ? "-" : value);
	}
	
	/**
	 * Method to close the executor service 
	 * 
	 * @param executorService
	 */
	public void closeExecutorService(ExecutorService executorService) {
		
		// Stops new tasks, then waits up to 60 s. If tasks are still running it interrupts them
		// and waits another 60 s, so this can block for about two minutes.
		executorService.shutdown();
        try {
            if (!executorService.awaitTermination(60, TimeUnit.SECONDS)) {
            	executorService.shutdownNow();
                if(!executorService.awaitTermination(60, TimeUnit.SECONDS)) {
                	AMLog.debug("OracleCloudUtil::OCI::closeExecutorService()::Pool did not terminate");
                }
            }
                
        }catch (InterruptedException e) {
        	// An interrupt during the wait forces shutdown and sets the thread's interrupt flag
        	// again, so callers can still see it.
        	AMLog.debug("OracleCloudUtil::OCI::closeExecutorService()::InterruptedException while closing executor service::Reason::"+e.getMessage());
           executorService.shutdownNow();
           Thread.currentThread().interrupt();
        }
        catch(Exception e) {
        	AMLog.debug("OracleCloudUtil::OCI::closeExecutorService()::Exception while executing awaitTermination()::Reason::"+e.getMessage());
        	e.printStackTrace();
        }
	}
	
	/**
     * Method to collect Oracle Cloud Infrastructure data
     *
     * @param props
     * @param replaceTagValues
     * @param iaashost
     * @param proxyChks
     * @param signer 
     * @param telemetryhost 
     * @return String
     */
    public String getData(Properties props, HashMap<String, String> replaceTagValues, String iaashost, HashMap<String, Properties> proxyChks, RequestSigner signer, String telemetryhost) {
    	
    	// Stays empty when anything before outputParser throws, so callers get "" on failure.
    	StringBuffer toReturn = new StringBuffer();
    	
    	try {
    		
    		// The XML is loaded only when both static entries are missing; if the file is absent
    		// the maps stay empty and the next call tries again.
    		if(oracleCloudConfData.get("OracleCloudCompute") == null && oracleCloudMetricConfig.get("OracleCloudComputeMetrics") == null) {
    			getFromXML("OracleCloudCompute.xml");
    		}
    		
    		Date now = new Date();
    		
    		// The window runs from 30 minutes before now until now; for example, a run at 10:30
    		// asks for 10:00 to 10:30. It must be set before any metric query is built.
    		start = OracleCloudConstants.SIMPLEDATEFORMAT.format(new Date(now.getTime()-TimeUnit.MINUTES.toMillis(30)));
    		until = OracleCloudConstants.SIMPLEDATEFORMAT.format(now);
    		// These fields are read by the helper methods and by pool-thread callables, so they
    		// are set before either collection step runs.
    		this.telemetryHost = telemetryhost;
    		this.metricSigner = signer;
    		this.proxyChecks = proxyChks;
    		this.resourceId = props.getProperty("resourceid");
    		this.status = props.getProperty("VMStatus");
    		
    		//Map to store configuration and performance metric related key-values retrieved from Oracle Cloud API's
    		HashMap<String, Object> mapWithValues = new HashMap<String, Object>(); 
    		mapWithValues.put("SCALAR", new ArrayList<String>());
    		mapWithValues.put("configurationTabularData", new HashMap<String, Object>());
    		mapWithValues.put("performanceMetricsData", new HashMap<String, Object>());
    		
    		// Configuration runs before metrics, so configuration lines come first in the SCALAR
    		// list and in the output.
    		getFromOracleCloudAPIs(replaceTagValues, iaashost, mapWithValues);
    		
    		getFromOracleCloudMetricAPIs(replaceTagValues, mapWithValues);
    		
    		if(!performanceMetricErrorMessages.isEmpty()) {
    			// Messages are joined with no separator; each one already starts with "<br>".
    			props.setProperty("error", String.join("", performanceMetricErrorMessages));
    		}
    		
    		AMLog.info("OracleCloudUtil::OCI::getData()::Framed Structure::"+mapWithValues);
    		
    		toReturn.append(outputParser(mapWithValues));
    	}
    	catch(Exception e) {
    		AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getData()::Exception while executing getData()::Reason::"+e.getMessage());
    		e.printStackTrace();
    	}
    	
        return toReturn.toString();
    }

    /**
     * Method to get configuration data from the Oracle Cloud API's
     * 
     * @param replaceTagValues
     * @param hostname
     * @param confMap
     */
	private void getFromOracleCloudAPIs(HashMap<String, String> replaceTagValues, String hostname, HashMap<String, Object> confMap) 
	{
		try {
			// With no configuration loaded, nothing is added and the map keeps its empty defaults.
			if(oracleCloudConfData.get("OracleCloudCompute") != null) {
				
				HashMap<String, Object> oracleCloudServive = (HashMap<String, Object>) oracleCloudConfData.get("OracleCloudCompute");
				Iterator<Map.Entry<String, Object>> configGroupIterator = oracleCloudServive.entrySet().iterator();
				// The list inside confMap itself, so lines added here show up in the output
				// without being copied.
				ArrayList<String> scalarMetrics = (ArrayList<String>) confMap.get("SCALAR");
				
				while (configGroupIterator.hasNext()) {
					try {
						Map.Entry<String, Object> pairs = configGroupIterator.next();
						HashMap<String, Object> urlDetails = (HashMap<String, Object>) pairs.getValue();
						
						String method = (String) urlDetails.get("MethodType");
						String path = (String) urlDetails.get("URLPATH");
						String groupID = (String) urlDetails.get("ID");
						String group = (String) urlDetails.get("GROUP"); 
						String replacetags = (String) urlDetails.get("REPLACETAGS");
						HashMap<String, String> attrProps = (HashMap<String, String>) urlDetails.get("PROPERTY");
						
						// Groups whose placeholders can't all be filled are skipped entirely and
						// produce no lines, not even "-".
						HashMap<String, Object> urlMap = URLReplacer(replacetags, replaceTagValues, path);
						boolean allReplaced = (boolean) urlMap.get("allReplaced");
						String urlPath = (String) urlMap.get("urlpath");
						
						if(allReplaced) {
							if("SCALAR".equalsIgnoreCase(group)) {
								
								// The host is the iaashost given to getData; method comes from the
								// METHOD attribute in the XML.
								String url = "https://"+hostname+urlPath;
								HttpRequestBase request = new HttpGet(url);
								Properties props = new Properties();
								
								// Each call gets its own Properties, so the error read below
								// belongs to this call only.
								String response = getResponse(request, props, proxyChecks, hostname, method, urlPath, null, metricSigner);
								
								if(response != null && !response.trim().equals("")) {
									
		    						JSONObject jsonObject = null;
		    						
		    						try {
		    							jsonObject = new JSONObject(response);
		    							// PROPERTY maps a JSON field name to its output name. For
		    							// example, {"shape":"Shape"} with the answer {"shape":"X"}
		    							// gives the line "Shape=X".
		    							Iterator<java.util.Map.Entry<String, String>> propsIterator = attrProps.entrySet().iterator();
		    							while(propsIterator.hasNext()) {
		    								
		    								StringBuffer scalarKeyValueInCONF = new StringBuffer();
		    								
		    								java.util.Map.Entry<String, String> attrPairs = propsIterator.next();
		    								String name = attrPairs.getKey();
		    								String mappingName = attrPairs.getValue();
		    								
		    								scalarKeyValueInCONF.append(mappingName).append("=");
		    								
		    								try {
			    								String result = jsonObject.getString(name);
			    								// The text "null" and a missing or unreadable field
			    								// both become "-".
			    								scalarKeyValueInCONF.append("null".equals(result) ? "-" : result);
		    								}
		    								catch(Exception e) {
		    									AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudAPIs()::SCALAR::Exception while retrieving the property from response::Response::"+response+"::Reason::"+e.getMessage());
					    						e.printStackTrace();
					    						scalarKeyValueInCONF.append("-");
		    								}
		    								
		    								scalarKeyValueInCONF.append("\n");
		    								
		    								scalarMetrics.add(scalarKeyValueInCONF.toString());
		    							}
		    						}
		    						catch(Exception e) {
		    							AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudAPIs()::SCALAR::Exception while framing conf data::Response::"+response+"::Reason::"+e.getMessage());
			    						e.printStackTrace();
			    					}
								}
								else {
									// The error is noted together with the path, and every
									// property of the group still gets a "-" line, so the set of
									// output names stays the same.
									performanceMetricErrorMessages.add("<br>"+props.getProperty("error")+" :: "+urlPath);
			    					Iterator<java.util.Map.Entry<String, String>> propsIterator = attrProps.entrySet().iterator();
	    							while(propsIterator.hasNext()) {
	    								
	    								java.util.Map.Entry<String, String> attrPairs = propsIterator.next();
	    								
	    								StringBuffer scalarKeyValueInCONF = new StringBuffer();
	    								
	    								scalarKeyValueInCONF.append(attrPairs.getValue()).append("=").append("-").append("\n");
	    								
	    								scalarMetrics.add(scalarKeyValueInCONF.toString());
	    							}
								}
							}
							else if("TABULAR".equalsIgnoreCase(group)) {
								
								String tableType = (String) urlDetails.get("TABLETYPE");
								String toConcat = (String) urlDetails.get("TOCONCAT");
								String primaryKey = (String) urlDetails.get("PRIMARYKEY");
								
								ArrayList<String> tableHeaders = new ArrayList<>();
								ArrayList<String> mappingHeaders = new ArrayList<>();
								HashMap<String, Object> tabularMetrics = (HashMap<String, Object>) confMap.get("configurationTabularData");
								HashMap<String, Object> tabularMetricsValues = new HashMap<>();
								
								// Both lists come from the same HashMap with no change in between,
								// so keySet and values keep matching positions.
								tableHeaders.addAll(attrProps.keySet());
								mappingHeaders.addAll(attrProps.values());
								
								// Records are fetched only for table type "1". Any other type
								// stores an empty entry with no headers, which outputParser prints
								// nothing for.
								if("1".equalsIgnoreCase(tableType)) {
									
									String tableTag = (String) urlDetails.get("TABULARREPLACETAGS");
									String checkProperty = (String) urlDetails.get("checkProperty");
									String scalarProps = (String) urlDetails.get("scalarProps");
									
									// The tag's value is a comma list of IDs. Each ID gets its own
									// request, with the placeholder replaced by that ID.
									String tableTagValues = replaceTagValues.get(tableTag);
								
									HashMap<String, HashMap<String, String>> recordsList = new HashMap<>();
									
									tabularMetricsValues.put("headers", mappingHeaders);
									tabularMetricsValues.put("TOCONCAT",toConcat);
									
									if(tableTagValues != null && !tableTagValues.trim().equals("")) {
										
										String[] tableReplaceTagList = tableTagValues.split(",");
				    					
										for(int i = 0 ; i < tableReplaceTagList.length; i++) {
											try {
												String toReplace = tableReplaceTagList[i];
												if(toReplace != null && !toReplace.trim().equals("")) {
													
													// For example, path "/x/TAG" with the values "a,b"
													// gives the calls "/x/a" and "/x/b".
													String finalUrlPath = urlPath.replace(tableTag, toReplace);
													String url = "https://"+hostname+finalUrlPath;
													HttpRequestBase request = new HttpGet(url);
													Properties props = new Properties();
													
													String response = getResponse(request, props, proxyChecks, hostname, method, finalUrlPath, null, metricSigner);
													
													HashMap<String,String> headersAndValues = new HashMap<>();
													if(response != null && !response.trim().equals("")) {
				    									JSONObject jsonObject = null;
					    								try {
					    									jsonObject = new JSONObject(response);
					    									
					    									// When both are set and the record's checkProperty
					    									// reads as true, the JSON fields listed in
					    									// scalarProps are added as single lines under their
					    									// mapped names. Each record that passes adds its own
					    									// lines.
					    									if(checkProperty != null && !checkProperty.isEmpty() && scalarProps != null && !scalarProps.isEmpty()) {
					    										try {
					    											boolean toCheck = Boolean.valueOf(jsonObject.getString(checkProperty));
						    										if(toCheck) {
						    											String[] sp = scalarProps.split(",");
						    											for(String scalarProperty : sp) {
						    												StringBuffer scalarValues = new StringBuffer();
						    												scalarValues.append(attrProps.get(scalarProperty)).append("=");
						    												try {
						    													scalarValues.append(jsonObject.getString(scalarProperty));
						    												}
						    												catch(Exception e) { 
						    													AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudAPIs()::TABULAR::Exception while retrieving scalar properties from a particular record::Response::"+response+"::Reason::"+e.getMessage());
										    									e.printStackTrace();
				    									    					scalarValues.append("-");
				    												        }
						    												scalarValues.append("\n");
						    												scalarMetrics.add(scalarValues.toString());
						    											}
						    										}
					    										}
					    										catch(Exception e) {
					    											AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudAPIs()::TABULAR::Exception while retrieving tabular scalar properties from response::Response::"+response+"::Reason::"+e.getMessage());
						    										e.printStackTrace();
					    										}
					    									}
					    									
					    									Iterator<String> tableHeadersIterator = tableHeaders.iterator();
					    									// Each column is keyed by its mapped name; a missing
					    									// or unreadable field gives "-".
					    									while(tableHeadersIterator.hasNext()) {
					    										String attribute = tableHeadersIterator.next();
					    										try {
					    											headersAndValues.put(attrProps.get(attribute), jsonObject.getString(attribute));
					    										}
					    										catch(Exception e) { 
					    											AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudAPIs()::TABULAR::Exception while retrieving the property from response::Attribute::["+attribute+"]::Response::"+response+"::Reason::"+e.getMessage());
					    											headersAndValues.put(attrProps.get(attribute), "-");
					    										}
					    									}
					    								}
					    								catch(Exception e) {
			    											AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudAPIs()::TABULAR::Exception while framing conf data::Response::"+response+"::Reason::"+e.getMessage());
			    											e.printStackTrace();
			    										}
				    								}
				    								else {
				    									// A failed call still yields a row of "-" cells.
				    									// Because the primary-key cell is "-" too, all
				    									// failed records share the key "-" and only the last
				    									// one is kept.
				    									performanceMetricErrorMessages.add("<br>"+props.getProperty("error")+" :: "+finalUrlPath);
				    									for(String header : tableHeaders) {
				    										headersAndValues.put(attrProps.get(header), "-");
				    									}
				    								}
													
													// primaryKey must be one of the mapped output names,
													// or the record is dropped. A repeated key value
													// replaces the earlier record.
													if(headersAndValues.containsKey(primaryKey)) {
														recordsList.put(headersAndValues.get(primaryKey), headersAndValues);
													}
												}
											}
											catch(Exception e) {
												AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudAPIs()::TABULAR::Exception while framing conf data::Response"+e.getMessage());
												e.printStackTrace();
											}
										}
									}
									
									tabularMetricsValues.put("records", recordsList);
								}
								// Stored under the group ID. That ID becomes the table name in the
								// output and is the key outputParser uses to match a performance
								// table for merging.
								tabularMetrics.put(groupID,tabularMetricsValues);
								confMap.put("configurationTabularData", tabularMetrics);
							}
						}
					}
					catch(Exception e) {
						AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudAPIs()::Exception while iterating over structure::Reason::"+e.getMessage());
						e.printStackTrace();
					}
				}
				confMap.put("SCALAR", scalarMetrics);
			}
		}
		catch(Exception e) {
			AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudAPIs()::Exception while getting data from Oracle Cloud API's::Reason::"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Method to get performance data from the Oracle Cloud Metric API's
	 * 
	 * @param replaceTagValues
	 * @param confMap
	 */
	private void getFromOracleCloudMetricAPIs(HashMap<String, String> replaceTagValues, HashMap<String, Object> confMap) {
		
		try {	
			try {
    			// Boolean.valueOf is true only for "true", ignoring case. If reading fails, the
    			// previous value of the field is kept.
    			isFasterDataCollectionEnabled = Boolean.valueOf(DBUtil.getServerConfigValue("am.oraclecloud.enable.faster.datacollection"));
    		}
    		catch(Exception e) { 
    			AMLog.debug("OracleCloudInfrastructureMonitor::Compute["+resourceId+"]::getFromOracleCloudMetricAPIs()::Error while reading the data collection settings::Reason::"+e.getMessage());
    			e.printStackTrace();
    		}
			
			// If the XML was never loaded this is null, and iterating it throws into the outer
			// catch, so no metrics are added.
			HashMap<String, Object> oracleCloudMetricServive = (HashMap<String, Object>) oracleCloudMetricConfig.get("OracleCloudComputeMetrics");
			
			Iterator<Map.Entry<String, Object>> metricGroupIterator = oracleCloudMetricServive.entrySet().iterator();
			while(metricGroupIterator.hasNext()) {
				
				Map.Entry<String, Object> entrySet = metricGroupIterator.next();
				HashMap<String, HashMap<String, String>> groupData = (HashMap<String, HashMap<String, String>>) entrySet.getValue();
				String groupName = entrySet.getKey();
				// The group's own details sit in the same map as its metrics, under the group ID.
				// This is why the group name is skipped in the loops and removed from the headers
				// below.
				HashMap<String, String> urlDetails = groupData.get(groupName);
				
				String path = urlDetails.get("URLPATH");
				String groupID = urlDetails.get("ID");
				String group = urlDetails.get("GROUP");
				String replacetags = urlDetails.get("REPLACETAGS");
				
				HashMap<String, Object> urlMap = URLReplacer(replacetags, replaceTagValues, path);
				boolean allReplaced = (boolean) urlMap.get("allReplaced");
				String urlpath = (String) urlMap.get("urlpath");
				
				if(allReplaced) {
					
					if("SCALAR".equalsIgnoreCase(group)) {
						
						String scalarReplaceTags = urlDetails.get("SCALARREPLACETAGS");
						
						try {
							// COUNT sets the thread-pool size. A missing or non-numeric value, or
							// a value of zero or less (which newFixedThreadPool rejects), throws
							// into the catch below, and the group adds no lines.
							int count = Integer.parseInt(urlDetails.get("COUNT"));
							
							// SCALARREPLACETAGS names the replaceTagValues key whose value is the
							// resource OCID used in each metric query.
							if(replaceTagValues.containsKey(scalarReplaceTags)) {
								
								String replacedValue = replaceTagValues.get(scalarReplaceTags);
								
								if(replacedValue != null && !replacedValue.equals("")) {
									
									List<Callable<Double>> taskList = new ArrayList<>();
									
									List<String> metricOrder = new ArrayList<>();
									ArrayList<String> scalarMetricsList = (ArrayList<String>) confMap.get("SCALAR");
									
									StringBuffer scalarKeyValueInCONF = new StringBuffer();
									
									Iterator<java.util.Map.Entry<String, HashMap<String, String>>> metricsMapIterator = groupData.entrySet().iterator();
			    					while(metricsMapIterator.hasNext()) {
			    						
			    						java.util.Map.Entry<String, HashMap<String, String>> pairs = metricsMapIterator.next();
			    						String metricName = pairs.getKey();
			    						
			    						if(!groupName.equalsIgnoreCase(metricName)) {
			    							try {
			    								HashMap<String, String> metricDetails = pairs.getValue();
			    								String statistic = metricDetails.get("STATISTIC");
			    								String namespace = metricDetails.get("NAMESPACE");
			    								String decimal = metricDetails.get("DECIMAL");
			    								
			    								if("RUNNING".equals(status)) {
			    									// Names are recorded in the same order the tasks are
			    									// added. invokeAll returns futures in task order, so
			    									// they match by index.
			    									metricOrder.add(metricName);
			    									if(isFasterDataCollectionEnabled) {
			    										taskList.add(getCallable(namespace, metricName, replacedValue, statistic, urlpath, decimal));
			    									}
			    									else {
			    										double value = fetchMetricValue(namespace, metricName, replacedValue, statistic, urlpath, decimal);
			    										// The sequential path writes -1 as "-" and rounds
			    										// when DECIMAL is "FALSE"; for example, 12.6 becomes
			    										// 13.
			    										scalarKeyValueInCONF.append(metricName).append("=").append((value == -1) ? "-" : (("FALSE".equals(decimal) ? Math.round(value) : value))).append("\n");
			    									}
			    								}
			    								else {
			    			    					// When the VM is not running, no call is made and
			    			    					// the metric gets "-".
			    			    					scalarKeyValueInCONF.append(metricName).append("=").append("-").append("\n");
			    								}
			    							}
			    							catch(Exception e) {
			    								AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudMetricAPIs()["+resourceId+"]::While Loop["+metricName+"]::Error while framing scalar metrics in CONF format::Reason::"+e.getMessage());
			    								e.printStackTrace();
			    							}
			    						}
			    					}
			    					
			    					if(!taskList.isEmpty()) {
			    						
			    						ExecutorService executorService = Executors.newFixedThreadPool(count);
			    					 
			    						try {
			    							// invokeAll returns only after every task has finished
			    							// or failed, so reading the futures afterwards does
			    							// not wait for running work.
			    							List<Future<Double>> futures = executorService.invokeAll(taskList);
				    						scalarKeyValueInCONF.append(frameMetricsInCONFFormat(futures, metricOrder));
			    						}
			    						catch(Exception e) {
			    							AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudMetricAPIs()["+replacedValue+"]::Error while invoking scalar metric callables::Reason::"+e.getMessage());
			    			    			e.printStackTrace();
			    						}
			    						finally {
			    							// Runs whether invokeAll succeeded or not, so each
			    							// group's pool is shut down before the next group
			    							// starts.
			    							closeExecutorService(executorService);
			    						}
			    					}
			    					
			    					// All lines of this group are added as one string in the
			    					// SCALAR list.
			    					scalarMetricsList.add(scalarKeyValueInCONF.toString());
			    					
			    					confMap.put("SCALAR",scalarMetricsList);
								}
							}
						}
						catch(Exception e) {
							AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudMetricAPIs()::ResourceOCID::["+scalarReplaceTags+"]::Error while framing scalar metrics in CONF format::Reason::"+e.getMessage());
    		    			e.printStackTrace();
						}
					}
					else if("TABULAR".equalsIgnoreCase(group)) {
						
						String tableTag = urlDetails.get("TABULARREPLACETAGS");
						String primaryKey = urlDetails.get("PRIMARYKEY");
						String toConcat = urlDetails.get("TOCONCAT");
						
						HashMap<String, Object> tabularMetrics = (HashMap<String, Object>) confMap.get("performanceMetricsData");
						HashMap<String, Object> tabularMetricsValues = new HashMap<>();
						
						try {
							
							int count = Integer.parseInt(urlDetails.get("COUNT"));
							
							ArrayList<String> tableHeaders = new ArrayList<>();
							// The columns are the group's metric names, with the group's own
							// details key removed.
							tableHeaders.addAll(groupData.keySet());
							if(tableHeaders.contains(groupName)) {
								tableHeaders.remove(groupName);
							}
							
							try {
								
								String tableTagValues = replaceTagValues.get(tableTag);
								HashMap<String, HashMap<String, Object>> recordsList = new HashMap<>();
								
								if(tableTagValues != null && !tableTagValues.trim().equals("")) {
									
									String[] primaryKeyList = tableTagValues.split(",");
									
									for(int i = 0; i < primaryKeyList.length; i++) {
										
										// A fresh task list for each resource, so the future
										// indexes restart at 0 for each record.
										List<Callable<Double>> taskList = new ArrayList<>();
										
										String resourceOCID = primaryKeyList[i];
										
										if(resourceOCID != null && !resourceOCID.trim().equals("")) {
											
											Iterator<String> headerIterator = tableHeaders.iterator();
											HashMap<String, Object> headersAndValues = new HashMap<>();
											
											// The primary-key column holds the resource OCID,
											// under the configured key name.
											headersAndValues.put(primaryKey,resourceOCID);
											
											while(headerIterator.hasNext()) {
												try {
													String metricName = headerIterator.next();
													HashMap<String, String> metricDetails = groupData.get(metricName);
													
													if("RUNNING".equals(status)) {
														String statistic = metricDetails.get("STATISTIC");
														String namespace = metricDetails.get("NAMESPACE");
														String decimal = metricDetails.get("DECIMAL");
														
														if(isFasterDataCollectionEnabled) {
															// Tasks are added in column order. The pairing by
															// index below holds only while each column adds
															// exactly one task.
															taskList.add(getCallable(namespace, metricName, resourceOCID, statistic, urlpath, decimal));
														}
														else {
															double value = fetchMetricValue(namespace, metricName, resourceOCID, statistic, urlpath, decimal);
			    											// Stores the StringBuffer from checkMetricResult; it
			    											// is printed through toString later.
			    											headersAndValues.put(metricName, checkMetricResult(value));
														}
													}
													else {
														headersAndValues.put(metricName, "-");
													}
												}
												catch(Exception e) {
													AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudMetricAPIs()::Error while getting tabular values::Reason::"+e.getMessage());
													e.printStackTrace();
												}
											}
											
											if(!taskList.isEmpty()) {
												
												ExecutorService executorService = Executors.newFixedThreadPool(count);
												try {
													List<Future<Double>> futures = executorService.invokeAll(taskList);
													int size = futures.size();
													for(int j =0; j < size ; j++) {
														// The j-th future belongs to the j-th column,
														// because the tasks were added in column order.
														headersAndValues.put(tableHeaders.get(j),checkMetricResult(fetchMetricValueFromFuture(futures.get(j))));
													}
						    					}
												catch(Exception e) {
						    						AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudMetricAPIs()["+resourceOCID+"]::Error while invoking tabular metric callables::Reason::"+e.getMessage());
								    				e.printStackTrace();
						    					}
							    				finally {
							    					closeExecutorService(executorService);
							    				}
											}
											
											// Each record is keyed by its OCID; a repeated OCID in
											// the list replaces the earlier record.
											recordsList.put(resourceOCID,headersAndValues);
										}
									}
								}
								
								// The primary key is added as a column only after the records are
								// built, so the loops above never treat it as a metric.
								tableHeaders.add(primaryKey);
								tabularMetricsValues.put("headers", tableHeaders);
								tabularMetricsValues.put("TOCONCAT", toConcat);
								tabularMetricsValues.put("records", recordsList);
								
							}
							catch(Exception e) {
								AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudMetricAPIs()::Exception while framing tabular metrics data from Oracle Cloud Metric API's::Reason::"+e.getMessage());
								e.printStackTrace();
							}
						}
						catch(Exception e) {
							AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudMetricAPIs()::Tabular Block::TableTag["+tableTag+"]::Primary Key["+primaryKey+"]::ToConcat["+toConcat+"]::Exception while framing tabular metrics data from Oracle Cloud Metric API's::Reason::"+e.getMessage());
							e.printStackTrace();
						}
						
						// Stored under the group ID even when an exception left the entry empty,
						// so outputParser still sees the table name.
						tabularMetrics.put(groupID, tabularMetricsValues);
						confMap.put("performanceMetricsData",tabularMetrics);
					}
				}
			}
		}
		catch(Exception e) {
			AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::getFromOracleCloudMetricAPIs()::Exception while getting data from Oracle Cloud Metric API's::Reason::"+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
     * Method to parse xml related to Oracle Cloud Inrastructure and store in a static HashMap
     *
     */
    public void getFromXML(String xmlFile) {
    	// A relative path, resolved against the process's working directory:
    	// ./conf/OracleCloudConfigurations/<xmlFile>.
    	String fileName = "." + File.separator + "conf" + File.separator + "OracleCloudConfigurations" + File.separator + xmlFile;
    	try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // External general entities, external parameter entities, external DTD loading,
            // XInclude and entity expansion are all turned off, so parsing reads only this file.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setXIncludeAware(false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            File file = new File(fileName);
            // A missing file is only logged; the maps stay as they were and getData tries again on
            // its next run.
            if (file.exists()) {
                Document doc = db.parse(file);
                
                //configuration data
                Element rootElement = doc.getDocumentElement();
                NodeList hostList = rootElement.getElementsByTagName("CONFIGURATION-DATA");
                int hostListLength = hostList.getLength();

                for (int i = 0; i < hostListLength; i++) {
                    Element currentHost = (Element) hostList.item(i);
                    
                    // The METHOD attribute of the CONFIGURATION-DATA element applies to every
                    // URLPATH inside it.
                    String method = currentHost.getAttribute("METHOD");
                    
                    NodeList urlpathNodes = currentHost.getElementsByTagName("URLPATH");
                    HashMap<String, HashMap<String, Object>> hostDetails = new HashMap<>();
                    // getElementsByTagName finds URLPATH and PROPERTY elements at any depth below
                    // the current element.
                    for (int j = 0; j < urlpathNodes.getLength(); j++) {
                        Element urlpath = (Element) urlpathNodes.item(j);
                        String path = urlpath.getAttribute("PATH");
                        String groupID = urlpath.getAttribute("ID");
                        String group = urlpath.getAttribute("GROUP");
                        String replacetags = urlpath.getAttribute("REPLACETAGS");
                        
                        HashMap<String, Object> urlDetails = new HashMap<>();
                        urlDetails.put("MethodType",method);
                        urlDetails.put("URLPATH",path);
                        urlDetails.put("ID",groupID);
                        urlDetails.put("GROUP",group);
                        urlDetails.put("REPLACETAGS",replacetags);
                        
                        if("TABULAR".equalsIgnoreCase(group)) {
                        	urlDetails.put("TABLETYPE", urlpath.getAttribute("TABLETYPE"));
                            urlDetails.put("TABULARREPLACETAGS", urlpath.getAttribute("TABULARREPLACETAGS"));
                            urlDetails.put("checkProperty", urlpath.getAttribute("CHECK-PROP"));
                            urlDetails.put("scalarProps", urlpath.getAttribute("SCALAR-PROPS"));
                            urlDetails.put("TOCONCAT", urlpath.getAttribute("TOCONCAT"));
                            urlDetails.put("PRIMARYKEY", urlpath.getAttribute("PRIMARYKEY"));
                        }
                        
                        HashMap<String, String> urlProperties = new HashMap<>();
                        NodeList urlPropertyNode = urlpath.getElementsByTagName("PROPERTY");
                        for (int k = 0; k < urlPropertyNode.getLength(); k++) {
                            Element property = (Element) urlPropertyNode.item(k);
                            String name = property.getAttribute("NAME");
                            String mappingName = property.getAttribute("MAPPINGNAME");
                            urlProperties.put(name,mappingName);
                        }
                        urlDetails.put("PROPERTY",urlProperties);
                        
                        // Keyed by ID, so a repeated ID replaces the earlier group.
                        hostDetails.put(groupID,urlDetails);
                    }
                    // Each CONFIGURATION-DATA element replaces the whole entry, so when there are
                    // several, only the last one's groups are kept.
                    oracleCloudConfData.put("OracleCloudCompute", hostDetails);
                }
                
                // metric configuration
                
                NodeList metricsConfigurationList = rootElement.getElementsByTagName("METRICS-CONFIGURATION");
                int metricsConfigurationListLength = metricsConfigurationList.getLength();

                // One map shared by all METRICS-CONFIGURATION elements, so groups from each
                // element build up rather than replace one another.
                HashMap<String, HashMap<String, HashMap<String, String>>> outputToReturn = new HashMap<>();
                for(int i = 0; i < metricsConfigurationListLength; i++) {
                	Element currentHost = (Element) metricsConfigurationList.item(i);
                    
                    // ADDRESSURL and REPLACETAGS come from the parent element and are copied into
                    // every group under it.
                    String addressURL = currentHost.getAttribute("ADDRESSURL");
                    String replacetags = currentHost.getAttribute("REPLACETAGS");
                    
                    NodeList urlpathNode = currentHost.getElementsByTagName("URLPATH");
                    for (int j = 0; j < urlpathNode.getLength(); j++) {
                        Element urlpath = (Element) urlpathNode.item(j);
                        String groupID = urlpath.getAttribute("ID");
                        String group = urlpath.getAttribute("GROUP"); 
                        String scalarReplaceTags = urlpath.getAttribute("SCALARREPLACETAGS");
                        String count = urlpath.getAttribute("COUNT");
                        
                        HashMap<String, HashMap<String, String>> hostDetails = new HashMap<>();
                        HashMap<String, String> urlDetails = new HashMap<>();
                        urlDetails.put("URLPATH",addressURL);
                        urlDetails.put("ID",groupID);
                        urlDetails.put("GROUP",group);
                        urlDetails.put("REPLACETAGS",replacetags);
                        urlDetails.put("SCALARREPLACETAGS",scalarReplaceTags);
                        urlDetails.put("COUNT",count);
                        
                        if("TABULAR".equalsIgnoreCase(group)) {
                        	urlDetails.put("TOCONCAT", urlpath.getAttribute("TOCONCAT"));
                            urlDetails.put("TABULARREPLACETAGS", urlpath.getAttribute("TABULARREPLACETAGS"));
                            urlDetails.put("PRIMARYKEY", urlpath.getAttribute("PRIMARYKEY"));
                        }
                        
                        NodeList urlPropertyNode = urlpath.getElementsByTagName("PROPERTY");
                        for (int k = 0; k < urlPropertyNode.getLength(); k++) {
                            Element property = (Element) urlPropertyNode.item(k);
                            String metricName = property.getAttribute("NAME");
                            String statistic = property.getAttribute("STATISTIC");
                            String namespace = property.getAttribute("NAMESPACE");
                            String decimal = property.getAttribute("DECIMAL");
                            
                            HashMap<String, String> urlProperty = new HashMap<>();
                            urlProperty.put("metricName",metricName);
                            urlProperty.put("STATISTIC",statistic);
                            urlProperty.put("NAMESPACE",namespace);
                            urlProperty.put("DECIMAL",decimal);
                            
                            // Metrics are keyed by NAME. The group details are put afterwards
                            // under the ID, so a metric named the same as its group ID would be
                            // replaced.
                            hostDetails.put(metricName, urlProperty);
                        }
                        
                        hostDetails.put(groupID,urlDetails);
                        outputToReturn.put(groupID, hostDetails);
                    }
                    oracleCloudMetricConfig.put("OracleCloudComputeMetrics", outputToReturn);
                }
                
            } else {
                AMLog.debug("OracleCloudUtil::OCI::getFromXML()::File does not exits::FilePath::" + fileName);
            }
        } catch (Exception e) {
            AMLog.debug("OracleCloudUtil::OCI::getFromXML()::Error while decoding xml::Reason::" + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Wraps fetchMetricValue so it can run on a pool thread. It reads the window, host, signer and
     * proxy fields when it runs, so those must not change until invokeAll returns.
     */
    public Callable<Double> getCallable(String namespace, String metricName, String resourceOCID, String statistic, String urlPath, String decimal) {
    	Callable<Double> callablesForMetric =  new Callable<Double>(){
         	
    		@Override
    		public Double call() throws Exception{
         		return fetchMetricValue(namespace, metricName, resourceOCID, statistic, urlPath, decimal);
            }
        };
        return callablesForMetric;
    }
    
    private double fetchMetricValue(String namespace, String metric, String resourceOCID, String statistic, String urlPath, String decimal) {
    	
    	// -1 marks "no value" and is returned when the call, the parsing or the data fails.
    	double value = -1;
    	
    	JSONObject json = new JSONObject();
    	String response = null;
    	
    	try {
    		String url = "https://"+telemetryHost+urlPath;
    		HttpRequestBase request = new HttpPost(url);
    		// For example, metric "M", resource "R" and statistic "S" give
    		// "M[1m]{resourceId=R}.S()", which asks for 1-minute points within the 30-minute
    		// window.
    		String query = new StringBuilder().append(metric).append("[").append(String.valueOf(1)).append("m]").append("{resourceId=").append(resourceOCID).append("}.").append(statistic).append("()").toString();
    		json.put("namespace", namespace);
    		json.put("startTime", start);
    		json.put("endTime", until);
    		json.put("query", query);
			
			// The body is set on the POST. The same JSON is also passed to getResponse, where type
			// "P" makes URLDatacollectorUtil send it.
			HttpEntity entity = new StringEntity(json.toString()); 		
			((HttpPost) request).setEntity(entity);
			Properties props = new Properties();
			
			response = getResponse(request, props, proxyChecks, telemetryHost, "P", urlPath, json, metricSigner);
			
			if(response != null && !"".equals(response)) {
				// The answer is parsed as an array, and only the first series is used.
				MetricData[] metricDataList = new Gson().fromJson(response, MetricData[].class);
				
				if(metricDataList != null && metricDataList.length > 0) {
					List<DataPoint> dataPoints = metricDataList[0].getAggregatedDatapoints();
					if(dataPoints != null && !dataPoints.isEmpty()) {
						int size = dataPoints.size();
						// The second-to-last point is used when there are two or more; for
						// example, points 5, 7, 9 give 7, and a single point is used as it is.
						value = size > 1 ? dataPoints.get(size-2).getValue() : dataPoints.get(0).getValue();
					}
				}
			}
			else {
				synchronized(performanceMetricErrorMessages){
					// Failures add the error message without a path, so identical errors from
					// several metrics appear once in the set.
					performanceMetricErrorMessages.add("<br>"+props.getProperty("error"));
				}
			}
    	}
    	catch(Exception e) {
    		AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::fetchMetricValue()##"+json.toString()+"##ResourceOCID["+resourceOCID+"]::Metric["+metric+"]::Error while fetching metric value::Metric Response::"+response+"::Reason::"+e.getMessage());
    		e.printStackTrace();
    	}
    	
    	// Rounds only positive values when DECIMAL is "FALSE", so 2.5 becomes 3.0, while -1 and 0
    	// are returned unchanged.
    	return (value > 0 && "FALSE".equals(decimal)) ? Math.round(value) : value;
    }

    /**
     * Pairs futures and names by index; metrics must hold at least as many names as there are
     * futures. Each line is "name=value", with -1 written as "-".
     */
    public String frameMetricsInCONFFormat(List<Future<Double>> futures, List<String> metrics) {
    	
    	StringBuffer toReturn = new StringBuffer();
    	
		try {
			int size = futures.size();
			for(int i =0; i < size ; i++) {
				toReturn.append(metrics.get(i)).append("=").append(checkMetricResult(fetchMetricValueFromFuture(futures.get(i)))).append("\n");
			}
		}
		catch(Exception e) {
			AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::frameMetricsInCONFFormat()::Error while framing the CONF related static metrics::Reason::"+e.getMessage());
			e.printStackTrace();
		}
		
		return toReturn.toString();
	}

	public double fetchMetricValueFromFuture(Future<Double> future) {
		
		double value = -1;
		
		try {
			// Waits up to 15 s. After invokeAll the task has already finished, so this returns at
			// once; a failed task or an interrupt gives -1.
			value = future.get(15, TimeUnit.SECONDS);
		}
		catch(ExecutionException e) {
			AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::fetchMetricValueFromFuture()::ExecutionException::Error while getting the result from metric future::Reason::"+e.getMessage()+"::Cause::"+e.getCause());
			e.printStackTrace();
		}
		catch(Exception e) {
			AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::fetchMetricValueFromFuture()::Exception::Error while getting the result from metric future::Reason::"+e.getMessage());
			e.printStackTrace();
		}
		
		return value;
	}
	
	/**
	 * Helper method to delete the records under the specified parent

	 * @param parentId
	 * @param inputType
	 * @param oldValues
	 * @param newValues
	 * @param auditId
	 */
	public void deleteRemovedServiceRecords(String parentId, String inputType, String oldValues, String newValues, int auditId) 
	{
		// Works on the values that CloudUtility.calculateDeletedValues derives from the old and
		// new lists; an empty result means nothing is deleted.
		String deletedValues = CloudUtility.calculateDeletedValues(oldValues, newValues);
		
		if(!deletedValues.equals("")) {
			// Quotes are removed from the values so they can be bound as plain query parameters.
			List<String> deletedList = splitInClauseValues(deletedValues);
			// One placeholder per value; for example, three values give "?,?,?".
			String placeholders = String.join(",", Collections.nCopies(deletedList.size(), "?"));
			ResultSet resultSet = null;
			PreparedStatement preparedStatement = null;
			// For each service type, finds the children of the parent whose inputType column holds
			// one of the removed values, then deletes those monitors.
			for(String service : OracleCloudConstants.SERVICESTOCHECK) {
				List<String> resIds = new ArrayList<>();
				String tableName = DataCollectionControllerUtil.getAuthenticationTableName(service);
				try {
					// The column name is escaped through DBQueryUtil and the table name comes from
					// DataCollectionControllerUtil. Parameter 1 is the parent ID and the values
					// take the positions from 2 on.
					String query  = "select RESOURCEID from "+tableName+" ar, AM_ParentChildmapper pcm where ar.resourceid=pcm.childid and pcm.parentid=? and ar."+DBQueryUtil.escapeDBColumn(inputType)+" IN ("+placeholders+")";
					preparedStatement = AMConnectionPool.getConnection().prepareStatement(query);
					// parentId must be a number; otherwise the exception is caught and this
					// service is skipped.
					preparedStatement.setLong(1, Long.parseLong(parentId));
					for(int index = 0; index < deletedList.size(); index++) {
						preparedStatement.setString(index + 2, deletedList.get(index));
					}
					
					resultSet = preparedStatement.executeQuery();
				 	
					while(resultSet.next()) {
						resIds.add(resultSet.getString(1));
					}
				}
				catch (Exception e) {
					AMLog.debug("OracleCloudUtil::OCI::fetchRemovedInputRecords()::Error while fetching the removed region or compartment records::InputType::"+inputType+"::InputValues["+deletedValues+"]::Reason::"+e.getMessage());
					e.printStackTrace();
				}
				finally {
					// The statement and result set are closed on every pass, so each service type
					// starts with fresh ones.
					AMConnectionPool.closeResultSet(resultSet);
					AMConnectionPool.closePreparedStatement(preparedStatement);
				}
				
				if(!resIds.isEmpty()) {
					// Only when rows were found: the monitors are deleted and one audit entry
					// records the service, the parent and the number of monitors removed.
					DataCollectionDBUtil.deleteMonitors(resIds, service);
					AuditUtil auditUtil = new AuditUtil();
                	auditUtil.addChangestoAudit(auditId, Long.parseLong(parentId), "am.webclient.cloudservices.audit.ondeletion", new String[]{service, String.valueOf(parentId), String.valueOf(resIds.size())}, System.currentTimeMillis());
				}
			}
		}
	}
	
	private static List<String> splitInClauseValues(String values) {
		List<String> list = new ArrayList<>();
		// For example, "'a', 'b''c' ,d" gives a, b'c and d: items are trimmed, outer single quotes
		// are removed and a doubled quote is turned back into one. A single "'" is kept as it is.
		for(String value : values.split(",")) {
			String item = value.trim();
			if(item.length() >= 2 && item.startsWith("'") && item.endsWith("'")) {
				item = item.substring(1, item.length() - 1).replace("''", "'");
			}
			list.add(item);
		}
		return list;
	}
	
	/**
	 * Method to update discover arguments with compartment names
	 * 
	 * @param compartmentNames
	 * @param resId
	 * @param columnName
	 */
	public void updateDiscoverArguments(String compartmentNames, long resId, String columnName) {
		
		String tableName = DataCollectionControllerUtil.getAuthenticationTableName("OracleCloud");
		PreparedStatement preparedStatement = null;
		String query = null;
		try {
			// The column name is escaped, and both values are bound as parameters of a single-row
			// update on the "OracleCloud" authentication table.
			query = "update "+tableName+" set "+DBQueryUtil.escapeDBColumn(columnName)+"=? where resourceid=?";
			preparedStatement = AMConnectionPool.getConnection().prepareStatement(query);
			preparedStatement.setString(1, compartmentNames);
			preparedStatement.setLong(2, resId);
			preparedStatement.executeUpdate();
		}
		catch(Exception e) {
			AMLog.debug("OracleCloudUtil::OCI::updateDiscoverArguments()::Error while updating the discover arguments::ColumnName["+columnName+"]::CompartmentNames["+compartmentNames+"]::Reason::"+e.getMessage());
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closePreparedStatement(preparedStatement);
		}
	}
	
	
    /**
     * Helper method to frame the collected metrics in CONF format.
     *
     * @param map map data contains all metrics key value.
     * @return metrics data in CONF format.
     */
     public String outputParser(HashMap<String, Object> map) {
         
     	StringBuffer toReturn = new StringBuffer();
     	
     	try {
     		
     		// Scalar strings are output first, in the order they were added.
     		ArrayList<String> scalarMetrics = (ArrayList<String>) map.get("SCALAR");
     		
     		for(String scalar : scalarMetrics) {
     			toReturn.append(scalar);
     		}
     		
     		HashMap<String, Object> configurationTabularData = (HashMap<String, Object>) map.get("configurationTabularData");
     		HashMap<String, Object> performanceMetricsData = (HashMap<String, Object>) map.get("performanceMetricsData");
     		
     		Iterator<Map.Entry<String, Object>> configTabularData = configurationTabularData.entrySet().iterator();
     		while(configTabularData.hasNext()) {
     			try {
     				
     				Map.Entry<String, Object> tabularData = configTabularData.next();
     				String tableName = tabularData.getKey();
     				HashMap<String, Object> configTabularDataValues = (HashMap<String, Object>) tabularData.getValue();
     				
     				ArrayList<String> configHeaders = (ArrayList<String>) configTabularDataValues.get("headers");
     				HashMap<String, Object> configRecords = (HashMap<String, Object>) configTabularDataValues.get("records");
     				
     				// A configuration table is merged with the performance table of the same group
     				// ID only when the configuration entry's TOCONCAT is "YES".
     				if(performanceMetricsData.containsKey(tableName) && ("YES".equals(configTabularDataValues.get("TOCONCAT")))) {
     					
     					HashMap<String, Object> performanceMetricsDataValues = (HashMap<String, Object>) performanceMetricsData.get(tableName);
     					
     					ArrayList<String> perfHeaders = (ArrayList<String>) performanceMetricsDataValues.get("headers");
     					
     					if((configHeaders != null && !configHeaders.isEmpty()) && (perfHeaders != null && !perfHeaders.isEmpty())) {
     						
     						toReturn.append("<--table "+tableName+" starts-->").append("\n");
     						// This changes the stored header list. Passing it through a HashSet
     						// removes duplicates but gives up order; for example, [Name, Id] plus
     						// [Cpu, Id] keeps Id once, in whatever order the set returns.
     						configHeaders.addAll(perfHeaders);
     						
     						Set<String> set = new HashSet<>(configHeaders);
     						configHeaders.clear();
     						
     						configHeaders.addAll(set);
     						toReturn.append(String.join("\t|", configHeaders).concat("\n"));
     						
     						HashMap<String, Object> perfRecords = (HashMap<String, Object>) performanceMetricsDataValues.get("records");
     						
     						// Rows are printed only when both record maps are non-empty and the
     						// same size; otherwise the table has just its header line.
     						if(configRecords != null && !configRecords.isEmpty() && perfRecords != null && !perfRecords.isEmpty() && (configRecords.size() == perfRecords.size())) {
     							
     							Iterator<java.util.Map.Entry<String, Object>> records = configRecords.entrySet().iterator();
     							while(records.hasNext()) {
     								
     								java.util.Map.Entry<String, Object> record = records.next();
     								String uniqueOCID = record.getKey();
     								
     								HashMap<String, Object> configKeyValuePairs = (HashMap<String, Object>) record.getValue();
     								
     								if(perfRecords.containsKey(uniqueOCID)) {
     									
     									HashMap<String, Object> perfKeyValuePairs = (HashMap<String, Object>) perfRecords.get(uniqueOCID);
     									
     									if(configKeyValuePairs != null && !configKeyValuePairs.isEmpty() && perfKeyValuePairs != null && !perfKeyValuePairs.isEmpty()) {
     										// Performance values are written over configuration
     										// values that share a key, including the primary-key
     										// column.
     										configKeyValuePairs.putAll(perfKeyValuePairs);
        									toReturn.append(getRecordInCONFFormat(configHeaders, configKeyValuePairs));
     									}
     								}
     							}
     						}
     						toReturn.append("<--table "+tableName+" ends-->").append("\n");
     					}
     				}
     				else if(!"YES".equals(configTabularDataValues.get("TOCONCAT"))) {
     					toReturn.append(getTableData(configHeaders, configRecords, tableName));
     				}
     			}
     			catch(Exception e) {
     				AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::outputParser()::Error while iterating over configuration tabular data::Reason::"+e.getMessage());
     				e.printStackTrace();
     			}
     		}
     		
     		Iterator<Map.Entry<String, Object>> perfTabularData = performanceMetricsData.entrySet().iterator();
     		while(perfTabularData.hasNext()) {
     			try {
     				
     				Map.Entry<String, Object> tabularData = perfTabularData.next();
     				String tableName = tabularData.getKey();
     				
     				HashMap<String, Object> performanceTabularDataValues = (HashMap<String, Object>) tabularData.getValue();
     				
     				// Performance tables marked "YES" are printed only through the merge above,
     				// which needs the configuration table with the same ID to be marked "YES" as
     				// well.
     				if(!"YES".equals(performanceTabularDataValues.get("TOCONCAT"))) {
     					ArrayList<String> currentHeaders = (ArrayList<String>) performanceTabularDataValues.get("headers");
         				HashMap<String, Object> currentRecords = (HashMap<String, Object>) performanceTabularDataValues.get("records");
     					toReturn.append(getTableData(currentHeaders, currentRecords, tableName));
     				}
     			}
     			catch(Exception e) {
     				AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::outputParser()::Error while iterating over performance tabular data::Reason::"+e.getMessage());
     				e.printStackTrace();
     			}
     		}
     		
     	}
     	catch(Exception e) {
     		AMLog.debug("OracleCloudUtil::OCI["+resourceId+"]::outputParser()::Error while parsing the map::Reason::"+e.getMessage());
     		e.printStackTrace();
     	}
     	
         return toReturn.toString();
     }
     
     /**
      * Method to get a single record in conf format 
      * 
      * @param headers
      * @param keyValuePairs
      * @return
      */
     public String getRecordInCONFFormat(ArrayList<String> headers, HashMap<String, Object> keyValuePairs) {
    	 
    	 StringBuffer confRecord = new StringBuffer();
    	 
    	 try {
    		 // For example, headers [A, B] with {A:1} give "1\t|-\t\n", which lines up with the
    		 // header line "A\t|B".
    		 String prefix = "";
    		 for(String header : headers) {
    			 confRecord.append(prefix);
    			 if(keyValuePairs.containsKey(header)) {
    				 confRecord.append(keyValuePairs.get(header)).append("\t");
    			 }
    			 else {
    				 confRecord.append("-\t");
    			 }
    			 prefix = "|";
    		 }
    	 }
    	 catch(Exception e) {
    		 AMLog.debug("OracleCloudUtil::OCI::getRecordInCONFFormat()::Error while getting records in CONF format::Reason::"+e.getMessage());
    		 e.printStackTrace();
    	 }
    	 
    	 return confRecord.append("\n").toString();
     }
     
     /**
      * Helper method to get table data
      * 
      * @param headers
      * @param records
      * @param tableName
      * @return
      */
     public String getTableData(ArrayList<String> headers, HashMap<String, Object> records, String tableName) {
     	
    	 StringBuffer tableData = new StringBuffer();
    	 
    	 // Without headers, the table, its markers included, is left out entirely and an empty
    	 // string is returned.
    	 if(headers != null && !headers.isEmpty()) {
    		 tableData.append("<--table "+tableName+" starts-->").append("\n");
 			try {
 				tableData.append(String.join("\t|", headers).concat("\n"));
 				if(records != null && !records.isEmpty()) {
 					Iterator<Map.Entry<String, Object>> records2 = records.entrySet().iterator();
 					while(records2.hasNext()) {
 						Map.Entry<String, Object> record = records2.next();
 						HashMap<String, Object> keyValuePairs = (HashMap<String, Object>) record.getValue();
 						// Records with a null or empty value map are skipped, so they produce no
 						// row.
 						if(keyValuePairs != null && !keyValuePairs.isEmpty()) {
 							tableData.append(getRecordInCONFFormat(headers, keyValuePairs));
 						}
 					}
 				}
 			}
 			catch(Exception e) {
 				AMLog.debug("OracleCloudUtil::OCI::getTableData()::Error while getting table data::Reason::"+e.getMessage());
 				e.printStackTrace();
 			}
 			tableData.append("<--table "+tableName+" ends-->").append("\n");
    	 }
    	 
    	 return tableData.toString(); 
     }
     
     /**
      * Url Replacer method
      *
      * @param replacetags
      * @param replaceTagValues
      * @param urlpath @return HashMap
      */
     public HashMap<String, Object> URLReplacer(String replacetags, HashMap<String, String> replaceTagValues, String urlpath) {
         HashMap<String, Object> map = new HashMap<String, Object>();
         boolean allReplaced = true;
         try {
             // With no tags, the path comes back unchanged and allReplaced stays true.
             if (!(replacetags == null || replacetags.equals(""))) {
                 String[] replaceTagList = replacetags.split(",");
                 for (int i = 0; i < replaceTagList.length; i++) {
                     String temp = replaceTagList[i];
                     String toReplace = replaceTagValues.get(temp);
                     if ((temp != null && !temp.trim().equals("")) && (toReplace != null && !toReplace.trim().equals(""))) {
                         // String.replace swaps every occurrence of the tag text in the path.
                         urlpath = urlpath.replace(temp, toReplace);
                     } else {
                         // A missing or blank value marks the result incomplete, but the other
                         // tags are still replaced. For example, tags "A,B" with only A set to 1
                         // turn "/x/A/B" into "/x/1/B" with allReplaced false.
                         allReplaced = false;
                     }
                 }
             }
         } catch (Exception e) {
             AMLog.debug("OracleCloudUtil::OCI::URLReplacer()::Error while replacing the url with replace tags::Reason::" + e.getMessage());
             e.printStackTrace();
         }
         map.put("allReplaced", allReplaced);
         map.put("urlpath", urlpath);
         return map;
     }
}
