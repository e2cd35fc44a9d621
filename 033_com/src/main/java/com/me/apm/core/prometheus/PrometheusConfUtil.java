/*
 * Static helpers that add and delete the monitors created for a Prometheus server, and that mark
 * such monitors unreachable. Adding builds a Properties set of defaults, checks Tomcat-server
 * monitors for an existing host and port, and creates the monitor through a reflectively loaded
 * ConfCreateMoInf. It then saves the Prometheus record, caches it and writes an audit entry,
 * deleting the monitor again if one of those later steps throws. Deletion removes monitors grouped
 * by type and then clears the Prometheus cache. Availability marking applies threshold and RCA
 * checks and stores a not-found error message.
 */
package com.me.apm.core.prometheus;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.ConfCreateMoInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.core.common.api.CoreAPIFactory;
import com.me.apm.core.prometheus.cache.PrometheusCacheHandler;
import com.me.apm.core.prometheus.model.PrometheusMonitor;
import com.me.apm.server.audit.AuditUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PrometheusConfUtil {

    /**
     * Sent as the pollinterval property, so every monitor created here polls every 300 seconds.
     */
    public static final String PROMETHEUS_MONITOR_DEFAULT_POLLINTERVAL_SECONDS = "300";

    /**
     * Delete all monitors of Prometheus server which has added from AM
     *
     * @param prometheusId of Prometheus server instance
     */

    public static void deletePrometheusCONFmonitors(long prometheusId) {
        try {
            // Monitors are fetched before any deletion so the type grouping has them; the server's
            // cache is cleared only after the deletes, and any failure is logged without being
            // rethrown.
            PrometheusManagerAPI promMonAPI = CoreAPIFactory.getPrometheusManagerAPI();
            List<PrometheusMonitor> confMonitors = promMonAPI.getAllMonitors(prometheusId);
            deletePrometheusCONFmonitors(confMonitors);
            PrometheusCacheHandler.deletePrometheusDataFromCache(prometheusId);
        } catch (Exception e) {
            AMLog.debug("PrometheusConfUtil : deletePrometheusCONFmonitors(promid) : Exception while deleting MOs:: "
                    + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void deletePrometheusCONFmonitors(List<PrometheusMonitor> confMonitors){
        try {
            Map<String, List<String>> moTypeVsResIdList = new HashMap<String, List<String>>();
            List<String> monitorstoDelete = null;
            // Group the resource ids by monitor type
            for (PrometheusMonitor monitor : confMonitors) {
                monitorstoDelete = moTypeVsResIdList.get(monitor.getType());
                if (monitorstoDelete == null) {
                    monitorstoDelete = new ArrayList<String>();
                }
                if (monitor.getResourceid() != -1) {
                    monitorstoDelete.add(String.valueOf(monitor.getResourceid()));
                }
                moTypeVsResIdList.put(monitor.getType(), monitorstoDelete);
            }
            // One delete call is made per type; an exception from any call stops the remaining
            // types, because the catch wraps the whole loop.
            for (String moType : moTypeVsResIdList.keySet()) {
                DataCollectionDBUtil.deleteMonitors(moTypeVsResIdList.get(moType), moType);
            }
        }catch (Exception e) {
            AMLog.debug("PrometheusConfUtil : deletePrometheusCONFmonitors() : Exception while deleting MOs:: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void deleteMonitor(long resourceid) {
        try {
            PrometheusManagerAPI promManager = CoreAPIFactory.getPrometheusManagerAPI();
            // The record is read before it is deleted so the cache removal still has the full
            // monitor object.
            PrometheusMonitor monitor = promManager.getMonitor(resourceid);
            promManager.deleteMonitor(resourceid);
            PrometheusCacheHandler.deleteMonitorFromCache(monitor);
        } catch (Exception e) {
            AMLog.debug("PrometheusConfUtil : deleteMonitor() : " + resourceid + " : Exception :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static int addConfMonitor(PrometheusMonitor monitor) {
        // Defaults to a managed monitor.
        return addConfMonitor(monitor, false);
    }

    public static int addConfMonitor(PrometheusMonitor monitor, boolean addAsUnmanaged) {
        int resourceid = -1;
        try {
            // Only a real id moves on to saving; a -1 from creation returns -1 with nothing saved,
            // cached or audited.
            resourceid = createConfMonitor(monitor, addAsUnmanaged);
            if (resourceid != -1) {
                monitor.setResourceid(resourceid);
                monitor.setStatus(PrometheusMOStatus.ADDED.name());
                PrometheusManagerAPI promManager = CoreAPIFactory.getPrometheusManagerAPI();
                promManager.saveMonitor(monitor);
                PrometheusCacheHandler.addMonitorsInCache(monitor);
                AuditUtil auditUtil = new AuditUtil();
                // Audit parameters are the Prometheus id, resource id, type and whether the
                // monitor is managed, which is the inverse of addAsUnmanaged.
                String[] params = {String.valueOf(monitor.getPrometheusId()), String.valueOf(resourceid), monitor.getType(), String.valueOf(!addAsUnmanaged)};
                auditUtil.addChangestoAudit(268, 0L, "am.auditlog.operation.prometheus.monitor.creation", params, System.currentTimeMillis());
            }
        } catch (Exception e) {
            AMLog.debug("PrometheusConfUtil : addConfMonitor() : " + resourceid + " : Exception :: " + e.getMessage());
            e.printStackTrace();
            // Rolls back a monitor that was created before a later step failed by deleting it
            // through the list-based delete, and reports -1 so callers treat it as not added.
            if (resourceid != -1) {
                List<PrometheusMonitor> createdMonitors = new ArrayList<PrometheusMonitor>();
                createdMonitors.add(monitor);
                deletePrometheusCONFmonitors(createdMonitors);
                resourceid = -1;
            }
        }
        return resourceid;
    }

    public static int createConfMonitor(PrometheusMonitor monitor, boolean addAsUnmanaged)  throws MalformedURLException {
        int resourceid = -1;
        String type = monitor.getType();
        Properties argsprops = new Properties();

	    /* Setting the other default properties */
        setMonitorDefaultProperties(argsprops);
        argsprops.setProperty("displayname", monitor.getMOName());
        argsprops.setProperty("montype", monitor.getType());
        argsprops.setProperty("unmanageMonitor", String.valueOf(addAsUnmanaged));

        // isUniqueInstance may add host and port to argsprops, so it must run before createMo; a
        // duplicate returns -1 before any creation.
        if (!isUniqueInstance(monitor, argsprops)) {
            AMLog.debug("PrometheusConfUtil :: createConfMonitor :: " + type + " :: MO creation aborted, monitor unique props already exists");
            return -1;
        }
        // Creation errors are logged and leave resourceid at -1, so a failed creation does not
        // throw from here and skips the addition log.
        try {
            ConfCreateMoInf inf = (ConfCreateMoInf) Class.forName("com.adventnet.appmanager.server.discovery.CreateNewMo").newInstance();
            resourceid = inf.createMo(argsprops);
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            AMLog.debug("PrometheusConfUtil : Exception in addConfMonitor() :" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            AMLog.debug("PrometheusConfUtil: Exception in addConfMonitor() :" + e.getMessage());
            e.printStackTrace();
        }
        if (resourceid != -1) {
            AppManagerUtil.logMonitorAdditon(String.valueOf(resourceid), "System Operation");
        }
        return resourceid;
    }

    private static void setMonitorDefaultProperties(Properties argsprops) {
        argsprops.setProperty("PrometheusSupported", "true");
        argsprops.setProperty("pollinterval", PROMETHEUS_MONITOR_DEFAULT_POLLINTERVAL_SECONDS);
        argsprops.setProperty("dcsuccess", "true");

        // The authentication result is a nested Properties object, stored with put because
        // setProperty takes only strings.
        Properties authresult = new Properties();
        authresult.setProperty("authentication", "passed");
        authresult.setProperty("error", "Authentication Details are correct");
        authresult.setProperty("availability", "0");
        argsprops.put("authresult", authresult);
    }

    /**
     * Only Tomcat-server monitors are checked, and every other type counts as unique. Host and
     * port come from the scrape URL, using the scheme's default port when none is given, so an
     * http URL without a port gives 80. A null scrape URL still runs the existence check, just
     * without host or port.
     */
    public static boolean isUniqueInstance(PrometheusMonitor monitor, Properties argsprops) throws MalformedURLException {
        String monitortype = monitor.getType();
        if ("Tomcat-server".equals(monitortype)) {
            String scrapeUrl = monitor.getScrapeUrl();
            if(scrapeUrl != null) {
                URL url = new URL(scrapeUrl);
                String host = url.getHost();
                int portVal = url.getPort();
                int port = (portVal == -1) ? url.getDefaultPort() : portVal;
                argsprops.setProperty("host", host);
                argsprops.setProperty("port", String.valueOf(port));
            }
            if (NewMonitorUtil.checkIfMonitorAlreadyExists(argsprops, monitortype)) {
                return false;
            }
        }
        return true;
    }

    public static void applyThresholdForAvailability(List<String> resourceIds) {
        PrometheusManagerAPI prometheusManager = CoreAPIFactory.getPrometheusManagerAPI();
        List<PrometheusMonitor> monitorsList = prometheusManager.getMonitorsForResourceIds(resourceIds);
        // Each monitor is handled inside its own try, so a failure on one does not stop the rest.
        for(PrometheusMonitor monitor : monitorsList) {
            applyThresholdForAvailability(monitor);
        }
    }

    public static void applyThresholdForAvailability(PrometheusMonitor monitor) {
        try {
            AMThresholdApplier threshold = new AMThresholdApplier();
            AMRCAnalyser rcaAnalyser = new AMRCAnalyser();
            // Ids are narrowed from long to int for the threshold and RCA calls.
            int resourceid = (int) monitor.getResourceid();
            int availabilityID = (int) AttributesGlobalCache.getAvailabilityId(monitor.getType());
            int healthID = (int) AttributesGlobalCache.getHealthId(monitor.getType());
            long dcTime = System.currentTimeMillis();
            // Availability is evaluated with value 0, and health RCA follows with the same
            // timestamp. The monitor's error text is then set to the discovery not-found message
            // built from its type, instance and job.
            threshold.applyThreshold(resourceid, availabilityID, 0L, dcTime);
            rcaAnalyser.applyRCA(resourceid, healthID, dcTime);
            updateMonitorError(resourceid, FormatUtil.getString("am.addon.prometheus.dc.discovery.mo.notfound", new String[] {monitor.getType(), monitor.getInstance(), monitor.getJob()}));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void updateMonitorError(int resourceid, String error) {
        try {
            // Escape single quotes so the message cannot break out of the SQL literal
            String escapedError = error == null ? null : error.replace("'", "''");
            AMConnectionPool.executeUpdateStmt("UPDATE AM_MONITOR_ERRORS SET ERROR_MESSAGE = '" + escapedError + "' WHERE RESOURCEID = " + resourceid);
            // The query handed to EnterpriseUtil is the placeholder form, given the unescaped
            // message together with string and long parameter types.
            EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_MONITOR_ERRORS SET ERROR_MESSAGE = ? WHERE RESOURCEID = ?",
                    new String[] { error, String.valueOf(resourceid) }, new String[] { "string", "long" });
        } catch(Exception e) {
            AMLog.debug("PrometheusConfUtil : updateMonitorError : Exception while updating error for resource " + resourceid + " :: Message : " + e.getMessage());
            e.printStackTrace();
        }
    }

}
