/*
 * Exposes the dashboard REST resource under the dashboards path. Each endpoint takes the caller
 * from the JAX-RS SecurityContext, hands path, query and body values to static DashboardAPIService
 * methods, and wraps what comes back in an APMAPIResponseDTO. Widget routes below a dashboard are
 * handed on through a sub-resource locator to one shared WidgetController. Who may call each route
 * is decided by its @RolesAllowed list, not by code in the method. Creation routes answer 201
 * Created with the new numeric ID as data; the rest answer 200.
 */
package com.me.apm.dashboard.client.api.v3.controller;

import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.dashboard.client.api.v3.model.AppDashboardDTO;
import com.me.apm.dashboard.client.api.v3.model.DashboardLayoutRequestDTO;
import com.me.apm.dashboard.client.api.v3.model.DashboardRequestDTO;
import com.me.apm.dashboard.client.api.v3.service.DashboardAPIService;
import com.me.apm.dashboard.server.model.ApplicationDashboardModelDTO;
import com.me.apm.usermanagement.model.APMUser;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("dashboards")
public class DashboardController {
    /**
     * One instance serves every request routed through the locator below. WidgetController keeps
     * no fields, so requests share no state through it.
     */
    private static final WidgetController WIDGET_CONTROLLER = new WidgetController();

    /**
     * With no HTTP-method annotation, this is a JAX-RS sub-resource locator. Requests under
     * dashboards/ that fit none of this class's own methods, such as
     * {dashboardId}/widgets/{widgetId}, are matched against the paths of the returned
     * WidgetController instead.
     */
    @Path("/")
    public WidgetController getWidgetController() {
        return WIDGET_CONTROLLER;
    }

    /**
     * Dashboard creation endpoint
     */

    @POST
    @Path("")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN", "DELEGATEDADMIN", "ENTERPRISEADMIN"})
    public Response createDashboard(
            @Context SecurityContext securityContext,
            DashboardRequestDTO dashboardRequest,
        @Context HttpServletRequest httpRequest
    ) throws APMAPIException {
        // Relies on the authentication layer having set an APMUser as principal; any other
        // principal type makes this cast throw ClassCastException. The same cast opens most
        // endpoints below.
        APMUser apmUser = (APMUser) securityContext.getUserPrincipal();
        int dashboardID = DashboardAPIService.createDashboard(dashboardRequest, apmUser, httpRequest);
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setData(dashboardID);

        // 201 Created, with the ID returned by the service as the only data.
        return Response.status(Response.Status.CREATED).entity(responseDTO).build();
    }

    /**
     * Returns the stored application dashboard for editing, to ADMIN and DELEGATEDADMIN only. The
     * /info route below serves a user-independent view to read-only roles as well.
     */
    @GET
    @Path("app/{dashboardID}")
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN", "DELEGATEDADMIN"})
    public APMAPIResponseDTO getEditDashboardDetails(@PathParam("dashboardID") final int dashboardID, @Context SecurityContext securityContext, @Context HttpServletRequest request) throws Exception {
        APMUser apmUser = (APMUser) securityContext.getUserPrincipal();
        ApplicationDashboardModelDTO responseData = DashboardAPIService.getApplicationDashboard(dashboardID, apmUser);

        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setData(responseData);
        return responseDTO;
    }

    @POST
    @Path("app")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN", "DELEGATEDADMIN"})
    public Response createApplicationDashboard(@Context SecurityContext securityContext, @Context HttpServletRequest request, AppDashboardDTO appDashboardRequestDTODTO) throws Exception {
        APMUser apmUser = (APMUser) securityContext.getUserPrincipal();
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();

        int dashboardID = DashboardAPIService.createApplicationDashboard(appDashboardRequestDTODTO, apmUser);
        responseDTO.setData(dashboardID);

        return Response.status(Response.Status.CREATED).entity(responseDTO).build();
    }

    @PUT
    @Path("app/{dashboardID}")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN", "DELEGATEDADMIN"})
    public Response updateApplicationDashboard(@PathParam("dashboardID") int dashboardID, @Context SecurityContext securityContext, @Context HttpServletRequest request, AppDashboardDTO requestDTO) throws Exception {
        APMUser apmUser = (APMUser) securityContext.getUserPrincipal();
        // The path ID overwrites any id carried in the JSON body, so the update always targets the
        // dashboard named in the URL.
        requestDTO.setId(dashboardID);
        DashboardAPIService.updateApplicationDashboard(requestDTO, apmUser);

        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        // Empty response DTO. It is built only when the service call returned without throwing, so
        // the 200 status is the whole signal.
        return Response.status(Response.Status.OK).entity(responseDTO).build();
    }


    @GET
    @Path("app/{dashboardID}/info")
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN", "OPERATOR", "USERS", "DEMO", "DELEGATEDADMIN"})
    public Response getApplicationDashboardInfo(@PathParam("dashboardID") final int dashboardID,
                                                @Context SecurityContext securityContext,
                                                @Context HttpServletRequest request) throws APMAPIException {
        // No user is passed, so the result does not vary with the caller, even for the read-only
        // roles admitted above. Service meta is attached beside the data.
        ApplicationDashboardModelDTO responseData = DashboardAPIService.getApplicationDashboardInfo(dashboardID);
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setData(responseData);
        responseDTO.setMeta(DashboardAPIService.getMeta());
        return Response.status(Response.Status.OK).entity(responseDTO).build();
    }

    @GET
    @Path("{dashboardID}")
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN","ENTERPRISEADMIN", "OPERATOR", "USERS", "DEMO", "DELEGATEDADMIN"})
    public Response getDashboard(
            @PathParam("dashboardID") final int dashboardID,
            @QueryParam("serverId") final Long serverId,
            @QueryParam("dashboardType") final String dashboardType,
            @Context SecurityContext securityContext,
            @Context HttpServletRequest request, DashboardRequestDTO requestDTO) throws APMAPIException {
        APMUser apmUser = (APMUser) securityContext.getUserPrincipal();
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        // Sync path: the dashboard is fetched by ID alone only when the request was authenticated
        // with the SyncKey scheme and this install is a managed server. That branch ignores user,
        // serverId, dashboardType and body. Example: a SyncKey call where isManagedServer()
        // returns false takes the else branch like any user request.
        if ("SyncKey".equals(securityContext.getAuthenticationScheme()) && EnterpriseUtil.isManagedServer()) {
            responseDTO.setData(DashboardAPIService.getDashboardForSync(dashboardID));
        } else {
            // serverId is a boxed Long and dashboardType a String, so both stay null when their
            // query parameters are absent. requestDTO has no annotation and is filled from the
            // request body as the entity, even on this GET.
            responseDTO.setData(DashboardAPIService.getDashboard(apmUser, dashboardID, serverId, dashboardType, requestDTO));
        }
        return Response.status(Response.Status.OK).entity(responseDTO).build();
    }

    @GET
    @Path("{dashboardID}/config")
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN", "DELEGATEDADMIN", "ENTERPRISEADMIN", "OPERATOR", "USERS", "DEMO"})
    public APMAPIResponseDTO getDashboardConfig(
            @PathParam("dashboardID") final int dashboardID,
            @Context SecurityContext securityContext,
            @Context HttpServletRequest request,
            DashboardRequestDTO requestDTO
    ) throws APMAPIException {
        APMUser apmUser = (APMUser) securityContext.getUserPrincipal();
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        // There is no SyncKey branch here; every caller goes through the user-aware service call.
        responseDTO.setData(DashboardAPIService.getDashboardConfig(apmUser, dashboardID, requestDTO));
        return responseDTO;
    }

    @PUT
    @Path("{dashboardID}/layout")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN", "DELEGATEDADMIN"})
    public Response updateDashboardLayout(
        @PathParam("dashboardID") final int dashboardID,
        @Context SecurityContext securityContext,
        @Context HttpServletRequest request,
        DashboardLayoutRequestDTO layoutRequestDTO
    ) throws Exception {
        APMUser apmUser = (APMUser) securityContext.getUserPrincipal();
        DashboardAPIService.updateDashboardLayout(dashboardID, layoutRequestDTO, apmUser, request);
        
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        return Response.status(Response.Status.OK).entity(responseDTO).build();
    }

    /**
     * Makes the same service call as listDashboards below, but with true as the second argument
     * and without DEMO among the roles. These are the only differences between the two routes.
     */
    @GET
    @Path("")
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN", "OPERATOR", "USERS", "DELEGATEDADMIN"})
    public Response listDashboardsCollection(
        @Context SecurityContext securityContext
    ) throws APMAPIException {
        APMUser apmUser = (APMUser) securityContext.getUserPrincipal();   
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setData(DashboardAPIService.listDashboards(apmUser, true));
        return Response.status(Response.Status.OK).entity(responseDTO).build();
    }

    /**
     * Unlike the dashboard and config reads above, DEMO is not admitted here.
     */
    @GET
    @Path("{dashboardID}/widget-catalog")
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN", "DELEGATEDADMIN", "ENTERPRISEADMIN", "OPERATOR", "USERS"})
    public APMAPIResponseDTO getWidgetCatalog(
        @Context SecurityContext securityContext,
        @PathParam("dashboardID") final int dashboardID,
        DashboardRequestDTO requestDTO
    ) throws APMAPIException {
        APMUser apmUser = (APMUser) securityContext.getUserPrincipal();
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setData(DashboardAPIService.getWidgetCatalog(dashboardID, apmUser, requestDTO));
        return responseDTO;
    }

    /**
     * JAX-RS prefers the literal segment list over the {dashboardID} template, so GET
     * dashboards/list reaches this method rather than getDashboard.
     */
    @GET
    @Path("list")
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN", "OPERATOR", "USERS", "DEMO", "DELEGATEDADMIN"})
    public Response listDashboards(
        @Context SecurityContext securityContext
    ) throws APMAPIException {
        APMUser apmUser = (APMUser) securityContext.getUserPrincipal();    
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setData(DashboardAPIService.listDashboards(apmUser, false));
        return Response.status(Response.Status.OK).entity(responseDTO).build();
    }
    @DELETE
    @Path("{dashboardID}")
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN","DELEGATEDADMIN", "ENTERPRISEADMIN"})
    public APMAPIResponseDTO deleteDashboard(@PathParam("dashboardID") int dashboardID, @Context SecurityContext securityContext, DashboardRequestDTO requestDTO, @Context HttpServletRequest request) throws APMAPIException {
        APMUser apmUser = (APMUser) securityContext.getUserPrincipal();
        // The success message is set only after the service returns; if it throws, no response DTO
        // is built here.
        DashboardAPIService.deleteDashboard(dashboardID, apmUser, requestDTO, request);
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setMessage("success");
        return responseDTO;
    }
}
