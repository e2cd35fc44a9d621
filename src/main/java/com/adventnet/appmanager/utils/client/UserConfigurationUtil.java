package com.adventnet.appmanager.utils.client;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.UserSessionHandler;
import com.me.apm.server.audit.AuditUtil;
import com.me.apm.usermanagement.dao.APMUserManagementDao;

import java.util.List;

/** The user configuration of the web client: deleting users. */
public class UserConfigurationUtil {

    /**
     * Deletes the users of the ids (their sessions closed, their API key forgotten); the deleting
     * user and the super admin are kept. Each deletion is audited.
     */
    public static void deleteUserDetails(List<String> userIds, String deletedBy) throws Exception {
        for (String id : userIds) {
            long userId = Long.parseLong(id.trim());
            String userName = DBUtil.getUserName((int) userId);
            if (userName == null || userName.equals(deletedBy) || DBUtil.isSuperAdmin(userName)) {
                AMLog.debug("UserConfigurationUtil :: deleteUserDetails :: user " + id + " is not deleted");
                continue;
            }
            CommonAPIUtil.removeUserDetails(APMUserManagementDao.getAPIKeyForUser(userId).get("apiKey"));
            UserSessionHandler.closeAllUserSessions(userName, String.valueOf(userId), "am.webclient.user.deleted.text");
            APMUserManagementDao.deleteUser(userId, userName);
            new AuditUtil().addChangestoAudit(243, userId, "am.audit.UM.delete.user", new String[] {userName}, System.currentTimeMillis());
        }
    }
}
