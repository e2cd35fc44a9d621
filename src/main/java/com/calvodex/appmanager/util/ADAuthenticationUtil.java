package com.calvodex.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;

/**
 * Sign-in of users against Active Directory over LDAP.
 */
public class ADAuthenticationUtil {

    /** The LDAP configuration of the Active Directory sign-in. */
    public static final String LDAP_CONFIG_FILE = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "ldap.conf"; // No I18N

    private ADAuthenticationUtil() {
    }

    /**
     * Checks at start-up that the LDAP configuration file, when present, can be read; without it
     * Active Directory sign-in uses the domain settings of the database alone.
     */
    public static boolean checkLdapConfigFile() {
        File conf = new File(LDAP_CONFIG_FILE);
        if (!conf.exists()) {
            AMLog.debug("ADAuthenticationUtil :: checkLdapConfigFile :: " + LDAP_CONFIG_FILE + " not present");
            return false;
        }
        if (!conf.isFile() || !conf.canRead()) {
            AMLog.info("ADAuthenticationUtil :: checkLdapConfigFile :: " + LDAP_CONFIG_FILE + " cannot be read");
            return false;
        }
        return true;
    }
}
