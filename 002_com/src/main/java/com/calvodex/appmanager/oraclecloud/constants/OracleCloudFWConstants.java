/*
 * Holds per-resource-type settings for an Oracle Cloud framework: service host prefix, get and
 * list API paths, metric definitions, header and tag mappings, parent-resource links and
 * pagination limits. The class is abstract and its fields are protected, so subclasses fill them
 * in; the getters hand back the fields themselves, so callers get the live maps and array, and
 * changes made through them alter this object.
 */
package com.calvodex.appmanager.oraclecloud.constants;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class OracleCloudFWConstants {
	
	protected String serviceHostPrefix = null;
	protected String getAPIPath = null;
	protected String listAPIPath = null;
	protected String[] stateMetricValues = null;
	/**
	 * Linked maps keep insertion order, so iterating these follows the order subclasses added
	 * entries.
	 */
	protected Map<String, String[]> configurationMetrics = new LinkedHashMap<>();
	protected Map<String, OracleCloudFWTabularConstants> tabularMetrics = new LinkedHashMap<>();
	protected LinkedHashMap<String, Object[]> monitorCONFHeaders = new LinkedHashMap<>();
	/**
	 * A plain HashMap, so iteration order here is not defined.
	 */
	protected Map<String,String> replaceTagMappings = new HashMap<>();
	protected String parentFWType = null;
	protected String parentResourceIdField = null;
	protected String parentServiceHostPrefix = null;
	protected String parentListAPIPath = null;
	/**
	 * Defaults of 10 pages and 1000 records apply unless a subclass assigns other values.
	 */
	protected int maxPaginationPages = 10;
	protected int maxPaginationRecords = 1000;

	public String getServiceHostPrefix() {
		return serviceHostPrefix;
	}

	public String getGetAPIPath() {
		return getAPIPath;
	}

	public String getListAPIPath() {
		return listAPIPath;
	}

	public String[] getStateMetricValues() {
		return stateMetricValues;
	}

	public Map<String, String[]> getConfigurationMetrics() {
		return configurationMetrics;
	}

	public Map<String, OracleCloudFWTabularConstants> getTabularMetrics() {
		return tabularMetrics;
	}

	public LinkedHashMap<String, Object[]> getMonitorCONFHeaders() {
		return monitorCONFHeaders;
	}

	public Map<String,String> getReplaceTagMappings()
	{
		return replaceTagMappings;
	}

	public String getParentFWType() {
		return parentFWType;
	}

	public String getParentResourceIdField() {
		return parentResourceIdField;
	}

	public String getParentServiceHostPrefix() {
		return parentServiceHostPrefix;
	}
	public String getParentListAPIPath() {
		return parentListAPIPath;
	}

	public int getMaxPaginationPages() {
		return maxPaginationPages;
	}

	public int getMaxPaginationRecords() {
		return maxPaginationRecords;
	}
}
