/*
 * Lazily builds one process-wide Commons HttpClient that sits on a pooled multi-threaded
 * connection manager and is shared across threads. getHttpClient is the entry point: its first
 * call runs init, which sets pool limits, timeouts and retry behaviour, and every later call
 * returns that same instance. shutdown closes the manager's pooled connections but leaves isInit
 * set, so getHttpClient keeps returning the same client afterwards.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

public class ConcurrentHttpClient
{
  private static HttpClient httpClient = null;
  private static MultiThreadedHttpConnectionManager httpConnectionManager = null; 
  private static HttpConnectionManagerParams connParams =null;
  private static HttpClientParams clientParams = null;
  private static boolean isInit = false;

  public static void init() {
	  
	  httpConnectionManager = new MultiThreadedHttpConnectionManager();
	  connParams = httpConnectionManager.getParams();
	  // The pool holds at most 10 connections per host and 75 in total.
	  connParams.setDefaultMaxConnectionsPerHost(10);
	  connParams.setMaxTotalConnections(75);
	  int timeout = 60;
	  try{
		// READ_TIMEOUT is in seconds and defaults to 60; a non-numeric value or a failed
		// properties lookup leaves 60. Example: READ_TIMEOUT=30 gives 30000 ms for both the
		// connect timeout and the read timeout.
		timeout = Integer.parseInt(EnterpriseUtil.getInstantProperties().getProperty("READ_TIMEOUT", "60"));
	  }
	  catch(Exception e){
		  AMLog.debug("[TIME_OUT] Exception in reading READ_TIMEOUT VALUE instantParams.properties ");
	  }
	  connParams.setConnectionTimeout(timeout*1000);
	  connParams.setSoTimeout(timeout*1000);

	  httpConnectionManager.setParams(connParams);
	  
	  clientParams = new HttpClientParams();
	  // A retry count of 0 turns off automatic retries of failed methods.
	  clientParams.setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(0, true));
	  
	  
	  if(Constants.isIt360){
		 try {

			// The factory is loaded by reflection, so the class is only needed when isIt360 is
			// set. registerProtocol replaces the "https" protocol on port 443 in the JVM-wide
			// registry, which affects every Commons HttpClient user and not only this client. A
			// failure here only prints a message and leaves the default https handling.
			Class easySSLSocketFactoryClass = Class.forName("org.apache.commons.httpclient.contrib.ssl.EasySSLProtocolSocketFactory");
			
			
			SecureProtocolSocketFactory secureProtocolSocketFactory = (SecureProtocolSocketFactory) easySSLSocketFactoryClass.newInstance();
			Protocol easyhttps = new Protocol("https", secureProtocolSocketFactory, 443);
			Protocol.registerProtocol("https", easyhttps);
			AMLog.debug("[TIME_OUT]Setting SSLContext in Apache HTTP Client with connection params "+
						"ReadTimeout is "+connParams.getSoTimeout()+" ; "+"ConnectionTimeout is "+connParams.getConnectionTimeout());
		 }
		 catch(Exception ex){
			System.err.println("Not able to set the SSLContext in HTTP Client");
		 }
	  }
	  
	  httpClient = new HttpClient(clientParams, httpConnectionManager);
  }
  /**
   * Synchronized so that concurrent first callers run init only once.
   */
  public static synchronized HttpClient getHttpClient() {
	  if(isInit==false)
	  {
		  init();
		  isInit = true;
	  }
      return httpClient;
  }

  
	public static void shutdown() {
		if (httpConnectionManager != null) {
			httpConnectionManager.shutdown();
		}
	}
	
}
