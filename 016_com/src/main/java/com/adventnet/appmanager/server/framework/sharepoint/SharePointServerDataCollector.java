/*
 * Gathers health and performance data from a Windows host over WMI and turns it into one text
 * report made of key=value lines and tables whose columns are split by tab and pipe. callMain
 * drives a run: it builds the service table first, then calls each statistics method in a fixed
 * order. Each statistics method pairs a WMI performance-class query with a map from property names
 * to localized labels and passes both to WMIDataCollector. Every section result is a HashMap that
 * callMain reads for its "ErrorMsg" and "toappend" entries. CheckAuthentication is a separate
 * credential probe. The table methods write "tablename" into the shared Properties, so they must
 * run one at a time.
 */
package com.adventnet.appmanager.server.framework.sharepoint;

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
 * Has no fields, so every method builds its own WMIDataCollector and takes its host, user name and
 * password only from the Properties argument.
 */
public class SharePointServerDataCollector implements CustomDCInf
{
		
	/**
	 * Entry point for a manual run: the first three arguments are the host, the user name and the
	 * password, and fewer than three throws ArrayIndexOutOfBoundsException. It prints the whole
	 * report from callMain.
	 */
	public static void main(String args[])
	{
		
		Properties props = new Properties();
		props.setProperty("HostName",args[0]);
		props.setProperty("UserName",args[1]);
		props.setProperty("Password",args[2]);
		SharePointServerDataCollector test = new SharePointServerDataCollector();
		System.out.println(test.callMain(props));
	}

	/**
	 * Checks credentials by running one small WMI query for the _Total processor instance and
	 * looking only at whether an ErrorMsg came back; the returned data is ignored. The result
	 * holds "authentication" as "passed" or "failed" and "error" as a message, which is
	 * "Authentication Passed" on success.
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
			String wmiquery = "Select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
			WMIDataCollector wl = new WMIDataCollector();
			Properties output = wl.getData(host,username,password,wmiquery,new Vector(),"wmiget.vbs");
			if(output.get("ErrorMsg")!=null)
				{
					authentication = "failed";
					// Two known error substrings map to localized texts that take the
					// troubleshooting link as their only argument, and any other error text is
					// passed through unchanged. For example, an ErrorMsg containing "Access is
					// denied" yields the accessdenied text instead of the raw message.
					if(((String)output.get("ErrorMsg")).indexOf("The RPC server is unavailable")!=-1)
						{
							availmess = FormatUtil.getString("am.webclient.sharepoint.rpcerror.text",new String[]{OEMUtil.getOEMString("company.troubleshoot.link")});							
						}else if(((String)output.get("ErrorMsg")).indexOf("Access is denied")!=-1)
							{
								availmess = FormatUtil.getString("am.webclient.sharepoint.accessdenied.text",new String[]{OEMUtil.getOEMString("company.troubleshoot.link")});							
							}else{
								availmess = (String)output.get("ErrorMsg");								
							}
				}
		}catch(Exception ex)
		{ex.printStackTrace();
		// An exception also counts as a failure, and its toString becomes the error message.
		authentication = "failed";
		availmess = ex.toString();}
		authresult.setProperty("authentication",authentication);
		authresult.setProperty("error", availmess);
		return authresult;	
	}

	/**
	 * Builds the report in a fixed order: the service table, the gatherer statistics, eleven more
	 * sections, and finally the script_availability and script_message lines. The newline between
	 * sections is written even when a section is skipped, so a failed section leaves a blank line.
	 */
	public String callMain(Properties props)
	{
		StringBuffer toreturn = new StringBuffer();
		try{
			toreturn.append(getSharePointServerServices(props));
			
			// These defaults, "0" with the localized success message, are changed only by the
			// RPC-failure branch below.
			String avaialability = "0";
			String availmess = FormatUtil.getString("am.datacollection.success");
			
			HashMap officesearchGathererStats = getOfficeSearchGathererStas(props);
			// The gatherer section also serves as the reachability check, because its error text
			// decides whether the run stops early.
			if(officesearchGathererStats.get("ErrorMsg")==null)
				{
					toreturn.append(officesearchGathererStats.get("toappend"));
				}else{
					if(((String)officesearchGathererStats.get("ErrorMsg")).indexOf("The RPC server is unavailable")!=-1)
						{
							WMIDBUtil wmiutil = new WMIDBUtil();
							// On an RPC failure the host is pinged to choose the availability
							// value: a successful ping gives "0" and a failed ping gives "1". The
							// report then ends with only the service table and these two lines,
							// and all later sections are skipped.
							avaialability = wmiutil.pingTest(props.getProperty("HostName")) ? "0" : "1";
							availmess = FormatUtil.getString("am.webclient.sharepoint.down.text");							
							toreturn.append("script_availability="+avaialability+"\n");
							toreturn.append("script_message="+availmess);
							return toreturn.toString();
						}else if(((String)officesearchGathererStats.get("ErrorMsg")).indexOf("Access is denied")!=-1)
							{
								// An access-denied error does not stop the run. An error code and
								// message pair is appended, each key followed by a tab before "=",
								// and collection goes on with the next sections.
								String custom_dc_error_code = "error";
								String custom_dc_error_message = FormatUtil.getString("am.webclient.sharepoint.accessdenied.text",new String[]{OEMUtil.getOEMString("company.troubleshoot.link")	});								
								toreturn.append("custom_dc_error_code\t="+custom_dc_error_code+"\n");
								toreturn.append("custom_dc_error_message\t="+custom_dc_error_message+"\n");
							}
					
				}
			// Reached for every gatherer outcome except an RPC failure. An error that matches
			// neither known text adds nothing to the output.
			toreturn.append("\n");
			HashMap excelCalculationServicesStas = getExcelCalculationServicesStas(props);
			// From here on, a section whose map holds ErrorMsg is left out without notice, and
			// only its separating newline is written.
			if(excelCalculationServicesStas.get("ErrorMsg")==null)
				{
					toreturn.append(excelCalculationServicesStas.get("toappend"));					
				}
			toreturn.append("\n");
			HashMap excelServicesWebFrontEndStas = getExcelServicesWebFrontEndStas(props);
			if(excelServicesWebFrontEndStas.get("ErrorMsg")==null)
				{
					toreturn.append(excelServicesWebFrontEndStas.get("toappend"));					
				}
			toreturn.append("\n");
			HashMap excelWebAccess = getExcelWebAccess(props);
			if(excelWebAccess.get("ErrorMsg")==null)
				{
					toreturn.append(excelWebAccess.get("toappend"));					
				}
			toreturn.append("\n");
			HashMap documentconversions = getDocumentConversions(props);
			if(documentconversions.get("ErrorMsg")==null)
				{
					toreturn.append(documentconversions.get("toappend"));					
				}
			toreturn.append("\n");
			HashMap memorystats = getMemoryStats(props);
			if(memorystats.get("ErrorMsg")==null)
				{
					toreturn.append(memorystats.get("toappend"));
				}
			toreturn.append("\n");
			HashMap searchIndexerStats = getSearchIndexerStats(props);
			if(searchIndexerStats.get("ErrorMsg")==null)
				{
					toreturn.append(searchIndexerStats.get("toappend"));
				}
			toreturn.append("\n");
			HashMap searchArchivalPluginStats = getSearchArchivalPluginStats(props);
			if(searchArchivalPluginStats.get("ErrorMsg")==null)
				{
					toreturn.append(searchArchivalPluginStats.get("toappend"));
				}
			toreturn.append("\n");
			HashMap SearchSchemaPluginStats = getSearchSchemaPluginStats(props);
			if(SearchSchemaPluginStats.get("ErrorMsg")==null)
			{
				toreturn.append(SearchSchemaPluginStats.get("toappend"));
			}
			toreturn.append("\n");
			HashMap  publishingCaheStats = getPublishingCaheStats(props);
			if(publishingCaheStats.get("ErrorMsg")==null)
			{
				toreturn.append(publishingCaheStats.get("toappend"));
			}
			toreturn.append("\n");
			HashMap aspStats = getAspStats(props);
			if(aspStats.get("ErrorMsg")==null)
				{
					toreturn.append(aspStats.get("toappend"));
				}
			toreturn.append("\n");
			HashMap cpuStats = getCPUStats(props);
			if(cpuStats.get("ErrorMsg")==null)
				{
					toreturn.append(cpuStats.get("toappend"));
				}

			toreturn.append("\n");
			toreturn.append("script_availability="+avaialability+"\n");
			toreturn.append("script_message="+availmess);
		}catch(Exception ex)
		{
			// An exception skips the remaining sections, but the partial buffer is still printed
			// and returned, without the script lines if the exception came before them.
			ex.printStackTrace();
		}
		System.out.println("The output from the Share point Server==>"+toreturn.toString());
		return toreturn.toString();
	}

	/**
	 * Reports whether each of five fixed services is running. The result is a table framed by
	 * start and end marker lines, and its header names four columns: Service Name, Status,
	 * custom_row_availability and custom_row_message.
	 */
	public String getSharePointServerServices(Properties props)
	{
		StringBuffer serviceTable = new StringBuffer();
		try{
			serviceTable.append("<--table Share Point Server Services starts-->\n");			
			serviceTable.append("Service Name");
			serviceTable.append("\t");
			serviceTable.append("|");
			serviceTable.append("Status");
			serviceTable.append("\t");			
			serviceTable.append("|");
			serviceTable.append("custom_row_availability");
			serviceTable.append("\t");
			serviceTable.append("|");
			serviceTable.append("custom_row_message");
			serviceTable.append("\n");

			String host = props.getProperty("HostName");
			String username = props.getProperty("UserName");
			String password = props.getProperty("Password");
			// Maps each service short name, matched against the host's running list, to a display
			// label. Hashtable enumeration order is unspecified, so the row order of the table is
			// not fixed.
			Hashtable serviceslist = new Hashtable();
			serviceslist.put("SPSearch",FormatUtil.getString("Windows SharePoint Services Search"));
			serviceslist.put("SPTimer",FormatUtil.getString("Windows SharePoint Services Timer"));
			serviceslist.put("SPTrace",FormatUtil.getString("Windows SharePoint Services Tracing"));
			serviceslist.put("DCLauncher",FormatUtil.getString("Office Document Conversions Launcher service"));
			serviceslist.put("DCLoadBalancer",FormatUtil.getString("Office Document Conversions Load Balancer Service"));

			WMIDataCollector wl = new WMIDataCollector();
			Hashtable services = new Hashtable();
			// One query fetches the names of all running services. Its text is also the key under
			// which executeCommands returns the result Vector, so the same string is used to read
			// the result back below.
			services.put("Select Name from Win32_Service WHERE State = 'Running'",new Vector());
			Hashtable runningservices = wl.executeCommands(host,username,password,services,new Vector(),"wmiget.vbs");
			int failedcount = 0;
			String error = (String)runningservices.get("ErrorMsg");
			// If the query fails, the table is closed with no data rows and returned at once.
			if(error!=null)
				{
					System.out.println("Error in getting services is for exchange server running in "+host+" is "+error);
					Properties p = new Properties();
									p.setProperty("availability","1");
									p.setProperty("error",error);
					serviceTable.append("<--table Share Point Server Services ends-->\n");
					return serviceTable.toString();
				}
			Vector servicesvector = (Vector)runningservices.get("Select Name from Win32_Service WHERE State = 'Running'");
			Enumeration keys = serviceslist.keys();
			while(keys.hasMoreElements())
				{
					String servicename = (String)keys.nextElement();
					boolean sericerunning = false;
					// A service counts as running on a case-insensitive exact match or on a
					// case-sensitive prefix match. For example, a host entry "SPTimerV3" matches
					// the key "SPTimer" through startsWith, while "sptimer" matches only through
					// equalsIgnoreCase.
					for(int i=0;i<servicesvector.size();i++)
						{
							String servicename_fromhost = ((String)servicesvector.get(i)).trim();
							if(servicename_fromhost.equalsIgnoreCase(servicename))
								{
									sericerunning = true;
									break;
								}else if(servicename_fromhost.startsWith(servicename))
									{
										sericerunning = true;
										break;
									}
						}
						// A running row gets custom_row_availability 1 and a stopped row gets 0,
						// and every row has the same four columns as the header.
						if(sericerunning)
							{
								serviceTable.append(serviceslist.get(servicename));
								serviceTable.append("\t|Running\t|1\t|");
								serviceTable.append("Serivce "+ serviceslist.get(servicename)+" is available as it is in Started state.");
								serviceTable.append("\n");		
							}else{
								serviceTable.append(serviceslist.get(servicename));
								serviceTable.append("\t|Stopped\t|0\t|");
								serviceTable.append("Serivce "+ serviceslist.get(servicename)+" is not available as it is in Stopped state.");
								serviceTable.append("\n");								
							}				
				}
			serviceTable.append("<--table Share Point Server Services ends-->\n");									
		}catch(Exception ex){
			// On an exception, whatever was appended before it is returned.
			ex.printStackTrace();}
		return serviceTable.toString();	
	}

	/**
	 * Collects the search gatherer counters as single values. The attributes map pairs each WMI
	 * property name with a localized label, and getValuesForList runs the query with the
	 * connection details in props. callMain reads ErrorMsg from this result both to skip the
	 * section and to decide availability.
	 */
	public HashMap getOfficeSearchGathererStas(Properties props)
	{
		WMIDataCollector wl = new WMIDataCollector();
		Hashtable attributes = new Hashtable();			
		attributes.put("DelayedDocuments",FormatUtil.getString("Delayed Documents"));			
		attributes.put("DocumentsDelayedRetry",FormatUtil.getString("Documents Delayed Retry"));			
		attributes.put("Reasontobackoff",FormatUtil.getString("Reason To Back Off"));			
		attributes.put("ActiveQueueLength",FormatUtil.getString("Active Queue Length"));			
		attributes.put("ServerObjects",FormatUtil.getString("ServerObjects"));			
		attributes.put("IdleThreads",FormatUtil.getString("Idle Threads"));			
		attributes.put("ThreadsAccessingNetwork",FormatUtil.getString("Threads Accessing Network"));			
		attributes.put("ThreadsInPlugins",FormatUtil.getString("Threads In Plugins"));			

		String gatherer = "select IdleThreads,DelayedDocuments,DocumentsDelayedRetry,Reasontobackoff,ActiveQueueLength,ServerObjects,ServerObjectsCreated,ThreadsAccessingNetwork,ThreadsInPlugins from Win32_PerfFormattedData_OSSGatherer_OfficeServerSearchGatherer";
		return wl.getValuesForList(gatherer,props,attributes);
	}

	/**
	 * Uses the same single-value pattern as getOfficeSearchGathererStas, applied to the
	 * calculation-services performance class.
	 */
	public HashMap getExcelCalculationServicesStas(Properties props)
	{
		WMIDataCollector wl = new WMIDataCollector();
		Hashtable attributes = new Hashtable();			

		// The Calc_ prefix keeps this label key apart from "Web_Active Requests", which
		// getExcelServicesWebFrontEndStas uses for the same ActiveRequests property.
		attributes.put("ActiveRequests",FormatUtil.getString("Calc_Active Requests"));		
		attributes.put("RequestsReceivedPerSecond",FormatUtil.getString("Requests Received Per Sec"));		
		attributes.put("RequestsWithErrorsPerSecond",FormatUtil.getString("Requests With Errors Per Sec"));		
		attributes.put("CachedChartsRequestedPersec",FormatUtil.getString("Cached Charts Requested Per Sec"));		
		attributes.put("RenderedChartsRequestedPersec",FormatUtil.getString("Rendered Charts Requested Per Sec"));		
		attributes.put("ActiveSessions",FormatUtil.getString("Active Sessions"));		
		attributes.put("SessionsPerSecond",FormatUtil.getString("Sessions Per Second"));		


		String gatherer = "select ActiveRequests,RequestsReceivedPerSecond,RequestsWithErrorsPerSecond,CachedChartsRequestedPersec,RenderedChartsRequestedPersec,ActiveSessions,SessionsPerSecond from Win32_PerfFormattedData_OfficeServerPerformanceMonitoring_ExcelCalculationServices";
		return wl.getValuesForList(gatherer,props,attributes);
	}

	/**
	 * Same pattern, reading two counters from the web front end performance class.
	 */
	public HashMap getExcelServicesWebFrontEndStas(Properties props)
	{
		WMIDataCollector wl = new WMIDataCollector();
		Hashtable attributes = new Hashtable();			
		attributes.put("ActiveRequests",FormatUtil.getString("Web_Active Requests"));	
		attributes.put("Requestspersecond",FormatUtil.getString("Requests Per Second"));
		String gatherer = "select ActiveRequests,Requestspersecond from Win32_PerfFormattedData_OfficeServerPerformanceMonitoring_ExcelServicesWebFrontEnd";
		return wl.getValuesForList(gatherer,props,attributes);
	}

	/**
	 * Same pattern, reading request timing and chart image counters for web access.
	 */
	public HashMap getExcelWebAccess(Properties props)
	{
		WMIDataCollector wl = new WMIDataCollector();
		Hashtable attributes = new Hashtable();			
		attributes.put("ExcelWebAccessRequestTime",FormatUtil.getString("Excel Web Access Request Time"));	
		attributes.put("ChartImageRequestsperSecond",FormatUtil.getString("Chart Image Requests per Second"));	
		attributes.put("AverageChartImageRequestTime",FormatUtil.getString("Average Chart Image Request Time"));	
		String gatherer = "select ExcelWebAccessRequestTime,ChartImageRequestsperSecond,AverageChartImageRequestTime from Win32_PerfFormattedData_OfficeServerPerformanceMonitoring_ExcelWebAccess";
		return wl.getValuesForList(gatherer,props,attributes);
	}

	/**
	 * Same pattern, reading processed incoming mail and pending conversion counts.
	 */
	public HashMap getDocumentConversions(Properties props)
	{
		WMIDataCollector wl = new WMIDataCollector();
		Hashtable attributes = new Hashtable();			
		attributes.put("IncomingEMailMessagesProcessed",FormatUtil.getString("Incoming EMail Messages Processed"));	
		attributes.put("PendingConversions",FormatUtil.getString("Pending Conversions"));	
				
		String gatherer = "select IncomingEMailMessagesProcessed,PendingConversions from Win32_PerfFormattedData_WindowsSharePointServicesPerformanceMonitoring_DocumentConversions";
		return wl.getValuesForList(gatherer,props,attributes);
	}

	/**
	 * Reads the operating system memory class, so its values cover the whole host rather than any
	 * one service.
	 */
	public HashMap getMemoryStats(Properties props)
	{
		WMIDataCollector wl = new WMIDataCollector();
		Hashtable attributes = new Hashtable();			
		attributes.put("AvailableMBytes",FormatUtil.getString("Free Memory in MB"));	
		attributes.put("PageFaultsPersec",FormatUtil.getString("Page Faults Per Sec"));	
		attributes.put("PercentCommittedBytesInUse",FormatUtil.getString("% Committed Bytes In Use"));	
				
		String gatherer = "select AvailableMBytes,PageFaultsPersec,PercentCommittedBytesInUse from Win32_PerfFormattedData_PerfOS_Memory";
		return wl.getValuesForList(gatherer,props,attributes);
	}
	
	/**
	 * Same pattern for the ASP counters: errors, queued and rejected requests, request rate,
	 * sessions and transactions.
	 */
	public HashMap getAspStats(Properties props)
	{
		WMIDataCollector wl = new WMIDataCollector();
		Hashtable attributes = new Hashtable();	

		attributes.put("ErrorsPerSec",FormatUtil.getString("Errors/sec"));		
		attributes.put("RequestsQueued",FormatUtil.getString("Requests Queued"));		
		attributes.put("RequestsRejected",FormatUtil.getString("Requests Rejected"));		
		attributes.put("RequestsPerSec",FormatUtil.getString("Requests/sec"));		
		attributes.put("SessionsCurrent",FormatUtil.getString("Current Sessions"));		
		attributes.put("TransactionsPerSec",FormatUtil.getString("Transactions/sec"));		
		attributes.put("TransactionsPending",FormatUtil.getString("Pending Transactions"));		
		String gatherer = "select ErrorsPerSec,RequestsQueued,RequestsRejected,RequestsPerSec,SessionsCurrent,TransactionsPerSec,TransactionsPending from Win32_PerfFormattedData_ASP_ActiveServerPages";
		return wl.getValuesForList(gatherer,props,attributes);
	}

	/**
	 * Unlike the query in CheckAuthentication, this one has no WHERE clause, so it requests every
	 * processor instance the class returns, including _Total.
	 */
	public HashMap getCPUStats(Properties props)
	{
		WMIDataCollector wl = new WMIDataCollector();
		Hashtable attributes = new Hashtable();	

		attributes.put("PercentProcessorTime",FormatUtil.getString("% Processor Time"));		
		String gatherer = "select PercentProcessorTime from Win32_PerfFormattedData_PerfOS_Processor";
		return wl.getValuesForList(gatherer,props,attributes);
	}
	
	/**
	 * Builds a table with one row per catalog instance, named by the Name column. For that reason
	 * it goes through getTableValuesForList with an explicit column order instead of
	 * getValuesForList.
	 */
	public HashMap getSearchIndexerStats(Properties props)
	{
		WMIDataCollector wl = new WMIDataCollector();
		Hashtable attributes = new Hashtable();
		attributes.put("Name",FormatUtil.getString("Name"));
		attributes.put("QueriesFailed",FormatUtil.getString("Failed Queries"));		
		attributes.put("QueriesSucceeded",FormatUtil.getString("Succeeded Queries"));		
		attributes.put("Queries",FormatUtil.getString("Queries"));		
		attributes.put("DocumentsFiltered",FormatUtil.getString("Documents Filtered"));		
		attributes.put("IndexSize",FormatUtil.getString("Index Size"));
		
		// The list sets the column order with Name first, an order that the keys of a Hashtable
		// cannot give.
		ArrayList attrsInOrder = new ArrayList();
		attrsInOrder.add("Name");
		attrsInOrder.add("Queries");
		attrsInOrder.add("QueriesFailed");
		attrsInOrder.add("QueriesSucceeded");
		attrsInOrder.add("DocumentsFiltered");
		attrsInOrder.add("IndexSize");	
		
		String wmiquery = "select Name,Queries,QueriesFailed,QueriesSucceeded,DocumentsFiltered,IndexSize from Win32_PerfFormattedData_OSSIndex_OfficeServerSearchIndexerCatalogs";
		
		// Writes the table title into the caller's Properties, which callMain passes to every
		// section. The next table method overwrites it, so each setProperty must stay directly
		// before its own getTableValuesForList call.
		props.setProperty("tablename", "Office Server Search Indexer Catalogs");
		
		return wl.getTableValuesForList(wmiquery,props,attributes,attrsInOrder);
	}

	/**
	 * Follows the same table pattern as getSearchIndexerStats, with queue and document counters
	 * for the archival plugin.
	 */
	public HashMap getSearchArchivalPluginStats(Properties props)
	{
		WMIDataCollector wl = new WMIDataCollector();
		Hashtable attributes = new Hashtable();
		attributes.put("Name",FormatUtil.getString("Name"));
		attributes.put("Activedocsinfirstqueue",FormatUtil.getString("Active Docs in First Queue"));		
		attributes.put("Totaldocsinfirstqueue",FormatUtil.getString("Total Docs in First Queue"));		
		attributes.put("Activedocsinsecondqueue",FormatUtil.getString("Active Docs in Second Queue"));		
		attributes.put("Totaldocsinsecondqueue",FormatUtil.getString("Total Docs in Second Queue"));				
		attributes.put("TotalDocuments",FormatUtil.getString("Total Documents"));		
		attributes.put("Errordocuments",FormatUtil.getString("Error Documents"));		
		attributes.put("ActiveQueue",FormatUtil.getString("Active Queue"));		
		attributes.put("BulkInsertSessions",FormatUtil.getString("Bulk Insert Sessions"));
		
		// Sets the column order with Name first, then the first-queue pair, the second-queue pair,
		// the document totals, the active queue and the bulk insert sessions.
		ArrayList attrsInOrder = new ArrayList();
		attrsInOrder.add("Name");
		attrsInOrder.add("Activedocsinfirstqueue");
		attrsInOrder.add("Totaldocsinfirstqueue");
		attrsInOrder.add("Activedocsinsecondqueue");
		attrsInOrder.add("Totaldocsinsecondqueue");
		attrsInOrder.add("TotalDocuments");
		attrsInOrder.add("Errordocuments");
		attrsInOrder.add("ActiveQueue");
		attrsInOrder.add("BulkInsertSessions");
		
		String wmiquery = "select Name,Activedocsinfirstqueue,Totaldocsinfirstqueue,Activedocsinsecondqueue,Totaldocsinsecondqueue,TotalDocuments,Errordocuments,Retrieddocuments,ActiveQueue,Blockeddocuments,BulkInsertSessions from Win32_PerfFormattedData_OSSGatherer_OfficeServerSearchArchivalPlugin";
		// Sets the title directly before the call because props is shared, as
		// getSearchIndexerStats also does.
		props.setProperty("tablename", "Office Search Archival Plugin");
		return wl.getTableValuesForList(wmiquery,props,attributes,attrsInOrder);
	}

	/**
	 * Follows the same table pattern, with the alias, document and property counters of the schema
	 * plugin.
	 */
	public HashMap getSearchSchemaPluginStats(Properties props)
	{
		WMIDataCollector wl = new WMIDataCollector();
		Hashtable attributes = new Hashtable();
		attributes.put("Name",FormatUtil.getString("Name"));
		attributes.put("Aliasesloaded",FormatUtil.getString("Aliases Loaded"));		
		attributes.put("AliasesMapped",FormatUtil.getString("Aliases Mapped"));		
		attributes.put("Duplicatealiases",FormatUtil.getString("Duplicate Aliases"));		
		attributes.put("Errordocuments",FormatUtil.getString("Error Documents"));		
		attributes.put("Refreshcount",FormatUtil.getString("Refresh Count"));		
		attributes.put("TotalDocuments",FormatUtil.getString("Total Documents"));		
		attributes.put("Totalpropertiesprocessed",FormatUtil.getString("Total Properties Processed"));		
		
		ArrayList attrsInOrder = new ArrayList();
		attrsInOrder.add("Name");
		attrsInOrder.add("Aliasesloaded");
		attrsInOrder.add("AliasesMapped");
		attrsInOrder.add("Duplicatealiases");
		attrsInOrder.add("Errordocuments");
		attrsInOrder.add("Refreshcount");
		attrsInOrder.add("TotalDocuments");
		attrsInOrder.add("Totalpropertiesprocessed");
		
		
		
		String wmiquery = "select Name,Aliasesloaded,AliasesMapped,Duplicatealiases,Errordocuments,Refreshcount,TotalDocuments,Totalpropertiesprocessed  from Win32_PerfFormattedData_OSSGatherer_OfficeServerSearchSchemaPlugin";
		// Overwrites the previous table's title in the shared props before this call.
		props.setProperty("tablename", "Office Search Schema Plugin");
		return wl.getTableValuesForList(wmiquery,props,attributes,attrsInOrder);
	}

	/**
	 * Follows the same table pattern for the publishing cache: hit ratio, discards, and hits,
	 * misses and flushes per second for each instance.
	 */
	public HashMap getPublishingCaheStats(Properties props)
	{
		WMIDataCollector wl = new WMIDataCollector();
		Hashtable attributes = new Hashtable();
		attributes.put("Name",FormatUtil.getString("Name"));
		attributes.put("Publishingcachehitratio",FormatUtil.getString("Publishing Cache Hit Ratio"));		
		attributes.put("Totalobjectdiscards",FormatUtil.getString("Total Object Discards"));		
		attributes.put("PublishingcachehitsPersec",FormatUtil.getString("Publishing Cache Hits / sec"));		
		attributes.put("PublishingcachemissesPersec",FormatUtil.getString("Publishing Cache Misses / sec"));		
		attributes.put("PublishingcacheflushesPersecond",FormatUtil.getString("Publishing Cache Flushes / sec"));		
		
		ArrayList attrsInOrder = new ArrayList();
		attrsInOrder.add("Name");
		attrsInOrder.add("Publishingcachehitratio");
		attrsInOrder.add("Totalobjectdiscards");
		attrsInOrder.add("PublishingcachehitsPersec");
		attrsInOrder.add("PublishingcachemissesPersec");
		attrsInOrder.add("PublishingcacheflushesPersecond");
		
		
		String wmiquery = "select Name,Publishingcachehitratio,Totalobjectdiscards,PublishingcachehitsPersec,PublishingcachemissesPersec,PublishingcacheflushesPersecond  from Win32_PerfFormattedData_OfficeServerPerformanceMonitoring_SharePointPublishingCache";
		// This title is the last one written to props in a run, because callMain calls this table
		// method after the other three.
		props.setProperty("tablename", "Web Content Management-Publishing Cache");
		return wl.getTableValuesForList(wmiquery,props,attributes,attrsInOrder);
	}
}
