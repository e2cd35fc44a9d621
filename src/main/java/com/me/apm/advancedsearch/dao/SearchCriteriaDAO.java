/*
 * Stores and reads back search criteria as JSON text in AM_SEARCH_CRITERIA, one row per numeric
 * id. saveCriteria picks the next id itself, as the largest current id plus one, and then inserts.
 * The synchronized modifier keeps two callers in this process from taking the same id.
 * readCriteria and deleteCriteria each work on a single id.
 */
package com.me.apm.advancedsearch.dao;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** Saved advanced-search criteria (AM_SEARCH_CRITERIA): the criteria as JSON under an id. */
public class SearchCriteriaDAO {

    /** Saves the criteria JSON and returns its new id. */
    public static synchronized long saveCriteria(String criteriaJson) throws Exception {
        // On an empty table MAX(ID) still returns one row holding SQL NULL, which getLong reads as
        // 0, so the first saved id is 1.
        long id = 1;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT MAX(ID) FROM AM_SEARCH_CRITERIA");
            rs = ps.executeQuery();
            if (rs.next()) {
                id = rs.getLong(1) + 1;
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        try {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_SEARCH_CRITERIA (ID, CRITERIA) VALUES (?, ?)");
            ps.setLong(1, id);
            ps.setString(2, criteriaJson);
            ps.executeUpdate();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return id;
    }

    /** The criteria JSON saved under the id, or null. */
    public static String readCriteria(long id) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT CRITERIA FROM AM_SEARCH_CRITERIA WHERE ID = ?");
            ps.setLong(1, id);
            rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    public static void deleteCriteria(long id) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_SEARCH_CRITERIA WHERE ID = ?");
            ps.setLong(1, id);
            // An id with no row deletes nothing and raises no error.
            ps.executeUpdate();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
