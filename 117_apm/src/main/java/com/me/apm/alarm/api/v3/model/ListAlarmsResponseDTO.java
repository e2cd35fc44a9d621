/*
 * Carries one alarm row for the listing response. Each field is tagged with a Jackson @JsonView of
 * either AlarmView.Basic or AlarmView.Extended, so which fields are written depends on the view
 * the serializer runs with. Extended-tagged fields hold raw values such as numeric ids, the
 * integer severity and the modified time as a long. Basic-tagged fields hold String values
 * alongside them. The class is a plain bean: every field is set and read through its accessor
 * pair, with no validation.
 */
package com.me.apm.alarm.api.v3.model;

import com.fasterxml.jackson.annotation.JsonView;
import com.me.apm.core.alarms.AlarmView;

public class ListAlarmsResponseDTO
{
	/**
	 * Primitive ids default to 0 when never set, so an unset resourceId or parentResourceId is
	 * written as 0, not null.
	 */
	@JsonView(AlarmView.Extended.class)
	private long resourceId;

	@JsonView(AlarmView.Basic.class)
	private String displayName;
	
	/**
	 * monitorType is Extended-only, while monitorTypeDisplayName next to it is Basic-tagged.
	 */
	@JsonView(AlarmView.Extended.class)
	private String monitorType;
	
	@JsonView(AlarmView.Basic.class)
	private String monitorTypeDisplayName;
	
	@JsonView(AlarmView.Extended.class)
	private long parentResourceId;
	
	/**
	 * Parent name and type are Basic-tagged strings, whereas parentResourceId above is
	 * Extended-only.
	 */
	@JsonView(AlarmView.Basic.class)
	private String parentMonitorName;
	
	@JsonView(AlarmView.Basic.class)
	private String parentMonitorType;
	
	/**
	 * The numeric severity is Extended-only. severityText is a separate Basic-tagged String, and
	 * nothing here keeps the two in step.
	 */
	@JsonView(AlarmView.Extended.class)
	private int severity;
	
	@JsonView(AlarmView.Basic.class)
	private String severityText;
	
	@JsonView(AlarmView.Basic.class)
	private String alertCreationTime;
	
	/**
	 * The modified time is held twice: as a long under Extended and as the String
	 * alertModifiedTime under Basic. Their setters are independent, so callers must set both for
	 * them to agree.
	 */
	@JsonView(AlarmView.Extended.class)
	private long alertModifiedTimeInMillis;
	
	@JsonView(AlarmView.Basic.class)
	private String alertModifiedTime;
	
	@JsonView(AlarmView.Basic.class)
	private String prettyTime;
	
	@JsonView(AlarmView.Basic.class)
	private String message;
	
	@JsonView(AlarmView.Basic.class)
	private String technician;
	
	/**
	 * attributeId and attributeName are Extended-only, while attributeDisplayName is tagged Basic.
	 */
	@JsonView(AlarmView.Extended.class)
	private long attributeId;
	
	@JsonView(AlarmView.Extended.class)
	private String attributeName;
	
	@JsonView(AlarmView.Basic.class)
	private String attributeDisplayName;
	
	/**
	 * A primitive boolean, so it reads false until setAnnotationAdded(true) is called. Jackson
	 * reaches it through the is-prefixed getter isAnnotationAdded.
	 */
	@JsonView(AlarmView.Basic.class)
	private boolean annotationAdded;
	
	@JsonView(AlarmView.Basic.class)
	private String latestNote;
	
	/**
	 * The last Basic-tagged field. Like the other String fields, it is null until set, and whether
	 * nulls are written depends on the mapper settings.
	 */
	@JsonView(AlarmView.Basic.class)
	private String managedServerName;

	public long getResourceId() {
		return resourceId;
	}

	public void setResourceId(long resourceId) {
		this.resourceId = resourceId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getMonitorType() {
		return monitorType;
	}

	public void setMonitorType(String monitorType) {
		this.monitorType = monitorType;
	}

	public String getMonitorTypeDisplayName() {
		return monitorTypeDisplayName;
	}

	public void setMonitorTypeDisplayName(String monitorTypeDisplayName) {
		this.monitorTypeDisplayName = monitorTypeDisplayName;
	}

	public long getParentResourceId() {
		return parentResourceId;
	}

	public void setParentResourceId(long parentResourceId) {
		this.parentResourceId = parentResourceId;
	}

	public String getParentMonitorName() {
		return parentMonitorName;
	}

	public void setParentMonitorName(String parentMonitorName) {
		this.parentMonitorName = parentMonitorName;
	}

	public String getParentMonitorType() {
		return parentMonitorType;
	}

	public void setParentMonitorType(String parentMonitorType) {
		this.parentMonitorType = parentMonitorType;
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public String getSeverityText() {
		return severityText;
	}

	public void setSeverityText(String severityText) {
		this.severityText = severityText;
	}

	public String getAlertCreationTime() {
		return alertCreationTime;
	}

	public void setAlertCreationTime(String alertCreationTime) {
		this.alertCreationTime = alertCreationTime;
	}

	public long getAlertModifiedTimeInMillis() {
		return alertModifiedTimeInMillis;
	}

	public void setAlertModifiedTimeInMillis(long alertModifiedTimeInMillis) {
		this.alertModifiedTimeInMillis = alertModifiedTimeInMillis;
	}

	public String getAlertModifiedTime() {
		return alertModifiedTime;
	}

	public void setAlertModifiedTime(String alertModifiedTime) {
		this.alertModifiedTime = alertModifiedTime;
	}

	public String getPrettyTime() {
		return prettyTime;
	}

	public void setPrettyTime(String prettyTime) {
		this.prettyTime = prettyTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTechnician() {
		return technician;
	}

	public void setTechnician(String technician) {
		this.technician = technician;
	}

	public long getAttributeId() {
		return attributeId;
	}

	public void setAttributeId(long attributeId) {
		this.attributeId = attributeId;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getAttributeDisplayName() {
		return attributeDisplayName;
	}

	public void setAttributeDisplayName(String attributeDisplayName) {
		this.attributeDisplayName = attributeDisplayName;
	}

	public boolean isAnnotationAdded() {
		return annotationAdded;
	}

	public void setAnnotationAdded(boolean annotationAdded) {
		this.annotationAdded = annotationAdded;
	}

	public String getLatestNote() {
		return latestNote;
	}

	public void setLatestNote(String latestNote) {
		this.latestNote = latestNote;
	}

	public String getManagedServerName() {
		return managedServerName;
	}
	public void setManagedServerName(String managedServerName) {
		this.managedServerName = managedServerName;
	}
}
