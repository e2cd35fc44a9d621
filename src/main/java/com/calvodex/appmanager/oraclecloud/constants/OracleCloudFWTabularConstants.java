package com.calvodex.appmanager.oraclecloud.constants;

import java.util.Map;
import java.util.Set;

/**
 * One table of an OCI framework monitor type: where its rows come from (source "LIST_API", a list
 * call whose path template is filled with configuration metric values, or "GET_API", a node of the
 * resource's own answer), the node that holds the rows, its columns (JSON path per column) and
 * its paging limits (0: the framework's own).
 */
public class OracleCloudFWTabularConstants {

	private String tableName;
	private String source;
	private String sourceNodeName;
	private String listAPIURI;
	private Object[] listAPIReplaceValues = new Object[0];
	private Set<String> tableHeaders;
	private Map<String, String[]> tableValuesConfig;
	private int maxPaginationPages;
	private int maxPaginationRecords;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSourceNodeName() {
		return sourceNodeName;
	}

	public void setSourceNodeName(String sourceNodeName) {
		this.sourceNodeName = sourceNodeName;
	}

	public String getListAPIURI() {
		return listAPIURI;
	}

	public void setListAPIURI(String listAPIURI) {
		this.listAPIURI = listAPIURI;
	}

	public Object[] getListAPIReplaceValues() {
		return listAPIReplaceValues;
	}

	public void setListAPIReplaceValues(Object... listAPIReplaceValues) {
		this.listAPIReplaceValues = listAPIReplaceValues;
	}

	public Set<String> getTableHeaders() {
		return tableHeaders;
	}

	public void setTableHeaders(Set<String> tableHeaders) {
		this.tableHeaders = tableHeaders;
	}

	public Map<String, String[]> getTableValuesConfig() {
		return tableValuesConfig;
	}

	public void setTableValuesConfig(Map<String, String[]> tableValuesConfig) {
		this.tableValuesConfig = tableValuesConfig;
	}

	public int getMaxPaginationPages() {
		return maxPaginationPages;
	}

	public void setMaxPaginationPages(int maxPaginationPages) {
		this.maxPaginationPages = maxPaginationPages;
	}

	public int getMaxPaginationRecords() {
		return maxPaginationRecords;
	}

	public void setMaxPaginationRecords(int maxPaginationRecords) {
		this.maxPaginationRecords = maxPaginationRecords;
	}
}
