/*
 * Connects this plugin-mode server to its OPM host. It finds the OPM database through the params
 * files, reads the encrypted plugin auth token there, decrypts it with a key held in the local
 * DBPOLL table, and records a coded failure reason when any step fails. FirstTimeSyncThread,
 * started by firstTimeSync, probes the OPM web server, ensures RequestUtil.opm_authtoken is set
 * and requests the initial sync. It may then start auto-discovery and create a default email
 * action. The SAM bundle methods share a five-minute cache of license counts from the OPM admin
 * JSON API and weigh it against per-category usage from Constants.
 */
package com.calvodex.appmanager.plugin;

import HTTPClient.NVPair;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.AMMailAction;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.ActionProfile;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.opm.util.OPMDBParamsParser;
import com.calvodex.metrack.util.TrackerErrorUtil;
import com.calvodex.metrack.util.TrackerUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLSyntaxErrorException;
import java.sql.SQLTimeoutException;
import java.sql.SQLTransientConnectionException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilder;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PluginUtil {

	public static final String FIRST_TIME_SYNC = "FIRST_TIME_SYNC";

	public static String pluginHost = "localhost";
	private static String fs = File.separator;
	public static String opmPropsLoc = RequestUtil.OPMAN_STARTUP_FILE;
	/**
	 * Set when the class loads, from whether the OPM startup file exists; the static block may
	 * retry with the older path and overwrite both this flag and opmPropsLoc.
	 */
	private static boolean isPlugin = new File(opmPropsLoc).exists();
	private static boolean isOPMPlusElBasedLic = false;
	private static boolean isOPMPlus = false;

	private static String pluginDiscoveryType;
	public static final String PLUGIN_DISCOVERY_ENABLE = "enable";
	public static final String PLUGIN_DISCOVERY_DISABLE = "disable";
	public static final String PLUGIN_DISCOVERY_SERVERS_ONLY = "servers_only";
	private static final String OPM_URI = "/apmplugin/api/json/admin";
	/**
	 * Together with licenseCount this forms the SAM bundle cache: the epoch millis of the last
	 * complete fetch, and a table keyed MaxLicenseCount and UsedElementsCount whose same instance
	 * is handed to callers.
	 */
	private static volatile AtomicLong samBundleCacheUpdatedTime = new AtomicLong();
	private static volatile Hashtable<String, Integer> licenseCount = new Hashtable<>();
	/**
	 * Public and mutable; when this is false and no token is loaded yet, FirstTimeSyncThread stops
	 * before fetching the auth token.
	 */
	public static boolean isOPMEarKeyReceived = true;
	private static final String EL_BASED_LICENSE_API = "/isOPMPlusElementBasedLicense";
	private static final String OPMPLUS_LICENSE_COUNT_API = "/getLicenseElementsCount";
	private static final String OPMPLUS_LICENSE_COUNT_UPDATE_API = "/updateUsedSAMBundleCount";
	/**
	 * Resolves to <user.dir>/../../temp_apmlicense/ApmPlugin_AdventNetLicense.xml; the AMS path
	 * below differs only in the file name.
	 */
	public static final String OPM_TEMP_LICENSE_PATH = new StringBuilder(System.getProperty("user.dir")).append(fs).append("..").append(fs).append("..").append(fs).append
			("temp_apmlicense").append(fs).append("ApmPlugin_AdventNetLicense.xml").toString();
	public static final String OPM_TEMP_AMS_LICENSE_PATH = new StringBuilder(System.getProperty("user.dir")).append(fs).append("..").append(fs).append("..").append(fs).append
		    ("temp_apmlicense").append(fs).append("ApmPlugin_AdventNetLicense_AMS.xml").toString();
	public static final String DEFAULT_EMAIL_ACTION_NAME = "E-Mail notification";
	private static final String PLUGINDISCOVERY_ERROR_MESSAGE_WAF = "Discovery failure response returns from APM";
	/**
	 * Last OPMDiscoveryAPICall status read by pluginDiscovery; its discovery thread uses it to
	 * choose between inserting and updating that tracker record.
	 */
	private static String discoveryStatusKeyFromMetrack = null;
	/**
	 * Reset to null and rewritten on each getPluginAuthTokenFromOpManagerDB call, and read by
	 * FirstTimeSyncThread; volatile so that thread sees the latest write.
	 */
	private static volatile String authTokenFetchFailureReason = null;
	private static final String ERROR_CODE_PREFIX = "Error code: ";

	/**
	 * These codes appear as "Error code: <CODE>" inside failure reasons;
	 * isOpManagerDBConnectionFailure matches the first four by substring, so renaming one changes
	 * that classification.
	 */
	private static final String OPM_DB_TIMEOUT = "OPM_DB_TIMEOUT";
	private static final String OPM_DB_CONNECTIVITY_FAILURE = "OPM_DB_CONNECTIVITY_FAILURE";
	private static final String OPM_DB_AUTHENTICATION_FAILURE = "OPM_DB_AUTHENTICATION_FAILURE";
	private static final String OPM_DB_CONFIG_ERROR = "OPM_DB_CONFIG_ERROR";
	private static final String OPM_DB_QUERY_FAILURE = "OPM_DB_QUERY_FAILURE";
	private static final String OPM_DB_SQL_ERROR = "OPM_DB_SQL_ERROR";
	private static final String AUTHTOKEN_NOT_FOUND_IN_OPM_DB = "AUTHTOKEN_NOT_FOUND_IN_OPM_DB";
	private static final String AUTHTOKEN_EARKEY_NOT_FOUND = "AUTHTOKEN_EARKEY_NOT_FOUND";
	private static final String AUTHTOKEN_EARKEY_NOT_RECEIVED = "AUTHTOKEN_EARKEY_NOT_RECEIVED";
	private static final String AUTHTOKEN_DECRYPTION_ERROR = "AUTHTOKEN_DECRYPTION_ERROR";
	private static final String AUTHTOKEN_FETCH_ERROR = "AUTHTOKEN_FETCH_ERROR";

	static {
		try {
			// A canonical name with a trailing dot, such as "host.example.", is trimmed to
			// "host.example" before use in request URLs.
			String hostName = InetAddress.getLocalHost().getCanonicalHostName();
			pluginHost = hostName.endsWith(".") ? hostName.substring(0, hostName.length() - 1) : hostName;
		} catch (Exception e) {
			// If host lookup fails, the host stays "localhost".
			StartUtil.printErrStr(e.getMessage());
			pluginHost = "localhost";
		}
		try {
			// When the current startup file is absent, the older location is tried, and
			// opmPropsLoc keeps that older path whether or not it exists.
			if (isPlugin == false) {
				opmPropsLoc = RequestUtil.OLD_OPMAN_STARTUP_FILE;
				isPlugin = new File(opmPropsLoc).exists();
			}
			// Register the SQL Server JDBC driver
			Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
		} catch (Exception e) {
			// The driver failure is only printed, so it surfaces later as a failed DriverManager
			// connect in createOpManagerDBConnection.
			StartUtil.printErrStr(e.getMessage());
		}
	}

	public static boolean isPlugin() {
		return isPlugin;
	}

	public static String getPluginHost() {
		return pluginHost;
	}

	public static String getPluginDiscoveryType() {
		return PluginUtil.pluginDiscoveryType;
	}

	/**
	 * Wrapper for callers that cannot handle exceptions: any failure is printed and null returned,
	 * so callers must check for null before use.
	 */
	public static Connection getOpManagerDBConnection() {
		try {
			return createOpManagerDBConnection();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Takes the JDBC URL and user name from the OPM database params file but the password from
	 * this server's own database_params.conf, so both files must be readable. Failures are logged
	 * with URL and user and rethrown unchanged, which lets getPluginAuthTokenFromOpManagerDB tell
	 * SQLExceptions from configuration errors. The caller owns the connection and should release
	 * it with closeOpManagerDBConnection.
	 */
	private static Connection createOpManagerDBConnection() throws Exception {
		String apmDbParamsFile = System.getProperty("user.dir")+File.separator+"conf"+File.separator+"database_params.conf";
		String opmDatabaseparamsconf = RequestUtil.OPM_DB_PARAMS_FILE;
		OPMDBParamsParser dbpOPM = null;
		String opmjdbcurl = "";
		String username = "";
		String password = "";
		Connection conn = null;
		try {
			dbpOPM = OPMDBParamsParser.getInstance(new File(opmDatabaseparamsconf));
			opmjdbcurl = dbpOPM.getURL();
			username = dbpOPM.getUserName();
			DBParamsParser dbpAPM = DBParamsParser.getInstance(new File(apmDbParamsFile));
			password = dbpAPM.getPassword();
			conn = DriverManager.getConnection(opmjdbcurl, username, password);
		} catch (Exception e) {
			AMLog.debug("PluginUtil.getOpManagerDBConnection() | Exception while trying to get connection for OpManager DB with the username " + username + " and JDBC Url : " + opmjdbcurl + " due to " + e.getMessage());
			throw e;
		}
		return conn;
	}

	/*
	 * Returns the exact reason why AuthToken
	 * retrieval from OpManager DB failed
	 */
	public static String getAuthTokenFetchFailureReason() {
		// Null means the last fetch succeeded or none has run yet.
		return authTokenFetchFailureReason;
	}

	private static String buildAuthTokenFailureReason(String reason, String errorCode, String details) {
		return buildAuthTokenFailureReason(reason, errorCode, details, null);
	}

	/**
	 * Builds the reason, then "Error code: CODE", then an optional hint line and an optional
	 * "Details: ..." line, each flattened to one line; ("Timed out.", "OPM_DB_TIMEOUT", "x\ny")
	 * gives "Timed out.\nError code: OPM_DB_TIMEOUT\nDetails: x y". Keeping Details last and on
	 * one line is what lets removeExceptionDetails cut it out.
	 */
	private static String buildAuthTokenFailureReason(String reason, String errorCode, String details, String hint) {
		StringBuilder sb = new StringBuilder(reason).append("\n").append(ERROR_CODE_PREFIX).append(errorCode);
		if (hint != null && !hint.isEmpty()) {
			sb.append("\n").append(toSingleLine(hint));
		}
		if (details != null && !details.isEmpty()) {
			sb.append("\nDetails: ").append(toSingleLine(details));
		}
		return sb.toString();
	}

	private static String toSingleLine(String value) {
		// Each line break plus the whitespace around it becomes one space, so "a \n  b\r\nc" turns
		// into "a b c"; outer whitespace is trimmed.
		return value.replaceAll("\\s*\\R\\s*", " ").trim();
	}

	/**
	 * A null reason also counts as a connection failure, so the sync thread shows the connection
	 * hint when nothing was recorded; decryption, missing-token and query codes do not match.
	 */
	private static boolean isOpManagerDBConnectionFailure(String failureReason) {
		return failureReason == null
				|| failureReason.contains(ERROR_CODE_PREFIX + OPM_DB_CONNECTIVITY_FAILURE)
				|| failureReason.contains(ERROR_CODE_PREFIX + OPM_DB_TIMEOUT)
				|| failureReason.contains(ERROR_CODE_PREFIX + OPM_DB_AUTHENTICATION_FAILURE)
				|| failureReason.contains(ERROR_CODE_PREFIX + OPM_DB_CONFIG_ERROR);
	}

	/**
	 * Removes the "\nDetails: ..." segment up to the next blank line and keeps what follows;
	 * "R\nError code: C\nDetails: d\n\nHint" becomes "R\nError code: C\n\nHint", and with no blank
	 * line after it everything from Details on is dropped. Used before writing the startup details
	 * file, so exception text stays only in the logs.
	 */
	private static String removeExceptionDetails(String message) {
		if (message == null) {
			return null;
		}

		int detailsStart = message.indexOf("\nDetails: ");
		if (detailsStart == -1) {
			return message;
		}

		// Searching from one past detailsStart keeps the newline that opens the Details marker
		// from being taken as the end.
		int detailsEnd = message.indexOf("\n\n", detailsStart + 1);
		if (detailsEnd == -1) {
			return message.substring(0, detailsStart);
		}

		return message.substring(0, detailsStart) + message.substring(detailsEnd);
	}

	private static String getAuthTokenSQLFailureReason(SQLException e) {
		// getSQLState can be null; the empty-string default keeps the startsWith checks below from
		// throwing.
		String sqlState = e.getSQLState() != null ? e.getSQLState() : "";
		String details = new StringBuilder("SQLState: ").append(sqlState)
				.append(", DB error code: ").append(e.getErrorCode())
				.append(", Message: ").append(e.getMessage()).toString();

		// Timeout is tested first because a timed-out connect can also carry a connection-class
		// SQLState, and the more specific code is wanted.
		if (isTimeoutException(e)) {
			return buildAuthTokenFailureReason(
					"Timed out while retrieving AuthToken from OpManager database.",
					OPM_DB_TIMEOUT,
					details);
		}

		// SQLState classes follow the SQL standard: 08 connection exception, 28 invalid
		// authorization, 42 syntax error or access rule violation; the JDBC subclass checks cover
		// drivers that leave the state empty.
		if (sqlState.startsWith("08") || e instanceof SQLNonTransientConnectionException || e instanceof SQLTransientConnectionException) {
			return buildAuthTokenFailureReason(
					"Unable to connect to OpManager database while retrieving AuthToken. Please verify if OpManager database is up and reachable.",
					OPM_DB_CONNECTIVITY_FAILURE,
					details);
		}
		// Vendor error code 18456 is also mapped to an authentication failure whatever its
		// SQLState.
		if (sqlState.startsWith("28") || e.getErrorCode() == 18456 || e instanceof SQLInvalidAuthorizationSpecException) {
			return buildAuthTokenFailureReason(
					"Authentication failed while connecting to OpManager database to retrieve AuthToken. Please verify the database credentials.",
					OPM_DB_AUTHENTICATION_FAILURE,
					details);
		}
		if (sqlState.startsWith("42") || e instanceof SQLSyntaxErrorException) {
			return buildAuthTokenFailureReason(
					"Query to retrieve AuthToken failed in OpManager database.",
					OPM_DB_QUERY_FAILURE,
					details);
		}
		// Anything unclassified gets OPM_DB_SQL_ERROR with a hint to read the logs.
		return buildAuthTokenFailureReason(
				"SQL error occurred while retrieving AuthToken from OpManager database.",
				OPM_DB_SQL_ERROR,
				details,
				"Please check the Applications Manager logs for the exception details.");
	}

	private static boolean isTimeoutException(SQLException e) {
		if (e instanceof SQLTimeoutException) {
			return true;
		}

		// Walks the cause chain so a SocketTimeoutException or a "timeout"/"timed out" message
		// wrapped in another exception still counts; Locale.ROOT keeps lower-casing independent of
		// the default locale.
		Throwable t = e;
		while (t != null) {
			if (t instanceof SocketTimeoutException) {
				return true;
			}
			String msg = t.getMessage();
			if (msg != null) {
				String lowerCaseMsg = msg.toLowerCase(Locale.ROOT);
				if (lowerCaseMsg.contains("timed out") || lowerCaseMsg.contains("timeout")) {
					return true;
				}
			}
			// A throwable whose cause is itself would loop forever here, so the walk stops.
			if (t.getCause() == t) {
				break;
			}
			t = t.getCause();
		}
		return false;
	}

	/**
	 * Tolerates null or already closed connections and only logs close failures, so finally blocks
	 * can call it unconditionally.
	 */
	public static void closeOpManagerDBConnection(Connection conn) {
		try {
			if (conn == null || conn.isClosed()) {
				return;
			}
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
			AMLog.debug("PluginUtil.closeOpManagerDBConnection() | Exception while closing OpManager DB connection due to " + e.getMessage());
		}
	}

	/**
	 * Reads the first AUTH_KEY of the APM_PLUGIN row from the OPM database, decrypts it with the
	 * key from getEARKeyForAuthToken, and stores the result in RequestUtil.opm_authtoken, which
	 * the OPM JSON calls in this class rely on. It returns null when the token or key is missing,
	 * configuration can't be read, or SQL fails, leaving the cause in authTokenFetchFailureReason.
	 * A NullPointerException is rethrown, and FirstTimeSyncThread treats that as a decryption
	 * problem.
	 */
	public static String getPluginAuthTokenFromOpManagerDB() throws Exception {
		String authtoken = null;
		String earKey;
		String query = "select AUTH_KEY from PluginIntegration integ left join PluginAuthKey on integ.PLUGIN_ID=PluginAuthKey.PLUGIN_ID where PLUGIN_NAME like 'APM_PLUGIN'";
		ResultSet rs = null;
		Connection conn = null;
		// Cleared first so a reason from an earlier call is never reported for this one.
		authTokenFetchFailureReason = null;
		try {
			try {
				conn = createOpManagerDBConnection();
			} catch (SQLException e) {
				// SQLExceptions from connecting go to the outer handler, which classifies them by
				// SQLState; every other connect error is reported as a configuration problem.
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				authTokenFetchFailureReason = buildAuthTokenFailureReason(
						"Unable to read OpManager database configuration while retrieving AuthToken.",
						OPM_DB_CONFIG_ERROR,
						e.toString());
				AMLog.logApmPlugin("PluginUtil.getPluginAuthTokenFromOpManagerDB() | " + authTokenFetchFailureReason);
				return null;
			}
			rs = conn.createStatement().executeQuery(query);
			String encryptedAuthToken = null;
			if (rs.next()) {
				encryptedAuthToken = rs.getString("AUTH_KEY");
			}
			// A null or blank AUTH_KEY, including a left-join row with no key, is treated as a
			// token never generated.
			if (encryptedAuthToken != null && !encryptedAuthToken.trim().isEmpty()) {
				earKey = getEARKeyForAuthToken();
				// Returning here keeps the still-encrypted value out of RequestUtil.opm_authtoken.
				if (earKey == null) {
					authTokenFetchFailureReason = buildAuthTokenFailureReason(
							"EARKey to decrypt AuthToken is not available in Applications Manager database.",
							AUTHTOKEN_EARKEY_NOT_FOUND,
							null,
							"The key shared by OpManager to decrypt the AuthToken is not available. Restart OpManager so that the key is exchanged again.");
					AMLog.logApmPlugin("PluginUtil.getPluginAuthTokenFromOpManagerDB() | EARKey is null | Returning to avoid setting encrypted authtoken in cache");
					return null;
				}
				try {
					// The key string's bytes in the platform default charset serve as the AES key,
					// as in insertAuthTokenInDB, so both sides depend on the same charset.
					authtoken = AMEncryption.decrypt_AES_CBC_withKey(earKey.getBytes(), encryptedAuthToken);
				} catch (Exception e) {
					authTokenFetchFailureReason = buildAuthTokenFailureReason(
							"Problem with the database.",
							AUTHTOKEN_DECRYPTION_ERROR,
							e.toString(),
							"This APM Plugin instance is pointing to an old or different database.");
					// Rethrown after recording the reason; the outer catch keeps it because it
					// only fills a reason in when none is set.
					throw e;
				}
				RequestUtil.opm_authtoken = authtoken;
				AMLog.logApmPlugin("PluginUtil.getPluginAuthTokenFromOpManagerDB() | Successfully fetched Authtoken from OpManagerDB");
			} else {
				authTokenFetchFailureReason = buildAuthTokenFailureReason(
						"AuthToken for APM Plugin is not available in OpManager database.",
						AUTHTOKEN_NOT_FOUND_IN_OPM_DB,
						null,
						"Kindly check whether the AuthToken is generated for the Applications Manager plugin in OpManager.");
				AMLog.logApmPlugin("PluginUtil.getPluginAuthTokenFromOpManagerDB() | No AuthToken found for APM_PLUGIN in OpManagerDB");
			}
		} catch (SQLException e) {
			e.printStackTrace();
			authTokenFetchFailureReason = getAuthTokenSQLFailureReason(e);
			AMLog.logApmPlugin("PluginUtil : SQLException occurred while fetching Authtoken from OpManagerDB \n" + authTokenFetchFailureReason);
		} catch (Exception e) {
			e.printStackTrace();
			if (authTokenFetchFailureReason == null) {
				authTokenFetchFailureReason = buildAuthTokenFailureReason(
						"Exception occurred while retrieving AuthToken from OpManager database.",
						AUTHTOKEN_FETCH_ERROR,
						e.toString());
			}
			// Only a NullPointerException reaches the caller; every other exception ends in a null
			// return.
			if(e instanceof NullPointerException){
				throw e;
			} else{
				AMLog.logApmPlugin("PluginUtil : Exception occurred while fetching Authtoken from OpManagerDB \nException message: "+e.getMessage());
			}
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			closeOpManagerDBConnection(conn);
		}
		return authtoken;
	}

	/*
		SELECT PROPVAL FROM SYSTEMSETTINGS WHERE PROPNAME = 'enableHSTS'

		Returns true if HSTS is enabled in OpManager 
		else returns false.
	 */
	public static boolean getOPMPluginHSTSStatus() {
		// True only when the first enableHSTS PROPVAL equals "true" ignoring case; a missing row,
		// a null connection from getOpManagerDBConnection, or any query error yields false.
		boolean hstsStatus = false;
		String query = "Select PROPVAL from SystemSettings where PROPNAME = 'enableHSTS';";
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = getOpManagerDBConnection();
			rs = conn.createStatement().executeQuery(query);
			if (rs.next()) {
				String propVal = rs.getString("PROPVAL");
				hstsStatus = "true".equalsIgnoreCase(propVal);
				AMLog.logApmPlugin("PluginUtil.getOPMPluginHSTSStatus() | Successfully fetched HSTS status from OpManagerDB :" + rs.getString("PROPVAL") + ", PROPVAL - " + hstsStatus);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logApmPlugin("PluginUtil : Exception occurred while fetching Authtoken from OpManagerDB \nException message: "+e.getMessage());
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			closeOpManagerDBConnection(conn);
		}
		return hstsStatus;
	}

	/**
	 * 
	 * @param earKey
	 * @throws Exception 
	 */
	public static boolean generateAndInsertAPMPluginAuthToken(String earKey) throws Exception {
		// Generates a fresh APMPLUGIN token and stores it encrypted; false when storing fails,
		// including when earKey is null.
		String authtoken = generatePluginAuthToken("APMPLUGIN");
		boolean isInserted = insertAuthTokenInDB("APMPLUGIN", authtoken, earKey);
		return isInserted;
	}

	/**
	 * 
	 * @param type authtoken type - actionagent
	 * @param authtoken authtoken value to insert in DB
	 * @param earKey key to encrypt authtoken
	 */
	public static boolean insertAuthTokenInDB(String type, String authtoken, String earKey){
		// Encrypts the token with earKey and inserts a (type, encrypted token) row into
		// AM_PLUGIN_AUTHKEY. No check for an existing row of the same type is made, and any
		// exception, such as a null earKey or a failed insert, is printed and reported as false.
		boolean isInserted = false;
		String insertQuery = "insert into AM_PLUGIN_AUTHKEY values (?, ?)";
		PreparedStatement ps = null;
		try {
			String encryptedAuthToken = AMEncryption.encrypt_AES_CBC_withKey(earKey.getBytes(), authtoken);
			ps = AMConnectionPool.getPreparedStatement(insertQuery);
			ps.setString(1, type);
			ps.setString(2, encryptedAuthToken);
			AMConnectionPool.executeUpdateStmt(ps);
			isInserted = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
		return isInserted;
	}

	/**
	 * 
	 * @param type - APMPLUGIN or actionagent
	 * @return authtoken encrypted
	 */
	public static String getAuthTokenFromDB(String type){
		// Returns the stored value still encrypted, from the first matching row, or null when
		// there is no row or the query fails.
		String authtoken = null;
		PreparedStatement ps = null;
		String checkAuthKey = "SELECT AUTHTOKEN FROM AM_PLUGIN_AUTHKEY WHERE TYPE = ?";
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(checkAuthKey);
			ps.setString(1, type);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				authtoken = rs.getString("AUTHTOKEN");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("PluginUtil.getAuthTokenFromDB() | Exception while getting AUTHTOKEN for the type "+type+" due to "+e.getMessage());
		} finally{
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return authtoken;
	}

	/**
	 * 
	 * @return decrypted authtoken for APM Plugin
	 */
	public static String getPluginAuthTokenFromDB() {
		// Reverse of insertAuthTokenInDB: reads the APMPLUGIN token, decrypts it with the same
		// key, and yields null if either value is missing or decryption fails.
		String authtoken = getAuthTokenFromDB("APMPLUGIN"), earKey = getEARKeyForAuthToken();
		try {
			if(authtoken == null || earKey == null){
				return null;
			}
			authtoken = AMEncryption.decrypt_AES_CBC_withKey(earKey.getBytes(), authtoken);
		} catch (Exception e) {
			e.printStackTrace();
			authtoken = null;
		}
		return authtoken;
	}

	/**
	 * @return EARKEY to encrypt and decrypt the authkey
	 */
	public static String getEARKeyForAuthToken(){
		// Reads the decoded VALUESTRING of DBPOLL row PLUGIN_AUTHTOKEN_EARKEY, or null when the
		// row is absent or the query fails; token encryption and decryption both depend on it.
		String earKey = null;
		try {
			ArrayList<ArrayList> earKeyRow = DBUtil.getRows("SELECT "+DBQueryUtil.decodeToString("VALUESTRING")+" AS EARKEY FROM DBPOLL WHERE KEYSTRING = 'PLUGIN_AUTHTOKEN_EARKEY'");
			if(earKeyRow.size() > 0){
				earKey = (String) earKeyRow.get(0).get(0);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return earKey;
	}

	/**
	 * 
	 * @param type authtoken for APMPLUGIN or actionagent
	 * @return Authtoken
	 * @throws Exception
	 */
	public static String generatePluginAuthToken(String type) throws Exception {
		return generatePluginAuthToken(type, null, false);
	}

	/**
	 * 
	 * @param type authtoken for APMPLUGIN or actionagent
	 * @param authtokenInDB authtoken from database
	 * @param isRegenerate if it is true, regenerate authtoken
	 * @return authtoken
	 * @throws Exception
	 */
	public static String generatePluginAuthToken(String type, String authtokenInDB, boolean isRegenerate) throws Exception {
		// Keeps authtokenInDB unless it is null or regeneration is requested; otherwise derives a
		// token from the SHA-256 digest of a random 15-character value.
		String authtoken = authtokenInDB;
		if (!isRegenerate && authtoken != null) {
			AMLog.logApmPlugin("Authtoken is already available");
		} else {
			// Generate a new authtoken from a random key
			String encodeKey = AMSecurityUtil.getAlphaNumericValue(15);
			String encoding = "ISO-8859-1";
			try {
				MessageDigest md = MessageDigest.getInstance("SHA-256");
				byte[] encodeKeyByte = encodeKey.getBytes(encoding);
				if (!encodeKey.equals("0")) {
					md.update(encodeKeyByte);
				}
				byte[] cipher = md.digest();
				char[] hex = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
						'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
			't', 'u', 'v' };
				// Two characters for each of the first 16 of the 32 digest bytes give a
				// 32-character token.
				char[] toReturn = new char[32];
				for (int i = 0; i < 16; i++) {
					// The low nibble indexes the table directly (0–15); the high index is the
					// upper nibble shifted right by three, an even value 0–30, so it stays inside
					// the 32 entries. Byte 0xA7 gives hex[20]='k' then hex[7]='7', i.e. "k7".
					int low = cipher[i] & 0x0F;
					int high = (cipher[i] & 0xF0) >> 3;
					toReturn[i * 2] = hex[high];
					toReturn[i * 2 + 1] = hex[low];
				}

				authtoken = new String(toReturn);
			} catch (NoSuchAlgorithmException e) {
				// On either exception the token stays as passed in, so a requested regeneration
				// returns null or the old token.
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return authtoken;
	}

	/**
	 * Perform FirstTimeSync Operation
	 */
	public void firstTimeSync() {
		// An instance method because FirstTimeSyncThread is an inner class needing an enclosing
		// PluginUtil. The thread runs on its own, so plugin_build is written and the completion
		// message logged without waiting for the sync.
		try {
			if (PluginUtil.isPlugin() == false) {
				return;
			}
			AMLog.logLicenseRegisterInfo("PrintMessage.java -> Initiating FirstTimeSync" + " .\n\t To see more logs related to Initial Syncing , please check the syncout.txt file under '<AppManager_Home>/logs/APMPlugin' folder ");
			new FirstTimeSyncThread().start();
			DBUtil.insertOrUpdateGlobalConfigValue("plugin_build", AppManagerUtil.getAPMBuildNumber());
			AMLog.logLicenseRegisterInfo("PrintMessage.java -> FirstTimeSync process successfully completed ");
		} catch (Exception ex) {
			AMLog.logLicenseRegisterErr("PluginUtil.firstTimeSync() -> Exception : ", ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Loads the auth token if needed, queries the OPM element-based license API, and updates
	 * isOPMPlusElBasedLic and isOPMPlus from whichever fields are present. On any failure the
	 * flag's previous value is returned.
	 */
	private static boolean isOPMPlusElementBasedLicense() {
		try {
			if (RequestUtil.opm_authtoken == null) {
				getPluginAuthTokenFromOpManagerDB();//authtoken will be set to RequestUtil by default
			}
			JSONObject response = RequestUtil.getJSONResponse(OPM_URI+EL_BASED_LICENSE_API, pluginHost);
			AMLog.logApmPlugin("SAMBUNDLE: elBasedLicenseAPI response:"+response);
			if (response != null) {
				if (response.isNull("isElementBasedLicense") == false) {
					AMLog.logApmPlugin("SAMBUNDLE: elBasedLicenseAPI: isElementBasedLicense -" + response.getString("isElementBasedLicense"));
					String elBasedLic = response.getString("isElementBasedLicense");
					// Only the exact string "true" sets the flag; any other non-null value clears
					// it.
					isOPMPlusElBasedLic = "true".equals(elBasedLic) ? true : false;
				}

				if (response.has("isOPMPLUS") && response.isNull("isOPMPLUS") == false) {
					AMLog.logApmPlugin("SAMBUNDLE: elBasedLicenseAPI: isOPMPLUS - " + response.getBoolean("isOPMPLUS"));
					isOPMPlus = response.getBoolean("isOPMPLUS");
				}

				// For a host that is not OPM Plus the v2 SAM license model is switched on once:
				// the v2 flag guards the block, so the conversion flag and the encrypted v1 expiry
				// date (today, as "MMMM d, yyyy") are written only the first time.
				if (isOPMPlus == false) {
					if (DBUtil.getGlobalConfigValueAsBooleanFromDB("opmplus.sam.license.model.v2") == false) {
						DBUtil.insertOrUpdateGlobalConfigValue("opmplus.sam.license.model.v2", "true");
						DBUtil.insertOrUpdateGlobalConfigValue("opmplus.sam.license.model.v2.conversion.allowed", "true");
						DBUtil.insertOrUpdateGlobalConfigValue("opmplus.sam.license.model.v1.expirydate", AMEncryption.encrypt(FormatUtil.millisecondsToDate(System.currentTimeMillis(), "MMMM d, yyyy")));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logApmPlugin("PluginUtil.isOPMPlusElementBasedLicense() | Exception while trying to find out if the edition is OPM Plus due to " + e.getMessage());
		}
		return isOPMPlusElBasedLic;
	}

	public static Hashtable<String, Integer> getSAMBundleCountFromOPM() {

		// The cache is served when it has data, is younger than 300000 ms (five minutes), and the
		// current thread has not asked for a refresh via MyThreadLocal; otherwise a fetch is
		// attempted.
		if (!licenseCount.isEmpty() && (System.currentTimeMillis() - samBundleCacheUpdatedTime.get() < 300000 && !MyThreadLocal.getRefreshOPMPlusLicenseCount())) {
			AMLog.debug("PluginUtil.getSAMBundleCountFromOPM() | Returning from cache: " + licenseCount.toString());
			return licenseCount;
		}
		try {
			if (RequestUtil.opm_authtoken == null) {
				getPluginAuthTokenFromOpManagerDB();//authtoken will be set to RequestUtil by default
			}
			JSONObject response = RequestUtil.getJSONResponse(OPM_URI + OPMPLUS_LICENSE_COUNT_API, pluginHost);
			AMLog.debug("SAMBUNDLE: getSAMBundleCountFromOPM response:" + response);
			if (response != null) {
				if (response.isNull("MaxLicenseCount") == false) {
					int maxLicCount = -1;
					String maxCount = response.getString("MaxLicenseCount");
					// "unlimited" is stored as -1; any other value must parse as an integer, or
					// the catch skips the whole update.
					if ("unlimited".equals(maxCount) == false) {
						maxLicCount = Integer.parseInt(maxCount);
					}
					int usedElementsCount = response.getInt("UsedElementsCount");
					AMLog.debug("SAMBUNDLE: getSAMBundleCountFromOPM maxLicCount:" + maxLicCount + ", usedElementsCount:" + usedElementsCount);
					licenseCount.put("MaxLicenseCount", maxLicCount);
					licenseCount.put("UsedElementsCount", usedElementsCount);
					// The time is set only after a complete response, so a failed or partial fetch
					// keeps the old entries and retries on the next call; with an empty cache an
					// empty table comes back.
					samBundleCacheUpdatedTime.set(System.currentTimeMillis());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return licenseCount;
	}

	public static void updateSAMBundleCountInOPM(int usedCount) {
		try {
			if (RequestUtil.opm_authtoken == null) {
				getPluginAuthTokenFromOpManagerDB();//authtoken will be set to RequestUtil by default
			}
			// Posts the used count as form field Count; the response is only logged and the cached
			// counts are left unchanged.
			NVPair[] formElement = {new NVPair("Count", String.valueOf(usedCount))};
			JSONObject response = RequestUtil.getJSONResponse(OPM_URI + OPMPLUS_LICENSE_COUNT_UPDATE_API, pluginHost, formElement, RequestUtil.Method.POST);
			AMLog.debug("SAMBUNDLE: updateSAMBundleCountInOPM response:" + response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Entry 0 of getConsumedCountDetailsInSAMCategory: OPM's licensed count minus OPM's used
	 * count.
	 */
	public static int getAllowedCountForOPMPlus() {
		int allowedCount = 0;
		ArrayList<Integer> counts = getConsumedCountDetailsInSAMCategory(null);
		allowedCount = counts.get(0);
		return allowedCount;
	}

	/**
	 * @param samCategory - monitorprovider name
	 * @return  Array with count details
	 * allowedCount - allowedCount from OPM
	 * usedMaxCountInAPM - UsedCount for OPM Category (this is stored in DB)count from APM ( 5 - 3 = 2)
	 * usedCategoryCount - UsedCount from APM table
	 * maxLicCount - License count from OPM
	 * usedElementsCount - used count from OPM
	 */
	public static ArrayList<Integer> getConsumedCountDetailsInSAMCategory(String samCategory) {
		// List order: 0 allowed (OPM max minus used), 1 OPMPLUS_USED_COUNT from Constants, 2 the
		// category's "_MANAGED" count or the allowed count again when samCategory is null, 3 max,
		// 4 used. Max 100 and used 80 give entries 0, 3, 4 of 20, 100, 80. An unlimited license
		// stores max as -1, so used 5 gives -6. An exception, such as an empty cache, leaves only
		// the entries already added.
		ArrayList<Integer> counts = new ArrayList<>();
		Hashtable<String, Integer> samBundleCount = getSAMBundleCountFromOPM();
		int allowedCount = 0;
		try {
			int maxLicCount = samBundleCount.get("MaxLicenseCount");
			int usedElementsCount = samBundleCount.get("UsedElementsCount");
			allowedCount = maxLicCount - usedElementsCount;
			counts.add(allowedCount);
			ConcurrentHashMap<String, Integer> samUsedCount = Constants.getSAMCategoryCount(true);
			int usedMaxCountInAPM = samUsedCount.get(Constants.SAM_BUNDLE.OPMPLUS_USED_COUNT.toString());
			counts.add(usedMaxCountInAPM);
			if (samCategory != null) {
				counts.add(samUsedCount.get(samCategory+"_MANAGED"));
			} else {
				counts.add(allowedCount);
			}
			counts.add(maxLicCount);
			counts.add(usedElementsCount);
			AMLog.logLicenseRegisterInfo("[SAMBUNDLE] [getAllowedCountsForOPMPlusForCategory] - Count from OPM MaxLicenseCount: " + maxLicCount + " allowedCount:" + allowedCount + " usedMaxCount : " + usedMaxCountInAPM + " counts:" + counts + " for samCategory:" + samCategory);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return counts;
	}

	public static int getExtraMonitorCount() {
		Hashtable<String, Integer> samBundleCount = getSAMBundleCountFromOPM();
		// Stays -1 unless OPM reports more used elements than licensed; max 50 with used 58 gives
		// allowed -8, returned as 8.
		int extraCount = -1;
		try {
			int maxLicCount = samBundleCount.get("MaxLicenseCount");
			int usedElementsCount = samBundleCount.get("UsedElementsCount");
			int allowedCount = maxLicCount - usedElementsCount;
			if (allowedCount < 0) {
				extraCount = -allowedCount;
				AMLog.logLicenseRegisterInfo("Extra monitor count from OPM:"+extraCount);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return extraCount;
	}

	public static int getAllowedCountForOPMPlus(String monitorType) {
		String samCategory = Constants.getSAMCategoryForType(monitorType);
		return getAllowedCountForOPMPlusForSAMCategory(samCategory);
	}

	/**
	 * Prefers room left within the category (OPM Plus used count on this side minus the category
	 * count, e.g. 10 - 4 = 6), then room left on OPM, else -1. Nothing is caught here, so missing
	 * cache or category entries throw when unboxed.
	 */
	private static int getAllowedCountForOPMPlusForSAMCategory(String samCategory) {
		Hashtable<String, Integer> samBundleCount = getSAMBundleCountFromOPM();		
		int maxLicCount = samBundleCount.get("MaxLicenseCount");
		int usedCountFromOPM = samBundleCount.get("UsedElementsCount");
		ConcurrentHashMap<String, Integer> samUsedCount = Constants.getSAMCategoryCount();
		int usedMaxCount = samUsedCount.get(Constants.SAM_BUNDLE.OPMPLUS_USED_COUNT.toString());
		int categUsedCount = samUsedCount.get(samCategory);
		int maxallowedInCategory = usedMaxCount - categUsedCount;
		int allowedCountFromOPM = maxLicCount - usedCountFromOPM;
		AMLog.logLicenseRegisterInfo("[SAMBUNDLE]FreeEditionDetails - getNumberOfMonitorsPermitted(monitorType) - Count from OPM MaxLicenseCount: " + maxLicCount + "Computed allowed count - MaxAllowedCount: " + maxallowedInCategory + ", allowedCountFromOPM:" + allowedCountFromOPM);
		if (maxallowedInCategory > 0) {
			return maxallowedInCategory;
		} else if (allowedCountFromOPM > 0) {
			return allowedCountFromOPM;
		} else {
			return -1;
		}
	}

	public static boolean isallowedForOPMPlusForSAMCategory(String samCategory) {
		// Without element-based licensing every category passes; otherwise entry 1 minus entry 2,
		// or entry 0, must be positive.
		if (isOPMPlusElBasedLic()) {
			ArrayList<Integer> counts = getConsumedCountDetailsInSAMCategory(samCategory);
			int maxallowed = counts.get(0);
			int usedMaxCountInAPM = counts.get(1);
			int usedCategoryCount = counts.get(2);
			int remainingCategCount = usedMaxCountInAPM - usedCategoryCount;
			if (remainingCategCount > 0 || maxallowed > 0) {
				return true;
			}
			return false;
		} else {
			return true;
		}
	}

	public static boolean isallowedForOPMPlus(String monitorType) {
		return isallowedForOPMPlusForSAMCategory(Constants.getSAMCategoryForType(monitorType));
	}

	/**
	 * Runs the first-start sequence: find a reachable OPM host, ensure the auth token, request the
	 * initial sync, optionally discover and create a default action, then refresh license counts
	 * and start the UnifiedMO check. The early returns on token problems skip every later step,
	 * while a failed host probe still reaches the license refresh and UnifiedMO steps.
	 */
	class FirstTimeSyncThread extends Thread {

		@Override
		public void run() {

			AMLog.logApmPlugin("PluginUtil : FirstTimeSyncThread has been started");
			Properties props = new Properties();
			try {

				boolean sendReqToSyncUsers = false;
				int i = 0;
				String tempHost = pluginHost;
				while (i < 5) {
					if (i == 0) {
						tempHost = "localhost";
					} else if (i == 1) {
						tempHost = "127.0.0.1";
					} else {
						tempHost = pluginHost;
					}
					props = RequestUtil.getRequestResponse("/unauthenticatedservlets/com.adventnet.nms.servlets.ConnectionCheckServlet", tempHost);
					int rspCode = Integer.valueOf(props.getProperty("respCode", "400"));
					if (rspCode < 300) {
						if (props.getProperty("response", "failed").toLowerCase().contains("success")) {
							sendReqToSyncUsers = true;
							// The host that answered becomes the shared pluginHost, so every later
							// request in this class goes there.
							pluginHost = tempHost;
							AMLog.logApmPlugin("PluginUtil : Successfully got connection for user syncing using the Host:" + tempHost + "..!! ##########");
							break;
						} else {
							AMLog.logApmPlugin("PluginUtil : " + i + ": Failed to get connection for user syncing using Host:" + tempHost + ", Response code:" + props.getProperty("respCode") + ", Response:" + props.getProperty("response") + "..!! ##########");
						}
					} else {
						AMLog.logApmPlugin("PluginUtil : Unable to reach the host:" + tempHost + ", Response code:" + props.getProperty("respCode") + ", Response:"+props.getProperty("response"));
					}
					i++;
					Thread.sleep(5000);
				}

				// As a service no browser page is opened; errors go only to logs and the startup
				// details file.
				boolean isService = "true".equals(System.getProperty("am.server.service")) ? true
						: false;

				if (sendReqToSyncUsers) {

					if (RequestUtil.opm_authtoken == null) {
						// Without the exchanged key the stored token can't be decrypted, so no
						// sync is attempted.
						if(!isOPMEarKeyReceived){
							AMLog.logApmPlugin("PluginUtil : EARKEY to decrypt authtoken is not received yet. Hence not going to trigger initial sync process.\n"
									+ "This APM Plugin instance is now pointing to a fresh or a different database. Please contact OpManager support team using support@vendor.example");
							String errMsg = buildAuthTokenFailureReason(
									"Problem in exchanging secret key.",
									AUTHTOKEN_EARKEY_NOT_RECEIVED,
									null,
									"This APM Plugin instance is now pointing to a fresh or a different database. Please contact OpManager support team using support@vendor.example");
							AMErrorPage.updateAPMStartupDetailsFile(errMsg);
							return;
						}
						AMLog.logApmPlugin("PluginUtil : AuthToken of OPM is null, so initiating the process of fetching it from OpManager DB");
						try{
							getPluginAuthTokenFromOpManagerDB();
						} catch(NullPointerException pluginex){
							// The recorded failure reason is preferred; the generic decryption
							// message is used only when none was set.
							AMLog.logApmPlugin("PluginUtil : The EARKEY used to decrypt OPM's authtoken is wrong.\nThis APM Plugin instance is pointing to an old or different database");
							String failureReason = getAuthTokenFetchFailureReason();
							String errMsg = failureReason != null ? failureReason
									: buildAuthTokenFailureReason(
											"Problem with the database.",
											AUTHTOKEN_DECRYPTION_ERROR,
											null,
											"This APM Plugin instance is pointing to an old or different database. Please contact OpManager support team using support@vendor.example");
							AMLog.logApmPlugin("PluginUtil : "+errMsg);
							String startupDetailsMsg = removeExceptionDetails(errMsg);
							// The contact line is appended only if the message doesn't already
							// carry it, avoiding a repeat.
							if (!startupDetailsMsg.contains("support@vendor.example")) {
								startupDetailsMsg += "\nPlease contact OpManager support team using support@vendor.example";
							}
							AMErrorPage.updateAPMStartupDetailsFile(startupDetailsMsg);
							return;
						}
						if (RequestUtil.opm_authtoken == null) {
							AMLog.logApmPlugin("PluginUtil : Problem in fetching AuthToken of OPM. Hence not going to trigger initial sync process");
							String failureReason = getAuthTokenFetchFailureReason();
							// The hint depends on whether the recorded reason holds a
							// connection-class code, or is null.
							String clientErrMsg = isOpManagerDBConnectionFailure(failureReason)
									? "Hint: Applications Manager plugin might be facing an issue with connecting OpManager database. Please contact OpManager support team using support@vendor.example"
									: "Please contact OpManager support team using support@vendor.example";
							StringBuilder errMsg = new StringBuilder("Problem in fetching AuthToken from OpManager DB\n");
							if (failureReason != null) {
								errMsg.append(failureReason).append("\n\n");
							}
							errMsg.append(clientErrMsg);
							StartUtil.printStr("PluginUtil : " + errMsg);
							AMErrorPage.updateAPMStartupDetailsFile(removeExceptionDetails(errMsg.toString()));
							if (!isService) {
								// The client message is split at its first period into at most two
								// parts, shown as separate troubleshooting entries.
								AMErrorPage.openPage("Problem in fetching AuthToken from OpManager DB", 
										AMErrorPage.constructTroubleshootSection(Arrays.asList(clientErrMsg.split("\\.\\s*", 2))), "");
							}
							return;
						}
					}
					StringBuilder url = new StringBuilder("/AppManagerServlet").append("?action=initiateSync");
					// FirstStart stays true until a successful sync has set
					// PLUGIN_BVUSERSYNC_FIRST_START_ACKNOWLEDGED.
					url.append("&FirstStart=").append(!DBUtil.getGlobalConfigValueasBoolean("PLUGIN_BVUSERSYNC_FIRST_START_ACKNOWLEDGED"));
					AMLog.logApmPlugin("PluginUtil : Generated URL: FirstTimeSyncThread: " + url);

					// Waits up to 180000 ms (three minutes) for the sync request.
					props = RequestUtil.getRequestResult(url.toString(), pluginHost, 180000);

					String syncStatus = props.getProperty("SyncResult", "false");
					AMLog.logApmPlugin("After sync is complete with result :" + syncStatus);

					if ("false".equalsIgnoreCase(syncStatus) && props.containsKey("ErrorMessage")) {
						if (!isService) {
							AMErrorPage.openPage("Problem occurred while syncing data from OpManager", props.getProperty("ErrorMessage"), "");
						}
						AMLog.logApmPlugin("PluginUtil : Intiial sync ErrorMessage : " + props.getProperty("ErrorMessage").replace("<br>", "\n"));
					}
					// The acknowledgement is written once, on the first successful sync, while
					// OPM_FirstTime_Sync is overwritten on every run.
					if ("true".equalsIgnoreCase(syncStatus) && !DBUtil.hasGlobalConfigValue("PLUGIN_BVUSERSYNC_FIRST_START_ACKNOWLEDGED")) {
						DBUtil.insertOrUpdateGlobalConfigValue("PLUGIN_BVUSERSYNC_FIRST_START_ACKNOWLEDGED", "true");
					}
					DBUtil.insertOrUpdateGlobalConfigValue("OPM_FirstTime_Sync", syncStatus);

					// The key for OPM API keys comes in the sync response and is persisted only
					// when present; when absent the field becomes null.
					RequestUtil.decryptionKeyForOpmApikey = props.getProperty("EARKeyForAPIKey", null);
					boolean isdecryptionKeyReceived = RequestUtil.decryptionKeyForOpmApikey != null  ? true : false;
					if(isdecryptionKeyReceived) {
						RequestUtil.insertEARKeyInDBPoll();
					}
					AMLog.logApmPlugin("PluginUtil : Decryption key received from OpManager? " + isdecryptionKeyReceived);

					String usertype = FreeEditionDetails.getFreeEditionDetails().getUserType();
					Boolean isTrailUser = "T".equals(usertype) ? true : false;

					// Only on a Windows plugin machine, for trial users on the Professional edition
					// or on the first managed server.
					String osName = System.getProperty("os.name");
					boolean iswindows = osName.startsWith("Windows") || osName.startsWith("windows") ? true : false;

					// Discovery runs only for trial users ("T") on a Windows host that is the
					// professional edition or managed server index 1.
					if (iswindows && (EnterpriseUtil.isProfEdition() || (EnterpriseUtil.isManagedServer() && EnterpriseUtil.getManagedServerIndex() == 1)) && isTrailUser) {
						pluginDiscovery(isService);
					}

					try {
						// Created once, for trial users with a mail server configured;
						// PLUGIN_DEFAULTACTION_CREATED makes later starts skip it.
						if (isTrailUser && DBUtil.getGlobalConfigValueasBoolean("mailserverconfigured") && !DBUtil.getGlobalConfigValueasBoolean("PLUGIN_DEFAULTACTION_CREATED")) {
							// The action type is read by reflection from AMActionExecuter's static
							// EMAIL_ACTION field.
							int emailActionConstant = Class.forName("com.adventnet.appmanager.fault.AMActionExecuter").getDeclaredField("EMAIL_ACTION").getInt(null);
							ActionProfile.ProfileBuilder actionProfileBuilder = new ActionProfile.ProfileBuilder(DEFAULT_EMAIL_ACTION_NAME, emailActionConstant, ActionProfile.ProfileBuilder.OPERATION.CREATE);
							ActionProfile emailAction = actionProfileBuilder.build();
							String toMailId = UserUtil.getUserMailId("admin");
							String fromMailId = DBUtil.getGlobalConfigValue("GlobalEMailAddress");
							// Falls back to the global sender address when the admin user has no
							// mail id.
							toMailId = toMailId == null || "".equals(toMailId) ? fromMailId : toMailId;
							AMMailAction.insertIntoEmailActionTable(emailAction.getId(), fromMailId, toMailId);
							DBUtil.insertIntoGlobalConfig("PLUGIN_DEFAULTACTION_CREATED", "true");

							/*
							 * On the admin server, sync the default email action to all servers.
							 */
							if (EnterpriseUtil.isAdminServer()) {
								String subject = FormatUtil.getString("am.webclient.managermail.bsm.alertfrommessage.text", new String[] { OEMUtil.getOEMString("product.name") });
								String message = FormatUtil.getString("am.webclient.mail.default.message.text", new String[] { OEMUtil.getOEMString("product.name") });

								// On the admin server the same action is queued for all servers as
								// a post to the emailaction endpoint.
								HashMap<String, String> parameters = new HashMap<String, String>();
								parameters.put("adminAPIRequest", "true");
								parameters.put("actionid", "" + emailAction.getId());
								parameters.put("emailactionname", DEFAULT_EMAIL_ACTION_NAME);
								parameters.put("fromaddress", fromMailId);
								parameters.put("toaddress", toMailId);
								parameters.put("subject", subject);
								parameters.put("message", message);
								parameters.put("mailformat", "both");
								parameters.put("appendmessage", "true");

								MASSyncUtil.addTasktoSync(parameters, "/AppManager/xml/actions/emailaction", "all", "post", 8, 1);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.logApmPlugin("PluginUtil : Exception while creating default action due to " + e.getMessage());
					}
				} else {
					String errMsg = "Unable to make a successful connection with OpManager";
					List<String> list = new ArrayList<String>();
					list.add("Please verify if OpManager is up and running");
					list.add("Please check your proxy and other network configurations that might restrict Applications Manager"
							+ " plugin to reach OpManager");
					list.add("Please add OpManager URL with hostname (localhost or 127.0.0.1)"
							+ " i.e. https://localhost:8060 as URL Monitor in Applications Manager plugin which will help you to find the exact cause");
					String consoleErrorMessage = "Problem in fetching AuthToken from OpManager DB. ";
					StringBuilder startupDetails = new StringBuilder(errMsg).append("\nKindly check the following to find the cause:");
					// Each hint is numbered from 1 in both the console message and the startup
					// details text.
					for (int count = 0; count < list.size(); count++) {
						consoleErrorMessage += "\n" + (count + 1) + "." + list.get(count);
						startupDetails.append("\n").append(count + 1).append(". ").append(list.get(count));
					}
					AMErrorPage.updateAPMStartupDetailsFile(startupDetails.toString());
					if (!isService) {
						AMErrorPage.openPage("Failed to connect with OpManager", errMsg, AMErrorPage.constructTroubleshootSection(list));
					}
					AMLog.logApmPlugin("PluginUtil : " + consoleErrorMessage);
				}

				// This call also refreshes both license flags; category counts are refreshed only
				// under element-based licensing.
				if (isOPMPlusElementBasedLicense()) {
					Constants.refreshSAMCategoryCount();
				}

				// Initiating  UnifiedMO sync check task thread
				try{
					// The UnifiedMO handler is loaded by name and started as a Thread with
					// argument "syncCheck"; failure is only logged.
					Class unifiedMoHandler = Class.forName("com.calvodex.appmanager.plugin.unifiedmo.UnifiedMOHandler");
					Class[] type      = new Class[] { String.class };
		            Constructor cons  = unifiedMoHandler.getConstructor(type);
		            Object[] obj      = new Object[]{"syncCheck"};
		            Object newInstance = cons.newInstance(obj);
		            Thread t = (Thread) newInstance;
		            t.start();
				} catch(Exception e){
					e.printStackTrace();
					AMLog.logApmPlugin("PluginUtil : Exception while starting UnifiedMO sync check task thread | Error: "+e.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logApmPlugin("PluginUtil : Exception in FirstTimeSyncThread : " + e.getMessage());
			}
		}
	}

	/**
	 * Enabling resets the cache time to 0, so the age test fails and getSAMBundleCountFromOPM
	 * fetches fresh counts right away.
	 */
	public static void setOPMPlusElBasedLic(boolean isOPMPlusElBasedLic) {
		PluginUtil.isOPMPlusElBasedLic = isOPMPlusElBasedLic;
		if (isOPMPlusElBasedLic) {
			PluginUtil.samBundleCacheUpdatedTime.set(0);
			getSAMBundleCountFromOPM();
		}
	}

	/**
	 * Starts discovery in a background thread only on a fresh start or after an earlier "false"
	 * status, and only when no error log holds the WAF discovery-failure message. AUTODISCOVERY
	 * (default enable) is read before the thread starts, and the thread skips the request when it
	 * is disable.
	 */
	public static void pluginDiscovery(boolean issService) {

		Runnable runnable = new Runnable() {

			public void run() {

				try {
					if(!PluginUtil.pluginDiscoveryType.equalsIgnoreCase(PLUGIN_DISCOVERY_DISABLE) ) {
						StringBuilder url = new StringBuilder("/AppManagerServlet").append("?action=discoveryCall&FirstStart=true");
						// Waits up to 3600000 ms (one hour) for the discovery request.
						Properties props = RequestUtil.getRequestResult(url.toString(), pluginHost, 3600000);

						String discoveryStatus = props.getProperty("SyncResult", "false");
						AMLog.logDiscoveryInfo("Plugin Discovery is complete with result :" + discoveryStatus);

						if ("false".equalsIgnoreCase(discoveryStatus) && props.containsKey("ErrorMessage")) {
							TrackerErrorUtil.insertErrorLogDetails(props.getProperty("ErrorMessage"), "ADDM");
							if (!issService) {
								AMErrorPage.openPage("Problem occurred during auto-discovery", props.getProperty("ErrorMessage"), "");
							}
							StartUtil.printStr("PluginUtil : " + props.getProperty("ErrorMessage").replace("<br>", "\n"));
						}

						// The tracker record is inserted when none existed and updated only when
						// the status changed.
						if(discoveryStatusKeyFromMetrack == null) {
							TrackerUtil.insertMetrackDetails("OPMDiscoveryAPICall", discoveryStatus, "ADDM");
						}
						else if(!discoveryStatusKeyFromMetrack.equalsIgnoreCase(discoveryStatus)){
							TrackerUtil.insertOrUpdateMETrackDetails("OPMDiscoveryAPICall", discoveryStatus, "ADDM");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.logDiscoveryInfo("PluginUtil : Error in Discovery API call :: Error : " + e.getMessage() );
				}
			}
		};

		// The file is opened before the condition is checked, so a missing file skips discovery
		// even when the condition holds.
		try (FileInputStream fileInputStream = new FileInputStream(new File(Constants.AUTOMATICDISCOVERY_PROPERTIES_FILEPATH))){

			discoveryStatusKeyFromMetrack = TrackerUtil.getMetrackDetailsValue("OPMDiscoveryAPICall", "ADDM");

			if((NmsUtil.isFreshStart() || (discoveryStatusKeyFromMetrack != null && discoveryStatusKeyFromMetrack.equalsIgnoreCase("false"))) && ! TrackerErrorUtil.isErrorLogPresentinDB(PLUGINDISCOVERY_ERROR_MESSAGE_WAF, "ADDM")){

				Properties discProps = new Properties();
				discProps.load(fileInputStream);
				pluginDiscoveryType = discProps.getProperty("AUTODISCOVERY", PLUGIN_DISCOVERY_ENABLE);
				Thread thread = new Thread(runnable);
				thread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isOPMPlusElBasedLic() {
		return isOPMPlusElBasedLic;
	}

	public static boolean isOPMPlus() {
		return isOPMPlus;
	}

	/**
	 * Only the first Product with a non-empty Category decides: EnterpriseEdition or MSPEdition
	 * marks the license EE, and that must match isEnterpriseSetup. No such element, or any parse
	 * error, counts as compatible.
	 */
	public static boolean isEditionCompatibleLicense(String licFilePath) {
		try {
			DocumentBuilder builder = AMSecurityUtil.getDocumentBuilder(false, false, false, false);
			Document doc = builder.parse(new File(licFilePath));
			NodeList products = doc.getElementsByTagName("Product");
			for (int i = 0; i < products.getLength(); i++) {
				Element product = (Element) products.item(i);
				String category = product.getAttribute("Category");
				if (category == null || category.isEmpty()) {
					continue;
				}
				boolean licenseIsEE = "EnterpriseEdition".equalsIgnoreCase(category) || "MSPEdition".equalsIgnoreCase(category);
				boolean setupIsEE = isEnterpriseSetup();
				if (licenseIsEE != setupIsEE) {
					StartUtil.printStr("PluginUtil.isEditionCompatibleLicense() : Edition mismatch detected! License Category=" + category + ", setupIsEE=" + setupIsEE);
					return false;
				}
				return true;
			}
			return true;
		} catch (Exception e) {
			StartUtil.printStr("PluginUtil.isEditionCompatibleLicense() : Exception while parsing license file : " + e.getMessage());
			return true;
		}
	}

	/**
	 * Reads ServerType from install.txt in the conf folder beside the parent of user.dir; a
	 * trimmed value equal to ADMIN_SERVER or MANAGED_SERVER means enterprise. If that file is
	 * missing, unreadable or lacks ServerType, am.server.type in AMServer.properties decides; if
	 * that also fails, any non-professional edition counts as enterprise.
	 */
	private static boolean isEnterpriseSetup() {
		String confDir = System.getProperty("user.dir") + fs + ".." + fs + "conf" + fs;
		java.io.File installFile = new java.io.File(confDir + "install.txt");
		if (installFile.exists()) {
			try (FileInputStream fis = new FileInputStream(installFile)) {
				Properties props = new Properties();
				props.load(fis);
				String type = props.getProperty("ServerType");
				if (type != null) {
					return EnterpriseUtil.ADMIN_SERVER.equals(type.trim())
							|| EnterpriseUtil.MANAGED_SERVER.equals(type.trim());
				}
			} catch (Exception e) {
				StartUtil.printStr("PluginUtil.isEnterpriseSetup() : Could not read install.txt, falling back to AMServer.properties : " + e.getMessage());
			}
		}
		/* Fall back - read am.server.type from AMServer.properties */
		try (FileInputStream fis = new FileInputStream(confDir + "AMServer.properties")) {
			Properties props = new Properties();
			props.load(fis);
			String type = props.getProperty("am.server.type");
			return EnterpriseUtil.ADMIN_SERVER.equals(type) || EnterpriseUtil.MANAGED_SERVER.equals(type);
		} catch (Exception e) {
			StartUtil.printStr("PluginUtil.isEnterpriseSetup() : Could not read AMServer.properties, falling back to EnterpriseUtil.isProfEdition() : " + e.getMessage());
			/* Last resort - use current edition state */
			return !EnterpriseUtil.isProfEdition();
		}
	}
}
