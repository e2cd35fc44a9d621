/*
 * Serves AppLog dashboards. It reads details either from a managed server over its REST API or
 * from the local DAO, reads config, replaces widget positions, and deletes a dashboard with its
 * mappings. A remote read runs getDashboard, then forwardToProbe, then
 * parseProbeDashboardResponse. Data-layer failures are wrapped in DASHBOARD_INTERNAL_DAO_ERROR,
 * but layout validation lets IllegalArgumentException through unwrapped. The catalog offered is
 * the full WidgetTypes list, categories included.
 */
package com.me.apm.dashboard.server.dashboards;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.dashboard.server.constants.WidgetType;
import com.me.apm.dashboard.server.constants.WidgetTypes;
import com.me.apm.dashboard.server.dao.ApplicationDashboardDAO;
import com.me.apm.dashboard.server.dao.DashboardDAO;
import com.me.apm.dashboard.server.exception.DashboardErrorCode;
import com.me.apm.dashboard.server.exception.DashboardException;
import com.me.apm.dashboard.server.model.ApplogDashboardContext;
import com.me.apm.dashboard.server.model.DashboardConfigResponseDTO;
import com.me.apm.dashboard.server.model.DashboardContext;
import com.me.apm.dashboard.server.model.DashboardDetailsResponseDTO;
import com.me.apm.dashboard.server.model.WidgetPositionDTO;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppLogDashboard extends Dashboard {

    /**
     * A relative path with the dashboard id appended; for example, id 42 gives
     * /api/v3/dashboards/42.
     */
    private static final String	GET_DASHBOARD_API	= "/api/v3/dashboards/";

    /**
     * Fetches a single AppLog dashboard. On the admin server with a serverId set, sends GET /api/v3/dashboards/{id}
     * to the managed server (probe) and parses the response into DashboardDetailsResponseDTO; otherwise reads the
     * dashboard locally.
     * 
     * @param dashboardRequestDTO
     *            dashboard request; its serverId, if set, identifies the managed server
     */
    @Override
    public DashboardDetailsResponseDTO getDashboard(DashboardContext dashboardRequestDTO) throws DashboardException {
        try {
            // Only an admin server handling a request that carries a serverId forwards the call.
            // Every other case reads the local database.
            if (EnterpriseUtil.isAdminServer()
                    && (dashboardRequestDTO.getServerId() != null)) {
                String endPoint = GET_DASHBOARD_API + dashboardRequestDTO.getId();
                String dashboardResponse = forwardToProbe(dashboardRequestDTO.getServerId(), endPoint, "GET", new HashMap<>());
                return parseProbeDashboardResponse(dashboardResponse);
            }
            else {
                return DashboardDAO.getDashboardDetails(dashboardRequestDTO.getId(), dashboardRequestDTO.getUserID());
            }
        }
        catch (Exception e) {
            // A probe error, malformed probe JSON and a local DAO failure all surface with this
            // same code, so callers cannot tell a remote failure from a local one.
            throw new DashboardException(DashboardErrorCode.DASHBOARD_INTERNAL_DAO_ERROR, e);
        }
    }

    @Override
    public DashboardConfigResponseDTO getDashboardConfig(DashboardContext dashboardRequestDTO) throws DashboardException {
        try {
            // The cast expects an ApplogDashboardContext. Any other context type throws
            // ClassCastException, which the catch below wraps as a DAO error.
            ApplogDashboardContext applogDashboardContext = (ApplogDashboardContext) dashboardRequestDTO;
            return DashboardDAO.getDashboardConfig(applogDashboardContext.getId());
        }
        catch (Exception e) {
            throw new DashboardException(DashboardErrorCode.DASHBOARD_INTERNAL_DAO_ERROR, e);
        }
    }

    @Override
    public void updateDashboardLayout(DashboardContext dashboardRequestDTO) throws DashboardException {
        // The layout is replaced as a whole rather than merged; see applyWidgetPositions.
        applyWidgetPositions(dashboardRequestDTO.getId(), dashboardRequestDTO);
    }

    @Override
    public int deleteDashboard(DashboardContext dashboardRequestDTO) {
        // There is no try block here, so a ClassCastException or DAO failure propagates unwrapped
        // to the caller.
        ApplogDashboardContext applogDashboardContext = (ApplogDashboardContext) dashboardRequestDTO;
        int dashboardId = applogDashboardContext.getId();
        // Widget positions are removed first, with the user id narrowed to int.
        DashboardDAO.deleteWidgetPositionsForDashboard(applogDashboardContext.getId(), (int) applogDashboardContext.getUserID());
        // Returns the dashboard id when the dashboard and its mappings were deleted, or 0 when
        // that deletion reports failure.
        return ApplicationDashboardDAO.deleteDashboardAndMappings(dashboardId) ? dashboardId : 0;
    }

    @Override
    public List<WidgetType> getWidgetCatalog() {
        // Returns every constant, categories included. Arrays.asList gives a fixed-size list, so
        // callers cannot add or remove entries.
        return Arrays.asList(WidgetTypes.values());
    }

    private static String forwardToProbe(Long serverId, String endPoint, String method, HashMap<String, String> requestParams) throws APMAPIException {
        // The managed server is addressed by serverId multiplied by EnterpriseUtil.RANGE; for
        // example, serverId 3 passes 3 * RANGE.
        HashMap<String, Object> response = EnterpriseUtil.getManagedServerResponseUsingSyncKey(serverId
                * EnterpriseUtil.RANGE, endPoint, method, requestParams, 60);
        // Four cases raise the same generic 500 APMAPIException: a missing response, a missing
        // responsecode, a status other than 200, and a null htmlresponse. Probe details therefore
        // never reach the user.
        if ((response != null) && (response.get("responsecode") != null)) {
            // String.valueOf followed by parseInt accepts responsecode whether it arrives as a
            // number or a string. A non-numeric value throws NumberFormatException.
            int code = Integer.parseInt(String.valueOf(response.get("responsecode")));
            if (code != 200) {
                // Probe-side failure: do not forward probe response codes to users.
                AMLog.debug("AppLogDashboard :: forwardToProbe() :: Probe returned status " + code + " for " + endPoint);
                throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
            }
            Object body = response.get("htmlresponse");
            if (body == null) {
                throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
            }
            return body.toString();
        }
        throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
    }

    /**
     * Accepts data either as an object or as an array of exactly one object, so {"data":[{...}]}
     * is unwrapped. An empty array or one with two elements leaves dataObj null and raises
     * IllegalArgumentException. Text that is not JSON fails in the JSONObject constructor.
     */
    private static DashboardDetailsResponseDTO parseProbeDashboardResponse(String response) throws Exception {
        JSONObject root = new JSONObject(response);
        JSONObject dataObj = root.optJSONObject("data");
        JSONArray dataArr = root.optJSONArray("data");
        if ((dataObj == null) && (dataArr != null) && (dataArr.length() == 1)) {
            dataObj = dataArr.optJSONObject(0);
        }
        if (dataObj == null) {
            throw new IllegalArgumentException("Dashboard data missing from probe response");
        }
        ObjectMapper mapper = new ObjectMapper();
        // Converts the object back to a string so Jackson can map it onto the DTO. A default
        // ObjectMapper rejects unknown properties unless the DTO is set to ignore them.
        return mapper.readValue(dataObj.toString(), DashboardDetailsResponseDTO.class);
    }

    private static void applyWidgetPositions(int dashboardID, DashboardContext requestDTO) throws DashboardException {
        try {
            List<WidgetPositionDTO> widgetPositions = requestDTO.getWidgetPositions();
            // Null or empty positions throw before the DAO runs, so a layout can never be cleared
            // through this path.
            if ((widgetPositions == null) || widgetPositions.isEmpty()) {
                throw new IllegalArgumentException("Widget positions are required");
            }
            DashboardDAO.replaceWidgetPositionsForDashboard(dashboardID, (int) requestDTO.getUserID(), widgetPositions);
        }
        catch (IllegalArgumentException e) {
            throw e;
        }
        catch (DashboardException de) {
            throw de;
        }
        catch (Exception e) {
            throw new DashboardException(DashboardErrorCode.DASHBOARD_INTERNAL_DAO_ERROR, e);
        }
    }
}
