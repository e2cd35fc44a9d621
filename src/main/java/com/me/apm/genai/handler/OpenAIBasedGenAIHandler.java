package com.me.apm.genai.handler;

import com.me.apm.genai.model.GenAIVendor;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Handler of the vendors reached with an API key at the base URL of their properties file
 * (openai, deepseek, siliconflow, anthropic): AbstractGenAIHandler lists their models, and the
 * key is the access token of a chat call.
 */
public class OpenAIBasedGenAIHandler extends AbstractGenAIHandler {

    private static final Set<String> SUGGESTED_MODELS = new HashSet<>();

    @Override
    public Set<String> getSuggestedModels() {
        return SUGGESTED_MODELS;
    }

    @Override
    public void applyToken(JSONObject token, GenAIVendor vendor) {
        token.put("access_token", vendor.getApiKey());
        if (vendor.getOrganizationId() != null) {
            token.put("organization_id", vendor.getOrganizationId());
        }
    }
}
