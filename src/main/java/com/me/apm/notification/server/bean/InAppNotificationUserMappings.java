package com.me.apm.notification.server.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Who sees an in-app notification: the user roles (UserCreationUtil.ROLES names).
 */
public class InAppNotificationUserMappings {

    private List<String> roles = new ArrayList<String>();

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles != null ? new ArrayList<String>(roles) : new ArrayList<String>();
    }
}
