/*
 * Writes audit-log entries for widget changes on dashboards. auditWidgetOperation gathers details
 * for each widget into string maps: page id and name, widget id and type name, and time periods
 * for edits. auditWidgetOperations then turns each map into an AuditUtil entry for the request's
 * remote user. For edits it also compares the widget's stored time period with the new one and,
 * under the conditions checked, switches the dashboard's time period to the "WP" setting and
 * records that as well. Both public entry points catch their own exceptions and only log them at
 * debug level.
 */
package com.me.apm.dashboard.client.service;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.calvodex.appmanager.utils.client.ClientAuditUtil;
import com.me.apm.dashboard.server.constants.WidgetTypes;
import com.me.apm.dashboard.server.dao.DashboardDAO;
import com.me.apm.dashboard.server.model.ApplogWidgetDTO;
import com.me.apm.dashboard.server.model.MetricVizWidgetDTO;
import com.me.apm.dashboard.server.model.WidgetDTO;
import com.me.apm.server.audit.AuditUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Static-only utility; the private constructor prevents instances.
 */
public class DashboardAuditService {

    private DashboardAuditService() {
    }

    /**
     * Widget audit; failures are logged, not thrown.
     */
    public static void auditWidgetOperation(HttpServletRequest httpReq, int dashboardId, List<Integer> widgetIds,
                                             List<WidgetDTO> contexts, String operationType) {
        try {
            // The page name is looked up once and shared by every widget's map.
            String pageName = DashboardDAO.getPageName(dashboardId);
            ArrayList<HashMap<String, String>> widgetDetails = new ArrayList<>();
            String dashboardTimePeriod = "";
            // The dashboard time period is needed only for edits, so it is read once before the
            // loop.
            if ("edit".equals(operationType)) {
                HashMap<String, Object> pageDetails = DashboardDAO.getMyPageDetails(dashboardId);
                if (pageDetails != null && pageDetails.get("TIMEPERIOD") != null) {
                    String rawPeriod = (String) pageDetails.get("TIMEPERIOD");
                    try {
                        // A stored value of {"period":"WP"} yields "WP", and a JSON value without
                        // the key yields "". Text that is not JSON is kept as-is by the catch.
                        dashboardTimePeriod = new JSONObject(rawPeriod).optString("period", "");
                    } catch (Exception ex) {
                        dashboardTimePeriod = rawPeriod;
                    }
                }
            }
            // The loop runs over widgetIds, so contexts must have at least as many entries. If it
            // has fewer, the resulting exception is caught below and nothing is audited.
            for (int i = 0; i < widgetIds.size(); i++) {
                WidgetDTO context = contexts.get(i);
                HashMap<String, String> detail = new HashMap<>();
                detail.put("pageid", String.valueOf(dashboardId));
                detail.put("pagename", pageName);
                detail.put("widgetid", String.valueOf(widgetIds.get(i)));
                detail.put("widgetTypeName", DashboardUtil.getWidgetTypeName(String.valueOf(context.getWidgetType().getType())));
                detail.put("widgetOperationType", operationType);
                // Edit-only fields used later for the time-period comparison. Only MetricViz and
                // Applog contexts supply a widget period; all other types record "".
                if ("edit".equals(operationType)) {
                    detail.put("widgetType", String.valueOf(context.getWidgetType().getType()));
                    detail.put("widgetDisplayName", context.getDisplayName() != null ? context.getDisplayName() : "");
                    detail.put("dashboardTimePeriod", dashboardTimePeriod);
                    String widgetTimePeriod = "";
                    if (context instanceof MetricVizWidgetDTO) {
                        MetricVizWidgetDTO ctx = (MetricVizWidgetDTO) context;
                        widgetTimePeriod = ctx.getTimePeriod() != null ? ctx.getTimePeriod() : "";
                    } else if (context instanceof ApplogWidgetDTO) {
                        ApplogWidgetDTO ctx = (ApplogWidgetDTO) context;
                        widgetTimePeriod = ctx.getTimePeriod() != null ? ctx.getTimePeriod() : "";
                    }
                    detail.put("widgetTimePeriod", widgetTimePeriod);
                }
                widgetDetails.add(detail);
            }
            // Every map is built before any entry is written, so an exception while building
            // writes no entries at all.
            auditWidgetOperations(httpReq, widgetDetails);
        } catch (Exception e) {
            // Audit failures never propagate, so the widget operation itself is unaffected.
            AMLog.debug("DashboardAuditService :: auditWidgetOperation :: " + e.getMessage());
        }
    }

    /**
     * Single-widget form, wrapping the id and context in one-element lists.
     */
    public static void auditWidgetOperation(HttpServletRequest httpReq, int dashboardId, int widgetId,
                                             WidgetDTO context, String operationType) {
        auditWidgetOperation(httpReq, dashboardId, Collections.singletonList(widgetId),
                Collections.singletonList(context), operationType);
    }

    /** Persists add/edit widget audit logs via {@link ClientAuditUtil} / {@link AuditUtil}. */
    public static void auditWidgetOperations(HttpServletRequest request,
            ArrayList<HashMap<String, String>> widgetDetails) {
        try {
            // A null or empty list writes nothing.
            if(widgetDetails != null && !widgetDetails.isEmpty()){
                String userName = request.getRemoteUser();
                ClientAuditUtil cliAudit = new ClientAuditUtil();
                // Audit details are taken from the request before any entry is written.
                cliAudit.setDetailsForAuditInThreadLocal(request);
                // The user id comes from the request's remote user name. If the lookup or the
                // parse fails, every entry is skipped through the outer catch.
                Long userId = Long.parseLong(DBUtil.getUserID(userName));

                for (HashMap<String, String> widgetDetail : widgetDetails) {
                    String operationType = widgetDetail.get("widgetOperationType");
                    if ("edit".equals(operationType)) {
                        int pageId = Integer.parseInt(widgetDetail.get("pageid"));
                        int widgetId = Integer.parseInt(widgetDetail.get("widgetid"));
                        int widgetType = Integer.parseInt(widgetDetail.get("widgetType"));
                        // These parameters are reused for the time-period entry written below.
                        String[] auditParams = {String.valueOf(widgetId), widgetDetail.get("widgetDisplayName"), widgetDetail.get("widgetTypeName"), String.valueOf(pageId), widgetDetail.get("pagename")};
        
                        // Log audit entry for widget edit
                        new AuditUtil().addChangestoAudit(318, userId.longValue(), "am.audit.widget.edit", auditParams, System.currentTimeMillis());
        
                        // The dashboard period is switched only if it is not already "WP", the
                        // stored widget period is non-empty, and it differs from the new one.
                        // Stored "A" with new "B" switches it, while stored "A" with new "A" does
                        // not.
                        String widgetTimePeriod = widgetDetail.get("widgetTimePeriod");
                        String storedWidgetTimePeriod = "";
        
                        // For these two types the stored period is the selectedTime field of the
                        // UTILCOLUMN4 JSON, and an empty column leaves it as "". If the key is
                        // absent, getString throws, which ends processing of all remaining maps.
                        if (widgetType == WidgetTypes.ALARM_SUMMARY_WIDGET.getType() || widgetType == WidgetTypes.APPLICATION_ERRORS_WIDGET.getType() ) {
                            String util4 = (String) com.adventnet.appmanager.dashboard.dao.DashboardDAO.getWidgetDetails(widgetId).get("UTILCOLUMN4");
                            if(util4!=null && util4.length()>0){
                                JSONObject util = new JSONObject(util4);
                                storedWidgetTimePeriod = util.getString("selectedTime");
                            }
                        } else {
                            storedWidgetTimePeriod = (String) com.adventnet.appmanager.dashboard.dao.DashboardDAO.getWidgetDetails(widgetId).get("REPORTPERIOD");
                            if (storedWidgetTimePeriod != null) {
                                // Stored as <period>,<poll period>; keep only the period
                                storedWidgetTimePeriod = getBasePeriodFromReportPeriod(storedWidgetTimePeriod);
                            }
                        }
        
                        // Handle change in time period
                        if (!("WP").equals(widgetDetail.get("dashboardTimePeriod")) && storedWidgetTimePeriod != null && !("").equals(storedWidgetTimePeriod) && !(storedWidgetTimePeriod).equals(widgetTimePeriod)) {
        
                            // Stores the "WP" time-period JSON on the page.
                            String toReturn = com.adventnet.appmanager.dashboard.dao.DashboardDAO.updateDashboardTimePeriod(DashboardUtil.getMyPageTimePeriodJSON("WP"), pageId);
        
                            // Only a "SUCCESS" result writes the second audit entry and marks the
                            // request with isDashboardTimePeriodUpdated. Operation types other
                            // than "edit" and "add" write no entry.
                            if ("SUCCESS".equals(toReturn)) {
        
                                // Log audit entry for time period change
                                new AuditUtil().addChangestoAudit(331, Long.parseLong(DBUtil.getUserID(userName)), "am.mypage.timeperiod.action.savewidget.text", auditParams, System.currentTimeMillis());
        
                                request.setAttribute("isDashboardTimePeriodUpdated", "true");
                            }
                        }
        
                    } else if (operationType.equals("add")) {
                        // Log audit entry when a new widget is added
                        new AuditUtil().addChangestoAudit(317, userId.longValue(), "am.audit.widget.add", new String[]{widgetDetail.get("widgetid"), widgetDetail.get("widgetTypeName"), widgetDetail.get("pageid"), widgetDetail.get("pagename")}, System.currentTimeMillis());
        
                    }
                }
            }
        } catch (Exception e) {
            AMLog.debug("DashboardAuditService :: auditWidgetOperations :: " + e.getMessage());
        }
    }

    /**
     * "1,5" yields "1", a value without a comma is returned unchanged, and ",5" yields "".
     */
    private static String getBasePeriodFromReportPeriod(String periodString) {
        if (periodString.indexOf(',') > -1) {
            String[] reportPollPeriod = periodString.split(",");
            return reportPollPeriod[0];
        }
        return periodString;
    }
}
