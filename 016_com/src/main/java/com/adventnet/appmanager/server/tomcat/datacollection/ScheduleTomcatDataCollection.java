/*
 * Schedules, checks and removes monitoring of a Tomcat server resource through the application's
 * data-collection framework. ScheduleDataCollection waits for the framework's collect-data record
 * for the resource and stores its SSL flag. For versions 5 and 6 it also stores the manager
 * credentials, then sets the poll interval and schedules collection. CheckAuthentication probes
 * the server with an HTTP or HTTPS GET, either to an agent servlet or to the Tomcat manager status
 * page, and turns the outcome into an "authentication"/"error" pair. deleteDataCollection gathers
 * the resource's child IDs, deletes their rows across the Tomcat tables and removes the topology
 * object. The UserName/PassWord fields are written by CheckAuthentication and read by the inner
 * authenticator.
 */
package com.adventnet.appmanager.server.tomcat.datacollection;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.server.tomcat.discovery.TomcatDiscovery;
import com.adventnet.appmanager.server.urlmonitor.AMAuthorizationPrompter;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.SocketException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * Each operation receives its inputs as a Properties bag and reports success either as a boolean
 * or as a returned Properties object.
 */
public class ScheduleTomcatDataCollection implements AMDCInf {

    /**
     * Instance state written on every CheckAuthentication call and read by MyAuthenticator, so
     * calls made on one instance share these two values.
     */
    private String UserName = null;
    private String PassWord = null;

    /**
     * Returns true only when every step succeeds; any failure is logged and returns false, and
     * database writes already made are left in place. The pollinterval property must parse as an
     * int, otherwise Integer.parseInt throws before anything else runs.
     */
    public boolean ScheduleDataCollection(Properties p) {

        int poll = Integer.parseInt(p.getProperty("pollinterval"));
        String username = p.getProperty("username");
        String password = p.getProperty("password");
        String name = p.getProperty("name");
        String sslenabled = p.getProperty("sslenabled");
        // A missing flag is stored as "false", so later steps never see null.
        if (sslenabled == null) {
            sslenabled = "false";
        }

        ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
        ResourceConfig col = null;
        // Retries every 300 ms until the framework returns the resource's collect data. Other
        // exceptions are only logged and the loop keeps going with no retry limit; only an
        // interrupt ends the wait early.
        while (col == null) {
            try {
                Thread.sleep(300);
                col = (ResourceConfig) api.getCollectData(name, "TOMCAT");
            } catch (InterruptedException ie) {
                // Restores the interrupt flag, which catching InterruptedException clears, so
                // callers can still see the interruption.
                Thread.currentThread().interrupt();
                AMLog.fatal("Tomcat : Datacollection scheduling failed for " + name, ie);
                return false;
            } catch (Exception e) {
                AMLog.fatal("Tomcat : Collect Data is not added for this resource:" + name, e);
            }
        }
        int id = col.getresourceID();
        ResultSet rs = null;
        try {
        	AMConnectionPool.getInstance();
            String selQuery = "select RESOURCEID from AM_TOMCATINFO where RESOURCEID="+id;
            // quotes in the flag are doubled so the SQL literal stays intact
            String sslLiteral = sslenabled.replace("'", "''");
            rs = AMConnectionPool.executeQueryStmt(selQuery);
            // Acts as an upsert keyed by resource ID: an existing AM_TOMCATINFO row gets its
            // SSLENABLED value replaced, otherwise a new row is inserted with the flag.
            if(rs.next())
            {
            	AMConnectionPool.getInstance();
            	AMConnectionPool.executeUpdateStmt("update AM_TOMCATINFO set SSLENABLED='"+sslLiteral+"' where RESOURCEID = "+rs.getInt("RESOURCEID"));
            }
            else
            {            	
            	AMConnectionPool.getInstance();
	            AMConnectionPool.executeUpdateStmt("insert into AM_TOMCATINFO (RESOURCEID,SSLENABLED) values("+id+",'"+sslLiteral+"')");
            }
            // Closes the statement on the success path; the SQLException branch below closes it
            // separately before returning false.
            if(rs != null) { AMConnectionPool.closeStatement(rs); }
        }catch(SQLException se) {
            se.printStackTrace();
            try {
                if(rs != null) { AMConnectionPool.closeStatement(rs); }
            } catch (Exception ce) {
                ce.printStackTrace();
            }
            AMLog.fatal("Tomcat : Datacollection scheduling failed for " + name, se);
            return false;
        }

        TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        InetService tomcatobject = null;
        try {
            // Looks up the topology object by resource name to read its protocol version. If the
            // lookup returns null, version stays null and the credential update below is skipped.
            tomcatobject = (InetService) tapi.getByName(col.getResourceName());
        } catch (Exception e) {
            AMLog.fatal("Tomcat : Datacollection scheduling failed for " + name, e);
            e.printStackTrace();
            return false;
        }
        String version = null;
        if (tomcatobject != null) {
            version = tomcatobject.getProtocolVersion();
        }
        AMConnectionPool.getInstance();

        // Only versions "5" and "6" store credentials, matching CheckAuthentication, which uses a
        // user name and password only for those versions. A null user name is concatenated into
        // the SQL as the word null.
        if ("5".equals(version) || "6".equals(version)) {

            // quotes in the user name are doubled so the SQL literal stays intact
            String safeUsername = (username == null) ? null : username.replace("'", "''");
            // The password goes through DBQueryUtil.encode and is placed in the statement as
            // returned, with no quotes added here, unlike the user name.
            String updatequery = "update AM_RESOURCECONFIG set USERNAME='" + safeUsername + "' , PASSWORD=" + DBQueryUtil.encode(password) + " where RESOURCEID='" + col.getresourceID() + "'";
            try {
                AMConnectionPool.executeUpdateStmt(updatequery);
            } catch (Exception e) {
                AMLog.fatal("Tomcat : Datacollection scheduling failed for " + name, e);
                e.printStackTrace();
                return false;
            }
        }
        // Applies the poll interval to the framework's collect data before scheduling, so
        // scheduling works with the updated interval.
        AMDataCollectionHandler.getInstance().updateCollectData(name, "TOMCAT", poll, true);
        try {

            // The collect data is fetched again after updateCollectData, and that fresh object is
            // the one scheduled.
            AMConnectionPool.executeUpdateStmt("update AM_ManagedObject  set  DCSTARTED=2 where RESOURCEID='" + col.getresourceID() + "'");
            CollectData col1 = api.getCollectData(name, "TOMCAT");
            // Records the current time in milliseconds, as a string, under the resource name in
            // the collector's shared table before collection is scheduled.
            TomcatDataCollector.contexttable.put(col1.getResourceName(),String.valueOf(System.currentTimeMillis()));
            AMDataCollectionHandler.getInstance().scheduleDataCollection(col1, true);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.fatal("Tomcat : Datacollection scheduling failed for " + name, e);
            return false;
        }
        AMLog.debug("Tomcat : Datacollection scheduling completed for " + name);
        return true;
    }

    /**
     * Always returns a Properties object with "authentication" set to "passed" or "failed" and
     * "error" holding a message, including the success text. HOST and PORT are required, and PORT
     * must parse as an int. Once discovery passes, version must be non-null because version.equals
     * is called on it.
     */
    public Properties CheckAuthentication(Properties p) {
        Properties toreturn = new Properties();
        String host = p.getProperty("HOST");
        String port = p.getProperty("PORT");
        UserName = p.getProperty("username");
        PassWord = p.getProperty("password");
        String version = p.getProperty("version");
        String sslenabled = p.getProperty("sslenabled");
        if (sslenabled == null) {
            System.out.println("SSL Enabled is false.");
            sslenabled = "false";
        } else {
            System.out.println("SSL Enabled is " + sslenabled);
        }
        AMLog.debug("Tomcat : Version is " + version + " for tomcat in " + host + " : " + port);
        DiscoveryInfo discInfo = new DiscoveryInfo();
        discInfo.setTargetAddress(host);
        discInfo.setPortNo(Integer.parseInt(port));
        discInfo.setUserProperty("protocolVersion", version);
        discInfo.setUserProperty("sslenabled", sslenabled);
        TomcatDiscovery td = new TomcatDiscovery();
        // The discovery type check runs first; if it fails, the method returns without making any
        // HTTP request.
        boolean result = td.checkResourceType(discInfo, Constants.socketTimeOut);

        if (!result) {
            toreturn.setProperty("authentication", "failed");
            // Tells a protocol mismatch apart from other failures by searching the discovery's
            // sslError_message for the plaintext-connection text, and chooses a more specific
            // message in that case.
            if (discInfo.getUserProperty("sslError_message") != null && discInfo.getUserProperty("sslError_message").indexOf("Unrecognized SSL message, plaintext connection") != -1) {
                toreturn.setProperty("error", FormatUtil.getString("Cannot update the configurations as the chosen protocol is wrong."));
            } else {
                toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.protocolincorrect.text"));
            }
            return toreturn;
        }

        String error = null;
        HTTPResponse rsp = null;
        HTTPConnection conn = null;
        URI uri = null;

        // Versions other than 5 and 6 query the agent servlet without credentials, while 5 and 6
        // query the manager application with the given credentials.
        if (!version.equals("5") && !version.equals("6")) {

            int response = -1;
            try {
                // HTTPS is chosen only when the flag is exactly the string "true"; any other
                // value, including "TRUE", selects plain HTTP.
                if (sslenabled.equals("true")) {
                    uri = new URI("https://" + host + ":" + port + "/adventnet/DataServlet");
                } else {
                    uri = new URI("http://" + host + ":" + port + "/adventnet/DataServlet");
                }
            	
                conn = new HTTPConnection(uri);
                rsp = conn.Get(uri.getPathAndQuery());
                response = rsp.getStatusCode();

            } catch (SocketException soc) {
                toreturn.setProperty("authentication", "failed");
                if (sslenabled.equals("true")) {
                    toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.checkssl.text"));
                } else {
                    toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.checkhttp.text"));
                }
                soc.printStackTrace();
                return toreturn;
            } catch (Exception e) {
                e.printStackTrace();
                toreturn.setProperty("authentication", "failed");
                if (sslenabled.equals("true")) {
                    toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.checkssl.text"));
                } else {
                    toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.checkhttp.text"));
                }
                return toreturn;
            }

            // Only a 200 response reads the body; every other status is mapped directly to a
            // result below.
            if (response == 200) {
                BufferedReader bin = null;
                try {
                    bin = new BufferedReader(new InputStreamReader(rsp.getInputStream()));
                    String s = bin.readLine();
                    if (s != null) {
                        // The first line is expected to be "AgentVersion:" followed by a number,
                        // and the prefix is dropped by length without checking it. For example,
                        // "AgentVersion:6003".substring(13) gives "6003", which passes. A line
                        // shorter than 13 characters throws, and the catch below reports an agent
                        // deployment problem.
                        if (s.substring("AgentVersion:".length()).equals("6003")) {
                            toreturn.setProperty("authentication", "passed");
                            toreturn.setProperty("error", "Authentication Details are correct");
                            s = bin.readLine();
                            String deployedversion = null;
                            if (s != null) {
                                // Drops the 14-character "TomcatVersion:" prefix; for example,
                                // "TomcatVersion:6" becomes "6", which is then compared with the
                                // requested version string.
                                deployedversion = s.substring("TomcatVersion:".length());
                            }
                            if (deployedversion != null) {
                                if (deployedversion.equals(version)) {
                                    toreturn.setProperty("authentication", "passed");
                                    toreturn.setProperty("error", "Authentication Details are correct");
                                } else {
                                    toreturn.setProperty("authentication", "failed");
                                    toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.differentversions.text", new String[]{deployedversion, version}));
                                }
                            } else {
                                toreturn.setProperty("authentication", "failed");
                                toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.checkagendeploy.text"));
                            }
                        } else {
                            toreturn.setProperty("authentication", "failed");
                            toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.updatelatestversion.text"));  // No I18N
                        }
                    } else {
                        // A 200 response with an empty body counts as passed.
                        toreturn.setProperty("authentication", "passed");
                        toreturn.setProperty("error", "Authentication Details are correct");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toreturn.setProperty("authentication", "failed");
                    toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.checkagendeploy.text"));
                } finally {
                    try {
                        if (bin != null) {
                            bin.close();
                        }
                    } catch (Exception ce) {
                        ce.printStackTrace();
                    }
                    // The finally block stops the connection whatever happened while reading, but
                    // only on this 200 path.
                    conn.stop();
                }
                return toreturn;
            } else if (response == 401) {
                toreturn.setProperty("authentication", "failed");
                toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.checkauthentication.text"));
            } else if (response == 400 || response == 403 || response == 404) {
                toreturn.setProperty("authentication", "failed");
                toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.deploytheagent.text"));
            } else if (response == 500) {
                toreturn.setProperty("authentication", "failed");
                toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.tomcatbusy.text"));
            } else {
                toreturn.setProperty("authentication", "passed");
                toreturn.setProperty("error", "Authentication Details are correct");
            }
        } else //This is for the case where version is 5 or 6
        {
            // Properties.setProperty rejects null values, so both username and password must be
            // present or a NullPointerException is thrown here.
            Properties auth = new Properties();
            auth.setProperty("username", UserName);
            auth.setProperty("password", PassWord);
            int response = -1;
            // The credentials are published under the key "host#port" for the duration of the
            // request, and that entry is removed on every exit path: after the response and in
            // each catch block.
            AMAuthorizationPrompter.authinfo.put((host + "#" + port), auth);
            try {
                if (sslenabled.equals("true")) {
                    uri = new URI("https://" + host + ":" + port + "/manager/status");
                } else {
                    uri = new URI("http://" + host + ":" + port + "/manager/status");
                }
                conn = new HTTPConnection(uri);
                // Uses the current time in milliseconds as the connection context, so this check
                // gets a context distinct from the ones used by earlier checks.
                conn.setContext(String.valueOf(System.currentTimeMillis()));
                rsp = conn.Get(uri.getPathAndQuery());
                response = rsp.getStatusCode();
                AMAuthorizationPrompter.authinfo.remove((host + "#" + port));
                System.out.println("Response Code of Tomcat Manager Application is " + response + " when querying the url " + host + " port " + port);
            } catch (ProtocolException po) {
                AMAuthorizationPrompter.authinfo.remove((host + "#" + port));
                toreturn.setProperty("authentication", "failed");
                toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.checkauthentication.text"));
                po.printStackTrace();
                return toreturn;
            } catch (SocketException soc) {
                AMAuthorizationPrompter.authinfo.remove((host + "#" + port));
                toreturn.setProperty("authentication", "failed");
                if (sslenabled.equals("true")) {
                    toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.checkssl.text"));
                } else {
                    toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.checkhttp.text"));
                }
                soc.printStackTrace();
                return toreturn;
            } catch (Exception e) {
                AMAuthorizationPrompter.authinfo.remove((host + "#" + port));
                String message = e.getMessage();
                // An exception whose message contains this text is reported as a credential
                // problem rather than a connection problem.
                if (message != null && message.indexOf("Bug in authorization handling") != -1) {
                    toreturn.setProperty("authentication", "failed");
                    toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.checkauthentication.text"));
                    e.printStackTrace();
                    return toreturn;
                }
                e.printStackTrace();
                toreturn.setProperty("authentication", "failed");
                if (sslenabled.equals("true")) {
                    toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.checkssl.text"));
                } else {
                    toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.checkhttp.text"));
                }
                return toreturn;
            }

            // For the manager page only 200 proves the credentials, 401 rejects them, and 403 gets
            // a manager user-role message.
            if (response == 200) {
                toreturn.setProperty("authentication", "passed");
                toreturn.setProperty("error", "Authentication Details are correct");
            } else if (response == 401) {
                toreturn.setProperty("authentication", "failed");
                toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.checkauthentication.text"));
            } else if (response == 404 || response == 403) {
                if (response == 403) {
                    toreturn.setProperty("authentication", "failed");
                    toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.managerusername.text"));
                } else {
                    toreturn.setProperty("authentication", "failed");
                    toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.managerapplciation.notrunning.text"));

                }
            } else if (response == 400) {
                toreturn.setProperty("authentication", "failed");
                toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.managerapplciation.notrunning.text"));

            } else if (response == 500) { // No I18N
                toreturn.setProperty("authentication", "failed");
                toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.tomcat.tomcatbusy.text"));
            } else {
                toreturn.setProperty("authentication", "passed");
                toreturn.setProperty("error", "Authentication Details are correct");
            }
        }
        // Only the status-code paths reach this log line; early returns from exceptions skip it.
        AMLog.debug("Tomcat : Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for " + host + " : " + port);
        return toreturn;
    }

    /**
     * Returns false without deleting anything if the resource ID has no row in AM_ManagedObject.
     * The row's name and type replace the values passed in the properties. The vector v collects
     * the resource ID plus its web application, thread and URL IDs for the bulk deletes below.
     */
    public boolean deleteDataCollection(int resourceid, Properties p) {
        TopoAPI tapi = null;
        ResultSet rs = null;
        AMConnectionPool.getInstance();//No I18N
        String resourcename = p.getProperty("RESOURCENAME");
        String type = p.getProperty("RESOURCETYPE");
        String resourcedetails = "select * from AM_ManagedObject where RESOURCEID=" + resourceid;
        try {
            rs = AMConnectionPool.executeQueryStmt(resourcedetails);
            if (rs.next()) {
                resourcename = rs.getString("RESOURCENAME");
                type = rs.getString("TYPE");
            } else {
                // Closes the statement before the early return so the missing-row path does not
                // leave it open.
                AMConnectionPool.closeStatement(rs);
                return false;
            }

            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {

            tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");  // No I18N
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        String warquery = "select WARID from AM_TC_WAR where AM_TC_WAR.PARENTID='" + resourceid + "'";     // No I18N
        Vector v = new Vector(); // No I18N
        // The resource's own ID goes first in the list, so conditions built from v cover both the
        // parent and its children.
        v.add(String.valueOf(resourceid));
        try {
            rs = AMConnectionPool.executeQueryStmt(warquery);     // No I18N
            while (rs.next()) {
                v.add(String.valueOf(rs.getInt(1))); // No I18N
            }
            AMConnectionPool.closeStatement(rs);          // No I18N

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        String threadquery = "select AM_ManagedObject.RESOURCEID from AM_ManagedObject , AM_Thread  where AM_Thread.PARENTID='" + resourceid + "' and AM_ManagedObject.RESOURCEID=AM_Thread.ID";     // No I18N
        try {
            rs = AMConnectionPool.executeQueryStmt(threadquery);     // No I18N
            while (rs.next()) {
                v.add(String.valueOf(rs.getInt(1))); // No I18N
            }
            AMConnectionPool.closeStatement(rs);          // No I18N
            // Thread rows are deleted as soon as their resource IDs have been collected into v.
            AMConnectionPool.executeUpdateStmt("delete from AM_Thread where AM_Thread.PARENTID=" + resourceid + "");     // No I18N
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Builds a comma-separated list of web application IDs for the session table; for example,
        // WARs 11 and 12 give "11,12," and then "11,12" after the last comma is cut. A failure is
        // only logged, leaving appids empty so the session delete is skipped.
        String sesquery = "select WARID from AM_TC_WAR where PARENTID="+resourceid;
        String appids = "";
        try
        {
         	ResultSet rsses = AMConnectionPool.executeQueryStmt(sesquery);
        	while(rsses.next())
        	{
        		 appids = appids+rsses.getString("WARID")+",";
        	}
        	AMConnectionPool.closeStatement(rsses);
        	if (appids.length() > 0) {
    		appids = appids.substring(0,appids.lastIndexOf(","));//No I18N
        	}
    		System.out.println("the appids:"+appids);
        }
        catch(Exception sesex)
        {
        	sesex.printStackTrace();
        }
        
        // URL IDs are found through the web application table, so this query has to run before
        // AM_TC_WAR rows are deleted further down.
        String urlquery = "select AM_TC_URL.URLID from " + " AM_TC_WAR , AM_TC_URL where AM_TC_URL.WARID=AM_TC_WAR.WARID and " + " AM_TC_WAR.PARENTID='" + resourceid + "'";     // No I18N
        try {
            rs = AMConnectionPool.executeQueryStmt(urlquery);       // No I18N

            while (rs.next()) {
                v.add(String.valueOf(rs.getInt(1))); // No I18N
            }
            AMConnectionPool.closeStatement(rs);          // No I18N
            // The URLID condition is built from the whole collected list, not only the URL IDs.
            AMConnectionPool.executeUpdateStmt("delete from AM_TC_URL where " + DataCollectionControllerUtil.getCondition("URLID", v));  // No I18N
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try {
            if (resourcename != null) {
                // Removes the framework's collect data by name; a failure here is logged and
                // deletion carries on.
                ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename, "TOMCAT");     // No I18N
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // These deletes run in sequence inside one try block, so the first failing statement
            // skips the rest, but the method still goes on to remove the topology object.
            AMConnectionPool.executeUpdateStmt("delete from AM_TC_WAR where AM_TC_WAR.PARENTID=" + resourceid + "");     // No I18N
            AMConnectionPool.executeUpdateStmt("delete from AM_TOMCATPERFORMANCESTATS where RESOURCEID=" + resourceid + "");  // No I18N
            AMConnectionPool.executeUpdateStmt("delete from AM_TOMCATRESPONSESTATS where RESOURCEID=" + resourceid + "");  // No I18N
            // Statistics tables keyed through v lose rows for the parent and for every collected
            // child ID.
            AMConnectionPool.executeUpdateStmt("delete from AM_TOMCATSERVLETSTATS where " + DataCollectionControllerUtil.getCondition("RESOURCEID", v));  // No I18N
            AMConnectionPool.executeUpdateStmt("delete from AM_TOMCATWEBAPPSTATS where " + DataCollectionControllerUtil.getCondition("RESOURCEID", v));  // No I18N
            AMConnectionPool.executeUpdateStmt("delete from AM_TOMCATTHREADSTATS where " + DataCollectionControllerUtil.getCondition("RESOURCEID", v));  // No I18N
            AMConnectionPool.executeUpdateStmt("delete from AM_TOMCATDETAILS where RESOURCEID=" + resourceid + "");      // No I18N
            AMConnectionPool.executeUpdateStmt("delete from AM_TOMCATINFO where RESOURCEID=" + resourceid + "");      // No I18N
            AMConnectionPool.executeUpdateStmt("delete from AM_JVMData where ID=" + resourceid + "");      // No I18N
            // The session delete runs only when the WAR list is non-empty, so an empty IN list is
            // never issued.
            if (appids.length() > 0) {
            AMConnectionPool.executeUpdateStmt("delete from AM_TOMCATSESSIONDETAILS where RESOURCEID in ("+appids+")");      // No I18N
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Removes the topology object if it exists, then returns the result of deleteMO over
            // the collected IDs. An exception at this stage returns true.
            InetService mo = (InetService) tapi.getByName(resourcename);
            if (mo != null) {
                tapi.deleteObject(mo, false, false);
            }
            return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), v, true);

        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Answers password challenges with the UserName and PassWord last stored by
     * CheckAuthentication on the enclosing instance. A null PassWord makes toCharArray throw.
     */
    class MyAuthenticator extends Authenticator {

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {

            return new PasswordAuthentication(UserName, PassWord.toCharArray());
        }
    }
}
