/*
 * Holds the per-service request settings that a subclass assigns in its constructor: service name,
 * get and list URIs, XPath strings for configuration values, monitor header mappings, pagination
 * and tabular sub-tables. The fields are package-private so that subclasses in this package assign
 * them directly. Every getter hands back the field itself, so a caller that changes a returned map
 * changes this instance's map. Two abstract methods leave account-type support and the default
 * region to each service.
 */
package com.calvodex.appmanager.amazon.constants;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract  class AmazonAPIConstants {

    String serviceName = null;
    boolean useGlobalRegion = false;
    String getAPIURI = null;
    Object[] getAPIParams = null;
    String listAPIURI = null;
    Map<String,String> paginationDetails = new HashMap<>();
    AmazonCustomTypes listAPIParsingType = null;
    String xmlNodeName = null;
    /**
     * A TreeMap keeps query parameter keys in sorted order, whatever order they are put in.
     */
    SortedMap<String, String> queryParameters = new TreeMap<>();
    /**
     * Defaults to XML; a subclass reassigns it to change what getResponseType reports.
     */
    String responseType = "text/xml";
    String [] stateMetricValues = null;

    /**
     * Keyed by metric name; the EFS subclass stores an XPath followed by a formatter name string
     * for each key.
     */
    Map<String, String[]> configurationMetrics = new HashMap<>();

    Map<String, AmazonTabularAPIConstants> tabularMetrics = new HashMap<>();

    /**
     * A LinkedHashMap keeps headers in the order subclasses put them, and that is the order they
     * are iterated.
     */
    LinkedHashMap<String , Object[]> monitorCONFHeaders = new LinkedHashMap<String , Object[]>();

    public Map<String, String[]> getConfigurationMetrics() {
        return configurationMetrics;
    }

    public Object[] getGetApiParam() {
        return getAPIParams;
    }

    public String getGetApiUri() {
        return getAPIURI;
    }

    public String getListApiUri() {
        return listAPIURI;
    }

    public String getServiceName() {
        return serviceName;
    }

    public SortedMap<String, String> getQueryParameters() {
        return queryParameters;
    }

    public String[] getStateMetricValues(){
        return stateMetricValues;
    }

    public LinkedHashMap<String, Object[]> getMonitorCONFHeaders() {
        return monitorCONFHeaders;
    }

    public String getXmlNodeName() {
        return xmlNodeName;
    }

    public AmazonCustomTypes getListAPIParsingType() {
        return listAPIParsingType;
    }

    public Map<String, String> getPaginationDetails() {
        return paginationDetails;
    }
    public boolean useGlobalRegion() {
        return useGlobalRegion;
    }
    public String getResponseType() {
        return responseType;
    }

    public Map<String, AmazonTabularAPIConstants> getTabularMetrics() {
        return tabularMetrics;
    }

    public abstract boolean isServiceSupportedForAccountType(String accountType);

    public abstract String getDefaultRegion(Properties elementDetails);

}
