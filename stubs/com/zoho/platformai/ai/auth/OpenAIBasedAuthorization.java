// Stand-in for the PlatformAI client library's OpenAI-style authorization: a bearer API key, with the organization and project headers when given.
package com.zoho.platformai.ai.auth;

import java.util.Map;

public class OpenAIBasedAuthorization extends Authorization {

    public OpenAIBasedAuthorization(String apiKey, String organizationId, String projectId) {
        super(apiKey, organizationId, projectId);
    }

    @Override
    protected void addHeaders(Map<String, String> headers) {
        headers.put("Authorization", apiKey == null ? null : "Bearer " + apiKey);
        headers.put("OpenAI-Organization", organizationId);
        headers.put("OpenAI-Project", projectId);
    }
}
