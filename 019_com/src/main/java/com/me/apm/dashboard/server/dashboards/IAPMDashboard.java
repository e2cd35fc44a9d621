/*
 * Declares five operations every dashboard kind supports: read, create, update, delete and config
 * read. Each takes a DashboardContext and may throw DashboardException.
 */
package com.me.apm.dashboard.server.dashboards;

import com.me.apm.dashboard.server.exception.DashboardException;
import com.me.apm.dashboard.server.model.DashboardContext;

// All APM Dashboard Should Implement this Interface
public interface IAPMDashboard {

    /**
     * The return type is Object, so implementations such as AppLogDashboard can narrow it to their
     * own DTO.
     */
    Object getDashboard(DashboardContext dashboardRequestDTO) throws DashboardException;

    int createDashboard(DashboardContext dashboardRequestDTO)throws DashboardException;

    int updateDashboard(DashboardContext dashboardRequestDTO) throws DashboardException;

    int deleteDashboard(DashboardContext dashboardRequestDTO) throws DashboardException;

    Object getDashboardConfig(DashboardContext dashboardRequestDTO) throws DashboardException;
}
