package com.me.apm.dashboard.server.service;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.dashboard.server.constants.DashboardType;
import com.me.apm.dashboard.server.constants.WidgetType;
import com.me.apm.dashboard.server.constants.WidgetTypes;
import com.me.apm.dashboard.server.dao.DashboardDAO;
import com.me.apm.dashboard.server.dao.WidgetDAO;
import com.me.apm.dashboard.server.dashboards.Dashboard;
import com.me.apm.dashboard.server.exception.DashboardErrorCode;
import com.me.apm.dashboard.server.exception.DashboardException;
import com.me.apm.dashboard.server.model.DashboardConfigResponseDTO;
import com.me.apm.dashboard.server.model.DashboardContext;
import com.me.apm.usermanagement.model.APMUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.Response;

public class DashboardService {

    /**
     * resolveDashboard compares the caller's type hint against this value, ignoring case.
     */
    public static final String APPLOG_DASHBOARD_TYPE = DashboardType.APPLOG.getType();

    public static int createDashboard(DashboardType dashboardType, DashboardContext context) {
        final Dashboard dashboard = DashboardFactory.getDashboard(dashboardType);
        return dashboard.createDashboard(context);
    }

    public static Object getDashboard(DashboardContext context) throws DashboardException {
        final Dashboard dashboard = resolveDashboard(context);
        return dashboard.getDashboard(context);
    }

    public static Object getDashboardConfig(DashboardContext context) throws DashboardException {
        final Dashboard dashboard = resolveDashboard(context);
        return dashboard.getDashboardConfig(context);
    }

    /**
     * Returns a categorized catalog of widget types available for a dashboard.
     *
     * <p>Each category entry includes a category id, category name, and the list of child
     * widget types that belong to that category. Widget types are filtered using the
     * dashboard's supported widget-type list when one is provided.
     *
     * @param context dashboard reference identifying the dashboard whose catalog is requested
     * @return ordered list of widget catalog categories and their child widget types
     * @throws APMAPIException when the dashboard cannot be resolved or catalog retrieval fails
     */
    public static List<Map<String, Object>> getWidgetCatalog(DashboardContext context) throws APMAPIException {
        try {
            Dashboard dashboard = resolveDashboard(context);

            /*
             * Null means "catalog all defined widget types"; otherwise the catalog is
             * restricted to the widget types returned by the dashboard.
             */
            List<WidgetType> widgetTypes = dashboard.getWidgetCatalog();
            // This stays null when the dashboard returns no list, which turns off filtering below.
            // An empty list instead filters out every type.
            Set<Integer> allowedTypes = null;
            if (widgetTypes != null) {
                allowedTypes = new HashSet<>();
                for (WidgetType widgetType : widgetTypes) {
                    allowedTypes.add(widgetType.getType());
                }
            }

            // Keyed by widget type id. Types missing from the map are reported with usedCount 0.
            Map<Integer, Integer> widgetUsageCountByType = WidgetDAO.getWidgetTypeCountsByDashboard(context.getId());
            // LinkedHashMap keeps categories in the order their first member appears in
            // WidgetTypes.values().
            Map<Integer, Map<String, Object>> categoryMap = new LinkedHashMap<>();
            for (WidgetTypes widgetType : WidgetTypes.values()) {
                // Only the widget type itself is filtered. An allowed child still creates its
                // parent's category even when the parent type is not allowed.
                if (allowedTypes != null && !allowedTypes.contains(widgetType.getType())) {
                    continue;
                }

                WidgetTypes parent = widgetType.getParent();

                // For a child type the category is its parent, so the computeIfAbsent below
                // ensures the later categoryMap.get(parent.getType()) finds an entry.
                WidgetTypes category = (parent == null) ? widgetType : parent;

                String categoryName = category.getTypeDisplayName();

                // Group widget types by their parent category id.
                categoryMap.computeIfAbsent(category.getType(), id -> {
                    Map<String, Object> entry = new LinkedHashMap<>();
                    entry.put("categoryId", id);
                    entry.put("categoryName", categoryName);
                    entry.put("widgetTypes", new ArrayList<>());
                    return entry;
                });

                // A top-level type only ensures its category entry exists, possibly with an empty
                // widgetTypes list. It is never listed as a child of itself.
                if (parent == null) {
                    continue;
                }

                // Add the concrete widget type under its category entry for the API response.
                Map<String, Object> entry = categoryMap.get(parent.getType());

                Map<String, Object> widgetInfo = new LinkedHashMap<>();
                widgetInfo.put("typeId", widgetType.getType());
                widgetInfo.put("displayName", widgetType.getDisplayName());
                widgetInfo.put("usedCount", widgetUsageCountByType.getOrDefault(widgetType.getType(), 0));
                ((List<Map<String, Object>>) entry.get("widgetTypes")).add(widgetInfo);
            }

            return new ArrayList<>(categoryMap.values());
        } catch (DashboardException e) {
            // Only a missing dashboard maps to 404 with the dashboard's own error code. Every
            // other failure becomes a generic 500, and its cause is logged at debug level.
            if (DashboardErrorCode.DASHBOARD_NOT_FOUND.equals(e.getErrorCode())) {
                throw new APMAPIException(Response.Status.NOT_FOUND, e.getErrorCode().getErrorCode(), e.getErrorCode().getI18nErrorMessage());
            }
            AMLog.debug("DashboardService :: getWidgetCatalog() :: Failed for dashboard " + context.getId(), e);
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        } catch (Exception e) {
            AMLog.debug("DashboardService :: getWidgetCatalog() :: Failed for dashboard " + context.getId(), e);
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }
    }

    public static int deleteDashboard(DashboardContext context) throws DashboardException {
        final Dashboard dashboard = resolveDashboard(context);
        return dashboard.deleteDashboard(context);
    }

    /**
     * Resolves the dashboard implementation for the supplied context.
     * <p>
     * When the dashboard id exists, the persisted dashboard type takes precedence.
     * When the dashboard id cannot be resolved, AppLog-specific fallback is applied
     * only if {@code context.getType()} explicitly identifies an AppLog dashboard.
     *
     * @param context dashboard context containing id and optional hinted type
     * @return resolved dashboard implementation
     * @throws DashboardException when dashboard config lookup fails or dashboard cannot be resolved
     */
    private static Dashboard resolveDashboard(DashboardContext context) throws DashboardException {
        try {
            // Resolve dashboard implementation from persisted dashboard id/type.
            final DashboardConfigResponseDTO dashboardConfig = DashboardDAO.getDashboardConfig(context.getId());

            if (dashboardConfig.isEmpty()) {
                // Apply AppLog fallback only when the caller explicitly provided the AppLog dashboard type hint.
                if (context.getType() != null && context.getType().equalsIgnoreCase(APPLOG_DASHBOARD_TYPE)) {
                    return DashboardFactory.getDashboard(DashboardType.APPLOG);
                }
                throw new DashboardException(DashboardErrorCode.DASHBOARD_NOT_FOUND.setInfo("dashboardId", context.getId()));
            }
            DashboardType dashboardType = DashboardType.fromType(dashboardConfig.getType());
            return DashboardFactory.getDashboard(dashboardType);
        } catch (DashboardException e) {
            // This is rethrown unchanged so callers such as getWidgetCatalog can still map
            // DASHBOARD_NOT_FOUND to 404. Any other exception is wrapped as
            // DASHBOARD_INTERNAL_DAO_ERROR.
            throw e;
        } catch (Exception e) {
            throw new DashboardException(DashboardErrorCode.DASHBOARD_INTERNAL_DAO_ERROR, e);
        }
    }

    public static void updateDashboardLayout(DashboardContext context) throws DashboardException {
        final Dashboard dashboard = resolveDashboard(context);
        dashboard.updateDashboardLayout(context);
    }

    public static Map<String, List<Map<String, Object>>> listDashboards(APMUser user, boolean includeAppLogs) throws Exception {
        return DashboardDAO.getAvailableDashboardsForUser(user.getUserID(), user.getRole(), includeAppLogs);
    }

}
