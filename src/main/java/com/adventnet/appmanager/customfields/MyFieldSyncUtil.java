package com.adventnet.appmanager.customfields;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

/**
 * Admin server: queues a custom field change for every managed server
 * (AM_CUSTOMFIELDS_MASSYNCH_DETAILS, STATUS 'TOSYNCH') and starts CustomFieldsSynchThread, which
 * sends the queued changes.
 */
public class MyFieldSyncUtil {

    private MyFieldSyncUtil() {
    }

    /**
     * A field that is already queued for a server gets its pending action updated; otherwise a
     * row is added for the server. Location actions ("..._LOCATION") are kept apart from the
     * field's own actions.
     */
    public static void SyncFieldToManagedServer(int fieldId, String actionType) throws SQLException {
        final Vector masIDs = DowntimeScheduleUtil.getMASIDs();
        final int size = masIDs.size();
        PreparedStatement ps = null;
        final ArrayList masIdWithFieldsList = new ArrayList();
        final Properties masIdVsfieldIdVsAction = new Properties();
        boolean isAlreadyPresent = MyFields.isAlreadyPresent(fieldId, masIdWithFieldsList, actionType, masIdVsfieldIdVsAction);
        PreparedStatement updatePs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("insert into AM_CUSTOMFIELDS_MASSYNCH_DETAILS values(?,?,?,?,?)"); // NO I 18N
            String updateQuery = "update AM_CUSTOMFIELDS_MASSYNCH_DETAILS set STATUS='TOSYNCH', TASKACTION=? where FIELDID=? and MASID=?"; // NO I 18N
            if (actionType.indexOf("LOCATION") != -1) { // NO I 18N
                updateQuery = updateQuery + " and TASKACTION LIKE '%LOCATION'"; // NO I 18N
            } else {
                updateQuery = updateQuery + " and TASKACTION NOT LIKE '%LOCATION'"; // NO I 18N
            }
            updatePs = AMConnectionPool.getPreparedStatement(updateQuery);
            for (int i = 0; i < size; i++) {
                String masId = masIDs.get(i).toString();
                if (isAlreadyPresent && masIdWithFieldsList.contains(masId)) {
                    try {
                        updatePs.setString(1, masIdVsfieldIdVsAction.getProperty(masId));
                        updatePs.setInt(2, fieldId);
                        updatePs.setLong(3, Long.parseLong(masId));
                        updatePs.executeUpdate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ps.clearParameters();
                    ps.setLong(1, Long.parseLong(masId));
                    ps.setInt(2, fieldId);
                    ps.setString(3, actionType);
                    ps.setLong(4, -1);
                    ps.setString(5, "TOSYNCH"); // NO I 18N
                    ps.addBatch();
                }
            }
            try {
                ps.executeBatch();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
            AMConnectionPool.closePreparedStatement(updatePs);
        }
        try {
            CustomFieldsSynchThread customFieldsSched = new CustomFieldsSynchThread(true);
            customFieldsSched.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
