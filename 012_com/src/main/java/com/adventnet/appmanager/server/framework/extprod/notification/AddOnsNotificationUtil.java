/*
 * Stores and reads alert mail settings for each add-on in the AM_ADDONS_NOTIFICATION table, where
 * a row is found by product name plus notification type. The save path first runs the shared
 * select query. It then either rewrites the found row through the private update method or inserts
 * a new row with a fresh ID. The read path turns the first matching row into an
 * AddOnsNotification. Mail and product status are written separately, and rows can be deleted by
 * product alone or by product and type. Two static members, a shared notification object and an
 * MSP desk delete flag, are only held and handed out.
 */
package com.adventnet.appmanager.server.framework.extprod.notification;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * This class has all the required methods to store and retrieve alerts notification settings of add-ons.
 */
public class AddOnsNotificationUtil {

    /**
     * Created once when the class loads and returned as the same instance by getAddOnsNotifObject;
     * nothing in this class replaces it.
     */
    private static AddOnsNotification addOnsNotifObject = new AddOnsNotification();
    /**
     * Static flag that starts false; this class only stores it and returns it through its getter
     * and setter, and makes no decision on it.
     */
    private static boolean isDeleteMspDesk = false;
    /**
     * Shared by the read and save paths, which both bind product name as parameter 1 and
     * notification type as parameter 2; a change to the where clause must keep that order for both
     * callers.
     */
    private static String selectQuery = "select ISADMINMAIL, EMAIL_ACTION_ID, CUSTOM_MESSAGE, MAIL_STATUS, PRODUCT_STATUS, REPEAT_UNTIL_UP, REPEAT_INTERVAL from AM_ADDONS_NOTIFICATION where PRODUCT_NAME=? and NOTIFICATION_TYPE = ?";

    public enum NotificationType {
        HD_PRODUCT_STATUS, API_KEY_INCORRECT, ALARMS_ONE_SYNC_STATUS, SLACK_COMM_STATUS
    }
    public enum Product {
        SDP, MSPDESK, SDPOD, SERVICENOW, ALARMSONE, SLACK, OPM
    }
    public enum ProductStatus{
        UP, DOWN
    }
    /**
     * The read path treats a row as a sent mail only when MAIL_STATUS equals the SUCCESS name
     * exactly.
     */
    public enum MailStatus{
        SUCCESS, FAILED
    }

    /**
     * Get AddOns Notification Details
     * @param productName - name of the add-on product
     * @param notificationType - type of the notification
     */
    public static AddOnsNotification getAddOnsNotificationObject(String productName, String notificationType) {
        AMLog.debug("AddOnsNotificationUtil - getAddOnsNotificationObject - productName - "+productName + " notificationType - "+notificationType) ;
        ResultSet rs = null;
        PreparedStatement ps = null;
        AddOnsNotification addOnsObj = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(selectQuery);
            ps.setString(1, productName);
            ps.setString(2, notificationType);
            rs = AMConnectionPool.executeQuery(ps);
            // Only the first matching row is used; with no row the method returns null, so callers
            // must check for null before use.
            if (rs.next()){
                boolean isAdmin = rs.getBoolean("ISADMINMAIL");
                int actionId = rs.getInt("EMAIL_ACTION_ID");
                String customMessage = rs.getString("CUSTOM_MESSAGE");
                boolean isRepeat = rs.getBoolean("REPEAT_UNTIL_UP");
                int repeatInterval = rs.getInt("REPEAT_INTERVAL");
                String mailStatus = rs.getString("MAIL_STATUS");
                String productStatus = rs.getString("PRODUCT_STATUS");
                addOnsObj = new AddOnsNotification(productName,isAdmin,customMessage);
                addOnsObj.setActionId(actionId);
                addOnsObj.setRepeat(isRepeat); 
                addOnsObj.setRepeatInterval(repeatInterval);
                // A null MAIL_STATUS or any other text gives false; for example, FAILED maps to
                // false.
                addOnsObj.setSuccessMail(MailStatus.SUCCESS.toString().equals(mailStatus) ? true : false);
                // A null PRODUCT_STATUS leaves the product status as the three-argument
                // constructor set it.
                if(productStatus!=null){
                    addOnsObj.setProductStatus(productStatus);
                }
                AMLog.debug("AddOnsNotification  object from DB- " + addOnsObj.toString());
            }
        } catch (Exception e) {
            // Errors are printed and not rethrown, so a read that fails before the object is built
            // returns null, the same as a missing row.
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return addOnsObj;
    }

    /**
     * Save Mail addOnsNotification Details; updates the existing entry if one is present.
     * @param addOnsNotification - notification settings keyed by productName, notificationType,
     *                             isAdminMail, actionId, customMessage, isRepeat and repeatInterval
     */
    public static void saveAddOnsNotificationDetails(HashMap<String,String> addOnsNotification) {
        AMLog.debug("Inside saveAddOnsNotificationDetails - addOnsNotification:"+addOnsNotification);
        ResultSet rs = null;
        PreparedStatement ps = null;
        PreparedStatement ps1 = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(selectQuery);
            ps.setString(1, addOnsNotification.get("productName"));
            ps.setString(2,addOnsNotification.get("notificationType"));
            AMLog.debug("AddOnsNotificationUtil - customMessage:"+addOnsNotification.get("customMessage"));
            rs = AMConnectionPool.executeQuery(ps);
            // An existing row for this product and type is rewritten in place, so repeated saves
            // of one pair reuse that row instead of adding another.
            if (rs.next()) {
                updateAddOnsNotificationDetails(addOnsNotification);
            }else{
                int id = DBQueryUtil.getIncrementedID("ID", "AM_ADDONS_NOTIFICATION");
                String customMessage = addOnsNotification.get("customMessage") != null ? addOnsNotification.get("customMessage") : "";
                StringBuilder insertQryBuilder = new StringBuilder("insert into AM_ADDONS_NOTIFICATION (ID, PRODUCT_NAME, NOTIFICATION_TYPE, ISADMINMAIL, EMAIL_ACTION_ID, CUSTOM_MESSAGE, REPEAT_UNTIL_UP, REPEAT_INTERVAL) values (?,?,?,?,?,");
                // On MSSQL the message is part of the SQL text, so the insert has seven
                // placeholders instead of eight and the last two bind indexes move down by one.
                if(DBQueryUtil.isMssql()){
                    // unicode literal for MSSQL; quotes are doubled so the message stays a literal
                    insertQryBuilder.append("N'").append(customMessage.replace("'", "''")).append("',").append("?,?)");
                } else {
                    insertQryBuilder.append("?,?,?)");
                }
                ps1 = AMConnectionPool.getPreparedStatement(insertQryBuilder.toString());
                ps1.setInt(1, id);
                ps1.setString(2, addOnsNotification.get("productName"));
                ps1.setString(3,addOnsNotification.get("notificationType"));
                // Only the exact lowercase string true sets the flag; a missing key, TRUE or yes
                // all store false.
                ps1.setBoolean(4, "true".equals(addOnsNotification.get("isAdminMail")) ? true : false);
                // A missing actionId stores -1; a non-numeric one makes parseInt throw, the catch
                // below wraps it in a RuntimeException, and no row is inserted.
                ps1.setInt(5, addOnsNotification.get("actionId")!=null ? Integer.parseInt(addOnsNotification.get("actionId")) : -1);
                if(!DBQueryUtil.isMssql()){
                    ps1.setString(6, customMessage);
                    ps1.setBoolean(7, "true".equals(addOnsNotification.get("isRepeat")) ? true : false);
                    // A missing repeatInterval is stored as 5 when a new row is inserted.
                    ps1.setInt(8, addOnsNotification.get("repeatInterval")!=null ? Integer.parseInt(addOnsNotification.get("repeatInterval")) : 5);
                } else {
                    // MSSQL binding: the message is already in the SQL, so isRepeat goes to index
                    // 6 and repeatInterval to index 7.
                    ps1.setBoolean(6, "true".equals(addOnsNotification.get("isRepeat")) ? true : false);
                    ps1.setInt(7, addOnsNotification.get("repeatInterval")!=null ? Integer.parseInt(addOnsNotification.get("repeatInterval")) : 5);
                }
                ps1.execute();
            }

        } catch (Exception e) {
            // Failures are printed and rethrown, so the caller can tell that the save did not
            // take effect.
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            // The select's result set stays open until this point, so it is still open while the
            // update or insert runs.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            // ps1 is still null when the update branch ran; it is passed to the close call on both
            // paths.
            AMConnectionPool.closePreparedStatement(ps1);
        }
    }

    /**
     * Update AddOnsNotification Details.
     * @param addOnsNotification
     */
    private static void updateAddOnsNotificationDetails(HashMap<String, String> addOnsNotification) {
        AMLog.debug("Inside updateAddOnsNotificationDetails");
        PreparedStatement ps =null;
        try {
            // A null message is stored as an empty string, not as SQL NULL, on both database
            // kinds.
            String customMessage = addOnsNotification.get("customMessage") != null ? addOnsNotification.get("customMessage") : "";
            StringBuilder updateQueryBuilder = new StringBuilder("update AM_ADDONS_NOTIFICATION set ISADMINMAIL=?, EMAIL_ACTION_ID=?, CUSTOM_MESSAGE=");
            if(DBQueryUtil.isMssql()){
                // unicode literal for MSSQL; quotes are doubled so the message stays a literal
                updateQueryBuilder.append("N'").append(customMessage.replace("'", "''")).append("',");
            } else {
                updateQueryBuilder.append("?,");
            }
            // Product name and notification type are bound after the set values, so their indexes
            // depend on whether the message is a placeholder.
            updateQueryBuilder.append("REPEAT_UNTIL_UP=?, REPEAT_INTERVAL=? where PRODUCT_NAME=? and NOTIFICATION_TYPE=?");
            ps = AMConnectionPool.getPreparedStatement(updateQueryBuilder.toString());
            ps.setBoolean(1, "true".equals(addOnsNotification.get("isAdminMail")) ? true : false);
            ps.setInt(2, addOnsNotification.get("actionId")!=null ? Integer.parseInt(addOnsNotification.get("actionId")) : -1);
            // MSSQL has six placeholders and the others have seven; for example, product name is
            // bound at index 5 on MSSQL and at index 6 elsewhere.
            if(DBQueryUtil.isMssql()){
                ps.setBoolean(3, "true".equals(addOnsNotification.get("isRepeat")) ? true : false);
                // A missing repeatInterval is written as 300 on update; a non-numeric value throws
                // and the update does not run.
                ps.setInt(4, addOnsNotification.get("repeatInterval") != null ? Integer.parseInt(addOnsNotification.get("repeatInterval")) : 300);
                ps.setString(5, addOnsNotification.get("productName"));
                ps.setString(6, addOnsNotification.get("notificationType"));
            } else {
                ps.setString(3, customMessage);
                ps.setBoolean(4, "true".equals(addOnsNotification.get("isRepeat")) ? true : false);
                ps.setInt(5, addOnsNotification.get("repeatInterval") != null ? Integer.parseInt(addOnsNotification.get("repeatInterval")) : 300);
                ps.setString(6, addOnsNotification.get("productName"));
                ps.setString(7, addOnsNotification.get("notificationType"));
            }
            ps.execute();
        }catch (Exception ex) {
            ex.printStackTrace();
            // Rethrowing makes the save method's catch wrap it again, so a failed update also
            // makes the save call fail.
            throw new RuntimeException(ex);
        }finally{
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    /**
     * This method will update the add-on details based 
     * on mail status/product status/mail sent time .
     * @param mailStatus
     * @param productName
     * @param notificationType
     * @param productStatus 
     * @param mailSentTime
     */
    public static void updateMailAndProductStatus(String mailStatus, String productName,String notificationType, String productStatus, long mailSentTime) {
        // Changes only the row for this product and type; with no such row nothing is changed, and
        // no row is created because no insert follows.
        String query = "update AM_ADDONS_NOTIFICATION set MAIL_STATUS=?, PRODUCT_STATUS=?, MAILSENTTIME=? where PRODUCT_NAME=? and NOTIFICATION_TYPE=?";
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, mailStatus);
            ps.setString(2, productStatus);
            ps.setLong(3, mailSentTime);
            ps.setString(4, productName);
            ps.setString(5, notificationType);
            ps.executeUpdate();
        } catch (Exception e) {
            // Failures are printed and not rethrown, unlike the save path, so callers cannot tell
            // that the status was not stored.
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Method to delete AddOnsNotification Details based on product name
     * @param productName
     */
    public static void deleteAddOnsNotification(String productName){
        AMLog.debug("deleteAddOnsNotification called for product:" + productName);
        // A null type drops the type condition, so every row of the product is deleted whatever
        // its notification type.
        deleteAddOnsNotification(productName, null);
    }

    /**
     * Method to delete AddOnsNotification Details based on product name and notification type
     * @param productName
     * @param notificationType
     */
    public static void deleteAddOnsNotification(String productName, String notificationType){
        AMLog.debug("Inside deleteAddOnsNotification for product: "+productName);
        StringBuilder deleteQuery = new StringBuilder("delete from AM_ADDONS_NOTIFICATION where PRODUCT_NAME=?");
        // The same null check decides both the SQL text and whether a second parameter is bound,
        // which keeps the placeholder count and the bindings in step.
        if(notificationType != null){
            deleteQuery.append(" and NOTIFICATION_TYPE=?");
        }
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(deleteQuery.toString());
            ps.setString(1, productName);
            if(notificationType != null){
                ps.setString(2, notificationType);
            }
            ps.execute();
        } catch (Exception e) {
            // Delete failures are printed and swallowed, so the caller gets no signal that rows
            // may remain.
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static AddOnsNotification getAddOnsNotifObject() {
        return addOnsNotifObject;
    }
    
    public static boolean isDeleteMspDesk() {
        return isDeleteMspDesk;
    }

    public static void setDeleteMspDesk(boolean isDeleteMspDesk) {
        // Writes the static field, so later calls to isDeleteMspDesk return this value until it is
        // set again.
        AddOnsNotificationUtil.isDeleteMspDesk = isDeleteMspDesk;
    }   
}
