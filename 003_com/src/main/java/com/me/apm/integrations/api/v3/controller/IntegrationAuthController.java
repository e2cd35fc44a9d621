package com.me.apm.integrations.api.v3.controller;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.integrations.api.v3.auth.AuthErrorCodes;
import com.me.apm.integrations.api.v3.auth.AuthProviderHandler;
import com.me.apm.integrations.api.v3.auth.AuthProviderRegistry;

import java.util.Map;
import java.util.Optional;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * REST controller for integration authorization.
 * Handles authorization initiation and status polling for integration providers.
 * 
 * Endpoints:
 * - POST /init - Initiate authorization flow
 * - POST /poll - Poll authorization status
 * 
 * All endpoints require ADMIN or ENTERPRISEADMIN role.
 * Routes requests to provider-specific handlers via AuthProviderRegistry.
 */
@Produces("application/json")
public class IntegrationAuthController {
    
    /**
     * Initiate authorization flow.
     * Routes to the appropriate provider handler based on the provider field in the request.
     * 
     * @param request the HTTP servlet request
     * @param body the request body containing provider field and provider-specific data
     * @return API response with provider-specific result
     * @throws APMAPIException if validation fails, provider not found, or init fails
     */
    @POST
    @Path("/init")
    @Consumes("application/json")
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN"})
    public APMAPIResponseDTO initAuth(@Context HttpServletRequest request, Map<String, Object> body) throws APMAPIException {
        // The provider is checked before logging or lookup, so a bad request never reaches a
        // handler.
        String provider = extractProvider(body);
        AMLog.logAddOnIntegration("IntegrationAuthController - init for provider: " + provider);
        AuthProviderHandler handler = resolveHandler(provider);
        // The whole body, including the provider field, is handed to the handler.
        return handler.handleInit(body, request);
    }
    
    /**
     * Poll authorization status.
     * Routes to the appropriate provider handler based on the provider field in the request.
     * 
     * @param request the HTTP servlet request
     * @param body the request body containing provider field and provider-specific data
     * @return API response with provider-specific result
     * @throws APMAPIException if validation fails, provider not found, or poll fails
     */
    @POST
    @Path("/poll")
    @Consumes("application/json")
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN"})
    public APMAPIResponseDTO pollAuth(@Context HttpServletRequest request, Map<String, Object> body) throws APMAPIException {
        String provider = extractProvider(body);
        AMLog.logAddOnIntegration("IntegrationAuthController - poll for provider: " + provider);
        AuthProviderHandler handler = resolveHandler(provider);
        // Poll uses the same extraction and lookup as init, so both requests for a provider reach
        // the same handler.
        return handler.handlePoll(body, request);
    }
    
    // ==================== Private Helpers ====================
    
    /**
     * Extracts and validates the provider field from the request body.
     * 
     * @param body the request body
     * @return the provider name
     * @throws APMAPIException if provider is missing or empty
     */
    private String extractProvider(Map<String, Object> body) throws APMAPIException {
        // A missing body, a missing key, a null value and a value that is no string all give 400
        // PROVIDER_REQUIRED.
        if (body == null || !(body.get("provider") instanceof String)) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, AuthErrorCodes.PROVIDER_REQUIRED);
        }
        
        String provider = (String) body.get("provider");
        // Only the empty string is rejected here; any other string goes on to the registry lookup.
        if (provider.isEmpty()) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, AuthErrorCodes.PROVIDER_REQUIRED);
        }
        
        return provider;
    }
    
    /**
     * Resolves the AuthProviderHandler for the given provider name.
     * 
     * @param provider the provider name
     * @return the handler
     * @throws APMAPIException if no handler is registered for the provider
     */
    private AuthProviderHandler resolveHandler(String provider) throws APMAPIException {
        // An unknown provider gives 404, which keeps it distinct from the 400 for a missing
        // provider.
        Optional<AuthProviderHandler> handlerOpt = AuthProviderRegistry.getHandler(provider);
        if (!handlerOpt.isPresent()) {
            throw new APMAPIException(Response.Status.NOT_FOUND, AuthErrorCodes.PROVIDER_NOT_FOUND);
        }
        return handlerOpt.get();
    }
}
