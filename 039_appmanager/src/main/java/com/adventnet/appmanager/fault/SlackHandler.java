/*
 * Talks to the Slack Web API for an alert action: it exchanges an OAuth code for a token, checks a
 * token and stores the workspace details, lists channels and members for selection, and posts an
 * alert message. Every request goes through getResponse, which splits host and port from
 * SlackConstant.SLACK_URL and makes either a proxied or a direct call. Most callers pass its raw
 * result to handleResponse, which turns the HTTP status into a JSON object with a string "success"
 * flag and, on failure, a localized "message". Callers test "success" first and then Slack's own
 * boolean "ok", throwing SlackException with Slack's "error" when ok is false.
 */
package com.adventnet.appmanager.fault;

import HTTPClient.HTTPConnection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so calls share nothing but the settings read through
 * SlackActionUtil, SlackConstant and DBUtil.
 */
public class SlackHandler {
    
    /**
     * Exchanges an OAuth authorization code for an access token by posting the client id, secret
     * and code as form fields to /api/oauth.access. If the transport or HTTP status fails (success
     * "false"), it throws a plain Exception with the localized message. If Slack marks the reply
     * ok=false, it throws SlackException with Slack's error string. Otherwise it returns the
     * access_token field.
     */
    public static String getAccessToken(String authCode) throws Exception{
        
        HashMap<String, String> headersMap = new HashMap<>();
        headersMap.put("Content-Type", "application/x-www-form-urlencoded");
        
        HashMap<String, String> UrlParams = new HashMap<>();
        UrlParams.put("client_id", SlackConstant.getClientId());
        UrlParams.put("client_secret", SlackConstant.getClientSecret());
        UrlParams.put("code", authCode);
        
        HashMap<String, Object> response = getResponse(headersMap, UrlParams, "/api/oauth.access");
        
        JSONObject jsonResponse = handleResponse(response);
        
        if("true".equals(jsonResponse.getString("success"))){
            if(!jsonResponse.getBoolean("ok")){
                throw new SlackException(jsonResponse.getString("error"));
            }
            else{
                return jsonResponse.getString("access_token");
            }
        }
        else{
            throw new Exception(jsonResponse.getString("message"));
        }
    }
    
    /**
     * Calls /api/auth.test with the token as a Bearer header to check it and fetch the workspace
     * details, then stores them with the token, updating the stored details when isUpdate is true
     * and saving them otherwise. It parses the body directly without handleResponse, so the HTTP
     * status is not checked and a body that is not JSON raises JSONException. The parsed auth.test
     * reply is returned.
     */
    public static JSONObject integrateAPM(String accessToken, boolean isUpdate) throws JSONException, SlackException{
        
        HashMap<String, String> headersMap = new HashMap<>();
        headersMap.put("Authorization", "Bearer "+accessToken);
        
        HashMap<String, Object> response = getResponse(headersMap, null, "/api/auth.test");
        
        JSONObject jsonResponse = new JSONObject((String) response.get("htmlresponse"));
        
        if(!jsonResponse.getBoolean("ok")){
            throw new SlackException(jsonResponse.getString("error"));
        }
        
        if(isUpdate){
            SlackActionUtil.updateSlackDetailsToDB(accessToken, jsonResponse);
        }
        else{
            SlackActionUtil.saveSlackDetailsToDB(accessToken, jsonResponse);
        }
        return jsonResponse;
    }
    
    /**
     * Sends one request to the Slack host on uriPath with the given headers and form fields, and
     * returns the collector's result map. Callers read "responsecode" and "htmlresponse" from it,
     * and on connection errors an error code. urlParams is null for calls without form fields, and
     * a null headersMap skips setHeaders.
     */
    private static HashMap<String, Object> getResponse(HashMap<String, String> headersMap, HashMap<String, String> urlParams, String uriPath){
        URLDatacollectorUtil url = new URLDatacollectorUtil(AMLog.getLogLevel() == 4 ? true : false);
        url.setFormSubmissionData("P", urlParams);
        boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
        if(headersMap != null){
            url.setHeaders(headersMap);
        }
        HashMap<String, Object> hashMap = null;
        String fqdnHostName = SlackActionUtil.getfqdnHostName();
        String slackHost = SlackConstant.SLACK_URL;
        // Stays -1 when SLACK_URL has no port part. For example "slack.com:8443" gives host
        // "slack.com" and port 8443. A colon at index 0 is not split off because the check needs
        // indexOf > 0, and a non-numeric port raises NumberFormatException.
        int slackPort = -1;
        if (slackHost.indexOf(':') > 0) {
            slackPort = Integer.parseInt(slackHost.substring(slackHost.indexOf(':') + 1));
            slackHost = slackHost.substring(0, slackHost.indexOf(':'));
        }
        // The proxy is used only when the global "useproxy" setting is on and neither the Slack
        // host nor this server's host name matches the non-proxy list.
        if (isProxyRequired && !HTTPConnection.matchNonProxy(slackHost) && !HTTPConnection.matchNonProxy(fqdnHostName.trim().toLowerCase())) {
            Properties proxyprop = ProxyUtil.getProxyProps(true);
            hashMap = url.getData(slackHost, slackPort, true, null, null, uriPath, true, proxyprop);
        } else {
            hashMap = url.getData(slackHost, slackPort, true, null, null, uriPath);
        }

        return hashMap;
    }
    
    /**
     * Reads the saved token, lists channels through /api/channels.list and turns each one into a
     * Properties with "label" set to the name and "value" set to name + "_DEL_" + id. For example
     * a channel named "general" with id "C01" gives value "general_DEL_C01". Channels missing a
     * name or id are skipped, so the list can be shorter than Slack's array or empty.
     */
    public static ArrayList<Properties> getChannelList() throws JSONException, SlackException{
        
        ArrayList<Properties> channelsList = new ArrayList<>();
        String authToken = SlackActionUtil.getAuthToken();
        
        HashMap<String, String> headersMap = new HashMap<>();
        headersMap.put("Content-Type", "application/x-www-form-urlencoded");
        authToken = URLEncoder.encode(authToken);
        headersMap.put("Authorization", "Bearer "+authToken);
        
        HashMap<String, Object> response = getResponse(headersMap, null, "/api/channels.list");
        JSONObject htmlResponse = handleResponse(response);
        if("true".equals(htmlResponse.getString("success"))){
            if(!htmlResponse.getBoolean("ok")){
                throw new SlackException(htmlResponse.getString("error"));
            }
            JSONArray channelArray = htmlResponse.getJSONArray("channels");
            JSONObject channelDetailsInJson = new JSONObject();
            for(int i=0; i<channelArray.length(); i++){
                Properties channelDetail = new Properties();
                channelDetailsInJson = channelArray.getJSONObject(i);
                String channelName = (channelDetailsInJson.has("name"))?channelDetailsInJson.getString("name"):null;
                String channelId = (channelDetailsInJson.has("id"))?channelDetailsInJson.getString("id"):null;
                if( channelName != null && channelId != null){
                    channelDetail.setProperty("label", channelName);
                    channelDetail.setProperty("value", channelName+"_DEL_"+channelId);
                    channelsList.add(channelDetail);
                }
            } 
        }
        else{
            // A failed transport or HTTP status surfaces here as SlackException carrying
            // handleResponse's localized message, while getAccessToken throws a plain Exception
            // for the same case.
            throw new SlackException(htmlResponse.getString("message"));
        }
        return channelsList;
    }
    
    /**
     * Follows the same steps as getChannelList against /api/users.list, but the label comes from
     * each member's "real_name". Members without real_name or id are dropped.
     */
    public static ArrayList<Properties> getMemberList() throws JSONException, SlackException{
        
        ArrayList<Properties> memberList = new ArrayList<>();
        String authToken = SlackActionUtil.getAuthToken();
        
        HashMap<String, String> headersMap = new HashMap<>();
        headersMap.put("Content-Type", "application/x-www-form-urlencoded");
        headersMap.put("Authorization", "Bearer "+authToken);
        
        HashMap<String, Object> response = getResponse(headersMap, null, "/api/users.list");
        JSONObject htmlResponse = handleResponse(response);
        
        if("true".equals(htmlResponse.getString("success"))){
            if(!htmlResponse.getBoolean("ok")){
                throw new SlackException(htmlResponse.getString("error"));
            }
            JSONArray memberArray = htmlResponse.getJSONArray("members");
            JSONObject memberDetailsInJson = new JSONObject();
            for(int i=0; i<memberArray.length(); i++){
                Properties memberDetail = new Properties();
                memberDetailsInJson = memberArray.getJSONObject(i);
                String memberName = (memberDetailsInJson.has("real_name"))?memberDetailsInJson.getString("real_name"):null;
                String memberId = (memberDetailsInJson.has("id"))?memberDetailsInJson.getString("id"):null;
                if( memberName != null && memberId != null){
                    memberDetail.setProperty("label", memberName);
                    memberDetail.setProperty("value", memberName+"_DEL_"+memberId);
                    memberList.add(memberDetail);
                }
            } 
        }
        else{
            throw new SlackException(htmlResponse.getString("message"));
        }
        return memberList;
    }
    
    /**
     * Turns the collector's result map into a JSONObject whose string field "success" is "true"
     * only for HTTP 200. In that case the body itself is parsed as JSON and the flag and
     * "responseCode" are added to it, so Slack's own fields such as ok and error stay readable.
     * Any other status yields a new object with success "false" and a localized "message".
     * "responsecode" must be a numeric string, or parsing throws NumberFormatException.
     */
    private static JSONObject handleResponse(HashMap<String, Object> response) throws JSONException{
        JSONObject responseJson = new JSONObject();
        int responseCode = Integer.parseInt((String) response.get("responsecode"));
        if(responseCode == 200){
            responseJson = new JSONObject((String) response.get("htmlresponse"));
            responseJson.put("success", "true");
            responseJson.put("responseCode",responseCode);
            if( AMLog.getLogLevel() == 4 ){
                // the access token of an OAuth reply is kept out of the log
                JSONObject loggedResponse = new JSONObject(responseJson.toString());
                loggedResponse.remove("access_token");
                AMLog.logActionInfo("SlackHandler :: handleResponses() - Response message is : "+loggedResponse);	
            }
        } else if (responseCode == 404) {
            responseJson.put("message", FormatUtil.getString("404"));
            responseJson.put("success", "false");
            responseJson.put("responseCode",responseCode);
            AMLog.logActionInfo("SlackHandler :: handleResponses() - Response message is : "+response);
        } else {
            responseJson.put("success", "false");
            // For a code of zero or below, the message comes from the collector's error code, read
            // under "errorCode" or else "error-code", and no "responseCode" is stored. If both
            // keys are missing or non-numeric, Integer.parseInt throws NumberFormatException.
            if(responseCode <= 0 ){
                String errorcode = (String)response.get("errorCode");
                errorcode = errorcode != null ? errorcode : (String)response.get("error-code");
                int errorCode = Integer.parseInt(errorcode);
                // 5401 and 5301 get their own messages, the latter with "slack.com" filled in as
                // its argument. Other codes map to the key "eum.dc.errorcode." plus the number,
                // e.g. 5302 gives "eum.dc.errorcode.5302".
                if (errorCode == 5401) {
                    responseJson.put("message", FormatUtil.getString("webclient.fault.internet.failure.text"));                    
                }else if( errorCode == 5301){
                    responseJson.put("message", FormatUtil.getString("eum.dc.errorcode."+errorCode,new String[]{"slack.com"}));
                }else{
                    responseJson.put("message", FormatUtil.getString("eum.dc.errorcode."+errorCode));
                }
            }else {
                if (responseCode == 401) {
                    responseJson.put("message", FormatUtil.getString("Authentication failed"));
                } else if (responseCode == 615) {
                    // For 615 an extra reason text is appended after the text for the status
                    // itself.
                    responseJson.put("message", FormatUtil.getString(String.valueOf(responseCode)) + FormatUtil.getString("am.webclient.615.reason"));
                } else {
                    responseJson.put("message", FormatUtil.getString(String.valueOf(responseCode)));
                }
                responseJson.put("responseCode", responseCode);
            }
            AMLog.logActionInfo("SlackHandler :: handleResponses() - Response message is : "+response);
        }
        return responseJson;
    }
    
    /**
     * Posts the alert for one Slack action to /api/chat.postMessage and records the outcome in
     * result, which is both changed and returned. "resultValue" starts as the localized Success. A
     * failed status, an ok=false reply or any exception overwrites it with Failure and also sets
     * success "false" and a "message". No Exception propagates out of the method.
     */
    public static Hashtable executeAction(long actionId, Hashtable result,Hashtable additionalInfo){
        Properties slackDetails = null;
        result.put("resultValue", FormatUtil.getString("Success"));
        try{
            slackDetails = SlackActionUtil.getSlackActionDetails(actionId);
            
            String authToken = SlackActionUtil.getAuthToken();
            
            HashMap<String, String> headersMap = new HashMap<>();
            headersMap.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            
            JSONArray attachments = new JSONArray();
            JSONObject json = new JSONObject();
            
            String titleMessage = slackDetails.getProperty("titleMessage");
            String monitorDetailsPageURL = SlackActionUtil.getMonitorDetailsPageURL(result, additionalInfo);
            String detailMessage = slackDetails.getProperty("detailMessage");
            // Placeholders are substituted, and <br> turned into newlines, only when result
            // carries "replacevalues"; otherwise the stored title and detail text are sent as they
            // are. Substitution runs first, so any <br> inside substituted values is also
            // converted and parseRootCauseMsg sees the final text.
            HashMap<String, String> replaceValues = (HashMap)result.get("replacevalues");
            if(replaceValues!=null){
                titleMessage = FaultUtil.replaceAllDollarTags(titleMessage ,  replaceValues);
                detailMessage = FaultUtil.replaceAllDollarTags(detailMessage ,  replaceValues);
                detailMessage = detailMessage.replace("<br>", "\n");
                
                titleMessage = AMActionExecuter.parseRootCauseMsg(titleMessage);
                detailMessage = AMActionExecuter.parseRootCauseMsg(detailMessage);
            }
            // The message is one attachment whose title links to the monitor details page and
            // whose text is the detail message.
            json.put("title", titleMessage);
            json.put("title_link", monitorDetailsPageURL);
            json.put("text", detailMessage);
            attachments.put(json);
            
            HashMap<String, String> paramsMap = new HashMap<>();
            // Here the token travels as a form field, not as the Bearer header the other requests
            // use.
            paramsMap.put("token", authToken);
            // When sendTo is 2, the stored id is sent as a user to /api/im.open and replaced by
            // the returned direct-message channel id. A non-numeric sendTo makes parseInt throw,
            // and the action then fails through the generic catch.
            if( 2 == Integer.parseInt(slackDetails.getProperty("sendTo"))){
                slackDetails = getUserChannelId(slackDetails, authToken);
            }
            paramsMap.put("channel", slackDetails.getProperty("userOrChannelId"));
            // The attachments JSON is URL-encoded before it is put into the form data.
            paramsMap.put("attachments", URLEncoder.encode(attachments.toString()));
            
            HashMap<String, Object> response = getResponse(headersMap, paramsMap, "/api/chat.postMessage");
            JSONObject htmlResponse = handleResponse(response);

            if("true".equals(htmlResponse.getString("success"))){
                // Throwing here hands Slack's error text to the SlackException handler below,
                // which records it as the message.
                if(!htmlResponse.getBoolean("ok")){
                    throw new SlackException(htmlResponse.getString("error"));
                }
                result.put("success","true");
            }
            else{
                result.put("success","false");
                result.put("message",htmlResponse.getString("message"));
                result.put("resultValue", FormatUtil.getString("Failure"));
                AMLog.logActionInfo("SlackHandler :: executeAction() - Action Execution failed. response is : "+htmlResponse);
            }
        }
        catch(SlackException e){
            e.printStackTrace();
            result.put("success","false");
            // getI18nMessage supplies the message stored in result for Slack-side errors, while
            // the log line uses getMessage.
            result.put("message",e.getI18nMessage());
            result.put("resultValue", FormatUtil.getString("Failure"));
            AMLog.logActionInfo("SlackHandler :: executeAction() - Error occured while execute the action. Action id is : "+actionId+" Error message is : "+e.getMessage());                    
        }
        catch(Exception e){ 
            e.printStackTrace();
            result.put("success","false");
            result.put("message",e.getMessage() != null ? e.getMessage() : e.toString());
            result.put("resultValue", FormatUtil.getString("Failure"));
            AMLog.logActionInfo("SlackHandler :: executeAction() - Error occured while execute the action. Action id is : "+actionId+" Error message is : "+e.getMessage());           
        }
        return result;
    }
    
    /**
     * Opens a direct-message conversation with the user named by "userOrChannelId" through
     * /api/im.open. On ok=true it overwrites that property in the same Properties object with the
     * returned channel id. Failures and exceptions are only logged and the object is returned
     * unchanged, so executeAction then posts to the original user id.
     */
    private static Properties getUserChannelId(Properties slackDetails, String authToken){
        try{
            HashMap<String, String> headersMap = new HashMap<>();
            headersMap.put("Content-Type", "application/x-www-form-urlencoded");
            headersMap.put("Authorization", "Bearer "+authToken);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("user", slackDetails.getProperty("userOrChannelId"));

            HashMap<String, Object> response = getResponse(headersMap, paramsMap, "/api/im.open");
            JSONObject htmlResponse = new JSONObject((String) response.get("htmlresponse"));
            
            if(htmlResponse.getBoolean("ok")){
                JSONObject userId = htmlResponse.getJSONObject("channel");
                slackDetails.put("userOrChannelId", userId.getString("id"));
            }
            else{
                AMLog.logActionInfo("SlackHandler :: getUserChannelId() - Response is : "+htmlResponse);
            }
        }
        catch(Exception e){
            e.printStackTrace();
            AMLog.logActionInfo("SlackHandler :: getUserChannelId() - Error occured. Error message is : "+e.getMessage());
        }
        return slackDetails;
    }
}
