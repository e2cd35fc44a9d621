/*
 * Exposes a POST /metricengine/fetch endpoint, limited to admin roles, that takes a JSON
 * MetricSeriesRequest. It passes the request to MetricEngineApiService and wraps the resulting
 * MetricSeriesResponse in an APMAPIResponseDTO as the data. Every failure becomes an
 * APMAPIException with HTTP 500.
 */
package com.me.apm.metricengine.api.v3.controller;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.metricengine.api.v3.service.MetricEngineApiService;
import com.me.apm.metricengine.dto.series.MetricSeriesRequest;
import com.me.apm.metricengine.dto.series.MetricSeriesResponse;
import com.me.apm.metricengine.exception.MetricEngineException;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/metricengine")
public class MetricEngineController {

    /**
     * One service instance is created per controller instance and reused for each request it
     * serves.
     */
    private final MetricEngineApiService apiService = new MetricEngineApiService();

    @POST
    @Path("/fetch")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN"})
    public Response fetchMetrics(MetricSeriesRequest request) throws APMAPIException {
        try {
            // A null request body throws a NullPointerException here; the generic catch below
            // turns it into a 500 with the internal server error code.
            AMLog.debug("MetricEngineController::fetchMetrics::Received request - metricIds="
                + request.getMetricIds() + ", resourceIds=" + request.getResourceIds());
            MetricSeriesResponse response = apiService.fetchSeries(request);
            // A null data list is logged as size 0 and is not rejected.
            AMLog.debug("MetricEngineController::fetchMetrics::Completed - dataSize="
                + (response.getData() != null ? response.getData().size() : 0));

            APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
            responseDTO.setData(response);
            return Response.ok(responseDTO).type(MediaType.APPLICATION_JSON).build();
        } catch (MetricEngineException e) {
            // Engine errors keep their own error code and i18n message but are still reported as
            // 500. They are not logged here.
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, e.getErrorCode().toString(), e.getErrorCode().getI18nErrorMessage());
        } catch (Exception ex) {
            AMLog.debug("MetricEngineController::fetchMetrics::Unexpected error: " + ex.getMessage());
            // Any other exception is logged at debug level only and replaced by the generic
            // internal-server-error code and message.
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, String.valueOf(APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR), APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR.getI18nErrorMessage());
        }
    }
}
