// Stand-in for the PlatformAI client library's Anthropic authorization: the API key in x-api-key with the API version header.
package com.zoho.platformai.ai.auth;

import java.util.Map;

public class AnthropicBasedAuthorization extends Authorization {

    public AnthropicBasedAuthorization(String apiKey, String organizationId, String projectId) {
        super(apiKey, organizationId, projectId);
    }

    @Override
    protected void addHeaders(Map<String, String> headers) {
        headers.put("x-api-key", apiKey);
        headers.put("anthropic-version", "2023-06-01");
    }
}
