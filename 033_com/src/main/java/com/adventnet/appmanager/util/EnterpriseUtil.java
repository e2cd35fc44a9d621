package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.calvodex.appmanager.comm.HTTPResponse;
import com.calvodex.appmanager.comm.HttpConnection;
import com.calvodex.appmanager.comm.NVPair;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;
import HTTPClient.HTTPConnection;
import HTTPClient.HttpURLConnection;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.tools.prevalent.CMDClass;
import com.adventnet.tools.prevalent.LUtil;
import com.adventnet.tools.prevalent.Validation;
import com.adventnet.tools.prevalent.Wield;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Vector;
import com.adventnet.appmanager.db.DBQueryUtil;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import com.calvodex.it360.sp.util.It360SPUserManagementUtil;
import org.apache.commons.httpclient.methods.PostMethod;
import com.adventnet.nms.util.DBParamsParser;
import java.io.InvalidClassException;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import org.json.JSONArray;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import java.util.Arrays;
import HTTPClient.URI;
import com.calvodex.eum.util.URLDatacollectorUtil;
import java.net.URLEncoder;
import java.sql.Statement;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import org.apache.commons.codec.digest.DigestUtils;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;
import com.me.apm.server.audit.AuditUtil;
import java.text.SimpleDateFormat;
import org.json.simple.parser.JSONParser;
import org.json.JSONException;

/**
 * This class holds static helpers and cached state for admin and managed server setups. These
 * cover sync keys, replayed update queries, admin-server health tracking and communication-loss
 * alerts.
 *
 * Helpers for the admin/managed server setup: a file of queued update queries, a list of business
 * applications to delete, and fetching license files from the admin server. All state is static
 * and shared by the whole JVM.
 */
public class EnterpriseUtil {

    /**
     * Caches the server index for each host + "_" + port key. getMasID adds an entry only after a
     * database lookup finds one, so an unknown host is queried again on every call.
     */
    private static Hashtable<String,String> masIDvsHostDetails = new Hashtable<String,String>();
    public static ConcurrentHashMap<String, String> probeUserTickets = new ConcurrentHashMap<String, String>();

    /**
     * Set by syncUpdates while it copies the queued-query file; addUpdateQueryToFile waits on it
     * before appending.
     */
    private static boolean queryUpdateinProgress = false;
    /**
     * Set by addUpdateQueryToFile while it appends; syncUpdates waits on it before reading. Both
     * flags change only inside WRITELOCK blocks and are cleared in finally blocks.
     */
    private static boolean queryAdditioninProgress = false;

    /**
     * Queue of update statements kept on a managed server, one per line and each ending in ';'.
     * The path is built from the webnms.rootdir system property when the class loads, so an unset
     * property puts the text null at the front of the path.
     */
    public static String updateQueriesFilename = System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "updatequeries.conf";
    /**
     * Managed server display names keyed by the allotted-range text, e.g. "20000000".
     * getMangagedServerDisplayName fills it, either with the whole table at once or one row at a
     * time.
     */
    public static ConcurrentHashMap<String, String> masIdsVsDispNames = new ConcurrentHashMap<String, String>();
    /**
     * First resource id of this server's block, as text. getManagedServerIndex divides it by
     * RANGE, so "30000000" gives index 3. maxId and maxResourceId copy its initial value when the
     * class loads and do not follow later calls to setDistributedStartResourceId.
     */
    private static String START_RESID_RANGE = "10000000";
    /**
     * Width of each server's block of resource ids; an id or allotted range divided by it gives
     * the server index, e.g. 20000042 / 10000000 = 2. Several queries below write the same
     * 10000000 as a literal instead of reading this field.
     */
    public static int RANGE = 10000000;
    public static int telnetLoginTimeOut = 30000;
    /**
     * Primary admin host and port, "N.A" until set. getAdminServerOriginForCAS and the license and
     * POST helpers put these values straight into https URLs.
     */
    private static String ADMIN_HOST = "N.A";
    private static String ADMIN_PORT = "N.A";
    /**
     * Standby admin host and port. getResponseFromAdminUsingPostMethod tries the standby only when
     * its host is no longer "N.A".
     */
    private static String standbyAdminHost = "N.A";
    private static String standbyAdminPort = "N.A";
    /**
     * Ticket cached by getLoginUserTicket. A null value, or forcefetch, makes the next call fetch
     * a new one.
     */
    public static String loginUserTicket = null;
    /** To check managed server or not
     *
     */
    public static boolean isManagedServer = false;
    /**
     * When true, getApmUrl builds an https URL with ssl.port; otherwise it builds an http URL with
     * webserver.port.
     */
    public static boolean isSslEnabled = false;
    /** To check admin server or not
     *
     */
    public static boolean isAdminServer = false;
    public static boolean dataArchiveInProgress = false;
    public static boolean synchReportsDataNow = true;
    private static boolean synchDailyReport = true;
    /**
     * Type codes. isProfEdition and isCloudEdition compare SERVERTYPE with NORMAL_SERVER and
     * CLOUD_EDITION.
     */
    public static String MANAGED_SERVER = "MAS";
    public static String ADMIN_SERVER = "AAM";
    public static String NORMAL_SERVER = "NORM";
    public static final String CLOUD_EDITION = "CLOUD";
    public static boolean isIt360MSPEdition = false;
    public static boolean isIt360MSPAdminServer = false;
    public static boolean isIt360MSPManagedServer = false;
    public static String editionType = "";
    /**
     * Current type code. It starts as NORMAL_SERVER, so isProfEdition is true until setServerType
     * stores another value.
     */
    private static String SERVERTYPE = NORMAL_SERVER;
    /**
     * Properties file of pending deletions. The keys deleteMonitors, deleteUnknowMonitorOrGroup
     * and deleteBA each hold a comma-separated list of ids, which the methods below extend by
     * reading, changing and rewriting the whole file.
     */
    public static String deleteDetailsFilePath = System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator +"delete_commands.list";
    public static String deleteMonitorsKey = "deleteMonitors";
    public static String deleteUnknowMonitorOrGroup = "deleteUnknowMonitorOrGroup";
    public static String deleteBAKey = "deleteBA";

    /**
     * Set through setLicenseUpgradeRequiredForManagedServers, which resets isLicenseExtended to
     * false first.
     */
    private static boolean upgradeRequired = false;
    /**
     * When true, upgradeLicenseFromAdminServer extends the evaluation instead of validating the
     * downloaded license, then resets this flag.
     */
    private static boolean isLicenseExtended = false;
    private static boolean adminServerEdited = false;
    private static boolean uriCollectorAccess = false;
    /**
     * -1 until setAdminServerMonitorsCountForManagedServerValidation stores a count.
     */
    private static int adminServerMonitorsCountForManagedServerValidation = -1;
    private static boolean upgradedFrom6 = false;

    private static String servicePacksList = "";

    public static final String ENTERPRISE_USERNAME = "systemadmin_enterprise";
    public static final String REPORT_USERNAME = "reportadmin";
    public static boolean useProxyForMASImage=true;

    private static boolean canEventMgrStart = false;
    private static boolean shouldDeleteSqlFile = true;
    private static boolean preferredStandby = false;
    /**
     * These three tables are replaced wholesale by their setters, which store the caller's table
     * object itself.
     */
    public static Hashtable disableTable = new Hashtable();
    public static Hashtable masDcProgressStatusTable =new Hashtable(); /*[masid,status]*/
    public static Hashtable masQuickSynchStatusTable =new Hashtable(); /*[masid,status]*/

    /**
     * Resource ids of three snapshot groups. These literals stay until setSnapShotGroupId finds
     * rows of TYPE MS, TM and ERP and overwrites them.
     */
    public static String mailServerGroupId = "7";
    public static String transMonGroupId = "8";
    public static String erpMonGroupId = "9";

    /**
     * Starts true, so isAdminServerRunning reports a running admin server until
     * setAdminServerStatus says otherwise.
     */
    private static boolean isAdminServerRunning = true;
    private static boolean isMASRegistered = false;

    private static boolean adminSyncEnabled=false;
    private static int adminServerid = 0;
    public static Long serverIdRange = 50000000L;

    /**
     * Tab names returned by getSelectedTab, which maps tab numbers 2, 3, 1, 6 and 9 to strings
     * equal to these, in this order.
     */
    public static final String SERVER_TAB = "Server";
    public static final String APPLICATION_TAB = "Application";
    public static final String NETWORK_TAB = "Networks";
    public static final String ADMIN_TAB = "Admin";
    public static final String SAN_TAB = "SAN";

    /**
     * List of maps with keys such as HOST, SERVERNAME, ID, SSLPORT and ALLOTED_GLOBAL_RANGE.
     * syncAdminMGAssociatedMonitorsInAllMAS reads it first and falls back to getDistributedServers
     * when it is null or empty.
     */
    public static List masListInfo = new ArrayList();

    /**
     * Guard the single failover retry in upgradeLicenseFromAdminServer. Its finally block sets
     * both back to false when each call ends, nested retries included.
     */
    public static boolean primaryAttempt = false, standbyAttempt = false;

    private static boolean pushUserConfigDetailsToMAS = false;
    private static Properties currentAdminServerProps = new Properties(); //holds the admin server properties that is currently running!

    /**
     * Monitor count per server index, filled by initializeMonitorCountCache or
     * setMasMonitorCountMap. isMatchingCriteria reads it and needs an entry for every server index
     * it is asked about.
     */
    private static HashMap<Integer, Integer> masMonitorCountMap = new HashMap<Integer, Integer>();


    /**
     * Check if key may contain any sensitive data while sending the key to Admin Server
     *
     */
    private static String regex = "(token|Token|Key|key|Password|password|pwd)";
    private static List<String> missingAlertMonitorResourceId = new ArrayList<String>();
    /**
     * Holds the Timer from the last intiateProbKeyRegeneration call, so the next call can cancel
     * it before scheduling a new one.
     */
    private static List<Timer> timerList = new ArrayList<Timer>();

    /**
     * High-water mark of Alert IDs already handed out by GetMinMaxRangeFromAlertTable. Each call
     * starts after it and moves it to the largest ID read.
     */
    public static String maxId = START_RESID_RANGE;
    private static List<String> misMatchAlertQueryList = new ArrayList<String>();
    /**
     * Same high-water mark for AM_ManagedObject RESOURCEID, advanced by
     * GetMinMaxRangeFromAM_managedobjectTable.
     */
    public static String maxResourceId = START_RESID_RANGE;
    private static List<String> missingMOList = new ArrayList<String>();
    /**
     * Monitor shared by addUpdateQueryToFile and syncUpdates; each holds it for its whole file
     * access.
     */
    private static final Object WRITELOCK = new Object();
    /**
     * High-water mark of AM_PARENTCHILDMAPPER RELATIONSHIPID for GetMinMaxRangeFromPcmTable. It
     * starts at "0", so the first call begins with the lowest ID.
     */
    public static String maxRelationshipId = "0";
    private static List<String> missingPCMList = new ArrayList<String>();

    static List<String> missedDowntimeDataList = new ArrayList<String>();
    /**
     * -1 means not yet read; getLastUpdateTimeOfAdminServer loads it from the
     * ADMIN_LAST_UPDATE_TIME global config value.
     */
    public static long lastUpdateTimeOfAdminServer = -1;

    /**
     * Day counts for lost admin-server contact. The final-day text in sendMail uses the same 7 as
     * MAX_CONNECTION_DAYS.
     */
    public static final int MAX_CONNECTION_DAYS = 7;
    public static final int ATTENTION_DAYS = 1;
    public static final int TROUBLE_DAYS =4;

    /**
     * Status codes. sendMail switches on 3 and 5, the values of CONNECTIONLOST_ATTENTION and
     * CONNECTIONLOST_TROUBLE; CONNECTIONLOST_CRITICAL and every other value take its default
     * final-day branch.
     */
    public static final int RUNNING = 0;
    public static final int DOWN = 1;
    public static final int CONNECTIONLOST_ATTENTION = 3;
    public static final int CONNECTIONLOST_TROUBLE = 5;
    public static final int CONNECTIONLOST_CRITICAL = 7;
    /**
     * Empty until getAdminHealthStatusMessage loads ADMIN_HEALTH_STATUS_MESSAGE or
     * setAdminHealthStatusMessage stores a message.
     */
    public static String adminHealthStatusMessage = "";
    /**
     * AM_MAS_SERVER row IDs, from the ID column and not server indexes, of rows with SERVERTYPE
     * 'PY'. cacheManagedServerIDList adds them.
     */
    public static Set<Integer> managedServerIDList = new HashSet<Integer>();


    // Highest ATTRIBUTEID read so far from AM_ATTRIBUTES
    public static String maxAMAttributeId = "0";
    public static List<String> missingAttributeIdList = new ArrayList<String>();

    // Highest ATTRIBUTEID read so far from AM_ATTRIBUTES_EXT
    public static String maxAMAttributeExtId = "0";
    public static List<String> missingAttributeExtIdList = new ArrayList<String>();

    /**
     * Stays -1 until a server id is stored through the matching setters.
     */
    public static int staticAttributeSyncInstiatedServerId = -1;
    public static int staticAttributeExtSyncInstiatedServerId = -1;

    public static final String LEAST_LOADED_FROM_MAS = "0";
    public static final String LEAST_LOADED_FROM_MAS_GROUP = "1";
    public static final String SPECIFIC_MAS = "2";
    /**
     * Pattern used for sync-detail times; fetchSyncDetailsForManagedServer writes the same pattern
     * as a literal.
     */
    public static final String DATE_FORMAT_FOR_SYNCDETAILS = "MMM dd, yyyy hh:mm:ss a";

    /**
     * Runs its work once per lock file ./classes/ugLe.lock, resolved against the working
     * directory. If the file exists, it marks the license upgrade as needed for managed servers,
     * deletes the lock and asks FreeEditionDetails to reset task scheduler details. It also
     * removes the evaluation-extension file for registered or "NFS" license users. Failures are
     * printed and swallowed.
     */
    public static void performUpdateLicenseTasks() {
		try{
			File licenseUpgradeLockFile = new File("."+File.separator+"classes"+File.separator+"ugLe.lock");
			if(licenseUpgradeLockFile.exists()){
				setLicenseUpgradeRequiredForManagedServers(true);
				// Deleting the lock is what keeps a later call from flagging the upgrade again;
				// the delete result is only printed.
				boolean licenseFileDeleted = licenseUpgradeLockFile.delete();
				System.out.println(" Enterprise : License Upgrade needed for all Managed Servers as it was updated by command line in Admin Server. "+licenseFileDeleted);

				FreeEditionDetails.setResetTaskSchedulerDetails(true);

				File extensionLicenseFile = new File(FreeEditionDetails.getFreeEditionDetails().extensionLicenseFilePath);
				if((FreeEditionDetails.getFreeEditionDetails().isRegisteredLicenseUser() || "NFS".equals(FreeEditionDetails.getFreeEditionDetails().getLicenseUserType()))  && extensionLicenseFile.exists()){
					try{
						extensionLicenseFile.delete();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Finds the server index of a managed server from its host and SSL port. The cache key is host
	 * + "_" + port, e.g. "mas1_8443". On a miss it reads ALLOTED_GLOBAL_RANGE from AM_MAS_SERVER
	 * and divides by RANGE, so a range of 20000000 yields "2". Returns null when no row matches or
	 * the query fails.
	 */
	public static String getMasID(String hostName, int port){
		String masId = masIDvsHostDetails.get(hostName+"_"+port+"");
		if(masId !=null){
			return masId;
		}
		// quotes in the host name are doubled so they stay inside the SQL literal
		String escapedHostName = hostName != null ? hostName.replace("'", "''") : null;
		String masIDurl = "select ALLOTED_GLOBAL_RANGE from AM_MAS_SERVER where HOST='"+escapedHostName+"' AND SSLPORT="+port;
		int range;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(masIDurl);
			// If several rows share host and port, the loop keeps the last one.
			while (rs.next()) {
				range = rs.getInt(1);
				masId = EnterpriseUtil.getManagedServerIndex(range)+"";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		// Only found ids are cached, so a missing host costs a query on every call.
		if(masId!=null){
			masIDvsHostDetails.put(hostName+"_"+port+"", masId);
		}
		return masId;
	}

	/**
	 * Turns each property into an NVPair, in the order propertyNames enumerates them. An empty
	 * Properties gives null, not an empty array, and sendAsynchRequestToProbe passes that null on
	 * to the connection.
	 */
	public static NVPair[] getNVPair(Properties props){
		NVPair[] headerData = null;
		try {
			int headerSize = props.size();
			if (headerSize == 0) {
				return null;
			}
			headerData = new NVPair[headerSize];
			Enumeration headerEnum = props.propertyNames();
			int i = 0;
			while (headerEnum.hasMoreElements()) {
				String headerKey = (String) headerEnum.nextElement();
				String headerValue = props.getProperty(headerKey);
				NVPair nameValue = new NVPair(headerKey, headerValue);
				headerData[i] = nameValue;
				i++;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return headerData;
	}

	/**
	 * Posts discovery details to a managed server. The apikey field is taken out of
	 * discoveryObject and sent as its own form field, and the rest goes as networkDetails JSON.
	 * Returns the response body on HTTP 200, null on any other status and "-1" when an exception
	 * occurs, so a caller can tell a failed call from a refused one.
	 */
	public static String sendRequestAndGetResponse(String url, JSONObject discoveryObject, String method) {
		ObjectInputStream in = null;
		String toRet = null;
		HTTPResponse responseFromMAS = null;
		try {
			Properties formProps = new Properties();
			formProps.setProperty("apikey", discoveryObject.getString("apikey"));
			// Removing the key changes the caller's JSONObject too: the key is absent from
			// networkDetails and from the object after the call.
			discoveryObject.remove("apikey");
			formProps.setProperty("networkDetails", discoveryObject.toString());
			AMLog.logDiscoveryInfo("action class sendReq: url :" + url);
			// the api key is masked before logging
			Properties loggedProps = new Properties();
			loggedProps.putAll(formProps);
			loggedProps.setProperty("apikey", "*****");
			AMLog.logDiscoveryInfo("action class sendReq: formProps :" + loggedProps);
			// Timeout 0 keeps the connection's default, because sendAsynchRequestToProbe only sets
			// positive timeouts.
			responseFromMAS = sendAsynchRequestToProbe(url,method,formProps,null,0);
			int responseCode = responseFromMAS.getStatusCode();
			String contentType = responseFromMAS.getResponseHeaderValue("Content-Type");
			AMLog.debug("NewDiscoveryAction::sendRequestAndGetResponse() Response code for the request is :" + responseCode+ "\tcontent type:"+contentType );
			if (responseCode == 200) {
				String urlResponse = null;
				StringBuilder responseStrBuilder = new StringBuilder();
				BufferedReader streamReader = new BufferedReader(
					new InputStreamReader(responseFromMAS.getInputStream()));
				// readLine drops line terminators, so a multi-line body comes back joined into one
				// line.
				while ((urlResponse = streamReader.readLine()) != null) {
					responseStrBuilder.append(urlResponse);
				}
				streamReader.close();
				toRet = responseStrBuilder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			toRet = "-1";
		} finally {
			if (responseFromMAS != null) {
				// Released in finally, so the connection is freed on success, on a non-200 status
				// and on an exception alike.
				responseFromMAS.releaseConnection();
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return toRet;
	}

	/**
	 * Uses "Post"; sendAsynchRequestToProbe compares the method ignoring case and surrounding
	 * spaces.
	 */
	public static String sendRequestAndGetResponse(String url, JSONObject discoveryObject) {
		return sendRequestAndGetResponse(url, discoveryObject, "Post");
	}

    /**
     * int overload. It forwards with the timeout widened to long and the sync key included.
     */
    public static HTTPResponse sendAsynchRequestToProbe(String encodedUrl, String method, Properties formProps, Properties headers, int timeout) throws Exception {
        return sendAsynchRequestToProbe(encodedUrl, method, formProps, headers, timeout, true);
    }

    /**
     * long overload, which always includes the sync key.
     */
    public static HTTPResponse sendAsynchRequestToProbe(String encodedUrl, String method, Properties formProps, Properties headers, long timeout) throws Exception {
        return sendAsynchRequestToProbe(encodedUrl, method, formProps, headers, timeout, true);
    }
	/**
	 * Sends a form request to another server and returns the raw response, which the caller must
	 * release. On an admin server it adds the sync key stored for the probe id, taken from
	 * formProps "probeID" or from getMasID(host, port). On a managed server it adds its own sync
	 * key and masId. A non-null formProps is changed in place, and exceptions propagate.
	 */
	public static HTTPResponse sendAsynchRequestToProbe(String encodedUrl, String method, Properties formProps, Properties headers, long timeout, boolean isSyncKeyNeedForAPI) throws Exception {
		HTTPResponse response = null;
		// The caller passes an encoded URL. It is decoded with the one-argument URLDecoder.decode,
		// which uses the platform default charset.
		String url = URLDecoder.decode(encodedUrl);
		URL parsedUrl = new URL(url);
		String probeHost = parsedUrl.getHost();
		// URL.getPort returns -1 when the URL has no explicit port, and getMasID then looks for
		// SSLPORT=-1.
		int probePort = parsedUrl.getPort();
		String probeID = null;
		if (isAdminServer()){
			// A probeID given by the caller takes precedence over the host and port lookup.
			if ( formProps != null &&  formProps.getProperty("probeID") != null ){
				probeID = formProps.getProperty("probeID");
			}else {
				probeID = getMasID(probeHost,probePort);
			}
			if (formProps == null) {
				formProps = new Properties();
			}
			// With isSyncKeyNeedForAPI false no eeSyncKey is sent; the other fields are still
			// added.
			if(isSyncKeyNeedForAPI){
				formProps.setProperty("eeSyncKey", encodeString(Constants.getSyncKeyMap(probeID)));
			}
		}
		// This is not an else branch: if both flags were set, the managed-server key would
		// overwrite the admin one.
		if (isManagedServer()) {
			if (formProps == null) {
				formProps = new Properties();
			}
			if(isSyncKeyNeedForAPI){
				formProps.setProperty("eeSyncKey", encodeString(Constants.getSyncKey()));
			}
			// masId is this server's index, e.g. start id "30000000" gives "3".
			formProps.setProperty("masId", String.valueOf(getManagedServerIndex()));
		}
		// Makes sure the form exists for probeId, even on a server that is neither admin nor
		// managed.
		if (formProps == null) {
			formProps = new Properties();
		}
		if (probeID != null) {
			// Sent as probeId with a lower-case d, while the key read above is probeID, so a
			// caller's probeID also travels as its own field.
			formProps.setProperty("probeId", probeID);
		}
		try {
			NVPair[] headerData = null;
			NVPair[] formData = null;
			if (headers != null) {
				headerData = getNVPair(headers);
			}
			if (formProps != null) {
				formData = getNVPair(formProps);
			}
			AMLog.logDiscoveryInfo("sendReq: url is " + url );
			AMLog.logDiscoveryInfo("sendReq: formData is " + formData);
			AMLog.logDiscoveryInfo("sendReq: headerData is " + headerData);
			HttpConnection conn = new HttpConnection(url);
			if(timeout > 0) {
				conn.setTimeout(timeout);
			}
			// Any method other than POST, null included, goes out as GET.
			if (method != null && "POST".equalsIgnoreCase(method.trim())) {
				response = conn.Post(url, formData, headerData);
			} else {
				response = conn.Get(url, formData, headerData);
			}
		} catch (Exception ex) {
			throw ex;
		}
		return response;
	}

	/**
	 * Stores the caller's Properties object itself, so later changes by the caller show through
	 * getCurrentAdminServerProps.
	 */
	public static void setCurrentAdminServerProps(Properties props) {
		currentAdminServerProps = props;
	}

	public static Properties getCurrentAdminServerProps() {
		return currentAdminServerProps;
	}


    /**
     * <code>setListOfManagedServerInfo</code> method is used to set the list of managed server properties
     * @param info , list of MAP objects
     */
    public static void setListOfManagedServerInfo(List info){
		masListInfo = info;
    }
    /**
     * <code>getListOfManagedServerInfo</code> method is used to get list of managed server props in list of MAP objects.
     * @return list
     */
    public static List getListOfManagedServerInfo(){
		return masListInfo;
    }

    public static void setAdminSyncEnableStatus(boolean flag){
		adminSyncEnabled = flag;
    }
	public static boolean isAdminSyncEnabled(){
		return adminSyncEnabled;
	}

	public static void setMASRegisteredStatus(boolean status){
		isMASRegistered = status;
	}

	public static boolean isMASRegistered(){
		return isMASRegistered;
	}

	public static void setAdminServerStatus(boolean status){
		isAdminServerRunning = status;
	}

	public static boolean isAdminServerRunning(){
		return isAdminServerRunning;
	}

    public static void setDisableTable(Hashtable table){
		disableTable = table;
    }

    public static Hashtable getDisableTable(){
		return disableTable;
    }

    public static void setMasDcProgressStatusTable(Hashtable table){
		masDcProgressStatusTable = table;
	}

	public static Hashtable getMasDcProgressStatusTable(){
		return masDcProgressStatusTable;
	}

	public static void setMasQuickSynchStatusTable(Hashtable table){
		masQuickSynchStatusTable = table;
	}

	public static Hashtable getMasQuickSynchStatusTable(){
		return masQuickSynchStatusTable;
	}

    /**
     * Changing the start id moves this server's index and the limits used by removeAAMResourceIds
     * and isResourceRunningInAdmin.
     */
    public static void setDistributedStartResourceId(String START_RESID_RANGE_ARG){
        START_RESID_RANGE = START_RESID_RANGE_ARG;
    }

    public static String getDistributedStartResourceId(){
        return START_RESID_RANGE;
    }

    /**
     * End of the block as start plus RANGE, e.g. "30000000" gives 40000000. A non-numeric start
     * throws NumberFormatException.
     */
    public static int getDistributedEndResourceId(){
        return (Integer.parseInt(START_RESID_RANGE) + RANGE);
    }

    public static void setDataArchiveInProgress(boolean archiveInProgress){
		dataArchiveInProgress = archiveInProgress;
    }

	public static boolean getDataArchiveInProgress(){
		return dataArchiveInProgress;
    }

	public static void setSynchReportsDataNow(boolean synchNow){
		synchReportsDataNow = synchNow;
    }

	public static boolean getSynchReportsDataNow(){
		return synchReportsDataNow;
    }


    public static void setSynchDailyReport(boolean synchData){
		synchDailyReport = synchData;
    }

	public static boolean getSynchDailyReport(){
		return synchDailyReport;
    }

    public static void setAdminServerPort(String ADMIN_PORT_ARG){
        ADMIN_PORT = ADMIN_PORT_ARG;
    }

    public static String getAdminServerPort(){
        return ADMIN_PORT;
    }

    public static String getAdminServerOriginForCAS(){
    	return "https://" + ADMIN_HOST + ":" + ADMIN_PORT;
    }

    /**
     * Drops a single trailing dot, e.g. "admin.example." becomes "admin.example". Null and empty
     * values are stored unchanged.
     */
    public static void setAdminServerHost(String ADMIN_HOST_ARG){
    	try{
    		if(ADMIN_HOST_ARG!=null && ADMIN_HOST_ARG.length()>0 && ADMIN_HOST_ARG.charAt(ADMIN_HOST_ARG.length()-1) == '.'){
    			ADMIN_HOST_ARG = ADMIN_HOST_ARG.substring(0,ADMIN_HOST_ARG.length()-1); //remove last '.' character from host name, if present
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
        ADMIN_HOST = ADMIN_HOST_ARG;
    }

    public static String getAdminServerHost(){
        return ADMIN_HOST;
    }

    public static void setAdminServerid(int id){
        adminServerid = id;
    }

    public static int getAdminServerid(){
        return adminServerid;
    }

    public static void setStandbyAdminServerPort(String standbyAdminPortArg){
        standbyAdminPort = standbyAdminPortArg;
    }

    public static String getStandbyAdminServerPort(){
        return standbyAdminPort;
    }

    public static void setStandbyAdminServerHost(String standbyAdminHostArg){
        standbyAdminHost = standbyAdminHostArg;
    }

    public static String getStandbyAdminServerHost(){
        return standbyAdminHost;
    }

    public static void setServerType(String SERVERTYPEARG){
        SERVERTYPE = SERVERTYPEARG;
    }

    public static String getServerType(){
        return SERVERTYPE;
    }

    /**
     * Clearing isLicenseExtended first means a new upgrade request never reuses an old extension
     * flag.
     */
    public static void setLicenseUpgradeRequiredForManagedServers(boolean upgradeRequiredArg){
		setIsLicenseExtended(false);
        upgradeRequired = upgradeRequiredArg;
    }

    public static boolean isLicenseUpgradeRequiredForManagedServers(){
        return upgradeRequired;
    }

    public static void setIsLicenseExtended(boolean isLicenseExtendedArg){
		isLicenseExtended = isLicenseExtendedArg;
	}

	public static boolean getIsLicenseExtended(){
		return isLicenseExtended;
	}

	public static void settelnetLoginTimeout(int loginTimeOut){
        telnetLoginTimeOut = loginTimeOut;
    }

    public static int gettelnetLoginTimeout(){
        return telnetLoginTimeOut;
    }

    /**
     * Picks a localized label in a fixed priority: admin, then managed, then cloud, then plugin,
     * and standalone when none applies.
     */
    public static String getServerTypeDisplayName(){
		if(isAdminServer()){
			return FormatUtil.getString("am.webclient.support.systeminformation.adminserver");
		}else if(isManagedServer()){
			return FormatUtil.getString("am.webclient.support.systeminformation.managedserver");
		}else {
			if(isCloudEdition()) {
				return  FormatUtil.getString("am.webclient.edition.cloud.type");
			}
			else if(isPlugin()){
				return FormatUtil.getString("am.webclient.support.systeminformation.plugin");
			}
			return FormatUtil.getString("am.webclient.support.systeminformation.standalone");
		}
	}

	public static boolean isAdminServer(){
		return isAdminServer;
	}

	public static boolean isManagedServer(){
		return isManagedServer;
	}

	public static boolean isCloudEdition(){
		return SERVERTYPE.equals(CLOUD_EDITION);
	}

	public static boolean isPlugin(){
		return PluginUtil.isPlugin();
	}

	public static boolean isProfEdition(){
		return SERVERTYPE.equals(NORMAL_SERVER);
	}

	public static String getEditionType(){
		return editionType;
	}
	public static boolean isIt360MSPEdition(){
		return isIt360MSPEdition;
	}

	/**
	 * Latches: once both flags are true, the public field becomes true and stays true even if
	 * isAdminServer is cleared later.
	 */
	public static boolean isIt360MSPAdminServer(){
		if(isIt360MSPEdition() && isAdminServer())
			isIt360MSPAdminServer =true;
		return isIt360MSPAdminServer;
	}

	/**
	 * Same latch for the managed-server case.
	 */
	public static boolean isIt360MSPManagedServer(){
		if(isIt360MSPEdition() && isManagedServer())
			isIt360MSPManagedServer =true;
		return isIt360MSPManagedServer;
	}

	

	/**
	 * Returns [CUSTOMER, SITE] of the first matching row. It returns an empty list when there is
	 * no row, when the id is not a number or when the query fails.
	 */
	public static ArrayList getCustomerSiteFromScheduleDetails(String scheduleid) {
		ArrayList al = new ArrayList();
		ResultSet rs = null;
		try {
			// Integer.parseInt turns the id into a number before it enters the SQL text; a bad id
			// throws here and is caught below.
			String custQuery = "SELECT CUSTOMER, SITE FROM SCHEDULEDETAILS_CUSTOMER where ID="+Integer.parseInt(scheduleid);
			rs = AMConnectionPool.executeQueryStmt(custQuery);
			if(rs.next()) {
				al.add(rs.getString("CUSTOMER"));
				al.add(rs.getString("SITE"));
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}finally {
			try {
				if (rs != null) {
					rs.close();
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}				
		return al;
	}
	
	/**
	 * Calls the static filterSiteBasedResourceIds(String, Vector) of the class named below through
	 * reflection, with the site id as text. Returns whatever that method returns, or null when the
	 * class or method cannot be found or the call throws.
	 */
	public static Vector getResourceIdsForSite(int site) {
		Vector resourceids = null;
		Object returnFromMethod = null; 
		 try {
			String className	= "com.calvodex.it360.sp.customermanagement.CustomerManagementAPI";
			String methodName	= "filterSiteBasedResourceIds";
			Class it360Class = Class.forName(className);
			Method it360Method = it360Class.getMethod(methodName, new Class[]{String.class, Vector.class});
			// invoke receives the Class object as its target, which Method.invoke ignores for a
			// static method.
			returnFromMethod =  it360Method.invoke(it360Class, new Object[]{Integer.toString(site), resourceids});												
		 }
		 catch(Exception e) {
			e.printStackTrace();		 	
		 }
		 return (Vector)returnFromMethod;
	}
	
	public static boolean isSslEnabled() {
		return isSslEnabled;
	}
	
 	/**
 	 * Appends one update query to updateQueriesFilename on a managed server; on any other server
 	 * it does nothing. syncUpdates later copies and deletes the file, so each appended query is
 	 * handed over once. Errors are logged and swallowed, so a failed append loses that query.
 	 */
 	public static void addUpdateQueryToFile(String updateQuery) {
		if(isManagedServer()) {
			// The prefix test is case-sensitive and exact, so only queries starting with exactly
			// this text are left out.
			if(updateQuery.startsWith("insert into AM_PARENTCHILDMAPPER")) {
				return;
			}
			// WRITELOCK serializes writers and syncUpdates inside this JVM.
			synchronized(WRITELOCK) {
			try {
				queryAdditioninProgress = true;
				// Waits in one-second steps while a drain is flagged; after 25 tries it logs and
				// appends anyway.
				if(queryUpdateinProgress) {
					int counter=0;
					int RETRIES_COUNT=25;
					while(queryUpdateinProgress) {
						if(counter >= RETRIES_COUNT) {
							AMLog.debug("Enterprise : OOooops!! "+RETRIES_COUNT+" attempts failed for adding update query "+updateQuery+". I give up!!!");
							break;
						}
						Thread.sleep(1000);
						counter++;
					}
				}
				RandomAccessFile rda = null;
				FileChannel channel = null;
				try {
				File f=new File(updateQueriesFilename);
				// createNewFile lets the first append after a drain recreate the file that
				// syncUpdates deleted.
				if(!f.exists())
				{
					f.createNewFile();
				}
				rda = new RandomAccessFile(updateQueriesFilename, "rw");
				// Seeking to the current length makes every write an append.
				rda.seek(rda.length());
				channel = rda.getChannel();
				// The ';' ends the statement and the line separator below ends the record, so one
				// query is one line.
				updateQuery=updateQuery+";";
				// The extra 2 bytes cover the line separator, one byte for "\n" or two for "\r\n";
				// flip then limits the write to the bytes actually put. getBytes uses the platform
				// default charset.
				ByteBuffer buf = ByteBuffer.allocate(updateQuery.getBytes().length + 2);
				buf.clear();
				buf.put(updateQuery.getBytes());
				buf.put(System.getProperty("line.separator").toString().getBytes());
				buf.flip();
				// FileChannel.write may write fewer bytes than remain, so it loops until the
				// buffer is empty.
				while(buf.hasRemaining()) {
					channel.write(buf);
				}
				}catch(Exception ee) {
					ee.printStackTrace();
				}
				finally {
					// Closing the RandomAccessFile also closes its channel, so the later channel
					// close has nothing left to do.
					if(rda != null) {
						try {
						rda.close();
						} catch (Exception e){
							
						}
					}
					if(channel != null) {
						try {
						channel.close();
						} catch (Exception e){
							
						}
					}
				}
			}catch(Exception ee) {
				AMLog.debug("Enterprise : Unable to add update query "+updateQuery+" due to "+ee.getMessage());
				ee.printStackTrace();
			}finally {
				// Cleared in finally, so a failed append never leaves syncUpdates waiting.
				queryAdditioninProgress = false;
			}
		}			
		}
	}
	/**
	 * This server's index, start id / RANGE: the default "10000000" gives 1 and "30000000" gives
	 * 3. A non-numeric start id gives 0.
	 */
	public static int getManagedServerIndex()
	{
		String resourceid = getDistributedStartResourceId();
		int serverId = 0;
		try
		{
			serverId =Integer.parseInt(resourceid)/RANGE;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return serverId;
	}
	
	/**
	 * Integer division floors, e.g. 35000123 / 10000000 = 3. The default 1 survives only when the
	 * division throws, as it would with RANGE set to 0.
	 */
	public static int getManagedServerIndex(int range)
	{
		int serverId = 1;
		try
		{
			serverId =range/RANGE;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return serverId;
	}
 	
	/**
	 * Copies the queued update queries into writer and deletes the queue file, holding WRITELOCK
	 * so no append can interleave. writer must be a PrintWriter, because each query is followed by
	 * a cast println. Lines are trimmed and blank ones dropped. Exceptions propagate to the
	 * caller.
	 */
	public static void syncUpdates(Writer writer) throws Exception
	{
		synchronized(WRITELOCK) {
		// Waits up to 10 one-second steps for an append flagged in progress, then reads anyway.
		if(queryAdditioninProgress) {
			int counter=0;
			int RETRIES_COUNT=10;
			while(queryAdditioninProgress) {
				if(counter >= RETRIES_COUNT) {
					AMLog.debug("Enterprise: OOOooops!! "+RETRIES_COUNT+" attempts failed for reading update query file. I give up!!!");
					break;
				}
				Thread.sleep(1000);
				counter++;
			}
		}
		// Set before the file is opened and cleared in the finally below, so waiting appenders
		// resume even after a failure.
		queryUpdateinProgress = true;
		try {
		File f=new File(updateQueriesFilename);
		// No file means nothing was queued; the delete below then has nothing to remove.
		if(f.exists()) {
			BufferedReader br = new BufferedReader(new FileReader(updateQueriesFilename));
			try {
			String updateQ = null;
			while((updateQ = br.readLine())!=null) {
				updateQ = updateQ.trim();
				if(!updateQ.equals("")) {
					// skip updates on am_managedobject that have no where criteria
					if(updateQ.toLowerCase().startsWith("update am_managedobject") && updateQ.toLowerCase().indexOf("where")< 0){
						// Prints the current thread's stack trace to standard error before the
						// skip is logged.
						Thread.dumpStack();
						AMLog.logSyncDebug("EnterpriseUtil.syncUpdates(): Warning : An update query for am_managedobject without where criteria found hence skipping : query :"+updateQ);
						continue;
					}
					// Each line already ends in ';' from addUpdateQueryToFile, so the statement is
					// written exactly as queued.
					writer.write(updateQ);
					((PrintWriter)writer).println();
				}
			}
			} finally {
			br.close();
			}
		}
		// Reached only after every line was copied; an exception above skips the delete and keeps
		// the file for the next drain. Skipped am_managedobject lines are deleted together with
		// the rest.
		f.delete();
		} finally {
		queryUpdateinProgress = false;
		}
		}
	}
	
	/**
	 * Adds haID to the deleteBA list in deleteDetailsFilePath, e.g. an existing "5,7" plus "9"
	 * gives "5,7,9". The whole file is read, changed and rewritten, other keys included.
	 */
	public static void addBAsForDelete(String haID) {
		FileOutputStream deleteFos = null;
		File commands;
		try {
			commands = new File(deleteDetailsFilePath);
			// createNewFile does nothing when the file exists; it only makes sure the load below
			// has a file to read.
			commands.createNewFile();
			Properties prop=new Properties();
			try{
				FileInputStream fis = new FileInputStream(commands);
				try { prop.load(fis); } finally { fis.close(); }
			}catch(Exception ex) {ex.printStackTrace();}
			String haids = "";
			if(prop.containsKey(deleteBAKey)) {
				// Builds "old," + "new," and then drops the final comma, so the first id gets no
				// leading comma.
				haids = prop.getProperty(deleteBAKey)+",";
			}
			haids = haids+haID+",";
			prop.setProperty(deleteBAKey, haids.substring(0, haids.length() -1));
			deleteFos = new FileOutputStream(commands);
			// store writes a timestamp header comment; any hand-written comments in the file are
			// lost.
			prop.store(deleteFos, "");
		}catch(Exception ee) {
			ee.printStackTrace();
		}finally {
			if(deleteFos != null) {
				try {
				deleteFos.close();
				}catch (Exception e) {
					
				}
			}
		}			
}

 	/**
 	 * Builds "mas_sql_prob_<probId>_<Mon>_<day>_<year>_<hour>_<minute>_<second>_<millis>.sql" from
 	 * the current local time, or "mas_sql__<Mon>_..." with a double underscore when probId is 0.
 	 * Fields are not zero-padded, and two calls within the same millisecond get the same name.
 	 */
 	public static String getUniqueFileName(int probId) {
		// Calendar.MONTH is zero-based, which matches the index of this array.
		String []Months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
		Calendar rightNow = Calendar.getInstance();
		String uniqueTimeStr = Months[rightNow.get(Calendar.MONTH)]+"_"+rightNow.get(Calendar.DATE)+"_"+
							   rightNow.get(Calendar.YEAR)+"_"+rightNow.get(Calendar.HOUR_OF_DAY)+"_"+rightNow.get(Calendar.MINUTE)
							   +"_"+rightNow.get(Calendar.SECOND)+"_"+rightNow.get(Calendar.MILLISECOND);
		String fileName = "mas_sql"+(probId==0 ? "_" : "_prob_"+probId)+"_"+uniqueTimeStr+".sql";
		return fileName;
	}
	
	/**
	 * Compares build numbers as integers after trimming, so "06060" and "6060" match. A null,
	 * blank or non-numeric value on either side is logged and gives false.
	 */
	public static boolean isCompatibleBuild(String buildNumberFromRemoteMachine) {
			try
			{			
				if(Integer.parseInt(buildNumberFromRemoteMachine.trim()) == Integer.parseInt(AppManagerUtil.getAPMBuildNumber().trim()))
				{
					AMLog.debug("Enterprise : Build number from remote machine is "+buildNumberFromRemoteMachine+" and is compatible with current build");
					return true;
				}
				else
				{
					AMLog.debug("Enterprise : Build number from remote machine "+buildNumberFromRemoteMachine+" and "+AppManagerUtil.getAPMBuildNumber()+" did not match and hence communication is not allowed");
				}
			}
			catch(Exception ee)
			{
				AMLog.debug("Enterprise : Build Number mismatch for "+buildNumberFromRemoteMachine+". Refer Stack Trace");
				ee.printStackTrace();
			}
			return false;
	}
	
	public static String getMySQLPort(String host, String port) throws Exception {
		String mySQLPort = "13326";
		String url = "https://"+host+":"+port+"/servlet/synchToAdmin"; 
		URL server = new URL(url);
		HttpURLConnection con = new HttpURLConnection(server);
		BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
		String line = null;
		while((line = br.readLine()) != null) {
			mySQLPort = line;
		}
		br.close();
		return mySQLPort;
	}
	
	/**
	 * Uses the current primary host and port and this server's own build number.
	 */
	public static void upgradeLicenseFromAdminServer() throws Exception {
		upgradeLicenseFromAdminServer(ADMIN_HOST, ADMIN_PORT, AppManagerUtil.getAPMBuildNumber());
	}

	public static void getMasterLicenseFromAdminServer() {
		getMasterLicenseFromAdminServer( ADMIN_HOST, ADMIN_PORT);
	}
	
	/**
	 * Opens a connection to the license servlet on the host in the iam.server property, using
	 * https only when server.secure is "true". The response is not read. An unset server.secure
	 * makes proto.equals throw, which is printed.
	 */
	public static void splitMaster() {
		try{
			String proto  = System.getProperty("server.secure");
			String p = "http://";
			if(proto.equals("true"))p="https://";
			String host = System.getProperty("iam.server");
			String url_3 = p+host+"/console/servlet/IT360LicenseServlet?requestId=UPGRADELICENSE";
			URL serv_2 = new URL(url_3);
			HttpURLConnection con2 = new HttpURLConnection(serv_2);
			con2.connect();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Works only when the useConsoleFilter property is "true". It deletes and recreates
	 * MasterLicense.xml two directories above webnms.rootdir, posts eeSyncKey and masId to the
	 * admin's WieldFeedServlet with file=Master, and copies the body into the file line by line
	 * with "\n" endings. It then calls splitMaster. Failures are printed and swallowed.
	 */
	public static void getMasterLicenseFromAdminServer(String adminHost, String adminPort) {
		if("true".equals(System.getProperty("useConsoleFilter"))) {
			try {
					String masterXMLPath = System.getProperty("webnms.rootdir") + File.separator + ".."
								+ File.separator + ".." + File.separator + "MasterLicense.xml";
					File masterXML = new File(masterXMLPath);
					if (masterXML.exists()) {
							masterXML.delete();
					}
					masterXML.createNewFile();
					BufferedWriter bwr = null;
					BufferedReader bre =  null;
					bwr = new BufferedWriter(new FileWriter(masterXML));
					String url = "https://" + adminHost + ":" + adminPort + "/servlet/WieldFeedServlet?file=Master";
					URL urlObj = new URL(url);
					// socketTimeOut*4*1000 when socketTimeOut exceeds 15, else 60000; e.g.
					// socketTimeOut 20 gives 80000.
					int timeout = Constants.socketTimeOut > 15 ? (Constants.socketTimeOut * 4 * 1000) : (15 * 4 * 1000);
					HTTPClient.NVPair []form_data = new HTTPClient.NVPair[2];
					form_data[0] = new HTTPClient.NVPair("eeSyncKey",encodeString(Constants.getSyncKey()));
					form_data[1] = new HTTPClient.NVPair("masId",String.valueOf(getManagedServerIndex()));
					HTTPConnection conn = new HTTPConnection(urlObj);
					conn.setTimeout(timeout);
					HTTPClient.HTTPResponse rep = conn.Post(urlObj.getFile(),form_data);

					bre = new BufferedReader(new InputStreamReader(rep.getInputStream()));
					String line = null;
					while((line = bre.readLine()) != null) {
						bwr.write(line+"\n");
					}
					// Closed before splitMaster runs, so the file is complete when the next step
					// starts.
					closingReaders(bwr,bre);
					splitMaster();

					
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
	}
	
   /**
    * Downloads the admin server's license file into classes/AdminWieldDetails.xml unless it
    * already exists and checks that it names at least one user. It then either extends the
    * evaluation, when isLicenseExtended is set, or validates and installs the file. The finally
    * block always deletes the downloaded file and resets the retry guards, so each call fetches
    * again. A ConnectException may lead to a retry against the other admin host and then returns
    * normally; any other exception is rethrown after cleanup.
    */
   public static void upgradeLicenseFromAdminServer(String adminHost, String adminPort, String buildNumber) throws Exception {
	   String adminXmlLicensePath = System.getProperty("webnms.rootdir") + File.separator+"classes"+File.separator+"AdminWieldDetails.xml";
	   File licenseXmlFromAdmin = new File(adminXmlLicensePath);
	   BufferedWriter out = null;
	   BufferedReader br = null;
	   Exception ee = null;
		try {
			    if(!licenseXmlFromAdmin.exists()){
			       out  = new BufferedWriter(new FileWriter(licenseXmlFromAdmin));
			       // The build number goes in the bn query parameter; the sync key and masId go as
			       // form data.
			       String url = "https://"+adminHost+":"+adminPort+"/servlet/WieldFeedServlet?bn="+buildNumber; 
			       URL urlObj = new URL(url); 
			       // Same timeout rule as the master-license fetch: socketTimeOut*4*1000 above 15,
			       // otherwise 60000.
			       int timeout = Constants.socketTimeOut > 15 ? (Constants.socketTimeOut*4*1000) : (15*4*1000);
			       HTTPClient.NVPair []form_data = new HTTPClient.NVPair[2];
			       form_data[0] = new HTTPClient.NVPair("eeSyncKey",encodeString(Constants.getSyncKey()));
			       form_data[1] = new HTTPClient.NVPair("masId",String.valueOf(getManagedServerIndex()));
			       HTTPConnection conn = new HTTPConnection(urlObj);
			       conn.setTimeout(timeout);
			       HTTPClient.HTTPResponse rep = conn.Post(urlObj.getFile(),form_data);
			       
			       br = new BufferedReader(new InputStreamReader(rep.getInputStream()));
			       String line = null;
			       while((line = br.readLine()) != null) {
					     // Lines are written without separators, unlike the master-license copy,
					     // so the saved file is the body joined into one line.
					     out.write(line);
			       }
			       // Closed here so the file is complete before CMDClass reads it.
			       closingReaders(out,br);   			  
			    }
			    CMDClass cmd = new CMDClass();
			    Vector users = cmd.getUserList(adminXmlLicensePath);
			    // An empty user list throws; the generic catch stores the exception and the
			    // finally rethrows it.
			    if(users == null || users.size() == 0) {
			    	throw new Exception("Enterprise : Invalid License File.....");
			    }
			    // Only the first user in the file is validated.
			    String user = (String)users.elementAt(0);
			    LUtil.setISMP(true);
			    Wield.getInstance();
			    Validation valid = Validation.getInstance();
	    		// IsWeb is set as a JVM-wide system property and stays set after this call.
	    		System.setProperty("IsWeb","true");
	    		boolean success = false;
			    // Extension path: the downloaded file goes to extendEvaluation with 15 as its
			    // first argument, then the extension file is deleted and the flag cleared.
			    if(getIsLicenseExtended()){
			    success = FreeEditionDetails.getFreeEditionDetails().getExtEval().extendEvaluation(15,null,adminXmlLicensePath);
			    try{
		    	  new File(FreeEditionDetails.getFreeEditionDetails().extensionLicenseFilePath).delete();
			    }catch(Exception e){
			    	e.printStackTrace();
		    	  AMLog.debug("EnterpriseUtil :: upgradeLicenseFromAdminServer() :: Exception occured while deleting extended evaluation license file :: Error message - "+e.getMessage());
			    }
			    setIsLicenseExtended(false);
			    }
			    else{
			    success = valid.doValidation(".", user, adminXmlLicensePath, false, false);
			    }
			    // Runs whether the license step succeeded or not.
			    try {
			    	new AMCacheHandler().cacheAMSProps();
			    }catch(Exception e) {
			    	e.printStackTrace();
			    }
			    if(success){
			      System.out.println("Enterprise : Licensing upgrade success");
			      // Copying happens only on success; a failure prints LUtil's error code and
			      // messages instead.
			      valid.copyLicenseFile(".", adminXmlLicensePath);
			    }else{
			      System.out.println("Enterprise : Licensing upgrade failure");
			      System.out.println("The error code "+LUtil.getErrorCode());
			      System.out.println("The error message "+LUtil.getErrorMessage());
			      System.out.println("The error code "+LUtil.getDetailedErrorMessage());
			    }
	   }catch(ConnectException ce){
		   ce.printStackTrace();
		   // Closes the partial download and deletes it so the next attempt starts from an empty
		   // file.
		   closingReaders(out,br);
		   licenseXmlFromAdmin.delete();
		                   if(Constants.isIt360){
		                  String standbyAdminServerHost = EnterpriseUtil.getStandbyAdminServerHost();
		                  String standbyAdminServerPort =  EnterpriseUtil.getStandbyAdminServerPort();
		                  
		                  String adminServerHost = EnterpriseUtil.getAdminServerHost();
		                  String adminServerPort =  EnterpriseUtil.getAdminServerPort();
		                  if(adminHost.equals(adminServerHost)){
		                     if(!standbyAttempt){
		                       standbyAttempt = true;
		                       upgradeLicenseFromAdminServer(standbyAdminServerHost, standbyAdminServerPort, AppManagerUtil.getAPMBuildNumber());
		                       }
		                       
		                       return ;
		                  }
		                  if(!primaryAttempt){
		                    primaryAttempt = true;
		                    upgradeLicenseFromAdminServer(adminServerHost, adminServerPort, AppManagerUtil.getAPMBuildNumber());
		                  }
		                  
		                  }
		   // A connection failure never reaches the caller as an exception.
		   return ;
	   }catch(Exception eeArg) {
		   ee = eeArg;
		   eeArg.printStackTrace();
		   return ;
	   }finally {
		   // Runs on every exit, nested retries included, so both guards are false again when the
		   // outermost call ends.
		   closingReaders(out,br);
		   licenseXmlFromAdmin.delete();
		   primaryAttempt = false;
		   standbyAttempt = false;
		   // ee is set only by the generic catch, so only non-connection errors are rethrown.
		   if(ee != null) {
			   ee.printStackTrace();
			   throw ee;
		   }
	   }
	}
   
	/**
	 * Closes each stream separately. A null stream is skipped and a close failure is only logged,
	 * so the second close is always tried.
	 */
	public static void closingReaders(BufferedWriter out, BufferedReader br){
		   try{
		      if(out!=null) {
		        out.close();
		      }
		   }catch(Exception ex){
		     AMLog.debug("Exception while closing BufferedWriter "+ex);
		   } 	   

		   try{
		      if(br!=null) {
		         br.close();
		      }
		   }catch(Exception ex){
		    AMLog.debug("Exception while closing BufferedReader "+ex);
		   }
	}
	
	public static int getAdminServerMonitorsCountForManagedServerValidation() {
		return adminServerMonitorsCountForManagedServerValidation;
	}
	
	public static void setAdminServerMonitorsCountForManagedServerValidation(int v) {		
		adminServerMonitorsCountForManagedServerValidation = v;		
	}
	
	
	public static void setUriCollectorAccess(boolean access) {
		uriCollectorAccess = access;
	}
	
	public static boolean getUriCollectorAccess() {
		return uriCollectorAccess;
	}
	
	// This will set the flag to indicate whether to use proxy for MAS image resolution or not
	public static void setUseProxyForMASImage(boolean proxy) {
		useProxyForMASImage = proxy;
	}
	
	public static boolean getUseProxyForMASImage() {
		return useProxyForMASImage;
	}
	
	public static boolean isUpgradeFromVersion6() {
		return upgradedFrom6;
	}
	public static void setIsUpgradeFromVersion6(boolean upgradedFrom6Arg) {
		upgradedFrom6 = upgradedFrom6Arg;
	}
	public static boolean canEventMgrStart() {
		return canEventMgrStart;
	}
	
	public static void setEventMgrCanStart(boolean canEventMgrStartArg) {
		canEventMgrStart = canEventMgrStartArg;
	}
	public static String getServicePacksList() {
		return servicePacksList;
	}
	public static void setServicePacksList(String v) {
		servicePacksList = v;
	}
	/**
	 * Reloads the health (TYPE '2') and availability (TYPE '1') attribute ids per resource type
	 * into the global healthkeys and availabilitykeys tables. Only types present in both
	 * AM_ManagedResourceType and AM_MONITOR_TYPES are read. Both tables must already exist as
	 * global objects; old entries stay unless a row overwrites them, and a type with two rows
	 * keeps the last one.
	 */
	public static void setAvaAndHealthKeys () {
		Hashtable healthkeys = (Hashtable) Constants.getGlobalObject("healthkeys");
		Hashtable availabilitykeys = (Hashtable) Constants.getGlobalObject("availabilitykeys");
		ResultSet set=null;
		ResultSet set1=null;
		try {
			
			String selectQuery = "select AM_ATTRIBUTES.RESOURCETYPE as RESTYPE ,ATTRIBUTEID from  AM_ATTRIBUTES,AM_ManagedResourceType,AM_MONITOR_TYPES where AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedResourceType.RESOURCETYPE AND AM_ATTRIBUTES.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME and AM_ATTRIBUTES.TYPE='2'";
			
			set = AMConnectionPool.executeQueryStmt(selectQuery);
		
			while(set.next()) {
				healthkeys.put(set.getString("RESTYPE"), set.getString("ATTRIBUTEID"));
			}
			
			selectQuery = "select AM_ATTRIBUTES.RESOURCETYPE as RESTYPE,ATTRIBUTEID from  AM_ATTRIBUTES,AM_ManagedResourceType,AM_MONITOR_TYPES where AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ATTRIBUTES.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME and AM_ATTRIBUTES.TYPE='1'";
			
			set1 = AMConnectionPool.executeQueryStmt(selectQuery);
		
			while(set1.next()) {			
				availabilitykeys.put(set1.getString("RESTYPE"), set1.getString("ATTRIBUTEID"));
			}
			

			// Puts back the same table objects, which were already changed in place above.
			Constants.putGlobalObject("healthkeys",healthkeys);
			Constants.putGlobalObject("availabilitykeys",availabilitykeys);
		}
		catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(set);			
			AMConnectionPool.closeStatement(set1);
		}
		
	}
	
	/**
	 * Registers every distinct AM_MONITOR_TYPES.TYPENAME through Constants.setResourceTypes, one
	 * call per name.
	 */
	public static void setExtDeviceTypes () {
		ResultSet set=null;
		try {
			String selectQuery = "select DISTINCT(TYPENAME) as TYPENAME from AM_MONITOR_TYPES";
			set = AMConnectionPool.executeQueryStmt(selectQuery);
		
			while(set.next()) {
				Constants.setResourceTypes(set.getString("TYPENAME"));
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(set);			
		}		
	}
	
	/**
	 * Counts AM_MAS_SERVER rows whose ANOMALYCOUNT is not "-1"; a NULL value also counts, since
	 * "-1".equals(null) is false.
	 */
	public static int getAnomalyCount () {
		int i=0;
		ResultSet set=null;
		try {
			String selectQuery = "select ANOMALYCOUNT from AM_MAS_SERVER";
			set = AMConnectionPool.executeQueryStmt(selectQuery);
		
			while(set.next()) {
				if(!"-1".equals(set.getString("ANOMALYCOUNT")))
					i++;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(set);			
		}
		
		return i;
	}
	
	/**
	 * Sums RBMCOUNT over all managed servers, but a single "-1" makes the result -1 for good: rows
	 * 3 and 4 give 7, while rows 3, -1 and 4 give -1. A NULL value makes parseInt throw, which
	 * ends the loop with the sum so far.
	 */
	public static int getRBMCount () {
		int i=0;
		ResultSet set=null;
		try {
			String selectQuery = "select RBMCOUNT from AM_MAS_SERVER";
			set = AMConnectionPool.executeQueryStmt(selectQuery);
		
			while(set.next()) {
				if(i != -1 && !"-1".equals(set.getString("RBMCOUNT")))
					i=i+Integer.parseInt(set.getString("RBMCOUNT"));
				else
					i=-1;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(set);			
		}
		
		return i;
	}
	/**
	 * Replaces the default group ids with the RESOURCEID of the groups named below, chosen by TYPE
	 * MS, TM or ERP; a later row of the same type wins. Query errors are ignored and the defaults
	 * remain.
	 */
	public static void setSnapShotGroupId () {
		ResultSet set=null;
		try {
			String selectQuery = "select RESOURCEID,TYPE from AM_ManagedObject where RESOURCENAME in("
				+"'"+"Mail Servers"+"',"
				+"'"+"Transaction Monitors"+"',"
				+"'"+"ERP Application"+"'"
				+") and TYPE in("
				+"'"+"MS"+"',"
				+"'"+"TM"+"',"
				+"'"+"ERP"+"'"
				+")"
				;
			set = AMConnectionPool.executeQueryStmt(selectQuery);
			while(set.next()) {
				if(set.getString("TYPE").equals("MS"))
					mailServerGroupId = set.getString("RESOURCEID");
				else if(set.getString("TYPE").equals("TM")) 
					transMonGroupId = set.getString("RESOURCEID");
				else if(set.getString("TYPE").equals("ERP"))
					erpMonGroupId = set.getString("RESOURCEID");
			}
		}
		catch(Exception e) {
		} finally {
			AMConnectionPool.closeStatement(set);			
		}		
	}
	
	/**
	 * Sets the external-device flag when AM_AssociatedExtDevices or AM_AssociatedExternalMonitors
	 * has at least one row, reading at most one row of each through getTopNValues. It never sets
	 * the flag to false.
	 */
	public static void setDeivceConfigured() {
		ResultSet set=null;
		try {
			String selectQuery = "select RESID from AM_AssociatedExtDevices";
			
			selectQuery = DBQueryUtil.getTopNValues(selectQuery, 1);
			
			set = AMConnectionPool.executeQueryStmt(selectQuery);
			if(set.next())
				Constants.setExtDeviceConfigured(true);
				
			set.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(set);			
		}
		
		ResultSet rs = null;
		try {
			String selectQuery = "select RESID from AM_AssociatedExternalMonitors";
			
			selectQuery = DBQueryUtil.getTopNValues(selectQuery, 1);
			
			 rs = AMConnectionPool.executeQueryStmt(selectQuery);
			
			if(rs.next())
				Constants.setExtDeviceConfigured(true);
		
			AMConnectionPool.closeStatement(rs);
		}
		catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}	
	}
	public static void setDeleteSQLFileAfterExecution(boolean shouldDeleteSqlFileArg) {
		shouldDeleteSqlFile = shouldDeleteSqlFileArg;
	}
	
	public static boolean canDeleteSQLFileAfterExecution() {
		return shouldDeleteSqlFile;
	}
	public static void setPreferredStandby(boolean preferredStandbyArg) {
		preferredStandby = preferredStandbyArg;
	}
	
	public static boolean isPreferredStandby() {
		return preferredStandby;
	}
	

	/**
	 * Manual entry point that runs the license download against a fixed example host, port and
	 * build number.
	 */
	public static void main (String args[]) {
		try {
		upgradeLicenseFromAdminServer("admin-server.example","8443","6060");
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
	
	public static boolean isAdminServerEdited() {
		return adminServerEdited;
	}
	
	public static void setAdminServerEdited(boolean aAdminServerEdited) {
		EnterpriseUtil.adminServerEdited = aAdminServerEdited;
	}



	/*AAM DELETE condition to save deleted managed object in delete_commands.list*/
	public static void handleDeletionInAAM (String resourceid) {
	    	String arr[] = {resourceid};
	    	handleDeletionInAAM(arr);
	}
			     	
	/**
	 * The list must hold only Strings; toArray(new String[0]) throws ArrayStoreException
	 * otherwise.
	 */
	public static void handleDeletionInAAM (ArrayList resourceids) {
	    	String arr[] = (String []) resourceids.toArray(new String[0]);
	    	handleDeletionInAAM(arr);
	}
	
	/**
	 * Appends ids to the deleteMonitors list in deleteDetailsFilePath, e.g. an existing "101,102"
	 * plus {"205"} gives "101,102,205". The whole properties file is rewritten, other keys
	 * included.
	 */
	public static void handleDeletionInAAM (String [] resourceid){
	    	FileInputStream fis=null;
	    	FileOutputStream delmofos=null;
	    	try{
	    		File commands = new File(deleteDetailsFilePath);
	    		commands.createNewFile(); // It creates if it doesn't exists
	    		Properties prop = new Properties();
	    		try{
	    			fis=new FileInputStream(commands);
	    			prop.load(fis);
	    		}
	    		catch(Exception ex){
	    			ex.printStackTrace();
	    		}
	    		StringBuffer id=new StringBuffer();
	    		if (prop.containsKey(EnterpriseUtil.deleteMonitorsKey)){
	    			id.append(prop.getProperty(EnterpriseUtil.deleteMonitorsKey)).append(",");
	    		}
	    		for(int i=0;i<(resourceid.length);i++){
	    			id.append(resourceid[i]).append(",");
	    		}
	    		// nothing to record
	    		if (id.length() == 0){ 
	    			return;
	    		}
	    		//removing the last comma
	    		prop.setProperty(EnterpriseUtil.deleteMonitorsKey, id.substring(0,id.length()-1));
	                 // The input stream is still open while the file is rewritten; both streams
	                 // are closed in finally.
	                 delmofos=new FileOutputStream(commands);
	                 prop.store(delmofos, "");	
	    	} catch (Exception e){ 
	    		e.printStackTrace();
	    	} finally
	    	{
	    		if (fis != null) {
	    			try {
	    				fis.close();
	    			} catch (Exception ex) {
	    				ex.printStackTrace();
	    			}
	    		}

	    		if (delmofos != null) {
					try {
						delmofos.close();
					} catch (Exception exc) {
						exc.printStackTrace();
					}
	    		}
	    	}
	 }
	
	/**
	 * ID of the named integrated product, or -1 when there is no row or the query fails.
	 */
	public static int getProdId(String prodName) {
		ResultSet rs = null;
		PreparedStatement psQuery = null;
		try {
			psQuery = AMConnectionPool.getPreparedStatement("select ID FROM AM_INTEGRATEDPRODUCTS WHERE AM_INTEGRATEDPRODUCTS.PRODUCT_NAME=?");
			psQuery.setString(1, prodName);
			rs = psQuery.executeQuery();
			if(rs.next())
				return rs.getInt(1);
			else
				return -1;
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(psQuery);
		}
	}
	
	/**
	 * Allotted global range of the first AM_MAS_SERVER row for that host, matched on HOST alone;
	 * -1 when none matches or on error. When servers share a host, whichever row comes first is
	 * used.
	 */
	public static int getMASStartRange(String managedServer) { 
		ResultSet rs = null;
		PreparedStatement psQuery = null;
		try {
			psQuery = AMConnectionPool.getPreparedStatement("select ALLOTED_GLOBAL_RANGE from AM_MAS_SERVER where HOST=?");
			psQuery.setString(1, managedServer);
			rs = psQuery.executeQuery();
			if (rs.next()) {
				return rs.getInt("ALLOTED_GLOBAL_RANGE");
			} else {
				return -1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(psQuery);
		}
	}
	
	/**
	 * Entries are DISPLAYNAME + "_" + HOST. An empty table or a failed query returns null, not an
	 * empty list.
	 */
	public static ArrayList<String> getAllManagedServers() {
		ArrayList<String> toReturn = new ArrayList<String>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select DISPLAYNAME,HOST FROM AM_MAS_SERVER");
			while(rs.next()) {
				toReturn.add(rs.getString("DISPLAYNAME")+"_"+rs.getString("HOST"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return (toReturn.isEmpty())?null:toReturn;
	}
	
	/**
	 * Returns the customer filter kept in the session, initializing it from
	 * the request parameters the first time a request is made.
	 */
	public static Properties getCustProp(HttpServletRequest request){
		Properties custProp = null;
	  if(request.getSession().getAttribute("custProp") != null)
       {
            custProp = (Properties)request.getSession().getAttribute("custProp");
       }
       else
       {
		String custName = request.getParameter("custName");
		String custId = request.getParameter("custId");
		// Both parameters are needed. The Properties maps the customer name to its id, the reverse
		// of getAllCustomerProps.
		if(custName!=null && custId!=null)
		{
			custProp = new Properties();
			custProp.setProperty(custName,custId);
			setCustProp(request, custProp);
		}
       }
		return custProp;
	}

	/**
	 * A null or empty Properties is ignored, so it never replaces or clears a stored filter.
	 */
	public static void setCustProp(HttpServletRequest request,Properties custProp){
		if(custProp != null && custProp.size() > 0)
		{
			request.getSession().setAttribute("custProp",custProp);		
		}
	}

	/**
	 * Same pattern as getCustProp for the site filter: the session first, then the siteName and
	 * siteId parameters, stored as name to id.
	 */
	public static Properties getSiteProp(HttpServletRequest request){
		Properties siteProp = null;
	   if(request.getSession().getAttribute("siteProp") != null)
       {
		siteProp = (Properties)request.getSession().getAttribute("siteProp");
       }
       else
       {
		String siteName = request.getParameter("siteName");
		String siteId = request.getParameter("siteId");
		if(siteName!=null && siteId!=null)
		{
			siteProp = new Properties();
			siteProp.setProperty(siteName,siteId);
			setSiteProp(request, siteProp);
		}
        }
		return siteProp;
	}

	public static void setSiteProp(HttpServletRequest request, Properties siteProp){
		if(siteProp != null && siteProp.size() > 0)
		{
			request.getSession().setAttribute("siteProp",siteProp);
		}
	}

	/**
	 * Under the servlet API, setAttribute with null already removes the attribute; removeAttribute
	 * repeats it.
	 */
	public static void clearCustProp(HttpServletRequest request){
		request.getSession().setAttribute("custProp",null);		
		request.getSession().removeAttribute("custProp");		
	}

	public static void clearSiteProp(HttpServletRequest request){	
    		request.getSession().setAttribute("siteProp",null);
		request.getSession().removeAttribute("siteProp");	
	}

	public static Vector getSiteInfoObjectProps(String customerId){
		return EnterpriseUtil.getSiteInfoObjectProps(customerId, null);
	}

  /**
   * Lists the sites of a customer as Properties with the keys siteId, siteName, customerId,
   * contactperson and contactEmail, leaving out any key whose column is NULL. Customer "1" lists
   * the sites of every customer. When a user name is given, getSiteCondnForUser may narrow the
   * list to that user's privileged sites. On any error the response is redirected to the error
   * page and the sites read so far are returned.
   */
  public static Vector getSiteInfoObjectProps(String customerId, String userName) {
      ResultSet rs = null;
      Vector<Properties> sitePropsVect=new Vector<Properties>();
      Long customerIDLong=null;
      try{
          // Parsing to a Long lets only a number into the SQL text.
          customerIDLong = AMSecurityUtil.parseLong(customerId);
          String sitePropsQuery="SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE CUST.CUSTOMERID=SITE.CUSTOMERID AND CUST.CUSTOMERID="+customerIDLong;
          if(customerId.equals("1"))// customer 1 sees the sites of all customers
          {         
              sitePropsQuery="SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE CUST.CUSTOMERID=SITE.CUSTOMERID";
          }
          String condn=EnterpriseUtil.getSiteCondnForUser(""+customerIDLong, userName);
          if(!condn.equals("")){
              // Both query forms already have a WHERE, so the user condition is joined with AND.
              sitePropsQuery=sitePropsQuery+" AND "+condn;
          }
          rs = AMConnectionPool.executeQueryStmt(sitePropsQuery);
          Properties siteProps=null;
          while(rs.next()){
              siteProps=new Properties();
              String siteId=rs.getString("SITEID");
              if(siteId!=null)
              {
                  siteProps.setProperty("siteId",siteId);
              }
              String siteName=rs.getString("SITENAME");
              if(siteName!=null)
              {
                  siteProps.setProperty("siteName",siteName);
              }
              String customerID=rs.getString("CUSTOMERID");
              if(customerID!=null)
              {
                  siteProps.setProperty("customerId",customerID);
              }
              String contactPerson=rs.getString("CONTACTPERSON");
              if(contactPerson!=null)
              {
                  siteProps.setProperty("contactperson",contactPerson);
              }
              String contactMail=rs.getString("CONTACTEMAIL");
              if(contactMail!=null)
              {
                  siteProps.setProperty("contactEmail",contactMail);
              }
              sitePropsVect.add(siteProps);
          }
      }catch(Exception exx){
          EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
      } finally{
          try{if(rs!=null){rs.close();}}catch(Exception e){}
      }
      return sitePropsVect;
  }

        /**
         * Redirects the response kept in ClientCommThreadLocal under "resp_obj" to errpage. The
         * thread-local must be set for the current thread, and a redirect failure is only printed.
         */
        public static void sendError(String errpage) {
          Properties req_resp_props=ClientCommThreadLocal.clientCommTLObj.get();
	  HttpServletResponse response=(HttpServletResponse)req_resp_props.get("resp_obj");
           try{
               String destination=errpage;
               response.sendRedirect(destination);
           }catch(IOException e){
               e.printStackTrace();
           }
   }

  public static Vector<String> getAllAssociatedSites(String customerId){
    return EnterpriseUtil.getAllAssociatedSites(customerId, null); 
  }

  /**
   * Site ids of a customer, optionally limited to the user's privileged sites; NULL or empty ids
   * are skipped. Errors redirect to the error page.
   */
  public static Vector<String> getAllAssociatedSites(String customerId, String userName){
    ResultSet rs = null;
    Vector<String> assoSiteVector=new Vector<String>();
    Long customerIdLong=null;
    try{
      customerIdLong=AMSecurityUtil.parseLong(customerId);
      String associatedSitesQuery="SELECT SITEID FROM SITEINFO WHERE CUSTOMERID="+customerIdLong;
      String condn=EnterpriseUtil.getSiteCondnForUser(""+customerIdLong, userName);
      if(!condn.equals("")){
          associatedSitesQuery=associatedSitesQuery+" AND "+condn;
      }
      rs=AMConnectionPool.executeQueryStmt(associatedSitesQuery);
      while(rs.next()){
        String siteId=rs.getString("SITEID");
        if(siteId!=null && !siteId.equals("")){
          assoSiteVector.add(siteId);
        }
      }
    }catch(final Exception e){
      sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
      e.printStackTrace();
    }finally{
      try{if(rs!=null) AMConnectionPool.closeStatement(rs);}catch(Exception e){ e.printStackTrace();}
    }
    return assoSiteVector;
  }

  // to filter haIds based on the customer / site
  public static Vector filterHAIds(HttpServletRequest request){
    Vector haIds_vector = new Vector();
    String haId="";
    Properties siteProp = EnterpriseUtil.getSiteProp(request);
    if(siteProp!=null && siteProp.size() > 0){
      // The session filter holds one name-to-id entry, so its first key is the selected site.
      String siteName=siteProp.keys().nextElement().toString();
      String siteId=(String)siteProp.getProperty(siteName);
      haId = siteId ;
      haIds_vector.add(haId);
    }else{
      Properties custProp = EnterpriseUtil.getCustProp(request);
      if(custProp!=null && custProp.size() > 0){
        String custName= custProp.keys().nextElement().toString();
        String custId=(String)custProp.getProperty(custName);
        // With only a customer selected, all of its sites that the logged-in user may see are
        // returned.
        Vector siteInfoVec=EnterpriseUtil.getSiteInfoObjectProps(""+custId, EnterpriseUtil.getLoggedInUserName(request));
        if(siteInfoVec!=null && siteInfoVec.size() > 0){
          for(int i=0;i<siteInfoVec.size();i++){
            String siteId=((Properties)siteInfoVec.get(i)).getProperty("siteId");
            haId=siteId;
            haIds_vector.add(haId);
          }
        }
      }
    }
    return haIds_vector;
  }
    /**
     * Leaves out interface resources by default.
     */
    public static Vector filterResourceIds(HttpServletRequest request){
        return EnterpriseUtil.filterResourceIds(request,true);
    }

/**
 * Collects monitor group ids for the customer filter. With admin=true and organization "-", every
 * customer the user may see is used; with admin=true otherwise, the session customer. Without
 * admin, only the session customer is used, and nothing when none is set. The result is whatever
 * DBUtil.getChildIDs leaves in haIds_vector for each customer id.
 */
public static Vector filterCustSpecificHAIds(HttpServletRequest request){
	Vector haIds_vector = new Vector();
	boolean isAdmin = false;
	if(request.getParameter("admin") != null && request.getParameter("admin").equals("true"))isAdmin = true;
	if(isAdmin){
		String orgName = (String)request.getParameter("organization");
		if(orgName != null && orgName.equals("-")){
			//get all customer names
			Properties custProps = getAllCustomerProps(getLoggedInUserName(request));
			if((custProps != null)&&(custProps.size() >0)){
				Enumeration custEnum = custProps.keys();
				while(custEnum.hasMoreElements()){
					String custName = custEnum.nextElement().toString();
					String custId = custProps.getProperty(custName);
					DBUtil.getChildIDs(haIds_vector,custId);					
				}
			}
		}else{
			Properties custProps = getCustProp(request);
			if((custProps != null)&&(custProps.size() >0)){
				Enumeration custEnum = custProps.keys();
				while(custEnum.hasMoreElements()){
					String custName = custEnum.nextElement().toString();
					String custId = custProps.getProperty(custName);
					DBUtil.getChildIDs(haIds_vector,custId);					
				}
			}
		}
	}else{
		Properties custProp = getCustProp(request);
		String custName = FormatUtil.getString("am.webclient.customer.allcustomer");
		String custId = "1";
		if((custProp != null) && (custProp.size() > 0)){
			custName = custProp.keys().nextElement().toString();
			custId = custProp.getProperty(custName);
			DBUtil.getChildIDs(haIds_vector,custId);
		}
	}
	return haIds_vector;
}

public static String getTicket(String hostname,String port,String username, String password,boolean fromCentral){
	String probeUrl = "";
	if(fromCentral){
		probeUrl = "https://"+hostname+":"+port;
	}
	else{
		probeUrl = getApmUrl();
	}
	String getTicketServlet = probeUrl+"/servlet/CentralProbeCommServlet?requestFor=getConsoleLoginTicket";
	PostMethod methodToGetConsoleTicket = null;
	String ticketIssuedByProbe=null;
	try{
		methodToGetConsoleTicket = new PostMethod(getTicketServlet);
		methodToGetConsoleTicket.addParameter("username", username);
		methodToGetConsoleTicket.addParameter("password", password);
		int respCode = ConcurrentHttpClient.getHttpClient().executeMethod(methodToGetConsoleTicket);
		if(respCode==200){
			ticketIssuedByProbe=methodToGetConsoleTicket.getResponseBodyAsString();
		}
	}catch(Exception e){
		e.printStackTrace();
	}
	finally{
		if(methodToGetConsoleTicket!=null){
		    methodToGetConsoleTicket.releaseConnection();
		}
	}
	return ticketIssuedByProbe;
}
    
    /**
     * If excludeInterfaces is set as false, interfaces will be included.
     */
    public static Vector filterResourceIds(HttpServletRequest request,boolean excludeInterfaces){
        return EnterpriseUtil.filterResourceIds(request, excludeInterfaces, false);
    }
    
    /**
     * Returns the resource ids of the site or customer selected in the session,
     * or of all customers when none is selected.
     * @param request
     * @return Vector of Resources Id's
     */
    public static Vector filterResourceIds(HttpServletRequest request, boolean excludeInterfaces, boolean ignoreSession) {

    	Vector resIds_vector = new Vector();
    	// With ignoreSession, custId and siteId request parameters are used instead of the
    	// session. Otherwise a site in the session comes first, then a customer in the session,
    	// then customer "1" for all customers. excludeInterfaces picks the query that leaves out
    	// interface resources. A non-numeric id in the session throws NumberFormatException to the
    	// caller.
    	if (ignoreSession) {
			return filterResourceIdsIgnoringSessionCustSiteProps(request, excludeInterfaces);
		}
    	Properties siteProp = getSiteProp(request);
    	if((siteProp != null) && (siteProp.size() > 0)) {
    		String siteName = siteProp.keys().nextElement().toString();
    		String siteId = siteProp.getProperty(siteName);
    		if (excludeInterfaces) {
    			resIds_vector = filterSiteBasedResourceIds(Integer.parseInt(siteId), new Vector(), excludeInterfaces);
			} else {
				resIds_vector = filterSiteBasedResourceIds(Integer.parseInt(siteId), new Vector());
			}
    	}else {
    		Properties custProp = getCustProp(request);
			if ((custProp != null) && (custProp.size() > 0)) {
				String custName = custProp.keys().nextElement()
						.toString();
				String custId = custProp.getProperty(custName);
				if (excludeInterfaces) {
					resIds_vector = filterCustBasedResourceIds(Integer.parseInt(custId), getLoggedInUserName(request), excludeInterfaces);
				} else {
					resIds_vector = filterCustBasedResourceIds(Integer.parseInt(custId), getLoggedInUserName(request));
        		}
			} else {
				// Customer "1" stands for all customers, as in getSiteInfoObjectProps.
				String allCustId = "1";
				if (excludeInterfaces) {
					resIds_vector = filterCustBasedResourceIds(Integer.parseInt(allCustId), getLoggedInUserName(request), excludeInterfaces);
				} else {
					resIds_vector = filterCustBasedResourceIds(Integer.parseInt(allCustId), getLoggedInUserName(request));
				}
			}
		}
    	
    	
        return resIds_vector;
    }
    
    /**
     * Uses request parameters only. A site is used only together with a customer, and "-" or blank
     * counts as absent; with no customer, all customers ("1") are used. Errors leave an empty
     * vector.
     */
    public static Vector filterResourceIdsIgnoringSessionCustSiteProps(HttpServletRequest request, boolean excludeInterfaces) {
    	Vector resIds_vector = new Vector();
    	try {
    		String siteId = request.getParameter("siteId");
    		String custId = request.getParameter("custId");
			if ((custId != null && !custId.equals("-") && !custId.trim().equals(""))) {
				if ((siteId != null && !siteId.equals("-") && !siteId.trim().equals(""))) {
					resIds_vector = excludeInterfaces ? filterSiteBasedResourceIds(Integer.parseInt(siteId), new Vector(), excludeInterfaces) : filterSiteBasedResourceIds(Integer.parseInt(siteId), new Vector());
		    	}else {
		    		resIds_vector = excludeInterfaces ? filterCustBasedResourceIds(Integer.parseInt(custId), getLoggedInUserName(request), excludeInterfaces)
		    					: filterCustBasedResourceIds(Integer.parseInt(custId), getLoggedInUserName(request));
				}
			}else {
				String allCustId = "1";
				resIds_vector = excludeInterfaces ? filterCustBasedResourceIds(Integer.parseInt(allCustId), getLoggedInUserName(request), excludeInterfaces)
							: filterCustBasedResourceIds(Integer.parseInt(allCustId), getLoggedInUserName(request));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resIds_vector;
	}
    
    /**
	 * This method considers customer/site filtering.
	 * @param csProp
	 * @return Vector of Resources Id's
	 */
	public static Vector filterResourceIds(Properties csProp, boolean excludeInterfaces) {
		Vector resIds_vector = new Vector();
		try {
			// The presence of siteName decides between the site id (siteId) and the customer id
			// (custId with userName). A null csProp or a parse error gives an empty vector.
			if (csProp != null) {
				if (csProp.getProperty("siteName") != null) {
					resIds_vector = filterSiteBasedResourceIds(
							Integer.parseInt(csProp.getProperty("siteId")), new Vector(), excludeInterfaces);
				} else {
					resIds_vector = filterCustBasedResourceIds(
							Integer.parseInt(csProp.getProperty("custId")), csProp.getProperty("userName"), excludeInterfaces);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resIds_vector;
	}

    /**
     * This method returns all resources which belongs to any one of the particular customer's site.
     * @param custId
     * @return Vector of particular customer's site's resource Id's
     */
    public static Vector filterCustBasedResourceIds(int custId) {
        return filterCustBasedResourceIds(custId, null);
    }

    /**
     * This method returns all resources which belongs to any one of the particular customer's site.
     * @param custId
     * @return Vector of particular customer's site's resource Id's
     */
    public static Vector filterCustBasedResourceIds(int custId, String userName) {
        return filterCustBasedResourceIds(custId, userName, false);
    }

    /**
     * Walks the customer's sites visible to userName and appends each site's resource ids to one
     * vector. E.g. sites 4 and 6 with children {10,11} and {11,12} give [10,11,11,12]; duplicates
     * are kept.
     */
    public static Vector filterCustBasedResourceIds(int custId, String userName, boolean excludeInterfaces) {
       	Vector siteInfoVec = getSiteInfoObjectProps(""+custId, userName);
       	Vector filteredResIdVector = new Vector();
       	if(siteInfoVec != null && siteInfoVec.size() > 0) {
			Properties siteInfoProp = null;
			for(int i =0  ; i < siteInfoVec.size(); i++) {
				siteInfoProp = (Properties) siteInfoVec.get(i);
				String siteId = siteInfoProp.getProperty("siteId");
				filteredResIdVector = filterSiteBasedResourceIds(Integer.parseInt(siteId), filteredResIdVector, excludeInterfaces);
			}
		} 
       	
       	AMLog.info("filteredResIdVector in filterCustBasedResourceIds"+filteredResIdVector);
		return filteredResIdVector;
    }


    
    /**
     * This method returns the particular site's resource Id's.
     * @param siteId
     * @return Vector of particular site's resource Id's
     */
    public static Vector filterSiteBasedResourceIds(int siteId, Vector filteredResIdVector) {
        return filterSiteBasedResourceIds(siteId, filteredResIdVector, false);
    }

    /**
     * Appends the children of siteId from AM_PARENTCHILDMAPPER to filteredResIdVector and returns
     * that same vector, creating it when null. With excludeInterfaces the query joins the resource
     * type table and skips the interface subgroup named in it. On error the response is redirected
     * and the ids appended so far are returned.
     */
    public static Vector filterSiteBasedResourceIds(int siteId, Vector filteredResIdVector, boolean excludeInterfaces) {

        if (filteredResIdVector == null) {
            filteredResIdVector = new Vector();
        }
        ResultSet rs = null;
        long childid = -1;
        try {
        	if(excludeInterfaces) {
        		  StringBuffer queryTofilterResIds = new StringBuffer("select RESOURCEID from AM_ManagedObject mo inner join AM_ManagedResourceType mrt  on mo.TYPE=mrt.RESOURCETYPE inner join AM_PARENTCHILDMAPPER pc on pc.CHILDID=mo.RESOURCEID  where mrt.SUBGROUP <> 'OpManager-Interface' and pc.PARENTID IN (")
        				  .append(siteId).append(")");
                  rs = AMConnectionPool.executeQueryStmt(queryTofilterResIds.toString());
        	}else {
        		rs = AMConnectionPool.executeQueryStmt("SELECT CHILDID FROM AM_PARENTCHILDMAPPER where PARENTID="+siteId);
        	}
			while (rs.next()) {
				childid = rs.getLong(1);
				filteredResIdVector.add(String.valueOf(childid));
			}
            
        } catch(Exception e) {
            sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        AMLog.info("filteredResIdVector in filterSiteBasedResourceIds"+filteredResIdVector);
        return filteredResIdVector;
    }
    
    
    /**
     * Returns the logged in user name, taken from the remote user or else from the user principal.
     * @param request
     * @return userName
     */
    
    public static String getLoggedInUserName(HttpServletRequest request) {
    	String userName = request.getRemoteUser();
    	if (userName == null && request.getUserPrincipal() != null) {
    		userName = request.getUserPrincipal().getName();
    	}
    	return userName;
    }

    /**
     * Maps customer id to customer name, the reverse of the name-to-id session filter, optionally
     * narrowed by getCustCondnForUser.
     */
    public static Properties getAllCustomerProps(String userName) {
        ResultSet rs = null;
        Properties custProp = new Properties();
        try {
            String query = "SELECT * FROM CUSTOMERINFO";
            String condn = getCustCondnForUser(userName);
            if(!condn.equals("")) {
                // CUSTOMERINFO has no WHERE yet, so the condition is added with WHERE here, unlike
                // in the site queries.
                query = query + " WHERE "+condn;
            }

            AMLog.debug("CUST:QRY getAllCustomerProps()" + (query));
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String custName = rs.getString("CUSTOMERNAME");
                String custId =   rs.getString("CUSTOMERID");
                custProp.setProperty(custId, custName);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
            }
        }
        return custProp;
    }
    
    public static Properties getAllSiteProps(String customerId){
        return getAllSiteProps(customerId, null);
    }
    
    public static Properties getAllSiteProps(String customerId, String userName) {
        return getAllSiteProps(customerId, userName, false);
    }
    
    /**
     * Maps siteId to siteName for one customer, skipping rows where either is NULL. With
     * includeAllSites an extra "allSites" key lists every id, e.g. sites 4 and 6 give "4,6"; that
     * key sits in the same Properties as the site ids. Errors redirect to the error page.
     */
    public static Properties getAllSiteProps(String customerId, String userName, boolean includeAllSites) {
        AMLog.debug("getAllSiteProps called for "+customerId);
    	ResultSet rs = null;
    	Properties siteProps = new Properties();
    	Long customerIdLong = null;
        try {
        	
        	customerIdLong = AMSecurityUtil.parseLong(customerId);
			String sitePropsQuery = "SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL " +
					"FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE "+ 
					"WHERE CUST.CUSTOMERID=SITE.CUSTOMERID AND CUST.CUSTOMERID="+customerIdLong;		

            String condn = getSiteCondnForUser(""+customerIdLong, userName);
            if(!condn.equals("")) {
                sitePropsQuery = sitePropsQuery + " AND "+condn;
            }
            
           rs = AMConnectionPool.executeQueryStmt(sitePropsQuery);
           String allSitesStr = "";
           while(rs.next()) {
               String siteId = rs.getString("SITEID");
               String siteName = rs.getString("SITENAME");
               if(siteId == null || siteName == null) {
                   continue;
               }
               siteProps.setProperty(siteId, siteName);
               if(includeAllSites) {
                   allSitesStr = allSitesStr + siteId + ",";
               }
           }
           
           if(includeAllSites && !allSitesStr.equals("")) {
               allSitesStr = allSitesStr.substring(0, allSitesStr.length()-1);
               siteProps.setProperty("allSites", allSitesStr);
           }
           AMLog.debug("siteProps"+siteProps);
        } catch (Exception exx) {
            sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
            exx.printStackTrace();
        } finally {
           try {
               if (rs != null) {
                    rs.close();
               }
         } catch (Exception ex) {
             ex.printStackTrace();
         }
        }
        return siteProps;
    }
    
    /**
     * Returns the customer condition to be appended in AND's 
     * @param userName
     * @return String that should come directly after ANDs in query, or an empty string when the user is not restricted
     */
    public static String getCustCondnForUser(String userName) {
        String condn = "";
        if(userName==null || userName.equals("")){
            return condn;
        }
        boolean isPrivilegedToAllComponents = new It360SPUserManagementUtil().isPrivilegedToAllComponents(userName);
        AMLog.debug("isPrivilegedToAllComponents:"+isPrivilegedToAllComponents+"for user "+userName);
        // A condition is built only for a user without all-component privilege whose type is
        // custuser and who has at least one privileged customer; every other case returns "".
        if(!isPrivilegedToAllComponents) {
            String userType = new It360SPUserManagementUtil().getUserType(userName);
            if(userType!=null && userType.equals("custuser")){
                Hashtable privilegedCustProps = new It360SPUserManagementUtil().getPrivilegedCustomersForUser(userName);
                if(privilegedCustProps!=null && !privilegedCustProps.isEmpty()) {
                    AMLog.debug("privilegedCustProps:"+privilegedCustProps);
                    Vector custIdsVec = new Vector(privilegedCustProps.keySet());
                    condn = getCondition("CUSTOMERID", custIdsVec);
                }
            }
        }
        return condn; 
    }
    
    /**
     * Site counterpart of getCustCondnForUser, built from the user's privileged sites of the given
     * customer.
     */
    public static String getSiteCondnForUser(String custId, String userName) {
        String condn = "";
        if(userName==null || userName.equals("")){
            return condn;
        }
        boolean isPrivilegedToAllComponents = new It360SPUserManagementUtil().isPrivilegedToAllComponents(userName);
        AMLog.debug("isPrivilegedToAllComponents:"+isPrivilegedToAllComponents+"for user "+userName);
        if(!isPrivilegedToAllComponents) {
            String userType = new It360SPUserManagementUtil().getUserType(userName);
            if(userType!=null && userType.equals("custuser")){
                Hashtable privilegedSiteProps = new It360SPUserManagementUtil().getPrivilegedSitesOfCustomerForUser(userName, custId);
                if(privilegedSiteProps!=null && !privilegedSiteProps.isEmpty()) {
                    Vector siteIdsVec = new Vector(privilegedSiteProps.keySet());
                    condn = getCondition("SITEID", siteIdsVec);
                }
            }
        }
        return condn; 
    }
    
    /**
     * Builds "column in (...)": Vector.toString gives "[3, 5]", the brackets are cut to leave "3,
     * 5", and the ids go through AMSecurityUtil.splitAndParseAsLong. An empty vector gives "column
     * in (-10)", which keeps the clause valid SQL.
     */
    public static String getCondition(String column, Vector v) {
        StringBuffer sb = new StringBuffer(column + " in (");
        if(v.size()>0) {
        	String idStr = v.toString();
        	idStr = idStr.substring(1, idStr.length()-1);
        	sb.append(AMSecurityUtil.splitAndParseAsLong(idStr, ", ", false));//No I18N
        	sb.append(")");//No I18N
        }else {
        	sb.append("-10)");//No I18N
        }
        return sb.toString(); 
    }
    
    /**
     * Looks up the plain PORT of the active managed server with this host and SSL port. It then
     * builds the base URL, with https and the SSL port when server.secure is "true" and otherwise
     * http and that PORT. It returns the ticket cached in probeUserTickets for that URL, or null
     * when none is cached.
     */
    public static String getTicketFromProbe(String mas_host, String mas_port, String username, String password){
       	String probeTicket = null;
    	ResultSet rs = null;
    	PreparedStatement psQuery = null;
    	String port = "";
    	String selectMasQuery = "select PORT from AM_MAS_SERVER where SERVERSTATUS=1 and HOST=? and SSLPORT=?";
    	try
		{
    		psQuery = AMConnectionPool.getPreparedStatement(selectMasQuery);
    		psQuery.setString(1, mas_host);
    		psQuery.setInt(2, Integer.parseInt(mas_port));
    		rs = psQuery.executeQuery();
    		if (rs.next()) {
    			port = rs.getString("PORT");
    		}
        }
		catch(SQLException e)
		{
			AMLog.fatal("Exception occured in getting port from db: "+e.getMessage());//No I18N
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally	{
			AMConnectionPool.closeStatement(rs);
	        AMConnectionPool.closePreparedStatement(psQuery);
		}
		// An unknown server leaves port as "", so on the non-secure path the URL ends in ":".
		String urlToFetchProbeData = new StringBuffer("true".equals(System.getProperty("server.secure")) ? "https://" : "http://").append(mas_host).append(":"+("true".equals(System.getProperty("server.secure")) ? mas_port : port)).toString();//No I18N
		String ticket = probeUserTickets.get(urlToFetchProbeData);
		if (ticket != null) {
			return ticket;
		}
		if (probeTicket != null) {
			probeUserTickets.put(urlToFetchProbeData, probeTicket.trim());
		}
        return probeTicket == null ? null : probeTicket.trim();
    }
    
    public static String getLoginUserTicket(boolean fromCentral) {
    	
    	return getLoginUserTicket(null, null, fromCentral, false);
    }
  
    public static String getLoginUserTicket(boolean fromCentral, boolean forcefetch) {
    	
    	return getLoginUserTicket(null, null, fromCentral, forcefetch);
    }
    
    /**
     * Returns the cached loginUserTicket unless forcefetch is set. Otherwise it asks
     * CentralProbeCommServlet for a console ticket. When fromCentral is false it first asks this
     * server's own URL directly, then falls back to sendAsynchRequestToProbe, which adds sync-key
     * fields. That second path stores its trimmed result, null included, in loginUserTicket.
     */
    public static String getLoginUserTicket(String hostname,String port, boolean fromCentral, boolean forcefetch) {
        AMLog.debug("getLoginUserTicket called -->fromCentral"+fromCentral);
    	if(loginUserTicket != null && forcefetch ==false ){
    		return loginUserTicket;
    	}
    	
    	String probeUrl = "";
    	String ticket = null;
    	
    	if(fromCentral){
    		probeUrl = "https://"+hostname+":"+port;
    	}else{
    		probeUrl = getApmUrl();
    	}
    	AMLog.debug("getTicketServlet probeUrl -->"+probeUrl);
    	
    	String getTicketServlet = probeUrl+"/servlet/CentralProbeCommServlet?requestFor=getConsoleLoginTicket&username="+"loginuser"+"&password="+"<PASSWORD>";
        
        if(!fromCentral){
    		
    		PostMethod methodToGetConsoleTicket = null;
    		try {
    			methodToGetConsoleTicket = new PostMethod(getTicketServlet);
    			int respCode = ConcurrentHttpClient.getHttpClient().executeMethod(methodToGetConsoleTicket);
    			if (respCode == HttpServletResponse.SC_OK) {
    				ticket = methodToGetConsoleTicket.getResponseBodyAsString();
    				if(ticket != null){
    					ticket = ticket.trim();
    				}
    				// This early return hands back the ticket without storing it in
    				// loginUserTicket.
    				return ticket;
    			} 

    		} catch(Exception e) {
    			e.printStackTrace();
    		} finally {
    			if(methodToGetConsoleTicket != null)
    				methodToGetConsoleTicket.releaseConnection();
    		}
    	}
    	
    	// Reached for central requests, and when the direct request failed or returned another
    	// status.
    	HTTPResponse ress = null;
    	try {
    			Properties formProps =  null;
    			ress =  sendAsynchRequestToProbe(getTicketServlet,"Post",formProps,null,0);
    			int respCode = ress.getStatusCode();
    			if(respCode == HttpServletResponse.SC_OK) {
    				ticket = ress.getText();
    			}
    			ress.releaseConnection();
    	}catch(Exception ex) {
    		if(ress != null)
    		ress.releaseConnection();
    		ex.printStackTrace();
    	}finally{
    		if(ress != null)
    		ress.releaseConnection();
    	}
    	// A null result is stored too, so the next call fetches again.
    	loginUserTicket = ticket != null ? ticket.trim() : null;
    	return loginUserTicket;

    }
    
    /**
     * Builds an https URL with the ssl.port property when isSslEnabled is true, otherwise an http
     * URL with webserver.port. An unset property appears as null in the URL.
     */
    public static String getApmUrl() {
    	String apmUrl = null;
    	try {
    		String protocol = "http";
    		String webPort = System.getProperty("webserver.port");
    		if (isSslEnabled) {
    			protocol = "https";
    			webPort = System.getProperty("ssl.port");
    		}
    		String hostName = Constants.getAppHostName();

    		apmUrl = protocol + "://" + hostName + ":" + webPort;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return apmUrl;
    }
   
     /**
	  * Used to select the correct tabs from request,session or attribute
	  * @param request
	  * @return
	  */
	 public static String getSelectedTab(HttpServletRequest request) {

			String selectedTab = null;
			String tabNo = request.getParameter("oldtab"); //No I18N
			// Lookup order: the oldtab parameter, then the oldtab request attribute, then the
			// session's tabSelectedIndex.
			if (tabNo == null) {
				Object attrObj = request.getAttribute("oldtab"); //No I18N
				if (attrObj != null) {
					tabNo = attrObj.toString();
				}
			}
            if(tabNo == null){
            	Object sessionObj = request.getSession().getAttribute("tabSelectedIndex"); //No I18N
				if (sessionObj != null) {
					tabNo = sessionObj.toString();
				}
            }
			// Numbers 2, 3, 1, 6 and 9 map to the *_TAB constant texts; anything else gives null.
			if (tabNo != null) {
				if (tabNo.equals("2")) {
					selectedTab = "Server"; //No I18N
				} else if (tabNo.equals("3")) {
					selectedTab = "Application"; //No I18N
				} else if (tabNo.equals("1")) {
					selectedTab = "Networks"; //No I18N
				} else if (tabNo.equals("6")) {
					selectedTab = "Admin"; //No I18N
				} else if(tabNo.equals("9")){
				    selectedTab = "SAN"; //No I18N
				}
			}
			return selectedTab;
	}
	
	/**
	 * Reads ../conf/AMServer.properties relative to the working directory; a missing or unreadable
	 * file gives an empty Properties.
	 */
	public static Properties getAMServerProperties() {
	
		Properties newprops = new Properties();
		try (FileInputStream amServerStream = new FileInputStream(new File("..".concat(File.separator).concat("conf").concat(File.separator).concat("AMServer.properties")))) {  //No I18N
			newprops.load(amServerStream);
		} catch (Exception e) {
			AMLog.debug("Error in loading AMServer.properties "+e.getMessage());
		}

		return newprops;
	}

	/**
	* Copy of above modified according to mas_synch.properties 
	* @return
	*/
	public static Properties getInstantProperties() { 
	
		Properties newprops = new Properties();
		try (FileInputStream instantStream = new FileInputStream(new File("..".concat(File.separator).concat("conf").concat(File.separator).concat("mas_synch.properties")))) { //No I18N
			newprops.load(instantStream);
		} catch (Exception e) {
			AMLog.debug("Error in loading instantParams.properties "+e.getMessage());
		}

		return newprops;
	}

	/**
	 * Rewrites AMServer.properties with one key set. If the read failed, newprops holds only this
	 * key and the file is replaced by it.
	 */
	public static void setAMServerProperties(String key, String value) {

		Properties newprops = getAMServerProperties();
		try{
			newprops.setProperty(key,value);
			try (FileOutputStream amServerOut = new FileOutputStream(new File("..".concat(File.separator).concat("conf").concat(File.separator).concat("AMServer.properties")))) { //No I18N
				newprops.store(amServerOut,"");
			}
			
		}catch(Exception e){
			AMLog.debug("Error in writing key: " + key + " value : "+ value + " into AMServer.properties. Reason : " + e.getMessage());
		}

	}

	/**
	 * True only when isIt360MSPEdition is true and isBSGUser does not accept the user.
	 */
	public static boolean getIT360CustSpecifcMSPFlag( String userName ) {
		boolean isMSPFlag = EnterpriseUtil.isIt360MSPEdition();
		boolean isBSGUser = new It360SPUserManagementUtil().isBSGUser(userName);
		if ( isMSPFlag && isBSGUser  ) {
			isMSPFlag = false;
		}
		return isMSPFlag;
	}

	/**
	 * True when the id is below this server's start id: with start "10000000", the id "9500" gives
	 * true and "10000005" gives false. A non-numeric start or id gives false, and so does the
	 * literal "-1", since -1 marks a failed parse.
	 */
	public static boolean isResourceRunningInAdmin( String strResourceId ) {
		boolean flag = false;
		long resourceId = -1;
		long admin_range_id = -1;
		try {
			admin_range_id = Long.parseLong( START_RESID_RANGE );
		} catch( Exception e ){
			admin_range_id = -1;
		}

		if( admin_range_id == -1 ) {
			return flag;
		}

		try {
			resourceId = Long.parseLong(strResourceId);
		} catch( Exception e ){
			resourceId = -1;
		}

		if( resourceId == -1 )
			return flag;

		if( resourceId < admin_range_id ){
			flag = true;
		}
		return flag;
	}

	public static List getDistributedServers() {
		return getDistributedServers(-1);
	}

	    	/**
	     * Gets the list of distributed managedservers which ID matches the id specified,
	     * or, for -1, the managedservers with STATE 1000
	     * @param		id of the managedserver												
	     * @return		list of managedservers for the distributed setup
	     */
	    public static List getDistributedServers(int serverID){
	    	List list = new ArrayList();
	    	ResultSet rs = null;
	    	String sql = "SELECT * FROM AM_MAS_SERVER";
	    	if(serverID != -1)
	    		sql = sql+" where ID="+serverID;
	    	else if(serverID == -1)
	    		sql = sql+" where STATE=1000";

	    	// API keys are read first into a map keyed by SERVERID, which is matched below against
	    	// the server index range / RANGE.
	    	String apiQuery="SELECT SERVERID," + DBQueryUtil.decodeToString("APIKEY")+ " AS APIKEY FROM AM_MAS_SERVER_EXT";
	        HashMap<Integer,String> idApiKeyMap=new HashMap<Integer,String>();
	    	try{
	    		rs=AMConnectionPool.executeQueryStmt(apiQuery);
	            while(rs.next()){
	            	idApiKeyMap.put(rs.getInt("SERVERID"),rs.getString("APIKEY"));
	            }
	    	}catch (Exception e) {
	    		e.printStackTrace();
	    	}finally{
	    		AMConnectionPool.closeStatement(rs);
	    	}
	    	try{
				rs=AMConnectionPool.executeQueryStmt(sql);
				while(rs.next()){
				    // Hashtable refuses null values, so a NULL in any of these columns throws
				    // NullPointerException out of this method; only SQLException is caught.
				    Hashtable ammon = new Hashtable();
				    ammon.put("ID",rs.getString("ID"));
				    ammon.put("SERVERNAME",rs.getString("SERVERNAME"));
				    ammon.put("HOST",rs.getString("HOST"));
				    ammon.put("PORT",rs.getString("PORT"));
				    ammon.put("ALLOTED_GLOBAL_RANGE",rs.getString("ALLOTED_GLOBAL_RANGE"));
				    ammon.put("STATE",rs.getString("STATE"));
				    ammon.put("DISPLAYNAME",rs.getString("DISPLAYNAME"));
				    ammon.put("SSLPORT",rs.getString("SSLPORT"));
				    ammon.put("SERVERTYPE",rs.getString("SERVERTYPE"));
				    ammon.put("LICENSESTATUS",rs.getString("LICENSESTATUS"));
				    int masId=getManagedServerIndex(rs.getInt("ALLOTED_GLOBAL_RANGE"));
				    ammon.put("SERVERID",String.valueOf(masId));
				    // A server without a stored key gets "" rather than null.
				    String apiKey = idApiKeyMap.get(masId);
				    ammon.put("APIKEY", apiKey != null ? apiKey : "");
				    ammon.put("MONITORSCOUNT",rs.getString("MONITORSCOUNT"));
				    ammon.put("LOADFACTOR",rs.getString("LOADFACTOR"));
				    ammon.put("ENABLE",rs.getString("ENABLE"));
				    ammon.put("STATE",rs.getString("STATE"));
				    ammon.put("SERVERSTATUS",rs.getString("SERVERSTATUS"));
				    ammon.put("LASTDC",rs.getString("LASTDC"));
				    list.add(ammon);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeStatement(rs);
			}
	    	return list;
	    }
		
	      /**
	       * Stores custName and custId as the customer filter and clears the site. It then stores
	       * siteName and siteId as the site filter, or clears it when siteName equals the
	       * localized all-sites label. With both pairs in one request the site survives, because
	       * it is handled second.
	       */
	      public static void setSiteAndCustomerInfoInSession(HttpServletRequest request){
        	//for setting the customer in session
        	String custName = request.getParameter("custName");
        	String custId = request.getParameter("custId");

            if((custName!=null)&&(custId!=null)){
            	Properties custPro = new Properties();
            	custPro.setProperty(custName, custId);
            	setCustProp(request,custPro);
            	clearSiteProp(request);
            }
            
            //for setting the site in session
            
        	String siteName = request.getParameter("siteName");
        	String siteId = request.getParameter("siteId");
        	AMLog.debug("setSelectedSiteContext::siteName="+siteName+"::siteId="+siteId);
        	String statusMsg = "";
            if((siteName!=null)&&(siteId!=null)){
            	if(siteName.equals(FormatUtil.getString("am.webclient.customer.allsites"))){
            		clearSiteProp(request);
            	}else{
                	Properties siteProp = new Properties();
                	siteProp.setProperty(siteName, siteId);
                	setSiteProp(request,siteProp);
            	}            	 
            }      	      

    }

	    /**
	     * Sends each managed server its part of table, keyed by server index text, as resourceList
	     * with operation, checkDependency=true and mgResourceID, to /servlet/SyncMonitorInAdminMG.
	     * The server list comes from getListOfManagedServerInfo, or from getDistributedServers
	     * when that is empty. Each answer is one serialized String read as a boolean; false,
	     * status 1002 and status 1005 are logged. A failure is logged for that server and the loop
	     * goes on.
	     */
	    public static void syncAdminMGAssociatedMonitorsInAllMAS(Hashtable<String, JSONArray> table, String resourceid, int operation) {
	    	//keys of the table is server id and values of the table is resourceid's
	        if (table == null || table.isEmpty()) { return; }
	        List listOfMAS = getListOfManagedServerInfo();
	        if(listOfMAS==null || listOfMAS.isEmpty()){
	        	try {
					listOfMAS= getDistributedServers();
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	        int size=listOfMAS.size();
	        ObjectInputStream in = null;
	        for (int i = 1; i <=size ; i++) {
	        	Map masInfo = (Map)listOfMAS.get(i-1);
	            String protocol = "https";
	            String masHost = (String)masInfo.get("HOST");
	            String serverName = (String)masInfo.get("SERVERNAME");
	            String serverId = (String)masInfo.get("ID");
	            // An IPv6 literal needs brackets inside a URL.
	            if (IPV6Util.isIPV6Address(masHost)) masHost = "["+masHost+"]";
	            String masSSL_Port = (String)masInfo.get("SSLPORT");
	            String alottedRange = (String)masInfo.get("ALLOTED_GLOBAL_RANGE");
	            // Index from the allotted range, e.g. "20000000" gives "2", the form used for the
	            // keys in table.
	            String masID = Integer.parseInt(alottedRange)/RANGE+"";
	        	JSONArray resList =  table.get(masID);
	            if (resList != null) {
	            	int errorCode = -1;
	            	HTTPResponse ress=null;
	                try {
	                    String servletUrl = protocol + "://" + masHost + ":" + masSSL_Port + "/servlet/SyncMonitorInAdminMG";
	                    Properties formProps = new Properties(); formProps.setProperty("resourceList", resList.toString());
	                    formProps.setProperty("operation", String.valueOf(operation));
	                    formProps.setProperty("checkDependency", "true");
	                    formProps.setProperty("mgResourceID", resourceid);
	                    ress = sendAsynchRequestToProbe(servletUrl, "Post", formProps, null, 0);

	                    errorCode = ress.getStatusCode();
                        in = new ObjectInputStream(ress.getInputStream()) {
                            @Override
                            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                                // Only java.lang.String is accepted and proxy classes are refused,
                                // so the response must be exactly one serialized String.
                                if (!String.class.getName().equals(desc.getName())) {
                                    throw new InvalidClassException(desc.getName(), "Unexpected class in response");
                                }
                                return super.resolveClass(desc);
                            }

                            @Override
                            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                                throw new InvalidClassException("Unexpected proxy class in response");
                            }
                        };
                        String resultStr=(String) in.readObject();
                        // parseBoolean is true only for "true" ignoring case; anything else is
                        // logged as a failure.
                        boolean result=Boolean.parseBoolean(resultStr);
            if(result==false)
	        AMLog.info("Error while adding Monitors associated to MonitorGroup with id:"+resourceid+" in managedServer with serverName:"+serverName+" host:"+masHost+" sslPort="+masSSL_Port);
            
	                    if(errorCode!=-1 && errorCode==1002){
	                    	AMLog.debug("Error while adding Monitors associated to MonitorGroup with id:"+resourceid+" in managedServer with serverName:"+serverName+" host:"+masHost+" sslPort="+masSSL_Port+" (Please check whether server "+masHost+":"+masSSL_Port+" is running or not.)");
	                    }
	                    if(errorCode!=-1 && errorCode==1005){
	                    	AMLog.debug("Error while adding Monitors associated to MonitorGroup with id:"+resourceid+" in managedServer with serverName:"+serverName+" host:"+masHost+" sslPort="+masSSL_Port+".\nError Message:"+ress.getStatusText());
	                    }
	                } catch(Exception exx) {
	                    exx.printStackTrace();
	                } finally {
	                    try {
	                        if(in != null){
	                            in.close();
	                        }
	                    } catch(Exception e) {
	                        e.printStackTrace();
	                    }
	                    if(ress != null){
	                        ress.releaseConnection();
	                    }
	                }
	            }
	        }
	    }

    /**
     * Decodes with the platform default charset.
     */
    public static String decodeString(String inputString){
    	return decodeString(inputString,null);	
    }
    
    /**
     * With enc, URL-decodes and returns "" when the charset is unsupported or decoding fails.
     * Without enc, a malformed input is decoded token by token on whitespace, keeping bad tokens
     * as they are and rejoining with single spaces. E.g. "a%20b %zz" gives "a b %zz " with a
     * trailing space, and tabs or line breaks also become spaces.
     */
    public static String decodeString(String inputString, String enc){
    	
    	String decodedStr = "" ;
    	if(enc != null){
    		try{
    			decodedStr = URLDecoder.decode(inputString, enc);
    		}catch(UnsupportedEncodingException usex){
    			AMLog.debug("EnterpriseUtil : decodeString : UnsupportedEncodingException : "+enc );
    		}catch(Exception e){
    			AMLog.debug("EnterpriseUtil : decodeString : Error while decoding the key : "+e.getMessage());
    			e.printStackTrace();
    		}
    	}else{
    		try{	
    			decodedStr = URLDecoder.decode(inputString);	
	    	}catch(IllegalArgumentException ia){
	    		StringTokenizer st = new StringTokenizer(inputString);
	    		StringBuffer sb = new StringBuffer();
	    		while(st.hasMoreTokens()){
	    			String ele = (String)st.nextElement();
	    			try{
	    				sb.append(URLDecoder.decode(ele));
	    				sb.append(' ');
	    			}catch(IllegalArgumentException iae){
	    				sb.append(ele);
	    				sb.append(' ');
	    			}
	    		}
	    		decodedStr = sb.toString();
	    	}
    	}
    	
    	return decodedStr;		
	}
    
    /**
     * Removes the credential keys listed here from temp itself and returns the same object, so a
     * caller that still needs the values must pass a copy.
     */
    public static Properties temporaryProperties(Properties temp) {
        try {
            temp.remove("password");
            temp.remove("Password");
            temp.remove("snmpCommunityString");
            temp.remove("COMMUNITYSTRING");
            temp.remove("authPassword");
            temp.remove("privPassword");
            temp.remove("smtpPassword");
            temp.remove("SNMPCOMMUNITY");
            temp.remove("authPassword");
            temp.remove("privPassword");
            temp.remove("privateKey");
            temp.remove("wpassword");
            temp.remove("fsPassword");
            temp.remove("APIKEY");
        } catch (Exception e) {
            AMLog.fatal("[Enterpriseutil - temporaryProperties]Exception in removing property:" + e.getMessage());
        }
        return temp;
    }

     /**
      * When Constants.isIt360 is true, the title is the rebranded name plus the result of a
      * static, no-argument getInstallationEdition called through reflection. Otherwise it is the
      * localized product name plus "<category> Edition" for minimized versions. A failed
      * reflective call leaves the suffix empty, and a space always separates name and suffix,
      * trailing when the suffix is empty.
      */
     public static String getTitle() 
    {
    	String productName="";
    	String addToTitle="";

    	if(Constants.isIt360)
    	{
	    	productName = OEMUtil.getOEMString("rebrand.product.name");

    		try {
				String className ="com.adventnet.it360.licensing.IT360LicenseUtil";
				String methodName ="getInstallationEdition";

				Class it360Class = Class.forName(className);
				Method it360Method = it360Class.getMethod(methodName);
				Object returnFromMethod  = it360Method.invoke(null, null);

				addToTitle = (String) returnFromMethod;
			} catch (Exception e) {
				AMLog.warning("[EnterpriseUtil - getTitle] Exception while getting title string : "+e.getMessage());
			}
    	}
    	else
    	{
    		productName = FormatUtil.getString("am.webclient.MGAM.text", new String[] {OEMUtil.getOEMString("product.name")});
    		addToTitle = (Constants.isMinimizedversion()?(Constants.getCategorytype() + " Edition"): "");
    	}
    	
    	String title = productName + " " + addToTitle ;
    	return title;
    }//end getTitle method


	/**
	 * Display name for an allotted-range text such as "20000000", served from masIdsVsDispNames.
	 * An empty cache triggers a load of the whole table and returns the match, or "" when there is
	 * none. A filled cache that lacks the range queries one row and caches it, returning null when
	 * no row exists. Errors are printed and the value found so far is returned.
	 */
	public static String getMangagedServerDisplayName(String range) throws Exception {	
	    ResultSet manserverRs = null;
	    String dispName = "";
	    try{
	    	AMLog.debug("[Enterpriseutil-getMangagedServerDisplayName] masIdsVsDispNames: "+masIdsVsDispNames);
	    	if(masIdsVsDispNames.isEmpty()) {
	    		AMLog.debug("masIdsVsDispNames is empty true"); 
	    		//reading the entire table to fill the cache
	    		String query = "select ALLOTED_GLOBAL_RANGE, DISPLAYNAME from AM_MAS_SERVER";	
	    		AMLog.debug("masIdsVsDispNames query : "+query); 
	    		manserverRs = AMConnectionPool.executeQueryStmt(query);
	            while(manserverRs.next()){
	            	String tempDispName = manserverRs.getString("DISPLAYNAME");
	            	String tempRange = manserverRs.getString("ALLOTED_GLOBAL_RANGE");
	            	masIdsVsDispNames.put(tempRange,tempDispName);
	            	if(tempRange.equals(range)) { dispName = tempDispName; }
	            }
	    	} else { //some data already present in masIdsVsDispNames try get from there, else query db and update masIdsVsDispNames
	    		dispName = masIdsVsDispNames.get(range);
	    		if(dispName==null) {	    			
		    		// parseLong lets only a number into the SQL text.
		    		String query = "select DISPLAYNAME from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE="+AMSecurityUtil.parseLong(range);
		    		manserverRs = AMConnectionPool.executeQueryStmt(query);
		            if(manserverRs.next()){
		            	dispName = manserverRs.getString("DISPLAYNAME");
		            	masIdsVsDispNames.put(range,dispName);
		            }		    		
	    		}
	    	}
	    }catch(Exception ex){
	    	ex.printStackTrace();
	    }finally{
	    	try{
	    		AMConnectionPool.closeStatement(manserverRs);
	    	}catch(Exception ex){ex.printStackTrace();}
	    }	    
	    return dispName;
	}
/**
 * Doubles every single quote for use inside an SQL literal, e.g. "O'Neil" becomes "O''Neil". A
 * null input throws NullPointerException.
 */
public static String modStringForSingleQuote(String inputUpdate) {

        String modUpdate = "";  

        if (inputUpdate.indexOf("'") != -1) { //NO I18N
            modUpdate = FormatUtil.findReplace(inputUpdate, "'", "''"); //NO I18N
        } else {
            modUpdate = inputUpdate;
        }
        return modUpdate;
}
/**
 * Checks for ncm/conf/server.xml under the networks directory two levels above webnms.rootdir.
 */
public static boolean isNCMInstalled() {

		String amHome = System.getProperty("webnms.rootdir");
		String nwHome = amHome + File.separator + ".." + File.separator + ".." + File.separator + "networks" + File.separator;
                
		File f=new File(nwHome+"ncm"+File.separator+"conf"+File.separator+"server.xml");
		return f.exists();
}
/**
 * Returns CONFVALUE of the latest CONF_OS_MANUFAC row for the resource, leaving out attribute
 * 10008 and taking the first row by DISPLAYNAME. Returns "" when there is none or when the id is
 * not a number.
 */
public static String getVendorName(String resourceId){
		
		String ventorName = "";
		ResultSet rs = null;
		
		try{
			
			StringBuffer queryBuff = new StringBuffer();
			queryBuff.append("select A.RESOURCEID,A.ATTRIBUTEID,B.ATTRIBUTE,B.DISPLAYNAME,A.CONFVALUE,B.UNITS from AM_HOST_CONFIG_INFO A,AM_ATTRIBUTES B where A.ATTRIBUTEID=B.ATTRIBUTEID and A.LATEST=1 and A.RESOURCEID=");
			queryBuff.append(Long.parseLong(resourceId));
			queryBuff.append(" and B.ATTRIBUTE='CONF_OS_MANUFAC'");
			queryBuff.append(" and A.ATTRIBUTEID != 10008");
			queryBuff.append(" order by DISPLAYNAME");
			
			rs = AMConnectionPool.executeQueryStmt(queryBuff.toString());
			if(rs.next()){	
				ventorName = rs.getString("CONFVALUE");
			}
				
		}catch (Exception e) {
		    e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
        return ventorName; 
	}
/**
 * Opens a JDBC connection from a properties file. The url comes from the file and the user and
 * password through DBParamsParser, with missing values or the text "null" turned into "". Returns
 * null when the file is missing or the connection fails; the caller owns the connection and must
 * close it.
 */
public static Connection getRemoteDBConnection(String dataconf){
        Connection remoteConn = null;
                Properties confprop = new Properties();
                if (!new File(dataconf).exists()) {
                        return null;
                }
                try {

                        try (FileInputStream confStream = new FileInputStream(dataconf)) {
                                confprop.load(confStream);
                        }


                        String connurl = confprop.getProperty("url");


                        File databaseparamconf = new File(dataconf);
                        DBParamsParser dbpp = DBParamsParser.getInstance(databaseparamconf);

                        String username = dbpp.getUserName();
                        String password = dbpp.getPassword();
			if(username==null || username.equalsIgnoreCase("null")){	
				username="";
			}
			if(password==null || password.equalsIgnoreCase("null")){
				password="";
			}
                        remoteConn = DriverManager.getConnection(connurl, username,
                                        password);

                } catch (Exception e) {
                        e.printStackTrace();
                }
                return remoteConn;

        }
  /**
   * Groups a comma-separated id list by server index: "10000005, 20000001,10000007" gives
   * {"1":"10000005,10000007","2":"20000001"}. Whitespace is removed only when there is a comma,
   * and non-numeric entries in a list are skipped. A single non-numeric value becomes -1 under key
   * "0", because -1 / RANGE is 0. Map order is not defined.
   */
  public static HashMap<String,String> maptoManagedServers(String resourceids){
	  	  
	  	HashMap<Integer, ArrayList<Integer>> serverIDMap = new HashMap<Integer, ArrayList<Integer>>();
	  	HashMap<String,String> resourceidMap = new HashMap<String,String>();	  	           
		try{         
                                  
                    if(resourceids.contains(",")){
						resourceids = resourceids.replaceAll("\\s+", "");
                        for(String resid : resourceids.split(",")){
			 	 int resourceid = -1;
						 try{
                           	 	  resourceid = Integer.parseInt(resid);
                           	  }
                           	  catch(NumberFormatException num){
                           		  num.printStackTrace();
                           		  continue;
                           	  }
                           	  int serverIndex = EnterpriseUtil.getManagedServerIndex(resourceid); 
                           	  if(serverIDMap.containsKey(serverIndex)){
                           		  ArrayList arr = (ArrayList)serverIDMap.get(serverIndex);
                           		  arr.add(resourceid);
                           	  }
                           	  else{
                           		  ArrayList<Integer> arr = new ArrayList<Integer>();
                           		  arr.add(resourceid);
                           		  serverIDMap.put(serverIndex, arr);
                           	  }
                          }
                     }
                     else{
                    	 int resourceid = -1;
                    	 try{
                       	 	  resourceid = Integer.parseInt(resourceids);
                       	  }
                       	  catch(NumberFormatException num){
                       		  num.printStackTrace();
                       	  }
                    	 int serverIndex = EnterpriseUtil.getManagedServerIndex(resourceid); 
                    	 ArrayList<Integer> arr = new ArrayList<Integer>();
                   		 arr.add(resourceid);
                    	 serverIDMap.put(serverIndex, arr);
                     }


                     Iterator<Integer> it = serverIDMap.keySet().iterator();
                     while(it.hasNext()){

                                int serverid =it.next();
                                ArrayList resids = serverIDMap.get(serverid);
                                String ids = resids.toString();
                                // ArrayList.toString gives "[a, b]"; removing ", " and then the
                                // brackets leaves "a,b".
                                ids = ids.replaceAll(", ", ",");
	                            resourceidMap.put(serverid+"", ids.substring(1,ids.length()-1));
                     }

              }
			catch(Exception e){
				e.printStackTrace();
			}
              return resourceidMap;
	  
  }
	    
	    public static HashMap getMASIdfromServerID() {
	    	return getMASIdfromServerID(-1);
	    }
	    
	    /**
	     * Maps server index to AM_MAS_SERVER.ID, e.g. a row with range 30000000 and ID 12 gives 3
	     * -> 12. Without serverid only rows with SERVERSTATUS=1 are read. With one, the row whose
	     * range is serverid * 10000000 is read whatever its status.
	     */
	    public static HashMap getMASIdfromServerID(int serverid) {
	    	ResultSet rs = null;
	    	HashMap<Integer, Integer> masDetails = new HashMap<Integer, Integer>();
	    	try{
				String query = "select ID,(ALLOTED_GLOBAL_RANGE/10000000) as RANGE from AM_MAS_SERVER where SERVERSTATUS=1";
	    		if(serverid != -1){
	    			query = "select ID,(ALLOTED_GLOBAL_RANGE/10000000) as RANGE from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE="+(serverid * 10000000);
	    		}
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next()){
	    			int masid=rs.getInt("ID");
					int range=rs.getInt("RANGE");
					masDetails.put(range, masid);
				}
	    	 }catch(Exception e){
	    		e.printStackTrace();
	    	}finally{
	    		if(rs != null) AMConnectionPool.closeStatement(rs);
	    	}
	    	return masDetails;
	    }
	    public static void setMasMonitorCountMap(int serverId, int monitorCnt) {
	    	masMonitorCountMap.put(serverId,monitorCnt);
	    }
	    
	    public static HashMap<Integer, Integer> getMasMonitorCountMap() {
	    	return masMonitorCountMap;
	    }

		public static Properties getManagedServerProperties(String allotedGlobalRange){
			return getManagedServerProperties(allotedGlobalRange, false);
		}

		/**
		 * Copies the AM_MAS_SERVER row with the given allotted range into Properties. Returns null
		 * when no row matches, when fetchOnlyActive excludes it, or on SQLException. A NULL column
		 * makes setProperty throw NullPointerException, which is not caught here.
		 */
		public static Properties getManagedServerProperties(String allotedGlobalRange, boolean fetchOnlyActive){
			Properties toReturn = new Properties();
			String qry = "Select * from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE="+AMSecurityUtil.parseLong(allotedGlobalRange);
			if(fetchOnlyActive){
				qry += " AND SERVERSTATUS=1";
			}
			ResultSet result = null;
			try {
				result = AMConnectionPool.executeQueryStmt(qry);
				if(!result.next()){
					return null;
				}
				toReturn.setProperty("ID", result.getString("ID"));
				toReturn.setProperty("SERVERNAME", result.getString("SERVERNAME"));
				toReturn.setProperty("HOST", result.getString("HOST"));
				toReturn.setProperty("PORT", result.getString("PORT"));
				toReturn.setProperty("STATE", result.getString("STATE"));
				toReturn.setProperty("POLLTOTRY", result.getString("POLLTOTRY"));
				toReturn.setProperty("DISPLAYNAME", result.getString("DISPLAYNAME"));
				toReturn.setProperty("LASTDC", result.getString("LASTDC"));
				toReturn.setProperty("ENABLE", result.getString("ENABLE"));
				toReturn.setProperty("SSLPORT", result.getString("SSLPORT"));
				toReturn.setProperty("CHECKBOX", result.getString("CHECKBOX"));
				toReturn.setProperty("LASTMAILSENT", result.getString("LASTMAILSENT"));
				toReturn.setProperty("LOADFACTOR", result.getString("LOADFACTOR"));
				toReturn.setProperty("MONITORSCOUNT", result.getString("MONITORSCOUNT"));
				toReturn.setProperty("LICENSESTATUS", result.getString("LICENSESTATUS"));
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}finally{
				AMConnectionPool.closeStatement(result);
			}
			return toReturn;
		}
    /**
     * Returns the properties of the managed server whose id is given as
     * "ManagedServerID" in additionalProps; without such an id, returns the
     * properties of the first enabled managed server within the load factor
     * and monitor count limits.
     */
    public static Properties getManagedServerProperties(HashMap<String, String> additionalProps, List managedServerList) {
        Properties toRet = new Properties();
        String masIdFromProp = additionalProps != null ? (String) additionalProps.get("ManagedServerID") : null;

        AMLog.debug("EnterpriseUtil::getManagedServerProperties() managedServerList:" + managedServerList);
        AMLog.debug("EnterpriseUtil::getManagedServerProperties() managed serverid:" + masIdFromProp);

        if (masIdFromProp != null) {
            for (int i = 0; i < managedServerList.size(); i++) {
                // Entries are cast to HashMap, so the list must hold HashMaps with the SERVERID,
                // STATE, HOST, PORT, SSLPORT, APIKEY and DISPLAYNAME keys; the second loop also
                // reads LOADFACTOR.
                HashMap<String, String> masInfo = (HashMap) managedServerList.get(i);
                String tmpMasID = (String) masInfo.get("SERVERID");
                String serverType = (String) masInfo.get("SERVERTYPE");
                String state = (String) masInfo.get("STATE");
                AMLog.debug("EnterpriseUtil::getManagedServerProperties() serverType:" + serverType + " tmpMasID:"+ tmpMasID + " masIdFromProp:" + masIdFromProp);
                // Only a running server, STATE "1000", is accepted even when it was asked for by
                // id; otherwise toRet stays empty.
                if (tmpMasID.equals(masIdFromProp) && state.equals("1000")) {
                    String hostAddress = masInfo.get("HOST");
                    String port = masInfo.get("PORT");
                    String apiKey = masInfo.get("APIKEY");
                    String sslPort = masInfo.get("SSLPORT");
                    String displayName = masInfo.get("DISPLAYNAME");
                    toRet.setProperty("MAS_ID", masInfo.get("SERVERID"));
                    toRet.setProperty("MAS_HOST", hostAddress);
                    toRet.setProperty("MAS_PORT", port);
                    toRet.setProperty("MAS_SSLPORT", sslPort);
                    toRet.setProperty("MAS_APIKEY", apiKey);
                    toRet.setProperty("MAS_DISPLAYNAME", displayName);
                    break;
                }
            }
        } else {
            for (int i=0; i<managedServerList.size(); i++) {
                HashMap<String, String> masInfo=(HashMap)managedServerList.get(i);
                int masId =Integer.parseInt(masInfo.get("SERVERID"));
                String serverType = (String) masInfo.get("SERVERTYPE");
                String loadFactorStr = (String) masInfo.get("LOADFACTOR");
                String state = masInfo.get("STATE");
                // isMatchingCriteria needs a masMonitorCountMap entry for masId, so
                // initializeMonitorCountCache must have run for this list.
                boolean load = isMatchingCriteria(masId, loadFactorStr);
                AMLog.debug("EnterpriseUtil::getManagedServerProperties() serverType:"+serverType+" load:"+load);
                if (state.equals("1000") && load) {
                    String hostAddress=masInfo.get("HOST");
                    String port=masInfo.get("PORT");
                    String sslPort=masInfo.get("SSLPORT");
                    String apiKey=masInfo.get("APIKEY");
                    String displayName=masInfo.get("DISPLAYNAME");
                    toRet.setProperty("MAS_ID",masInfo.get("SERVERID"));
                    toRet.setProperty("MAS_HOST", hostAddress);
                    toRet.setProperty("MAS_PORT", port);
                    toRet.setProperty("MAS_SSLPORT", sslPort);
                    toRet.setProperty("MAS_APIKEY", apiKey);
                    toRet.setProperty("MAS_DISPLAYNAME", displayName);
                    break;
                }
            }
        }
        AMLog.debug("EnterpriseUtil::getManagedServerProperties() toRet:"+toRet);
        return toRet;
    }

    /**
     *This method will check the loadfactor and monitor count.
     */
    private static boolean isMatchingCriteria(int serverId, String loadFactorStr){
        AMLog.debug("EnterpriseUtil::isMatchingCriteria() serverId:"+serverId+" loadFactorStr:"+loadFactorStr);
        // Splits LOADFACTOR "poll.db", e.g. "3.2" into 3 and 2. The server is accepted when both
        // are below their configured maximums and its cached monitor count is below
        // am.max.monitorcount.mas. With maximums 5, 5 and 500 and a count of 120, "3.2" passes and
        // "5.1" fails. A factor without '.', or a missing count entry, throws to the caller.
        String[] loadArr = loadFactorStr.split("\\.");
        int pollIntervalLoadFactor = Integer.parseInt(loadArr[0]);
        int dbLoadFactor = Integer.parseInt(loadArr[1]);
        int monitorCntFromCache = masMonitorCountMap.get(serverId).intValue();
        int maxPollLoadFactor=Integer.parseInt(DBUtil.getServerConfigValue("am.mas.polling.max.loadfactor"));
        int maxDbLoadFactor=Integer.parseInt(DBUtil.getServerConfigValue("am.mas.database.max.loadfactor"));
        int maxMonitorsForMAS=Integer.parseInt(DBUtil.getServerConfigValue("am.max.monitorcount.mas"));
        boolean loadFactor=(pollIntervalLoadFactor < maxPollLoadFactor) && (dbLoadFactor < maxDbLoadFactor);
        boolean countFactor=(monitorCntFromCache < maxMonitorsForMAS);
        return loadFactor && countFactor;
    }

    /**
     *This method will initialize the monitor count map, with zero where
     *the monitor count is not a number.
     */
    public static void initializeMonitorCountCache(List managedServerList){
    	for(int i=0; i<managedServerList.size(); i++)
    	{
    		HashMap<String, String> masInfo=(HashMap)managedServerList.get(i);
    		int serverId =Integer.parseInt(masInfo.get("SERVERID"));
    		int monitorCnt=0;
                    try{
                       monitorCnt=Integer.parseInt(masInfo.get("MONITORSCOUNT"));
                     }catch( NumberFormatException nfe){
                         monitorCnt=0;
                     }
                    // Overwrites the entry for each listed server; entries of servers not in the
                    // list stay.
                    masMonitorCountMap.put(serverId, monitorCnt);

    	}
    	AMLog.debug("EnterpriseUtil::initializeMonitorCountCache() masMonitorCountMap:"+masMonitorCountMap);
    }

    /**
     * This method will add the MO to avaibility and health poller to the
     * monitor group
     */
    public static void associateToMonitorGroup(int haid, String monitorType, int resourceId){
        try{
            AMLog.debug("EnterpriseUtil::associateToMonitorGroup() monitorGrp:"+haid+"\t monitorType:"+monitorType+"\t\tresourceId:"+resourceId);
            //associate the new Monitor to avaibility and health poller
            DBUtil.insertParentChildMapper(haid, resourceId);
            String healthId = AMAttributesCache.getHealthId(monitorType);
            String availabilityId = AMAttributesCache.getAvailabilityId(monitorType);
            AMLog.debug("EnterpriseUtil::associateToMonitorGroup() healthId:"+healthId+"\tavailabilityId:"+availabilityId);
            // Both attribute ids are needed; otherwise only the parent-child link above is kept.
            // The AM_RCAMAPPER rows pair parent attribute 18 with healthId and 17 with
            // availabilityId, as written in the queries.
            if(healthId != null && availabilityId != null){
                ArrayList<String> rcamapper = new ArrayList<String>();
                rcamapper.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) "
                        +"values("+haid+","+18+","+resourceId+","+healthId+")");
                rcamapper.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) "
                        +"values("+haid+","+17+","+resourceId+","+availabilityId+")");
                AMBatchStmtExecutor.executeBatch(rcamapper);
            }
        }catch (Exception e){
            // Errors are only logged, and an insert already made is not undone.
            AMLog.debug("EnterpriseUtil::associateToMonitorGroup() Error while associating monitor with resourceid "+resourceId+" of type "+monitorType+" to monitor group with haid:"+haid, e);
        }
    }

    /**
     * This method gets MASGroupNames List
     *
     * @returns list
     */
    public static ArrayList<String> getMASGroupNameList() {
        ResultSet rs = null;
        String query;
        String group;
        ArrayList<String> aListOfMasGroupNames = null;
        try {
            aListOfMasGroupNames = new ArrayList<String>();
            query = "SELECT MASGROUPNAME FROM AM_MAS_SERVER WHERE MASGROUPNAME IS NOT NULL";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                group = rs.getString(1);
                group = group.trim();
                // Trimmed names are compared exactly, so case variants are kept as separate
                // entries, while checkMASGroupExists compares ignoring case.
                if (group.length() != 0 && !aListOfMasGroupNames.contains(group)) {
                    aListOfMasGroupNames.add(group);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
         finally {
            AMConnectionPool.closeStatement(rs);
            }
        return aListOfMasGroupNames;
    }

    /**
     * This method checks whether MASGroupName exists
     *
     * @param - masGroupName From the User
     *
     * @returns true / false
     */
    public static boolean checkMASGroupExists(String masGroupName) {
        boolean exists = false;
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query;
        try {
            // LOWER on both sides makes the match ignore case.
            query = "SELECT MASGROUPNAME FROM AM_MAS_SERVER WHERE LOWER(MASGROUPNAME) = LOWER( ? )";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, masGroupName);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                exists = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return exists;
    }

    /**
     * This method returns a Map List of Managed Server Details
     * having a specified MASGroupName
     *
     * @param - masGroupName From the User
     *
     * @returns List having Map of Server Details
     */
    public static List getManagedServersDetailsByGroup (String masGroupName){
        ResultSet rs = null;
        // MASGROUPNAME is matched exactly here, not ignoring case. HashMap entries accept NULL
        // columns, unlike the Hashtables in getDistributedServers.
        String query = "select * from AM_MAS_SERVER WHERE MASGROUPNAME=?";
        String apiQuery = "SELECT SERVERID,"+DBQueryUtil.decodeToString("APIKEY")+" AS APIKEY FROM AM_MAS_SERVER_EXT";
        PreparedStatement psQuery = null;
        HashMap<Integer,String> idApiKeyMap = new HashMap<Integer,String>();
        try
        {
            rs = AMConnectionPool.executeQueryStmt(apiQuery);
            while(rs.next())
            {
                idApiKeyMap.put(rs.getInt("SERVERID"), rs.getString("APIKEY"));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
        List list = new ArrayList();
        try
        {
            psQuery = AMConnectionPool.getPreparedStatement(query);
            psQuery.setString(1, masGroupName);
            rs = AMConnectionPool.executeQuery(psQuery);
            Map ammon = null;
            while (rs.next()) {
                ammon = new HashMap();

                ammon.put("ID", rs.getString("ID"));
                ammon.put("SERVERNAME", rs.getString("SERVERNAME"));
                ammon.put("HOST", rs.getString("HOST"));
                ammon.put("PORT", rs.getString("PORT"));
                ammon.put("ALLOTED_GLOBAL_RANGE",rs.getString("ALLOTED_GLOBAL_RANGE"));
                ammon.put("STATE",rs.getString("STATE"));
                ammon.put("DISPLAYNAME",rs.getString("DISPLAYNAME"));
                ammon.put("SSLPORT",rs.getString("SSLPORT"));
                ammon.put("SERVERTYPE",rs.getString("SERVERTYPE"));
                ammon.put("LICENSESTATUS",rs.getString("LICENSESTATUS"));

                int masId = EnterpriseUtil.getManagedServerIndex(rs.getInt("ALLOTED_GLOBAL_RANGE"));

                ammon.put("SERVERID",String.valueOf(masId));
                String apiKey = idApiKeyMap.get(masId);
                ammon.put("APIKEY",apiKey != null ? apiKey : "");

                ammon.put("MONITORSCOUNT",rs.getString("MONITORSCOUNT"));
                ammon.put("LOADFACTOR",rs.getString("LOADFACTOR"));
                ammon.put("ENABLE",rs.getString("ENABLE"));
                ammon.put("STATE",rs.getString("STATE"));
                ammon.put("SERVERSTATUS",rs.getString("SERVERSTATUS"));


                list.add(ammon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, psQuery);
        }
        return list;
    }

    /**
     * This will return Managed Server name along with the port using the resource id
     * @param resourceId
     * @return String
     */
    public static String getManagedServerNameWithPort(String resourceId) {

        String managedServerName = "";
        int rangeId = 0;
        try {
            // e.g. "30000042" gives index 3; a non-numeric id returns "".
            rangeId = Integer.parseInt(resourceId) / RANGE;
            managedServerName = getManagedServerNameWithPort(rangeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return managedServerName;
    }

    /**
     * This will return Managed Server name along with the port using the server Id
     * @param rangeId
     * @return String
     */
    public static String getManagedServerNameWithPort(int rangeId) {

        String managedServerName = "";
        ResultSet rs = null;
        try {
            // The index is turned back into a range, 3 into 30000000. Only DISPLAYNAME is read,
            // and the last matching row wins.
            rangeId = rangeId * RANGE;
            String query = "select DISPLAYNAME AS NAME from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE =" + rangeId;
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                managedServerName = rs.getString("NAME");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(rs);
        }
        return managedServerName;
    }

     /**
     * This method set whether push user config details to MAS
     *
     */
    public static void setPushUserConfigDetailsToMAS(boolean flag){
        pushUserConfigDetailsToMAS=flag;
    }

     /**
     * This method returns whether push user config details to MAS
     *
     */
    public static boolean isPushUserConfigDetailsEnabled(){
        return pushUserConfigDetailsToMAS;
    }

    /**
     * This will return the display names of all MAS servers keyed by alloted global range
     * @return Map<String,String>
     */
    public static Map<String,String> getAllManagedServerDisplayName() {

        return getAllManagedServerDisplayName(null);
    }

    /**
     * This will return the display names of all MAS servers
     * @param columnNameAsMapKey the column whose value is used as the Map key
     * @return Map<String,String>
     */
    public static Map<String,String> getAllManagedServerDisplayName(String columnNameAsMapKey) {

        ResultSet rs = null;
        Map<String,String> allMasDispNames=new HashMap<String,String>();
        try {
            if(columnNameAsMapKey==null){
                columnNameAsMapKey="ALLOTED_GLOBAL_RANGE";
            }
            StringBuilder queryBuilder = new StringBuilder();
                queryBuilder.append("SELECT").append(" ");
                // The column name goes into the SQL as given, so it must be an AM_MAS_SERVER
                // column; its value becomes the map key.
                queryBuilder.append(columnNameAsMapKey).append(",").append("DISPLAYNAME")
                        .append(" from ").append("AM_MAS_SERVER");
            AMLog.debug("EnterpriseUtil.getAllManagedServerDisplayName:Query::::"+queryBuilder);
            rs = AMConnectionPool.executeQueryStmt(queryBuilder.toString());
            while (rs.next()) {
                String key = rs.getString(1);
                String value = rs.getString(2);
                allMasDispNames.put(key,value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(rs);
        }
        return allMasDispNames;
    }

    /**
     * This will return Alloted range based on the resourceId
     * @param resourceId
     * @return String
     */
     public static String getAllotedRange(String resourceId){
         try{
            int rangeId = Integer.parseInt(resourceId) / EnterpriseUtil.RANGE;
            // Floors to the block start, e.g. "30000042" gives "30000000".
            rangeId = rangeId * EnterpriseUtil.RANGE;
            return String.valueOf(rangeId);
         }catch(Exception ex){
             ex.printStackTrace();
         }
         return null;
     }


      /**
       * 1000 shows the up icon; any other status shows the down icon.
       */
      public static String getStatusImage(int statusCode){
            String toReturn = "/images/icon_availability_down.gif";

            if(statusCode == 1000){
               toReturn="/images/icon_availability_up.gif";
            }

            return toReturn;
        }

    /**
     * This will return MASAPIKEY based on the server index
     * @param String serverIndex the index value of the MAS
     * @return String APIKEY of the MAS
     */
    public static String getAPIKeyForMAS(String serverIndex){
        ResultSet result = null;
        PreparedStatement ps = null;
        try {
            // The key is decoded in SQL by DBQueryUtil.decodeToString. Returns null when there is
            // no row or on error.
            ps = AMConnectionPool.getPreparedStatement("select "+DBQueryUtil.decodeToString("APIKEY")+" AS APIKEY from AM_MAS_SERVER_EXT where SERVERID=?");
            ps.setString(1, serverIndex);
            result = AMConnectionPool.executeQuery(ps);
            if (result.next()) {
                return result.getString("APIKEY");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSetandPrepStmt(result, ps);
        }
        return null;
    }


    /**
     * This will remove AAM resources from the passed String
     * @param resourceIds
     * @return String
     */
    public static String removeAAMResourceIds(String resourceIds){
         if(!isAdminServer()) {
            return resourceIds;
        }
            
        StringBuilder toreturn = new StringBuilder();
        try {
            StringTokenizer tokenObj = new StringTokenizer(resourceIds,",");
            while (tokenObj.hasMoreTokens()) {
                String token = tokenObj.nextToken();
                // Keeps ids at or above this server's start id, e.g. start "10000000" turns
                // "5,10000003,20000001" into "10000003,20000001". Any non-numeric token returns
                // the input unchanged.
                if(Integer.parseInt(token)>=Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId())){
                    toreturn.append(token).append(",");
                }
            }
            if(toreturn.length()>0){
                toreturn = toreturn.deleteCharAt(toreturn.length()-1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return resourceIds;
        }
        return toreturn.toString();
    }

    /**
     *This method will return MAS host, port, probeID and apikey for the specified resourceid
     */
    public static Properties getMASDetailsOfResourceId(int resourceid){

        Properties masDetails = new Properties();
        ResultSet rs = null;
        try{
            int masServerId = EnterpriseUtil.getManagedServerIndex(resourceid);
            // Joins the tables on range / RANGE = SERVERID. The probeID key written below is the
            // one sendAsynchRequestToProbe reads from formProps.
            String query = "SELECT S.HOST, S.SSLPORT, "+DBQueryUtil.decodeToString("E.APIKEY")+" AS APIKEY FROM AM_MAS_SERVER S, AM_MAS_SERVER_EXT E WHERE S.ALLOTED_GLOBAL_RANGE/"+RANGE+" = E.SERVERID AND E.SERVERID = "+masServerId;
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
                masDetails.setProperty("host", rs.getString("HOST"));
                masDetails.setProperty("port", rs.getString("SSLPORT"));
                masDetails.setProperty("apikey", rs.getString("APIKEY"));
                masDetails.setProperty("probeID", Integer.toString(masServerId));
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSet(rs);
        }
        return masDetails;
    }

    /**
     * This will return String in query related format
     * @param List of String which has to be converted
     * @return String
     */
    public static String convertListToString(List<String> listOfString) {
        StringBuilder toReturn=new StringBuilder();
        for (int i=0;i<listOfString.size();i++) {
            String str=listOfString.get(i);
            // e.g. ["a","b"] gives "'a','b'"; an empty list gives "".
            toReturn.append("'").append(str).append("'");
            if(i!=listOfString.size()-1){
                toReturn.append(",");
            }
        }
        return toReturn.toString();
    }

    /**
     * This will return String
     * @param List of String which has to be converted
     * @return String
     */
    public static String convertListToBuffer(List<String> finalIds) {
        StringBuilder children=new StringBuilder();
        for(int i=0;i <finalIds.size();i++) {
            String chidid=finalIds.get(i);
            // e.g. ["1","2"] gives "1,2"; an empty list gives "".
            children.append(chidid);
            if(i!=finalIds.size()-1){
                children.append(",");
            }
        }
        return children.toString();
    }

     /**
      * Removes every '[' and ']' and splits on ",": "[1,2]" gives ["1","2"], "[1, 2]" keeps the
      * space in " 2", and "" gives [""]. The result is a modifiable ArrayList.
      */
     public static List<String> convertStringToList(String resIds) {
        String replace = resIds.replace("[", "");
        String listStr = replace.replace("]", "");
        List<String> list = new ArrayList<String>(Arrays.asList(listStr.split(",")));
        return list;
     }

    //This will append the ids of unknown monitors or groups to the delete commands file
    public static void deleteUnknowMonitorOrGroup(String []resourceid){
        FileInputStream fis = null;
        FileOutputStream delmofos = null;
        try{
            File commands = new File(deleteDetailsFilePath);
            commands.createNewFile();
            Properties prop = new Properties();
            try
            {
                fis = new FileInputStream(commands);
                prop.load(fis);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            StringBuffer id = new StringBuffer();
            // Same read, append and rewrite as handleDeletionInAAM, under the
            // deleteUnknowMonitorOrGroup key.
            if(prop.containsKey(deleteUnknowMonitorOrGroup)) {
                id.append(prop.getProperty(deleteUnknowMonitorOrGroup)).append(",");
            }
            for(int i=0;i < resourceid.length;i++){
                id.append(resourceid[i]).append(",");
            }
            if(id.equals("")){
                return;
            }
            prop.setProperty(deleteUnknowMonitorOrGroup,id.substring(0, id.length()-1));
            delmofos = new FileOutputStream(commands);
            prop.store(delmofos,"");
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (delmofos != null) {
                try {
                    delmofos.close();
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        }
     }

    /**
     * Returns a new modifiable list on each call, in this fixed order.
     */
    public static List<String> getQuickSyncTableList()
    {
        List tableList =new ArrayList();


        tableList.add("AM_ManagedObject");
        tableList.add("ExternalDeviceInterfaceDetails");
        tableList.add("ExternalDeviceDetails");
        tableList.add("AM_AssociatedExtDevices");
        tableList.add("AM_ManagedResourceType");
        tableList.add("AM_GMapCountryCoord");
        tableList.add("AM_GMapCountryResourceRel");
        tableList.add("AM_PARENTCHILDMAPPER");
        tableList.add("AM_RBMAGENTDATA");
        tableList.add("AM_RESOURCE_AGENT_MAPPING");

        tableList.add("AM_EUM_PARENTCHILD_MAPPING");

        tableList.add("AM_CAM_DC_ATTRIBUTES");
        tableList.add("AM_CAM_DC_GROUPS");
        tableList.add("AM_CAM_SCREEN");

        tableList.add("AM_ArchiverCAMConfig");

        tableList.add("ANNOTATION");

        //sending alerts via quick sync
        tableList.add("Alert");
        //sending events via quick sync
        tableList.add("Event");

        tableList.add("DISCOVERYINFO");
        tableList.add("DISCOVERYSCANDETAILS");
        tableList.add("ADMDISCOVERYINFO");
        tableList.add("DISCOVERYTOCREDENTIALMAPPING");
        tableList.add("DISCOVEREDDEVICESINFO");
        tableList.add("DISCOVEREDSERVICESINFO");

        tableList.add("DIAGNOSTICSALERT");
        tableList.add("DIAGNOSTICSEVENT");
        tableList.add("DIAGNOSTICSANNOTATION");

        tableList.add("AM_ATTRIBUTES");
        tableList.add("AM_HOLISTICAPPLICATION");
        tableList.add("AM_HOLISTICAPPLICATION_EXT");

        tableList.add("AM_RESOURCEPOOL_ARGS");

        return tableList;
    }

    /**
     * Returns a new modifiable list on each call, in this fixed order.
     */
    public static List<String> getNormalSyncTableList()
    {
        List tableList =new ArrayList();


        tableList.add("AM_MO_DowntimeData");
        tableList.add("AM_HEALTH_ALERTDATA");

        tableList.add("AM_HOSTINFO");
        tableList.add("AM_MinMaxAvgData");
        tableList.add("AM_ManagedObjectHistoryData");
        tableList.add("AM_EventHistoryData");
        tableList.add("AM_MONITOR_DEBUG_INFO");

        tableList.add("AM_CONFIGURATION_INFO");

        tableList.add("AM_MYSQL_CONFIGURATION_INFO");

        tableList.add("AM_UnManagedNodes");
        tableList.add("AM_MONITOR_TYPES");
        tableList.add("AM_ArchiverConfig");
        tableList.add("AM_ARCHIVERCONFIG_EXTN");
        tableList.add("AM_RBMDATA");

        tableList.add("AM_EUMAGENT_DOWNTIMEDATA");

        tableList.add("AM_MYFIELDS_LABELDATA");
        tableList.add("AM_MYFIELDS_LISTDATA");
        tableList.add("AM_MYFIELDS_TEXTDATA");
        tableList.add("AM_MYFIELDS_ENTITYDATA");
        tableList.add("AM_VM_GUESTOSMAPPING");
        tableList.add("AM_Amazon_EC2InstanceOSMAPPING");

        return tableList;
    }



    /**
     * Distinct archive table names of attributes that are archived or report-enabled, leaving out
     * the three configuration data tables. On error the names read so far are returned.
     */
    public static List<String> getReportTableList()
    {
        List tableList =new ArrayList();
        ResultSet rs=null;

        try{
           String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where (ISARCHIVEING=1 or REPORTS_ENABLED=1) and DATATABLE NOT IN ('AM_CONFIGURATION_INFO','AM_MYSQL_CONFIGURATION_INFO','AM_HOST_CONFIG_INFO')";
           rs=AMConnectionPool.executeQueryStmt(sql);
           while(rs.next())
             {
                 tableList.add(rs.getString("ARCHIVEDDATA_TABLENAME"));
             }
        }
        catch(Exception e)
        {
            e.printStackTrace();

            AMLog.debug("TableDetailUtil.getReportTableList(): Exception " + e.getMessage());
        }
         finally
        {
            if(rs!=null)
                AMConnectionPool.closeStatement(rs);
        }
        return tableList;
    }


    /**
     * Stores the sync key received from the admin server: the key is encrypted, replaces the SYNC
     * row of DBPOLL and is then set as Constants' sync key. A null key does nothing and returns
     * false. True comes back only after both statements and the in-memory update succeed.
     */
    public static boolean insertAdminSyncKey(String keyString)
    {
        boolean ret = false;
        PreparedStatement preparedStmt=null;
        try
        {
            if(keyString != null)
            {
                // The encode key is read from the database only the first time it is needed.
                if(Constants.ENCODEKEY == null) {
                    AMLog.logSyncDebug("EnterpriseUtil :: insertAdminSyncKey() :: Constants.ENCODEKEY key value is null, so fetching value from DB");
                    Constants.ENCODEKEY = com.adventnet.appmanager.util.ReportUtil.getValueForReport("tuc334#$","RESOURCES");
                }

                //deleting the existing auth key in prob and inserting the new one which was received from admin
                AMConnectionPool.executeUpdateStmt("DELETE FROM DBPOLL WHERE KEYSTRING='SYNC'");
                AMConnectionPool.executeUpdateStmt("INSERT INTO DBPOLL VALUES ('SYNC',"+ DBQueryUtil.AES_ENCRYPT("'"+AMEncryption.encrypt(keyString)+"'","'"+Constants.ENCODEKEY+"'") +")");

                Constants.setSyncKey(keyString);

                AMLog.debug("EnterpriseUtil :: insertAdminSyncKey() :: sync key has been synced successfully to the Managed server");
                ret = true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            AMLog.debug("EnterpriseUtil :: insertAdminSyncKey() :: Exception occured while inserting Admin Synch Key in Manager Server. Error Message "+e.getMessage());
        }

        return ret;
    }


    /**
     * Checks a key sent by the other side. An admin server compares it with the key stored for
     * serverId, and a managed server with its own key. With isDecodeNeeded the key is first
     * URL-decoded as UTF-8. The match ignores case, and a null on either side gives false.
     */
    public static boolean authenticateKey(String key ,boolean isDecodeNeeded, String serverId) {
        boolean ret = false;
        String sourceKey=isAdminServer()?(Constants.getSyncKeyMap(serverId)):(Constants.getSyncKey());
        if(key != null) {
            if(sourceKey != null) {
                try{
                    String decodedKey=key;
                    if(isDecodeNeeded){
                        decodedKey=decodeString(key,"UTF-8");
                    }//else no need for decoding
                    if(decodedKey.equalsIgnoreCase(sourceKey)) ret = true;
                } catch(Exception e) {
                    e.printStackTrace();
                    AMLog.debug("EnterpriseUtil : authenticateKey : Exception "+e.getMessage());
                }
            } else {
                AMLog.debug("EnterpriseUtil : authenticateKey : Auth key in target is null");
            }
        } else {
            AMLog.debug("EnterpriseUtil : authenticateKey : Auth key from source is null");
        }
        return ret;
    }

    /**
     * Passes "-1" as serverId, so on an admin server the key stored under "-1" is used.
     */
    public static boolean authenticateKey(String key ,boolean isDecodeNeeded) {
        return authenticateKey(key, isDecodeNeeded, "-1");
    }

    /**
     * UTF-8 form encoding, e.g. "a b+c" gives "a+b%2Bc". A null input or any failure returns "".
     */
    public static String encodeString(String inputString){
        String encodedStr="";
        try{
            encodedStr=URLEncoder.encode(inputString, "UTF-8");
        }catch (Exception e){
            AMLog.debug("EnterpriseUtil : encodedStr : Error while encodedStr the key : "+e.getMessage());
            e.printStackTrace();
        }
        return encodedStr;
    }

    /**
     * True when any of the listed words appears anywhere in key, case-sensitively: "apikey" and
     * "monkey" match through "key", while "PWD" does not.
     */
    public static boolean isSensitiveData(String key){
        boolean ret=false;
        try{
            Pattern p = Pattern.compile(regex);
            Matcher m =p.matcher(key);
            if(m.find()){
                ret=true;
            }
        }catch (Exception e){
            AMLog.debug("EnterpriseUtil : isSensitiveData : Error while checking if key may contain sensitive data for : "+key+" Error : "+e.getMessage());
            e.printStackTrace();
            ret=false;
        }
        return ret;
    }

    /**
     * Pushes the admin's sync key to one managed server. It reads the stored password and allotted
     * range by row id, then posts command=pushAuthKey with eeSyncKey and sysEnterprise to
     * /servlet/mas_servercmd on host:sslPort. Returns {status, detail}: "success" with
     * "host_sslPort", "failed" with a localized message for 403, 400 or other codes, or
     * "failedInAdmin" when this side throws.
     */
    public static String[] pushAuthKeyToProb(String host, int sslPort, int id){
        String resultMessage[]=new String[2];
        ResultSet rs=null;
        String pass=null;
        int range=-1;

        try {
            String passwordSelectQuery="select "+DBQueryUtil.decode("PASSWORD")+",ALLOTED_GLOBAL_RANGE from AM_MAS_SERVER where ID="+id;
            rs = AMConnectionPool.executeQueryStmt(passwordSelectQuery);
            while(rs.next()){
                pass=rs.getString(1);
                range=rs.getInt("ALLOTED_GLOBAL_RANGE");
            }

            String servlet = "/servlet/mas_servercmd";
            String serverId=String.valueOf(EnterpriseUtil.getManagedServerIndex(range));
            String authKeyInAdmin=Constants.getSyncKeyMap(serverId);
            Map<String,String> URLProps=new HashMap<String, String>();
            URLProps.put("eeSyncKey",EnterpriseUtil.encodeString((authKeyInAdmin)));
            URLProps.put("command","pushAuthKey");
            URLProps.put("sysEnterprise",AMSecurityUtil.encodeURL(pass));

            // socketTimeOut 20 gives 80; 15 or less gives 60.
            int timeout=Constants.socketTimeOut>15?Constants.socketTimeOut*4:60;
            URLDatacollectorUtil urlUtil = new URLDatacollectorUtil(AMLog.getLogLevel() == 4);
            urlUtil.setFormSubmissionData("P",URLProps);
            urlUtil.setURLResponseLevel(true);
            urlUtil.enableResponseHeader(true);
            urlUtil.setConnectionTimeout(timeout);
            urlUtil.encodedPostPayload(true);
            urlUtil.setSensitiveParamNames(new String[]{"eeSyncKey", "sysEnterprise"});

            HashMap<String,Object> result =new HashMap<String, Object>(1);
            if(!ProxyUtil.isProxyRequired(host)) {
                result= urlUtil.getData(host, sslPort, true, null, null, servlet, true);
            }
            else {
                result=urlUtil.getData(host, sslPort, true, null, null, servlet, true,ProxyUtil.getProxyProps(),true);
            }

            int respCode = Integer.parseInt((String)result.get("responsecode"));
            String responseHeaders=(String)result.get("responseHeaders");
            AMLog.debug("pushAuthKeyToProb: Managed server : "+host+":"+sslPort+" respCode: "+respCode+" htmlresponse : "+result.get("htmlresponse"));
            if(respCode == HttpURLConnection.HTTP_OK && result.get("htmlresponse") != null){
                resultMessage[0]="success";
                resultMessage[1]=host+"_"+sslPort;
                // Records the push under am.mas.synckey.inserted.<index>, the same flag
                // createSyncKeyForMas sets when it is given a key.
                DBUtil.insertOrUpdateGlobalConfigValue("am.mas.synckey.inserted."+serverId,"true");

            } else if(respCode == HttpURLConnection.HTTP_FORBIDDEN) {  //403 : probably due to incorrect authkey
                resultMessage[0]="failed";
                resultMessage[1]=FormatUtil.getString("am.webclient.probregistrationkey.authkeyauthenticationfailed", new String[] {host+"_"+sslPort});

            } else if(respCode == HttpURLConnection.HTTP_BAD_REQUEST){  //400 : probably due to exception at managed server
                resultMessage[0]="failed";
                resultMessage[1]=FormatUtil.getString("am.webclient.probregistrationkey.exceptionatmanangedserver", new String[] {host+"_"+sslPort});

            } else {
                resultMessage[0]="failed";
                resultMessage[1]=FormatUtil.getString("am.webclient.probregistrationkey.erroatconnectingmanagedserver", new String[] {host+"_"+sslPort});
            }
            long endPostCall=System.currentTimeMillis();
        }
        catch (Exception es) {
            es.printStackTrace();
            resultMessage[0]="failedInAdmin";
            resultMessage[1]=FormatUtil.getString("am.webclient.probregistrationkey.erroatadminserver");
            AMLog.debug("pushAuthKeyToProb: Id : "+id+" Error: "+es.getMessage());
            return resultMessage;
        }
        finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return resultMessage;
    }


    /**
     * Runs only on an admin server. It cancels earlier timers and schedules
     * AMSecurityUtil.insertOrUpdateProbekey(false) to repeat every
     * am.restart.proberegenerationkey.timer days, treating 0 or less as 1. E.g. "3" gives a period
     * of 259200000 ms; the first run comes after 15 minutes, or after 1 second when
     * isDelayedNeeded is false. A non-numeric setting is logged and leaves no timer at all, since
     * the old ones are already cancelled.
     */
    public static void intiateProbKeyRegeneration(boolean isDelayedNeeded) {
        if (!isAdminServer()) {
            return;
        }

        AMLog.debug("intiateProbKeyRegeneration : inside Probe Key generation method  >>>>>"+(new Date()));
        if(timerList.size()>0){
            for(Timer t: timerList) {
                try{
                    AMLog.debug("intiateProbKeyRegeneration : cancel the timer :"+t);
                    t.cancel();
                }catch(Exception ex){
                    AMLog.debug("intiateProbKeyRegeneration : exception while cancel the existing timer : error :"+ex.getMessage());
                }
            }
        }

        try {
            final String dayInStr = DBUtil.getServerConfigValue("am.restart.proberegenerationkey.timer");
            final int days;
            days =  Integer.parseInt(dayInStr) <=0 ?1:Integer.parseInt(dayInStr);
            long delay=60*15*1000l; //15 mins
            if(!isDelayedNeeded)delay=1000l;// 1 Sec

            //actual delay according to days configured aka timeperiod
            final long timeperiod = days*24*60*60*1000L;
            // Timer(String) starts a non-daemon thread, which runs the task until the timer is
            // cancelled.
            Timer time = new Timer("EnterpriseUtil_RegenrateProbeKey_"+new Date());
            timerList.clear();
            timerList.add(time);
            time.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        AMLog.debug("intiateProbKeyRegeneration : Probe Key generation is initialized at >>>>>"+(new Date())+" days :"+days+" isDelayedNeeded "+isDelayedNeeded);
                        // Exceptions are caught inside run; an escaping exception would end the
                        // Timer thread and all later runs.
                        AMSecurityUtil.insertOrUpdateProbekey(false);
                    } catch (Exception ex) {
                        AMLog.debug("intiateProbKeyRegeneration: Probe Key generation : Exception occurred while scheduling with 15 mins delay at " + new Date() + "; Error: " + ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }, delay, timeperiod);
        }catch (Exception e){
            e.printStackTrace();
            AMLog.debug("intiateProbKeyRegeneration: Probe Key generation : Exception occurred while scheduling : Error: " + e.getMessage());
        }
    }




/**
 * Posts paramsAndValues as form data to uriStr on the primary admin server and returns the raw
 * response. On a managed server, eeSyncKey and masId are first added to the caller's map, but only
 * when that map is not empty; an empty map sends no form data. A ConnectException leads to one
 * retry against the standby, unless its host is still "N.A", in which case null is returned. Other
 * errors propagate.
 */
public static HTTPClient.HTTPResponse getResponseFromAdminUsingPostMethod(String uriStr,Map paramsAndValues) throws Exception {

        String hp = "https://" + getAdminServerHost() + ":" + getAdminServerPort();
        URI uri = new URI(hp);
        HTTPConnection con = null;
        HTTPClient.HTTPResponse rsp = null;
        HTTPClient.NVPair[]  formData=null;

        // socketTimeOut*2000, e.g. 15 gives 30000; 0 or less gives 30000.
        int connectionTimeout = Constants.socketTimeOut>0?Constants.socketTimeOut*2000:30000;
		try{
			if(!paramsAndValues.isEmpty()) {
				if(EnterpriseUtil.isManagedServer()){
                    paramsAndValues.put("eeSyncKey", encodeString(Constants.getSyncKey()));
					// masId is added as an Integer; toString() below turns every value into text.
					paramsAndValues.put("masId", getManagedServerIndex());
				}
				int noOfParams=paramsAndValues.size();
				Iterator iterator=paramsAndValues.entrySet().iterator();
				formData=new HTTPClient.NVPair[noOfParams];
				int i=0;
				while(iterator.hasNext()) {
					Map.Entry mapEntry=(Map.Entry)iterator.next();
					formData[i]= new HTTPClient.NVPair(mapEntry.getKey().toString(),mapEntry.getValue().toString());
					i++;
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}

    try {
                    con = new HTTPConnection(uri);
                    con.setTimeout(connectionTimeout);
                    rsp = con.Post( uriStr, formData);
            } catch(ConnectException e) {
                    AMLog.debug("Error in connecting with primary server() "+e.getMessage());
                    String standbyAdminServerHost=getStandbyAdminServerHost();
                    String standbyAdminServerPort=getStandbyAdminServerPort();
                            if(!standbyAdminServerHost.equals("N.A")) {
                                hp = "https://" + standbyAdminServerHost + ":" + standbyAdminServerPort;
                                uri = new URI(hp);
                                con = new HTTPConnection(uri);
                                con.setTimeout(connectionTimeout);
                                rsp = con.Post(uriStr, formData);
                            }
            }
    return rsp;
    }

	public static List<String> getMissingAlertMonitorResourceId() {
        return missingAlertMonitorResourceId;
    }

    public static void setMissingAlertMonitorResourceId(List<String> missingAlertMonitorResourceId) {
		EnterpriseUtil.missingAlertMonitorResourceId = missingAlertMonitorResourceId;
	}


	/**
	 * On a managed server, requests the admin root path with a 1000 timeout and returns true only
	 * for HTTP 200 with a body. On any other server, or when ADMIN_PORT is still "N.A" and
	 * parseInt throws, the result is false.
	 */
	public static boolean getAdminServerStatus(){

        boolean isAdminServerUp=false;

        try
        {

            if(isManagedServer()){
                URLDatacollectorUtil urlUtil = new URLDatacollectorUtil(AMLog.getLogLevel() == 4);
                urlUtil.setConnectionTimeout(1000);

                HashMap<String,Object> result =new HashMap<String, Object>(1);
                if(!ProxyUtil.isProxyRequired(ADMIN_HOST)) {
                    result= urlUtil.getData(ADMIN_HOST, Integer.parseInt(ADMIN_PORT), true, null, null, "", false);
                }
                else {
                    result=urlUtil.getData(ADMIN_HOST, Integer.parseInt(ADMIN_PORT), true, null, null, "", true,ProxyUtil.getProxyProps(),false);
                }

                int respCode = Integer.parseInt((String)result.get("responsecode"));
                if(respCode == HttpURLConnection.HTTP_OK && result.get("htmlresponse") != null){
                    isAdminServerUp=true;

                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return isAdminServerUp;


    }

    /**
     * Runs the queries as one batch on a connection with auto-commit off, then commits. If the
     * batch fails, it rolls back, turns auto-commit back on and runs each query alone, logging the
     * ones that fail and keeping the rest. If the rollback itself fails, the single runs use a
     * fresh pool connection.
     */
    public static void batchExecuteWithAutocommitFalse(ArrayList<String> queryList){
        Connection con = null;
        Statement statement=null;
        try{
            con=AMConnectionPool.getAutoCommitDisabledConnection();
            statement=con.createStatement();
            for(String query:queryList){
                statement.addBatch(query);
            }
            statement.executeBatch();
            con.commit();
        }catch(Exception bue){
            AMLog.logbatchSQLInfo("EnterpriseUtil : batchExecuteWithAutocommitFalse() ::: [1] ::: batch execute failed  Error : "+ bue.getMessage());
            try {
                con.rollback();
                con.setAutoCommit(true);
            } catch (Exception e) {
                con=AMConnectionPool.getConnection();
                AMLog.logbatchSQLInfo("EnterpriseUtil : batchExecuteWithAutocommitFalse() ::: [2] ::: Error in con.rollback()  Error : "+e.getMessage());
            }finally{
                AMConnectionPool.closeStatement(statement);
            }
            try {
                statement=con.createStatement();
                for ( String query: queryList ) {
                    try {
                        statement.execute( query );
                    } catch ( Exception e ) {
                        AMLog.logbatchSQLInfo("EnterpriseUtil : batchExecuteWithAutocommitFalse() ::: [3] ::: query "+query+" Error in failedQueries execution  :"+e.getMessage());
                    }
                }
            } catch (SQLException e) {
                AMLog.logbatchSQLInfo("EnterpriseUtil : batchExecuteWithAutocommitFalse() ::: [4] ::: Error in con.commit() in failedQueries execution  :"+e.getMessage());
            }
        } finally{
            AMConnectionPool.closeStatement(statement);
        }
    }

    /**
     * Using this method we can get more ID range based on the maxId its greater than previous function call.
     */
    public static Map<String,String> GetMinMaxRangeFromAlertTable(String limit) {
        ResultSet rs = null;
        Map<String,String> mapResult = new LinkedHashMap<String, String>();
        int count =0;
        String minId=null;

        try {
            // Ids come in ascending order after maxId, limited by getTopNValues. E.g. maxId "100",
            // limit "3" and rows 101, 104 and 105 give id -> severity entries for those three,
            // then "minId"="101" and "maxId"="105", and the next call starts after 105. No rows
            // give minId null and leave maxId unchanged.
            String query = "select ID,SEVERITY from Alert where ID>"+maxId+" order by ID asc";
            query = DBQueryUtil.getTopNValues(query, limit);
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String  id =  String.valueOf(rs.getLong("ID"));
                if(count==0){
                    minId=id;
                }
                mapResult.put(id,rs.getString("SEVERITY"));
                maxId=id;
                count++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        // The LinkedHashMap keeps the ids in ascending order, with these two keys added last.
        mapResult.put("minId",minId);
        mapResult.put("maxId",maxId);
        return mapResult;
    }

    public static List<String> getMisMatchAlertQueryList() {
        return misMatchAlertQueryList;
    }

    public static void setMisMatchAlertQueryList(List<String> misMatchAlertQueryList) {
        EnterpriseUtil.misMatchAlertQueryList = misMatchAlertQueryList;
    }
	
	/**
	 * Same paging over AM_ManagedObject. It returns minResourceId, maxResourceId and
	 * resourceIdList, e.g. "101,104,105", and moves maxResourceId to the last id read.
	 */
	public static Map<String, String> GetMinMaxRangeFromAM_managedobjectTable(String limit){
    	ResultSet rs = null;
     	Map<String, String> mapResult = new LinkedHashMap<String, String>();
     	int count = 0;
     	String minId = null;
     	StringBuilder sb = new StringBuilder();
     	int sbCount = 0;
     	try {
     	    String query = "select RESOURCEID from AM_ManagedObject where RESOURCEID>" + maxResourceId + " order by RESOURCEID asc";
     	    query =DBQueryUtil.getTopNValues(query,limit);
     	    rs = AMConnectionPool.executeQueryStmt(query);
     	    while(rs.next()) { 
     		String resId = String.valueOf(rs.getLong("RESOURCEID"));
     	    if(count == 0){
     		minId = resId;
		    }
		    if(sb.length()==0){
            sb.append(resId);
            } else{
            sb.append(",").append(resId);
            }
			maxResourceId = resId;
			count++;
     	    }
    	}catch(Exception ex) {
    	    ex.printStackTrace();
     	}finally{
     	    AMConnectionPool.closeResultSet(rs);
     	}
    	mapResult.put("minResourceId", minId);
     	mapResult.put("maxResourceId",maxResourceId);
    	mapResult.put("resourceIdList", sb.toString());
    	return mapResult;
     }
	public static List<String> getMissingMOList() {
		return missingMOList;
	}

	public static void setMissingMOList(List<String> missingMOList) {
		EnterpriseUtil.missingMOList = missingMOList;
	}

	/**
	 * ENABLE goes through Boolean.valueOf, so only "true" ignoring case gives true; "1" or a
	 * missing row gives false.
	 */
	public static boolean getManagedServerSyncState(long serverID){
		boolean managedServerSyncState = false;
		try{
			managedServerSyncState = Boolean.valueOf(DBUtil.getSingleDataFromDB("select ENABLE from AM_MAS_SERVER where ID = "+ serverID));			
		}
		catch(Exception e){
			AMLog.debug("EnterpriseUtil :: getManagedServerSyncState : "+e.getMessage());
		}
		return managedServerSyncState;
	}
	
	/**
	 * Uses method "P" and follows redirects.
	 */
	public static HashMap<String, Object> getManagedServerResponseUsingSyncKey(Long allotedGlobalRange, String servlet, HashMap<String, String> param, int timeout) {
		return getManagedServerResponseUsingSyncKey(allotedGlobalRange, servlet, "P", param, timeout);		
	}
	
	public static HashMap<String, Object> getManagedServerResponseUsingSyncKey(Long allotedGlobalRange, String servlet, String method, HashMap<String, String> param, int timeout) {
		return getManagedServerResponseUsingSyncKey(allotedGlobalRange, servlet, method, param, timeout, true);
	}

	/**
	 * As above; followRedirects false gives the managed server's own answer even when it redirects.
	 */
	public static HashMap<String, Object> getManagedServerResponseUsingSyncKey(Long allotedGlobalRange, String servlet, String method, HashMap<String, String> param, int timeout, boolean followRedirects) {
		String host = "", query = "";
		int sslport = 0;
		ResultSet rs = null;
		try {			
			
			// Only a row with SERVERSTATUS=1 supplies host and port; otherwise host stays "" and
			// port 0 for the request below.
			query = "SELECT HOST, SSLPORT FROM AM_MAS_SERVER WHERE SERVERSTATUS=1 AND ALLOTED_GLOBAL_RANGE="+allotedGlobalRange;
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				host = rs.getString("HOST");
				sslport = Integer.parseInt(rs.getString("SSLPORT"));
			}
			
			// The sync key is looked up by the server number derived from its allotted global range
			HashMap<String, String> URLProps = param;
			// Adds eeSyncKey to the caller's map itself; the same encoded key also goes out as a
			// header.
			URLProps.put("eeSyncKey", encodeString(Constants.getSyncKeyMap(String.valueOf((allotedGlobalRange/RANGE)))));
			
			URLDatacollectorUtil urlUtil = new URLDatacollectorUtil();
			urlUtil.setFormSubmissionData(method,URLProps);
			urlUtil.setURLResponseLevel(true);
			urlUtil.enableResponseHeader(true);
			urlUtil.setConnectionTimeout(timeout);
			HashMap<String,String> headerProps = new HashMap<String, String>();
			headerProps.put("eeSyncKey", encodeString(Constants.getSyncKeyMap(String.valueOf((allotedGlobalRange/RANGE)))));
			urlUtil.setHeaders(headerProps);
			urlUtil.setSensitiveParamNames(new String[] {"eeSyncKey"});
			HashMap<String, Object> result = null;
			if(!ProxyUtil.isProxyRequired(host)){
				result = urlUtil.getData(host, sslport,true,null,null,servlet,followRedirects);
			}
			else {
				result = urlUtil.getData(host, sslport,true,null,null,servlet,true,ProxyUtil.getProxyProps(),followRedirects);
			}
			return result;
		}catch (Exception e) {
			AMLog.debug("EnterpriseUtil :: getManagedServerResponseUsingSyncKey() : Exception : "+e.getMessage());
			// null on any exception, so callers must check it before reading responsecode.
			return null;
		}finally{
		    AMConnectionPool.closeResultSet(rs);
		}
	}
	
		/**
		 * Same paging over AM_PARENTCHILDMAPPER RELATIONSHIPID, returning minRelationshipId,
		 * maxRelationshipId and relationshipIdList.
		 */
		public static Map<String, String> GetMinMaxRangeFromPcmTable(String limit){
    	ResultSet rs = null;
     	Map<String, String> mapResult = new LinkedHashMap<String, String>();
      	int count = 0;
     	String minRelationshipId = null;
     	StringBuilder sb = new StringBuilder();
     	try {
     	    String query = "select RELATIONSHIPID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>" + maxRelationshipId + " order by RELATIONSHIPID asc";
     	    query =DBQueryUtil.getTopNValues(query,limit);
     	    rs = AMConnectionPool.executeQueryStmt(query);
     	    while(rs.next()) { 
     		String resId = String.valueOf(rs.getLong("RELATIONSHIPID"));
     		if(count == 0){
     	   	    minRelationshipId = resId;
     	   	    sb.append(resId);
     		}else{
     		    sb.append(",").append(resId);				  
     		}
     		maxRelationshipId = resId;
     	   	count++;
     	    }
    	}catch(Exception ex) {
    	    ex.printStackTrace();
     	}finally{
     	    AMConnectionPool.closeResultSet(rs);
     	}
     	mapResult.put("minRelationshipId", minRelationshipId);
     	mapResult.put("maxRelationshipId", maxRelationshipId);
    	mapResult.put("relationshipIdList",sb.toString());
    	return mapResult;
     }


		public static List<String> getMissingPCMList() {
			return missingPCMList;
		}

		public static void setMissingPCMList(List<String> missingPCMList) {
			EnterpriseUtil.missingPCMList = missingPCMList;
		}
		public static List<String> getMissedDowntimeDataList() {
			return missedDowntimeDataList;
		}
		public static void setMissedDowntimeDataList(List<String> missedDowntimeDataList) {
			EnterpriseUtil.missedDowntimeDataList = missedDowntimeDataList;
		}

		/**
		 * Lists every .class file under classes/com and WEB-INF/classes of webnms.rootdir with its
		 * SHA-256 and last-modified date. On an admin server each checksum is also written into
		 * map. On a managed server with a map, each file is compared with it and marked red with
		 * Yes when the checksums differ. The columns are joined with "<br>", and any exception
		 * returns null.
		 */
		public static JSONObject getPatches(JsonObject map) {
			try {

				StringBuilder patchesList = new StringBuilder();
				StringBuilder fileChecksumList = new StringBuilder();
				StringBuilder diffFromAdmin = new StringBuilder();
				StringBuilder lastModifiedList = new StringBuilder();
				
				String fs = File.separator;

				String apmHome = System.getProperty("webnms.rootdir") + fs;
				ArrayList<String> list = new ArrayList<>();
				list.add(apmHome + "classes" + fs + "com");
				list.add(apmHome + "WEB-INF" + fs + "classes");

				JSONObject obj = new JSONObject();

				for (String path : list) {
					List<String> filesList = getFilesList(path);
					for (String directory : filesList) {

						File file = new File(directory);

						// java.sql.Date.toString gives the yyyy-mm-dd form.
						String lastModified = new java.sql.Date(file.lastModified()).toString();

						// Each backslash becomes four; paths that use '/' are unchanged.
						directory = directory.replace("\\", "\\\\\\\\");

						// Keeps the path from the first "working" on, e.g.
						// ".../working/classes/com/a/B.class" gives
						// "working/classes/com/a/B.class". A path without "working" throws, which
						// makes the whole method return null.
						String apmPatch = directory.substring(directory.indexOf("working"));

						String checkSum = fileChecksum(new File(directory));

						// Separators are dropped for the key, so the example becomes
						// "workingclassescomaB.class" on both servers.
						String tempPath = apmPatch.replace("\\", "").replace("/", "");

						if (isAdminServer()) {
							// map must be non-null on an admin server.
							map.addProperty(tempPath, checkSum);
						} else if (isManagedServer() && map != null) {
							if (map.get(tempPath) != null && !map.get(tempPath).getAsString().equals(checkSum)) {
								apmPatch = "<a style=\\'color:red\\'>" + apmPatch + "<a>";
								diffFromAdmin.append("Yes<br>");
							} else {
								diffFromAdmin.append("No<br>");
							}
						}

						fileChecksumList.append(checkSum + "<br>");

						patchesList.append(apmPatch + "<br>");

						lastModifiedList.append(lastModified + "<br>");
					}

				}

				// An empty list reads "No patch file(s)".
				obj.put("Patches", patchesList.length() > 1 ? patchesList.toString() : "No patch file(s)");
				obj.put("Checksum", fileChecksumList.length() > 1 ? fileChecksumList.toString() : "");

				// On an admin server the Variance column is present but empty, because nothing is
				// appended to it there.
				if (isAdminServer() || (isManagedServer() && map != null)) {
					obj.put("Variance", diffFromAdmin);
				}

				obj.put("Modified Date", lastModifiedList.length() > 1 ? lastModifiedList.toString() : "");

				return obj;
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("EnterpriseUtil :: getPatches() : Exception : " + e.getMessage());
				return null;
			}
		}

		/**
		 * Lower-case hex SHA-256 of the file, or "" when it cannot be read.
		 */
		public static String fileChecksum(File filepath){
			InputStream fis =  null;
			String checkSum = "";
			try {
				fis = new FileInputStream(filepath);
				checkSum = DigestUtils.sha256Hex(fis);
			}catch(Exception ex) {
				ex.printStackTrace();
				AMLog.debug("EnterpriseUtil :: fileChecksum() :: file path :: "+filepath+" :: Exception : "+ex.getMessage());
			}finally{
				if(fis != null){
					try {
						fis.close();
					}catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			return checkSum;
		}

		/**
		 * Walks the tree recursively and keeps regular files ending in ".class"; a missing
		 * directory gives an empty list.
		 */
		private static List<String> getFilesList(String directory){
			List<String> list = new ArrayList<>();
			try {
				list = Files.walk(Paths.get(directory))
						.filter(Files::isRegularFile)
						.filter(p -> p.getFileName().toString().endsWith(".class"))
						.map(x -> x.toString())
						.collect(Collectors.toList());
			} catch (Exception e) {
				AMLog.debug("EnterpriseUtil :: getFilesList() : Exception : "+e.getMessage());
			}
			return list;
		}

		/**
		 * Maps ID to range, displayname and state for active servers. A list containing "all"
		 * skips the ID filter. Otherwise each entry is trimmed, parsed as a long and bound into an
		 * IN clause, and a non-numeric entry ends with an empty map.
		 */
		public static HashMap<String, HashMap<String, String>> getMASList(List<String> serverIDs) {
			ResultSet rs = null;
			PreparedStatement ps = null;
			HashMap<String, HashMap<String, String>> managedserverList = new HashMap<String, HashMap<String, String>>();
			try {
					String query = "SELECT DISPLAYNAME AS NAME, ID AS SERVERID, ALLOTED_GLOBAL_RANGE AS RANGE, STATE AS STATE from AM_MAS_SERVER WHERE SERVERSTATUS=1";
					if(!serverIDs.contains("all")) {
						query+=" AND ID"+DBQueryUtil.getInPreparedStmt(serverIDs.size());
						ps = AMConnectionPool.getPreparedStatement(query);
						for(int i=0; i<serverIDs.size(); i++) {
							ps.setLong(i+1, Long.parseLong(serverIDs.get(i).trim()));
						}
						rs = ps.executeQuery();
					}
					else {
						rs = AMConnectionPool.executeQueryStmt(query);
					}
					while(rs.next()){
						HashMap<String, String> list = new HashMap<String, String>();
						list.put("range", rs.getString("RANGE"));
						list.put("displayname", rs.getString("NAME"));
						list.put("state", rs.getString("STATE"));
						managedserverList.put(rs.getString("SERVERID"), list);
					}
			}
			catch (Exception e) {
				AMLog.debug("EnterpriseUtil :: getMASList() : Exception : "+e.getMessage());
			}
			finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
			return managedserverList;
		}

		/**
		 * Builds the configuration comparison table. Local settings come from the two helper
		 * methods as category -> subcategory -> name -> {value, default} and become one row per
		 * setting name, with a column labelled by this server's type. When the request has
		 * SelectedManagedServers[], each selected running server is asked for getConfigList and
		 * adds a column named by its display name, and the rows are written as JSON. Otherwise the
		 * rows, and on an admin server the server list, go into request attributes.
		 */
		public static void getConfigurationsList(HttpServletRequest request, HttpServletResponse response) {
			PrintWriter out = null;
			try
			{
				JsonObject ALLconfigList = new JsonObject();
				JsonObject configList = new JsonObject();
				
				configList.add("am.webclient.admin.globalsettings.link", new JsonObject());
				configList.add("am.webclient.admin.serversettings.link", new JsonObject());
								
				EnterpriseUtil.getGlobalConfigWithDefaultValue(configList.getAsJsonObject("am.webclient.admin.globalsettings.link"));
				EnterpriseUtil.getServerConfigWithDefaultValue(configList.getAsJsonObject("am.webclient.admin.serversettings.link"));
				
				for (Map.Entry<String, JsonElement> key : configList.entrySet())
				{
					JsonObject temp = configList.getAsJsonObject(key.getKey());
					for (Map.Entry<String, JsonElement> key1 : temp.entrySet())
					{
						JsonObject temp1 = temp.getAsJsonObject(key1.getKey());
						for (Map.Entry<String, JsonElement> key2 : temp1.entrySet())
						{
							try
							{
								JsonObject obj = new JsonObject();
								obj.addProperty(FormatUtil.getString("am.webclient.support.ee.configtype"), FormatUtil.getString(key.getKey()));
								obj.addProperty(FormatUtil.getString("am.webclient.support.ee.subconfigtype"), key1.getKey());
								obj.addProperty(FormatUtil.getString("am.webclient.support.ee.configname"), key2.getKey());
								JsonObject valueObj = temp1.getAsJsonObject(key2.getKey());
								obj.addProperty(FormatUtil.getString("am.webclient.support.ee.config.defaultvalue"), valueObj.get("default").toString().replace("\"",""));
								
								String servertype = isAdminServer() ? FormatUtil.getString("am.webclient.support.systeminformation.adminserver") : (isManagedServer() ? FormatUtil.getString("am.webclient.support.systeminformation.managedserver") : FormatUtil.getString("am.webclient.support.systeminformation.standalone")); 
								
								obj.addProperty(servertype, valueObj.get("value").getAsString());

								// Rows are keyed by setting name alone, so the same name in two
								// categories keeps only the later one.
								ALLconfigList.add(key2.getKey(), obj);
							}
							catch (Exception e)
							{
								AMLog.debug("EnterpriseUtil :: getConfigurationsList() : Exception : "+e.getMessage());
							}
						}
					}
				}
				boolean isFirst = true;
				StringBuilder errorMessage = new StringBuilder("");

				if(request.getParameterValues("SelectedManagedServers[]")!=null)
				{
					isFirst = false;
					List<String> list = Arrays.asList(request.getParameterValues("SelectedManagedServers[]"));
					HashMap<String, HashMap<String, String>> managedServerMap = getMASList(list);
					for(String id : managedServerMap.keySet())
					{
						HashMap<String, String> mas = managedServerMap.get(id);
						try
						{
							// Only STATE "1000" servers are asked; the others add an error line
							// naming "displayname_index".
							if("1000".equals(mas.get("state"))) {
								HashMap<String,String> URLProps = new HashMap<String,String>();
								URLProps.put("command", "getConfigList");
								HashMap<String, Object> result = EnterpriseUtil.getManagedServerResponseUsingSyncKey(Long.valueOf(Long.parseLong(mas.get("range"))), "/servlet/mas_servercmd", URLProps, 60*1000);
								int respCode = Integer.parseInt((String)result.get("responsecode"));
								String responsetext = "";
								if(respCode==200)
								{
									responsetext = responsetext +(String)result.get("htmlresponse");
									JsonObject responseObj = new JsonParser().parse(responsetext).getAsJsonObject();
									for (Map.Entry<String, JsonElement> key : responseObj.entrySet())
									{
										JsonObject temp = responseObj.getAsJsonObject(key.getKey());
										for (Map.Entry<String, JsonElement> key1 : temp.entrySet())
										{
											JsonObject temp1 = temp.getAsJsonObject(key1.getKey());
											for (Map.Entry<String, JsonElement> key2 : temp1.entrySet())
											{
												try
												{
													// A name unknown locally has no row, so
													// getAsJsonObject returns null and that setting from
													// the server is skipped through the catch.
													JsonObject obj = ALLconfigList.getAsJsonObject(key2.getKey());
													obj.addProperty(FormatUtil.getString("am.webclient.support.ee.configtype"), FormatUtil.getString(key.getKey()));
													obj.addProperty(FormatUtil.getString("am.webclient.support.ee.subconfigtype"), key1.getKey());
													obj.addProperty(FormatUtil.getString("am.webclient.support.ee.configname"), key2.getKey());
													JsonObject valueObj = temp1.getAsJsonObject(key2.getKey());
													obj.addProperty(mas.get("displayname"), valueObj.get("value").getAsString());
												}
												catch (Exception e)
												{
													AMLog.debug("EnterpriseUtil :: getConfigurationsList() : Exception : "+e.getMessage());
												}
											}
										}
									}
								}
								else
								{
									errorMessage.append(FormatUtil.getString("am.webclient.managedserver.down.general.message")+" "
											+ FormatUtil.getString("1002", new String[]{mas.get("displayname")+"_"+Long.parseLong(mas.get("range"))/EnterpriseUtil.RANGE}) + "<br>");
								}
							}
							else {
								errorMessage.append(FormatUtil.getString("am.webclient.managedserver.down.general.message")+" "+ FormatUtil.getString("1002",
										new String[]{mas.get("displayname")+"_"+Long.parseLong(mas.get("range"))/EnterpriseUtil.RANGE}) + "<br>");
							}
						}
						catch (Exception e)
						{
							AMLog.debug("EnterpriseUtil :: getConfigurationsList() : Exception : "+e.getMessage());
						}
					}
				}
				JsonArray array = new JsonArray();
				for (Map.Entry<String, JsonElement> key : ALLconfigList.entrySet())
				{
					array.add(key.getValue());
				}

				// isFirst stays true when the request named no servers.
				if(isFirst)
				{
					if(EnterpriseUtil.isAdminServer())
					{
						HashMap<String, HashMap<String, String>> managedServerMap = getMASList(Arrays.asList("all"));
						HashMap<String, String> managedserverList = new HashMap<String, String>();
						HashMap<String,String> temp = null;
						for(String id : managedServerMap.keySet())
						{
							temp = managedServerMap.get(id);
							// Entries become "displayname_index", e.g. range 30000000 gives
							// "name_3".
							managedserverList.put(id, temp.get("displayname")+"_"+Long.parseLong(temp.get("range"))/EnterpriseUtil.RANGE);
							temp.clear();
						}
						JSONObject list = new JSONObject(managedserverList);
						request.setAttribute("masList", list);
					}
					JsonObject list = new JsonObject();
					list.add("data", array);
					request.setAttribute("configs", list);
				}
				else
				{
					response.setContentType("text/json");
					response.setCharacterEncoding("UTF-8");
					out= response.getWriter();
					JsonObject managedserverList = new JsonObject();
					managedserverList.add("data", array);
					managedserverList.addProperty("ErrorMessage", errorMessage.toString());
					out.println(managedserverList);
					out.flush();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("EnterpriseUtil :: getConfigurationsList() : Exception : "+e.getMessage());
			}
			finally{
				if(out!=null){
					out.close();
				}
			}
		}
    
	/**
	 * Adds the global config settings, with their current and default values, to the given object.
	 * 
	 * @param config JsonObject
	 */
	public static void getGlobalConfigWithDefaultValue(JsonObject config){

		//configKey,messageKey,defaultValue,serverTypes[ALL/AAM/PROF/MAS-PROF/AAM-PROF/AAM-MAS(All but not prof)]
		JsonArray list = new JsonArray();
		list.add(getConfigObj("intropage", "am.webclient.global.intro.text", "true", "ALL"));
		list.add(getConfigObj("loginSlider", "am.webclient.global.loginslider.text", "true", "ALL"));
		list.add(getConfigObj("loginFeatures", "am.webclient.global.loginfeatures.text", "true", "ALL"));
		list.add(getConfigObj("showRememberMe", "am.webclient.global.showrememberme.text", "true", "ALL"));
		list.add(getConfigObj("doNotGoToLogoutPage", "am.webclient.global.nologoutpagetoexternalwebsite.text", "false", "ALL"));
		list.add(getConfigObj("masReportSyncWithadmin", "am.webclient.global.syncReportDataWithadmin.text", "true", "AAM"));
		list.add(getConfigObj("enableMasDownMailNotification", "am.webclient.global.enableMasDownMailNotification.text", "true", "AAM"));
		list.add(getConfigObj("fault.advanceduser", "am.webclient.global.advancedalert.text", "false", "MAS-PROF"));
		list.add(getConfigObj("managedServerDownAlertPollCount", FormatUtil.getString("am.webclient.sendmonerror.checkfor.text", new String[] {""}) + "" + FormatUtil.getString("am.webclient.sendmanagedserverdownerror.pollcount"), "1", "AAM"));
		list.add(getConfigObj("AddHostToHA", "am.webclient.global.addhost.text", "true", "ALL"));
		list.add(getConfigObj("DiscoverHostAlso", "am.webclient.global.discoverhost.text", "true", "MAS-PROF"));
		list.add(getConfigObj("auto_restart", "am.webclient.global.restart.text", "false", "ALL"));
		list.add(getConfigObj("presales_emails", "am.product.enable.presales.txt", "true", "ALL"));
		list.add(getConfigObj("SalesForceChatEnabled", "am.webclient.adminserver.enable.salesforce.text", "true", "ALL"));
		list.add(getConfigObj("ShowProductAssistMessages", "am.webclient.global.productassist.text", "true", "ALL"));
		list.add(getConfigObj("enableRediscoveryOnStartup", "am.webclient.global.enableRediscovery.text", "false", "MAS-PROF"));
		list.add(getConfigObj("enablePowershellForADDMDiscovery", "am.webclient.global.enablePowershellForDiscovery.text", "true", "MAS-PROF"));
		list.add(getConfigObj("enableDiscoveryOfUnknownDevices", "am.discovery.debug.globalUnknownDiscoveryKey", "false", "MAS-PROF"));
		list.add(getConfigObj("enableADDMDependencyView", "am.dependency.globalSetting", "true", "ALL"));
		list.add(getConfigObj("showServerInApplicationDependencyMapping", "am.webclient.global.showserver.appdependency.mapping.text", "true", "ALL"));
		list.add(getConfigObj("easyUpgrade", "am.webclient.adminserver.easyupgrade.text", "false", "ALL"));
        list.add(getConfigObj("selfMonitoring", "am.webclient.global.self.monitoring.text", "false", "ALL"));
        list.add(getConfigObj("AdvancedAnalyticsEnabled", "am.aplus.setup.enable", "true", "ALL"));
        list.add(getConfigObj("windowsEventAlertContent", "am.webclient.global.windows.event.alert.type", "false", "ALL"));
        String enableWeakAlg = FormatUtil.getString("am.enableWeakAlgo");
        // The label is the message up to its first '<', so the message must contain one; this line
        // is outside the try below, and a failure reaches the caller.
        list.add(getConfigObj("enableWeakAlgo", enableWeakAlg.substring(0, enableWeakAlg.indexOf("<")), "false", "ALL"));
        list.add(getConfigObj("am.webclient.displaynamelength", "webclient.globalsettings.displaylength", "0", "ALL"));
        list.add(getConfigObj("am.email.content.size", "am.email.content.size", "10", "ALL"));
        list.add(getConfigObj("usagestatistics", "am.webclient.global.usagestatistics.text", "true", "AAM-PROF"));
        list.add(getConfigObj("cloudUsageStatistics", "am.webclient.setting.globalconfig.text", "true", "AAM-PROF"));
        list.add(getConfigObj("rumUsageStatistics", "am.webclient.setting.globalconfig.text.rum", "true", "AAM-PROF"));
        list.add(getConfigObj("eumUsageStatistics", "am.webclient.setting.globalconfig.text.eum", "true", "AAM-PROF"));
		
		JsonObject conf = new JsonObject();
		
		try {
			for(JsonElement obj : list){
				JsonObject configObj = obj.getAsJsonObject();
				String value = DBUtil.getGlobalConfigValue(configObj.get("configKey").getAsString());
				
				String serverType = configObj.get("serverTypes").getAsString();
		        // Below, "-" replaces the value when the setting does not apply: the Windows-only
		        // setting on other systems, or serverTypes other than ALL that lack the current
		        // server's token (AAM, MAS or PROF). With isAdminServer true and isProfEdition
		        // false, "MAS-PROF" shows "-".
		        boolean iswindows = System.getProperty("os.name").toLowerCase().contains("windows");
		        //Show or Hide settings based on the product edition and server type
		        if((!iswindows && "windowsEventAlertContent".equalsIgnoreCase(configObj.get("configKey").getAsString())) || (!"ALL".equals(serverType) && (isAdminServer() && serverType.indexOf("AAM") == -1 || isManagedServer() && serverType.indexOf("MAS") == -1 || isProfEdition() && serverType.indexOf("PROF") == -1))){
		        	value = "-";
		        }
		        // Decides whether the row appears at all: in the prof edition only ALL or types
		        // containing PROF are kept, and on admin or managed servers a type of exactly PROF
		        // is left out. With isProfEdition true, "AAM" is dropped entirely.
		        if("ALL".equals(serverType) || (!isProfEdition() || serverType.indexOf("PROF") != -1)){
		        	if(!"ALL".equals(serverType) && isProfEdition() && serverType.indexOf("PROF") == -1 || (isAdminServer() || isManagedServer()) && "PROF".equals(serverType)){
						continue;
					}
		        	// An empty stored value falls back to the default; the label is the localized
		        	// text of textKey.
		        	conf.add(FormatUtil.getString(configObj.get("textKey").getAsString(), new String[] {""}),getSettingsObj(!"".equals(value)? value : configObj.get("defaultValue").getAsString(), configObj.get("defaultValue").getAsString()));
		        }
			}
			//Add special cases other than main list
			//the label is the message text up to the first '<'
			String disablehttp = FormatUtil.getString("am.disablehttp.enable");
			Properties amServer = AMCacheHandler.getAMServerProperties();
			String value = amServer.getProperty("am.enablehttp.port");
			conf.add(disablehttp.substring(0,disablehttp.indexOf("<")), getSettingsObj(value,"true"));
    		
			String enableTlsv1 = FormatUtil.getString("am.sslprotocol.enabletlsv1");
			value = amServer.getProperty("am.sslprotocols.enabletlsv1");
			conf.add(enableTlsv1.substring(0,enableTlsv1.indexOf("<")), getSettingsObj(value,"true"));
			
			// All global settings sit under the subcategory key " ".
			config.add(" ", conf);
		} catch (Exception e) {
			AMLog.debug("EnterpriseUtil :: getGlobalConfigWithDefaultValue() : Exception : "+e.getMessage());
		}
	}
	
    
	/**
	 * Adds the server config settings, with their current and default values, to the given object.
	 * 
	 * @param config JsonObject
	 */
	public static void getServerConfigWithDefaultValue(JsonObject config){
		try{
			JsonObject temp = new JsonObject();
			// Each group has its own try, so a failure in one still lets the next be added. The
			// availability and monitor group blocks share the outer try, and a failure there ends
			// the method.
			try{
				// The JVM, DB and thread maps are loaded on first use; their "0" entry holds the
				// values shown.
				if(AMCacheHandler.jvmParamsMap.isEmpty()){
					AMCacheHandler.readJVMparamsFromStartupFile();
				}

				temp.add(FormatUtil.getString("maxPermgenSize"), getSettingsObj(AMCacheHandler.jvmParamsMap.get("0").getOrDefault("maxPermgenSize","-")+"","256"));
				temp.add(FormatUtil.getString("maxHeap"), getSettingsObj(AMCacheHandler.jvmParamsMap.get("0").getOrDefault("maxHeap","-")+"","1024"));

				config.add(FormatUtil.getString("am.webclient.JVMparams.serversetting.text"), temp);
			}
			catch (Exception e) {
				AMLog.debug("EnterpriseUtil :: getServerConfigWithDefaultValue() : Exception : "+e.getMessage());
			}
			//DB Params
			try{
				if(AMCacheHandler.dbparamsMap.isEmpty()){
					AMCacheHandler.getDBParamsProps();
				}
				temp = new JsonObject();
				temp.add(FormatUtil.getString("NON_TRANS_CONNECTIONS"), getSettingsObj(AMCacheHandler.dbparamsMap.get("0").getOrDefault("NON_TRANS_CONNECTIONS","-")+"","10"));
				// SQL Driver type is shown as "-" if current database is not MsSQL
				
				String dbValue = "-";
				// The driver row gets a value only on MSSQL, outside plugin mode and with a
				// non-empty "2" entry; otherwise it shows "-".
				if(DBQueryUtil.isMssql() && !PluginUtil.isPlugin() && !AMCacheHandler.dbparamsMap.get("2").isEmpty()){	
					if(Boolean.parseBoolean(AMCacheHandler.dbparamsMap.get("2").getOrDefault("am.db.sqlJdbcDriver","-")+"")){
						dbValue = FormatUtil.getString("am.webclient.mssql.drivertype.microsoftjdbcdriver");
					}else{
						dbValue = FormatUtil.getString("am.webclient.mssql.drivertype.jtdsdriver");
					}
				}

				temp.add(FormatUtil.getString("am.db.sqlJdbcDriver"), getSettingsObj(dbValue,FormatUtil.getString("am.webclient.mssql.drivertype.microsoftjdbcdriver")));

				config.add(FormatUtil.getString("am.webclient.DBParams.serversetting.text"), temp);
			}
			catch (Exception e) {
				AMLog.debug("EnterpriseUtil :: getServerConfigWithDefaultValue() : Exception : "+e.getMessage());
			}
			//threads settings
			try{
				if(AMCacheHandler.threadsMap.isEmpty()){
					AMCacheHandler.readThreadsConfFileProps();
				}
				temp = new JsonObject();
				HashMap<String,String> threadsMap = AMCacheHandler.threadsMap.get("0");
				String propertyName ="";
				propertyName="main";
				temp.add(FormatUtil.getString(propertyName), getSettingsObj(threadsMap.getOrDefault(propertyName,"-")+"","4"));
				propertyName="URLMonitor";
				temp.add(FormatUtil.getString(propertyName), getSettingsObj(threadsMap.getOrDefault(propertyName,"-")+"","5"));
				propertyName="KeyValue_Monitor";
				temp.add(FormatUtil.getString(propertyName), getSettingsObj(threadsMap.getOrDefault(propertyName,"-")+"","10"));
				propertyName="RBM_Monitor";
				temp.add(FormatUtil.getString(propertyName), getSettingsObj(threadsMap.getOrDefault(propertyName,"-")+"","1"));
				propertyName="MQSeries";
				temp.add(FormatUtil.getString(propertyName), getSettingsObj(threadsMap.getOrDefault(propertyName,"-")+"","4"));
				propertyName="DataCollection";
				temp.add(FormatUtil.getString(propertyName), getSettingsObj(threadsMap.getOrDefault(propertyName,"-")+"","12"));
				propertyName="CustomMonitor";
				temp.add(FormatUtil.getString(propertyName), getSettingsObj(threadsMap.getOrDefault(propertyName,"-")+"","4"));
				config.add(FormatUtil.getString("am.webclient.admin.Threadssettings.link"), temp);
			}
			catch (Exception e) {
				AMLog.debug("EnterpriseUtil :: getServerConfigWithDefaultValue() : Exception : "+e.getMessage());
			}
			//availability settings
			LinkedHashMap<String, String> Availability_Settings = new LinkedHashMap<>();
			Availability_Settings.put("am.server.availability.RCA.pingresponse","true");
			Availability_Settings.put("am.enablenativeping", "false");
			Availability_Settings.put("am.porttestenabled", "false");
			Availability_Settings.put("am.portstotest", "80,21");
			Availability_Settings.put("am.porttest.timeout.seconds", "5");
			Availability_Settings.put("am.ping.retries", "1");
			Availability_Settings.put("am.tomcattimeout", "5");
			
			temp = new JsonObject();
			// LinkedHashMap keeps the rows in insertion order.
			for(String key : Availability_Settings.keySet()){
				String dbValue = DBUtil.getServerConfigValue(key);
				temp.add(FormatUtil.getString(key), getSettingsObj(dbValue,Availability_Settings.get(key)));
			}
			config.add(FormatUtil.getString("am.webclient.admin.availabilitysettings.link"), temp);

			
			//monitor group
			temp = new JsonObject();
			// The value is a comma list. If its last entry contains the text tested here, that
			// entry is replaced by a fixed label before the list is shown as "[a, b]".
			String[] configsTemp = DBUtil.getServerConfigValue("am.mg.associate.selected.childtypes").split(",");
				if(configsTemp[configsTemp.length-1].indexOf("Websphere")!= -1) {
				configsTemp[configsTemp.length-1] = "Websphere MQ Queue";
			}
			temp.add(FormatUtil.getString("am.webclient.monitorgroup.listchildtypes"), getSettingsObj(Arrays.toString(configsTemp),"-"));
			config.add(FormatUtil.getString("am.webclient.monitorgroupsettings"), temp);
				
			JsonArray list = new JsonArray();
			//configKey,messageKey,defaultValue,serverTypes[ALL/AAM/PROF/MAS-PROF/AAM-PROF/AAM-MAS(All but not prof)]
			list.add(getConfigObj("am.subgrouplevels.count","","6","ALL"));
			list.add(getConfigObj("am.rawdata.cleanuptime","","5","ALL"));
			list.add(getConfigObj("am.confdata.cleanupinterval","","30","ALL"));
			list.add(getConfigObj("am.apminsight.data.retention","","10","ALL"));
			list.add(getConfigObj("am.report.weekStartDay","","1","ALL"));
			list.add(getConfigObj("am.oomexception.duration","","30","ALL"));
			list.add(getConfigObj("am.oomexception.count","","20","ALL"));
			list.add(getConfigObj("am.server.maximum.thread.schedulerTask","","200","ALL"));
			list.add(getConfigObj("am.mas.polling.max.loadfactor","","5","AAM-MAS"));
			list.add(getConfigObj("am.mas.database.max.loadfactor","","5","AAM-MAS"));
			list.add(getConfigObj("am.triggerheapdump.freememorymb","","20","ALL"));
			list.add(getConfigObj("am.executeaction.size","","400","ALL"));
			list.add(getConfigObj("am.max.monitorcount.mas","","500","AAM-MAS"));
			list.add(getConfigObj("am.html.dirsize","","512","ALL"));
			list.add(getConfigObj("am.restart.proberegenerationkey.timer","","1","AAM"));
			list.add(getConfigObj("am.audit.tables.cleanup.time","","36","ALL"));
			list.add(getConfigObj("am.audit.tables.rowscount","","1000000","ALL"));
			list.add(getConfigObj("am.webclient.query.max.row.length","","1000","ALL"));
			list.add(getConfigObj("am.subgroups.enabled","","true","ALL"));
			list.add(getConfigObj("am.slasubgroups.enabled","","false","ALL"));
			list.add(getConfigObj("am.senddcstoppedmail.enabled","","false","ALL"));
			list.add(getConfigObj("am.cleanup.nonbusinesshours","","false","ALL"));
			list.add(getConfigObj("am.browser.startup","","true","ALL"));
			list.add(getConfigObj("am.upload.enabled","","true","ALL"));
			list.add(getConfigObj("am.adminserver.deletesql","","true","AAM"));
			list.add(getConfigObj("am.datacollection.fixedTimeInterval","","false","ALL"));
			list.add(getConfigObj("am.view.mgtree.widget","","false","ALL"));
			list.add(getConfigObj("am.bv.MGSatus.light","","false","ALL"));
			list.add(getConfigObj("am.querytool.permission.readonlyquery","","false","ALL"));
			list.add(getConfigObj("am.strayentry.cleanup.enabled","","true","ALL"));
			list.add(getConfigObj("am.dbconnection.readonly.enabled","","true","ALL"));
			
			try{
				temp = new JsonObject();
				
				for(JsonElement configObj : list){
					JsonObject obj = configObj.getAsJsonObject();
					String dbValue = DBUtil.getServerConfigValue(obj.get("configKey").getAsString());
					// Stored in bytes and shown in megabytes by integer division, e.g. 536870912
					// gives 512, the default.
					if("am.html.dirsize".equalsIgnoreCase(obj.get("configKey").getAsString())){
						dbValue = (Integer.parseInt(dbValue)/1024/1024) + "";
					}

					// Same show and hide rules as for the global settings.
					String serverType = obj.get("serverTypes").getAsString();
					//Show or Hide settings based on the product edition and server type
					if(!"ALL".equals(serverType) && (isAdminServer() && serverType.indexOf("AAM") == -1 || isManagedServer() && serverType.indexOf("MAS") == -1 || isProfEdition() && serverType.indexOf("PROF") == -1)){
						dbValue = "-";
					}
					if("ALL".equals(serverType) || (!isProfEdition() || serverType.indexOf("PROF") != -1)){
						if(!"ALL".equals(serverType) && isProfEdition() && serverType.indexOf("PROF") == -1 || (isAdminServer() || isManagedServer()) && "PROF".equals(serverType)){
							continue;
						}
							temp.add(FormatUtil.getString(obj.get("configKey").getAsString()).trim(), getSettingsObj(dbValue,obj.get("defaultValue").getAsString()));
					}
				}
				config.add(FormatUtil.getString("am.webclient.admin.generalsettings.link"), temp);
			}
			catch (Exception e) {
				AMLog.debug("EnterpriseUtil :: getServerConfigWithDefaultValue() : Exception : "+e.getMessage());
			}	
		}
		catch(Exception e){
			e.printStackTrace();
			AMLog.debug("EnterpriseUtil :: getServerConfigWithDefaultValue() : Exception : "+e.getMessage());
		}
	}

	/**
	 * A null value becomes JSON null through Gson's addProperty.
	 */
	private static JsonObject getSettingsObj(String value, String defaultValue){
		JsonObject tempObj = new JsonObject();
		tempObj.addProperty("value", value);
		tempObj.addProperty("default",defaultValue);		
		return tempObj;
	}
	
	/**
	 * Field names match what the two config builders read: configKey, textKey, defaultValue and
	 * serverTypes.
	 */
	private static JsonObject getConfigObj(String configKey, String textKey, String defaultValue, String serverType){
		JsonObject temp = new JsonObject();
		temp.addProperty("configKey",configKey);
		temp.addProperty("textKey",textKey);
		temp.addProperty("defaultValue",defaultValue);
		temp.addProperty("serverTypes",serverType);
		return temp;
	}
	
	/**
	 * Groups the user's resource ids by managed server id, which is the resource id divided by RANGE.
	 * Only resource ids >= RANGE are considered.
	 */
	public static Map<Integer, List<Long>> getMASBasedUserResIdsAsMap(int userId) {
		Map<Integer, List<Long>> masUserResSyncMap = new HashMap<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuffer queryforUserResourceIds = new StringBuffer("SELECT (RESOURCEID/");
			queryforUserResourceIds.append(RANGE);
			// E.g. RESOURCEIDs 10000005, 20000003, 20000009 and 42 give {1:[10000005],
			// 2:[20000003,20000009]}; 42 fails RESOURCEID>=RANGE.
			queryforUserResourceIds.append(") as SERVERID,RESOURCEID FROM AM_USERRESOURCESTABLE WHERE USERID=? AND RESOURCEID>=?");
			ps = AMConnectionPool.getPreparedStatement(queryforUserResourceIds.toString());
			ps.setInt(1, userId);
			ps.setLong(2, RANGE);
			rs = ps.executeQuery();
			while (rs.next()) {
				int serverId = rs.getInt("SERVERID");
				Long resId = rs.getLong("RESOURCEID");

				List<Long> resIdList = masUserResSyncMap.get(serverId);
				if (resIdList == null) {
					resIdList = new ArrayList<>();
				}

				resIdList.add(resId);
				masUserResSyncMap.put(serverId, resIdList);
			}
		} catch (Exception e) {
			AMLog.debug("[EnterpriseUtil] :: [getMASBasedUserResIdsAsMap] :: Exception while fetching the User Resource details. Error Message :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return masUserResSyncMap;
	}

	/**
	 * Adds the SYNCKEY column once, with a column type chosen by isPgsql, isMssql or isMysql, and
	 * records am.mas.server.synckey.column.added so later calls skip it. The flag is written even
	 * when none of the three matches. An admin server then creates keys for all managed servers.
	 */
	public static void addColumnsTo_AM_MAS_SERVER() {
		ResultSet res = null;

		if (!DBUtil.hasGlobalConfigValue("am.mas.server.synckey.column.added")) {
			try {

				if (DBQueryUtil.isPgsql()) {
					DBUtil.addColumn("AM_MAS_SERVER", "SYNCKEY", "BYTEA", "", "");
				} else if (DBQueryUtil.isMssql()) {
					DBUtil.addColumn("AM_MAS_SERVER", "SYNCKEY", "VARBINARY", "250", "");

				} else if (DBQueryUtil.isMysql()) {
					DBUtil.addColumn("AM_MAS_SERVER", "SYNCKEY", "blob", "", "");
				}

				DBUtil.insertIntoGlobalConfig("am.mas.server.synckey.column.added", "true");
				AMLog.debug("EnterpriseUtil.addColumnsTo_AM_MAS_SERVER() | Global config keys were inserted into the AM_GLOBALCONFIG table");
				
				if (isAdminServer()) {
					createSyncKeyForAllMas();
				}

			} catch (Exception e) {
				AMLog.debug("EnterpriseUtil.addColumnsTo_AM_MAS_SERVER() | Adding SYNCKEY column in AM_MAS_SERVER table. Exception occured : " + e.getMessage());
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(res);
			}
		}
	}

	/**
	 * Once per database, widens CHECKSUM in SWDetails and AM_HOTFIXDETAILS to VARCHAR(150); the
	 * flag row is inserted only after both changes succeed.
	 */
	public static void alterSWDetailsHotfixTablesColumn() {
		if (!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.hotfix.swdetails.columns.updated")) {
			try {
				AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("SWDetails", "CHECKSUM", "VARCHAR(150)"));
				AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_HOTFIXDETAILS", "CHECKSUM", "VARCHAR(150)"));
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_GLOBALCONFIG VALUES('am.hotfix.swdetails.columns.updated','true')");
			} catch (Exception e) {
				AMLog.debug("EnterpriseUtil :: Changing column size for swdetails and hotfix tables. Exception occured :: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates a key for each distinct allotted range whose am.mas.synckey.created.<index> flag is
	 * not yet true.
	 */
	public static void createSyncKeyForAllMas() {
		ResultSet res = null;
		try {
			String masQuery = "select distinct(ALLOTED_GLOBAL_RANGE) from AM_MAS_SERVER";
			res = AMConnectionPool.executeQueryStmt(masQuery);
			while (res.next()) {
				String range = res.getString("ALLOTED_GLOBAL_RANGE");
				int serverId = getManagedServerIndex(Integer.parseInt(range));
				if (!DBUtil.getGlobalConfigValueasBoolean("am.mas.synckey.created." + serverId)) {
					createSyncKeyForMas(range);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(res);
		}

	}

	public static void createSyncKeyForMas(String range) {
		createSyncKeyForMas(range, null);
	}

	/**
	 * This method is used to create sync key for MAS in admin server
	 *
	 * @param range
	 */
	public static void createSyncKeyForMas(String range, String syncKey) {
		ResultSet rs = null;
		PreparedStatement psQuery = null;
		if (isAdminServer()) {
			try {
				int serverId = getManagedServerIndex(Integer.parseInt(range));
				// A new random 32-character alphanumeric key unless syncKey is given. A given key
				// also sets am.mas.synckey.inserted.<index>, the flag pushAuthKeyToProb sets after
				// a push.
				String keyString = AMSecurityUtil.getAlphaNumericValue(32);
				if (syncKey != null) {
					keyString = syncKey;
					DBUtil.insertOrUpdateGlobalConfigValue("am.mas.synckey.inserted." + serverId, "true");
				}
				// The key is encoded in SQL through DBQueryUtil.encode and the row is matched by
				// allotted range, e.g. "30000000".
				psQuery = AMConnectionPool.getPreparedStatement("update AM_MAS_SERVER set SYNCKEY=" + DBQueryUtil.encode("?") + " where ALLOTED_GLOBAL_RANGE=?");
				psQuery.setString(1, keyString);
				psQuery.setLong(2, Long.parseLong(range));
				psQuery.executeUpdate();
				// The cache entry is keyed by index text, e.g. "3", the form
				// sendAsynchRequestToProbe and authenticateKey look up.
				Constants.setSyncKeyMap(serverId + "", keyString);
				DBUtil.insertOrUpdateGlobalConfigValue("am.mas.synckey.created." + serverId, "true");
				AMLog.debug("EnterpriseUtil : createSyncKeyForMas : Sync key created for managed server " + range + " in admin : " + (keyString != null ? "****" : "[" + keyString + "]"));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(psQuery);
			}
		}
	}

	public static String populateSyncKeyCache() {
		return populateSyncKeyCache(null);
	}

	/**
	 * This is to generate the synckey cache in admin server
	 */
	public static String populateSyncKeyCache(String serverId) {
		String result = null;
		if (isAdminServer()) {
			ResultSet res = null;
			String masQuery = "select distinct(ALLOTED_GLOBAL_RANGE)," + DBQueryUtil.decodeToString("SYNCKEY") + " AS SYNCKEY from AM_MAS_SERVER where SERVERTYPE='PY'";
			// With serverId, only the row with range serverId * RANGE is read, e.g. "3" gives
			// 30000000; only SERVERTYPE 'PY' rows are used either way.
			if (serverId != null) {
				long range = Long.parseLong(serverId) * RANGE;
				masQuery = "select distinct(ALLOTED_GLOBAL_RANGE)," + DBQueryUtil.decodeToString("SYNCKEY") + " AS SYNCKEY from AM_MAS_SERVER where SERVERTYPE='PY' AND ALLOTED_GLOBAL_RANGE=" + range;
			}
			try {
				res = AMConnectionPool.executeQueryStmt(masQuery);
				while (res.next()) {
					int allocatedRange = res.getInt("ALLOTED_GLOBAL_RANGE");
					String synckey = res.getString("SYNCKEY");
					// Existing entries are overwritten, not cleared, so keys of servers no longer
					// in the table stay in the map.
					Constants.setSyncKeyMap(getManagedServerIndex(allocatedRange) + "", synckey);
				}
				AMLog.debug("EnterpriseUtil : synckeyMap populated successfully and its size is: " + Constants.getSyncKeyMap().size());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(res);
			}
		}

		return result;
	}

	/**
	 * Used to validate the password of the systemadmin_enterprise user
	 */
	public static boolean validateSysAdminEnterprise(String plainTextPassword) {
		boolean isValidated = false;
		try {
			isValidated = UserCreationUtil.authenticateUserPassword("systemadmin_enterprise", plainTextPassword);
		} catch (Exception ex) {
			AMLog.debug("EnterpriseUtil :: validateSysAdminEnterprise() :: Exception occurred while validating systemadmin_enterprise user Password. Error: " + ex.getMessage());
			ex.printStackTrace();
		}
		return isValidated;
	}

	/**
	 * Wraps the parameterised query as JSON and queues it through the one-argument overload,
	 * returning the JSON text. The text starts with '{', so the AM_PARENTCHILDMAPPER prefix check
	 * there never skips it, and it is written only on a managed server.
	 */
	public static String addUpdateQueryToFile(String queryWithParam, String[] value, String[] dataType) {
		String result = null;
		try {
			result = (EnterpriseUtil.FormatQueryToJson(queryWithParam, value, dataType));
			EnterpriseUtil.addUpdateQueryToFile(result);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * JSON with queryParam, values as an array and dataType as Arrays.toString text, e.g.
	 * "[String, long]".
	 */
	public static String FormatQueryToJson(String queryWithParam, String[] values, String[] dataType) throws UnsupportedEncodingException {
		JSONObject json = new JSONObject();
		try {
			json.put("queryParam", queryWithParam);
			json.put("values", new JSONArray(values));
			json.put("dataType", Arrays.toString(dataType));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static void executeQueryUsingPreparedStatement(String line) {
		formQueryFromJSONStringToQueryOrExecuteQuery(line, true);
	}

	/**
	 * Turns a queued JSON line back into SQL. With isQueryNeedToExecute it binds each value by its
	 * type (long, int, boolean, short, anything else as string) to a PreparedStatement and runs
	 * it. Otherwise it replaces each '?' in order with the value, numbers bare and booleans and
	 * strings quoted with doubled quotes. E.g. "update T set A=? where B=?" with ["O'Neil","5"]
	 * and [String, long] gives "update T set A='O''Neil' where B=5;". On error it returns the text
	 * built so far, without ';'.
	 */
	public static String formQueryFromJSONStringToQueryOrExecuteQuery(String line, boolean isQueryNeedToExecute) {
		String QueryWithParam = "";
		JSONParser parser = new JSONParser();
		PreparedStatement ps = null;
		try {
			// The trailing ';' added by addUpdateQueryToFile is removed before parsing.
			if (line.endsWith(";")) {
				line = line.substring(0, line.length() - 1);
			}
			org.json.simple.JSONObject json = (org.json.simple.JSONObject) parser.parse(line);

			QueryWithParam = "" + json.get("queryParam");
			String queryValueTemp1 = "" + json.get("values");
			String queryDataTypeTemp = "" + json.get("dataType");
			JSONArray queryValues = new JSONArray(queryValueTemp1);
			// Cuts the brackets and splits on commas: "[String, long]" gives "String" and " long",
			// which is trimmed below.
			String[] queryDataType = queryDataTypeTemp.substring(1, queryDataTypeTemp.length() - 1).split(",");
			if (isQueryNeedToExecute) {
				ps = AMConnectionPool.getConnection().prepareStatement(QueryWithParam);
			}
			int index = 1;
			for (int i = 0; i < queryValues.length(); i++) {
				String type = queryDataType[i].toLowerCase().trim();
				String value = queryValues.getString(i).trim();
				switch (type) {
					case "long":
						if (isQueryNeedToExecute) {
							ps.setLong(index++, Long.valueOf(value));
						} else {
							// quoteReplacement keeps '$' and '\' in values literal.
							QueryWithParam = QueryWithParam.replaceFirst("\\?", Matcher.quoteReplacement(value));
						}
						break;
					case "int":
						if (isQueryNeedToExecute) {
							ps.setInt(index++, Integer.valueOf(value));
						} else {
							QueryWithParam = QueryWithParam.replaceFirst("\\?", Matcher.quoteReplacement(value));
						}
						break;
					case "boolean":
						if (isQueryNeedToExecute) {
							ps.setBoolean(index++, Boolean.valueOf(value));
						} else {
							QueryWithParam = QueryWithParam.replaceFirst("\\?", Matcher.quoteReplacement("'" + modStringForSingleQuote(value) + "'"));
						}
						break;
					case "short":
						if (isQueryNeedToExecute) {
							ps.setShort(index++, Short.valueOf(value));
						} else {
							QueryWithParam = QueryWithParam.replaceFirst("\\?", Matcher.quoteReplacement(value));
						}
						break;
					default:
						if (isQueryNeedToExecute) {
							ps.setString(index++, value);
						} else {
							QueryWithParam = QueryWithParam.replaceFirst("\\?", Matcher.quoteReplacement("'" + modStringForSingleQuote(value) + "'"));
						}
						break;
				}

			}
			if (isQueryNeedToExecute) {
				ps.executeUpdate();
			}
			// The ';' is restored so the result matches the queued format.
			QueryWithParam = QueryWithParam + ";";
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logSyncDebugExt("AAMSynchRP.postRequest(): Exception while processing formQueryFromJSONStringToQueryOrExecuteQuery: line :" + line + " isQueryNeedToExecute :" + isQueryNeedToExecute + " Exception " + e.getMessage());
		} finally {
			if (isQueryNeedToExecute) {
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
		return QueryWithParam;
	}

	/**
	 * Loaded from ADMIN_LAST_UPDATE_TIME on first use. An empty or unreadable value keeps -1, so
	 * the next call reads the database again.
	 */
	public static long getLastUpdateTimeOfAdminServer() {
		try {
			if (lastUpdateTimeOfAdminServer == -1) {
				String valueFromDB = DBUtil.getGlobalConfigValue("ADMIN_LAST_UPDATE_TIME");
				lastUpdateTimeOfAdminServer = !"".equals(valueFromDB) ? Long.parseLong(valueFromDB) : -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastUpdateTimeOfAdminServer;
	}

	/**
	 * Persists the current time in milliseconds, then caches it; the cache changes only if the
	 * write succeeded.
	 */
	public static void setlastUpdateTimeOfAdminServer() {
		try {
			long lastUpdateTime = new Date().getTime();
			DBUtil.insertOrUpdateGlobalConfigValue("ADMIN_LAST_UPDATE_TIME", String.valueOf(lastUpdateTime));
			lastUpdateTimeOfAdminServer = lastUpdateTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The method is used to give the status message
	 */
	public static String getAdminHealthStatusMessage() {
		// While the field still holds its initial empty literal, the message is read from
		// ADMIN_HEALTH_STATUS_MESSAGE.
		if (adminHealthStatusMessage == "") {
			adminHealthStatusMessage = DBUtil.getGlobalConfigValue("ADMIN_HEALTH_STATUS_MESSAGE");
		}
		return adminHealthStatusMessage;
	}

	/**
	 * Persisted first, then cached, so a failed write leaves the cached message unchanged.
	 */
	public static void setAdminHealthStatusMessage(String adminHealthStatus) {
		try {
			DBUtil.insertOrUpdateGlobalConfigValue("ADMIN_HEALTH_STATUS_MESSAGE", adminHealthStatus);
			adminHealthStatusMessage = adminHealthStatus;
			AMLog.logSyncDebugExt("setAdminHealthStatusMessage " + adminHealthStatusMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mails the admin about lost contact with the admin server, but only when a mail server is
	 * configured and a sender address is known; missing addresses are first filled from global
	 * config. Status 3 uses the first-trouble-day text and 5 the trouble text. Any other value
	 * uses the final text with 7 days and critical wording. Each body is wrapped by
	 * constructMailMessage.
	 */
	public static void sendMail(String managedServerHostName, long lastUpdateTime, int statusOfProbe, int lostDays, int pendingDays, String formattedDate) {
		AMLog.logSyncDebugExt("AdminServerHealthChecker Sending mail for " + managedServerHostName + " constants.EMAIL_ADDRESS " + Constants.EMAIL_ADDRESS + " Constants.ADMIN_EMAIL_ADDRESS " + Constants.ADMIN_EMAIL_ADDRESS);
		try {
			if (!SecurityUtil.isValid(Constants.EMAIL_ADDRESS)) {
				Constants.EMAIL_ADDRESS = DBUtil.getGlobalConfigValue("GlobalEMailAddress");
			}
			if (!SecurityUtil.isValid(Constants.ADMIN_EMAIL_ADDRESS)) {
                Constants.initAdminEmailID(); 
			}
			if (!"".equals(Constants.EMAIL_ADDRESS) && DBUtil.getGlobalConfigValueasBoolean("mailserverconfigured")) {
				String toMail = Constants.ADMIN_EMAIL_ADDRESS;
				String contactPerson = Constants.ADMIN_EMAIL_ADDRESS;

				// Without a valid admin address, the sender address also becomes the recipient.
				if (!SecurityUtil.isValid(toMail)) {
					AMLog.logSyncDebugExt("AdminServerHealthChecker sendMail : admin email id is empty hence setting the mail server mail id as  toMail");
					toMail = Constants.EMAIL_ADDRESS;
					contactPerson = Constants.EMAIL_ADDRESS;
				}
				String fromMail = Constants.EMAIL_ADDRESS;
				String mailSubject;
				String mailMessage;
				String noOfDays;
				String contactusTxt;
				switch (statusOfProbe) {
					case 3:
						mailSubject = FormatUtil.getString("am.communicationlost.mail.subject.firstday", new String[]{managedServerHostName});
						noOfDays = String.valueOf(pendingDays);
						mailMessage = FormatUtil.getString("am.communicationlost.mail.message.first.trouble.day", new String[]{formattedDate, String.valueOf(pendingDays)});
						contactusTxt = FormatUtil.getString("am.communicationlost.mail.subject.alert.attention", new String[]{noOfDays});
						mailMessage = constructMailMessage(3, contactusTxt, mailMessage, managedServerHostName, lostDays);
						break;
					case 5:
						mailSubject = FormatUtil.getString("am.communicationlost.mail.subject.firstday", new String[]{managedServerHostName});
						mailMessage = FormatUtil.getString("am.communicationlost.mail.message.trouble.twelve.day", new String[]{formattedDate, String.valueOf(pendingDays)});
						noOfDays = String.valueOf(pendingDays);
						contactusTxt = FormatUtil.getString("am.communicationlost.mail.subject.alert.attention", new String[]{noOfDays});
						mailMessage = constructMailMessage(5, contactusTxt, mailMessage, managedServerHostName, lostDays);
						break;
					default:
						mailSubject = FormatUtil.getString("am.communicationlost.mail.subject.finalday", new String[]{managedServerHostName});
						noOfDays = String.valueOf(7);
						mailMessage = FormatUtil.getString("am.communicationlost.mail.message.finalday", new String[]{noOfDays});
						contactusTxt = FormatUtil.getString("am.communicationlost.mail.subject.alert.critical");
						mailMessage = constructMailMessage(7, contactusTxt, mailMessage, managedServerHostName, lostDays);
						break;
				}
				SmtpEMailer mailer = null;
				AMLog.logSyncDebugExt("AdminServerHealthChecker sendMail intiated : fromMail " + fromMail + " toMail " + toMail + " mailSubject " + mailSubject);
				mailer = new SmtpEMailer(fromMail, toMail, toMail, mailSubject);
				mailer.sendMessage("", null, true, mailMessage, 0, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes an audit entry and shutdown info naming the number of days, then shuts the server
	 * down; errors are only printed.
	 */
	public static void shutDownServer(long days) {
		try {
			AMLog.logSyncDebugExt("AdminServerHealthChecker | shutDownServer : Shuting Down Applications Manager due to admin server is not reachable for " + days + " days");
			AuditUtil auditUtil = new AuditUtil();
			String auditMessage = "am.communicationlost.audit.shutdown.message";
			String params[] = {String.valueOf(days)};
			auditUtil.addChangestoAudit(250, 0L, auditMessage, params, System.currentTimeMillis());
			AMErrorPage.writeShutdownInfoAction("AdminServerHealthChecker | shutDownServer : Shuting Down Applications Manager due to admin server is not reachable for " + days + " days");
			ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void notifyAlerts(int severity, String mailSubject, String mailMessage) {
		Boolean notificationStatus = false;
		List<String> userRoles = new ArrayList<>();
		InAppNotificationCode notificationCode = null;
		try {
			String title = mailSubject;
			String content = mailMessage;
			String url = EnterpriseUtil.getAdminServerOriginForCAS();
			String imagePath = "/images/console_warning.gif";
			if (severity != 3) {
				imagePath = "/images/console_cricitical.gif";
			}
			userRoles.add(UserCreationUtil.ROLES.ADMIN.name());
			notificationCode = InAppNotificationCode.ADMIN_SERVER_HEALTH_STATUS;
			InAppNotificationDetails centralHealthStatusNotification = new InAppNotificationDetails();
			centralHealthStatusNotification.setTitle(title);
			centralHealthStatusNotification.setContent(content);
			centralHealthStatusNotification.setUrl(url);
			centralHealthStatusNotification.setImagePath(imagePath);
			notificationStatus = InAppNotificationService.notifyAPM(notificationCode, InAppNotificationUtil.InAppNotificationTemplate.BASIC, InAppNotificationUtil.InAppNotificationCategory.GENERAL, centralHealthStatusNotification, userRoles, 0L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The method is used to construct the mail message
	 *
	 * @param severity 3 for a warning, anything else for a critical message
	 * @return the filled-in HTML mail content, or an empty string on failure
	 */
	public static String constructMailMessage(int severity, String mailSubject, String message, String managedServerHostName, int lostDays) {
		String finalContent = "";
		String htmlTpl = null;
		String severityMsg = "Warning";
		try {
			htmlTpl = FormatUtil.getContentsAsString("./conf/centralhealthstatuswarning.html");
			if (severity != 3) {
				severityMsg = "Critical";
				htmlTpl = FormatUtil.getContentsAsString("./conf/centralhealthstatuscritical.html");
			}
			String topheading = FormatUtil.findReplace(htmlTpl, "~topheading~", FormatUtil.getString("am.communicationlost.mail.table.header.healthstatus", new String[]{"<a href=\"" + EnterpriseUtil.getAdminServerOriginForCAS() + "\">" + EnterpriseUtil.getAdminServerHost() + "</a>", String.valueOf(lostDays)}));
			String probeNameHeader = FormatUtil.findReplace(topheading, "~probeNameHeader~", FormatUtil.getString("am.webclient.managedserver.name"));
			String ProbeName = FormatUtil.findReplace(probeNameHeader, "~ProbeName~", EnterpriseUtil.getAMServerProperties().getProperty("am.appmanager.hostname"));
			String probeSubjectHeader = FormatUtil.findReplace(ProbeName, "~probeSubjectHeader~", FormatUtil.getString("am.communicationlost.mail.table.column.alert"));
			String probeSubject = FormatUtil.findReplace(probeSubjectHeader, "~probeSubject~", mailSubject);
			String probeSeverityHeader = FormatUtil.findReplace(probeSubject, "~probeSeverityHeader~", FormatUtil.getString("am.communicationlost.mail.table.column.severity"));
			String probeSeverity = FormatUtil.findReplace(probeSeverityHeader, "~probeSeverity~", severityMsg);
			String probeMessageHeader = FormatUtil.findReplace(probeSeverity, "~probeMessageHeader~", FormatUtil.getString("am.communicationlost.mail.table.column.message"));
			String probeMessage = FormatUtil.findReplace(probeMessageHeader, "~probeMessage~", message);
			String probeMessageTimeHeader = FormatUtil.findReplace(probeMessage, "~probeMessageTimeHeader~", FormatUtil.getString("am.communicationlost.mail.table.column.creationtime"));
			String probeMessageTime = FormatUtil.findReplace(probeMessageTimeHeader, "~probeMessageTime~", new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(new Date()));
			String automatedMessage = FormatUtil.findReplace(probeMessageTime, "~automatedMessage~", FormatUtil.getString("am.communicationlost.mail.automatedmail.message.probe"));
			String probeUrl = FormatUtil.findReplace(automatedMessage, "~probeUrl~", EnterpriseUtil.getApmUrl());
			finalContent = FormatUtil.findReplace(probeUrl, "~productName~", managedServerHostName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return finalContent;
	}

	public static Set<Integer> getManagedServerIDList() {
		return managedServerIDList;
	}

	public static void setManagedServerIDList(Set<Integer> managedServerIDList) {
		EnterpriseUtil.managedServerIDList = managedServerIDList;
	}

	public static boolean isAdminHavingManagedServers() {
		boolean ret = false;
		if (managedServerIDList.size() > 0) {
			ret = true;
		}
		return ret;
	}

    /**
     * Method to cache the Managed Server IDs in HashSet
     */
    public static void cacheManagedServerIDList() {
        ResultSet res = null;
        String masCountQuery = "SELECT ID FROM AM_MAS_SERVER WHERE SERVERTYPE='PY'";
        try {
            res = AMConnectionPool.executeQueryStmt(masCountQuery);
            while (res.next()) {
                managedServerIDList.add(res.getInt("ID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(res);
        }
        AMLog.logSyncDebugExt("cacheManagedServerIDList : "+managedServerIDList.toString());
    }

    /**
    This method will return the list of properties of the active servers in AM_MAS_SERVER
     */
    public static List<Properties> getMASServerDetails() {
        List<Properties> toReturn = new ArrayList<>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT (ALLOTED_GLOBAL_RANGE/10000000) AS SERVERID, SERVERNAME, DISPLAYNAME, HOST, PORT, SSLPORT, STATE, SERVERTYPE FROM AM_MAS_SERVER WHERE SERVERSTATUS=1 ORDER BY SERVERID ASC");
            while (rs.next()) {
                Properties masDetails = new Properties();
                masDetails.setProperty("SERVERID", rs.getString("SERVERID"));
                masDetails.setProperty("SERVERNAME", rs.getString("SERVERNAME"));
                masDetails.setProperty("DISPLAYNAME", rs.getString("DISPLAYNAME"));
                masDetails.setProperty("HOST", rs.getString("HOST"));
                masDetails.setProperty("PORT", rs.getString("PORT"));
                masDetails.setProperty("SSLPORT", rs.getString("SSLPORT"));
                masDetails.setProperty("SERVERTYPE", rs.getString("SERVERTYPE"));
                Long state = rs.getLong("STATE");
                masDetails.setProperty("STATUS", (state==1000)? "Running" : "NotRunning");
                toReturn.add(masDetails);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return toReturn;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return toReturn;
    }


    /**
     * Get the list of ids from AM_ATTRIBUTES table
     */
    public static Map<String, String> GetMinMaxRangeFromAMAttributeTable(String limit) {

        ResultSet rs = null;
        Map mapResult = new LinkedHashMap();
        int count = 0;
        String minAttributeId = null;
        StringBuilder sb = new StringBuilder();

        try {
            String query = "select ATTRIBUTEID from AM_ATTRIBUTES where ATTRIBUTEID>"+maxAMAttributeId+" order by ATTRIBUTEID asc";
            query = DBQueryUtil.getTopNValues(query, limit);
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){

                String resId = String.valueOf(rs.getLong("ATTRIBUTEID"));
                if(count == 0){
                    minAttributeId = resId;
                    sb.append(resId);
                }else{
                    sb.append(",").append(resId);
                }
                maxAMAttributeId = resId;
                count++;
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }

        mapResult.put("minAMAttributeId", minAttributeId);
        mapResult.put("maxAMAttributeId", maxAMAttributeId);
        mapResult.put("attributeIdList", sb.toString());
        return mapResult;
    }

    public static List<String> getMissingAttributeIdList() {
        return  missingAttributeIdList;
    }

    public static void setMissingAttributeIdList(List<String> missingAttributeIdList) {
        EnterpriseUtil.missingAttributeIdList = missingAttributeIdList;
    }

    public static boolean isValueLessThanMillionPresent(String input) {
        return Arrays.stream(input.split(","))
                .mapToInt(Integer::parseInt)
                .anyMatch(value -> value < 10000000); // Check if any value is less than 10,000,000
    }

    public static String removeValuesLessThanThousand(String input) {
        // Process the input string
        String result = Arrays.stream(input.split(","))
                .map(Integer::parseInt)  // Parse each value to Integer
                .filter(value -> value >= 10000000)  // Remove values less than 10,000,000
                .map(String::valueOf)  // Convert back to String
                .collect(Collectors.joining(","));  // Join the values back into a comma-separated string

        return result;
    }

    /**
     * Get the list of ids from AM_ATTRIBUTES_EXT table
     */
    public static Map<String, String> GetMinMaxRangeFromAMAttributeExtTable(String limit)  {

        ResultSet rs = null;
        Map mapResult = new LinkedHashMap<>();
        int count = 0;
        String minAttributeExtId = null;
        StringBuilder sb = new StringBuilder();

        try {
            String query =  "select ATTRIBUTEID from AM_ATTRIBUTES_EXT where ATTRIBUTEID>"+maxAMAttributeExtId+" order by ATTRIBUTEID asc";
            query = DBQueryUtil.getTopNValues(query, limit);
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){

                String resId = String.valueOf(rs.getLong("ATTRIBUTEID"));
                if(count == 0){
                    minAttributeExtId = resId;
                    sb.append(resId);
                }else{
                    sb.append(",").append(resId);
                }
                maxAMAttributeExtId = resId;
                count++;
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }

        mapResult.put("minAMAttributeExtId", minAttributeExtId);
        mapResult.put("maxAMAttributeExtId", maxAMAttributeExtId);
        mapResult.put("attributeExtIdList", sb.toString());
        return mapResult;
    }

    public static List<String> getMissingAttributeExtIdList() {
        return  missingAttributeExtIdList;
    }

    public static void setMissingAttributeExtIdList(List<String> missingAttributeExtIdList) {
        EnterpriseUtil.missingAttributeExtIdList = missingAttributeExtIdList;
    }

    public static int getStaticAttributeSyncInstiatedServerId() {
        return staticAttributeSyncInstiatedServerId;
    }

    public static void setStaticAttributeSyncInstiatedServerId(int staticAttributeSyncInstiatedServerId) {
        EnterpriseUtil.staticAttributeSyncInstiatedServerId = staticAttributeSyncInstiatedServerId;
    }

    public static int getStaticAttributeExtSyncInstiatedServerId() {
        return staticAttributeExtSyncInstiatedServerId;
    }

    public static void setStaticAttributeExtSyncInstiatedServerId(int staticAttributeExtSyncInstiatedServerId) {
        EnterpriseUtil.staticAttributeExtSyncInstiatedServerId = staticAttributeExtSyncInstiatedServerId;
    }

    public static boolean isValidJson(String jsonString) {

        try {
            new JSONArray(jsonString);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean allowOtherManagedServerToCheckStaticEntries(int masId) {
        boolean  returnFlag = false;
        if(masId != -1) {
            Properties prop = getManagedServerProperties(String.valueOf(masId * RANGE), true);
            if(prop == null || !"1000".equals(prop.get("STATE"))){
                returnFlag = true;
            }

        }

        return returnFlag;
    }

    public static void insertMasSyncRecords(AMMasSyncInfo record) {
        AMLog.logSyncDebugExt("AMMasSyncInfo -->"+record.toString());
        PreparedStatement preparedStatement = null;
        String insertSql = "INSERT INTO AM_MAS_SYNC_INFO (SERVERID, SERVERNAME, SYNCTYPE, SYNCSTARTTIME, QUERYPREPROCESSINGTIMESEC, MANAGEDSERVERRESPONSEEXECUTIONTIMESEC, QUERYTOTALEXECUTIONTIMESEC, POSTQUERYTOTALEXECUTIONTIMESEC, RETRYATTEMPTS, SYNCENDTIME, SYNCEXECUTIONTIMESEC, LOADFACTOR, SYNCSTATUS, SYNCSTATUSCODE, SQLFILENAME, SQLFILESIZE, TOTALNOOFQUERYINSQLFILE, SYNCRESULTMESSAGE, COMMENTS, COLLECTIONTIME,QUERYEXITCODE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        try{
            preparedStatement = AMConnectionPool.getPreparedStatement(insertSql);
            preparedStatement.setInt(1, record.getServerId());
            preparedStatement.setString(2, record.getServerName());
            preparedStatement.setString(3, record.getSyncType());
            preparedStatement.setLong(4, record.getSyncStartTime());
            preparedStatement.setLong(5, calculateExecutionTimeSeconds(record.getSyncStartTime(), record.getManagedServerRequestSendTime()));
            preparedStatement.setLong(6, calculateExecutionTimeSeconds(record.getManagedServerRequestSendTime(), record.getManagedServerResponseTime()));
            preparedStatement.setLong(7, calculateExecutionTimeSeconds(record.getQueryExecutionStartTime(), record.getQueryExecutionEndTime()));
            preparedStatement.setLong(8, calculateExecutionTimeSeconds(record.getPostQueryExecutionStartTime(), record.getPostQueryExecutionEndTime()));
            preparedStatement.setInt(9, record.getRetryAttempts());
            preparedStatement.setLong(10, record.getSyncEndTime());
            preparedStatement.setLong(11, calculateExecutionTimeSeconds(record.getSyncStartTime(), record.getSyncEndTime()));
            preparedStatement.setString(12, record.getLoadFactor());
            preparedStatement.setString(13, record.getSyncStatus());
            preparedStatement.setInt(14, record.getSyncStatusCode());
            preparedStatement.setString(15, record.getSqlFileName());
            preparedStatement.setInt(16, record.getSqlFileSize());
            preparedStatement.setInt(17, record.getTotalNoOfQueryInSqlFile());
            preparedStatement.setString(18, record.getSyncResultMessage());
            preparedStatement.setString(19, record.getComments());
            preparedStatement.setLong(20, System.currentTimeMillis());
            preparedStatement.setInt(21,record.getQueryExitCode());
            AMConnectionPool.executeUpdateStmt(preparedStatement);
        }catch(Exception e){
            e.printStackTrace();
            AMLog.debug("EnterpriseUtil :: insertMasSyncRecords() : Exception while inserting the record to AM_MAS_SYNC_INFO table: "+e.getMessage());
        }finally {
            AMConnectionPool.closePreparedStatement(preparedStatement);
        }
    }

    private static long calculateExecutionTimeSeconds(long startTime, long endTime) {
        long returnVal = -1;
        if(endTime != -1 && startTime != -1){
            long milliseconds = endTime - startTime;
            return (milliseconds/1000);
        }
        return returnVal;
    }

    public static String extractTableName(String sql) {
        // Regular expression for the table name after FROM, UPDATE or INTO
        Pattern pattern = Pattern.compile("(?i)(?:from|update|into)\\s+(\\w+)");
        Matcher matcher = pattern.matcher(sql);

        // Use matcher to find a match
        if (matcher.find()) {
            // Extract and return the matched group as the table name
            return matcher.group(1);
        }

        // If no match is found, return an empty string
        return "";
    }

    public static String hashMapToString(Map<String, Integer> hashMap) {
        StringBuilder stringBuilder = new StringBuilder();
        try{
            for (Map.Entry<String, Integer> entry: hashMap.entrySet()) {
                stringBuilder.append(entry.getKey()).append(": ").append(entry.getValue()).append(", ");
            }

            // Remove the trailing comma and space if needed
            if (stringBuilder.length() > 1) {
                stringBuilder.setLength(stringBuilder.length() - 2); // Remove the last two characters (comma and space)
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    public static String extractLoadFactor(String sqlLine){
        String loadFactor = "-1";
        try {
            // Regular expression pattern
            String regex = "LOADFACTOR='([^']+)'";

            // Create a Pattern object
            Pattern pattern = Pattern.compile(regex);

            // Create a Matcher object
            Matcher matcher = pattern.matcher(sqlLine);

            // Check if a match is found
            if (matcher.find()) {
                // Extract the matched group
                loadFactor = matcher.group(1);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return loadFactor;
    }

    public static long getSyncDetailsWithLimit(int timeline, long lastSyncDetailsId, int limit, JsonArray resultJsonArray, String managedServerList){
        long lastTime = -1;
        try{
            if(timeline > 0){
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis()); // create a Calendar object from the current instant
                cal.add(Calendar.DATE, -timeline); // subtract N days from the Calendar
                lastTime = cal.getTimeInMillis(); // get the millisecond value from the Calendar
            }
        }catch(Exception e){
            e.printStackTrace();
            AMLog.debug("EnterpriseUtil :: getSyncDetailsWithLimit() : Exception while getting the lastTime : "+e.getMessage());
        }
        String queryCondition = getQueryConditionToGetSyncDetails(lastTime, lastSyncDetailsId, managedServerList);
        String syncDetailsInfoQuery = "SELECT * FROM AM_MAS_SYNC_INFO ";
        if(queryCondition != null && queryCondition.length() > 0){
            syncDetailsInfoQuery += queryCondition;
        }
        syncDetailsInfoQuery = DBQueryUtil.getTopNValues(syncDetailsInfoQuery, limit);
        AMLog.logSyncDebugExt("Query to Fetch sync details : "+syncDetailsInfoQuery);
        lastSyncDetailsId = fetchSyncDetailsForManagedServer(syncDetailsInfoQuery, resultJsonArray);
        return lastSyncDetailsId;
    }

    private static String getQueryConditionToGetSyncDetails(long lastTime, long lastSychDetailsId, String managedServers){
        AMLog.logSyncDebugExt("getQueryConditionToGetSyncDetails : lasttime:"+lastTime+" lastSychDetailsId : "+lastSychDetailsId+" managedServer Ids : "+managedServers);
        StringBuilder query = new StringBuilder();
        List<String> conditions = new ArrayList<>();
        if (EnterpriseUtil.isAdminServer() && !managedServers.isEmpty()) {
            StringBuilder managedServerQueryCond = new StringBuilder("(");
            String[] managedServerList = managedServers.split(",");
            for (int i = 0; i < managedServerList.length; i++) {
                int masId = Integer.parseInt(managedServerList[i]);
                long startId = masId;
                long endId = masId + 1;
                managedServerQueryCond.append("(SERVERID >= ").append(startId).append(" AND SERVERID < ").append(endId + ") ");
                if (i < managedServerList.length - 1) {
                    managedServerQueryCond.append(" OR ");
                }
            }
            managedServerQueryCond.append(")");
            conditions.add(managedServerQueryCond.toString());
        }
        if (lastSychDetailsId > 0) {
            conditions.add(" ID < "+lastSychDetailsId);
        }
        if(lastTime > 0){
            conditions.add("COLLECTIONTIME >= " + lastTime);
        }
        if (!conditions.isEmpty()) {
            query.append("WHERE ").append(String.join(" AND ", conditions));
        }
        query.append(" ORDER BY COLLECTIONTIME DESC");
        return query.toString();
    }

    /**
     * Utility method will fetch the sync details for the managedServer which is connected to the admin server
     */
    private static long fetchSyncDetailsForManagedServer(String query, JsonArray auditResultJson) {
        ResultSet rs = null;
        long lastSyncDetailsId = 0;
        try {
            rs = AMConnectionPool.executeQueryStmt(query, true);
            while (rs.next()) {
                JsonObject eachLog = new JsonObject();
                try {
                    if(rs.isLast()){
                        lastSyncDetailsId = rs.getLong("ID");
                    }
                    eachLog.addProperty("ID", rs.getLong("ID"));
                    eachLog.addProperty("SERVERID", rs.getInt("SERVERID"));
                    eachLog.addProperty("SERVERNAME", AMSecurityUtil.encodeHTML(rs.getString("SERVERNAME")));
                    eachLog.addProperty("SYNCTYPE", rs.getString("SYNCTYPE"));
                    eachLog.addProperty("SYNCSTARTTIME", FormatUtil.millisecondsToDate(rs.getLong("SYNCSTARTTIME"), "MMM dd, yyyy hh:mm:ss a"));
                    eachLog.addProperty("QUERYPREPROCESSINGTIMESEC", rs.getLong("QUERYPREPROCESSINGTIMESEC"));
                    eachLog.addProperty("MANAGEDSERVERRESPONSEEXECUTIONTIMESEC", rs.getLong("MANAGEDSERVERRESPONSEEXECUTIONTIMESEC"));
                    eachLog.addProperty("QUERYTOTALEXECUTIONTIMESEC", rs.getLong("QUERYTOTALEXECUTIONTIMESEC"));
                    eachLog.addProperty("POSTQUERYTOTALEXECUTIONTIMESEC", rs.getLong("POSTQUERYTOTALEXECUTIONTIMESEC"));
                    eachLog.addProperty("RETRYATTEMPTS", rs.getInt("RETRYATTEMPTS"));
                    eachLog.addProperty("SYNCENDTIME", FormatUtil.millisecondsToDate(rs.getLong("SYNCENDTIME"), "MMM dd, yyyy hh:mm:ss a"));
                    eachLog.addProperty("SYNCEXECUTIONTIMESEC", rs.getLong("SYNCEXECUTIONTIMESEC"));
                    eachLog.addProperty("LOADFACTOR", rs.getString("LOADFACTOR")==null ? "" : rs.getString("LOADFACTOR"));
                    eachLog.addProperty("SYNCSTATUS", rs.getString("SYNCSTATUS"));
                    eachLog.addProperty("SYNCSTATUSCODE", rs.getInt("SYNCSTATUSCODE"));
                    eachLog.addProperty("SQLFILENAME", rs.getString("SQLFILENAME"));
                    eachLog.addProperty("SQLFILESIZE", rs.getInt("SQLFILESIZE"));
                    eachLog.addProperty("TOTALNOOFQUERYINSQLFILE", rs.getLong("TOTALNOOFQUERYINSQLFILE"));
                    String syncResultMessage = rs.getString("SYNCRESULTMESSAGE").replaceAll("\\p{Cntrl}", "");
                    eachLog.addProperty("SYNCRESULTMESSAGE", AMSecurityUtil.encodeHTML(syncResultMessage));
                    eachLog.addProperty("COMMENTS", rs.getString("COMMENTS")==null ? "" : rs.getString("COMMENTS"));
                    eachLog.addProperty("COLLECTIONTIME", FormatUtil.millisecondsToDate(rs.getLong("COLLECTIONTIME"), "MMM dd, yyyy hh:mm:ss a"));
                    eachLog.addProperty("QUERYEXITCODE", rs.getInt("QUERYEXITCODE"));
                    auditResultJson.add(eachLog);
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("EnterpriseUtil :: fetchSyncDetailsForManagedServer() : Exception while iterating the resultset data of AM_MAS_SYNC_INFO table: "+e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("EnterpriseUtil :: fetchSyncDetailsForManagedServer() : Exception while getting the fetching the data from AM_MAS_SYNC_INFO table: "+e.getMessage());
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return lastSyncDetailsId;
    }

	/**
	 * Sends a request of this managed server to its admin server (https://host:port + url), the
	 * sync key as header and form field "eeSyncKey" and the payload form-encoded. The response
	 * code is -1 when the admin server could not be reached.
	 */
	public static com.calvodex.eum.url.httpclient.HTTPResponse performEERequest(EEAPIRequest request) {
		try {
			StringBuilder form = new StringBuilder();
			String key = request.getSyncKey() != null ? encodeString(request.getSyncKey()) : null;
			if (key != null) {
				form.append("eeSyncKey=").append(java.net.URLEncoder.encode(key, "UTF-8"));
			}
			if (request.getServerId() != null) {
				form.append(form.length() > 0 ? "&" : "").append("serverId=").append(java.net.URLEncoder.encode(request.getServerId(), "UTF-8"));
			}
			if (request.getPayload() != null) {
				for (java.util.Map.Entry<String, String> e : request.getPayload().entries()) {
					form.append(form.length() > 0 ? "&" : "").append(java.net.URLEncoder.encode(e.getKey(), "UTF-8"))
						.append('=').append(java.net.URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
			}
			String method = request.getMethod() != null ? request.getMethod().toUpperCase() : "GET";
			boolean body = !"GET".equals(method) && !"DELETE".equals(method);
			String target = "https://" + request.getHost() + ":" + request.getPort() + request.getUrl()
					+ (!body && form.length() > 0 ? (request.getUrl().contains("?") ? "&" : "?") + form : "");
			java.net.http.HttpRequest.Builder builder = java.net.http.HttpRequest.newBuilder(java.net.URI.create(target))
					.timeout(java.time.Duration.ofSeconds(60))
					.method(method, body ? java.net.http.HttpRequest.BodyPublishers.ofString(form.toString()) : java.net.http.HttpRequest.BodyPublishers.noBody());
			if (key != null) {
				builder.header("eeSyncKey", key);
			}
			if (body) {
				builder.header("Content-Type", request.getContentType() != null ? request.getContentType() : "application/x-www-form-urlencoded");
			}
			java.net.http.HttpResponse<String> response = java.net.http.HttpClient.newBuilder().connectTimeout(java.time.Duration.ofSeconds(30)).build()
					.send(builder.build(), java.net.http.HttpResponse.BodyHandlers.ofString());
			return new com.calvodex.eum.url.httpclient.HTTPResponse(response.statusCode(), response.body(), null, null);
		} catch (Exception e) {
			AMLog.debug("EnterpriseUtil :: performEERequest() : " + request.getUrl() + " : " + e.getMessage());
			return new com.calvodex.eum.url.httpclient.HTTPResponse(-1, null, null, e.getMessage());
		}
	}
}
