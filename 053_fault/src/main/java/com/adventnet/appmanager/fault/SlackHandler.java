/*
 * Sends requests to the Slack Web API on slack.com through a shared helper that posts form data,
 * using the configured proxy when required, and turns the raw reply into a JSON object that
 * carries a "success" flag and a localized "message". getAccessToken trades an OAuth code for
 * tokens, and integrateAPM checks a user token with auth.test before storing both tokens and the
 * identity reply. getChannelList and getMemberList turn conversations.list and users.list into
 * label/value Properties for selection lists. executeAction fills a configured action's templates
 * and posts them as one attachment with chat.postMessage, first opening a direct-message channel
 * when the target is a user. The list and post calls read their tokens through SlackActionUtil
 * instead of taking them as arguments.
 */
package com.adventnet.appmanager.fault;

import HTTPClient.HTTPConnection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class corresponds to Accessing Slack API
 *
 */
public class SlackHandler {

         /**
          * Sends the client id, secret and authorization code as form fields to oauth.v2.access.
          * Failure is checked at two levels: a transport or HTTP failure, shown by "success" not
          * being "true", becomes a plain Exception with the localized message, while an HTTP 200
          * whose body has "ok" false becomes a SlackException carrying Slack's error code. The
          * returned body also holds the "success" and "responseCode" keys added by handleResponse.
          */
         public static JSONObject getAccessToken(String authCode)throws Exception{
	    HashMap<String, String> headersMap = new HashMap<String, String>();
	    headersMap.put("Content-Type", "application/x-www-form-urlencoded");
	    HashMap<String, String> UrlParams = new HashMap<String, String>();
	    UrlParams.put("client_id", SlackConstant.getClientId());
	    UrlParams.put("client_secret", SlackConstant.getClientSecret());
	    UrlParams.put("code", authCode);
	    HashMap<String,Object> response = getResponse(headersMap,UrlParams,"/api/oauth.v2.access");	    
	    JSONObject jsonResponse = SlackHandler.handleResponse(response);
	    if("true".equals(jsonResponse.getString("success"))){
		if(!jsonResponse.getBoolean("ok")){    
		    throw new SlackException(jsonResponse.getString("error"));
		}
	    }else{
		throw new Exception(jsonResponse.getString("message"));
	    }
	    return jsonResponse;
	 }
	 
	// Create or update internal integration (which will be used to authenticate API calls within action)
	public static JSONObject integrateAPM(String botToken,String userToken,boolean isUpdate)throws JSONException,SlackException{
	    HashMap<String, String> headersMap = new HashMap<String, String>();
	    headersMap.put("Authorization","Bearer "+userToken);
	    // The reply is parsed straight from "htmlresponse" without handleResponse, so HTTP status
	    // and transport errors are not turned into a message here and only the body's "ok" flag is
	    // checked. Only the user token is tested, and the bot token is stored as given.
	    HashMap<String, Object> response = getResponse(headersMap,null,"/api/auth.test");
	    JSONObject jsonResponse = new JSONObject((String) response.get("htmlresponse"));
	    if(!jsonResponse.getBoolean("ok")){
		throw new SlackException(jsonResponse.getString("error"));
	    }
	    // Both branches receive the two tokens and the auth.test reply, which holds the identity
	    // data to persist.
	    if(isUpdate){
		SlackActionUtil.updateSlackDetailsToDB(botToken,userToken,jsonResponse);
	    }else{
		SlackActionUtil.saveSlackDetailsToDB(botToken,userToken,jsonResponse);
	    }
	    return jsonResponse;
	 }

        /**
         * Returns the raw map from URLDatacollectorUtil, whose "responsecode", "htmlresponse" and
         * "errorCode"/"error-code" entries handleResponse reads. Verbose collector output is
         * turned on only at log level 4. urlParams may be null, as integrateAPM and getMemberList
         * pass, and null headers are simply not set.
         */
        private static HashMap<String,Object> getResponse(HashMap<String, String> headersMap,HashMap<String,String> urlParams,String uriPath){	
		    URLDatacollectorUtil url=new URLDatacollectorUtil(AMLog.getLogLevel()==4?true:false);
		    url.setFormSubmissionData("P", urlParams);//for doPost method
		    boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
		    if(headersMap!=null){
			url.setHeaders(headersMap);
		    }
		    HashMap<String,Object> hashMap=null;
		    String fqdnHostName = SlackActionUtil.getfqdnHostName();
		    // The proxy is used only when the global "useproxy" setting is on and neither
		    // slack.com nor this server's host name matches the non-proxy list; otherwise the
		    // request goes direct.
		    if(isProxyRequired && !HTTPConnection.matchNonProxy("slack.com") && !HTTPConnection.matchNonProxy(fqdnHostName.trim().toLowerCase())){
			Properties proxyprop = ProxyUtil.getProxyProps(true);
			hashMap=url.getData("slack.com",-1, true,null, null, uriPath, true, proxyprop);
		    }else{
			hashMap=url.getData("slack.com",-1, true,null, null, uriPath);
		    }		    
		    return hashMap;
	    }
		
        /**
         * The bot token is preferred. Only with it is a "types" filter sent that asks for both
         * public and private channels, and with the user-token fallback no filter is sent.
         * Channels missing a name or id are skipped, and each kept channel's value joins both
         * parts, for example name "general" and id "C01" give "general_DEL_C01", so later code can
         * recover the id.
         */
        public static ArrayList<Properties> getChannelList() throws JSONException, SlackException{
	    ArrayList<Properties> channelsList = new ArrayList<Properties>();
	    HashMap<String, String> paramsMap = null;
	    String authToken = SlackActionUtil.getBotAuthToken();
	    
	    if(authToken == null){
		authToken = SlackActionUtil.getUserAuthToken();
	    }else{
		paramsMap = new HashMap<String, String>();
		paramsMap.put("types", "public_channel,private_channel");
	    }
	    HashMap<String, String> headersMap = new HashMap<String, String>();
	    headersMap.put("Content-Type", "application/x-www-form-urlencoded");
	    // The token is URL-encoded before it goes into the Authorization header, which the other
	    // methods do not do.
	    authToken = URLEncoder.encode(authToken);
	    headersMap.put("Authorization","Bearer "+authToken);
	    HashMap<String, Object> response = getResponse(headersMap,paramsMap,"/api/conversations.list");
	    JSONObject htmlResponse = SlackHandler.handleResponse(response);
	    if("true".equals(htmlResponse.getString("success"))){
		if(htmlResponse.getBoolean("ok")){
		    JSONArray channelArray= (JSONArray)htmlResponse.getJSONArray("channels");
		    JSONObject channelDetailsInJson = new JSONObject();
		    // One Properties object is built per JSON entry, and it is added to the list only when
		    // both fields are present.
		    for (int i = 0; i < channelArray.length(); i++) {
			 Properties channelDetail = new Properties();
			 channelDetailsInJson = (JSONObject)channelArray.getJSONObject(i);	
			 String channelName = channelDetailsInJson.has("name")? channelDetailsInJson.getString("name"):null;
			 String channelId = channelDetailsInJson.has("id")? channelDetailsInJson.getString("id"):null;		
			 if(channelName!=null && channelId!=null){
			    channelDetail.setProperty("label", channelName);
			    channelDetail.setProperty("value", channelName+"_DEL_"+channelId);
			    channelsList.add(channelDetail);
			 }			 
		    }
		}else{
		    throw new SlackException(htmlResponse.getString("error"));
		}
	    }else{
		throw new SlackException(htmlResponse.getString("message"));
	    }	    
	    return channelsList;
        }
	
	/**
	 * Unlike getChannelList, no query parameters are sent with either token. Members flagged
	 * is_bot, and those lacking real_name or id, are left out. The value follows the same
	 * name_DEL_id form, for example "Ann Lee_DEL_U07".
	 */
	public static ArrayList<Properties> getMemberList() throws JSONException, SlackException{
	    ArrayList<Properties> memberList = new ArrayList<Properties>();
	    String authToken = SlackActionUtil.getBotAuthToken();
	    if(authToken == null){
		authToken = SlackActionUtil.getUserAuthToken();
	    }
	    HashMap<String, String> headersMap = new HashMap<String, String>();
	    headersMap.put("Content-Type", "application/x-www-form-urlencoded");
	    headersMap.put("Authorization","Bearer "+authToken);
	    HashMap<String, Object> response = getResponse(headersMap,null,"/api/users.list");
	    JSONObject htmlResponse = SlackHandler.handleResponse(response);
	    if("true".equals(htmlResponse.getString("success"))){
		if(htmlResponse.getBoolean("ok")){
		    JSONArray memberArray= (JSONArray)htmlResponse.getJSONArray("members");
		    JSONObject memberDetailsInJson = new JSONObject();
		    for (int i = 0; i < memberArray.length(); i++) {
			 Properties memberDetail = new Properties();
			 memberDetailsInJson = (JSONObject)memberArray.getJSONObject(i);	
			 boolean isBotUser = memberDetailsInJson.has("is_bot")? memberDetailsInJson.getBoolean("is_bot"):false;
			 String memberName = memberDetailsInJson.has("real_name")? memberDetailsInJson.getString("real_name"):null;
			 String memberId = memberDetailsInJson.has("id")? memberDetailsInJson.getString("id"):null;		
			 if(memberName!=null && memberId!=null && !isBotUser){
			    memberDetail.setProperty("label", memberName);
			    memberDetail.setProperty("value", memberName+"_DEL_"+memberId);
			    memberList.add(memberDetail);
			 }			 
		    }
		}else{
		    throw new SlackException(htmlResponse.getString("error"));
		}
	    }else{
		throw new SlackException(htmlResponse.getString("message"));
	    }	    
	    return memberList;
	   }
    
	/**
	 * Turns the raw collector map into a JSON object whose string "success" key callers test. On
	 * 200 the body is parsed and "success" and "responseCode" are added. On 404 a localized
	 * not-found message is set. Any other code sets success "false" and a message chosen by
	 * status. "responsecode" must hold an integer string, or parseInt throws.
	 */
	private static JSONObject handleResponse(HashMap<String, Object> response) throws JSONException {
	    JSONObject responseJson = new JSONObject();
	    int responseCode = Integer.parseInt((String)response.get("responsecode"));
	    if(responseCode == HttpURLConnection.HTTP_OK){
		responseJson = new JSONObject((String) response.get("htmlresponse"));
		responseJson.put("success", "true");
		responseJson.put("responseCode", responseCode);
		// token responses are not logged
		if(AMLog.getLogLevel() == 4 && !responseJson.has("access_token") && !responseJson.has("authed_user")){
		    AMLog.logActionInfo("SlackHandler :: handleResponses() - Response message is : "+response);
		}
	    }else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND){
		responseJson.put("message", FormatUtil.getString("404"));
		responseJson.put("success", "false");
		responseJson.put("responseCode", responseCode);
		AMLog.logActionInfo("SlackHandler :: handleResponses() - Response message is : "+response);
	    }else{
		responseJson.put("success", "false");
		// A response code of zero or below means the request never got an HTTP reply. The detail
		// then comes from "errorCode", or from "error-code" when that is absent, and at least one
		// of them must hold an integer. In this branch no responseCode is added.
		if(responseCode<=0) {
		    String errorcode = (String) response.get("errorCode");
		    errorcode = errorcode == null ? (String) response.get("error-code"):errorcode;
		    int errorCode = Integer.parseInt(errorcode);
		    if(errorCode == 5401) {
			responseJson.put("message", FormatUtil.getString("webclient.fault.internet.failure.text"));
		    }
		    else if (errorCode == 5301) {
				// Code 5301 takes the host name as a message argument. Any other code, for example
				// 5200, looks up the key "eum.dc.errorcode.5200".
				responseJson.put("message", FormatUtil.getString("eum.dc.errorcode." + errorCode,new String[]{"slack.com"}));
		    }
		    else {
			responseJson.put("message", FormatUtil.getString("eum.dc.errorcode." + errorCode));
		    }
		}else{
		    if(responseCode == HttpURLConnection.HTTP_UNAUTHORIZED){
			responseJson.put("message", FormatUtil.getString("Authentication failed"));
		    }else if(responseCode == 615) {
			// For 615 the status text and a separate reason text are joined into one message.
			responseJson.put("message", FormatUtil.getString(String.valueOf(responseCode))+FormatUtil.getString("am.webclient.615.reason"));
		    }
		    else{
			responseJson.put("message", FormatUtil.getString(String.valueOf(responseCode)));
		    }
		    responseJson.put("responseCode", responseCode);
		}
		AMLog.logActionInfo("SlackHandler :: handleResponses() - Response message is : "+response);
	    }
	    return responseJson;
    }
	    
        /**
         * Never throws. The given result table is filled in and returned. "resultValue" starts as
         * Success and is replaced by Failure on any failure path. A sendAs of 1 selects the bot
         * token and any other value selects the user token. sendAs and sendTo must parse as
         * integers, or the generic catch records a failure.
         */
        public static Hashtable executeAction(long actionId,Hashtable result,Hashtable additionalInfo){
	    Properties slackDetails = null;
	    result.put("resultValue", FormatUtil.getString("Success"));
	    try {
		slackDetails = SlackActionUtil.getSlackActionDetails(actionId);
		String authToken = "";
		if(1 == Integer.parseInt(slackDetails.getProperty("sendAs"))){
		    authToken = SlackActionUtil.getBotAuthToken();			   
		}else{
		    authToken = SlackActionUtil.getUserAuthToken();
		}
		HashMap<String, String> headersMap = new HashMap<String, String>();
		headersMap.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		JSONArray attachments = new JSONArray();
		JSONObject json = new JSONObject();
		String titleMessage = slackDetails.getProperty("titleMessage");
		String monitorDetailsPageURL = SlackActionUtil.getMonitorDetailsPageURL(result,additionalInfo);
		String detailMessage = slackDetails.getProperty("detailMessage");
		HashMap<String,String> replaceValues = (HashMap)result.get("replacevalues");
		// Dollar tags are replaced only when the caller supplied "replacevalues". HTML line breaks
		// in the detail become newlines for Slack's text field, and the root-cause parsing runs
		// after the tag replacement because the replaced text can itself hold dollar tags.
		if(replaceValues!=null){
		    titleMessage = FaultUtil.replaceAllDollarTags(titleMessage, replaceValues);
		    detailMessage = FaultUtil.replaceAllDollarTags(detailMessage, replaceValues);
		    detailMessage=detailMessage.replace("<br>", "\n");
		    // replacing the rootcausemessage which has Dollar Tags.
		    titleMessage = AMActionExecuter.parseRootCauseMsg(titleMessage);
		    detailMessage = AMActionExecuter.parseRootCauseMsg(detailMessage);
		}
		json.put("title",titleMessage);                     
		json.put("title_link", monitorDetailsPageURL);          
		json.put("text", detailMessage);
		attachments.put(json);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Here the token goes as a form field rather than an Authorization header.
		paramsMap.put("token", authToken);
		// A sendTo of 2 means the stored id is a user's id, so it is swapped for the id of a
		// direct-message channel with that user before posting.
		if(2 == Integer.parseInt(slackDetails.getProperty("sendTo"))){
		   slackDetails = getUserChannelId(slackDetails, authToken);
		}
		paramsMap.put("channel", slackDetails.getProperty("userOrChannelId"));
		// The attachment list is serialized to JSON and URL-encoded here before being handed to
		// the form data.
		paramsMap.put("attachments", URLEncoder.encode(attachments.toString()));
		HashMap<String,Object> response = getResponse(headersMap,paramsMap,"/api/chat.postMessage");
		JSONObject htmlResponse = SlackHandler.handleResponse(response);
		if("true".equals(htmlResponse.getString("success"))){
		    // An HTTP 200 with "ok" false is raised as a SlackException so that the catch below
		    // records Slack's error text.
		    if(!htmlResponse.getBoolean("ok")){    
			throw new SlackException(htmlResponse.getString("error"));
		    }
		    result.put("success", "true");
		}else{
		    result.put("success", "false");
		    result.put("message", htmlResponse.getString("message"));
		    result.put("resultValue", FormatUtil.getString("Failure"));
		    AMLog.logActionInfo("SlackHandler :: executeAction() - Action Execution failed. response is : "+htmlResponse);
		}
	    }catch(SlackException e){
		e.printStackTrace();
		result.put("success", "false");
		result.put("message", e.getI18nMessage());
		result.put("resultValue", FormatUtil.getString("Failure"));
		AMLog.logActionInfo("SlackHandler :: executeAction() - Error occured while execute the action. Action id is : "+actionId+" Error message is : "+e.getMessage());
	    }
	    catch (Exception e) {
		e.printStackTrace();
		result.put("success", "false");
		result.put("resultValue", FormatUtil.getString("Failure"));
		AMLog.logActionInfo("SlackHandler :: executeAction() - Error occured while execute the action. Action id is : "+actionId+" Error message is : "+e.getMessage());
	    }
	    return result;    
    }

    /**
     * Calls im.open for the stored user id and, on success, writes the returned channel id back
     * into the same Properties object that it returns. On an "ok" false reply or any exception it
     * only logs, so the caller posts with the unchanged user id.
     */
    private static Properties getUserChannelId(Properties slackDetails,String authToken){      
	try{
	    HashMap<String, String> headersMap = new HashMap<String, String>();
	    headersMap.put("Content-Type", "application/x-www-form-urlencoded");
	    headersMap.put("Authorization","Bearer "+authToken);
	    HashMap<String, String> paramsMap = new HashMap<String, String>();
	    paramsMap.put("user", slackDetails.getProperty("userOrChannelId"));
	    HashMap<String, Object> response = getResponse(headersMap,paramsMap,"/api/im.open");
	    JSONObject htmlResponse = new JSONObject((String) response.get("htmlresponse"));
	    if(htmlResponse.getBoolean("ok")){
		JSONObject userId = htmlResponse.getJSONObject("channel");
		slackDetails.put("userOrChannelId", userId.getString("id"));
	    }else{
		AMLog.logActionInfo("SlackHandler :: getUserChannelId() - Response is : "+htmlResponse);
	    }
	}catch (Exception e) {
	    e.printStackTrace();
	    AMLog.logActionInfo("SlackHandler :: getUserChannelId() - Error occured. Error message is : "+e.getMessage());
	}
	return slackDetails;
    }
}
