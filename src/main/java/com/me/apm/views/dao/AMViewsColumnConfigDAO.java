/*
 * Removes one user's column choices for one view from AM_VIEWS_COLUMN_CONFIG, opening and closing
 * its own statement on each call.
 */
package com.me.apm.views.dao;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.PreparedStatement;

/**
 * The columns each user chose to show for a view (AM_VIEWS_COLUMN_CONFIG).
 */
public class AMViewsColumnConfigDAO {

    public void deleteColumnConfig(Long viewId, Long userId) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("delete from AM_VIEWS_COLUMN_CONFIG where VIEWID=? and USERID=?"); //No I18N
            ps.setLong(1, viewId);
            // A null user id is bound as -1, so only rows stored under -1 are removed, never every
            // user's rows.
            ps.setLong(2, userId == null ? -1 : userId);
            ps.executeUpdate();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
