package com.me.apm.usermanagement.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Sign-in through a SAML identity provider (IdP): this server's service provider (SP) details,
 * and what users created at their first SAML sign-in get (global settings
 * am.saml.newuser.role, default USERS, and am.saml.newuser.monitorgroups, comma separated
 * monitor group ids).
 */
public class SAMLUtil {

    public static final String NEW_USER_ROLE_KEY = "am.saml.newuser.role"; // No I18N
    public static final String NEW_USER_GROUPS_KEY = "am.saml.newuser.monitorgroups"; // No I18N

    private static String spEntityId = null;

    private SAMLUtil() {
    }

    /**
     * Works out the SP entity id (the server's https address) at start-up.
     */
    public static void populateSPDetails() {
        try {
            String host = InetAddress.getLocalHost().getCanonicalHostName();
            String port = System.getProperty("webserver.port", ""); // No I18N
            spEntityId = "https://" + host + (port.length() > 0 ? ":" + port : ""); // No I18N
            AMLog.debug("SAMLUtil :: populateSPDetails :: SP entity id " + spEntityId);
        } catch (Exception e) {
            AMLog.debug("SAMLUtil :: populateSPDetails :: " + e.getMessage());
        }
    }

    public static String getSPEntityId() {
        return spEntityId;
    }

    /**
     * Usage details for the tracker: SAMLIdPCount (identity providers configured in
     * AM_SAML_ADFS_DETAILS), IsSAMLConfigured (at least one) and SAMLNewUserRole.
     */
    public static Properties getMETrackerSAMLDetails() {
        Properties details = new Properties();
        long idpCount = 0;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT COUNT(*) FROM AM_SAML_ADFS_DETAILS"); // No I18N
            if (rs.next()) {
                idpCount = rs.getLong(1);
            }
        } catch (Exception e) {
            AMLog.debug("SAMLUtil :: getMETrackerSAMLDetails :: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        details.setProperty("SAMLIdPCount", String.valueOf(idpCount)); // No I18N
        details.setProperty("IsSAMLConfigured", String.valueOf(idpCount > 0)); // No I18N
        details.setProperty("SAMLNewUserRole", getIdPNewUserRole(null)); // No I18N
        return details;
    }

    /**
     * The role of users created at their first sign-in through the IdP (null: the configured one).
     */
    public static String getIdPNewUserRole(String idpName) {
        String role = DBUtil.getGlobalConfigValue(NEW_USER_ROLE_KEY);
        return role == null || role.trim().length() == 0 ? "USERS" : role.trim(); // No I18N
    }

    /**
     * The monitor groups users created at their first sign-in through the IdP own.
     */
    public static ArrayList<Long> getSAMLUserMGMapping(String idpName) {
        ArrayList<Long> groups = new ArrayList<Long>();
        String value = DBUtil.getGlobalConfigValue(NEW_USER_GROUPS_KEY);
        if (value == null) {
            return groups;
        }
        for (String id : value.split(",")) {
            try {
                if (id.trim().length() > 0) {
                    groups.add(Long.parseLong(id.trim()));
                }
            } catch (NumberFormatException e) {
                AMLog.debug("SAMLUtil :: getSAMLUserMGMapping :: " + id + " is no monitor group id");
            }
        }
        return groups;
    }
}
