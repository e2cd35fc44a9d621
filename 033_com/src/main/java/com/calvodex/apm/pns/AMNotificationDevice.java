package com.calvodex.apm.pns;

import java.sql.Timestamp;

import javapns.devices.Device;
import javapns.devices.exceptions.InvalidDeviceTokenFormatException;

/**
 * Contains all required properties of a device for the API to operate.
 */
public class AMNotificationDevice implements Device {
    public static final String ANDROID_DEVICE = "ANDROID";
    public static final String APPLE_DEVICE = "APPLE";
    public static final String FCM_AUTH_KEY = "YOUR_FCM_SERVER_KEY";
    public static final String FCM_PROJECT_ID = "YOUR_FCM_PROJECT_ID";

    /**
     * FCM service account values, loaded from the external keys by AMPushNotificationManager.
     */
    public static String fcm_project_id = null;
    public static String fcm_key = null;
    public static String fcm_key_id = null;
    public static String fcm_client_email = null;
    public static String fcm_client_id = null;
    
	/**
	 * Var to keep the device id value
	 */
	private String deviceId;

	/**
	 * Var to keep the device token value.
	 */
	private String token;

	/**
	 * Var to keep the user name value
	 */
	private String userName;
	
    /**
     * Var to keep the configuredNotifications value
     */
    private String configuredNotifications;

    /**
     * Var to keep the lastRegister value
     */
    private Timestamp lastRegister;

    /**
     * Var to specify the device type
     */
    private boolean isAndroid;

	/**
	 * The constructor requires a valid Apple device token of 64 bytes.
	 *
	 * @param token
	 * @throws InvalidDeviceTokenFormatException
	 */
	public AMNotificationDevice(String token) throws InvalidDeviceTokenFormatException {
		this(token, APPLE_DEVICE);
	}

    public AMNotificationDevice(String token, String deviceType) throws InvalidDeviceTokenFormatException {
		this(token, true, deviceType);
	}

	/**
	 * When validate is set, a non-Android device requires a device token of 64 bytes.
	 *
	 * @param token
	 * @throws InvalidDeviceTokenFormatException
	 */
	public AMNotificationDevice(String token, boolean validate, String deviceType) throws InvalidDeviceTokenFormatException {

		// The token also serves as the device id. The notification setting and user name start at
		// "H1" and "dummy".
		deviceId = token;
		this.token = token;
		configuredNotifications = "H1";
		userName="dummy";
		// Case-sensitive match: any value other than "ANDROID", including null, is treated as
		// Apple.
		isAndroid = ANDROID_DEVICE.equals(deviceType);
		try {
			lastRegister = new Timestamp(System.currentTimeMillis());
		} catch (Exception e) {
		}
		if (validate) {
			validateTokenFormat(token, isAndroid);
		}
	}

    /**
     * Leaves every field null and isAndroid false; callers fill it through the setters.
     */
    public AMNotificationDevice() {
	
    }
    
	/**
	 * Applies the Apple 64-byte rule whatever this device's own type is.
	 */
	public void validateTokenFormat() throws InvalidDeviceTokenFormatException {
		validateTokenFormat(token, false);
	}

	/**
	 * @param token
	 * @throws InvalidDeviceTokenFormatException
	 */
	public static void validateTokenFormat(String token, boolean isAndroid) throws InvalidDeviceTokenFormatException {
		// Null is rejected for every type. The 64-byte rule applies to non-Android tokens only and
		// counts bytes in the platform default charset, e.g. a 64-character hex token is 64 bytes.
		if (token == null) {
			throw new InvalidDeviceTokenFormatException("Device Token is null, Please check and try again...");
		}
		if (token.getBytes().length != 64 && !isAndroid) {
			throw new InvalidDeviceTokenFormatException("Device Token has a length of [" + token.getBytes().length
					+ "] and not the required 64 bytes!");
		}
	}

	/**
	 * Here the id and token may differ, and validation always runs.
	 */
	public AMNotificationDevice(String id, String token, Timestamp register, String deviceType) throws InvalidDeviceTokenFormatException {
		deviceId = id;
		this.token = token;
		lastRegister = register;
		configuredNotifications = "H1";
		userName="dummy";
		isAndroid = ANDROID_DEVICE.equals(deviceType);
		validateTokenFormat(token, isAndroid);
	}
		
		public AMNotificationDevice(String id, String token, Timestamp register, String configuredNotifications, String deviceType) throws InvalidDeviceTokenFormatException {
			deviceId = id;
			this.token = token;
			lastRegister = register;
			this.configuredNotifications = configuredNotifications;
			userName="dummy";
			isAndroid = ANDROID_DEVICE.equals(deviceType);
			validateTokenFormat(token, isAndroid);
		}
        
         public AMNotificationDevice(String id, String token, Timestamp register, String configuredNotifications, String userName, String deviceType) throws InvalidDeviceTokenFormatException {
			deviceId = id;
			this.token = token;
			lastRegister = register;
			this.configuredNotifications = configuredNotifications;
			this.userName = userName;
			isAndroid = ANDROID_DEVICE.equals(deviceType);
			validateTokenFormat(token, isAndroid);
		}

	/** The GETTERS **/

	@Override
	public String getDeviceId() {
		return deviceId;
	}

	@Override
	public String getToken() {
		return token;
	}

	public String getConfiguredNotifications() {
		return configuredNotifications;
	}

	@Override
	public Timestamp getLastRegister() {
		return lastRegister;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Reports only "ANDROID" or "APPLE", so any other type string given at construction is not
	 * kept.
	 */
	public String getDeviceType() {
		return isAndroid ? ANDROID_DEVICE : APPLE_DEVICE;
	}
	
	public boolean isAndroid() {
		return isAndroid;
	}

    
	/** The SETTERS **/

	public void setDeviceId(String id) {
		 deviceId = id;
	}

	public void setToken(String token) {
		this.token = token;
	}

    public void setConfiguredNotifications(String configuredNotifications) {
		this.configuredNotifications = configuredNotifications;
	}

	public void setLastRegister(Timestamp lastRegister) {
		this.lastRegister = lastRegister;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	/**
	 * Throws on null, whereas the constructors treat a null type as Apple.
	 */
	public void setDeviceType(String deviceType) {
		this.isAndroid = deviceType.equals(ANDROID_DEVICE);
	}
	
	public void setDeviceType(boolean isAndroid) {
		this.isAndroid = isAndroid;
	}

}
