/*
 * Sends HTTP requests to a Prometheus server's API, one per named query, and returns a result for
 * each name. The one-argument getData sends each query text to the instant-query path, while the
 * two-argument form builds each URL from the configured base path, the given sub-endpoint and the
 * encoded query. Basic auth headers and proxy settings are prepared once and reused for every
 * query. Each response goes through handleAPIResponse, and collector error codes are then turned
 * into localized messages. An exception outside the per-query handling ends the loop and returns
 * only the results gathered so far.
 */
package com.me.apm.core.prometheus.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.google.gson.JsonParseException;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.me.apm.core.prometheus.model.Prometheus;
import com.me.apm.core.prometheus.model.PrometheusQueryResult;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class APIPrometheusMonitorDC implements PrometheusMonitorDC {
	
	
	 /**
	  * Host, port, base path, protocol and credentials for every request are read from this
	  * server's API parameters.
	  */
	 private  Prometheus prometheus;
	
	public APIPrometheusMonitorDC(Prometheus prometheus)
	{
		this.prometheus=prometheus;
	}
	
	@Override
	public HashMap<String, PrometheusQueryResult> getData(Map<String, String> queries) {
		// Each map value is appended after "/api/v1/query?query=", so it is sent as a PromQL
		// expression for an instant query.
		return getData(queries, "/api/v1/query?query=");
	}
	
	
	@Override
	public HashMap<String, PrometheusQueryResult> getData(Map<String, String> queries, String subEndpoint) {
		// Keyed by the caller's query names; a name is missing if an exception ends the loop
		// before that query is reached.
		HashMap<String, PrometheusQueryResult> dcResult = new HashMap<>();
		
		URLDatacollectorUtil urlDC= new URLDatacollectorUtil();
		try
		{
			String host=prometheus.getApiParams().getHost();
			int port=prometheus.getApiParams().getPort();
			String endpointUrl=prometheus.getApiParams().getUrl();
			
			String user=null;
	    	String pwd=null;
			// SSL is turned on only for the exact lowercase protocol "https"; any other value,
			// including "HTTPS", gives a plain HTTP request.
			boolean isSslEnabled= "https".equals(prometheus.getApiParams().getProtocol());
			
			if(prometheus.getApiParams().isBasicAuth())
			{
				 user=prometheus.getApiParams().getUsername();
			     pwd=prometheus.getApiParams().getPassword();
			     
			     // For user "admin" and password "pw" this gives "admin:pw", which is
			     // Base64-encoded with the platform default charset and sent as "Basic " plus that
			     // encoding.
			     String credentials= user+":"+pwd;
			     String encoding= Base64.getEncoder().encodeToString(credentials.getBytes());
			     Map<String, String> headerMap = new HashMap<>();
				 headerMap.put("Authorization", "Basic "+encoding);
				 urlDC.setHeaders(headerMap);		
			}
			
			// The proxy decision depends only on the host, so it is made once here and used for
			// every query in the loop.
			Properties proxyProps =ProxyUtil.proxyCheck(host);
			boolean isProxyRequired= Boolean.parseBoolean(proxyProps.getProperty("isProxyRequired"));
			
			// The readiness endpoint returns plain text, so its response is not parsed as JSON
			boolean toParseResponse = !"/-/ready".equals(subEndpoint);
			
			// A base path of "/" is dropped so that joining it with a sub-endpoint that starts
			// with "/" does not give a URL starting with "//api".
			endpointUrl = "/".equals(endpointUrl) ? "" : endpointUrl;
		    for(String queryName: queries.keySet())
			{
		    	 PrometheusQueryResult result= new PrometheusQueryResult();
		    	 
				 // For base path "/prom", sub-endpoint "/api/v1/query?query=" and query "up", the
				 // request path is "/prom/api/v1/query?query=" followed by the encoded "up".
				 String URL=endpointUrl+subEndpoint+EnterpriseUtil.encodeString(queries.get(queryName));
	             HashMap<String, Object> apiResponse= urlDC.getData(host, port, isSslEnabled, user, pwd, URL, isProxyRequired,proxyProps);
	             
	             // The response code arrives as a String; a missing or non-numeric value throws
	             // here, and the outer catch then ends the whole loop.
	             int responseCode=Integer.parseInt((String)apiResponse.get("responsecode"));
	             String response= (String)apiResponse.get("htmlresponse");
	             
	             try 
	             {
		                  // A parse failure is logged for this query only; the loop continues and
		                  // this result is still stored below.
		                  handleAPIResponse(responseCode,response, result,toParseResponse);
	             }
	             catch(JsonParseException e)
	             {
	            	 AMLog.debug("Prometheus Query Error : {Name="+queryName+",Query="+queries.get(queryName)+",Error='"+response+"'");
	            	  e.printStackTrace();
	             }
	             catch(Exception e)
	             {
	            	
	                 AMLog.debug("PrometheusSSHTool : Exception : "+e.getMessage());	            
	             }
	             
	             // Checked after handleAPIResponse, so a matching collector code replaces any
	             // error key that the response handling set.
	             String errmsg=(String)apiResponse.get("error");
	             
	             if(errmsg!=null)
	             {
	            	 // The five listed codes fall through to one shared connection-failure key;
	            	 // any other code leaves the result unchanged.
	            	 switch(errmsg)
	            	 {
	            	   case "eum.dc.errorcode.5301":
	            	   case "eum.dc.errorcode.5401":
	            	   case "eum.dc.errorcode.5402":
	            	   case "eum.dc.errorcode.5306":
	            	   case "eum.dc.errorcode.5314":
		            	   	result.setErrorMsg("am.addon.prometheus.dc.api.connection.failed");
	            	 }
	             }
	             
	             String e2nErrorKey= result.getErrorMsg();
		    	 // Any error key marks the result failed and is localized with the server URL and
		    	 // display name as arguments; the response code is stored only on this path.
		    	 if(e2nErrorKey!=null)
		    	 {
		    		 result.setDcsuccess(false);
		    	     result.setI18nErrorMsg(FormatUtil.getString(e2nErrorKey, new String[] {prometheus.getServerUrl(),prometheus.getDisplayName()}));
		    	     result.setResponseCode(responseCode);
		    	 }
		    	 if("am.addon.prometheus.dc.unexpectederror".equals(result.getErrorMsg()))
		    	 {
		    		    AMLog.debug("PrometheusAPITool : UnexpectedError :: QueryName : "+queryName+" :: Errorcode : "+result.getResponseCode()+" :: response : "+response);	            	   
		    	 }
	    	 
		         // Stored whether the query succeeded or failed, so callers must check the
		         // result's success flag.
		         dcResult.put(queryName,result);
			}
    	}
	     catch(Exception e)
	     {
	    	 AMLog.debug("PrometheusAPITool : getData : Exception :: "+e.getMessage());	 
	    	 e.printStackTrace();
	    	 
	     }
	    
		return dcResult;
	}

}
