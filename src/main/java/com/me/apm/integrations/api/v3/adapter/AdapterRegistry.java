/*
 * Keeps one adapter per category and product key, shared through a single instance. Registration,
 * listing and clearing are synchronized so the order list stays in step with the map, while single
 * lookups and the count read the concurrent map without that lock. Listing walks the order list,
 * so adapters come back in first-registration order.
 */
package com.me.apm.integrations.api.v3.adapter;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.integrations.api.v3.descriptor.model.IntegrationCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/** The registered integration adapters, by category and product key, in registration order. */
public final class AdapterRegistry {

    private static final AdapterRegistry INSTANCE = new AdapterRegistry();

    /**
     * Keyed by the category name, a slash and the product key, e.g. category ITSM with product key
     * K gives "ITSM/K".
     */
    private final Map<String, IntegrationAdapter> adapters = new ConcurrentHashMap<>();
    private final List<String> order = new ArrayList<>();

    private AdapterRegistry() {
    }

    public static AdapterRegistry getInstance() {
        return INSTANCE;
    }

    /** A second adapter of the same category and product key replaces the first. */
    public synchronized void register(IntegrationAdapter adapter) {
        String key = key(adapter.getCategory(), adapter.getProductKey());
        // put returns the adapter it replaced, so only a new key is appended; a replacement keeps
        // its first position in the order.
        if (adapters.put(key, adapter) == null) {
            order.add(key);
        }
        AMLog.logAddOnIntegration("Registered adapter " + key + " (" + adapter.getClass().getSimpleName() + ")");
    }

    public Optional<IntegrationAdapter> getAdapter(IntegrationCategory category, String productKey) {
        // A null product key always yields empty; without the check it would be looked up as a key
        // ending in "/null".
        return Optional.ofNullable(productKey == null ? null : adapters.get(key(category, productKey)));
    }

    public synchronized List<IntegrationAdapter> getAdapters(IntegrationCategory category) {
        List<IntegrationAdapter> list = new ArrayList<>();
        for (String key : order) {
            IntegrationAdapter adapter = adapters.get(key);
            if (adapter.getCategory() == category) {
                list.add(adapter);
            }
        }
        return list;
    }

    public int getAdapterCount() {
        return adapters.size();
    }

    public synchronized void clear() {
        adapters.clear();
        order.clear();
    }

    private static String key(IntegrationCategory category, String productKey) {
        return category.name() + "/" + productKey;
    }
}
