/*
 * Serves GET /alarms as JSON to users holding any of six listed roles. It casts the security
 * principal to APMUser and stores a "viewClass" request attribute chosen from the view query
 * parameter. It then passes the bound filter and paging beans, plus the user, to
 * APMAlarmsService.getAlerts and returns that result with status 200.
 */
package com.me.apm.alarm.api.v3.controller;

import com.me.apm.alarm.api.v3.model.ListAlarmsRequestDTO;
import com.me.apm.alarm.api.v3.service.APMAlarmsService;
import com.me.apm.common.api.request.APMPaginationRequestDTO;
import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.core.common.api.APMJSonViews;
import com.me.apm.usermanagement.api.v3.model.APMUser;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.BeanParam;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("/alarms")
@Produces(MediaType.APPLICATION_JSON)
public class APMAlarmsController
{
	
	/**
	 * Created once per controller instance when the field is initialised; nothing is injected.
	 */
	APMAlarmsService alarmsService = new APMAlarmsService();
	
	@GET
	@Path("")
	@RolesAllowed({"ADMIN","ENTERPRISEADMIN","OPERATOR","USERS","DEMO","DELEGATEDADMIN"})
	public Response listAlarms( @BeanParam ListAlarmsRequestDTO requestParams, @BeanParam APMPaginationRequestDTO paginationParams, @Context SecurityContext securityContext, @Context HttpServletRequest request) throws Exception
	{
		APMUser userDetails = (APMUser) securityContext.getUserPrincipal();
		// Calling equalsIgnoreCase on the literal makes a null view return false, which selects
		// the extended view. Because view defaults to "BASIC", an omitted parameter or "basic"
		// picks the basic view, and any other value, e.g. "full", gets the extended one.
		if("BASIC".equalsIgnoreCase(requestParams.getView())) 
		{
			request.setAttribute("viewClass", APMJSonViews.ALARM_BASIC_VIEW.toString());
			
		} else {
			request.setAttribute("viewClass", APMJSonViews.ALARM_EXTENDED_VIEW.toString());
		}
		APMAPIResponseDTO responseDTO = alarmsService.getAlerts(requestParams, paginationParams, userDetails);
		return Response.status(Response.Status.OK).entity(responseDTO).build();
	}
	
	
}
