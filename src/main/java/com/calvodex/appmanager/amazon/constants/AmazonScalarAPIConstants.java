package com.calvodex.appmanager.amazon.constants;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * A further API call of a framework monitor type whose answer gives more scalar metrics: its
 * service, path and query parameters, the XML node of the answer, the metrics (XPath and custom
 * method each), when the call is skipped, and the group the metrics are shown under.
 */
public class AmazonScalarAPIConstants {

	private String serviceName;
	private boolean useGlobalRegion;
	private String apiURI;
	private SortedMap<String, String> queryParameters = new TreeMap<>();
	private String xmlNodeName;
	private Map<String, String[]> metricsConfig = new HashMap<>();
	private Predicate<Object[]> skipAPIPredicate;
	private String uiGroupName;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public boolean isUseGlobalRegion() {
		return useGlobalRegion;
	}

	public void setUseGlobalRegion(boolean useGlobalRegion) {
		this.useGlobalRegion = useGlobalRegion;
	}

	public String getApiURI() {
		return apiURI;
	}

	public void setApiURI(String apiURI) {
		this.apiURI = apiURI;
	}

	public SortedMap<String, String> getQueryParameters() {
		return queryParameters;
	}

	public void setQueryParameters(SortedMap<String, String> queryParameters) {
		this.queryParameters = queryParameters;
	}

	public String getXmlNodeName() {
		return xmlNodeName;
	}

	public void setXmlNodeName(String xmlNodeName) {
		this.xmlNodeName = xmlNodeName;
	}

	public Map<String, String[]> getMetricsConfig() {
		return metricsConfig;
	}

	public void setMetricsConfig(Map<String, String[]> metricsConfig) {
		this.metricsConfig = metricsConfig;
	}

	/** True for the values (type, configuration metrics...) for which the call is not made. */
	public boolean skipAPI(Object[] values) {
		return skipAPIPredicate != null && skipAPIPredicate.test(values);
	}

	public void setSkipAPIPredicate(Predicate<Object[]> skipAPIPredicate) {
		this.skipAPIPredicate = skipAPIPredicate;
	}

	public String getUiGroupName() {
		return uiGroupName;
	}

	public void setUiGroupName(String uiGroupName) {
		this.uiGroupName = uiGroupName;
	}
}
