// Stand-in for the PlatformAI client library's authorization (com.zoho.platformai.ai.auth): the credentials of a GenAI vendor call, as the HTTP headers that the vendor's API reads.
package com.zoho.platformai.ai.auth;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An API key with an optional organization and project; each vendor's subclass says which
 * headers carry them.
 */
public abstract class Authorization {

    protected final String apiKey;
    protected final String organizationId;
    protected final String projectId;

    protected Authorization(String apiKey, String organizationId, String projectId) {
        this.apiKey = apiKey;
        this.organizationId = organizationId;
        this.projectId = projectId;
    }

    /** The headers of a call: empty values are left out. */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new LinkedHashMap<>();
        addHeaders(headers);
        headers.values().removeIf(v -> v == null || v.isEmpty());
        return headers;
    }

    protected abstract void addHeaders(Map<String, String> headers);

    /** The authorization of a vendor key for a chat call, from its access token. */
    public static Authorization forVendor(String vendorKey, String accessToken, String organizationId) {
        switch (vendorKey == null ? "" : vendorKey) {
            case "ollama":
                return new EmptyAuthorization();
            case "anthropic":
                return new AnthropicBasedAuthorization(accessToken, null, null);
            case "google_ai":
                return new GoogleAIAuthorization(accessToken, null, null);
            default:
                return new OpenAIBasedAuthorization(accessToken, organizationId, null);
        }
    }
}
