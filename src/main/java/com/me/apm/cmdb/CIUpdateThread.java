package com.me.apm.cmdb;

import com.adventnet.appmanager.logging.AMLog;

/**
 * Sends the CI of one resource to the help desk (add or update), or deletes it
 * (operation "deleteCI"); run by the CIUpdateTask scheduler.
 */
public class CIUpdateThread implements Runnable {

    public static final String DELETE_CI = "deleteCI"; // No I18N

    private final int resourceId;
    private final boolean isArgsUpdate;
    private final String operation;
    private final String resourceType;

    public CIUpdateThread(int resourceId, boolean isArgsUpdate) {
        this(resourceId, isArgsUpdate, "updateCI", null); // No I18N
    }

    public CIUpdateThread(int resourceId, boolean isArgsUpdate, String operation, String resourceType) {
        this.resourceId = resourceId;
        this.isArgsUpdate = isArgsUpdate;
        this.operation = operation;
        this.resourceType = resourceType;
    }

    @Override
    public void run() {
        try {
            if (DELETE_CI.equals(operation)) {
                APMHelpDeskUtil.deleteCI(resourceId, resourceType);
            } else {
                APMHelpDeskUtil.updateCI(resourceId);
            }
        } catch (Exception e) {
            AMLog.logCiSync("CIUpdateThread | " + operation + " of " + resourceId + (isArgsUpdate ? " (arguments changed)" : "") + " failed : " + e.getMessage());
        }
    }
}
