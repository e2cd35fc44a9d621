/*
 * Exposes the JAX-RS endpoint GET /enterprise/probes/list. It is restricted to the ENTERPRISEADMIN
 * and DEMO roles, asks EnterpriseService for the probe list and returns that DTO with status 200.
 */
package com.me.apm.enterprise.api.v3.controller;

import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.enterprise.api.v3.service.EnterpriseService;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("/enterprise") // No I18N
public class EnterpriseController {

/**
 * Each controller instance creates its own service in the constructor.
 */
EnterpriseService eeService;
	
	public EnterpriseController() {
		this.eeService = new EnterpriseService(); 
	}
	
	@GET
    @Path("/probes/list")
	@Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed({ "ENTERPRISEADMIN", "DEMO" })
    public Response listProbes(@Context SecurityContext securityContext, @Context HttpServletRequest request) throws APMAPIException {
		// The security context and request are injected but not used. Exceptions from the service
		// propagate out of this method.
		APMAPIResponseDTO responseDTO = eeService.listProbes(); 
		 return Response.status(Response.Status.OK).entity(responseDTO).build();
    }
	
}
