package com.me.apm.common.api.v3.controller;

import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.v3.service.APMMonitorService;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The monitors' v3 REST route that APMMonitorService names: GET /api/v3/monitors/{resID}/pollnow
 * polls the monitor now (on the admin server it is sent on to the managed server holding it, which
 * answers on the same route). The answer's data.message is the service's message: empty when the
 * poll started, else why it did not (maintenance, unmanaged).
 */
@Path("/monitors")
@Produces(MediaType.APPLICATION_JSON)
public class APMMonitorsController {

    APMMonitorService monitorService = new APMMonitorService();

    @GET
    @Path("{resID}/pollnow")
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN", "DELEGATEDADMIN", "OPERATOR"})
    public Response pollNow(@PathParam("resID") long resourceID) throws Exception {
        Map<String, Object> data = new HashMap<>();
        data.put("message", monitorService.pollNow(resourceID));
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setData(data);
        return Response.status(Response.Status.OK).entity(responseDTO).build();
    }
}
