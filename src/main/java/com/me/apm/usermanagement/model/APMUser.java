package com.me.apm.usermanagement.model;

import java.security.Principal;

/**
 * The signed-in user of a request: id, name and role (ADMIN, OPERATOR, USERS, DEMO,
 * DELEGATEDADMIN, ENTERPRISEADMIN...), as the web app's login sets it as the request's principal.
 */
public class APMUser implements Principal {

    private Long userID;
    private String name;
    private String role;

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    @Override
    public String toString() {
        return name;
    }
}
