/*
 * Keeps an in-memory registry of push-notification devices that mirrors the
 * AM_PushNotificationDevices table, and sends alerts to those devices through the javapns Push
 * API. Two static maps hold the shared state. deviceList maps a device id to its Device, and
 * userDeviceMap maps a user name to that user's device ids. The add and remove paths update the
 * maps, the table, and the PNS status flag in Constants. The static initializer loads the stored
 * rows, then drops devices the feedback service reports as inactive; sending picks a user list's
 * devices whose configured notifications contain the alarm type.
 */
package com.calvodex.apm.pns;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javapns.Push;
import javapns.devices.Device;
import javapns.devices.exceptions.InvalidDeviceTokenFormatException;
import javapns.notification.PushNotificationPayload;
import javapns.notification.PushedNotification;
import javapns.notification.ResponsePacket;

public class AMPushNotificationManager {

	/**
	 * The keystore file name and its password are passed to every Push call below: alert, payload
	 * and feedback.
	 */
	private static final String APM_KEYSTORE ="ME_APM_APNSCert.p12";
	private static final String APM_KEYSTORE_PASSWORD = "<APNS_KEYSTORE_PASSWORD>";

	/**
	 * Passed as the javapns production flag on every Push call, so the production servers are used
	 * rather than the sandbox.
	 */
	private static final boolean PRODUCTION = true;
	/**
	 * Used only by send, which sendPushNotifications calls for batches of 50 or more devices.
	 */
	private static final int NOTIFICATION_THREADS = 5;
	
	/**
	 * Keyed by device id; addDevice never replaces an existing entry, so there is at most one
	 * Device per id.
	 */
	private static HashMap<String, Device> deviceList = new HashMap<String, Device>();
	/**
	 * A user whose last device is unmapped keeps an empty list here, so that user still counts as
	 * notification-enabled.
	 */
	private static HashMap<String, ArrayList<String>> userDeviceMap = new HashMap<String, ArrayList<String>>();

	static {
		// Loading must come first: the feedback pass resolves ids by looking tokens up in
		// deviceList, which is empty until the rows are loaded.
		InitializeNotificationDevicesAndMapping();
		refreshDevicesList();
		AMLog.debug("#####== Initialized =====>" + deviceList);
		Constants.setPNSstatus(deviceList.size() > 0 ? "true" : "false");
	}

	public static boolean isPNSEnabled() {
		AMLog.debug("#####== deviceList =====>" + deviceList);
		return deviceList.size() > 0;
	}

	/**
	 * Each row's LastRegister must parse as epoch milliseconds. A row that fails to parse or
	 * construct is printed and skipped while the remaining rows still load. Rows go through
	 * addDevice(Device), so nothing is written back to the table.
	 */
	private static void InitializeNotificationDevicesAndMapping() {
		ResultSet devicesSet = null;
		try {
			devicesSet = AMConnectionPool.executeQueryStmt("Select * from AM_PushNotificationDevices");
			while (devicesSet.next()) {
				Properties deviceProps = new Properties();
				String deviceId = devicesSet.getString("DeviceId");
				String deviceToken = devicesSet.getString("deviceToken");
				String userName = devicesSet.getString("UserName");
				deviceProps.setProperty("deviceId", deviceId);
				deviceProps.setProperty("userName", userName);
				deviceProps.setProperty("deviceToken", deviceToken);
				deviceProps.setProperty("lastRegister", devicesSet.getString("LastRegister"));
				deviceProps.setProperty("deviceNotification", devicesSet.getString("DeviceNotifications"));
				try {
					addDevice(new AMNotificationDevice(deviceId, deviceToken, new Timestamp(Long.parseLong(deviceProps.getProperty("lastRegister"))), deviceProps.getProperty("deviceNotification"), userName));
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("PushNotifications: Initialization Failed!");
		}
		finally {
			// Runs whether or not the query or loop threw, so the statement behind the result set
			// is closed on every path.
			AMConnectionPool.closeStatement(devicesSet);
		}
	}

	/**
	 * Returns a new list built from the map's keys, so callers can modify it without touching the
	 * registry.
	 */
	public static List<String> getNotificationEnabledUsers() {
		List<String> usersList = new ArrayList<String>(userDeviceMap.keySet());
		return usersList;
	}

	public static List<Device> getDevices() {
		List<Device> devicesList = new ArrayList<Device>(deviceList.values());
		return devicesList;
	}

	/**
	 * An unknown user yields an empty list; otherwise devices are returned in the order their ids
	 * were mapped.
	 */
	public static List<Device> getDevices(String userName) {
		List<Device> devicesList = new ArrayList<Device>();
		try {
			AMLog.debug("###==>userDeviceMap::" + userDeviceMap);
			AMLog.debug("###==>deviceList::" + deviceList);
			ArrayList<String> devices = userDeviceMap.get(userName);
			if (devices != null && devices.size() > 0) {
				for (int i = 0; i < devices.size(); i++) {
					devicesList.add(deviceList.get(devices.get(i)));
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return devicesList;
	}

	/**
	 * For an unmapped user this stores a fresh empty list, so the user gains a key with no
	 * devices.
	 */
	private static void removeUserMappingFordevice(String userName, String deviceId) {
		try {
			ArrayList<String> userDevices = new ArrayList<String>();
			if (userDeviceMap.get(userName) != null) {
				userDevices = userDeviceMap.get(userName);
			}
			if (userDevices.contains(deviceId)) {
				userDevices.remove(deviceId);
			}
			userDeviceMap.put(userName, userDevices);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Idempotent: a device id already in the user's list is not added a second time.
	 */
	private static void addUserMappingFordevice(String userName, String deviceId) {
		try {
			ArrayList<String> userDevices = new ArrayList<String>();
			if (userDeviceMap.get(userName) != null) {
				userDevices = userDeviceMap.get(userName);
			}
			if (!userDevices.contains(deviceId)) {
				userDevices.add(deviceId);
			}
			userDeviceMap.put(userName, userDevices);
			AMLog.debug("## userDeviceMap::" + userDeviceMap);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Memory-only registration with no database write. Device must be an AMNotificationDevice; any
	 * other type fails the cast, the exception is printed, and null is returned. When the id
	 * already exists, the stored device is kept, but the id is still mapped to the given user.
	 */
	public static Device addDevice(Device device) {
		try {
			AMLog.debug("DeviceID:" + device.getDeviceId() + " DeviceToken:" + device.getToken() + " DeviceRegisterTime:" + device.getLastRegister());
			String deviceId = device.getDeviceId();
			String userName = ((AMNotificationDevice)device).getUserName();
			if (!deviceList.containsKey(deviceId)) {
				deviceList.put(deviceId, device);
			}
			addUserMappingFordevice(userName, deviceId);
			Constants.setPNSstatus(deviceList.size() > 0 ? "true" : "false");
			return device;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Flow: take lastRegister as epoch millis, or the current time when absent; validate the
	 * token; insert the row through getDeviceIdForDevice, which also assigns an id when none is
	 * given; then register in memory. Returns null when the insert fails. An invalid token format
	 * is rethrown to the caller, while other errors are only printed.
	 */
	public static Device addDevice(Properties deviceProps) throws InvalidDeviceTokenFormatException {
		try {
			
			AMLog.debug("DeviceProps:::====>" + deviceProps);
			String deviceId = deviceProps.getProperty("deviceId");
			String deviceToken = deviceProps.getProperty("deviceToken");
			String deviceNotifications = deviceProps.getProperty("deviceNotification");
			String userName = deviceProps.getProperty("userName");
			Timestamp timeStamp = deviceProps.getProperty("lastRegister") != null ? new Timestamp(Long.parseLong(deviceProps.getProperty("lastRegister"))) : new Timestamp(System.currentTimeMillis());
			// Validation runs when no id is supplied, or when a supplied id is absent from a
			// non-empty registry. A supplied id with an empty registry skips it.
			if (deviceId == null || (deviceList.size() > 0 && !deviceList.containsKey(deviceId))) {
				// constructed only so an invalid token format is rejected before storing
				new AMNotificationDevice(deviceToken);
			}
			deviceId = getDeviceIdForDevice(deviceProps);
			if (deviceId != null) {
				Device device = new AMNotificationDevice(deviceId, deviceToken, timeStamp, deviceNotifications, userName);
				addDevice(device);
				AMLog.debug("AMPushNotificationManager: Addition of the device succeeded with below properties:\n" + deviceProps);
				return device;
			}
			else {
				AMLog.debug("AMPushNotificationManager: Addition of the device with below properties failed:\n" + deviceProps);
			}
		}
		catch (InvalidDeviceTokenFormatException ite) {
			throw ite;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Doubles single quotes so the value fits a quoted SQL literal, e.g. O'Neil becomes O''Neil.
	 * Null stays null and is concatenated as the text null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Round-trips through long, so "007" becomes "7", and a null or non-numeric value throws
	 * NumberFormatException.
	 */
	private static String toNumericLiteral(String value) {
		return String.valueOf(Long.parseLong(value));
	}

	/**
	 * Inserts a row and returns its id, or null if any step throws. A non-numeric supplied id
	 * fails here before the insert. Values are positional in the order id, token, notifications,
	 * user name, last-register millis, so they must match the table's column order.
	 */
	private static String getDeviceIdForDevice(Properties deviceProps) {
		try {
			String deviceId = deviceProps.getProperty("deviceId");
			if (deviceId == null) {
				// Allocates the next DeviceId for the table; appending "" turns the number into
				// the string id used as the map key.
				deviceId = DBQueryUtil.getIncrementedID("DeviceId", "AM_PushNotificationDevices") + "";
			}
			String deviceToken = deviceProps.getProperty("deviceToken");
			String deviceNotifications = deviceProps.getProperty("deviceNotification");
			String userName = deviceProps.getProperty("userName");
			String lastRegister = deviceProps.getProperty("lastRegister") != null ? deviceProps.getProperty("lastRegister") : System.currentTimeMillis() + "";
			String query = "Insert into AM_PushNotificationDevices values(" + toNumericLiteral(deviceId) + ", '" + escapeSql(deviceToken) + "','" + escapeSql(deviceNotifications) + "','" + escapeSql(userName) + "','" + escapeSql(lastRegister) + "')";
			AMLog.debug("Device Register Query :" + query);
			AMConnectionPool.executeUpdateStmt(query);
			return deviceId;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Device getDevice(String deviceId) {
		return deviceList.get(deviceId);
	}

	/**
	 * Unmaps the device from its user before deleting the row and memory entry; the cast requires
	 * an AMNotificationDevice.
	 */
	public static void removeDevice(Device device) {
		try {
			String deviceId = device.getDeviceId();
			String userName = ((AMNotificationDevice)device).getUserName();
			removeUserMappingFordevice(userName, deviceId);
			removeDevice(deviceId);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The id is parsed before anything changes, so a null or non-numeric id throws, is printed,
	 * and leaves both the table and deviceList untouched. userDeviceMap is not changed here.
	 */
	public static void removeDevice(String deviceId) {
		try {
			AMConnectionPool.executeUpdateStmt("Delete from AM_PushNotificationDevices where DeviceId=" + toNumericLiteral(deviceId));
			deviceList.remove(deviceId);
			Constants.setPNSstatus(deviceList.size() > 0 ? "true" : "false");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves the id from the properties or, failing that, by matching the user's devices by
	 * token. It then deletes the old device and adds the new one through addDevice(Properties),
	 * which inserts a row. If that add returns null, the old device is put back.
	 */
	public static Device updateDevice(Properties newDeviceProps) throws InvalidDeviceTokenFormatException {
		try {
			Device oldDevice = null;
			String deviceId = newDeviceProps.getProperty("deviceId");
			if (deviceId == null) {
				deviceId = getDeviceIdFromDeviceList(newDeviceProps);
			}
			if (deviceId != null) {
				newDeviceProps.setProperty("deviceId",deviceId);
				if (deviceList.containsKey(deviceId)) {
					oldDevice = deviceList.get(deviceId);
					// Validating the new token before removal means a bad token throws while the
					// old device is still registered.
					new AMNotificationDevice(newDeviceProps.getProperty("deviceToken"));
					removeDevice(deviceId);
				}
			}
			Device added = addDevice(newDeviceProps);
			if (added == null && oldDevice != null) {
				restoreDevice(oldDevice);
			}
			return added;
		}
		catch (InvalidDeviceTokenFormatException ite) {
			throw ite;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Re-registers the device in memory, then re-inserts its row with its old id, token, user,
	 * notifications and register time.
	 */
	private static void restoreDevice(Device oldDevice) {
		addDevice(oldDevice);
		Properties oldProps = new Properties();
		oldProps.setProperty("deviceId", oldDevice.getDeviceId());
		oldProps.setProperty("deviceToken", oldDevice.getToken());
		oldProps.setProperty("userName", ((AMNotificationDevice)oldDevice).getUserName());
		oldProps.setProperty("deviceNotification", ((AMNotificationDevice)oldDevice).getConfiguredNotifications());
		if (oldDevice.getLastRegister() != null) {
			oldProps.setProperty("lastRegister", oldDevice.getLastRegister().getTime() + "");
		}
		getDeviceIdForDevice(oldProps);
	}

	/**
	 * Searches only the named user's devices and returns the first whose token equals the given
	 * one; returns null on no match or an empty registry.
	 */
	private static String getDeviceIdFromDeviceList(Properties deviceProps) {
		try {
			String deviceToken = deviceProps.getProperty("deviceToken");
			String userName = deviceProps.getProperty("userName");
			AMLog.debug("@@==>username:" + userName);
			if (deviceList.size() > 0) {
				List<Device> devicesForUser = getDevices(userName);
				Device device;
				AMLog.debug("List of devices :" + devicesForUser);
				for (Device aDevicesForUser : devicesForUser) {
					try {
						device = aDevicesForUser;
						AMLog.debug("DeviceID:" + device.getDeviceId() + " DeviceToken:" + device.getToken() + " DeviceRegisterTime:" + device.getLastRegister());
						if (device.getToken().equals(deviceToken)) {
							return device.getDeviceId();
						}
					}
					catch (Exception e) {
						AMLog.debug("Exception for device :" + aDevicesForUser);
						e.printStackTrace();
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Memory only: the entry is replaced, and the new device's user gains the id. Any mapping for
	 * a previous user is left in place.
	 */
	public static void updateDevice(Device newDevice) {
		String deviceId = newDevice.getDeviceId();
		if (deviceList.containsKey(deviceId)) {
			deviceList.remove(deviceId);
		}
		addDevice(newDevice);
	}

	/**
	 * The alarm type is a prefix plus severity, e.g. a health alarm with severity "1" gives "H1"
	 * and any other gives "A1". Fewer than 50 matching devices use a single Push.alert call; 50 or
	 * more go through send with NOTIFICATION_THREADS threads.
	 */
	public static void sendPushNotifications(String resourceId,String severity, String message, boolean isHealthAlarm, List<String> usersList) {
		List<PushedNotification> notificationsList = null;
		try {
			String alarmType = isHealthAlarm ? "H" + severity : "A" + severity;
			List<Device> devices = getDevicesToBeNotified(usersList, alarmType);
			if (devices.size() > 0) {
				if (devices.size() < 50) {
					notificationsList = Push.alert(message, APM_KEYSTORE, APM_KEYSTORE_PASSWORD, PRODUCTION, devices);
				}
				else {
					notificationsList = send(message, devices);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Users with no mapping are skipped. A failure on one device is logged and the loop moves on
	 * to the rest.
	 */
	private static List<Device> getDevicesToBeNotified(List<String> usersList, String alarmType) {
		List<Device> devicesToBeNotified = new ArrayList<Device>();
		try {
			for (int i = 0; i < usersList.size(); i++) {
				ArrayList<String> userDevices = userDeviceMap.get(usersList.get(i));
				if (userDevices == null) {
					continue;
				}
				for (String deviceId : userDevices) {
					try {
						AMLog.debug("deviceList==>" + deviceList);
						AMLog.debug("deviceList deviceid-===>" + deviceList.get(deviceId));
						String configuredNotification = ((AMNotificationDevice)deviceList.get(deviceId)).getConfiguredNotifications();
						// A substring test, so a configured string such as "H1A1" matches both
						// "H1" and "A1".
						if (configuredNotification != null && configuredNotification.contains(alarmType)) {
							devicesToBeNotified.add(deviceList.get(deviceId));
							AMLog.debug("alarmType==>" + alarmType);
							AMLog.debug("configuredNotification==>" + configuredNotification);
						}
					}
					catch (Exception e) {
						AMLog.debug("Exception for deviceId==>" + deviceId);
						e.printStackTrace();
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return devicesToBeNotified;
	}

	/**
	 * Returns null if building the payload or pushing throws; otherwise returns one result per
	 * device as given by Push.payload.
	 */
	public static List<PushedNotification> send(String message, List<Device> devices) {
		List<PushedNotification> notifications = null;
		try {
			PushNotificationPayload payload = PushNotificationPayload.alert(message);
			notifications = Push.payload(payload, APM_KEYSTORE, APM_KEYSTORE_PASSWORD, PRODUCTION, NOTIFICATION_THREADS, devices);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return notifications;
	}

	/**
	 * Linear scan over all registered devices; the first token match wins, and null means the
	 * token is unknown.
	 */
	private static String getDeviceIdForToken(String deviceToken) {
		for (Device knownDevice : deviceList.values()) {
			if (knownDevice.getToken() != null && knownDevice.getToken().equals(deviceToken)) {
				return knownDevice.getDeviceId();
			}
		}
		return null;
	}

	/**
	 * Feedback lists devices the push service reports as inactive. When one has no id it is
	 * resolved by token. An unknown token leaves the id null, so removeDevice only prints the
	 * parse failure.
	 */
	private static void refreshDevicesList() {
		try {
			List<Device> inactiveDevices = Push.feedback(APM_KEYSTORE, APM_KEYSTORE_PASSWORD, PRODUCTION);
			String deviceId;
			for (Device device : inactiveDevices) {
				deviceId = device.getDeviceId();
				if (deviceId == null) {
					deviceId = getDeviceIdForToken(device.getToken());
				}
				AMLog.debug("PushNotification: Device with id: " + device.getDeviceId() + " with device token:" + device.getToken() + " has been removed..");
				removeDevice(deviceId);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dumps every device, then each user with that user's devices, to the debug log. Ids no longer
	 * in deviceList and users with empty lists produce no device line.
	 */
	public static void printAllDataInMemory() {
		String out1;
		for (Device device : getDevices()) {
			out1 = "Device Details: Device Id: "+device.getDeviceId()+" Device Token:"+device.getToken()+" Device User:"+((AMNotificationDevice)device).getUserName();
			AMLog.debug(out1);
		}
		AMLog.debug("getNotificationEnabledUsers: "+getNotificationEnabledUsers());
		String out;
		for (String user : getNotificationEnabledUsers()) {
			out = "User : "+user;
			for (String deviceId : userDeviceMap.get(user)) {
				Device device = deviceList.get(deviceId);
				if (device == null) {
					continue;
				}
				out1 = "Device Details: Device Id: "+device.getDeviceId()+" Device Token:"+device.getToken()+" Device User:"+((AMNotificationDevice)device).getUserName();
				AMLog.debug(out+" "+out1);
			}

		}
	}

	/**
	 * Each unsuccessful notification removes its device by id from the table and memory, then
	 * prints the cause and logs any error response message.
	 */
	public static void refreshDevicesList(List<PushedNotification> notifications) {
		try {
			for (PushedNotification notification : notifications) {
				if (notification.isSuccessful()) {
					AMLog.debug("Push notification sent successfully to: " + notification.getDevice().getToken());
				}
				else {
					String invalidDeviceId = notification.getDevice().getDeviceId();
					removeDevice(invalidDeviceId);
					Exception theProblem = notification.getException();
					theProblem.printStackTrace();

					ResponsePacket theErrorResponse = notification.getResponse();
					if (theErrorResponse != null) {
						AMLog.info(theErrorResponse.getMessage());
					}

				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
}
