/*
 * Manages the lifecycle of GenAI vendor integrations: adding, updating and deleting them, and
 * checking a vendor's connection and model list. The add, update and delete methods are final;
 * they run validation first, then write through GenAIDao, then audit, log and update
 * GenAICacheHandler, in that order. Configuration checks go through the overridable
 * validateConfiguration; consent and model checks go through the static validateConsentAndModels.
 * For connection checks and model listing, the code builds a per-vendor Authorization, resolves
 * the base URL from the vendor's properties file, sends a GET to a models path and raises any
 * vendor error found in the parsed body. An APMAPIException passes through unchanged; any other
 * exception is logged and converted into an APMAPIException.
 */
package com.me.apm.genai.handler;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.genai.constants.GenAIConstants;
import com.me.apm.genai.dao.GenAIDao;
import com.me.apm.genai.error.GenAIErrorCode;
import com.me.apm.genai.error.GenAIErrorHandler;
import com.me.apm.genai.model.GenAIVendor;
import com.me.apm.genai.util.GenAICacheHandler;
import com.me.apm.genai.util.GenAIUtil;
import com.zoho.platformai.ai.auth.AnthropicBasedAuthorization;
import com.zoho.platformai.ai.auth.Authorization;
import com.zoho.platformai.ai.auth.DeepSeekAuthorization;
import com.zoho.platformai.ai.auth.OpenAIBasedAuthorization;
import com.zoho.platformai.ai.auth.SiliconFlowAuthorization;
import com.zoho.platformai.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared add, update, delete and validation logic for GenAI vendor integrations.
 */
public abstract class AbstractGenAIHandler implements GenAIHandler {

    /**
     * Returns a new list and never throws on bad input: a list rejected by SecurityUtil.isValid
     * gives an empty list, and rejected entries are skipped. Order and duplicates are kept. For
     * example, for ["a", "b", "a"] where only "b" hits a pattern, the result is ["a", "a"].
     */
    public static List<String> filterChatCapable(List<String> allModels) {
        List<String> chatModels = new ArrayList<>();
        if (!SecurityUtil.isValid(allModels)) {
            return chatModels;
        }
        for (String model : allModels) {
            if (!SecurityUtil.isValid(model)) {
                continue;
            }
            boolean denied = false;
            // find() matches anywhere in the id, so a pattern only needs to hit a substring; the
            // first hit ends the scan for that model.
            for (Pattern pattern : GenAIConstants.NON_CHAT_MODEL_PATTERNS) {
                if (pattern.matcher(model).find()) {
                    denied = true;
                    break;
                }
            }
            if (!denied) {
                chatModels.add(model);
            }
        }
        return chatModels;
    }

    /**
     * Both validations run before the try block, so a rejected vendor causes no ID allocation and
     * no database writes.
     */
    public final void addGenAIIntegration(GenAIVendor vendor) throws APMAPIException {
        validateConfiguration(vendor);
        validateConsentAndModels(vendor);
        try {
            // The ID is stored on the vendor before any insert because the DAO inserts, the cache
            // call and the audit all read it back through getProductId.
            long productId = DBQueryUtil.getIncrementedID("ID", "AM_INTEGRATEDPRODUCTS");
            vendor.setProductId(productId);
            GenAIDao.insertIntegratedProducts(vendor);
            GenAIDao.insertVendorDetails(vendor);
            // Only a vendor that names a default model clears the stored default flags. The cache
            // is set directly to the new default, and insertModels then records which of the
            // models is the default.
            if (SecurityUtil.isValid(vendor.getDefaultModel())) {
                GenAIDao.clearDefaultModel();
                GenAICacheHandler.setDefaultModelInfo(vendor.getProductId(), vendor.getVendorKey(), vendor.getDefaultModel());
            }
            GenAIDao.insertModels(vendor.getProductId(), vendor.getModels(), vendor.getDefaultModel());
            GenAIUtil.auditGenAIAddOrUpdate(vendor, "am.auditlog.operation.genai.creation");
            AMLog.logGenAIInfo("AbstractGenAIHandler :: addGenAIIntegration() :: " + vendor.getVendorKey() + " integration created with id: " + productId);
            // The integrated flag is set only after every preceding step has succeeded.
            GenAICacheHandler.setGenAIIntegrated(true);
        } catch (APMAPIException apiException) {
            throw apiException;
        } catch (Exception e) {
            AMLog.logGenAI("AbstractGenAIHandler :: addGenAIIntegration() :: Error creating " + vendor.getVendorKey() + " integration :: " + e.getMessage());
            e.printStackTrace();
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, GenAIErrorCode.GENAI_OPERATION_FAILED);
        }
    }

    /**
     * Configuration is checked again only when the API key is being replaced or a base URL is
     * supplied. Otherwise the stored key is kept and not rechecked. Consent and models are always
     * checked.
     */
    public final void updateGenAIIntegration(GenAIVendor vendor, boolean updateApiKey) throws APMAPIException {
        if (updateApiKey || SecurityUtil.isValid(vendor.getBaseUrl())) {
            validateConfiguration(vendor);
        }
        validateConsentAndModels(vendor);
        try {
            // This check sits inside the try block, so its NOT_FOUND passes through the
            // APMAPIException branch unchanged rather than turning into a 500.
            if (!GenAIDao.isGenAIIntegrationExists(vendor.getProductId())) {
                throw new APMAPIException(Response.Status.NOT_FOUND, GenAIErrorCode.VENDOR_NOT_CONFIGURED);
            }
            GenAIDao.updateIntegratedProducts(vendor, updateApiKey);
            GenAIDao.updateVendorDetails(vendor);
            // The model list is replaced as a whole. For example, if the stored list is [a, b] and
            // the submitted list is [b, c], the result is [b, c].
            GenAIDao.deleteModels(vendor.getProductId());
            if (SecurityUtil.isValid(vendor.getDefaultModel())) {
                GenAIDao.clearDefaultModel();
            }
            GenAIDao.insertModels(vendor.getProductId(), vendor.getModels(), vendor.getDefaultModel());
            // The cache is refreshed from storage rather than set directly, because the default
            // may have moved to this vendor or been dropped from it.
            GenAICacheHandler.refreshDefaultModelInfo();
            GenAIUtil.auditGenAIAddOrUpdate(vendor, "am.auditlog.operation.genai.updation");
            AMLog.logGenAIInfo("AbstractGenAIHandler :: updateGenAIIntegration() :: " + vendor.getVendorKey() + " integration updated with id: " + vendor.getProductId());
        } catch (APMAPIException apiException) {
            throw apiException;
        } catch (Exception e) {
            AMLog.logGenAI("AbstractGenAIHandler :: updateGenAIIntegration() :: Error updating " + vendor.getVendorKey() + " integration :: " + e.getMessage());
            e.printStackTrace();
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, GenAIErrorCode.GENAI_OPERATION_FAILED);
        }
    }

    /**
     * Requires a valid vendor and an API key. A subclass with different needs overrides this
     * method, as the Ollama handler does by requiring a base URL instead.
     */
    @Override
    public void validateConfiguration(GenAIVendor vendor) throws APMAPIException {
        if (!SecurityUtil.isValid(vendor)) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, GenAIErrorCode.GENAI_OPERATION_FAILED);
        }
        if (!SecurityUtil.isValid(vendor.getApiKey())) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, GenAIErrorCode.API_KEY_REQUIRED);
        }
    }

    /**
     * Chooses the Authorization and models path from the vendor key, then returns the parsed body.
     * Vendor errors in the body are not checked here; callers do that with throwIfVendorError.
     */
    private JSONObject getModelResponse(GenAIVendor vendor) throws APMAPIException {
        if (!SecurityUtil.isValid(vendor.getApiKey())) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, GenAIErrorCode.API_KEY_REQUIRED);
        }
        try {
            String vendorKey = vendor.getVendorKey();
            // The base URL is resolved before the switch, so a key with no properties entry
            // already fails in resolveBaseUrl. A key that has an entry but no case below reaches
            // the default branch.
            String baseUrl = resolveBaseUrl(vendorKey);
            Authorization authorization;
            String modelsPath;
            switch (vendorKey) {
                case "openai":
                    // Only the openai case passes an organization ID; the other vendors pass null
                    // for both extra arguments.
                    authorization = new OpenAIBasedAuthorization(vendor.getApiKey(), vendor.getOrganizationId(), null);
                    modelsPath = "models";
                    break;
                case "deepseek":
                    authorization = new DeepSeekAuthorization(vendor.getApiKey(), null, null);
                    modelsPath = "models";
                    break;
                case "siliconflow":
                    authorization = new SiliconFlowAuthorization(vendor.getApiKey(), null, null);
                    // The sub_type=chat query asks the vendor to list only chat models.
                    modelsPath = "models?sub_type=chat";
                    break;
                case "anthropic":
                    authorization = new AnthropicBasedAuthorization(vendor.getApiKey(), null, null);
                    modelsPath = "models";
                    break;
                default:
                    throw new APMAPIException(Response.Status.BAD_REQUEST, GenAIErrorCode.INVALID_VENDOR_KEY);
            }
            HashMap<String, Object> responseMap = GenAIUtil.callPlatformAIGetRequest(vendor.getVendorKey(), modelsPath, baseUrl, authorization);
            return CommonUtil.constructJSONObject(String.valueOf(responseMap.get("response")));
        } catch (APMAPIException apiException) {
            throw apiException;
        } catch (Exception e) {
            AMLog.logGenAI("AbstractGenAIHandler :: getModelResponse() :: Error :: " + e.getMessage());
            e.printStackTrace();
            // Non-API exceptions, such as a transport failure or a body that cannot be parsed, are
            // mapped by GenAIErrorHandler as validation failures.
            throw GenAIErrorHandler.fromException(e, GenAIErrorHandler.OperationKind.VALIDATION);
        }
    }

    /**
     * Resolves the default API base URL for the given vendor from its
     * configuration properties. Throws BAD_REQUEST for unknown vendor keys
     * and INTERNAL_SERVER_ERROR for unreadable or missing configuration.
     */
    protected String resolveBaseUrl(String vendorKey) throws APMAPIException {
        // A vendor key missing from VENDOR_PROPERTIES is the caller's error (400). A failure to
        // read the file, or a blank api.base.url, is a server-side configuration error (500).
        String propsPath = (String) GenAIConstants.VENDOR_PROPERTIES.get(vendorKey);
        if (!SecurityUtil.isValid(propsPath)) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, GenAIErrorCode.INVALID_VENDOR_KEY);
        }
        String baseUrl;
        try {
            baseUrl = GenAIUtil.getApiUrlFromProps(propsPath);
        } catch (Exception e) {
            AMLog.logGenAI("AbstractGenAIHandler :: resolveBaseUrl() :: Error reading base URL for " + vendorKey + " :: " + e.getMessage());
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, GenAIErrorCode.GENAI_OPERATION_FAILED);
        }
        if (!SecurityUtil.isValid(baseUrl)) {
            AMLog.logGenAI("AbstractGenAIHandler :: resolveBaseUrl() :: Missing api.base.url for " + vendorKey);
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, GenAIErrorCode.GENAI_OPERATION_FAILED);
        }
        return baseUrl;
    }

    @Override
    public void validateConnection(GenAIVendor vendor) throws APMAPIException {
        // Succeeds only if the request completes and the body carries no vendor error; the model
        // list itself is discarded.
        GenAIErrorHandler.throwIfVendorError(getModelResponse(vendor), GenAIErrorHandler.OperationKind.VALIDATION);
    }

    @Override
    public List<String> fetchAvailableModels(GenAIVendor vendor) throws APMAPIException {
        List<String> models = new ArrayList<>();
        JSONObject responseObj = getModelResponse(vendor);
        GenAIErrorHandler.throwIfVendorError(responseObj, GenAIErrorHandler.OperationKind.VALIDATION);
        JSONArray dataArray = responseObj.getJSONArray("data");
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject model = dataArray.getJSONObject(i);
            String id = model.optString("id", null);
            if (SecurityUtil.isValid(id)) {
                models.add(id);
            }
        }
        return models;
    }

    /**
     * Calls the given models endpoint and raises any vendor error found in
     * the response body as a validation failure.
     */
    protected void defaultValidateConnection(String vendorKey, String modelsPath, String baseUrl, Authorization authorization) throws APMAPIException {
        // Unlike getModelResponse, this method takes its path, base URL and authorization from the
        // caller, so a subclass can check a vendor the switch does not cover.
        try {
            HashMap<String, Object> responseMap = GenAIUtil.callPlatformAIGetRequest(vendorKey, modelsPath, baseUrl, authorization);
            JSONObject responseJson = new JSONObject(String.valueOf(responseMap.get("response")));
            GenAIErrorHandler.throwIfVendorError(responseJson, GenAIErrorHandler.OperationKind.VALIDATION);
        } catch (APMAPIException apiException) {
            throw apiException;
        } catch (Exception e) {
            AMLog.logGenAI("AbstractGenAIHandler :: defaultValidateConnection() :: Error :: " + e.getMessage());
            e.printStackTrace();
            throw GenAIErrorHandler.fromException(e, GenAIErrorHandler.OperationKind.VALIDATION);
        }
    }

    /**
     * The existence check comes first so that an unknown ID yields 404 before anything is deleted.
     */
    public final void deleteGenAIIntegration(long productId, String vendorKey) throws APMAPIException {
        try {
            if (!GenAIDao.isGenAIIntegrationExists(productId)) {
                throw new APMAPIException(Response.Status.NOT_FOUND, GenAIErrorCode.VENDOR_NOT_CONFIGURED);
            }
            // The organization name is read before the rows are deleted because the audit entry
            // written afterwards needs it.
            String orgName = GenAIDao.getOrganizationName(productId);
            GenAIDao.deleteIntegratedProduct(productId);
            GenAIDao.deleteVendorDetails(productId);
            GenAIDao.deleteModels(productId);
            GenAIDao.deletePromptsByInstance(productId);
            GenAIUtil.auditGenAIDelete(productId, vendorKey, orgName);
            AMLog.logGenAIInfo("AbstractGenAIHandler :: deleteGenAIIntegration() :: " + vendorKey + " integration deleted with id: " + productId);
            // Both caches are rebuilt from storage because the deleted integration may have been
            // the last one or may have held the default model.
            GenAICacheHandler.refreshIsGenAIIntegrated();
            GenAICacheHandler.refreshDefaultModelInfo();
        } catch (APMAPIException apiException) {
            throw apiException;
        } catch (Exception e) {
            AMLog.logGenAI("AbstractGenAIHandler :: deleteGenAIIntegration() :: Error deleting integration with id " + productId + " :: " + e.getMessage());
            e.printStackTrace();
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, GenAIErrorCode.GENAI_OPERATION_FAILED);
        }
    }

    /**
     * Static, so it can be called without a handler instance. Consent must be exactly
     * Boolean.TRUE, so a null value is rejected like false. The model list must be present and
     * non-empty.
     */
    public static void validateConsentAndModels(GenAIVendor vendor) throws APMAPIException {
        if (!Boolean.TRUE.equals(vendor.isConsentStatus())) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, GenAIErrorCode.CONSENT_REQUIRED);
        }
        if (!SecurityUtil.isValid(vendor.getModels()) || vendor.getModels().isEmpty()) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, GenAIErrorCode.MODELS_REQUIRED);
        }
    }
}
