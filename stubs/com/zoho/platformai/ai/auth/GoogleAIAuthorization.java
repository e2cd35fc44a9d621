// Stand-in for the PlatformAI client library's Google AI authorization: the API key in x-goog-api-key.
package com.zoho.platformai.ai.auth;

import java.util.Map;

public class GoogleAIAuthorization extends Authorization {

    public GoogleAIAuthorization(String apiKey, String organizationId, String projectId) {
        super(apiKey, organizationId, projectId);
    }

    @Override
    protected void addHeaders(Map<String, String> headers) {
        headers.put("x-goog-api-key", apiKey);
    }
}
