/*
 * Holds the descriptive data for one monitor type and decides, through Jackson annotations, which
 * of its fields appear in each JSON view. Each field's JsonProperty fixes its JSON key, and its
 * JsonView lists the views that include it, so one object can be written with fewer or more
 * fields. Callers fill it either through the setters or through the two-argument constructor.
 */
package com.me.apm.core.common.monitors.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.me.apm.core.actions.traps.TrapActionView;
import com.me.apm.core.common.monitors.MonitorView;

public class MonitorType {

   	/**
   	 * Only the Extended view carries the numeric ID, so Basic, trap and new-monitor output never
   	 * exposes it.
   	 */
   	@JsonProperty("resourceTypeId")
	@JsonView(value={MonitorView.Extended.class})
    private long resourceTypeId;
   	
   	/**
   	 * Along with displayName, this is one of the two fields shared by the Basic, trap Global and
   	 * NewMonitor views, so it appears in the most views.
   	 */
   	@JsonProperty("resourceType")
	@JsonView(value={MonitorView.Basic.class, TrapActionView.Global.class, MonitorView.NewMonitor.class})
    private String resourceType;
   
   	@JsonProperty("resourceGroup")
	@JsonView(value={MonitorView.Extended.class, MonitorView.NewMonitor.class})
   	private String resourceGroup;
   	
   	@JsonProperty("subGroup")
	@JsonView(value={MonitorView.Extended.class})
    private String subGroup;
   	
   	@JsonProperty("displayName")
	@JsonView(value={MonitorView.Basic.class, TrapActionView.Global.class, MonitorView.NewMonitor.class})
    private String displayName;
   	
   	@JsonProperty("description")
	@JsonView(value={MonitorView.Extended.class})
    private String description;
   	
   	@JsonProperty("imagePath")
	@JsonView(value={MonitorView.Extended.class, MonitorView.NewMonitor.class})
    private String imagePath;
   	
   	@JsonProperty(value = "shortName")
	@JsonView(value={MonitorView.Extended.class})
    private String shortName;
   	
   	/**
   	 * The explicit key keeps the "is" prefix in JSON. Without it, Jackson would derive "addon"
   	 * from the isAddon getter.
   	 */
   	@JsonProperty(value = "isAddon")
	@JsonView(value={MonitorView.Extended.class, MonitorView.NewMonitor.class})
   	private boolean addon;

    @JsonProperty(value = "isPrometheusOnly")
	@JsonView(value={MonitorView.Extended.class, MonitorView.NewMonitor.class})
    private boolean prometheusOnly;
   	

	/**
	 * Jackson needs this no-argument constructor to build instances when reading JSON, since no
	 * creator is annotated.
	 */
	public MonitorType() {
	}


	public boolean isAddon() {
		return addon;
	}


	public void setAddon(boolean addon) {
		this.addon = addon;
	}


	public boolean isPrometheusOnly() {
		return prometheusOnly;
	}


	public void setPrometheusOnly(boolean prometheusOnly) {
		this.prometheusOnly = prometheusOnly;
	}


	public long getResourceTypeId() {
		return resourceTypeId;
	}


	public void setResourceTypeId(long resourceTypeId) {
		this.resourceTypeId = resourceTypeId;
	}


	public String getResourceType() {
		return resourceType;
	}


	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}


	public String getResourceGroup() {
		return resourceGroup;
	}


	public void setResourceGroup(String resourceGroup) {
		this.resourceGroup = resourceGroup;
	}


	public String getSubGroup() {
		return subGroup;
	}


	public void setSubGroup(String subGroup) {
		this.subGroup = subGroup;
	}


	public String getDisplayName() {
		return displayName;
	}


	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public String getImagePath() {
		return imagePath;
	}


	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}


	public String getShortName() {
		return shortName;
	}
	
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}


	/**
	 * Sets only the two fields that the Basic view shows. The others keep their Java defaults: 0,
	 * null or false.
	 */
	public MonitorType(String resourceType, String displayName) {
		this.resourceType = resourceType;
		this.displayName = displayName;
	}


	@Override
	public String toString() {
		// The text covers the ID and the seven string fields but leaves out the addon and
		// prometheusOnly flags.
		return "MonitorType [resourceTypeId=" + resourceTypeId + ", resourceType=" + resourceType + ", resourceGroup="
				+ resourceGroup + ", subGroup=" + subGroup + ", displayName=" + displayName + ", description="
				+ description + ", imagePath=" + imagePath + ", shortName=" + shortName + "]";
	}

   	
   	 
}
