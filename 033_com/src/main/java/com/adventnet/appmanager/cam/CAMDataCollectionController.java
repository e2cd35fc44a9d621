/*
 * Implements the data collection controller hooks for CAM monitors. ScheduleDataCollection stores
 * protocol-specific extra info for MX4J or SNMP resources, then hands the id to CAMServerUtil to
 * schedule a job. CheckAuthentication marks the properties as passed, or as failed with a readable
 * error when an SNMP:161 device is not running. deleteDataCollection stops the job and removes the
 * resource's rows and topology object. Before logging, the properties are cloned and passed
 * through EnterpriseUtil.temporaryProperties.
 */
package com.adventnet.appmanager.cam;

import com.adventnet.appmanager.cam.jmx12.CAMJMX12Util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DiagnosticsUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class CAMDataCollectionController implements AMDCInf {

    public boolean ScheduleDataCollection(Properties p) {
        try {
            String resID = p.getProperty("id");
            String type = p.getProperty("resourceType");
            // A missing id only logs and returns false. An id without resourceType throws at
            // type.equals, which the outer catch turns into false.
            if (resID != null) {
                String timeout = "5";
                if (type.equals("JMX1.2-MX4J-RMI")) {
                    String jndiurl = "/jmxconnector";
                    if (p.getProperty("jndiurl") != null) {
                        jndiurl = p.getProperty("jndiurl");
                    }
                    String jmxurl = null;
                    if (p.getProperty("jmxurl") != null) {
                        jmxurl = p.getProperty("jmxurl");
                    }
                    // The full property set goes to addExtraMX4JInfo.
                    CAMDBUtil.addExtraMX4JInfo(Integer.parseInt(resID), p);
                } else if (type.indexOf("SNMP") != -1) {
                    AMLog.debug("Properties in CAMDataCollectionController - before adding to AM_SNMP_EXT_INFO ===> " + EnterpriseUtil.temporaryProperties((Properties) p.clone()));
                    java.sql.PreparedStatement ps = null;
                    try {
                        // Clears the resource's existing AM_SNMP_EXT_INFO rows before
                        // addExtraSNMPInfo is called with the new properties. A failure here is
                        // printed, and the job is still scheduled below.
                        ps = AMConnectionPool.getPreparedStatement("delete from AM_SNMP_EXT_INFO where RESOURCEID=?");
                        ps.setLong(1, AMSecurityUtil.parseLong(resID));
                        AMConnectionPool.executeUpdateStmt(ps);
                        CAMDBUtil.addExtraSNMPInfo(Integer.parseInt(resID), p);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        AMConnectionPool.closePreparedStatement(ps);
                    }
                }
                // The return value is whatever checkAndScheduleCAMJob reports for the id.
                return CAMServerUtil.checkAndScheduleCAMJob(Integer.parseInt(resID));
            } else {
                AMLog.debug("CAM : Did not get the resource id. Data Collection could not be started. Properties : " + EnterpriseUtil.temporaryProperties((Properties) p.clone()));
            }
        } catch (Exception e) {
            AMLog.debug("CAM : Error occured. Properties " + EnterpriseUtil.temporaryProperties((Properties) p.clone()), e);
        }
        return false;
    }

    public Properties CheckAuthentication(Properties p) {
        // Every type passes by default; only "SNMP:161", compared ignoring case, is actually
        // probed.
        p.setProperty("authentication", "passed");
        if (p.getProperty("resourceType", "").equalsIgnoreCase("SNMP:161")) {
            HashMap hMap = DiagnosticsUtil.isSNMPDeviceRunning(p);
            // The map holds isRunning as a string, so a missing value or anything other than
            // "true" counts as not running.
            boolean isSnmpRunning = Boolean.parseBoolean((String) hMap.get("isRunning"));
            if (!isSnmpRunning) {
                // The version defaults to "V1V2" and is used only to word the error message.
                String snmpVersion = p.getProperty("SNMPVERSION", "V1V2");
                p.setProperty("authentication", "failed");
                String errorMessage = DiagnosticsUtil.getReadableSNMPErrorMessage((String) hMap.get("errorString"), snmpVersion);
                p.setProperty("error", errorMessage);
            }
        }
        return p;
    }

    /**
     * Stops the job, removes the per-type rows, the common rows and the topology object. It then
     * returns the deleteMO result, or false if the topology step or anything else throws.
     */
    public boolean deleteDataCollection(int resourceid, Properties p) {
        try {
            AMConnectionPool.getInstance();
            Map agentInfo = CAMDBUtil.getAMMOInfoFromAMMO(resourceid);
            String resourcename = (String) agentInfo.get("RESOURCENAME");
            String type = (String) agentInfo.get("TYPE");
            // Removes the job from CAMServerUtil's registry. stopJob only sets a flag, which the
            // job checks at the start of its next run.
            CAMJob camJ = CAMServerUtil.removeCAMJob(resourceid);
            if (camJ != null) {
                camJ.stopJob();
            } else {
                AMLog.debug("CAM : Delete monitor instance - camJ " + camJ + " Resource : " + resourceid + " " + EnterpriseUtil.temporaryProperties((Properties) p.clone()));
                // When no job was registered, a non-admin server stops here with nothing deleted,
                // while an admin server goes on with the cleanup.
                if (!EnterpriseUtil.isAdminServer()) {
                    return false;
                }
            }
            // Uses an exact match on the stored type, unlike the substring match in scheduling. A
            // null type throws and the method returns false.
            if (type.equals("SNMP")) {
                AMConnectionPool.executeUpdateStmt("delete from AM_SNMP_EXT_INFO where RESOURCEID=" + resourceid);
            } else if (type.equals("JMX1.2-MX4J-RMI")) {
                // The JMX notifications registered for the resource are deleted before its
                // extension rows.
                CAMJMX12Util.deleteJMXNotifications(CAMDBUtil.getJMXNotificationListenersForResource(resourceid));
                AMConnectionPool.executeUpdateStmt("delete from AM_MX4J_EXT_INFO where RESOURCEID=" + resourceid);
                // On a managed server the same delete is also written with addUpdateQueryToFile.
                if (EnterpriseUtil.isManagedServer()) {
                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_MX4J_EXT_INFO where RESOURCEID=" + resourceid);
                }
                AMConnectionPool.executeUpdateStmt("delete from AM_RESOURCECONFIG where RESOURCEID=" + resourceid);
            }
            CAMDBUtil.deleteCA(resourceid);
            CAMDBUtil.deleteAttributesOfResource(resourceid);
            AMConnectionPool.executeUpdateStmt("delete from AM_ManagedObjectDataCollectionInfo  where RESOURCEID=" + resourceid);
            // All database rows above are already deleted when this block runs, so a failure here
            // leaves the topology object and the MO record in place.
            try {
                TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
                // The topology object is found by resource name, not id, and cast to InetService.
                com.adventnet.nms.applnfw.discovery.server.model.InetService mo = (com.adventnet.nms.applnfw.discovery.server.model.InetService) tapi.getByName(resourcename);
                if (mo != null) {
                    tapi.deleteObject(mo, false, false);
                }
                Vector mos = new Vector();
                mos.add(String.valueOf(resourceid));
                // deleteMO receives the id both as a string and inside a one-element vector.
                return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), mos, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } catch (Exception e) {
            AMLog.warning("CAM : Error occured cleaning data of resource. Properties - " + EnterpriseUtil.temporaryProperties((Properties) p.clone()), e);
            return false;
        }
    }
}
