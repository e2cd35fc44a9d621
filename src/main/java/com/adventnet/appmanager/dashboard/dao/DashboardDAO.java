package com.adventnet.appmanager.dashboard.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;

/**
 * Reads and writes of the classic dashboard pages (AM_MYPAGES) and their widgets
 * (AM_MYPAGE_WIDGETS).
 */
public class DashboardDAO {

    /** The widget's AM_MYPAGE_WIDGETS row, column name to value; empty when there is none. */
    public static HashMap<String, Object> getWidgetDetails(int widgetId) {
        HashMap<String, Object> details = new HashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT * FROM AM_MYPAGE_WIDGETS WHERE WIDGETID = ?");
            ps.setInt(1, widgetId);
            rs = ps.executeQuery();
            if (rs.next()) {
                ResultSetMetaData meta = rs.getMetaData();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    details.put(meta.getColumnName(i).toUpperCase(), rs.getObject(i) != null ? String.valueOf(rs.getObject(i)) : null);
                }
            }
        } catch (Exception e) {
            AMLog.debug("DashboardDAO :: getWidgetDetails :: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return details;
    }

    /** Sets the page's time period setting; "SUCCESS" when the page was updated, else "FAILURE". */
    public static String updateDashboardTimePeriod(String timePeriodJSON, int pageId) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MYPAGES SET TIMEPERIOD = ? WHERE PAGEID = ?");
            ps.setString(1, timePeriodJSON);
            ps.setInt(2, pageId);
            return ps.executeUpdate() == 1 ? "SUCCESS" : "FAILURE";
        } catch (Exception e) {
            AMLog.debug("DashboardDAO :: updateDashboardTimePeriod :: " + e.getMessage());
            return "FAILURE";
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
