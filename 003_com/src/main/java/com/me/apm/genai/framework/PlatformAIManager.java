/*
 * Runs one GenAI chat request through the AI client SDK. getGenAIResponse builds the system prompt
 * for the request's product, model, module and prompt type, fills in placeholder values, loads
 * that product's vendor and hands both to chat. chat serializes Ollama calls on a shared lock and
 * then calls invokeChatGeneration. That method picks the vendor's handler, builds the token and a
 * system-plus-user message list, calls the connector and maps the returned data into a
 * GenAIResponse. A missing prompt or vendor, or an unexpected error in getGenAIResponse, yields
 * null. APMAPIExceptions from the handler lookup, SDK error check or exception mapping reach the
 * caller.
 */
package com.me.apm.genai.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.genai.dao.GenAIDao;
import com.me.apm.genai.error.GenAIErrorCode;
import com.me.apm.genai.error.GenAIErrorHandler;
import com.me.apm.genai.handler.AbstractGenAIHandler;
import com.me.apm.genai.handler.OllamaGenAIHandler;
import com.me.apm.genai.model.GenAIRequest;
import com.me.apm.genai.model.GenAIResponse;
import com.me.apm.genai.model.GenAIVendor;
import com.me.apm.genai.util.GenAIUtil;
import com.zoho.platformai.ai.connector.AIClientConnector;
import com.zoho.platformai.ai.constants.PlatformAIConstants;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlatformAIManager {

    /**
     * Holds only static members; the private constructor prevents instances.
     */
    private PlatformAIManager() {}

    /**
     * Serializes chat calls to Ollama so that only one runs at a time.
     */
    private static final Object OLLAMA_CHAT_LOCK = new Object();

    /**
     * Only the vendor key "ollama", in any case, takes the lock; other vendors run concurrently.
     * The lock also covers writeOllamaConf, so one Ollama call cannot rewrite the config while
     * another is in flight.
     */
    private static GenAIResponse chat(String promptText, String inputText,
                                      GenAIVendor vendor, String model) throws APMAPIException {
        if ("ollama".equalsIgnoreCase(vendor.getVendorKey())) {
            synchronized (OLLAMA_CHAT_LOCK) {
                return invokeChatGeneration(promptText, inputText, vendor, model);
            }
        }
        return invokeChatGeneration(promptText, inputText, vendor, model);
    }

    public static GenAIResponse getGenAIResponse(GenAIRequest genAIRequest) throws APMAPIException {
        try {
            String promptText = GenAIUtil.getPrompt(genAIRequest.getProductId(), genAIRequest.getModelName(),
                    genAIRequest.getModuleName(), genAIRequest.getPromptType());

            if (!SecurityUtil.isValid(promptText)) {
                return null;
            }

            // Each key is replaced literally wherever it occurs, in map key order, so a value
            // inserted earlier that contains a later key is replaced as well. A value that is not
            // a CharSequence throws ClassCastException, which the generic catch turns into null.
            if (SecurityUtil.isValid(genAIRequest.getPromptReplaceableValues())) {
                for (String key : genAIRequest.getPromptReplaceableValues().keySet()) {
                    promptText = promptText.replace(key, (CharSequence) genAIRequest.getPromptReplaceableValues().get(key));
                }
            }

            // The vendor comes from the same productId used for the prompt.
            GenAIVendor vendor = GenAIDao.getVendorDetails(genAIRequest.getProductId());
            if (!SecurityUtil.isValid(vendor)) {
                return null;
            }
            return chat(promptText, genAIRequest.getInputData().toString(), vendor, genAIRequest.getModelName());
        }
        catch (APMAPIException e) {
            // Handler, SDK and mapped errors keep their status; every other exception is logged
            // and ends in the null below.
            throw e;
        }
        catch (Exception e) {
            AMLog.logGenAI("PlatformAIManager :: getGenAIResponse() :: Error processing request :: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    private static GenAIResponse invokeChatGeneration(String promptText, String inputText,
                                                      GenAIVendor vendor, String model) throws APMAPIException {
        String vendorKey = vendor.getVendorKey();
        AbstractGenAIHandler handler = GenAIManager.getHandler(vendorKey);
        if (!SecurityUtil.isValid(handler)) {
            AMLog.logGenAI("PlatformAIManager :: invokeChatGeneration() :: No handler registered for vendor: " + vendorKey);
            throw new APMAPIException(Response.Status.BAD_REQUEST, GenAIErrorCode.VENDOR_NOT_CONFIGURED);
        }

        // Ollama's base URL is written to its config before the connector is created and called.
        if ("ollama".equalsIgnoreCase(vendorKey) && SecurityUtil.isValid(vendor.getBaseUrl())) {
            OllamaGenAIHandler.writeOllamaConf(vendor.getBaseUrl());
        }

        try {
            AMLog.logActionInfo("PlatformAIManager :: invokeChatGeneration() :: Invoking PlatformAI SDK :: vendor=" + vendorKey + " model=" + model);

            JSONObject token = new JSONObject();
            // The handler puts the vendor's credentials into token; the chat payload carries the
            // messages under the CHAT model label and repeats that label as "category".
            handler.applyToken(token, vendor);

            JSONArray message = new JSONArray();
            message.put(new JSONObject().put("role", "system").put("content", promptText));
            message.put(new JSONObject().put("role", "user").put("content", inputText));

            JSONObject chat = new JSONObject();
            chat.put(PlatformAIConstants.ModelType.CHAT.getModelLabel(), message);
            chat.put("model", model);
            chat.put("category", PlatformAIConstants.ModelType.CHAT.getModelLabel());

            // Initialization runs on every call before a new connector is built for this vendor
            // key; the timing covers only generate.
            GenAIUtil.initAIClientConnector();
            AIClientConnector clientConnector = new AIClientConnector(vendorKey);
            long startTime = System.currentTimeMillis();
            JSONObject response = clientConnector.generate(token, chat);
            long timeTaken = System.currentTimeMillis() - startTime;
            AMLog.logGenAIInfo("PlatformAIManager :: invokeChatGeneration() :: Response received :: vendor=" + vendorKey + " model=" + model);

            // SDK-reported errors become APMAPIExceptions before any data is read, so the parsing
            // below only runs on a response that passed this check.
            GenAIErrorHandler.throwIfSdkError(response, GenAIErrorHandler.OperationKind.CHAT);

            JSONObject responseData = response.getJSONObject("data");
            GenAIResponse genAIResponse = new GenAIResponse();
            genAIResponse.setStatus("success");
            // Only the first result is used. total_tokens defaults to 0, but a missing data,
            // results or usage object throws JSONException, which fromException maps.
            genAIResponse.setOutput(sanitizeResponse(responseData.getJSONArray("results").getString(0)));
            genAIResponse.setTokensUsed(responseData.getJSONObject("usage").optLong("total_tokens", 0L));
            genAIResponse.setTimeTaken(timeTaken);
            return genAIResponse;
        }
        catch (APMAPIException e) {
            throw e;
        }
        catch (Exception e) {
            AMLog.logGenAI("PlatformAIManager :: invokeChatGeneration() :: vendor=" + vendorKey + " :: " + e.getMessage());
            e.printStackTrace();
            throw GenAIErrorHandler.fromException(e, GenAIErrorHandler.OperationKind.CHAT);
        }
    }

    /**
     * Strips a surrounding code fence. For example, "```json\n{}\n```" drops its first line to
     * give "{}\n```", then loses the closing fence and is trimmed to "{}". Output without a
     * leading fence is only trimmed, and output rejected by isValid returns null.
     */
    private static String sanitizeResponse(String output) {
        if (!SecurityUtil.isValid(output)) {
            return null;
        }
        output = output.trim();
        if (output.startsWith("```")) {
            int firstNewline = output.indexOf('\n');
            // A fence with no newline keeps its opening marker and loses only a trailing fence;
            // for example, "```x```" becomes "```x".
            if (firstNewline > 0) {
                output = output.substring(firstNewline + 1);
            }
            if (output.endsWith("```")) {
                output = output.substring(0, output.length() - 3).trim();
            }
        }
        return output;
    }
}
