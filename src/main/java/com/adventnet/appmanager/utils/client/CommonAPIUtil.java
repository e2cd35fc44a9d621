package com.adventnet.appmanager.utils.client;

import com.me.apm.usermanagement.dao.APMUserManagementDao;
import com.me.apm.usermanagement.model.APMUser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The users of the REST API by their API keys, kept once looked up (the web app's sign-in asks for
 * each request); a key that is changed or whose user is deleted is removed.
 */
public class CommonAPIUtil {

    private static final Map<String, APMUser> USER_DETAILS = new ConcurrentHashMap<>();

    /** The user owning the API key, or null when no user has it. */
    public static APMUser getUserDetails(String apiKey) throws Exception {
        if (apiKey == null) {
            return null;
        }
        APMUser user = USER_DETAILS.get(apiKey);
        if (user == null) {
            user = APMUserManagementDao.getUserInfoForAPIKey(apiKey);
            if (user != null) {
                USER_DETAILS.put(apiKey, user);
            }
        }
        return user;
    }

    /** Forgets the user of the API key. */
    public static void removeUserDetails(String apiKey) {
        if (apiKey != null) {
            USER_DETAILS.remove(apiKey);
        }
    }
}
