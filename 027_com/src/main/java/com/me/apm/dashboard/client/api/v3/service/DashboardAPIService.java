/*
 * Exposes dashboard operations to the v3 REST API by turning request DTOs and the calling APMUser
 * into a DashboardContext or ApplicationDashboardModelDTO and passing them to DashboardService,
 * AppDashboardService or DashboardDAO. Every failure leaves as an APMAPIException, but the methods
 * map failures differently: some forward a DashboardException's error code and i18n message, one
 * maps it to not-found, and others report every failure as an internal server error. Create,
 * layout update and delete write an audit entry only after the service call returns. Before the
 * audit entry is written, ClientAuditUtil puts the servlet request's details into a thread-local.
 */
package com.me.apm.dashboard.client.api.v3.service;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.calvodex.appmanager.utils.client.ClientAuditUtil;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.dashboard.client.api.v3.context.DashboardContextBuilderFactory;
import com.me.apm.dashboard.client.api.v3.model.AppDashboardDTO;
import com.me.apm.dashboard.client.api.v3.model.DashboardLayoutRequestDTO;
import com.me.apm.dashboard.client.api.v3.model.DashboardRequestDTO;
import com.me.apm.dashboard.server.constants.DashboardType;
import com.me.apm.dashboard.server.dao.DashboardDAO;
import com.me.apm.dashboard.server.exception.DashboardException;
import com.me.apm.dashboard.server.model.ApplicationDashboardModelDTO;
import com.me.apm.dashboard.server.model.DashboardContext;
import com.me.apm.dashboard.server.model.DashboardDetailsResponseDTO;
import com.me.apm.dashboard.server.service.AppDashboardService;
import com.me.apm.dashboard.server.service.DashboardService;
import com.me.apm.server.audit.AuditUtil;
import com.me.apm.usermanagement.model.APMUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

/**
 * Holds no state; every method is static, so calls from different requests share nothing here
 * beyond the thread-local audit details set during the call.
 */
public class DashboardAPIService {

    /**
     * Returns the id from DashboardService.createDashboard. An unknown or null type makes valueOf
     * or toUpperCase throw, and the generic catch reports that as a 500 rather than a bad request.
     */
    public static int createDashboard(DashboardRequestDTO dashboardRequestDTO, APMUser user,
            HttpServletRequest httpRequest) throws APMAPIException {
        try {
            DashboardType dashboardType = DashboardType.valueOf(dashboardRequestDTO.getType().toUpperCase());
            DashboardContext dashboardContext = DashboardContextBuilderFactory.getInstance()
                    .build(dashboardRequestDTO, user);

            // The dashboard is created before auditing, so a failure while auditing still leaves
            // the dashboard in place while the caller receives a 500.
            int dashboardID = DashboardService.createDashboard(dashboardType, dashboardContext);
            ClientAuditUtil cliAudit = new ClientAuditUtil();
            cliAudit.setDetailsForAuditInThreadLocal(httpRequest);
            // The new dashboard id is the only argument given to the audit message key.
            new AuditUtil().addChangestoAudit(314, user.getUserID(), "am.audit.mypage.new",
                    new String[]{String.valueOf(dashboardID)}, System.currentTimeMillis());
            return dashboardID;
        } catch (DashboardException de) {
            de.logException();
            // The error code's string form becomes the API error code, and its i18n message
            // becomes the text, so callers see the service's own reason rather than a generic 500.
            throw new APMAPIException(String.valueOf(de.getErrorCode()), de.getErrorCode().getI18nErrorMessage());
        } catch (Exception e) {
            e.printStackTrace();

            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Unlike createDashboard, this writes no audit entry. The -1 start value is only returned if
     * the service itself returns it, because every failure path throws.
     */
    public static int createApplicationDashboard(AppDashboardDTO appDashboardRequestDTODTO, APMUser user) throws APMAPIException {
        int dashboardID = -1;
        try {
            ApplicationDashboardModelDTO appDashboardModel = getApplicationDashboardModelDTO(appDashboardRequestDTODTO, user);
            dashboardID = AppDashboardService.createAppDashboard(appDashboardModel);
        }  catch (DashboardException de) {
            de.logException();
            throw new APMAPIException(String.valueOf(de.getErrorCode()), de.getErrorCode().getI18nErrorMessage());
        } catch (Exception e) {
            e.printStackTrace();
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }

        return dashboardID;
    }

    /**
     * The id carried in the DTO selects the dashboard to update. Failures map the same way as in
     * createApplicationDashboard, but a DashboardException is printed instead of passed to
     * logException.
     */
    public static void updateApplicationDashboard(AppDashboardDTO appDashboardRequestDTODTO, APMUser user) throws APMAPIException {
        try{
            ApplicationDashboardModelDTO appDashboardModel = getApplicationDashboardModelDTO(appDashboardRequestDTODTO, user);
            AppDashboardService.updateAppDashboard(appDashboardModel);
        } catch (DashboardException e) {
            e.printStackTrace();
            throw new APMAPIException(String.valueOf(e.getErrorCode()), e.getErrorCode().getI18nErrorMessage());
        }catch (Exception e) {
            e.printStackTrace();
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Passes the caller's user id along with the dashboard id. Neither failure path logs anything
     * before it converts the exception.
     */
    public static ApplicationDashboardModelDTO getApplicationDashboard(int dashboardID, APMUser user) throws APMAPIException {
        try {
            return AppDashboardService.getAppDashboard(dashboardID, user.getUserID());
        } catch (DashboardException de) {
            throw new APMAPIException(String.valueOf(de.getErrorCode()), de.getErrorCode().getI18nErrorMessage());
        } catch (Exception e){
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * The empty model created first is replaced by whatever the service returns, so the caller
     * never receives it unless the service itself returns such a value.
     */
    public static ApplicationDashboardModelDTO getApplicationDashboardInfo(int dashboardID) throws APMAPIException {
        ApplicationDashboardModelDTO dashboardModel = new ApplicationDashboardModelDTO();
        try {
            dashboardModel = AppDashboardService.getApplicationDashboardInfo(dashboardID);
        } catch (DashboardException de) {
            throw new APMAPIException(String.valueOf(de.getErrorCode()), de.getErrorCode().getI18nErrorMessage());
        } catch (Exception e){
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }
        return dashboardModel;
    }

    /**
     * Copies the request fields into the server-side model. The user id comes from the
     * authenticated user, never from the request body.
     */
    private static ApplicationDashboardModelDTO getApplicationDashboardModelDTO(AppDashboardDTO appDashboardRequestDTODTO, APMUser user) {
        ApplicationDashboardModelDTO appDashboardModel = new ApplicationDashboardModelDTO();
        appDashboardModel.setId(appDashboardRequestDTODTO.getId());
        appDashboardModel.setName(appDashboardRequestDTODTO.getName());
        appDashboardModel.setDescription(appDashboardRequestDTODTO.getDescription());
        appDashboardModel.setSelectedWidgets(appDashboardRequestDTODTO.getAssociatedWidgets());
        appDashboardModel.setAppID(appDashboardRequestDTODTO.getAppID());
        appDashboardModel.setRumID(appDashboardRequestDTODTO.getRumID());
        appDashboardModel.setSelectedUserGroups(appDashboardRequestDTODTO.getAssociatedUserGroups());
        // The boolean is stored as an int flag: all users associated gives 1, otherwise 0.
        appDashboardModel.setUserSelectionType(appDashboardRequestDTODTO.isAllUsersAssociated() ? 1 : 0);
        appDashboardModel.setSelectedUsers(appDashboardRequestDTODTO.getAssociatedUsers());
        appDashboardModel.setUserID(user.getUserID());
        return appDashboardModel;
    }

    /**
     * Returns a fresh map with the single key "regionScope", taken from Constants at call time.
     */
    public static Map<String, Object> getMeta() {
        Map<String, Object> regionScopeMap = new HashMap<>();
        regionScopeMap.put("regionScope", Constants.getWorldMapScope());
        return regionScopeMap;
    }

    /**
     * Any failure, a DashboardException included, becomes a 500, and only the exception message is
     * logged at debug level.
     */
    public static Map<String, List<Map<String, Object>>> listDashboards(APMUser user, boolean isInteredRequired) throws APMAPIException {
        try {
            return DashboardService.listDashboards(user, isInteredRequired);
        } catch (Exception e) {
            AMLog.debug("DashboardApiService :: listDashboards() :: Error: " + e.getMessage());
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * This is the only method that maps a DashboardException to 404 Not Found, keeping its error
     * code and i18n message.
     */
    public static DashboardDetailsResponseDTO getDashboardForSync(int dashboardID) throws APMAPIException {
        try {
            return DashboardDAO.getApplogDashboardForSync(dashboardID);
        } catch (DashboardException e) {
            throw new APMAPIException(Response.Status.NOT_FOUND, String.valueOf(e.getErrorCode()), e.getErrorCode().getI18nErrorMessage());
        } catch (Exception e) {
            AMLog.debug("DashboardAPIService :: getDashboardForSync() :: Failed for dashboard " + dashboardID, e);
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * The builder fills the context from the request first, and then the path id and the caller's
     * user id overwrite whatever it set.
     */
    public static Object getDashboard(APMUser user, int dashboardID, Long serverId, String type, DashboardRequestDTO dashboardRequestDTO) throws APMAPIException {
        try {
            DashboardContext context = DashboardContextBuilderFactory.getInstance().build(dashboardRequestDTO, user);
            context.setId(dashboardID);
            context.setUserID(user.getUserID());
            // A null, zero or negative serverId leaves the builder's value untouched. For example,
            // 0 is ignored, while 7 is set.
            if (serverId != null && serverId > 0) {
                context.setServerId(serverId);
            }
            // A type is applied only when one is supplied, so null keeps the builder's type.
            if (type != null) {
                context.setType(type);
            }
            return DashboardService.getDashboard(context);
        } catch (DashboardException de) {
            AMLog.debug("DashboardApiService :: getDashboard() :: DashboardException: " + de.getMessage());
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        } catch (Exception e) {
            AMLog.debug("DashboardApiService :: getDashboard() :: Error: " + e.getMessage());
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Builds the context the same way as getDashboard but applies no server or type overrides.
     */
    public static Object getDashboardConfig(APMUser user, int dashboardID, DashboardRequestDTO dashboardRequestDTO) throws APMAPIException {
        try {
            DashboardContext context = DashboardContextBuilderFactory.getInstance().build(dashboardRequestDTO, user);
            context.setId(dashboardID);
            context.setUserID(user.getUserID());
            return DashboardService.getDashboardConfig(context);
        } catch (DashboardException de) {
            AMLog.debug("DashboardApiService :: getDashboardConfig() :: DashboardException: " + de.getMessage());
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        } catch (Exception e) {
            AMLog.debug("DashboardApiService :: getDashboardConfig() :: Error: " + e.getMessage());
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }
    }

    public static void updateDashboardLayout(int dashboardID, DashboardLayoutRequestDTO dashboardLayoutRequestDTO,
                                             APMUser user, HttpServletRequest httpRequest) throws APMAPIException {
        try {
            // A null DTO, a null position list or an empty position list is rejected up front, so
            // the catch below maps it to 400. An IllegalArgumentException thrown later by the
            // service also lands there as a 400.
            if (dashboardLayoutRequestDTO == null
                    || dashboardLayoutRequestDTO.getWidgetPositions() == null
                    || dashboardLayoutRequestDTO.getWidgetPositions().isEmpty()) {
                throw new IllegalArgumentException("Widget positions are required");
            }
            // The context is made directly rather than through the builder factory, so only the
            // positions, the id and the user id are set on it.
            DashboardContext context = new DashboardContext();
            context.setWidgetPositions(dashboardLayoutRequestDTO.getWidgetPositions());
            context.setId(dashboardID);
            context.setUserID(user.getUserID());
            DashboardService.updateDashboardLayout(context);
            ClientAuditUtil cliAudit = new ClientAuditUtil();
            cliAudit.setDetailsForAuditInThreadLocal(httpRequest);
            // Runs only after the layout update has returned, so a rejected or failed update
            // writes no audit entry.
            new AuditUtil().addChangestoAudit(303, user.getUserID(), "am.audit.mypage.save.dashboard.layout", new String[]{String.valueOf(dashboardID)}, System.currentTimeMillis());
        } catch (IllegalArgumentException e) {
            AMLog.debug("DashboardAPIService :: updateDashboardLayout() :: Invalid layout for dashboard " + dashboardID, e);
            throw new APMAPIException(Response.Status.BAD_REQUEST, APMAPIErrorCodesImpl.INVALID_REQUEST_PARAMS);
        } catch (Exception e) {
            AMLog.debug("DashboardApiService :: updateDashboardLayout() :: Error: " + e.getMessage());
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Uses two try blocks so that request problems in context building can be told apart from
     * service failures. An IllegalArgumentException is a 400 only while building the context. In
     * the second block the same exception becomes a 500.
     */
    public static List<Map<String, Object>> getWidgetCatalog(int dashboardID, APMUser user, DashboardRequestDTO dashboardRequestDTO) throws APMAPIException {
        DashboardContext context;
        try {
            context = DashboardContextBuilderFactory.getInstance().build(dashboardRequestDTO, user);
            context.setId(dashboardID);
            context.setUserID(user.getUserID());
        } catch (IllegalArgumentException e) {
            AMLog.debug("DashboardAPIService :: getWidgetCatalog() :: Invalid request for dashboard " + dashboardID, e);
            throw new APMAPIException(Response.Status.BAD_REQUEST, APMAPIErrorCodesImpl.INVALID_REQUEST_PARAMS);
        } catch (Exception e) {
            AMLog.debug("DashboardAPIService :: getWidgetCatalog() :: Context creation failed for dashboard " + dashboardID, e);
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }
        try {
            return DashboardService.getWidgetCatalog(context);
        } catch (APMAPIException e) {
            throw e;
        } catch (Exception e) {
            AMLog.debug("DashboardAPIService :: getWidgetCatalog() :: Failed for dashboard " + dashboardID, e);
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }
    }


    public static void deleteDashboard(int dashboardID, APMUser apmUser, DashboardRequestDTO dashboardRequestDTO, HttpServletRequest request) throws APMAPIException {
        try {
            DashboardContext context = DashboardContextBuilderFactory.getInstance().build(dashboardRequestDTO, apmUser);
            context.setId(dashboardID);
            context.setUserID(apmUser.getUserID());
            // A return of 0 is treated as a failed delete, and no audit entry is written.
            int deletedDashboardId = DashboardService.deleteDashboard(context);
            if(deletedDashboardId == 0) {
                throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
            }
            ClientAuditUtil clientAudit = new ClientAuditUtil();
            clientAudit.setDetailsForAuditInThreadLocal(request);
            new AuditUtil().addChangestoAudit(295, apmUser.getUserID(), "am.audit.mypage.delete", new String[]{String.valueOf(dashboardID)}, System.currentTimeMillis());
        } catch (APMAPIException e) {
            throw e;
        } catch (DashboardException e) {
            // A DashboardException is logged through its own logException and forwarded with its
            // error code and i18n message, as in createDashboard.
            e.logException();
            throw new APMAPIException(String.valueOf(e.getErrorCode()), e.getErrorCode().getI18nErrorMessage());
        } catch (Exception e) {
            AMLog.debug("DashboardAPIService :: deleteDashboard() :: Error: " + e.getMessage());
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }
    }

}
