package com.me.apm.core.common.monitors.request;

/** The page, rows a page and monitor type filter of the monitors table view. */
public class MonitorsTableViewRequestParams {

    private int page = 1;
    private int rows = 25;
    private String monitorType;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public String getMonitorType() {
        return monitorType;
    }

    public void setMonitorType(String monitorType) {
        this.monitorType = monitorType;
    }
}
