/*
 * Builds in-app notification records, stores them in the AM_INAPP_NOTIFICATION table and reads
 * them back for display. Each sender fills an InAppNotificationDetails, then sendInAppNotification
 * gives it the next id from getMaxNotificationID, tags it with a code, category and template, and
 * persistInAppNotification inserts it with the details serialized to JSON by Gson. Global config
 * keys record which one-time notifications were already sent, so later calls skip them. The two
 * monitor-limit checks delete their rows and keys when the condition clears, and each removes the
 * other's notice before adding its own. getInAppNotificationsFromDB reverses the path, and errors
 * are logged and swallowed, so callers see false, zero or an empty list instead of exceptions.
 */
package com.me.apm.notification.server.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.google.gson.Gson;
import com.me.apm.notification.server.bean.InAppNotification;
import com.me.apm.notification.server.bean.InAppNotificationDetails;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public class InAppNotificationUtil {

	/**
	 * Shared formatter for the date placed in monitor-limit titles: abbreviated month, two-digit
	 * day and four-digit year, separated by spaces.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat("MMM dd yyyy");
	/**
	 * getId is the value written to the CATEGORY column, so changing an id changes how rows
	 * already stored are read.
	 */
	public static enum InAppNotificationCategory{
		GENERAL(1),
		MONITOR(2),
		REPORTS(3),
		DISCOVERY(4),
		INTEGRATION(5);
		
		private int id;
		
		InAppNotificationCategory(int id) {
			this.id = id;
		}
		
		public int getId() {
			return this.id;
		}
	}
	
	/**
	 * Stored by name() and read back with valueOf, so a row whose name matches no constant cannot
	 * be turned back into a template.
	 */
	public static enum InAppNotificationTemplate{
		BASIC,
		BASIC_NO_LINK,
		INTEGRATION;
	}
	
	/**
	 * getCode is the value written to NOTIFICATION_CODE; deleteLicenseRelatedNotification uses it
	 * to remove every row of one kind.
	 */
	public static enum InAppNotificationCode{
		
		NEWS_LETTER_SUBSCRIPTION(1000),
		GARTNER_REVIEW_NOTIFICATION(1001),
		PERMITTED_MONITOR_LIMIT_REACHED_NOTIFICATION(2001),
		PERMITTED_MONITOR_LIMIT_EXHAUSTED_NOTIFICATION(2002);
		
		private int code;
		
		InAppNotificationCode(int code){
			this.code = code;
		}
		
		public int getCode() {
			return this.code;
		}
	}
	
	/**
	 * Returns true only when the insert succeeded; any exception while building or storing the
	 * record gives false. The id is the current maximum plus one, e.g. a maximum of 7 gives 8, and
	 * an empty table gives 0 + 1 = 1.
	 */
	public static boolean sendInAppNotification(InAppNotificationDetails details, InAppNotificationCode notificationCode, 
											 InAppNotificationCategory category, InAppNotificationTemplate template) {
		boolean isSent = false;
		try {
			InAppNotification notification = new InAppNotification();
			notification.setNotificationId(getMaxNotificationID()+1);
			notification.setNotificationcode(notificationCode.getCode());
			notification.setNotificationCategory(category.getId());
			notification.setNotificationTemplate(template);
			notification.setDetails(details);
		
			boolean isPersisted = persistInAppNotification(notification);
			if(isPersisted) {
				isSent = true;
			}
			
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("InAppNotificationUtil::sendInAppNotification::Problem sending Notification "+e.getMessage());
		}
		
		return isSent;
	}
	
	/**
	 * Returns every stored notification, newest CREATEDTIME first, or whatever was read before an
	 * error.
	 */
	public List<InAppNotification> getInAppNotificationsFromDB() {
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<InAppNotification> notifications = new ArrayList<>(); 
		try {
			String query = "SELECT NOTIFICATIONID, NOTIFICATION_CODE, CATEGORY, UI_TEMPLATE, DETAILS, CREATEDTIME FROM AM_INAPP_NOTIFICATION ORDER BY CREATEDTIME DESC";
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				InAppNotification notification = new InAppNotification();
				notification.setNotificationId(rs.getInt("NOTIFICATIONID"));
				notification.setNotificationcode(rs.getInt("NOTIFICATION_CODE"));
				notification.setNotificationCategory(rs.getInt("CATEGORY"));
				
				// valueOf throws on an unknown name, which ends the loop; the rows already added
				// are still returned.
				notification.setNotificationTemplate(InAppNotificationTemplate.valueOf(rs.getString("UI_TEMPLATE")));
				// Gets an empty details object, never null, when the JSON cannot be parsed.
				InAppNotificationDetails details = getNotificationDetails(rs.getString("DETAILS"));
				notification.setDetails(details);
				notification.setCreatedTime(rs.getLong("CREATEDTIME"));
				
				notifications.add(notification);
			}
				
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("InAppNotificationUtil::getInAppNotificationsFromDB::Problem fetching Notifications from DB"+e.getMessage());
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return notifications;
	}

	/**
	 * The bind order set by psCounter must match the column list in the INSERT. Returns true only
	 * after executeUpdateStmt returns without throwing.
	 */
	public static boolean persistInAppNotification(InAppNotification notification) {
		boolean isPersisted = false;
		PreparedStatement ps = null;
		int psCounter = 1;
		try {
			String query = "INSERT INTO AM_INAPP_NOTIFICATION (NOTIFICATIONID, NOTIFICATION_CODE, CATEGORY, "
					+ "UI_TEMPLATE, DETAILS, CREATEDTIME ) VALUES (?,?,?,?,?,?)";

			ps = AMConnectionPool.getPreparedStatement(query);
			InAppNotificationDetails details = notification.getDetails();
			ps.setInt(psCounter++, notification.getNotificationId());
			ps.setInt(psCounter++, notification.getNotificationcode());
			ps.setInt(psCounter++, notification.getNotificationCategory());
			// A null template throws here, which is caught, so the method returns false.
			ps.setString(psCounter++, notification.getNotificationTemplate().name());
			// Null details are stored as an empty string, which getNotificationDetails then cannot
			// parse.
			ps.setString(psCounter++, convertObjectToJSON(details));
			ps.setLong(psCounter++, notification.getCreatedTime());
			AMConnectionPool.executeUpdateStmt(ps);
			isPersisted = true;
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("InAppNotificationUtil::persistInAppNotification::Problem persisting Notification "+e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}

		return isPersisted;
	}
	
	/**
	 * Returns an empty string for null input or a serialization error, so callers never get null.
	 */
	public static String convertObjectToJSON(Object object) {
		Gson gson = new Gson();
		String json = "";
		try {
			if (object != null) {
				json = gson.toJson(object);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("InAppNotificationUtil::convertObjectToJSON()::Error while converting Object to JSON::" + e.getMessage());
		}

		return json;
	}
	
	/**
	 * With no rows MAX yields SQL NULL, so getString returns null and parseInt throws; the
	 * exception is logged and 0 is returned, which makes the first id 1.
	 */
	public static int getMaxNotificationID() {
		int maxId = 0;
		String query = "SELECT MAX(NOTIFICATIONID) AS ID FROM AM_INAPP_NOTIFICATION";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				maxId = Integer.parseInt(rs.getString("ID"));
			}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("InAppNotificationUtil::getMaxNotificationID::Problem fetching NotificationId "+e.getMessage());
		}finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		
		return maxId;
	}
	
	/**
	 * Reads only the title, content, url and imagePath keys and ignores any others. Title and
	 * content go through FormatUtil.getString at read time, which is why senders can store message
	 * keys for them.
	 */
	private InAppNotificationDetails getNotificationDetails(String rsString) {
		InAppNotificationDetails details = new InAppNotificationDetails();
		try {
			JSONObject object = new JSONObject(rsString);
			if(object.has("title")) {
				details.setTitle(FormatUtil.getString(object.getString("title")));
			}
			
			if(object.has("content")) {
				details.setContent(FormatUtil.getString(object.getString("content")));
			}
			
			if(object.has("url")) {
				details.setUrl(object.getString("url"));
			}
			
			if(object.has("imagePath")) {
				details.setImagePath(object.getString("imagePath"));	
			}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("InAppNotificationUtil::processNotificationDetails::Problem processing notification details from DB"+e.getMessage());
		}
		
		return details;
	}

	/**
	 * Sends the newsletter notice at most once, after 30 days since installation. The key is
	 * written only when the send succeeds, so a failed send is retried on the next call.
	 */
	public void sendNewsLetterNotification() {
		String newsLetterKey = "am.inapp.notification.newsletter";
		try {
			if(!DBUtil.hasGlobalConfigValue(newsLetterKey) && 
				AppManagerUtil.isDaysCrossedFromInstallation(30)) {
				InAppNotificationDetails newsLetterNotification = new InAppNotificationDetails();
				// Title and content are stored as message keys and resolved on read, while the URL
				// is resolved now and stored as text.
				newsLetterNotification.setTitle("am.webclient.inapp.notification.newsletter.title");
				newsLetterNotification.setContent("am.webclient.inapp.notification.newsletter.content");
				newsLetterNotification.setUrl(FormatUtil.getString("am.webclient.inapp.notification.newsletter.url"));
				newsLetterNotification.setImagePath("/images/inapp_newsletter_icon.svg");
				boolean isNewsLetterNotificationSent = sendInAppNotification(newsLetterNotification, 
						 													InAppNotificationCode.NEWS_LETTER_SUBSCRIPTION,
						                                                    InAppNotificationCategory.GENERAL, 
						                                                    InAppNotificationTemplate.BASIC);
				if(isNewsLetterNotificationSent) {
					DBUtil.insertIntoGlobalConfig(newsLetterKey, "true");
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("InAppNotificationUtil::sendNewsLetterNotification::Problem sending News Letter Notification "+e.getMessage());
		}
	}

	/**
	 * Sends the review notice at most once, only when the user type is "R" and 182 days have
	 * passed since installation; the key is written only after a successful send.
	 */
	public void sendGartnerNotification() {
		String gartnerKey = "am.inapp.notification.gartner";
		try {
			if(DBUtil.hasGlobalConfigValue(gartnerKey)) {
				return;
			}
			
			FreeEditionDetails fd = FreeEditionDetails.getFreeEditionDetails();
			String usertype = fd.getUserType();
			if("R".equals(usertype) && 
				AppManagerUtil.isDaysCrossedFromInstallation(182)) {
				InAppNotificationDetails gartnerNotification = new InAppNotificationDetails();
				gartnerNotification.setTitle("am.webclient.inapp.notification.gartner.review.title");
				gartnerNotification.setContent("am.webclient.inapp.notification.gartner.review.content");
				gartnerNotification.setUrl(FormatUtil.getString("am.webclient.inapp.notification.gartner.review.url"));
				gartnerNotification.setImagePath("/images/inapp_review_icon.svg");
				
				boolean isGartnerNotificationSent = sendInAppNotification(gartnerNotification, 
																		InAppNotificationCode.GARTNER_REVIEW_NOTIFICATION,
																		InAppNotificationCategory.GENERAL, 
																		InAppNotificationTemplate.BASIC);
				if(isGartnerNotificationSent) {
					DBUtil.insertIntoGlobalConfig(gartnerKey, "true");
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("InAppNotificationUtil::sendGartnerNotification::Problem sending Gartner Notification "+e.getMessage());
		}
	}
	
	/**
	 * Warns when the monitor count reaches 90% of the license limit. The key is written whether or
	 * not the send succeeded, and its value records the outcome. The notice and key are removed
	 * again once the limit is no longer reached.
	 */
	public static void sendMonitorLimitReachedNotification() {
		String monitorLimitNotificationKey = "am.inapp.notification.monitor.limit.reached";
		double limitPercentile = 0.9;
		Properties status = null;
		try {
			// The returned properties carry hasReachedLimit, existingMonitorCount and
			// monLimitForCurrentLicense, which are used below.
			status = DataCollectionControllerUtil.hasReachedLimit(limitPercentile);
			if (!DBUtil.hasGlobalConfigValue(monitorLimitNotificationKey)
					&& Boolean.valueOf(String.valueOf(status.get("hasReachedLimit")))
					&& DataCollectionControllerUtil.isallowed()) {
				boolean isNotificationSent = false;
				// Removes a stored over-limit notice and its key, so the two limit notices do not
				// stand at once and the over-limit one can be sent again later.
				if (DBUtil.hasGlobalConfigValue("am.inapp.notification.monitor.limit.exceeded")) {
					deleteLicenseRelatedNotification(InAppNotificationCode.PERMITTED_MONITOR_LIMIT_EXHAUSTED_NOTIFICATION.getCode());
					DBUtil.deleteGlobalConfigValue("am.inapp.notification.monitor.limit.exceeded");
				}
				InAppNotificationDetails monitorLimitNotification = new InAppNotificationDetails();
				monitorLimitNotification.setTitle(FormatUtil.getString("am.webclient.inapp.notification.monitor.limit.title",
						new String[] { String.valueOf(limitPercentile * 100), formatter.format(new Date()) }));
				monitorLimitNotification.setContent(FormatUtil.getString("am.webclient.inapp.notification.monitor.limit.content",
						new String[] { String.valueOf(limitPercentile * 100), String.valueOf(status.get("existingMonitorCount")),
								String.valueOf(status.get("monLimitForCurrentLicense"))}));
				monitorLimitNotification.setUrl(FormatUtil.getString("am.webclient.inapp.notification.monitor.view.url"));
				monitorLimitNotification.setImagePath("/images/console_warning.gif");
				isNotificationSent =  sendInAppNotification(monitorLimitNotification, 
						InAppNotificationCode.PERMITTED_MONITOR_LIMIT_REACHED_NOTIFICATION,
						InAppNotificationCategory.GENERAL, 
						InAppNotificationTemplate.BASIC);
				DBUtil.insertIntoGlobalConfig(monitorLimitNotificationKey, String.valueOf(isNotificationSent));
			} else if(!Boolean.valueOf(String.valueOf(status.get("hasReachedLimit")))){
				deleteLicenseRelatedNotification(InAppNotificationCode.PERMITTED_MONITOR_LIMIT_REACHED_NOTIFICATION.getCode());
				DBUtil.deleteGlobalConfigValue(monitorLimitNotificationKey);
			}
		} catch (Exception exception) {
			AMLog.debug("InAppNotificationUtil :: sendMonitorLimitReachedNotification() :: Problem sending monitor limit reached notification :: Error message - "+exception.getMessage());
			exception.printStackTrace();
		}
	}
	
	/**
	 * Same flow as the 90% check but at the full limit (1.0) and without the isallowed condition;
	 * its key also stores the send outcome.
	 */
	public static void sendMonitorExceedNotification() {
		String monitorLimitNotificationKey = "am.inapp.notification.monitor.limit.exceeded";
		Properties status = null;
		try {
			status = DataCollectionControllerUtil.hasReachedLimit(1.0);
			if (!DBUtil.hasGlobalConfigValue(monitorLimitNotificationKey)
					&& Boolean.valueOf(String.valueOf(status.get("hasReachedLimit")))
					) {
				boolean isNotificationSent = false;
				// Removes the 90% notice and its key so only the over-limit notice remains.
				if (DBUtil.hasGlobalConfigValue("am.inapp.notification.monitor.limit.reached")) {
					deleteLicenseRelatedNotification(InAppNotificationCode.PERMITTED_MONITOR_LIMIT_REACHED_NOTIFICATION.getCode());
					DBUtil.deleteGlobalConfigValue("am.inapp.notification.monitor.limit.reached");
				}
				InAppNotificationDetails monitorLimitNotification = new InAppNotificationDetails();
				monitorLimitNotification.setTitle(FormatUtil.getString("am.webclient.inapp.notification.monitor.exceeded.title",
						new String[] { formatter.format(new Date()) }));
				// Stored as a message key and resolved when read, while the title is resolved now
				// with today's date.
				monitorLimitNotification.setContent("am.webclient.inapp.notification.monitor.exceeded.content");
				monitorLimitNotification.setUrl(FormatUtil.getString("am.webclient.inapp.notification.monitor.view.url"));
				monitorLimitNotification.setImagePath("/images/console_cricitical.gif");
				isNotificationSent =  sendInAppNotification(monitorLimitNotification, 
						InAppNotificationCode.PERMITTED_MONITOR_LIMIT_EXHAUSTED_NOTIFICATION,
						InAppNotificationCategory.GENERAL, 
						InAppNotificationTemplate.BASIC);
				DBUtil.insertIntoGlobalConfig(monitorLimitNotificationKey, String.valueOf(isNotificationSent));
			} else if(!Boolean.valueOf(String.valueOf(status.get("hasReachedLimit")))){
				deleteLicenseRelatedNotification(InAppNotificationCode.PERMITTED_MONITOR_LIMIT_EXHAUSTED_NOTIFICATION.getCode());
				DBUtil.deleteGlobalConfigValue(monitorLimitNotificationKey);
			}
		} catch (Exception exception) {
			AMLog.debug("InAppNotificationUtil :: sendMonitorExceedNotification() :: Problem sending monitor limit exceed notification :: Error message - "+exception.getMessage());
			exception.printStackTrace();
		}
	}
	
	/**
	 * Deletes every row with the given code, whatever its id or time. Errors are only logged, so
	 * callers cannot tell whether the rows were removed.
	 */
	public static void deleteLicenseRelatedNotification(int code) {
		final String deleteQuery = "DELETE FROM AM_INAPP_NOTIFICATION WHERE NOTIFICATION_CODE=?";
		PreparedStatement deleteStatement = null;
		
		try {
			deleteStatement = AMConnectionPool.getPreparedStatement(deleteQuery);
			deleteStatement.setInt(1, code);
			AMConnectionPool.executeUpdateStmt(deleteStatement);
		}catch(Exception exception) {
			AMLog.debug("InAppNotificationUtil :: deleteLicenseRelatedNotification() :: Exception occured while deleting . Error Message - "+exception.getMessage());
			exception.printStackTrace();
		}
	}
}
