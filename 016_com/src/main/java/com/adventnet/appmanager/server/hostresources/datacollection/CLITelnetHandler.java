/*
 * Opens Telnet or SSH command-line sessions to remote hosts and runs commands on them, returning
 * each command's output keyed by the command text. A single shared instance registers itself as a
 * data-collection observer. getCLISession first looks for a cached session under the key
 * "targetAddress-userName"; when none is found it may evict idle cached sessions and then builds a
 * new one through getSession, which sets protocol options, opens the connection and sends an
 * optional initial command. The command methods take the prompt from the session's login banner,
 * send each command synchronously and report failures under the "ErrorMsg" key, while update and
 * removeCLISession prune the cache.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.cli.CLIMessage;
import com.adventnet.cli.CLIResourceManager;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;
import com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.CollectDataObserver;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class CLITelnetHandler implements CollectDataObserver {

	/**
	 * Created lazily inside the synchronized getInstance, so concurrent first calls still build
	 * only one handler.
	 */
	private static CLITelnetHandler telnetHandler = null;

	private Hashtable cliSessions = null;

	private CLITelnetHandler() {
		if (this.cliSessions == null) {
			this.cliSessions = new Hashtable();
		}
		ApplnDataCollectionAPI dcApi = null;
		try {
			// Polls every 500 ms until the framework hands back the data-collection API, so the
			// first getInstance call blocks, while holding the class lock, until that API exists;
			// a failed registration is only logged.
			while (dcApi == null) {
				dcApi = (ApplnDataCollectionAPI) NmsUtil
						.getAPI("ApplnDataCollectionAPI");
				Thread.sleep(500);
			}
			boolean registered = dcApi.registerCollectDataObserver(this);
			if (registered == false) {
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem in registering CLITelentHandler."), null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public CLISession getCLISession(Properties hostProps) throws Exception {
		String maxSessions = hostProps.getProperty("maxSessions"); 

		// Defaults to 10 sessions; a "maxSessions" value that does not parse is logged and the
		// default is kept.
		int maxSn = 10;
		if (maxSessions != null) {
			try {
				maxSn = Integer.parseInt(maxSessions);
			} catch (Exception e) {
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Invalid max sessions. Setting default value 10"), null);
			}
		}
		String host = hostProps.getProperty("targetAddress");
		String user = hostProps.getProperty("userName");
		CLISession session = (CLISession) this.cliSessions.get(host + "-"
				+ user);
		if (session == null) {
			// Runs only when more than maxSn sessions are cached, for example 11 with the default
			// of 10, and then closes and removes every cached session not marked in use by
			// CLIPerformDataCollectionIfcImpl, not just enough to get back under the limit.
			if (maxSn < this.cliSessions.size()) {
				Enumeration en = this.cliSessions.keys();
				while (en.hasMoreElements()) {
					String key = (String) en.nextElement();
					CLISession sessionClose = (CLISession) this.cliSessions
							.get(key);
					if (!CLIPerformDataCollectionIfcImpl.isSessionUsed(sessionClose)) {
						sessionClose.close();
						this.cliSessions.remove(key);
					}
				}
			}
			// The session built here is returned to the caller without this method adding it to
			// cliSessions.
			session = this.getSession(hostProps);
		} 
		return session;
	}

	public static synchronized CLITelnetHandler getInstance() {
		// Both connection limits are reset to 0 on every call, before the singleton check, so each
		// caller applies them again.
		CLIResourceManager.getInstance().setSystemWideMaxConnections(0);
		CLIResourceManager.getInstance().setMaxConnections(0);
		if (telnetHandler == null) {
			telnetHandler = new CLITelnetHandler();
		}
		return telnetHandler;
	}

	public CLISession getSession(Properties hostProps) throws Exception {
		TelnetProtocolOptionsImpl telnetprotocoloptionsimpl = null;
		SshProtocolOptionsImpl sshprotocoloptionsimpl = null;
		
		String mode = hostProps.getProperty("MODE");
		// A missing MODE means Telnet; any value other than exactly "TELNET" selects SSH.
		if(mode == null) mode = "TELNET";
		
		if(mode.equals("TELNET"))
			telnetprotocoloptionsimpl = this.getTelnetProtocolImpl(hostProps);
		else
			sshprotocoloptionsimpl = this.getSshProtocolOptionsImpl(hostProps);
		
		boolean enablePooling = false;
		String dedicated = hostProps.getProperty("dedicated"); 
		// Pooling is enabled only when "dedicated" equals "nd", ignoring case.
		if (dedicated != null && dedicated.toLowerCase().equals("nd")) {
			enablePooling = true;
		}

		boolean isDebug = false;
		String debugStr = hostProps.getProperty("debug"); 
		if (debugStr != null && debugStr.equals("true")) {
			isDebug = true;
		}

		CLISession clisession = null;
		try {
			if(mode.equals("TELNET"))
				clisession = new CLISession(telnetprotocoloptionsimpl,
						enablePooling);
			else{
				clisession = new CLISession(sshprotocoloptionsimpl,
						enablePooling);
				clisession.setTransportProviderClassName("com.adventnet.cli.transport.ssh.SshTransportProviderImpl");
			}	
			if (isDebug) {
				// setDebug is static, so the debug flag of the most recently opened session
				// applies to all sessions.
				CLISession.setDebug(true);
				clisession.setDebugLevel(2);
			} else {
				CLISession.setDebug(false);
			}
			clisession.open();
		} catch (Exception e) {
			// Every failure is logged, the half-built session closed and the exception rethrown;
			// doAndGetResult turns it into an "ErrorMsg" entry.
			if (e instanceof LoginException) {
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Login Failure: "), null);
				this.close(clisession);
				throw e;
			} else if (e instanceof ConnectException) {
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Connect Failure: "), null);
				this.close(clisession);
				throw e;
			} else {
				ApplnLogManager.APPLNERR.fail(e.getMessage(), null);
				this.close(clisession);
				throw e;
			}
		}
		// The prompt used for commands is the last line of the banner received at login.
		String exactPrompt = this.getExactPrompt(clisession.getInitialMessage());
		String initialCmd = hostProps.getProperty("initialCommand"); 
		if (initialCmd != null) {
			CLIMessage initialCommand = new CLIMessage("");
			initialCommand.setCLIPrompt(exactPrompt);
			initialCommand.setData(initialCmd);
			initialCommand.setPromptEcho(false);
			initialCommand.setCommandEcho(false);
			// A failing initial command is only logged; the open session is still returned.
			try {
				clisession.syncSend(initialCommand);
			} catch (Exception e) {
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception while executing the initial command "), e);
			}
		}
		return clisession;
	}

	private TelnetProtocolOptionsImpl getTelnetProtocolImpl(Properties infoHt) {
		String port = infoHt.getProperty("port");
		String userName = infoHt.getProperty("userName");
		String password = infoHt.getProperty("password");
		String host = infoHt.getProperty("targetAddress");
		String loginPrompt = infoHt.getProperty("loginPrompt");
		String passwordPrompt = infoHt.getProperty("passwordPrompt");
		String commandPrompt = infoHt.getProperty("prompt");

		TelnetProtocolOptionsImpl tpoi = new TelnetProtocolOptionsImpl();
		tpoi.setLoginTimeout(EnterpriseUtil.gettelnetLoginTimeout());

		// An unparsable port makes this method return null instead of options.
		if (port != null) {
			try {
				tpoi.setRemotePort(Integer.parseInt(port));
			} catch (Exception e) {
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Invalid Port for CLITelnetHandler : ") + e, null);
				return null;
			}
		} else {
			// Defaults are port 23, command prompt "$", and ": " for both the login and password
			// prompts.
			tpoi.setRemotePort(23);
		}

		tpoi.setRemoteHost(host);
		if (commandPrompt != null && !commandPrompt.equals("")) {
			tpoi.setPrompt(commandPrompt);
		} else {
			tpoi.setPrompt("$");
		}

		if (loginPrompt != null) {
			tpoi.setLoginPrompt(loginPrompt);
		} else {
			tpoi.setLoginPrompt(": ");
		}

		if (passwordPrompt != null) {
			tpoi.setPasswdPrompt(passwordPrompt);
		} else {
			tpoi.setPasswdPrompt(": ");
		}
		if (userName != null) {
			tpoi.setLoginName(userName);
		}
		if (password != null) {
			tpoi.setPassword(password);
		}
		return tpoi;
	}
	
	private SshProtocolOptionsImpl getSshProtocolOptionsImpl(Properties properties) {
		String port = properties.getProperty("port"); 
		String userName = properties.getProperty("userName");
		String password = properties.getProperty("password"); 
		String targetAddress = properties.getProperty("targetAddress"); 
		String loginPrompt = properties.getProperty("loginPrompt");
		String passwordPrompt = properties.getProperty("passwordPrompt");
		String prompt = properties.getProperty("prompt");
		String sshPKAuthChecked = properties.getProperty("sshPKAuthChecked");//key based authentication
		String snmpCommunity = properties.getProperty("SNMPCOMMUNITY");
		String privateKey = "";
		String givenHost = "";
	
		if(properties.getProperty("privateKey") != null)
			privateKey = properties.getProperty("privateKey");

		if(properties.getProperty("givenhost") != null)
			givenHost = properties.getProperty("givenhost");

		SshProtocolOptionsImpl telnetprotocoloptionsimpl = new SshProtocolOptionsImpl();
		telnetprotocoloptionsimpl.setLoginTimeout(EnterpriseUtil
				.gettelnetLoginTimeout());
		if (port != null) {
			try {
				telnetprotocoloptionsimpl.setRemotePort(Integer.parseInt(port));
			} catch (Exception exception) {
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Invalid Port for CLITelnetHandler : ") + exception, null);
				return null;
			}
		} else {
			telnetprotocoloptionsimpl.setRemotePort(22);
		}
		telnetprotocoloptionsimpl.setRemoteHost(targetAddress);
		if (prompt != null && !prompt.equals("")) {
			telnetprotocoloptionsimpl.setPrompt(prompt);
		} else {
			telnetprotocoloptionsimpl.setPrompt("$");
		}

		if (userName != null) {
			telnetprotocoloptionsimpl.setLoginName(userName);
		}
		// Key-based login is chosen when "sshPKAuthChecked" is present with any value or
		// SNMPCOMMUNITY is "keyBasedAuth"; the "password" value is then written to a file that is
		// set as the private key, and no password is set.
		if (sshPKAuthChecked != null || (snmpCommunity != null && snmpCommunity.equals("keyBasedAuth"))) {
			File keyFile = null;
			String nmshome = "";
			String hostName = givenHost;
			// If the host name cannot be resolved, the "givenhost" text is used unchanged in the
			// file name.
			String canonicalHostName = new String(hostName);
			try {
				InetAddress address = InetAddress.getByName(hostName);
				canonicalHostName =address.getCanonicalHostName();			
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			try {
				// The absolute path of "." ends with the separator plus ".", so dropping two
				// characters gives the working directory, for example "/opt/app/." becomes
				// "/opt/app".
				String temp = new File(".").getAbsolutePath(); 
				nmshome = temp.substring(0,temp.length()-2);
				keyFile = new File(nmshome + File.separator + "adventnet_ssh_privateKey_file.txt_" + canonicalHostName);
				// A host name that resolves the file outside that directory, such as one
				// containing "../", is refused; the IOException is caught below, so no key file is
				// set.
				if (!isInsideFolder(new File(nmshome), keyFile)) {
					keyFile = null;
					throw new IOException("Invalid host name for the private key file: " + hostName);
				}
				if (keyFile.exists()) {
					keyFile.delete();
				}
				keyFile.createNewFile();
				// Read and write permission are first removed for everyone, then granted to the
				// owner only, before the key content is written.
				keyFile.setReadable(false, false);
				keyFile.setReadable(true, true);
				keyFile.setWritable(false, false);
				keyFile.setWritable(true, true);
				FileWriter writer = new FileWriter(keyFile);
				try {
					writer.write(password);
				} finally {
					writer.close();
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
				ApplnLogManager.APPLNERR.fail("Unable to create the private key file: " + e.getMessage(), e);
				keyFile = null;
			}
			if (keyFile != null) {
				telnetprotocoloptionsimpl.setPrivateKeyFile(keyFile);
			}
		} else {
			if (password != null) {
				telnetprotocoloptionsimpl.setPassword(password);
			}
		}
		return telnetprotocoloptionsimpl;
	}

	private static boolean isInsideFolder(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		// The trailing separator stops a sibling such as "/opt/app2/key" from matching base
		// "/opt/app".
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	public Hashtable getCommandOutput(CLISession cliSession,
			Hashtable commandsList) {
		String errorMsg = null;
		Hashtable outputHash = new Hashtable();
		try {
			String exactPrompt = this.getExactPrompt(cliSession.getInitialMessage());
			
			// Hashtable key order is unspecified, so commands run in no fixed order; the first
			// exception ends the loop, and outputs already collected are returned together with
			// "ErrorMsg".
			for (Enumeration en = commandsList.keys(); en.hasMoreElements();) {
				String command = (String) en.nextElement();
				CLIMessage climsg = new CLIMessage("");
				climsg.setCLIPrompt(exactPrompt);
				climsg.setData(command);
				climsg.setPromptEcho(false);
				climsg.setCommandEcho(false);
				// Each command gets 10000 ms to reach the prompt.
				climsg.setRequestTimeout(10000);
				CLIMessage outMsg = cliSession.syncSend(climsg);
				String output = outMsg.getData();
				output = this.removeNewLine(output);
				Vector vec = this.convertToVector(output);
				outputHash.put(command, vec);

			}
		} catch (Exception e) {
			errorMsg = "Exception in getting the command output: " + e.getMessage();
			ApplnLogManager.APPLNERR.fail("Exception in getting the command output: ", e);
		}
		if (errorMsg != null) {
			outputHash.put("ErrorMsg", errorMsg);
		}

		return outputHash;
	}
	public Hashtable getCommandOutputforScript(CLISession cliSession,
			ArrayList commandsList) {
		String errorMsg = null;
		Hashtable outputHash = new Hashtable();
		try {
			String exactPrompt = this.getExactPrompt(cliSession.getInitialMessage());
			System.out.println("Exact Prompt is :"+exactPrompt);
			// Each command has its own catch, so one failure is printed and the loop goes on;
			// "ErrorMsg" arises only from failures outside the loop, such as reading the banner.
			for(int i = 0 ; i < commandsList.size() ; i++)
			{try{
				String command = (String) commandsList.get(i);
				CLIMessage climsg = new CLIMessage("");
				climsg.setCLIPrompt(exactPrompt);
				climsg.setData(command);
				climsg.setPromptEcho(false);
				climsg.setCommandEcho(false);					
				climsg.setRequestTimeout(500);
				CLIMessage outMsg = cliSession.syncSend(climsg);	
				String output = outMsg.getData();
				System.out.println("Command is  :"+command);
				System.out.println("Output is  :"+output);
				output = this.removeNewLine(output);
				// The fifth command's output (index 4) is stored under "echo $?1" instead of its
				// own text; values here are trimmed strings, not Vectors.
				if(i==4)
				{
					command = "echo $?1";
				}
				outputHash.put(command, output.trim());
				}
			catch(Exception exc)
			{
					exc.printStackTrace();
			}
				
			}
		} catch (Exception e) {
			errorMsg = "Exception in getting the command output: " + e.getMessage();
			ApplnLogManager.APPLNERR.fail("Exception in getting the command output: ", e);
		}
		if (errorMsg != null) {
			outputHash.put("ErrorMsg", errorMsg);
		}

		return outputHash;
	}
	public Hashtable getCommandforScriptCreation(CLISession cliSession,
			ArrayList commandsList) {
		String errorMsg = null;
		Hashtable outputHash = new Hashtable();
		try {
			String exactPrompt = this.getExactPrompt(cliSession.getInitialMessage());
			System.out.println("Exact Prompt is :"+exactPrompt);
			// Unlike getCommandOutputforScript, any failure here ends the whole loop.
			for(int i = 0 ; i < commandsList.size() ; i++)
			{
			
				String command = (String) commandsList.get(i);
				CLIMessage climsg = new CLIMessage("");
				climsg.setCLIPrompt(exactPrompt);
				climsg.setData(command);
				climsg.setPromptEcho(false);
				climsg.setCommandEcho(false);					
				climsg.setRequestTimeout(500);
				CLIMessage outMsg = cliSession.syncSend(climsg);	
				String output = outMsg.getData();
				System.out.println("Command is  :"+command);
				System.out.println("Output is  :"+output);
				output = this.removeNewLine(output);
				// The fourth command's output (index 3) is stored under "echo $?1".
				if(i==3)
				{
					command = "echo $?1";
				}
				outputHash.put(command, output.trim());
								
			}
		} catch (Exception e) {
			errorMsg = "Exception in getting the command output: " + e.getMessage();
			ApplnLogManager.APPLNERR.fail("Exception in getting the command output: ", e);
		}
		if (errorMsg != null) {
			outputHash.put("ErrorMsg", errorMsg);
		}

		return outputHash;
	}
	
	public void close(CLISession session) {
		try {
			if (session != null) {
				session.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getExactPrompt(String initialMsg) {
		String lastToken = "";
		// StringTokenizer skips empty tokens, so a trailing newline does not yield an empty
		// prompt; "Welcome\nuser@host$ " gives "user@host$ ", and an empty banner gives "".
		StringTokenizer st = new StringTokenizer(initialMsg, "\n");
		while (st.hasMoreTokens()) {
			lastToken = st.nextToken();
		}
		return lastToken;
	}

	/**
	 * Remove the leading empty line ("\r\n") of the output, if present.
	 */
	private String removeNewLine(String text) {
		// Only one leading "\r\n" is removed; later blank lines stay.
		if (text.startsWith("\r\n")) {
			text = text.substring(2);
		}
	
		return text;
	}

	public Vector convertToVector(String output) {
		StringTokenizer st = new StringTokenizer(output, "\n");
		Vector outputVector = new Vector();
		while (st.hasMoreTokens()) {
			String lineFromOutput = st.nextToken();
			// Tokens are never empty, so the last character always exists; one trailing '\r' is
			// cut per line and blank lines do not appear in the Vector.
			if (lineFromOutput.charAt(lineFromOutput.length() - 1) == '\r') {
				lineFromOutput = lineFromOutput.substring(0, lineFromOutput
						.length() - 1);
			}
			outputVector.add(lineFromOutput);
		}
		return outputVector;
	}

	public void update(int type, CollectData collectData) {
		// Only these four type codes close sessions; any other notification leaves the cache as it
		// is.
		if (type == 5 || type == 3 || type == 4 || type == 2) {
			String targetAddress = collectData.getTargetAddress();
			Enumeration en = this.cliSessions.keys();
			while (en.hasMoreElements()) {
				String key = (String) en.nextElement();
				if (key.startsWith(targetAddress + "-")) {
					CLISession session = (CLISession) this.cliSessions.remove(key);
					this.close(session);
				}
			}
		}
	}

	/**
	 * Drops the cached entry without closing it; doAndGetResult calls this after a command error
	 * and closes the session itself.
	 */
	public void removeCLISession(String key) {
		this.cliSessions.remove(key);
	}
}
