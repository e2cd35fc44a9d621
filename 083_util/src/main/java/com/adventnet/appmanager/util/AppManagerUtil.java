/*
 * Static helpers that read and write monitoring configuration and metadata through the pooled
 * database connection, plus a few file, language and process utilities. Most database methods
 * follow one pattern: build the SQL, bind parameters, read the first row or loop over all rows,
 * print any exception and return a default, then close the result set and statement in finally.
 * Several static fields act as process-wide caches. A loader or lookup method copies a global
 * configuration value into a field, and a getter reads it back, so each getter returns its
 * built-in default until the matching loader has succeeded. Language changes update the in-memory
 * per-user map, the thread's language, each user's state file and the server properties file.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.i18n.AdventNetResourceBundle;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.KeyGenerator;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;

/**
 * All members are static, so the cached fields below are shared by every caller in the JVM.
 */
public class AppManagerUtil {
	// For EC2
	public static final String EC2PK_INSTANCEID = "instanceId";
	public static final String EC2PK_NAMETAG = "nameTag";
	/**
	 * Shell commands whose output can be checked with isKubernetesCommandLineUtilityInstalled;
	 * each is passed as one string to the platform shell.
	 */
	public static final String AMAZON_EKS_AWS_VERSION_COMMAND = "aws --version";
	public static final String KUBECTL_VERSION_COMMAND = "kubectl version --short --client";
	/**
	 * Format template: the %s placeholder takes a table name through String.format, and the two ?
	 * markers are bound later as resource id and collection time, in that order.
	 */
	public static final String SERVICEMAP_QUERY = "SELECT * FROM %s where RESOURCEID=? AND COLLECTIONTIME=?";
	public static final String AZURE_AKS_AZ_VERSION_COMMAND = "az version";
	/**
	 * getec2InstancePK overwrites this on each call from global configuration; the initial value
	 * is what comes back when no row exists or the query fails.
	 */
	private static String ec2InstancePK = "instanceId";
	/**
	 * Holds the last merge setting read by isMergeInstanceEnabled and keeps its previous value if
	 * a read fails.
	 */
	private static boolean isEC2MergeEnabled = false;
	/**
	 * Once isArgsTablePurged sets this to true, nothing in this class resets it to false.
	 */
	private static boolean isArgsTablePurged = false;
	/**
	 * Kept as text and parsed on each getWebclientDisplayLength call; the empty default fails to
	 * parse, so callers get their own fallback until a value is loaded.
	 */
	private static String webclient_displayname_length = "";
	/**
	 * Default of 500 holds until setWebServicesOperationTime parses a configured value; a missing
	 * or non-numeric value leaves it unchanged.
	 */
	public static int webServicesOperationTime = 500;
	/**
	 * Default of 3 holds until setPingPackToSendInStartUp parses a configured value.
	 */
	public static int pingPackToSend = 3;
	/**
	 * Set by initializeResourceBundle; getString triggers that load lazily while this is still
	 * null.
	 */
	private static PropertyResourceBundle aboutProps = null;
	
	/*
	 * To get other details(instanceid/region) of the given instance.
	 */
	public static HashMap<String, String> getInstanceRegionMap(String instanceResId, String typeId, HashMap<String, String> instanceRegionMap) {
		// Fills the caller's map in place and returns that same map, so entries under other keys
		// survive, and REGION and INSTANCEID are written only when a row is found.
		ResultSet instanceRs = null;
		PreparedStatement ps = null;
		try {
			// The per-type argument table name is concatenated into the SQL, e.g. typeId 42 gives
			// AM_ARGS_42; only the resource id is bound as a parameter.
			String argstable = "AM_ARGS_" + typeId;
			String instanceRegionQry = new StringBuilder("select ").append(argstable).append(".REGION,").append(argstable).append(".INSTANCEID").append(" from ").append(argstable).append(" join AM_ManagedObject on AM_ManagedObject.RESOURCEID=").append(argstable).append(".RESOURCEID and AM_ManagedObject.RESOURCEID=?").toString();
			// On PostgreSQL the two selected columns are double-quoted, which makes them
			// case-sensitive identifiers; the join and the resource id condition match the default
			// query.
			if (isPGSQL()) {
				instanceRegionQry = new StringBuilder("select ").append(argstable).append(".\"REGION\",").append(argstable).append(".\"INSTANCEID\"").append(" from ").append(argstable).append(" join AM_ManagedObject on AM_ManagedObject.RESOURCEID=").append(argstable).append(".RESOURCEID and AM_ManagedObject.RESOURCEID=?").toString();
			}
			ps = AMConnectionPool.getPreparedStatement(instanceRegionQry);
			ps.setString(1, instanceResId);
			instanceRs = AMConnectionPool.executeQuery(ps);
			// Only the first matching row is used.
			if (instanceRs.next()) {
				instanceRegionMap.put("REGION", instanceRs.getString("REGION"));
				instanceRegionMap.put("INSTANCEID", instanceRs.getString("INSTANCEID"));
			}
		} catch (Exception e) {
			// Errors are printed and swallowed, so the caller receives the map without the two
			// entries.
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(instanceRs, ps);
		}
		return instanceRegionMap;
	}

	/**
	 * Returns a SQL fragment ending in a space for a caller's WHERE clause. In name-tag mode the
	 * resource id is looked up in the argument table, giving e.g.
	 * "AM_ManagedObject.RESOURCEID=1234 ", or "=NULL " when no row matches or the lookup fails.
	 * Otherwise the value is matched against the resource name, with each single quote doubled, so
	 * a'b becomes 'a''b'.
	 */
	public static String getResIdConditionForEC2Instance(String ec2InstanceTypeId, String instanceId) {
		StringBuilder condition = new StringBuilder();
		// am.amazonEC2PrimaryKey is configurable in the global configuration. Default value is instanceId.
		if (getec2InstancePK().equals("nameTag")) {
			// The mode is re-read from the database through getec2InstancePK on every call, so a
			// configuration change takes effect without a restart.
			condition.append("AM_ManagedObject.RESOURCEID=");
			ResultSet instanceIdRs = null;
			PreparedStatement ps = null;
			try {
				ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ARGS_" + ec2InstanceTypeId + " where INSTANCEID=?");
				ps.setString(1, instanceId);
				instanceIdRs = AMConnectionPool.executeQuery(ps);
				if (instanceIdRs.next()) {
					condition.append(instanceIdRs.getLong("RESOURCEID"));
				} else {
					// Comparing with NULL is never true, so the caller's query selects no rows
					// instead of failing.
					condition.append("NULL");
				}
			} catch (Exception e) {
				e.printStackTrace();
				condition.append("NULL");
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(instanceIdRs, ps);
			}
		} else {
			// Doubling quotes keeps the value inside one SQL string literal; a null id is appended
			// as the text null inside the quotes.
			String resourceName = instanceId == null ? null : instanceId.replace("'", "''");
			condition.append("AM_ManagedObject.RESOURCENAME='" + resourceName + "'");
		}
		return condition.append(" ").toString();
	}

	public static boolean isPGSQL() {
		// Reads the am.dbserver.type system property on every call; the property must be set,
		// because equals is called on its value.
		return System.getProperty("am.dbserver.type").equals("pgsql");
	}

	/**
	 * Returns an empty string when no row matches or the query fails, and the column value,
	 * possibly null, when a row is found.
	 */
	public static String getInstanceId(String ec2InstanceTypeId, String instanceResId) {
		String instanceId = "";
		ResultSet instanceIdRs = null;
		PreparedStatement ps = null;
		try {
			String query = "SELECT INSTANCEID FROM AM_ARGS_" + ec2InstanceTypeId + " where RESOURCEID=?";
			if (isPGSQL()) {
				query = "SELECT \"INSTANCEID\" FROM AM_ARGS_" + ec2InstanceTypeId + " where RESOURCEID=?";
			}
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, instanceResId);
			instanceIdRs = AMConnectionPool.executeQuery(ps);
			if (instanceIdRs.next()) {
				instanceId = instanceIdRs.getString("INSTANCEID");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(instanceIdRs, ps);
		}
		return instanceId;
	}

	/**
	 * Re-reads the configured key on each call and stores it in the static field. With several
	 * matching rows the last one wins; with none, or on error, the previously cached value is
	 * returned.
	 */
	public static String getec2InstancePK() {
		ResultSet rs = null;
		try {
			String query = "select VALUE from AM_GLOBALCONFIG where NAME='am.amazonEC2PrimaryKey'";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				ec2InstancePK = rs.getString("VALUE");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return ec2InstancePK;
	}

	/*
	 * Function to check whether merging of Amazon EC2 instances is enabled.
	 */
	public static boolean isMergeInstanceEnabled() {
		// On error or when no row exists, the last cached value is returned, initially false.
		ResultSet rs = null;
		try {
			String query = "select VALUE from AM_GLOBALCONFIG where NAME='am.amazonEC2.mergeEnabled'";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				// Boolean.parseBoolean gives true only for a case-insensitive "true"; any other
				// text, including null, gives false.
				isEC2MergeEnabled = Boolean.parseBoolean(rs.getString("VALUE"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return isEC2MergeEnabled;
	}

	/**
	 * The presence of the configuration row alone sets the flag; its VALUE column is not
	 * consulted.
	 */
	public static boolean isArgsTablePurged() {
		ResultSet rs = null;
		try {
			String query = "select VALUE from AM_GLOBALCONFIG where NAME='am.clean.amazonargstables'";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				isArgsTablePurged = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return isArgsTablePurged;
	}

	/**
	 * Copies the raw configured text into the static field; a failure is only logged and leaves
	 * the earlier value in place.
	 */
	public static void setWebclientDisplayLengthInStartUp() {
		try {
			webclient_displayname_length = DBUtil.getGlobalConfigValue("am.webclient.displaynamelength");
		} catch (Exception e) {
			AMLog.debug("AppManagerUtil.setWebclientDisplayLengthInStartUp : " + e.getMessage() + " webclient_displayname_length : " + webclient_displayname_length);
		}
	}

	public static void setWebclientDisplayLength(String displaynameLength) {
		webclient_displayname_length = displaynameLength;
	}

	/**
	 * Returns the configured length when it parses as an int, otherwise the caller's givenLength.
	 * For example, a stored "40" gives 40 whatever is passed, while an empty or "abc" value with
	 * givenLength 25 gives 25.
	 */
	public static int getWebclientDisplayLength(int givenLength) {
		try {
			givenLength = Integer.parseInt(webclient_displayname_length);
		} catch (Exception e) {
		}
		return givenLength;
	}

	public static void setWebServicesOperationTime() {
		try {
			// Integer.parseInt throws on null or non-numeric text; that exception is caught, so
			// the previous value stays.
			webServicesOperationTime = Integer.parseInt(DBUtil.getGlobalConfigValue("am.webservices.operationtime"));
		} catch (Exception e) {
			AMLog.debug("AppManagerUtil.webServicesOperationTime : " + e.getMessage() + " webServicesOperationTime : " + webServicesOperationTime);
		}
	}

	public static void setPingPackToSendInStartUp() {
		try {
			// The same fallback applies here: a missing or non-numeric setting is logged and the
			// count keeps its earlier value.
			pingPackToSend = Integer.parseInt(DBUtil.getGlobalConfigValue("am.ping.packtosend"));
			AMLog.debug("AppManagerUtil.setPingPackToSendInStartUp pingPackToSend : " + pingPackToSend);
		} catch (Exception e) {
			AMLog.debug("AppManagerUtil.setPingPackToSendInStartUp : " + e.getMessage() + " pingPackToSend : " + pingPackToSend);
		}
	}

	/**
	 * Groups resource ids by type. Each type string maps to an ArrayList of id strings in
	 * result-set order, types with no rows are absent from the map, and null or empty input
	 * returns an empty map.
	 */
	public static HashMap getResourceIdsForMoTypes(String parentResourceType, String[] moTypes) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		HashMap toreturn = new HashMap();
		try {
			if (moTypes == null || moTypes.length == 0) {
				return toreturn;
			}
			List<String> typesToBind = new ArrayList<String>();
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append("SELECT TYPE,RESOURCEID FROM AM_ManagedObject WHERE TYPE IN (");
			// SCALAR entries get no placeholder and no binding, so placeholders and bound values
			// stay aligned; e.g. {A, SCALAR, B} builds IN (?,?) bound to A, then B.
			for (int i = 0; i < moTypes.length; i++) {
				if (moTypes[i].equals("SCALAR")) {}
				else {
					queryBuilder.append("?").append(",");
					typesToBind.add(moTypes[i]);
				}
			}
			// Removes the comma after the last placeholder before the list is closed.
			queryBuilder.deleteCharAt(queryBuilder.length() - 1);
			queryBuilder.append(")");
			ps = AMConnectionPool.getPreparedStatement(queryBuilder.toString());
			for (int i = 0; i < typesToBind.size(); i++) {
				ps.setString(i + 1, typesToBind.get(i));
			}
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				String type = rs.getString(1);
				String id = rs.getString(2);
				// Lists are created on the first id seen for a type and appended to afterwards.
				ArrayList al = (ArrayList)toreturn.get(type);
				if (al == null) {
					al = new ArrayList();
					toreturn.put(type, al);
				}
				al.add(id);
			}
		} catch (Exception set) {
			set.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toreturn;
	}

	/**
	 * this method inserts or update the current timestamp for the given key (e.g. LastLoginAccessed/TwoFactorAuthentication/NewMonitorAddSucceed) in METRACK table
	 * @param key
	 */
	public static void insertTimeforMetrack(String key) {
		try {
			Date date = new Date(System.currentTimeMillis());
			// A new formatter is created per call because SimpleDateFormat is not thread-safe to
			// share.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			// Only LastLoginAccessed and NewMonitorAddSucceed use the day-month-year
			// hours:minutes:seconds pattern in GMT; every other key stores Date.toString(), which
			// uses the JVM default time zone.
			String timestamp = (!"LastLoginAccessed".equals(key)) && (!"NewMonitorAddSucceed".equals(key)) ? String.valueOf(date) : sdf.format(date).toString();
			insertOrUpdateDataforMetrack(key, timestamp);
		} catch (Exception ex) {
			AMLog.logTrackerInfo("AppManagerUtil :: insertTimeforMetrack() :: Exception occured while inserting timestamp for " + key + " key in METRACK table. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Inserts when the key is absent. An existing key is overwritten only for LastLoginAccessed
	 * and TwoFactorAuthentication, so keys such as NewMonitorAddSucceed keep their first recorded
	 * value.
	 */
	public static void insertOrUpdateDataforMetrack(String key, String value) {
		PreparedStatement ps = null;
		// The existence check runs as a separate query with its own statement before the write.
		boolean isKeyPresent = isKeyPresentinMetrack(key);
		try {
			if (!isKeyPresent) {
				// This positional insert relies on METRACK having exactly a name column followed
				// by a value column.
				ps = AMConnectionPool.getPreparedStatement("INSERT INTO METRACK VALUES (?,?)");
				ps.setString(1, key);
				ps.setString(2, value);
				AMConnectionPool.executeUpdateStmt(ps);
			} else if ((isKeyPresent) && (("LastLoginAccessed".equals(key)) || ("TwoFactorAuthentication".equals(key)))) {
				ps = AMConnectionPool.getPreparedStatement("UPDATE METRACK SET VALUE=? WHERE NAME=?");
				ps.setString(1, value);
				ps.setString(2, key);
				AMConnectionPool.executeUpdateStmt(ps);
			}
		} catch (Exception ex) {
			AMLog.logTrackerInfo("AppManagerUtil :: insertOrUpdateDataforMetrack() :: Exception occured while insert or update value for " + key + "  key in METRACK table. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Returns true when at least one row has the name; a query error gives false, which makes
	 * insertOrUpdateDataforMetrack try an insert.
	 */
	public static boolean isKeyPresentinMetrack(String key) {
		boolean retVal = false;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select VALUE from METRACK where NAME=?");
			ps.setString(1, key);
			rs = AMConnectionPool.executeQuery(ps);
			retVal = rs.next();
		} catch (Exception e) {
			AMLog.logTrackerInfo("AppManagerUtil :: isKeyPresentinMetrack() :: Exception occured while checking whether " + key + " key is present in METRACK table. Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return retVal;
	}

	/**
	 * Function to load the Diagnostic Configuration file
	 * @return A properties object
	 */
	public static Properties loadDiagnosticConfigFile() {
		// Returns an empty Properties object when the file is missing or unreadable, so callers
		// cannot tell that case from an empty file.
		BufferedInputStream bin = null;
		Properties allConfigs = new Properties();
		try {
			bin = new BufferedInputStream(new FileInputStream(NmsUtil.AIM_ROOT + "/conf/diagnosticconfig.properties"));
			allConfigs.load(bin);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (bin != null) {
				try {
					bin.close();
					bin = null;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return allConfigs;
	}

	/**
	 * Returns every name in the diagnostic configuration table, in database order; names read
	 * before a failure are kept.
	 */
	public static ArrayList<String> getDiagnosticNames() {
		ResultSet rs = null;
		ArrayList<String> alreadyInsertedDiags = new ArrayList<String>();
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT DIAGONISTICNAME FROM AM_DIAGNOSTIC_CONF");
			while (rs.next()) {
				alreadyInsertedDiags.add(rs.getString(1));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return alreadyInsertedDiags;
	}

	public static String getResourceNameandType(String resourceId, String delimiter) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		String toreturn = "";
		try {
			// Only the text before the first underscore is used as the id, and only when the
			// underscore is not the first character; e.g. 10001_cpu becomes 10001, while _x stays
			// whole.
			if (resourceId.indexOf("_") > 0) {
				resourceId = resourceId.substring(0, resourceId.indexOf("_"));
			}
			String query = "SELECT RESOURCENAME,TYPE FROM AM_ManagedObject WHERE RESOURCEID=?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, resourceId);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				// Joined with the caller's delimiter: name srv and type T with delimiter | give
				// srv|T. The result stays empty when no row matches.
				toreturn = rs.getString(1) + delimiter + rs.getString(2);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toreturn;
	}

	/**
	 * Get the given columns of the EUM parent monitor of the given child monitor
	 * @param eumChildMonitorId
	 * @param columnNames columns to fetch, RESOURCEID if none given
	 * @return A map of column name to value
	 */
	public static HashMap<String, String> getEumParentDetails(String eumChildMonitorId, String[] columnNames) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		HashMap<String, String> eumParentMonDetails = new HashMap<String, String>();
		try {
			if (columnNames == null || columnNames.length == 0) {
				columnNames = new String[] { "RESOURCEID" };
			}
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append("SELECT").append(" ");
			String s1 = Arrays.asList(columnNames).toString();
			s1 = s1.substring(1, s1.length() - 1).replaceAll(", ", ",");
			queryBuilder.append(s1).append(" ");
			// Column names go into the SQL text directly, so they must be valid columns of the two
			// joined tables; only the child id is bound.
			queryBuilder.append("FROM").append(" ").append("AM_ManagedObject,AM_EUM_PARENTCHILD_MAPPING WHERE PARENTID=RESOURCEID AND CHILDID=?");
			ps = AMConnectionPool.getPreparedStatement(queryBuilder.toString());
			ps.setString(1, eumChildMonitorId);
			rs = AMConnectionPool.executeQuery(ps);
			// Only the first parent row is read, and each requested column becomes a map key; the
			// map stays empty when the child has no parent mapping.
			if (rs.next()) {
				for (int i = 0; i < columnNames.length; i++) {
					eumParentMonDetails.put(columnNames[i], rs.getString(columnNames[i]));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return eumParentMonDetails;
	}

	/**
	 * Builds newline-separated key=value text from the script result properties.
	 */
	public static String getResultAsStringForAvailability(Properties result) {
		StringBuilder toreturn = new StringBuilder();
		try {
			String testResult = result.getProperty("script_availability");
			String responseTime = result.getProperty("responseTime");
			// A missing or blank responseTime falls back to script_responsetime.
			if ((responseTime == null) || (responseTime.trim().length() == 0)) {
				responseTime = result.getProperty("script_responsetime");
			}
			// Only an exact "0" takes this branch, and here the response time is written even when
			// it is null, as the text null.
			if ((testResult != null) && (testResult.equals("0"))) {
				toreturn.append("script_availability=0\n");
				toreturn.append("script_responsetime=").append(responseTime).append("\n");
			} else {
				// Any other value, including a missing one, is reported as 1 with
				// script_code=error. For example, script_availability=2 with no times gives
				// script_availability=1, script_responsetime=-1 and script_code=error.
				toreturn.append("script_availability=1\n");
				if (responseTime != null) {
					toreturn.append("script_responsetime=").append(responseTime).append("\n");
				} else {
					toreturn.append("script_responsetime=-1\n");
				}
				toreturn.append("script_code=error\n");
				if (result.getProperty("script_message") != null) {
					toreturn.append("script_message=").append(result.getProperty("script_message")).append("\n");
				}
				if (result.getProperty("script_message_args") != null) {
					toreturn.append("script_message_args=").append(result.getProperty("script_message_args")).append("\n");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return toreturn.toString();
	}

	/**
	 * Function to enable/disable global configuration settings and sync it to all servers when this is the admin server
	 * @param key
	 * @param value
	 */
	public static void enableorDisableGlobalConfigSetting(String key, boolean value) {
		// Returns early when the stored boolean already matches, so no database write and no sync
		// task happen for an unchanged setting.
		boolean prevConfig = DBUtil.getGlobalConfigValueasBoolean(key);
		if (prevConfig == value) {
			return;
		}
		try {
			DBUtil.updateGlobalConfigValue(key, String.valueOf(value));
			// Only the admin server queues a task that posts the same key and value to all
			// servers; other servers change their local value only.
			if (EnterpriseUtil.isAdminServer()) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("key", key);
				params.put("value", String.valueOf(value));
				params.put("apicallfrom", "admin");
				MASSyncUtil.addTasktoSync(params, "/AppManager/xml/globalconfig/update", "all", "POST", 9, 2);
				StartUtil.printStr("key " + key + " is updated with " + value);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void changeLanguage(HttpServletRequest request, String selectedlanguage) {
		// The session attribute is set first, so it stays set even when the later per-user and
		// bundle updates throw.
		HttpSession session = request.getSession();
		session.setAttribute("selectedlanguage", selectedlanguage);
		try {
			changeLanguageThread(request.getRemoteUser(), selectedlanguage);
		} catch (Exception exe) {
			exe.printStackTrace();
		}
	}

	public static void changeLanguageThread(String user, String selectedlanguage) {
		// Records the language in the shared per-user map, sets it for the current thread only,
		// then loads the bundle for that locale.
		Constants.userLanguage.put(user, selectedlanguage);
		MyThreadLocal.setUserLanguage(selectedlanguage);
		AdventNetResourceBundle.getInstance().loadBundleForLocale(selectedlanguage);
	}

	/**
	 * Unlike the two-argument form, this reads the user's stored language and leaves the shared
	 * per-user map unchanged.
	 */
	public static void changeLanguageThread(String user) {
		String language = UserUtil.getUserLanguage(user);
		MyThreadLocal.setUserLanguage(language);
		AdventNetResourceBundle.getInstance().loadBundleForLocale(language);
	}

	/**
	 * Function to change the language of the server and users
	 * @param request
	 * @param selectedlanguage
	 */
	public static void changeAllUserLanguage(HttpServletRequest request, String selectedlanguage) {
		HttpSession session = request.getSession();
		ServletContext context = session.getServletContext();
		List<String> userList = UserUtil.getAllUsers();
		String stateFile = new String();
		String userdir = new String();
		String path = new String();
		String amHome = System.getProperty("webnms.rootdir");
		String confFilePath = amHome + File.separator + ".." + File.separator + "conf" + File.separator + "AMServer.properties";
		FileInputStream in = null;
		FileOutputStream out = null;
		System.setProperty("locale", selectedlanguage);
		// selectedlanguage must be in language_country form of at least five characters; e.g.
		// en_US gives language en and country US. substring(3) takes everything after the
		// separator.
		NmsUtil.language = selectedlanguage.substring(0, 2);
		NmsUtil.country = selectedlanguage.substring(3);
		AdventNetResourceBundle.setSystemLocale(selectedlanguage);
		// For each user, the shared map is updated and the language is written into that user's
		// state file under the users directory, creating the directory and file when absent.
		for (int i = 0; i < userList.size(); i++) {
			Constants.userLanguage.put(userList.get(i), selectedlanguage);
			try {
				stateFile = context.getInitParameter("webClientStateFile");
				userdir = PureUtils.rootDir + "users" + File.separator + userList.get(i);
				File userdirf = new File(userdir);
				if (!userdirf.exists()) {
					userdirf.mkdirs();
				}
				path = userdirf + File.separator + stateFile;
				// The path is resolved through the security helper for the users folder before any
				// read or write.
				File f = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.USERS_FOLDER, path, true);
				if (!f.exists()) {
					f.createNewFile();
				}
				in = new FileInputStream(f);
				Properties props = new Properties();
				props.load(in);
				// The file is loaded completely before this output stream opens, because opening a
				// FileOutputStream truncates the file. The properties are then stored back with
				// selectedlanguage replaced or added.
				out = new FileOutputStream(f);
				props.setProperty("selectedlanguage", selectedlanguage);
				props.store(out, null);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) in.close();
					if (out != null) out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Server-wide settings go to conf/AMServer.properties one level above the webnms.rootdir
		// directory; e.g. en_US stores am.server.language=en and am.server.country=US.
		try {
			in = new FileInputStream(new File(confFilePath));
			Properties serverProps = new Properties();
			serverProps.load(in);
			// Input is closed before the same file is reopened for writing, since opening the
			// output truncates it.
			in.close();
			out = new FileOutputStream(new File(confFilePath));
			serverProps.setProperty("am.server.language", selectedlanguage.substring(0, 2));
			serverProps.setProperty("am.server.country", selectedlanguage.substring(3, 5));
			serverProps.store(out, null);
			out.close();
		} catch (Exception exe) {
			exe.printStackTrace();
			try {
				in.close();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Function to initialize resource bundle that contains version and releases info with localization
	 * @param filePath
	 */
	public static void initializeResourceBundle(String filePath) {
		// Replaces the shared bundle only when the file parses; on failure aboutProps keeps its
		// previous value, possibly null.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			aboutProps = new PropertyResourceBundle(fis);
		} catch (Exception foe) {
			foe.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception exc1) {
					exc1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Function to get the value for a key from loaded resource bundle using the initializeResourceBundle() method
	 * @param paramKey
	 * @return value of the key in String format
	 */
	public static String getString(String paramKey) {
		try {
			if (aboutProps == null) {
				// On first use, the default bundle is loaded from ../conf/About.properties,
				// relative to the working directory.
				initializeResourceBundle(".." + File.separator + "conf" + File.separator + "About.properties");
			}
			// Special path for the build number key on OEM builds. A non-empty OEM value that
			// differs from the bundle value causes every product.build.number line to be dropped
			// from conf/OEM.txt under webnms.rootdir, and the bundle value is returned instead.
			if (OEMUtil.isOEM() && ("product.build.number".equals(paramKey))) {
				try {
					String propValue = OEMUtil.getOEMString(paramKey);
					// A null or empty OEM value returns the bundle value; a value equal to the
					// bundle value is returned as is, without touching the file.
					if ((propValue != null) && (!propValue.isEmpty())) {
						if (!propValue.equals(aboutProps.getString(paramKey))) {
							BufferedReader reader = null;
							FileOutputStream fos = null;
							try {
								File file = new File(System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "OEM.txt");
								reader = new BufferedReader(new FileReader(file));
								String line;
								StringBuilder sb = new StringBuilder();
								// Keeps every line except those whose trimmed text starts with
								// product.build.number, then overwrites the file with the kept
								// lines.
								while ((line = reader.readLine()) != null) {
									if (line.trim().startsWith("product.build.number")) {
										continue;
									}
									sb.append(line + System.lineSeparator());
								}
								byte[] b = sb.toString().getBytes();
								fos = new FileOutputStream(file);
								fos.write(b);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (fos != null) {
									fos.close();
								}
								if (reader != null) {
									reader.close();
								}
							}
							// After the rewrite, the bundle value is returned instead of the OEM
							// value.
							propValue = aboutProps.getString(paramKey);
						}
					} else {
						propValue = aboutProps.getString(paramKey);
					}
					return propValue;
				} catch(Exception ex) {
					// Any failure in this path falls back to the bundle lookup; if that lookup
					// throws too, the outer handler catches it and the key itself is returned.
					return aboutProps.getString(paramKey);
				}
			} else if (aboutProps != null) {
				return aboutProps.getString(paramKey);
			} else {
				// When no bundle could be loaded, the key is returned so callers see its text
				// instead of an error.
				return paramKey;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached only after an exception, e.g. a key absent from the bundle, so the key is echoed
		// back.
		return paramKey;
	}
	
	/**
	 * Function to generate hash
	 * @param algorithm
	 * @return String that contains hashed value
	 */
	public static String generateHash(String algorithm) {
		// Fixed fallback result, used when the algorithm name is unknown or key generation fails.
		String hashedVal = "appmanager";
		try {
			// Produces a random hex string. One fresh AES key is fed to the digest, then a second
			// fresh key is passed to digest(), so the result hashes both keys together and differs
			// on every call. Apart from the algorithm name, the caller supplies no input.
			KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
			keyGenerator.init(new SecureRandom());
			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.update(keyGenerator.generateKey().getEncoded());
			byte[] hashInBytes = md.digest(keyGenerator.generateKey().getEncoded());
			StringBuilder sb = new StringBuilder();
			// Each byte becomes two lowercase hex digits, so a 32-byte SHA-256 digest gives 64
			// characters.
			for (byte b : hashInBytes) {
				sb.append(String.format("%02x", b));
			}
			hashedVal = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Error while generating hash due to " + e.getMessage());
		}
		return hashedVal;
	}
	
	/**
	 * Function to verify if a command line utility (azure-cli/kubectl/aws-cli) is installed, by running the given command and checking its output.
	 * @param parentMonitorType
	 * @param command
	 * @param outputContains
	 * @param request
	 * @return boolean
	 */
	public static boolean isKubernetesCommandLineUtilityInstalled(String parentMonitorType, String command, String outputContains, HttpServletRequest request) {
		// Starts as true. Only an IOException (for example, the shell cannot start) or an output
		// mismatch turns it false; any other exception is logged and leaves true.
		boolean toReturn = true;
		Process process = null;
		try {
			List<String> commandList = new ArrayList<>();
			// The command runs through the platform shell, so one string with arguments is
			// resolved through the shell's own lookup.
			if (isWindows()) {
				commandList.add("cmd");
				commandList.add("/C");
			} else {
				commandList.add("sh");
				commandList.add("-c");
			}
			commandList.add(command);
			
			ProcessBuilder pb = new ProcessBuilder(commandList);
			process = pb.start();
			RuntimeProcessStreamReader readerThread = new RuntimeProcessStreamReader("localhost", command, process, 5);
			readerThread.setFixedTimeout(true);
			readerThread.start();
			// Polls every 200 ms until the reader finishes or reports its timeout exceeded; an
			// exception during sleep is printed and polling continues.
			while (!readerThread.finished) {
				try {
					Thread.sleep(200);
					if (readerThread.isTimeoutExceeded())
						break;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// A reader still running after the timeout is interrupted, so this call does not wait
			// for it indefinitely.
			if (!readerThread.finished) {
				readerThread.intr();
			}
			// This is a substring match: the output passes if it contains outputContains anywhere,
			// and a null buffer counts as a mismatch.
			if (readerThread.outputBuff == null || !readerThread.outputBuff.toString().contains(outputContains)) {
				AMLog.debug(parentMonitorType + "::AdminActions::Constants::isKubernetesCommandLineUtilityInstalled()::Response mis-match for command::" + command + "::response::" + readerThread.outputBuff);
				toReturn = false;
			}
			readerThread.clear();
		} catch(IOException e) {
			toReturn = false;
		}catch (Exception e) {
			AMLog.debug(parentMonitorType + "::AdminActions::Constants::isKubernetesCommandLineUtilityInstalled()::Error when checking for azure-cli/kubectl/aws-cli using command::" + command);
			e.printStackTrace();
		} finally {
			if (process != null) {
				try {
					// exitValue throws IllegalThreadStateException while the process is still
					// running, which triggers destroy; a finished process is left alone.
					process.exitValue();
				} catch (IllegalThreadStateException ex) {
					process.destroy();
				} catch (Exception ex) {
					ex.printStackTrace();
					process.destroy();
				}
				process = null;
			}
		}
		return toReturn;
	}
	
	/**
	 * Function to verify if password is updated for trial user.
	 * @return boolean 
	 */
	public static boolean isPasswordUpdatedforTrialUser() {
		ResultSet rs = null;
		try {
			// Returns true when the stored hash for user id 1 no longer validates against a fixed
			// default password, and false when it still does. A missing row or a query error also
			// gives false.
			rs = AMConnectionPool.executeQueryStmt("SELECT PASSWORD FROM AM_UserPasswordTable WHERE USERID = 1");
			if (rs.next()) {
				String hashedPassword = rs.getString("PASSWORD");
				return UserCreationUtil.validateUserPassword("admin", hashedPassword) ? false : true;
			}
		} catch (Exception e) {
			AMLog.debug("AppManagerUtil :: isPasswordUpdatedforTrialUser() :: Exception occured while checking password history for default user account. Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return false;
	}
	
	/**
	 * Function to verify whether the given no.of days have passed since installation (servicepack11600.installtime key value).
	 * Returns false when the servicepack11600.installtime key is not set.
	 * 
	 * @param noOfDays
	 */
	public static boolean isDaysCrossedFromInstallation(int noOfDays) {
		ResultSet rs = null;
		try {
			int noOfDaysFromInstallation = 0;
			String value = DBUtil.getGlobalConfigValue("servicepack11600.installtime");
			if (StringUtils.isEmpty(value)) {
				return false;
			}
			// The stored value is epoch milliseconds, and a non-numeric value ends in the catch
			// with false. Elapsed days are truncated, so 36 hours counts as 1 day; with noOfDays 2
			// this returns false until 48 hours have passed.
			long installedTime = Long.parseLong(value);
			long currentTime = System.currentTimeMillis();
			noOfDaysFromInstallation = (int)TimeUnit.MILLISECONDS.toDays(currentTime - installedTime);
			AMLog.info("SessionFilter::isDaysCrossedFromInstallation -> InstallationTime : "+installedTime+" CurrentTime : "+currentTime+" NoOfDaysFromInstallation : "+noOfDaysFromInstallation);
			if (noOfDaysFromInstallation < noOfDays) {
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("SessionFilter::isDaysCrossedFromInstallation -> Something went wrong "+e.getMessage());
			return false;
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/**
	 * Function to generate html content for all child services in category view in cloudapps.
	 * 
	 * @param childServiceDetails
	 * @param selectedNetwork
	 * @param parentMonitorType
	 * @return String
	 */
	public static String getViewForChildServices(Object childServiceDetails,String selectedNetwork,String parentMonitorType) {
		// childServiceDetails must be a list of string lists where index 0 is the child type, 2
		// the count and 6 the parent type.
		if (childServiceDetails != null && parentMonitorType != null) {
			// to get the child services order
			List<String> childmonitorTypesInOrder = getChildMonitorListInOrder(parentMonitorType);
			// Parent types without an order list get null here, so the method returns an empty
			// string.
			if (childmonitorTypesInOrder != null) {
				// Holds one slot per known child type, indexed by its position in the order map's
				// keys, so output follows that order whatever the input order. For example, order
				// [A, B, C] with rows for C and A yields A's html, then C's.
				String[] resourceTypesInOrder = new String[childmonitorTypesInOrder.size()];
				for (ArrayList<String> child : (ArrayList<ArrayList<String>>) childServiceDetails) {
					try {
						StringBuilder childHtml = new StringBuilder();
						// A null count is shown as 0, which also suppresses the link.
						String count = child.get(2) != null ? child.get(2) : "0";
						String childMonitorType = child.get(0);
						String parentType = child.get(6);
						if (childMonitorType != null && parentMonitorType.equals(parentType)) {
							childHtml.append(getChildHyperlinkAndCount(count, selectedNetwork, childMonitorType, parentMonitorType));
						}
						// to store the formatted html content in order
						int indexOfService = childmonitorTypesInOrder.indexOf(childMonitorType);
						// Child types missing from the order list are dropped, and a later row for
						// the same type overwrites an earlier one.
						if (indexOfService >= 0) {
							resourceTypesInOrder[indexOfService] = childHtml.toString();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Null slots, meaning types with no input row, are skipped before joining with
				// comma-space.
				return String.join(", ", Arrays.stream(resourceTypesInOrder).filter(s -> s != null).toArray(String[]::new));
			}
		} else {
			AMLog.debug("CloudApps::Category view::Null value recieved::parentMonitorType=" + parentMonitorType + "::childServiceDetails=" + childServiceDetails + "::selectedNetwork=" + selectedNetwork);
		}
		return "";
	}
	
	/**
	 * Function to generate html for child service
	 * 
	 * @param count
	 * @param selectedNetwork
	 * @param childMonitorType
	 * @param parentMonitorType
	 * @return String
	 */
	private static String getChildHyperlinkAndCount(String count,String selectedNetwork,String childMonitorType,String parentMonitorType) {
		// Wraps the display name in a link only when count is not exactly "0", then always appends
		// the count in brackets. For example, count 3 gives <a ...>Name</a> [3], and count 0 gives
		// Name [0].
		StringBuilder childHtml = new StringBuilder();
		try {
			if (!"0".equals(count)) {
				// To get link for all child view pages.
				String hrefLink  = "/showresource.do?method=showResourceTypes&direct=true&network="+childMonitorType+"&detailspage=true";
				if (selectedNetwork != null) {
					hrefLink += "&selectedNetwork="+selectedNetwork;
				}
				// The whole URL is HTML-attribute encoded before it goes into href.
				childHtml.append("<a class=\"ResourceName\" href=\"" + AMSecurityUtil.encodeHTMLAttribute(hrefLink) + "\">");
			}
			// to get the display names based on types.
			childHtml.append(getDisplayNameForService(parentMonitorType, childMonitorType));
			if (!"0".equals(count)) {
				childHtml.append("</a>");
			}
			childHtml.append(" [" + count + "]");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return childHtml.toString();
	}

	/**
	 * Function to get the ordered MonitorList based on parent
	 * 
	 * @param parentMonitorType
	 * @return
	 */
	private static List<String> getChildMonitorListInOrder(String parentMonitorType) {
	    // The key order of the chosen constant map defines display order. A new list is built so
	    // callers cannot change the map's keys through it, and an unknown parent returns null.
	    try {
	        if ("Amazon".equals(parentMonitorType)) {
	            return new ArrayList<>(Constants.AMAZON_CATEGORYVIEW_ORDER.keySet());
	        } else if ("OracleCloud".equals(parentMonitorType)) {
	            return new ArrayList<>(Constants.OCI_CATEGORYVIEW_ORDER.keySet());
	        } else if ("MicrosoftAzure".equals(parentMonitorType)) {
	            return new ArrayList<>(Constants.AZURE_CATEGORYVIEW_ORDER.keySet());
			} else if("GoogleCloudPlatform".equals(parentMonitorType)){
				return new ArrayList<>(Constants.GCP_CATEGORYVIEW_ORDER.keySet());
			} else if ("Office365".equals(parentMonitorType)) {
				return new ArrayList<>(Constants.O365_CATEGORYVIEW_ORDER.keySet());
			}
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return null;
	}

	/**
	 * Function to get the DisplayName Name for services based on Parent Monitor
	 * Type
	 * 
	 * @param parentMonitorType
	 * @param childMonitorType
	 * @return
	 */
	private static String getDisplayNameForService(String parentMonitorType, String childMonitorType) {
		// One parent type uses the map value directly; the other four pass it as a key to
		// FormatUtil.getString. The raw child type is returned when displayName stays null.
		String displayName = null;

		if ("Amazon".equals(parentMonitorType)) {
			displayName = Constants.AMAZON_CATEGORYVIEW_ORDER.get(childMonitorType);
		} else if ("OracleCloud".equals(parentMonitorType)) {
			displayName = FormatUtil.getString(Constants.OCI_CATEGORYVIEW_ORDER.get(childMonitorType));
		} else if ("MicrosoftAzure".equals(parentMonitorType)) {
			displayName = FormatUtil.getString(Constants.AZURE_CATEGORYVIEW_ORDER.get(childMonitorType));
		} else if ("GoogleCloudPlatform".equals(parentMonitorType)){
			displayName = FormatUtil.getString(Constants.GCP_CATEGORYVIEW_ORDER.get(childMonitorType));
		} else if ("Office365".equals(parentMonitorType)) {
			displayName = FormatUtil.getString(Constants.O365_CATEGORYVIEW_ORDER.get(childMonitorType));
		}

		if (displayName != null) {
			return displayName;
		}
		return childMonitorType;
	}
	
	/**
	 * Function to check if the current OS is Windows based.
	 * @return boolean
	 */
	public static boolean isWindows() {
		// Case-insensitive check that os.name contains "windows"; Locale.ENGLISH keeps lowercasing
		// the same under any default locale.
		return System.getProperty("os.name").trim().toLowerCase(Locale.ENGLISH).indexOf("windows") != -1;
	}
}
