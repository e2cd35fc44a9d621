/*
 * Serves the v3 GenAI API by answering questions about supported languages, vendors, models and
 * prompt config. It delegates to GenAIDao for storage, to GenAICacheHandler for cached defaults
 * and to a per-vendor AbstractGenAIHandler that GenAIManager returns for a vendor key. Operations
 * that change or query a vendor first resolve that handler and fail with BAD_REQUEST and
 * INVALID_VENDOR_KEY when SecurityUtil.isValid rejects it; only then does the handler validate,
 * store or fetch. Unexpected failures inside try blocks are logged and rethrown as
 * INTERNAL_SERVER_ERROR with GENAI_OPERATION_FAILED. APMAPIExceptions raised there are rethrown
 * unchanged, so their own status reaches the caller.
 */
package com.me.apm.genai.api.v3.service;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.genai.constants.GenAIConstants;
import com.me.apm.genai.dao.GenAIDao;
import com.me.apm.genai.error.GenAIErrorCode;
import com.me.apm.genai.framework.GenAIManager;
import com.me.apm.genai.handler.AbstractGenAIHandler;
import com.me.apm.genai.model.GenAIVendor;
import com.me.apm.genai.util.GenAICacheHandler;
import com.me.apm.genai.util.GenAIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.Response;

public class GenAIService {

    /**
     * Reads integration state from GenAICacheHandler rather than from GenAIDao.
     */
    public boolean isConfigured() {
        return GenAICacheHandler.isGenAIIntegrated();
    }

    /**
     * Builds one entry per SUPPORTED_LANGUAGES pair: the key becomes "code" and the value is used
     * as a FormatUtil lookup key for "displayname". LinkedHashMap keeps displayname before code in
     * each entry, and the list follows the constant's iteration order.
     */
    public List<Map<String, String>> listSupportedLanguages() {
        List<Map<String, String>> result = new ArrayList<>();
        for (Map.Entry<String, String> entry : GenAIConstants.SUPPORTED_LANGUAGES.entrySet()) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("displayname", FormatUtil.getString(entry.getValue()));
            item.put("code", entry.getKey());
            result.add(item);
        }
        return result;
    }

    /**
     * Combines the stored vendor list with the default vendor key, model name and product id held
     * in the cache, under "vendors" and "meta". Any exception, including one from the cache reads,
     * becomes INTERNAL_SERVER_ERROR.
     */
    public Map<String, Object> getAllVendorDetails() throws APMAPIException {
        try {
            List<GenAIVendor> vendorsList = GenAIDao.getAllVendorDetails();
            Map<String, Object> meta = new HashMap<>();
            meta.put("defaultVendor", GenAICacheHandler.getDefaultModelVendorKey());
            meta.put("defaultModel", GenAICacheHandler.getDefaultModelName());
            meta.put("defaultProductId", GenAICacheHandler.getDefaultModelProductId());
            Map<String, Object> result = new HashMap<>();
            result.put("vendors", vendorsList);
            result.put("meta", meta);
            return result;
        }
        catch (Exception e) {
            AMLog.logGenAI("GenAIService :: getAllVendorDetails() :: Error when getting all vendor details");
            e.printStackTrace();
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, GenAIErrorCode.GENAI_OPERATION_FAILED);
        }
    }

    public GenAIVendor getVendorDetails(long productId) throws APMAPIException {
        try {
            GenAIVendor vendor = GenAIDao.getVendorDetails(productId);
            if (!SecurityUtil.isValid(vendor)) {
                throw new APMAPIException(Response.Status.NOT_FOUND, GenAIErrorCode.VENDOR_NOT_CONFIGURED);
            }
            // The API key is cleared on the returned object so the stored secret is not part of
            // the response.
            vendor.setApiKey(null);
            return vendor;
        }
        catch (APMAPIException e) {
            throw e;
        }
        catch(Exception e) {
            AMLog.logGenAI("GenAIService :: getVendorDetails() :: Error when getting vendor details for productId: " + productId);
            e.printStackTrace();
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, GenAIErrorCode.GENAI_OPERATION_FAILED);
        }
    }

    public String createVendor(GenAIVendor vendor) throws APMAPIException {
        AbstractGenAIHandler handler = GenAIManager.getHandler(vendor.getVendorKey());
        if (!SecurityUtil.isValid(handler)) {
            AMLog.logGenAI("GenAIService :: createVendor() :: Unsupported vendor key: " + vendor.getVendorKey());
            throw new APMAPIException(Response.Status.BAD_REQUEST, GenAIErrorCode.INVALID_VENDOR_KEY);
        }
        // If validateConnection throws, addGenAIIntegration is never reached, so a vendor that
        // fails the check is not added. There is no try block here, so handler exceptions
        // propagate unwrapped.
        handler.validateConnection(vendor);
        handler.addGenAIIntegration(vendor);
        return FormatUtil.getString("am.genai.vendor.configured.success", new String[] {GenAIManager.getDisplayName(vendor.getVendorKey())});
    }

    public String updateVendor(GenAIVendor vendor) throws APMAPIException {
        AbstractGenAIHandler handler = GenAIManager.getHandler(vendor.getVendorKey());
        if (!SecurityUtil.isValid(handler)) {
            AMLog.logGenAI("GenAIService :: updateVendor() :: Unsupported vendor key: " + vendor.getVendorKey());
            throw new APMAPIException(Response.Status.BAD_REQUEST, GenAIErrorCode.INVALID_VENDOR_KEY);
        }
        // A request without an API key passes false to updateGenAIIntegration instead of sending
        // an empty key through.
        boolean updateApiKey = SecurityUtil.isValid(vendor.getApiKey());
        // A request carrying neither an API key nor a base URL skips validateConnection and goes
        // straight to the update.
        if (updateApiKey || SecurityUtil.isValid(vendor.getBaseUrl())) {
            handler.validateConnection(vendor);
        }
        handler.updateGenAIIntegration(vendor, updateApiKey);
        return FormatUtil.getString("am.genai.vendor.updated.success", new String[] {GenAIManager.getDisplayName(vendor.getVendorKey())});
    }

    public String deleteVendor(long productId, String productName) throws APMAPIException {
        // productName has the form "GENAI_<VENDOR KEY>"; the vendor key is the lower-cased suffix
        String vendorKey = productName.substring("GENAI_".length()).toLowerCase();
        AbstractGenAIHandler handler = GenAIManager.getHandler(vendorKey);
        if (!SecurityUtil.isValid(handler)) {
            AMLog.logGenAI("GenAIService :: updateVendor() :: Unsupported vendor key: " + vendorKey);
            throw new APMAPIException(Response.Status.BAD_REQUEST, GenAIErrorCode.INVALID_VENDOR_KEY);
        }
        handler.deleteGenAIIntegration(productId, vendorKey);
        return FormatUtil.getString("am.genai.vendor.deleted.success", new String[] {GenAIManager.getDisplayName(vendorKey)});
    }

    public Map<String, Object> listAvailableModels(String vendorKey, GenAIVendor vendor) throws APMAPIException {
        // The path vendorKey overwrites any key in the body before the handler is chosen, so the
        // handler and the stored-vendor comparison below both use it.
        vendor.setVendorKey(vendorKey);
        AbstractGenAIHandler handler = GenAIManager.getHandler(vendorKey);
        if (!SecurityUtil.isValid(handler)) {
            AMLog.logGenAI("GenAIService :: listAvailableModels() :: Unsupported vendor key: " + vendorKey);
            throw new APMAPIException(Response.Status.BAD_REQUEST, GenAIErrorCode.INVALID_VENDOR_KEY);
        }

        // apiKey missing from the request - fetch the stored one from db
        try {
            // The stored key is fetched only for a positive productId, and is used only with that
            // product's own vendor and stored base URL. Otherwise the models are fetched without a key.
            if (!SecurityUtil.isValid(vendor.getApiKey()) && vendor.getProductId() > 0L) {
                GenAIVendor stored = GenAIDao.getVendorDetails(vendor.getProductId());
                if (!SecurityUtil.isValid(stored)) {
                    throw new APMAPIException(Response.Status.NOT_FOUND, GenAIErrorCode.VENDOR_NOT_CONFIGURED);
                }
                if (!vendorKey.equalsIgnoreCase(stored.getVendorKey())) {
                    throw new APMAPIException(Response.Status.BAD_REQUEST, GenAIErrorCode.INVALID_VENDOR_KEY);
                }
                vendor.setBaseUrl(stored.getBaseUrl());
                vendor.setApiKey(GenAIDao.getApiKey(vendor.getProductId()));
            }
        } catch (APMAPIException e) {
            throw e;
        } catch (Exception e) {
            AMLog.logGenAI("GenAIService :: listAvailableModels() :: Failed to retrieve API key for productId: " + vendor.getProductId() + ". Error: " + e.getMessage());
            e.printStackTrace();
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, GenAIErrorCode.GENAI_OPERATION_FAILED);
        }

        // This runs outside the try, so exceptions from fetching or filtering propagate without
        // being wrapped. Only chat-capable models are considered from here on.
        List<String> allModels = handler.fetchAvailableModels(vendor);
        List<String> chatModels = handler.filterChatModels(allModels);
        Set<String> suggestedSet = handler.getSuggestedModels();
        List<Map<String, Object>> suggestedModels = new ArrayList<>();
        // Every suggested model is reported, with "available" set to whether the vendor returned
        // it. For example, suggested {a, b} with chat models [b, c] gives a:false and b:true.
        for (String modelName : suggestedSet) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("modelName", modelName);
            entry.put("available", chatModels.contains(modelName));
            suggestedModels.add(entry);
        }

        List<Map<String, Object>> otherModels = new ArrayList<>();
        // Other models are the chat models missing from the suggested set, in the handler's order;
        // in the example above, only c.
        for (String modelName : chatModels) {
            if (!suggestedSet.contains(modelName)) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("modelName", modelName);
                otherModels.add(entry);
            }
        }

        Map<String, Object> result = new HashMap<>();
        result.put("suggestedModels", suggestedModels);
        result.put("otherModels", otherModels);

        return result;
    }

    public void reloadPromptConfig() throws APMAPIException {
        boolean isRefreshed = GenAICacheHandler.reloadPromptConfig();
        // A false return becomes INTERNAL_SERVER_ERROR with GENAI_PROMPT_FAILED; exceptions from
        // the reload itself are not caught here.
        if (!isRefreshed) {
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, GenAIErrorCode.GENAI_PROMPT_FAILED);
        }
    }

    public String setDefaultModel(GenAIVendor vendor) throws APMAPIException {
        try {
            // Storage is cleared and then set before the cache and the audit are touched, so the
            // cache changes only after both DAO calls return. Any exception along the way is
            // reported as INTERNAL_SERVER_ERROR.
            GenAIDao.clearDefaultModel();
            GenAIDao.setDefaultModel(vendor.getProductId(), vendor.getDefaultModel());
            GenAICacheHandler.setDefaultModelInfo(vendor.getProductId(), vendor.getVendorKey(), vendor.getDefaultModel());
            GenAIUtil.auditDefaultModelChange(vendor);
            return FormatUtil.getString("am.genai.default.model.set.success");
        }
        catch (Exception e) {
            AMLog.logGenAI("GenAIService :: setDefaultModel() :: Error when setting default model. Error: " + e.getMessage());
            e.printStackTrace();
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, GenAIErrorCode.GENAI_OPERATION_FAILED);
        }
    }
}
