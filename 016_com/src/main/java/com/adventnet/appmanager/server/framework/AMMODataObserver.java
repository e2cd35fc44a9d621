/*
 * Mirrors each object that the topology reports as newly added into the AM_ManagedObject table,
 * then sets up its dependencies, thresholds, side-table rows and data collection. The update
 * handler skips objects already recorded under the same name and type, and also Port and Switch
 * objects. It then creates the row through the DAO, hands the topology object to a user-class
 * status poller and, on a dedicated MSP probe, maps the new resource under the site. Type-string
 * checks decide which parent ids get dependent attributes, which tables get seed rows and whether
 * a default screen is built. Last, a background DataCollectionStarter thread checks authentication
 * and schedules collection. The topology handle that register stores is shared by update and the
 * starter.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.CAMServerDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.framework.statuspoll.ApplicationStatusPoller;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoActionListener;
import com.adventnet.nms.topodb.TopoNotificationEvent;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Topology listener whose single field, the topology API handle, is filled by register and then
 * read by both the event handler and the inner collection starter.
 */
public class AMMODataObserver implements TopoActionListener {
    /**
     * Null until register succeeds; update writes the changed object back to the topology only
     * when this is set.
     */
    private TopoAPI tapi = null;

    public AMMODataObserver() {
    }

    /**
     * Looks up the topology API through NmsUtil and subscribes this listener. The while loop
     * repeats the lookup with no pause until a non-null handle comes back, so the call blocks
     * until the API is available. Returns true after registering and false if the lookup or
     * register throws; the exception is printed, not rethrown.
     */
    public boolean register() {
        boolean registered = false;
        try{

        while(tapi == null){
            tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
        }

        if(tapi != null){
            tapi.register(this);
            registered = true;
            }
        }
        catch(Exception exp){
            exp.printStackTrace();
            }
        return registered;
        }

    /**
     * Acts only on events whose update type is exactly "Added"; a null event or any other type
     * does nothing. Any exception in the steps below is printed and ends the remaining steps, and
     * work already done, such as the DAO row, stays in place.
     */
    public void update(TopoNotificationEvent evt) throws RemoteException{
        if((evt != null) && (evt.getUpdateType().equals("Added"))) {
            ManagedObject obj = evt.getNewManagedObject();
            try {
                // before adding the managed object to AM_ManagedObject check whether the object with the same name and type is present or not
                if(isManagedObjectPresent(obj.getName(), obj.getType())){
                    return;
                    }
                // Port and Switch objects are never mirrored; this test comes after the presence
                // query, so they still cost one lookup.
                if(obj.getType().equals("Port") || obj.getType().equals("Switch")) return;
                AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
                AMManagedObject ammo = new AMManagedObject();
                ammo.setRESOURCENAME(obj.getName());
                ammo.setType(obj.getType());
                ammo.setDISPLAYNAME(obj.getDisplayName());
                ammo.setDESCRIPTION("Network Resource");
                // Every later step keys its rows and links on ammo.getRESOURCEID(), read from ammo
                // after this create call.
                dao.create(ammo);
                // Turns off the topology's built-in status polling and points the object at the
                // user-class poller with tester "usertest"; these settings reach the topology
                // store only through the updateObject call below.
                obj.setStatusPollEnabled(false);
                obj.setTester("usertest");
                obj.setUClass("com.adventnet.appmanager.server.framework.statuspoll.ApplicationStatusPoller");
                if(tapi!=null){
                    try{
                        // A failure to write the object back is printed and does not stop the
                        // database work that follows.
                        tapi.updateObject(obj, true, false);
                        }catch(Exception e) {
                        e.printStackTrace();
                        }
                    }
                // Only in the MSP edition on a dedicated, non-shared probe is the new monitor
                // placed under the site id from DBUtil.getSiteID(). Failures in this block are
                // logged and the rest of update still runs.
                if(EnterpriseUtil.isIt360MSPEdition() && !DBUtil.isSharedProbe()){
                    AMLog.debug("MSP Edition - Dedicated Probe- Hence Monitor will be associated with the site(only one site will be avalilabe in case of Dedicated probe)");
                    try{
                        int monitorID = ammo.getRESOURCEID();
                        String siteID = DBUtil.getSiteID();
                        // A one-element array, so the mapping call below writes at most one
                        // parent-child row.
                        String [] resources = {String.valueOf(monitorID)};
                        // Passing a non-null vector makes updateManagedApplicationResources
                        // collect its insert statements here instead of writing them to the query
                        // file itself.
                        Vector forUpdate = new Vector();
                        // The method returns 1 on success and -404 on failure; anything else is
                        // turned into an exception so the failure message below is logged.
                        if(updateManagedApplicationResources(siteID, "xyz", resources, forUpdate) != 1){
                            throw new Exception("Association with site "+siteID+" returned a failure code");
                        }
                        // The collected statements are written to the query file only after the
                        // mapping reported success, one call per statement.
                        if(forUpdate != null){
                            for(int k = 0; k < forUpdate.size(); k++){
                                EnterpriseUtil.addUpdateQueryToFile(forUpdate.get(k)+"");
                            }
                        }
                        AMLog.debug("["+monitorID+" - "+obj.getName()+" is associated with"+siteID+"]");
                    }catch(Exception ex){
                        AMLog.debug("MSP Edition - Dedicated Probe- Failure during association");
                        ex.printStackTrace();
                    }
                }
                // One adder instance serves the node migration and every dependency group below.
                AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
                // For these host type names, an earlier record of the same host stored with type
                // "Node" is replaced: its dependency links move to the new resource and its row is
                // deleted. This list is narrower than the host list used further down, which also
                // has "Node" and several newer operating system names.
                if(obj.getType().equals("snmp-node") || obj.getType().equals("WindowsNT") || obj.getType().equals("WindowsNT_Server") || obj.getType().equals("Windows95") || obj.getType().equals("Windows 2000") || obj.getType().equals("SUN") || obj.getType().equals(" SUN PC") || obj.getType().equals("Linux") || obj.getType().equals("Novell")) {
                    // Returns "nodeid" only when a Node row with this name exists, plus
                    // "resourcesid", the ids of services that target this host; the call sleeps
                    // two seconds inside.
                    Hashtable olddetails = getDependantResources(obj.getName());
                    // delete the entry in the table with the id specified.
                    String nodeid = (String)olddetails.get("nodeid");
                    // No old Node row means there is nothing to migrate, and the new resource
                    // keeps only the links added below.
                    if(nodeid != null){
                        adder.deleteInterDependantAttributes(Integer.parseInt(nodeid));
                        // Each listed service is a parent of the old node. Example: with nodeid
                        // 10, new id 25 and services [31, 32], the pairs (31,10) and (32,10) are
                        // deleted and (31,25) and (32,25) are added.
                        Vector resources = (Vector)olddetails.get("resourcesid");
                        if(resources.size() == 0) {
                            AMLog.debug("No dependents for " + nodeid);
                        }
                        else {
                            for(int i = 0; i < resources.size();i++) {
                                String parentid = (String)resources.get(i);
                                adder.deleteDependantAttributes(Integer.parseInt(parentid), Integer.parseInt(nodeid));
                                adder.addDependentAttributes(Integer.parseInt(parentid), ammo.getRESOURCEID());
                            }
                        }
                        // The old Node row is removed only after its links have been moved to the
                        // new resource.
                        deleteAMMO(nodeid);
                        }
                    }

                // Runs for every added object, whether or not an old node was migrated.
                adder.addInterDependentAttributes(ammo.getRESOURCEID());

                // Application-server types depend on parent 1; Tomcat and WebSphere servers first
                // get seed rows in their own tables.
                if(obj.getType().equals("Tomcat-server") || obj.getType().equals("JBOSS-server") || obj.getType().equals("WEBLOGIC-server") || obj.getType().equals("WebSphere-server") || obj.getType().equals("ORACLE-APP-server") || obj.getType().equals(".Net")){
                    if(obj.getType().equals("Tomcat-server")){
                        // A missing sslenabled user property is stored as "false".
                        String sslenabled = obj.getUserProperty("sslenabled");
                        if(sslenabled == null) {
                            sslenabled = "false";
                            }
                        try{
                            AMConnectionPool.getInstance();
                            // The value passes through escapeSql so quotes inside it stay within
                            // the quoted SQL literal.
                            AMConnectionPool.executeUpdateStmt("insert into AM_TOMCATINFO (RESOURCEID,SSLENABLED) values("+ammo.getRESOURCEID()+",'"+escapeSql(sslenabled)+"')");
                        }catch(SQLException se){
                            se.printStackTrace();
                            }
                        }
                    if(obj.getType().equals("WebSphere-server")) {
                        // Only WebSphere servers that did not come from host discovery get a
                        // deployment row. The cast requires an InetService; a ClassCastException
                        // or SQL error is printed and the method goes on to the next insert.
                        if(obj.getUserProperty("fromhostdiscovery") == null) {
                                    try{
                                        InetService is = (InetService)obj;
                                        AMConnectionPool.getInstance();
                                        // Stores the target address with the literal values 'BASE'
                                        // and 8880.
                                        AMConnectionPool.executeUpdateStmt("insert into AM_WAS_DEPLOYMENT values("+ammo.getRESOURCEID()+",'BASE','"+escapeSql(is.getTargetAddress())+"',8880)");
                                    }catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                }

                        try{
                            AMConnectionPool.getInstance();
                            // Seeds one row for attribute 526 with duration -1, with min, max,
                            // total and count all 1, stamped with the current time in
                            // milliseconds.
                            AMConnectionPool.executeUpdateStmt("insert into AM_MinMaxAvgData (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID,MINVALUE,MAXVALUE,TOTAL,TOTALCOUNT) values ("+System.currentTimeMillis()+","+ammo.getRESOURCEID()+","+-1+","+526+","+1+","+1+","+1+","+1+")");
                            }catch (Exception e) {
                                e.printStackTrace();
                                }
                    }
                    // Makes the new resource a dependent of resource 1. The groups below do the
                    // same with fixed ids 2 to 6 and then with ids read from AMServerFramework
                    // fields. A type can fall in several groups: "MAIL-server" gets parent 4 and
                    // also mailserverresourceid.
                    adder.addDependentAttributes(1,ammo.getRESOURCEID());
                    }
                // Database server types depend on parent 2.
                if(obj.getType().equals("MYSQL-DB-server") ||  obj.getType().equals("ORACLE-DB-server") || obj.getType().equals("MSSQL-DB-server") || obj.getType().equals("SYBASE-DB-server") || obj.getType().equals("DB2-server")){
                    adder.addDependentAttributes(2, ammo.getRESOURCEID());
                    }

                // Host types depend on parent 3; unlike the migration list above, this one
                // includes "Node" and the newer Windows, AIX, HP, FreeBSD and Mac OS names.
                if(obj.getType().equals("snmp-node") || obj.getType().equals("WindowsNT") || obj.getType().equals("WindowsNT_Server") || obj.getType().equals("Windows95") || obj.getType().equals("Windows 2000") || obj.getType().equals("SUN") || obj.getType().equals(" SUN PC") || obj.getType().equals("Linux") || obj.getType().equals("Node") || obj.getType().equals("Windows 2003") || obj.getType().equals("Windows XP") || obj.getType().equals("Windows Vista") || obj.getType().equals("Windows 2008") || obj.getType().equals("Windows 7") || obj.getType().equals("AIX") || obj.getType().equals("AS400/iSeries") || obj.getType().equals("HP-UX") || obj.getType().equals("HP-TRU64") || obj.getType().equals("FreeBSD") || obj.getType().equals("Mac OS") || obj.getType().equals("Novell")) {
                    adder.addDependentAttributes(3, ammo.getRESOURCEID());
                    }
                // Protocol and mail-style services depend on parent 4.
                if(obj.getType().equals("RMI") || obj.getType().equals("SNMP") || obj.getType().equals("JMX1.2-MX4J-RMI") || obj.getType().equals("MAIL-server") || obj.getType().equals("Port-Test") || obj.getType().equals("Exchange-server") || obj.getType().equals("TELNET")){
                    adder.addDependentAttributes(4, ammo.getRESOURCEID());
                    }
                // Web and URL monitor types depend on parent 5.
                if(obj.getType().equals("UrlMonitor") || obj.getType().equals("UrlSeq") || obj.getType().equals("RBM") || obj.getType().equals("IIS") || obj.getType().equals("Apache-server") || obj.getType().equals("PHP") || obj.getType().equals("WEB-server") || obj.getType().equals("IIS-server")){
                    adder.addDependentAttributes(5, ammo.getRESOURCEID());
                    }
                if(obj.getType().equals("Custom-Application")) {
                    adder.addDependentAttributes(6, ammo.getRESOURCEID());
                    }
                // From here on the parent ids are held in static AMServerFramework fields rather
                // than fixed numbers.
                if(obj.getType().equals("WTA") || obj.getType().equals("JDK1.5")){
                    adder.addDependentAttributes(AMServerFramework.tmresourceid,ammo.getRESOURCEID());
                    }
                if(obj.getType().equals("SAP")){
                    adder.addDependentAttributes(AMServerFramework.erpresourceid,ammo.getRESOURCEID());
                    }
                if(obj.getType().equals("MAIL-server") || obj.getType().equals("Exchange-server")){
                    adder.addDependentAttributes(AMServerFramework.mailserverresourceid,ammo.getRESOURCEID());
                    }
                if(obj.getType().equals("WEBLOGIC-Integration")){
                    adder.addDependentAttributes(AMServerFramework.momresourceid,ammo.getRESOURCEID());
                    }
                // Runs for every type once its dependencies are in place.
                AMPredefinedThresholdConfiguration.updateThreshold(ammo.getRESOURCEID());
                // Only these types get a default screen; any other type skips this step.
                if(obj.getType().equals("RMI") || obj.getType().equals("JMX1.2-MX4J-RMI") || obj.getType().equals("SNMP") || obj.getType().equals("snmp-node") || obj.getType().equals("WindowsNT") || obj.getType().equals("WindowsNT_Server") || obj.getType().equals("Windows95") || obj.getType().equals("Windows 2000") || obj.getType().equals("SUN") || obj.getType().equals(" SUN PC") || obj.getType().equals("Linux") || obj.getType().equals("Node") || obj.getType().equals("JBOSS-server") || obj.getType().equals("WEBLOGIC-server") || obj.getType().equals("WebSphere-server") || obj.getType().equals("WEBLOGIC-Integration")){

                    CAMServerDBUtil.createDefaultScreenForResource(ammo.getRESOURCEID());

                    }

                // A null fromhostdiscovery property means the object did not come through host
                // discovery; only then, and never for "JBOSS-server", does collection start here.
                String fromhostdiscovery = obj.getUserProperty("fromhostdiscovery");
                if((fromhostdiscovery==null) && (!obj.getType().equals("JBOSS-server"))){



                    // Collection runs on a new thread, one per added object, so the topology
                    // callback returns without waiting on authentication checks.
                    DataCollectionStarter dcstarter = new DataCollectionStarter(obj,ammo.getRESOURCEID());
                    Thread t = new Thread(dcstarter,"DataCollectionStarter");
                    t.start();
                    }
                }catch(Exception ee) {
                    // Errors are only printed; the event is not retried.
                    ee.printStackTrace();
                    }
                }
        }

    /*
     * Data collection starter start here
     */

    class DataCollectionStarter implements Runnable{

        /**
         * Topology object and new resource id, captured at construction and handed by run to
         * checkAndStartDataCollection.
         */
        private ManagedObject obj = null;
        int resourceid = -1;
        DataCollectionStarter(ManagedObject mo, int resid){
            obj = mo;
            resourceid = resid;
        }
        /**
         * Chooses a collection controller by type string, fills connection properties and
         * schedules collection only when CheckAuthentication reports "passed". Returns the
         * properties used on success, the JBoss handler result, or an empty Properties; run
         * ignores the value. A type that matches no branch ends with an empty result.
         */
        private final Properties checkAndStartDataCollection(ManagedObject obj,int resourceid) {
                    InetService iservice = null;
                    // iservice stays null for objects that are not InetService; the service
                    // branches below read from it, so they rely on the object being an
                    // InetService.
                    if(obj instanceof InetService) {
                    iservice = (InetService)obj;
                    }
                    String type = obj.getType();
                    // dcprop is passed into each template lookup; nothing here reads it back
                    // afterwards.
                    Properties dcprop = new Properties();
                    // Host types get SNMP-mode host collection with the fixed guest credentials
                    // and a pollinterval of 600; the branch returns an empty result whether or not
                    // scheduling happened.
                    if(obj.getType().equals("WindowsNT") || obj.getType().equals("WindowsNT_Server") || obj.getType().equals("Windows95") || obj.getType().equals("Windows 2000") || obj.getType().equals("SUN") || obj.getType().equals("SUN PC") || obj.getType().equals("Linux") || obj.getType().equals("Windows 2003") || obj.getType().equals("Windows XP") || obj.getType().equals("Windows Vista") || obj.getType().equals("Windows 2008") || obj.getType().equals("Windows 7"))  {
                        // The cast requires a Node, because the SNMP port and community below come
                        // from the Node record.
                        Node node = (Node)obj;
                        Properties p = new Properties();
                        p.setProperty("HOST",obj.getName());
                        p.setProperty("name",obj.getName());
                        p.setProperty("id",resourceid+"");
                        p.setProperty("username","guest");
                        p.setProperty("password","guest");
                        // Maps the type to an os value: both SUN names give "SUN", Windows95 is
                        // grouped with "Windows 2000", both NT names give "WindowsNT", and the
                        // others keep their own name. The final else returns empty without trying
                        // to collect.
                        if(obj.getType().equals("SUN") || obj.getType().equals("SUN PC")){
                            p.setProperty("os","SUN");
                            }
                        else if(obj.getType().equals("Windows95") || obj.getType().equals("Windows 2000")){
                            p.setProperty("os","Windows 2000");
                            }
                        else if(obj.getType().equals("Windows 2003")){
                            p.setProperty("os","Windows 2003");
                            }
                        else if(obj.getType().equals("Windows XP")) {
                            p.setProperty("os","Windows XP");
                            }
                        else if(obj.getType().equals("Windows Vista")) {
                            p.setProperty("os","Windows Vista");
                            }
                        else if(obj.getType().equals("Windows 2008")) {
                            p.setProperty("os","Windows 2008");
                            }
                        else if(obj.getType().equals("Windows 7")) {
                            p.setProperty("os","Windows 7");
                            }
                        else if(obj.getType().equals("WindowsNT") || obj.getType().equals("WindowsNT_Server")){
                            p.setProperty("os","WindowsNT");
                            }
                        else if(obj.getType().equals("Linux")){
                            p.setProperty("os","Linux");
                            }
                        else {
                            return new Properties();
                        }
                        // set the SNMP Details also
                        p.setProperty("MODE","SNMP");
                        p.setProperty("SNMPPORT",node.getSnmpport()+"");
                        p.setProperty("pollinterval","600");
                        p.setProperty("SNMPCOMMUNITY",node.getCommunity());
                        AMLog.debug("SNMP Details for "+obj.getName()+" Is Port "+node.getSnmpport());
                        try{
                            // The controller is loaded by class name at run time and cast to
                            // AMDCInf; a load, cast or authentication error is printed and
                            // collection is not scheduled.
                            AMDCInf amdc = (AMDCInf)Class.forName("com.adventnet.appmanager.server.hostresources.datacollection.ScheduleHostDataCollection").newInstance();
                            Properties authresult = amdc.CheckAuthentication(p);
                            AMLog.debug(authresult);
                            // Scheduling happens only when the authentication property is exactly
                            // "passed".
                            if(authresult.getProperty("authentication").equals("passed")){
                                amdc.ScheduleDataCollection(p);
                                }
                            }
                            catch (Exception e) {
                                                e.printStackTrace();
                                            }
                        return new Properties();
                        }
                    // WEB-server objects are status-polled instead: the attribute ids and resource
                    // id are stored as user properties, the object is written back, and one poll
                    // runs at once through ApplicationStatusPoller.test. This branch does not
                    // return, so it ends at the final empty result.
                    if(type.equals("WEB-server")){
                        obj.setStatusPollEnabled(true);
                        // set the RESPONSETIME attributeID
                        obj.setUserProperty("RESPONSETIMEID","1402");
                        obj.setUserProperty("HEALTHID","1401");
                        obj.setUserProperty("AVAILABILITYID","1400");
                        obj.setUserProperty("RESID",resourceid+"");
                        try{
                            tapi.updateObject(obj,true,false);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        ApplicationStatusPoller poller = new ApplicationStatusPoller();
                        poller.test(obj,tapi);
                        }
                    // JMX, SNMP and RMI services share one controller, with fixed connector path,
                    // timeout and SNMP community values. On success the filled properties are
                    // returned; otherwise control falls through the later type checks, none of
                    // which match these types.
                    if(type.equals("JMX1.2-MX4J-RMI") || type.equals("SNMP") || type.equals("RMI")){
                       Properties p = new Properties();
                       p.setProperty("HOST",iservice.getTargetAddress());
                       p.setProperty("PORT",iservice.getPortNo()+"");
                       p.setProperty("name",iservice.getName());
                       p.setProperty("pollinterval","600");
                       p.setProperty("id",resourceid+"");
                       p.setProperty("resourceType",type);
                       p.setProperty("jndiurl", "/jmxconnector");
                       p.setProperty("timeout", "5");
                       p.setProperty("snmpCommunityString", "public");
                       try{
                            AMDCInf amdc = (AMDCInf)Class.forName("com.adventnet.appmanager.cam.CAMDataCollectionController").newInstance();
                            Properties authresult = amdc.CheckAuthentication(p);
                            if(authresult.getProperty("authentication").equals("passed")){
                                amdc.ScheduleDataCollection(p);
                                return p;
                                }
                            }
                            catch (Exception e) {
                                                e.printStackTrace();
                                            }
                        }
                    // JBoss collection is configured through the handler with empty strings and
                    // interval "600", and its result is returned unchanged.
                    if(type.equals("JBOSS-server")){
                        AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();
                        Properties wpresult = handler.configureResource(resourceid,"","","600");
                        return wpresult;
                        }
                    if(type.equals("MYSQL-DB-server")){
                        // Each database and Tomcat branch reads stored configuration rows for this
                        // resource under a template name, completes each with host, port, name and
                        // interval, and tries them in order. The first row that passes
                        // authentication is scheduled and returned; if none passes, or the list is
                        // null or empty, the result is empty.
                        ArrayList list = DataCollectionDBUtil.getAMResourceConfigDetails(dcprop,resourceid,"MYSQL-TEMPLATE");
                        if(list != null && list.size() > 0){
                            for(int i = 0; i < list.size();i++){
                                Properties p = (Properties)list.get(i);
                                p.setProperty("HOST",iservice.getTargetAddress());
                                p.setProperty("PORT",iservice.getPortNo()+"");
                                p.setProperty("name",iservice.getName());
                                p.setProperty("pollinterval","600");
                                try{
                                    AMDCInf amdc = (AMDCInf)Class.forName("com.adventnet.appmanager.server.mysql.datacollection.ScheduleMySqlDataCollection").newInstance();
                                    Properties authresult = amdc.CheckAuthentication(p);
                                    if(authresult.getProperty("authentication").equals("passed")){
                                        amdc.ScheduleDataCollection(p);
                                        return p;
                                        }
                                 }
                                 catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                               }

                           }
                         return new Properties();
                         }
                    if(type.equals("Tomcat-server")){
                        ArrayList list = DataCollectionDBUtil.getAMResourceConfigDetails(dcprop,resourceid,"TOMCAT-TEMPLATE");
                        // The protocol version is copied into every Tomcat row as "version".
                        String version = iservice.getProtocolVersion();
                        if(list != null && list.size() > 0){
                            for(int i = 0; i < list.size();i++){
                                Properties p = (Properties)list.get(i);
                                p.setProperty("HOST",iservice.getTargetAddress());
                                p.setProperty("PORT",iservice.getPortNo()+"");
                                p.setProperty("name",iservice.getName());
                                p.setProperty("pollinterval","600");
                                p.setProperty("version",version);
                                try{
                                    AMDCInf amdc = (AMDCInf)Class.forName("com.adventnet.appmanager.server.tomcat.datacollection.ScheduleTomcatDataCollection").newInstance();
                                    Properties authresult = amdc.CheckAuthentication(p);
                                    if(authresult.getProperty("authentication").equals("passed")){
                                        amdc.ScheduleDataCollection(p);
                                        return p;
                                        }
                                    }
                                catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                }

                            }
                        return new Properties();
                        }
                        if(type.equals("MSSQL-DB-server")){
                        // Same pattern as the MySQL branch, with the MSSQL template and
                        // controller.
                        ArrayList list = DataCollectionDBUtil.getAMResourceConfigDetails(dcprop,resourceid,"MSSQL-TEMPLATE");
                        if(list != null && list.size() > 0){
                            for(int i = 0; i < list.size();i++){
                                Properties p = (Properties)list.get(i);
                                p.setProperty("HOST",iservice.getTargetAddress());
                                p.setProperty("PORT",iservice.getPortNo()+"");
                                p.setProperty("name",iservice.getName());
                                p.setProperty("pollinterval","600");
                                try{
                                    AMDCInf amdc = (AMDCInf)Class.forName("com.adventnet.appmanager.server.mssql.datacollection.ScheduleMsSQLDataCollection").newInstance();
                                    Properties authresult = amdc.CheckAuthentication(p);
                                    if(authresult.getProperty("authentication").equals("passed")){
                                        amdc.ScheduleDataCollection(p);
                                        return p;
                                        }
                                }
                                catch (Exception e) {
                                        e.printStackTrace();
                                }

                                }

                            }
                        return new Properties();
                        }
                    if(type.equals("SYBASE-DB-server")){
                        // Same pattern again, with the Sybase template and controller.
                        ArrayList list = DataCollectionDBUtil.getAMResourceConfigDetails(dcprop,resourceid,"SYBASE-TEMPLATE");
                        if(list != null && list.size() > 0){
                            for(int i = 0; i < list.size();i++){
                                Properties p = (Properties)list.get(i);
                                p.setProperty("HOST",iservice.getTargetAddress());
                                p.setProperty("PORT",iservice.getPortNo()+"");
                                p.setProperty("name",iservice.getName());
                                p.setProperty("pollinterval","600");
                                try{
                                    AMDCInf amdc = (AMDCInf)Class.forName("com.adventnet.appmanager.server.sybase.datacollection.ScheduleSybaseDataCollection").newInstance();
                                    Properties authresult = amdc.CheckAuthentication(p);
                                    if(authresult.getProperty("authentication").equals("passed")){
                                        amdc.ScheduleDataCollection(p);
                                        return p;
                                        }
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                                }
                           }
                        return new Properties();
                        }
                        if(type.equals("ORACLE-DB-server")){
                            ArrayList list = DataCollectionDBUtil.getAMResourceConfigDetails(dcprop,resourceid,"ORACLE-TEMPLATE");
                            if(list != null && list.size() > 0){
                            for(int i = 0; i < list.size();i++){
                                Properties p = (Properties)list.get(i);
                                p.setProperty("HOST",iservice.getTargetAddress());
                                p.setProperty("PORT",iservice.getPortNo()+"");
                                p.setProperty("name",iservice.getName());
                                // Unlike the other database branches, Oracle rows also get the
                                // resource id as "id".
                                p.setProperty("id",resourceid+"");
                                p.setProperty("pollinterval","600");
                                try{
                                    AMDCInf amdc = (AMDCInf)Class.forName("com.adventnet.appmanager.server.oracle.datacollection.ScheduleOracleDataCollection").newInstance();
                                    Properties authresult = amdc.CheckAuthentication(p);
                                    if(authresult.getProperty("authentication").equals("passed")){
                                        amdc.ScheduleDataCollection(p);
                                        return p;
                                        }
                                 }
                                 catch (Exception e) {
                                        e.printStackTrace();
                                }
                                }
                           }
                            return new Properties();
                        }
                    if(type.equals("DB2-server")){
                        ArrayList list = DataCollectionDBUtil.getAMResourceConfigDetails(dcprop,resourceid,"DB2-TEMPLATE");
                        if(list != null && list.size() > 0){
                            for(int i = 0; i < list.size();i++){
                                Properties p = (Properties)list.get(i);
                                // DB2 uses the target name rather than the target address as HOST.
                                p.setProperty("HOST",iservice.getTargetName());
                                p.setProperty("PORT",iservice.getPortNo()+"");
                                p.setProperty("name",iservice.getName());
                                p.setProperty("pollinterval","600");
                                try{
                                    AMDCInf amdc = (AMDCInf)Class.forName("com.adventnet.appmanager.server.db2.datacollection.ScheduleDB2DataCollection").newInstance();
                                    Properties authresult = amdc.CheckAuthentication(p);
                                    if(authresult.getProperty("authentication").equals("passed")){
                                        amdc.ScheduleDataCollection(p);
                                        return p;
                                        }
                                }
                                catch (Exception e) {
                                        e.printStackTrace();
                                }

                               }

                            }
                        return new Properties();
                        }
                    return new Properties();
                    }

        /**
         * The return value is discarded; caught errors are printed inside the method.
         */
        public void run() {
            checkAndStartDataCollection(obj, resourceid);
            }
    }

    // doubles single quotes so the value can be embedded in a quoted SQL literal
    private static String escapeSql(String value){
        // Example: the text it's becomes it''s, which reads back as it's inside a quoted literal.
        return value == null ? null : value.replace("'", "''");
        }

    /**
     * True when at least one AM_ManagedObject row matches both name and type exactly. A query
     * error is printed and reported as false, so update then goes on to create the row.
     */
    private final boolean isManagedObjectPresent(String name, String type){
        AMConnectionPool.getInstance();
        String query = "select * from AM_ManagedObject where AM_ManagedObject.RESOURCENAME='"+escapeSql(name)+"' and AM_ManagedObject.TYPE='"+escapeSql(type)+"'";
        boolean toReturn = false;
        ResultSet set = null;
        try{
            set = AMConnectionPool.executeQueryStmt(query);
            if(set.next()){
                toReturn = true;
                }
            }
            catch(Exception exp){
                exp.printStackTrace();
                }
            finally{
                try{
                    if(set != null){
                        set.close();
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                        }

                }
        return toReturn;
        }
    /**
     * Builds a table with up to two keys. "nodeid" is the id of the first row with this name and
     * type "Node". "resourcesid" is a Vector of ids of managed objects whose name matches an
     * InetService row whose target name equals this name. A key is absent when its query fails.
     */
    private final Hashtable getDependantResources(String name){
        AMConnectionPool.getInstance();
        String query = "select AM_ManagedObject.RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME='"+escapeSql(name)+"' and AM_ManagedObject.TYPE='Node'";
        ResultSet set = null;
        Hashtable h = new Hashtable();
        try{
            set = AMConnectionPool.executeQueryStmt(query);
            // Only the first matching Node row is used if several exist.
            if(set.next()){
                h.put("nodeid",String.valueOf(set.getInt(1)));
                }
            }catch(Exception e){
                e.printStackTrace();
                }
            finally{
                try{
                    if(set != null){
                        set.close();
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                        }
                }
         //now pick the corresponding resource dependents
         query = "select AM_ManagedObject.RESOURCENAME , AM_ManagedObject.RESOURCEID from AM_ManagedObject , InetService where AM_ManagedObject.RESOURCENAME=InetService.NAME and InetService.TARGETNAME='"+escapeSql(name)+"'";
         ResultSet set1 = null;
         try{
             // Waits two seconds before the service lookup; this runs inside the topology
             // callback, so update is held for that time.
             Thread.sleep(2000);
             set1 = AMConnectionPool.executeQueryStmt(query);
             Vector v = new Vector();
             while(set1.next()) {
                 v.add(String.valueOf(set1.getInt(2)));
                 }
             h.put("resourcesid",v);
             }catch(Exception e) {
                 e.printStackTrace();
                 }
             finally {
                 try{
                     if(set1 != null){
                         set1.close();
                         }
                     }catch(Exception ex) {
                         ex.printStackTrace();
                         }
                 }
        return h;
        }

   /**
    * Deletes the row with this id. The id is placed in the SQL without quotes, so callers pass a
    * number in string form; any error is ignored without a log entry.
    */
   public final void deleteAMMO(String resourceid){
       // now delete the entry from the AMMO also
        AMConnectionPool.getInstance();
        String query = "delete from AM_ManagedObject where AM_ManagedObject.RESOURCEID="+resourceid+"";
        try{
            AMConnectionPool.executeUpdateStmt(query);
        }catch(Exception e){
            ;
        }
    }

   /**
    * Maps each resource id under the parent id applicationname in AM_PARENTCHILDMAPPER, then adds
    * attribute dependencies and runs root-cause analysis for the parent. Returns 1 on success and
    * -404 when anything throws, with the error printed. Both ids are parsed as integers, so
    * non-numeric text ends in -404.
    */
   public int updateManagedApplicationResources(String applicationname, String displayname, String[] resourcesArg,Vector vect) throws SQLException {
            try{
				AMConnectionPool.getInstance();
                Vector resources = new Vector();
                       // Copies the array without duplicates, keeping first-seen order; a null
                       // array gives no resources. Example: {"7","9","7"} becomes [7, 9].
                       for(int i= 0; resourcesArg != null && i < resourcesArg.length;i++)
                          if(resources.contains(resourcesArg[i]));
                          else resources.add(resourcesArg[i]);

                       String query = "";
                       Vector added = new Vector();

                       for(int i = 0; i < resources.size(); i++)
                          {
                               String resource = (String)resources.get(i);

                                // When the parent is a site, a resource that is already under a
                                // site is skipped and left out of "added", so it also gets no
                                // dependency below.
                                if(DBUtil.isSiteId(applicationname) && DBUtil.isChildAlreadyAdded(resource)){
                                    AMLog.debug(resource+"is already added to a Site. So Will not be added again to a different site.");
                                    }else{
                                        // insertParentChildMapper supplies the relationship id.
                                        // The same insert is then rebuilt as text for the query
                                        // file: it is collected in vect for the caller, or written
                                        // at once when vect is null.
                                        long id = DBUtil.insertParentChildMapper(Integer.parseInt(applicationname),Integer.parseInt(resource));
                                        added.add(resource);
                                        query = "insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values( "+id+","+applicationname+","+resource+" )";
                                        if(vect != null) {
                                            vect.add(query);
                                            }
                                        else EnterpriseUtil.addUpdateQueryToFile(query);
                                        }

                          }
				
                       // now add the attributedependency
                       AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
                       // Only resources mapped in this call get a dependency on the parent.
                       for(int i=0;i < resources.size();i++) {
                           if(added.contains(resources.get(i))){
                                adder.addDependentAttributes(Integer.parseInt(applicationname),Integer.parseInt((String)resources.get(i)));
                                }
                          }
                          // now apply the RCA
                          new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname),17,System.currentTimeMillis(),true,true,1);
                          // applyRCA runs twice for the parent, with 17 and then 18, even when no
                          // resource was added.
                          new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname),18,System.currentTimeMillis(),true,false,2);
                          return 1;
            }catch(Exception e) {
                e.printStackTrace();
                vect = null;
                return -404;
                }
       }
   
   /**
    * Reads the AddHostToHA setting from AM_GLOBALCONFIG. The result is true only when the first
    * row's VALUE equals "true" ignoring case; no row or any error gives false.
    */
   private boolean isAddHostToHAEnabled(){
	boolean haEnabled = false;
        ResultSet set = null;
        try{

            AMConnectionPool.getInstance();
            set = AMConnectionPool.executeQueryStmt("select VALUE from AM_GLOBALCONFIG where NAME='AddHostToHA'");
            // first() returns false on an empty result, so the value is read only when a row
            // exists.
            if(set.first() && set.getString(1).equalsIgnoreCase("true")){
                haEnabled = true;
            }
            set.close();

        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
        if(set !=null){
            try{
                set.close();
            }
            catch(Exception ex){}
        }
        }
        return haEnabled;
    }

}
