/*
 * Collects Active Directory health data from a Windows host over WMI and renders it as
 * line-oriented text: key=value pairs plus a pipe-delimited service table between start and end
 * markers. callMain drives a run, adding the service table first, then NTDS directory counters,
 * counters for two processes, total processor time, operating-system counts and disk, memory,
 * queue and database-file figures. The helpers share the WMIDataCollector and ExpressionEvaluator
 * fields and return HashMaps whose "toappend" entry carries their text and whose "ErrorMsg" entry,
 * when present, makes callMain drop or limit that block. CheckAuthentication is a separate probe
 * that runs one processor query and turns its error text into a pass or fail result.
 */
package com.adventnet.appmanager.server.framework.activedirectory;

import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.datacollection.ExpressionEvaluator;
import com.adventnet.appmanager.server.framework.datacollection.WMIDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class ADDataCollector implements CustomDCInf
{
	/**
	 * Evaluates arithmetic over properties of a WMI class filtered by a condition; every caller
	 * here treats a result of -1 as "no value" and writes "-" in its place.
	 */
	public ExpressionEvaluator ee = new ExpressionEvaluator();
	/**
	 * Runs WMI queries through the named script files; "wmiget.vbs" and "cookwmiget.vbs" are both
	 * used below.
	 */
	WMIDataCollector wl = new WMIDataCollector();
	
	/**
	 * Fills a Properties object from the first three arguments, read as host, user name and
	 * password in that order; fewer than three arguments throws ArrayIndexOutOfBoundsException.
	 */
	public static void main(String args[])
	{
		Properties props= new Properties();
		props.setProperty("HostName", args[0]);
		props.setProperty("UserName", args[1]);
		props.setProperty("Password", args[2]);
	}

	
	/**
	 * Returns Properties with "authentication" set to "passed" or "failed" and "error" holding a
	 * message; with no ErrorMsg from the query, the defaults "passed" and "Authentication Passed"
	 * are kept.
	 */
	public Properties CheckAuthentication(Properties props)
	{
		Properties authresult = new Properties();
		String availmess = "Authentication Passed";
		String authentication = "passed";
		try
		{
			String host = props.getProperty("HostName");
			String username = props.getProperty("UserName");
			String password = props.getProperty("Password");
			String wmiquery = "select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
			Properties output = wl.getData(host, username, password, wmiquery, new Vector(), "wmiget.vbs");
			if ( output.get("ErrorMsg") != null )
			{
				authentication = "failed";
				// RPC-unavailable is tested before access-denied, so text containing both phrases
				// gets the RPC message; both known cases map to localized text carrying the
				// troubleshooting link.
				if ( ((String)output.get("ErrorMsg")).indexOf("The RPC server is unavailable") != -1 )
				{
					availmess = FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text",new String[]{OEMUtil.getOEMString("company.troubleshoot.link")});
				}
				else if ( ((String)output.get("ErrorMsg")).indexOf("Access is denied") != -1)
				{
					availmess = FormatUtil.getString("am.webclient.ActiveDirectory.accessdenied.text",new String[]{OEMUtil.getOEMString("company.troubleshoot.link")});
				}
				else
				{
					// Any other error text is passed through unchanged as the message.
					availmess = (String)output.get("ErrorMsg");
				}
			}
		}
		catch(Exception ex)
		{
			// Any exception, including one from a missing ErrorMsg cast, also yields "failed" with
			// the exception text as the message.
			ex.printStackTrace();
			authentication = "failed";
			availmess = ex.toString();
		}
		authresult.setProperty("authentication",authentication);
		authresult.setProperty("error",availmess);
		return authresult;
	}
	

	/**
	 * Builds the full report; the trailer is always "script_availability=" then "script_message=",
	 * with availability "0" and the running message unless the RPC branch replaces them.
	 */
	public String callMain(Properties props) 
	{
	        StringBuffer toreturn = new StringBuffer();
		toreturn.append(getActiveDirectoryServices(props));
		String avaialability = "0";
		String availmess = "Active Directory Monitoring Service is Running";

		HashMap SystemPerfRawData = getSystemPerfRawData(props);
		if (SystemPerfRawData.get("ErrorMsg") == null)
		{
			toreturn.append(SystemPerfRawData.get("toappend"));
		}
		else
		{
			// Removing ErrorMsg leaves only "toappend" in the map, which is what the size check
			// further down inspects.
			String errMsg = (String)SystemPerfRawData.remove("ErrorMsg");

			// The unreachable-host case returns at once with only the service table and the
			// trailer, so none of the later helpers run; a successful ping gives "0", a failed one
			// "1".
			if ( errMsg.indexOf("The RPC server is unavailable") != -1 )
			{
				WMIDBUtil wmiutil = new WMIDBUtil();
				avaialability = wmiutil.pingTest(props.getProperty("HostName"))?"0":"1";
				availmess = "Active Directory Monitoring Service is not available as the Host is not reachable.";
				toreturn.append("script_availability="+avaialability +"\n");
				toreturn.append("script_message="+availmess);
				return toreturn.toString();
			}
			else if ( errMsg.indexOf("Access is denied") != -1)
			{
				// Access denied adds error code and message lines but does not stop collection;
				// the remaining helpers still run.
				String custom_dc_error_code = "error";
				String custom_dc_error_message = FormatUtil.getString("am.webclient.ActiveDirectory.accessdenied.text",new String[]{OEMUtil.getOEMString("company.troubleshoot.link")});
				toreturn.append("custom_dc_error_code="+custom_dc_error_code+"\n");
				toreturn.append("custom_dc_error_message="+custom_dc_error_message+"\n");
			}

			// Groups that succeeded inside getSystemPerfRawData still have their text kept here
			// even though another group failed.
			if ( SystemPerfRawData.size() > 0 && SystemPerfRawData.get("toappend") != null )
			{
				toreturn.append(SystemPerfRawData.get("toappend"));
			}
		}
	    // From here on a helper's whole block is dropped when its map carries ErrorMsg; there is
	    // no partial output for these.
	    HashMap SystemProcess_NTFRS = getSystemProcess_NTFRS(props);
		if (SystemProcess_NTFRS.get("ErrorMsg") == null)
		{
		    toreturn.append(SystemProcess_NTFRS.get("toappend"));
		}
 		HashMap SystemProcess_LSASS = getSystemProcess_LSASS(props);
		if (SystemProcess_LSASS.get("ErrorMsg") == null)
		{
			toreturn.append(SystemProcess_LSASS.get("toappend"));
		}
		HashMap SystemProcess_SYS = getSystemProcess_SYS(props);
		if (SystemProcess_SYS.get("ErrorMsg") == null)
		{
		     toreturn.append(SystemProcess_SYS.get("toappend"));
		 }
		HashMap System_OperatingSystem = getSystem_OperatingSystem(props);
		if (System_OperatingSystem.get("ErrorMsg") == null)
		{
		     toreturn.append(System_OperatingSystem.get("toappend"));
		 }
		HashMap SystemLogicalDisk = getSystemLogicalDisk(props);
		if (SystemLogicalDisk.get("ErrorMsg") == null)
		{
		     toreturn.append(SystemLogicalDisk.get("toappend"));
		 }
		// Separates the collected metrics from the two trailer lines.
		toreturn.append("\n");
		toreturn.append("script_availability="+avaialability +"\n");
		toreturn.append("script_message="+availmess);
	    return toreturn.toString();
	}

	/**
	 * Returns a table with one row per expected service: display name, Running or Stopped, 1 or 0
	 * for row availability, and a message. Hashtable enumeration order is unspecified, so row
	 * order is not the insertion order. An exception returns what was built so far, without the
	 * end marker.
	 */
	public String getActiveDirectoryServices(Properties props)
	{
		StringBuffer serviceTable=new StringBuffer();
		try
		{
			
		    serviceTable.append("<--table Active Directory Services starts-->\n");
			// Column header; each later row must keep these four tab-and-pipe separated fields in
			// this order.
			serviceTable.append("Service Name\t|Status\t|custom_row_availability\t|table_avaial_mesg\n");

			String host = props.getProperty("HostName");
			String username = props.getProperty("UserName");
			String password = props.getProperty("Password");
			
			Hashtable serviceslist = new Hashtable();
			// key: service name on the host, value: name displayed in the table
			serviceslist.put("W32Time",FormatUtil.getString("Windows Time service"));
			serviceslist.put("Dnscache",FormatUtil.getString("DNS Client Service"));
			serviceslist.put("NtFrs",FormatUtil.getString("File Replication Service"));
			serviceslist.put("IsmServ",FormatUtil.getString("Intersite Messaging Service"));
			serviceslist.put("kdc",FormatUtil.getString("Kerberos Key Distribution Center Service"));
			serviceslist.put("SamSs",FormatUtil.getString("Security Accounts Manager Service"));
			serviceslist.put("lanmanserver",FormatUtil.getString("Server Service"));
			serviceslist.put("lanmanworkstation",FormatUtil.getString("Workstation Service"));
			serviceslist.put("RpcSs",FormatUtil.getString("Remote Procedure Call (RPC) Service"));
			serviceslist.put("netlogon",FormatUtil.getString("Net Logon Service"));
			
			
			Hashtable services = new Hashtable();
			// The query string is both the request key and the key used below to read the returned
			// Vector of running service names.
			services.put("Select Name from Win32_Service WHERE State = 'Running'",new Vector());
			
			Hashtable runningservices = wl.executeCommands(host, username, password, services, new Vector(),"wmiget.vbs");
			String error = (String)runningservices.get("ErrorMsg");
			// The Properties built here are not added to the table; the method goes on and reads
			// the query result regardless.
			if ( error != null )
			{
				System.out.println("Error in getting services for Active Directory running in "+host+" is "+error);
				Properties p = new Properties();
				p.setProperty("availability","1");
				p.setProperty("error",error);
			}
			// If the result has no entry for the query, the size() call below throws
			// NullPointerException, which the catch absorbs, leaving a table with header only.
			Vector servicesvector = (Vector)runningservices.get("Select Name from Win32_Service WHERE State = 'Running'");
			Enumeration enum1 = serviceslist.keys();
			while ( enum1.hasMoreElements() )
			{
				String servicename = (String)enum1.nextElement();
				boolean servicerunning = false;
				for ( int i = 0; i < servicesvector.size(); i++ )
				{
					String servicename_fromhost = (String)servicesvector.get(i);
					// Host names are trimmed and compared ignoring case, so a host value "Netlogon
					// " matches the key "netlogon"; each of the ten keys scans the whole running
					// list.
					if ( servicename_fromhost.trim().equalsIgnoreCase(servicename) )
					{
						servicerunning = true;
						break;
					}
				}
				if ( servicerunning )
				{
					// Example row: "Net Logon Service\t|Running\t|1\t|" followed by the message
					// sentence and a newline.
					serviceTable.append(serviceslist.get(servicename));
					serviceTable.append("\t|Running\t|1\t|");
					serviceTable.append("Serivce "+serviceslist.get(servicename)+" is available as it is in Started state.");
					serviceTable.append("\n");
				}
				else
				{
					serviceTable.append(serviceslist.get(servicename));
					serviceTable.append("\t|Stopped\t|0\t|");
					serviceTable.append("Serivce "+serviceslist.get(servicename)+" is not available as it is in Stopped state.");
					serviceTable.append("\n");
				}
			}
			serviceTable.append("<--table Active Directory Services ends-->\n");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return serviceTable.toString();
	}

	/**
	 * Runs five separate queries against Win32_PerfRawData_NTDS_NTDS, one per attribute group, and
	 * concatenates their text. A group counts as failed only when it has ErrorMsg and no
	 * "toappend"; its text is then skipped. A later failure overwrites an earlier ErrorMsg, so
	 * only the last failed group's message survives. "toappend" is always set, and is empty when
	 * every group fails.
	 */
	public HashMap getSystemPerfRawData(Properties props)
	{
		HashMap toreturn = new HashMap();
		HashMap tempMap = new HashMap();
		StringBuffer toappend =new StringBuffer();
		Hashtable attributes = new Hashtable();
		
		// Key is the WMI property to read, value is the output key it is reported under.
		attributes.put("ABClientSessions", "ABClientSessions_ntw");
		attributes.put("DSNotifyQueueSize", "DSNotifyQueueSize_ntw");
		String gatherer="ABClientSessions,DSNotifyQueueSize From Win32_PerfRawData_NTDS_NTDS";
		
        tempMap = wl.getValuesForList(gatherer,props, attributes ,"cookwmiget.vbs");
						
		if (tempMap.get("ErrorMsg") != null && tempMap.get("toappend") ==null)
		{
			toreturn.put("ErrorMsg", tempMap.get("ErrorMsg"));
		}
		else
		{
		      toappend.append(tempMap.get("toappend"));
		}
			
		// A fresh table per group stops the previous group's properties from being requested
		// again.
		attributes = new Hashtable();
		attributes.put("LDAPActiveThreads", "LDAPActiveThreads_ntw");
		attributes.put("LDAPBindTime", "LDAPBindTime_ntw");
		attributes.put("LDAPClientSessions", "LDAPClientSessions_ntw");
		attributes.put("LDAPSearchesPersec", "LDAPSearchesPersec_perf");
		attributes.put("LDAPUDPoperationsPersec", "LDAPUDPoperationsPersec_perf");
		attributes.put("LDAPWritesPersec", "LDAPWritesPersec_perf");
        
		gatherer="LDAPActiveThreads,LDAPBindTime,LDAPClientSessions,LDAPSearchesPersec,LDAPUDPoperationsPersec,LDAPWritesPersec From Win32_PerfRawData_NTDS_NTDS";
		
        tempMap = wl.getValuesForList(gatherer,props, attributes ,"cookwmiget.vbs");
						
		if (tempMap.get("ErrorMsg") != null && tempMap.get("toappend") ==null)
		{
			toreturn.put("ErrorMsg", tempMap.get("ErrorMsg"));
		}
		else
		{
		      toappend.append(tempMap.get("toappend"));
		}
		
		attributes = new Hashtable();
		attributes.put("DRAInboundObjectsAppliedPersec", "DRAInboundObjectsAppliedPersec_db");
		attributes.put("DRAInboundObjectUpdatesRemaininginPacket", "DRAInboundObjectUpdatesRemaininginPacket_db");
		attributes.put("DRAInboundObjectsPersec", "DRAInboundObjectsPersec_perf");
		attributes.put("DRAOutboundObjectsPersec", "DRAOutboundObjectsPersec_perf");
		attributes.put("DRAInboundBytesTotalPersec", "DRAInboundBytesTotalPersec_perf");
		attributes.put("DRAOutboundBytesTotalPersec", "DRAOutboundBytesTotalPersec_perf");
		
		gatherer="DRAInboundObjectsAppliedPersec,DRAInboundObjectUpdatesRemaininginPacket,DRAInboundObjectsPersec,DRAOutboundObjectsPersec,DRAInboundBytesTotalPersec,DRAOutboundBytesTotalPersec From Win32_PerfRawData_NTDS_NTDS";
        tempMap = wl.getValuesForList(gatherer,props, attributes ,"cookwmiget.vbs");
		
		if (tempMap.get("ErrorMsg") != null && tempMap.get("toappend") ==null)
		{
			toreturn.put("ErrorMsg", tempMap.get("ErrorMsg"));
		}
		else
		{
		      toappend.append(tempMap.get("toappend"));
		}
			
		attributes = new Hashtable();
		attributes.put("DSClientBindsPersec", "DSClientBindsPersec_perf");
		attributes.put("DSServerBindsPersec", "DSServerBindsPersec_perf");
		attributes.put("DSDirectoryReadsPersec", "DSDirectoryReadsPersec_perf");
		attributes.put("DSDirectoryWritesPersec", "DSDirectoryWritesPersec_perf");
		
		gatherer="DSClientBindsPersec,DSServerBindsPersec,DSDirectoryReadsPersec,DSDirectoryWritesPersec From Win32_PerfRawData_NTDS_NTDS";
		    
		tempMap = wl.getValuesForList(gatherer,props, attributes ,"cookwmiget.vbs");	
		if (tempMap.get("ErrorMsg") != null && tempMap.get("toappend") ==null)
		{
			toreturn.put("ErrorMsg", tempMap.get("ErrorMsg"));
		}
		else
		{
		      toappend.append(tempMap.get("toappend"));
		}
	   
		attributes = new Hashtable();
		attributes.put("KerberosAuthentications", "KerberosAuthentications_perf");
		attributes.put("NTLMAuthentications", "NTLMAuthentications_perf");
		
		gatherer="KerberosAuthentications,NTLMAuthentications From Win32_PerfRawData_NTDS_NTDS";
		
        tempMap = wl.getValuesForList(gatherer,props, attributes ,"cookwmiget.vbs");	
		if (tempMap.get("ErrorMsg") != null && tempMap.get("toappend") ==null)
		{
			toreturn.put("ErrorMsg", tempMap.get("ErrorMsg"));
		}
		else
		{
		      toappend.append(tempMap.get("toappend"));
		}
		toreturn.put("toappend",toappend.toString());	
		return toreturn;
	}

	
	 /**
	  * Reads process counters for NTFRS, then its working set from Win32_Process in kilobytes.
	  * Example: WorkingSetSize 8388608 bytes gives 8388608/1024 = 8192, written as
	  * "WorkingSetSize_ntfrs=8192.0". Any ErrorMsg from the first query stays in the returned map,
	  * so callMain then drops the working-set line too.
	  */
	 public HashMap getSystemProcess_NTFRS(Properties props)
	 {
		Hashtable attributes = new Hashtable();
		StringBuffer toappend =new StringBuffer();
	
		attributes.put("PercentProcessorTime", "PercentProcessorTime_ntfrs");
		attributes.put("HandleCount", "HandleCount_ntfrs");
		attributes.put("IOReadBytesPersec", "IOReadBytesPersec_ntfrs");
		attributes.put("IOWriteBytesPersec", "IOWriteBytesPersec_ntfrs");
		
		String gatherer="PercentProcessorTime,HandleCount,IOReadBytesPersec,IOWriteBytesPersec From Win32_PerfRawData_PerfProc_Process Where Name='NTFRS'";
		HashMap toAppendExpression = wl.getValuesForList(gatherer,props, attributes ,"cookwmiget.vbs");	
		
		toappend.append(toAppendExpression.get("toappend"));
		try
	         {
			String wmiClass = "Win32_Process";
			// Win32_Process names carry the ".EXE" suffix, while the performance-counter query
			// above filters on the bare name.
			String wmiCond = "Name='NTFRS.EXE'";
			String expression = "(WorkingSetSize/1024)";
			double ExpValue = ee.EvaluateExp(expression,wmiClass, wmiCond,props);	         
			String WorkingSetSize ="WorkingSetSize_ntfrs="+((ExpValue !=-1)?ExpValue:"-");
			toappend.append(WorkingSetSize);
			toappend.append("\n");
	         }
	         catch(Exception e)
		 {
			System.out.println("exception in datacollection of process memory of NTFRS--->");
	         	e.printStackTrace();
		}
		// Replaces the counter text in the map from getValuesForList with the combined text,
		// keeping any ErrorMsg already there.
		toAppendExpression.put("toappend",toappend.toString());	
		return toAppendExpression;
	 }
		
	
	/**
	 * Same two-step pattern as getSystemProcess_NTFRS, for LSASS: counters first, then the working
	 * set in kilobytes, with an ErrorMsg from the counter query left in the returned map.
	 */
	public HashMap getSystemProcess_LSASS(Properties props)
	{
		
		Hashtable attributes = new Hashtable();
		
		StringBuffer toappend =new StringBuffer();
		attributes.put("PercentProcessorTime", "PercentProcessorTime_lsass");
		attributes.put("HandleCount", "HandleCount_lsass");
		attributes.put("IOReadBytesPersec", "IOReadBytesPersec_lsass");
		attributes.put("IOWriteBytesPersec", "IOWriteBytesPersec_lsass");
		
		String gatherer="PercentProcessorTime,HandleCount,IOReadBytesPersec,IOWriteBytesPersec From Win32_PerfRawData_PerfProc_Process Where Name='LSASS'";
		HashMap toAppendExpression = wl.getValuesForList(gatherer,props, attributes ,"cookwmiget.vbs");	
		
		toappend.append(toAppendExpression.get("toappend"));
         
   		try
       	     {
       		String wmiClass = "Win32_Process";
		String wmiCond = "Name='LSASS.EXE'";
		String expression = "(WorkingSetSize/1024)";
		double ExpValue = ee.EvaluateExp(expression,wmiClass, wmiCond,props);	                
		String WorkingSetSize ="WorkingSetSize_lsass="+((ExpValue !=-1)?ExpValue:"-");
		toappend.append(WorkingSetSize);
		toappend.append("\n");	
		} 
	     	catch(Exception e)
	     	{
	        	System.out.println("exception in datacollection of process memory of LSASS--->");
		       	e.printStackTrace();
		}
	 		toAppendExpression.put("toappend",toappend.toString());	
	        return toAppendExpression;
	
	}
    
	/**
	 * Returns the collector's map unchanged, so its ErrorMsg and "toappend" go straight to
	 * callMain.
	 */
	public HashMap getSystemProcess_SYS(Properties props)
	{
		Hashtable attributes = new Hashtable();
		
		attributes.put("PercentProcessorTime", "PercentProcessorTime_sys");

		String gatherer="PercentProcessorTime From Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
		
		return wl.getValuesForList(gatherer,props, attributes ,"cookwmiget.vbs");
		
	}

	public HashMap getSystem_OperatingSystem(Properties props)
	{
		
	        Hashtable attributes = new Hashtable();
		
		attributes.put("NumberOfUsers", "NumberOfUsers_ntw");
		attributes.put("NumberOfProcesses", "NumberOfProcesses_sys");
	
		String gatherer="Select NumberOfUsers,NumberOfProcesses From Win32_OperatingSystem";
		
		// Unlike the other gatherers this uses the overload without a script-name argument, and
		// its query string starts with "Select".
		return wl.getValuesForList(gatherer,props, attributes);
		
	}

	/**
	 * Six independent blocks, each with its own catch, so one failed value only drops its own
	 * line. The returned map never gets an ErrorMsg, so callMain always appends this text.
	 */
	public HashMap getSystemLogicalDisk(Properties props)
	{
		
		 StringBuffer toappend = new StringBuffer();
		 HashMap toAppendExpression = new HashMap();
	     try
		{
			String wmiClass = "Win32_PerfRawData_PerfOS_System";
			String wmiCond = null ;
			String expression = "((ProcessorQueueLength/100)*100)";
			// The only expression evaluated here with an explicit script name.
			double ExpValue = ee.EvaluateExp(expression, wmiClass, wmiCond,props, "cookwmiget.vbs");
			String ProcessorQueueLength ="ProcessorQueueLength_sys="+((ExpValue !=-1)?ExpValue:"-");
			toappend.append(ProcessorQueueLength);
			toappend.append("\n");
		}
		catch(Exception e)
		{
			System.out.println("exception in datacollection of ProcessorQueueLength--->");
			e.printStackTrace();

		}
		try
		{
			String wmiClass = "Win32_LogicalDisk";
			String wmiCond = "DriveType='3'";
			// Percentage of space used; example: Size 200 and FreeSpace 50 give ((200-50)/200)*100
			// = 75.
			String expression = "(((Size-FreeSpace)/Size)*100)";
			double ExpValue = ee.EvaluateExp(expression, wmiClass, wmiCond,props);
			String Disk_Utilization ="DiskUtilization_sys="+((ExpValue !=-1)?ExpValue:"-");
			toappend.append(Disk_Utilization);
			toappend.append("\n");
		 }
		 catch(Exception e)
		 {
			 System.out.println("exception in datacollection of Disk_Utilization--->");
			 e.printStackTrace();

		 }
		try
		{
			String wmiClass = "Win32_LogicalDisk";
			String wmiCond = "DriveType='3'";
			// Bytes to megabytes; example: 1073741824 / (1024*1024) = 1024, written as
			// "Size_db=1024.0".
			String expression = "(Size/(1024*1024))";
			double ExpValue = ee.EvaluateExp(expression, wmiClass, wmiCond,props);
			String Size = "Size_db="+((ExpValue !=-1)?ExpValue:"-");
			toappend.append(Size);
			toappend.append("\n");

		}
		catch(Exception e)
		{
			System.out.println("exception in datacollection of Size--->");
			e.printStackTrace();

		}
		try
		{
			String wmiClass = "Win32_LogicalDisk";
			String wmiCond = "DriveType='3'";
			String expression = "(FreeSpace/(1024*1024))";
			double ExpValue = ee.EvaluateExp(expression, wmiClass, wmiCond,props);
			String FreeSpace = "FreeSpace_db="+((ExpValue !=-1)?ExpValue:"-");
			toappend.append(FreeSpace);
			toappend.append("\n");
		 }
		 catch(Exception e)
		 {
			 System.out.println("<--- this exception in datacollection of FreeSpace--->");
			 e.printStackTrace();
		}

		try
		{
			String wmiClass = "Win32_OperatingSystem";
			String wmiCond = null;
			// Percentage of physical memory in use; example: total 8000000 and free 2000000 give
			// ((8000000-2000000)/8000000)*100 = 75.
			String expression = "(((TotalVisibleMemorySize-FreePhysicalMemory)/TotalVisibleMemorySize)*100)";
			double ExpValue = ee.EvaluateExp(expression, wmiClass, wmiCond,props);
			String FreeSpace = "Memory_sys="+((ExpValue !=-1)?ExpValue:"-");
			toappend.append(FreeSpace);
			toappend.append("\n");
		 }
		 catch(Exception e)
		 {
			 System.out.println("<--- this exception in datacollection of FreeSpace--->");
			 e.printStackTrace();
		}

 	    try
         {
         	String wmiClass = "CIM_DataFile";
			// The Java literal yields doubled backslashes in the WQL text, which WQL string
			// literals need for each single backslash in the path.
			String wmiCond = "Name='C:\\\\WINDOWS\\\\NTDS\\\\ntds.dit'";
			String expression = "(FileSize/(1024*1024))";
         	// The file is checked first; when the answer is not "yes" the FileSize_db line is left
         	// out entirely rather than written as "-".
         	String  chkAvailability = ee.confirmAvailability(wmiClass, wmiCond, props);
			String FileSize = "";
			if (chkAvailability.equals("yes"))
            {
		     	double ExpValue = ee.EvaluateExp(expression, wmiClass, wmiCond,props);
			    FileSize ="FileSize_db="+((ExpValue !=-1)?ExpValue:"-");
				toappend.append(FileSize);
				toappend.append("\n");
			}
          } 
 		  catch(Exception e)
 		  {
         	 System.out.println("---this exception in datacollection of Filesize---");
         	 e.printStackTrace();
         }

		// Always sets "toappend", possibly empty if every block failed.
		toAppendExpression.put("toappend", toappend.toString());
		return toAppendExpression;
	}
}
