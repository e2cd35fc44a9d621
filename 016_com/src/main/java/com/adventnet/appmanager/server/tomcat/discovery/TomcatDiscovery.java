/*
 * Probes a host over HTTP or HTTPS to decide whether one of its ports serves the servlet container
 * this discovery module handles, and records the matching port and version on the discovery
 * record. checkResourceType walks a comma-separated port list, starting one DiscoveryThread per
 * port and waiting on it up to the timeout. The thread reads the Server header of the root page,
 * and when that header is inconclusive it probes an extra path chosen by the version. The first
 * port whose thread reports success ends the search, and failures leave error messages on the
 * record for the caller.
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

/**
 * Discovery handler for one resource type. It keeps per-call state in instance fields, so one
 * instance should not run checkResourceType from two threads at once.
 */
public class TomcatDiscovery implements ResourceTypeIfc
{
	/**
	 * Outer-class socket that DiscoveryThread.close() closes on timeout; nothing in this class
	 * assigns it.
	 */
	transient Socket sock;
	/**
	 * Host being probed; checkResourceType sets it and the inner thread reads it through the outer
	 * instance.
	 */
	String target="";
    /**
     * Last parsed port; each thread copies it into its own portNo, which shadows this field inside
     * DiscoveryThread.
     */
    int portNo = -1 ;
	String portList;
    int tout =-1 ;
    private boolean isTomcatPresent = true ;
	private Properties moduleProps   = null;

	public void setmoduleProps( Properties props)
	{
		moduleProps = props;
	}
    /**
     * Runs the HTTP checks for one port so the caller can bound them with join(timeout). The
     * caller sets the public-ish fields before start() and reads result, error, sslError and
     * serverVersion after join.
     */
    class DiscoveryThread extends Thread
    {
		/**
		 * User properties from the discovery record; a "username" entry here overrides the default
		 * manager credentials in the plain-HTTP path.
		 */
		public  Properties props =null;
        /**
         * Stays false unless a check succeeds, so a thread still running at the timeout is
         * reported as not found.
         */
        boolean result=false;
		/**
		 * Caller-supplied protocolVersion going in, detected version coming out; "" means unknown.
		 */
		String serverVersion = "";
		/**
		 * Any value other than "false" sends the probe through https instead of http.
		 */
		String sslenabled = "false";
		/**
		 * HTML hint copied to "error_message" when a follow-up probe gets 400, 403, 404 or 500.
		 */
		String error = "";
		/**
		 * Message of an IOException from the HTTPS path, copied to "sslError_message".
		 */
		String sslError = "";
		int portNo = -1;

        public void run()
        {
            long time = System.currentTimeMillis();
			// Plain and SSL paths are the same header test and follow-up probes, differing in
			// scheme, client library and how credentials are handled.
			if(sslenabled.equals("false"))
			{
				HttpURLConnection con = null;
				try
				{
					AMLog.debug("Tomcat: DISCOVERY Target ="+target+ " PORT ="+portNo );
					String s = null;
					boolean check = true;
					boolean isWebServer = false;
					boolean isTomcat = false;

					// The first request asks only for the root page so that its Server header can
					// be inspected.
					URI uri = new URI("http://"+target+":"+portNo+"");
					HTTPConnection conn = new HTTPConnection( uri);
					HTTPResponse rsp = conn.Get( uri.getPathAndQuery());
					s = rsp.getHeader("Server");
					// A missing header becomes "" so every marker test below fails and result
					// stays false.
					if(s == null)
					{
						s = "";
					}

					// Broad markers flag a generic web server; the exact markers below also
					// identify the version.
					if(s.indexOf("Apache")>=0)
					{
						isWebServer = true;
					}
					if(s.indexOf("Tomcat")>=0)
					{
						isWebServer = true;
					}
					// Tests run in order and later matches overwrite serverVersion;
					// "Apache-Coyote/1.1" matches only this test and gives "5", while "Apache
					// Tomcat/4.1" matches only the third and gives "4".
					if(s.indexOf("Apache-Coyote")>=0)
					{
						serverVersion = "5";
						isTomcat = true;
					}
					if(s.indexOf("Apache Coyote")>=0)
					{
						serverVersion = "4";
						isTomcat = true;
					}
					if(s.indexOf("Apache Tomcat")>=0)
					{
						serverVersion = "4";
						isTomcat = true;
					}
					if(s.indexOf("Tomcat Web Server")>=0)
					{
						serverVersion = "3";
						isTomcat = true;
					}
					// Each exact marker also contains "Apache" or "Tomcat", so isTomcat always
					// implies isWebServer here.
					if(isWebServer && isTomcat)
					{
						AMLog.debug("Tomcat : Target ="+target+ " PORT ="+portNo+ " discovered as Tomcat Server");
						result = true;
					}
					// Reached only when the header says "Apache" or "Tomcat" without an exact
					// marker; serverVersion is then still the caller's protocolVersion, e.g.
					// header "Apache/2.4" with version "5" leads to the manager probe.
					if(isWebServer && !isTomcat)
					{
						// Versions "3" and "4" probe the agent path; "5" and "6" probe the manager
						// path; any other value leaves result false with no message.
						if((!serverVersion.equals("") && serverVersion.equals("4")) || serverVersion.equals("3"))
						{
							try
							{
								// This probe uses java.net.HttpURLConnection, which the outer
								// finally block disconnects.
								URL url = new URL("http://"+target+":"+portNo+"/adventnet/");
								con = (HttpURLConnection) url.openConnection();
								int response=-1;
								response=con.getResponseCode();
								AMLog.debug("Response Code in Tomcat Server  Discovery for host "+target+" in  port "+portNo+" is"+response);
								// 200 or 401 counts as present, since a 401 still shows the path
								// is deployed behind authentication.
								if(response==200 || response ==401)
								{
									result=true;   
								}	
								else if(response==400 || response ==403 || response ==404 || response ==500)
								{
									error = "AdventNet Agent has to be deployed for collecting the data from Tomcat Server. Refer <a href=\"http://vendor.example/help/troubleshoot.html#m11\">Troubleshoot</a>";
									result=false;   				
								}
								else
								{
									result=false;   
								}
							}
							catch(ConnectException ce)
							{
								AMLog.fatal("Error in Tomcat  Discovery for host  "+target+" in Port "+portNo ,ce);
								result=false;
							}
							catch(NoRouteToHostException ne)
							{
								result=false;
								AMLog.fatal("Error in Tomcat  Discovery for host  "+target+" in Port "+portNo ,ne);
							}
							catch(UnknownHostException ue)
							{
								result=false;
								AMLog.fatal("Error in Tomcat  Discovery for host  "+target+" in Port "+portNo ,ue);
							}
							catch(IOException io)
							{
								result=false;
								AMLog.fatal("Error in Tomcat  Discovery for host  "+target+" in Port "+portNo ,io);
							}
							catch(NullPointerException nu)
							{
								result=false;
								AMLog.fatal("Error in Tomcat Discovery for host  "+target+" in Port "+portNo ,nu);
							}   	
							catch(Exception e)
							{
								result=false;
								AMLog.fatal("Error in Tomcat Discovery for host  "+target+" in Port "+portNo ,e);
							}   	
						}
						else if((!serverVersion.equals("") && (serverVersion.equals("5")|| serverVersion.equals("6"))))
						{
							try
							{
								// The manager status page needs authentication, so credentials are
								// registered before the request.
								uri =  new URI("http://"+target+":"+portNo+"/manager/status");
								AMLog.debug("Inside the URL Check for Tomcat 5");
								
								// credentials for the manager application are handed to the authorization prompter
								if(props != null && props.getProperty("username") != null)
								{
									// Entries are keyed "host#port" so the prompter can pick the
									// credentials for this exact endpoint.
									AMAuthorizationPrompter.authinfo.put( target+"#"+portNo, props);
								}
								else
								{
									// Without a username in the user properties, fixed default
									// credentials are registered instead.
									Properties p = new Properties();
									p.setProperty("username", "tomcat");
									p.setProperty("password", "tomcat");
									AMAuthorizationPrompter.authinfo.put( target+"#"+portNo, p);
								}

								conn = new HTTPConnection( uri);
								rsp = conn.Get( uri.getPathAndQuery());

								// The entry is removed right after the response and again in every
								// catch, so it is gone whether the request succeeds or throws.
								AMAuthorizationPrompter.authinfo.remove( target+"#"+portNo);
								int response=-1;
								response = rsp.getStatusCode();
								
								AMAuthorizationPrompter.authinfo.remove( target+"#"+portNo);

								AMLog.debug("Response Code in Tomcat Server 5 Discovery for host "+target+" in  port "+portNo+" is"+response);
								// Same status rules as the agent probe: 200 or 401 succeeds, 400,
								// 403, 404 or 500 set the manager hint.
								if(response==200 || response ==401)
								{
									result=true;   
								}	
								else if(response==400 || response ==403 || response ==404 || response ==500)
								{
									error = "Manager Application has to be running for collecting the data from Tomcat Server. Refer <a href=\"http://vendor.example/help/troubleshoot.html#m59\">Troubleshoot</a>";
									result=false;   				
								}
								else
								{
									result=false;   		
								}

								
							}
							catch(ConnectException ce)
							{
								AMAuthorizationPrompter.authinfo.remove( target+"#"+portNo);
								AMLog.fatal("Error in Tomcat 5  Discovery for host  "+target+" in Port "+portNo ,ce);
								result=false;
							}
							catch(NoRouteToHostException ne)
							{
								AMAuthorizationPrompter.authinfo.remove( target+"#"+portNo);
								result=false;
								AMLog.fatal("Error in Tomcat 5  Discovery for host  "+target+" in Port "+portNo ,ne);
							}
							catch(UnknownHostException ue)
							{
								AMAuthorizationPrompter.authinfo.remove( target+"#"+portNo);
								result=false;
								AMLog.fatal("Error in Tomcat 5  Discovery for host  "+target+" in Port "+portNo ,ue);
							}
							catch(IOException io)
							{
								AMAuthorizationPrompter.authinfo.remove( target+"#"+portNo);
								result=false;
								AMLog.fatal("Error in Tomcat 5  Discovery for host  "+target+" in Port "+portNo ,io);
							}
							catch(NullPointerException nu)
							{
								AMAuthorizationPrompter.authinfo.remove( target+"#"+portNo);
								result=false;
								AMLog.fatal("Error in Tomcat 5 Discovery for host  "+target+" in Port "+portNo ,nu);
							}   	
							catch(Exception e)
							{
								AMAuthorizationPrompter.authinfo.remove( target+"#"+portNo);
								result=false;
								AMLog.fatal("Error in Tomcat 5 Discovery for host  "+target+" in Port "+portNo ,e);
							}   	

						}	
					}
				}
				catch(UnknownHostException uhe)
				{
					// Outer handlers cover the root request and anything the inner try blocks
					// rethrow; each one leaves result false.
					AMLog.debug("Tomcat : DISCOVERY :"+ target);
					result =false;
				}
				catch(NoRouteToHostException nrth)
				{
					AMLog.debug("Tomcat : No Route To Host "+ target);
					result = false;
				}
				catch(ConnectException c)
				{
					AMLog.debug("Tomcat : Connect Exception "+ target);
					result = false;
				}
				catch(SocketException sock)
				{
					AMLog.debug("Tomcat : Socket Exception "+ target);
					result = false;
				}
				catch(IOException ioe)
				{
					AMLog.fatal("Tomcat IOException "+ target);
					result = false;
				}
				catch(Exception e )
				{
					AMLog.fatal("Tomcat HTTP Client Exception "+ target);
					result = false;
				}
				finally
				{
					// Only the HttpURLConnection from the version 3 or 4 probe is closed here; the
					// HTTPClient connections are left to that library.
					if(con != null)
					{
						con.disconnect();
					}
				}

			}
			else
			{
				try
				{
					// SSL path: same header tests and status rules as above, with every request
					// going through HTTPClient over https.
					AMLog.debug("Tomcat: DISCOVERY Target ="+target+ " PORT ="+portNo );
					String s = null;
					boolean check = true;
					boolean isWebServer = false;
					boolean isTomcat = false;

					URI uri = new URI("https://"+target+":"+portNo+"");
					HTTPConnection conn = new HTTPConnection( uri);
					HTTPResponse rsp = conn.Get( uri.getPathAndQuery());
					s = rsp.getHeader("Server");
					if(s == null)
					{
						s = "";
					}

					if(s.indexOf("Apache")>=0)
					{
						isWebServer = true;
					}
					if(s.indexOf("Tomcat")>=0)
					{
						isWebServer = true;
					}
					if(s.indexOf("Apache-Coyote")>=0)
					{
						serverVersion = "5";
						isTomcat = true;
					}
					if(s.indexOf("Apache Coyote")>=0)
					{
						serverVersion = "4";
						isTomcat = true;
					}
					if(s.indexOf("Apache Tomcat")>=0)
					{
						serverVersion = "4";
						isTomcat = true;
					}
					if(s.indexOf("Tomcat Web Server")>=0)
					{
						serverVersion = "3";
						isTomcat = true;
					}
					if(isWebServer && isTomcat)
					{
						AMLog.debug("Tomcat : Target ="+target+ " PORT ="+portNo+ " discovered as Tomcat Server");
						result = true;
					}
					if(isWebServer && !isTomcat)
					{
						if((!serverVersion.equals("") && serverVersion.equals("4")) || serverVersion.equals("3"))
						{
							try
							{
								// Unlike the plain path, this agent probe goes through HTTPClient,
								// so no finally block is needed.
								uri = new URI("https://"+target+":"+portNo+"/adventnet/");
								conn = new HTTPConnection( uri);
								rsp = conn.Get( uri.getPathAndQuery());
								int response=-1;
								response = rsp.getStatusCode();
								AMLog.debug("Response Code in Tomcat Server  Discovery for host "+target+" in  port "+portNo+" is"+response);
								if(response==200 || response ==401)
								{
									result=true;   
								}	
								else if(response==400 || response ==403 || response ==404 || response ==500)
								{
									error = "AdventNet Agent has to be deployed for collecting the data from Tomcat Server. Refer <a href=\"http://vendor.example/help/troubleshoot.html#m11\">Troubleshoot</a>";
									result=false;   				
								}
								else
								{
									result=false;   
								}
							}
							catch(ConnectException ce)
							{
								AMLog.fatal("Error in Tomcat  Discovery for host  "+target+" in Port "+portNo ,ce);
								result=false;
							}
							catch(NoRouteToHostException ne)
							{
								result=false;
								AMLog.fatal("Error in Tomcat  Discovery for host  "+target+" in Port "+portNo ,ne);
							}
							catch(UnknownHostException ue)
							{
								result=false;
								AMLog.fatal("Error in Tomcat  Discovery for host  "+target+" in Port "+portNo ,ue);
							}
							catch(IOException io)
							{
								result=false;
								AMLog.fatal("Error in Tomcat  Discovery for host  "+target+" in Port "+portNo ,io);
							}
							catch(NullPointerException nu)
							{
								result=false;
								AMLog.fatal("Error in Tomcat Discovery for host  "+target+" in Port "+portNo ,nu);
							}   	
							catch(Exception e)
							{
								result=false;
								AMLog.fatal("Error in Tomcat Discovery for host  "+target+" in Port "+portNo ,e);
							}   	
						}
						else if((!serverVersion.equals("") && (serverVersion.equals("5")|| serverVersion.equals("6"))))
						{
							try
							{
								// This probe asks for /manager/ and registers no credentials, so
								// an authentication challenge shows up as 401, which still counts
								// as success.
								uri = new URI("https://"+target+":"+portNo+"/manager/");
								conn = new HTTPConnection( uri);
								rsp = conn.Get( uri.getPathAndQuery());
								int response=-1;
								response = rsp.getStatusCode();
								AMLog.debug("Response Code in Tomcat Server 5 Discovery for host "+target+" in  port "+portNo+" is"+response);
								if(response==200 || response ==401)
								{
									result=true;   
								}	
								else if(response==400 || response ==403 || response ==404 || response ==500)
								{
									error = "Manager Application has to be running for collecting the data from Tomcat Server. Refer <a href=\"http://vendor.example/help/troubleshoot.html#m59\">Troubleshoot</a>";
									result=false;   				
								}
								else
								{
									result=false;   		
								}
							}
							catch(ConnectException ce)
							{
								AMLog.fatal("Error in Tomcat 5  Discovery for host  "+target+" in Port "+portNo ,ce);
								result=false;
							}
							catch(NoRouteToHostException ne)
							{
								result=false;
								AMLog.fatal("Error in Tomcat 5  Discovery for host  "+target+" in Port "+portNo ,ne);
							}
							catch(UnknownHostException ue)
							{
								result=false;
								AMLog.fatal("Error in Tomcat 5  Discovery for host  "+target+" in Port "+portNo ,ue);
							}
							catch(IOException io)
							{
								result=false;
								AMLog.fatal("Error in Tomcat 5  Discovery for host  "+target+" in Port "+portNo ,io);
							}
							catch(NullPointerException nu)
							{
								result=false;
								AMLog.fatal("Error in Tomcat 5 Discovery for host  "+target+" in Port "+portNo ,nu);
							}   	
							catch(Exception e)
							{
								result=false;
								AMLog.fatal("Error in Tomcat 5 Discovery for host  "+target+" in Port "+portNo ,e);
							}   	

						}	
					}
				}
				catch(UnknownHostException uhe)
				{
					AMLog.debug("Tomcat : DISCOVERY :"+ target);
					result =false;
				}
				catch(NoRouteToHostException nrth)
				{
					AMLog.debug("Tomcat : No Route To Host "+ target);
					result = false;
				}
				catch(ConnectException c)
				{
					AMLog.debug("Tomcat : Connect Exception "+ target);
					result = false;
				}
				catch(SocketException sock)
				{
					AMLog.debug("Tomcat : Socket Exception "+ target);
					result = false;
				}
				catch(IOException ioe)
				{
					// Only this path keeps the IOException text, so the caller can report
					// handshake or certificate problems as "sslError_message".
					if(ioe.getMessage()!=null)
					{
						sslError = ioe.getMessage();
					}
					AMLog.fatal("Tomcat IOException "+ target);
					result = false;
				}
				catch(Exception e )
				{
					AMLog.fatal("Tomcat HTTP Client Exception "+ target);
					result = false;
				}

			}
		}

        /**
         * Called by checkResourceType when the thread outlives the timeout; any exception from
         * closing is swallowed.
         */
        public void close()
        {
            try{if(sock != null)sock.close();}catch(Exception e){}
        }
    }

    /**
     * Returns true on the first port in the list where a DiscoveryThread reports success, and
     * writes that port and the detected version back onto discInfo. timeout is in seconds and
     * bounds each port separately, so a list of three ports can wait up to three times the
     * timeout.
     */
    public boolean checkResourceType(DiscoveryInfo discInfo , int timeout)
    {
        boolean discoveredOrNot = false;
		String appServerVersion = "";
        target = discInfo.getTargetAddress();
        portNo = discInfo.getPortNo();
        Properties discProps = discInfo.getProperties();
		// A cloned copy with the password removed is logged, so the real properties keep their
		// password.
		Properties debugdiscProps = (Properties)discProps.clone();
		debugdiscProps.remove("password");
		AMLog.debug("Tomcat : Disc Props For Tomcat :"+ debugdiscProps);
        // "listOfPorts" overrides the record's single port; without it the record's port becomes a
        // one-item list.
        portList = discProps.getProperty("listOfPorts");
        if(portList == null)
        {
            portList = portNo+"" ;
        }

        // Tokens are split on commas and trimmed, so "8080, 8443" tries 8080 and then 8443.
        StringTokenizer tokenizer = new StringTokenizer(portList,",");
        while(tokenizer.hasMoreTokens())
        {
            DiscoveryThread thread = new DiscoveryThread();
            String portNumber = tokenizer.nextToken();
            if(portNumber != null)
            {
                portNumber = portNumber.trim();
            }
            try
            {
                // A token that is not a number is logged and skipped, and the loop goes on to the
                // next port.
                portNo = Integer.parseInt(portNumber);
                thread.portNo = portNo;
            }
            catch(Exception e)
            {
                e.printStackTrace();
                AMLog.debug("Tomcat : Invalid port number "+ portNumber);
                continue;
            }
            // Millisecond timeout stored on the instance; the join below computes its own value
            // from timeout.
            tout = timeout*1000 ;
            thread.setName("TomcatDiscovery-"+discInfo.getTargetAddress()+"-Time-"+System.currentTimeMillis());
			// Record properties are copied into the thread before start(), because the thread
			// reads them only once it runs.
			if(discInfo.getUserProperty("protocolVersion") != null)
			{
				thread.serverVersion = discInfo.getUserProperty("protocolVersion");
			}
			if(discInfo.getUserProperty("sslenabled") != null)
			{
				thread.sslenabled = discInfo.getUserProperty("sslenabled");
			}
			if(discInfo.getUserProperties() != null)
			{
				thread.props = discInfo.getUserProperties();
			}
            thread.start();
            long time = System.currentTimeMillis();
            try
            {
                // Waits up to timeout seconds (plus one nanosecond) for this port's checks to
                // finish.
                thread.join(timeout*1000,1);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // A thread still alive after the wait gets close() and then interrupt(); the result is
            // read anyway, and by then it is usually false.
            if(thread.isAlive() || System.currentTimeMillis()-time>timeout*1000)
            {
                try
                {    
                    if(thread.isAlive())
                    thread.close();
                    if(thread.isAlive())
                    thread.interrupt();
                }
                catch(Exception e){AMLog.debug("Tomcat :  DISC Exception in thread closing for "+discInfo.getTargetAddress()+e);}
            }
            if(thread.isAlive())
            {
                AMLog.debug("Tomcat : DISC QUITTING:"+discInfo.getTargetAddress());
            }
            try           
            {
                // On failure the thread's messages are copied only when non-empty, so a later port
                // can overwrite a message left by an earlier one.
                if(thread.result == false)
                {
					if(!thread.error.equals(""))
					{
						discInfo.setUserProperty("error_message" , thread.error);
					}
					if(! thread.sslError.equals(""))
					{
						discInfo.setUserProperty("sslError_message" , thread.sslError);
					}
                     thread = null;
                     continue;
                }
                boolean isOkay = true;
                if(!isOkay)
                {
                    discoveredOrNot = false;
                }
                else
                {
                    // On success the record gets the port that matched and the version the thread
                    // settled on, which may be the caller's own protocolVersion.
                    discoveredOrNot = true;
                    discInfo.setPortNo(portNo);
                    discInfo.setUserProperty("PortNumber",portNo+"");
					discInfo.setUserProperty("protocolVersion",thread.serverVersion);
                }
                // The search stops at the first port that matches, so later ports in the list are
                // never probed.
                break;
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            
        }
        return discoveredOrNot;

    }

    /**
     * Command-line check taking host, port, version and timeout in seconds; it prints whether
     * discovery succeeded and any "error_message" left on the record.
     */
    public static void main(String[] args)
    {
		if (args.length < 4)
		{
			System.out.println("Usage: java class <targetAddress> <portNo> <version> <timeout>");
			return;
		}

        TomcatDiscovery udisc = new TomcatDiscovery();
        DiscoveryInfo d = new DiscoveryInfo();
        d.setTargetAddress(args[0]);
        d.setPortNo(Integer.parseInt(args[1]));
		d.setUserProperty("protocolVersion",args[2]);
        boolean result = udisc.checkResourceType(d,Integer.parseInt(args[3]));
        System.out.println("RESULT ="+result);
		System.out.println("RESULT ="+d.getUserProperty("error_message"));
    }
}
