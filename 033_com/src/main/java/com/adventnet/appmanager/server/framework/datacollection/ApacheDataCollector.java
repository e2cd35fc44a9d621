/*
 * Polls a web server's server-status page on each call to getCollectedData. It turns the page's
 * "Key: value" lines into metrics, stores them in AM_ApacheDetails and AM_ManagedObjectData, and
 * passes them to threshold and root-cause checks. getCollectedData first skips polling while the
 * resource is under maintenance or unmanaged. Otherwise it reads the stored URL and credential
 * settings and fetches the page through URLDataCollector, falling back to HTTPConnection. It then
 * parses the page, derives per-minute and per-request rates from the previous stored row, inserts
 * one row and applies thresholds through callapplythreshold. updateResourceConfig stores a status
 * message per resource and uses the static resConfigList, filled once at class load, to choose
 * between insert and update. Connection failures are mapped by exception type to a connection
 * status code and written as a down row.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import HTTPClient.CookieModule;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.urlmonitor.UrlDataCollector;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.calvodex.eum.url.datacollection.URLDataCollector;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is a custom data collector for collecting data from Apache application
 * and for performing threshold application for the various attributes collected.
 */
public class ApacheDataCollector implements ApplnDataCollectionInf {
    /**
     * Pool handle shared by every instance; the static pool methods are called through it, and
     * getsslstatus copies it into a local.
     */
    static AMConnectionPool cp = AMConnectionPool.getInstance();
    /**
     * Static list shared by all instances and calls. It holds the resource IDs known to have a row
     * in AM_RESOURCECONFIG, so updateResourceConfig can decide between an UPDATE and an INSERT.
     * Entries are Integer objects.
     */
    static ArrayList resConfigList = new ArrayList();

    /**
     * No setup is needed, so the XML name is ignored; all configuration is read from the database
     * on each poll.
     */
    @Override
    public void initialize(String xmlName) {
    }

    private int error_type = 1;
    private String monitor_error_msg = "";

    static {
        // Runs once when the class loads. It seeds resConfigList with the IDs of 'Apache-server'
        // resources that already have a row in AM_RESOURCECONFIG. Any failure is logged and leaves
        // the list with whatever was read before the failure.
        try {
            ResultSet ers;
            AMConnectionPool cp1 = AMConnectionPool.getInstance();
            // The join keeps only resource-config rows whose managed object has the type
            // 'Apache-server'.
            ers = AMConnectionPool.executeQueryStmt("select AM_RESOURCECONFIG.RESOURCEID from AM_RESOURCECONFIG,AM_ManagedObject where AM_RESOURCECONFIG.RESOURCEID=AM_ManagedObject.RESOURCEID AND TYPE='Apache-server'");

            while (ers.next()) {
                if (resConfigList.contains(ers.getString(1))) {

                } else {
                    // IDs are stored as Integer, so the autoboxed int passed to
                    // resConfigList.contains in updateResourceConfig matches them.
                    resConfigList.add(Integer.parseInt(ers.getString(1)));
                }
            }

            ers.close();
        } catch (Exception e) {
            AMLog.debug("ApacheDataCollector: static() | resConfigList = " + resConfigList.toString() + " | Exception= " + e.getMessage());
            e.printStackTrace();
        }
        // Logged whether or not the query succeeded, so the log shows the list the collector
        // starts with.
        AMLog.debug("ResourceIds list in the static method of Apache is resConfigList=" + resConfigList.toString());
    }

    /**
     * Fetches the Apache server-status page for every polling interval, parses the
     * results and stores them.
     *
     * @param coldata the CollectData from which the configured properties are read.
     * @return always null
     */
    @Override
    public ApplnData[] getCollectedData(CollectData coldata) {
        // One timestamp for the whole poll. It is written as COLLECTIONTIME in every row and
        // passed to every threshold and RCA call, and the final block subtracts it to get the
        // collection duration.
        long startTime = System.currentTimeMillis();
        int resID = -1;
        // Set only on the maintenance and unmanaged paths; the outer finally then removes the
        // timing cache entry instead of recording a duration.
        boolean removeDcTimeCache = false;
        // Declared at method level so the outermost finally can close whichever insert statement
        // was prepared, or none.
        PreparedStatement ps = null;

        try {
            ResourceConfig obj = null;
            long pollinterval = coldata.getPollInterval();
            // The poll interval is in seconds and updateErrors takes milliseconds; for example, a
            // 300 s interval gives nextpoll = startTime + 300000.
            long nextpoll = startTime + (pollinterval * 1000); // As the method to handle the error updation takes the time in ms

            try {
                obj = (ResourceConfig) coldata;
            } catch (Exception e) {
                AMLog.debug("ApacheDataCollector: getCollectedData() | coldata = " + coldata.getProperties() + " | Exception= " + e.getMessage());
                e.printStackTrace();
            }

            resID = obj.getresourceID();

            // The return below still runs the outer finally, which sees removeDcTimeCache and
            // drops the timing entry for this resource.
            if (DataCollectionControllerUtil.underMaintenance(obj.getresourceID(), 2100, System.currentTimeMillis())) {
                removeDcTimeCache = true;
                Constants.updateErrors(resID, "information", "am.datacollection.maintenance", startTime, nextpoll, -1, startTime);
                return null;
            } else if (DataCollectionControllerUtil.isUnManaged(String.valueOf(obj.getresourceID()))) {
                removeDcTimeCache = true;
                Constants.updateErrors(resID, "information", "am.datacollection.unmanaged", startTime, nextpoll, -1, startTime);
                return null;
            }

            int port = obj.getApplnDiscPort();
            String host = obj.getHostName();
            obj.getDcStarted();

            int responseTimeID = 2102;
            Socket sock = null;
            String target = "";
            int portNo = -1;
            boolean authentication = false;
            boolean isstatusurl = false;
            String username = "";
            String password = "";
            String statusurl = "";

            ResultSet apache_config = null;
            ResultSet password_rs = null;//The password is fetched separately; "apache_config" has the rest of the details
            try {
                AMConnectionPool cp = AMConnectionPool.getInstance();
                // Reads the non-secret settings: the AUTHENTICATION and ISURL flags, USERNAME and
                // URL.
                apache_config = AMConnectionPool.executeQueryStmt("select * from AM_APACHE_CONFIG where RESID=" + resID);
                password_rs = AMConnectionPool.executeQueryStmt("select " + DBQueryUtil.decode("password") + "as  PASSWORD from AM_APACHE_CONFIG where RESID=" + resID);//Fetch the password with proper decoding from the stored database.

                Long resourceid = new Long(resID);
                // Records which resource the current worker thread is polling, keyed by the
                // thread's hash code, in UrlDataCollector's threadurlid map.
                UrlDataCollector.threadurlid.put(new Long(Thread.currentThread().hashCode()), resourceid);

                // Settings are taken only when both queries return a row. Otherwise the defaults
                // above stay in force: no credentials and the built-in status URL.
                if (apache_config.next() && password_rs.next()) {
                    authentication = apache_config.getBoolean("AUTHENTICATION");
                    isstatusurl = apache_config.getBoolean("ISURL");
                    // Credentials stay empty strings unless the authentication flag is set, so
                    // none are placed in the request config.
                    if (authentication) {
                        username = apache_config.getString("USERNAME");
                        password = password_rs.getString("PASSWORD");
                    }

                    // A custom status URL replaces the one built from host and port below; when
                    // the flag is off, URL is not read.
                    if (isstatusurl) {
                        statusurl = apache_config.getString("URL");
                    }
                }
            } catch (Exception exc) {
                AMLog.debug("ApacheDataCollector: getCollectedData(): resID = " + resID + " | Exception :" + exc.getMessage());
                exc.printStackTrace();
            } finally {
                // Both result sets are closed here whether the queries succeeded or threw.
                AMConnectionPool.closeResultSet(apache_config);
                AMConnectionPool.closeResultSet(password_rs);
            }

            long responseTime = 0;
            // Starting value only; on every path that writes a health row it is overwritten by
            // applyRCA.
            int health = 5;
            portNo = obj.getApplnDiscPort();
            target = obj.getHostName();

            String http = "http";
            String hostStr = host;

            // A host containing a colon is treated as an IPv6 literal and bracketed for use in a
            // URL, for example "::1" becomes "[::1]".
            if (host.indexOf(":") != -1) {
                hostStr = "[" + host + "]";
            }

            String resourceName = coldata.getResourceName();

            String line = "", text = null;
            StringTokenizer st = null;
            int noofitems = 9, i = 0, j = 0, index = 0, tempexc = 0;
            boolean statuscode = false;
            int enablestatus = 1, connectionstatus = 0;
            String temp_att, temp_val, query1 = null, busyval1 = null, busyval2 = null;
            String fqdnHostName;
            AMThresholdApplier thresholdobj = new AMThresholdApplier();
            int responsecode = -1;
            String query = null;
            HashMap attributes = new HashMap();
            tempexc = 0;
            // Cleared when full data collection is off. It gates only the reduced and non-200
            // inserts below; the full insert for enablestatus 1 does not check it.
            boolean poll_allowed = true;
            HTTPResponse rsp = null;

            try {
                String sslenabled = "false";
                // getsslstatus returns "true" only when the stored flag is exactly "true", so any
                // other value or a missing row keeps plain http.
                sslenabled = getsslstatus(resID);

                if (sslenabled.equals("true")) {
                    http = "https";
                }
                String urlcon = "";
                if (isstatusurl) {
                    urlcon = statusurl;
                } else {
                    urlcon = http + "://" + hostStr + ":" + portNo + "/server-status?auto";
                }
                AMLog.debug("ApacheDataCollector: getCollectedData() | resID = " + resID + " | urlcon = " + urlcon);
                try {
                    // The canonical name is used only in the non-proxy check below. If the lookup
                    // fails, the bracketed host string is used instead.
                    fqdnHostName = InetAddress.getByName(hostStr).getCanonicalHostName();
                } catch (Exception e) {
                    fqdnHostName = hostStr;
                    AMLog.debug("ApacheDataCollector: getCollectedData() | Getting fqdnHostName for hostStr = " + hostStr + " | Exception=" + e.getMessage());
                    e.printStackTrace();
                }

                // Request settings for URLDataCollector.startDatacollection. The target URL goes
                // under "a", and credentials go under "un" and "ps" only when authentication is
                // on.
                Hashtable config = new Hashtable();
                HashMap hm = new HashMap();
                config.put("mt", "URL");
                config.put("mn", "apache");
                config.put("a", urlcon);//No I18N
                config.put("hn", "apacheHeader");//No I18N
                config.put("hv", "apacheValue");//No I18N
                config.put("webContent", "yes");//No I18N
                config.put("returnRespStr", "false");//No I18N
                if (authentication) {
                    config.put("un", username);//No I18N
                    config.put("ps", password);//No I18N
                }

                // The proxy is used only when the global useproxy flag is on and neither the host
                // as given nor its canonical name matches the non-proxy list. Both names are
                // trimmed and lowercased before matching.
                boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");

                if (isProxyRequired && !HTTPConnection.matchNonProxy(hostStr.trim().toLowerCase()) && !HTTPConnection.matchNonProxy(fqdnHostName.trim().toLowerCase())) {
                    config.put("isProxyRequired", String.valueOf(Boolean.TRUE));//No I18N
                    // Proxy host, port and credentials come from the shared proxy settings and are
                    // passed as plain strings.
                    Properties proxyprop = ProxyUtil.getProxyProps(true);
                    config.put("proxyHost", proxyprop.getProperty("host"));//No I18N
                    config.put("proxyPort", proxyprop.getProperty("port"));//No I18N
                    config.put("proxyUsername", proxyprop.getProperty("username"));//No I18N
                    config.put("proxyPassword", proxyprop.getProperty("password"));//No I18N
                }

                try {
                    URLDataCollector urlDC = new URLDataCollector();
                    // The collector returns strings in a map. responsecode, htmlresponse and
                    // responsetime are parsed from it, and a missing key or non-numeric value
                    // throws.
                    hm = urlDC.startDatacollection(config);
                    responsecode = Integer.parseInt((String) hm.get("responsecode"));
                    text = (String) hm.get("htmlresponse");
                    responseTime = Long.parseLong((String) hm.get("responsetime"));
                } catch (Exception ex) {
                    // Any failure in the URL collector forces code 0, which sends control to the
                    // HTTPConnection fallback below.
                    responsecode = 0;
                    AMLog.debug("ApacheDataCollector: getCollectedData():|using URLDatacollector | urlcon = " + urlcon + " | hm= " + hm.toString() + " | Exception :" + ex.getMessage());
                    ex.printStackTrace();
                }

                // Falls back to a direct HTTPConnection request when the URL collector could not fetch the page
                if (responsecode != 0 && responsecode != 613 && responsecode != 614 && responsecode != 615) {//No I18N
                    // Every code other than 0, 613, 614 and 615 is recorded as a successful
                    // collection here, including 401 and 5xx. The status code itself is judged
                    // only after both paths meet.
                    updateResourceConfig(resID, "DataCollection happens");
                    Constants.updateErrors(resID, "information", "am.datacollection.success", startTime, nextpoll, -1, startTime);

                } else {
                    // Fallback path. Exceptions thrown from here, for example a refused connection
                    // or timeout in Get, skip the parsing entirely and land in the outer catch,
                    // which classifies them into a connection status.
                    URI uri = new URI(urlcon);
                    HTTPConnection con = new HTTPConnection(uri);
                    // The timeout constant is in minutes and setTimeout takes milliseconds; for
                    // example, 2 gives 120000 ms.
                    con.setTimeout(PingTestConstants.TOMCAT_TIMEOUT * 60 * 1000);
                    // The resource name is the HTTP context, so cookies are kept per monitored
                    // resource; the finally block discards the same context.
                    con.setContext(resourceName);
                    NVPair nvpair = new NVPair("Pragma", "no-cache");//No I18N
                    NVPair headers[] = {nvpair};
                    long t1 = System.currentTimeMillis();
                    rsp = con.Get(uri.getPathAndQuery(), "", headers);
                    long endTime = System.currentTimeMillis();
                    AMLog.debug("ApacheDataCollector : getCollectedData():| using HTTPConnection | Connected with Apache " + urlcon + " after " + (endTime - t1) + " ms. URL Response code : " + rsp.getStatusCode());

                    responsecode = rsp.getStatusCode();
                    updateResourceConfig(resID, "DataCollection happens");
                    Constants.updateErrors(resID, "information", "am.datacollection.success", startTime, nextpoll, -1, startTime);
                    // On this path the response time covers only the GET call, measured from just
                    // before it to just after.
                    responseTime = (endTime - t1);
                    text = rsp.getText();

                }
                //applying the availability and response time thresholds
                thresholdobj.applyThreshold(resID, 2100, 1L, startTime);
                // Both thresholds run before the status code is checked, so a 401 or 500 response
                // still counts as available with a measured response time.
                thresholdobj.applyThreshold(resID, 2102, responseTime, startTime);
                // Only 200 enables parsing. Code 401 and the 4xx/5xx range record an error
                // message, and any other code is only logged.
                if (responsecode == 200) {//Status Code 200 - Apache data collection success
                    statuscode = true;
                } else if (responsecode == 401) {//401 - Authorization Failed
                    updateResourceConfig(resID, "Authorization Failed");//giving the error msg
                    Constants.updateErrors(resID, "error", "am.webclient.apache.authoriztionfailed", startTime, nextpoll, -1, startTime);
                } else if (responsecode >= 400 && responsecode < 600) {//HTTP Response with status code 400 and above are Error Codes
                    // The stored message is the localized text for the numeric code followed by
                    // the configure-server-status hint with the help link.
                    updateResourceConfig(resID, FormatUtil.getString(Integer.toString(responsecode)) + FormatUtil.getString("am.webclient.apache.configure.serverstatus", new String[]{DBUtil.getHelpLink()}));
                    Constants.updateErrors(resID, "error", FormatUtil.getString(Integer.toString(responsecode)) + FormatUtil.getString("am.webclient.apache.configure.serverstatus", new String[]{DBUtil.getHelpLink()}), startTime, nextpoll, -1, startTime);

                } else if (rsp != null) {
                    // Codes outside 200 and 400–599, for example a 3xx redirect, only reach this
                    // log line; no error message is recorded.
                    AMLog.debug("ApacheDataCollector: getCollectedData():|using HTTPConnection | inside else part with no action | resID=" + resID + " | urlcon = " + urlcon + " | rsp= " + rsp.toString() + " | responsecode=" + responsecode);
                } else {
                    AMLog.debug("ApacheDataCollector: getCollectedData():|using HTTPConnection | inside else part with no action | resID=" + resID + " | urlcon = " + urlcon + " | responsecode=" + responsecode);
                }

                // When full data collection is off, the reduced and non-200 inserts are skipped
                // but thresholds are still applied.
                if (!DataCollectionControllerUtil.isFullDataCollection(String.valueOf(resID))) {
                    poll_allowed = false;
                    AMLog.debug("ApacheDataCollector: getCollectedData() |Full Data Collection is false for  | resID=" + resID + " | urlcon = " + urlcon + " | resourceName= " + resourceName);
                }

                try {
                    if (statuscode) {
                        i = 0;
                        j = 0;

                        // Each line is split at its first colon into key and value; the value
                        // keeps its leading space, which is why values are trimmed later. For
                        // example, "BusyWorkers: 5" stores key "BusyWorkers" with value " 5". A
                        // repeated key overwrites the earlier value.
                        st = new StringTokenizer(text, "\n");

                        while (st.hasMoreTokens()) {
                            line = st.nextToken();
                            index = line.indexOf(":");

                            // Lines with no colon, or with a colon as the first character, are
                            // skipped.
                            if (index <= 0) {
                                AMLog.debug("ApacheDataCollector : Apache resourceid : " + resID + ", response 1 does not have proper format. So ignoring it. Reponse : " + line);
                                continue;
                            }
                            temp_att = line.substring(0, index);
                            temp_val = line.substring(index + 1);
                            attributes.put(temp_att, temp_val);
                            i++;
                        }
                        // The worker keys are preferred over the server keys. If neither busy key
                        // is present, both counts stay null.
                        if (attributes.containsKey("BusyWorkers")) {
                            busyval1 = String.valueOf(attributes.get("BusyWorkers"));
                            busyval2 = String.valueOf(attributes.get("IdleWorkers"));
                        } else if (attributes.containsKey("BusyServers")) {
                            busyval1 = String.valueOf(attributes.get("BusyServers"));
                            busyval2 = String.valueOf(attributes.get("IdleServers"));
                        }

                        // A page that yields exactly three attributes sets enablestatus 0, which
                        // takes the short insert below instead of the full one.
                        if (attributes.size() == 3) {
                            enablestatus = 0;
                        }
                        // Starts at 0 and is always written back to "ReqPerSec", so when the key
                        // is missing the attribute becomes "0.0". callapplythreshold therefore
                        // always sees a per-minute value.
                        float rpm = 0;
                        try {
                            if (attributes.containsKey("ReqPerSec")) {//converts the requests per second into requests per minute
                                // Per-second rate times 60; for example, 0.125 gives 7.5, whose
                                // fraction 0.5 is not below 0.5, so it rounds up to 8.
                                rpm = Float.parseFloat(String.valueOf(attributes.get("ReqPerSec")).trim()) * 60;
                                // Round the value to the nearest whole number
                                if ((rpm % 1) < 0.5) {
                                    // intValue truncates toward zero, so a fraction below 0.5
                                    // rounds down; 7.4 becomes 7.
                                    rpm = new Float(rpm).intValue();
                                } else {
                                    rpm = new Float(rpm).intValue() + 1;
                                }

                                // Clamps any negative result to 0.
                                if (rpm < 0) {
                                    rpm = 0;
                                }
                            }
                            attributes.put("ReqPerSec", String.valueOf(rpm));
                        } catch (Exception exc) {
                            AMLog.debug("ApacheDataCollector: getCollectedData():| parsing 'ReqPerSec' from response received  resID=" + resID + " | urlcon = " + urlcon + " | attributes= " + attributes.toString() + " | Exception=" + exc.getMessage());
                            exc.printStackTrace();
                        }

                        // Recalculates the requests per minute from the difference between the current
                        // 'Total Accesses' value and the last stored one, over the time since its row.
                        try {
                            // If the server's Uptime is less than one poll interval, the server
                            // restarted since the last poll, so the delta against the stored row
                            // would be meaningless. The per-second-based value is then kept. A
                            // missing Uptime key parses "null", throws and is logged below.
                            int poll_interval = (int) coldata.getPollInterval();
                            if (Long.parseLong(String.valueOf(attributes.get("Uptime")).trim()) < poll_interval) {
                                AMLog.info("ApacheDataCollector: getCollectedData():| parsing 'Uptime' from response received  resID=" + resID + " | urlcon = " + urlcon + " | attributes= " + attributes.toString() + " | poll_interval=" + poll_interval);
                            } else {
                                // The latest stored row for this resource is the previous poll,
                                // because the current row has not been inserted yet.
                                String request_query = DBQueryUtil.getTopNValues("select TOTALACCESSES,COLLECTIONTIME from AM_ApacheDetails where RESID=" + resID + " order by collectiontime desc", "1");
                                ResultSet rs;

                                AMConnectionPool.getInstance();
                                rs = AMConnectionPool.executeQueryStmt(request_query);
                                if (rs.next()) {
                                    // This is the delta against the last stored row, over the
                                    // seconds elapsed since its collection time. For example,
                                    // 1000 accesses and then 1300 accesses 300 s later give 300
                                    // / 300 × 60 = 60 per minute. After a restart the delta is
                                    // negative and gets clamped to 0.
                                    rpm = (float) (((Double.parseDouble(String.valueOf(attributes.get("Total Accesses")).trim())) - rs.getDouble(1)) / ((startTime - rs.getLong(2)) / 1000.0) * 60);
                                    // Round the value to the nearest whole number
                                    if ((rpm % 1) < 0.5) {
                                        // Same round-half-up step as above, applied to the
                                        // delta-based rate.
                                        rpm = new Float(rpm).intValue();
                                    } else {
                                        rpm = new Float(rpm).intValue() + 1;
                                    }
                                    // Clamps a negative rate to 0 after rounding.
                                    if (rpm < 0) {
                                        rpm = 0;
                                    }
                                    // Overwrites the per-second-based value, so the stored
                                    // REQPERMIN and the threshold both use the delta rate.
                                    attributes.put("ReqPerSec", String.valueOf(rpm));
                                }
                                // Closed only on success; an exception in this block skips the
                                // close and goes to the log.
                                rs.close();
                            }
                        } catch (Exception exc) {
                            AMLog.debug("ApacheDataCollector: getCollectedData():| parsing 'Total Accesses' & 'Uptime'  from response received  resID=" + resID + " | urlcon = " + urlcon + " | attributes= " + attributes.toString() + " | Exception=" + exc.getMessage());
                            exc.printStackTrace();
                        }

                        // Recalculates the bytes per request from the difference between the current
                        // 'Total kBytes' & 'Total Accesses' values and the last stored ones.
                        try {
                            // Starts from the server's own BytesPerReq. If that key is missing,
                            // parsing "null" throws and the whole delta step is skipped.
                            double bpr = Float.parseFloat(String.valueOf(attributes.get("BytesPerReq")));
                            int poll_interval = (int) coldata.getPollInterval();
                            if (Long.parseLong(String.valueOf(attributes.get("Uptime")).trim()) < poll_interval) {
                                AMLog.info("ApacheDataCollector: getCollectedData():| parsing 'Uptime' from response received  resID=" + resID + " | urlcon = " + urlcon + " | attributes= " + attributes.toString() + " | poll_interval=" + poll_interval);
                            } else {
                                // Fetches the previous totals; UPTIME is selected but not used in
                                // the calculation.
                                String request_query = DBQueryUtil.getTopNValues("select TOTALACCESSES,TOTALKB,UPTIME from AM_ApacheDetails where RESID=" + resID + " order by collectiontime desc", "1");
                                ResultSet rs;

                                AMConnectionPool.getInstance();
                                rs = AMConnectionPool.executeQueryStmt(request_query);
                                if (rs.next()) {
                                    // Bytes added since the previous row divided by requests
                                    // added. For example, kB going from 2000 to 2100 and accesses
                                    // from 1000 to 1100 gives (2100×1024 − 2000×1024) / 100 =
                                    // 1024.
                                    bpr = (float) (((Double.parseDouble(String.valueOf(attributes.get("Total kBytes")).trim()) * 1024) - (rs.getDouble(2) * 1024)) / (Double.parseDouble(String.valueOf(attributes.get("Total Accesses")).trim()) - rs.getDouble(1)));
                                    // Round the value to the nearest whole number
                                    if ((bpr % 1) < 0.5) {
                                        // Rounds half up the same way as the request rate; no
                                        // negative clamp is applied here.
                                        bpr = new Float(bpr).intValue();
                                    } else {
                                        bpr = new Float(bpr).intValue() + 1;
                                    }

                                    // The delta value replaces the attribute, so bytesPerReq read
                                    // further down and the BytesPerReq threshold both use it.
                                    attributes.put("BytesPerReq", String.valueOf(bpr));
                                }
                                rs.close();
                            }
                        } catch (Exception exc) {
                            AMLog.debug("ApacheDataCollector: getCollectedData():| parsing 'Total kBytes' & 'Total Accesses'  from response received  resID=" + resID + " | urlcon = " + urlcon + " | attributes= " + attributes.toString() + " | Exception=" + exc.getMessage());
                            exc.printStackTrace();
                        }

                        //Included latest metrics to get the metric data
                        float durationPerReq = getDataForMetric(attributes, "DurationPerReq", -1.0f);
                        // A value of -1 marks a metric that is missing or not a whole number; it
                        // is stored as is in the full insert.
                        long connsTotal = getDataForMetric(attributes, "ConnsTotal", -1l);
                        long connsAsyncWriting = getDataForMetric(attributes, "ConnsAsyncWriting", -1l);
                        long connsAsyncKeepAlive = getDataForMetric(attributes, "ConnsAsyncKeepAlive", -1l);
                        long connsAsyncClosing = getDataForMetric(attributes, "ConnsAsyncClosing", -1l);
                        long processes = getDataForMetric(attributes, "Processes", -1l);
                        float load1 = getDataForMetric(attributes, "Load1", -1.0f);
                        float load5 = getDataForMetric(attributes, "Load5", -1.0f);
                        float load15 = getDataForMetric(attributes, "Load15", -1.0f);

                        //Included apache version and os version
                        String serverVersion = "";
                        String apacheVersion = "";
                        String osVersion = "";
                        // A value such as "Apache/n.n (Abc)" splits at spaces. The text after the
                        // slash in the first token becomes apacheVersion, and the parenthesised
                        // second token without its brackets becomes osVersion.
                        if (attributes.containsKey("ServerVersion")) {
                            try {
                                serverVersion = String.valueOf(attributes.get("ServerVersion")).trim();
                                String[] versions = serverVersion.split(" ");
                                // The version is taken only when the product name before the slash
                                // is "Apache", ignoring case.
                                if (versions[0] != null && versions[0].split("/")[0].equalsIgnoreCase("Apache")) {
                                    apacheVersion = versions[0].split("/")[1];
                                }

                                // The OS part is taken only when a second token exists and is
                                // wrapped in parentheses.
                                if (versions.length > 1 && StringUtils.isNotEmpty((versions[1].trim())) && versions[1].startsWith("(") && versions[1].endsWith(")")) {
                                    osVersion = versions[1].substring(1, versions[1].length() - 1);
                                }

                            } catch (Exception e) {
                                AMLog.debug("ApacheDataCollector: getCollectedData(): error : | Parsing server version from response received : " + String.valueOf(attributes.get("ServerVersion")) + "| Error msg : " + e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        //Server built time, taken from the first attribute whose name contains "server built"
                        String serverBuilt = "";
                        // Matches only the exact ISO-style form yyyy-MM-ddTHH:mm:ss, with no zone
                        // or fraction.
                        String serverBuiltRegex = "^([0-9]{4}-[0-9]{2}-[0-9]{2}T([0-9]{2}:){2}[0-9]{2})$";
                        // Any key whose lowercased name contains "server built" qualifies. HashMap
                        // iteration order is undefined, so if several keys match, which one is
                        // used is not fixed.
                        for (Object key : attributes.keySet()) {
                            String attrname = String.valueOf(key).toLowerCase();
                            if (attrname.indexOf("server built") != -1) {
                                try {
                                    String serverBuiltTime = String.valueOf(attributes.get(key)).trim();
                                    Pattern pattern = Pattern.compile(serverBuiltRegex);
                                    Matcher m = pattern.matcher(serverBuiltTime);

                                    // The ISO form is reformatted to "MMM dd yyyy HH:mm:ss" with
                                    // an abbreviated month name; any other text is stored
                                    // unchanged.
                                    if (m.matches()) {
                                        DateTimeFormatter pattern1 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
                                        DateTimeFormatter pattern2 = DateTimeFormatter.ofPattern("MMM dd yyyy HH:mm:ss");

                                        LocalDateTime datetime = LocalDateTime.parse(serverBuiltTime, pattern1);
                                        serverBuilt = datetime.format(pattern2);
                                    } else {
                                        serverBuilt = serverBuiltTime;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Stops at the first matching key, even when parsing it failed and
                                // serverBuilt stayed empty.
                                break;
                            }
                        }

                        // Both totals are parsed as whole numbers. A fractional value falls back
                        // to -1 even though the raw string was usable in the delta calculations
                        // above.
                        long totalAccess = getDataForMetric(attributes, "Total Accesses", -1l);
                        long totalKBytes = getDataForMetric(attributes, "Total kBytes", -1l);
                        // Uptime is preferred over ServerUptimeSeconds, the same order
                        // callapplythreshold uses for its uptime threshold.
                        long serverUptimeHours = -1L;
                        if(attributes.containsKey("Uptime")) {
                            serverUptimeHours = getDataForMetric(attributes, "Uptime", -1l);
                        } else if (attributes.containsKey("ServerUptimeSeconds")) {
                            serverUptimeHours = getDataForMetric(attributes, "ServerUptimeSeconds", -1l);
                        }

                        //convert the uptime from seconds to hours
                        if (serverUptimeHours != -1l) {
                            // Integer division truncates; for example, 7199 s gives 1 hour, and a
                            // value below 3600 gives 0.
                            serverUptimeHours = (serverUptimeHours / 3600);
                        }
                        
                        // ServerUptime is kept as the server's own text, not converted.
                        String serverUptime = getDataForMetric(attributes, "ServerUptime", "");
                        float bytesPerSec = getDataForMetric(attributes, "BytesPerSec", -1.0f);
                        // Read after the delta step, so this is the recomputed value when that
                        // step succeeded.
                        float bytesPerReq = getDataForMetric(attributes, "BytesPerReq", -1.0f);

                        if (enablestatus == 1) {
                            // Apache statistics fetched
                            String cpuLoad = attributes.get("CPULoad") == null ? "-1" : (String) attributes.get("CPULoad");
                            try {
                                // Twenty-seven columns and twenty-seven placeholders; the setter
                                // indexes below must follow this column order exactly.
                                query1 = "INSERT INTO AM_ApacheDetails(RESID,TOTALACCESSES,TOTALKB,CPULOAD,UPTIME,REQPERMIN,BYTESPERSEC,BYTESPERREQ,BUSYSERVERS,IDLESERVERS,RESPONSECODE,ENABLESTATUS,CONNECTIONSTATUS,COLLECTIONTIME,DURATIONPERREQ,CONNSTOTAL,CONNSASYNCWRITING,CONNSASYNCKEEPALIVE,CONNSASYNCCLOSING,PROCESSES,LOAD1,LOAD5,LOAD15,SERVERUPTIME,APACHEVERSION,OSVERSION,SERVERBUILT) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                                ps = AMConnectionPool.getPreparedStatement(query1);
                                ps.setInt(1, resID);
                                ps.setLong(2, totalAccess);
                                ps.setLong(3, totalKBytes);
                                ps.setFloat(4, Float.parseFloat(cpuLoad.trim()));
                                ps.setLong(5, serverUptimeHours);
                                // Binds the local rpm, which already holds the rounded per-minute
                                // value, delta-based when that step succeeded.
                                ps.setFloat(6, rpm);
                                ps.setFloat(7, bytesPerSec);
                                ps.setFloat(8, bytesPerReq);
                                ps.setLong(9, Long.parseLong(busyval1.trim()));
                                ps.setLong(10, Long.parseLong(busyval2.trim()));
                                ps.setLong(11, responsecode);
                                ps.setLong(12, enablestatus);
                                ps.setLong(13, connectionstatus);

                                // COLLECTIONTIME is the poll start; the next poll divides its
                                // access delta by the time elapsed since this value.
                                ps.setLong(14, startTime);
                                ps.setFloat(15, durationPerReq);
                                ps.setLong(16, connsTotal);
                                ps.setLong(17, connsAsyncWriting);
                                ps.setLong(18, connsAsyncKeepAlive);
                                ps.setLong(19, connsAsyncClosing);
                                ps.setLong(20, processes);
                                ps.setFloat(21, load1);
                                ps.setFloat(22, load5);
                                ps.setFloat(23, load15);
                                ps.setString(24, serverUptime);
                                ps.setString(25, apacheVersion);
                                ps.setString(26, osVersion);
                                ps.setString(27, serverBuilt);

                                AMConnectionPool.executeUpdateStmt(ps);
                            } catch (Exception e) {
                                // A failed insert is only logged; thresholds are still applied
                                // below.
                                AMLog.debug("ApacheDataCollector : getCollectedData : exception occurred while updating the data in DB : Exception= " + e.getMessage());
                            }

                        } else {
                            try {
                                if (poll_allowed) {
                                    // Reduced row for the three-attribute case: only the worker
                                    // counts, status fields and time.
                                    query1 = "insert into AM_ApacheDetails(RESID,BUSYSERVERS,IDLESERVERS,RESPONSECODE,ENABLESTATUS,CONNECTIONSTATUS,COLLECTIONTIME) " + "values(?,?,?,?,?,?,?)";
                                    ps = AMConnectionPool.getPreparedStatement(query1);
                                    ps.setInt(1, resID);
                                    // the worker counts come from the server response, so they are bound as parameters
                                    if (busyval1 != null) {
                                        ps.setLong(2, Long.parseLong(busyval1.trim()));
                                    } else {
                                        // A missing worker key is stored as SQL NULL instead of
                                        // failing the insert.
                                        ps.setNull(2, Types.BIGINT);
                                    }
                                    if (busyval2 != null) {
                                        ps.setLong(3, Long.parseLong(busyval2.trim()));
                                    } else {
                                        ps.setNull(3, Types.BIGINT);
                                    }
                                    ps.setLong(4, responsecode);
                                    ps.setLong(5, enablestatus);
                                    ps.setLong(6, connectionstatus);
                                    ps.setLong(7, startTime);
                                    AMConnectionPool.executeUpdateStmt(ps);
                                }
                            } catch (Exception sqlexc) {
                                AMLog.debug("ApacheDataCollector: getCollectedData():| Executing the constructed insert query  resID=" + resID + " | urlcon = " + urlcon + " | query1= " + query1 + " | Exception=" + sqlexc.getMessage());
                                sqlexc.printStackTrace();
                            }
                        }
                        // Runs after the ReqPerSec and BytesPerReq rewrites, whether or not the
                        // insert above succeeded.
                        callapplythreshold(resID, enablestatus, attributes, thresholdobj, startTime);//application of threshold

                    } else {
                        // Any non-200 outcome stores only the response code with enablestatus 2;
                        // no metrics are parsed.
                        enablestatus = 2;
                        // Every value concatenated here is a number, built from local ints and
                        // longs.
                        query1 = "insert into AM_ApacheDetails(RESID,RESPONSECODE,ENABLESTATUS,CONNECTIONSTATUS,COLLECTIONTIME) values(" + resID + "," + responsecode + "," + enablestatus + "," + connectionstatus + "," + startTime + ")";
                        try {
                            if (poll_allowed) {
                                cp.executeUpdateStmt(query1);
                            }
                        } catch (SQLException sqlexc) {
                            AMLog.debug("ApacheDataCollector: getCollectedData():| Executing the constructed second insert query  resID=" + resID + " | urlcon = " + urlcon + " | query1= " + query1 + " | Exception=" + sqlexc.getMessage());
                            sqlexc.printStackTrace();
                        }
                    }
                } catch (Exception exc) {
                    // Catches parse or database failures not handled inside; the health and
                    // availability row below is still written.
                    AMLog.debug("ApacheDataCollector: getCollectedData():| Outer catch block| parsing response | resID=" + resID + " | urlcon = " + urlcon + " | text= " + text + " | Exception=" + exc.getMessage());
                    exc.printStackTrace();
                }

                // Root-cause analysis derives the health value from attribute 2101 at this poll's
                // time.
                health = new AMRCAnalyser().applyRCA(resID, 2101, startTime);
                // The reachable-server row carries 1 and the measured response time; the failure
                // path below writes 0 and -1 instead.
                query = "insert into AM_ManagedObjectData values(" + resID + ",1," + health + "," + responseTime + "," + startTime + ")";

                cp.executeUpdateStmt(query);

            } catch (Exception e) {
                // Reached by network failures from the fallback request or its text, and by the
                // health-row insert. The instanceof chain checks subclasses first:
                // ConnectException and NoRouteToHostException are SocketExceptions, and all of
                // these are IOExceptions. Reordering would therefore collapse their codes into a
                // broader one.
                AMLog.debug("ApacheDataCollector: getCollectedData():| Outer catch block | resID=" + resID + " | host:port=" + hostStr + ":" + port + " | text= " + text + " | Exception=" + e.getMessage());
                e.printStackTrace();
                String message = "";
                if (e instanceof ConnectException) {
                    // Connection status 1 is stored in the down row inserted below.
                    connectionstatus = 1;
                    message = "Resource is down";
                } else if (e instanceof UnknownHostException) {
                    connectionstatus = 2;
                    message = "Host Cannot be identified";
                } else if (e instanceof NoRouteToHostException) {
                    connectionstatus = 3;
                    message = "Host cannot be reached";
                } else if (e instanceof SocketException) {
                    // No specific message; it falls back to the localized generic failure text
                    // below.
                    connectionstatus = 4;
                } else if (e instanceof ProtocolException) {
                    // A ProtocolException whose message contains this text is recorded as an
                    // authorization failure; other protocol errors only get the generic message.
                    if ((e.getMessage() != null) && (e.getMessage().trim().indexOf("Bug in authorization handling") != -1)) {
                        updateResourceConfig(resID, "Authorization Failed");
                    }
                } else if (e instanceof java.io.InterruptedIOException) {
                    // InterruptedIOException is checked before IOException because it is a
                    // subclass of it.
                    connectionstatus = 6;
                    message = "Connection Timed Out. Check whether the server is reachable";//No I18N 
                } else if (e instanceof IOException) {
                    connectionstatus = 5;
                } else {
                    // Any non-I/O exception sets tempexc, which skips the availability threshold
                    // and the down rows below.
                    tempexc = 1;
                    e.printStackTrace();
                }
                // Codes without their own text, such as 4 and 5, get the localized generic failure
                // message.
                if (message != null && message.length() == 0) {
                    message = FormatUtil.getString("am.datacollection.failure");
                }
                // The error record is updated for every exception type, including those with
                // tempexc set.
                Constants.updateErrors(resID, "error", "am.datacollection.failure", startTime, nextpoll, -1, startTime);
                if (tempexc == 0) {
                    enablestatus = 3;
                    // Passes 0 for attribute 2100 together with the message, and recomputes health
                    // afterward.
                    thresholdobj.applyThreshold(resID, 2100, 0L, startTime, message);
                    health = new AMRCAnalyser().applyRCA(resID, 2101, startTime);

                    // Down row: 0 and a response time of -1, matching the column layout of the
                    // success row.
                    query = "insert into AM_ManagedObjectData values(" + resID + ",0," + health + ",-1," + startTime + ")";
                    // The down row carries only enablestatus 3 and the connection status; all
                    // metric columns stay empty.
                    query1 = "insert into AM_ApacheDetails(RESID,ENABLESTATUS,CONNECTIONSTATUS,COLLECTIONTIME) values (" + resID + "," + enablestatus + "," + connectionstatus + "," + startTime + ")";

                    try {
                        cp.executeUpdateStmt(query);
                        cp.executeUpdateStmt(query1);

                    } catch (SQLException sqlexc) {
                        AMLog.debug("ApacheDataCollector: getCollectedData():| catch block inside outer catch block | resID=" + resID + " | query=" + query + " | query1= " + query1 + " | Exception=" + sqlexc.getMessage());
                        sqlexc.printStackTrace();
                    }
                }
            } finally {
                //discard the cookies kept for this monitor's HTTP context
                CookieModule.discardAllCookies(resourceName);
                // Closes the fallback response stream if one was obtained; on the URLDataCollector
                // path rsp stays null.
                if (rsp != null) {
                    try {
                        rsp.getInputStream().close();
                    } catch (Exception exc) {
                        AMLog.debug("ApacheDataCollector: getCollectedData():| finally block | resID=" + resID + " | rsp= " + rsp + " | Exception=" + exc.getMessage());
                        exc.printStackTrace();
                    }
                }
            }

        } catch (Exception ex) {
            // Last resort for anything thrown before the inner try, such as a failure while
            // reading the poll interval or checking maintenance.
            AMLog.debug("ApacheDataCollector: getCollectedData():| last catch block | resID=" + resID + " | ColData=" + coldata.getProperties() + " | Exception=" + ex.getMessage());
            ex.printStackTrace();
        } finally {
            try {
                // Runs on every exit, including the early returns; ps may still be null when no
                // insert was prepared.
                AMConnectionPool.closePreparedStatement(ps);
                if (removeDcTimeCache) {
                    AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resID);
                } else {
                    // Elapsed wall time of the whole poll; for example, a poll that finishes 850
                    // ms after startTime records 850.
                    long dcTimeinMilliSecs = System.currentTimeMillis() - startTime;
                    AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resID, dcTimeinMilliSecs);
                }
            } catch (Exception ex) {
                AMLog.debug("ApacheDataCollector: getCollectedData() | finally block | resID=" + resID + " | ColData=" + coldata.getProperties() + " | Exception=" + ex.getMessage());
                ex.printStackTrace();
            }
        }
        // Every result is written to the database, so nothing is returned to the framework.
        return null;
    }

    /**
     * to record the connectionstatus error message & display in the resource configuration page
     * @param resID
     * @param errormsg
     */
    public static void updateResourceConfig(int resID, String errormsg) {
        PreparedStatement stmt = null;
        try {
            // Defaults to INSERT for a resource not yet known to have a config row.
            String errormsg_query = "insert into AM_RESOURCECONFIG(ERRORMSG,RESOURCEID) values(?,?)";
            // The int is autoboxed to Integer, so it matches the Integer entries added at class
            // load and below.
            if (resConfigList.contains(resID)) {
                errormsg_query = "update AM_RESOURCECONFIG set ERRORMSG=? where RESOURCEID=?";
            } else {
                // The ID is added before the INSERT runs, so the next call for this resource uses
                // UPDATE even if this insert failed.
                resConfigList.add(resID);
            }
            stmt = AMConnectionPool.getPreparedStatement(errormsg_query);
            stmt.setString(1, errormsg);
            stmt.setInt(2, resID);
            // ERRORMSG is bound first and RESOURCEID second, which fits both statement forms.
            stmt.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("ApacheDataCollector: updateResourceConfig() | resID = " + resID + " . Exception = " + e.getMessage());
        } finally {
            // Runs after success or failure; exceptions are only logged, so callers never see
            // them.
            AMConnectionPool.closePreparedStatement(stmt);
        }
    }

    /**
     * Returns "true" only when the resource has a row whose sslenabled value is exactly "true". If
     * there is no row, or the value is null, which throws inside the try, it returns "false".
     */
    public static String getsslstatus(int resID) {
        String query = "select sslenabled from AM_JBOSS_AUTHINFO where RESOURCEID=" + resID;
        AMConnectionPool cp;
        ResultSet rs;
        String toreturn = "false";
        try {
            cp = ApacheDataCollector.cp;
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                String ssltemp = rs.getString("sslenabled");
                if (ssltemp.equals("true")) {
                    toreturn = "true";
                }
            }
            rs.close();
        } catch (Exception sqlexc) {
            AMLog.debug("ApacheDataCollector: updateResourceConfig() | resID=" + resID + " | query=" + query + " | Exception=" + sqlexc.getMessage());
            sqlexc.printStackTrace();
        }
        return toreturn;
    }

    /**
     * Applies the thresholds at AMThresholdApplier for the attributes collected
     * from the Apache server-status page.
     *
     * @param resID
     * @param enablestatus
     * @param attributes
     * @param thresholdobj
     * @param startTime
     */
    public void callapplythreshold(int resID, int enablestatus, HashMap attributes, AMThresholdApplier thresholdobj, long startTime) {
        // When neither busy key exists, busyatt and idleatt stay null. containsKey(null) is then
        // false, so the worker thresholds are skipped.
        String busyatt = null, idleatt = null, serverUptimeKey = null;
        try {
            if (attributes.containsKey("BusyWorkers")) {
                busyatt = "BusyWorkers";
                idleatt = "IdleWorkers";
            } else if (attributes.containsKey("BusyServers")) {
                busyatt = "BusyServers";
                idleatt = "IdleServers";
            }
            if (attributes.containsKey("Uptime")) {
                serverUptimeKey = "Uptime";
            } else if (attributes.containsKey("ServerUptimeSeconds")) {
                serverUptimeKey = "ServerUptimeSeconds";
            }
            if (attributes.containsKey("CPULoad")) {
                // All thresholds run in one try block, so the first value that fails to parse
                // stops every threshold after it.
                thresholdobj.applyThreshold(resID, 2103, Double.parseDouble(String.valueOf(attributes.get("CPULoad")).trim()), startTime);
            }
            if (attributes.containsKey("ReqPerSec")) {
                // After getCollectedData this key always holds the rounded per-minute value, not
                // the server's per-second rate.
                thresholdobj.applyThreshold(resID, 2104, Double.parseDouble(String.valueOf(attributes.get("ReqPerSec")).trim()), startTime);
            }
            if (attributes.containsKey("BytesPerSec")) {
                thresholdobj.applyThreshold(resID, 2108, Double.parseDouble(String.valueOf(attributes.get("BytesPerSec")).trim()), startTime);
            }
            if (attributes.containsKey("BytesPerReq")) {
                thresholdobj.applyThreshold(resID, 2105, Double.parseDouble(String.valueOf(attributes.get("BytesPerReq")).trim()), startTime);
            }
            if (attributes.containsKey(busyatt)) {
                // Worker counts are parsed as int; a fractional value throws and ends the
                // remaining thresholds.
                thresholdobj.applyThreshold(resID, 2106, Integer.parseInt(String.valueOf(attributes.get(busyatt)).trim()), startTime);
            }
            if (attributes.containsKey(idleatt)) {
                thresholdobj.applyThreshold(resID, 2107, Integer.parseInt(String.valueOf(attributes.get(idleatt)).trim()), startTime);
            }
            //Included latest metrics to apply threshold
            if (attributes.containsKey("ConnsTotal")) {
                thresholdobj.applyThreshold(resID, 2109, Integer.parseInt(String.valueOf(attributes.get("ConnsTotal")).trim()), startTime);
            }
            if (attributes.containsKey("ConnsAsyncWriting")) {
                thresholdobj.applyThreshold(resID, 2110, Integer.parseInt(String.valueOf(attributes.get("ConnsAsyncWriting")).trim()), startTime);
            }
            if (attributes.containsKey("ConnsAsyncKeepAlive")) {
                thresholdobj.applyThreshold(resID, 2111, Integer.parseInt(String.valueOf(attributes.get("ConnsAsyncKeepAlive")).trim()), startTime);
            }
            if (attributes.containsKey("ConnsAsyncClosing")) {
                thresholdobj.applyThreshold(resID, 2112, Integer.parseInt(String.valueOf(attributes.get("ConnsAsyncClosing")).trim()), startTime);
            }
            // A value of "-1" is treated as "not reported" and skipped; the Load5 and Load15
            // checks below do the same.
            if (attributes.containsKey("Load1") && !"-1".equalsIgnoreCase(String.valueOf(attributes.get("Load1")).trim())) {
                thresholdobj.applyThreshold(resID, 2113, Double.parseDouble(String.valueOf(attributes.get("Load1")).trim()), startTime);
            }
            if (attributes.containsKey("Load5") && !"-1".equalsIgnoreCase(String.valueOf(attributes.get("Load5")).trim())) {
                thresholdobj.applyThreshold(resID, 2114, Double.parseDouble(String.valueOf(attributes.get("Load5")).trim()), startTime);
            }
            if (attributes.containsKey("Load15") && !"-1".equalsIgnoreCase(String.valueOf(attributes.get("Load15")).trim())) {
                thresholdobj.applyThreshold(resID, 2115, Double.parseDouble(String.valueOf(attributes.get("Load15")).trim()), startTime);
            }
            if (attributes.containsKey("Processes")) {
                thresholdobj.applyThreshold(resID, 2116, Integer.parseInt(String.valueOf(attributes.get("Processes")).trim()), startTime);
            }
            if (attributes.containsKey("DurationPerReq")) {
                thresholdobj.applyThreshold(resID, 2117, Double.parseDouble(String.valueOf(attributes.get("DurationPerReq")).trim()), startTime);
            }
            
            if(serverUptimeKey != null && attributes.containsKey(serverUptimeKey)) {
                // The uptime threshold is in whole hours; for example, 7200 s gives 2 and 3599 s
                // gives 0.
                thresholdobj.applyThreshold(resID, 2118, (Integer.parseInt(String.valueOf(attributes.get(serverUptimeKey)).trim()) / 3600), startTime);
            }

        } catch (Exception e) {
            AMLog.debug("ApacheDataCollector: updateResourceConfig() | resID=" + resID + " | queattributesry=" + attributes + " | Exception=" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * This method used for get float metric data
     *
     * @param attributes
     * @param metricName
     * @param defaultVal
     * @return
     */
    private static float getDataForMetric(HashMap attributes, String metricName, float defaultVal) {
        // Returns the trimmed value parsed as a float. An absent key or an unparsable value
        // returns the default; for example, " 0.75" gives 0.75 and "abc" gives the default. Which
        // overload is called depends on the default's type: -1.0f selects this one.
        try {
            if (!attributes.containsKey(metricName)) {
                return defaultVal;
            }
            return Float.parseFloat(String.valueOf(attributes.get(metricName)).trim());

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Exception occured while fetching data for the metric : " + metricName + " : Error : " + e.getMessage());
        }

        return defaultVal;
    }

    /**
     * This method used for get long metric data
     *
     * @param attributes
     * @param metricName
     * @param defaultVal
     * @return
     */
    private static long getDataForMetric(HashMap attributes, String metricName, long defaultVal) {
        // Long variant, selected by defaults like -1l. A value with a fraction, for example
        // "12.5", fails Long.parseLong and returns the default.
        try {
            if (!attributes.containsKey(metricName)) {
                return defaultVal;
            }
            return Long.parseLong(String.valueOf(attributes.get(metricName)).trim());

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Exception occured while fetching data for the metric : " + metricName + " : Error : " + e.getMessage());
        }

        return defaultVal;
    }

     /**
     * This method used for get string metric data
     *
     * @param attributes
     * @param metricName
     * @param defaultVal
     * @return
     */
    private static String getDataForMetric(HashMap attributes, String metricName, String defaultVal) {
        // String variant, selected by a String default. A present key returns its value trimmed,
        // and a key mapped to null yields the text "null".
        try {
            if (!attributes.containsKey(metricName)) {
                return defaultVal;
            }
            return String.valueOf(attributes.get(metricName)).trim();

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Exception occured while fetching data for the metric : " + metricName + " : Error : " + e.getMessage());
        }

        return defaultVal;
    }

    /**
     * Check whether the value received is valid or not
     *
     * @param details
     * @param key
     * @param defaultValue
     * @return
     */
    public static String getValidStringData(HashMap details, String key, String defaultValue) {
        // The value is cast to String, so the map must hold strings under this key. Null or empty
        // returns the default. Whitespace-only text is not empty, so it is returned trimmed as "".
        String value = (String) details.get(key);
        if (StringUtils.isNotEmpty(value)) {
            return value.trim();
        }
        return defaultValue;
    }

    /**
     * provide the valid int data for attributes
     *
     * @param details
     * @param key
     * @param defaultValue
     * @return
     */
    public static String getValidIntData(HashMap details, String key, String defaultValue) {
        // A value of "-1" is replaced by the default; any other text, numeric or not, is returned
        // unchanged.
        String value = getValidStringData(details, key, defaultValue);
        if (!"-1".equals(value)) { //-1 means no value there. exclude this
            return value;
        }
        return defaultValue;
    }

    /**
     * provide the valid float data for attributes
     * @param details
     * @param key
     * @param defaultValue
     * @return
     */
    public static String getValidFloatData(HashMap details, String key, String defaultValue) {
        // Treats both "-1" and "-1.0" as having no value; other spellings such as "-1.00" pass
        // through.
        String value = getValidStringData(details, key, defaultValue);
        if (!"-1".equals(value) && !"-1.0".equals(value)) { //-1 means no value there. exclude this
            return value;
        }
        return defaultValue;
    }

}
