package com.adventnet.appmanager.sms;

import java.util.Enumeration;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Helper of the SMS actions; the gateway requests themselves go through SMSGateWayExecutor.
 */
public class SMSUtil {

	public SMSUtil() {
	}

	/**
	 * The settings of an SMS gateway form as JSON: one member a property.
	 */
	public static JSONObject frameSMSJson(Properties smsProperties) {
		JSONObject json = new JSONObject();
		for (Enumeration e = smsProperties.propertyNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			json.put(name, smsProperties.getProperty(name));
		}
		return json;
	}
}
