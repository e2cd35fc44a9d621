/*
 * Holds one row of the list built by APMUserManagementDao.getUserDomain. Each @JsonProperty fixes
 * the JSON key, so renaming a field or accessor does not change the client's keys. userCount is
 * the number of AM_DOMAINUSERS rows of the domain, 0 when it has none.
 */
package com.me.apm.usermanagement.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/** A domain whose users sign in with the domain's passwords (AM_DOMAINCONTROLLERS), with its number of users. */
public class UserDomain {

    @JsonProperty("domainId")
    private Long domainId;
    @JsonProperty("domainName")
    private String domainName;
    @JsonProperty("domainController")
    private String domainController;
    @JsonProperty("userCount")
    private Integer userCount;

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getDomainController() {
        return domainController;
    }

    public void setDomainController(String domainController) {
        this.domainController = domainController;
    }

    public Integer getUserCount() {
        return userCount;
    }

    public void setUserCount(Integer userCount) {
        this.userCount = userCount;
    }
}
