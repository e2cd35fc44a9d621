/*
 * Holds the settings and the current mail of one add-on notification as a plain bean of getters
 * and setters with no logic of its own. The stored settings, the mail content and the run state
 * all live in this one object.
 */
package com.adventnet.appmanager.server.framework.extprod.notification;

/**
 * Mail notification settings of an add-on product (help desk, Slack ...) for one notification
 * type, as stored in AM_ADDONS_NOTIFICATION, plus the mail to send now (subject, description) and
 * the state of the running notification (product status, stop flag).
 */
public class AddOnsNotification {

    private String productName;
    private String notificationType;
    /**
     * Defaults to true, and the no-argument constructor keeps that default.
     */
    private boolean adminMail = true;
    /**
     * Empty rather than null by default, though the setter and the three-argument constructor
     * accept null.
     */
    private String customMessage = "";
    /**
     * Stays -1 until setActionId is called.
     */
    private int actionId = -1;
    /**
     * Off by default.
     */
    private boolean repeat = false;
    /** Minutes between two mails while the product stays down. */
    private int repeatInterval = 5;
    /**
     * Off by default.
     */
    private boolean successMail = false;
    /**
     * productStatus, subject and description start as null, and neither constructor sets them.
     */
    private String productStatus;
    private String subject;
    private String description;
    /**
     * volatile, so a stop set by one thread is seen by another thread reading isStopMail without
     * any locking.
     */
    private volatile boolean stopMail = false;

    /**
     * Leaves productName and notificationType null and every other field at its declared default.
     */
    public AddOnsNotification() {
    }

    /**
     * notificationType is not set here and stays null until setNotificationType is called.
     */
    public AddOnsNotification(String productName, boolean adminMail, String customMessage) {
        this.productName = productName;
        this.adminMail = adminMail;
        this.customMessage = customMessage;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public boolean isAdminMail() {
        return adminMail;
    }

    public void setAdminMail(boolean adminMail) {
        this.adminMail = adminMail;
    }

    public String getCustomMessage() {
        return customMessage;
    }

    public void setCustomMessage(String customMessage) {
        this.customMessage = customMessage;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public int getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public boolean isSuccessMail() {
        return successMail;
    }

    public void setSuccessMail(boolean successMail) {
        this.successMail = successMail;
    }

    public String getProductStatus() {
        return productStatus;
    }

    public void setProductStatus(String productStatus) {
        this.productStatus = productStatus;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isStopMail() {
        return stopMail;
    }

    public void setStopMail(boolean stopMail) {
        this.stopMail = stopMail;
    }

    /**
     * The text leaves out customMessage and description, so the mail body never appears in it.
     */
    @Override
    public String toString() {
        return "AddOnsNotification[productName=" + productName + ", notificationType=" + notificationType + ", adminMail=" + adminMail
                + ", actionId=" + actionId + ", repeat=" + repeat + ", repeatInterval=" + repeatInterval + ", successMail=" + successMail
                + ", productStatus=" + productStatus + ", subject=" + subject + ", stopMail=" + stopMail + "]"; //No I18N
    }
}
