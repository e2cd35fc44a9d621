package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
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
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class WMIDataCollector
{
	public WMIDataCollector()
	{
	}

	public void initialize(Properties props)
	{
	}

	public Hashtable doAndGetResult(Properties objProps,Hashtable listOfCmds)
	{
		// Reads the keys targetAddress, userName and password, unlike getValuesForList, which
		// reads HostName, UserName and Password.
		String host = objProps.getProperty("targetAddress");
		String userName = objProps.getProperty("userName");
		String password = objProps.getProperty("password");
		// A local target gets blank credentials, so the script runs as the current account. The
		// private overload uses an empty argument vector and a null script name, which selects
		// wmiget.vbs.
		if(isResourceLocalHost(host)){
			return executeCommands(host,"","",listOfCmds);
		}
		return executeCommands(host,userName,password,listOfCmds);
	}

	public boolean isResourceLocalHost (String resourceName) {
		boolean isLocal = false;
		try {
			// Counts as local if the name resolves to the same address as the local host, or
			// failing that to a loopback address. A resolution failure is printed and reported as
			// not local.
			isLocal = InetAddress.getLocalHost().equals(InetAddress.getByName(resourceName));
			if(!isLocal){
				isLocal = (InetAddress.getByName(resourceName)).isLoopbackAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isLocal;
	}

	/**
	 * Last error text from execute or executeCommands. It is never reset at the start of a call,
	 * so it can still hold a message from an earlier command.
	 */
	public String errorMessage = null;
	public Properties getData(String hostName,String userName,String passWord,String command,Vector args,String filename )
	{
		return getData(hostName,userName,passWord,command,args,filename,false);
	}
	/* 
	 This method returns the data in the format key=value which is the format of the performance data properties file.
	*/
	
	public Properties getData(String hostName,String userName,String passWord,String command,Vector args,String filename, boolean useConvertToPropsWithTab)
	{
		// Wraps the single command in a map so that the multi-command executeCommands can be
		// reused.
		Hashtable commands = new Hashtable();
		commands.put(command,new Vector());
		Hashtable h = executeCommands(hostName,userName,passWord,commands,args,filename);
		Properties toreturn = new Properties();

		// If executeCommands flagged total failure, only the error is returned and no data is
		// parsed.
		String error =(String)h.get("ErrorMsg");
		if(error != null)
		{
			h.remove("ErrorMsg");
			toreturn.put("ErrorMsg",error);
			return toreturn;
		}

		Vector v = (Vector)h.get(command);
		if(v != null)
		{
			int size = v.size();
			// header is at index 2 and the first row at index 3
			if(size > 3)
			{
				if (useConvertToPropsWithTab) {
					// The tab variant keeps values that contain spaces intact. Both variants pass
					// true, so negative int values are shifted to their unsigned form.
					toreturn = convertToPropsWithTab((String)v.get(2),(String)v.get(3),true);
				} else {
					toreturn = convertToProps((String)v.get(2),(String)v.get(3),true);
				}
				if(error != null)
					toreturn.put("ErrorMsg",error);
			}
			else
			{
				if(error != null)
					toreturn.put("ErrorMsg",error);
			}
		}
		else
		{
			if(error != null)
				toreturn.put("ErrorMsg",error);
		}
		return toreturn;
	}

	public Properties getFileData(String hostName,String userName,String passWord,String command,Vector args,String filename )
	{
		Hashtable commands = new Hashtable();
		commands.put(command,new Vector());
		Hashtable h = executeCommands(hostName,userName,passWord,commands,args,filename);
		Properties toreturn = new Properties();
		Properties toreturn1 = new Properties();

		String error =(String)h.get("ErrorMsg");
		if(error != null)
		{
			h.remove("ErrorMsg");
			toreturn.put("ErrorMsg",error);
			return toreturn;
		}

		Vector v = (Vector)h.get(command);
		if(v != null)
		{
			int size = v.size();
			// Four lines hold one header/row pair, returned flat. Six lines hold two pairs: the
			// loop runs for i=2 and i=4, and each pair is stored as a nested Properties keyed by
			// its header line.
			if(size == 4 )
			{
				toreturn = convertToProps((String)v.get(2),(String)v.get(3));
				if(error != null)
					toreturn.put("ErrorMsg",error);
			}
			else if(size == 6)
			{
			for(int i=2; i < v.size()-1 ;i+=2)
			{
				toreturn1 =convertToProps((String)v.get(i),(String)v.get(i+1));
				toreturn.put(v.get(i),toreturn1);
				if(error != null)
				toreturn.put("ErrorMsg",error);				
				
			}
			}
			else
			{
				// Any other line count is reported as the literal error value "2" rather than as
				// data.
				toreturn.put("ErrorMsg","2");
			}
		}
		else
		{
			if(error != null)
				toreturn.put("ErrorMsg",error);
		}
		return toreturn;
	}
	/*
	 This method returns the data in Hashtable of Properties, one entry per instance keyed by its Name.
	*/

	public Hashtable getDotNetData(String hostName,String userName,String passWord,String command,Vector args,String filename )
	{
		Hashtable commands = new Hashtable();
		commands.put(command,new Vector());
		Hashtable h = executeCommands(hostName,userName,passWord,commands,args,filename);

		ArrayList arlist = new ArrayList();
		Hashtable h2 = new Hashtable();
		Properties toreturn1 = new Properties();

		String error =(String)h.get("ErrorMsg");
		if(error != null)
		{
			h.remove("ErrorMsg");
			h2.put("ErrorMsg",error);
			return h2;
		}

		Vector v = (Vector)h.get(command);
		if(v != null)
		{
			int size = v.size();
			if(size >= 2)
			{
				for(int i=3; i < v.size();i++)
				{
				Properties toreturn = new Properties();
				toreturn = convertToProps((String)v.get(2),(String)v.get(i),true);

				if(error != null)
					toreturn.put("ErrorMsg",error);

				// Rows are keyed by their Name column. Rows without one are dropped, and a later
				// row with the same Name replaces an earlier one.
				if(toreturn.getProperty("Name") != null)
					h2.put(toreturn.getProperty("Name"),toreturn);
				}
			}
			else
			{
			if(error != null)
				{
			toreturn1.put("ErrorMsg",error);
			h2.put("ErrorMsg",error);
				}
			}
		}
		else
		{
			if(error != null)
				{
			toreturn1.put("ErrorMsg",error);
			h2.put("ErrorMsg",error);
				}
		}
		return h2;
	}

	public Hashtable getIISData(String hostName,String userName,String passWord,String command,Vector args,String filename)
	{
		Hashtable commands = new Hashtable();
		commands.put(command,new Vector());
		Hashtable h = executeCommands(hostName,userName,passWord,commands,args,filename);

		ArrayList arlist = new ArrayList();
		Hashtable h2 = new Hashtable();
		Properties toreturn1 = new Properties();

		String error =(String)h.get("ErrorMsg");
		if(error != null)
		{
			h.remove("ErrorMsg");
			h2.put("ErrorMsg",error);
			return h2;
		}

		Vector v = (Vector)h.get(command);
		if(v != null)
		{
			int size = v.size();
			if(size >= 2)
			{
				for(int i=3; i < v.size();i++)
				{
				Properties toreturn = new Properties();
				// Same row-per-instance shape as getDotNetData, but row values are split on tabs,
				// while the header is still split on whitespace.
				toreturn = convertToPropsWithTab((String)v.get(2),(String)v.get(i),true);

				if(error != null)
					toreturn.put("ErrorMsg",error);

				if(toreturn.getProperty("Name") != null)
					h2.put(toreturn.getProperty("Name"),toreturn);
				}
			}
			else
			{
			if(error != null)
				{
			toreturn1.put("ErrorMsg",error);
			h2.put("ErrorMsg",error);
				}
			}
		}
		else
		{
			if(error != null)
				{
			toreturn1.put("ErrorMsg",error);
			h2.put("ErrorMsg",error);
				}
		}
		return h2;
	}

	//compare headers and values and convert them as properties
	public Properties convertToProps(String header,String row)
	{
		return convertToProps(header, row, false);
	}

	/**
	 * Header and row are both split on whitespace. When the token counts match, the header names
	 * become keys in order; for example, header "A B" and row "1 -5" with flag true give A=1 and
	 * B=4294967291.
	 */
	public Properties convertToProps(String header,String row, boolean flag)
	{
		StringTokenizer outTok = new StringTokenizer(header);
		int headers = outTok.countTokens();
		StringTokenizer outTok1 = new StringTokenizer(row);
		int values  = outTok1.countTokens();
		Properties p = new Properties();
		if(headers==values){
			for(int i=0;i<headers;i++)
				{
					String temp = outTok.nextToken();
					String temp1 = outTok1.nextToken();

					if (flag) {
						// change the value to unsigned
						if (isNumber(temp1)) {
							// isNumber has already confirmed that the value fits in an int. Adding
							// 2^32 to a negative one reads it as unsigned, so -1 becomes
							// 4294967295. A value above the int range, such as "4294967295", fails
							// isNumber and is kept as given.
							long val = Integer.parseInt(temp1);
							if (val < 0) {
								val = val + (long) Math.pow(2, 32);
								temp1 = val+"";
							}
						}
					}
					p.setProperty(temp,temp1);
				}
		}
		else if(header.indexOf("FileSize") != -1)
		{
			try{
					for(int i=0;i<headers;i++)
					{
						String temp = outTok.nextToken();
						String temp1 = outTok1.nextToken();

						if (flag) {
							// change the value to unsigned
							if (isNumber(temp1)) {
								long val = Integer.parseInt(temp1);
								if (val < 0) {
									val = val + (long) Math.pow(2, 32);
									temp1 = val+"";
								}
							}
						}
						p.setProperty(temp,temp1);
					}
				}catch(Exception e){e.printStackTrace();return p;}
		}
		else{
				// For any other mismatch, the whole header line becomes a single key and the whole
				// row its value.
				p.setProperty(header,row);
			}
		return p;

	}

	/**
	 * True only for text that Integer.parseInt accepts, meaning an optional sign and digits within
	 * the 32-bit range.
	 */
	public boolean isNumber(String num)
	{
		try
		{
			Integer.parseInt(num);
			return true;
		}
		catch(NumberFormatException nfe)
		{
			return false;
		}
	}

		public Properties convertToPropsWithTab(String header,String row)
		{
			return convertToPropsWithTab(header, row, false);
		}

		public Properties convertToPropsWithTab(String header,String row, boolean flag)
		{
			StringTokenizer outTok = new StringTokenizer(header);
			int headers = outTok.countTokens();
			// Rows are split only on tabs, so a value such as "Default Web Site" stays one token.
			// Unlike convertToProps, a mismatch without FileSize in the header returns empty
			// Properties.
			StringTokenizer outTok1 = new StringTokenizer(row, "\t");
			int values  = outTok1.countTokens();
			Properties p = new Properties();
			if(headers==values){
				for(int i=0;i<headers;i++)
					{
						String temp = outTok.nextToken();
						String temp1 = outTok1.nextToken();

						if (flag) {
							// change the value to unsigned
							if (isNumber(temp1)) {
								long val = Integer.parseInt(temp1);
								if (val < 0) {
									val = val + (long) Math.pow(2, 32);
									temp1 = val+"";
								}
							}
						}
						p.setProperty(temp,temp1);
					}
			}
			else if(header.indexOf("FileSize") != -1)
			{
			try{
					for(int i=0;i<headers;i++)
					{
						String temp = outTok.nextToken();
						String temp1 = outTok1.nextToken();

						if (flag) {
							// change the value to unsigned
							if (isNumber(temp1)) {
								long val = Integer.parseInt(temp1);
								if (val < 0) {
									val = val + (long) Math.pow(2, 32);
									temp1 = val+"";
								}
							}
						}
						p.setProperty(temp,temp1);
					}
				}catch(Exception e){e.printStackTrace();return p;}
		}

		return p;

	}

	/*this method returns a hashtable with each command as key and a vector as value, ie
		 the output of the command.
		This vector is a collection of strings, ie each line of the output. The caller knows
		the output format and parses the lines itself.*/
	
	public Hashtable executeCommands(String hostName,String userName,String passWord,Hashtable commands,Vector args,String filename)
	{
		// A null or empty command map yields a map holding only ErrorMsg, since there is nothing
		// to count against.
		if ((commands == null) || (commands.size() == 0))
		{
			errorMessage = FormatUtil.getString("No Command to execute for host") + " "+ hostName;
			Hashtable err = new Hashtable();
			err.put("ErrorMsg", errorMessage);
			return err;
		}

		String osname = System.getProperty("os.name");
		if(isResourceLocalHost(hostName)){
			userName = "";
			passWord = "";
		}
		// cscript exists only on Windows. On any other OS the call fails at once, and the message
		// names the probe or the server depending on whether the setup is distributed.
		if (!osname.startsWith("Windows"))
		{
			if(NmsWrapperUtil.isDistributed()){
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Probe is not running in a Windows machine. Cannot enable Windows monitoring"),null);
				errorMessage = ApplnMonitorUtil.getString(FormatUtil.getString("Probe is not running in a Windows machine."+"Cannot enable Windows monitoring"));
			}
			else
			{
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Server is not running in a Windows machine. Cannot enable Windows monitoring"),null);
				errorMessage = ApplnMonitorUtil.getString(FormatUtil.getString("Server is not running in a Windows machine."+"Cannot enable Windows monitoring"));
			}
			Hashtable err = new Hashtable();
			err.put("ErrorMsg", errorMessage);
			return err;
		}

		int errcount = 0;
		Hashtable commandsHash = new Hashtable();
		try
		{
			Enumeration e = commands.keys();
			String command = null,outputOfCommand = null;
			while(e.hasMoreElements())
			{
				command = (String) e.nextElement();
				// Each command runs as its own cscript process, one after another, with the same
				// args and script file.
				outputOfCommand = execute(hostName,userName,passWord,command,args,filename);

				// A null output means execute hit an exception. The command still gets an empty
				// vector, so callers find its key, and it counts as failed.
				if (outputOfCommand == null) {
					++errcount;
					commandsHash.put(command, new Vector());
					continue; // No need to proceed further
				}

  				// StringTokenizer skips empty tokens, so blank lines are removed and the line
  				// indexes that callers rely on count only non-empty lines.
  				StringTokenizer st = new StringTokenizer(outputOfCommand,"\n");
				String lineFromOutput = null;
				Vector outputVector = new Vector ();
				while(st.hasMoreTokens())
				{
					lineFromOutput = st.nextToken();
					// a line containing "Error #" marks the command as failed
					if(lineFromOutput.indexOf("Error #") >= 0)
					{
						errorMessage = lineFromOutput;
						outputVector = new Vector();
						++errcount;
						break;
					}
					outputVector.add(lineFromOutput);
				}
				
				commandsHash.put(command,outputVector);
			}
		}
		catch(Exception e){
			 e.printStackTrace();}
		// ErrorMsg is added only when every command failed. A partial failure leaves empty vectors
		// for the failed commands and no ErrorMsg.
		if (errcount == commands.size()) //every command failed
		{
			commandsHash.put("ErrorMsg",errorMessage);
			return commandsHash;
		}

		return commandsHash;
	}

   private Hashtable executeCommands(String hostName,String userName,String passWord,Hashtable commands)
	{
     Vector args = new Vector();
	 return executeCommands(hostName,userName,passWord,commands,args,null);
	}


	public String execute(String host,String username,String password,String commandName,Vector args, String filename)
	{
		StringBuilder commandOutput = new StringBuilder();
		Process p = null;
		String file=null;
		if(filename == null)
		{
			// Scripts are resolved under AIM_ROOT/conf/application/scripts, and wmiget.vbs is used
			// when no file name is given.
			file = quoteArg(NmsUtil.AIM_ROOT+File.separator+"conf"+File.separator+"application"+File.separator+"scripts"+File.separator+"wmiget.vbs");
		}
		else
		{
			file = quoteArg(NmsUtil.AIM_ROOT+File.separator+"conf"+File.separator+"application"+File.separator+"scripts"+File.separator+filename);
		}
		try
		{

			if(file==null)
				return null;
			String scriptExecute =null;

			if(commandName ==null){
				// The //T:300 option makes cscript stop the script after 300 seconds. Host, user
				// and password are always passed in the same order, each quoted.
				scriptExecute ="cscript //T:300 "+file+" "+quoteArg(host)+" "+quoteArg(username)+" "+quoteArg(password);
			}
			else if(commandName.indexOf("namespace")!= -1){
			String arg4 = "virtual";
			scriptExecute ="cscript //T:300 "+file+" "+quoteArg(host)+" "+quoteArg(username)+" "+quoteArg(password)+" "+quoteArg(arg4)+" "+quoteArg(commandName.replace("namespace",""));
			}
			else{
			scriptExecute ="cscript //T:300 "+file+" "+quoteArg(host)+" "+quoteArg(username)+" "+quoteArg(password)+" "+quoteArg(commandName);
			}
			
			for(int i=0;i<args.size();i++)
			{
				// Extra args are appended as given, without quoting.
				scriptExecute += " "+args.elementAt(i);
			}
			p = Runtime.getRuntime().exec(scriptExecute);
			BufferedReader br = null;
			// Output is decoded with the configured WMI charset when that option is on, and with
			// the platform default otherwise.
			if (Constants.isWMIEncoding) {
				br = new BufferedReader(new InputStreamReader(p.getInputStream(), Constants.getWmiEncoding()));
			} else {
				br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			}
			String str = null;
			while((str=br.readLine())!=null){
			
			// To handle WMI hang
			if(str.indexOf("Script execution time was exceeded") != -1) { 
			System.out.println("Script execution time was exceeded for the host "+ host + " and script file " + file);
			commandOutput.append("Error # Script execution time was exceeded for the host ").append(host).append(" and script file ").append(file).append("\n");
			br.close();
			return commandOutput.toString();
			}
			commandOutput.append(str).append("\n");
			}
			// Waits for exit only after stdout has been read to the end, so a full output pipe
			// cannot block the script.
			p.waitFor();
		}
		catch(IOException ioe)
		{
			 ioe.printStackTrace();
			 errorMessage = ioe.toString();
			 return null;
		}
		catch(Exception ex)
		{
			errorMessage=ex.toString();
			ex.printStackTrace();
			return null;
		}
		finally
		{
			// On every exit path the process streams are closed and the process is destroyed, so
			// no cscript child or handle is left behind.
			if (p != null) {
				try { p.getInputStream().close(); } catch (IOException ignore) {}
				try { p.getOutputStream().close(); } catch (IOException ignore) {}
				try { p.getErrorStream().close(); } catch (IOException ignore) {}
				p.destroy();
			}
		}
		return commandOutput.toString();
	}

	private static String quoteArg(String value)
	{
		// Removes embedded double quotes and wraps the value in quotes. For example, ab"c becomes
		// "abc", and null becomes "null".
		return "\"" + String.valueOf(value).replace("\"", "") + "\"";
	}
	
	public HashMap getValuesForList(String wmiquery,Properties props,Hashtable attributes) {
		HashMap toreturn = getValuesForList(wmiquery,props,attributes,"wmiget.vbs");
		return toreturn;
	}
	
	public HashMap getValuesForList(String wmiquery,Properties props,Hashtable attributes,String filename) {
		HashMap toreturn = new HashMap();
		StringBuffer toappend = new StringBuffer();
		String host = props.getProperty("HostName");
		String username = props.getProperty("UserName");
		String password = props.getProperty("Password");
                // Uses only the first data row, with tab splitting and the unsigned conversion.
                Properties output = getData(host, username, password, wmiquery, new Vector(), filename, true);
		
		if(output.get("ErrorMsg")!= null)
        {
            System.out.println("EEEEEEEEEEEEEEEEEeRRRRRRRORRRRRR");
            toreturn.put("ErrorMsg", output.get("ErrorMsg"));
            return toreturn;
                }
		Enumeration e = attributes.keys();
		
		// Writes one displayName=value line for each entry in attributes, where each key is a WMI
		// property name and each value is its display label. A missing property is written as "-".
		// Line order follows Hashtable enumeration, not insertion order.
		while(e.hasMoreElements()){
			try{
				String key=(String)e.nextElement();
				String value=output.getProperty(key)!=null?output.getProperty(key):"-";
				toappend.append(attributes.get(key)+"="+value+"\n");
			}catch(Exception exc){exc.printStackTrace();}
		}
		toreturn.put("toappend",toappend.toString());
       
		return toreturn;
	}
	
	public HashMap getTableValuesForList(String wmiquery, Properties props, Hashtable attributes, ArrayList attrsInOrder) {
		HashMap toreturn = getTableValuesForList(wmiquery,props,attributes,attrsInOrder,"wmiget.vbs");
		return toreturn;
	}
	
	public HashMap getTableValuesForList(String wmiquery, Properties props, Hashtable attributes, ArrayList attrsInOrder,String filename){
		HashMap toreturn = new HashMap();
		StringBuffer toappend = new StringBuffer();
		String host = props.getProperty("HostName");
		String username = props.getProperty("UserName");
		String password = props.getProperty("Password");
		String tablename = props.getProperty("tablename");
		Hashtable output = getIISData(host, username, password, wmiquery, new Vector(), filename);
		if(output.get("ErrorMsg")!= null){
			System.out.println("EEEEEEEEEEEEEEEEEeRRRRRRRORRRRRR");
                    toreturn.put("ErrorMsg", output.get("ErrorMsg"));
                    return toreturn;
                }
		// The block is wrapped in start and end markers that carry tablename. Its first row holds
		// the display labels in attrsInOrder order, separated by a tab and a pipe.
		toappend.append("<--table "+tablename+" starts-->\n");
		String attrname=null;
		for(int i=0;i<attrsInOrder.size();i++){
			attrname=(String)attrsInOrder.get(i);
			toappend.append((String)attributes.get(attrname));
			if(i < attrsInOrder.size()-1){
				toappend.append("\t|");
			}
		}
		toappend.append("\n");
		Enumeration e = output.keys();
		String instancename;
		Hashtable singleInstance;
		String key;
		String value;
		// One row per instance, with columns in attrsInOrder order and "-" for a missing value.
		// Instance order follows Hashtable enumeration.
		while(e.hasMoreElements()){
			instancename=(String)e.nextElement();
			singleInstance=(Hashtable)output.get(instancename);
			for(int i=0;i<attrsInOrder.size();i++){
				try{
					key=(String)attrsInOrder.get(i);
					value=singleInstance.get(key)!=null?(String)singleInstance.get(key):"-";
					toappend.append(value);
					if(i < attrsInOrder.size()-1){
						toappend.append("\t|");
					}
				}catch(Exception exc){exc.printStackTrace();}
			}
			toappend.append("\n");
		}
		
		toappend.append("<--table "+tablename+" ends-->\n");
		toreturn.put("toappend",toappend.toString());
		return toreturn;
	}
		
	public Properties convertToPropsWithPipe(String header,String row)
		{
			
			StringTokenizer outTok = new StringTokenizer(header);
			int headers = outTok.countTokens();
			// Row values are split on "|", and the header on whitespace. There is no unsigned
			// conversion, and values are trimmed only when the counts match, not in the FileSize
			// fallback.
			StringTokenizer outTok1 = new StringTokenizer(row, "|");
			int values  = outTok1.countTokens();
			Properties p = new Properties();
			if(headers==values){
				for(int i=0;i<headers;i++)
					{
						String temp = outTok.nextToken();
						String temp1 = outTok1.nextToken();
						p.setProperty(temp,temp1.trim());
					}
			}
			else if(header.indexOf("FileSize") != -1)
				{
						try{
					for(int i=0;i<headers;i++)
					{
						String temp = outTok.nextToken();
						String temp1 = outTok1.nextToken();
						p.setProperty(temp,temp1);
					}
				}catch(Exception e){e.printStackTrace();return p;}
		}

		return p;

	}
}
