package com.me.apm.notification.server.bean;

/**
 * Each constant carries its own numeric code, and the declaration order does not follow code
 * order. Use getCode() rather than ordinal() when a stable number is needed, and keep new codes
 * distinct.
 */
public enum InAppNotificationCode {

	//Newsletter-based.
    NEWS_LETTER_SUBSCRIPTION(1000),

    //Gartner Review Notification
    GARTNER_REVIEW_NOTIFICATION(1001),

    //Security Advisories
    SECURITY_ADVISORIES_SUBSCRIPTION(1002),
    
    //ApplicationFontMissing
    FONT_MISSING_ALERT(1003),
    
    //Lama related notifications
    LAMA_INTEGRATION_ERROR_NOTIFICATION(3001),
    //PasswordManager related notifications
    PASSWORDMANAGER_INTEGRATION_ERROR_NOTIFICATION(4002),

    //Limit exceeded
    PERMITTED_MONITOR_LIMIT_REACHED_NOTIFICATION(2001),
    //Autodiscovered with no Credentials
    AUTODISCOVERED_NO_CREDENTIALS(2002),
    
    //Incompatible build and agent version
    EUMAGENT_INCOMPATIBILITY_NOTIFICATION(4001),

    ADMIN_SERVER_HEALTH_STATUS(5001),

    // addm promo notification
    DISCOVERY_ADDM_PROMOTION(2003),
    
    CRON_JOB_KEY_NOTIFICATION(6001);

    private long code;
    
    private InAppNotificationCode(long code) {
        this.code = code;
    }
    
    public long getCode() {
        return this.code;
    }
}
