package com.me.apm.integrations.api.v3.service;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.util.OAuthProviderUtil;

import java.sql.Timestamp;
import java.util.Properties;

/**
 * The Microsoft Teams integration's sign-in: the OAuth provider mapped to the integration
 * (AM_OAUTH_RESOURCE_MAPPING) holds its access token, refreshed when it runs out.
 */
public class MSTeamsIntegrationServiceImpl {

    /** A valid access token of the integration; throws when it has none. */
    public String getAccessTokenForPosting(long integrationId) throws Exception {
        long providerId = OAuthProviderUtil.getOAuthForResId(String.valueOf(integrationId));
        if (providerId < 0) {
            throw new Exception("No OAuth provider for the MSTeams integration " + integrationId); //No I18N
        }
        Properties provider = new OAuthProviderUtil().getOAuthProps(providerId);
        String expiry = provider.getProperty("ACCESSTOKENEXP"); //No I18N
        if (provider.getProperty("ACCESSTOKEN") == null || expiry == null || !CloudUtility.validateAccessToken(Timestamp.valueOf(expiry), integrationId)) { //No I18N
            CloudUtility.refreshAccessToken(providerId, integrationId);
            provider = new OAuthProviderUtil().getOAuthProps(providerId);
        }
        String token = provider.getProperty("ACCESSTOKEN"); //No I18N
        if (token == null || token.isEmpty()) {
            throw new Exception("The MSTeams integration " + integrationId + " has no access token"); //No I18N
        }
        return token;
    }
}
