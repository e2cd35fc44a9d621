/*
 * Stand-in for the licence library (com.adventnet.tools.prevalent): the contents of a licence
 * file, by user. Nothing can be read without the licence library, so there is no user.
 */
package com.adventnet.tools.prevalent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataClass {
    private final ArrayList users = new ArrayList();
    private final Map<String, User> userObjects = new HashMap<String, User>();

    DataClass() {
    }

    /**
     * The names of the users the licence is issued to.
     */
    public ArrayList getUsers() {
        return new ArrayList(users);
    }

    /**
     * The details of one user, or null for a user the licence does not name.
     */
    public User getUserObject(String userName) {
        return userObjects.get(userName);
    }
}
