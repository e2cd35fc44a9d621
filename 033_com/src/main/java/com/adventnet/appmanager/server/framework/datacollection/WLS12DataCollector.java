/*
 * Collects monitoring data from one WebLogic 12 server over a JMX MBeanServerConnection, with
 * getCollectedData as the entry point for each poll. A poll records availability, health and
 * response time, and returns the per-component ApplnData it gathered. It either stops early
 * (maintenance, unmanaged), runs an availability-only probe, or takes the full path. On the full
 * path it reuses a cached connection or builds one through lookUpMBeanServer, then walks the
 * configured components and dispatches each one through invoke to a get*Data reader. The server
 * and resID fields are shared state: getCollectedData sets resID on every call and server on the
 * full path before any reader runs, and the discovery helpers return null while server is null.
 * Query results are mostly unwrapped through getObjectName, and several readers use
 * getAttributesAsMap, which returns null on failure.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.adaptors.clients.ClientRuntimeException;
import com.adventnet.adaptors.clients.jboss.JBossConnectException;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.weblogic.WeblogicUtil;
import com.adventnet.appmanager.server.wlogic.data.EJBCacheData;
import com.adventnet.appmanager.server.wlogic.data.EJBPoolData;
import com.adventnet.appmanager.server.wlogic.data.EJBTxData;
import com.adventnet.appmanager.server.wlogic.data.WLSGCData;
import com.adventnet.appmanager.server.wlogic.data.WLSGCImpact;
import com.adventnet.appmanager.server.wlogic.data.WLSJDBCData;
import com.adventnet.appmanager.server.wlogic.data.WLSJVMData;
import com.adventnet.appmanager.server.wlogic.data.WLSMemPoolData;
import com.adventnet.appmanager.server.wlogic.data.WLSServletData;
import com.adventnet.appmanager.server.wlogic.data.WLSThreadData;
import com.adventnet.appmanager.server.wlogic.data.WLSWebAppData;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.TabularDataSupport;

import org.joor.Reflect;

/**
 * Fields and methods such as errorMessage, the disable*list sets, scheduleDataCollection,
 * processForThreshold, rediscoverWLS and the insertAndProcessThreshold* methods are not declared
 * here, so they come from AMDataCollector.
 */
public class WLS12DataCollector extends AMDataCollector {

    /**
     * The connection every MBean read goes through. getCollectedData replaces it with the cached
     * entry for the resource, and lookUpMBeanServer replaces it again after a fresh connect. Every
     * reader and helper dereferences it, so it must be non-null before they run.
     */
    private MBeanServerConnection server;

    /**
     * Set from the resource config at the start of each getCollectedData call. The readers use it
     * in log text, and getThreadData uses it indirectly through the MO ids, so helper output is
     * tied to the most recent call.
     */
    int resID = -1;

    /**
     * The value stored here is overwritten on the full-collection path of getCollectedData by the
     * cache lookup, before any MBean is read.
     */
    public WLS12DataCollector(MBeanServerConnection mbeanServer) {
        this.server = mbeanServer;
    }

    /**
     * Runs one poll for the resource in collectData. It returns null on the maintenance,
     * unmanaged, availability-only and server-down paths. Otherwise it returns the array built
     * after the component loop, even if a later threshold or JMS step throws. The outer finally
     * records the poll duration for diagnostics whichever path returns.
     */
    public ApplnData[] getCollectedData(CollectData collectData, ManagedObject mobject, String version) {
        ApplnData[] toReturn = null;
        long dcTime = System.currentTimeMillis();
        // Picks what the outer finally does. True, set only for maintenance and unmanaged
        // resources, removes the resource's timing entry. False records the elapsed milliseconds
        // instead.
        boolean removeDcTimeCache = false;
        String componentName = collectData.getComponentName();
        AMAdvancedResourceConfig obj = (AMAdvancedResourceConfig) collectData;
        long pollinterval_mon = collectData.getPollInterval();
        // The next poll time in milliseconds, passed to every updateErrors call. For example, a
        // 300 s interval with dcTime 1,000,000 gives 1,000,000 + 300 × 1000 = 1,300,000.
        long nextpoll = dcTime + pollinterval_mon * 1000;
        String resourceType = obj.getResourceType();
        // This availability id is used only for the maintenance check below. The ids used later
        // come from the managed object or from the availability-only path.
        int temp_availabilityID = 217;
        resID = obj.getResourceID();
        String resourceName = collectData.getResourceName();
        Map<String, List<ApplnData>> collectedMOData = null;
        try {
            collectedMOData = new HashMap<>();
            // During maintenance the poll records an information message, drops the cached
            // connection so a later poll reconnects, and returns null. No availability row is
            // written, because the inner finally is not reached from here.
            if (DataCollectionControllerUtil.underMaintenance(resID, temp_availabilityID, dcTime)) {
                removeDcTimeCache = true;
                Constants.updateErrors(resID, "information", "am.datacollection.maintenance", dcTime, nextpoll, -1,
                        dcTime);
                AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName);
                return toReturn;
            }
            // An unmanaged resource is handled exactly like maintenance: information message,
            // cached connection dropped, null returned.
            if (DataCollectionControllerUtil.isUnManaged(String.valueOf(obj.getResourceID()))) {
                removeDcTimeCache = true;
                Constants.updateErrors(resID, "information", "am.datacollection.unmanaged", dcTime, nextpoll, -1, dcTime);
                AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName);
                return toReturn;
            }

            AMLog.debug(resourceType + " DataCollection : Datacollection started for " + resourceName + " ( port : "
                    + obj.getApplnDiscPort() + " ) server : " + obj.getHostName());
            Hashtable config = obj.getComponentConfigs();
            AMLog.debug(resourceType + " DataCollection : Components to datacollect " + config.size() + " for "
                    + resourceName);
            // Accumulates ApplnData from every component except WLSGC and WLSMEMPOOL; those two
            // are kept apart in collectedMOData.
            Vector result = new Vector();
            // These defaults (unknown health, availability 0, response time -1) are what the inner
            // finally writes when a path returns or throws before changing them.
            int health = -1;
            int availability = 0;
            long responseTime = -1;
            AMThresholdApplier threshold = new AMThresholdApplier();
            int responseTimeID = -1, healthID = -1, availabilityID = -1;
            // When the DC-started flag is 1, the poll is rescheduled at the configured interval.
            // The same value later selects the availability-only path.
            int configured = obj.getDcStarted();
            if (configured == 1) {
                scheduleDataCollection(resID, collectData.getPollInterval(), null);
            }
            String workingdir = null;
            // Both branches compute the same value, the parent directory of AIM_ROOT. It is used
            // only as the path argument of the missing-client-jar message.
            if (System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows")) {
                workingdir = new File(NmsUtil.getAIM_ROOT()).getAbsoluteFile().getParentFile().getAbsolutePath();
            } else {
                workingdir = (new File(NmsUtil.getAIM_ROOT()).getAbsoluteFile()).getParentFile().getAbsolutePath();
            }
            Map<String, Long> childMOmap = null;
            // Child cluster names are looked up only for the WEBLOGIC-server type. For other types
            // childMOmap stays null and is passed as such to the WeblogicUtil cluster helpers.
            if (obj.getResourceType().equals("WEBLOGIC-server")) {
                childMOmap = DBUtil.getChildMOResourceNamesWithResourceId(resID, "WLS-Cluster");
            }
            try {
                try {
                    // The three metric ids come from the managed object's user properties. If
                    // HEALTHID is -1, all three are replaced by the fixed 216/218/217 set. A
                    // missing or non-numeric property makes parseInt throw, which is only logged,
                    // so any id not yet parsed stays -1.
                    if (mobject != null) {
                        responseTimeID = Integer.parseInt(mobject.getUserProperty("RESPONSETIMEID"));
                        healthID = Integer.parseInt(mobject.getUserProperty("HEALTHID"));
                        availabilityID = Integer.parseInt(mobject.getUserProperty("AVAILABILITYID"));
                        if (healthID == -1) {
                            responseTimeID = 216;
                            healthID = 218;
                            availabilityID = 217;
                        }
                    }
                } catch (Exception e) {
                    AMLog.debug(
                            resourceType
                                    + " DataCollection : Error while getting Managed Object properties for " + resourceName + " ( port : "
                                    + obj.getApplnDiscPort() + " ) server : " + obj.getHostName());
                }

                // When full data collection is off, configured is forced to 1, so the poll takes
                // the availability-only branch. The inner finally then skips its row, because that
                // branch writes its own.
                if (!DataCollectionControllerUtil.isFullDataCollection(String.valueOf(obj.getResourceID()))) {
                    configured = 1;  // fetch only availability info when full data collection is disabled
                    AMLog.debug(
                            resourceType
                                    + " DataCollection : Full Data Collection is false for " + resourceName + " ( port : "
                                    + obj.getApplnDiscPort() + " ) server : " + obj.getHostName());
                }
                // The availability-only probe loads the discovery class by name and calls
                // checkResourceType with the socket timeout. The time spent around that call
                // becomes the response time. The metric ids are forced to 216/218/217 here
                // whatever the managed object holds.
                if (configured == 1) {
                    ResourceTypeIfc resTypeIfc = null;
                    DiscoveryInfo discInfo = new DiscoveryInfo();
                    discInfo.setTargetAddress(obj.getHostName());
                    discInfo.setPortNo(obj.getApplnDiscPort());
                    discInfo.setResourceType(obj.getResourceType());
                    String protocolVersion = "";
                    try {
                        // If the protocol version can't be read, an empty string is passed to
                        // discovery instead.
                        protocolVersion = getProtocolVersionforResource(resourceName);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    discInfo.setUserProperty("protocolVersion", protocolVersion);
                    boolean result1 = false;
                    long start = System.currentTimeMillis();
                    try {
                        responseTimeID = 216;
                        healthID = 218;
                        availabilityID = 217;
                        discInfo.setUserProperty("sslenabled", obj.getUserProperty("sslenabled"));
                        resTypeIfc = (ResourceTypeIfc) (Class.forName("com.adventnet.appmanager.server.discovery.wlogic.WebLogicDiscovery")).newInstance();
                        result1 = resTypeIfc.checkResourceType(discInfo, Constants.socketTimeOut);
                    } catch (Exception e) {
                        AMLog.debug(resourceType
                                + " DataCollection : Problem in Data Collection for " + resourceName + " ( port : "
                                + obj.getApplnDiscPort() + " ) server : " + obj.getHostName() + " due to error : " + e.getMessage());
                        e.printStackTrace();
                    }
                    long end = System.currentTimeMillis();
                    // For example, a probe that starts at 10,000 ms and ends at 10,120 ms gives a
                    // response time of 120.
                    long responsetime = end - start;
                    // On success, response time and availability 1 are applied. On failure,
                    // availability 0 is applied to the resource and its child clusters, and the
                    // row records -1 as the response time.
                    if (result1) {
                        threshold.applyThreshold(resID, responseTimeID, responsetime, dcTime);
                        threshold.applyThreshold(resID, availabilityID, 1L, dcTime);
                        availability = 1;
                    } else {
                        threshold.applyThreshold(resID, availabilityID, 0L, dcTime);
                        WeblogicUtil.applyAvailabilityDownThresholdForChildClusters(resID, threshold, dcTime, childMOmap);
                        availability = 0;
                        responsetime = -1;
                    }
                    // Root-cause analysis runs for child MOs outside the health dependency first,
                    // then for the resource itself, whose result becomes health. The cluster
                    // availability and health entries follow, using the same response time.
                    new AMRCAnalyser().applyRCAforChildMOsNotInHealthDependency(resID, healthID, dcTime, null);
                    health = new AMRCAnalyser().applyRCA(resID, healthID, dcTime);
                    WeblogicUtil.addAvailHealthEntryForWeblogicClusters(childMOmap, responsetime, dcTime);
                    try {
                        AMConnectionPool cp = AMConnectionPool.getInstance();
                        // The row holds (resID, availability, health, responsetime, dcTime). An
                        // insert failure is only printed, and the success message below is still
                        // written.
                        cp.executeUpdateStmt("insert into AM_ManagedObjectData values(" + resID + "," + availability + "," + health + "," + responsetime + "," + dcTime + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Constants.updateErrors(resID, "information", "am.datacollection.success", dcTime, nextpoll, -1, dcTime);
                    // Returns null. The outer finally still records the poll duration because
                    // removeDcTimeCache is false.
                    return toReturn;
                }
                // Full path: take the cached connection for this resource name. A null result
                // means there is no live connection and one has to be built.
                server = AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(resourceName);

                if (server == null) {
                    AMLog.debug(resourceType
                            + " DataCollection : Reference for MBean Server is null for " + resourceName + " ( port : "
                            + obj.getApplnDiscPort() + " ) server : " + obj.getHostName()
                            + ". So trying to get new reference for Mbean Server");
                    // A fresh probe through rediscoverWLS. A result of -1 is treated as server
                    // down: availability 0 for the resource and its child clusters, RCA, the
                    // server-down error, then return. The inner finally then inserts a row with
                    // availability 0 when version is non-null.
                    responseTime = rediscoverWLS(obj, dcTime, false);
                    if (responseTime == -1) {
                        try {
                            AMLog.debug(resourceType
                                    + " DataCollection : Weblogic Server is down for resource " + resourceName + " ( port : "
                                    + obj.getApplnDiscPort() + " ) server : " + obj.getHostName());
                            threshold.applyThreshold(resID, availabilityID, 0L, dcTime);
                            WeblogicUtil.applyAvailabilityDownThresholdForChildClusters(resID, threshold, dcTime, childMOmap);
                            new AMRCAnalyser().applyRCAforChildMOsNotInHealthDependency(resID, healthID, dcTime, null);
                            health = new AMRCAnalyser().applyRCA(resID, healthID, dcTime);
                            WeblogicUtil.addAvailHealthEntryForWeblogicClusters(childMOmap, responseTime, dcTime);
                        } catch (Exception exc) {
                            AMLog.debug(resourceType
                                    + " DataCollection : Unable to apply threshold for resource " + resourceName + " ( port : "
                                    + obj.getApplnDiscPort() + " ) server : " + obj.getHostName() + " due to error " + exc.getMessage());
                        }
                        Constants.updateErrors(resID, "error", FormatUtil.getString("am.serverdown"), dcTime, nextpoll, -1, dcTime);
                        return toReturn;
                    } else {
                        // Reachable but not connected: lookUpMBeanServer tries to connect. On
                        // success it sets server; on a known failure it sets errorMessage instead.
                        lookUpMBeanServer(collectData, dcTime, nextpoll);
                        if (server == null) {
                            AMLog.debug(resourceType
                                    + " DataCollection : Unable to get MBean Server Reference for resource " + resourceName
                                    + " ( port : " + obj.getApplnDiscPort() + " ) server :  " + obj.getHostName());
                            rediscoverWLS(obj, dcTime, true);
                            // The error text starts from the generic connect-failure message and
                            // is adjusted from the substrings of errorMessage. Authentication
                            // Failure is appended to it; a denied agent deploy or an unknown host
                            // replaces it.
                            String jarmsg = FormatUtil.getString("jboss.datacollection.failed.reason.3");
                            if (this.errorMessage != null){
                                if(this.errorMessage.indexOf("Authentication Failure") != -1) {
                                    jarmsg = jarmsg + ""+errorMessage ;
                                }
                            }
                            // A connection failure also marks the resource and its child clusters
                            // down and writes the server-down error. The later updateErrors call
                            // with jarmsg still runs afterwards for the same resource.
                            if (this.errorMessage != null) {
                                if(this.errorMessage.indexOf("Connection Failure") != -1) {
                                    threshold.applyThreshold(resID, availabilityID, 0L, dcTime);
                                    WeblogicUtil.applyAvailabilityDownThresholdForChildClusters(resID, threshold, dcTime, childMOmap);
                                    new AMRCAnalyser().applyRCAforChildMOsNotInHealthDependency(resID, healthID, dcTime, null);
                                    health = new AMRCAnalyser().applyRCA(resID, healthID, dcTime);
                                    WeblogicUtil.addAvailHealthEntryForWeblogicClusters(childMOmap, responseTime, dcTime);
                                    Constants.updateErrors(resID, "error", FormatUtil.getString("am.serverdown"), dcTime, nextpoll, -1, dcTime);
                                    AMLog.debug(resourceType + " DataCollection : resource:" + resourceName + " ( port : "+ obj.getApplnDiscPort() + " ) server :  " + obj.getHostName()+" errorMessaage:"+this.errorMessage);
                                }
                            }
                            if (this.errorMessage != null){
                                if(this.errorMessage.indexOf("permission denied to deploy agent") != -1) {
                                    jarmsg = FormatUtil.getString("am.webclient.weblogic.permission.deniedforuser.text");
                                    AMLog.debug(resourceType + " DataCollection : resource:" + resourceName + " ( port : "+ obj.getApplnDiscPort() + " ) server :  " + obj.getHostName()+" errorMessaage:"+this.errorMessage+" jarmsg::"+jarmsg);
                                }
                            }
                            if (this.errorMessage != null){
                                if(this.errorMessage.indexOf("unknown host") != -1) {
                                    jarmsg = FormatUtil.getString("am.webclient.weblogic.unknownhost.text");
                                    AMLog.debug(resourceType + " DataCollection : resource:" + resourceName + " ( port : "+ obj.getApplnDiscPort() + " ) server :  " + obj.getHostName()+" errorMessaage:"+this.errorMessage+" jarmsg::"+jarmsg);
                                }
                            }
                            String[] array =new String[1];
                            array[0]=workingdir;
                            String fs = File.separator;

                            // The two client jars are checked relative to the process working
                            // directory under classes/weblogic/version12. If either is missing,
                            // the missing-jar text is appended, with workingdir followed by
                            // working\classes\weblogic\version12 as its argument.
                            if (!(new File("."+fs+"classes"+fs+"weblogic"+fs+"version12"+fs+"wlclient.jar").exists() && new File("."+fs+"classes"+fs+"weblogic"+fs+"version12"+fs+"wljmxclient.jar").exists())) {
                                array[0]=workingdir+"\\working\\classes\\weblogic\\version12";
                                jarmsg += FormatUtil.getString("weblogicclient10.jar.missing")+ FormatUtil.getString("weblogicclient12.jar.missing1",array);
                            }

                            Constants.updateErrors(resID, "error", jarmsg, dcTime, nextpoll, -1, dcTime);
                            return toReturn;
                        } else {
                            try {
                                AMConnectionPool cp = AMConnectionPool.getInstance();
                                // After a successful connect, the server row is marked RUNNING and
                                // the deployed components are read again through the handler. A
                                // failure here is logged, and collection continues with the new
                                // connection.
                                cp.executeUpdateStmt("update AM_WLS_ServerDetails set STATE='RUNNING' where AM_WLS_ServerDetails.RESID=" + resID);
                                WLS12DataCollectionHandler handler = new WLS12DataCollectionHandler();
                                handler.checkForWeblogicDeployedComponents(resourceName);
                                AMLog.debug(resourceType
                                        + " DataCollection : New Reference for MBean Server obtained for " + resourceName + " ( port : "
                                        + obj.getApplnDiscPort() + " ) server : " + obj.getHostName());
                            } catch (Exception exc) {
                                AMLog.fatal(resourceType
                                        + " DataCollection : Unable to get the weblogic components for resource " + resourceName
                                        + " ( port : " + obj.getApplnDiscPort() + " ) server : " + obj.getHostName());
                                exc.printStackTrace();
                            }
                        }
                    }
                }
                // responseTime is still -1 only when the cached connection was found at the start,
                // so the server is probed here. When the lookup branch ran, its probe result is
                // reused. A down result drops the cached connection and returns after marking
                // availability 0.
                if (server != null) {
                    long testStart = System.currentTimeMillis();
                    try {
                        if (responseTime == -1) {
                            responseTime = rediscoverWLS(obj, dcTime, false);
                            if (responseTime == -1) {
                                AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName);
                                try {
                                    AMLog.debug(resourceType
                                            + " DataCollection : Weblogic Server is down for resource " + resourceName + " ( port : "
                                            + obj.getApplnDiscPort() + " ) server : " + obj.getHostName());
                                    threshold.applyThreshold(resID, availabilityID, 0L, dcTime);
                                    WeblogicUtil.applyAvailabilityDownThresholdForChildClusters(resID, threshold, dcTime, childMOmap);
                                    new AMRCAnalyser().applyRCAforChildMOsNotInHealthDependency(resID, healthID, dcTime, null);
                                    health = new AMRCAnalyser().applyRCA(resID, healthID, dcTime);
                                    WeblogicUtil.addAvailHealthEntryForWeblogicClusters(childMOmap, responseTime, dcTime);
                                    Constants.updateErrors(resID, "error", FormatUtil.getString("am.serverdown"), dcTime, nextpoll, -1, dcTime);
                                    return toReturn;
                                } catch (Exception exc) {
                                    AMLog.debug(resourceType
                                            + " DataCollection : Unable to apply threshold for resource " + resourceName + " ( port : "
                                            + obj.getApplnDiscPort() + " ) server : " + obj.getHostName() + " due to error " + exc.getMessage());
                                    return toReturn;
                                }
                            }
                        }
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
                // Each component is handled in its own try, so a failing component is logged and
                // the loop moves on. After every component that completes, an updateError success
                // note is written.
                ComponentConfig component = null;
                Enumeration enumer = config.keys();
                while (enumer.hasMoreElements()) {
                    try {
                        component = (ComponentConfig) config.get(enumer.nextElement());
                        ObjectName objName = null;
                        try {
                            // An unparsable object name leaves objName null. Only the
                            // getAttributes branch uses it, where the remote invoke then fails and
                            // is caught per component.
                            objName = new ObjectName(component.getObjectName());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        String invokeType = component.getInvokeType();
                        // Components of type operation are served locally through invoke.
                        // Components of type getAttributes call a remote MBean operation instead.
                        // Any other invoke type adds nothing.
                        if (invokeType.equals("operation")) {
                            Properties configProps = new Properties();
                            configProps.setProperty("collectionTime", dcTime + "");
                            Properties params = component.getMBeanParams();
                            configProps.put("param", params);
                            String methodName = component.getMethodName();
                            String comp = component.getComponentName();
                            List temp = null;
                            String resIDStr = String.valueOf(resID);
                            // Web apps, servlets and EJBs can be switched off per resource id
                            // through the disable lists. temp then stays null, and nothing is
                            // added for that component.
                            if ((comp.equals("WEBAPP") && disablewebapplist.contains(resIDStr)) ||
                                    (comp.equals("SERVLET") && disableServletlist.contains(resIDStr)) ||
                                    (comp.equals("EJB") && disableEjblist.contains(resIDStr))) {
                                StartUtil.printStr("WEBAPP DISABLED FOR " + resID + " comp " + comp);
                                StartUtil.printStr("EJBLIST " + disableEjblist + " WEBAPPLIST=" + disablewebapplist + " SERVLETLIST " + disableServletlist);
                            } else {
                                temp = invoke(methodName, configProps);
                            }
                            if (temp != null) {
                                // GC and memory-pool lists are kept by component name for
                                // insertAndProcessThresholdForMO instead of going into result. A
                                // second component with the same name replaces the earlier list.
                                if(!"WLSGC".equalsIgnoreCase(comp) && !"WLSMEMPOOL".equalsIgnoreCase(comp)){
                                        result.addAll(temp);
                                }
                                else{
                                    collectedMOData.put(comp, temp);
                                }
                                AMLog.debug("WLS12DataCollector :: getCollectedData() :: "
                                                + resourceType
                                                + " DataCollection : Got Data size "
                                                + temp.size()
                                                + " for Component "
                                                + component.getComponentName()
                                                + " for " + resourceName + " ( port : " + obj.getApplnDiscPort() + " ) server : "
                                                + obj.getHostName());
                            }
                        } else if (invokeType.equals("getAttributes")) {
                            // The remote operation is invoked with a signature of one
                            // java.util.Properties argument, carrying collectionTime and the MO
                            // params under param. Its return value is cast to List and added to
                            // result.
                            String[] argsType = {"java.util.Properties"};
                            Object[] args = new Object[1];
                            Properties configProps = new Properties();
                            configProps.setProperty("collectionTime", dcTime + "");
                            Properties params = component.getMBeanParams();
                            configProps.put("param", params);
                            args[0] = configProps;
                            String methodName = component.getMethodName();
                            List temp = (List) server.invoke(objName, methodName, args, argsType);
                            result.addAll(temp);
                            AMLog.debug(resourceType
                                    + " DataCollection : Got Data size using getattribute " + temp.size() + " for Component "
                                    + component.getComponentName() + " for " + resourceName + " ( port : " + obj.getApplnDiscPort()
                                    + " ) server : " + obj.getHostName());
                        }

                        AMDataCollectionHandler.getInstance().updateError(resID, "Data Collection Successfull");
                    } catch (Exception exp) {
                        exp.printStackTrace();
                        AMLog.debug(resourceType
                                + " DataCollection : Error occured in invoking operation for Component " + component.getComponentName() + " for "
                                + resourceName + " ( port : " + obj.getApplnDiscPort() + " ) server : " + obj.getHostName()
                                + " Error Message : " + exp.getMessage());
                    } 
                }
                // Availability is set to 1 once the loop ends, even if some components failed. The
                // returned array is built from whatever result holds at that point.
                availability = 1;
                toReturn = new ApplnData[result.size()];
                result.toArray(toReturn);
                try 
                {
                    // The order is: thresholds on the collected data, MO availability, JMS then
                    // SAF rows, then the GC and memory-pool MOs. An exception in any step stops
                    // the remaining steps but not the availability updates below.
                    processForThreshold(toReturn, obj, dcTime);
                    processAvailabilityForMO(toReturn);
                    List temp = getJMSServerData();
                    // getJMSServerData and getSAFServerData read server directly, so they rely on
                    // the connection obtained above.
                    int pollinterval = collectData.getPollInterval();
                    insertAndProcessThresholdforJMS(temp, resID, dcTime, pollinterval);
                    temp = getSAFServerData();
                    insertAndProcessThresholdforSAF(temp, resID, dcTime, pollinterval);
                    // Each kept GC or memory-pool list is processed only if SecurityUtil.isValid
                    // accepts it.
                    for(String mo : collectedMOData.keySet()){
                      temp = collectedMOData.getOrDefault(mo, null);
                      if(SecurityUtil.isValid(temp)) {
                        insertAndProcessThresholdForMO(mo, temp, resID, dcTime);
                      }
                    }
                } catch (ClientRuntimeException exc) {
                    try 
                    {
                        Throwable targetExc = exc.getTargetException();
                        String targetExcName = targetExc.getClass().getName();
                        String jmsMsg = "javax.management.ReflectionException: The operation with name getJMSServerData could not be found";
                        String errorMsg = exc.getMessage();
                        // A ReflectionException whose message contains, and is longer than, the
                        // missing-getJMSServerData text is taken to mean JMS support is not
                        // deployed. The message key is stored as ERRORMSG; any other
                        // ClientRuntimeException is only printed.
                        if (targetExcName.equals("javax.management.ReflectionException") && (errorMsg != null) && (errorMsg.length() > jmsMsg.length()) && errorMsg.indexOf(jmsMsg) != -1) {
                            String errMsg = "jms.notdeployed.error";
                            AMConnectionPool cp = AMConnectionPool.getInstance();
                            cp.executeUpdateStmt("update AM_RESOURCECONFIG set ERRORMSG='" + errMsg + "' where AM_RESOURCECONFIG.RESOURCEID=" + resID);
                        } else {
                            exc.printStackTrace();
                        }
                    } catch (Exception excp) {
                        excp.printStackTrace();
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                // Response time and availability 1 are applied after processing, followed by the
                // success message. Cluster and member collection then runs with sslenabled parsed
                // from the user property, or false when that property is absent.
                threshold.applyThreshold(resID, responseTimeID, responseTime, dcTime);
                threshold.applyThreshold(resID, availabilityID, 1L, dcTime);
                Constants.updateErrors(resID, "information", "am.datacollection.success", dcTime, nextpoll, -1, dcTime);
                boolean sslenabled = false;
                if(obj.getUserProperty("sslenabled")!=null){
                  sslenabled = Boolean.parseBoolean(obj.getUserProperty("sslenabled"));
                }
                collectClustersAndServers(obj.getHostName(), obj.getApplnDiscPort(), resID, version, dcTime, sslenabled, childMOmap);
            } catch (Exception exp) {
                AMLog.debug(resourceType
                        + " DataCollection : Exception occured in datacollection connection for resource " + resourceName + " ( port : "
                        + obj.getApplnDiscPort() + " ) server : " + obj.getHostName() + " due to error : " + exp.getMessage());
                // Exceptions are classified by type and message text. JBossConnectException, a
                // redirect-loop message or a SecurityException message goes to the authentication
                // and connection branch. Anything else is a general failure that marks the
                // resource down.
                if ((exp instanceof JBossConnectException) || exp.getMessage() != null
                        && (exp.getMessage().indexOf("Server redirected too many  times") != -1
                        || exp.getMessage().indexOf("java.lang.SecurityException") != -1)) {
                    try {
                        // This branch first applies availability 1. It is changed to 0 only when
                        // the target exception shows a refused or failed connection.
                        threshold.applyThreshold(resID, availabilityID, 1L, dcTime);
                        boolean authorisationfailed = false;
                        if (exp.getMessage() != null && exp.getMessage().indexOf("Server redirected") != -1) {
                            exp.printStackTrace();
                            Constants.updateErrors(resID, "error", "JBoss.access.redirected.withoutlink", dcTime, nextpoll, -1, dcTime);
                        }
                        // Authorisation counts as failed for a RuntimeException whose text
                        // contains SecurityException, for a SecurityException itself, or for a
                        // message with the redirect text or Failed to authenticate. That sends the
                        // error text jboss.auth.failed.
                        authorisationfailed = (exp instanceof RuntimeException && exp.toString().indexOf("java.lang.SecurityException") != -1);
                        String message = "";
                        if (!authorisationfailed && (exp instanceof SecurityException || (exp.getMessage() != null) && (exp.getMessage().indexOf("Server redirected too many  times") != -1 || exp.getMessage().indexOf("Failed to authenticate") != -1))) {
                            authorisationfailed = true;
                        }
                        if ((exp instanceof JBossConnectException) || authorisationfailed) {

                            if (authorisationfailed) {
                                message = "jboss.auth.failed";
                                Constants.updateErrors(resID, "error", "JBoss.access.restricted.withoutlink", dcTime, nextpoll, -1, dcTime);
                            } else {
                                // This branch runs only when exp is a JBossConnectException,
                                // because authorisationfailed is false here. The message comes
                                // from its target exception, falling back to toString when the
                                // message is null.
                                Throwable e = ((JBossConnectException) exp).getTargetException();
                                message = e.getMessage();
                                if (message == null) {
                                    message = e.toString();
                                }
                                // java.net or java.rmi ConnectException, or Connection refused
                                // text, means the server is unreachable. That gives a reason.7
                                // error, availability 0 for the resource and its clusters, the
                                // cached connection dropped and STATE set to DOWN. Any other
                                // message is stored verbatim as the error.
                                if (message != null && (message.indexOf("java.net.ConnectException") != -1 || message.indexOf("java.rmi.ConnectException") != -1 || message.indexOf("Connection refused") != -1)) {
                                    Constants.updateErrors(resID, "error", "jboss.datacollection.failed.reason.7", dcTime, nextpoll, -1, dcTime);
                                    try {
                                        threshold.applyThreshold(resID, availabilityID, 0L, dcTime);
                                        WeblogicUtil.applyAvailabilityDownThresholdForChildClusters(resID, threshold, dcTime, childMOmap);
                                        availability = 0;
                                        AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName);
                                        AMConnectionPool cp = AMConnectionPool.getInstance();
                                        cp.executeUpdateStmt("update AM_WLS_ServerDetails set STATE='DOWN' where AM_WLS_ServerDetails.RESID=" + resID);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    Constants.updateErrors(resID, "error", message, dcTime, nextpoll, -1, dcTime);
                                }
                            }
                            AMLog.debug("message" + message);

                            // SQL Server and PostgreSQL need UPDATE … FROM for the two-table join,
                            // while other databases accept a multi-table UPDATE. Both forms match
                            // the row by resource name and double single quotes through
                            // escapeQuotes.
                            if (DBQueryUtil.isMssql() || DBQueryUtil.isPgsql()) {
                                AMConnectionPool cp = AMConnectionPool.getInstance();
                                cp.executeUpdateStmt("update AM_RESOURCECONFIG set ERRORMSG='" + escapeQuotes(message) + "' from AM_ManagedObject where AM_RESOURCECONFIG.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCENAME='" + escapeQuotes(resourceName) + "'");
                            } else {
                                AMConnectionPool cp = AMConnectionPool.getInstance();
                                cp.executeUpdateStmt("update AM_RESOURCECONFIG,AM_ManagedObject set ERRORMSG='" + escapeQuotes(message) + "' where AM_RESOURCECONFIG.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCENAME='" + escapeQuotes(resourceName) + "'");
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A general failure records the failure message, applies availability 0 to the
                    // resource and its child clusters, drops the cached connection and sets STATE
                    // to DOWN. A later poll then has to reconnect.
                    Constants.updateErrors(resID, "error", "am.datacollection.failure", dcTime, nextpoll, -1, dcTime);
                    exp.printStackTrace();
                    threshold.applyThreshold(resID, availabilityID, 0L, dcTime);
                    WeblogicUtil.applyAvailabilityDownThresholdForChildClusters(resID, threshold, dcTime, childMOmap);
                    availability = 0;
                    AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName);
                    try {
                        AMConnectionPool cp = AMConnectionPool.getInstance();
                        cp.executeUpdateStmt("update AM_WLS_ServerDetails set STATE='DOWN' where AM_WLS_ServerDetails.RESID=" + resID);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } finally {
                try {
                    // This finally also runs after the server-down returns inside the try. So
                    // every full-collection call with a version records availability, health and
                    // response time. Configured 1 is skipped because that path wrote its own row.
                    // Errors here are logged.
                    if (configured != 1 && version != null) {
                        AMConnectionPool cp = AMConnectionPool.getInstance();
                        new AMRCAnalyser().applyRCAforChildMOsNotInHealthDependency(resID, healthID, dcTime, null);
                        health = new AMRCAnalyser().applyRCA(resID, healthID, dcTime);
                        WeblogicUtil.addAvailHealthEntryForWeblogicClusters(childMOmap, responseTime, dcTime);
                        // For example, a full poll that reached the end inserts availability 1,
                        // the RCA health and the probe's response time. A server-down return
                        // inserts availability 0 and response time -1.
                        cp.executeUpdateStmt("insert into AM_ManagedObjectData values(" + resID + "," + availability + "," + health + "," + responseTime + "," + dcTime + ")");
                    }
                } catch (Exception e1) {
                    AMLog.debug(resourceType + " DataCollection : Unable to insert availability data for resource " + resourceName + " due to error : " + e1.getMessage());
                    e1.printStackTrace();
                }
            }
            // This timing log is skipped by the returns inside the try above, but the outer
            // finally still records the duration.
            long dcEndTime = System.currentTimeMillis();
            AMDiagnoseUtil.setLastWLSDataCollectionTime(dcEndTime);
            AMLog.debug("DataCollection : DataCollection for " + resourceName + " --> " + componentName + " started @ " + FormatUtil.formatDT("" + dcTime) + " completed @" + FormatUtil.formatDT("" + dcEndTime) + " and took " + (dcEndTime - dcTime) + " ms");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Only the maintenance and unmanaged exits set removeDcTimeCache, so every other
                // path, including exceptions, updates the timing with the elapsed milliseconds.
                if (removeDcTimeCache) {
                    AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resID);
                } else {
                    long dcTimeinMilliSecs = System.currentTimeMillis() - dcTime;
                    AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resID, dcTimeinMilliSecs);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Null unless the component loop finished and toReturn was built from result.
        return toReturn;
    }

    // Doubles single quotes so the value can be embedded in an SQL string literal
    private static String escapeQuotes(String value) {
        // Turns a quote into two quotes, so it''s is what ends up inside the SQL literal for it's.
        // Null is returned as null, which string concatenation then writes as the text null.
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * Builds the connection properties from the resource's database rows and asks
     * AMMBeanServerCacheHandler to connect. The code reads a failure from the exception property,
     * maps known texts to ERRORMSG and errorMessage, and leaves server unchanged. On success it
     * sets server and loads the server's static details for the resource id.
     */
    private void lookUpMBeanServer(CollectData configurationData, long dcTime, long nextpoll) {
        ResultSet set = null;
        String resourceName = configurationData.getResourceName();
        try {
            AMDataCollectionHandler ins = AMDataCollectionHandler.getInstance();
            AMConnectionPool cp = AMConnectionPool.getInstance();
            // The password column is decoded in SQL and read back as bytes. The three tables are
            // joined on resource name and resource id, so a resource missing from any of them
            // gives no row.
            String query = "select AM_ManagedObject.RESOURCEID,AM_RESOURCECONFIG.USERNAME, " + DBQueryUtil.decodeBytes("AM_RESOURCECONFIG.PASSWORD") + " as PASSWORD,"+
                    "InetService.PROTOCOLVERSION , InetService.TARGETNAME, TARGETADDRESS  from AM_RESOURCECONFIG,InetService,AM_ManagedObject "
                    + "where AM_ManagedObject.RESOURCENAME=InetService.NAME and AM_ManagedObject.RESOURCENAME='" + escapeQuotes(resourceName) + "' and AM_ManagedObject.RESOURCEID=AM_RESOURCECONFIG.RESOURCEID";
            set = cp.executeQueryStmt(query);
            Properties props = new Properties();
            props.setProperty("resourceName", resourceName);
            props.setProperty("resourceType", configurationData.getResourceType());
            props.setProperty("port", configurationData.getApplnDiscPort() + "");
            String type = "WLS_12_0";
            int id = -1;
            // Without a row, the client type stays WLS_12_0, id stays -1, and no credentials or
            // targets are set. The lookup still runs, and any error update then targets resource
            // id -1.
            if (set.next()) {
                id = set.getInt("RESOURCEID");
                type = set.getString("PROTOCOLVERSION");
                props.setProperty("clientType", type);
                props.setProperty("userName", set.getString("USERNAME"));
                try {
                    // The password bytes are turned into a String with the platform default
                    // charset. If reading fails, an empty password is passed and the connect still
                    // goes ahead.
                    props.setProperty("password", new String(set.getBytes("PASSWORD")));
                } catch (Exception e) {
                    props.setProperty("password", "");
                    AMLog.debug("Error while getting the password : " + e.getMessage() + ".Hence empty password passed.");
                }
                props.setProperty("targetName", set.getString("TARGETNAME"));
                props.setProperty("targetAddress", set.getString("TARGETADDRESS"));
                // The first column of the first AM_JBOSS_AUTHINFO row gives the SSL flag. With no
                // row, sslenabled defaults to false.
                ArrayList sslinfo = ins.getRows("select sslenabled from AM_JBOSS_AUTHINFO where resourceid=" + id);
                if (sslinfo.size() > 0) {
                    sslinfo = (ArrayList) sslinfo.get(0);
                    String sslenabled = (String) sslinfo.get(0);
                    props.setProperty("sslenabled", sslenabled);
                } else {
                    props.setProperty("sslenabled", "false");
                }

            }
            ApplicationConfig app = ins.getApplicationConfig(configurationData.getResourceType());
            MBeanServerLookUp lookupObj = app.getLookUpObject();
            // The client jar location depends on the client type read from PROTOCOLVERSION, so a
            // stored version picks its own jar path.
            props.setProperty("jarLocation", lookupObj.getThinJarLocation(type));
            AMMBeanServerCacheHandler.getInstance().lookUp(type, props);
            String exception = props.getProperty("exception");
            StartUtil.printStr("Exception during lookup2==>" + exception);
            // anonymous_user and authentication failure are matched exactly; t3, connection
            // failure and unknown host are matched as substrings. Only the anonymous case also
            // calls updateErrors. Any other non-null text sets neither errorMessage nor server.
            if (exception != null) {
                if (exception.equals("anonymous_user")) {
                    String wlserrupdate = "update AM_RESOURCECONFIG set errormsg='Anonymous user permission denied' where resourceid=" + id;
                    cp.executeUpdateStmt(wlserrupdate);
                    errorMessage = "Anonymous user permission denied";
                    Constants.updateErrors(id, "error", "Anonymous user permission denied", dcTime, nextpoll, -1, dcTime);
                } else if (exception.equals("authentication failure")) {
                    String wlserrupdate = "update AM_RESOURCECONFIG set errormsg='" + "Authentication Failure" + "' where resourceid=" + id;
                    cp.executeUpdateStmt(wlserrupdate);
                    errorMessage = FormatUtil.getString("am.weblogic.authentication.failed");
                } else if (exception.indexOf("Unsupported protocol: t3") != -1) {
                    String query1 = "update AM_RESOURCECONFIG set errormsg='" + "T3 protocol not enabled in Weblogic" + "' where resourceid=" + id;
                    cp.executeUpdateStmt(query1);
                    errorMessage = FormatUtil.getString("am.webclient.weblogic.t3.unsupported");
                } else if (exception.indexOf("connection failure") != -1) {
                    String query1 = "update AM_RESOURCECONFIG set errormsg='" + "Connection Failure" + "' where resourceid=" + id;
                    cp.executeUpdateStmt(query1);
                    errorMessage = FormatUtil.getString("am.weblogic.connection.failed");
                } else if (exception.indexOf("unknown host") != -1) {
                    String query1 = "update AM_RESOURCECONFIG set errormsg='unknown host' where resourceid=" + id;
                    cp.executeUpdateStmt(query1);
                    errorMessage = "unknown host";
                }
            } else {
                // Only this path refreshes server from the cache. getCollectedData checks it for
                // null straight after this call to decide whether the connect worked.
                server = AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(resourceName);
                WLS12DataCollectionHandler.getServerStaticDetails(this, id);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (set != null) {
                try {
                    // A failure while closing the statement is ignored, so it can't hide the
                    // result of the lookup.
                    AMConnectionPool.closeStatement(set);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Maps a component's method name to a local reader, passing the Properties with collectionTime
     * and param. An unknown name returns null, which the caller treats as no data for that
     * component.
     */
    private List invoke(String methodName, Properties config) {
        if ("getServerPerformanceData".equals(methodName)) {
            return getServerPerformanceData(config);
        } else if ("getWebAppData".equals(methodName)) {
            return getWebAppData(config);
        } else if ("getThreadData".equals(methodName)) {
            return getThreadData(config);
        } else if ("getJDBCData".equals(methodName)) {
            return getJDBCData(config);
        } else if ("getEJBData".equals(methodName)) {
            return getEJBData(config);
        } else if ("getServletData".equals(methodName)) {
            return getServletData(config);
        }else if ("getGCData".equals(methodName)) {
            return getGCData(config);
        }else if ("getMemPoolData".equals(methodName)) {
            return getMemPoolData(config);
        }
        return null;
    }

//----------------------- Processing ------------------------------------------
    protected ArrayList getWebApps() {
        // Walks RuntimeService, then ServerRuntime, ApplicationRuntimes and ComponentRuntimes, and
        // keeps only WebAppComponentRuntime entries. Each entry holds webAppName, the unwrapped
        // ObjectName, the servlet list and a parent Properties with the application name. Returns
        // null without a connection.
        if (server == null) {
            return null;
        }
        ArrayList global = new ArrayList();
        try {
            String[] runtimeParam = new String[1];
            runtimeParam[0] = "ServerRuntime";
            String[] appParam = new String[1];
            appParam[0] = "ApplicationRuntimes";
            String[] compParam = new String[1];
            compParam[0] = "ComponentRuntimes";
            String[] servletParam = new String[1];
            servletParam[0] = "Servlets";
            ObjectName service = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
            AttributeList serverRT = server.getAttributes(service, runtimeParam);
            for (int i = 0; i < serverRT.size(); i++) {
                Object val = ((Attribute) serverRT.get(i)).getValue();
                ObjectName onames = (ObjectName) val;
                AttributeList appRT = server.getAttributes(onames, appParam);
                for (int k = 0; k < appRT.size(); k++) {
                    Object val1 = ((Attribute) appRT.get(k)).getValue();
                    ObjectName[] onames2 = (ObjectName[]) val1;
                    for (int l = 0; l < onames2.length; l++) {
                        ObjectName objnam2 = onames2[l];
                        AttributeList compRT = server.getAttributes(objnam2, compParam);
                        // Each application's component scan has its own catch, so one failing
                        // application is logged and the next one is still read. A failure outside
                        // it ends the walk but keeps what was already added.
                        String earparentname = server.getAttribute(objnam2, "Name").toString();
                        try {
                            for (int m = 0; m < compRT.size(); m++) {
                                Object val2 = ((Attribute) compRT.get(m)).getValue();
                                ObjectName[] onames3 = (ObjectName[]) val2;
                                for (int n = 0; n < onames3.length; n++) {
                                    Properties props = new Properties();
                                    Properties earProps = new Properties();
                                    ObjectName objnam3 = onames3[n];
                                    String componentType = (String) server.getAttribute(objnam3, "Type");
                                    String componentName = (String) server.getAttribute(objnam3, "Name");
                                    props.setProperty("webAppName", componentName);
                                    props.setProperty("ObjectName", String.valueOf(getObjectName(objnam3)));
                                    earProps.setProperty("parentName", earparentname);
                                    earProps.setProperty("status", "true");
                                    earProps.setProperty("components", compRT.size() + "");
                                    if (componentType.toString().equals("WebAppComponentRuntime")) {
                                        props.put("Servlets", getServletObjectNames(new ObjectName(String.valueOf(objnam3))));
                                        props.put("parent", earProps);
                                        global.add(props);
                                    }
                                }
                            }
                        } catch (Exception exc) {
                            exc.printStackTrace();
                            AMLog.debug("WLSDataCollector12  Error : getWebApps-Object - Resource ID : " + resID + "\n" + exc.getMessage());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return global;
    }

    /**
     * The four EJB runtime types are queried in a fixed order, each tagged with its ejbType label.
     * A failure in one type is caught inside prepareDataForEJB, so the other types still
     * contribute.
     */
    protected ArrayList getEJBApps() {
        if (server == null) {
            return null;
        }
        ArrayList global = new ArrayList();
        prepareDataForEJB(global, "ENTITY", "EntityEJBRuntime");
        prepareDataForEJB(global, "STATELESS_SESSION", "StatelessEJBRuntime");
        prepareDataForEJB(global, "STATEFUL_SESSION", "StatefulEJBRuntime");
        prepareDataForEJB(global, "MESSAGE_DRIVEN", "MessageDrivenEJBRuntime");
        return global;
    }

    /**
     * Prefers a direct query for JDBCConnectionPoolRuntime MBeans. If that fails or finds none, it
     * walks RuntimeService, ServerRuntime, JDBCServiceRuntime and JDBCDataSourceRuntimeMBeans
     * instead. Every entry holds poolName, taken from the Name key, and the unwrapped
     * poolObjectName.
     */
    protected ArrayList getJDBCPools() {
        if (server == null) {
            return null;
        }
        ArrayList global = new ArrayList();

        Set set = null;
        try {
            QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("JDBCConnectionPoolRuntime"));
            set = server.queryNames(null, queryExp);
        } catch (Exception e) {
            AMLog.debug(" WLSDataCollector12 :: getJDBCPools : Error while collecting pools using JDBCConnectionPoolRuntime : - Resource ID : " + resID + "\n" + e.getMessage());
        }
        if (set == null || set.isEmpty()) {
            String[] runtimeParam = new String[1];
            runtimeParam[0] = "ServerRuntime";

            String[] jdbcRuntime = new String[1];
            jdbcRuntime[0] = "JDBCServiceRuntime";

            String[] jdbcDataSource_MBean = new String[1];
            jdbcDataSource_MBean[0] = "JDBCDataSourceRuntimeMBeans";
            try {
                ObjectName service = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
                AttributeList serverRT = server.getAttributes(service, runtimeParam);
                for (int i = 0; i < serverRT.size(); i++) {
                    Object val = ((Attribute) serverRT.get(i)).getValue();
                    ObjectName onames = (ObjectName) val;
                    AttributeList jdbcRT = server.getAttributes(onames, jdbcRuntime);
                    for (int j = 0; j < jdbcRT.size(); j++) {
                        Object val1 = ((Attribute) jdbcRT.get(j)).getValue();
                        ObjectName onames1 = (ObjectName) val1;
                        ObjectName[] jdbcDS = (ObjectName[]) server.getAttribute(onames1, jdbcDataSource_MBean[0]);
                        for (int k = 0; k < jdbcDS.length; k++) {
                            Properties props = new Properties();
                            ObjectName poolObjName = getObjectName(jdbcDS[k]);
                            String poolName = poolObjName.getKeyProperty("Name");
                            props.put("poolName", poolName);
                            props.put("poolObjectName", poolObjName.toString());
                            global.add(props);
                        }
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
                AMLog.debug(" WLSDataCollector12 :: getJDBCPools : Error while collecting pools using RuntimeServiceMBean : Resource ID : " + resID + "\n" + exc.getMessage());
            }
        } else {
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                try {
                    Properties props = new Properties();
                    ObjectName name = (ObjectName) iterator.next();
                    ObjectName poolObjName = getObjectName(name);
                    String poolName = poolObjName.getKeyProperty("Name");
                    props.put("poolName", poolName);
                    props.put("poolObjectName", poolObjName.toString());
                    global.add(props);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        }
        return global;
    }

    /**
     * Lists ThreadPoolRuntime MBeans, falling back to ExecuteQueueRuntime when none exist. Each
     * pool gives poolName, from the Name key, and poolObjectName; a pool that fails is logged and
     * skipped.
     */
    protected ArrayList getThreadPools() {
        if (server == null) {
            return null;
        }
        ArrayList global = new ArrayList();
        boolean IsExecutequeues = false;
        try {
            QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("ThreadPoolRuntime"));
            QueryExp queryExp1 = null;
            Set set1 = null;
            Set set = server.queryNames(null, queryExp);
            if (set.isEmpty()) {
                IsExecutequeues = true;
                queryExp1 = Query.eq(Query.attr("Type"), Query.value("ExecuteQueueRuntime"));
            }
            if (IsExecutequeues) {
                set1 = server.queryNames(null, queryExp1);
            } else {
                set1 = server.queryNames(null, queryExp);
            }
            Iterator iterator = set1.iterator();
            while (iterator.hasNext()) {
                try {
                    Properties props = new Properties();
                    ObjectName name = (ObjectName) iterator.next();
                    ObjectName poolObjName = getObjectName(name);
                    String poolName = poolObjName.getKeyProperty("Name");
                    props.put("poolName", poolName);
                    props.put("poolObjectName", poolObjName.toString());
                    global.add(props);
                } catch (Exception exc) {
                    exc.printStackTrace();
                    AMLog.debug("WLSDataCollector12 Error: getThreadPools-Object - Resource ID : " + resID + "\n" + exc.getMessage());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("WLSDataCollector12 Error: getThreadPools-Object - Resource ID : " + resID + "\n" + ex.getMessage());
        }
        return global;
    }

    /**
     * Returns the Name attribute of every JMSServerRuntime MBean. A server whose name can't be
     * read is logged and left out.
     */
    protected ArrayList getJMSServers() {
        if (server == null) {
            return null;
        }
        ArrayList global = new ArrayList();
        try {
            QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("JMSServerRuntime"));
            Set set = server.queryNames(null, queryExp);
            String[] param = {"Name"};
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                ObjectName name = null;
                try {
                    name = getObjectName((ObjectName) iterator.next());
                    AttributeList attList = server.getAttributes(name, param);
                    Object servername = ((Attribute) attList.get(0)).getValue();
                    global.add(servername);
                } catch (Exception exc) {
                    exc.printStackTrace();
                    AMLog.debug("WLSDataCollector12 Error: getJMSServers-Object - Resource ID : " + resID + "\n" + exc.getMessage());
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            AMLog.debug("WLSDataCollector12 Error: getJMSServers-Object - Resource ID : " + resID + "\n" + exc.getMessage());
        }
        return global;
    }

    /**
     * Returns the Name attribute of every SAFAgentRuntime MBean. The unwrapped ObjectName is kept
     * outside the try, so the log can show which agent failed.
     */
    protected ArrayList getSAFAgents() {
        if (server == null) {
            return null;
        }
        ArrayList global = new ArrayList();
        try {
            QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("SAFAgentRuntime"));
            Set set = server.queryNames(null, queryExp);
            String[] param = {"Name"};
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                ObjectName name = null;
                try {
                    name = getObjectName((ObjectName) iterator.next());
                    AttributeList attList = server.getAttributes(name, param);
                    Object servername = ((Attribute) attList.get(0)).getValue();
                    global.add(servername);
                } catch (Exception exc) {
                    exc.printStackTrace();
                    AMLog.debug("WLSDataCollector12 Error: getSAFAgents - Resource ID : " + resID + " ObjectName=" + name + " " + exc.getMessage());
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            AMLog.debug("WLSDataCollector12 Error: getSAFAgents - Resource ID : " + resID + "\n" + exc.getMessage());
        }
        return global;
    }

    /**
     * Reads six attributes from each ServerRuntime MBean into one Properties. Value i is stored
     * under serverParam[i], and null values are skipped. With several ServerRuntime MBeans, later
     * ones overwrite earlier keys.
     */
    protected Properties getServerStaticDetails() {
        if (server == null) {
            return null;
        }
        String[] serverParam = {"WeblogicVersion", "State", "RestartsTotalCount", "ListenPort", "SSLListenPort", "ActivationTime"};
        Properties props = new Properties();
        try {
            QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("ServerRuntime"));
            Set set = server.queryNames(null, queryExp);
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                ObjectName name = getObjectName((ObjectName) iterator.next());
                AttributeList attList = server.getAttributes(name, serverParam);
                int len = attList.size();
                for (int i = 0; i < len; i++) {
                    Attribute att = (Attribute) attList.get(i);
                    Object data = null;
                    if (att != null) {
                        data = att.getValue();
                    }
                    if (data != null) {
                        props.put(serverParam[i], data.toString());
                    }
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            AMLog.debug("WLSDataCollector12 Error: getServerStaticDetails - Resource ID : " + resID + "\n" + exp.getMessage());
        }
        return props;
    }

    /**
     * Reads the Servlets attribute of a web app. For each servlet it builds the unwrapped
     * ObjectName, its Name key, the ContextPath and the ServletName. A failing servlet is logged
     * and skipped, while a failure reading the Servlets attribute itself is thrown to getWebApps.
     */
    private ArrayList getServletObjectNames(ObjectName webapp) throws Exception {
        ArrayList toReturn = new ArrayList();
        String[] webappParam = {"Servlets"};
        String[] servletParam = {"Name"};
        AttributeList attList = server.getAttributes(webapp, webappParam);
        Attribute at = (Attribute) attList.get(0);
        ObjectName[] dataArray = (ObjectName[]) at.getValue();
        if (dataArray != null) {
            int servletLen = dataArray.length;
            for (int k = 0; k < servletLen; k++) {
                try {
                    Properties servletProps = new Properties();
                    ObjectName servletRuntime = getObjectName(dataArray[k]);
                    servletProps.put("ObjectName", servletRuntime.toString());
                    servletProps.put("Name", servletRuntime.getKeyProperty("Name"));
                    String contextroot = (String) server.getAttribute(servletRuntime, "ContextPath");
                    String servletname = (String) server.getAttribute(servletRuntime, "ServletName");
                    servletProps.put("contextroot", contextroot);
                    servletProps.put("servletname", servletname);
                    toReturn.add(servletProps);
                } catch (Exception exc) {
                    exc.printStackTrace();
                    AMLog.debug("Agent Error:getServlet - Resource ID : " + resID + "\n" + exc.getMessage());
                }
            }
        }
        return (ArrayList) toReturn;
    }

/*
 * get the Enterprise Java Beans details
 */
    
    private void prepareDataForEJB(ArrayList global, String type, String ejbRuntime) {
        // Follows each EJB runtime through its Parent to the component, then through EJBComponent
        // to the jar. The jar's URI and Parent give jarName and earName. If the jar step fails,
        // the entry is still added without jarName and earName; an earlier failure stops this EJB
        // type.
        try {
            String[] ejbParam = {"EJBName", "Parent"};
            String[] ejbJarParam = {"EJBComponent"};
            QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value(ejbRuntime));
            Set set = server.queryNames(null, queryExp);
            Iterator iterator = set.iterator();
            ObjectName name = null;
            while (iterator.hasNext()) {
                Properties props = new Properties();
                name = getObjectName((ObjectName) iterator.next());
                AttributeList attList = server.getAttributes(name, ejbParam);
                Attribute at = (Attribute) attList.get(0);
                String ejbName = (String) at.getValue();
                props.setProperty("ejbName", ejbName);
                props.setProperty("ejbType", type);
                at = (Attribute) attList.get(1);
                ObjectName ejbComponent = getObjectName((ObjectName) at.getValue());
                props.setProperty("ObjectName", name.toString());
                attList = server.getAttributes(ejbComponent, ejbJarParam);
                at = (Attribute) attList.get(0);
                ObjectName ejbJar = getObjectName((ObjectName) at.getValue());
                String[] params = {"URI", "Parent"};
                try {
                    attList = server.getAttributes(ejbJar, params);
                    at = (Attribute) attList.get(0);
                    String jarName = (String) at.getValue();
                    at = (Attribute) attList.get(1);
                    ObjectName ejbear = getObjectName((ObjectName) at.getValue());
                    String earName = ejbear.getKeyProperty("Name");
                    props.setProperty("jarName", jarName);
                    props.setProperty("earName", earName);
                } catch (Exception exc) {
                    exc.printStackTrace();
                    AMLog.debug("Agent Error: prepareDataForEJB - Resource ID : " + resID + "  ObjectName=" + name +"ErrMsg="+ exc.getMessage());
                }
                global.add(props);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            AMLog.debug("WLS12DataCollector Error: prepareDataForEJB - Resource ID : " + resID + "\n" + exp.getMessage());
        }
    }




//-------------------- Data Collection --------------------------------------------


    private ArrayList getJMSServerData() {
        // Returns a two-element list: the JMS server names, then a Hashtable mapping each name to
        // its counts and state. Counts go through String.valueOf, so a missing attribute is stored
        // as the text null. If the query itself fails, the list is returned empty.
        ArrayList toreturn = new ArrayList();
        try {
            QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("JMSServerRuntime"));
            Set set = server.queryNames(null, queryExp);
            String[] param = {"Name", "BytesCurrentCount", "BytesPendingCount", "BytesReceivedCount", "MessagesCurrentCount", "MessagesPendingCount", "MessagesReceivedCount", "HealthState"};
            ArrayList servers = new ArrayList();
            Hashtable name_data = new Hashtable();
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                ObjectName name = null;
                try {
                    Properties details = new Properties();
                    name = getObjectName((ObjectName) iterator.next());
                    // A null map from getAttributesAsMap, or a missing Name that setProperty
                    // rejects, throws inside this try. That JMS server is then logged and skipped.
                    Map<String, Object> attList = getAttributesAsMap(server, name, param);
                    details.setProperty("servername", (String) attList.get("Name"));  // jmsserver name

                    details.setProperty("BytesCurrentCount", String.valueOf(attList.get("BytesCurrentCount")));
                    details.setProperty("BytesPendingCount", String.valueOf(attList.get("BytesPendingCount")));
                    details.setProperty("BytesReceivedCount", String.valueOf(attList.get("BytesReceivedCount")));
                    details.setProperty("MessagesCurrentCount", String.valueOf(attList.get("MessagesCurrentCount")));
                    details.setProperty("MessagesPendingCount", String.valueOf(attList.get("MessagesPendingCount")));
                    details.setProperty("MessagesReceivedCount", String.valueOf(attList.get("MessagesReceivedCount")));

                    // HealthState is read through jOOR reflection by calling getState on it. The
                    // result is mapped to display text by
                    // WeblogicUtil.WLS_HEALTH_STATE.getStateString.
                    details.setProperty("State", WeblogicUtil.WLS_HEALTH_STATE.getStateString(Reflect.on(attList.get("HealthState").getClass().cast(attList.get("HealthState"))).call("getState").get().toString()));

                    servers.add(attList.get("Name")); // jmsserver name
                    name_data.put(attList.get("Name"), details); // data hash table
                } catch (Exception exc) {
                    exc.printStackTrace();
                    AMLog.debug("WLS12DataCollector Error: getJMSServerData - Resource ID : " + resID + "\n" + exc.getMessage());
                }
            }
            toreturn.add(servers);
            toreturn.add(name_data);
        } catch (Exception exc) {
            exc.printStackTrace();
            AMLog.debug("WLS12DataCollector Error: getJMSServerData - Resource ID : " + resID + "\n" + exc.getMessage());
        }
        return toreturn;
    }

    /**
     * Same two-element shape as getJMSServerData, but the attributes are read by position. Index 0
     * is Name, followed by the conversation and remote-endpoint counts in the order requested in
     * param.
     */
    protected ArrayList getSAFServerData() {
        ArrayList toreturn = new ArrayList();
        try {
            QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("SAFAgentRuntime"));
            Set set = server.queryNames(null, queryExp);
            String[] param = {"Name", "ConversationsCurrentCount", "ConversationsTotalCount", "RemoteEndpointsCurrentCount", "RemoteEndpointsTotalCount"};
            ArrayList servers = new ArrayList();
            Hashtable name_data = new Hashtable();
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                ObjectName name = null;
                try {
                    Properties details = new Properties();
                    name = getObjectName((ObjectName) iterator.next());
                    AttributeList attList = server.getAttributes(name, param);
                    Object servername = ((Attribute) attList.get(0)).getValue();
                    Object ConversationsCurrentCount = ((Attribute) attList.get(1)).getValue();
                    Object ConversationsTotalCount = ((Attribute) attList.get(2)).getValue();
                    Object RemoteEndpointsCurrentCount = ((Attribute) attList.get(3)).getValue();
                    Object RemoteEndpointsTotalCount = ((Attribute) attList.get(4)).getValue();
                    details.setProperty("servername", (String) servername);
                    details.setProperty("ConversationsTotalCount", String.valueOf(ConversationsTotalCount));
                    details.setProperty("ConversationsCurrentCount", String.valueOf(ConversationsCurrentCount));
                    details.setProperty("RemoteEndpointsCurrentCount", String.valueOf(RemoteEndpointsCurrentCount));
                    details.setProperty("RemoteEndpointsTotalCount", String.valueOf(RemoteEndpointsTotalCount));
                    servers.add(servername);
                    name_data.put(servername, details);
                } catch (Exception exc) {
                    exc.printStackTrace();
                    AMLog.debug("WLS12DataCollector Error: getSAFServerData - Resource ID : " + resID + "\n" + exc.getMessage());
                }
            }
            toreturn.add(servers);
            toreturn.add(name_data);
        } catch (Exception exc) {
            exc.printStackTrace();
            AMLog.debug("WLS12DataCollector Error: getSAFServerData - Resource ID : " + resID + "\n" + exc.getMessage());
        }
        return toreturn;
    }

    /*
     * returns individual GC and MemoryPool MO names
     */
  
    protected Map<String,String> getGCandMemPoolMOData(String objName){
      // Queries every MBean matching the given name pattern and maps each unwrapped ObjectName
      // string to its Name attribute. MBeans whose attributes can't be read are skipped, and a
      // query failure returns what was collected so far.
      Map<String, String> toReturn = new HashMap<>();
      try{
        ObjectName objectName = new ObjectName(objName);
        Set<ObjectName> mbeanNames = server.queryNames(objectName, null);
        for(ObjectName obj : mbeanNames){
          ObjectName name = getObjectName(obj);
          Map<String, Object> attributesMap = getAttributesAsMap(server, name, new String[] {"Name"});
          if(!SecurityUtil.isValid(attributesMap) || attributesMap.isEmpty()) {
            continue;
          }
          toReturn.put(name.toString(), (String) attributesMap.getOrDefault("Name", ""));
        }
      }
      catch(Exception exception){
        AMLog.debug("WLS12DataCollector :: getGCMOData() :: Exception occured while getting individual MOs from the server :: Error message - " + exception.getMessage());
        exception.getMessage();
      }
      return toReturn;
    }
    
    protected List<ApplnData> getGCData(Properties configData){
      
      List<ApplnData> toReturn = new ArrayList<>();
      try{
        // The JVM StartTime is needed because the GC times in LastGcInfo are offsets from JVM
        // start, not wall-clock times.
        ObjectName runtimeObjectName = new ObjectName("java.lang:type=Runtime");
        Map<String, Object> runtimeObj = getAttributesAsMap(server, runtimeObjectName, new String[]{"StartTime"});
        Long vmUpTime = (Long) runtimeObj.get("StartTime");
        ObjectName objectNames = new ObjectName("java.lang:type=GarbageCollector,*");
        String[] param = {"CollectionCount", "CollectionTime", "LastGcInfo", "MemoryPoolNames"};
        long collectionTime = Long.parseLong(configData.getProperty("collectionTime"));
        Properties objectNames1 = (Properties) configData.get("param"); // MO details
        Enumeration enumer = objectNames1.keys();
        // Each MO id in param maps to a GC MBean name. Each MO gives one WLSGCData, plus one
        // WLSGCImpact for each memory pool that collector touches. An MO whose attributes can't be
        // read is skipped.
        while (enumer.hasMoreElements()){
          String objID = (String) enumer.nextElement(); // ID of the MO
          String objName = (String) objectNames1.getProperty(objID); // object name details
          ApplnData resultObject = new WLSGCData();
          resultObject.setCollectionTime(collectionTime);
          Properties props = new Properties();
          props.setProperty("id", objID);
          ObjectName name = new ObjectName(objName); 
          try{
            Map<String, Object> attributeMap = getAttributesAsMap(server, name, param);
            if(!SecurityUtil.isValid(attributeMap) || attributeMap.isEmpty())
              continue;
            CompositeData lastGCInfo = (CompositeData) attributeMap.get("LastGcInfo");
            // For example, a StartTime of 1,000,000 ms and a GC start offset of 5,000 give a start
            // time of 1,005,000. LastGcInfo is null before the first collection, so this throws
            // and the MO is skipped.
            Long lastCollectionStartTime = vmUpTime + (Long) lastGCInfo.get("startTime");
            Long lastCollectionEndTime = vmUpTime + (Long) lastGCInfo.get("endTime");
            Long lastGCDurtaion = (Long) lastGCInfo.get("duration");
            Integer lastDCThreadCount = (Integer) lastGCInfo.get("GcThreadCount");
            String[] memPoolNames = (String[]) attributeMap.get("MemoryPoolNames");
            TabularDataSupport usageBeforeGc = (TabularDataSupport) lastGCInfo.get("memoryUsageBeforeGc");
            TabularDataSupport usageAfterGc = (TabularDataSupport) lastGCInfo.get("memoryUsageAfterGc");
            
            // For each pool the collector manages, the used bytes before and after the last GC are
            // read from the usage tables. Either value becomes -1 when SecurityUtil.isValid
            // rejects its table.
            for(String memPoolName : memPoolNames){
              String beforeGC = (SecurityUtil.isValid(usageBeforeGc)) ? (String.valueOf(((CompositeDataSupport) usageBeforeGc.get(new Object[] {
									memPoolName }).get("value")).get("used"))) : "-1";
              String afterGC = (SecurityUtil.isValid(usageAfterGc)) ? (String.valueOf(((CompositeDataSupport) usageAfterGc.get(new Object[] {
									memPoolName }).get("value")).get("used"))) : "-1";
              Properties impactData  = new Properties();
              impactData.setProperty("id", objID); // MO ID
              impactData.put("MemPoolName", memPoolName);
              impactData.put("UsageBeforeGC", beforeGC);
              impactData.put("UsageAfterGC", afterGC);
              ApplnData wlsImpactData = new WLSGCImpact();
              wlsImpactData.setProperties(impactData);
              wlsImpactData.setCollectionTime(collectionTime);
              toReturn.add(wlsImpactData);
            }
            // When SecurityUtil.isValid rejects a count or time, -1 is stored instead.
            props.put("CollectionCount", ((SecurityUtil.isValid(attributeMap.get("CollectionCount"))) ? attributeMap.get("CollectionCount") : -1));
            props.put("GCCollectionTime", ((SecurityUtil.isValid(attributeMap.get("CollectionTime"))) ? attributeMap.get("CollectionTime") : -1));
            props.put("LastCollectionStartTime", lastCollectionStartTime);
            props.put("LastCollectionEndTime", lastCollectionEndTime);
            props.put("LastGCDuration", lastGCDurtaion);
            props.put("TotalThreadCount", lastDCThreadCount);
            resultObject.setProperties(props);
            toReturn.add(resultObject);
          }
          catch(Exception exc){
            exc.printStackTrace();
            AMLog.debug("WLS12DataCollector :: getGCData() :: Exception while MO data - Resource ID : " + resID + "\n" + exc.getMessage());
          }
        }
      }
      catch(Exception exception){
        AMLog.debug("WLS12DataCollector :: getGCData() :: Exception occured while getting individual MOs from the server :: Error message - " + exception.getMessage());
        exception.getMessage();
      }
      return toReturn;
    }
    
    protected List<ApplnData> getMemPoolData(Properties configData){
      List<ApplnData> toReturn = new ArrayList<>();
      try{
        ObjectName objectNames = new ObjectName("java.lang:type=MemoryPool,*");
        String[] param = {"Type", "Usage", "PeakUsage"};
        long collectionTime = Long.parseLong(configData.getProperty("collectionTime"));
        Properties objectNames1 = (Properties) configData.get("param"); // MO details
        Enumeration enumer = objectNames1.keys();
        // Each MO id maps to a memory-pool MBean name. Type and the committed, init, max and used
        // values of Usage, plus the used value of PeakUsage, are stored under the keys shown,
        // including the key spelled Commited.
        while (enumer.hasMoreElements()){
          String objID = (String) enumer.nextElement(); // ID of the MO
          String objName = (String) objectNames1.getProperty(objID); // object name details
          ApplnData resultObject = new WLSMemPoolData();
          resultObject.setCollectionTime(collectionTime);
          Properties props = new Properties();
          props.setProperty("id", objID);
          ObjectName name = new ObjectName(objName); 
          try{
            Map<String, Object> attributeMap = getAttributesAsMap(server, name, param);
            if(!SecurityUtil.isValid(attributeMap) || attributeMap.isEmpty())
              continue;
            String type = (String) attributeMap.get("Type");
            CompositeDataSupport usage = (CompositeDataSupport) attributeMap.get("Usage");
            CompositeDataSupport peakUsage = (CompositeDataSupport) attributeMap.get("PeakUsage");           
            props.put("Type", type);  
            props.put("Commited", usage.get("committed"));
            props.put("Init", usage.get("init"));
            props.put("Max", usage.get("max"));
            props.put("Usage", usage.get("used"));
            props.put("PeakUsage", peakUsage.get("used"));
            resultObject.setProperties(props);
            toReturn.add(resultObject);
          }
          catch(Exception exc){
            exc.printStackTrace();
            AMLog.debug("WLS12DataCollector Error: getJDBCData - Resource ID : " + resID + "\n" + exc.getMessage());
          }
        }
      }
      catch(Exception exception){
        AMLog.debug("WLS12DataCollector :: getMemPoolData() :: Exception occured while getting individual MOs from the server :: Error message - " + exception.getMessage());
        exception.getMessage();
      }
      return toReturn;
    }

    /*
     * JVM performance gets:
     * - HeapFreeCurrent
     * - HeapSizeCurrent
     */
    protected Vector getServerPerformanceData(Properties config) {
        Vector global = new Vector();
        long startTime = System.currentTimeMillis();
        // Only the first id in param is used, so one JVM record is produced per call. An empty
        // param leaves id null, setProperty throws, and the outer catch returns an empty list.
        Properties objectNames = (Properties) config.get("param");
        String id = null;
        Enumeration enumer = objectNames.keys();
        if (enumer.hasMoreElements()) {
            id = (String) enumer.nextElement();
        }
        long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
        String[] jvmParam = {"HeapFreeCurrent", "HeapSizeCurrent"};
        try {
            QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("JVMRuntime"));
            Set set = server.queryNames(null, queryExp);
            // Without a JVMRuntime MBean, the values come from this process's own Runtime. For
            // example, total 512 and free 128 store HeapFreeCurrent 128 and HeapSizeCurrent 384,
            // which is total minus free.
            if (set.size() == 0) {
                ApplnData jvmData = new WLSJVMData();
                Runtime r = Runtime.getRuntime();
                jvmData.setCollectionTime(collectionTime);
                long free = r.freeMemory();
                long total = r.totalMemory();
                long current = total - free;
                Properties props = new Properties();
                props.setProperty("id", id);
                props.put(jvmParam[0], String.valueOf(free));
                props.put(jvmParam[1], String.valueOf(current));
                jvmData.setProperties(props);
                global.add(jvmData);
                this.processNonNMSJVMData((WLSJVMData) jvmData, resID);
            } else {
                ApplnData jvmData = new WLSJVMData();
                jvmData.setCollectionTime(collectionTime);
                Properties props = new Properties();
                props.setProperty("id", id);
                ObjectName name = getObjectName((ObjectName) set.iterator().next());
                try {
                    AttributeList attList = server.getAttributes(name, jvmParam);
                    Attribute at = (Attribute) attList.get(0);
                    int len = attList.size();
                    Object data = null;
                    Attribute att = (Attribute) attList.get(0);
                    if (att != null) {
                        data = att.getValue();
                        props.put(jvmParam[0], data.toString());
                    }
                    String data1;
                    Attribute att1 = (Attribute) attList.get(1);
                    if (att1 != null) {
                        data = att.getValue();
                        // HeapSizeCurrent is stored as heap size minus free heap. For example, a
                        // size of 1024 and a free value of 256 store 768.
                        long temp = (Long.parseLong(String.valueOf(att1.getValue()))) - (Long.parseLong(String.valueOf(data)));
                        data1 = String.valueOf(temp);
                        props.put(jvmParam[1], data1);
                    }

                    jvmData.setProperties(props);
                    global.add(jvmData);
                    this.processNonNMSJVMData((WLSJVMData) jvmData, resID);
                } catch (Exception exc) {
                    exc.printStackTrace();
                    AMLog.debug("WLS12DataCollector Error: getServerPerformanceData - Resource ID : " + resID + "\n" + exc.getMessage());
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            AMLog.debug("WLS12DataCollector Error: getServerPerformanceData - Resource ID : " + resID + "\n" + exp.getMessage());
        }
        return global;
    }

    protected Vector getWebAppData(Properties config) {
        Properties objectNames = (Properties) config.get("param");
        long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
        long startTime = System.currentTimeMillis();
        String[] param = {"OpenSessionsCurrentCount", "OpenSessionsHighCount", "SessionsOpenedTotalCount", "Servlets", "ApplicationIdentifier"};
        Vector global = new Vector();

        try {
            Enumeration enumer = objectNames.keys();
            // Each MO id maps to a web-app runtime name. A null attribute map is treated as a
            // deleted or undeployed app and skipped. Any other exception leaves the loop, so the
            // remaining web apps are not read in this poll.
            while (enumer.hasMoreElements()) {
                String objID = (String) enumer.nextElement();
                String objName = (String) objectNames.getProperty(objID);
                Hashtable entry = new Hashtable();
                ObjectName name = new ObjectName(objName);
                Map<String, Object> attList = null;
                try {
                    attList = getAttributesAsMap(server, name, param);
                    if (attList == null) {
                        throw new InstanceNotFoundException("WebApp - " + name + " is Deleted or Undeployed ");
                    }
                    // The health state comes from the ApplicationRuntime MBean, whose name is
                    // built from this runtime's ServerRuntime key and its ApplicationIdentifier
                    // attribute.
                    ObjectName oName = new ObjectName("com.bea:ServerRuntime=" + name.getKeyProperty("ServerRuntime") + ",Name=" + attList.get("ApplicationIdentifier") +",Type=ApplicationRuntime");

                    Map<String, Object> healthState = getAttributesAsMap(server, oName, new String[]{"HealthState"});
                    attList.put("State", WeblogicUtil.WLS_HEALTH_STATE.getStateString(Reflect.on(healthState.get("HealthState").getClass().cast(healthState.get("HealthState"))).call("getState").get().toString()));
                } // skip web apps that are deleted or undeployed
                catch (InstanceNotFoundException ie) {
                    AMLog.debug("Error - getWebAppsData :: " + ie.getMessage());
                    continue;
                }
                ApplnData resultObject = new WLSWebAppData();
                resultObject.setCollectionTime(collectionTime);

                Properties props = new Properties();
                props.setProperty("WebAppId", objID);
                props.setProperty("OpenSessionsCurrentCount", String.valueOf(attList.get("OpenSessionsCurrentCount")));
                props.setProperty("OpenSessionsHighCount", String.valueOf(attList.get("OpenSessionsHighCount")));
                props.setProperty("SessionsOpenedTotalCount", String.valueOf(attList.get("SessionsOpenedTotalCount")));
                // Servlets is stored as a count, so a web app with three servlets gives the text
                // 3.
                props.setProperty("Servlets", String.valueOf(((Object[])attList.get("Servlets")).length));
                props.setProperty("State", String.valueOf(attList.get("State")));
                resultObject.setProperties(props);
                global.add(resultObject);
                props = null;

            }
        } catch (Exception exp) {
            exp.printStackTrace();
            AMLog.debug("WLS12DataCollector Error: getWebAppData - Resource ID : " + resID + "\n" + exp.getMessage());
        }
        return global;
    }

    protected Vector getThreadData(Properties config) {
        Vector global = new Vector();
        Properties objectNames = (Properties) config.get("param");
        long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
        String[] threadParam = {"ExecuteThreadCurrentIdleCount", "PendingRequestCurrentCount", "Name", "ExecuteThreads"};
        String[] threadJMXParam = {"ExecuteThreadIdleCount", "PendingUserRequestCount", "Name", "ExecuteThreadTotalCount", "StuckThreadCount", "StandbyThreadCount", "HealthState"};
        String stuckThreadCount = null;
        String standbyThreadCount = null;
        String state = null;

        try {
            String insertQuery;
            AMThresholdApplier threshold = new AMThresholdApplier();
            Enumeration enumer = objectNames.keys();
            // Each MO id maps to a thread-pool MBean. The values are stored under the older key
            // names: the idle count as ExecuteThreadCurrentIdleCount, pending requests as
            // PendingRequestCurrentCount, and the total as ExecuteThreads.
            while (enumer.hasMoreElements()) {
                String objID = (String) enumer.nextElement();
                String objName = (String) objectNames.getProperty(objID);
                ApplnData threadData = new WLSThreadData();
                threadData.setCollectionTime(collectionTime);
                Properties props = new Properties();
                props.setProperty("id", objID);
                ObjectName name = new ObjectName(objName);
                try {
                    Map<String,Object> attList = getAttributesAsMap(server, name, threadJMXParam);
                    props.setProperty("ExecuteThreadCurrentIdleCount", String.valueOf(attList.get("ExecuteThreadIdleCount")));
                    props.setProperty("PendingRequestCurrentCount", String.valueOf(attList.get("PendingUserRequestCount")));
                    props.setProperty("Name",String.valueOf( attList.get("Name")));
                    props.setProperty("ExecuteThreads", String.valueOf(attList.get("ExecuteThreadTotalCount")));
                    props.setProperty("State", WeblogicUtil.WLS_HEALTH_STATE.getStateString(Reflect.on(attList.get("HealthState").getClass().cast(attList.get("HealthState"))).call("getState").get().toString()));
                    threadData.setProperties(props);
                    global.add(threadData);
                    // The stuck and standby counts go into AM_WLS_ThreadData_EXT and get
                    // thresholds 75901 and 75902 on the MO id. The thread record is already in
                    // global first, so a missing count that parseInt rejects is logged without
                    // removing that record.
                    stuckThreadCount = String.valueOf(attList.get("StuckThreadCount"));
                    standbyThreadCount = String.valueOf(attList.get("StandbyThreadCount"));
                    insertQuery = "INSERT INTO AM_WLS_ThreadData_EXT VALUES (" + objID + ", " + collectionTime + ", " + stuckThreadCount + ", " + standbyThreadCount + ") ";
                    // insert to WLS_ThreadData_EXT table
                    AMConnectionPool cp = AMConnectionPool.getInstance();
                    cp.executeUpdateStmt(insertQuery);
                    // apply threshold for MO
                    threshold.applyThreshold(Integer.parseInt(objID), 75901, Integer.parseInt(stuckThreadCount), collectionTime);
                    threshold.applyThreshold(Integer.parseInt(objID), 75902, Integer.parseInt(standbyThreadCount), collectionTime);
                } catch (Exception exc) {
                    exc.printStackTrace();
                    AMLog.debug("WLS12DataCollector Error: getThreadData - Resource ID : " + resID + "\n" + exc.getMessage());
                }  
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            AMLog.debug("WLS12DataCollector Error: getThreadData - Resource ID : " + resID + "\n" + exp.getMessage());
        }
        return global;
    }

    /*
     * Collects the data for the JDBC pools
     */
    protected Vector getJDBCData(Properties config) {

        long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
        long startTime = System.currentTimeMillis();
        Vector global = new Vector();
        String[] param = {"CurrCapacity", "LeakedConnectionCount", "WaitingForConnectionCurrentCount", "ActiveConnectionsCurrentCount", "DeploymentState" , "State"};
        try {
            Properties objectNames = (Properties) config.get("param");
            Enumeration enumer = objectNames.keys();
            // Each MO id maps to a JDBC runtime name. The attributes are renamed: CurrCapacity
            // becomes ConnectionsTotalCount, LeakedConnectionCount becomes
            // ConnectionLeakProfileCount, and DeploymentState becomes PoolState. A missing
            // attribute stores an empty string, and a null map skips that pool through the catch.
            while (enumer.hasMoreElements()) {
                String objID = (String) enumer.nextElement();
                String objName = (String) objectNames.getProperty(objID);
                ApplnData resultObject = new WLSJDBCData();
                resultObject.setCollectionTime(collectionTime);
                Properties props = new Properties(); 
                props.setProperty("id", objID);
                ObjectName name = new ObjectName(objName);

                try {
                    Map<String, Object> attList = getAttributesAsMap(server, name, param);
                    props.put("ConnectionsTotalCount", String.valueOf(attList.getOrDefault("CurrCapacity","")));
                    props.put("ConnectionLeakProfileCount", String.valueOf(attList.getOrDefault("LeakedConnectionCount", "")));
                    props.put("PoolState", String.valueOf(attList.getOrDefault("DeploymentState", "")));
                    props.put("WaitingForConnectionCurrentCount", String.valueOf(attList.getOrDefault("WaitingForConnectionCurrentCount", "")));
                    props.put("ActiveConnectionsCurrentCount", String.valueOf(attList.getOrDefault("ActiveConnectionsCurrentCount", "")));
                    props.put("State", String.valueOf(attList.getOrDefault("State", "")));
                    resultObject.setProperties(props);
                    global.add(resultObject);
                    props = null;
                } catch (Exception exc) {
                     exc.printStackTrace();
                     AMLog.debug("WLS12DataCollector Error: getJDBCData - Resource ID : " + resID + "\n" + exc.getMessage());
                    
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            AMLog.debug("WLS12DataCollector Error: getJDBCData - Resource ID : " + resID + "\n" + exp.getMessage());
        }
        return global;
    }


    protected Vector getEJBData(Properties config) {
        Vector global = new Vector();
        long startTime = System.currentTimeMillis();
        Properties objectNames = (Properties) config.get("param");
        long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
        String[] cache = {"CacheRuntime"};
        String[] pool = {"PoolRuntime"};
        String[] tx = {"TransactionRuntime"};
        String[] cacheParam = {"CacheAccessCount", "CacheHitCount", "CachedBeansCurrentCount", "ActivationCount", "PassivationCount"};
        String[] poolParam = {"WaiterTotalCount", "TimeoutTotalCount", "BeansInUseCount", "IdleBeansCount"};
        String[] txParam = {"TransactionsRolledBackTotalCount", "TransactionsTimedOutTotalCount", "TransactionsCommittedTotalCount"};
        Enumeration enumer = objectNames.keys();
        // The MBean Type key chooses the records. Entity and Stateful EJBs give cache data;
        // Entity, Stateless and MessageDriven EJBs give pool data; every EJB gives transaction
        // data. For example, a StatelessEJBRuntime gives two records, pool and transaction. A name
        // without a Type key throws, and that EJB is skipped.
        while (enumer.hasMoreElements()) {
            String objID = (String) enumer.nextElement();
            String objName = (String) objectNames.getProperty(objID);
            try {
                AttributeList attList;
                ObjectName name = new ObjectName(objName);
                String type = name.getKeyProperty("Type"); // type of the MBean 
                if (type.equals("EntityEJBRuntime") || type.equals("StatefulEJBRuntime")) {
                    ApplnData cacheData = new EJBCacheData();
                    cacheData.setCollectionTime(collectionTime);
                    attList = server.getAttributes(name, cache);
                    Attribute at = (Attribute) attList.get(0);
                    Properties resultProps = populateDataFromAttributeList(at, cacheParam);
                    resultProps.setProperty("ejbID", objID);//set the ejb id here
                    cacheData.setProperties(resultProps);
                    global.add(cacheData);
                }
                if (type.equals("EntityEJBRuntime") || type.equals("StatelessEJBRuntime") || type.equals("MessageDrivenEJBRuntime")) {
                    ApplnData poolData = new EJBPoolData();
                    poolData.setCollectionTime(collectionTime);
                    attList = server.getAttributes(name, pool);
                    Attribute at = (Attribute) attList.get(0);
                    Properties resultProps = populateDataFromAttributeList(at, poolParam);
                    resultProps.setProperty("ejbID", objID);//set the ejb id here
                    poolData.setProperties(resultProps);
                    global.add(poolData);
                }
                ApplnData txData = new EJBTxData();
                txData.setCollectionTime(collectionTime);
                attList = server.getAttributes(name, tx);
                Attribute at = (Attribute) attList.get(0);
                Properties resultProps = populateDataFromAttributeList(at, txParam);
                resultProps.setProperty("ejbID", objID);//set the ejb id here
                txData.setProperties(resultProps);
                global.add(txData);
            } catch (Exception exp) {
                exp.printStackTrace();
                AMLog.debug("WLS12DataCollector Error: getEJBData - Resource ID : " + resID + "\n" + exp.getMessage());
            }
        }
        return global;
    }

    protected Vector getServletData(Properties config) {
        Properties objectNames = (Properties) config.get("param");
        long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
        Vector global = new Vector();
        // Turns param from id → key into key → id in place, so each key must have the form
        // :contextpath:servletname. The loop below builds the same form for every ServletRuntime
        // MBean and keeps only those found.
        inverseProps(objectNames);
        String[] param = {"ServletName", "InvocationTotalCount", "ExecutionTimeTotal", "ExecutionTimeHigh", "ExecutionTimeLow", "ExecutionTimeAverage", "URL"};
        try {
            Set s = server.queryMBeans(new ObjectName("*:Type=ServletRuntime,*"), null);
            Iterator it = s.iterator();
            while (it.hasNext()) {
                ObjectInstance o = (ObjectInstance) it.next();
                ObjectName name = o.getObjectName();
                String servletname = (String) server.getAttribute(o.getObjectName(), "ServletName");
                String contextpath = (String) server.getAttribute(o.getObjectName(), "ContextPath");
                // For example, a servlet CartServlet under context /shop looks up
                // :/shop:CartServlet and gets its MO id. Servlets that aren't configured are
                // skipped.
                String objID = objectNames.getProperty("" + ":" + contextpath + ":" + servletname);
                if (objID != null) {
                    ApplnData resultObject = new WLSServletData();
                    resultObject.setCollectionTime(collectionTime);
                    Properties props = new Properties();
                    props.setProperty("id", objID); // servlet object ID
                    AttributeList attList = server.getAttributes(name, param);
                    int len = attList.size();
                    for (int i = 0; i < len; i++) {
                        Attribute at = (Attribute) attList.get(i);
                        Object data = null;
                        if (at != null) {
                            data = at.getValue();
                        }
                        if (data != null) {
                            props.put(param[i], data.toString());
                        }
                    }
                    resultObject.setProperties(props);
                    global.add(resultObject);
                    props = null;
                } else {
                    continue;
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            AMLog.debug("WLS12DataCollector Error: getServletData - Resource ID : " + resID + "\n" + exp.getMessage());
        }
        return global;
    }

    /**
     * Swaps keys and values in place. If two keys share a value, only one id remains under that
     * value, and a pair whose key equals its value is removed.
     */
    private void inverseProps(Properties props) {
        Enumeration enumer = props.propertyNames();
        while (enumer.hasMoreElements()) {
            String key = (String) enumer.nextElement();
            props.setProperty(props.getProperty(key), key);
            props.remove(key);
        }
    }

    /**
     * Reads the runtime MBean named by the attribute and stores value i under param[i], skipping
     * null values. A null attribute or name leaves attList null, so size() throws to the caller,
     * which skips that EJB.
     */
    private final Properties populateDataFromAttributeList(Attribute at, String[] param) throws Exception {
        ObjectName objectName = null;
        AttributeList attList = null;
        Properties props = new Properties();
        if (at != null) {
            objectName = (ObjectName) at.getValue();
        }
        if (objectName != null) {
            attList = server.getAttributes(objectName, param);
        }
        int len = attList.size();
        for (int i = 0; i < len; i++) {
            Attribute att = (Attribute) attList.get(i);
            Object data = null;
            if (att != null) {
                data = att.getValue();
            }

            if (data != null) {
                props.put(param[i], data.toString());
            }
        }
        return props;
    }

    /*
     * Returns the object name enclosed in square brackets, if the name contains one
     */
    private ObjectName getObjectName(ObjectName objectName) {
        // For example, x:y=[com.bea:Name=A,Type=B] becomes com.bea:Name=A,Type=B, using the first
        // [ and the first ]. Names without both brackets, and names that fail to parse, are
        // returned unchanged.
        try {
            if(!SecurityUtil.isValid(objectName)) {
                return objectName;
            }   
            String name = objectName.toString();
            String newName = null;
            if(!SecurityUtil.isValid(name) || !name.contains("[") || !name.contains("]")) {
                return objectName;
            }    
            newName = name.substring(name.indexOf('[') + 1, name.indexOf(']'));            
            return new ObjectName(newName);
        }
        catch(Exception ex) {
            return objectName;
        }
       }
    
    
    /**
     * Keys are the names on the returned Attributes, so any attribute the server omits is simply
     * absent and get returns null. Any failure is logged and returns null. getWebAppData treats
     * that as undeployed, and the GC and memory-pool readers skip it through SecurityUtil.isValid.
     */
    private Map<String ,Object> getAttributesAsMap(MBeanServerConnection server , ObjectName objectName , String[] params) {
        try {
            AttributeList list = server.getAttributes(objectName, params);
            Map<String , Object> values = new HashMap<>();
            int size = list.size();
            for(int i=0;i<size;i++) {
                Attribute attribute = (Attribute)list.get(i);
                values.put(attribute.getName(), attribute.getValue());
            }
            return values;
        }
        catch(Exception e) {
            AMLog.debug("WLS12DataCollector :: getAttributesAsMap() :: Exception while fetching attribute :: Error message - "+e);
            return null;
        }
        
    }
    
}
