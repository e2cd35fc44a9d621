/*
 * Collects monitoring data from one AS400 host per poll through the com.ibm.as400.access toolbox
 * and writes it to the monitoring database and the threshold and root-cause analysis calls.
 * getCollectedData skips unmanaged or maintenance resources, pings the host and signs on, then
 * runs the module methods on a fresh instance in this order: checkthreshold, systemvalues,
 * systemstatus, jobdetails, messagequeue, subsystem, spooledfile, printerdetails, prbdisk,
 * aplthreshold, deletequery and insertquery. The modules share one Map of collected values keyed
 * by name and one Statement to which most of them add row inserts. Instance fields hold
 * per-attribute flags, maxima and HTML message rows, and aplthreshold reads those fields at the
 * end. checkthreshold must run before the per-row checks, and deletequery must run before
 * insertquery executes the queued batches.
 */
package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400JPing;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.JobList;
import com.ibm.as400.access.MessageQueue;
import com.ibm.as400.access.PrintObject;
import com.ibm.as400.access.PrinterList;
import com.ibm.as400.access.QueuedMessage;
import com.ibm.as400.access.Subsystem;
import com.ibm.as400.access.SystemPool;
import com.ibm.as400.access.SystemStatus;
import com.ibm.as400.access.SystemValue;
import com.ibm.as400.access.SystemValueList;
import com.ibm.as400.access.list.SpooledFileListItem;
import com.ibm.as400.access.list.SpooledFileOpenList;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Every return from getCollectedData gives null, so results leave this class only through database
 * inserts and the threshold, availability and error-row calls made along the way.
 */
public class AS400DataCollector implements ApplnDataCollectionInf, HostResourceConstants {

    /**
     * Insert-text builders. insprb and insdisk are replaced by the builders that prbdisk returns
     * in its map, and getCollectedData then hands them to insertquery.
     */
    StringBuilder inspool = new StringBuilder();
    StringBuilder insjobs = new StringBuilder();
    StringBuilder insmessage = new StringBuilder();
    StringBuilder inssubsystem = new StringBuilder();
    StringBuilder insspool = new StringBuilder();    
    StringBuilder insprinter = new StringBuilder();
    StringBuilder insdisk = new StringBuilder();
    StringBuilder insprb = new StringBuilder();
    /**
     * datagetdp receives the problem and disk lists from AS400DBAvailability. dataget receives the
     * map prbdisk returns, which holds the insprb and insdisk builders under those names.
     */
    Map datagetdp = new HashMap();
    Map dataget = new HashMap();
    long t1 = System.currentTimeMillis();    
    long t14 = 0;
    /**
     * These three counts are copied into data after prbdisk runs, and insertquery writes them into
     * the AM_AS400_ALERTSTATUS row between the zero columns and the subsystem counts.
     */
    long pclearcnt = 0;
    long pwarningcnt = 0;
    long pcriticalcnt = 0;
    /**
     * Health severity returned by the 2701 availability threshold. It is passed to
     * insertAvailandHealth together with the ping time, so the availability row and its severity
     * come from the same poll.
     */
    int sev = 0;
    /**
     * Maps an attribute id string to a Properties holding criticalcondition, criticalvalue,
     * warningcondition, warningvalue, clearcondition and clearvalue. checkthreshold fills it, and
     * every per-row check in the module methods reads it. When an id is absent, that check still
     * tracks the largest value but sets no flag, so aplthreshold makes no call for that attribute.
     */
    Hashtable configuredAttributes = new Hashtable();    
    /**
     * Each group of fields like this serves one per-row check. The three flags record which level
     * some row matched, the two buffers collect HTML table rows for critical and warning matches,
     * the two strings hold the link messages built from those buffers, and the long keeps the
     * largest value seen. The bpe group is filled by messagequeue for message severity under
     * attribute 2751, and aplthreshold then sends the maximum with the message for the highest
     * matched level.
     */
    boolean bpecritical = false, bpewarning = false, bpeclear = false;
    String bpecriticalmessage = "", bpewarningmessage = "";
    StringBuffer sbbpecriticalmessage = new StringBuffer();
    StringBuffer sbbpewarningmessage = new StringBuffer();
    long bpemaxvalue = 0;
    /**
     * saj group: subsystem active-job counts for attribute 2704, filled in subsystem.
     */
    boolean sajcritical = false, sajwarning = false, sajclear = false;
    String sajcriticalmessage = "", sajwarningmessage = "";
    StringBuffer sbsajcriticalmessage = new StringBuffer();
    StringBuffer sbsajwarningmessage = new StringBuffer();
    long sajmaxvalue = 0;
    /**
     * aplthreshold reads the maj, spj, num and psfn groups under attributes 2705, 2707, 2741 and
     * 2742 respectively.
     */
    boolean majcritical = false, majwarning = false, majclear = false;
    String majcriticalmessage = "", majwarningmessage = "";
    StringBuffer sbmajcriticalmessage = new StringBuffer();
    StringBuffer sbmajwarningmessage = new StringBuffer();
    long majmaxvalue = 0;
    boolean spjcritical = false, spjwarning = false, spjclear = false;
    String spjcriticalmessage = "", spjwarningmessage = "";
    StringBuffer sbspjcriticalmessage = new StringBuffer();
    StringBuffer sbspjwarningmessage = new StringBuffer();
    long spjmaxvalue = 0;
    /**
     * spt group: spooled-file total pages for attribute 2708, filled in spooledfile.
     */
    boolean sptcritical = false, sptwarning = false, sptclear = false;
    String sptcriticalmessage = "", sptwarningmessage = "";
    StringBuffer sbsptcriticalmessage = new StringBuffer();
    StringBuffer sbsptwarningmessage = new StringBuffer();
    long sptmaxvalue = 0;
    boolean numcritical = false, numwarning = false, numclear = false;
    String numcriticalmessage = "", numwarningmessage = "";
    StringBuffer sbnumcriticalmessage = new StringBuffer();
    StringBuffer sbnumwarningmessage = new StringBuffer();
    long nummaxvalue = 0;
    /**
     * ptp group: printer total pages for attribute 2742, filled in printerdetails.
     */
    boolean ptpcritical = false, ptpwarning = false, ptpclear = false;
    String ptpcriticalmessage = "", ptpwarningmessage = "";
    StringBuffer sbptpcriticalmessage = new StringBuffer();
    StringBuffer sbptpwarningmessage = new StringBuffer();
    long ptpmaxvalue = 0;
    boolean psfncritical = false, psfnwarning = false, psfnclear = false;
    String psfncriticalmessage = "", psfnwarningmessage = "";
    StringBuffer sbpsfncriticalmessage = new StringBuffer();
    StringBuffer sbpsfnwarningmessage = new StringBuffer();
    long psfnmaxvalue = 0;
    /**
     * psfs group: printer spooled-file size for attribute 2744, filled in printerdetails.
     */
    boolean psfscritical = false, psfswarning = false, psfsclear = false;
    String psfscriticalmessage = "", psfswarningmessage = "";
    StringBuffer sbpsfscriticalmessage = new StringBuffer();
    StringBuffer sbpsfswarningmessage = new StringBuffer();
    long psfsmaxvalue = 0;
    /**
     * prs group: problem severity for attribute 2750, filled in prbdisk from the problem list.
     */
    boolean prscritical = false, prswarning = false, prsclear = false;
    String prscriticalmessage = "", prswarningmessage = "";
    StringBuffer sbprscriticalmessage = new StringBuffer();
    StringBuffer sbprswarningmessage = new StringBuffer();
    long prsmaxvalue = 0;
    /**
     * pri group: job run priority for attribute 2786, filled in jobdetails.
     */
    boolean pricritical = false, priwarning = false, priclear = false;
    String pricriticalmessage = "", priwarningmessage = "";
    StringBuffer sbpricriticalmessage = new StringBuffer();
    StringBuffer sbpriwarningmessage = new StringBuffer();
    long primaxvalue = 0;
    /**
     * thr group: job thread counts for attribute 2787, filled in jobdetails.
     */
    boolean thrcritical = false, thrwarning = false, thrclear = false;
    String thrcriticalmessage = "", thrwarningmessage = "";
    StringBuffer sbthrcriticalmessage = new StringBuffer();
    StringBuffer sbthrwarningmessage = new StringBuffer();
    long thrmaxvalue = 0;

    /**
     * Job status lists that sort each job into clear, warning or critical. jobdetails replaces
     * them with the lists stored under clearlst, warnglst and critllst in the map it is given.
     */
    ArrayList clearlst = new ArrayList();
    ArrayList warnglst = new ArrayList();
    ArrayList critllst = new ArrayList();
    
    /**
     * Spooled-file status lists. spooledfile replaces them with the lists stored under
     * splclearlst, splwarnglst and splcritllst in its map argument.
     */
    ArrayList splclearlst = new ArrayList();
    ArrayList splwarnglst = new ArrayList();
    ArrayList splcritllst = new ArrayList();
    /**
     * Shared batch statement. getCollectedData opens it from the connection pool and passes it to
     * the modules, which only add inserts to it. insertquery executes and closes it after
     * deletequery has removed the previous rows.
     */
    Statement toinsertbat = null;

    /**
     * Part of the collector interface. Nothing is done with the given name.
     */
    public void initialize(String xmlName) {

    }

    /**
     * Runs one poll for the host described by coldata. Every early exit (unmanaged, under
     * maintenance, unreachable, sign-on failure) first writes an error or availability row, so the
     * resource still shows a state for this poll before null is returned.
     */
    public ApplnData[] getCollectedData(CollectData coldata) {

        HostDetails obj = null;
        long collectionTime1 = 0;

        collectionTime1 = System.currentTimeMillis();
        // The poll interval is multiplied by 1000 and added to the start time. An interval of 300
        // therefore puts the next poll 300000 ms after collectionTime1. That value goes into every
        // error row as the next poll time.
        long nextpoll = collectionTime1 + coldata.getPollInterval() * 1000;        
        // coldata must be a HostDetails. Any other CollectData subtype throws ClassCastException
        // here, before any error row is written.
        obj = (HostDetails) coldata;
        String osType = obj.getResourceType();
        String hostname = obj.getResourceName();
        // Looks up the managed-object id by resource name and type. The result is -1 when no row
        // matches, and the later calls then run against id -1.
        int resourceid = getresourceID(hostname, osType);
        System.out.println("getCollectedData resourceid :" + resourceid);
        // An unmanaged resource gets an information row and is not contacted at all, not even
        // pinged.
        if (DataCollectionControllerUtil.isUnManaged(String.valueOf
            (resourceid))) {
            System.out.println("getCollectedData1 updateErrors :" + resourceid);
            Constants.updateErrors(resourceid, "information","am.datacollection.unmanaged" , 
                collectionTime1, nextpoll,
                -1, collectionTime1);
            return null;

        }
		// Maintenance is checked for attribute 2701 at the poll start time. A match records an
		// information row and ends the poll without pinging.
		if (DataCollectionControllerUtil.underMaintenance(resourceid, 2701, collectionTime1)) {
            System.out.println("getCollectedData1 updateErrors1 :" + resourceid);
            Constants.updateErrors(resourceid, "information",
                    "am.datacollection.maintenance", collectionTime1, nextpoll, -1, collectionTime1);
            return null;

        }
        ApplnData[] applnData = null;
        AMThresholdApplier apply = new AMThresholdApplier();
        AMAttributesDependencyAdder apda = new AMAttributesDependencyAdder();
        AS400 as400 = null;
        String username = obj.getUserName();
        String password = obj.getPassword();
        long responsetime = 0;
        long connectiontime = -1;
        // data carries every collected value between the module methods. The int resourceid is
        // autoboxed to Integer here, which is why the modules read it back with an Integer cast.
        Map data = new HashMap();
        data.put("hostname", hostname);
        data.put("username", username);
        data.put("resourceid", resourceid);

        AMLog.debug("AS400 DataCollector : Data Collection started for AS400 server: " +
            hostname + " with username: " + username);
        try {
            // A failed ping records availability 0 with the severity of attribute 2701 and ends
            // the poll. A successful ping sends the ping time to 2792, records availability 1 and
            // runs root-cause analysis for 2702.
            long t13 = System.currentTimeMillis();
            AS400JPing pingObj = null;
            pingObj = new AS400JPing(hostname,7,false);
            // t14 is taken after ping() returns. It is the time
            // reported to 2792 and stored with availability.
            boolean reachable = pingObj.ping();
            t14 = System.currentTimeMillis() - t13;
            if(!reachable){
                // applyThreshold for 2701 is given 0 when the host is down and 1 when it is up.
                // The severity it returns is stored in sev and written with the availability row.
                sev = apply.applyThreshold(resourceid,2701,0L,collectionTime1);
                AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid,0,sev,t14,collectionTime1);
                return null;
            }else{
                apply.applyThreshold(resourceid,2792,t14,collectionTime1);
                sev = apply.applyThreshold(resourceid,2701,1L,collectionTime1);
                AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid,1,sev,t14,collectionTime1);
                AMRCAnalyser as = new AMRCAnalyser();
				as.applyRCA(resourceid, 2702, collectionTime1);
            }

        } catch (Exception e) {
            // An exception from the ping itself is only logged. The poll goes on to the sign-on,
            // which then decides whether the host can be used.
            e.printStackTrace();
            AMLog.debug("AS400 DataCollector : Ping Error for the Host: " +
                hostname);
        }
        
        // validateSignon forces the sign-on now, so bad credentials or an unreachable host fail
        // here instead of inside the first module. setGuiAvailable(false) keeps the toolbox from
        // opening a sign-on prompt.
        try {
            long t1 = System.currentTimeMillis();
            as400=new AS400(hostname,username,password);
            as400.setGuiAvailable(false);
            as400.validateSignon();
            long t2 = System.currentTimeMillis();
            // responsetime covers object creation and sign-on only. It is used only in the debug
            // log.
            responsetime = t2-t1;
             AMLog.debug( "AS400 DataCollector : Connected to AS400 server:"+hostname+" while using username: "+username+ " after "+ responsetime+" ms" );
        } catch (Exception e) {
            AMLog.debug("AS400 DataCollector : Problem occured in connecting to the AS400 server: " +hostname +  " while using username: "+username + "due to error: "+e.getMessage());
            // On sign-on failure the code writes an error row, then an availability row with
            // health 1 and time -1, and ends the poll without running any module.
            Constants.updateErrors(resourceid,"error","am.driverloading.problem",
            collectionTime1,nextpoll,-1,collectionTime1);
            // This should be used for updating Availability 
           AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid,0,1,connectiontime,collectionTime1);
           e.printStackTrace();
           return null;
        }

        try {            
            String dataLibrary=null;
            // Library that receives the QAPMDISK member, read from AS400Props under disklibrary.
            // The same name goes to AS400DBAvailability and to the final DLTF, so all three refer
            // to one file.
            dataLibrary=(String)Constants.AS400Props.get("disklibrary");
            long dcTime = System.currentTimeMillis();
            // Opens the shared statement to which the modules add their row inserts. It stays open
            // until insertquery executes it and the finally below closes it.
            toinsertbat = AMConnectionPool.getConnection().createStatement();
            // Running the modules on a fresh instance means its flags, maxima, message buffers and
            // configuredAttributes start empty for this poll. This instance's own fields are what
            // getCollectedData later reads for the p counts and passes as insdisk and insprb.
            AS400DataCollector as400monitor = new AS400DataCollector();
            // Threshold conditions are loaded first, because the per-row checks inside the later
            // modules read configuredAttributes as they go.
            as400monitor.checkthreshold(data);

            AS400CommandCall exe = new AS400CommandCall();
        
            ArrayList attrsall = getThresholdAttributeIDs(resourceid);

            // Creates the disk performance file QAPMDISK in the data library and writes problem
            // records to QGPL/QPRB. Both files exist while AS400DBAvailability.executeQuery runs
            // and are deleted with DLTF after the inserts.
            exe.executeCommand(as400,"CRTPFRDTA FROMMGTCOL(*ACTIVE) TOMBR(QAPMDISK) TOLIB(" +
            dataLibrary + ") CGY(*DISK)");
            exe.executeCommand(as400,"DSPPRB OUTPUT(*OUTFILE) OUTFILE(QGPL/QPRB)");

            long t3 = System.currentTimeMillis();
            // Each module adds its values to the same data map and returns it. The timings around
            // each call only feed debug logs.
            data = as400monitor.systemvalues(as400, data,collectionTime1);
            AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " +
                hostname + " using username: " + username +" for system values module took " + (System.currentTimeMillis() - t3) + " ms");

            long t4 = System.currentTimeMillis();
            data = as400monitor.systemstatus(as400, data,collectionTime1,hostname,toinsertbat);
            AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " +
                hostname + " using username: " + username + " for system status module took " + (System.currentTimeMillis() - t4) + " ms");

            long t5 = System.currentTimeMillis();
            // Constants.AS400Props is passed as the map holding the job status lists. spooledfile
            // receives it below for the spool status lists.
            data = as400monitor.jobdetails(as400, data,collectionTime1,attrsall,toinsertbat,Constants.AS400Props);
            AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " +
                hostname + " using username: " + username + " for job details module took " + (System.currentTimeMillis() - t5) + " ms");

            long t6 = System.currentTimeMillis();
            data = as400monitor.messagequeue(as400, data,collectionTime1,hostname,toinsertbat);
            AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " +
                hostname + " using username: " + username + " for message queue module took " + (System.currentTimeMillis() - t6) + " ms");

            long t7 = System.currentTimeMillis();
            data = as400monitor.subsystem(as400, data,collectionTime1,toinsertbat);
            AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " +
                hostname + " using username: " + username + " for subsystem module took " + (System.currentTimeMillis() - t7) + " ms");

            long t8 = System.currentTimeMillis();
            data = as400monitor.spooledfile(as400, data,collectionTime1,toinsertbat,Constants.AS400Props);
            AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " +
                hostname + " using username: " + username + " for spooled file module took " + (System.currentTimeMillis() - t8) + " ms");
           
            long t9 = System.currentTimeMillis();
            data = as400monitor.printerdetails(as400, data,collectionTime1,hostname,toinsertbat);
            AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " +
                hostname + " using username: " + username + " for printer details module took " + (System.currentTimeMillis() - t9) + " ms");
           
            long t10 = System.currentTimeMillis();
            // Problem and disk data come from AS400DBAvailability, which is given the raw
            // credentials instead of the AS400 object. Any exception in this block is swallowed,
            // so thresholds and inserts for the other modules still run, only without disk and
            // problem data.
            try {
               datagetdp = AS400DBAvailability.executeQuery(hostname, username, password,collectionTime1,resourceid,dataLibrary);
               dataget = as400monitor.prbdisk(datagetdp,collectionTime1,resourceid,hostname,data,toinsertbat);
               insprb = (StringBuilder) dataget.get("insprb");
               insdisk = (StringBuilder) dataget.get("insdisk");
               // The p counts put here come from this instance's fields. insertquery writes them
               // into the alert status row.
               data.put("pclearcnt",pclearcnt);
               data.put("pwarningcnt",pwarningcnt);
               data.put("pcriticalcnt",pcriticalcnt);
            } catch (Exception e) {
            }

            // Order matters. aplthreshold needs the values and flags set by every module.
            // deletequery removes the previous poll's rows for the resource. Only then does
            // insertquery run the batches, so those tables hold just this poll's rows.
            as400monitor.aplthreshold(data,collectionTime1);
            as400monitor.deletequery(data); 
            as400monitor.insertquery(data,collectionTime1,insdisk,insprb,toinsertbat);
            AMLog.debug("AS400 DataCollector : Data inserted in AS400 server: " +
                hostname + " using username: " + username + "  after " + (System.currentTimeMillis() - t10) + " ms");
            // Removes the work files created at the start, so they do not remain on the host
            // between polls.
            exe.executeCommand(as400,"DLTF FILE(" + dataLibrary + "/QAPMDISK)");
            exe.executeCommand(as400,"DLTF FILE(QGPL/QPRB)");
             // A disconnect failure is ignored. The finally block disconnects again in case an
             // earlier step threw.
             try{
             as400.disconnectAllServices();
             }catch(Exception e){
             }
            AMLog.debug("AS400 DataCollector : Data Collection completed for host"+hostname+"  after "+(System.currentTimeMillis()-dcTime)+" ms"); 
            
        } catch (Exception e) {
            // This catch handles any failure that escapes the modules' own handlers. If it is
            // reached before insertquery, the inserts queued on toinsertbat are discarded when the
            // finally closes the statement.
            AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 data's : " +
                data.get("hostname") + " with user : " +
                data.get("hostname") + " due to error : " + e.getMessage());
             e.printStackTrace();
        } finally {
            try{
            if (toinsertbat != null) toinsertbat.close();
            }catch(Exception e){
            }
            try{
            as400.disconnectAllServices();
            }catch(Exception e){
            }
        }
        
        return null;

    }

    /**
     * Fills the configuration keys from group 9 of the system value list. The whole group is first
     * loaded into a name-to-value map. On any failure, each value is read again on its own. A key
     * that is never filled is absent from data, and insertquery writes such a key as null or
     * 'null'.
     */
    public Map systemvalues(AS400 as400, Map data,long collectionTime1) {
        try {
                            
            SystemValue sv = new SystemValue();
            SystemValueList svl = new SystemValueList(as400);
            Map p = new HashMap();
            // One call loads every value in group 9. p maps each value's name to its value object,
            // so a lookup below for a name outside the group returns null.
            Vector v = svl.getGroup(9); 
            Enumeration list = v.elements();
            while (list.hasMoreElements()) {
                sv = (SystemValue) list.nextElement();
                p.put(sv.getName(), sv.getValue());
            }
            
            data.put("NAME",p.get("SYSNAME"));
            // MODEL joins the model and processor feature with a space. For example, values A and
            // B give "A B", and a missing value appears as the text null.
            data.put("MODEL",p.get("QMODEL")+ " " +p.get("QPRCFEAT"));
            // VERSION is built as V, version, R, release, M, modification. Version 7, release 3
            // and modification 0 give V7R3M0.
            data.put("VERSION","V"+as400.getVersion()+"R"+as400.getRelease()+"M"+as400.getModification());
            data.put("SERIAL",p.get("QSRLNBR")); 
            // The key is spelled SECURIY_LEVEL and must match that spelling in insertquery and
            // aplthreshold.
            data.put("SECURIY_LEVEL",p.get("QSECURITY"));
            data.put("PREVIOUS_SYSTEM_END",p.get("QABNORMSW"));
            data.put("AUTO_DEVICE_CONFIGURATION",p.get("QAUTOCFG"));
            data.put("SYSTEM_CONSOLE",p.get("QCONSOLE"));
            data.put("JOB_MSGQUEUE_INITIAL_SIZE",p.get("QJOBMSGQSZ"));
            data.put("JOB_MSGQUEUE_MAXIMUM_SIZE",p.get("QJOBMSGQMX"));
            data.put("SPOOLING_CONTROL_INITIAL_SIZE",p.get("QJOBSPLA"));
            data.put("MAXIMUM_JOBS_ALLOWED",p.get("QMAXJOB"));
            data.put("PASSWORD_VALID_DAYS",p.get("QPWDEXPITV"));
            data.put("QUERY_PROCESSING_TIME_LIMIT",p.get("QQRYTIMLMT"));        

        } catch (Exception e) {
            AMLog.debug("AS400 DataCollector :  Problem in collecting System Values for AS400 server : " +
                data.get("hostname") + " with user : " +
                data.get("hostname") + " due to error : " + e.getMessage());
                e.printStackTrace();
             // The fallback reads each value with its own SystemValue call. NAME becomes "-"
             // because SYSNAME is not read on this path. One failing read ends the fallback, which
             // keeps the keys set before it and leaves the later ones unset.
             try{
             SystemValue sv = new SystemValue();
             Map p = new HashMap();
             sv   = new SystemValue(as400,"QABNORMSW");
             data.put("PREVIOUS_SYSTEM_END",sv.getValue());
             data.put("NAME","-");
             sv   = new SystemValue(as400,"QMODEL");
             data.put("MODEL",sv.getValue());
             data.put("VERSION","V"+as400.getVersion()+"R"+as400.getRelease()+"M"+as400.getModification());
             sv   = new SystemValue(as400,"QSRLNBR");
             data.put("SERIAL",sv.getValue());
             sv   = new SystemValue(as400,"QSECURITY"); 
             data.put("SECURIY_LEVEL",sv.getValue());
             sv   = new SystemValue(as400,"QAUTOCFG");
             data.put("AUTO_DEVICE_CONFIGURATION",sv.getValue());
             sv   = new SystemValue(as400,"QCONSOLE");
             data.put("SYSTEM_CONSOLE",sv.getValue());
             sv   = new SystemValue(as400,"QJOBMSGQSZ");
             data.put("JOB_MSGQUEUE_INITIAL_SIZE",sv.getValue());
             sv   = new SystemValue(as400,"QJOBMSGQMX");
             data.put("JOB_MSGQUEUE_MAXIMUM_SIZE",sv.getValue());
             sv   = new SystemValue(as400,"QJOBSPLA");
             data.put("SPOOLING_CONTROL_INITIAL_SIZE",sv.getValue());
             sv   = new SystemValue(as400,"QMAXJOB");
             data.put("MAXIMUM_JOBS_ALLOWED",sv.getValue());
             sv   = new SystemValue(as400,"QPWDEXPITV");
             data.put("PASSWORD_VALID_DAYS",sv.getValue());
             sv   = new SystemValue(as400,"QQRYTIMLMT");
             data.put("QUERY_PROCESSING_TIME_LIMIT",sv.getValue());   
             }catch(Exception es){
                AMLog.debug("AS400 DataCollector :  Problem in collecting System Values for AS400 server(OV)  : " +
                data.get("hostname") + " with user : " +
                data.get("hostname") + " due to error : " + es.getMessage());
                es.printStackTrace();
             }      
        }
        return data;        
    }
        
    /**
     * Reads the system-wide status counters into data, then walks the system pools. For each pool
     * it finds or creates a managed object, applies thresholds to sizes, faults and pages, and
     * queues one AM_AS400_POOL row. Separate inner try blocks let a status failure leave the pool
     * pass running, and each pool metric falls back to 0 on its own.
     */
    public Map systemstatus(AS400 as400, Map data,long collectionTime1,String hostname,Statement toinsertbat) {
        try {
            List rows = new ArrayList();
            SystemStatus sysstat = new SystemStatus(as400);           
            try {                
                float sppoll=0, uncpu=0, sppollz=0, uncpuz =0;                                               
                // aplthreshold casts these values back as Float for percentages, Integer for
                // counts and Long for main storage and maximum jobs. The boxed type stored here
                // must match those casts, or aplthreshold stops at the first mismatch.
                data.put("ASP_PERCENTAGE", sysstat.getPercentSystemASPUsed());
                data.put("ASP_TOTAL", sysstat.getSystemASP());
                data.put("PROCESSINGUNIT_PERCENTAGE",sysstat.getPercentProcessingUnitUsed());
                data.put("PERMANENT_ADDRESS_PERCENTAGE",sysstat.getPercentPermanentAddresses());
                data.put("TEMPORARY_ADDRESS_PERCENTAGE",sysstat.getPercentTemporaryAddresses());
                data.put("CURRENT_UNPROTECTED_USED",sysstat.getCurrentUnprotectedStorageUsed());
                data.put("MAXIMUM_UNPROTECTED",sysstat.getMaximumUnprotectedStorageUsed());
                data.put("MAIN_STORAGE",sysstat.getMainStorageSize());
                data.put("NUMBER_OF_PROCESSORS",sysstat.getNumberOfProcessors());
                data.put("NUMBER_OF_POOLS",sysstat.getPoolsNumber());
                data.put("USERS_SIGNED_ON",sysstat.getUsersCurrentSignedOn());
                data.put("TOTAL_JOBS",sysstat.getJobsInSystem());
                data.put("NO_OF_ACTIVE_JOBS",sysstat.getActiveJobsInSystem());
                data.put("NO_OF_BATCH_JOBS",sysstat.getBatchJobsRunning());
                data.put("JOBS_WAITING_FOR_MSG",sysstat.getBatchJobsWaitingForMessage());
                data.put("ACTIVE_THREADS",sysstat.getActiveThreadsInSystem());
                data.put("BATCHJOBENDENDWITHPRINTEROUTPUT",sysstat.getBatchJobsEndedWithPrinterOutputWaitingToPrint());
                data.put("BATCHJOBSENDING",sysstat.getBatchJobsEnding());
                data.put("BATCHJOBHELDONJOBQUEUE",sysstat.getBatchJobsHeldOnJobQueue());                                
                data.put("BATCHJOBSHELDWHILERUNNING",sysstat.getBatchJobsHeldWhileRunning());
                data.put("BATCHJOBSONHELDJOBQUEUE",sysstat.getBatchJobsOnAHeldJobQueue());
                data.put("BATCHJOBSONUNASSIGNEDJOBQUEUE",sysstat.getBatchJobsOnUnassignedJobQueue());
                data.put("BATCHJOBSWAITINGTORUN",sysstat.getBatchJobsWaitingToRunOrAlreadyScheduled());
                data.put("NOOFPARTITIONS",sysstat.getNumberOfPartitions());
                data.put("TOTALAUXILZRYSTORAGE",sysstat.getTotalAuxiliaryStorage());
                data.put("USERSIGNOFFPRINTEROUTPUTWTOPRINT",sysstat.getUsersSignedOffWithPrinterOutputWaitingToPrint());
                data.put("USERSUSPENDEDBYGROUPJOB",sysstat.getUsersSuspendedByGroupJobs());
                data.put("USERSUSPENDEDBYSYSTEMREQUEST",sysstat.getUsersSuspendedBySystemRequest());
                data.put("USERSTEMPORARILYSOFF",sysstat.getUsersTemporarilySignedOff());
                data.put("CURRENTPROCESSINGCAPACITY",sysstat.getCurrentProcessingCapacity());
                data.put("CURRENTINTRACTIVEPERFORMANCEPER",sysstat.getPercentCurrentInteractivePerformance());
                data.put("MAXIMUMJOBSINSYSTEM",sysstat.getMaximumJobsInSystem());

                
                // A negative reading is stored as zero through sppollz or uncpuz. For example, -1
                // becomes 0.0, so percentages are never negative in data.
                sppoll = sysstat.getPercentSharedProcessorPoolUsed();
                uncpu = sysstat.getPercentUncappedCPUCapacityUsed();
                if (sppoll < 0)
                  data.put("SHAREDPROCESSINGPOOLPER",sppollz);
                else          
                  data.put("SHAREDPROCESSINGPOOLPER",sppoll);

                if (uncpu < 0)
                  data.put("UNCAPPEDCPUCAPACITYPER",uncpuz);
                else
                  data.put("UNCAPPEDCPUCAPACITYPER",uncpu);
                
                    
            } catch (Exception exp1) {
                AMLog.debug("AS400 DataCollector :  Problem in collecting System Values for AS400 server : " +
                    data.get("hostname") + " due to error : " + exp1.getMessage());
                exp1.printStackTrace();
            }
        
            try {
                AMThresholdApplier apply = new AMThresholdApplier();
                Enumeration list = sysstat.getSystemPools(); 
                while (list.hasMoreElements()) {
                    Map p = new HashMap();
                    SystemPool sp = (SystemPool) list.nextElement();
                    // loadInformation fetches the pool's attributes before its getters are read.
                    sp.loadInformation();
                    Integer rid = (Integer)data.get("resourceid");
                    
                    p.put("POOL_ID",sp.getIdentifier());
                    String pool_name = sp.getName();
                    // Pool resource names have the form host:Pool-name. Host h1 with pool *BASE
                    // gives h1:Pool-*BASE. This name is the key used to find the child managed
                    // object on later polls.
                    pool_name = hostname+":"+"Pool"+"-"+pool_name;                     
                    // Returns the existing child id or creates a new one. On failure -1 comes back
                    // and is used as the pool id for the thresholds and the row.
                    int poolrid = CheckandinsertAMMO_Pool(pool_name,"AS400-pool",pool_name,rid);
                    p.put("POOLRID",poolrid);
                                                        
                    try{
                       // SIZE and RESERVED_SIZE are stored divided by 1024, so 2097152 becomes
                       // 2048. The thresholds below receive the undivided getter values.
                       p.put("SIZE",sp.getSize()/1024);                       
                    }catch(Exception e){
                       p.put("SIZE",0);
                       AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 Pool Size for host : " +
                       data.get("hostname") + " Resource id : " + data.get("resourceid") +" due to error : " + e.getMessage());
                       e.printStackTrace();                       
                    }
                    
                    try{
                       p.put("RESERVED_SIZE",sp.getReservedSize()/1024);
                    }catch(Exception e){
                       p.put("RESERVED_SIZE",0);
                       AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 Pool Reserved Size for host : " +
                       data.get("hostname") + " Resource id : " + data.get("resourceid") +" due to error : " + e.getMessage());
                       e.printStackTrace();                       
                    }
                    
                    try{
                       p.put("DB_PAGES",sp.getDatabasePages());
                    }catch(Exception e){ 
                       p.put("DB_PAGES",0); 
                       AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 Pool DBPages for host : " +
                       data.get("hostname") + " Resource id : " + data.get("resourceid") +" due to error : " + e.getMessage());
                       e.printStackTrace();    
                    }
                    
                    try{
                       p.put("DB_FAULTS",sp.getDatabaseFaults());
                    }catch(Exception e){ 
                       p.put("DB_FAULTS",0); 
                       AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 Pool DBFaults for host: " +
                       data.get("hostname") + " Resource id : " + data.get("resourceid") +" due to error : " + e.getMessage());
                       e.printStackTrace();    
                    }
                    
                    try{
                       p.put("NON_DB_PAGES",sp.getNonDatabasePages()); 
                    }catch(Exception e){
                       p.put("NON_DB_PAGES",0); 
                       AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 Pool Size for host : " +
                       data.get("hostname") + " Resource id : " + data.get("resourceid") +" due to error : " + e.getMessage());
                       e.printStackTrace();    
                    }
                      
                    try{
                       p.put("NON_DB_FAULTS",sp.getNonDatabaseFaults());
                    }catch(Exception e){
                       p.put("NON_DB_FAULTS",0); 
                       AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 Pool NonDbFaults for host : " +
                       data.get("hostname") + " Resource id : " + data.get("resourceid") +" due to error : " + e.getMessage());
                       e.printStackTrace();    
                    }
                      
                    // The row is added before the thresholds run, so a threshold failure cannot
                    // drop the pool from the inserts.
                    rows.add(p);                                                                                
                    try{
                        // Each pool threshold is applied again with 0 when its getter throws, so
                        // the attribute still gets a value this poll.
                        apply.applyThreshold(poolrid,2734,sp.getSize(),collectionTime1);
                    }catch(Exception e){
                        apply.applyThreshold(poolrid,2734,0L,collectionTime1);
                        AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 Pool Size for host : " +
                        data.get("hostname") + " Resource id : " + data.get("resourceid") +" due to error : " + e.getMessage());
                        e.printStackTrace();    
                     }

                    try{
                        apply.applyThreshold(poolrid,2735,sp.getReservedSize(),collectionTime1);  
                    }catch(Exception e){
                        apply.applyThreshold(poolrid,2735,0L,collectionTime1);
                        AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 Pool Reservedsize for host : " +
                        data.get("hostname") + " Resource id : " + data.get("resourceid") +" due to error : " + e.getMessage());
                        e.printStackTrace();    
                     }

                    try{
                        apply.applyThreshold(poolrid,2737,sp.getDatabaseFaults(),collectionTime1);
                    }catch(Exception e){
                        apply.applyThreshold(poolrid,2737,0L,collectionTime1);
                        AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 Pool DBFaults for host : " +
                        data.get("hostname") + " Resource id : " + data.get("resourceid") +" due to error : " + e.getMessage());
                        e.printStackTrace();    
                     }

                    try{
                        apply.applyThreshold(poolrid,2736,sp.getDatabasePages(),collectionTime1);
                    }catch(Exception e){
                        apply.applyThreshold(poolrid,2736,0L,collectionTime1);
                        AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 Pool DBPages for host : " +
                        data.get("hostname") + " Resource id : " + data.get("resourceid") +" due to error : " + e.getMessage());
                        e.printStackTrace();    
                     }

                    try{
                        apply.applyThreshold(poolrid,2739,sp.getNonDatabaseFaults(),collectionTime1);
                    }catch(Exception e){
                        apply.applyThreshold(poolrid,2739,0L,collectionTime1);
                        AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 Pool NonDBFaults for host  : " +
                        data.get("hostname") + " Resource id : " + data.get("resourceid") +" due to error : " + e.getMessage());
                        e.printStackTrace();    
                     }

                    try{
                        apply.applyThreshold(poolrid,2738,sp.getNonDatabasePages(),collectionTime1);
                    }catch(Exception e){
                        apply.applyThreshold(poolrid,2738,0L,collectionTime1);
                        AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 Pool NonDBPages for host  : " +
                        data.get("hostname") + " Resource id : " + data.get("resourceid") +" due to error : " + e.getMessage());
                        e.printStackTrace();    
                     }                       
                    // Root-cause analysis for the pool's attribute 2800 runs after all six pool
                    // thresholds have been applied.
                    AMRCAnalyser as = new AMRCAnalyser();
					as.applyRCA(poolrid, 2800, collectionTime1);
                }
                
                data.put("systempools", rows);                
                
                // Queues one AM_AS400_POOL row per pool, all with the same collection time. These
                // rows run only when insertquery executes the shared batch.
                List poolList = (ArrayList)data.get("systempools");      
                for(int j = 0; j < poolList.size(); j++) {
                    Map p1 = new HashMap();  
                    p1 = (HashMap)rows.get(j);  

                    String SqlStringForDbm = null;    
                    SqlStringForDbm = "insert into AM_AS400_POOL values("+p1.get("POOLRID") +","+p1.get("POOL_ID")+"," +p1.get("SIZE") + "," +p1.get("RESERVED_SIZE") + "," +p1.get("DB_PAGES") + "," +
                    p1.get("DB_FAULTS") + "," +p1.get("NON_DB_PAGES") + "," +p1.get("NON_DB_FAULTS") + ","+ collectionTime1 + ")";
                    toinsertbat.addBatch(SqlStringForDbm);                              
                }                      
            }
            catch(Exception exp) {
                AMLog.debug("AS400 DataCollector :  Problem in collecting System Values for AS400 server : " +
                    data.get("hostname") + " due to error : " + exp.getMessage());
                exp.printStackTrace();
            }

        } catch (Exception e) {
            AMLog.debug("AS400 DataCollector :  Problem in collecting System Values for AS400 server : " +
                data.get("hostname") + " due to error : " + e.getMessage());
            e.printStackTrace();
        }
        return data;
    }
    
    /**
     * Lists active jobs up to 2000 and counts them by type and by status class. It applies the
     * count thresholds 2781, 2782 and 2783 with HTML lists of the matching jobs, checks each job's
     * priority against 2786 and thread count against 2787, and queues one AM_AS400_JOBS row per
     * job. dataget must hold the three job status lists.
     */
    public Map jobdetails(AS400 as400, Map data,long collectionTime1,ArrayList attrsall,Statement toinsertbat,Map dataget) {
        int Autostartc=0;
        int Batchc=0;
        int Interactivec=0;
        int Subsystemc=0;
        int spoolrdc=0;
        int Systemc=0;
        int splwr=0;
        int spfsys=0;        
        List rows = new ArrayList();
        Integer resid = (Integer)data.get("resourceid");
        AMThresholdApplier apply = new AMThresholdApplier();
        // Attribute id strings configured for this resource and its children. The blocks below
        // build messages or apply thresholds only when their id is in this list.
        ArrayList attrs = getThresholdAttributeIDs(resid);       
        int jobcount=0;
        Enumeration list = null;
        try {
            // If dataget has no entry under these keys, the list becomes null and the first
            // contains call throws. The method then ends in the catch with only the type counters
            // stored.
            clearlst = (ArrayList)dataget.get("clearlst"); 
            warnglst = (ArrayList)dataget.get("warnglst"); 
            critllst = (ArrayList)dataget.get("critllst");          
            String hostname = (String) data.get("hostname");
            StringBuffer strc = new StringBuffer();
            StringBuffer strw = new StringBuffer();
            StringBuffer strcl = new StringBuffer();
            String jobtype = "";
            String jclearmsg = "";
            String jwarmsg = "";
            String jcrtmsg = "";
            long clearcnt = 0;
            long warningcnt = 0;
            long criticalcnt = 0;
            JobList joblist = new JobList(as400);
            // active jobs only, no jobs on job queues or output queues
            joblist.addJobSelectionCriteria(5,Boolean.TRUE);
            joblist.addJobSelectionCriteria(6,Boolean.FALSE);
            joblist.addJobSelectionCriteria(7,Boolean.FALSE);
            list = joblist.getJobs();            
            // Stops after 2000 jobs. jobcount also becomes each job's ID in its row, counting from
            // 1.
            while (list.hasMoreElements() && jobcount != 2000) {
                Map p = new HashMap();
                String name="";
                String status="";
                String number="";
                Job j = (Job) list.nextElement();                
                // Loads the job's attributes before the getters below read them.
                j.loadInformation(); 
                // Each job type code maps to a display name and a counter. For example, B gives
                // Batch and adds one to Batchc, and an empty code gives Not Valid with no counter.
                if ((j.getType()).equals("")) {
                    jobtype="Not Valid";
                }else if ((j.getType()).equals("A")) {
                    jobtype="Autostart";
                    Autostartc++;
                }else if ((j.getType()).equals("B")) {
                    jobtype="Batch";
                    Batchc++;
                }else if ((j.getType()).equals("I")) {
                    jobtype="Interactive";
                    Interactivec++;
                }else if ((j.getType()).equals("M")) {
                    jobtype="Subsystem";
                    Subsystemc++;
                }else if ((j.getType()).equals("R")) {
                    jobtype="Spooled Reader";
                    spoolrdc++;
                }else if ((j.getType()).equals("S")) {
                    jobtype="System";
                    Systemc++;
                }else if ((j.getType()).equals("W")) {
                    jobtype="Spooled Writer";
                    splwr++;
                }else if ((j.getType()).equals("X")) {
                    jobtype="Source PF System";
                    spfsys++;
                }
                jobcount++;
                // Every field below falls back to "-" or Integer 0 when its getter throws, so each
                // key is present for the insert. PRIORITY and THREADS fall back to Integer because
                // the row checks cast them to Integer.
                p.put("ID", jobcount);
                try{
                p.put("NAME", j.getName());
                name=j.getName();
                }catch(Exception e){
                p.put("NAME", "-");
                name="-";
                }
                try{
                p.put("USER", j.getUser());
                }catch(Exception e){
                p.put("USER", "-");
                }
                try{
                p.put("NUMBER", j.getNumber());
                number=j.getNumber();
                }catch(Exception e){
                p.put("NUMBER", "-");
                number="-";
                }
                try{
                p.put("TYPE", jobtype);
                }catch(Exception e){
                p.put("TYPE", "-");
                }
                try{
                // Status is read with key 101 as a String. A failure stores "-", and that value is
                // then looked up in the status lists like any other.
                p.put("STATUS", j.getValue(101));
                status=(String) j.getValue(101);
                }catch(Exception e){
                p.put("STATUS", "-");
                status="-";
                }
                try{
                p.put("POOL_ID", j.getPoolIdentifier());
                }catch(Exception e){
                p.put("POOL_ID", 0);
                }
                try{
                p.put("FUNCTION", j.getFunctionName());
                }catch(Exception e){
                p.put("FUNCTION", "-");
                }
                try{
                p.put("PRIORITY", j.getRunPriority());
                }catch(Exception e){
                p.put("PRIORITY", (int)0);
                }
                try{
                p.put("THREADS", j.getValue(2008));
                }catch(Exception e){
                p.put("THREADS", (int)0);
                }
                try{
                p.put("QUEUE", j.getQueue()); 
                }catch(Exception e){
                p.put("QUEUE", "-");
                }                 
                rows.add(p);    
               // The clear list is tested first, then warning, then critical. A status found in
               // more than one list counts only in the first one that holds it. The count always
               // increases, but an HTML row is added only when that level's attribute is
               // configured. A status in no list is only logged.
               if (clearlst.contains(status)) {
                  clearcnt++;
                  if (attrs.contains("2781")) {
                  strc.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + "Job" + "&nbsp;" + name + "&nbsp;(" + "Number" + "&nbsp;" + number + ")&nbsp;" + "in" + "&nbsp;" + status + "</td></tr>");   
                 }
                }else if(warnglst.contains(status)) {
                  warningcnt++;
                  if (attrs.contains("2782")) {                  
                  strw.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + "Job" + "&nbsp;" + name + "&nbsp;(" + "Number" + "&nbsp;" + number + ")&nbsp;" + "in" + "&nbsp;" + status + "</td></tr>");   
                 }
                }else if(critllst.contains(status)) {
                  criticalcnt++;
                  if (attrs.contains("2783")) {      
                  strcl.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + "Job" + "&nbsp;" + name + "&nbsp;(" + "Number" + "&nbsp;" + number + ")&nbsp;" + "in" + "&nbsp;" + status + "</td></tr>");   
                 }
                } else {
                 AMLog.debug("AS400 DataCollector : The Job Status " + status + " is not available in the AS400Server.properties List");
                }                                                             
            }             
            // Closes the job list on the host once the wanted jobs have been read.
            joblist.close();
            AMLog.debug("AS400 DataCollector : JOB Count for host " + hostname + ":" + jobcount);
            // Each count threshold receives the count and a link message that genURLAS400 builds
            // from the HTML rows. With no matching jobs the count is 0 and the buffer is empty.
            if (attrs.contains("2781")) {  
            jclearmsg = GenURLForHTML.genURLAS400(strc , hostname , "AS400","jobclear");
            apply.applyThreshold(resid.intValue(),2781,clearcnt,collectionTime1,jclearmsg);
            }
            if (attrs.contains("2782")) {  
            jwarmsg = GenURLForHTML.genURLAS400(strw , hostname , "AS400","Jobwarning");            
            apply.applyThreshold(resid.intValue(),2782,warningcnt,collectionTime1,jwarmsg);             
            }
            if (attrs.contains("2783")) {  
            jcrtmsg = GenURLForHTML.genURLAS400(strcl , hostname , "AS400","Jobcritical");            
            apply.applyThreshold(resid.intValue(),2783,criticalcnt,collectionTime1,jcrtmsg);             
            }
            // The rows and counters go into data. insertquery reads the counters for the alert
            // status row and the job type rows.
            data.put("jobdetails", rows);
            data.put("clearcnt",clearcnt);
            data.put("warningcnt",warningcnt);
            data.put("criticalcnt",criticalcnt);
            data.put("Autostartc",Autostartc);
            data.put("Batchc",Batchc);
            data.put("Interactivec",Interactivec);
            data.put("Subsystemc",Subsystemc);
            data.put("spoolrdc",spoolrdc);
            data.put("Systemc",Systemc);
            data.put("splwr",splwr);
            data.put("spfsys",spfsys);
            List jobList = (ArrayList)data.get("jobdetails");  
                        
            // Second pass over the stored rows: the per-job priority and thread checks, then one
            // queued insert per job.
            for(int j = 0; j < jobList.size(); j++) {
                Map row = new HashMap();  
                row = (HashMap)rows.get(j);                                        

                if (attrs.contains("2786")) {  
                // The largest priority is kept for aplthreshold whether or not a threshold is
                // configured. For example, priorities 20, 50 and 10 leave primaxvalue at 50.
                long jpriority = ((Integer)row.get("PRIORITY")).longValue();
                if (jpriority > primaxvalue) primaxvalue = jpriority;
                if (configuredAttributes.containsKey("2786")) {
                    Properties p = (Properties) configuredAttributes.get("2786");
                    // Levels are tried in the order critical, warning, clear, and only the first
                    // match sets its flag. Critical and warning matches also add an HTML row. A
                    // missing value property makes Long.parseLong throw, which ends the whole
                    // method in the catch.
                    if (apply.doesThresholdMatch(jpriority,p.getProperty("criticalcondition"),                           
                        Long.parseLong(p.getProperty("criticalvalue")))) {
                            pricritical = true;
                            sbpricriticalmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + "Job" + "&nbsp;" + row.get("NAME") + "&nbsp;(" + "Number" + "&nbsp;" + row.get("NUMBER") + ")&nbsp;" + "in" + "&nbsp;" + " " + "&nbsp;" + " " +"Priority" + "&nbsp;" + jpriority + "&nbsp;" +"</td></tr>");
                    } else if (apply.doesThresholdMatch(jpriority,p.getProperty("warningcondition"),
                        Long.parseLong(p.getProperty("warningvalue")))) {                                                            
                            priwarning = true;
                            sbpriwarningmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + "Job" + "&nbsp;" + row.get("NAME") + "&nbsp;(" + "Number" + "&nbsp;" + row.get("NUMBER") + ")&nbsp;" + "in" + "&nbsp;" + " " + "&nbsp;" +"Priority" + "&nbsp;" + jpriority + "&nbsp;" +"</td></tr>");
                    } else if (apply.doesThresholdMatch(jpriority,p.getProperty("clearcondition"),
                        Long.parseLong(p.getProperty("clearvalue")))) {                                        
                             priclear = true;                                        
                    }
                }
                }
                
                if (attrs.contains("2787")) {  
                // THREADS must be an Integer for this cast. thrmaxvalue keeps the largest thread
                // count for aplthreshold.
                long jthreads = ((Integer)row.get("THREADS")).longValue();
                if (jthreads > thrmaxvalue) thrmaxvalue = jthreads;
                if (configuredAttributes.containsKey("2787")) {
                    Properties p = (Properties) configuredAttributes.get("2787");
                    if (apply.doesThresholdMatch(jthreads,p.getProperty("criticalcondition"),                           
                        Long.parseLong(p.getProperty("criticalvalue")))) {
                            thrcritical = true;
                            sbthrcriticalmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + "Job" + "&nbsp;" + row.get("NAME") + "&nbsp;(" + "Number" + "&nbsp;" + row.get("NUMBER") + ")&nbsp;" + "in" + "&nbsp;" +"Threads" + "&nbsp;" + jthreads + "&nbsp;" +"</td></tr>");
                    } else if (apply.doesThresholdMatch(jthreads,p.getProperty("warningcondition"),
                        Long.parseLong(p.getProperty("warningvalue")))) {                                                            
                            thrwarning = true;
                            sbthrwarningmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + "Job" + "&nbsp;" + row.get("NAME") + "&nbsp;(" + "Number" + "&nbsp;" + row.get("NUMBER") + ")&nbsp;" + "in" + " " + "&nbsp;" +"Threads" + "&nbsp;" + jthreads + "&nbsp;" +"</td></tr>");
                    } else if (apply.doesThresholdMatch(jthreads,p.getProperty("clearcondition"),
                        Long.parseLong(p.getProperty("clearvalue")))) {                                        
                             thrclear = true;                                        
                    }
                }
                }              
                  String SqlStringForDbm = null;    
                  // Text columns go through sqlString and numeric columns through sqlNumber.
                  // POOL_ID is written quoted as text even when it holds a number.
                  SqlStringForDbm = "insert into AM_AS400_JOBS values(" + data.get("resourceid") + "," + row.get("ID") + "," + sqlString(row.get("NAME")) + "," + sqlString(row.get("USER"))
                  + "," + sqlNumber(row.get("NUMBER")) + "," + sqlString(row.get("TYPE")) + "," + sqlString(row.get("STATUS")) + "," + sqlString(row.get("POOL_ID")) + "," + sqlString(row.get("FUNCTION")) + "," + sqlNumber(row.get("PRIORITY"))
                  + "," + sqlNumber(row.get("THREADS")) + "," + sqlString(row.get("QUEUE")) + "," + collectionTime1 + ")";
                  toinsertbat.addBatch(SqlStringForDbm); 

            }

            // The priority and thread messages are only built here. aplthreshold applies them, so
            // it must run after this method.
            if (attrs.contains("2786")) {      
                pricriticalmessage = GenURLForHTML.genURLAS400(sbpricriticalmessage, hostname , "AS400","jobpricrt");                        
                priwarningmessage = GenURLForHTML.genURLAS400(sbpriwarningmessage, hostname , "AS400","jobpriwrg");   
            }          
            if (attrs.contains("2787")) {                      
                thrcriticalmessage = GenURLForHTML.genURLAS400(sbthrcriticalmessage, hostname , "AS400","jobthreadcrt");   
                thrwarningmessage = GenURLForHTML.genURLAS400(sbthrwarningmessage, hostname , "AS400","jobthreadwrg");  
            }             
               
        } catch (Exception e) {
            AMLog.debug("AS400 DataCollector : Problem in collecting Job Details for AS400 server : " + data.get("hostname") + " due to error : " + e.getMessage());
            e.printStackTrace();
            // The counters are stored again on failure, so the job type rows in insertquery carry
            // the counts made before the error instead of null.
            data.put("Autostartc",Autostartc);
            data.put("Batchc",Batchc);
            data.put("Interactivec",Interactivec);
            data.put("Subsystemc",Subsystemc);
            data.put("spoolrdc",spoolrdc);
            data.put("Systemc",Systemc);
            data.put("splwr",splwr);
            data.put("spfsys",spfsys);            
        }
        return data;        
    }
    /**
     * Reads messages from the QSYSOPR message queue, keeping up to 2000 of types 0 to 14. It
     * checks each kept message's severity against attribute 2751 and queues one AM_AS400_MESSAGES
     * row for each.
     */
    public Map messagequeue(AS400 as400, Map data,long collectionTime1,String hostname,Statement toinsertbat) {
        List rows = new ArrayList();
        String answered = "N";
        int msgcount=0;
        AMThresholdApplier apply = new AMThresholdApplier();
        Integer resid = (Integer)data.get("resourceid");
        ArrayList attrs = getThresholdAttributeIDs(resid);        
        int mextcount=0;
        Enumeration list = null;
        // Display names indexed by message type. Index 0 is empty and index 4 is Inquiry. The type
        // check in the loop keeps the index within the array's fifteen entries.
        String[] messagetype = {"","Completion","Diagnostic","Informational","Inquiry","Senders copy",
                                          "Request","Request with prompting","Notify","Escape","Reply not validity checked"
                                          ,"Reply validity checked","Reply message default used","Reply system default used",
                                          "Reply from system reply list"}; 
        try {
             try{
                // If opening or reading the queue fails, list stays null. The first loop test then
                // throws, and the method ends in the outer catch without a messagequeue entry in
                // data.
                MessageQueue mq = new MessageQueue(as400);
                mq.setPath("/QSYS.LIB/QSYSOPR.MSGQ");
                list = mq.getMessages(); 
                mq.close();    
             }catch(Exception exp){
                exp.printStackTrace();         
             }                                  

            // Only kept messages count toward the limit of 2000. Messages of other types are
            // skipped but still taken from the enumeration.
            while (list.hasMoreElements() && msgcount != 2000) {      
                 Map p = new HashMap();
                 QueuedMessage msg = (QueuedMessage) list.nextElement();
                 if(msg.getType()<=14) {
                 Calendar cal = msg.getDate();
                 msgcount++;
                 p.put("ID", msgcount);
                 p.put("MSG_ID", msg.getID());
                 p.put("SEVERITY", msg.getSeverity());
                 p.put("TYPE", messagetype[msg.getType()]);
                 String mesg = msg.getText();
                 // Single quotes in the text become spaces before storage, so "can't" is stored as
                 // "can t". The help text below is treated the same way.
                 mesg = mesg.replace("'"," ");
                 p.put("MESSAGE", mesg);
                 // DATE is day/month/year, with the zero-based month raised by one. Day 5 with
                 // month index 2 gives 5/3/ followed by the year.
                 p.put("DATE", cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR));
                 p.put("DEFREPLY", msg.getDefaultReply());
                 p.put("ALERTOPTION", msg.getAlertOption());
                 p.put("CURRENTUSER", msg.getCurrentUser());
                 p.put("FROMJOBNUM", msg.getFromJobNumber());
                 p.put("FROMPGM", msg.getFromProgram());
                 String ky = msg.getKey().toString();                
                 p.put("MSGKEY", ky); 
                 p.put("REPLYSTATUS", msg.getReplyStatus());
                 p.put("FILENAME", msg.getFileName());
                 String mesgh = msg.getHelp();
                 mesgh = mesgh.replace("'"," ");
                 p.put("MSGHELP", mesgh);                                  
                 rows.add(p);      
                  }                             
                }
            AMLog.debug("AS400 DataCollector : MSG Count for host " + hostname + ":" + msgcount);
            data.put("messagequeue", rows);
            
            List messageList = (ArrayList)data.get("messagequeue");  
                      
            for(int j = 0; j < messageList.size(); j++) {
                Map row = new HashMap();  
                row = (HashMap)rows.get(j);                              
                if (attrs.contains("2751")) {  
                // The severity is tracked in bpemaxvalue and compared with the 2751 conditions.
                // Root-cause analysis for 2702 then runs once for each message that is checked
                // against configured 2751 conditions.
                long msgseverity = ((Integer)row.get("SEVERITY")).longValue();
                if (msgseverity > bpemaxvalue) bpemaxvalue = msgseverity;
                if (configuredAttributes.containsKey("2751")) {
                    Properties p = (Properties) configuredAttributes.get("2751");
                    if (apply.doesThresholdMatch(msgseverity,p.getProperty("criticalcondition"),                           
                        Long.parseLong(p.getProperty("criticalvalue")))) {
                            bpecritical = true;
                            sbbpecriticalmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + "MessageID" + "&nbsp;" + row.get("MSG_ID") + " in " + "(Severity" + "&nbsp;" + msgseverity + ")&nbsp;" + "</td></tr>");
                    } else if (apply.doesThresholdMatch(msgseverity,p.getProperty("warningcondition"),
                        Long.parseLong(p.getProperty("warningvalue")))) {                                                            
                            bpewarning = true;
                            sbbpewarningmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + "MessageID" + "&nbsp;" + row.get("MSG_ID") + " in " + "(Severity" + "&nbsp;" + msgseverity + ")&nbsp;" + "</td></tr>");
                    } else if (apply.doesThresholdMatch(msgseverity,p.getProperty("clearcondition"),
                        Long.parseLong(p.getProperty("clearvalue")))) {                                        
                             bpeclear = true;                                        
                    }
					AMRCAnalyser arc=new AMRCAnalyser();
		            arc.applyRCA(resid.intValue(), 2702, collectionTime1);

                }
                }
                  String SqlStringForDbm = null;    
                  // One row per kept message. Every text value is quoted through sqlString, so
                  // quotes left in the help or file name are escaped there.
                  SqlStringForDbm = "insert into AM_AS400_MESSAGES values(" + data.get("resourceid") + "," + row.get("ID") + "," + sqlString(row.get("MSG_ID"))
                  + "," + sqlNumber(row.get("SEVERITY")) + "," + sqlString(row.get("TYPE")) + "," + sqlString(row.get("MESSAGE")) + "," + sqlString(row.get("DATE")) + "," + sqlString(row.get("DEFREPLY")) + "," + sqlString(row.get("ALERTOPTION")) + ","
                  + sqlString(row.get("CURRENTUSER")) + "," + sqlString(row.get("FROMJOBNUM")) + "," + sqlString(row.get("FROMPGM")) + "," + sqlString(row.get("MSGKEY")) + ","
                  + sqlString(row.get("REPLYSTATUS")) + "," + sqlString(row.get("FILENAME")) + "," + sqlString(row.get("MSGHELP")) + "," + collectionTime1 + ")";
                  toinsertbat.addBatch(SqlStringForDbm); 
              } 
            // The 2751 messages are only built here. aplthreshold applies the threshold with
            // bpemaxvalue.
            if (attrs.contains("2751")) {  
            bpecriticalmessage = GenURLForHTML.genURLAS400(sbbpecriticalmessage, hostname , "AS400","msgsevcrt");
            bpewarningmessage = GenURLForHTML.genURLAS400(sbbpewarningmessage, hostname , "AS400","msgsevwrg");                               
            }
        } catch (Exception e) {
            AMLog.debug("AS400 DataCollector : Problem in collecting Message Queue for AS400 server : " + data.get("hostname") + "due to error : " + e.getMessage());
            e.printStackTrace();
        }
        return data;
    }  
    
    /**
     * Lists every subsystem, up to 2000. It counts active and inactive ones for attributes 2795
     * and 2796 with HTML lists, checks each subsystem's active job count against 2704, and queues
     * one AM_AS400_SUBSYSTEM row for each.
     */
    public Map subsystem(AS400 as400, Map data,long collectionTime1,Statement toinsertbat) {
        List rows = new ArrayList();      
        Integer resid = (Integer)data.get("resourceid");
        AMThresholdApplier apply = new AMThresholdApplier();
        ArrayList attrs = getThresholdAttributeIDs(resid);    
        int subcount=0;
        try {
            String ab="";
            String hostname = (String) data.get("hostname");
            long actsts=0;
            long inactsts=0;
            String actmsg = "";
            String inamsg = "";
            StringBuffer stract = new StringBuffer();
            StringBuffer strina = new StringBuffer();
            // Refreshes the QCTL subsystem description before all subsystems are listed. A failure
            // here ends the method in the catch with no rows.
            Subsystem sbs = new Subsystem(as400,"/QSYS.LIB/QCTL.SBSD");            
            sbs.refresh();
            Subsystem[] sb = Subsystem.listAllSubsystems(as400);
            for(int i=0; i<sb.length && subcount != 2000; i++){                        
                int cur = 0;
                int max = 0;
                try{
                 // A refresh failure is printed, and the subsystem is still recorded with whatever
                 // its getters return.
                 sb[i].refresh(); 
                }catch(Exception e){
                System.out.println("Subsystem description Error:" + e.getMessage());
                }
                String sts = "";
                String name = "";
                String lib = "";                                
                Map p = new HashMap();
                subcount++;
                p.put("ID",subcount);
                try{
                 p.put("SUBNAME",sb[i].getName());
                }catch(Exception e){
                 // When the name getter fails, SUBNAME becomes "-". The HTML rows read
                 // p.get("SUBNAME"), so they show the same value.
                 p.put("SUBNAME","-");
                 name = "-";
                }
                try{
                 p.put("SUBLIBRARY",sb[i].getLibrary());  
                 lib = sb[i].getLibrary();  
                }catch(Exception e){
                 p.put("SUBLIBRARY","-");  
                 lib="_";
                }                
                try{
                 cur = sb[i].getCurrentActiveJobs();
                 // A negative job count is stored as 0, so -1 becomes 0. The maximum active jobs
                 // value is stored under the TOTAL_STORAGE key and column.
                 if (cur < 0) {
                 p.put("ACTIVE_JOBS",0);                 
                 }else {
                 p.put("ACTIVE_JOBS",cur);                 
                 }  
                }catch(Exception e){
                 p.put("ACTIVE_JOBS",0);
                }
                try{                 
                 max = sb[i].getMaximumActiveJobs(); 
                 if (max < 0) {
                 p.put("TOTAL_STORAGE",0);                                
                 }else {
                 p.put("TOTAL_STORAGE",max);                                
                 }                               
                 }catch(Exception e){
                 p.put("TOTAL_STORAGE",0);                 
                }

                try{
                 p.put("STATUS",sb[i].getStatus()); 
                 sts =sb[i].getStatus();
                 // A null status makes this equals call throw. The catch then replaces STATUS with
                 // *ACTIVE, and the subsystem counts as active.
                 if(sts.equals(null)){
                 sts="*ACTIVE";
                 }
                }catch(Exception e){
                 p.put("STATUS","*ACTIVE");
                 sts="*ACTIVE";
                }

                rows.add(p);                       
                // Status is compared ignoring case. Any value other than *ACTIVE or *INACTIVE is
                // only logged and is not counted.
                if(sts.equalsIgnoreCase("*ACTIVE"))
                {
                    actsts++;      
                if (attrs.contains("2795")) {                 
                  stract.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + "Subsystem" + "&nbsp;" + p.get("SUBNAME")+ "&nbsp;"+ "(Library"+ "&nbsp;" + lib +")&nbsp;"+"in" + "&nbsp;" +  sts + "</td></tr>");
                 }                 
                }else if((sts.equalsIgnoreCase("*INACTIVE"))){
                inactsts++;      
                if (attrs.contains("2796")) {                 
                strina.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + "Subsystem" + "&nbsp;" + p.get("SUBNAME")+ "&nbsp;"+ "(Library"+ "&nbsp;" + lib +")&nbsp;"+"in" + "&nbsp;" +  sts + "</td></tr>");                
                 }
                }else{
                 AMLog.debug("AS400 DataCollector : The Unknown Subsystem Status ");
                }                 

            }                
            AMLog.debug("AS400 DataCollector : SUBSYSTEM Count for host " + hostname + ":" + subcount);
            // The active and inactive counts go to 2795 and 2796, each with its link message. The
            // counts are also stored in data for the alert status row.
            if (attrs.contains("2795")) {  
            actmsg = GenURLForHTML.genURLAS400(stract , hostname , "AS400","subsystemactive");
            apply.applyThreshold(resid.intValue(),2795,actsts,collectionTime1,actmsg);            
            }
            if (attrs.contains("2796")) {  
            inamsg = GenURLForHTML.genURLAS400(strina , hostname , "AS400","subsysteminactive");
            apply.applyThreshold(resid.intValue(),2796,inactsts,collectionTime1,inamsg); 
            }
            
            data.put("subsystem", rows);
            data.put("actsts",actsts);
            data.put("inactsts",inactsts);
            List subsystemList = (ArrayList)data.get("subsystem");
            for(int j = 0; j < subsystemList.size(); j++) {
                Map row = new HashMap();  
                row = (HashMap)rows.get(j);
                if (attrs.contains("2704")) {                                
                // ACTIVE_JOBS always holds an Integer, including the 0 fallbacks, so this cast
                // holds. The largest value goes to sajmaxvalue for aplthreshold.
                long sbsactjobs = ((Integer)row.get("ACTIVE_JOBS")).longValue();
                if (sbsactjobs > sajmaxvalue) sajmaxvalue = sbsactjobs;                
                if (configuredAttributes.containsKey("2704")) {
                  Properties p = (Properties) configuredAttributes.get("2704");
                  if (apply.doesThresholdMatch(sbsactjobs,p.getProperty("criticalcondition"),
                    Long.parseLong(p.getProperty("criticalvalue")))) {
                      sajcritical = true;
                      sbsajcriticalmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + "Subsystem" + "&nbsp;" + row.get("SUBNAME") + "&nbsp;" + "(Library" + "&nbsp;" + row.get("SUBLIBRARY") +")" + "&nbsp;" + "Active Jobs" + "&nbsp;" + sbsactjobs + "&nbsp;" +"</td></tr>");
                  } else if (apply.doesThresholdMatch(sbsactjobs,p.getProperty("warningcondition"),
                    Long.parseLong(p.getProperty("warningvalue")))) {
                      sajwarning = true;
                      sbsajwarningmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + "Subsystem" + "&nbsp;" + row.get("SUBNAME") + "&nbsp;" + "(Library" + "&nbsp;" + row.get("SUBLIBRARY") +")" + "&nbsp;" +  " " +"Active Jobs" + "&nbsp;" + sbsactjobs + "&nbsp;" +"</td></tr>");
                  } else if (apply.doesThresholdMatch(sbsactjobs,p.getProperty("clearcondition"),
                    Long.parseLong(p.getProperty("clearvalue")))) {                                        
                      sajclear = true;                                        
                  }
                }
                }
                  String SqlStringForDbm = null;    
                  // TOTAL_STORAGE here holds the maximum active jobs stored above.
                  SqlStringForDbm = "insert into AM_AS400_SUBSYSTEM values(" + data.get("resourceid") + "," + row.get("ID") + "," + sqlString(row.get("SUBNAME")) + "," + sqlString(row.get("SUBLIBRARY"))
                  + "," + sqlNumber(row.get("ACTIVE_JOBS")) + "," + sqlNumber(row.get("TOTAL_STORAGE")) + "," + sqlString(row.get("STATUS")) + "," + collectionTime1 + ")";
                  toinsertbat.addBatch(SqlStringForDbm); 
            }
            if (attrs.contains("2704")) { 
              sajcriticalmessage = GenURLForHTML.genURLAS400(sbsajcriticalmessage, hostname , "AS400","sbsactjcrt");
              sajwarningmessage = GenURLForHTML.genURLAS400(sbsajwarningmessage, hostname , "AS400","sbsactwrg");  
            }
            
        } catch (Exception e) {
            AMLog.debug("AS400 DataCollector : Problem in collecting Subsystem Values for AS400 server : " + data.get("hostname") + " due to error : " + e.getMessage());
            e.printStackTrace();
        }
        return data;        
    }
    
    /**
     * Opens a list of spooled files for all users, sorted on field 2, and reads up to 1000 of
     * them. It classifies each by status with the spool lists from dataget for attributes 2797 to
     * 2799, checks total pages against 2708, and queues one AM_AS400_SPOOL row for each.
     */
    public Map spooledfile(AS400 as400, Map data,long collectionTime1,Statement toinsertbat,Map dataget) {
        int splcount=0;
        List rows = new ArrayList();
        Integer resid = (Integer)data.get("resourceid");
        AMThresholdApplier apply = new AMThresholdApplier();
        ArrayList attrs = getThresholdAttributeIDs(resid);     
        try {
            String hostname = (String) data.get("hostname");
            splclearlst = (ArrayList)dataget.get("splclearlst");         
            splwarnglst = (ArrayList)dataget.get("splwarnglst"); 
            splcritllst = (ArrayList)dataget.get("splcritllst");          
            StringBuffer splstrc = new StringBuffer();
            StringBuffer splstrw = new StringBuffer();
            StringBuffer splstrcl = new StringBuffer();
            String splclearmsg = "";
            String splwarmsg = "";
            String splcrtmsg = "";
            long sclearcnt=0;
            long swarningcnt=0;
            long scriticalcnt=0;
            SpooledFileOpenList list = new SpooledFileOpenList(as400);
            String [] users = {"*ALL"};
            list.setFilterUsers(users);
            list.addSortField(2, true);
            // open is called after the filter and sort are set. The items are read from the opened
            // list, which is closed after the loop.
            list.open();
            Enumeration items = list.getItems();         
            // Stops after 1000 spooled files. The job, message, subsystem and printer loops stop
            // at 2000.
            while (items.hasMoreElements() && splcount != 1000){
                 Map p = new HashMap();
                 splcount++;
                 SpooledFileListItem item = (SpooledFileListItem) items.nextElement();
                 p.put("ID", splcount);
                 p.put("NAME", item.getName());
                 p.put("NUMBER", item.getNumber());
                 p.put("JOB_NAME", item.getJobName());
                 p.put("JOB_NUMBER", item.getJobNumber());
                 p.put("JOB_OWNER", item.getJobUser());
                 p.put("STATUS", item.getStatus());
                 p.put("TOTAL_PAGES", item.getTotalPages());
                 rows.add(p);                               
             // As with jobs, the clear list is tested before warning and critical. An unlisted
             // status is only logged, but the file still gets its row.
             if (splclearlst.contains(item.getStatus())) {
                 sclearcnt++; 
                 if (attrs.contains("2797")) {
                 splstrc.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + "Spoole File" + "&nbsp;" + item.getName()   + "("  + "Number" + "&nbsp;"  + item.getNumber() + ")" + "&nbsp;" + "in ststus " + "&nbsp;" +item.getStatus() + "</td></tr>");   
                 }                               
                }else if(splwarnglst.contains(item.getStatus())) {
                  swarningcnt++;
                 if (attrs.contains("2798")) {
                  splstrw.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + "Spoole File" + "&nbsp;" + item.getName()    + "("  + "Number" + "&nbsp;"  + item.getNumber() + ")" + "&nbsp;" + "in ststus " + "&nbsp;" +item.getStatus() + "</td></tr>");   
                 }    
                }else if(splcritllst.contains(item.getStatus())) {
                  scriticalcnt++;
                 if (attrs.contains("2799")) {
                   splstrcl.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + "Spoole File" + "&nbsp;" + item.getName()  + "("  + "Number" + "&nbsp;"  + item.getNumber() + ")" + "&nbsp;" + "in ststus " + "&nbsp;" +item.getStatus() + "</td></tr>");   
                 }    
                } else {
                     AMLog.debug("AS400 DataCollector : The Spool Status " + item.getStatus() + " is not available in the AS400Server.properties List");
                }
                            
            }                       
            list.close();
            AMLog.debug("AS400 DataCollector : SPOOL Count for host " + hostname + ":" + splcount);
            if (attrs.contains("2797")) {  
            splclearmsg = GenURLForHTML.genURLAS400(splstrc , hostname , "AS400","spoolclear");
            apply.applyThreshold(resid.intValue(),2797,sclearcnt,collectionTime1,splclearmsg);
            }
            if (attrs.contains("2798")) {  
            splwarmsg = GenURLForHTML.genURLAS400(splstrw , hostname , "AS400","spoolwarning");                      
            apply.applyThreshold(resid.intValue(),2798,swarningcnt,collectionTime1,splwarmsg); 
            }
            if (attrs.contains("2799")) {  
            splcrtmsg = GenURLForHTML.genURLAS400(splstrcl , hostname , "AS400","spoolcritical");                          
            apply.applyThreshold(resid.intValue(),2799,scriticalcnt,collectionTime1,splcrtmsg);
            }
              
            data.put("spooledfile", rows);    
            data.put("sclearcnt",sclearcnt);
            data.put("swarningcnt",swarningcnt);
            data.put("scriticalcnt",scriticalcnt);
            List spoolList = (ArrayList)data.get("spooledfile");
            for(int j = 0; j < spoolList.size(); j++) {
                Map row = new HashMap();  
                row = (HashMap)spoolList.get(j);   
                if (attrs.contains("2708")) {                                   
                // TOTAL_PAGES is cast to Integer. sptmaxvalue keeps the largest page count, so
                // counts 3, 120 and 40 leave 120.
                long spltotp = ((Integer)row.get("TOTAL_PAGES")).longValue();
                if (spltotp > sptmaxvalue) sptmaxvalue = spltotp;

                if (configuredAttributes.containsKey("2708")) {
                  Properties p = (Properties) configuredAttributes.get("2708");
                  if (apply.doesThresholdMatch(spltotp,p.getProperty("criticalcondition"),
                    Long.parseLong(p.getProperty("criticalvalue")))) {
                        sptcritical = true;
                        sbsptcriticalmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + "Spoole File" + "&nbsp;" + row.get("NAME") + "&nbsp;" + "(Number" + "&nbsp;" + row.get("NUMBER") + ")" + "&nbsp;" + "Total Pages" + "&nbsp;" + spltotp + "&nbsp;" +"</td></tr>");
                  } else if (apply.doesThresholdMatch(spltotp,p.getProperty("warningcondition"),
                    Long.parseLong(p.getProperty("warningvalue")))) {
                    sptwarning = true;
                    sbsptwarningmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + "Spoole File" + "&nbsp;" + row.get("NAME") + "&nbsp;" + "(Number" + "&nbsp;" + row.get("NUMBER") + ")" + " " + "&nbsp;"  + "Total Pages" + "&nbsp;" + spltotp + "&nbsp;" +"</td></tr>");
                  } else if (apply.doesThresholdMatch(spltotp,p.getProperty("clearcondition"),
                    Long.parseLong(p.getProperty("clearvalue")))) {                                        
                     sptclear = true;                                        
                  }
                }
                }                
                  String SqlStringForDbm = null;    
                  // NUMBER, JOB_NUMBER and TOTAL_PAGES go through sqlNumber. The name, job name,
                  // owner and status are quoted.
                  SqlStringForDbm = "insert into AM_AS400_SPOOL values(" + data.get("resourceid") + "," + row.get("ID") + "," + sqlString(row.get("NAME")) + "," + sqlNumber(row.get("NUMBER")) + ","
                  + sqlString(row.get("JOB_NAME")) + "," + sqlNumber(row.get("JOB_NUMBER")) + "," + sqlString(row.get("JOB_OWNER")) + "," + sqlString(row.get("STATUS")) + "," + sqlNumber(row.get("TOTAL_PAGES")) + "," + collectionTime1 + ")";
                  toinsertbat.addBatch(SqlStringForDbm); 
	    }
            if (attrs.contains("2708")) {                                   
            sptcriticalmessage = GenURLForHTML.genURLAS400(sbsptcriticalmessage, hostname , "AS400","spltotpcrt");  
            sptwarningmessage = GenURLForHTML.genURLAS400(sbsptwarningmessage, hostname , "AS400","spltotpwrg"); 
            }
        } catch (Exception e) {
            AMLog.debug("AS400 DataCollector : Problem in collecting Spooled file Values for AS400 server : " + data.get("hostname") + " due to error : " + e.getMessage());
            System.out.println("OUTPUT SPOOLED ERROR :" + e);
            e.printStackTrace();
        }
        return data;        
    }
    
    /**
     * Loads all printers synchronously and reads up to 2000 of them, each attribute with its own
     * fallback. It checks total pages against 2742 and spooled file size against 2744, and queues
     * one AM_AS400_PRINTER row for each.
     */
    public Map printerdetails(AS400 as400, Map data,long collectionTime1,String hostname,Statement toinsertbat) {
       List rows = new ArrayList();
       AMThresholdApplier apply = new AMThresholdApplier();
       Integer resid = (Integer)data.get("resourceid");
       ArrayList attrs = getThresholdAttributeIDs(resid);      
       int pextcount=0; 
        try {
            PrinterList printerlist = new PrinterList(as400);
            // openSynchronously returns only after the whole list is built, so the enumeration
            // below sees every printer.
            printerlist.openSynchronously();
            Enumeration list = printerlist.getObjects();
            while (list.hasMoreElements() && pextcount!= 2000) {
                Map p = new HashMap();
                pextcount++;
                PrintObject printer = (PrintObject) list.nextElement();               
                // update refreshes the printer's attributes before they are read.
                printer.update();
                // The output queue path is read outside any try, so a failure here ends the whole
                // method in the outer catch.
                String print_output_queue = printer.getStringAttribute(-6);
                try{
                  p.put("DEVICE_NAME",printer.getStringAttribute(89));
                }catch(Exception e){
                  p.put("DEVICE_NAME","-");
                }
                try{
                  p.put("STATUS",printer.getStringAttribute(199));
                }catch(Exception e){
                  p.put("STATUS","-");
                }
                try{
                  p.put("JOB_NAME",printer.getStringAttribute(59));
                }catch(Exception e){
                  p.put("JOB_NAME","-");
                }
                try{
                  // JOB_NUMBER, SPOOLED_FILE_NUMBER and SPOOLED_FILE_SIZE hold Strings on success
                  // and Integer 0 on failure. sqlNumber accepts both forms.
                  p.put("JOB_NUMBER",printer.getStringAttribute(60));
                }catch(Exception e){
                  p.put("JOB_NUMBER",0);                
                }                
                try{
                  p.put("JOB_OWNER",printer.getStringAttribute(62)); 
                }catch(Exception e){
                  p.put("JOB_OWNER","-"); 
                }
                try{
                  p.put("TOTAL_PAGES",printer.getIntegerAttribute(111)); 
                }catch(Exception e){
                  p.put("TOTAL_PAGES",0); 
                }
                try{
                  p.put("SPOOLED_FILE_NAME",printer.getStringAttribute(104)); 
                }catch(Exception e){
                  p.put("SPOOLED_FILE_NAME","-"); 
                }
                try{
                  p.put("SPOOLED_FILE_NUMBER",printer.getStringAttribute(105));
                }catch(Exception e){
                  p.put("SPOOLED_FILE_NUMBER",0); 
                }
                try{
                  p.put("SPOOLED_FILE_SIZE",printer.getStringAttribute(310)); 
                }catch(Exception e){
                  p.put("SPOOLED_FILE_SIZE",0); 
                }                 
                try{
                  // The queue name is cut from the path between the last slash and the last dot,
                  // so /QSYS.LIB/QUSRSYS.LIB/PRT01.OUTQ gives PRT01. A value without a slash is
                  // kept whole. A value with no dot after its last slash throws and stores "-".
                  p.put("OUTPUT_QUEUE_NAME", print_output_queue.indexOf("/") !=-1? (print_output_queue.substring(print_output_queue.lastIndexOf("/") + 1,print_output_queue.lastIndexOf("."))) : print_output_queue );
                }catch(Exception e){
                  p.put("OUTPUT_QUEUE_NAME","-"); 
                }
                try{
                  p.put("OUTPUT_QUEUE_STATUS",printer.getStringAttribute(75)); 
                }catch(Exception e){
                  p.put("OUTPUT_QUEUE_STATUS","-"); 
                }
                rows.add(p);
             }               
            // The list is closed before the rows are processed. Everything needed has already been
            // copied into the row maps.
            printerlist.close();
            data.put("printerdetails", rows);
            AMLog.debug("AS400 DataCollector : PRINTER Count for host " + hostname + ":" + pextcount);
            List printerList = (ArrayList)data.get("printerdetails");      
            for(int j = 0; j < printerList.size(); j++) {
                Map row = new HashMap();  
                row = (HashMap)rows.get(j);

                if (attrs.contains("2742")) {                   
                // TOTAL_PAGES must be an Integer for this cast. ptpmaxvalue keeps the largest page
                // count.
                long prttp = ((Integer)row.get("TOTAL_PAGES")).longValue();
                if (prttp > ptpmaxvalue) ptpmaxvalue = prttp;
                if (configuredAttributes.containsKey("2742")) {
                    Properties p = (Properties) configuredAttributes.get("2742");
                    if (apply.doesThresholdMatch(prttp,p.getProperty("criticalcondition"),                           
                        Long.parseLong(p.getProperty("criticalvalue")))) {
                            ptpcritical = true;
                            sbptpcriticalmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + "Printer" + "&nbsp;" + row.get("DEVICE_NAME") + " " + "&nbsp;"  + " " + "total pages" + "&nbsp;" + prttp + "&nbsp;" +"</td></tr>");
                    } else if (apply.doesThresholdMatch(prttp,p.getProperty("warningcondition"),
                        Long.parseLong(p.getProperty("warningvalue")))) {                                                            
                            ptpwarning = true;
                            sbptpwarningmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + "Printer" + "&nbsp;" + row.get("DEVICE_NAME") + "&nbsp;" + " " +"total pages" + "&nbsp;" + prttp + "&nbsp;" +"</td></tr>");
                    } else if (apply.doesThresholdMatch(prttp,p.getProperty("clearcondition"),
                        Long.parseLong(p.getProperty("clearvalue")))) {                                        
                             ptpclear = true;                                        
                    }
                }
                }
                if (attrs.contains("2744")) {                   
                // The size is parsed from its text after trimming, so " 4096 " gives 4096 and the
                // Integer 0 fallback gives 0. Text that is not a whole number throws and ends the
                // method in the catch.
                long prtss = Long.parseLong(String.valueOf(row.get("SPOOLED_FILE_SIZE")).trim());
                if (prtss > psfsmaxvalue) psfsmaxvalue = prtss;
                if (configuredAttributes.containsKey("2744")) {
                    Properties p = (Properties) configuredAttributes.get("2744");
                    if (apply.doesThresholdMatch(prtss,p.getProperty("criticalcondition"),                           
                        Long.parseLong(p.getProperty("criticalvalue")))) {
                            psfscritical = true;
                            sbpsfscriticalmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + "Printer" + "&nbsp;" + row.get("DEVICE_NAME") + "&nbsp;" + " " + "spooled file size" + "&nbsp;"  + prtss + "&nbsp;" +"</td></tr>");
                    } else if (apply.doesThresholdMatch(prtss,p.getProperty("warningcondition"),
                        Long.parseLong(p.getProperty("warningvalue")))) {                                                            
                            psfswarning = true;
                            sbpsfswarningmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + "Printer" + "&nbsp;" + row.get("DEVICE_NAME") + "&nbsp;"  + " " + "spooled file size" + "&nbsp;" + prtss + "&nbsp;" +"</td></tr>");
                    } else if (apply.doesThresholdMatch(prtss,p.getProperty("clearcondition"),
                        Long.parseLong(p.getProperty("clearvalue")))) {                                        
                             psfsclear = true;                                        
                    }
                }
                }

                  String SqlStringForDbm = null;    
                  // Printer rows carry no ID column. The values start with the resource id and the
                  // device name.
                  SqlStringForDbm = "insert into AM_AS400_PRINTER values(" + data.get("resourceid") + "," + sqlString(row.get("DEVICE_NAME")) + "," + sqlString(row.get("STATUS"))
                  + "," + sqlString(row.get("JOB_NAME")) + "," + sqlNumber(row.get("JOB_NUMBER")) + "," + sqlString(row.get("JOB_OWNER")) + "," + sqlNumber(row.get("TOTAL_PAGES")) + ","
                  + sqlString(row.get("SPOOLED_FILE_NAME")) + "," + sqlNumber(row.get("SPOOLED_FILE_NUMBER")) + "," + sqlNumber(row.get("SPOOLED_FILE_SIZE")) + ","
                  + sqlString(row.get("OUTPUT_QUEUE_NAME")) + "," + sqlString(row.get("OUTPUT_QUEUE_STATUS")) + "," + collectionTime1 + ")";
                  toinsertbat.addBatch(SqlStringForDbm); 

            } 
            
            if (attrs.contains("2742")) {              
                ptpcriticalmessage = GenURLForHTML.genURLAS400(sbptpcriticalmessage, hostname , "AS400","prttpcrt");                               
                ptpwarningmessage = GenURLForHTML.genURLAS400(sbptpwarningmessage, hostname , "AS400","prttpwrg"); 
            }
            
            if (attrs.contains("2744")) {   
                psfscriticalmessage = GenURLForHTML.genURLAS400(sbpsfscriticalmessage, hostname , "AS400","prtsfscrt");                              
                psfswarningmessage = GenURLForHTML.genURLAS400(sbpsfswarningmessage, hostname , "AS400","prtsfswrg"); 
            }        
        } catch (Exception e) {
                AMLog.debug("AS400 DataCollector : Problem in collecting Printer Details for AS400 server : " + data.get("hostname") + " due to error : " + e.getMessage());
                 e.printStackTrace();
        }
        return data;        
    }

    /**
     * Writes this poll's single-row tables through its own statement: configuration, status, the
     * host disk row, alert counts and eight job type rows. It then executes the shared batch of
     * module rows. Each batch is tried separately, so a failure in one still lets the other run.
     * Both statements are closed on exit.
     */
    public void insertquery(Map data,long collectionTime1,StringBuilder insdisk,StringBuilder insprb,Statement toinsertbat) {
        String SqlStringForDbm = null;
        AMThresholdApplier apply = new AMThresholdApplier();  
        Statement toinsert = null;               

        try {            
            Integer resourceid = (Integer)(data.get("resourceid"));            
            AMConnectionPool.getInstance();
            toinsert  = AMConnectionPool.getConnection().createStatement();    
            // Sets a 600-second query timeout for this statement's batch.
            toinsert.setQueryTimeout(600);
            // A configuration key that systemvalues never set becomes the quoted text 'null'
            // through sqlString and a bare SQL null through sqlNumber.
            SqlStringForDbm = "insert into  AM_AS400_CONFIGURATION values (" + data.get("resourceid") + "," + sqlString(data.get("NAME")) + "," + sqlString(data.get("MODEL")) + "," + sqlString(data.get("VERSION")) + ","  
            + sqlString(data.get("SERIAL")) + "," + sqlNumber(data.get("SECURIY_LEVEL")) + "," + sqlNumber(data.get("PREVIOUS_SYSTEM_END")) + ","
            + sqlNumber(data.get("AUTO_DEVICE_CONFIGURATION")) + "," + sqlString(data.get("SYSTEM_CONSOLE")) + ","	+ sqlNumber(data.get("JOB_MSGQUEUE_INITIAL_SIZE")) + ","
            + sqlNumber(data.get("JOB_MSGQUEUE_MAXIMUM_SIZE")) + ","+ sqlNumber(data.get("SPOOLING_CONTROL_INITIAL_SIZE")) + "," + sqlNumber(data.get("MAXIMUM_JOBS_ALLOWED"))+ "," + sqlString(data.get("PASSWORD_VALID_DAYS")) + "," 
            + sqlString(data.get("QUERY_PROCESSING_TIME_LIMIT")) + "," + collectionTime1 + ")";    

            toinsert.addBatch(SqlStringForDbm);

            // Status values are concatenated without quoting, so each must print as a number. A
            // missing key is written as the bare word null. DB_PERCENTAGE comes from prbdisk.
            SqlStringForDbm = "insert into AM_AS400_STATUS values (" + data.get("resourceid") +"," + data.get("ASP_PERCENTAGE") + "," + data.get("ASP_TOTAL") + "," +data.get("DB_PERCENTAGE") + "," 
            + data.get("PROCESSINGUNIT_PERCENTAGE") + "," + data.get("PERMANENT_ADDRESS_PERCENTAGE")  + "," +  data.get("TEMPORARY_ADDRESS_PERCENTAGE") + "," + data.get("CURRENT_UNPROTECTED_USED") + ","   + data.get("MAXIMUM_UNPROTECTED") + ","
            + data.get("MAIN_STORAGE") + "," + data.get("NUMBER_OF_PROCESSORS") + "," + data.get("NUMBER_OF_POOLS")   + "," + data.get("USERS_SIGNED_ON") + "," + data.get("TOTAL_JOBS") + "," + data.get("NO_OF_ACTIVE_JOBS")
            + "," + data.get("NO_OF_BATCH_JOBS") + "," + data.get("JOBS_WAITING_FOR_MSG") + "," + data.get("ACTIVE_THREADS") + "," + data.get("BATCHJOBENDENDWITHPRINTEROUTPUT") + "," + data.get("BATCHJOBSENDING") + "," + data.get("BATCHJOBHELDONJOBQUEUE") + "," 
            + data.get("BATCHJOBSHELDWHILERUNNING") + "," + data.get("BATCHJOBSONHELDJOBQUEUE") + "," + data.get("BATCHJOBSONUNASSIGNEDJOBQUEUE") + "," + data.get("BATCHJOBSWAITINGTORUN") + "," + data.get("NOOFPARTITIONS") + ","
            + data.get("TOTALAUXILZRYSTORAGE") + "," + data.get("USERSIGNOFFPRINTEROUTPUTWTOPRINT") + "," + data.get("USERSUSPENDEDBYGROUPJOB") + "," + data.get("USERSUSPENDEDBYSYSTEMREQUEST") + ","
            + data.get("USERSTEMPORARILYSOFF") + "," + data.get("CURRENTPROCESSINGCAPACITY")+ "," + data.get("CURRENTINTRACTIVEPERFORMANCEPER") +"," +data.get("SHAREDPROCESSINGPOOLPER") + "," + data.get("UNCAPPEDCPUCAPACITYPER") + "," + data.get("MAXIMUMJOBSINSYSTEM") + "," + collectionTime1 +")";

            toinsert.addBatch(SqlStringForDbm);

            // The host-level disk row uses the totals that prbdisk summed over all disks, with 0
            // in the column before the time.
            SqlStringForDbm = "insert into HostDiskUtilDataCollected values (" + data.get("resourceid") +"," + data.get("DB_TOTAL") + "," +  data.get("DB_PERCENTAGE") +"," 
            + data.get("DB_FREE") + "," + 0 +"," + collectionTime1 + ")";

            toinsert.addBatch(SqlStringForDbm);
            
            // Column order: job clear, critical and warning counts; spool clear, critical and
            // warning counts; three zeros; the p clear, critical and warning counts; active and
            // inactive subsystems; a zero; then the time.
            SqlStringForDbm = "insert into AM_AS400_ALERTSTATUS values (" + data.get("resourceid") +"," + data.get("clearcnt") + "," + data.get("criticalcnt") + "," + data.get("warningcnt")
            + "," + data.get("sclearcnt") + "," + data.get("scriticalcnt") + "," + data.get("swarningcnt")
            + "," + 0 + ","+ 0 + ","+ 0 + ","+ data.get("pclearcnt") + "," + data.get("pcriticalcnt") + "," + data.get("pwarningcnt")
            +","+ data.get("actsts") + ","+ data.get("inactsts")+ ","+ 0 +","+ collectionTime1 + ")";

            toinsert.addBatch(SqlStringForDbm); 
            
            try{
            // One row per job type name, carrying the counter jobdetails stored. A counter that
            // was never stored is written as null.
            SqlStringForDbm = "insert into AM_AS400_JOBTYPES values (" + data.get("resourceid") +"," + "'Batch'" + "," + data.get("Batchc") +"," + collectionTime1 + ")";
            toinsert.addBatch(SqlStringForDbm);            
            SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") +"," + "'Interactive'" + "," + data.get("Interactivec") +"," + collectionTime1 + ")";
            toinsert.addBatch(SqlStringForDbm);
            SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") +"," + "'Autostart'" + "," + data.get("Autostartc") +"," + collectionTime1 + ")";
            toinsert.addBatch(SqlStringForDbm);            
            SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") +"," + "'Subsystem'" + "," + data.get("Subsystemc") +"," + collectionTime1 + ")";
            toinsert.addBatch(SqlStringForDbm);
            SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") +"," + "'Spooled Reader'" + "," + data.get("spoolrdc") +"," + collectionTime1 + ")";
            toinsert.addBatch(SqlStringForDbm);
            SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") +"," + "'System'" + "," + data.get("Systemc") +"," + collectionTime1 + ")";
            toinsert.addBatch(SqlStringForDbm);
            SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") +"," + "'Spooled Writer'" + "," + data.get("splwr") +"," + collectionTime1 + ")";
            toinsert.addBatch(SqlStringForDbm);
            SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") + "," + "'Source PF System'" + "," + data.get("spfsys")+ "," + collectionTime1 + ")";
            toinsert.addBatch(SqlStringForDbm);
            }catch(Exception e){

            }

            try{                
                // The config, status and count rows are executed first. The module rows follow in
                // their own try, so their fate does not depend on this batch.
                toinsert.executeBatch();                
                toinsert.clearBatch();                          
            }catch(Exception exp){
               AMLog.debug("AS400 DataCollector : Problem in Executing batch Statements due to error : " + exp.getMessage());
               exp.printStackTrace();
            }
            try{                
                toinsertbat.executeBatch();                
                toinsertbat.clearBatch();               
            }catch(Exception exp){                
               AMLog.debug("AS400 DataCollector : Problem in Executing batch Statement2 due to error : " + exp.getMessage());
               exp.printStackTrace();
            }            
        } catch (Exception e) {
            AMLog.debug("AS400 DataCollector : Problem in Inserting AS400 Details into MYSQL Server due to error : " + e.getMessage());
            e.printStackTrace();            
        }finally{
            try{
                  if (toinsert != null){
                      toinsert.close();
                      toinsert = null;
                  }
                  // toinsertbat here is the parameter, so setting it to null leaves the caller's
                  // field as it was. The caller's finally closes the same statement again.
                  if (toinsertbat != null){
                   toinsertbat.close();
                   toinsertbat = null;
                  }                
                  
             }catch(Exception exp){
                exp.printStackTrace();
             }
            
        }

    }

    /**
     * Applies the single-value thresholds from data in a fixed order, then the per-row results
     * gathered by the modules, and ends with root-cause analysis for 2702. Values are unboxed with
     * casts that match the types the modules stored. A missing or differently typed value throws
     * and skips every later step, so a check placed late in this method runs only if all earlier
     * ones succeed.
     */
    public void aplthreshold(Map data,long collectionTime1) {
        Statement toinsert = null; 
        try {                                     
            Integer resid = (Integer) data.get("resourceid");
            ArrayList attrs = getThresholdAttributeIDs(resid);
            attrs.add(Integer.valueOf(2702));            
            AMThresholdApplier apply = new AMThresholdApplier(); 
            AMConnectionPool.getInstance();
            toinsert  = AMConnectionPool.getConnection().createStatement();
            double seclevel=0;
            double prvsysend=0;
            double autodecon=0;
            double jobmsgis=0;
            double jobmsgms=0;
            double splcnris=0;
            double maxjobsald=0;
            double aspper=0;
            double asptotal=0;
            double dbper=0;
            double procper=0;
            double permaddper=0;
            double tmpaddper=0;
            double curunpusd=0;
            double maxunp=0;
            double mainstrg=0;
            double noofproc=0;
            double noofpools=0;
            double usersigon=0;
            double totjobs=0;
            double noofact=0;
            double noofbth=0;
            double jobinmsgw=0;
            double actthreads=0;
            double batendprintero=0;
            double batchjobending=0;
            double batchjobheldjq=0;
            double batchjobheldwr=0;
            double batchjobsonhjq=0;
            double batchjbsonunjq=0;
            double batchjobswtr=0;
            double noofpart=0;
            double usersoggpo=0;
            double usersusgj=0;
            double usersussr=0;
            double usertempso=0;
            double curproper=0;
            double curintperf=0;
            double shrdprocpoolp=0;
            double uncapedcpupe=0;
            double maxjobinsys=0;
            
            // SECURIY_LEVEL and AUTO_DEVICE_CONFIGURATION are read as Strings and parsed, so "40"
            // gives 40.0. The message queue sizes and the other counts are Integers widened to
            // double.
            seclevel = Double.valueOf((String)data.get("SECURIY_LEVEL")).doubleValue();         
            if (attrs.contains("2707")) {        
            apply.applyThreshold(resid.intValue(), 2707 , seclevel,collectionTime1);
            }
            autodecon = Double.valueOf((String)data.get("AUTO_DEVICE_CONFIGURATION")).doubleValue();          
            if (attrs.contains("2709")) {        
            apply.applyThreshold(resid.intValue(), 2709 , autodecon,collectionTime1);
            }
            jobmsgis = Double.valueOf(((Integer)data.get("JOB_MSGQUEUE_INITIAL_SIZE")).intValue());          
            if (attrs.contains("2711")) {        
            apply.applyThreshold(resid.intValue(), 2711 , jobmsgis,collectionTime1);
            }
            jobmsgms = Double.valueOf(((Integer)data.get("JOB_MSGQUEUE_MAXIMUM_SIZE")).intValue());        
            if (attrs.contains("2712")) {        
            apply.applyThreshold(resid.intValue(), 2712 , jobmsgms,collectionTime1);
            }
            splcnris = Double.valueOf(((Integer)data.get("SPOOLING_CONTROL_INITIAL_SIZE")).intValue());          
            if (attrs.contains("2713")) {        
            apply.applyThreshold(resid.intValue(), 2713 , splcnris,collectionTime1);
            }
            maxjobsald = Double.valueOf(((Integer)data.get("MAXIMUM_JOBS_ALLOWED")).intValue());          
            if (attrs.contains("2714")) {        
            apply.applyThreshold(resid.intValue(), 2714 , maxjobsald,collectionTime1);
            }
            // Percentages arrive as Float from systemstatus and are widened to double before the
            // comparison.
            aspper = ((Float)data.get("ASP_PERCENTAGE")).doubleValue();
            if (attrs.contains("2717")) {        
            apply.applyThreshold(resid.intValue(), 2717, aspper,collectionTime1);
            }
            asptotal = Double.valueOf(((Integer)data.get("ASP_TOTAL")).intValue());
            if (attrs.contains("2718")) {        
            apply.applyThreshold(resid.intValue(), 2718 , asptotal,collectionTime1);
            }
            // DB_PERCENTAGE has its own try because prbdisk sets it only when the disk list was
            // found. Without it the unboxing throws, the error is printed, and the method carries
            // on. A match also runs root-cause analysis for 710.
            try{
            dbper = ((Float)data.get("DB_PERCENTAGE")).doubleValue();
            if (attrs.contains("711")) {        
            apply.applyThreshold(resid.intValue(), 711 , dbper,collectionTime1);            
            AMRCAnalyser rcamFilter = new AMRCAnalyser();
            rcamFilter.applyRCA(resid.intValue(), 710, collectionTime1);
            }
            }catch(Exception e){
            System.out.println("DB_PERCENTAGE Error:" +  e.getMessage());
            }            
            procper = ((Float)data.get("PROCESSINGUNIT_PERCENTAGE")).doubleValue();
            if (attrs.contains("2720")) {        
            apply.applyThreshold(resid.intValue(), 2720, procper,collectionTime1);
            }
            permaddper = ((Float)data.get("PERMANENT_ADDRESS_PERCENTAGE")).doubleValue();
            if (attrs.contains("2721")) {        
            apply.applyThreshold(resid.intValue(), 2721, permaddper,collectionTime1);
            }
            tmpaddper = ((Float)data.get("TEMPORARY_ADDRESS_PERCENTAGE")).doubleValue();
            if (attrs.contains("2722")) {        
            apply.applyThreshold(resid.intValue(), 2722, tmpaddper,collectionTime1);
            }
            curunpusd = Double.valueOf(((Integer)data.get("CURRENT_UNPROTECTED_USED")).intValue());
            if (attrs.contains("2723")) {        
            apply.applyThreshold(resid.intValue(), 2723, curunpusd,collectionTime1);
            }
            maxunp = Double.valueOf(((Integer)data.get("MAXIMUM_UNPROTECTED")).intValue());
            if (attrs.contains("2724")) {        
            apply.applyThreshold(resid.intValue(), 2724, maxunp,collectionTime1);
            }
            // MAIN_STORAGE and MAXIMUMJOBSINSYSTEM are cast to Long, unlike the Integer counts
            // around them.
            mainstrg = Double.valueOf(((Long)data.get("MAIN_STORAGE")).longValue());         
            if (attrs.contains("2725")) {        
            apply.applyThreshold(resid.intValue(), 2725 , mainstrg,collectionTime1);
            }
            noofproc = Double.valueOf(((Integer)data.get("NUMBER_OF_PROCESSORS")).intValue());
            if (attrs.contains("2726")) {        
            apply.applyThreshold(resid.intValue(), 2726 , noofproc,collectionTime1);
            }
            noofpools = Double.valueOf(((Integer)data.get("NUMBER_OF_POOLS")).intValue());
            if (attrs.contains("2727")) {        
            apply.applyThreshold(resid.intValue(), 2727 , noofpools,collectionTime1);
            }
            usersigon = Double.valueOf(((Integer)data.get("USERS_SIGNED_ON")).intValue());
            if (attrs.contains("2728")) {        
            apply.applyThreshold(resid.intValue(), 2728 , usersigon,collectionTime1);
            }
            totjobs = Double.valueOf(((Integer)data.get("TOTAL_JOBS")).intValue());
            if (attrs.contains("2729")) {        
            apply.applyThreshold(resid.intValue(), 2729 , totjobs,collectionTime1);
            }
            noofact = Double.valueOf(((Integer)data.get("NO_OF_ACTIVE_JOBS")).intValue());
            if (attrs.contains("2730")) {        
            apply.applyThreshold(resid.intValue(), 2730 , noofact,collectionTime1);
            }
            noofbth = Double.valueOf(((Integer)data.get("NO_OF_BATCH_JOBS")).intValue());
            if (attrs.contains("2731")) {        
            apply.applyThreshold(resid.intValue(), 2731 , noofbth,collectionTime1);
            }
            jobinmsgw = Double.valueOf(((Integer)data.get("JOBS_WAITING_FOR_MSG")).intValue());
            if (attrs.contains("2732")) {        
            apply.applyThreshold(resid.intValue(), 2732 , jobinmsgw,collectionTime1);
            }
            actthreads = Double.valueOf(((Integer)data.get("ACTIVE_THREADS")).intValue());
            if (attrs.contains("2801")) {        
            apply.applyThreshold(resid.intValue(), 2801 , actthreads,collectionTime1);
            }
            batendprintero = Double.valueOf(((Integer)data.get("BATCHJOBENDENDWITHPRINTEROUTPUT")).intValue());
            if (attrs.contains("2802")) {        
            apply.applyThreshold(resid.intValue(), 2802 , batendprintero,collectionTime1);
            }
            batchjobending = Double.valueOf(((Integer)data.get("BATCHJOBSENDING")).intValue());
            if (attrs.contains("2803")) {        
            apply.applyThreshold(resid.intValue(), 2803 , batchjobending,collectionTime1);
            }
            batchjobheldjq = Double.valueOf(((Integer)data.get("BATCHJOBHELDONJOBQUEUE")).intValue());
            if (attrs.contains("2804")) {        
            apply.applyThreshold(resid.intValue(), 2804 , batchjobheldjq,collectionTime1);
            }
            batchjobheldwr = Double.valueOf(((Integer)data.get("BATCHJOBSHELDWHILERUNNING")).intValue());
            if (attrs.contains("2805")) {        
            apply.applyThreshold(resid.intValue(), 2805 , batchjobheldwr,collectionTime1);
            }
            batchjobsonhjq = Double.valueOf(((Integer)data.get("BATCHJOBSONHELDJOBQUEUE")).intValue());
            if (attrs.contains("2806")) {        
            apply.applyThreshold(resid.intValue(), 2806 , batchjobsonhjq,collectionTime1);
            }
            batchjbsonunjq = Double.valueOf(((Integer)data.get("BATCHJOBSONUNASSIGNEDJOBQUEUE")).intValue());
            if (attrs.contains("2807")) {        
            apply.applyThreshold(resid.intValue(), 2807 , batchjbsonunjq,collectionTime1);
            }
            batchjobswtr = Double.valueOf(((Integer)data.get("BATCHJOBSWAITINGTORUN")).intValue());
            if (attrs.contains("2808")) {        
            apply.applyThreshold(resid.intValue(), 2808 , batchjobswtr,collectionTime1);
            }
            noofpart = Double.valueOf(((Integer)data.get("NOOFPARTITIONS")).intValue());
            if (attrs.contains("2809")) {        
            apply.applyThreshold(resid.intValue(), 2809 , noofpart,collectionTime1);
            }
            usersoggpo = Double.valueOf(((Integer)data.get("USERSIGNOFFPRINTEROUTPUTWTOPRINT")).intValue());
            if (attrs.contains("2810")) {        
            apply.applyThreshold(resid.intValue(), 2810 , usersoggpo,collectionTime1);
            }
            usersusgj = Double.valueOf(((Integer)data.get("USERSUSPENDEDBYGROUPJOB")).intValue());
            if (attrs.contains("2811")) {        
            apply.applyThreshold(resid.intValue(), 2811 , usersusgj,collectionTime1);
            }
            usersussr = Double.valueOf(((Integer)data.get("USERSUSPENDEDBYSYSTEMREQUEST")).intValue());
            if (attrs.contains("2812")) {        
            apply.applyThreshold(resid.intValue(), 2812 , usersussr,collectionTime1);
            }
            usertempso = Double.valueOf(((Integer)data.get("USERSTEMPORARILYSOFF")).intValue());
            if (attrs.contains("2813")) {        
            apply.applyThreshold(resid.intValue(), 2813 , usertempso,collectionTime1);
            }
            curproper = ((Float)data.get("CURRENTPROCESSINGCAPACITY")).doubleValue();
            if (attrs.contains("2814")) {        
            apply.applyThreshold(resid.intValue(), 2814 , curproper,collectionTime1);
            }
            curintperf = ((Float)data.get("CURRENTINTRACTIVEPERFORMANCEPER")).doubleValue();
            if (attrs.contains("2815")) {        
            apply.applyThreshold(resid.intValue(), 2815 , curintperf,collectionTime1);
            }
            maxjobinsys = Double.valueOf(((Long)data.get("MAXIMUMJOBSINSYSTEM")).longValue());         
            if (attrs.contains("2818")) {        
            apply.applyThreshold(resid.intValue(), 2818, maxjobinsys,collectionTime1);
            }            


            // For each per-row attribute, critical wins over warning, and warning over clear. The
            // value sent is the largest seen across the rows, and critical and warning calls also
            // pass the HTML message. If no row matched any level, no call is made for that
            // attribute this poll.
            if (attrs.contains("2751")) { 
                if (bpecritical) {
                   apply.applyThreshold(resid.intValue(), 2751, bpemaxvalue, collectionTime1, bpecriticalmessage);
                } else if (bpewarning) {
                   apply.applyThreshold(resid.intValue(), 2751, bpemaxvalue, collectionTime1, bpewarningmessage);
                } else if (bpeclear) {
                   apply.applyThreshold(resid.intValue(), 2751, bpemaxvalue, collectionTime1);
                }
            }
                

            if (attrs.contains("2704")) { 
                if (sajcritical) {
                   apply.applyThreshold(resid.intValue(), 2704, sajmaxvalue, collectionTime1, sajcriticalmessage);
                } else if (sajwarning) {
                   apply.applyThreshold(resid.intValue(), 2704, sajmaxvalue, collectionTime1, sajwarningmessage);
                } else if (sajclear) {
                   apply.applyThreshold(resid.intValue(), 2704, sajmaxvalue, collectionTime1);
                }
            }

            if (attrs.contains("2705")) {             
                if (majcritical) {
                   apply.applyThreshold(resid.intValue(), 2705, majmaxvalue, collectionTime1, majcriticalmessage);
                } else if (majwarning) {
                   apply.applyThreshold(resid.intValue(), 2705, majmaxvalue, collectionTime1, majwarningmessage);
                } else if (majclear) {
                   apply.applyThreshold(resid.intValue(), 2705, majmaxvalue, collectionTime1);
                }
            }


            if (attrs.contains("2707")) {     
                if (spjcritical) {
                   apply.applyThreshold(resid.intValue(), 2707, spjmaxvalue, collectionTime1, spjcriticalmessage);
                } else if (spjwarning) {
                   apply.applyThreshold(resid.intValue(), 2707, spjmaxvalue, collectionTime1, spjwarningmessage);
                } else if (spjclear) {
                   apply.applyThreshold(resid.intValue(), 2707, spjmaxvalue, collectionTime1);
                }
            }

            // The spt results come from spooledfile's total page checks.
            if (attrs.contains("2708")) {    
                if (sptcritical) {
                    apply.applyThreshold(resid.intValue(), 2708, sptmaxvalue, collectionTime1,sptcriticalmessage);
                } else if (sptwarning) {
                    apply.applyThreshold(resid.intValue(), 2708, sptmaxvalue, collectionTime1,sptwarningmessage);
                } else if (sptclear) {
                    apply.applyThreshold(resid.intValue(), 2708, sptmaxvalue, collectionTime1);
               }
            }
            
            if (attrs.contains("2786")) { 

            if (pricritical) {
                apply.applyThreshold(resid.intValue(), 2786, primaxvalue, collectionTime1,pricriticalmessage);
            } else if (priwarning) {
                apply.applyThreshold(resid.intValue(), 2786, primaxvalue, collectionTime1,priwarningmessage);
            } else if (priclear) {
                  apply.applyThreshold(resid.intValue(), 2786, primaxvalue, collectionTime1);
            }


            }


            if (attrs.contains("2787")) {     

            if (thrcritical) {
                apply.applyThreshold(resid.intValue(), 2787, thrmaxvalue, collectionTime1,thrcriticalmessage);
            } else if (thrwarning) {
                apply.applyThreshold(resid.intValue(), 2787, thrmaxvalue, collectionTime1,thrwarningmessage);
            } else if (thrclear) {
                  apply.applyThreshold(resid.intValue(), 2787, thrmaxvalue, collectionTime1);
            }


            }

            if (attrs.contains("2744")) {     
            if (psfscritical) {
                apply.applyThreshold(resid.intValue(), 2744, psfsmaxvalue, collectionTime1,psfscriticalmessage);
            } else if (psfswarning) {
                apply.applyThreshold(resid.intValue(), 2744, psfsmaxvalue, collectionTime1,psfswarningmessage);
            } else if (psfsclear) {
                  apply.applyThreshold(resid.intValue(), 2744, psfsmaxvalue, collectionTime1);
            }
            }

            // The ptp results come from printerdetails' total page checks.
            if (attrs.contains("2742")) {             
            if (ptpcritical) {
                apply.applyThreshold(resid.intValue(), 2742, ptpmaxvalue, collectionTime1,ptpcriticalmessage);
            } else if (ptpwarning) {
                apply.applyThreshold(resid.intValue(), 2742, ptpmaxvalue, collectionTime1,ptpwarningmessage);
            } else if (ptpclear) {
                  apply.applyThreshold(resid.intValue(), 2742, ptpmaxvalue, collectionTime1);
            }
            }


            if (attrs.contains("2742")) {     
            if (psfncritical) {
                apply.applyThreshold(resid.intValue(), 2742, psfnmaxvalue, collectionTime1,psfncriticalmessage);
            } else if (psfnwarning) {
                apply.applyThreshold(resid.intValue(), 2742, psfnmaxvalue, collectionTime1,psfnwarningmessage);
            } else if (psfnclear) {
                  apply.applyThreshold(resid.intValue(), 2742, psfnmaxvalue, collectionTime1);
            }
            }

            // The prs results come from prbdisk's problem severity checks, so this block depends
            // on prbdisk having run earlier in the poll.
            if (attrs.contains("2750")) {     
            if (prscritical) {
                apply.applyThreshold(resid.intValue(), 2750, prsmaxvalue, collectionTime1,prscriticalmessage);
            } else if (prswarning) {
                apply.applyThreshold(resid.intValue(), 2750, prsmaxvalue, collectionTime1,prswarningmessage);
            } else if (prsclear) {
                  apply.applyThreshold(resid.intValue(), 2750, prsmaxvalue, collectionTime1);
            }
            }

            if (attrs.contains("2741")) {     
            if (numcritical) {
                apply.applyThreshold(resid.intValue(), 2741, nummaxvalue, collectionTime1,numcriticalmessage);
            } else if (numwarning) {
                apply.applyThreshold(resid.intValue(), 2741, nummaxvalue, collectionTime1,numwarningmessage);
            } else if (numclear) {
                  apply.applyThreshold(resid.intValue(), 2741, nummaxvalue, collectionTime1);
            }
            }
            // The shared pool and uncapped CPU percentages have their own try, so a failure here
            // still lets the final root-cause analysis run.
            try{
            shrdprocpoolp = ((Float)data.get("SHAREDPROCESSINGPOOLPER")).doubleValue();
            if (attrs.contains("2816")) {        
              apply.applyThreshold(resid.intValue(), 2816, shrdprocpoolp,collectionTime1);
            }

            uncapedcpupe = ((Float)data.get("UNCAPPEDCPUCAPACITYPER")).doubleValue();
            if (attrs.contains("2817")) {        
              apply.applyThreshold(resid.intValue(), 2817, uncapedcpupe,collectionTime1);
            }
            }catch(Exception ez){
              ez.printStackTrace();
            }

            
            //Apply RCA                    
            AMRCAnalyser rcamFilter = new AMRCAnalyser();
            rcamFilter.applyRCA(resid.intValue(), 2702, collectionTime1);


        } catch (Exception e) {
            AMLog.debug("AS400 DataCollector : Problem in Apply Threshold for AS400 Details: " + e.getMessage());
            e.printStackTrace();            
        }finally{
            try{
                  if (toinsert != null){
                      toinsert.close();
                      toinsert = null;
                  }                
                 
            }catch(Exception exp){
                exp.printStackTrace();
            }            
        }
        
    }   


    /**
     * Loads the configured critical, warning and info conditions for this resource's per-row
     * attributes into configuredAttributes, keyed by attribute id string. The info columns are
     * stored under the clear keys that the row checks read. A failed query leaves the map empty,
     * and then no per-row check sets a flag.
     */
    public void checkthreshold(Map data) {
        ResultSet rs = null;        
        String attributeid = "";      
        // Only the attribute ids listed in the IN clause are loaded. A new per-row check needs its
        // id here, or configuredAttributes never holds it.
        String thresholdQuery = "select ATTRIBUTE,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE from AM_THRESHOLDCONFIG,AM_ATTRIBUTETHRESHOLDMAPPER where AM_THRESHOLDCONFIG.ID=AM_ATTRIBUTETHRESHOLDMAPPER.THRESHOLDCONFIGURATIONID and AM_ATTRIBUTETHRESHOLDMAPPER.ID=" + data.get("resourceid") + " and AM_ATTRIBUTETHRESHOLDMAPPER.ATTRIBUTE in (2751,2704,2705,2707,2708,2741,2742,2743,2744,2755,2746,2747,2748,2750,2784,2785,2786,2787,2487,2795,2796)";        
        try {    
            rs = AMConnectionPool.executeQueryStmt(thresholdQuery);                
            while (rs.next()) {
                attributeid = rs.getString("ATTRIBUTE");                             
                String criticalcondition = rs.getString("CRITICALTHRESHOLDCONDITION");
                String criticalvalue = rs.getString("CRITICALTHRESHOLDVALUE");
                String warningcondition = rs.getString("WARNINGTHRESHOLDCONDITION");
                String warningvalue = rs.getString("WARNINGTHRESHOLDVALUE");
                String clearcondition = rs.getString("INFOTHRESHOLDCONDITION");
                String clearvalue = rs.getString("INFOTHRESHOLDVALUE");
                // Properties is a Hashtable, so a null column value makes put throw. The catch
                // then stops loading the remaining rows.
                Properties p = new Properties();
                p.put("criticalcondition", criticalcondition);
                p.put("criticalvalue", criticalvalue);
                p.put("warningcondition", warningcondition);
                p.put("warningvalue", warningvalue);
                p.put("clearcondition", clearcondition);
                p.put("clearvalue", clearvalue);
                // A second row for the same attribute replaces the first.
                configuredAttributes.put(attributeid, p);              
            }
            AMConnectionPool.closeStatement(rs);
        } catch (Exception e) {
            AMLog.debug("AS400 DataCollector : Problem in Check Threshold AS400 Details: " + e.getMessage());
            e.printStackTrace();            
        }       
    }
    
    /**
     * Returns the attribute ids, as strings, that have a threshold mapping for this resource or
     * any child of type AS400/iSeries, limited to the AS400, pool and disk resource types. On
     * error it returns whatever ids were read before the failure.
     */
    private ArrayList getThresholdAttributeIDs(int resid) {
      ArrayList toret = new ArrayList();
      ResultSet rs = null;
      try {
          String query = "select pcm.childid from AM_PARENTCHILDMAPPER pcm," 
              + "AM_ManagedObject mo where pcm.parentid=" + resid + " and "
              + "pcm.childid=mo.resourceid and mo.type='AS400/iSeries'";        
          rs = AMConnectionPool.executeQueryStmt(query);
          // The IN list starts with the resource itself and adds each child. Resource 10 with
          // children 11 and 12 gives "10,11,12".
          String condition = "" + resid;
          boolean first = true;
          while (rs.next()) {
              String childid = rs.getString("childid");                               
              condition = condition + "," + childid;
          }
          AMConnectionPool.closeStatement(rs);
        query = "select tm.attribute from AM_ATTRIBUTETHRESHOLDMAPPER tm,AM_ATTRIBUTES a where "
            + "tm.attribute=a.attributeid and a.resourcetype in ('AS400/iSeries','AS400_pool','Disk','AS400_disk') and "
            + "ID in (" + condition + ")";        
          rs = AMConnectionPool.executeQueryStmt(query);        
          while (rs.next()) {
              toret.add(rs.getString("attribute"));
          }
      } catch (Exception e) {
          e.printStackTrace();
      } finally {
          closeResultSet(rs);
      }
      return toret;
    }

    private void closeResultSet(ResultSet rs) {
        try {
            if (rs != null)AMConnectionPool.closeStatement(rs);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Returns the id of the last matching row, or -1 when no row matches or the query fails. The
     * name and type are quoted through sqlString.
     */
    public int getresourceID(String name , String type){
        String idquery = "select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME=" 
                         + sqlString(name) + " and AM_ManagedObject.TYPE=" + sqlString(type);
        int id = -1;
        ResultSet rs = null;
        try{
        AMConnectionPool.getInstance();
        rs = AMConnectionPool.executeQueryStmt(idquery);
        int i = 0;
         Vector v = new Vector();
         while (rs.next()) {               
           i++;
           v.add(rs.getInt(1) + "");
           id = rs.getInt(1);
         }     
        }catch(Exception e){
        e.printStackTrace();
        }finally{
        closeResultSet(rs);
        }
        return id;
    }
    
    /**
     * Replaces every occurrence by cutting repeatedly at the first match. For str a'b'c, find '
     * and replace '', the result is a''b''c. Any null argument returns null.
     */
    protected String findReplace(String str, String find, String replace) {
     if (str==null || find==null || replace==null) {
       return null;
     }
     String des = new String();
     while (str.indexOf(find) != -1) {
       des = des + str.substring(0,str.indexOf(find));
       des = des + replace;
       str = str.substring(str.indexOf(find) + find.length());
     }
     des = des + str;
     return des;
   }

    /**
     * Quotes a value as an SQL string literal. Backslashes are doubled first and single quotes
     * second, so it's becomes 'it''s' and each single backslash becomes two. A null value becomes
     * the quoted text 'null', because String.valueOf gives "null".
     */
    private String sqlString(Object value) {
        String s = findReplace(String.valueOf(value), "\\", "\\\\");
        return "'" + findReplace(s, "'", "''") + "'";
    }

    /**
     * Numbers are written bare and anything else is quoted. null gives the bare SQL null, Integer
     * 5 gives 5, the text " 42 " gives 42 after trimming, and "-" fails BigDecimal parsing and
     * comes back as '-' from sqlString.
     */
    private String sqlNumber(Object value) {
        if (value == null || value instanceof Number) {
            return String.valueOf(value);
        }
        String s = value.toString().trim();
        try {
            new BigDecimal(s);
            return s;
        } catch (NumberFormatException e) {
            return sqlString(value);
        }
    }
    
    
    /**
     * Removes the previous rows of the AS400 tables for this resource, one statement per table, so
     * the inserts that follow leave only this poll's rows. The first failure stops the later
     * deletes. This method does not clear AM_AS400_STATUS, AM_AS400_POOL or
     * HostDiskUtilDataCollected.
     */
    public void deletequery(Map data){
        Integer resid = (Integer)data.get("resourceid");        
        AMConnectionPool.getInstance();
        try{
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_CONFIGURATION where RESOURCEID=" + resid + ""); 
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_JOBS where RESOURCEID=" + resid + ""); 
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_MESSAGES where RESOURCEID=" + resid + "");             
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_SUBSYSTEM where RESOURCEID=" + resid + "");    
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_SPOOL where RESOURCEID=" + resid + ""); 
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_PRINTER where RESOURCEID=" + resid + ""); 
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_DISK where RESOURCEID=" + resid + ""); 
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_PROBLEMS where RESOURCEID=" + resid + ""); 
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_ALERTSTATUS where RESOURCEID=" + resid + ""); 
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_JOBTYPES where RESOURCEID=" + resid + "");
        }catch(Exception e){
              AMLog.debug("AS400 DataCollector : Problem in Deleting AS400 Details into MYSQL Server due to error : " + e.getMessage());
              e.printStackTrace();           
        }
    }

    /**
     * Each problem's severity is checked against 2750 and queued as an AM_AS400_PROBLEMS row. Each
     * disk gets its own managed object, five thresholds, root-cause analysis, a utilisation row
     * executed here and an AM_AS400_DISK row queued on the shared batch. The disk totals go into
     * data for aplthreshold and insertquery. The returned map holds this instance's insprb and
     * insdisk builders.
     */
    public Map prbdisk(Map datagetdp,long collectionTime1,int resourceid,String hostname,Map data,Statement toinsertbat) {   
        Map array = new HashMap(); 
        AMThresholdApplier apply = new AMThresholdApplier(); 
        Integer resid = (Integer)data.get("resourceid");
        ArrayList attrs = getThresholdAttributeIDs(resid);
        Statement toinsert = null;
        try {         
              // The problem list is used only when present and not equal to the text "null".
              if (datagetdp.get("problem") != null && !(datagetdp.get("problem")).equals("null")) {             
                List problemList = (ArrayList)datagetdp.get("problem");   
                System.out.println("Error identity....:" + problemList);
                  for(int j = 0; j < problemList.size(); j++) {
                      Map problem = new HashMap();  
                      problem = (HashMap)problemList.get(j);
                      // A problem without a severity is still inserted but skips the severity
                      // check. The severity is parsed from its String form, so "40" gives 40.
                      if (attrs.contains("2750") && problem.get("PROBLEM_SEVERITY") != null) { 
                      long prbsev = (Long.valueOf((String)problem.get("PROBLEM_SEVERITY"))).longValue();
                      if (prbsev > prsmaxvalue) prsmaxvalue = prbsev;
                      if (configuredAttributes.containsKey("2750")) {
                          Properties p = (Properties) configuredAttributes.get("2750");
                          if (apply.doesThresholdMatch(prbsev,p.getProperty("criticalcondition"),                           
                              Long.parseLong(p.getProperty("criticalvalue")))) {
                                  prscritical = true;
                                  sbprscriticalmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + "ProblemID" + "&nbsp;" + problem.get("PROBLEM_ID") +  " (Severity" + "&nbsp;" + prbsev + ")&nbsp;" + "</td></tr>");
                          } else if (apply.doesThresholdMatch(prbsev,p.getProperty("warningcondition"),
                              Long.parseLong(p.getProperty("warningvalue")))) {                                                            
                                  prswarning = true;
                                  sbprswarningmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + "ProblemIB" + "&nbsp;" + problem.get("PROBLEM_ID") +  " (Severity" + "&nbsp;" + prbsev + ")&nbsp;" + "</td></tr>");
                          } else if (apply.doesThresholdMatch(prbsev,p.getProperty("clearcondition"),
                              Long.parseLong(p.getProperty("clearvalue")))) {                                        
                                  prsclear = true;                                        
                          }
                      }
                      }                 
                  String SqlStringForDbm = null;
                  SqlStringForDbm = "insert into AM_AS400_PROBLEMS values("+ resourceid + "," + sqlNumber(problem.get("PROBLEM_ID")) + "," + sqlNumber(problem.get("PROBLEM_SEVERITY")) + "," + sqlString(problem.get("PROBLEM_TYPE")) + "," + sqlString(problem.get("PROBLEM_STATUS")) + "," 
                  + sqlString(problem.get("DATE_OPENED")) + "," + sqlString(problem.get("TIME_OPENED")) + "," + sqlString(problem.get("USER_PREPARED")) + "," + collectionTime1 + ")";
                  toinsertbat.addBatch(SqlStringForDbm);
                  }
                  // The 2750 messages are only built here. aplthreshold applies them with
                  // prsmaxvalue.
                  if (attrs.contains("2750")) {   
                  prscriticalmessage = GenURLForHTML.genURLAS400(sbprscriticalmessage, hostname , "AS400","prbsevcrt");                                
                  prswarningmessage = GenURLForHTML.genURLAS400(sbprswarningmessage, hostname , "AS400","prbsevwrg"); 
                  }                                 
              }	
         }catch(Exception exp){
         AMLog.debug("AS400 DISK : Problem in Processing AS400/iSeries Problem Data: " + exp.getMessage());
         exp.printStackTrace();                        
         }           
        
         // The map returns this instance's builders, and getCollectedData takes them back under
         // the same keys.
         array.put("insprb", insprb);
         System.out.print("psdsdasd:" + insprb);
        
        try {
            AMConnectionPool.getInstance(); 
            toinsert  = AMConnectionPool.getConnection().createStatement();
            // Sets a 600-second timeout for the per-disk utilisation batch run below.
            toinsert.setQueryTimeout(600);
        
            float total = 0;
            float free = 0;
            float use = 0;
        
            if(datagetdp.get("disk") != null && !(datagetdp.get("disk")).equals("null")){      
                List diskList = (ArrayList)datagetdp.get("disk");                 
                for(int j = 0; j < diskList.size(); j++) {
                float total1 = 0;
                float free1 = 0;
                float use1 = 0;
                Map row = new HashMap();  
                row = (HashMap)diskList.get(j); 
                int us=0;
                long dc=0;
                long das=0;
                long brd=0;
                long bw=0;                             
                Integer rid = (Integer)data.get("resourceid");
                String disk_name = (String)row.get("DISK_ARM_NUMBER");
                // Disk resource names have the form host:DiskUtilization-arm number. Arm 0001 on
                // host h1 gives h1:DiskUtilization-0001.
                disk_name = hostname+":"+"DiskUtilization"+"-"+disk_name;                    
                int diskrid = CheckandinsertAMMO_disk(disk_name,"Disk",disk_name,rid);     
                                   
                // Blocks read, blocks written and unit status arrive as Strings and are parsed,
                // while capacity and available space arrive as Longs. A mismatch throws and ends
                // all disk processing in the outer catch, which skips the totals and this method's
                // batch.
                brd = Long.parseLong((String)row.get("BLOCKS_READ"));	
                bw = Long.parseLong((String)row.get("BLOCKS_WRITE"));
                dc = ((Long)row.get("DRIVE_CAPACITY")).longValue();
                das = ((Long)row.get("DRIVE_AVAILABLE_SPACE")).longValue();
                us = Integer.parseInt((String)row.get("UNIT_STATUS"));

                total += Float.valueOf(((Long)row.get("DRIVE_CAPACITY")).longValue()).floatValue();
                free += Float.valueOf(((Long)row.get("DRIVE_AVAILABLE_SPACE")).longValue()).floatValue();

                total1 = Float.valueOf(((Long)row.get("DRIVE_CAPACITY")).longValue()).floatValue();
                free1  = Float.valueOf(((Long)row.get("DRIVE_AVAILABLE_SPACE")).longValue()).floatValue();
                // Per-disk use is (total - free) * 100 / total, so a total of 1000 and free space
                // of 250 give 75.0. A capacity of zero gives 0.
                use1 = (total1 > 0) ? (((total1-free1)*100)/total1) : 0;
                                                        
                // Five thresholds on the disk's own resource id, followed by root-cause analysis
                // for its 2745. These are the same five attributes CheckandinsertAMMO_disk maps
                // when it creates the disk.
                apply.applyThreshold(diskrid,2746,brd,collectionTime1);
                apply.applyThreshold(diskrid,2747,bw,collectionTime1);
                apply.applyThreshold(diskrid,2748,dc,collectionTime1);
                apply.applyThreshold(diskrid,2755,das,collectionTime1);
                apply.applyThreshold(diskrid,2756,us,collectionTime1);                        
                AMRCAnalyser as = new AMRCAnalyser();
                as.applyRCA(diskrid, 2745, collectionTime1);
                // Root-cause analysis for 2777 on the host runs once for each disk.
                new AMRCAnalyser().applyRCA(resourceid, 2777, collectionTime1);
                        
                try{
                // The utilisation row uses the disk's own id with total, use percent, free and a 0
                // column. It goes on this method's statement, not the shared batch.
                String SqlStringForDbm = "insert into HostDiskUtilDataCollected values (" + diskrid + "," + total1 + "," + use1 +"," + free1 + "," + 0 +"," + collectionTime1 + ")";
                toinsert.addBatch(SqlStringForDbm);
                }catch(Exception ep){
                System.out.println("Error:" + ep.getMessage());
                }
                 
                  String SqlStringForDbm = null;    
                  SqlStringForDbm = "insert into AM_AS400_DISK values(" + diskrid + "," + sqlString(row.get("DISK_DRIVE_TYPE")) 
                  + "," + sqlNumber(row.get("BLOCKS_READ")) + "," + sqlNumber(row.get("BLOCKS_WRITE")) + "," + sqlNumber(row.get("DRIVE_CAPACITY")) + "," + sqlNumber(row.get("DRIVE_AVAILABLE_SPACE"))
                  + "," + sqlNumber(row.get("DRIVE_PER")) + "," + sqlNumber(row.get("ASP_NUMBER")) + "," + sqlNumber(row.get("UNIT_STATUS")) + "," + sqlNumber(row.get("DISK_WAIT_TIME"))
                  + "," + collectionTime1 + ")";
                  toinsertbat.addBatch(SqlStringForDbm); 
                }
            // Host totals add up every disk. Capacities 1000 and 3000 with free space 250 and 750
            // give total 4000, free 1000 and use 75.0. With an empty disk list the float division
            // is 0/0 and gives NaN.
            use = (((total-free)*100)/total);
            data.put("DB_TOTAL", total);
            data.put("DB_PERCENTAGE",use);
            data.put("DB_FREE",free);
            }
   
            try{
            // Executes the per-disk utilisation rows now, so they are written even if
            // insertquery's batches later fail.
            toinsert.executeBatch();
            toinsert.clearBatch();
            }catch(Exception exp){
            AMLog.debug("AS400 DISK : Problem in Executing batch Statements due to error : " + exp.getMessage());
            exp.printStackTrace();
            }       
        
             array.put("insdisk", insdisk);
        
        } catch (Exception e) {
            AMLog.debug("AS400 DataCollector : Problem in Problem Disk Details : "+ e.getMessage());
            e.printStackTrace();             
        }finally{
            try{
                  if (toinsert != null){
                      toinsert.close();
                      toinsert = null;
                  }                  
             }catch(Exception exp){
                exp.printStackTrace();
             }            
        }
        
        return array;
    }
    /**
     * Finds the child managed object of type AS400-pool with this name under the parent, or
     * creates it, links it to the parent and adds root-cause mapping rows. Returns its id, or -1
     * if anything fails. The lookup filters on AS400-pool whatever the type argument is, and the
     * argument is used only when creating.
     */
    public int CheckandinsertAMMO_Pool(String moname,String type,String displayname,int dependantid){
    AMAttributesDependencyAdder apda = new AMAttributesDependencyAdder();
    int id = -1;
    String query = "select * from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID="
            + dependantid
            + " and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID  and AM_ManagedObject.RESOURCENAME="
            + sqlString(moname) + " and AM_ManagedObject.TYPE='AS400-pool'";
    ResultSet set = null;
    Statement toinsert = null;
    try {
        AMConnectionPool.getInstance();
        set = AMConnectionPool.executeQueryStmt(query);
        AMConnectionPool.getInstance();
        toinsert = AMConnectionPool.getConnection().createStatement();
        // No matching row means the pool is new, so it is created along with its parent link and
        // mapping rows.
        if (!set.next()) {
            AMManagedObjectDao dao = null;
            AMConnectionPool.getInstance();
            dao = AMManagedObjectDao.getAMManagedObjectDao();
            AMManagedObject ammo = new AMManagedObject();
            ammo.setRESOURCENAME(moname);
            ammo.setType(type);
            ammo.setDISPLAYNAME(displayname);
            ammo.setDESCRIPTION(
                    "Pool Details for AS400 Server is added");
            dao.create(ammo);
            id = ammo.getRESOURCEID();
            // Links the new object under the parent, so the next poll's lookup finds it and reuses
            // its id.
            DBUtil.insertParentChildMapper(dependantid, id);
            ArrayList paid = new ArrayList();

            // Attributes 2734 to 2739, six in all, each get an AM_RCAMAPPER row with the pool id
            // and 2800 and an AM_RCARULESMAPPER row with value 1. These are the six attributes
            // systemstatus applies to each pool.
            for (int i = 2734; i < 2740; i++) {
                paid.add(i + "");
            }

            for (int j = 0; j < paid.size(); j++) {
                String rcamapperentry = "insert into AM_RCAMAPPER values ("
                        + id + "," + 2800 + "," + id + "," + paid.get(j)
                        + ")";
                toinsert.addBatch(rcamapperentry);
                String rcarulesmapper = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("
                        + id + "," + paid.get(j) + ",1)";
                toinsert.addBatch(rcarulesmapper);
            }

            // Two more rows pair the parent's 2702 with the pool's 2800 and give the pool's 2800
            // its own rules row.
            String rca2 = "insert into AM_RCAMAPPER values("
                    + dependantid + "," + 2702 + "," + id + ","
                    + 2800 + ")";
            toinsert.addBatch(rca2);
            String rca3 = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("
                    + id + "," + 2800 + ",1)";
            toinsert.addBatch(rca3);
            try {
                toinsert.executeBatch();
                toinsert.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
        	// For an existing match, the id is read from the first column of the joined row.
        	id = set.getInt(1);
        }
        
        
    } catch (Exception e) {
        AMLog.debug(
                "AS400 DataCollector : Pool while inserting new resource ids for the database " + displayname + " in AS400 due to " +
                e.getMessage());
        e.printStackTrace();
    }
    finally {
        closeResultSet(set);
        try {
            if (toinsert != null) {
                toinsert.close();
                toinsert = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    return id;
}


/**
 * Same find-or-create as CheckandinsertAMMO_Pool, here for type Disk. It adds root-cause rows for
 * attributes 2746, 2747, 2748, 2755 and 2756 under 2745, and a parent link under 2702.
 */
public int CheckandinsertAMMO_disk(String moname,String type,String displayname,int dependantid){
    AMAttributesDependencyAdder apda = new AMAttributesDependencyAdder();
    int id = -1;
    String query = "select * from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID="
            + dependantid
            + " and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID  and AM_ManagedObject.RESOURCENAME="
            + sqlString(moname) + " and AM_ManagedObject.TYPE='Disk'";
    ResultSet set = null;
    Statement toinsert = null;
    try {
        AMConnectionPool.getInstance();
        set = AMConnectionPool.executeQueryStmt(query);
        AMConnectionPool.getInstance();
        toinsert = AMConnectionPool.getConnection().createStatement();
        if (!set.next()) {
            AMManagedObjectDao dao = null;
            AMConnectionPool.getInstance();
            dao = AMManagedObjectDao.getAMManagedObjectDao();
            AMManagedObject ammo = new AMManagedObject();
            ammo.setRESOURCENAME(moname);
            ammo.setType(type);
            ammo.setDISPLAYNAME(displayname);
            ammo.setDESCRIPTION("disk Details for AS400 Server is added");
            dao.create(ammo);
            id = ammo.getRESOURCEID();
            DBUtil.insertParentChildMapper(dependantid, id);
            ArrayList paid = new ArrayList();
          
            for (int i = 2746; i < 2749; i++) {
                paid.add(i + "");
            }

            // 2755 and 2756 are added as Integers, while the loop adds Strings. Both print the
            // same in the SQL text.
            paid.add(2755);
            paid.add(2756);

            for (int j = 0; j < paid.size(); j++) {
                String rcamapperentry = "insert into AM_RCAMAPPER values ("
                        + id + "," + 2745 + "," + id + "," + paid.get(j)
                        + ")";
                toinsert.addBatch(rcamapperentry);
                String rcarulesmapper = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("
                        + id + "," + paid.get(j) + ",1)";
                toinsert.addBatch(rcarulesmapper);
            }

            String rca2 = "insert into AM_RCAMAPPER values("
                    + dependantid + "," + 2702 + "," + id + ","
                    + 2745 + ")";
            toinsert.addBatch(rca2);
            String rca3 = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("
                    + id + "," + 2745 + ",1)";
            toinsert.addBatch(rca3);
            try {
                toinsert.executeBatch();
                toinsert.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
        	// For an existing disk, the id is read from the first column of the joined row, as in
        	// the pool version.
        	id = set.getInt(1);
        }
        
        
    } catch (Exception e) {
        AMLog.debug("AS400 DataCollector : Disk while inserting new resource ids for the database " + displayname + " in AS400 due to " +  e.getMessage());
        e.printStackTrace();
    }finally {
        closeResultSet(set);
        try {
            if (toinsert != null) {
                toinsert.close();
                toinsert = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    return id;
}


}
