/*
 * Mutable bean describing one sub-table of a monitor. It records where the rows come from (source
 * marker, list API service, URI, query params and pagination), how rows are picked from the
 * response (parsing type and node XPath), and how cell values map to columns (values config,
 * headers and primary column). Setters fill it after construction, as the EFS mount target table
 * does, and most fields stay null until set. Getters return the stored objects directly, except
 * two that supply an empty fallback for null.
 */
package com.calvodex.appmanager.amazon.constants;

import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class AmazonTabularAPIConstants {

    private String tableName;
    /**
     * The EFS table passes the keySet view of the same map it gives as tableValuesConfig.
     */
    private Set<String> tableHeaders;
    private String primaryColumn;
    /**
     * Column name to value-config array; the EFS table stores {element name, formatter name}.
     */
    private Map<String, String[]> tableValuesConfig;
    private AmazonCustomTypes source;
    private AmazonCustomTypes sourceParsingType;
    private String sourceNodeName;
    private String sourceCustomMethodName;
    private String listAPIServiceName;
    private String listAPIURI;
    /**
     * Package-private with an XML default, unlike the private fields around it.
     */
    String listAPIResponseType = "text/xml";
    /**
     * Starts non-null so callers can put into the map from getQueryParamsForListAPI without
     * calling the setter first.
     */
    private SortedMap<String, String> queryParamsForListAPI = new TreeMap<>();
    private Object[] listAPIReplaceValues;
    private String paginationParamName;
    private String paginationValueXPath;

    private String customMethodForRow;

    private String methodToFilterRows;

    private boolean fetchCloudWatchData;



    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public AmazonCustomTypes getSource() {
        return source;
    }

    public void setSource(AmazonCustomTypes source) {
        this.source = source;
    }

    public AmazonCustomTypes getSourceParsingType() {
        return sourceParsingType;
    }

    public void setSourceParsingType(AmazonCustomTypes sourceParsingType) {
        this.sourceParsingType = sourceParsingType;
    }

    public String getSourceNodeName() {
        return sourceNodeName;
    }

    public void setSourceNodeName(String sourceNodeName) {
        this.sourceNodeName = sourceNodeName;
    }

    public Set<String> getTableHeaders() {
        return tableHeaders;
    }

    public void setTableHeaders(Set<String> tableHeaders) {
        this.tableHeaders = tableHeaders;
    }

    public String getPrimaryColumn() {
        return primaryColumn;
    }

    public void setPrimaryColumn(String primaryColumn) {
        this.primaryColumn = primaryColumn;
    }

    public Map<String, String[]> getTableValuesConfig() {
        return tableValuesConfig;
    }

    public void setTableValuesConfig(Map<String, String[]> tableValuesConfig) {
        this.tableValuesConfig = tableValuesConfig;
    }

    public String getCustomMethodForRow() {
        return customMethodForRow;
    }

    public void setCustomMethodForRow(String customMethodForRow) {
        this.customMethodForRow = customMethodForRow;
    }


    public String getListAPIServiceName() {
        return listAPIServiceName;
    }

    public void setListAPIServiceName(String listAPIServiceName) {
        this.listAPIServiceName = listAPIServiceName;
    }

    public String getListAPIURI() {
        return listAPIURI;
    }

    public void setListAPIURI(String listAPIURI) {
        this.listAPIURI = listAPIURI;
    }

    /**
     * Never returns null: an unset array comes back as a new empty array.
     */
    public Object[] getListAPIReplaceValues() {
        return listAPIReplaceValues == null ? new Object[0] : listAPIReplaceValues;
    }

    /**
     * As varargs, a call with no arguments stores an empty array, while a null array reference
     * stores null, which the getter replaces with an empty array.
     */
    public void setListAPIReplaceValues(Object... listAPIReplaceValues) {
        this.listAPIReplaceValues = listAPIReplaceValues;
    }

    public String getPaginationParamName() {
        return paginationParamName;
    }

    public void setPaginationParamName(String paginationParamName) {
        this.paginationParamName = paginationParamName;
    }

    public String getPaginationValueXPath() {
        return paginationValueXPath;
    }

    public void setPaginationValueXPath(String paginationValueXPath) {
        this.paginationValueXPath = paginationValueXPath;
    }

    public String getMethodToFilterRows() {
        return methodToFilterRows;
    }

    public void setMethodToFilterRows(String methodToFilterRows) {
        this.methodToFilterRows = methodToFilterRows;
    }
    /**
     * The getter and setter share the name fetchCloudWatchData and differ only by the boolean
     * parameter; the value defaults to false.
     */
    public boolean fetchCloudWatchData() {
        return fetchCloudWatchData;
    }

    public void fetchCloudWatchData(boolean fetchCloudWatchData) {
        this.fetchCloudWatchData = fetchCloudWatchData;
    }

    public String getSourceCustomMethodName() {
        return sourceCustomMethodName;
    }

    public void setSourceCustomMethodName(String sourceCustomMethodName) {
        this.sourceCustomMethodName = sourceCustomMethodName;
    }

    public SortedMap<String, String> getQueryParamsForListAPI() {
        // If the setter stored null, each call returns a new empty TreeMap, and puts into it are
        // not kept in the object. Otherwise the stored map itself is returned.
        return queryParamsForListAPI == null ? new TreeMap<>() : queryParamsForListAPI;
    }

    public void setQueryParamsForListAPI(SortedMap<String, String> queryParamsForListAPI) {
        this.queryParamsForListAPI = queryParamsForListAPI;
    }

    public String getListAPIResponseType() {
        return listAPIResponseType;
    }

    public void setListAPIResponseType(String listAPIResponseType) {
        this.listAPIResponseType = listAPIResponseType;
    }

}
