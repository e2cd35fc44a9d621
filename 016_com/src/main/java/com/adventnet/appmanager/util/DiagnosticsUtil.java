/*
 * Runs connectivity checks for diagnosing a monitored host and reports each outcome as string
 * entries in a Properties or a list instead of throwing. portTest opens a TCP socket and reads one
 * line. testProxy posts to a URL through the HTTPClient library and turns network exceptions into
 * an errorReason, and the two SNMP checks query an agent for its description and its interface
 * addresses. getTablesList finds which topology and inventory tables hold a name containing the
 * host name, while getURI and getHostPort split a URL on slashes to build testProxy's request.
 */
package com.adventnet.appmanager.util;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.beans.SnmpTarget;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class DiagnosticsUtil {

    private static AMConnectionPool cp = AMConnectionPool.getInstance();

    /**
     * result is true once the socket opens and a line read returns, even at end of stream, where
     * errorMessage is empty; any exception gives false with its message.
     */
    public static Properties portTest(String host, int port) {
        Properties prop = new Properties();
        boolean result = false;
        Socket soc = null;
        try {
            soc = new Socket(host, port);
            InputStream is = soc.getInputStream();
            // Set after connecting, so it bounds only the readLine: a silent service holds the
            // call for up to 180000 ms (three minutes), then fails with a timeout.
            soc.setSoTimeout(180000);
            PrintWriter out = new PrintWriter(soc.getOutputStream(), true);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = br.readLine();
            prop.put("errorMessage", line != null ? line : "");
            prop.put("result", "true");
            return prop;
        } catch (Exception e) {
            if (e.getMessage() != null) {
                prop.put("errorMessage", e.getMessage());
            } else {
                prop.put("errorMessage", "");
            }
            prop.put("result", "false");
            return prop;
        } finally {
            // Closed on both the success and the failure path.
            if (soc != null) {
                try {
                    soc.close();
                } catch (Exception e) {
                    // nothing more to do if the socket cannot be closed
                }
            }
        }
    }

    private static String getURI(String url) {
        StringTokenizer tokens = new StringTokenizer(url, "/");
        StringBuffer uri = new StringBuffer();
        int i = 0;
        for (i = 0; tokens.hasMoreTokens(); i++) {
            if (i < 2) {
                tokens.nextToken();
            } else {
                uri.append("/");
                uri.append(tokens.nextToken());
            }
        }
        // i ends as the token count; two or fewer means no path, so the root / is used.
        if (i <= 2)
            uri = new StringBuffer("/");
        return uri.toString();
    }

    public static String getHostPort(String url) {
        StringTokenizer tokens = new StringTokenizer(url, "/");
        String http = tokens.nextToken();
        String hostport = tokens.nextToken();
        return http + "//" + hostport + "/";
    }

    /**
     * proxyConfigured becomes false only for no route or a refused connection, and true for a
     * reply or an EOF while reading. It stays unset for unknown hosts and other errors.
     */
    public static Properties testProxy(String url) {
        Properties prop = new Properties();
        try {
            URI uri = new URI(getHostPort(url));
            HTTPConnection con = new HTTPConnection(uri);
            HTTPResponse rsp = null;
            NVPair[] formelements = null;
            NVPair nvpair = new NVPair("Pragma", "no-cache");
            NVPair[] headers = { nvpair };
            // Any HTTP response, whatever its status, counts as reachable; only exceptions change
            // the outcome.
            rsp = con.Post(getURI(url), formelements, headers);
            prop.put("proxyConfigured", "true");
            prop.put("errorReason", "Host Available");
            String header = rsp.getHeader("Server");
            if (header != null) {
                prop.put("header", header);
            }
        } catch (java.net.UnknownHostException ee) {
            prop.put("proxyError", ee.getMessage());
            prop.put("errorReason", "Host Unavailable");
        } catch (java.net.NoRouteToHostException nre) {
            prop.put("proxyError", nre.getMessage());
            prop.put("errorReason", "Host Can not be Reached.");
            prop.put("proxyConfigured", "false");
        } catch (java.net.ConnectException ce) {
            prop.put("proxyError", ce.getMessage());
            prop.put("errorReason", "Unable to connect to " + url + ". Check whether ProxyServer settings is needed");
            prop.put("proxyConfigured", "false");
        } catch (java.io.EOFException e) {
            prop.put("proxyError", e.getMessage());
            prop.put("errorReason", "Unable to read the response from " + url);
            prop.put("proxyConfigured", "true");
        } catch (Exception e) {
            e.printStackTrace();
            prop.put("proxyError", e.getMessage());
            prop.put("errorReason", "Exception while trying to acces the url " + e.toString());
        }
        return prop;
    }

    public static Properties checkSNMPRunning(String hostName, int port, String community) {
        Properties toreturn = new Properties();
        SnmpTarget target = new SnmpTarget();
        target.setTargetHost(hostName);
        target.setTargetPort(port);
        target.setCommunity(community);
        // Gets the MIB-2 sysDescr.0 object; any non-null reply counts as the agent running, and a
        // null one reports the localized not-running message.
        target.setObjectID(".1.3.6.1.2.1.1.1.0");
        String result = target.snmpGet();
        // Released before the result is checked, so both return paths free the SNMP resources.
        target.releaseResources();
        if (result == null) {
            toreturn.setProperty("result", "false");
            toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.snmp.agentnotrunning.text"));
            return (toreturn);

        } else {
            toreturn.setProperty("result", "true");
            return (toreturn);
        }

    }

    public static Properties checkIpBySNMP(String hostIp) {
        Properties prop = new Properties();
        TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        com.adventnet.nms.util.SnmpPing ping = new com.adventnet.nms.util.SnmpPing();
        ping.host = hostIp;
        String ipfromsnmp = "";
        Hashtable ift = ping.getInterfaces();
        ping.cleanUp();
        String messages = FormatUtil.getString("am.webclient.discovery.snmpipdifference.text", new String[] { hostIp });
        // A missing interface table is treated as the SNMP address matching the host IP.
        if (ift == null) {
            prop.put("hostIP", hostIp);
            prop.put("ipfromsnmp", hostIp);
            prop.put("message", FormatUtil.getString("am.webclient.hostdiscovery.diagnose.snmp.ipsamemessage"));
            return prop;
        }
        // Returns at the first matching address. Without a match, ipfromsnmp is the last interface
        // visited (Hashtable key order is not defined) and the message lists every address.
        int count = 0;
        for (Enumeration e = ift.keys(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            Hashtable v = (Hashtable) ift.get(key);
            ipfromsnmp = (String) v.get("IPAddr");
            // The first interface replaces the message set before the loop; with an empty table
            // that initial message stays and ipfromsnmp is returned as an empty string.
            if (count++ == 0) {
                messages = FormatUtil.getString("am.webclient.hostdiscovery.diagnose.snmp.diffipsamemessage", new String[] { hostIp, ipfromsnmp });
            }
            if (ipfromsnmp.equals(hostIp)) {
                prop.put("hostIP", hostIp);
                prop.put("ipfromsnmp", ipfromsnmp);
                prop.put("message", FormatUtil.getString("am.webclient.hostdiscovery.diagnose.snmp.ipsamemessage"));
                return prop;
            }
            // With host IP A and interfaces B then C, the message is the difference text for A and
            // B followed by "B C ".
            messages = (messages + " ") + (ipfromsnmp + " ");
        }
        prop.put("hostIP", hostIp);
        prop.put("ipfromsnmp", ipfromsnmp);
        prop.put("message", messages);
        return prop;
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Checks ten tables with a LIKE '%name%' match on each table's name column (NAME, RESOURCENAME
     * or TARGETNAME). Each table with at least one matching row is listed, in the order given.
     */
    public static ArrayList getTablesList(String hostName) {
        ArrayList tableList = new ArrayList();
        String tables = "Node,IpAddress,ManagedObject,TopoObject,CollectData,InetService,HostDetails,SnmpNode,SnmpInterface,AM_ManagedObject";
        StringTokenizer token = new StringTokenizer(tables, ",");
        while (token.hasMoreTokens()) {
            String query = "";
            String tableName = token.nextToken();
            if (tableName.equals("Node") || tableName.equals("IpAddress") || tableName.equals("ManagedObject") || tableName.equals("TopoObject") || tableName.equals("SnmpNode") || tableName.equals("SnmpInterface")) {
                // escapeSql doubles single quotes; % and _ in the host name still act as LIKE
                // wildcards.
                query = "select NAME from " + tableName + " where NAME like '%" + escapeSql(hostName) + "%'";
            } else if (tableName.equals("CollectData") || tableName.equals("HostDetails") || tableName.equals("AM_ManagedObject")) {
                query = "select RESOURCENAME from " + tableName + " where RESOURCENAME like '%" + escapeSql(hostName) + "%'";
            } else if (tableName.equals("InetService")) {
                query = "select TARGETNAME from " + tableName + " where TARGETNAME like '%" + escapeSql(hostName) + "%'";
            }
            try {
                ResultSet rst = AMConnectionPool.executeQueryStmt(query);
                // Only the first row is needed; a failing query is printed and that table is left
                // out.
                if (rst.next()) {
                    tableList.add(tableName);
                }
                rst.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tableList;
    }
}
