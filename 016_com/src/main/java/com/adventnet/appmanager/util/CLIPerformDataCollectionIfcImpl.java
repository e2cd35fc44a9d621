/*
 * Runs a table of commands over a CLI session obtained from CLITelnetHandler and returns the
 * output Hashtable. initialize must be called first, because it sets telnetHandler. While commands
 * run, the session sits in a static list that isSessionUsed checks; it is then closed. Failures
 * are returned as a Hashtable with an "ErrorMsg" entry.
 */
package com.adventnet.appmanager.util;

import com.adventnet.cli.CLISession;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class CLIPerformDataCollectionIfcImpl implements PerformDataCollectionIfc {
	
	/**
	 * Static, so the list is shared by every instance.
	 */
	private static Vector usedSessions = new Vector();
	private CLITelnetHandler telnetHandler = null;

	public void initialize(Properties props) {
		telnetHandler = CLITelnetHandler.getInstance();
	}
	public static boolean isSessionUsed(CLISession session) {
		return usedSessions.contains(session);
	}
	public Hashtable doAndGetResult(Properties objProps, Hashtable listOfCmds) {
		CLISession hostSession = null;
		try {
			hostSession = telnetHandler.getCLISession(objProps);
		} catch(Exception e) {
			e.printStackTrace();
			Hashtable errorHash = new Hashtable();
			errorHash.put("ErrorMsg", e.getMessage());
			return errorHash;
		}
		if (hostSession == null) {
			Hashtable errorHash = new Hashtable();
			errorHash.put("ErrorMsg", ApplnMonitorUtil.getString("Host cannot reach at this moment."));
			return errorHash;
		} else {
			usedSessions.add(hostSession);
			Hashtable cmdOutput = telnetHandler.getCommandOutput(hostSession,listOfCmds);
			String outputError = (String)cmdOutput.get("ErrorMsg");
			// Any command error removes the handler's cached session, keyed as "host-user".
			if (outputError != null) {
				String host = objProps.getProperty("targetAddress");
				String user = objProps.getProperty("userName");
				telnetHandler.removeCLISession(host+"-"+user);					
			}
			usedSessions.remove(hostSession);
			if (hostSession != null) {
				try {
					hostSession.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			return cmdOutput;
		}
	}
}
