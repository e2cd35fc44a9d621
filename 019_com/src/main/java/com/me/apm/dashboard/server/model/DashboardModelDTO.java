/*
 * Base dashboard model holding identity, type, user assignments and widgets.
 * ApplicationDashboardModelDTO extends it and sets type. Most lists start as empty ArrayLists, but
 * selectedWidgets and userDetails start null. Getters return the stored lists themselves, and
 * setters replace the references without copying.
 */
package com.me.apm.dashboard.server.model;

import java.util.ArrayList;
import java.util.List;

public class DashboardModelDTO {
    protected int id;
    protected String name;
    protected String description;
    /**
     * Left null here. Subclasses assign it in their constructors, as ApplicationDashboardModelDTO
     * does with "application".
     */
    protected String type;

    /**
     * Starts null, unlike the lists below that start empty, so code reading it must allow for
     * null.
     */
    protected List<Integer> selectedWidgets;

    /**
     * Starting empty lets callers add to the list right after construction. A setter can still
     * replace it with null.
     */
    protected List<DashboardUserModelDTO> users = new ArrayList<>();
    protected List<DashboardWidgetModelDTO> widgets = new ArrayList<>();
    protected List<WidgetModelDTO> widgetProfiles = new ArrayList<>();
    protected long userID;
    protected int userSelectionType;
    /**
     * Starts null even though users, of the same element type, starts empty.
     */
    protected List<DashboardUserModelDTO> userDetails;
    protected List<String> selectedUserGroups = new ArrayList<String>();
    protected List<Long> selectedUsers = new ArrayList<Long>();

    /**
     * Returns the live list, so a caller adding or removing entries changes this DTO directly.
     */
    public List<WidgetModelDTO> getWidgetProfiles() {
        return widgetProfiles;
    }

    public List<DashboardWidgetModelDTO> getWidgets() {
        return widgets;
    }

    public void setWidgetProfiles(List<WidgetModelDTO> widgetProfiles) {
        this.widgetProfiles = widgetProfiles;
    }

    public void setWidgets(List<DashboardWidgetModelDTO> widgets) {
        this.widgets = widgets;
    }

    public List<String> getSelectedUserGroups() {
        return selectedUserGroups;
    }

    public void setSelectedUserGroups(List<String> selectedUserGroups) {
        this.selectedUserGroups = selectedUserGroups;
    }

    public List<Long> getSelectedUsers() {
        return selectedUsers;
    }

    public void setSelectedUsers(List<Long> selectedUsers) {
        this.selectedUsers = selectedUsers;
    }

    public List<DashboardUserModelDTO> getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(List<DashboardUserModelDTO> userDetails) {
        this.userDetails = userDetails;
    }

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

    public List<Integer> getSelectedWidgets() {
        return selectedWidgets;
    }

    public void setSelectedWidgets(List<Integer> selectedWidgets) {
        this.selectedWidgets = selectedWidgets;
    }

    public List<DashboardUserModelDTO> getUsers() {
        return users;
    }

    public void setUsers(List<DashboardUserModelDTO> users) {
        this.users = users;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public int getUserSelectionType() {
        return userSelectionType;
    }

    public void setUserSelectionType(int userSelectionType) {
        this.userSelectionType = userSelectionType;
    }
}
