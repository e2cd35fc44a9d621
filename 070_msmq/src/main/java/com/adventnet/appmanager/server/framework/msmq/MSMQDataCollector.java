/*
 * Collects message queuing health from a Windows host over either WMI or a PowerShell script,
 * checks credentials before monitoring, and discovers hosts. CheckAuthentication and callMain both
 * branch on the Powershell property: the WMI path runs queries through WMIDataCollector, while the
 * PowerShell path first tests connectivity with PowershellUtil and then runs FetchMSMQOutput.ps1.
 * callMain builds a text result of tables and key=value lines, ending with script_availability and
 * script_message. It adds custom_dc_error lines when a helper or the script has left an error text
 * in the shared custom_dc_error_message field. discover delegates to a ping collector.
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
     * Shared between the helpers and callMain: getMSMQServerServices and the PowerShell branch
     * write it, and the end of callMain reads it to decide whether to emit custom_dc_error_code
     * and custom_dc_error_message.
     */
    private String custom_dc_error_message = "";
    /**
     * One PowerShell helper serves both CheckAuthentication and the connectivity check in
     * callMain.
     */
    PowershellUtil ps = new PowershellUtil();

    /**
     * Builds properties from the first three command-line arguments as host, user and password,
     * and prints whatever callMain returns.
     */
    public static void main(String args[]) {
        Properties props = new Properties();
        props.setProperty("HostName", args[0]);
        props.setProperty("UserName", args[1]);
        props.setProperty("Password", args[2]);
        MSMQDataCollector test = new MSMQDataCollector();
        System.out.println(test.callMain(props));
    }

    @Override
    public Properties discover(Properties config) {
        // Discovery only checks reachability through the ping collector; its map result is
        // converted to Properties for the caller.
        HashMap discoveryResult = new PingDataCollector().discover(config);
        Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
        return toreturn;
    }

    @Override
    public Properties CheckAuthentication(Properties props) {

        Properties authresult = new Properties();
        String availmess = "Authentication Passed";
        String authentication = "passed";

        // A missing Powershell property counts as "False", so WMI is the default; any value other
        // than True or False, compared without case, fails with the invalid-arguments message.
        String isPowershellMode = props.getProperty("Powershell", "False");
        if ("True".equalsIgnoreCase(isPowershellMode)) {
            try {
                // A missing or non-numeric Timeout makes parseInt throw, and the catch below turns
                // that into the same timeout failure as an out-of-range value.
                int timeout = Integer.parseInt(props.getProperty("Timeout"));

                // Accepts 60 to 900 inclusive, so 300 passes to the PowerShell check while 30 or
                // 1000 fail; on success the PowerShell result is returned as is.
                if (timeout >= 60 && timeout <= 900) {
                    return ps.checkAuthenticationPowershell(props);
                } else {
                    authentication = "failed";
                    availmess = FormatUtil.getString("am.msmq.invalid.arguments.timeout");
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
                // The processor total counter serves only as a probe that credentials and the
                // remote WMI connection work; its values are never read.
                String wmiquery = "Select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
                WMIDataCollector wl = new WMIDataCollector();
                Properties output = wl.getData(host, username, password, wmiquery, new Vector(), "wmiget.vbs");
                // The error text is matched by substring so that RPC and access-denied failures
                // get localized messages, and any other error is shown verbatim.
                if (output.get("ErrorMsg") != null) {
                    authentication = "failed";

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

    @Override
    public String callMain(Properties props) {
        StringBuffer toreturn = new StringBuffer();
        String avaialability = "0";
        String availmess = FormatUtil.getString("am.datacollection.success");

        String isPowershellMode = props.getProperty("Powershell", "False");
        // resourceid must be present and numeric; parseInt sits outside any try, so a missing
        // value throws out of callMain.
        int resourceID = Integer.parseInt(props.getProperty("resourceid"));
        String host = props.getProperty("HostName");
        String username = props.getProperty("UserName");

        // Only the exact string "True" selects PowerShell here, so a value such as "true" takes
        // the WMI path.
        if (!"True".equals(isPowershellMode)) {
            try {

                // Service counters are fetched first because their error text decides whether the
                // host is reachable at all before further queries are made.
                HashMap msmqServericeStats = this.getMsmqServericeStats(props);

                if (msmqServericeStats.get("ErrorMsg") == null) {
                    toreturn.append(msmqServericeStats.get("toappend"));
                } else {
                    // On an RPC failure a ping decides availability: "0" if the host answers, "1"
                    // if not. The early return leaves out tables and custom error lines.
                    if (((String) msmqServericeStats.get("ErrorMsg")).indexOf("The RPC server is unavailable") != -1) {
                        WMIDBUtil wmiutil = new WMIDBUtil();
                        avaialability = wmiutil.pingTest(props.getProperty("HostName")) ? "0" : "1";
                        availmess = FormatUtil.getString("am.webclient.sharepoint.rpcerror.text");
                        toreturn.append("script_availability=" + avaialability + "\n");
                        toreturn.append("script_message=" + availmess);
                        return toreturn.toString();
                    }
                    // Access denied records the localized text in the shared field, but the early
                    // return means this call emits only availability and message lines.
                    if (((String) msmqServericeStats.get("ErrorMsg")).indexOf("Access is denied") != -1) {
                        custom_dc_error_message = FormatUtil.getString("am.webclient.sharepoint.accessdenied.text");
                        availmess = custom_dc_error_message;
                        WMIDBUtil wmiutil = new WMIDBUtil();
                        avaialability = wmiutil.pingTest(props.getProperty("HostName")) ? "0" : "1";
                        toreturn.append("script_availability=" + avaialability + "\n");
                        toreturn.append("script_message=" + availmess);
                        return toreturn.toString();
                    }

                }

                // Any other service-counter error falls through here, so the services table and
                // queue stats are still collected.
                toreturn.append(this.getMSMQServerServices(props));

                HashMap msmqQueueStats = this.getMsmqQueueStats(props);
                // A queue query error is dropped silently; the queue table is simply left out.
                if (msmqQueueStats.get("ErrorMsg") == null) {
                    toreturn.append(msmqQueueStats.get("toappend"));
                }
                toreturn.append("\n");
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any exception in the WMI path marks the monitor unavailable ("1") with the
                // exception text as the message.
                avaialability = "1";
                availmess = ex.toString();
            }
        } else {

            // Defaults to 300 seconds when Timeout is absent; unlike CheckAuthentication, no range
            // check is applied here.
            int timeout = Integer.parseInt(props.getProperty("Timeout", "300"));
            Properties checkPSConnectivity = ps.checkAuthenticationPowershell(props);
            // Connectivity is rechecked on every collection, and the script runs only if that
            // check reports "passed", compared without case.
            Boolean testPS = "passed".equalsIgnoreCase(checkPSConnectivity.getProperty("authentication"));

            if (testPS) {

                String output = PowershellUtil.getPSOutputWithPb(props, "FetchMSMQOutput.ps1", Boolean.FALSE, null, "", timeout);
                int index = -1;
                // The error block is cut from the marker to the end, and the markers and "Error :"
                // prefix are stripped. For example "<--ErrorStarts-->Error :
                // denied<--ErrorEnds-->" yields " denied".
                if ((index = output.indexOf("<--ErrorStarts-->")) > -1) {
                    String errorMessage = output.substring(index).replace("<--ErrorStarts-->", "").replace("<--ErrorEnds-->", "").replace("Error :", "");
                    AMLog.debug("MSMQ Monitor::[" + resourceID + "]::callMain()::PowershellMode::FetchMSMQOutput.ps1::Following Error occurred in Host: " + host + " in User: " + username + "\n" + errorMessage);

                    // The extracted text is used only when the script wrote an "Error :" line; a
                    // missing service gets its own localized text, and anything else gets a
                    // generic PowerShell error.
                    if (output.contains("Error :")) {
                        custom_dc_error_message = errorMessage;
                    } else if (output.contains("Cannot find any service")) {
                        custom_dc_error_message = FormatUtil.getString("am.msmq.powershell.service.notfound");
                    } else {
                        custom_dc_error_message = FormatUtil.getString("am.msmq.powershell.error");
                    }
                }
                // The full script output, error block included, is passed through as the data
                // section.
                toreturn.append(output).append("\n");

            } else {
                avaialability = "1";
                availmess = checkPSConnectivity.getProperty("error");
            }

        }

        toreturn.append("script_availability").append("=").append(avaialability).append("\n");
        toreturn.append("script_message").append("=").append(availmess).append("\n");

        // The custom error lines appear only when some step left a non-empty message in the shared
        // field.
        if (custom_dc_error_message != null && !custom_dc_error_message.isEmpty()) {
            toreturn.append("custom_dc_error_code").append("=").append("error").append("\n");
            toreturn.append("custom_dc_error_message").append("=").append(custom_dc_error_message).append("\n");
        }

        return toreturn.toString();
    }

    /**
     * Returns a pipe-separated table wrapped in start and end markers. The end marker is appended
     * after the catch, so the table is closed even when the query fails.
     */
    public String getMSMQServerServices(Properties props) {
        StringBuffer serviceTable = new StringBuffer();
        serviceTable.append("<--table Microsoft Message Queue Services starts-->\n");
        serviceTable.append("Service Name").append("\t|");
        serviceTable.append("Status").append("\t|");
        serviceTable.append("custom_row_availability").append("\t|");
        serviceTable.append("custom_row_message");
        serviceTable.append("\n");
        try {
            String host = props.getProperty("HostName");
            String username = props.getProperty("UserName");
            String password = props.getProperty("Password");

            // Maps service names to display labels; rows whose first column is not one of these
            // two names are skipped.
            Hashtable<String, String> serviceslist = new Hashtable<String, String>();
            serviceslist.put("MSMQ", "Message Queuing");
            serviceslist.put("MSMQTriggers", "Message Queuing Triggers");
            WMIDataCollector wl = new WMIDataCollector();
            String query = "Select Name,State from Win32_Service WHERE Name like 'MSMQ%'";
            String output = wl.execute(host, username, password, query, new Vector(), "wmiget.vbs");

            if (output != null && !output.isEmpty()) {
                AMLog.debug("MSMQ Monitor::[" + host + "]::getMSMQServerServices()::WMIMode::output=" + output);
                // The output is split on the "Name\tState" header, and everything after it is
                // taken as one service per line. With no header, the split gives one part and the
                // no-data message is recorded.
                String[] strings = output.split("Name\tState");

                if (strings != null && strings.length > 1) {
                    String servicesList = strings[1].trim();

                    if (servicesList != null && !servicesList.isEmpty()) {
                        for (String serviceStatus : servicesList.split("\n")) {
                            String name = "";
                            String state = "";
                            try {
                                // Each line is expected as name, tab, state; for example
                                // "MSMQ\tRunning" becomes a "Message Queuing" row with state
                                // "Running".
                                String[] nameAndState = serviceStatus.trim().split("\t");
                                name = serviceslist.get(nameAndState[0].trim());
                                // A known name without exactly two columns still gets a row, but
                                // with an empty state.
                                if (nameAndState.length == 2 && name != null) {
                                    state = nameAndState[1].trim();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (name != null && !name.isEmpty()) {
                                serviceTable.append(name).append("\t|");
                                serviceTable.append(state).append("\t|");
                                // Row availability is "0" only for Stopped or StopPending,
                                // compared without case; every other state, including an empty
                                // one, gives "1".
                                serviceTable.append((state != null && (state.equalsIgnoreCase("Stopped") || state.equalsIgnoreCase("StopPending"))) ? "0" : "1").append("\t|");
                                serviceTable.append("Serivce " + name + " is in " + state + " state.");
                                serviceTable.append("\n");
                            }
                        }
                    }
                } else {
                    custom_dc_error_message = FormatUtil.getString("am.msmq.queueservices.wmi.nodata");
                }
            } else {
                custom_dc_error_message = FormatUtil.getString("am.msmq.queueservices.wmi.nodata");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        serviceTable.append("<--table Microsoft Message Queue Services ends-->\n");
        return serviceTable.toString();
    }

    /**
     * Returns the collector's map; callMain reads "ErrorMsg" on failure and "toappend" for the
     * formatted text. The table pairs each WMI property with its display label.
     */
    public HashMap getMsmqServericeStats(Properties props) {
        WMIDataCollector wl = new WMIDataCollector();

        Hashtable<String, String> attributes = new Hashtable<String, String>();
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
     * Produces a per-queue table, with each queue's Name as its first column.
     */
    public HashMap getMsmqQueueStats(Properties props) {
        WMIDataCollector wl = new WMIDataCollector();
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        attributes.put("Name", "Queue Name");
        attributes.put("BytesinJournalQueue", "Bytes in Journal Queue");
        attributes.put("BytesinQueue", "Bytes in Queue");
        attributes.put("MessagesinJournalQueue", "Messages in Journal Queue");
        attributes.put("MessagesinQueue", "Messages in Queue");
        // A Hashtable has no defined iteration order, so this list fixes the column order of the
        // table.
        ArrayList<String> attrsInOrder = new ArrayList<String>();
        attrsInOrder.add("Name");
        attrsInOrder.add("BytesinJournalQueue");
        attrsInOrder.add("BytesinQueue");
        attrsInOrder.add("MessagesinJournalQueue");
        attrsInOrder.add("MessagesinQueue");
        String wmiquery = "select Name,BytesinJournalQueue,BytesinQueue,MessagesinJournalQueue,MessagesinQueue from Win32_PerfFormattedData_MSMQ_MSMQQueue";
        // This writes the table title into the caller's Properties object, so the key stays set
        // after the call.
        props.setProperty("tablename", "Microsoft Message Queue Stats");
        return wl.getTableValuesForList(wmiquery, props, attributes, attrsInOrder);
    }
}
