/*
 * Answers every query from two sources: the adapter registry, which decides which category and
 * product pairs exist, and one JSON descriptor file per pair read from disk. getDescriptor and
 * loadConfiguration first resolve the pair through requireAdapter, so an unregistered product
 * gives a 404 INTEGRATION_NOT_FOUND before any file is touched. The category listing counts
 * registered adapters, while the descriptor listing drops products whose file cannot be read or
 * parsed. Nothing is cached, so each call reads the registry and the files again.
 */
package com.me.apm.integrations.api.v3.service.impl;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.integrations.api.v3.adapter.AdapterRegistry;
import com.me.apm.integrations.api.v3.adapter.IntegrationAdapter;
import com.me.apm.integrations.api.v3.descriptor.model.IntegrationCategory;
import com.me.apm.integrations.api.v3.descriptor.model.IntegrationDescriptor;
import com.me.apm.integrations.api.v3.dto.IntegrationConfigDTO;
import com.me.apm.integrations.api.v3.response.IntegrationConfigErrorCodes;
import com.me.apm.integrations.api.v3.service.IntegrationConfigService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

/**
 * Answers from the adapters that AdapterInitializer registered (IntegrationsController runs it) and
 * their descriptor files, conf/integrations/&lt;category&gt;/&lt;productKey&gt;.json under the
 * server's home.
 */
public class IntegrationConfigServiceImpl implements IntegrationConfigService {

    @Override
    public List<Map<String, Object>> getAvailableCategories() {
        List<Map<String, Object>> categories = new ArrayList<>();
        for (IntegrationCategory category : IntegrationCategory.values()) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("category", category.getDirectoryPath());
            entry.put("displayName", category.getDisplayName());
            // This counts registered adapters, not readable descriptors, so it can exceed the size
            // of what getDescriptorsByCategory returns for the same category.
            entry.put("count", AdapterRegistry.getInstance().getAdapters(category).size());
            categories.add(entry);
        }
        return categories;
    }

    @Override
    public List<IntegrationDescriptor> getDescriptorsByCategory(IntegrationCategory category) {
        List<IntegrationDescriptor> descriptors = new ArrayList<>();
        for (IntegrationAdapter adapter : AdapterRegistry.getInstance().getAdapters(category)) {
            try {
                descriptors.add(readDescriptor(category, adapter.getProductKey()));
            } catch (Exception e) {
                // A product without a readable form is left out of the list.
                AMLog.logAddOnIntegration("No descriptor for " + category.name() + "/" + adapter.getProductKey() + ": " + e.getMessage());
            }
        }
        return descriptors;
    }

    @Override
    public IntegrationDescriptor getDescriptor(IntegrationCategory category, String productKey) throws APMAPIException {
        // The adapter is checked before the file is read, so an unknown product gives NOT_FOUND
        // rather than DESCRIPTOR_LOAD_FAILED.
        requireAdapter(category, productKey);
        try {
            return readDescriptor(category, productKey);
        } catch (Exception e) {
            AMLog.logAddOnIntegration("Descriptor of " + category.name() + "/" + productKey + " unreadable: " + e.getMessage());
            // A missing, unreadable or malformed file of a registered product becomes a 500 with
            // DESCRIPTOR_LOAD_FAILED. The cause goes only to the log.
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, IntegrationConfigErrorCodes.DESCRIPTOR_LOAD_FAILED);
        }
    }

    @Override
    public IntegrationConfigDTO loadConfiguration(IntegrationCategory category, String productKey) throws APMAPIException {
        // The adapter loads its own stored configuration, so any failure other than a missing
        // adapter comes from its loadConfig.
        return requireAdapter(category, productKey).loadConfig();
    }

    private IntegrationAdapter requireAdapter(IntegrationCategory category, String productKey) throws APMAPIException {
        return AdapterRegistry.getInstance().getAdapter(category, productKey)
                .orElseThrow(() -> new APMAPIException(Response.Status.NOT_FOUND, IntegrationConfigErrorCodes.INTEGRATION_NOT_FOUND));
    }

    private IntegrationDescriptor readDescriptor(IntegrationCategory category, String productKey) throws Exception {
        // For category path chat and key demo, the file is conf/integrations/chat/demo.json under
        // webnms.rootdir, or under the working directory when that property is unset.
        File file = new File(System.getProperty("webnms.rootdir", "."), "conf" + File.separator + "integrations" + File.separator
                + category.getDirectoryPath() + File.separator + productKey + ".json");
        // The whole file is decoded as UTF-8. A JSON syntax error throws, and callers treat it
        // like any other read failure.
        return new IntegrationDescriptor(category, new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
    }
}
