/*
 * Collects SAP CCMS monitoring data for one resource per poll and writes it straight into the
 * AM_SAP_* tables, applying thresholds along the way. initialize must run first: it registers one
 * insert statement per table and loads the manager creation time. getCollectedData checks
 * unmanaged and maintenance state, connects and logs on through CCMSQueryHandler, then runs each
 * metric group in its own try block. Each get* method queries the handler and picks this server's
 * entry through getHostData; its handle* partner parses the values, applies thresholds and inserts
 * one row. Everything is persisted rather than returned, so getCollectedData returns null.
 */
package com.adventnet.appmanager.server.sap.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * Instances hold pooled prepared-statement ids and the install time set by initialize; every other
 * method reads them. Apart from that, each poll works only on locals and on the resource id it is
 * given.
 */
public class SAPDataCollector implements ApplnDataCollectionInf{

    /**
     * Pool ids of the seven insert statements, one per AM_SAP_* table. They stay -1 until
     * initialize runs, so fetchPreparedStatement depends on initialize having been called first.
     */
    int bginfoid = -1;
    int buffinfoid = -1;
    int dinfoid =-1;
    int enqinfoid = -1;
    int osinfoid = -1;
    int spinfoid = -1;
    int alertsid = -1;
    /**
     * Always true, so every handle* method prints its parsed values to standard output on every
     * poll.
     */
    boolean debug = true;
    /**
     * Manager creation time in milliseconds, used by handleAlerts to drop older alerts. It stays 0
     * when AM_GLOBALCONFIG has no MANAGERCREATEDATE row, and then no alert is filtered out.
     */
    long installtime = 0;
    
    /**
     * Registers the insert statements with the connection pool and loads installtime. The order of
     * the ? placeholders in each query is the contract for the positional setX calls in the
     * matching handle* method; changing a column list means changing those indexes too.
     */
    public void initialize(String name){
    
        // Ten placeholders in this order: resource id, then eight background values, then
        // collection time. handleBackgroundInfo binds them in the same order, with positions 1 to
        // 10.
        String query = "insert into AM_SAP_BackgroundInfo (RESOURCEID,SYSTEMWIDEQUEUELENGTH," +
        "SYSTEMWIDEFREEBPWP,BUTILIZATION,NUMBEROFWPBTC," +
        "ERRORSINWPBTC,ERRORFREQINWPBTC,ENDEDWPBTC,SERVERSPECIFICQUEUELENGTH,COLLECTIONTIME)" +
        " values (?,?,?,?,?,?,?,?,?,?)";

        bginfoid = AMConnectionPool.getPreparedStatementID(query);

        query = "insert into AM_SAP_BufferInfo (RESOURCEID,DIRECTORYUSED,SPACEUSED,HITRATIO," +
        "SWAP,COLLECTIONTIME) values (?,?,?,?,?,?)";

        buffinfoid = AMConnectionPool.getPreparedStatementID(query);

        query = "insert into AM_SAP_DialogInfo (RESOURCEID,FRONTENDRESPONSETIME," +
        "RESPONSETIME,QUEUETIME,LOADPLUSGENTIME,DBREQUESTTIME,NETWORKTIME,USERSLOGGEDIN,COLLECTIONTIME)" +
        " values (?,?,?,?,?,?,?,?,?)";

        dinfoid = AMConnectionPool.getPreparedStatementID(query);

        query = "insert into AM_SAP_EnqueueInfo (RESOURCEID,ENQUEUEREQUESTS,ENQUEUEREQUESTREJECTS," +
        "ENQUEUEREQUESTSERRORS,DEQUEUEREQUESTS,DEQUEUEREQUESTSERRORS,DEQUEUEALLREQUESTS," +
        "CLEANUPREQUESTS,BACKUPREQUESTS,REPORTINGREQUESTS,OWNERNAMES,GRANULEARGUMENTS,GRANULEENTRIES" +
        ",UPDATEQUEUE,RECENTLOCKTIME,RECENTLOCKWAITTIME,RECENTSERVERTIME,ENQUEUEFREQ," +
        "COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        enqinfoid = AMConnectionPool.getPreparedStatementID(query);

        query = "insert into AM_SAP_OSInfo (RESOURCEID,R3ROLLUSED,ESACT,HEAPACT,CPUUTILIZATION," +
        "PAGEIN,PAGEOUT,DISKUTILIZATION,SYSLOGFREQ,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?)";

        osinfoid = AMConnectionPool.getPreparedStatementID(query);

        query = "insert into AM_SAP_SpoolInfo (RESOURCEID,SUTILIZATION,NUMBEROFWPSPO,ERRORSINWPSPO," +
        "ENDEDWPSPO,QUEUELENGTH,SERVICEQUEUE,SERVICEQUEUEPRIV,SERVICEQUEUEPAGES,DEVICECACHEUSED," +
        "DEVICECACHEFIXED,HOSTSPOOLLISTUSED,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";

        spinfoid = AMConnectionPool.getPreparedStatementID(query);

        // Sixteen placeholders. The last one, ID, is filled with the alert's 1-based position in
        // the batch, and COLOUR is filled from the alert's VALUE entry.
        query = "insert into AM_SAP_Alerts (RESOURCEID,ALSYSID,MSEGNAME,ALUNIQNUM,ALINDEX,ALERTDATE" +
        ",ALERTTIME,DUMMYALIGN,SHORTNAME,OBJECTNAME,ALSTATUS,COLOUR,SEVERITY,MSG,COLLECTIONTIME,ID)" +
        " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        alertsid = AMConnectionPool.getPreparedStatementID(query);
        // Only a SQLException is caught here, so a failure leaves installtime at 0 and alert
        // filtering is effectively off.
        try{
        ResultSet rset = AMConnectionPool.executeQueryStmt("select VALUE from AM_GLOBALCONFIG where NAME='MANAGERCREATEDATE'");
        if(rset.next()){
            installtime = rset.getLong("VALUE");
            // The stored value is multiplied by 1000 so it matches the millisecond scale of
            // Calendar.getTimeInMillis, which handleAlerts compares it against.
            installtime=installtime*1000;
        }
        closeResultSet(rset);
        }catch(SQLException ex){ex.printStackTrace();}
    }

    /**
     * Runs one full poll for the resource in collectData. Steps: skip if unmanaged or under
     * maintenance; connect, and on failure record availability and stop; resolve the host name;
     * log on; collect each metric group; apply the overall and RCA thresholds; store availability
     * and health; close the handler. Every exit returns null, because results go into the database
     * and not back to the framework.
     */
    public ApplnData[] getCollectedData(CollectData collectData){

        long colTime = System.currentTimeMillis();

        // The poll interval is multiplied by 1000 to give milliseconds. For example, an interval
        // of 300 gives colTime + 300000, which is passed to updateErrors as the next poll time.
        long nextpoll = colTime+collectData.getPollInterval()*1000;

        ResourceConfig obj = null;
        try{
            obj = (ResourceConfig)collectData;
        }catch(Exception e){e.printStackTrace();}

        // The id is read from the cast ResourceConfig; the same id keys the config lookup,
        // thresholds and every inserted row.
        int resid = obj.getresourceID();
                /** For Disabling Resources**/
                if(DataCollectionControllerUtil.isUnManaged(String.valueOf(resid)))
                {
                     Constants.updateErrors(resid,"information","am.datacollection.unmanaged",colTime,nextpoll,-1,colTime);
                    return null;
                }
                    /** For UnderMaintenance**/
               if(DataCollectionControllerUtil.underMaintenance(obj.getresourceID(),3702,System.currentTimeMillis()))
                    {
                        Constants.updateErrors(resid,"information","am.datacollection.maintenance",colTime,nextpoll,-1,colTime);
                        return null;
                    }
        AMThresholdApplier apply = new AMThresholdApplier();
        // Connection settings come from AM_SAP_Config; the "host" entry is also used further down
        // for host matching.
        Properties conProps = getConnProps(resid);
        CCMSQueryHandler handler = null;
        try{
            // Both construction and connect sit in one try, so a failure in either reaches the
            // error handling below.
            handler = new CCMSQueryHandler(conProps);
            handler.connect();
        }catch(Exception e){
            // Error code 1 records availability 0 and error code 2 records availability 1 through
            // insertAvailandHealth. Each uses its own message when the threshold for 3702 with
            // value 0 yields severity 1, and a success message otherwise. Any other code records
            // nothing before the RCA step.
            int error = handler.getError();
            if(error == 1){
            int sev = apply.applyThreshold(resid,3702,0L,colTime);
            AMDataCollectionHandler.getInstance().insertAvailandHealth(resid,0,sev,1L,colTime);
            if(sev==1){
                AMDataCollectionHandler.getInstance().updateError(resid,FormatUtil.getString("am.webclient.sap.disc.error2"));
                                    Constants.updateErrors(resid,"error","am.webclient.sap.disc.error2",colTime,nextpoll,-1,colTime);
            }
            else
                                    Constants.updateErrors(resid,"information","am.datacollection.success",colTime,nextpoll,-1,colTime);
            }
            else if(error == 2){
            int sev = apply.applyThreshold(resid,3702,0L,colTime);
            AMDataCollectionHandler.getInstance().insertAvailandHealth(resid,1,sev,1L,colTime);
            if(sev==1){
                AMDataCollectionHandler.getInstance().updateError(resid,FormatUtil.getString("am.webclient.sap.disc.error3"));
                                    Constants.updateErrors(resid,"error","am.webclient.sap.disc.error3",colTime,nextpoll,-1,colTime);
            }
            else
                                   Constants.updateErrors(resid,"information","am.datacollection.success",colTime,nextpoll,-1,colTime);
            }
            // Root-cause analysis for 3703 runs even on connection failure, so health is still
            // evaluated for this poll before returning.
            AMRCAnalyser anal = new AMRCAnalyser();
            anal.applyRCA(resid,3703,colTime);
            return null;
        }
        String hostname = conProps.getProperty("host");
        try{
            // The configured host is replaced by its canonical DNS name when it resolves. On
            // failure the configured value is kept, and getHostData still tries substring and DNS
            // matching against it.
            hostname = InetAddress.getByName(hostname).getCanonicalHostName();
        }catch(Exception e){}

        // Fetched once and shared by all handlers so each can skip thresholds that are not
        // configured. The entries are strings, which is why handlers test contains("3704") and not
        // a number.
        ArrayList attrs = getThresholdAttributeIDs(resid);

        try{
        // If logon returns false, no data, thresholds or availability are recorded for this poll;
        // the finally block still closes the handler.
        if(handler.logon()){
            // Each metric group has its own try, so an exception in one group, such as an
            // unparsable spool value, only loses that group's row and the others still run.
            try{
                handleBackgroundInfo(handler,resid,hostname,colTime,attrs);
            }catch(Exception e){System.err.println("Exception while getting background information");
            e.printStackTrace();}
            try{
            handleBufferInfo(handler,resid,hostname,colTime,attrs);
            }catch(Exception e){System.err.println("Exception while getting buffer information");
            e.printStackTrace();}
            try{
            handleDialogInfo(handler,resid,hostname,colTime,attrs);
            }catch(Exception e){System.err.println("Exception while getting dialog information");
            e.printStackTrace();}
            try{
            handleEnqueueInfo(handler,resid,hostname,colTime,attrs);
            }catch(Exception e){System.err.println("Exception while getting enqueue information");
            e.printStackTrace();}
            // Defaults to true so that an exception thrown out of handleOSInfo still allows the
            // success text; only an explicit false from handleOSInfo suppresses it.
            boolean oscolrunning = true;
            try{
            oscolrunning = handleOSInfo(handler,resid,hostname,colTime,attrs);
            }catch(Exception e){System.err.println("Exception while getting os information");
            e.printStackTrace();}
            try{
            handleSpoolInfo(handler,resid,hostname,colTime,attrs);
            }catch(Exception e){System.err.println("Exception while getting spool information");
            e.printStackTrace();}
            try{
            // Alerts run last among the collectors, and their threshold on 3799 is applied before
            // the overall 3702 threshold below.
            handleAlerts(handler,resid,colTime);
            }catch(Exception e){System.err.println("Exception while getting alert information");
            e.printStackTrace();}
            // The overall threshold is applied with value 1, meaning logon succeeded. Severity 5
            // writes the success status, and the success error text is written only when the OS
            // collector did not report a problem.
            int sev = apply.applyThreshold(resid,3702,1L,colTime);
            if(sev == 5){
                if(oscolrunning)
                    AMDataCollectionHandler.getInstance().updateError(resid,"SAP data collection successful");
                Constants.updateErrors(resid,"information","am.datacollection.success",colTime,nextpoll,-1,colTime);
            }
            // Logoff comes before the RCA so the SAP session is released once all queries are
            // done.
            handler.logoff();
            AMRCAnalyser anal = new AMRCAnalyser();
            int sev1 = anal.applyRCA(resid,3703,colTime);
            // Availability severity and RCA health severity from this poll are stored together,
            // with colTime as the timestamp.
            AMDataCollectionHandler.getInstance().insertAvailandHealth(resid,sev,sev1,colTime);
        }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // The handler is closed on every path after a successful connect, including exceptions
            // and a failed logon.
            if (handler != null)
                    {
                        handler.close();
                        handler = null;
                    }
        }
        return null;

    }
    /**
     * Builds the connection Properties for a resource from its AM_SAP_Config row. The password
     * column passes through DBQueryUtil.decode inside the SQL itself, so the decoded value arrives
     * in the "pass" alias. Returns null when there is no row or any step throws.
     */
    public static Properties getConnProps(int resid){
        ResultSet rs = null;
        try{
            Properties conProps = new Properties();
            // The resource id is concatenated into the SQL text; it is an int, so only digits
            // reach the query.
            rs = AMConnectionPool.executeQueryStmt("select HOST,CLIENT,LANGUAGE,SYSTEMNUMBER,USERNAME," + DBQueryUtil.decode("PASSWORD") + " as pass,MONITORSET,POLLINTERVAL from AM_SAP_Config where resourceid=" + resid);
            if (rs.next()) {
                // Properties extends Hashtable, which rejects null values, so a NULL in any of
                // these columns throws; the catch below then turns that into a null return.
                conProps.setProperty("client", rs.getString("CLIENT"));
                conProps.setProperty("language", rs.getString("LANGUAGE"));
                conProps.setProperty("systemnumber", rs.getString("SYSTEMNUMBER"));
                conProps.setProperty("username", rs.getString("USERNAME"));
                conProps.setProperty("password", rs.getString("pass"));
                conProps.setProperty("host", rs.getString("HOST"));
                // MONITORSET is the only column with an explicit null check, and it falls back to
                // an empty string so callers always find the key.
                if(rs.getString("MONITORSET") != null)
                conProps.setProperty("monitorset",rs.getString("MONITORSET"));
                else
                conProps.setProperty("monitorset","");

                // POLLINTERVAL is kept as the raw string; nothing in this class reads it back.
                conProps.setProperty("pollInterval",rs.getString("POLLINTERVAL"));
                return conProps;
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
            AMConnectionPool.closeStatement(rs);
            }catch(Exception e){e.printStackTrace();}
        }
        // Reached when the query returns no row or an exception was caught.
        return null;
    }

    /**
     * Returns the attribute ids, as strings, that have threshold mappings for this resource or for
     * any of its SAPBuffer children. On an exception it returns whatever was collected so far,
     * possibly an empty list, which disables every threshold check for the poll.
     */
    private ArrayList getThresholdAttributeIDs(int resid){
        ArrayList toret = new ArrayList();
        ResultSet rs = null;
        try{
            // The first query finds the buffer child resources so their thresholds are included in
            // the same list.
            String query = "select pcm.childid from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where pcm.parentid="+resid+" and pcm.childid=mo.resourceid and mo.type='SAPBuffer'";
            rs = AMConnectionPool.executeQueryStmt(query);
            // Builds the IN list starting with the parent id. For example, parent 10000 with
            // buffers 10001 and 10002 gives "10000,10001,10002".
            String condition = "" + resid;
            boolean first = true;
            while(rs.next()){
                String childid = rs.getString("childid");
                condition = condition+","+childid;
            }
            // The first result set is closed before the variable is reused; the finally block
            // closes only the second.
            closeResultSet(rs);
            // Only SAP and SAPBuffer attribute types are returned; duplicates can appear when
            // parent and child share an attribute, which contains() ignores.
            query = "select tm.attribute from AM_ATTRIBUTETHRESHOLDMAPPER tm,AM_ATTRIBUTES a where tm.attribute=a.attributeid and a.resourcetype in ('SAP','SAPBuffer') and ID in ("+condition+")";
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                toret.add(rs.getString("attribute"));
            }
        }catch(Exception e){e.printStackTrace();return toret;}finally{
            closeResultSet(rs);
        }
        return toret;
    }

    /**
     * Parses background-processing values, applies the threshold for each configured attribute
     * against the resource, and inserts one AM_SAP_BackgroundInfo row. Returns with no row when
     * getBackgroundInfo yields null, for example when no host entry matches.
     */
    private void handleBackgroundInfo(CCMSQueryHandler h,int resid,String hostname,long coltime,ArrayList attrs){
        AMThresholdApplier apply = new AMThresholdApplier();
        Properties p = getBackgroundInfo(h,hostname);
        if(p==null)
            return;

        if(debug)
        System.out.println("SAPDataCollector : Background information "+p);
        // Every value defaults to 0, so a missing metric is still thresholded and stored as 0.
        double swqlength=0.0,errorfreq=0.0;
        double ssqlength=0.0;
        int ended=0,bcount=0,freewp=0,util=0,errorcount=0;
        // The extra test for the literal "null" is needed because getBackgroundInfo builds each
        // value with String.valueOf, which turns a missing map entry into the text "null".
        if((p.getProperty("SYSTEMWIDEQUEUELENGTH")!=null) && !p.getProperty("SYSTEMWIDEQUEUELENGTH").equalsIgnoreCase("null"))
        swqlength = Double.parseDouble(p.getProperty("SYSTEMWIDEQUEUELENGTH"));
        if(attrs.contains("3704"))
        apply.applyThreshold(resid,3704,swqlength,coltime);

        if((p.getProperty("ERRORFREQINWPBTC")!=null) && !p.getProperty("ERRORFREQINWPBTC").equalsIgnoreCase("null"))
        errorfreq = Double.parseDouble(p.getProperty("ERRORFREQINWPBTC"));
        if(attrs.contains("3705"))
        apply.applyThreshold(resid,3705,errorfreq,coltime);

        if((p.getProperty("ENDEDWPBTC")!=null) && !p.getProperty("ENDEDWPBTC").equalsIgnoreCase("null"))
        ended = (int)Double.parseDouble(p.getProperty("ENDEDWPBTC"));
        if(attrs.contains("3706"))
        apply.applyThreshold(resid,3706,ended,coltime);

        if((p.getProperty("NUMBEROFWPBTC")!=null) && !p.getProperty("NUMBEROFWPBTC").equalsIgnoreCase("null"))
        bcount = (int)Double.parseDouble(p.getProperty("NUMBEROFWPBTC"));
        if(attrs.contains("3707"))
        apply.applyThreshold(resid,3707,bcount,coltime);

        if((p.getProperty("SYSTEMWIDEFREEBPWP")!=null) && !p.getProperty("SYSTEMWIDEFREEBPWP").equalsIgnoreCase("null"))
        freewp = (int)Double.parseDouble(p.getProperty("SYSTEMWIDEFREEBPWP"));
        if(attrs.contains("3708"))
        apply.applyThreshold(resid,3708,freewp,coltime);

        if((p.getProperty("UTILIZATION")!=null) && !p.getProperty("UTILIZATION").equalsIgnoreCase("null"))
        util = (int)Double.parseDouble(p.getProperty("UTILIZATION"));
        if(attrs.contains("3709"))
        apply.applyThreshold(resid,3709,util,coltime);

        if((p.getProperty("SERVERSPECIFICQUEUELENGTH")!=null) && !p.getProperty("SERVERSPECIFICQUEUELENGTH").equalsIgnoreCase("null"))
        ssqlength = Double.parseDouble(p.getProperty("SERVERSPECIFICQUEUELENGTH"));
        if(attrs.contains("3710"))
        apply.applyThreshold(resid,3710,ssqlength,coltime);

        // The error count is stored but has no threshold of its own.
        if((p.getProperty("ERRORSINWPBTC")!=null) && !p.getProperty("ERRORSINWPBTC").equalsIgnoreCase("null"))
        errorcount = (int)Double.parseDouble(p.getProperty("ERRORSINWPBTC"));

        // The wrapper comes from the pool and is returned in the finally block, even when binding
        // or executeUpdate fails.
        PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(bginfoid);

        PreparedStatement ps = psw.getPreparedStatement();
        try{
            // Positions follow the column list registered in initialize: swqlength goes to
            // SYSTEMWIDEQUEUELENGTH, freewp to SYSTEMWIDEFREEBPWP, util to BUTILIZATION, and so
            // on.
            ps.setInt(1,resid);
            ps.setDouble(2,swqlength);
            ps.setInt(3,freewp);
            ps.setInt(4,util);
            ps.setInt(5,bcount);
            ps.setInt(6,errorcount);
            ps.setDouble(7,errorfreq);
            ps.setInt(8,ended);
            ps.setDouble(9,ssqlength);
            ps.setLong(10,coltime);
            ps.executeUpdate();
        }catch(Exception e){e.printStackTrace();}finally{
            AMConnectionPool.returnPreparedStatement(psw);
        }
    }

    /**
     * Queries the Background Processing monitor and flattens it into Properties keyed by table
     * column names. The two system-wide values come from the top level of the result; the rest
     * come from this server's "Background" sub-map. Returns null if no host entry matches or any
     * lookup throws.
     */
    private Properties getBackgroundInfo(CCMSQueryHandler handler,String hostname){
        try{
            String bginfo[] = new String[]{"SystemWideQueueLength",
                                            "SystemWideFreeBPWP", "Utilisation",
                                            "NumberOfWpBTC", "ErrorsInWpBTC",
                                            "ErrorFreqInWpBTC",
                                            "EndedWpBTC",
                                            "ServerSpecificQueueLength"};
            HashMap bgmap = handler.getPerfValue("SAP CCMS Monitor Templates","Background Processing",bginfo);
            System.out.println("SAPDataCollector : Background Info "+hostname+" : "+bgmap);
            Properties p = new Properties();
            // These two are set before the host lookup, but a null host entry discards them along
            // with everything else.
            p.setProperty("SYSTEMWIDEQUEUELENGTH",String.valueOf(bgmap.get("SystemWideQueueLength")));
            p.setProperty("SYSTEMWIDEFREEBPWP",String.valueOf(bgmap.get("SystemWideFreeBPWP")));
            HashMap hostdata1 = getHostData(bgmap,hostname);
            if(hostdata1==null)
                return null;
            // A host entry without a "Background" sub-map makes the next line throw, which the
            // catch turns into a null result.
            HashMap hostdata = (HashMap)hostdata1.get("Background");
            p.setProperty("UTILIZATION",String.valueOf(hostdata.get("Utilisation")));
            p.setProperty("NUMBEROFWPBTC",String.valueOf(hostdata.get("NumberOfWpBTC")));
            p.setProperty("ERRORSINWPBTC",String.valueOf(hostdata.get("ErrorsInWpBTC")));
            p.setProperty("ERRORFREQINWPBTC",String.valueOf(hostdata.get("ErrorFreqInWpBTC")));
            p.setProperty("ENDEDWPBTC",String.valueOf(hostdata.get("EndedWpBTC")));
            p.setProperty("SERVERSPECIFICQUEUELENGTH",String.valueOf(hostdata.get("ServerSpecificQueueLength")));
            return p;
        }catch(Exception e){e.printStackTrace();}
        return null;
    }

    /**
     * Stores one AM_SAP_BufferInfo row per buffer reported for this server. Each buffer is a child
     * resource: existing ones are found by name, and new names are created on the spot. Thresholds
     * for buffers are applied against the buffer's own id, not the parent resource.
     */
    private void handleBufferInfo(CCMSQueryHandler h,int resid,String hostname,long coltime,ArrayList attrs){
        AMThresholdApplier apply = new AMThresholdApplier();
        HashMap p = getBufferInfo(h,hostname);
        if(p==null)
            return;

        if(debug)
        System.out.println("SAPDataCollector : Buffer information "+p);

        // Read once before the loop; a buffer created inside the loop is not added here, but each
        // name occurs only once in the key set, so it is not created twice.
        HashMap existingBuffers = getExistingBuffers(resid);

        Iterator i = p.keySet().iterator();
        while(i.hasNext()){
            String buffname = (String)i.next();
            String ebuffid = (String)existingBuffers.get(buffname);
            // The stored id is a string from the query and is parsed here; unknown names go
            // through getBufferId, which creates the child resource and its dependencies.
            int buffid = ebuffid != null ? Integer.parseInt(ebuffid) : getBufferId(resid,buffname);
            HashMap buffdata = (HashMap)p.get(buffname);
            int swap=0,hitratio=0,sused=0,dused=0;
            // The same "null"-string guard as the background values, since getBufferInfo also
            // builds values with String.valueOf.
            if((buffdata.get("SWAP")!=null) && !((String)buffdata.get("SWAP")).equalsIgnoreCase("null"))
            swap = (int)Double.parseDouble((String)buffdata.get("SWAP"));
            if(attrs.contains("3712"))
            apply.applyThreshold(buffid,3712,swap,coltime);

            if((buffdata.get("HITRATIO")!=null) && !((String)buffdata.get("HITRATIO")).equalsIgnoreCase("null"))
            hitratio = (int)Double.parseDouble((String)buffdata.get("HITRATIO"));
            if(attrs.contains("3713"))
            apply.applyThreshold(buffid,3713,hitratio,coltime);

            if((buffdata.get("SPACEUSED")!=null) && !((String)buffdata.get("SPACEUSED")).equalsIgnoreCase("null"))
            sused = (int)Double.parseDouble((String)buffdata.get("SPACEUSED"));
            if(attrs.contains("3714"))
            apply.applyThreshold(buffid,3714,sused,coltime);

            if((buffdata.get("DIRECTORYUSED")!=null) && !((String)buffdata.get("DIRECTORYUSED")).equalsIgnoreCase("null"))
            dused = (int)Double.parseDouble((String)buffdata.get("DIRECTORYUSED"));
            if(attrs.contains("3715"))
            apply.applyThreshold(buffid,3715,dused,coltime);

            // A statement is fetched and returned once per buffer, so each iteration gets its own
            // pooled wrapper.
            PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(buffinfoid);

            PreparedStatement ps = psw.getPreparedStatement();
            try{
                ps.setInt(1,buffid);
                ps.setInt(2,dused);
                ps.setInt(3,sused);
                ps.setInt(4,hitratio);
                ps.setInt(5,swap);
                ps.setLong(6,coltime);
                ps.executeUpdate();
            }catch(Exception e){e.printStackTrace();}finally{
                AMConnectionPool.returnPreparedStatement(psw);
            }
        }
    }

    /**
     * Maps each SAPBuffer child's resource name to its id as a string. On error it returns the
     * partial map, so a buffer missing from it is treated as new by handleBufferInfo.
     */
    private HashMap getExistingBuffers(int resid){
        HashMap toret = new HashMap();
        ResultSet rs = null;
        try{
            // Uses the same parent-child join as getThresholdAttributeIDs, but keeps the resource
            // name, which is the key buffers are matched by.
            String query = "select childid,mo.resourcename from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where pcm.parentid="+resid+" and pcm.childid=mo.resourceid and mo.type='SAPBuffer'";
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                String resourcename = rs.getString("resourcename");
                String childid = rs.getString("childid");
                toret.put(resourcename,childid);
            }
        }catch(Exception e){e.printStackTrace();return toret;}finally{closeResultSet(rs);}
        return toret;
    }

    /**
     * Returns a map from buffer name to a map of column-named string values for this server. The
     * host entry's keys are buffer names, each holding that buffer's metrics. Returns null when
     * the host is not found or any cast fails.
     */
    private HashMap getBufferInfo(CCMSQueryHandler handler,String hostname){
        try{
            HashMap toret = new HashMap();
            String buffinfo[] = new String[]{"DirectoryUsed","SpaceUsed","HitRatio",
                                            "Swap"};
            HashMap buffMap = handler.getPerfValue("SAP CCMS Monitor Templates","Buffers",buffinfo);
            HashMap cmap = getHostData(buffMap,hostname);
            if(cmap==null)
                return null;
            // Each buffer gets a fresh inner map, so later buffers cannot overwrite earlier ones.
            Iterator i = cmap.keySet().iterator();
            while(i.hasNext()){
                String buffer = (String)i.next();
                HashMap buffdata = (HashMap)cmap.get(buffer);
                HashMap p = new HashMap();
                p.put("DIRECTORYUSED",String.valueOf(buffdata.get("DirectoryUsed")));
                p.put("SPACEUSED",String.valueOf(buffdata.get("SpaceUsed")));
                p.put("HITRATIO",String.valueOf(buffdata.get("HitRatio")));
                p.put("SWAP",String.valueOf(buffdata.get("Swap")));
                toret.put(buffer,p);
            }
            return toret;
        }catch(Exception e){e.printStackTrace();}
        return null;
    }

    /**
     * Creates a SAPBuffer managed object named after the buffer, links it under the parent, and
     * adds its dependent attributes. Returns the new resource id, or -1 if any step throws.
     */
    private int getBufferId(int resid,String buffname){
        int buffid = -1;
        try{
            AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
            AMManagedObject mo = new AMManagedObject();
            mo.setRESOURCENAME(buffname);
            mo.setType("SAPBuffer");
            mo.setDISPLAYNAME(buffname);
            mo.setDESCRIPTION("SAP Buffer");
            // The id is read after create, so the DAO call must run before the parent-child
            // mapping and the attribute setup that need it.
            dao.create(mo);
            buffid = mo.getRESOURCEID();
            DBUtil.insertParentChildMapper(resid,buffid);
            // Dependent attributes are added between parent and buffer, then the buffer's own
            // interdependent ones.
            AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
            adder.addDependentAttributes(resid,buffid);
            adder.addInterDependentAttributes(buffid);
        }catch(Exception e){e.printStackTrace();}
        return buffid;
    }

    /**
     * Parses the seven dialog values, applies thresholds on the parent resource, and inserts one
     * AM_SAP_DialogInfo row. The parameter named resname receives the host name from
     * getCollectedData.
     */
    private void handleDialogInfo(CCMSQueryHandler h,int resid,String resname,long coltime,ArrayList attrs){
        AMThresholdApplier apply = new AMThresholdApplier();
        Properties p = getDialogInfo(h,resname);
        if(p==null)
            return;

        if(debug)
        System.out.println("SAPDataCollector : Dialog information "+p);

        // All values default to 0 and are truncated to int, so fractional response times lose
        // their decimals before thresholding and storage.
        int qtime=0,ferestime=0,usersloggedin=0,restime=0,loadgentime=0;
        int nettime=0,dbreqtime=0;

        if((p.getProperty("QUEUETIME")!=null) && !p.getProperty("QUEUETIME").equalsIgnoreCase("null"))
        qtime = (int)Double.parseDouble(p.getProperty("QUEUETIME"));
        if(attrs.contains("3733"))
        apply.applyThreshold(resid,3733,qtime,coltime);

        if((p.getProperty("FRONTENDRESPONSETIME")!=null) && !p.getProperty("FRONTENDRESPONSETIME").equalsIgnoreCase("null"))
        ferestime = (int)Double.parseDouble(p.getProperty("FRONTENDRESPONSETIME"));
        if(attrs.contains("3734"))
        apply.applyThreshold(resid,3734,ferestime,coltime);

        if((p.getProperty("USERSLOGGEDIN")!=null) && !p.getProperty("USERSLOGGEDIN").equalsIgnoreCase("null"))
        usersloggedin = (int)Double.parseDouble(p.getProperty("USERSLOGGEDIN"));
        if(attrs.contains("3735"))
        apply.applyThreshold(resid,3735,usersloggedin,coltime);

        if((p.getProperty("RESPONSETIME")!=null) && !p.getProperty("RESPONSETIME").equalsIgnoreCase("null"))
        restime = (int)Double.parseDouble(p.getProperty("RESPONSETIME"));
        if(attrs.contains("3736"))
        apply.applyThreshold(resid,3736,restime,coltime);

        if((p.getProperty("LOADPLUSGENTIME")!=null) && !p.getProperty("LOADPLUSGENTIME").equalsIgnoreCase("null"))
        loadgentime = (int)Double.parseDouble(p.getProperty("LOADPLUSGENTIME"));
        if(attrs.contains("3737"))
        apply.applyThreshold(resid,3737,loadgentime,coltime);

        if((p.getProperty("NETWORKTIME")!=null) && !p.getProperty("NETWORKTIME").equalsIgnoreCase("null"))
        nettime = (int)Double.parseDouble(p.getProperty("NETWORKTIME"));
        if(attrs.contains("3738"))
        apply.applyThreshold(resid,3738,nettime,coltime);

        if((p.getProperty("DBREQUESTTIME")!=null) && !p.getProperty("DBREQUESTTIME").equalsIgnoreCase("null"))
        dbreqtime = (int)Double.parseDouble(p.getProperty("DBREQUESTTIME"));
        if(attrs.contains("3739"))
        apply.applyThreshold(resid,3739,dbreqtime,coltime);

        // Bind positions follow the AM_SAP_DialogInfo column list from initialize, not the order
        // in which values are parsed above.
        PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(dinfoid);

        PreparedStatement ps = psw.getPreparedStatement();
        try{
            ps.setInt(1,resid);
            ps.setInt(2,ferestime);
            ps.setInt(3,restime);
            ps.setInt(4,qtime);
            ps.setInt(5,loadgentime);
            ps.setInt(6,dbreqtime);
            ps.setInt(7,nettime);
            ps.setInt(8,usersloggedin);
            ps.setLong(9,coltime);
            ps.executeUpdate();
        }catch(Exception e){e.printStackTrace();}finally{
            AMConnectionPool.returnPreparedStatement(psw);
        }
    }

    /**
     * Joins two monitors: "Dialog Overview" supplies FrontEndNetTime, and "Dialog per Application
     * Server" supplies the other six values. Both are merged under each host's "Dialog" sub-map,
     * then this server's merged entry is flattened into column-named Properties.
     */
    private Properties getDialogInfo(CCMSQueryHandler handler,String hostname){
        try{
            String []dinfo = new String []{"FrontEndNetTime"};
            HashMap dmap = handler.getPerfValue("SAP CCMS Monitor Templates","Dialog Overview",dinfo);
            dinfo = new String[]{"FrontendResponseTime","ResponseTime",
                                "QueueTime","Load+GenTime",
                                "DBRequestTime", "UsersLoggedIn"};
            HashMap dmap1 = handler.getPerfValue("SAP CCMS Monitor Templates","Dialog per Application Server",dinfo);
            // Merging runs for every host in the first result, so the later getHostData lookup
            // finds all seven values in one place; a host missing from the second result makes the
            // cast throw, and the catch returns null.
            Iterator i = dmap.keySet().iterator();
            while(i.hasNext()){
                String host = (String)i.next();
                if(dmap1 != null && !dmap1.isEmpty()){
                ((HashMap)((HashMap)dmap.get(host)).get("Dialog")).putAll((HashMap)((HashMap)dmap1.get(host)).get("Dialog"));
                }
            }
            // The host is matched only after merging, against the keys of the first result.
            HashMap hostdata = getHostData(dmap,hostname);
            if(hostdata==null)
                return null;
            HashMap ddata = (HashMap)hostdata.get("Dialog");
            Properties p = new Properties();
            p.setProperty("FRONTENDRESPONSETIME",String.valueOf(ddata.get("FrontendResponseTime")));
            p.setProperty("RESPONSETIME",String.valueOf(ddata.get("ResponseTime")));
            p.setProperty("QUEUETIME",String.valueOf(ddata.get("QueueTime")));
            p.setProperty("LOADPLUSGENTIME",String.valueOf(ddata.get("Load+GenTime")));
            p.setProperty("DBREQUESTTIME",String.valueOf(ddata.get("DBRequestTime")));
            // NETWORKTIME is filled from FrontEndNetTime, the value that came from the Dialog
            // Overview query.
            p.setProperty("NETWORKTIME",String.valueOf(ddata.get("FrontEndNetTime")));
            p.setProperty("USERSLOGGEDIN",String.valueOf(ddata.get("UsersLoggedIn")));
            return p;
        }catch(Exception e){e.printStackTrace();}
        return null;
    }

    /**
     * Parses seventeen enqueue values, applies thresholds on the parent resource, and inserts one
     * AM_SAP_EnqueueInfo row. Most values are system-wide; only the enqueue frequency is specific
     * to this server.
     */
    private void handleEnqueueInfo(CCMSQueryHandler h,int resid,String hostname,long coltime,ArrayList attrs){
        AMThresholdApplier apply = new AMThresholdApplier();
        Properties p = getEnqueueInfo(h,hostname);
        if(p==null)
            return;

        if(debug)
        System.out.println("SAPDataCollector : Enqueue information "+p);
        // Most values are kept as doubles; only the update queue is truncated to int, matching the
        // setInt at position 14.
        double onames=0.0,dqall=0.0,servertime=0.0,dqreqerr=0.0,dqreq=0.0,cleanupreq=0.0;
        double enqreqerr=0.0,recentlocktime=0.0,granuleargs=0.0,enqreqrej=0.0,recentlockwaittime=0.0;
        double repreq=0.0,backupreq=0.0,granuleentries=0.0,enqreq=0.0;
        int updateq=0;

        if((p.getProperty("OWNERNAMES")!=null) && !p.getProperty("OWNERNAMES").equalsIgnoreCase("null"))
        onames = Double.parseDouble(p.getProperty("OWNERNAMES"));
        if(attrs.contains("3716"))
        apply.applyThreshold(resid,3716,onames,coltime);

        if((p.getProperty("DEQUEUEALLREQUESTS")!=null) && !p.getProperty("DEQUEUEALLREQUESTS").equalsIgnoreCase("null"))
        dqall = Double.parseDouble(p.getProperty("DEQUEUEALLREQUESTS"));
        if(attrs.contains("3717"))
        apply.applyThreshold(resid,3717,dqall,coltime);

        if((p.getProperty("RECENTSERVERTIME")!=null) && !p.getProperty("RECENTSERVERTIME").equalsIgnoreCase("null"))
        servertime = Double.parseDouble(p.getProperty("RECENTSERVERTIME"));
        if(attrs.contains("3718"))
        apply.applyThreshold(resid,3718,servertime,coltime);

        if((p.getProperty("UPDATEQUEUE")!=null) && !p.getProperty("UPDATEQUEUE").equalsIgnoreCase("null"))
        updateq = (int)Double.parseDouble(p.getProperty("UPDATEQUEUE"));
        if(attrs.contains("3719"))
        apply.applyThreshold(resid,3719,updateq,coltime);

        if((p.getProperty("DEQUEUEREQUESTSERRORS")!=null) && !p.getProperty("DEQUEUEREQUESTSERRORS").equalsIgnoreCase("null"))
        dqreqerr = Double.parseDouble(p.getProperty("DEQUEUEREQUESTSERRORS"));
        if(attrs.contains("3720"))
        apply.applyThreshold(resid,3720,dqreqerr,coltime);

        if((p.getProperty("DEQUEUEREQUESTS")!=null) && !p.getProperty("DEQUEUEREQUESTS").equalsIgnoreCase("null"))
        dqreq = Double.parseDouble(p.getProperty("DEQUEUEREQUESTS"));
        if(attrs.contains("3721"))
        apply.applyThreshold(resid,3721,dqreq,coltime);

        if((p.getProperty("CLEANUPREQUESTS")!=null) && !p.getProperty("CLEANUPREQUESTS").equalsIgnoreCase("null"))
        cleanupreq = Double.parseDouble(p.getProperty("CLEANUPREQUESTS"));
        if(attrs.contains("3722"))
        apply.applyThreshold(resid,3722,cleanupreq,coltime);

        if((p.getProperty("ENQUEUEREQUESTERRORS")!=null) && !p.getProperty("ENQUEUEREQUESTERRORS").equalsIgnoreCase("null"))
        enqreqerr = Double.parseDouble(p.getProperty("ENQUEUEREQUESTERRORS"));
        if(attrs.contains("3723"))
        apply.applyThreshold(resid,3723,enqreqerr,coltime);

        if((p.getProperty("RECENTLOCKTIME")!=null) && !p.getProperty("RECENTLOCKTIME").equalsIgnoreCase("null"))
        recentlocktime = Double.parseDouble(p.getProperty("RECENTLOCKTIME"));
        if(attrs.contains("3724"))
        apply.applyThreshold(resid,3724,recentlocktime,coltime);

        if((p.getProperty("GRANULEARGUMENTS")!=null) && !p.getProperty("GRANULEARGUMENTS").equalsIgnoreCase("null"))
        granuleargs = Double.parseDouble(p.getProperty("GRANULEARGUMENTS"));
        if(attrs.contains("3725"))
        apply.applyThreshold(resid,3725,granuleargs,coltime);

        if((p.getProperty("ENQUEUEREQUESTREJECTS")!=null) && !p.getProperty("ENQUEUEREQUESTREJECTS").equalsIgnoreCase("null"))
        enqreqrej = Double.parseDouble(p.getProperty("ENQUEUEREQUESTREJECTS"));
        if(attrs.contains("3726"))
        apply.applyThreshold(resid,3726,enqreqrej,coltime);

        if((p.getProperty("RECENTLOCKWAITTIME")!=null) && !p.getProperty("RECENTLOCKWAITTIME").equalsIgnoreCase("null"))
        recentlockwaittime = Double.parseDouble(p.getProperty("RECENTLOCKWAITTIME"));
        if(attrs.contains("3727"))
        apply.applyThreshold(resid,3727,recentlockwaittime,coltime);

        if((p.getProperty("REPORTINGREQUESTS")!=null) && !p.getProperty("REPORTINGREQUESTS").equalsIgnoreCase("null"))
        repreq = Double.parseDouble(p.getProperty("REPORTINGREQUESTS"));
        if(attrs.contains("3728"))
        apply.applyThreshold(resid,3728,repreq,coltime);

        if((p.getProperty("BACKUPREQUESTS")!=null) && !p.getProperty("BACKUPREQUESTS").equalsIgnoreCase("null"))
        backupreq = Double.parseDouble(p.getProperty("BACKUPREQUESTS"));
        if(attrs.contains("3729"))
        apply.applyThreshold(resid,3729,backupreq,coltime);

        if((p.getProperty("GRANULEENTRIES")!=null) && !p.getProperty("GRANULEENTRIES").equalsIgnoreCase("null"))
        granuleentries = Double.parseDouble(p.getProperty("GRANULEENTRIES"));
        if(attrs.contains("3730"))
        apply.applyThreshold(resid,3730,granuleentries,coltime);

        if((p.getProperty("ENQUEUEREQUESTS")!=null) && !p.getProperty("ENQUEUEREQUESTS").equalsIgnoreCase("null"))
        enqreq = Double.parseDouble(p.getProperty("ENQUEUEREQUESTS"));
        if(attrs.contains("3731"))
        apply.applyThreshold(resid,3731,enqreq,coltime);

        // Starts at -1 rather than 0 so that a missing frequency, such as when no host entry
        // matched, is stored as -1 and its threshold is skipped; the other values are thresholded
        // even when missing.
        double enqfreq=-1.0;
        if(p.getProperty("ENQUEUEFREQ")!=null && !p.getProperty("ENQUEUEFREQ").equalsIgnoreCase("null")){
        enqfreq = Double.parseDouble(p.getProperty("ENQUEUEFREQ"));
        if(attrs.contains("3732"))
        apply.applyThreshold(resid,3732,enqfreq,coltime);
        }

        // The nineteen positions follow the column list in initialize; note that
        // ENQUEUEREQUESTERRORS in the Properties feeds the ENQUEUEREQUESTSERRORS column.
        PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(enqinfoid);

        PreparedStatement ps = psw.getPreparedStatement();
        try{
            ps.setInt(1,resid);
            ps.setDouble(2,enqreq);
            ps.setDouble(3,enqreqrej);
            ps.setDouble(4,enqreqerr);
            ps.setDouble(5,dqreq);
            ps.setDouble(6,dqreqerr);
            ps.setDouble(7,dqall);
            ps.setDouble(8,cleanupreq);
            ps.setDouble(9,backupreq);
            ps.setDouble(10,repreq);
            ps.setDouble(11,onames);
            ps.setDouble(12,granuleargs);
            ps.setDouble(13,granuleentries);
            ps.setInt(14,updateq);
            ps.setDouble(15,recentlocktime);
            ps.setDouble(16,recentlockwaittime);
            ps.setDouble(17,servertime);
            ps.setDouble(18,enqfreq);
            ps.setLong(19,coltime);
            ps.executeUpdate();
        }catch(Exception e){e.printStackTrace();}finally{
            AMConnectionPool.returnPreparedStatement(psw);
        }
    }

    /**
     * Reads the Enqueue monitor. Sixteen values are taken from the top level of the result without
     * any host lookup; EnqueueFreq is looked up under this server's "EnqueueClient" sub-map. A
     * missing host leaves ENQUEUEFREQ unset instead of failing the whole group.
     */
    private Properties getEnqueueInfo(CCMSQueryHandler handler,String hostname){
        try{
            String []einfo = new String[]{"Enqueue Requests",
                                          "Enqueue Request Rejects",
                                          "Enqueue Request Errors",
                                          "Dequeue Requests",
                                          "Dequeue Request Errors",
                                          "DequeueAll Requests",
                                          "CleanUp Requests",
                                          "Backup Requests",
                                          "Reporting Requests",
                                          "Owner Names Actual Utilisation",
                                          "Granule Arguments Actual Utilisation",
                                          "Granule Entries Actual Utilisation",
                                          "Update Queue Actual",
                                          "Recent Lock Time (per minute)",
                                          "Recent Lock Wait Time (per minute)",
                                          "Recent Server Time (per minute)",
                                          "EnqueueFreq" };
            HashMap enqMap = handler.getPerfValue("SAP CCMS Monitor Templates","Enqueue",einfo);
            Properties p = new Properties();
            p.setProperty("ENQUEUEREQUESTS",String.valueOf(enqMap.get("Enqueue Requests")));
            p.setProperty("ENQUEUEREQUESTREJECTS",String.valueOf(enqMap.get("Enqueue Request Rejects")));
            p.setProperty("ENQUEUEREQUESTERRORS",String.valueOf(enqMap.get("Enqueue Request Errors")));
            p.setProperty("DEQUEUEREQUESTS",String.valueOf(enqMap.get("Dequeue Requests")));
            p.setProperty("DEQUEUEREQUESTSERRORS",String.valueOf(enqMap.get("Dequeue Request Errors")));
            p.setProperty("DEQUEUEALLREQUESTS",String.valueOf(enqMap.get("DequeueAll Requests")));
            p.setProperty("CLEANUPREQUESTS",String.valueOf(enqMap.get("CleanUp Requests")));
            p.setProperty("BACKUPREQUESTS",String.valueOf(enqMap.get("Backup Requests")));
            p.setProperty("REPORTINGREQUESTS",String.valueOf(enqMap.get("Reporting Requests")));
            p.setProperty("OWNERNAMES",String.valueOf(enqMap.get("Owner Names Actual Utilisation")));
            p.setProperty("GRANULEARGUMENTS",String.valueOf(enqMap.get("Granule Arguments Actual Utilisation")));
            p.setProperty("GRANULEENTRIES",String.valueOf(enqMap.get("Granule Entries Actual Utilisation")));
            p.setProperty("UPDATEQUEUE",String.valueOf(enqMap.get("Update Queue Actual")));
            p.setProperty("RECENTLOCKTIME",String.valueOf(enqMap.get("Recent Lock Time (per minute)")));
            p.setProperty("RECENTLOCKWAITTIME",String.valueOf(enqMap.get("Recent Lock Wait Time (per minute)")));
            p.setProperty("RECENTSERVERTIME",String.valueOf(enqMap.get("Recent Server Time (per minute)")));
            // Unlike the other getters, a missing host entry here does not make the method return
            // null.
            HashMap hostdata = getHostData(enqMap,hostname);
            if(hostdata!=null)
            p.setProperty("ENQUEUEFREQ",String.valueOf(((HashMap)hostdata.get("EnqueueClient")).get("EnqueueFreq")));
            return p;
    }catch(Exception e){e.printStackTrace();}
        return null;
 }

    /**
     * Checks the OS collector's state, then stores OS and disk metrics. Returns false when the
     * state cannot be read, the state is 3, or the OS values cannot be collected, and true once a
     * row has been attempted. getCollectedData uses false to keep the success text from replacing
     * the error.
     */
    private boolean handleOSInfo(CCMSQueryHandler h,int resid,String hostname,long coltime,ArrayList attrs){
        AMThresholdApplier apply = new AMThresholdApplier();
        Properties p1 = getOSColState(h,hostname);
        if(p1==null)
            return false;
        // A state of "null" makes parseDouble throw, and the exception reaches getCollectedData's
        // catch, where oscolrunning keeps its default of true.
        int state = (int)Double.parseDouble(p1.getProperty("state"));
        // State 3 is treated as the OS collector reporting an error. The localized message is recorded
        // and false is returned, so the caller does not overwrite that message with the success
        // text.
        if(state == 3){
            AMDataCollectionHandler.getInstance().updateError(resid,FormatUtil.getString("am.webclient.sap.oscolerror.txt"));
            return false;
        }
        // The OS values are read only after the state check passes, so a collector in state 3 gets
        // no row stored.
        Properties p = getOSInfo(h,hostname);
        if(p==null)
            return false;

        if(debug)
        System.out.println("SAPDataCollector : OS information "+p);
        int pagein=0,pageout=0,heapact=0,esact=0,r3rollused=0,syslogfreq=0,cpu=0,disk=0;
// Unlike the other handlers, this one checks only for a missing key, not the "null" text; such a
// value makes parseDouble throw into the catch below.
try{
        if(p.getProperty("PAGEIN")!=null)
        pagein = (int)Double.parseDouble(p.getProperty("PAGEIN"));
        if(attrs.contains("3751"))
        apply.applyThreshold(resid,3751,pagein,coltime);

        if(p.getProperty("PAGEOUT")!=null)
        pageout = (int)Double.parseDouble(p.getProperty("PAGEOUT"));
        if(attrs.contains("3752"))
        apply.applyThreshold(resid,3752,pageout,coltime);

        if(p.getProperty("HEAPACT")!=null)
        heapact = (int)Double.parseDouble(p.getProperty("HEAPACT"));
        if(attrs.contains("3753"))
        apply.applyThreshold(resid,3753,heapact,coltime);

        if(p.getProperty("ESACT")!=null)
        esact = (int)Double.parseDouble(p.getProperty("ESACT"));
        if(attrs.contains("3754"))
        apply.applyThreshold(resid,3754,esact,coltime);

        if(p.getProperty("R3ROLLUSED")!=null)
        r3rollused = (int)Double.parseDouble(p.getProperty("R3ROLLUSED"));
        if(attrs.contains("3755"))
        apply.applyThreshold(resid,3755,r3rollused,coltime);

        if(p.getProperty("SYSLOGFREQ")!=null)
        syslogfreq = (int)Double.parseDouble(p.getProperty("SYSLOGFREQ"));
        if(attrs.contains("3756"))
        apply.applyThreshold(resid,3756,syslogfreq,coltime);

        if(p.getProperty("CPUUTILIZATION")!=null)
        cpu = (int)Double.parseDouble(p.getProperty("CPUUTILIZATION"));
        if(attrs.contains("3757"))
        apply.applyThreshold(resid,3757,cpu,coltime);

        if(p.getProperty("DISKUTILIZATION")!=null)
        disk = (int)Double.parseDouble(p.getProperty("DISKUTILIZATION"));
        if(attrs.contains("3758"))
        apply.applyThreshold(resid,3758,disk,coltime);
}catch(Exception e){
    pagein=0;pageout=0;heapact=0;esact=0;r3rollused=0;syslogfreq=0;cpu=0;disk=0;
    System.out.println("SAPDataCollector : Error occured in OS information "+p);
    e.printStackTrace();
}
        PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(osinfoid);

        PreparedStatement ps = psw.getPreparedStatement();
        try{
            ps.setInt(1,resid);
            ps.setInt(2,r3rollused);
            ps.setInt(3,esact);
            ps.setInt(4,heapact);
            ps.setInt(5,cpu);
            ps.setInt(6,pagein);
            ps.setInt(7,pageout);
            ps.setInt(8,disk);
            ps.setInt(9,syslogfreq);
            ps.setLong(10,coltime);
            ps.executeUpdate();
        }catch(Exception e){e.printStackTrace();}finally{
            AMConnectionPool.returnPreparedStatement(psw);
        }
        // True is returned even if the insert failed, because that exception is caught and only
        // printed.
        return true;
    }

    /**
     * Reads the "State" status of the Operating System monitor through getStatus, not
     * getPerfValue, from this server's "OS_Collector" sub-map. Returns the value as a string under
     * the key "state", or null if the host is missing or a lookup throws.
     */
    private Properties getOSColState(CCMSQueryHandler handler,String hostname){
        try{
            String[] stateinfo = new String[]{"State"};
            HashMap state = handler.getStatus("SAP CCMS Monitor Templates","Operating System",stateinfo);
            HashMap hostdata = (HashMap)getHostData(state,hostname);
            if(hostdata == null)
                return null;
            HashMap osstatedata = (HashMap)hostdata.get("OS_Collector");
            Properties p = new Properties();
            p.setProperty("state",String.valueOf(osstatedata.get("State")));
            return p;
        }catch(Exception e){e.printStackTrace();}
        return null;
    }

    /**
     * Gathers OS values from three monitors: Performance Overview for memory, paging and CPU;
     * Operating System for disk space; and Syslog for the syslog frequency. Any exception,
     * including a missing host in the Syslog result, makes the whole method return null and no OS
     * row is written.
     */
    private Properties getOSInfo(CCMSQueryHandler handler,String hostname){
        try{

            String[] osinfo = new String[]{"R3RollUsed", "EsAct","HeapAct","CPU_Utilization",
                                        "Page_In", "Page_Out"};
            HashMap osMap = handler.getPerfValue("SAP CCMS Monitor Templates","Performance Overview",osinfo);
            HashMap osdata = getHostData(osMap,hostname);

            Properties p = new Properties();

            // If Performance Overview has no entry for this host, these six keys are left unset,
            // and handleOSInfo's missing-key checks leave them at 0.
            if(osdata!=null){
            p.setProperty("R3ROLLUSED",String.valueOf(((HashMap)osdata.get("R3RollPaging")).get("R3RollUsed")));
            p.setProperty("ESACT",String.valueOf(((HashMap)osdata.get("R3MemMgmtResources")).get("EsAct")));
            p.setProperty("HEAPACT",String.valueOf(((HashMap)osdata.get("R3MemMgmtResources")).get("HeapAct")));
            p.setProperty("PAGEIN",String.valueOf(((HashMap)osdata.get("Paging")).get("Page_In")));
            p.setProperty("PAGEOUT",String.valueOf(((HashMap)osdata.get("Paging")).get("Page_Out")));
            p.setProperty("CPUUTILIZATION",String.valueOf(((HashMap)osdata.get("CPU")).get("CPU_Utilization")));
            }
            // The host entry's keys here are drive names, each holding Freespace and
            // Percentage_Used; calculateDiskUtilization combines them into a single percentage.
            osinfo = new String[]{"Freespace", "Percentage_Used"};
            HashMap osMap1 = handler.getPerfValue("SAP CCMS Monitor Templates","Operating System",osinfo);
            HashMap diskdata = getHostData(osMap1,hostname);
            int diskutilization = 0;
            // Disk utilization stays 0 when no drive data is found for this host.
            if(diskdata!=null && !diskdata.isEmpty()){
            diskutilization = calculateDiskUtilization(diskdata);
            }
            p.setProperty("DISKUTILIZATION",String.valueOf(diskutilization));

            String []sysloginfo = new String []{"SyslogFreq"};
            HashMap syslogMap = handler.getPerfValue("SAP CCMS Monitor Templates","Syslog",sysloginfo);
            // The Syslog host lookup is not null-checked, so a missing entry throws here and the
            // catch makes the method return null.
            HashMap map = (HashMap)((HashMap)getHostData(syslogMap,hostname)).get("R3Syslog");
            p.setProperty("SYSLOGFREQ",String.valueOf(map.get("SyslogFreq")));
            return p;
        }catch(Exception e){e.printStackTrace();}
        return null;
    }

    /**
     * Returns used space as a whole percentage of the total across all drives, rebuilding each
     * drive's size from its free space and used percentage. For example, free 20 at 80% used gives
     * total 100 and used 80, and free 50 at 50% gives total 100 and used 50, so the result is
     * 130/200, which is 65.
     */
    private static int calculateDiskUtilization(HashMap diskdata) {
		Iterator iter = diskdata.keySet().iterator();
		double totalspace = 0, usedspace = 0;
		boolean anyFull = false;
		while (iter.hasNext()) {
			String drivename = (String) iter.next();
			HashMap drivedata = (HashMap) diskdata.get(drivename);
			// The cast unboxes, so each drive must report both values as Double; any other type
			// throws to getOSInfo's catch.
			double free = (Double) drivedata.get("Freespace");
			double usedper = (Double) drivedata.get("Percentage_Used");
			// A drive at 100% is skipped because the formula would divide by zero. Its size cannot
			// be rebuilt, so it adds nothing to the total.
			if (usedper == 100) {
				anyFull = true;
				continue;
			}
			// free is (100 - usedper)% of the total, so total = free * 100 / (100 - usedper); for
			// free 20 and 80% used, that is 2000 / 20 = 100.
			double total = (free * 100) / (100 - usedper);
			double used = ((usedper) * total) / 100;
			totalspace += total;
			usedspace += used;
		}
		// When every drive is full, there is no total to divide by, so the result is set to 100.
		if (totalspace == 0 && anyFull)
			return 100;
		// With no drives at all, 0/0 gives NaN, and casting NaN to int gives 0 in Java. The cast
		// truncates, so 64.9 becomes 64.
		return (int) ((usedspace / totalspace) * 100);
	}

    /**
     * Parses eleven spool values, applies thresholds on the parent resource, and inserts one
     * AM_SAP_SpoolInfo row. Returns with nothing stored when getSpoolInfo yields null.
     */
    private void handleSpoolInfo(CCMSQueryHandler h,int resid,String hostname,long coltime,ArrayList attrs){
        Properties p = getSpoolInfo(h,hostname);
        if(p==null)
            return;

        if(debug)
        System.out.println("SAPDataCollector : Spool information "+p);

        AMThresholdApplier apply = new AMThresholdApplier();
        // There are no "null" checks here: a missing value reaches parseDouble as the text "null"
        // and throws out of this method, so getCollectedData's catch drops the whole spool row.
        int serviceqpriv = (int)Double.parseDouble(p.getProperty("SERVICEQUEUEPRIV"));
        if(attrs.contains("3740"))
        apply.applyThreshold(resid,3740,serviceqpriv,coltime);

        int serviceqpages = (int)Double.parseDouble(p.getProperty("SERVICEQUEUEPAGES"));
        if(attrs.contains("3741"))
        apply.applyThreshold(resid,3741,serviceqpages,coltime);

        int ended = (int)Double.parseDouble(p.getProperty("ENDEDWPSPO"));
        if(attrs.contains("3742"))
        apply.applyThreshold(resid,3742,ended,coltime);

        // Device cache used is the only spool value kept as a double; it is bound with setDouble
        // at position 10.
        double cacheused = Double.parseDouble(p.getProperty("DEVICECACHEUSED"));
        if(attrs.contains("3743"))
        apply.applyThreshold(resid,3743,cacheused,coltime);

        int hostspoollistused = (int)Double.parseDouble(p.getProperty("HOSTSPOOLLISTUSED"));
        if(attrs.contains("3744"))
        apply.applyThreshold(resid,3744,hostspoollistused,coltime);

        int count = (int)Double.parseDouble(p.getProperty("NUMBEROFWPSPO"));
        if(attrs.contains("3745"))
        apply.applyThreshold(resid,3745,count,coltime);

        int errors = (int)Double.parseDouble(p.getProperty("ERRORSINWPSPO"));
        if(attrs.contains("3746"))
        apply.applyThreshold(resid,3746,errors,coltime);

        int qlength = (int)Double.parseDouble(p.getProperty("QUEUELENGTH"));
        if(attrs.contains("3747"))
        apply.applyThreshold(resid,3747,qlength,coltime);

        int cachefixed = (int)Double.parseDouble(p.getProperty("DEVICECACHEFIXED"));
        if(attrs.contains("3748"))
        apply.applyThreshold(resid,3748,cachefixed,coltime);

        int util = (int)Double.parseDouble(p.getProperty("UTILIZATION"));
        if(attrs.contains("3749"))
        apply.applyThreshold(resid,3749,util,coltime);

        int serviceq = (int)Double.parseDouble(p.getProperty("SERVICEQUEUE"));
        if(attrs.contains("3750"))
        apply.applyThreshold(resid,3750,serviceq,coltime);

        // Bind positions follow the AM_SAP_SpoolInfo column list in initialize, starting with
        // UTILIZATION at position 2.
        PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(spinfoid);

        PreparedStatement ps = psw.getPreparedStatement();
        try{
            ps.setInt(1,resid);
            ps.setInt(2,util);
            ps.setInt(3,count);
            ps.setInt(4,errors);
            ps.setInt(5,ended);
            ps.setInt(6,qlength);
            ps.setInt(7,serviceq);
            ps.setInt(8,serviceqpriv);
            ps.setInt(9,serviceqpages);
            ps.setDouble(10,cacheused);
            ps.setInt(11,cachefixed);
            ps.setInt(12,hostspoollistused);
            ps.setLong(13,coltime);
            ps.executeUpdate();
        }catch(Exception e){e.printStackTrace();}finally{
            AMConnectionPool.returnPreparedStatement(psw);
        }
    }

    /**
     * Reads the Spool System monitor and flattens this server's "SpoolService" sub-map into
     * column-named Properties. ErrorFreqInWpSPO is requested but never copied into the result.
     * Returns null when the host is missing or a lookup throws.
     */
    private Properties getSpoolInfo(CCMSQueryHandler handler,String hostname){
        try{
            String[] spoolinfo = new String[]{
                                                "Utilisation", "NumberOfWpSPO", "ErrorsInWpSPO",
                                                "ErrorFreqInWpSPO", "EndedWpSPO", "QueueLength",
                                                "ServiceQueue", "ServiceQueuePriv", "ServiceQueuePages",
                                                "DeviceCacheUsed", "DeviceCacheFixed",
                                                "HostspoolListUsed" };
            HashMap spoolMap = handler.getPerfValue("SAP CCMS Monitor Templates","Spool System",spoolinfo);
            HashMap hostdata = (HashMap)getHostData(spoolMap,hostname);
            if(hostdata == null)
                return null;
            HashMap spdata = (HashMap)hostdata.get("SpoolService");
            Properties p = new Properties();
            p.setProperty("UTILIZATION",String.valueOf(spdata.get("Utilisation")));
            p.setProperty("NUMBEROFWPSPO",String.valueOf(spdata.get("NumberOfWpSPO")));
            p.setProperty("ERRORSINWPSPO",String.valueOf(spdata.get("ErrorsInWpSPO")));
            p.setProperty("ENDEDWPSPO",String.valueOf(spdata.get("EndedWpSPO")));
            p.setProperty("QUEUELENGTH",String.valueOf(spdata.get("QueueLength")));
            p.setProperty("SERVICEQUEUE",String.valueOf(spdata.get("ServiceQueue")));
            p.setProperty("SERVICEQUEUEPRIV",String.valueOf(spdata.get("ServiceQueuePriv")));
            p.setProperty("SERVICEQUEUEPAGES",String.valueOf(spdata.get("ServiceQueuePages")));
            p.setProperty("DEVICECACHEUSED",String.valueOf(spdata.get("DeviceCacheUsed")));
            p.setProperty("DEVICECACHEFIXED",String.valueOf(spdata.get("DeviceCacheFixed")));
            p.setProperty("HOSTSPOOLLISTUSED",String.valueOf(spdata.get("HostspoolListUsed")));

            return p;
        }catch(Exception e){e.printStackTrace();}
        return null;
    }

    /**
     * Replaces the stored alerts for the resource with the current set, minus those older than
     * installtime. It then applies the threshold for 3799 using the worst remaining alert value
     * and a combined message. If fetching alerts failed, it returns before the delete, so the
     * previous rows are kept.
     */
    private void handleAlerts(CCMSQueryHandler h,int resid,long coltime){
        ArrayList alerts = getAlerts(h);
        if(alerts==null)
            return;
        if(debug)
        System.out.println("SAPDataCollector : Total alerts = "+alerts.size());
        // The delete runs before the inserts, so AM_SAP_Alerts only ever holds the latest poll's
        // alerts; if the delete fails, the new rows are still inserted next to the old ones.
        try{
            AMConnectionPool.executeUpdateStmt("delete from AM_SAP_Alerts where resourceid="+resid);
        }catch(SQLException e){e.printStackTrace();}
        PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(alertsid);

        PreparedStatement ps = psw.getPreparedStatement();
        try{
                // Loops over a copy so that removing entries from alerts does not shift the
                // indexes being visited.
                ArrayList alertsCopy = (ArrayList)alerts.clone();
                int size = alertsCopy.size();
                for(int i = 0;i<size;i++){
                    HashMap alert = (HashMap)alertsCopy.get(i);
                    Calendar d_cal = new GregorianCalendar();
                    Calendar t_cal = new GregorianCalendar();
                    long d = ((Date)alert.get("ALERTDATE")).getTime();
                    long t = ((Date)alert.get("ALERTTIME")).getTime();
                    d_cal.setTimeInMillis(d);
                    t_cal.setTimeInMillis(t);
                    // The alert's date and time arrive as separate Dates, so the hour and minute
                    // of the time are moved onto the date to get one timestamp. Seconds and
                    // milliseconds are left as they were in the date value.
                    d_cal.set(Calendar.HOUR_OF_DAY,t_cal.get(Calendar.HOUR_OF_DAY));
                    d_cal.set(Calendar.MINUTE,t_cal.get(Calendar.MINUTE));
                    // installtime is in milliseconds, matching getTimeInMillis; with installtime
                    // 0, nothing is removed.
                    if(d_cal.getTimeInMillis()<installtime){
                        // Ignoring Alerts that occurred before manager installation.
                        alerts.remove(alertsCopy.get(i));
                    }
                }
                // The insert loop runs over the filtered list, so IDs run without gaps from 1.
                int size1 = alerts.size();
                for(int i = 0;i<size1;i++){
                HashMap alert = (HashMap)alerts.get(i);
                ps.setInt(1,resid);
                ps.setString(2,(String)alert.get("ALSYSID"));
                ps.setString(3,(String)alert.get("MSEGNAME"));
                ps.setString(4,(String)alert.get("ALUNIQNUM"));
                ps.setString(5,(String)alert.get("ALINDEX"));
                ps.setLong(6,((Date)alert.get("ALERTDATE")).getTime());
                ps.setLong(7,((Date)alert.get("ALERTTIME")).getTime());
                ps.setString(8,(String)alert.get("DUMMYALIGN"));
                ps.setString(9,(String)alert.get("SHORTNAME"));
                ps.setString(10,(String)alert.get("OBJECTNAME"));
                ps.setInt(11,(Integer)alert.get("ALSTATUS"));
                // The alert's VALUE entry fills the COLOUR column; the same VALUE is what
                // getSeverityAndMessage ranks.
                ps.setInt(12,(Integer)alert.get("VALUE"));
                ps.setInt(13,(Integer)alert.get("SEVERITY"));
                ps.setString(14,(String)alert.get("MSG"));
                ps.setLong(15,coltime);
                // The ID is the alert's 1-based position in this batch, so it restarts at 1 on
                // every poll.
                ps.setLong(16,i+1);
                ps.addBatch();

            }
                System.out.println("SAPDataCollector : Before inserting alerts");
            // executeBatch is skipped for an empty list, but the severity step below still runs,
            // so an empty list yields severity 5 and the no-errors message.
            if(alerts.size()>0)
                ps.executeBatch();

                System.out.println("SAPDataCollector : After inserting alerts");

            // Thresholding uses only the filtered alerts, so alerts removed by the install-time
            // check do not raise the severity.
            AMThresholdApplier apply = new AMThresholdApplier();
            HashMap map = getSeverityAndMessage(alerts);
            int sev = Integer.parseInt((String)map.get("severity"));
            String message = (String)map.get("message");
            apply.applyThreshold(resid,3799,sev,coltime,message);

        }catch(Exception e){e.printStackTrace();}finally{
            AMConnectionPool.returnPreparedStatement(psw);
        }

    }

    /**
     * Fetches alerts of the configured types from the "Entire System" monitor as a list of maps.
     * Returns null on any exception, which tells handleAlerts to leave the stored alerts as they
     * are.
     */
    private ArrayList getAlerts(CCMSQueryHandler handler){
        try{
            String [] alertinfo = AMAutomaticPortChanger.getSAPAlertTypes();
            ArrayList alerts = handler.getAlerts("SAP CCMS Monitor Templates","Entire System",alertinfo);
            return alerts;
        }catch(Exception e){e.printStackTrace();}
        return null;
    }

    /**
     * Returns a map holding the "severity" string and an HTML "message". The highest alert VALUE
     * is mapped to a severity: 0 or 1 gives "5", 2 gives "4", and anything else gives "1". For
     * example, values 1, 3 and 2 give a maximum of 3 and severity "1".
     */
    private HashMap getSeverityAndMessage(ArrayList alerts){
        HashMap map = new HashMap();
        StringBuffer message = new StringBuffer();
        int toret = 0;
        // An empty list leaves toret at 0, which maps to severity "5" along with this message.
        if(alerts.size()==0)
            message.append(FormatUtil.getString("No system errors")).append("<br>");
        int size = alerts.size();
        for(int i=0;i<size;i++){
            HashMap alert = (HashMap)alerts.get(i);
            int sev = (Integer)alert.get("VALUE");
            // The toret==0 test makes the first alert's value the starting maximum, even when that
            // value is 0 or negative.
            if((toret==0) || (sev>toret))
                toret = sev;
            String msg = (String)alert.get("MSG");
            // The first alert's message comes after a heading and a blank line; each later one
            // goes on its own line after a <br>.
            if(i==0)
            message.append(FormatUtil.getString("System error occurred")+".<br><br>").append(msg);
            else
            message.append("<br>").append(msg);
        }
        if((toret==1) || (toret==0))
            map.put("severity","5");
        else if(toret==2)
            map.put("severity","4");
        else
            map.put("severity","1");

        map.put("message",message.toString());

        return map;
    }

    /**
     * Returns the entry of data whose key names this server, or null if no key matches. HashMap
     * order is unspecified, so when several keys match, which one wins is not fixed. It never
     * returns an entry for a null map, because data.keySet() is called outside the try.
     */
    private HashMap getHostData(HashMap data,String hostname){
        Iterator iter = data.keySet().iterator();
        try{
            while(iter.hasNext()){
                String key = (String)iter.next();
                // A key matches on case-insensitive equality, when it appears anywhere in the
                // upper-cased host name, or when it equals a DNS form of the host. For example,
                // the key "hosta" matches the host "HOSTA.DOMAIN" through the substring test.
                if(key.equalsIgnoreCase(hostname) || (hostname.toUpperCase().indexOf(key.toUpperCase()) !=-1) || resolvesTo(key,hostname)){
                    return (HashMap)data.get(key);
                }
            }
                    // The log line resolves the host three more times; if resolution fails, the
                    // catch below logs that instead, and null is still returned.
                    System.out.println("SAPDataCollector : Host information not found for server "+hostname+" ( Canonical Host Name : "+InetAddress.getByName(hostname).getCanonicalHostName()+" - Host Name : "+InetAddress.getByName(hostname).getHostName()+" - Ip : "+InetAddress.getByName(hostname).getHostAddress()+") in data : "+data);
            }catch(Exception e){System.out.println("SAPDataCollector : Error occured in obtaining host information for server "+hostname+". Error : "+e.getMessage());e.printStackTrace();}
            return null;
    }
    /**
     * Resolves hostname and compares key, ignoring case, against its canonical name, IP address
     * and host name. Returns false when resolution throws. It resolves again on each call, once
     * per key checked.
     */
    private boolean resolvesTo(String key,String hostname){
        try{
            InetAddress addr = InetAddress.getByName(hostname);
            return key.equalsIgnoreCase(addr.getCanonicalHostName()) || key.equalsIgnoreCase(addr.getHostAddress()) || key.equalsIgnoreCase(addr.getHostName());
        }catch(Exception e){return false;}
    }
    /**
     * Closes through AMConnectionPool.closeStatement, the same call getConnProps makes directly.
     */
    private void closeResultSet(ResultSet rs){
        AMConnectionPool.closeStatement(rs);
    }

}
