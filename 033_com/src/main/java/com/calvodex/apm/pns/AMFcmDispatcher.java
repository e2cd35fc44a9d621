/*
 * Sends one alert text to a set of Android device tokens through the FCM HTTP send endpoint.
 * Tokens come either from a Device list given to the constructor or, with the no-argument
 * constructor, from addNotificationProps, and they accumulate across calls.
 * sendPushNotificationToAndroid stores the message and builds the JSON payload from the tokens and
 * that message. It then posts the payload to /fcm/send, either directly or through the configured
 * proxy, and logs whether the reported success count matches the number of tokens.
 */
package com.calvodex.apm.pns;

import HTTPClient.HTTPConnection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javapns.devices.Device;

import org.json.JSONArray;
import org.json.JSONObject;

public class AMFcmDispatcher {
    /**
     * Tokens are added in order and never removed, so every send goes to all devices added so far.
     */
    private List<String> androidTargets;
    private String alertMessage = null; 
    
    public AMFcmDispatcher(List<Device> deviceList) {
        androidTargets = new ArrayList();
        for (Device device : deviceList) {
            androidTargets.add(device.getToken());
        }
    }
    
    /**
     * Starts with no targets; addNotificationProps adds the devices and the alert to send.
     */
    public AMFcmDispatcher() {
        androidTargets = new ArrayList();
    }

    /**
     * Adds the tokens of the given devices and takes the alert's "message" as the text to send.
     */
    public void addNotificationProps(List<AMNotificationDevice> deviceList, JSONObject alertProps) {
        for (AMNotificationDevice device : deviceList) {
            androidTargets.add(device.getToken());
        }
        // Without a "message" key, the alert text is null.
        alertMessage = alertProps.optString("message", null);
    }

    /**
     * Sends the alert added through addNotificationProps.
     */
    public void sendPushNotificationToAndroid() {
        sendPushNotificationToAndroid(alertMessage);
    }

    /**
     * Errors of any kind, including a malformed port or an unreadable response, are logged at
     * debug level and not thrown.
     */
    public void sendPushNotificationToAndroid(String message) {
        String responseString = null;
        HashMap<String,String> headers = new HashMap<String,String>();
        HashMap responseMap = new HashMap();
        int successCount = 0;
        int respCode = 0;
        try {
            // Stored before the payload is built, because getAlertPayload reads the body from this
            // field.
            alertMessage = message;
            URLDatacollectorUtil urlUtil = new URLDatacollectorUtil(true);
            headers.put("Authorization", "Key="+AMNotificationDevice.FCM_AUTH_KEY);
            headers.put("Content-Type", "application/json");
            headers.put("project_id", AMNotificationDevice.FCM_PROJECT_ID);
            urlUtil.setSensitiveHeaderNames(new String[]{"project_id"});
            urlUtil.setHeaders(headers);
            JSONObject jsonString = getAlertPayload();
            // responseMap is only filled inside this branch; when no payload was built, it stays
            // empty, the response parsing below throws, and the catch handles it.
            if (jsonString != null && jsonString.length() != 0) {
                AMLog.info("AMfcmDispatcher ::: Message data going to send is : "+jsonString);
                Properties proxyProps = new Properties();
                urlUtil.setFormSubmissionData("P",jsonString);
                boolean isproxy= DBUtil.getGlobalConfigValueasBoolean("useproxy");
                // host[:port] of the FCM send endpoint: fcm.googleapis.com unless the system
                // property am.fcm.host names another (for example a stand-in of the service)
                String fcmHost = System.getProperty("am.fcm.host", "fcm.googleapis.com"); // No I18N
                int fcmPort = -1;
                // A host value such as localhost:8080 splits into host localhost and port 8080;
                // without a colon, the port stays -1. A colon at index 0 is not treated as a
                // separator, and a non-numeric port throws, which ends the send in the catch.
                if (fcmHost.indexOf(':') > 0) {
                    fcmPort = Integer.parseInt(fcmHost.substring(fcmHost.indexOf(':') + 1));
                    fcmHost = fcmHost.substring(0, fcmHost.indexOf(':'));
                }
                // Connects directly when proxy use is off or the host matches the non-proxy list;
                // otherwise it passes the proxy settings.
                if(!isproxy || (HTTPConnection.matchNonProxy(fcmHost) || HTTPConnection.matchNonProxy(fcmHost))) {
                    responseMap = urlUtil.getData(fcmHost,fcmPort,true,null,null,"/fcm/send");  
                } else {
                    proxyProps= ProxyUtil.getProxyProps(true);
                    responseMap = urlUtil.getData(fcmHost,fcmPort,true,null,null,"/fcm/send",isproxy,proxyProps);
                }
            }
            JSONObject responseData = new JSONObject((String)responseMap.get("htmlresponse"));
            respCode = Integer.parseInt((String) responseMap.get("responsecode"));
            // All devices count as delivered only when the response code is 200 and the success
            // count equals the token count; e.g. three tokens with a success count of 2 log a
            // partial failure.
            if (respCode == 200 && responseData.has("success")) {
                successCount = responseData.getInt("success");
                if (successCount == androidTargets.size()) {
                    AMLog.info("AMFcmDispatcher ::: sendPushNotificationToAndroid ::: Notifiction send successfully for all Android devices");
                } else {
                    AMLog.debug("AMFcmDispatcher ::: sendPushNotificationToAndroid ::: Notifiction send failed for few Android devices : "+responseMap.toString());
                }
            } else {
                AMLog.debug("AMFcmDispatcher ::: sendPushNotificationToAndroid ::: Error occur in sending push notification with Error code as :"+respCode+" and Response is : "+responseData);
            }
        } catch (Exception ex) {
            AMLog.debug("AMFcmDisplatcher ::: sendPushNotificationToAndroid ::: Unable to send android push notification for devices : "+androidTargets);
            ex.printStackTrace();
        }
    }
    
    /**
     * Builds the FCM message: every token as registration_ids, high priority, limited to the app
     * package, with the alert text as the notification body and the default sound. Returns null if
     * building the JSON throws.
     */
    private JSONObject getAlertPayload()
    {
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("registration_ids",new JSONArray(androidTargets)); //To support the list of token
            jsonData.put("priority", "high");
            jsonData.put("restricted_package_name", "com.calvodex.apm");
            JSONObject data = new JSONObject();
            data.put("sound", "default");
            data.put("body", alertMessage);
            jsonData.put("notification",data);
            return jsonData;
        } catch (Exception ex) {
            AMLog.debug("AMFCMDispatcher :: getAlertPayload ::: Exception occurred during JSON Object creation :" + ex.getMessage());
            ex.printStackTrace();
        }
        return null;
    }
}
