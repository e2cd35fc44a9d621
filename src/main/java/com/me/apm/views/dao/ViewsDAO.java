/*
 * Reads and writes saved views in AM_VIEWS, and each read left-joins AM_VIEWS_FILTERS so a view
 * comes back with its filter string. Writes share bind, which fixes the parameter order for both
 * insert and update, and reads share query, which maps each row to a ViewMetaDTO. New ids are the
 * current maximum plus one, and deleting a view clears its sharing rows first. Every method takes
 * its statement from AMConnectionPool and closes it in finally.
 */
package com.me.apm.views.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.me.apm.views.model.ViewMetaDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved views (AM_VIEWS), with their filters from AM_VIEWS_FILTERS.
 */
public class ViewsDAO {

    /**
     * Callers append their own where and order by clauses, so this text must end without either.
     */
    private static final String SELECT = "select v.VIEWID, v.NAME, v.DESCRIPTION, v.VIEWTYPE, v.OWNER, v.CREATEDTIME, v.MODIFIEDTIME, f.FILTERS from AM_VIEWS v left join AM_VIEWS_FILTERS f on f.VIEWID=v.VIEWID"; //No I18N

    /** True when the owner has another view of that name (excludeViewId: the view being renamed, or null). */
    public boolean isViewNameExists(String name, Long owner, Long excludeViewId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // VIEWID<>? keeps the view being renamed from matching its own name.
            ps = AMConnectionPool.getPreparedStatement("select VIEWID from AM_VIEWS where NAME=? and OWNER=? and VIEWID<>?"); //No I18N
            ps.setString(1, name);
            ps.setLong(2, owner == null ? -1 : owner);
            // A null exclude id binds -1, which no id from createViewWithId can equal because
            // those start at 1, so every view of the owner is checked.
            ps.setLong(3, excludeViewId == null ? -1 : excludeViewId);
            rs = ps.executeQuery();
            return rs.next();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** Stores the view under the next free id, which is returned and set on the DTO. */
    public synchronized Long createViewWithId(ViewMetaDTO view) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        long viewId;
        try {
            ps = AMConnectionPool.getPreparedStatement("select max(VIEWID) from AM_VIEWS"); //No I18N
            rs = ps.executeQuery();
            // Over an empty table max is SQL NULL, which getLong reads as 0, so the first view
            // gets id 1; with ids 1 and 7 stored the next is 8.
            viewId = (rs.next() ? rs.getLong(1) : 0) + 1;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        try {
            ps = AMConnectionPool.getPreparedStatement("insert into AM_VIEWS (NAME, DESCRIPTION, VIEWTYPE, OWNER, CREATEDTIME, MODIFIEDTIME, VIEWID) values (?,?,?,?,?,?,?)"); //No I18N
            // VIEWID is the seventh column here, matching the last parameter that bind sets.
            bind(ps, view, viewId);
            ps.executeUpdate();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        // The id is set on the DTO only after the insert succeeds; if it throws, the DTO keeps its
        // old id.
        view.setViewId(viewId);
        return viewId;
    }

    public boolean updateView(ViewMetaDTO view) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("update AM_VIEWS set NAME=?, DESCRIPTION=?, VIEWTYPE=?, OWNER=?, CREATEDTIME=?, MODIFIEDTIME=? where VIEWID=?"); //No I18N
            // The update also rewrites CREATEDTIME and OWNER, so the DTO must carry the stored
            // values or they are replaced; an id missing from the table updates nothing and
            // returns false.
            bind(ps, view, view.getViewId());
            return ps.executeUpdate() > 0;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /** Removes the view and whom it is shared with. */
    public boolean deleteView(Long viewId) throws Exception {
        PreparedStatement ps = null;
        try {
            // Sharing rows go first so none is left naming a removed view; the return value
            // reflects only the AM_VIEWS delete.
            ps = AMConnectionPool.getPreparedStatement("delete from AM_VIEWS_USER_MAPPING where VIEWID=?"); //No I18N
            ps.setLong(1, viewId);
            ps.executeUpdate();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        try {
            ps = AMConnectionPool.getPreparedStatement("delete from AM_VIEWS where VIEWID=?"); //No I18N
            ps.setLong(1, viewId);
            return ps.executeUpdate() > 0;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /** null when there is no such view. */
    public ViewMetaDTO getViewById(Long viewId) throws Exception {
        List<ViewMetaDTO> views = query(SELECT + " where v.VIEWID=?", viewId); //No I18N
        return views.isEmpty() ? null : views.get(0);
    }

    public List<ViewMetaDTO> getViewsByType(String viewType) throws Exception {
        return query(SELECT + " where v.VIEWTYPE=? order by v.VIEWID", viewType); //No I18N
    }

    public List<ViewMetaDTO> getAllViews() throws Exception {
        // A null parameter leaves the statement unbound, which suits this select with no
        // placeholder.
        return query(SELECT + " order by v.VIEWID", null); //No I18N
    }

    private static void bind(PreparedStatement ps, ViewMetaDTO view, long viewId) throws Exception {
        ps.setString(1, view.getName());
        ps.setString(2, view.getDescription());
        ps.setString(3, view.getViewType());
        // A null owner is stored as -1, and query reads it back as -1, not null.
        ps.setLong(4, view.getOwner() == null ? -1 : view.getOwner());
        ps.setLong(5, view.getCreatedTime());
        ps.setLong(6, view.getModifiedTime());
        ps.setLong(7, viewId);
    }

    private static List<ViewMetaDTO> query(String query, Object param) throws Exception {
        List<ViewMetaDTO> views = new ArrayList<ViewMetaDTO>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            // A Long binds as a number, any other non-null value as its string form, and null
            // binds nothing, so each select here takes at most one parameter.
            if (param instanceof Long) {
                ps.setLong(1, (Long) param);
            } else if (param != null) {
                ps.setString(1, String.valueOf(param));
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                ViewMetaDTO view = new ViewMetaDTO();
                view.setViewId(rs.getLong("VIEWID"));
                view.setName(rs.getString("NAME"));
                view.setDescription(rs.getString("DESCRIPTION"));
                view.setViewType(rs.getString("VIEWTYPE"));
                view.setOwner(rs.getLong("OWNER"));
                view.setCreatedTime(rs.getLong("CREATEDTIME"));
                view.setModifiedTime(rs.getLong("MODIFIEDTIME"));
                // With no filter row the left join yields SQL NULL, and getString returns null.
                view.setFilters(rs.getString("FILTERS"));
                views.add(view);
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return views;
    }
}
