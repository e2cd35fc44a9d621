/*
 * Polls one IBM i server per call. getCollectedData checks that the server can be reached, first
 * with AS400JPing and then with a JDBC fallback, and records availability. When a full collection
 * is due, it signs on with jt400 and runs each module method in a fixed order. Every module takes
 * and returns the same data map, adds keys that later steps read, and many append SQL text to the
 * shared toinsertbat list. checkthreshold must fill configuredAttributes before prbdisk and
 * applyThreshold_AS400 evaluate thresholds, and prbdisk must run before systemstatus, whose status
 * row reads DB_PERCENTAGE. deletequery then clears this resource's rows and insertquery executes
 * the accumulated batch.
 */
package com.adventnet.appmanager.server.as400.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DataCollectionComponent;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400JPing;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.SocketProperties;
import com.ibm.as400.access.User;
import com.calvodex.eum.as400db2.datacollection.AS400DB2EUMDataCollector;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.ibm.as400.access.SystemPool;
import com.ibm.as400.access.SystemStatus;
import com.ibm.as400.access.SystemValue;
import com.ibm.as400.access.SystemValueList;
import java.util.Enumeration;
import java.util.Vector;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.JobList;
import com.ibm.as400.access.QSYSObjectPathName;
import java.math.BigDecimal;
import java.math.RoundingMode;
import com.ibm.as400.access.AS400Exception;
import java.sql.PreparedStatement;
import com.ibm.as400.access.MessageQueue;
import com.ibm.as400.access.QueuedMessage;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.ibm.as400.access.ObjectDoesNotExistException;
import com.ibm.as400.access.Subsystem;
import com.ibm.as400.access.list.SpooledFileListItem;
import com.ibm.as400.access.list.SpooledFileOpenList;
import com.ibm.as400.access.HistoryLog;
import com.ibm.as400.access.PrintObject;
import com.ibm.as400.access.PrinterList;
import com.adventnet.appmanager.db.DBQueryUtil;
import java.util.Date;
import java.util.Iterator;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import java.sql.Types;
import java.util.Collections;

/**
 * The fields below carry state between getCollectedData and the helper methods during one poll, so
 * every helper works on the same threshold table and the same statement list. The class keeps no
 * connection in a field: the AS400 object is created per poll and passed to each module as a
 * parameter.
 */
public class AS400DataCollector implements ApplnDataCollectionInf,HostResourceConstants {

    /**
     * Threshold settings keyed as "<resource id>_<attribute id>", for example "10_2750".
     * checkthreshold fills this table, and prbdisk and applyThreshold_AS400 read it. Each value
     * holds the text pairs criticalcondition/criticalvalue, warningcondition/warningvalue and
     * clearcondition/clearvalue. Almost every apply step first tests whether a key is present, so
     * a missing key means that attribute is not evaluated at all for that resource during this
     * poll.
     */
    Hashtable<String, Properties> configuredAttributes = new Hashtable<String, Properties>();
    /**
     * Statement list shared by the module methods of one full collection. getCollectedData
     * replaces it with a new list before the modules run, and the modules only append to it.
     * insertquery executes it after deletequery has cleared the old rows, so statements queued
     * here are written after the delete and are not removed by it.
     */
    ArrayList<String> toinsertbat = null;
    /**
     * Reports whether a named component, such as DISKMONITORING, JOBMONITORING or a monitored
     * job's JOBNAME flag, is enabled for a given resource id. getCollectedData uses it to decide
     * which modules run, and several modules and threshold sections ask it again, so a component
     * that is off both skips collection and skips the related thresholds.
     */
    DataCollectionComponent dcc = new DataCollectionComponent();

    /**
     * All settings come from Constants.AS400Props and the database during each poll, so no state
     * is prepared from the XML name here.
     */
    @Override
    public void initialize(String xmlName) {}

    /**
     * Runs one poll and returns null on every path. Results reach other code only through database
     * writes, threshold and RCA calls, and the status message written in the outer finally.
     * errorType and errorMsg start as a generic failure and are changed along each exit path, so
     * the finally always reports the last values that were set before control left the method.
     */
    public ApplnData[] getCollectedData(CollectData coldata) {
        Map<String, Object> data = null;
        Map AS400Props = null;
        AS400 as400 = null;
        String maxcoltime = null;
        // Stays -1 until the lookup below succeeds. The finally blocks use it even after an early
        // failure, so an error before the lookup is reported against -1.
        int resourceid = -1;
        // Set only by the maintenance and unmanaged branches. It tells the outer finally to drop
        // the cached collection time instead of recording the duration of a poll that did no work.
        boolean removeDcTimeCache = false;
        // One timestamp for the whole poll. Every module, insert, threshold and RCA call receives
        // this same value, so all rows written by one poll share one COLLECTIONTIME and can be
        // matched to each other.
        long collectionTime1 = System.currentTimeMillis();
        String errorType = "error";
        String errorMsg = "am.datacollection.failure";
        long nextpoll = -1;
        try {
            HostDetails obj = null;
            // Next poll time in ms: a 300 second interval polled at time t gives t + 300000. It is
            // only passed to Constants.updateErrors in the outer finally.
            nextpoll = collectionTime1 + coldata.getPollInterval() * 1000;
            // The cast requires the caller to pass a HostDetails. Any other CollectData type
            // throws ClassCastException, which the outer catch prints, and the finally still
            // reports the failure with resourceid -1.
            obj = (HostDetails) coldata;
            String osType = obj.getResourceType();
            String hostname = obj.getResourceName();
            // Looked up by host name and type in AM_ManagedObject; -1 when no row matches. Every
            // check and write below then carries that value.
            resourceid = getresourceID(hostname, osType);
            AMLog.debug("AS400 DataCollector : getCollectedData resourceid :" + resourceid + " with poll int :" + coldata.getPollInterval());
            //Skip polling when under maintenance or unmanaged
            if (DataCollectionControllerUtil.underMaintenance(resourceid, 2701, collectionTime1)) {
                // Both skip branches set removeDcTimeCache so the finally removes the cached
                // collection time rather than recording the duration of a poll that did no work.
                removeDcTimeCache = true;
                AMLog.debug("AS400 DataCollector : getCollectedData1 updateErrors1 :" + resourceid);
                // Returning from inside the try still runs the outer finally, which reports this
                // information message with the maintenance key.
                errorType = "information";
                errorMsg = "am.datacollection.maintenance";
                return null;
            } else if (DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceid))) {
                removeDcTimeCache = true;
                AMLog.debug("AS400 DataCollector : getCollectedData1 updateErrors :" + resourceid);
                errorType = "information";
                errorMsg = "am.datacollection.unmanaged";
                return null;
            }
            // One applier serves the reachability checks here and the sign-on failure branch
            // below.
            AMThresholdApplier apply = new AMThresholdApplier();
            String username = obj.getUserName();
            String password = obj.getPassword();
            long responsetime = 0;
            int daysToExpire = 0;
            // The shared map that every module reads and extends. hostname, username and
            // resourceid are the keys each module method expects to find, so they are put in
            // before any module is called.
            data = new HashMap<String, Object>();
            data.put("hostname", hostname);
            data.put("username", username);
            data.put("resourceid", resourceid);
            AMLog.debug("AS400 DataCollector : Data Collection started for AS400 server: " + hostname + " of resourceid " + resourceid + " with username: " + username + "");
            ResultSet rs = null;
            // health and availability default to 0. The finally below stores them even when
            // sign-on throws, so a server that was never reached is recorded with these zero
            // values.
            int health = 0;
            int availability = 0;
            long responseTime = 0; 
            
            try {                              
                long t1 = System.currentTimeMillis();
                // Only used in the log lines; whether the poll continues is decided by
                // doFullDataCollection below.
                boolean isfullDataCollection = true;
                boolean isAS400Up = false;
                // The timeout 7 and the false flag are passed to AS400JPing as they stand. The
                // loop that follows retries the ping up to three times and stops at the first
                // success, so i ends as the number of attempts made, which the log lines report.
                AS400JPing pingObj = new AS400JPing(hostname, 7, false);
			    //do a ping             
                int i=0;
                while(i < 3 && !isAS400Up) {
                    isAS400Up = pingObj.ping();
                    i++;
                }
                // When all three pings fail, opening a JDBC connection is the second test. A
                // connection that opens counts as the server being up, and it is closed at once
                // because only its success matters here.
                if(!isAS400Up) {
                	AS400DB2EUMDataCollector as = new AS400DB2EUMDataCollector();
                	isAS400Up = as.getConnection(hostname, hostname, password) != null;
                	if(isAS400Up) {
                		as.closeConnection(); 
                		AMLog.debug("AS400 DataCollector : JDBC Connection successful after Ping failure for AS400 Server :" + hostname + " of resourceid " + resourceid);
                	}
                }
			    if(isAS400Up) {
			    	// The response time covers the pings and any JDBC attempt since t1, so three
			    	// failed pings followed by a JDBC success are all included in the value sent
			    	// to attribute 2792.
			    	responseTime = System.currentTimeMillis()-t1;
                    apply.applyThreshold(resourceid, 2792, responseTime,collectionTime1);
                    // The result of the 2701 threshold call with 1L is kept as the health value
                    // that the finally below writes together with availability 1.
                    health = apply.applyThreshold(resourceid, 2701, 1L, collectionTime1);
                    availability = 1;
                    AMLog.debug("AS400 DataCollector : Ping successful for AS400 Server :" + hostname + " of resourceid " + resourceid+" retries " + i);
                } else {
                	isAS400Up = false;
                	// The same attribute receives 0L when neither test reached the server.
                	// Availability 0 and this health value go to insertAvailandHealth in the
                	// finally.
                	health = apply.applyThreshold(resourceid, 2701, 0L, collectionTime1);
                    availability = 0;
                    AMLog.debug("AS400 DataCollector : Ping failed for AS400 Server :" + hostname + " of resourceid " + resourceid+" retries " + i);
                }
                // The controller decides by resource id whether this poll is a full one. When it
                // is not and the server was reached, only the availability work above is done. A
                // server that failed both checks still falls through to the sign-on below, and its
                // failure is then reported by the catch blocks.
                boolean doFullDataCollection = DataCollectionControllerUtil.isFullDataCollection(data.get("resourceid").toString());
                AMLog.debug("AS400 DataCollector : Is Full Data Collection is  " + doFullDataCollection);
                if(!doFullDataCollection && isAS400Up) {
                    isfullDataCollection = false;
                    AMLog.debug("AS400 DataCollector : Is Full Data Collection is  " + isfullDataCollection + " for AS400 server: " + hostname + " of resourceid " + resourceid + " and availabillty is " + isAS400Up + ".So done availability check and return after " + (System.currentTimeMillis() - collectionTime1) + " ms");
                    return null;
                }
                AMLog.debug("AS400 DataCollector : Is Full Data Collection is  " + isfullDataCollection + " for AS400 server: " + hostname + " of resourceid " + resourceid + " and availabillty is " + isAS400Up + ".So full data collection continues.");
                // Constants.AS400Props supplies the limits and module settings read by every
                // module. Values are kept as text and parsed where each module uses them.
                AS400Props = Constants.AS400Props; //Caching
                AMLog.info("AS400 DataCollector : As400 props " + AS400Props);
                // soTimeout is configured in seconds and multiplied by 1000 below, so 30 becomes a
                // 30000 ms socket read timeout. A missing key makes parseInt throw, and the
                // general catch below ends the poll with its fixed message.
                Integer soTimeout = Integer.parseInt((String) AS400Props.get("soTimeout"));
                as400 = new AS400(hostname, username, password);
                // GUI prompting is turned off so a sign-on problem is thrown as an exception
                // rather than prompting. validateSignon then checks the credentials and throws
                // AS400SecurityException when they are rejected, which the first catch handles.
                as400.setGuiAvailable(false);
                as400.validateSignon();
                // Keep-alive is turned on and the read timeout comes from soTimeout, both applied
                // to the AS400 object that every module below uses.
                SocketProperties socket = new SocketProperties();
                socket.setSoTimeout(soTimeout * 1000);
                socket.setKeepAlive(true);
                as400.setSocketProperties(socket);
                // Unlike responseTime above, this value also includes the sign-on time. It is used
                // only in the log line at the end of this block.
                responsetime = System.currentTimeMillis() - t1;
                User me = new User(as400, username);
                // Only an expiry between 1 and 7 days changes the poll message: 5 fills the expiry
                // message with 5. Any other value, including 0 or a negative count, keeps the
                // plain success key. Both branches set errorType to information.
                daysToExpire = me.getDaysUntilPasswordExpire();
                if(daysToExpire != -1 && daysToExpire>0 && daysToExpire <=7)
                {
                	 errorMsg = FormatUtil.getString("am.webclient.as400.error1",new Object[]{daysToExpire});
                	 errorType = "information";
                	 AMLog.debug("AS400 DataCollector : User Account: " + username + " to the AS400 server: " + hostname + " of resourceid " + resourceid + " will expire in " + daysToExpire + " days");
                }else{
                	errorType = "information";
                	errorMsg = "am.datacollection.success";
                }

                AMLog.debug("AS400 DataCollector : Connected to AS400 server:" + hostname + " of resourceid " + resourceid + " while using username: " + username + " after " + responsetime + " ms");
            } catch (AS400SecurityException ase) {
                // A rejected sign-on is recorded against attribute 721 with the library's message,
                // and the RCA for 2702 is refreshed. The return skips all module collection, and
                // the outer finally writes this error.
                ase.printStackTrace();
                errorMsg = ase.getMessage();
                AMLog.debug("AS400 DataCollector : Problem occured in connecting to the AS400 server: " + hostname + " of resourceid " + resourceid + " while using username: " + username + " due to AS400 error: " + ase.getMessage());
                apply.applyThreshold(resourceid, 721, 1L, collectionTime1, errorMsg+"<br>");
                errorType = "error";
                new AMRCAnalyser().applyRCA(resourceid, 2702, collectionTime1);
                return null;
            } catch (Exception e) {
                // Any other failure, such as a timeout or an unparsable soTimeout, uses a fixed
                // message key instead of the exception text.
                AMLog.debug("AS400 DataCollector : Problem occured in connecting to the AS400 server: " + hostname + " of resourceid " + resourceid + " while using username: " + username + "due to error: " + e.getMessage());
                errorType = "error";
                errorMsg = "am.webclient.as400.disc.error2";
                e.printStackTrace();
                new AMRCAnalyser().applyRCA(resourceid, 2702, collectionTime1);
                return null;
            }finally{
		    // This finally runs on every path out of the connection block, including the early
		    // returns, so availability and health are stored even when sign-on fails or when only
		    // the availability check was done.
		    AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, availability,health, responseTime,collectionTime1);
			}
            try {
               
                // Resolved below from the database or the properties and then passed to the disk
                // commands and the query.
                String dataLibrary = null;
                String version = " ";
                // Default used when AM_AS400_CONFIGURATION has no row for this resource yet. The
                // value is only passed on to the modules through data.
                maxcoltime = "0l";
                AMLog.info("AS400 DataCollector : As400 props " + AS400Props);
                String query = "";
                // A per-resource library stored in AM_AS400_DC_PROPS takes precedence over the
                // disklibrary property.
                String diskLibName=DBUtil.getSingleDataFromDB("select DISKLIBRARYNAME from AM_AS400_DC_PROPS where RESOURCEID="+resourceid);
                dataLibrary = diskLibName!=null?diskLibName:(String) AS400Props.get("disklibrary");
                // VERSION comes from the configuration row written by the previous poll, since
                // insertquery replaces that row at the end of this one. With no row, version keeps
                // its single space.
                query = "select VERSION,COLLECTIONTIME from AM_AS400_CONFIGURATION where RESOURCEID =" + resourceid;
                rs=AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    version = rs.getString("VERSION");
                    maxcoltime = rs.getString("COLLECTIONTIME");
                }
                // Q means pick the library by release: a stored V5R4M0 or V5R3M0 selects QMPGDATA,
                // and any other stored value, including the blank of a first poll, selects
                // QPFRDATA.
                if (dataLibrary.equalsIgnoreCase("Q")) {                                         
                    if(version.equalsIgnoreCase("V5R4M0") || version.equalsIgnoreCase("V5R3M0")){                            
                        dataLibrary = "QMPGDATA";
                    }else{
                        dataLibrary = "QPFRDATA";
                    }
                }
                // Stored for modules that want the previous collection time; its default is the
                // text 0l.
                data.put("maxcoltime", maxcoltime);
                long dcTime = System.currentTimeMillis();
                // A fresh list per full collection, so statements queued in an earlier poll are
                // never executed again.
                toinsertbat = new ArrayList<String>();
                // Threshold settings must be loaded before prbdisk and applyThreshold_AS400 run,
                // because both only act on attributes found in configuredAttributes.
                checkthreshold(data);
                // Stays 1 if the problemLimit property cannot be parsed below.
                int prbLimit = 1;
                AS400CommandCall exe = new AS400CommandCall();
                String msgTextDisk1 = "",msgTextPrb1="",msgTextDisk2="",msgTextPrb2 ="";
                // The disk and problem output files are created on the server before the query
                // call that receives the same library name, and they are deleted again with DLTF
                // after the inserts. The text returned by each command is kept and reported after
                // the inserts.
                if (dcc.getStatusforComponent(String.valueOf(resourceid), "DISKMONITORING")) {
                	msgTextDisk1 = exe.executeCommand(as400, "CRTPFRDTA FROMMGTCOL(*ACTIVE) TOMBR(QAPMDISK) TOLIB(" + dataLibrary + ") CGY(*DISK)");
                }
                if (dcc.getStatusforComponent(String.valueOf(resourceid), "PROBLEMMONITORING")) {
                	msgTextPrb1 = exe.executeCommand(as400, "DSPPRB OUTPUT(*OUTFILE) OUTFILE(QGPL/QPRB)");
                }
                long dc3 = System.currentTimeMillis();
                try {
                    // problemLimit caps the problem rows. Any failure in this block, including
                    // parsing the limit, only skips disk and problem data, which also leaves
                    // DB_PERCENTAGE unset for the status row written by systemstatus.
                    prbLimit = Integer.parseInt(AS400Props.get("problemLimit").toString());
                    Map<String, List<Map<String, String>>> datagetdp = AS400DBAvailability.executeQuery(hostname, username, password, collectionTime1, resourceid, dataLibrary, prbLimit);
                    data = prbdisk(datagetdp, collectionTime1, data, toinsertbat);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for Disk and Problem module took " + (System.currentTimeMillis() - dc3) + " ms");
                long dc1 = System.currentTimeMillis();
                // systemstatus runs after prbdisk because its AM_AS400_STATUS row includes the
                // DB_PERCENTAGE value that prbdisk put into data.
                data = systemstatus(as400, data, collectionTime1,hostname);
                AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for system status module took " + (System.currentTimeMillis() - dc1) + " ms");
                long dc2 = System.currentTimeMillis();
                // monJobDetails runs before jobdetails: when job monitoring is on it stores the
                // numbers of jobs already recorded as monitored instances, and jobdetails skips
                // those numbers so no job is written twice.
                data = monJobDetails(as400, data, collectionTime1, toinsertbat);
                AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for monitored job details module took " + (System.currentTimeMillis() - dc2) + " ms");
                if (dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "JOBMONITORING")) {
                    long dc4 = System.currentTimeMillis();
                    data = jobdetails(as400, data, collectionTime1, AS400Props, toinsertbat);
                    AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for job details module took " + (System.currentTimeMillis() - dc4) + " ms");
                }
                long dc55 = System.currentTimeMillis();
                // The three monitored-queue modules execute their own inserts at once and leave
                // failure lists in data for the queue error summary in applyThreshold_AS400.
                data = monDataQueueDetails(as400, data, collectionTime1);
                AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for monitored data queue details module took " + (System.currentTimeMillis() - dc55) + " ms");
                long dc66 = System.currentTimeMillis();
                data = monJobQueueDetails(as400, data, collectionTime1);
                AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for monitored job queue details module took " + (System.currentTimeMillis() - dc66) + " ms");
                long dc77 = System.currentTimeMillis();
                data = monOutQueueDetails(as400, data, collectionTime1);
                AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for monitored out queue details module took " + (System.currentTimeMillis() - dc77) + " ms");
                // With message monitoring off, only messages that need a reply are collected. Both
                // paths fill the same messagequeue key that the message thresholds read.
                if (dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "MESSAGEMONITORING")) {
                    long dc5 = System.currentTimeMillis();
                    data = messagequeue(as400, data, collectionTime1, AS400Props, toinsertbat);
                    AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for message queue module took " + (System.currentTimeMillis() - dc5) + " ms");
                } else {
                    long dc6 = System.currentTimeMillis();
                    data = messageNeedReply(as400, data, collectionTime1, AS400Props, toinsertbat);
                    AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for message queue(message need reply) module took " + (System.currentTimeMillis() - dc6) + " ms");
                }
                if (dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "SUBSYSTEMMONITORING")) {
                    long dc7 = System.currentTimeMillis();
                    data = subsystem(as400, data, collectionTime1, AS400Props, toinsertbat);
                    AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for subsystem module took " + (System.currentTimeMillis() - dc7) + " ms");
                }
                long dc8 = System.currentTimeMillis();
                // Monitored subsystems are checked on every full poll, whatever the
                // SUBSYSTEMMONITORING component says.
                data = monSubsystem(as400, data, collectionTime1, toinsertbat);
                AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for monitored subsystem module took " + (System.currentTimeMillis() - dc8) + " ms");
                if (dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "SPOOLMONITORING")) {
                    long dc9 = System.currentTimeMillis();
                    data = spooledfile(as400, data, collectionTime1, AS400Props, toinsertbat);
                    AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for spooled file module took " + (System.currentTimeMillis() - dc9) + " ms");
                }
                if (dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "PRINTERMONITORING")) {
                    long dc10 = System.currentTimeMillis();
                    data = printerdetails(as400, data, collectionTime1, AS400Props, toinsertbat);
                    AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for printer details module took " + (System.currentTimeMillis() - dc10) + " ms");
                }
                if (dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "HISTORYMONITORING")) {
                    long dc11 = System.currentTimeMillis();
                    data = historyLog(as400, data, collectionTime1, AS400Props);
                    AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for history log module took " + (System.currentTimeMillis() - dc11) + " ms");
                }
                long dc12 = System.currentTimeMillis();
                // systemvalues and jobCounts fill the keys that insertquery writes into
                // AM_AS400_CONFIGURATION and AM_AS400_JOBTYPES.
                data = systemvalues(as400, data);
                AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for system values module took " + (System.currentTimeMillis() - dc12) + " ms");
                long dc13 = System.currentTimeMillis();
                data = jobCounts(as400, data);
                AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for running job counts module took " + (System.currentTimeMillis() - dc13) + " ms");
                long dc14 = System.currentTimeMillis();
                // Thresholds run after every module so all keys are present. This step also sets
                // clearcnt, sclearcnt, actsts and the other counters that insertquery writes, and
                // queues the message and history rows.
                data = applyThreshold_AS400(data, collectionTime1, AS400Props, toinsertbat);
                AMLog.debug("AS400 DataCollector : Applying Threshold for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + "  took " + (System.currentTimeMillis() - dc14) + " ms");
                long dc15 = System.currentTimeMillis();
                // Old rows are deleted just before the new batch is executed. spooledfile,
                // historyLog and applyThreshold_AS400 have already read the previous poll's dates
                // from those rows, which is why the delete comes this late.
                deletequery(data);
                insertquery(data, collectionTime1, toinsertbat);
                AMLog.debug("AS400 DataCollector : Data inserted in AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " after " + (System.currentTimeMillis() - dc15) + " ms");
                // The created files are removed only after the inserts. If the general catch below
                // fires earlier, this cleanup does not run for this poll.
                if (dcc.getStatusforComponent(String.valueOf(resourceid), "DISKMONITORING")) {
                    msgTextDisk2 = exe.executeCommand(as400, "DLTF FILE(" + dataLibrary + "/QAPMDISK)");
                }
                if (dcc.getStatusforComponent(String.valueOf(resourceid), "PROBLEMMONITORING")) {
                    msgTextPrb2 = exe.executeCommand(as400, "DLTF FILE(QGPL/QPRB)");
                }
                try{
                	// Command output is reported only when it has text; the literal text null is
                	// also treated as no output.
                	if(!msgTextDisk1.equals("") && !msgTextDisk1.equals("null")){
			              Constants.updateMessages(resourceid, 1,"as400_disk", msgTextDisk1, collectionTime1);    
					}
					if(!msgTextPrb1.equals("") && !msgTextPrb1.equals("null")){
						Constants.updateMessages(resourceid, 1,"as400_problem", msgTextPrb1, collectionTime1);
					}
				}
                catch(Exception e){
					e.printStackTrace();
					}
                //disconnect the resource
                try {
                    // Services are reset and then all sockets closed. The inner catch lets a
                    // disconnect failure be logged on its own, while a reset failure skips the
                    // disconnect and is logged by the outer catch.
                    as400.resetAllServices();
                    AMLog.debug("AS400 DataCollector :DisConnecting AS400: " + data.get("hostname") + " in finally at " + Calendar.getInstance().getTime());
                    try {
                        as400.disconnectAllServices(); // closes the sockets of every service of the connection (jt400 has no closeSockets)
                        AMLog.debug("AS400 DataCollector : called as400.closeSockets for as400: " + data.get("hostname") + " at " + Calendar.getInstance().getTime());
                    }catch(Exception e) {e.printStackTrace();AMLog.debug("AS400 DataCollector : problem calling as400.closeSockets for as400: " + data.get("hostname"));}
                } catch (Exception e) {
                    AMLog.debug("AS400 DataCollector :  Problem in disconnecting AS400 :" + data.get("hostname") + " due to " + e.getMessage());
                }
                AMLog.debug("AS400 DataCollector : Data Collection completed for host " + hostname + " of resourceid " + resourceid + " after " + (System.currentTimeMillis() - dcTime) + " ms");
            } catch (Exception e) {
                AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 data's : " + data.get("hostname") + " with user : " + data.get("username") + " due to error : " + e.getMessage());
                e.printStackTrace();
            } finally {                
                // rs from the configuration query is closed here whether or not collection
                // succeeded.
                AMConnectionPool.closeStatement(rs);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            
        } finally {
        	try
			{
				// Always runs, even after an early return. It reports the last errorType and
				// errorMsg with the next poll time, then either drops the cached collection time
				// for skipped polls or records how long this poll took in ms.
				Constants.updateErrors(resourceid,errorType, errorMsg, collectionTime1,nextpoll,-1,collectionTime1);
                if(removeDcTimeCache) {
                	AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resourceid);
                } else {
                	long dcTimeinMilliSecs = System.currentTimeMillis()-collectionTime1;
					AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resourceid,dcTimeinMilliSecs); 
                }
			}
			catch(Exception ex){ex.printStackTrace();}
        }
        return null;
    }

	/**
	 * Reads one group of system values in a single call and maps them by name into data. On any
	 * failure it reads each needed value one by one instead. The keys set here, including the
	 * SECURIY_LEVEL spelling, are the ones insertquery reads back for AM_AS400_CONFIGURATION, so
	 * renaming one requires the same change there.
	 */
	public Map<String, Object> systemvalues(AS400 as400,Map<String, Object> data) {
		try {
			SystemValue sv=null;
			SystemValueList svl=new SystemValueList(as400);
			Map<String, Object> p=new HashMap<String, Object>();
			// getGroup returns a Vector of SystemValue objects. Each is stored in p under its
			// system value name, so the lookups below are by name and do not depend on order.
			Vector v=svl.getGroup(9);
			Enumeration list=v.elements();
			while(list.hasMoreElements()){
				sv=(SystemValue)list.nextElement();
				p.put(sv.getName(),sv.getValue());
			}
			// A name missing from the group puts null into data, which insertquery then writes as
			// null.
			data.put("NAME", (p.get("SYSNAME")));
			// MODEL joins two values with a space, so a missing one appears as the word null
			// inside the text.
			data.put("MODEL", p.get("QMODEL") + " " + p.get("QPRCFEAT"));
			// Built from the connection's release numbers: version 7, release 4 and modification 0
			// give V7R4M0, the same form that getCollectedData compares when choosing the disk
			// library.
			data.put("VERSION", "V" + as400.getVersion() + "R" + as400.getRelease() + "M" + as400.getModification());
			data.put("SERIAL", p.get("QSRLNBR"));
			data.put("SECURIY_LEVEL", p.get("QSECURITY"));
			data.put("PREVIOUS_SYSTEM_END", p.get("QABNORMSW"));
			data.put("AUTO_DEVICE_CONFIGURATION", p.get("QAUTOCFG"));
			data.put("SYSTEM_CONSOLE", p.get("QCONSOLE"));
			data.put("JOB_MSGQUEUE_INITIAL_SIZE", p.get("QJOBMSGQSZ"));
			data.put("JOB_MSGQUEUE_MAXIMUM_SIZE", p.get("QJOBMSGQMX"));
			data.put("SPOOLING_CONTROL_INITIAL_SIZE", p.get("QJOBSPLA"));
			data.put("MAXIMUM_JOBS_ALLOWED", p.get("QMAXJOB"));
			data.put("PASSWORD_VALID_DAYS", p.get("QPWDEXPITV"));
			data.put("QUERY_PROCESSING_TIME_LIMIT", p.get("QQRYTIMLMT"));
		}
		catch(Exception e)
		{
			AMLog.debug("AS400 DataCollector : "+" Problem in collecting System Values for AS400 server : "+data.get("hostname")+" with user : "+data.get("hostname") +" due to error : "+e.getMessage());
			e.printStackTrace();
			// Fall back to reading each system value on its own
			try {
				// The fallback is one try block, so a failure at any value stops the rest and
				// leaves the values read before it in data. NAME gets - because SYSNAME is not
				// read in this path.
				SystemValue sv=new SystemValue(as400,"QABNORMSW");
				data.put("PREVIOUS_SYSTEM_END", sv.getValue());
				data.put("NAME","-");
				sv=new SystemValue(as400,"QMODEL");
				data.put("MODEL",sv.getValue());
				data.put("VERSION", "V" + as400.getVersion() + "R" + as400.getRelease() + "M" + as400.getModification());
				sv=new SystemValue(as400,"QSRLNBR");
				data.put("SERIAL",sv.getValue());
				sv=new SystemValue(as400,"QSECURITY");
				data.put("SECURIY_LEVEL",sv.getValue());
				sv=new SystemValue(as400,"QAUTOCFG");
				data.put("AUTO_DEVICE_CONFIGURATION",sv.getValue());
				sv=new SystemValue(as400,"QCONSOLE");
				data.put("SYSTEM_CONSOLE",sv.getValue());
				sv=new SystemValue(as400,"QJOBMSGQSZ");
				data.put("JOB_MSGQUEUE_INITIAL_SIZE",sv.getValue());
				sv=new SystemValue(as400,"QJOBMSGQMX");
				data.put("JOB_MSGQUEUE_MAXIMUM_SIZE",sv.getValue());
				sv=new SystemValue(as400,"QJOBSPLA");
				data.put("SPOOLING_CONTROL_INITIAL_SIZE",sv.getValue());
				sv=new SystemValue(as400,"QMAXJOB");
				data.put("MAXIMUM_JOBS_ALLOWED",sv.getValue());
				sv=new SystemValue(as400,"QPWDEXPITV");
				data.put("PASSWORD_VALID_DAYS",sv.getValue());
				sv=new SystemValue(as400,"QQRYTIMLMT");
				data.put("QUERY_PROCESSING_TIME_LIMIT",sv.getValue());
			}
			catch(Exception es){
				AMLog.debug("AS400 DataCollector : "+" Problem in collecting System Values for AS400 server(OV)  : "+data.get("hostname")+" with user : "+data.get("hostname") +" due to error : "+es.getMessage());
				es.printStackTrace();
			}
		}
		// Closes the service sockets at the end of the module. The same AS400 object is passed to
		// the next module, which connects the services it needs again when it uses them.
		as400.disconnectAllServices();
		return data;
	}


	/**
	 * Reads SystemStatus counters into data and writes one AM_AS400_STATUS row. When pool
	 * monitoring is on, it also writes one AM_AS400_POOL row per pool. Both kinds of row are
	 * executed through this method's own batch instead of toinsertbat, and the pool maps are
	 * stored under systempools for the pool thresholds.
	 */
	public Map<String, Object> systemstatus(AS400 as400,Map<String, Object> data,long collectionTime,String hostname)
	{
		List<String> toinsert = null;
		try
		{
			toinsert = new ArrayList<String>();
			List<Map<String,Object>> a=new ArrayList<Map<String,Object>>();
			// Creating SystemStatus outside the inner try means a failure here skips both the
			// status row and the pools through the outer catch.
			SystemStatus sysstat=new SystemStatus(as400);
			try{
				float sppoll=0;
				float uncpu=0;
				float sppollz=0;
				float uncpuz=0;
				// Each getter value is stored under the key that both the insert below and
				// applyThreshold_AS400 read, so renaming a key requires the same change in both
				// places.
				data.put("ASP_PERCENTAGE",sysstat.getPercentSystemASPUsed());
				data.put("ASP_TOTAL",sysstat.getSystemASP());
				data.put("PROCESSINGUNIT_PERCENTAGE",sysstat.getPercentProcessingUnitUsed());
				data.put("PERMANENT_ADDRESS_PERCENTAGE", sysstat.getPercentPermanentAddresses());
				data.put("TEMPORARY_ADDRESS_PERCENTAGE", sysstat.getPercentTemporaryAddresses());
				data.put("CURRENT_UNPROTECTED_USED", sysstat.getCurrentUnprotectedStorageUsed());
				data.put("MAXIMUM_UNPROTECTED", sysstat.getMaximumUnprotectedStorageUsed());
				data.put("MAIN_STORAGE", sysstat.getMainStorageSize());
				data.put("NUMBER_OF_PROCESSORS", sysstat.getNumberOfProcessors());
				data.put("NUMBER_OF_POOLS", sysstat.getPoolsNumber());
				data.put("USERS_SIGNED_ON", sysstat.getUsersCurrentSignedOn());
				data.put("TOTAL_JOBS", sysstat.getJobsInSystem());
				data.put("NO_OF_ACTIVE_JOBS", sysstat.getActiveJobsInSystem());
				data.put("NO_OF_BATCH_JOBS", sysstat.getBatchJobsRunning());
				data.put("JOBS_WAITING_FOR_MSG", sysstat.getBatchJobsWaitingForMessage());
				data.put("ACTIVE_THREADS", sysstat.getActiveThreadsInSystem());
				data.put("BATCHJOBENDENDWITHPRINTEROUTPUT", sysstat.getBatchJobsEndedWithPrinterOutputWaitingToPrint());
				data.put("BATCHJOBSENDING", sysstat.getBatchJobsEnding());
				data.put("BATCHJOBHELDONJOBQUEUE", sysstat.getBatchJobsHeldOnJobQueue());
				data.put("BATCHJOBSHELDWHILERUNNING", sysstat.getBatchJobsHeldWhileRunning());
				data.put("BATCHJOBSONHELDJOBQUEUE", sysstat.getBatchJobsOnAHeldJobQueue());
				data.put("BATCHJOBSONUNASSIGNEDJOBQUEUE", sysstat.getBatchJobsOnUnassignedJobQueue());
				data.put("BATCHJOBSWAITINGTORUN", sysstat.getBatchJobsWaitingToRunOrAlreadyScheduled());
				data.put("NOOFPARTITIONS", sysstat.getNumberOfPartitions());
				data.put("TOTALAUXILZRYSTORAGE", sysstat.getTotalAuxiliaryStorage());
				data.put("USERSIGNOFFPRINTEROUTPUTWTOPRINT", sysstat.getUsersSignedOffWithPrinterOutputWaitingToPrint());
				data.put("USERSUSPENDEDBYGROUPJOB", sysstat.getUsersSuspendedByGroupJobs());
				data.put("USERSUSPENDEDBYSYSTEMREQUEST", sysstat.getUsersSuspendedBySystemRequest());
				data.put("USERSTEMPORARILYSOFF", sysstat.getUsersTemporarilySignedOff());
				data.put("CURRENTPROCESSINGCAPACITY", sysstat.getCurrentProcessingCapacity());
				data.put("CURRENTINTRACTIVEPERFORMANCEPER", sysstat.getPercentCurrentInteractivePerformance());
				data.put("MAXIMUMJOBSINSYSTEM", sysstat.getMaximumJobsInSystem());

				// Negative percentages are stored as zero
				sppoll = sysstat.getPercentSharedProcessorPoolUsed();
				uncpu = sysstat.getPercentUncappedCPUCapacityUsed();
				if(sppoll<0)
					data.put("SHAREDPROCESSINGPOOLPER",sppollz);
				else
					data.put("SHAREDPROCESSINGPOOLPER", sppoll);
				if(uncpu<0)
					data.put("UNCAPPEDCPUCAPACITYPER",uncpuz);
				else
					data.put("UNCAPPEDCPUCAPACITYPER", uncpu);
				// Column order follows AM_AS400_STATUS by position. DB_PERCENTAGE is not set in
				// this method; it comes from prbdisk, so an absent value is written as null.
				String systemStatusData = "insert into AM_AS400_STATUS values ("+data.get("resourceid")+","+data.get("ASP_PERCENTAGE")+","+data.get("ASP_TOTAL")+","+data.get("DB_PERCENTAGE")+","+data.get("PROCESSINGUNIT_PERCENTAGE")+","+data.get("PERMANENT_ADDRESS_PERCENTAGE")+","+data.get("TEMPORARY_ADDRESS_PERCENTAGE")+","+data.get("CURRENT_UNPROTECTED_USED")+","+data.get("MAXIMUM_UNPROTECTED")+","+data.get("MAIN_STORAGE")+","+data.get("NUMBER_OF_PROCESSORS")+","+data.get("NUMBER_OF_POOLS")+","+data.get("USERS_SIGNED_ON")+","+data.get("TOTAL_JOBS")+","+data.get("NO_OF_ACTIVE_JOBS")+","+data.get("NO_OF_BATCH_JOBS")+","+data.get("JOBS_WAITING_FOR_MSG")+","+data.get("ACTIVE_THREADS")+","+data.get("BATCHJOBENDENDWITHPRINTEROUTPUT")+","+data.get("BATCHJOBSENDING")+","+data.get("BATCHJOBHELDONJOBQUEUE")+","+data.get("BATCHJOBSHELDWHILERUNNING")+","+data.get("BATCHJOBSONHELDJOBQUEUE")+","+data.get("BATCHJOBSONUNASSIGNEDJOBQUEUE")+","+data.get("BATCHJOBSWAITINGTORUN")+","+data.get("NOOFPARTITIONS")+","+data.get("TOTALAUXILZRYSTORAGE")+","+data.get("USERSIGNOFFPRINTEROUTPUTWTOPRINT")+","+data.get("USERSUSPENDEDBYGROUPJOB")+","+data.get("USERSUSPENDEDBYSYSTEMREQUEST")+","+data.get("USERSTEMPORARILYSOFF")+","+data.get("CURRENTPROCESSINGCAPACITY")+","+data.get("CURRENTINTRACTIVEPERFORMANCEPER")+","+data.get("SHAREDPROCESSINGPOOLPER")+","+data.get("UNCAPPEDCPUCAPACITYPER")+","+data.get("MAXIMUMJOBSINSYSTEM")+","+collectionTime+")";
				toinsert.add(systemStatusData);
			}
			catch(Exception exp1)
			{
				AMLog.debug("AS400 DataCollector : "+" Problem in collecting System Values for AS400 server : "+data.get("hostname")+" due to error : "+exp1.getMessage());
				exp1.printStackTrace();
			}
			// Pools are listed only when the POOLMONITORING component is on for this resource.
			// applyThreshold_AS400 checks the same flag before it reads systempools.
			if(dcc.getStatusforComponent(String.valueOf(data.get("resourceid")),"POOLMONITORING"))
			{
				try{
					Enumeration list=sysstat.getSystemPools();
					while(list.hasMoreElements()){

						Map<String, Object> p=new HashMap<String, Object>();
						SystemPool sp=(SystemPool)list.nextElement();
						// loadInformation fetches the pool's current values before the getters
						// below read them.
						sp.loadInformation();
						Integer rid = (Integer)data.get("resourceid");
						int pool_id = 0, size = 0, resSize = 0, dbPages = 0, dbfaults = 0, nondbpages = 0, nondbfaults = 0;
						String pool_name="";
						pool_id=sp.getIdentifier();
						p.put("POOL_ID",pool_id);
						pool_name=sp.getName();
						p.put("POOL_NAME",pool_name);
						// Each pool is registered as a child resource named host:Pool-<name>, for
						// example server1:Pool-*BASE. Its id keys the AM_AS400_POOL row and the
						// pool thresholds.
						pool_name=hostname+":Pool-"+pool_name;
						int poolrid=DataCollectionDBUtil.CheckandinsertAMMO(pool_name,"AS400_pool",pool_name,rid);
						p.put("POOLRID", poolrid);
						try{
							// Pool sizes are divided by 1024 with integer division, so 5000
							// becomes 4 and anything under 1024 becomes 0.
							size=sp.getSize()/1024;
							p.put("SIZE",size);
						}
						catch(Exception e)
						{
							// Each attribute has its own try, so one unreadable value stores 0 for
							// that field and the rest of the pool is still recorded.
							size=0;
							p.put("SIZE",0);
							AMLog.debug("AS400 DataCollector : "+" Problem in collecting AS400 Pool Size for host : "+data.get("hostname")+" Resource id : "+data.get("resourceid")+" due to error : "+e.getMessage());
							e.printStackTrace();
						}
						try{
							resSize=sp.getReservedSize()/1024;
							p.put("RESERVED_SIZE",resSize);
						}
						catch(Exception e)
						{
							resSize=0;
							p.put("RESERVED_SIZE",0);
							AMLog.debug("AS400 DataCollector : "+" Problem in collecting AS400 Pool Reserved Size for host : "+data.get("hostname")+" Resource id : "+data.get("resourceid")+" due to error : "+e.getMessage());
							e.printStackTrace();
						}

						try{
							// Page and fault counts are cast to int, dropping any fraction.
							dbPages = (int)sp.getDatabasePages();
							p.put("DB_PAGES",dbPages);
						}
						catch(Exception e)
						{
							dbPages = 0;
							p.put("DB_PAGES",0);
							AMLog.debug("AS400 DataCollector : "+" Problem in collecting AS400 Pool DBPages for host : "+data.get("hostname")+" Resource id : "+data.get("resourceid")+" due to error : "+e.getMessage());
							e.printStackTrace();
						}
						try{
							dbfaults = (int)sp.getDatabaseFaults();
							p.put("DB_FAULTS",dbfaults);
						}
						catch(Exception e)
						{
							dbfaults = 0;
							p.put("DB_FAULTS",0);
							AMLog.debug("AS400 DataCollector : "+" Problem in collecting AS400 Pool DBFaults for host : "+data.get("hostname")+" Resource id : "+data.get("resourceid")+" due to error : "+e.getMessage());
							e.printStackTrace();
						}
						try{
							nondbpages = (int)sp.getNonDatabasePages();
							p.put("NON_DB_PAGES",nondbpages);
						}
						catch(Exception e)
						{
							nondbpages = 0;
							p.put("NON_DB_PAGES",0);
							AMLog.debug("AS400 DataCollector : "+" Problem in collecting AS400 Pool Size for host : "+data.get("hostname")+" Resource id : "+data.get("resourceid")+" due to error : "+e.getMessage());
							e.printStackTrace();
						}
						try{
							nondbfaults = (int)sp.getNonDatabaseFaults();
							p.put("NON_DB_FAULTS",nondbfaults);
						}
						catch(Exception e)
						{
							nondbfaults = 0;
							p.put("NON_DB_FAULTS",0);
							AMLog.debug("AS400 DataCollector : "+" Problem in collecting AS400 Pool NonDbFaults for host : "+data.get("hostname")+" Resource id : "+data.get("resourceid")+" due to error : "+e.getMessage());
							e.printStackTrace();
						}
						a.add(p);
						// The row uses the local values, which are 0 for any attribute that failed
						// above.
						String SqlStringForDbm="insert into AM_AS400_POOL values("+poolrid+","+pool_id+","+size+","+resSize+","+dbPages+","+dbfaults+","+nondbpages+","+nondbfaults+","+collectionTime+")";
						toinsert.add(SqlStringForDbm);
					}
					// Set only when listing succeeds. A failure in getSystemPools leaves
					// systempools absent, and the pool thresholds are then skipped.
					data.put("systempools", a);
				}
				catch(Exception exp)
				{
					AMLog.debug("AS400 DataCollector : "+" Problem in collecting System Values for AS400 server : "+data.get("hostname")+" resourceid "+data.get("resourceid")+" due to error : "+exp.getMessage());
					exp.printStackTrace();
				}
			}
			try
			{
				// The status and pool rows are executed here, before deletequery, which does not
				// touch these two tables.
				if(toinsert!=null && toinsert.size() > 0)
				{
					long l1 = System.currentTimeMillis();
					AMBatchStmtExecutor.executeBatch(toinsert);
					AMLog.debug("AS400 DataCollector : Executed batch Statements of System status and pool for AS400 server : "+data.get("hostname")+" resourceid "+data.get("resourceid")+" in "+(System.currentTimeMillis() - l1)+"ms");
				}
			}
			catch(Exception exp)
			{
				AMLog.debug("AS400 DataCollector : Problem in Executing batch Statement of System status and poolfor AS400 server : "+data.get("hostname")+" resourceid "+data.get("resourceid")+" due to error : "+exp.getMessage());
				exp.printStackTrace();
			}


		}
		catch(Exception e)
		{
			AMLog.debug("AS400 DataCollector : "+" Problem in collecting System Values for AS400 server : "+data.get("hostname")+" resourceid "+data.get("resourceid")+" due to error : "+e.getMessage());
			e.printStackTrace();
		}
		as400.disconnectAllServices();
		return data; 
	}

	
	/**
	 * Lists up to jobsLimit active jobs sorted as configured, skipping numbers already recorded by
	 * monJobDetails. Each kept job is stored as a map under jobdetails and as an AM_AS400_JOBS
	 * insert in toinsertbat. The ID counts only the jobs kept, starting at 1.
	 */
	public Map<String, Object > jobdetails(AS400 as400, Map<String, Object> data,long collectionTime,Map as400Props,ArrayList<String> toinsertbat){
		
		List<Map<String,Object>> jobdetails = new ArrayList<Map<String,Object>>();
		String hostname =  (String) data.get("hostname");
		
		int i=0;
		JobList joblist = null;
		try{
			String jobtype="";
			String status="";
			// Defaults used when the properties below are missing or cannot be parsed: one job,
			// sort key 11002, descending order.
			int jobLimit = 1;
			int jobAttrValue = 11002;
			String jobAttrToSorton = "";
			boolean isAscending = false;
			Job[] jobs = null;
			
			try {
				jobLimit = Integer.parseInt(as400Props.get("jobsLimit").toString());
				jobAttrToSorton = as400Props.get("jobAttrToSorton").toString();
				// The sort setting is matched by substring: text containing CPU_TIME_USED picks
				// 304, JOB_NAME picks 11001, USER_NAME picks 11006, and anything else picks 11002.
				// CPU_TIME_USED:ASC therefore sorts ascending on 304, while CPU_TIME_USED alone
				// sorts descending.
				jobAttrValue = jobAttrToSorton.contains("CPU_TIME_USED") ? 304 : jobAttrToSorton.contains("JOB_NAME") ?
						11001 : jobAttrToSorton.contains("USER_NAME") ? 11006 : 11002;
				isAscending = jobAttrToSorton.contains(":ASC") ? true: false;
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			joblist = new JobList(as400);
			// All criteria, attributes and sort keys are cleared first so that only the settings
			// added below apply.
			joblist.clearJobSelectionCriteria();
			joblist.clearJobAttributesToRetrieve();
			joblist.clearJobAttributesToSortOn();
			// only active jobs, none waiting on a job queue or output queue
			joblist.addJobSelectionCriteria(5, Boolean.TRUE);
			joblist.addJobSelectionCriteria(6, Boolean.FALSE);
			joblist.addJobSelectionCriteria(7, Boolean.FALSE);
			// job attribute keys loaded for each listed job
			int[] jobAttributeList = new int[] {1906, 304, 401, 1004, 101, 2008, 1802, 1907, 601, 1307};
			// Requesting these attributes up front lets the getters below read them from the list.
			for (int jobAttribute : jobAttributeList) {
				joblist.addJobAttributeToRetrieve(jobAttribute);
			}
			// Sort keys are added in this order: 1307 descending first, then the configured key
			// with the chosen direction.
			joblist.addJobAttributeToSortOn(1307, Boolean.FALSE);
			joblist.addJobAttributeToSortOn(jobAttrValue, isAscending);
			// getJobs(0, jobLimit) returns at most jobLimit jobs from the start of the sorted
			// list, so the sort decides which jobs are kept.
			jobs = joblist.getJobs(0, jobLimit);
			AMLog.debug("AS400 DataCollector : J0b List length for host "+hostname+":"+jobs.length+"("+joblist.getLength()+"). Attribute to sort "+jobAttrValue+":"+isAscending);
			for(Job j : jobs){
				Map<String, Object> jobDetail = new HashMap<String,Object>();
				String name = "", number = "", user_name="", queue = "", function = "", subsystem = "";
				int poolId = 0, cpuused = 0, priority = 0, threads = 0;
				long uptime = -1L;
				// Jobs whose number monJobDetails stored in monjobinstancelist are skipped because
				// their rows were already queued as monitored instances. Without that list every
				// job is kept.
				if(!data.containsKey("monjobinstancelist") || !((ArrayList)data.get("monjobinstancelist")).contains(j.getNumber()) ){

					// Type letters become the labels that monJobDetails maps back to letters and
					// insertquery writes: B becomes Batch and M becomes Subsystem.
					if(j.getType().equals(""))
						jobtype="Not Valid";
					else if(j.getType().equals("A"))
						jobtype="Autostart";
					else if(j.getType().equals("B"))
						jobtype="Batch";
					else if(j.getType().equals("I"))
						jobtype="Interactive";
					else if(j.getType().equals("M"))
						jobtype="Subsystem";
					else if(j.getType().equals("R"))
						jobtype="Spooled Reader";
					else if(j.getType().equals("S"))
						jobtype="System";
					else if(j.getType().equals("W"))
						jobtype="Spooled Writer";
					else if(j.getType().equals("X"))
						jobtype="Source PF System";

					// The ID is 1-based and grows only for jobs kept, so the first kept job after
					// two skipped ones still gets 1.
					i=i+1;
					jobDetail.put("ID",i);
					// Every field has its own try, so one unreadable attribute stores - or 0 for
					// that field only, and the local variable takes the same fallback for the
					// insert.
					try{
						jobDetail.put("NAME", j.getName());
						name = j.getName();
					}catch(Exception e){
						jobDetail.put("NAME", "-");
						name = "-";
					}

					try{
						user_name = j.getUser();
						jobDetail.put("USER", j.getUser());
					}catch(Exception e){
						user_name = "-";
						jobDetail.put("USER", "-");
					}

					try{
						jobDetail.put("NUMBER", j.getNumber());
						number = j.getNumber();
					}catch(Exception e){
						jobDetail.put("NUMBER", "-");
						number = "-";
					}
					try{
						jobDetail.put("TYPE", jobtype);
					}catch(Exception e){
						jobDetail.put("TYPE", "-");
					}

					//if its active then its status will be available else it will be throwing a exception
					try{
						// getValue(101) is read as a String and trimmed. Blank text becomes NONE
						// so the status lists and pattern thresholds always see a word.
						status = (String)j.getValue(101);
						status=status.trim();
						if( status.equals("") || status.equals(" "))
							status="NONE";
						jobDetail.put("STATUS",status);
					}catch(Exception e){
						jobDetail.put("STATUS","-");
						status = "-";
					}

					try{
						poolId=j.getPoolIdentifier();
						jobDetail.put("POOL_ID", poolId);
					}catch(Exception e){
						poolId=0;
						jobDetail.put("POOL_ID", 0);
					}
					try{
						function = j.getFunctionName();
						jobDetail.put("FUNCTION", function);
					}catch(Exception e){
						function = "-";
						jobDetail.put("FUNCTION", "-");
					}
					try{
						priority=j.getRunPriority();
						jobDetail.put("PRIORITY", priority);
					}catch(Exception e){
						priority=0;
						jobDetail.put("PRIORITY", 0);
					}
					try{
						threads = (Integer)j.getValue(2008);
						jobDetail.put("THREADS", threads);
					}catch(Exception e){
						threads = 0;
						jobDetail.put("THREADS", 0);
					}

					try
					{
						// The map keeps the raw queue path, while a path containing .JOBQ is
						// shortened to name-library for the insert:
						// /QSYS.LIB/MYLIB.LIB/MYJOBQ.JOBQ becomes MYJOBQ-MYLIB.
						queue = j.getQueue();
						jobDetail.put("QUEUE", queue);
						if(queue.contains(".JOBQ"))
						{
							QSYSObjectPathName path = new QSYSObjectPathName(queue);
							queue = path.getObjectName() +"-"+ path.getLibraryName();
						}
					}
					catch(Exception e)
					{
						queue= "-";
						jobDetail.put("QUEUE", "-");
					}
					try
					{
						String sub = "";
						// The map keeps the raw subsystem path. The insert gets name-library for a
						// .SBSD path and empty text for any other value, because sub stays empty.
						subsystem = j.getSubsystem();
						jobDetail.put("SUBSYSTEM", subsystem);
						if(subsystem.contains(".SBSD"))
						{
							QSYSObjectPathName path = new QSYSObjectPathName(subsystem);
							sub += path.getObjectName() +"-"+ path.getLibraryName() ;
						}
						subsystem = sub+"";
					}
					catch(Exception e)
					{
						subsystem= "-";
						jobDetail.put("SUBSYSTEM", "-");
					}
					try
					{
						cpuused = j.getCPUUsed();
						jobDetail.put("CPU_USED", cpuused);
					}
					catch(Exception e)
					{
						cpuused= 0;
						jobDetail.put("CPU_USED", 0);
					}
					
					try
					{
						// Uptime is server time minus job start in ms, divided by 60000 with two
						// decimals HALF_UP and then truncated by longValue: 150000 ms gives 2.50
						// and then 2 minutes, and 179999 ms gives 3.00 and then 3. Any failure
						// keeps -1 in both the map and the insert.
						Calendar jobActiveDate = Calendar.getInstance();
						jobActiveDate.setTime(j.getJobActiveDate());
						uptime = (AS400Util.getAS400ServerTime(as400).getTimeInMillis() - jobActiveDate.getTimeInMillis());
						uptime = new BigDecimal(uptime).divide(new BigDecimal(60000),2,RoundingMode.HALF_UP).longValue();
						jobDetail.put("UPTIME", uptime);
					}
					catch(Exception e)
					{
						jobDetail.put("UPTIME", -1);
					}
					jobdetails.add(jobDetail);
					// Text fields go through sqlText so embedded quotes are doubled: it's becomes
					// it''s. poolId is written as quoted text.
					String SqlStringForDbm = "insert into AM_AS400_JOBS values("+data.get("resourceid")+","+i+",'"+sqlText(name)+"','"+sqlText(user_name)+
							"','"+sqlText(number)+"','"+jobtype+"','"+sqlText(status)+
							"','"+poolId+"','"+sqlText(function)+"',"+priority+","+threads+",'"+
							sqlText(queue)+"',"+collectionTime+",'"+sqlText(subsystem)+"',"+cpuused+","+uptime+")";
					toinsertbat.add(SqlStringForDbm);
				}
			}
			AMLog.debug("AS400 DataCollector : JOB Count for host "+hostname+":"+i);
			// Set even when the list is empty, which sends applyThreshold_AS400 into the job
			// threshold path. An exception before this line leaves the key unset.
			data.put("jobdetails",jobdetails);
		}
		catch(Exception ex){
			AMLog.debug("AS400 DataCollector : Problem in collecting Job Details for AS400 server : "+data.get("hostname")+" resourceid "+data.get("resourceid")+" due to error : "+ex.getMessage());
			ex.printStackTrace();
		}
		finally {
			try {
				// joblist is null when JobList could not be created; the exception raised by this
				// close is then only logged.
				joblist.close();
			} catch (Exception ex) {
				AMLog.debug("AS400 DataCollector : Problem in closing job list for AS400 server : "+data.get("hostname")+" resourceid "+data.get("resourceid")+" due to error : "+ex.getMessage());
			}
			as400.disconnectAllServices();
		}
		
		return data;
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal: it's becomes
	 * it''s. null stays null. Calls with a String argument pick this overload; calls with an
	 * Object argument pick the one at the end of the class, which turns null into the text null.
	 */
	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * This method is used to get the monitored job details by retriving the job details based on their selection
	 * @param as400 - AS400 object
	 * @param data - the AS400 data as map to colect the details
	 * @param collectionTime1 - collection time
	 * @param toinsertbat - the list that collects the job instance insert queries
	 * @return the data map
	 */
    public Map<String, Object> monJobDetails(AS400 as400, Map<String, Object> data, long collectionTime1, ArrayList<String> toinsertbat) {
    	// For each monitored job resource, counts matching active, job-queue and output-queue
    	// jobs, builds one summary map plus one instance map per counted active job, and sets the
    	// job's availability from those counts. Summary rows are batched through a prepared
    	// statement executed here, while instance rows go to toinsertbat.
    	List<Map<String, Object>> monJobList = new ArrayList<Map<String, Object>>(); //summary
    	List<Map<String, Object>> jobInstanceList = new ArrayList<Map<String, Object>>(); // instance list
    	String SqlStringForDbm = "insert into AM_AS400_MONITOREDJOBS values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
    	// resourceid must be the Integer put by getCollectedData; the cast fails on any other
    	// type.
    	Integer resid = (Integer)data.get("resourceid");
    	AMThresholdApplier apply=new AMThresholdApplier();
    	int monjobcount = 0,totact = 0,totJobq = 0,totOutq = 0;
    	ResultSet rs = null;
    	Enumeration list = null;
    	// Decides at the end which key the instance maps are stored under.
    	boolean isJobEnabled = true;
    	int jobsProcessed = 0;
    	PreparedStatement batchInsertStatement = null;
    	try {
    		// The prepared statement is created before the job query so the finally can close it,
    		// together with rs, on any path.
    		batchInsertStatement = AMConnectionPool.getPreparedStatement(SqlStringForDbm);
    		String hostname = (String)data.get("hostname");
    		String jobtype="";
    		HashMap<Integer,Map<String, String>> monJobs = new HashMap<Integer,Map<String, String>>();
    		List<String> monJobInstances = new ArrayList<String>();
    		JobList joblist = null;
    		//Fetch the monitored jobs configured under this server
    		String query = "select DISTINCT(mo.RESOURCENAME),mo.DISPLAYNAME,mo.RESOURCEID from "
    				+"AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where mo.RESOURCEID=pcm.CHILDID and mo.TYPE='AS400_MonJob' and pcm.PARENTID="+resid;
    		rs = AMConnectionPool.executeQueryStmt(query);
    		// Each child job gets a 1-based ID in query order. The map is keyed by that ID, and
    		// its values() are iterated later, so the loop follows HashMap order, not necessarily
    		// the query order.
    		while(rs.next()){
    			monjobcount++;
    			Map<String,String> job = new HashMap<String, String>();
    			job.put("RESOURCENAME", rs.getString("RESOURCENAME"));
    			job.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
    			job.put("RESOURCEID", rs.getString("RESOURCEID"));
    			job.put("ID", ""+monjobcount);
    			monJobs.put(monjobcount,job);
    		}
    		AMConnectionPool.closeStatement(rs);
    		// Read once here; the JOBMONITORING flag decides whether jobdetails will run and so
    		// where the instance list must be stored.
    		isJobEnabled = dcc.getStatusforComponent(String.valueOf(data.get("resourceid")),"JOBMONITORING");
    		//Iterate across the user specified jobs one by one
    		for(Map<String,String> monJob : monJobs.values()){
				int jobrid = 0,jobcount = 0,id = 0;
				String[] jobResName = new String[4];
    			String jobname = "", username = "", toRemove = "-", subsystem = "", job_name = "", disp_name = "";
				String jobSelType = "*",sub = "",queue = "",sublib = "";
				StringBuilder status = new StringBuilder(), jobnumbers = new StringBuilder(), uptimes = new StringBuilder();
				//RESOURCENAME holds ":JOB-" followed by jobname-username-subsystem-jobtype
				job_name = monJob.get("RESOURCENAME"); 
				jobrid = Integer.parseInt(monJob.get("RESOURCEID"));
				try{
					//finding username, jobname, subsystem and jobtype from resourcename
					String str1 = ":JOB-", str2 = "";
					// Everything after :JOB- is split on - into at most four parts, so
					// host:JOB-PAYJOB-OPS-QBATCH-Batch gives PAYJOB, OPS, QBATCH and Batch. With
					// the limit of four, any further dashes stay in the job type part.
					str2 = job_name.substring(job_name.indexOf(str1)+str1.length())+"";
					jobResName = str2.split(toRemove,4);
				}catch(Exception e){
					// When the name cannot be split, placeholder identifiers are used so the job
					// is still queried and reported.
					jobResName = new String[] {"JOBNAME","USERNAME","NONE","JOBTYPE"};
					AMLog.debug("AS400 DataCollector : Problem while getting job details by splitting the res name for job : "+job_name+" Resource id : "+data.get("resourceid")+" due to error : "+e.getMessage()+".So setting default "+jobResName[0]);
				}
				// The four parts are read outside the try: a name with fewer than four parts
				// throws here and ends the whole method through its outer catch.
				jobname = jobResName[0]; username = jobResName[1]; subsystem = jobResName[2]; jobtype = jobResName[3];
				// id is the job's position from the query loop; it goes into the summary row and
				// into the instance IDs.
				id = Integer.parseInt(monJob.get("ID"));
    			long jt1 = System.currentTimeMillis();
    			try {
    				int activejob = 0,job_queue = 0,out_queue = 0;
    				long cpu_used = 0, threads_used = 0, temp_storage = 0;
    				
    				// Flags to control selection properties
    				boolean jobname_flag = true, username_flag = true, jobtype_flag = true, subsystem_flag = true ;// identifiers
    				Map<String,Object> map1 = new HashMap<String,Object>();
    				
    				// Identifiers
    				jobname_flag = dcc.getStatusforComponent(jobrid+"","JOBNAME");
    				username_flag = dcc.getStatusforComponent(jobrid+"","USERNAME");
    				jobtype_flag = dcc.getStatusforComponent(jobrid+"","JOBTYPE");
    				subsystem_flag = dcc.getStatusforComponent(jobrid+"","SUBSYSTEM");
    				        				    				
    				// A new list per monitored job. It is reused below for the job-queue and
    				// output-queue counts after its criteria are changed.
    				joblist = new JobList(as400);
    				joblist.clearJobSelectionCriteria();
    				joblist.clearJobAttributesToRetrieve(); //All attributes not required for performance
    				
    				// Select only active jobs
    				joblist.addJobSelectionCriteria(5, Boolean.TRUE); 
    				joblist.addJobSelectionCriteria(6, Boolean.FALSE);
    				joblist.addJobSelectionCriteria(7, Boolean.FALSE);
    				// The same attribute keys as jobdetails, except that 2009 replaces 1307;
    				// getValue(2009) below reads it into the temp storage total.
    				int attributestoretrieve[] = {1906, 304, 401, 1004, 101, 2008, 1802, 1907, 601, 2009};
    				for(int attribute : attributestoretrieve){
    					joblist.addJobAttributeToRetrieve(attribute);
    				}
    				//Add username and jobname to job list. Only when flag is set it gets added
    				if(username_flag)
    					joblist.setUser(username);
    				if(jobname_flag)
    					joblist.setName(jobname);
    				// Labels are turned back into the type letters that jobdetails decoded. Not
    				// Valid maps to empty text, and an unrecognised label keeps *.
    				if(jobtype.equals("Not Valid"))
    					jobSelType = "";
    				else if(jobtype.equals("Autostart"))
    					jobSelType = "A";
    				else if(jobtype.equals("Batch"))
    					jobSelType = "B";
    				else if(jobtype.equals("Interactive"))
    					jobSelType = "I";
    				else if(jobtype.equals("Subsystem"))
    					jobSelType = "M";
    				else if(jobtype.equals("Spooled Reader"))
    					jobSelType = "R";
    				else if(jobtype.equals("System"))
    					jobSelType = "S";
    				else if(jobtype.equals("Spooled Writer"))
    					jobSelType = "W";
    				else if(jobtype.equals("Source PF System"))
    					jobSelType = "X";
    				//Add jobtype to job list
    				if(jobtype_flag)
    					joblist.addJobSelectionCriteria(4, jobSelType);
    				
    				/* Enumeration to get the joblist details for monitored jobs based on job name, username and jobtype. */
    				activejob = joblist.getLength();
                	list = joblist.getJobs();
        			while(list.hasMoreElements()){    					
    					Job j = (Job)list.nextElement();
    					try {
    						// The job's subsystem path is reduced to its object name, with sublib
    						// holding the library. Empty text or any failure becomes NONE.
    						sub = j.getSubsystem();
    						if(sub.contains(".SBSD")) { //check the subsystem format
    							QSYSObjectPathName path = new QSYSObjectPathName(sub); //get the exact subsystem name
								sub = path.getObjectName();
								sublib = path.getLibraryName();
    						}else if(sub.length() < 1)
    							sub = "NONE";
    					}catch(Exception e) { sub = "NONE"; }
    					// A job is skipped only when both subsystems are known and differ and the
    					// SUBSYSTEM flag is on: with monitored QBATCH, a job in QINTER is skipped,
    					// while a job reporting NONE, or any job when the monitored subsystem is
    					// NONE, is counted.
    					if (!sub.equals(subsystem) && !(sub.equals("NONE")) && !(subsystem.equals("NONE")) && subsystem_flag){ //To check which job in this subsystem
    						AMLog.debug("AS400 DataCollector : Subsystem "+subsystem+" of monitored job : "+job_name+" is not same for this job "+j.getNumber()+" so assuming its running in different subsystem:"+sub+".");
    						continue;
    					}
    					jobcount++; //Keeping track of the active jobs, to check whether the job is running in the subsystem. It will increment 
    					//only if the job belongs to the subsystem specified
    					String jobnumber1 = "";
    					String status1 = "" ,function = "";
    					int cpuUsed=0, threads=0, poolId=0, priority=0, tempStorage=0;
    					long uptime = 0;
    					try{
    						jobnumber1 = j.getNumber();
    						monJobInstances.add(jobnumber1);
    					}catch(Exception e){ e.printStackTrace(); }
    					try{
    						// For *ACTIVE jobs the detailed status from getValue(101) replaces the
    						// general one, and blank text becomes NONE. The block is one try, so a
    						// failure in any getter sets the status to - and leaves later values
    						// at their defaults, though values already added to the totals stay
    						// added.
    						status1 = j.getStatus();
    						if (status1.equals("*ACTIVE")){
    							status1 = (String) j.getValue(101);//Retrieve the active job status
    							status1 = status1.trim();
    							if(status1.equals("") || status1.length() < 1)
    								status1 = "NONE";
    						}
    						cpuUsed = j.getCPUUsed();                											
    						cpu_used += (long)cpuUsed;
    						threads = (Integer)j.getValue(2008);
    						threads_used += (long)threads;
    						tempStorage = (Integer)j.getValue(2009);
    						temp_storage += (long)tempStorage;
    						poolId = j.getPoolIdentifier();
    						function = j.getFunctionName();
    						priority = j.getRunPriority();
    						try{
    							Calendar jobActiveDate = Calendar.getInstance();
    							jobActiveDate.setTime(j.getJobActiveDate());
    							// Uptime is in whole minutes, as in jobdetails: 150000 ms gives 2.
    							// A failure here keeps 0 without affecting the other values.
    							uptime = AS400Util.getAS400ServerTime(as400).getTimeInMillis() - jobActiveDate.getTimeInMillis();
    							uptime = new BigDecimal(uptime).divide(new BigDecimal(60000), 2, RoundingMode.HALF_UP).longValue();
    						} catch(Exception e){e.printStackTrace();}
    					}catch(Exception e){
    						status1 = "-";
    						AMLog.debug("AS400 DataCollector : Problem in getting attributes of monitored job : "+job_name+" job resource id : "+jobrid+" due to error : "+e.getMessage());
    					}
    					// status, jobnumbers and uptimes are comma-joined in the same order, so
    					// the n-th entry of each belongs to the same job. applyThreshold_AS400
    					// splits them on commas and relies on that alignment.
    					if(jobcount == 1){ status.append(status1); jobnumbers.append(jobnumber1); uptimes.append(uptime); }
    					else { status.append(","+status1);jobnumbers.append(","+jobnumber1); uptimes.append(","+uptime); }
    					
    					try{
    						queue = j.getQueue();
    						if(queue.contains(".JOBQ")) {
    							QSYSObjectPathName path = new QSYSObjectPathName(queue); //get exact job queue
    							queue = path.getObjectName()+"-"+path.getLibraryName();
    						}
    					}catch(Exception e){ queue = "-"; }
    					//For Instance Table
    					Map<String, Object> map2 = new HashMap<String,Object>();            					
    					// Instance maps carry the monitored identifiers rather than the job's own
    					// values, so NAME and USER are the configured job name and user.
    					map2.put("ID", jobcount);
    					map2.put("NAME", jobname);
    					map2.put("USER", username);
    					map2.put("NUMBER", jobnumber1);
    					map2.put("TYPE", jobtype);
    					map2.put("STATUS", status1);
    					map2.put("POOL_ID",poolId);
    					map2.put("FUNCTION", function);
    					map2.put("PRIORITY",priority);
    					map2.put("THREADS", threads);
    					map2.put("QUEUE", queue);
    					map2.put("SUBSYSTEM", subsystem);
    					map2.put("CPU_USED", cpuUsed);
    					map2.put("UPTIME",uptime);
    					jobInstanceList.add(map2);
						// The ID column is jobcount followed by id as text, not their sum:
						// instance 2 of monitored job 3 gets 23. The subsystem column is written
						// as subsystem-library.
						String jobInstance="insert into AM_AS400_JOBS values("+ data.get("resourceid")+","+jobcount+""+id+",'"+escapeSqlLiteral(jobname)+"','"+escapeSqlLiteral(username)+"','"+escapeSqlLiteral(jobnumber1)+"','"+escapeSqlLiteral(jobtype)+"','"+escapeSqlLiteral(status1)+"','"+poolId+"','"+escapeSqlLiteral(function)+"',"+priority+","+threads+",'"+escapeSqlLiteral(queue)+"',"+collectionTime1+",'"+escapeSqlLiteral(subsystem+"-"+sublib)+"',"+cpuUsed+","+uptime+")";  
    					toinsertbat.add(jobInstance);
    				}
    				//Retrieve the job queue details
    				try {
    					// The same JobList is reused for counting. Criteria are cleared, the
    					// status flags are switched to the job-queue case and the identifiers are
    					// applied again, and getLength gives the count without fetching the jobs.
    					joblist.clearJobSelectionCriteria(); //clear the old filter
    					joblist.addJobSelectionCriteria(5, Boolean.FALSE);
    					joblist.addJobSelectionCriteria(6, Boolean.TRUE);
    					joblist.addJobSelectionCriteria(7, Boolean.FALSE);
    					//For Identifiers
        				if(jobtype_flag)
        					joblist.addJobSelectionCriteria(4, jobSelType);
        				if(username_flag)
        					joblist.setUser(username);
        				if(jobname_flag)
        					joblist.setName(jobname);
    					job_queue = joblist.getLength(); //Get the length of the filtered job queue
    				}catch(Exception e) {
    					e.printStackTrace();
    					AMLog.debug("AS400 DataCollector : Problem in getting job queue attributes of monitored job : "+job_name+" job resource id : "+jobrid+" due to error : "+e.getMessage());
    				} 
    				//Retrieve the output queue details
    				try {
    					// The same steps with the output-queue flag set. Either count stays 0 if
    					// its block fails.
    					joblist.clearJobSelectionCriteria();
    					joblist.addJobSelectionCriteria(5, Boolean.FALSE);
    					joblist.addJobSelectionCriteria(6, Boolean.FALSE);
    					joblist.addJobSelectionCriteria(7, Boolean.TRUE);
    					//For Identifiers
        				if(jobtype_flag)
        					joblist.addJobSelectionCriteria(4, jobSelType);
        				if(username_flag)
        					joblist.setUser(username);
        				if(jobname_flag)
        					joblist.setName(jobname);
    					out_queue = joblist.getLength(); //Get the length of the filtered output queue
    				}catch(Exception e) {
    					e.printStackTrace();
    					AMLog.debug("AS400 DataCollector : Problem in getting out queue attributes of monitored job : "+job_name+" job resource id : "+jobrid+" due to error : "+e.getMessage());
    				}                				                				
					//Scale the total CPU time down by 1000
					cpu_used = cpu_used/1000;
					// cpu_used was divided by 1000 with integer division just above, so summed
					// values of 2500 and 1400 give 3. THREADS and TEMP_STORAGE are plain sums over
					// the counted jobs.
					map1.put("NAME", jobname);
					map1.put("USERNAME", username);
					map1.put("NUMBER", jobnumbers.toString());
					map1.put("TYPE", jobtype);
					map1.put("SUBSYSTEM", subsystem);
					map1.put("ACTIVE_JOBS", jobcount);
					map1.put("JOBQ_JOBS", job_queue);
					map1.put("OUTQ_JOBS", out_queue);
					map1.put("STATUS", status.toString());
					map1.put("QUEUE", queue);
					map1.put("CPU_USED", cpu_used);
					map1.put("THREADS", threads_used);
					map1.put("TEMP_STORAGE", temp_storage);
					map1.put("UPTIME", uptimes.toString());
					monJobList.add(map1);
					if(jobrid != -1){// Based on the job count decide the availability: if active jobs, jobq jobs and outq jobs are all zero, the job is treated as ended. Otherwise up
						try{
							// A job with no active instance but two waiting on a job queue still
							// gets 1L; only all three counts at zero sends 0L.
							if(jobcount<=0 && job_queue <= 0 && out_queue<=0){
								AMLog.debug("AS400 DataCollector : No active jobs are running for the Monitored job "+jobrid+" for host "+data.get("hostname")+". So considering the job "+job_name+" as ended");
								apply.applyThreshold(jobrid,2841,0L,collectionTime1);
							}else
								apply.applyThreshold(jobrid,2841,1L,collectionTime1);
						}catch(Exception av){
							AMLog.debug("AS400 DataCollector : Problem in applying availability for host : "+data.get("hostname")+" Resource id : "+data.get("resourceid")+" due to error : "+av.getMessage());
						}
						//Adding to summary table
						batchInsertStatement.setInt(1, jobrid);
						batchInsertStatement.setInt(2, id);
						batchInsertStatement.setString(3,username);
						batchInsertStatement.setString(4,jobtype);
						batchInsertStatement.setString(5,subsystem);
						batchInsertStatement.setString(6, queue);
						batchInsertStatement.setInt(7, jobcount);
						batchInsertStatement.setInt(8, job_queue);
						batchInsertStatement.setInt(9, out_queue);
						batchInsertStatement.setLong(10, cpu_used);
						batchInsertStatement.setLong(11, threads_used);
						batchInsertStatement.setLong(12, temp_storage);
						batchInsertStatement.setLong(13, collectionTime1);
						batchInsertStatement.addBatch();
						jobsProcessed++;
					}
					AMLog.debug("AS400 DataCollector : For monjob "+jobname+" "+jobcount+" of "+activejob+" running actively in subsystem "+subsystem+" . Total in jobq ,outq "+job_queue+","+out_queue+". Identifiers JN:"+jobname_flag+"JU:"+username_flag+"JT:"+jobtype_flag+"S:"+subsystem_flag);
					// Totals over all monitored jobs are only logged.
					totact = totact + activejob; totJobq = totJobq + job_queue; totOutq = totOutq + out_queue;
				}catch(AS400Exception ase){
					// An AS400Exception from the job queries sends 0L with the message and
					// refreshes the RCA. No summary map or row is added for that job.
					AMLog.debug("AS400 DataCollector : Problem in retrieving Job Details of the Monitored job "+jobrid+" for host "+data.get("hostname")+"due to Error: "+ase.getMessage()+". So considering the job "+jobname+" as ended");
					apply.applyThreshold(jobrid,2841,0L,collectionTime1,"Error: "+ase.getMessage());
					new AMRCAnalyser().applyRCA(jobrid,2840,collectionTime1);
				}catch(Exception j){
					AMLog.debug("AS400 DataCollector : Problem in collecting Job Details of the Monitored job for host "+data.get("hostname")+"due to Error: "+j.getMessage());
					j.printStackTrace();
				}finally{
					AMLog.debug("AS400 DataCollector : Time taken to retrieve job details for job: "+job_name+" in subsystem "+subsystem+" of type "+jobtype+" is "+(System.currentTimeMillis() - jt1)+" ms");
				}                		
    		}//end of for loop
			AMLog.debug("AS400 DataCollector : Monitored JOB Count for host "+hostname+":"+monjobcount+". Total job instances A:"+totact+" Jq:"+totJobq+" Oq:"+totOutq);            		
    		// Keys are set only when at least one monitored job exists. With job monitoring off,
    		// jobdetails never runs, so the instance maps are stored as jobdetails; with it on,
    		// they go under monjobinstancedetails, which applyThreshold_AS400 merges later, and
    		// the number list lets jobdetails skip them.
    		if (monjobcount > 0){
    			data.put("monjobdetails", monJobList); //summary table
    			if(!isJobEnabled){
	    			data.put("jobdetails", jobInstanceList); // instance table
    			}else{
    				data.put("monjobinstancedetails", jobInstanceList); // instance table
    				data.put("monjobinstancelist",monJobInstances);
    			}
    		}
    		try {
    			if(joblist != null){
    				joblist.close();
    			}
    		}catch(Exception e){
    			AMLog.debug("AS400 DataCollector : Problem in closing job list in monitored jobs for AS400 server : "+data.get("hostname")+" resourceid "+data.get("resourceid")+" due to error : "+ e.getMessage());
    		}
    		try{
    			// The batch is executed only when at least one summary row was added; jobs with a
    			// resource id of -1 add none.
    			if(jobsProcessed > 0 ){
    				long l1 = System.currentTimeMillis();
        			AMConnectionPool.executeBatch(batchInsertStatement);
        			AMLog.debug("AS400 DataCollector : Executed batch Statements - mon jobs for AS400 server : "+data.get("hostname")+" resourceid "+data.get("resourceid")+" in "+(System.currentTimeMillis() - l1)+"ms");
    			}
    		}catch (Exception exp) {
    			AMLog.debug("AS400 DataCollector : Problem in Executing batch Statements - mon jobs for AS400 server : "+data.get("hostname")+" resourceid "+data.get("resourceid")+" due to error : "+ exp.getMessage());
    			exp.printStackTrace();
    		}
    	}catch (Exception e) {
    		AMLog.debug("AS400 DataCollector : Problem in collecting Monitored Job Details for AS400 server : "+data.get("hostname")+" resourceid "+data.get("resourceid")+" due to error : "+e.getMessage());
    		e.printStackTrace();
    		return data;
    	}finally {
            as400.disconnectAllServices();
            AMConnectionPool.closeResultSetandPrepStmt(rs, batchInsertStatement);
        }
        return data;
    }

    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }


    public Map<String,Object> jobCounts(AS400 as400, Map<String,Object> data){

        //Counts for job status
        try {
            // Counts active jobs for each of eight type letters, with one JobList per letter.
            // Every count has its own try, so a failed list leaves that count at 0 while the
            // others still run. getLength gives each count without fetching the jobs.
            int Autostartc=0,Batchc=0,Interactivec=0,Subsystemc=0,Spoolrdrc=0,Systemc=0,Spoolwrtc=0,Scpfsysc=0;
            try {
                long t2 = System.currentTimeMillis();
               JobList joblist=new JobList(as400);
                joblist.clearJobSelectionCriteria();		
              // criteria 5, 6 and 7 are job status flags, criterion 4 is the job type
              joblist.addJobSelectionCriteria(5, Boolean.TRUE);
				joblist.addJobSelectionCriteria(6, Boolean.FALSE);
				joblist.addJobSelectionCriteria(7, Boolean.FALSE);
				joblist.addJobSelectionCriteria(4, "B");
                Batchc=joblist.getLength();
                joblist.close();
                long tj = System.currentTimeMillis() - t2;
                AMLog.info("AS400 DataCollector : Time taken to get batch jobs count running currently " + tj + " ms");
            } catch (Exception exp) {exp.printStackTrace();
                AMLog.debug("AS400 DataCollector : Problem while getting Batch jobs count for AS400 server : " +
                        data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error : " + exp.getMessage());
            }

            try {
                long t2 = System.currentTimeMillis();
             JobList joblist=new JobList(as400);
          
                joblist.clearJobSelectionCriteria();		
	              joblist.addJobSelectionCriteria(5, Boolean.TRUE);
					joblist.addJobSelectionCriteria(6, Boolean.FALSE);
					joblist.addJobSelectionCriteria(7, Boolean.FALSE);
					joblist.addJobSelectionCriteria(4, "M");
                Subsystemc=joblist.getLength();
                joblist.close();
                long tj = System.currentTimeMillis() - t2;
                AMLog.info("AS400 DataCollector : Time taken to get subsystem jobs count running currently " + tj + " ms");
            } catch (Exception exp) {exp.printStackTrace();
            	AMLog.debug("AS400 DataCollector : Problem while getting Subsystem jobs count for AS400 server : " +
                        data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error : " + exp.getMessage());
            }

            try {
                long t2 = System.currentTimeMillis();
   JobList joblist=new JobList(as400);
   joblist.clearJobSelectionCriteria();		
   joblist.addJobSelectionCriteria(5, Boolean.TRUE);
	joblist.addJobSelectionCriteria(6, Boolean.FALSE);
	joblist.addJobSelectionCriteria(7, Boolean.FALSE);
	joblist.addJobSelectionCriteria(4, "I");
                Interactivec=joblist.getLength();
                joblist.close();
                long tj = System.currentTimeMillis() - t2;
                AMLog.info("AS400 DataCollector : Time taken to get Interactive jobs count running currently " + tj + " ms");
            } catch (Exception exp) {exp.printStackTrace();
                AMLog.debug("AS400 DataCollector : Problem while getting Interactive jobs count for AS400 server : " +
                        data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error : " + exp.getMessage());
            }

            try {
                long t2 = System.currentTimeMillis();
               JobList joblist=new JobList(as400);
          joblist.clearJobSelectionCriteria();		
	              joblist.addJobSelectionCriteria(5, Boolean.TRUE);
					joblist.addJobSelectionCriteria(6, Boolean.FALSE);
					joblist.addJobSelectionCriteria(7, Boolean.FALSE);
					joblist.addJobSelectionCriteria(4, "A");
                Autostartc=joblist.getLength();
                joblist.close();
                long tj = System.currentTimeMillis() - t2;
                AMLog.info("AS400 DataCollector : Time taken to get Autostart jobs count running currently " + tj + " ms");
            } catch (Exception exp) {exp.printStackTrace();
                AMLog.debug("AS400 DataCollector : Problem while getting Autostart jobs count for AS400 server : " +
                        data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error : " + exp.getMessage());
            }

            try {
                long t2 = System.currentTimeMillis();
              JobList joblist=new JobList(as400);
               joblist.clearJobSelectionCriteria();		
		              joblist.addJobSelectionCriteria(5, Boolean.TRUE);
						joblist.addJobSelectionCriteria(6, Boolean.FALSE);
						joblist.addJobSelectionCriteria(7, Boolean.FALSE);
						joblist.addJobSelectionCriteria(4, "W");
                Spoolwrtc=joblist.getLength();
                joblist.close();
                long tj = System.currentTimeMillis() - t2;
                AMLog.info("AS400 DataCollector : Time taken to get Spooled writer jobs count running currently " + tj + " ms");
            } catch (Exception exp) {exp.printStackTrace();
                AMLog.debug("AS400 DataCollector : Problem while getting Spooled writer jobs count for AS400 server : " +
                        data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error : " + exp.getMessage());
            }

            try {
                long t2 = System.currentTimeMillis();
               JobList joblist=new JobList(as400);
                joblist.clearJobSelectionCriteria();		
	              joblist.addJobSelectionCriteria(5, Boolean.TRUE);
					joblist.addJobSelectionCriteria(6, Boolean.FALSE);
					joblist.addJobSelectionCriteria(7, Boolean.FALSE);
					joblist.addJobSelectionCriteria(4, "R");
                Spoolrdrc = joblist.getLength();
                joblist.close();
                long tj = System.currentTimeMillis() - t2;
                AMLog.info("AS400 DataCollector : Time taken to get spooled reader jobs count running currently " + tj + " ms");
            } catch (Exception exp) {exp.printStackTrace();
                AMLog.debug("AS400 DataCollector : Problem while getting Spooled Reader jobs count for AS400 server : " +
                        data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error : " + exp.getMessage());
            }

            try {
                long t2 = System.currentTimeMillis();
              JobList joblist=new JobList(as400);
            joblist.clearJobSelectionCriteria();		
              joblist.addJobSelectionCriteria(5, Boolean.TRUE);
				joblist.addJobSelectionCriteria(6, Boolean.FALSE);
				joblist.addJobSelectionCriteria(7, Boolean.FALSE);
				joblist.addJobSelectionCriteria(4, "S");
                Systemc = joblist.getLength();
                joblist.close();
                long tj = System.currentTimeMillis() - t2;
                AMLog.info("AS400 DataCollector : Time taken to get system jobs count running currently " + tj + " ms");
            } catch (Exception exp) {exp.printStackTrace();
                AMLog.debug("AS400 DataCollector : Problem while getting System jobs count for AS400 server : " +
                        data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error : " + exp.getMessage());
            }

            try {
                long t2 = System.currentTimeMillis();
               JobList joblist=new JobList(as400);
            joblist.clearJobSelectionCriteria();		
              joblist.addJobSelectionCriteria(5, Boolean.TRUE);
				joblist.addJobSelectionCriteria(6, Boolean.FALSE);
				joblist.addJobSelectionCriteria(7, Boolean.FALSE);
				joblist.addJobSelectionCriteria(4, "X");
                Scpfsysc=joblist.getLength();
                joblist.close();
                long tj = System.currentTimeMillis() - t2;
                AMLog.info("AS400 DataCollector : Time taken to get Scpf jobs count running currently " + tj + " ms");
            } catch (Exception exp) {exp.printStackTrace();
                AMLog.debug("AS400 DataCollector : Problem while getting Scpf jobs count for AS400 server : " +
                        data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error : " + exp.getMessage());
            }

            //Inserting values to map
            data.put("Autostartc", Autostartc);
            // These key names, including spoolrdc, splwr and spfsys, must match what insertquery
            // reads for AM_AS400_JOBTYPES: W feeds splwr, R feeds spoolrdc and X feeds spfsys.
            data.put("Batchc",Batchc);
            data.put("Interactivec",Interactivec);
            data.put("Subsystemc",Subsystemc);

            data.put("spoolrdc",Spoolrdrc);
            data.put("Systemc",Systemc);
            data.put("splwr",Spoolwrtc);
            data.put("spfsys",Scpfsysc);
        }catch (Exception exp){exp.printStackTrace();
        }finally
        {
            as400.disconnectAllServices();						
        }return data;
    }


    /**
     * Reads up to messagesLimit messages from each configured queue, newest first, cleans the text
     * and stores every message as a map under messagequeue. applyThreshold_AS400 later decides
     * which messages are new and writes the rows. AS400Exception messages from failing queues are
     * joined and reported once at the end.
     */
    public Map<String, Object> messagequeue(AS400 as400, Map<String, Object> data, long collectionTime1, Map as400Props, ArrayList<String> toinsertbat) {
        List<Map<String, Object>> a=new ArrayList<Map<String,Object>>();//to store the values of messagequeue
        int msgcount=0,msgLimit=1;
        String hostname=data.get("hostname").toString();
        Integer resid= (Integer) data.get("resourceid");
        // The index is the type number returned by getType; empty entries are types given no
        // label. A type past the end of the array throws, and the per-queue catch handles it,
        // dropping the rest of that queue.
        String[] messagetype=new String[]{"", "Completion", "Diagnostic", "", "Informational", "Inquiry", "Senders copy", "", "Request", "", "Request with prompting", "", "", "", "Notify","Escape","","","","","","Reply not validity checked","Reply validity checked","Reply message default used","Reply system default used","Reply from system reply list"};
        // This pattern is the text stored in AM_AS400_MESSAGES.DATE and parsed back by
        // applyThreshold_AS400, so both places must use the same pattern.
        SimpleDateFormat ft = new SimpleDateFormat ("dd/MM/yy' 'HH:mm:ss");
        Pattern ctrlPattern = Pattern.compile("\\p{Cntrl}"); // Control chars pattern
        try {
            //Method to retrive messages from message queue
            QueuedMessage msgArr[] =null;
            String[] msgQueues = null;
            String msgTextMesgQ = "";
            String msgStartEnd = "";
            try {
                // A failure in either property, such as a missing messageQueue making split throw,
                // falls back to the QSYSOPR queue alone. The limit keeps any value already parsed,
                // or 1.
                String msgQ = (String) as400Props.get("messageQueue");
                msgLimit = Integer.parseInt(as400Props.get("messagesLimit").toString());
                msgQueues = msgQ.split(","); // String array, each element is text
            }catch(Exception e){
                msgQueues = new String[]{"/QSYS.LIB/QSYSOPR.MSGQ"};
                e.printStackTrace();
            }

            for (String msgQueue : msgQueues) {
                try {
                    MessageQueue mq = new MessageQueue(as400);
                    mq.setPath(msgQueue); //messageQueue
                    mq.setListDirection(false);     // in getMessages() First message in the queue/list is the most recent message, Last message is the least recent.
                    // getMessages(0, msgLimit) takes at most msgLimit messages from the start of
                    // the list, which with the list direction set above are the newest.
                    msgArr = mq.getMessages(0, msgLimit);   //msgLimit is MessageLimit which takes the message count
                    AMLog.debug("AS400 DataCollector : Message queue "+msgQueue+" length for host "+hostname + ":" + msgArr.length + "(" + mq.getLength() +")");
                    mq.close();
                    for (QueuedMessage msg : msgArr) {
                        Map<String, Object> p = new HashMap<String, Object>();
                        Calendar cal = msg.getDate();
                        // msgcount runs across all queues, so message IDs stay unique in the
                        // combined list.
                        msgcount++;
                        String msgid = "", type = "",date = "",defReply = "";
                        String alertOpt = "",curUser="",fromJob = "",fromPgm = "",rplySts = "",fName = "";
                        int severity = 0;
                        p.put("ID", msgcount);
                        msgid = msg.getID();
                        p.put("MSG_ID", msgid);
                        severity = msg.getSeverity();
                        p.put("SEVERITY", severity);
                        type = messagetype[msg.getType()];
                        p.put("TYPE", type);
                        String mesg = msg.getText();
                        try {
                            // Quotes become spaces and control characters become spaces so the
                            // text fits on one line. A null text throws here, which is only
                            // logged, and the text is then stored as it was.
                            mesg = mesg.replaceAll("'", " ");//replace single quotes with spaces
                            Matcher matcher = ctrlPattern.matcher(mesg); // Eliminating control characters in the message
                            mesg = matcher.replaceAll(" "); // insert space whenever it encounters a control char.
                        } catch (Exception e) {
                            AMLog.debug("AS400 DataCollector : Problem while removing unwanted chars for message: " + mesg + " for host " + hostname + " due to " + e.getMessage());
                        }
                        p.put("MESSAGE", mesg);
                        // Formatted with the pattern that applyThreshold_AS400 parses back, so
                        // each message's DATE can be compared with the latest stored one.
                        date = ft.format(cal.getTime());
                        p.put("DATE", date);
                        defReply = msg.getDefaultReply();
                        p.put("DEFREPLY", defReply);
                        alertOpt = msg.getAlertOption();
                        p.put("ALERTOPTION", alertOpt);
                        curUser = msg.getCurrentUser();
                        p.put("CURRENTUSER", curUser);
                        fromJob = msg.getFromJobNumber();
                        p.put("FROMJOBNUM", fromJob);
                        fromPgm = msg.getFromProgram();
                        p.put("FROMPGM", fromPgm);

                        p.put("MSG_QUEUE", msgQueue); // message queue for the message record

                        rplySts = msg.getReplyStatus();
                        p.put("REPLYSTATUS", rplySts);
                        fName = msg.getFileName();
                        p.put("FILENAME", fName);

                        String mesgh = msg.getHelp();
                        try {
                            mesgh = mesgh.replaceAll("'", " ");//replace single quotes with spaces
                            Matcher matcher = ctrlPattern.matcher(mesgh); // Eliminating control characters in the message help
                            mesgh = matcher.replaceAll(" "); // insert space whenever it encounters a control char.
                        } catch (Exception e) {
                            AMLog.debug("AS400 DataCollector : Problem while removing unwanted chars for message help: " + mesgh + " for host " + hostname + " due to " + e.getMessage());
                        }
                        p.put("MSGHELP", mesgh);

                        // msgStartEnd only feeds the debug log line after the loop.
                        if(msgcount==1||msgcount==msgArr.length){
                            msgStartEnd = msgStartEnd.isEmpty() ? "Msgs From "+date : (msgStartEnd + " to " + date);
                        }
                        a.add(p);
                    }// end of message object for loop

                }catch(AS400Exception nomq){
                    // AS400Exception text is collected per failed queue with a # prefix. At the
                    // end the first # is removed, so failures A and B give A# B.
                    msgTextMesgQ = msgTextMesgQ + "# " + nomq.getMessage();
                    nomq.printStackTrace();
                }catch (Exception exp){
                    exp.printStackTrace();
                }
            } // iterating each message queue
            AMLog.debug("AS400 DataCollector : MSG Count for host "+hostname+":"+msgcount+" for resourceid "+resid+". "+msgStartEnd);
            data.put("messagequeue", a);

            // Reported only when at least one queue failed with AS400Exception.
            if(!msgTextMesgQ.isEmpty()){
                Constants.updateMessages(resid, 1, "as400_messages", msgTextMesgQ.replaceFirst("# ", ""), collectionTime1);
            }

        }catch (Exception e) {
            AMLog.debug("AS400 DataCollector : Problem in collecting Message Queue for AS400 server : " +
                    data.get("hostname") + "due to error : " + e.getMessage());
            e.printStackTrace();
        }finally
        {
            as400.disconnectAllServices();
        }return data;
    }



    /**
     * The same collection as messagequeue, but only messages that need a reply, plus sender copies
     * of such messages, are selected. It fills the same messagequeue key, so the message
     * thresholds and rows treat both paths alike.
     */
    public Map<String, Object> messageNeedReply(AS400 as400, Map<String, Object> data, long collectionTime1, Map as400Props, ArrayList<String> toinsertbat) {
        List<Map<String, Object>> a=new ArrayList<Map<String,Object>>();//to store the values of messagequeue
        int msgcount=0,msgLimit=1;
        String hostname=data.get("hostname").toString();
        Integer resid= (Integer) data.get("resourceid");
        String[] messagetype=new String[]{"", "Completion", "Diagnostic", "", "Informational", "Inquiry", "Senders copy", "", "Request", "", "Request with prompting", "", "", "", "Notify","Escape","","","","","","Reply not validity checked","Reply validity checked","Reply message default used","Reply system default used","Reply from system reply list"};
        SimpleDateFormat ft = new SimpleDateFormat ("dd/MM/yy' 'HH:mm:ss");
        Pattern ctrlPattern = Pattern.compile("\\p{Cntrl}"); // Control chars pattern
        try {
            //Method to retrive messages from message queue
            QueuedMessage msgArr[] =null;
            String[] msgQueues = null;
            String msgTextMesgQ = "";
            String msgStartEnd = "";
            try {
                String msgQ = (String) as400Props.get("messageQueue");
                msgLimit = Integer.parseInt(as400Props.get("messagesLimit").toString());
                msgQueues = msgQ.split(","); // String array, each element is text
            }catch(Exception e){
                msgQueues = new String[]{"/QSYS.LIB/QSYSOPR.MSGQ"};
                e.printStackTrace();
            }

            for (String msgQueue : msgQueues) {
                // Reset per queue, so a failed queue is skipped by the null check below instead of
                // reusing the previous queue's messages.
                msgArr = null;
                try {
                    MessageQueue mq = new MessageQueue(as400);
                    mq.setPath(msgQueue); //messageQueue
                    mq.setListDirection(false);// in getMessages() First message in the queue/list is the most recent message, Last message is the least recent.
                    mq.setSelectMessagesNeedReply(true); // Select only messages that need a reply
                    mq.setSelectMessagesNoNeedReply(false); // Unselect all messages not needing a reply
                    mq.setSelectSendersCopyMessagesNeedReply(true); // Select the displaying of the sender's copy of messages needing a reply
                    msgArr = mq.getMessages(0, msgLimit);   //msgLimit is MessageLimit which takes the message count
                    AMLog.debug("AS400 DataCollector : Message queue "+msgQueue+" length for host "+hostname + ":" + msgArr.length + "(" + mq.getLength()+")");
                    mq.close();
                }catch (AS400Exception nomq){
                    // Here each AS400Exception is also reported at once with the text collected so
                    // far, leading # included, before the final report after the loop.
                    msgTextMesgQ = msgTextMesgQ + "# " + nomq.getMessage();
                    Constants.updateMessages(resid, 1, "as400_messages", msgTextMesgQ, collectionTime1);
                    nomq.printStackTrace();
                }catch (Exception exp){
                    exp.printStackTrace();
                }
                if (msgArr == null) {
                    continue;
                }
                for (QueuedMessage msg : msgArr) {
                    Map<String, Object> p = new HashMap<String, Object>();
                    Calendar cal = msg.getDate();
                    msgcount++;
                    String msgid = "",type = "",date = "",defReply = "";
                    String alertOpt = "",curUser="",fromJob = "",fromPgm = "",rplySts = "",fName = "";
                    int severity = 0;
                    p.put("ID", msgcount);
                    msgid = msg.getID();
                    p.put("MSG_ID", msgid);
                    severity = msg.getSeverity();
                    p.put("SEVERITY", severity);
                    type = messagetype[msg.getType()];
                    p.put("TYPE", type);
                    String mesg = msg.getText();
                    try {
                        mesg = mesg.replaceAll("'", " ");//replace single quotes with spaces
                        Matcher matcher = ctrlPattern.matcher(mesg); // Eliminating control characters in the message
                        mesg = matcher.replaceAll(" "); // insert space whenever it encounters a control char.
                    } catch (Exception e) {
                        AMLog.debug("AS400 DataCollector : Problem while removing unwanted chars for messageneedreply: " + mesg + " for host " + hostname + " due to " + e.getMessage());
                    }
                    p.put("MESSAGE", mesg);
                    date = ft.format(cal.getTime());
                    p.put("DATE", date);
                    defReply = msg.getDefaultReply();
                    p.put("DEFREPLY", defReply);

                    alertOpt = msg.getAlertOption();
                    p.put("ALERTOPTION", alertOpt);
                    curUser = msg.getCurrentUser();
                    p.put("CURRENTUSER", curUser);
                    fromJob = msg.getFromJobNumber();
                    p.put("FROMJOBNUM", fromJob);
                    fromPgm = msg.getFromProgram();
                    p.put("FROMPGM", fromPgm);

                    p.put("MSG_QUEUE", msgQueue); // message queue for the message record

                    rplySts = msg.getReplyStatus();
                    p.put("REPLYSTATUS", rplySts);
                    fName = msg.getFileName();
                    p.put("FILENAME", fName);

                    String mesgh = msg.getHelp();
                    try {
                        mesgh = mesgh.replaceAll("'", " ");//replace single quotes with spaces
                        Matcher matcher = ctrlPattern.matcher(mesgh); // Eliminating control characters in the message help
                        mesgh = matcher.replaceAll(" "); // insert space whenever it encounters a control char.
                    } catch (Exception e) {
                        AMLog.debug("AS400 DataCollector : Problem while removing unwanted chars for messageneedreply help: " + mesgh + " for host " + hostname + " due to " + e.getMessage());
                    }
                    p.put("MSGHELP", mesgh);

                    if(msgcount==1||msgcount==msgArr.length){
                        msgStartEnd = msgStartEnd.isEmpty() ? "Msgs From "+date : (msgStartEnd + " to " + date);
                    }
                    a.add(p);
                }// end of message object for loop
            } // iterating each message queue
            AMLog.debug("AS400 DataCollector : MSG(Need Reply) Count for host "+hostname+":"+msgcount+" for resourceid "+resid+". "+msgStartEnd);
            data.put("messagequeue", a);
            if(!msgTextMesgQ.isEmpty()){
                Constants.updateMessages(resid, 1, "as400_messages", msgTextMesgQ.replaceFirst("# ", ""), collectionTime1);
            }

        }catch (Exception e) {
            AMLog.debug("AS400 DataCollector : Problem in collecting Message Need Reply for AS400 server : " +
                    data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error : " + e.getMessage());
            e.printStackTrace();
        }finally
        {
            as400.disconnectAllServices();
        }return data;
    }
	
	/**
	   * Gets the subsystem details from the host
	*/
	public Map<String, Object> subsystem(AS400 as400, Map<String,Object> data, long collectionTime1, Map as400Props, ArrayList<String> toinsertbat) {
		// Lists all subsystems, keeps the first subsysLimit of them, and stores each as a map
		// under subsystem plus an AM_AS400_SUBSYSTEM insert in toinsertbat. Each field is read in
		// its own try, so one unreadable field gets a fallback while the rest of the row is kept.
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		int subcount = 0;
		Map<String, Object> row = null;
		int subsysLimit = 1;
		try
		{
			String hostname = (String)data.get("hostname");
			try
			{
				// On a missing or unparsable subsysLimit the limit stays 1, so only the first
				// subsystem is kept.
				subsysLimit = Integer.parseInt(as400Props.get("subsysLimit").toString());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			Subsystem subList[] = Subsystem.listAllSubsystems(as400);
			AMLog.debug("AS400 DataCollector : Subsystem length for host "+ hostname + ":"+subList.length);
			for (Subsystem sbs:subList)
			{
				// The check runs before subcount grows, so exactly subsysLimit subsystems are
				// processed. A limit of 0 keeps none, and a negative limit never matches, so all
				// are kept.
				if(subcount == subsysLimit)
				{
					break;
				}
				int cur = 0,max=0;
				try
				{
					// A failed refresh is only logged; the getters then return whatever the object
					// already holds.
					sbs.refresh();//to get updated details 
				}
				catch(Exception e)
				{
					AMLog.debug("AS400 DataCollector : Problem while refreshing Subsystem "+ sbs.getName()+" for AS400 server : "+data.get("hostname")+ " due to Error:"+e.getMessage());
				}
				String status="", name="", lib="";
				row = new HashMap<String, Object>();
				subcount++;
				row.put("ID", subcount);
				try{
					name = sbs.getName();
					row.put("SUBNAME", name);
				}catch(Exception e){
					name = "-";
					row.put("SUBNAME", name);
				}
				try{
					lib = sbs.getLibrary();
					row.put("SUBLIBRARY",lib);
				}catch(Exception e){
					// The library fallback is an underscore, unlike the dashes used for the other
					// text fields.
					lib = "_";
					row.put("SUBLIBRARY",lib);
				}
				try
				{
					// Negative counts are stored as 0, both in the map and in the insert.
					cur = sbs.getCurrentActiveJobs();
					if( cur < 0)
					{
						cur=0;
						row.put("ACTIVE_JOBS",cur);
					}else{
						row.put("ACTIVE_JOBS", cur);
					}
				}catch(Exception e){
					cur=0;
					row.put("ACTIVE_JOBS", 0);
				}
				try
				{
					// TOTAL_STORAGE holds the maximum active jobs value; applyThreshold_AS400 and
					// the subsystem summary read it under this key.
					max = sbs.getMaximumActiveJobs();
					if( max < 0)
					{
						max=0;
						row.put("TOTAL_STORAGE",max);
					}else{
						row.put("TOTAL_STORAGE", max);
					}
				}catch(Exception e)
				{
					max =0;
					row.put("TOTAL_STORAGE", max);
				}
				try{
					status = sbs.getStatus();
					// A null or empty status becomes -, so the later comparisons with *ACTIVE and
					// *INACTIVE never see null.
					if(status==null || status.isEmpty())
						status="-";
					row.put("STATUS", status);
				}catch(Exception e)
				{
					status="-";
					row.put("STATUS",status);
				}
				rows.add(row);

				// Name, library and status go through quoteLiteral so embedded quotes are doubled.
				String SqlStringForDbm = "insert into AM_AS400_SUBSYSTEM values("+data.get("resourceid")+","+subcount+",'"+quoteLiteral(name)+"','"+quoteLiteral(lib)+"',"+cur+","+max+",'"+quoteLiteral(status)+"',"+collectionTime1+")";
				toinsertbat.add(SqlStringForDbm);
			}
			AMLog.debug("AS400 DataCollector : SUBSYSTEM Count for host "+ hostname + ":"+subcount);
			data.put("subsystem",rows);
		}
		catch(Exception e)
		{
			AMLog.debug("AS400 DataCollector : Problem in collecting Subsystem Values for AS400 server : "+data.get("hostname")+  " resourceid "+data.get("resourceid")+" due to error : "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			as400.disconnectAllServices();
		}
		return data;
	}

	/**
	   * Gets the Monitored subsystem details from the host
	*/
	public Map<String, Object> monSubsystem(AS400 as400, Map<String,Object> data, long collectionTime1, ArrayList<String> toinsertbat) {
		// For each monitored subsystem resource, checks that it exists on the server, sets its
		// 2833 availability, refreshes its RCA and, when it exists, stores a summary map and
		// queues an update of its AM_AS400_SUBSYSTEMMONITORING row. The maps go under monsubsystem
		// for applyThreshold_AS400.
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Integer resid = (Integer)data.get("resourceid");
		AMThresholdApplier apply = new AMThresholdApplier();
		int subcount = 0;
		Map<String, Object> row = null;
		ResultSet rs = null;
		try
		{
			String hostname = (String)data.get("hostname");
			HashMap<Integer, Map <String, String>> monSubs = new HashMap<Integer, Map <String, String>>();
			String query = "select DISTINCT(mo.RESOURCENAME),mo.DISPLAYNAME,mo.RESOURCEID from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo "
					+"where mo.RESOURCEID=pcm.CHILDID and mo.TYPE='AS400_Subsystem' and pcm.PARENTID="+resid;
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				subcount++;
				Map<String, String> subsystem = new HashMap<String, String>();
				subsystem.put("RESOURCENAME", rs.getString("RESOURCENAME"));
				subsystem.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				subsystem.put("RESOURCEID", rs.getString("RESOURCEID"));
				subsystem.put("ID", subcount+"");
				monSubs.put(subcount, subsystem);
			}
			AMConnectionPool.closeStatement(rs);
			//Iterate the Monitored subsystems
			for(Map<String, String> monSub : monSubs.values())
			{
				String[] subResName = new String[2];
				String subname="",libname="", toRemove="-", subsystem_name="";
				int subsystemrid=0;
				//resname is concatenation of subname and library
				subsystem_name = monSub.get("RESOURCENAME");
				try
				{
					String marker=":SUBSYSTEM-",remainder="";
					// Everything after :SUBSYSTEM- is split on the first - only:
					// host:SUBSYSTEM-QBATCH-QSYS gives QBATCH and QSYS, and a library containing -
					// stays whole.
					remainder = subsystem_name.substring(subsystem_name.indexOf(marker)+marker.length())+"";
					subResName = remainder.split(toRemove,2);	
				}catch(Exception e){
					subResName = new String[]{"SUBSYSTEM","LIBRARY"};
					AMLog.debug("AS400 DataCollector :  Problem while getting subsystem details by splitting the res name for subsystem : "+subsystem_name+ " Resource id : "+data.get("resourceid")+" due to error : "+e.getMessage()+".So setting default "+subResName[0]);
				}
				subname = subResName[0];
				libname = subResName[1];

				subsystemrid = Integer.parseInt(monSub.get("RESOURCEID"));
				// The Subsystem object is built from the parsed library and name; no server call
				// happens until exists() below.
				Subsystem sbs = new Subsystem(as400,libname, subname);
				boolean isExists = true;
				try
				{
					// An existing subsystem gets 1L and a missing one 0L. If exists() throws,
					// isExists keeps its initial true, so the row is still attempted below; AS400,
					// security and not-found errors also send 0L with the error text.
					isExists = sbs.exists();
					if(isExists)
					{
						//Monitored subsystem exists in iseries
						apply.applyThreshold(subsystemrid, 2833, 1L, collectionTime1);
					}
					else
					{
						//Monitored subsystem does not exist in iseries. So applying the threshold to state as exception
						apply.applyThreshold(subsystemrid, 2833, 0L, collectionTime1);
						AMLog.debug("AS400 DataCollector : The Monitored subsystem not exists for host "+data.get("hostname")+ " : "+subsystemrid+" . So considering the subsystem as ended");
					}
				}
				catch(Exception e)
				{
					AMLog.debug("AS400 DataCollector : Problem in retrieving Subsystem Details of the Monitored subsystem for host "+data.get("hostname")+ " : "+subsystemrid+ " due to Error: "+e.getMessage());
					if(e instanceof AS400Exception || e instanceof AS400SecurityException || e instanceof ObjectDoesNotExistException)
					{
						apply.applyThreshold(subsystemrid, 2833, 0L, collectionTime1,"Error:"+e.getMessage());

					}else{
						e.printStackTrace();
					}
				}
				//Apply the RCA
				AMRCAnalyser analyser = new AMRCAnalyser();
				// The RCA is refreshed for every monitored subsystem, present or not, so its
				// health follows the availability set above.
				analyser.applyRCA(subsystemrid,2828,collectionTime1);

				subcount++;
				if(isExists)
				{
					try
					{
						sbs.refresh();//to get updated details 
					}
					catch(Exception e)
					{
						AMLog.debug("AS400 DataCollector : Problem while refreshing Subsystem "+ subsystem_name+" for AS400 server : "+data.get("hostname")+ "Error:"+e.getMessage());
					}
					String sts="", name="";
					int cur = 0,max=0;
					row = new HashMap<String, Object>();
					row.put("ID", subcount);
					try{
						name = sbs.getName();
						row.put("SUBNAME", name);
					}catch(Exception e){
						row.put("SUBNAME", "-");
					}
					try{
						row.put("SUBLIBRARY",sbs.getLibrary());
					}catch(Exception e){
						row.put("SUBLIBRARY","-");
					}
					try
					{
						cur = sbs.getCurrentActiveJobs();
						if( cur < 0)
						{
							row.put("ACTIVE_JOBS",0);
						}else{
							row.put("ACTIVE_JOBS", cur);
						}
					}catch(Exception e){
						cur=0;
						row.put("ACTIVE_JOBS", 0);
					}
					try
					{
						max = sbs.getMaximumActiveJobs();
						if( max < 0)
						{
							max=0;
							row.put("TOTAL_STORAGE",0);
						}else{
							row.put("TOTAL_STORAGE", max);
						}
					}catch(Exception e)
					{
						max =0;
						row.put("TOTAL_STORAGE", 0);
					}
					try{
						sts = sbs.getStatus();
						if(sts==null || sts.isEmpty())
							sts="-";
						row.put("STATUS", sts);
					}catch(Exception e)
					{
						sts="-";
						row.put("STATUS",sts);
					}
					rows.add(row);

					if(subsystemrid!=-1)
					{
						// An update rather than an insert: each monitored subsystem keeps one row,
						// keyed by its own resource id, and deletequery does not clear this table.
						String SqlStringForDbm = "update AM_AS400_SUBSYSTEMMONITORING set ACTIVE_JOBS "+" = "+cur+" , TOTAL_STORAGE = "+max+
									", STATUS ='"+quoteLiteral(sts)+"', COLLECTIONTIME = "+collectionTime1+" where RESOURCEID = "+subsystemrid+"";
						toinsertbat.add(SqlStringForDbm);
					}
				}
			}
			AMLog.debug("AS400 DataCollector : Monitored SUBSYSTEM Count for host "+ hostname + ":"+subcount);
			if(subcount > 0)
				data.put("monsubsystem",rows);
		}
		catch(Exception e)
		{
			AMLog.debug("AS400 DataCollector : Problem in collecting Subsystem Values for AS400 server : "+data.get("hostname")+  " resourceid "+data.get("resourceid")+" due to error : "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			as400.disconnectAllServices();
			AMConnectionPool.closeStatement(rs);
		}
		return data;
	}

	
	/**
	   * Gets the Spooled file details from the host
	*/
	public Map<String, Object> spooledfile(AS400 as400, Map<String,Object> data, long collectionTime1, Map as400Props, ArrayList<String> toinsertbat) {
		// Lists spooled files created since about the newest one stored by the previous poll,
		// sorted and capped at spoolLimit, and stores each as a map under spooledfile with an
		// AM_AS400_SPOOL insert in toinsertbat.
		int splcount = 0, spoolLimit=1;
		Map<String, Object> row = null;
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		SpooledFileOpenList list = null;
		SimpleDateFormat ft = new SimpleDateFormat ("dd/MM/yy' 'HH:mm:ss");
		Calendar lastTime = Calendar.getInstance();
		// Stays false when no rows or no parsable dates exist, and the list is then not filtered
		// by creation date.
		boolean lastMonTimeAvail = false;
		ResultSet rs =null;
		try
		{
			String hostname = (String)data.get("hostname");
			String lastSplDate ="";
			try
			{
				spoolLimit = Integer.parseInt(as400Props.get("spoolLimit").toString());

				// DATE_CREATED is day-first text, so the latest is found by parsing each, not by MAX
				String query = "select DATE_CREATED as DATE from AM_AS400_SPOOL where RESOURCEID = "+data.get("resourceid");
				rs = AMConnectionPool.executeQueryStmt(query);
				// These are the previous poll's rows, since deletequery and insertquery replace
				// them after this module. The newest date wins and one minute is taken off, so a
				// newest of 10:20:00 filters from 10:19:00 on that day, which also takes in files
				// created during that minute.
				while(rs.next()){
					String date = rs.getString("DATE");
					if(date!=null && (!lastMonTimeAvail || ft.parse(date).after(ft.parse(lastSplDate))))
					{
						lastSplDate = date;
						lastTime.setTime(ft.parse(lastSplDate));
						lastTime.add(Calendar.MINUTE, -1);
						lastMonTimeAvail = true;
					}
				}
			}
			catch(Exception e)
			{
				// A read or parse failure leaves the filter as found so far, or none.
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeStatement(rs);
			}
			list = new SpooledFileOpenList(as400);
			// *ALL lists the files of every user.
			list.setFilterUsers(new String[] {"*ALL"});
			if(lastMonTimeAvail)
				list.setFilterCreationDate(lastTime.getTime(), null);
			// Sort field 6 descending is set before open, and getItems below reads the list in
			// that order.
			list.addSortField( 6, false );
			list.open();
			list.setFormat ("OSPL0200");
			AMLog.debug("AS400 DataCollector : SpoolFile List for host "+ hostname + " filter starts from "+lastSplDate );
			// getItems(0, spoolLimit) takes at most spoolLimit items from the start of the sorted
			// list.
			Object[] items = list.getItems(0,spoolLimit);
			String splStartEnd = "";
			for (Object obj:items)
			{
				row = new HashMap<String, Object>();
				splcount++;
				SpooledFileListItem item = (SpooledFileListItem)obj;
				String			name=	"";
                String          jobName =  "";
                String          jobUser =  "";
                String          status  =  "";
                String          printerName = "";
                String 		   date="";
                int             number = 0;
                int             totPages = 0;
                name = item.getName ();
                number = item.getNumber ();
                jobName = item.getJobName ();
                String          jobNumber = item.getJobNumber ();
                jobUser = item.getJobUser ();
                status = item.getStatus ();
                totPages = item.getTotalPages ();
                printerName=item.getPrinterName();
			
				row.put("ID", splcount);
				row.put("NAME", name);
				row.put("NUMBER", number);
				row.put("JOB_NAME",jobName);
				row.put("JOB_NUMBER", jobNumber);
				row.put("JOB_OWNER", jobUser);
                row.put ("STATUS", status);
                row.put ("TOTAL_PAGES", totPages);
                row.put("PRINTER_NAME", printerName);
                // Formatted in the day-first form that the next poll parses back when it looks for
                // the newest stored date.
                date=ft.format (item.getCreationDate ());
                row.put("DATE_CREATED", date);
                if(splcount == 1 || splcount == items.length){
					splStartEnd = splStartEnd.isEmpty() ? "Spooled files created From "+date : splStartEnd+ " to "+ date ;
				}
				rows.add(row);

				// DATE_CREATED is written without escaping because the formatted date holds only
				// digits, slashes, a space and colons.
				String SqlStringForDbm = "insert into AM_AS400_SPOOL values("+data.get("resourceid")+","+splcount+",'"+quoteLiteral(name)+"',"+number+",'"+quoteLiteral(jobName)+"','"+quoteLiteral(jobNumber)+"','"+quoteLiteral(jobUser)+"','"+quoteLiteral(status)+"',"+totPages+","+collectionTime1+",'"+quoteLiteral(printerName)+"','"+row.get("DATE_CREATED")+"')";
				toinsertbat.add(SqlStringForDbm);
			}
			AMLog.debug("AS400 DataCollector : SPOOL Count for host "+ hostname + ":"+splcount +" for resourceid "+data.get("resourceid") +". "+splStartEnd);
			 
			data.put("spooledfile",rows);
		}
		catch(Exception e)
		{
			AMLog.debug("AS400 DataCollector : Problem in collecting Spooled file Values of spoolcount "+splcount+ " for AS400 server : "+data.get("hostname")+  " resourceid "+data.get("resourceid")+" due to error : "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// list is null when SpooledFileOpenList was not created; the exception raised by
				// this close is then only logged.
				list.close();
			}
			catch(Exception e)
			{
				AMLog.debug("AS400 DataCollector : Problem in closing spooledfileopenlist for AS400 server : "+data.get("hostname")+  " resourceid "+data.get("resourceid")+" due to error :"+e.getMessage());
			}
			as400.disconnectAllServices();
		}
		return data;
	}

	private static String quoteLiteral(String value)
	{
		// Same quote doubling as sqlText: it's becomes it''s, and null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Lists printers up to printerLimit, decodes their device status codes, stores each printer
	 * under printerdetails and queues an AM_AS400_PRINTER insert. An AS400Exception or any other
	 * failure returns data without the printerdetails key, and the printer thresholds are then
	 * skipped.
	 */
	public Map<String, Object> printerdetails(AS400 as400, Map<String,Object> data, long collectionTime1,Map as400Props,ArrayList<String> toinsertbat) {
		List<Map<String,Object>>     printers = new ArrayList<Map<String,Object>>();
		String hostname = data.get("hostname").toString();
		int pextcount = 0;
		int printerLimit = 1;
		PrinterList printerlist = null;
		try {
			try {
				printerLimit = Integer.parseInt(as400Props.get("printerLimit").toString());
			} catch(Exception e) {
				e.printStackTrace();
			}
			printerlist = new PrinterList(as400);
			// openSynchronously builds the whole list before getObjects below is used.
			printerlist.openSynchronously();
			// Numeric device status codes mapped to the labels shown and matched by the printer
			// status threshold; a code missing from this table gives null.
			java.util.HashMap<Integer,String> devsts = new java.util.HashMap<Integer,String>();
			devsts.put(new Integer(0), "VARIED OFF");
			devsts.put(new Integer(10), "VARY OFF PENDING");
			devsts.put(new Integer(20), "VARY ON PENDING");
			devsts.put(new Integer(30), "VARIED ON");
			devsts.put(new Integer(40),	"CONNECT PENDING");
			devsts.put(new Integer(60),	"ACTIVE");
			devsts.put(new Integer(66),	"ACTIVE WRITER");
			devsts.put(new Integer(70), "HELD");
			devsts.put(new Integer(75), "POWERED OFF");
			devsts.put(new Integer(80), "RECOVERY PENDING");
			devsts.put(new Integer(90), "RECOVERY CANCELED");
			devsts.put(new Integer(100), "FAILED");
			devsts.put(new Integer(106), "FAILED WRITER");
			devsts.put(new Integer(110), "BEING SERVICED");
			devsts.put(new Integer(111), "DAMAGED");
			devsts.put(new Integer(112), "LOCKED");
			devsts.put(new Integer(113), "UNKNOWN");
			AMLog.debug("AS400 DataCollector : Printer List length for host " + hostname + ":" + printerlist.size());
			Enumeration list = printerlist.getObjects();
			// pextcount is compared before each printer is read, so at most printerLimit printers
			// are read. A limit of 0 reads none, and a negative limit reads all.
			while (list.hasMoreElements() && (pextcount != printerLimit)) {
				Map<String,Object> p = new HashMap();
				pextcount++;
				String devName = "";
				String devClass = "";
				String devType = "";
				String status = "";
				String jobName = "";
				String jobNumber = "";
				String jobStatus = "";
				String startedBy = "";
				String splFileName = "";
				String oqName = "";
				String qsts = "";
				PrintObject printer = (PrintObject)list.nextElement();
                                // update() loads the printer's attributes before they are read.
                                // The output queue attribute below is read outside any try, so a
                                // failure there ends the whole list through the method's catch.
                                printer.update();
                                String print_output_queue = printer.getStringAttribute(-6);
				try {
					devName = printer.getStringAttribute(89);
					p.put("DEVICE_NAME", devName);
				} catch (Exception e) {
					devName = "-";
					p.put("DEVICE_NAME", "-");
				}
				try {
					// The integer status code is turned into a label through devsts.
					int dev_status = printer.getIntegerAttribute(199);
					status = devsts.get(new Integer(dev_status));
					p.put("STATUS", status);
				} catch (Exception e) {
					status = "-";
					p.put("STATUS", "-");
				}
				try {
					jobName = printer.getStringAttribute(121);
					p.put("JOB_NAME", jobName);
				} catch (Exception e) {
					jobName = "-";
					p.put("JOB_NAME", "-");
				}
				try {
					jobNumber = printer.getStringAttribute(122);
					p.put("JOB_NUMBER", jobNumber);
				} catch (Exception e) {
					// A missing job number stores 0, and the insert below also turns any non-digit
					// text into 0.
					jobNumber = "0";
					p.put("JOB_NUMBER", 0);
				}
				try {
					jobStatus = printer.getStringAttribute(123);
					p.put("JOB_STATUS", jobStatus);
				} catch (Exception e) {
					jobStatus = "-";
					p.put("JOB_STATUS", "-");
				}
				int totPages = 0;
				try {
					totPages = printer.getIntegerAttribute(111);
					p.put("TOTAL_PAGES", totPages);
				} catch (Exception e) {
					totPages = 0;
					p.put("TOTAL_PAGES", 0);
				}
				try {
					splFileName = printer.getStringAttribute(104);
					p.put("SPOOLED_FILE_NAME", splFileName);
				} catch (Exception e) {
					splFileName = "-";
					p.put("SPOOLED_FILE_NAME", "-");
				}
				int splfnum = 0;
				try {
					splfnum = printer.getIntegerAttribute(105);
					p.put("SPOOLED_FILE_NUMBER", splfnum);
				} catch (Exception e) {
					splfnum = 0;
					p.put("SPOOLED_FILE_NUMBER", 0);
				}
				int splfsz = 0;
				try {
					int splsz = printer.getIntegerAttribute(310);
					int splszmultiplier = printer
							.getIntegerAttribute(311);
					// SPOOLED_FILE_SIZE is the product of the two attributes; if either read
					// fails, 0 is stored.
					splfsz = splsz * splszmultiplier;
					p.put("SPOOLED_FILE_SIZE", splfsz);
				} catch (Exception e) {
					splfsz = 0;
					p.put("SPOOLED_FILE_SIZE", 0);
				}
				try {
					// Takes the last path part without its extension, so
					// /QSYS.LIB/QUSRSYS.LIB/PRT01.OUTQ gives PRT01. Text without / is kept whole.
					oqName = (print_output_queue.indexOf("/") != -1) ? print_output_queue.substring(print_output_queue.lastIndexOf("/") + 1,
							print_output_queue.lastIndexOf(".")) : print_output_queue;
					p.put("OUTPUT_QUEUE_NAME", oqName);
				} catch (Exception e) {
					oqName = "-";
					p.put("OUTPUT_QUEUE_NAME", "-");
				}
				try {
					qsts = printer.getStringAttribute(75);
					p.put("OUTPUT_QUEUE_STATUS", qsts);
				} catch (Exception e) {
					qsts = "-";
					p.put("OUTPUT_QUEUE_STATUS", "-");
				}
				try {
					devClass = printer.getStringAttribute(38);
					p.put("DEVICE_CLASS", devClass);
				} catch (Exception e) {
					devClass = "-";
					p.put("DEVICE_CLASS", "-");
				}
				try {
					devType = printer.getStringAttribute(65);
					p.put("DEVICE_TYPE", devType);
				} catch (Exception e) {
					devType = "-";
					p.put("DEVICE_TYPE", "-");
				}
				try {
					startedBy = printer.getStringAttribute(197);
					p.put("STARTED_BY", startedBy);
				} catch (Exception e) {
					startedBy = "-";
					p.put("STARTED_BY", "-");
				}
				printers.add(p);
				// The job number column is written unquoted, so only trimmed digit-only text is
				// used: 012345 is kept, while *N or empty text becomes 0.
				String jobNumberValue = (jobNumber != null && jobNumber.trim().matches("\\d+")) ? jobNumber.trim() : "0";
				String SqlStringForDbm = "insert into AM_AS400_PRINTER values(" + (data.get("resourceid")) + ",'"
						+ quoteLiteral(devName) + "','" + quoteLiteral(status) + "','" + quoteLiteral(jobName) + "'," + jobNumberValue + ",'" + quoteLiteral(jobStatus) + "',"
						+ totPages + ",'" + quoteLiteral(splFileName) + "'," + splfnum + "," + splfsz + ",'" + quoteLiteral(oqName) + "','" + quoteLiteral(qsts)
						+ "'," + collectionTime1 + ",'" + quoteLiteral(devClass) + "','" + quoteLiteral(devType) + "','" + quoteLiteral(startedBy) + "')";
				toinsertbat.add(SqlStringForDbm);
			}
			data.put("printerdetails", printers);
			AMLog.debug("AS400 DataCollector : PRINTER Count for host " + hostname + ":" + pextcount
					+ " for resourceid " + data.get("resourceid"));
		} catch (AS400Exception as) {
			AMLog.debug(
					"AS400 DataCollector : Problem in collecting Printer Details for AS400 server : " + data.get("hostname") + " due to AS400Exception : " +as.getMessage());
			return data;
		} catch (Exception e) {
			AMLog.debug("AS400 DataCollector : Problem in collecting Printer Details for AS400 server : "
					+ data.get("hostname") + " due to error : " +  e.getMessage());
			e.printStackTrace();
			return data;
		} finally {
			try {
				// printerlist is null when PrinterList could not be created; the exception raised
				// by this close is then only logged.
				printerlist.close();
			} catch (Exception e) {
				AMLog.debug(
						"AS400 DataCollector : Problem in closing printerlist for AS400 server : " + data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error :" + e.getMessage());
			}
			as400.disconnectAllServices();
		}
		return data;
	}
	
	/**
	 * Reads history log messages newer than about the last one stored, filtered by the configured
	 * types, IDs and severity, and stores them under historylog. applyThreshold_AS400 writes the
	 * rows later. When the history log object does not exist, the queue named in
	 * hisLogMessageQueue is read instead. HST_LAST_MSG tells applyThreshold_AS400 which messages
	 * are new.
	 */
	public Map<String, Object> historyLog(AS400 as400, Map<String,Object> data, long collectionTime1,Map as400Props) {
		List<Map<String,Object>>     historyLogs = new ArrayList<Map<String,Object>>();
		int hlCount = 0;
		int hlLimit = 1;
		String  hostname = data.get("hostname").toString();
		Integer resid = (Integer) (data.get("resourceid"));
		String query = "";
		String lastMsg = "";
		String optMsgQ = "";
		String msgTextHisLog ="";
		ResultSet rs = null;
		String[] messagetype = {"","Completion","Diagnostic","","Informational","Inquiry","Senders copy","","Request","","Request with prompting","","","","Notify",
		"Escape","","","","","","Reply not validity checked","Reply validity checked","Reply message default used","Reply system default used","Reply from system reply list"};
		SimpleDateFormat ft = new SimpleDateFormat ("dd/MM/yy' 'HH:mm:ss");
		SimpleDateFormat time = new SimpleDateFormat ("HHmmss");
		Calendar lastTime  = Calendar.getInstance();
		Pattern blankPattern = Pattern.compile("\\s+");
		Pattern ctrlPattern = Pattern.compile("\\p{Cntrl}");
		boolean lastMonTimeAvail = false;
		boolean objectExist = true;
		try {
			HistoryLog hl = null;
			QueuedMessage[] hlmsgArr = null;
			String msgStartEnd = "";
			try {
				// DATE is day-first text, so the latest is found by parsing each, not by MAX
				query = "select DATE from AM_AS400_HISTORYLOGS where RESOURCEID = " + resid ;
				// These are the previous poll's rows, since deletequery and insertquery replace
				// them after this module.
				rs = AMConnectionPool.executeQueryStmt(query);
				// No stored messages yet: a fixed placeholder is reported as the last message time.
				lastMsg = "01/01/00 00:01:01";
				while (rs.next()) {
					String date = rs.getString("DATE");
					// The newest date is kept and one minute taken off for the start time below.
					// With no rows the placeholder stays and no start time is set.
					if (date != null && (!lastMonTimeAvail || ft.parse(date).after(ft.parse(lastMsg)))) {
						lastMsg = date;
						lastTime.setTime(ft.parse(date));
						lastTime.add(Calendar.MINUTE,-1);
						lastMonTimeAvail = true;
					}
				}
			} catch (Exception e) {
				lastMsg = "01/01/00 00:01:01";
				AMLog.debug("AS400 DataCollector : Problem in getting the time of last message in Historylog collected  : " + e.getMessage());
				e.printStackTrace(); 
			}
			// applyThreshold_AS400 compares each message with this text, so only messages after it
			// count toward thresholds.
			data.put("HST_LAST_MSG",lastMsg);
			try {
				// All limit and filter properties are read in this try; a missing one throws
				// before the log is read and is handled by the general catch below.
				hlLimit = Integer.parseInt(as400Props.get("hisLogLimit").toString());
				String hisLogMessageTypes = "";
				String hisLogMessageIds = "";
				String hisLogMessageSev = "";
				hisLogMessageTypes = (as400Props.get("hisLogMessageTypes")).toString();
				hisLogMessageIds = (as400Props.get("hisLogMessageIds")).toString();
				hisLogMessageSev = (as400Props.get("hisLogMessageSev")).toString();
				hl = new HistoryLog(as400);
				if (lastMonTimeAvail) {
					try {
						// The start is today at the stored time less one minute, in HHmmss form: a
						// newest of 10:20:00 gives *CURRENT and 101900.
						String stTime = time.format(lastTime.getTime());
						hl.setStartingDate("*CURRENT", stTime);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				try {
					// The value none means no filter; otherwise a comma-separated list is passed
					// with list indicator 1. A filter failure is only printed, and the log is
					// still read with whatever filters were set.
					if (!(hisLogMessageTypes.equals("none"))) {
						String[] msgTypes = hisLogMessageTypes.trim().split(",");
						hl.setMessageTypes(msgTypes);
						hl.setMessageTypeListIndicator(1);
					}
					if (!(hisLogMessageIds.equals("none"))) {
						hl.setMessageIDs(hisLogMessageIds.trim().split(","));
						hl.setMessageIDsListIndicator(1);
					}
					// hisLogMessageSev must be an integer; a parse failure is caught together with
					// the filters above.
					hl.setMessageSeverity(Integer.parseInt(hisLogMessageSev));
				} catch(Exception e) {
					e.printStackTrace();
				}
				// getMessages(0, hlLimit) takes at most hlLimit messages from the start of the
				// log.
				hlmsgArr = hl.getMessages(0,hlLimit);
				AMLog.debug("AS400 DataCollector : History Log length for host " + hostname + ":" + hlmsgArr.length + "(" + hl.getLength() + "). Omitted types#ids " + hisLogMessageTypes + " # " + hisLogMessageIds + ".Last message timestamp " + lastMsg);
				hl.close();
			} catch (ObjectDoesNotExistException obj) {
				objectExist = false;
				msgTextHisLog = obj.getMessage();
				AMLog.debug("AS400 DataCollector : Problem in creating History Log object for AS400 server : "
					+ data.get("hostname") + " resourceid " + data.get("resourceid") + " due to AS400 Exception - ObjectDoesNotExistException : " +obj.getMessage() );
			} catch (Exception exp) {
				AMLog.debug("AS400 DataCollector : Problem in creating History Log object for AS400 server : " + data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error : " + exp.getMessage() );
				exp.printStackTrace();
			}
			if (objectExist) {
				for(QueuedMessage hlMsg : hlmsgArr)
				{
					Map<String,Object> p = new HashMap<String,Object>();
					Calendar cal =  hlMsg.getDate();
					hlCount++;
					p.put("ID", hlCount);
					p.put("MSG_ID", hlMsg.getID());
					p.put("SEVERITY", hlMsg.getSeverity());
					String type = "";
					type = messagetype[hlMsg.getType()];
					p.put("TYPE", type);
					String mesg = hlMsg.getText();
					try {
						// Cleanup order: each space followed by X becomes one space, quotes become
						// spaces, any whitespace run becomes one space, and then control
						// characters become spaces, so the text fits on one line.
						mesg = mesg.replace(" X"," ");
						mesg = mesg.replaceAll("'"," ");
						Matcher matcher = blankPattern.matcher(mesg);
						mesg = matcher.replaceAll(" ");
						matcher = ctrlPattern.matcher(mesg);
						mesg = matcher.replaceAll(" ");
					} catch(Exception e) {
						AMLog.debug("AS400 DataCollector : Problem while removing unwanted chars for hlog message: " + mesg + " for host " + hostname + " due to " + e.getMessage());
					}
					p.put("MESSAGE", mesg);
					String date = ft.format(cal.getTime());
					p.put("DATE",date);
					if((hlCount == 1) || (hlCount == hlmsgArr.length)) {
						msgStartEnd = msgStartEnd.isEmpty() ? "Msgs From " + date : (msgStartEnd + " to " + date);
					}
					historyLogs.add(p);
				}
				data.put("historylog",historyLogs);
				// OptionalMsgQ is no when the history log itself was read.
				data.put("OptionalMsgQ","no");
			} else {
				if(as400Props.containsKey("hisLogMessageQueue")) {
					try {
						MessageQueue mq = null;
						int msgQueLen = 0;
						optMsgQ = (String) as400Props.get("hisLogMessageQueue");
						// The value none turns the alternate queue off, and the not-found message
						// is reported instead.
						if(!(optMsgQ.equals("none"))) {
							mq = new MessageQueue(as400);
							mq.setPath(optMsgQ);
							mq.setListDirection(false);
							hlmsgArr = mq.getMessages(0,hlLimit);
							msgQueLen = mq.getLength();
							AMLog.debug("AS400 DataCollector : Alternate(History Log) Message queue: " + optMsgQ + " length for host " + hostname + ":" + hlmsgArr.length + "(" + msgQueLen + ")");
							mq.close();
							// Messages are stored only when the queue holds at least one;
							// otherwise historylog stays unset and its thresholds are skipped.
							if(msgQueLen > 0) {
								for(QueuedMessage hlMsg : hlmsgArr)
								{
									Map<String,Object> p = new HashMap<String,Object>();
									Calendar cal =  hlMsg.getDate();
									hlCount++;
									p.put("ID", hlCount);
									p.put("MSG_ID", hlMsg.getID());
									p.put("SEVERITY", hlMsg.getSeverity());
									String type = "";
									type = messagetype[hlMsg.getType()];
									p.put("TYPE", type);
									String mesg = hlMsg.getText();
									// Only quotes are removed from queue messages, unlike the
									// fuller cleanup of history log text.
									mesg = mesg.replace("'"," ");
									p.put("MESSAGE", mesg);
									String date = ft.format(cal.getTime());
									p.put("DATE",date);
									if((hlCount == 1) || (hlCount == hlmsgArr.length)) {
										msgStartEnd = msgStartEnd.isEmpty() ? "Msgs From " + date : (msgStartEnd + " to " + date);
									}
									historyLogs.add(p);
								}
								data.put("historylog",historyLogs);
							}
						} else {
							Constants.updateMessages(resid, 1, "as400_historylog", msgTextHisLog,
								collectionTime1);
						}
						data.put("OptionalMsgQ",optMsgQ);
					} catch (AS400Exception nomq) {
						msgTextHisLog = nomq.getMessage();
						Constants.updateMessages(resid, 1, "as400_historylog", msgTextHisLog,
								collectionTime1);
						nomq.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			AMLog.debug("AS400 DataCollector : Message Count from message queue(used instead of hislog if any): " + optMsgQ + ", for host " + hostname + " count:" + hlCount + " objectExist " + objectExist + " for resourceid " + resid + ". " + msgStartEnd);
		} catch (Exception e) {
			AMLog.debug("AS400 DataCollector : Problem in collecting History Log for AS400 server : "
					+ data.get("hostname") + "due to error : " + e.getMessage());
			e.printStackTrace();
			return data;
		} finally {
			AMConnectionPool.closeStatement(rs);
			as400.disconnectAllServices();
		}
		return data;
	}

	/** Collects data-queue attributes for each monitored AS400 data queue. */
	public Map<String, Object> monDataQueueDetails(AS400 as400, Map<String, Object> data, long collectionTime1) {
		// For each monitored data queue resource, checks that the object exists, merges its
		// data-queue and object attributes, derives size, minutes since change and two fill
		// percentages, and inserts an AM_AS400_MONITOREDDATAQUEUES row through its own batch.
		// Missing queues, and queues failing with an AS400, security or not-found error, go into
		// dataqueuesfailedtomon for the queue error summary.
		ResultSet rs = null;
		List toinsert = null;
		HashMap monQueues = null;
		ArrayList queueDetails = new ArrayList();
		ArrayList failedToMon = new ArrayList();
		int monqueuecount = 0;
		int queuerid = 0;
		AMThresholdApplier thrhd = new AMThresholdApplier();
		try {
			String hostname = (String) data.get("hostname");
			Integer resid = (Integer) data.get("resourceid");
			toinsert = new ArrayList();
			monQueues = new HashMap();
			String query = "select DISTINCT(mo.RESOURCENAME),mo.DISPLAYNAME,mo.RESOURCEID from "
					+ "AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where mo.RESOURCEID=pcm.CHILDID and mo.TYPE='AS400_DTAQ' and pcm.PARENTID="
					+ resid;
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				monqueuecount++;
				HashMap queue = new HashMap();
				queue.put("RESOURCENAME", rs.getString("RESOURCENAME"));
				queue.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				queue.put("RESOURCEID", rs.getString("RESOURCEID"));
				queue.put("ID", "" + monqueuecount);
				monQueues.put(monqueuecount, queue);
			}
			AMConnectionPool.closeStatement(rs);
			for (Iterator i = monQueues.values().iterator(); i.hasNext();) {
				HashMap monQueue = (HashMap) i.next();
				String queuename = "", libname = "", toRemove = "-";
				String queue_name = "", disp_name = "";
				String[] queueResName = new String[2];
				queue_name = (String) monQueue.get("RESOURCENAME");
				disp_name = (String) monQueue.get("DISPLAYNAME");
				try {
					String marker = ":DTAQ-";
					String resourcePart = "";
					// After :DTAQ- the text is split on the first - only, so
					// host:DTAQ-ORDERQ-APPLIB gives ORDERQ and APPLIB.
					resourcePart = queue_name.substring(queue_name.indexOf(marker) + marker.length()) + "";
					queueResName = resourcePart.split(toRemove, 2);
				} catch (Exception e) {
					queueResName = new String[] { "QUEUENAME", "LIBRARY" };
					AMLog.debug(
							"AS400 DataCollector :  Problem while getting dataqueue details by splitting the res name for data queue : "
									+ queue_name + " Resource id : " + data.get("resourceid") + " due to error : " + e.getMessage() + ".So setting default "
									+ queueResName[0]);
				}
				queuename = queueResName[0];
				libname = queueResName[1];
				queuerid = Integer.parseInt((String) monQueue.get("RESOURCEID"));
				String monQueueQuery = "";
				try {
					Calendar changeDate = Calendar.getInstance();
					Calendar as400Date = null;
					if (AS400Util.isObjectExists(as400, queuename, libname, "DTAQ")) {
						// Object attributes are added second, so on a shared key they replace the
						// data-queue value. applyThreshold_AS400 later reads DATAQUEUE, LIBRARY,
						// MESSAGES and the derived keys from this merged map.
						Map dtaqMetrics = AS400Util.getDataQueueAttributes(as400, queuename, libname);
						Map objMetrics = AS400Util.getAs400ObjectAttributes(as400, queuename, libname, "DTAQ");
						Map attrs = new HashMap();
						attrs.putAll(dtaqMetrics);
						attrs.putAll(objMetrics);
						long objSize = -1, entriesAllocated = 0, maxEntries = 0, curEntries = 0, curEntriesPer = 0, allocUtil = 0, lastChanged = 0;
						try {
							changeDate.setTime((Date) attrs.get("CHANGE_DATE"));
							// OBJECT_SIZE is divided by 1024 with integer division, so 5120
							// becomes 5. A failure in this block sets -1, and lastChanged keeps 0
							// if the failure came before it.
							objSize = Long.parseLong(attrs.get("OBJECT_SIZE") + "");
							if (objSize > 0) {
								objSize = objSize / 1024;
							}
							as400Date = AS400Util.getAS400ServerTime(as400);
							// Minutes since the last change use server time, rounded to two
							// decimals and truncated: 150000 ms gives 2.
							lastChanged = as400Date.getTimeInMillis() - changeDate.getTimeInMillis();
							lastChanged = new BigDecimal(lastChanged).divide(new BigDecimal(60000), 2, RoundingMode.HALF_UP).longValue();
						} catch (Exception e) {
							objSize = -1;
							e.printStackTrace();
						}
						try {
							entriesAllocated = Long.parseLong(attrs.get("ENTRIES_ALLOCATED") + "");
							maxEntries = Long.parseLong(attrs.get("MAX_ENTRIES") + "");
							curEntries = Long.parseLong(attrs.get("MESSAGES") + "");
							// Percentages use integer division: 25 entries of a 200 maximum give
							// 12, and of 50 allocated give 50. With no entries both stay 0; a zero
							// maximum or allocation throws ArithmeticException and both become -1.
							if (curEntries > 0) {
								curEntriesPer = (curEntries * 100) / maxEntries;
								allocUtil = (curEntries * 100) / entriesAllocated;
							}
						} catch (Exception e) {
							allocUtil = -1;
							curEntriesPer = -1;
							e.printStackTrace();
						}

						// The derived values replace the raw OBJECT_SIZE and are added under new
						// keys for the threshold step.
						attrs.put("OBJECT_SIZE", objSize);
						attrs.put("LAST_CHANGED", lastChanged);
						attrs.put("ENTRIES_ALLOCATED_UTIL", allocUtil);
						attrs.put("CURRENT_ENTRIES_PER", curEntriesPer);

						queueDetails.add(attrs);

						// Text values go through DBQueryUtil.addEscapeSequence; numeric attributes
						// are written as they are, so a missing one appears as null.
						monQueueQuery = "insert into AM_AS400_MONITOREDDATAQUEUES values(" + queuerid + ",'" + DBQueryUtil.addEscapeSequence(queuename) + "','"
								+ DBQueryUtil.addEscapeSequence(libname) + "','DTAQ','"
								+ DBQueryUtil.addEscapeSequence(String.valueOf(attrs.get("IFSPATH"))) + "','"
								+ DBQueryUtil.addEscapeSequence(String.valueOf(attrs.get("SEQUENCE"))) + "'," + lastChanged + "," + objSize + "," + attrs.get("MESSAGES") + ","
								+ attrs.get("ENTRIES_ALLOCATED") + "," + attrs.get("INITIAL_ENTRIES") + "," + attrs.get("MAX_ENTRIES") + ",'"
								+ DBQueryUtil.addEscapeSequence(String.valueOf(attrs.get("MAX_ENTRIES_SPECIFIED"))) + "','" + DBQueryUtil.addEscapeSequence(attrs.get("DESCRIPTION").toString()) + "',"
								+ allocUtil + "," + curEntriesPer + "," + collectionTime1 + ")";
					} else {
						// A missing object is reported with a fixed text rather than an exception
						// message.
						Map failedDataQueues = new HashMap();
						AMLog.debug("AS400 DataCollector : Monitored DATA QUEUE " + queue_name + " doesn't exixts for host " + hostname + ":" + queuerid);
						failedDataQueues.put("QUEUERID", String.valueOf(queuerid));
						failedDataQueues.put("DISPLAYNAME", disp_name);
						failedDataQueues.put("ERROR", "Data Queue object does not exists.");
						failedToMon.add(failedDataQueues);
					}
				} catch (Exception qx) {
					Map failedDataQueues = new HashMap();
					// Only AS400, security and not-found errors produce a failure entry; other
					// exceptions are printed and leave none.
					if (qx instanceof AS400Exception || qx instanceof AS400SecurityException || qx instanceof ObjectDoesNotExistException) {
						failedDataQueues.put("QUEUERID", String.valueOf(queuerid));
						failedDataQueues.put("DISPLAYNAME", disp_name);
						failedDataQueues.put("ERROR", qx.getMessage());
						failedToMon.add(failedDataQueues);
					} else {
						qx.printStackTrace();
					}
					AMLog.debug(
							"AS400 DataCollector : Problem in collecting DataQueue Details of the Monitored dataqueue " + queue_name + " : " + queuerid + "due to Error: "
									+ qx.getMessage());
				}
				toinsert.add(monQueueQuery);
			}
			AMLog.debug("AS400 DataCollector : Monitored DATA QUEUES Count for host " + hostname + ":" + monqueuecount);
			// The keys are set only when monitored queues exist, and the failure list only when it
			// has entries.
			if (monqueuecount > 0) {
				data.put("mondataqueuedetails", queueDetails);
				if(!failedToMon.isEmpty()){
					data.put("dataqueuesfailedtomon", failedToMon);
				}
			}
			try {
				// Rows are executed here at once, before deletequery, which does not clear this
				// table.
				if (!toinsert.isEmpty()) {
					long startTime = System.currentTimeMillis();
					AMBatchStmtExecutor.executeBatch(toinsert);
					AMLog.debug("AS400 DataCollector : Executed batch Statements - mon data queues for AS400 server : " + data.get("hostname") + " resourceid "
							+ data.get("resourceid") + " in " + (System.currentTimeMillis() - startTime) + "ms");
				}
			} catch (Exception exp) {
				AMLog.debug("AS400 DataCollector : Problem in Executing batch Statements - mon data queues for AS400 server : " + data.get("hostname") + " resourceid "
						+ data.get("resourceid") + " due to error : " + exp.getMessage());
				exp.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
			as400.disconnectAllServices();
		}
		return data;
	}

	/** Collects attributes for each monitored AS400 job queue. */
	public Map<String, Object> monJobQueueDetails(AS400 as400, Map<String, Object> data, long collectionTime1) {
		// Same flow as monDataQueueDetails for job queues: parse name and library after :JOBQ-,
		// check the object, merge attributes, insert an AM_AS400_MONITOREDJOBQUEUES row through
		// its own batch and record failures under jobqueuesfailedtomon. applyThreshold_AS400 reads
		// JOBQUEUE, LIBRARY, STATUS, OBJECT_SIZE, JOBS and CURRENT_ACTIVE from each stored map.
		ResultSet rs = null;
		List toinsert = null;
		HashMap monQueues = null;
		ArrayList failedToMon = new ArrayList();
		ArrayList queueDetails = new ArrayList();
		int monqueuecount = 0;
		int queuerid = 0;
		AMThresholdApplier thrhd = new AMThresholdApplier();
		try {
			String hostname = (String) data.get("hostname");
			Integer resid = (Integer) data.get("resourceid");
			toinsert = new ArrayList();
			monQueues = new HashMap();
			String query = "select DISTINCT(mo.RESOURCENAME),mo.DISPLAYNAME,mo.RESOURCEID from "
					+ "AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where mo.RESOURCEID=pcm.CHILDID and mo.TYPE='AS400_JOBQ' and pcm.PARENTID="
					+ resid;
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				monqueuecount++;
				HashMap queue = new HashMap();
				queue.put("RESOURCENAME", rs.getString("RESOURCENAME"));
				queue.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				queue.put("RESOURCEID", rs.getString("RESOURCEID"));
				queue.put("ID", "" + monqueuecount);
				monQueues.put(monqueuecount, queue);
			}
			AMConnectionPool.closeStatement(rs);
			for (Iterator i = monQueues.values().iterator(); i.hasNext();) {
				HashMap monQueue = (HashMap) i.next();
				String queuename = "", libname = "", toRemove = "-";
				String queue_name = "", disp_name = "";
				String[] queueResName = new String[2];
				queue_name = (String) monQueue.get("RESOURCENAME");
				disp_name = (String) monQueue.get("DISPLAYNAME");
				try {
					String marker = ":JOBQ-";
					String resourcePart = "";
					resourcePart = queue_name.substring(queue_name.indexOf(marker) + marker.length()) + "";
					queueResName = resourcePart.split(toRemove, 2);
				} catch (Exception e) {
					queueResName = new String[] { "QUEUENAME", "LIBRARY" };
					AMLog.debug(
							"AS400 DataCollector :  Problem while getting jobqueue details by splitting the res name for data queue : " + queue_name + " Resource id : "
									+ data.get("resourceid") + " due to error : " + e.getMessage() + ".So setting default " + queueResName[0]);
				}
				queuename = queueResName[0];
				libname = queueResName[1];
				queuerid = Integer.parseInt((String) monQueue.get("RESOURCEID"));
				String monQueueQuery = "";
				try {
					if (AS400Util.isObjectExists(as400, queuename, libname, "JOBQ")) {
						Map jobqMetrics = AS400Util.getJOBQueueAttributes(as400, queuename, libname);
						Map objMetrics = AS400Util.getAs400ObjectAttributes(as400, queuename, libname, "JOBQ");
						Map attrs = new HashMap();

						attrs.putAll(jobqMetrics);
						attrs.putAll(objMetrics);

						long objSize = -1;

						try {
							// Without an OBJECT_SIZE key the size is -1; otherwise it is divided
							// by 1024, so 2048 becomes 2.
							objSize = attrs.containsKey("OBJECT_SIZE") ? Long.parseLong(attrs.get("OBJECT_SIZE") + "") : -1;
							if (objSize > 0) {
								objSize = objSize / 1024;
							}
						} catch (Exception e) {
							objSize = -1;
							e.printStackTrace();
						}

						attrs.put("OBJECT_SIZE", objSize);

						queueDetails.add(attrs);

						// SEQUENCE_NUMBER, DAYS_USED, JOBS and CURRENT_ACTIVE are written
						// unquoted, so a missing value appears as null.
						monQueueQuery = "insert into AM_AS400_MONITOREDJOBQUEUES values(" + queuerid + ",'" + DBQueryUtil.addEscapeSequence(queuename) + "','"
								+ DBQueryUtil.addEscapeSequence(libname) + "','JOBQ','" + DBQueryUtil.addEscapeSequence(String.valueOf(attrs.get("IFSPATH")))
								+ "'," + attrs.get("SEQUENCE_NUMBER") + ",'" + DBQueryUtil.addEscapeSequence(String.valueOf(attrs.get("SUBSYSTEM"))) + "','"
								+ DBQueryUtil.addEscapeSequence(String.valueOf(attrs.get("SUBSYSTEM_LIBRARY"))) + "','"
								+ DBQueryUtil.addEscapeSequence(String.valueOf(attrs.get("STATUS")))
								+ "'," + attrs.get("DAYS_USED") + "," + attrs.get("OBJECT_SIZE") + ",'" + DBQueryUtil.addEscapeSequence(String.valueOf(attrs.get("DESCRIPTION"))) + "'," + attrs.get("JOBS") + ","
								+ attrs.get("CURRENT_ACTIVE") + "," + collectionTime1 + ")";

					} else {
						Map failedDataQueues = new HashMap();
						AMLog.debug("AS400 DataCollector : Monitored JOB QUEUE " + queue_name + " doesn't exixts for host " + hostname + ":" + queuerid);
						failedDataQueues.put("QUEUERID", String.valueOf(queuerid));
						failedDataQueues.put("DISPLAYNAME", disp_name);
						failedDataQueues.put("ERROR", "Job Queue object does not exists.");
						failedToMon.add(failedDataQueues);
					}
				} catch (Exception qx) {
					Map failedDataQueues = new HashMap();
					if (qx instanceof AS400Exception || qx instanceof AS400SecurityException || qx instanceof ObjectDoesNotExistException) {
						failedDataQueues.put("QUEUERID", String.valueOf(queuerid));
						failedDataQueues.put("DISPLAYNAME", disp_name);
						failedDataQueues.put("ERROR", qx.getMessage());
						failedToMon.add(failedDataQueues);
					} else {
						qx.printStackTrace();
					}
					AMLog.debug("AS400 DataCollector : Problem in collecting JobQueue Details of the Monitored jobqueue " + queue_name + " : " + queuerid + "due to Error: "
							+ qx.getMessage());
				}
				toinsert.add(monQueueQuery);
			}
			AMLog.debug("AS400 DataCollector : Monitored JOB QUEUES Count for host " + hostname + ":" + monqueuecount);
			if (monqueuecount > 0) {
				data.put("monjobqueuedetails", queueDetails);
				if(!failedToMon.isEmpty()){
					data.put("jobqueuesfailedtomon", failedToMon);
				}
			}
			try {
				if (!toinsert.isEmpty()) {
					long startTime = System.currentTimeMillis();
					AMBatchStmtExecutor.executeBatch(toinsert);
					AMLog.debug("AS400 DataCollector : Executed batch Statements - mon job queues for AS400 server : " + data.get("hostname") + " resourceid "
							+ data.get("resourceid") + " in " + (System.currentTimeMillis() - startTime) + "ms");
				}
			} catch (Exception exp) {
				AMLog.debug("AS400 DataCollector : Problem in Executing batch Statements - mon job queues for AS400 server : " + data.get("hostname") + " resourceid "
						+ data.get("resourceid") + " due to error : " + exp.getMessage());
				exp.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
			as400.disconnectAllServices();
		}
		return data;
	}

    /**
     * Get the details of the Out Queues which are being monitored
     * 
     * @param as400
     * @param data
     * @param collectionTime1
     * @return
     */
    public Map<String, Object> monOutQueueDetails(final AS400 as400, final Map<String, Object> data, final long collectionTime1) {
        // Same flow for output queues under :OUTQ-, writing AM_AS400_MONITOREDOUTQUEUES rows
        // through its own batch and failures under outqueuesfailedtomon. applyThreshold_AS400
        // reads OUTQUEUE, LIBRARY, STATUS, WRITER_STATUS, OBJECT_SIZE and FILES from the stored
        // maps.
        ResultSet rs = null;
        List<String> toinsert = null;
        String monQueueQuery = null;
        List<Map<String, String>> failedToMon = new ArrayList<Map<String, String>>();
        List<Map<String, Object>> outQueueDetails = new ArrayList<Map<String, Object>>();
        String queue_name = "";
        String disp_name = "";

        int monqueuecount = 0;
        Map<String, String> monQueue = null;

        new AMThresholdApplier();
        String hostname = null;
        int queuerid = 0;
        String toRemove = "-";
        String[] queueResName;
        String queuename = "", libname = "";
        try {
            hostname = (String) data.get("hostname");
            Integer resid = (Integer) data.get("resourceid");
            toinsert = new ArrayList<String>();
            final HashMap<Integer, Map<String, String>> monQueues = new HashMap<Integer, Map<String, String>>();
            final String query = "select DISTINCT(mo.RESOURCENAME),mo.DISPLAYNAME,mo.RESOURCEID" + " from AM_PARENTCHILDMAPPER pcm," + "AM_ManagedObject mo where " + "mo.RESOURCEID=pcm.CHILDID and " + "mo.TYPE='AS400_OUTQ' and " + "pcm.PARENTID=" + resid;
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                monqueuecount++;
                monQueue = new HashMap<String, String>();
                monQueue.put("RESOURCENAME", rs.getString("RESOURCENAME"));
                monQueue.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
                monQueue.put("RESOURCEID", rs.getString("RESOURCEID"));
                monQueue.put("ID", "" + monqueuecount);
                monQueues.put(monqueuecount, monQueue);
            }
            AMConnectionPool.closeStatement(rs);
            for (final Map<String, String> monQueue2 : monQueues.values()) {
                // These variables are declared outside the loop and reset here so no value from
                // the previous queue carries over.
                queueResName = new String[2];
                queuename = "";
                libname = "";
                toRemove = "-";
                queue_name = monQueue2.get("RESOURCENAME");
                try {
                    disp_name = monQueue2.get("DISPLAYNAME");
                    // The resource name holds ":OUTQ-" followed by "<queue>-<library>"
                    final String str1 = ":OUTQ-";
                    String str2 = "";
                    str2 = queue_name.substring(queue_name.indexOf(str1) + str1.length()) + "";
                    queueResName = str2.split(toRemove, 2);
                } catch (Exception e) {
                    queueResName = new String[] { "QUEUENAME", "LIBRARY" };
                    AMLog.debug("AS400 DataCollector :  Problem while getting jobqueue details by splitting the res name for data queue : " + queue_name + " Resource id : " + data.get("resourceid") + " due to error : " + e.getMessage() + ".So setting default " + queueResName[0]);
                }
                queuename = queueResName[0];
                libname = queueResName[1];
                queuerid = Integer.parseInt(monQueue2.get("RESOURCEID"));
                monQueueQuery = "";
                try { 
                    if (AS400Util.isObjectExists(as400, queuename, libname, "OUTQ")) {
                        final Map<String, Object> outqMetrics = AS400Util.getOUTQueueAttributes(as400, queuename, libname);
                        final Map<String, Object> objMetrics = AS400Util.getAs400ObjectAttributes(as400, queuename, libname, "OUTQ");                        
                        final Map<String, Object> q = new HashMap<String, Object>();
                        q.putAll(outqMetrics);
                        q.putAll(objMetrics);
                        long objSize = -1l;
                        try {
                            // Size handling as for job queues: -1 without the key, otherwise
                            // divided by 1024.
                            objSize = q.containsKey("OBJECT_SIZE") ? Long.parseLong(q.get("OBJECT_SIZE")+""):-1l;
                            if(objSize>0) {objSize=(objSize/1024l);}
                        }catch(Exception e) {
                            objSize = -1l;
                            e.printStackTrace();
                        }
                        q.put("OBJECT_SIZE", objSize);
                        outQueueDetails.add(q);
           
                        // Text values go through escapeSqlValue, which doubles backslashes and
                        // quotes and turns null into the text null.
                        monQueueQuery = "insert into AM_AS400_MONITOREDOUTQUEUES values(" + queuerid + ",'" + escapeSqlValue(queuename) + "','" + escapeSqlValue(libname) + "','OUTQ','" + escapeSqlValue(q.get("IFSPATH")) + "','" + escapeSqlValue(q.get("SEQUENCE")) + "','" + escapeSqlValue(q.get("STATUS")) + "'," + q.get("DAYS_USED") + "," + q.get("OBJECT_SIZE") + ",'" + escapeSqlValue(q.get("DESCRIPTION")) + "'," + q.get("FILES") + ",'" + escapeSqlValue(q.get("WRITER")) + "','" + escapeSqlValue(q.get("WRITER_STATUS")) + "','" + escapeSqlValue(q.get("PRINTER")) + "'," + collectionTime1 + ")";
                    } else {
                        //Out Queue Doesn't Exists
                        final Map<String, String> failedDataQueues = new HashMap<String, String>();
                        AMLog.debug("AS400 DataCollector : Monitored OUT QUEUE " + queue_name + " doesn't exixts for host " + hostname + ":" + queuerid);
                        failedDataQueues.put("QUEUERID", String.valueOf(queuerid));
                        failedDataQueues.put("DISPLAYNAME", disp_name);
                        failedDataQueues.put("ERROR", "Out Queue object does not exists.");
                        failedToMon.add(failedDataQueues);
                    }
                } catch (Exception qx) {
                    final Map<String, String> failedDataQueues = new HashMap<String, String>();
                    if (qx instanceof AS400Exception || qx instanceof AS400SecurityException || qx instanceof ObjectDoesNotExistException) {                        
                        failedDataQueues.put("QUEUERID", String.valueOf(queuerid));
                        failedDataQueues.put("DISPLAYNAME", disp_name);
                        failedDataQueues.put("ERROR",qx.getMessage());
                        failedToMon.add(failedDataQueues);
                    } else {
                        qx.printStackTrace();
                    }
                    AMLog.debug("AS400 DataCollector : Problem in collecting OutQueue Details of the Monitored outqueue " + queue_name + " : " + queuerid + "due to Error: " + qx.getMessage());
                }
                toinsert.add(monQueueQuery);
            }
            AMLog.debug("AS400 DataCollector : Monitored OUT QUEUES Count for host " + hostname + ":" + monqueuecount);            
            if (monqueuecount > 0) {
                data.put("monoutqueuedetails", outQueueDetails);
                if (!failedToMon.isEmpty()) {
                    data.put("outqueuesfailedtomon", failedToMon);   
                }
            }
            try {
                if (!toinsert.isEmpty()) {
                    final long l1 = System.currentTimeMillis();
                    AMBatchStmtExecutor.executeBatch(toinsert);
                    AMLog.debug("AS400 DataCollector : Executed batch Statements - mon out queues for AS400 server : " + data.get("hostname") + " resourceid " + data.get("resourceid") + " in " + (System.currentTimeMillis() - l1) + "ms");
                }
            } catch (Exception exp) {
                AMLog.debug("AS400 DataCollector : Problem in Executing batch Statements - mon out queues for AS400 server : " + data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error : " + exp.getMessage());
                exp.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            as400.disconnectAllServices();
        }
        return data;
    }

    /**
     * Method to insert the collected values into the database
     * 
     * @param data
     * @param collectionTime1
     * @param toinsertbat
     */
    public void insertquery(final Map<String, Object> data, final long collectionTime1, final ArrayList<String> toinsertbat) {
        // Adds the configuration, alert status and eight job type rows to toinsertbat and then
        // executes the whole list, including every row the modules queued earlier. It runs after
        // deletequery so the new rows are not removed.
        String SqlStringForDbm = null;
        try {
            // Column order follows AM_AS400_CONFIGURATION by position. Numeric values are written
            // unquoted, so one missing from data appears as null, while text values go through
            // escapeSqlValue.
            SqlStringForDbm = "insert into  AM_AS400_CONFIGURATION values (" + data.get("resourceid") + ",'" + escapeSqlValue(data.get("NAME")) + "','" + escapeSqlValue(data.get("MODEL")) + "','" + escapeSqlValue(data.get("VERSION")) + "','" + escapeSqlValue(data.get("SERIAL")) + "'," + data.get("SECURIY_LEVEL") + "," + data.get("PREVIOUS_SYSTEM_END") + "," + data.get("AUTO_DEVICE_CONFIGURATION") + ",'" + escapeSqlValue(data.get("SYSTEM_CONSOLE")) + "'," + data.get("JOB_MSGQUEUE_INITIAL_SIZE") + "," + data.get("JOB_MSGQUEUE_MAXIMUM_SIZE") + "," + data.get("SPOOLING_CONTROL_INITIAL_SIZE") + "," + data.get("MAXIMUM_JOBS_ALLOWED") + ",'" + escapeSqlValue(data.get("PASSWORD_VALID_DAYS")) + "'," + "'" + escapeSqlValue(data.get("QUERY_PROCESSING_TIME_LIMIT")) + "'," + collectionTime1 + ")";
            toinsertbat.add(SqlStringForDbm);
            // The counts come from applyThreshold_AS400; the other columns are written as fixed
            // zeros.
            SqlStringForDbm = "insert into AM_AS400_ALERTSTATUS values (" + data.get("resourceid") + "," + data.get("clearcnt") + "," + data.get("criticalcnt") + "," + data.get("warningcnt") + "," + data.get("sclearcnt") + "," + data.get("scriticalcnt") + "," + data.get("swarningcnt") + "," + 0 + "," + 0 + "," + 0 + "," + 0 + "," + 0 + "," + 0 + "," + data.get("actsts") + "," + data.get("inactsts") + "," + 0 + "," + collectionTime1 + ")";
            toinsertbat.add(SqlStringForDbm);
            try {
                // One row per type label, each with the count that jobCounts stored under the
                // matching key.
                SqlStringForDbm = "insert into AM_AS400_JOBTYPES values (" + data.get("resourceid") + "," + "'Batch'," + data.get("Batchc") + "," + collectionTime1 + ")";
                toinsertbat.add(SqlStringForDbm);
                SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") + "," + "'Interactive'," + data.get("Interactivec") + "," + collectionTime1 + ")";
                toinsertbat.add(SqlStringForDbm);
                SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") + "," + "'Autostart'," + data.get("Autostartc") + "," + collectionTime1 + ")";
                toinsertbat.add(SqlStringForDbm);
                SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") + "," + "'Subsystem'," + data.get("Subsystemc") + "," + collectionTime1 + ")";
                toinsertbat.add(SqlStringForDbm);
                SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") + "," + "'Spooled Reader'," + data.get("spoolrdc") + "," + collectionTime1 + ")";
                toinsertbat.add(SqlStringForDbm);
                SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") + "," + "'System'," + data.get("Systemc") + "," + collectionTime1 + ")";
                toinsertbat.add(SqlStringForDbm);
                SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") + "," + "'Spooled Writer'," + data.get("splwr") + "," + collectionTime1 + ")";
                toinsertbat.add(SqlStringForDbm);
                SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") + "," + "'Source PF System'," + data.get("spfsys") + "," + collectionTime1 + ")";
                toinsertbat.add(SqlStringForDbm);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A batch failure is only logged; the rows of this poll are then not written,
                // while deletequery has already removed the previous ones.
                if ((toinsertbat != null) && (toinsertbat.size() > 0)) {
                    final long l1 = System.currentTimeMillis();
                    AMBatchStmtExecutor.executeBatch(toinsertbat);
                    AMLog.debug("AS400 DataCollector : Executed batch Statements for AS400 server : " + data.get("hostname") + " resourceid " + data.get("resourceid") + " in " + (System.currentTimeMillis() - l1) + "ms");
                }
            } catch (Exception exp) {
                AMLog.debug("AS400 DataCollector : Problem in Executing batch Statement for AS400 server : " + data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error : " + exp.getMessage());
                exp.printStackTrace();
            }
        } catch (Exception e) {
            AMLog.debug("AS400 DataCollector : Problem in Inserting AS400 Details into Database for AS400 server : " + data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error : " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void checkthreshold(Map<String, Object> data) {
        // Loads threshold settings for the resource and all its child resources into
        // configuredAttributes, keyed as <id>_<attribute>. The first query reads numeric
        // thresholds and the second reads pattern thresholds whose values come from
        // AM_PATTERNMATCHERCONFIG. A later row replaces an earlier one with the same key.
        String entity = null;
        ResultSet rs = null;
        Properties p = null;
        String thresholdQuery = "";
        try {
            int resid = Integer.parseInt(data.get("resourceid").toString());
            String resourceids = DBUtil.getChildIdsFromParentChildMapper(resid).toString();
            // The child list text loses its first and last characters and the parent id is put in
            // front: resource 10 with [12, 13] gives 10,12, 13. Text without a comma yields only
            // the parent id.
            resourceids = resourceids.contains(",") ? resid + "," + resourceids.substring(1, resourceids.length() - 1) : resid + "";
            thresholdQuery = "select atm.ATTRIBUTE,atm.ID,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE" + " from AM_THRESHOLDCONFIG atc, AM_ATTRIBUTETHRESHOLDMAPPER atm, AM_ATTRIBUTES at" + " where atc.ID=atm.THRESHOLDCONFIGURATIONID and at.ATTRIBUTEID=atm.ATTRIBUTE and atm.id in (" + resourceids + ") and at.TYPE=0";
            rs = AMConnectionPool.executeQueryStmt(thresholdQuery);
            while (rs.next()) {
                // ID 10 and ATTRIBUTE 2750 give the key 10_2750 that prbdisk tests.
                entity = rs.getString("ID") + "_" + rs.getString("ATTRIBUTE");
                p = new Properties();
                p.put("criticalcondition", rs.getString("CRITICALTHRESHOLDCONDITION"));
                p.put("criticalvalue", rs.getString("CRITICALTHRESHOLDVALUE"));
                p.put("warningcondition", rs.getString("WARNINGTHRESHOLDCONDITION"));
                p.put("warningvalue", rs.getString("WARNINGTHRESHOLDVALUE"));
                p.put("clearcondition", rs.getString("INFOTHRESHOLDCONDITION"));
                p.put("clearvalue", rs.getString("INFOTHRESHOLDVALUE"));
                configuredAttributes.put(entity, p);
            }
            // Closed before rs is reused for the second query; the finally closes the second one.
            AMConnectionPool.closeStatement(rs);
            thresholdQuery = "select atm.ATTRIBUTE,atm.ID,atc.CRITICALTHRESHOLDCONDITION,ptc.CRITICALTHRESHOLDVALUE,atc.WARNINGTHRESHOLDCONDITION,ptc.WARNINGTHRESHOLDVALUE,atc.INFOTHRESHOLDCONDITION,ptc.INFOTHRESHOLDVALUE" + " from AM_THRESHOLDCONFIG atc,AM_ATTRIBUTETHRESHOLDMAPPER atm,AM_PATTERNMATCHERCONFIG ptc, AM_ATTRIBUTES at" + " where atc.ID=ptc.ID and ptc.ID=atm.THRESHOLDCONFIGURATIONID and atm.ID in (" + resourceids + ") and atm.ATTRIBUTE = at.ATTRIBUTEID";
            rs = AMConnectionPool.executeQueryStmt(thresholdQuery);
            while (rs.next()) {
                entity = rs.getString("ID") + "_" + rs.getString("ATTRIBUTE");
                p = new Properties();
                p.put("criticalcondition", rs.getString("CRITICALTHRESHOLDCONDITION"));
                p.put("criticalvalue", rs.getString("CRITICALTHRESHOLDVALUE"));
                p.put("warningcondition", rs.getString("WARNINGTHRESHOLDCONDITION"));
                p.put("warningvalue", rs.getString("WARNINGTHRESHOLDVALUE"));
                p.put("clearcondition", rs.getString("INFOTHRESHOLDCONDITION"));
                p.put("clearvalue", rs.getString("INFOTHRESHOLDVALUE"));
                configuredAttributes.put(entity, p);
            }
        } catch (Exception e) {
            AMLog.debug("AS400 DataCollector : Problem in Check Threshold Details for AS400 server : " + data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Get the respective resource id of the concerned resource
     * 
     * @param name
     * @param type
     * @return
     */
    public int getresourceID(final String name, final String type) {
        // Backslashes are doubled and then quotes doubled before the name goes into the literal,
        // so a\b becomes a\\b. With several matches the last row's id is returned; with none, -1.
        final String idquery = "select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME='" + sqlText(findReplace(name, "\\", "\\\\")) + "' and AM_ManagedObject.TYPE='" + sqlText(type) + "'";
        int id = -1;
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt(idquery);
            int i = 0;
            Vector v = new Vector();
            while (rs.next()) {
                i++;
                v.add(rs.getInt(1) + "");
                id = rs.getInt(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return id;
    }

    /**
     * Replaces every occurrence of a substring in a string.
     * 
     * @param str
     *            The input string to be corrected.
     * @param find
     *            The substring to be replaced.
     * @param replace
     *            The text with which the substring has to be replaced.
     * @return The corrected string, or null if any argument is null.
     */
    protected String findReplace(String str, String find, String replace) {
        // Rebuilds the string piece by piece: for a\b with find \ and replace \\, the part before
        // the backslash is copied, then the replacement, and the search continues after the match,
        // giving a\\b. Replaced text is never searched again. find must not be empty, because an
        // empty find is always contained and the loop would not end.
        if ((str == null) || (find == null) || (replace == null)) {
            return null;
        }
        String des = "";
        while (str.contains(find)) {
            des += str.substring(0, str.indexOf(find));
            des += replace;
            str = str.substring(str.indexOf(find) + find.length());
        }
        des += str;
        return des;
    }

    private String escapeSqlValue(final Object value) {
        // Doubles backslashes first and then single quotes, so a\b'c becomes a\\b''c. null becomes
        // the text null, which then sits inside the quotes as a word.
        return findReplace(findReplace(String.valueOf(value), "\\", "\\\\"), "'", "''");
    }

    /**
     * Used to delete the stored db values of the as400 instance
     * 
     * @param mapValues
     */
    public void deletequery(final Map mapValues) {
        // Removes this resource's rows from ten tables in a fixed order. One try covers them all,
        // so a failed delete skips the tables after it. AM_AS400_STATUS, AM_AS400_POOL,
        // AM_AS400_DISK and the monitored job, subsystem and queue tables are not cleared here.
        final Integer resid = (Integer) mapValues.get("resourceid");
        AMConnectionPool.getInstance();
        try {
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_CONFIGURATION where RESOURCEID=" + resid + "");
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_JOBS where RESOURCEID=" + resid + "");
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_MESSAGES where RESOURCEID=" + resid + "");
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_SUBSYSTEM where RESOURCEID=" + resid + "");
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_SPOOL where RESOURCEID=" + resid + "");
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_PRINTER where RESOURCEID=" + resid + "");
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_PROBLEMS where RESOURCEID=" + resid + "");
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_ALERTSTATUS where RESOURCEID=" + resid + "");
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_JOBTYPES where RESOURCEID=" + resid + "");
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_HISTORYLOGS where RESOURCEID=" + resid + "");
        } catch (Exception e) {
            AMLog.debug("AS400 DataCollector : Problem in Deleting AS400 Details into MYSQL Server due to error : " + e.getMessage());
            e.printStackTrace();
        }
    }
	
	/**
	 * Processes the problem and disk lists returned by AS400DBAvailability. Problems newer than
	 * the last stored one are checked against the 2750 threshold and reported as one HTML table,
	 * and every problem is inserted directly. Each disk becomes a child resource with its own
	 * thresholds and rows, and totals over all disks go into data as DB_TOTAL, DB_PERCENTAGE,
	 * DB_FREE, DB_FREE_PER and DISK_TOTAL_SIZE.
	 */
	public  Map<String, Object> prbdisk (Map<String, List<Map<String, String>>>  datagetdp, long collectionTime1, Map<String, Object> data, ArrayList<String> toinsertbat) {
			
			AMThresholdApplier apply = new AMThresholdApplier();
			String hostname = data.get("hostname").toString();
			Integer resid = (Integer)data.get("resourceid");
			List<String> toinsert = null;
			String query = "";
			String query2 = "";
																				
			PreparedStatement psQuery = null;
		    ResultSet rs = null;
		    ResultSet rs2 = null;
			
			Calendar lastPrb = Calendar.getInstance();
			Calendar curPrb = Calendar.getInstance();
			Calendar prbModified = Calendar.getInstance();	
			// yyMMdd HHmmss is the form of the problem date and time fields, so a date and a time
			// are joined with a space before parsing.
			SimpleDateFormat ft = new SimpleDateFormat("yyMMdd' 'HHmmss");
			
			String problemseverity = "";  
			StringBuffer sbproblemseverity = new StringBuffer();
			
			long prbSevVal = 0;
			long prbSevCriVal = 0;
			long prbSevWarVal = 0;
			long prbSevClrVal = 0;
			
			boolean isCritical = false;
			boolean isWarning = false;
			boolean isClear = false;
			boolean isUnknown = false;
			
			try {
				
			// Problem collection Process Starts from here.
			try {
				
				 // Read before any change so the no-problem branches can tell whether there is a
				 // state to clear.
				 String[] prevProblemSeverityStatus = apply.getStatusForFileMonitor(resid,2750);
		         String prevProblemSeverity = prevProblemSeverityStatus[0];			
			     String title = FormatUtil.getString("am.webclient.as400.debuginfo.title",new String[] {FormatUtil
							.formatDT(String.valueOf(collectionTime1)),FormatUtil.getString("am.webclient.as400innertabs.Problem"),(String)data.get("hostname")});  
			     
				// Without a problem key, or with an empty list, the branches below clear an
				// earlier 2750 alert unless the previous status was -1 or 5 or alerts are
				// suppressed during maintenance.
				if( datagetdp.containsKey("problem") && datagetdp.get("problem") != null)
				{				
					sbproblemseverity.append("<tr class='heading-txt'><td>"+FormatUtil.getString("am.webclient.as400.problemid")+"</td>"
							+ "<td >"+FormatUtil.getString("am.webclient.as400.problemseverity")+"</td>"
							+ "<td >"+FormatUtil.getString("am.webclient.as400.problemtype")+"</td>"
							+ "<td >"+FormatUtil.getString("am.webclient.as400.status")+"</td>"
							+ "<td >"+FormatUtil.getString("am.webclient.as400.dateopened")+"</td>"
							+ "<td >"+FormatUtil.getString("am.webclient.as400.timeopened")+"</td>"
							+ "<td >"+FormatUtil.getString("am.webclient.as400.userprepared")+"</td></tr>");		
				List<Map<String, String>> prbList = datagetdp.get("problem");
				AMLog.debug("AS400 DataCollector : Problem details check is empty :" + prbList.isEmpty());
				if( !prbList.isEmpty() )	{		    
						
						   try {
								// DATE_OPENED is year-first text, so its MAX is also the latest
								// date; the latest time is then taken for that date alone.
								query = "Select max(DATE_OPENED) as DATE_OPENED from AM_AS400_PROBLEMS where RESOURCEID = " + resid;
						    	String maxDateOpened = "";
						    	String maxTimeOpened = "";
						    	rs = AMConnectionPool.executeQueryStmt(query);							 
						    	
						    	while (rs.next()) {
						    		maxDateOpened = rs.getString("DATE_OPENED");
				    			 }
						    	
						    	query2 = "select max(TIME_OPENED) as TIME_OPENED from AM_AS400_PROBLEMS where DATE_OPENED =? and RESOURCEID = ?";
				    			psQuery = AMConnectionPool.getPreparedStatement(query2);
				    			psQuery.setString(1,maxDateOpened);
				    			psQuery.setLong(2,resid);
				    			rs2 = AMConnectionPool.executeQuery(psQuery);	
				    			
				    			while (rs2.next()) {
						    		maxTimeOpened = rs2.getString("TIME_OPENED");
				    			 }
				    			
						    	// A missing date or time makes parsing fail, and the catch uses
						    	// the placeholder 000101 000101 as the last problem time, so every
						    	// problem counts as newer.
						    	lastPrb.setTime(ft.parse(maxDateOpened+" "+maxTimeOpened));	 	  			    			
								
						} catch (Exception e) {
								try {
									lastPrb.setTime(ft.parse("000101 000101"));
								}catch (Exception ex) {
										 AMLog.debug("AS400 DataCollector : Problem in getting the time of last problem collected  : " + e.getMessage());
										 e.printStackTrace();
								}
						} finally {
							AMConnectionPool.closePreparedStatement(psQuery);
						}
						   
						// A previous status of -1 makes every problem eligible, not only those
						// newer than the last stored one.
						String[] prevStatus = apply.getStatusForFileMonitor(resid, 2750); 
				        if(prevStatus[0].equals("-1")) 
				           isUnknown = true;			   
				        AMLog.debug("AS400 DataCollector :previous status-" + prevStatus[0] + ",isUnknown " + isUnknown +
				               "| last prb opened" + lastPrb.getTime() + "| prb mod set to" + prbModified.getTime() + " for host: " + hostname);
							
				  for(int j=0; j< prbList.size();j++) {
					  
							Map<String,String> prb = prbList.get(j);
							boolean applyThreshold = false;
							
							// curPrb becomes the latest of the opened, analyzed, prepared, sent,
							// answered, verified and closed times, with each missing one compared
							// as the placeholder 000101 000101. A problem opened at 08:00 and
							// closed at 09:30 on the same day ends at 09:30.
							curPrb.setTime(ft.parse(prb.get("DATE_OPENED") + " " + prb.get("TIME_OPENED")));
							AMLog.info("AS400 DataCollector : curprb opened at " + curPrb.getTime());	
											
							if(prb.get("DATE_ANALYZED") != null && !prb.get("DATE_ANALYZED").trim().equals("") ) {
							     prbModified.setTime(ft.parse(prb.get("DATE_ANALYZED") + " " + prb.get("TIME_ANALYZED"))); 
							}else{							
								prbModified.setTime(ft.parse("000101 000101")); 
							}							
						
							if(prbModified.after(curPrb)){
								   	curPrb.setTime(prbModified.getTime());
							}
							AMLog.info("AS400 DataCollector :prb analyzed at" + curPrb.getTime());
									
							if(prb.get("DATE_PREPARED") != null && !prb.get("DATE_PREPARED").trim().equals("") ) {
							     prbModified.setTime(ft.parse(prb.get("DATE_PREPARED") + " " + prb.get("TIME_PREPARED"))); 
							}else{							
								prbModified.setTime(ft.parse("000101 000101")); 
							}							
						
							if(prbModified.after(curPrb)){
								   	curPrb.setTime(prbModified.getTime());
							}
							AMLog.info("AS400 DataCollector : prb prepared" + curPrb.getTime());
							
							if(prb.get("DATE_SEND") != null && !prb.get("DATE_SEND").trim().equals("") ) {
							     prbModified.setTime(ft.parse(prb.get("DATE_SEND") + " " + prb.get("TIME_SEND"))); 
							}else{							
								prbModified.setTime(ft.parse("000101 000101")); 
							}							
						
							if(prbModified.after(curPrb)){
								   	curPrb.setTime(prbModified.getTime());
							}
							AMLog.info("AS400 DataCollector : prb send" + curPrb.getTime());
							
							if(prb.get("DATE_ANSWERED") != null && !prb.get("DATE_ANSWERED").trim().equals("") ) {
							     prbModified.setTime(ft.parse(prb.get("DATE_ANSWERED") + " " + prb.get("TIME_ANSWERED"))); 
							}else{							
								prbModified.setTime(ft.parse("000101 000101")); 
							}							
						
							if(prbModified.after(curPrb)){
								   	curPrb.setTime(prbModified.getTime());
							}
							AMLog.info("AS400 DataCollector : prb answered" + curPrb.getTime());
							
							if(prb.get("DATE_VERIFIED") != null && !prb.get("DATE_VERIFIED").trim().equals("") ) {
							     prbModified.setTime(ft.parse(prb.get("DATE_VERIFIED") + " " + prb.get("TIME_VERIFIED"))); 
							}else{							
								prbModified.setTime(ft.parse("000101 000101")); 
							}							
						
							if(prbModified.after(curPrb)){
								   	curPrb.setTime(prbModified.getTime());
							}
							AMLog.info("AS400 DataCollector : prb verified" + curPrb.getTime());
							
							if(prb.get("DATE_CLOSED") != null && !prb.get("DATE_CLOSED").trim().equals("") ) {
							     prbModified.setTime(ft.parse(prb.get("DATE_CLOSED") + " " + prb.get("TIME_CLOSED"))); 
							}else{							
								prbModified.setTime(ft.parse("000101 000101")); 
							}							
						
							if(prbModified.after(curPrb)){
								   	curPrb.setTime(prbModified.getTime());
							}
							AMLog.info("AS400 DataCollector : prb closed" + curPrb.getTime());
							
							// A problem is evaluated only when the 2750 threshold exists and
							// either the previous status was -1 or its latest activity is after
							// the last stored problem.
							if(configuredAttributes.containsKey(resid +"_2750") && (isUnknown || curPrb.after(lastPrb))){
								applyThreshold = true;
							}
						
							AMLog.debug("AS400 DataCollector :curprb set to " + curPrb.getTime() + " | prb mod " + prbModified.getTime() +
									" | last prb opened " + lastPrb.getTime() + " for prb:" + prb.get("PROBLEM_ID") + 
									".So applythresholds: " + applyThreshold);
							
							if(applyThreshold && prb.get("PROBLEM_SEVERITY") != null ){
								
								// PROBLEM_SEVERITY must be numeric text; a parse failure ends the
								// problem loop through the catch further down.
								long prbsev = Long.valueOf(prb.get("PROBLEM_SEVERITY"));
								if(configuredAttributes.containsKey(resid +"_2750")){	
                                    Properties p = configuredAttributes.get(resid +"_2750");
									// Critical is tested first, then warning, then clear, so a
									// severity matching several levels takes the highest. Critical
									// and warning matches add a colored row to the HTML table.
									// Within a level, the last problem matched supplies the value.
									if(apply.doesThresholdMatch(prbsev,p.getProperty("criticalcondition"),Long.parseLong(p.getProperty("criticalvalue")))){
										prbSevCriVal = prbsev;
										isCritical = true;
										sbproblemseverity.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >"+prb.get("PROBLEM_ID")+"</td>"
												+ "<td>"+prbsev+"</td><td>"+prb.get("PROBLEM_TYPE")+"</td><td>"+prb.get("PROBLEM_STATUS")+"</td>"
												+ "<td>"+prb.get("DATE_OPENED")+"</td><td>"+prb.get("TIME_OPENED")+"</td><td>"+prb.get("USER_PREPARED")+"</td></tr>");
									}else if(apply.doesThresholdMatch(prbsev,p.getProperty("warningcondition"),Long.parseLong(p.getProperty("warningvalue")))){
										prbSevWarVal = prbsev;
										isWarning = true;
										sbproblemseverity.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >"+prb.get("PROBLEM_ID")+"</td>"
												+ "<td>"+prbsev+"</td><td>"+prb.get("PROBLEM_TYPE")+"</td><td>"+prb.get("PROBLEM_STATUS")+"</td>"
												+ "<td>"+prb.get("DATE_OPENED")+"</td><td>"+prb.get("TIME_OPENED")+"</td><td>"+prb.get("USER_PREPARED")+"</td></tr>");
									}else if(apply.doesThresholdMatch(prbsev,p.getProperty("clearcondition"),Long.parseLong(p.getProperty("clearvalue")))){
										isClear =true;
										prbSevClrVal = prbsev;
									}
								}
							}

							PreparedStatement prbPs = null;
							try {
								// Inserted directly, one statement per problem. ID and severity
								// are trimmed and written as numbers, and null ones as SQL NULL,
								// while missing text fields become the text null.
								prbPs = AMConnectionPool.getPreparedStatement("insert into AM_AS400_PROBLEMS values(?,?,?,?,?,?,?,?,?)");
								prbPs.setLong(1, resid);
								if (prb.get("PROBLEM_ID") != null) {
									prbPs.setBigDecimal(2, new BigDecimal(prb.get("PROBLEM_ID").trim()));
								} else {
									prbPs.setNull(2, Types.NUMERIC);
								}
								if (prb.get("PROBLEM_SEVERITY") != null) {
									prbPs.setBigDecimal(3, new BigDecimal(prb.get("PROBLEM_SEVERITY").trim()));
								} else {
									prbPs.setNull(3, Types.NUMERIC);
								}
								prbPs.setString(4, String.valueOf(prb.get("PROBLEM_TYPE")));
								prbPs.setString(5, String.valueOf(prb.get("PROBLEM_STATUS")));
								prbPs.setString(6, String.valueOf(prb.get("DATE_OPENED")));
								prbPs.setString(7, String.valueOf(prb.get("TIME_OPENED")));
								prbPs.setString(8, String.valueOf(prb.get("USER_PREPARED")));
								prbPs.setLong(9, collectionTime1);
								AMConnectionPool.executeUpdateStmt(prbPs);
							} catch (Exception ex) {
								AMLog.debug("AS400 DataCollector : Problem in inserting problem details : " + ex.getMessage());
								ex.printStackTrace();
							} finally {
								AMConnectionPool.closePreparedStatement(prbPs);
							}
					} 
					  
					// The value sent is the critical one if any problem matched critical, else
					// warning, else clear; with no match at all, no threshold call is made.
					if(isCritical) {
						prbSevVal = prbSevCriVal;
					}else if(isWarning) {
						prbSevVal = prbSevWarVal;
					}else if (isClear) {
						prbSevVal = prbSevClrVal;
					}
					
					if(configuredAttributes.containsKey(resid +"_2750") && (isCritical || isWarning || isClear)) {
					    // The HTML rows built above become a link to a report page, used as the
					    // alert message.
					    problemseverity =  GenURLForHTML.genURLAS400(sbproblemseverity,hostname,"AS400","MatchedProblems",title);
						apply.applyThreshold(resid,2750,prbSevVal,collectionTime1,problemseverity);
					}	
									
				}else {
					if(configuredAttributes.containsKey(resid +"_2750")){
					    if(!("-1").equals(prevProblemSeverity) && !("5").equals(prevProblemSeverity)) {
								if(!AMCacheHandler.isSuppressAlertsDuringMaintenance(Integer.toString(resid))){		
									FaultUtil.clearAlert(resid +"_2750");
							}
					   }
					}
					
				}
							
		  } else {
				if(configuredAttributes.containsKey(resid +"_2750")){
					if(!("-1").equals(prevProblemSeverity) && !("5").equals(prevProblemSeverity)) {
							if(!AMCacheHandler.isSuppressAlertsDuringMaintenance(Integer.toString(resid))){		
								FaultUtil.clearAlert(resid +"_2750");
						}
				   }
				}
			}
			
			}catch (Exception e) {
					AMLog.debug("AS400 DISK : Problem in Processing AS400/iSeries Problem Data: " + e.getMessage());
					e.printStackTrace();
			}
	
			       
/////////////////////Disk Utilization Data processing starts here///////////////////////////////////////.
			
			toinsert = new ArrayList<>();
			//Variables Declared for Overall Disk Utilization
			long total = 0;
			long free = 0;
			long usePer = 0;
            long freePer = 0;
            long used = 0;
			
			// Disk rows are processed only when the query returned a disk list; otherwise only
			// DB_PERCENTAGE 0 is set.
			if(datagetdp.containsKey("disk") && datagetdp.get("disk") != null ){
				    List<Map<String, String>> diskList = datagetdp.get("disk");					
					int diskrid = 0;
					for(int j=0; j < diskList.size(); j++){
						
						Map<String,String> disk = diskList.get(j);
												
						int us =0;// for the threshold polling 						
						//for the thershold polling 
						 long brd = 0;
						 long bw  = 0;
											
						Integer rid = (Integer)data.get("resourceid");
						
						String disk_name = disk.get("DISK_ARM_NUMBER");
							   disk_name = hostname+":DiskUtilization-"+disk_name;
						// Each disk arm number becomes a child resource named
						// host:DiskUtilization-<arm number>, whose id keys its thresholds and
						// rows.
						diskrid = DataCollectionDBUtil.CheckandinsertAMMO(disk_name,"AS400_disk",disk_name,rid);		
						 
						// These parse calls have no try of their own: a missing or non-numeric
						// value skips the remaining disks and the batch through the method's outer
						// catch.
						brd = Long.parseLong(disk.get("BLOCKS_READ"));
						bw  = Long.parseLong(disk.get("BLOCKS_WRITE"));
						us  = Integer.parseInt(disk.get("UNIT_STATUS"));
												
						BigDecimal total1 = new BigDecimal(disk.get("DRIVE_CAPACITY"));
						BigDecimal free1 = new BigDecimal(disk.get("DRIVE_AVAILABLE_SPACE"));			
											
						//For calculating overall Disk Utilization
						total += total1.longValue();
						free += free1.longValue();
						
						// Values are divided by 1048576 to two decimals with HALF_UP: 3145728
						// gives 3.00 and 1000000 gives 0.95.
						BigDecimal total1mb = total1.divide(new BigDecimal(1048576),2,RoundingMode.HALF_UP);
						BigDecimal free1mb = free1.divide(new BigDecimal(1048576),2,RoundingMode.HALF_UP);
						BigDecimal used1 = total1.subtract(free1);
						
						BigDecimal used1mb = used1.divide(new BigDecimal(1048576),2,RoundingMode.HALF_UP);
						
						BigDecimal smpl = new BigDecimal(disk.get("SAMPLES_TAKEN"));
						BigDecimal ntbsy = new BigDecimal(disk.get("TIMES_ARM_NOT_BUSY"));					
						// Arm utilization is samples minus not-busy samples, over samples, to four
						// decimals, times 100: 600 samples with 450 not busy give 0.2500 and
						// 25.0000. A zero sample count throws ArithmeticException, handled like
						// the parse failures above.
						BigDecimal dsutl = smpl.subtract(ntbsy).divide(smpl,4,RoundingMode.HALF_UP);					
						BigDecimal dsutlper = dsutl.multiply(new BigDecimal(100));
						
						AMLog.info("AS400 DISK : disk name "+disk_name+" SAMPLES_TAKEN: " + disk.get("SAMPLES_TAKEN") + " TIMES_ARM_NOT_BUSY: " + disk.get("TIMES_ARM_NOT_BUSY") + " arm util: " + dsutl + " arm per: " + dsutlper);		
						
						// Used percent is rounded to a whole number and free percent is 100 minus
						// it, so the two always add to 100. Example: 1000 total with 250 free
						// gives 75 and 25. A zero capacity counts as 0 used.
						BigDecimal used1Per = total1.signum() == 0 ? BigDecimal.ZERO : (total1.subtract(free1)).multiply(new BigDecimal(100)).divide(total1,0, RoundingMode.HALF_UP);						
						BigDecimal free1Per = new BigDecimal(100).subtract(used1Per);							
						
						// Every disk gets all eight attribute values, and then the RCAs of the
						// disk and of the parent resource are refreshed.
						apply.applyThreshold(diskrid, 2746, brd, collectionTime1);
						apply.applyThreshold(diskrid, 2747, bw, collectionTime1);						
						apply.applyThreshold(diskrid,2748,total1mb.doubleValue(),collectionTime1);
						apply.applyThreshold(diskrid,2755,free1mb.doubleValue(),collectionTime1);						
						apply.applyThreshold(diskrid,2756,us,collectionTime1);
						apply.applyThreshold(diskrid, 2835, dsutlper.doubleValue(),collectionTime1);
						apply.applyThreshold(diskrid,2839,free1Per.doubleValue(),collectionTime1);
						apply.applyThreshold(diskrid,2838,used1Per.doubleValue(),collectionTime1);
						
						new AMRCAnalyser().applyRCA(diskrid, 2745, collectionTime1);
						new AMRCAnalyser().applyRCA(resid,2777, collectionTime1);
						
						try{
							// The per-disk row holds megabytes with the used and free percentages
							// and is queued in this method's own list.
							String SqlStringForDbm = "insert into HostDiskUtilDataCollected values ("+diskrid+","+used1mb+","+used1Per+","+free1mb+","+free1Per+","+collectionTime1+","+total1mb+")";				
                            toinsert.add(SqlStringForDbm);
						}catch(Exception ep){
							AMLog.debug("AS400 DISK :" + ep.getMessage());
						}	
						//////////////Inserting datas to DataBase table am_as400_disk. /////////////////////
						PreparedStatement ps = null;
						try {
							// AM_AS400_DISK rows are written one by one, so a failure affects only
							// this disk's row.
							ps = AMConnectionPool.getPreparedStatement("insert into AM_AS400_DISK values(?,?,?,?,?,?,?,?,?,?,?,?)");							
							ps.setInt(1, diskrid);
							ps.setString(2, disk.get("DISK_DRIVE_TYPE"));
							ps.setLong(3, Long.parseLong(disk.get("BLOCKS_READ")));
							ps.setLong(4, Long.parseLong(disk.get("BLOCKS_WRITE")));
							ps.setBigDecimal(5, total1mb);
							ps.setBigDecimal(6, free1mb);
							ps.setBigDecimal(7, used1Per);
							ps.setLong(8, Long.parseLong(disk.get("ASP_NUMBER")) );
							ps.setLong(9, Long.parseLong(disk.get("UNIT_STATUS")) );
							ps.setLong(10, Long.parseLong(disk.get("DISK_WAIT_TIME")) );
							ps.setLong(11, collectionTime1);
							ps.setBigDecimal(12, dsutlper);
							AMConnectionPool.executeUpdateStmt(ps);
						} catch (Exception ex) {
							  ex.printStackTrace();
						}finally {
							AMConnectionPool.closePreparedStatement(ps);
						}
					}
					if(total > 0){
							// Totals come from the raw sums: 2097152 total with 524288 free gives
							// 75 percent used and 25 free, and after dividing by 1048576 with
							// HALF_UP, used 2, total 2 and free 1, since 1.5 and 0.5 round up.
							usePer = BigDecimal.valueOf((total-free)*100).divide(BigDecimal.valueOf(total),0, RoundingMode.HALF_UP).longValue();
							freePer = 100-usePer;
							used = BigDecimal.valueOf(total-free).divide(new BigDecimal(1048576),0, RoundingMode.HALF_UP).longValue();
							total = BigDecimal.valueOf(total).divide(new BigDecimal(1048576),0, RoundingMode.HALF_UP).longValue();
							free = BigDecimal.valueOf(free).divide(new BigDecimal(1048576),0, RoundingMode.HALF_UP).longValue();
						}
						
					// DB_TOTAL holds the used amount. systemstatus reads DB_PERCENTAGE from here
					// for its status row.
					data.put("DB_TOTAL",used);
					data.put("DB_PERCENTAGE",usePer);
					data.put("DB_FREE",free);
					data.put("DB_FREE_PER",freePer);
					data.put("DISK_TOTAL_SIZE",total);	
					
					// The total row uses the parent resource id and the whole-megabyte values
					// rounded above.
					String totalDiskdata = "insert into HostDiskUtilDataCollected values ("+resid+","+data.get("DB_TOTAL")+","+data.get("DB_PERCENTAGE")+","+data.get("DB_FREE")+","+data.get("DB_FREE_PER")+","+collectionTime1+","+data.get("DISK_TOTAL_SIZE")+")";	
				    toinsert.add(totalDiskdata);
											
			}else{
				data.put("DB_PERCENTAGE",usePer);
			}						
			
			try {
			    // Executed here, so disk rows are written whether or not later modules succeed.
			    if(toinsert != null && toinsert.size()>0){ 	
			    	long l1 = System.currentTimeMillis();
			    	AMBatchStmtExecutor.executeBatch(toinsert);
			    	AMLog.debug("AS400 DataCollector : Executed batch Statements of disk for AS400 server : " + data.get("hostname") + " resourceid " + data.get("resourceid")  +" in "+(System.currentTimeMillis()-l1) + "ms");
			    }
			 } catch (Exception exp) {
			    	AMLog.debug("AS400 DataCollector : Problem in Executing batch Statements of disk for AS400 server : " + data.get("hostname")  + " resourceid " + data.get("resourceid")  + " due to error : " + exp.getMessage());
			    	exp.printStackTrace();						    	
			}			
	   		    								
		}catch (Exception e) {
			AMLog.debug("AS400 DataCollector : Problem in Problem Disk Details : " + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
		    	 AMConnectionPool.closeStatement(rs);
		    	 AMConnectionPool.closeStatement(rs2);
				}catch(Exception exp){    		    		   		   		
					exp.printStackTrace();
				}				
		}
			
			return data;		
	}

    /**
     * Evaluates every threshold from what the modules put in data, section by section: system
     * status, pools, jobs, messages, spool, subsystems, printers, history log, monitored queues
     * and queue failures, then refreshes the server's RCA. Each section has its own try, so a
     * failure skips only that section. It also sets the count keys insertquery writes and queues
     * the message and history rows.
     */
    public Map<String, Object> applyThreshold_AS400(Map<String, Object> data, long collectionTime1, Map as400Props, ArrayList<String> toinsertbat) {
        Integer resid = (Integer) data.get("resourceid");
        String hostname = (String) data.get("hostname");
        AMThresholdApplier apply = new AMThresholdApplier();
        try {
            double aspper = 0, asptotal = 0;
            double dbper = 0, procper = 0, permaddper = 0, tmpaddper = 0, curunpusd = 0, maxunp = 0, mainstrg = 0, noofproc = 0, noofpools = 0, usersigon = 0, totjobs = 0, noofact = 0, noofbth = 0, jobinmsgw = 0;
            double actthreads = 0;
            double batendprintero = 0;
            double batchjobending = 0;
            double batchjobheldjq = 0;
            double batchjobheldwr = 0;
            double batchjobsonhjq = 0;
            double batchjbsonunjq = 0;
            double batchjobswtr = 0;
            double noofpart = 0;
            double usersoggpo = 0;
            double usersusgj = 0;
            double usersussr = 0;
            double usertempso = 0;
            double curproper = 0;
            double curintperf = 0;
            double shrdprocpoolp = 0;
            double uncapedcpupe = 0;
            double maxjobinsys = 0;

            
            // Each value is parsed from data and applied only when its attribute is configured for
            // this resource. A missing key throws and skips the rest of the status checks.
            aspper = Double.parseDouble(data.get("ASP_PERCENTAGE").toString());
            if (configuredAttributes.containsKey(resid + "_2717")) {
                apply.applyThreshold(resid.intValue(), 2717, aspper, collectionTime1);
            }

            asptotal = Double.parseDouble(data.get("ASP_TOTAL").toString());
            if (configuredAttributes.containsKey(resid + "_2718")) {
                apply.applyThreshold(resid.intValue(), 2718, asptotal, collectionTime1);
            }

            // DB_PERCENTAGE has its own try because prbdisk may not have set it; its RCA is
            // refreshed only together with the threshold.
            try {
                dbper = Double.parseDouble(data.get("DB_PERCENTAGE").toString());
                if (configuredAttributes.containsKey(resid + "_711")) {
                    apply.applyThreshold(resid.intValue(), 711, dbper, collectionTime1);
                    new AMRCAnalyser().applyRCA(resid.intValue(), 710, collectionTime1);
                }
            } catch (Exception e) {
                AMLog.debug("DB_PERCENTAGE Error:" + e.getMessage());
            }

            procper = Double.parseDouble(data.get("PROCESSINGUNIT_PERCENTAGE").toString());
            if (configuredAttributes.containsKey(resid + "_2720")) {
                apply.applyThreshold(resid.intValue(), 2720, procper, collectionTime1);
            }

            permaddper = Double.parseDouble(data.get("PERMANENT_ADDRESS_PERCENTAGE").toString());
            if (configuredAttributes.containsKey(resid + "_2721")) {
                apply.applyThreshold(resid.intValue(), 2721, permaddper, collectionTime1);
            }

            tmpaddper = Double.parseDouble(data.get("TEMPORARY_ADDRESS_PERCENTAGE").toString());
            if (configuredAttributes.containsKey(resid + "_2722")) {
                apply.applyThreshold(resid.intValue(), 2722, tmpaddper, collectionTime1);
            }

            curunpusd = Double.parseDouble(data.get("CURRENT_UNPROTECTED_USED").toString());
            if (configuredAttributes.containsKey(resid + "_2723")) {
                apply.applyThreshold(resid.intValue(), 2723, curunpusd, collectionTime1);
            }

            maxunp = Double.parseDouble(data.get("MAXIMUM_UNPROTECTED").toString());
            if (configuredAttributes.containsKey(resid + "_2724")) {
                apply.applyThreshold(resid.intValue(), 2724, maxunp, collectionTime1);
            }

            mainstrg = Double.parseDouble(data.get("MAIN_STORAGE").toString());
            if (configuredAttributes.containsKey(resid + "_2725")) {
                apply.applyThreshold(resid.intValue(), 2725, mainstrg, collectionTime1);
            }

            noofproc = Double.parseDouble(data.get("NUMBER_OF_PROCESSORS").toString());
            if (configuredAttributes.containsKey(resid + "_2726")) {
                apply.applyThreshold(resid.intValue(), 2726, noofproc, collectionTime1);
            }

            noofpools = Double.parseDouble(data.get("NUMBER_OF_POOLS").toString());
            if (configuredAttributes.containsKey(resid + "_2727")) {
                apply.applyThreshold(resid.intValue(), 2727, noofpools, collectionTime1);
            }

            usersigon = Double.parseDouble(data.get("USERS_SIGNED_ON").toString());
            if (configuredAttributes.containsKey(resid + "_2728")) {
                apply.applyThreshold(resid.intValue(), 2728, usersigon, collectionTime1);
            }

            totjobs = Double.parseDouble(data.get("TOTAL_JOBS").toString());
            if (configuredAttributes.containsKey(resid + "_2729")) {
                apply.applyThreshold(resid.intValue(), 2729, totjobs, collectionTime1);
            }

            noofact = Double.parseDouble(data.get("NO_OF_ACTIVE_JOBS").toString());
            if (configuredAttributes.containsKey(resid + "_2730")) {
                apply.applyThreshold(resid.intValue(), 2730, noofact, collectionTime1);
            }

            noofbth = Double.parseDouble(data.get("NO_OF_BATCH_JOBS").toString());
            if (configuredAttributes.containsKey(resid + "_2731")) {
                apply.applyThreshold(resid.intValue(), 2731, noofbth, collectionTime1);
            }

            jobinmsgw = Double.parseDouble(data.get("JOBS_WAITING_FOR_MSG").toString());
            if (configuredAttributes.containsKey(resid + "_2732")) {
                apply.applyThreshold(resid.intValue(), 2732, jobinmsgw, collectionTime1);
            }

            actthreads = Double.parseDouble(data.get("ACTIVE_THREADS").toString());
            if (configuredAttributes.containsKey(resid + "_2801")) {
                apply.applyThreshold(resid.intValue(), 2801, actthreads, collectionTime1);
            }

            batendprintero = Double.parseDouble(data.get("BATCHJOBENDENDWITHPRINTEROUTPUT").toString());
            if (configuredAttributes.containsKey(resid + "_2802")) {
                apply.applyThreshold(resid.intValue(), 2802, batendprintero, collectionTime1);
            }

            batchjobending = Double.parseDouble(data.get("BATCHJOBSENDING").toString());
            if (configuredAttributes.containsKey(resid + "_2803")) {
                apply.applyThreshold(resid.intValue(), 2803, batchjobending, collectionTime1);
            }

            batchjobheldjq = Double.parseDouble(data.get("BATCHJOBHELDONJOBQUEUE").toString());
            if (configuredAttributes.containsKey(resid + "_2804")) {
                apply.applyThreshold(resid.intValue(), 2804, batchjobheldjq, collectionTime1);
            }

            batchjobheldwr = Double.parseDouble(data.get("BATCHJOBSHELDWHILERUNNING").toString());
            if (configuredAttributes.containsKey(resid + "_2805")) {
                apply.applyThreshold(resid.intValue(), 2805, batchjobheldwr, collectionTime1);
            }

            batchjobsonhjq = Double.parseDouble(data.get("BATCHJOBSONHELDJOBQUEUE").toString());
            if (configuredAttributes.containsKey(resid + "_2806")) {
                apply.applyThreshold(resid.intValue(), 2806, batchjobsonhjq, collectionTime1);
            }

            batchjbsonunjq = Double.parseDouble(data.get("BATCHJOBSONUNASSIGNEDJOBQUEUE").toString());
            if (configuredAttributes.containsKey(resid + "_2807")) {
                apply.applyThreshold(resid.intValue(), 2807, batchjbsonunjq, collectionTime1);
            }

            batchjobswtr = Double.parseDouble(data.get("BATCHJOBSWAITINGTORUN").toString());
            if (configuredAttributes.containsKey(resid + "_2808")) {
                apply.applyThreshold(resid.intValue(), 2808, batchjobswtr, collectionTime1);
            }

            noofpart = Double.parseDouble(data.get("NOOFPARTITIONS").toString());
            if (configuredAttributes.containsKey(resid + "_2809")) {
                apply.applyThreshold(resid.intValue(), 2809, noofpart, collectionTime1);
            }

            usersoggpo = Double.parseDouble(data.get("USERSIGNOFFPRINTEROUTPUTWTOPRINT").toString());
            if (configuredAttributes.containsKey(resid + "_2810")) {
                apply.applyThreshold(resid.intValue(), 2810, usersoggpo, collectionTime1);
            }

            usersusgj = Double.parseDouble(data.get("USERSUSPENDEDBYGROUPJOB").toString());
            if (configuredAttributes.containsKey(resid + "_2811")) {
                apply.applyThreshold(resid.intValue(), 2811, usersusgj, collectionTime1);
            }

            usersussr = Double.parseDouble(data.get("USERSUSPENDEDBYSYSTEMREQUEST").toString());
            if (configuredAttributes.containsKey(resid + "_2812")) {
                apply.applyThreshold(resid.intValue(), 2812, usersussr, collectionTime1);
            }

            usertempso = Double.parseDouble(data.get("USERSTEMPORARILYSOFF").toString());
            if (configuredAttributes.containsKey(resid + "_2813")) {
                apply.applyThreshold(resid.intValue(), 2813, usertempso, collectionTime1);
            }

            curproper = Double.parseDouble(data.get("CURRENTPROCESSINGCAPACITY").toString());
            if (configuredAttributes.containsKey(resid + "_2814")) {
                apply.applyThreshold(resid.intValue(), 2814, curproper, collectionTime1);
            }

            curintperf = Double.parseDouble(data.get("CURRENTINTRACTIVEPERFORMANCEPER").toString());
            if (configuredAttributes.containsKey(resid + "_2815")) {
                apply.applyThreshold(resid.intValue(), 2815, curintperf, collectionTime1);
            }
            
            maxjobinsys = Double.parseDouble(data.get("MAXIMUMJOBSINSYSTEM").toString());
            if (configuredAttributes.containsKey(resid + "_2818")) {
                apply.applyThreshold(resid.intValue(), 2818, maxjobinsys, collectionTime1);
            }

            // These two keep their own try, so a failure here is only printed and does not reach
            // the section's catch.
            try {
                shrdprocpoolp = Double.parseDouble(data.get("SHAREDPROCESSINGPOOLPER").toString());
                if (configuredAttributes.containsKey(resid + "_2816")) {
                    apply.applyThreshold(resid.intValue(), 2816, shrdprocpoolp, collectionTime1);
                }

                uncapedcpupe = Double.parseDouble(data.get("UNCAPPEDCPUCAPACITYPER").toString());
                if (configuredAttributes.containsKey(resid + "_2817")) {
                    apply.applyThreshold(resid.intValue(), 2817, uncapedcpupe, collectionTime1);
                }
            } catch (Exception ez) {
                ez.printStackTrace();
            }

        } catch (Exception ss) {
            AMLog.debug("AS400 DataCollector : Problem in Applying Threshold to System Status Details for AS400 server : " + data.get("hostname") + " with resourceid " + data.get("resourceid") + " due to error : " + ss.getMessage());
            ss.printStackTrace();
        }

        // Apply threshold for Pool data
        try {
            boolean isPoolEnabled = true;
            // Pool thresholds need both the POOLMONITORING flag and the systempools list from
            // systemstatus.
            isPoolEnabled = dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "POOLMONITORING");
            if (data.containsKey("systempools") && isPoolEnabled) {
                List sp = (ArrayList) data.get("systempools");
                for (int j = 0; j < sp.size(); j++) {
                    Map p1 = (HashMap) sp.get(j);
                    int poolrid = 0;
                    int poolSize = 0, resSize = 0, dbPages = 0, dbFaults = 0, nondbPages = 0, nondbFaults = 0;
                    String poolName = "";
                    poolName = p1.get("POOL_NAME").toString();
                    poolName = hostname + ":" + "Pool-" + poolName;
                    // The pool id is found again through the same host:Pool-<name> name that
                    // systemstatus used; -1 skips the pool.
                    poolrid = DataCollectionDBUtil.CheckandinsertAMMO(poolName, "AS400_pool", poolName, resid.intValue(), false);
                    if (poolrid != -1) {
                        poolSize = Integer.parseInt(p1.get("SIZE").toString());
                        resSize = Integer.parseInt(p1.get("RESERVED_SIZE").toString());
                        dbFaults = Integer.parseInt(p1.get("DB_FAULTS").toString());
                        dbPages = Integer.parseInt(p1.get("DB_PAGES").toString());
                        nondbFaults = Integer.parseInt(p1.get("NON_DB_FAULTS").toString());
                        nondbPages = Integer.parseInt(p1.get("NON_DB_PAGES").toString());

                        try {
                            // If any one of the six pool attributes has a threshold, all six
                            // values are applied. The RCA is refreshed for every pool found.
                            if (configuredAttributes.containsKey(poolrid + "_2734") || configuredAttributes.containsKey(poolrid + "_2735") || configuredAttributes.containsKey(poolrid + "_2736") || configuredAttributes.containsKey(poolrid + "_2737") || configuredAttributes.containsKey(poolrid + "_2738") || configuredAttributes.containsKey(poolrid + "_2739")) {

                                apply.applyThreshold(poolrid, 2734, poolSize, collectionTime1);
                                apply.applyThreshold(poolrid, 2735, resSize, collectionTime1);
                                apply.applyThreshold(poolrid, 2737, dbFaults, collectionTime1);
                                apply.applyThreshold(poolrid, 2736, dbPages, collectionTime1);
                                apply.applyThreshold(poolrid, 2739, nondbFaults, collectionTime1);
                                apply.applyThreshold(poolrid, 2738, nondbPages, collectionTime1);
                            }
                        } catch (Exception e) {
                            AMLog.debug("AS400 DataCollector :  Problem in applying threshold for pool " + poolrid + " for host : " + data.get("hostname") + " Resource id : " + data.get("resourceid") + " due to error : " + e.getMessage());
                            e.printStackTrace();
                        }
                        new AMRCAnalyser().applyRCA(poolrid, 2800, collectionTime1);
                    }

                }
            } else {
                AMLog.debug("AS400 DataCollector : No data for Pool details to apply threshold: " + data.get("hostname") + " with resourceid " + data.get("resourceid"));
            }
        } catch (Exception pl) {
            AMLog.debug("AS400 DataCollector : Problem in Applying Threshold to System pool Details for AS400 server : " + data.get("hostname") + " with resourceid " + data.get("resourceid") + " due to error : " + pl.getMessage());
            pl.printStackTrace();
        }
        
        // Apply threshold for Job Details
        try {
            // Without job data the three counters are set to 0 so insertquery still writes
            // numbers.
            if (!data.containsKey("jobdetails") && !data.containsKey("monjobdetails")) {
                data.put("clearcnt", 0);
                data.put("warningcnt", 0);
                data.put("criticalcnt", 0);
                AMLog.debug("AS400 DataCollector : No data for Job details to apply threshold: " + data.get("hostname") + " with resourceid " + data.get("resourceid"));
            } else {

                long jpriority = 0, jthreads = 0, jobPriCriVal = 0, jobPriWarVal = 0, jobPriClrVal = 0, jobThrdCriVal = 0, jobThrdWarVal = 0, jobThrdClrVal = 0;
                boolean isCritical = false, isWarning = false, isCriticalPri = false, isWarningPri = false, isCriticalThrd = false, isWarningThrd = false;
                int jobrid = 0;
                long clearcnt = 0, warningcnt = 0, criticalcnt = 0;
                boolean isJobEnabled = true;
                // Status lists from the properties, used when no priority, thread or status
                // threshold is configured.
                ArrayList clearlst = (ArrayList) as400Props.get("clearlst");
                ArrayList warnglst = (ArrayList) as400Props.get("warnglst");
                ArrayList critllst = (ArrayList) as400Props.get("critllst");
                StringBuffer sbjobprioritythread = new StringBuffer();
                String jobprioritythread = "";
                long jobPriVal = 0, jobThrdVal = 0;

                isJobEnabled = dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "JOBMONITORING");

                String jobSummaryMsgCritical = "";
                String jobSummaryMsgWarning = "";
                String criticalSts = "", warningSts = "", clearSts="";
                String title = FormatUtil.getString("am.webclient.as400.debuginfo.title", new String[]{FormatUtil.formatDT(String.valueOf(collectionTime1)), FormatUtil.getString("am.webclient.as400innertabs.Jobs"), (String) data.get("hostname")});
                StringBuffer jobsummary = new StringBuffer();
                String jobsPriorityMsg = "";
                String jobsThreadsMsg = "";
                StringBuffer jobsPriority = new StringBuffer();
                StringBuffer jobsThreads = new StringBuffer();
                StringBuffer jobInfoHeader = new StringBuffer();

                if (data.containsKey("jobdetails")) {
                    jobInfoHeader.append("<tr class='heading-txt'><td>").append(FormatUtil.getString("am.webclient.as400.jobname")).append("</td><td >").append(FormatUtil.getString("am.webclient.as400.user")).append("</td><td >").append(FormatUtil.getString("am.webclient.as400.number")).append("</td><td>").append(FormatUtil.getString("am.webclient.as400.type")).append("</td><td >").append(FormatUtil.getString("am.webclient.as400.status")).append("</td><td >").append(FormatUtil.getString("am.webclient.as400.priority")).append("</td><td >").append(FormatUtil.getString("am.webclient.as400.threads")).append("</td></tr>");

                    jobsummary.append("<tr class='heading-txt'><td>").append(FormatUtil.getString("am.webclient.as400.jobname")).append("</td><td >").append(FormatUtil.getString("am.webclient.as400.user")).append("</td><td >").append(FormatUtil.getString("am.webclient.as400.number")).append("</td><td>").append(FormatUtil.getString("am.webclient.as400.type")).append("</td><td >").append(FormatUtil.getString("am.webclient.as400.status")).append("</td><td >").append(FormatUtil.getString("am.webclient.as400.priority")).append("</td><td >").append(FormatUtil.getString("am.webclient.as400.threads")).append("</td></tr>");

                    StringBuffer sbjobprioritythreadCritical = new StringBuffer();
                    StringBuffer sbjobprioritythreadWarning = new StringBuffer();

                    StringBuffer jobsummaryCritical = new StringBuffer();
                    StringBuffer jobsummaryWarning = new StringBuffer();

                    StringBuffer jobPriorityCritical = new StringBuffer();
                    StringBuffer jobPriorityWarning = new StringBuffer();

                    StringBuffer jobThreadsCritical = new StringBuffer();
                    StringBuffer jobThreadsWarning = new StringBuffer();

                    List jd = (ArrayList) data.get("jobdetails");

                    // The monitored instances are appended to the jobdetails list itself, so the
                    // list stored in data grows by those entries.
                    if (data.containsKey("monjobinstancedetails")) {
                        List temp = (ArrayList) data.get("monjobinstancedetails");
                        jd.addAll(temp);
                    }

                    for (int j = 0; j < jd.size(); j++) {
                        Map p1 = (HashMap) jd.get(j);
                        String name = "", status = "", number = "", user_name = "", jobtype = "";

                        status = (p1.get("STATUS").toString());
                        status = status.trim();
                        name = (p1.get("NAME").toString());
                        number = (p1.get("NUMBER").toString());
                        user_name = (p1.get("USER").toString());
                        jobtype = (p1.get("TYPE").toString());

                        // The branch depends only on configuredAttributes, so every job in this
                        // call takes the same one. In the list branch jpriority and jthreads are
                        // never set, so the HTML rows show 0 for both. A status in the clear list
                        // is counted there first, then warning, then critical.
                        if (!configuredAttributes.containsKey(resid + "_2786") && !configuredAttributes.containsKey(resid + "_2787") && !configuredAttributes.containsKey(resid + "_2837")) {
                            // No priority, thread or status threshold: count jobs by the status lists from the properties
                            if (!configuredAttributes.containsKey(resid + "_2837") && clearlst.contains(status)) {
                                clearcnt++;
                                if (configuredAttributes.containsKey(resid + "_2781")) {
                                    int i = 0;
                                }
                            } else if (!configuredAttributes.containsKey(resid + "_2837") && warnglst.contains(status)) {
                                warningcnt++;
                                jobsummaryWarning.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >" + name + "</td><td>" + user_name + "</td><td>" + number + "</td><td>" + jobtype + "</td><td>" + status + "</td><td>" + jpriority + "</td><td>" + jthreads + "</td></tr>");
                            } else if (!configuredAttributes.containsKey(resid + "_2837") && critllst.contains(status)) {
                                criticalcnt++;
                                jobsummaryCritical.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >" + name + "</td><td>" + user_name + "</td><td>" + number + "</td><td>" + jobtype + "</td><td>" + status + "</td><td>" + jpriority + "</td><td>" + jthreads + "</td></tr>");
                            } else {
                                AMLog.debug("AS400 DataCollector : The Job Status:" + status + " is not available in the AS400Server.properties List for host : " + data.get("hostname"));
                            }
                        } else {
                            // PRIORITY and THREADS must be Integer values; both job collectors
                            // store them as int.
                            jpriority = ((Integer) p1.get(("PRIORITY"))).longValue();
                            jthreads = ((Integer) p1.get(("THREADS"))).longValue();
                            boolean isCriticalP = false, isWarningP = false, isCriticalTh = false, isWarningTh = false;

                            HashMap criticalMatch = null, warningMatch = null, clearMatch = null;
                            boolean isCriticalSts = false, isWarningSts = false;

                            // Each check tests critical, then warning, then clear. Within a level
                            // the value of the last matching job is kept, and the flags record
                            // that some job matched.
                            if (configuredAttributes.containsKey(resid + "_2786")) {
                                Properties p = configuredAttributes.get(resid + "_2786");
                                if (apply.doesThresholdMatch(jpriority, p.getProperty("criticalcondition"), Long.parseLong(p.getProperty("criticalvalue")))) {
                                    jobPriCriVal = jpriority;
                                    isCriticalPri = true;
                                    isCriticalP = true;
                                } else if (apply.doesThresholdMatch(jpriority, p.getProperty("warningcondition"), Long.parseLong(p.getProperty("warningvalue")))) {
                                    jobPriWarVal = jpriority;
                                    isWarningPri = true;
                                    isWarningP = true;
                                } else if (apply.doesThresholdMatch(jpriority, p.getProperty("clearcondition"), Long.parseLong(p.getProperty("clearvalue")))) {
                                    jobPriClrVal = jpriority;
                                }
                            }

                            if (configuredAttributes.containsKey(resid + "_2787")) {
                                Properties t = configuredAttributes.get(resid + "_2787");
                                if (apply.doesThresholdMatch(jthreads, t.getProperty("criticalcondition"), Long.parseLong(t.getProperty("criticalvalue")))) {
                                    jobThrdCriVal = jthreads;
                                    isCriticalThrd = true;
                                    isCriticalTh = true;
                                } else if (apply.doesThresholdMatch(jthreads, t.getProperty("warningcondition"), Long.parseLong(t.getProperty("warningvalue")))) {
                                    jobThrdWarVal = jthreads;
                                    isWarningThrd = true;
                                    isWarningTh = true;
                                } else if (apply.doesThresholdMatch(jthreads, t.getProperty("clearcondition"), Long.parseLong(t.getProperty("clearvalue")))) {
                                    jobThrdClrVal = jthreads;
                                }
                            }

                            if (configuredAttributes.containsKey(resid + "_2837")) {
                                Properties str = configuredAttributes.get(resid + "_2837");

                                // checkForMatch returns a map whose isMatched entry decides the
                                // level; the counters here count jobs whose status matches the
                                // critical, warning or clear pattern.
                                criticalMatch = apply.checkForMatch(status, str.getProperty("criticalcondition"), str.getProperty("criticalvalue"));
                                warningMatch = apply.checkForMatch(status, str.getProperty("warningcondition"), str.getProperty("warningvalue"));
                                clearMatch = apply.checkForMatch(status, str.getProperty("clearcondition"), str.getProperty("clearvalue"));

                                if (criticalMatch != null && Boolean.parseBoolean(criticalMatch.get("isMatched").toString())) {
                                    isCriticalSts = true;
                                    criticalSts = status;
                                    criticalcnt++;
                                    AMLog.info("AS400 DataCollector [" + resid + "]: The Job Summary Counter : CRITICAL STATUS=" + status + " CRITICAL COUNTER=" + criticalcnt);
                                    jobsummaryCritical.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >" + name + "</td><td>" + user_name + "</td><td>" + number + "</td><td>" + jobtype + "</td><td>" + status + "</td><td>" + jpriority + "</td><td>" + jthreads + "</td></tr>");
                                } else if (warningMatch != null && Boolean.parseBoolean(warningMatch.get("isMatched").toString())) {
                                    isWarningSts = true;
                                    warningSts = status;
                                    warningcnt++;
                                    AMLog.info("AS400 DataCollector [" + resid + "]: The Job Summary Counter : WARNING STATUS=" + status + " WARNING COUNTER=" + warningcnt);
                                    jobsummaryWarning.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >" + name + "</td><td>" + user_name + "</td><td>" + number + "</td><td>" + jobtype + "</td><td>" + status + "</td><td>" + jpriority + "</td><td>" + jthreads + "</td></tr>");
                                } else if (clearMatch != null && Boolean.parseBoolean(clearMatch.get("isMatched").toString())) {
                                    clearSts = status;
                                    clearcnt++;
                                    AMLog.info("AS400 DataCollector [" + resid + "]: The Job Summary Counter : CLEAR STATUS=" + status + " CLEAR COUNTER=" + clearcnt);
                                }
                            }

                            if (isCriticalSts) {
                                isCritical = true;
                                sbjobprioritythreadCritical.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >" + p1.get("NAME") + "</td><td>" + p1.get("USER") + "</td><td>" + p1.get("NUMBER") + "</td><td>" + p1.get("TYPE") + "</td><td>" + p1.get("STATUS") + "</td><td>" + p1.get("PRIORITY") + "</td><td>" + p1.get("THREADS") + "</td></tr>");
                            } else if (isWarningSts) {
                                isWarning = true;
                                sbjobprioritythreadWarning.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >" + p1.get("NAME") + "</td><td>" + p1.get("USER") + "</td><td>" + p1.get("NUMBER") + "</td><td>" + p1.get("TYPE") + "</td><td>" + p1.get("STATUS") + "</td><td>" + p1.get("PRIORITY") + "</td><td>" + p1.get("THREADS") + "</td></tr>");
                            }

                            //jobPriority table
                            if (isCriticalP) {
                                jobPriorityCritical.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >" + p1.get("NAME") + "</td><td>" + p1.get("USER") + "</td><td>" + p1.get("NUMBER") + "</td><td>" + p1.get("TYPE") + "</td><td>" + p1.get("STATUS") + "</td><td>" + p1.get("PRIORITY") + "</td><td>" + p1.get("THREADS") + "</td></tr>");
                            } else if (isWarningP) {
                                jobPriorityWarning.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >" + p1.get("NAME") + "</td><td>" + p1.get("USER") + "</td><td>" + p1.get("NUMBER") + "</td><td>" + p1.get("TYPE") + "</td><td>" + p1.get("STATUS") + "</td><td>" + p1.get("PRIORITY") + "</td><td>" + p1.get("THREADS") + "</td></tr>");
                            }

                            //jobThreads table
                            if (isCriticalTh) {
                                jobThreadsCritical.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >" + p1.get("NAME") + "</td><td>" + p1.get("USER") + "</td><td>" + p1.get("NUMBER") + "</td><td>" + p1.get("TYPE") + "</td><td>" + p1.get("STATUS") + "</td><td>" + p1.get("PRIORITY") + "</td><td>" + p1.get("THREADS") + "</td></tr>");
                            } else if (isWarningTh) {
                                jobThreadsWarning.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >" + p1.get("NAME") + "</td><td>" + p1.get("USER") + "</td><td>" + p1.get("NUMBER") + "</td><td>" + p1.get("TYPE") + "</td><td>" + p1.get("STATUS") + "</td><td>" + p1.get("PRIORITY") + "</td><td>" + p1.get("THREADS") + "</td></tr>");
                            }
                        }
                    }

                    data.put("clearcnt", clearcnt);
                    data.put("warningcnt", warningcnt);
                    data.put("criticalcnt", criticalcnt);

                    //jobPriority table
                    if (isCriticalPri) {
                        jobPriVal = jobPriCriVal;
                        jobsPriority.append(jobInfoHeader).append(jobPriorityCritical);
                    } else if (isWarningPri) {
                        jobPriVal = jobPriWarVal;
                        jobsPriority.append(jobInfoHeader).append(jobPriorityWarning);
                    } else {
                        jobPriVal = jobPriClrVal;
                    }

                    //jobsThreads table
                    if (isCriticalThrd) {
                        jobThrdVal = jobThrdCriVal;
                        jobsThreads.append(jobInfoHeader).append(jobThreadsCritical);
                    } else if (isWarningThrd) {
                        jobThrdVal = jobThrdWarVal;
                        jobsThreads.append(jobInfoHeader).append(jobThreadsWarning);
                    } else {
                        jobThrdVal = jobThrdClrVal;
                    }

                    if (configuredAttributes.containsKey(resid + "_2786") && (isCriticalPri || isWarningPri)) {
                        jobsPriorityMsg = GenURLForHTML.genURLAS400(jobsPriority, hostname, "AS400", "MatchedJobsPriority", title);
                    }

                    if (configuredAttributes.containsKey(resid + "_2787") && (isCriticalThrd || isWarningThrd)) {
                        jobsThreadsMsg = GenURLForHTML.genURLAS400(jobsThreads, hostname, "AS400", "MatchedJobsThread", title);
                    }

                    //jobPriorityThread table
                    if (isCritical) {
                        sbjobprioritythread.append(jobInfoHeader).append(sbjobprioritythreadCritical);
                    } else if (isWarning) {
                        sbjobprioritythread.append(jobInfoHeader).append(sbjobprioritythreadWarning);
                    }

                    if (configuredAttributes.containsKey(resid + "_2837") && (isCritical || isWarning)) {
                        jobprioritythread = GenURLForHTML.genURLAS400(sbjobprioritythread, hostname, "AS400", "MatchedJobsStatus", title);
                    }

                    // Report links are built only when there are rows to show, and the threshold
                    // calls below pass them as messages.
                    if (configuredAttributes.containsKey(resid + "_2783") && criticalcnt > 0) {
                        jobSummaryMsgCritical = GenURLForHTML.genURLAS400(jobsummaryCritical, hostname, "AS400", "JobSummary", title);
                    }
                    if (configuredAttributes.containsKey(resid + "_2782") && warningcnt > 0) {
                        jobSummaryMsgWarning = GenURLForHTML.genURLAS400(jobsummaryWarning, hostname, "AS400", "JobSummary", title);
                    }

                    if (configuredAttributes.containsKey(resid + "_2781")) {
                        apply.applyThreshold(resid.intValue(), 2781, clearcnt, collectionTime1);
                    }
                    if (configuredAttributes.containsKey(resid + "_2782")) {
                        apply.applyThreshold(resid.intValue(), 2782, warningcnt, collectionTime1, jobSummaryMsgWarning);
                    }
                    if (configuredAttributes.containsKey(resid + "_2783")) {
                        apply.applyThreshold(resid.intValue(), 2783, criticalcnt, collectionTime1, jobSummaryMsgCritical);
                    }

                    if (configuredAttributes.containsKey(resid + "_2786")) {
                        apply.applyThreshold(resid.intValue(), 2786, jobPriVal, collectionTime1, jobsPriorityMsg);
                    }

                    if (configuredAttributes.containsKey(resid + "_2787")) {
                        apply.applyThreshold(resid.intValue(), 2787, jobThrdVal, collectionTime1, jobsThreadsMsg);
                    }

                    // The status pattern is applied once, with the critical status if any, else
                    // warning, else clear; with no match of any kind it is not called.
                    if (!criticalSts.equals("")) {
                        apply.applyPatternMatcher(resid.intValue(), 2837, criticalSts, collectionTime1, jobprioritythread);
                    } else if (!warningSts.equals("")) {
                        apply.applyPatternMatcher(resid.intValue(), 2837, warningSts, collectionTime1, jobprioritythread);
                    } else if (!clearSts.equals("")) {
                        apply.applyPatternMatcher(resid.intValue(), 2837, clearSts, collectionTime1, "");
                    }
                }

                if (data.containsKey("monjobdetails")) {
                    List monjd = (ArrayList) data.get("monjobdetails");
                    for (int j = 0; j < monjd.size(); j++) {
                        Map p1 = (HashMap) monjd.get(j);
                        String job_name = null;
                        String name = "", status = "", number = "", user_name = "", act_jobs = "", jobtype = "", subsystem = "", uptimes = "";
                        int actJobs = 0, inJobq = 0, inOutq = 0, threads = 0, cpuUsed = 0, tempStorage = 0;

                        name = (p1.get("NAME").toString());
                        number = (p1.get("NUMBER").toString());
                        user_name = (p1.get("USERNAME").toString());

                        status = p1.get("STATUS").toString();
                        status = status.trim();

                        jobtype = (p1.get("TYPE").toString());
                        subsystem = (p1.get("SUBSYSTEM").toString());
                        uptimes = (p1.get("UPTIME").toString());

                        // The monitored job's resource is found by rebuilding the name
                        // host:JOB-name-user-subsystem-type used at creation; the display name
                        // leaves out the type.
                        String disp_name = hostname + ":" + "JOB-" + name + "-" + user_name + "-" + subsystem;
                        job_name = hostname + ":" + "JOB-" + name + "-" + user_name + "-" + subsystem + "-" + jobtype;
                        jobrid = DataCollectionDBUtil.CheckandinsertAMMO(job_name, "AS400_MonJob", disp_name, resid.intValue(), false);
                        if (jobrid != -1) {
                            act_jobs = p1.get("ACTIVE_JOBS").toString();

                            actJobs = Integer.parseInt(act_jobs);
                            inJobq = Integer.parseInt(p1.get("JOBQ_JOBS").toString());
                            inOutq = Integer.parseInt(p1.get("OUTQ_JOBS").toString());

                            threads = Integer.parseInt(p1.get("THREADS").toString());
                            cpuUsed = Integer.parseInt(p1.get("CPU_USED").toString());
                            tempStorage = Integer.parseInt(p1.get("TEMP_STORAGE").toString());

                            try {
                                // Any one of the six configured attributes causes all six to be
                                // applied; the active-job message lists the job numbers.
                                if (configuredAttributes.containsKey(jobrid + "_2843") || configuredAttributes.containsKey(jobrid + "_2844") || configuredAttributes.containsKey(jobrid + "_2845") || configuredAttributes.containsKey(jobrid + "_2846") || configuredAttributes.containsKey(jobrid + "_2847") || configuredAttributes.containsKey(jobrid + "_2848")) {
                                    apply.applyThreshold(jobrid, 2843, actJobs, collectionTime1, "Severity matched for the following job instances : " + number);
                                    apply.applyThreshold(jobrid, 2844, inJobq, collectionTime1, "");
                                    apply.applyThreshold(jobrid, 2845, inOutq, collectionTime1, "");
                                    apply.applyThreshold(jobrid, 2846, cpuUsed, collectionTime1, "");
                                    apply.applyThreshold(jobrid, 2847, threads, collectionTime1, "");
                                    apply.applyThreshold(jobrid, 2848, tempStorage, collectionTime1, "");
                                }
                            } catch (Exception e) {
                                AMLog.debug("AS400 DataCollector :  Problem in applying threshold for monitored job " + jobrid + " for host : " + data.get("hostname") + " Resource id : " + data.get("resourceid") + " due to error : " + e.getMessage());
                                e.printStackTrace();
                            }

                            try {
                                // Uptime check: each entry of the comma list is paired with the
                                // job number at the same position. With numbers 101,102, uptimes
                                // 30,90 and a critical rule of greater than 60, job 102 is
                                // critical.
                                if (configuredAttributes.containsKey(jobrid + "_2869") && actJobs > 0) {
                                    Properties t = configuredAttributes.get(jobrid + "_2869");
                                    String[] jobNumbers = number.split(",");
                                    String[] jobUptimes = uptimes.split(",");
                                    ArrayList<Long> criticalJobs = new ArrayList<Long>();
                                    ArrayList<Long> warningJobs = new ArrayList<Long>();
                                    ArrayList<Long> clearJobs = new ArrayList<Long>();
                                    boolean isCriticalJob = false, isWarningJob = false;
                                    String matchedThresholdDetails = "", rcaMsgToAppend = "";
                                    String criticalUptime = "0", warningUptime = "0", clearUptime = "0";

                                    // Job numbers must be numeric text, since they are parsed to
                                    // long and sorted as numbers.
                                    for (int i = 0; i < jobUptimes.length; i++) {
                                        if (apply.doesThresholdMatch(Long.parseLong(jobUptimes[i]), t.getProperty("criticalcondition"), Long.parseLong(t.getProperty("criticalvalue")))) {
                                            isCriticalJob = true;
                                            criticalUptime = jobUptimes[i];
                                            criticalJobs.add(Long.parseLong(jobNumbers[i]));
                                        } else if (apply.doesThresholdMatch(Long.parseLong(jobUptimes[i]), t.getProperty("warningcondition"), Long.parseLong(t.getProperty("warningvalue")))) {
                                            isWarningJob = true;
                                            warningUptime = jobUptimes[i];
                                            warningJobs.add(Long.parseLong(jobNumbers[i]));
                                        } else if (apply.doesThresholdMatch(Long.parseLong(jobUptimes[i]), t.getProperty("clearcondition"), Long.parseLong(t.getProperty("clearvalue")))) {
                                            clearUptime = jobUptimes[i];
                                            clearJobs.add(Long.parseLong(jobNumbers[i]));
                                        }
                                    }

                                    matchedThresholdDetails = FaultUtil.getString("am.fault.threshold.details.text",
                                            new Object[]{FaultUtil.eventTextSplitterEnd,
                                                FaultUtil.conditionNumericRepHash.get(t.getProperty("criticalcondition")), t.getProperty("criticalvalue") + "",
                                                FaultUtil.conditionNumericRepHash.get(t.getProperty("warningcondition")), t.getProperty("warningvalue") + "",
                                                FaultUtil.conditionNumericRepHash.get(t.getProperty("clearcondition")), t.getProperty("clearvalue") + ""});


                                    String[] prevjobuptimeStatus = apply.getStatusForFileMonitor(jobrid, 2869);

                                    if (isCriticalJob) {
                                        Collections.sort(criticalJobs);
                                        rcaMsgToAppend = FaultUtil.getString("am.fault.threshold.critical.message", new Object[]{FormatUtil.getString("am.webclient.as400.activetimeinmins"), disp_name, FaultUtil.eventTextSplitterString, criticalUptime + "", FaultUtil.conditionNumericRepHash.get(t.getProperty("criticalcondition")), t.getProperty("criticalvalue") + "", "", matchedThresholdDetails, "Severity matched for the following job instances : " + criticalJobs.toString()});
                                        // Warning job numbers are appended to the critical
                                        // message.
                                        if (isWarningJob) {
                                            Collections.sort(warningJobs);
                                            rcaMsgToAppend += " and " + warningJobs;
                                        }

                                        // A critical or warning state is sent again only when the
                                        // previous status differs or the previous message lacks
                                        // the same sorted job list, so an unchanged alert is not
                                        // repeated; clear is sent every time.
                                        if (!prevjobuptimeStatus[0].equals("1") || !prevjobuptimeStatus[1].contains("Severity matched for the following job instances : " + criticalJobs.toString())) {
                                            apply.applyThreshold(jobrid, 2869, 1L, collectionTime1, rcaMsgToAppend);
                                        }
                                    } else if (isWarningJob) {
                                        Collections.sort(warningJobs);
                                        rcaMsgToAppend = FaultUtil.getString("am.fault.threshold.warning.message", new Object[]{FormatUtil.getString("am.webclient.as400.activetimeinmins"), disp_name, FaultUtil.eventTextSplitterString, warningUptime + "", FaultUtil.conditionNumericRepHash.get(t.getProperty("warningcondition")), t.getProperty("warningvalue") + "", "", matchedThresholdDetails, "Severity matched for the following job instances : " + warningJobs.toString()});

                                        if (!prevjobuptimeStatus[0].equals("4") || !prevjobuptimeStatus[1].contains("Severity matched for the following job instances : " + warningJobs.toString())) {
                                            apply.applyThreshold(jobrid, 2869, 4L, collectionTime1, rcaMsgToAppend);
                                        }
                                    } else {
                                        Collections.sort(clearJobs);
                                        rcaMsgToAppend = FaultUtil.getString("am.fault.threshold.clear.message", new Object[]{FormatUtil.getString("am.webclient.as400.activetimeinmins"), disp_name, FaultUtil.eventTextSplitterString, clearUptime + "", FaultUtil.conditionNumericRepHash.get(t.getProperty("clearcondition")), t.getProperty("clearvalue") + "", "", matchedThresholdDetails, "Severity matched for the following job instances : " + clearJobs.toString()});

                                        apply.applyThreshold(jobrid, 2869, 5L, collectionTime1, rcaMsgToAppend);
                                    }
                                }

                                // Status check per instance, split on commas like the uptimes. A
                                // status matching neither critical nor warning counts as clear,
                                // with no clear pattern test.
                                if (configuredAttributes.containsKey(jobrid + "_2842") && actJobs > 0) {
                                    Properties t = configuredAttributes.get(jobrid + "_2842");
                                    String[] jobNumbers = number.split(",");
                                    String[] jobStatus = status.split(",");
                                    HashMap criticalMatch, warningMatch;
                                    ArrayList<Long> criticalJobs = new ArrayList<Long>();
                                    ArrayList<Long> warningJobs = new ArrayList<Long>();
                                    ArrayList<Long> clearJobs = new ArrayList<Long>();
                                    boolean isCriticalJob = false, isWarningJob = false;
                                    String matchedThresholdDetails = "", rcaMsgToAppend = "";
                                    String criticalStatus = "", warningStatus = "", clearStatus = "";

                                    for (int i = 0; i < jobStatus.length; i++) {
                                        criticalMatch = apply.checkForMatch(jobStatus[i], t.getProperty("criticalcondition"), t.getProperty("criticalvalue"));
                                        warningMatch = apply.checkForMatch(jobStatus[i], t.getProperty("warningcondition"), t.getProperty("warningvalue"));

                                        if (criticalMatch != null && Boolean.parseBoolean(criticalMatch.get("isMatched").toString())) {
                                            isCriticalJob = true;
                                            criticalStatus = jobStatus[i];
                                            criticalJobs.add(Long.parseLong(jobNumbers[i]));
                                        } else if (warningMatch != null && Boolean.parseBoolean(warningMatch.get("isMatched").toString())) {
                                            isWarningJob = true;
                                            warningStatus = jobStatus[i];
                                            warningJobs.add(Long.parseLong(jobNumbers[i]));
                                        } else {
                                            clearStatus = jobStatus[i];
                                            clearJobs.add(Long.parseLong(jobNumbers[i]));
                                        }
                                    }

                                    matchedThresholdDetails = FaultUtil.getString("am.fault.threshold.details.text",
                                            new Object[]{FaultUtil.eventTextSplitterEnd,
                                                FaultUtil.conditionNumericRepHash.get(t.getProperty("criticalcondition")), t.getProperty("criticalvalue") + "",
                                                FaultUtil.conditionNumericRepHash.get(t.getProperty("warningcondition")), t.getProperty("warningvalue") + "",
                                                FaultUtil.conditionNumericRepHash.get(t.getProperty("clearcondition")), t.getProperty("clearvalue") + ""});


                                    String[] prevjobStatus = apply.getStatusForFileMonitor(jobrid, 2842);

                                    if (isCriticalJob) {
                                        Collections.sort(criticalJobs);
                                        rcaMsgToAppend = FaultUtil.getString("am.fault.threshold.critical.message", new Object[]{FormatUtil.getString("am.webclient.as400.jobstatus"), disp_name, FaultUtil.eventTextSplitterString, criticalStatus + "", FaultUtil.conditionNumericRepHash.get(t.getProperty("criticalcondition")), t.getProperty("criticalvalue") + "", "", matchedThresholdDetails, "Severity matched for the following job instances : " + criticalJobs.toString()});

                                        if (isWarningJob) {
                                            Collections.sort(warningJobs);
                                            rcaMsgToAppend += " and " + warningJobs;
                                        }

                                        if (!prevjobStatus[0].equals("1") || !prevjobStatus[1].contains("Severity matched for the following job instances : " + criticalJobs.toString())) {
                                            apply.applyThreshold(jobrid, 2842, 1L, collectionTime1, rcaMsgToAppend);
                                        }
                                    } else if (isWarningJob) {
                                        Collections.sort(warningJobs);
                                        rcaMsgToAppend = FaultUtil.getString("am.fault.threshold.warning.message", new Object[]{FormatUtil.getString("am.webclient.as400.jobstatus"), disp_name, FaultUtil.eventTextSplitterString, warningStatus + "", FaultUtil.conditionNumericRepHash.get(t.getProperty("warningcondition")), t.getProperty("warningvalue") + "", "", matchedThresholdDetails, "Severity matched for the following job instances : " + warningJobs.toString()});

                                        if (!prevjobStatus[0].equals("4") || !prevjobStatus[1].contains("Severity matched for the following job instances : " + warningJobs.toString())) {
                                            apply.applyThreshold(jobrid, 2842, 4L, collectionTime1, rcaMsgToAppend);
                                        }
                                    } else {
                                        Collections.sort(clearJobs);
                                        rcaMsgToAppend = FaultUtil.getString("am.fault.threshold.clear.message", new Object[]{FormatUtil.getString("am.webclient.as400.jobstatus"), disp_name, FaultUtil.eventTextSplitterString, clearStatus + "", FaultUtil.conditionNumericRepHash.get(t.getProperty("clearcondition")), t.getProperty("clearvalue") + "", "", matchedThresholdDetails, "Severity matched for the following job instances : " + clearJobs.toString()});

                                        apply.applyThreshold(jobrid, 2842, 5L, collectionTime1, rcaMsgToAppend);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The RCA is refreshed for every monitored job found, whether or not
                            // thresholds are configured.
                            new AMRCAnalyser().applyRCA(jobrid, 2840, collectionTime1);
                        }
                    }
                }
            }
        } catch (Exception j) {
            AMLog.debug("AS400 DataCollector : Problem in Applying Threshold to Job Details for AS400 server : " + data.get("hostname") + " with resourceid " + data.get("resourceid") + " due to error : " + j.getMessage());
            j.printStackTrace();
        }

        // Apply threshold for message
        try {
            if (data.containsKey("messagequeue")) {
                String query = "";
                String mesgInfo = "";
                ResultSet rs = null;
                Calendar lastMsg = Calendar.getInstance();
                Calendar curMsg = Calendar.getInstance();
                SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yy' 'HH:mm:ss");
                StringBuffer matchedMsgs = new StringBuffer();
                long msgSevCriVal = 0, msgSevWarVal = 0, msgSevClrVal = 0, msgSevVal = 0;
                String title = FormatUtil.getString("am.webclient.as400.debuginfo.title", new String[]{FormatUtil.formatDT(String.valueOf(collectionTime1)), FormatUtil.getString("am.webclient.as400innertabs.Messages"), (String) data.get("hostname")});
                matchedMsgs.append("<tr class='heading-txt'><td>" + FormatUtil.getString("am.webclient.as400.msgqueue") + "</td><td >" + FormatUtil.getString("am.webclient.as400.messageid") + "</td><td >" + FormatUtil.getString("am.webclient.as400.severity") + "</td><td >" + FormatUtil.getString("am.webclient.as400.type") + "</td><td>" + FormatUtil.getString("am.webclient.as400.message") + "</td><td >" + FormatUtil.getString("am.webclient.as400.date") + "</td></tr>");
                try {
                    // DATE is day-first text, so the latest is found by parsing each, not by MAX
                    lastMsg.setTime(ft.parse("01/01/00 00:01:01"));
                    // The placeholder is the starting point, and the rows read are the previous
                    // poll's, since deletequery runs after this method. A parse failure resets to
                    // the placeholder, so every message counts as new.
                    query = "select DATE from AM_AS400_MESSAGES where RESOURCEID = " + resid;
                    rs = AMConnectionPool.executeQueryStmt(query);

                    while (rs.next()) {
                        java.util.Date msgDate = ft.parse(rs.getString("DATE"));
                        if (msgDate.after(lastMsg.getTime())) {
                            lastMsg.setTime(msgDate);
                        }
                    }
                } catch (Exception e) {
                    try {
                        lastMsg.setTime(ft.parse("01/01/00 00:01:01"));
                    } catch (Exception ex) {
                        AMLog.debug("AS400 DataCollector : Problem in getting the time of last message collected  : " + e.getMessage());
                        e.printStackTrace();
                    }
                } finally {
                    AMConnectionPool.closeStatement(rs);
                }

                List mq = (ArrayList) data.get("messagequeue");
                String criticalMsgId = "", criticalMsg = "";
                String warningMsgId = "", warningMsg = "";
                String clearMsgId = "", clearMsg = "";
                boolean isCritical = false, isWarning = false, isCriticalM = false, isWarningM = false, isClearM = false, isClear = false;
                boolean isMsgArrived = false;

                for (int j = 0; j < mq.size(); j++) {
                    Map p1 = (HashMap) mq.get(j);
                    long msgseverity = 0;
                    int sevstatus = 0, msgidstatus = 0, msgstatus = 0;
                    String mesg = p1.get("MESSAGE").toString();
                    String mesg_id = p1.get("MSG_ID").toString();

                    curMsg.setTime(ft.parse(p1.get("DATE").toString()));

                    // Only messages after the newest stored one take part in thresholds; every
                    // message is still queued for insert below, with its status columns.
                    if (curMsg.after(lastMsg)) {
                        isMsgArrived = true;
                        msgseverity = ((Integer) p1.get("SEVERITY")).longValue();

                        // Text pattern, ID pattern and severity are each tested critical, then
                        // warning, then clear. Each result, 1, 4 or 5, is written to the message's
                        // row, or 0 when untested or unmatched.
                        if (configuredAttributes.containsKey(resid + "_2751") || configuredAttributes.containsKey(resid + "_2819") || configuredAttributes.containsKey(resid + "_2836")) {

                            Properties p = configuredAttributes.get(resid + "_2751");
                            Properties str = configuredAttributes.get(resid + "_2819");
                            Properties strId = configuredAttributes.get(resid + "_2836");

                            boolean isCriticalMsg = false, isCriticalId = false, isWarningMsg = false, isWarningId = false, isCriticalSev = false, isWarningSev = false, isClearMsg = false, isClearId = false, isClearSev = false;

                            if (configuredAttributes.containsKey(resid + "_2819")) {
                                HashMap criticalMatch = apply.checkForMatch(mesg, str.getProperty("criticalcondition"), str.getProperty("criticalvalue"));
                                HashMap warningMatch = apply.checkForMatch(mesg, str.getProperty("warningcondition"), str.getProperty("warningvalue"));
                                HashMap clearMatch = apply.checkForMatch(mesg, str.getProperty("clearcondition"), str.getProperty("clearvalue"));

                                if (criticalMatch != null && Boolean.parseBoolean(criticalMatch.get("isMatched").toString())) {
                                    isCriticalMsg = true;
                                    criticalMsg = mesg;
                                    msgstatus = 1;
                                } else if (warningMatch != null && Boolean.parseBoolean(warningMatch.get("isMatched").toString())) {
                                    isWarningMsg = true;
                                    warningMsg = mesg;
                                    msgstatus = 4;
                                } else if (clearMatch != null && Boolean.parseBoolean(clearMatch.get("isMatched").toString())) {
                                    isClearMsg = true;
                                    clearMsg = mesg;
                                    msgstatus = 5;
                                }
                            }

                            if (configuredAttributes.containsKey(resid + "_2836")) {
                                HashMap criticalMatchId = apply.checkForMatch(mesg_id, strId.getProperty("criticalcondition"), strId.getProperty("criticalvalue"));
                                HashMap warningMatchId = apply.checkForMatch(mesg_id, strId.getProperty("warningcondition"), strId.getProperty("warningvalue"));
                                HashMap clearMatchId = apply.checkForMatch(mesg_id, strId.getProperty("clearcondition"), strId.getProperty("clearvalue"));

                                if (criticalMatchId != null && Boolean.parseBoolean(criticalMatchId.get("isMatched").toString())) {
                                    isCriticalId = true;
                                    criticalMsgId = mesg_id;
                                    msgidstatus = 1;
                                } else if (warningMatchId != null && Boolean.parseBoolean(warningMatchId.get("isMatched").toString())) {
                                    isWarningId = true;
                                    warningMsgId = mesg_id;
                                    msgidstatus = 4;
                                } else if (clearMatchId != null && Boolean.parseBoolean(clearMatchId.get("isMatched").toString())) {
                                    isClearId = true;
                                    clearMsgId = mesg_id;
                                    msgidstatus = 5;
                                }
                            }

                            if (configuredAttributes.containsKey(resid + "_2751")) {
                                if (apply.doesThresholdMatch(msgseverity, p.getProperty("criticalcondition"), Long.parseLong(p.getProperty("criticalvalue")))) {
                                    msgSevCriVal = msgseverity;
                                    isCritical = true;
                                    isCriticalSev = true;
                                    sevstatus = 1;
                                } else if (apply.doesThresholdMatch(msgseverity, p.getProperty("warningcondition"), Long.parseLong(p.getProperty("warningvalue")))) {
                                    msgSevWarVal = msgseverity;
                                    isWarning = true;
                                    isWarningSev = true;
                                    sevstatus = 4;
                                } else if (apply.doesThresholdMatch(msgseverity, p.getProperty("clearcondition"), Long.parseLong(p.getProperty("clearvalue")))) {
                                    isClear = true;
                                    isClearSev = true;
                                    msgSevClrVal = msgseverity;
                                    sevstatus = 5;
                                }
                            }

                            // A message is listed in the report table when any of the three checks
                            // hit critical, else when any hit warning.
                            if (isCriticalSev || isCriticalMsg || isCriticalId) {
                                isCriticalM = true;
                                matchedMsgs.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >" + p1.get("MSG_QUEUE") + "</td><td>" + p1.get("MSG_ID") + "</td><td>" + msgseverity + "</td><td>" + p1.get("TYPE") + "</td><td>" + htmlText(p1.get("MESSAGE")) + "</td><td>" + p1.get("DATE") + "</td></tr>");
                            } else if (isWarningSev || isWarningMsg || isWarningId) {
                                isWarningM = true;
                                matchedMsgs.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >" + p1.get("MSG_QUEUE") + "</td><td>" + p1.get("MSG_ID") + "</td><td>" + msgseverity + "</td><td>" + p1.get("TYPE") + "</td><td>" + htmlText(p1.get("MESSAGE")) + "</td><td>" + p1.get("DATE") + "</td></tr>");
                            }

                        }
                    }

                    // Single quotes in the text values are doubled so they cannot end the SQL literal
                    String SqlStringForDbm = "insert into AM_AS400_MESSAGES values(" + data.get("resourceid") + "," + p1.get("ID") + ",'" + sqlText(p1.get("MSG_ID")) + "'," + p1.get("SEVERITY") + ",'" + sqlText(p1.get("TYPE")) + "','" + sqlText(p1.get("MESSAGE")) + "','" + sqlText(p1.get("DATE")) + "','" + sqlText(p1.get("DEFREPLY")) + "','" + sqlText(p1.get("ALERTOPTION")) + "','" + sqlText(p1.get("CURRENTUSER")) + "','" + sqlText(p1.get("FROMJOBNUM")) + "','" + sqlText(p1.get("FROMPGM")) + "','" + sqlText(p1.get("MSG_QUEUE")) + "','" + sqlText(p1.get("REPLYSTATUS")) + "','" + sqlText(p1.get("FILENAME")) + "','" + sqlText(p1.get("MSGHELP")) + "'," + collectionTime1 + "," + msgidstatus + "," + sevstatus + "," + msgstatus + ")";
                    toinsertbat.add(SqlStringForDbm);
                }

                // The severity sent is the last critical value, else the last warning, else the
                // last clear, else 0.
                if (isCritical) {
                    msgSevVal = msgSevCriVal;
                } else if (isWarning) {
                    msgSevVal = msgSevWarVal;
                } else if (isClear) {
                    msgSevVal = msgSevClrVal;
                }

                if ((configuredAttributes.containsKey(resid + "_2751") || configuredAttributes.containsKey(resid + "_2819") || configuredAttributes.containsKey(resid + "_2836")) && (isCriticalM || isWarningM)) {
                    mesgInfo = GenURLForHTML.genURLAS400(matchedMsgs, hostname, "AS400", "MatchedMessages", title);
                }
                
                if (configuredAttributes.containsKey(resid + "_2751")) {
                    apply.applyThreshold(resid.intValue(), 2751, msgSevVal, collectionTime1, mesgInfo);
                }

                // The text pattern is applied with the last critical text, else warning, else
                // clear; the ID pattern below works the same way.
                String[] prevMsgStatus = apply.getStatusForFileMonitor(resid, 2819);
                if (!criticalMsg.equals("")) {
                    apply.applyPatternMatcher(resid.intValue(), 2819, criticalMsg, collectionTime1, mesgInfo);
                } else if (!warningMsg.equals("")) {
                    apply.applyPatternMatcher(resid.intValue(), 2819, warningMsg, collectionTime1, mesgInfo);
                } else if (!clearMsg.equals("") || (prevMsgStatus[0].equals("1") && !criticalMsg.equals("")) || (prevMsgStatus[0].equals("4") && !warningMsg.equals(""))) {
                    apply.applyPatternMatcher(resid.intValue(), 2819, clearMsg, collectionTime1, mesgInfo);
                }

                String[] prevMsgIdStatus = apply.getStatusForFileMonitor(resid, 2836);
                if (!criticalMsgId.equals("")) {
                    apply.applyPatternMatcher(resid.intValue(), 2836, criticalMsgId, collectionTime1, mesgInfo);
                } else if (!warningMsgId.equals("")) {
                    apply.applyPatternMatcher(resid.intValue(), 2836, warningMsgId, collectionTime1, mesgInfo);
                } else if (!clearMsgId.equals("") || (prevMsgIdStatus[0].equals("1") && !criticalMsgId.equals("")) || (prevMsgIdStatus[0].equals("4") && !warningMsgId.equals(""))) {
                    apply.applyPatternMatcher(resid.intValue(), 2836, clearMsgId, collectionTime1, mesgInfo);
                }

                // When no message is newer than the stored ones, both patterns get empty text with
                // a fixed note.
                if (!isMsgArrived) {
                    apply.applyPatternMatcher(resid.intValue(), 2819, "", collectionTime1, "No New Message(s) Retrieved");
                    apply.applyPatternMatcher(resid.intValue(), 2836, "", collectionTime1, "No New Message(s) Retrieved");
                }
                
            } else {
                AMLog.debug("AS400 DataCollector : No data for Message Queue details to apply threshold: " + data.get("hostname") + " with resourceid " + data.get("resourceid"));
            }
        } catch (Exception m) {
            AMLog.debug("AS400 DataCollector : Problem in Applying Threshold to Message Queue Details for AS400 server : " + data.get("hostname") + " with resourceid " + data.get("resourceid") + " due to error : " + m.getMessage());
            m.printStackTrace();
        }
        
        // Apply threshold for Spool
        try {
            boolean isSpoolEnabled = true;
            String spooltotpage = "";
            StringBuffer sbspooltotpage = new StringBuffer();
            long spltpVal = 0, spltpCriVal = 0, spltpWarVal = 0, spltpClrVal = 0;
            boolean isCritical = false, isWarning = false;

            isSpoolEnabled = dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "SPOOLMONITORING");

            // Spool thresholds need both the SPOOLMONITORING flag and the spooledfile list;
            // otherwise the three counters are set to 0 for insertquery.
            if (data.containsKey("spooledfile") && isSpoolEnabled) {
                ArrayList splclearlst = (ArrayList) as400Props.get("splclearlst");
                ArrayList splwarnglst = (ArrayList) as400Props.get("splwarnglst");
                ArrayList splcritllst = (ArrayList) as400Props.get("splcritllst");
                String title = FormatUtil.getString("am.webclient.as400.debuginfo.title", new String[]{FormatUtil.formatDT(String.valueOf(collectionTime1)), FormatUtil.getString("am.webclient.as400innertabs.Spool"), (String) data.get("hostname")});
                StringBuffer spoolsummary = new StringBuffer();
                spoolsummary.append("<tr class='heading-txt'><td>" + FormatUtil.getString("am.webclient.as400.spoolname") + "</td><td >" + FormatUtil.getString("am.webclient.as400.number") + "</td><td >" + FormatUtil.getString("am.webclient.as400.jobname") + "</td><td>" + FormatUtil.getString("am.webclient.as400.jobnumber") + "</td><td >" + FormatUtil.getString("am.webclient.as400.jobowner") + "</td><td >" + FormatUtil.getString("am.webclient.as400.status") + "</td><td >" + FormatUtil.getString("am.webclient.as400.totalpages") + "</td></tr>");

                sbspooltotpage.append("<tr class='heading-txt'><td>" + FormatUtil.getString("am.webclient.as400.spoolname") + "</td><td >" + FormatUtil.getString("am.webclient.as400.number") + "</td><td >" + FormatUtil.getString("am.webclient.as400.jobname") + "</td><td>" + FormatUtil.getString("am.webclient.as400.jobnumber") + "</td><td >" + FormatUtil.getString("am.webclient.as400.jobowner") + "</td><td >" + FormatUtil.getString("am.webclient.as400.status") + "</td><td >" + FormatUtil.getString("am.webclient.as400.totalpages") + "</td></tr>");

                String splSummaryMsg = "";
                long sclearcnt = 0, swarningcnt = 0, scriticalcnt = 0;
                long spltotp = 0;
                List spl = (ArrayList) data.get("spooledfile");
                for (int j = 0; j < spl.size(); j++) {
                    Map p1 = (HashMap) spl.get(j);

                    // TOTAL_PAGES must be an Integer, as spooledfile stores it. The page check
                    // keeps the last value per level.
                    if (configuredAttributes.containsKey(resid + "_2708")) {
                        spltotp = ((Integer) p1.get(("TOTAL_PAGES"))).longValue();
                        if (configuredAttributes.containsKey(resid + "_2708")) {
                            Properties p = configuredAttributes.get(resid + "_2708");
                            if (apply.doesThresholdMatch(spltotp, p.getProperty("criticalcondition"), Long.parseLong(p.getProperty("criticalvalue")))) {
                                isCritical = true;
                                spltpCriVal = spltotp;
                                sbspooltotpage.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >" + p1.get("NAME") + "</td><td>" + p1.get("NUMBER") + "</td><td>" + p1.get("JOB_NAME") + "</td><td>" + p1.get("JOB_NUMBER") + "</td><td>" + p1.get("JOB_OWNER") + "</td><td>" + p1.get("STATUS") + "</td><td>" + p1.get("TOTAL_PAGES") + "</td></tr>");
                            } else if (apply.doesThresholdMatch(spltotp, p.getProperty("warningcondition"), Long.parseLong(p.getProperty("warningvalue")))) {
                                isWarning = true;
                                spltpWarVal = spltotp;
                                sbspooltotpage.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >" + p1.get("NAME") + "</td><td>" + p1.get("NUMBER") + "</td><td>" + p1.get("JOB_NAME") + "</td><td>" + p1.get("JOB_NUMBER") + "</td><td>" + p1.get("JOB_OWNER") + "</td><td>" + p1.get("STATUS") + "</td><td>" + p1.get("TOTAL_PAGES") + "</td></tr>");
                            } else if (apply.doesThresholdMatch(spltotp, p.getProperty("clearcondition"), Long.parseLong(p.getProperty("clearvalue")))) {
                                spltpClrVal = spltotp;
                            }
                        }
                    }

                    String name = "", number = "", status = "", jobName = "", jobNumber = "", jobUser = "", totPages = "";
                    status = p1.get("STATUS").toString();
                    name = p1.get("NAME").toString();
                    number = p1.get("NUMBER").toString();
                    jobName = p1.get("JOB_NAME").toString();
                    jobNumber = p1.get("JOB_NUMBER").toString();
                    jobUser = p1.get("JOB_OWNER").toString();
                    totPages = p1.get("TOTAL_PAGES").toString();

                    // Status counting uses the property lists, clear first, then warning, then
                    // critical; an unlisted status is only logged.
                    if (splclearlst.contains(status)) {
                        sclearcnt++;
                    } else if (splwarnglst.contains(status)) {
                        swarningcnt++;
                        spoolsummary.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >" + name + "</td><td>" + number + "</td><td>" + jobName + "</td><td>" + jobNumber + "</td><td>" + jobUser + "</td><td>" + status + "</td><td>" + totPages + "</td></tr>");
                    } else if (splcritllst.contains(status)) {
                        scriticalcnt++;
                        spoolsummary.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >" + name + "</td><td>" + number + "</td><td>" + jobName + "</td><td>" + jobNumber + "</td><td>" + jobUser + "</td><td>" + status + "</td><td>" + totPages + "</td></tr>");
                    } else {
                        AMLog.debug("AS400 DataCollector : The Spool Status " + status + " is not available in the AS400Server.properties List");
                    }
                }

                data.put("sclearcnt", sclearcnt);
                data.put("swarningcnt", swarningcnt);
                data.put("scriticalcnt", scriticalcnt);

                // The page value sent is critical, else warning, else the last clear value, or 0.
                if (isCritical) {
                    spltpVal = spltpCriVal;
                } else if (isWarning) {
                    spltpVal = spltpWarVal;
                } else {
                    spltpVal = spltpClrVal;
                }

                if (configuredAttributes.containsKey(resid + "_2708") && (isCritical || isWarning)) {
                    spooltotpage = GenURLForHTML.genURLAS400(sbspooltotpage, hostname, "AS400", "MatchedSpooledFiles", title);
                }

                if ((configuredAttributes.containsKey(resid + "_2797") || configuredAttributes.containsKey(resid + "_2798") || configuredAttributes.containsKey(resid + "_2799")) && (scriticalcnt > 0 || swarningcnt > 0)) {
                    splSummaryMsg = GenURLForHTML.genURLAS400(spoolsummary, hostname, "AS400", "SpooledFilesSummary", title);
                }

                if (configuredAttributes.containsKey(resid + "_2797")) {
                    apply.applyThreshold(resid.intValue(), 2797, sclearcnt, collectionTime1, splSummaryMsg);
                }
                if (configuredAttributes.containsKey(resid + "_2798")) {
                    apply.applyThreshold(resid.intValue(), 2798, swarningcnt, collectionTime1, splSummaryMsg);
                }

                if (configuredAttributes.containsKey(resid + "_2799")) {
                    apply.applyThreshold(resid.intValue(), 2799, scriticalcnt, collectionTime1, splSummaryMsg);
                }

                if (configuredAttributes.containsKey(resid + "_2708")) {
                    apply.applyThreshold(resid.intValue(), 2708, spltpVal, collectionTime1, spooltotpage);
                }

            } else {
                data.put("sclearcnt", 0);
                data.put("swarningcnt", 0);
                data.put("scriticalcnt", 0);
                AMLog.debug("AS400 DataCollector : No data for Spool details to apply threshold: " + data.get("hostname") + " with resourceid " + data.get("resourceid"));
            }

        } catch (Exception spl) {
            AMLog.debug("AS400 DataCollector : Problem in Applying Threshold to Message Queue Details for AS400 server : " + data.get("hostname") + " with resourceid " + data.get("resourceid") + " due to error : " + spl.getMessage());
            spl.printStackTrace();
        }

        // Apply threshold for subsystem
        try {
            // Without any subsystem data both counters are 0 for insertquery.
            if (!data.containsKey("subsystem") && !data.containsKey("monsubsystem")) {
                data.put("actsts", 0);
                data.put("inactsts", 0);
                AMLog.debug("AS400 DataCollector : No data for subsystem details to apply threshold: " + data.get("hostname") + " with resourceid " + data.get("resourceid"));
            } else {

                long actsts = 0, inactsts = 0, sbsactjobs = 0;
                int subsystemrid = 0;
                String subSummaryMsg = "";
                String subactjobmessage = "";
                StringBuffer sbsubactjobmessage = new StringBuffer();
                long actjobCriVal = 0, actjobWarVal = 0, actjobClrVal = 0, actjobVal = 0;
                String title = FormatUtil.getString("am.webclient.as400.debuginfo.title", new String[]{FormatUtil.formatDT(String.valueOf(collectionTime1)), FormatUtil.getString("am.webclient.as400innertabs.Subsystem"), (String) data.get("hostname")});
                sbsubactjobmessage.append("<tr class='heading-txt'><td>" + FormatUtil.getString("am.webclient.as400.subsystemname") + "</td><td >" + FormatUtil.getString("am.webclient.as400.library") + "</td><td >" + FormatUtil.getString("am.webclient.as400.activejobs") + "</td><td>" + FormatUtil.getString("am.webclient.as400.mactivejobs") + "</td><td >" + FormatUtil.getString("am.webclient.as400.status") + "</td></tr>");
                StringBuffer subsummary = new StringBuffer();
                subsummary.append("<tr class='heading-txt'><td>" + FormatUtil.getString("am.webclient.as400.subsystemname") + "</td><td >" + FormatUtil.getString("am.webclient.as400.library") + "</td><td >" + FormatUtil.getString("am.webclient.as400.activejobs") + "</td><td>" + FormatUtil.getString("am.webclient.as400.mactivejobs") + "</td><td >" + FormatUtil.getString("am.webclient.as400.status") + "</td></tr>");

                boolean isSubsystemEnabled = true;
                boolean isCritical = false, isWarning = false;

                isSubsystemEnabled = dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "SUBSYSTEMMONITORING");

                // The all-subsystem checks need the SUBSYSTEMMONITORING flag; the monitored
                // subsystems below are checked either way.
                if (data.containsKey("subsystem") && isSubsystemEnabled) {
                    List sbsys = (ArrayList) data.get("subsystem");

                    for (int j = 0; j < sbsys.size(); j++) {
                        Map p1 = (HashMap) sbsys.get(j);

                        sbsactjobs = ((Integer) p1.get(("ACTIVE_JOBS"))).longValue();
                        if (configuredAttributes.containsKey(resid + "_2704")) {
                            Properties p = configuredAttributes.get(resid + "_2704");
                            if (apply.doesThresholdMatch(sbsactjobs, p.getProperty("criticalcondition"), Long.parseLong(p.getProperty("criticalvalue")))) {
                                isCritical = true;
                                actjobCriVal = sbsactjobs;
                                sbsubactjobmessage.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >" + p1.get("SUBNAME") + "</td><td>" + p1.get("SUBLIBRARY") + "</td><td>" + sbsactjobs + "</td><td>" + p1.get("TOTAL_STORAGE") + "</td><td>" + p1.get("STATUS") + "</td></tr>");
                            } else if (apply.doesThresholdMatch(sbsactjobs, p.getProperty("warningcondition"), Long.parseLong(p.getProperty("warningvalue")))) {
                                isWarning = true;
                                actjobWarVal = sbsactjobs;
                                sbsubactjobmessage.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >" + p1.get("SUBNAME") + "</td><td>" + p1.get("SUBLIBRARY") + "</td><td>" + sbsactjobs + "</td><td>" + p1.get("TOTAL_STORAGE") + "</td><td>" + p1.get("STATUS") + "</td></tr>");
                            } else if (apply.doesThresholdMatch(sbsactjobs, p.getProperty("clearcondition"), Long.parseLong(p.getProperty("clearvalue")))) {
                                actjobClrVal = sbsactjobs;
                            }
                        }

                        String name = "", lib = "", status = "", curJobs = "", maxJobs = "";
                        name = p1.get("SUBNAME").toString();
                        lib = p1.get("SUBLIBRARY").toString();
                        status = p1.get("STATUS").toString();
                        curJobs = p1.get("ACTIVE_JOBS").toString();
                        maxJobs = p1.get("TOTAL_STORAGE").toString();

                        // Status is compared without case: *ACTIVE and *INACTIVE are counted and
                        // any other value is only logged. Summary rows are added only when the
                        // matching count threshold exists.
                        if (status.equalsIgnoreCase("*ACTIVE")) {
                            actsts++;
                            if (configuredAttributes.containsKey(resid + "_2795")) {
                                subsummary.append("<tr class='whitegrayrightalign-process' style='background-color:#afe991;'><td >" + name + "</td><td>" + lib + "</td><td>" + curJobs + "</td><td>" + maxJobs + "</td><td>" + status + "</td></tr>");
                            }
                        } else if (status.equalsIgnoreCase("*INACTIVE")) {
                            inactsts++;
                            if (configuredAttributes.containsKey(resid + "_2796")) {
                                subsummary.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >" + name + "</td><td>" + lib + "</td><td>" + curJobs + "</td><td>" + maxJobs + "</td><td>" + status + "</td></tr>");
                            }
                        } else {
                            AMLog.debug("AS400 DataCollector : The Unknown Subsystem Status:" + status);
                        }
                    }

                    data.put("actsts", actsts);
                    data.put("inactsts", inactsts);

                    if (isCritical) {
                        actjobVal = actjobCriVal;
                    } else if (isWarning) {
                        actjobVal = actjobWarVal;
                    } else {
                        actjobVal = actjobClrVal;
                    }

                    if (configuredAttributes.containsKey(resid + "_2704") && (isCritical || isWarning)) {
                        subactjobmessage = GenURLForHTML.genURLAS400(sbsubactjobmessage, hostname, "AS400", "MatchedSubsystems", title);
                    }

                    if ((configuredAttributes.containsKey(resid + "_2795") || configuredAttributes.containsKey(resid + "_2796")) && (actsts > 0 || inactsts > 0)) {
                        subSummaryMsg = GenURLForHTML.genURLAS400(subsummary, hostname, "AS400", "SubsystemsSummary", title);
                    }

                    if (configuredAttributes.containsKey(resid + "_2795")) {
                        apply.applyThreshold(resid.intValue(), 2795, actsts, collectionTime1, subSummaryMsg);
                    }

                    if (configuredAttributes.containsKey(resid + "_2796")) {
                        apply.applyThreshold(resid.intValue(), 2796, inactsts, collectionTime1, subSummaryMsg);
                    }

                    if (configuredAttributes.containsKey(resid + "_2704")) {
                        apply.applyThreshold(resid.intValue(), 2704, actjobVal, collectionTime1, subactjobmessage);
                    }
                }

                if (data.containsKey("monsubsystem")) {
                    List monsbsys = (ArrayList) data.get("monsubsystem");
                    for (int j = 0; j < monsbsys.size(); j++) {
                        Map p1 = (HashMap) monsbsys.get(j);
                        String subsystem_name = "", disp_name = "", name = "", lib = "", status = "", cur1 = "", max1 = "";
                        int curJobs = 0, maxJobs = 0;

                        name = p1.get("SUBNAME").toString();
                        lib = p1.get("SUBLIBRARY").toString();
                        status = p1.get("STATUS").toString();
                        cur1 = p1.get("ACTIVE_JOBS").toString();
                        max1 = p1.get("TOTAL_STORAGE").toString();

                        curJobs = Integer.parseInt(cur1);
                        maxJobs = Integer.parseInt(max1);

                        disp_name = "SUBSYSTEM-" + name + "-" + lib;
                        // The monitored subsystem's id is found by rebuilding
                        // host:SUBSYSTEM-name-library as used at creation.
                        subsystem_name = hostname + ":" + "SUBSYSTEM-" + name + "-" + lib;
                        subsystemrid = DataCollectionDBUtil.CheckandinsertAMMO(subsystem_name, "AS400_Subsystem", disp_name, resid.intValue(), false);
                        if (subsystemrid != -1) {
                            try {
                                // Any one of the three configured attributes causes the status
                                // pattern and both counts to be applied.
                                if (configuredAttributes.containsKey(subsystemrid + "_2827") || configuredAttributes.containsKey(subsystemrid + "_2825") || configuredAttributes.containsKey(subsystemrid + "_2826")) {
                                    apply.applyPatternMatcher(subsystemrid, 2827, status, collectionTime1, "");
                                    apply.applyThreshold(subsystemrid, 2825, curJobs, collectionTime1);
                                    apply.applyThreshold(subsystemrid, 2826, maxJobs, collectionTime1);
                                }

                            } catch (Exception av) {
                                AMLog.debug("AS400 DataCollector :   Problem in applying threshold for monitored subsystem " + subsystemrid + " for host : " + data.get("hostname") + " Resource id : " + data.get("resourceid") + " due to error : " + av.getMessage());
                            }
                            new AMRCAnalyser().applyRCA(subsystemrid, 2828, collectionTime1);
                        }
                    }
                }
            }

        } catch (Exception s) {
            AMLog.debug("AS400 DataCollector : Problem in Applying Threshold to Subsystem Details for AS400 server : " + data.get("hostname") + " with resourceid " + data.get("resourceid") + " due to error : " + s.getMessage());
            s.printStackTrace();
        }

        // Apply threshold for Printer
        try {
            boolean isPrinterEnabled = true;
            boolean isCritical = false, isWarning = false;
            StringBuffer sbprintertotpagespflsz = new StringBuffer();
            String mesgInfo = "";
            String criticalSts = "",  warningSts = "",  clearSts = "";

            isPrinterEnabled = dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "PRINTERMONITORING");

            // Printer checks need the printer list, the PRINTERMONITORING flag and a 2834 pattern
            // threshold.
            if (data.containsKey("printerdetails") && isPrinterEnabled && configuredAttributes.containsKey(resid + "_2834")) {

                String title = FormatUtil.getString("am.webclient.as400.debuginfo.title", new String[]{FormatUtil.formatDT(String.valueOf(collectionTime1)), FormatUtil.getString("am.webclient.as400innertabs.Printer"), (String) data.get("hostname")});

                sbprintertotpagespflsz.append("<tr class='heading-txt'><td>" + FormatUtil.getString("am.webclient.as400.devicename") + "</td><td>" + FormatUtil.getString("am.webclient.as400.deviceclass") + "</td><td>" + FormatUtil.getString("am.webclient.as400.devicetype") + "</td><td >" + FormatUtil.getString("am.webclient.as400.status") + "</td><td >" + FormatUtil.getString("am.webclient.as400.outputqueuename") + "</td><td >" + FormatUtil.getString("am.webclient.as400.outputqueuestatus") + "</td></tr>");

                List prt = (ArrayList) data.get("printerdetails");

                for (int j = 0; j < prt.size(); j++) {
                    Map p1 = (HashMap) prt.get(j);
                    String prtStatus = "";
                    boolean isCriticalSts = false, isWarningSts = false;

                    prtStatus = p1.get("STATUS").toString();

                    Properties ps = configuredAttributes.get(resid + "_2834");
                    // Each printer status is matched critical, then warning; anything else counts
                    // as clear.
                    HashMap criticalMatch = apply.checkForMatch(prtStatus, ps.getProperty("criticalcondition"), ps.getProperty("criticalvalue"));
                    HashMap warningMatch = apply.checkForMatch(prtStatus, ps.getProperty("warningcondition"), ps.getProperty("warningvalue"));

                    if (criticalMatch != null && Boolean.parseBoolean(criticalMatch.get("isMatched").toString())) {
                        isCritical = true;
                        isCriticalSts = true;
                        criticalSts = prtStatus;
                    } else if (warningMatch != null && Boolean.parseBoolean(warningMatch.get("isMatched").toString())) {
                        isWarning = true;
                        isWarningSts = true;
                        warningSts = prtStatus;
                    } else {
                        clearSts = prtStatus;
                    }
                    
                    if (isCriticalSts) {
                        sbprintertotpagespflsz.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >" + p1.get("DEVICE_NAME") + "</td><td >" + p1.get("DEVICE_CLASS") + "</td><td >" + p1.get("DEVICE_TYPE") + "</td><td>" + p1.get("STATUS") + "</td><td>" + p1.get("OUTPUT_QUEUE_NAME") + "</td><td>" + p1.get("OUTPUT_QUEUE_STATUS") + "</td></tr>");
                    } else if (isWarningSts) {
                        sbprintertotpagespflsz.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >" + p1.get("DEVICE_NAME") + "</td><td >" + p1.get("DEVICE_CLASS") + "</td><td >" + p1.get("DEVICE_TYPE") + "</td><td>" + p1.get("STATUS") + "</td><td>" + p1.get("OUTPUT_QUEUE_NAME") + "</td><td>" + p1.get("OUTPUT_QUEUE_STATUS") + "</td></tr>");
                    }
                }

                
                if (isCritical || isWarning) {
                    mesgInfo = GenURLForHTML.genURLAS400(sbprintertotpagespflsz, hostname, "AS400", "MatchedPrinters", title);
                }

                // The pattern is sent only when the level changes from the previous status:
                // critical when it is not already 1, warning when not already 4, clear when not
                // already 5. A repeated level sends nothing.
                String prevStatus[] = apply.getStatusForFileMonitor(resid, 2834);

                if (isCritical && !criticalSts.equals("") && !prevStatus[0].equals("1")) {
                    apply.applyPatternMatcher(resid.intValue(), 2834, criticalSts, collectionTime1, mesgInfo);
                } else if (!isCritical && isWarning && !warningSts.equals("") && !prevStatus[0].equals("4")) {
                    apply.applyPatternMatcher(resid.intValue(), 2834, warningSts, collectionTime1, mesgInfo);
                } else if (!isCritical && !isWarning && !clearSts.equals("") && !prevStatus[0].equals("5")) {
                    apply.applyPatternMatcher(resid.intValue(), 2834, clearSts, collectionTime1, mesgInfo);
                }

            } else {
                AMLog.debug("AS400 DataCollector : No data for Printer details to apply threshold: " + data.get("hostname") + " with resourceid " + data.get("resourceid"));
            }

        } catch (Exception prt) {
            AMLog.debug("AS400 DataCollector : Problem in Applying Threshold to Printer Details for AS400 server : " + data.get("hostname") + " with resourceid " + data.get("resourceid") + " due to error : " + prt.getMessage());
            prt.printStackTrace();
        }

        //Apply threshold for History Log
        try {
            boolean isHstLogEnabled = true;
            long hisSevCriVal = 0, hisSevWarVal = 0, hisSevClrVal = 0, hisSevVal = 0;

            isHstLogEnabled = dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "HISTORYMONITORING");

            // HST_LAST_MSG from historyLog is the cut-off: only later messages take part in
            // thresholds, while every message is queued for insert.
            if (data.containsKey("historylog") && isHstLogEnabled) {
                String mesgInfo = "";
                Calendar lastMsg = Calendar.getInstance();
                Calendar curMsg = Calendar.getInstance();
                SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yy' 'HH:mm:ss");
                StringBuffer matchedMsgs = new StringBuffer();
                String title = FormatUtil.getString("am.webclient.as400.debuginfo.title", new String[]{FormatUtil.formatDT(String.valueOf(collectionTime1)), FormatUtil.getString("am.webclient.as400innertabs.HistoryLog"), (String) data.get("hostname")});
                matchedMsgs.append("<tr class='heading-txt'><td>" + FormatUtil.getString("am.webclient.as400.messageid") + "</td><td >" + FormatUtil.getString("am.webclient.as400.severity") + "</td><td >" + FormatUtil.getString("am.webclient.as400.type") + "</td><td>" + FormatUtil.getString("am.webclient.as400.message") + "</td><td >" + FormatUtil.getString("am.webclient.as400.date") + "</td></tr>");

                List hl = (ArrayList) data.get("historylog");

                String criticalMsgId = "", criticalMsg = "";
                String warningMsgId = "", warningMsg = "";
                String clearMsgId = "", clearMsg = "";
                boolean isCritical = false, isWarning = false, isCriticalM = false, isWarningM = false;
                boolean isMsgArrived = false;

                for (int j = 0; j < hl.size(); j++) {
                    Map p1 = (HashMap) hl.get(j);
                    curMsg.setTime(ft.parse(p1.get("DATE").toString()));
                    lastMsg.setTime(ft.parse(data.get("HST_LAST_MSG").toString()));
                    int sevstatus = 0, msgidstatus = 0, msgstatus = 0;
                    long hlmsgseverity = 0;
                    String hmesg = p1.get("MESSAGE").toString();
                    String hmesg_id = p1.get("MSG_ID").toString();

                    if (curMsg.after(lastMsg)) {
                        isMsgArrived = true;
                        hlmsgseverity = ((Integer) p1.get("SEVERITY")).longValue();

                        if (configuredAttributes.containsKey(resid + "_2829") || configuredAttributes.containsKey(resid + "_2830") || configuredAttributes.containsKey(resid + "_2831")) {

                            Properties p = configuredAttributes.get(resid + "_2829");
                            Properties strMsg = configuredAttributes.get(resid + "_2830");
                            Properties strId = configuredAttributes.get(resid + "_2831");

                            boolean isCriticalId = false, isCriticalMsg = false, isWarningId = false, isWarningMsg = false, isCriticalSev = false, isWarningSev = false;

                            // The ID and text patterns count an unmatched message as clear, unlike
                            // the message queue checks; severity is tested critical, then warning,
                            // then clear.
                            if (configuredAttributes.containsKey(resid + "_2831")) {
                                HashMap criticalMatchId = apply.checkForMatch(hmesg_id, strId.getProperty("criticalcondition"), strId.getProperty("criticalvalue"));
                                HashMap warningMatchId = apply.checkForMatch(hmesg_id, strId.getProperty("warningcondition"), strId.getProperty("warningvalue"));
                                if (criticalMatchId != null && Boolean.parseBoolean(criticalMatchId.get("isMatched").toString())) {
                                    isCriticalId = Boolean.parseBoolean(criticalMatchId.get("isMatched").toString());
                                    criticalMsgId = hmesg_id;
                                    msgidstatus = 1;
                                } else if (warningMatchId != null && Boolean.parseBoolean(warningMatchId.get("isMatched").toString())) {
                                    isWarningId = Boolean.parseBoolean(warningMatchId.get("isMatched").toString());
                                    warningMsgId = hmesg_id;
                                    msgidstatus = 4;
                                } else {
                                    clearMsgId = hmesg_id;
                                    msgidstatus = 5;
                                }
                            }

                            if (configuredAttributes.containsKey(resid + "_2830")) {
                                HashMap criticalMatchMsg = apply.checkForMatch(hmesg, strMsg.getProperty("criticalcondition"), strMsg.getProperty("criticalvalue"));
                                HashMap warningMatchMsg = apply.checkForMatch(hmesg, strMsg.getProperty("warningcondition"), strMsg.getProperty("warningvalue"));
                                if (criticalMatchMsg != null && Boolean.parseBoolean(criticalMatchMsg.get("isMatched").toString())) {
                                    isCriticalMsg = Boolean.parseBoolean(criticalMatchMsg.get("isMatched").toString());
                                    criticalMsg = hmesg;
                                    msgstatus = 1;
                                } else if (warningMatchMsg != null && Boolean.parseBoolean(warningMatchMsg.get("isMatched").toString())) {
                                    isWarningMsg = Boolean.parseBoolean(warningMatchMsg.get("isMatched").toString());
                                    warningMsg = hmesg;
                                    msgstatus = 4;
                                } else {
                                    clearMsg = hmesg;
                                    msgstatus = 5;
                                }
                            }

                            if (configuredAttributes.containsKey(resid + "_2829")) {
                                if (apply.doesThresholdMatch(hlmsgseverity, p.getProperty("criticalcondition"), Long.parseLong(p.getProperty("criticalvalue")))) {
                                    hisSevCriVal = hlmsgseverity;
                                    sevstatus = 1;
                                    isCriticalSev = true;
                                    isCritical = true;
                                } else if (apply.doesThresholdMatch(hlmsgseverity, p.getProperty("warningcondition"), Long.parseLong(p.getProperty("warningvalue")))) {
                                    hisSevWarVal = hlmsgseverity;
                                    sevstatus = 4;
                                    isWarningSev = true;
                                    isWarning = true;
                                } else if (apply.doesThresholdMatch(hlmsgseverity, p.getProperty("clearcondition"), Long.parseLong(p.getProperty("clearvalue")))) {
                                    hisSevClrVal = hlmsgseverity;
                                    sevstatus = 5;
                                }
                            }

                            if (isCriticalSev || isCriticalId || isCriticalMsg) {
                                isCriticalM = true;
                                matchedMsgs.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >" + p1.get("MSG_ID") + "</td><td>" + hlmsgseverity + "</td><td>" + p1.get("TYPE") + "</td><td>" + htmlText(p1.get("MESSAGE")) + "</td><td>" + p1.get("DATE") + "</td></tr>");
                            } else if (isWarningSev || isWarningId || isWarningMsg) {
                                isWarningM = true;
                                matchedMsgs.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >" + p1.get("MSG_ID") + "</td><td>" + hlmsgseverity + "</td><td>" + p1.get("TYPE") + "</td><td>" + htmlText(p1.get("MESSAGE")) + "</td><td>" + p1.get("DATE") + "</td></tr>");
                            }

                        }
                    }

                    // Single quotes in the text values are doubled so they cannot end the SQL literal
                    String SqlStringForDbm = "insert into AM_AS400_HISTORYLOGS values(" + data.get("resourceid") + "," + p1.get("ID") + ",'" + sqlText(p1.get("MSG_ID")) + "'," + msgidstatus + "," + p1.get("SEVERITY") + "," + sevstatus + ",'" + sqlText(p1.get("TYPE")) + "','" + sqlText(p1.get("MESSAGE")) + "'," + msgstatus + ",'" + sqlText(p1.get("DATE")) + "'," + collectionTime1 + ")";
                    toinsertbat.add(SqlStringForDbm);
                }
                
                // The severity sent is critical, else warning, else the last clear value, or 0.
                if (isCritical) {
                    hisSevVal = hisSevCriVal;
                } else if (isWarning) {
                    hisSevVal = hisSevWarVal;
                } else {
                    hisSevVal = hisSevClrVal;
                }

                if ((configuredAttributes.containsKey(resid + "_2829") || configuredAttributes.containsKey(resid + "_2830") || configuredAttributes.containsKey(resid + "_2831")) && (isCriticalM || isWarningM)) {
                    mesgInfo = GenURLForHTML.genURLAS400(matchedMsgs, hostname, "AS400", "MatchedHistoryLogs", title);
                }
                 
                if (configuredAttributes.containsKey(resid + "_2829")) {
                    apply.applyThreshold(resid.intValue(), 2829, hisSevVal, collectionTime1, mesgInfo);
                }

                String[] prevMsgStatus = apply.getStatusForFileMonitor(resid, 2830);
                // Pattern calls go clear, then warning, then critical, so when several are set in
                // one poll the critical call is made last.
                if (!clearMsg.equals("") || (prevMsgStatus[0].equals("1") && !criticalMsg.equals("")) || (prevMsgStatus[0].equals("4") && !warningMsg.equals(""))) {
                    apply.applyPatternMatcher(resid.intValue(), 2830, clearMsg, collectionTime1, mesgInfo);
                }
                if (!warningMsg.equals("")) {
                    apply.applyPatternMatcher(resid.intValue(), 2830, warningMsg, collectionTime1, mesgInfo);
                }
                if (!criticalMsg.equals("")) {
                    apply.applyPatternMatcher(resid.intValue(), 2830, criticalMsg, collectionTime1, mesgInfo);
                }

                String[] prevMsgIdStatus = apply.getStatusForFileMonitor(resid, 2831);
                if (!clearMsgId.equals("") || (prevMsgIdStatus[0].equals("1") && !criticalMsgId.equals("")) || (prevMsgIdStatus[0].equals("4") && !warningMsgId.equals(""))) {
                    apply.applyPatternMatcher(resid.intValue(), 2831, clearMsgId, collectionTime1, mesgInfo);
                }
                if (!warningMsgId.equals("")) {
                    apply.applyPatternMatcher(resid.intValue(), 2831, warningMsgId, collectionTime1, mesgInfo);
                }
                if (!criticalMsgId.equals("")) {
                    apply.applyPatternMatcher(resid.intValue(), 2831, criticalMsgId, collectionTime1, mesgInfo);
                }

                // With no new history message both patterns get empty text and a fixed note.
                if (!isMsgArrived) {
                    apply.applyPatternMatcher(resid.intValue(), 2830, "", collectionTime1, "No New Message(s) Retrieved");
                    apply.applyPatternMatcher(resid.intValue(), 2831, "", collectionTime1, "No New Message(s) Retrieved");
                }
            } else {
                AMLog.debug("AS400 DataCollector : No data for History Log details to apply threshold: " + data.get("hostname") + " with resourceid " + data.get("resourceid"));
            }
        } catch (Exception hst) {
            AMLog.debug("AS400 DataCollector : Problem in Applying Threshold to History Logs Details for AS400 server : " + data.get("hostname") + " with resourceid " + data.get("resourceid") + " due to error : " + hst.getMessage());
            hst.printStackTrace();
        }
        
        //Apply Threshold for Monitored Data Queue
        try {
            if (data.containsKey("mondataqueuedetails")) {
                List mondq = (ArrayList) data.get("mondataqueuedetails");
                int queuerid = 0;

                for (int j = 0; j < mondq.size(); j++) {
                    Map p1 = (HashMap) mondq.get(j);
                    String queue_name = null;
                    String dataQueue = "", libName = "";
                    int objSize = 0, lastChanged = 0, noOfEntries = 0, entriesAllocatedUtil = 0, curEntriesPer = 0;

                    dataQueue = p1.get("DATAQUEUE").toString();
                    libName = p1.get("LIBRARY").toString();

                    // The queue's id is found by rebuilding host:DTAQ-queue-library, so DATAQUEUE
                    // and LIBRARY must be present in the stored attribute map.
                    String disp_name = "DTAQ-" + dataQueue + "-" + libName;
                    queue_name = hostname + ":" + "DTAQ-" + dataQueue + "-" + libName;
                    queuerid = DataCollectionDBUtil.CheckandinsertAMMO(queue_name, "AS400_DTAQ", disp_name, resid.intValue(), false);
                    if (queuerid != -1) {
                        // Values were stored as long by monDataQueueDetails and are parsed back as
                        // int here.
                        objSize = Integer.parseInt(p1.get("OBJECT_SIZE").toString());
                        lastChanged = Integer.parseInt(p1.get("LAST_CHANGED").toString());
                        noOfEntries = Integer.parseInt(p1.get("MESSAGES").toString());
                        entriesAllocatedUtil = Integer.parseInt(p1.get("ENTRIES_ALLOCATED_UTIL").toString());
                        curEntriesPer = Integer.parseInt(p1.get("CURRENT_ENTRIES_PER").toString());

                        try {
                            // Any one of the five configured attributes causes all five to be
                            // applied; the RCA is refreshed for every queue found.
                            if (configuredAttributes.containsKey(queuerid + "_2852") || configuredAttributes.containsKey(queuerid + "_2853") || configuredAttributes.containsKey(queuerid + "_2854") || configuredAttributes.containsKey(queuerid + "_2855") || configuredAttributes.containsKey(queuerid + "_2868")) {
                                apply.applyThreshold(queuerid, 2852, objSize, collectionTime1);
                                apply.applyThreshold(queuerid, 2853, lastChanged, collectionTime1);
                                apply.applyThreshold(queuerid, 2854, noOfEntries, collectionTime1);
                                apply.applyThreshold(queuerid, 2855, entriesAllocatedUtil, collectionTime1);
                                apply.applyThreshold(queuerid, 2868, curEntriesPer, collectionTime1);
                            }
                        } catch (Exception e) {
                            AMLog.debug("AS400 DataCollector :  Problem in applying threshold for dataqueue " + queuerid + " for host : " + data.get("hostname") + " Resource id : " + data.get("resourceid") + " due to error : " + e.getMessage());
                            e.printStackTrace();
                        }
                        new AMRCAnalyser().applyRCA(queuerid, 2850, collectionTime1);
                    }
                }
            }
        } catch (Exception dq) {
            AMLog.debug("AS400 DataCollector : Problem in Applying Threshold to Data Queue Details for AS400 server : " + data.get("hostname") + " Resource id : " + data.get("resourceid") + " due to error : " + dq.getMessage());
            dq.printStackTrace();
        }

        //Apply Threshold for Monitored Job Queue
        try {
            if (data.containsKey("monjobqueuedetails")) {
                List monjq = (ArrayList) data.get("monjobqueuedetails");
                int queuerid = 0;
                for (int j = 0; j < monjq.size(); j++) {
                    Map p1 = (HashMap) monjq.get(j);
                    String queue_name = null;
                    String jobQueue = "", status = "", libName = "";
                    int objSize = 0, noOfJobs = 0, currentlyActive = 0;

                    jobQueue = p1.get("JOBQUEUE").toString();
                    libName = p1.get("LIBRARY").toString();

                    String disp_name = "JOBQ-" + jobQueue + "-" + libName;
                    queue_name = hostname + ":" + "JOBQ-" + jobQueue + "-" + libName;

                    // The queue's id is found by rebuilding host:JOBQ-queue-library; -1 skips the
                    // queue.
                    queuerid = DataCollectionDBUtil.CheckandinsertAMMO(queue_name, "AS400_JOBQ", disp_name, resid.intValue(), false);
                    if (queuerid != -1) {
                        status = p1.get("STATUS").toString();
                        objSize = Integer.parseInt(p1.get("OBJECT_SIZE").toString());
                        noOfJobs = Integer.parseInt(p1.get("JOBS").toString());
                        currentlyActive = Integer.parseInt(p1.get("CURRENT_ACTIVE").toString());

                        try {
                            if (configuredAttributes.containsKey(queuerid + "_2858") || configuredAttributes.containsKey(queuerid + "_2859") || configuredAttributes.containsKey(queuerid + "_2860") || configuredAttributes.containsKey(queuerid + "_2861")) {
                                // Any one of the four configured attributes causes the status
                                // pattern and the three counts to be applied.
                                apply.applyPatternMatcher(queuerid, 2858, status, collectionTime1, "");
                                apply.applyThreshold(queuerid, 2859, objSize, collectionTime1);
                                apply.applyThreshold(queuerid, 2860, noOfJobs, collectionTime1);
                                apply.applyThreshold(queuerid, 2861, currentlyActive, collectionTime1);
                            }
                        } catch (Exception e) {
                            AMLog.debug("AS400 DataCollector :  Problem in applying threshold for jobqueue " + queuerid + " for host : " + data.get("hostname") + " Resource id : " + data.get("resourceid") + " due to error : " + e.getMessage());
                            e.printStackTrace();
                        }
                        new AMRCAnalyser().applyRCA(queuerid, 2856, collectionTime1);
                    }
                }
            }
        } catch (Exception jq) {
            AMLog.debug("AS400 DataCollector : Problem in Applying Threshold to Job Queue Details for AS400 server : " + data.get("hostname") + " Resource id : " + data.get("resourceid") + " due to error : " + jq.getMessage());
            jq.printStackTrace();
        }

        //Apply Threshold for Monitored Out Queue
        try {
            if (data.containsKey("monoutqueuedetails")) {
                List monoq = (ArrayList) data.get("monoutqueuedetails");
                int queuerid = 0;
                for (int j = 0; j < monoq.size(); j++) {
                    Map p1 = (HashMap) monoq.get(j);
                    String queue_name = null;
                    String outQueue = "", libName = "", status = "", writer_status = "";
                    int objSize = 0, noOfFiles = 0;

                    outQueue = p1.get("OUTQUEUE").toString();
                    libName = p1.get("LIBRARY").toString();
                    String disp_name = "OUTQ-" + outQueue + "-" + libName;
                    queue_name = hostname + ":" + "OUTQ-" + outQueue + "-" + libName;

                    // The queue's id is found by rebuilding host:OUTQ-queue-library; -1 skips the
                    // queue.
                    queuerid = DataCollectionDBUtil.CheckandinsertAMMO(queue_name, "AS400_OUTQ", disp_name, resid.intValue(), false);
                    if (queuerid != -1) {
                        status = p1.get("STATUS").toString();
                        writer_status = p1.get("WRITER_STATUS").toString();
                        objSize = Integer.parseInt(p1.get("OBJECT_SIZE").toString());
                        noOfFiles = Integer.parseInt(p1.get("FILES").toString());

                        try {
                            if (configuredAttributes.containsKey(queuerid + "_2864") || configuredAttributes.containsKey(queuerid + "_2865") || configuredAttributes.containsKey(queuerid + "_2866") || configuredAttributes.containsKey(queuerid + "_2867")) {
                                // Any one of the four configured attributes causes both status
                                // patterns and both counts to be applied.
                                apply.applyPatternMatcher(queuerid, 2864, status, collectionTime1, "");
                                apply.applyThreshold(queuerid, 2865, objSize, collectionTime1);
                                apply.applyThreshold(queuerid, 2866, noOfFiles, collectionTime1);
                                apply.applyPatternMatcher(queuerid, 2867, writer_status, collectionTime1, "");
                            }
                        } catch (Exception e) {
                            AMLog.debug("AS400 DataCollector :  Problem in applying threshold for outqueue " + queuerid + " for host : " + data.get("hostname") + " Resource id : " + data.get("resourceid") + " due to error : " + e.getMessage());
                            e.printStackTrace();
                        }
                        new AMRCAnalyser().applyRCA(queuerid, 2862, collectionTime1);
                    }
                }
            }
        } catch (Exception oq) {
            AMLog.debug("AS400 DataCollector : Problem in Applying Threshold to Out Queue Details for AS400 server : " + data.get("hostname") + " Resource id : " + data.get("resourceid") + " due to error : " + oq.getMessage());
            oq.printStackTrace();
        }

        //Apply threshold for Queues failed to monitor
        try {
                // Failures of all three queue kinds are joined into one message as <br/>name :
                // error. Any failure sends 1L for attribute 721 with that text, and none sends 5L
                // with the success text; sign-on failure uses the same attribute.
                String monqErrMsg = "";	
                if (data.containsKey("dataqueuesfailedtomon")) {
			           List failedQueues = (ArrayList) data.get("dataqueuesfailedtomon");
			           for (int fdq = 0; fdq< failedQueues.size(); fdq++){
			               Map fq = (HashMap)failedQueues.get(fdq);
					monqErrMsg += "<br/>"+ fq.get("DISPLAYNAME") + " : " +fq.get("ERROR");
			           }
                }
                if (data.containsKey("jobqueuesfailedtomon")) {
			           List failedQueues = (ArrayList) data.get("jobqueuesfailedtomon");
			           for (int fdq = 0; fdq< failedQueues.size(); fdq++){
			               Map fq = (HashMap)failedQueues.get(fdq);
					monqErrMsg += "<br/>"+ fq.get("DISPLAYNAME") + " : " +fq.get("ERROR");
			           }
                }
                if (data.containsKey("outqueuesfailedtomon")) {
			           List failedQueues = (ArrayList) data.get("outqueuesfailedtomon");
			           for (int fdq = 0; fdq< failedQueues.size(); fdq++){
			               Map fq = (HashMap)failedQueues.get(fdq);
					monqErrMsg += "<br/>"+ fq.get("DISPLAYNAME") + " : " +fq.get("ERROR");
			           }
                }
                if(!monqErrMsg.isEmpty()){
                   apply.applyThreshold(resid.intValue(), 721, 1L, collectionTime1, "Problem while monitoring Queues" + monqErrMsg + "<br>");
                }else{
                   apply.applyThreshold(resid.intValue(), 721, 5L, collectionTime1, FormatUtil.getString("am.datacollection.success")+"<br>");
                }

        } catch (Exception oq) {
            AMLog.debug("AS400 DataCollector : Problem in Applying Threshold to failed Queue to monitor for AS400 server : " + data.get("hostname") + " Resource id : " + data.get("resourceid") + " due to error : " + oq.getMessage());
            oq.printStackTrace();
        }   

        // Apply Health for AS400
        try {
            // Refreshing 2702 last lets the server's RCA take in every threshold applied above.
            new AMRCAnalyser().applyRCA(resid.intValue(), 2702, collectionTime1);
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("AS400 DataCollector : Problem while applying health for AS400: "+data.get("hostname")+" with resourceid "+data.get("resourceid")+" due to error : "+e.getMessage());
        }
        return data;
    }

    /**
     * Overload for map values typed Object: null becomes the text null and quotes are doubled, so
     * it's becomes it''s. Calls with an Object argument pick this one instead of the String
     * overload above.
     */
    private static String sqlText(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Escapes text for the HTML report rows. & is replaced first so the entities added after it
     * are not escaped again: a<b & c becomes a&lt;b &amp; c.
     */
    private static String htmlText(Object value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
