/*
 * Exposes JSON REST endpoints under /cloud. One lists the supported services for a cloud type and
 * the calling user. Two others accept form posts and pass Azure credentials and options to
 * AzureService to fetch tenant subscriptions or tags. The listing endpoint wraps its result in
 * APMAPIResponseDTO and maps blank input, missing configuration and service errors to HTTP
 * statuses itself. The Azure endpoints return the service result directly and let any exception
 * propagate to the framework.
 */
package com.calvodex.apm.cloud.api.v3.controller;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.apm.cloud.api.v3.model.AzureRequestsDTO;
import com.calvodex.apm.cloud.api.v3.service.AzureService;
import com.calvodex.apm.cloud.api.v3.service.CloudService;
import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.utils.APMAPIException;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.BeanParam;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.apache.commons.lang3.StringUtils;

@Path("/cloud")
@Produces({"application/json"})
public class CloudController {

    // Each controller instance builds its own service objects when it is constructed.
    private final CloudService cloudService = new CloudService();
    private final AzureService azureService = new AzureService();

    @GET
    @Path("/services/{cloudType}")
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN", "OPERATOR", "USERS", "DEMO"})
    public Response getCloudServices(@PathParam("cloudType") String cloudType,
                                     @Context SecurityContext securityContext,
                                     @Context HttpServletRequest request) throws APMAPIException {
        // One wrapper serves both outcomes: a message on failure, data on success.
        APMAPIResponseDTO response = new APMAPIResponseDTO();
        // Blank covers null, empty and whitespace-only values, which are rejected with 400 before
        // any service call.
        if (StringUtils.isBlank(cloudType)) {
            AMLog.logCloudMonitorDebug("CloudController::getCloudServices()::cloudType is null or empty, expected one of: amazon-web-service, microsoft-azure, google-cloud-platform, oracle-cloud, microsoft-365, openstack");
            response.setMessage(FormatUtil.getString("am.cloud.api.cloud.type.not.found"));
            return Response.status(Response.Status.BAD_REQUEST).entity(response).build();
        }
        try {
            String user = request.getRemoteUser();
            // The remote user name goes to the service with the type. A null result means the
            // cloud type has no configuration, and it becomes 404 instead of an empty 200.
            Object services = cloudService.getCloudServices(cloudType, user);
            if (services == null) {
                AMLog.logCloudMonitorDebug("CloudController::getCloudServices::No configuration found for cloudType='"
                        + cloudType + "'. Check if the cloud type exists in supported-cloud-services.json");
                response.setMessage(FormatUtil.getString("am.cloud.api.cloud.type.not.found"));
                return Response.status(Response.Status.NOT_FOUND).entity(response).build();
            }
            response.setData(services);
            return Response.ok(response).build();
        } catch (APMAPIException e) {
            AMLog.logCloudMonitorDebug("CloudController::getCloudServices::Exception while fetching cloud services for cloudType="
                    + cloudType + "::Error: " + e.getErrorMsg());
            response.setMessage(e.getErrorMsg());
            return Response.status(e.getHttpStatus()).entity(response).build();
        }
    }

    @POST
    @Path("/azure/tenant/subscriptions")
    @Consumes("application/x-www-form-urlencoded")
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN", "DELEGATEDADMIN"})
    public Response getAzureTenantSubscriptions(@BeanParam AzureRequestsDTO request) throws APMAPIException {
        return Response.ok(azureService.getTenantSubscriptions(
                request.getResourceIdAsLong(),
                request.isStoredSource(),
                request.toProperties())).build();
    }

    @POST
    @Path("/azure/tags")
    @Consumes("application/x-www-form-urlencoded")
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN", "DELEGATEDADMIN"})
    public Response getAzureTags(@BeanParam AzureRequestsDTO request) throws APMAPIException {
        return Response.ok(azureService.getTags(
                request.getResourceIdAsLong(),
                request.isRefresh(),
                request.toProperties())).build();
    }
}
