/*
 * Checks whether an HTTP or HTTPS endpoint looks like IIS by reading the Server header of a GET on
 * the root, run on a worker thread bounded by the caller's timeout. checkResourceType sets target,
 * port, the SSL flag and the thread's newmonitor flag before starting it. It then joins for at
 * most the timeout and tries close and interrupt on overrun. The header test is lenient: only an
 * Apache header rejects, and with newmonitor set any response accepts. A true result writes the
 * port back.
 */
package com.adventnet.appmanager.server.discovery;

import HTTPClient.AuthSchemeNotImplException;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;

import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

public class IISDiscovery implements ResourceTypeIfc {

    class DiscoveryThread extends Thread {

	boolean result = false;
	
	/**
	 * Assigned by checkResourceType before start, which makes the value visible to run.
	 */
	boolean newmonitor;
	
	public void run() {

	    long starttime = System.currentTimeMillis();
	    HTTPResponse rsp = null;
	    HTTPConnection con = null;

	    try {
		
		String http = "http";
		if( sslenabled.equals("true"))
		{
			http = "https";
		}
		URL url = new URL(http +"://" + target + ":" + portNo);
		con = new HTTPConnection(url);
		rsp = con.Get(url.getFile(), "");
		String text = rsp.getHeader("Server");
		// Without newmonitor, "Microsoft-IIS/10.0" gives true, "Apache" gives false, and a missing
		// or other header gives true.
		if(!newmonitor)
		{
		    if (text != null	&& text.indexOf("IIS") != (-1))
			result = true;
		    else if (text != null && text.indexOf("Apache") != (-1))
			result = false;
		    else {
			result = true;
		}
		}
	    else
		{
	    	result = true;
		}
		
	    }  
	    catch (AuthSchemeNotImplException hae) {
		// A server demanding an authentication scheme HTTPClient lacks still answered, so it
		// counts as a match.
		result = true;
	    }
	    catch (UnknownHostException uhe) {
		result = false;
	    }
	    catch (NoRouteToHostException nrth) {
		result = false;
	    }
	    catch (ConnectException c) {
		result = false;
	    }
	    catch (SocketException sock){
		result = false;
	    }
	    catch( IOException ioe){
		result = false;
	    }
	    catch( ModuleException  meexc){
	    	// Leaves result at its prior value, false.
	    	meexc.printStackTrace();
	    }
	    finally {
		// Stops the connection whether the request succeeded or failed.
		if (con != null)
		    con.stop();
	    }
	}

	/**
	 * Touches only sock; the HTTP connection in run is a local variable, so this cannot reach it.
	 */
	public void close() {
	    try {
		if (sock != null)
		    sock.close();

	    }
	    catch (Exception e) {

	    }
	}
    }

    transient Socket sock = null;

    int portNo = -1;

    String target = "";

    int tout = -1;
    
    String sslenabled = "false";

    public boolean checkResourceType(DiscoveryInfo discInfo, int timeout) {

	boolean discoveredOrNot = false;

	target = discInfo.getTargetAddress();
	portNo = discInfo.getPortNo();

	DiscoveryThread thread = new DiscoveryThread();
	if( discInfo.getUserProperty("sslenabled") != null && discInfo.getUserProperty("sslenabled").equals("true") )
	{
		sslenabled = "true";
	}
	
	ApplnLogManager.APPLNOUT.log(ApplnMonitorUtil
		.getString("Discovering in portnumber ")
		+ portNo + " " + target, 1);

	tout = timeout * 1000;

	
	thread.setName("URLDiscovery-" + discInfo.getTargetAddress() + "-Time-" + System.currentTimeMillis());
	// Only the exact value "newmonitor" enables accept-any-response mode.
	if( discInfo.getUserProperty("hostdiscovery") != null && discInfo.getUserProperty("hostdiscovery").equals("newmonitor"))
	{
		thread.newmonitor = true;
	}
	else
	{
		thread.newmonitor = false;
	}
		thread.start();
		
	long time = System.currentTimeMillis();
	try {
	    // Waits up to the timeout in milliseconds, e.g. 5 seconds gives 5000 ms; an interrupted
	    // wait is ignored.
	    thread.join((long) (timeout * 1000), 1);
	    
	} catch (Exception e) {
	}
	// Runs cleanup if the worker is alive or the wait overran; close is tried before interrupt.
	if(thread.isAlive() || (System.currentTimeMillis() - time) > (timeout * 1000) )
	{  
		try {
			if(thread.isAlive())
				((DiscoveryThread)thread).close();
			if(thread.isAlive())
				thread.interrupt();
		}
		catch (Exception e){
		    
		ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil
				.getString("URLDISC Exception in thread closing for ") +
				discInfo.getTargetAddress() + ":", e);
		}
	}
	// A worker that survives is only logged; result is read immediately, so a later success is not
	// seen.
	if(thread.isAlive())
		ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil
				.getString("URL DISC QUITTING:") + discInfo.getTargetAddress(), null);

	if (thread.result) {
	    discoveredOrNot = true;

	    discInfo.setPortNo(portNo);
	}
	thread = null;
	return discoveredOrNot;

    }

    /**
     * Expects target, port and timeout in seconds; fewer than three arguments prints the usage
     * line.
     */
    public static void main(String[] args) {
	if (args.length < 3) {

	    System.out
		    .println("Usage: java class <targetAddress> <portNo> <timeout>");
	    return;
	}
	IISDiscovery udisc = new IISDiscovery();
	DiscoveryInfo d = new DiscoveryInfo();
	d.setTargetAddress(args[0]);
	d.setPortNo(Integer.parseInt(args[1]));
	boolean result = udisc.checkResourceType(d, Integer.parseInt(args[2]));

	System.out.println("RESULT =" + result);

    }
}
