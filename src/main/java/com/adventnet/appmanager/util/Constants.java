package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.fault.SmtpMailer;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.calvodex.appmanager.amazon.util.AmazonResourcesConstants;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Values and small caches that the whole server shares. Keys and passwords (ENCODEKEY, RY, RPWD,
 * the file key and IV, the module API keys) are not held here as text: the start reads them
 * from the DBPOLL table (StartServer.updateEncodeKey, AMServerFramework) and sets them at run
 * time. The monitor-type lists are read from AM_ManagedResourceType and AM_MONITOR_TYPES once the
 * database is up (callAfterMysqlStartUp); until then they hold SQL lists that match nothing.
 */
public class Constants {

	/** Monitor types that need an add-on licence; getType() gives the TYPE kept in AM_ManagedObject. */
	public enum ADDON_TYPES {
		APMInsight("APM-Insight-Application"),
		SAP("SAP"),
		MaxDB("MaxDB"),
		SAPCCMS("SAP-CCMS"),
		SAPBusinessOne("SAPBusinessOne"),
		SAPASJava("SAPASJava"),
		SAPS4HANA("SAPS4HANA"),
		AS400("AS400/iSeries"),
		AS400DB2("AS400DB2"),
		WebsphereMQ("WebsphereMQ"),
		WebsphereMB("WebsphereMB"),
		IBMAppConnectEnterprise("IBMAppConnectEnterprise"),
		IBMAppConnectEnterpriseServers("IBMAppConnectEnterpriseServers"),
		OfficeSharePointServer("OfficeSharePointServer"),
		OracleEBS("OracleEBS"),
		SiebelEnterpriseServer("SiebelEnterpriseServer"),
		RUM("RUM");

		private final String type;

		ADDON_TYPES(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}

	/**
	 * Keys of the map that getSAMCategoryCount returns besides the per-category counts
	 * (category and category+"_MANAGED").
	 */
	public enum SAM_BUNDLE {
		OPMPLUS_USED_COUNT
	}

	/** The categories of the SAM bundle whose counts PluginUtil reads (infrastructure servers). */
	public enum SAM_BUNDLE_CATEGORIES {
		OPMPLUS_IS
	}

	// ---------------------------------------------------------------- keys set at run time
	public static String ENCODEKEY = null;
	public static String EXTPRODENCODEKEY = null;
	public static String RY = null;
	public static String RPWD = null;
	public static String encodeKEYADMIN = null;
	public static String rpwdADMIN = null;
	private static String fileKey = null;
	private static String fileIV = null;
	private static String syncKey = null;
	private static final ConcurrentHashMap<String, String> syncKeyMap = new ConcurrentHashMap<String, String>();
	private static String insightKey = "";
	private static String eumAPIKey = null;
	private static String rumAPIKey = null;
	private static boolean newCryptKeyGenerated = false;
	/** The server key that AMEncryption holds (base16); null makes it read the key file again. */
	public static String encryption_masterkey = null;

	// ---------------------------------------------------------------- start state
	/** Set once the server reports that it finished starting. */
	public static volatile boolean NMS_INITIALIZED = false;
	public static volatile boolean confMonitorsSetupOver = false;
	public static boolean queries_inserted = false;
	public static boolean isFirstVisit = false;
	public static boolean isIt360 = false;
	public static boolean sqlManager = false;
	public static boolean isAddHostAlsoEnabled = true;
	public static boolean isDBRefreshEnabled = true;
	public static boolean trackQuery = false;
	public static boolean doConcurrentUserResourceUpdate = true;
	public static boolean isWMIEncoding = false;
	public static boolean useMSJdbcDriver = false;
	public static String ipAddress = null;
	public static String logsDirectory = null;
	public static String needTechnicalSupport = null;
	public static String pgsql_collect_dbdetails_interval = null;
	public static String querycount = null;

	/** Seconds; connection and login timeouts are derived from it (x1000 ms, x10 login, x4 waits). */
	public static int socketTimeOut = 15;
	/** OutOfMemoryErrors within oomeDuration minutes after the first one that make the server restart. */
	public static int oomeCount = 20;
	public static int oomeDuration = 30;
	/** Seconds for the requests a managed server sends to its admin server. */
	public static int adminConnSocketTimeOut = 15;

	public static String EMAIL_ADDRESS = null;
	public static String ADMIN_EMAIL_ADDRESS = null;
	private static boolean adminEmailIDInitialized = false;

	// ---------------------------------------------------------------- settings
	public static String snmpVersion = "v1";
	public static String mqdelrow = "true";
	public static String addMaintenanceToAvailablity = "true";
	public static String addUnmanageToAvailablity = "true";
	public static String globalExceptionList = "";
	public static String custom_types = "";
	public static String serviceDeskPlus = "ServiceDeskPlus";
	public static final String SITE24X7_INTEGRATION = "Site24x7_";

	private static String categorytype = "Enterprise";
	private static String userType = null;
	private static String auto_restart = "false";
	private static String senddcstoppedmail = "false";
	private static String mailstatus = "false";
	private static String deleteScriptRow = "true";
	private static String globalTrapVersion = "11";
	private static String globalV1Trap = "disable";
	private static String globalV2Trap = "disable";
	private static String globalV3Trap = "disable";
	private static String telnetLoginPrompt = "login: ";
	private static String telnetPasswordPrompt = "Password: ";
	private static String pnsStatus = "false";
	private static boolean extDeviceConfigured = false;
	private static int extProdPollInt = 5;
	private static boolean mysqlOldVersion = false;
	private static boolean msSQLDbConnectionRestart = false;
	private static boolean opmAddedInAdmin = false;
	private static int scriptMonitorId = -1;
	private static int erpMonitorId = -1;
	private static int momMonitorId = -1;
	private static int currentNativeMonitors = 0;
	private static ArrayList native_ids = new ArrayList();
	public static String apmUrlToSendRequest = null;

	/** Localized names of the WebSphere PMI modules (servletSessionsModule, ...), when set. */
	public static Properties WebsphereUnicodeProps = null;
	public static boolean isWebspherePropsPresent = false;

	// ---------------------------------------------------------------- monitor types (from the database)
	/** SQL list of the monitor types this server handles, e.g. ('Tomcat-server','MYSQL-DB-server'). */
	/**
	 * Whether the admin server analyses the configuration values a managed server synchronizes
	 * for changes (actions on configuration value change); off unless switched on.
	 */
	public static boolean isConfigAttOnValChange = false;

	public static String resourceTypes = "('')";
	public static String[] resourceTypes_array = new String[0];
	private static final String[] EUM_TYPES = { "Ping Monitor", "MAIL-server", "LDAP Server", "DNSMonitor", "RBM" };
	/** SQL list of the end-user (EUM) monitor types. */
	public static String resourceTypesEUM = "('')";
	public static List<String> resourceTypesEUMList = new ArrayList<String>();
	/** SQL list of the server (operating system) types, group SYS. */
	public static String serverTypes = "('')";
	/** The Windows server types. */
	public static List<String> server_windows = new ArrayList<String>();
	/** Server types that run Network Load Balancing (the Windows server editions). */
	public static List<String> nlbServers = new ArrayList<String>();
	/** Virtual machine types (group VIR) that can be managed as hosts. */
	public static List<String> vmTypes = new ArrayList<String>();
	/** Resource groups (AM_ManagedResourceType.RESOURCEGROUP) and their titles, by the same index. */
	public static String[] categoryLink = new String[0];
	public static String[] categoryTitle = new String[0];
	public static LinkedHashMap<String, String> resourceGroupsandDesc = new LinkedHashMap<String, String>();
	public static String excludeIntf = " and AM_ManagedObject.TYPE not in ('Interface')";
	public static String excludeWebpageDefacement = " and AM_ManagedObject.TYPE not in ('WebpageDefacementMonitor')";

	// ---------------------------------------------------------------- shared caches
	public static final Set<String> availabiltyresourceids = Collections.synchronizedSet(new HashSet<String>());
	public static final Map<String, String> userLanguage = new ConcurrentHashMap<String, String>();
	public static Properties externalKeys = new Properties();
	public static Properties AS400Props = new Properties();
	public static List<String> internalEmailId = new ArrayList<String>();
	public static final Set<Integer> vmwareDatastoreESXAttrib = Collections.synchronizedSet(new HashSet<Integer>());
	public static final Set<String> categoryBasedAttributeIDs = Collections.synchronizedSet(new HashSet<String>());
	/** Node state numbers of Network Load Balancing reported by the host scripts, to their names. */
	public static final Map<String, String> nlbStatusCode = new HashMap<String, String>();
	static {
		// Node states of Windows Network Load Balancing (MicrosoftNLB_Node.StatusCode).
		nlbStatusCode.put("1005", "Stopped");
		nlbStatusCode.put("1006", "Converging");
		nlbStatusCode.put("1007", "Converged");
		nlbStatusCode.put("1008", "Converged as default");
		nlbStatusCode.put("1009", "Draining");
		nlbStatusCode.put("1013", "Suspended");
	}
	/**
	 * The hardware data collection components of a server (AM_MONITOR_DISABLECOLLECTION
	 * COMPONENTNAME), before Memorydevice, Voltage and Battery were added to them.
	 */
	public static String[] HARDWARE_ATTRIBUTES = { "Temperature", "Fan", "Cpu", "Disk", "Array", "Chassis", "PowerSupply" };
	private static final Hashtable<String, Object> globalObjects = new Hashtable<String, Object>();
	private static final Set<String> thresholdEntries = Collections.synchronizedSet(new HashSet<String>());
	private static final Set<String> newTypes = Collections.synchronizedSet(new HashSet<String>());
	private static final Set<String> blackListedCommands = Collections.synchronizedSet(new HashSet<String>());
	private static final Hashtable<String, Properties> attributeProps = new Hashtable<String, Properties>();
	private static ConcurrentHashMap<String, Integer> samCategoryCount = null;

	// ---------------------------------------------------------------- cloud child types, in display order (type -> resource key)
	public static final LinkedHashMap<String, String> AMAZON_CATEGORYVIEW_ORDER = new LinkedHashMap<String, String>();
	public static final LinkedHashMap<String, String> OCI_CATEGORYVIEW_ORDER = new LinkedHashMap<String, String>();
	public static final LinkedHashMap<String, String> AZURE_CATEGORYVIEW_ORDER = new LinkedHashMap<String, String>();
	public static final LinkedHashMap<String, String> GCP_CATEGORYVIEW_ORDER = new LinkedHashMap<String, String>();
	public static final LinkedHashMap<String, String> O365_CATEGORYVIEW_ORDER = new LinkedHashMap<String, String>();
	public static final LinkedHashMap<String, String> ALIBABACLOUD_CATEGORYVIEW_ORDER = new LinkedHashMap<String, String>();
	public static final LinkedHashMap<String, String> HUAWEICLOUD_CATEGORYVIEW_ORDER = new LinkedHashMap<String, String>();
	static {
		// Child monitor types of each cloud, in the order its category view shows them, to the
		// text shown (a resource key or the type itself).
		for (String type : AmazonResourcesConstants.AMAZON_SUPPORTEDMONITORTYPES.split(",")) {
			AMAZON_CATEGORYVIEW_ORDER.put(type, type);
		}
		for (String type : new String[] { "OracleCloudCompute", "OracleCloudStorage", "OracleCloudAutonomousDatabase", "OracleCloudLoadBalancer" }) {
			OCI_CATEGORYVIEW_ORDER.put(type, type);
		}
		OCI_CATEGORYVIEW_ORDER.put("OracleCloudApplication", "am.oci.application.display.name");
		OCI_CATEGORYVIEW_ORDER.put("OracleCloudFunction", "am.oci.function.display.name");
		OCI_CATEGORYVIEW_ORDER.put("OracleCloudNATGateway", "am.oci.natgateway.display.name");
		for (String type : new String[] { "GoogleCloudStorage", "GoogleCloudFilestore" }) {
			GCP_CATEGORYVIEW_ORDER.put(type, type);
		}
		for (String type : new String[] { "ExchangeOnline", "SharePointOnline", "MicrosoftTeams", "SkypeForBusinessOnline" }) {
			O365_CATEGORYVIEW_ORDER.put(type, type);
		}
	}
	/**
	 * The regions of AWS accounts of the global and of the China partition (those of
	 * AmazonResourcesConstants, whose initialiser reads the database: Constants is read before the
	 * database pool exists, so it holds its own lists).
	 */
	public static String[] AMAZON_GLOBALREGIONS = {"us-east-1", "us-east-2", "us-west-1", "us-west-2", "ca-central-1", "eu-west-1",
			"eu-west-2", "eu-west-3", "eu-central-1", "eu-north-1", "ap-south-1",
			"ap-northeast-1", "ap-northeast-2", "ap-southeast-1", "ap-southeast-2", "sa-east-1", "ap-east-1", "ap-northeast-3",
			"me-south-1", "af-south-1", "eu-south-1", "ap-southeast-3", "ap-south-2", "eu-central-2", "eu-south-2", "me-central-1",
			"ap-southeast-4", "il-central-1", "ap-southeast-5", "ap-southeast-7", "ca-west-1", "mx-central-1", "ap-east-2", "ap-southeast-6"};
	public static String[] AMAZON_CHINAREGIONS = {"cn-northwest-1", "cn-north-1"};
	/** The Azure services a Microsoft Azure monitor can discover. */
	public static List<String> AZURESUPPORTEDSERVICES = AzureResourcesConstants.AZURE_SUPPORTEDSERVICES;
	static {
		for (String type : AZURESUPPORTEDSERVICES) {
			AZURE_CATEGORYVIEW_ORDER.put(type, type);
		}
	}
	/** The environments of APM Insight instances that scale automatically (AZURE VMs, KUBERNETES pods). */
	public static String[] APMINSIGHT_ENVIRONMENTS = { "AZURE", "KUBERNETES" };
	/** Instance names of APM Insight agents: only the characters that createInstance keeps. */
	public static final Pattern INS_NAME_PATTERN = Pattern.compile("^[a-zA-Z0-9.\\-:@_|\\\\/()+ ]+$");

	// ---------------------------------------------------------------- files
	private static final String WORKING_DIR = System.getProperty("user.dir", ".");
	private static final String HOME_DIR = WORKING_DIR + File.separator + "..";
	public static final String AMSERVER_PROPS_PATH = HOME_DIR + File.separator + "conf" + File.separator + "AMServer.properties";
	public static final String APMINSIGHT_FILE_PATH = WORKING_DIR + File.separator + "conf" + File.separator + "apminsight_metrics.properties";
	public static final String APM_KEYSTORE_PATH = WORKING_DIR + File.separator + "conf" + File.separator + "apm.keystore";
	public static final String APM_BACKUP_KEYSTORE_PATH = WORKING_DIR + File.separator + "conf" + File.separator + "apm_backup.keystore";
	public static final String APM_KEYSTORE_OLD_PATH = WORKING_DIR + File.separator + "conf" + File.separator + "apm_old.keystore";
	public static final String APM_KEYSTORE_PASSWORD_CONFIG_PATH = WORKING_DIR + File.separator + "conf" + File.separator + "apm_keystore.config";
	public static final String APM_TRUSTSTORE_PATH = WORKING_DIR + File.separator + "Cert" + File.separator + "apm_truststore.keystore";
	public static final String APM_TRUSTSTORE_BACKUP_PATH = WORKING_DIR + File.separator + "Cert" + File.separator + "apm_truststore_backup.keystore";
	public static final String APM_TRUSTSTORE_PASSWORD_CONFIG_PATH = WORKING_DIR + File.separator + "Cert" + File.separator + "apm_truststore.config";
	public static final String AUTOMATICDISCOVERY_PROPERTIES_FILEPATH = WORKING_DIR + File.separator + "conf" + File.separator + "AutomaticDiscovery.properties";
	public static final String CALVODEX_KEY_STORE = WORKING_DIR + File.separator + "conf" + File.separator + "calvodex.keystore";
	public static final String UM_INSTANCE_CONF = WORKING_DIR + File.separator + "conf" + File.separator + "um_instance.config";
	public static final String KEYTAB_FOLDER_PATH = WORKING_DIR + File.separator + "conf" + File.separator + "keytab";
	public static final String SCREENSHOT_TEMP_PATH = WORKING_DIR + File.separator + "webclient" + File.separator + "temp" + File.separator + "screenshots" + File.separator;
	public static final String WT_CERTFOLDER = WORKING_DIR + File.separator + "conf" + File.separator + "webtransaction" + File.separator + "certs" + File.separator;
	private static final String DIAGNOSTIC_LOG = "diagnostic.txt";

	// ---------------------------------------------------------------- self-help WMI tool report
	public static final String[] WMI_TOOL_HOST_TABLE_KEYS = new String[0];
	public static final String[] WMI_TOOL_PING_TABLE_KEYS = new String[0];
	public static final String[] WMI_TOOL_PORT_TABLE_KEYS = new String[0];
	public static final String[] WMI_TOOL_METRICS_TABLE_KEYS = new String[0];

	// ================================================================ start
	/**
	 * Runs before the modules start, once the edition (category, user type) is known: reads the
	 * settings that AMServer.properties carries.
	 */
	public static void callFirst() {
		try {
			mqdelrow = AMAutomaticPortChanger.mqdelrow;
			String encoding = System.getProperty("am.wmi.encoding");
			isWMIEncoding = encoding != null && encoding.trim().length() > 0;
			String useDBRefresh = AMAutomaticPortChanger.props.getProperty("am.dbrefresh.enabled");
			if (useDBRefresh != null) {
				isDBRefreshEnabled = !"false".equalsIgnoreCase(useDBRefresh.trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs once the database answers: reads the monitor types, groups, settings and caches that
	 * the rest of the server reads from here.
	 */
	public static void callAfterMysqlStartUp() {
		loadResourceTypes();
		loadResourceGroups();
		loadServerConfigs();
		loadThresholdEntries();
		initAdminEmailID();
	}

	private static void loadServerConfigs() {
		try {
			String value = DBUtil.getServerConfigValue("am.senddcstoppedmail.enabled");
			if (value != null) {
				senddcstoppedmail = value.trim();
			}
			value = DBUtil.getServerConfigValue("am.cli.telnet.loginprompt");
			if (value != null && value.length() > 0) {
				telnetLoginPrompt = value;
			}
			value = DBUtil.getServerConfigValue("am.cli.telnet.passwordprompt");
			if (value != null && value.length() > 0) {
				telnetPasswordPrompt = value;
			}
			value = DBUtil.getServerConfigValue("am.oomexception.count");
			if (value != null && value.trim().matches("\\d+")) {
				oomeCount = Integer.parseInt(value.trim());
			}
			value = DBUtil.getServerConfigValue("am.oomexception.duration");
			if (value != null && value.trim().matches("\\d+")) {
				oomeDuration = Integer.parseInt(value.trim());
			}
			value = DBUtil.getServerConfigValue("am.script.deleterow");
			if (value != null && value.length() > 0) {
				deleteScriptRow = value.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void loadResourceTypes() {
		ResultSet rs = null;
		LinkedHashMap<String, String> typeGroups = new LinkedHashMap<String, String>();
		try {
			rs = AMConnectionPool.executeQueryStmt("select RESOURCETYPE,RESOURCEGROUP,SUBGROUP from AM_ManagedResourceType");
			while (rs.next()) {
				typeGroups.put(rs.getString("RESOURCETYPE"), rs.getString("RESOURCEGROUP"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		List<String> all = new ArrayList<String>(typeGroups.keySet());
		try {
			rs = AMConnectionPool.executeQueryStmt("select DISTINCT(TYPENAME) as TYPENAME from AM_MONITOR_TYPES");
			while (rs.next()) {
				String type = rs.getString("TYPENAME");
				if (type != null && !all.contains(type)) {
					all.add(type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		synchronized (Constants.class) {
			resourceTypes_array = all.toArray(new String[0]);
			resourceTypes = toSQLList(all);
		}
		List<String> servers = new ArrayList<String>();
		List<String> windows = new ArrayList<String>();
		List<String> vms = new ArrayList<String>();
		List<String> eum = new ArrayList<String>();
		for (Map.Entry<String, String> entry : typeGroups.entrySet()) {
			String type = entry.getKey();
			String group = entry.getValue();
			if ("SYS".equals(group)) {
				servers.add(type);
				if (type != null && type.toLowerCase().startsWith("windows")) {
					windows.add(type);
				}
			} else if ("VIR".equals(group)) {
				vms.add(type);
			}
		}
		// The types that run from end-user monitoring agents (EUMMigration converts these into
		// parent and per-agent child monitors), and the types of the child monitors that exist.
		for (String type : EUM_TYPES) {
			eum.add(type);
		}
		try {
			rs = AMConnectionPool.executeQueryStmt("select DISTINCT(AM_ManagedObject.TYPE) as CHILDTYPE from AM_ManagedObject, AM_EUM_PARENTCHILD_MAPPING where AM_ManagedObject.RESOURCEID=AM_EUM_PARENTCHILD_MAPPING.CHILDID");
		} catch (Exception e) {
			rs = null;
		}
		try {
			while (rs != null && rs.next()) {
				String type = rs.getString(1);
				if (type != null && !eum.contains(type)) {
					eum.add(type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		serverTypes = toSQLList(servers);
		server_windows = windows;
		nlbServers = windows;
		vmTypes = vms;
		resourceTypesEUMList = eum;
		resourceTypesEUM = toSQLList(eum);
	}

	private static void loadResourceGroups() {
		ResultSet rs = null;
		LinkedHashMap<String, String> groups = new LinkedHashMap<String, String>();
		try {
			rs = AMConnectionPool.executeQueryStmt("select DISTINCT AM_ManagedResourceType.RESOURCEGROUP from AM_ManagedResourceType order by AM_ManagedResourceType.RESOURCEGROUP");
			while (rs.next()) {
				String group = rs.getString(1);
				if (group != null) {
					groups.put(group, group);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		resourceGroupsandDesc = groups;
		categoryLink = groups.keySet().toArray(new String[0]);
		String[] titles = new String[categoryLink.length];
		for (int i = 0; i < categoryLink.length; i++) {
			titles[i] = FormatUtil.getString(groups.get(categoryLink[i]));
		}
		categoryTitle = titles;
	}

	private static void loadThresholdEntries() {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select ID,ATTRIBUTE from AM_ATTRIBUTETHRESHOLDMAPPER");
			Set<String> entries = new HashSet<String>();
			while (rs.next()) {
				entries.add(rs.getString("ATTRIBUTE") + "_" + rs.getString("ID"));
			}
			thresholdEntries.clear();
			thresholdEntries.addAll(entries);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}

	private static String toSQLList(List<String> values) {
		if (values == null || values.isEmpty()) {
			return "('')";
		}
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("'").append(values.get(i).replace("'", "''")).append("'");
		}
		return sb.append(")").toString();
	}

	/** The monitor types created while the server runs (custom types), or null when there are none. */
	public static String[] getCustomTypes(boolean includeNew) {
		if (!includeNew || newTypes.isEmpty()) {
			return null;
		}
		synchronized (newTypes) {
			return newTypes.toArray(new String[0]);
		}
	}

	/** True when sign-in goes through single sign-on (am.sso.enabled of AMServer.properties). */
	public static boolean isSsoEnabled() {
		return com.adventnet.appmanager.server.framework.AMAutomaticPortChanger.isSsoEnabled();
	}

	/** Adds one monitor type to resourceTypes (new conf or custom types). */
	public static synchronized void setResourceTypes(String type) {
		if (type == null || type.trim().length() == 0) {
			return;
		}
		List<String> all = new ArrayList<String>(Arrays.asList(resourceTypes_array));
		if (all.contains(type)) {
			return;
		}
		all.add(type);
		resourceTypes_array = all.toArray(new String[0]);
		resourceTypes = toSQLList(all);
	}

	/**
	 * On the admin server, after a managed server's monitor types were synchronized: adds the
	 * types of AM_MONITOR_TYPES up to the highest synchronized type id (below the managed
	 * server's end of range) to resourceTypes.
	 */
	public static void updateResourcetypesAdminServer(int maxTypeId, int endResId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select TYPENAME from AM_MONITOR_TYPES where TYPEID <= ? and TYPEID < ?"); // No I18N
			ps.setLong(1, maxTypeId);
			ps.setLong(2, endResId);
			rs = ps.executeQuery();
			while (rs.next()) {
				setResourceTypes(rs.getString(1));
			}
		} catch (Exception e) {
			AMLog.debug("Constants : updateResourcetypesAdminServer : " + e.getMessage()); // No I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/** Remembers a monitor type created while the server runs. */
	public static void addNewTypeinSet(String type) {
		if (type != null) {
			newTypes.add(type);
			setResourceTypes(type);
		}
	}

	/**
	 * Types the running edition does not support, as an SQL list. No edition in the checkout
	 * names such types, so the list matches nothing.
	 */
	public static String getNotSupported() {
		return "('')";
	}

	/** Reloads the type lists after the edition changed (CLOUD or the normal server). */
	public static void refreshCacheOnEditionType(String editionType) {
		AMLog.debug("Constants : refreshing the monitor type caches for the edition " + editionType);
		loadResourceTypes();
		loadResourceGroups();
	}

	// ================================================================ edition and settings
	public static String getCategorytype() {
		return categorytype;
	}

	public static void setCategorytype(String category) {
		if (category != null) {
			categorytype = category;
		}
	}

	/** The LAMP and DATABASE editions carry only part of the monitor types. */
	public static boolean isMinimizedversion() {
		return "LAMP".equals(categorytype) || "DATABASE".equals(categorytype);
	}

	public static String getUserType() {
		return userType;
	}

	public static void setUserType(String type) {
		userType = type;
	}

	public static String getAuto_restart() {
		return auto_restart;
	}

	public static void setAuto_restart(String value) {
		auto_restart = value == null ? "false" : value.trim();
	}

	public static String getSenddcstoppedmail() {
		return senddcstoppedmail;
	}

	public static String getMailstatus() {
		return mailstatus;
	}

	public static void setMailstatus(String status) {
		mailstatus = status;
	}

	public static void setDeleteScriptRow(String value) {
		if (value != null) {
			deleteScriptRow = value.trim();
		}
	}

	public static String getDeleteScriptRow() {
		return deleteScriptRow;
	}

	public static void setGlobalTrapVersion(String version) {
		globalTrapVersion = version;
	}

	public static String getGlobalTrapVersion() {
		return globalTrapVersion;
	}

	public static String getGlobalV1Trap() {
		return globalV1Trap;
	}

	public static void setGlobalV1Trap(String value) {
		globalV1Trap = value == null ? "disable" : value;
	}

	public static String getGlobalV2Trap() {
		return globalV2Trap;
	}

	public static void setGlobalV2Trap(String value) {
		globalV2Trap = value == null ? "disable" : value;
	}

	public static String getGlobalV3Trap() {
		return globalV3Trap;
	}

	public static void setGlobalV3Trap(String value) {
		globalV3Trap = value == null ? "disable" : value;
	}

	public static String getTelnetLoginPrompt() {
		return telnetLoginPrompt;
	}

	public static void setTelnetLoginPrompt(String prompt) {
		telnetLoginPrompt = prompt;
	}

	public static String getTelnetPasswordPrompt() {
		return telnetPasswordPrompt;
	}

	public static void setTelnetPasswordPrompt(String prompt) {
		telnetPasswordPrompt = prompt;
	}

	public static void setPNSstatus(String status) {
		pnsStatus = status;
	}

	public static String getPNSstatus() {
		return pnsStatus;
	}

	public static void setExtDeviceConfigured(boolean configured) {
		extDeviceConfigured = configured;
	}

	public static boolean isExtDeviceConfigured() {
		return extDeviceConfigured;
	}

	public static void setExtProdPollInt(int minutes) {
		extProdPollInt = minutes;
	}

	public static int getExtProdPollInt() {
		return extProdPollInt;
	}

	public static void setMysqlOldVersion(boolean old) {
		mysqlOldVersion = old;
	}

	public static boolean isMysqlOldVersion() {
		return mysqlOldVersion;
	}

	public static boolean isMsSQLDbConnectionRestart() {
		return msSQLDbConnectionRestart;
	}

	public static void setmsSQLDbConnectionRestart(boolean restart) {
		msSQLDbConnectionRestart = restart;
	}

	public static boolean isOPMAddedInAdmin() {
		return opmAddedInAdmin;
	}

	public static void setOPMAddedInAdminCache(boolean added) {
		opmAddedInAdmin = added;
	}

	/** Set when the network monitor integration is deleted, so that a running device sync stops. */
	private static volatile boolean opmDeletion = false;

	public static boolean getOpmDeletionStatus() {
		return opmDeletion;
	}

	public static void setOpmDeletionCache(boolean deleted) {
		opmDeletion = deleted;
	}

	/** "true" when the data cleanup runs only off business hours (am.datacleanup.offbusiness). */
	public static String getOffBusinessCleanup() {
		String value = DBUtil.getServerConfigValue("am.datacleanup.offbusiness");
		return value != null && "true".equalsIgnoreCase(value.trim()) ? "true" : "false";
	}

	/** Report tables besides the MinMaxAvgData tables that an admin server may resync from a managed server. */
	public static final List<String> RESYNC_MONITORTABLE_LIST = Arrays.asList("AM_ManagedObjectHistoryData", "AM_EventHistoryData");

	/**
	 * The custom (conf and script) monitor types of AM_MONITOR_TYPES: type name vs its attributes
	 * (attribute name vs ATTRIBUTEID).
	 */
	public static Hashtable getCustomMonitors() {
		Hashtable<String, Properties> customMonitors = new Hashtable<String, Properties>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select AM_MONITOR_TYPES.TYPENAME, AM_ATTRIBUTES.ATTRIBUTE, AM_ATTRIBUTES.ATTRIBUTEID from AM_MONITOR_TYPES left join AM_ATTRIBUTES on AM_ATTRIBUTES.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME");
			while (rs.next()) {
				String type = rs.getString("TYPENAME");
				if (type == null) {
					continue;
				}
				Properties attributes = customMonitors.get(type);
				if (attributes == null) {
					attributes = new Properties();
					customMonitors.put(type, attributes);
				}
				String attribute = rs.getString("ATTRIBUTE");
				String attributeId = rs.getString("ATTRIBUTEID");
				if (attribute != null && attributeId != null) {
					attributes.setProperty(attribute, attributeId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return customMonitors;
	}

	/** Reads the resource groups and their titles again. */
	public static void populateResourceGroups() {
		loadResourceGroups();
	}

	/** DASHBOARDIDs of the default dashboards (AM_DEFAULT_DASHBOARDS). */
	public static final Set<String> defaultDashboardIds = Collections.synchronizedSet(new HashSet<String>());

	public static void updateDefaultDasboardIds() {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select DASHBOARDID from AM_DEFAULT_DASHBOARDS");
			Set<String> ids = new HashSet<String>();
			while (rs.next()) {
				ids.add(rs.getString("DASHBOARDID"));
			}
			synchronized (defaultDashboardIds) {
				defaultDashboardIds.clear();
				defaultDashboardIds.addAll(ids);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}

	public static void setScriptMonitorId(int id) {
		scriptMonitorId = id;
	}

	public static int getScriptMonitorId() {
		return scriptMonitorId;
	}

	public static void setERPMonitorId(int id) {
		erpMonitorId = id;
	}

	public static int getERPMonitorId() {
		return erpMonitorId;
	}

	public static void setMOMMonitorId(int id) {
		momMonitorId = id;
	}

	public static int getMOMMonitorId() {
		return momMonitorId;
	}

	public static int getCurrentNativeMonitors() {
		return currentNativeMonitors;
	}

	public static void setCurrentNativeMonitors(int count) {
		currentNativeMonitors = count;
	}

	public static ArrayList getNative_ids() {
		return native_ids;
	}

	public static void setNative_ids(ArrayList ids) {
		native_ids = ids == null ? new ArrayList() : ids;
	}

	public static boolean isMSJdbcDriver() {
		return useMSJdbcDriver;
	}

	public static boolean isNewCryptKeyGenerated() {
		return newCryptKeyGenerated;
	}

	public static void setNewCryptKeyGenerated(boolean generated) {
		newCryptKeyGenerated = generated;
	}

	/** Timeout in milliseconds of the requests a plugin sends to its host product. */
	public static int getApiTimeOut() {
		return socketTimeOut * 4 * 1000;
	}

	public static String getWmiEncoding() {
		String encoding = System.getProperty("am.wmi.encoding");
		if (encoding == null || encoding.trim().length() == 0) {
			encoding = System.getProperty("file.encoding", "UTF-8");
		}
		return encoding.trim();
	}

	public static String getCharSet() {
		return System.getProperty("file.encoding", "UTF-8");
	}

	public static String getTransferEncoding() {
		String encoding = DBUtil.getGlobalConfigValue("am.mail.transferencoding");
		return encoding == null ? "" : encoding;
	}

	/** Command that ends an interactive shell of the given kind. */
	public static String getExitCommand_Script(String shell) {
		return "exit";
	}

	public static boolean isTrapListenerSupported() {
		return !isMinimizedversion();
	}

	public static boolean isUserResourceEnabled() {
		return DBUtil.getGlobalConfigValueasBoolean("am.userresource.enabled");
	}

	public static String getHelpDeskProduct() {
		String product = DBUtil.getGlobalConfigValue("am.helpdesk.product");
		return product == null ? "ServiceDeskPlus" : product;
	}

	/** Table of the real browser monitors' arguments. */
	public static String getRbmArgsTableName() {
		String typeId = getTypeId("RBM");
		return typeId == null || "-1".equals(typeId) ? "AM_ARGS_RBM" : "AM_ARGS_" + typeId;
	}

	public static boolean isValidProtocolVersion(String version) {
		if (version == null) {
			return false;
		}
		String v = version.trim();
		return v.startsWith("TLS") || v.startsWith("SSL");
	}

	public static boolean isIntegerNumber(String value) {
		if (value == null) {
			return false;
		}
		try {
			Integer.parseInt(value.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static void addBlackListedCommands() {
		String value = DBUtil.getGlobalConfigValue("am.blacklisted.commands");
		if (value != null) {
			for (String command : value.split(",")) {
				if (command.trim().length() > 0) {
					blackListedCommands.add(command.trim());
				}
			}
		}
	}

	public static Set<String> getBlackListedCommands() {
		return blackListedCommands;
	}

	// ================================================================ keys
	/**
	 * @return the value of the DBPOLL row of the key, decrypted with ENCODEKEY; null when there
	 * is no row or it cannot be read
	 */
	public static String getValueFromDBPoll(String key) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT " + com.adventnet.appmanager.db.DBQueryUtil.AES_DECRYPT("VALUESTRING", "?") + " FROM DBPOLL WHERE KEYSTRING=?"); // No I18N
			ps.setString(1, ENCODEKEY);
			ps.setString(2, key);
			rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			AMLog.debug("Constants : getValueFromDBPoll : " + key + " : " + e.getMessage()); // No I18N
			return null;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * @return the elements joined by commas, e.g. "1,2,3"; "" for an empty or null vector
	 */
	public static String convertVectorToCSV(java.util.Vector values) {
		StringBuilder csv = new StringBuilder();
		for (int i = 0; values != null && i < values.size(); i++) {
			if (i > 0) {
				csv.append(',');
			}
			csv.append(values.elementAt(i));
		}
		return csv.toString();
	}

	/**
	 * Loads the keys kept in DBPOLL through the given connection, as the start does
	 * (StartServer.updateEncodeKey). The connection stays open.
	 */
	public static void updateEncodeKey(java.sql.Connection con) {
		try {
			ENCODEKEY = com.adventnet.appmanager.server.startup.StartServer.getValueForReport("<RESOURCE_KEY>", "RESOURCES", con);
			setFileKey(com.adventnet.appmanager.server.startup.StartServer.getValueForReport(ENCODEKEY, "FILE", con));
			setFileIV(com.adventnet.appmanager.server.startup.StartServer.getValueForReport(ENCODEKEY, "FILEIV", con));
			EXTPRODENCODEKEY = com.adventnet.appmanager.server.startup.StartServer.getValueForReport("<RESOURCE_KEY>", "RESOURCES", con);
			RY = com.adventnet.appmanager.server.startup.StartServer.getValueForReport(ENCODEKEY, "REPORTS", con);
			RPWD = com.adventnet.appmanager.server.startup.StartServer.getValueForReport(ENCODEKEY, "AGENTREPORT", con);
			setInsightKey(com.adventnet.appmanager.server.startup.StartServer.getValueForReport(ENCODEKEY, "APMINSIGHT", con));
			setEUMAPIKey(com.adventnet.appmanager.server.startup.StartServer.getValueForReport(ENCODEKEY, "EUM", con));
			setRUMAPIKey(com.adventnet.appmanager.server.startup.StartServer.getValueForReport(ENCODEKEY, "RUM", con));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getFileKey() {
		return fileKey;
	}

	public static void setFileKey(String key) {
		fileKey = key;
	}

	public static String getFileIV() {
		return fileIV;
	}

	public static void setFileIV(String iv) {
		fileIV = iv;
	}

	public static String getSyncKey() {
		return syncKey;
	}

	public static void setSyncKey(String key) {
		syncKey = key;
	}

	public static ConcurrentHashMap<String, String> getSyncKeyMap() {
		return syncKeyMap;
	}

	public static String getSyncKeyMap(String serverId) {
		return serverId == null ? null : syncKeyMap.get(serverId);
	}

	public static void setSyncKeyMap(String serverId, String key) {
		if (serverId != null && key != null) {
			syncKeyMap.put(serverId, key);
		}
	}

	public static String getInsightKey() {
		return insightKey == null ? "" : insightKey;
	}

	public static void setInsightKey(String key) {
		insightKey = key;
	}

	public static String getEUMAPIKey() {
		return eumAPIKey;
	}

	public static void setEUMAPIKey(String key) {
		eumAPIKey = key;
	}

	public static String getRUMAPIKey() {
		return rumAPIKey;
	}

	public static void setRUMAPIKey(String key) {
		rumAPIKey = key;
	}

	// ================================================================ shared objects
	public static Object getGlobalObject(String key) {
		return key == null ? null : globalObjects.get(key);
	}

	public static void putGlobalObject(String key, Object value) {
		if (key == null) {
			return;
		}
		if (value == null) {
			globalObjects.remove(key);
		} else {
			globalObjects.put(key, value);
		}
	}

	// ================================================================ thresholds
	public static void addThresholdEntry(String attributeId, String resourceId) {
		thresholdEntries.add(attributeId + "_" + resourceId);
	}

	public static void addThresholdEntry(int attributeId, int resourceId) {
		addThresholdEntry(String.valueOf(attributeId), String.valueOf(resourceId));
	}

	public static void addThresholdEntry(int attributeId, String resourceId) {
		addThresholdEntry(String.valueOf(attributeId), resourceId);
	}

	public static void removeThresholdEntry(String attributeId, String resourceId) {
		thresholdEntries.remove(attributeId + "_" + resourceId);
	}

	public static boolean isThresholdPresent(String attributeId, String resourceId) {
		return thresholdEntries.contains(attributeId + "_" + resourceId);
	}

	public static boolean isThresholdConfiguredForGivenResId(String resourceId) {
		String suffix = "_" + resourceId;
		synchronized (thresholdEntries) {
			for (String entry : thresholdEntries) {
				if (entry.endsWith(suffix)) {
					return true;
				}
			}
		}
		return false;
	}

	// ================================================================ resources
	/**
	 * TYPEID of the monitor type in AM_MONITOR_TYPES; "-1" when the table has no such type (the
	 * callers test for "-1"), null for a null name.
	 */
	public static String getTypeId(String typeName) {
		if (typeName == null) {
			return null;
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select TYPEID from AM_MONITOR_TYPES where TYPENAME=?");
			ps.setString(1, typeName);
			rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getString(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return "-1";
	}

	private static String getTypeOfResource(String resourceId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select TYPE from AM_ManagedObject where RESOURCEID=?");
			ps.setLong(1, Long.parseLong(resourceId.trim()));
			rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getString(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}

	public static int getAvailIDforResourceID(String resourceId) {
		String type = getTypeOfResource(resourceId);
		String id = type == null ? null : AMAttributesCache.getAvailabilityId(type);
		return id == null ? -1 : Integer.parseInt(id);
	}

	public static int getHealthIDforResourceID(String resourceId) {
		String type = getTypeOfResource(resourceId);
		String id = type == null ? null : AMAttributesCache.getHealthId(type);
		return id == null ? -1 : Integer.parseInt(id);
	}

	public static String getAvailabilityIDForOS(String osType) {
		return AMAttributesCache.getAvailabilityId(osType);
	}

	public static String getHealthIDForOS(String osType) {
		return AMAttributesCache.getHealthId(osType);
	}

	/**
	 * The monitor types found under a cloud account monitor (Amazon, Azure, Oracle Cloud, Google
	 * Cloud), each named by its account's key.
	 */
	public static final List<String> AMAZON_CHILDMONITORTYPES = Collections.unmodifiableList(Arrays.asList(
			"AmazonElasticBlockStore", "AmazonEC2AutoScaling", "AmazonKinesisDataStreams",
			"AmazonDataFirehose", "AWSHealthEvents", "AWSTrustedAdvisor", "AmazonBedrockAgents",
			"AmazonLightsailDatabase", "AmazonLightsailLoadBalancer", "AWSGlueCrawler", "AWSGlueJob",
			"AmazonFSxFileSystem", "AmazonBedrock", "AmazonLightsailInstance", "AmazonNeptuneCluster",
			"AmazonNeptuneInstance", "AmazonRDSProxy", "AWSDRSSourceServer", "AWSDRSRecoveryInstance",
			"AWSBackup", "AWSBackupVault", "AWSElasticDisasterRecovery", "AWSCertificateManager",
			"AWSSystemsManager", "AmazonDocumentDBCluster", "AmazonDocumentDBGlobalClusters",
			"AmazonDocumentDBInstance", "AmazonVPC", "AmazonMSKCluster", "AmazonRedshift",
			"AmazonSimpleEmailService", "AmazonVPCLattice", "AmazonRoute53Resolver",
			"AWSNetworkFirewall", "AWSElasticIP", "AmazonDirectConnectVirtualInterface",
			"AWSStepFunction", "AmazonClientVPN", "AWSSiteToSiteVPN", "AmazonTransitGateway",
			"AWSPrivateLinkEndpointService", "AWSPrivateLinkEndpoint", "AmazonRabbitMQ",
			"AmazonActiveMQ", "AmazonDMSReplicationTask", "AmazonDMSReplicationInstance",
			"AmazonSecretsManager", "AmazonStorageGatewayFileShares", "AmazonStorageGatewayVolumes",
			"AmazonStorageGateway", "AmazonCloudHSM", "AmazonKeyManagementService",
			"AmazonWebApplicationFirewall", "AmazonAPIGatewayHTTPAPI", "AmazonAPIGatewayRESTAPI",
			"AmazonAPIGatewayWebSocketAPI", "AmazonDirectConnect", "AmazonElasticContainerRegistry",
			"AmazonFileTransferFamily", "AmazonFSxFileCache", "AmazonGatewayLoadBalancer",
			"AmazonRoute53HealthChecks", "AmazonVpcNatGateway", "AmazonElasticFileSystem",
			"AmazonWorkspaces", "AmazonElastiCacheRedis", "EC2Instance", "RDSInstance", "DynamoDB",
			"ApplicationLoadBalancer", "NetworkLoadBalancer", "SimpleQueueService", "Lambda",
			"ElasticBeanstalk", "ElasticContainerService", "ElasticKubernetesService",
			"AmazonCloudFront"));
	public static final List<String> AZURE_CHILDMONITORTYPES = Collections.unmodifiableList(Arrays.asList(
			"AzureVirtualMachine", "AzureStorageAccount", "AzureSQLDatabase", "AzureARMServiceBus",
			"AzureKubernetesService", "AzureSQLManagedInstance", "AzureLoadBalancer",
			"AzurePostgreSQLServer", "AzureAppService", "AzurePremiumStorageAccount", "AzureFunctions",
			"AzureVirtualNetwork", "AzureVMScaleSets", "AzureSynapseAnalytics", "AzureMariaDBServer",
			"AzureMySQLServer", "AzureRedisCache", "AzureCosmosDB", "AzureNetworkInterface",
			"AzureExpressRouteCircuit", "AzurePublicIPAddress", "AzureVNetGateway",
			"AzureApplicationGateway", "AzureDNSZone", "AzurePrivateDNSZone", "AzureFirewall",
			"AzureTrafficManagerProfile", "AzureConnection", "AzureNetworkWatcherConnection",
			"AzureFrontDoorAndCDNProfile", "AzureAppPlan", "AzureContainerInstance",
			"AzureContainerRegistry", "AzureSQLElasticPool", "AzureLogicAppStandard",
			"AzureLogicAppConsumption", "AzureEventHubNamespace", "AzureEventHubCluster",
			"AzureStorageSyncService", "AzureKeyVaults", "AzureKeyVaultManagedHSM", "AzureRelay",
			"AzurePrivateEndpoint", "AzurePrivateLinkService", "AzureBastion", "AzureBackupVault",
			"AzureRecoveryServiceVault", "AzureContainerApp", "AzureDataFactory",
			"AzureAutoscaleSetting", "AzureSignalR", "AzureEventGridTopic",
			"AzureEventGridSystemTopic", "AzureBatchAccount", "AzureAPIManagementService",
			"AzureAppConfiguration", "AzureAppServiceSlot", "AzureWebPubSubService",
			"AzureAutomationAccount"));
	public static final List<String> OCI_CHILDMONITORTYPES = Collections.unmodifiableList(Arrays.asList(
			"OracleCloudInstance", "OracleCloudStorage", "OracleCloudAutonomousDatabase",
			"OracleCloudLoadBalancer", "OracleCloudApplication", "OracleCloudFunction",
			"OracleCloudNATGateway"));
	public static final List<String> GCP_CHILDMONITORTYPES = Collections.unmodifiableList(Arrays.asList(
			"GoogleCloudStorage", "GoogleCloudFilestore", "GoogleKubernetesEngine", "ComputeEngine"));

	/**
	 * The folder of the fonts that the PDF reports embed (e.g. the CJK font wqy-zenhei.ttc): the
	 * system property am.font.path, else the system's font folder of that font.
	 */
	public static final String FONT_FILE_PATH = System.getProperty("am.font.path", "/usr/share/fonts/truetype/wqy");

	/**
	 * The resource group (AM_ManagedResourceType.RESOURCEGROUP) of a resource's monitor type; ""
	 * when the resource is unknown.
	 */
	public static String getResgroupForResourceid(String resourceId) {
		return DBUtil.getResourceGroup(Long.parseLong(resourceId.trim()));
	}

	public static String getResgroupForResourceType(String type) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select RESOURCEGROUP from AM_ManagedResourceType where RESOURCETYPE=?");
			ps.setString(1, type);
			rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getString(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}

	/**
	 * Display name to image of the monitor types of the given groups; groups is an SQL list body
	 * such as 'VIR' or 'SYS','VIR'.
	 */
	public static Properties getImagesForServers(String groups) {
		Properties images = new Properties();
		List<String> groupList = new ArrayList<String>();
		for (String group : groups.split(",")) {
			String g = group.trim();
			if (g.startsWith("'") && g.endsWith("'") && g.length() >= 2) {
				g = g.substring(1, g.length() - 1);
			}
			groupList.add(g);
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder query = new StringBuilder("select DISPLAYNAME,IMAGEPATH from AM_ManagedResourceType where RESOURCEGROUP in (");
			for (int i = 0; i < groupList.size(); i++) {
				query.append(i == 0 ? "?" : ",?");
			}
			query.append(")");
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			for (int i = 0; i < groupList.size(); i++) {
				ps.setString(i + 1, groupList.get(i));
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				String name = rs.getString(1);
				String image = rs.getString(2);
				if (name != null && image != null) {
					images.setProperty(name, image);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return images;
	}

	/** Monitors counted for the licence: all monitors except the server's own (native) ones. */
	public static int getNoofMonitors_withoutnatives() {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select count(*) from AM_ManagedObject where TYPE in " + resourceTypes + " and RESOURCEID NOT IN (" + getEUMChildString() + ")");
			if (rs.next()) {
				int total = rs.getInt(1);
				return Math.max(total - getCurrentNativeMonitors(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return -1;
	}

	/** Comma-separated ids of the EUM child monitors; -1 when there are none. */
	public static String getEUMChildString() {
		StringBuilder sb = new StringBuilder();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select CHILDID from AM_EUM_PARENTCHILD_MAPPING");
			while (rs.next()) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(rs.getLong(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return sb.length() == 0 ? "-1" : sb.toString();
	}

	public static String getCondition(String column, Vector v) {
		return EnterpriseUtil.getCondition(column, v);
	}

	public static String getNotCondition(String column, Vector v) {
		String condition = EnterpriseUtil.getCondition(column, v);
		return condition.replaceFirst(" in \\(", " not in (");
	}

	public static String convertVectorToString(String haid, Vector groups) {
		StringBuilder sb = new StringBuilder();
		if (haid != null && haid.length() > 0) {
			sb.append(haid);
		}
		if (groups != null) {
			for (Object group : groups) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(group);
			}
		}
		return sb.toString();
	}

	public static Vector getResourceIdentity(String owner) {
		return FaultUtil.getResourceIdentity(owner);
	}

	/** Users other than administrators see only the monitors assigned to them. */
	public static boolean isPrivilegedUser(HttpServletRequest request) {
		if (request == null) {
			return false;
		}
		return !(request.isUserInRole("ADMIN") || request.isUserInRole("ENTERPRISEADMIN"));
	}

	/** A subgroup is a monitor group (AM_HOLISTICAPPLICATION) of TYPE 1. */
	public static boolean isSubGroup(String haid) {
		if (haid == null) {
			return false;
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select TYPE from AM_HOLISTICAPPLICATION where HAID=?");
			ps.setLong(1, Long.parseLong(haid.trim()));
			rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getInt(1) == 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return false;
	}

	/** RESOURCENAME of the top monitor group above the given subgroup. */
	public static String getTopMostParentName(String haid) {
		String current = haid;
		String name = null;
		for (int level = 0; level <= getSubGroupLevels() + 1 && current != null; level++) {
			PreparedStatement ps = null;
			ResultSet rs = null;
			String parent = null;
			try {
				ps = AMConnectionPool.getPreparedStatement("select AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_ManagedObject.TYPE='HAI' and AM_PARENTCHILDMAPPER.CHILDID=?");
				ps.setLong(1, Long.parseLong(current.trim()));
				rs = ps.executeQuery();
				if (rs.next()) {
					parent = rs.getString(1);
					name = rs.getString(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
			current = parent;
		}
		return name;
	}

	public static int getSubGroupLevels() {
		return DBUtil.subGroupLevels;
	}

	/** Login of the integrated product (FEED_URL row of the given feed name). */
	public static Properties getLoginCredentials(String feedName) {
		Properties props = new Properties();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select * from FEED_URL where FEED_NAME=?");
			ps.setString(1, feedName);
			rs = ps.executeQuery();
			if (rs.next()) {
				java.sql.ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					String value = rs.getString(i);
					if (value != null) {
						props.setProperty(md.getColumnName(i).toUpperCase(), value);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return props;
	}

	/** Attribute name to attribute id of a monitor type (AM_ATTRIBUTES). */
	public static Properties getAttributeProps(String resourceType) {
		Properties cached = attributeProps.get(resourceType);
		if (cached != null) {
			return cached;
		}
		Properties props = new Properties();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID,ATTRIBUTE from AM_ATTRIBUTES where RESOURCETYPE=?");
			ps.setString(1, resourceType);
			rs = ps.executeQuery();
			while (rs.next()) {
				String name = rs.getString(2);
				if (name != null) {
					props.setProperty(name, rs.getString(1));
				}
			}
			attributeProps.put(resourceType, props);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return props;
	}

	/** Monitor type of the REST API for a type named in the UI; the same name when none differs. */
	public static String getRESTAPITypeFromMonTypeInUI(String monitorType) {
		return monitorType;
	}

	/** Monitor type kept in the database for a REST API type; the same name when none differs. */
	public static String getRestAPIVsMonTypeInDB(String type) {
		return type;
	}

	// ================================================================ licence counts (network monitor bundles)
	public static ConcurrentHashMap<String, Integer> getSAMCategoryCount() {
		return getSAMCategoryCount(false);
	}

	/**
	 * Monitors per category (resource group): "GROUP" counts all of them, "GROUP_MANAGED" the
	 * managed ones, OPMPLUS_USED_COUNT the largest category count.
	 */
	public static ConcurrentHashMap<String, Integer> getSAMCategoryCount(boolean refresh) {
		if (samCategoryCount == null || refresh) {
			refreshSAMCategoryCount();
		}
		return samCategoryCount;
	}

	public static void refreshSAMCategoryCount() {
		ConcurrentHashMap<String, Integer> counts = new ConcurrentHashMap<String, Integer>();
		for (String group : loadSAMBundleTypes().keySet()) {
			counts.put(group, 0);
			counts.put(group + "_MANAGED", 0);
		}
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select AM_ManagedResourceType.RESOURCEGROUP, count(*), sum(case when AM_UnManagedNodes.RESID is null then 1 else 0 end) from AM_ManagedObject inner join AM_ManagedResourceType on AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE left outer join AM_UnManagedNodes on AM_ManagedObject.RESOURCEID=AM_UnManagedNodes.RESID group by AM_ManagedResourceType.RESOURCEGROUP");
			while (rs.next()) {
				String group = rs.getString(1);
				if (group != null) {
					counts.put(group, rs.getInt(2));
					counts.put(group + "_MANAGED", rs.getInt(3));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		int max = 0;
		for (Map.Entry<String, Integer> entry : counts.entrySet()) {
			if (!entry.getKey().endsWith("_MANAGED")) {
				max = Math.max(max, entry.getValue());
			}
		}
		counts.put(SAM_BUNDLE.OPMPLUS_USED_COUNT.toString(), max);
		samCategoryCount = counts;
	}

	/** Category (resource group) to its monitor types. */
	public static Map<String, List<String>> loadSAMBundleTypes() {
		Map<String, List<String>> bundles = new LinkedHashMap<String, List<String>>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select RESOURCEGROUP,RESOURCETYPE from AM_ManagedResourceType");
			while (rs.next()) {
				String group = rs.getString(1);
				if (group == null) {
					continue;
				}
				List<String> types = bundles.get(group);
				if (types == null) {
					types = new ArrayList<String>();
					bundles.put(group, types);
				}
				types.add(rs.getString(2));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return bundles;
	}

	public static String getSAMCategoryForType(String monitorType) {
		return getResgroupForResourceType(monitorType);
	}

	/**
	 * The address of this server's web client for links in mails: protocol, hostName and
	 * portNumber (the web server's port, webserver.port).
	 */
	public static HashMap<String, String> getAPMUrlProps() {
		HashMap<String, String> props = new HashMap<String, String>();
		props.put("protocol", "http"); // No I18N
		String host = "localhost"; // No I18N
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			// localhost
		}
		props.put("hostName", host); // No I18N
		props.put("portNumber", System.getProperty("webserver.port", "9090")); // No I18N
		return props;
	}

	// ================================================================ mails and messages
	/** Reads the admin user's mail address and the global sender address. */
	public static String initAdminEmailID() {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select EMAILID from AM_UserPasswordTable where USERNAME='admin'");
			if (rs.next()) {
				ADMIN_EMAIL_ADDRESS = rs.getString(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		try {
			String global = DBUtil.getGlobalConfigValue("GlobalEMailAddress");
			if (global != null && global.trim().length() > 0) {
				EMAIL_ADDRESS = global.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		adminEmailIDInitialized = true;
		return ADMIN_EMAIL_ADDRESS;
	}

	public static boolean isAdminEmailIDInitilized() {
		return adminEmailIDInitialized && ADMIN_EMAIL_ADDRESS != null && ADMIN_EMAIL_ADDRESS.trim().length() > 0;
	}

	public static String getAppHostName() {
		String host = AMAutomaticPortChanger.getHostName();
		if (host == null || host.trim().length() == 0) {
			try {
				host = InetAddress.getLocalHost().getCanonicalHostName();
			} catch (Exception e) {
				host = "localhost";
			}
		}
		return host;
	}

	/** Base URL of this server's web client, kept in apmUrlToSendRequest. */
	public static String getApmUrl() {
		String port = AMAutomaticPortChanger.getsslport();
		String protocol = "https";
		if (port == null || port.trim().length() == 0) {
			port = AMAutomaticPortChanger.getwebserverport();
			protocol = "http";
		}
		apmUrlToSendRequest = protocol + "://" + getAppHostName() + ":" + port;
		return apmUrlToSendRequest;
	}

	/** Mails the admin about the resources whose data collection stopped. */
	public static void sendMonitorErrorMail(String resIdList) {
		String reason = FormatUtil.getString("am.monitorerror.dcstopped.mail", new String[] { resIdList });
		sendMonitorErrorMail(reason, 0, null, null, reason);
	}

	public static void sendMonitorErrorMail(String reason, int checkId, String resourceName, String resourceType, String rootCause) {
		sendMonitorErrorMail(reason, checkId, resourceName, resourceType, rootCause, "-1", "-1");
	}

	/**
	 * Sends a mail about a server-side problem: to the addresses of the mail action actionId when
	 * one is given (not -1), else to the admin user's address.
	 */
	public static void sendMonitorErrorMail(String reason, int checkId, String resourceName, String resourceType, String rootCause, String actionId, String serverId) {
		try {
			if (ADMIN_EMAIL_ADDRESS == null || ADMIN_EMAIL_ADDRESS.trim().length() == 0) {
				initAdminEmailID();
			}
			String to = ADMIN_EMAIL_ADDRESS != null && ADMIN_EMAIL_ADDRESS.trim().length() > 0 ? ADMIN_EMAIL_ADDRESS : EMAIL_ADDRESS;
			if (actionId != null && !"-1".equals(actionId.trim())) {
				try {
					Properties action = ActionProfile.getEMailActionProfile(Long.valueOf(actionId.trim()));
					if (action != null && action.getProperty("TOADDRESS") != null) {
						to = action.getProperty("TOADDRESS");
					}
				} catch (NumberFormatException e) {
					AMLog.debug("Constants : action id " + actionId + " is not a number");
				}
			}
			if (to == null || to.trim().length() == 0) {
				AMLog.debug("Constants : no admin mail address; not sending : " + reason);
				return;
			}
			String from = EMAIL_ADDRESS != null ? EMAIL_ADDRESS : to;
			String subject = FormatUtil.getString("product.name") + " : " + (reason == null ? "" : reason);
			StringBuilder message = new StringBuilder();
			message.append(reason == null ? "" : reason);
			if (rootCause != null && !rootCause.equals(reason)) {
				message.append("\n").append(rootCause);
			}
			if (resourceName != null) {
				message.append("\n").append(resourceName);
				if (resourceType != null) {
					message.append(" (").append(resourceType).append(")");
				}
			}
			SmtpMailer mailer = new SmtpMailer(from, to, "", subject);
			mailer.sendMessage(message.toString(), null, false, null, 0, null);
		} catch (Exception e) {
			AMLog.debug("Constants : sending the mail failed : " + e.getMessage());
		}
	}

	/** Records the outcome of a poll of a monitor in AM_MONITOR_ERRORS. */
	public static void updateErrors(long resourceId, String errorType, String message, long lastPolled, long nextPoll, int errorCode, long dcTime) {
		int type = "error".equalsIgnoreCase(errorType) ? 1 : 2;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("update AM_MONITOR_ERRORS set ERROR_TYPE=?,ERROR_MESSAGE=?,LAST_POLLED=?,NEXT_POLL=?,DCTIME=? where RESOURCEID=?");
			ps.setInt(1, type);
			ps.setString(2, message);
			ps.setLong(3, lastPolled);
			ps.setLong(4, nextPoll);
			ps.setLong(5, dcTime);
			ps.setLong(6, resourceId);
			int rows = ps.executeUpdate();
			AMConnectionPool.closePreparedStatement(ps);
			ps = null;
			if (rows == 0) {
				ps = AMConnectionPool.getPreparedStatement("insert into AM_MONITOR_ERRORS (RESOURCEID,ERROR_TYPE,ERROR_MESSAGE,LAST_POLLED,NEXT_POLL,DCTIME) values (?,?,?,?,?,?)");
				ps.setLong(1, resourceId);
				ps.setInt(2, type);
				ps.setString(3, message);
				ps.setLong(4, lastPolled);
				ps.setLong(5, nextPoll);
				ps.setLong(6, dcTime);
				ps.executeUpdate();
			}
		} catch (Exception e) {
			AMLog.debug("Constants : updateErrors failed for " + resourceId + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/** Adds a message line of a monitor (AM_MONITOR_MESSAGES: RESOURCEID, TYPE, CATEGORY, MESSAGE, COLLECTIONTIME). */
	public static void updateMessages(long resourceId, int type, String category, String message, long collectionTime) {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("insert into AM_MONITOR_MESSAGES (RESOURCEID,TYPE,CATEGORY,MESSAGE,COLLECTIONTIME) values (?,?,?,?,?)");
			ps.setLong(1, resourceId);
			ps.setInt(2, type);
			ps.setString(3, category);
			ps.setString(4, message);
			ps.setLong(5, collectionTime);
			ps.executeUpdate();
		} catch (Exception e) {
			AMLog.debug("Constants : updateMessages failed for " + resourceId + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/** Appends a line to logs/diagnostic.txt. */
	public static synchronized void logDiagnosticInfo(String message) {
		String dir = logsDirectory != null ? logsDirectory : WORKING_DIR + File.separator + "logs";
		FileWriter writer = null;
		try {
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			writer = new FileWriter(new File(folder, DIAGNOSTIC_LOG), true);
			writer.write(message + System.lineSeparator());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** Number of lines of the file; 0 when it cannot be read. */
	public static int getLinenumber(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		int lines = 0;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			while (reader.readLine() != null) {
				lines++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
		return lines;
	}

	/** Resource strings of the self-help WMI tool report, key to text. */
	public static JSONObject getWMIToolI18NedValue() {
		JSONObject values = new JSONObject();
		List<String[]> all = Arrays.asList(WMI_TOOL_HOST_TABLE_KEYS, WMI_TOOL_PING_TABLE_KEYS, WMI_TOOL_PORT_TABLE_KEYS, WMI_TOOL_METRICS_TABLE_KEYS);
		for (String[] keys : all) {
			for (String key : keys) {
				try {
					values.put(key, FormatUtil.getString(key));
				} catch (Exception e) {
				}
			}
		}
		return values;
	}

	// ================================================================ startup helpers of other modules
	/** Reads the AS400 settings kept as server settings starting with am.as400. into AS400Props. */
	public static void genAS400Status() {
		Properties props = new Properties();
		props.setProperty("soTimeout", String.valueOf(socketTimeOut * 4));
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select NAME,VALUE from AM_GLOBALCONFIG where NAME like 'am.as400.%'");
			while (rs.next()) {
				String name = rs.getString(1);
				String value = rs.getString(2);
				if (name != null && value != null) {
					props.setProperty(name.substring("am.as400.".length()), value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		AS400Props = props;
	}

	/** Loads the mirroring settings of SQL Server monitors kept as server settings. */
	public static void genSQLMirrorProps() {
		Properties props = new Properties();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select NAME,VALUE from AM_GLOBALCONFIG where NAME like 'am.mssql.mirror.%'");
			while (rs.next()) {
				String name = rs.getString(1);
				String value = rs.getString(2);
				if (name != null && value != null) {
					props.setProperty(name, value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		putGlobalObject("mssqlmirrorprops", props);
	}

	/**
	 * Reads again, on an admin server, the services (ports) each managed server reports, so that
	 * the caches match AM_MAS_SERVER.
	 */
	public static void updateServiceDetailsOfProbes() {
		ResultSet rs = null;
		Hashtable<String, Properties> probes = new Hashtable<String, Properties>();
		try {
			rs = AMConnectionPool.executeQueryStmt("select ID,HOST,PORT,SSLPORT from AM_MAS_SERVER");
			while (rs.next()) {
				Properties p = new Properties();
				String host = rs.getString("HOST");
				if (host != null) {
					p.setProperty("HOST", host);
				}
				p.setProperty("PORT", String.valueOf(rs.getInt("PORT")));
				p.setProperty("SSLPORT", String.valueOf(rs.getInt("SSLPORT")));
				probes.put(rs.getString("ID"), p);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		putGlobalObject("probeServiceDetails", probes);
	}

	/**
	 * The region the world map widgets show (global setting "am.worldmap.region.scope"), "world"
	 * when not set.
	 */
	public static String getWorldMapScope() {
		String scope = DBUtil.getGlobalConfigValue("am.worldmap.region.scope");
		return (scope == null || scope.trim().isEmpty()) ? "world" : scope.trim();
	}

	/** Users other than administrators (by the role of the named user) see only the monitors assigned to them. */
	public static boolean isPrivilegedUser(String userName) {
		if (userName == null) {
			return false;
		}
		String role = DBUtil.getUserRole(userName);
		return !("ADMIN".equals(role) || "ENTERPRISEADMIN".equals(role));
	}
}
