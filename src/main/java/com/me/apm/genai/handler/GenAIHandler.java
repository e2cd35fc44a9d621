package com.me.apm.genai.handler;

import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.genai.model.GenAIVendor;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * What each GenAI vendor handler does: check a configuration and its connection, list the
 * vendor's models, keep the chat models, name its suggested models and put its access token into
 * a chat call.
 */
public interface GenAIHandler {

    void validateConfiguration(GenAIVendor vendor) throws APMAPIException;

    void validateConnection(GenAIVendor vendor) throws APMAPIException;

    List<String> fetchAvailableModels(GenAIVendor vendor) throws APMAPIException;

    /** Keeps the models that can chat (by name, see AbstractGenAIHandler.filterChatCapable). */
    default List<String> filterChatModels(List<String> allModels) {
        return AbstractGenAIHandler.filterChatCapable(allModels);
    }

    Set<String> getSuggestedModels();

    void applyToken(JSONObject token, GenAIVendor vendor);
}
