package com.me.apm.dashboard.client.api.v3.context;

import com.me.apm.dashboard.client.api.v3.model.CustomDashboardRequestDTO;
import com.me.apm.dashboard.client.api.v3.model.DashboardRequestDTO;
import com.me.apm.dashboard.server.constants.DashboardType;
import com.me.apm.dashboard.server.model.ApplogDashboardContext;
import com.me.apm.dashboard.server.model.CustomDashboardContext;
import com.me.apm.dashboard.server.model.DashboardContext;
import com.me.apm.usermanagement.model.APMUser;

import java.util.ArrayList;

/**
 * Turns a dashboard request into the server-side context of its dashboard type: a custom
 * dashboard request gives a CustomDashboardContext, an AppLog request (or no body, as on reads
 * and deletes) an ApplogDashboardContext. The acting user's id is set on it.
 */
public class DashboardContextBuilderFactory {

    private static final DashboardContextBuilderFactory INSTANCE = new DashboardContextBuilderFactory();

    public static DashboardContextBuilderFactory getInstance() {
        return INSTANCE;
    }

    public DashboardContext build(DashboardRequestDTO request, APMUser user) {
        DashboardContext context;
        if (request instanceof CustomDashboardRequestDTO) {
            CustomDashboardContext custom = new CustomDashboardContext();
            custom.setSelectedWidgets(request.getAssociatedWidgets() != null ? request.getAssociatedWidgets() : new ArrayList<>());
            custom.setUser(user);
            context = custom;
        } else {
            context = new ApplogDashboardContext();
        }
        if (request != null) {
            context.setId(request.getId());
            context.setName(request.getName());
            context.setDescription(request.getDescription());
            context.setType(pageType(request.getType()));
            context.setTimePeriod(request.getTimePeriod());
            context.setUserSelectionType(request.isAllUsersAssociated() ? 1 : 0);
            if (request.getAssociatedUsers() != null) {
                context.setSelectedUsers(request.getAssociatedUsers());
            }
            if (request.getAssociatedUserGroups() != null) {
                context.setSelectedUserGroups(request.getAssociatedUserGroups());
            }
        }
        if (user != null && user.getUserID() != null) {
            context.setUserID(user.getUserID());
        }
        return context;
    }

    /** The stored page type of a DashboardType name ("GLOBAL" gives "globalpage"); other text as given. */
    private static String pageType(String type) {
        if (type == null) {
            return null;
        }
        for (DashboardType dashboardType : DashboardType.values()) {
            if (dashboardType.name().equalsIgnoreCase(type) || dashboardType.getType().equalsIgnoreCase(type)) {
                return dashboardType.getType();
            }
        }
        return type;
    }
}
