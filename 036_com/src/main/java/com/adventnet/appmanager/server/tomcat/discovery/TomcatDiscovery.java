/*
 * Probes one host over one or more ports to decide whether the server type sought here is
 * listening, and records the matching port and detected protocol version on the discovery info.
 * checkResourceType splits the port list and, for each port, starts a DiscoveryThread configured
 * from the discovery info's user properties, waits up to the timeout, then reads the thread's
 * result, error and sslError fields. The thread reads the Server header of a root GET and may
 * follow it with a second request to a manager status page or a fixed path. The first port that
 * succeeds ends the loop.
 */
package com.adventnet.appmanager.server.tomcat.discovery;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.URI;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.urlmonitor.AMAuthorizationPrompter;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.StringTokenizer;

public class TomcatDiscovery implements ResourceTypeIfc
{
	
	/**
	 * Host being probed; set by checkResourceType before any DiscoveryThread is built, because
	 * each thread derives hostStr from it at construction.
	 */
	String target = "";
	/**
	 * Updated to each parsed port in turn, so after the loop it holds the port that succeeded or
	 * the last one parsed.
	 */
	int portNo = -1;
	/**
	 * Comma-separated ports from the listOfPorts property, or the single port from the discovery
	 * info when that property is absent.
	 */
	String portList;
	/**
	 * Timeout in milliseconds, as last computed from the seconds passed to checkResourceType.
	 */
	int tout = -1;
	transient Socket sock;
	private boolean isTomcatPresent = true;
    private Properties moduleProps = null;
    
    /**
     * Stores the given reference as is; nothing in this class reads it back.
     */
    public void setmoduleProps ( Properties props )
    {
    	moduleProps = props;
    }
    
  /**
   * Runs the probe for one port so the caller can bound it with join; the fields below are set by
   * the caller before start and read after join.
   */
  class DiscoveryThread extends Thread
  {
	  /**
	   * User properties from the discovery info; when they hold a username they are registered as
	   * credentials for the manager status request, otherwise fallback credentials are used.
	   */
	  public Properties props=null;
	  	/**
	  	 * Stays false unless a probe step confirms the server; the caller reads it after join.
	  	 */
	  	boolean result = false;
	  	/**
	  	 * Input and output: the caller may preset it from protocolVersion, the header checks in
	  	 * run() may overwrite it, and the caller stores the final value on success.
	  	 */
	  	String serverVersion = "";
	  	/**
	  	 * Compared case-sensitively to "false" in run(), so any other value, including "False",
	  	 * takes the HTTPS path.
	  	 */
	  	String sslenabled= "false";
      /**
       * error holds a user-facing message for a reachable server whose follow-up page failed;
       * sslError holds the IOException message from the HTTPS path.
       */
      String error = "";
      String sslError = "";
      /**
       * Wraps an address containing a colon in brackets so it is valid inside a URI, e.g. target
       * fe80::1 gives [fe80::1]; evaluated once when the thread object is created.
       */
      String hostStr = (TomcatDiscovery.this.target.indexOf(":")!=-1)? "[" + TomcatDiscovery.this.target + "]" : TomcatDiscovery.this.target;
      /**
       * Path prefix for the status page; the caller replaces it with tomcatmanagerurl, or keeps
       * /manager when that property is empty.
       */
      String tomcatmanagerurl = "/manager";
      /**
       * Shadows the outer portNo, so each thread keeps the port it was given even as the caller
       * moves on to the next token.
       */
      int portNo = -1;
	  public void run()
	  {
    	  System.currentTimeMillis();
    	  // Plain HTTP path; everything else goes to the HTTPS branch below, which repeats the
    	  // header parsing without the early status probe.
    	  if(sslenabled.equals("false")){
    		  HttpURLConnection con=null;
    		 
    		  try
    		  {
    			  AMLog.debug("Tomcat: DISCOVERY Target ="+TomcatDiscovery.this.target+" PORT ="+portNo);
    			  String s    = null;
    			  boolean check = true;
    			  boolean isWebServer = false;
    			  boolean isTomcat    = false;
    			  URI uri2 =null;
    			  HTTPConnection conn;
    			  HTTPResponse rsp;
    			  // First request is a GET on the server root; only its Server header is used, not
    			  // its status code.
    			  URI uri =  new URI("http://"+hostStr+":"+portNo+"");
    			  conn = new HTTPConnection (uri);
    			  rsp = conn.Get(uri.getPathAndQuery());
    			  // A missing header becomes empty so the substring tests below simply fail
    			  // instead of throwing.
    			  s  = rsp.getHeader("Server");
    			  if(s == null)
    			  {
    				  s = "";
    			  }
    			
    			  // Marks a generic web server; every substring that sets isTomcat below also
    			  // contains Apache or Tomcat, so isTomcat implies isWebServer.
    			  if (s.indexOf("Apache") >= 0 || s.indexOf("Tomcat") >= 0)
    				  isWebServer = true;

    			  // These tests are not exclusive and later matches overwrite earlier ones, e.g. a
    			  // header containing both Apache Tomcat and Tomcat Web Server ends with version
    			  // 3; Apache-Coyote/1.1 gives 5.
    			  if(s.indexOf("Apache-Coyote") >= 0)
    			  {
    				  serverVersion = "5";
    				  isTomcat = true;
    			  }
    			  if(s.indexOf("Apache Coyote") >= 0)
    			  {
    				  serverVersion = "4";
    				  isTomcat = true;
    			  }
    			  if(s.indexOf("Apache Tomcat") >= 0)
    			  {
    				  serverVersion = "4";
    				  isTomcat = true;
    			  }
    			  if(s.indexOf("Tomcat Web Server") >= 0)
    			  {
    				  serverVersion = "3";
    				  isTomcat = true;
    			  }

    			  // The protocol version may be missing from the server header, so probe /manager/status, which only Tomcat servers answer.

    			  if(!isTomcat && !serverVersion.equals("") && (serverVersion.equals("5") || serverVersion.equals("6"))){ 
    				  String s1 = null;
     				  int statuscode1=-1;
   				  
    				  // This step is reached only when the header matched none of the version
    				  // substrings and the caller preset protocolVersion to 5 or 6.
    				  uri2 =  new URI("http://"+hostStr+":"+portNo+tomcatmanagerurl+"/status");
    				  // Credentials go into the shared authinfo map under target#port, e.g.
    				  // host1#8080; the finally below removes the entry even when the request
    				  // throws.
    				  if (props != null && props.getProperty("username") != null){
    					  AMAuthorizationPrompter.authinfo.put(target+"#"+portNo,props);
    				  } else {
    					  Properties p = new Properties();
    					  p.setProperty("username","tomcat");
    					  p.setProperty("password","tomcat");
    					  AMAuthorizationPrompter.authinfo.put(target+"#"+portNo,p);
    				  }
    				  // Only the /status response counts: any web server may answer the root with 200, and an
    				  // Apache httpd names itself on its error pages too. A 401 counts as found, as below:
    				  // the page is there and only needs credentials.
    				  try {
    					  conn = new HTTPConnection (uri2);
    					  rsp = conn.Get(uri2.getPathAndQuery());
    					  s1  = rsp.getHeader("Server");
    				  } finally {
    					  AMAuthorizationPrompter.authinfo.remove(target+"#"+portNo);
    				  }
    				  if(s1 == null)
    				  {
    					  s1 = "";
    				  }
     				  // Reads the status of the status-page response, not of the root request,
     				  // since rsp was reassigned above.
     				  statuscode1 = rsp.getStatusCode();
    				  
    				  
    				  // Setting both flags here lets the check that follows set result to true and
    				  // skips the fallback branches below.
    				  if (s1.contains("Tomcat") || statuscode1==200 || statuscode1==401) {
    					  isTomcat=true;
   					  isWebServer=true;
   				  }
				  
    			  }
    			  
    			  AMLog.debug("Tomcat-Disovery:serverVersion:"+serverVersion+" iswebserver:"+isWebServer+" istomcat:"+isTomcat);
    			  if(isWebServer && isTomcat){
    				  AMLog.debug("Tomcat : Target ="+TomcatDiscovery.this.target+" PORT ="+portNo+" discovered as Tomcat Server");
    				  result = true;
    			  }
    			  if ( isWebServer && !isTomcat){
    				  // Version 4 or 3 comes either from the header or from the caller's
    				  // protocolVersion; the other fallback handles 5 and 6, and any other version
    				  // leaves result false.
    				  if((!serverVersion.equals("") && serverVersion.equals("4") )|| serverVersion.equals("3")){
    				
    					  try {
    						  // Uses java.net rather than HTTPClient here; con is disconnected in
    						  // the outer finally.
    						  URL url = new URL("http://"+hostStr+":"+portNo+"/adventnet/");
    						  con = (HttpURLConnection)url.openConnection();

    						  int response = -1;
    						  response = con.getResponseCode();	
    						  AMLog.debug("Response Code in Tomcat Server  Discovery for host "+target+" in  port "+portNo + " is"+response);
    						  // 200 or 401 counts as found, since 401 means the page exists behind
    						  // authentication; 400, 403, 404 and 500 also set a message telling
    						  // the user what to deploy.
    						  if(response == 200 ||response == 401){
    							  result = true;
    						  }else if(response == 400 || response == 403 || response ==404 || response == 500){
    							  error = "AdventNet Agent has to be deployed for collecting the data from Tomcat Server. Refer <a href=\"http://help.example/products/applications_manager/troubleshoot.html#m11\">Troubleshoot</a>";	
    							  result = false;
    						  }else{
    							  result = false;
    						  }
    					  } catch (ConnectException ce) {
    						  // Each failure only clears result and logs; the IOException
    						  // subclasses are caught before IOException itself, as Java requires
    						  // for reachable catch blocks.
    						  AMLog.fatal("Error in Tomcat  Discovery for host  "+target+" in Port "+portNo,ce);
    						  result = false;
    					  }catch(NoRouteToHostException ne){
    						  result = false;
    						  AMLog.fatal("Error in Tomcat  Discovery for host  "+target+" in Port "+portNo,ne);
    					  }catch(UnknownHostException ue){
    						  result = false;
    						  AMLog.fatal("Error in Tomcat  Discovery for host  "+target+" in Port "+portNo,ue);
    					  }catch(IOException io){
    						  result = false;
    						  AMLog.fatal("Error in Tomcat  Discovery for host  "+target+" in Port "+portNo,io);
    					  }catch (NullPointerException nu){
    						  result = false;
    						  AMLog.fatal("Error in Tomcat Discovery for host  "+target+" in Port "+portNo,nu);
    					  }catch (Exception e){
    						  result = false;
    						  AMLog.fatal("Error in Tomcat Discovery for host  "+target+" in Port "+portNo,e);
    					  }
    				  }else if((!serverVersion.equals("") && serverVersion.equals("5") )|| serverVersion.equals("6")){
    					  try {					
    						  // Same status-page probe as above, reached when the server
    						  // identified itself generically and the caller asked for version 5
    						  // or 6.
    						  uri =  new URI("http://"+hostStr+":"+portNo+tomcatmanagerurl+"/status");
    						  AMLog.debug("Inside the URL Check for Tomcat 5");
    						  if (props !=null && props.getProperty("username") != null){
    							  AMAuthorizationPrompter.authinfo.put(target+"#"+portNo,props);
    						  } else {
    							  Properties p = new Properties();
    							  p.setProperty("username","tomcat");
    							  p.setProperty("password","tomcat");
    							  AMAuthorizationPrompter.authinfo.put(target+"#"+portNo,p);
    						  }
    						  conn = new HTTPConnection (uri);
    						  rsp = conn.Get(uri.getPathAndQuery());
    						  // The credential entry is removed right after the request and again
    						  // in every catch below, so no path leaves it in the shared map.
    						  AMAuthorizationPrompter.authinfo.remove(target+"#"+portNo);
    						  int response = -1;
    						  response = rsp.getStatusCode();	
    						  AMAuthorizationPrompter.authinfo.remove(target+"#"+portNo);
    						  AMLog.debug("Response Code in Tomcat Server 5 Discovery for host "+target+" in  port "+portNo + " is"+response);
    						  // Same reading of status codes as the other fallback, but the
    						  // message points to the manager application instead.
    						  if(response == 200 ||response == 401){
    							  result = true;
    						  }else if (response == 400 || response == 403 || response ==404 || response == 500){
    							  error = "Manager Application has to be running for collecting the data from Tomcat Server. Refer <a href=\"http://help.example/products/applications_manager/troubleshoot.html#m59\">Troubleshoot</a>";	
    							  result = false;
    						  }else{
    							  result = false;
    						  }
    					  } catch (ConnectException ce) {
    						  AMAuthorizationPrompter.authinfo.remove(target+"#"+portNo);
    						  AMLog.fatal("Error in Tomcat 5  Discovery for host  "+target+" in Port "+portNo,ce);
    						  result = false;
    					  }catch(NoRouteToHostException ne){
    						  AMAuthorizationPrompter.authinfo.remove(target+"#"+portNo);
    						  result = false;
    						  AMLog.fatal("Error in Tomcat 5  Discovery for host  "+target+" in Port "+portNo,ne);
    					  }catch(UnknownHostException ue){
    						  AMAuthorizationPrompter.authinfo.remove(target+"#"+portNo);
    						  result = false;
    						  AMLog.fatal("Error in Tomcat 5  Discovery for host  "+target+" in Port "+portNo,ue);
    					  }catch(IOException io){	
    						  AMAuthorizationPrompter.authinfo.remove(target+"#"+portNo);
    						  result = false;
    						  AMLog.fatal("Error in Tomcat 5  Discovery for host  "+target+" in Port "+portNo,io);
    					  }catch (NullPointerException nu){
    						  AMAuthorizationPrompter.authinfo.remove(target+"#"+portNo);
    						  result = false;
    						  AMLog.fatal("Error in Tomcat 5 Discovery for host  "+target+" in Port "+portNo,nu);
    					  }catch (Exception e){
    						  AMAuthorizationPrompter.authinfo.remove(target+"#"+portNo);
    						  result = false;
    						  AMLog.fatal("Error in Tomcat 5 Discovery for host  "+target+" in Port "+portNo,e);
    					  }
    				  }  
    			  }
    		  }
    		  catch(UnknownHostException uhe)
    		  {
    			  AMLog.debug("Tomcat : DISCOVERY :"+target);
    			  result = false; 
    		  }
    		  catch (NoRouteToHostException nrth) 
    		  {
    			  AMLog.debug("Tomcat : No Route To Host "+target);
    			  result = false;
    		  }
    		  catch(ConnectException c)
    		  {
    			  AMLog.debug("Tomcat : Connect Exception "+target);
    			  result = false;
    		  }
    		  catch(SocketException sock)
    		  {
    			  AMLog.debug("Tomcat : Socket Exception "+target);
    			  result = false; 
    		  }
    		  catch(IOException ioe) 
    		  {
				  AMLog.fatal("Tomcat IOException "+target);
    			  result = false;
    		  }
    		  catch(Exception e)
    		  {
				  AMLog.fatal("Tomcat HTTP Client Exception "+target);
    			  result = false;
    		  }
    		  finally
    		  {
    			  // Only the version 4 or 3 fallback assigns con, so for every other outcome this
    			  // is a no-op.
    			  if(con != null)
    			  {
    				  con.disconnect();
    			  }
    		  }
    	  }else{  
    		  
    		  //code for if ssl enabled
    		  try
     		  {
     			  // HTTPS path: same header parsing and fallbacks, but without the early status
     			  // probe and without registering credentials.
     			  AMLog.debug("Tomcat: DISCOVERY Target ="+TomcatDiscovery.this.target+" PORT ="+portNo);
     			  String s    = null;
     			  boolean check = true;
     			  boolean isWebServer = false;
     			  boolean isTomcat    = false;
     			  URI uri2 =null;
     			  HTTPConnection conn;
     			  HTTPResponse rsp;
     			  // The root GET goes over https; TLS failures surface as IOException and are kept
     			  // in sslError below.
     			  URI uri =  new URI("https://"+hostStr+":"+portNo+"");
     			  conn = new HTTPConnection (uri);
     			  rsp = conn.Get(uri.getPathAndQuery());
     			  s  = rsp.getHeader("Server");
     			  if(s == null)
     			  {
     				  s = "";
     			  }
     			
     			  if (s.indexOf("Apache") >= 0 || s.indexOf("Tomcat") >= 0)
     				  isWebServer = true;

     			  if(s.indexOf("Apache-Coyote") >= 0)
     			  {
     				  serverVersion = "5";
     				  isTomcat = true;
     			  }
     			  if(s.indexOf("Apache Coyote") >= 0)
     			  {
     				  serverVersion = "4";
     				  isTomcat = true;
     			  }
     			  if(s.indexOf("Apache Tomcat") >= 0)
     			  {
     				  serverVersion = "4";
     				  isTomcat = true;
     			  }
     			  if(s.indexOf("Tomcat Web Server") >= 0)
     			  {
     				  serverVersion = "3";
     				  isTomcat = true;
     			  }

     			  
     			  // Result is true whenever a version substring matched, as in the HTTP path.
     			  if(isWebServer && isTomcat){
     				  AMLog.debug("Tomcat : Target ="+TomcatDiscovery.this.target+" PORT ="+portNo+" discovered as Tomcat Server");
     				  result = true;
     			  }
     			  if ( isWebServer && !isTomcat){
     				  if((!serverVersion.equals("") && serverVersion.equals("4") )|| serverVersion.equals("3")){
     				
     					  try {
     						  // Unlike the HTTP path, this fallback uses HTTPClient so the request
     						  // goes over https.
     						  uri2 = new URI("https://"+hostStr+":"+portNo+"/adventnet/");
     						  conn = new HTTPConnection(uri2);
     						  rsp = conn.Get(uri2.getPathAndQuery());

     						  int response = -1;
     						  response = rsp.getStatusCode();	
     						  AMLog.debug("Response Code in Tomcat Server  Discovery for host "+target+" in  port "+portNo + " is"+response);
     						  if(response == 200 ||response == 401){
     							  result = true;
     						  }else if(response == 400 || response == 403 || response ==404 || response == 500){
     							  error = "AdventNet Agent has to be deployed for collecting the data from Tomcat Server. Refer <a href=\"http://help.example/products/applications_manager/troubleshoot.html#m11\">Troubleshoot</a>";	
     							  result = false;
     						  }else{
     							  result = false;
     						  }
     					  } catch (ConnectException ce) {
     						  AMLog.fatal("Error in Tomcat  Discovery for host  "+target+" in Port "+portNo,ce);
     						  result = false;
     					  }catch(NoRouteToHostException ne){
     						  result = false;
     						  AMLog.fatal("Error in Tomcat  Discovery for host  "+target+" in Port "+portNo,ne);
     					  }catch(UnknownHostException ue){
     						  result = false;
     						  AMLog.fatal("Error in Tomcat  Discovery for host  "+target+" in Port "+portNo,ue);
     					  }catch(IOException io){
     						  result = false;
     						  AMLog.fatal("Error in Tomcat  Discovery for host  "+target+" in Port "+portNo,io);
     					  }catch (NullPointerException nu){
     						  result = false;
     						  AMLog.fatal("Error in Tomcat Discovery for host  "+target+" in Port "+portNo,nu);
     					  }catch (Exception e){
     						  result = false;
     						  AMLog.fatal("Error in Tomcat Discovery for host  "+target+" in Port "+portNo,e);
     					  }
     				  }else if((!serverVersion.equals("") && serverVersion.equals("5") )|| serverVersion.equals("6")){
     					  try {					
     						  // No credentials are put in authinfo here, so a protected status
     						  // page answers 401, which still counts as found.
     						  uri2 =  new URI("https://"+hostStr+":"+portNo+tomcatmanagerurl+"/status");
     						  conn = new HTTPConnection (uri2);
     						  rsp = conn.Get(uri2.getPathAndQuery());
     						  int response = -1;
     						  response = rsp.getStatusCode();	
     						  AMLog.debug("Response Code in Tomcat Server 5 Discovery for host "+target+" in  port "+portNo + " is"+response);
     						  if(response == 200 ||response == 401){
     							  result = true;
     						  }else if (response == 400 || response == 403 || response ==404 || response == 500){
     							  error = "Manager Application has to be running for collecting the data from Tomcat Server. Refer <a href=\"http://help.example/products/applications_manager/troubleshoot.html#m59\">Troubleshoot</a>";	
     							  result = false;
     						  }else{
     							  result = false;
     						  }
     					  } catch (ConnectException ce) {
     						  AMLog.fatal("Error in Tomcat 5  Discovery for host  "+target+" in Port "+portNo,ce);
     						  result = false;
     					  }catch(NoRouteToHostException ne){
     						  result = false;
     						  AMLog.fatal("Error in Tomcat 5  Discovery for host  "+target+" in Port "+portNo,ne);
     					  }catch(UnknownHostException ue){
     						  result = false;
     						  AMLog.fatal("Error in Tomcat 5  Discovery for host  "+target+" in Port "+portNo,ue);
     					  }catch(IOException io){	
     						  result = false;
     						  AMLog.fatal("Error in Tomcat 5  Discovery for host  "+target+" in Port "+portNo,io);
     					  }catch (NullPointerException nu){
     						  result = false;
     						  AMLog.fatal("Error in Tomcat 5 Discovery for host  "+target+" in Port "+portNo,nu);
     					  }catch (Exception e){
     						  result = false;
     						  AMLog.fatal("Error in Tomcat 5 Discovery for host  "+target+" in Port "+portNo,e);
     					  }
     				  }  
     			  }
     		  }
     		  catch(UnknownHostException uhe)
     		  {
     			  AMLog.debug("Tomcat : DISCOVERY :"+target);
     			  result = false; 
     		  }
     		  catch (NoRouteToHostException nrth) 
     		  {
     			  AMLog.debug("Tomcat : No Route To Host "+target);
     			  result = false;
     		  }
     		  catch(ConnectException c)
     		  {
     			  AMLog.debug("Tomcat : Connect Exception "+target);
     			  result = false;
     		  }
     		  catch(SocketException sock)
     		  {
     			  AMLog.debug("Tomcat : Socket Exception "+target);
     			  result = false; 
     		  }
     		  catch(IOException ioe) 
     		  {
     			  // Keeps the message so the caller can copy it to sslError_message; a null
     			  // message leaves sslError empty.
     			  if(ioe.getMessage()!=null){
     				  sslError = ioe.getMessage();
     			  }
				  AMLog.fatal("Tomcat IOException "+target);
     			  result = false;
     		  }
     		  catch(Exception e)
     		  {
				  AMLog.fatal("Tomcat HTTP Client Exception "+target);
     			  result = false;
     		  }
     	  
     		  
    	  }
      }
	  
	  /**
	   * Closes sock if one is set and ignores any failure; the caller invokes it when the thread
	   * outlives the timeout.
	   */
	  public void close()
      {
          try
          {
	       if(sock != null)
		   sock.close();
          }
          catch(Exception e)
          {
             
          }
      }

		 
  }

  /**
   * Returns true when some port in the list is confirmed, after setting the port number,
   * PortNumber and protocolVersion on discInfo; on failure it may set error_message or
   * sslError_message. The discovery properties must be non-null because they are cloned. Ports are
   * tried in list order and each is given the full timeout, so the worst case is the number of
   * ports times timeout seconds.
   */
  public boolean checkResourceType(final DiscoveryInfo discInfo , final int timeout)	
  {
	 
	  boolean discoveredOrNot = false;
	  String appServerVersion = "";
	  // Must be set before any DiscoveryThread is constructed, since the thread computes hostStr
	  // from it when created.
	  target = discInfo.getTargetAddress();
	  portNo = discInfo.getPortNo();

	  Properties discProps = (Properties )discInfo.getProperties();
	  // Logs a copy without the password so the real properties keep it.
	  Properties debugdiscProps = (Properties )discProps.clone();

	  debugdiscProps.remove("password");

	  AMLog.debug("Tomcat : Disc Props For Tomcat :" + debugdiscProps );
	  portList = (String )discProps.getProperty("listOfPorts");

	  if(portList == null)
	  {
		  portList = portNo + "";
	  }

	  // Tokens are trimmed below, e.g. "8080, 8443" yields 8080 then 8443; an unparsable token is
	  // logged and skipped.
	  final StringTokenizer tokenizer = new StringTokenizer(portList , ",");
	  while(tokenizer.hasMoreTokens())
	  {
		  DiscoveryThread thread = new DiscoveryThread();
		  String portNumber = tokenizer.nextToken();
		  if( portNumber != null )
		  {
			  portNumber = portNumber.trim();
		  }

		  try
		  {
			  // run() reads the thread's own portNo field, so it must be assigned before thread.start().
			  portNo = Integer.parseInt(portNumber);
			  thread.portNo = portNo;
		  }catch(Exception e)
		  {
			  e.printStackTrace();
			  AMLog.debug("Tomcat : Invalid port number " + portNumber);
			  continue;
		  }

		  // timeout is in seconds; e.g. 5 gives 5000 ms.
		  tout = timeout * 1000;
		  thread.setName("TomcatDiscovery-"+discInfo.getTargetAddress()+"-Time-"+System.currentTimeMillis());
		  // Each preset must be in place before thread.start(), because run() reads these fields
		  // as soon as it begins.
		  if (discInfo.getUserProperty("protocolVersion") != null)
		  {
			  thread.serverVersion = discInfo.getUserProperty("protocolVersion");
		  }
		  if (discInfo.getUserProperty("sslenabled") != null)
		  {
			  thread.sslenabled = discInfo.getUserProperty("sslenabled");
		  }
		  if (discInfo.getUserProperty("tomcatmanagerurl") != null){
			  thread.tomcatmanagerurl= discInfo.getUserProperty("tomcatmanagerurl").equals("") ? "/manager" :discInfo.getUserProperty("tomcatmanagerurl"); 
		  }
		  if (discInfo.getUserProperties() != null)
		  {
			  thread.props=discInfo.getUserProperties();
		  }
		  thread.start();
		  final long time = System.currentTimeMillis();
		  try{
			  // Waits up to timeout seconds, e.g. 5 gives join(5000, 1); the thread may still be
			  // running afterwards.
			  thread.join(timeout*1000,1);
		  }catch(Exception e)
		  {
			  e.printStackTrace();
		  }

		  // A thread still alive, or one that took longer than the timeout, gets close() and then
		  // interrupt() if it is still alive.
		  if(thread.isAlive() || ((System.currentTimeMillis() - time) > timeout*1000))
		  {
			  try
			  {
				  if(thread.isAlive())
				  {
					  thread.close();
				  }
				  if(thread.isAlive())
				  {	
					  thread.interrupt();
				  }
			  }
			  catch(Exception e)
			  {
				  AMLog.debug("Tomcat :  DISC Exception in thread closing for " + discInfo.getTargetAddress() + e);
			  }
		  }
		  if(thread.isAlive())
		  {
			  AMLog.debug("Tomcat : DISC QUITTING:" + discInfo.getTargetAddress());

		  }
		  try 
		  {            
			  // A failed port copies any messages onto discInfo and moves on, so a later failure
			  // can overwrite an earlier port's message.
			  if(thread.result == false)
			  {
				  if(!thread.error.equals(""))
				  {
					  discInfo.setUserProperty("error_message", thread.error);
				  }
				  if(!thread.sslError.equals(""))
				  {
					  discInfo.setUserProperty("sslError_message", thread.sslError);
				  }
				  thread = null;
				  continue;
			  }

			  boolean isOkay = true ;
			  if(isOkay == false)
			  {
				  discoveredOrNot = false;
			  }
			  else 
			  {
				  // Records the successful port and the version as the thread left it, which may
				  // come from the header rather than the caller.
				  discoveredOrNot = true;
				  discInfo.setPortNo(portNo);
				  discInfo.setUserProperty("PortNumber", portNo+"");
				  discInfo.setUserProperty("protocolVersion", thread.serverVersion);
				  // Stops at the first confirmed port; later ports are not probed.
				  break;
			  }

		  }
		  catch(Exception ex) 
		  {
			  ex.printStackTrace();
		  }

	  }
	  
	  // False when the list was empty, every token was invalid, or every probe failed.
	  return discoveredOrNot;
  }            

  /**
   * Command-line check: expects address, port, protocol version and timeout in seconds; fewer than
   * four arguments prints the usage and returns.
   */
  public static void main(String str[])
  {
	   
	   if(str.length < 4)
	   {
		   System.out.println("Usage: java class <targetAddress> <portNo> <version> <timeout>");
		   return ;
	   }
	   TomcatDiscovery udisc = new TomcatDiscovery();
	   DiscoveryInfo d = new DiscoveryInfo();
	  
	   d.setTargetAddress(str[0]);
	   d.setPortNo(Integer.parseInt(str[1]));
	   d.setUserProperty("protocolVersion", str[2]);
	   boolean result = udisc.checkResourceType(d, Integer.parseInt(str[3]));
	   System.out.println("RESULT ="+result);
	   // Prints null when no error message was set on the discovery info.
	   System.out.println("RESULT ="+d.getUserProperty("error_message"));
	   
  }
}
