package com.me.apm.common.api.v3.controller;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.common.api.v3.model.APMUnmanageModel;
import com.me.apm.common.api.v3.service.APMMonitorService;
import com.me.apm.core.common.monitors.request.MonitorsTableViewRequestParams;
import com.me.apm.monitors.api.v3.model.AddMonitorConfig;
import com.me.apm.monitors.api.v3.service.AddMonitorService;
import com.me.apm.usermanagement.api.v3.model.APMUser;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.BeanParam;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

/**
 * The monitors' v3 REST routes over APMMonitorService and AddMonitorService:
 * GET /api/v3/monitors, /monitors/types and /monitors/groups list them,
 * POST /api/v3/monitors adds a monitor (form: monitorType, displayname, pollInterval in minutes,
 * haid, the type's arguments), DELETE /api/v3/monitors/{resID} deletes one,
 * PUT /api/v3/monitors/unmanage and /manage stop and restart the collection of monitors (form
 * resIds), GET /api/v3/monitors/{resID}/pollnow polls one now (on the admin server it is sent on
 * to the managed server holding it, which answers on the same route). The answer's data.message
 * is the service's message: empty when done, else why not.
 */
@Path("/monitors")
@Produces(MediaType.APPLICATION_JSON)
public class APMMonitorsController {

    APMMonitorService monitorService = new APMMonitorService();

    /**
     * The monitors: view "basic" (id, names, type) or "tableview" (a page of them with their
     * latest availability and health, filtered by monitorType). All of them: for the roles that
     * see every monitor.
     */
    @GET
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN", "OPERATOR"})
    public Response listMonitors(@Context SecurityContext secCtx, @DefaultValue(APMMonitorService.BASIC_VIEW) @QueryParam("view") String view,
            @DefaultValue("1") @QueryParam("page") int page, @DefaultValue("25") @QueryParam("rows") int rows, @QueryParam("monitorType") String monitorType) {
        if (APMMonitorService.MONITOR_TABLE_VIEW.equalsIgnoreCase(view)) {
            MonitorsTableViewRequestParams params = new MonitorsTableViewRequestParams();
            params.setPage(page);
            params.setRows(rows);
            params.setMonitorType(monitorType);
            return Response.ok(monitorService.listAllMonitorsTableView(params, (APMUser) secCtx.getUserPrincipal())).build();
        }
        return answer(monitorService.listAllMonitors(view));
    }

    /** The monitor types: view "basic" (those of the monitors there are) or "newmonitor" (those a monitor can be added of). */
    @GET
    @Path("types")
    public Response listMonitorTypes(@DefaultValue(APMMonitorService.BASIC_VIEW) @QueryParam("view") String view, @QueryParam("sortBy") String sortBy) {
        return answer(monitorService.listAllMonitorTypes(view, sortBy));
    }

    /** The monitor groups (only the top ones with parentOnly=true). */
    @GET
    @Path("groups")
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN", "OPERATOR"})
    public Response listMonitorGroups(@DefaultValue(APMMonitorService.BASIC_VIEW) @QueryParam("view") String view, @QueryParam("parentOnly") String parentOnly) {
        return answer(monitorService.listAllMonitorGroups(view, parentOnly));
    }

    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN", "DELEGATEDADMIN"})
    public Response addMonitor(@Context HttpServletRequest servletRequest, MultivaluedMap<String, String> form) throws APMAPIException {
        // The service reads the form (the type's arguments with the rest) from the request; the
        // body has been read as the form here, so its values stand as the request's parameters.
        HttpServletRequest request = new HttpServletRequestWrapper(servletRequest) {
            @Override
            public String getParameter(String name) {
                return form.containsKey(name) ? form.getFirst(name) : super.getParameter(name);
            }

            @Override
            public String[] getParameterValues(String name) {
                return form.containsKey(name) ? form.get(name).toArray(new String[0]) : super.getParameterValues(name);
            }
        };
        AddMonitorConfig config = new AddMonitorConfig();
        config.setMonitorType(request.getParameter("monitorType"));
        config.setMonitorDisplayName(request.getParameter("displayname"));
        config.setPollInterval(request.getParameter("pollInterval"));
        config.setHaid(request.getParameter("haid"));
        config.setaddToHa(request.getParameter("addToHa"));
        return answer(new AddMonitorService().addMonitor(config, request));
    }

    @DELETE
    @Path("{resID}")
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN"})
    public Response deleteMonitor(@PathParam("resID") long resourceID, @Context HttpServletRequest request) throws APMAPIException {
        Map<String, String> user = new HashMap<>();
        user.put("username", request.getRemoteUser());
        user.put("hostname", request.getRemoteHost());
        return message(monitorService.deleteMonitor(user, resourceID));
    }

    @PUT
    @Path("unmanage")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN"})
    public Response unmanageMonitors(@BeanParam APMUnmanageModel unmanageData, @Context HttpServletRequest request,
            @Context HttpServletResponse response, @Context SecurityContext secCtx) throws APMAPIException {
        if (unmanageData.getResIds() == null || unmanageData.getResIds().trim().isEmpty()) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, APMAPIErrorCodesImpl.INVALID_REQUEST_PARAMS);
        }
        monitorService.unmanageMonitor(request, response, unmanageData, secCtx);
        return message("");
    }

    @PUT
    @Path("manage")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN"})
    public Response manageMonitors(@FormParam("resIds") String resIds) throws APMAPIException {
        if (resIds == null || resIds.trim().isEmpty()) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, APMAPIErrorCodesImpl.INVALID_REQUEST_PARAMS);
        }
        try {
            DataCollectionControllerUtil.updateManageMonitors(resIds.split(","), null);
        } catch (Exception e) {
            AMLog.debug("APMMonitorsController :: manageMonitors() :: " + e.getMessage(), e);
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }
        return message("");
    }

    @GET
    @Path("{resID}/pollnow")
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN", "DELEGATEDADMIN", "OPERATOR"})
    public Response pollNow(@PathParam("resID") long resourceID) throws Exception {
        return message(monitorService.pollNow(resourceID));
    }

    private static Response message(String message) {
        Map<String, Object> data = new HashMap<>();
        data.put("message", message);
        return answer(data);
    }

    private static Response answer(Object data) {
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setData(data);
        return Response.status(Response.Status.OK).entity(responseDTO).build();
    }
}
