/*
 * Decides whether a server answers at a host and port by requesting the dmsoc4j/AggreSpy XML page
 * over HTTP. checkResourceType runs the request in a DiscoveryThread and waits up to the timeout.
 * It then tries to stop a thread still running and reads the thread's result and error_message
 * fields. A status below 400 counts as found; an HTTP error status or an exception counts as not
 * found.
 */
package com.adventnet.appmanager.server.oracleas.discovery;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ProtocolNotSuppException;
import HTTPClient.URI;

import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;

import java.net.URL;

public class OracleASDiscovery implements ResourceTypeIfc {
	
	/**
	 * Checks the existence of the resource type (OracleAS) at the target
	 * address and port of the given discovery info.
	 * @param discoveryInfo
	 * @param timeout seconds to wait for the check
	 * @return boolean
	 * 
	 */
	
	public boolean checkResourceType(DiscoveryInfo discoveryInfo,int timeout) {
		String target = discoveryInfo.getTargetAddress();
		boolean discoveredOrNot = false;
		int portNo = discoveryInfo.getPortNo();
		DiscoveryThread thread;
			thread = new DiscoveryThread(target, portNo, false,
					 "dmsoc4j/AggreSpy?format=xml&cache=false");
		
		ApplnLogManager.APPLNOUT.log(ApplnMonitorUtil.getString("Discovering in portnumber ") + portNo + " " + target, 1);
		thread.setName("OracleASDiscovery-"+discoveryInfo.getTargetAddress()+"-Time-"+System.currentTimeMillis());
		thread.start();
		long time = System.currentTimeMillis();
		try {
			// Waits at most timeout seconds; the extra nanosecond keeps a timeout of 0 from
			// becoming an unbounded join.
			thread.join(timeout * 1000, 1);
		} catch (Exception e) {
		}
		// close() has an empty body, so on a thread still running, interrupt() is the only stop
		// actually attempted.
		if (thread.isAlive() || System.currentTimeMillis() - time > (timeout) * 1000) {
			try {
				if (thread.isAlive()) {
					thread.close();
				}
				if (thread.isAlive()) {
					thread.interrupt();
				}
			} catch (Exception e) {
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("WTADISC Exception in thread closing for ") + discoveryInfo.getTargetAddress() + ":", e);
			}
		}
		if (thread.isAlive()) {
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("ORACLEAS DISC QUITTING:") + discoveryInfo.getTargetAddress(), null);
		}
		// result is read even if the thread is still alive. It stays false until run sets it, so
		// an unfinished check reports not found.
		if(thread.result){
			discoveredOrNot = true;
			discoveryInfo.setPortNo(portNo);
		}else {
			// error_message is only set at construction in the shown code, so any failure passes
			// the generic localized message.
			discoveryInfo.setUserProperty("error_message", thread.error_message);
		}
		thread = null;
				return discoveredOrNot;
	}

	class DiscoveryThread extends Thread {

		String host = null;

		int port = 0;

		String url = null;

		boolean result = false;

		String error_message = FormatUtil.getString("am.webclient.oracleas.discerror", new String[]{OEMUtil.getOEMString("product.name")});

		int TIME_OUT = 5000;

		public DiscoveryThread(String host, int port, boolean sslenabled, String context) {
			this.host = host;
			this.port = port;
			if (sslenabled) {
				url = "https://" + host + ":" + port + "/" + context ;
			}else {
				url = "http://" + host + ":" + port + "/" + context ;
			}
		}

		@Override
		public void run() {
			System.out.println("OracleASDiscovery: Inside discovery.run method "+this.url);
			java.net.URL serurl = null;
			HTTPConnection conn = null;
			try	{
				serurl = new URL(url);
			} catch (Exception e) { }
	try	{
		URI uri = new URI(url);
		conn = new HTTPConnection(uri);
		HTTPResponse rsp = conn.Get(uri.getPathAndQuery());
		int code = rsp.getStatusCode();
		System.out.println("OASDiscovery: Response code = "+code);
		// For example, 404 or 500 fails, while 200 or 302 counts as found.
		if(code >= 400)
			result = false;
		else
			result = true;
	}catch(ProtocolNotSuppException e) {
		e.printStackTrace();
		this.result = false;
	}catch (Exception e) {
			e.printStackTrace();
			this.result = false;
		} finally {
			if (conn != null) {
				// Stops the connection whether the request succeeded or threw.
				conn.stop();
			}
		}
		}
		public void close() {

		}

	}

}
