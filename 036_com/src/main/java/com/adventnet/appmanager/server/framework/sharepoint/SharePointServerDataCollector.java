/*
 * Gathers health data from a Windows host running SharePoint over WMI and renders it as one text
 * block of name=value lines and delimited tables. callMain drives the run: it first builds a table
 * of five named services from the host's running-service list, then calls one method per counter
 * group. Each group fills a property-to-label map and hands one or more WMI queries to
 * getDataFromClasses or straight to WMIDataCollector. A group's text is appended only when its
 * result map carries no ErrorMsg, and the run ends with script_availability and script_message
 * lines. The same Properties object, holding HostName, UserName and Password, is passed through
 * every call, and the table-based groups also write a tablename entry into it.
 */
package com.adventnet.appmanager.server.framework.sharepoint;

import com.adventnet.appmanager.logging.AMLog;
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
 * Holds no fields: every method makes its own WMIDataCollector, and the only state shared between
 * calls is the Properties object the caller passes in.
 */
public class SharePointServerDataCollector implements CustomDCInf {

    // Standalone test entry point: host, user name and password as arguments
    public static void main(String args[]) {
        // Builds the three connection properties every collector method reads; running without
        // three arguments fails here with an ArrayIndexOutOfBoundsException.
        Properties props = new Properties();
        props.setProperty("HostName", args[0]);
        props.setProperty("UserName", args[1]);
        props.setProperty("Password", args[2]);
		SharePointServerDataCollector test = new SharePointServerDataCollector();
        System.out.println(test.callMain(props));
    }

    /**
     * Tests whether WMI access with the given credentials works by running one processor-counter
     * query, and reports the outcome as two properties: authentication, set to passed or failed,
     * and error, which holds a message even on success. Only an ErrorMsg entry in the query output
     * or a thrown exception counts as failure; an empty result still passes.
     */
    public Properties CheckAuthentication(Properties props) {

        Properties authresult = new Properties();

        // Both defaults describe success; they change only when the query reports an error or
        // throws.
        String availmess = "Authentication Passed";
        String authentication = "passed";
        try {

            String host = props.getProperty("HostName");
            String username = props.getProperty("UserName");
            String password = props.getProperty("Password");

            // The filter on Name='_Total' asks for one processor instance only; the returned
            // values are never read, only the ErrorMsg entry.
            String wmiquery = "Select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
            WMIDataCollector wl = new WMIDataCollector();
            Properties output = wl.getData(host, username, password, wmiquery, new Vector(), "wmiget.vbs");

            if (output.get("ErrorMsg") != null) {
                authentication = "failed";
                // The two known failures are matched by substring and replaced by localized texts
                // that take the troubleshooting link as their parameter; for example an ErrorMsg
                // containing Access is denied yields the accessdenied text. Any other message is
                // passed through unchanged.
                if (((String) output.get("ErrorMsg")).indexOf("The RPC server is unavailable") != -1) {
                    availmess = FormatUtil.getString("am.webclient.sharepoint.rpcerror.text", new String[]{OEMUtil.getOEMString("company.troubleshoot.link")});
                } else if (((String) output.get("ErrorMsg")).indexOf("Access is denied") != -1) {
                    availmess = FormatUtil.getString("am.webclient.sharepoint.accessdenied.text", new String[]{OEMUtil.getOEMString("company.troubleshoot.link")});
                } else {
                    availmess = (String) output.get("ErrorMsg");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A thrown exception counts as a failed login, with the exception text as the message,
            // so the caller still receives both properties.
            authentication = "failed";
            availmess = ex.toString();
        }

        authresult.setProperty("authentication", authentication);
        authresult.setProperty("error", availmess);
        return authresult;
    }

    /**
     * Collects every counter group in a fixed order and returns the joined text. The availability
     * value starts at 0 with the success message and changes only on the RPC-unavailable path.
     * Each group is followed by a newline whether or not it produced text, so a failed group
     * leaves an empty line. An exception stops collection and returns what was built so far,
     * without the closing script lines.
     */
    public String callMain(Properties props) {
        StringBuffer toreturn = new StringBuffer();
        try {
            //Get Share Point Server Services
            toreturn.append(getSharePointServerServices(props));

            String avaialability = "0";
            String availmess = FormatUtil.getString("am.datacollection.success");

            //Get the data for OfficeSearch Gatherer class
            HashMap<String, String> officesearchGathererStats = getOfficeSearchGathererStas(props);

            // The gatherer group doubles as the reachability check for the whole run, so its error
            // text decides whether the remaining groups are collected at all.
            if (officesearchGathererStats.get("ErrorMsg") == null) {
                toreturn.append(officesearchGathererStats.get("toappend"));
            } else {

                // An unreachable RPC server ends the run early: a ping decides the reported
                // availability, 0 when the host answers and 1 when it does not, and the output
                // holds only the services table and the two script lines. For example a host that
                // answers ping but refuses RPC yields script_availability=0 with the down message.
                if (officesearchGathererStats.get("ErrorMsg").indexOf("The RPC server is unavailable") != -1) {
                    WMIDBUtil wmiutil = new WMIDBUtil();
                    avaialability = wmiutil.pingTest(props.getProperty("HostName")) ? "0" : "1";
                    availmess = FormatUtil.getString("am.webclient.sharepoint.down.text");
                    toreturn.append("script_availability=" + avaialability + "\n");
                    toreturn.append("script_message=" + availmess);
                    return toreturn.toString();
                } else if (officesearchGathererStats.get("ErrorMsg").indexOf("Access is denied") != -1) {
                    // Access denied is reported as a custom error pair but collection carries on,
                    // so availability stays 0; any other gatherer error is dropped silently and
                    // the section is left empty.
                    String custom_dc_error_code = "error";
                    String custom_dc_error_message = FormatUtil.getString("am.webclient.sharepoint.accessdenied.text", new String[]{OEMUtil.getOEMString("company.troubleshoot.link")});
                    toreturn.append("custom_dc_error_code\t=" + custom_dc_error_code + "\n");
                    toreturn.append("custom_dc_error_message\t=" + custom_dc_error_message + "\n");
                }

            }
            // This newline ends the gatherer section whether its text, the error pair or nothing
            // was appended.
            toreturn.append("\n");
            //Get the data for Excel Calculation Services stats
            HashMap<String, String> excelCalculationServicesStas = getExcelCalculationServicesStas(props);
            // From here on an ErrorMsg in a group's result just omits that group; toappend and
            // ErrorMsg are the only keys read from these maps.
            if (excelCalculationServicesStas.get("ErrorMsg") == null) {
                toreturn.append(excelCalculationServicesStas.get("toappend"));
            }
            toreturn.append("\n");

            //Get the data for Excel Services Web Front End stats
            HashMap<String, String> excelServicesWebFrontEndStas = getExcelServicesWebFrontEndStas(props);
            if (excelServicesWebFrontEndStas.get("ErrorMsg") == null) {
                toreturn.append(excelServicesWebFrontEndStas.get("toappend"));
            }
            toreturn.append("\n");

            //Get the data for Excel Web Access stats
            HashMap<String, String> excelWebAccess = getExcelWebAccess(props);
            if (excelWebAccess.get("ErrorMsg") == null) {
                toreturn.append(excelWebAccess.get("toappend"));
            }
            toreturn.append("\n");

            //Get the data for Document Conversions stats
            HashMap<String, String> documentconversions = getDocumentConversions(props);
            if (documentconversions.get("ErrorMsg") == null) {
                toreturn.append(documentconversions.get("toappend"));
            }
            toreturn.append("\n");

            //Get the data for Memory stats
            HashMap<String, String> memorystats = getMemoryStats(props);
            if (memorystats.get("ErrorMsg") == null) {
                toreturn.append(memorystats.get("toappend"));
            }
            toreturn.append("\n");

            //Get the data for Search Indexer Catalog
            HashMap<String, String> searchIndexerStats = getSearchIndexerStats(props);
            // This group and the three after it produce tables rather than single values, and each
            // writes its own tablename into props before its query runs.
            if (searchIndexerStats.get("ErrorMsg") == null) {
                toreturn.append(searchIndexerStats.get("toappend"));
            }
            toreturn.append("\n");

            HashMap<String, String> searchArchivalPluginStats = getSearchArchivalPluginStats(props);
            if (searchArchivalPluginStats.get("ErrorMsg") == null) {
                toreturn.append(searchArchivalPluginStats.get("toappend"));

            }
            toreturn.append("\n");

            HashMap<String, String> SearchSchemaPluginStats = getSearchSchemaPluginStats(props);
            if (SearchSchemaPluginStats.get("ErrorMsg") == null) {
                toreturn.append(SearchSchemaPluginStats.get("toappend"));
            }
            toreturn.append("\n");
            HashMap<String, String> publishingCaheStats = getPublishingCaheStats(props);
            if (publishingCaheStats.get("ErrorMsg") == null) {
                toreturn.append(publishingCaheStats.get("toappend"));
            }
            toreturn.append("\n");
            //getting the data for active server page details from sharepoint
            HashMap<String, String> aspStats = getAspStats(props);
            if (aspStats.get("ErrorMsg") == null) {
                toreturn.append(aspStats.get("toappend"));
            }
            toreturn.append("\n");
            //getting the data for the CPU usage from sharepoint
            HashMap<String, String> cpuStats = getCPUStats(props);
            if (cpuStats.get("ErrorMsg") == null) {
                toreturn.append(cpuStats.get("toappend"));
            }
            toreturn.append("\n");
            // These two lines close every complete run; without the early return they always carry
            // availability 0 and the success message.
            toreturn.append("script_availability=" + avaialability + "\n");
            toreturn.append("script_message=" + availmess);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The full output is also printed to standard output on each call.
        System.out.println("The output from the Share point Server==>" + toreturn.toString());
        return toreturn.toString();
    }

    /**
     * Builds a table with a Running or Stopped row for each of five named services, by checking
     * one list of all running services on the host rather than querying each service. The table
     * sits between start and end marker lines, with a tab-and-pipe separated header whose last two
     * columns are custom_row_availability and custom_row_message.
     */
    public String getSharePointServerServices(Properties props) {
        StringBuffer serviceTable = new StringBuffer();
        try {
            serviceTable.append("<--table Share Point Server Services starts-->\n");
            //Header
            serviceTable.append("Service Name"); //No I18N
            serviceTable.append("\t"); //No I18N
            serviceTable.append("|"); //No I18N
            serviceTable.append("Status");
            serviceTable.append("\t"); //No I18N
            serviceTable.append("|"); //No I18N
            serviceTable.append("custom_row_availability");
            serviceTable.append("\t"); //No I18N
            serviceTable.append("|"); //No I18N
            serviceTable.append("custom_row_message");
            serviceTable.append("\n"); //No I18N

            //Connection details
            String host = props.getProperty("HostName");
            String username = props.getProperty("UserName");
            String password = props.getProperty("Password");

            // Keys are the short service names matched against the host; values are the display
            // names written into the rows.
            Hashtable<String, String> serviceslist = new Hashtable();
            serviceslist.put("SPSearch", FormatUtil.getString("Windows SharePoint Services Search"));
            serviceslist.put("SPTimer", FormatUtil.getString("Windows SharePoint Services Timer"));
            serviceslist.put("SPTrace", FormatUtil.getString("Windows SharePoint Services Tracing"));
            serviceslist.put("DCLauncher", FormatUtil.getString("Office Document Conversions Launcher service"));
            serviceslist.put("DCLoadBalancer", FormatUtil.getString("Office Document Conversions Load Balancer Service"));

            WMIDataCollector wl = new WMIDataCollector();
            Hashtable services = new Hashtable();

            // The query string is the key both going in and coming out: executeCommands returns
            // the rows under this same string, which is read back below.
            services.put("Select Name from Win32_Service WHERE State = 'Running'", new Vector());

            Hashtable runningservices = wl.executeCommands(host, username, password, services, new Vector(), "wmiget.vbs");
            int failedcount = 0;

            String error = (String) runningservices.get("ErrorMsg");

            // On an error the table is closed right after its header and returned with no rows, so
            // the caller still gets a table with both markers.
            if (error != null) {
                System.out.println("Error in getting services is for exchange server running in " + host + " is " + error);
                Properties p = new Properties();
                p.setProperty("availability", "1");
                p.setProperty("error", error);
                serviceTable.append("<--table Share Point Server Services ends-->\n");
                return serviceTable.toString();
            }
            Vector servicesvector = (Vector) runningservices.get("Select Name from Win32_Service WHERE State = 'Running'");
            // Hashtable keys come out in hash order, not insertion order, so row order does not
            // follow the puts above.
            Enumeration keys = serviceslist.keys();
            while (keys.hasMoreElements()) {

                String servicename = (String) keys.nextElement();
                boolean sericerunning = false;
                for (int i = 0; i < servicesvector.size(); i++) {
                    // Each returned name is trimmed before matching, since both comparisons below
                    // are sensitive to surrounding spaces.
                    String servicename_fromhost = ((String) servicesvector.get(i)).trim();
                    // A host name matches on an exact case-insensitive compare or on a
                    // case-sensitive prefix: SPSearch4 matches SPSearch by prefix, spsearch
                    // matches by equality, but spsearch4 matches neither.
                    if (servicename_fromhost.equalsIgnoreCase(servicename) || servicename_fromhost.startsWith(servicename)) {
                        sericerunning = true;
                        break;
                    }
                }

                if (sericerunning) {
                    serviceTable.append(serviceslist.get(servicename));
                    // A running service writes 1 in the availability column and a stopped one 0;
                    // for example a running SPTimer yields its display name, Running, 1 and the
                    // started message.
                    serviceTable.append("\t|Running\t|1\t|");
                    serviceTable.append("Serivce " + serviceslist.get(servicename) + " is available as it is in Started state.");
                    serviceTable.append("\n");
                } else {
                    serviceTable.append(serviceslist.get(servicename));
                    serviceTable.append("\t|Stopped\t|0\t|");
                    serviceTable.append("Serivce " + serviceslist.get(servicename) + " is not available as it is in Stopped state.");
                    serviceTable.append("\n");
                }
            }

            // The end marker is appended only after every listed service has a row.
            serviceTable.append("<--table Share Point Server Services ends-->\n");

        } catch (Exception ex) {
            // An exception returns the rows built so far, possibly without the end marker.
            ex.printStackTrace();
        }
        return serviceTable.toString();
    }

    //Windows Classes
    public HashMap<String, String> getOfficeSearchGathererStas(Properties props) {
        // Reads the search gatherer counters, trying the older class first and the
        // SharePointServer class second; the first select list holds DocumentsDelayedRetry and
        // Reasontobackoff, which the second does not select. Keys are WMI property names and
        // values the labels they are shown with; the map goes unchanged to the collector with each
        // query tried.
        Hashtable<String, String> attributes = new Hashtable();

        attributes.put("DelayedDocuments", FormatUtil.getString("Delayed Documents"));
        attributes.put("DocumentsDelayedRetry", FormatUtil.getString("Documents Delayed Retry"));
        attributes.put("Reasontobackoff", FormatUtil.getString("Reason To Back Off"));
        attributes.put("ActiveQueueLength", FormatUtil.getString("Active Queue Length"));
        attributes.put("ServerObjects", FormatUtil.getString("ServerObjects"));    // No I18N
        attributes.put("IdleThreads", FormatUtil.getString("Idle Threads"));  // No I18N
        attributes.put("ThreadsAccessingNetwork", FormatUtil.getString("Threads Accessing Network")); // No I18N
        attributes.put("ThreadsInPlugins", FormatUtil.getString("Threads In Plugins")); // No I18N



        ArrayList<String> queries = new ArrayList<String>();
        String gatherer = "select IdleThreads,DelayedDocuments,DocumentsDelayedRetry,Reasontobackoff,ActiveQueueLength,ServerObjects,ServerObjectsCreated,ThreadsAccessingNetwork,ThreadsInPlugins from Win32_PerfFormattedData_OSSGatherer_OfficeServerSearchGatherer";
        queries.add(gatherer);

        // Fallback class, used only if the above class returns no values.
        gatherer = "select IdleThreads,DelayedDocuments,ActiveQueueLength,ServerObjects,ServerObjectsCreated,ThreadsAccessingNetwork,ThreadsInPlugins from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_OSSSearchGatherer";
        queries.add(gatherer);
        // Since callMain reads this group's ErrorMsg to judge reachability, when both classes fail
        // the message seen there is the one from the second query.
        return getDataFromClasses(queries, props, attributes);
    }
    
    /**
     * Excel Calculation Services counters; both classes select the same seven columns, so the
     * labels fit whichever one answers.
     */
    public HashMap<String, String> getExcelCalculationServicesStas(Properties props) {
        Hashtable<String, String> attributes = new Hashtable();

        // This label differs from the Web_Active Requests label in the web front end group
        // although both groups read a property named ActiveRequests.
        attributes.put("ActiveRequests", FormatUtil.getString("Calc_Active Requests"));
        attributes.put("RequestsReceivedPerSecond", FormatUtil.getString("Requests Received Per Sec"));
        attributes.put("RequestsWithErrorsPerSecond", FormatUtil.getString("Requests With Errors Per Sec"));
        attributes.put("CachedChartsRequestedPersec", FormatUtil.getString("Cached Charts Requested Per Sec"));
        attributes.put("RenderedChartsRequestedPersec", FormatUtil.getString("Rendered Charts Requested Per Sec"));

        attributes.put("ActiveSessions", FormatUtil.getString("Active Sessions"));
        attributes.put("SessionsPerSecond", FormatUtil.getString("Sessions Per Second"));


        ArrayList<String> queries = new ArrayList<String>();
        String gatherer = "select ActiveRequests,RequestsReceivedPerSecond,RequestsWithErrorsPerSecond,CachedChartsRequestedPersec,RenderedChartsRequestedPersec,ActiveSessions,SessionsPerSecond from Win32_PerfFormattedData_OfficeServerPerformanceMonitoring_ExcelCalculationServices";
        queries.add(gatherer);

        gatherer = "select ActiveRequests,RequestsReceivedPerSecond,RequestsWithErrorsPerSecond,CachedChartsRequestedPersec,RenderedChartsRequestedPersec,ActiveSessions,SessionsPerSecond from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_ExcelCalculationServices";
        queries.add(gatherer);
        return getDataFromClasses(queries, props, attributes);
    }
    
    /**
     * Excel Services web front end counters: two columns, tried against the older class and then
     * the Excel Services Application class.
     */
    public HashMap<String, String> getExcelServicesWebFrontEndStas(Properties props) {
        Hashtable<String, String> attributes = new Hashtable();

        attributes.put("ActiveRequests", FormatUtil.getString("Web_Active Requests"));
        attributes.put("Requestspersecond", FormatUtil.getString("Requests Per Second"));

        ArrayList<String> queries = new ArrayList<String>();
        String gatherer = "select ActiveRequests,Requestspersecond from Win32_PerfFormattedData_OfficeServerPerformanceMonitoring_ExcelServicesWebFrontEnd";
        queries.add(gatherer);
        
        gatherer = "select ActiveRequests,Requestspersecond from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_ExcelServicesApplicationWebFrontEnd";
        queries.add(gatherer);
        return getDataFromClasses(queries, props, attributes);
    }
    
    /**
     * Excel Web Access timings from a single class, so there is no fallback: an error from this
     * one query is the group's result.
     */
    public HashMap<String, String> getExcelWebAccess(Properties props) {
        Hashtable<String, String> attributes = new Hashtable();

        attributes.put("ExcelWebAccessRequestTime", FormatUtil.getString("Excel Web Access Request Time"));
        attributes.put("ChartImageRequestsperSecond", FormatUtil.getString("Chart Image Requests per Second"));
        attributes.put("AverageChartImageRequestTime", FormatUtil.getString("Average Chart Image Request Time"));
        
       ArrayList<String> queries = new ArrayList<String>();
        String gatherer = "select ExcelWebAccessRequestTime,ChartImageRequestsperSecond,AverageChartImageRequestTime from Win32_PerfFormattedData_OfficeServerPerformanceMonitoring_ExcelWebAccess";
        queries.add(gatherer);
        
        return getDataFromClasses(queries, props, attributes);
    }
    
    /**
     * Document conversion counters from one class only; like the Excel Web Access group, a failed
     * query leaves the section empty in callMain.
     */
    public HashMap<String, String> getDocumentConversions(Properties props) {
        Hashtable<String, String> attributes = new Hashtable();

        attributes.put("IncomingEMailMessagesProcessed", FormatUtil.getString("Incoming EMail Messages Processed"));
        attributes.put("PendingConversions", FormatUtil.getString("Pending Conversions"));

        ArrayList<String> queries = new ArrayList<String>();
        String gatherer = "select IncomingEMailMessagesProcessed,PendingConversions from Win32_PerfFormattedData_WindowsSharePointServicesPerformanceMonitoring_DocumentConversions";
        queries.add(gatherer);
        
        return getDataFromClasses(queries, props, attributes);
    }

    /**
     * Memory counters from the standard OS class, fetched with getValuesForList directly rather
     * than through getDataFromClasses, so none of the query logging applies.
     */
    public HashMap<String, String> getMemoryStats(Properties props) {
        WMIDataCollector wl = new WMIDataCollector();
        Hashtable<String, String> attributes = new Hashtable();

        attributes.put("AvailableMBytes", FormatUtil.getString("Free Memory in MB"));
        attributes.put("PageFaultsPersec", FormatUtil.getString("Page Faults Per Sec"));
        attributes.put("PercentCommittedBytesInUse", FormatUtil.getString("% Committed Bytes In Use"));

        ArrayList<String> queries = new ArrayList<String>();
        String gatherer = "select AvailableMBytes,PageFaultsPersec,PercentCommittedBytesInUse from Win32_PerfFormattedData_PerfOS_Memory";
        queries.add(gatherer);

        return wl.getValuesForList(gatherer, props, attributes);
    }

    /**
     * ASP counters from the ActiveServerPages class; a single query through getDataFromClasses, so
     * the only difference from a direct call is the logging.
     */
    public HashMap<String, String> getAspStats(Properties props) {

        Hashtable<String, String> attributes = new Hashtable();

        attributes.put("ErrorsPerSec", FormatUtil.getString("Errors/sec")); //No I18N
        attributes.put("RequestsQueued", FormatUtil.getString("Requests Queued")); //No I18N
        attributes.put("RequestsRejected", FormatUtil.getString("Requests Rejected")); //No I18N
        attributes.put("RequestsPerSec", FormatUtil.getString("Requests/sec")); //No I18N
        attributes.put("SessionsCurrent", FormatUtil.getString("Current Sessions")); //No I18N
        attributes.put("TransactionsPerSec", FormatUtil.getString("Transactions/sec")); //No I18N
        attributes.put("TransactionsPending", FormatUtil.getString("Pending Transactions")); //No I18N

        ArrayList<String> queries = new ArrayList<String>();
        String gatherer = "select ErrorsPerSec,RequestsQueued,RequestsRejected,RequestsPerSec,SessionsCurrent,TransactionsPerSec,TransactionsPending from Win32_PerfFormattedData_ASP_ActiveServerPages";
        queries.add(gatherer);

        return getDataFromClasses(queries, props, attributes);
    }

    /**
     * CPU usage from the standard processor class, fetched directly like the memory group with one
     * query and no fallback.
     */
    public HashMap<String, String> getCPUStats(Properties props) {
        WMIDataCollector wl = new WMIDataCollector();

        Hashtable<String, String> attributes = new Hashtable();

        attributes.put("PercentProcessorTime", FormatUtil.getString("% Processor Time")); //No I18N

        String gatherer = "select PercentProcessorTime from Win32_PerfFormattedData_PerfOS_Processor";

        return wl.getValuesForList(gatherer, props, attributes);
    }
    
    /**
     * Search indexer catalog counters on the table path: passing attrsInOrder sends each query
     * through getTableValuesForList instead of getValuesForList.
     */
    public HashMap<String, String> getSearchIndexerStats(Properties props) {

        Hashtable<String, String> attributes = new Hashtable();
        attributes.put("Name", FormatUtil.getString("Name")); //No I18N
        attributes.put("QueriesFailed", FormatUtil.getString("Failed Queries")); //No I18N
        attributes.put("QueriesSucceeded", FormatUtil.getString("Succeeded Queries")); //No I18N        
        attributes.put("Queries", FormatUtil.getString("Queries")); //No I18N
        attributes.put("DocumentsFiltered", FormatUtil.getString("Documents Filtered")); //No I18N
        attributes.put("IndexSize", FormatUtil.getString("Index Size")); //No I18N
        
        // Holds the same six keys as attributes, Name first; a Hashtable keeps no order of its
        // own, so this list is the only place the sequence is fixed.
        ArrayList<String> attrsInOrder = new ArrayList<String>();
        attrsInOrder.add("Name");
        attrsInOrder.add("Queries");
        attrsInOrder.add("QueriesFailed");
        attrsInOrder.add("QueriesSucceeded");
        attrsInOrder.add("DocumentsFiltered");
        attrsInOrder.add("IndexSize");

        // Written into the caller's props and left there after return; the archival, schema and
        // publishing groups overwrite it with their own names.
        props.setProperty("tablename", "Office Server Search Indexer Catalogs");
        
        ArrayList<String> queries = new ArrayList<String>();
        // Both indexer classes select the same six columns that attributes and attrsInOrder name.
        String wmiquery = "select Name,Queries,QueriesFailed,QueriesSucceeded,DocumentsFiltered,IndexSize from Win32_PerfFormattedData_OSSIndex_OfficeServerSearchIndexerCatalogs";
        queries.add(wmiquery);
        
        wmiquery = "select Name,Queries,QueriesFailed,QueriesSucceeded,DocumentsFiltered,IndexSize from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_OSSSearchIndexerPlugin";
        queries.add(wmiquery);
        
        return getDataFromClasses(queries, props, attributes, attrsInOrder);

    }
    
    /**
     * Search archival plugin counters as a table, trying four classes in turn; the first that
     * returns neither ErrorMsg nor DataError supplies the rows.
     */
    public HashMap<String, String> getSearchArchivalPluginStats(Properties props) {
        Hashtable<String, String> attributes = new Hashtable();
        attributes.put("Name", FormatUtil.getString("Name")); //No I18N
        attributes.put("Activedocsinfirstqueue", FormatUtil.getString("Active Docs in First Queue")); //No I18N
        attributes.put("Totaldocsinfirstqueue", FormatUtil.getString("Total Docs in First Queue")); //No I18N
        attributes.put("Activedocsinsecondqueue", FormatUtil.getString("Active Docs in Second Queue")); //No I18N
        attributes.put("Totaldocsinsecondqueue", FormatUtil.getString("Total Docs in Second Queue")); //No I18N
        attributes.put("TotalDocuments", FormatUtil.getString("Total Documents")); //No I18N
        attributes.put("Errordocuments", FormatUtil.getString("Error Documents")); //No I18N
        attributes.put("ActiveQueue", FormatUtil.getString("Active Queue")); //No I18N
        attributes.put("BulkInsertSessions", FormatUtil.getString("Bulk Insert Sessions")); //No I18N

        ArrayList<String> attrsInOrder = new ArrayList<String>();
        attrsInOrder.add("Name");
        attrsInOrder.add("Activedocsinfirstqueue");
        attrsInOrder.add("Totaldocsinfirstqueue");
        attrsInOrder.add("Activedocsinsecondqueue");
        attrsInOrder.add("Totaldocsinsecondqueue");
        attrsInOrder.add("TotalDocuments");
        attrsInOrder.add("Errordocuments");
        attrsInOrder.add("ActiveQueue");
        attrsInOrder.add("BulkInsertSessions");

        props.setProperty("tablename", "Office Search Archival Plugin");
        ArrayList<String> queries = new ArrayList<String>();
        String wmiquery = "select Name,Activedocsinfirstqueue,Totaldocsinfirstqueue,Activedocsinsecondqueue,Totaldocsinsecondqueue,TotalDocuments,Errordocuments,Retrieddocuments,ActiveQueue,Blockeddocuments,BulkInsertSessions from Win32_PerfFormattedData_WSSArpi_SharePointSearchArchivalPlugin";
        queries.add(wmiquery);
        wmiquery = "select Name,Activedocsinfirstqueue,Totaldocsinfirstqueue,Activedocsinsecondqueue,Totaldocsinsecondqueue,TotalDocuments,Errordocuments,Retrieddocuments,ActiveQueue,Blockeddocuments,BulkInsertSessions from Win32_PerfFormattedData_OSSArpi_OfficeServerSearchArchivalPlugin";
        queries.add(wmiquery);
        wmiquery = "select Name,Activedocsinfirstqueue,Totaldocsinfirstqueue,Activedocsinsecondqueue,Totaldocsinsecondqueue,TotalDocuments,Errordocuments,Retrieddocuments,ActiveQueue,Blockeddocuments,BulkInsertSessions from Win32_PerfFormattedData_OSSGatherer_OfficeServerSearchArchivalPlugin";
        queries.add(wmiquery);
        wmiquery = "select Name,QueuesAvailable,QueuesCommitting,QueuesFiltering,QueuesWaiting,TotalDocuments,Retrieddocuments,Blockeddocuments,BulkInsertSessions from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_OSSSearchArchivalPlugin";
        queries.add(wmiquery);

        return getDataFromClasses(queries, props, attributes, attrsInOrder);
    }
    
    /**
     * Search schema plugin counters as a table, with four candidate classes tried in the listed
     * order.
     */
    public HashMap<String, String> getSearchSchemaPluginStats(Properties props) {
        Hashtable<String, String> attributes = new Hashtable();
        attributes.put("Name", FormatUtil.getString("Name")); //No I18N
        attributes.put("Aliasesloaded", FormatUtil.getString("Aliases Loaded")); //No I18N
        attributes.put("AliasesMapped", FormatUtil.getString("Aliases Mapped")); //No I18N
        attributes.put("Duplicatealiases", FormatUtil.getString("Duplicate Aliases")); //No I18N
        attributes.put("Errordocuments", FormatUtil.getString("Error Documents")); //No I18N
        attributes.put("Refreshcount", FormatUtil.getString("Refresh Count")); //No I18N
        attributes.put("TotalDocuments", FormatUtil.getString("Total Documents")); //No I18N
        attributes.put("Totalpropertiesprocessed", FormatUtil.getString("Total Properties Processed")); //No I18N

        ArrayList<String> attrsInOrder = new ArrayList<String>();
        attrsInOrder.add("Name");
        attrsInOrder.add("Aliasesloaded");
        attrsInOrder.add("AliasesMapped");
        attrsInOrder.add("Duplicatealiases");
        attrsInOrder.add("Errordocuments");
        attrsInOrder.add("Refreshcount");
        attrsInOrder.add("TotalDocuments");
        attrsInOrder.add("Totalpropertiesprocessed");

        props.setProperty("tablename", "Office Search Schema Plugin");
        ArrayList<String> queries = new ArrayList<String>();
        String wmiquery = "select Name,Aliasesloaded,AliasesMapped,Duplicatealiases,Errordocuments,Refreshcount,TotalDocuments,Totalpropertiesprocessed  from Win32_PerfFormattedData_OSSMatrixpi_OfficeServerSearchSchemaPlugin";
        queries.add(wmiquery);
        
        wmiquery = "select Name,Aliasesloaded,AliasesMapped,Duplicatealiases,Errordocuments,Refreshcount,TotalDocuments,Totalpropertiesprocessed  from Win32_PerfFormattedData_WSSMatrixpi_SharePointSearchSchemaPlugin";
        queries.add(wmiquery);
        
        wmiquery = "select Name,Aliasesloaded,AliasesMapped,Duplicatealiases,Errordocuments,Refreshcount,TotalDocuments,Totalpropertiesprocessed  from Win32_PerfFormattedData_OSSGatherer_OfficeServerSearchSchemaPlugin";
        queries.add(wmiquery);
        
        wmiquery = "select Name,Aliasesloaded,AliasesMapped,Duplicatealiases,Refreshcount,TotalDocuments,Totalpropertiesprocessed  from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_OSSSearchSchemaPlugin";
        queries.add(wmiquery);
        
        return getDataFromClasses(queries, props, attributes, attrsInOrder);
    }
    
    /**
     * Publishing cache counters as a table, from the older performance class first and the
     * SharePointServer class second.
     */
    public HashMap<String, String> getPublishingCaheStats(Properties props) {
        Hashtable<String, String> attributes = new Hashtable();
        attributes.put("Name", FormatUtil.getString("Name")); //No I18N
        attributes.put("Publishingcachehitratio", FormatUtil.getString("Publishing Cache Hit Ratio")); //No I18N
        attributes.put("Totalobjectdiscards", FormatUtil.getString("Total Object Discards")); //No I18N
        attributes.put("PublishingcachehitsPersec", FormatUtil.getString("Publishing Cache Hits / sec")); //No I18N
        attributes.put("PublishingcachemissesPersec", FormatUtil.getString("Publishing Cache Misses / sec")); //No I18N
        attributes.put("PublishingcacheflushesPersecond", FormatUtil.getString("Publishing Cache Flushes / sec")); //No I18N

        ArrayList<String> attrsInOrder = new ArrayList<String>();
        attrsInOrder.add("Name");
        attrsInOrder.add("Publishingcachehitratio");
        attrsInOrder.add("Totalobjectdiscards");
        attrsInOrder.add("PublishingcachehitsPersec");
        attrsInOrder.add("PublishingcachemissesPersec");
        attrsInOrder.add("PublishingcacheflushesPersecond");
       

        // As the last table group called by callMain, this value is what props holds when the ASP
        // and CPU groups run.
        props.setProperty("tablename", "Web Content Management-Publishing Cache");
        ArrayList<String> queries = new ArrayList<String>();
        String wmiquery = "select Name,Publishingcachehitratio,Totalobjectdiscards,PublishingcachehitsPersec,PublishingcachemissesPersec,PublishingcacheflushesPersecond  from Win32_PerfFormattedData_OfficeServerPerformanceMonitoring_SharePointPublishingCache";
        queries.add(wmiquery);
        
        wmiquery = "select Name,Publishingcachehitratio,Totalobjectdiscards,PublishingcachehitsPersec,PublishingcachemissesPersec,PublishingcacheflushesPersecond  from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_SharePointPublishingCache";
        queries.add(wmiquery);
        
        return getDataFromClasses(queries, props, attributes, attrsInOrder);
    }

    /**
     * Non-table form: a null attrsInOrder selects the getValuesForList path in the method below.
     */
    private HashMap<String, String> getDataFromClasses(ArrayList<String> queries, Properties props, Hashtable<String, String> attributes) {
        return getDataFromClasses(queries, props, attributes, null);
    }
    // Runs the queries in order and returns the first result without errors
    private HashMap<String, String> getDataFromClasses(ArrayList<String> queries, Properties props, Hashtable<String, String> attributes, ArrayList<String> attrsInOrder) {
        // The map is replaced by each query's result, so when every query fails the one returned
        // is the last, carrying that query's error keys. For example with two queries where the
        // first yields DataError and the second is clean, the second map is returned after two
        // calls; if both yield ErrorMsg, the second's ErrorMsg reaches the caller.
        HashMap<String, String> toReturn = new HashMap<String, String>();
        WMIDataCollector wl = new WMIDataCollector();
        if (queries.size() > 0) {
            for (int i = 0; i < queries.size(); i++) {
                // A non-null attrsInOrder picks the table collector; the choice is the same for
                // every query in the list.
                if(attrsInOrder != null){                    
                    toReturn = wl.getTableValuesForList(queries.get(i), props, attributes, attrsInOrder);
                    // The ### and $$$ log prefixes tell the two paths apart, and ^^^ below marks
                    // the result actually accepted.
                    AMLog.info("### Query Executed : " + queries.get(i) + " \n output of above query: " + toReturn.size() + " :" + toReturn);
                } else{                    
                    toReturn = wl.getValuesForList(queries.get(i), props, attributes);
                    AMLog.info("$$$ Query Executed : " + queries.get(i) + " \n output of above query: " + toReturn.size() + " :" + toReturn);
                }                
                // A result counts only if it has neither ErrorMsg nor DataError; either one moves
                // on to the next class.
                if (toReturn.get("ErrorMsg") == null && toReturn.get("DataError") == null) {
                    AMLog.info("^^^Query Executed : " + queries.get(i) + " \n output of above query: " + toReturn.size() + " :" + toReturn);
                    // Returning here skips the remaining queries, so a later class is queried only
                    // when all earlier ones failed.
                    return toReturn;
                }
            }
        } else {
            // An empty query list still yields a map with ErrorMsg set, so callers that test only
            // ErrorMsg skip the section.
            toReturn.put("ErrorMsg", "No Queries Available");
        }

        return toReturn;
    }

}
