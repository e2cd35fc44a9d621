/*
 * Adds the acting APMUser and a list of selected widget ids to DashboardContext. Both fields are
 * protected and null until their setters run.
 */
package com.me.apm.dashboard.server.model;

import com.me.apm.usermanagement.model.APMUser;

import java.util.List;

public class CustomDashboardContext extends DashboardContext {

    protected List<Integer> selectedWidgets;
    protected APMUser user;

    public APMUser getUser() {
        return user;
    }

    public void setUser(APMUser user) {
        this.user = user;
    }

    public List<Integer> getSelectedWidgets() {
        return selectedWidgets;
    }

    public void setSelectedWidgets(List<Integer> selectedWidgets) {
        this.selectedWidgets = selectedWidgets;
    }
}
