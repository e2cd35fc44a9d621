/*
 * A plain data holder for one in-app notification: a numeric id, code and category, a UI template,
 * a details object and a creation time in epoch milliseconds. InAppNotificationUtil fills one from
 * each table row and reads it back field by field when inserting.
 */
package com.me.apm.notification.server.bean;

import com.me.apm.notification.server.util.InAppNotificationUtil.InAppNotificationTemplate;

public class InAppNotification {
        private int notificationId;
        private int notificationcode;
        private int notificationCategory;
        private InAppNotificationTemplate notificationTemplate;
        private InAppNotificationDetails notificationDetails;
        /**
         * Stamped from the system clock when the object is built, so a new notification has a
         * creation time without any setter call. The setter takes a primitive long, so this field
         * can never be set back to null.
         */
        private Long createdTime=System.currentTimeMillis();
     public int getNotificationId() {
            return notificationId;
        }
        public void setNotificationId(int notificationId) {
            this.notificationId = notificationId;
        }
        public int getNotificationcode() {
            return notificationcode;
        }
        public void setNotificationcode(int notificationcode) {
            this.notificationcode = notificationcode;
        }
        public int getNotificationCategory() {
            return notificationCategory;
        }
        public void setNotificationCategory(int notificationCategory) {
            this.notificationCategory = notificationCategory;
        }
        public InAppNotificationTemplate getNotificationTemplate() {
            return notificationTemplate;
        }
        public void setNotificationTemplate(InAppNotificationTemplate notificationTemplate) {
            this.notificationTemplate = notificationTemplate;
        }
      
        public Long getCreatedTime() {
            return createdTime;
        }
        public void setCreatedTime(long createdTime) {
            this.createdTime = createdTime;
        }

        /**
         * The accessor pair is named for details while the field is notificationDetails; callers
         * must use getDetails/setDetails.
         */
        public InAppNotificationDetails getDetails() {
            return notificationDetails;
        }
        public void setDetails(InAppNotificationDetails notificationDetails) {
            this.notificationDetails = notificationDetails;
        }

       
    }
