/*
 * Each route makes one call to APMUserManagementService and wraps what comes back in an
 * APMAPIResponseDTO with status 200. The signed-in user is taken from the request's
 * SecurityContext principal. Most reads go through the shared service instance, and most writes
 * call static service methods. Writes that return a string pass through message, which puts it
 * under data.message. Missing or blank list parameters are turned away by required with 400
 * INVALID_REQUEST_PARAMS before the service is reached.
 */
package com.me.apm.usermanagement.api.v3.controller;

import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.usermanagement.api.v3.service.APMUserManagementService;
import com.me.apm.usermanagement.model.APMUser;
import com.me.apm.usermanagement.model.UserAccountPolicy;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

/**
 * The user management v3 REST routes over APMUserManagementService, under /api/v3/usermanagement:
 * users (list, lock/unlock, delete, TOTP secret reset), user groups, domains, role permissions and
 * the account policy for administrators; the caller's own details, API key and sessions for any
 * signed-in user. A write answers the service's i18n key as data.message.
 */
@Path("/usermanagement")
@Produces(MediaType.APPLICATION_JSON)
public class APMUserManagementController {

    /**
     * This controller's routes all use this one instance from getInstance, for reads and for the
     * policy, API key and session calls.
     */
    APMUserManagementService service = APMUserManagementService.getInstance();

    @GET
    @Path("users")
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN"})
    public Response fetchUsers() throws APMAPIException {
        return answer(service.fetchUsers());
    }

    @PUT
    @Path("users/{userId}/status")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN"})
    public Response updateUserStatus(@Context SecurityContext ctx, @PathParam("userId") Long userId, @FormParam("status") String status) throws APMAPIException {
        // Unlike the deletes, status does not go through required, so a form without it reaches
        // the service as null.
        return message(APMUserManagementService.updateUserStatus(user(ctx), userId, status));
    }

    @DELETE
    @Path("users")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN"})
    public Response deleteUsers(@Context SecurityContext ctx, @FormParam("userIds") String userIds) throws APMAPIException {
        // The ids go to the service as the raw form string; only a missing or blank value is
        // stopped here.
        return message(APMUserManagementService.deleteUsers(user(ctx), required(userIds)));
    }

    @POST
    @Path("users/revoke-totp")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN"})
    public Response revokeTOTPSecret(@Context SecurityContext ctx, @FormParam("userIds") String userIds) throws APMAPIException {
        // userIds is passed as it came, null included, and the service's result becomes data
        // directly rather than data.message.
        return answer(APMUserManagementService.revokeTOTPSecret(user(ctx), userIds));
    }

    @GET
    @Path("usergroups")
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN"})
    public Response fetchUserGroups() throws APMAPIException {
        return answer(service.fetchUserGroups());
    }

    @DELETE
    @Path("usergroups")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN"})
    public Response deleteUserGroups(@Context SecurityContext ctx, @FormParam("groupIds") String groupIds) throws APMAPIException {
        return message(APMUserManagementService.deleteUserGroups(user(ctx), required(groupIds)));
    }

    @GET
    @Path("domains")
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN"})
    public Response fetchUserDomains() throws APMAPIException {
        return answer(service.fetchUserDomains());
    }

    @DELETE
    @Path("domains")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN"})
    public Response deleteUserDomains(@Context SecurityContext ctx, @FormParam("domainIds") String domainIds) throws APMAPIException {
        return message(APMUserManagementService.deleteUserDomains(user(ctx), required(domainIds)));
    }

    @GET
    @Path("permissions/{role}")
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN"})
    public Response fetchPermissionDetails(@PathParam("role") String role) throws APMAPIException {
        return answer(service.fetchPermissionDetails(role));
    }

    @PUT
    @Path("permissions/{role}")
    @Consumes(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN"})
    public Response updatePermissionDetails(@Context SecurityContext ctx, @PathParam("role") String role, Map<String, String> config) throws APMAPIException {
        // A request with no JSON body gives a null map, which is swapped for an empty one so the
        // service always gets a map.
        return message(APMUserManagementService.updatePermissionDetails(user(ctx), role, config == null ? new HashMap<>() : config));
    }

    @GET
    @Path("accountpolicy")
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN"})
    public Response fetchUserAccountPolicy() throws APMAPIException {
        return answer(service.fetchUserAccountPolicy());
    }

    @PUT
    @Path("accountpolicy")
    @Consumes(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN"})
    public Response updateUserAccountPolicy(@Context SecurityContext ctx, UserAccountPolicy policy) throws APMAPIException {
        // A missing body fails here with 400; note the service takes the policy first and the user
        // second.
        if (policy == null) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, APMAPIErrorCodesImpl.INVALID_REQUEST_PARAMS);
        }
        return message(service.updateUserAccountPolicy(policy, user(ctx)));
    }

    /** The details of the user whose API key signs the call (header or parameter "apikey"). */
    @GET
    @Path("userinfo")
    public Response getUserInfo(@Context HttpServletRequest request) throws APMAPIException {
        // The header wins over the parameter: header "k1" with parameter "k2" gives "k1"; with
        // neither, required answers 400.
        String apikey = request.getHeader("apikey") != null ? request.getHeader("apikey") : request.getParameter("apikey");
        return answer(service.getUserInfo(required(apikey)));
    }

    @GET
    @Path("apikey")
    public Response getAPIKey(@Context SecurityContext ctx) throws APMAPIException {
        return answer(service.getAPIKey(user(ctx)));
    }

    @POST
    @Path("apikey/regenerate")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response regenerateAPIKey(@Context SecurityContext ctx, @FormParam("reason") String reason) throws APMAPIException {
        return answer(service.regenerateAPIKey(user(ctx), reason));
    }

    @GET
    @Path("sessions/count")
    public Response getActiveSessionCount(@Context SecurityContext ctx) throws APMAPIException {
        return answer(service.getActiveSessionCount(user(ctx)));
    }

    /**
     * The cast expects the login to have set an APMUser; a principal of another type throws
     * ClassCastException, and no principal gives null.
     */
    private static APMUser user(SecurityContext ctx) {
        return (APMUser) ctx.getUserPrincipal();
    }

    /**
     * The trim is only for the check: "  " gives 400, while " 5 " is returned untrimmed as " 5 ".
     */
    private static String required(String value) throws APMAPIException {
        if (value == null || value.trim().isEmpty()) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, APMAPIErrorCodesImpl.INVALID_REQUEST_PARAMS);
        }
        return value;
    }

    /**
     * A service result of "am.done" becomes data {"message": "am.done"}.
     */
    private static Response message(String message) {
        Map<String, Object> data = new HashMap<>();
        data.put("message", message);
        return answer(data);
    }

    /**
     * Every route answers 200 through here; errors reach the client only as APMAPIException thrown
     * before this point.
     */
    private static Response answer(Object data) {
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setData(data);
        return Response.status(Response.Status.OK).entity(responseDTO).build();
    }
}
