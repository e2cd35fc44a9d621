/*
 * Probes a target host for a JBoss invoker endpoint by requesting /invoker/JNDIFactory over HTTP
 * or HTTPS, trying each port from a comma-separated list until one answers. checkResourceType
 * resolves the host name and IP into shared fields, then for each port starts a DiscoveryThread
 * that calls checkJBoss with those fields and waits up to the timeout for it. checkJBoss tries the
 * IP address first and falls back to the host name, treating 401, 403 and redirect-loop replies as
 * a live server. On success the working port is written back into the DiscoveryInfo; on failure a
 * localized error message is stored as a user property.
 */
package com.adventnet.appmanager.server.discovery.jb;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.URI;

import com.adventnet.adaptors.clients.Client;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.util.Properties;
import java.util.StringTokenizer;

/** <code>JBossDiscovery</code> is used to decide
* whether the applications 
* jboss resource type exists in the specified target address of
* the specified discovered resource
* only if it can, the the type is assigned to that 
* discovered resource. Returns true if found else false.<BR>
*/
public class JBossDiscovery implements ResourceTypeIfc
{
   /**
    * Starts as the given address and becomes the reverse-resolved host name when lookup succeeds;
    * read by checkJBoss on the worker thread.
    */
   String target="";
   /**
    * Resolved numeric IP, tried before the host name in every probe.
    */
   String targetIp = "";
   /** Integer - Port Number of target host on which this resource type is expected */
   int portNo=-1;
   /**
    * Ports to try, from the "listOfPorts" property or else the single port of the DiscoveryInfo.
    */
   String portList;
   int tout =-1;
   private boolean isWLSPresent = true;
   private Properties moduleProps = null;
   String appServerVersion = "JBOSS_HTTP";
  /**
   * Selects the HTTPS branch of checkJBoss.
   */
  private boolean sslenabled=false;
  /**
   * Last failure message, written by checkJBoss or on timeout; it is not cleared between ports, so
   * the message stored for a failed port can come from an earlier one.
   */
  private String error = null;

    /**
     * Runs one probe on its own thread so the caller can bound it with join and read result
     * afterwards.
     */
    class DiscoveryThread extends Thread
    {
	/**
	 * Stays false unless checkJBoss returns true.
	 */
	boolean result = false;

    private DiscoveryInfo info = null;
	public void run()
	{
	    log("1");
		long time = System.currentTimeMillis();		
		log("2");		
		try {
            // Any exception escaping checkJBoss counts as not found.
            result =  checkJBoss();		   
		    log("3");	
		}catch (Exception nrth) {
		    log("4");	
		    result = false;
	   	}
    		log("5");	
	}//run
	
	//close
	public void close(){
            // Lets the caller release the connection of a thread that overran its timeout.
            disconnectClient();
	}//close
	
    }//DiscoveryThread
		
    /** Determines whether discovered resource type can be assigned valid or not for a target.
	* @param discInfo DiscoveryInfo object of the resource to which type has to be assigned 
	* @param timeout Time out in seconds
	* @return boolean 
	*/
    public boolean checkResourceType(DiscoveryInfo discInfo,int timeout)
    
    {
	boolean discoveredOrNot = false;//default value
	target = discInfo.getTargetAddress();
	targetIp = discInfo.getTargetAddress();
	try {
        // getHostName does a reverse lookup; if resolution throws, both target and targetIp keep
        // the raw address.
        InetAddress inet = InetAddress.getByName(target);
        target = inet.getHostName();
        targetIp = inet.getHostAddress();
	}catch(Exception ee){
	    
	}
	portNo = discInfo.getPortNo();
	
	String temp = discInfo.getUserProperty("sslenabled");
	// Only the exact string "true" enables HTTPS; a null or any other value means HTTP.
	sslenabled = (temp !=null && temp.equals("true"));
	System.out.println("###sslenabled is : - "+sslenabled);
	Properties discProps = discInfo.getProperties();
	portList = discProps.getProperty("listOfPorts");
	if (portList == null)
	    portList = portNo+"";
	// For example "8080, 8443" yields the tokens "8080" and " 8443", tried in that order.
	StringTokenizer tokenizer = new StringTokenizer(portList, ",");
	while (tokenizer.hasMoreTokens()){    
	    // A fresh thread per port, since a Thread can be started only once.
	    DiscoveryThread thread = new DiscoveryThread();
	    String portNumber = tokenizer.nextToken();
	    if (portNumber != null){ 
		portNumber = portNumber.trim();
	    }
	    try{
		portNo = Integer.parseInt(portNumber); 
	    } catch (Exception e){
		// Non-numeric tokens such as "abc" are skipped without probing.
		continue;
	    }
	  
	    tout = timeout * 1000;
	    
	    thread.setName("JBossDiscovery-"+discInfo.getTargetAddress()+"-Time-"+System.currentTimeMillis());
	    thread.start();
	    
	    long time = System.currentTimeMillis();
	    
	    // join(millis, nanos) rounds up, so a timeout of 0 waits about 1 ms instead of forever.
	    try{thread.join(timeout * 1000,1);}catch(Exception e){}

	    //check for timeout
	    if (thread.isAlive() || ( System.currentTimeMillis() - time) > (timeout * 1000)){
		System.out.println("Unable to connect to Jboss server. "+
				    "Connection timed out, while trying using the URL http://"+target+":"+portNo+"/invoker/JNDIFactory");
        error = FormatUtil.getString("am.webclient.jboss.discoveryerrormessage3.text",new String[]{target, "http://"+target+":"+portNo+"/invoker/JNDIFactory", OEMUtil.getOEMString("product.name"),OEMUtil.getOEMString("company.troubleshoot.link")});
		// Close first, then interrupt only if it is still running; the thread is not waited on
		// again, so its result is read as it stands.
		try{
		    if (thread.isAlive())
			thread.close();
		    if (thread.isAlive())
			thread.interrupt();
		}catch(Exception e){}
	    }//if
	    if (thread.isAlive()){
	    }
	     
	    try{
		// A failed port records any error message and moves on to the next port.
		if (thread.result == false) 
		{
		    if (error != null) {
			  discInfo.setUserProperty("error_message", error);
            }     
		    thread = null;
		    continue;
		}

		boolean isOkay = true;
		
		// isOkay is always true, so the first port that answers ends the loop.
		if (isOkay){
		    discoveredOrNot = true;
			discInfo.setPortNo(portNo);
		    // The port is recorded both as the port number and as a string user property.
		    discInfo.setUserProperty("PortNumber", portNo+""); // NO I18N
		
		    break;
		}else{
		    discoveredOrNot = false;
		}
	    }catch (Exception ex){
		ex.printStackTrace();
	    }
	}
 	
	
	// False when the list is empty or no port answered.
	return discoveredOrNot;
    }//checkResourceType
    
    //TEST main method only
    public static void main(String[] args){
    	
    	// Needs address, port and timeout in seconds.
    	if (args.length < 3){
    		System.out.println("Usage: java class <targetAddress> <portNo> <timeout>");
    		return;
    	}
    	
    	
    	JBossDiscovery udisc = new JBossDiscovery();
    	DiscoveryInfo d = new DiscoveryInfo();
    	d.setTargetAddress(args[0]);
    	d.setPortNo(Integer.parseInt(args[1]));
    	boolean result = udisc.checkResourceType(d,Integer.parseInt(args[2]));
    	System.out.println("RESULT ="+ result);
    	
    }//main


    public boolean checkJBoss() throws Exception
    {
        // Uses the shared fields, which checkResourceType sets before starting the thread.
        return this.checkJBoss(target, targetIp, portNo);
    }
    private Client client = null;
   
    /**
     * Errors on disconnect are swallowed so closing never fails the caller.
     */
    public void disconnectClient(){
	try {
	    if (client != null)
		client.disconnect();
	}catch(Exception e){
	    
	}
    }  
	/**
 * Debug hook for the discovery code; currently does nothing.
 */
	private static void log(Object o){
	}//log method ends
    /**
     * Returns true when the endpoint answers or replies with an access-denied status; otherwise
     * sets error and returns false.
     */
    public boolean checkJBoss(String wstarget, String wstargetip, int wsportNo) throws Exception
    {
	    boolean connectionDone=false;



	try
	{    	
		URL url = null;
		if (sslenabled)
		{

		   try {
	    		// Success means getInputStream did not throw; HttpURLConnection throws
	    		// FileNotFoundException for 404 and an IOException whose message holds the code
	    		// for other error statuses.
	    		url = new URL("https://"+wstargetip+":"+wsportNo+"/invoker/JNDIFactory");
			HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
			// The timeout is Constants.socketTimeOut times 3000 milliseconds and bounds only the
			// connect, not the read.
			httpcon.setConnectTimeout(Constants.socketTimeOut*3000);
        	    InputStream inpStream = httpcon.getInputStream();
			inpStream.close();
			httpcon.disconnect();
			System.out.println("[Jboss Discovery] - Successfully connected to https://"+wstargetip+":"+wsportNo+"/invoker/JNDIFactory");
			connectionDone = true;
		    }catch(Exception exp){
			System.out.println("[Jboss Discovery] - Unable to connect to https://"+wstargetip+":"+wsportNo+"/invoker/JNDIFactory. Going to connect using the hostname: "+wstarget);
            	    // The fallback uses HTTPClient, which does not throw on error statuses, so the
            	    // status is checked by hand below.
            	    URI uri = new URI("https://"+wstarget+":"+wsportNo+"");
	    	    HTTPConnection conn = new HTTPConnection(uri);
		    conn.setTimeout(Constants.socketTimeOut*3000);
	    	    HTTPResponse rsp = conn.Get("/invoker/JNDIFactory");
	    	    // Reads the whole body before the status is examined.
	    	    rsp.getData();
	    	    InputStream in = rsp.getInputStream(); 
 		    in.close(); 					
			int status = rsp.getStatusCode();
			// 404 and other statuses of 400 or more, except 401 and 403, are turned into
			// exceptions so the outer catches handle them as with HttpURLConnection; 401 and 403
			// count as found.
			if (status == 404) {
			    throw new FileNotFoundException("https://"+wstarget+":"+wsportNo+"/invoker/JNDIFactory");
			}
			if (status >= 400 && status != 401 && status != 403) {
			    throw new IOException("HTTP status "+status);
			}
			System.out.println("[Jboss Discovery] - Successfully connected to https://"+wstarget+":"+wsportNo+"/invoker/JNDIFactory");
			connectionDone = true;
		    }
	    	}else{
		   try {	
		       url  = new URL("http://"+wstargetip+":"+wsportNo+"/invoker/JNDIFactory");
		       HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
                       httpcon.setConnectTimeout(Constants.socketTimeOut*3000);
			InputStream inpStream = httpcon.getInputStream();
			inpStream.close();
			httpcon.disconnect();
			System.out.println("[Jboss Discovery] - Successfully connected to http://"+wstargetip+":"+wsportNo+"/invoker/JNDIFactory");
			connectionDone = true;
		  }catch(Exception exp){
			System.out.println("[Jboss Discovery] - Unable to connect to http://"+wstargetip+":"+wsportNo+"/invoker/JNDIFactory. Going to connect using the hostname: "+wstarget);
                       	// Exceptions from this fallback propagate to the outer catches, which
                       	// choose the error message.
                       	url = new URL("http://"+wstarget+":"+wsportNo+"/invoker/JNDIFactory");
			HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
                        httpcon.setConnectTimeout(Constants.socketTimeOut*3000);
                        InputStream jbossStream = httpcon.getInputStream();
                        jbossStream.close();
                        httpcon.disconnect();
			System.out.println("[Jboss Discovery] - Successfully connected to http://"+wstarget+":"+wsportNo+"/invoker/JNDIFactory");
			connectionDone = true;
		    }
	    	}
		
       }
       catch(ConnectException ee) 
       {
			// ConnectException, NoRouteToHostException and FileNotFoundException are IOException
			// subclasses, so their catches must precede the IOException one.
			System.out.println("Unable to connect to Jboss server using the URL http://"+wstarget+":"+wsportNo+
				"/invoker/JNDIFactory"+" - Connection Exception");
			System.out.println("Unable to connect "+ee);
	     	error = FormatUtil.getString("am.webclient.jboss.discoveryerrormessage4.text",new String[]{wstarget, "http://"+wstarget+":"+wsportNo+"/invoker/JNDIFactory", OEMUtil.getOEMString("product.name"),OEMUtil.getOEMString("company.troubleshoot.link")});
			connectionDone = false;
       } 
       catch(NoRouteToHostException no)
       {
			System.out.println("Unable to connect to Jboss server using the URL http://"+wstarget+":"+wsportNo+
			    "/invoker/JNDIFactory"+" - No Route To Host Exception"+" - Error Message : "+no.getMessage());
	     			error = FormatUtil.getString("am.webclient.jboss.discoveryerrormessage1.text",
                        new String[]{wstarget, OEMUtil.getOEMString("product.name"), OEMUtil.getOEMString("company.troubleshoot.link")});
			connectionDone = false;
       }
       catch(FileNotFoundException fno) 
       {
			System.out.println("Unable to connect to Jboss server using the URL http://"+wstarget+":"+wsportNo+
			    "/invoker/JNDIFactory"+" - File Not Found Exception"+" - Error Message : "+fno.getMessage());
			error = FormatUtil.getString("am.webclient.jboss.discoveryerrormessage2.text",new String[]{wstarget, "http://"+wstarget+":"+wsportNo+"/invoker/JNDIFactory", OEMUtil.getOEMString("product.name"),OEMUtil.getOEMString("company.troubleshoot.link")});
			connectionDone = false;
       }
       catch(IOException io)
       {
			System.out.println("Unable to connect to Jboss server using the URL http://"+wstarget+":"+wsportNo+
			    "/invoker/JNDIFactory"+" - IO Exception"+" - Error Message : "+io.getMessage());
	       		// A message naming 401 or 403, or a redirect loop, means a server answered but
	       		// refused or redirected, so it still counts as JBoss present.
	       		if ( (io.getMessage().indexOf("401") != -1)||(io.getMessage().indexOf("403") != -1)
				||(io.getMessage().indexOf("Server redirected too many  times") != -1))
			{
				connectionDone = true;	
			}
			else
			{
				error = FormatUtil.getString("am.webclient.jboss.discoveryerrormessage4.text",new String[]{wstarget, "http://"+wstarget+":"+wsportNo+"/invoker/JNDIFactory", OEMUtil.getOEMString("product.name"),OEMUtil.getOEMString("company.troubleshoot.link")});
				connectionDone = false;
			}
       } 
       catch(Exception e)
       {
			// Any other failure, such as a malformed URL, gets the generic message and a stack
			// trace.
			System.out.println("Unable to connect to Jboss server using the URL http://"+wstarget+":"+wsportNo+
				"/invoker/JNDIFactory");
			error = FormatUtil.getString("am.webclient.jboss.discoveryerrormessage4.text",new String[]{wstarget, "http://"+wstarget+":"+wsportNo+"/invoker/JNDIFactory", OEMUtil.getOEMString("product.name"),OEMUtil.getOEMString("company.troubleshoot.link")});
			e.printStackTrace();
			connectionDone = false;
	
       }
			
	return connectionDone;
    }

}//JBossDiscovery
