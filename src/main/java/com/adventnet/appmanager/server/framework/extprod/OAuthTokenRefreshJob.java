package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * Refreshes the access token of an OAuth provider on its own thread, from the provider's token
 * state as OAuthProviderUtil.getOAuthProviderDetails gives it: the provider holding that refresh
 * token (AM_OAUTH_PROVIDER) asks its token endpoint for a new access token.
 */
public class OAuthTokenRefreshJob implements Runnable {

    private final JSONObject providerDetails;

    public OAuthTokenRefreshJob(JSONObject providerDetails) {
        this.providerDetails = providerDetails;
    }

    public void run() {
        String refreshToken = providerDetails.optString("RefreshToken", ""); //No I18N
        if (refreshToken.isEmpty()) {
            AMLog.debug("OAuthTokenRefreshJob :: no refresh token to refresh with");
            return;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        Long providerId = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select ID from AM_OAUTH_PROVIDER where REFRESHTOKEN=?"); //No I18N
            ps.setString(1, refreshToken);
            rs = ps.executeQuery();
            if (rs.next()) {
                providerId = rs.getLong(1);
            }
        } catch (Exception e) {
            AMLog.debug("OAuthTokenRefreshJob :: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        if (providerId == null) {
            AMLog.debug("OAuthTokenRefreshJob :: no provider holds the refresh token");
            return;
        }
        CloudUtility.refreshAccessToken(providerId, -1L);
    }
}
