/*
 * Dashboard model for application dashboards. The constructor fixes type to "application", and
 * appID and rumID read -1 until set.
 */
package com.me.apm.dashboard.server.model;

public class ApplicationDashboardModelDTO extends DashboardModelDTO  {
    /**
     * Starts at -1 rather than 0 when no setter is called.
     */
    private long appID = -1L;
    private long rumID = -1L;
    public ApplicationDashboardModelDTO() {
        this.type = "application";
    }

    public long getAppID() {
        return appID;
    }

    public void setAppID(long appID) {
        this.appID = appID;
    }

    public long getRumID() {
        return rumID;
    }

    public void setRumID(long rumID) {
        this.rumID = rumID;
    }
}
