package com.adventnet.appmanager.sms;

/**
 * Helper of the SMS actions; the gateway requests themselves go through SMSGateWayExecutor.
 */
public class SMSUtil {

	public SMSUtil() {
	}
}
