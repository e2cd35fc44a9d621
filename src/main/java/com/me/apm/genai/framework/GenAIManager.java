/*
 * Maps each supported vendor key to its handler and display name. The static block fills both maps
 * through register when the class loads, and afterwards getHandler and getDisplayName only read
 * them.
 */
package com.me.apm.genai.framework;

import com.me.apm.genai.handler.AbstractGenAIHandler;
import com.me.apm.genai.handler.GoogleAIGenAIHandler;
import com.me.apm.genai.handler.OllamaGenAIHandler;
import com.me.apm.genai.handler.OpenAIBasedGenAIHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The handler and display name of each supported GenAI vendor key. An unknown key has neither
 * (null handler; the key itself as name).
 */
public final class GenAIManager {

    private static final Map<String, AbstractGenAIHandler> HANDLERS = new HashMap<>();
    private static final Map<String, String> DISPLAY_NAMES = new HashMap<>();

    static {
        // Each of these four keys, anthropic included, gets its own OpenAIBasedGenAIHandler
        // instance; registering a repeated key would overwrite both its map entries.
        register("openai", "OpenAI", new OpenAIBasedGenAIHandler());
        register("deepseek", "DeepSeek", new OpenAIBasedGenAIHandler());
        register("siliconflow", "SiliconFlow", new OpenAIBasedGenAIHandler());
        register("anthropic", "Anthropic", new OpenAIBasedGenAIHandler());
        register("ollama", "Ollama", new OllamaGenAIHandler());
        register("google_ai", "Google AI", new GoogleAIGenAIHandler());
    }

    private GenAIManager() {
    }

    private static void register(String vendorKey, String displayName, AbstractGenAIHandler handler) {
        HANDLERS.put(vendorKey, handler);
        DISPLAY_NAMES.put(vendorKey, displayName);
    }

    public static AbstractGenAIHandler getHandler(String vendorKey) {
        // Lookup is exact and case-sensitive: "openai" finds a handler but "OpenAI" does not; a
        // null key gives null.
        return vendorKey == null ? null : HANDLERS.get(vendorKey);
    }

    public static String getDisplayName(String vendorKey) {
        String name = vendorKey == null ? null : DISPLAY_NAMES.get(vendorKey);
        // An unregistered key falls back to itself, so "mistral" gives "mistral"; a null key gives
        // null.
        return name != null ? name : vendorKey;
    }
}
