/*
 * Probes a host and port over HTTP or HTTPS to decide whether a Tomcat server answers, and hands
 * data collection, authentication checks and connection lookups to a new TomcatEUMDataCollector on
 * each call. discover runs the private checkAvailability and converts its map into Properties.
 * checkAvailability reads the Server header of a request to the root path and guesses a version
 * from it. When the header is web-server-like but not Tomcat, it makes a second request chosen by
 * the configured version: /adventnet/DataServlet for 3 or 4, or the manager status page for 5. It
 * always returns availability, script_availability, script_message and isWebServer. callMain and
 * CheckAuthentication both add defaultTomcatResId to the caller's Properties before delegating.
 */
package com.adventnet.appmanager.server.framework.appserver;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.URI;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.adm.discovery.ApplicationProtocolListener;
import com.calvodex.eum.tomcat.datacollection.TomcatEUMDataCollector;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Has no fields, so every method works only from its arguments, the global configuration and the
 * delegate collector.
 */
public class TomcatDataCollector implements CustomDCInf,DiscoveryInterface,ApplicationProtocolListener{
	
	
	
	/**
	* Discover whether the Tomcat server is running.
	*/
	@Override
	public Properties discover(Properties config) {
		
		// Replaced by the converted discovery result below; this initial instance is never
		// returned.
		Properties toreturn = new Properties();
		
		String addedThrough		= config.getProperty("addedThrough");
		HashMap discoveryResult			= checkAvailability( config); 
		toreturn	=  AgentUtil.getInstance().getDiscoveryResultAsProps( discoveryResult);
				// checkAvailability puts isWebServer on every return path, and this lookup relies
				// on getDiscoveryResultAsProps carrying that key over.
				boolean isWebServer	= toreturn.getProperty("isWebServer").equals("true");
			
			AMLog.logDiscoveryInfo("Received result Props for host::"+config.getProperty("host")+" Port::"+config.getProperty("port")+" is:"+toreturn);
			
			// Any target whose header or status marks it as a web server is reported available
			// here, even when checkAvailability found no Tomcat and returned availability 0.
			if(isWebServer)
			{
				toreturn.setProperty("availability",  "1");
				toreturn.setProperty("script_availability", "0");
				
				AMLog.logDiscoveryInfo("Setting serviceRunning true for host "+config.getProperty("host")+" port :"+config.getProperty("port")+" availability:"+toreturn.getProperty("availability")+" script_availability :"+toreturn.getProperty("script_availability"));
			}

		
		AMLog.logDiscoveryInfo("Return Props:: for host"+config.getProperty("host")+" port:"+config.getProperty("port")+" props:"+toreturn);
		
		 
		return toreturn;
	}
	/**
	 * Tomcat Server Data Collection
	 */
	@Override
	public String callMain(Properties props)
	{
		String tableData="";
		// "-1" is sent to the delegate when the global key am.diagnostics.tomcat is absent.
		String defTomcatResId="-1";
		TomcatEUMDataCollector tom=new TomcatEUMDataCollector();
		if(DBUtil.hasGlobalConfigValue("am.diagnostics.tomcat"))
		{
			defTomcatResId = DBUtil.getGlobalConfigValue("am.diagnostics.tomcat");
		}
		// Writes into the caller's Properties, so the caller sees defaultTomcatResId after this
		// returns.
		props.setProperty("defaultTomcatResId", defTomcatResId);
		HashMap hm=tom.startDatacollection(props);
		// The delegate's map is flattened into the string that is returned to the caller.
		tableData=AgentUtil.getInstance().getResultString(hm);
		return tableData;
	}
	
	
	@Override
	public Properties CheckAuthentication(Properties props) {
		String defTomcatResId="-1";
		try{
			TomcatEUMDataCollector tom=new TomcatEUMDataCollector();
			if(DBUtil.hasGlobalConfigValue("am.diagnostics.tomcat"))
			{
				defTomcatResId = DBUtil.getGlobalConfigValue("am.diagnostics.tomcat");
			}
			props.setProperty("defaultTomcatResId", defTomcatResId);
			
			// props now refers to whatever object the delegate returns; the error handling below
			// and the catch block both write to that object.
			props = tom.CheckAuthentication(props);
			if(props.containsKey("error") && props.getProperty("error")!=null){
				// An error of the form key_sep_arg1_sep_arg2 is read as a message key plus
				// arguments: "k_sep_a_sep_b" splits to ["k","a","b"], and FormatUtil.getString
				// gets key "k" with arguments ["a","b"].
				if(props.getProperty("error").contains("_sep_")){
					String[] errorParts=props.getProperty("error").split("_sep_");
					String[] temp=Arrays.copyOfRange(errorParts, 1, errorParts.length);
					props.setProperty("error", FormatUtil.getString(errorParts[0],temp));
				}else{
					// With no separator, the whole error text is passed as a single key with no
					// arguments.
					props.setProperty("error", FormatUtil.getString(props.getProperty("error")));
				}
			}
		}catch (Exception exp) {
			// Exceptions are not rethrown; the message, or toString() when the message is null, is
			// put under "error" and props is returned.
			props.setProperty("error", exp.getMessage() != null ? exp.getMessage() : exp.toString());
			exp.printStackTrace();
		}		
		return props;
	}
	
	
	
	
	/**
	 * Returns a map with string values whose availability is "1" only when result ends true:
	 * either the Server header names a Tomcat variant, or the second probe answers 200 or 401.
	 */
	private HashMap checkAvailability(Hashtable config)
	{
		AMLog.logDiscoveryInfo("Inside TomcatDataCollector==> Receiced Hashtable: host:"+config.get("host")+" port::"+config.get("port")+" dcstarted:"+config.get("dcstarted"));
		HashMap toreturn			= new HashMap();
		Properties props			= null;
		
		String sslenabled			= "false";
		
		String target				= ""; 
		int portNo					= -1;
		     
		String serverVersion		= "";
		String hostStr			="";
		String tomcatmanagerurl 	= "/manager";
		boolean result			= false;
		boolean isWebServer		= false;
		String error="";
		String sslError="";
		long sttime=System.currentTimeMillis();
		// Only the exact string "true" selects HTTPS; a missing value or anything else, such as
		// "TRUE", uses plain HTTP.
		sslenabled			= ""+(config.get("sslenabled") != null ?  config.get("sslenabled").toString() : "false") ;
		try
		{
			// A parse failure here is only printed. portNo stays -1 and the later values keep
			// their defaults, so the branches below repeat the parse inside their own try blocks.
			portNo					= Integer.parseInt(config.get("port").toString());
			target					= config.get("host").toString();
			hostStr					= (target.indexOf(":") != -1) ? "["+target+"]" : target;
			
			serverVersion			= config.get("version")!=null?config.get("version").toString() : "";
			// Defaults to "/manager", which makes the Tomcat 5 probe URL "/manager/status".
			tomcatmanagerurl	= config.get("tomcatmanagerurl") != null ? config.get("tomcatmanagerurl").toString() : tomcatmanagerurl;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		if(!sslenabled.equals("true"))
		{
			HttpURLConnection con = null;
			try
			{
				// Parsed again so that a bad port throws inside this try; the outer catch then
				// reports result false.
				portNo					= Integer.parseInt(config.get("port").toString());
				target					= config.get("host").toString();
				hostStr					= (target.indexOf(":") != -1) ? "["+target+"]" : target;
				AMLog.debug("Tomcat: DISCOVERY Target ="+target+ " PORT ="+portNo);
				
				String serverHeader				= null;
				boolean check					= true;
				boolean isTomcat				= false;
				
				URI uri			= new URI("http://"+hostStr+":"+portNo+"");
				HTTPResponse rsp					= null;
				int statuscode 					= -1;
				try
				{
					HTTPConnection conn		= new HTTPConnection(uri);
					if(config.get("addedThrough")!=null && !config.get("addedThrough").equals(""))
					{
						// shorter timeout when the request carries an "addedThrough" source
						conn.setTimeout(5000);
					}
					else
					{
						// Requests without an addedThrough source wait up to 15 seconds for the
						// root page.
						conn.setTimeout(15000);
					}
					
					AMLog.logDiscoveryInfo("getting Response:: host::"+hostStr+" port::"+portNo);
					try{
						// A failed request ends discovery at once with the target reported down
						// and isWebServer false.
						rsp=conn.Get(uri.getPathAndQuery());
					
					}catch(Exception e){
						AMLog.logDiscoveryInfo("Couldn't establish connection for host::"+hostStr+" port::"+portNo+" Exceptiontrace::"+e.getMessage());
						toreturn.put("availability", "0");
						toreturn.put("isWebServer", String.valueOf(isWebServer));
						toreturn.put("script_availability", "1");
						toreturn.put("script_message", "Tomcat Server is down");
						e.printStackTrace();
						return toreturn;
					}
					
					AMLog.logDiscoveryInfo("Response :host: "+hostStr+" port: "+portNo+" response is: "+rsp.toString());
					try{
					  serverHeader				= rsp.getHeader("Server");
					  // Over plain HTTP, a response without a Server header is reported down
					  // whatever its status code.
					  if(serverHeader==null){
						  AMLog.logDiscoveryInfo("Server is NOT there in header::host-"+hostStr+"port:"+portNo);
							toreturn.put("availability", "0");
							toreturn.put("isWebServer", String.valueOf(isWebServer));
							toreturn.put("script_availability", "1");
							toreturn.put("script_message", "Tomcat Server is down");
						   return toreturn;
					  }
				
					}catch(Exception e){
						AMLog.logDiscoveryInfo("Couldn't find server from response for host::"+hostStr+" port::"+portNo+" Exceptiontrace::"+e.getMessage());
						toreturn.put("availability", "0");
						toreturn.put("isWebServer", String.valueOf(isWebServer));
						toreturn.put("script_availability", "1");
						toreturn.put("script_message", "Tomcat Server is down");
						e.printStackTrace();
						return toreturn;
					}
					
					
					AMLog.logDiscoveryInfo("Response from:: host::"+hostStr+" port::"+portNo+" response::"+serverHeader);
					// A header containing only "Apache", with no Tomcat marker, sets isWebServer
					// but leaves isTomcat false. That sends the target to the second probe below.
					if(serverHeader.indexOf("Apache") >= 0 || serverHeader.indexOf("Tomcat") >= 0){
						isWebServer = true;
					}
					
					
					
					// The checks below run in order and the last match wins. "Apache-Coyote/1.1"
					// gives version 5, while a header that also contained "Apache Tomcat" would
					// end as 4.
					if(serverHeader.indexOf("Apache-Coyote") >= 0){
						serverVersion	= "5";
						isTomcat		= true;
					}
					if(serverHeader.indexOf("Apache Coyote") >= 0){
						serverVersion	= "4";
						isTomcat		= true;
					}
					
					if(serverHeader.indexOf("Apache Tomcat") >= 0){
						serverVersion	= "4";
						isTomcat		= true;
					}
					
					
					if(serverHeader.indexOf("Tomcat Web Server") >= 0){
						serverVersion	= "3";
						isTomcat		= true;
					}
					
					if(rsp!=null){
						statuscode = rsp.getStatusCode();
						// A 200 status marks a web server even when the header names neither
						// Apache nor Tomcat.
						if(statuscode==200){
							isWebServer = true;
						}
					}
				}
				catch(Exception ex){
					AMLog.logDiscoveryInfo("Exception1 occurred while getting Response:: host::"+hostStr+" port::"+portNo);
					ex.printStackTrace();
					// Any other exception in this block, for example from building the connection,
					// still counts the target as a web server, so it can reach the second probe.
					isWebServer = true;
				}	
				
				AMLog.debug("Tomcat-Disovery:serverVersion:" + serverVersion + " iswebserver:" + isWebServer + " istomcat:" + isTomcat + " host::" + target + " port::"+portNo);
				// A recognised Tomcat header is enough for availability; no second request is made
				// in that case.
				if(isWebServer && isTomcat) {
					AMLog.debug("Tomcat : Target ="+target+ " PORT ="+portNo+" discovered as Tomcat Server");
					result = true;
				}
			 	if(isWebServer && !isTomcat){
					// Reached only when isTomcat is false, so serverVersion still holds the
					// configured "version" value, not one taken from the header. Because && binds
					// tighter than ||, this matches "4" or "3".
					if((!serverVersion.equals("") && serverVersion.equals("4")||serverVersion.equals("3"))){
						try
						{
							URL url	= new URL("http://"+hostStr+":"+portNo+"/adventnet/DataServlet");//No I18N
							con = (HttpURLConnection) url.openConnection();
							int response = -1;
							response = con.getResponseCode();
									AMLog.debug("Response Code in Tomcat Server  Discovery for host "+target+" in  port "+portNo+" is"+response);
							// Both 200 and 401 count as the servlet being present; 401 is accepted
							// without credentials.
							if(response == 200 || response == 401)
							{
								result = true;
							}
							else if(response == 400 || response==403 || response==404 || response==500)
							{
								error="Monitoring Agent has to be deployed for collecting the data from Tomcat Server. Refer <a href=\"http://docs.example/troubleshoot.html#m11\">Troubleshoot</a>";
								result = false;
							}
							else
							{
								result = false;
							}
								
						}
						catch (ConnectException ce)
						{
							AMLog.fatal("Error in Tomcat  Discovery for host  "+target+" in Port "+portNo,ce);
							result = false;
						}
						catch(NoRouteToHostException ne)
						{
							result = false;
							AMLog.fatal("Error in Tomcat  Discovery for host  "+target+" in Port "+portNo,ne);
						}
						catch(UnknownHostException ue)
						{
							result = false;
							AMLog.fatal("Error in Tomcat  Discovery for host  "+target+" in Port "+portNo,ue);
						}
						catch(IOException io)
						{
							result = false;
							AMLog.fatal("Error in Tomcat  Discovery for host  "+target+" in Port "+portNo,io);
						}
						catch(NullPointerException nu)
						{
							result = false;
							AMLog.fatal("Error in Tomcat Discovery for host  "+target+" in Port "+portNo,nu);
						}
						
						catch(Exception e)
						{
							result = false;
							AMLog.fatal("Error in Tomcat Discovery for host  "+target+" in Port "+portNo,e);
						}
						
						finally
						{
							// Runs on success and on every caught failure, so the
							// HttpURLConnection is always released.
							if(con != null)
							{
								con.disconnect();
							}
						}
					}
					else if((!serverVersion.equals("") && serverVersion.equals("5"))){
						try
						{
							// The manager status page is probed only for a configured version of
							// "5".
							uri	= new URI("http://"+hostStr+":"+portNo+tomcatmanagerurl+"/status");
							AMLog.logDiscoveryInfo("check1: host: "+hostStr+" port: "+portNo);
							AMLog.debug("Inside the URL Check for Tomcat 5");
							HTTPConnection conn		= new HTTPConnection(uri);
							// This probe keeps the 15-second timeout even when addedThrough is
							// set.
							conn.setTimeout(15000);
							rsp= conn.Get(uri.getPathAndQuery());
							int response = -1;
							
							response=rsp.getStatusCode();
									AMLog.debug("Response Code in Tomcat Server 5 Discovery for host "+target+" in  port "+portNo+" is"+response);
							
							// Same rule as the servlet probe: 200 or 401 means available, anything
							// else does not.
							if(response == 200 || response == 401)
							{
								result = true;
							}
							else if(response == 400 || response==403 || response==404 || response==500)
							{
								error="Manager Application has to be running for collecting the data from Tomcat Server. Refer <a href=\"http://docs.example/troubleshoot.html#m59\">Troubleshoot</a>";
								result = false;
							}
							else
							{
								result = false;
							}
								
						}
						catch (ConnectException ce)
						{
							AMLog.fatal("Error in Tomcat 5  Discovery for host  "+target+" in Port "+portNo,ce);
							result = false;
						}
						catch(NoRouteToHostException ne)
						{
							result = false;
							AMLog.fatal("Error in Tomcat 5  Discovery for host  "+target+" in Port "+portNo,ne);
						}
						catch(UnknownHostException ue)
						{
							result = false;
							AMLog.fatal("Error in Tomcat 5  Discovery for host  "+target+" in Port "+portNo,ue);
						}
						catch(IOException io)
						{
							result = false;
							AMLog.fatal("Error in Tomcat 5  Discovery for host  "+target+" in Port "+portNo,io);
						}
						catch(NullPointerException nu)
						{
							result = false;
							AMLog.fatal("Error in Tomcat 5 Discovery for host  "+target+" in Port "+portNo,nu);
						}
						
						catch(Exception e)
						{
							result = false;
							AMLog.fatal("Error in Tomcat 5 Discovery for host  "+target+" in Port "+portNo,e);
						}
					}
				}
				
			}
			catch(Exception e)
			{
				// Catches failures in the port and host parsing and the URI building above; they
				// count as not available.
				e.printStackTrace();
				AMLog.debug("Tomcat HTTP Client Exception "+target+" port:"+portNo);
				result = false;
			}
			
			
		}
		else
		{

			try
			{
				
				AMLog.debug("Tomcat: DISCOVERY Target ="+target+ " PORT ="+portNo);
				
				String serverHeader				= null;
				boolean check					= true;
				boolean isTomcat				= false;
				
				// The HTTPS branch has no shorter timeout for "addedThrough". A missing Server
				// header or a failed connection throws inside this try, and the catch then marks
				// the target as a web server only when a Server header was read. The plain HTTP
				// branch also reports these cases as down.
				URI uri			= new URI("https://"+hostStr+":"+portNo+"");
				HTTPResponse rsp					= null;
				int statuscode 					= -1;
				try
				{
					HTTPConnection conn		= new HTTPConnection(uri);
					// The root request here always waits up to 15 seconds.
					conn.setTimeout(15000);
					rsp= conn.Get(uri.getPathAndQuery());
					
					serverHeader = rsp.getHeader("Server");
					
					if(serverHeader.indexOf("Apache") >= 0 || serverHeader.indexOf("Tomcat") >= 0){
						isWebServer = true;
					}
					
					if(serverHeader.indexOf("Apache-Coyote") >= 0){
						serverVersion	= "5";
						isTomcat		= true;
					}
					if(serverHeader.indexOf("Apache Coyote") >= 0){
						serverVersion	= "4";
						isTomcat		= true;
					}
					
					if(serverHeader.indexOf("Apache Tomcat") >= 0){
						serverVersion	= "4";
						isTomcat		= true;
					}
					
					if(serverHeader.indexOf("Tomcat Web Server") >= 0){
						serverVersion	= "3";
						isTomcat		= true;
					}
					// Unlike the HTTP branch, result is set before the status code is read, so a
					// later failure in this try leaves it true.
					if(isWebServer && isTomcat) {
						AMLog.debug("Tomcat : Target ="+target+ " PORT ="+portNo+" discovered as Tomcat Server");
						result = true;
					}
					
					if(rsp!=null){
						statuscode = rsp.getStatusCode();
						if(statuscode==200){
							isWebServer = true;
						}
					}
					
				 }
				catch(Exception ex){
					ex.printStackTrace();
					isWebServer = serverHeader != null;
				}
				
				if(isWebServer && !isTomcat){
					// As in the HTTP branch, the second probe is chosen by the configured version,
					// because isTomcat is false here.
					if((!serverVersion.equals("") && serverVersion.equals("4")||serverVersion.equals("3"))){
						try
						{
							URI uri1= new URI("https://"+hostStr+":"+portNo+"/adventnet/DataServlet");
							HTTPConnection conn1		= new HTTPConnection(uri1);
							// The HTTPS follow-up probes allow 60 seconds, four times the root
							// request timeout.
							conn1.setTimeout(60000);
							HTTPResponse rsp1=conn1.Get(uri1.getPathAndQuery());
							
							
							int response = -1;
							response = rsp1.getStatusCode();
							AMLog.debug("Response Code in Tomcat Server  Discovery for host "+target+" in  port "+portNo+" is"+response);
							// 200 or 401 from the HTTPS DataServlet request counts as available.
							if(response == 200 || response == 401)
							{
								result = true;
							}
							else if(response == 400 || response==403 || response==404 || response==500)
							{
								result = false;
								error="Monitoring Agent has to be deployed for collecting the data from Tomcat Server. Refer <a href=\"http://docs.example/troubleshoot.html#m11\">Troubleshoot</a>";
								
							}
							else
							{
								result = false;
							}
								
						}
						catch (ConnectException ce)
						{
							AMLog.fatal("Error in Tomcat  Discovery for host  "+target+" in Port "+portNo,ce);
							result = false;
						}
						catch(NoRouteToHostException ne)
						{
							result = false;
							AMLog.fatal("Error in Tomcat  Discovery for host  "+target+" in Port "+portNo,ne);
						}
						catch(UnknownHostException ue)
						{
							result = false;
							AMLog.fatal("Error in Tomcat  Discovery for host  "+target+" in Port "+portNo,ue);
						}
						catch(IOException io)
						{
							result = false;
							AMLog.fatal("Error in Tomcat  Discovery for host  "+target+" in Port "+portNo,io);
						}
						catch(NullPointerException nu)
						{
							result = false;
							AMLog.fatal("Error in Tomcat Discovery for host  "+target+" in Port "+portNo,nu);
						}
						
						catch(Exception e)
						{
							result = false;
							AMLog.fatal("Error in Tomcat Discovery for host  "+target+" in Port "+portNo,e);
						}
						
					}
					else if((!serverVersion.equals("") && serverVersion.equals("5")))
					{
						try
						{
							// The HTTPS manager status URL uses the same tomcatmanagerurl prefix
							// as the HTTP one.
							URI uri2= new URI("https://"+hostStr+":"+portNo+tomcatmanagerurl+"/status");
							HTTPConnection conn2		= new HTTPConnection(uri2);
							conn2.setTimeout(60000);
							HTTPResponse rsp2=conn2.Get(uri2.getPathAndQuery());
					 
							
							int response = -1;
							response = rsp2.getStatusCode();
							AMLog.debug("Response Code in Tomcat Server 5 Discovery for host "+target+" in  port "+portNo+" is"+response);
							// The same status-code rule applies over HTTPS.
							if(response == 200 || response == 401)
							{
								result = true;
							}
							else if(response == 400 || response==403 || response==404 || response==500)
							{
								result = false;
								error="Manager Application has to be running for collecting the data from Tomcat Server. Refer <a href=\"http://docs.example/troubleshoot.html#m59\">Troubleshoot</a>";
								
							}
							else
							{
								result = false;
							}
								
						}
						catch (ConnectException ce)
						{
							AMLog.fatal("Error in Tomcat 5  Discovery for host  "+target+" in Port "+portNo,ce);
							result = false;
						}
						catch(NoRouteToHostException ne)
						{
							result = false;
							AMLog.fatal("Error in Tomcat 5  Discovery for host  "+target+" in Port "+portNo,ne);
						}
						catch(UnknownHostException ue)
						{
							result = false;
							AMLog.fatal("Error in Tomcat 5  Discovery for host  "+target+" in Port "+portNo,ue);
						}
						catch(IOException io)
						{
							result = false;
							AMLog.fatal("Error in Tomcat 5  Discovery for host  "+target+" in Port "+portNo,io);
						}
						catch(NullPointerException nu)
						{
							result = false;
							AMLog.fatal("Error in Tomcat 5 Discovery for host  "+target+" in Port "+portNo,nu);
						}
						
						catch(Exception e)
						{
							result = false;
							AMLog.fatal("Error in Tomcat 5 Discovery for host  "+target+" in Port "+portNo,e);
						}
					}
				}
				
			}
			catch(Exception e)
			{
				// Errors from building the HTTPS URI, or anything not caught by the inner
				// handlers, make result false.
				e.printStackTrace();
				AMLog.debug("Tomcat HTTP Client Exception "+target);
				result = false;
				
			}
			
			
		}
		
		// result true gives availability "1", script_availability "0" and script_message " " (a
		// single space). result false gives "0", "1" and "Tomcat Server is down".
		String availability			= result ? "1" : "0";
		
		String scriptAvailability		= "1".equals(availability) ? "0" : "1";
		String script_message			= "1".equals(scriptAvailability) ? "Tomcat Server is down" : " ";
		toreturn.put("script_availability",     scriptAvailability);
		toreturn.put("availability",     availability);
		toreturn.put("script_message",     script_message);
		// isWebServer is reported separately from availability, so a web server that is not Tomcat
		// can come back with availability "0" and isWebServer "true".
		toreturn.put("isWebServer",     String.valueOf(isWebServer));
		AMLog.logDiscoveryInfo("Inside TomcatDataCollector==> IPADDRESS:"+target+" PORT:"+portNo+" isRunning:"+result+" isWebServer::"+isWebServer);
	
		return toreturn;
	}
	
	@Override
	public Map<String,Map<String,List<Map<String,String>>>> getConnectionDetails(Properties props){
		// A new delegate instance is created per call, and its map is returned as is.
		return new TomcatEUMDataCollector().getConnectionDetails(props);
	}
}
