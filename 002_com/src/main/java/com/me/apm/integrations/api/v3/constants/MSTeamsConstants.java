/*
 * Fixed values for the MS Teams integration: the product name, the integration mode and its
 * lenient parser, the Graph and OAuth token endpoints, the default OAuth scopes and the audit-log
 * message keys.
 */
package com.me.apm.integrations.api.v3.constants;

public final class MSTeamsConstants {

    private MSTeamsConstants() {
    }

    public static final String PRODUCTNAME = "MSTeams";

    // Integration mode; unknown or missing values fall back to LIVE
    public enum IntegrationMode {
        LIVE,
        PREDEFINED;

        /**
         * The value is trimmed and upper-cased before lookup, so " predefined " gives PREDEFINED,
         * while null or an unknown value such as "auto" gives LIVE because valueOf throws
         * IllegalArgumentException.
         */
        public static IntegrationMode from(String value) {
            if (value == null) {
                return LIVE;
            }
            try {
                return IntegrationMode.valueOf(value.trim().toUpperCase());
            } catch (IllegalArgumentException e) {
                return LIVE;
            }
        }
    }

    // Microsoft Graph / OAuth endpoints
    public static final String GRAPH_API_BASE = "https://graph.microsoft.com/v1.0";
    /**
     * String.format fills the single %s with the tenant id.
     */
    public static final String OAUTH_TOKEN_URL = "https://login.microsoftonline.com/%s/oauth2/v2.0/token"; // format with tenantId

    // Default OAuth scopes
    public static final String DEFAULT_SCOPE = "Channel.ReadBasic.All ChannelMessage.Send Team.ReadBasic.All offline_access";

    // Audit log keys
    public static final String AUDIT_INTEGRATION_ADDED = "am.auditlog.msg.msteams.integration.added";
    public static final String AUDIT_INTEGRATION_UPDATED = "am.auditlog.msg.msteams.integration.updated";
    public static final String AUDIT_INTEGRATION_DELETED = "am.auditlog.msg.msteams.integration.deleted";
}
