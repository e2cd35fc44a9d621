// Stand-in for the credential provider (password manager vault) integration: keeps the vault's
// records of the monitors in step. No vault is set up in this build, so nothing is synced.
package com.me.cp.util;

import com.adventnet.appmanager.logging.AMLog;

import java.util.Properties;

public class PasswordManagerUtil {

    private PasswordManagerUtil() {
    }

    /**
     * Syncs the vault credentials of the resource.
     *
     * @param credentials the credentials to use (null: those mapped to the resource)
     * @param credentialType the kind of credential ("" for all)
     */
    public static void syncResource(long resourceId, Properties credentials, String credentialType) {
        AMLog.debug("PasswordManagerUtil :: syncResource :: " + resourceId + " : no password manager vault set up");
    }

    public static void deleteResource(int resourceId) {
        AMLog.debug("PasswordManagerUtil :: deleteResource :: " + resourceId + " : no password manager vault set up");
    }
}
