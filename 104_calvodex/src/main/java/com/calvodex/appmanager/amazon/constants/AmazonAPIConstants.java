/*
 * Abstract description of one AWS service API that request-building code reads. It covers the
 * service name, the get and list endpoints with their parameters, pagination, the response type
 * and parsing mode, query parameters, headers, and the scalar, tabular and configuration metrics
 * to collect. Subclasses fill the package-private fields and implement the account-type check and
 * the default-region lookup. Every getter hands back the field object itself, so changes a caller
 * makes to a returned collection alter this description.
 */
package com.calvodex.appmanager.amazon.constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiFunction;

public abstract class AmazonAPIConstants {

    String serviceName = null;
    boolean useGlobalRegion = false;
    String getAPIURI = null;
    Object[] getAPIParams = null;
    String listAPIURI = null;
    Map<String, String> paginationDetails = new LinkedHashMap<String, String>();
    AmazonCustomTypes listAPIParsingType = null;
    String xmlNodeName = null;
    /**
     * TreeMap keeps query parameters, and the headers below, sorted by key, so iteration yields
     * them alphabetically whatever the insertion order.
     */
    SortedMap<String, String> queryParameters = new TreeMap<String, String>();
    SortedMap<String, String> requestHeaders = new TreeMap<String, String>();
    /**
     * Stays text/xml unless a subclass assigns another value.
     */
    String responseType = "text/xml";
    String[] stateMetricValues = null;
    Map<String, String []> configurationMetrics = new HashMap<String, String []>();
    Map<String, AmazonTabularAPIConstants> tabularMetrics = new LinkedHashMap<String, AmazonTabularAPIConstants>();
    LinkedHashMap<String, Object[]> monitorCONFHeaders = new LinkedHashMap<String, Object[]>();
    List<AmazonScalarAPIConstants> additionalScalarAPIs = new ArrayList<AmazonScalarAPIConstants>();
    /**
     * Null unless set through setBiFunction, so a caller of getBiFunction has to check for null
     * before applying it.
     */
    BiFunction<Object, Object, String> biFunction = null;


    abstract public boolean isServiceSupportedForAccountType(String accountType);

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

    public String[] getStateMetricValues() {
        return stateMetricValues;
    }

    public LinkedHashMap<String, Object[]> getMonitorCONFHeaders() {
        return monitorCONFHeaders;
    }

    public String getXmlNodeName() {
        return xmlNodeName;
    }

    public void setXmlNodeName(String xmlNodeName){
        this.xmlNodeName = xmlNodeName;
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

    public BiFunction<Object, Object, String> getBiFunction() {
        return biFunction;
    }

    public void setBiFunction(BiFunction<Object, Object, String> biFunction) {
        this.biFunction = biFunction;
    }

    public List<AmazonScalarAPIConstants> getAdditionalScalarAPIs() {
        return additionalScalarAPIs;
    }

    public SortedMap<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    /**
     * Replaces the whole header map rather than merging into it, so headers placed in the earlier
     * map are no longer returned; passing null makes getRequestHeaders return null.
     */
    public void setRequestHeaders(SortedMap<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    /**
     * Each subclass works out the region from the monitor's properties.
     */
    abstract public String getDefaultRegion(Properties monitorProps);
}
