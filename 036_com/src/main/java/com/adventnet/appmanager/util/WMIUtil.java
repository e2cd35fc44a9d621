/*
 * Runs Windows Script Host scripts through cscript against a host and turns their text output into
 * tables. executeCommands calls execute once per command key, splits each output into non-empty
 * lines and stops a command at its first "Error #" line. returnHash and convertToPropsWithTab map
 * a whitespace-separated header line onto tab-separated rows, and executeWinServiceAction runs a
 * service script for every resource and service pair. Failures go into the shared errorMessage
 * field, so each call on one instance overwrites the text of the one before.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class WMIUtil 
{
	/**
	 * Set by executeCommands and execute on failure. executeCommands reports it under "ErrorMsg"
	 * only when every command failed.
	 */
	public String errorMessage=null;
	public boolean isResourceLocalHost(String Hostname) 
	{
		boolean status=false;
		try {
			
			status=InetAddress.getLocalHost().equals(InetAddress.getByName(Hostname));
			if(!status)
			{
				status=InetAddress.getByName(Hostname).isLoopbackAddress();
				
			}
			
		}catch (Exception exp) {
			exp.printStackTrace();
		}
		return status;
	}
	
	/**
	 * Expects the keys HostName, UserName, Password, command and scriptfile. The result maps an
	 * Integer row number to a Properties row, or holds one "Error" key when the command failed.
	 */
	public HashMap returnHash(Properties props)
	{
		String Hostname=props.getProperty("HostName");
		String Username=props.getProperty("UserName");
		String Password=props.getProperty("Password");
		String Command=props.getProperty("command");
		Hashtable services= new Hashtable();
		services.put(Command, "1");
		Hashtable runningservices= executeCommands(Hostname,Username,Password,services, new java.util.Vector(),props.getProperty("scriptfile"));
		System.out.println("RUNNINGSERVICES=="+runningservices);
		HashMap tabledetails= new HashMap();
		String errorMessage="";
			
		if(runningservices.get("ErrorMsg")!=null)
		{
			System.out.println("err11"+runningservices.get("ErrorMsg"));
			String errorMessage1 = (String)runningservices.get("ErrorMsg");
			tabledetails.put("Error", errorMessage1);
		}
		else
		{
		try
		{
			Vector OutputVector=(Vector)runningservices.get(Command);
			StringTokenizer st = new StringTokenizer((String)OutputVector.get(2));
			ArrayList Header =new ArrayList();
			
			while(st.hasMoreTokens())
			{
				Header.add(st.nextToken());
			}
			
			String HeaderString=(String)OutputVector.get(2);
			
			for(int i=3;i<OutputVector.size();i++)
			{
				String element1=(String)OutputVector.get(i);
				Properties prop1=convertToPropsWithTab(HeaderString,element1); 
				tabledetails.put(i-2,prop1);
				
			}
		}
		catch(Exception e)
		{
				e.printStackTrace();		
		}
		}
		return tabledetails;
	}
	
	/**
	 * Only the keys of commands are used, each run as one command; the values are ignored. Returns
	 * each command mapped to a Vector of its output lines, or a table holding only "ErrorMsg" for
	 * the early failures below.
	 */
	public Hashtable executeCommands(String hostName ,String userName, String passWord, Hashtable commands, Vector args, String filename)
	{
		
		
		if(commands == null || commands.size() == 0)
		{		
				errorMessage=FormatUtil.getString("No Command to execute for host")+" "+hostName;
				Hashtable err=new Hashtable();
				err.put("ErrorMsg",errorMessage);
				return err;
		} 
	
			String osname = System.getProperty("os.name");
			// For the local machine the credentials are blanked and the name is replaced by
			// "localhost" before the script sees them.
			if (isResourceLocalHost(hostName)) 
			{
				userName = "";
				passWord = "";
				hostName = "localhost";
			}
			//if windows monitoring is applied when the server is running in unix or linux machine - shows proper error message.
			if(!osname.startsWith("Windows"))
			{
				if (NmsWrapperUtil.isDistributed()){
					ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Probe is not running in a Windows machine. Cannot enable Windows monitoring"), null);
					errorMessage=ApplnMonitorUtil.getString(FormatUtil.getString("Probe is not running in a Windows machine.Cannot enable Windows monitoring"));
				}
				else{
					ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Server is not running in a Windows machine. Cannot enable Windows monitoring"), null);
					errorMessage=ApplnMonitorUtil.getString(FormatUtil.getString("Server is not running in a Windows machine.Cannot enable Windows monitoring"));
				}
				Hashtable err=new Hashtable();
				err.put("ErrorMsg",errorMessage);
				return err;
			}

		     // Only a command whose output held "Error #" counts here. If two commands run and one
		     // fails, no "ErrorMsg" is added and the failing command maps to an empty Vector.
		     int errcount=0;
			Hashtable commandsHash = new Hashtable();
			try 
			{
				Enumeration e = commands.keys();
				while (e.hasMoreElements()) {
					String command = (String) e.nextElement();

					String outputOfCommand = execute(hostName, userName, passWord , command, args, filename);
					
					// A null result means execute threw; it maps to an empty Vector and does not
					// count toward errcount.
					if (outputOfCommand == null) {
						commandsHash.put(command,new Vector());
						continue;
					}
					
					// execute ends each line with "\n", and this tokenizer drops empty lines, so
					// the Vector indexes count only non-empty lines.
					StringTokenizer st = new StringTokenizer(outputOfCommand, "\n");
					Vector outputVector = new Vector();
					
					while (st.hasMoreTokens()) {
						String lineFromOutput = st.nextToken();
						
						// Lines gathered earlier for this command are discarded and the rest of
						// its output is not read.
						if(lineFromOutput.indexOf("Error #") >=0){
							errorMessage=lineFromOutput;
							outputVector=new Vector();
							errcount++;
							break;
						}
						outputVector.add(lineFromOutput);
					}

					commandsHash.put(command, outputVector);
			}
			} catch (Exception e){
				e.printStackTrace();
			}
			
			if(errcount==commands.size()){
				commandsHash.put("ErrorMsg", errorMessage);
				return commandsHash;
			}
			
			return commandsHash;
	}

	/**
	 * Accepts only values in the int range, so "4294967295" gives false.
	 */
	public boolean isNumber(String num){
		
		try {
			Integer.parseInt(num);;
		} catch(NumberFormatException nfe) {
			return false;
		}
		return true;
		
	}
	
	public Properties convertToPropsWithTab(String header, String row)
	{
		return convertToPropsWithTab( header,  row,false);
	}

	/**
	 * The header splits on any whitespace but the row splits on tabs only. Consecutive tabs
	 * collapse, so an empty field removes a value and shifts later columns. Values pair with
	 * header names by position.
	 */
	public Properties convertToPropsWithTab(String header, String row, boolean check)
	{
		StringTokenizer outTok = new StringTokenizer(header);

		int headers = outTok.countTokens();
		StringTokenizer outTok1 = new StringTokenizer(row,"\t");
		int values = outTok1.countTokens();

		String temp,temp1;
		Properties p = new Properties();
		if( headers != values ){
			// On a count mismatch, every "Caption" and "Description" substring is removed from the
			// header and both sides are recounted. Header "Name Caption State" with row
			// "svc\tRunning" goes from 3 against 2 to 2 against 2, giving Name=svc and
			// State=Running.
			if(header.indexOf("Caption")!=-1){
				header = header.replaceAll("Caption","");
			}
			if(header.indexOf("Description")!=-1){
				
				header = header.replaceAll("Description","");
				AMLog.debug("headers replaced");
			}
			outTok = new StringTokenizer(header);
			outTok1 = new StringTokenizer(row,"\t");
			headers = outTok.countTokens();
			values = outTok1.countTokens();
		}
		if( headers == values ) {
			for(int i = 0 ; i < headers ; i++) {
				temp = outTok.nextToken();
				temp1= outTok1.nextToken();
				// to fix unsigned 
				if (check && isNumber(temp1)){
					long val = Integer.parseInt(temp1);
					if (val < 0){
						val = val + (long) Math.pow(2,32);
						temp1 = val+"";
					}
				}
				p.setProperty(temp,temp1);
			}
		}
		else {
			
			// When the counts still differ, values are paired only if the header names FileSize.
			// Running out of row tokens throws, which is caught, and the pairs set so far are
			// kept. Without FileSize an empty Properties is returned.
			if (header.indexOf("FileSize") != -1) {
												
			try
			{
			for(int i = 0 ; i < headers ; i++) {
				temp = outTok.nextToken();
				temp1= outTok1.nextToken();
				// to fix unsigned 
				if (check && isNumber(temp1)){
					long val = Integer.parseInt(temp1);
					if (val < 0){
						val = val + (long) Math.pow(2,32);
						temp1 = val+"";
					}
				}
				p.setProperty(temp,temp1);
			}
			}catch (Exception e)
			{
				e.printStackTrace();
			}
			}
			
		}
		return p;
	}
	
	/**
	 * Runs the script (conf/application/scripts) with cscript against the host, with the user,
	 * password and args, as the scripts without a command run (under cscript's 300 second limit,
	 * which the timeout, in seconds, does not exceed for the callers).
	 */
	public String execute(String host, String username, String password, String filename, Vector args, int timeout) {
		return execute(host, username, password, null, args, filename);
	}

	/**
	 * The script is read from AIM_ROOT/conf/application/scripts, using wmiget.vbs when filename is
	 * null. Returns the standard output with "\n" after each line, or null after setting
	 * errorMessage when anything throws.
	 */
	public String execute(String host, String username, String password, String commandName , Vector args, String filename) {
		StringBuilder commandOutput = new StringBuilder();
		Process p = null;
		String file=null;
		
		if (filename==null){
			
		 file = NmsUtil.AIM_ROOT + File.separator + "conf" + File.separator +"application" +File.separator+ "scripts" +File.separator+  "wmiget.vbs";
		}
		else{
		 file = NmsUtil.AIM_ROOT +  File.separator + "conf" + File.separator +"application" + File.separator + "scripts"+File.separator+filename;
		 
		}
		try {
			if ( file == null ) {
				return null;
			}
			List<String> scriptExecute = new ArrayList<String>();
			
			// There are three argument layouts. With no command, only host and credentials follow
			// the script. A command containing "namespace" adds "virtual" and the command with
			// "namespace" removed. Any other command is passed as is.
			if ( commandName == null ) {
				scriptExecute.add("cscript");
				scriptExecute.add("//T:300");
				scriptExecute.add(quoteArgument(file));
				scriptExecute.add(quoteArgument(host));
				scriptExecute.add(quoteArgument(username));
				scriptExecute.add(quoteArgument(password));
			}
			else if(commandName.indexOf("namespace") != -1)
			{
				String arg4 = "virtual";
				scriptExecute.add("cscript");
				scriptExecute.add("//T:300");
				scriptExecute.add(quoteArgument(file));
				scriptExecute.add(quoteArgument(host));
				scriptExecute.add(quoteArgument(username));
				scriptExecute.add(quoteArgument(password));
				scriptExecute.add(quoteArgument(arg4));
				scriptExecute.add(quoteArgument(commandName.replace("namespace" , "")));
				
			}
			else 
			{
				int timeout = 300;
				Properties pr = new Properties();
				// For these two scripts, element 0 must be a Properties holding "timeout" in
				// seconds and element 1 an Integer. A missing timeout throws NumberFormatException
				// and the method returns null. The caller's Vector is changed in place to hold
				// just the Integer.
				if (args.size() > 1 && (filename.equals("directorysize.vbs") || filename.equals("localfolder.vbs"))) {
					pr = (Properties) args.elementAt(0);
					timeout = Integer.parseInt(pr.getProperty("timeout"));
					
					int subDirCntChk= (Integer)(args.elementAt(1));
					args.removeAllElements();
					args.add(subDirCntChk);
					
				}
				else if (args.size() > 1 && filename.equals("filestatistics.vbs")) {
					pr = (Properties) args.elementAt(0);
					timeout = Integer.parseInt(pr.getProperty("timeout"));
					String content = (String)args.elementAt(1);
					String RuleType = (String)args.elementAt(2);
					String lineCnt = (String)args.elementAt(3);
					String prevMOD = (String) args.elementAt(4);
					String displayName = (String)args.elementAt(5);
					String rootdir = (String)args.elementAt(6);
						AMLog.debug("content :" + content + "RuleType:"+RuleType+" lineCnt:"+lineCnt+" prevMOD:"+prevMOD+" displayName:"+displayName+" rootdir:"+rootdir);
					args.removeAllElements();
					args.add(content);
					args.add(RuleType);
					args.add(lineCnt);
					args.add(prevMOD);
					args.add(displayName);
					args.add(rootdir);
					
				}
				System.out.println("WMIDC:execute:timeout-->"+timeout);
				scriptExecute.add("cscript");
				// The timeout is never set below 300: 120 gives //T:300 and 600 gives //T:600.
				if (timeout <= 300) {
					scriptExecute.add("//T:300");
				}
				else {
					scriptExecute.add("//T:" + timeout);
				}
				scriptExecute.add(quoteArgument(file));
				scriptExecute.add(quoteArgument(host));
				scriptExecute.add(quoteArgument(username));
				scriptExecute.add(quoteArgument(password));
				scriptExecute.add(quoteArgument(commandName));
			}
			
			// Whatever args holds now, after any rewrite above, is appended after the fixed
			// arguments, each one converted with String.valueOf.
			for(int i =0 ;i< args.size() ; i++) {
				scriptExecute.add(quoteArgument(String.valueOf(args.elementAt(i))));
			}

			// Each list element is quoted so that Windows splits the joined command line back into
			// the same arguments, even when values hold spaces or quotes.
			p = Runtime.getRuntime().exec(scriptExecute.toArray(new String[scriptExecute.size()]));
				
			BufferedReader br=null;
			// Constants.isWMIEncoding chooses the configured charset; otherwise the platform
			// default decodes the output.
			if(Constants.isWMIEncoding) {
				br= new BufferedReader(new InputStreamReader(p.getInputStream(),Constants.getWmiEncoding()));
			}
			else {
				br= new BufferedReader(new InputStreamReader(p.getInputStream()));
			}
			String  str=null;
			
			while ( (str =br.readLine()) != null) {
				// When the time limit is hit, the localized message is appended after the output
				// read so far. The method returns at once without waiting for the process, though
				// the finally block still closes its streams.
				if(str.indexOf("Script execution time was exceeded") != -1)
				{
					String errmsg = FormatUtil.getString("am.webclient.script.ExecTimeExceeded.text",
								new Object[]{host});
					commandOutput.append(errmsg).append("\n");
					br.close();
					return commandOutput.toString();
				}
				
				commandOutput.append(str).append("\n");
			}
			
			p.waitFor();
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
			errorMessage=ioe.toString();
			return null;
		}
		catch (Exception ex) {
			errorMessage = ex.toString();
			ex.printStackTrace();
			return null;
		}
		finally {
			// This runs on every path, including the early returns, and closes all three streams
			// of the child process.
			if (p != null) {
				try {
					p.getInputStream().close();
					p.getOutputStream().close();
					p.getErrorStream().close();
				}
				catch (IOException ce) {
					ce.printStackTrace();
				}
			}
		}
		AMLog.debug("commandOutput :" + commandOutput);
		return commandOutput.toString();
	}
	
	/**
	 * Wraps the value in double quotes. Backslashes stay literal unless a quote follows them:
	 * before an inner quote they are doubled plus one, and before the closing quote they are
	 * doubled. `say "hi"` becomes `"say \"hi\""` and `C:\dir\` becomes `"C:\dir\\"`. Null becomes
	 * the text null.
	 */
	private static String quoteArgument(String arg) {
		String value = (arg == null) ? "null" : arg;
		StringBuilder sb = new StringBuilder("\"");
		int backslashes = 0;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\') {
				backslashes++;
				continue;
			}
			if (c == '"') {
				for (int j = 0; j < backslashes * 2 + 1; j++) {
					sb.append('\\');
				}
			}
			else {
				for (int j = 0; j < backslashes; j++) {
					sb.append('\\');
				}
			}
			sb.append(c);
			backslashes = 0;
		}
		for (int j = 0; j < backslashes * 2; j++) {
			sb.append('\\');
		}
		sb.append('"');
		return sb.toString();
	}
	
	/**
	 * Each resource array supplies the host at index 0 and the user and password at 2 and 3. Each
	 * service runs restart_service.vbs with the service name as the command and performAction as
	 * the extra argument. Returns resource id mapped to service id mapped to a status, or
	 * "#ERROR#" plus the message. Null or empty input maps give null, and an exception returns the
	 * map built so far.
	 */
	public Map<String, Map<String,String>> executeWinServiceAction(int actionId, String performAction, Map<String, String[]> selectedResources, Map<String, String[]> selectedServices) {
		Map<String, Map<String,String>> servActionStatus = null;
		try {
			if(selectedResources == null || selectedResources.size() == 0) {
				return null;
			}
			if(selectedServices== null || selectedServices.size() == 0) {
				return null;
			}
			servActionStatus = new LinkedHashMap<String, Map<String,String>>();
			Iterator<String> itr_resource = selectedResources.keySet().iterator();
			while(itr_resource.hasNext()) {
				String resId = itr_resource.next();
				String[] arr = selectedResources.get(resId);
				String resourceName = arr[0];
				String userName = arr[2];
				String password = arr[3];
				
				Iterator<String> itr_services = selectedServices.keySet().iterator();
				while(itr_services.hasNext()) {
					
					String serviceId = itr_services.next();
					String[] serviceInfo = selectedServices.get(serviceId);
					String servName = serviceInfo[0];
					
					Hashtable commands = new Hashtable();
					Vector args = new Vector();
					args.add(performAction);
					
					commands.put(servName,servName);
					
					Hashtable result = executeCommands(resourceName,userName,password,commands,args,"restart_service.vbs");
					
					AMLog.debug("Windows Service Action: Action Id: "+actionId+"   Resource Name: "+resourceName+"     Service Name: "+servName+"    Action Results: "+result);
					
					if(result!=null && result.size()>0) {
						Map<String,String> inner = servActionStatus.get(resId);
						if(inner == null) {
							inner = new LinkedHashMap<String,String>();
							servActionStatus.put(resId,inner);
						}
						String errorMsg = (String)result.get("ErrorMsg");
						if(errorMsg != null && errorMsg.length()>0) {
							errorMsg = "#ERROR#"+errorMsg;
							inner.put(serviceId, errorMsg);
							continue;
						}
						Vector servMsg = (Vector)result.get(servName);
						// A status is recorded only when the output has exactly three non-empty
						// lines, and it is read from the third. Other outputs leave that service
						// out of the inner map.
						if(servMsg != null && servMsg.size()==3) {
							String statusCode = (String)servMsg.get(2);							
							inner.put(serviceId, statusCode);
						}
					}
				}
				
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return servActionStatus;
	}

	/**
	 * The value as one single-quoted PowerShell argument: quote characters (PowerShell also takes
	 * the typographic single quotes as quotes) are doubled. Null gives ''.
	 */
	public static String escapePSArgs(String arg)
	{
		StringBuilder escaped = new StringBuilder("'");
		// O'Brien becomes 'O''Brien' and an empty or null value becomes ''.
		for (char c : (arg == null ? "" : arg).toCharArray())
		{
			escaped.append(c);
			if (c == '\'' || c == '\u2018' || c == '\u2019' || c == '\u201a' || c == '\u201b')
			{
				escaped.append(c);
			}
		}
		return escaped.append('\'').toString();
	}

	/**
	 * Whether the Windows host of the monitor answers (an ICMP echo or a TCP probe within five
	 * seconds); false when it does not or its name does not resolve.
	 */
	public static boolean checkWindowsServerAvailability(String hostName, String resourceId)
	{
		try
		{
			return InetAddress.getByName(hostName).isReachable(5000);
		}
		catch (Exception e)
		{
			// The resource id is used only in this debug message.
			AMLog.debug("WMIUtil : checkWindowsServerAvailability " + hostName + " (" + resourceId + ") : " + e.getMessage());
			return false;
		}
	}
}
