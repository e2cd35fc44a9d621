package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.cli.CLISession;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class CLIPerformDataCollectionIfcImpl implements PerformDataCollectionIfc {

	/**
	 * Sessions that are currently running commands. The list is static, so all instances share it,
	 * and CLITelnetHandler's eviction skips any session listed here.
	 */
	private static Vector usedSessions = new Vector();

	private CLITelnetHandler telnetHandler = null;

	public CLIPerformDataCollectionIfcImpl() {
	}

	public void initialize(Properties props) {
		this.telnetHandler = CLITelnetHandler.getInstance();
	}

	public static boolean isSessionUsed(CLISession session) {
		return usedSessions.contains(session);
	}

	/**
	 * This method makes a connection to the host machine and tries to
	 * issue the commands, hashed as keys in listOfCmds, into it. It gets the
	 * outputs of the commands.
	 * 
	 * @param objProps
	 *            connection properties of the host
	 * @param listOfCmds
	 *            [Key] : Command
	 * @return [Key] : Command [Value] : Vector of command output, or
	 *         "ErrorMsg" with the error text
	 */
	public Hashtable doAndGetResult(Properties objProps, Hashtable listOfCmds) {
		CLISession hostSession = null;
		try {
			hostSession = this.telnetHandler.getCLISession(objProps);
		} catch (Exception e) {
			e.printStackTrace();
			Hashtable errorHash = new Hashtable();
			errorHash.put("ErrorMsg", e.getMessage());
			return errorHash;
		}
		if (hostSession == null) {
			Hashtable errorHash = new Hashtable();
			errorHash.put("ErrorMsg", ApplnMonitorUtil.getString("Host cannot reach at this moment."));
			return errorHash;
		}
		// The session is marked in use before sending, so an eviction in getCLISession during the
		// commands leaves it open.
		usedSessions.add(hostSession);
		Hashtable cmdOutput = this.telnetHandler.getCommandOutput(hostSession,
				listOfCmds);

		String outputError = (String) cmdOutput.get("ErrorMsg");
		// On a command error, the cached entry under "targetAddress-userName" is dropped.
		if (outputError != null) {
			String host = objProps.getProperty("targetAddress");
			String user = objProps.getProperty("userName");
			this.telnetHandler.removeCLISession(host + "-" + user);
		}
		// The session is closed after every call, whether or not the commands succeeded.
		usedSessions.remove(hostSession);
		if (hostSession != null) {
			try {
				hostSession.close();
				hostSession.getResourceManager().closeAllConnections();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cmdOutput;
	}
}
