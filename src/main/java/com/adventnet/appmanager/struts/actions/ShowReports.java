package com.adventnet.appmanager.struts.actions;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.reporting.GenerateCSV;
import com.adventnet.appmanager.server.reporting.GenerateExcel;
import com.adventnet.appmanager.server.reporting.GeneratePDF;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * The reports of the web client (/showReports.do, method in the "actionMethod" parameter), asked
 * for by the report screens and by the scheduled reports (ScheduleReportThread). The report is
 * written to the response in the format of the "reporttype" parameter: pdf (GeneratePDF), excel
 * (GenerateExcel) or csv (GenerateCSV); a report with nothing to show gives a "No Data available"
 * page.
 */
public class ShowReports extends DispatchAction {

    private static final int HA_SNAPSHOT = 1;

    /**
     * The availability and health snapshot of the monitor groups of the "haid" parameter (ids
     * separated by commas): each group's current availability and health with their root cause,
     * then those of its monitors. The status is the latest one of the availability (type 1) and
     * health (type 2) attributes of the monitor's type.
     */
    public ActionForward generateHASnapShotReport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String reportType = request.getParameter("reporttype");
        List<String> haids = new ArrayList<>();
        String haidParam = request.getParameter("haid");
        if (haidParam != null) {
            for (String haid : haidParam.split(",")) {
                if (haid.trim().matches("\\d+")) {
                    haids.add(haid.trim());
                }
            }
        }
        String heading = FormatUtil.getString("am.webclient.reports.snapshot.heading.text");
        HashMap<String, HashMap<String, HashMap<String, Object>>> data = getHASnapshotData(haids);
        if (data.isEmpty()) {
            writeNoData(response);
            return null;
        }
        if ("excel".equals(reportType)) {
            Map<String, Object> map = new HashMap<>();
            map.put("heading", heading);
            map.put("withhost", "false");
            map.put("data", getHASnapshotRows(haids));
            new GenerateExcel().generateExcelReport(HA_SNAPSHOT, map, response);
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("heading", heading);
            map.put("data", data);
            if ("csv".equals(reportType)) {
                new GenerateCSV().generateCSVReport(GenerateCSV.HASNAPSHOT_REPORT, map, response);
            } else {
                new GeneratePDF().generatePDFReport(HA_SNAPSHOT, map, response);
            }
        }
        return null;
    }

    /**
     * The page of a report that has nothing to show (none of the groups asked for exists); the
     * scheduled reports look for its " No Data available" and mail a report saying so instead.
     */
    private static void writeNoData(HttpServletResponse response) throws Exception {
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().write("<html><body><p> No Data available</p></body></html>");
    }

    /**
     * The snapshot as GeneratePDF and GenerateCSV read it: by group id, its "groupMap" (the group
     * under its own id) and "monitorsMap" (its monitors by id), each entry with displayName,
     * availabilityStatus, healthStatus, their images and rcaText.
     */
    static HashMap<String, HashMap<String, HashMap<String, Object>>> getHASnapshotData(List<String> haids) {
        HashMap<String, HashMap<String, HashMap<String, Object>>> data = new LinkedHashMap<>();
        for (String haid : haids) {
            Properties group = getMonitor(haid);
            if (group == null) {
                continue;
            }
            HashMap<String, HashMap<String, Object>> groupData = new HashMap<>();
            HashMap<String, Object> groupMap = new HashMap<>();
            groupMap.put(haid, getStatusEntry(haid, group));
            HashMap<String, Object> monitorsMap = new LinkedHashMap<>();
            for (Properties monitor : getMonitorsOfGroup(haid)) {
                String resid = monitor.getProperty("RESOURCEID");
                monitorsMap.put(resid, getStatusEntry(resid, monitor));
            }
            groupData.put("groupMap", (HashMap) groupMap);
            groupData.put("monitorsMap", (HashMap) monitorsMap);
            groupData.put("processMap", new HashMap<>());
            groupData.put("serviceMap", new HashMap<>());
            groupData.put("dataBaseMap", new HashMap<>());
            data.put(haid, groupData);
        }
        return data;
    }

    /**
     * The snapshot as GenerateExcel reads it: one row a group, [id, name, type, "availability#image",
     * "health#image", root cause].
     */
    static List<List<Object>> getHASnapshotRows(List<String> haids) {
        List<List<Object>> rows = new ArrayList<>();
        for (String haid : haids) {
            Properties group = getMonitor(haid);
            if (group == null) {
                continue;
            }
            HashMap<String, Object> entry = getStatusEntry(haid, group);
            rows.add(new ArrayList<>(Arrays.asList(haid, entry.get("displayName"), group.getProperty("TYPE"),
                    entry.get("availabilityStatus") + "#" + entry.get("availabilitySeverityImage"),
                    entry.get("healthStatus") + "#" + entry.get("healthSeverityImage"), entry.get("rcaText"))));
        }
        return rows;
    }

    private static HashMap<String, Object> getStatusEntry(String resid, Properties monitor) {
        String type = monitor.getProperty("TYPE");
        String availabilityId = AMAttributesCache.getAvailabilityId(type);
        String healthId = AMAttributesCache.getHealthId(type);
        List<String> attributes = new ArrayList<>();
        if (availabilityId != null) {
            attributes.add(availabilityId);
        }
        if (healthId != null) {
            attributes.add(healthId);
        }
        Properties status = attributes.isEmpty() ? new Properties() : FaultUtil.getStatus(Arrays.asList(resid), attributes);
        String availabilitySeverity = status.getProperty(resid + "#" + availabilityId);
        String healthSeverity = status.getProperty(resid + "#" + healthId);
        String availability = "5".equals(availabilitySeverity) ? "Up" : "1".equals(availabilitySeverity) ? "Down" : "Unknown";
        String healthText = DBUtil.getSeverityForAlert(healthSeverity);
        String health = healthText != null ? healthText.split("#")[0] : "Unknown";
        String rca = status.getProperty(resid + "#" + healthId + "#MESSAGE");
        if (rca == null) {
            rca = status.getProperty(resid + "#" + availabilityId + "#MESSAGE");
        }
        HashMap<String, Object> entry = new HashMap<>();
        entry.put("displayName", monitor.getProperty("DISPLAYNAME"));
        entry.put("availabilityStatus", availability);
        entry.put("healthStatus", health);
        entry.put("availabilitySeverityImage", GeneratePDF.getSeverityImageForAvailability(availability));
        entry.put("healthSeverityImage", GeneratePDF.getSeverityImageForHealth(health));
        entry.put("rcaText", rca != null ? rca : "-");
        return entry;
    }

    private static Properties getMonitor(String resid) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select RESOURCEID, DISPLAYNAME, TYPE from AM_ManagedObject where RESOURCEID=?");
            ps.setLong(1, Long.parseLong(resid));
            rs = ps.executeQuery();
            return rs.next() ? toProperties(rs) : null;
        } catch (Exception e) {
            AMLog.debug("ShowReports :: monitor " + resid + " : " + e.getMessage());
            return null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    private static List<Properties> getMonitorsOfGroup(String haid) {
        List<Properties> monitors = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select mo.RESOURCEID, mo.DISPLAYNAME, mo.TYPE from AM_ManagedObject mo, AM_PARENTCHILDMAPPER pcm"
                    + " where pcm.CHILDID=mo.RESOURCEID and pcm.PARENTID=? and mo.TYPE<>'HAI' order by mo.DISPLAYNAME");
            ps.setLong(1, Long.parseLong(haid));
            rs = ps.executeQuery();
            while (rs.next()) {
                monitors.add(toProperties(rs));
            }
        } catch (Exception e) {
            AMLog.debug("ShowReports :: monitors of " + haid + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return monitors;
    }

    private static Properties toProperties(ResultSet rs) throws Exception {
        Properties monitor = new Properties();
        monitor.setProperty("RESOURCEID", rs.getString("RESOURCEID"));
        monitor.setProperty("DISPLAYNAME", String.valueOf(rs.getString("DISPLAYNAME")));
        monitor.setProperty("TYPE", String.valueOf(rs.getString("TYPE")));
        return monitor;
    }
}
