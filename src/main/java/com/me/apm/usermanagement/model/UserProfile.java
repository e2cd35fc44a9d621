/*
 * Filled by APMUserManagementDao.getUserProfiles, one per row of its joined query, so a user with
 * two domains appears twice. Each @JsonProperty fixes the JSON key. role is the single role
 * ROLE_ORDER picks from the user's AM_UserGroupTable rows. userGroups are AM_USERGROUPS
 * memberships, which are separate from that role.
 */
package com.me.apm.usermanagement.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/** A user of the web client as the user management lists it: id, name, e-mail, role, whether the account is locked, its domain (null for a local user) and its user groups. */
public class UserProfile {

    @JsonProperty("userId")
    private Long userId;
    @JsonProperty("userName")
    private String userName;
    @JsonProperty("emailId")
    private String emailId;
    /**
     * Null when none of the user's groups is in ROLE_ORDER.
     */
    @JsonProperty("role")
    private String role;
    /**
     * True only when the AM_UserStatus STATUS equals UserSessionHandler.LOCKED; no status row
     * gives false.
     */
    @JsonProperty("locked")
    private Boolean locked;
    @JsonProperty("domainName")
    private String domainName;
    @JsonProperty("userGroups")
    private java.util.List<String> userGroups;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public Boolean getLocked() {
        return locked;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public java.util.List<String> getUserGroups() {
        return userGroups;
    }

    public void setUserGroups(java.util.List<String> userGroups) {
        this.userGroups = userGroups;
    }
}
