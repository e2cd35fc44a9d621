package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;

import org.json.JSONObject;

/**
 * Refreshes the access token of an OAuth provider on its own thread, from the provider's token
 * state as OAuthProviderUtil.getOAuthProviderDetails gives it (ProviderID, RefreshToken...).
 */
public class OAuthTokenRefreshJob implements Runnable {

    private final JSONObject providerDetails;

    public OAuthTokenRefreshJob(JSONObject providerDetails) {
        this.providerDetails = providerDetails;
    }

    public void run() {
        Object providerId = providerDetails.opt("ProviderID"); //No I18N
        if (providerId == null || !providerDetails.has("RefreshToken")) { //No I18N
            AMLog.debug("OAuthTokenRefreshJob :: provider " + providerId + " has no refresh token");
            return;
        }
        CloudUtility.refreshAccessToken(providerId, -1L);
    }
}
