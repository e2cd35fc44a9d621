/*
 * Serves the widget routes below a dashboard. Having no class-level @Path, it is reached through
 * the sub-resource locator in DashboardController, so each path here is relative to dashboards/.
 * Every handler casts the principal to APMUser, forwards IDs, body and query values to static
 * WidgetsAPIService methods, and wraps the result in an APMAPIResponseDTO. Several routes are
 * aliases that call the same service method under a second path, sometimes with a different role
 * list. Apart from getWidgetDrilldown, exceptions from the service pass straight out to the JAX-RS
 * runtime.
 */
package com.me.apm.dashboard.client.api.v3.controller;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.dashboard.client.api.v3.model.WidgetCreateRequestDTO;
import com.me.apm.dashboard.client.api.v3.model.WidgetCreateResponseDTO;
import com.me.apm.dashboard.client.api.v3.model.WidgetRequestDTO;
import com.me.apm.dashboard.client.api.v3.model.WidgetResponseDTO;
import com.me.apm.dashboard.client.api.v3.service.WidgetsAPIService;
import com.me.apm.dashboard.server.exception.WidgetException;
import com.me.apm.dashboard.server.model.ApplogWidgetRenderParamsDTO;
import com.me.apm.dashboard.server.model.DrilldownResponse;
import com.me.apm.usermanagement.model.APMUser;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.BeanParam;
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

@Produces(MediaType.APPLICATION_JSON)
public class WidgetController {

    /**
     * POST .../widgets/add and POST .../widgets below call the same service method with identical
     * roles. Both answer 201 Created with the WidgetCreateResponseDTO from the service as data.
     */
    @POST
    @Path("/{dashboardId}/widgets/add")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN", "DELEGATEDADMIN", "ENTERPRISEADMIN"})
    public Response createWidgets(
            @PathParam("dashboardId") int dashboardId,
            WidgetCreateRequestDTO requestDTO,
            @Context SecurityContext securityContext,
            @Context HttpServletRequest httpRequest
    ) throws APMAPIException{
        APMUser apmUser = (APMUser) securityContext.getUserPrincipal();
        
        // Create the widgets
        WidgetCreateResponseDTO createResponse = WidgetsAPIService.createWidgets(dashboardId, requestDTO, apmUser, httpRequest);
        
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setData(createResponse);
        
        return Response.status(Response.Status.CREATED).entity(responseDTO).build();
    }

    /**
     * Collection-style alias of createWidgets above that behaves identically, including the 201
     * status.
     */
    @POST
    @Path("/{dashboardId}/widgets")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN", "DELEGATEDADMIN", "ENTERPRISEADMIN"})
    public Response createWidgetsAtCollection(
            @PathParam("dashboardId") int dashboardId,
            WidgetCreateRequestDTO request,
            @Context SecurityContext securityContext,
            @Context HttpServletRequest httpRequest
    ) throws APMAPIException{
        APMUser apmUser = (APMUser) securityContext.getUserPrincipal();

        WidgetCreateResponseDTO createResponse = WidgetsAPIService.createWidgets(dashboardId, request, apmUser, httpRequest);
        
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setData(createResponse);
        
        return Response.status(Response.Status.CREATED).entity(responseDTO).build();
    }

    @GET
    @Path("/{dashboardId}/widgets/{widgetId}")
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN", "DELEGATEDADMIN", "ENTERPRISEADMIN", "OPERATOR", "USERS", "DEMO"})
    public APMAPIResponseDTO getWidget(
            @PathParam("dashboardId") int dashboardId,
            @PathParam("widgetId") int widgetId,
            @QueryParam("serverId") Long serverId,
            @QueryParam("widgetTypeId") int widgetTypeId,
            @BeanParam ApplogWidgetRenderParamsDTO renderParams,
            @Context SecurityContext securityContext
    ) throws APMAPIException {
        APMUser apmUser = (APMUser) securityContext.getUserPrincipal();
        
        // widgetTypeId is a primitive int, so JAX-RS binds 0 when that query parameter is missing,
        // while serverId is a Long and stays null. Timestamp and query filter come from the
        // @BeanParam render-params object, which JAX-RS fills from its own annotated fields.
        WidgetResponseDTO result = WidgetsAPIService.getWidget(
                dashboardId,
                widgetId,
                apmUser,
                renderParams.getTimestamp(),
                renderParams.getQueryfilter(),
                serverId,
                widgetTypeId
        );
        
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        // Only the payload of WidgetResponseDTO is sent; anything else the result object holds
        // stays on the server.
        responseDTO.setData(result.getData());
        return responseDTO;
    }

    /**
     * Lookup uses widget ID, time period and user only; the dashboard segment of the path takes
     * part in routing but is not bound to any parameter.
     */
    @GET
    @Path("/{dashboardId}/widgets/{widgetId}/drilldown")
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN", "DELEGATEDADMIN", "ENTERPRISEADMIN", "OPERATOR", "USERS", "DEMO"})
    public APMAPIResponseDTO getWidgetDrilldown(
            @PathParam("widgetId") int widgetId,
            @QueryParam("timePeriod") String timePeriod,
            @Context SecurityContext securityContext
    ) throws APMAPIException {
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        try {
            APMUser apmUser = (APMUser) securityContext.getUserPrincipal();
            DrilldownResponse result = WidgetsAPIService.getDrilldownData(widgetId, timePeriod, apmUser);
            responseDTO.setData(result);
            // The message is set only on this success path; both catch blocks throw instead.
            responseDTO.setMessage("Drilldown data fetched successfully");
        } catch (WidgetException e) {
            // A WidgetException is logged through its own logException(), then converted to an
            // APMAPIException carrying the string form of its error code and that code's localized
            // message.
            e.logException();
            throw new APMAPIException(String.valueOf(e.getErrorCode()), e.getErrorCode().getI18nErrorMessage());
        } catch (Exception e) {
            // Any other exception is logged at debug level with the widget ID and replaced by a
            // 500 INTERNAL_SERVER_ERROR, so the caller sees the generic message rather than the
            // original one.
            AMLog.debug("getWidgetDrilldown: unexpected error for widget " + widgetId + ": " + e.getMessage(), e);
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, String.valueOf(APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR), APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR.getI18nErrorMessage());
        }
        return responseDTO;
    }

    /**
     * Makes the same service call as the /config route below, but here OPERATOR and USERS are not
     * admitted, while DEMO is.
     */
    @GET
    @Path("/{dashboardId}/widgets/{widgetId}/edit-config")
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN", "DELEGATEDADMIN", "ENTERPRISEADMIN", "DEMO"})
    public APMAPIResponseDTO getWidgetEditConfig(
            @PathParam("dashboardId") int dashboardId,
            @PathParam("widgetId") int widgetId,
            @Context SecurityContext securityContext
    ) throws APMAPIException {
        APMUser apmUser = (APMUser) securityContext.getUserPrincipal();
        Object config = WidgetsAPIService.getEditConfig(dashboardId, widgetId, apmUser);
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setData(config);
        return responseDTO;
    }

    /**
     * Read alias of edit-config with a wider role list that adds OPERATOR and USERS.
     */
    @GET
    @Path("/{dashboardId}/widgets/{widgetId}/config")
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN", "DELEGATEDADMIN", "ENTERPRISEADMIN", "OPERATOR", "USERS", "DEMO"})
    public APMAPIResponseDTO getWidgetConfig(
            @PathParam("dashboardId") int dashboardId,
            @PathParam("widgetId") int widgetId,
            @Context SecurityContext securityContext
    ) throws APMAPIException {
        APMUser apmUser = (APMUser) securityContext.getUserPrincipal();
        Object config = WidgetsAPIService.getEditConfig(dashboardId, widgetId, apmUser);
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setData(config);
        return responseDTO;
    }

    /**
     * Both this PUT and its /config alias pass path IDs, body, user and raw request to
     * updateWidgetConfig. They then echo the path widgetId in a one-entry map; for example,
     * widgets/42 yields widgetId → 42 as data.
     */
    @PUT
    @Path("/{dashboardId}/widgets/{widgetId}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN", "DELEGATEDADMIN", "ENTERPRISEADMIN"})
    public APMAPIResponseDTO updateWidget(
            @PathParam("dashboardId") int dashboardId,
            @PathParam("widgetId") int widgetId,
            WidgetRequestDTO config,
            @Context SecurityContext securityContext,
            @Context HttpServletRequest httpRequest
    ) throws APMAPIException {
        APMUser apmUser = (APMUser) securityContext.getUserPrincipal();
        WidgetsAPIService.updateWidgetConfig(dashboardId, widgetId, config, apmUser, httpRequest);
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        Map<String, Object> result = new java.util.HashMap<>();
        result.put("widgetId", widgetId);
        responseDTO.setData(result);
        return responseDTO;
    }

    /**
     * Alias of updateWidget with the same roles and response.
     */
    @PUT
    @Path("/{dashboardId}/widgets/{widgetId}/config")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN", "DELEGATEDADMIN", "ENTERPRISEADMIN"})
    public APMAPIResponseDTO updateWidgetConfigAlias(
            @PathParam("dashboardId") int dashboardId,
            @PathParam("widgetId") int widgetId,
            WidgetRequestDTO config,
            @Context SecurityContext securityContext,
            @Context HttpServletRequest httpRequest
    ) throws APMAPIException {
        APMUser apmUser = (APMUser) securityContext.getUserPrincipal();
        WidgetsAPIService.updateWidgetConfig(dashboardId, widgetId, config, apmUser, httpRequest);
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        Map<String, Object> result = new java.util.HashMap<>();
        result.put("widgetId", widgetId);
        responseDTO.setData(result);
        return responseDTO;
    }

    /**
     * This DELETE and its /config alias both call deleteWidgetBuilderData. Like the updates, they
     * answer with the path widgetId in a one-entry map, and they reach that point only if the
     * service did not throw.
     */
    @DELETE
    @Path("/{dashboardId}/widgets/{widgetId}")
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN", "DELEGATEDADMIN", "ENTERPRISEADMIN"})
    public APMAPIResponseDTO deleteWidget(
            @PathParam("dashboardId") int dashboardId,
            @PathParam("widgetId") int widgetId,
            @Context SecurityContext securityContext,
            @Context HttpServletRequest httpRequest
    ) throws APMAPIException {
        APMUser apmUser = (APMUser) securityContext.getUserPrincipal();
        WidgetsAPIService.deleteWidgetBuilderData(dashboardId, widgetId, apmUser, httpRequest);
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        Map<String, Object> result = new java.util.HashMap<>();
        result.put("widgetId", widgetId);
        responseDTO.setData(result);
        return responseDTO;
    }

    /**
     * Alias of deleteWidget with the same roles and response.
     */
    @DELETE
    @Path("/{dashboardId}/widgets/{widgetId}/config")
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN", "DELEGATEDADMIN", "ENTERPRISEADMIN"})
    public APMAPIResponseDTO deleteWidgetConfigAlias(
            @PathParam("dashboardId") int dashboardId,
            @PathParam("widgetId") int widgetId,
            @Context SecurityContext securityContext,
            @Context HttpServletRequest httpRequest
    ) throws APMAPIException {
        APMUser apmUser = (APMUser) securityContext.getUserPrincipal();
        WidgetsAPIService.deleteWidgetBuilderData(dashboardId, widgetId, apmUser, httpRequest);
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        Map<String, Object> result = new java.util.HashMap<>();
        result.put("widgetId", widgetId);
        responseDTO.setData(result);
        return responseDTO;
    }

    /**
     * The path has no dashboard segment, so the full route is POST dashboards/widgets/preview.
     */
    @POST
    @Path("/widgets/preview")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN", "DELEGATEDADMIN", "ENTERPRISEADMIN"})
    public APMAPIResponseDTO previewWidget(
            WidgetRequestDTO config,
            @Context SecurityContext securityContext
    ) throws APMAPIException {
        APMUser apmUser = (APMUser) securityContext.getUserPrincipal();
        // Forces widgetId to 0 before the service call, so any widget ID sent in the body does not
        // reach fetchPreviewConfig.
        config.setWidgetId(0);
        WidgetResponseDTO result = WidgetsAPIService.fetchPreviewConfig(config, apmUser);
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        // As in getWidget, only the data part of the result is returned.
        responseDTO.setData(result.getData());
        return responseDTO;
    }   

}
