/*
 * Keeps an in-memory registry of mobile devices that receive alarm push notifications and sends
 * alarms to them over Apple's APNs service (Pushy client) or through an FCM dispatcher for
 * Android. Devices live in the AM_PushNotificationDevices table and are mirrored into two static
 * maps keyed by device id, plus a user-to-device-id map that decides who is notified. The static
 * initializer loads the table, then the APNs certificate and key, builds the APNs client and
 * copies FCM credentials, so the caches are filled before any public method runs. Registration
 * paths write the database row first and then update the caches; sending filters each user's
 * devices by the alarm types they subscribed to.
 */
package com.calvodex.apm.pns;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.certificate.CertificateUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.eatthepath.pushy.apns.ApnsClient;
import com.eatthepath.pushy.apns.ApnsClientBuilder;
import com.eatthepath.pushy.apns.PushNotificationResponse;
import com.eatthepath.pushy.apns.util.ApnsPayloadBuilder;
import com.eatthepath.pushy.apns.util.SimpleApnsPayloadBuilder;
import com.eatthepath.pushy.apns.util.SimpleApnsPushNotification;
import com.eatthepath.pushy.apns.util.TokenUtil;
import com.eatthepath.pushy.apns.util.concurrent.PushNotificationFuture;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AMPushNotificationManager {

	/**
	 * Used both to open the .p12 keystore and its key entries and as the key password passed to
	 * the APNs client builder, so both must match the keystore file.
	 */
	private static final String APM_KEYSTORE_PASSWORD = "CHANGE_ME_KEYSTORE_PASSWORD"; //no i18n
	/**
	 * Android tokens are stored in the database with this prefix so the platform can be told from
	 * the token alone; the caches hold the token without it, e.g. "APM_AND#xyz" in the table
	 * becomes "xyz" in memory.
	 */
	private static final String APM_ANDROID_DEVICE_PREFIX = "APM_AND" + "#"; //no i18n
	
	private static final boolean PRODUCTION = true;
	private static final int NOTIFICATION_THREADS = 5;

	public static final int MESSAGE_MAXLENGTH = 150;

	/**
	 * Set only after a certificate's expiry has been parsed, and loadAPNSCertData reads nothing
	 * while it is non-null, so it also acts as the "certificate already loaded" flag.
	 */
	private static Date expiryDate;
	
	/**
	 * Replaced by initApplePushNotification on startup and on every reconnect; each send reads
	 * whichever client is current.
	 */
	private static ApnsClient apnsClient = null;
	/**
	 * Taken from the certificate's Topic detail and used as the APNs topic of every Apple
	 * notification.
	 */
	private static String bundleId = null;
	private static PrivateKey privateKey = null;
	private static X509Certificate pnsCertificate = null;
	private static String keystoreType = "pkcs12"; //no i18n
	
	/**
	 * Apple devices keyed by device id; entries hold the bare token and the configured
	 * notification types.
	 */
	private static HashMap<String, AMNotificationDevice> appleDeviceList = new HashMap<String, AMNotificationDevice>(); 
	/**
	 * Android devices keyed by device id, with tokens already stripped of the Android prefix.
	 */
	private static HashMap<String, AMNotificationDevice> androidDeviceList = new HashMap<String, AMNotificationDevice>(); 
	/**
	 * User name to that user's device ids; each id points into one of the two device maps, and
	 * lists can be left empty after removals.
	 */
	private static HashMap<String, ArrayList<String>> userDeviceMap = new HashMap<String, ArrayList<String>>();
	
	/**
	 * Order matters: devices are loaded first so the final status reflects the table, and the
	 * certificate must be loaded before the APNs client is built from it.
	 */
	static
	{
		InitializeNotificationDevicesAndMapping();
		loadAPNSCertData();
		initApplePushNotification();
		loadExternalKeysinCache();
		AMLog.logActionInfo("#####== Initialized =====> appleDeviceList : "+appleDeviceList.size());
		AMLog.logActionInfo("#####== Initialized =====> androidDeviceList : "+androidDeviceList.size());
		// Publishes whether any device of either platform is registered; the same expression is
		// repeated after every add and remove.
		Constants.setPNSstatus((appleDeviceList.size() <= 0 && androidDeviceList.size() <= 0) ? "false" : "true");
	}
	
	/**
	 * Copies the five FCM credentials from the external keys into static fields of
	 * AMNotificationDevice; Properties.getProperty yields null for any missing key, so absent
	 * entries become null fields.
	 */
	public static void loadExternalKeysinCache()
	{
		AMNotificationDevice.fcm_project_id = Constants.externalKeys.getProperty("notification_projectid");
		AMNotificationDevice.fcm_key        = Constants.externalKeys.getProperty("notification_key");
		AMNotificationDevice.fcm_key_id     = Constants.externalKeys.getProperty("notification_keyid"); 
		AMNotificationDevice.fcm_client_email = Constants.externalKeys.getProperty("notification_clientemail");
		AMNotificationDevice.fcm_client_id  = Constants.externalKeys.getProperty("notification_clientid");
	}
	public static boolean isPNSEnabled() {
		// True as soon as either cache holds one device, whatever its configured notifications.
		return (appleDeviceList.size() > 0 || androidDeviceList.size() > 0) ? true : false;
	}
	
	private static void loadAPNSCertData(){
		FileInputStream fis = null;
		try {
			// Skipped once an expiry date exists, so a later call (such as the reload in
			// initApplePushNotification) reads the file only if an earlier attempt never parsed a
			// certificate.
			if(expiryDate == null) {				
				String APM_KEYSTORE = com.adventnet.appmanager.util.AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER, "ME_APM_APNSCert.p12").getCanonicalPath();
				fis = new FileInputStream(APM_KEYSTORE);
				KeyStore p12 = KeyStore.getInstance(keystoreType);
				p12.load(fis,APM_KEYSTORE_PASSWORD.toCharArray());
				Enumeration<String> e = p12.aliases();     
				KeyStore.PasswordProtection	passwordProtection = new KeyStore.PasswordProtection(APM_KEYSTORE_PASSWORD.toCharArray());
				// Every alias is visited and each one that yields a certificate overwrites the
				// previous certificate, expiry and bundle id, so the last usable alias in
				// enumeration order wins.
				while(e.hasMoreElements()) {
					String alias = (String) e.nextElement();
					KeyStore.Entry privateKeyEntry = null;
					try{
						// A key entry supplies both key and certificate; a plain certificate entry
						// supplies only the certificate, leaving any key read from an earlier
						// alias in place.
						if (p12.isKeyEntry(alias)) {
							privateKeyEntry = p12.getEntry(alias,passwordProtection);
							pnsCertificate = (X509Certificate)p12.getCertificate(alias);
						} else if (p12.isCertificateEntry(alias)) {
							pnsCertificate = (X509Certificate)p12.getCertificate(alias);
						}
						// Only a PrivateKeyEntry carries a private key; other entry kinds leave
						// privateKey unchanged.
						if(privateKeyEntry instanceof KeyStore.PrivateKeyEntry){
							privateKey = ((KeyStore.PrivateKeyEntry)privateKeyEntry).getPrivateKey();
						}
					}catch( Exception es) {
						es.printStackTrace();
					}

					if(pnsCertificate != null) {
						Map certificateDetails = CertificateUtil.getInstance().getCertificateDetails(pnsCertificate);
						//set certificate expire date to class variable
						String expiryDateStr = certificateDetails.get("am.ssl.details.expiry.date").toString();
						// Parsing uses the JVM default locale, so the day and month names in the
						// expiry text from CertificateUtil must be in that locale's language for
						// parse to succeed.
						SimpleDateFormat sdf = new SimpleDateFormat("EEE, HH:mm:ss d MMM yyyy z", Locale.getDefault());
						expiryDate = sdf.parse(expiryDateStr);				

						//set cert bundleId to class variable
						bundleId = (String)certificateDetails.get("Topic");
					}
				}
			}	
		}
		catch(Exception ex){
			// Any failure, including a missing file or wrong password, is only logged, leaving the
			// certificate fields as they were; the client built next then has no credentials.
			AMLog.logActionInfo("AMPushNotificationManager :: loadAPNSCertData : Exception occurred while loading Cert details of APNS: "+ex.getMessage());
			ex.printStackTrace();
		}finally {
			try {
			// The stream is closed whether loading succeeded or not; close failures are ignored.
			if(fis != null)
				fis.close();
			}
			catch (Exception e) {
				// ignore close failures
			}
		}
	}
	

	/**
	 * Loads the saved devices details from the DB to the RAM 
	 */
	private static void InitializeNotificationDevicesAndMapping()
	{
		ResultSet devicesSet = null;
		Properties deviceProps;

		try{
			// Reads every stored device at class load time and registers each through
			// addDevice(Properties), so the rows go through the same path as new registrations.
			devicesSet = AMConnectionPool.executeQueryStmt("Select * from AM_PushNotificationDevices");
			// Populate Notification Devices
			while (devicesSet.next())
			{
				// Properties rejects null values, so a null DeviceId, UserName or other column
				// makes setProperty throw; the outer catch then stops loading the remaining rows.
				deviceProps = new Properties();
				
				String deviceId = devicesSet.getString("DeviceId");
				String deviceToken = devicesSet.getString("deviceToken");
				// A null token would throw here as well, with the same effect on the remaining
				// rows.
				boolean isAndroid = deviceToken.startsWith(APM_ANDROID_DEVICE_PREFIX);
				//Taking only device token without prefix
				deviceToken = isAndroid ? deviceToken.substring(APM_ANDROID_DEVICE_PREFIX.length()) : deviceToken;
				
				String userName = devicesSet.getString("UserName");
				
				deviceProps.setProperty("deviceId", deviceId);
				deviceProps.setProperty("userName", userName);
				deviceProps.setProperty("deviceToken", deviceToken);
				deviceProps.setProperty("isAndroid", isAndroid+"");
				// Stored as text, but addDevice parses it with Long.parseLong, so the column must
				// hold epoch milliseconds.
				deviceProps.setProperty("lastRegister",devicesSet.getString("LastRegister")); // No I18N
				deviceProps.setProperty("deviceNotification",devicesSet.getString("DeviceNotifications")); // No I18N
				// Because the row already exists, getDeviceIdForDevice takes its update branch and
				// rewrites DeviceNotifications and LastRegister with the values just read.
				addDevice(deviceProps);
			}
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.logActionInfo("PushNotifications: Initialization Failed!");
		}finally {
			// Closes the statement behind the result set even when iteration failed.
			AMConnectionPool.closeStatement(devicesSet);
		}			
	}
	
	/**
	 * Used after a send fails: the old client is closed before a new one is built.
	 */
	private static void reinitializeAndConnect(){
		try{
			AMLog.logActionInfo("IOS PushNotifications: reinitialize() connection..");
			// If closing throws or times out, the catch below logs it and no new client is built,
			// so apnsClient keeps pointing at the old one.
			disconnectPushyClient();
			initApplePushNotification();
		}catch (Exception e) {
			AMLog.logActionInfo("IOS PushNotifications: Re-Initialization Failed! "+e.getMessage());
		}
	}
	
	private static void disconnectPushyClient() throws Exception{
		
		// With no client yet there is nothing to close and the call returns at once.
		if(apnsClient != null){
			CompletableFuture completableFuture = new CompletableFuture();
			completableFuture = apnsClient.close();
			// Blocks for at most 60 seconds; a timeout surfaces as TimeoutException to the caller.
			completableFuture.get(60000L, TimeUnit.MILLISECONDS);
		}
	}
	
	private static void initApplePushNotification() {
		try{
			// The reload only reads the file while expiryDate is still null.
			if(pnsCertificate == null || privateKey == null){
				AMLog.logActionInfo("IOS PushNotifications: Certificate or PrivateKey is null. Attempting to reload certificate.");
				loadAPNSCertData();
			}
			// Always targets the production APNs host; apnsClient is assigned only after build
			// succeeds, so a failed build leaves any earlier client in place.
			apnsClient = new ApnsClientBuilder()
			        .setApnsServer(ApnsClientBuilder.PRODUCTION_APNS_HOST)
			        .setClientCredentials(pnsCertificate, privateKey, APM_KEYSTORE_PASSWORD)
			        .build();
			
		}catch (Exception e) {
			AMLog.logActionInfo("IOS PushNotifications: Initialization Failed! "+e.getMessage());
			e.printStackTrace();
		}
	}

	public static List<String> getNotificationEnabledUsers()
	{
		// Returns a copy of the user keys, which includes users whose device list has become empty
		// after removals.
		List<String> usersList = new ArrayList<String>( userDeviceMap.keySet() );
		return usersList;
	}

	public static List<AMNotificationDevice> getDevices() {
		// A new list holding Apple devices first, then Android devices, so callers can change it
		// without touching the caches.
		List<AMNotificationDevice> devicesList = new ArrayList<AMNotificationDevice>( appleDeviceList.values() );
		devicesList.addAll(androidDeviceList.values());
		return devicesList;
	}

	public static List<AMNotificationDevice> getDevices(String userName) {
		List<AMNotificationDevice> devicesList = new ArrayList<AMNotificationDevice>();
		
		try{
			// Each id is resolved against the Apple map, then the Android map; ids found in
			// neither are skipped, and an unknown user yields an empty list.
			ArrayList<String> devices = userDeviceMap.get(userName);
			if(devices != null && devices.size() > 0)
			{
				for(String device : devices )
				{
					// Device may be either an Apple or an Android device
					if(appleDeviceList.containsKey(device)) {
						devicesList.add(appleDeviceList.get(device));
					}
					else if(androidDeviceList.containsKey(device)) {
						devicesList.add(androidDeviceList.get(device));
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return devicesList;
	}
	
	
	/**
	 * Starts from an empty list for an unknown user, so the user is then stored with an empty list
	 * and still counts as notification enabled.
	 */
	private static void removeUserMappingFordevice(String userName, String deviceId){
		try{
			ArrayList<String> userDevices = new ArrayList<String>();
			if(userDeviceMap.get(userName) != null)
			{
				userDevices = userDeviceMap.get(userName); 
			}
			if(userDevices.contains(deviceId))
			{
				userDevices.remove(deviceId);
			}	
			userDeviceMap.put(userName, userDevices);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the user's list on first use and adds the id only once, so registering the same
	 * device again leaves a single entry.
	 */
	private static void addUserMappingFordevice(String userName, String deviceId){
		try{
			ArrayList<String> userDevices = new ArrayList<String>();
			if(userDeviceMap.get(userName) != null)
			{
				userDevices = userDeviceMap.get(userName); 
			}
			if(!userDevices.contains(deviceId))
			{
				userDevices.add(deviceId);
			}	
			userDeviceMap.put(userName, userDevices);
			AMLog.logActionInfo("## userDeviceMap::"+userDeviceMap);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds the device to the map for its platform only when that id is not there yet, so an
	 * existing cached entry is kept rather than replaced; updateDevice removes the old entry first
	 * for that reason.
	 */
	public static AMNotificationDevice addDevice(AMNotificationDevice device, boolean isAndroid){
		try{
			AMLog.logActionInfo("DeviceID:"+device.getDeviceId()+" DeviceRegisterTime:"+device.getLastRegister());
			
			String deviceId = device.getDeviceId();
			String userName = device.getUserName();
			
			if(!isAndroid && !appleDeviceList.containsKey(deviceId)){
				appleDeviceList.put(deviceId, device);	
			}
			else if(isAndroid && !androidDeviceList.containsKey(deviceId)) {
				androidDeviceList.put(deviceId, device);
			}
			// The user mapping is added even when the device was already cached, since the
			// duplicate check lives in addUserMappingFordevice.
			addUserMappingFordevice(userName, deviceId);
			Constants.setPNSstatus((appleDeviceList.size() <= 0 && androidDeviceList.size() <= 0) ? "false" : "true");
			return device; 
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Persists the device first through getDeviceIdForDevice, which inserts or updates its row and
	 * supplies the id, then builds the cached device with that id and registers it.
	 */
	public static AMNotificationDevice addDevice(Properties deviceProps) throws Exception{
		
		try{
			String deviceId = (String) deviceProps.getProperty("deviceId");
			String deviceToken = (String)deviceProps.getProperty("deviceToken");
			boolean isAndroid = Boolean.valueOf(deviceProps.getProperty("isAndroid"));
			String deviceNotifications = deviceProps.getProperty("deviceNotification");
			String userName = deviceProps.getProperty("userName");
			// lastRegister is read as epoch milliseconds; when absent the current time is used,
			// matching the default written to the database.
			Timestamp timeStamp = deviceProps.getProperty("lastRegister") != null ? new Timestamp(Long.parseLong(deviceProps.getProperty("lastRegister"))) : new Timestamp(System.currentTimeMillis());
			String deviceType = isAndroid ? "ANDROID" : "APPLE";
			
			
			AMNotificationDevice device = null;
			if(deviceId == null || (!androidDeviceList.containsKey(deviceId) && !appleDeviceList.containsKey(deviceId))){
				device = new AMNotificationDevice(deviceToken, deviceType);
			}
			
			deviceId = getDeviceIdForDevice(deviceProps);
			// A null id means the database write failed, so the caches are left untouched and null
			// is returned.
			if(deviceId != null){
				device = new AMNotificationDevice(deviceId, deviceToken, timeStamp, deviceNotifications, userName, deviceType);
				addDevice(device, isAndroid);
				AMLog.logActionInfo("AMPushNotificationManager: Addition of the device succeeded with below properties with deviceid "+deviceId );
				return device;
			}else{
				AMLog.logActionInfo("AMPushNotificationManager: Addition of the device with below properties failed");
			}

		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Get device id for given device, inserting it into the DB when it has no entry yet
	 */
	private static synchronized String getDeviceIdForDevice(Properties deviceProps) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			
			// A given id means the caller expects an existing row; a null id means a new row with
			// a freshly generated id.
			String deviceId = deviceProps.getProperty("deviceId");
			boolean isAndroid = Boolean.valueOf(deviceProps.getProperty("isAndroid"));
			String deviceToken = deviceProps.getProperty("deviceToken");
			// The database copy of an Android token gets its prefix back, mirroring the stripping
			// done when loading.
			deviceToken = isAndroid ? APM_ANDROID_DEVICE_PREFIX + deviceToken :  deviceToken;
			String deviceNotifications = deviceProps.getProperty("deviceNotification"); // No I18N
			String userName = deviceProps.getProperty("userName");
			
			// Defaults to the current time in milliseconds as a string, the same form addDevice
			// parses.
			String lastRegister = deviceProps.getProperty("lastRegister") != null ? deviceProps.getProperty("lastRegister") : ""+System.currentTimeMillis();
			String query =  null;

			boolean hasDBEntry = false;
			try {
				// An id that parseLong rejects throws inside this try, is printed, and leaves
				// hasDBEntry false, so the code goes on to insert.
				if (deviceId != null) {
					ps = AMConnectionPool.getPreparedStatement("select DeviceId from AM_PushNotificationDevices where DeviceId=?"); // No I18N
					ps.setLong(1, AMSecurityUtil.parseLong(deviceId));
					rs = AMConnectionPool.executeQuery(ps);
					if (rs.next()) {
						hasDBEntry = true;
					}
				}
			}catch (Exception exp) {
				exp.printStackTrace();
			} finally {
				// Resetting ps keeps the outer finally from closing the lookup statement a second
				// time.
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				ps = null;
			}
			if (deviceId != null && hasDBEntry)
			{
				// An existing row only gets its subscribed notification types and registration
				// time refreshed; token and user name stay as stored.
				query = "Update AM_PushNotificationDevices set DeviceNotifications=?, LastRegister=? where DeviceId=?";
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, deviceNotifications);
				ps.setString(2, lastRegister);
				ps.setLong(3, AMSecurityUtil.parseLong(deviceId));
				AMConnectionPool.executeUpdateStmt(ps);
				// The outer finally still closes this statement after the return.
				return deviceId;
			}
			else
			{
				if (deviceId == null)
				{					
					// Next id from the table's DeviceId column, e.g. 42 when the largest stored id
					// is 41, as the method name suggests.
					deviceId = ""+DBQueryUtil.getIncrementedID("DeviceId", "AM_PushNotificationDevices"); //No i18N
				}		
				// Positional insert, so the six values must follow the table's column order: id,
				// token, notification types, user, last register, unique identifier.
				query = "Insert into AM_PushNotificationDevices values(?,?,?,?,?,?)"; // No I18N
				ps = AMConnectionPool.getPreparedStatement(query);		
				ps.setLong(1, AMSecurityUtil.parseLong(deviceId));
				ps.setString(2, deviceToken);
				ps.setString(3, deviceNotifications);
				ps.setString(4, userName);
				ps.setString(5, lastRegister);
				// Rows without a unique identifier get an empty string in that column.
				ps.setString(6, deviceProps.containsKey("uniqueIdentifier") ? deviceProps.getProperty("uniqueIdentifier") : "");
			}
			AMLog.logActionInfo("Device Notifications Register Query :" + query);
			AMConnectionPool.executeUpdateStmt(ps);
			return deviceId;		
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		// Reached only after an exception, so null tells callers the device could not be stored.
		return null;
	}
	
	
	public static AMNotificationDevice getDevice(String deviceId) {
		// Reads the Apple map only.
		return (AMNotificationDevice) appleDeviceList.get(deviceId);
	}
 
	/**
	 * Drops the user mapping first, using the user name held by the device, then deletes the row
	 * and the cache entry.
	 */
	public static void removeDevice(AMNotificationDevice device){
		try{
			String deviceId = device.getDeviceId();
			String userName = device.getUserName();
			removeUserMappingFordevice(userName,deviceId);
			removeDevice(deviceId);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void removeDevice(String deviceId){
		try{
			// The row is deleted before the caches change; an id that Integer.parseInt rejects
			// throws here, so neither the row nor the cache entry is removed.
			AMConnectionPool.executeUpdateStmt("Delete from AM_PushNotificationDevices where DeviceId="+Integer.parseInt(deviceId));  // NO I18N
			// This overload leaves userDeviceMap alone, so a device removed by id alone keeps its
			// id in the user's list; lookups skip ids missing from both maps.
			if(androidDeviceList.containsKey(deviceId)){
				androidDeviceList.remove(deviceId);
			}
			else if(appleDeviceList.containsKey(deviceId)){
				appleDeviceList.remove(deviceId);	
			}
			Constants.setPNSstatus((appleDeviceList.size() <= 0 && androidDeviceList.size() <= 0) ? "false" : "true");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the cached device matching the given properties with a freshly added one
	 * 
	 * @param newDeviceProps
	 * @return the added device, or null on failure
	 */
	public static AMNotificationDevice updateDevice(Properties newDeviceProps) throws Exception {
		// Without an id the device is matched by token among the user's cached devices; a match
		// supplies the id, so the row is replaced instead of a second one being created.
		try{
			AMNotificationDevice oldDevice = null;
			String deviceId = newDeviceProps.getProperty("deviceId");
			
			if(deviceId == null){
				deviceId = getDeviceIdFromDeviceList(newDeviceProps);
				if(deviceId != null){
					newDeviceProps.setProperty("deviceId", deviceId);
				}
			}
			
			// The old device is kept before removal so it can be restored if the new add fails.
			if(deviceId != null && (appleDeviceList.containsKey(deviceId) || androidDeviceList.containsKey(deviceId))){
				oldDevice = appleDeviceList.containsKey(deviceId) ? appleDeviceList.get(deviceId) : androidDeviceList.get(deviceId);
				// Deletes the database row as well, so the following add inserts a fresh row under
				// the same id.
				removeDevice(deviceId);
			}
			AMNotificationDevice added = addDevice(newDeviceProps);
			// When the add fails after a removal, the old device is put back in the cache and the
			// database.
			if(added == null && oldDevice != null){
				restoreDevice(oldDevice);
			}
			return added;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	private static void restoreDevice(AMNotificationDevice oldDevice){
		// The old device goes back into its platform map first; its user mapping was never
		// removed, so re-adding it leaves a single entry.
		addDevice(oldDevice, oldDevice.isAndroid());
		Properties oldProps = new Properties();
		oldProps.setProperty("deviceId", oldDevice.getDeviceId());
		oldProps.setProperty("deviceToken", oldDevice.getToken());
		oldProps.setProperty("isAndroid", oldDevice.isAndroid()+"");
		oldProps.setProperty("userName", oldDevice.getUserName());
		oldProps.setProperty("deviceNotification", oldDevice.getConfiguredNotifications());
		if(oldDevice.getLastRegister() != null){
			oldProps.setProperty("lastRegister", oldDevice.getLastRegister().getTime()+"");
		}
		// The row was deleted by updateDevice, so this call inserts it again under the old id with
		// the old token, types and registration time; its unique identifier becomes empty.
		getDeviceIdForDevice(oldProps);
	}

	/**
	 * Get deviceId of given Device Properties if device exist in cache
	 * @param deviceProps
	 * @return
	 */
	private static String getDeviceIdFromDeviceList(Properties deviceProps) {
		
		try{
			
			String deviceToken = (String)deviceProps.getProperty("deviceToken");
			boolean isAndroid = Boolean.valueOf( (String)deviceProps.getProperty("isAndroid") );

			// Chooses the platform map only to test whether it is empty; the token match below
			// runs over all of the user's devices from both platforms.
			HashMap<String, AMNotificationDevice> deviceList = isAndroid ? androidDeviceList : appleDeviceList;
			String userName = (String) deviceProps.getProperty("userName");
			AMLog.logActionInfo("@@==>username:"+userName);
			if(deviceList.size() > 0){
				List<AMNotificationDevice> devicesForUser = getDevices(userName);
				AMLog.logActionInfo("List of devices :" + devicesForUser);
				for(AMNotificationDevice device : devicesForUser){
					try{
						AMLog.logActionInfo("DeviceID:"+device.getDeviceId()+" DeviceRegisterTime:"+device.getLastRegister());
						// Tokens are compared without the Android prefix, as cached, so callers
						// must pass the bare token.
						if(device.getToken().equals(deviceToken)){
							return device.getDeviceId();
						}	
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				// A non-empty platform map with no token match, and an empty platform map, both
				// give null.
				return null;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	
	/**
	 * Sending push notification to the users for an alarm of the given resource and severity.
	 * The alarm is sent with the resource as its source and entity.
	 */
	public static void sendPushNotifications(String resourceId, String severity, String message, boolean isHealthAlarm, List<String> usersList) {
		// Severity is stored as given; the JSON overload reads it with getInt, which org.json also
		// accepts for numeric strings such as "2".
		JSONObject alertProps = new JSONObject();
		alertProps.put("source", resourceId);
		alertProps.put("entity", resourceId);
		alertProps.put("severity", severity);
		alertProps.put("message", message);
		sendPushNotifications(alertProps, isHealthAlarm, usersList);
	}

	/**
	 * Sending push notification to the users
	 * 
	 * @param alertProps
	 * @param isHealthAlarm
	 * @param usersList
	 */
	public static void sendPushNotifications(JSONObject alertProps, boolean isHealthAlarm, List<String> usersList) {

		int severity = alertProps.getInt("severity");
		// Combines the alarm kind with severity, e.g. a health alarm of severity 2 becomes "H2"
		// and an availability alarm of severity 1 becomes "A1".
		String alarmType = isHealthAlarm ? "H"+severity : "A"+severity; // Health/Availability Alarm
		
		List<AMNotificationDevice> appleDevices = new ArrayList<com.calvodex.apm.pns.AMNotificationDevice>();
		try
		{
			// Apple and Android each run in their own try, so a failure on one platform does not
			// stop the other.
			appleDevices = getDevicesToBeNotified(usersList, alarmType, "APPLE"); // List of devices to be notified against Health/Availability Alarm & Severity
			if ( appleDevices.size() > 0 )
			{
				SimpleApnsPushNotification pushNotification = null;
				try
				{
					// The payload is built once and reused for every Apple device.
					ApnsPayloadBuilder payloadBuilder = getAlertPayloadforApns(alertProps);
					String payload = payloadBuilder.build();
					
					for(AMNotificationDevice device : appleDevices)
					{
						// Strips spaces and brackets from the stored token into the form APNs
						// expects.
						String token = TokenUtil.sanitizeTokenString(device.getToken());
						pushNotification = new SimpleApnsPushNotification(token, bundleId, payload);
						try {
				        // Each send waits for its response before the next device, so Apple
				        // devices are notified one after another.
				        PushNotificationFuture<SimpleApnsPushNotification, PushNotificationResponse<SimpleApnsPushNotification>> sendNotificationFuture = apnsClient.sendNotification(pushNotification);
				        
				        PushNotificationResponse<SimpleApnsPushNotification> pushNotificationResponse = sendNotificationFuture.get();
				        
				        if (pushNotificationResponse.isAccepted()) {
				            AMLog.logActionInfo("Push notification sent successfully");
				        } else {
				        	AMLog.logActionInfo("Notification rejected by the APNs gateway: " + pushNotificationResponse.getRejectionReason());
				        }
						} catch(ExecutionException e){
							AMLog.logActionInfo("APNS Client has been closed. Attempting to reconnect... "+e.getMessage());
							reinitializeAndConnect();
							try {
								PushNotificationFuture<SimpleApnsPushNotification, PushNotificationResponse<SimpleApnsPushNotification>> sendNotificationFuture = apnsClient.sendNotification(pushNotification);
								PushNotificationResponse<SimpleApnsPushNotification> pushNotificationResponse = sendNotificationFuture.get();
								if (pushNotificationResponse.isAccepted()) {
									AMLog.logActionInfo("Push notification sent successfully After Reconnect ");
								}
							} catch (Exception ex) {
								AMLog.logActionInfo("Unable to Send Push notification After Reconnect "+ex.getMessage());
							}
						}
					}

				}
				catch(ExecutionException e){
					// Rebuilds the client and resends the most recently built notification once.
					AMLog.logActionInfo("APNS Client has been closed. Attempting to reconnect... "+e.getMessage());
					reinitializeAndConnect();
	                    try {
	                    	PushNotificationFuture<SimpleApnsPushNotification, PushNotificationResponse<SimpleApnsPushNotification>> sendNotificationFuture = apnsClient.sendNotification(pushNotification);
	                    	PushNotificationResponse<SimpleApnsPushNotification> pushNotificationResponse = sendNotificationFuture.get();
	    			        
	    			        if (pushNotificationResponse.isAccepted()) {
	    			            AMLog.logActionInfo("Push notification sent successfully After Reconnect ");
	    			        }
						} catch (Exception ex) {
							AMLog.logActionInfo("Unable to Send Push notification After Reconnect "+ex.getMessage());
						}
				}catch (Exception ex)
				{
					// Any other failure, such as an interrupted wait, ends the Apple loop, so
					// remaining Apple devices are not notified; the client is rebuilt for later
					// sends.
					reinitializeAndConnect();
					AMLog.logActionInfo("FAILURE : Unable to send push notification for apple device with exception " + ex.getMessage());
				}
			}
		}catch (Exception e) {
			AMLog.logActionInfo("AMPushNotificationManager : sendPushNotifications - Error occured while sending Push Notification to Apple devices for source : "+alertProps.getString("source")+", severity : "+severity+", AlarmType : "+alarmType+", Message :"+alertProps.get("message")+", Users : "+usersList+" with Error Message : "+e.getMessage());
			e.printStackTrace();	
		}
		
		List<AMNotificationDevice> androidDevices = new ArrayList<com.calvodex.apm.pns.AMNotificationDevice>();
		try
		{
			androidDevices = getDevicesToBeNotified(usersList, alarmType, "ANDROID"); // List of devices to be notified against Health/Availability Alarm & Severity
			if ( androidDevices.size() > 0 )
			{
				// A new dispatcher per alarm; the target devices and alert properties are handed
				// over before the send call.
				AMFcmDispatcher amFcm = new AMFcmDispatcher();
				amFcm.addNotificationProps(androidDevices, alertProps);
				amFcm.sendPushNotificationToAndroid();
			}
		}catch (Exception e) {
			AMLog.logActionInfo("AMPushNotificationManager : sendPushNotifications - Error occured while sending Push Notification to Android devices for source : "+alertProps.get("source")+", severity : "+severity+", AlarmType : "+alarmType+", Message :"+alertProps.get("message")+", Users : "+usersList+" with Error Message : "+e.getMessage());
			e.printStackTrace();	
		}		
	}

	/**
	 * @param usersList
	 * @param alarmType
	 * @param deviceType 
	 * @return
	 */
	private static List<AMNotificationDevice> getDevicesToBeNotified(List<String> usersList, String alarmType, String deviceType) {
		
		// Walks each requested user's device ids and keeps those registered for the requested
		// platform whose configured notifications include the alarm type; users with no mapping
		// are skipped.
		List<AMNotificationDevice> devicesToBeNotified = new ArrayList<com.calvodex.apm.pns.AMNotificationDevice>();
		boolean isAndroid = deviceType.equals("ANDROID");
		try
		{
			for (int i=0; i<usersList.size(); i++)
			{
				AMLog.logActionInfo("List of devices for user "+usersList.get(i)+" : "+userDeviceMap.get(usersList.get(i)));
				if (userDeviceMap.get(usersList.get(i)) == null)
				{
					continue;
				}
				for (String deviceId : userDeviceMap.get(usersList.get(i)))
				{
					try{
						// Configured notifications hold alarm types, eg : "H1", "H2", "H3", "A1", "A2", "A3"
						if(!isAndroid && appleDeviceList.size() > 0 && appleDeviceList.containsKey(deviceId))
						{
							String configuredNotification = appleDeviceList.get(deviceId) != null ? appleDeviceList.get(deviceId).getConfiguredNotifications() : "" ;
							// The test is a substring match, so a configured value such as "H1,A2"
							// matches both "H1" and "A2"; a null configuration never matches.
							if ( configuredNotification != null && configuredNotification.contains(alarmType) )
							{
								devicesToBeNotified.add(appleDeviceList.get(deviceId));
							}
						}
						else if(isAndroid && androidDeviceList.size() > 0 && androidDeviceList.containsKey(deviceId))
						{
							String configuredNotification = androidDeviceList.get(deviceId) != null ? androidDeviceList.get(deviceId).getConfiguredNotifications() : "" ;
							if ( configuredNotification != null && configuredNotification.contains(alarmType))
							{
								devicesToBeNotified.add(androidDeviceList.get(deviceId));
							}
						}
					}catch(Exception e){
						// A failure on one device is logged and the loop continues with the next
						// device.
						AMLog.logActionInfo("AMPushNotificationManager : getDevicesToBeNotified - Exception for deviceId==>" + deviceId+". Error Message : "+e.getMessage());
						e.printStackTrace();
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return devicesToBeNotified;
	}

	public static void printAllDataInMemory(){
		
		// Logs every cached device first, then each user's mapped devices; ids missing from both
		// maps are skipped.
		for(AMNotificationDevice device : getDevices()){
			String out1 = "Device Details: Device Id: "+device.getDeviceId() + " Device User:" + device.getUserName();
			AMLog.logActionInfo(out1);
		}
		
		AMLog.logActionInfo("getNotificationEnabledUsers: " + getNotificationEnabledUsers());
		
		for(String user : getNotificationEnabledUsers()){
			String out = "User : " + user;
			
			for(String deviceId : userDeviceMap.get(user)){
				AMNotificationDevice device = appleDeviceList.containsKey(deviceId) ? appleDeviceList.get(deviceId) : androidDeviceList.get(deviceId);
				if(device == null){
					continue;
				}
				String out1 = "Device Details: Device Id: "+device.getDeviceId() + " Device User:" + device.getUserName();
				AMLog.logActionInfo(out+" "+out1);
			}
			
		}
	}

	/**
	 * Builds the APNs payload from the alert properties like source,
	 * message, entity and severity.
	 * 
	 * @return payload builder
	 * @throws Exception
	 */
	private static ApnsPayloadBuilder getAlertPayloadforApns(JSONObject alertProps) throws Exception {
		// Fills title, body, badge, sound and custom fields from the alert; the title is the
		// display name of the source resource.
		ApnsPayloadBuilder payloadBuilder = new SimpleApnsPayloadBuilder();
		try {
			payloadBuilder.setAlertTitle(DBUtil.getDisplaynameforResourceID(alertProps.getString("source")));
			payloadBuilder.setAlertBody(alertProps.getString("message"));
			// Badge zero on every notification.
			payloadBuilder.setBadgeNumber(0);
			payloadBuilder.setSound("default");
			
			// Repeats the alert fields as custom properties so the app receives them alongside the
			// visible alert.
			payloadBuilder.addCustomProperty("entity", alertProps.getString("entity"));
			payloadBuilder.addCustomProperty("source", alertProps.getString("source"));
			payloadBuilder.addCustomProperty("severity", alertProps.getString("severity"));
			payloadBuilder.addCustomProperty("message", alertProps.getString("message"));
    		    		
		}catch(Exception ex) {
            // On failure the builder is returned with whatever fields were set before the error,
            // and the notification is still sent with them.
            AMLog.logActionInfo("AMPushNotificationManager :: getAlertPayloadforApns ::: Exception occurred during JSON Object creation :"+ex.getMessage());
			ex.printStackTrace();
		}
		return payloadBuilder;
	}
	
}
