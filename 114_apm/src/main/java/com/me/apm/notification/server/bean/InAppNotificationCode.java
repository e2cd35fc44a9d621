/*
 * Lists the in-app notification kinds, each bound to a fixed numeric code that getCode returns;
 * the codes sit in groups starting at 1000, 2001 and 3001.
 */
package com.me.apm.notification.server.bean;

public enum InAppNotificationCode {
	NEWS_LETTER_SUBSCRIPTION    (1000L),
	
	GARTNER_REVIEW_NOTIFICATION                (1001L),
	SECURITY_ADVISORIES_SUBSCRIPTION           (1002L),
	
	
	LAMA_INTEGRATION_ERROR_NOTIFICATION   (3001L),
	
	
	PERMITTED_MONITOR_LIMIT_REACHED_NOTIFICATION		(2001L);
 	
	
	private long code = 0;
	private InAppNotificationCode(long code) {
		this.code = code;
	}
	
	public long getCode() {
		return code;
	}

}
