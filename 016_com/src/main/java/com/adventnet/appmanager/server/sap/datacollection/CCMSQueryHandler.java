/*
 * Queries an SAP system's CCMS monitoring through the JCo client. It opens a connection and a
 * function repository, logs on to the XMI interface, reads monitor trees, and then reads
 * performance values, log and status messages and alerts for chosen tree nodes; it can also
 * acknowledge alerts. Each remote call is built by createFunction from the repository, filled with
 * import values (mostly a node's TID and the external user name), and executed on the one shared
 * connection. Its RETURN structure is then checked, and a TYPE that is empty or "S" counts as
 * success. Calls must come in the order connect, logon, queries, logoff, close, and main runs that
 * sequence against fixed monitor template names.
 */
package com.adventnet.appmanager.server.sap.datacollection;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Wraps one JCo client session; an instance holds a single connection and repository, and every
 * remote call goes through them in turn.
 */
public class CCMSQueryHandler 
{
	/**
	 * Shared by every remote call and null until connect runs, so connect must come before any
	 * query, logon or close.
	 */
	JCO.Client mConnection = null;
	/**
	 * Built over the live connection in connect; createFunction reads function templates from it,
	 * and getCCMSMonitors reads a structure definition from it.
	 */
	JCO.Repository mRepository = null;
	/**
	 * Supplies client, username, password, language, host and systemnumber for connect. The
	 * username is also sent as EXTERNAL_USER_NAME on most calls, and monitorset is used by
	 * getCCMSMonitors and in log messages.
	 */
	Properties connectionProps = null;

	//Error Constants
	public static final int COMMUNICATION_ERROR	= 1;
	/**
	 * Values that connect may store in error; main compares getError against them after connect
	 * throws.
	 */
	public static final int LOGON_FAILURE		= 2;
	
	/**
	 * Stays 0 unless connect catches a JCo exception of group 102 or 103. It is never reset, so it
	 * keeps the first classified failure of this instance.
	 */
	int error = 0;
     
	/**
	 * Only stores the properties; nothing is contacted until connect.
	 */
	public CCMSQueryHandler(Properties props)
	{
		connectionProps = props;
	}  
	
	public int getError()
	{
		return error;
	}

	/**
	 * Creates and opens the client from connectionProps and builds the repository on it. On a JCo
	 * exception it records a classified error code and rethrows, so the caller can read getError
	 * after catching.
	 */
	public void connect() throws Exception
	{
		try
		{
			mConnection = JCO.createClient(connectionProps.getProperty("client"),
							connectionProps.getProperty("username"),
							connectionProps.getProperty("password"),
							connectionProps.getProperty("language"),
							connectionProps.getProperty("host"),
							connectionProps.getProperty("systemnumber"));
			// Set before connect() so that it applies to this session.
			mConnection.setProperty("idle_timeout","5");			
			mConnection.connect();
			// Created only after connect(), because the repository looks up its metadata through
			// this open connection.
			mRepository = new JCO.Repository("AdventNet", mConnection);
			System.out.println("Connection established successfully");
		}
		catch (JCO.Exception e)
		{
			e.printStackTrace();
			// Group 103 sets LOGON_FAILURE and group 102 sets COMMUNICATION_ERROR; any other group
			// leaves error unchanged before the exception is rethrown.
			int group = e.getGroup();
			if(group == 103)	// Incorrect Username or password
				error = LOGON_FAILURE;
			else if(group == 102)
				error = COMMUNICATION_ERROR;
			throw e;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Opens an XMI session on the connected client, declaring interface XAL version 1.0 together
	 * with an external product and company name. Returns false when the function is absent or
	 * RETURN reports an error, and true otherwise.
	 */
	public boolean logon() throws Exception
	{
		JCO.Function function  = createFunction("BAPI_XMI_LOGON");
		
		if(function==null)
		{
			System.out.println("BAPI_XMI_LOGON function not found in SAP");
			return false;
		}
		
		JCO.ParameterList input = function.getImportParameterList();

		input.setValue("XAL","INTERFACE");
		input.setValue("1.0","VERSION");
		input.setValue("ApplicationsManager","EXTPRODUCT");
		input.setValue("AdventNet","EXTCOMPANY");

		mConnection.execute(function);

		JCO.Structure returnStructure = function.getExportParameterList().getStructure("RETURN");
		// An empty or "S" TYPE means success; any other value is treated as an error and its
		// MESSAGE is logged. The same test guards every call in this class.
		if(!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S"))
		{
			// This is an Exception
			System.out.println("Error message while logon "+returnStructure.getString("MESSAGE"));
			return false;
		}
		// The session id is only printed and is not stored anywhere.
		Object sessid = function.getExportParameterList().getValue("SESSIONID");
		System.out.println("Got connected successfully with Session ID "+sessid);
		// Login Successfull
		return true;
	}

	/**
	 * Ends the XMI session for interface XAL, using the same RETURN check as logon; it returns
	 * false on a missing function or an error TYPE.
	 */
	public boolean logoff() throws Exception
	{
		JCO.Function function  = createFunction("BAPI_XMI_LOGOFF");
	
		if(function==null)
		{
			System.out.println("BAPI_XMI_LOGOFF function not found in SAP");
			return false;
		}
		
		JCO.ParameterList input = function.getImportParameterList();

		input.setValue("XAL","INTERFACE");
		mConnection.execute(function);

		JCO.Structure returnStructure = function.getExportParameterList().getStructure("RETURN");
		if(!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S"))
		{
			// This is an Exception
			System.out.println("Error message while logoff "+returnStructure.getString("MESSAGE"));
			return false;
		}

		System.out.println("Logged off successfully");	
		return true;
	}

	/**
	 * Reads the current value of each tree node whose short name appears in counters, making one
	 * remote call per matching node. Values are nested by host and object name through putValue. A
	 * counter with no matching node leaves no entry, and an exception after the tree is fetched is
	 * logged while the values gathered so far are returned.
	 */
	public HashMap getPerfValue(String setname,String monitorname,String[] counters) throws Exception
	{
		HashMap toret = new HashMap();
		JCO.Table monlist = getTreeNodes(setname,monitorname);
		try
		{
			for(int i = 0; i < monlist.getNumRows(); i++)
			{
				// Moves the table cursor so that the getString calls below and formTID read this
				// node's row.
				monlist.setRow(i);
				String mtmcname = monlist.getString("MTMCNAME");
				String objectname = monlist.getString("OBJECTNAME");
				String shortname = monlist.getString("MTNAMESHRT");
				// Matching is by exact short name. Several hosts can expose the same short name,
				// and each of them gets its own call; putValue keeps them apart by host.
				if(Arrays.asList(counters).contains(shortname))
				{
					// A new function object is taken from the repository for every matching node.
					JCO.Function perfvalue  = createFunction("BAPI_SYSTEM_MTE_GETPERFCURVAL");
					
					if(perfvalue==null)
					{
						System.out.println("BAPI_SYSTEM_MTE_GETPERFCURVAL function not found in SAP");
						// Skips only this node; the remaining rows are still examined.
						continue;
					}
					JCO.ParameterList inp = perfvalue.getImportParameterList();
					JCO.Structure tid = inp.getStructure("TID");
					// Copies the identifying columns of the current row into TID, so the setRow
					// above must come first.
					formTID(monlist,tid);
					inp.setValue(connectionProps.getProperty("username"),"EXTERNAL_USER_NAME");
					mConnection.execute(perfvalue);

					JCO.Structure returnStructure1 = perfvalue.getExportParameterList().getStructure("RETURN");
					if(!returnStructure1.getString("TYPE").equals("") && !returnStructure1.getString("TYPE").equals("S"))
					{
						// This is an Exception
						System.out.println("Error message while retrieving current perf value "+returnStructure1.getString("MESSAGE"));
						continue;
					}		
					JCO.Structure curvalue = perfvalue.getExportParameterList().getStructure("CURRENT_VALUE");
					// Only ALRELEVVAL is kept from CURRENT_VALUE.
					double value = curvalue.getDouble("ALRELEVVAL");	
					putValue(toret,mtmcname,objectname,shortname,value);	
				}
			}
		}
		catch(Exception e)
		{
			System.out.println("SAP DataCollection : Error while getting data for server "+connectionProps.getProperty("host")+". For treeNode: "+monitorname+" -> tree element: "+setname+" -> counters: "+Arrays.asList(counters)+" . The data from the SAP server : "+monlist+"\n The error is "+e.getMessage());
		}
		return toret;
	}
	
	
	/**
	 * Collects values for a caller-chosen selection. counters maps a tree path such as "Monitor ->
	 * Element" to a map from attribute short name to the caller's attribute id. Log (class 101)
	 * and status (class 102) attributes are fetched one at a time as they are met, while
	 * performance (class 100) attributes are queued in PERF_NODES and read in one batch after the
	 * loop. Each result map has attributeid, class, value, timeinmillis and severity, and log and
	 * status results also carry name.
	 */
	public List<Map<String,String>> getCustomPerfValue(String setname,Map counters) throws Exception
	{
		
		List<Map<String,String>> toret = new ArrayList<Map<String,String>>();
		
	try
	{
		//cache the data so that the times of calling the method is decreased
		Map monitornames = new HashMap();
		Map monEleList = new HashMap();
		// Maps each queued node's MTUID to the caller's attribute id, because batch results are
		// matched back to attributes only by MTUID.
		Map<String,String> uidattributeidmapper = new HashMap<String,String>();
		// Becomes true once any class 100 node is queued; the batch call runs only when it is
		// true.
		boolean perfattributepresent = false;

		// One function object serves the whole batch, and every queued node becomes a row of its
		// PERF_NODES table.
		JCO.Function perfvalue  = createFunction("BAPI_SYSTEM_MT_GETPERFDATA");
		
		JCO.ParameterList perfinptab = null;
		JCO.Table perfparatable = null;
		if(perfvalue==null)
		{
			System.out.println("SAP_CCMS DataCollection : BAPI_SYSTEM_MT_GETPERFDATA function not found in SAP");
		}
		else
		{
			JCO.ParameterList perfinp = perfvalue.getImportParameterList();
			perfinp.setValue(connectionProps.getProperty("username"),"EXTERNAL_USER_NAME");
			
			//populte the data which is constant
			perfinptab = perfvalue.getTableParameterList();
			perfparatable = perfinptab.getTable("PERF_NODES");
		}
		
		// The log and status functions are also reused for every attribute; their TID structure is
		// overwritten for each node before each execute.
		JCO.Function getLog  = createFunction("BAPI_SYSTEM_MTE_GETMLCURVAL");
		
		JCO.Structure logtid = null;
		if(getLog==null)
		{
			System.out.println("SAP_CCMS DataCollection : BAPI_SYSTEM_MTE_GETMLCURVAL function not found in SAP");
		}
		else
		{
			JCO.ParameterList loginp = getLog.getImportParameterList();
			loginp.setValue(connectionProps.getProperty("username"),"EXTERNAL_USER_NAME");
			logtid = loginp.getStructure("TID");	
		}
		
		
		JCO.Function getstatus  = createFunction("BAPI_SYSTEM_MTE_GETSMVALUE");
		
		JCO.Structure stattid = null;
		if(getstatus==null)
		{
			System.out.println("SAP_CCMS DataCollection : BAPI_SYSTEM_MTE_GETSMVALUE function not found in SAP");
		}
		else
		{
			JCO.ParameterList statinp = getstatus.getImportParameterList();
			statinp.setValue(connectionProps.getProperty("username"),"EXTERNAL_USER_NAME");
			stattid = statinp.getStructure("TID");
		}
		
				
		Iterator<String> it = counters.keySet().iterator();
		while(it.hasNext())
		{	
			try
			{
				String keyname = it.next();
				String monitor = keyname;
				// The text before the first " ->" is the monitor name, and a key without an arrow
				// is itself the monitor name. For example, "Buffers -> Program" uses the monitor
				// "Buffers".
				if (keyname.indexOf(" ->") != -1) 
				{
					monitor = keyname.substring(0, keyname.indexOf(" ->"));
				}
				// Maps each attribute short name to the id written into its result.
				Map<String,String> attributeslist = (Map) counters.get(keyname);
				if(monitornames.containsKey(monitor))
				{
					monEleList = (Map) monitornames.get(monitor);
				}
				else
				{
					monEleList = getCCMSMonitorTreeElements(setname,monitor);
					monitornames.put(monitor,monEleList);
				}
				// The same map holds the raw tree table under "monElementList" alongside the path
				// keys, and each element's saved row number refers to this table.
				JCO.Table monlist = (JCO.Table) monEleList.get("monElementList");
				// Null when the key matches no built path, or when that path has no class 100 to
				// 102 attributes; the key is then skipped without a message.
				List attrlist = (List) monEleList.get(keyname);
				if(attrlist!=null)
				{
					
					for(int j = 0; j < attrlist.size(); j++)
					{	
						String shortname = null;
							try
							{
								Map element = (Map)attrlist.get(j);
								shortname = (String) element.get("monitorshortname");										
																
									if(attributeslist.containsKey(shortname))
									{
										// Recorded before the class is checked, so it is filled
										// for log and status nodes too, although only the batch
										// results read it.
										uidattributeidmapper.put((String) element.get("monitoruid"), attributeslist.get(shortname));
										// monitorrow is the row index saved by
										// getCCMSMonitorTreeElements; moving the cursor there lets
										// formTID copy that node's identity.
										monlist.setRow(Integer.parseInt((String) element.get("monitorrow")));
										if(element.get("monitormtclass").equals("100"))
										{
											perfattributepresent = true;
											// appendRow moves the cursor of PERF_NODES to the new
											// row, so formTID fills that row.
											perfparatable.appendRow();	
											formTID(monlist,perfparatable);
										}
										else if(element.get("monitormtclass").equals("101"))
										{
											formTID(monlist,logtid);
											mConnection.execute(getLog);
											JCO.Structure returnStructure = getLog.getExportParameterList().getStructure("RETURN");
											if(!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S"))
											{
												// This is an Exception
												System.out.println("SAP_CCMS DataCollection : Error message while retrieving Log attributes "+returnStructure.getString("MESSAGE"));										
												// Skips only this attribute, and the next element of
												// attrlist is still processed.
												continue;
											}
											JCO.Structure curvalue = getLog.getExportParameterList().getStructure("CURRENT_VALUE");
											JCO.Structure curextvalue = getLog.getExportParameterList().getStructure("XMI_MSG_EXT");
											Map<String, String> output = new HashMap<String, String>();
											output.put("attributeid", attributeslist.get(shortname));
											output.put("name", shortname);
											output.put("class", (String)element.get("monitormtclass"));				
											output.put("value", curextvalue.getString("MSG"));
											// Combines the separate date and time fields into
											// epoch milliseconds through calculateDate.
											output.put("timeinmillis", String.valueOf(calculateDate(curvalue.getDate("MSCDATE"), curvalue.getTime("MSCTIME"))));											
											output.put("severity", curvalue.getString("SEVERORIG"));
											toret.add(output);
										}
										else if(element.get("monitormtclass").equals("102"))
										{
											formTID(monlist,stattid);
											mConnection.execute(getstatus);
											JCO.Structure returnStructure = getstatus.getExportParameterList().getStructure("RETURN");
											if(!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S"))
											{
												// This is an Exception
												System.out.println("SAP_CCMS DataCollection : Error message while retrieving status attributes "+returnStructure.getString("MESSAGE"));										
												continue;
											}
											JCO.Structure curvalue = getstatus.getExportParameterList().getStructure("VALUE");
											Map<String, String> output = new HashMap<String, String>();
											output.put("attributeid", attributeslist.get(shortname));
											output.put("name", shortname);
											output.put("class", (String)element.get("monitormtclass"));							
											output.put("value", curvalue.getString("MSG"));
											output.put("timeinmillis", String.valueOf(calculateDate(curvalue.getDate("SMSGDATE"), curvalue.getTime("SMSGTIME"))));											
											output.put("severity", curvalue.getString("SMSGVALUE"));
											toret.add(output);
										}
										else
										{
											// Any class other than 100, 101 and 102 is only logged
											// and adds no result.
											System.out.println("SAP_CCMS DataCollection : Not supported of type : "+element.get("monitormtclass")+" ( only types 100 - Performance Attributes, 101 - Log Attributes & 102 - Status Attribubtes are supported as of now ) received from host: "+connectionProps.getProperty("host") + " with client: "+connectionProps.getProperty("client")+" , system number: "+ connectionProps.getProperty("systemnumber") +" & with user name: " + connectionProps.getProperty("username") + " for the monitor set "+ connectionProps.getProperty("monitorset") +" for attribute :  "+shortname);
										}									
									}
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
								System.out.println("SAP_CCMS DataCollection : Error while collecting CCMS attributes data for host: "+connectionProps.getProperty("host") + " with client: "+connectionProps.getProperty("client")+" , system number: "+ connectionProps.getProperty("systemnumber") +" & with user name: " + connectionProps.getProperty("username") + " for the monitor set "+ connectionProps.getProperty("monitorset") +" & monitor tree : " + monitor  +" for the attribute "+shortname+". The error message : " + ex.getMessage());
							}		
					}
					
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				System.out.println("SAP_CCMS DataCollection : Error while collecting CCMS attributes data for host: "+connectionProps.getProperty("host") + " with client: "+connectionProps.getProperty("client")+" , system number: "+ connectionProps.getProperty("systemnumber") +" & with user name: " + connectionProps.getProperty("username") + " for the monitor set "+ connectionProps.getProperty("monitorset") +". The error message : " + e.getMessage());
			}
		}
		try
		{
			// perfvalue is null when the batch function is absent, in which case no performance
			// attributes are read.
			if(perfattributepresent && perfvalue!=null)
			{
				mConnection.execute(perfvalue);
				JCO.Structure returnStructure = perfvalue.getExportParameterList().getStructure("RETURN");
				// An error TYPE is logged, but CURRENT_VALUES is still read below and any rows in
				// it are reported.
				if(!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S"))
				{
					// This is an Exception
					System.out.println("SAP_CCMS DataCollection : Error message while retrieving performance attributes "+returnStructure.getString("MESSAGE"));		
				}
				// Results come from the same table parameter list that carried PERF_NODES.
				JCO.Table curvalue = perfinptab.getTable("CURRENT_VALUES");
				
				for(int i=0;i < curvalue.getNumRows();i++)
				{
					try
					{
						curvalue.setRow(i);
						Map <String,String> output = new HashMap<String,String>();
						// Looks up the caller's attribute id by MTUID; a row whose MTUID was never
						// queued gets a null attributeid.
						output.put("attributeid",uidattributeidmapper.get(curvalue.getString("MTUID")));						
						output.put("class",curvalue.getString("MTCLASS"));				
						output.put("value",curvalue.getString("ALRELEVVAL"));
						output.put("timeinmillis",String.valueOf(calculateDate(curvalue.getDate("ALRELVALDT"), curvalue.getTime("ALRELVALTI"))));
						output.put("severity",curvalue.getString("LASTALSTAT"));					
						toret.add(output);
					}
					catch (Exception ex)
					{	
						ex.printStackTrace();
						System.out.println("SAP_CCMS DataCollection : Error while collecting CCMS performance attributes data for host: "+connectionProps.getProperty("host") + " with client: "+connectionProps.getProperty("client")+" , system number: "+ connectionProps.getProperty("systemnumber") +" & with user name: " + connectionProps.getProperty("username") + " for the monitor set "+ connectionProps.getProperty("monitorset") +". The error message : " + ex.getMessage());
					}	
				}		
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("SAP_CCMS DataCollection : Error while collecting CCMS performance attributes data for host: "+connectionProps.getProperty("host") + " with client: "+connectionProps.getProperty("client")+" , system number: "+ connectionProps.getProperty("systemnumber") +" & with user name: " + connectionProps.getProperty("username") + " for the monitor set "+ connectionProps.getProperty("monitorset") +". The error message : " + e.getMessage());
		}
	}
	catch(Exception exp)
	{
		exp.printStackTrace();
		System.out.println("SAP_CCMS DataCollection : Error while collecting CCMS attributes data for host: "+connectionProps.getProperty("host") + " with client: "+connectionProps.getProperty("client")+" , system number: "+ connectionProps.getProperty("systemnumber") +" & with user name: " + connectionProps.getProperty("username") + " for the monitor set "+ connectionProps.getProperty("monitorset") +". The error message : " + exp.getMessage());
	}
	return toret;
}
	
	
	/**
	 * Lists the alerts under a monitor's tree nodes and fetches the details of each one. With an
	 * empty counters array, every node of class 100, 101, 102 or 111 is queried; otherwise only
	 * nodes whose short name is listed are queried. Each alert becomes a map holding its
	 * identifying fields plus object, status, message, value and severity, which is the form
	 * completeAlerts reads.
	 */
	public ArrayList getAlerts(String setname,String monitorname,String[] counters) throws Exception
	{

		ArrayList toret = new ArrayList();
		JCO.Table monlist = getTreeNodes(setname,monitorname);
		try
			{
				// Holds the alert unique numbers already handled, so an alert reached through more
				// than one node is reported once.
				List<String> alertids = new ArrayList<String>();
				for(int i = 0; i < monlist.getNumRows(); i++)
				{
					monlist.setRow(i);
					String shortname = monlist.getString("MTNAMESHRT");
					List<String> supportedElementsType = new ArrayList<String>() ;
					supportedElementsType.add("100");
					supportedElementsType.add("101");
					supportedElementsType.add("102");
					supportedElementsType.add("111");

					// Example: with counters of length 0, a node of MTCLASS "101" is selected.
					// With counters {"Spool"}, only a node whose short name is Spool is selected,
					// whatever its class.
					if(((counters.length == 0) && (supportedElementsType.contains(monlist.getString("MTCLASS")))) || ((counters.length != 0) && (Arrays.asList(counters).contains(shortname)))) 
					{
						JCO.Function getalerts  = createFunction("BAPI_SYSTEM_MTE_GETALERTS");
						
						if(getalerts==null)
						{
							System.out.println("BAPI_SYSTEM_MTE_GETPERFCURVAL function not found in SAP");
							continue;
						}
						JCO.ParameterList inp = getalerts.getImportParameterList();
						JCO.Structure tid = inp.getStructure("TID");
						formTID(monlist,tid);
						inp.setValue(connectionProps.getProperty("username"),"EXTERNAL_USER_NAME");
						mConnection.execute(getalerts);
	
						JCO.Structure returnStructure1 = getalerts.getExportParameterList().getStructure("RETURN");
						if(!returnStructure1.getString("TYPE").equals("") && !returnStructure1.getString("TYPE").equals("S"))
						{
							// This is an Exception
							System.out.println("Error message while retrieving alerts "+returnStructure1.getString("MESSAGE"));
							continue;
						}	
					    JCO.Table alerts = getalerts.getTableParameterList().getTable("ALERTS");
						int size = alerts.getNumRows();	
								
						for(int j=0;j<size;j++)
						{
							alerts.setRow(j);
							// The duplicate check comes before the details call, so a repeated
							// alert costs no extra remote call.
							if (!alertids.contains(alerts.getString("ALUNIQNUM")))
								{
									alertids.add(alerts.getString("ALUNIQNUM"));
									
									// To get the Severity
									JCO.Function alertdetailsfn  = createFunction("BAPI_SYSTEM_ALERT_GETDETAILS");	
									if(alertdetailsfn==null)
									{
										System.out.println("BAPI_SYSTEM_ALERT_GETDETAILS function not found in SAP");
										// Skips this alert only; later rows of ALERTS are still
										// handled.
										continue;
									}
									JCO.ParameterList inp1 = alertdetailsfn.getImportParameterList();
									// Copies the identifying fields of the current ALERTS row into
									// the AID structure of the details call.
									formAID(alerts,inp1.getStructure("AID"));
									inp1.setValue("X", "GET_ACTIVE");
									inp1.setValue(connectionProps.getProperty("username"),"EXTERNAL_USER_NAME");
									mConnection.execute(alertdetailsfn);								
									JCO.Structure ret = alertdetailsfn.getExportParameterList().getStructure("RETURN");	
									if(!ret.getString("TYPE").equals("") && !ret.getString("TYPE").equals("S"))									
										{
											// This is an Exception
											System.out.println("Error message while retrieving alert details "+ret.getString("MESSAGE"));
											continue;
										}
										
									JCO.ParameterList explist = alertdetailsfn.getExportParameterList();
									JCO.Structure props = explist.getStructure("PROPERTIES");
									JCO.Structure value = explist.getStructure("VALUE");
									explist.getStructure("TIME");
									JCO.Structure ext_msg = explist.getStructure("XMI_EXT_MSG");
									
									// The keys ALSYSID through DUMMYALIGN, ALERTDATE and ALERTTIME
									// carry the alert identity that completeAlerts copies into its
									// acknowledge table.
									HashMap data = new HashMap();
									data.put("ALSYSID", alerts.getString("ALSYSID"));
									data.put("MSEGNAME", alerts.getString("MSEGNAME"));
									data.put("ALUNIQNUM", alerts.getString("ALUNIQNUM"));
									data.put("ALINDEX", alerts.getString("ALINDEX"));
									data.put("ALERTDATE", alerts.getDate("ALERTDATE"));
									data.put("ALERTTIME", alerts.getDate("ALERTTIME"));
									data.put("DUMMYALIGN", alerts.getString("DUMMYALIGN"));
									data.put("SHORTNAME", props.getString("SHORTNAME"));
									data.put("OBJECTNAME", props.getString("OBJECTNAME"));
									data.put("ALSTATUS", props.getInt("ALSTATUS"));
									data.put("MSG", ext_msg.getString("MSG"));
									data.put("VALUE", value.getInt("VALUE"));
									data.put("SEVERITY", value.getInt("SEVERITY"));
																
									toret.add(data);
								}
						}
					}					
				}
				
			}
			catch(Exception e)
			{
				System.out.println("SAP DataCollection : Error while getting data for server "+connectionProps.getProperty("host")+". For treeNode: "+monitorname+" -> tree element: "+setname+" -> counters: "+Arrays.asList(counters)+" . The data from the SAP server : "+monlist+"\n The error is "+e.getMessage());
			}
		
		return toret;
	}
	
	/**
	 * Acknowledges all given alerts in one call and writes each returned row's RC and RC_TEXT back
	 * into the matching alert map. Every map needs the identity keys set by getAlerts. Returns
	 * null when the acknowledge function is absent, and otherwise returns the same list it was
	 * given.
	 */
	public ArrayList completeAlerts(ArrayList alerts) throws Exception
	{	
		JCO.Function function  = createFunction("BAPI_SYSTEM_ALERT_ACKNOWLEDGE");
		if(function==null)
			{
				System.out.println("BAPI_SYSTEM_ALERT_ACKNOWLEDGE function not found in SAP");
				return null;
			}
		JCO.ParameterList inplist = function.getTableParameterList();
		JCO.Table input = inplist.getTable("BAPIAID_TBL");

		int size = alerts.size();
		for(int i = 0;i < size; i++)
		{
			HashMap alert = (HashMap)alerts.get(i);
			// appendRow positions the cursor on the new row, so the setValue calls that follow
			// fill it.
			input.appendRow();
						
			input.setValue((String)alert.get("ALSYSID"),"ALSYSID");
			input.setValue((String)alert.get("MSEGNAME"),"MSEGNAME");
			input.setValue((String)alert.get("ALUNIQNUM"),"ALUNIQNUM");
			input.setValue((String)alert.get("ALINDEX"),"ALINDEX");
			input.setValue((String)alert.get("DUMMYALIGN"),"DUMMYALIGN");
			input.setValue((Date)alert.get("ALERTDATE"),"ALERTDATE");
			input.setValue((Date)alert.get("ALERTTIME"),"ALERTTIME");
		}
		
		function.getImportParameterList().setValue(connectionProps.getProperty("username"),"EXTERNAL_USER_NAME");
		
		mConnection.execute(function);
		JCO.Structure ret = function.getExportParameterList().getStructure("RETURN");
		
		System.out.println("CompleteAlert : returntype="+ret.getString("TYPE")+
							"  Message="+ret.getString("MESSAGE")+"  ID="+ret.getString("ID"));
			
		// An error TYPE is only logged; the per-alert codes are still copied below.
		if(!ret.getString("TYPE").equals("") && !ret.getString("TYPE").equals("S"))
		{
			// This is an Exception
			System.out.println("Error message while completing alerts "+ret.getString("MESSAGE"));
		}
		
	    // Row j of the returned table is written into alerts.get(j). Results are therefore matched
	    // to alerts by position, which relies on the returned rows keeping the order in which they
	    // were appended.
	    JCO.Table returnTable = function.getTableParameterList().getTable("BAPIAID_TBL");
		int size1 = returnTable.getNumRows();
		for(int j=0;j<size1;j++)
		{
			returnTable.setRow(j);
			((HashMap)alerts.get(j)).put("RC", returnTable.getValue("RC"));
			((HashMap)alerts.get(j)).put("RC_TEXT", returnTable.getValue("RC_TEXT"));
		}
		return alerts;
	}
	
	/**
	 * Works like getPerfValue, but reads each listed node's status through the status call and
	 * stores its SMSGVALUE as the value. Unlike getPerfValue, it has no catch, so exceptions reach
	 * the caller.
	 */
	public HashMap getStatus(String setname,String monitorname,String[] counters) throws Exception
	{
		HashMap toret = new HashMap();
		JCO.Table monlist = getTreeNodes(setname,monitorname);
		
		for(int i = 0; i < monlist.getNumRows(); i++)
		{
			monlist.setRow(i);
			String mtmcname = monlist.getString("MTMCNAME");
			String objectname = monlist.getString("OBJECTNAME");		
			String shortname = monlist.getString("MTNAMESHRT");

			if(Arrays.asList(counters).contains(shortname))
			{
				JCO.Function getstatus  = createFunction("BAPI_SYSTEM_MTE_GETSMVALUE");
						
				if(getstatus==null)
				{
					System.out.println("BAPI_SYSTEM_MTE_GETSMVALUE function not found in SAP");
					continue;
				}
				JCO.ParameterList inp = getstatus.getImportParameterList();
				JCO.Structure tid = inp.getStructure("TID");
				formTID(monlist,tid);
				inp.setValue(connectionProps.getProperty("username"),"EXTERNAL_USER_NAME");
				mConnection.execute(getstatus);
							
				JCO.Structure returnStructure1 = getstatus.getExportParameterList().getStructure("RETURN");
				if(!returnStructure1.getString("TYPE").equals("") && !returnStructure1.getString("TYPE").equals("S"))
				{
					// This is an Exception
					System.out.println("Error message while retrieving alerts "+returnStructure1.getString("MESSAGE"));
					continue;
				}		
				JCO.Structure value = getstatus.getExportParameterList().getStructure("VALUE");
				int severity = value.getInt("SMSGVALUE");
				
				// The int severity is widened to double for putValue, so the stored values are
				// Doubles; a severity of 2, for example, is stored as 2.0.
				putValue(toret,mtmcname,objectname,shortname,severity);
			}
		}
		return toret;
	}
	
	
	
	/**
	 * Fetches the full node table of one monitor within a monitor set. Returns null when the
	 * function is absent or RETURN reports an error, so callers receive either the TREE_NODES
	 * table or null.
	 */
	private JCO.Table getTreeNodes(String setname,String monitorname) throws Exception
	{
		JCO.Function function  = createFunction("BAPI_SYSTEM_MON_GETTREE");
		if(function==null)
		{
			System.out.println("BAPI_SYSTEM_MON_GETTREE function not found in SAP");
			return null;
		}
		JCO.ParameterList inplist = function.getImportParameterList();

		JCO.Structure input = inplist.getStructure("MONITOR_NAME");

		input.setValue(setname,"MS_NAME");
		input.setValue(monitorname,"MONI_NAME");
		inplist.setValue(connectionProps.getProperty("username"),"EXTERNAL_USER_NAME");
		mConnection.execute(function);		

		JCO.Structure returnStructure = function.getExportParameterList().getStructure("RETURN");
		if(!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S"))
		{
			// This is an Exception
			System.out.println("Error message while retrieving monitor names "+returnStructure.getString("MESSAGE"));
			return null;
		}

		JCO.Table monlist = function.getTableParameterList().getTable("TREE_NODES");

		
		return monlist;		
	}
	
	/**
	 * Returns the names of the monitor sets, sorted. It returns null on a missing function or an
	 * error TYPE, and the names gathered so far when an exception is caught.
	 */
	public List<String> getCCMSMonitorSets()
	{
		List<String> monitorsets = new ArrayList<String>();
		try
		{
			JCO.Function function  = createFunction("BAPI_SYSTEM_MS_GETLIST");

			if(function==null)
			{
				System.out.println("SAP_CCMS DataCollection : BAPI_SYSTEM_MS_GETLIST function not found in SAP");
				return null;
			}

			JCO.ParameterList input = function.getImportParameterList();
			input.setValue(connectionProps.getProperty("username"),"EXTERNAL_USER_NAME");
			mConnection.execute(function);

			JCO.Structure returnStructure = function.getExportParameterList().getStructure("RETURN");
			if(!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S"))
			{
				// This is an Exception
				System.out.println("SAP_CCMS DataCollection : Error message while retrieving monitor set names "+returnStructure.getString("MESSAGE"));
				return null;
			}
			
			JCO.Table monlist = function.getTableParameterList().getTable("MONITOR_SETS");
			for(int i=0;i<monlist.getNumRows();i++)
			{
				monitorsets.add(monlist.getString("NAME"));
				monlist.nextRow();
			}
			// Sorted into natural string order, so the result does not follow the server's row
			// order.
			Collections.sort(monitorsets);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("SAP_CCMS DataCollection : Error occured in listing the monitor sets for host: "+connectionProps.getProperty("host") + " with client: "+connectionProps.getProperty("client")+" , system number: "+ connectionProps.getProperty("systemnumber") +" & with user name: " + connectionProps.getProperty("username") +". Error message received : "+e.getMessage());
		}
		
		return monitorsets;
	}
	
	/**
	 * Lists the monitor names in the set named by the monitorset property, sorted. Returns null on
	 * a missing function or an error TYPE, and the names gathered so far when an exception is
	 * caught.
	 */
	public List<String> getCCMSMonitors()
	{
		List<String> monitors = new ArrayList<String>();
		try
		{
			JCO.Function function  = createFunction("BAPI_SYSTEM_MON_GETLIST");

			if(function==null)
			{
				System.out.println("SAP_CCMS DataCollection : BAPI_SYSTEM_MON_GETLIST function not found in SAP");
				return null;
			}
			
			JCO.ParameterList input = function.getImportParameterList();
			// The set name is passed as a BAPIMSNAME structure built here from the repository's
			// definition, so connect must have created mRepository.
			IMetaData metaData = mRepository.getStructureDefinition("BAPIMSNAME");
			JCO.Structure struct = new JCO.Structure(metaData);
			struct.setValue(connectionProps.getProperty("monitorset"), "NAME");
			input.setValue(struct,"MONI_SET_NAME");
			input.setValue(connectionProps.getProperty("username"),"EXTERNAL_USER_NAME");
			mConnection.execute(function);

			JCO.Structure returnStructure = function.getExportParameterList().getStructure("RETURN");
			if(!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S"))
			{
				// This is an Exception
				System.out.println("SAP_CCMS DataCollection : Error message while retrieving monitor names : "+returnStructure.getString("MESSAGE"));
				return null;
			}
			
			JCO.Table monlist = function.getTableParameterList().getTable("MONITOR_NAMES");
			for(int i=0;i<monlist.getNumRows();i++)
			{
				monlist.setRow(i);
				monitors.add(monlist.getString("MONI_NAME"));
			}
			Collections.sort(monitors);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("SAP_CCMS DataCollection : Error occured in listing the monitors in monitor set "+connectionProps.getProperty("monitorset")+" for host: "+connectionProps.getProperty("host") + " with client: "+connectionProps.getProperty("client")+" , system number: "+ connectionProps.getProperty("systemnumber") +" & with user name: " + connectionProps.getProperty("username")+". Error message received : "+e.getMessage());
		}
		
		return monitors;
	}
	
	/**
	 * Turns one monitor's tree into a map from readable path to that path's attribute nodes, with
	 * the raw table stored under "monElementList". Rows are walked in table order while idnames
	 * maps each node index (ALIDXINTRE) to its path. A row whose parent is known either extends
	 * the parent's path (ordinary nodes) or, for classes 100 to 102, joins the attribute list
	 * under the parent's path. Each attribute entry keeps its short name, class, MTUID and row
	 * number, which getCustomPerfValue uses to reposition the table.
	 */
	public Map getCCMSMonitorTreeElements(String monitorset,String monitors)
	{
		//Map of monitor name to the list of monitorElements
		Map monitorslist = new TreeMap();
		try
		{
			JCO.Table monElementList = getTreeNodes(monitorset,monitors); 
			Map<String,String> idnames = new HashMap<String,String>(); 
			for(int i = 0; i < monElementList.getNumRows(); i++)
			{
				monElementList.setRow(i);	
				// A parent index not yet in idnames makes the row the start of a path. Under
				// parent 0 the path is named after the monitor, otherwise after the row's own
				// short name. The walk thus relies on parents coming before their children in the
				// table.
				if(!idnames.containsKey(monElementList.getString("ALPARINTRE")))
				{
					if(monElementList.getInt("ALPARINTRE") == 0)
					{
						idnames.put(monElementList.getString("ALIDXINTRE"),monitors);
					}
					else
					{
						idnames.put(monElementList.getString("ALIDXINTRE"),monElementList.getString("MTNAMESHRT"));
					}
				}
				else
				{
					// Example for monitor "Buffers": a root row with index 1 and parent 0 maps 1
					// to "Buffers". An ordinary row with index 2, parent 1 and short name
					// "Program" maps 2 to "Buffers -> Program". A class 100 row with parent 2 and
					// short name "HitRatio" is then listed under "Buffers -> Program".
					StringBuilder sb = new StringBuilder(idnames.get(monElementList.getString("ALPARINTRE")));
					if(monElementList.getInt("MTCLASS") == 100 || monElementList.getInt("MTCLASS") == 101 || monElementList.getInt("MTCLASS") == 102)
					{	
						List attrlist = new ArrayList();
						Map <String,String> oldele = new HashMap<String,String>();
						if(monitorslist.containsKey(sb.toString()))
						{
							attrlist = (List ) monitorslist.get(sb.toString());
							// The duplicate test below compares only against the values of the
							// first element stored for this path.
							oldele = (Map <String,String>) attrlist.get(0);
						}
						// A short name already present among the first element's values is not
						// added again.
						if(!oldele.containsValue(monElementList.getString("MTNAMESHRT")))
						{
							Map <String,String> ele = new HashMap<String,String>();
							ele.put("monitorshortname", monElementList.getString("MTNAMESHRT"));
							ele.put("monitormtclass",monElementList.getString("MTCLASS"));
							ele.put("monitoruid", monElementList.getString("MTUID"));
							// Records the current table row index, which getCustomPerfValue later
							// passes to setRow.
							ele.put("monitorrow",String.valueOf(monElementList.getRow()));	
							attrlist.add(ele);
							monitorslist.put(sb.toString(), attrlist);
						}
					}
					else if(monElementList.getInt("MTCLASS") == 111)
					{
						// class 111 elements are skipped
					}
					else
					{	
						// For an OperatingSystem node of class 50 directly under index 1, the path
						// segment uses MTMCNAME instead of the short name.
						if(monElementList.getString("MTNAMESHRT").equalsIgnoreCase("OperatingSystem") && monElementList.getInt("MTCLASS") == 50 && monElementList.getInt("ALPARINTRE") == 1)
						{
							sb.append(" -> "+monElementList.getString("MTMCNAME"));
						}
						else
						{
							sb.append(" -> "+monElementList.getString("MTNAMESHRT"));
						}
						// Stores the extended path under this node's own index, so its children
						// append to it.
						idnames.put(monElementList.getString("ALIDXINTRE"),sb.toString());	
					}						
				}
			}
			// Stored after the walk under the fixed key that getCustomPerfValue reads back.
			monitorslist.put("monElementList",monElementList);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("SAP_CCMS DataCollection : Error occured in listing the monitors in monitor set "+connectionProps.getProperty("monitorset")+" for host: "+connectionProps.getProperty("host") + " with client: "+connectionProps.getProperty("client")+" , system number: "+ connectionProps.getProperty("systemnumber") +" & with user name: " + connectionProps.getProperty("username")+". Error message received : "+e.getMessage());
		}		
		return monitorslist;
	}
	
	/**
	 * Needs a prior successful connect, since mConnection is only set there.
	 */
	public void close()
	{
		mConnection.disconnect();
	}
	
	/**
	 * Looks up the function template by the upper-cased name in the repository, returning a new
	 * function object, or null when there is no template. Any lookup exception is replaced by a
	 * generic exception with a fixed message, so the original cause is not passed on.
	 */
	public JCO.Function createFunction(String name) throws Exception
	{
		
		 try
		 {			
			 IFunctionTemplate ft=mRepository.getFunctionTemplate(name.toUpperCase());
			 if(ft==null)
			 {
				 return null;
			}
			 return ft.getFunction();
		 }
		 catch (Exception ex)
		 {
			throw new Exception("Problem retrieving JCO.Function object.");
		}
	}
	
	/**
	 * Stores a value flat under its short name when mtmcname has no underscore, and otherwise
	 * nested as host, then object name, then short name. The host is the part before the first
	 * underscore when there are at most two underscores, and otherwise everything before the
	 * second-to-last one. For example, "host1_SID_00" gives host1 and "my_host_SID_00" gives
	 * my_host. A repeated short name under the same host and object overwrites the earlier value.
	 */
	private void putValue(HashMap toret,String mtmcname,String objectname,String shortname,double value )
	{
		
				if(mtmcname.indexOf("_")!=-1)
				{
					String hostname = "";
					// Counts underscores by removing every other character; "my_host_SID_00"
					// leaves "___", a length of 3.
					if(mtmcname.replaceAll("[^_]","").length() > 2)
					{
						// The inner lastIndexOf finds the last underscore, and the outer one
						// searches before it for the second-to-last.
						hostname = mtmcname.substring(0,mtmcname.lastIndexOf("_",mtmcname.lastIndexOf("_")-1));	
						
					}
					else
					{
						hostname = mtmcname.substring(0,mtmcname.indexOf("_"));		
						
					}
					HashMap hostdata = (HashMap)toret.get(hostname);
					if(hostdata==null)
					{
						hostdata = new HashMap();
						toret.put(hostname,hostdata);
					}
					HashMap data = (HashMap)hostdata.get(objectname);
					if(data==null)
					{
						data = new HashMap();										
						hostdata.put(objectname,data);
					}
					
					data.put(shortname,value);
					
				}
				else
				{
					toret.put(shortname,value);
				}
			
	}
	
	/**
	 * Copies the seven identifying columns of the current monlist row into a TID structure; the
	 * caller must position the cursor first.
	 */
	private void formTID(JCO.Table monlist, JCO.Structure tid)
	{
		tid.setValue(monlist.getString("MTSYSID"),"MTSYSID");
		tid.setValue(monlist.getString("MTMCNAME"),"MTMCNAME");
		tid.setValue(monlist.getString("MTNUMRANGE"),"MTNUMRANGE");
		tid.setValue(monlist.getString("MTUID"),"MTUID");
		tid.setValue(monlist.getString("MTCLASS"),"MTCLASS");
		tid.setValue(monlist.getString("MTINDEX"),"MTINDEX");
		tid.setValue(monlist.getString("EXTINDEX"),"EXTINDEX");		
	}
	
	/**
	 * Fills the current row of a parameter table instead; it is used for the batched PERF_NODES
	 * rows, after appendRow.
	 */
	private void formTID(JCO.Table monlist, JCO.Table tid)
	{
		tid.setValue(monlist.getString("MTSYSID"),"MTSYSID");
		tid.setValue(monlist.getString("MTMCNAME"),"MTMCNAME");
		tid.setValue(monlist.getString("MTNUMRANGE"),"MTNUMRANGE");
		tid.setValue(monlist.getString("MTUID"),"MTUID");
		tid.setValue(monlist.getString("MTCLASS"),"MTCLASS");
		tid.setValue(monlist.getString("MTINDEX"),"MTINDEX");
		tid.setValue(monlist.getString("EXTINDEX"),"EXTINDEX");		
	}
	
	/**
	 * Copies an alert's identifying fields from the current row of an ALERTS table into the AID
	 * structure used by the details call.
	 */
	private void formAID(JCO.Table monlist, JCO.Structure aid)
	{
		aid.setValue(monlist.getString("ALSYSID"),"ALSYSID");
		aid.setValue(monlist.getString("MSEGNAME"),"MSEGNAME");
		aid.setValue(monlist.getString("ALUNIQNUM"),"ALUNIQNUM");
		aid.setValue(monlist.getString("ALINDEX"),"ALINDEX");
		aid.setValue(monlist.getDate("ALERTDATE"),"ALERTDATE");
		aid.setValue(monlist.getDate("ALERTTIME"),"ALERTTIME");
		aid.setValue(monlist.getString("DUMMYALIGN"),"DUMMYALIGN");
	}
	
	/**
	 * Prints every field of a record as name : value : class, with an empty class name for a null
	 * value.
	 */
	private void printFields(JCO.Record record)
	{
		System.out.println("Fields in "+record.getName());
		int len = record.getFieldCount();
		for(int j=0;j<len;j++)
		{
			String name = record.getName(j);
			Object value = record.getValue(record.getName(j));
			String classname = (value!=null)?value.getClass().getName():"";
			System.out.println(name+" : "+value+" : "+classname);
		}
		System.out.println();
	}
	
	/**
	 * Prints a title line and then each key : value pair in the map's iteration order.
	 */
	private static void printMap(String title, HashMap map)
	{
		System.out.println("\n"+title);
		Iterator iter = map.keySet().iterator();
		while(iter.hasNext())
		{
			Object key = iter.next();
			Object value = map.get(key);
			System.out.println(key+" : "+value);
		}
	}
	
	/**
	 * Sums the total and used space over all drives and returns the used share as a whole
	 * percentage. Each drive map needs Double values under Freespace and Percentage_Used. For
	 * example, drives with free 40 at 60 percent and free 10 at 50 percent give totals 100 and 20
	 * and used space 60 and 10, so the result is 70/120, which is 58.
	 */
	private static int calculateDiskUtilization(HashMap diskdata)
	{
		Iterator iter = diskdata.keySet().iterator();
		double totalspace = 0, usedspace = 0;
		while(iter.hasNext())
		{
			String drivename = (String)iter.next();			
			HashMap drivedata = (HashMap)diskdata.get(drivename);
			double free = (Double)drivedata.get("Freespace");
			double usedper = (Double)drivedata.get("Percentage_Used");
			// Free space is (100 - used percent) of the total, so total = 100 * free / (100 - used
			// percent); 40 free at 60 percent gives 100.
			double total = (100.0*free)/(100.0-usedper);
			double used = (usedper*total)/100.0;
			totalspace += total;
			usedspace += used;
		}
		// The int cast truncates, so 58.33 becomes 58.
		return (int)((usedspace/totalspace)*100);	
	}
	
	/**
	 * Joins the day, time and returns the date values in milliseconds
	 **/
	private long calculateDate(Date day, Date time)
	{
		// Each Calendar starts at the current time, so when day or time is null the result is the
		// current time.
		Calendar cday = Calendar.getInstance();
		Calendar ctime = Calendar.getInstance();
		Calendar date = Calendar.getInstance();
		
		try
		{
			if(day!=null && time!=null)
			{
			cday.setTime(day);
			ctime.setTime(time);
			// Year, month and day come from day; hour, minute, second and millisecond come from
			// time, all in the default time zone.
			date.set(Calendar.YEAR, cday.get(Calendar.YEAR));
			date.set(Calendar.MONTH, cday.get(Calendar.MONTH));
			date.set(Calendar.DATE, cday.get(Calendar.DATE));
			date.set(Calendar.HOUR_OF_DAY, ctime.get(Calendar.HOUR_OF_DAY));
			date.set(Calendar.MINUTE, ctime.get(Calendar.MINUTE));
			date.set(Calendar.SECOND, ctime.get(Calendar.SECOND));
			date.set(Calendar.MILLISECOND, ctime.get(Calendar.MILLISECOND));
			}
		}
		catch(Exception e)
		{
			System.out.println("SAP_CCMS DataCollection : Error occured while calculating the date");
			e.printStackTrace();
		}
		return date.getTimeInMillis();
	}
	
	/**
	 * Command-line check that takes host, system number, client, user name and password, plus an
	 * optional language. It connects and logs on, queries fixed monitor template names, and prints
	 * each result and the elapsed milliseconds.
	 */
	public static void main(String[] args) throws Exception
	{
		if(args.length < 5)
		{
			System.out.println("Usage : SAPDebug.bat <host> <system number> <client> <username> <password> <language>");
			System.out.println("Optional Arguments : language");
			return;
		}

		Properties p = new Properties();
		p.setProperty("host",args[0]);
		p.setProperty("systemnumber",args[1]);
		p.setProperty("client",args[2]);
		p.setProperty("username",args[3]);
		p.setProperty("password",args[4]);

		if ( args.length == 6 ) {
			p.setProperty( "language" , args[5]);
		}
		else {
			// An empty language is passed when the sixth argument is missing.
			p.setProperty( "language" , "" );
		}
		
		long start = System.currentTimeMillis();
		CCMSQueryHandler handler = null;

		handler = new CCMSQueryHandler(p);

		boolean loggedin = false;
		try{
			handler.connect();
			loggedin = handler.logon();	
		}
		catch(Exception e)
		{
			// getError tells a communication failure apart from a logon failure; any other failure
			// prints nothing extra before returning.
			int error = handler.getError();
			if(error == CCMSQueryHandler.COMMUNICATION_ERROR)
				System.out.println("\nUnable to establish connection with the SAP system. Check if SAP is running in the specified host.");
			else if(error == CCMSQueryHandler.LOGON_FAILURE)
				System.out.println("\nUnable to establish connection with the SAP system. Check if the User Name and Password is correct.");
			return;
		}
		try{
		// The queries run only after a successful logon, and each block has its own catch, so one
		// failing monitor does not stop the rest.
		if(loggedin)
		{
			try
			{
				//**********Getting the Backgroud Information	
				String[] bginfo={"SystemWideQueueLength","SystemWideFreeBPWP","Utilisation","NumberOfWpBTC","ErrorsInWpBTC","ErrorFreqInWpBTC","EndedWpBTC","ServerSpecificQueueLength"};
				HashMap bgmap = handler.getPerfValue("SAP CCMS Monitor Templates","Background Processing",bginfo);
				printMap("Background Data ",bgmap);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			try
			{
	
			//****************Getting the Buffer Info
				String[]  buffinfo={"DirectoryUsed","SpaceUsed","HitRatio","Swap"};
				HashMap buffMap=handler.getPerfValue("SAP CCMS Monitor Templates","Buffers",buffinfo);
				printMap("Buffer Data",buffMap);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				//**************** Getting the Dialog Overview
				String dinfo[]={"FrontEndNetTime"};
				HashMap dmap=handler.getPerfValue("SAP CCMS Monitor Templates","Dialog Overview",dinfo);
				
				dinfo = new String[] {"FrontendResponseTime","ResponseTime","QueueTime","Load+GenTime","DBRequestTime","UsersLoggedIn"};
				HashMap dmap1=handler.getPerfValue("SAP CCMS Monitor Templates", "Dialog per Application Server",dinfo);
							
				// Merges the per-server dialog values into the overview map under each host's
				// "Dialog" object, so both results must share host keys.
				Iterator i = dmap.keySet().iterator();
				while(i.hasNext())
				{		
					String host = (String)i.next();
					((HashMap)((HashMap)dmap.get(host)).get("Dialog")).putAll((HashMap)((HashMap)dmap1.get(host)).get("Dialog"));
				}
				printMap( "Dialog Overview Data",dmap);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			try
			{
				//****************Getting the Enqueue Info
						
				String[]einfo={"Enqueue Requests","Enqueue Request Rejects","Enqueue Request Errors","Dequeue Requests","Dequeue Request Errors","DequeueAll Requests","CleanUp Requests","Backup Requests","Reporting Requests","Owner Names Actual Utilisation","Granule Arguments Actual Utilisation","Granule Entries Actual Utilisation","Update Queue Actual","Recent Lock Time (per minute)","Recent Lock Wait Time (per minute)","Recent Server Time (per minute)", "EnqueueFreq"};
				HashMap enqMap=handler.getPerfValue("SAP CCMS Monitor Templates","Enqueue",einfo);
				printMap("Enqueue Data",enqMap);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			try
			{
	        	//****************Getting the OS Info
				String[] osinfo={"R3RollUsed","EsAct","HeapAct","CPU_Utilization","Page_In","Page_Out"};
				HashMap osMap=handler.getPerfValue("SAP CCMS Monitor Templates","Performance Overview",osinfo);
				osinfo = new String[] {"Freespace","Percentage_Used"};
				HashMap osMap1 = handler.getPerfValue("SAP CCMS Monitor Templates","Operating System",osinfo);
				printMap("OS Data",osMap);
				printMap("OS Data 1 ",osMap1);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			try
			{
	
				//****************Getting the Spool Info
				String spoolinfo[]={"Utilisation","NumberOfWpSPO","ErrorsInWpSPO","ErrorFreqInWpSPO","EndedWpSPO","QueueLength","ServiceQueue","ServiceQueuePriv","ServiceQueuePages","DeviceCacheUsed","DeviceCacheFixed","HostspoolListUsed"};
				HashMap spoolMap=handler.getPerfValue("SAP CCMS Monitor Templates","Spool System",spoolinfo);
				printMap("Spool Data",spoolMap);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			try
			{
	
				//****************Getting the Syslog Info
				String syslogINFO[]={"SyslogFreq"};
				HashMap syslogMap=handler.getPerfValue("SAP CCMS Monitor Templates","Syslog",syslogINFO);
				printMap("Syslog Data ",syslogMap);
	
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			try
			{
				String[] alrt={"Shortdumps","AbortedJobs","AbapErrorInUpdate","BasisSystem","Database","CCMS","Background","Communication","Spool","Security","TransportSystem","BatchInput","Applications","Customer","Miscellaneous"};
				
				// Only the alert count is printed; the alert maps are not used further here.
				ArrayList alerts = handler.getAlerts("SAP CCMS Monitor Templates","Entire System",alrt);
				System.out.println("Alert Count = "+alerts.size());
			}	
			catch(Exception e)
			{
				e.printStackTrace();
			}

			String[] oscolstatus = {"State"};
			try
			{
				HashMap status = handler.getStatus("SAP CCMS Monitor Templates","Operating System",oscolstatus);
				printMap("OS COLLECTOR STATUS ",status);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// logoff runs only on the logged-in path, while close in the finally block runs
			// whether or not logon succeeded.
			handler.logoff();
			}
		}
		finally
		{
			handler.close();
		}

		long end = System.currentTimeMillis();
		// Elapsed milliseconds from before connect until after close.
		System.out.println("Total time for data collection "+(end-start));
	}
}
