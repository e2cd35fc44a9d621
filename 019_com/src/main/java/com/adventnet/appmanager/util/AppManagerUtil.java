/*
 * Static helpers for the monitoring server. They read global settings and monitor rows through the
 * connection pool, and keep a few settings in static fields that later calls reuse. They also
 * build HTML for cloud category views and for license, monitor-limit and log-usage mails, log
 * monitor creation and deletion, and make simple HTTP requests. Most methods catch every
 * exception, print it and return an empty or default result, so callers get a value instead of an
 * error. The license mail path goes from sendLicenseExpiryNotificationEmail through
 * getToEMailAddressForLicenseExpiry and the content builders, which compose the private table
 * helpers. The build number and creatorHost are filled on first use and then reused.
 */
package com.adventnet.appmanager.util;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import HTTPClient.URI;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMSecondaryManagedObject;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.i18n.AdventNetResourceBundle;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.util.heartbeat.HeartbeatMonitorUtil;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.crypto.KeyGenerator;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unchecked warnings are suppressed because several methods use raw HashMap and ArrayList types,
 * and getViewForChildServices casts an Object to a nested list.
 */
@SuppressWarnings("unchecked")
public class AppManagerUtil {

    /**
     * These two values are the settings compared against the global config entry
     * am.amazonEC2PrimaryKey. The nameTag value switches getResIdConditionForEC2Instance to a
     * lookup by resource id; any other value makes it match on resource name.
     */
    public static final String EC2PK_INSTANCEID = "instanceId";
    public static final String EC2PK_NAMETAG = "nameTag";
    public static final String AMAZON_EKS_AWS_VERSION_COMMAND = "--version";
    public static final String KUBECTL_VERSION_COMMAND = "version --client";
    /**
     * The %s must be filled with a table name through String.format before the text is prepared.
     * The two placeholders then take the resource id and the collection time, in that order.
     */
    public static final String SERVICEMAP_QUERY = "SELECT * FROM %s where RESOURCEID=? AND COLLECTIONTIME=?";
    /**
     * Selects rows of the given table whose resource is a child of the given parent in
     * AM_PARENTCHILDMAPPER, taken at one collection time. The table name goes in through
     * String.format, the same way as SERVICEMAP_QUERY.
     */
    public static final String SERVICEMAP_NAMESPACE_QUERY = "SELECT * FROM %s NS JOIN AM_PARENTCHILDMAPPER PCM ON NS.RESOURCEID = PCM.CHILDID WHERE PCM.PARENTID = ? AND NS.COLLECTIONTIME=?";
	public static final String AZURE_AKS_AZ_VERSION_COMMAND = "version";
    public static final String DEFAULT_THEME_KEY = "am.personalize.default.theme";


    /**
     * Last value read by getec2InstancePK. It starts at the instance-id setting and keeps its
     * previous value when the config row is missing or the query fails.
     */
    private static String ec2InstancePK = EC2PK_INSTANCEID;

    /**
     * Cached result of isMergeInstanceEnabled. It keeps the last value read, so a failed query
     * returns the previous answer rather than false.
     */
    private static boolean isEC2MergeEnabled = false;

    /**
     * Set by isArgsTablePurged, which only ever assigns true. Once the purge key has been seen,
     * the method keeps answering true even if the row later disappears.
     */
    private static boolean isArgsTablePurged = false;

    /**
     * Raw configured text of the display-name length. It is parsed again on every
     * getWebclientDisplayLength call, so text that is not a number simply leaves callers with
     * their own default.
     */
    private static String webclient_displayname_length = "";

    /**
     * Defaults to 500 and is replaced by setWebServicesOperationTime only when the config value
     * parses as an int.
     */
    public static int webServicesOperationTime = 500;

    /**
     * Defaults to 3 and is replaced by setPingPackToSendInStartUp only when the config value
     * parses as an int.
     */
    public static int pingPackToSend = 3;

    /**
     * Shared by getAPMBuildNumber and getAPMBuildNumberForOEM. Whichever of them first stores a
     * non-null value decides the number for the whole process, and later calls skip the file read.
     */
    private static String currentAPMBuildNumber = null;

	/**
	 * Matched against the English country name from getAPMInstallationCountry in isEBSCustomer.
	 * Because the list comes from Arrays.asList, it is fixed in size.
	 */
	public static List<String> directCountriesForSupport = Arrays.asList("United Kingdom", "United States", "Canada", "India", "Singapore");

    /**
     * Remote properties file read by loadAPMConfigurations. Only its creatorHost key is used.
     */
    private static final String APM_CONFIGURATIONS_URL = "https://config.vendor.example/source/apm_configurations.properties";

    /**
     * Null until loadAPMConfigurations runs. After that call it always holds either the remote
     * value or the built-in default.
     */
    private static String creatorHost = null;

    /**
     * Fills the caller's map with REGION and INSTANCEID from the AM_ARGS_<typeId> row of one
     * resource, and returns that same map. If there is no row, the id does not parse as a long, or
     * the query fails, the map comes back unchanged. The join to AM_ManagedObject limits the
     * result to resources that still exist there.
     */
    public static HashMap<String, String> getInstanceRegionMap(String instanceResId, String typeId, HashMap<String, String> instanceRegionMap) {
        PreparedStatement ps = null;
        ResultSet instanceRs = null;
        try {
            String argstable = "AM_ARGS_" + typeId;
            String instanceRegionQry = "select " + argstable + ".REGION," + argstable + ".INSTANCEID from " + argstable + " join AM_ManagedObject on AM_ManagedObject.RESOURCEID=" + argstable + ".RESOURCEID and AM_ManagedObject.RESOURCEID=?";
            // On PostgreSQL the column names are quoted. Unquoted identifiers fold to lower case
            // there, and these args-table columns are looked up by their upper-case names.
            if (isPGSQL()) {
                instanceRegionQry = "select " + argstable + ".\"REGION\"," + argstable + ".\"INSTANCEID\" from " + argstable + " join AM_ManagedObject on AM_ManagedObject.RESOURCEID=" + argstable + ".RESOURCEID and AM_ManagedObject.RESOURCEID=?";
            }
            ps = AMConnectionPool.getPreparedStatement(instanceRegionQry);
            ps.setLong(1, Long.parseLong(instanceResId));
            instanceRs = AMConnectionPool.executeQuery(ps);
            // Only the first matching row is read. If a resource had several rows, later rows
            // would be ignored.
            if (instanceRs.next()) {
                instanceRegionMap.put("REGION", instanceRs.getString("REGION"));
                instanceRegionMap.put("INSTANCEID", instanceRs.getString("INSTANCEID"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(instanceRs, ps);
        }
        return instanceRegionMap;
    }

    /**
     * Returns a WHERE fragment, ending in a space, that selects one EC2 instance in
     * AM_ManagedObject. With the nameTag setting it looks up the resource id by INSTANCEID and
     * yields "AM_ManagedObject.RESOURCEID=<id> ". When no row is found or the lookup fails, it
     * yields "=NULL", which matches no row because SQL never treats a comparison with NULL as
     * true.
     */
    public static String getResIdConditionForEC2Instance(String ec2InstanceTypeId, String instanceId) {
        StringBuilder condition = new StringBuilder();
        if (EC2PK_NAMETAG.equals(DBUtil.getGlobalConfigValue("am.amazonEC2PrimaryKey"))) {
            condition.append("AM_ManagedObject.RESOURCEID=");
            PreparedStatement instanceIdPs = null;
            ResultSet instanceIdRs = null;
            try {
                instanceIdPs = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ARGS_" + ec2InstanceTypeId + " where INSTANCEID=?");
                instanceIdPs.setString(1, instanceId);
                instanceIdRs = AMConnectionPool.executeQuery(instanceIdPs);
                if (instanceIdRs.next()) {
                    condition.append(instanceIdRs.getLong("RESOURCEID"));
                } else {
                    condition.append("NULL");
                }
            } catch (Exception e) {
                e.printStackTrace();
                condition.append("NULL");
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(instanceIdRs, instanceIdPs);
            }
        } else {
            // Without the nameTag setting the instance id is compared with RESOURCENAME, and
            // single quotes are doubled. For example, a'b becomes RESOURCENAME='a''b'.
            // String.valueOf turns a null id into the text null.
            condition.append("AM_ManagedObject.RESOURCENAME='" + String.valueOf(instanceId).replace("'", "''") + "'");
        }
        return condition.append(" ").toString();
    }


    /**
     * Requires the system property am.dbserver.type to be set. Otherwise equals is called on null
     * and throws NullPointerException.
     */
    public static boolean isPGSQL() {
        return System.getProperty("am.dbserver.type").equals("pgsql");
    }

	/**
	 * Reads every row for the primary-key setting, so the last row wins. The result is stored in
	 * ec2InstancePK, which is returned even when the query fails.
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
		ResultSet rs = null;
		try {
			String query = "select VALUE from AM_GLOBALCONFIG where NAME='am.amazonEC2.mergeEnabled'";
			rs = AMConnectionPool.executeQueryStmt(query);
			// Boolean.parseBoolean gives true only for the text "true" in any letter case. Any
			// other stored value, including an empty one, disables merging.
			while (rs.next()) {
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
	 * Returns the INSTANCEID of one resource from AM_ARGS_<typeId>. If there is no row or the
	 * query fails, it returns an empty string. The resource id passes through
	 * AMSecurityUtil.parseLong before being placed in the query text, and the column is quoted on
	 * PostgreSQL for the same reason as in getInstanceRegionMap.
	 */
	public static String getInstanceId(String ec2InstanceTypeId, String instanceResId) {
        String instanceId = "" ;
        ResultSet instanceIdRs = null;
        try {
			String query = "SELECT INSTANCEID FROM AM_ARGS_"+ec2InstanceTypeId+" where RESOURCEID="+ AMSecurityUtil.parseLong(instanceResId);
            if (AppManagerUtil.isPGSQL()) {
				query = "SELECT \"INSTANCEID\" FROM AM_ARGS_" + ec2InstanceTypeId + " where RESOURCEID=" + AMSecurityUtil.parseLong(instanceResId);
            }
			instanceIdRs = AMConnectionPool.executeQueryStmt(query);
            if(instanceIdRs.next()){
                instanceId = instanceIdRs.getString("INSTANCEID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(instanceIdRs);
        }

        return instanceId;
    }

    /**
     * Answers whether a purge key row exists, whatever its value. One row is enough to set the
     * cached flag, and nothing here clears it.
     */
    public static boolean isArgsTablePurged(){
        ResultSet rs = null;

        try {
            String query = "select VALUE from AM_GLOBALCONFIG where NAME='am.clean.amazonargstables'";
            rs = AMConnectionPool.executeQueryStmt(query);

            while(rs.next()){
                isArgsTablePurged = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return isArgsTablePurged;
    }
    /**
     * Meant for startup: copies the configured display-name length into the static field. A
     * failure is only logged, and the previous text stays.
     */
    public static void setWebclientDisplayLengthInStartUp() {
        try {
            webclient_displayname_length = DBUtil.getGlobalConfigValue("am.webclient.displaynamelength");
        } catch (Exception ex) {
            AMLog.debug("AppManagerUtil.setWebclientDisplayLengthInStartUp : " + ex.getMessage() + " webclient_displayname_length : " + webclient_displayname_length);
        } 
    }

    public static void setWebclientDisplayLength(String displaynameLength) {
        webclient_displayname_length = displaynameLength;
    }

    /**
     * The configured value wins over the argument when it parses. Example: config "40" with
     * givenLength 25 returns 40. Config text that is not a number makes parseInt throw, so 25 is
     * returned.
     */
    public static int getWebclientDisplayLength(int givenLength) {
        try {
            givenLength = Integer.parseInt(webclient_displayname_length);
        } catch (Exception ex) {
            // Keep the given length when no valid length is configured
        }
        return givenLength;
    }


    /**
     * A missing setting makes parseInt throw NumberFormatException. The catch then keeps the
     * current value, initially 500, and logs it.
     */
    public static void setWebServicesOperationTime() {
        try {
            webServicesOperationTime = Integer.parseInt(DBUtil.getGlobalConfigValue("am.webservices.operationtime"));
        } catch (Exception ex) {
            AMLog.debug("AppManagerUtil.webServicesOperationTime : " + ex.getMessage() + " webServicesOperationTime : " + webServicesOperationTime);
        }
    }
    /**
     * Same pattern as the operation time. A value that does not parse keeps the default of 3 ping
     * packets.
     */
    public static void setPingPackToSendInStartUp() {
        try {
            pingPackToSend = Integer.parseInt(DBUtil.getGlobalConfigValue("am.ping.packtosend"));
            AMLog.debug("AppManagerUtil.setPingPackToSendInStartUp pingPackToSend : " + pingPackToSend);
        } catch (Exception ex) {
            AMLog.debug("AppManagerUtil.setPingPackToSendInStartUp : " + ex.getMessage() + " pingPackToSend : " + pingPackToSend);
        }
    }

    /**
     * Groups the resource ids of the given monitor types into a map of type to an ArrayList of id
     * strings, keeping query row order within each list. A null or empty type array returns an
     * empty map without touching the database.
     */
    public static HashMap getResourceIdsForMoTypes(String parentResourceType, String[] moTypes) {
        ResultSet rs = null;
        HashMap toreturn = new HashMap();
        try {
            if (moTypes == null || moTypes.length == 0) {
                return toreturn;
            }
            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("SELECT TYPE,RESOURCEID FROM AM_ManagedObject WHERE TYPE IN (");
            for (int i = 0; i < moTypes.length; i++) {
                // SCALAR entries are left out of the IN list. Each other type is quoted with
                // single quotes doubled, so {"A","SCALAR","B"} becomes TYPE IN ('A','B').
                if (!moTypes[i].equals("SCALAR")) {
                    queryBuilder.append("'").append(moTypes[i].replace("'", "''")).append("'").append(",");
                }
            }
            // Removes the comma written after the last quoted type before the list is closed.
            queryBuilder.deleteCharAt(queryBuilder.length() - 1);
            queryBuilder.append(")");
            rs = AMConnectionPool.executeQueryStmt(queryBuilder.toString());
            while (rs.next()) {
                String type = rs.getString(1);
                String id = rs.getString(2);
                ArrayList al = (ArrayList) toreturn.get(type);

                if (al == null) {
                    al = new ArrayList();
                    toreturn.put(type, al);
                }
                al.add(id);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toreturn;
    }

    /**
     * Loads diagnosticconfig.properties from the conf folder under NmsUtil.AIM_ROOT. On any error
     * it returns an empty Properties, and the stream is closed in finally either way.
     */
    public static Properties loadDiagnosticConfigFile() {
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
     * Returns every DIAGONISTICNAME in AM_DIAGNOSTIC_CONF in query order. On failure the list is
     * empty or partial.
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

    /**
     * Returns "<name><delimiter><type>" for a resource, or an empty string when there is no row or
     * an error occurs. Ids carrying a suffix after an underscore are cut first, so "123_4" looks
     * up 123. An underscore at position 0 is not cut, so the parse then fails and the result is
     * empty.
     */
    public static String getResourceNameandType(String resourceId, String delimiter) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String toreturn = "";
        try {
            if (resourceId.indexOf("_") > 0) {
                resourceId = resourceId.substring(0, resourceId.indexOf("_"));
            }
            String query = "SELECT RESOURCENAME,TYPE FROM AM_ManagedObject WHERE RESOURCEID=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, Long.parseLong(resourceId));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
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
     * Reads the chosen AM_ManagedObject columns of the parent of a child monitor, found through
     * AM_EUM_PARENTCHILD_MAPPING, and maps each column name to its value. If no columns are given,
     * RESOURCEID is used. If there is no parent or an error occurs, the map is empty.
     */
    public static HashMap<String, String> getEumParentDetails(String eumChildMonitorId, String[] columnNames) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        HashMap<String, String> eumParentMonDetails = new HashMap<String, String>();
        try {
            if (columnNames == null || columnNames.length == 0) {
                columnNames = new String[]{"RESOURCEID"};
            }
            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("SELECT").append(" ");
            // List.toString gives "[A, B]". Dropping the brackets and the spaces after commas
            // turns it into the select list "A,B".
            String s1 = Arrays.asList(columnNames).toString();
            s1 = s1.substring(1, s1.length() - 1).replaceAll(", ", ",");
            queryBuilder.append(s1).append(" ");
            queryBuilder.append("FROM").append(" ").append("AM_ManagedObject,AM_EUM_PARENTCHILD_MAPPING WHERE PARENTID=RESOURCEID AND CHILDID=?");
            ps = AMConnectionPool.getPreparedStatement(queryBuilder.toString());
            ps.setLong(1, Long.parseLong(eumChildMonitorId));
            rs = AMConnectionPool.executeQuery(ps);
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
     * Turns a script result into newline-separated key=value text. The response time is taken from
     * responseTime, or from script_responsetime when the first is blank. Example: availability "0"
     * and response time 120 give "script_availability=0\nscript_responsetime=120\n". Any other
     * availability, including a missing one, is reported as 1 with script_code=error, response
     * time -1 when none was found, and the message fields when present.
     */
    public static String getResultAsStringForAvailability(java.util.Properties result) {
        StringBuilder toreturn = new StringBuilder();
        try {
            String testResult = result.getProperty("script_availability");
            String responseTime = result.getProperty("responseTime");
            if (responseTime == null || responseTime.trim().length() == 0) {
                responseTime = result.getProperty("script_responsetime");
            }
            if (testResult != null && testResult.equals("0")) {
                toreturn.append("script_availability=0").append("\n");
                toreturn.append("script_responsetime=").append(responseTime).append("\n");
            } else {
                toreturn.append("script_availability=1").append("\n");
                if (responseTime != null) {
                    toreturn.append("script_responsetime=").append(responseTime).append("\n");
                } else {
                    toreturn.append("script_responsetime=-1").append("\n");
                }
                toreturn.append("script_code=error").append("\n");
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
     * Writes the boolean setting only when it differs from the stored value, so repeated calls
     * with the same value do no work. On the admin server the change is also queued through
     * MASSyncUtil as a POST to the global config update path for all servers, so they apply the
     * same setting.
     */
    public static void enableorDisableGlobalConfigSetting(String key, boolean value) {
        boolean prevConfig = DBUtil.getGlobalConfigValueasBoolean(key);
        if (prevConfig == value) {
            return;
        }
        try {
            DBUtil.updateGlobalConfigValue(key, String.valueOf(value));
            if (EnterpriseUtil.isAdminServer()) { //NO I18N

                java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
                params.put("key", key); // No I18N
                params.put("value", String.valueOf(value)); // No I18N
                params.put("apicallfrom", "admin"); // No I18N
                MASSyncUtil.addTasktoSync(params, "/AppManager/xml/globalconfig/update", "all", "POST", 9, 2); //No I18N
                StartUtil.printStr("key " + key + " is updated with " + value);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the language in the HTTP session first. It then applies it for the requesting user;
     * failures there are printed but do not undo the session value.
     */
    public static void changeLanguage(HttpServletRequest request, String selectedlanguage) {
        HttpSession session = request.getSession();
        session.setAttribute("selectedlanguage", selectedlanguage);
        try {
            changeLanguageThread(request.getRemoteUser(), selectedlanguage);
        } catch (Exception exe) {
            exe.printStackTrace();
        }
    }

    /**
     * Records the language in the shared per-user map for later requests, sets it on the current
     * thread, and makes sure the resource bundle for that locale is loaded.
     */
    public static void changeLanguageThread(String user, String selectedlanguage) {
        Constants.userLanguage.put(user, selectedlanguage);
        MyThreadLocal.setUserLanguage(selectedlanguage);
        AdventNetResourceBundle.getInstance().loadBundleForLocale(selectedlanguage);
    }

    /**
     * Same as the two-argument form, but reads the user's saved language through UserUtil instead
     * of taking one, and does not touch the shared map.
     */
    public static void changeLanguageThread(String user) {
        String language = UserUtil.getUserLanguage(user);
        MyThreadLocal.setUserLanguage(language);
        AdventNetResourceBundle.getInstance().loadBundleForLocale(language);
    }

    /**
     * Applies one language server-wide. It sets the locale system property and NmsUtil fields,
     * then writes selectedlanguage into each user's web client state file, then stores language
     * and country in AMServer.properties. The text must look like "en_US": characters 0-1 become
     * the language and the rest the country. The server file takes only characters 3-4, so text
     * shorter than five characters throws there.
     */
    public static void changeAllUserLanguage(HttpServletRequest request, String selectedlanguage) {
        HttpSession session = request.getSession();
        ServletContext context = session.getServletContext();
        List<String> userList = UserUtil.getAllUsers();
        String stateFile = new String();
        String path = new String();
        String amHome = System.getProperty("webnms.rootdir");
        // The server properties file is found one folder above the webnms.rootdir directory, under
        // conf.
        String confFilePath = amHome + File.separator + '.' + '.' + File.separator + "conf" + File.separator + "AMServer.properties";
        FileInputStream in = null;
        FileOutputStream out = null;
        System.setProperty("locale", selectedlanguage);
        NmsUtil.language = selectedlanguage.substring(0, 2);
        NmsUtil.country = selectedlanguage.substring(3);
        AdventNetResourceBundle.setSystemLocale(selectedlanguage);
        for (int i = 0; i < userList.size(); i++) {
            Constants.userLanguage.put(userList.get(i), selectedlanguage);

            try {
                stateFile = context.getInitParameter("webClientStateFile");
                File userdirf = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.USERS_FOLDER,userList.get(i));
                if (!userdirf.exists()) {
                    userdirf.mkdirs();
                }
                // The state file name comes from the webClientStateFile context parameter and sits
                // inside the user's folder, which is created when absent.
                path = userdirf + File.separator + stateFile;
                File f = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.USERS_FOLDER,path,true);
                if (!f.exists()) {
                    f.createNewFile();
                }
                in = new FileInputStream(f);
                Properties props = new Properties();
                props.load(in);
                // The properties are loaded before the output stream is opened because
                // FileOutputStream truncates the file. Opening it first would load an empty file
                // and lose every other saved setting.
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
        try {
            in = new FileInputStream(new File(confFilePath));
            Properties serverProps = new Properties();
            serverProps.load(in);
            in.close();
            // Same order as the per-user files: the whole file is read and closed before the
            // output stream truncates it, so the other server properties are written back.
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
     * Returns a random hex string made by hashing freshly generated AES key bytes with the given
     * digest algorithm. The output has two characters per digest byte, for example 64 for SHA-256.
     * If the algorithm is unknown or key generation fails, the fixed fallback text is returned
     * instead.
     */
    public static String generateHash(String algorithm) {
        String hashedVal = "appmanager"; // length: 10
        try {
            // Generate a random key to hash
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(new SecureRandom());
            MessageDigest md = MessageDigest.getInstance(algorithm);

            md.update(keyGenerator.generateKey().getEncoded());

            // digest(input) hashes these bytes after those already passed to update. The result
            // therefore covers two separately generated keys.
            byte[] hashInBytes = md.digest(keyGenerator.generateKey().getEncoded());

            StringBuilder sb = new StringBuilder();
            // %02x writes each byte as two lowercase hex digits with a leading zero. For example,
            // byte -1 becomes ff and byte 10 becomes 0a.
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
     * Tells whether the default admin password has been changed. On an EC2 setup it counts
     * password-history rows for user id 1. Elsewhere it returns true only when the default admin
     * credentials no longer authenticate. Any exception gives false.
     */
    public static boolean isPasswordUpdatedforTrialUser() {
        ResultSet rs = null;
        try {
            if (DBUtil.getGlobalConfigValueasBoolean("am.aws.appmanager.isEC2")) {
                rs = AMConnectionPool.executeQueryStmt("SELECT COUNT(USERID) FROM AM_UserPasswordHistory WHERE USERID=1");
                if(rs.next()){
                    int historyCount = rs.getInt(1);
                    //More than one history entry means the default password has been changed
                    return historyCount > 1;
                }
                return false;
            } else {
                return !UserCreationUtil.authenticateUserPassword("admin", "admin");
            }
        } catch (Exception e) {
            AMLog.debug("AppManagerUtil :: isPasswordUpdatedforTrialUser() :: Exception occured while checking password history for default user account. Error Message: "+e.getMessage());
            e.printStackTrace();
            return false;
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Compares whole days since the install time stored in milliseconds. TimeUnit.toDays rounds
     * down, so an install 10.5 days ago counts as 10 and returns true for noOfDays 10 but false
     * for 11. A missing value gives false, and text that does not parse also ends in false through
     * the catch.
     */
    public static boolean isDaysCrossedFromInstallation(int noOfDays){
        ResultSet rs = null;
        try{

            int noOfDaysFromInstallation = 0;
            String value = DBUtil.getGlobalConfigValue("servicepack11600.installtime");
            if(StringUtils.isEmpty(value)){
                return false;
            }
            long installedTime = Long.parseLong(value);
            long currentTime = System.currentTimeMillis();
            noOfDaysFromInstallation = (int) TimeUnit.MILLISECONDS.toDays(currentTime - installedTime);
            AMLog.info("SessionFilter::isDaysCrossedFromInstallation -> InstallationTime : "+installedTime+" CurrentTime : "+currentTime + " NoOfDaysFromInstallation : "+noOfDaysFromInstallation);
            if(noOfDaysFromInstallation < noOfDays){
                return false;
            }
            return true;
        }catch(Exception ex){
            ex.printStackTrace();
            AMLog.debug("SessionFilter::isDaysCrossedFromInstallation -> Something went wrong " + ex.getMessage());
            return false;
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

	/**
	 * Builds the comma-separated category line for a cloud parent. Each child row is a list whose
	 * index 0 is the child type, index 2 the count and index 6 the parent type. Each fragment is
	 * placed at its type's position in the parent's ordered list, so output order follows that
	 * list rather than row order. Types not in the list are dropped, and an unknown parent or null
	 * input returns an empty string.
	 */
	public static String getViewForChildServices(Object childServiceDetails, String selectedNetwork, String parentMonitorType) {

		if (childServiceDetails != null && parentMonitorType != null) {
			List<String> childmonitorTypesInOrder = getChildMonitorListInOrder(parentMonitorType);

			if (childmonitorTypesInOrder != null) {
				String[] resourceTypesInOrder = new String[childmonitorTypesInOrder.size()];
				// Iterate through child monitors type and associate it with appropriate place in the initialized array.
				for (ArrayList<String> child : (ArrayList<ArrayList<String>>) childServiceDetails) {
					try {
						StringBuilder childHtml = new StringBuilder();
						// A null count becomes "0", which later suppresses the hyperlink and shows
						// [0].
						String count = child.get(2) != null ? (String) child.get(2) : "0";
						String childMonitorType = child.get(0);
						String parentType = child.get(6);

						// Only rows whose parent type equals the requested parent produce HTML. A
						// matching type from another parent still fills its slot, but with an
						// empty fragment.
						if (childMonitorType != null && parentMonitorType.equals(parentType)) {
							childHtml.append(getChildHyperlinkAndCount(count, selectedNetwork, childMonitorType, parentMonitorType));
						}

						int indexOfService = childmonitorTypesInOrder.indexOf(childMonitorType);
						if(indexOfService >= 0) {
							resourceTypesInOrder[indexOfService] = childHtml.toString();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Null slots, meaning types with no row, are skipped before joining with ", ".
				return String.join(", ", Arrays.stream(resourceTypesInOrder).filter(s -> s != null).toArray(String[]::new));
			}
		} else {
			AMLog.debug("CloudApps::Category view::Null value recieved::parentMonitorType=" + parentMonitorType
					+ "::childServiceDetails=" + childServiceDetails + "::selectedNetwork=" + selectedNetwork);
		}
		return "";
	}

	/**
	 * Renders one child entry as an optional link plus its count. Example: count "3" gives <a
	 * ...>Name</a> [3], while count "0" gives plain Name [0]. The href and the display name are
	 * HTML-encoded, and the count passes through AMSecurityUtil.parseLong before output.
	 */
	private static String getChildHyperlinkAndCount(String count, String selectedNetwork, String childMonitorType,
			String parentMonitorType) {
		StringBuilder childHtml = new StringBuilder();
		try {
			if (!"0".equals(count)) {
				String hrefLink = "/showresource.do?method=showResourceTypes&direct=true&network=" + childMonitorType
						+ "&detailspage=true";
				if (selectedNetwork != null) {
					hrefLink += "&selectedNetwork=" + selectedNetwork;
				}
				childHtml.append("<a class=\"ResourceName\" href=\"" + AMSecurityUtil.encodeHTMLAttribute(hrefLink) + "\">");
			}
			childHtml.append(
					AMSecurityUtil.encodeHTML(getDisplayNameForService(parentMonitorType, childMonitorType)));
			if (!"0".equals(count)) {
				childHtml.append("</a>");
			}
			childHtml.append(" [" + AMSecurityUtil.parseLong(count, false) + "]");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return childHtml.toString();
	}

	/**
	 * The display order is the key iteration order of the constant map that matches the parent
	 * type, copied into a new list. An unrecognised parent returns null, which makes
	 * getViewForChildServices return an empty string.
	 */
	private static List<String> getChildMonitorListInOrder(String parentMonitorType){
		//Return list of child monitors for the respective parent type in order
		try {
			if ("Amazon".equals(parentMonitorType)) {
				return new ArrayList<>(Constants.AMAZON_CATEGORYVIEW_ORDER.keySet());
			} else if ("OracleCloud".equals(parentMonitorType)) {
				return new ArrayList<>(Constants.OCI_CATEGORYVIEW_ORDER.keySet());
			} else if ("MicrosoftAzure".equals(parentMonitorType)) {
				return new ArrayList<>(Constants.AZURE_CATEGORYVIEW_ORDER.keySet());
			} else if ("GoogleCloudPlatform".equals(parentMonitorType)) {
				return new ArrayList<>(Constants.GCP_CATEGORYVIEW_ORDER.keySet());
			}else if ("Office365".equals(parentMonitorType)) {
				return new ArrayList<String>(Constants.O365_CATEGORYVIEW_ORDER.keySet());
			}else if ("AlibabaCloud".equals(parentMonitorType)) {
				return new ArrayList<String>(Constants.ALIBABACLOUD_CATEGORYVIEW_ORDER.keySet());
			}else if ("HuaweiCloud".equals(parentMonitorType)) {
				return new ArrayList<String>(Constants.HUAWEICLOUD_CATEGORYVIEW_ORDER.keySet());
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Looks up the child's resource key in the same constant map used for ordering and localises
	 * it with FormatUtil. When the parent is unrecognised or the lookup yields null, the raw child
	 * type is shown instead.
	 */
	private static String getDisplayNameForService(String parentMonitorType, String childMonitorType){
		// Update to display the respective monitor name for the given monitor type.
		// If service name not found then child monitor type will be returned as default.
		String displayName = null;
		if("Amazon".equals(parentMonitorType)){
			displayName = FormatUtil.getString(Constants.AMAZON_CATEGORYVIEW_ORDER.get(childMonitorType));
		}else if("OracleCloud".equals(parentMonitorType)){
			displayName = FormatUtil.getString(Constants.OCI_CATEGORYVIEW_ORDER.get(childMonitorType));
		}else if("MicrosoftAzure".equals(parentMonitorType)){
			displayName = FormatUtil.getString(Constants.AZURE_CATEGORYVIEW_ORDER.get(childMonitorType));
		}else if("GoogleCloudPlatform".equals(parentMonitorType)){
			displayName = FormatUtil.getString(Constants.GCP_CATEGORYVIEW_ORDER.get(childMonitorType));
		}else if("Office365".equals(parentMonitorType)){
			displayName = FormatUtil.getString(Constants.O365_CATEGORYVIEW_ORDER.get(childMonitorType));
		}else if("AlibabaCloud".equals(parentMonitorType)){
			displayName = FormatUtil.getString(Constants.ALIBABACLOUD_CATEGORYVIEW_ORDER.get(childMonitorType));
		}else if("HuaweiCloud".equals(parentMonitorType)){
			displayName = FormatUtil.getString(Constants.HUAWEICLOUD_CATEGORYVIEW_ORDER.get(childMonitorType));
		}
		if(displayName != null){
			return displayName;
		}
		return childMonitorType;
	}

    public static boolean isWindows() {
        return (System.getProperty("os.name").trim().toLowerCase(Locale.ENGLISH).indexOf("windows") != -1); //No I18N
    }

    public static boolean isValidURL(String urladdress) {
        try {
            URL url = new URL(urladdress);
            url.toURI();
            return true;
        } catch (MalformedURLException | URISyntaxException e) {
            AMLog.debug("AppManagerUtil : Invalid URL Address");
            return false;
        }
    }

    /**
     * Accepts only JSON objects. Arrays such as "[1]" and plain values make the JSONObject
     * constructor throw, so they return false.
     */
    public static boolean isValidJSON(String data) {
        try{
            JSONObject jsonDataObj = new JSONObject(data);
        }
        catch (JSONException ex){
            ex.printStackTrace();
            AMLog.debug("AppManagerUtil : Invalid json object"+ex.getMessage());
            return false;
        }
        return true;
    }


    /**
     * Reads product.build.number from conf/About.properties one folder above the working directory
     * on the first call. While the cached value is non-null, later calls return it without reading
     * the file. Any failure is printed, and the cached value, possibly null, is returned.
     */
    public static String getAPMBuildNumber() {
        try {
            if (currentAPMBuildNumber == null) {
                Properties aboutProps = new Properties();
                aboutProps = new Properties();
                try (FileInputStream aboutIn = new FileInputStream(".." + File.separator + "conf" + File.separator + "About.properties")) {
                    aboutProps.load(aboutIn);
                }
                currentAPMBuildNumber = AMSecurityUtil.parseLongtoStr(aboutProps.getProperty("product.build.number"));
            }
        } catch (Exception ex) {
            StartUtil.printStr("AppManagerUtil :: getAPMBuildNumber() :: Exception occurred while fetching APM Build Number. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return currentAPMBuildNumber;
    }

    /**
     * Same cache as getAPMBuildNumber, but the About.properties path is based on webnms.rootdir
     * when that property is set. This lets the number be read when the working directory is not
     * the server's bin folder.
     */
    public static String getAPMBuildNumberForOEM() {
        try {
            if (currentAPMBuildNumber == null) {
                Properties aboutProps = new Properties();
                aboutProps = new Properties();
                if (System.getProperty("webnms.rootdir") != null) {
                    try (FileInputStream aboutIn = new FileInputStream(System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "conf" + File.separator + "About.properties")) {
                        aboutProps.load(aboutIn);
                    }
                } else {
                    try (FileInputStream aboutIn = new FileInputStream(".." + File.separator + "conf" + File.separator + "About.properties")) {
                        aboutProps.load(aboutIn);
                    }
                }
                currentAPMBuildNumber = AMSecurityUtil.parseLongtoStr(aboutProps.getProperty("product.build.number"));
            }
        } catch (Exception ex) {
            StartUtil.printStr("AppManagerUtil :: getAPMBuildNumberForOEM() :: Exception occurred while fetching APM Build Number. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return currentAPMBuildNumber;
    }

	/**
	 * Returns the English display name of the default locale's country, for example "United
	 * States" for an en_US locale. This is the text compared with directCountriesForSupport.
	 */
	public static String getAPMInstallationCountry() {
		try {
			return Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
		} catch (Exception ex) {
			AMLog.logLicenseRegisterErr(
					"AppManagerUtil :: getAPMInstallationCountry() :: Exception occured while getting APM Installation Country Name. Error Message: "
							+ ex.getMessage());
			ex.printStackTrace();
		}
		return null;
	}

    /**
     * This method sends the license details to the configured mail address
     */
    public static void sendLicenseExpiryNotificationEmail() {
        // Sends the license mail only from the admin server or the professional edition, and only
        // once the mail server is configured. When the resolved recipient is not valid, the mail
        // goes to the configured sender address. The sender is always in copy, and product support
        // is added when that setting is enabled.
        try {
            if ((EnterpriseUtil.isAdminServer() || EnterpriseUtil.isProfEdition()) && DBUtil.getGlobalConfigValueasBoolean("mailserverconfigured")) {
                String smtpMailId = Constants.EMAIL_ADDRESS;
                String toMailId = getToEMailAddressForLicenseExpiry();
                if (!SecurityUtil.isValid(toMailId)) {
                    toMailId = smtpMailId;
                }
                StringBuffer ccMailId = new StringBuffer();
                ccMailId.append(smtpMailId);
                if (DBUtil.getGlobalConfigValueasBoolean("am.license.expiry.notify.product.support.enabled")) {
                    ccMailId.append(",").append(UserUtil.getSupportMailID());
                }
                String mailSubject = FormatUtil.getString("am.webclient.license.expiry.notification.mail.subject.text", new String[] {OEMUtil.getOEMString("product.name")});
                String mailContent = getMailContentForLicenseExpiry();
                SmtpEMailer mailer;
                mailer = new SmtpEMailer(smtpMailId, toMailId, ccMailId.toString(), mailSubject);
                mailer.sendMessage("", null, true, mailContent, 0, null);
                AMLog.logLicenseRegisterInfo("AppManagerUtil :: sendLicenseExpiryNotificationEmail() :: License expiry notification mail send to configured Email Id.");
            } else {
                AMLog.logLicenseRegisterInfo("AppManagerUtil :: sendLicenseExpiryNotificationEmail() :: Mail server details was not configured so unable to send License expiry notification mail.");
            }
        } catch (Exception e) {
            AMLog.logLicenseRegisterErr("AppManagerUtil :: sendLicenseExpiryNotificationEmail() :: Exception occured while sending the license expiry notification mail. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }

	/**
	 * Delegates with a percentage of 0. That value is only used by the monitor-limit and log-usage
	 * contents.
	 */
	public static void sendLicenseExpiryNotificationEmail(TaskSchedulerUtil.TASK_SCHEDULER_MODULE module, Boolean includeSupportEMail) {
		sendLicenseExpiryNotificationEmail( module,  includeSupportEMail,0);
	}

    /**
     * The module chooses the subject and body: license expiry, monitor limit or log usage, each
     * built by its own content method from the percentage. Any other module sends a mail with an
     * empty subject and body. The mailer is tagged with the module name before sending.
     */
    public static void sendLicenseExpiryNotificationEmail(TaskSchedulerUtil.TASK_SCHEDULER_MODULE module, Boolean includeSupportEMail ,long percentage) {
		try {
			String toMailId, ccMailId, mailSubject = "";
			StringBuilder mailContent = new StringBuilder();
			if ((EnterpriseUtil.isAdminServer() || EnterpriseUtil.isProfEdition()) && DBUtil.getGlobalConfigValueasBoolean("mailserverconfigured")) {
				String smtpMailId = Constants.EMAIL_ADDRESS;
				toMailId = AppManagerUtil.getToEMailAddressForLicenseExpiry();
				if (!SecurityUtil.isValid(toMailId)) {
					toMailId = smtpMailId;
				}
                StringBuilder ccIds = new StringBuilder();
                ccIds.append(smtpMailId);

                // Internal recipients get product support in copy only when the internal setting is enabled
                if (includeSupportEMail && DBUtil.getGlobalConfigValueasBoolean("am.license.expiry.notify.product.support.enabled")
                        && (!(toMailId.contains(Constants.internalEmailId.get(0)) || toMailId.contains(Constants.internalEmailId.get(1)))
                        || DBUtil.getGlobalConfigValueasBoolean("am.license.notify.internal.support.enabled"))) {
                    String supportmailid = UserUtil.getSupportMailID();
                    ccIds.append(",").append(supportmailid);
                }				
				ccMailId = ccIds.toString();
				if (module.equals(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.License_Expiry_Notification)) {
					mailSubject = FormatUtil.getString("am.webclient.license.expiry.notification.mail.subject.text", new String[]{OEMUtil.getOEMString("product.name")});					
					mailContent = new StringBuilder(AppManagerUtil.getMailContentForLicenseExpiry());
				}
                if (module.equals(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Monitor_Limit_Notification)) {
                    mailSubject = FormatUtil.getString("am.webclient.monitor.notification.mail.subject.text", new String[]{OEMUtil.getOEMString("product.name")});
                    mailContent = new StringBuilder(AppManagerUtil.getMailContentFormonitorLimit(percentage));
                }
                if (module.equals(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Applog_Usage_Notification)) {
                    mailSubject = FormatUtil.getString("am.webclient.applog.notification.mail.subject.text", new String[]{OEMUtil.getOEMString("product.name")});
                    mailContent = new StringBuilder(AppManagerUtil.getMailContentForApplogUsage(percentage));
                }
				SmtpEMailer mailer = null;				
				mailer = new SmtpEMailer(smtpMailId, toMailId, ccMailId, mailSubject);
                mailer.setModule("License Expiry / Monitor Limit Notification");
				mailer.setModuleName(module.toString());
				mailer.sendMessage("", null, true, mailContent.toString(), 0, null);
				AMLog.logLicenseRegisterInfo("AppManagerUtil :: sendLicenseExpiryNotificationEmail() :: License expiry notification mail send to configured Email Id.");
			} else {
				AMLog.logLicenseRegisterInfo("AppManagerUtil :: sendLicenseExpiryNotificationEmail() :: Mail server details was not configured so unable to send License expiry notification mail.");
			}										
		} catch (Exception e) {
			AMLog.logLicenseRegisterErr("AppManagerUtil :: sendLicenseExpiryNotificationEmail() :: Exception occured while sending the license expiry notification mail. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
	}

    /**
     * Builds the monitor-usage tables for mails. The consumed count comes from the OPM plus
     * element count for element-based licenses, or from the monitor count without natives
     * otherwise. Utilization rows appear only when the permitted count is positive and the user is
     * registered or the trial is still active. A permitted count of -1 is shown as unlimited and
     * never as a percentage.
     */
    private static String getMonitorUsageDetailsForMail() {
        StringBuilder html = new StringBuilder();
        try {
            FreeEditionDetails fd = FreeEditionDetails.getFreeEditionDetails();
            Boolean isRegisteredUser = fd.isRegisteredLicenseUser();
            Boolean isLicenseExpired = Boolean.TRUE.equals(fd.isLicenseExpired());
            int monitorPermittedCount = fd.getNumberOfMonitorsPermitted();
            int noOfMonitorsForLicensing = PluginUtil.isOPMPlusElBasedLic() ? (Integer) Constants.getSAMCategoryCount(true).get(Constants.SAM_BUNDLE.OPMPLUS_USED_COUNT.toString()) : Constants.getNoofMonitors_withoutnatives();
            Boolean showUtilization = monitorPermittedCount > 0 && (isRegisteredUser || !isLicenseExpired);

            html.append(getMailTableHeader(FormatUtil.getString("am.webclient.license.mail.monitor.usage.heading"), "80%"));
            if (isRegisteredUser) {
                html.append(getMailTableRow(FormatUtil.getString("am.webclient.monitor.notification.mail.total.monitors"), monitorPermittedCount == -1 ? "unlimited" : String.valueOf(monitorPermittedCount)));
                html.append(getMailTableRow(FormatUtil.getString("am.webclient.monitor.notification.mail.monitors.consumed"), String.valueOf(noOfMonitorsForLicensing)));
            } else {
                if (showUtilization) {
                    html.append(getMailTableRow(FormatUtil.getString("am.webclient.license.mail.monitors.trial.allowed"), String.valueOf(monitorPermittedCount)));
                }
                html.append(getMailTableRow(FormatUtil.getString("am.webclient.license.mail.monitors.configured"), String.valueOf(noOfMonitorsForLicensing)));
            }
            if (showUtilization) {
                // Percentage rounds to the nearest whole number. Example: 45 of 50 gives 90, which
                // is shown in red because the limit is 90. The available row never drops below 0
                // when usage is over the limit.
                long utilization = Math.round(noOfMonitorsForLicensing * 100.0 / monitorPermittedCount);
                String utilizationColor = utilization >= 90 ? "red" : "#626262";
                html.append(getMailTableRow(FormatUtil.getString("am.webclient.license.mail.monitors.available"), String.valueOf(Math.max(monitorPermittedCount - noOfMonitorsForLicensing, 0))));
                html.append(getMailTableRow(FormatUtil.getString("am.webclient.monitor.notification.mail.percentage.text"), "<b style=\"color: " + utilizationColor + ";\">" + utilization + "%</b>"));
            }

            // Only expired unregistered installs get the free-edition rows. Example: 30 monitors
            // against a free limit of 25 shows 5 in red, and no excess shows plain 0.
            if (isLicenseExpired && !isRegisteredUser) {
                int freeEditionMonitorLimit = fd.getFreeEditionMonitorLimit();
                int monitorsOverFreeLimit = Math.max(noOfMonitorsForLicensing - freeEditionMonitorLimit, 0);
                html.append(getMailTableRow(FormatUtil.getString("am.webclient.license.mail.monitors.free.limit"), String.valueOf(freeEditionMonitorLimit)));
                html.append(getMailTableRow(FormatUtil.getString("am.webclient.license.mail.monitors.free.exceeded"), monitorsOverFreeLimit > 0 ? "<b style=\"color: red;\">" + monitorsOverFreeLimit + "</b>" : "0"));
            }
            html.append("</tbody></table>");

            // The per-category split lists only categories with a known display name and a count
            // above zero. The whole table is left out when no category qualifies.
            HashMap<String, String> categorySplitList = DBQueryUtil.getListOfMonitorsBasedOnCategory();
            StringBuilder categorySplit = new StringBuilder();
            if (categorySplitList != null) {
                for (String category : categorySplitList.keySet()) {
                    String count = categorySplitList.get(category);
                    String categoryName = getCategoryDisplayNameForMail(category);
                    if (categoryName != null && Integer.parseInt(count) > 0) {
                        categorySplit.append(getMailTableRow(categoryName, count));
                    }
                }
            }
            if (categorySplit.length() > 0) {
                html.append(getMailTableHeader(FormatUtil.getString("am.webclient.license.mail.category.split.heading"), "80%"));
                html.append(categorySplit).append("</tbody></table>");
            }
        } catch (Exception ex) {
            AMLog.logLicenseRegisterErr("AppManagerUtil :: getMonitorUsageDetailsForMail() :: Exception occured while getting the monitor usage details. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return html.toString();
    }

    /**
     * Lists the licensed add-ons for registered users only; others get an empty string. Insertion
     * order of the LinkedHashMap fixes the order in the mail. The SAP row is also counted as
     * licensed when only the SAP CCMS add-on is present.
     */
    private static String getAddonDetailsForMail() {
        StringBuilder html = new StringBuilder();
        try {
            FreeEditionDetails fd = FreeEditionDetails.getFreeEditionDetails();
            if (!fd.isRegisteredLicenseUser()) {
                return "";
            }
            String addonText = " " + FormatUtil.getString("am.webclient.supporttab.registeraddon.text");
            LinkedHashMap<String, Boolean> addonStatus = new LinkedHashMap<>();
            addonStatus.put(FormatUtil.getString("am.webclient.support.systeminformation.sapaddon"), fd.isSAPAddOnPresent() || fd.isSAPCCMSAddOnPresent());
            addonStatus.put(FormatUtil.getString("am.webclient.support.systeminformation.sapccmsaddon"), fd.isSAPCCMSAddOnPresent());
            addonStatus.put(FormatUtil.getString("am.webclient.support.systeminformation.as400addon"), fd.isAS400AddOnPresent());
            addonStatus.put(FormatUtil.getString("am.webclient.rbmurlmonitor.addon.text"), fd.isEUMAddOnPresent());
            addonStatus.put(FormatUtil.getString("apminsight.java.addon") + addonText, fd.isApmInsightJavaEnabled());
            addonStatus.put(FormatUtil.getString("apminsight.dotnet.addon") + addonText, fd.isApmInsightDotnetEnabled());
            addonStatus.put(FormatUtil.getString("apminsight.php.addon") + addonText, fd.isApmInsightPHPEnabled());
            addonStatus.put(FormatUtil.getString("apminsight.nodejs.addon") + addonText, fd.isApmInsightNodeJSEnabled());
            addonStatus.put(FormatUtil.getString("apminsight.python.addon") + addonText, fd.isApmInsightPythonEnabled());
            addonStatus.put(FormatUtil.getString("apminsight.otel.addon") + addonText, fd.isApmInsightOtelEnabled());
            addonStatus.put(FormatUtil.getString("OracleEBS") + addonText, fd.isOracleEBSAddOnPresent());
            addonStatus.put(FormatUtil.getString("am.webclient.license.mail.addon.mq"), fd.isMqSeriesAddOnPresent());
            addonStatus.put(FormatUtil.getString("am.webclient.license.mail.addon.sharepoint"), fd.isSharePointAddOnPresent());
            addonStatus.put(FormatUtil.getString("am.webclient.license.mail.addon.siebel"), fd.isSiebelPresent());
            addonStatus.put(FormatUtil.getString("am.webclient.license.mail.addon.rum"), fd.isRUMAddOnPresent());
            addonStatus.put(FormatUtil.getString("am.webclient.applog.title") + addonText, fd.isApplogEnabled());
            addonStatus.put(FormatUtil.getString("am.failover.addon") + addonText, fd.isFailOverAddOnPresent());
            LinkedHashSet<String> licensedAddons = new LinkedHashSet<>();
            for (Map.Entry<String, Boolean> addon : addonStatus.entrySet()) {
                if (Boolean.TRUE.equals(addon.getValue())) {
                    licensedAddons.add(addon.getKey());
                }
            }
            html.append(getMailAddonTable(FormatUtil.getString("am.webclient.support.addon.purchased.heading"), licensedAddons));
        } catch (Exception ex) {
            AMLog.logLicenseRegisterErr("AppManagerUtil :: getAddonDetailsForMail() :: Exception occured while getting the Add-on details. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return html.toString();
    }

    /**
     * Builds the license table. Type T reads as evaluation, R as registered and anything else as
     * free edition. A license expiry text of "never" marks a perpetual license, for which the AMS
     * expiry date is shown instead. Free-edition type always shows "License Expired". Company and
     * support type are hidden for evaluation users, and the licensed user count is hidden when it
     * is -1.
     */
    private static String getLicenseDetailsForMail(FreeEditionDetails fd, Boolean isEvalUser) {
        StringBuilder html = new StringBuilder();
        try {
            String userType = fd.getUserType();
            Boolean isPerpetualUser = "never".equals(fd.getDateOfLicenseExpiry());
            int userPermittedCount = fd.getNumberOfUsersPermitted();

            String userTypeDetail = "T".equals(userType) ? FormatUtil.getString("am.webclient.licensetype.evaluation")
                    : ("R".equals(userType) ? FormatUtil.getString("am.webclient.licensetype.registered")
                    : FormatUtil.getString("am.webclient.licensetype.freeedition"));

            String expiryDate = "F".equals(userType) ? "License Expired" : (isPerpetualUser ? fd.getDateOfAMSExpiry() : fd.getDateOfLicenseExpiry());
            String expiryDateContent = isPerpetualUser ? "AMS " + FormatUtil.getString("am.webclient.sslcert.expirydate") : FormatUtil.getString("am.webclient.sslcert.expirydate");

            html.append(getMailTableHeader(FormatUtil.getString("am.webclient.deletemonitor.licensedetails.text"), "80%"));
            if (!isEvalUser) {
                html.append(getMailTableRow(FormatUtil.getString("am.webclient.supporttab.registercomapany.text"), fd.getCompanyName()));
            }
            html.append(getMailTableRow(FormatUtil.getString("am.webclient.support.licensetype.heading"), userTypeDetail));
            html.append(getMailTableRow(FormatUtil.getString("it360.support.license.details.productVersion"), getAPMBuildNumber()));
            if (!isEvalUser) {
                html.append(getMailTableRow(FormatUtil.getString("am.webclient.support.supporttype.heading"), fd.getSupportType()));
            }
            html.append(getMailTableRow(expiryDateContent, expiryDate));
            if (userPermittedCount != -1) {
                html.append(getMailTableRow(FormatUtil.getString("am.webclient.licenseinfo.licensed") + "&nbsp;: " + FormatUtil.getString("am.webclient.oracle.numberofusers"), String.valueOf(userPermittedCount)));
            }
            html.append(getMailTableRow(FormatUtil.getString("am.webclient.license.mail.users.in.use"), String.valueOf(DBUtil.getNumberOfUsers())));
            html.append("</tbody></table>");

        } catch (Exception ex) {
            AMLog.logLicenseRegisterErr("AppManagerUtil :: getLicenseDetailsForMail() :: Exception occured while getting the license details. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return html.toString();
    }

    /**
     * Works out which add-ons the installation needs, based on which monitors exist. Monitor types
     * are mapped to add-on labels and looked up among managed resources that are not suppressed.
     * APM insight agent types are looked up likewise, excluding the default insight monitor. Web
     * transaction agents add their own add-on. The LinkedHashSet keeps the first order seen and
     * removes duplicates, so several SAP types yield one SAP row.
     */
    private static String getRequiredAddonDetailsForMail() {
        StringBuilder html = new StringBuilder();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String addonText = " " + FormatUtil.getString("am.webclient.supporttab.registeraddon.text");
            String sapAddon = FormatUtil.getString("am.webclient.support.systeminformation.sapaddon");
            String as400Addon = FormatUtil.getString("am.webclient.support.systeminformation.as400addon");
            String mqAddon = FormatUtil.getString("am.webclient.license.mail.addon.mq");

            HashMap<String, String> addonForMonitorType = new HashMap<>();
            for (Constants.ADDON_TYPES type : new Constants.ADDON_TYPES[]{Constants.ADDON_TYPES.SAP, Constants.ADDON_TYPES.MaxDB, Constants.ADDON_TYPES.SAPCCMS, Constants.ADDON_TYPES.SAPBusinessOne, Constants.ADDON_TYPES.SAPASJava, Constants.ADDON_TYPES.SAPS4HANA}) {
                addonForMonitorType.put(type.getType(), sapAddon);
            }
            addonForMonitorType.put(Constants.ADDON_TYPES.AS400.getType(), as400Addon);
            addonForMonitorType.put(Constants.ADDON_TYPES.AS400DB2.getType(), as400Addon);
            for (Constants.ADDON_TYPES type : new Constants.ADDON_TYPES[]{Constants.ADDON_TYPES.WebsphereMQ, Constants.ADDON_TYPES.WebsphereMB, Constants.ADDON_TYPES.IBMAppConnectEnterprise, Constants.ADDON_TYPES.IBMAppConnectEnterpriseServers}) {
                addonForMonitorType.put(type.getType(), mqAddon);
            }
            addonForMonitorType.put(Constants.ADDON_TYPES.OfficeSharePointServer.getType(), FormatUtil.getString("am.webclient.license.mail.addon.sharepoint"));
            addonForMonitorType.put(Constants.ADDON_TYPES.OracleEBS.getType(), FormatUtil.getString("OracleEBS") + addonText);
            addonForMonitorType.put(Constants.ADDON_TYPES.SiebelEnterpriseServer.getType(), FormatUtil.getString("am.webclient.license.mail.addon.siebel"));
            addonForMonitorType.put(Constants.ADDON_TYPES.RUM.getType(), FormatUtil.getString("am.webclient.license.mail.addon.rum"));

            LinkedHashSet<String> requiredAddons = new LinkedHashSet<>();
            ArrayList<String> monitorTypes = new ArrayList<>(addonForMonitorType.keySet());
            // The IN list gets one placeholder per mapped monitor type. The placeholders are then
            // bound in the same order as monitorTypes, so the list and the bindings must stay in
            // step.
            ps = AMConnectionPool.getPreparedStatement("SELECT DISTINCT TYPE FROM AM_ManagedObject WHERE TYPE" + DBQueryUtil.getInPreparedStmt(monitorTypes.size()) + "AND RESOURCEID NOT IN (SELECT RESID FROM AM_UnManagedNodes WHERE SUPPRESSTYPE=0)");
            for (int i = 0; i < monitorTypes.size(); i++) {
                ps.setString(i + 1, monitorTypes.get(i));
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                requiredAddons.add(addonForMonitorType.get(rs.getString(1)));
            }
            // The first statement is closed and the variables set to null before reuse. This way
            // the finally block closes only the second statement and result set.
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
            rs = null;
            ps = null;

            HashMap<String, String> addonForAgentType = new HashMap<>();
            addonForAgentType.put("JAVA", FormatUtil.getString("apminsight.java.addon") + addonText);
            for (String agentType : new String[]{"DOTNET", "DOTNET_CORE", "DOTNET_SERVICE", "DOTNET_DESKTOP", "DOTNET_AZURE_APP_SERVICE"}) {
                addonForAgentType.put(agentType, FormatUtil.getString("apminsight.dotnet.addon") + addonText);
            }
            addonForAgentType.put("NODEJS", FormatUtil.getString("apminsight.nodejs.addon") + addonText);
            addonForAgentType.put("PHP", FormatUtil.getString("apminsight.php.addon") + addonText);
            addonForAgentType.put("PHP_WINDOWS", FormatUtil.getString("apminsight.php.addon") + addonText);
            addonForAgentType.put("PYTHON", FormatUtil.getString("apminsight.python.addon") + addonText);
            addonForAgentType.put("OTEL", FormatUtil.getString("apminsight.otel.addon") + addonText);

            String defaultInsightMonitor = DBUtil.getGlobalConfigValue("am.diagnostics.apminsight");
            ps = AMConnectionPool.getPreparedStatement("SELECT DISTINCT TYPE FROM APM_INSTANCES WHERE RESOURCEID NOT IN (SELECT RESID FROM AM_UnManagedNodes) AND RESOURCEID <> ?");
            // When no valid default insight monitor id is configured, -1 is bound, so the <>
            // condition excludes no real resource.
            ps.setLong(1, SecurityUtil.isValid(defaultInsightMonitor) ? Long.parseLong(defaultInsightMonitor) : -1);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // Agent types are matched in upper case. String.valueOf turns a null type into
                // "null", which has no mapping and is skipped.
                String addonName = addonForAgentType.get(String.valueOf(rs.getString(1)).toUpperCase());
                if (addonName != null) {
                    requiredAddons.add(addonName);
                }
            }

            if (!DBUtil.getRows("SELECT AGENTID FROM AM_RBMAGENTDATA WHERE AGENTID %" + EnterpriseUtil.RANGE + ">0 AND STATUS!=3").isEmpty()) {
                requiredAddons.add(FormatUtil.getString("am.webclient.rbmurlmonitor.addon.text"));
            }

            html.append(getMailAddonTable(FormatUtil.getString("am.webclient.license.mail.addon.required.heading"), requiredAddons));
        } catch (Exception ex) {
            AMLog.logLicenseRegisterErr("AppManagerUtil :: getRequiredAddonDetailsForMail() :: Exception occured while getting the required Add-on details. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return html.toString();
    }

    /**
     * An empty set returns an empty string, so no heading without rows is ever mailed. Add-on
     * labels are written into the cells as they are.
     */
    private static String getMailAddonTable(String heading, Set<String> addons) {
        StringBuilder html = new StringBuilder();
        if (addons.isEmpty()) {
            return "";
        }
        html.append(getMailTableHeader(heading, "50%"));
        for (String addon : addons) {
            html.append("<tr> <td style=\"padding:0 20px;border-top:1px solid #EBEBEB;\">").append(addon).append("<br></td></tr>");
        }
        html.append("</tbody></table>");
        return html.toString();
    }

    /**
     * Opens a table and its tbody, with a dark heading row spanning three columns. Every caller
     * must append the closing </tbody></table> itself.
     */
    private static String getMailTableHeader(String heading, String width) {
        StringBuilder html = new StringBuilder();
        html.append("<table cellpadding=\"0\" cellspacing=\"0\" align=\"center\" width=\"").append(width).append("\" style=\"font-weight:bold; border-radius:5px; border:2px solid #858585;margin:40px auto 30px; color:#626262; line-height:25px;\"><tbody>");
        html.append("<tr style=\"background-color:#424f56;\"><td style=\"padding:0 20px; border-top:1px solid #EBEBEB; border:none; \" colspan=\"3\"><div style=\"color:#FFF; \">").append(heading).append("<br></div></td></tr>");
        return html.toString();
    }

    /**
     * One row with a label cell (66%), a colon cell (9%) and a value cell (25%). The value is
     * appended as it is, so callers can pass HTML such as a coloured percentage.
     */
    private static String getMailTableRow(String label, String value) {
        StringBuilder html = new StringBuilder();
        html.append("<tr> <td style=\"padding:0 20px;border-top:1px solid #EBEBEB;width:66%;\">").append(label);
        html.append("<br></td><td style=\"padding:0; border-top:1px solid #EBEBEB; text-align:center;width:9%;\">:<br></td><td style=\"padding:0 10px;border-top:1px solid #EBEBEB; width:25%;\">").append(value).append("<br></td></tr>");
        return html.toString();
    }

    /**
     * Maps the category codes returned by DBQueryUtil.getListOfMonitorsBasedOnCategory to
     * localized headings. An unknown or null code returns null, and the caller then leaves that
     * category out.
     */
    private static String getCategoryDisplayNameForMail(String category) {
        if (category == null) {
            return null;
        }
        switch (category) {
            case "APP":
                return FormatUtil.getString("am.webclient.monitorgroupsecond.category.appserver");
            case "APMInsight":
                return FormatUtil.getString("apminsight.monitors.topic");
            case "CLD":
                return FormatUtil.getString("am.webclient.monitorgroupsecond.category.cloudapps");
            case "CIF":
                return FormatUtil.getString("am.webclient.monitorgroupsecond.category.convergedinfrastructure");
            case "CAM":
                return FormatUtil.getString("am.webclient.monitorgroupsecond.category.custom");
            case "DBS":
                return FormatUtil.getString("am.webclient.monitorgroupsecond.category.dbserver");
            case "ERP":
                return FormatUtil.getString("am.webclient.monitorgroupsecond.category.erp");
            case "EUM":
                return FormatUtil.getString("am.webclient.eum.add");
            case "MS":
                return FormatUtil.getString("am.webclient.monitorgroupsecond.category.mailserver");
            case "MOM":
                return FormatUtil.getString("am.webclient.monitorgroupsecond.category.middlewareportal");
            case "SYS":
                return FormatUtil.getString("am.webclient.monitorgroupsecond.category.servers");
            case "SER":
                return FormatUtil.getString("am.webclient.monitorgroupsecond.category.services");
            case "VIR":
                return FormatUtil.getString("am.webclient.monitorgroupsecond.category.virtualserver");
            case "URL":
                return FormatUtil.getString("am.webclient.monitorgroupsecond.category.webservices.title");
            default:
                return null;
        }
    }

    /**
     * Assembles the monitor-limit mail in this order: intro with the percentage, usage tables,
     * licensed add-ons, an optional heartbeat licensing note, contact details and the disable
     * message. The product URL is resolved first when not yet valid, because the disable message
     * links to it.
     */
    private static String getMailContentFormonitorLimit(long percentage) {
        StringBuilder html = new StringBuilder();
        try {
            if (!SecurityUtil.isValid(Constants.apmUrlToSendRequest)) {
                Constants.getApmUrl();
            }
            String productURL = Constants.apmUrlToSendRequest;

            html.append(FormatUtil.getString("am.webclient.monitor.notification.mail.exceed.body", new String[]{String.valueOf(percentage)}));

            html.append(getMonitorUsageDetailsForMail());

            html.append(getAddonDetailsForMail());

            ArrayList<String> resType = new ArrayList<>();
            resType.add("Heartbeat");
            // The heartbeat-licensing formula is added only when at least one Heartbeat monitor
            // exists. The formula uses the edition-specific text, filled with
            // HeartbeatMonitorUtil.hbmLicensedMonitorRatio.
            boolean basicMonitorExists = DBUtil.getResIdsOfGivenResTypes(resType).size() > 0;

            if (basicMonitorExists) {
                StringBuilder licensingDetails = new StringBuilder();
                licensingDetails.append("<br><b>").append(FormatUtil.getString("am.webclient.licensing.calculation.txt1")).append(" : </b>");
                licensingDetails.append(FormatUtil.getString("am.webclient.licensing.hbm.mail.exceed.txt")).append("<br>");
                licensingDetails.append("<pre style='padding: 15px; background-color: rgb(165, 179, 187) !important; color: rgb(38, 38, 38) !important;'><code>"); /* NO OUTPUTENCODING */
                licensingDetails.append(FormatUtil.getString("am.webclient.licensing.licensed.monitors.txt")).append(" = ").append(FormatUtil.getString("am.webclient.licensing.standard.monitors.txt")).append(" + ");
                if (EnterpriseUtil.isAdminServer()) {
                    licensingDetails.append(FormatUtil.getString("am.webclient.licensing.sum.hbm.ee.txt", new String[]{HeartbeatMonitorUtil.hbmLicensedMonitorRatio}));
                } else {
                    licensingDetails.append(FormatUtil.getString("am.webclient.licensing.sum.hbm.pe.txt", new String[]{HeartbeatMonitorUtil.hbmLicensedMonitorRatio}));
                }
                licensingDetails.append("</code></pre>"); /* NO OUTPUTENCODING */
                html.append(licensingDetails.toString());
            }

            StringBuilder contactDetails = new StringBuilder();
            String supportMailId = UserUtil.getSupportMailID();
            String salesMailId = OEMUtil.getOEMString("product.sales.mailid");
            String contactNumber = OEMUtil.getOEMString("product.tollfree.number");
            String salesSite = FormatUtil.getStringEn("am.webclient.mail.purchase.link");
            contactDetails.append("<br><b>").append(FormatUtil.getString("am.webclient.support.contact.details.heading")).append(" </b><br><ul><li>");
            contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.purchase.site.text")).append(" <a href=\"").append(salesSite).append("\" target=\"_top\">").append("Online store").append("</a></li><li>");
            contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.sales.text")).append(" <a href=\"mailto:").append(salesMailId).append("\" target=\"_top\">").append(salesMailId).append("</a></li><li>");
            contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.support.text")).append(" <a href=\"mailto:").append(supportMailId).append("\" target=\"_top\">").append(supportMailId).append("</a></li><li>");
            contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.tollfree.text")).append(" <a href=\"tel:").append(contactNumber).append("\" target=\"_top\">").append(contactNumber).append("</a>");
            if (FormatUtil.isChinaInstallation()) {
                contactDetails.append(" - ").append(UserUtil.getIVROptions());
            }
            contactDetails.append("</li></ul>");
            html.append(contactDetails.toString());

            String disbleMessage = FormatUtil.getString("am.webclient.monitor.notification.mail.disable.text", new String[]{productURL, OEMUtil.getOEMString("product.name")});
            html.append(disbleMessage);

        } catch (Exception ex) {
            AMLog.logLicenseRegisterInfo("AppManagerUtil :: getMailContentFormonitorLimit() :: Exception occured while getting the mail content. Error Message ::  " + ex.getMessage());
            ex.printStackTrace();
        }
        return html.toString();
    }


    /**
     * Builds the log-usage mail with the licensed limit in GB and the usage percentage in red. At
     * 100 percent or more, the data-collection note switches from the informational text to the
     * stop text.
     */
    private static String getMailContentForApplogUsage(long percentage) {
        StringBuilder html = new StringBuilder();
        try {
            if (!SecurityUtil.isValid(Constants.apmUrlToSendRequest)) {
                Constants.getApmUrl();
            }
            String productURL = Constants.apmUrlToSendRequest;

            html.append(FormatUtil.getString("am.webclient.applog.notification.mail.exceed.body", new String[]{String.valueOf(percentage)}));

            long totalUsageLimitGB = FreeEditionDetails.getFreeEditionDetails().getApplogsMaxLimitAllowed();
            String htmlForLeftColumn = "<tr> <td style=\"padding:0 20px;border-top:1px solid #EBEBEB;width:66%;\">";
            String htmlForRightColumn = "<br></td><td style=\"padding:0; border-top:1px solid #EBEBEB; text-align:center;width:9%;\">:<br></td><td style=\"padding:0 10px;border-top:1px solid #EBEBEB; width:25%;\">";

            html.append("<table cellpadding=\"0\" cellspacing=\"0\" align=\"center\" width=\"80%\" style=\"font-weight:bold; border-radius:5px; border:2px solid #858585;margin:40px auto 30px; color:#626262; line-height:25px;\"><tbody>");
            html.append("<tr style=\"background-color:#424f56;\"><td style=\"padding:0 20px; border-top:1px solid #EBEBEB; border:none; \" colspan=\"3\"><div style=\"color:#FFF; \">").append(FormatUtil.getString("am.webclient.applog.notification.mail.usage.details")).append("<br></div></td></tr>");
            html.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.applog.notification.mail.total.limit")).append(htmlForRightColumn).append(totalUsageLimitGB).append(" GB<br></td></tr>");
            html.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.applog.notification.mail.percentage.text")).append(htmlForRightColumn).append("<b style=\"color: red;\">").append(percentage).append("%").append("</b><br></td></tr>");
            html.append("</tbody></table>");

            String dcMsg = "am.webclient.applog.notification.mail.dc.info.msg";
            if (percentage >= 100) {
                dcMsg = "am.webclient.applog.notification.mail.dc.stop.msg";
            }
            html.append(FormatUtil.getString(dcMsg));


            StringBuilder contactDetails = new StringBuilder();
            String supportMailId = UserUtil.getSupportMailID();
            String salesMailId = OEMUtil.getOEMString("product.sales.mailid");
            String contactNumber = OEMUtil.getOEMString("product.tollfree.number");
            String salesSite = FormatUtil.getStringEn("am.webclient.mail.purchase.link");
            contactDetails.append("<br><b>").append(FormatUtil.getString("am.webclient.support.contact.details.heading")).append(" </b><br><ul><li>");
            contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.purchase.site.text")).append(" <a href=\"").append(salesSite).append("\" target=\"_top\">").append("Online store").append("</a></li><li>");
            contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.sales.text")).append(" <a href=\"mailto:").append(salesMailId).append("\" target=\"_top\">").append(salesMailId).append("</a></li><li>");
            contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.support.text")).append(" <a href=\"mailto:").append(supportMailId).append("\" target=\"_top\">").append(supportMailId).append("</a></li><li>");
            contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.tollfree.text")).append(" <a href=\"tel:").append(contactNumber).append("\" target=\"_top\">").append(contactNumber).append("</a>");
            if (FormatUtil.isChinaInstallation()) {
                contactDetails.append(" - ").append(UserUtil.getIVROptions());
            }
            contactDetails.append("</li></ul>");
            html.append(contactDetails.toString());

            String disableMessage = FormatUtil.getString("am.webclient.applog.notification.mail.disable.text", new String[]{productURL, OEMUtil.getOEMString("product.name")});
            html.append(disableMessage);
        } catch (Exception ex) {
            AMLog.logLicenseRegisterErr("AppManagerUtil :: getMailContentForApplogUsage() :: Exception occured while getting the mail content. Error Message ::  " + ex.getMessage());
            ex.printStackTrace();
        }
        return html.toString();
    }

    /**
     * Resolves the license mail recipient from the am.license.expiry.mail.address setting. The
     * setting names the primary contact, secondary contact, super admin or SMTP sender, or else
     * holds an email action profile id whose TOADDRESS is used. License contacts are blanked on
     * Japan installations and when invalid. If the chosen address is still invalid, the fallback
     * order is primary, secondary, super admin, then SMTP sender.
     */
    public static String getToEMailAddressForLicenseExpiry() {
        String toMailId = null;
        try {

			String smtpMailId = Constants.EMAIL_ADDRESS;
            String superAdminMailId = Constants.ADMIN_EMAIL_ADDRESS;
            FreeEditionDetails licenseDetail = FreeEditionDetails.getFreeEditionDetails();
            boolean isJapanInstallation = FormatUtil.isJapanInstallation();
            String primaryContactMailId = licenseDetail.getPrimaryContact();
            String secondaryContactMailId = licenseDetail.getSecondaryContact();
            primaryContactMailId = (!isJapanInstallation && SecurityUtil.isValid(primaryContactMailId) && licenseDetail.isValidContactMailId(primaryContactMailId)) ? primaryContactMailId : "";
            secondaryContactMailId = (!isJapanInstallation && SecurityUtil.isValid(secondaryContactMailId) && licenseDetail.isValidContactMailId(secondaryContactMailId)) ? secondaryContactMailId : "";

			String notifyEmailAddress = DBUtil.getGlobalConfigValue("am.license.expiry.mail.address");
            String smtpMailIdValue = FreeEditionDetails.NOTIFYMAILID.SMTPMailId.toString();
            String superAdminMailIdValue = FreeEditionDetails.NOTIFYMAILID.SuperAdminMailId.toString();
            String primaryContactMailIdValue = FreeEditionDetails.NOTIFYMAILID.LicensePrimaryContact.toString();
            String secondaryContactMailIdValue = FreeEditionDetails.NOTIFYMAILID.LicenseSecondaryContact.toString();


            if (primaryContactMailIdValue.equalsIgnoreCase(notifyEmailAddress)) {
                toMailId = primaryContactMailId;
            } else if (secondaryContactMailIdValue.equalsIgnoreCase(notifyEmailAddress)) {
                toMailId = secondaryContactMailId;
            } else if (superAdminMailIdValue.equalsIgnoreCase(notifyEmailAddress)) {
                toMailId = superAdminMailId;
            } else if (smtpMailIdValue.equalsIgnoreCase(notifyEmailAddress)) {
                toMailId = smtpMailId;
            } else if (SecurityUtil.isValid(notifyEmailAddress)) {
                try {
                    // A setting that is not numeric makes Long.valueOf throw. The error is logged,
                    // and the fallback chain below then picks the address.
                    Properties props = ActionProfile.getEMailActionProfile(Long.valueOf(notifyEmailAddress));
                    if (props != null && props.containsKey("TOADDRESS")) {
                        toMailId = props.getProperty("TOADDRESS", null);
                    }
                } catch (Exception ex) {
                    AMLog.logLicenseRegisterErr("AppManagerUtil :: getToEMailAddressForLicenseExpiry() :: Unable to resolve email action profile for notifyEmailAddress '" + notifyEmailAddress + "'. Error Message: "+ex.getMessage()); // No I18N
                }
            }
			if (!SecurityUtil.isValid(toMailId)) {
                if (SecurityUtil.isValid(primaryContactMailId)) {
                    toMailId = primaryContactMailId;
                } else if (SecurityUtil.isValid(secondaryContactMailId)) {
                    toMailId = secondaryContactMailId;
                } else if (SecurityUtil.isValid(superAdminMailId)) {
                    toMailId = superAdminMailId;
                } else {
                    toMailId = smtpMailId;
                }
            }
        } catch (Exception e) {
			AMLog.logLicenseRegisterErr("AppManagerUtil :: getToEMailAddressForLicenseExpiry() :: Exception occured while getting To EMail Address for the license expiry notification mail. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
        return toMailId;
    }

	/**
	 * Builds the license expiry mail body, choosing the intro text by license state. The perpetual
	 * branch has its own intro for expired AMS and for AMS nearing expiry. Evaluation users get
	 * trial texts, expired or days-left, with the alternative wording when monitors are within the
	 * free limit. Registered users get the expired or expiring texts. Every branch then appends
	 * the license, usage and add-on, contact and disable sections.
	 */
	public static String getMailContentForLicenseExpiry() {
		StringBuilder html = new StringBuilder();
		try {
            if (!SecurityUtil.isValid(Constants.apmUrlToSendRequest)) {
                Constants.getApmUrl();
            }
            String productURL = Constants.apmUrlToSendRequest;
			StringBuilder contactDetails = new StringBuilder();
			String supportMailId = UserUtil.getSupportMailID();
			String salesMailId = OEMUtil.getOEMString("product.sales.mailid");
			String salesSite = FormatUtil.getStringEn("am.webclient.mail.purchase.link");
            String contactNumber = OEMUtil.getOEMString("product.tollfree.number");

            FreeEditionDetails fd = FreeEditionDetails.getFreeEditionDetails();
            // Clears the cached expiry flag on the shared details object before isLicenseExpired()
            // is read below.
            fd.isLicenseExpired = null;
            String userName = fd.getUserName();
			Boolean isPerpetualUser = "never".equals(fd.getDateOfLicenseExpiry());
			Long amsExpiryDays = fd.getAMSExpiryDate();
            // A negative day count means the AMS period has already passed. A null count fails
            // unboxing, so the method returns what was built so far, which is empty at this point.
            Boolean isAMSExpired = amsExpiryDays < 0;
            Boolean isLicenseExpired = fd.isLicenseExpired();           
            Long licenseExpiryDays = fd.getExpiryDate();
            String username = fd.getUserName();
            String userType = fd.getUserType();
            // True for type T. For type F it is true unless the user name equals "EvaluationUser"
            // ignoring case, because the first name test is already covered by the negated second
            // one.
            Boolean isEvalUser =  ((("T".equals(userType)) || (("F".equals(userType)) && (("Evaluation User".equalsIgnoreCase(username)) 
                    || (!("EvaluationUser".equalsIgnoreCase(username))))))) ? true : false;
            // A monitor count of -1 never counts as exceeding. Example: 30 monitors against a free
            // limit of 25 is exceeded, so the non-alternative expired text is chosen.
            Boolean isMonitorLimitExceeded = (Constants.getNoofMonitors_withoutnatives() != -1) 
                    && (Constants.getNoofMonitors_withoutnatives() > fd.getFreeEditionMonitorLimit());
            String applyLicenseURL = FormatUtil.getString("am.webclient.mail.apply.license.url");
            String compareProductURL = FormatUtil.getString("am.webclient.mail.product.compare.link");

            contactDetails.append("<br><b>").append(FormatUtil.getString("am.webclient.support.contact.details.heading")).append(" </b><br><ul><li>");
			if (isEvalUser) {
				contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.purchase.site.text")).append(" <a href=\"").append(salesSite).append("\" target=\"_top\">").append("Online store").append("</a></li><li>");
			}
			contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.sales.text")).append(" <a href=\"mailto:").append(salesMailId).append("\" target=\"_top\">").append(salesMailId).append("</a></li><li>");
			contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.support.text")).append(" <a href=\"mailto:").append(supportMailId).append("\" target=\"_top\">").append(supportMailId).append("</a></li><li>");
            contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.tollfree.text")).append(" <a href=\"tel:").append(contactNumber).append("\" target=\"_top\">").append(contactNumber).append("</a>");
            // The IVR options are appended here only when the installation is a China
            // installation.
            if(FormatUtil.isChinaInstallation()){
                contactDetails.append(" - ").append(UserUtil.getIVROptions());
            }
            contactDetails.append("</li></ul>");
            String disbleMessage = FormatUtil.getString("am.webclient.license.expiry.mail.disable.text", new String[]{productURL, OEMUtil.getOEMString("product.name")});
            // Evaluation users see which add-ons their monitors would need; registered users see
            // the add-ons they own.
            String usageAndAddonDetails = getMonitorUsageDetailsForMail() + (isEvalUser ? getRequiredAddonDetailsForMail() : getAddonDetailsForMail());
            String licenseDetails = getLicenseDetailsForMail(fd, isEvalUser);
			// Perpetual licenses with expired AMS get only this intro here. They then fall through
			// to the shared sections appended after the if-chain.
			if (isPerpetualUser && isAMSExpired) {
                html.append(FormatUtil.getString("am.webclient.ams.expired.mail.content.text", new String[]{userName, productURL, OEMUtil.getOEMString("product.name"), applyLicenseURL}));
			} else if(isPerpetualUser) {
                html.append(FormatUtil.getString("am.webclient.ams.expiry.mail.content.text", new String[]{userName, productURL, OEMUtil.getOEMString("product.name"), String.valueOf(amsExpiryDays), applyLicenseURL}));
                html.append(licenseDetails);
                html.append(usageAndAddonDetails);
                html.append(contactDetails.toString());
                html.append(disbleMessage);
                return html.toString();
            } else {
                if (isEvalUser && isLicenseExpired) {
                    if (!isMonitorLimitExceeded) {
                        html.append(FormatUtil.getString("am.webclient.license.trail.expired.mail.content.text.alt", new String[]{productURL, OEMUtil.getOEMString("product.name"), applyLicenseURL, compareProductURL}));
                        html.append(licenseDetails);
                        html.append(usageAndAddonDetails);
                        html.append(contactDetails.toString());
                        html.append(disbleMessage);
                        return html.toString();
                    }
                    html.append(FormatUtil.getString("am.webclient.license.trail.expired.mail.content.text", new String[]{productURL, OEMUtil.getOEMString("product.name"), applyLicenseURL, compareProductURL}));
                    html.append(licenseDetails);
                    html.append(usageAndAddonDetails);
                    html.append(contactDetails.toString());
                    html.append(disbleMessage);
                    return html.toString();
                }
                if (isEvalUser) {
                    // A positive day count gives the days-left text; zero or less gives the
                    // expires-today text.
                    if (licenseExpiryDays > 0) {
                        html.append(FormatUtil.getString("am.webclient.license.trail.expiry.notification.mail.content.text", new String[]{productURL, OEMUtil.getOEMString("product.name"), String.valueOf(licenseExpiryDays), applyLicenseURL, compareProductURL}));
                    } else {
                        html.append(FormatUtil.getString("am.webclient.license.trail.expiry.today.notification.mail.content.text", new String[]{productURL, OEMUtil.getOEMString("product.name"), applyLicenseURL, compareProductURL}));
                    }
                    html.append(licenseDetails);
                    html.append(usageAndAddonDetails);
                    html.append(contactDetails.toString());
                    html.append(disbleMessage);
                    return html.toString();
                }
                if (isLicenseExpired) {
                    if (!isMonitorLimitExceeded) {
                        html.append(FormatUtil.getString("am.webclient.license.expired.mail.content.text.alt", new String[]{userName, productURL, OEMUtil.getOEMString("product.name"), applyLicenseURL}));
                    } else {
                        html.append(FormatUtil.getString("am.webclient.license.expired.mail.content.text", new String[]{userName, productURL, OEMUtil.getOEMString("product.name"), applyLicenseURL}));
                    }
                } else {
                    if (licenseExpiryDays > 0) {
                        html.append(FormatUtil.getString("am.webclient.license.expiry.notification.mail.content.text", new String[]{userName, productURL, OEMUtil.getOEMString("product.name"), String.valueOf(licenseExpiryDays), applyLicenseURL}));
                    } else {
                        html.append(FormatUtil.getString("am.webclient.license.expiry.today.notification.mail.content.text", new String[]{userName, productURL, OEMUtil.getOEMString("product.name"), applyLicenseURL}));
                    }
                }
            }
            html.append(licenseDetails);
            html.append(usageAndAddonDetails);
            html.append(contactDetails.toString());
            html.append(disbleMessage);
        } catch (Exception ex) {
			AMLog.logLicenseRegisterErr("AppManagerUtil :: getMailContentForLicenseExpiry() :: Exception occured while getting the mail content for license expiry notification mail. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
		return html.toString();
	}

    /**
     * Delegates with forceNotify false, so an already recorded notification is not sent again.
     */
    public static void sendMonitorLimitRelatedNotifications(Properties monitorLimitReachedStatus,Properties monitorLimitExceededStatus){
        sendMonitorLimitRelatedNotifications(monitorLimitReachedStatus,monitorLimitExceededStatus,false);
    }

    /**
     * Keeps one in-app monitor-limit notification per state, recording it under a global config
     * key. When neither limit is reached, both keys are removed so that a later crossing notifies
     * again. Exceeding takes priority and removes the reached key, and the reverse also holds. A
     * notification is sent to admin and enterprise admin roles only when its key is absent, or
     * when forced, and the send result is stored under the key.
     */
    public static void sendMonitorLimitRelatedNotifications(Properties monitorLimitReachedStatus,Properties monitorLimitExceededStatus,boolean forceNotify){

        try{
            Boolean notificationStatus = false;
            // A missing hasReachedLimit entry becomes the text "null", which Boolean.valueOf reads
            // as false.
            Boolean isMonitorLimitReached = Boolean.valueOf(String.valueOf(monitorLimitReachedStatus.get("hasReachedLimit")));
            Boolean isMonitorLimitExceeded = Boolean.valueOf(String.valueOf(monitorLimitExceededStatus.get("hasReachedLimit")));

            String keyForMonitorLimitReachedNotification = "am.inapp.notification.monitor.limit.reached"; //NO I18N
            String keyForMonitorLimitExceededNotification = "am.inapp.notification.monitor.limit.exceeded"; //NO I18N


            if(isMonitorLimitReached == false && isMonitorLimitExceeded == false){
                DBUtil.deleteGlobalConfigValue(keyForMonitorLimitReachedNotification);
                DBUtil.deleteGlobalConfigValue(keyForMonitorLimitExceededNotification);
            }else{

                String title = null;
                String content = null;
                String url = null;
                String imagePath = null;
                InAppNotificationCode notificationCode = null;
                String notificationKey = null;
                List<String> userRoles = new ArrayList<String>();

                if(isMonitorLimitExceeded){
                    title = FormatUtil.getString("am.webclient.inapp.notification.monitor.exceeded.title");
                    // The exceeded case passes the resource key itself as content, while the
                    // reached case below passes text already formatted with the percentile and
                    // counts.
                    content = "am.webclient.inapp.notification.monitor.exceeded.content"; //NO I18N
                    url = FormatUtil.getString("am.webclient.inapp.notification.monitor.view.url");
                    imagePath = "/images/console_cricitical.gif"; //NO I18N
                    notificationKey = keyForMonitorLimitExceededNotification;

                    //Delete Monitor limit reached notification from db to show the Monitor Limit Exceeded notification.
                    DBUtil.deleteGlobalConfigValue(keyForMonitorLimitReachedNotification);
                }else if(isMonitorLimitReached){
                    title = FormatUtil.getString("am.webclient.inapp.notification.monitor.limit.title",new String[]{String.valueOf(monitorLimitReachedStatus.get("limitPercentile"))});
                    content = FormatUtil.getString("am.webclient.inapp.notification.monitor.limit.content",new String[]{String.valueOf(monitorLimitReachedStatus.get("limitPercentile")),String.valueOf(monitorLimitReachedStatus.get("existingMonitorCount")),String.valueOf(monitorLimitReachedStatus.get("monLimitForCurrentLicense"))});
                    url = FormatUtil.getString("am.webclient.inapp.notification.monitor.view.url");
                    imagePath = "/images/console_warning.gif"; //NO I18N
                    notificationKey = keyForMonitorLimitReachedNotification;

                    //Delete Monitor limit exceeded notification from DB.
                    DBUtil.deleteGlobalConfigValue(keyForMonitorLimitExceededNotification);
                }


                //Checking if license related notifications exists in DB or not.
                if ( !DBUtil.hasGlobalConfigValue(notificationKey) || forceNotify) {

                    userRoles.add(UserCreationUtil.ROLES.ADMIN.name());
                    userRoles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());

                    //Notify the monitor limit notification to the users with the mentioned userRoles
                    notificationCode = InAppNotificationCode.PERMITTED_MONITOR_LIMIT_REACHED_NOTIFICATION;

                    InAppNotificationDetails monitorLimitNotification = new InAppNotificationDetails();
                    monitorLimitNotification.setTitle(title);
                    monitorLimitNotification.setContent(content);
                    monitorLimitNotification.setUrl(url);
                    monitorLimitNotification.setImagePath(imagePath);

                    notificationStatus = InAppNotificationService.notifyAPM(notificationCode, InAppNotificationUtil.InAppNotificationTemplate.BASIC, InAppNotificationUtil.InAppNotificationCategory.GENERAL,
                            monitorLimitNotification, userRoles, 0l);

                    //Store the notification status in the global config.
                    DBUtil.insertOrUpdateGlobalConfigValue(notificationKey, String.valueOf(notificationStatus));
                }
            }
        }catch(Exception exception){
            AMLog.debug("AppManagerUtil :: sendMonitorLimitRelatedNotifications() :: Error while sending License related InApp Notifications :: Error message - "+exception.getMessage());
            exception.printStackTrace();
        }
    }
    
	/**
	 * Decides support eligibility only for plugin installs with a registered license. A stored
	 * am.license.support.ebs setting overrides the rules. Otherwise it is true for a listed
	 * country with an element-based license using at least 500 elements, or a listed country with
	 * a monitor-based license permitting at most 2500 monitors, or premium support. Example:
	 * monitor-based, United States, 2000 permitted gives true.
	 */
	public static boolean isEBSCustomer() {
		boolean isEBSCustomer = false;
        FreeEditionDetails fd = FreeEditionDetails.getFreeEditionDetails();
		try {
			if (PluginUtil.isPlugin() && FreeEditionDetails.getFreeEditionDetails().getUserType().equals("R")) {
				if (DBUtil.hasGlobalConfigValue("am.license.support.ebs")) {
					return DBUtil.getGlobalConfigValueasBoolean("am.license.support.ebs");
				} else {
					boolean isDirectCountry = directCountriesForSupport.contains(getAPMInstallationCountry());
					if (PluginUtil.isOPMPlusElBasedLic() && isDirectCountry && PluginUtil.getSAMBundleCountFromOPM().get("UsedElementsCount")!=null && (Integer)PluginUtil.getSAMBundleCountFromOPM().get("UsedElementsCount")>=500) {
						isEBSCustomer = true;
					} else if (!PluginUtil.isOPMPlusElBasedLic() &&  isDirectCountry && getNumberOfMonitorsPermitted(fd) <= 2500) {
						isEBSCustomer = true;
					} else if (FreeEditionDetails.SUPPORTTYPE.Premium.name().equals(fd.getSupportType())){
						isEBSCustomer = true;
					}
				}
			}
		} catch (Exception exp) {
			AMLog.debug("AppManagerUtil :: isEBSCustomer() :: Error in fetching : " + exp.getMessage());
			exp.printStackTrace();
		}
		return isEBSCustomer;
	}

    /**
     * Returns 0 when the license lookup fails. Since 0 is not above 2500, such an install in a
     * listed country still counts as eligible.
     */
    private static int getNumberOfMonitorsPermitted(FreeEditionDetails fd) {
        int monitorsCount = 0;
        try {
            monitorsCount = fd.getNumberOfMonitorsPermitted();
        } catch (Exception exp) {
            AMLog.debug("AppManagerUtil :: Error fetching Monitors count from license due to this error: " + exp.getMessage());
        }
        return monitorsCount;
    }

    /**
     * Sends a GET or PUT request to the given URL.
     * 
     * @param url
     * @param httpMethod
     * @param timeoutInSecs
     * @param headers
     * @return the response, or null for other methods or on error
     */
    public static HTTPResponse getResponseForURL(String url, String httpMethod, int timeoutInSecs, NVPair[] headers) {
        // The timeout is given in seconds and converted to milliseconds. The connection is built
        // from the URI, so only its path and query are passed to Get or Put. A PUT is sent with an
        // empty body, and the given headers become the connection's default headers.
        URI uri = null;
        HTTPResponse httpResponse = null;
        try {
            uri = new URI(url);
            HTTPConnection httpConnection = new HTTPConnection(uri);
            httpConnection.setTimeout(timeoutInSecs * 1000);
            if (headers != null) {
                httpConnection.setDefaultHeaders(headers);
            }

            if ("GET".equalsIgnoreCase(httpMethod)) {
                httpResponse = httpConnection.Get(uri.getPathAndQuery());
            } else if ("PUT".equalsIgnoreCase(httpMethod)) {
                httpResponse = httpConnection.Put(uri.getPathAndQuery(), "");
            }
        } catch (Exception e) {
            StartUtil.printStr("AppManagerUtil::getResponseForURL::Error while connecting to the URL::Method::" + httpMethod + ". Exception: " + e.getMessage());
            e.printStackTrace();
        }
        return httpResponse;
    }

    /**
     * Returns a map with ResponseCode and ResponseText. ResponseCode is -1 when the request fails
     * before a status is read. For a non-200 status, the error body lines are joined without
     * separators. For 200, the lines are joined with "\n" and no trailing newline, so "a\nb\n"
     * becomes "a\nb". The headers map must not be null.
     */
    public static HashMap<String, String> getResponseForURL(String url, String httpMethod, int timeoutInSecs, Map<String, String> headers) {
		HashMap<String, String> urlResponse = new HashMap<>();
		String response = "";
		int responseCode = -1;
		try {
			URL urlObj = new URL(url);
			HttpURLConnection httpURLConnection = (HttpURLConnection) urlObj.openConnection();
			httpURLConnection.setReadTimeout(timeoutInSecs * 1000);
			httpURLConnection.setConnectTimeout(timeoutInSecs * 1000);
			httpURLConnection.setRequestMethod(httpMethod);
			for (String headerName : headers.keySet()) {
				httpURLConnection.setRequestProperty(headerName, headers.get(headerName));
			}
			responseCode = httpURLConnection.getResponseCode();
			if (responseCode != 200) {
				StartUtil.printStr("AppManagerUtil::getResponseForURL::http response code is " + httpURLConnection.getResponseCode() + " - " + httpURLConnection.getResponseMessage()); // NOOUTPUTENCODING
				InputStream errorStream = httpURLConnection.getErrorStream();
				BufferedReader errorReader;
				String errorResponse;
				if (errorStream != null) {
					errorReader = new BufferedReader(new InputStreamReader(errorStream));
					while ((errorResponse = errorReader.readLine()) != null) {
						response += errorResponse;
					}
					errorReader.close();
				}
			} else {
				InputStream in = httpURLConnection.getInputStream();
				InputStreamReader reader = new InputStreamReader(in);
				BufferedReader bufferedReader = new BufferedReader(reader);
				// The first line seeds both variables. An empty 200 body therefore leaves response
				// as null, and loadAPMConfigurations checks for that.
				String line = response = bufferedReader.readLine();
				while (line != null) {
					line = bufferedReader.readLine();
					if (line != null) {
						response += "\n" + line;
					}
				}
				bufferedReader.close();
			}
		} catch (Exception e) {
			StartUtil.printStr("AppManagerUtil::getResponseForURL::Error while connecting to the URL::Method::" + httpMethod + ". Exception: " + e.getMessage());
		}
		urlResponse.put("ResponseCode", String.valueOf(responseCode));
		urlResponse.put("ResponseText", response);
		return urlResponse;
	}

	/**
	 * Logs a top-level monitor added through a web request, taking the user name from the request.
	 */
	public static void logMonitorAdditon(HttpServletRequest request, String resourceId) {
		String userName = DBUtil.getUserName(request);
		logMonitorAdditon(resourceId, userName);
	}

	/**
	 * Like the two-argument form, but passes an explicit type instead of reading it from the
	 * database.
	 */
	public static void logMonitorAdditon(HttpServletRequest request, String resourceId, String type) {
		String userName = DBUtil.getUserName(request);
		logMOaddition(resourceId, "-1", userName, type);
	}

	public static void logMonitorAdditon(String resourceid, String userName) {
		logMOAddition(resourceid, "-1", userName);
	}

	/**
	 * Child monitors are logged against their parent, with "System Operation" as the acting user.
	 */
	public static void logChildMOAddition(String resourceid, String parentid) {
		logMOAddition(resourceid, parentid, "System Operation");
	}

	public static void logMOAddition(String resourceid, String parentid, String userName) {
		logMOaddition(resourceid, parentid, userName, "-1");
	}

	/**
	 * A parent of null or "-1" marks a top-level monitor. It is logged as two entries, with fields
	 * separated by line separators. Children are logged as one line with " | " separators and the
	 * parent's id, name and type appended. A parent that cannot be found ends the method without
	 * logging.
	 */
	public static void logMOaddition(String resourceid, String parentid, String userName, String type) {
		try {
			StringBuilder info = new StringBuilder("");
			String separator = "  |  ";
			if (parentid == null || parentid.equals("-1")) {
				separator = System.lineSeparator();
				AMLog.logMOAddition("The resourceid " + resourceid + " is being created by " + userName);
				type = getResidDetails(resourceid, separator, info, type);
				AMLog.logMOAddition(info);
				return;
			}
			HashMap<String, String> parentinfo = DBUtil.getParentDetailsforResID(parentid, 1);
			if (parentinfo == null) {
				return;
			}
			type = getResidDetails(resourceid, separator, info, type);
			// Do not log while creating VMWare ESX ESXi type datastore only log datastore under datastore folder
			if(! ("VMWare ESX/ESXi_DataStore Details_ROW".equalsIgnoreCase(type) && !parentinfo.get("TYPE").equals("VMWare ESX/ESXi"))){
				info.append(separator + "Parent ID : " + (String) parentinfo.get("RESOURCEID") + separator + "Parent Name : " + (String) parentinfo.get("NAME") + separator + "Parent Type : " + (String) parentinfo.get("TYPE"));
				AMLog.logMOAddition(info.toString());
			}
		} catch (Exception e) {
			AMLog.debug("AppManagerUtil :: Error while logging Monitors Deails" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Appends the resource's name, type, display name and formatted creation time to info. It
	 * returns the type, taken from the database when the given type is null, empty or "-1". If no
	 * row exists, nothing is appended and the given type comes back unchanged.
	 */
	public static String getResidDetails(String resid, String seperator, StringBuilder info, String type) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "SELECT RESOURCENAME, TYPE, DISPLAYNAME, CREATIONTIME FROM AM_ManagedObject where RESOURCEID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(resid));
			rs = AMConnectionPool.executeQuery(ps);

			if (rs.next()) {
				if(type == null || type.equals("") || type.equals("-1"))
					type = rs.getString("TYPE");
				info.append("Resource ID : " + resid + seperator + "Resource Name : " + rs.getString("RESOURCENAME") + seperator + "Resource type : " + type + seperator + "Display name : " + rs.getString("DISPLAYNAME") + seperator + "Creation time : " + FormatUtil.formatDT(String.valueOf(rs.getLong("CREATIONTIME"))));
			}
		} catch (Exception e) {
			AMLog.debug("AppManagerUtil :: Error fetching Monitors Deails for Logging:" + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return type;

	}
	
	/**
	 * Writes one " | "-separated line for a secondary object, with its parent monitor type and the
	 * object's own fields. The creation time is formatted through FormatUtil.formatDT.
	 */
	public static void logSecondaryMOaddition(AMSecondaryManagedObject object, String monitorType) {
		StringBuilder info = new StringBuilder("");
		String separator = "  |  "; // NO I18N
		info.append("Parent Monitor Type: ").append(monitorType).append(separator); // NO I18N
		info.append("Resource ID ").append(object.getResourceId()).append(separator); // NO I18N
		info.append("Resource Name: ").append(object.getResourceName()).append(separator); // NO I18N
		info.append("Resource type: ").append(object.getType()).append(separator); // NO I18N
		info.append("Display name: ").append(object.getDisplayName()).append(separator); // NO I18N
		info.append("Creation time: ").append(FormatUtil.formatDT(String.valueOf(object.getCreationTime()))); // NO I18N
		AMLog.logSecondaryMOAddition(info.toString());
	}

	/**
	 * Writes one deletion line. Creation time comes from the details map as text, and the deletion
	 * time is formatted from the given value, assumed to be in the same unit FormatUtil.formatDT
	 * expects.
	 */
	public static void logSecondaryMODeletion(long resourceId, long parentId, String parentType,Map<String, String> details, long deletedTime) {
		StringBuilder info = new StringBuilder("");
		String separator = "  |  "; // NO I18N
		info.append("Parent Monitor Type: ").append(parentType).append(separator); // NO I18N
		info.append("Parent Resource ID: ").append(parentId).append(separator); // NO I18N
		info.append("Resource ID: ").append(resourceId).append(separator); // NO I18N
		info.append("Resource Name: ").append(details.get("RESOURCENAME")).append(separator); // NO I18N
		info.append("Resource type: ").append(details.get("TYPE")).append(separator); // NO I18N
		info.append("Display name: ").append(details.get("DISPLAYNAME")).append(separator); // NO I18N
		info.append("Creation time: ").append(FormatUtil.formatDT(details.get("CREATIONTIME"))).append(separator); // NO I18N
		info.append("Deleted time: ").append(FormatUtil.formatDT(String.valueOf(deletedTime))); // NO I18N
		AMLog.logSecondaryMODeletion(info.toString());
	}

    /**
     * Fetches the remote properties with a 10 second timeout and no extra headers, and keeps
     * creatorHost when the response is 200 and the key is not blank. Any failure is logged only.
     * The final check stores the built-in default host, so creatorHost is never blank after this
     * call.
     */
    public static void loadAPMConfigurations() {
        try {
            HashMap<String, String> response = getResponseForURL(APM_CONFIGURATIONS_URL, "GET", 10, new HashMap<>());

            String responseCode = response.get("ResponseCode");
            String responseText = response.get("ResponseText");

            if ("200".equals(responseCode) && responseText != null) {
                Properties props = new Properties();
                props.load(new StringReader(responseText));
                String host = props.getProperty("creatorHost");
                if (StringUtils.isNotBlank(host)){
                    creatorHost = host;
                    AMLog.debug("AppManagerUtil::loadAPMConfigurations::creatorHost loaded successfully: " + creatorHost);
                } else {
                    AMLog.debug("AppManagerUtil::loadAPMConfigurations::creatorHost not found in the APM configurations URL.");
                }
            } else {
                AMLog.debug("AppManagerUtil::loadAPMConfigurations::Failed to load APM configurations. HTTP Response Code: " + responseCode); // No I18N
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AppManagerUtil::loadAPMConfigurations::Error while loading APM configurations: " + e.getMessage());
        }

        if (StringUtils.isBlank(creatorHost)) {
            creatorHost = "creator.zoho.in";
            AMLog.debug("AppManagerUtil::loadAPMConfigurations::Setting creatorHost to default value: " + creatorHost);
        }
    }
    
	/**
	 * Loads lazily. Because loadAPMConfigurations always leaves a non-blank value, the remote
	 * fetch happens only on the first call.
	 */
	public static String getCreatorHost() {
        if (StringUtils.isBlank(creatorHost)) {
            loadAPMConfigurations();
        }
		return creatorHost;
	}

    /**
     * Returns the theme stored under DEFAULT_THEME_KEY, falling back to "Grey" when none is set.
     */
    public static String getDefaultSkin() {
        return DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(DEFAULT_THEME_KEY, "Grey");
    }
}
