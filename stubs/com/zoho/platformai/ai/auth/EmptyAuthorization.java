// Stand-in for the PlatformAI client library's empty authorization: no credentials (a self-hosted vendor such as Ollama).
package com.zoho.platformai.ai.auth;

import java.util.Map;

public class EmptyAuthorization extends Authorization {

    public EmptyAuthorization() {
        super(null, null, null);
    }

    @Override
    protected void addHeaders(Map<String, String> headers) {
    }
}
