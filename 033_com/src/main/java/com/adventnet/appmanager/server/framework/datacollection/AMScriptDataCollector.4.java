package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

public class AMScriptDataCollector implements AMMonitorInf
{
    protected String error_message = "";
    protected String custom_error_message = "am.datacollection.success";
    protected int healthid = 2201;
    protected String custom_error_code = "information";
    protected String amcreated="NO";
    protected String alertException = "";
    protected int pollintervalinmin = 5;
    public String commandOutput ="";
    private String opfile = null;
    private boolean isCommand = false;
    private boolean isFile = false;
    private boolean debugInfo = false;
    public static HashMap process_mem;
    String resourceid;
    /**
     * Drains the child's standard output on its own thread so the child does not stall on a full
     * pipe while the caller polls for exit. The output goes into commandOutput only when results
     * are not read from a file.
     */
    class ScriptOutputReader extends Thread
    {
  	  Process p = null;
	  public ScriptOutputReader(String name,Process p){
		  super(name);
		  this.p=p;
	  }
  	  public void run() 
	  {
  		try
  		{
  			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
  			String line = "";
  			StringBuilder scriptOutput = new StringBuilder();
  			while ((line = reader.readLine ()) != null) 
  			{
  				scriptOutput = scriptOutput.append(line).append("\n");
  			}
  			if(!isFile)
  			{
  				commandOutput = commandOutput+scriptOutput.toString();
  			}

  			if(debugInfo)
  			{
  				AMLog.logCustommonitors("Local Script execution output:"+scriptOutput);
  			}
  			reader.close();
  		}
  		catch(Exception e)
  		{
  		}
	}
}
					
	public long[] runCommand(String mode, String filename,ArrayList parsed_args, String file_checkname, int timeout, boolean serversite, int resourceid,boolean unknown,String resourcetype)
	{
		Process p=null;
		String line=null;
		long[] collection_exit=new long[2];

		int size=0;
		String command=null;
		
		if (parsed_args!= null) {
        	   size = parsed_args.size();
        }

		String[] arguements=null;
        
        int start_param=0;
        // The exit code defaults to 1, so a run that times out or fails to start reports a
        // non-zero code.
        collection_exit[1]=1;	
        
        // A trailing "$zorro" or "$zorrogrid" marker is replaced by three values: resourceid, poll
        // interval and working directory. The marker's own slot is reused, so two extra slots are
        // enough. For example, a mode with arguments [a, b, $zorro] gives 3+2+2 = 7 slots: mode,
        // filename, a, b, resourceid, interval, dir.
        if(parsed_args.size()>0 && parsed_args.get(parsed_args.size()-1).equals("$zorro")) {
        	size = size + 2;
        } else if(parsed_args.size()>0 && parsed_args.get(parsed_args.size()-1).equals("$zorrogrid")) {
        	size = size + 2;
        }
        
        // A command runs as a single string, prefixed with "cmd /C" on Windows. Otherwise a
        // non-empty mode becomes the interpreter placed before the script file.
        if((mode!=null && !mode.trim().equals("")) || isCommand)
        {
        	if(isCommand)
        	{
        		command=filename;
        		if(checkWindows())
        		{
        			command="cmd /C "+command;
        		}

        	}
        	else
        	{
        		size=size+2;
            	arguements=new String[size];
        		arguements[start_param++]=mode;
        		arguements[start_param++]=filename;
        	}
        }
        else
        {
        	// With no mode, the script runs through "cmd /C", which takes three leading slots.
        	size=size+3;
        	arguements=new String[size];
        	arguements[start_param++]="cmd";
        	arguements[start_param++]="/C";
        	arguements[start_param++]=filename;
        }
        
        if(parsed_args!=null)
        {
        	
           for(Object argument : parsed_args) 
           { 
        	   if(isCommand)
           	   {
        		   command= command+" "+(String)(argument);
           	   }
        	   else
        	   {
        		   arguements[start_param++]=(String)(argument);
        	   }
            	   
           } 
        }
        
        if(parsed_args.size()>0 && parsed_args.get(parsed_args.size()-1).equals("$zorro")){
        	//removing the last element which is $zorro
        	start_param--;
        	arguements[start_param++]=String.valueOf(resourceid);
        	arguements[start_param++]=String.valueOf(pollintervalinmin);
			arguements[start_param++]=System.getProperty("user.dir");
        } else if(parsed_args.size()>0 && parsed_args.get(parsed_args.size()-1).equals("$zorrogrid")){
        	//removing the last element which is $zorrogrid
        	start_param--;
        	arguements[start_param++]=String.valueOf(resourceid);
        	AMLog.debug("The resourcetype for the zorrogrid check is ===>"+resourcetype);
        	arguements[start_param++]=String.valueOf(pollintervalinmin);
			arguements[start_param++]=System.getProperty("user.dir");
        }

		File dir = null;
		dir = new File(file_checkname);
		try
		{
			if(isCommand)
			{
				AMLog.logCustommonitors("Script Local Server: Execute command : Resourceid: "+resourceid+":"+command+" Exec Dir:"+dir);
				p=Runtime.getRuntime().exec(command,null,dir);
			}
			else
			{
				AMLog.logCustommonitors("Script Local Server: Execute Script Arguments : "+resourceid+":"+Arrays.toString(arguements)+" Exec Dir:"+dir);
				p = Runtime.getRuntime().exec(arguements,null,dir);
			}
			ScriptOutputReader reader = new ScriptOutputReader("ScriptOutputReader",p);
			reader.start();
			// process_mem holds the running process under its resourceid string until the wait
			// ends. It must be assigned before this method runs.
			process_mem.put(String.valueOf(resourceid),p);
			// The poll step is about one thirteenth of the timeout, capped at 100 ms. A 1 s
			// timeout polls every 76 ms; any timeout of 2 s or more polls every 100 ms.
			int sleepUnit = (timeout*1000)/13;
			int sleepTime = (sleepUnit>=100? 100: sleepUnit);
			Thread.sleep(sleepTime);
			int total_time=0;
			boolean remove=true;
			// exitValue() throws IllegalThreadStateException while the process is still running,
			// so each failed call means "not done yet". The caught path sleeps and adds to the
			// elapsed time.
			while(total_time<=timeout*1000){
				try{
					collection_exit[1]=(long)(p.exitValue());
					break;
				}
				catch(IllegalThreadStateException ite){
					Thread.sleep(sleepTime);
					total_time=total_time+sleepTime;
					// Once the elapsed time passes the timeout, the run is marked as an error and
					// the reader thread is interrupted. The loop condition then ends the wait.
					if(total_time>timeout*1000){
						remove=false;
						unknown=true;
						error_message= FormatUtil.getString("am.scriptmointor.exec.timout.text",new String[]{ String.valueOf(timeout) });
						custom_error_message=error_message;
						custom_error_code="error";
						if(reader.isAlive())
						{
							reader.interrupt();
						}
					}
				}
				catch(Exception exc2)
				{
					exc2.printStackTrace();
				}
			}
			try{
				if(p!=null){
					// The process is destroyed even after a normal exit, so nothing started here
					// outlives the call.
					p.destroy();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			process_mem.remove(String.valueOf(resourceid));
			// Element 0 holds the time collection finished, set on both the success path and the
			// failure path.
			collection_exit[0]=System.currentTimeMillis();
		}
		catch(Exception e)
		{
			collection_exit[0]=System.currentTimeMillis();
			AMLog.fatal("For some reason the script "+filename+" cannot be executed...Check the timeout value.");
			e.printStackTrace();
		}
		return collection_exit;
	}

	/**
	 * A null result set is ignored, and close failures are only printed.
	 */
	public static void closeResultSet(ResultSet rs)
	{
		try
		{
			if(rs!=null)
	        {
	            rs.close();
	        }
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
	}
	protected HashMap properties_fileparser(File opfile, char delimiter, String filecontent, int resourceid, Hashtable output,String resourcetype,int baseid,Properties oldmos)
	{
		AMLog.info("Script DC :inside properties_fileparser() method.. for resourceid: " +resourceid);
		AMConnectionPool.getInstance();
		HashMap toreturn = new HashMap();
		String mode="";
		if(output!=null && output.get("mode")!=null){
			mode = (String)output.get("mode");
		}
		toreturn.put("mode",mode);
		StringBuffer sbf = new StringBuffer();
		String outputforcommand = "";
		if(opfile == null && String.valueOf(opfile).equals(""))
		{
			AMLog.debug("ouput filename is not specified for resourceId::"+resourceid);
		}
		else
		{
			// Collected output is keyed by command text. Inline commands are looked up by
			// rawCommand instead.
			if(output !=null && output.size() >0){
		        try
		        {
		        	String command=  (String)output.get("command");
		        	String rawCommand=  (String)output.get("rawCommand");
		        	AMLog.info("Script DC : command::"+command+" for resourceid: " +resourceid);
		        	// With no command or no output for it, only "mode" is returned.
		        	if(command==null || output == null || output.get(command) == null){
		        		AMLog.debug("Script DC : ouput file is Empty for resourceId::"+resourceid);
		        		return toreturn;
		        	}

		        	if(!isFile)
		        	{
		        		outputforcommand = String.valueOf(output.get(rawCommand));
		        	}
		        	else
		        	{
		        		outputforcommand = String.valueOf(output.get(command));
		        	}
		        }
		        catch(Exception ex)
		        {
		        	ex.printStackTrace();
		        	AMLog.fatal("Script DC : Exception while getting outputforcommand for resourceId::"+resourceid+" :: "+ex);
		        }
			}
	        else
	        {
	        	// With no collected output, fall back to the captured stdout or to the local
	        	// output file.
	        	AMLog.info("Script DC : output hashtable is empty for resourceId::"+resourceid);
	        	if(!isFile)
	        	{
	        		outputforcommand = commandOutput;
	        	}
	        	else
	        	{
	        		outputforcommand = readLocalFile();
	        	}
	        }

	        outputParser(outputforcommand,toreturn,sbf,delimiter,baseid,resourceid,oldmos,resourcetype);
		}
		filecontent = sbf.toString();
		return toreturn;
	}
	
	private String readLocalFile()
	{
		StringBuilder outputforcommand = new StringBuilder();
        BufferedReader buf_reader = null;
		try
		{
	        String code = "UTF-8";
	        // The WMI encoding setting overrides UTF-8 for reading the output file.
	        if(Constants.isWMIEncoding)
	        {
	     	   code = Constants.getWmiEncoding();
	        }
	        else
	        {
	     	   code = "UTF-8";
	        }
           InputStreamReader isr = new InputStreamReader(new FileInputStream (opfile), code);
           buf_reader = new BufferedReader(isr);
		   String line = null;
		   while ((line=buf_reader.readLine())!=null){
				//Skip a leading byte order mark
	        	    if(line.startsWith("\uFEFF"))
	        	    {
	        	    	line = line.substring(1); 
				}
		   	outputforcommand.append(line).append("\n");
        }
	   }catch(Exception e){
			e.printStackTrace();
			if (e instanceof FileNotFoundException){
				this.error_message= FormatUtil.getString("am.scriptmonitor.outputfilenotpresent.text");
				this.custom_error_message="am.scriptmonitor.outputfilenotpresent.text";
				this.custom_error_code="error";
			}else if (e instanceof IOException){
				this.error_message= FormatUtil.getString("am.scriptmonitor.opfilereaderror.text");
				this.custom_error_message="am.scriptmonitor.opfilereaderror.text";
				this.custom_error_code="error";
			}
			// Set for any read failure, not only a missing file.
			this.alertException = "Expected output file is missing";
		}
	   finally{
		if(buf_reader!=null){
         		try{
            			buf_reader.close();
         		}
         		catch(IOException e){
            			e.printStackTrace();
			}
  	     }
	   }
		AMLog.logCustommonitors("Script/Custom: Local File Content:"+resourceid+outputforcommand);
		return outputforcommand.toString();
	}
	/**
	 * Passing " " as the monitor type means the tables always come from getTables.
	 */
	private void outputParser(String outputforcommand, HashMap toreturn,StringBuffer sbf, char delimiter, int baseid,int resourceid,Properties oldmos) 
	{
		outputParser(outputforcommand, toreturn, sbf, delimiter, baseid, resourceid, oldmos, " ");
	}
	/**
	 * Parses the output into tables, child resources and delimiter separated attribute values.
	 *
	 * @param outputforcommand
	 * @param toreturn
	 * @param sbf
	 * @param delimiter
	 * @param baseid
	 * @param resourceid
	 * @param oldmos
	 * @param monType
	 */
	protected void outputParser(String outputforcommand, HashMap toreturn, StringBuffer sbf, char delimiter, int baseid, int resourceid, Properties oldmos,String monType) 
	{
		AMConnectionPool.getInstance();
		PreparedStatement psQuery = null;
		StringTokenizer newliner = new StringTokenizer(outputforcommand, "\n");
        String line = null;
		int count = 0;
		String tablename = "ll";
		ArrayList tablenames = null;
		// Tables come from the configuration for the monitor type only for created configuration
		// monitors. Otherwise they are looked up by resource and base id.
		if(baseid!=-1 && amcreated.equals("YES") && !monType.equals("QueryMonitor")) {
			tablenames= getTablesForConfMonitors(monType);
		} else {
			tablenames = getTables(resourceid,baseid);
		}
		// Every expected table starts as TOVALIDATE and becomes STARTED once its start marker is
		// seen. updateTableErrors receives the final states.
		Properties tableerror = new Properties();
		
		for(int i=0;i<tablenames.size();i++) {
			tableerror.setProperty((String)tablenames.get(i), "TOVALIDATE");
		}
		boolean hackForDataStoreDisk = false;
		Hashtable<String, ArrayList<String>> newDSvsDiskMap = new Hashtable<String, ArrayList<String>>();
            while(newliner.hasMoreTokens()){
				line = newliner.nextToken();
				boolean table_present=false;
				if (line.indexOf("<--table") !=-1 && line.indexOf("starts-->") != -1) {
					count++;
					String tname = getTablename(line);
					for(int i=0;i<tablenames.size();i++) {
						if(tname.trim().equals(((String)tablenames.get(i)).trim())) {
							tablename = ((String)tablenames.get(i)).trim();
							table_present=true;
							tableerror.setProperty(tname, "STARTED");
							break;
						}
						else if(tname.indexOf("DataStoreVsDisk:")!=-1)
						{
							hackForDataStoreDisk = true;
							table_present = true;
							tablename = tname;
							tableerror.setProperty(tname, "STARTED");
							break;
						}
						else
						{
							if(i==tablenames.size()-1) {
								AMLog.debug("No such table described to be monitored by the user");
								table_present=false; 
							}
						}
					}
					if (table_present) {
						int tableid = -1;
						ResultSet atname_rs = null; 
						ResultSet table_rs = null;
						try{
							// Tables may belong to the resource itself or to its base id
							String qry = "SELECT TABLEID,PRIMARY_COLUMN,COL_DELIMITER FROM AM_SCRIPT_TABLES WHERE SCRIPTID in ("+resourceid+","+baseid+") AND TABLENAME=?";
							if(baseid!=-1 && !monType.equals("QueryMonitor")) {
								qry = "SELECT TABLEID,PRIMARY_COLUMN,COL_DELIMITER FROM AM_SCRIPT_TABLES WHERE SCRIPTID="+baseid+" AND TABLENAME=?";
							}
							psQuery = AMConnectionPool.getPreparedStatement(qry);
							psQuery.setString(1, tablename);
							table_rs = AMConnectionPool.executeQuery(psQuery);
							String primary_column = "";
							String coldelimiter = " ";
							// With no matching row, tableid stays -1 and the column delimiter
							// stays a space.
							if (table_rs.next()) {
								tableid = table_rs.getInt("TABLEID");
								primary_column = table_rs.getString("PRIMARY_COLUMN");
								coldelimiter = table_rs.getString("COL_DELIMITER");
							}
							atname_rs = AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTEID,ATTRIBUTENAME,TYPE FROM AM_CAM_DC_ATTRIBUTES WHERE GROUPID="+tableid);
							ArrayList string_headers = new ArrayList();
							ArrayList numeric_headers = new ArrayList();
							ArrayList monitoredattributes = new ArrayList();
							// parseTable expects this order: primary column, then string headers,
							// then numeric headers.
							monitoredattributes.add(primary_column);
							int healthid = -1;
							String availid = "-1";
							HashMap atnameidmap = new HashMap();
							while (atname_rs.next()) {
								// Attribute types: 0 and 8 are numeric, 3 is string, 2 is the
								// health attribute, 1 is availability.
								if (atname_rs.getString("TYPE").equals("0") || atname_rs.getString("TYPE").equals("8")){//No I18N
									numeric_headers.add(atname_rs.getString("ATTRIBUTENAME").trim());
								}
								else if (atname_rs.getString("TYPE").equals("3")){
									string_headers.add(atname_rs.getString("ATTRIBUTENAME").trim());
								}
								else if (atname_rs.getString("TYPE").equals("2")) {
									healthid = atname_rs.getInt("ATTRIBUTEID");
								} else if (atname_rs.getString("TYPE").equals("1")) {
									availid = atname_rs.getString("ATTRIBUTEID");
								}
								atnameidmap.put(atname_rs.getString("ATTRIBUTENAME"), atname_rs.getString("ATTRIBUTEID"));
							}
							monitoredattributes.add(string_headers);
							monitoredattributes.add(numeric_headers);
							// parseTable reads the table rows from the same tokenizer, so the loop
							// resumes after the table. The finally block still closes the
							// statements on continue.
							parseTable(newliner, monitoredattributes, tablename, resourceid, atnameidmap, healthid, tableid,availid,coldelimiter,tableerror,oldmos,monType,baseid,hackForDataStoreDisk,newDSvsDiskMap);
							continue;
						}catch(Exception exc){
							exc.printStackTrace();
						}
						finally{
							AMConnectionPool.closeStatement(atname_rs);
							AMConnectionPool.closeStatement(table_rs);
							AMConnectionPool.closePreparedStatement(psQuery);
						}
					} else {
						// Skip the rows of a table that is not monitored
						while(newliner.hasMoreTokens()) {
							line = newliner.nextToken();
							if (line.indexOf("<--table") !=-1 && line.indexOf("ends-->") != -1) {
								break;
							}
						}
						continue;
					}
				}
				else if(line.indexOf("<--childresource") !=-1 && line.indexOf("starts-->") != -1) {
					HashMap mondescmap = new HashMap();
					mondescmap.put("parentbaseid",baseid);
					mondescmap.put("parenttype",monType);
					mondescmap.put("parentid",resourceid);
					parseAndAddChildResource(newliner,line,mondescmap);
					continue;
				}
				// sbf collects every line outside tables and child resources, blank lines
				// included.
				sbf.append(line);
				if(line.trim().equals("")){
					continue;
				}
				line = superTrim(line);	
				
                // The attribute is the first token and the value is everything after the first
                // delimiter. With '=', "a=b=c" stores a -> "b=c". "a=" stores nothing, and "=x"
                // stores nothing because the tokenizer skips the leading delimiter.
                StringTokenizer st = new StringTokenizer(line, String.valueOf(delimiter));
                try{
			if(st.hasMoreTokens() && (line.indexOf(delimiter)!=-1)){
                		String att = st.nextToken().trim();
                		if(st.hasMoreTokens()){
                    		String val = line.substring(line.indexOf(delimiter) + 1).trim();
	    				toreturn.put(att,val);
               			}
			}
                }catch(NoSuchElementException nse){
                	AMLog.fatal(" 1. NoSuchElementException Error while parsing "+line+" for montype "+monType+" for resource "+resourceid);
		}
		catch(NullPointerException exc){
                	AMLog.fatal(" 2. NullPointerException Error while parsing "+line+" for montype "+monType+" for resource "+resourceid);
			exc.printStackTrace();
		}catch(Exception exc1){
                	AMLog.fatal(" 3. Error while parsing "+line+" for montype "+monType+" for resource "+resourceid);
			exc1.printStackTrace();
		}
                sbf.append('\n');
            }
           // The data store to disk relations are applied once, after all lines are read.
           if(hackForDataStoreDisk)
           {
        	   handleDataStoreVsDiskRelation(resourceid,newDSvsDiskMap);
           }
           // For base-id monitors, table errors are recorded under the base id, and only when
           // amcreated is "NO".
           if(baseid!=-1 && !monType.equals("QueryMonitor")) {
			if(baseid!=-1 && "NO".equals(amcreated)) {
				updateTableErrors(tableerror, baseid, tablenames);
			}
		} else {
			updateTableErrors(tableerror, resourceid, tablenames);
		}
	}
	public void parseAndAddChildResource(StringTokenizer confoutput, String currentline,HashMap parentdescmap)
	{
		parseAndAddChildResource(confoutput, currentline, parentdescmap, null);
	}

	public void addSelectedVMS(StringTokenizer confoutput, String currentline, HashMap parentdescmap, Properties discProps){
		parseAndAddChildResource(confoutput, currentline, parentdescmap, discProps);
	}
}
