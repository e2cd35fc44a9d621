/*
 * Writes the parts of an in-app notification to the database through AMConnectionPool statements.
 * These are the main row, a JSON details row that is updated in place or inserted, and mapping
 * rows to roles or single users that are added only when missing. Every method catches its own
 * exceptions, logs them with AMLog.debug and returns false instead of throwing. The main row is
 * written first, because every other row is keyed by its id; InAppNotificationService calls
 * persistNotification, then the details, then the mappings, and updateCreatedTime afterwards.
 */
package com.me.apm.notification.server.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.notification.server.bean.InAppNotificationDetails;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

/**
 * Storage of the in-app notifications besides their AM_INAPP_NOTIFICATION row: the details as
 * JSON in AM_INAPP_NOTIFICATION_DETAILS (NOTIFICATIONID, DETAILS, and the link in URL), and the roles that see a
 * notification in AM_INAPP_NOTIFICATION_USER_MAPPING (NOTIFICATIONID, NOTIFICATION_CODE, ROLE, or
 * USERID for a single user).
 */
public class InAppNotificationDAO {

    private InAppNotificationDAO() {
    }

    /**
     * Inserts or replaces the details of the notification.
     */
    public static boolean persistInAppNotificationDetails(long notificationId, InAppNotificationDetails details) {
        // The same JSON text goes to the update and, when needed, to the insert; with null details
        // the URL column is set to null in both statements.
        String json = InAppNotificationUtil.convertObjectToJSON(details);
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_INAPP_NOTIFICATION_DETAILS SET DETAILS=?, URL=? WHERE NOTIFICATIONID=?"); // No I18N
            ps.setString(1, json);
            ps.setString(2, details != null ? details.getUrl() : null);
            ps.setLong(3, notificationId);
            // An upsert in two steps: the update returns how many rows it changed, and zero means
            // there is no details row for this id yet, as on the first call for a new
            // notification, so the insert below runs; on later calls the row is replaced in place.
            int updated = AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);
            // Cleared so the finally block does not close the update statement a second time; when
            // the insert is prepared, ps refers to it and finally closes that one.
            ps = null;
            if (updated == 0) {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_INAPP_NOTIFICATION_DETAILS (NOTIFICATIONID, DETAILS, URL) VALUES (?,?,?)"); // No I18N
                ps.setLong(1, notificationId);
                ps.setString(2, json);
                ps.setString(3, details != null ? details.getUrl() : null);
                AMConnectionPool.executeUpdateStmt(ps);
            }
            // True means no statement threw; the row count of the insert is not checked.
            return true;
        } catch (Exception e) {
            AMLog.debug("InAppNotificationDAO::persistInAppNotificationDetails::" + notificationId + " : " + e.getMessage());
            return false;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Maps the notification to the roles that see it (rows already there are kept).
     */
    public static boolean persistUserMappingForNotification(long notificationId, long notificationCode, List<String> roles) {
        // A null list means nothing to map and counts as success; an empty list also returns true,
        // after preparing and closing the two statements.
        if (roles == null) {
            return true;
        }
        PreparedStatement check = null;
        PreparedStatement insert = null;
        try {
            // Both statements are prepared once and reused for every role, with their parameters
            // set again on each pass.
            check = AMConnectionPool.getPreparedStatement("SELECT NOTIFICATIONID FROM AM_INAPP_NOTIFICATION_USER_MAPPING WHERE NOTIFICATIONID=? AND ROLE=?"); // No I18N
            insert = AMConnectionPool.getPreparedStatement("INSERT INTO AM_INAPP_NOTIFICATION_USER_MAPPING (NOTIFICATIONID, NOTIFICATION_CODE, ROLE) VALUES (?,?,?)"); // No I18N
            for (String role : roles) {
                check.setLong(1, notificationId);
                check.setString(2, role);
                // Looked up per role, so a mapping row already present for this notification and
                // role is left as it is and no second one is added; the insert fills only ROLE and
                // leaves USERID unset.
                ResultSet rs = check.executeQuery();
                boolean exists = rs.next();
                rs.close();
                if (!exists) {
                    insert.setLong(1, notificationId);
                    insert.setLong(2, notificationCode);
                    insert.setString(3, role);
                    AMConnectionPool.executeUpdateStmt(insert);
                }
            }
            return true;
        } catch (Exception e) {
            // Any failure ends the loop and returns false; rows inserted for earlier roles are not
            // removed by this method.
            AMLog.debug("InAppNotificationDAO::persistUserMappingForNotification::" + notificationId + " : " + e.getMessage());
            return false;
        } finally {
            AMConnectionPool.closePreparedStatement(check);
            AMConnectionPool.closePreparedStatement(insert);
        }
    }

    /**
     * Maps the notification to single users (rows already there are kept).
     */
    public static boolean persistUserIdMappingForNotification(long notificationId, long notificationCode, List<Long> userIds) {
        if (userIds == null) {
            return true;
        }
        PreparedStatement check = null;
        PreparedStatement insert = null;
        try {
            check = AMConnectionPool.getPreparedStatement("SELECT NOTIFICATIONID FROM AM_INAPP_NOTIFICATION_USER_MAPPING WHERE NOTIFICATIONID=? AND USERID=?"); // No I18N
            // The same pattern as for roles, keyed by USERID, with ROLE left unset by the insert.
            insert = AMConnectionPool.getPreparedStatement("INSERT INTO AM_INAPP_NOTIFICATION_USER_MAPPING (NOTIFICATIONID, NOTIFICATION_CODE, USERID) VALUES (?,?,?)"); // No I18N
            for (Long userId : userIds) {
                check.setLong(1, notificationId);
                // The Long is unboxed here, so a null entry in the list throws, is caught below
                // and makes the method return false.
                check.setLong(2, userId);
                ResultSet rs = check.executeQuery();
                boolean exists = rs.next();
                rs.close();
                if (!exists) {
                    insert.setLong(1, notificationId);
                    insert.setLong(2, notificationCode);
                    insert.setLong(3, userId);
                    AMConnectionPool.executeUpdateStmt(insert);
                }
            }
            return true;
        } catch (Exception e) {
            AMLog.debug("InAppNotificationDAO::persistUserIdMappingForNotification::" + notificationId + " : " + e.getMessage());
            return false;
        } finally {
            AMConnectionPool.closePreparedStatement(check);
            AMConnectionPool.closePreparedStatement(insert);
        }
    }

    /**
     * The notification row itself (without details).
     */
    static boolean persistNotification(long notificationId, long notificationCode, int category, String template, long createdTime) {
        PreparedStatement ps = null;
        try {
            // A plain insert, with no check for an existing row of this id.
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_INAPP_NOTIFICATION (NOTIFICATIONID, NOTIFICATION_CODE, CATEGORY, UI_TEMPLATE, CREATEDTIME) VALUES (?,?,?,?,?)"); // No I18N
            ps.setLong(1, notificationId);
            ps.setLong(2, notificationCode);
            ps.setInt(3, category);
            ps.setString(4, template);
            ps.setLong(5, createdTime);
            AMConnectionPool.executeUpdateStmt(ps);
            return true;
        } catch (Exception e) {
            AMLog.debug("InAppNotificationDAO::persistNotification::" + notificationId + " : " + e.getMessage());
            return false;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    static boolean updateCreatedTime(long notificationId, long createdTime) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_INAPP_NOTIFICATION SET CREATEDTIME=? WHERE NOTIFICATIONID=?"); // No I18N
            ps.setLong(1, createdTime);
            ps.setLong(2, notificationId);
            // True only when at least one row changed, so an id with no notification row gives
            // false, just as an error does.
            return AMConnectionPool.executeUpdateStmt(ps) > 0;
        } catch (Exception e) {
            AMLog.debug("InAppNotificationDAO::updateCreatedTime::" + notificationId + " : " + e.getMessage());
            return false;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
