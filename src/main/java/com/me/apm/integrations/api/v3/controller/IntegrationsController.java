package com.me.apm.integrations.api.v3.controller;

import com.me.apm.integrations.api.v3.adapter.AdapterInitializer;

import javax.ws.rs.Path;

/**
 * The integrations of the v3 API: the sign-in routes (/integrations/auth/...) and the
 * configuration routes (/integrations/config/...), whose classes have no path of their own. The
 * adapters and sign-in handlers are registered at the first request.
 */
@Path("/integrations")
public class IntegrationsController {

    @Path("/auth")
    public IntegrationAuthController auth() {
        AdapterInitializer.initialize();
        return new IntegrationAuthController();
    }

    @Path("/config")
    public IntegrationConfigController config() {
        AdapterInitializer.initialize();
        return new IntegrationConfigController();
    }
}
