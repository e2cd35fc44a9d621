/*
 * Holds constants and static helpers for the Prometheus integration: API paths, per-monitor-type
 * lookups of data collector class names and discovery PromQL queries, and mapping of
 * data-collection error keys to localized messages. It also provides a localhost test and
 * integration thread naming. Both lookup maps are filled once in the static initializer and only
 * read afterwards, and a monitor type that is not listed yields null.
 */
package com.me.apm.core.prometheus;

import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.core.prometheus.model.Prometheus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;

public class PromUtils {

	public static final String API_VERSION = "v1";

	public static final String QUERY_API_ENDPOINT = "/api/v1/query";
	public static final String READINESS_CHECK_API_ENDPOINT = "/-/ready";
	public static final String TARGETS_ENDPOINT = "/api/v1/targets";
	public static final String QUERY_API_PARAM = "query";
	/**
	 * Resolves to "/api/v1/query?query=", so callers append the PromQL text to it.
	 */
	public static final String API_SUB_URL = QUERY_API_ENDPOINT +"?"+QUERY_API_PARAM+"=";
	
	/**
	 * Keys match the names in SUPPORTED_TYPES; the values are fully qualified class names kept as
	 * strings.
	 */
	private static Map<String, String> monTypeVsdcclass = new HashMap<String, String>();
	private static Map<String, String> monTypeVsDiscoveryQuery = new HashMap<String, String>();
	
	public static final String [] SUPPORTED_TYPES = {"Tomcat-server", "OpenShift"};
	
	public static final String PROMETHEUS_DISCOVERY_SCHEDULER_NAME = "PrometheusDiscovery";
	public static final int PROMETHEUS_DISCOVERY_SCHEDULER_MAX_THREADS = 1;
	
	public static final String EXPOSED_API_DC_MODE 	= "API";
	public static final String SSH_DC_MODE         	= "SSH";
	
	public static final String DISCOVERY_ACTION    	= "DISCOVERY";
	public static final String POLLING_ACTION      	= "POLLING";
	
	static {
		monTypeVsdcclass.put("Tomcat-server", "com.me.apm.core.prometheus.datacollection.tomcat.TomcatPromDataCollector");
		monTypeVsdcclass.put("OpenShift", "com.me.apm.core.prometheus.datacollection.openshift.OpenShiftPromDataCollector");
		
		// Both discovery queries sum by instance and job, so each result series is one job and
		// instance pair, which getMONameOfJobInstance turns into a name.
		monTypeVsDiscoveryQuery.put("Tomcat-server", "sum by (instance, job) (tomcat_info)");
		monTypeVsDiscoveryQuery.put("OpenShift", "sum by (instance, job) (kube_node_info)");
	}
	//dc class
	public static String getPrometheusDCClass(String monitortype) {
		return monTypeVsdcclass.get(monitortype);
	}
	//discovery promql query
	public static String getDiscoveryPromQLQuery(String monitortype) {
		return monTypeVsDiscoveryQuery.get(monitortype);
	}
	//get the mo name from job,instance
	public static String getMONameOfJobInstance(String job, String instance){
		// For job "tomcat" and instance "host1:9090" this returns "tomcat_host1:9090".
		return new StringBuilder(job).append("_").append(instance).toString();
	}
	//get addition error message
	public static String getAddonAdditonErrorMessage(String dcErrorKey, Prometheus prometheus){
		// The connection-failure, 400 and 404 keys share one message that names the API host. The
		// SSH cases read the SSH parameters instead, so the Prometheus object must carry the
		// parameters matching the key.
		switch (dcErrorKey) {
			case "am.addon.prometheus.dc.api.connection.failed":
			case "am.addon.prometheus.dc.api.status.404":
			case "am.addon.prometheus.dc.api.status.400":
				return FormatUtil.getString("am.webclient.prometheus.addition.api.conn.failed", new String[]{prometheus.getApiParams().getHost()});
			case "am.addon.prometheus.dc.api.status.401":
				return FormatUtil.getString("am.webclient.prometheus.addition.api.err.401");
			case "am.addon.prometheus.dc.api.status.615":
				return FormatUtil.getString("am.webclient.prometheus.addition.api.err.615", new String[]{prometheus.getApiParams().getHost()});
			case "am.addon.prometheus.dc.ssh.localapi.connection.failed":
				return FormatUtil.getString("am.webclient.prometheus.addition.ssh.localapi.conn.failed", new String[]{prometheus.getServerUrl(), prometheus.getSshParams().getSshHost()});
			case "am.addon.prometheus.dc.ssh.connection.timeout":
				return FormatUtil.getString("am.webclient.prometheus.addition.ssh.conn.timeout");
			case "am.addon.prometheus.dc.ssh.connection.refused":
				return FormatUtil.getString("am.webclient.prometheus.addition.ssh.conn.failed", new String[]{prometheus.getSshParams().getSshHost()});
			case "am.addon.prometheus.dc.ssh.invalid.logincredentials":
				return FormatUtil.getString("am.webclient.prometheus.addition.ssh.login.failed");
			case "am.webclient.jdk15.unknownhosterror.text":
				return FormatUtil.getString("am.webclient.jdk15.unknownhosterror.text", new String[]{prometheus.getSshParams().getSshHost()});
			default:
				// Any other key is treated as a resource key in its own right and localized
				// directly.
				return FormatUtil.getString(dcErrorKey);	
		}
	}
	
	public static boolean isLocalhost(String host) {
		if (host == null)
			return false;
		// "localhost" is matched case-insensitively; other host names, including IPv6 loopback,
		// fall through to false.
		if ("localhost".equals(host.toLowerCase()))
			return true;
		if (InetAddressUtils.isIPv4Address(host)) {
			return host.startsWith("127");
		}
		else {
			return false;
		}
	}
	
	public static String getThreadNameForIntegration(long prometheusId){
		// A new formatter is created on each call and uses a 12-hour clock with an AM or PM
		// marker. For a thread named "worker" and id 42 the result looks like
		// "worker#integ-42#03:15:07PM".
		DateFormat dateFormat =  new SimpleDateFormat("hh:mm:ssa");
		return new StringBuilder(Thread.currentThread().getName()).append("#integ-")
				.append(prometheusId).append("#")
				.append(dateFormat.format(new Date()))
				.toString();
	}
	
}
