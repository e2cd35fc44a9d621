/*
 * Writes and reads the users and groups a view is shared with: addMappings inserts rows as given,
 * deleteMappingsByViewId clears all rows of a view, and getMappingsByViewId rebuilds DTOs from
 * them.
 */
package com.me.apm.views.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.me.apm.views.model.ViewUserMappingDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Whom each view is shared with (AM_VIEWS_USER_MAPPING: VIEWID, TARGETTYPE USER or GROUP, TARGETID).
 */
public class ViewsUserMappingDAO {

    public void addMappings(List<ViewUserMappingDTO> mappings) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("insert into AM_VIEWS_USER_MAPPING (VIEWID, TARGETTYPE, TARGETID) values (?,?,?)"); //No I18N
            // One statement is rebound and executed per mapping, so an empty list inserts nothing;
            // existing rows are not checked, so a repeated mapping is inserted again unless the
            // table refuses it.
            for (ViewUserMappingDTO mapping : mappings) {
                ps.setLong(1, mapping.getViewId());
                ps.setString(2, mapping.getTargetType());
                // setLong unboxes the target id, so a mapping with a null id throws;
                // isValidTargetType on the DTO checks for that.
                ps.setLong(3, mapping.getTargetId());
                ps.executeUpdate();
            }
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public void deleteMappingsByViewId(Long viewId) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("delete from AM_VIEWS_USER_MAPPING where VIEWID=?"); //No I18N
            ps.setLong(1, viewId);
            ps.executeUpdate();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public List<ViewUserMappingDTO> getMappingsByViewId(Long viewId) throws Exception {
        List<ViewUserMappingDTO> mappings = new ArrayList<ViewUserMappingDTO>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Ordered by type then id so the result is stable; with the two defined types, GROUP
            // rows come before USER rows.
            ps = AMConnectionPool.getPreparedStatement("select TARGETTYPE, TARGETID from AM_VIEWS_USER_MAPPING where VIEWID=? order by TARGETTYPE, TARGETID"); //No I18N
            ps.setLong(1, viewId);
            rs = ps.executeQuery();
            while (rs.next()) {
                ViewUserMappingDTO mapping = new ViewUserMappingDTO();
                // The view id is not selected, so the argument is copied onto each DTO.
                mapping.setViewId(viewId);
                mapping.setTargetType(rs.getString("TARGETTYPE"));
                mapping.setTargetId(rs.getLong("TARGETID"));
                mappings.add(mapping);
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return mappings;
    }
}
