/*
 * Handles the Google AI vendor. It lists models from the v1beta/models path using the API key,
 * with the base URL resolved from the google_ai properties entry. A body that carries a vendor
 * error is raised as one, and a body without a "models" field yields 502. Model listing keeps only
 * the models that support generateContent and removes the "models/" prefix from their names.
 * applyToken places the API key in the token as the access token.
 */
package com.me.apm.genai.handler;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.genai.error.GenAIErrorCode;
import com.me.apm.genai.error.GenAIErrorHandler;
import com.me.apm.genai.model.GenAIVendor;
import com.me.apm.genai.util.GenAIUtil;
import com.zoho.platformai.ai.auth.GoogleAIAuthorization;
import com.zoho.platformai.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleAIGenAIHandler extends AbstractGenAIHandler {

    /**
     * Nothing in this class adds to this set, so getSuggestedModels returns it empty.
     */
    private static final Set<String> SUGGESTED_MODELS = new HashSet<>();

    /**
     * Calls Google AI's models list endpoint and returns the parsed body once
     * the response is known to be usable.
     */
    private JSONObject getGoogleAIModelResponse(GenAIVendor vendor) throws APMAPIException {
        if (!SecurityUtil.isValid(vendor.getApiKey())) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, GenAIErrorCode.API_KEY_REQUIRED);
        }
        // Unlike the base class, this method checks the vendor error and the shape of the body
        // here, so both validateConnection and fetchAvailableModels get a checked body.
        try {
            String baseUrl = resolveBaseUrl("google_ai");
            HashMap<String, Object> responseMap = GenAIUtil.callPlatformAIGetRequest("google_ai", "v1beta/models", baseUrl, new GoogleAIAuthorization(vendor.getApiKey(), null, null));
            JSONObject responseObj = CommonUtil.constructJSONObject(String.valueOf(responseMap.get("response")));
            GenAIErrorHandler.throwIfVendorError(responseObj, GenAIErrorHandler.OperationKind.VALIDATION);
            if (SecurityUtil.isValid(responseObj) && responseObj.has("models")) {
                return responseObj;
            }
            // A body that parses but has no "models" field is treated as the upstream being
            // unavailable (502), not as bad input.
            throw new APMAPIException(Response.Status.BAD_GATEWAY, GenAIErrorCode.UPSTREAM_UNAVAILABLE);
        } catch (APMAPIException apiException) {
            throw apiException;
        } catch (Exception e) {
            AMLog.logGenAI("GoogleAIGenAIHandler :: getGoogleAIModelResponse() :: Error :: " + e.getMessage());
            // Non-API exceptions are logged without a stack trace and then mapped as validation
            // failures.
            throw GenAIErrorHandler.fromException(e, GenAIErrorHandler.OperationKind.VALIDATION);
        }
    }

    @Override
    public void validateConnection(GenAIVendor vendor) throws APMAPIException {
        // The checked response is discarded; reaching this point without an exception means the
        // connection is valid.
        getGoogleAIModelResponse(vendor);
    }

    @Override
    public List<String> fetchAvailableModels(GenAIVendor vendor) throws APMAPIException {
        List<String> models = new ArrayList<>();
        JSONObject responseObj = getGoogleAIModelResponse(vendor);
        JSONArray modelsArray = responseObj.getJSONArray("models");
        for (int i = 0; i < modelsArray.length(); i++) {
            JSONObject model = modelsArray.getJSONObject(i);
            String name = model.optString("name", null);
            if (SecurityUtil.isValid(name) && supportsChat(model)) {
                // Names are returned without the listing's prefix; for example "models/abc"
                // becomes "abc". A name without the prefix is kept as is.
                if (name.startsWith("models/")) {
                    name = name.substring("models/".length());
                }
                models.add(name);
            }
        }
        return models;
    }

    /**
     * A missing or rejected supportedGenerationMethods array counts as not chat-capable. Otherwise
     * the model qualifies only on an exact "generateContent" entry.
     */
    private static boolean supportsChat(JSONObject model) {
        JSONArray methods = model.optJSONArray("supportedGenerationMethods");
        if (!SecurityUtil.isValid(methods)) {
            return false;
        }
        for (int i = 0; i < methods.length(); i++) {
            if ("generateContent".equals(methods.optString(i, null))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Set<String> getSuggestedModels() {
        return SUGGESTED_MODELS;
    }

    @Override
    public void applyToken(JSONObject token, GenAIVendor vendor) {
        token.put("access_token", vendor.getApiKey());
    }
}
