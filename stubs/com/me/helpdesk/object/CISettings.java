// Stand-in for the help desk connector library (ticket and CMDB client of the help desks, ServiceNow among them): the CMDB (CI sync) settings of the integration.
package com.me.helpdesk.object;

import java.util.ArrayList;
import java.util.List;

public class CISettings {

    private boolean cISyncEnabled;
    private boolean ciToBeDeleted;
    private boolean ciAttributesToBeSynced;
    private boolean ciLinksToBeShown;
    private boolean ciRlMapalongWithListView;
    private List<String> excludeFirstLevelMonitorTypes = new ArrayList<String>();
    private List<String> includeSecondLevelMonitorTypes = new ArrayList<String>();

    public boolean iscISyncEnabled() {
        return cISyncEnabled;
    }

    public void setcISyncEnabled(boolean value) {
        this.cISyncEnabled = value;
    }

    public boolean isCiToBeDeleted() {
        return ciToBeDeleted;
    }

    public void setCiToBeDeleted(boolean value) {
        this.ciToBeDeleted = value;
    }

    public boolean isCiAttributesToBeSynced() {
        return ciAttributesToBeSynced;
    }

    public void setCiAttributesToBeSynced(boolean value) {
        this.ciAttributesToBeSynced = value;
    }

    public boolean isCiLinksToBeShown() {
        return ciLinksToBeShown;
    }

    public void setCiLinksToBeShown(boolean value) {
        this.ciLinksToBeShown = value;
    }

    public boolean isCiRlMapalongWithListView() {
        return ciRlMapalongWithListView;
    }

    public void setCiRlMapalongWithListView(boolean value) {
        this.ciRlMapalongWithListView = value;
    }

    public List<String> getExcludeFirstLevelMonitorTypes() {
        return excludeFirstLevelMonitorTypes;
    }

    public void setExcludeFirstLevelMonitorTypes(List<String> types) {
        this.excludeFirstLevelMonitorTypes = types != null ? types : new ArrayList<String>();
    }

    public List<String> getIncludeSecondLevelMonitorTypes() {
        return includeSecondLevelMonitorTypes;
    }

    public void setIncludeSecondLevelMonitorTypes(List<String> types) {
        this.includeSecondLevelMonitorTypes = types != null ? types : new ArrayList<String>();
    }
}
