/*
 * Polls a web server's machine-readable status page once per call and stores what it reports.
 * getCollectedData skips resources that are unmanaged or under maintenance and reads per-resource
 * settings from the database. It then fetches the status page, or a user-configured URL, and times
 * the request. It parses the colon-separated reply into a map, replaces the per-second rates with
 * per-minute and delta-based figures, and inserts a row. The helper methods write the resource's
 * error text, read the SSL flag, turn text into SQL number literals and apply thresholds. The
 * shared static list decides whether updateResourceConfig inserts or updates.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import HTTPClient.CookieModule;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.server.urlmonitor.UrlDataCollector;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * This DC Plugin is to get the Apache Related Parameters for the ApacheServer.
 */


public class ApacheDataCollector implements ApplnDataCollectionInf {

    /**
     * One pool shared by the static helpers and the collector instances; getCollectedData also
     * fetches it again locally.
     */
    static AMConnectionPool cp = AMConnectionPool.getInstance();
    /**
     * Resource ids that already have an AM_RESOURCECONFIG row. updateResourceConfig reads and
     * extends this list to choose between UPDATE and INSERT, and every collector instance shares
     * it.
     */
    static ArrayList resConfigList = new ArrayList();

    /**
     * @param xmlName String
     */
    public void initialize(String xmlName) {

    }

    private int error_type = 1;
    private String monitor_error_msg = "";

    /*initialize the static data structures*/

    static

    {
        // Runs once when the class loads and seeds resConfigList with the ids of resources of type
        // 'Apache-server' that already have a config row. Ids are stored as Integer, so the
        // autoboxed int lookup in updateResourceConfig matches them. Any failure is only printed
        // and leaves the list partly filled.
        try {
            AMConnectionPool cp = AMConnectionPool.getInstance();
            ResultSet rs = cp.executeQueryStmt("select AM_RESOURCECONFIG.RESOURCEID from AM_RESOURCECONFIG,AM_ManagedObject where AM_RESOURCECONFIG.RESOURCEID=AM_ManagedObject.RESOURCEID AND TYPE='Apache-server'");
            while (rs.next()) {
                if (!resConfigList.contains(rs.getString(1)))
                    resConfigList.add(Integer.parseInt(rs.getString(1)));
            }
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("ResourceIds list in the static method of Apache is====>" + resConfigList);
    }

    /**
     * To get the collected data
     * @param coldata CollectData
     */
    public ApplnData[] getCollectedData(CollectData coldata) {
        ResourceConfig obj = null;
        long startTime = System.currentTimeMillis();
        long pollinterval = coldata.getPollInterval();
        // Expected time of the next poll, in milliseconds; a poll interval of 300 gives startTime
        // + 300000. Every updateErrors call in this method passes it.
        long nextpoll = startTime + (pollinterval * 1000);
        try {
            obj = (ResourceConfig) coldata;
        } catch (Exception e) {
            e.printStackTrace();
        }
        int resID = -1;
        resID = obj.getresourceID();
        // An unmanaged resource, or one under maintenance, records an information entry and
        // returns before any network or detail-table work.
        if (DataCollectionControllerUtil.isUnManaged(String.valueOf(obj.getresourceID()))) {
            Constants.updateErrors(resID, "information", "am.datacollection.unmanaged", startTime, nextpoll, -1, startTime);
            return null;
        }
        /*Check for Maintenance*/
        if (DataCollectionControllerUtil.underMaintenance(obj.getresourceID(), 2100, System.currentTimeMillis())) {
            Constants.updateErrors(resID, "information", "am.datacollection.maintenance", startTime, nextpoll, -1, startTime);
            return null;
        }

        int port = obj.getApplnDiscPort();
        String hostname = obj.getHostName();
        boolean isApacheStart = obj.getDcStarted();
        int apacheresponsetimeid = 2102;
        Socket sock = null;
        String target = "";
        int portNo = -1;
        boolean authentication = false;
        boolean isstatusurl = false;
        String username = "";
        String password = "";
        String statusurl = "";
        /*get the authenication info corresponding to this resourceid*/

        try {
            com.adventnet.appmanager.db.AMConnectionPool cp = com.adventnet.appmanager.db.AMConnectionPool.getInstance();
            ResultSet rs1 = cp.executeQueryStmt("select * from AM_APACHE_CONFIG where RESID=" + resID);
            // Maps the current thread's hash to this resource id while the request runs. The entry
            // is removed right after the first response arrives.
            UrlDataCollector.threadurlid.put(new Long(Thread.currentThread().hashCode()), new Long(resID));

            if (rs1.next()) {
                authentication = rs1.getBoolean("AUTHENTICATION");
                isstatusurl = rs1.getBoolean("ISURL");
                if (authentication) {
                    username = rs1.getString("USERNAME");
                    password = rs1.getString("PASSWORD");
                }
                if (isstatusurl)
                    statusurl = rs1.getString("URL");
            }
            rs1.close();
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        long responseTime = 0;
        int health = 5;
        portNo = obj.getApplnDiscPort();
        target = obj.getHostName();
        String resourceName = coldata.getResourceName();
        String text = null;
        int noofitems = 9;
        boolean statuscode = false;
        int enablestatus = 1;
        int connectionstatus = 0;
        String value[] = new String[10];
        String attribute[] = new String[10];
        AMThresholdApplier thresholdobj = new AMThresholdApplier();
        int responsecode = -1;
        String query = null;
        HashMap attributes = new HashMap();
        int tempexc = 0;
        boolean poll_allowed = true;
        HTTPResponse rsp = null;
        try {
            String sslenabled = "false";
            // getsslstatus returns "true" only for an exact match, so any other stored value, or a
            // missing row, gives plain http.
            sslenabled = getsslstatus(resID);
            String http = "http";
            if (sslenabled.equals("true")) {
                http = "https";
            }
            // The "?auto" form of the status page returns one "Key: value" pair per line, which
            // the parser below relies on.
            String urlcon = http + "://" + hostname + ":" + portNo + "/server-status?auto";
            URL url = new URL(urlcon);
            HTTPConnection con = new HTTPConnection(url);
            // The constant is multiplied by 60 * 1000, so a value of 1 gives a 60000 ms timeout.
            con.setTimeout(PingTestConstants.TOMCAT_TIMEOUT * 60 * 1000);
            con.setContext(resourceName);


            rsp = con.Get(url.getFile(), "");

            // End time is taken after the default page answers. The response time below therefore
            // never includes the optional second request to the user's URL.
            long endTime = System.currentTimeMillis();
            responsecode = rsp.getStatusCode();
            try {
                UrlDataCollector.threadurlid.remove(new Long(Thread.currentThread().hashCode()));
            } catch (Exception exc) {//No need to handle
            }
            // With a configured status URL, the default page's response is closed and replaced by
            // the user URL's response. Its status code then drives parsing. A failure there is
            // recorded as 404 together with the status-URL error, so the row lands in the non-200
            // branch.
            if (isstatusurl) {
                try {
                    urlcon = statusurl;
                    url = new URL(urlcon);
                    con = new HTTPConnection(url);
                    con.setTimeout(PingTestConstants.TOMCAT_TIMEOUT * 60 * 1000);
                    con.setContext(resourceName);
                    try {
                        rsp.getInputStream().close();
                    } catch (Exception exc) {
                        //no need to handle
                    }
                    rsp = con.Get(url.getFile(), "");
                    updateResourceConfig(resID, "DataCollection happens");
                    Constants.updateErrors(resID, "information", "am.datacollection.success", startTime, nextpoll, -1, startTime);
                    responsecode = rsp.getStatusCode();
                } catch (Exception e) {
                    responsecode = 404;
                    e.printStackTrace();
                    System.out.println("Problem with the User configured url");
                    String errormsg = "serverstatus url problem";
                    updateResourceConfig(resID, errormsg);
                    Constants.updateErrors(resID, "error", "am.webclient.apache.serverstatusurlerror", startTime, nextpoll, -1, startTime);
                }
            } else
            {
                updateResourceConfig(resID, "DataCollection happens");
                Constants.updateErrors(resID, "information", "am.datacollection.success", startTime, nextpoll, -1, startTime);
            }

            // Attribute 2100 receives 1 and 2102 receives the elapsed milliseconds on every poll
            // that reaches this point, whatever the status code.
            responseTime = (endTime - startTime);
            thresholdobj.applyThreshold(resID, 2100, 1L, startTime);
            thresholdobj.applyThreshold(resID, 2102, responseTime, startTime);

            // Only 200 leads to parsing. A 401 additionally writes the authorization-failed
            // message, then falls to the non-200 insert like any other code.
            if (responsecode == 200)
                statuscode = true;
            else if (responsecode == 401)//For Authorization failed notification in table
            {
                updateResourceConfig(resID, "Authorization Failed");
                Constants.updateErrors(resID, "error", "am.webclient.apache.authoriztionfailed", startTime, nextpoll, -1, startTime);
            }

            // This flag gates only the AM_ApacheDetails inserts. Thresholds, the RCA and the
            // AM_ManagedObjectData insert still run when it is false.
            poll_allowed = DataCollectionControllerUtil.isFullDataCollection(String.valueOf(resID));
            if (!poll_allowed) {
                System.out.println("Full Data Collection is false for " + resourceName);
            }

            try {
                if (statuscode) {
                    int i = 0;
                    int j = 0;
                    text = rsp.getText();
                    // Each line is split on ':' and only the first two tokens are kept. A value
                    // that itself holds a ':' is therefore cut at its second colon.
                    StringTokenizer st = new StringTokenizer(text, "\n");
                    String busyval1 = null;
                    String busyval2 = null;

                    String temp_cpu = "";
                    while (st.hasMoreTokens()) {
                        String line = st.nextToken();
                        // The split is on ':' only, so keys keep inner spaces ("Total Accesses")
                        // and values keep a leading space, hence the trims below. A line without a
                        // key and value, such as the host name that heads an Apache 2.4 page, is
                        // skipped.
                        StringTokenizer colon = new StringTokenizer(line, ":");
                        if (colon.countTokens() < 2)
                            continue;
                        String temp_att = colon.nextToken();
                        String temp_val = colon.nextToken();
                        // The ten-slot arrays take only the first ten pairs. The map keeps every
                        // pair, and a repeated key keeps its last value.
                        if (i < value.length) {
                            attribute[i] = temp_att;
                            value[i] = temp_val;
                        }
                        attributes.put(temp_att, temp_val);
                        i++;
                    }
                    // The "Workers" pair is preferred over the "Servers" pair. If neither is
                    // present, both values stay null and numberLiteral writes SQL null for them.
                    if (attributes.containsKey("BusyWorkers")) {
                        busyval1 = String.valueOf(attributes.get("BusyWorkers"));
                        busyval2 = String.valueOf(attributes.get("IdleWorkers"));
                    } else if (attributes.containsKey("BusyServers")) {
                        busyval1 = String.valueOf(attributes.get("BusyServers"));
                        busyval2 = String.valueOf(attributes.get("IdleServers"));
                    }
                    // A reply with exactly three pairs is taken as lacking full data. enablestatus
                    // 0 then selects the short insert that stores only busy and idle counts.
                    if (attributes.size() == 3)
                        enablestatus = 0;
                    String query1 = null;
                    float rpm = 0;
                    try {
                        // Converts requests per second to per minute, rounding half up and
                        // clamping negatives to 0. For example, 1.25 gives 75 and 0.0125 gives
                        // 0.75, which rounds to 1. The map entry is overwritten with the
                        // per-minute string, such as "75.0", so threshold 2104 later receives that
                        // figure.
                        rpm = (Float.parseFloat(String.valueOf(attributes.get("ReqPerSec"))) * 60);
                        if (rpm % 1 < 0.5)
                            rpm = (new Float(rpm)).intValue();
                        else
                            rpm = (new Float(rpm)).intValue() + 1;
                        if (rpm < 0)
                            rpm = 0;
                        attributes.put("ReqPerSec", String.valueOf(rpm));
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }

                    try {
                        int poll_interval = coldata.getPollInterval();
                        // Once uptime is at least one poll interval, the rate is recomputed from
                        // the newest stored row as the change in accesses over the change in
                        // uptime, times 60. With no earlier row, the single-sample figure above
                        // stays.
                        if (Long.parseLong(String.valueOf(attributes.get("Uptime")).trim()) >= poll_interval) {
                            String request_query = DBQueryUtil.getTopNValues("select TOTALACCESSES,UPTIME from AM_ApacheDetails where RESID=" + resID + " order by collectiontime desc", "1");
                            com.adventnet.appmanager.db.AMConnectionPool cp = com.adventnet.appmanager.db.AMConnectionPool.getInstance();
                            ResultSet rs = cp.executeQueryStmt(request_query);
                            if (rs.next()) {
                                // Example: stored 1000 accesses at uptime 600 and now 1300 at 900
                                // gives (300 / 300) * 60 = 60 per minute. After rounding, a
                                // negative result is clamped to 0.
                                rpm = (float) ((Double.parseDouble(String.valueOf(attributes.get("Total Accesses")).trim()) - rs.getDouble(1)) / (Double.parseDouble(String.valueOf(attributes.get("Uptime")).trim()) - rs.getDouble(2)) * 60);
                                if (rpm % 1 < 0.5)
                                    rpm = (new Float(rpm)).intValue();
                                else
                                    rpm = (new Float(rpm)).intValue() + 1;
                                if (rpm < 0)
                                    rpm = 0;
                                attributes.put("ReqPerSec", String.valueOf(rpm));
                            }
                            rs.close();
                        }
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }

                    try {
                        // BytesPerReq must parse first; if it is absent or non-numeric, the whole
                        // block is skipped and the map keeps the page's original text. With no
                        // stored row, that original text also stays.
                        double bpr = Float.parseFloat(String.valueOf(attributes.get("BytesPerReq")));
                        int poll_interval = coldata.getPollInterval();
                        if (Long.parseLong(String.valueOf(attributes.get("Uptime")).trim()) >= poll_interval) {
                            String request_query = DBQueryUtil.getTopNValues("select TOTALACCESSES,TOTALKB,UPTIME from AM_ApacheDetails where RESID=" + resID + " order by collectiontime desc", "1");
                            com.adventnet.appmanager.db.AMConnectionPool cp = com.adventnet.appmanager.db.AMConnectionPool.getInstance();
                            ResultSet rs = cp.executeQueryStmt(request_query);
                            if (rs.next()) {

                                // Bytes per request since the last stored row is the kB growth
                                // times 1024 over the access growth. For example, 500 more kB over
                                // 100 more accesses gives 512000 / 100 = 5120. Rounding is half up
                                // with no clamp.
                                bpr = (float) (((Double.parseDouble(String.valueOf(attributes.get("Total kBytes")).trim()) * 1024) - (rs.getDouble(2) * 1024)) / (Double.parseDouble(String.valueOf(attributes.get("Total Accesses")).trim()) - rs.getDouble(1)));
                                if (bpr % 1 < 0.5)
                                    bpr = (new Float(bpr)).intValue();
                                else
                                    bpr = (new Float(bpr)).intValue() + 1;
                                attributes.put("BytesPerReq", String.valueOf(bpr));
                            }
                            rs.close();

                        }
                    } catch (Exception exc) {
                        //No need to handle
                    }
                    if (enablestatus == 1)//full data is present
                    {
                        // The positional insert lists 14 values, so their order must match the
                        // AM_ApacheDetails column order. rpm goes in as the local float. The other
                        // fields pass through numberLiteral, so a missing or non-numeric one
                        // becomes SQL null.
                        query1 = "insert into AM_ApacheDetails values(" + resID + "," + numberLiteral(attributes.get("Total Accesses")) + "," + numberLiteral(attributes.get("Total kBytes")) + "," + numberLiteral(attributes.get("CPULoad")) + "," + numberLiteral(attributes.get("Uptime")) + "," + rpm + "," + numberLiteral(attributes.get("BytesPerSec")) + "," + numberLiteral(attributes.get("BytesPerReq")) + "," + numberLiteral(busyval1) + "," + numberLiteral(busyval2) + "," + responsecode + "," + enablestatus + "," + connectionstatus + "," + startTime + ")";
                    } else//full data is not present
                    {
                        query1 = "insert into AM_ApacheDetails(RESID,BUSYSERVERS,IDLESERVERS,RESPONSECODE,ENABLESTATUS,CONNECTIONSTATUS,COLLECTIONTIME) values(" + resID + "," + numberLiteral(busyval1) + "," + numberLiteral(busyval2) + "," + responsecode + "," + enablestatus + "," + connectionstatus + "," + startTime + ")";
                    }
                    try {
                        if (poll_allowed) {
                            cp.executeUpdateStmt(query1);
                        }
                    } catch (Exception sqlexc) {
                        sqlexc.printStackTrace();
                    }

                    // Thresholds are applied from the map after rewriting, so rates are per minute
                    // and BytesPerReq may be the delta figure.
                    callapplythreshold(resID, enablestatus, attributes, thresholdobj, startTime);
                } else//Insert a Row in DB when the responsecode is not 200
                {
                    // enablestatus 2 marks a reachable server that did not answer 200. Only the
                    // code and status columns are stored.
                    enablestatus = 2;
                    String query1 = "insert into AM_ApacheDetails(RESID,RESPONSECODE,ENABLESTATUS,CONNECTIONSTATUS,COLLECTIONTIME) values(" + resID + "," + responsecode + "," + enablestatus + "," + connectionstatus + "," + startTime + ")";

                    try {
                        if (poll_allowed) {
                            cp.executeUpdateStmt(query1);
                        }
                    } catch (SQLException sqlexc) {
                        sqlexc.printStackTrace();
                    }
                }
            } catch (NoSuchElementException nse) {
                //No need to handle
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            // Health comes from the RCA over attribute 2101 after the thresholds above. The
            // managed-object row gets 1 in its second column here and 0 on the failure path.
            health = new AMRCAnalyser().applyRCA(resID, 2101, startTime);

            query = "insert into AM_ManagedObjectData values(" + resID + "," + 1 + "," + health + "," + responseTime + "," + startTime + ")";
            cp.executeUpdateStmt(query);


        } catch (Exception e) {
            e.printStackTrace();

            String message = "";
            // Order matters. ConnectException and NoRouteToHostException extend SocketException,
            // and several of these types extend IOException. Testing the specific types first
            // gives codes 1 to 3 before the generic code 4 or 5 can match. A ProtocolException
            // leaves connectionstatus at 0.
            if (e instanceof ConnectException) {
                connectionstatus = 1;
                message = "Resource is down";
            } else if (e instanceof UnknownHostException) {
                connectionstatus = 2;
                message = "Host Cannot be identified";
            } else if (e instanceof NoRouteToHostException) {
                connectionstatus = 3;
                message = "Host cannot be reached";
            } else if (e instanceof SocketException) {
                connectionstatus = 4;
            } else if (e instanceof ProtocolException) {
                if (e.getMessage() != null && e.getMessage().trim().indexOf("Bug in authorization handling") != -1) {
                    updateResourceConfig(resID, "Authorization Failed");
                }
            } else if (e instanceof IOException && !(e instanceof InterruptedIOException)) {
                // InterruptedIOException, which includes socket timeouts, is excluded here so that
                // it reaches code 6 with its timeout message.
                connectionstatus = 5;
            } else if (e instanceof InterruptedIOException) {
                connectionstatus = 6;
                message = "Connection Timed Out. Check whether the server is reachable";
            } else {
                // Any non-I/O failure, including an SQLException from the managed-object insert
                // above, sets tempexc. That skips the down-state rows and threshold below and
                // records only the generic error.
                tempexc = 1;
                e.printStackTrace();
            }

            /*to put error message  for the down resources*/
            if (message != null && message.length() == 0) message = "am.datacollection.failure";
            // Types without a readable message, such as codes 4 and 5 or a ProtocolException, fall
            // back to the generic failure key.
            Constants.updateErrors(resID, "error", message, startTime, nextpoll, -1, startTime);

            // For network failures, attribute 2100 receives 0 with the message. The managed-object
            // row stores -1 as response time, and enablestatus 3 marks the detail row as
            // unreachable.
            if (tempexc == 0) {
                enablestatus = 3;
                thresholdobj.applyThreshold(resID, 2100, 0L, startTime, message);
                health = new AMRCAnalyser().applyRCA(resID, 2101, startTime);
                query = "insert into AM_ManagedObjectData values(" + resID + "," + 0 + "," + health + "," + -1 + "," + startTime + ")";
                String query1 = "insert into AM_ApacheDetails(RESID,ENABLESTATUS,CONNECTIONSTATUS,COLLECTIONTIME) values (" + resID + "," + enablestatus + "," + connectionstatus + "," + startTime + ")";

                try {
                    cp.executeUpdateStmt(query);
                    cp.executeUpdateStmt(query1);
                } catch (SQLException sqlexc) {
                    sqlexc.printStackTrace();
                }
            }
        } finally {
            // Cookies stored under this resource's context are dropped on every exit, and any open
            // response stream is closed. Each poll therefore starts without session state from the
            // last one.
            CookieModule.discardAllCookies(resourceName);
            if (rsp != null) {
                try {
                    rsp.getInputStream().close();
                } catch (Exception exc) {
                    //no need to handle
                }
            }
        }
        // Results go straight to the database, so null is returned on every path.
        return null;
    }

    /**
     * To update the error message corresponding to a resid
     * @param resID int
     * @param errormsg String
     */

    public static void updateResourceConfig(int resID, String errormsg) {
        // quotes are doubled so the message stays a single SQL literal
        String escapedmsg = errormsg == null ? null : errormsg.replace("'", "''");
        // The first call for an id inserts a new row and remembers the id in resConfigList. Later
        // calls update that row. A null message is written as the text 'null', because the
        // concatenation turns null into that string.
        String errormsg_query = "insert into AM_RESOURCECONFIG(RESOURCEID,ERRORMSG) values(" + resID + "," + "'" + escapedmsg + "'" + ")";

        if (resConfigList.contains(resID)) {
            errormsg_query = "update AM_RESOURCECONFIG set ERRORMSG='" + escapedmsg + "' where RESOURCEID=" + resID;
        } else {
            resConfigList.add(resID);
        }
        try {
            cp.executeUpdateStmt(errormsg_query);
        } catch (SQLException se) {
            se.printStackTrace();
        }
    }

    /**
     * Turns a map value into an SQL number literal. Surrounding spaces are trimmed and exponent
     * notation is expanded, so " 12" gives 12 and "1.5E3" gives 1500. A null or non-numeric value
     * gives the keyword null, so no text from the page reaches the insert as-is.
     */
    private static String numberLiteral(Object value) {
        if (value == null) {
            return "null";
        }
        try {
            return new BigDecimal(String.valueOf(value).trim()).toPlainString();
        } catch (NumberFormatException e) {
            return "null";
        }
    }

    /**
     * Returns "false" when there is no row or the query fails. A null column also gives "false",
     * because the resulting exception is caught here.
     */
    public static String getsslstatus(int resID) {
        String query = "select sslenabled from AM_JBOSS_AUTHINFO where RESOURCEID=" + resID;
        String toreturn = "false";
        try {
            ResultSet rs = cp.executeQueryStmt(query);

            if (rs.next()) {
                if (rs.getString("sslenabled").equals("true"))
                    toreturn = "true";
            }
            rs.close();
        } catch (Exception sqlexc) {
            sqlexc.printStackTrace();
        }
        return toreturn;
    }


    /**
     * To apply threshold
     * @param resID int
     * @param enablestatus int
     * @param attributes HashMap
     * @param thresholdobj AMThresholdApplier
     * @param startTime long
     */

    public void callapplythreshold(int resID, int enablestatus, HashMap attributes, AMThresholdApplier thresholdobj, long startTime) {
        // Chooses the busy and idle key names the same way the insert does. If neither naming is
        // present, both stay null and containsKey(null) is false on this map.
        String busyatt = null;
        String idleatt = null;
        try {
            if (attributes.containsKey("BusyWorkers")) {
                busyatt = "BusyWorkers";
                idleatt = "IdleWorkers";
            } else if (attributes.containsKey("BusyServers")) {
                busyatt = "BusyServers";
                idleatt = "IdleServers";
            }

            // All six checks share one try block, so a value that fails to parse skips every check
            // after it. Busy and idle counts go through Integer.parseInt, so a decimal value there
            // throws.
            if (attributes.containsKey("CPULoad")) {
                thresholdobj.applyThreshold(resID, 2103, Double.parseDouble(String.valueOf(attributes.get("CPULoad")).trim()), startTime);
            }
            if (attributes.containsKey("ReqPerSec")) {
                thresholdobj.applyThreshold(resID, 2104, Double.parseDouble(String.valueOf(attributes.get("ReqPerSec")).trim()), startTime);
            }
            if (attributes.containsKey("BytesPerSec")) {
                thresholdobj.applyThreshold(resID, 2108, Double.parseDouble(String.valueOf(attributes.get("BytesPerSec")).trim()), startTime);
            }
            if (attributes.containsKey("BytesPerReq")) {
                thresholdobj.applyThreshold(resID, 2105, Double.parseDouble(String.valueOf(attributes.get("BytesPerReq")).trim()), startTime);
            }
            if (attributes.containsKey(busyatt)) {
                thresholdobj.applyThreshold(resID, 2106, Integer.parseInt(String.valueOf(attributes.get(busyatt)).trim()), startTime);
            }
            if (attributes.containsKey(idleatt)) {
                thresholdobj.applyThreshold(resID, 2107, Integer.parseInt(String.valueOf(attributes.get(idleatt)).trim()), startTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
