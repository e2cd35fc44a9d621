package com.me.apm.actions.api.v3.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Helpers of the alarm-action configuration: who may use an action, and copying an action to a
 * managed server.
 */
public class AMActionsUtil {

    /** Configuration type of the alarm actions in AM_CONFIGTOUSER_MAPPING. */
    private static final int ACTION_CONFIG_TYPE = 2;

    /**
     * Every action is open to an administrator; a delegated admin may use the actions he owns, or
     * every delegated admin's actions when allowDAdminViewAllActions is set.
     */
    public static boolean isActionAccessibleForUser(Long actionId, String userName) {
        if (actionId == null) {
            return false;
        }
        if (!DBUtil.isDelegatedAdmin(userName)) {
            return true;
        }
        String userId = DBUtil.getUserID(userName);
        if (userId == null) {
            return false;
        }
        int id = Integer.parseInt(userId.trim());
        Vector<String> actionIds = DBUtil.getGlobalConfigValueasBoolean("allowDAdminViewAllActions")
                ? DelegatedUserRoleUtil.getConfigIDsWithViewPerm(id, ACTION_CONFIG_TYPE)
                : DelegatedUserRoleUtil.getConfigIDsOwnedByUser(id, ACTION_CONFIG_TYPE);
        return actionIds.contains(String.valueOf(actionId));
    }

    /**
     * Creates the action on the managed server serverID by posting its fields to the given API
     * path there (the server's sync key signs the request).
     */
    public static void syncCreateAction(Object requestParams, String apiPath, String serverID) {
        Map<String, Object> fields = new ObjectMapper().convertValue(requestParams, Map.class);
        HashMap<String, String> params = new HashMap<String, String>();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (field.getValue() != null) {
                params.put(field.getKey(), String.valueOf(field.getValue()));
            }
        }
        HashMap<String, Object> response = EnterpriseUtil.getManagedServerResponseUsingSyncKey(Long.parseLong(serverID.trim()) * EnterpriseUtil.RANGE, apiPath, "P", params, 60000); //No I18N
        AMLog.debug("AMActionsUtil :: syncCreateAction :: " + apiPath + " to server " + serverID + " :: " + (response == null ? null : response.get("responsecode")));
    }
}
