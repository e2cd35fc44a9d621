/*
 * Creates custom dashboards. It checks every requested widget type id against the catalog, then
 * stores the dashboard and its user associations through the base class. It then creates and maps
 * one widget per id and saves a default layout for those that were created. Validation runs before
 * anything is persisted, so a bad id leaves no dashboard behind.
 */
package com.me.apm.dashboard.server.dashboards;

import com.adventnet.appmanager.util.DashboardUtil;
import com.me.apm.dashboard.server.constants.WidgetType;
import com.me.apm.dashboard.server.constants.WidgetTypes;
import com.me.apm.dashboard.server.dao.WidgetDAO;
import com.me.apm.dashboard.server.exception.DashboardErrorCode;
import com.me.apm.dashboard.server.exception.DashboardException;
import com.me.apm.dashboard.server.model.CustomDashboardContext;
import com.me.apm.dashboard.server.model.DashboardContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CustomDashboard extends Dashboard {

    public CustomDashboard(){

    }

    @Override
    public List<WidgetType> getWidgetCatalog() {
        return Arrays.asList(WidgetTypes.values());
    }

    @Override
    public int createDashboard(DashboardContext dashboardDTO){
        // The cast expects a CustomDashboardContext. A null selection is treated as an empty list
        // and gives a dashboard with no widgets.
        CustomDashboardContext customDashboard = (CustomDashboardContext) dashboardDTO;
        List<Integer> selectedWidgetTypeIds = customDashboard.getSelectedWidgets();
        if(selectedWidgetTypeIds == null){
            selectedWidgetTypeIds = Collections.emptyList();
        }
        if(!validateWidgetTypes(selectedWidgetTypeIds)){
            throw new DashboardException(DashboardErrorCode.INVALID_WIDGET_TYPE_FOR_DASHBOARD.setInfo("className", "CustomDashboard"));
        }

        int dashboardID = super.createDashboard(dashboardDTO);
        List<Integer> createdWidgetIds = new ArrayList<>();
        for(int widgetTypeId : selectedWidgetTypeIds) {
            int widgetID = WidgetDAO.createWidget(widgetTypeId);
            // A result of -1 marks a widget that could not be created. It is skipped, so the
            // remaining widgets are still mapped and placed.
            if (widgetID == -1) {
                continue;
            }
            WidgetDAO.mapWidgets(dashboardID, widgetID);
            createdWidgetIds.add(widgetID);
        }
        // The layout covers only widgets actually created; with none, no positions are saved. The
        // user id passes through String.valueOf and parseInt, so a value outside int range throws
        // NumberFormatException.
        if(!createdWidgetIds.isEmpty()){
            List<Map<String, Integer>> positions = DashboardUtil.computeDefaultLayoutForDashboard(createdWidgetIds);
            DashboardUtil.saveWidgetPosition(positions, dashboardID, Integer.parseInt(String.valueOf(dashboardDTO.getUserID())));
        }
        return dashboardID;
    }

    /**
     * A null entry fails, and so does an unknown id such as 999, for which fromTypeId returns
     * null. Category ids such as 1001 pass, because the catalog holds every constant.
     */
    private boolean validateWidgetTypes(List<Integer> selectedWidgetTypeIds) {
        if(selectedWidgetTypeIds == null || selectedWidgetTypeIds.isEmpty()){
            return true;
        }
        List<WidgetType> catalog = getWidgetCatalog();
        for(Integer widgetTypeId : selectedWidgetTypeIds){
            if(widgetTypeId == null) return false;
            WidgetTypes widgetType = WidgetTypes.fromTypeId(widgetTypeId);
            if(widgetType == null || !catalog.contains(widgetType)){
                return false;
            }

        }
        return true;
    }

}
