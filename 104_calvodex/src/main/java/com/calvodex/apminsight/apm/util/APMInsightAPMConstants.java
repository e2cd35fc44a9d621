/*
 * Holds shared constants and two small factory methods for the application-performance agent
 * module. These cover agent type names, folder paths fixed from the JVM's working directory when
 * the class loads, agent file and download tables, auto-upgrade resource paths and per-language
 * environment-parameter labels. Several static maps and non-final fields are plain mutable holders
 * shared by every caller in the JVM, so whatever one caller writes into them, all others see. Both
 * methods build a fresh collection on each call, so a caller may change its result without
 * affecting anyone else.
 */
package com.calvodex.apminsight.apm.util;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ScheduledFuture;

public class APMInsightAPMConstants {
	public static final String RESOURCEID = "RESOURCEID";
	public static final String SERVERSTATUS = "SERVERSTATUS";
	public static final String STATE = "STATE";
	// uris
	public static final String APMINSIGHT_V2_URI = "/api/v2/apminsight/";
	public static final String APMINSIGHT_V3_URI = "/api/v3/apminsight/";
	public static final String APMINSIGHT_V3_INSTANCE_INFOURL = "info/instances";
	public static final String APMINSIGHT_V3_APPLICATION_INFOURL = "info/applications";
	public static final String APMINSIGHT_V3_CACHE_URL = "home/cache";
	public static final String JAVA = "JAVA";
	public static final String DOTNET = "DOTNET";
	public static final String NODEJS = "NODEJS";
	public static final String PHP = "PHP";
	public static final String RUBY = "RUBY";
	public static final String PYTHON = "PYTHON";
	/**
	 * Fixed once at class load from the running platform, so every path built from it uses a
	 * backslash on Windows and a forward slash elsewhere.
	 */
	public static final String FS = File.separator; // taking system file separator
	/**
	 * BASIC_AGENT_TYPES holds only the six base languages, while ALL_AGENT_TYPES adds four
	 * platform variants for ten entries; the two arrays also order RUBY and PHP differently, so
	 * their indexes do not line up.
	 */
	public static final String[] BASIC_AGENT_TYPES = { JAVA, DOTNET, NODEJS, PHP, RUBY, PYTHON };
	public static final String[] ALL_AGENT_TYPES = { JAVA, DOTNET, "DOTNET_SERVICE", "DOTNET_DESKTOP", "DOTNET_CORE",
			RUBY, PHP, "PHP_WINDOWS", NODEJS, PYTHON };

	/**
	 * Read from user.dir when the class loads and ends with a separator; later changes to user.dir
	 * do not move it. Each folder below is built from one declared above it, so the declaration
	 * order is needed for static initialization to compile and run.
	 */
	public static final String APM_RESOURCE_FOLDER = System.getProperty("user.dir") + FS + "resources" + FS;
	public static final String APMINSIGHT_RESOURCES_AGENT_FOLDER = APM_RESOURCE_FOLDER + FS + "apminsight" + FS;
	public static final String APMINSIGHT_BASE_FOLDER = new StringBuilder(System.getProperty("user.dir"))
			.append(File.separator).append("apminsight").append(File.separator).toString();
	public static final String APMINSIGHT_ADDMONITOR_DRAFT_FOLDER = new StringBuilder(APMINSIGHT_BASE_FOLDER)
			.append(File.separator).append("draft-details").toString();
	/**
	 * Holds the same draft-folder string computed just above, so it reflects the same user.dir
	 * snapshot.
	 */
	public static final String[] DEFAULT_FOLDERS_LIST = { APMINSIGHT_ADDMONITOR_DRAFT_FOLDER };
	public static final String[] JAVA_AGENTS_LIST = { "apminsight-javaagent_v16530.zip", "apminsight-javaagent.zip" };
	/**
	 * Double-brace initialization creates an anonymous HashMap subclass, which is why it declares
	 * a serialVersionUID. The JAVA entry stores the JAVA_AGENTS_LIST array itself, not a copy, so
	 * writing into either one changes both.
	 */
	public static final Map<String, String[]> AGENT_COMPLETE_FILE_LIST = new HashMap<String, String[]>() {
		static final long serialVersionUID = 1L;

		{
			put(JAVA, JAVA_AGENTS_LIST);
			put(DOTNET, new String[] { "apminsight-dotnetagent.msi" });
		}
	};

	/**
	 * Java keys here carry the version (JAVA_7, JAVA_8), unlike the bare JAVA key above, yet the
	 * file names are the same two that JAVA_AGENTS_LIST holds, so renaming an agent file means
	 * changing both tables.
	 */
	public static final Map<String, String> AGENT_FILE_NAMES = new HashMap<String, String>() {
		static final long serialVersionUID = 1L;

		{
			put("JAVA_7", "apminsight-javaagent.zip");
			put("JAVA_8", "apminsight-javaagent_v16530.zip");
			put(DOTNET, "apminsight-dotnetagent.msi");
		}
	};
	/**
	 * Keyed by the bare Java version as a string, "8" or "7", so a lookup with "JAVA_8" or with an
	 * Integer finds nothing and returns null.
	 */
	public static final Map<String, String> JAVA_AGENT_DOWNLOAD_LINKS = new HashMap<String, String>() {
		static final long serialVersionUID = 1L;

		{
			put("8",
					"https://www.vendor.example/products/applications_manager/54974026/apminsight-javaagent_v16530.zip");
			put("7", "https://archives.vendor.example/applications_manager/16430/apminsight-javaagent.zip");

		}
	};

	public static final String DOTNET_AGENT_DOWNLOAD_LINKS = "https://www.vendor.example/products/applications_manager/54974026/apminsight-dotnetagent.msi";

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
	 */
	public static final Long ONE_DAY_IN_MILLISECONDS = 86400000L;
	/**
	 * These three maps start empty and are filled at runtime. Final fixes only the reference, and
	 * HashMap does no locking of its own, so threads that share them must coordinate their access.
	 */
	public static final Map<String, List<String>> ADDMONITOR_SCRIPT_EXEC_CACHE_MAP_START = new HashMap<String, List<String>>();
	public static final Map<String, List<String>> ADDMONITOR_SCRIPT_EXEC_CACHE_MAP_END = new HashMap<String, List<String>>();
	public static final Map<String, Map<String, String>> ADDMONITOR_MONITOR_ADD_CACHE_MAP = new HashMap<String, Map<String, String>>();
	public static final String MONITOR_DISPLAY_NAME_CACHE = "MONITOR_DISPLAY_NAME_CACHE";

	/**
	 * Returns a new insertion-ordered map from internal parameter key to the label or field name
	 * used for the given agent type. Matching is exact and case-sensitive against lowercase names,
	 * so the upper-case constants such as JAVA, or null, fail every test and land in the final
	 * branch. Example: "php_windows" yields seven entries, starting agentInstallPath → installPath
	 * and ending actualHostName → MachineName.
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

			// Ruby gets a single entry, so callers cannot assume the os or agentInstallPath keys
			// exist for every type.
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

		} else {

			// Reached for "python" and for every value not matched above. It and the php branch
			// are the only ones that add exporter_installpath.
			AGENT_ENVIRONMENTAL_PARAMETERS.put("agentInstallPath", "AgentInstallPath");

			AGENT_ENVIRONMENTAL_PARAMETERS.put("os", "OS");

			AGENT_ENVIRONMENTAL_PARAMETERS.put("osArch", "OSArch");

			AGENT_ENVIRONMENTAL_PARAMETERS.put("osVersion", "OSVersion");

			AGENT_ENVIRONMENTAL_PARAMETERS.put("exporter_installpath", "exporter_installpath");

			AGENT_ENVIRONMENTAL_PARAMETERS.put("pythonVersion", "Python version");

		}
		return AGENT_ENVIRONMENTAL_PARAMETERS;
	}

	public static String[] unUsedJsfilesToBeRemoved = { "apminsight-action-events.js", "apminsight-event-handler.js",
			"apminsight-globals.js", "apminsight-hash-handler.js", "apminsight.js", "ie-fix.js",
			"jquery.datetimepicker.js", "jquery.htmlClean.min.js", "jquery.tablesorter.min.js",
			"jquery.tablesorter.pager.min.js" };

	public static final String APMINSIGHT_DEFAULT_MONITOR = "am.diagnostics.apminsight";
	public static final String APMINSIGHT_DEFAULT_MONITOR_PROFILE = "SelfMonitor-CustomProfile-JAVA";
	public static final String APMINSIGHT_DEFAULT_MONITOR_PROFILE_KEY = "APMINSIGHT_SELFMONITOR_PROFILE";
	public static final String APMINSIGHT_DIRECTORY = "apminsight";
	public static final String SELF_MONITOR = "self-monitor";
	public static final String APMINSIGHT_CONF_FILE = "apminsight.conf";
	public static final String APMINSIGHT_INFO_FILE = "apminsight.info";
	public static final String APMINSIGHT_DEF_MON_NAME = "APM Default Monitor";
	public static final String APM_HOST = "apm.host";
	public static final String APMINSIGHT_LOG_LEVEL = "apminsight.log.level";
	public static final String AGENT_SERVER_PORT = "agent.server.port";
	public static final String INSIDS_VS_APPIDS = "INSIDS_VS_APPIDS";

	public enum LogLevel {
		/**
		 * The declared order fixes ordinal() from DEBUG at 0 to OFF at 5, so reordering changes
		 * any comparison or stored value based on ordinals.
		 */
		DEBUG, INFO, WARNING, CRITICAL, ERROR, OFF
	}

	/**
	 * For auto update purpose
	 */
	public static Properties getAutoUpgradeSupportedAgents() {
		// A new Properties is built on each call, mapping agent type to a resource path, with
		// seven entries. PHP_ALPINE and PHP_ARM appear here but not in ALL_AGENT_TYPES. Plain put
		// works because every key and value is a String.
		Properties autoUpgradeSupportedAgents = new Properties();

		autoUpgradeSupportedAgents.put(JAVA, "/resources/apminsight-javaagent.zip");
		autoUpgradeSupportedAgents.put(PHP, "/resources/agent_php.zip");
		autoUpgradeSupportedAgents.put("PHP_WINDOWS", "/resources/agent_php.msi");
		autoUpgradeSupportedAgents.put("PHP_ALPINE", "/resources/agent_php_alpine.zip");
		autoUpgradeSupportedAgents.put("PHP_ARM", "/resources/agent_php_arm.zip");
		autoUpgradeSupportedAgents.put(DOTNET, "/resources/apminsight-dotnetagent.msi");
		autoUpgradeSupportedAgents.put("DOTNET_CORE", "/resources/apminsight-dotnetcoreagent.zip");

		return autoUpgradeSupportedAgents;
	}

	/**
	 * Read once at class load from the apminsight.tracesdir system property, defaulting to the
	 * relative name apminsight. The two paths below are built from it at that moment, so assigning
	 * trace_dir_home later leaves them unchanged. With the default on a Unix-like system,
	 * ins_trace_home_prefix is apminsight/traces/I-.
	 */
	public static String trace_dir_home = System.getProperty("apminsight.tracesdir", "apminsight");
	public static String trace_home = trace_dir_home + File.separatorChar + "traces";
	public static String ins_trace_home_prefix = trace_home + File.separatorChar + "I-";

	/**
	 * Null until some caller stores a scheduled task here. There is one shared slot, so storing a
	 * new task drops the reference to any earlier one.
	 */
	public static ScheduledFuture<?> logRevertTask = null;

	/**
	 * Contains the leading space and opening parenthesis only.
	 */
	public static final String APP_NAME_PREFIX = " (App Name: ";
	/**
	 * Starts empty and is a shared mutable HashMap, like the cache maps above.
	 */
	public static final Map<String, String> MISMATCHED_HOST_DETAILS = new HashMap<>();

}
