/*
 * Runs Windows monitoring scripts with cscript on the local machine and turns each script's output
 * into a Hashtable keyed by script name, with each value a Vector of output lines. Both
 * doAndGetResult entry points resolve the target, drop the login values when it is the local host,
 * and go through executeCommands, which calls execute once per script. The errorMessage field is
 * shared by all these calls and holds the most recent failure text. That text is copied under
 * "ErrorMsg" when no command is given, when the JVM is not on Windows, or when every script
 * reported an "Error #" line.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class WindowsPerformDataCollectionIfcImpl implements PerformDataCollectionIfc
{
	public WindowsPerformDataCollectionIfcImpl()
	{
	}

	/**
	 * Overwritten by each failure in executeCommands or execute, so after a run it holds the last
	 * failure seen, not the first.
	 */
	public String errorMessage = null;

	 public void initialize(Properties props) 
	 {
		
	 }
	 
	 /**
	  * Only the keys of listOfCmds are used, as script names. Each script is run with no extra
	  * arguments because the four-argument executeCommands passes an empty Vector.
	  */
	 public Hashtable doAndGetResult(Properties objProps,Hashtable listOfCmds)
	{
		String host = objProps.getProperty("targetAddress");
		String userName = objProps.getProperty("userName");
		String password = objProps.getProperty("password");

		// The blanks are dropped by addArgument, so a local script gets the host as its only login
		// argument.
		if(isResourceLocalHost(host))
		{
			return(executeCommands(host,"","",listOfCmds));
		}
		else
		{
			return(executeCommands(host, userName,password,listOfCmds));
		}
	}

	/**
	 * Runs the comma-separated scripts, each "script" or "script:argument" (e.g.
	 * "disk.vbs:LOCAL|MOUNT", the argument going after the login ones), and keys each output by
	 * the plain script name. "ErrorMsg" holds the last error when every script failed, or when
	 * there is none to run.
	 */
	public Hashtable doAndGetResult(Properties objProps, String cmdVsArguments)
	{
		String host = objProps.getProperty("targetAddress");
		boolean isLocal = isResourceLocalHost(host);
		String userName = isLocal ? "" : objProps.getProperty("userName");
		String password = isLocal ? "" : objProps.getProperty("password");
		Hashtable result = new Hashtable();
		int count = 0, errcount = 0;
		// A null string becomes "", which splits into one empty entry that is skipped, so count
		// stays 0.
		for (String entry : (cmdVsArguments == null ? "" : cmdVsArguments).split(","))
		{
			int colon = entry.indexOf(':');
			// Only the first colon splits: "a.vbs:x:y" gives script "a.vbs" and argument "x:y".
			String script = (colon == -1 ? entry : entry.substring(0, colon)).trim();
			if (script.length() == 0)
			{
				continue;
			}
			Vector args = new Vector();
			if (colon != -1)
			{
				args.add(entry.substring(colon + 1).trim());
			}
			Hashtable command = new Hashtable();
			// The table holds just this script, so executeCommands reports "ErrorMsg" exactly when
			// this one script fails.
			command.put(script, args);
			Hashtable output = executeCommands(host, userName, password, command, args);
			count++;
			if (output.get("ErrorMsg") != null)
			{
				errcount++;
				// The error is removed from output before putAll so it is not copied in again. A
				// later failing script replaces an earlier script's message.
				result.put("ErrorMsg", output.remove("ErrorMsg"));
			}
			result.putAll(output);
		}
		if (count == 0)
		{
			// Goes through the empty-table path so the caller gets the usual "No Command" error.
			return executeCommands(host, userName, password, new Hashtable());
		}
		// With three scripts and one failure, errcount 1 < count 3, so the message is dropped. The
		// failed script still appears with an empty Vector.
		if (errcount < count)
		{
			result.remove("ErrorMsg");
		}
		return result;
	}

	public boolean isResourceLocalHost(String resourceName)
	{
		boolean isLocal = false;
		try
		{	
			isLocal = InetAddress.getLocalHost().equals(InetAddress.getByName(resourceName));
			if(!isLocal)
				isLocal = ((InetAddress)(InetAddress.getByName(resourceName))).isLoopbackAddress();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return(isLocal);
	}

	/**
	 * Each key of commands is run with the same args. A null output from execute gives an empty
	 * Vector and is not counted as an error. A line containing "Error #" discards the lines
	 * already read for that script and stops reading it.
	 */
	public Hashtable executeCommands(String hostName, String userName,String passWord, Hashtable commands,Vector args)
	{
		if((commands == null) || (commands.size() == 0))
		{
			errorMessage =  ApplnMonitorUtil.getString(FormatUtil.getString("No Command to execute for host")) +  " " + hostName;
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("No Command to execute for host ")+hostName, null);
			Hashtable err = new Hashtable();
			err.put("ErrorMsg", errorMessage);
			return(err);
		}

		// cscript exists only on Windows, so the check runs before any script is started. The
		// message names the probe or the server depending on NmsWrapperUtil.isDistributed().
		String osname = System.getProperty("os.name");
		if(!osname.startsWith("Windows"))
		{
			if(NmsWrapperUtil.isDistributed())
			{
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Probe is not running in a Windows machine. Cannot enable Windows monitoring"), null);
				errorMessage = ApplnMonitorUtil.getString(FormatUtil.getString("Probe is not running in a Windows machine.Cannot enable Windows monitoring"));
			}
			else
			{
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Server is not running in a Windows machine. Cannot enable Windows monitoring"), null);
				errorMessage = ApplnMonitorUtil.getString(FormatUtil.getString("Server is not running in a Windows machine.Cannot enable Windows monitoring"));
			}

			Hashtable err = new Hashtable();
			err.put("ErrorMsg", errorMessage);
			return(err);         
		}
    
		int errcount = 0;
		String command;
		String outputOfCommand;
		Hashtable commandsHash = new Hashtable();
		try
		{
			for(Enumeration e = commands.keys(); e.hasMoreElements();)
			{
				command = (String)e.nextElement();
				outputOfCommand = execute(hostName, userName,passWord,command,args);
				if ( outputOfCommand == null)
				{
					commandsHash.put(command, new Vector());
					continue;
				}
				// StringTokenizer skips empty tokens, so blank output lines are not kept.
				StringTokenizer st = new StringTokenizer(outputOfCommand,"\n");
				Vector outputVector = new Vector();
				String lineFromOutput;
			
				while(st.hasMoreTokens() )
				{
					lineFromOutput = (String)st.nextToken();
					// For output "a\nError # 5\nb", the Vector ends up empty, errorMessage becomes
					// "Error # 5", and "b" is never read.
					if(lineFromOutput.indexOf("Error #") >= 0)
					{
						errorMessage = lineFromOutput;
						outputVector = new Vector();
						errcount++;
						break;
					}
					outputVector.add(lineFromOutput);
				}
				commandsHash.put(command,outputVector);
			}
		}
		catch(Exception e)
		{
			// An exception ends the loop, so later scripts are missing from the result entirely.
			e.printStackTrace();
		}
		// With two scripts that both report "Error #", errcount 2 equals size 2 and "ErrorMsg" is
		// added. With one success it is not.
		if(errcount == commands.size())
		{
			commandsHash.put("ErrorMsg",errorMessage);
			return commandsHash;
		}
	
		return commandsHash;
	
	}
	/**
	 * Used where scripts take only the login arguments.
	 */
	private Hashtable executeCommands(String hostName, String userName,String passWord, Hashtable commands)
	{
          Vector args = new Vector();
	  return executeCommands(hostName, userName, passWord, commands,args);
	}
	


	private String execute(String host, String username, String password, String commandName,Vector args) 
    {
	// The default limit is 300 seconds.
	return execute(host, username, password, commandName, args, 300);
    }

	/**
	 * As above, the script being stopped by cscript after timeout seconds.
	 */
	public String execute(String host, String username, String password, String commandName,Vector args, int timeout) 
    {
	 String commandOutput=new String(); 
     Process process = null;  
	
	// The script name is resolved under conf/application/scripts inside NmsUtil.AIM_ROOT.
	commandName = NmsUtil.AIM_ROOT +File.separator+"conf"+File.separator+"application"+File.separator+"scripts" + File.separator +  commandName;
	  
    	try 
   	{  
     	if(commandName != null) 
	{
			Vector scriptExecute = new Vector();
			scriptExecute.add("cscript");
			// //T:<timeout> limits the script to that many seconds (300 by default). When it is
			// exceeded cscript prints the message checked below, which is turned into an "Error #" line.
			scriptExecute.add("//T:" + timeout);
			scriptExecute.add(commandName);
			// The order is host, user, password, then extra args. Blank values are left out, so
			// for a local host the extra arguments come straight after the host.
			addArgument(scriptExecute, host);
			addArgument(scriptExecute, username);
			addArgument(scriptExecute, password);
			for(int i=0;i<args.size();i++)
			{
				addArgument(scriptExecute, args.elementAt(i));
			}
			// exec with an array passes each element as one argument with no shell parsing, so
			// values containing spaces or "|" stay whole.
			process=Runtime.getRuntime().exec((String[])scriptExecute.toArray(new String[0]));	
			BufferedReader br = null;
			// When Constants.isWMIEncoding is set, the script output is decoded with the
			// configured WMI encoding. Otherwise the platform default is used.
			if(Constants.isWMIEncoding)
			{
				br = new BufferedReader(new InputStreamReader(process.getInputStream(),Constants.getWmiEncoding()));
			}
			else
			{
				br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			}
			String line=null;
			while ((line=br.readLine()) != null)			
			{
				if(line.indexOf("Script execution time was exceeded") != -1)
				{
					System.out.println("Script execution time was exceeded for the host "+host+" and script file "+commandName);
					// The early return does not wait for the process. The "Error #" prefix makes
					// executeCommands count this script as failed.
					commandOutput = "Error # Script execution time was exceeded for the host";
					br.close();
					return commandOutput;
				}
				// The "\n" separators are what executeCommands tokenizes on.
				commandOutput = commandOutput + line + "\n";
			}	
			// Called only after the output reaches end of stream.
			process.waitFor(); 			
			return(commandOutput);
		}
		else
			return(null);
	}
	catch (IOException ioe)
	{
		// The null return becomes an empty Vector in executeCommands, while this text stays in
		// errorMessage.
		errorMessage=ioe.toString();
		return(null); 
	}  
	catch (Exception ex) 
	{ 
		errorMessage=ex.toString(); 
	 	return (null); 
	} 
	finally
	{
		// Closes all three process streams on every path, including the timeout return.
		if(process != null)
		{
			try { process.getInputStream().close(); } catch(IOException e) {}
			try { process.getErrorStream().close(); } catch(IOException e) {}
			try { process.getOutputStream().close(); } catch(IOException e) {}
		}
	}
}

	/**
	 * Converts value with String.valueOf and appends it only when it is not empty or whitespace.
	 */
	private static void addArgument(Vector cmd, Object value)
	{
		String arg = String.valueOf(value);
		if(arg.trim().length() > 0)
		{
			cmd.add(arg);
		}
	}
	
	
}
