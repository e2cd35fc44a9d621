/*
 * Stores, loads and runs REST API alert actions: a configuration is saved as one row keyed by
 * action ID, read back as Properties under the same keys that execution consumes, and executed as
 * one HTTP call. executeAction splits the stored URL into scheme, host, port and path, builds
 * headers, credentials and payload on a URLDatacollectorUtil, and getResponse sends the request
 * directly or through the proxy. handleResponses turns the raw response map into result entries
 * such as success, message and responseCode. The result Hashtable is shared throughout: it
 * supplies the replacevalues map used to fill $ tags in the payload and collects every outcome,
 * which then decides whether a success or error mail is sent.
 */
package com.adventnet.appmanager.fault;

import HTTPClient.HTTPConnection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMMailAction;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so every call works purely on its arguments and the
 * database.
 */
public class RestAPIAction {
    /**
     * Returns true as soon as one action row references the provider. Any failure, including a
     * database error, is logged and reported as false, which reads the same as not in use.
     */
    public static boolean checkOAuthInUse(long providerID) {
        String query = "SELECT ID FROM AM_RESTAPI_ACTION WHERE OAUTH_PROVIDERID = ?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, providerID);
            rs= ps.executeQuery();
            if(rs.next()){
                return true;
            }
        } catch (Exception e) {
            AMLog.logActionInfo("RestAPIAction :: checkOAuthInUse() | Error occurred in this method, Provider id is : " + providerID + " Error message is : " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return false;
    }
    /**
     * Writes one action from form-style Properties. It reads the keys actionId, authType,
     * username, password, oAuthProvider, hookURL, formSubmissionMethod, payLoadType,
     * customParameters, requestHeaders, userAgent, successMailId, errorMailId, sendResponseType
     * and timeout. A bad actionId throws to the caller because it is parsed before the try. Every
     * later parse or SQL failure is logged and swallowed, so the caller is not told that nothing
     * was written.
     */
    public static void insertOrUpdateRestAPIActionTable(Properties restAPIActionDetails, boolean isEdit) {
        // The password value is wrapped by DBQueryUtil.encode on write, and
        // getRestAPIActionDetails reads it back through DBQueryUtil.decode, so both sides must
        // change together.
        String query = "INSERT INTO AM_RESTAPI_ACTION(ID, URL, FORM_SUBMISSION_METHOD, PAYLOAD, "
                + "CUSTOM_PARAMETERS, REQUEST_HEADERS, USER_AGENT, USERNAME, PASSWORD,OAUTH_PROVIDERID, "
                + "SUCCESS_EMAIL_ACTION_ID, ERROR_EMAIL_ACTION_ID, SEND_SUCCESS_RESPONSETYPE, TIMEOUT) "
                + "VALUES(?,?,?,?,?,?,?,?," + DBQueryUtil.encode("?") + ",?,?,?,?,?)";
        long actionId = Long.parseLong(restAPIActionDetails.getProperty("actionId"));

        if(isEdit) {
            // The UPDATE lists the same thirteen columns in the INSERT's order, minus ID, and
            // moves ID to the last placeholder, fourteen.
            query = "UPDATE AM_RESTAPI_ACTION SET URL=?, FORM_SUBMISSION_METHOD=?, PAYLOAD=?, "
                    + "CUSTOM_PARAMETERS=?, REQUEST_HEADERS=?, USER_AGENT=?, USERNAME=?, PASSWORD="+DBQueryUtil.encode("?")+", OAUTH_PROVIDERID=?, "
                    + "SUCCESS_EMAIL_ACTION_ID=?,ERROR_EMAIL_ACTION_ID=?, SEND_SUCCESS_RESPONSETYPE=?, TIMEOUT=? WHERE ID=?";
        }
        PreparedStatement preparedStmt = null;
        String authType = restAPIActionDetails.getProperty("authType");
        String username="";
        String password="";
        // -1 is the stored marker for no OAuth provider, and getRestAPIActionDetails checks for
        // exactly that value when it picks the auth type.
        long oAuthProviderId=-1;
        // Only the fields of the chosen auth type are kept. Any other authType stores empty
        // credentials and -1, so switching types on edit clears the old type's values.
        if("Basic / NTLM".equals(authType)){
            username = restAPIActionDetails.getProperty("username");
            password = restAPIActionDetails.getProperty("password");
        }else if("OAuth".equals(authType)){
            oAuthProviderId = Long.parseLong(restAPIActionDetails.getProperty("oAuthProvider"));
        }
        // Shared parameter index. On insert, ID takes slot 1 and the fields fill slots 2 to 14. On
        // edit, the fields fill slots 1 to 13 and ID is bound directly to slot 14, so one run of
        // setter calls serves both statements.
        int i=1;
        try {
            preparedStmt = AMConnectionPool.getPreparedStatement(query);
            if(isEdit) {
                preparedStmt.setLong(14, actionId);
            } else {
                preparedStmt.setLong(i++, actionId);
            }
            String customParameters = restAPIActionDetails.getProperty("customParameters");
            String requestHeaders = restAPIActionDetails.getProperty("requestHeaders");
            // Parameters and headers are stored already decoded. getRestAPIActionDetails returns
            // them unchanged, and they are later parsed as JSON text.
            customParameters = FormatUtil.decodeSplCharacters(customParameters);
            requestHeaders = FormatUtil.decodeSplCharacters(requestHeaders);
            
            int sendResponseType = Integer.parseInt(restAPIActionDetails.getProperty("sendResponseType"));
            preparedStmt.setString(i++, restAPIActionDetails.getProperty("hookURL"));
            preparedStmt.setString(i++, restAPIActionDetails.getProperty("formSubmissionMethod"));
            preparedStmt.setString(i++, restAPIActionDetails.getProperty("payLoadType"));
            preparedStmt.setString(i++,customParameters );
            preparedStmt.setString(i++, requestHeaders);
            preparedStmt.setString(i++, restAPIActionDetails.getProperty("userAgent"));
            preparedStmt.setString(i++, username);
            preparedStmt.setString(i++, password);
            preparedStmt.setLong(i++,oAuthProviderId);
            // A mail action ID of 0 means no mail; executeAction compares these values with "0"
            // before sending.
            preparedStmt.setLong(i++, Long.parseLong(restAPIActionDetails.getProperty("successMailId")));
            preparedStmt.setLong(i++, Long.parseLong(restAPIActionDetails.getProperty("errorMailId")));
            preparedStmt.setInt(i++, sendResponseType);
            preparedStmt.setInt(i++, Integer.parseInt(restAPIActionDetails.getProperty("timeout")));
            // An UPDATE whose ID matches no row changes nothing and raises no error here.
            preparedStmt.execute();
        } catch (Exception e){
            // Keep the password out of the log
            Properties loggedDetails = (Properties) restAPIActionDetails.clone();
            loggedDetails.remove("password");
            AMLog.debug("RestAPIAction :: insertIntoRestAPIActionTable() | Error occurred in this method, Error message is : " + e.getMessage() + " Action Detials : " + loggedDetails);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(preparedStmt);
        }
    }

    /**
     * Joins with AM_ACTIONPROFILE to get the display name, so a row appears only when both tables
     * hold the ID. If nothing is found or a SQLException occurs, the Properties come back empty,
     * and executeAction takes that to mean the action is not configured.
     */
    public static Properties getRestAPIActionDetails(long actionId){
        Properties restAPIActionDetails = new Properties();
        ResultSet rs = null;
        String query = "SELECT NAME, URL, FORM_SUBMISSION_METHOD, PAYLOAD, CUSTOM_PARAMETERS, "
                + "REQUEST_HEADERS, USER_AGENT, USERNAME, "+DBQueryUtil.decode("PASSWORD")+"AS PASSWORD, OAUTH_PROVIDERID, "
                + "SUCCESS_EMAIL_ACTION_ID,ERROR_EMAIL_ACTION_ID,SEND_SUCCESS_RESPONSETYPE,TIMEOUT FROM AM_RESTAPI_ACTION, AM_ACTIONPROFILE "
                + "WHERE AM_RESTAPI_ACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.ID=" + actionId;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
                restAPIActionDetails.setProperty("displayName", rs.getString("NAME"));
                restAPIActionDetails.setProperty("hookURL", rs.getString("URL"));
                restAPIActionDetails.setProperty("formSubmissionMethod",rs.getString("FORM_SUBMISSION_METHOD"));
                restAPIActionDetails.setProperty("payLoadType",rs.getString("PAYLOAD"));
                String customParameter = rs.getString("CUSTOM_PARAMETERS") ;
                String requestHeaders = rs.getString("REQUEST_HEADERS");
                String username = rs.getString("USERNAME");
                String password = rs.getString("PASSWORD");
                String oAuthProvider = rs.getString("OAUTH_PROVIDERID");
                // Auth type is rebuilt from stored values. A provider ID other than -1 means
                // OAuth. Otherwise a non-empty username and password mean Basic / NTLM. Otherwise
                // authType stays unset and no credentials are added.
                if(!"-1".equals(oAuthProvider)){
                    restAPIActionDetails.setProperty("oAuthProvider",oAuthProvider);
                    restAPIActionDetails.setProperty("authType", "OAuth");
                }else if(!"".equals(username) && username!=null && !"".equals(password) && password!=null){
                    restAPIActionDetails.setProperty("username", username);
                    restAPIActionDetails.setProperty("password", password);
                    restAPIActionDetails.setProperty("authType", "Basic / NTLM");
                }
                restAPIActionDetails.setProperty("customParameters", customParameter);
                restAPIActionDetails.setProperty("requestHeaders", requestHeaders);
                restAPIActionDetails.setProperty("userAgent",rs.getString("USER_AGENT"));
                restAPIActionDetails.setProperty("successMailId",rs.getString("SUCCESS_EMAIL_ACTION_ID"));
                restAPIActionDetails.setProperty("errorMailId",rs.getString("ERROR_EMAIL_ACTION_ID"));
                restAPIActionDetails.setProperty("sendResponseType",rs.getString("SEND_SUCCESS_RESPONSETYPE"));
                restAPIActionDetails.setProperty("timeout", rs.getString("TIMEOUT"));
            }
        } catch (SQLException e) {
            AMLog.debug("RestAPIAction :: getRestAPIActionDetails() | Error occurred in this method,  Error message is : " + e.getMessage() + " Action id is : " + actionId);
            e.printStackTrace();
            return restAPIActionDetails;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return restAPIActionDetails;
    }

    /**
     * Runs one action and returns the same result table it was given, filled in. If the
     * configuration is missing, only success and message are set. Any exception is logged and the
     * partly filled result is returned. A null additionalInfo marks the call as a test run for the
     * mail step.
     */
    public static Hashtable<String, String> executeAction(int actionID, Hashtable result, Hashtable additionalInfo) {
        try {
            Properties restAPIActionDetails = getRestAPIActionDetails(actionID);
            if(!restAPIActionDetails.isEmpty()) {
                String hookURL = restAPIActionDetails.getProperty("hookURL");
                // For stored text whose part after :// is h:8443/a/b, hostDetails[0] is the
                // scheme, hostName becomes h, port becomes 8443 and uriPath becomes /a/b. Without
                // a port, port stays -1. StringTokenizer skips empty tokens, so doubled or
                // trailing slashes disappear from uriPath.
                String[] hostDetails = hookURL.split("://");
                // Only the exact lowercase scheme https turns on SSL.
                boolean isSSLEnabled = "https".equals(hostDetails[0]);
                StringTokenizer tokenizer = new StringTokenizer(hostDetails[1], "/");
                String hostName = tokenizer.nextToken();
                int port = -1;
                if (hostName.contains(":")) {
                    String[] hostNameAndPort = hostName.split(":");
                    hostName = hostNameAndPort[0];
                    port = Integer.parseInt(hostNameAndPort[1]);
                }
                StringBuffer uriPath = new StringBuffer();
                while (tokenizer.hasMoreElements()) {
                    uriPath.append("/").append(tokenizer.nextToken());
                }
                String username=null;
                String password=null;
                boolean isAuthenticationFailed= false;
                boolean isOAuth = "OAuth".equals(restAPIActionDetails.getProperty("authType"));
                Properties oAuthProperties= null;
                URLDatacollectorUtil url = new URLDatacollectorUtil(AMLog.getLogLevel()==4);
                if("Basic / NTLM".equals(restAPIActionDetails.getProperty("authType"))){
                    username = restAPIActionDetails.getProperty("username");
                    password = restAPIActionDetails.getProperty("password");
                }else if(isOAuth){
                    oAuthProperties = getOAuthProperties(restAPIActionDetails);
                    // An OAuth setup check failure skips the request entirely, but the mail step
                    // below still runs. It reads whatever success value result already holds,
                    // because this branch does not write one.
                    if("false".equals(oAuthProperties.get("success"))){
                        result.put("resultValue",  FormatUtil.getString("Failure"));
                        result.put("message",  oAuthProperties.get("message"));
                        isAuthenticationFailed= true;
                    }
                }
                if(!isAuthenticationFailed) {
                    // Configured headers are built first, so the Bearer header put next replaces
                    // any configured header whose key is exactly Authorization.
                    HashMap<String, String> headers = getHeaders(restAPIActionDetails);   
                    if(isOAuth){
                        int requestMethod = (int)oAuthProperties.get("RequestMethod");
                        // 1: access token is sent as a header
                        if(requestMethod == 1){    
                            headers.put("Authorization", "Bearer "+ oAuthProperties.getProperty("AccessToken"));
                        }
                    }
                    url.setHeaders(headers);
                    url.setURLResponseLevel(false);
                    // The payload is set after the headers. For form payloads with provider method
                    // 2, this call also adds the access token as a parameter.
                    url = setFormSubmissionDataType(url, restAPIActionDetails, result, isOAuth, oAuthProperties);
                    url.setConnectionTimeout(Integer.parseInt(restAPIActionDetails.getProperty("timeout")));
                    url.printHeaderAndParams(false);
                    result = getResponse(hostName, port, isSSLEnabled, username, password, uriPath.toString(), result, url, restAPIActionDetails.getProperty("displayName"));
                }
                // A missing mail ID counts as configured because null does not equal "0". Mail
                // goes out on success only when a success mail is configured, and on failure only
                // when an error mail is configured.
                boolean isSuccessMailIdConfigured = !"0".equals((String) restAPIActionDetails.get("successMailId"));
                boolean isErrorMailIdConfigured = !"0".equals((String) restAPIActionDetails.get("errorMailId"));
                boolean isActionExecutedSuccessfully = "true".equals(result.get("success"));
                if ((isActionExecutedSuccessfully && isSuccessMailIdConfigured) || (!isActionExecutedSuccessfully && isErrorMailIdConfigured)) {
                    boolean isTestAction = additionalInfo == null;
                    AMMailAction.sendMail(result, restAPIActionDetails, isTestAction, additionalInfo, actionID);
                }
            } else {
                // Reached when getRestAPIActionDetails returned nothing, either because no
                // matching row exists or because the query failed.
                result.put("success", "false");
                result.put("message", FormatUtil.getString("am.restapiaction.execute.empty.property",new String[]{String.valueOf(actionID)}));
                AMLog.logActionInfo("RestAPIAction :: executeAction() | RestAPIAction detail is empty for action id : " + actionID);
            }
        } catch (Exception e) {
            AMLog.logActionInfo("RestAPIAction :: executeAction() | Error occurred in this method, action id is : " + actionID + " Error message is : " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Loads the provider settings for the stored provider ID and checks them against the request
     * when the token must travel as form data (method 2). A GET is rejected, and a POST is
     * rejected unless the payload type is FORM. Rejection adds success "false" and a localized
     * message to the returned Properties. Other methods and request method 1 pass unchecked.
     */
    private static Properties getOAuthProperties(Properties restAPIActionDetails) {
        OAuthProviderUtil oauthUtil = new OAuthProviderUtil();
        Properties oAuthProperties = oauthUtil.getOAuthProps(Long.parseLong(restAPIActionDetails.getProperty("oAuthProvider")));
        int requestMethod = (int)oAuthProperties.get("RequestMethod");
        String formSubmissionMethod = restAPIActionDetails.getProperty("formSubmissionMethod");
        // 2: access token is sent as a form parameter
        if(requestMethod== 2){
            if("GET".equalsIgnoreCase(formSubmissionMethod)){
                AMLog.debug("RestAPIAction :: getOAuthProperties() - error : User is making a GET request to a URL in which the access tokebn has be sent as POST payload.");
                oAuthProperties.put("success","false");
                oAuthProperties.put("message",FormatUtil.getString("am.restapi.oauthprovider.method.error"));
                return oAuthProperties;
            }else if("POST".equalsIgnoreCase(formSubmissionMethod) && !"FORM".equalsIgnoreCase(restAPIActionDetails.getProperty("payLoadType"))){
                AMLog.debug("RestAPIAction :: getOAuthProperties() - error : User selected payload type which is not FORM with a OAuth provider which is configured to send authentication params as POST Form data.");
                oAuthProperties.put("success","false");
                oAuthProperties.put("message",FormatUtil.getString("am.restapi.oauthprovider.payload.error",new String[]{restAPIActionDetails.getProperty("payLoadType")}));
                return oAuthProperties;
            }
        }
        return oAuthProperties;
    }
    
    /**
     * Chooses the body builder by payLoadType: JSON, TEXT or XML are named explicitly, and any
     * other value, including FORM, is sent as URL-encoded key/value pairs. The replacevalues map
     * in result fills $ tags, and when it is null the stored text is sent unreplaced. The method
     * letter comes from getFormSubmissionType.
     */
    private static URLDatacollectorUtil setFormSubmissionDataType(URLDatacollectorUtil url,
            Properties restAPIActionDetails, Hashtable result, boolean isOAuth, Properties oAuthProperties) {

        String formSubmissionData = getFormSubmissionType(restAPIActionDetails.getProperty("formSubmissionMethod"));
        HashMap<String, String> replaceValues = (HashMap<String, String>) result.get("replacevalues");

        if ("JSON".equals(restAPIActionDetails.getProperty("payLoadType"))) {
            // generateJSON returns null when the text is not a valid JSON object, and that null is
            // passed on as the payload.
            JSONObject json = generateJSON(restAPIActionDetails, replaceValues);
            url.setFormSubmissionData(formSubmissionData, json);
        } else if ("TEXT".equals(restAPIActionDetails.getProperty("payLoadType"))) {
            String text = restAPIActionDetails.getProperty("customParameters");
            if (replaceValues != null) {
                // Runs before the general tag pass so this tag gets the remapped value. With the
                // global flag on, a severity that resolves to "5" is sent as "0", and any other
                // value is sent unchanged.
                if (DBUtil.getGlobalConfigValueasBoolean("am.restapiaction.clear.severity.custom") && text.contains("$SEVERITYASNUMBER")) {
                    String severity = FaultUtil.replaceAllDollarTags("$SEVERITYASNUMBER", replaceValues);
                    if ("5".equals(severity)) {
                        severity = "0";
                    }
                    text = text.replace("$SEVERITYASNUMBER", severity);
                }
                text = FaultUtil.replaceAllDollarTags(text, replaceValues);
            }
            url.setTextPayload(formSubmissionData, text);
        } else if ("XML".equals(restAPIActionDetails.getProperty("payLoadType"))) {
            String xml = restAPIActionDetails.getProperty("customParameters");
            if (replaceValues != null) {
                xml = FaultUtil.replaceAllDollarTags(xml, replaceValues);
            }
            url.setFormSubmissionData(formSubmissionData, xml);
        } else {
            // The access token is added as given, without the URLEncoder step applied to the other
            // pairs.
            HashMap<String, String> map = getCustomParamsWithReplaceTags(restAPIActionDetails, result);
            if(isOAuth){
                int requestMethod = (int)oAuthProperties.get("RequestMethod");
                if(requestMethod == 2){    
                    map.put("access_token",  oAuthProperties.getProperty("AccessToken"));
                }
            }
            url.setFormSubmissionData(formSubmissionData, map);
        }
        return url;
    }

    /**
     * Expects customParameters as a JSON array of objects. For example, [{"a":"1"},{"b":"x y"}]
     * becomes a=1 and b=x+y, each key and value URL-encoded. A repeated key keeps its first
     * position but takes the last value. "NA" or any text that is not a JSON array fails to parse,
     * and the JSONException leaves the map empty.
     */
    private static HashMap<String, String> getCustomParamsWithReplaceTags(Properties restAPIActionDetails, Hashtable result) {
        LinkedHashMap<String, String> returnMap = new LinkedHashMap<String, String>();
        String customParameter = restAPIActionDetails.getProperty("customParameters");
        HashMap<String, String> replaceValues = (HashMap<String, String>) result.get("replacevalues");
        if (customParameter != null && !customParameter.equals("NA")) {
            if (replaceValues != null) {
                // The message is JSON-escaped so its quotes cannot break the array text, then
                // HTML-unescaped so entities arrive as plain characters. This runs before the
                // general pass, which would otherwise insert the raw message.
                if (customParameter.contains("$RCAMESSAGE")) {
                    customParameter = customParameter.replace("$RCAMESSAGE", StringEscapeUtils.unescapeHtml4(StringEscapeUtils.escapeJson(FaultUtil.replaceAllDollarTags("$RCAMESSAGE", replaceValues))));
                }
                if (customParameter.contains("$RCAMSG_PLAINTEXT")) {
                    customParameter = customParameter.replace("$RCAMSG_PLAINTEXT", StringEscapeUtils.unescapeHtml4(StringEscapeUtils.escapeJson(FaultUtil.replaceAllDollarTags("$RCAMSG_PLAINTEXT", replaceValues))));
                }
                customParameter = FaultUtil.replaceAllDollarTags(customParameter, replaceValues);
            }
        }
        try {
            JSONArray customParameterArray = new JSONArray(customParameter);
            String key = "";
            String value = "";
            if (customParameterArray != null && !customParameter.equals("NA")) {
                JSONObject json = new JSONObject();
                for (int i = 0; i < customParameterArray.length(); i++) {
                    json = customParameterArray.getJSONObject(i);
                    Iterator keys = json.keys();
                    while (keys.hasNext()) {
                        key = (String) keys.next().toString();
                        value = json.getString(key);
                        returnMap.put(URLEncoder.encode(key), URLEncoder.encode(value));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnMap;
    }

    /**
     * Expects customParameters as one JSON object. Message tags are JSON-escaped, with no HTML
     * unescape here, unlike the form path. The result is null when the final text does not parse.
     */
    private static JSONObject generateJSON(Properties restAPIActionDetails, HashMap<String, String> replaceValues) {
        JSONObject json = null;
        String customParameter = restAPIActionDetails.getProperty("customParameters");

        if (replaceValues != null) {
            if (customParameter.contains("$RCAMESSAGE")) {
                customParameter = customParameter.replace("$RCAMESSAGE", StringEscapeUtils.escapeJson(FaultUtil.replaceAllDollarTags("$RCAMESSAGE",  replaceValues)));
            }
            if (customParameter.contains("$RCAMSG_PLAINTEXT")) {
                customParameter = customParameter.replace("$RCAMSG_PLAINTEXT", StringEscapeUtils.escapeJson(FaultUtil.replaceAllDollarTags("$RCAMSG_PLAINTEXT", replaceValues)));
            }
            if (customParameter.contains("$SHORT_MESSAGE")) {
                customParameter = customParameter.replace("$SHORT_MESSAGE", StringEscapeUtils.escapeJson(FaultUtil.replaceAllDollarTags("$SHORT_MESSAGE", replaceValues)));
            }
            // Same severity rule as the TEXT payload: with the flag on, "5" becomes "0" before the
            // remaining tags are replaced.
            if (DBUtil.getGlobalConfigValueasBoolean("am.restapiaction.clear.severity.custom") && customParameter.contains("$SEVERITYASNUMBER")) {
                String severity = FaultUtil.replaceAllDollarTags("$SEVERITYASNUMBER", replaceValues);
                if ("5".equals(severity)) {
                    severity = "0";
                }
                customParameter = customParameter.replace("$SEVERITYASNUMBER", severity);
            }
            // General replacement runs last, after the special tags have been substituted with
            // their escaped or remapped values.
            customParameter = FaultUtil.replaceAllDollarTags(customParameter, replaceValues);
        }

        try {
            json = new JSONObject(customParameter);
        } catch (JSONException e) {
            AMLog.logActionInfo("RestAPIAction :: generateJSON() - Error in generating JSON : Error message is : " + e.getMessage());
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Reads requestHeaders as a JSON array of objects and keeps insertion order. A user agent that
     * is set is added last under the lowercase key user-agent. If parsing fails, the headers
     * gathered so far are returned and the user agent is skipped, because it is added inside the
     * same try.
     */
    private static HashMap<String, String> getHeaders(Properties restAPIActionDetails) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        String key = "";
        String value = "";
        try {
            JSONArray requestHeadersArray = new JSONArray (restAPIActionDetails.getProperty("requestHeaders"));
            JSONObject json = new JSONObject();
            for(int i=0; i<requestHeadersArray.length(); i++) {
                json = requestHeadersArray.getJSONObject(i);
                Iterator keys = json.keys();
                while(keys.hasNext()) {
                    key = (String) keys.next().toString();
                    value = json.getString(key);
                    map.put(key, value);
                }
            }
            String userAgent = restAPIActionDetails.getProperty("userAgent");
            if(!"".equals(userAgent) && userAgent!=null){
                map.put("user-agent", userAgent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Maps the method name to the one-letter code URLDatacollectorUtil takes: GET G, POST P, PUT
     * U, DELETE D, PATCH A. Matching is case-sensitive, so an unlisted or lowercase name returns
     * an empty string, and a null name throws NullPointerException from the String switch.
     */
    private static String getFormSubmissionType(String formSubmissionMethod) {
        String methodType="";
        switch(formSubmissionMethod){
            case "GET":
                methodType = "G";
                break;
            case "POST":
                methodType = "P";
                break;
            case "PUT":
                methodType = "U";
                break;
            case "DELETE":
                methodType = "D";
                break;
            case "PATCH":
                methodType = "A";
                break;
        }
        return methodType;
    }

    /**
     * Sends the request and returns result with handleResponses' outcome plus the body, content
     * length and content type. These three keys are added on every path that reaches the end,
     * whatever the status.
     */
    public static Hashtable getResponse(String hostName, int port, boolean isSSLEnabled, String username, String password, String uriPath,
            Hashtable result, URLDatacollectorUtil url,String displayName) {
        HashMap hashMap  = new HashMap();
        boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
        String fqdnHostName = "";
        try {
            // The canonical name is used only in the proxy bypass check. If the host does not
            // resolve, it stays empty and only the hostName check counts.
            fqdnHostName = InetAddress.getByName(hostName).getCanonicalHostName();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        url.encodedPostPayload(true);
        // The request goes direct when the proxy is off, or when the non-proxy list matches the
        // host as given or its lowercased canonical name. Otherwise the proxy settings are loaded
        // and passed to getData.
        if (!isProxyRequired || HTTPConnection.matchNonProxy(hostName) || HTTPConnection.matchNonProxy(fqdnHostName.trim().toLowerCase())) {
            hashMap = url.getData(hostName, port, isSSLEnabled, username, password, uriPath, false, null, true);
        } else {
            Properties proxyprop = ProxyUtil.getProxyProps(true);
            hashMap = url.getData(hostName, port, isSSLEnabled, username, password, uriPath, true, proxyprop, true);
        }
        // Status handling runs first, so success and message are set before the response details
        // are added.
        result = handleResponses(hashMap, result,displayName, hostName);

        String htmlResponse = (String) hashMap.get("htmlresponse");
        String contentLength =  getContentLength(hashMap);
        // If no Content-Length can be parsed from the headers, the body's character count is used
        // instead, for example 57 for a 57-character body.
        contentLength  = contentLength !=null ? contentLength : String.valueOf(htmlResponse.length());
        String contentType =  getContentType(hashMap);
        contentType  = contentType !=null ? contentType : "text/html";
        result.put("htmlResponse", htmlResponse);
        result.put("contentLength", contentLength );
        result.put("contentType", contentType);
        return result;
    }

    /**
     * A null responseHeaders entry also ends in the catch and returns null.
     */
    private static String getContentLength(HashMap hashMap) {

        String contentLength = null;
        String responseHeaders = null;
        try {
            responseHeaders = (String) hashMap.get("responseHeaders") ;
            // Response headers arrive as escaped HTML text. Example: "Content-Length: 123&lt;br>"
            // cuts to ": 123", then to "123". A missing header makes indexOf return -1, substring
            // throws, and null is returned so getResponse falls back to the body length.
            contentLength = responseHeaders.substring(responseHeaders.indexOf("Content-Length"), responseHeaders.length());
            contentLength = contentLength.substring(contentLength.indexOf(":"), contentLength.indexOf("&lt;"));
            contentLength = contentLength.substring(2, contentLength.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentLength ;
    }

    /**
     * For a header text containing "Content-Type : application/json; charset=UTF-8", the cuts give
     * ": application/json" and then "application/json". If the searched text is missing, or no ";"
     * follows, indexOf returns -1, substring throws, and null is returned, so getResponse uses
     * text/html.
     */
    private static String getContentType(HashMap hashMap) {
        String contentType = null;
        String responseHeaders = null;
        try {
            responseHeaders = (String) hashMap.get("responseHeaders");
            contentType = responseHeaders.substring(responseHeaders.indexOf("Content-Type "), responseHeaders.length());
            contentType = contentType.substring(contentType.indexOf(":"), contentType.indexOf(";"));
            contentType = contentType.substring(2, contentType.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentType;
    }
    /**
     * Sorts the response by its status. A 2xx code sets success and the body as the message. A 404
     * sets a localized text. A code of 0 or less counts as a transport error and records
     * errorCode. Any other code records responseCode with a localized text. resultValue starts as
     * Failure and is changed only for 2xx. message is never null.
     */
    public static Hashtable handleResponses(HashMap<String, Object> hashMap, Hashtable result, String displayName, String hostName){
        String response =""; 
        result.put("resultValue",  FormatUtil.getString("Failure"));
        // A missing or non-numeric responsecode throws here. getResponse does not catch it, so
        // executeAction's handler logs it.
        int responseCode = Integer.parseInt((String)hashMap.get("responsecode"));
        if(responseCode >= 200 && responseCode < 300){
            response = (String) hashMap.get("htmlresponse");
            result.put("success", "true");
            result.put("responseCode", responseCode);
            result.put("resultValue",  FormatUtil.getString("Success"));
            AMLog.info("RestAPIAction :: handleResponses() - Response message is : " + hashMap);
        } else if (responseCode == 404) {
            response = FormatUtil.getString("404");
            result.put("success", "false");
            result.put("responseCode", responseCode);
            AMLog.logActionInfo("RestAPIAction :: handleResponses() - Response message is : " + hashMap);
        } else {
            result.put("success", "false");
            if (responseCode <= 0) {
                // The error code is read from errorCode first, then error_code. If both are
                // absent, parseInt(null) throws NumberFormatException.
                String errorcode = hashMap.get("errorCode") != null ? (String) hashMap.get("errorCode") : (String) hashMap.get("error_code");
                int errorCode = Integer.parseInt(errorcode);
                if (errorCode == 5401) {
                    response = FormatUtil.getString("am.restapiaction.url.notreachable.text");
                } else if (errorCode == 5301) {
                    // Code 5301 is the only error message built with the host name as an argument.
                    // Other codes use the eum.dc.errorcode key with no arguments, except 5401,
                    // which has its own text.
                    response = FormatUtil.getString("eum.dc.errorcode." + errorCode, new String[]{hostName});
                } else {
                    response = FormatUtil.getString("eum.dc.errorcode." + errorCode);
                }
                result.put("errorCode", errorCode);
            } else {
                if (responseCode == 401) {
                    response = FormatUtil.getString("Authentication failed");
                } else {
                    // Other statuses use the status number as the message key, so a 500 looks up
                    // "500".
                    response = FormatUtil.getString(String.valueOf(responseCode));
                }
                result.put("responseCode", responseCode);
            }
            AMLog.logActionInfo("RestAPIAction :: handleResponses() - Response message is : " + hashMap);
        }
        result.put("message", response != null ? response : "");
        return result;
    }
}
