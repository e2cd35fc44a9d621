package com.me.apm.dashboard.server.service;

import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.dashboard.server.constants.WidgetTypes;
import com.me.apm.dashboard.server.dao.WidgetDAO;
import com.me.apm.dashboard.server.exception.WidgetErrorCode;
import com.me.apm.dashboard.server.exception.WidgetErrorContext;
import com.me.apm.dashboard.server.exception.WidgetException;
import com.me.apm.dashboard.server.model.ApplogWidgetDTO;
import com.me.apm.dashboard.server.model.DrilldownResponse;
import com.me.apm.dashboard.server.model.MetricVizWidgetDTO;
import com.me.apm.dashboard.server.model.WidgetDTO;
import com.me.apm.dashboard.server.widgets.MetricVizWidget;
import com.me.apm.dashboard.server.widgets.Widget;
import com.me.apm.usermanagement.model.APMUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetService {

    private static final String DEFAULT_DISPLAY_NAME_KEY = "am.mypage.widgettypes.metricviz.text";

    /**
     * The widget's stored type takes precedence. typeId is used only when the lookup gives -1, and
     * 0 means no type was supplied. The remaining id, including -1, must map to a WidgetTypes
     * constant, or WIDGET_TYPE_UNSUPPORTED is thrown.
     */
    public static WidgetTypes resolveWidgetType(int widgetID, int typeId) throws WidgetException {
        int widgetTypeId = WidgetDAO.getWidgetType(widgetID);
        if (widgetTypeId == -1) {
            widgetTypeId = (typeId != 0) ? typeId : -1;
        }
        WidgetTypes widgetType = WidgetTypes.fromTypeId(widgetTypeId);
        if (widgetType == null) {
            throw new WidgetException(
                    WidgetErrorCode.WIDGET_TYPE_UNSUPPORTED
                            .setInfo("className", WidgetService.class.getSimpleName())
                            .setInfo("widgetId", String.valueOf(widgetID))
                            .setInfo("reason", "No WidgetTypes constant found for typeId: " + widgetTypeId)
            );
        }
        return widgetType;
    }

    /**
     * GET widget data — resolves the correct Widget implementation via the
     * factory and delegates to it.
     */
    public static Object getWidgetData(WidgetDTO context) throws WidgetException {
        Widget widget = WidgetFactory.getWidget(context);
        return widget.getData(context);
    }

    /**
     * Create widget
     * Uses factory pattern for polymorphic widget creation.
     *
     * @param dashboardID The dashboard ID
     * @param context The widget DTO context
     * @return The newly created widget ID
     */
    public static int createWidget(int dashboardID, WidgetDTO context) throws WidgetException {
        int widgetId;
        try {
            // The id is fetched and written to the context before the factory call, so the widget
            // built from that context creates its rows under this id. A failure is rethrown as
            // WIDGET_DB_ERROR with the cause's message.
            widgetId = WidgetDAO.getWidgetID();
        } catch (Exception e) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_DB_ERROR)
                    .setInfo("operation", "getWidgetID")
                    .setInfo("reason", e.getMessage()), e);
        }
        context.setWidgetId(widgetId);
        // A null or empty display name is replaced by the localized text for
        // DEFAULT_DISPLAY_NAME_KEY.
        if (context.getDisplayName() == null || context.getDisplayName().isEmpty()) {
            context.setDisplayName(FormatUtil.getString(DEFAULT_DISPLAY_NAME_KEY));
        }
        Widget widget = WidgetFactory.getWidget(context);
        widget.create();
        return widgetId;
    }

    /**
     * widgetRequestedSizes is keyed by position in configObjects, not by widget id, and ids that
     * share a requested size are grouped. Example: sizes {0: 2, 1: 4, 2: 2} with created ids 11,
     * 12, 13 give {2: [11, 13], 4: [12]}.
     */
    public static List<Integer> createWidgets(int dashboardID, int userID, List<WidgetDTO> configObjects,
            Map<Integer, Integer> widgetRequestedSizes) throws WidgetException {
        List<Integer> widgetIds = new ArrayList<>();
        Map<Integer, List<Integer>> widgetsRequestedSizeMap = new HashMap<>();
        for (int i = 0; i < configObjects.size(); i++) {
            int widgetId = createWidget(dashboardID, configObjects.get(i));
            widgetIds.add(widgetId);
            if (widgetRequestedSizes != null && widgetRequestedSizes.containsKey(i)) {
                widgetsRequestedSizeMap.computeIfAbsent(widgetRequestedSizes.get(i), k -> new ArrayList<>()).add(widgetId);
            }
        }
        // Positions are finalized once, after every widget exists. If a creation throws, the
        // widgets already created remain and this call is not reached.
        WidgetBuilderService.finalizeWidgetPositions(dashboardID, userID, widgetIds, widgetsRequestedSizeMap);
        return widgetIds;
    }

    /**
     * GET widget data
     * Uses factory pattern for polymorphic widget data retrieval.
     *
     * @param context The widget DTO context
     * @return Widget data (type depends on widget implementation)
     * @throws WidgetException if widget not found or data retrieval fails
     */
    public static Object getWidget(WidgetDTO context) throws WidgetException {
        Widget widget = WidgetFactory.getWidget(context);
        return widget.getData(context);
    }

    /**
     * GET drilldown data for a metric visualization widget; delegates to
     * {@link MetricVizWidget#fetchDrilldownData}.
     */
    public static DrilldownResponse getDrilldownData(int widgetId, String drilldownTimePeriod, APMUser apmuser) throws WidgetException {
        MetricVizWidgetDTO context = new MetricVizWidgetDTO();
        context.setWidgetId(widgetId);
        context.setUser(apmuser);
        // The type is set to METRIC_VIZ so that the factory returns the MetricVizWidget that the
        // cast below requires.
        context.setWidgetType(WidgetTypes.METRIC_VIZ);
        MetricVizWidget mvWidget = (MetricVizWidget) WidgetFactory.getWidget(context);
        return mvWidget.fetchDrilldownData(drilldownTimePeriod);
    }

    /**
     * GET edit/settings configuration for a widget.
     * Uses factory pattern for polymorphic config retrieval.
     *
     * @param context The widget DTO context
     * @return The widget's configuration (structure depends on widget implementation)
     * @throws WidgetException if widget type is unsupported or DB read fails
     */
    public static WidgetDTO getEditConfig(WidgetDTO context) throws WidgetException {
        Widget widget = WidgetFactory.getWidget(context);
        return widget.getConfig();
    }

    /**
     * POST/PUT save edited configuration for a widget.
     * Uses factory pattern for polymorphic config update.
     *
     * @param context The widget DTO context
     * @throws WidgetException if widget type is unsupported or DB update fails
     */
    public static void updateWidget(WidgetDTO context) throws WidgetException {
        Widget widget = WidgetFactory.getWidget(context);
        widget.updateConfig();
    }

    /**
     * Provisioning-only widget deletion (Applog query widgets only).
     */
    public static void deleteWidgetForProvisioning(int dashboardID, int widgetID, APMUser apmuser) throws WidgetException {
        // Passing 0 means only the stored type counts. Anything other than an AppLog query widget
        // is rejected before any row is removed.
        WidgetTypes widgetType = resolveWidgetType(widgetID, 0);
        if (widgetType != WidgetTypes.APPLOG_QUERY_WIDGET) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_DB_ERROR)
                    .setInfo("operation", "deleteWidgetForProvisioning")
                    .setInfo("widgetId", widgetID)
                    .setInfo("reason", "Expected AppLog query widget"));
        }
        ApplogWidgetDTO context = new ApplogWidgetDTO();
        context.setDashboardId(dashboardID);
        context.setWidgetId(widgetID);
        context.setUser(apmuser);
        context.setWidgetType(widgetType);
        deleteWidget(dashboardID, context);
    }

    public static void deleteWidget(int dashboardID, WidgetDTO context) throws WidgetException {
        // Widget-specific configuration goes first, then the dashboard mapping, then the widget
        // row.
        Widget widget = WidgetFactory.getWidget(context);
        widget.deleteConfig();
        int widgetID = context.getWidgetId();
        WidgetDAO.unmapWidget(dashboardID, widgetID);
        WidgetDAO.deleteWidgetRow(widgetID);
    }

}
