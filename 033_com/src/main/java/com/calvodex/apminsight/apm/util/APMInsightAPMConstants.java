/*
 * Holds fixed values shared by APM Insight code: API path prefixes and endpoint suffixes, lists of
 * agent type names, a one-day span in milliseconds, self-monitor names and keys, and script file
 * names. The two static methods build a new collection on each call, so a caller can change its
 * result without affecting other callers. One maps an agent type to the environment fields to show
 * and their labels. The other maps the agent types that support auto-upgrade to the path of their
 * package.
 */
package com.calvodex.apminsight.apm.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class APMInsightAPMConstants {

	/**
	 * The version prefixes end with a slash and the suffixes below have none at the start, so
	 * prefix plus suffix forms a full path, for example /api/v3/apminsight/info/instances.
	 */
	public static final String APMINSIGHT_V2_URI = "/api/v2/apminsight/";
	public static final String APMINSIGHT_V3_URI = "/api/v3/apminsight/";
	public static final String APMINSIGHT_V3_INSTANCE_INFOURL = "info/instances";
	public static final String APMINSIGHT_V3_APPLICATION_INFOURL = "info/applications";
	public static final String APMINSIGHT_V3_CACHE_URL = "home/cache";
	/**
	 * The short list has one entry per agent family, while the full list below adds the .NET and
	 * PHP variants in a different order, so positions do not line up between the two.
	 */
	public static final String[] BASIC_AGENT_TYPES = {"JAVA", "DOTNET", "NODEJS", "PHP", "RUBY", "PYTHON"};
	public static final String[] ALL_AGENT_TYPES = {"JAVA", "DOTNET", "DOTNET_SERVICE", "DOTNET_DESKTOP", "DOTNET_CORE", "RUBY", "PHP", "PHP_WINDOWS", "NODEJS", "PYTHON"};
	/**
	 * Evaluates to 86,400,000: the int product 86,400 is widened by the long literal before the
	 * last multiply, then boxed to Long.
	 */
	public static final Long ONE_DAY_IN_MILLISECONDS = 24 * 60 * 60 * 1000L;

	/**
	 * Builds a new insertion-ordered map from environment field keys to display labels for one
	 * agent type. Matching is exact and case-sensitive against lowercase names, so "JAVA", null or
	 * any unknown type falls to the final branch and gets the Python field set. Each family has
	 * its own label style; for example php and php_windows get os_type plus the exporter path and
	 * MachineName entries.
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
     * Keys are upper-case agent type names and values are package paths on the server. A type not
     * listed, such as NODEJS or PYTHON, gets null from getProperty. The Windows PHP and .NET
     * packages are .msi installers, the rest .zip archives.
     */
    public static Properties getAutoUpgradeSupportedAgents() {
        Properties autoUpgradeSupportedAgents = new Properties();
        autoUpgradeSupportedAgents.put("JAVA", "/resources/apminsight-javaagent.zip");
        autoUpgradeSupportedAgents.put("PHP", "/resources/agent_php.zip");
        autoUpgradeSupportedAgents.put("PHP_WINDOWS", "/resources/agent_php.msi");
        autoUpgradeSupportedAgents.put("PHP_ALPINE", "/resources/agent_php_alpine.zip");    
        autoUpgradeSupportedAgents.put("PHP_ARM", "/resources/agent_php_arm.zip");
        autoUpgradeSupportedAgents.put("DOTNET", "/resources/apminsight-dotnetagent.msi");
		autoUpgradeSupportedAgents.put("DOTNET_CORE", "/resources/apminsight-dotnetcoreagent.zip");
        return autoUpgradeSupportedAgents;
    }

	/**
	 * Bare script file names without directories.
	 */
	public static String[] unUsedJsfilesToBeRemoved = {
        "apminsight-action-events.js",
        "apminsight-event-handler.js",
        "apminsight-globals.js",
        "apminsight-hash-handler.js",
        "apminsight.js",
        "ie-fix.js",
        "jquery.datetimepicker.js",
        "jquery.htmlClean.min.js",
        "jquery.tablesorter.min.js",
        "jquery.tablesorter.pager.min.js"
    };

	/**
	 * Declaration order fixes ordinal() and compareTo, with DEBUG lowest and OFF highest.
	 */
	public static enum LogLevel {
        DEBUG,
        INFO,
        WARNING,
        CRITICAL,
        ERROR,
        OFF
    }
    /**
	 * **************APMInsight Self-monitor related constants************
	 */
    // Monitor properties
    public static final String APMINSIGHT_DEFAULT_MONITOR = "am.diagnostics.apminsight";
    // Profile for a monitor
    public static final String APMINSIGHT_DEFAULT_MONITOR_PROFILE = "SelfMonitor-CustomProfile-JAVA";
    public static final String APMINSIGHT_DEFAULT_MONITOR_PROFILE_KEY = "APMINSIGHT_SELFMONITOR_PROFILE";
    /**
     * Bare directory and file names without path separators.
     */
    public static final String APMINSIGHT_DIRECTORY = "apminsight";
    public static final String SELF_MONITOR = "self-monitor";
    public static final String APMINSIGHT_CONF_FILE = "apminsight.conf";
    public static final String APMINSIGHT_INFO_FILE = "apminsight.info";
    public static final String APMINSIGHT_DEF_MON_NAME = "APM Default Monitor";
    public static final String APM_HOST = "apm.host";
    public static final String APMINSIGHT_LOG_LEVEL = "apminsight.log.level";
    public static final String AGENT_SERVER_PORT = "agent.server.port";
    public static final String JAVA = "JAVA";
}
