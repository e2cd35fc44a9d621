/*
 * Static map of sign-in handlers by provider name; registering a second handler under the same
 * name replaces the first.
 */
package com.me.apm.integrations.api.v3.auth;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/** The sign-in handlers by provider name (registered by AuthProviderInitializer). */
public final class AuthProviderRegistry {

    private static final Map<String, AuthProviderHandler> HANDLERS = new ConcurrentHashMap<>();

    private AuthProviderRegistry() {
    }

    public static void register(AuthProviderHandler handler) {
        HANDLERS.put(handler.getProviderName(), handler);
    }

    public static Optional<AuthProviderHandler> getHandler(String provider) {
        // ConcurrentHashMap rejects a null key, so a null provider is answered as empty instead.
        return Optional.ofNullable(provider == null ? null : HANDLERS.get(provider));
    }
}
