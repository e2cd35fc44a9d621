/*
 * Serves the AppLog REST operations: log types, log profiles and their targets, raw and trend
 * searches, index settings, agent request reports, and saved and recent searches. Most public
 * methods call a handler or DB helper, wrap the result in an APMAPIResponseDTO, and turn failures
 * into APMAPIException, keeping a wrapper exception's own code where one is given. On an admin
 * server, several reads are forwarded to a managed server, addressed as serverId times
 * EnterpriseUtil.RANGE, and the JSON data array of the reply is unwrapped. Writes validate before
 * they change anything, deletes check dependencies for the whole batch first, and audit entries
 * are written only after the change succeeds. The class holds no state besides its path constants.
 */
package com.me.apm.common.api.v3.service;

import com.adventnet.appmanager.applog.datacollection.ApplogQueryUtil;
import com.adventnet.appmanager.applog.persistence.ApplogDBUtil;
import com.adventnet.appmanager.applog.persistence.RecentSearchDBUtil;
import com.adventnet.appmanager.applog.persistence.SavedSearchDBUtil;
import com.adventnet.appmanager.applog.util.ApplogTryNow;
import com.adventnet.appmanager.applog.util.ApplogUsage;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.TryNowDemoManager;
import com.adventnet.appmanager.server.reporting.GenerateExcel;
import com.adventnet.appmanager.server.reporting.GeneratePDF;
import com.adventnet.appmanager.serveragent.util.ServerAgentUtil;
import com.adventnet.appmanager.util.AMLuceneIndexUtil;
import com.adventnet.appmanager.util.AMLuceneSearchUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.apm.common.api.constants.TimePeriod;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.response.ApplogErrorCodesImpl;
import com.me.apm.common.api.utils.APIDateTimeUtil;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.common.api.v3.model.AMAppLogRequestData;
import com.me.apm.common.api.v3.model.LogProfileDTO;
import com.me.apm.common.api.v3.model.LogTypeDTO;
import com.me.apm.common.api.v3.model.SavedSearchDTO;
import com.me.apm.dashboard.server.dao.ApplogWidgetDAO;
import com.me.apm.dashboard.server.dao.DashboardDAO;
import com.me.apm.dashboard.server.service.ApplogDashboardProvisioningService;
import com.me.apm.discovery.api.v3.response.DiscoveryErrorCodesImpl;
import com.me.apm.server.audit.AuditUtil;
import com.me.apm.usermanagement.model.APMUser;
import com.talrazo.applog.wrapper.exceptions.Site24x7WrapperException;
import com.talrazo.applog.wrapper.handler.LogProfileHandler;
import com.talrazo.applog.wrapper.handler.LogTypeHandler;

import java.io.ByteArrayOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApmApplogService {

    /**
     * Path of the saved-search endpoint on a managed server. getSavedSearch appends "/" and the ID
     * to it, and getAllSavedSearches uses it unchanged when an admin server forwards the call.
     */
    private static final String SAVED_SEARCHES_API = "/api/v3/settings/applog/saved-searches";

    /**
     * Path forwarded to a managed server by getRecentSearches when it runs on an admin server and
     * a server ID is given.
     */
    private static final String RECENT_SEARCHES_API = "/api/v3/settings/applog/recent-searches";
	
	/**
	 * Path forwarded by getLogProfileListForResource, with resourceId as its only parameter, when
	 * an admin server asks the managed server that owns the resource.
	 */
	private static final String LOG_PROFILES_API = "/api/v3/settings/applog/log-profiles";
		 
	public ApmApplogService() {
    }

    /**
     * Creates a log type through the handler once no other type is found using the display name;
     * ID 0 is passed because there is no existing type to exclude. The handler's Properties become
     * the response data. A wrapper error keeps its own error code. Any other failure becomes
     * INTERNAL_DAO_ERROR, and a duplicate name is reported under that same code with its own
     * message.
     */
    public APMAPIResponseDTO createLogType(LogTypeDTO logTypeDTO) throws APMAPIException {
        HashMap<String, Object> input = (HashMap<String, Object>) logTypeDTO.toMap();
        if (!ServerAgentUtil.checkLogtypeDisplayNameExists(0L, input.get("display_name").toString())) {
            Properties prop;
            try {
                prop = LogTypeHandler.createLogType(input);
                // The audit arguments are logtype, display name, searchable days and upload limit.
                // When max_upload_limit is absent, the AppLog maximum usage in GB is recorded
                // instead, so the entry still carries a limit value.
                new AuditUtil().addChangestoAudit(337, 0L, "am.webclient.applog.audit.logtype.create", new String[]{input.get("logtype").toString(), input.get("display_name").toString(), input.get("searchable_days").toString(), (input.get("max_upload_limit") != null) ? input.get("max_upload_limit").toString() : String.valueOf(ApplogUsage.getApplogsMaxUsageInGB())}, System.currentTimeMillis());

            }
            catch (Site24x7WrapperException s24) {
                String errorMsg = s24.getMessage();
                if (errorMsg == null || errorMsg.isEmpty()) {
                    // A null or empty wrapper message is replaced by the localized text whose key
                    // is the numeric error code written as a string.
                    errorMsg = FormatUtil.getString(String.valueOf(s24.getErrorCode()));
                }
                throw new APMAPIException(String.valueOf(s24.getErrorCode()), errorMsg);
            } catch (Exception e) {
                AMLog.logApplogAgentErr("Failed to create log type", e);
                throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Failed to create log type");
            }

            APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
            responseDTO.setData(prop);

            return responseDTO;
        }
        // Reached only when the display name is already taken. It uses INTERNAL_DAO_ERROR rather
        // than a conflict status.
        throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Log Type Display Name already exists");
    }
    /**
     * Updates the log type with the given ID. The ID is set on the DTO before toMap, so the map
     * carries logtype_id, which the audit entry reads back. The display-name check passes the same
     * ID, so the type may keep its own name, but a name used by another type is rejected.
     */
    public APMAPIResponseDTO updateLogType(String logTypeId, LogTypeDTO logTypeDTO, HttpServletRequest httpRequest) throws APMAPIException {
        logTypeDTO.setLogTypeId(logTypeId);
        HashMap<String, Object> input = (HashMap<String, Object>) logTypeDTO.toMap();
        Properties prop = null;
        if (!ServerAgentUtil.checkLogtypeDisplayNameExists(Long.parseLong(logTypeId), input.get("display_name").toString())) {
            try {
                prop = LogTypeHandler.updateLogType(Long.parseLong(logTypeId), input);
                new AuditUtil().addChangestoAudit(337, Long.parseLong(input.get("logtype_id").toString()), "am.webclient.applog.audit.logtype.update", new String[]{input.get("logtype").toString(), input.get("display_name").toString(), input.get("searchable_days").toString(), (input.get("max_upload_limit") != null) ? input.get("max_upload_limit").toString() : String.valueOf(ApplogUsage.getApplogsMaxUsageInGB())}, System.currentTimeMillis());

            }
            catch (Site24x7WrapperException s24) {
                String errorMsg = s24.getMessage();
                if (errorMsg == null || errorMsg.isEmpty()) {
                    errorMsg = FormatUtil.getString(String.valueOf(s24.getErrorCode()));
                }
                throw new APMAPIException(String.valueOf(s24.getErrorCode()), errorMsg);
            } catch (Exception e) {
                AMLog.logApplogAgentErr("Failed to update log type", e);
                throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Failed to update log type");
            }
        } else {
            AMLog.logApplogAgentErr("Log Type Display Name already exists", null);
            throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Log Type Display Name already exists");
        }

        // A handler that returns null without throwing is treated as a failed update rather than
        // answered with empty data.
        if (prop == null) {
            AMLog.logApplogAgentErr("Failed to update log type", null);
            throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Failed to update log type");
        }

        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setData(prop);

        return responseDTO;
    }
    /**
     * Fetches one log type by numeric ID. Wrapper errors pass their code and message through
     * unchanged. Any other failure, including a non-numeric ID, becomes INTERNAL_DAO_ERROR.
     */
    public APMAPIResponseDTO getLogType(String logTypeId, HttpServletRequest httpRequest) throws APMAPIException {
        Properties prop = null;
        try {
            prop = LogTypeHandler.getLogType(Long.parseLong(logTypeId));
        } catch (Site24x7WrapperException e) {
            throw new APMAPIException(String.valueOf(e.getErrorCode()), e.getMessage());
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Failed to retrieve log type", e);
            throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Failed to retrieve log type");
        }

        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setData(prop);

        return responseDTO;
    }
    /**
     * Returns the configured log types. Each type gets a dashboard_id from
     * enrichLogTypesWithDashboardId once the handler call has succeeded.
     */
    public APMAPIResponseDTO getLogTypeList(HttpServletRequest httpRequest) throws APMAPIException {
        List<Map> prop = null;
        try {
            prop = LogTypeHandler.getLogTypesList();
        } catch (Site24x7WrapperException e) {
            throw new APMAPIException(String.valueOf(e.getErrorCode()), e.getMessage());
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Failed to retrieve log type list", e);
            throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Failed to retrieve log type list");
        }

        // Dashboard lookup runs outside the try. enrichLogTypesWithDashboardId catches its own
        // lookup failures, so a type with no dashboard cannot fail the list.
        enrichLogTypesWithDashboardId(prop);

        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setData(prop);

        return responseDTO;
    }
    /**
     * Returns the built-in log types, minus any whose logtype name is in the unsupported set. The
     * iterator's remove drops entries while the list is being walked without a
     * ConcurrentModificationException. No dashboard_id is added here, unlike the two other list
     * methods.
     */
    public APMAPIResponseDTO getDefaultLogTypeList(HttpServletRequest httpRequest) throws APMAPIException {
        List<Properties> prop = null;
        try {
            prop = LogTypeHandler.getDefaultLogTypeList();
            Iterator<Properties> iterator = prop.iterator();
            while (iterator.hasNext()) {
                Properties p = iterator.next();
                String logtype = p.getProperty("logtype").toString();
                if (Constants.APM_UNSUPPORTED_LOG_TYPES.contains(logtype)) {
                    iterator.remove();
                }
            }
        } catch (Site24x7WrapperException e) {
            throw new APMAPIException(String.valueOf(e.getErrorCode()), e.getMessage());
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Failed to retrieve default log type list", e);
            throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Failed to retrieve default log type list");
        }

        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setData(prop);

        return responseDTO;
    }

    /**
     * Returns configured and default log types together. An entry is dropped only when its name is
     * in the unsupported set and its logtype_id is -1, so an entry with the same name but any
     * other ID stays in the list. The remaining entries then receive dashboard_id values.
     */
    public APMAPIResponseDTO getAllLogTypeListWithDefault() throws APMAPIException {
        List<Map> prop = null;
        try {
            prop = LogTypeHandler.getAllLogTypesList();
            Iterator<Map> iterator = prop.iterator();
            while (iterator.hasNext()) {
                Map map = iterator.next();
                String logtype = map.get("logtype").toString();
                // logtype_id is read through toString, so the map may hold it either as a number
                // or as a numeric string.
                long typeId = Long.parseLong(map.get("logtype_id").toString());
                if (Constants.APM_UNSUPPORTED_LOG_TYPES.contains(logtype) && typeId == -1) {
                    iterator.remove();
                }
            }
        } catch (Site24x7WrapperException e) {
            throw new APMAPIException(String.valueOf(e.getErrorCode()), e.getMessage());
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Failed to retrieve all log type list with defaults", e);
            throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Failed to retrieve all log type list with defaults");
        }

        enrichLogTypesWithDashboardId(prop);

        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setData(prop);
        return responseDTO;
    }

    /**
     * Ensures every log type map has a dashboard_id key: the ID of the AppLog dashboard
     * named after the logtype (or display_name), or null when none is found.
     */
    @SuppressWarnings("unchecked")
	private void enrichLogTypesWithDashboardId(List<Map> logTypes) {
        if (logTypes == null || logTypes.isEmpty()) {
            return;
        }
        for (Map logType : logTypes) {
            if (logType == null) {
                continue;
            }
            // A map with logtype "myapp" is looked up as the AppLog-type dashboard named "myapp
            // Dashboard". When logtype is blank, display_name is used instead.
            String dashboardLookupName = resolveDashboardLookupName(logType);
            Integer dashboardId = null;
            if (dashboardLookupName != null && !dashboardLookupName.isEmpty()) {
                try {
                    dashboardId = com.me.apm.dashboard.server.dao.DashboardDAO.findDashboardByName(getApplogDashboardName(dashboardLookupName), com.me.apm.dashboard.server.dao.DashboardDAO.APPLOG_DASHBOARD_TYPE);
                } catch (Exception e) {
                    // A failed lookup is logged and leaves the ID null, so one bad entry does not
                    // fail the whole list response.
                    AMLog.logApplogAgentErr("ApmApplogService::enrichLogTypesWithDashboardId::Failed to resolve dashboard for logtype=" + dashboardLookupName, e);
                }
            }
            // The key is written for every non-null map, even when no name or dashboard is found,
            // so dashboard_id is always present on such entries. Any earlier value is replaced.
            logType.put("dashboard_id", dashboardId);
        }
    }

    /**
     * Picks the name to look up: the trimmed logtype if it is non-blank, else the trimmed
     * display_name, else null. Whitespace-only values count as missing, so logtype "  " with
     * display_name "My App " gives "My App".
     */
    private String resolveDashboardLookupName(Map logType) {
        Object logTypeName = logType.get("logtype");
        if (logTypeName != null && !String.valueOf(logTypeName).trim().isEmpty()) {
            return String.valueOf(logTypeName).trim();
        }

        Object displayName = logType.get("display_name");
        if (displayName != null && !String.valueOf(displayName).trim().isEmpty()) {
            return String.valueOf(displayName).trim();
        }

        return null;
    }

    /**
     * The lookup matches only dashboards with exactly this name. For example, "myapp" becomes
     * "myapp Dashboard".
     */
    private String getApplogDashboardName(String logTypeName) {
        return logTypeName + " Dashboard";
    }

    /**
     * Deletes the listed log types in two passes. The first pass captures each type's cleanup
     * snapshot and gathers widget and monitor dependencies for every ID, so a conflict on any one
     * type rejects the whole request before anything is deleted. The second pass deletes each type
     * through the handler and then cleans up its dashboard from the stored snapshot. An
     * APMAPIException thrown inside the try is rethrown as is, so the conflict keeps its 409
     * status.
     */
    public APMAPIResponseDTO deleteLogType(List<String> logTypeList, HttpServletRequest httpRequest) throws APMAPIException {
        List<String> deletedLogTypeNames = new ArrayList<>();
        try {
            if (logTypeList == null || logTypeList.isEmpty()) {
                throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Log Type ID cannot be null or empty");
            }

            // Names are read before anything is deleted and feed the conflict labels, log lines
            // and the audit entry. The map is keyed by the ID strings as given.
            Map<String, String> logTypeNames = ApplogDBUtil.getLogTypeNames(logTypeList);
            // A LinkedHashMap keeps request order, so the second pass deletes in the order the IDs
            // were given.
            Map<Long, ApplogDashboardProvisioningService.CleanupSnapshot> snapshots = new LinkedHashMap<>();
            List<String> widgetDependencies = new ArrayList<>();
            List<String> monitorDependencies = new ArrayList<>();
            for (String logTypeId : logTypeList) {
                long id = Long.parseLong(logTypeId);
                ApplogDashboardProvisioningService.CleanupSnapshot snapshot = ApplogDashboardProvisioningService.captureCleanupTargets(id);
                snapshots.put(id, snapshot);
                // Each dependency line reads like "myapp [logTypeId=12]: widgetA, widgetB". A name
                // missing from the map shows as "null".
                String label = logTypeNames.get(logTypeId) + " [logTypeId=" + id + "]";
                if (!snapshot.getWidgetDependencies().isEmpty()) {
                    widgetDependencies.add(label + ": " + String.join(", ", snapshot.getWidgetDependencies()));
                }
                // Monitors are found through the saved-search IDs the snapshot holds for this
                // type. The LinkedHashSet merges them, so a monitor that uses two of those
                // searches appears once.
                Map<Long, Set<String>> monitorUsage = getSavedSearchMonitorUsage(snapshot.getSavedSearchIds());
                if (!monitorUsage.isEmpty()) {
                    Set<String> monitors = new LinkedHashSet<>();
                    for (Set<String> references : monitorUsage.values()) {
                        monitors.addAll(references);
                    }
                    monitorDependencies.add(label + ": " + String.join(", ", monitors));
                }
            }
            if (!widgetDependencies.isEmpty() || !monitorDependencies.isEmpty()) {
                // Widgets only gives LOGTYPE_USED_BY_WIDGETS, monitors only gives
                // LOGTYPE_USED_BY_MONITORS, and both gives the combined code. The details carry
                // one "; "-joined string per dependency kind, widgets first when both exist. For
                // example, two blocked types give "a [logTypeId=1]: w1; b [logTypeId=2]: w2".
                ApplogErrorCodesImpl error = widgetDependencies.isEmpty() ? ApplogErrorCodesImpl.LOGTYPE_USED_BY_MONITORS : monitorDependencies.isEmpty() ? ApplogErrorCodesImpl.LOGTYPE_USED_BY_WIDGETS : ApplogErrorCodesImpl.LOGTYPE_USED_BY_WIDGETS_AND_MONITORS;
                Object[] details = widgetDependencies.isEmpty() ? new Object[] { String.join("; ", monitorDependencies) } : monitorDependencies.isEmpty() ? new Object[] { String.join("; ", widgetDependencies) } : new Object[] { String.join("; ", widgetDependencies), String.join("; ", monitorDependencies) };
                throw new APMAPIException(javax.ws.rs.core.Response.Status.CONFLICT, error.getErrorCode(), error.getI18nErrorMessage(), details);
            }

            for (Map.Entry<Long, ApplogDashboardProvisioningService.CleanupSnapshot> entry : snapshots.entrySet()) {
                long id = entry.getKey();
                // The handler delete runs before the dashboard cleanup for the same ID. The
                // cleanup uses the snapshot captured before any deletion began.
                LogTypeHandler.deleteLogType(id);
                ApplogDashboardProvisioningService.cleanupDashboardForLogTypeId(id, entry.getValue());
                AMLog.logApplogAgent("Log Type deleted successfully with ID: " + id + " LogTypeName :  " + logTypeNames.get(String.valueOf(id)));
                deletedLogTypeNames.add(logTypeNames.get(String.valueOf(id)));
            }

        } catch (APMAPIException e) {
            throw e;
        } catch (Site24x7WrapperException s24) {
            String errorMsg = s24.getMessage();
            if (errorMsg == null || errorMsg.isEmpty()) {
                errorMsg = FormatUtil.getString(String.valueOf(s24.getErrorCode()));
            }
            throw new APMAPIException(String.valueOf(s24.getErrorCode()), errorMsg);
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Failed to delete log type", e);
            throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Failed to delete log type");
        }

        // One audit entry lists every deleted name. It is written only after the whole loop has
        // finished without an exception.
        if (!deletedLogTypeNames.isEmpty()) {
            new AuditUtil().addChangestoAudit(337, 0L, "am.webclient.applog.audit.logtype.delete", deletedLogTypeNames.toArray(new String[0]), System.currentTimeMillis());
        }

        // Success returns a response DTO with no data set.
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        return responseDTO;
    }

    /**
     * Creates a log profile. The target is validated first, and a scope is resolved to monitor
     * IDs, before the display-name check, so an invalid target is reported even when the name is
     * also taken. After the handler creates the profile, a scope is stored separately, and the
     * profile is removed again if that store fails. The default AppLog dashboard for the profile's
     * logtype is provisioned only after the create and the audit succeed.
     */
    public APMAPIResponseDTO createLogProfile(LogProfileDTO logProfileDTO, HttpServletRequest httpRequest) throws APMAPIException {
        HashMap<String, Object> input = (HashMap<String, Object>) logProfileDTO.toMap();

        // Validate the target and resolve a target scope to monitor IDs before creating the profile.
        // null = explicit monitor/group targeting.
        String targetScope = validateAndResolveTarget(input);

        Properties prop = null;
        // ID 0 means no existing profile is excluded from the name check.
        if (!ServerAgentUtil.checkApplogProfileDisplayNameExists(0L, input.get("display_name").toString())) {
            Long profileId = null;
            try {
                prop = LogProfileHandler.createLogProfile(input);
                // The new ID is read as a Long from the handler's result. It is passed to the
                // scope store and, on failure, to the rollback.
                profileId = (Long) prop.get("profile_id");

                // Persist target_scope; if this fails, roll the profile back (no orphan).
                if (targetScope != null) {
                    persistTargetScopeOrRollback(profileId, targetScope);
                }

                // The audit records the scope name, else the monitor list, else the group list,
                // and "-" when the timezone is absent.
                String targetDescription = describeTarget(input, targetScope);
                new AuditUtil().addChangestoAudit(336, 0L,
                        "am.webclient.applog.audit.logprofile.create",
                        new String[]{input.get("logtype").toString(), input.get("display_name").toString(),
                            targetDescription, input.get("timezone")!=null?input.get("timezone").toString():"-"},
                        System.currentTimeMillis());
            } catch (APMAPIException e) {
                // The rollback's APMAPIException is rethrown untouched, so its 500 status and
                // LOG_PROFILE_CREATE_FAILED code are not replaced by the generic handlers below.
                throw e;
            } catch (Site24x7WrapperException s24) {
                String errorMsg = s24.getMessage();
                if (errorMsg == null || errorMsg.isEmpty()) {
                    errorMsg = FormatUtil.getString(String.valueOf(s24.getErrorCode()));
                }
                throw new APMAPIException(String.valueOf(s24.getErrorCode()), errorMsg);
            } catch (Exception e) {
                AMLog.logApplogAgentErr("Failed to create log profile", e);
                throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Failed to create log profile");
            }

            APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
            // Provisioning runs outside the try, after the audit entry has been written.
            ApplogDashboardProvisioningService.provisionDefaultDashboard(logProfileDTO.getLogtype());

            responseDTO.setData(prop);
            return responseDTO;
        }
        throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Log Profile Display Name already exists");
    }

    /**
     * Validates the target selection (target_scope XOR monitor/group lists). A target_scope
     * (ALL, WINDOWS or LINUX) is resolved to a monitor list in the input and returned;
     * explicit monitor/group targeting returns null.
     */
    private String validateAndResolveTarget(Map<String, Object> input) throws APMAPIException {
        // The casts expect monitors and monitor_groups to be lists. A missing key reads as null
        // and counts as empty.
        String targetScope = (String) input.get("target_scope");
        boolean hasMonitors = isNonEmpty((List<?>) input.get("monitors"));
        boolean hasGroups = isNonEmpty((List<?>) input.get("monitor_groups"));

        if (targetScope != null) {
            // A scope together with any explicit monitor or group list is rejected, even when only
            // groups are given.
            if (hasMonitors || hasGroups) {
                throw new APMAPIException(javax.ws.rs.core.Response.Status.BAD_REQUEST, ApplogErrorCodesImpl.LOG_PROFILE_TARGET_CONFLICT);
            }
            // Only the exact upper-case values ALL, WINDOWS and LINUX pass; "linux" is rejected as
            // invalid.
            if (!"ALL".equals(targetScope) && !"WINDOWS".equals(targetScope) && !"LINUX".equals(targetScope)) {
                throw new APMAPIException(javax.ws.rs.core.Response.Status.BAD_REQUEST, ApplogErrorCodesImpl.LOG_PROFILE_INVALID_TARGET_SCOPE);
            }
            try {
                // The resolved monitors overwrite the input's monitors entry, and the handler
                // later receives them as if the caller had listed them.
                input.put("monitors", ApplogDBUtil.resolveMonitorsForScope(targetScope));
            } catch (Exception e) {
                AMLog.logApplogAgentErr("Failed to resolve monitors for target_scope " + targetScope, e);
                throw new APMAPIException(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR, ApplogErrorCodesImpl.LOG_PROFILE_TARGET_RESOLVE_FAILED);
            }
            // Groups are cleared, so the handler sees only the resolved monitors.
            input.put("monitor_groups", null);
            return targetScope;
        }

        // Explicit target: at least one of monitors/monitor_groups must be given.
        if (!hasMonitors && !hasGroups) {
            throw new APMAPIException(javax.ws.rs.core.Response.Status.BAD_REQUEST, ApplogErrorCodesImpl.LOG_PROFILE_TARGET_REQUIRED);
        }
        return null;
    }

    /**
     * Null and empty lists are both treated as absent.
     */
    private static boolean isNonEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    /** Human-readable target description for the audit event. */
    private static String describeTarget(Map<String, Object> input, String targetScope) {
        if (targetScope != null) {
            return targetScope;
        }
        if (isNonEmpty((List<?>) input.get("monitors"))) {
            // Lists are described by their toString form, for example "[101, 102]".
            return input.get("monitors").toString();
        }
        if (isNonEmpty((List<?>) input.get("monitor_groups"))) {
            return input.get("monitor_groups").toString();
        }
        return "-";
    }

    /**
     * Stores the scope for a newly created profile. Any count other than exactly one updated row,
     * such as 0, counts as failure, as does an exception. On failure the profile is deleted again.
     * A failing rollback is only logged, and the caller still gets LOG_PROFILE_CREATE_FAILED with
     * status 500.
     */
    private void persistTargetScopeOrRollback(Long profileId, String targetScope) throws APMAPIException {
        try {
            int rows = ApplogDBUtil.updateProfileTargetScope(profileId, targetScope);
            if (rows != 1) {
                throw new Exception("updateProfileTargetScope affected " + rows + " rows for profile " + profileId);
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Failed to persist target_scope for log profile " + profileId + "; rolling back", e);
            try {
                LogProfileHandler.deleteLogProfile(profileId);
            } catch (Exception cleanupEx) {
                AMLog.logApplogAgentErr("Failed to roll back log profile " + profileId + " after target_scope persist failure", cleanupEx);
            }
            throw new APMAPIException(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR, ApplogErrorCodesImpl.LOG_PROFILE_CREATE_FAILED);
        }
    }

    /**
     * Updates a profile under the same target rules as creation. The ID is set on the DTO, so
     * log_profile_id is in the map for the audit. Unlike creation, the scope is written on every
     * update, null included, and its row count is not checked here.
     */
    public APMAPIResponseDTO updateLogProfile(String logProfileId, LogProfileDTO logProfileDTO, HttpServletRequest httpRequest) throws APMAPIException {
        logProfileDTO.setLogProfileId(logProfileId);
        HashMap<String, Object> input = (HashMap<String, Object>) logProfileDTO.toMap();

        String targetScope = validateAndResolveTarget(input);

        Properties prop = null;
        // The profile's own ID is excluded, so keeping its current name passes the check.
        if (!ServerAgentUtil.checkApplogProfileDisplayNameExists(Long.parseLong(logProfileId), input.get("display_name").toString())) {
            try {
                prop = LogProfileHandler.updateLogProfile(Long.parseLong(logProfileId), input);

                // Keep target_scope in sync (clears it when the target changed to explicit
                // monitors/groups, sets it for ALL/WINDOWS/LINUX).
                try {
                    ApplogDBUtil.updateProfileTargetScope(Long.parseLong(logProfileId), targetScope);
                } catch (Exception scopeEx) {
                    AMLog.logApplogAgentErr("Failed to persist target_scope for log profile " + logProfileId, scopeEx);
                    throw new APMAPIException(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR, ApplogErrorCodesImpl.LOG_PROFILE_UPDATE_FAILED);
                }

                String targetDescription = describeTarget(input, targetScope);
                new AuditUtil().addChangestoAudit(336, Long.parseLong(input.get("log_profile_id").toString()),
                        "am.webclient.applog.audit.logprofile.update",
                        new String[]{input.get("logtype").toString(), input.get("display_name").toString(),
                            targetDescription, input.get("timezone")!=null?input.get("timezone").toString():"-"},
                        System.currentTimeMillis());
            } catch (APMAPIException e) {
                throw e;
            } catch (Site24x7WrapperException s24) {
                String errorMsg = s24.getMessage();
                if (errorMsg == null || errorMsg.isEmpty()) {
                    errorMsg = FormatUtil.getString(String.valueOf(s24.getErrorCode()));
                }
                throw new APMAPIException(String.valueOf(s24.getErrorCode()), errorMsg);
            } catch (Exception e) {
                AMLog.logApplogAgentErr("Failed to update log profile", e);
                throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Failed to update log profile");
            }
        } else {
            AMLog.logApplogAgentErr("Log Profile Display Name already exists", null);
            throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Log Profile Display Name already exists");
        }

        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setData(prop);

        return responseDTO;
    }

    /**
     * Deletes each listed profile in order, then writes one audit entry. Profile names are read
     * first, so each log line can name its profile. The audit argument is the toString of the name
     * collection, for example "[Web logs, Db logs]", passed as a single string.
     */
    public APMAPIResponseDTO deleteLogProfile(List<String> logProfileIdList, HttpServletRequest httpRequest) throws APMAPIException {
        try {
            if (logProfileIdList == null || logProfileIdList.isEmpty()) {
                throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Log Profile ID cannot be null or empty");
            }

            Map<String, String> logProfileNames = ApplogDBUtil.getProfileNames(logProfileIdList);

            for (String logProfileId : logProfileIdList) {
                LogProfileHandler.deleteLogProfile(Long.parseLong(logProfileId));
                AMLog.logApplogAgent("Log Profile deleted successfully with ID: " + logProfileId + " ProfileName :  " + logProfileNames.get(logProfileId));
            }

            new AuditUtil().addChangestoAudit(336, 0L, "am.webclient.applog.audit.logprofile.delete", new String[]{logProfileNames.values().toString()}, System.currentTimeMillis());
        }
        catch (Site24x7WrapperException s24) {
            String errorMsg = s24.getMessage();
            if (errorMsg == null || errorMsg.isEmpty()) {
                errorMsg = FormatUtil.getString(String.valueOf(s24.getErrorCode()));
            }
            throw new APMAPIException(String.valueOf(s24.getErrorCode()), errorMsg);
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Failed to delete log profile", e);
            throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Failed to delete log profile");
        }

        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        // Unlike deleteLogType, success returns a fixed confirmation string as its data.
        responseDTO.setData("Log Profile(s) deleted successfully");

        return responseDTO;
    }

    /**
     * Fetches one profile and adds its stored target_scope if one is saved. A failure in the scope
     * lookup fails the whole request with INTERNAL_DAO_ERROR.
     */
    public APMAPIResponseDTO getLogProfile(String logProfileId) throws APMAPIException {
        Properties prop = null;
        try {
            prop = LogProfileHandler.getLogProfile(Long.parseLong(logProfileId));
            enrichWithTargetScope(prop, Long.parseLong(logProfileId));
        } catch (Site24x7WrapperException e) {
            throw new APMAPIException(String.valueOf(e.getErrorCode()), e.getMessage());
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Failed to retrieve log profile", e);
            throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Failed to retrieve log profile");
        }

        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setData(prop);

        return responseDTO;
    }

    /** Adds the saved target_scope ("ALL" / "WINDOWS" / "LINUX" or null) to a single profile map. */
    private static void enrichWithTargetScope(Properties prop, Long profileId) throws Exception {
        if (prop == null || profileId == null) {
            return;
        }
        // The batched lookup is reused with a one-element list. A missing map entry means no scope
        // is saved, and the key is then left out rather than set to null.
        String scope = ApplogDBUtil.getProfileTargetScopes(Collections.singletonList(profileId)).get(profileId);
        if (scope != null) {
            prop.put("target_scope", scope);
        }
    }

    /** Adds the saved target_scope to each profile map (batched; one query). */
    private static void enrichWithTargetScopes(List<Map> profiles) throws Exception {
        // Collects the IDs first so that all scopes come from one lookup, then writes target_scope
        // only into maps that have a saved scope. Maps without a readable ID are skipped in both
        // passes. An empty scope map ends the method before the second pass.
        if (profiles == null || profiles.isEmpty()) {
            return;
        }
        List<Long> profileIds = new ArrayList<>();
        for (Map profile : profiles) {
            Long id = extractProfileId(profile);
            if (id != null) {
                profileIds.add(id);
            }
        }
        Map<Long, String> scopes = ApplogDBUtil.getProfileTargetScopes(profileIds);
        if (scopes.isEmpty()) {
            return;
        }
        for (Map profile : profiles) {
            Long id = extractProfileId(profile);
            String scope = (id != null) ? scopes.get(id) : null;
            if (scope != null) {
                profile.put("target_scope", scope);
            }
        }
    }

    /**
     * Reads the profile ID from PROFILE_ID or, if that is absent, from profile_id, so maps with
     * either key case work. A Long is returned directly and other values are parsed from their
     * string form: Integer 7 or "7" gives 7L, and "abc" gives null.
     */
    private static Long extractProfileId(Map profile) {
        Object id = profile.get("PROFILE_ID");
        if (id == null) {
            id = profile.get("profile_id");
        }
        if (id instanceof Long) {
            return (Long) id;
        }
        if (id != null) {
            try {
                return Long.parseLong(id.toString());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * A resourceId wins and returns summary rows for that monitor, ignoring profileIds. Otherwise
     * the listed profiles, or all profiles, are returned.
     */
    public APMAPIResponseDTO getLogProfileList(String profileIds, Long resourceId) throws APMAPIException {
        // If resourceId is provided, use resource-based lookup (returns summary DTO)
        if (resourceId != null) {
            return getLogProfileListForResource(resourceId);
        }
        
        // Otherwise look up by profile IDs
        return getLogProfileList(profileIds);
    }

    /**
     * Parses a comma-separated ID list. Each token is trimmed, and bad tokens are logged and
     * skipped. "5, x ,7" fetches profiles 5 and 7, while "x" alone, an empty string or null falls
     * back to the full list.
     */
    public APMAPIResponseDTO getLogProfileList(String profileIds) throws APMAPIException {
        List<Map> prop = null;
        try {
            if (profileIds != null && !profileIds.trim().isEmpty()) {
                // Convert comma-separated IDs to List<Long>
                List<Long> idList = new ArrayList<>();
                for (String id : profileIds.split(",")) {
                    try {
                        idList.add(Long.parseLong(id.trim()));
                    } catch (NumberFormatException e) {
                        AMLog.logApplogAgentErr("Invalid profile ID: " + id, e);
                    }
                }
                if (!idList.isEmpty()) {
                    prop = LogProfileHandler.getLogProfileListForGivenIds(idList);
                } else {
                    prop = LogProfileHandler.getLogProfileList();
                }
            } else {
                prop = LogProfileHandler.getLogProfileList();
            }
            // Scopes are added in one batched lookup, whichever branch produced the list.
            enrichWithTargetScopes(prop);
        } catch (Site24x7WrapperException e) {
            throw new APMAPIException(String.valueOf(e.getErrorCode()), e.getMessage());
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Failed to retrieve log profile list", e);
            throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Failed to retrieve log profile list");
        }

        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setData(prop);

        return responseDTO;
    }

    public APMAPIResponseDTO getLogProfileListForResource(Long resourceId) throws APMAPIException {
        // On the admin server: forward to the managed server owning the resource
        if (EnterpriseUtil.isAdminServer()) {
            try {
                // Integer division maps the resource to the managed server whose ID range holds
                // it. With a RANGE of 1000, resource 2005 would go to server 2, and forwardToProbe
                // multiplies that back by RANGE.
                Long serverId = resourceId / EnterpriseUtil.RANGE;
                HashMap<String, String> params = new HashMap<>();
                params.put("resourceId", String.valueOf(resourceId));
                String html = forwardToProbe(serverId, LOG_PROFILES_API, "GET", params);
                // The managed server answers through the same endpoint, so its data array already
                // holds summary rows and is returned as a list.
                return parseProbeListResponse(html);
            } catch (APMAPIException e) {
                // An APMAPIException from forwardToProbe keeps its own code. Other failures, such
                // as a malformed response body, become LOG_PROFILE_FETCH_FAILED.
                throw e;
            } catch (Exception e) {
                AMLog.logApplogAgentErr("Failed to retrieve log profiles from managed server for resourceId: " + resourceId, e);
                throw new APMAPIException(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR, ApplogErrorCodesImpl.LOG_PROFILE_FETCH_FAILED);
            }
        }

        // Regular server: query local DB directly
        List<Map<String, Object>> profiles;
        Map<Long, String> logTypeCodes;
        try {
            // Profiles for this monitor are read from the local DB with upper-case column keys.
            // The second argument is passed as null.
            profiles = ApplogDBUtil.getProfilesForMonitor(resourceId, null);
            // Scopes are added under the lower-case key target_scope, which the summary rows below
            // copy.
            enrichWithTargetScopes((List) profiles);

            // Resolve logtype names
            List<Long> logTypeIds = new ArrayList<>();
            for (Map<String, Object> profile : profiles) {
                Object logTypeId = profile.get("LOGTYPE_ID");
                // Only IDs held as Long are collected. Rows with IDs of other types get a null
                // logtype in the summary.
                if (logTypeId instanceof Long) {
                    logTypeIds.add((Long) logTypeId);
                }
            }
            logTypeCodes = ApplogDBUtil.getLogTypeCodes(logTypeIds);
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Failed to retrieve log profiles for resourceId: " + resourceId, e);
            throw new APMAPIException(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR, ApplogErrorCodesImpl.LOG_PROFILE_FETCH_FAILED);
        }

        // Build summary DTO
        List<Map<String, Object>> summary = new ArrayList<>();
        // Each summary row renames DB columns to the snake-case keys the API returns. For example,
        // DISPLAYNAME becomes display_name and LOG_TIMEZONE becomes timezone.
        for (Map<String, Object> profile : profiles) {
            Map<String, Object> row = new HashMap<>();
            row.put("profile_id", profile.get("PROFILE_ID"));
            row.put("display_name", profile.get("DISPLAYNAME"));
            // The code map is keyed by Long, so a name is found only when LOGTYPE_ID is a Long,
            // matching the collection step above.
            row.put("logtype", logTypeCodes.get(profile.get("LOGTYPE_ID")));
            row.put("logtype_id", profile.get("LOGTYPE_ID"));
            row.put("source", profile.get("SOURCE"));
            row.put("timezone", profile.get("LOG_TIMEZONE"));
            row.put("target_scope", profile.get("target_scope"));
            // Expose the include-files directive.
            row.put("include_files", profile.get("INCLUDE_FILES"));
            row.put("created_time", profile.get("CREATED_TIME"));
            summary.add(row);
        }

        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setData(summary);
        return responseDTO;
    }

    /**
     * Returns the monitor list from ApplogDBUtil unchanged. Any failure becomes
     * INTERNAL_DAO_ERROR.
     */
    public APMAPIResponseDTO getMonitorList() throws APMAPIException {
        List<Map> prop = null;
        try {
            prop = ApplogDBUtil.getMonitorList();
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Failed to retrieve monitor list", e);
            throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Failed to retrieve monitor list");
        }

        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setData(prop);

        return responseDTO;
    }
    
    /**
     * Passes the pattern request to the handler. If the first returned entry carries error_code
     * 100026, its error_message is replaced with the localized invalid-pattern text. Other codes
     * and later entries are returned unchanged, and a null or empty result is returned as is.
     */
    public APMAPIResponseDTO getLogPattern( Map<String, Object> inputParams) throws APMAPIException {
    	List<Properties> returnValue =null;
    	try {
    		returnValue = LogTypeHandler.getLogPattern(inputParams);
    	}catch (Exception e) {
    		AMLog.logApplogAgentErr("Failed to retrieve log patterns", e);
    		throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Failed to retrieve log patterns");
        }
    	if (returnValue != null && !returnValue.isEmpty()) {
            Properties firstProp = returnValue.get(0);
            if (firstProp.containsKey("error_code")) {
                String errorCode = firstProp.getProperty("error_code");
                if (errorCode != null && errorCode.equals("100026")) {
                    firstProp.put("error_message", FormatUtil.getString("am.webclient.applog.invalid.log.pattern.errormsg"));
                }
            }
        }
    	APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setData(returnValue);
        return responseDTO;
    }

    
    /**
     * Builds a label and value entry for each available Java time zone ID, using the raw offset,
     * so daylight saving is ignored. Hours come from integer division, which truncates toward
     * zero, and minutes from the absolute remainder. For +5:30, 19,800,000 ms gives "(GMT 5:30)
     * Asia/Kolkata". For -3:30, -12,600,000 ms gives hour -3 and minutes abs(-30) = 30, that is
     * "(GMT -3:30)". Positive offsets carry no plus sign.
     */
    public APMAPIResponseDTO getTimeZoneList() throws APMAPIException {
    	ArrayList<Properties> list = new ArrayList<>();
            try {
                String[] timezones = TimeZone.getAvailableIDs();
                for (int i = 0; i < timezones.length; i++) {
                    String timezoneid = timezones[i];
                    Properties props = new Properties();
                    int hour = TimeZone.getTimeZone(timezoneid).getRawOffset() / 60 / 1000 / 60;
                    // The sign is carried by the hour part only.
                    int mins = Math.abs(TimeZone.getTimeZone(timezoneid).getRawOffset() / 60 / 1000 % 60);
                    String wsmins = String.valueOf(mins);
                    // Single-digit minutes are zero-padded, so a zero offset gives "(GMT 0:00)".
                    if (wsmins.trim().length() == 1) {
                        wsmins = "0" + wsmins;
                    }
                    String key = "(GMT " + hour + ":" + wsmins + ")  " + timezoneid;
                    props.put("label", key);
                    props.put("value", timezoneid);
                    list.add(props);
                }
            }catch (Exception e) {
        		AMLog.logApplogAgentErr("Failed to retrieve time zone list", e);
        		throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Failed to retrieve time zone list");
			}
            APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
            responseDTO.setData(list);

            return responseDTO;
    }
    
    /**
     * Returns AppLog info with try-now demo status added. Before the info is read, the demo is
     * activated when it is missing or inactive, the edition's user type is "R" and the AppLogs
     * add-on is absent. Activation therefore happens before the info and the demo status are read.
     */
    public APMAPIResponseDTO getApplogInfo() throws APMAPIException{
    	TryNowDemoManager demoManager = TryNowDemoManager.getInstance();
        TryNowDemoManager.DemoStatus applogStatus = demoManager
                .getDemoStatus(TryNowDemoManager.DemoModule.APPLOG);

        if (applogStatus == null || !applogStatus.isActive()) {
            String userType = FreeEditionDetails.getFreeEditionDetails().getUserType();
            if ("R".equals(userType) && !(FreeEditionDetails.getFreeEditionDetails().isApplogsAddOnPresent())) {
                AMLog.debug("APMApplogService :: getApplogInfo :: Enabled try now for the Build since above critera are met and the user is registered without the AppLogs add-on");
                ApplogTryNow.activateDemo();
            }
        }
        Map<String, Object> applogInfo;
        try {

			// ServerAgentUtil supplies the info map. addTryNowDemoStatusInfo then adds demo status
			// to that same map before it is returned.
			applogInfo = ServerAgentUtil.getApplogInfo();

			ApplogTryNow.addTryNowDemoStatusInfo(applogInfo);
		} catch (Exception e) {
			AMLog.logApplogAgentErr("Failed to retrieve application log info", e);
			throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Failed to retrieve application log info");
		}
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setData(applogInfo);

        return responseDTO;
    }
    
    /**
     * Returns the usage map from ApplogUsage. The empty map set at the start is replaced on
     * success and never returned on failure.
     */
    public APMAPIResponseDTO getApplogUsage(HttpServletRequest httpRequest) throws APMAPIException {
    	Map<String, Object> applogUsage = new HashMap<>();
    	try {
    		applogUsage = ApplogUsage.getLogTypeUsage();
    	} catch (Exception e) {
			AMLog.logApplogAgentErr("Failed to retrieve application log usage", e);
			throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Failed to retrieve application log usage");
		}
    	APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
    	responseDTO.setData(applogUsage);
		return responseDTO;
    }
    
    /**
     * Runs a raw log search. The query is URL-decoded first. On an admin server the request is
     * forwarded to the managed server named by serverId, and the first data object of its reply is
     * returned. Otherwise the time range is worked out, the log type is loaded for the search,
     * results are fetched, and a non-blank query is recorded as a recent search. Any exception
     * inside the outer try is logged and reported with the generic search-failure message.
     */
    public APMAPIResponseDTO getApplogSearchData(String searchQuery, Integer page, Integer rows, Boolean needColNames,String sortByColumn, String sortByType, JSONObject userdata, String timeFrame, String startTime, String endTime, String serverId, String logTypeId, HttpServletRequest httpRequest) throws APMAPIException {
		
		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		AMLuceneSearchUtil lu =AMLuceneSearchUtil.getInstance();
		HashMap resultMap = new HashMap();
		// Both bounds start at 0 and stay 0 when neither a time frame nor a complete custom range
		// is given.
		long startTimeInMillis = new Long(0);
		long endTimeInMillis = new Long(0);
		try {
			if (searchQuery != null) {
			    searchQuery = java.net.URLDecoder.decode(searchQuery, "UTF-8");
			}
			if(EnterpriseUtil.isAdminServer()) {
				// userdata defaults to an empty JSON object, so userData is always sent to the
				// managed server. Other parameters are added only when they are non-null.
				if(userdata == null)
				{
					userdata = new JSONObject();
				}
				HashMap parameters = new HashMap<>();
				if (sortByColumn != null) {
					parameters.put("sortByColumn", sortByColumn);
				}
				if (sortByType != null) {
					parameters.put("sortByType", sortByType);
				}
				if (searchQuery != null) {
					parameters.put("srchStr", searchQuery);
				}
				if (page != null) {
				    parameters.put("page", page);
				}
				if (rows != null) {
				    parameters.put("rows", rows);
				}
				if (needColNames != null) {
				    parameters.put("needColNames", needColNames);
				}
				if (startTime != null) {
				    parameters.put("startTime", startTime);
				}
				if (endTime != null) {
				    parameters.put("endTime", endTime);
				}
				if (userdata != null) {
				    parameters.put("userData", userdata);
				}
				if (timeFrame != null) {
				    parameters.put("timeFrame", timeFrame);
				}
				if (logTypeId != null) {
				    parameters.put("logTypeId", logTypeId);
				}
				Long server_ID = Long.parseLong(serverId);
				// serverId times RANGE addresses the managed server, and 60 is the limit handed to
				// the forwarding call. A null or non-numeric serverId fails here.
				HashMap<String, Object> apiResponse = EnterpriseUtil.getManagedServerResponseUsingSyncKey(server_ID*EnterpriseUtil.RANGE, "/api/v3/settings/applog/Applogsearch", "GET", parameters,60);
				int responseCode = Integer.parseInt((String) apiResponse.get("responsecode"));
				if (responseCode == HttpServletResponse.SC_OK){
					JSONObject json = new JSONObject((String) apiResponse.get("htmlresponse"));
					// Only the first element of the reply's data array is unwrapped, then
					// converted to a plain Map through Jackson.
					JSONObject data = (JSONObject) json.getJSONArray("data").get(0);
					ObjectMapper objectMapper = new ObjectMapper();
					Map test = objectMapper.readValue(data.toString(), Map.class);
					responseDTO = new APMAPIResponseDTO();
					responseDTO.setData(test);
					return responseDTO;
				} 
				else {
					throw new APMAPIException(String.valueOf(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR), "Failed to fetch logtypes: ");
				}
			}
			// A named time frame sets both bounds first. A complete custom range below then
			// overrides it, so the custom range wins when both are given.
			if(timeFrame != null ) {
				long[] timerange = TimePeriod.getTimeRangeInMillis(timeFrame);
				startTimeInMillis = timerange[0];
				endTimeInMillis = timerange[1];
			}
			// Both times must be present, non-empty and not the literal "null" for the custom
			// range to apply. With only one of them, the time-frame range, or 0, is kept.
			if(startTime != null && !startTime.isEmpty() && !startTime.equalsIgnoreCase("null")
			    && endTime != null && !endTime.isEmpty() && !endTime.equalsIgnoreCase("null")) {
				// The text is two-digit day, month and four-digit year, a space, then hour and
				// minute, all separated by dots. It is read in the server's default zone, so the
				// same text gives different instants on servers in different zones.
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH.mm");
				LocalDateTime localDateTime = LocalDateTime.parse(startTime, formatter);
				ZoneId istZone = ZoneId.of(ZoneId.systemDefault().getId());
				ZonedDateTime istZonedDateTime = localDateTime.atZone(istZone);
				long epochSeconds = istZonedDateTime.toEpochSecond();
				long epochMillis = istZonedDateTime.toInstant().toEpochMilli();
				startTimeInMillis = epochMillis;

				localDateTime = LocalDateTime.parse(endTime, formatter);
				istZonedDateTime = localDateTime.atZone(istZone);
				epochSeconds = istZonedDateTime.toEpochSecond();
				epochMillis = istZonedDateTime.toInstant().toEpochMilli();
				endTimeInMillis = epochMillis; 
			}
	
			Properties prop = null;
            try {
                // The log type's properties are passed to the search call. A missing or
                // non-numeric logTypeId fails the search.
                prop = LogTypeHandler.getLogType(Long.parseLong(logTypeId));
            } catch (Site24x7WrapperException e) {
                AMLog.logApplogAgentErr("ApmApplogService :: getApplogSearchData() :: Failed to retrieve logtype " + logTypeId + " (errorCode=" + e.getErrorCode() + ")", e);
                throw new APMAPIException(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR, ApplogErrorCodesImpl.LOGTYPE_FETCH_FAILED);
            } catch (Exception e) {
                AMLog.logApplogAgentErr("Failed to retrieve default log type list", e);
                throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Failed to retrieve default log type list");
            }
			// page, rows and needColNames are passed through unchanged and may be null.
			resultMap = lu.getRawAppData(searchQuery, page, rows, needColNames, userdata, startTimeInMillis, endTimeInMillis,prop);

			// Persist so the next "recent searches" read includes this run. Best-effort:
			// a DB failure here must not fail an otherwise completed search.
			try {
				if (searchQuery != null && !searchQuery.trim().isEmpty()) {
					RecentSearchDBUtil.addRecentSearch(searchQuery.trim());
				}
			} catch (Exception ex) {
				AMLog.logApplogAgentErr("ApmApplogService :: getApplogSearchData() :: Failed to add recent search", ex);
			}

		} catch (Exception e) {
			AMLog.logApplogAgentErr("ApmApplogService :: getApplogSearchData() :: unexpected error", e);
			throw new APMAPIException(String.valueOf(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR), "Search query failed. Please check server logs.");
		}
		responseDTO.setData(resultMap);

		return responseDTO;
	}
    
    /**
     * Returns how a query can be displayed, by URL-decoding it and delegating to
     * AMLuceneSearchUtil.getQueryDisplayDetails. A null query and any other failure both end as
     * the generic trend-failure message.
     */
    public APMAPIResponseDTO getWidgetInfo(String  searchQuery, HttpServletRequest httpRequest) throws APMAPIException {
		
		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		AMLuceneSearchUtil.getInstance();
		Map resultMap = new LinkedHashMap();
		try {
			
			if (searchQuery == null) {
				throw new APMAPIException(String.valueOf(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR), "Failed to fetch logtypes: ");
			}
			 searchQuery = java.net.URLDecoder.decode(searchQuery, "UTF-8");
			
			resultMap = AMLuceneSearchUtil.getQueryDisplayDetails(searchQuery);
	
		} catch (Exception e) {
			AMLog.logApplogAgentErr("ApmApplogService :: getApplogTrendData() :: unexpected error", e);
			throw new APMAPIException(String.valueOf(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR), "Search trend query failed. Please check server logs.");
		}
		responseDTO.setData(resultMap);

		return responseDTO;
	}
    
    /**
     * Trend counterpart of getApplogSearchData, with the same decoding, admin forwarding,
     * time-range rules and log-type loading. It forwards to the Applogtrend path and calls
     * getAppTrendData. It sends no paging, sort or user data and records no recent search.
     */
    public APMAPIResponseDTO getApplogTrendData(String  searchQuery, String timeFrame, String startTime, String endTime, String serverId, String logTypeId, HttpServletRequest httpRequest) throws APMAPIException {
		
		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		AMLuceneSearchUtil lu = AMLuceneSearchUtil.getInstance();
		Map resultMap = new LinkedHashMap();
		long startTimeInMillis = new Long(0);
		long endTimeInMillis = new Long(0);
		try {
			
			if (searchQuery != null) {
				searchQuery = java.net.URLDecoder.decode(searchQuery, "UTF-8");
			}
			if (EnterpriseUtil.isAdminServer()) {
			    HashMap parameters = new HashMap<>();
			    if (searchQuery != null) {
			        parameters.put("srchStr", searchQuery);
			    }
			    if (startTime != null) {
			        parameters.put("startTime", startTime);
			    }
			    if (endTime != null) {
			        parameters.put("endTime", endTime);
			    }
			    if (timeFrame != null) {
			        parameters.put("timeFrame", timeFrame);
			    }
			    if (logTypeId != null) {
			        parameters.put("logTypeId", logTypeId);
			    }
			    Long server_ID = Long.parseLong(serverId);
			    HashMap<String, Object> apiResponse = EnterpriseUtil.getManagedServerResponseUsingSyncKey(server_ID * EnterpriseUtil.RANGE, "/api/v3/settings/applog/Applogtrend", "GET", parameters, 60);
			    int responseCode = Integer.parseInt((String) apiResponse.get("responsecode"));
	
			    if (responseCode == HttpServletResponse.SC_OK) {
			        JSONObject json = new JSONObject((String) apiResponse.get("htmlresponse"));
			        JSONObject data = (JSONObject) json.getJSONArray("data").get(0);
	
			        ObjectMapper objectMapper = new ObjectMapper();
			        Map test = objectMapper.readValue(data.toString(), Map.class);
	
			        responseDTO = new APMAPIResponseDTO();
			        responseDTO.setData(test);
			        return responseDTO;
			    } else {
			        throw new APMAPIException(String.valueOf(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR), "Failed to fetch logtypes: ");
			    }
			}
	
			// As in the search, a complete custom range below overrides this time-frame range.
			if (timeFrame != null) {
	            long[] timerange = TimePeriod.getTimeRangeInMillis(timeFrame);
				    startTimeInMillis = timerange[0];
				    endTimeInMillis = timerange[1];
			}
			if (startTime != null && !startTime.isEmpty() && !startTime.equalsIgnoreCase("null")
			        && endTime != null && !endTime.isEmpty() && !endTime.equalsIgnoreCase("null")) {
			    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH.mm");
			    LocalDateTime localDateTime = LocalDateTime.parse(startTime, formatter);
			    ZoneId istZone = ZoneId.of(ZoneId.systemDefault().getId());
			    ZonedDateTime istZonedDateTime = localDateTime.atZone(istZone);
			    long epochMillis = istZonedDateTime.toInstant().toEpochMilli();
			    startTimeInMillis = epochMillis;
			    localDateTime = LocalDateTime.parse(endTime, formatter);
			    istZonedDateTime = localDateTime.atZone(istZone);
			    epochMillis = istZonedDateTime.toInstant().toEpochMilli();
			    endTimeInMillis = epochMillis; 
			}
			Properties prop = null;
            try {
                prop = LogTypeHandler.getLogType(Long.parseLong(logTypeId));
            } catch (Site24x7WrapperException e) {
                AMLog.logApplogAgentErr("ApmApplogService :: getApplogTrendData() :: Failed to retrieve logtype " + logTypeId + " (errorCode=" + e.getErrorCode() + ")", e);
                throw new APMAPIException(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR, ApplogErrorCodesImpl.LOGTYPE_FETCH_FAILED);
            } catch (Exception e) {
                AMLog.logApplogAgentErr("Failed to retrieve default log type list", e);
                throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Failed to retrieve default log type list");
            }
			resultMap = lu.getAppTrendData(searchQuery, startTimeInMillis, endTimeInMillis,prop);
	
		} catch (Exception e) {
			AMLog.logApplogAgentErr("ApmApplogService :: getApplogTrendData() :: unexpected error", e);
			throw new APMAPIException(String.valueOf(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR), "Search trend query failed. Please check server logs.");
		}
		responseDTO.setData(resultMap);

		return responseDTO;
	}
    
    /**
     * populateApplogConfigurations runs before getApplogConfig, so the read follows the refresh.
     * Every property except singleIndex is then copied into the response map as a string.
     */
    public APMAPIResponseDTO getApplogConfigurations() throws APMAPIException {
    	Properties prop = null;
    	Map applogConfig = new HashMap();
		try {
			AMLuceneIndexUtil.populateApplogConfigurations();
			prop = AMLuceneIndexUtil.getApplogConfig();
			for (String key : prop.stringPropertyNames()) {
			    String value = prop.getProperty(key);
				if(key.equals("singleIndex")) {
					continue;
				}
				applogConfig.put(key, value);
			}
		} catch (Exception e) {
			AMLog.logApplogAgentErr("Failed to retrieve log configurations", e);
			throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Failed to retrieve log types by monitor ID");
		}

		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		responseDTO.setData(applogConfig);

		return responseDTO;
	}
    
    /**
     * Passes the map to AMLuceneIndexUtil and returns the resulting Properties. A null result
     * counts as failure.
     */
    public APMAPIResponseDTO updateApplogConfigurations(Map configMap) throws APMAPIException {
    	Properties prop = null;
		try {
			prop = AMLuceneIndexUtil.updateApplogConfigurations(configMap);
			if(prop == null){
                throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Failed to update log configurations");
            }
		} catch (Exception e) {
			AMLog.logApplogAgentErr("Failed to update log configurations", e);
			throw new APMAPIException(String.valueOf(APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR), "Failed to retrieve log types by monitor ID");
		}

		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		responseDTO.setData(prop);

		return responseDTO;
	}
    
    

	/**
	 * Returns the agent's request records from the last 72 hours, newest first, as read by
	 * getApplogLogsDetailsFromDB.
	 */
	public ArrayList<AMAppLogRequestData> getAppLogRequestDetails(long agentKey) throws APMAPIException {
		ArrayList<AMAppLogRequestData> applogRequestData = getApplogLogsDetailsFromDB(agentKey);
		return applogRequestData;
	}

	/**
	 * Builds a report for one agent: a header from the agent name and a table from its request
	 * records. reportType "pdf", in any case, gives a PDF, and any other value, such as "xls",
	 * gives Excel. Every exception, including the no-data case, is logged and reported as
	 * PDF_GENERATION_FAILED with status 500.
	 */
	public ByteArrayOutputStream generateReportForApplog(HttpServletResponse response, String reportType,long agentKey)
			throws APMAPIException {
		try {
			ByteArrayOutputStream outputStream;
			String agentName = ServerAgentUtil.getAgentName(agentKey);
			String reportHeader = FormatUtil.getString("am.webclient.applog.report.header",
					new String[] { agentName });
			Map<String, Object> reportData = getLogReportForApplog(reportHeader, agentKey);

			if (reportType.equalsIgnoreCase("pdf")) {
				GeneratePDF pdfGenerator = new GeneratePDF();
				outputStream = pdfGenerator.generatePdfResponseForServerAgent(reportData, response, true);
			} else {
				GenerateExcel excelGenerator = new GenerateExcel();
				outputStream = excelGenerator.generateExcelResponseForServerAgent(reportData, response, true);
			}

			return outputStream;
		}

		catch (Exception e) {
			AMLog.logApplogAgentErr("Error while generating PDF report for agent logs", e);
			throw new APMAPIException(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR,DiscoveryErrorCodesImpl.PDF_GENERATION_FAILED);
		}
	}

	/**
	 * Builds the map the generators read: reportHeader, tableHeaders and tableData. Each row holds
	 * seven values in the same order as the seven headers, so reordering one list without the
	 * other shifts the columns.
	 */
	private Map<String, Object> getLogReportForApplog(String reportHeader, long agentKey) throws APMAPIException {
		List<String> tableHeaders = Arrays.asList(
				FormatUtil.getString("am.webclient.applog.column.dc.recevived.time"),
				FormatUtil.getString("am.webclient.applog.column.logtype"),
				FormatUtil.getString("am.webclient.applog.column.time"),
				FormatUtil.getString("am.webclient.applog.column.agent.log.parsed.time"),
				FormatUtil.getString("am.webclient.applog.column.log.processed"),
				FormatUtil.getString("am.webclient.applog.column.lucene.processing.time"),
				FormatUtil.getString("am.webclient.applog.column.dt.size"));

		DateTimeFormatter inputFormatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
		DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("EEE MMM dd, yyyy hh:mm:ss a");

		ArrayList<AMAppLogRequestData> agentDataList = getApplogLogsDetailsFromDB(agentKey);
		// No records means no report. The exception uses the NO_CONTENT status, converted to a
		// string, as its code.
		if (agentDataList.isEmpty()) {
			throw new APMAPIException(String.valueOf(javax.ws.rs.core.Response.Status.NO_CONTENT),
					"No data available for generating the PDF");
		}

		List<List<String>> tableData = new ArrayList<>();
		for (AMAppLogRequestData requestData : agentDataList) {
			// Times are reformatted from ISO offset form to weekday, month, day, year and a
			// 12-hour clock. Values that do not parse are shown as stored.
			String formattedReceivedTime = formatDate(requestData.getFormatRequestReceivedTime(),
					inputFormatter, outputFormatter);
			String formattedParsedTime = formatDate(requestData.getFormatLogParsedTime(), inputFormatter,
					outputFormatter);
			List<String> row = Arrays.asList(formattedReceivedTime, requestData.getLogType(),
					String.valueOf(requestData.getRequestProcessingTime()), String.valueOf(formattedParsedTime),
					String.valueOf(requestData.getIsLogsProcessed()),
					String.valueOf(requestData.getLuceneProcessingTime()),
					String.valueOf(requestData.getDataSizeKb()));
			tableData.add(row);
		}

		Map<String, Object> pdfData = new HashMap<>();
		pdfData.put("reportHeader", reportHeader);
		pdfData.put("tableHeaders", tableHeaders);
		pdfData.put("tableData", tableData);

		return pdfData;
	}

	/**
	 * Reads the agent's AM_APPLOG_REQUEST_DATA rows received in the last 72 hours, both ends
	 * inclusive, newest first. Each row is copied into an AMAppLogRequestData, with the received
	 * and parsed times also formatted. On error the failure is logged and the rows read so far are
	 * returned, so callers get an empty or partial list rather than an exception.
	 */
	public ArrayList<AMAppLogRequestData> getApplogLogsDetailsFromDB(long agentKey) {

		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList<AMAppLogRequestData> appLogRequestData = new ArrayList<AMAppLogRequestData>();

		try {
			String query = "SELECT ID,AGENTKEY, LOG_TYPE, LOG_TYPE_ID, REQUEST_RECEIVED_TIME, DATA_SIZE_KB, "
					+ "REQUEST_PROCESSING_TIME, IS_LOGS_PROCESSED, LUCENE_PROCESSING_TIME, "
					+ "LOG_PARSED_TIME FROM AM_APPLOG_REQUEST_DATA WHERE AGENTKEY = ? AND REQUEST_RECEIVED_TIME >= ? AND REQUEST_RECEIVED_TIME <= ? ORDER BY REQUEST_RECEIVED_TIME DESC";

			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, agentKey);
			// The window start is now minus 72 × 3,600 × 1,000 ms.
			ps.setLong(2, System.currentTimeMillis() - 259200000); // 72 hours
			ps.setLong(3, System.currentTimeMillis());
			rs = ps.executeQuery();

			while (rs.next()) {
				AMAppLogRequestData requestData = new AMAppLogRequestData();

				long receivedTime = rs.getLong("REQUEST_RECEIVED_TIME");
				requestData.setRequestReceivedTime(receivedTime);
				requestData.setFormatRequestReceivedTime(APIDateTimeUtil.getTimeInGlobalFormat(receivedTime));

				requestData.setLogType(rs.getString("LOG_TYPE"));
				requestData.setLogTypeId(rs.getLong("LOG_TYPE_ID"));
				requestData.setRequestProcessingTime(rs.getInt("REQUEST_PROCESSING_TIME"));
				requestData.setDataSizeKb(rs.getInt("DATA_SIZE_KB"));
				requestData.setIsLogsProcessed(rs.getBoolean("IS_LOGS_PROCESSED"));
				requestData.setLuceneProcessingTime(rs.getLong("LUCENE_PROCESSING_TIME"));
				requestData.setLogParsedTime(rs.getLong("LOG_PARSED_TIME"));
				requestData.setFormatLogParsedTime(
						APIDateTimeUtil.getTimeInGlobalFormat(requestData.getLogParsedTime()));
				requestData.setAgentKey(agentKey);
				requestData.setId(rs.getLong("ID"));

				appLogRequestData.add(requestData);
			}
		} catch (Exception ex) {
			// The APMAPIException is built only to be passed to the logger; nothing is thrown.
			AMLog.logApplogAgentErr(
					"APMAgentsDAO :: getApplogLogsDetailsFromDB : Error fetching applog details from AM_APPLOG_REQUEST_DATA. Error Message:"
							+ ex.getMessage(),
					new APMAPIException(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR,
							APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR));

		} finally {
			// The result set and the statement are closed on both the success and the error path.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return appLogRequestData;
	}
 
	/**
	 * Parses an ISO offset date-time and reformats it. On any failure, including null input, the
	 * original text is returned unchanged.
	 */
	private String formatDate(String dateTime, DateTimeFormatter inputFormatter, DateTimeFormatter outputFormatter) {
		try {
			return OffsetDateTime.parse(dateTime, inputFormatter).format(outputFormatter);
		} catch (Exception e) {
			return dateTime;
		}
	}

	// ================================================================
	// Managed Server Forwarding Helpers
	// ================================================================

	/**
	 * Forwards an API call to the managed probe and returns the htmlresponse.
	 * Accepts only 200 (OK) and 201 (Created) responses.
	 */
	private String forwardToProbe(Long serverId, String path, String method,
			HashMap<String, String> params) throws APMAPIException {
		// The server ID is multiplied by RANGE to form the managed-server key, the reverse of the
		// division used to derive it from a resource ID.
		HashMap<String, Object> apiResponse = EnterpriseUtil.getManagedServerResponseUsingSyncKey(
				serverId * EnterpriseUtil.RANGE, path, method,
				params, 60);

		// A null response is treated as failure and reported as INTERNAL_DAO_ERROR.
		if (apiResponse == null) {
			throw new APMAPIException(
					javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR,
					APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
		}

		// responsecode arrives as a string and is parsed. Any status other than 200 or 201 is
		// logged with its path and reported as INTERNAL_DAO_ERROR.
		int responseCode = Integer.parseInt((String) apiResponse.get("responsecode"));
		if (responseCode != javax.servlet.http.HttpServletResponse.SC_OK
				&& responseCode != javax.servlet.http.HttpServletResponse.SC_CREATED) {
			AMLog.logApplogAgentErr("ApmApplogService :: forwardToProbe() :: probe returned status "
					+ responseCode + " for " + path, null);
			throw new APMAPIException(
					javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR,
					APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
		}
		return (String) apiResponse.get("htmlresponse");
	}

	/**
	 * Parses a probe list response (data = JSONArray of objects).
	 */
	private APMAPIResponseDTO parseProbeListResponse(String html) throws Exception {
		// The JSON array is re-read with Jackson, so nested objects become plain Maps and Lists
		// instead of org.json types.
		JSONObject htmlResponse = new JSONObject(html);
		JSONArray dataArray = htmlResponse.getJSONArray("data");
		List<Map<String, Object>> dataList = new ObjectMapper().readValue(
				dataArray.toString(),
				new TypeReference<List<Map<String, Object>>>() {});

		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		responseDTO.setData(dataList);
		return responseDTO;
	}

	/**
	 * Parses a probe single-object response (data = JSONArray with single entry).
	 */
	private APMAPIResponseDTO parseProbeSingleResponse(String html) throws Exception {
		JSONObject htmlResponse = new JSONObject(html);
		// Only index 0 is used; an empty data array throws, and the caller's handler reports it.
		JSONObject data = (JSONObject) htmlResponse.getJSONArray("data").get(0);
		Map<String, Object> result = (Map<String, Object>) new ObjectMapper().readValue(
				data.toString(), Map.class);

		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		responseDTO.setData(result);
		return responseDTO;
	}

	// ================================================================
	// Saved Search Methods
	// ================================================================

        /**
         * Checks whether any of the given saved search IDs are referenced by any monitor's ApplogQueryMonitor config.
         * Returns the list of search IDs that are in use (subset of the input list).
         */
    private List<Long> isSavedSearchInUse(List<Long> searchIds) throws APMAPIException {
        try {
            // The keys of the usage map, in the order they were first matched, become the in-use
            // list. Any failure becomes SAVED_SEARCH_SERVICE_ERROR.
            return new ArrayList<>(getSavedSearchMonitorUsage(searchIds).keySet());
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApmApplogService :: isSavedSearchInUse() :: Failed to validate monitor dependencies", e);
            throw new APMAPIException(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR, ApplogErrorCodesImpl.SAVED_SEARCH_SERVICE_ERROR);
        }
    }

    /**
     * Maps each requested saved-search ID to the monitors whose ApplogQueryMonitor arguments list
     * it. The argument table's name is built from the monitor type ID. Every row is scanned,
     * because the IDs are stored as a comma-separated text column. A null or empty request returns
     * an empty map without querying.
     */
    private Map<Long, Set<String>> getSavedSearchMonitorUsage(List<Long> searchIds) throws Exception {
        Map<Long, Set<String>> usage = new LinkedHashMap<>();
        if (searchIds == null || searchIds.isEmpty()) {
            return usage;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String typeId = String.valueOf(Constants.getTypeId("ApplogQueryMonitor"));
            // The LEFT JOIN keeps argument rows that have no matching managed-object row. Their
            // monitor name reads as null and appears as "null" in the label.
            String query = "SELECT A.RESOURCEID, M.DISPLAYNAME, A." + DBQueryUtil.escapeDBColumn("savedSearchIds") + " FROM AM_ARGS_" + typeId + " A LEFT JOIN AM_ManagedObject M ON M.RESOURCEID = A.RESOURCEID";
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = AMConnectionPool.executeQuery(ps);
            Set<Long> searchIdSet = new HashSet<>(searchIds);
            while (rs.next()) {
                String rawIds = rs.getString(3);
                if (rawIds == null || rawIds.trim().isEmpty()) {
                    continue;
                }
                // Tokens are trimmed and blank ones skipped, so "3, 7,,9" yields 3, 7 and 9. A
                // non-numeric token throws NumberFormatException out of this method.
                for (String token : rawIds.split(",")) {
                    if (token.trim().isEmpty()) {
                        continue;
                    }
                    long id = Long.parseLong(token.trim());
                    if (searchIdSet.contains(id)) {
                        // Monitors are labelled like "Web Server [monitorId=42]". The
                        // LinkedHashSet drops a repeat when a monitor lists the same ID twice.
                        String monitor = rs.getString(2) + " [monitorId=" + rs.getLong(1) + "]";
                        usage.computeIfAbsent(id, key -> new LinkedHashSet<>()).add(monitor);
                    }
                }
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return usage;
    }

    /**
     * Copies a map with lower-cased keys, so SEARCH_NAME becomes search_name. Keys that differ
     * only in case collapse into one, and a null map stays null. The copy is a HashMap, so key
     * order is not kept.
     */
    private Map<String, Object> toLowerCaseKeys(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.put(entry.getKey().toLowerCase(), entry.getValue());
        }
        return result;
    }

    /**
     * Saved-search responses pass through here, and the only change made is lower-casing the keys.
     */
    private Map<String, Object> normalizeSavedSearchResponse(Map<String, Object> map) {
        return toLowerCaseKeys(map);
    }

    /**
     * Validates that the requested chartType is among the possible chart types
     * for the given query, as determined by AMLuceneSearchUtil.getQueryDisplayDetails().
     * Throws APMAPIException with a friendly message if invalid.
     */
    private static void validateChartTypeForQuery(String searchQuery, String chartType) throws APMAPIException {
        HashMap<String, Object> queryDetails = AMLuceneSearchUtil.getQueryDisplayDetails(searchQuery);
        @SuppressWarnings("unchecked")
        List<String> possible = (List<String>) queryDetails.get("possibleChartTypes");
        // When the query yields no possible chart types, any chart type is accepted.
        if (possible == null || possible.isEmpty()) {
            return;
        }
        // Matching ignores case. With possible types [bar, pie], "PIE" passes, while "line" fails
        // with both the requested type and the list in the error details.
        boolean valid = possible.stream().anyMatch(p -> p.equalsIgnoreCase(chartType));
        if (!valid) {
            throw new APMAPIException(
                    javax.ws.rs.core.Response.Status.BAD_REQUEST,
                    ApplogErrorCodesImpl.SAVED_SEARCH_CHART_TYPE_INVALID.getErrorCode(),
                    ApplogErrorCodesImpl.SAVED_SEARCH_CHART_TYPE_INVALID.getI18nErrorMessage(),
                    new String[]{chartType, possible.toString()}
            );
        }
    }

    /**
     * Creates a saved search. The checks run in order: required fields, chart-type fit, unique
     * name, unique query, then dashboard edit permission, all before the insert, so a rejected
     * request writes nothing. After the insert and the audit, a widget is provisioned on the
     * AppLog dashboard and, when requested, on the chosen custom dashboard. The second widget's
     * IDs go into the response meta.
     */
    public APMAPIResponseDTO createSavedSearch(SavedSearchDTO savedSearchDTO, HttpServletRequest httpRequest) throws APMAPIException {
        if (savedSearchDTO.getSearchName() == null || savedSearchDTO.getSearchName().trim().isEmpty()) {
            throw new APMAPIException(javax.ws.rs.core.Response.Status.BAD_REQUEST, ApplogErrorCodesImpl.SAVED_SEARCH_NAME_REQUIRED);
        }
        if (savedSearchDTO.getSearchQuery() == null || savedSearchDTO.getSearchQuery().trim().isEmpty()) {
            throw new APMAPIException(javax.ws.rs.core.Response.Status.BAD_REQUEST, ApplogErrorCodesImpl.SAVED_SEARCH_QUERY_REQUIRED);
        }
        if (savedSearchDTO.getChartType() == null || savedSearchDTO.getChartType().trim().isEmpty()) {
            throw new APMAPIException(javax.ws.rs.core.Response.Status.BAD_REQUEST, ApplogErrorCodesImpl.SAVED_SEARCH_CHART_TYPE_REQUIRED);
        }
        validateChartTypeForQuery(savedSearchDTO.getSearchQuery().trim(), savedSearchDTO.getChartType().trim());

        try {
            // null means no existing search is excluded. The trimmed name and query are the values
            // checked.
            if (SavedSearchDBUtil.isSavedSearchNameExists(savedSearchDTO.getSearchName().trim(), null)) {
                throw new APMAPIException(javax.ws.rs.core.Response.Status.CONFLICT, ApplogErrorCodesImpl.SAVED_SEARCH_NAME_ALREADY_EXISTS);
            }
            String conflictingSearchName = SavedSearchDBUtil.getSavedSearchNameByQuery(savedSearchDTO.getSearchQuery().trim(), null);
            if (conflictingSearchName != null) {
                throw new APMAPIException(javax.ws.rs.core.Response.Status.CONFLICT, ApplogErrorCodesImpl.SAVED_SEARCH_QUERY_ALREADY_EXISTS.getErrorCode(), ApplogErrorCodesImpl.SAVED_SEARCH_QUERY_ALREADY_EXISTS.getI18nErrorMessage(), new String[]{conflictingSearchName});
            }

            // Permission is checked only when addToCustomDashboard is true and a dashboard ID is
            // given. Callers in the ENTERPRISEADMIN role are flagged to the check.
            if (Boolean.TRUE.equals(savedSearchDTO.getAddToCustomDashboard()) && savedSearchDTO.getDashboardId() != null) {
                String userId = DBUtil.getUserID(httpRequest.getRemoteUser());
                boolean isEA = httpRequest.isUserInRole("ENTERPRISEADMIN");
                if (!DashboardDAO.isCustomDashboardEditableByUser(savedSearchDTO.getDashboardId(), userId, isEA)) {
                    throw new APMAPIException(javax.ws.rs.core.Response.Status.FORBIDDEN, ApplogErrorCodesImpl.SAVED_SEARCH_CREATE_FAILED.getErrorCode(), "User does not have edit access to the specified dashboard");
                }
            }

            long now = System.currentTimeMillis();
            Map<String, Object> input = new HashMap<>();
            input.put("SEARCH_NAME", savedSearchDTO.getSearchName().trim());
            input.put("SEARCH_QUERY", savedSearchDTO.getSearchQuery().trim());
            input.put("CHART_TYPE", savedSearchDTO.getChartType().trim());
            // Creation and modification times share one timestamp, which the audit entry also
            // uses.
            input.put("CREATED_TIME", now);
            input.put("MODIFIED_TIME", now);

            Map<String, Object> result = SavedSearchDBUtil.insertSavedSearch(input);
            // A missing SEARCH_ID becomes 0. The search is still audited, but all widget
            // provisioning below is skipped.
            Long searchId = result.get("SEARCH_ID") != null ? Long.parseLong(result.get("SEARCH_ID").toString()) : 0L;

            new AuditUtil().addChangestoAudit(351, searchId, "am.webclient.applog.audit.savedsearch.create", new String[]{savedSearchDTO.getSearchName().trim()}, now);

            Map<String, Object> responseMeta = new HashMap<>();
            if (searchId > 0) {
                // Provision a widget on the AppLog dashboard for this saved search
                ApplogDashboardProvisioningService.provisionWidgetForSavedSearch(
                    searchId, savedSearchDTO.getChartType().trim(),
                    savedSearchDTO.getSearchName().trim(), savedSearchDTO.getSearchQuery().trim());

                // Add to custom dashboard if requested
                if (Boolean.TRUE.equals(savedSearchDTO.getAddToCustomDashboard()) && savedSearchDTO.getDashboardId() != null) {
                    int targetDashboardId = savedSearchDTO.getDashboardId();
                    String userName = httpRequest.getRemoteUser();
                    String userId = DBUtil.getUserID(userName);
                    // The APMUser carries the caller's name, numeric user ID and role;
                    // buildAPMUser supplies the fallbacks.
                    APMUser loggedInUser = buildAPMUser(userName, userId, httpRequest);
                    int widgetId = ApplogDashboardProvisioningService.provisionWidgetForSavedSearchOnDashboard(
                        searchId, savedSearchDTO.getChartType().trim(),
                        savedSearchDTO.getSearchName().trim(), savedSearchDTO.getSearchQuery().trim(),
                        targetDashboardId, loggedInUser);
                    // A widget ID of 0 or less is treated as not created, and nothing is added to
                    // the meta or the audit.
                    if (widgetId > 0) {
                        responseMeta.put("custom_dashboard_widget_id", widgetId);
                        responseMeta.put("custom_dashboard_id", targetDashboardId);
                        new AuditUtil().addChangestoAudit(317, widgetId, "am.webclient.applog.audit.widget.add",
                                new String[]{savedSearchDTO.getSearchName().trim(), String.valueOf(targetDashboardId)}, now);
                    }
                }
            }

            APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
            // Meta is set only when a custom-dashboard widget was created.
            responseDTO.setData(normalizeSavedSearchResponse(result));
            if (!responseMeta.isEmpty()) {
                responseDTO.setMeta(responseMeta);
            }
            return responseDTO;
        } catch (APMAPIException e) {
            // Validation and permission errors pass through with their own status. Only unexpected
            // exceptions become SAVED_SEARCH_CREATE_FAILED.
            throw e;
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApmApplogService :: createSavedSearch() :: Failed to create saved search", e);
            throw new APMAPIException(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR, ApplogErrorCodesImpl.SAVED_SEARCH_CREATE_FAILED);
        }
    }

    /**
     * Updates a saved search with the same field, chart-type and uniqueness checks as creation. It
     * first refuses any search referenced by a monitor and reports a missing search as 404. A
     * change of query type is flagged in the meta. addToCustomDashboard acts as a three-way
     * switch: true adds a widget to the given dashboard, false removes it, and null leaves
     * dashboards alone.
     */
    public APMAPIResponseDTO updateSavedSearch(Long searchId, SavedSearchDTO savedSearchDTO, HttpServletRequest httpRequest) throws APMAPIException {
        if (savedSearchDTO.getSearchName() == null || savedSearchDTO.getSearchName().trim().isEmpty()) {
            throw new APMAPIException(javax.ws.rs.core.Response.Status.BAD_REQUEST, ApplogErrorCodesImpl.SAVED_SEARCH_NAME_REQUIRED);
        }
        if (savedSearchDTO.getSearchQuery() == null || savedSearchDTO.getSearchQuery().trim().isEmpty()) {
            throw new APMAPIException(javax.ws.rs.core.Response.Status.BAD_REQUEST, ApplogErrorCodesImpl.SAVED_SEARCH_QUERY_REQUIRED);
        }
        if (savedSearchDTO.getChartType() == null || savedSearchDTO.getChartType().trim().isEmpty()) {
            throw new APMAPIException(javax.ws.rs.core.Response.Status.BAD_REQUEST, ApplogErrorCodesImpl.SAVED_SEARCH_CHART_TYPE_REQUIRED);
        }
        validateChartTypeForQuery(savedSearchDTO.getSearchQuery().trim(), savedSearchDTO.getChartType().trim());

        // The monitor check runs before the existence check. An ID with no stored search passes it
        // and is then reported as not found.
        List<Long> inUseSearchIds = isSavedSearchInUse(java.util.Collections.singletonList(searchId));
        if (!inUseSearchIds.isEmpty()) {
            AMLog.logApplogAgent("ApmApplogService :: updateSavedSearch() :: Saved search " + searchId + " is in use by one or more monitors");
            throw new APMAPIException(javax.ws.rs.core.Response.Status.CONFLICT, ApplogErrorCodesImpl.SAVED_SEARCH_IN_USE);
        }

        try {
            Map<String, Object> existingSavedSearch = SavedSearchDBUtil.getSavedSearch(searchId);
            if (existingSavedSearch == null || existingSavedSearch.isEmpty()) {
                throw new APMAPIException(javax.ws.rs.core.Response.Status.NOT_FOUND, ApplogErrorCodesImpl.SAVED_SEARCH_NOT_FOUND);
            }

            // The stored query is compared with the trimmed new one to detect a change of query
            // type. String.valueOf turns a missing stored query into "null".
            String oldQuery = String.valueOf(existingSavedSearch.get("SEARCH_QUERY"));
            String newQuery = savedSearchDTO.getSearchQuery().trim();
            boolean isQueryTypeChanged = ApplogQueryUtil.isQueryTypeChanged(oldQuery, newQuery);

            // The search's own ID is excluded, so keeping its current name or query is allowed.
            if (SavedSearchDBUtil.isSavedSearchNameExists(savedSearchDTO.getSearchName().trim(), searchId)) {
                throw new APMAPIException(javax.ws.rs.core.Response.Status.CONFLICT, ApplogErrorCodesImpl.SAVED_SEARCH_NAME_ALREADY_EXISTS);
            }
            String conflictingSearchName = SavedSearchDBUtil.getSavedSearchNameByQuery(savedSearchDTO.getSearchQuery().trim(), searchId);
            if (conflictingSearchName != null) {
                throw new APMAPIException(javax.ws.rs.core.Response.Status.CONFLICT, ApplogErrorCodesImpl.SAVED_SEARCH_QUERY_ALREADY_EXISTS.getErrorCode(), ApplogErrorCodesImpl.SAVED_SEARCH_QUERY_ALREADY_EXISTS.getI18nErrorMessage(), new String[]{conflictingSearchName});
            }

            // Any non-null flag, true or false, requires edit rights here, because both adding and
            // removing change that dashboard.
            if (savedSearchDTO.getAddToCustomDashboard() != null && savedSearchDTO.getDashboardId() != null) {
                String userId = DBUtil.getUserID(httpRequest.getRemoteUser());
                boolean isEA = httpRequest.isUserInRole("ENTERPRISEADMIN");
                if (!DashboardDAO.isCustomDashboardEditableByUser(savedSearchDTO.getDashboardId(), userId, isEA)) {
                    throw new APMAPIException(javax.ws.rs.core.Response.Status.FORBIDDEN, ApplogErrorCodesImpl.SAVED_SEARCH_UPDATE_FAILED.getErrorCode(), "User does not have edit access to the specified dashboard");
                }
            }

            String newChartType = savedSearchDTO.getChartType().trim();
            long now = System.currentTimeMillis();
            Map<String, Object> input = new HashMap<>();
            input.put("SEARCH_NAME", savedSearchDTO.getSearchName().trim());
            input.put("SEARCH_QUERY", newQuery);
            input.put("CHART_TYPE", newChartType);
            input.put("MODIFIED_TIME", now);

            Map<String, Object> result = SavedSearchDBUtil.updateSavedSearch(searchId, input);
            APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
            Map<String, Object> responseMeta = new HashMap<>();

            // Update chart type on all provisioned widgets for this saved search
            ApplogWidgetDAO.updateChartTypeBySavedSearchId(searchId, newChartType);
            // The flag is only reported; the update is not refused when the query type changes.
            if (isQueryTypeChanged) {
                responseMeta.put("saved_search_query_type_changed", true);
            }

            new AuditUtil().addChangestoAudit(352, searchId, "am.webclient.applog.audit.savedsearch.update", new String[]{savedSearchDTO.getSearchName().trim()}, now);

            if (savedSearchDTO.getAddToCustomDashboard() != null && savedSearchDTO.getDashboardId() != null) {
                int targetDashboardId = savedSearchDTO.getDashboardId();
                String userName = httpRequest.getRemoteUser();
                String userId = DBUtil.getUserID(userName);
                if (Boolean.TRUE.equals(savedSearchDTO.getAddToCustomDashboard())) {
                    APMUser loggedInUser = buildAPMUser(userName, userId, httpRequest);
                    int widgetId = ApplogDashboardProvisioningService.provisionWidgetForSavedSearchOnDashboard(
                        searchId, newChartType, savedSearchDTO.getSearchName().trim(), newQuery,
                        targetDashboardId, loggedInUser);
                    if (widgetId > 0) {
                        responseMeta.put("custom_dashboard_widget_id", widgetId);
                        responseMeta.put("custom_dashboard_id", targetDashboardId);

                        new AuditUtil().addChangestoAudit(317, widgetId, "am.webclient.applog.audit.widget.add",
                                new String[]{savedSearchDTO.getSearchName().trim(), String.valueOf(targetDashboardId)}, now);
                    }
                } else {
                    try {
                        // The widget ID is read before the delete, so the audit entry can still
                        // name it afterwards.
                        int removedWidgetId = ApplogWidgetDAO.getWidgetIdBySavedSearchIdAndDashboardId(searchId, targetDashboardId);
                        boolean removed = ApplogWidgetDAO.deleteWidgetBySavedSearchIdAndDashboardId(searchId, targetDashboardId);
                        if (removed) {
                            responseMeta.put("custom_dashboard_widget_removed", true);
                            responseMeta.put("custom_dashboard_id", targetDashboardId);
                            if (removedWidgetId > 0) {
                                new AuditUtil().addChangestoAudit(296, removedWidgetId, "am.webclient.applog.audit.widget.delete",
                                        new String[]{savedSearchDTO.getSearchName().trim(), String.valueOf(targetDashboardId)}, now);
                            }
                        }
                    } catch (Exception ex) {
                        // Removal failures are logged and swallowed. The saved-search update has
                        // already been stored and is still reported as successful.
                        AMLog.logApplogAgentErr("ApmApplogService :: updateSavedSearch() :: Failed to remove widget from dashboard " + targetDashboardId + " for searchId=" + searchId, ex);
                    }
                }
            }

            responseDTO.setData(normalizeSavedSearchResponse(result));
            if (!responseMeta.isEmpty()) {
                responseDTO.setMeta(responseMeta);
            }
            return responseDTO;
        } catch (APMAPIException e) {
            throw e;
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApmApplogService :: updateSavedSearch() :: Failed to update saved search: searchId=" + searchId, e);
            throw new APMAPIException(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR, ApplogErrorCodesImpl.SAVED_SEARCH_UPDATE_FAILED);
        }
    }

    /**
     * Deletes several saved searches after checks that apply to the whole batch. Every ID must
     * parse, and no ID may be a default search, be used by a monitor or back a custom-dashboard
     * widget; any hit rejects the batch. Names are read before deletion for the audit. Widgets on
     * AppLog dashboards are removed for each ID before the bulk delete of the searches.
     */
    public APMAPIResponseDTO deleteSavedSearchBulk(List<String> searchIds, HttpServletRequest httpRequest) throws APMAPIException {
        if (searchIds == null || searchIds.isEmpty()) {
            throw new APMAPIException(javax.ws.rs.core.Response.Status.BAD_REQUEST, APMAPIErrorCodesImpl.INVALID_REQUEST_PARAMS);
        }

        List<Long> idList = new ArrayList<>();
        for (String searchId : searchIds) {
            try {
                // Any unparsable ID, such as "12a", rejects the request as INVALID_REQUEST_PARAMS
                // before any lookup.
                idList.add(Long.parseLong(searchId.trim()));
            } catch (Exception ex) {
                throw new APMAPIException(javax.ws.rs.core.Response.Status.BAD_REQUEST, APMAPIErrorCodesImpl.INVALID_REQUEST_PARAMS);
            }
        }

        // Block deletion of default saved searches
        try {
            List<Long> defaultIds = SavedSearchDBUtil.getDefaultSavedSearchIds(idList);
            if (!defaultIds.isEmpty()) {
                AMLog.logApplogAgent("ApmApplogService :: deleteSavedSearchBulk() :: Attempt to delete default saved searches rejected: " + defaultIds);
                throw new APMAPIException(
                        javax.ws.rs.core.Response.Status.BAD_REQUEST, ApplogErrorCodesImpl.SAVED_SEARCH_IS_DEFAULT);
            }
        } catch (APMAPIException e) {
            throw e;
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApmApplogService :: deleteSavedSearchBulk() :: Failed to check default saved searches", e);
            throw new APMAPIException(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR, ApplogErrorCodesImpl.SAVED_SEARCH_DELETE_FAILED);
        }

        // Saved-search dependency validation (reject the entire batch if any search is in use)
        List<Long> inUseIds = isSavedSearchInUse(idList);
        if (!inUseIds.isEmpty()) {
            AMLog.logApplogAgent("ApmApplogService :: deleteSavedSearchBulk() :: Saved searches in use by monitors: " + inUseIds);
            throw new APMAPIException(javax.ws.rs.core.Response.Status.CONFLICT, ApplogErrorCodesImpl.SAVED_SEARCH_IN_USE);
        }

        // Fetch saved search names for audit before deletion
        Map<Long, String> searchNameMap = new HashMap<>();
        for (Long id : idList) {
            try {
                // Name lookups are best-effort. A failure or a missing name leaves no entry for
                // the ID, and the audit below then records the ID itself.
                Map<String, Object> search = SavedSearchDBUtil.getSavedSearch(id);
                if (search != null && search.get("SEARCH_NAME") != null) {
                    searchNameMap.put(id, search.get("SEARCH_NAME").toString());
                }
            } catch (Exception e) {
                AMLog.logApplogAgentErr("ApmApplogService :: deleteSavedSearchBulk() :: Failed to fetch saved search name for id: " + id, e);
            }
        }

        try {
            // Block deletion of searches used by custom dashboard widgets
            List<Long> customDashboardBlockedIds = com.me.apm.dashboard.server.dao.ApplogWidgetDAO.isSavedSearchUsedByCustomDashboard(idList);
            // The blocked IDs are attached to the error info under blocked_ids.
            if (!customDashboardBlockedIds.isEmpty()) {
                AMLog.logApplogAgent("ApmApplogService :: deleteSavedSearchBulk() :: Deletion blocked; searches used by custom dashboard widgets: " + customDashboardBlockedIds);
                throw new APMAPIException(
                        javax.ws.rs.core.Response.Status.CONFLICT, ApplogErrorCodesImpl.SAVED_SEARCH_USED_BY_CUSTOM_DASHBOARD.setInfo("blocked_ids", customDashboardBlockedIds));

            }
        } catch (APMAPIException e) {
            throw e;
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApmApplogService :: deleteSavedSearchBulk() :: Failed to check custom dashboard widget usage", e);
            throw new APMAPIException(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR, ApplogErrorCodesImpl.SAVED_SEARCH_DELETE_FAILED);
        }

        try {
            for (Long id : idList) {
                // Each ID's AppLog dashboard widgets are removed first, then all searches go in
                // one bulk call. A failure anywhere in this block becomes
                // SAVED_SEARCH_DELETE_FAILED.
                int deleted = ApplogWidgetDAO.deleteWidgetsBySavedSearchIdOnApplogDashboards(id);
                AMLog.logApplogAgent("ApmApplogService :: deleteSavedSearchBulk() :: Deleted " + deleted + " AppLog dashboard widget(s) for savedSearchId=" + id);
            }
            SavedSearchDBUtil.deleteSavedSearchBulk(idList);
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApmApplogService :: deleteSavedSearchBulk() :: Failed to delete saved searches", e);
            throw new APMAPIException(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR, ApplogErrorCodesImpl.SAVED_SEARCH_DELETE_FAILED);
        }

        long now = System.currentTimeMillis();
        for (Long id : idList) {
            // One audit entry is written per ID, all with the same timestamp.
            String searchName = searchNameMap.getOrDefault(id, String.valueOf(id));
            new AuditUtil().addChangestoAudit(353, id, "am.webclient.applog.audit.savedsearch.delete", new String[]{searchName}, now);
        }

        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        Map<String, Object> responseData = new HashMap<>();
        // The response echoes the parsed IDs under deleted, in request order.
        responseData.put("deleted", idList);
        responseDTO.setData(responseData);
        return responseDTO;
    }

    /**
     * Returns one saved search. On an admin server, a given server ID forwards the request and the
     * first data object of the reply is returned. Otherwise the local row is read, a missing row
     * gives 404, keys are lower-cased, and dashboard_list is added from the custom dashboards
     * holding this search's widgets.
     */
    public APMAPIResponseDTO getSavedSearch(Long searchId, Long serverId, HttpServletRequest httpRequest) throws APMAPIException {
        try {
            // A serverId is ignored on a non-admin server, and an admin server given none reads
            // its own DB.
            if (EnterpriseUtil.isAdminServer() && serverId != null) {
                String html = forwardToProbe(serverId, SAVED_SEARCHES_API + "/" + searchId, "GET", new HashMap<>());
                return parseProbeSingleResponse(html);
            }
            Map<String, Object> result = SavedSearchDBUtil.getSavedSearch(searchId);
            if (result == null || result.isEmpty()) {
                throw new APMAPIException(javax.ws.rs.core.Response.Status.NOT_FOUND, ApplogErrorCodesImpl.SAVED_SEARCH_NOT_FOUND);
            }
            Map<String, Object> normalized = normalizeSavedSearchResponse(result);

            // Add custom dashboard association info (editable by current user)
            String userName = httpRequest.getRemoteUser();
            String userId = DBUtil.getUserID(userName);
            boolean isEA = httpRequest.isUserInRole("ENTERPRISEADMIN");
            // The caller's user ID and ENTERPRISEADMIN role decide which dashboards the list
            // includes.
            List<Map<String, Object>> dashboardList = ApplogWidgetDAO.getCustomDashboardsByWidgetSavedSearchId(searchId, userId, isEA);
            normalized.put("dashboard_list", dashboardList);

            APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
            responseDTO.setData(normalized);
            return responseDTO;
        } catch (APMAPIException e) {
            throw e;
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApmApplogService :: getSavedSearch() :: Failed to get saved search: searchId=" + searchId, e);
            throw new APMAPIException(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR, ApplogErrorCodesImpl.SAVED_SEARCH_FETCH_FAILED);
        }
    }

    /**
     * Lists saved searches. On an admin server a given server ID forwards the request as
     * getSavedSearch does; otherwise rows are read locally with lower-cased keys. A null result
     * gives an empty list. Every exception, forwarding errors included, becomes
     * SAVED_SEARCH_FETCH_FAILED.
     */
    public APMAPIResponseDTO getAllSavedSearches(Long serverId) throws APMAPIException {
        try {
            if (EnterpriseUtil.isAdminServer() && serverId != null) {
                String html = forwardToProbe(serverId, SAVED_SEARCHES_API, "GET", new HashMap<>());
                return parseProbeListResponse(html);
            }
            List<Map<String, Object>> results = SavedSearchDBUtil.getAllSavedSearches();
            List<Map<String, Object>> converted = new ArrayList<>();
            if (results != null) {
                for (Map<String, Object> row : results) {
                    converted.add(toLowerCaseKeys(row));
                }
            }
            APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
            responseDTO.setData(converted);
            return responseDTO;
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApmApplogService :: getAllSavedSearches() :: Failed to get all saved searches", e);
            throw new APMAPIException(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR, ApplogErrorCodesImpl.SAVED_SEARCH_FETCH_FAILED);
        }
    }

    // ================================================================
    // Recent Search Methods
    // ================================================================

    public APMAPIResponseDTO getRecentSearches(HttpServletRequest httpRequest, Long serverId) throws APMAPIException {
        try {
            // Forwarding follows the same rule as the saved-search reads. Locally, the row count
            // is capped by getMaxRecentSearches and keys are lower-cased.
            if (EnterpriseUtil.isAdminServer() && serverId != null) {
                String html = forwardToProbe(serverId, RECENT_SEARCHES_API, "GET", new HashMap<>());
                return parseProbeListResponse(html);
            }
            // Limited to the configured maximum number of recent searches.
            List<Map<String, Object>> results = RecentSearchDBUtil.getRecentSearches(RecentSearchDBUtil.getMaxRecentSearches());
            List<Map<String, Object>> converted = new ArrayList<>();
            if (results != null) {
                for (Map<String, Object> row : results) {
                    converted.add(toLowerCaseKeys(row));
                }
            }
            APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
            responseDTO.setData(converted);
            return responseDTO;
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApmApplogService :: getRecentSearches() :: Failed to get recent searches", e);
            throw new APMAPIException(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR, ApplogErrorCodesImpl.RECENT_SEARCH_FETCH_FAILED);
        }
    }

    /**
     * Clears the stored recent searches through RecentSearchDBUtil and returns a response with no
     * data. Failures become RECENT_SEARCH_CLEAR_FAILED.
     */
    public APMAPIResponseDTO clearRecentSearches(HttpServletRequest httpRequest) throws APMAPIException {
        try {
            RecentSearchDBUtil.clearRecentSearches();
            APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
            return responseDTO;
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApmApplogService :: clearRecentSearches() :: Failed to clear recent searches", e);
            throw new APMAPIException(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR, ApplogErrorCodesImpl.RECENT_SEARCH_CLEAR_FAILED);
        }
    }

    /**
     * Reads a Long from a map entry. It falls back to defaultValue for a null map or key, a
     * missing value, or a value that does not parse: {"a": "12"} gives 12 and {"a": "x"} gives the
     * default.
     */
    private static Long parseLong(Map<?, ?> map, String key, Long defaultValue) {
        if (map == null || key == null) {
            return defaultValue;
        }
        Object value = map.get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(String.valueOf(value));
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    /**
     * Builds the user passed to dashboard provisioning from request data. A user ID that does not
     * parse is replaced by 1. The role is ENTERPRISEADMIN when the request is in that role and
     * ADMIN otherwise; no other roles are checked.
     */
    private static APMUser buildAPMUser(String userName, String userId, javax.servlet.http.HttpServletRequest request) {
        APMUser user = new APMUser();
        try { user.setUserID(Long.parseLong(userId)); } catch (Exception ignored) { user.setUserID(1L); }
        user.setName(userName);
        String role = request.isUserInRole("ENTERPRISEADMIN") ? "ENTERPRISEADMIN" : "ADMIN";
        user.setRole(role);
        return user;
    }
}
