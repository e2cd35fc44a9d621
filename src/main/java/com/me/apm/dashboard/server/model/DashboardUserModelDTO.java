package com.me.apm.dashboard.server.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A user group of the dashboard user picker: the group's name, whether the whole group is
 * selected, and its users.
 */
public class DashboardUserModelDTO {

    private String name;
    private String userGroup;
    private boolean selected;
    private List<User> users = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserGroup() {
        return userGroup;
    }

    public void setUserGroup(String userGroup) {
        this.userGroup = userGroup;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    /** One user of the group: id, name, and whether the user owns or is selected for the dashboard. */
    public static class User {
        private int id;
        private String name;
        private boolean owner;
        private boolean selected;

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

        public boolean isOwner() {
            return owner;
        }

        public void setOwner(boolean owner) {
            this.owner = owner;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
