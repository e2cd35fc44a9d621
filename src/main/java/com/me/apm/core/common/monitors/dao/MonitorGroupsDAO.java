package com.me.apm.core.common.monitors.dao;

import com.me.apm.core.common.monitors.model.MonitorGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Reads the monitor groups (AM_HOLISTICAPPLICATION) with their display names. */
public class MonitorGroupsDAO {

    /** All groups, or only those that are no sub-group of another group. */
    public List<MonitorGroup> getAllMonitorGroupsWithDisplayName(boolean isParentOnly) {
        String sql = "select h.HAID, mo.DISPLAYNAME from AM_HOLISTICAPPLICATION h join AM_ManagedObject mo on mo.RESOURCEID=h.HAID"; // No I18N
        if (isParentOnly) {
            sql += " where not exists (select 1 from AM_PARENTCHILDMAPPER p join AM_HOLISTICAPPLICATION ph on ph.HAID=p.PARENTID where p.CHILDID=h.HAID)"; // No I18N
        }
        List<MonitorGroup> groups = new ArrayList<>();
        for (Map<String, Object> row : MonitorsDAO.rows(sql + " order by mo.DISPLAYNAME", Collections.emptyList())) {
            MonitorGroup group = new MonitorGroup();
            group.setHaid(((Number) row.get("HAID")).longValue());
            group.setDisplayName((String) row.get("DISPLAYNAME"));
            groups.add(group);
        }
        return groups;
    }
}
