/*
 * Collects Microsoft Message Queuing health data from a Windows host over WMI and turns it into a
 * line-based text report. callMain builds the report in order: a service table checked against the
 * host's running services, service-wide counters, a per-queue table, and then script_availability
 * and script_message lines. Each step creates its own WMIDataCollector and reads HostName,
 * UserName and Password from the same Properties. getMsmqQueueStats also writes a tablename into
 * those Properties. CheckAuthentication is a separate probe that runs one query and reports passed
 * or failed with a message.
 */
package com.adventnet.appmanager.server.framework.msmq;

import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.datacollection.WMIDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Keeps no fields, so calls share nothing except the tablename that getMsmqQueueStats writes into
 * the caller's Properties.
 */
public class MSMQDataCollector implements CustomDCInf{

	/**
	 * Expects host, user and password as the first three arguments; fewer arguments throw
	 * ArrayIndexOutOfBoundsException before any query runs.
	 */
	public static void main(String args[]){
		Properties props=new Properties();
		props.setProperty("HostName",args[0]);
		props.setProperty("UserName",args[1]);
		props.setProperty("Password",args[2]);
		MSMQDataCollector test=new MSMQDataCollector();
		System.out.println(test.callMain(props));
	}

	/**
	 * Checks the authentication for the given host through a WMI query.
	 * @property - host name, user name and password have to be set.
	 * @return - the authentication property would have the results
	 */
	public Properties CheckAuthentication(Properties props)
	{		
		Properties authresult=new Properties();
		String availmess="Authentication Passed";
		String authentication="passed";
		try
		{
			String host=props.getProperty("HostName");
			String username=props.getProperty("UserName");
			String password=props.getProperty("Password");
			// The processor counters are only a probe: whether the query succeeds on the host with
			// these credentials decides the result, and the returned values are never read.
			String wmiquery="Select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
			WMIDataCollector wl=new WMIDataCollector();
			Properties output=wl.getData(host,username,password, wmiquery,new Vector(),"wmiget.vbs");
			//In case any error occurs while getting the values
			if(output.get("ErrorMsg")!=null)
			{
				authentication="failed";	
				// The two recognised WMI failures get localized text with the troubleshooting
				// link; any other ErrorMsg is passed through as it stands.
				if((((String)output.get("ErrorMsg"))).indexOf("The RPC server is unavailable")!=-1)
					availmess=FormatUtil.getString("am.webclient.sharepoint.rpcerror.text", new String[]{OEMUtil.getOEMString("company.troubleshoot.link")});
				else if(((String)output.get("ErrorMsg")).indexOf("Access is denied")!=-1)
					availmess=FormatUtil.getString("am.webclient.sharepoint.accessdenied.text", new String[]{OEMUtil.getOEMString("company.troubleshoot.link")});
				else
					availmess=((String)output.get("ErrorMsg"));
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// An exception also counts as failure, and the exception text becomes the message.
			authentication="failed";
			availmess=ex.toString();
		}
		// Both keys are always set: authentication is passed or failed, and error holds the
		// message, which is Authentication Passed on success.
		authresult.setProperty("authentication",authentication);
		authresult.setProperty("error",availmess);
		return authresult;
	}

	/**
	 * The main data collection method.
	 * @property - host name, user name and password have to be set.
	 * @return - returns the data in the format that is expected
	 */
	public String callMain(Properties props)
	{	
		StringBuffer toreturn=new StringBuffer();
		try
		{
			// The service table is appended first and unconditionally, even if the later counter
			// queries fail.
			toreturn.append(getMSMQServerServices(props));
			String avaialability="0";
			// On success the message key itself is written, not localized text.
			String availmess="am.datacollection.success";
			HashMap msmqServericeStats=getMsmqServericeStats(props);
			if(msmqServericeStats.get("ErrorMsg")==null)
			{
				toreturn.append(msmqServericeStats.get("toappend"));
			}
			else
			{				
				// An unreachable RPC server ends the report early and no queue table is collected.
				// Availability becomes 0 if pingTest returns true and 1 otherwise.
				if(((String)msmqServericeStats.get("ErrorMsg")).indexOf("The RPC server is unavailable")!=-1)
				{	
					//For RPC Error -> check the ping property and then send the message.
					WMIDBUtil wmiutil=new WMIDBUtil();
					avaialability=(wmiutil.pingTest(props.getProperty("HostName")))?"0":"1";
					availmess=FormatUtil.getString("am.webclient.sharepoint.down.text");
					toreturn.append("script_availability="+avaialability+"\n");
			    	toreturn.append("script_message="+availmess);	    						
					return toreturn.toString();
				}
				else if(((String)msmqServericeStats.get("ErrorMsg")).indexOf("Access is denied")!=-1)
				{	
					//for access denied send error code.
					String custom_dc_error_code="error";
					// Access denied adds the error code lines but does not return, so the queue
					// stats are still queried and the final availability stays 0.
					String custom_dc_error_message=FormatUtil.getString("am.webclient.sharepoint.accessdenied.text", new String[]{OEMUtil.getOEMString("company.troubleshoot.link")});
					toreturn.append("custom_dc_error_code	="+custom_dc_error_code+"\n");
					toreturn.append("custom_dc_error_message	="+custom_dc_error_message+"\n");	    						
				}
			}
			// Any other ErrorMsg appends nothing for the service counters, and the report goes on
			// to the queue table.
			toreturn.append("\n");
			HashMap msmqQueueStats=getMsmqQueueStats(props);
			// A failed queue query leaves only the blank separator lines in its place.
			if(msmqQueueStats.get("ErrorMsg")==null)
				toreturn.append(msmqQueueStats.get("toappend"));
			toreturn.append("\n");
			toreturn.append("\n");
			toreturn.append("script_availability="+avaialability+"\n");
			toreturn.append("script_message="+availmess);				
		}
		catch(Exception ex)
		{	ex.printStackTrace();
		}		
		// After an exception this returns whatever was appended so far, which may lack the
		// script_availability and script_message lines.
		return toreturn.toString();	
	}

	/**
	 * Builds a pipe-separated table with one row per MSMQ service. A service is marked Running
	 * with row availability 1 if its short name appears among the host's running services, and
	 * Stopped with 0 otherwise.
	 */
	public String getMSMQServerServices(Properties props)
	{
		StringBuffer serviceTable=new StringBuffer();
		try
		{
			serviceTable.append("<--table Microsoft Message Queue Services starts-->\n");
			serviceTable.append("Service Name");
			serviceTable.append("	");
			serviceTable.append("|");
			serviceTable.append("Status");
			serviceTable.append("	");
			serviceTable.append("|");
			serviceTable.append("custom_row_availability");
			serviceTable.append("	");
			serviceTable.append("|");
			serviceTable.append("custom_row_message");
			serviceTable.append("\n");

			String host=props.getProperty("HostName");
			String username=props.getProperty("UserName");
			String password=props.getProperty("Password");		
			// Keys are the service short names matched against WMI; values are the display names
			// written into the rows.
			Hashtable serviceslist=new Hashtable();
			serviceslist.put("MSMQ","Message Queuing");
			serviceslist.put("MSMQTriggers","Message Queuing Triggers");
			WMIDataCollector wl=new WMIDataCollector();
			Hashtable services =new Hashtable();
			services.put("Select Name from Win32_Service WHERE State = 'Running'",new Vector());	
			Hashtable runningservices=wl.executeCommands(host,username,password,services,new Vector(),"wmiget.vbs");
			int failedcount=0;
			String error=(String)runningservices.get("ErrorMsg");
			if(error!=null)
			{
				//Cannot get the services
				System.out.println("Error in getting services is for microsoft message queue server running in "+host+" is "+error);
				Properties p=new Properties();
				p.setProperty("availability","1");
				p.setProperty("error",error);
			}
			Vector servicesvector=(Vector)runningservices.get("Select Name from Win32_Service WHERE State = 'Running'");
			// Rows follow the Hashtable's key enumeration order, not the order of the put calls.
			Enumeration keys=serviceslist.keys();
			while(keys.hasMoreElements())
			{
				String servicename=(String)keys.nextElement();
				boolean sericerunning=false;				
				for(int i=0;i<servicesvector.size();i++)
				{
					String servicename_fromhost=(String)servicesvector.get(i);
					// Matching trims the WMI value and ignores case, so " msmq" matches the key
					// MSMQ.
					if(servicename_fromhost.trim().equalsIgnoreCase(servicename))
					{
						sericerunning=true;break;
					}
				}
				if(sericerunning)
				{
					serviceTable.append(serviceslist.get(servicename));
					serviceTable.append("	|Running	|1	|");
					serviceTable.append("Serivce "+serviceslist.get(servicename)+" is available as it is in Started state.");
					serviceTable.append("\n");						
				}
				else
				{
					serviceTable.append(serviceslist.get(servicename));
					serviceTable.append("	|Stopped	|0	|");
					serviceTable.append("Serivce "+serviceslist.get(servicename)+" is not available as it is in Stopped state.");
					serviceTable.append("\n");						
				}
			}
			serviceTable.append("<--table Microsoft Message Queue Services ends-->\n");
		}
		catch(Exception ex)
		{	ex.printStackTrace();
		}
		// If an exception occurs, the returned text lacks the table end marker and possibly some
		// rows.
		return serviceTable.toString();
	}

	/**
	 * Queries one set of service-wide MSMQ counters; attributes maps each WMI property in the
	 * select list to the label used in the output.
	 */
	public HashMap getMsmqServericeStats(Properties props)
	{	
		WMIDataCollector wl=new WMIDataCollector();
		Hashtable attributes=new Hashtable();
		attributes.put("IncomingMessagesPersec", "Incoming Messages/sec");
		attributes.put("OutgoingMessagesPersec", "Outgoing Messages/sec");
		attributes.put("IncomingMulticastSessions", "Incoming Multicast Sessions");
		attributes.put("OutgoingMulticastSessions", "Outgoing Multicast Sessions");
		attributes.put("IPSessions", "IP Sessions");
		attributes.put("MSMQIncomingMessages", "MSMQ Incoming Messages");
		attributes.put("MSMQOutgoingMessages", "MSMQ Outgoing Messages");
		attributes.put("OutgoingHTTPSessions", "Outgoing HTTP Sessions");
		attributes.put("Sessions", "Sessions");
		attributes.put("Totalbytesinallqueues", "Total bytes in all Queues");
		attributes.put("Totalmessagesinallqueues", "Total messages in all Queues");		
		// Each property in this select list has a label in attributes, so adding a counter means
		// adding it in both places.
		String gatherer="select "+"IncomingMessagesPersec"+","+"IncomingMulticastSessions"+","+"IPSessions"+","+"MSMQIncomingMessages"+","+"MSMQOutgoingMessages"+","+"OutgoingHTTPSessions"+","+"OutgoingMessagesPersec"+","+"OutgoingMulticastSessions"+","+"Sessions"+","+"Totalbytesinallqueues"+","+"Totalmessagesinallqueues"+" from Win32_PerfFormattedData_MSMQ_MSMQService";
		// callMain reads only the ErrorMsg and toappend entries of the returned map.
		return wl.getValuesForList(gatherer,props,attributes);
	}

	public HashMap getMsmqQueueStats(Properties props)
	{	
		WMIDataCollector wl=new WMIDataCollector();
		Hashtable attributes=new Hashtable();		
		attributes.put("Name", "Name");
		attributes.put("BytesinJournalQueue", "Bytes in Journal Queue");
		attributes.put("BytesinQueue", "Bytes in Queue");
		attributes.put("MessagesinJournalQueue", "Messages in Journal Queue");
		attributes.put("MessagesinQueue", "Messages in Queue");

		// attrsInOrder supplies the column order that the Hashtable cannot, with Name as the first
		// column.
		ArrayList attrsInOrder= new ArrayList();
		attrsInOrder.add("Name");
		attrsInOrder.add("BytesinJournalQueue");
		attrsInOrder.add("BytesinQueue");
		attrsInOrder.add("MessagesinJournalQueue");
		attrsInOrder.add("MessagesinQueue");

		String wmiquery="select "+"Name"+","+"BytesinJournalQueue"+","+"BytesinQueue"+","+"MessagesinJournalQueue"+","+"MessagesinQueue"+" from Win32_PerfFormattedData_MSMQ_MSMQQueue";					
		// This writes into the caller's Properties, so tablename stays set after the call returns.
		props.setProperty("tablename","Microsoft Message Queue Stats");
		return wl.getTableValuesForList(wmiquery,props,attributes,attrsInOrder);
	}
}
