/*
 * Serves the /rum REST endpoints, which read and regenerate the shared RUM API key, report license
 * and add-on flags, list agents, produce and test the page snippet, build an install-script
 * download link and check whether a monitor has collected data. Each handler takes its inputs from
 * the path, query, form or security context, calls RUMService and wraps the returned JSON in an
 * APMAPIResponseDTO with status 200. When EnterpriseUtil.isAdminServer() is true, the script,
 * testScript and check-monitor-dc endpoints do no local work. They rebuild their own v3 URI and
 * pass it to getMASResponse, which returns the managed server's status and body unwrapped.
 */
package com.me.apm.rum.api.v3.controller;

import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.rum.api.v3.service.RUMService;
import com.me.apm.usermanagement.api.v3.model.APMUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.SecurityContext;

import org.json.simple.JSONObject;

@Path("/rum")
public class RUMController {

	/**
	 * One service instance per controller object; only the agent, script and data collection
	 * endpoints use it, while the key endpoints call RUMService's static methods.
	 */
	RUMService rumService = new RUMService();

	@GET
	@Path("/apikey")
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed({ "ADMIN" })
	public Response getAPIKey(@Context SecurityContext securityContext, @Context HttpServletRequest request)
			throws APMAPIException {
		JSONObject response = RUMService.getAPIKey();
		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		responseDTO.setData(response);
		return Response.status(Status.OK).entity(responseDTO).build();
	}

	@POST
	@Path("/apikey")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@RolesAllowed({ "ADMIN" })
	public Response regenerateAPIKey(@Context SecurityContext securityContext, @Context HttpServletRequest request,
			@FormParam("apiKey") String oldKey, @FormParam("module") String module) throws APMAPIException {
		// The principal must be an APMUser; its id and name, plus the caller's remote host, let
		// the service write an audit entry when the key changes.
		APMUser apmUser = (APMUser) securityContext.getUserPrincipal();
		String userId = String.valueOf(apmUser.getUserID());
		String userName = apmUser.getName();
		String hostName = request.getRemoteHost();
		// oldKey must equal the stored key, otherwise the service throws a 500 instead of issuing
		// a new one.
		JSONObject response = RUMService.regenerateAPIKey(oldKey, userId, userName, hostName);
		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		responseDTO.setData(response);
		return Response.status(Status.OK).entity(responseDTO).build();
	}

	@GET
	@Path("/checkLicense")
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed({ "ADMIN", "ENTERPRISEADMIN", "DELEGATEDADMIN" })
	public Response checkLicense(@Context SecurityContext securityContext, @Context HttpServletRequest request)
	{
		JSONObject responseObject = new JSONObject();
		// Adding a monitor is reported as allowed only when both the data collection check and the
		// plugin check for RUM pass.
		boolean isaddMonitorAllowed = DataCollectionControllerUtil.isallowed() && PluginUtil.isallowedForOPMPlus("RUM");
		responseObject.put("isaddMonitorAllowed", isaddMonitorAllowed);
		// rumAddon is reported separately from the add-monitor flag and reflects whether the RUM
		// add-on is enabled in the edition details.
		boolean isRUMEnabled = FreeEditionDetails.getFreeEditionDetails().isRUMEnabled();
		responseObject.put("rumAddon", isRUMEnabled);
		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		responseDTO.setData(responseObject);
		return Response.status(Status.OK).entity(responseDTO).build();
	}

	@GET
	@Path("/listAgents")
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed({ "ADMIN", "DEMO", "ENTERPRISEADMIN", "DELEGATEDADMIN" })
	public Response listRUMAgents(@Context SecurityContext securityContext, @Context HttpServletRequest request,
			@QueryParam("serverid") Integer serverid) throws APMAPIException {
		// The Integer is unboxed into the service's int parameter, so serverid must be present in
		// the query.
		JSONObject responseObject = rumService.listRUMAgents(serverid);
		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		responseDTO.setData(responseObject);
		return Response.status(Status.OK).entity(responseDTO).build();
	}

	@GET
	@Path("/{resourceid}/script")
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed({ "ADMIN", "USERS", "DEMO", "OPERATOR", "ENTERPRISEADMIN", "DELEGATEDADMIN" })
	public Response fetchRUMScript(@PathParam("resourceid") Integer resourceId,
			@Context SecurityContext securityContext, @Context HttpServletRequest request) throws APMAPIException {

		// On the admin server the snippet comes from the managed server that owns the resource;
		// this endpoint's own path is replayed there and its status and body are returned as
		// received.
		if (EnterpriseUtil.isAdminServer()) {
			String uri = "/api/v3/rum/" + resourceId + "/script";
			return rumService.getMASResponse(resourceId, uri, "GET", null);
		}

		JSONObject responseObject = rumService.fetchRUMScript(resourceId);

		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		responseDTO.setData(responseObject);
		return Response.status(Response.Status.OK).entity(responseDTO).build();
	}

	@GET
	@Path("/{resourceid}/testScript")
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed({ "ADMIN", "ENTERPRISEADMIN", "DELEGATEDADMIN" })
	public Response testRUMScript(@Context SecurityContext securityContext, @Context HttpServletRequest request,
			@PathParam("resourceid") int resourceid, @QueryParam("websiteURL") String url) throws APMAPIException {
		if (EnterpriseUtil.isAdminServer()) {
			String encodedUrl;
			try {
				// The website URL is percent-encoded so characters such as & or = inside it stay
				// part of the forwarded query value; String.valueOf turns a missing url into the
				// text null. Every JVM must support UTF-8, so the catch only converts the checked
				// exception.
				encodedUrl = URLEncoder.encode(String.valueOf(url), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			String uri = "/api/v3/rum/" + resourceid + "/testScript?websiteURL=" + encodedUrl;
			return rumService.getMASResponse(resourceid, uri, "GET", null);
		}

		// Outside the admin server the page is fetched and checked directly from this server.
		JSONObject responseObject = rumService.testRUMScript(resourceid, url);

		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		responseDTO.setData(responseObject);
		return Response.status(Response.Status.OK).entity(responseDTO).build();
	}

	@GET
	@Path("/install-script")
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed({ "ADMIN", "ENTERPRISEADMIN" })
	public Response downloadRUMScript(@Context SecurityContext securityContext, @Context HttpServletRequest request,
			@QueryParam("type") String osType, @QueryParam("masId") int masId, @QueryParam("install_path") String install_path) throws APMAPIException {
		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		// masId defaults to 0 when the query parameter is absent, which makes the service use the
		// unprefixed script file name.
		responseDTO.setData(rumService.getRUMDownloadScript(osType, masId , install_path));
		return Response.status(Response.Status.OK).entity(responseDTO).build();
	}

	@GET
	@Path("/{resourceid}/check-monitor-dc")
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed({ "ADMIN", "ENTERPRISEADMIN", "DELEGATEDADMIN" })
	public Response checkMonitorDC(@Context SecurityContext securityContext, @Context HttpServletRequest request,
								   @PathParam("resourceid") int resourceId) throws APMAPIException {
		// Same forwarding as the script endpoint, since data collection state lives on the managed
		// server.
		if (EnterpriseUtil.isAdminServer()) {
			String uri = "/api/v3/rum/" + resourceId + "/check-monitor-dc";
			return rumService.getMASResponse(resourceId, uri, "GET", null);
		}

		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		// Reports status true once the monitor has any recorded last data collection time.
		responseDTO.setData(rumService.checkMonitorDc(resourceId));
		return Response.status(Status.OK).entity(responseDTO).build();
	}
}
