/*
 * Filled by APMUserManagementDao.getUserGroup, one per AM_USERGROUPS row. members holds user names
 * sorted by name and is empty, not null, for a group with no members. Each @JsonProperty fixes the
 * JSON key independent of the field name.
 */
package com.me.apm.usermanagement.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/** A group of users (AM_USERGROUPS) with its members' names. */
public class UserGroup {

    @JsonProperty("groupId")
    private Long groupId;
    @JsonProperty("groupName")
    private String groupName;
    @JsonProperty("description")
    private String description;
    @JsonProperty("members")
    private java.util.List<String> members;

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public java.util.List<String> getMembers() {
        return members;
    }

    public void setMembers(java.util.List<String> members) {
        this.members = members;
    }
}
