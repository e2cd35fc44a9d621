/*
 * Builds HTTP requests from this plugin to a peer web server whose install sits two directories
 * above this server's root, reads the replies, and rewrites local config files and a database row
 * that this link depends on. Every request method gets its base address from getURL, which asks
 * getProperty for the port and protocol; getProperty fills the static confProps cache on first use
 * from the peer's server.xml or Ports.properties and from its startup properties. Each request
 * then opens an HttpURLConnection, sends the static auth token as a header where set, reads the
 * body through getResponseString and disconnects in a finally block. The peer build number, the
 * startup properties and the API-key decryption key are also cached in static fields after their
 * first successful load.
 */
package com.calvodex.appmanager.plugin;

import HTTPClient.NVPair;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** 
 * Fire a request to OpManager web server to synchronize the accounts between two products.
 */
public class RequestUtil {
	/**
	 * Lazily built cache behind getProperty: holds WEBSERVER_PORT, or every key from
	 * Ports.properties, plus OPM_PROTOCOL; while it stays non-null nothing is reloaded.
	 */
	private static Properties confProps = null;
    /**
     * Cached startup properties, loaded once by isOpManHttpsEnabled and never refreshed
     * afterwards.
     */
    private static Properties startUpProps=null;
	
	/**
	 * Charset used only by encode; getQueryString encodes with UTF-8 instead.
	 */
	private final static String ENCODING = "ISO-8859-1";

    public static final String FS = java.io.File.separator;
    /**
     * Parent of the directory named by the webnms.rootdir system property; the working/ paths
     * below hang off it.
     */
    public static final String SERVER_HOME = System.getProperty("webnms.rootdir") + FS + ".." ;
    /**
     * One level above SERVER_HOME; every peer file path (conf, html, webclientcommon) is resolved
     * from here.
     */
    public static final String OPMAN_HOME = SERVER_HOME + FS + "..";
    /**
     * Preferred location of the startup file; getOpManagerStartUpProps falls back to
     * OLD_OPMAN_STARTUP_FILE when this one is absent.
     */
    public static final String OPMAN_STARTUP_FILE = OPMAN_HOME + FS +"conf"+FS+"OpManager"+FS+"OpManagerStartUp.properties";
    public static final String OLD_OPMAN_STARTUP_FILE = OPMAN_HOME + FS + "conf"+FS+"OpManagerStartUp.properties";
	public final static String OPMAN_KEYSTORE_FILE =OPMAN_HOME+FS+"conf"+FS+"OPMTrans.key";
	public static final String OPMAN_TRUSTSTORE_FILE = OPMAN_HOME+FS+"conf"+FS+"OpManager.truststore";
	/**
	 * Truststore that setAPMTrustStore installs for the whole JVM before any https URL is built.
	 */
	public static final String PLUGIN_TRUSTSTORE_FILE = SERVER_HOME+FS+"working" + FS + "conf" + FS + "Truststore.truststore";
	public static final String PLUGIN_TRUSTSTORE_PASSWORD = "appmanager";
	public static final String APM_KEYSTORE_FILE = SERVER_HOME+FS+"working"+FS+"apache"+FS+"tomcat"+FS+"appmanager.keystore";
	public final static String OPM_IFRAME_RESIZE_SCRIPT = OPMAN_HOME+FS+"webclientcommon"+FS+"js"+FS+"IframeResize-parent.js";
	public final static String APM_IFRAME_RESIZE_PARENT_SCRIPT = SERVER_HOME+FS+"working"+FS+"template"+FS+"IframeResize-parent.js";
	public final static String OPM_DB_PARAMS_FILE =OPMAN_HOME+FS+"conf"+FS+"database_params.conf";
	public final static String OPM_SYSTEM_PROPERTIES_FILE = OPMAN_HOME+FS+"conf"+FS+"system_properties.conf";
	public final static String OPM_CERTIFICATE_STORE_PROP = OPMAN_HOME+FS+"conf"+FS+"itom_certificate_store.properties";
	public final static String OPM_ABOUT_PROPERTIES_FILE = OPMAN_HOME+FS+"html"+FS+"About.properties";
	public final static String APM_SERVER_XML_FILE= SERVER_HOME + FS + "working" + FS + "apache" +FS +"tomcat"+FS+"conf"+FS+"server.xml";
	public final static String APM_BACKUP_SERVER_XML_FILE= SERVER_HOME + FS + "working" + FS + "apache" +FS +"tomcat"+FS+"conf"+FS+"backup"+FS+"server.xml";
	public final static String OPM_AUTH_TOKEN_EAR_PROPERTIES_FILE= OPMAN_HOME + FS + "conf" + FS + "apmconfig.properties";
	public final static String APM_TOMCAT_WEB_XML_FILE= SERVER_HOME + FS + "working" + FS + "apache" +FS +"tomcat"+FS+"conf"+FS+"web.xml";

	/**
	 * The LARGE and SMALL pairs bound two closed build ranges, and
	 * OPM_PLUGIN_NEWAUTH_SUPPORTED_VERSION is an open lower bound; all are read by
	 * checkOPMVersionCompatibility.
	 */
	public static final long OPM_PLUGIN_NEWAUTH_SUPPORTED_VERSION_LARGE_R1 = 124047;
	public static final long OPM_PLUGIN_NEWAUTH_SUPPORTED_VERSION_LARGE_R2 = 124049; 
	public static final long OPM_PLUGIN_NEWAUTH_SUPPORTED_VERSION_SMALL_R1 = 124062;
	public static final long OPM_PLUGIN_NEWAUTH_SUPPORTED_VERSION_SMALL_R2 = 124064; 
	public static final long OPM_PLUGIN_NEWAUTH_SUPPORTED_VERSION = 124070;
	public static final long OPM_PLUGIN_APIKEY_ENCRYPTED_VERSION = 125468;
	
	public static final String SERVLET_CONNECTION_URL = "/AppManagerServlet";
	
	public  static String opm_apikey = null;
	/**
	 * Sent as the APM_AUTHTOKEN request header by getRequestResult, getJSONResponse,
	 * getURLResponse and annotateOpmAlarms; getRequestResponse does not send it.
	 */
	public  static String opm_authtoken = null;
	/**
	 * Host used by getURL when the caller passes no hostname; when this is also null the host
	 * becomes localhost.
	 */
	public  static String servername = null;
	/**
	 * Zero means the build number has not been read yet, so getOPMVersion retries the file on
	 * every call until a parse succeeds.
	 */
	private static long currentOpManagerVersion=0;
	
	/**
	 * Cache for getDecryptionKeyForOpmApikey and the value insertEARKeyInDBPoll writes to the
	 * database.
	 */
	public static String decryptionKeyForOpmApikey = null;
	
	/**
	 * Constant names double as HTTP verbs: toString() is passed straight to setRequestMethod.
	 */
	public enum Method
	{
		GET,
		POST
	};
	
	/**
	 * Delegates with a null host, so getURL picks servername or localhost.
	 */
	public static Properties getRequestResult(String urlString) throws Exception {
		return getRequestResult(urlString,null);
	}
	
	/**
	 * Uses the configured API timeout from Constants as the connect timeout.
	 */
	public static Properties getRequestResult(String urlString, String hostName) throws Exception {
		return getRequestResult(urlString, hostName, Constants.getApiTimeOut());
	}
		
	/**
	 * POSTs to the peer and parses the reply body as a properties file, adding an ErrorMessage
	 * property for known failure texts. Never throws for request failures: on timeout it returns
	 * SyncResult=false with a message, and on any other exception, including a null URL when not
	 * running as a plugin, it returns whatever was parsed so far, often empty.
	 */
	public static Properties getRequestResult(String urlString, String hostName, int timeout) throws Exception {
		Properties p = new Properties();
		String url = getURL(urlString, hostName);
		HttpURLConnection connection = null;
		URL conUrl = null;
		try{
			AMLog.logApmPlugin("RequestUtil.getRequestResult() : url : "+url);
			conUrl = new URL(url);
			connection = (HttpURLConnection)conUrl.openConnection();
			connection.setRequestMethod(Method.POST.toString());
			connection.setRequestProperty("X-Context",Long.toString(System.currentTimeMillis()));
			// Only the connect phase is bounded by timeout; no read timeout is set here.
			connection.setConnectTimeout(timeout);
			connection.setRequestProperty("Pragma" ,"no-cache");
			connection.setRequestProperty("Accept-Encoding" ,"gzip");
			connection.setRequestProperty("APM_AUTHTOKEN",opm_authtoken);
			connection.setDoInput(true);
			// No body is written even though output is enabled; any parameters must already be in
			// urlString.
			connection.setDoOutput(true);
			String apiResponse = getResponseString(connection);
			StringBuffer result = new StringBuffer(apiResponse);
			// Each key=value line of the body becomes a property of the result, so callers read
			// fields like SyncResult directly from p.
			p.load(new ByteArrayInputStream(apiResponse.getBytes(StandardCharsets.UTF_8)));
			// result is only a log copy: everything from the key marker onward is cut so the key
			// value never reaches the log, while p still holds it. The error checks below
			// therefore search only the text before the marker.
			int indexOfDecryptionKey = result.indexOf("EARKeyForAPIKey");
			if(indexOfDecryptionKey != -1) {
				result.delete(indexOfDecryptionKey, result.length()); //decryptionKey should not be appended in String
				result.append("Received EARKeyForAPIKey in servlet response");
			}
			// The discoveryCall substring in the request path selects which of the two messages is
			// reported.
			if(result.indexOf("Authtoken is not generated in APM Plugin") != -1) {
				if(urlString.contains("discoveryCall")) {
					p.setProperty("ErrorMessage", "Initial discovery from OpManager to Applications Manager has failed.<br>Either OpManager is facing difficulties in making connection to Applications Manager DB or AuthToken is not generated in Applications Manager Plugin.<br>Please restart OpManager, if the issue reoccurs, please contact OpManager support team using support@helpdesk.example");
				} else {
					p.setProperty("ErrorMessage", "Initial user sync from OpManager to Applications Manager has failed.<br>Either OpManager is facing difficulties in making connection to Applications Manager DB or AuthToken is not generated in Applications Manager Plugin.<br>Please restart OpManager, if the issue reoccurs, please contact OpManager support team using support@helpdesk.example");
				}
			} else if((opm_authtoken != null) && result.indexOf("initiateSync - invalid authToken") != -1) {
			//OpManager is unable to find authtoken as it is not generated in the OpManager side, giving custom message for this issue
				p.setProperty("ErrorMessage", "Initial user sync from OpManager to Applications Manager has failed.<br>Either OpManager is facing difficulties in making database connections or AuthToken is not generated in OpManager, please contact OpManager support team using support@helpdesk.example");
			}
			AMLog.logApmPlugin("RequestUtil.getRequestResult() | Actual response received: "+result);
		}
		catch(SocketTimeoutException ste){
			ste.printStackTrace();
			AMLog.logApmPlugin("RequestUtil.getRequestResult() | SocketTimeoutException received for the URL : "+url);
			p.setProperty("SyncResult", "false");
			if(urlString.contains("discoveryCall")) {
				p.setProperty("ErrorMessage", "No response received from OpManager for initial discovery. This will cause issue in discovering servers.<br>Please contact OpManager support team using support@helpdesk.example");
			} else {
				p.setProperty("ErrorMessage", "No response received from OpManager for initial sync. This will cause issue in user sync from OpManager and APM plugin login.<br>Please contact OpManager support team using support@helpdesk.example");
			}
		}
		catch(Exception e){
			e.printStackTrace();
			AMLog.logApmPlugin("RequestUtil.getRequestResult() | Exception occurred | URL : "+url+" | Exception message : "+e.getMessage());
		}
		finally{
			if(connection != null) {
				connection.disconnect();
			}
		}
		return p;
	}
	
	/*
	 * Fetch the JSON response from the OpManager for the url passed as 
	 * arguments.
	 */
	public static JSONObject getJSONResponse(String urlString,String hostName) {
		// GET overloads with no form fields; all four variants funnel into the last one.
		return getJSONResponse(urlString, hostName,Method.GET);
	}
	
	public static JSONObject getJSONResponse(String urlString,String hostName, Method method) {
		return getJSONResponse(urlString, hostName, null,method);
	}
	
	public static JSONObject getJSONResponse(String urlString,String hostName, NVPair[] formelements) {
		return getJSONResponse(urlString, hostName, formelements,Method.GET);
	}
	
	/*
	 * Fetch the JSON response from the OpManager for the url passed as 
	 * arguments.
	 */
	public static JSONObject getJSONResponse(String urlString,String hostName, NVPair[] formelements, Method method) {
		// Sends the request with formelements as URL query parameters and parses the whole body as
		// one JSON object. Returns null on any failure, including a non-JSON or empty body, so
		// callers must null-check.
		JSONObject jsonResp = null;
		String url = "";
		URL opmUrl = null;
		HttpURLConnection connection = null;
		url = getURL(urlString, hostName);
		// Parameters go into the URL for both GET and POST; nothing is written to the request
		// body.
		url += getQueryString(formelements);
		AMLog.debug("Plugin: RequestUtil getRequestResponseFromOPM: url : "+url);
		try{
			opmUrl = new URL(url);
			connection = (HttpURLConnection)opmUrl.openConnection();
			connection.setRequestMethod(method.toString());
			connection.setRequestProperty("X-Context",Long.toString(System.currentTimeMillis()));
			connection.setConnectTimeout(Constants.getApiTimeOut());
			connection.setRequestProperty("Pragma" ,"no-cache");
			connection.setRequestProperty("Accept-Encoding" ,"gzip");
			connection.setRequestProperty("APM_AUTHTOKEN", opm_authtoken);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			String apiResponse = getResponseString(connection);
			String result = apiResponse;
			AMLog.debug("Plugin : RequestUtil response:"+result);
			jsonResp = new JSONObject(result);
		}
		catch(Exception e){
			AMLog.debug("Plugin : RequestUtil.getJSONResponse | Exception occurred while API response for the URL: "+url+". Error: "+e.getMessage());
			e.printStackTrace();
		}
		finally{
			if(connection != null) {
				connection.disconnect();
			}
		}
		return jsonResp;
	}
	
/*
 * Fetches the response code and the response body for the url.
 */
	public static Properties getRequestResponse(String urlString, String hostName) throws Exception {
		// Returns respCode and response for any HTTP status, since getResponseString reads the
		// error stream for non-2xx replies; on exception both keys are absent.
		Properties p = new Properties();
		HttpURLConnection connection = null;
		String url = getURL(urlString, hostName);
		try{
			AMLog.debug("Plugin: RequestUtil getRequestResponse : url : "+url);
			URL conUrl = new URL(url);
			connection = (HttpURLConnection)conUrl.openConnection();
			// Unlike the other request methods, no auth token, gzip or cache headers are sent
			// here.
			connection.setRequestMethod(Method.GET.toString());
			connection.setRequestProperty("X-Context",Long.toString(System.currentTimeMillis()));
			connection.setConnectTimeout(Constants.getApiTimeOut());
			connection.setDoInput(true);
			connection.setDoOutput(true);
			// Reading the code first is harmless: HttpURLConnection keeps it, and
			// getResponseString reads it again.
			int responseCode = connection.getResponseCode();
			String apiResponse = getResponseString(connection);
			String result = apiResponse;
			p.setProperty("respCode", String.valueOf(responseCode));
			p.setProperty("response", result);
			AMLog.debug("Plugin : RequestUtil : getRequestResponse"+p+" \n Actual response:"+new String(apiResponse));
		}
		catch(Exception e){
			e.printStackTrace();
			AMLog.debug("Plugin: RequestUtil getRequestResponse : Exception while accessing this url : "+url+", Error Message:"+e.getMessage());
		}
		finally{
			if(connection != null) {
				connection.disconnect();
			}
		}
		return p;
	}
	
	/*
	 * URL-encodes the given string; returns it unchanged if encoding fails.
	 */
	public static String encode(String s) {
		try{
			// ISO-8859-1 form encoding, e.g. "a b&c" becomes "a+b%26c"; characters outside that
			// charset cannot be represented.
			return java.net.URLEncoder.encode(s, ENCODING);
		}
		catch(Exception ex){
			AMLog.debug("encode() : Exception while encoding : "+ex.getMessage());
			return s;
		}		
	}
	
	/**
	 * Fills confProps from the peer config: server.xml takes priority and yields only
	 * WEBSERVER_PORT, otherwise every entry of Ports.properties is loaded. The return value is not
	 * used by getProperty, which relies on the field being set as a side effect.
	 */
	private static Properties init() {
		String fs = File.separator;
		FileInputStream fis = null;
		String fileName = OPMAN_HOME + fs + "conf" + fs + "server.xml";
		AMLog.info("fileName :"+fileName);
		File file = new File(fileName);
		if(file.exists()){
			try {
				confProps = new Properties();			
				// May store "-1" when no Connector carries a port or parsing fails.
				int webServerPort = getOpmWebPort(fileName);
				confProps.setProperty("WEBSERVER_PORT", webServerPort+"" );
				AMLog.info("server.xml file loaded successfully.");
				return confProps;
			}catch(Exception ex){
				AMLog.debug("Exception Occured while reading server.xml file :" , ex);
			}finally{
				try {
					if(fis != null){
						fis.close();
					}
				} catch (Exception e) {}
			}
		}else{
					// Reached only when server.xml is missing, not when it exists but fails to
					// parse.
					fileName = OPMAN_HOME + fs + "conf" + fs + "Ports.properties";
					file = new File(fileName);
					if(file.exists()){
					try {
						fis = new FileInputStream(fileName);
						confProps = new Properties();
						confProps.load(fis);
						AMLog.debug("APMPlugin Ports.properties file loaded successfully.");
						return confProps;
					}catch(Exception ex){
						AMLog.debug("Exception Occured while reading Ports.properties file :" , ex);
					}finally{
						try {
							if(fis != null){
								fis.close();
							}
						} catch (Exception e) {}
					}
		          }
		    }
		// Both files absent or unreadable; getProperty then substitutes an empty Properties.
		return null;
	}
	
	/**
	 * Returns the port of the first Connector that has a scheme attribute and a non-empty port;
	 * without such a connector, the last plain Connector with a port wins, and -1 means none was
	 * found.
	 */
	private static int getOpmWebPort(String filePath) {
		int portValue = -1;		
		try {
			DocumentBuilderFactory factory =DocumentBuilderFactory.newInstance();
			// These settings stop the parser from fetching external entities or DTDs while reading
			// the file.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			Document document = factory.newDocumentBuilder().parse(new File(filePath));
			Element rootElement = document.getDocumentElement();
			if(rootElement == null) {
				return portValue;
			}
			NodeList nlist = rootElement.getElementsByTagName("Connector");
			int connSize = nlist.getLength();
			Element connEle = null;
			if(connSize > 0) {
				for(int i=0; i<connSize; i++) {
					connEle = (Element)nlist.item(i);
					// A scheme attribute is taken to mark the https connector; finding one ends
					// the scan at once.
					if(connEle.hasAttribute("scheme")) {	//https port
						String httpsPort = connEle.getAttribute("port");
						if(httpsPort!= null && !(httpsPort.equals(""))){
							// A non-numeric port throws into the catch below, which returns
							// whatever port was recorded before it.
							portValue = Integer.parseInt(httpsPort);
							AMLog.debug("Plugin : RequestUtil : getOpmWebPort: https port - "+portValue);
							break;
						}
					}else {	//http port
						String httpPort = connEle.getAttribute("port");
						if(httpPort!= null && !(httpPort.equals(""))){
							portValue = Integer.parseInt(httpPort);
							AMLog.debug("Plugin : RequestUtil : getOpmWebPort: http port - "+portValue);
						}
					}
				}
			}
		}catch(Exception ex){
			AMLog.debug("Exception Occured while reading Server.xml file :" , ex);
		}
		return portValue;
	}

	/**
	 * Uses the cached protocol, computed once from the startup properties.
	 */
	public static String getURL(String urlString, String hostname) {
		return getURL(urlString, hostname, getProperty("OPM_PROTOCOL"));
	}
	public static String getURL(String urlString,String hostname,String protocol) {
		if(!PluginUtil.isPlugin()) {
			return null;
		}
		String port = getProperty("WEBSERVER_PORT");
		// For https the JVM-wide truststore is switched before any connection uses this URL.
		if(protocol.equalsIgnoreCase("https")){
			setAPMTrustStore();
		}
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append(protocol);
		urlBuffer.append("://");
		AMLog.info("serverName : "+hostname);
		// Priority is explicit hostname, then the static servername, then localhost.
		if(hostname != null) {
			urlBuffer.append(hostname);
		} else if(servername != null) {
			urlBuffer.append(servername);
		} else {
			hostname = (((hostname != null) && (hostname.length() > 0)) ? hostname : "localhost");
			urlBuffer.append(hostname);
		}
		urlBuffer.append(":");
		urlBuffer.append(port);
		urlBuffer.append(urlString);
		String url = urlBuffer.toString();
		AMLog.info("URL  :"+url);
		return url;
	}
	
	/**
	 * Sets process-wide system properties, so the change reaches every later connection in this
	 * JVM that uses the default truststore, not only those from this class.
	 */
	private static void setAPMTrustStore() {
		System.setProperty("javax.net.ssl.trustStore", PLUGIN_TRUSTSTORE_FILE);
		System.setProperty("javax.net.ssl.trustStorePassword", PLUGIN_TRUSTSTORE_PASSWORD);
	}
	
	/**
	 * First call triggers init() and stores OPM_PROTOCOL; keys missing from confProps fall back to
	 * JVM system properties, and null if absent in both.
	 */
	public static String getProperty(String key){
		if(confProps == null) {
			init();
			if(confProps == null) {
				confProps = new Properties();
			}
			// Protocol is fixed at first load; later changes to the startup file are not seen
			// because confProps is never cleared.
			String protocol = getOPMProtocol();
			confProps.setProperty("OPM_PROTOCOL", protocol);
		}
		String retVal = confProps.getProperty(key);
		return retVal != null ? retVal : System.getProperty(key);
	}
	
	/**
	 * Derives http or https from the startup file's https flag; anything other than an exact
	 * Enable yields http.
	 */
	public static String getOPMProtocol(){
		String protocol = "http";
		if(isOpManHttpsEnabled()){
			protocol = "https";
		}
		StartUtil.printStr("OPMNAGER PROTOCOL : "+protocol);
		return protocol;
	}
	public static boolean isOpmSslEnabled() {
		return getOPMProtocol().equals("https");
	}
	/**
	 * A max age of 0 tells the browser to delete the cookie; path "/" matches cookies set by
	 * setCookie so the deletion targets them.
	 */
	public static void removeCookie(HttpServletRequest request,HttpServletResponse response,String name) {
		Cookie cookie = new Cookie(name,"removed");
		cookie.setMaxAge(0);
		// The Secure flag follows the incoming request's scheme, so cookies created over https are
		// only sent back over https.
		cookie.setSecure(request.getScheme().equals("https"));
		cookie.setPath("/");
		response.addCookie(cookie);
	}
	/**
	 * No max age is set, so the default makes this a browser-session cookie.
	 */
	public static void setCookie(HttpServletRequest request,HttpServletResponse response,String name,String value) {
		Cookie cookie = new Cookie(name,value);
		cookie.setSecure(request.getScheme().equals("https"));
		cookie.setPath("/");
		response.addCookie(cookie);
	}
	public static String getCookie(HttpServletRequest request,String name) {
		AMLog.info("RequestUtil : Calling getCookie");
		String ticket = null;
		// A "ticket" request parameter takes precedence over the cookie.
		if((ticket=request.getParameter("ticket")) != null) {
			AMLog.info("RequestUtil : Inside getCookie : request ticket received");
			return ticket;
		}
		Cookie[] cookies = request.getCookies();
		if(cookies != null) {
			// Returns the first cookie with the exact name, or null when none matches or the
			// request has no cookies.
			for(int i=0;i<cookies.length;i++) {
				AMLog.info("Cookie name : "+cookies[i].getName());
				if(cookies[i].getName().equals(name)) {
					AMLog.info(name + " present in Cookie.");
					ticket = cookies[i].getValue();
					return ticket;
				}
			}
		}
		return ticket;
	}
	/**
	 * Loads the startup file from the new location, then the old one on FileNotFoundException.
	 * Always returns a Properties object, which is empty when neither file can be read.
	 */
	public static Properties getOpManagerStartUpProps() {
        Properties prop=null;
        FileInputStream fis=null;
        try {
            prop=new Properties();
            fis=new FileInputStream(OPMAN_STARTUP_FILE);
            prop.load(fis);
        } catch (Exception ex) {
        	// Only a missing file triggers the fallback; other read errors keep whatever was
        	// loaded.
        	if(ex instanceof FileNotFoundException) {
	        	prop=new Properties();
	        	try {
	        			// The old path is recorded before opening it, so it is set even when the
	        			// old file is missing too.
	        			PluginUtil.opmPropsLoc = OLD_OPMAN_STARTUP_FILE;
	        			fis=new FileInputStream(OLD_OPMAN_STARTUP_FILE);
	        			StartUtil.printStr("APMPlugin: "+"OpManagerStartUp.properties is found in old location");
	        			prop.load(fis);
            		} catch (FileNotFoundException e) {
	        			StartUtil.printStr("APMPlugin: OpManagerStartUp.properties is not found in old as well as new locations");
	        			e.printStackTrace();
	        		} catch (IOException e) {
	        			e.printStackTrace();
	        		}
        		} else {
        			ex.printStackTrace();
        			StartUtil.printStr("Error while parsing file OpManagerStartUp.properties" + ex.getMessage());
	        }
        } finally {
        try {
        	if(fis != null) {
        		fis.close();
            	fis = null;
        	}
        } catch (Exception e) {
        	e.printStackTrace();
            StartUtil.printStr("Exception in closing the stream when reading OpManagerStartUp.properties file." + e.getMessage());
        }
	}
        return prop;
    }
   /**
    * True only when the trimmed https value is exactly Enable; case differences, Disable, or a
    * missing key all give false.
    */
   public static boolean isOpManHttpsEnabled() {
        if(startUpProps==null){
            startUpProps=getOpManagerStartUpProps();
        }
        if(startUpProps.getProperty("https")!=null){
            String httpsStr=startUpProps.getProperty("https").trim();
            if(httpsStr!=null)
            {
               if(httpsStr.equals("Enable")){
                return true;
                }
                else if(httpsStr.equals("Disable")){
                return false;
                }
            }
        }
        return false;
    }
    
    /**
     * POSTs every entry of props as URL query parameters and returns the raw body, or null on any
     * exception. The caller's props object is modified: its message value gets a fixed prefix
     * before encoding.
     */
    public static String getURLResponse(String urlString,Properties props){
		HttpURLConnection connection=null;
		String url = getURL(urlString, null);
		String message = "APM Plugin: " + props.getProperty("message");
		props.setProperty("message" , message);
		// Parameter order follows the Properties key set and is not guaranteed.
		url += getQueryString(props);
		AMLog.debug("PLUGIN: REQUEST URL: "+url);
		try{
            URL conUrl = new URL(url);
			connection=(HttpURLConnection)conUrl.openConnection();
			connection.setRequestProperty("Pragma" ,"no-cache");
			connection.setRequestProperty("Accept-Encoding" ,"gzip");
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
			connection.setRequestProperty("APM_AUTHTOKEN",opm_authtoken);
			connection.setConnectTimeout(Constants.getApiTimeOut());
			connection.setRequestProperty("X-Context",Long.toString(System.currentTimeMillis()));
			connection.setRequestMethod(Method.POST.toString());
			connection.setDoInput(true);
			connection.setDoOutput(true);
			String apiResponse = getResponseString(connection);
			AMLog.debug("PLUGIN: RESPONSE:"+apiResponse);			
			return apiResponse;
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
		finally{
			if(connection != null) {
				connection.disconnect();
			}
		}
	}
	private static String getHostPort(String url){
		StringTokenizer tokens = new StringTokenizer(url,"/");
		String http = tokens.nextToken();
		String hostport = tokens.nextToken();
		return http+"//"+hostport+"/";
	}
	private static String getURI(String url){
		StringTokenizer tokens = new StringTokenizer(url,"/");
		StringBuffer uri = new StringBuffer();
		int i = 0;
		while(tokens.hasMoreTokens()){
			if(i<2){
				tokens.nextToken();
			}else{
				uri.append("/");
				uri.append(tokens.nextToken());
			}
			i++;
		}
		if(i<2){
			uri = new StringBuffer("/");
		}
		return uri.toString();
	}

	/*This method is to add annotation as notes in OPM*/
	public static String annotateOpmAlarms(String urlString,Properties props) {
		// POSTs props as query parameters and returns the raw reply, or null on any exception.
		HttpURLConnection connection = null;
		String url = getURL(urlString, null);
		url += getQueryString(props);
		AMLog.debug("PLUGIN: REQUEST URL for adding annotation as notes in OPM: "+url);
		try{
            URL conUrl = new URL(url);
			connection=(HttpURLConnection)conUrl.openConnection();
			connection.setConnectTimeout(Constants.getApiTimeOut());
			connection.setRequestProperty("X-Context",Long.toString(System.currentTimeMillis()));
			// Output is not enabled here, so the request carries no body, only the query string.
			connection.setRequestMethod(Method.POST.toString());
			connection.setRequestProperty("Pragma" ,"no-cache");
			connection.setRequestProperty("Accept-Encoding" ,"gzip");
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
			connection.setRequestProperty("APM_AUTHTOKEN",opm_authtoken);
			String apiResponse = getResponseString(connection);
			return apiResponse;
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
		finally{
			if(connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Reads keystore and truststore paths and passwords from the peer's system properties, or the
	 * passwords from its certificate store file when that exists, then copies them into this
	 * server's Tomcat server.xml. Any failure is printed and the method returns without
	 * rethrowing.
	 */
	public static void changeSSLConfiguration() {
		String keyStoreFile = null;
		String keyStorePass = null;
		String trustStoreFile = null;
		String trustStorePass = null;
		FileInputStream fis = null;
		FileInputStream certPropStream = null;
		Properties prop = null;
		try{
			prop = new Properties();
			fis = new FileInputStream(OPM_SYSTEM_PROPERTIES_FILE);
			prop.load( fis );
			// Paths in the peer file are relative to OPMAN_HOME.
			keyStoreFile = OPMAN_HOME+FS+prop.getProperty("javax.net.ssl.keyStore");
			trustStoreFile = OPMAN_HOME+FS+prop.getProperty("javax.net.ssl.trustStore");
			if(new File(OPM_CERTIFICATE_STORE_PROP).exists()) {
				Properties certProp = new Properties();
				certPropStream = new FileInputStream(OPM_CERTIFICATE_STORE_PROP);
				certProp.load(certPropStream);
				try {
					// Each value is split on "_": part 0 is the ciphertext and part 1 the Base64
					// AES key used to decrypt it; a failure leaves that password null and the
					// other one still loads.
					String[] encryptedData = certProp.getProperty("javax.net.ssl.keyStorePassword").split("_");
					byte[] key = Base64.getDecoder().decode(encryptedData[1]);
					keyStorePass = AMEncryption.decrypt_AES_CBC_withKey(key, encryptedData[0]);
				} catch(Exception e) {
					e.printStackTrace();
				}
				try {
					String[] encryptedData = certProp.getProperty("javax.net.ssl.trustStorePassword").split("_");
					byte[] key = Base64.getDecoder().decode(encryptedData[1]);
					trustStorePass = AMEncryption.decrypt_AES_CBC_withKey(key, encryptedData[0]);
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else {
				// Without the certificate store file, passwords are read as plain values from the
				// system properties file.
				keyStorePass = prop.getProperty("javax.net.ssl.keyStorePassword");
				trustStorePass = prop.getProperty("javax.net.ssl.trustStorePassword");
			}
			// Runs even if a password failed to decrypt, passing null for it.
			overWriteSSLConfigurationInServer_xml(keyStoreFile,keyStorePass,trustStoreFile,trustStorePass);
		}
		catch( Exception e ){
			e.printStackTrace();
		}
		finally{
			try
			{
				if(fis!=null)
				{
					fis.close();
					fis = null;
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			try
			{
				if(certPropStream!=null)
				{
					certPropStream.close();
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Updates every Connector that already has a keystoreFile attribute, then writes the whole
	 * tree back over server.xml; connectors without that attribute are left untouched.
	 */
	public static void overWriteSSLConfigurationInServer_xml(String keyStoreFile,String keyStorePass,String trustStoreFile,String trustStorePass){
		try {
			Document document = SecurityUtil.getDocumentBuilder().parse(new File(APM_SERVER_XML_FILE));
			Element rootElement = document.getDocumentElement();
			NodeList nlist = rootElement.getElementsByTagName("Connector");
			int connSize = nlist.getLength();
			Element connEle = null;
			if(connSize > 0) {
				for(int i=0; i<connSize; i++) {
					connEle = (Element)nlist.item(i);
					if(connEle.hasAttribute("keystoreFile")){	//https port
						connEle.setAttribute("keystoreFile", keyStoreFile);
						// Passwords are stored through AMEncryption.encrypt, and the separate
						// encrypted* attributes are removed below so only these values remain.
						connEle.setAttribute("keystorePass", AMEncryption.encrypt(keyStorePass));
						connEle.setAttribute("truststoreFile", trustStoreFile);
						connEle.setAttribute("truststorePass", AMEncryption.encrypt(trustStorePass));
						connEle.removeAttribute("encryptedKeystorePass");
						connEle.removeAttribute("encryptedTruststorePass");
					} 
				}
			}
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(rootElement);
			// Overwrites the file in place; the file is rewritten even when no connector matched.
			StreamResult result = new StreamResult(new File(APM_SERVER_XML_FILE).toURI().getPath());
			transformer.transform(source, result);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the first session-timeout inside the first session-config of Tomcat's web.xml to -1;
	 * under the servlet spec a value of zero or less means sessions never time out.
	 */
	public static void removeWebClientSessionTimeout(){
		Element sessionTimeoutElement = null;
		try {
			Document document = SecurityUtil.getDocumentBuilder().parse(new File(APM_TOMCAT_WEB_XML_FILE));
			Element rootElement = document.getDocumentElement();
			NodeList nlist = rootElement.getElementsByTagName("session-config");
			if(nlist != null && nlist.getLength() > 0){
				Element sessionConfigElement = (Element) nlist.item(0);
				NodeList sessionTimeoutList = sessionConfigElement.getElementsByTagName("session-timeout");
				if(sessionTimeoutList != null && sessionTimeoutList.getLength() > 0){
					sessionTimeoutElement = (Element) sessionTimeoutList.item(0);
					sessionTimeoutElement.setTextContent("-1");
				}
			}
			// The file is rewritten even when no session-timeout element was found.
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(rootElement);
			StreamResult result = new StreamResult(new File(APM_TOMCAT_WEB_XML_FILE).toURI().getPath());
			transformer.transform(source, result);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	// Compatible when the OpManager build number in About.properties is at least 124069.
	public static boolean isVersionCompatible(){
		// Reads the file on every call, unlike getOPMVersion; a missing file or non-numeric
		// BUILD_NUMBER gives false.
		FileInputStream fis = null;
		Properties prop = null;
		boolean isCompatible = false;
		try{
			prop = new Properties();
			fis = new FileInputStream(OPM_ABOUT_PROPERTIES_FILE);
			prop.load( fis );
			if(Long.parseLong(prop.getProperty("BUILD_NUMBER")) >= 124069) {
				isCompatible = true;
			}
		}
		catch( Exception e ){
			e.printStackTrace();
		}
		finally{
			try
			{
				if(fis!=null)
				{
					fis.close();
					fis = null;
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return isCompatible;
	}
	
	//The new auth method is supported only from specific OpManager build ranges
	//(124047 <= build <= 124049, 124062 <= build <= 124064) and from build 124070 onwards
	public static boolean checkOPMVersionCompatibility() {
		// For example build 124063 passes through the second range, 124065 fails every test, and
		// 124070 or later always passes; a build of 0 from a failed read fails.
		boolean isCompatible = false;
		long currentBuild = RequestUtil.getOPMVersion();
		if((currentBuild >= OPM_PLUGIN_NEWAUTH_SUPPORTED_VERSION) 
				|| (currentBuild >= OPM_PLUGIN_NEWAUTH_SUPPORTED_VERSION_SMALL_R1 && currentBuild <= OPM_PLUGIN_NEWAUTH_SUPPORTED_VERSION_SMALL_R2)
				|| (currentBuild >= OPM_PLUGIN_NEWAUTH_SUPPORTED_VERSION_LARGE_R1 && currentBuild <= OPM_PLUGIN_NEWAUTH_SUPPORTED_VERSION_LARGE_R2)) 
		{
			isCompatible = true;
		}
		return isCompatible;
	}
	
	/**
	 * Caches the first successfully parsed BUILD_NUMBER; on failure it returns 0 and tries the
	 * file again next time.
	 */
	public static long getOPMVersion(){
		if(currentOpManagerVersion != 0) {
			return currentOpManagerVersion;
		}
		FileInputStream fis = null;
		Properties prop = null;
		try {
			prop = new Properties();
			fis = new FileInputStream(OPM_ABOUT_PROPERTIES_FILE);
			prop.load( fis );
			currentOpManagerVersion = Long.parseLong(prop.getProperty("BUILD_NUMBER")); 
		} catch( Exception e ) {
			e.printStackTrace();
		} finally {
			try {
				if(fis!=null) {
					fis.close();
					fis = null;
				}
			} catch (Exception ex) {
					ex.printStackTrace();
			}
		}
		return currentOpManagerVersion;
	}
	
	/**
	 * Returns the cached key, or reads the OPM_EAR_APIKEY row from DBPOLL; null when no row exists
	 * or the query fails, in which case the next call queries again.
	 */
	public static String getDecryptionKeyForOpmApikey() {
		if(decryptionKeyForOpmApikey != null) {
			return decryptionKeyForOpmApikey;
		}
		ResultSet rs = null;
		try {
			String query = "SELECT "+ DBQueryUtil.decodeToString("VALUESTRING")+" AS EARKEY FROM DBPOLL WHERE KEYSTRING='OPM_EAR_APIKEY'";
			rs = AMConnectionPool.executeQueryStmt(query);
			// Only the first matching row is read.
			if(rs.next()) {
				decryptionKeyForOpmApikey = rs.getString("EARKEY");
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return decryptionKeyForOpmApikey;
	}
	
	/**
	 * Replaces the OPM_EAR_APIKEY row with the current value of decryptionKeyForOpmApikey, so that
	 * field must be set before calling.
	 */
	public static void insertEARKeyInDBPoll() {
		PreparedStatement ps = null;
		try {
			// Deleting first keeps a single row for the key across repeated calls.
			AMConnectionPool.executeUpdateStmt("DELETE FROM DBPOLL WHERE KEYSTRING='OPM_EAR_APIKEY'");
			// The second column is passed through DBQueryUtil.encode, matching the decodeToString
			// read in getDecryptionKeyForOpmApikey.
			ps = AMConnectionPool.getPreparedStatement("INSERT INTO DBPOLL VALUES (?, "+DBQueryUtil.encode("?")+")");
			ps.setString(1, "OPM_EAR_APIKEY");
			ps.setString(2, decryptionKeyForOpmApikey);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch( Exception e ) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	/**
	 * Builds a query string with a leading "?", skipping null pairs; names are appended as is and
	 * only values are UTF-8 encoded. For example ("a","x y"), null, ("b","1") gives "?a=x+y&b=1",
	 * and a null or empty array gives "".
	 */
	public static String getQueryString( NVPair[] nvPairs )
	{
		StringBuilder query = new StringBuilder();
		int i=0;
		if(nvPairs != null)
		{
			for (NVPair nvPair : nvPairs)
			{
				if(nvPair != null)
				{
					String key = nvPair.getName();
					String value = nvPair.getValue();
					try {
						value = URLEncoder.encode(value, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The counter only advances for appended pairs, so a skipped null entry at the
					// front does not cost the "?".
					query.append(i == 0 ? "?" : "&").append(key).append("=").append(value);
					i = i+1;
				}
				else
				{
					continue;
				}
			}
			return query.toString();
		}
		else
		{
			return "";
		}
	}
	/**
	 * Same format as the NVPair version, built from props.stringPropertyNames(), which also
	 * includes default properties; a null props gives "".
	 */
	public static String getQueryString( Properties props )
	{
		StringBuilder query = new StringBuilder();
		int i=0;
		if(props != null)
		{
			// Iteration order of this set is unspecified, so parameter order can differ between
			// calls.
			Set<String> keys = props.stringPropertyNames();
			for (String key : keys)
			{
				if(props.getProperty(key) != null)
				{
					String value = "";
					try {
						value = URLEncoder.encode(props.getProperty(key), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					query.append(i == 0 ? "?" : "&").append(key).append("=").append(value);
					i = i+1;
				}
			}
			return query.toString();
		}
		else
		{
			return "";
		}
	}

	/**
	 * Returns the body as text with each line followed by "\n", e.g. a body "a\r\nb" becomes
	 * "a\nb\n". A non-2xx status reads the error stream instead, and returns "" when the server
	 * sent none.
	 */
	public static String getResponseString(HttpURLConnection connection) throws Exception {
		InputStream inputStream;
		int responseCode = connection.getResponseCode();
		String contentEncoding = connection.getHeaderField("Content-Encoding");
		// Only 2xx bodies are unzipped; an error body is read as is even when it is gzip encoded.
		if (responseCode >= 200 && responseCode < 300) {
			if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
				inputStream = new GZIPInputStream(connection.getInputStream());
			}
			else {
				inputStream = connection.getInputStream();
			}
		}
		else {
			inputStream = connection.getErrorStream();
			if (inputStream == null) {
				return "";
			}
		}
		// Decoding uses the platform default charset, not the charset the server declares.
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder response = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			response.append(line).append("\n");
		}
		reader.close();
		return response.toString();
	}
}
