/*
 * Holds the built-in role names, the default account name and password, the setting keys for API
 * key expiry and password history, and a fixed list of permission keys for each of four roles.
 * getPermissionKeyList picks one of those lists by exact role string. getUserRoleUIText turns a
 * role string into localized display text, using DBUtil to tell a super admin apart from other
 * admins. The lists come from Arrays.asList, so they are fixed-size: add or remove throws
 * UnsupportedOperationException, while set still works.
 */
package com.me.apm.usermanagement.constants;

import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.util.Arrays;
import java.util.List;

public class UserConstants
{
    /**
     * Default account name and password; both hold the same literal.
     */
    public static final String DEFAULT_USERNAME = "admin";
    public static final String DEFAULT_USER_PASSWORD = "admin";

    public static final String ADMIN_ROLE="ADMIN"; 
    public static final String USER_ROLE="USERS"; 
    public static final String OPERATOR_ROLE="OPERATOR";
    public static final String ENTERPRISE_ADMIN_ROLE="ENTERPRISEADMIN"; 
    public static final String DELEGATED_ADMIN_ROLE="DELEGATEDADMIN";
    public static final String ENTERPRISE_USERNAME="systemadmin_enterprise";
    public static final String REPORT_ADMIN_USERNAME="reportadmin";
    public static final String REPORTER_ROLE="REPORTER";

    public static final String MANAGER_ROLE="MANAGER";
    public static final String DEMO_ROLE="DEMO";

    /**
     * These hold setting names, not values, except the last one. DEFAULT_APIKEY_EXPIRY_DAYS is a
     * day count of 60, paired by name with the days key.
     */
    public static final String APIKEY_LAST_REGENERATED = "APIKEY_LAST_REGENERATED";
    public static final String APIKEY_EXPIRY_ENABLED_KEY = "am.admin.usermgmt.apiKeyExpiry.enabled";
    public static final String APIKEY_EXPIRY_DAYS_KEY = "am.admin.usermgmt.apiKeyExpiry.days";
    public static final String APIKEY_LAST_REGEN_MIGRATION_KEY = "am.usermgmt.apiKeyLastRegen.migration.done";
    public static final long DEFAULT_APIKEY_EXPIRY_DAYS = 60l;

    /**
     * Constant names match the role strings above except REPORTER, so ROLES.valueOf(REPORTER_ROLE)
     * throws IllegalArgumentException while the other roles resolve.
     */
    public static enum ROLES{ADMIN,USERS,OPERATOR,ENTERPRISEADMIN,DELEGATEDADMIN,MANAGER,DEMO};
    
    /**
     * Setting key for how many past passwords are kept; DEFAULT_PWD_HISTORY_COUNT gives 4 as the
     * named default.
     */
    public static final String PWD_HISTORY_COUNT_KEY = "am.admin.usermgmt.pwdHistory.count";
    public static final int DEFAULT_PWD_HISTORY_COUNT = 4;

    /**
     * Returned as the same list object, not a copy, by getPermissionKeyList for ADMIN, so every
     * caller shares this instance.
     */
    private static List<String> administratorRolePermission = Arrays.asList(
            "shutdownPermission",
            "allowAdminWindowsServices",
            "allowAdminToManageDB",
            "allowAdminToManageSQLUser",
            "allowAdminToUpdateConfig"
    );

    /**
     * List returned for DELEGATEDADMIN; it also holds the single key in restrictedInPluginSetup.
     */
    private static List<String> delegatedAdministratorRolePermission = Arrays.asList(
            "disableRestrictedAdmin",
            "allowDAdminViewAllCredentials",
            "allowDAdminViewAllThresholds",
            "allowDAdminViewAllActions", 
            "delAdmin_sendEmail",
            "delAdmin_sms",
            "delAdmin_program",			
            "delAdmin_trap",
            "delAdmin_sdp",
            "delAdmin_mbean",
            "delAdmin_heap",
            "delAdmin_amazon",
            "delAdmin_vm",					
            "delAdmin_container",
            "delAdmin_windows",
            "allowDelAdminToTrustCertificates",
            "allowDelAdminToManageDB",
            "allowDelAdminToManageSQLUser",
            "allowDelAdminToUpdateConfig",
            "delAdmin_sqlJobAction",
            "delAdmin_restapi",
            "delAdmin_slack",
            "allowDAdminEditEUMAgents",
            "delAdmin_siem",
            "delAdmin_splunk",
            "delAdmin_msteams"
    );

    /**
     * List returned for OPERATOR.
     */
    private static List<String> operatorRolePermission = Arrays.asList(
            "allowOperatorManage",
            "allowOperatorUnmanageAndReset",
            "allowOperatorExecuteAction",
            "allowOperatorServices",
            "allowOperatorUpdateIP",
            "allowOperatorEdit",
            "allowOPRProcess",
            "allowDownTimeSchedule",
            "allowOprViewAllDownTimeSchedule",
            "allowJumptoLink",
            "allowClearAlarms",
            "allowOperatorEditTabs",
            "allowManageDB",
            "allowUpdateConfig",
            "showManagedServersForOP",
            "allowEnableDisableOption"
    );

    /**
     * List returned for USERS. Unlike the other role lists, it mixes short keys with dotted
     * setting-style keys.
     */
    private static List<String> userRolePermission = Arrays.asList(
            "allowUserEditTabs",
            "am.admin.usermgmt.user.credential.enabled",
            "am.admin.usermgmt.user.security.enabled",
            "am.admin.usermgmt.user.usermgmt.enabled",
            "am.admin.usermgmt.user.actionaudit.enabled"
    );

    /**
     * Each key here also appears in the ADMIN, DELEGATEDADMIN or OPERATOR list above. None comes
     * from the USERS list.
     */
    public static List<String> restrictedInCentralServer = Arrays.asList(
            "allowAdminToManageDB",
            "allowAdminToManageSQLUser",
            "allowAdminToUpdateConfig",
            "delAdmin_mbean",
            "delAdmin_heap",
            "delAdmin_amazon",
            "delAdmin_vm",
            "delAdmin_container",
            "delAdmin_windows",
            "allowDelAdminToTrustCertificates",
            "allowDelAdminToManageDB",
            "allowDelAdminToManageSQLUser",
            "allowDelAdminToUpdateConfig",
            "allowDAdminEditEUMAgents",
            "allowOperatorManage",
            "allowOperatorUnmanageAndReset",
            "allowOperatorServices",
            "allowOperatorUpdateIP",
            "allowOperatorEdit",
            "allowManageDB",
            "allowUpdateConfig",
            "allowEnableDisableOption"
    );

    public static List<String> restrictedInPluginSetup = Arrays.asList(
                "disableRestrictedAdmin"
    );

    /**
     * The string switch matches role names exactly and is case-sensitive, so "admin" returns null
     * while "ADMIN" returns the admin list. MANAGER, DEMO, REPORTER and any unknown role also fall
     * through to null. A null userRole throws NullPointerException at the switch.
     */
    public static List<String> getPermissionKeyList(String userRole) {
            List<String> permissionKeys = null;
            switch (userRole) {
                case UserConstants.ADMIN_ROLE:
                    permissionKeys = administratorRolePermission;
                    break;
                case UserConstants.DELEGATED_ADMIN_ROLE:
                    permissionKeys = delegatedAdministratorRolePermission;
                    break;
                case UserConstants.OPERATOR_ROLE:
                    permissionKeys = operatorRolePermission;
                    break;
                case UserConstants.USER_ROLE:
                    permissionKeys = userRolePermission;
                    break;
            }
            return permissionKeys;
    }

    /**
     * Matching ignores case here, unlike getPermissionKeyList, so "operator" and "OPERATOR" give
     * the same text. A null userRole throws NullPointerException at the first equalsIgnoreCase.
     */
    public static String getUserRoleUIText(String username,String userRole){
        // Only this branch depends on username, and it makes a DBUtil lookup. The other roles map
        // straight to a fixed resource key.
        if (userRole.equalsIgnoreCase(UserConstants.ADMIN_ROLE)) {
            //checking whether the user is a super admin; if so, show Super admin text instead of Administrator text
            userRole = DBUtil.isSuperAdmin(username) ? FormatUtil.getString("am.webclient.superadmin.text") : FormatUtil.getString("am.webclient.user.Administrator.text");
    }
        else if (userRole.equalsIgnoreCase(UserConstants.DELEGATED_ADMIN_ROLE)) {
            userRole = FormatUtil.getString("am.webclient.delegatedadmin.text");
    }
        else if (userRole.equalsIgnoreCase(UserConstants.USER_ROLE)) {
            userRole = FormatUtil.getString("am.webclient.role.user.text");
    }
        else if (userRole.equalsIgnoreCase(UserConstants.OPERATOR_ROLE)) {
            userRole = FormatUtil.getString("am.webclient.role.operator.text");
        }
        else if (userRole.equalsIgnoreCase(UserConstants.MANAGER_ROLE)) {
            userRole = FormatUtil.getString("am.webclient.role.manager.text");
        }
        else if (userRole.equalsIgnoreCase(UserConstants.DEMO_ROLE)) {
            userRole = FormatUtil.getString("am.webclient.Demouserlogin.text");
    }
        // Roles that match no branch, such as REPORTER, come back unchanged as passed in, not
        // localized.
        return userRole;
    }

}
