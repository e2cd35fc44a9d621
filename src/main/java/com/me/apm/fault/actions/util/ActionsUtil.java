package com.me.apm.fault.actions.util;

import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;

/**
 * Who may use which action.
 */
public class ActionsUtil {

    // AM_CONFIGTOUSER_MAPPING.CONFIGTYPE of actions
    static final int ACTION_CONFIG_TYPE = 2;

    private ActionsUtil() {
    }

    /**
     * Every user but a delegated admin may use any action; a delegated admin the actions he
     * created, or all of them when the global setting allowDAdminViewAllActions is on.
     */
    public static boolean isUserPermittedAction(String userName, int actionId) {
        if (userName == null || !DBUtil.isDelegatedAdmin(userName)) {
            return true;
        }
        if (DBUtil.getGlobalConfigValueasBoolean("allowDAdminViewAllActions")) { // No I18N
            return true;
        }
        try {
            int userId = Integer.parseInt(DBUtil.getUserID(userName));
            return DelegatedUserRoleUtil.isOwnedByDelegatedUser(actionId, userId, ACTION_CONFIG_TYPE);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
