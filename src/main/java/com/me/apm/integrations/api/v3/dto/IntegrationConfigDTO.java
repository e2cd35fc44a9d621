/*
 * Mutable holder of an integration's configuration values by field id, with category, product key
 * and an unsaved flag; each field stays null or false until set, e.g. SDPMSPCloudAdapter sets only
 * the values.
 */
package com.me.apm.integrations.api.v3.dto;

import java.util.Map;

/** The stored configuration of one integration: its values by field id, and whether it is unsaved. */
public class IntegrationConfigDTO {

    private String category;
    private String productKey;
    /**
     * Values may be of any type, e.g. a string url and a boolean signedIn.
     */
    private Map<String, Object> config;
    private boolean isNew;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public Map<String, Object> getConfig() {
        return config;
    }

    public void setConfig(Map<String, Object> config) {
        this.config = config;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
