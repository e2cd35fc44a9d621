/*
 * Collects Microsoft Message Queuing health data from a Windows host and returns it as key=value
 * lines plus marker-delimited tables, gathered either through WMI queries or a PowerShell script
 * depending on the "Powershell" property. discover delegates host discovery to a ping collector,
 * and CheckAuthentication validates the credentials or the PowerShell timeout. callMain is the
 * collection entry point: in WMI mode it chains service counters, service states and per-queue
 * counters into one buffer. Every path through callMain ends with script_availability and
 * script_message lines. The shared PowershellUtil field serves both CheckAuthentication and
 * callMain's PowerShell branch.
 */
package com.adventnet.appmanager.server.framework.msmq;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.datacollection.WMIDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.ping.datacollection.PingDataCollector;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class MSMQDataCollector implements CustomDCInf, DiscoveryInterface {

    /**
     * One PowershellUtil per collector, used for the connectivity check and, in
     * CheckAuthentication, as the whole PowerShell authentication result.
     */
    PowershellUtil ps = new PowershellUtil();

    /**
     * Builds host, user and password properties from the first three arguments and prints whatever
     * callMain produces.
     */
    public static void main(String[] args) {
        Properties props = new Properties();
        props.setProperty("HostName", args[0]);
        props.setProperty("UserName", args[1]);
        props.setProperty("Password", args[2]);
        MSMQDataCollector test = new MSMQDataCollector();
        System.out.println(test.callMain(props));
    }

    /**
     * Discovery is only a ping: the HashMap from PingDataCollector is converted to Properties by
     * AgentUtil and returned unchanged.
     */
    public Properties discover(Properties config) {
        HashMap discoveryResult = null;
        PingDataCollector pdc = new PingDataCollector();
        discoveryResult = pdc.discover(config);
        Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
        return toreturn;
    }

    /**
     * Returns "authentication" ("passed" or "failed") and "error" properties; the mode flag
     * defaults to "False" and is compared case-insensitively, so any value other than true or
     * false fails with the invalid-arguments message.
     */
    public Properties CheckAuthentication(Properties props) {
        Properties authresult = new Properties();
        String availmess = "Authentication Passed";
        String authentication = "passed";
        String isPowershellMode = props.getProperty("Powershell", "False");
        if ("True".equalsIgnoreCase(isPowershellMode)) {
            try {
                // Timeout must lie in 60..900 inclusive; 30 fails, 300 hands off to the PowerShell
                // check, whose Properties are returned as they come. A missing or non-numeric
                // Timeout throws and lands in the catch with the same timeout message.
                int timeout = Integer.parseInt(props.getProperty("Timeout"));
                if (timeout < 60 || timeout > 900) {
                    authentication = "failed";
                    availmess = FormatUtil.getString("am.msmq.invalid.arguments.timeout");
                } else {
                    return ps.checkAuthenticationPowershell(props);
                }
            } catch (Exception e) {
                authentication = "failed";
                availmess = FormatUtil.getString("am.msmq.invalid.arguments.timeout");
            }
        } else if ("False".equalsIgnoreCase(isPowershellMode)) {
            try {
                String host = props.getProperty("HostName");
                String username = props.getProperty("UserName");
                String password = props.getProperty("Password");
                // The processor counter query only proves that WMI accepts the host and
                // credentials; its data is never read, only ErrorMsg.
                String wmiquery = "Select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
                WMIDataCollector wl = new WMIDataCollector();
                Properties output = wl.getData(host, username, password, wmiquery, new Vector<>(), "wmiget.vbs");
                if (output.get("ErrorMsg") != null) {
                    authentication = "failed";
                    // Two known WMI error texts map to localized messages; any other error text is
                    // reported verbatim.
                    if (((String) output.get("ErrorMsg")).indexOf("The RPC server is unavailable") != -1) {
                        availmess = FormatUtil.getString("am.webclient.sharepoint.rpcerror.text");
                    } else if (((String) output.get("ErrorMsg")).indexOf("Access is denied") != -1) {
                        availmess = FormatUtil.getString("am.webclient.sharepoint.accessdenied.text");
                    } else {
                        availmess = (String) output.get("ErrorMsg");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                authentication = "failed";
                availmess = ex.toString();
            }
        } else {
            authentication = "failed";
            availmess = FormatUtil.getString("am.msmq.invalid.arguments.powershell");
        }
        authresult.setProperty("authentication", authentication);
        authresult.setProperty("error", availmess);
        return authresult;
    }

    public String callMain(Properties props) {
        StringBuffer toreturn = new StringBuffer();
        String avaialability = "0";
        String availmess = "am.datacollection.success";
        String isPowershellMode = props.getProperty("Powershell", "False");
        String custom_dc_error_message = "";
        String custom_dc_error_code = "";
        // resourceid must be a number; a missing value throws here before any collection, and the
        // id is used only in the PowerShell error log line.
        int resourceID = Integer.parseInt(props.getProperty("resourceid"));
        String host = props.getProperty("HostName");
        String username = props.getProperty("UserName");
        // Only the exact string "True" selects PowerShell here. Service counters are fetched first
        // because their error doubles as the reachability test for the later queries.
        if (!"True".equals(isPowershellMode)) {// WMI Mode
            try {
                HashMap msmqServericeStats = getMsmqServericeStats(props);
                if (msmqServericeStats.get("ErrorMsg") == null) {
                    toreturn.append(msmqServericeStats.get("toappend"));
                } else {
                    // An unreachable RPC server returns early with just the two script lines:
                    // availability is "0" if the host still answers a ping and "1" if it does not.
                    if (((String) msmqServericeStats.get("ErrorMsg")).indexOf("The RPC server is unavailable") != -1) {
                        WMIDBUtil wmiutil = new WMIDBUtil();
                        avaialability = (wmiutil.pingTest(props.getProperty("HostName")) ? "0" : "1");
                        availmess = FormatUtil.getString("am.webclient.sharepoint.rpcerror.text");
                        toreturn.append("script_availability=" + avaialability + "\n");
                        toreturn.append("script_message=" + availmess);
                        return toreturn.toString();
                    } else if (((String) msmqServericeStats.get("ErrorMsg")).indexOf("Access is denied") != -1) {
                        custom_dc_error_code = "error";
                        custom_dc_error_message = FormatUtil.getString("am.webclient.sharepoint.accessdenied.text");
                        availmess = custom_dc_error_message;
                        WMIDBUtil wmiutil = new WMIDBUtil();
                        avaialability = (wmiutil.pingTest(props.getProperty("HostName")) ? "0" : "1");
                        toreturn.append("script_availability=" + avaialability + "\n");
                        toreturn.append("script_message=" + availmess + "\n");
                        toreturn.append("custom_dc_error_code\t=" + custom_dc_error_code + "\n");
                        toreturn.append("custom_dc_error_message\t=" + custom_dc_error_message + "\n");
                        return toreturn.toString();
                    }
                }
                // Any other ErrorMsg text falls through: the counter text is left out, but the
                // service table and queue stats are still collected.
                toreturn.append(getMSMQServerServices(props));
                toreturn.append("\n");
                HashMap msmqQueueStats = getMsmqQueueStats(props);
                if (msmqQueueStats.get("ErrorMsg") == null) {
                    // A queue-stats error is dropped silently, so the queue table is simply absent
                    // from the output.
                    toreturn.append(msmqQueueStats.get("toappend"));
                }
                toreturn.append("\n");
                toreturn.append("\n");
            } catch (Exception ex) {
                ex.printStackTrace();
                avaialability = "1";
                availmess = ex.toString();
            }
        } else {// Powershell mode
            // Timeout defaults to 300 here and is not range-checked on this path.
            int timeout = Integer.parseInt(props.getProperty("Timeout", "300"));
            // Connectivity is rechecked on every collection; on failure the script is not run and
            // the check's "error" text becomes the message with availability "1".
            Properties checkPSConnectivity = ps.checkAuthenticationPowershell(props);
            Boolean testPS = "passed".equalsIgnoreCase(checkPSConnectivity.getProperty("authentication"));
            if (testPS) {
                String output = PowershellUtil.getPSOutput(props, "FetchMSMQOutput.ps1", false, null, "", timeout);
                // The error text is everything from the start marker, with both markers and the
                // "Error :" prefix removed. The classification tests the whole output, and
                // availability stays "0" even when an error is found.
                int index = output.indexOf("<--ErrorStarts-->");
                if (index > -1) {
                    String errorMessage = output.substring(index).replace("<--ErrorStarts-->", "").replace("<--ErrorEnds-->", "").replace("Error :", "");
                    AMLog.debug("MSMQ Monitor::[" + resourceID + "]::callMain()::PowershellMode::FetchMSMQOutput.ps1::Following Error occurred in Host: " + host + " in User: " + username + "\n" + errorMessage);
                    if (output.contains("Error :")) {
                        custom_dc_error_message = errorMessage;
                        custom_dc_error_code = "error";
                    } else if (output.contains("Cannot find any service")) {
                        custom_dc_error_message = FormatUtil.getString("am.msmq.powershell.service.notfound");
                        custom_dc_error_code = "error";
                    } else {
                        custom_dc_error_message = FormatUtil.getString("am.msmq.powershell.error");
                        custom_dc_error_code = "error";
                    }
                }
                // The full script output, error section included, is passed through after
                // classification.
                toreturn.append(output).append("\n");
            } else {
                avaialability = "1";
                availmess = checkPSConnectivity.getProperty("error");
            }
        }
        toreturn.append("script_availability=" + avaialability + "\n");
        toreturn.append("script_message=" + availmess + "\n");
        // Both values must be non-empty; output ending "<--ErrorStarts-->Error :<--ErrorEnds-->"
        // strips to an empty message, so no error lines are written although the code was set.
        if (!custom_dc_error_code.equals("") && !custom_dc_error_message.equals("")) {
            toreturn.append("custom_dc_error_code	=").append(custom_dc_error_code + "\n");
            toreturn.append("custom_dc_error_message	=" + custom_dc_error_message + "\n");
        }
        return toreturn.toString();
    }

    /**
     * Produces a table framed by start and end markers, whose columns are separated by tab-pipe
     * pairs: name, state, row availability and row message.
     */
    public String getMSMQServerServices(Properties props) {
        StringBuffer serviceTable = new StringBuffer();
        try {
            serviceTable.append("<--table Microsoft Message Queue Services starts-->\n");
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
            // Maps WMI service names to display names; any other service matched by the MSMQ%
            // query is dropped because its lookup returns null.
            Hashtable<String, String> serviceslist = new Hashtable<>();
            serviceslist.put("MSMQ", "Message Queuing");
            serviceslist.put("MSMQTriggers", "Message Queuing Triggers");
            WMIDataCollector wl = new WMIDataCollector();
            String query = "Select Name,State from Win32_Service WHERE Name like 'MSMQ%'";
            String output = wl.execute(host, username, password, query, new Vector<>(), "wmiget.vbs");
            // Rows are taken from after the "Name\tState" header. If the header is missing,
            // strings[1] throws, and the catch closes the table with its end marker.
            String[] strings = output.split("Name\tState");
            String servicesList = strings[1].trim();
            // Each row must split into exactly two tab-separated fields, so "MSMQ\tRunning"
            // becomes "Message Queuing\t|Running\t|1\t|Serivce Message Queuing is in Running
            // state.", and malformed rows are skipped.
            for (String serviceStatus : servicesList.split("\n")) {
                String[] nameAndState = serviceStatus.trim().split("\t");
                String name = serviceslist.get(nameAndState[0].trim());
                if (nameAndState.length==2 && name!=null) {
                    String state = nameAndState[1].trim();
                    serviceTable.append(name).append("\t|");
                    serviceTable.append(state).append("\t|");
                    // Only Stopped and StopPending (any case) give a row availability of 0; every
                    // other state, StartPending included, gives 1.
                    if (!state.equalsIgnoreCase("Stopped") && !state.equalsIgnoreCase("StopPending")) {
                        serviceTable.append("1\t|");
                    } else {
                        serviceTable.append("0\t|");
                    }
                    serviceTable.append("Serivce " + name + " is in " + state + " state.");
                    serviceTable.append("\n");
                }
            }
            serviceTable.append("<--table Microsoft Message Queue Services ends-->\n");
        } catch (Exception ex) {
            ex.printStackTrace();
            serviceTable.append("<--table Microsoft Message Queue Services ends-->\n");
        }
        return serviceTable.toString();
    }

    /**
     * Maps each of the eleven queried WMI properties to its display label; WMIDataCollector
     * formats the result, and callMain reads its "ErrorMsg" and "toappend" keys.
     */
    public HashMap getMsmqServericeStats(Properties props) {
        WMIDataCollector wl = new WMIDataCollector();
        Hashtable<String, String> attributes = new Hashtable<>();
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
        String gatherer = "select IncomingMessagesPersec,IncomingMulticastSessions,IPSessions,MSMQIncomingMessages,MSMQOutgoingMessages,OutgoingHTTPSessions,OutgoingMessagesPersec,OutgoingMulticastSessions,Sessions,Totalbytesinallqueues,Totalmessagesinallqueues from Win32_PerfFormattedData_MSMQ_MSMQService";
        return wl.getValuesForList(gatherer, props, attributes);
    }

    /**
     * The Hashtable gives labels but no order, so attrsInOrder fixes the column order with the
     * queue name first.
     */
    public HashMap getMsmqQueueStats(Properties props) {
        WMIDataCollector wl = new WMIDataCollector();
        Hashtable<String, String> attributes = new Hashtable<>();
        attributes.put("Name", "Queue Name");
        attributes.put("BytesinJournalQueue", "Bytes in Journal Queue");
        attributes.put("BytesinQueue", "Bytes in Queue");
        attributes.put("MessagesinJournalQueue", "Messages in Journal Queue");
        attributes.put("MessagesinQueue", "Messages in Queue");
        ArrayList<String> attrsInOrder = new ArrayList<>();
        attrsInOrder.add("Name");
        attrsInOrder.add("BytesinJournalQueue");
        attrsInOrder.add("BytesinQueue");
        attrsInOrder.add("MessagesinJournalQueue");
        attrsInOrder.add("MessagesinQueue");
        String wmiquery = "select Name,BytesinJournalQueue,BytesinQueue,MessagesinJournalQueue,MessagesinQueue from Win32_PerfFormattedData_MSMQ_MSMQQueue";
        // The table name reaches getTableValuesForList through the caller's own props, which keep
        // this entry after the call.
        props.setProperty("tablename", "Microsoft Message Queue Stats");
        return wl.getTableValuesForList(wmiquery, props, attributes, attrsInOrder);
    }
}
