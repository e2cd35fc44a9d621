package com.me.apm.integrations.api.v3.controller;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.integrations.api.v3.descriptor.model.IntegrationCategory;
import com.me.apm.integrations.api.v3.descriptor.model.IntegrationDescriptor;
import com.me.apm.integrations.api.v3.descriptor.parser.DescriptorNormalizer;
import com.me.apm.integrations.api.v3.dto.IntegrationConfigDTO;
import com.me.apm.integrations.api.v3.response.IntegrationConfigErrorCodes;
import com.me.apm.integrations.api.v3.service.IntegrationConfigService;
import com.me.apm.integrations.api.v3.service.impl.IntegrationConfigServiceImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * REST controller for integration configuration management.
 * Provides endpoints for retrieving configuration form descriptors and saved configurations.
 * 
 * Endpoints:
 * - GET /categories - Get all categories with metadata
 * - GET /{category} - Get integrations in a category
 * - GET /{category}/{productKey} - Get full descriptor and configuration
 */
@Produces("application/json")
public class IntegrationConfigController {
    
    private final IntegrationConfigService configService;
    
    /**
     * Default constructor that creates a default service implementation.
     */
    public IntegrationConfigController() {
        // Each controller instance creates its own service.
        this.configService = new IntegrationConfigServiceImpl();
    }
    
    /**
     * Constructor with an explicitly supplied service.
     * @param configService the configuration service
     */
    IntegrationConfigController(IntegrationConfigService configService) {
        // Package-private, so code in this package can supply another service implementation.
        this.configService = configService;
    }
    
    /**
     * Get all integration categories with metadata.
     *
     * @return API response containing the list of available categories
     */
    @GET
    @Path("/categories")
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN"})
    public APMAPIResponseDTO getCategories() throws APMAPIException {
        AMLog.logAddOnIntegration("Getting all integration categories");
        
        List<Map<String, Object>> categories = configService.getAvailableCategories();
        
        APMAPIResponseDTO response = new APMAPIResponseDTO();
        response.setData(categories);
        return response;
    }
    
    /**
     * Get all integrations in a specific category.
     * Returns integrations with isConfigured flag and summary config values.
     * 
     * @param categoryPath the category path
     * @return API response containing list of integrations
     * @throws APMAPIException if category is invalid
     */
    @GET
    @Path("/{category}")
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN"})
    public APMAPIResponseDTO getIntegrationsInCategory(
            @PathParam("category") String categoryPath) throws APMAPIException {
        AMLog.logAddOnIntegration("Getting integrations for category: " + categoryPath);
        
        // An unknown category path fails with 400 before any service call.
        Optional<IntegrationCategory> category = IntegrationCategory.fromPath(categoryPath);
        if (!category.isPresent()) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, IntegrationConfigErrorCodes.INVALID_CATEGORY);
        }

        List<IntegrationDescriptor> descriptors = configService.getDescriptorsByCategory(category.get());
        List<Map<String, Object>> integrations = new ArrayList<>();
        
        for (IntegrationDescriptor descriptor : descriptors) {
            Map<String, Object> entry = DescriptorNormalizer.normalizeMetadataOnly(descriptor);
            // A descriptor that normalizes to null is left out of both the list and the count.
            if (entry == null) {
                continue;
            }
            
            // Load saved configuration status and config values for this integration
            boolean isConfigured = false;
            // Kept when the integration is not configured or its load fails.
            Map<String, Object> summaryConfig = Collections.emptyMap();
            // Each load is isolated, so one failing integration is listed as not configured
            // instead of failing the whole list.
            try {
                IntegrationConfigDTO configDTO = configService.loadConfiguration(category.get(), descriptor.getKey());
                // An adapter with nothing stored returns an empty config with isNew set, which
                // counts as not configured.
                isConfigured = configDTO != null && !configDTO.isNew();
                if (isConfigured && configDTO.getConfig() != null) {
                    // The list exposes only summary fields, never the full config.
                    summaryConfig = filterSummaryConfig(descriptor, configDTO.getConfig());
                }
            } catch (Exception e) {
                // If we can't load config status, assume not configured
                AMLog.logAddOnIntegration("Failed to load config status for " + descriptor.getKey() + ": " + e.getMessage());
            }
            
            entry.put("isConfigured", isConfigured);
            entry.put("config", summaryConfig);
            integrations.add(entry);
        }
        
        APMAPIResponseDTO response = new APMAPIResponseDTO();
        response.setData(integrations);
        
        Map<String, Object> meta = new HashMap<>();
        meta.put("category", categoryPath);
        meta.put("categoryDisplayName", category.get().getDisplayName());
        // Counts only the entries actually returned, after skipped descriptors.
        meta.put("count", integrations.size());
        response.setMeta(meta);
        return response;
    }
    
    /**
     * Extracts summary field values from full config, preserving original types.
     * @param descriptor the integration descriptor
     * @param config the full configuration map
     * @return new map containing only summary field values, or an empty map if there are no summary fields
     */
    private Map<String, Object> filterSummaryConfig(IntegrationDescriptor descriptor, Map<String, Object> config) {
        // The result follows the iteration order of these ids, which LinkedHashMap preserves.
        Set<String> summaryIds = DescriptorNormalizer.collectSummaryFieldIds(descriptor);
        if (summaryIds.isEmpty()) {
            // Immutable, so callers must not add to the returned map.
            return Collections.emptyMap();
        }
        Map<String, Object> summary = new LinkedHashMap<>();
        for (String id : summaryIds) {
            // containsKey keeps keys whose stored value is null and omits absent ones.
            if (config.containsKey(id)) {
                summary.put(id, config.get(id));
            }
        }
        return summary;
    }
    
    /**
     * Get full descriptor and saved configuration for an integration.
     * Returns the descriptor structure and current config values separately.
     * 
     * @param categoryPath the category path
     * @param productKey the product key
     * @return API response with descriptor and config in data, and metadata in meta
     * @throws APMAPIException if category is invalid or the service fails
     */
    @GET
    @Path("/{category}/{productKey}")
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN"})
    public APMAPIResponseDTO getConfiguration(
            @PathParam("category") String categoryPath,
            @PathParam("productKey") String productKey) throws APMAPIException {
        AMLog.logAddOnIntegration("Getting configuration for: " + categoryPath + "/" + productKey);
        
        Optional<IntegrationCategory> category = IntegrationCategory.fromPath(categoryPath);
        if (!category.isPresent()) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, IntegrationConfigErrorCodes.INVALID_CATEGORY);
        }
        
        // Unlike the list endpoint, exceptions from the service propagate to the client here.
        IntegrationDescriptor descriptor = configService.getDescriptor(category.get(), productKey);
        IntegrationConfigDTO configDTO = configService.loadConfiguration(category.get(), productKey);
        
        Map<String, Object> data = new HashMap<>();
        data.put("descriptor", DescriptorNormalizer.normalize(descriptor));
        // The full config map, unlike the summary returned by the list endpoint.
        data.put("config", configDTO.getConfig());
        // Same rule as the list endpoint: configured means not isNew.
        data.put("isConfigured", !configDTO.isNew());
        
        Map<String, Object> meta = new HashMap<>();
        meta.put("isCentralEdition", EnterpriseUtil.isAdminServer());
        
        APMAPIResponseDTO response = new APMAPIResponseDTO();
        response.setData(data);
        response.setMeta(meta);
        return response;
    }
}
