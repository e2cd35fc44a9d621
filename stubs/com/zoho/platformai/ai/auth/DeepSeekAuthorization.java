// Stand-in for the PlatformAI client library's DeepSeek authorization: a bearer API key, as the OpenAI-style APIs read it.
package com.zoho.platformai.ai.auth;

public class DeepSeekAuthorization extends OpenAIBasedAuthorization {

    public DeepSeekAuthorization(String apiKey, String organizationId, String projectId) {
        super(apiKey, organizationId, projectId);
    }
}
