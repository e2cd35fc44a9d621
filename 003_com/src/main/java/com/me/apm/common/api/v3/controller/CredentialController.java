/*
 * Serves JSON REST endpoints under /credential that list credentials, delete a comma-separated
 * batch of them, list the monitors tied to one credential, and associate or dissociate monitors
 * with it. The three read endpoints hand the request straight to the CredentialService instance
 * held in a field. The two write endpoints follow a fixed order. They first resolve the login user
 * id and check through DelegatedUserRoleUtil that the user owns the credential ids, then store
 * audit details for the current thread, and only then call the service. A failed check raises
 * APMAPIException with FORBIDDEN, so the service is not reached.
 */
package com.me.apm.common.api.v3.controller;

import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.calvodex.appmanager.utils.client.ClientAuditUtil;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.common.api.v3.service.CredentialService;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/credential")
@Produces(MediaType.APPLICATION_JSON)
public class CredentialController {

    /**
     * Each controller instance builds its own service and utility objects, and every request
     * handled by that instance shares them.
     */
    CredentialService credentialService = new CredentialService();
    CredentialManagerUtil credentialManagerUtil = new CredentialManagerUtil();

    @GET
    @Path("/list")
    public APMAPIResponseDTO listCredentials(@Context HttpServletRequest request) throws APMAPIException{
        return credentialService.listCredentialsData(request);
    }

    @DELETE
    @Path("/bulkdelete")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response deleteCredential(@Context HttpServletRequest request,
                                     @FormParam(value = "credentialID") String credentialID) throws APMAPIException {
        // A null or blank credentialID skips all checks and deletes nothing, yet the response is
        // still 200 OK.
        if (credentialID != null && !credentialID.trim().isEmpty()) {
            int loginuserID = DelegatedUserRoleUtil.getLoginUserid(request);
            // Entries are not trimmed: "12, 15" gives "12" and " 15", and the ownership check
            // receives them in that form.
            String[] configId = credentialID.split(",");
                // This check receives the whole comma-joined string, while the ownership check
                // below receives the split array.
                if (credentialManagerUtil.isCredentialFromOPM(credentialID)) {
                    throw new APMAPIException(Response.Status.FORBIDDEN, "4037", FormatUtil.getString("am.credential.modify.not.allowed", new String[]{"OpManager", "Applications Manager"}));
                } else {
                    // Deletion goes ahead only when the user owns every id in the array, so one id
                    // that is not owned rejects the whole batch.
                    if (!(DelegatedUserRoleUtil.isMultipleConfigIdsOwnedByDelegatedUser(configId, loginuserID, 4))) {
                        throw new APMAPIException(Response.Status.FORBIDDEN, APMAPIErrorCodesImpl.USER_UNAUTHORIZED);
                    }
                    // Audit details go into a thread-local before the service call, so they are in
                    // place on this thread while the delete runs.
                    new ClientAuditUtil().setDetailsForAuditInThreadLocal(request);
                    credentialService.deleteCredential(credentialID);
                }
        }
        return Response.status(Response.Status.OK).build();
    }

    @GET
    @Path("/{credentialID}/monitors")
    public APMAPIResponseDTO getMonitorsForCredential(@Context HttpServletRequest request, @PathParam (value="credentialID") long credentialID) throws APMAPIException{
        return credentialService.getMonitorsForCredential(request,credentialID);
    }

    @GET
    @Path("/{credentialID}/all-monitors")
    public APMAPIResponseDTO getAllMonitorsForCredential(@Context HttpServletRequest request, @PathParam(value = "credentialID") long credentialID) throws APMAPIException{
        return credentialService.getAllMonitorsForCredential(request,credentialID);
    }

    @POST
    @Path("/associate-dissociate")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response associateDissociateCredentialToResource(@Context HttpServletRequest request,
                                                          @FormParam(value = "action") String action,
                                                          @FormParam(value = "monitorList") String monitorList,
                                                          @FormParam(value = "credentialID") long credentialID) throws APMAPIException{
        int loginuserID = DelegatedUserRoleUtil.getLoginUserid(request);
        // The single credential is wrapped as a one-element array so it can use the same multi-id
        // ownership check as bulk delete.
        if (!(DelegatedUserRoleUtil.isMultipleConfigIdsOwnedByDelegatedUser(new String[]{String.valueOf(credentialID)}, loginuserID, 4))) {
            throw new APMAPIException(Response.Status.FORBIDDEN, APMAPIErrorCodesImpl.USER_UNAUTHORIZED);
        }
        // A delegated admin may map or unmap only the monitors he reaches.
        if (monitorList != null && DelegatedUserRoleUtil.isDelegatedAdmin(String.valueOf(loginuserID))) {
            // This check runs only for users the utility reports as delegated admins, and only
            // when monitorList is present; other users pass to the service unchecked.
            Vector<String> ownedMonitors = DelegatedUserRoleUtil.getMonitorsForUser(String.valueOf(loginuserID));
            for (String monitor : monitorList.split(",")) {
                // Blank entries are skipped and each entry is trimmed before lookup, so "101,
                // ,102" checks "101" and "102"; a single monitor not found in the user's list
                // fails the whole request.
                if (!monitor.trim().isEmpty() && !ownedMonitors.contains(monitor.trim())) {
                    throw new APMAPIException(Response.Status.FORBIDDEN, APMAPIErrorCodesImpl.USER_UNAUTHORIZED);
                }
            }
        }
        new ClientAuditUtil().setDetailsForAuditInThreadLocal(request);
        // The action and monitorList are passed on unchanged; this method does not validate their
        // values.
        APMAPIResponseDTO data = credentialService.associateDissociateCredential(action,monitorList,credentialID);
        return Response.status(Response.Status.OK).entity(data).build();
    }
}
