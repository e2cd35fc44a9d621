package com.me.apm.genai.handler;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.genai.constants.GenAIConstants;
import com.me.apm.genai.error.GenAIErrorCode;
import com.me.apm.genai.error.GenAIErrorHandler;
import com.me.apm.genai.model.GenAIVendor;
import com.me.apm.genai.util.GenAIUtil;
import com.zoho.platformai.ai.auth.EmptyAuthorization;
import com.zoho.platformai.common.util.CommonUtil;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ollama has no auth and uses a self-hosted base URL.
 */
public class OllamaGenAIHandler extends AbstractGenAIHandler {

    /**
     * Nothing in this class adds to this set, so getSuggestedModels returns it empty.
     */
    private static final Set<String> SUGGESTED_MODELS = new HashSet<>();

    @Override
    public void validateConfiguration(GenAIVendor vendor) throws APMAPIException {
        if (!SecurityUtil.isValid(vendor)) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, GenAIErrorCode.GENAI_OPERATION_FAILED);
        }
        if (!SecurityUtil.isValid(vendor.getBaseUrl())) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, GenAIErrorCode.BASE_URL_REQUIRED);
        }
        // Trimming applies only to this check; the vendor keeps its original, untrimmed value.
        String baseUrl = vendor.getBaseUrl().trim();
        if (!baseUrl.startsWith("http://") && !baseUrl.startsWith("https://")) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, GenAIErrorCode.INVALID_BASE_URL);
        }
    }

    /** Fetches Ollama's models listing response; fails if the response has no
     * models field. */
    private JSONObject getOllamaModelResponse(GenAIVendor vendor) throws APMAPIException {
        if (!SecurityUtil.isValid(vendor.getBaseUrl())) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, GenAIErrorCode.BASE_URL_REQUIRED);
        }
        try {
            // The vendor's own URL is normalized and used directly, not resolveBaseUrl, because
            // each installation points at its own server.
            String baseUrl = GenAIUtil.normalizeBaseUrl(vendor.getBaseUrl());
            HashMap<String, Object> responseMap = GenAIUtil.callPlatformAIGetRequest("ollama", "api/tags", baseUrl, new EmptyAuthorization());
            JSONObject responseObj = CommonUtil.constructJSONObject(String.valueOf(responseMap.get("response")));
            // No throwIfVendorError check is made; the presence of "models" alone decides success.
            if (SecurityUtil.isValid(responseObj) && responseObj.has("models")) {
                return responseObj;
            }
            throw new APMAPIException(Response.Status.BAD_GATEWAY, GenAIErrorCode.UPSTREAM_UNAVAILABLE);
        } catch (APMAPIException apiException) {
            throw apiException;
        } catch (Exception e) {
            AMLog.logGenAI("OllamaGenAIHandler :: getOllamaModelResponse() :: Error :: " + e.getMessage());
            throw GenAIErrorHandler.fromException(e, GenAIErrorHandler.OperationKind.VALIDATION);
        }
    }

    @Override
    public void validateConnection(GenAIVendor vendor) throws APMAPIException {
        getOllamaModelResponse(vendor);
    }

    @Override
    public List<String> fetchAvailableModels(GenAIVendor vendor) throws APMAPIException {
        List<String> models = new ArrayList<>();
        JSONObject responseObj = getOllamaModelResponse(vendor);
        JSONArray modelsArray = responseObj.getJSONArray("models");
        for (int i = 0; i < modelsArray.length(); i++) {
            JSONObject model = modelsArray.getJSONObject(i);
            String name = model.optString("name", null);
            if (SecurityUtil.isValid(name)) {
                models.add(name);
            }
        }
        return models;
    }

    @Override
    public Set<String> getSuggestedModels() {
        return SUGGESTED_MODELS;
    }

    @Override
    public void applyToken(JSONObject token, GenAIVendor vendor) {
        // Ollama has no auth, so the access token is empty.
        token.put("access_token", "");
    }

    /**
     * A blank URL, or a missing config file under GENAI_FOLDER, makes this method log and return.
     * Other failures are caught and logged, so the caller is never told whether the write
     * happened.
     */
    public static void writeOllamaConf(String baseUrl) {
        if (!SecurityUtil.isValid(baseUrl)) {
            AMLog.logGenAI("OllamaGenAIHandler :: writeOllamaConf() :: Skipped \u2014 baseUrl is empty");
            return;
        }
        try {
            File ollamaConf = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.GENAI_FOLDER, (String) GenAIConstants.VENDOR_PROPERTIES.get("ollama"));
            if (!ollamaConf.exists()) {
                AMLog.logGenAI("OllamaGenAIHandler :: writeOllamaConf() :: Config file not found at " + ollamaConf.getAbsolutePath());
                return;
            }
            // Carriage returns and line feeds are removed after normalization so the stored value
            // stays on one line.
            String sanitizedUrl = GenAIUtil.normalizeBaseUrl(baseUrl).replaceAll("[\\r\\n]", "");
            // The existing properties are loaded first so that other keys survive. store then
            // rewrites the whole file with only the known keys, a comment header and a timestamp
            // line.
            Properties ollamaProps = new Properties();
            try (FileReader reader = new FileReader(ollamaConf)) {
                ollamaProps.load(reader);
            }
            ollamaProps.setProperty("api.base.url", sanitizedUrl);
            try (FileWriter writer = new FileWriter(ollamaConf)) {
                ollamaProps.store(writer, "Updated: Ollama SDK Config");
            }
            AMLog.logGenAIInfo("OllamaGenAIHandler :: writeOllamaConf() :: Updated base_url=" + sanitizedUrl);
        } catch (Exception e) {
            AMLog.logGenAI("OllamaGenAIHandler :: writeOllamaConf() :: Error :: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
