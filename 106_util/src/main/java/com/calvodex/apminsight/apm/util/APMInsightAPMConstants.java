/*
 * Gathers the shared constants of an APM insight module: versioned REST path pieces, JSON field
 * and query-parameter names, agent type keys, agent file names, config and named-query keys, and
 * folder paths. Static folder and trace paths are built once, when the class loads, from the
 * "user.dir" and "apminsight.tracesdir" system properties. A few static methods build a fresh map,
 * Properties or JSONObject on every call, so callers may change the result freely. Several public
 * static maps and fields start empty or null and are mutable state shared between whatever code
 * fills and reads them.
 */
package com.calvodex.apminsight.apm.util;

import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.apminsight.framework.mo.APMDataTableType;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ScheduledFuture;

import org.json.simple.JSONObject;

/**
 * Holds only static members and declares no constructor, so it is used through the class name and
 * never needs an instance.
 */
public class APMInsightAPMConstants {
    public static final String RESOURCEID = "RESOURCEID";
    public static final String SERVERSTATUS = "SERVERSTATUS";
    public static final String STATE = "STATE";

    /**
     * Both bases end with a slash and the info and cache segments below start without one, so
     * "/api/v3/apminsight/" + "info/instances" joins to "/api/v3/apminsight/info/instances" with a
     * single separator.
     */
    public static final String APMINSIGHT_V2_URI = "/api/v2/apminsight/";
    public static final String APMINSIGHT_V3_URI = "/api/v3/apminsight/";

    public static final String APMINSIGHT_V3_INSTANCE_INFOURL = "info/instances";
    public static final String APMINSIGHT_V3_APPLICATION_INFOURL = "info/applications";
    public static final String APMINSIGHT_V3_CACHE_URL = "home/cache";

    /**
     * These end with a slash and MILESTONE_PATH has one on each side, so any joining code must
     * drop one slash to avoid "//".
     */
    public static final String APMINSIGHT_BASE_PATH_INS = "/apminsight/ins/";
    public static final String APMINSIGHT_BASE_PATH_APP = "/apminsight/app/";
    public static final String MILESTONE_PATH = "/milestone/";

    public static final String TXN_EVENTS_SUMMARY_PATH = "/txn/events/summary";

    /**
     * The FIELD_ names are snake_case keys, apart from applicationId and appName, while the block
     * from START_TIME on is camelCase; use the constant and not a hand-typed key, since the two
     * styles are easy to mix up.
     */
    public static final String FIELD_START_TIME = "start_time";
    public static final String FIELD_END_TIME = "end_time";
    public static final String FIELD_DATA = "data";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_ID = "id";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_TYPE_NAME = "type_name";
    public static final String FIELD_EVENTS = "events";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_APPLICATION_ID = "applicationId";
    public static final String FIELD_APP_NAME = "appName";
    public static final String TIME_PERIOD = "timePeriod";

    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    public static final String IS_DETAILS = "isDetails";
    public static final String IS_KEY_TXN = "isKeyTxn";
    public static final String ERROR_TYPE = "errorType";
    public static final String AVG_RESPONSE_TIME = "avgrt";
    public static final String ERROR_PERCENT = "errorPercent";
    /**
     * Two spellings of the same measure: camelCase for a field and snake_case for a request
     * parameter.
     */
    public static final String ERROR_PERCENT_PARAM = "error_percent";
    public static final String TXN_TYPE = "TXN";
    public static final String KEY_TXN_TYPE = "KTXN";
    public static final String ERR_TYPE = "ERR";
    /**
     * Lower- and upper-case forms of the same error classes are both kept because String.equals is
     * case sensitive, so "4xx" never matches "4XX".
     */
    public static final String ERROR_4XX = "4xx";
    public static final String ERROR_5XX = "5xx";
    public static final String ERROR_KEY_4XX = "4XX";
    public static final String ERROR_KEY_5XX = "5XX";
    public static final String EXC = "EXC";

    public static final String RESPONSE_TXN_EVENTS = "txnEvents";
    public static final String RESPONSE_ERR_EVENTS = "errEvents";

    /**
     * Each severity exists as a String and as an int and the pairs must stay in step: "1" with 1
     * and "5" with 5.
     */
    public static final String SEVERITY_CRITICAL = "1";
    public static final String SEVERITY_CLEAR = "5";
    public static final int SEVERITY_CRITICAL_INT = 1;
    public static final int SEVERITY_CLEAR_INT = 5;


    /**
     * Pieces for building query strings, e.g. "?" + "startTime" + "=" + "100" + "&" + "isKeyTxn" +
     * "=" + "true" gives "?startTime=100&isKeyTxn=true".
     */
    public static final String QUERY_SEPARATOR = "?";
    public static final String PARAM_SEPARATOR = "&";
    public static final String EQUALS = "=";
    public static final String TRUE = "true";
    public static final String COMMA_SEPARATOR = ",";

    public static final String JAVA = "JAVA";
    public static final String DOTNET = "DOTNET";
    public static final String NODEJS = "NODEJS";
    public static final String PHP = "PHP";
    public static final String RUBY = "RUBY";
    public static final String PYTHON = "PYTHON";

    /**
     * Platform path separator, "/" on Unix-like systems and "\" on Windows, so the paths below
     * differ by OS.
     */
    public static final String FS = File.separator;

    /**
     * Six base agent types. ALL_AGENT_TYPES below has ten entries, adds the variant types as
     * literal strings and uses a different order, so do not read an index of one array as an index
     * of the other.
     */
    public static final String[] BASIC_AGENT_TYPES = {APMInsightAPMConstants.JAVA, APMInsightAPMConstants.DOTNET, APMInsightAPMConstants.NODEJS, APMInsightAPMConstants.PHP, APMInsightAPMConstants.RUBY, APMInsightAPMConstants.PYTHON};

    public static final String[] ALL_AGENT_TYPES = {APMInsightAPMConstants.JAVA, APMInsightAPMConstants.DOTNET, "DOTNET_SERVICE", "DOTNET_DESKTOP", "DOTNET_CORE", APMInsightAPMConstants.RUBY, APMInsightAPMConstants.PHP, "PHP_WINDOWS", APMInsightAPMConstants.NODEJS, APMInsightAPMConstants.PYTHON};

    /**
     * Computed once at class load from "user.dir"; changing that property later leaves these
     * values as they were.
     */
    public static final String APM_RESOURCE_FOLDER = System.getProperty("user.dir") + FS + "resources" + FS;
    public static final String APMINSIGHT_RESOURCES_AGENT_FOLDER = APM_RESOURCE_FOLDER + FS + "apminsight" + FS;

    /**
     * Built from "user.dir" like the resource folder, but under "apminsight" directly rather than
     * under "resources".
     */
    public static final String APMINSIGHT_BASE_FOLDER = new StringBuilder(System.getProperty("user.dir")).append(File.separator).append("apminsight").append(File.separator).toString();
    public static final String APMINSIGHT_ADDMONITOR_DRAFT_FOLDER = new StringBuilder(APMINSIGHT_BASE_FOLDER).append(File.separator).append("draft-details").toString();
    /**
     * Both values are names of configuration keys, not retention periods.
     */
    public static final String APMINSIGHT_AUTOSCALE_RETENTION_PERIOD_HOURS = "apminsight.isautoscale.rentention.by.hour";
    public static final String APMINSIGHT_AUTOSCALE_RETENTION_PERIOD = "am.apminsight.autounmanage.retentionperiod";

    /**
     * Holds one folder, the draft folder built just above.
     */
    public static final String[] DEFAULT_FOLDERS_LIST = {APMINSIGHT_ADDMONITOR_DRAFT_FOLDER};

    /**
     * Two Java agent archive names; this exact array object is also the JAVA value in
     * AGENT_COMPLETE_FILE_LIST, so changing an element here shows in both.
     */
    public static final String[] JAVA_AGENTS_LIST = {"apminsight-javaagent_v16530.zip", "apminsight-javaagent.zip"};

    public static final String AGENTCONFIG_STANDARDIZE_MEMORY_POOLS = "standardize.memory.pools";
    public static final String APMINSIGHT_AGENTCONFIG_STANDARDIZE_MEMORY_POOLS = "am.apminsight.standardize.memory.pools";


    public static final String APMINSIGHT_MANAGE_UNMANAGE_SCHEDULER_TIME = "am.apminsight.manage.unmanage.scheduler.time";
    public static final long APMINSIGHT_MANAGE_COMMUNICATION_TIME = 300000L;  // 1000 * 60 * 5
    /**
     * Double-brace initialisation makes an anonymous HashMap subclass, and the serialVersionUID is
     * declared because HashMap is Serializable. Only JAVA and DOTNET are present, so get for any
     * other agent type returns null.
     */
    public static final Map<String, String[]> AGENT_COMPLETE_FILE_LIST = new HashMap<String, String[]>() {
        static final long serialVersionUID = 1L;

        {
            put(JAVA, JAVA_AGENTS_LIST);
            put(DOTNET, new String[]{"apminsight-dotnetagent.msi"});
        }
    };

    /**
     * Keys pair a type with a version, e.g. "JAVA_8" gives the same archive name as the first
     * entry of JAVA_AGENTS_LIST; any other key returns null.
     */
    public static final Map<String, String> AGENT_FILE_NAMES = new HashMap<String, String>() {
        static final long serialVersionUID = 1L;

        {
            put("JAVA_7", "apminsight-javaagent.zip");
            put("JAVA_8", "apminsight-javaagent_v16530.zip");
            put("DOTNET", "apminsight-dotnetagent.msi");

        }
    };

    /**
     * Keyed by the Java version as a String, "8" or "7", not by an int, so lookups must pass the
     * text form.
     */
    public static final Map<String, String> JAVA_AGENT_DOWNLOAD_LINKS = new HashMap<String, String>() {
        static final long serialVersionUID = 1L;

        {
            put("8", "https://www.vendor.example/products/applications_manager/54974026/apminsight-javaagent_v16530.zip");
            put("7", "https://archives.vendor.example/applications_manager/16430/apminsight-javaagent.zip");
        }
    };

    /**
     * Single location string for the .NET installer, unlike the Java map above, which has one
     * entry per version.
     */
    public static final String DOTNET_AGENT_DOWNLOAD_LINKS = "https://www.vendor.example/products/applications_manager/54974026/apminsight-dotnetagent.msi";

    /**
     * 24 * 60 * 60 = 86,400 is an int and becomes long when multiplied by 1000L, giving
     * 86,400,000, the same as DAYSINMILLIS. This one is a boxed Long, so compare it by value and
     * not with ==.
     */
    public static final Long ONE_DAY_IN_MILLISECONDS = 24 * 60 * 60 * 1000L;

    /**
     * Start and end lists for script runs, keyed by String; both are plain HashMaps that start
     * empty, so code that touches them from several threads must synchronise on its own.
     */
    public static final Map<String, List<String>> ADDMONITOR_SCRIPT_EXEC_CACHE_MAP_START = new HashMap<>();

    public static final Map<String, List<String>> ADDMONITOR_SCRIPT_EXEC_CACHE_MAP_END = new HashMap<>();

    /**
     * Per-key map of String pairs, shared and mutable like the two script maps above.
     */
    public static final Map<String, Map<String, String>> ADDMONITOR_MONITOR_ADD_CACHE_MAP = new HashMap<>();

    public static final String MONITOR_DISPLAY_NAME_CACHE = "MONITOR_DISPLAY_NAME_CACHE";

	/**
	 * Returns a new LinkedHashMap on each call, so entries keep insertion order, from field key to
	 * the label or key the agent uses. The type is matched case-sensitively against lowercase
	 * names, so the uppercase JAVA constant, an unknown type or null all fall through to the final
	 * else branch.
	 */
	public static Map<String, String> GET_AGENT_ENVIRONMENTAL_PARAMETERS(String agentType) {
		Map<String, String> AGENT_ENVIRONMENTAL_PARAMETERS = new LinkedHashMap<String, String>();
		if ("java".equals(agentType)) {
			AGENT_ENVIRONMENTAL_PARAMETERS.put("agentInstallPath", "Agent Install Path");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("os", "OS");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osArch", "OS Arch");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osVersion", "OS Version");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("javaVersion", "Java Version");
		} else if ("dotnet".equals(agentType) || "dotnet_core".equals(agentType)) {
			AGENT_ENVIRONMENTAL_PARAMETERS.put("agentInstallPath", "AgentInstallPath");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("os", "OS");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osArch", "OSArch");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osVersion", "OSVersion");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("dotNetVersion", ".NET version");
		} else if ("ruby".equals(agentType)) {
			AGENT_ENVIRONMENTAL_PARAMETERS.put("rubyVersion", "Ruby Version");
		} else if ("nodejs".equals(agentType)) {
			AGENT_ENVIRONMENTAL_PARAMETERS.put("agentInstallPath", "AgentInstallPath");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("os", "OS");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osArch", "OSArch");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osVersion", "OSVersion");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("nodeJsVersion", "NODEJS version");
		} else if ("php".equals(agentType) || "php_windows".equals(agentType)) {
			AGENT_ENVIRONMENTAL_PARAMETERS.put("agentInstallPath", "installPath");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("os", "os_type");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osArch", "os_arch");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osVersion", "os_version");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("phpVersion", "php_version");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("exporter_installpath", "exporter_installpath");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("actualHostName", "MachineName");
		}
		else {
			AGENT_ENVIRONMENTAL_PARAMETERS.put("agentInstallPath", "AgentInstallPath");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("os", "OS");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osArch", "OSArch");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osVersion", "OSVersion");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("exporter_installpath", "exporter_installpath");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("pythonVersion", "Python version");
		}
		return AGENT_ENVIRONMENTAL_PARAMETERS;
	}

    /**
     * Same lookup as the one-argument form, with these differences: java also gets "appserver",
     * php uses the "OS"-style labels, and exporter entries come from serviceVersion rather than
     * from the branch. For example, ("php", "") gives six entries and ("php", "1") gives ten.
     */
    public static Map<String, String> GET_AGENT_ENVIRONMENTAL_PARAMETERS(String agentType, String serviceVersion) {
        Map<String, String> AGENT_ENVIRONMENTAL_PARAMETERS = new LinkedHashMap<>();
        if ("java".equals(agentType)) {
            AGENT_ENVIRONMENTAL_PARAMETERS.put("agentInstallPath", "Agent Install Path");
            AGENT_ENVIRONMENTAL_PARAMETERS.put("os", "OS");
            AGENT_ENVIRONMENTAL_PARAMETERS.put("osArch", "OS Arch");
            AGENT_ENVIRONMENTAL_PARAMETERS.put("osVersion", "OS Version");
            AGENT_ENVIRONMENTAL_PARAMETERS.put("javaVersion", "Java Version");
            AGENT_ENVIRONMENTAL_PARAMETERS.put("appserver", "Application Server");
        } else if ("dotnet".equals(agentType) || "dotnet_core".equals(agentType)) {
            AGENT_ENVIRONMENTAL_PARAMETERS.put("agentInstallPath", "AgentInstallPath");
            AGENT_ENVIRONMENTAL_PARAMETERS.put("os", "OS");
            AGENT_ENVIRONMENTAL_PARAMETERS.put("osArch", "OSArch");
            AGENT_ENVIRONMENTAL_PARAMETERS.put("osVersion", "OSVersion");
            AGENT_ENVIRONMENTAL_PARAMETERS.put("dotNetVersion", ".NET version");
        } else if ("ruby".equals(agentType)) {
            AGENT_ENVIRONMENTAL_PARAMETERS.put("rubyVersion", "Ruby Version");
        } else if ("nodejs".equals(agentType)) {
            AGENT_ENVIRONMENTAL_PARAMETERS.put("agentInstallPath", "AgentInstallPath");
            AGENT_ENVIRONMENTAL_PARAMETERS.put("os", "OS");
            AGENT_ENVIRONMENTAL_PARAMETERS.put("osArch", "OSArch");
            AGENT_ENVIRONMENTAL_PARAMETERS.put("osVersion", "OSVersion");
            AGENT_ENVIRONMENTAL_PARAMETERS.put("nodeJsVersion", "NODEJS version");
        } else if ("php".equals(agentType) || "php_windows".equals(agentType)) {
            AGENT_ENVIRONMENTAL_PARAMETERS.put("agentInstallPath", "installPath");
            AGENT_ENVIRONMENTAL_PARAMETERS.put("os", "OS");
            AGENT_ENVIRONMENTAL_PARAMETERS.put("osArch", "OSArch");
            AGENT_ENVIRONMENTAL_PARAMETERS.put("osVersion", "OSVersion");
            AGENT_ENVIRONMENTAL_PARAMETERS.put("phpVersion", "php_version");
            AGENT_ENVIRONMENTAL_PARAMETERS.put("actualHostName", "MachineName");
        } else {
            AGENT_ENVIRONMENTAL_PARAMETERS.put("agentInstallPath", "AgentInstallPath");
            AGENT_ENVIRONMENTAL_PARAMETERS.put("os", "OS");
            AGENT_ENVIRONMENTAL_PARAMETERS.put("osArch", "OSArch");
            AGENT_ENVIRONMENTAL_PARAMETERS.put("osVersion", "OSVersion");
            AGENT_ENVIRONMENTAL_PARAMETERS.put("pythonVersion", "Python version");
        }

        // A null serviceVersion is not equal to "", so it also adds the four exporter entries.
        // These keys appear in no branch above, so they are always appended at the end of the
        // ordered map.
        if (!"".equals(serviceVersion)) {
            AGENT_ENVIRONMENTAL_PARAMETERS.put("exporter_installpath", "exporter_installpath");
            AGENT_ENVIRONMENTAL_PARAMETERS.put("exporter_ostype", "exporter_ostype");
            AGENT_ENVIRONMENTAL_PARAMETERS.put("exporter_osarch", "exporter_osarch");
            AGENT_ENVIRONMENTAL_PARAMETERS.put("exporter_hostname", "exporter_hostname");
        }

        return AGENT_ENVIRONMENTAL_PARAMETERS;
    }

    /**
     * Script file names held in a public, non-final field, so any code can replace the whole array
     * as well as its elements.
     */
    public static String[] unUsedJsfilesToBeRemoved = {"apminsight-action-events.js", "apminsight-event-handler.js", "apminsight-globals.js", "apminsight-hash-handler.js", "apminsight.js", "ie-fix.js", "jquery.datetimepicker.js", "jquery.htmlClean.min.js", "jquery.tablesorter.min.js", "jquery.tablesorter.pager.min.js"};

    /**
     * Builds new Properties on every call, from uppercase agent type to a resource path under
     * "/resources/". PHP_ALPINE and PHP_ARM appear here but not in ALL_AGENT_TYPES, and DOTNET and
     * DOTNET_CORE map to the same installer. The values are Strings, so getProperty returns them
     * even though put is used.
     */
    public static Properties getAutoUpgradeSupportedAgents() {
        Properties autoUpgradeSupportedAgents = new Properties();
        autoUpgradeSupportedAgents.put("JAVA", "/resources/apminsight-javaagent.zip");
        autoUpgradeSupportedAgents.put("PHP", "/resources/agent_php.zip");
        autoUpgradeSupportedAgents.put("PHP_WINDOWS", "/resources/agent_php.msi");
        autoUpgradeSupportedAgents.put("PHP_ALPINE", "/resources/agent_php_alpine.zip");
        autoUpgradeSupportedAgents.put("PHP_ARM", "/resources/agent_php_arm.zip");
        autoUpgradeSupportedAgents.put("DOTNET", "/resources/apminsight-dotnetagent.msi");
        autoUpgradeSupportedAgents.put("DOTNET_CORE", "/resources/apminsight-dotnetagent.msi");
        return autoUpgradeSupportedAgents;
    }

    /**
     * Keys and names for the module's self-monitoring profile.
     */
    public static final String APMINSIGHT_DEFAULT_MONITOR = "am.diagnostics.apminsight";
    public static final String APMINSIGHT_DEFAULT_MONITOR_PROFILE = "SelfMonitor-CustomProfile-JAVA";
    public static final String APMINSIGHT_DEFAULT_MONITOR_PROFILE_KEY = "APMINSIGHT_SELFMONITOR_PROFILE";

    public static final String APMINSIGHT_DIRECTORY = "apminsight";
    public static final String SELF_MONITOR = "self-monitor";

    public static final String APMINSIGHT_CONF_FILE = "apminsight.conf";
    public static final String APMINSIGHT_INFO_FILE = "apminsight.info";

    public static final String APMINSIGHT_DEF_MON_NAME = "APM Default Monitor";

    /**
     * Names of the host and port settings, plus a key for the instance-to-application id mapping.
     */
    public static final String APM_HOST = "apm.host";
    public static final String AGENT_SERVER_PORT = "agent.server.port";
    public static final String INSIDS_VS_APPIDS = "INSIDS_VS_APPIDS";

    /**
     * Declared from DEBUG to OFF, so ordinal() runs from 0 to 5 in that order; reordering the
     * constants changes the ordinals.
     */
    public static enum LogLevel {
        DEBUG, INFO, WARNING, CRITICAL, ERROR, OFF
    }

    /**
     * Read once at class load, with "apminsight" as the default. These fields are not final, and
     * the two below are built from this value only once, so reassigning trace_dir_home later
     * leaves them unchanged. The default gives "apminsight/traces/I-" on a Unix-like system.
     */
    public static String trace_dir_home = System.getProperty("apminsight.tracesdir", "apminsight");
    public static String trace_home = trace_dir_home + File.separatorChar + "traces";
    public static String ins_trace_home_prefix = trace_home + File.separatorChar + "I-";
    /**
     * Null until some code stores a scheduled task here, so readers must check for null before
     * cancelling or querying it.
     */
    public static ScheduledFuture<?> logRevertTask = null;

    /**
     * Names of configuration keys; the enabled or disabled values live elsewhere.
     */
    public static final String ENABLE_AUTOSCALE_BYDEFAULT = "apminsight.isautoscale.enabled";
    public static final String ENABLE_ZEROREQ_SUPPORT = "am.apminsight.request.threshold.enable";
    public static final String USER_PREFERENCE_GCKEY = "am.apminsight.home.user-pref";

    /**
     * Returns a new JSONObject on every call. The refresh time is the String "20", not a number,
     * and groupTypeView is read from global configuration at call time, so it follows the current
     * stored value.
     */
    public static JSONObject defaultUserPref() {
        JSONObject userPref = new JSONObject();
        userPref.put("defaultRefreshTime", "20");
        userPref.put("dataTypeView", "table");
        userPref.put("groupTypeView", DBUtil.getGlobalConfigValue("APMINSIGHTVIEW"));
        return userPref;
    }

    /**
     * Keys for the log level and for the instance-creation alert switch and message.
     */
    public static final String APMINSIGHT_LOG_LEVEL = "apminsight.log.level";
    public static final String APMINSIGHT_INS_CREATION_ALERT_ENABLED = "am.apminsight.inscreation.alert.enabled";
    public static final String APMINSIGHT_INS_CREATION_ALERT_MESSAGE = "am.apminsight.instance.creation.alert.message";

    /**
     * Starts with a space and an opening parenthesis and has no closing one, so the text that
     * follows must supply it.
     */
    public static final String APP_NAME_PREFIX = " (App Name: ";
    /**
     * Starts empty and is shared and mutable, like the cache maps above.
     */
    public static final Map<String, String> MISMATCHED_HOST_DETAILS = new HashMap<>();

    /**
     * Maps six raw table names to their data table types; a table name not listed returns null
     * from get.
     */
    public static final Map<String, APMDataTableType> PARTITIONINFO_DATATYPEMAP = new HashMap<String, APMDataTableType>() {
        {
            put("apm_ins_apdex_raw", APMDataTableType.INS_APDEX_DATA);
            put("apm_jvm_metrics_raw", APMDataTableType.JVM_METRIC_DATA);
            put("apm_errors_raw", APMDataTableType.ERRORS_RAW);
            put("apm_jvm_gc_raw", APMDataTableType.JVM_GC_DATA);
            put("apm_jvm_memory_metrics_raw", APMDataTableType.JVM_MEMORY_METRIC_DATA);
            put("apm_wt_raw", APMDataTableType.WT_APDEX_DATA);
        }
    };

    /**
     * 60 * 60 * 1000 = 3,600,000 ms in an hour, and 24 times that gives 86,400,000 ms in a day.
     */
    public static final long HOURSINMILLIS = 3600000L;
    public static final long DAYSINMILLIS = 86400000L;
    public static final String APMINSIGHT_AUTOSCALE_CLEANUP_SCHEDULER_NAME = "APMInsight_DataCleanUp";
    public static final String KUBERNETES_PODSNAME_ATTRIBUTEID = "79551";

    public static final String DOCKER_CONTAINER = "Docker Container";
    public static final String VIRTUALMACHINE = "VirtualMachine";
    public static final String VMWAREVM = "VMWAREVM";
    public static final String AZURE = "AZURE";

    /**
     * Identifiers of named queries, not SQL text.
     */
    public static final String QUERY_FETCH_INSTANCE_SERVERID = "get.instance.serverid";
    public static final String QUERY_UPDATE_SERVERID = "update.instance.serverid";
    public static final String QUERY_FETCH_TABLENAME = "get.tablename.byattributeid";
    public static final String QUERY_FETCH_RESOURCES_BYTABLENAME = "get.resources.bytablename";
    public static final String QUERY_FETCH_SERVER_RESOURCES = "get.server.monitor.resources";
    public static final String QUERY_FETCH_RESOURCES_MANAGEDOBEJCT = "get.server.details.by.resourceids";
    /**
     * Column names used to read the VM name and the pods name.
     */
    public static final String AZURE_COLUMN_NAME = "VMName";
    public static final String KUBERNETES_COLUMN_NAME = "PodsName";
    public static final String AZUREVIRTUALMACHINE = "AzureVirtualMachine";
    public static final String EC2INSTANCE = "EC2Instance";
    public static final String DOCKER = "Docker";
    /**
     * Prefix for argument names.
     */
    public static final String ARGS_PREFIX = "AM_ARGS_";
    public static final String KUBERNETES = "KUBERNETES";
    public static final String APMSANITYCHECKTASK = "APMSanityCheckTask";
    public static final String USERPARTITIONSWAPPERTASK = "UserPartitionTablesSwapperTask";
    public static final String PARTITIONTABLESSWAPPERTASK = "PartitionTablesSwapperTask";

    /**
     * Named-query id for apdex graph data, followed by keys for the apdex, response time and
     * exception blocks.
     */
    public static final String QUERY_FETCH_APDEX_GRAPH = "get.apdex.graphdata.byresid";
    public static final String APM_KEY_TRANSACTION = "APM-Key-Transaction";
    public static final String APDEX_DATA = "apdex_data";
    public static final String RESPONSE_TIME_DATA = "response_time_data";
    public static final String EXCEPTION_INFO = "exception_info";
    public static final String APPLICATION_NAME = "APPLICATION_NAME";
    /**
     * An int flag, not a String like most values here.
     */
    public static final int RCA_RULE_ANY_CONDITION = 1;
    /**
     * Request keys and the action values fav, unfav and configure that pair with KEY_ACTION.
     */
    public static final String KEY_ACTION = "action";
    public static final String KEY_TXN_ID = "txnid";
    public static final String ACTION_FAV = "fav";
    public static final String ACTION_UNFAV = "unfav";
    public static final String ACTION_CONFIGURE = "configure";
    public static final String QUERY_FETCH_MAPPEDRUM_RESOURCEID = "get.mappedrum.resourceid";

    /**
     * Audit keys come in enabled and disabled pairs, one per setting.
     */
    public static final String AUTOSCALE_AUDITLOG_ENABLED = "apminsight.autoscaling.audit.enabled";
    public static final String AUTOSCALE_AUDITLOG_DISABLED = "apminsight.autoscaling.audit.disabled";

    public static final String RUMINJECTION_AUDITLOG_ENABLED = "apminsight.ruminjection.allowed.audit.enabled";
    public static final String RUMINJECTION_AUDITLOG_DISABLED = "apminsight.ruminjection.allowed.audit.disabled";

    public static final String RUMMONITOR_CREATION_INAPM = "apminsight.rummonitor.creation.inapm";

    /**
     * Float literals such as 4.4f cannot be held exactly in binary, so compare versions against
     * them with the same float type rather than a double.
     */
    public static final float AUTO_RUM_SUPPORTED_PHP_VERSION = 4.4f;
    public static final float AUTO_RUM_SUPPORTED_JAVA_VERSION = 6.4f;

    /**
     * Config key for instance id migration, plus a key for the map from instance id to migration
     * id.
     */
    public static final String APMINSIGHT_INS_IDMIGRATION_ENABLED = "am.apminsight.instance.idmigration.enabled";
    public static final String INSID_VS_MIGRATIONID = "INSID_VS_MIGRATIONID";

    /**
     * Named-query ids for exception counts and for exception and HTTP error details per
     * transaction.
     */
    public static final String GET_EXCEPTION_COUNT_BY_TIME_RANGE = "get.exception.count.by.time.range";

    public static final String GET_EXCEPTION_DETAILS_BY_TRANSACTION_SPLIT = "get.exception.detail.by.transaction";
    
    public static final String GET_HTTP_ERROR_DETAIL_BY_TRANSACTION = "get.http.error.detail.by.transaction";

    /**
     * Retention units are String codes, "1" for hours and "0" for days, so compare them with
     * equals and not as numbers or booleans.
     */
    public static final String RETENTION_UNIT_HOURS = "1";
    public static final String RETENTION_UNIT_DAYS = "0";
}
