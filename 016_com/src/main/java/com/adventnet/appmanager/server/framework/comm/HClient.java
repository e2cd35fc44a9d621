/*
 * Drives outgoing requests. sendRequest loads the RequestProcessor class named by the
 * Communication and calls its steps in a fixed order: preRequest, request, handleRequest,
 * postRequest. The connection returned by request is passed to the last two steps. The other
 * helpers convert between a parameter map and a URL-encoded query string.
 */
package com.adventnet.appmanager.server.framework.comm;

import HTTPClient.HttpURLConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class HClient {

    public static void sendRequest(Communication comm) throws Exception {
        RequestProcessor processor=null;
        HttpURLConnection con = null;
        @SuppressWarnings("unused")
		Class c = RequestProcessor.class;
        // The class is created through its no-argument constructor. A class that does not
        // implement RequestProcessor fails at the cast with ClassCastException.
        Class clazz = Class.forName(comm.getRequestProcessor());
        processor = (RequestProcessor)clazz.newInstance();
        
        processor.preRequest(comm);
        con=processor.request(comm);
        processor.handleRequest(comm,con);
        processor.postRequest(comm,con);
    }
    
    
    /**
     * Builds ?k=v pairs joined by &, with keys and values UTF-8 encoded, in the map's iteration
     * order. For example, {a="1 b"} gives ?a=1+b. An empty map gives an empty string, and a null
     * value is sent as null.
     */
    public static String getQueryString(Map hash)
    {
        StringBuffer sb = new StringBuffer();   
  
	    Iterator itr = hash.keySet().iterator();
	    
	    Object key=null;
	    if ( itr.hasNext() )
	    	sb.append("?");
	    while (itr.hasNext())
	    {
	        key=itr.next();
	        sb.append(encode(key));
	        sb.append("=");
	        sb.append(encode(hash.get(key)));
	        if(itr.hasNext())
	        	sb.append("&");
	    }
	    
	    return sb.toString();
    }
    
    private static String encode(Object o)
    {
    	try
    	{
    		return URLEncoder.encode(String.valueOf(o), "UTF-8");
    	}
    	catch (UnsupportedEncodingException e)
    	{
    		throw new RuntimeException(e);
    	}
    }
    
    /**
     * Copies each request parameter into a HashMap; getParameter keeps only the first value of a
     * multi-valued parameter.
     */
    public static Map getQueryString(HttpServletRequest request)
    {
    	Map map = new HashMap();
    	String te = null;
		Enumeration e = request.getParameterNames();
    	while(e.hasMoreElements())
    	{
    		te = (String)e.nextElement();
    		map.put(te,request.getParameter(te));
    	}
    	return map;
    }	
    
   /**
    * Sends one registration request through sendRequest and prints the Communication afterwards.
    */
   public static void main( String [] args ) throws Exception{
    	long time =System.currentTimeMillis();

    	Communication comm=new Communication("Register_Me_MAS",time,"admin-server.example",19090,"TOAAM");
    	sendRequest(comm);
    	System.out.println("Main "+ comm);

    }
}
