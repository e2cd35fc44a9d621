package com.calvodex.appmanager.amazon.constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiFunction;

import org.apache.commons.lang3.StringUtils;

/**
 * Top level class for amazon monitor service related API constants
 */
public abstract class AmazonAPIConstants
{
	/**
	 * These fields have no modifier, so only classes in this package, including subclasses here,
	 * can set them directly.
	 */
	String serviceName						    = null; /* All amazon services have service name*/	
	boolean useGlobalRegion                     = false;
	String getAPIURI    					    = null; /* If there is no need to use below constants, only set this member variable	and also need to provide resource type*/
	
	Object[] getAPIParams 					    = null; /* If the service support get API, this may be used to fill the client id and other details */
	String listAPIURI    					    = null; /* If all the services supports list API to get all the resources, this variable is used.*/
	Map<String,String> paginationDetails        = new LinkedHashMap<String,String>();//paging information for list api 
	AmazonCustomTypes listAPIParsingType		= null; /* Parsing type of the list API response */
    String  xmlNodeName                         = null; /* Specifies the Node name to convert single XML node into array of xml node */
	
	/**
	 * TreeMap keeps query parameters sorted by key, whatever order they are put in.
	 */
	SortedMap<String,String> queryParameters    = new TreeMap<String,String>();
	/**
	 * The getter hands out this live map, and the setter stores the caller's map, so later changes
	 * through either reference reach this object.
	 */
	SortedMap<String, String> requestHeaders  	= new TreeMap<String, String>(); //api request headers
	String  responseType                        = "text/xml"; //default type xml for aws api response
	
	/* Descriptor Details */
	String[] stateMetricValues 					= null; /* State Metric Values which has string value of the metric*/ 			
	Map<String,String[]> configurationMetrics 	= new HashMap<String,String[]>(); /* Configuration metrics are those which has only string value*/
		
	/* For service that has tabular metric, we should set it	*/
	Map<String,AmazonTabularAPIConstants> tabularMetrics    = new LinkedHashMap<String,AmazonTabularAPIConstants>();
	/**
	 * LinkedHashMap keeps headers in the order they were added.
	 */
	LinkedHashMap<String,Object[]> monitorCONFHeaders		= new LinkedHashMap<String, Object[]>();
	List<AmazonScalarAPIConstants> additionalScalarAPIs 	= new ArrayList<AmazonScalarAPIConstants>();
	
	//custom data population functionality needs for amazon api json response.
	BiFunction<Object, Object, String> biFunction		= null; 
	String monitorUtilClassName							= null; //amazon monitor util class name : "com.calvodex.appmanager.amazon.AmazonMonitorUtil" 
	
	// if the monitor is region based monitor
	boolean isRegionBasedMonitor = false;
	// prefix to show this as resource in frontend
	String regionMonitorDisplayNamePrefix = null;
	boolean replaceDisplayNameFromTagsAPI = false;
	/**
	 * null means no limit has been set.
	 */
	Integer tagsAPIAllowedLimit = null;
	String tagsAPIResponsePathForResource = null;

	
	public Map<String,String[]> getConfigurationMetrics() {
		return configurationMetrics;
	}
	
	/**
	 * The stored array itself is returned, so writes to it change this object.
	 */
	public Object[] getGetApiParam() {
		return getAPIParams;
	}
	
	public String getGetApiUri(){
		return this.getAPIURI;
	}
	
	public String getListApiUri(){
		return this.listAPIURI;
	}
	
	public String getServiceName(){
		return serviceName;
	}
	
	public SortedMap<String,String> getQueryParameters() {
    	return queryParameters;
	}
	
	public String[] getStateMetricValues(){
		return this.stateMetricValues;
	}

	public LinkedHashMap<String,Object[]> getMonitorCONFHeaders() {
		return monitorCONFHeaders;
	}
	
	public String getXmlNodeName() {
		return xmlNodeName;
	}
	
	public void setXmlNodeName(String xmlNodeName) {
		this.xmlNodeName = xmlNodeName;
	}
	
	
	public AmazonCustomTypes getListAPIParsingType()
	{
		return listAPIParsingType;
	}
	
	public Map<String,String> getPaginationDetails(){
		return this.paginationDetails;
	}

	public boolean useGlobalRegion() {
		return useGlobalRegion;
	}
	
	public String getResponseType() {
		return responseType;
	}
	
	public abstract boolean isServiceSupportedForAccountType(String accountType);
	
	public Map<String,AmazonTabularAPIConstants> getTabularMetrics(){
		return this.tabularMetrics;
	}
	
	public BiFunction<Object, Object,String> getBiFunction() {
		return biFunction;
	}
	
	public void setBiFunction(BiFunction<Object, Object,String> biFunction) {
		this.biFunction = biFunction;
	}
	
	public List<AmazonScalarAPIConstants> getAdditionalScalarAPIs() {
		return additionalScalarAPIs;
	}
	
	public SortedMap<String, String> getRequestHeaders() {
		return requestHeaders;
	}
	
	public void setRequestHeaders(SortedMap<String, String> requestHeaders) {
		this.requestHeaders = requestHeaders;
	}
	
	public String getMonitorUtilClassName() {
		return monitorUtilClassName;
	}
	
	public void setMonitorUtilClassName(String monitorUtilClassName) {
		this.monitorUtilClassName = monitorUtilClassName;
	}
	
	public String getRegionMonitorDisplayNamePrefix() {
	    return regionMonitorDisplayNamePrefix;
	}
	
	public boolean isRegionBasedMonitor() {
	    return isRegionBasedMonitor;
	}
	
	/**
	 * Reports no resources by default. Subclasses override it to check a region.
	 */
	public boolean hasResourcesInRegion(String regionName, String roleBasedKeyID, Properties monitorInfo,Set<String> accessDeniedServiceList){
	    return false;
	}
	
	public boolean replaceDisplayNameFromTagsAPI() {
	    return replaceDisplayNameFromTagsAPI;
	}
	
	
    public abstract  String getDefaultRegion(Properties monitorInfo);

	/** The list call of the type: its list path with the type's query parameters and headers. */
	public com.calvodex.appmanager.amazon.requests.APIRequests getAPIRequestObjectForListAPI() {
		com.calvodex.appmanager.amazon.requests.APIRequests request = new com.calvodex.appmanager.amazon.requests.APIRequests(getServiceName(), "GET", getListApiUri(), new TreeMap<String, String>(requestHeaders), new TreeMap<String, String>(queryParameters), getListApiUri());
		request.setResponseType(getResponseType());
		return request;
	}

	/** The get call of one resource: its get path with the resource's values in place of {0}, {1}... */
	public com.calvodex.appmanager.amazon.requests.APIRequests getAPIRequestObjectForGetAPI(Object[] getAPIParamsValue) {
		String uri = java.text.MessageFormat.format(getGetApiUri(), getAPIParamsValue);
		com.calvodex.appmanager.amazon.requests.APIRequests request = new com.calvodex.appmanager.amazon.requests.APIRequests(getServiceName(), "GET", uri, new TreeMap<String, String>(requestHeaders), new TreeMap<String, String>(queryParameters), uri);
		request.setResponseType(getResponseType());
		return request;
	}

	
	public Integer getTagsAPIAllowedLimit() {
	    return tagsAPIAllowedLimit;
	}
	
	/**
	 * The stored path is a format pattern. For example, a pattern of "Tags.%s" with id "i-1" gives
	 * "Tags.i-1". A blank or null id returns null without formatting. A pattern with no specifier
	 * comes back unchanged.
	 */
	public String getTagsAPIResponsePathForResource(String resourceID) {
	    return StringUtils.isNotBlank(resourceID)? String.format(tagsAPIResponsePathForResource,resourceID):null;
	}
}
