/*
 * Collects Apache server metrics from the /dms0/AggreSpy page of a host and returns them as
 * newline-separated key=value text. callMain reads the host, port and SSL flag from the given
 * properties, installs AMCookiePolicyHandler on CookieModule and calls getData. getData requests
 * the page and writes availability and status lines. It then hands the response to getHashMap,
 * which pulls out the ApacheServer entries and per-process heap sizes, and formats selected values
 * and a ProcessStats table. CheckAuthentication makes the same request only to report whether the
 * page answers with status 200.
 */
package com.adventnet.appmanager.server.framework.OracleEBS;

import HTTPClient.CookieModule;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.HttpURLConnection;
import HTTPClient.URI;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public class OracleEBSDataCollector implements CustomDCInf {

    int stringLength = 0;
    String rawData;
    PrintStream out;
    String[] values;

    /**
     * Returns properties with "authentication" set to "passed" or "failed" and, on failure, an
     * "error" message. A failed request or any status other than 200 gives the could-not-connect
     * error naming the URL. Any other exception, such as a port that is not a number, is reported
     * with the port error.
     */
    public Properties CheckAuthentication(Properties dcProps) {
        Properties props = new Properties();
        String port = dcProps.getProperty("Port");
        HttpURLConnection connection = null;
        HTTPConnection conn = null;
        URI uri = null;
        String host = dcProps.getProperty("HostName");
        String isSecure = dcProps.getProperty("SSL Enabled");
        String url = "";
        // HTTPS is used only when the SSL flag is exactly "yes"; any other value, or none, gives
        // plain HTTP.
        if (isSecure != null && isSecure.equals("yes")) {
            url = "https" + "://" + host + ":" + port + "/dms0/AggreSpy";
        } else {
            url = "http" + "://" + host + ":" + port + "/dms0/AggreSpy";
        }
        try {
            // A null or non-numeric port throws here and lands in the outer catch; port 0 passes
            // the negative check.
            int port1 = (Integer.parseInt(port));
            if (port1 < 0) {
                props.setProperty("error", FormatUtil.getString("am.checkport.number.error"));
                props.setProperty("authentication", "failed");
            } else {
                uri = new URI(url);
                conn = new HTTPConnection(uri);
                HTTPResponse rsp = null;
                try {
                    rsp = conn.Get(uri.getPathAndQuery());
                    // Set before the status check so that a 200 response leaves it "passed"; any
                    // other status overwrites it below.
                    props.setProperty("authentication", "passed");
                    int rcode = rsp.getStatusCode();
                    if (rcode != 200) {
                        String error = FormatUtil.getString("am.url.couldnot.connect", new String[]{url});
                        props.setProperty("error", error);
                        props.setProperty("authentication", "failed");
                    }
                } catch (Exception exc) {
                    String error = FormatUtil.getString("am.url.couldnot.connect", new String[]{url});
                    props.setProperty("error", error);
                    props.setProperty("authentication", "failed");
                    exc.printStackTrace();
                }
            }
        } catch (Exception exc) {
            props.setProperty("error", FormatUtil.getString("am.checkport.number.error"));
            props.setProperty("authentication", "failed");
            exc.printStackTrace();
        }
        return props;
    }

    // Reads the ApacheServer section of the AggreSpy output as key:value pairs,
    // followed by the heap size of each process under the "process" key.
    public HashMap getHashMap(HTTPResponse rsp) {
        // Any exception ends parsing and the map keeps whatever was stored before it. This
        // includes a null response or input that ends inside the ApacheServer section.
        HashMap ApacheServerMap = new HashMap();
        InputStream is = null;
        try {
            rsp.getStatusCode();
            is = rsp.getInputStream();
            BufferedReader bin = new BufferedReader(new InputStreamReader(is));
            String s = "";
            int firstindex = -1;
            // Cleared when the ApacheServer section ends, so only the first such section is read;
            // the process loop below also consumes the rest of the stream.
            Boolean m = true;
            s = bin.readLine();
            while (s != null) {
                if (s.indexOf("type=ApacheServer") != -1) {
                    if (m.equals(true)) {
                        String p = bin.readLine();
                        while (m.equals(true)) {
                            String key = "";
                            String value = "";
                            // The section ends at the first line containing "/Apache/Modules "; if
                            // the input ends first, p is null and this call throws.
                            if (p.indexOf("/Apache/Modules ") != -1) {
                                m = false;
                                break;
                            }
                            try {
                                // The key runs from the second character to the first colon, and
                                // the value is everything after it. For example,
                                // "\tconnection.active:3 threads" gives key "connection.active"
                                // and value "3 threads". A line without a colon throws inside this
                                // block, so an entry with an empty key and empty value is stored
                                // instead.
                                firstindex = p.indexOf(":");
                                key = p.substring(1, firstindex);
                                value = p.substring(firstindex + 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (key != null && value != null) {
                                ApacheServerMap.put(key, value);
                            }
                            p = bin.readLine();
                        }
                        HashMap processmap1 = null;
                        String processkey = "";
                        String processvalue = "";
                        int i = 0;
                        String Heapsizevalue = "";
                        processmap1 = new HashMap();
                        // Scans every remaining line. A ProcessInfo line sets the current process
                        // name, and each later heapSize.value line maps that name to its heap size
                        // text.
                        String process = bin.readLine();
                        while (process != null) {
                            if (process.indexOf("ProcessInfo") != -1) {
                                i++;
                                int processindex = process.indexOf("=");
                                int processindex2 = process.indexOf("]");
                                // The name is the text between the first '=' and the first ']',
                                // e.g. "[pid=1234]" gives "1234"; a line without ']' throws and
                                // ends parsing.
                                processvalue = process.substring(processindex + 1, processindex2);
                                processkey = process + "" + i;
                            }
                            if (process.indexOf("heapSize.value") != -1) {
                                firstindex = process.indexOf(":");
                                String Heapsizekey = "heapsize";
                                Heapsizevalue = process.substring(firstindex + 1);
                                System.out.println(Heapsizekey + "" + Heapsizevalue);
                                // A heap size seen before any ProcessInfo line is stored under the
                                // empty name, and a repeated process name keeps only its last heap
                                // size.
                                processmap1.put(processvalue, Heapsizevalue);
                                ApacheServerMap.put("process", processmap1);
                            }
                            process = bin.readLine();
                        }
                    }
                }
                s = bin.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ApacheServerMap;
    }

    /**
     * Builds the result text as five status lines chosen by the request outcome, followed by the
     * metric lines and the ProcessStats table. Any exception thrown while formatting discards that
     * text and returns the URL string instead.
     */
    public String getData(String host, String port, boolean isSecure) {
        StringBuffer buf = new StringBuffer();
        HttpURLConnection connection = null;
        HTTPConnection conn = null;
        URI uri = null;
        String url = null;
        try {
            if (isSecure) {
                url = "https" + "://" + host + ":" + port + "/dms0/AggreSpy";
            } else {
                url = "http" + "://" + host + ":" + port + "/dms0/AggreSpy";
            }
            AMLog.debug("url is==" + url);
            uri = new URI(url);
            conn = new HTTPConnection(uri);
            HTTPResponse rsp = null;
            try {
                rsp = conn.Get(uri.getPathAndQuery());
                AMLog.debug("rsp==" + rsp);
                // Success lines are written only when Get returns status 200.
                int rcode = rsp.getStatusCode();
                if (rcode != 200) {
                    buf.append("script_availability=1\n");
                    buf.append("script_message=" + FormatUtil.getString("am.url.couldnot.connect", new String[]{url}) + "\n");
                    buf.append("script_code=error\n");
                    buf.append("custom_dc_error_message=Host Unavailable\n");
                    buf.append("custom_dc_error_code=error\n");
                } else {
                buf.append("script_availability=0\n");
                buf.append("script_message=am.datacollection.success\n");
                buf.append("script_code=information\n");
                buf.append("custom_dc_error_message=am.datacollection.success\n");
                buf.append("custom_dc_error_code=information\n");
                }
            } catch (UnknownHostException ee) {
                // Every failure branch sets script_availability=1 and differs mainly in
                // script_message; rsp stays null for the parsing below.
                ee.printStackTrace();
                buf.append("script_availability=1\n");
                buf.append("script_message=Host Unavailable\n");
                buf.append("script_code=error\n");
                buf.append("custom_dc_error_message=Host Unavailable\n");
                buf.append("custom_dc_error_code=error\n");
            } catch (NoRouteToHostException nre) {
                nre.printStackTrace();
                buf.append("script_availability=1\n");
                buf.append("script_message=Host cannot be reached\n");
                buf.append("script_code=error\n");
                buf.append("custom_dc_error_message=Host Unavailable\n");
                buf.append("custom_dc_error_code=error\n");
            } catch (InterruptedIOException soc) {
                soc.printStackTrace();
                buf.append("script_availability=1\n");
                buf.append("script_message=Connection Timed Out. Increase the time out level\n");
                buf.append("script_code=error\n");
                buf.append("custom_dc_error_message=Host Unavailable\n");
                buf.append("custom_dc_error_code=error\n");
            } catch (ConnectException e) {
                e.printStackTrace();
                buf.append("script_availability=1\n");
                buf.append("script_message=" + url + " cannot be reached.Check if the proxy setting is configured.\n");
                buf.append("script_code=error\n");
                buf.append("custom_dc_error_message=Host Unavailable\n");
                buf.append("custom_dc_error_code=error\n");
            } catch (Exception e21) {
                e21.printStackTrace();
                buf.append("script_availability=1\n");
                buf.append("script_message=" + FormatUtil.getString("am.url.couldnot.connect", new String[]{url}) + "\n");
                buf.append("script_code=error\n");
                buf.append("custom_dc_error_message=Host Unavailable\n");
                buf.append("custom_dc_error_code=error\n");
            }
            // getHashMap reads no instance fields, so a fresh instance gives the same result as
            // this one.
            OracleEBSDataCollector EBS = new OracleEBSDataCollector();
            int firstindex = -1;
            // When the request failed, rsp is null and getHashMap returns an empty map. The
            // metrics below are then left empty and the status lines already in buf are kept.
            HashMap Servletdata = EBS.getHashMap(rsp);
            // Completed connections are reported as the whole trimmed value, while most metrics
            // below keep only the text before the first space.
            String ConnectionAbstract = (String) Servletdata.get("connection.completed");
            String Connections = "";
            if (ConnectionAbstract != null) {
                Connections = ConnectionAbstract.trim();
            }
            System.out.println("  Connections" + Connections);
            if (Connections != null) {
                buf.append("Connections=" + Connections + "\n");
            } else {
                buf.append("Connections=" + "" + "\n");
            }
            String ConnectionsActiveAbstract = (String) Servletdata.get("connection.active");
            if (ConnectionsActiveAbstract != null) {
                String ConnectionsActive = ConnectionsActiveAbstract.trim();
                // Keeps the first space-separated token, e.g. "3 threads" gives "3". A value with
                // no space makes substring throw, which sends the method to its outer catch and
                // returns the URL.
                firstindex = ConnectionsActive.indexOf(" ");
                String ActiveConnections = ConnectionsActive.substring(0, firstindex);
                System.out.println("Activeconnections" + ActiveConnections);
                buf.append("Activeconnections=" + ActiveConnections + "\n");
            } else {
                buf.append("Activeconnections=" + "" + "\n");
            }
            String ResponseTimeAbstract = (String) Servletdata.get("connection.time");
            String ResponseTimeTrim = "";
            if (ResponseTimeAbstract != null) {
                ResponseTimeTrim = ResponseTimeAbstract.trim();
                firstindex = ResponseTimeTrim.indexOf(" ");
                // The first token is divided by 1000 with integer division, e.g. a value starting
                // "2500 " gives 2; a non-numeric token throws into the outer catch.
                ResponseTimeTrim = ResponseTimeTrim.substring(0, firstindex);
                Long ResponseTimelong = Long.parseLong(ResponseTimeTrim);
                Long ConnectionTime = ResponseTimelong / 1000;
                buf.append("Response Time=" + ConnectionTime + "\n");
            } else {
                buf.append("Response Time=" + "" + "\n");
            }
            String AverageResponseTimeAbstract = (String) Servletdata.get("request.avg");
            if (AverageResponseTimeAbstract != null) {
                AverageResponseTimeAbstract = AverageResponseTimeAbstract.trim();
                firstindex = AverageResponseTimeAbstract.indexOf(" ");
                AverageResponseTimeAbstract = AverageResponseTimeAbstract.substring(0, firstindex);
                // Uses the same first-token, divide-by-1000 conversion as the connection time, and
                // the min and max times below repeat it.
                Long AverageResponseTimelong = Long.parseLong(AverageResponseTimeAbstract);
                Long AverageResponseTime = AverageResponseTimelong / 1000;
                buf.append("Average Response Time for Processing Requests=" + AverageResponseTime + "\n");
            } else {
                buf.append("Average Response Time for Processing Requests=" + "" + "\n");
            }
            String MinResponseTimeAbstract = (String) Servletdata.get("request.minTime");
            if (MinResponseTimeAbstract != null) {
                MinResponseTimeAbstract = MinResponseTimeAbstract.trim();
                firstindex = MinResponseTimeAbstract.indexOf(" ");
                MinResponseTimeAbstract = MinResponseTimeAbstract.substring(0, firstindex);
                Long MinResponseTimeAbstractlong = Long.parseLong(MinResponseTimeAbstract);
                Long MinResponseTime = MinResponseTimeAbstractlong / 1000;
                buf.append("Min Response Time=" + MinResponseTime + "\n");
            } else {
                buf.append("Min Response Time=" + "" + "\n");
            }
            String MaxResponseTimeAbstract = (String) Servletdata.get("request.maxTime");
            if (MaxResponseTimeAbstract != null) {
                MaxResponseTimeAbstract = MaxResponseTimeAbstract.trim();
                firstindex = MaxResponseTimeAbstract.indexOf(" ");
                MaxResponseTimeAbstract = MaxResponseTimeAbstract.substring(0, firstindex);
                Long MaxResponseTimeAbstractlong = Long.parseLong(MaxResponseTimeAbstract);
                Long MaxResponseTime = MaxResponseTimeAbstractlong / 1000;
                System.out.println("MaxResponseTime" + MaxResponseTime);
                buf.append("Max Response Time=" + MaxResponseTime + "\n");
            } else {
                buf.append("Max Response Time=" + "" + "\n");
            }
            String ActiveRequeststrim = (String) Servletdata.get("request.active");
            if (ActiveRequeststrim != null) {
                ActiveRequeststrim = ActiveRequeststrim.trim();
                firstindex = ActiveRequeststrim.indexOf(" ");
                // Active requests keep the first token without any scaling.
                String ActiveRequests = ActiveRequeststrim.substring(0, firstindex);
                buf.append("ActiveRequests=" + ActiveRequests + "\n");
            } else {
                buf.append("ActiveRequests=" + "" + "\n");
            }
            String CompletedRequeststrim = (String) Servletdata.get("request.completed");
            if (CompletedRequeststrim != null) {
                // Completed requests, like completed connections, keep the whole trimmed value.
                String CompletedRequests = CompletedRequeststrim.trim();
                System.out.println(" CompletedRequeststrim" + CompletedRequests);
                buf.append("CompletedRequests=" + CompletedRequests + "\n");
            } else {
                buf.append("CompletedRequests=" + "" + "\n");
            }
            // Each table row holds a process name and its heap size, separated by a tab and '|',
            // between the start and end marker lines.
            buf.append("<--table ProcessStats starts-->\n");
            buf.append("ProcessName ");
            buf.append("\t");
            buf.append("|");
            buf.append("HeapSize(in MB)");
            buf.append("\n");
            HashMap map1 = (HashMap) Servletdata.get("process");
            // A null "process" entry gives an empty table. This happens when no heapSize.value
            // line was read.
            if (map1 == null) {
                map1 = new HashMap();
            }
            // HashMap iteration order is unspecified, so the row order can vary between runs.
            Set ProcessSet = map1.keySet();
            Iterator itr = ProcessSet.iterator();
            while (itr.hasNext()) {
                String ProcessName = (String) itr.next();
                String HeapSize = (String) map1.get(ProcessName);
                HeapSize = HeapSize.trim();
                // The heap size is the first token divided by 1000, e.g. "52000 " gives 52; a
                // value without a space throws into the outer catch.
                Long HeapSizeValue = Long.parseLong(HeapSize.substring(0, HeapSize.indexOf(" "))) / 1000;
                buf.append(ProcessName);
                buf.append("\t");
                buf.append("|");
                buf.append(HeapSizeValue);
                buf.append("\n");
            }
            buf.append("<--table ProcessStats ends-->\n");
            return buf.toString();
        } catch (Exception e) {
            // Returning the URL drops the status and metric lines already built.
            e.printStackTrace();
            return url;
        } finally {
            // Runs on every path once the connection object exists, including both returns.
            if (conn != null) {
                conn.stop();
            }
        }
    }

    /**
     * Collects the text before each '<' in the pieces of a split on '>', trimming each piece and
     * padding it with a space on both sides. For "<b>Hi</b>" the pieces are "<b" and "Hi</b",
     * giving "  " and then "   Hi ". Text after the last '>' that contains no '<' is dropped.
     */
    public String parser(String html) {
        String[] test = html.split(">");
        String rawData = "";
        for (int i = 0; i < test.length; i++) {
            if (test[i].contains("<")) {
                String temp = test[i].substring(0, test[i].indexOf('<'));
                rawData = rawData + " " + temp.trim() + " ";
            }
        }
        return rawData;
    }

    /**
     * Copies s without any occurrence of c, e.g. "a-b-c" with '-' gives "abc"; a null s throws.
     */
    public static String removeChar(String s, char c) {
        String r = "";
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != c) {
                r += s.charAt(i);
            }
        }
        return r;
    }

    /**
     * Returns getData's text for the host and port in props, or an empty string if getData throws.
     * The port + "" concatenation turns a missing port into the text "null".
     */
    public String callMain(Properties props) {
        String host = props.getProperty("HostName");
        String port = props.getProperty("Port");
        String isSecureSSL = props.getProperty("SSL Enabled");
        String resourceid = props.getProperty("resourceid");
        AMLog.debug(" Oracle EBS DataCollection Started for resourceid==" + resourceid);
        OracleEBSDataCollector ss = new OracleEBSDataCollector();
        boolean isSecure = false;
        if (isSecureSSL != null && isSecureSSL.equals("yes")) {
            isSecure = true;
        }
        // Installed before the request so that cookies from the AggreSpy response go through
        // AMCookiePolicyHandler.
        CookieModule.setCookiePolicyHandler(new AMCookiePolicyHandler());
        String data = "";
        try {
            data = ss.getData(host, port + "", isSecure);
            AMLog.debug("data for resid==" + resourceid + " is " + data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AMLog.debug(" Oracle EBS DataCollection ended for resourceid==" + resourceid);
        return data;
    }

    /**
     * Runs one collection against a fixed host and port over plain HTTP and prints the result.
     */
    public static void main(String[] args) {
        String host = "ebs-host.example";
        String port = "10000";
        OracleEBSDataCollector ss = new OracleEBSDataCollector();
        boolean isSecure = false;
        CookieModule.setCookiePolicyHandler(new AMCookiePolicyHandler());
        String data = ss.getData(host, port + "", isSecure);
        System.out.println(data);
    }
}
