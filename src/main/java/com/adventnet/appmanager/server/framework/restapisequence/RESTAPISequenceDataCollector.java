package com.adventnet.appmanager.server.framework.restapisequence;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

/**
 * Data of REST API sequence monitors: every step of a sequence is a child monitor whose request
 * details are kept in RESTAPISEQUENCE_CHILD_DETAILS.
 */
public class RESTAPISequenceDataCollector {

    /**
     * Deletes the step rows of the given child monitors; with includeSequence the row of the
     * sequence itself too.
     */
    public void deleteRows(String resourceId, ArrayList childIds, boolean includeSequence) {
        List<Long> ids = new ArrayList<Long>();
        for (Object child : childIds) {
            try {
                ids.add(Long.parseLong(String.valueOf(child).trim()));
            } catch (NumberFormatException e) {
                // not a resource id
            }
        }
        if (includeSequence) {
            ids.add(Long.parseLong(resourceId.trim()));
        }
        if (ids.isEmpty()) {
            return;
        }
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("delete from RESTAPISEQUENCE_CHILD_DETAILS where RESOURCEID=?"); //No I18N
            for (Long id : ids) {
                ps.setLong(1, id);
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (Exception e) {
            AMLog.debug("RESTAPISequenceDataCollector : unable to delete the steps of " + resourceId + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
