/*
 * Lists the integration categories and the descriptors of a category's products. Looks up one
 * product's descriptor or its stored configuration, with each product identified by its category
 * and product key. Each method may throw APMAPIException.
 */
package com.me.apm.integrations.api.v3.service;

import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.integrations.api.v3.descriptor.model.IntegrationCategory;
import com.me.apm.integrations.api.v3.descriptor.model.IntegrationDescriptor;
import com.me.apm.integrations.api.v3.dto.IntegrationConfigDTO;

import java.util.List;
import java.util.Map;

/** The configuration forms and stored configurations of the registered integrations. */
public interface IntegrationConfigService {

    /**
     * Each map describes one category, and the implementation chooses its keys.
     */
    List<Map<String, Object>> getAvailableCategories() throws APMAPIException;

    List<IntegrationDescriptor> getDescriptorsByCategory(IntegrationCategory category) throws APMAPIException;

    IntegrationDescriptor getDescriptor(IntegrationCategory category, String productKey) throws APMAPIException;

    IntegrationConfigDTO loadConfiguration(IntegrationCategory category, String productKey) throws APMAPIException;
}
