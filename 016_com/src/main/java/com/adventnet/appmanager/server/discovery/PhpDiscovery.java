/*
 * Checks whether a host serves a PHP probe page. It sends an HTTP or HTTPS GET to target:port plus
 * the configured path, and counts a match when the first response line, trimmed, is "Discovering
 * php". checkResourceType copies the target, port, path and SSL flag into fields, then runs the
 * request on an inner thread that reads those fields. It waits up to the timeout in seconds and
 * reads the thread's result flag afterwards. main runs one check from the command line.
 */
package com.adventnet.appmanager.server.discovery;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

public class PhpDiscovery implements ResourceTypeIfc{
	/**
	 * This implements tries to discover if this is a PHP
	 * 
	 * At HTTPD, get the file and see if it has the text
	 * "Discovering php". this should be there in the response
	 * 
	 */
	
	
	int portNo=-1;
	int tout=-1;
	String target="";
	String phpPath = "";
	/**
	 * Only checkResourceType ever sets this, and only to "true". After one SSL probe, later calls
	 * on the same instance also use https.
	 */
	String sslenabled = "false";
	
	
	class DiscoveryThread extends Thread {
		
		/**
		 * Stays false unless the first response line matches; the caller reads it after the join.
		 */
		boolean result=false;
		
		public void run() {
				
			HTTPResponse rsp = null;
			
			try {
				String http = "http";
				if( sslenabled.equals("true")) 
					http += "s";
				
				URL url = new URL(http+"://" + target+":"+PhpDiscovery.this.portNo+PhpDiscovery.this.phpPath   );
				AMLog.debug("PHP Discovery URL: "+url);
				HTTPConnection con = new HTTPConnection(url);
				
				rsp = con.Get( url.getFile(),"" );
				
				String text = rsp.getText();
				StringTokenizer st = new StringTokenizer(text, "\n");
				// Only the first line counts. An empty body makes nextToken throw, which the catch
				// below treats as no match.
				if (st.nextToken().trim().equals("Discovering php")) {
					//discovered!
					result = true;			
				}
				else {
					result = false;			
				}					
			} catch (UnknownHostException uhe) {
				AMLog.debug("PHP DISCovery: Unknown Host "+target);
				result = false;
			} catch (NoRouteToHostException nrth ) {				
				AMLog.debug("PHP DISCovery: No Route To Host "+target);
				result = false;
			} catch (ConnectException c) {				
				result = false;
			} catch (IOException ioe) {				
				AMLog.debug("PHP DISCovery: IO EXCEP"+ioe);
				result = false;
			} catch (ModuleException meexc ) {
				result = false;
				meexc.printStackTrace();
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}			
		}
	}

 	public boolean checkResourceType(DiscoveryInfo discInfo, int timeout ) {
 		
		AMLog.debug("Discovering the PHP against the host: "+discInfo.getTargetAddress());
		
		boolean discoveredOrNot=false;
		
		
		target = discInfo.getTargetAddress();
		portNo = discInfo.getPortNo();
		phpPath	 = discInfo.getUserProperty("phpPath");
		
		// The thread reads sslenabled only when it runs, after start, so the flag set below still
		// applies.
		DiscoveryThread thread = this.new DiscoveryThread();

		
		if( discInfo.getUserProperty("sslenabled") != null && discInfo.getUserProperty("sslenabled").equals("true")  )
			sslenabled = "true";
		
		// Time Limit in case of Connection Timeout.. 
		
		
		ApplnLogManager.APPLNOUT.log( ApplnMonitorUtil.getString("Discovering in portnumber ")+portNo+" "+target  ,1);
		
		tout = timeout*1000;
		
		
		thread.setName("URLDiscovery-"+discInfo.getTargetAddress()+"-Time-"+System.currentTimeMillis());
		thread.start();

		long time = System.currentTimeMillis();

		try {
			// Waits timeout*1000 milliseconds plus one nanosecond; a timeout of 5 gives about 5
			// seconds. An interrupt during the wait is ignored.
			thread.join(timeout*1000,1);
		}
		catch(Exception e) { }

		// On timeout, the thread is interrupted up to twice but not waited for again.
		if( thread.isAlive()  || (System.currentTimeMillis()-time)>(timeout*1000)  ) {						
			AMLog.debug("PHP Discovery Thread Timed Out!");
			try {				
				if( thread.isAlive() ){ 
					AMLog.debug("Thread is alive, so trying to close it.");					
					thread.interrupt();
				}

				if( thread.isAlive()) {
					AMLog.debug("Thread is still alive, so again INTERRUPTING");
					thread.interrupt();
				}
				
			}catch(Exception e) { 
				ApplnLogManager.APPLNERR.fail( ApplnMonitorUtil.getString("PHP Discovery Exception in thread closing for ")+discInfo.getTargetAddress()+":"  ,e);
			}
		}
		
		if( thread.isAlive() ) {
			ApplnLogManager.APPLNERR.fail( ApplnMonitorUtil.getString("PHP Discovery QUITTING:")+discInfo.getTargetAddress()  ,null);
		}
		
		
		
		// The flag is read even if the thread is still running. It is true only if a match was
		// recorded before this point.
		if( thread.result ) {
			discoveredOrNot = true;
			AMLog.debug("Sucessfully discovered php on "+discInfo.getTargetAddress()+" in port "+portNo);				
			discInfo.setPortNo( portNo );
		}
		
		thread=null;
		
	
		return discoveredOrNot;
		
		
	}
 	
 	
 	/**
 	 * Arguments are the target, the port and the timeout in seconds. No phpPath or SSL flag is set
 	 * here.
 	 */
 	public static void main(String args[]) {
 		if( args.length<3) {
 			System.out.println("Usage: java class <targetAddress> <portNo> <timeout>");
 			return;
 		}
 		
 		PhpDiscovery udisc=new PhpDiscovery();
 		
 		DiscoveryInfo d = new DiscoveryInfo();
 		d.setTargetAddress(args[0]);
 		d.setPortNo(Integer.parseInt(args[1]));
 		
 		boolean result = udisc.checkResourceType(d,Integer.parseInt(args[2]));
 		System.out.println("RESULT ="+result);
 	}

}
