/*
 * Base class holding the shared create path: it persists the dashboard config, records the new id
 * on the context, then saves who may see the dashboard. The other operations default to returning
 * null or 0, or to doing nothing, so a subclass that does not override them yields no data.
 */
package com.me.apm.dashboard.server.dashboards;

import com.me.apm.dashboard.server.constants.WidgetType;
import com.me.apm.dashboard.server.dao.DashboardDAO;
import com.me.apm.dashboard.server.exception.DashboardErrorCode;
import com.me.apm.dashboard.server.exception.DashboardException;
import com.me.apm.dashboard.server.model.DashboardContext;

import java.util.List;

// Common dashboard behaviour shared by all IAPMDashboard implementations
public abstract class Dashboard implements IAPMDashboard {

    // User selection types for dashboard visibility
    private static final int SHOW_TO_USERS = 0;
    /**
     * Any other selection type, such as 1, makes saveUserAssociations store nothing.
     */
    private static final int SHOW_TO_USERS_AND_ROLES = 2;

    public Dashboard() {

    }

    public abstract List<WidgetType> getWidgetCatalog();

    public Object getDashboard(DashboardContext dashboardRequestDTO) {
        return null;
    }

    @Override
    public int createDashboard(DashboardContext dashboardRequestDTO) {
        /**
         * Common Dashboard Behaviours are written Here
         * 
         * Like Creating A Dashboard And Mapping it with user ID.
         */
        int dashboardID = -1;
        dashboardID = DashboardDAO.persistDashboardConfig(dashboardRequestDTO);
        // The id is written to the context before the -1 check, so a failed create still leaves -1
        // there.
        dashboardRequestDTO.setId(dashboardID);
        // A -1 from the DAO means nothing was stored. The exception carries the dashboard type to
        // identify which kind failed.
        if (dashboardID == -1) {
            throw new DashboardException(DashboardErrorCode.DASHBOARD_CREATION_FAILED.setInfo("className", "Dashboard").setInfo("dashboardType", String.valueOf(dashboardRequestDTO.getType())));
        }
        saveUserAssociations(dashboardRequestDTO, dashboardID);
        return dashboardID;
    }

    public int updateDashboard(DashboardContext dashboardRequestDTO) {
        return 0;
    }

    public Object getDashboardConfig(DashboardContext dashboardRequestDTO) {
        return null;
    }

    public void updateDashboardLayout(DashboardContext dashboardRequestDTO) throws DashboardException {
    }

    public int deleteDashboard(DashboardContext dashboardRequestDTO) {
        return 0;
    }

    protected void saveUserAssociations(DashboardContext requestDTO, int dashboardID) throws DashboardException {

        // Type 0 saves selected users only. Type 2 saves both the users and the selected user
        // groups as roles.
        if (requestDTO.getUserSelectionType() == SHOW_TO_USERS) {
            DashboardDAO.saveSelectedUsersForDashboard(dashboardID, requestDTO.getSelectedUsers());
        }
        else if(requestDTO.getUserSelectionType() == SHOW_TO_USERS_AND_ROLES){
            DashboardDAO.saveSelectedUsersForDashboard(dashboardID, requestDTO.getSelectedUsers());
            DashboardDAO.saveSelectedUserRolesForDashboard(dashboardID, requestDTO.getSelectedUserGroups());
        }
    }
}
