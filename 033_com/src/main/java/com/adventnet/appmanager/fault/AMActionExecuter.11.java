package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.sms.SMSUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.SMSGateWayExecutor;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsmsengine.server.CMainThread;
import org.jsmsengine.server.SMSServer;
import org.smslib.CService;

public class AMActionExecuter {

	/**
	 * Sends one gateway SMS action. It reads the action row, then the gateway settings for that
	 * row's provider, and fills result. It returns early when the settings query throws or a
	 * parameter string cannot be parsed. If the action row is missing, the defaults stay: empty
	 * numbers, a single-space message and an empty provider.
	 */
	private static Hashtable<String, String> sendGateWaySMS(int actionID, String shortmsg, Hashtable result) {
		HashMap smsGateWaySettings = new HashMap();
		SMSUtil smsUtil = new SMSUtil();
		long id=0;
		String mobileNo="";
		String message= " ";
		String method = "GET",url="",params="",requestHeader="",sslEnabled="true",payLoadType="F";
		int timeout = 300;
		String isEncode="F";
		String authType="NA", userName ="", passWord ="";
		String successRes ="", failureRes ="";
		String oauthProvider ="",provider="";
		String tempURL = "", number="";
		String tempParams="";
		boolean isIndividualAPI = false;
		ResultSet res = null;
		ResultSet res1 = null;
		PreparedStatement ps = null;
		String columnType = "text";
		boolean appendmessage = true;
		if(DBQueryUtil.isMssql()){
			columnType="NVARCHAR";
		}
		 String query = "SELECT MOBILENO,MESSAGE,PROVIDER,APPENDMESSAGE FROM AM_SMSGATEWAYACTION WHERE ID="+actionID;
		try
		{
			res1 = AMConnectionPool.executeQueryStmt(query);
			if(res1.next()){
				mobileNo = res1.getString(1);
				message = res1.getString(2);
				provider = res1.getString(3);
				// APPENDMESSAGE 1 puts shortmsg in front of the stored message; any other value
				// sends the stored message alone.
				appendmessage = res1.getInt(4) == 1;
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(res1);
		}

		// URL and PARAMS are decoded as NVARCHAR on MSSQL and as text elsewhere; PASSWORD is
		// decoded too.
		query = "SELECT METHOD,"+DBQueryUtil.decodeToString("URL", columnType)+" AS URL,"+DBQueryUtil.decodeToString("PARAMS", columnType)+" AS PARAMS,"+DBQueryUtil.decodeToString("REQUESTHEADER")+" AS REQUESTHEADER,SSLENABLED,PAYLOADTYPE,ISENCODE,AUTHTYPE,USERNAME,"+DBQueryUtil.decode("PASSWORD")+"AS PASSWORD,SUCCESSRES,FAILURERES,TIMEOUT,OAUTHPROVIDER,INDIVIDUALAPICALL from AM_SMSGATEWAY WHERE PROVIDER = ?";
		
			try
			{
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1,provider);
				res = ps.executeQuery();

				// With no gateway row for the provider, the GET defaults above are used with an
				// empty URL.
				if(res.next()){
					method = res.getString("METHOD");
					url = res.getString("URL");
					params = res.getString("PARAMS");
					requestHeader = res.getString("REQUESTHEADER");
					sslEnabled = res.getString("SSLENABLED");
					payLoadType = res.getString("PAYLOADTYPE");
					timeout = res.getInt("TIMEOUT");
					isEncode = res.getString("ISENCODE");
					authType = res.getString("AUTHTYPE");
					userName = res.getString("USERNAME");
					passWord = res.getString("PASSWORD");	
					successRes = res.getString("SUCCESSRES");
					failureRes = res.getString("FAILURERES");
					oauthProvider = res.getString("OAUTHPROVIDER");
					isIndividualAPI = res.getBoolean("INDIVIDUALAPICALL");
				}
			}catch(Exception ee){
				ee.printStackTrace();
				AMLog.debug("***Exception occurd in Gateway Action due to improper gateway configuration");
				result.put("success","failed");
				result.put("message",FaultUtil.getString("Please check the details given in SMS Gateway Configuration"));
				return result;
			}finally{
				AMConnectionPool.closeResultSetandPrepStmt(res,ps);
			}
		
		// the timeout is capped at 300
		if(timeout<=0 || timeout >300 ){
			// Zero or negative also becomes 300, so there is no setting for an unlimited timeout.
			timeout = 300;
		}

		HashMap headersMap = new HashMap();
		HashMap paramsMap = new HashMap();

		// Dollar tags are replaced before shortmsg is prepended, so tags inside shortmsg stay as
		// they are here.
		message = result.get("replacevalues")!=null?FaultUtil.replaceAllDollarTags(message,(HashMap)result.get("replacevalues")):message;
		if(shortmsg !=null && appendmessage){
			message = shortmsg+"\n"+ message;
		}
		if("POST".equals(method) && "J".equals(payLoadType)){
			message = StringEscapeUtils.escapeJson(message);
		}
		message = StringEscapeUtils.unescapeHtml4(message);
		String urlPath = "";
		if(requestHeader.endsWith("_DEL_")) { // strip a trailing _DEL_ before splitting the headers
			requestHeader = requestHeader.substring(0,requestHeader.length()-5);
		}
		if(!"NA".equalsIgnoreCase(requestHeader)){
			for(String pair : requestHeader.split("_DEL_")){
				try{		    			  
					// A pair without a colon throws at nextElement and is dropped by the catch
					// below.
					StringTokenizer st1 = new StringTokenizer(pair,":");
					String name = (String)st1.nextElement();
					String value = (String)st1.nextElement();
					headersMap.put(name, value);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// only the header names are logged, their values may hold credentials
			AMLog.info("GATEWAY Header::::"+headersMap.keySet());
		}else{
			// With no headers configured, the map holds a single NA entry rather than being empty.
			headersMap.put("NA","NA");
		}
		
		params = params.replace("~message~", message);
		
		smsGateWaySettings.put("requestHeader", headersMap);
		smsGateWaySettings.put("method", method);
		smsGateWaySettings.put("sslEnabled", sslEnabled);
		smsGateWaySettings.put("mobileNo", mobileNo);
		smsGateWaySettings.put("payLoadType", payLoadType);
		smsGateWaySettings.put("timeout", timeout);
		smsGateWaySettings.put("authType", authType);
		smsGateWaySettings.put("userName", userName);
		smsGateWaySettings.put("passWord", passWord);
		smsGateWaySettings.put("successRes", successRes);
		smsGateWaySettings.put("failureRes", failureRes);
		smsGateWaySettings.put("oauthID", oauthProvider);
		url = url.replace("~message~", message);
		SMSGateWayExecutor executer = SMSGateWayExecutor.getInstance();
		HashMap urlPathAndParamsMap = new HashMap();
		StringTokenizer st;
		// One request per number. params is restored from tempParams after each send so the next
		// number finds ~mobileno~ again.
		if("custom".equals(provider) && isIndividualAPI){
			st = new StringTokenizer(mobileNo,",");
			tempParams = params;
			while (st.hasMoreElements()) {
				tempURL = url;
				number = (String)st.nextToken();
				params = params.replace("~mobileno~", number);
				tempURL = tempURL.replace("~mobileno~", number);
				smsGateWaySettings.put("url", tempURL);
				
				// paramsMap is the same object on every call, so keys from an earlier number stay
				// unless overwritten.
				urlPathAndParamsMap = geturlPathAndParamsMap(method, payLoadType, paramsMap, params, urlPath, isEncode);
				
				if("failed".equals(urlPathAndParamsMap.get("success"))) {
				    result.put("success", "failed");
	    			result.put("message", FaultUtil.getString("am.smsgateway.invalid.smsparameter"));
	    			return result;
				} else {
					smsGateWaySettings.put("urlPath", urlPathAndParamsMap.get("urlPath"));
					smsGateWaySettings.put("params", urlPathAndParamsMap.get("params"));
				}				
				// result is replaced on each send, so the returned outcome is that of the last
				// number.
				result = executer.sendGateWaySMS(smsGateWaySettings, result);
				params = tempParams;
				
			}
		} else {
			smsGateWaySettings.put("url", url);
			if("CLICKATELL".equals(provider)){
				// Example: 111,222 becomes 111","222, so between quotes in the template each
				// number is its own quoted string.
				mobileNo = mobileNo.replace(",", "\",\"");
			}
			// Twilio: one request per phone number
			if("TWILIO".equals(provider)){
				st = new StringTokenizer(mobileNo,",");
				tempParams = params;
				while (st.hasMoreElements()) {
					params = params.replace("~mobileno~", st.nextToken());
					urlPathAndParamsMap = geturlPathAndParamsMap(method, payLoadType, paramsMap, params, urlPath, isEncode);
					
					if("failed".equals(urlPathAndParamsMap.get("success"))) {
					    result.put("success", "failed");
		    			result.put("message", FaultUtil.getString("am.smsgateway.invalid.smsparameter"));
		    			return result;
					} else {
						smsGateWaySettings.put("urlPath", urlPathAndParamsMap.get("urlPath"));
						smsGateWaySettings.put("params", urlPathAndParamsMap.get("params"));
					}
					result = executer.sendGateWaySMS(smsGateWaySettings, result);
					params = tempParams;
				}
			}
			else {
				// All numbers go in one request, substituted as the original comma-separated list.
				params = params.replace("~mobileno~", mobileNo);	
				urlPathAndParamsMap = geturlPathAndParamsMap(method, payLoadType, paramsMap, params, urlPath, isEncode);
				
				if("failed".equals(urlPathAndParamsMap.get("success"))) {
				    result.put("success", "failed");
	    			result.put("message", FaultUtil.getString("am.smsgateway.invalid.smsparameter"));
	    			return result;
				} else {
					smsGateWaySettings.put("urlPath", urlPathAndParamsMap.get("urlPath"));
					smsGateWaySettings.put("params", urlPathAndParamsMap.get("params"));
				}
				result = executer.sendGateWaySMS(smsGateWaySettings, result);
			}
		}
		return result;
	}
	
	/**
	 * Builds the URL query and parameter map for one request. POST with payload X, T or J puts the
	 * whole params string under "data" and leaves urlPath as passed. Otherwise params is split on
	 * _DEL_ for form POST, on a newline for other non-GET methods and on & for GET. Parts without
	 * "=" are ignored. "success" is set only on failure. Example GET: to=123&text=hi gives urlPath
	 * to=123&text=hi& with a trailing ampersand.
	 */
	private static HashMap geturlPathAndParamsMap(String method, String payLoadType, HashMap paramsMap, String params, String urlPath, String isEncode) {
		HashMap urlPathAndParamsMap = new HashMap();
		if("POST".equals(method) && 
			(("X".equals(payLoadType) || "T".equals(payLoadType) || "J".equals(payLoadType)))){
			paramsMap.put("data", params);
		}else{
			String delimiter = "&";
			if( "POST".equals(method) && "F".equals(payLoadType)){
				delimiter = "_DEL_";
			} else if(!"GET".equals(method)){
				delimiter = "\n";
			}
			try{
				for(String requestParameter : params.split(delimiter)){
					if(requestParameter.contains("=")){
					    // The key ends at the first "=", so a value may itself contain "=".
					    String key = requestParameter.substring(0, requestParameter.indexOf('='));
					    String value = requestParameter.substring(requestParameter.indexOf('=')+1);
					    paramsMap.put(key,value);
					if("T".equals(isEncode)) {
						// Only urlPath gets the encoded value; paramsMap keeps it raw. This
						// overload of encode uses the platform default charset.
						value = URLEncoder.encode(value);
					}
					urlPath += key+"="+value+"&";
					}
				}
			}catch(Exception e){
				AMLog.debug("***Exception occurd in Gateway Action due to improper Request parameter syntax::"+params);
				urlPathAndParamsMap.put("success", "failed");
			}
		}
		urlPathAndParamsMap.put("urlPath", urlPath);
		urlPathAndParamsMap.put("params", paramsMap);
		return urlPathAndParamsMap;
	}

	/**
	 * Sends one modem SMS action. shortmsg is appended after the stored message. Tag replacement
	 * runs after that, so tags in shortmsg are replaced too.
	 */
	private static Hashtable sendModemSMS(int actionID, String shortmsg, Hashtable result) {
		int id=0;
		String mobileNo=" ";
		String message= " ";
		boolean res = false;
		boolean appendmessage = true;
		String query = "select ID,MOBILENO,MESSAGE,APPENDMESSAGE from AM_SMSMODEMACTION where ID="+actionID;
		ResultSet res1 = null;
		try
		{
			res1 = AMConnectionPool.executeQueryStmt(query);
			if(res1.next()) {
				id=res1.getInt("ID");
				mobileNo=res1.getString("MOBILENO");
				message =res1.getString("MESSAGE");
				appendmessage = res1.getInt("APPENDMESSAGE") == 1;
			}
			res1.close();
			if(shortmsg!=null && appendmessage){
				message = message + "\n"+shortmsg;
			}
			message = result.get("replacevalues")!=null?FaultUtil.replaceAllDollarTags(message,(HashMap)result.get("replacevalues")):message; 
			message = StringEscapeUtils.unescapeHtml4(message);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(res1);
		}

		try {
			StringTokenizer toToken = new StringTokenizer(mobileNo,",");
			while (toToken.hasMoreTokens()) {
				String toNumb = toToken.nextToken();
				// res is overwritten per number, so success reflects only the last number. An
				// empty number list leaves it false.
				res = sendsmsNotify(toNumb,message);
			}
			if(res){
				result.put("success","true");
			}else{
				result.put("success","false");
				result.put("message",FormatUtil.getString("smsaction.failure.message"));
			}
		} catch (Exception ex) {
			AMLog.logActionInfo("SMS Modem :Exception Occured while executing the sms action through modem.");
			ex.printStackTrace();
			result.put("success","false");
			result.put("message",ex.getMessage());
		}

		return result;
	}

	/**
	 * Queues the SMS for the given number with the modem service.
	 *
	 * @param	recipient the phone number
	 * @param	text the message text
	 * @return	true if the message was queued
	 */
	public static boolean  sendsmsNotify(String recipient,String text){
		try
		{
			CMainThread mainThread = null;
			SMSServer jsms = null;
			jsms = SMSServer.getInstance();
			mainThread = jsms.getMainThread();
			CService srv = mainThread.getService();
			boolean connected = false;
			connected = srv.getConnected();

			if(connected)
			{
				int size = text.length();
				PreparedStatement ps = null;
				boolean status=true;
				try
				{
					// The ID comes from getIncrementedID and is built into the SQL text; all other
					// columns are bound.
					ps = AMConnectionPool.getConnection().prepareStatement("insert into SMS_OUT(ID,recipient,text,dispatch_date,status_report,flash_sms,src_port,dst_port,validity_period,curr_time) values("+DBQueryUtil.getIncrementedID("ID","SMS_OUT")+",?,?,?,?,?,?,?,?,?);");
					ps.setString(1, recipient);
					ps.setString(2, text);
					ps.setObject(3, null, Types.BIGINT);
					ps.setInt(4,0);
					ps.setInt(5,0);
					ps.setInt(6,-1);
					ps.setInt(7,-1);
					ps.setInt(8,-1);
					// curr_time is stored in epoch milliseconds.
					ps.setLong(9,System.currentTimeMillis());
					ps.executeUpdate();
				}
				catch(Exception e)
				{
					status=false;
					e.printStackTrace();
				}
				finally
				{
					ps.close();
				}
				return status;
			}
			else
			{
				AMLog.logActionInfo("Unable send SMS for the below alert as the Modem is not connected");
				AMLog.logActionInfo("The alert :"+text);
			}
		}
		catch(Exception ex)
		{
			AMLog.logActionInfo("Exception in connecting the modem");
			ex.printStackTrace();
			return false;
		}
		return false;
	}
}
