/*
 * Collects Exchange server counters over WMI for one resource per call and batches them into
 * AM_EXCHANGESTATS, applying thresholds and RCA as it goes. getCollectedData first checks the
 * configured Windows services. It then runs each WMI query from a command table chosen by protocol
 * version and, for 2007/2010, by a role read from AM_RESOURCECONFIG, and hands each result to a
 * mapper selected by the same table key. In addData, raw per-second counters become rates against
 * values stored at the previous run, whose time the static conftable holds. Domain controllers,
 * transport agents and MTA connections returned by WMI become child managed objects with their own
 * rows.
 */
package com.adventnet.appmanager.server.exchange.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The state carried from one collection run to the next is static, so every instance shares the
 * previous-collection times in conftable and the command and service tables filled by the static
 * initializer.
 */
public class ExchangeDataCollector implements ApplnDataCollectionInf {

    /**
     * No setup happens here and the initialize XML is ignored; the command and service tables are
     * filled by the static initializer instead.
     */
    @Override
    public void initialize(String initializexml) {
    }
    /**
     * Key-to-WQL tables, one per version family. Each key also serves as the dispatch string that
     * addData or addData2007 matches, so a new entry needs a matching block there, or its result
     * is queried and then discarded.
     */
    public static Hashtable commandsfor2007 = new Hashtable();
    public static Hashtable commandsfor2003 = new Hashtable();
    public static Hashtable commandsfor2000 = new Hashtable();
    /**
     * Fallback table that getCommands returns for any version other than 2000, 2003, 2007 and
     * 2010, including a null version when the topology lookup fails.
     */
    public static Hashtable commandsfor5 = new Hashtable();
    /**
     * Maps a configured service name to a localized display name for the not-running message on
     * versions other than 2007 and 2010.
     */
    public static Hashtable serviceslist = new Hashtable();
    /**
     * 2007/2010 counterpart of serviceslist, chosen by checkExchangeServices when the version
     * string is 2007 or 2010.
     */
    public static Hashtable serviceslist2k7 = new Hashtable();
    /**
     * Maps a resource name to the Long collection time of its last completed run. getCollectedData
     * reads it to fetch previous values for rates, removes the entry when the service check
     * reports an error, and rewrites it after the batch runs.
     */
    public static Hashtable conftable = new Hashtable();
    ExchangeRolesDataCollector exchngRoles = new ExchangeRolesDataCollector();

    /**
     * _________________________________________________________________
     * @param obj It is Used to get the collected data.
     * According to the result it calling the functions for adding the data.
     *
     * @return always null
     */
    @Override
    public ApplnData[] getCollectedData(CollectData obj) {

        // The framework passes the resource configuration as a CollectData; any other subtype
        // fails here with ClassCastException.
        ResourceConfig tc = (ResourceConfig) obj;

        AMThresholdApplier apply = new AMThresholdApplier();

        // One timestamp for the whole run. Every threshold, RCA call, inserted row and the
        // conftable entry use it, which lets getPreviousData later find this run's rows by exact
        // COLLECTIONTIME.
        long coltime = System.currentTimeMillis();

        // Unmanaged resources and resources in maintenance are skipped before any WMI or database
        // work. conftable is left untouched, so the next collected run still rates against the
        // last real one.
        if (DataCollectionControllerUtil.isUnManaged((String.valueOf(tc.getresourceID())))) {
            return null;
        }
        if (DataCollectionControllerUtil.underMaintenance((tc).getresourceID(), 3201, coltime)) {
            return null;
        }

        // These credentials go to every WMI call of the run, including the service check and the
        // child-instance queries.
        String host = tc.getHostName();
        String username = tc.getUserName();
        String password = tc.getPassword();

        // The version comes from the topology object of the same name. If the lookup throws or
        // finds nothing, version stays null, and getCommands falls through to commandsfor5 with
        // role none.
        TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");

        InetService exchangeobject = null;
        String resName = tc.getResourceName();
        try {
            exchangeobject = (InetService) tapi.getByName(resName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String version = null;
        if (exchangeobject != null) {
            version = (exchangeobject).getProtocolVersion();
        }
        // The role is looked up only for 2007 and 2010; for every other version it stays none,
        // which keeps the loop below on the plain WMI path.
        String exRole = "none";
        if ("2007".equals(version) || "2010".equals(version)) {
            exRole = getExchangeRole(tc.getresourceID());

        }

        // Returns either a shared static table or a role table from ExchangeRolesDataCollector; it
        // is only iterated here and never modified.
        Hashtable commands = getCommands(version, exRole);
        AMLog.debug("MEAM: ExchangeDatacollector: ### Commands For Exchange: Role:" + exRole + "" + commands);
        WMIDataCollector wl = new WMIDataCollector();

        // Every row of this run, child-object rows included, goes into this one batch and reaches
        // the database only at executeBatch near the end. If the statement cannot be created, the
        // run stops before the availability check.
        Statement toinsert = null;
        try {
            toinsert = AMConnectionPool.getConnection().createStatement();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        boolean isrunning = false;

        isrunning = true;
        if (isrunning) {
            // Services are checked before any counter query; the result decides whether the run
            // continues at all and what availability is recorded.
            Properties availabilitycheck = checkExchangeServices(new Vector(), host, username, password, tc.getresourceID(), version);

            String error = availabilitycheck.getProperty("error");

            // An error means the check itself could not run, because of a database or WMI failure,
            // rather than a service being stopped. The run records it and drops the conftable
            // entry, so the next run starts without previous values. It then returns without
            // reading counters.
            if (error != null) {
                System.out.println("Exchange Server .Error in checking Exchange Services for " + resName + " is " + error);
                apply.applyThreshold(tc.getresourceID(), 3201, (long) 1, coltime);
                AMDataCollectionHandler.getInstance().insertAvailandHealth(tc.getresourceID(), 1, 5, (long) 1, coltime);
                AMDataCollectionHandler.getInstance().updateError(tc.getresourceID(), error);
                new AMRCAnalyser().applyRCA(tc.getresourceID(), 3202, coltime);

                conftable.remove((tc).getResourceName());
                try {
                    // The statement is closed here because this early return never reaches the
                    // executeBatch and close block at the end of the run.
                    toinsert.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            int health = 5;
            // RCA on the parent supplies the health value stored with availability below; the
            // initial 5 is always replaced before use.
            health = new AMRCAnalyser().applyRCA(tc.getresourceID(), 3202, coltime);
            // checkExchangeServices sets availability on every return path, so this equals call
            // never sees null. The value is 0 only when at least one configured service was not
            // found running; the message listing them goes to the threshold and becomes the
            // resource's error text.
            if (availabilitycheck.getProperty("availability").equals("0")) {
                System.out.println("Exchange Server .Availability check is failde for " + resName + " and the details is " + availabilitycheck);
                apply.applyThreshold(tc.getresourceID(), 3201, (long) 0, coltime, availabilitycheck.getProperty("message"));
                AMDataCollectionHandler.getInstance().insertAvailandHealth(tc.getresourceID(), 0, health, (long) 1, coltime);
                AMDataCollectionHandler.getInstance().updateError(tc.getresourceID(), (String) availabilitycheck.getProperty("message"));
            } else {
                // Otherwise the resource is marked up and its error text reset to the success
                // message, even if every counter query below later fails.
                apply.applyThreshold(tc.getresourceID(), 3201, (long) 1, coltime);
                AMDataCollectionHandler.getInstance().insertAvailandHealth(tc.getresourceID(), 1, health, (long) 1, coltime);
                AMDataCollectionHandler.getInstance().updateError(tc.getresourceID(), "Data Collection Successful");
            }

            Properties olddata = null;

            // Previous values exist only after an earlier run has put its time in conftable, which
            // lives only in memory. They are the LASTVALUE entries of the rows inserted at exactly
            // that time.
            if (conftable.containsKey((tc).getResourceName())) {
                olddata = getPreviousData(tc.getresourceID(), ((Long) conftable.get((tc).getResourceName())).longValue());

            }

            if (olddata == null) {
                olddata = new Properties();
            }
            AMLog.info("ExchangeDataCollector commands:"+commands);

            // One WMI round trip per table key, and the key also selects the mapping block.
            // Hashtable enumeration order is unspecified, so no key may rely on another having run
            // first.
            for (Enumeration e = commands.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();

                String wmiquery = ((String) commands.get(key)).trim();
                AMLog.info("Key"+key +" :"+wmiquery);

                // Plain path, taken for any version other than 2007/2010 or for 2007/2010 with no
                // role. It fetches one Properties result through wmiget.vbs and maps it with
                // addData2007 for 2007/2010 and with addData for the rest.
                if ((!"2007".equals(version) && !"2010".equals(version)) || (exRole.equals("none"))) {
                    Properties output = new Properties();
                    output = wl.getData(host, username, password, wmiquery, new Vector(), "wmiget.vbs", true);

                    // With a previous run recorded, its values and time are passed on so addData
                    // can turn raw per-second counters into rates. On a first run, null and 0 make
                    // addInsertQueryForRate store the raw reading instead.
                    if (conftable.containsKey((tc).getResourceName())) {
                        long lasttime = ((Long) conftable.get((tc).getResourceName())).longValue();
                        if ("2007".equals(version) || "2010".equals(version)) {
                            if (exRole.equals("none")) {
                                addData2007(tc.getresourceID(), key, output, toinsert, coltime, olddata, lasttime);
                            }
                            continue;
                        }
                        addData(tc.getresourceID(), key, output, toinsert, coltime, olddata, lasttime);
                        continue;
                    }
                    if ("2007".equals(version) || "2010".equals(version)) {
                        if (exRole.equals("none")) {
                            addData2007(tc.getresourceID(), key, output, toinsert, coltime, null, 0L);
                        }
                        continue;
                    }
                    addData(tc.getresourceID(), key, output, toinsert, coltime, null, 0L);
                    continue;
                }
                    // Role path: ExchangeUtil returns a table from attribute-type name to
                    // Properties, so one query can yield several groups. Each group is forwarded
                    // with the role to ExchangeRolesDataCollector.addDataForExRoles.
                    ExchangeUtil exchangeUtil = new ExchangeUtil();
                    try {
                        Properties output = new Properties();
                        Hashtable data = new Hashtable();
                        data = exchangeUtil.getData(key, host, username, password, wmiquery);
                        
                        AMLog.info("Data for query:" + wmiquery + "\n" + data);
                        if (conftable.containsKey((tc).getResourceName())) {
                            Enumeration en = data.keys();
                            while (en.hasMoreElements()) {
                                String attrsType = (String) en.nextElement();
                                long lasttime = ((Long) conftable.get((tc).getResourceName())).longValue();
                                output = (Properties) data.get(attrsType);
                                ExchangeRolesDataCollector.addDataForExRoles(tc.getresourceID(), exRole, key, attrsType, output, toinsert, coltime, olddata, lasttime);
                            }
                            continue;
                        }
                        Enumeration en = data.keys();
                        while (en.hasMoreElements()) {
                            String attrsType = (String) en.nextElement();
                            output = (Properties) data.get(attrsType);
                            ExchangeRolesDataCollector.addDataForExRoles(tc.getresourceID(), exRole, key, attrsType, output, toinsert, coltime, null, 0L);
                        }
                    } catch (Exception exx) {
                        exx.printStackTrace();
                    }
            }

            // Extra per-instance collection for 2007/2010 servers that have a role. Each
            // domain-controller instance returned by the ADAccess query becomes a child object of
            // type Exchange-DC.
            if ("2010".equals(version) || "2007".equals(version)) {
                if (!exRole.equals("none")) {
                    try {
                        String temp = "Select LDAPReadTime, LDAPSearchTime, LDAPSearchestimedoutperminute, LongrunningLDAPoperationsPerMin from Win32_PerfFormattedData_MSExchangeADAccess_MSExchangeADAccessDomainControllers";
                        // getIISData returns one Properties per instance name, or an ErrorMsg
                        // entry on failure. The ErrorMsg check below skips the whole result, so
                        // that entry is never treated as an instance.
                        Hashtable dc_output = wl.getIISData(host, username, password, temp, new Vector(), "wmiget.vbs");
                        AMLog.debug("Domain controllers output==>" + dc_output);
                        Enumeration enum1 = dc_output.keys();
                        if (dc_output.get("ErrorMsg") == null) {
                            while (enum1.hasMoreElements()) {
                                String dcName = (String) enum1.nextElement();
                                // Creates the child the first time an instance is seen; a -1 id
                                // means the lookup or creation failed, and the instance is then
                                // skipped.
                                int ExDCresid = checkAndInsertIntoAM_MO(tc.getresourceID(), dcName, "Exchange-DC");
                                Properties props = (Properties) dc_output.get(dcName);

                                if (props != null && ExDCresid != -1) {
                                    // The mapping key Exchange-Dc differs in case from the object
                                    // type Exchange-DC, and addData matches keys exactly, so this
                                    // spelling must stay. An empty previous-data map with time 0
                                    // is enough because that block stores no rates.
                                    addData(ExDCresid, "Exchange-Dc", props, toinsert, coltime, new Properties(), 0L);
                                    new AMRCAnalyser().applyRCA(ExDCresid, 7200, coltime);
                                }
                            }
                        }
                    } catch (Exception exe) {
                        exe.printStackTrace();
                    }
                }
                // Transport role only: each extensibility agent instance becomes an
                // Exchange-Agents child with its own rows and RCA.
                if (exRole.equals("Transport")) {
                    try {
                        String temp = "Select AverageAgentProcessingTimesec, TotalAgentInvocations from Win32_PerfFormattedData_MSExchangeExtensibilityAgents_MSExchangeExtensibilityAgents";
                        Hashtable agents_output = wl.getIISData(host, username, password, temp, new Vector(), "wmiget.vbs");
                        AMLog.debug("agnets output==>" + agents_output);
                        Enumeration enum1 = agents_output.keys();

                        if (agents_output.get("ErrorMsg") == null) {
                            while (enum1.hasMoreElements()) {
                                String agentName = (String) enum1.nextElement();

                                int ExAgentResid = checkAndInsertIntoAM_MO(tc.getresourceID(), agentName, "Exchange-Agents");
                                Properties props = (Properties) agents_output.get(agentName);

                                if (props != null && ExAgentResid != -1) {
                                    addData(ExAgentResid, "Exchange-Agents", props, toinsert, coltime, new Properties(), 0L);
                                    new AMRCAnalyser().applyRCA(ExAgentResid, 7275, coltime);
                                }
                            }
                        }
                    } catch (Exception exe) {
                        exe.printStackTrace();
                    }
                }
            }

            // Versions other than 2007 and 2010, null included, collect per-connection MTA
            // counters, with one Exchange-MTACON child for each returned instance.
            if (!"2010".equals(version) && !"2007".equals(version)) {
                try {
                    String temp = "select QueueLength , QueuedBytes, CurrentInboundAssociations, CurrentOutboundAssociations from Win32_PerfRawData_MSExchangeMTA_MSExchangeMTAConnections";
                    Hashtable output = wl.getIISData(host, username, password, temp, new Vector(), "wmiget.vbs");
                    Enumeration enum1 = output.keys();
                    if (output.get("ErrorMsg") == null) {
                        while (enum1.hasMoreElements()) {
                            String websiteName = (String) enum1.nextElement();
                            int MTACONresid = checkAndInsertIntoAM_MO(tc.getresourceID(), websiteName, "Exchange-MTACON");
                            Properties props = (Properties) output.get(websiteName);

                            if (props != null && MTACONresid != -1) {
                                addData(MTACONresid, "MTACON", props, toinsert, coltime, new Properties(), 0L);
                                new AMRCAnalyser().applyRCA(MTACONresid, 3256, coltime);
                            }
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            // The batch runs once for the whole run, and a failure is only printed. conftable is
            // still updated below, so the next run queries for rows at this time; if none were
            // written, getPreviousData returns an empty map and rates restart.
            try {
                if (toinsert != null) {
                    toinsert.executeBatch();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                try {
                    if (toinsert != null) toinsert.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // Written only after the batch, so the next run's getPreviousData looks for rows
            // stamped with this exact coltime.
            conftable.put((tc).getResourceName(), new Long(coltime));
            // This final RCA on the parent runs after the child objects have had theirs and after
            // the batch was executed.
            new AMRCAnalyser().applyRCA(tc.getresourceID(), 3202, coltime);

            return null;
        } else {
            System.out.println("Exchange Server " + resName + " is down.");

            apply.applyThreshold(tc.getresourceID(), 3201, (long) 0, coltime);

            int health = 5;
            health = new AMRCAnalyser().applyRCA(tc.getresourceID(), 3202, coltime);
            AMDataCollectionHandler.getInstance().insertAvailandHealth(tc.getresourceID(), 1, health, (long) 1, coltime);
            AMDataCollectionHandler.getInstance().updateError(tc.getresourceID(), "Exchange Server is Down.");
            new AMRCAnalyser().applyRCA(tc.getresourceID(), 3202, coltime);

            return null;
        }
    }

    /**
     * @return will return the status of exchange server services
     */
    public Properties checkExchangeServices(Vector services1, String host, String username, String password, int resid, String version) {
        String configuredservices = null;
        ResultSet rs = null;
        try {
            // SERVICES holds a comma-separated list of service names to watch. A missing row, a
            // null value, or the strings null or - mean nothing is watched, and the server counts
            // as available without any WMI call.
            rs = AMConnectionPool.executeQueryStmt("select SERVICES from AM_EXCHANGE_SERVICES where RESOURCEID=" + resid);
            if (rs.next()) {
                configuredservices = rs.getString("SERVICES");
                if ((configuredservices == null) || (configuredservices.equalsIgnoreCase("null")) || (configuredservices.equals("-"))) {
                    Properties p = new Properties();
                    p.setProperty("availability", (new Integer(1)).toString());
                    return p;
                }
            } else {
                Properties p = new Properties();
                p.setProperty("availability", (new Integer(1)).toString());
                return p;
            }
        } catch (Exception e) {
            // A database failure reports availability 1 together with an error, which makes
            // getCollectedData stop the run without reading counters.
            e.printStackTrace();
            Properties p = new Properties();
            p.setProperty("availability", (new Integer(1)).toString());
            p.setProperty("error", e.toString());
            return p;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
            }
        }

        WMIDataCollector wl = new WMIDataCollector();
        Hashtable services = new Hashtable();

        // executeCommands takes a table from query to Vector and returns its results under the
        // same query string, which is why the identical literal reads them back below.
        services.put("Select Name from Win32_Service WHERE State = 'Running'", new Vector());
        Hashtable runningservices = wl.executeCommands(host, username, password, services, new Vector(), null);

        StringTokenizer st = new StringTokenizer(configuredservices, ",");
        int failedcount = 0;

        // The message starts as a localized base text and grows by one entry per missing service;
        // it is returned only when at least one service is missing.
        String message = FormatUtil.getString("am.webclient.exchange.errmsg");
        String error = (String) runningservices.get("ErrorMsg");

        // A WMI failure also yields an error rather than availability 0, so an unreachable host is
        // not reported as having stopped services.
        if (error != null) {
            System.out.println("Error in getting services is for exchange server running in " + host + " is " + error);
            Properties p = new Properties();
            p.setProperty("availability", (new Integer(1)).toString());
            p.setProperty("error", error);
            return p;
        }
        Vector servicesvector = (Vector) runningservices.get("Select Name from Win32_Service WHERE State = 'Running'");
        String servicetocheck = null;
        String tocheck = null;
        while (st.hasMoreTokens()) {
            servicetocheck = st.nextToken();
            tocheck = servicetocheck;

            // MSExchangeRA is searched for under the name RESvc, while the configured name is
            // still used for the display-name lookup in the message.
            if (servicetocheck.equals("MSExchangeRA")) {
                tocheck = "RESvc";
            }
            boolean serviceisrunning = false;
            // A running service matches when its name starts with the configured name, ignoring
            // case. For example, configured MSExchangeIS matches a running MSExchangeIS and also
            // any longer name with that prefix.
            for (int i = 0; i < servicesvector.size(); i++) {
                if (((String) servicesvector.get(i)).toLowerCase().indexOf(tocheck.toLowerCase()) == 0) {
                    serviceisrunning = true;
                    break;
                }
            }
            if (!serviceisrunning) {
                // Each missing service appends the running count and a localized line with its
                // display name. For example, with MSExchangeMTA and SMTPSVC configured and only
                // SMTPSVC running, failedcount ends at 1 and the message is the base text, then 1,
                // then the MTA line.
                failedcount++;
                if ("2007".equals(version) || "2010".equals(version)) {
                    message = message + failedcount + FormatUtil.getString("am.webclient.exchane.servicenotrunning.text", new String[]{(String) serviceslist2k7.get(servicetocheck)});
                } else {
                    message = message + failedcount + FormatUtil.getString("am.webclient.exchane.servicenotrunning.text", new String[]{(String) serviceslist.get(servicetocheck)});
                }

            }
        }
        // A single missing service is enough to make the whole server unavailable.
        if (failedcount > 0) {
            Properties p = new Properties();
            p.setProperty("availability", (new Integer(0)).toString());
            p.setProperty("message", message);
            return p;
        }
        Properties p = new Properties();
        p.setProperty("availability", (new Integer(1)).toString());
        return p;

    }

    /**
     * __________________________________________________________
     * @param resid It is resource id
     * @param key Key of the collected data
     * @param data Collected WMI data
     * @param toinsert To add the data into the DB
     * @param coltime Current Time
     * @param olddata Previously collected values
     * @param lasttime Previously collected time
     */
    public void addData(int resid, String key, Properties data, Statement toinsert, long coltime, Properties olddata, long lasttime) {

        // An ErrorMsg entry is only printed here. Every block below also requires its absence, so
        // a failed result stores nothing for this key.
        if ((data.getProperty("ErrorMsg")) != null) {
            System.out.println("Error in Exchange Server data collection for " + key + " for " + resid + " is " + data);
        }

        // Each block stores only the counters present in the result; a counter missing from the
        // WMI output is skipped, not stored as zero. Values pass through addInsertQuery, which
        // drops negative and non-numeric readings.
        if (key.equals("SMTP") && (data.getProperty("ErrorMsg")) == null) {
            if (data.getProperty("InboundConnectionsCurrent") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3203", data.getProperty("InboundConnectionsCurrent"), coltime);
            }
            if (data.getProperty("OutboundConnectionsCurrent") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3204", data.getProperty("OutboundConnectionsCurrent"), coltime);
            }
            if (data.getProperty("LocalRetryQueueLength") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3205", data.getProperty("LocalRetryQueueLength"), coltime);
            }
            if (data.getProperty("RemoteRetryQueueLength") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3206", data.getProperty("RemoteRetryQueueLength"), coltime);
            }
            if (data.getProperty("RemoteQueueLength") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3207", data.getProperty("RemoteQueueLength"), coltime);
            }
            if (data.getProperty("MessagesPendingRouting") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3208", data.getProperty("MessagesPendingRouting"), coltime);
            }
            if (data.getProperty("CurrentMessagesinLocalDelivery") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3209", data.getProperty("CurrentMessagesinLocalDelivery"), coltime);
            }
            if (data.getProperty("MessagesCurrentlyUndeliverable") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3210", data.getProperty("MessagesCurrentlyUndeliverable"), coltime);
            }
            if (data.getProperty("CategorizerQueueLength") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3211", data.getProperty("CategorizerQueueLength"), coltime);
            }
        }

        // POP and IMAP both read ConnectionsCurrent but store it under different ids, 3212 and
        // 3253.
        if (key.equals("POP") && (data.getProperty("ErrorMsg")) == null) {
            if (data.getProperty("ConnectionsCurrent") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3212", data.getProperty("ConnectionsCurrent"), coltime);
            }
        }
        if (key.equals("IMAP") && (data.getProperty("ErrorMsg")) == null) {
            if (data.getProperty("ConnectionsCurrent") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3253", data.getProperty("ConnectionsCurrent"), coltime);
            }
        }
        // CIM_DataFile reports FileSize in bytes, and integer division by 1048576 stores whole
        // megabytes. For example, 5368709120 becomes 5120, and anything under 1 MB becomes 0. A
        // non-numeric size is caught here and nothing is stored.
        if (key.equals("MAILBOXSIZE") && (data.getProperty("ErrorMsg")) == null) {
            if (data.getProperty("FileSize") != null) {
                try {
                    long filesize = Long.parseLong(data.getProperty("FileSize"));
                    filesize = filesize / (1024 * 1024);
                    if (filesize >= 0) {
                        addInsertQuery(toinsert, (String.valueOf(resid)), "3254", (String.valueOf(filesize)), coltime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Same megabyte conversion for the public folder store file; a negative parsed size is
        // dropped before addInsertQuery sees it.
        if (key.equals("PUBLICFOLDERSSIZE") && (data.getProperty("ErrorMsg")) == null) {
            if (data.getProperty("FileSize") != null) {
                try {
                    long filesize = Long.parseLong(data.getProperty("FileSize"));
                    filesize = filesize / (1024 * 1024);
                    if (filesize >= 0) {
                        addInsertQuery(toinsert, (String.valueOf(resid)), "3255", (String.valueOf(filesize)), coltime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Mailbox store counters. LogonOperationsPersec comes from a PerfRawData class and goes
        // through the rate path against the previous run's value; the queue sizes and Permin
        // counters are stored as read.
        if (key.equals("MAILBOX") && (data.getProperty("ErrorMsg")) == null) {
            if (data.getProperty("ReceiveQueueSize") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3213", data.getProperty("ReceiveQueueSize"), coltime);
            }
            if (data.getProperty("SendQueueSize") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3214", data.getProperty("SendQueueSize"), coltime);
            }
            if (data.getProperty("ActiveClientLogons") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3215", data.getProperty("ActiveClientLogons"), coltime);
            }
            if (data.getProperty("ClientLogons") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3216", data.getProperty("ClientLogons"), coltime);
            }
            if (data.getProperty("LogonOperationsPersec") != null) {
                addInsertQueryForRate(toinsert, (String.valueOf(resid)), "3217", data.getProperty("LogonOperationsPersec"), coltime, olddata, lasttime);
            }
            if (data.getProperty("MessageRecipientsDeliveredPermin") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3218", data.getProperty("MessageRecipientsDeliveredPermin"), coltime);
            }
            if (data.getProperty("MessagesDeliveredPermin") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3219", data.getProperty("MessagesDeliveredPermin"), coltime);
            }
            if (data.getProperty("MessagesSentPermin") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3220", data.getProperty("MessagesSentPermin"), coltime);
            }
        }

        // Public folder counters mirror the mailbox block with their own ids, 3221 to 3229, and
        // add MessagesSubmittedPermin.
        if (key.equals("PUBLICFOLDERS") && (data.getProperty("ErrorMsg")) == null) {
            if (data.getProperty("ReceiveQueueSize") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3221", data.getProperty("ReceiveQueueSize"), coltime);
            }
            if (data.getProperty("SendQueueSize") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3222", data.getProperty("SendQueueSize"), coltime);
            }
            if (data.getProperty("ActiveClientLogons") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3223", data.getProperty("ActiveClientLogons"), coltime);
            }
            if (data.getProperty("ClientLogons") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3224", data.getProperty("ClientLogons"), coltime);
            }
            if (data.getProperty("LogonOperationsPersec") != null) {
                addInsertQueryForRate(toinsert, (String.valueOf(resid)), "3225", data.getProperty("LogonOperationsPersec"), coltime, olddata, lasttime);
            }
            if (data.getProperty("MessageRecipientsDeliveredPermin") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3226", data.getProperty("MessageRecipientsDeliveredPermin"), coltime);
            }
            if (data.getProperty("MessagesDeliveredPermin") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3227", data.getProperty("MessagesDeliveredPermin"), coltime);
            }
            if (data.getProperty("MessagesSentPermin") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3228", data.getProperty("MessagesSentPermin"), coltime);
            }
            if (data.getProperty("MessagesSubmittedPermin") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3229", data.getProperty("MessagesSubmittedPermin"), coltime);
            }
        }

        // Information store connection and user counts, all stored as read.
        if (key.equals("IS") && (data.getProperty("ErrorMsg")) == null) {
            if (data.getProperty("ActiveConnectionCount") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3230", data.getProperty("ActiveConnectionCount"), coltime);
            }
            if (data.getProperty("ConnectionCount") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3231", data.getProperty("ConnectionCount"), coltime);
            }
            if (data.getProperty("ActiveUserCount") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3232", data.getProperty("ActiveUserCount"), coltime);
            }
        }

        // The three MTA byte-per-second counters are turned into rates and the queue values are
        // stored as read. The 2000 and fallback tables do not request the TCPIP counters, so those
        // branches find nothing for them.
        if (key.equals("MTA") && (data.getProperty("ErrorMsg")) == null) {
            if (data.getProperty("WorkQueueLength") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3233", data.getProperty("WorkQueueLength"), coltime);
            }
            if (data.getProperty("MessageBytesPerSec") != null) {
                addInsertQueryForRate(toinsert, (String.valueOf(resid)), "3234", data.getProperty("MessageBytesPerSec"), coltime, olddata, lasttime);
            }
            if (data.getProperty("TCPIPReceiveBytesPersec") != null) {
                addInsertQueryForRate(toinsert, (String.valueOf(resid)), "3235", data.getProperty("TCPIPReceiveBytesPersec"), coltime, olddata, lasttime);
            }
            if (data.getProperty("TCPIPTransmitBytesPersec") != null) {
                addInsertQueryForRate(toinsert, (String.valueOf(resid)), "3236", data.getProperty("TCPIPTransmitBytesPersec"), coltime, olddata, lasttime);
            }
            if (data.getProperty("TotalRecipientsQueued") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3237", data.getProperty("TotalRecipientsQueued"), coltime);
            }
            if (data.getProperty("WorkQueueBytes") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3238", data.getProperty("WorkQueueBytes"), coltime);
            }
        }

        // MTACON is the key getCollectedData uses for Exchange-MTACON child objects, so resid here
        // is the child's id rather than the server's.
        if (key.equals("MTACON") && (data.getProperty("ErrorMsg")) == null) {
            if (data.getProperty("QueueLength") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3257", data.getProperty("QueueLength"), coltime);
            }
            if (data.getProperty("QueuedBytes") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3258", data.getProperty("QueuedBytes"), coltime);
            }
            if (data.getProperty("CurrentInboundAssociations") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3259", data.getProperty("CurrentInboundAssociations"), coltime);
            }
            if (data.getProperty("CurrentOutboundAssociations") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3260", data.getProperty("CurrentOutboundAssociations"), coltime);
            }
        }

        // Exchange-Dc rows belong to a domain-controller child. Two spellings each of the timeout
        // and long-running counters map to ids 7210 and 7211. The query in getCollectedData asks
        // for the lower-case spellings; if both spellings were present, two rows would be added
        // for one id.
        if (key.equals("Exchange-Dc") && (data.getProperty("ErrorMsg")) == null) {
            if (data.getProperty("LDAPReadTime") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "7208", data.getProperty("LDAPReadTime"), coltime);
            }
            if (data.getProperty("LDAPSearchTime") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "7209", data.getProperty("LDAPSearchTime"), coltime);
            }
            if (data.getProperty("LDAPSearchesTimedOutperMinute") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "7210", data.getProperty("LDAPSearchesTimedOutperMinute"), coltime);
            }
            if (data.getProperty("LDAPSearchestimedoutperminute") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "7210", data.getProperty("LDAPSearchestimedoutperminute"), coltime);
            }
            if (data.getProperty("LongRunningLDAPOperationsPermin") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "7211", data.getProperty("LongRunningLDAPOperationsPermin"), coltime);
            }
            if (data.getProperty("LongrunningLDAPoperationsPerMin") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "7211", data.getProperty("LongrunningLDAPoperationsPerMin"), coltime);
            }
        }

        // Agent counters for Exchange-Agents children, stored as read with ids 7323 and 7324.
        if (key.equals("Exchange-Agents") && (data.getProperty("ErrorMsg")) == null) {
            if (data.getProperty("AverageAgentProcessingTimesec") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "7323", data.getProperty("AverageAgentProcessingTimesec"), coltime);
            }
            if (data.getProperty("TotalAgentInvocations") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "7324", data.getProperty("TotalAgentInvocations"), coltime);
            }

        }

        // Transport driver: the two per-second message counters use the rate path, and the rest
        // are stored as read.
        if (key.equals("TD") && (data.getProperty("ErrorMsg")) == null) {
            if (data.getProperty("CurrentPendingLocalDelivery") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3243", data.getProperty("CurrentPendingLocalDelivery"), coltime);
            }
            if (data.getProperty("CurrentmessagefromMSExchangeMTA") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3244", data.getProperty("CurrentmessagefromMSExchangeMTA"), coltime);
            }
            if (data.getProperty("CurrentmessagestoMSExchangeMTA") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3245", data.getProperty("CurrentmessagestoMSExchangeMTA"), coltime);
            }
            if (data.getProperty("MessagesReceivedPersec") != null) {
                addInsertQueryForRate(toinsert, (String.valueOf(resid)), "3246", data.getProperty("MessagesReceivedPersec"), coltime, olddata, lasttime);
            }
            if (data.getProperty("MessagesSentPersec") != null) {
                addInsertQueryForRate(toinsert, (String.valueOf(resid)), "3247", data.getProperty("MessagesSentPersec"), coltime, olddata, lasttime);
            }
            if (data.getProperty("HSOTCacheHits") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3248", data.getProperty("HSOTCacheHits"), coltime);
            }
        }

        // The AL, ES and SRS counters are single readings stored as read; only the 2003 table
        // requests AL.
        if (key.equals("AL") && (data.getProperty("ErrorMsg")) == null) {
            if (data.getProperty("AddressListsQueueLength") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3249", data.getProperty("AddressListsQueueLength"), coltime);
            }
        }
        if (key.equals("ES") && (data.getProperty("ErrorMsg")) == null) {
            if (data.getProperty("NotifyQueue") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3250", data.getProperty("NotifyQueue"), coltime);
            }
        }
        if (key.equals("SRS") && (data.getProperty("ErrorMsg")) == null) {
            if (data.getProperty("PendingReplicationSynchronizations") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3251", data.getProperty("PendingReplicationSynchronizations"), coltime);
            }
            if (data.getProperty("RemainingReplicationUpdates") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3252", data.getProperty("RemainingReplicationUpdates"), coltime);
            }

        }

    }

    /**
     * Method which adds the data collected for exchange server version 2007 to
     * the insert batch
     *
     * @param resid - the resource id
     * @param key - key of each collected data
     * @param data - collected data
     * @param toinsert - the statement collecting the insert queries
     * @param coltime - collection time of the data
     * @param olddata - old data
     * @param lasttime - last time
	 *
     */
    public void addData2007(int resid, String key, Properties data, Statement toinsert, long coltime, Properties olddata, long lasttime) {
        // ErrorMsg handling matches addData: the result is printed, and every block below is then
        // skipped.
        if ((data.getProperty("ErrorMsg")) != null) {
            System.out.println("Error in Exchange Server data collection for " + key + " for " + resid + " is " + data);
        }

        // SMTPSEND and SMTPRECIEVE reuse ids 3204 and 3203, the ids addData gives outbound and
        // inbound SMTP connections, so both version families fill the same attributes. These
        // values come from PerfFormattedData classes, which WMI already reports as computed
        // values, so this method applies no rate calculation.
        if (key.equals("SMTPSEND") && (data.getProperty("ErrorMsg")) == null) {
            if (data.getProperty("ConnectionsCurrent") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3204", data.getProperty("ConnectionsCurrent"), coltime);
            }
            if (data.getProperty("MessagesSentPersec") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3261", data.getProperty("MessagesSentPersec"), coltime);
            }
        }

        // The key spelling SMTPRECIEVE must match the commandsfor2007 entry exactly, or this block
        // never runs.
        if (key.equals("SMTPRECIEVE") && (data.getProperty("ErrorMsg")) == null) {
            if (data.getProperty("ConnectionsCurrent") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3203", data.getProperty("ConnectionsCurrent"), coltime);
            }
            if (data.getProperty("MessagesReceivedPersec") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3262", data.getProperty("MessagesReceivedPersec"), coltime);
            }
        }

        // POP3 and IMAP4 use the same ids as POP and IMAP in addData, although IMAP4 reads the
        // CurrentConnections property instead.
        if (key.equals("POP3") && (data.getProperty("ErrorMsg")) == null) {
            if (data.getProperty("ConnectionsCurrent") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3212", data.getProperty("ConnectionsCurrent"), coltime);
            }
        }

        if (key.equals("IMAP4") && (data.getProperty("ErrorMsg")) == null) {
            if (data.getProperty("CurrentConnections") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3253", data.getProperty("CurrentConnections"), coltime);
            }
        }

        // Store interface RPC and connection-cache counters, stored under ids 3269 to 3275.
        if (key.equals("STOREINTERFACE") && (data.getProperty("ErrorMsg")) == null) {

            if (data.getProperty("RPCRequestssentPersec") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3269", data.getProperty("RPCRequestssentPersec"), coltime);
            }

            if (data.getProperty("RPCRequestsoutstanding") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3270", data.getProperty("RPCRequestsoutstanding"), coltime);
            }

            if (data.getProperty("RPCLatencyaveragemsec") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3271", data.getProperty("RPCLatencyaveragemsec"), coltime);
            }

            if (data.getProperty("ConnectionCacheactiveconnections") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3272", data.getProperty("ConnectionCacheactiveconnections"), coltime);
            }


            if (data.getProperty("ConnectionCacheidleconnections") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3273", data.getProperty("ConnectionCacheidleconnections"), coltime);
            }


            if (data.getProperty("ConnectionCachenumcaches") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3274", data.getProperty("ConnectionCachenumcaches"), coltime);
            }


            if (data.getProperty("ConnectionCachetotalcapacity") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3275", data.getProperty("ConnectionCachetotalcapacity"), coltime);
            }

        }

        // Transport queue lengths and per-second submission counts, stored under ids 3263 to 3268.
        if (key.equals("TRANSQUEUES") && (data.getProperty("ErrorMsg")) == null) {

            if (data.getProperty("ActiveMailboxDeliveryQueueLength") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3263", data.getProperty("ActiveMailboxDeliveryQueueLength"), coltime);
            }
            if (data.getProperty("RetryMailboxDeliveryQueueLength") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3264", data.getProperty("RetryMailboxDeliveryQueueLength"), coltime);
            }
            if (data.getProperty("RetryRemoteDeliveryQueueLength") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3265", data.getProperty("RetryRemoteDeliveryQueueLength"), coltime);
            }
            if (data.getProperty("MessagesQueuedforDeliveryPerSecond") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3266", data.getProperty("MessagesQueuedforDeliveryPerSecond"), coltime);
            }
            if (data.getProperty("MessagesSubmittedPerSecond") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3267", data.getProperty("MessagesSubmittedPerSecond"), coltime);
            }
            if (data.getProperty("ItemsQueuedforDeliveryPerSecond") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3268", data.getProperty("ItemsQueuedforDeliveryPerSecond"), coltime);
            }
        }

        // AVAILSERVICES and AVAILSERVICE are separate queries on the same class.
        // MailboxSessionHitssec is handled in both blocks under 3277, but only the AVAILSERVICE
        // query selects it.
        if (key.equals("AVAILSERVICES") && (data.getProperty("ErrorMsg")) == null) {

            if (data.getProperty("AvailabilityRequestssec") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3276", data.getProperty("AvailabilityRequestssec"), coltime);

            }

            if (data.getProperty("MailboxSessionHitssec") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3277", data.getProperty("MailboxSessionHitssec"), coltime);
            }

            if (data.getProperty("PublicFolderQueriessec") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3278", data.getProperty("PublicFolderQueriessec"), coltime);
            }

            if (data.getProperty("PublicFolderRequestFailuressec") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3279", data.getProperty("PublicFolderRequestFailuressec"), coltime);
            }

        }
        if (key.equals("AVAILSERVICE") && (data.getProperty("ErrorMsg")) == null) {

            if (data.getProperty("MailboxSessionHitssec") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3277", data.getProperty("MailboxSessionHitssec"), coltime);
            }

        }

        // Both PerSec and Persec spellings are accepted and share ids 3280 to 3282; the
        // commandsfor2007 query names them PerSec.
        if (key.equals("ADACCESS") && (data.getProperty("ErrorMsg")) == null) {

            if (data.getProperty("CacheHitsPerSec") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3280", data.getProperty("CacheHitsPerSec"), coltime);
            }

            if (data.getProperty("CacheMissesPerSec") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3281", data.getProperty("CacheMissesPerSec"), coltime);
            }
            if (data.getProperty("LDAPSearchesPerSec") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3282", data.getProperty("LDAPSearchesPerSec"), coltime);
            }
            if (data.getProperty("CacheHitsPersec") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3280", data.getProperty("CacheHitsPersec"), coltime);
            }
            if (data.getProperty("CacheMissesPersec") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3281", data.getProperty("CacheMissesPersec"), coltime);
            }
            if (data.getProperty("LDAPSearchesPersec") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3282", data.getProperty("LDAPSearchesPersec"), coltime);
            }
            if (data.getProperty("OutstandingAsyncReads") != null) {
                addInsertQuery(toinsert, (String.valueOf(resid)), "3283", data.getProperty("OutstandingAsyncReads"), coltime);
            }
        }

    }

    /**
     * ___________________________________________
     * Used to insert the data into DB
     *
     * @param toinsert Insert Statement
     * @param resid Resource id
     * @param attid Attribute id
     * @param value Value
     * @param coltime Collection Time
     */
    public void addInsertQuery(Statement toinsert, String resid, String attid, String value, long coltime) {
        try {
            // A value that is not a whole number, such as a decimal, throws here. The exception is
            // printed, and no threshold or row is produced.
            long val = Long.parseLong(value);

            if (val >= 0) {
                AMThresholdApplier apply = new AMThresholdApplier();
                apply.applyThreshold(Integer.parseInt(resid), Integer.parseInt(attid), val, coltime);
                // The threshold is applied before batching, and the reading fills both value
                // columns. addInsertQueryForRate instead puts the rate in the first column and the
                // raw reading in the second. Rows reach the database only when getCollectedData
                // calls executeBatch.
                toinsert.addBatch("insert into AM_EXCHANGESTATS values (" + resid + "," + attid + "," + val + "," + val + "," + coltime + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * _________________________________________________________
     * @param toinsert Insert Statement
     * @param resid Resource id
     * @param attid Attribute id
     * @param value Value
     * @param coltime Collection Time
     * @param old Previously collected values
     * @param oldtime Previous collection time
     */
    public void addInsertQueryForRate(Statement toinsert, String resid, String attid, String value, long coltime, Properties old, long oldtime) {
        // On a first run oldtime is 0, which gives a huge difference. That case never reaches
        // calculateRateInLong, because old is then null or empty, or oldvalue is null.
        long timediff = coltime - oldtime;
        AMThresholdApplier apply = new AMThresholdApplier();
        long val = -1;
        try {
            // An unparseable value leaves val at -1, which suppresses every insert below except
            // one carrying a computed non-negative rate.
            val = Long.parseLong(value);
        } catch (Exception e1) {
        }
        // Without previous data, the raw reading is stored in both value columns with no
        // threshold, since there is nothing to rate against. For example, an empty old map and
        // value 120 add the row resid, attid, 120, 120, coltime.
        if (((old == null) || (old.isEmpty())) && (val >= 0)) {
            try {
                toinsert.addBatch("insert into AM_EXCHANGESTATS values (" + resid + "," + attid + "," + val + "," + val + "," + coltime + ")");
            } catch (Exception e) {
            }
            return;
        }
        // Previous data exists but has no entry for this attribute, for example because the
        // previous run stored no row for it; the same raw-only row is written.
        String oldvalue = (old == null) ? null : old.getProperty(attid);
        if (oldvalue == null && val >= 0) {
            try {
                toinsert.addBatch("insert into AM_EXCHANGESTATS values (" + resid + "," + attid + "," + val + "," + val + "," + coltime + ")");
            } catch (Exception e) {
            }
            return;
        }
        // The elapsed time in milliseconds and both raw strings go to
        // DataCollectionDBUtil.calculateRateInLong; calculateRate turns any negative result into
        // -1.
        long rate = calculateRate(timediff, oldvalue, value);
        try {
            // A non-negative rate is thresholded and stored beside the raw reading, and that raw
            // reading becomes the base for the next run's rate through getPreviousData.
            if (rate >= 0) {
                apply.applyThreshold(Integer.parseInt(resid), Integer.parseInt(attid), rate, coltime);
                toinsert.addBatch("insert into AM_EXCHANGESTATS values (" + resid + "," + attid + "," + rate + "," + val + "," + coltime + ")");
                return;
            } else if (val < 0) {
                return;
            }
            toinsert.addBatch("insert into AM_EXCHANGESTATS values (" + resid + "," + attid + "," + val + "," + val + "," + coltime + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * To check the Exchange server by querying its SMTP counters
     *
     * @param host
     * @param user
     * @param pass
     * @return Properties containing the SMTP server counters
     */
    public static Properties checkExchange(String host, String user, String pass) {
        // Runs the same SMTP _Total query as the SMTP entries of the 2003, 2000 and fallback
        // tables, through the five-argument getData overload, and returns that result unchanged.
        WMIDataCollector wl = new WMIDataCollector();
        Properties output = wl.getData(host, user, pass, "select Name , InboundConnectionsCurrent ,OutboundConnectionsCurrent , LocalRetryQueueLength,LocalQueueLength , RemoteRetryQueueLength ,RemoteQueueLength , MessagesPendingRouting, CurrentMessagesinLocalDelivery , MessagesCurrentlyUndeliverable , CategorizerQueueLength from Win32_PerfRawData_SMTPSVC_SMTPServer where Name='_Total'", new Vector(), "wmiget.vbs");
        return output;
    }

    /**
     * To get the previous data
     *
     * @param resid
     * @param time
     * @return Properties object
     */
    public static Properties getPreviousData(int resid, long time) {
        Properties p = new Properties();
        // The match on COLLECTIONTIME is exact. This works because every row of a run carries the
        // single coltime that getCollectedData also stores in conftable.
        String query = "select * from AM_EXCHANGESTATS where RESOURCEID=" + resid + " and COLLECTIONTIME=" + time;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                // Maps attribute id to LASTVALUE, the raw reading. Where one id has several rows
                // at that time, the last row read wins.
                p.setProperty(rs.getString("ATTRIBUTEID"), rs.getString("LASTVALUE"));
            }
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
            }
            // Any failure discards partial results and returns an empty map, which
            // addInsertQueryForRate treats like a first run.
            return new Properties();
        }
        return p;
    }

    /**
     * To get the Exchange role
     *
     * @param resid
     * @return Exchange role details
     */
    public String getExchangeRole(int resid) {
        String role = "none";
        // The role is stored in the DATABASENAME column of AM_RESOURCECONFIG. With no row, or when
        // the query fails, none is returned and getCollectedData uses the plain WMI path.
        String query = "select DATABASENAME from AM_RESOURCECONFIG where RESOURCEID=" + resid;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                role = rs.getString("DATABASENAME");
            }
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
            return role;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
            }
        }
        return role;
    }

    /**
     * _______________________________________________
     * Calculate the rate for the attributes based on the time
     *
     * @param timediff Time difference
     * @return long Number
     */
    public long calculateRate(long timediff, String oldvalue, String newvalue) {
        long toreturn = -1;

        // No previous value means no rate; -1 is the no-rate signal that addInsertQueryForRate
        // tests as a negative result.
        if (oldvalue == null) {
            return -1;
        }

        DataCollectionDBUtil dbutil = new DataCollectionDBUtil();

        toreturn = dbutil.calculateRateInLong(timediff, oldvalue, newvalue);

        // Any negative result from the utility becomes -1, so callers only need to test for a
        // negative value.
        if (toreturn >= 0) {
            return toreturn;
        }
        return -1;
    }

    /**
     * ________________________________________________
     * It is used to get the WMI queries for the given Exchange version
     *
     * @return Hashtable containing queries
     */
    public static Hashtable getCommands(String version) {
        // Used without a role, so 2007 and 2010 both resolve to commandsfor2007.
        return getCommands(version, "none");
    }

    public static Hashtable getCommands(String version, String exchangeRole) {
        // The constant-first equals calls let a null version fall through to commandsfor5. For
        // example, 2010 with role Transport returns the role table from
        // ExchangeRolesDataCollector, while 2010 with none returns commandsfor2007. The static
        // tables themselves are returned, so any change a caller made would affect every resource.
        if ("2003".equals(version)) {
            return commandsfor2003;
        } else if ("2000".equals(version)) {
            return commandsfor2000;
        } else if ("2007".equals(version) || "2010".equals(version)) {
            if (!exchangeRole.equals("none")) {
                return ExchangeRolesDataCollector.getCommandsForRole(exchangeRole);
            } else {
                return commandsfor2007;
            }
        } else {
            return commandsfor5;
        }
    }

    static {
        // Display names come from FormatUtil.getString, keyed by the service name.
        // checkExchangeServices reads them only when a configured service is not running.
        serviceslist2k7.put("MSExchangeADTopology", FormatUtil.getString("MSExchangeADTopology"));
        serviceslist2k7.put("MSExchangeAntispamUpdate", FormatUtil.getString("MSExchangeAntispamUpdate"));
        serviceslist2k7.put("MSExchangeEdgeSync", FormatUtil.getString("MSExchangeEdgeSync"));
        serviceslist2k7.put("MSExchangeFDS", FormatUtil.getString("MSExchangeFDS"));
        serviceslist2k7.put("MSExchangeImap4", FormatUtil.getString("MSExchangeImap4"));
        serviceslist2k7.put("MSExchangePop3", FormatUtil.getString("MSExchangePop3"));
        serviceslist2k7.put("MSExchangeIS", FormatUtil.getString("MSExchangeIS"));
        serviceslist2k7.put("MSExchangeMailboxAssistants", FormatUtil.getString("MSExchangeMailboxAssistants"));
        serviceslist2k7.put("MSExchangeMailSubmission", FormatUtil.getString("MSExchangeMailSubmission"));
        serviceslist2k7.put("MSExchangeMonitoring", FormatUtil.getString("MSExchangeMonitoring"));
        serviceslist2k7.put("MSExchangeRepl", FormatUtil.getString("MSExchangeRepl"));
        serviceslist2k7.put("MSExchangeSA", FormatUtil.getString("MSExchangeSA"));
        serviceslist2k7.put("MSExchangeSearch", FormatUtil.getString("MSExchangeSearch"));
        serviceslist2k7.put("MSExchangeServiceHost", FormatUtil.getString("MSExchangeServiceHost"));
        serviceslist2k7.put("MSExchangeTransport", FormatUtil.getString("MSExchangeTransport"));
        serviceslist2k7.put("MSExchangeTransportLogSearch", FormatUtil.getString("MSExchangeTransportLogSearch"));
        serviceslist2k7.put("ADAM_MSExchange", FormatUtil.getString("ADAM_MSExchange"));
        serviceslist2k7.put("EdgeCredentialSvc", FormatUtil.getString("EdgeCredentialSvc"));
        serviceslist2k7.put("MSS", FormatUtil.getString("MSS"));
        serviceslist2k7.put("MSExchangeUM", FormatUtil.getString("MSExchangeUM"));
        serviceslist2k7.put("MSFTESQL-Exchange", FormatUtil.getString("MSFTESQL-Exchange"));


        // The pre-2007 table maps some services to a different message key, for example
        // MSExchangeIS to MSExchangeInformationStore. MSExchangeRA is listed under its configured
        // name even though the running check searches for RESvc.
        serviceslist.put("MSExchangeIS", FormatUtil.getString("MSExchangeInformationStore"));
        serviceslist.put("MSExchangeSRS", FormatUtil.getString("MSExchangeSiteReplicationStore"));
        serviceslist.put("MSExchangeMTA", FormatUtil.getString("MSExchangeMTAStacks"));
        serviceslist.put("MSExchangeMGMT", FormatUtil.getString("MSExchangeManagement"));
        serviceslist.put("SMTPSVC", FormatUtil.getString("MSExchangeSMTP"));
        serviceslist.put("POP3Svc", FormatUtil.getString("MSExchangePOP3"));
        serviceslist.put("IMAP4Svc", FormatUtil.getString("MSExchangeIMAP4"));
        serviceslist.put("MSExchangeSA", FormatUtil.getString("MSExchangeSystemAttendant"));
        serviceslist.put("MSExchangeES", FormatUtil.getString("MSExchangeEventService"));
        serviceslist.put("MSExchangeRA", FormatUtil.getString("MSExchangeRoutingEngine"));

//*****************************Adding commands for 2007***********************

        commandsfor2007.put("POP3", "select ConnectionsCurrent from Win32_PerfFormattedData_MSExchangePop3_MSExchangePop3 where Name='_Total'");
        // The 2007 queries read PerfFormattedData classes, so addData2007 stores every value as
        // read. Most queries filter to the _Total instance so that getData returns one row.
        commandsfor2007.put("IMAP4", "select CurrentConnections from Win32_PerfFormattedData_MSExchangeImap4_MSExchangeImap4 where Name='_Total'");
        commandsfor2007.put("STOREINTERFACE", "select RPCRequestsoutstanding,RPCRequestssentPersec,RPCLatencyaveragemsec,ConnectionCacheactiveconnections,ConnectionCacheidleconnections,ConnectionCachenumcaches,ConnectionCachetotalcapacity from Win32_PerfFormattedData_MSExchangeStoreInterface_MSExchangeStoreInterface where Name='_Total'");
        commandsfor2007.put("SMTPSEND", "select ConnectionsCurrent,MessagesSentPersec from Win32_PerfFormattedData_MSExchangeTransportSmtpSend_MSExchangeTransportSmtpSend where Name='_Total'");
        commandsfor2007.put("SMTPRECIEVE", "select ConnectionsCurrent,MessagesReceivedPersec from Win32_PerfFormattedData_MSExchangeTransportSmtpReceive_MSExchangeTransportSmtpReceive where Name='_Total'");
        commandsfor2007.put("TRANSQUEUES", "select ActiveMailboxDeliveryQueueLength,ItemsQueuedforDeliveryPerSecond,MessagesQueuedforDeliveryPerSecond,RetryMailboxDeliveryQueueLength,RetryRemoteDeliveryQueueLength,MessagesSubmittedPerSecond from Win32_PerfFormattedData_MSExchangeTransportQueues_MSExchangeTransportQueues where Name='_Total'");
        // These two entries and ADACCESS have no _Total filter. Which instance they report when
        // several exist is left to WMIDataCollector.getData.
        commandsfor2007.put("AVAILSERVICES", "select AvailabilityRequestssec,PublicFolderQueriessec,PublicFolderRequestFailuressec from Win32_PerfFormattedData_MSExchangeAvailabilityService_MSExchangeAvailabilityService");
        commandsfor2007.put("AVAILSERVICE", "select MailboxSessionHitssec from Win32_PerfFormattedData_MSExchangeAvailabilityService_MSExchangeAvailabilityService");
        commandsfor2007.put("ADACCESS", "select CacheHitsPerSec,CacheMissesPerSec,LDAPSearchesPerSec,OutstandingAsyncReads from Win32_PerfFormattedData_MSExchangeADAccess_MSExchangeADAccessCaches");

//*****************************Adding commands for 2003***********************

        commandsfor2003.put("SMTP", "select Name , InboundConnectionsCurrent ,OutboundConnectionsCurrent , LocalRetryQueueLength,LocalQueueLength , RemoteRetryQueueLength ,RemoteQueueLength , MessagesPendingRouting, CurrentMessagesinLocalDelivery , MessagesCurrentlyUndeliverable , CategorizerQueueLength from Win32_PerfRawData_SMTPSVC_SMTPServer where Name='_Total'");
        // The 2003 queries read PerfRawData classes, so addData rates the per-second counters they
        // request against the previous run.
        commandsfor2003.put("POP", "select  ConnectionsCurrent  from Win32_PerfRawData_POP3Svc_MSExchangePOP3  where Name='_Total'");
        commandsfor2003.put("IMAP", "select  ConnectionsCurrent  from Win32_PerfRawData_IMAP4Svc_MSExchangeIMAP4  where Name='_Total'");
        commandsfor2003.put("MAILBOX", "select ReceiveQueueSize, SendQueueSize, ActiveClientLogons, ClientLogons, LogonOperationsPersec, MessageRecipientsDeliveredPermin, MessagesDeliveredPermin , MessagesSentPermin from  Win32_PerfRawData_MSExchangeIS_MSExchangeISMailbox where Name='_Total'");
        commandsfor2003.put("PUBLICFOLDERS", "select SendQueueSize , ReceiveQueueSize, ActiveClientLogons,ClientLogons,LogonOperationsPersec,MessagesDeliveredPermin,MessageRecipientsDeliveredPermin,MessagesSentPermin,MessagesSubmittedPermin from Win32_PerfRawData_MSExchangeIS_MSExchangeISPublic where Name='_Total'");
        commandsfor2003.put("IS", "select ActiveConnectionCount , ConnectionCount , ActiveUserCount from Win32_PerfRawData_MSExchangeIS_MSExchangeIS");
        commandsfor2003.put("MTA", "select WorkQueueLength ,MessageBytesPerSec , TCPIPReceiveBytesPersec, TCPIPTransmitBytesPersec, TotalRecipientsQueued, WorkQueueBytes from Win32_PerfRawData_MSExchangeMTA_MSExchangeMTA");
        commandsfor2003.put("TD", "select CurrentPendingLocalDelivery, CurrentmessagefromMSExchangeMTA, CurrentmessagestoMSExchangeMTA, MessagesReceivedPersec, MessagesSentPersec, HSOTCacheHits from Win32_PerfRawData_SDStore_MSExchangeISTransportDriver where Name='_Total'");
        commandsfor2003.put("AL", "select AddressListsQueueLength from Win32_PerfRawData_MSExchangeAL_MSExchangeAL where Name='_Total'");
        commandsfor2003.put("ES", "select NotifyQueue from Win32_PerfRawData_MSExchangeES_MSExchangeES");
        commandsfor2003.put("SRS", "select PendingReplicationSynchronizations, RemainingReplicationUpdates from Win32_PerfRawData_MSExchangeSRS_MSExchangeSRS");
        // The Java literal holds doubled backslashes because WQL requires each backslash in the
        // path to be escaped. The path is fixed, so a store file elsewhere returns no FileSize,
        // and nothing is stored for this key.
        commandsfor2003.put("MAILBOXSIZE", "select FileSize from CIM_DataFile where Name='C:\\\\Program Files\\\\Exchsrvr\\\\MDBDATA\\\\priv1.edb'");
        commandsfor2003.put("PUBLICFOLDERSSIZE", "select FileSize from CIM_DataFile where Name='C:\\\\Program Files\\\\Exchsrvr\\\\MDBDATA\\\\pub1.edb'");


        //*****************************Adding commands for 2000***********************

        commandsfor2000.put("SMTP", "select Name , InboundConnectionsCurrent ,OutboundConnectionsCurrent , LocalRetryQueueLength,LocalQueueLength , RemoteRetryQueueLength ,RemoteQueueLength , MessagesPendingRouting, CurrentMessagesinLocalDelivery , MessagesCurrentlyUndeliverable , CategorizerQueueLength from Win32_PerfRawData_SMTPSVC_SMTPServer where Name='_Total'");
        // The 2000 table omits LogonOperationsPersec, the TCPIP byte counters, the TD message
        // rates and the AL entry, so MessageBytesPerSec is its only rated counter.
        commandsfor2000.put("POP", "select  ConnectionsCurrent  from Win32_PerfRawData_POP3Svc_MSExchangePOP3  where Name='_Total'");
        commandsfor2000.put("IMAP", "select  ConnectionsCurrent  from Win32_PerfRawData_IMAP4Svc_MSExchangeIMAP4  where Name='_Total'");
        commandsfor2000.put("MAILBOX", "select ReceiveQueueSize, SendQueueSize, ActiveClientLogons, ClientLogons, MessageRecipientsDeliveredPermin, MessagesDeliveredPermin , MessagesSentPermin from  Win32_PerfRawData_MSExchangeIS_MSExchangeISMailbox where Name='_Total'");
        commandsfor2000.put("PUBLICFOLDERS", "select SendQueueSize , ReceiveQueueSize, ActiveClientLogons,ClientLogons,MessagesDeliveredPermin,MessageRecipientsDeliveredPermin,MessagesSentPermin,MessagesSubmittedPermin from Win32_PerfRawData_MSExchangeIS_MSExchangeISPublic where Name='_Total'");
        commandsfor2000.put("IS", "select ActiveConnectionCount , ConnectionCount , ActiveUserCount from Win32_PerfRawData_MSExchangeIS_MSExchangeIS");
        commandsfor2000.put("MTA", "select WorkQueueLength ,MessageBytesPerSec , TotalRecipientsQueued, WorkQueueBytes from Win32_PerfRawData_MSExchangeMTA_MSExchangeMTA");
        commandsfor2000.put("TD", "select CurrentPendingLocalDelivery, CurrentmessagefromMSExchangeMTA, CurrentmessagestoMSExchangeMTA, HSOTCacheHits from Win32_PerfRawData_SDStore_MSExchangeISTransportDriver where Name='_Total'");
        commandsfor2000.put("ES", "select NotifyQueue from Win32_PerfRawData_MSExchangeES_MSExchangeES");
        commandsfor2000.put("SRS", "select PendingReplicationSynchronizations, RemainingReplicationUpdates from Win32_PerfRawData_MSExchangeSRS_MSExchangeSRS");
        commandsfor2000.put("MAILBOXSIZE", "select FileSize from CIM_DataFile where Name='C:\\\\Program Files\\\\Exchsrvr\\\\MDBDATA\\\\priv1.edb'");
        commandsfor2000.put("PUBLICFOLDERSSIZE", "select FileSize from CIM_DataFile where Name='C:\\\\Program Files\\\\Exchsrvr\\\\MDBDATA\\\\pub1.edb'");


        // Fallback table for other or unknown versions. It has no POP, MAILBOX, TD, SRS or AL
        // entries, so those blocks of addData are never reached from it.
        commandsfor5.put("SMTP", "select Name , InboundConnectionsCurrent ,OutboundConnectionsCurrent , LocalRetryQueueLength,LocalQueueLength , RemoteRetryQueueLength ,RemoteQueueLength , MessagesPendingRouting, CurrentMessagesinLocalDelivery , MessagesCurrentlyUndeliverable , CategorizerQueueLength from Win32_PerfRawData_SMTPSVC_SMTPServer where Name='_Total'");
        commandsfor5.put("IMAP", "select  ConnectionsCurrent  from Win32_PerfRawData_IMAP4Svc_MSExchangeIMAP4  where Name='_Total'");
        commandsfor5.put("PUBLICFOLDERS", "select SendQueueSize , ReceiveQueueSize, ActiveClientLogons,ClientLogons,MessagesDeliveredPermin,MessageRecipientsDeliveredPermin,MessagesSentPermin,MessagesSubmittedPermin from Win32_PerfRawData_MSExchangeIS_MSExchangeISPublic where Name='_Total'");
        commandsfor5.put("IS", "select ActiveConnectionCount , ConnectionCount , ActiveUserCount from Win32_PerfRawData_MSExchangeIS_MSExchangeIS");
        commandsfor5.put("MTA", "select WorkQueueLength ,MessageBytesPerSec , TotalRecipientsQueued, WorkQueueBytes from Win32_PerfRawData_MSExchangeMTA_MSExchangeMTA");
        commandsfor5.put("ES", "select NotifyQueue from Win32_PerfRawData_MSExchangeES_MSExchangeES");
        commandsfor5.put("MAILBOXSIZE", "select FileSize from CIM_DataFile where Name='C:\\\\Program Files\\\\Exchsrvr\\\\MDBDATA\\\\priv1.edb'");
        commandsfor5.put("PUBLICFOLDERSSIZE", "select FileSize from CIM_DataFile where Name='C:\\\\Program Files\\\\Exchsrvr\\\\MDBDATA\\\\pub1.edb'");

    }

    // To create new resource else existed resource id
    private int checkAndInsertIntoAM_MO(int resourceId, String resorceName, String type) {
        int id = -1;
        AMConnectionPool.getInstance();
        // A child is identified by parent id, resource name and type together. Single quotes in
        // the name are doubled inside the SQL literal, so a name containing a quote still matches.
        String query = "select * from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID=" + resourceId + " and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID  and AM_ManagedObject.RESOURCENAME='" + resorceName.replace("'", "''") + "' and AM_ManagedObject.TYPE='" + type + "'";
        ResultSet set = null;
        try {
            set = AMConnectionPool.executeQueryStmt(query);
            // The first time an instance is seen, a managed object is created with the instance
            // name as both resource and display name and linked under the parent. Attribute
            // dependencies are then added for the child itself and between parent and child,
            // before any of its data is batched.
            if (!set.next()) {
                AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
                AMManagedObject ammo = new AMManagedObject();
                ammo.setRESOURCENAME(resorceName);
                ammo.setType(type);
                ammo.setDISPLAYNAME(resorceName);
                ammo.setDESCRIPTION(type + " added.");
                dao.create(ammo);
                id = ammo.getRESOURCEID();
                DBUtil.insertParentChildMapper(resourceId, id);
                AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
                attributesAdder.addInterDependentAttributes(id);
                attributesAdder.addDependentAttributes(resourceId, id);
            } else {
                // For an existing child, the id is the first column of the joined row, which comes
                // from AM_ManagedObject because that table is listed first.
                id = set.getInt(1);
            }
        } catch (Exception ex) {
            // A failure before the id is assigned leaves -1, which callers treat as skip this
            // instance; a failure after dao.create returns the new id instead.
            AMLog.debug("Exchange-MTACON : Exception caught - checkAndInsertIntoAM_MO", ex);
            ex.printStackTrace();
        } finally {
            // Closed in finally so the result set is released on both the found and the created
            // paths.
            closeResultSet(set);
        }
        return id;
    }

    /**
     * A null-tolerant close that logs instead of throwing, so a finally block can call it without
     * masking the original outcome.
     */
    private void closeResultSet(ResultSet set) {
        try {
            if (set != null) {
                set.close();
            }
        } catch (Exception ex) {
            AMLog.debug("Exchange : Exception in closing the ResultSet", ex);
            ex.printStackTrace();
        }
    }
}
