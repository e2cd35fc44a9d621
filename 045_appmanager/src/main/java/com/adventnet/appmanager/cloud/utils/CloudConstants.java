/*
 * Shared string keys, status words, command fragments and lookup tables for the cloud monitoring
 * code, grouped under AWS, Azure and Kubernetes headings. Static initializers run once at class
 * load, in source order. They set the date formatter's zone and fill four mutable collections: the
 * action-code map, the parent monitor type list, the kubectl argument list and the default pod
 * map. The collections are public and shared, so a change made through one caller is seen by every
 * other.
 */
package com.adventnet.appmanager.cloud.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class CloudConstants {

	/**
	 * Filled in the static block below, in the order of the add calls. Each entry holds kubectl
	 * arguments only, without the program name. Being public and non-final, it can be replaced or
	 * edited by any caller.
	 */
	public static ArrayList<String> kubectlCommands = new ArrayList<>();
	/**
	 * Maps a pod name to a second name. Four of the eight entries map to NO_DATA ("-") instead of
	 * a name.
	 */
	public static HashMap<String, String> defaultPods = new HashMap<>();

	
	public static final String YES = "YES";
	public static final String SCALAR = "SCALAR";
	public static final String HEADERS = "headers";
	public static final String RECORDS = "records";
	public static final String TOCONCAT = "TOCONCAT";
	
	//AWS related constants
	public static final String SUCCESS = "SUCCESS";
	public static final String FAILURE = "FAILURE";
	public static final String DBSOCKETREADTIMEOUT = "DBSOCKETREADTIMEOUT";
	public static final String DBSQLTIMEOUT = "DBSQLTIMEOUT";
	public static final String QUERYPERMISSIONERROR = "QUERYPERMISSIONERROR";
	public static final String DBNOTOPENERROR = "DBNOTOPENERROR";
	public static final String DBINTERRUPTEDTASK = "DBINTERRUPTEDTASK";
	public static final String HTMLBREAK = "<br>";
	public static final String TABULAR = "TABULAR";
	
	public static final String PASSED = "passed";
	public static final String AUTHENTICATION = "authentication";
	public static final String FAILED = "failed";
	public static final String NO_DATA = "-";
	public static final String TRUE_VALUE = "true";
	
	/**
	 * A tab followed by a pipe. It is built into KUBE_COMPONENTDETAILS_HEADER, so changing it
	 * changes that header too.
	 */
	public static final String COLUMN_DELIMITER = "\t|";
	public static final String POLLINTERVALPROP = "pollintervalinmin";
	public static final String METHODTYPE = "MethodType";
	public static final String URLPATH = "URLPATH";
	public static final String QUERYTYPE = "QUERYTYPE";
	public static final String ID = "ID";
	public static final String GROUP = "GROUP";
	public static final String REPLACETAGS = "REPLACETAGS";
	public static final String PROPERTY = "PROPERTY";
	public static final String TABULARREPLACETAGS = "TABULARREPLACETAGS";
	public static final String TABLETYPE = "TABLETYPE";
	public static final String CHECKPROPERTY = "checkProperty";
	public static final String SCALARPROPS = "scalarProps";
	public static final String STATISTIC = "STATISTIC";
	public static final String NAMESPACE = "NAMESPACE";
	public static final String METRICNAME = "metricName";
	public static final String PRIMARYKEY = "PRIMARYKEY";
	public static final String NAME = "NAME";
	public static final String DECIMAL = "DECIMAL";
	public static final String COUNT = "COUNT";
	public static final String SIZE = "size";
	
	public static final String CONFIGKEY = "configKey";
	public static final String METRICKEY = "metricKey";
	
	public static final String SCALARREPLACETAGS = "SCALARREPLACETAGS";
	public static final String MONITORTYPE = "MonitorType";
	public static final String MAPPINGNAME = "MAPPINGNAME";
	
	public static final String RUNNING = "RUNNING";
	
	public static final String HOSTNAME = "HOSTNAME";
	public static final String STOPPED = "STOPPED";
	
	public static final String RECENTDATAPOINT = "RECENTDATAPOINT";
	
	public static final String MONITORERROR = "monitorError";
	/**
	 * Separator of two hash characters, distinct from TRIPLEHASH below.
	 */
	public static final String MONITORERROR_DELIMITER = "##";
	public static final int MONITORERROR_CRITICAL = 1;
	public static final int MONITORERROR_WARNING = 4;
	public static final int MONITORERROR_CLEAR = 5;
	
	/**
	 * The 'Z' in the pattern is quoted, so it is printed as a literal letter and not as a zone.
	 * The output is only correct because the static block sets the zone to GMT.
	 */
	public static final SimpleDateFormat SDFWITHOUTMILLISEONDS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	
	//Azure
	public static final String AVERAGE = "average";
	public static final String TOTAL = "total";
	public static final String MINIMUM = "minimum";
	public static final String MAXIMUM = "maximum";
	/**
	 * The reference is final but the contents are not. The keys are numeric strings, filled once
	 * in the static block.
	 */
	public static final Map<String, String> CLOUDACTIONS = new HashMap<>();
	public static final List<String> PARENTMONITORTYPES = new ArrayList<>();
	
	static {
		// Without this line the formatter would use the JVM default zone while still printing a
		// literal Z.
		SDFWITHOUTMILLISEONDS.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		CLOUDACTIONS.put("22", "Start");
		CLOUDACTIONS.put("23", "Stop");
		CLOUDACTIONS.put("24", "Restart");
		
		PARENTMONITORTYPES.add("MicrosoftAzure");
	}
	
	//Kubernetes
	public static final String KUBE_SET_PROXY_CMD = "config set clusters.%s.proxy-url %s";
	public static final String KUBE_VERSION_CMD = "version -o json";
	public static final String KUBE_NAMESPACE_CMD = "get namespaces -o json";
	public static final String KUBE_COMPONENT_CMD = "get componentstatuses -o json --all-namespaces";
	public static final String KUBE_NODE_CMD = "get nodes -o json";
	public static final String KUBE_PODS_CMD = "get pods -o json --all-namespaces";
	public static final String KUBE_SERVICE_CMD = "get services -o json --all-namespaces";
	public static final String KUBE_DEPLOYMENT_CMD = "get deployments -o json --all-namespaces";
	public static final String KUBE_PV_CMD = "get persistentvolumes -o json --all-namespaces";
	public static final String KUBE_PVC_CMD = "get persistentvolumeclaims -o json --all-namespaces";
	/**
	 * The only command in the list without "-o json", so its output is plain text rather than
	 * JSON.
	 */
	public static final String KUBE_NODE_DESCRIBE_CMD = "describe nodes";
	
	/**
	 * This marker and KUBE_COMPONENTDETAILS_ENDS bracket one table section of text output.
	 */
	public static final String KUBE_COMPONENTDETAILS_STARTS = "<--table Component Details starts-->";
	/**
	 * Resolves to "ComponentName\t|custom_row_availability\t|custom_row_message": three columns,
	 * joined by COLUMN_DELIMITER.
	 */
	public static final String KUBE_COMPONENTDETAILS_HEADER = "ComponentName"+ COLUMN_DELIMITER + "custom_row_availability" + COLUMN_DELIMITER + "custom_row_message";
	public static final String KUBE_COMPONENTDETAILS_ENDS = "<--table Component Details ends-->";
	public static final String TRIPLEHASH = "###";
	
	static {
		// The list order follows these calls: version first, describe nodes last.
		kubectlCommands.add(KUBE_VERSION_CMD);
		kubectlCommands.add(KUBE_NAMESPACE_CMD);
		kubectlCommands.add(KUBE_COMPONENT_CMD);
		kubectlCommands.add(KUBE_NODE_CMD);
		kubectlCommands.add(KUBE_PODS_CMD);
		kubectlCommands.add(KUBE_SERVICE_CMD);
		kubectlCommands.add(KUBE_DEPLOYMENT_CMD);
		kubectlCommands.add(KUBE_PV_CMD);
		kubectlCommands.add(KUBE_PVC_CMD);
		kubectlCommands.add(KUBE_NODE_DESCRIBE_CMD);
	}
	
	static {
		defaultPods.put("kube-proxy", "kube-proxy");
		defaultPods.put("kube-flannel-ds", "flannel");
		defaultPods.put("coredns", "kube-dns");
		defaultPods.put("kubernetes-dashboard", "kubernetes-dashboard");
		// The four control-plane names from here down map to NO_DATA rather than to a second name.
		defaultPods.put("kube-scheduler", CloudConstants.NO_DATA);
		defaultPods.put("kube-controller", CloudConstants.NO_DATA);
		defaultPods.put("kube-apiserver", CloudConstants.NO_DATA);
		defaultPods.put("etcd", CloudConstants.NO_DATA);
	}
	
	//Azure 
	public static final String AZURE_OAUTH_API = "/%s/oauth2/v2.0/token";
	public static final String AZURE_OAUTH_API_HOST = "login.microsoftonline.com";
	
	public static final String ERROR_RESPONSE = "errorResponse";
	public static final String GET_API_ERROR_RESPONSE = "toCheckResponseIfError";
	public static final String REQUESTHEADERS = "RequestHeaders";
	
	public static final String GRAPH_API_HOST = "graph.microsoft.com";
	
	
}
