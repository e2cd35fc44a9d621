/*
 * Opens Telnet or SSH command-line sessions to remote hosts from a Properties bag and runs
 * commands over them, turning raw text output into per-command results in a Hashtable. getInstance
 * creates the single handler, which registers itself as a data-collection observer so that update
 * can close kept sessions of a target. getCLISession looks up a table of kept sessions keyed
 * host-user before falling back to getSession. getSession builds the protocol options, opens the
 * session, takes the prompt as the last line of the login banner and may send an initial command.
 * The getCommand* methods then send commands with that or a given prompt and put any failure text
 * under the ErrorMsg key.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.dbcache.MonitorDCSettingsCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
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
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class CLITelnetHandler implements CollectDataObserver
{	
	/**
	 * The single handler, set once by getInstance; getCLISession and the static removeResource
	 * reach the session table through it.
	 */
	private static CLITelnetHandler telnetHandler = null ;
	/**
	 * Kept sessions keyed host plus "-" plus user, as getCLISession looks them up; update and
	 * removeResource match keys by prefix, so the host part comes first.
	 */
	private Hashtable cliSessions = null;

	/**
	 * Private, so instances only come from getInstance, which is synchronized; this constructor
	 * can block there until the data-collection API is available.
	 */
	private CLITelnetHandler()
	{
		if(cliSessions == null)
		{cliSessions = new Hashtable();}
               
                ApplnDataCollectionAPI dcApi = null;
   
                try{

                 // Polls every 500 ms until the API is returned; the sleep also runs after it is
                 // found, so construction always waits at least 500 ms.
                 while(dcApi == null){
                 dcApi =  (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
                Thread.sleep(500L);}
                    // Registration lets update receive collection events; a failed registration is
                    // only logged and the handler is still created, just without those events.
                    boolean registered = dcApi.registerCollectDataObserver(this);
                    if(!registered)
                     {
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem in registering CLITelentHandler."), null);
		     }
                }catch(Exception ex){
                ex.printStackTrace();
                }
	}

	//This method is used to get the CLISession
	public CLISession getCLISession(Properties hostProps) throws Exception
	{
		// The limit defaults to 10; a value that is not an integer is logged and the limit stays
		// 10.
		String maxSessions = hostProps.getProperty("maxSessions");
		int maxSn = 10;
		if(maxSessions != null){
		try {
			maxSn = Integer.parseInt(maxSessions);
		}catch(Exception e) {
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Invalid max sessions. Setting default value 10"),null);
		}
		}
		String host = (String) hostProps.getProperty("targetAddress");
		String user = hostProps.getProperty("userName");
		// For example targetAddress "srv1" and userName "admin" give the key "srv1-admin"; a
		// missing user gives "srv1-null".
		CLISession session = (CLISession) cliSessions.get(host+"-"+user);
		if(session == null){
			// Pruning starts only when the table holds more entries than the limit, so with the
			// default 10 it needs 11; it then closes and drops each session that
			// CLIPerformDataCollectionIfcImpl.isSessionUsed does not report as in use.
			if(maxSn < cliSessions.size()){
				Enumeration en = cliSessions.keys();
				while(en.hasMoreElements())
				{
					String key = (String)en.nextElement();
					CLISession sessionClose = (CLISession) cliSessions.get(key);
					boolean isUsed = CLIPerformDataCollectionIfcImpl.isSessionUsed(sessionClose);
					if(!isUsed){
						sessionClose.close();
						cliSessions.remove(key);
					}
				}
			}
			// A new session comes from getSession and is returned as is; this method does not put
			// it into cliSessions.
			session = telnetHandler.getSession(hostProps);
		}
		return session;
	}
	
	//To Create instance for this class
	public static synchronized CLITelnetHandler getInstance()
	{
		// Runs on every call, before the singleton check, so both connection limits of the CLI
		// resource manager are set to 0 each time an instance is asked for.
		CLIResourceManager.getInstance().setSystemWideMaxConnections(0);
		CLIResourceManager.getInstance().setMaxConnections(0);
		if (telnetHandler == null)
		{
			telnetHandler = new CLITelnetHandler();
		}
		return telnetHandler;
	}
	
	/**
	 * Opens and logs in a new session; open failures are logged, the session closed and the
	 * exception rethrown, while a failure reading the banner prompt returns null instead.
	 */
	public CLISession getSession(Properties hostProps)throws Exception
	{
		TelnetProtocolOptionsImpl telnetOptions = null;	
		SshProtocolOptionsImpl sshOptions = null;
		// Without MODE the session is Telnet; any value other than exactly "TELNET", lower-case
		// "telnet" included, selects SSH.
		String mode = hostProps.getProperty("MODE");
		if(mode == null){
			mode = "TELNET";
		}
	if(mode.equals("TELNET"))	
		telnetOptions = getTelnetProtocolImpl(hostProps);
	else	
		sshOptions = getSshProtocolOptionsImpl(hostProps);
		// Pooling is enabled only when "dedicated" equals "nd" in any case.
		boolean enablePooling = false;
		String dedicated = hostProps.getProperty("dedicated");
		if(dedicated!= null){
			if(dedicated.toLowerCase().equals("nd")){
				enablePooling = true;
			}
		}
		boolean isDebug = false;
		String debugStr = hostProps.getProperty("debug");
		if(debugStr != null && debugStr.equals("true"))
		{
			isDebug = true;
		}
		String exactPrompt;
		CLISession cliSession = null;
		try
		{
			if(mode.equals("TELNET"))
				cliSession = new CLISession(telnetOptions,enablePooling);
			else{
				cliSession = new CLISession(sshOptions,enablePooling);
				cliSession.setTransportProviderClassName("com.adventnet.cli.transport.ssh.SshTransportProviderImpl");	
				}
		
			if(isDebug)
			{
				// setDebug is static, so the last getSession call switches debugging on or off for
				// every session in the process.
				CLISession.setDebug(true);
				cliSession.setDebugLevel(2);
			}
			else
			{
				CLISession.setDebug(false);
			}
			cliSession.open();
			exactPrompt = "" ;
		}
		catch(Exception e)
		{
			// Each branch logs a different message, closes the partly built session (close ignores
			// null when construction itself failed) and rethrows the same exception to the caller.
			if(e instanceof LoginException)
			{
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Login Failure: "), null);
				close(cliSession);
				throw e;
			}
			else if(e instanceof ConnectException)
			{
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Connect Failure: "), null);
				close(cliSession);
				throw e;
			}		
			else
			{
				ApplnLogManager.APPLNERR.fail(e.getMessage(), null);
				close(cliSession);
				throw e;
			}
		}	
		try
		{
		// The prompt is the last non-empty line of the login banner; if that read fails the
		// session is closed and null returned, so callers must check for null.
		exactPrompt = getExactPrompt(cliSession.getInitialMessage());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			close(cliSession);
			return null;
		}
		// The initial command is sent once with the banner prompt; its failure is only logged and
		// the open session is still returned.
		String initialCmd = hostProps.getProperty("initialCommand");
		if(initialCmd != null){
			CLIMessage initialCommand = new CLIMessage("");
			initialCommand.setCLIPrompt(exactPrompt);
			initialCommand.setData(initialCmd);
			initialCommand.setPromptEcho(false);
			initialCommand.setCommandEcho(false);
			try {
				cliSession.syncSend(initialCommand);
			}catch(Exception e) {
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception while executing the initial command "), e);
			}
			
		}
		return cliSession;
	}
		
	/**
	 * Port defaults to 23, the command prompt to "$" when missing or empty, and the login and
	 * password prompts to ": " when missing; user name and password are set only when present. A
	 * port that is not an integer logs and returns null.
	 */
	private  TelnetProtocolOptionsImpl getTelnetProtocolImpl(Properties hostProps)
	{
		String port = hostProps.getProperty("port");
		String userName = hostProps.getProperty("userName");
		String password = hostProps.getProperty("password");
		String host = hostProps.getProperty("targetAddress");
		String loginPrompt = hostProps.getProperty("loginPrompt");
		String passwordPrompt = hostProps.getProperty("passwordPrompt");
		String commandPrompt = hostProps.getProperty("prompt");
		
		//Setting the telnet Properties.
		TelnetProtocolOptionsImpl telnetOptions = new TelnetProtocolOptionsImpl();		
		telnetOptions.setLoginTimeout(EnterpriseUtil.gettelnetLoginTimeout());//Login TimeOut 
		if(port != null)
		{
			try
			{
				telnetOptions.setRemotePort(Integer.parseInt(port));
			}
			catch(Exception e)
			{
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Invalid Port for CLITelnetHandler : ") + e, null);
				return null;
			}
		}
		else
		{
			telnetOptions.setRemotePort(23);
		}
		telnetOptions.setRemoteHost(host);
		// Only the command prompt treats an empty string as missing; an empty login or password
		// prompt is passed on unchanged.
		if(commandPrompt != null && !commandPrompt.equals(""))
		{
			telnetOptions.setPrompt(commandPrompt);
		}
		else
		{
			telnetOptions.setPrompt("$");
		}
		
		if(loginPrompt != null)
		{
			telnetOptions.setLoginPrompt(loginPrompt);
		}
		else
		{
			telnetOptions.setLoginPrompt(": ");
		}

		if(passwordPrompt != null)
		{
			telnetOptions.setPasswdPrompt(passwordPrompt);
		}
		else
		{
			telnetOptions.setPasswdPrompt(": ");
		}

		if(userName != null)
		{
			telnetOptions.setLoginName(userName);
		}

		if(password != null)
		{
			telnetOptions.setPassword(password);
		}	
		return telnetOptions;
	}

	/**
	 * Same pattern as the Telnet builder with port 22 and no login or password prompts; either a
	 * private key file or the password is used, never both.
	 */
	private  SshProtocolOptionsImpl getSshProtocolOptionsImpl(Properties hostProps)
        {
                String port = hostProps.getProperty("port");
                String userName = hostProps.getProperty("userName");
                String password = hostProps.getProperty("password");
                String host = hostProps.getProperty("targetAddress");
                String loginPrompt = hostProps.getProperty("loginPrompt");
                String passwordPrompt = hostProps.getProperty("passwordPrompt");
                String commandPrompt = hostProps.getProperty("prompt");
		String sshPKAuthChecked =  hostProps.getProperty("sshPKAuthChecked") ; 
		String snmpCommunity =  hostProps.getProperty("SNMPCOMMUNITY") ; 
		String privateKey = "" ; 
		String remotescript =  hostProps.getProperty("remotescript") ; 
		String nmshome = "";
		if(hostProps.getProperty("privateKey") != null){
			privateKey = (String) hostProps.getProperty("privateKey");
		}
                //Setting the Ssh Properties.
                SshProtocolOptionsImpl sshOptions = new SshProtocolOptionsImpl();
                // Shares the Telnet login timeout from EnterpriseUtil.
                sshOptions.setLoginTimeout(EnterpriseUtil.gettelnetLoginTimeout());//Login TimeOut
		
                if(port != null)
                {
                        try
                        {
                                sshOptions.setRemotePort(Integer.parseInt(port));
                        }
                        catch(Exception e)
                        {
                                ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Invalid Port for CLITelnetHandler : ")+ e, null);
                                return null;
                        }
                }
                else
                {
                        sshOptions.setRemotePort(22);
                }
                sshOptions.setRemoteHost(host);
                if(commandPrompt != null && !commandPrompt.equals(""))
                {
                        sshOptions.setPrompt(commandPrompt);
                }
                else
                {
                        sshOptions.setPrompt("$");
                }
                if(userName != null)
                {
                       sshOptions.setLoginName(userName);
                }
		/*
		* Private Key Authentication : Based on the checking flag. 
		*/
		if(sshPKAuthChecked != null || (snmpCommunity != null && snmpCommunity.equals("keyBasedAuth"))) 
                {
			// Key authentication is chosen when sshPKAuthChecked is present with any value, or
			// SNMPCOMMUNITY equals "keyBasedAuth"; the key file lives under the webnms.rootdir
			// system property and is named after the host.
			File keyFile =  null;
			String hostName = "";
			//Creating a private key file and an object. 
			nmshome =(String) System.getProperty("webnms.rootdir");
			if(host != null)
				hostName = host;
			// If the lookup fails the raw targetAddress is used, so the file name follows whatever
			// form of the host resolves.
			String canonicalHostName = hostName;
			try {
				InetAddress address = InetAddress.getByName(hostName);
		 		canonicalHostName = address.getCanonicalHostName();
			}
			catch(Exception hostEx) {
				hostEx.printStackTrace();
			}
			try {
				keyFile = getPrivateKeyFile(nmshome, canonicalHostName);
				// An existing file is reused unchanged, so new key text is written only after the
				// file for that host is gone.
				if(keyFile.exists() != true) {
		 			FileWriter writer = new FileWriter(keyFile);
					try {
						// The password property's text is what goes into the key file; on a write
						// failure the writer is closed, the partial file deleted and the error
						// passed to the outer catch, which prints it.
						writer.write(password);
						writer.close();
					}
					catch(Exception writeEx) {
						try { writer.close(); } catch(IOException closeEx) {}
						keyFile.delete();
						throw writeEx;
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			// keyFile stays null only when getPrivateKeyFile threw, and then neither a key file
			// nor a password is set.
			if(keyFile != null)
				sshOptions.setPrivateKeyFile(keyFile);
          	}
		else {
			if(password != null)
                	{
                       	 	sshOptions.setPassword(password);
               		 }
		}
                return sshOptions;
	}


	// returns the private key file for the host, kept directly inside the given folder
	private File getPrivateKeyFile(String nmshome, String hostName) throws IOException
	{
		// The getName check rejects host names that carry a path separator: a host "a/b" makes the
		// File's name "b", which differs from the built name, so an IOException is thrown.
		String fileName = "adventnet_ssh_privateKey_file.txt_" + hostName;
		File keyFile = new File(new File(nmshome + File.separator), fileName);
		if(!keyFile.getName().equals(fileName))
		{
			throw new IOException("Invalid host name for private key file : " + hostName);
		}
		return keyFile;
	}

	/**
	 * Keys of commandsList are the commands and their values are ignored; each command maps to its
	 * output lines. Any exception ends the loop, keeps the results already gathered and adds
	 * ErrorMsg.
	 */
	public Hashtable getCommandOutput(CLISession cliSession, Hashtable commandsList)
	{
		String errorMsg = null;
		Hashtable outputHash = new Hashtable();
		try
                {
                        String exactPrompt = getExactPrompt(cliSession.getInitialMessage());
                        Enumeration en = commandsList.keys();
                        while(en.hasMoreElements()) //Gets the details about all the command list
                        {
                                String command = (String)en.nextElement();
                                CLIMessage climsg = new CLIMessage("");
                                climsg.setCLIPrompt(exactPrompt);
                                climsg.setData(command);
                                climsg.setPromptEcho(false);
                                climsg.setCommandEcho(false);

				// Commands that contain the completion text get 40 seconds, others 10.
				if(command.indexOf("The Process Completed successfully") != -1)
					climsg.setRequestTimeout(40000);  // To check getting all processes
				else
					climsg.setRequestTimeout(10000);
                                CLIMessage outMsg = cliSession.syncSend(climsg); //sending the command
	                        String output = outMsg.getData(); //getting the output
                                output = removeNewLine(output); //removing new line at the beginning if it starts with "/r/n" ..  (Carriage return line feed)
                                Vector vec = convertToVector(output); //converting the output to vector List
				// If lines came back but none equals the completion line, the output is taken as
				// cut off by the timeout and the command maps to an empty vector; an empty output
				// falls through to the plain put.
				if(command.indexOf("The Process Completed successfully") != -1 && vec.size() != 0 && vec.lastIndexOf("The Process Completed successfully.") == -1) //All processes could not be got before the request timed out
				{
				Vector timedOutVec = new Vector();
				System.out.println("############# Request Timed Out while executing the command to get running Processes.");
				outputHash.put(command , timedOutVec);
				continue;
				}
				else if(command.indexOf("The Process Completed successfully") != -1 && vec.size() != 0 &&  vec.lastIndexOf("The Process Completed successfully.") != -1) //Returned All Processes Successfully from Remote Host
				{
					try {
					// Only the last completion line is removed, so the command maps to the listed
					// lines alone.
					vec.removeElementAt(vec.lastIndexOf("The Process Completed successfully."));
					}catch(Exception e){}
				}
				outputHash.put(command , vec); //mapping the output(vector) to the command.

                        }
                }
		catch(Exception e)
		{
			errorMsg = "Exception in getting the command output: " + e.getMessage();
			ApplnLogManager.APPLNERR.fail("Exception in getting the command output: ", e);
		}
		if(errorMsg != null)
		{
			outputHash.put("ErrorMsg",errorMsg);
		}
                return outputHash;
	}

	//For getting the command output for file manager
	public Hashtable getCommandOutputforFile(CLISession cliSession, ArrayList commandsList, int timeout)
        {
                String errorMsg = null;
                Hashtable outputHash = new Hashtable();
                try
                {
                        String exactPrompt = getExactPrompt(cliSession.getInitialMessage());
			System.out.println("Exact Prompt is :" + exactPrompt);
                        String command  = "";
                        String output  = "";
                        Vector vec = new Vector();
                        for(int i=0 ; i<commandsList.size();i++) //Gets the details about all the command list
                        {
				try
				{
                              		command = (String)commandsList.get(i);
	                    		// A command that is just "cat" after trimming is not sent: it and
	                    		// the next command with "1" appended both map to empty vectors and
	                    		// the loop ends, so ["ls", "cat", "wc"] gives keys "ls", "cat" and
	                    		// "wc1". If "cat" is last, reading the next entry throws and is
	                    		// recorded as ErrorMsg.
	                    		if(command.trim().equals("cat"))
        	                                {
                	                                command = (String)commandsList.get(i);
                        	                        output  = "";

                                	                vec = convertToVector(output);
                                        	        outputHash.put(command , vec);

                                                	command = (String)commandsList.get(i+1);
	                                                command = command + "1";

        	                                        vec = convertToVector(output);
                	                                outputHash.put(command , vec);
                        	                        break;
                                	        }

					CLIMessage climsg = new CLIMessage("");
					climsg.setCLIPrompt(exactPrompt);
					climsg.setData(command);
					climsg.setPromptEcho(false);
					climsg.setCommandEcho(false);
					// Timeout is given in seconds and the message takes milliseconds.
					climsg.setRequestTimeout(timeout*1000);
					CLIMessage outMsg = cliSession.syncSend(climsg); //sending the command
					output = outMsg.getData(); //getting the output
					output = removeNewLine(output); //removing new line at the beginning if it starts with "/r/n" ..  (Carriage return line feed)
					vec = convertToVector(output); //converting the output to vector List
					outputHash.put(command , vec); //mapping the output(vector) to the command.
				}
				catch(Exception exc)
				{
				exc.printStackTrace();
				errorMsg = "Exception in getting the command output: " + exc.getMessage();
				}

                        }
                }
                catch(Exception e)
                {
                        errorMsg = "Exception in getting the command output: " + e.getMessage();
                        ApplnLogManager.APPLNERR.fail("Exception in getting the command output: ", e);
                }
                if(errorMsg != null)
                {
                        outputHash.put("ErrorMsg",errorMsg);
                }
                return outputHash;
        }

	//For getting the command output for scripts and actions
	public Hashtable getCommandOutputforScript(CLISession cliSession, ArrayList commandsList, int timeout, String type)
        {
                String errorMsg = null;
                Hashtable outputHash = new Hashtable();
                try
                {
                        String exactPrompt = getExactPrompt(cliSession.getInitialMessage());
                        System.out.println("Exact Prompt is :" + exactPrompt);
                        String command  = "";
                        String output  = "";
			// Command 1 waits for the list's prompt; the banner prompt above is only printed.
			String prompt = (String)commandsList.get(0);

			command = (String)commandsList.get(1);
			output  = getOutput(prompt,command,timeout,cliSession);
			outputHash.put(command , output.trim());

			command = (String)commandsList.get(2);
			// For an action, command 2 waits for the last line of command 1's output.
			if(type != null && type.equals("action"))
			{
				prompt = getExactPrompt(output);
			}
			output  = getOutput(prompt,command,timeout,cliSession);
			outputHash.put(command , output.trim());

			// For a script, command 3 waits for the last line of command 2's output; otherwise the
			// list's prompt is used again.
			if(type != null && type.equals("script"))
			{
				prompt = getExactPrompt(output);
			}
			else
			{
				prompt = (String)commandsList.get(0);
			}
			command = (String)commandsList.get(3);
			output  = getOutput(prompt,command,timeout,cliSession);
			output = getFirstLine(output);
			// After getFirstLine the output is a single line, so for an action that line becomes
			// the prompt for command 4.
			if(type != null && type.equals("action"))
			{
				prompt = getExactPrompt(output);
			}
			outputHash.put(command , output.trim());

			command = (String)commandsList.get(4);
			if(type != null && type.equals("script"))
			{
				// Unless command 4 is "cat", commands 4 and 5 are sent and the first line of 5 is
				// stored under its text plus "1"; for "cat" nothing is sent, "cat" maps to "" and
				// command 5 plus "1" maps to "0".
				if(!command.trim().equals("cat"))
				{
					output  = getOutput(prompt,command,timeout,cliSession);
					outputHash.put(command , output.trim());
					command = (String)commandsList.get(5);
					output  = getOutput(prompt,command,timeout,cliSession);
					output = getFirstLine(output);
					outputHash.put(command+"1" , output.trim());
				}
				else
				{
					output = "";
					outputHash.put(command , output.trim());
					command = (String)commandsList.get(5);
					command = command + "1";
					outputHash.put(command , "0");
				}
			}
			else
			{
				// Outside scripts, command 4's first line is stored under its text plus "1" and
				// entry 5 is never read.
				output  = getOutput(prompt,command,timeout,cliSession);
				output = getFirstLine(output);
				outputHash.put(command+"1" , output.trim());
			}
                }
                catch(Exception e)
                {
                        errorMsg = "Exception in getting the command output: " + e.getMessage();
                        ApplnLogManager.APPLNERR.fail("Exception in getting the command output: ", e);
                }
                if(errorMsg != null)
                {
                        outputHash.put("ErrorMsg",errorMsg);
                }
                return outputHash;
        }

	// returns the first line of the given text, trimmed
	private String getFirstLine(String alllines)
	{
		// StringTokenizer skips empty tokens, so leading blank lines are passed over:
		// "\n\nabc\r\ndef" gives "abc", the trim also removing the "\r".
		String firstLine = "";
		if(alllines != null)
		{
			StringTokenizer st = new StringTokenizer(alllines,"\n");
			if(st.hasMoreTokens())
			{
				firstLine = st.nextToken().trim();
			}
		}
		return firstLine;
	}

	// sends a single command with the given prompt and returns its raw output
	public String getOutput(String prompt, String command, int timeout, CLISession cliSession)
	{
		// Swallows send failures and returns "", so a caller moves on with an empty result instead
		// of stopping.
		String output = "";
		try
		{
			output = sendCommand(prompt, command, timeout, cliSession);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		return output;
	}


	// sends a single command with the given prompt and returns its output; failures are thrown
	private String sendCommand(String prompt, String command, int timeout, CLISession cliSession) throws Exception
	{
		// Prompt and command echo are both off, the timeout in seconds becomes milliseconds, and
		// the raw output is debug-logged before its leading CRLF is cut.
		CLIMessage climsg = new CLIMessage("");
		climsg.setCLIPrompt(prompt);
		climsg.setData(command);
		climsg.setPromptEcho(false);
		climsg.setCommandEcho(false);
		climsg.setRequestTimeout(timeout*1000);
		CLIMessage outMsg = cliSession.syncSend(climsg); //sending the command
		String output = outMsg.getData(); //getting the output
		AMLog.debug("RAW :" + command + "-->" + output);
		return removeNewLine(output);
	}

	/**
	 * Commands 1 and 2 wait for the banner prompt, command 3 for the list's entry 0, and command 4
	 * for the last line of command 3's output; command 4's output is stored under its text plus
	 * "1".
	 */
	public Hashtable getCommandforScriptCreation(CLISession cliSession,ArrayList commandsList, int timeout)
        {
                String errorMsg = null;
                Hashtable outputHash = new Hashtable();
                try
                {
                        String exactPrompt = getExactPrompt(cliSession.getInitialMessage());
                        System.out.println("Exact Prompt is :" + exactPrompt);
                        String command  = "";
                        String output  = "";
			String prompt = exactPrompt;
			
			command = (String)commandsList.get(1);
			output  = getOutput(prompt,command,timeout,cliSession);
			outputHash.put(command , output.trim());
			
			command = (String)commandsList.get(2);
			output  = getOutput(prompt,command,timeout,cliSession);
			outputHash.put(command , output.trim());

			command = (String)commandsList.get(3);
			prompt = (String)commandsList.get(0);
			output  = getOutput(prompt,command,timeout,cliSession);
			// The prompt must be taken before getFirstLine, which would drop the last line that
			// holds it.
			prompt = exactPrompt = getExactPrompt(output);
			output = getFirstLine(output);
			outputHash.put(command , output.trim());

			command = (String)commandsList.get(4);
			output  = getOutput(prompt,command,timeout,cliSession);
			outputHash.put(command+"1" , output.trim());
                }
                catch(Exception e)
                {
                        errorMsg = "Exception in getting the command output: " + e.getMessage();
                        ApplnLogManager.APPLNERR.fail("Exception in getting the command output: ", e);
                }
                if(errorMsg != null)
                {
                        outputHash.put("ErrorMsg",errorMsg);
                }
                return outputHash;
        }

 	/**
 	 * Entry 0 is a prompt, entry 1 a type and entries 2 and 3 commands, stored under trimmed keys;
 	 * for type "file" both commands wait for the banner prompt, otherwise command 2 waits for
 	 * entry 0 and command 3 for the last line of command 2's output.
 	 */
 	public Hashtable getCommandforFileCreation(CLISession cliSession,ArrayList commandsList, int timeout)
        {
                String errorMsg = null;
                Hashtable outputHash = new Hashtable();
                try
                {
                        String exactPrompt = getExactPrompt(cliSession.getInitialMessage());
                        System.out.println("Exact Prompt is :" + exactPrompt);
                        String command  = "";
                        String output  = "";

			String prompt = (String)commandsList.get(0);
			String type = (String)commandsList.get(1);
	
			command = (String)commandsList.get(2);

			if(type != null && type.equals("file"))
			{
			prompt = exactPrompt;

			output  = getOutput(prompt,command,timeout,cliSession);

			outputHash.put(command.trim() , output.trim());

			command = (String)commandsList.get(3);
			output  = getOutput(prompt,command,timeout,cliSession);
			outputHash.put(command.trim() , output.trim());
			}
			else
			{
			output  = getOutput(prompt,command,timeout,cliSession);
                        outputHash.put(command.trim() , output.trim());

			prompt = getExactPrompt(output);
			command = (String)commandsList.get(3);  //sent with the prompt taken from the previous output
			output  = getOutput(prompt,command,timeout,cliSession);
                        outputHash.put(command.trim() , output.trim());

			}
                }
                catch(Exception e)
                {
                        errorMsg = "Exception in getting the command output: " + e.getMessage();
                        ApplnLogManager.APPLNERR.fail("Exception in getting the command output: ", e);
                }
                if(errorMsg != null)
                {
                        outputHash.put("ErrorMsg",errorMsg);
                }
                return outputHash;
        }


	/**
	 * Null is ignored and close errors are printed, not thrown, so callers can always call this in
	 * cleanup paths.
	 */
	public void close(CLISession session)
	{
		try
		{
			if(session != null)
			{
				session.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the last non-empty line split on "\n" only; a banner "Welcome\r\nuser@srv:~$ " gives
	 * "user@srv:~$ ", and a banner ending in "\n" gives the line before it.
	 */
	private String getExactPrompt(String InitialMsg)
	{
		String lastToken = "";
		StringTokenizer st = new StringTokenizer(InitialMsg,"\n");
		while(st.hasMoreTokens())
		{
			lastToken = st.nextToken();
		}
		return lastToken;
	}
	
	/**
	 * Removes only one leading CRLF: "\r\n\r\nx" becomes "\r\nx", and a lone leading "\n" is kept.
	 */
	private String removeNewLine(String str)
	{
		if (str.startsWith("\r\n"))
		{
			str = str.substring(2); //Drops the leading carriage return and line feed characters.
		}
		return str;
	}

	// converts string to vector .based on new line token
	public Vector convertToVector(String str)
	{
		// Consecutive "\n" give no token, but a trailing "\r" is stripped afterwards, so
		// "a\r\n\r\nb" gives "a", "" and "b": CRLF blank lines survive as empty strings.
		StringTokenizer st = new StringTokenizer(str,"\n");
		Vector outputVector = new Vector();
		while(st.hasMoreTokens())
		{
			String lineFromOutput = st.nextToken();
			if(lineFromOutput.charAt(lineFromOutput.length() - 1) == '\r')
			{
				lineFromOutput = lineFromOutput.substring(0,lineFromOutput.length() - 1);
			}
			outputVector.add(lineFromOutput);
		}
		return outputVector;
	}

	

	public void update(int type,CollectData collectData)
	{
		// Only these four event types close sessions; all other events are ignored.
		if(type != 5 && type != 3 && type != 4 && type != 2)
		{
			return;
		}
		String targetAddress = collectData.getTargetAddress();
		Enumeration en = cliSessions.keys();
		while(en.hasMoreElements())
		{
			String key = (String)en.nextElement();
			// A plain prefix match, so target "srv1" also closes sessions keyed "srv10-admin".
			if(key.startsWith(targetAddress))
			{
				CLISession session = (CLISession) cliSessions.remove(key);
				close(session);
			}
		}
	}

	/**
	 * Drops the entry without closing the session, which stays owned by the caller.
	 */
	public void removeCLISession(String key)
	{
		cliSessions.remove(key);
	}

	/**
	 * As getCommandOutputforScript(CLISession, ArrayList, int, String); with closeSession the
	 * session is closed afterwards.
	 */
	public Hashtable getCommandOutputforScript(CLISession cliSession, ArrayList commandsList, int timeout, String type, boolean closeSession)
	{
		// The session is closed after the output is gathered, even when the result holds ErrorMsg.
		Hashtable outputHash = getCommandOutputforScript(cliSession, commandsList, timeout, type);
		if(closeSession)
		{
			close(cliSession);
		}
		return outputHash;
	}

	/**
	 * Done with a session of the given use ("Default", "Script Monitors" ...): a session kept in
	 * the session table stays open for reuse, any other is closed.
	 */
	public void close(CLISession session, String type)
	{
		// containsValue scans every kept session; a session found there is left open for reuse.
		if(session != null && !cliSessions.containsValue(session))
		{
			close(session);
		}
	}

	/**
	 * With force the session is closed, and dropped from the session table, even when kept there.
	 */
	public void close(CLISession session, boolean force, String type)
	{
		if(!force)
		{
			close(session, type);
			return;
		}
		// Removes the first table entry mapping to this session, if any, then closes it either
		// way.
		cliSessions.values().remove(session);
		close(session);
	}

	/**
	 * A new session for the host, never taken from or kept in the session table.
	 */
	public CLISession getNewSession(Properties hostProps) throws Exception
	{
		// Passes straight to getSession, so it can return null when the banner prompt cannot be
		// read.
		return getSession(hostProps);
	}

	/**
	 * Closes and drops the kept sessions whose key starts with the given one (type-name or
	 * host-user).
	 */
	public static void removeResource(String key)
	{
		// Does nothing before getInstance has created the handler.
		if(telnetHandler == null || key == null)
		{
			return;
		}
		Enumeration en = telnetHandler.cliSessions.keys();
		while(en.hasMoreElements())
		{
			String sessionKey = (String)en.nextElement();
			if(sessionKey.startsWith(key))
			{
				telnetHandler.close((CLISession) telnetHandler.cliSessions.remove(sessionKey));
			}
		}
	}

	/**
	 * A CLI setting of the monitor type (the settings of its template): CLI_Response_Timeout
	 * (seconds, 30 when not set), CLI_Execute_Bulk_Command (false when not set) ...
	 */
	public String getCliProperties(String type, String key)
	{
		// A blank or whitespace-only setting counts as unset; only the two named keys get
		// defaults, any other key returns what the cache gave.
		String value = MonitorDCSettingsCacheHandler.getCLISettingsFromMonitorDCSettingsCache(type, key);
		if(value == null || value.trim().equals(""))
		{
			value = "CLI_Response_Timeout".equals(key) ? "30" : "CLI_Execute_Bulk_Command".equals(key) ? "false" : value;
		}
		return value;
	}

	/**
	 * As getCommandOutput(CLISession, Hashtable), each command waiting timeout seconds (10 when 0
	 * or less) for the prompt (the login banner's last line when null).
	 */
	public Hashtable getCommandOutput(CLISession cliSession, Hashtable commandsList, String host, boolean debug, String prompt, int timeout)
	{
		// Keeps empty lines and leaves lines untrimmed.
		return getCommandOutput(cliSession, commandsList, host, debug, prompt, timeout, true, false);
	}

	/**
	 * As above; without keepEmptyLines blank lines are dropped, with trimLines each line is
	 * trimmed. A command that fails maps to an empty vector, and ErrorMsg holds its error.
	 */
	public Hashtable getCommandOutput(CLISession cliSession, Map commandsList, String host, boolean debug, String prompt, int timeout, boolean keepEmptyLines, boolean trimLines)
	{
		Hashtable outputHash = new Hashtable();
		try
		{
			// A given prompt is used as is; null falls back to the banner's last line.
			String exactPrompt = prompt != null ? prompt : getExactPrompt(cliSession.getInitialMessage());
			for(Object key : commandsList.keySet())
			{
				String command = (String)key;
				String output;
				try
				{
					// A failing command maps to an empty vector and the loop goes on, so ErrorMsg
					// holds the last failure's text.
					output = sendCommand(exactPrompt, command, timeout > 0 ? timeout : 10, cliSession);
				}
				catch(Exception exc)
				{
					outputHash.put(command, new Vector());
					outputHash.put("ErrorMsg", "Exception in getting the command output: " + exc.getMessage());
					ApplnLogManager.APPLNERR.fail("Exception in getting the command output: ", exc);
					continue;
				}
				if(debug)
				{
					AMLog.debug("CLITelnetHandler : " + host + " : " + command + " --> " + output);
				}
				Vector vec = new Vector();
				for(Object line : convertToVector(output))
				{
					// The emptiness test trims even when trimLines is false, so a line of spaces
					// is dropped without keepEmptyLines but kept untrimmed with it.
					String text = trimLines ? ((String)line).trim() : (String)line;
					if(keepEmptyLines || text.trim().length() > 0)
					{
						vec.add(text);
					}
				}
				outputHash.put(command, vec);
			}
		}
		catch(Exception e)
		{
			outputHash.put("ErrorMsg", "Exception in getting the command output: " + e.getMessage());
			ApplnLogManager.APPLNERR.fail("Exception in getting the command output: ", e);
		}
		return outputHash;
	}

	/**
	 * Runs all the commands in one send (one line, joined by ;), each framed by echoed start and
	 * end markers, and splits the output by the markers: the result is as getCommandOutput's. A
	 * timeout of 0 or less takes CLI_Response_Timeout of the host's monitor type (MONITORTYPE of
	 * hostProps).
	 */
	public Hashtable getBulkCommandOutput(Properties hostProps, CLISession cliSession, Map commandsList, String host, boolean debug, String prompt, int timeout, boolean keepEmptyLines, boolean trimLines)
	{
		Hashtable outputHash = new Hashtable();
		// MONITORTYPE defaults to "Script Monitors"; a setting that is not an integer falls back
		// to 30, as does an unset one through getCliProperties.
		if(timeout <= 0)
		{
			try
			{
				timeout = Integer.parseInt(getCliProperties(hostProps.getProperty("MONITORTYPE", "Script Monitors"), "CLI_Response_Timeout").trim());
			}
			catch(Exception e)
			{
				timeout = 30;
			}
		}
		// A command's position here is the number in its markers, which maps marker lines back to
		// commands.
		ArrayList<String> commands = new ArrayList<String>();
		StringBuilder bulk = new StringBuilder();
		for(Object key : commandsList.keySet())
		{
			commands.add((String)key);
			// For keys "uptime" then "df" the line is "echo AM_BULK_CMD_START_0;uptime;echo
			// AM_BULK_CMD_END_0;echo AM_BULK_CMD_START_1;df;echo AM_BULK_CMD_END_1".
			int i = commands.size() - 1;
			// one line, so that the prompt comes back only once, after the last command
			bulk.append(bulk.length() > 0 ? ";" : "").append("echo AM_BULK_CMD_START_").append(i).append(";").append(key).append(";echo AM_BULK_CMD_END_").append(i);
		}
		try
		{
			String exactPrompt = prompt != null ? prompt : getExactPrompt(cliSession.getInitialMessage());
			// One send carries every command, so the single timeout covers them all together.
			Vector lines = convertToVector(sendCommand(exactPrompt, bulk.toString(), timeout, cliSession));
			if(debug)
			{
				AMLog.debug("CLITelnetHandler : bulk output of " + host + " : " + lines);
			}
			Vector current = null;
			for(Object line : lines)
			{
				String text = (String)line;
				// The echoed command line begins with "echo ", so only the printed marker lines
				// match; a command whose start marker never appears gets no entry.
				if(text.trim().startsWith("AM_BULK_CMD_START_"))
				{
					current = new Vector();
					// A suffix that is not a number throws, which the outer catch turns into
					// ErrorMsg while keeping the vectors already filled.
					outputHash.put(commands.get(Integer.parseInt(text.trim().substring("AM_BULK_CMD_START_".length()))), current);
				}
				else if(text.trim().startsWith("AM_BULK_CMD_END_"))
				{
					// Lines outside a start and end pair, such as the prompt, are dropped.
					current = null;
				}
				else if(current != null && (keepEmptyLines || text.trim().length() > 0))
				{
					current.add(trimLines ? text.trim() : text);
				}
			}
		}
		catch(Exception e)
		{
			outputHash.put("ErrorMsg", "Exception in getting the command output: " + e.getMessage());
			ApplnLogManager.APPLNERR.fail("Exception in getting the command output: ", e);
		}
		return outputHash;
	}
}
