// Stand-in for the PlatformAI client library's SiliconFlow authorization: a bearer API key, as the OpenAI-style APIs read it.
package com.zoho.platformai.ai.auth;

public class SiliconFlowAuthorization extends OpenAIBasedAuthorization {

    public SiliconFlowAuthorization(String apiKey, String organizationId, String projectId) {
        super(apiKey, organizationId, projectId);
    }
}
