/*
 * Creates in-app notifications and keeps them current by running the DAO writes in a fixed order.
 * push reserves the next id and stores the main row, then the details and the role mappings; the
 * public methods add user-id mappings or an overridden creation time on top. Long-lived
 * notifications are created once with notifyAPMContinuously and then passed back to
 * updateExistingOrPushNewNotification, which rewrites their details and time instead of adding a
 * row.
 */
package com.me.apm.notification.server.util;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.notification.server.bean.InAppNotification;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.bean.InAppNotificationUserMappings;

import java.util.List;

/**
 * Sends in-app notifications to the users of given roles.
 */
public class InAppNotificationService {

    private InAppNotificationService() {
    }

    /**
     * Pushes a new notification to the roles; true when it was stored.
     */
    public static boolean notifyAPM(InAppNotificationCode code, InAppNotificationUtil.InAppNotificationTemplate template,
            InAppNotificationUtil.InAppNotificationCategory category, InAppNotificationDetails details, List<String> roles) {
        return push(code, template, category, details, roles) != null;
    }

    /**
     * As {@link #notifyAPM(InAppNotificationCode, InAppNotificationUtil.InAppNotificationTemplate,
     * InAppNotificationUtil.InAppNotificationCategory, InAppNotificationDetails, List)}, created at
     * the given time (0: now).
     */
    public static boolean notifyAPM(InAppNotificationCode code, InAppNotificationUtil.InAppNotificationTemplate template,
            InAppNotificationUtil.InAppNotificationCategory category, InAppNotificationDetails details, List<String> roles, long createdTime) {
        // push stores the time the new object already carries; a positive createdTime then
        // overwrites it in the object and in the row, while 0 or less keeps the stored one. The
        // result depends only on the push, not on that update.
        InAppNotification notification = push(code, template, category, details, roles);
        if (notification != null && createdTime > 0) {
            notification.setCreatedTime(createdTime);
            InAppNotificationDAO.updateCreatedTime(notification.getNotificationId(), createdTime);
        }
        return notification != null;
    }

    /**
     * Pushes a notification that is then kept up to date through
     * {@link #updateExistingOrPushNewNotification}; null when it could not be stored.
     */
    public static InAppNotification notifyAPMContinuously(InAppNotificationCode code, InAppNotificationUtil.InAppNotificationTemplate template,
            InAppNotificationUtil.InAppNotificationCategory category, InAppNotificationDetails details, InAppNotificationUserMappings mappings) {
        // Roles go in with the push; user ids can be mapped only once the new id exists, so they
        // are written after it and only when the push succeeded. With null mappings the
        // notification is stored with no mapping rows at all.
        InAppNotification notification = push(code, template, category, details, mappings != null ? mappings.getRoles() : null);
        if (notification != null && mappings != null) {
            InAppNotificationDAO.persistUserIdMappingForNotification(notification.getNotificationId(), code.getCode(), mappings.getUserIds());
        }
        return notification;
    }

    /**
     * Updates the details of a notification pushed before (and brings it to the top), or pushes
     * a new one when there is none.
     */
    public static InAppNotification updateExistingOrPushNewNotification(InAppNotification existing, InAppNotificationCode code,
            InAppNotificationUtil.InAppNotificationTemplate template, InAppNotificationUtil.InAppNotificationCategory category,
            InAppNotificationDetails details, InAppNotificationUserMappings mappings) {
        // Template and category are used only on this path.
        if (existing == null) {
            return notifyAPMContinuously(code, template, category, details, mappings);
        }
        long now = System.currentTimeMillis();
        boolean stored = InAppNotificationDAO.persistInAppNotificationDetails(existing.getNotificationId(), details);
        // The object and its time change only after the details row was written, so on failure the
        // caller gets the unchanged object back; setting the time to now is what moves it to the
        // top. Mappings are only added, because the DAO skips rows that exist and deletes none, so
        // a role left out of mappings keeps its row.
        if (stored) {
            existing.setDetails(details);
            existing.setCreatedTime(now);
            InAppNotificationDAO.updateCreatedTime(existing.getNotificationId(), now);
            if (mappings != null) {
                InAppNotificationDAO.persistUserMappingForNotification(existing.getNotificationId(), code.getCode(), mappings.getRoles());
                InAppNotificationDAO.persistUserIdMappingForNotification(existing.getNotificationId(), code.getCode(), mappings.getUserIds());
            }
        }
        return existing;
    }

    /**
     * Synchronized on the class so that reading the maximum id and inserting a row with that id
     * plus one are not interleaved between two pushes; a maximum of 41, for example, gives the id
     * 42.
     */
    private static synchronized InAppNotification push(InAppNotificationCode code, InAppNotificationUtil.InAppNotificationTemplate template,
            InAppNotificationUtil.InAppNotificationCategory category, InAppNotificationDetails details, List<String> roles) {
        try {
            InAppNotification notification = new InAppNotification();
            notification.setNotificationId(InAppNotificationUtil.getMaxNotificationID() + 1);
            notification.setNotificationcode((int) code.getCode());
            notification.setNotificationCategory(category.getId());
            notification.setNotificationTemplate(template);
            notification.setDetails(details);
            // When the main row fails, nothing else is written, since the details and mappings
            // refer to its id; their own results are ignored, so a stored row is returned even if
            // those writes fail.
            if (!InAppNotificationDAO.persistNotification(notification.getNotificationId(), code.getCode(), category.getId(), template.name(), notification.getCreatedTime())) {
                return null;
            }
            InAppNotificationDAO.persistInAppNotificationDetails(notification.getNotificationId(), details);
            InAppNotificationDAO.persistUserMappingForNotification(notification.getNotificationId(), code.getCode(), roles);
            return notification;
        } catch (Exception e) {
            AMLog.debug("InAppNotificationService::push::" + code + " : " + e.getMessage());
            return null;
        }
    }
}
