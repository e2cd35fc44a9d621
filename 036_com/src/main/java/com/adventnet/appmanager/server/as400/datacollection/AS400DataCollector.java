/*
 * Runs one poll of an AS400 host for a single monitored resource and writes the results to the
 * database. A poll is skipped for resources that are unmanaged or under maintenance. Otherwise the
 * host is pinged to record availability, a sign-on is made with the stored credentials, and a
 * fixed chain of collection modules runs on a fresh instance of this class. A shared data map is
 * passed through every module, and component switches either pick a reduced variant of a module or
 * skip it. Two work files are created on the host before the modules run and deleted after the
 * database inserts. getCollectedData returns null on every path, so results reach the caller only
 * through the database and the threshold and availability calls.
 */
package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DataCollectionComponent;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400JPing;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * AS400 data collector. Holds the shared threshold state (flags, messages and counters)
 * and the main collection entry point, which connects to the host and runs each
 * monitoring module in turn.
 */
public class AS400DataCollector implements ApplnDataCollectionInf, HostResourceConstants {
    /**
     * Disk and problem insert text taken from the prbdisk result. If that step fails, these keep
     * whatever they held before, which is an empty builder on the first call.
     */
    StringBuilder insdisk = new StringBuilder();
    StringBuilder insprb = new StringBuilder();
    /**
     * Raw result of AS400DBAvailability.executeQuery, handed unchanged to prbdisk.
     */
    Map datagetdp = new HashMap();
    Map dataget = new HashMap();
    /**
     * Set when the instance is constructed. getCollectedData declares a local t1 that hides this
     * field, so the field is not used by the sign-on timing.
     */
    long t1 = System.currentTimeMillis();
    /**
     * Ping round-trip time in milliseconds, taken in getCollectedData and used as the value for
     * attribute 2792 and as the availability response time.
     */
    long t14 = 0;
    /**
     * Counters copied into the data map under "pclearcnt", "pwarningcnt" and "pcriticalcnt" after
     * prbdisk has run. The values come from the instance running getCollectedData, not from the
     * per-poll module instance.
     */
    long pclearcnt = 0;
    long pwarningcnt = 0;
    long pcriticalcnt = 0;
    /**
     * Severity returned by the last applyThreshold call on attribute 2701. It is passed on to
     * insertAvailandHealth.
     */
    int sev = 0;
    Hashtable configuredAttributes = new Hashtable();
    /**
     * Twelve groups of threshold state start here, one group per prefix. Each group has the same
     * eight fields: critical, warning and clear flags, two message strings, two message buffers
     * and a maximum value. A new module instance is created for each poll, so every group starts
     * out false, empty and zero.
     */
    boolean bpecritical = false;
    boolean bpewarning = false;
    boolean bpeclear = false;
    String bpecriticalmessage = "";
    String bpewarningmessage = "";
    StringBuffer sbbpecriticalmessage = new StringBuffer();
    StringBuffer sbbpewarningmessage = new StringBuffer();
    long bpemaxvalue = 0;
    boolean sajcritical = false;
    boolean sajwarning = false;
    boolean sajclear = false;
    String sajcriticalmessage = "";
    String sajwarningmessage = "";
    StringBuffer sbsajcriticalmessage = new StringBuffer();
    StringBuffer sbsajwarningmessage = new StringBuffer();
    long sajmaxvalue = 0;
    boolean majcritical = false;
    boolean majwarning = false;
    boolean majclear = false;
    String majcriticalmessage = "";
    String majwarningmessage = "";
    StringBuffer sbmajcriticalmessage = new StringBuffer();
    StringBuffer sbmajwarningmessage = new StringBuffer();
    long majmaxvalue = 0;
    boolean spjcritical = false;
    boolean spjwarning = false;
    boolean spjclear = false;
    String spjcriticalmessage = "";
    String spjwarningmessage = "";
    StringBuffer sbspjcriticalmessage = new StringBuffer();
    StringBuffer sbspjwarningmessage = new StringBuffer();
    long spjmaxvalue = 0;
    boolean sptcritical = false;
    boolean sptwarning = false;
    boolean sptclear = false;
    String sptcriticalmessage = "";
    String sptwarningmessage = "";
    StringBuffer sbsptcriticalmessage = new StringBuffer();
    StringBuffer sbsptwarningmessage = new StringBuffer();
    long sptmaxvalue = 0;
    boolean numcritical = false;
    boolean numwarning = false;
    boolean numclear = false;
    String numcriticalmessage = "";
    String numwarningmessage = "";
    StringBuffer sbnumcriticalmessage = new StringBuffer();
    StringBuffer sbnumwarningmessage = new StringBuffer();
    long nummaxvalue = 0;
    boolean ptpcritical = false;
    boolean ptpwarning = false;
    boolean ptpclear = false;
    String ptpcriticalmessage = "";
    String ptpwarningmessage = "";
    StringBuffer sbptpcriticalmessage = new StringBuffer();
    StringBuffer sbptpwarningmessage = new StringBuffer();
    long ptpmaxvalue = 0;
    boolean psfncritical = false;
    boolean psfnwarning = false;
    boolean psfnclear = false;
    String psfncriticalmessage = "";
    String psfnwarningmessage = "";
    StringBuffer sbpsfncriticalmessage = new StringBuffer();
    StringBuffer sbpsfnwarningmessage = new StringBuffer();
    long psfnmaxvalue = 0;
    boolean psfscritical = false;
    boolean psfswarning = false;
    boolean psfsclear = false;
    String psfscriticalmessage = "";
    String psfswarningmessage = "";
    StringBuffer sbpsfscriticalmessage = new StringBuffer();
    StringBuffer sbpsfswarningmessage = new StringBuffer();
    long psfsmaxvalue = 0;
    boolean prscritical = false;
    boolean prswarning = false;
    boolean prsclear = false;
    String prscriticalmessage = "";
    String prswarningmessage = "";
    StringBuffer sbprscriticalmessage = new StringBuffer();
    StringBuffer sbprswarningmessage = new StringBuffer();
    long prsmaxvalue = 0;
    boolean pricritical = false;
    boolean priwarning = false;
    boolean priclear = false;
    String pricriticalmessage = "";
    String priwarningmessage = "";
    StringBuffer sbpricriticalmessage = new StringBuffer();
    StringBuffer sbpriwarningmessage = new StringBuffer();
    long primaxvalue = 0;
    boolean thrcritical = false;
    boolean thrwarning = false;
    boolean thrclear = false;
    String thrcriticalmessage = "";
    String thrwarningmessage = "";
    StringBuffer sbthrcriticalmessage = new StringBuffer();
    StringBuffer sbthrwarningmessage = new StringBuffer();
    long thrmaxvalue = 0;
    /**
     * Six lists that start empty on each new instance: three for clear, warning and critical, and
     * three more with an "spl" prefix.
     */
    ArrayList clearlst = new ArrayList();
    ArrayList warnglst = new ArrayList();
    ArrayList critllst = new ArrayList();
    ArrayList splclearlst = new ArrayList();
    ArrayList splwarnglst = new ArrayList();
    ArrayList splcritllst = new ArrayList();
    /**
     * Statement opened on a pooled connection for each poll and passed to the modules that take
     * it. The finally block of getCollectedData closes it and resets it to null, so it never
     * outlives one call.
     */
    Statement toinsertbat = null;
    /**
     * Answers the per-resource component switches, such as JOBMONITORING and PRINTERMONITORING,
     * that decide which modules run.
     */
    DataCollectionComponent dcc = new DataCollectionComponent();
    String dbservertype = "mysql";

    @Override
    public void initialize(final String xmlName) {
    }

    /**
     * Expects coldata to be a HostDetails, because it is cast without a check.
     */
    @Override
    public ApplnData[] getCollectedData(final CollectData coldata) {
        HostDetails obj = null;
        long collectionTime1 = 0;
        collectionTime1 = System.currentTimeMillis();
        // Next poll time in milliseconds. For example, a 300-second poll interval at time T gives
        // T + 300000. It is stored with each error status.
        long nextpoll = collectionTime1 + (coldata.getPollInterval() * 1000);
        obj = (HostDetails) coldata;
        final String osType = obj.getResourceType();
        final String hostname = obj.getResourceName();
        // Resource id looked up from host name and resource type. The same id is used for the
        // unmanaged and maintenance checks, the thresholds, and the VERSION query.
        final int resourceid = getresourceID(hostname, osType);

        System.out.println("getCollectedData resourceid :" + resourceid);

        // to avoid data collection when the resource is disabled
        if (DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceid))) {
            System.out.println("getCollectedData1 updateErrors :" + resourceid);
            Constants.updateErrors(resourceid, "information", "am.datacollection.unmanaged", collectionTime1, nextpoll, -1, collectionTime1);
            return null;
        }

        // Attribute 2701 is the same id that receives the availability value below. Under
        // maintenance, only an information status is stored and nothing is collected.
        if (DataCollectionControllerUtil.underMaintenance(resourceid, 2701, collectionTime1)) {
            System.out.println("getCollectedData1 updateErrors1 :" + resourceid);
            Constants.updateErrors(resourceid, "information", "am.datacollection.maintenance", collectionTime1, nextpoll, -1, collectionTime1);
            return null;
        }
        final ApplnData[] applnData = null;
        // One applier serves both the response-time threshold and the availability threshold for
        // this poll.
        final AMThresholdApplier apply = new AMThresholdApplier();
        new AMAttributesDependencyAdder();
        AS400 as400 = null;
        final String username = obj.getUserName();
        final String password = obj.getPassword();
        long responsetime = 0;
        // -1 is the response time recorded when the sign-on fails.
        long connectiontime = -1;
        // The data map starts with host name, user name and resource id. Every module receives it
        // and returns the map that replaces it.
        Map data = new HashMap();

        data.put("hostname", hostname);
        data.put("username", username);
        data.put("resourceid", resourceid);

        AMLog.debug("AS400 DataCollector : Data Collection started for AS400 server: " + hostname + " with username: " + username);
        try {
            final long t13 = System.currentTimeMillis();
            // Times both the construction of the ping object and the ping itself, so t14 includes
            // both.
            final AS400JPing pingObj = new AS400JPing(hostname, 7, false);
            final boolean pingok = pingObj.ping();
            // t14 measures the construction of the ping object and the ping itself; it is a
            // field, so the value stays on this instance.
            t14 = System.currentTimeMillis() - t13;
            // When the host is reachable, 2792 gets the ping time and 2701 gets 1. The severity
            // from 2701 and the ping time are stored as availability 1, and then root-cause
            // analysis runs for 2702.
            if (pingok) {
                apply.applyThreshold(resourceid, 2792, t14, collectionTime1);
                sev = apply.applyThreshold(resourceid, 2701, 1L, collectionTime1);
                AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, 1, sev, t14, collectionTime1);
                new AMRCAnalyser().applyRCA(resourceid, 2702, collectionTime1);
            } else {
                // When the host is unreachable, availability 0 and its severity are stored and the
                // poll ends without a sign-on attempt.
                sev = apply.applyThreshold(resourceid, 2701, 0L, collectionTime1);
                AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, 0, sev, t14, collectionTime1);
                return null;
            }
        } catch (final Exception e) {
            // A ping exception is only logged. Collection goes on to the sign-on attempt, which
            // then decides whether the poll continues.
            e.printStackTrace();
            AMLog.debug("AS400 DataCollector : Ping Error for the Host: " + hostname);
        }

        ResultSet rs = null;
        try {
            final long t1 = System.currentTimeMillis();
            // The AS400 object is created per poll from the stored credentials. validateSignon
            // makes the sign-on happen here, so bad credentials or an unreachable host fail inside
            // this try block.
            as400 = new AS400(hostname, username, password);
            // Turns off GUI prompting so that a failed sign-on throws instead of waiting for a
            // dialog.
            as400.setGuiAvailable(false);
            as400.validateSignon();
            final long t2 = System.currentTimeMillis();

            // Sign-on time in milliseconds. It is only logged.
            responsetime = (t2 - t1);
            AMLog.debug("AS400 DataCollector : Connected to AS400 server:" + hostname + " while using username: " + username + " after " + responsetime + " ms");
        } catch (final Exception e) {
            AMLog.debug("AS400 DataCollector : Problem occured in connecting to the AS400 server: " + hostname + " while using username: " + username + "due to error: " + e.getMessage());
            // On sign-on failure, an error status is stored, then availability 0 with severity 1
            // and response time -1, and the poll ends with no modules run.
            Constants.updateErrors(resourceid, "error", "am.driverloading.problem", collectionTime1, nextpoll, -1, collectionTime1);
            AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, 0, 1, connectiontime, collectionTime1);
            e.printStackTrace();
            return null;
        }
        try {
            String dataLibrary = null;
            String version = " ";
            // A "disklibrary" property of Q chooses the library from the stored VERSION. For
            // example, V5R4M0 or V5R3M0 gives QMPGDATA, and any other value gives QPFRDATA. If no
            // row is found, the default " " also gives QPFRDATA. When several rows exist, the last
            // one read wins.
            dataLibrary = (String) Constants.AS400Props.get("disklibrary");
            final String query = "select VERSION from AM_AS400_CONFIGURATION where RESOURCEID =" + resourceid;
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                version = rs.getString("VERSION");
            }
            if (dataLibrary.equalsIgnoreCase("Q")) {
                if (version.equalsIgnoreCase("V5R4M0") || version.equalsIgnoreCase("V5R3M0")) {
                    dataLibrary = "QMPGDATA";
                } else {
                    dataLibrary = "QPFRDATA";
                }
            }

            final long dcTime = System.currentTimeMillis();
            // Opened after the library has been chosen and before any module runs. Any exception
            // after this point reaches the finally block that closes it.
            toinsertbat = AMConnectionPool.getConnection().createStatement();
            // A separate instance runs the modules, so their threshold fields are reset for this
            // poll and are not shared with this instance.
            final AS400DataCollector as400monitor = new AS400DataCollector();
            // checkthreshold runs on the data map before any module reads or fills it.
            as400monitor.checkthreshold(data);
            final AS400CommandCall exe = new AS400CommandCall();
            // Threshold attribute ids for this resource. Only the job modules receive them.
            final ArrayList attrsall = getThresholdAttributeIDs(resourceid);
            // Creating File QAPMDISK
            exe.executeCommand(as400, "CRTPFRDTA FROMMGTCOL(*ACTIVE) TOMBR(QAPMDISK) TOLIB(" + dataLibrary + ") CGY(*DISK)");

            // Creating File QPRB
            exe.executeCommand(as400, "DSPPRB OUTPUT(*OUTFILE) OUTFILE(QGPL/QPRB)");

            //System Values
            final long t3 = System.currentTimeMillis();
            // Modules run in a fixed order: system values, system status, jobs, messages,
            // subsystems, spooled files, then printers. Each one takes the map from the step
            // before it.
            data = as400monitor.systemvalues(as400, data, collectionTime1);
            AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " for system values module took " + (System.currentTimeMillis() - t3) + " ms");

            //System Status
            final long t4 = System.currentTimeMillis();
            data = as400monitor.systemstatus(as400, data, collectionTime1, hostname, toinsertbat);
            AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " for system status module took " + (System.currentTimeMillis() - t4) + " ms");

            //Job Details
            if (dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "JOBMONITORING")) {
                final long t5 = System.currentTimeMillis();
                // When JOBMONITORING is on, jobdetails runs. Otherwise monJobDetails runs with the
                // same arguments, so job data is collected in either case.
                data = as400monitor.jobdetails(as400, data, collectionTime1, attrsall, toinsertbat, Constants.AS400Props);
                AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " for job details module took " + (System.currentTimeMillis() - t5) + " ms");
            } else {
                final long t5 = System.currentTimeMillis();
                data = as400monitor.monJobDetails(as400, data, collectionTime1, attrsall, toinsertbat, Constants.AS400Props);
                AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " for job details module took " + (System.currentTimeMillis() - t5) + " ms");
            }
            //Message Queue
            if (dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "MESSAGEMONITORING")) {
                final long t6 = System.currentTimeMillis();
                data = as400monitor.messagequeue(as400, data, collectionTime1, hostname, toinsertbat);
                AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " for message queue module took " + (System.currentTimeMillis() - t6) + " ms");
            } else {
                final long t6 = System.currentTimeMillis();
                // When MESSAGEMONITORING is off, only messages that need a reply are collected.
                data = as400monitor.messageNeedReply(as400, data, collectionTime1, hostname, toinsertbat);
                AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " for message queue(message need reply) module took " + (System.currentTimeMillis() - t6) + " ms");
            }
            //Subsystem
            if (dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "SUBSYSTEMMONITORING")) {
                final long t7 = System.currentTimeMillis();
                data = as400monitor.subsystem(as400, data, collectionTime1, toinsertbat);
                AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " for subsystem module took " + (System.currentTimeMillis() - t7) + " ms");
            } else {
                final long t7 = System.currentTimeMillis();
                // When SUBSYSTEMMONITORING is off, monSubsystem runs in place of subsystem with
                // the same arguments.
                data = as400monitor.monSubsystem(as400, data, collectionTime1, toinsertbat);
                AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " for subsystem module took " + (System.currentTimeMillis() - t7) + " ms");
            }
            //Spool File
            if (dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "SPOOLMONITORING")) {
                final long t8 = System.currentTimeMillis();
                // Spool and printer collection have no alternate path. When the switch is off,
                // they are skipped entirely.
                data = as400monitor.spooledfile(as400, data, collectionTime1, toinsertbat, Constants.AS400Props);
                AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " for spooled file module took " + (System.currentTimeMillis() - t8) + " ms");
            }
            //Printer
            if (dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "PRINTERMONITORING")) {
                final long t9 = System.currentTimeMillis();
                data = as400monitor.printerdetails(as400, data, collectionTime1, hostname, toinsertbat);
                AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " for printer details module took " + (System.currentTimeMillis() - t9) + " ms");
            }

            // t10 covers the problem and disk query, the threshold step and the inserts, as logged
            // below.
            final long t10 = System.currentTimeMillis();
            try {
                // Opens its own session with the same credentials and reads using the library
                // chosen above. It then hands its result to prbdisk, which returns the problem and
                // disk insert text.
                datagetdp = AS400DBAvailability.executeQuery(hostname, username, password, collectionTime1, resourceid, dataLibrary);
                dataget = as400monitor.prbdisk(datagetdp, collectionTime1, resourceid, hostname, data, toinsertbat);
                // Both builders are taken from the prbdisk result by key. If either key is
                // missing, the field becomes null and is passed to insertquery.
                insprb = (StringBuilder) dataget.get("insprb");
                insdisk = (StringBuilder) dataget.get("insdisk");
                // Exceptions in this block are swallowed, so a failed problem or disk step leaves
                // these counters out of the map while the remaining steps still run.
                data.put("pclearcnt", pclearcnt);
                data.put("pwarningcnt", pwarningcnt);
                data.put("pcriticalcnt", pcriticalcnt);
            } catch (final Exception e) {
                // problem and disk data are optional; errors are ignored
            }

            // Order matters: thresholds are applied to the filled map, old rows are deleted, and
            // then the new rows are inserted using the disk and problem text and the shared
            // statement.
            as400monitor.aplthreshold(data, collectionTime1);
            // deletequery receives only the data map, while insertquery also receives the poll
            // time, the insert text and the statement.
            as400monitor.deletequery(data);
            as400monitor.insertquery(data, collectionTime1, insdisk, insprb, toinsertbat);
            AMLog.debug("AS400 DataCollector : Data inserted in AS400 server: " + hostname + " using username: " + username + "  after " + (System.currentTimeMillis() - t10) + " ms");
            //Deleting File QAPMDISK
            exe.executeCommand(as400, "DLTF FILE(" + dataLibrary + "/QAPMDISK)");

            //Deleting File QPRB
            exe.executeCommand(as400, "DLTF FILE(QGPL/QPRB)");

            // Disconnect errors are ignored so that resetAllServices and the final log line still
            // run.
            try {
                as400.disconnectAllServices();
            } catch (final Exception e) {
            }
            as400.resetAllServices();

            AMLog.debug("AS400 DataCollector : Data Collection completed for host" + hostname + "  after " + (System.currentTimeMillis() - dcTime) + " ms");
        } catch (final Exception e) {
            // An exception in any module stops the remaining modules, the inserts and the file
            // deletion for this poll; the host session is still disconnected.
            AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 data's : " + data.get("hostname") + " with user : " + data.get("username") + " due to error : " + e.getMessage());
            e.printStackTrace();
            try {
                // as400 is non-null here, because a failed sign-on has already returned. The work
                // files are not deleted on this path.
                as400.disconnectAllServices();
            } catch (final Exception e1) {
            }
            as400.resetAllServices();
            return null;
        } finally {
            // Runs on every exit after the sign-on, including the returns above. It closes the
            // VERSION result set and the shared statement.
            AMConnectionPool.closeStatement(rs);
            if (toinsertbat != null) {
                try {
                    toinsertbat.close();
                } catch (final Exception e) {
                }
                // Reset to null so that a later poll on this instance opens a fresh statement.
                toinsertbat = null;
            }
        }
        // The normal end of a poll also returns null. The collected values have already been
        // written by the modules and insertquery.
        return null;
    }
}
