/*
 * Mutable bean for one vendor integration, read by the handlers. For example,
 * OpenAIBasedGenAIHandler.applyToken sends apiKey as access_token and adds organizationId only
 * when it is non-null.
 */
package com.me.apm.genai.model;

import java.util.List;

/**
 * A GenAI vendor integration: its product id, vendor key, organization, credentials, consent and
 * the models chosen for it (one of them the default).
 */
public class GenAIVendor {

    /**
     * Primitive long, so it reads 0 until set.
     */
    private long productId;
    /**
     * Used as a key such as "openai" or "ollama" for GenAIManager lookups; nothing here checks
     * that it is registered.
     */
    private String vendorKey;
    private String organizationName;
    private String organizationId;
    private String apiKey;
    private String baseUrl;
    /**
     * Boolean wrapper: null means never set, which is distinct from false, and isConsentStatus
     * returns it unchanged.
     */
    private Boolean consentStatus;
    /**
     * Not checked against models; the setter accepts any value, including null.
     */
    private String defaultModel;
    private List<String> models;

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getVendorKey() {
        return vendorKey;
    }

    public void setVendorKey(String vendorKey) {
        this.vendorKey = vendorKey;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public Boolean isConsentStatus() {
        return consentStatus;
    }

    public void setConsentStatus(Boolean consentStatus) {
        this.consentStatus = consentStatus;
    }

    public String getDefaultModel() {
        return defaultModel;
    }

    public void setDefaultModel(String defaultModel) {
        this.defaultModel = defaultModel;
    }

    public List<String> getModels() {
        return models;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getModels.
     */
    public void setModels(List<String> models) {
        this.models = models;
    }
}
