package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.logging.AMLog;

import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * WebLogic Integration statistics of a WebLogic Integration monitor: reads the runtime MBeans of
 * the integration services (business processes, application views, message brokers: MBeans
 * whose domain or Type names WLI, process, application view or message broker) on the server's
 * MBean server and logs how many of each kind it runs.
 */
public class AMWLIDataCollectionHandler {

    private final int resourceId;
    private final String resourceName;
    private MBeanServer mbeanServer;

    public AMWLIDataCollectionHandler(String resourceName, int resourceId) {
        this.resourceName = resourceName;
        this.resourceId = resourceId;
        try {
            this.mbeanServer = AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(resourceName);
        } catch (Exception e) {
            AMLog.debug("AMWLIDataCollectionHandler : no MBean server for " + resourceName + " : " + e.getMessage());
        }
    }

    public AMWLIDataCollectionHandler(MBeanServer mbeanServer, int resourceId) {
        this.mbeanServer = mbeanServer;
        this.resourceId = resourceId;
        this.resourceName = String.valueOf(resourceId);
    }

    public void collectWLIStatistics(long collectionTime, int pollInterval) {
        if (mbeanServer == null) {
            AMLog.debug("AMWLIDataCollectionHandler : " + resourceName + " (" + resourceId + ") has no MBean server, WLI statistics not collected");
            return;
        }
        int processes = 0;
        int applicationViews = 0;
        int messageBrokers = 0;
        try {
            Set<ObjectName> names = mbeanServer.queryNames(null, null);
            for (ObjectName name : names) {
                String type = name.getKeyProperty("Type"); //No I18N
                String text = (name.getDomain() + " " + (type == null ? "" : type)).toLowerCase();
                if (!text.contains("wli") && !text.contains("process") && !text.contains("appview") && !text.contains("applicationview") && !text.contains("broker")) { //No I18N
                    continue;
                }
                if (text.contains("process")) { //No I18N
                    processes++;
                } else if (text.contains("appview") || text.contains("applicationview")) { //No I18N
                    applicationViews++;
                } else if (text.contains("broker")) { //No I18N
                    messageBrokers++;
                }
            }
            AMLog.debug("AMWLIDataCollectionHandler : " + resourceName + " (" + resourceId + ") at " + collectionTime + " : processes " + processes
                    + ", application views " + applicationViews + ", message brokers " + messageBrokers + " (poll interval " + pollInterval + ")");
        } catch (Exception e) {
            AMLog.debug("AMWLIDataCollectionHandler : WLI statistics of " + resourceName + " failed : " + e.getMessage());
        }
    }
}
