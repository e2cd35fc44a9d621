/*
 * Lazily builds one process-wide Commons HttpClient over a multi-threaded connection manager
 * allowing 10 connections per host, 75 in all, a 1 second connect timeout and no retries.
 * getHttpClient builds it on first call and returns the same client after.
 */
package com.adventnet.appmanager.util;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

public class ConcurrentHttpClient {

    private static org.apache.commons.httpclient.HttpClient httpClient; 
    private static MultiThreadedHttpConnectionManager httpConnectionManager;
    private static HttpConnectionManagerParams connParams;
    private static HttpClientParams clientParams;
    private static boolean isInit = false;
    
    /**
     * Public and unsynchronized: a direct call replaces the client and manager without shutting
     * down the old manager.
     */
    public static void init(){

        httpConnectionManager = new MultiThreadedHttpConnectionManager();
        connParams = httpConnectionManager.getParams();
        connParams.setDefaultMaxConnectionsPerHost(10);
        connParams.setMaxTotalConnections(75);
        //Extra connection parameters
        connParams.setConnectionTimeout(1000);
        httpConnectionManager.setParams(connParams);
        
        clientParams = new HttpClientParams();
        // A retry count of 0 means failed requests are never retried.
        clientParams.setParameter(HttpClientParams.RETRY_HANDLER,
                                  new DefaultHttpMethodRetryHandler(0, true)); 
        // creating a HttpClient with given MultiThreadedHttpConnectionManager
        httpClient = new org.apache.commons.httpclient.HttpClient(clientParams, httpConnectionManager);
    }

    public static synchronized org.apache.commons.httpclient.HttpClient getHttpClient(){
        // The lock makes concurrent first calls build only one client.
        if(!isInit){
            init();
            isInit = true;
        }
        return httpClient;
    }
    
    /**
     * isInit stays true, so getHttpClient keeps returning the client tied to the shut-down
     * manager.
     */
    public static void shutdown(){
        if(httpConnectionManager!=null){
            httpConnectionManager.shutdown();
        }
    }
}
