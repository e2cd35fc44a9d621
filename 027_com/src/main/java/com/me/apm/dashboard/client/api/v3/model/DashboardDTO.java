/*
 * Holds the fields exchanged when a dashboard is created or returned: id, name, type, description,
 * time period, and the widgets, users and user groups tied to it. Jackson maps four of the Java
 * fields to different JSON names through @JsonProperty, so the JSON says "selected…" where the
 * code says "associated…".
 */
package com.me.apm.dashboard.client.api.v3.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Transfer Object for dashboard create/response operations.
 * Uses user IDs and group names directly.
 *
 * Does NOT include advanced/mutable fields (dashboardJson, layout, etc.).
 */
public class DashboardDTO {

	/**
	 * A primitive, so an unset id reads as 0.
	 */
	protected int id;
	protected String name;
	protected String type; // DashboardType string
	protected String description;
	@JsonProperty("timePeriod")
	protected String timePeriod;
	/**
	 * Serialized as selectedWidgets. It starts as an empty list, so a body that omits the property
	 * still yields a non-null list unless null is set explicitly.
	 */
	@JsonProperty("selectedWidgets")
	protected List<Integer> associatedWidgets = new ArrayList<>();
	@JsonProperty("selectedUsers")
	protected List<Long> associatedUsers = new ArrayList<>();
	@JsonProperty("selectedUserGroups")
	protected List<String> associatedUserGroups = new ArrayList<>();
	/**
	 * Exposed in JSON as isAllUsersAssociated. It is a primitive that defaults to false when the
	 * property is absent.
	 */
	@JsonProperty("isAllUsersAssociated")
	protected boolean allUsersAssociated;

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns the stored list itself, so callers that add to it change this DTO. The setters
	 * likewise keep the caller's list without copying it.
	 */
	public List<Integer> getAssociatedWidgets() {
		return this.associatedWidgets;
	}

	public void setAssociatedWidgets(List<Integer> associatedWidgets) {
		this.associatedWidgets = associatedWidgets;
	}

	public List<Long> getAssociatedUsers() {
		return this.associatedUsers;
	}

	public void setAssociatedUsers(List<Long> associatedUsers) {
		this.associatedUsers = associatedUsers;
	}

	public List<String> getAssociatedUserGroups() {
		return this.associatedUserGroups;
	}

	public void setAssociatedUserGroups(List<String> associatedUserGroups) {
		this.associatedUserGroups = associatedUserGroups;
	}

	public boolean isAllUsersAssociated() {
		return this.allUsersAssociated;
	}

	public void setAllUsersAssociated(boolean allUsersAssociated) {
		this.allUsersAssociated = allUsersAssociated;
	}

	public String getTimePeriod() {
		return this.timePeriod;
	}

	public void setTimePeriod(String timePeriod) {
		this.timePeriod = timePeriod;
	}

}
