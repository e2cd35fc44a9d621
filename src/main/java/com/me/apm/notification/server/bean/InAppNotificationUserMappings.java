package com.me.apm.notification.server.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Who sees an in-app notification: the user roles (UserCreationUtil.ROLES names) and single users
 * (their USERID).
 */
public class InAppNotificationUserMappings {

    private List<String> roles = new ArrayList<String>();

    private List<Long> userIds = new ArrayList<Long>();

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles != null ? new ArrayList<String>(roles) : new ArrayList<String>();
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds != null ? new ArrayList<Long>(userIds) : new ArrayList<Long>();
    }
}
