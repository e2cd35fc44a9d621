package com.me.apm.oraclerac.api.v3.controller;

import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.oraclerac.api.v3.model.OracleRACMonitorDTO;
import com.me.apm.oraclerac.api.v3.service.OracleRACMonitorService;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

/**
 * Every endpoint takes the monitor resource ID from the path as a long. JAX-RS answers 404 for a
 * non-numeric segment before any method runs. Each response wraps the service DTOs in a map under
 * the DTO's data field.
 */
@Path("/monitordetails/oraclerac")
public class OracleRACMonitorController {

	// Call the OracleRAC Monitor service
	OracleRACMonitorService racMonitorService = new OracleRACMonitorService();
	
	// Get the health status details of the OracleRAC Monitor
	@GET
	@Path("{monitor.resourceID}")
	@Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN", "DELEGATEDADMIN", "OPERATOR", "USERS", "DEMO"})
	public Response getRACStatus( @PathParam("monitor.resourceID") long resourceID, @Context SecurityContext securityContext, @Context HttpServletRequest request) throws APMAPIException{
    	
    	// Get instances status details from the rac Monitor Service
    	OracleRACMonitorDTO racStatus = racMonitorService.getRACStatus(resourceID);
    	
    	// Required to make a Map Type object
    	Map<Object,Object> response = new HashMap<Object, Object>();
    	// "RACStatus" becomes the JSON field name clients read. Renaming it changes the API
    	// contract.
    	response.put("RACStatus", racStatus);
    	
    	// Convert the values of the Map to APMAPIResponseDTO
    	APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
    	responseDTO.setData(response);

	// The status is always 200. A null DTO from the service is still placed in the map and
	// returned as a null field.
	return Response.status(Response.Status.OK).entity(responseDTO).build();
	}
	
	//Get the values from cluster details class from getClusterDetails
	@GET
	@Path("{monitor.resourceID}/clusterdetails")
	@Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN", "DELEGATEDADMIN", "OPERATOR", "USERS", "DEMO"})
	public Response getClusterDetails( @PathParam ("monitor.resourceID") long resourceID, @Context SecurityContext securityContext, @Context HttpServletRequest request) throws APMAPIException{
		// Get cluster details from the rac monitor service
		OracleRACMonitorDTO clusterDetails = racMonitorService.getClusterDetails(resourceID);
		
		// Required to make a Map Type Object
		Map<Object,Object> response = new HashMap<Object, Object>();
		// The "clusterDetails" key is part of the response format clients depend on.
		response.put("clusterDetails", clusterDetails);
		
		// Convert the values of the Map to APMAPIResponseDTO
		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		responseDTO.setData(response);
		
	return Response.status(Response.Status.OK).entity(responseDTO).build();
	}
	
	//Get the values from the node details and instance details class from Oracle RAC Monitor Service
	@GET
	@Path("{monitor.resourceID}/nodes")
	@Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN","ENTERPRISEADMIN","DELEGATEDADMIN","OPERATOR","USERS", "DEMO"})
	public Response getRACNodeDetails(@PathParam("monitor.resourceID") long resourceID, @Context SecurityContext securityContext, @Context HttpServletRequest request)  throws APMAPIException{
		
		// One map collects two separate service results. If either lookup throws, no partial
		// response is sent.
		Map<Object, Object> response = new HashMap<Object, Object>();
		
		// Get the details of the instances from the rac monitor service
		OracleRACMonitorDTO instances = racMonitorService.getInstanceDetails(resourceID);
		// Instances are fetched before nodes. Both keys always appear together in this endpoint's
		// response.
		response.put("instanceDetails", instances);
		
		// Get the details of the Node(s) from the rac monitor service
		OracleRACMonitorDTO nodes = racMonitorService.getNodeDetails(resourceID);
		response.put("nodeDetails", nodes);
		
		// Convert the values of the Map to APMAPIResponseDTO
		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		responseDTO.setData(response);
		
	return Response.status(Response.Status.OK).entity(responseDTO).build();
	}
	
	//Get the values from shared disk details class from Oracle RAC service
	@GET
	@Path("{monitor.resourceID}/shareddisks")
	@Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN","ENTERPRISEADMIN","DELEGATEDADMIN","OPERATOR","USERS", "DEMO"})
	public Response getRACSharedDiskDetails(@PathParam("monitor.resourceID") long resourceID, @Context SecurityContext securityContext, @Context HttpServletRequest request)  throws APMAPIException{
		
		// Get the details of the shared disks from the rac monitor serivice
		OracleRACMonitorDTO sharedDisks = racMonitorService.getDiskDetails(resourceID);
		
		// Required to make a Map Type Object
		Map<Object, Object> response = new HashMap<Object, Object>();
		// The "sharedDisks" key is part of the response format clients depend on.
		response.put("sharedDisks", sharedDisks);
		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		responseDTO.setData(response);
		
	return Response.status(Response.Status.OK).entity(responseDTO).build();	
	}
	
	//Get the values of the Pluggable Database class from ORacle RAC service
	@GET
	@Path("{monitor.resourceID}/pluggabledatabases")
	@Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN","ENTERPRISEADMIN","DELEGATEDADMIN","OPERATOR","USERS", "DEMO"})
	public Response getRACPluggableDatabaseDetails(@PathParam("monitor.resourceID") long resourceID, @Context SecurityContext securityContext, @Context HttpServletRequest request)  throws APMAPIException{
		
		OracleRACMonitorDTO pluggableDatabases = racMonitorService.getPDBDetails(resourceID);	

		Map<Object, Object> response = new HashMap<Object, Object>();
		// The "pluggableDatabases" key is part of the response format clients depend on.
		response.put("pluggableDatabases", pluggableDatabases);
	
		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		responseDTO.setData(response);
	
	return Response.status(Response.Status.OK).entity(responseDTO).build();	
	}
}
