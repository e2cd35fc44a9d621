package com.me.apm.integrations.api.v3.descriptor.model;

import org.json.JSONObject;

/**
 * The configuration form of one integrated product, read from its descriptor file
 * conf/integrations/&lt;category&gt;/&lt;productKey&gt;.json: key, displayName, description,
 * authProvider and its sections of fields (id, label, type, required, summary).
 */
public class IntegrationDescriptor {

    private final IntegrationCategory category;
    private final JSONObject json;

    public IntegrationDescriptor(IntegrationCategory category, JSONObject json) {
        this.category = category;
        this.json = json;
    }

    public IntegrationCategory getCategory() {
        return category;
    }

    public String getKey() {
        return json.optString("key", null);
    }

    public JSONObject getJson() {
        return json;
    }
}
