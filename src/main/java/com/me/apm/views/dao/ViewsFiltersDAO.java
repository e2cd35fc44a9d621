/*
 * Keeps one filter string per view in AM_VIEWS_FILTERS, replacing it whole on each save.
 */
package com.me.apm.views.dao;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.PreparedStatement;

/**
 * The filters of each saved view (AM_VIEWS_FILTERS), kept as the client sends them.
 */
public class ViewsFiltersDAO {

    public void saveOrUpdateFilters(Long viewId, String filters) throws Exception {
        // Deleting first makes a save replace the earlier row instead of adding a second one,
        // which would give the view a second row in ViewsDAO reads.
        deleteFilters(viewId);
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("insert into AM_VIEWS_FILTERS (VIEWID, FILTERS) values (?,?)"); //No I18N
            ps.setLong(1, viewId);
            // The string is stored as given; a null value stores SQL NULL.
            ps.setString(2, filters);
            ps.executeUpdate();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public void deleteFilters(Long viewId) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("delete from AM_VIEWS_FILTERS where VIEWID=?"); //No I18N
            ps.setLong(1, viewId);
            ps.executeUpdate();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
