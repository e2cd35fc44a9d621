package com.adventnet.appmanager.struts.actions;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.SecurityContext;

/** The data collection actions on monitors from the client: unmanage. */
public class DataCollectionController {

    /**
     * Unmanages the monitors, and the monitors of the given collapsed monitor groups (unopengroups,
     * comma separated group ids) with them, until the timestamp (-1: until managed again), with
     * the alarm suppression type. isReset is not used here.
     */
    public void unManageMonitors(HttpServletRequest request, HttpServletResponse response, SecurityContext secCtx, String unopengroups, String isReset, long timestamp, int type, String[] resourceIds) throws Exception {
        List<String> ids = new ArrayList<>(Arrays.asList(resourceIds));
        if (unopengroups != null && !unopengroups.trim().isEmpty()) {
            for (String group : unopengroups.split(",")) {
                for (String child : childrenOf(Long.parseLong(group.trim()))) {
                    if (!ids.contains(child)) {
                        ids.add(child);
                    }
                }
            }
        }
        DataCollectionControllerUtil.updateUnManageMonitors(ids.toArray(new String[0]), null, timestamp, type);
    }

    private static List<String> childrenOf(long haid) throws Exception {
        List<String> children = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select CHILDID from AM_PARENTCHILDMAPPER where PARENTID=?"); // No I18N
            ps.setLong(1, haid);
            rs = ps.executeQuery();
            while (rs.next()) {
                children.add(rs.getString(1));
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return children;
    }
}
