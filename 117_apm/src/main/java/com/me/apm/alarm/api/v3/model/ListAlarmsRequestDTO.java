/*
 * Holds the alarm-listing filters that JAX-RS fills from query parameters, several with defaults,
 * and hands them to the service layer in normalised form. Some getters upper-case the raw string.
 * The ...List getters split comma-separated input into lists and return a new empty list, never
 * null, when the parameter is absent. filteredResourceIdsList is not bound to any parameter; it
 * starts empty and is read and replaced only through its accessors.
 */
package com.me.apm.alarm.api.v3.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.QueryParam;

public class ListAlarmsRequestDTO
{
	
	@QueryParam("attributeType")
	String attributeType;
	
	/**
	 * Supports multi input separated by comma
	 */
	@QueryParam("category")
	String category;
	
	@QueryParam("type")
	String monitorType;
	
	/**
	 * Because of these defaults, sortByColumn, sortByType and severity are non-null after binding.
	 * They become null only if a setter later stores null, and the upper-casing getters then
	 * return null.
	 */
	@QueryParam("sortByColumn")@DefaultValue("MODTIME")
	String sortByColumn;
	
	@QueryParam("sortByType")@DefaultValue("DESC")
	String sortByType;
	
	@QueryParam("severity")@DefaultValue("ALL")
	String severity;
	
	/**
	 * Supports multi input separated by comma
	 */
	@QueryParam("resourceId")
	String resourceId;
	
	@QueryParam("duration")
	String duration;
	
	@QueryParam("startTime")
	Long startTime;
	
	@QueryParam("endTime")
	Long endTime;
	
	
	/**
	 * Supports multi input separated by comma
	 */
	@QueryParam("attributeId")
	String attributeId;

	@QueryParam("customFieldName")
	String customFieldName;

	@QueryParam("customFieldValue")
	String customFieldValue;
	
	@QueryParam("customFieldType")
	String customFieldType;
	
	@QueryParam("monitorName")
	String monitorName;
	
	@QueryParam("monitorGroup")
	String monitorGroup;
	
	/**
	 * Supports multi input separated by comma
	 */
	@QueryParam("monitorGroupId")
	String monitorGroupId;

	/**
	 * includeSubLevel and acknowledged have no default and stay null when omitted, unlike
	 * onlyMonitorGroups and onlyMonitors, which default to false. The is... getters return
	 * Boolean, so unboxing a missing value throws NullPointerException.
	 */
	@QueryParam("includeSubLevel")
	Boolean includeSubLevel;
	
	@QueryParam("onlyMonitorGroups") @DefaultValue("false")
	Boolean onlyMonitorGroups;
	
	@QueryParam("onlyMonitors") @DefaultValue("false")
	Boolean onlyMonitors;
	
	@QueryParam("acknowledged")
	Boolean acknowledged;
	
	@QueryParam("view")@DefaultValue("BASIC")
	String view;
	
	/**
	 * Starts as an empty mutable list; the setter stores the caller's list reference rather than a
	 * copy.
	 */
	List<Long> filteredResourceIdsList= new ArrayList<Long>();
	
	
	public List<Long> getFilteredResourceIdsList() {
		return filteredResourceIdsList;
	}

	public void setFilteredResourceIdsList(List<Long> filteredResourceIdsList) {
		this.filteredResourceIdsList = filteredResourceIdsList;
	}
	
	public String getAttributeType() {
		return attributeType != null ? attributeType.toUpperCase() : null;
	}

	public void setAttributeType(String attributeType) {
		this.attributeType = attributeType;
	}

	/**
	 * Upper-cases the whole raw string, commas included, so "cpu, disk" becomes "CPU, DISK".
	 * getCategoryList below splits and trims without upper-casing and gives ["cpu", "disk"].
	 */
	public String getCategory() {
		return category != null ? category.toUpperCase() : null;
	}
	
	
	public List<String> getCategoryList(){
		return (category != null) ? Arrays.stream(category.split(",")).map(String::trim).collect(Collectors.toList()) : new ArrayList<String>();
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getMonitorType() {
		return monitorType;
	}
	
	public List<String> getMonitorTypeList(){
		// Trims each comma-separated type but keeps its case, while getMonitorType returns the raw
		// string unchanged.
		return (monitorType != null) ? Arrays.stream(monitorType.split(",")).map(String::trim).collect(Collectors.toList()) : new ArrayList<String>();
	}
	

	public void setMonitorType(String type) {
		this.monitorType = type;
	}

	public String getSortByColumn() 
	{
		// Makes the sort column case-insensitive on input: "modtime" is returned as "MODTIME".
		return sortByColumn != null ? sortByColumn.toUpperCase() : null;
	}

	public void setSortByColumn(String sortByColumn) 
	{
		this.sortByColumn = sortByColumn;
	}

	public String getSortByType() 
	{
		// Likewise "asc" from the query string comes back as "ASC".
		return sortByType != null ? sortByType.toUpperCase() : null;
	}

	public void setSortByType(String sortByType) 
	{
		this.sortByType = sortByType;
	}

	public String getSeverity() 
	{
		return severity != null ? severity.toUpperCase() : null;	
	}

	public void setSeverity(String severity) 
	{
		this.severity = severity;
	}

	/**
	 * Fetching the given list of Resource ids
	 */
	public List<Long> getResourceIdList() {
		// Splits on commas, trims each part and parses it, so " 10, 20 " yields [10, 20]. A
		// trailing comma, as in "10,20,", is dropped by split. A non-numeric entry such as "10,x"
		// makes Long.parseLong throw NumberFormatException.
		return (resourceId != null) ? Arrays.stream(resourceId.split(","))
                .map(String::trim)
					 .map(Long::parseLong)
                .collect(Collectors.toList()) : new ArrayList<Long>();	}
		
	public String getResourceId() 
	{
		return resourceId;
	}

	public void setResourceId(String resourceId) 
	{
		this.resourceId = resourceId;
	}

	/**
	 * Fetching the given list of Monitor Group ids
	 */
	public List<Long> getMonitorGroupIdList() 
	{
		// Same parsing and same failure cases as getResourceIdList, applied to monitorGroupId.
		return (monitorGroupId != null) ? Arrays.stream(monitorGroupId.split(","))
                .map(String::trim)
					 .map(Long::parseLong)
                .collect(Collectors.toList()) : new ArrayList<Long>();	
	}

	public String getMonitorGroupId() 
	{
		return monitorGroupId;
	}

	public void setMonitorGroupId(String monitorGroupId) 
	{
		this.monitorGroupId = monitorGroupId;
	}

	public String getDuration() 
	{
		return duration;
	}

	public void setDuration(String duration) 
	{
		this.duration = duration;
	}

	public Long getStartTime() 
	{
		return startTime;
	}

	public void setStartTime(Long startTime) 
	{
		this.startTime = startTime;
	}

	public Long getEndTime() 
	{
		return endTime;
	}

	public void setEndTime(Long endTime) 
	{
		this.endTime = endTime;
	}

	/**
	 * fetching the given attributeIds
	 */
	public String getAttributeId() 
	{
		return attributeId;
	}

	  public List<Long> getAttributeIdList() {
		    // Same comma parsing as the other id lists; an absent attributeId gives an empty list,
		    // not null.
		    return (attributeId != null) 
		            ? Arrays.stream(attributeId.split(","))
		                .map(String::trim)
						.map(Long::parseLong)
		                .collect(Collectors.toList()) 
		            : new ArrayList<Long>();
		}

	public void setAttributeId(String attributeId) 
	{
		this.attributeId = attributeId;
	}

	public String getCustomFieldName() 
	{
		return customFieldName;
	}

	public void setCustomFieldName(String customFieldName) 
	{
		this.customFieldName = customFieldName;
	}

	public String getCustomFieldValue() 
	{
		return customFieldValue;
	}

	public void setCustomFieldValue(String customFieldValue) 
	{
		this.customFieldValue = customFieldValue;
	}

	public String getCustomFieldType() 
	{
		return customFieldType;
	}

	public void setCustomFieldType(String customFieldType) 
	{
		this.customFieldType = customFieldType;
	}

	public String getMonitorName() 
	{
		return monitorName;
	}

	public List<String> getMonitorNameList() {
	    // Unlike the category and type lists, parts are not trimmed, so "web, db" yields "web" and
	    // " db" with its leading space.
	    return (monitorName != null) 
	            ? Arrays.stream(monitorName.split(",")).collect(Collectors.toList()) : new ArrayList<String>();
	   }
	public void setMonitorName(String monitorName) 
	{
		this.monitorName = monitorName;
	}

	public String getMonitorGroup() 
	{
		return monitorGroup;
	}

	public List<String> getMonitorGroupList() {
		 // Also untrimmed: "g1, g2" gives "g1" and " g2".
		 return (monitorGroup != null) 
		            ? Arrays.stream(monitorGroup.split(",")).collect(Collectors.toList()) : new ArrayList<String>();
		   }
	public void setMonitorGroup(String monitorGroup) 
	{
		this.monitorGroup = monitorGroup;
	}

	public Boolean isIncludeSubLevel() 
	{
		return includeSubLevel;
	}

	public void setIncludeSubLevel(Boolean includeSubLevel)
	{
		this.includeSubLevel = includeSubLevel;
	}

	public Boolean isOnlyMonitorGroups() 
	{
		return onlyMonitorGroups;
	}

	public void setOnlyMonitorGroups(Boolean onlyMonitorGroups) 
	{
		this.onlyMonitorGroups = onlyMonitorGroups;
	}
	
	public Boolean isOnlyMonitors()
	{
		return onlyMonitors;
	}

	public void setOnlyMonitors(Boolean onlyMonitors)
	{
		this.onlyMonitors = onlyMonitors;
	}

	public Boolean isAcknowledged() 
	{
		return acknowledged;
	}

	public void setAcknowledged(Boolean acknowledged) 
	{
		this.acknowledged = acknowledged;
	}

	/**
	 * Returned as given, not upper-cased; the controller compares it case-insensitively.
	 */
	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}
}
