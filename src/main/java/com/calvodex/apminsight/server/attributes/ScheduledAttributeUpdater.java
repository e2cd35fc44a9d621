package com.calvodex.apminsight.server.attributes;

import com.calvodex.apminsight.apm.initializer.Initializer;

/**
 * Starts the periodic availability, threshold and health update of the APM Insight instances, at
 * the interval the module was configured with. The update is started once, whichever side asks
 * first.
 */
public class ScheduledAttributeUpdater {

    public static volatile boolean isRunning = false;

    private ScheduledAttributeUpdater() {
    }

    public static synchronized void init() {
        if (!com.calvodex.apminsight.apm.attribute.ScheduledAttributeUpdater.isRunning) {
            com.calvodex.apminsight.apm.attribute.ScheduledAttributeUpdater.init(Initializer.attributeScheduledUpdateInterval, Initializer.attributeScheduledUpdateInterval);
        }
        isRunning = true;
    }
}
