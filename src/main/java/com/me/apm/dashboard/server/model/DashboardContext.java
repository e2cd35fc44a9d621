/*
 * Carries the inputs of one dashboard operation as mutable fields that a builder fills and the
 * server code reads. The fields are protected, so subclasses such as the AppLog and custom
 * contexts build on the same base. The defaults matter: id and userID are 0 and serverId is null
 * until set, and the two selection lists start empty while widgetPositions starts null.
 */
package com.me.apm.dashboard.server.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What a dashboard operation works on: the dashboard (id, name, type, period), the acting user,
 * the users and roles it is shown to, the managed server it lives on and new widget positions.
 */
public class DashboardContext {

    protected int id;
    protected String name;
    protected String description;
    protected String type;
    protected String timePeriod;
    protected long userID;
    protected Long serverId;
    /**
     * DashboardContextBuilderFactory sets this to 1 when the request is for all users and to 0
     * otherwise.
     */
    protected int userSelectionType;
    /**
     * The setters replace the list itself, so passing null leaves the field null. The factory
     * calls them only with non-null lists.
     */
    protected List<Long> selectedUsers = new ArrayList<>();
    protected List<String> selectedUserGroups = new ArrayList<>();
    /**
     * This stays null until setWidgetPositions is called, unlike the two selection lists.
     */
    protected List<WidgetPositionDTO> widgetPositions;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(String timePeriod) {
        this.timePeriod = timePeriod;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public Long getServerId() {
        return serverId;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public int getUserSelectionType() {
        return userSelectionType;
    }

    public void setUserSelectionType(int userSelectionType) {
        this.userSelectionType = userSelectionType;
    }

    public List<Long> getSelectedUsers() {
        return selectedUsers;
    }

    public void setSelectedUsers(List<Long> selectedUsers) {
        this.selectedUsers = selectedUsers;
    }

    public List<String> getSelectedUserGroups() {
        return selectedUserGroups;
    }

    public void setSelectedUserGroups(List<String> selectedUserGroups) {
        this.selectedUserGroups = selectedUserGroups;
    }

    public List<WidgetPositionDTO> getWidgetPositions() {
        return widgetPositions;
    }

    public void setWidgetPositions(List<WidgetPositionDTO> widgetPositions) {
        this.widgetPositions = widgetPositions;
    }
}
