package com.me.apm.integrations.api.v3.descriptor.parser;

import com.me.apm.integrations.api.v3.descriptor.model.IntegrationDescriptor;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** Turns a descriptor into the maps that the REST answers carry. */
public final class DescriptorNormalizer {

    private static final String[] METADATA = {"key", "displayName", "description", "authProvider"};

    private DescriptorNormalizer() {
    }

    /** The product's key, names and category without its fields; null for a descriptor without a key. */
    public static Map<String, Object> normalizeMetadataOnly(IntegrationDescriptor descriptor) {
        if (descriptor == null || descriptor.getKey() == null || descriptor.getKey().isEmpty()) {
            return null;
        }
        Map<String, Object> entry = new LinkedHashMap<>();
        for (String name : METADATA) {
            if (descriptor.getJson().has(name)) {
                entry.put(name, descriptor.getJson().get(name));
            }
        }
        entry.put("category", descriptor.getCategory().getDirectoryPath());
        return entry;
    }

    /** The metadata with the sections and their fields. */
    public static Map<String, Object> normalize(IntegrationDescriptor descriptor) {
        Map<String, Object> entry = normalizeMetadataOnly(descriptor);
        if (entry != null) {
            JSONArray sections = descriptor.getJson().optJSONArray("sections");
            entry.put("sections", sections == null ? new JSONArray().toList() : sections.toList());
        }
        return entry;
    }

    /** The ids of the fields marked "summary", in the order of the form. */
    public static Set<String> collectSummaryFieldIds(IntegrationDescriptor descriptor) {
        Set<String> ids = new LinkedHashSet<>();
        JSONArray sections = descriptor.getJson().optJSONArray("sections");
        for (int s = 0; sections != null && s < sections.length(); s++) {
            JSONArray fields = sections.getJSONObject(s).optJSONArray("fields");
            for (int f = 0; fields != null && f < fields.length(); f++) {
                JSONObject field = fields.getJSONObject(f);
                if (field.optBoolean("summary") && field.has("id")) {
                    ids.add(field.getString("id"));
                }
            }
        }
        return ids;
    }
}
