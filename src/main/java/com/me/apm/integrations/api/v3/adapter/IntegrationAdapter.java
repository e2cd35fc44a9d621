package com.me.apm.integrations.api.v3.adapter;

import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.integrations.api.v3.descriptor.model.IntegrationCategory;
import com.me.apm.integrations.api.v3.dto.ConnectionTestResultDTO;
import com.me.apm.integrations.api.v3.dto.IntegrationConfigDTO;

import java.util.Map;

/**
 * One integrated product of a category: its stored configuration (load, validate, save, delete)
 * and its connection test. Adapters are registered with the AdapterRegistry by AdapterInitializer.
 */
public interface IntegrationAdapter {

    IntegrationCategory getCategory();

    /** The product key, also the name of the product's descriptor file. */
    String getProductKey();

    boolean isConfigured();

    IntegrationConfigDTO loadConfig() throws APMAPIException;

    ValidationResult validate(IntegrationConfigDTO config);

    IntegrationConfigDTO saveConfig(IntegrationConfigDTO config) throws APMAPIException;

    void deleteConfig() throws APMAPIException;

    void deleteConfig(Map<String, Object> options) throws APMAPIException;

    ConnectionTestResultDTO testConnection(IntegrationConfigDTO config) throws APMAPIException;

    Map<String, Object> getMetadata();
}
