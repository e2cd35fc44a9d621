/*
 * Runs one availability poll for a configured URL and also answers one-off availability tests from
 * a web request. setProperties reads the stored credentials, the proxy decision and the monitor
 * settings into a Hashtable of short keys. getUrlData hands that table to the external
 * URLDataCollector, parses the XML summary it returns, applies thresholds and content checks, and
 * builds a UrlData result. The steps of a URL sequence pass values and cookies forward through
 * static maps keyed by sequence id, so each step depends on the one run before it.
 * doAvailabilityCheck and getStrings split match-content text into phrases and leave the failing
 * phrases in static strings, which getUrlData then puts into its reason text.
 */
package com.adventnet.appmanager.server.urlmonitor;

import HTTPClient.HTTPConnection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.UrlConfiguration;
import com.adventnet.appmanager.server.dao.UrlData;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.UrlSequence;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.appmanager.util.ParseHtml;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.SAMLAuthenticatorUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.security.UploadedFileItem;
import com.calvodex.eum.url.datacollection.URLDataCollector;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.cookie.Cookie;
import org.htmlparser.util.Translate;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * This class will be used to collect URL availability Information
 *
 *
 */
public class UrlDataCollector {

    /**
     * Maps a sequence id, stored as its string form (int 7 becomes "7"), to Properties of captured
     * values. updateDynamicValues adds hidden form fields to it and updateDynamicTextValues adds
     * text extracted between a prefix and a suffix. A later step for the same id overwrites
     * earlier entries of the same name.
     */
    public static HashMap dynamicvalues = new HashMap();
    public static final String TEXT_PARAM_DELIMITTER = ":-:";
    /**
     * A text parameter is written as TEXT:-:prefix:-:suffix. Once a value has been extracted it is
     * stored as TEXT:-:prefix:-:suffix:-:value, so index 1 and index 2 of a split still give the
     * prefix and the suffix.
     */
    public static final String TEXT_PARAM_START = "TEXT:-:";
    /**
     * Filled once by the static block from conf/HTTPResponseCode.props; a load failure leaves it
     * empty.
     */
    private static Properties props = new Properties();
    /**
     * Keyed by the hashCode of the calling thread, wrapped in a Long, with the URL id that thread
     * is collecting as the value. getUrlData writes an entry before each collection.
     */
    public static Hashtable threadurlid = new Hashtable();
    static FileInputStream fis = null;
    static Log log1 = LogFactory.getLog("UrlDataCollector");
    /**
     * Holds every JVM charset name twice, once as reported and once lower-cased. getCharSet can
     * then match a name case-insensitively with plain contains calls.
     */
    static ArrayList availablecharsets = new ArrayList();
    /**
     * Separates a header name from its value inside one "#"-separated custom-header entry. It also
     * joins the names and the values in the "hn" and "hv" config entries.
     */
    private static String headersDelimitter = "_sep_";
    /**
     * Written by each doAvailabilityCheck call with equalitycheck true and read by getUrlData
     * right after that call to build its reason. Every poll in the JVM shares this one static
     * value.
     */
    public static String availabilityFailedString = "";
    /**
     * The same as availabilityFailedString, but for the unavailability check: it holds the phrases
     * that were found in the response.
     */
    public static String unavailabilityFailedString = "";
    /**
     * Sequence id as a string, mapped to the dynamic properties that the collector returned for
     * the last step. getUrlData passes this map back as "dynamicparams" for the next step of the
     * same sequence.
     */
    public static HashMap<String, HashMap> dynamicparams = new HashMap();
    /**
     * Sequence id as an Integer (unlike the String key of dynamicparams), mapped to the cookies
     * returned by the most recent step. A later step filters these by host before sending them.
     */
    public static HashMap<Integer, List<Cookie>> dynamicHeaders = new HashMap(); 

    static {
        // Any failure here is only printed, so the class still loads with whatever was read. If
        // the props file is missing, fis stays null and the close call in finally throws the
        // NullPointerException that is caught below.
        try {
            fis = new FileInputStream(new File("conf" + File.separator + "HTTPResponseCode.props"));
            props.load(fis);
            SortedMap map = Charset.availableCharsets();
            Set set = map.keySet();
            Iterator it = set.iterator();

            while (it.hasNext()) {
                Object o = it.next();
                availablecharsets.add(o.toString());
                availablecharsets.add(o.toString().toLowerCase());
            }
            AMLog.debug("Availablecharsets are \n" + availablecharsets);
            AMLog.debug("Match content features for websites using charset other than the above listed will not work as expected");
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            try {
                fis.close();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * Runs a first attempt with no context, which leaves getUrlData free to retry once when
     * verify-error is set.
     */
    public static UrlData getUrlData(UrlConfiguration urlconf) throws Exception {
        return getUrlData(urlconf, true, null);
    }

    /**
     * Same as the single-argument form, but the context string is passed to the collector under
     * "context".
     */
    public static UrlData getUrlData(UrlConfiguration urlconf, String context) throws Exception {
        return getUrlData(urlconf, true, context);
    }

    /**
     * Builds the parameter table for URLDataCollector. It reads USERID and the decoded PASSWORD
     * from AM_URL, prepares a Basic authorization header, decides whether to use the proxy, then
     * fills each short key. Most values are strings; the last three are Booleans, and getUrlData
     * adds "cookie" and "dynamicparams" later. A malformed URL throws out of this method, and
     * getUrlData calls it outside its try block.
     */
    public static Hashtable<String, Object> setProperties(UrlConfiguration urlconf, String context) throws Exception {
        ResultSet rs = null;
        String password = "";
        String username = "";
        String domain = "";
		Hashtable<String, Object> config = new Hashtable();
        // The password column is decoded inside the SQL itself through DBQueryUtil.decodeBytes,
        // and the result is aliased back to PASSWORD so both branches below can read it by name.
        String query = "select USERID," + DBQueryUtil.decodeBytes("PASSWORD") + " as  PASSWORD from AM_URL where URLID =" + urlconf.getURLID();
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                username = rs.getString("USERID");
                if (username != null && username.indexOf("\\") != -1) {
                    String userdomainName[] = username.split("\\\\");
                    domain = userdomainName[0];
                    username = userdomainName[1];
                    config.put("ntlmdomain", domain);
                    AMLog.audit("URl Info : "+urlconf.getURL() + "|" + username + "|" + domain);
                }
                // On PostgreSQL the decoded column comes back as bytes, which are turned into a
                // String with the platform default charset. Other databases return it as text.
                if (DBQueryUtil.isPgsql()) {
                    password = new String(rs.getBytes("PASSWORD"));
                } else {
                    password = rs.getString("PASSWORD");
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                AMConnectionPool.closeStatement(rs);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        String authorizationHeader = "";
        // The literal text "null" counts as no user. The Basic header is built only when a
        // password exists: user "u" with password "p" encodes "u:p" to "dTpw", giving "Basic
        // dTpw".
        if (username != null && !"null".equalsIgnoreCase(username) && !"".equals(username)) {
            config.put("un", username);
            config.put("ps", password);
            if (password != null && password.length() > 0) {
                StringBuilder base64HeaderValue = new StringBuilder();
                base64HeaderValue.append(username).append(":").append(password);
                byte[] encodedBytes = Base64.encodeBase64(base64HeaderValue.toString().getBytes());
                String encodedVal = new String(encodedBytes);
                authorizationHeader = "Basic " + encodedVal;
            }
        }

		// The proxy is used only when the global "useproxy" flag is on and neither the host as
		// written nor its canonical name matches the HTTPConnection non-proxy list. If the DNS
		// lookup fails, fqdnHostName stays equal to the host, so in effect one name is checked.
		boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
		String urlhostname = new URL(urlconf.getURL()).getHost();
		String fqdnHostName = urlhostname;
		try {
			fqdnHostName = InetAddress.getByName(urlhostname).getCanonicalHostName();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		AMLog.info("UrlDataCollector : isProxyRequired : URL Host =====>" + urlhostname + " getCanonicalHostName ======>" + fqdnHostName + " For URL ===> " + urlconf.getURL());
		if (isProxyRequired && !HTTPConnection.matchNonProxy(urlhostname.trim().toLowerCase()) && !HTTPConnection.matchNonProxy(fqdnHostName.trim().toLowerCase())) {
			config.put("isProxyRequired", String.valueOf(Boolean.TRUE));
			Properties proxyprop = ProxyUtil.getProxyProps(true);
			config.put("proxyHost", proxyprop.getProperty("host"));
			config.put("proxyPort", proxyprop.getProperty("port"));
			config.put("proxyUsername", proxyprop.getProperty("username"));
			config.put("proxyPassword", proxyprop.getProperty("password"));
		} else {
			config.put("isProxyRequired", String.valueOf(Boolean.FALSE));
		}

        /**
         * Construct hashtable as required by URL Data Collector
         * a -- URL to monitor
         * mt -- ManagedObjectType
         * mid -- ManagedObjectId
         * uid - User ID
         * m -- Method (or the payload type for XML/JSON POST requests)
         * t -- Timeout in seconds
         * context -- context of the request, when given
         * ua -- user agent
         * PD -- Post Data to send to the server
         * sendHeaders -- True when we need to send headers false otherwise
         * hn -- header names separated by "_sep_"
         * hv -- header values separated by "_sep_"
         * ds -- hostip
         * rbc -- rawBytesCollected
         * enabledns -- true when we need to do dns check false otherwise
         * sotimeout -- socket timeout in seconds
         * currentstatus -- current status of the given managed object
         * storeHtmlResp -- true when we need to store html response false otherwise
         * isRemoteAgent -- true when it is remote agent false otherwise
         * md -- Method call by Data Provider , true when this method is used by DataProvider false otherwise
         * locid -- location id
         * reqHostName -- Host Name we need to create TCP connection
         * log -- "1" when debug logging is enabled, "0" otherwise
         * retry -- During error retry ones
         * postUrl -- End PointURL of the gateway through which the communication can be made with server.
         * retryDelay - Retry Delay in seconds
         */
        config.put("webContent", "yes");
        config.put("a", urlconf.getURL());
        config.put("mt", "URL");
        config.put("mid", String.valueOf(urlconf.getURLID()));
        config.put("uid", "");
        final String method = urlconf.getMETHOD();
        final String payloadType = urlconf.getPayloadType();
        // A POST with payload type X or J sends the payload type itself as "m" in place of the
        // method. Any other request sends the method, and a T payload type is also recorded under
        // "rbc".
        if("P".equalsIgnoreCase(method) && ("X".equalsIgnoreCase(payloadType) || "J".equalsIgnoreCase(payloadType))){
        	config.put("m", payloadType);
        } else{
        	config.put("m", urlconf.getMETHOD());
        	if("T".equalsIgnoreCase(payloadType)) {
        		config.put("rbc", payloadType);
        	}
        }
        // getTimeout is in milliseconds and integer division truncates: 30500 becomes 30 seconds,
        // and anything under 1000 becomes 0. The 120 default is kept only if getTimeout throws.
        int pollinterverl = 120;
        try {
            pollinterverl = urlconf.getTimeout() / 1000; //milli sec to sec
        } catch (Exception e) {
        	AMLog.debug("UrlDataCollector.setProperties() : exception in parsing poll interval");
        }
        // The same seconds value is also given as "sotimeout" further down, so the connect and
        // socket timeouts always match.
        config.put("t", String.valueOf(pollinterverl));//milli sec to sec
        if (context != null) {
            AMLog.info("UrlDataCollector : setProperties : Context for " + urlconf.getURL() + " is " + context);
            config.put("context", context);
        }
        config.put("ct", String.valueOf(System.currentTimeMillis()));
        String ua = "";
        // An empty user agent falls back to the USER_AGENT system property or the built-in default
        // string. setCustomHeaders compares "ua" with that exact default before it lets a
        // User-Agent custom header replace it.
        if (!"".equals(urlconf.getUserAgent())) {
            ua = urlconf.getUserAgent();
        } else {
            ua = System.getProperty("USER_AGENT", "AppManager RPT-HTTPClient/0.3-3E");
        }
        config.put("ua", ua);

        // When custom headers exist, the Basic header is appended as one more "#" entry, and only
        // when no entry contains "Authorization_sep_" and the global flag allows it. urlconf
        // itself is changed, so setCustomHeaders in getUrlData sees the entry, and the contains
        // check stops a retry from adding it twice.
        if (urlconf.getCustomHeaders() != null && urlconf.getCustomHeaders().length() > 0) {
            config.put("sendHeaders", String.valueOf(Boolean.TRUE));
            String customHeaders = urlconf.getCustomHeaders();
            if (authorizationHeader.length() > 0 && !customHeaders.contains("Authorization"+headersDelimitter) && DBUtil.getGlobalConfigValueasBoolean("am.url.basic.auth.credentials.header")) {
                customHeaders = customHeaders + "#Authorization"+headersDelimitter+authorizationHeader;
                urlconf.setCustomHeaders(customHeaders);
            }
        } else if (authorizationHeader.length() > 0 && DBUtil.getGlobalConfigValueasBoolean("am.url.basic.auth.credentials.header")) {
            config.put("sendHeaders", String.valueOf(Boolean.TRUE));
            config.put("hn", "Authorization");
            config.put("hv", authorizationHeader);
        } else {
            config.put("sendHeaders", String.valueOf(Boolean.FALSE));
        }

        config.put("ds", "");
        config.put("enabledns", String.valueOf(Boolean.FALSE));
        config.put("sotimeout", String.valueOf(pollinterverl));
        config.put("storeHtmlResp", String.valueOf(Boolean.FALSE));
        config.put("userroles", "ENTUSER");
        config.put("locid", "1");
        config.put("log", "1");
        // Passes the verify-error setting as "true" or "false"; getUrlData makes its own retry
        // decisions with the same flag.
        config.put("retry", String.valueOf(urlconf.getVerifyerror()));

        //Default values for other params
        config.put("isRemoteAgent", String.valueOf(Boolean.FALSE));
        config.put("reqHostName", "");
        config.put("reqHostIP", "");
        config.put("postUrl", "");
        config.put("retryDelay", "5");
        if (urlconf.getQUERYSTRING() != null) {
            config.put("PD", urlconf.getQUERYSTRING());
        }
        config.put("currentstatus", String.valueOf(0x0001));
        config.put("keyword_case","-1");
        // In regex mode the availability string is sent to the collector as "regex". getUrlData
        // then skips its own substring check for it and reads the collector's regex_check
        // attribute instead.
        if (urlconf.isRegEx()) {
            config.put("regex", urlconf.getAVAILABILITYSTRING());
        } else {
            config.put("regex", "");
        }
        config.put("regex_alert", String.valueOf(2));
        config.put("acc", ""); //Availability content check
        config.put("avail_alert", String.valueOf(2));
        config.put("ucc", ""); //Un Availability content check
        config.put("unavail_alert", String.valueOf(2));
        config.put("md", String.valueOf(Boolean.TRUE));
        // A protocol version is sent only when Constants accepts it; otherwise the collector
        // chooses its own.
        if (Constants.isValidProtocolVersion(urlconf.getSslVersion())) {
            config.put("ssl_protocol", urlconf.getSslVersion());
        }
        config.put("client_cert", Boolean.toString(Boolean.FALSE));
        config.put("client_cert_name","");
        config.put("client_cert_pass","");
        
        // "client_cert" starts as "false" and is set to the boolean's string only when client
        // certificates are enabled. An empty certificate name or password keeps the "" set just
        // above.
        if (urlconf.getClientCertEnabled()!=Boolean.FALSE.booleanValue()) {
            config.put("client_cert",Boolean.toString(urlconf.getClientCertEnabled()));
        }
        
        if(urlconf.getClientCertName() != null && !"".equals(urlconf.getClientCertName())) {
            config.put("client_cert_name", urlconf.getClientCertName());
        }
        
        if (urlconf.getClientCertPassword() != null && !"".equals(urlconf.getClientCertPassword())) {
            config.put("client_cert_pass",urlconf.getClientCertPassword());
        }
        
        // Overrides the "log" value set earlier: it is "1" only at log level 4 and "0" otherwise.
        if(AMLog.getLogLevel() == 4){
            config.put("log", "1");
        }else{
            config.put("log", "0");
        }
        
        /* 
        * Print the payload in the data collector's debug logs, send the POST
        * payload encoded and leave the query parameters unencoded.
        */
        config.put("printPayload", Boolean.TRUE);
        // These three entries are Boolean objects rather than strings, unlike most keys in the
        // table.
        config.put("encodedPostPayload", Boolean.TRUE);
        config.put("encodeQueryParams", Boolean.FALSE);
        return config;
    }

    /**
     * Performs one poll. It builds the config, adds SAML or sequence cookies, runs the collector
     * and parses its XML, then sets availability from response-code thresholds, content checks and
     * the reference-URL check. When firsttime and verify-error are both set, a down result
     * triggers one recursive call with firsttime false, and that call's result is returned.
     * Exceptions raised after the collector starts are turned into a fallback UrlData;
     * setProperties and the cookie URI parsing run before the try block and can throw out.
     */
    public static UrlData getUrlData(UrlConfiguration urlconf, boolean firsttime, String context) throws Exception {
        Hashtable config = setProperties(urlconf, context);
        HashMap<String, Object> hm = new HashMap<String, Object>();
        int responsecode = 0, responsetime = 0;
        String response = null;
        String charset = null;
        long collectionTime = System.currentTimeMillis();
        long seqdctime = 0;
        String url = urlconf.getURL();
        boolean first = false;
        boolean sequence = false;
        UrlSequence us = null;
        Hashtable disableTable = EnterpriseUtil.getDisableTable();
        // Reads the URL debug switch from the enterprise disable table. Only when it is "true" is
        // a successful response body saved through GenURLForHTML.
        boolean isDebugEnabled = "true".equals((String) disableTable.get("HTTP(S) URLs#URLDEBUG"));
        String errorMSG = null;
        String currURLID = String.valueOf(urlconf.getURLID());
        boolean retainData = false;
        String resp_url = "";
        List<Cookie> cookie = null;
		if (!(urlconf instanceof UrlSequence) && "saml".equals(urlconf.getCmType())) {
            try {
                HashMap<String, Object> authResponse = SAMLAuthenticatorUtil.getSession(urlconf.getCMValue());
                if (!authResponse.isEmpty() && "success".equals(authResponse.get("subject")) && authResponse.containsKey("cookies")) {
				List<Cookie> urlCookies = new ArrayList<Cookie>();
                    Object obj = authResponse.get("cookies");
                    cookie = (List<Cookie>) obj;
					if (cookie != null && cookie.size() > 0) {
						ListIterator<Cookie> iterator = cookie.listIterator(cookie.size());
						Cookie cookieObj = null;
						java.net.URI uri = new java.net.URI(url);
						String host = uri.getHost();
						while (iterator.hasPrevious()) {
							cookieObj = iterator.previous();
							if (host.equalsIgnoreCase(cookieObj.getDomain())) {
								urlCookies.add(cookieObj);
							}
						}
					}
					config.put("cookie", urlCookies);
                }
            }catch(Exception e){
                e.printStackTrace();
                AMLog.debug("Exception occured while performing SAML Authentiction : "+e.getMessage());
            }
		}
        if (urlconf instanceof UrlSequence) {
            config.put("mt", "URL-SEQ");
            sequence = true;
            us = (UrlSequence) urlconf;
			
			// dynamicparams is keyed by the string form of the sequence id, which is why the id is
			// joined with "" here and when it is stored after collection.
			if (dynamicparams.containsKey(us.getUrlSeqId() + "")) {
				HashMap dynamicparamsList = dynamicparams.get(us.getUrlSeqId() + "");
				if (dynamicparamsList.size() > 0) {
					config.put("dynamicparams", dynamicparamsList);
				}
			}
            // The sequence's collection time is passed to GenURLForHTML, so that the saved
            // responses of the steps of one run belong together.
            seqdctime = us.coltime;
            AMLog.debug("UrlDataCollector : getUrlData : URl Sequence " + url + "started @@==>" + seqdctime);
            AMLog.debug("UrlDataCollector : getUrlData : URL is " + url + " is first url " + us.isFirstUrl);
            first = us.isFirstUrl;
            // Walks the cookies of the previous step from newest to oldest and keeps those for
            // this host. A cookie is skipped only when its name equals the last one kept, so only
            // adjacent duplicates are dropped: [A1, B, A2] yields A2, B and A1.
            if (dynamicHeaders.containsKey(us.getUrlSeqId()) && (dynamicHeaders.get(us.getUrlSeqId()) != null)){
                List<Cookie> cookies = dynamicHeaders.get(us.getUrlSeqId());
                
                ListIterator<Cookie> itr = cookies.listIterator(cookies.size());
                Cookie cookieObj = null;
                java.net.URI uri = new java.net.URI(url);
                String host = uri.getHost();
                String cookieName = "";
                List<Cookie> cookiesForURL = new ArrayList<Cookie>();
                while (itr.hasPrevious()) {
                    cookieObj = itr.previous();
                    if (host.equalsIgnoreCase(cookieObj.getDomain()) && (!cookieName.equalsIgnoreCase(cookieObj.getName())) ) {
                       cookieName =  cookieObj.getName();
                       cookiesForURL.add(cookieObj);
                    }
                }
                AMLog.debug("UrlDataCollector : Cookie for URL: ["+currURLID+"] Value: "+cookiesForURL.toString());
                if(cookiesForURL.size()>0){
                    config.put("cookie", cookiesForURL);
                }
            }
        }
        // A call with firsttime false is the single verify-error retry; it never recurses again,
        // because each retry check also requires firsttime.
        if (!firsttime) {
            AMLog.info("UrlDataCollector : getUrlData : This methid is called for " + url + " secondtime due to verify error option");
        }
        int urlid = urlconf.getURLID();
        // Converts the "#"-separated header list, including any Authorization entry appended by
        // setProperties, into the "hn" and "hv" entries.
        if (urlconf.getCustomHeaders() != null && urlconf.getCustomHeaders().length() > 0) {
            setCustomHeaders(urlconf.getCustomHeaders(), config);
        }

        threadurlid.put(new Long(Thread.currentThread().hashCode()), new Long(urlid));
        int available = 1;
        // HTML entities in the stored match strings are decoded here, so "&amp;" in the
        // configuration is matched as "&".
        String availablity = Translate.decode("" + urlconf.getAVAILABILITYSTRING());
        String unavailability = Translate.decode("" + urlconf.getUnAvailabilityString());
        boolean isCaseSensitive = urlconf.isCaseSensitive();
        UrlData urldata;
        boolean isRegEx = urlconf.isRegEx();
        long pollinterval = urlconf.getPollInterval();
        long starttime = System.currentTimeMillis();
        long nextpoll = starttime + pollinterval;
        boolean verify = urlconf.getVerifyerror();
        String reason = null;
        String message = null;
        // urlname and urlenabled come from UrlCheck. When the monitored URL fails and
        // UrlCheck.isURLReachable(urlname) returns false, retainData makes this poll report the
        // last stored availability and reason instead of the new failure. UrlCheck.tosend makes
        // sendMailIfCheckFails run once per such switch.
        String urlname = UrlCheck.urlname;
        boolean isurl = false;
        boolean isenabled = UrlCheck.urlenabled;
        // curLen starts at 1 and lenDiff at 0, and both keep these values when no earlier
        // AM_URLData row exists to compare with.
        long lenDiff = 0, curLen = 1;
        int dnstime = 0, connectiontime = 0, firstbytetime = 0, lastbytetime = 0;
        // Defaults to matched, so a missing or unparsable regex_check attribute never marks the
        // URL down.
        boolean regExMatched = true;
        try {
            if(AMLog.getLogLevel() == 4) {
                AMLog.info("UrlDataCollector : getUrlData : URL id : " + String.valueOf(urlconf.getURLID()));
            }
            URLDataCollector urldc = new URLDataCollector();
            // The returned map carries xmlResponse, htmlresponse, httpMessage, error_code,
            // exErrMsg and, for sequences, cookies.
            hm = urldc.startDatacollection(config);
            // After each sequence step, the collector's dynamic properties and non-null cookies
            // replace the cached ones for the sequence id, so the next step sends them.
            if (urlconf instanceof UrlSequence){
                if(urldc.getDynamicProps() != null){
                    HashMap moddynamicparamList = urldc.getDynamicProps();
                    dynamicparams.put(us.getUrlSeqId()+"", moddynamicparamList);
                }
                List<Cookie> cookies = (List<Cookie>)hm.get("cookies");
                if(cookies != null){
                    dynamicHeaders.put(us.getUrlSeqId(),  cookies);
                    AMLog.info("UrlDataCollector : getUrlData : Monitor: ["+urlconf.getURLID()+"] Dynamic Header Cache : "+dynamicHeaders.toString());
                }
            }
            // A parse failure is only printed. responsecode then stays 0 and available stays 1,
            // and the response-code threshold below decides the result.
            try {
                DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
                InputSource is = new InputSource(new StringReader((String) hm.get("xmlResponse")));
                Document doc = builder.parse(is);
                Element docEle = doc.getDocumentElement();
                responsecode = Integer.parseInt(docEle.getAttribute("responseCode"));
                responsetime = Integer.parseInt(docEle.getAttribute("responseTime"));
                // The collector's availability attribute is read only when there is no HTTP
                // response code. With any code, available stays 1 until the threshold on attribute
                // 403 is applied.
                if(responsecode == 0) {
                    available = Integer.parseInt(docEle.getAttribute("availability"));
                }
                dnstime = Integer.parseInt(docEle.getAttribute("dnstime"));
                connectiontime = Integer.parseInt(docEle.getAttribute("connectiontime"));
                firstbytetime = Integer.parseInt(docEle.getAttribute("firstbytetime"));
                lastbytetime = Integer.parseInt(docEle.getAttribute("lastbytetime"));
                dnstime = Integer.parseInt(doc.getDocumentElement().getAttribute("dnstime"));
                connectiontime = Integer.parseInt(doc.getDocumentElement().getAttribute("connectiontime"));
                firstbytetime = Integer.parseInt(doc.getDocumentElement().getAttribute("firstbytetime"));
                lastbytetime = Integer.parseInt(doc.getDocumentElement().getAttribute("lastbytetime"));
                // Timings are discarded as -1 when their parts add up to more than the total:
                // responseTime 100 with dns 30, connection 40 and lastbyte 50 gives 120 > 100.
                // firstbytetime is not part of the sum.
                if(responsetime < (dnstime + connectiontime + lastbytetime)){
                	dnstime = connectiontime = firstbytetime = lastbytetime = -1;
                }
                // A true regex_check attribute means the pattern did not match, hence the
                // negation.
                regExMatched = !Boolean.parseBoolean(docEle.getAttribute("regex_check"));
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            long endtime = System.currentTimeMillis();
            long getdatasttime = System.currentTimeMillis();
            String htmlresponse = (String)hm.get("htmlresponse");
            String httpMessage = (String)hm.get("httpMessage");
            AMLog.info("UrlDataCollector : getUrlData : URL id : " + String.valueOf(urlconf.getURLID()) + "  Response Code :" + responsecode +" | httpMessage="+httpMessage);
            long getdataendtime = System.currentTimeMillis();
            // && binds tighter than ||, so this branch is taken for (615 with no "peer not
            // authenticated" in the message) or (614 while the global 614 flag is on). The URL
            // then stays available, with a reason attached and no response-code threshold applied.
            if (responsecode == 615 && !httpMessage.toLowerCase().contains("peer not authenticated") || DBUtil.getGlobalConfigValueasBoolean("am.url.include.614.check") && responsecode == 614) {
                available = 1;
                reason = FormatUtil.getString(String.valueOf(responsecode)) + " " + FormatUtil.getString("am.action.responsecode.value", new String[]{String.valueOf(responsecode)}) + ". " + FormatUtil.getString("am.webclient.urlMonitor.troubleshooting", new String[]{String.valueOf(responsecode)});
                ResultSet rs = null;
                String query1 = "";

                try {
                    query1 = "select CONTENTLENGTH,COLLECTIONTIME from AM_URLData where URLID=" + urlid + " ORDER BY COLLECTIONTIME DESC";
                    query1 = DBQueryUtil.getTopNValues(query1, 1);
                    rs = AMConnectionPool.executeQueryStmt(query1);
                    long preLen = 0;
                    String lastdate = "";
                    if (rs.next()) {
                        preLen = rs.getLong("CONTENTLENGTH");
                        lastdate = rs.getString("COLLECTIONTIME");

                        FormatUtil formatDate = new FormatUtil();
                        String ldate = formatDate.formatDT(lastdate);
                        // Here the current length is recorded as 0 and the change as the previous
                        // length. Threshold 412 receives preLen, not curLen, in this branch.
                        curLen = 0;
                        lenDiff = preLen;
                        message = "<span></span>" + FormatUtil.getString("am.webclient.urlmonitor.contentsize.alarm.msg", new String[]{lenDiff + "", curLen + "", new java.util.Date(System.currentTimeMillis()).toString(), preLen + "", ldate});
                    }
                    //check for URL content size alarm
                    AMThresholdApplier atApplier1 = new AMThresholdApplier();
                    atApplier1.applyThreshold(urlid, 412, preLen, collectionTime);

                    AMThresholdApplier atApplier2 = new AMThresholdApplier();
                    atApplier2.applyThreshold(urlid, 413, lenDiff, collectionTime, message);

                    //Apply Threshold for TimeTaken For DNS Resolution, TCP Connection, TTFB, Content Transfer
                    new AMThresholdApplier().applyThreshold(urlid, 53005, dnstime, collectionTime, message);
                    new AMThresholdApplier().applyThreshold(urlid, 53006, connectiontime, collectionTime, message);
                    new AMThresholdApplier().applyThreshold(urlid, 53007, firstbytetime, collectionTime, message);
                    new AMThresholdApplier().applyThreshold(urlid, 53008, lastbytetime, collectionTime, message);

                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    try {
                        AMConnectionPool.closeStatement(rs);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            } else {
            String errMsg = "";
            String resp_url_errMsg = "";
                // A non-empty body becomes the response. An empty one builds two error texts:
                // errMsg is HTML-encoded for the reason, and resp_url_errMsg is left raw for the
                // saved response page.
                if (htmlresponse != null && !"".equalsIgnoreCase(htmlresponse)) {
                    response = htmlresponse;
                    if (isDebugEnabled) {
                        resp_url = GenURLForHTML.getURLResponse(response, sequence, seqdctime, urlid, responsecode);
                    }
                } else {
                    errMsg = FormatUtil.getString("Error") + " : " + (String)hm.get("error_code") + " - "	+ FormatUtil.getString("eum.dc.errorcode." + hm.get("error_code"), new String[]{AMSecurityUtil.encodeHTML(url)}) + ". "+ AMSecurityUtil.encodeHTML((String) hm.get("exErrMsg"));
                    resp_url_errMsg = FormatUtil.getString("Error") + " : " + (String)hm.get("error_code") + " - "
					+ FormatUtil.getString("eum.dc.errorcode." + hm.get("error_code"), new String[]{url})
                                            + ". " + (String) hm.get("exErrMsg");

                    // The code passed to GenURLForHTML stays -1 except for 613 and 614, which also
                    // replace the generic error text.
                    int responseCode = -1;
                    if (responsecode == 613) {
                        responseCode = responsecode;
                        // Timeout in seconds for the message: 30000 gives 30, and a zero or
                        // negative timeout gives 120.
                        int timeout = urlconf.getTimeout() > 0 ? urlconf.getTimeout() / 1000 : 120;
                        resp_url_errMsg = FormatUtil.getString("Error") + " : " + FormatUtil.getString("613.timeout", new String[]{String.valueOf(timeout)});
                        errMsg = resp_url_errMsg;
                    }else if ( responsecode == 614 ) {
                    	responseCode = responsecode;
                    	resp_url_errMsg = FormatUtil.getString("Error") + " : " + FormatUtil.getString("614");
                        errMsg = resp_url_errMsg;
    				}
                    resp_url = GenURLForHTML.getURLResponse(resp_url_errMsg, sequence, seqdctime, urlid, responseCode);
                }

                long contentsttime = System.currentTimeMillis();
                long contentendtime = System.currentTimeMillis();
                long contenttime = contentendtime - contentsttime;
                long getdatatime = getdataendtime - getdatasttime;
                endtime = endtime + contenttime + getdatatime;

                AMLog.debug("UrlDataCollector : getUrlData : URL : " + url + " Response Code is : " + responsecode);

                // With match content configured and a code from 201 to 599, the body is saved
                // whatever the debug switch says, replacing any link set earlier.
                if (available != 0 && (availablity != null && availablity.length() > 0)) {
                    if (responsecode > 200 && responsecode < 600) {
                        resp_url = GenURLForHTML.getURLResponse(response, sequence, seqdctime, urlid, responsecode);
                    }
                }
                // The change in content size is a whole percentage of the previous length: 2000 to
                // 2500 gives (500*100)/2000 = 25, and 2000 to 1500 gives -25. A previous length of
                // 0 leaves lenDiff at 0. With no earlier row, none of these thresholds is applied.
                if (available != 0) {
                    AMLog.info("UrlDataCollector : getUrlData : URL " + url + " Checking for url size contents");
                    ResultSet rs = null;
                    String query1 = "";
    
                    try {
                        query1 = "select CONTENTLENGTH,COLLECTIONTIME from AM_URLData where URLID=" + urlid + " ORDER BY COLLECTIONTIME DESC";
                        query1 = DBQueryUtil.getTopNValues(query1, 1);
                        rs = AMConnectionPool.executeQueryStmt(query1);
                        long preLen = 0;
                        String lastdate = "";
                        if (rs.next()) {
                            preLen = rs.getLong("CONTENTLENGTH");
                            lastdate = rs.getString("COLLECTIONTIME");
    
                            FormatUtil formatDate = new FormatUtil();
                            String ldate = formatDate.formatDT(lastdate);
                            curLen = htmlresponse.length();
                            if (preLen != 0) {
                                lenDiff = (((curLen - preLen) * 100) / preLen);
                            }
                            message = "<span></span>" + FormatUtil.getString("am.webclient.urlmonitor.contentsize.alarm.msg", new String[]{lenDiff + "", curLen + "", new java.util.Date(System.currentTimeMillis()).toString(), preLen + "", ldate});
                            AMLog.info("UrlDataCollector : getUrlData : URL " + url + " Calling applythreshod for urlid with responsecode as " + responsecode);
                            AMThresholdApplier atApplier1 = new AMThresholdApplier();
                            atApplier1.applyThreshold(urlid, 412, curLen, System.currentTimeMillis());
                            AMThresholdApplier atApplier2 = new AMThresholdApplier();
                            atApplier2.applyThreshold(urlid, 413, lenDiff, System.currentTimeMillis(), message);
                            //Apply Threshold for TimeTaken For DNS Resolution, TCP Connection, TTFB, Content Transfer
                            new AMThresholdApplier().applyThreshold(urlid, 53005, dnstime, collectionTime, message);
                            new AMThresholdApplier().applyThreshold(urlid, 53006, connectiontime, collectionTime, message);
                            new AMThresholdApplier().applyThreshold(urlid, 53007, firstbytetime, collectionTime, message);
                            new AMThresholdApplier().applyThreshold(urlid, 53008, lastbytetime, collectionTime, message);
                        }
    
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    } finally {
                        try {
                            AMConnectionPool.closeStatement(rs);
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                }
                
                AMLog.info("UrlDataCollector.getUrlData() firsttime : "+firsttime+" verify : "+verify+" available : "+available+" urlid : "+urlid+" URL "+url );
                // available can only be 0 here when the collector itself reported it, which
                // happens only with response code 0. The retry's result is returned in place of
                // this one.
                if (firsttime && verify && available == 0) {
                    AMLog.debug("UrlDataCollector : retring the monitor urlid : " + urlid + " URL " + url);
                    return getUrlData(urlconf, false, context);
                }
                if (available != 0) {
                    AMLog.info("UrlDataCollector : getUrlData : URL " + url + " Calling applythreshod for urlid with responsecode as " + responsecode);
                    AMThresholdApplier atApplier = new AMThresholdApplier();
                    // The threshold result on attribute 403 replaces available. A result of 1 on a
                    // first attempt with verify-error set triggers the retry. Otherwise -1 and 1
                    // are mapped below, and any other value means available.
                    available = atApplier.applyThreshold(urlid, 403, responsecode, System.currentTimeMillis());
                    if (firsttime && verify && available == 1) {
                        AMLog.debug("UrlDataCollector : Response Code : " + responsecode + "Availability" + available + "retring the monitor urlid : " + urlid + " URL " + url);
                        return getUrlData(urlconf, false, context);
                    }
                    AMLog.info("UrlDataCollector : getUrlData : URL " + url + " Result of applythreshold : " + available);
                    // For -1: 400 to 500 is down with a reason, and since that range is tested
                    // first, 200 to 399 is up. Any other code, such as 0 or 600, is down, and may
                    // also trigger the reference-URL check.
                    if (available == -1) {
                        if (responsecode >= 400 && responsecode <= 500) {
                            available = 0;
                            reason = FormatUtil.getString(String.valueOf(responsecode)) + " " + FormatUtil.getString("am.action.responsecode.value", new String[]{String.valueOf(responsecode)}) + ". " + FormatUtil.getString("am.webclient.urlMonitor.troubleshooting", new String[]{String.valueOf(responsecode)});
                        } else if (responsecode >= 200 && responsecode <= 500) {
                            available = 1;
                        } else if (isenabled) {
                            if (urlname != null) {
                                isurl = UrlCheck.isURLReachable(urlname);
                            }
                            if (isurl) {
                                UrlCheck.tosend = true;
                                available = 0;
                            } else {
                                if (UrlCheck.tosend) {
                                    UrlCheck.tosend = false;
                                    UrlCheck.sendMailIfCheckFails();
                                }
                                retainData = true;
                            }
                            available = 0;
                            reason = FormatUtil.getString(String.valueOf(responsecode)) + " " + FormatUtil.getString("am.action.responsecode.value", new String[]{String.valueOf(responsecode)}) + ". " + FormatUtil.getString("am.webclient.urlMonitor.troubleshooting", new String[]{String.valueOf(responsecode)});
                        } else {
                            available = 0;
                        }
                    } else if (available == 1) {
                        available = 0;
                        String responseText = response == null ? "" : response;
                        if (responsecode == 403 && responseText.indexOf("Access") != -1 && responseText.indexOf("Denied") != -1 && DBUtil.getGlobalConfigValueasBoolean("useproxy")) {
                            reason = FormatUtil.getString(String.valueOf(responsecode)) + FormatUtil.getString("am.webclient.proxysetting.bypassproxy.message");
                        } else if (responsecode >= 200 && responsecode <= 500) {
                            reason = FormatUtil.getString(String.valueOf(responsecode)) + " " + FormatUtil.getString("am.action.responsecode.value", new String[]{String.valueOf(responsecode)}) + ". " + FormatUtil.getString("am.webclient.urlMonitor.troubleshooting", new String[]{String.valueOf(responsecode)});
                        } else if (isenabled) {
                            if (urlname != null) {
                                isurl = UrlCheck.isURLReachable(urlname);
                            }
                            if (isurl) {
                                UrlCheck.tosend = true;
                                reason = FormatUtil.getString(String.valueOf(responsecode)) + " " + FormatUtil.getString("am.action.responsecode.value", new String[]{String.valueOf(responsecode)}) + ". " + FormatUtil.getString("am.webclient.urlMonitor.troubleshooting", new String[]{String.valueOf(responsecode)});
                            } else {
                                if (UrlCheck.tosend) {
                                    UrlCheck.tosend = false;
                                    UrlCheck.sendMailIfCheckFails();
                                }
                                retainData = true;
                            }
                            reason = FormatUtil.getString(String.valueOf(responsecode)) + " " + FormatUtil.getString("am.action.responsecode.value", new String[]{String.valueOf(responsecode)}) + ". " + FormatUtil.getString("am.webclient.urlMonitor.troubleshooting", new String[]{String.valueOf(responsecode)});
                        } else {
                            available = 0;
                            reason = FormatUtil.getString(String.valueOf(responsecode)) + " " + FormatUtil.getString("am.action.responsecode.value", new String[]{String.valueOf(responsecode)}) + ". " + FormatUtil.getString("am.webclient.urlMonitor.troubleshooting", new String[]{String.valueOf(responsecode)});
                        }
                        //IP Address resolution for proxy bypass
                        if (responsecode == 503 && responseText.indexOf("dns_server_failure") != -1 && DBUtil.getGlobalConfigValueasBoolean("useproxy") && !retainData) {
                            reason = FormatUtil.getString(String.valueOf(responsecode)) + FormatUtil.getString("am.webclient.proxysetting.donotproxy.message");
                        }
                    } else {
                        available = 1;
                    }
                }else if (isenabled) {
                    if (urlname != null) {
                        isurl = UrlCheck.isURLReachable(urlname);
                    }
                    if (isurl) {
                        UrlCheck.tosend = true;
                    } else {
                        if (UrlCheck.tosend) {
                            UrlCheck.tosend = false;
                            UrlCheck.sendMailIfCheckFails();
                        }
                        retainData = true;
                    }
                    reason = "".equals(errMsg) ? reason : errMsg;
                } else {
                    reason=  "".equals(errMsg) ? reason : errMsg;
                }
                // The substring check is skipped in regex mode. Numeric character references are
                // turned into characters first, so "&#65;" matches "A". A null response is checked
                // as empty text.
                if (available != 0) {
                    if ((availablity != null) && availablity.length() > 0 && !isRegEx) {
                        AMLog.info("UrlDataCollector : getUrlData : URL : " + url + " Checking for match contents : " + availablity);
                        if (log1.isDebugEnabled()) {
                            AMLog.debug("UrlDataCollector : getUrlData : Match Content value converted by convertunicode method\n");
                            if (charset == null) {
                                AMLog.debug("UrlDataCollector : getUrlData :" + convertUnicode(availablity));
                            }
                        }
                        if (!doAvailabilityCheck(response == null ? "" : response, convertUnicode(availablity), true, isCaseSensitive)) {
                            if (isenabled) {
                                if (urlname != null) {
                                    isurl = UrlCheck.isURLReachable(urlname);
                                }
                                if (isurl) {
                                    UrlCheck.tosend = true;
                                } else {
                                    if (UrlCheck.tosend) {
                                        UrlCheck.tosend = false;
                                        UrlCheck.sendMailIfCheckFails();
                                    }
                                    retainData = true;
                                }
                                available = 0;
                                // The reason lists only the phrases that were missing, taken from
                                // the static field that doAvailabilityCheck has just set.
                                reason = FormatUtil.getString("am.webclient.urlmonitor.proxymessage",new String[]{AMSecurityUtil.encodeHTML(availabilityFailedString)});
                            } else {
                                available = 0;
                                reason = FormatUtil.getString("am.webclient.urlmonitor.proxymessage",new String[]{AMSecurityUtil.encodeHTML(availabilityFailedString)});
                            }
                        }
                    }
                }

                if (available != 0) {
                    // Runs in regex mode too, and without convertUnicode. The check fails when any
                    // listed phrase appears in the response.
                    if ((unavailability != null) && unavailability.length() > 0) {
                        AMLog.info("UrlDataCollector : getUrlData : URL " + url + "Inside unavailability check for " + unavailability);
                        if (!doAvailabilityCheck(response, unavailability, false, isCaseSensitive)) {
                            if (isenabled) {
                                if (urlname != null) {
                                    isurl = UrlCheck.isURLReachable(urlname);
                                }
                                if (isurl) {
                                    UrlCheck.tosend = true;
                                } else {
                                    if (UrlCheck.tosend) {
                                        UrlCheck.tosend = false;
                                        UrlCheck.sendMailIfCheckFails();
                                    }
                                    retainData = true;
                                }
                                available = 0;
                                reason = FormatUtil.getString("am.webclient.urlmonitor.unavailability.message.text",new String[]{AMSecurityUtil.encodeHTML(unavailabilityFailedString)});
                            } else {
                                available = 0;
                                reason = FormatUtil.getString("am.webclient.urlmonitor.unavailability.message.text",new String[]{AMSecurityUtil.encodeHTML(unavailabilityFailedString)});
                            }
                        }
                    }
                }
                // Applied only while the URL still counts as available, so an earlier failure
                // reason is not overwritten by the regex message.
                if(available!=0 && (!regExMatched)){
                    if (isenabled) {
                        if (urlname != null) {
                            isurl = UrlCheck.isURLReachable(urlname);
                        }
                        if (isurl) {
                            UrlCheck.tosend = true;
                        } else {
                            if (UrlCheck.tosend) {
                                UrlCheck.tosend = false;
                                UrlCheck.sendMailIfCheckFails();
                            }
                            retainData = true;
                        }
                        available = 0;
                        reason = FormatUtil.getString("am.webclient.script.RegexconNotMatch.text");
                    } else {
                        available = 0;
                        reason = FormatUtil.getString("am.webclient.script.RegexconNotMatch.text");
                    }
                
                }
            }
            // The collector's own response time is preferred when positive; otherwise the
            // wall-clock time of this call up to the end of the collection is used.
            int RespTime = (int) (endtime - starttime);
            if (responsetime > 0) {
                RespTime = responsetime;
            }
            AMLog.debug("URLDataCollector : getUrlData : URL Id : (" + String.valueOf(urlconf.getURLID()) + ")  available : " + available);

            // These two codes replace whatever reason the content checks produced; 613 includes
            // the timeout in seconds, taken as above.
            if (responsecode == 615 && httpMessage.toLowerCase().contains("peer not authenticated")) {
                if (reason == null) {
                    reason = new String();
                }
                reason = FormatUtil.getString(String.valueOf(responsecode)) + " " + FormatUtil.getString("am.action.responsecode.value", new String[]{String.valueOf(responsecode)}) + ". " + FormatUtil.getString("am.webclient.urlMonitor.troubleshooting", new String[]{String.valueOf(responsecode)});
            } else if (responsecode == 613) {
                int timeout = urlconf.getTimeout() > 0 ? urlconf.getTimeout() / 1000 : 120;
                reason = FormatUtil.getString("613.timeout", new String[]{String.valueOf(timeout)}) + " " + FormatUtil.getString("am.action.responsecode.value", new String[]{String.valueOf(responsecode)}) + ". " + FormatUtil.getString("am.webclient.urlMonitor.troubleshooting", new String[]{String.valueOf(responsecode)});
            }
            // Keeps the status of the most recent AM_ManagedObjectData row and the stored error
            // message. A stored success marker is turned back into null so it is not shown as a
            // reason.
            if (retainData) {
                available = getPreviousAvailability(urlid, available);
                reason = getPreviousReason(urlid, reason);
                if ("am.datacollection.success".equalsIgnoreCase(reason)) {
                    reason = null;
                }
            }

            urldata = new UrlData(urlid, available, RespTime, String.valueOf(System.currentTimeMillis()), dnstime, connectiontime, firstbytetime, lastbytetime);
            urldata.setResponseCode(responsecode);
            urldata.setUrlRespLink(resp_url);
            urldata.setReason(reason);

            if (reason == null || reason.trim().equals("")) {
                reason = "am.datacollection.success";
            }

            String error_type = "information";
            if (reason != null && reason.indexOf("appear in the response") != -1) {
                error_type = "error";
            } else if (reason != null && reason.indexOf("appeared in the response") != -1) {
                error_type = "error";
            }
            // The length and the change are the values from the size comparison above, or 1 and 0
            // when no earlier row existed.
            urldata.setLength(curLen);
            urldata.setChangeinlength(lenDiff);
            urldata.setMessage(message);
            AMLog.debug("URLDataCollector : DataCollection Started for the URL : '" + url + "' and The resourceid is : " + urlid
                    + " and started @ " + FormatUtil.formatDT(collectionTime + "") + " completed @" + FormatUtil.formatDT(System.currentTimeMillis() + "")
                    + " and took " + (System.currentTimeMillis() - collectionTime) + " ms");
            return urldata;

        } catch (UnknownHostException ee) {
            errorMSG = FormatUtil.getString("am.webclient.urlmonitor.exception.unavailable.text");
            resp_url = GenURLForHTML.getURLResponse(ee.getMessage(), sequence, seqdctime, urlid, -1);
        } catch (NoRouteToHostException nre) {
            errorMSG = FormatUtil.getString("am.webclient.urlmonitor.exception.hostcannotreach.txt");
            resp_url = GenURLForHTML.getURLResponse(nre.getMessage(), sequence, seqdctime, urlid, -1);
        } catch (InterruptedIOException soc) {
            errorMSG = FormatUtil.getString("am.webclient.urlmonitor.exception.timeout.text");
            resp_url = GenURLForHTML.getURLResponse(soc.getMessage(), sequence, seqdctime, urlid, -1);
        }catch (ProtocolException pr) {
            errorMSG =  pr.getLocalizedMessage();
            resp_url = GenURLForHTML.getURLResponse(pr.getMessage(), sequence, seqdctime, urlid, -1);
        } catch (ConnectException ce) {
            errorMSG = FormatUtil.getString("urlcreation.connection.failure", new String[]{AMSecurityUtil.encodeHTML(url)});
            resp_url = GenURLForHTML.getURLResponse(ce.getMessage(), sequence, seqdctime, urlid, -1);
        } catch (EOFException e) {
            errorMSG = FormatUtil.getString("am.webclient.urlavailability.unabletorespondreason.text", new String[]{AMSecurityUtil.encodeHTML(url)});
            resp_url = GenURLForHTML.getURLResponse(e.getMessage(), sequence, seqdctime, urlid, -1);
        } catch (Exception e) {
            errorMSG = FormatUtil.getString("am.webclient.urlmonitor.exceptionmessage.text", new String[]{AMSecurityUtil.encodeHTML(url)});
            resp_url = GenURLForHTML.getURLResponse(e.getMessage(), sequence, seqdctime, urlid, -1);
        }
        // Fallback: with the reference check enabled, a reachable reference URL gives availability
        // 0 and an unreachable one gives 1. Without it, a first attempt with verify-error set
        // retries once, and anything else gives 0. Timings and response time are all 0.
        isenabled = UrlCheck.urlenabled;
        urldata = null;
        urlname = UrlCheck.urlname;
        if(isenabled){
            if(urlname!=null){
                isurl = UrlCheck.isURLReachable(urlname);
            }
        if(isurl){
            UrlCheck.tosend = true;
            urldata = new UrlData(urlid, 0, 0,  String.valueOf(System.currentTimeMillis()),0,0,0,0);

        }else{
            if(UrlCheck.tosend){
                UrlCheck.tosend = false;
                UrlCheck.sendMailIfCheckFails();
            }
            urldata = new UrlData(urlid, 1, 0,  String.valueOf(System.currentTimeMillis()),0,0,0,0);
            }
        }
        else{
            if(firsttime && verify)
                return getUrlData(urlconf, false, context);
            urldata = new UrlData(urlid, 0, 0,  String.valueOf(System.currentTimeMillis()),0,0,0,0);
        }
        if(urldata != null){
            urldata.setReason(errorMSG);
            urldata.setUrlRespLink(resp_url);
        }
        return urldata;
    }

    /**
     * Checks the response against the match strings of availabilitycontent.
     * @param responsestring
     * @param availabilitycontent
     * @param equalitycheck true when every match string must appear, false when none may appear
     * @param isCaseSensitive
     * @return true when the check passes, false otherwise
     */
    public static boolean doAvailabilityCheck(String responsestring, String availabilitycontent, boolean equalitycheck, boolean isCaseSensitive) {

        // Starts as passed, so an empty match string, which yields no phrases, always passes.
        boolean availabilityStatus = true;
        StringBuilder availabilityCheckFailedStrings = new StringBuilder();
        StringBuilder unavailabilityCheckFailedStrings = new StringBuilder();
        
        // Case-insensitive mode lower-cases both texts, so the failing phrases recorded below are
        // also lower-case.
        if (!isCaseSensitive) {
            responsestring = responsestring.toLowerCase();
            availabilitycontent = availabilitycontent.toLowerCase();
        }
        ArrayList matchstrings = getStrings(availabilitycontent);
        AMLog.info("URLDataCollector : doAvailabilityCheck : " + availabilitycontent + " is split into " + matchstrings);
        // Example: the content "\"foo bar\" baz" gives the phrases [foo bar, baz]. Against "foo
        // bar here", the equality check fails on "baz"; the inverse check fails on "foo bar".
        for (int i = 0; i < matchstrings.size(); i++) {
            String temp = (String) matchstrings.get(i);

            if (responsestring.indexOf(temp) == -1) {
                if (equalitycheck) {
                    availabilityCheckFailedStrings.append(temp).append( ",");
                    availabilityStatus = false;
                }
            } else if (!equalitycheck) {
                unavailabilityCheckFailedStrings.append(temp).append(",");
                availabilityStatus = false;
            }
        }
        try {
            // With no failures the static string holds the whole content. Otherwise it holds the
            // failing phrases joined by commas, with the trailing comma cut off: "a,b," becomes
            // "a,b".
            if (equalitycheck) {
                availabilityFailedString = availabilitycontent;
                if(availabilityCheckFailedStrings != null && !availabilityCheckFailedStrings.toString().isEmpty()){
                    availabilityFailedString = availabilityCheckFailedStrings.toString().substring(0, availabilityCheckFailedStrings.toString().length() - 1);  //remove last comma
                }
            } else {
                unavailabilityFailedString = availabilitycontent;
                if(unavailabilityCheckFailedStrings != null && !unavailabilityCheckFailedStrings.toString().isEmpty()){
                    unavailabilityFailedString = unavailabilityCheckFailedStrings.toString().substring(0, unavailabilityCheckFailedStrings.toString().length() - 1);
                }
            }

        } catch (Exception e) {
            AMLog.debug("URLDataCollector | doAvailabilityCheck() Exception while retrieving the failed strings | availabilityCheckFailedStrings=  "+availabilityCheckFailedStrings+" | unavailabilityFailedString="+unavailabilityFailedString);
            e.printStackTrace(); 
        }
        return availabilityStatus;
    }
    
    /**
     * Takes the availability of the row with the latest COLLECTIONTIME for the resource. With no
     * row or on an error, the passed availability is returned unchanged.
     */
    private static int getPreviousAvailability(int resId, int availability){
        String query = "select AVAILABILITY from AM_ManagedObjectData where RESID = " + resId + " AND COLLECTIONTIME = (SELECT MAX(COLLECTIONTIME) FROM AM_ManagedObjectData WHERE RESID = " + resId + ")";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                availability = (int) rs.getLong(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("UrlDataCollector : Exception while getting previous availability");
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return availability;
    }
    
    /**
     * Returns ERROR_MESSAGE from the first row the query yields for the resource, or the passed
     * reason when there is none or the query fails.
     */
    private static String getPreviousReason(int resId, String reason){
        String query = "Select ERROR_MESSAGE from AM_MONITOR_ERRORS where RESOURCEID = " + resId;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                reason = rs.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("UrlDataCollector : Exception while getting previous error message");
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return reason;
    }

    /**
     * Splits match content into phrases. Spaces separate phrases outside double quotes and are
     * kept inside them, \" gives a literal quote, and $NAME$ is replaced through getTimeDetails.
     * For example, "\"page $YYYY$\" ok" yields "page " followed by the current four-digit year,
     * then "ok".
     */
    private static ArrayList getStrings(String str) {
        String availbilitycontent = str;
        char arr[] = availbilitycontent.toCharArray();
        // True means the next quote opens a quoted phrase; openDollarSign likewise means the next
        // $ opens a date token.
        boolean opendoublequotes = true;
        boolean openDollarSign = true;
        String dollarString = "";
        char c;
        char tempchar;
        String temp = "";
        ArrayList list = new ArrayList();
        for (int k = 0; k < arr.length; k++) {
            c = arr[k];

            // A backslash followed by a quote adds the quote to the current phrase, and the
            // backslash is not kept.
            if (c == '\\' && k + 1 < arr.length) {
                tempchar = arr[k + 1];
                if (tempchar == '"') {
                    temp = temp + String.valueOf(tempchar);
                    k++;
                    continue;
                }
            }
            
            // Plain characters go into the pending $ token while one is open, and into the phrase
            // otherwise.
            if (c != '"' && c != ' ' && c != '$') 
            {
                 if(!openDollarSign){
                     dollarString = dollarString + String.valueOf(c);                     
                 }else{
                    temp = temp + String.valueOf(c);
                 }
            }

            // An opening quote first flushes any text collected before it as its own phrase. A
            // closing quote only toggles the state, so the quoted text is flushed later by a space
            // outside quotes or by the end of input.
            if (c == '"') {
                if (opendoublequotes) {
                    opendoublequotes = false;
                    if (!temp.trim().equals("")) {
                        list.add(temp.trim());
                        temp = "";
                    }

                } else {
                    opendoublequotes = true;
                }
            }
            // The first $ starts the token as "$", and the second completes it. For example, "$H$"
            // becomes the current hour, and an unknown token such as "$X$" is kept as written.
            if(c=='$'){
                if(openDollarSign){
                    openDollarSign = false;
                    if(dollarString.trim().equals("")){
                        dollarString = String.valueOf(c);
                    }
                }else{
                    openDollarSign = true;
                    dollarString = dollarString + String.valueOf(c);
                    temp = temp + getTimeDetails(dollarString);
                    dollarString="";
                }
            }else if(c==' '){                
                
                // A space inside an unfinished $ token puts the raw text back: "$abc def" yields
                // the phrases "$abc" and "def".
                if(!openDollarSign){
                    temp = temp + dollarString;
                }
                openDollarSign=true;
                dollarString="";
                
                if (opendoublequotes) {
                    if (!temp.trim().equals("")) {
                        list.add(temp.trim());
                        temp = "";
                    }
                }                
                  // The space is appended in every case. Outside quotes it becomes leading
                  // whitespace that trim removes; inside quotes it stays part of the phrase.
                  temp = temp +String.valueOf(c);                                
            }      
        }
        if (!temp.trim().equals("")) {
            list.add(temp.trim());
            temp = "";
        }
        return list;
    }

    /**
     * Single-letter tokens give unpadded numbers (hour 0 to 23, day, month 1 to 12); doubled
     * letters give zero-padded ones. Month is adjusted because Calendar months start at 0. Names
     * and "$YY$" use the default locale. Any other text is returned as is.
     */
    public static String getTimeDetails(String time){
        Calendar cal = Calendar.getInstance();
         if(time.equalsIgnoreCase("$H$")){
                        return String.valueOf(cal.get(cal.HOUR_OF_DAY));
                    }else if(time.equalsIgnoreCase("$HH$")){
                        return getDateFormat("HH");
                    }else if(time.equalsIgnoreCase("$D$")){
                        return String.valueOf(cal.get(cal.DATE));
                    }else if(time.equalsIgnoreCase("$DD$")){
                        return getDateFormat("dd");
                    }else if(time.equalsIgnoreCase("$DAY_NAME$")){
                        return getDateFormat("EEE");
                    }else if(time.equalsIgnoreCase("$DAY_NAME_FULL$")){
                        return getDateFormat("EEEE");
                    }else if(time.equalsIgnoreCase("$M$")){
                        return String.valueOf(cal.get(cal.MONTH) + 1);
                    }else if(time.equalsIgnoreCase("$MM$")){
                        return getDateFormat("MM");
                    }else if(time.equalsIgnoreCase("$MONTH_NAME$")){
                        return getDateFormat("MMM");
                    }else if(time.equalsIgnoreCase("$MONTH_NAME_FULL$")){
                        return getDateFormat("MMMM");
                    }else if(time.equalsIgnoreCase("$YYYY$")){
                        return String.valueOf(cal.get(cal.YEAR));
                    }else if(time.equalsIgnoreCase("$YY$")){
                        return getDateFormat("yy");
                    }
                return time;
    }
    
    
    /**
     * Formats the current time with the given SimpleDateFormat pattern and the default locale.
     */
    public static String getDateFormat(String format){
        SimpleDateFormat formatter1 = new SimpleDateFormat(format, Locale.getDefault());
      return formatter1.format(new java.util.Date());
    }

    /**
     * For "text/html; charset=UTF-8" it skips the media type, reads "UTF-8" and returns it if the
     * JVM knows it. If the second part is not a charset parameter, ISO-8859-1 is checked instead.
     * With no second part, or with an unknown charset, it returns null.
     */
    private static String getCharSet(String contenttype) {
        try {
            if (contenttype != null) {
                StringTokenizer tokens = new StringTokenizer(contenttype, ";");
                tokens.nextToken();
                if (tokens.hasMoreTokens()) {
                    String token = tokens.nextToken();
                    token = token.trim();
                    tokens = new StringTokenizer(token, "=");
                    String charset = "ISO-8859-1";
                    if (tokens.hasMoreTokens()) {
                        token = tokens.nextToken();
                        token = token.trim();
                        if (token.equalsIgnoreCase("charset")) {
                            // "charset=" with nothing after it makes nextToken throw, which the
                            // catch below turns into null.
                            charset = tokens.nextToken().trim();
                        }
                    }
                    if (availablecharsets.contains(charset) || availablecharsets.contains(charset.toLowerCase()) || availablecharsets.contains(charset.toUpperCase())) {
                        AMLog.info("URLDataCollector : getCharSet : " + charset + " is supported");
                        return charset;
                    } else {
                        AMLog.info("URLDataCollector : getCharSet : " + charset + " is not available in the system.");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AMLog.info("URLDataCollector : getCharSet : Using default charset");
        return null;
    }

    /**
     * Only the first line that holds a meta tag and "Content-Type" counts. For content="text/html;
     * charset=UTF-8", splitting on quotes makes the second token the attribute value, which
     * getCharSet then parses. The bytes are read with the platform default charset.
     */
    private static String getCharSetFromMetaTag(byte wbresponse[]) {
        BufferedReader br = new BufferedReader(new StringReader(new String(wbresponse)));
        try {
            String s = br.readLine();
            while (s != null) {
                if ((s.indexOf("<meta") != -1 || s.indexOf("<META") != -1) && s.indexOf("Content-Type") != -1) {
                    String connt = s.substring(s.indexOf("content="), s.length());
                    StringTokenizer s1 = new StringTokenizer(connt, "\"");
                    if (s1.hasMoreTokens()) {
                          String temp = s1.nextToken();                        
                          temp = s1.nextToken();
                        if (temp.indexOf("charset") != -1) {
                            String temp1 = getCharSet(temp);
                            return temp1;
                        }
                    }
                    br.close();
                    return null;
                }
                s = br.readLine();
            }
            br.close();
        } catch (Exception e) {
            // A matching line without "content=" makes the substring start at -1. That exception
            // is answered with ISO-8859-1 rather than null.
            if (e instanceof StringIndexOutOfBoundsException) {
                AMLog.debug("UrlDataCollector: getCharSetFromMetaTag : " + e.getMessage());
                return "ISO-8859-1";
            }
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The second argument is used as a charset name. An unknown name raises
     * UnsupportedEncodingException, an IOException, so the method returns null.
     */
    public static String readInput(byte buf[], String contenttype) {

        StringBuffer buffer = new StringBuffer();
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(buf);
            InputStreamReader isr = new InputStreamReader(bis, contenttype);
            Reader in = new BufferedReader(isr);
            int ch;
            while ((ch = in.read()) > -1) {
                buffer.append((char) ch);
            }
            in.close();
            return buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the text with the named charset; any I/O error is only printed.
     */
    static void writeOutput(String str, String charset, String filename) {
        try {
            FileOutputStream fos = new FileOutputStream(filename);
            Writer out = new OutputStreamWriter(fos, charset);
            out.write(str);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces decimal references such as "&#66;" with their character, so "A&#66;C" becomes
     * "ABC". Values above 0xFFFF and non-decimal forms such as "&#x41;" are put back unchanged,
     * with their "&#" and ";".
     */
    public static String convertUnicode(String unicode) {
        // The -1 limit keeps trailing empty pieces. The first piece always comes before any "&#"
        // and is copied as is.
        String[] tokens = unicode.split("&#", -1);
        StringBuffer sbf = new StringBuffer();
        long decimalvalue;
        int count = 0;
        while (count < tokens.length) {
            String token = tokens[count];
            if (count == 0) {
                sbf.append(token);
                count++;
                continue;
            }
            StringTokenizer tokens1 = new StringTokenizer(token, ";");
            boolean successfullyparsed = false;
            String decimalelement = null;
            if (tokens1.hasMoreTokens()) {
                decimalelement = tokens1.nextToken();
                try {
                    decimalvalue = Long.parseLong(decimalelement);
                    if (decimalvalue <= 0xffff) {
                        AMLog.debug("UrlDataCollector : convertUnicode : deciaml value is " + decimalvalue);
                        char c = (char) (decimalvalue);
                        AMLog.debug(Character.valueOf(c));
                        sbf.append(c);
                        successfullyparsed = true;
                    } else {
                        if (count != 0) {
                            sbf.append("&#");
                        }
                        sbf.append(decimalelement);
                        successfullyparsed = false;
                    }
                } catch (NumberFormatException ned) {
                    if (count != 0) {
                        sbf.append("&#");
                    }
                    sbf.append(decimalelement);
                    successfullyparsed = false;
                }
            }
            if (tokens1.hasMoreTokens()) {
                // nextToken("") returns the rest of the piece starting at the ";", which
                // substring(1) removes. The ";" is restored only when the reference was left as
                // text.
                String nextelement = tokens1.nextToken("").substring(1);
                if (!successfullyparsed) {
                    sbf.append(";");
                }
                sbf.append(nextelement);
            }
            count++;
        }
        AMLog.debug(unicode);
        return sbf.toString();
    }

    /**
     * Stores the response's hidden form-field values whose names are listed in keys under the
     * sequence id, after updating the text-extracted values. The parser is constructed with the
     * base-tagged copy, while getHiddenValueFromResponse receives the raw response. A parse
     * failure is only logged.
     */
    public static void updateDynamicValues(int seqid, Properties keys, String res, String url) {
        //update Dynamic Text Values
        updateDynamicTextValues(seqid, keys, res);
        
        //For now appending URL with base
        String rsp1 = "<base href=\"" + url + "\">" + res;

        try {
            ParseHtml ph = new ParseHtml(rsp1);
            Hashtable temp = ph.getHiddenValueFromResponse(res);
            String[] reqparams = new String[temp.size()];
            Enumeration enuma1 = temp.keys();
            int i = 0;
            while (enuma1.hasMoreElements()) {
                String name = (String) enuma1.nextElement();
                if (keys.containsKey(name)) {
                    Properties p = (Properties) dynamicvalues.get(seqid + "");
                    if (p == null) {
                        p = new Properties();
                        p.setProperty(name, (String) temp.get(name));
                    } else {
                        p.setProperty(name, (String) temp.get(name));
                    }
                    dynamicvalues.put(seqid + "", p);
                    AMLog.debug("UrlDataCollector : updateDynamicValues : Dynamic Keys is " + dynamicvalues);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("UrlDataCollector : updateDynamicValues :  Unable to parse the HTML Content");

        }


    }
    
    /**
     * For each key whose value starts with TEXT:-:, it takes the text between the first prefix and
     * the first suffix after it. For example, "TEXT:-:id=:-:&" against "x?id=42&y" stores
     * "TEXT:-:id=:-:&:-:42". Both prefix and suffix must be non-empty.
     */
    private static void updateDynamicTextValues(int seqid, Properties keys, String res)
    {
        try {
            Set<Object> set1 = keys.keySet();
            Iterator<Object> iter1 = set1.iterator();
            while (iter1.hasNext()) 
            {	    
                String paramName = (String) iter1.next();
                String paramValue = trim((String) keys.getProperty(paramName));
                if(paramValue.startsWith(TEXT_PARAM_START)) 
                {
                    String[] stt = paramValue.split(TEXT_PARAM_DELIMITTER);
                    if(stt.length >= 3) 
                    {
                        String prefixString = stt[1];
                        String suffixString = stt[2];
                        int pefixLength  = prefixString.length();
                        int suffixLength = suffixString.length();
                        if(pefixLength > 0  && suffixLength > 0) 
                        {
                            int prefixIndex = res.indexOf(prefixString);
                            if(prefixIndex >= 0) 
                            {
                                String htmlresponse_substring = res.substring(prefixIndex + pefixLength);
                                int suffixIndex = htmlresponse_substring.indexOf(suffixString);
                                // An index of 0 means the suffix follows the prefix directly, so
                                // an empty value is never stored; an extracted value that trims to
                                // empty is skipped as well.
                                if(suffixIndex > 0) {
                                    String valueFromText = trim(htmlresponse_substring.substring(0, suffixIndex));
                                    if(valueFromText.length() > 0) 
                                    {
                                        paramValue = TEXT_PARAM_START + prefixString + TEXT_PARAM_DELIMITTER + suffixString + TEXT_PARAM_DELIMITTER + valueFromText;
                                        AMLog.debug("UrlDataCollector  : UpdateDynamicParams(TEXT) : paramName = " + paramName + ", paramValue = " + paramValue);
                                        Properties p = (Properties)dynamicvalues.get(String.valueOf(seqid));
                                        if(p == null) 
                                        {
                                            p = new Properties();
                                            p.setProperty(paramName, paramValue);
                                        }
                                        else 
                                        {
                                            p.setProperty(paramName,paramValue);
                                        }
                                        dynamicvalues.put(String.valueOf(seqid),p);
                                    }
                                }
                            }
                        }
                    }
                }
            }	
        }
        catch(Exception e) 
        {
            AMLog.debug("UrlDataCollector : updateDynamicTextValues  : Exception while update Update Dynamic Text Values : " + e);
            e.printStackTrace();
        }
    }
    
    private static String trim(String str)
    {
        return trim(str, "");
    }

    /**
     * A null string makes trim throw, and the default is returned instead, so trim(null) gives "".
     */
    private static String trim(String str, String defaultvalue)
    {
        try
        {
            str = str.trim();
        }
        catch(Exception e)
        {
            str = defaultvalue;
        }
        return str;
    }
    /**
     * Parses "#"-separated entries of the form name_sep_value, with "_hash_" standing for a
     * literal "#". "X-A_sep_1#X-B_sep_a_hash_b" gives hn "X-A_sep_X-B" and hv "1_sep_a#b". An
     * entry with no value throws on header[1] and is skipped.
     */
    private static void setCustomHeaders(String headers, Hashtable config) {
        StringBuilder headerNames = new StringBuilder();
        StringBuilder headerValues = new StringBuilder();
        StringTokenizer token = new StringTokenizer(headers, "#");
        while (token.hasMoreElements()) {
            try {
                String eachToken = token.nextToken();
                String[] header = eachToken.split(headersDelimitter);
                String headerName = header[0].replaceAll("_hash_","#");
                String headerValue = header[1].replaceAll("_hash_","#");
                // A User-Agent entry replaces "ua" only while "ua" still holds the built-in
                // default. Otherwise it is sent as an ordinary header, next to the configured
                // agent.
                if (headerName.equalsIgnoreCase("User-Agent") && config.get("ua").toString().equalsIgnoreCase("AppManager RPT-HTTPClient/0.3-3E")) {
                    config.put("ua", headerValue);
                } else {
                    headerNames.append(headerName).append(headersDelimitter);
                    headerValues.append(headerValue).append(headersDelimitter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (headerNames.length() > 0) {
            config.put("hn", headerNames.substring(0, headerNames.lastIndexOf(headersDelimitter)));
            config.put("hv", headerValues.substring(0, headerValues.lastIndexOf(headersDelimitter)));
        }
    }
    /**
     * Answers a test request from servlet parameters without any stored monitor. timeout,
     * credManagerVal, samlconfig and httpvalue must parse as numbers; otherwise the catch returns
     * an empty map. The result holds hostname, available, fullresponse, and either responsecode or
     * errorcode.
     */
    public static HashMap<String, Object> checkResourceAvailability(HttpServletRequest request) {
        HashMap<String, Object> response = new HashMap();
        String url = null;
        int timeout, errorcode;
        String method, username, password, customHeaders, sslversion;
        long credentialId;
        String credType;
        int httpvalue;
        long samlconfig;
        String httpcondition;
        boolean clientCertEnabled;
        String clientCertPassword,payloadType,certFileName = null,useragent;
        try {
            url = request.getParameter("url");
            timeout = Integer.parseInt(request.getParameter("timeout")) * 1000;
            method = request.getParameter("method");
            payloadType = request.getParameter("payloadType") == null ? "" : request.getParameter("payloadType");
            credType = request.getParameter("credType");
            username = request.getParameter("userid") == null ? "" : request.getParameter("userid");
            password = request.getParameter("password") == null ? "" : request.getParameter("password");
            credentialId = Long.parseLong(request.getParameter("credManagerVal"));
            samlconfig = Long.parseLong(request.getParameter("samlconfig"));
            httpcondition = request.getParameter("httpcondition");
            httpvalue = Integer.parseInt(request.getParameter("httpvalue"));
            customHeaders = request.getParameter("customHeaders");
            sslversion = request.getParameter("sslVersion");
            clientCertEnabled = request.getParameter("clientCertEnabled") == null ? false : "true".equalsIgnoreCase(request.getParameter("clientCertEnabled"));            
            // With no password in the request, the stored client-certificate password of the given
            // urlid is read from AM_URL.
            clientCertPassword = request.getParameter("clientCertPassword") == null ? getClientCertDetail(request.getParameter("urlid"), "CLIENTCERTPASSWORD", true) :  request.getParameter("clientCertPassword");
            useragent = request.getParameter("userAgent");
            // The uploaded certificate is copied under the root directory as Cert/URL/<name>_<8
            // random characters>.p12, so "client.pfx" becomes something like
            // "client_Ab12Cd34.p12". A file name without a dot makes the substring call throw; the
            // error is logged and rethrown.
            if(clientCertEnabled) {
                UploadedFileItem fileItem = null;
                File destFile;
                File destFolder = new File(URLDataCollector.clientCertificateDirectory + File.separator);
                
                fileItem=AMSecurityUtil.getFirstUploadedFile(request);
                if(fileItem != null && fileItem.getUploadedFile() != null ) {
                    File clientCertFile = fileItem.getUploadedFile();
                    FileOutputStream fos = null;
                    try {
                        if(!destFolder.exists()) {
                            destFolder.mkdirs();
                        }               
                        String uploadedFileName = getBaseFileName(fileItem.getFileName());
                        certFileName =  String.join("_", uploadedFileName.substring(0, uploadedFileName.lastIndexOf(".")) , AMSecurityUtil.getAlphaNumericValue(8) + "." + "p12" );
                        destFile = new File(System.getProperty("webnms.rootdir") + File.separator + "Cert" + File.separator + "URL" + File.separator + certFileName);
                        fos = new FileOutputStream(destFile);
                        try (InputStream stream = new FileInputStream(clientCertFile)) {
                        
                            // Copies one byte at a time for as long as available() reports more
                            // bytes.
                            while(stream.available()>0)
                            {
                                fos.write((char)stream.read());
                            }
                        }
                        fos.flush();
                    } catch(Exception e) {
                        AMLog.debug("UrlDataCollector : checkResourceAvailability : Exception while copying uploaded file to the destination folder");
                        throw e;
                    } finally {
                        if (fos != null) {
                            fos.close();
                        }
                    }
                }
            }
            URLDatacollectorUtil util = new URLDatacollectorUtil(true);
            util.setConnectionTimeout(timeout);
            util.setURLResponseLevel(true);
            if(clientCertEnabled && certFileName != null) {
                // The collector receives the certificate name without its ".p12" extension.
                util.setClientCertDetails(certFileName.substring(0,certFileName.lastIndexOf(".")), clientCertPassword);
            }
            if ("G".equalsIgnoreCase(method)) {
                util.setFormSubmissionData("G");
            } else if ("P".equalsIgnoreCase(method)) {
            	// Form payloads are read one "key=value" pair per line, split at the first "=",
            	// and URL-encoded as UTF-8. "a b=c&d" becomes key "a+b" and value "c%26d". Lines
            	// with no "=", or starting with it, are dropped.
            	if("F".equals(payloadType)) {
            		String[] requestparams = getReqParams(request);

					HashMap<String, String> queryParams = new HashMap<>();
					for (int i = 0; i < requestparams.length; i++) {
						String keyValue = requestparams[i];
						int equalIndex = keyValue.indexOf("=");
						if (equalIndex > 0) {
							String key = URLEncoder.encode(keyValue.substring(0, equalIndex), "UTF-8");
							String value = URLEncoder.encode(keyValue.substring(equalIndex + 1), "UTF-8");

							queryParams.put(key, value);
						}
					}
					util.setFormSubmissionData("P", queryParams);
					util.encodedPostPayload(Boolean.TRUE);
            	} else if ("X".equals(payloadType)) {  // No I18N
                    String payload = request.getParameter("requestparams") == null ? "" : request.getParameter("requestparams");
                    util.setFormSubmissionData("P", payload);
				} else if ("T".equalsIgnoreCase(payloadType)) {
					String payload = request.getParameter("requestparams") == null ? "" : request.getParameter("requestparams");
					util.setTextPayload("P", payload);
            	} else if ("J".equals(payloadType)) {  // No I18N
                    String payload = request.getParameter("requestparams") == null ? "" : request.getParameter("requestparams");
                    try {
                        util.setFormSubmissionData("P", new JSONObject(payload));
                    } catch (JSONException e) {
                        util.setFormSubmissionData("P", payload);
                    }
                } else {
            		util.setFormSubmissionData("P");
            	}
			}
            if (Constants.isValidProtocolVersion(sslversion)) {
                util.setSslProtocols(sslversion);
            }
            // Uses the same "#" and "_sep_" format as setCustomHeaders, but entries without
            // "_sep_" are ignored, and a repeated name keeps its last value. The userAgent
            // parameter is added afterwards, so it overrides any User-Agent header.
            Map<String, String> headerdata = new HashMap();
            if (customHeaders != null && !customHeaders.trim().isEmpty()) {
                try {
                    StringTokenizer headervalues = new StringTokenizer(customHeaders, "#");
                    while (headervalues.hasMoreElements()) {
						String headervalue = headervalues.nextToken();
						if (headervalue.indexOf(headersDelimitter) != -1) {
							String header = headervalue.split(headersDelimitter)[0].replaceAll("_hash_", "#");
							String value = headervalue.split(headersDelimitter)[1].replaceAll("_hash_", "#");
							headerdata.put(header, value);
						}
					}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(StringUtils.isNotEmpty(useragent))
            {
            	headerdata.put("User-Agent", useragent);
            }
            if(!headerdata.isEmpty()){
                util.setHeaders(headerdata);
            }
            java.net.URL uri = new URL(url);
            String host = uri.getHost();
            // java.net.URL returns -1 when the URL names no port. The query string is added back
            // to the path.
            int port = uri.getPort();
            String path = uri.getPath();
            boolean isssl = false;
            if (uri.getProtocol().equalsIgnoreCase("https")) {
                isssl = true;
            }
            if (uri.getQuery() != null) {
                path = path + "?" + uri.getQuery();
            }
            // Stored credential-manager values replace the typed username and password only when
            // the row lookup returns something.
            if ("credManager".equals(credType) && credentialId > 0) {
                CredentialManagerUtil credUtil = new CredentialManagerUtil();
                Properties credDetails = credUtil.rowNameVsValue(credentialId);
                if (!credDetails.isEmpty()) {
                    username = (String) credDetails.get("username");
                    password = (String) credDetails.get("password");
                }
            }
            else if("samlAuth".equals(credType) && samlconfig>0){
                try{
                    List<Cookie> cookie = null;
                    HashMap<String, Object> authResponse = SAMLAuthenticatorUtil.getSession(samlconfig);
                    if (!authResponse.isEmpty() && "success".equals(authResponse.get("subject")) && authResponse.containsKey("cookies")) {
                        List<Cookie> urlCookies = new ArrayList<Cookie>();
                        Object obj = authResponse.get("cookies");
                        cookie = (List<Cookie>) obj;
                        if (cookie != null && cookie.size() > 0) {
                            ListIterator<Cookie> iterator = cookie.listIterator(cookie.size());
                            Cookie cookieObj = null;
                            java.net.URI urladdress = new java.net.URI(url);
                            String urlhost = urladdress.getHost();
                            while (iterator.hasPrevious()) {
                                cookieObj = iterator.previous();
                                if (urlhost.equalsIgnoreCase(cookieObj.getDomain())) {
                                    urlCookies.add(cookieObj);
                                }
                            }
                        }
                        util.setCookies(urlCookies);
                    }
                    }catch(Exception e){
                        e.printStackTrace();
                        AMLog.debug("Exception occured while performing SAML Authentiction : "+e.getMessage());
                    }
            }
            HashMap<String, Object> urlResponse = util.getData(host, port, isssl, username, password, path, ProxyUtil.isProxyRequired(host), ProxyUtil.getProxyProps(), true);
            int responsecode = Integer.parseInt((String) urlResponse.get("responsecode"));
            response.put("hostname", host);
            // A positive code is judged by checkHTTPCondition. A zero or negative code means the
            // collector failed, and its errorCode is returned with available false.
            if (responsecode > 0) {
                boolean isAvailable = checkHTTPCondition(responsecode,  httpcondition, httpvalue);
                response.put("available", isAvailable);
                response.put("responsecode", responsecode);
                response.put("fullresponse", urlResponse);
            } else {
                errorcode = Integer.parseInt((String) urlResponse.get("errorCode"));
                response.put("available", false);
                response.put("errorcode", errorcode);
                response.put("fullresponse", urlResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("UrlDataCollector : Exception occured while checking the availability of the resource : " + e.getMessage());
        } finally {
            // The copied certificate is deleted whether the test succeeded or failed.
            if (certFileName != null && !certFileName.trim().isEmpty()) {
                String fullFilePath = System.getProperty("webnms.rootdir") + File.separator + "Cert"  + File.separator + "URL" + File.separator + certFileName;
                File filePathForDeletion = new File(fullFilePath);
                if (filePathForDeletion.delete()) {
                    AMLog.info("UrlDataCollector : Client certificate file is successfully deleted.");
                } else {
                    AMLog.info("UrlDataCollector : Unable to delete client certificate file.");
                }
            }
        }
        return response;
        
    }
    /**
     * Strips any directory part, whether written with "/" or "\": "C:\certs\a.p12" gives "a.p12".
     */
    private static String getBaseFileName(String fileName) {
        int index = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return fileName.substring(index + 1);
    }

    /**
     * Returns "" for a null id or column, when no row exists, or on any error. Password columns
     * are decoded in SQL through DBQueryUtil.decodeBytes, and the id is bound as a parameter.
     */
    private static String getClientCertDetail(String resourceid, String colName, boolean isPasswordColumn){
        PreparedStatement ps = null;
        ResultSet rs = null;
        if(colName == null || resourceid == null){
            return "";
        }
        resourceid = AMSecurityUtil.parseLongtoStr(resourceid,false);
        String query = "";
        String returnValue = "";
        try {
            if (isPasswordColumn) {
                query = "select " + DBQueryUtil.decodeBytes(colName) + " from AM_URL where URLID=?";
            } else {
                query = "select " + colName + " from AM_URL where URLID=?";
            }
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, Long.parseLong(resourceid));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                returnValue = rs.getString(1);
            }
        } catch (Exception ex) {
            AMLog.debug("Unable to get " + colName + " from DB for URL Monitor of resourceId=" + resourceid + " isPasswordColumn= " + isPasswordColumn + ".  Query=" + query + ". Exception="+ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return returnValue;
    }

    /**
     * The condition names the case that counts as unavailable, and the method returns true when
     * the code does not meet it. With "GT" and 400, 404 gives false and 200 gives true. A null
     * condition throws and is caught, and an unknown one matches no case, so both return true.
     */
    private static boolean checkHTTPCondition(int responsecode, String httpcondition, int httpvalue) {
        boolean isValidResponse = true;
        try {
            switch (httpcondition) {
                case "LT":
                    isValidResponse = responsecode >= httpvalue;
                    break;
                case "GT":
                    isValidResponse = responsecode <= httpvalue;
                    break;
                case "EQ":
                    isValidResponse = responsecode != httpvalue;
                    break;
                case "NE":
                    isValidResponse = responsecode == httpvalue;
                    break;
                case "LE":
                    isValidResponse = responsecode > httpvalue;
                    break;
                case "GE":
                    isValidResponse = responsecode < httpvalue;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("UrlDataCollector : Exception occured while validating response with the http condition :" + e.getMessage());
        }
        return isValidResponse;
    }
    
    /**
     * Splits the requestparams parameter into lines. A missing parameter makes the StringReader
     * constructor throw, and an empty array is returned.
     */
    private static String[] getReqParams(HttpServletRequest request){
        try{
            String reqparams = request.getParameter("requestparams");
            StringReader stringReader = new StringReader(reqparams);
            BufferedReader bufferedReader = new BufferedReader(stringReader);
            String nameValuePair = null;
            Vector<String> queryParams = new Vector();
            while ((nameValuePair = bufferedReader.readLine()) != null) {
                queryParams.add(nameValuePair);
            }
            String[] queryArray = new String[queryParams.size()];
            for (int i = 0; i < queryParams.size(); i++) {
                queryArray[i] = queryParams.get(i);
            }
            return queryArray;
        } catch (Exception e){
            e.printStackTrace();
        }
        return new String[0];
    }


}
