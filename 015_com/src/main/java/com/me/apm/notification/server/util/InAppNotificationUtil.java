/*
 * Stores and loads in-app notifications in the AM_INAPP_NOTIFICATION table through
 * AMConnectionPool. Persisting binds each bean field in column order and writes the details as
 * Gson JSON text. Loading reads rows newest first and rebuilds the details from that JSON with
 * org.json. The insert takes the id from the bean, and getMaxNotificationID reports the highest
 * stored id. Every method catches its own exceptions, logs them and returns a fallback instead of
 * throwing: a partial or empty list, false, an empty string, 0 or an empty details object.
 */
package com.me.apm.notification.server.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.google.gson.Gson;
import com.me.apm.notification.server.bean.InAppNotification;
import com.me.apm.notification.server.bean.InAppNotificationDetails;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InAppNotificationUtil {

/**
 * Constant names are written to UI_TEMPLATE with name() and read back with valueOf. Renaming or
 * removing a constant makes stored rows with the old name unreadable.
 */
public enum InAppNotificationTemplate {
        BASIC
    }
    public static enum InAppNotificationCategory {
        GENERAL(1);
        private int id;

        InAppNotificationCategory(int code) {
            this.id = code;
        }

        public int getId() {
            return id;
        }
    }
    public enum InAppNotificationCode {
        NEWS_LETTER_SUBSCRIPTION(1000),
        GARTNER_REVIEW_NOTIFICATION(1001);
        private int code;

        InAppNotificationCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }


//get InApp Notifications from DB order By CreatedTime in Descending order
public List<InAppNotification> getInAppNotificationsFromDB() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<InAppNotification> notifications = new ArrayList<>();
        // One try block wraps the whole loop, so an exception on any row ends the read. The rows
        // already added are still returned.
        try {
            String query = "SELECT NOTIFICATIONID, NOTIFICATION_CODE, CATEGORY, UI_TEMPLATE, DETAILS, CREATEDTIME FROM AM_INAPP_NOTIFICATION ORDER BY CREATEDTIME DESC";
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
               InAppNotification notification = new InAppNotification();
               notification.setNotificationId(rs.getInt("NOTIFICATIONID"));
               notification.setNotificationcode(rs.getInt("NOTIFICATION_CODE"));
               notification.setNotificationCategory(rs.getInt("CATEGORY"));
               // valueOf throws if UI_TEMPLATE is null or holds an unknown name, which stops the
               // loop at this row.
               notification.setNotificationTemplate(InAppNotificationTemplate.valueOf(rs.getString("UI_TEMPLATE")));
               // A bad DETAILS value does not stop the loop, because getNotificationDetails
               // catches its own errors and returns an empty details object.
               InAppNotificationDetails details = getNotificationDetails(rs.getString("DETAILS"));
               notification.setDetails(details);
               notification.setCreatedTime(rs.getLong("CREATEDTIME"));
               notifications.add(notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("InAppNotificationUtil::getInAppNotificationsFromDB::Problem fetching Notifications from DB"+e.getMessage());
        } finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
		return notifications;
	}
    
    public boolean persistInAppNotification(InAppNotification notification) {
        boolean isPersisted = false;
        PreparedStatement ps = null;
        // The counter moves past each bind, so the set calls must stay in the same order as the
        // column list: positions 1 to 6.
        int psCounter = 1;
        try {
                String query = "INSERT INTO AM_INAPP_NOTIFICATION (NOTIFICATIONID, NOTIFICATION_CODE, CATEGORY, UI_TEMPLATE, DETAILS, CREATEDTIME ) VALUES (?,?,?,?,?,?)";
            ps = AMConnectionPool.getPreparedStatement(query);
            InAppNotificationDetails details=notification.getDetails();
            ps.setInt(psCounter++, notification.getNotificationId());
            ps.setInt(psCounter++, notification.getNotificationcode());
            ps.setInt(psCounter++, notification.getNotificationCategory());
            // A null template throws here; the catch turns that into a false return and no row is
            // written.
            ps.setString(psCounter++, notification.getNotificationTemplate().name());
            // Null details are stored as an empty string, because convertObjectToJSON returns ""
            // for null.
            ps.setString(psCounter++, InAppNotificationUtil.convertObjectToJSON(details));
            ps.setLong(psCounter++, notification.getCreatedTime());
            AMConnectionPool.executeUpdateStmt(ps);
            // Set only after the update call returns without throwing.
            isPersisted = true;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("InAppNotificationUtil::persistInAppNotification::Problem persisting Notification "+e.getMessage());
        } finally{
            AMConnectionPool.closePreparedStatement(ps);
        }

        return isPersisted;
    }

    public static String convertObjectToJSON(Object object) {
        Gson gson=new Gson();
        // Returned unchanged for a null argument or a failed conversion, so callers get "" rather
        // than null.
        String json = "";
        try {
            if (object != null) {
            json = gson.toJson(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("InAppNotificationUtil::convertObjectToJSON()::"+"Error while converting Object to JSON::" + e.getMessage());
        }
        return json;
    }

    public static int getMaxNotificationID() {
        int maxId = 0;
        String query = "SELECT MAX(NOTIFICATIONID) AS ID FROM AM_INAPP_NOTIFICATION";
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                 // On an empty table, MAX yields SQL NULL, and getString then returns null.
                 // Integer.parseInt(null) throws NumberFormatException, which the catch absorbs,
                 // so the method returns 0.
                 maxId = Integer.parseInt(rs.getString("ID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("InAppNotificationUtil::getMaxNotificationID::Problem fetching NotificationId "+e.getMessage());
        }
        finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return maxId;
	}

    /**
     * Each key is optional, and a missing key leaves that field unset. A null or malformed string
     * makes the JSONObject constructor throw, which yields an empty details object. Title and
     * content pass through FormatUtil.getString, the same call the Office365 constants use to
     * resolve resource keys. url and imagePath are used exactly as stored.
     */
    private InAppNotificationDetails getNotificationDetails(String rsString) {
        InAppNotificationDetails details = new InAppNotificationDetails();
        try {
        JSONObject object = new JSONObject(rsString);
        if (object.has("title")) {
             details.setTitle(FormatUtil.getString(object.getString("title")));
        }
        if (object.has("content")) {
            details.setContent(FormatUtil.getString(object.getString("content")));
        }
        if (object.has("url")) {
            details.setUrl(object.getString("url"));
        }
        if (object.has("imagePath")) {
            details.setImagePath(object.getString("imagePath"));
        }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("InAppNotificationUtil::processNotificationDetails::Problem processing notification details from DB"+e.getMessage());
        }
        return details;
	}
   
}
