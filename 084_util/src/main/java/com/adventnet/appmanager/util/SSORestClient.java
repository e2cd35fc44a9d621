/*
 * Obtains a single-sign-on service ticket over HTTP in two posts. generateTGT posts the stored
 * username and password as form data to the ticket path on the host given by the am.sso.hostport
 * system property, and takes the Location header of a 201 reply as the ticket-granting URL.
 * generateServiceTicket then posts the service URL to that location and returns the reply body.
 * Both posts go through postRequest, which stores each HTTPRequest in the shared request field so
 * that the finally blocks can shut it down.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.security.sasl.AuthenticationException;

public class SSORestClient {

	/**
	 * Appended to the am.sso.hostport property value to build the ticket-granting URL.
	 */
	private static final String TICKET_URL = "/cas/v1/tickets";

	private String username;
	private String password;
	
	public SSORestClient(String username ,String password){
		this.username = username;
		this.password = password;
	}

	/**
	 * Returns the raw response body as the ticket, or null on any failure, including rejected
	 * credentials or an error status (400 or above) for the service.
	 */
	public String generateServiceTicket(String serviceurl) {
		try {
			String tgtheader = generateTGT();
			// A reply without a Location header gives null, so no second post is made.
			if(tgtheader == null) {
				return null;
			}
			// The one-argument URLEncoder.encode uses the platform default encoding; the result is
			// sent as the form value named service.
			String  encodeurl = URLEncoder.encode(serviceurl);
			AMLog.debug("CAS Generate Service Ticket for Url "+encodeurl);			
			Map<String,String> serviceInfo = new HashMap<>();
			serviceInfo.put("service", encodeurl);
			HTTPResponse serviceresponse = postRequest(serviceInfo,tgtheader);
			// Any error status (400 or above) is treated as a rejection here. Any other code
			// returns the body.
			if(serviceresponse.getResponseCode() >= 400){
				AMLog.debug("Unable to generate ServiceTicket for serviceurl  "+serviceurl);
				throw new IllegalArgumentException("Invalid serviceurl "+serviceurl);
			}			
			byte[] wbresponse = serviceresponse.getData();
			byte[] temp = new byte[wbresponse.length]; 
			System.arraycopy(wbresponse, 0, temp, 0, wbresponse.length);
			// Decoded with the platform default charset.
			String sticket = new String(temp);
			return sticket;
		} catch (Exception exc) {
			AMLog.debug("Unable to generate ServiceTicket for Url "+serviceurl,exc);
			return null;
		}finally {
			// Only the service-ticket request can still be open here, because generateTGT has
			// already shut down and cleared its own.
			if(request != null) {
				try {
					request.shutdown();
				} catch (Exception e) {
					AMLog.debug("SSORestClient :: Exception while closing request. ExMsg:"+e.getMessage());
					e.printStackTrace();
				}				
			}
		}
	}
	
	/**
	 * Overwritten by every postRequest call and read by both finally blocks, so it only ever
	 * refers to the most recent request.
	 */
	HTTPRequest request = null;

	private String generateTGT() throws Exception {
		
		Map<String,String> credentials = new HashMap<String, String>();
		credentials.put("username", username);
		credentials.put("password", password);
		
		String tgturl = System.getProperty("am.sso.hostport")+TICKET_URL;
		
		try {
			HTTPResponse rsp1 = postRequest(credentials, tgturl);
			Properties headers = rsp1.getHeaderList();
			String ticketheader = headers.getProperty("Location");
			int responsecode = rsp1.getResponseCode();
			// Only 201 is accepted; any other code, such as 401, raises AuthenticationException,
			// which generateServiceTicket catches and turns into a null result.
			if(responsecode != 201) {
				AMLog.debug("Unable to generate TGT due to invalid credentials. User= "+username);
				throw new AuthenticationException("Invalid credentials for user "+username);
			}
			AMLog.debug("SCHEDULE REPORTS ResponseCode : "+responsecode);
			AMLog.debug("SCHEDULE REPORTS Response : "+ticketheader);
			
			return ticketheader;
		}catch (Exception exc){
			AMLog.debug("Unable to generate TGT ", exc);
			throw exc;
		}finally {
			if(request != null) {
				try {
					request.shutdown();
				} catch (Exception e) {
					AMLog.debug("SSORestClient :: Exception while closing request. ExMsg:"+e.getMessage());
				}
				// Cleared so that the finally block in generateServiceTicket does not shut the
				// same request down twice.
				request = null;
			}
		}
	}
	
	/**
	 * Returns null on any exception, after printing its stack trace.
	 */
	private HTTPResponse postRequest(Map<String,String> formBodyParams,String adminauthurl) {
		try {
			Map<String,String> headerParams = new HashMap<String,String>();
			headerParams.put("Pragma","no-cache");
			headerParams.put("reportagent", Constants.RY);			
			URL urlObj = new URL(adminauthurl);
			// URL.getPort gives -1 when the URL has no explicit port.
			request = new HTTPRequest(urlObj.getHost(), urlObj.getPort(), true);
			request.setFormSubmissionData("P", formBodyParams);
			request.setUrlpath(urlObj.getFile());
			request.setHeaders(headerParams);
			request.enableResponseHeader(true);
			// The context name carries this instance's hashCode.
			request.setContext("schedulereports"+hashCode());
			HTTPResponse response = new URLDatacollectorUtil().getResponse(request);
				return response;			
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return null;
	}	
	
	public static void main(String[] args) {
		}
}
