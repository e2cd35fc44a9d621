/*
 * Validates how the filters of an alarm-listing request combine and, once they pass, hands the
 * request, pagination and user to the alarm DAO for the lookup. getAlerts always runs
 * validateFilters first, so the DAO only receives requests whose filters agree with each other.
 * Each rejected combination becomes a BAD_REQUEST APMAPIException with code INVALID_REQUEST_PARAMS
 * and a message fetched by key. Unexpected failures during validation become
 * INTERNAL_SERVER_ERROR.
 */
package com.me.apm.alarm.api.v3.service;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.alarm.api.v3.dao.APMAlarmDao;
import com.me.apm.alarm.api.v3.model.ListAlarmsRequestDTO;
import com.me.apm.common.api.request.APMPaginationRequestDTO;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.usermanagement.api.v3.model.APMUser;

import javax.ws.rs.core.Response;

public class APMAlarmsService {

    /**
     * Created with the service, so each service instance has its own DAO; the class holds no other
     * state.
     */
    private APMAlarmDao alarmDao = new APMAlarmDao();

    /**
     * Runs a fixed sequence of checks and throws at the first that fails, so a request that breaks
     * several rules reports only the earliest; it returns normally when all pass. The flags
     * computed first group related parameters so that each check can test a whole family at once.
     */
    public void validateFilters(ListAlarmsRequestDTO params) throws APMAPIException {
        try {
            // True if any of the three custom field parts is set; the completeness check further
            // down then requires all three.
            boolean customFieldParamsPresent = params.getCustomFieldName() != null || params.getCustomFieldValue() != null || params.getCustomFieldType() != null;
            boolean typeOrCategoryParamsPresent = params.getMonitorType() != null || params.getCategory() != null;
            boolean groupParamsPresent = params.getMonitorGroup() != null || params.getMonitorGroupId() != null;
            boolean monitorFilterParamsPresent = params.getResourceId() != null || params.getMonitorName() != null;
            boolean onlyMonitorsOrMonitorGroupsPresent = (params.isOnlyMonitorGroups() || params.isOnlyMonitors());

            // Check for mixed filters
            if (params.getMonitorName() != null && (groupParamsPresent || params.getResourceId() != null || customFieldParamsPresent || typeOrCategoryParamsPresent || onlyMonitorsOrMonitorGroupsPresent)) {
                // A monitor name must stand alone: it is rejected alongside a resource ID, any
                // group parameter, any custom field or type/category parameter, or either
                // only-monitors flag.
                String errorMessage = FormatUtil.getString("am.alarms.v3.monitorname.validation.error");
                throw new APMAPIException(Response.Status.BAD_REQUEST, "INVALID_REQUEST_PARAMS", errorMessage);
            }

            // A resource ID excludes the same set of filters; monitorName plus resourceId is
            // already caught by the check above.
            if (params.getResourceId() != null && (groupParamsPresent || params.getMonitorName() != null || customFieldParamsPresent || typeOrCategoryParamsPresent || onlyMonitorsOrMonitorGroupsPresent)) {
                String errorMessage = FormatUtil.getString("am.alarms.v3.resourceid.validation.error");
                throw new APMAPIException(Response.Status.BAD_REQUEST, "INVALID_REQUEST_PARAMS", errorMessage);
            }

            // A group name cannot go with monitor filters, a group ID or custom fields, but it may
            // combine with monitor type, category and the only-monitors flags.
            if (params.getMonitorGroup() != null && (monitorFilterParamsPresent || params.getMonitorGroupId() != null || customFieldParamsPresent)) {
                String errorMessage = FormatUtil.getString("am.alarms.v3.groupname.validation.error");
                throw new APMAPIException(Response.Status.BAD_REQUEST, "INVALID_REQUEST_PARAMS", errorMessage);
            }

            // Mirrors the group name rule, so group name and group ID are mutually exclusive
            // whichever is checked.
            if (params.getMonitorGroupId() != null && (monitorFilterParamsPresent || params.getMonitorGroup() != null || customFieldParamsPresent)) {
                String errorMessage = FormatUtil.getString("am.alarms.v3.groupid.validation.error");
                throw new APMAPIException(Response.Status.BAD_REQUEST, "INVALID_REQUEST_PARAMS", errorMessage);
            }

            // Type and category are alternatives; either one alone is accepted.
            if (params.getMonitorType() != null && params.getCategory() != null) {
                String errorMessage = FormatUtil.getString("am.alarms.v3.monitortype.validation.error");
                throw new APMAPIException(Response.Status.BAD_REQUEST, "INVALID_REQUEST_PARAMS", errorMessage);
            }

            // A named duration replaces explicit times, so giving it together with startTime or
            // endTime is rejected.
            if (params.getDuration() != null && (params.getStartTime() != null || params.getEndTime() != null)) {
                String errorMessage = FormatUtil.getString("am.alarms.v3.duration.validation.error");
                throw new APMAPIException(Response.Status.BAD_REQUEST, "INVALID_REQUEST_PARAMS", errorMessage);
            }

            if (params.isOnlyMonitors() && params.isOnlyMonitorGroups()) {
                String errorMessage = FormatUtil.getString("am.alarms.v3.onlymonitors.validation.error");
                throw new APMAPIException(Response.Status.BAD_REQUEST, "INVALID_REQUEST_PARAMS", errorMessage);
            }

            // Attribute ID and attribute type are mutually exclusive.
            if (params.getAttributeId() != null && params.getAttributeType() != null) {
                String errorMessage = FormatUtil.getString("am.alarms.v3.onlymonitorgroups.validation.error");
                throw new APMAPIException(Response.Status.BAD_REQUEST, "INVALID_REQUEST_PARAMS", errorMessage);
            }

            // Check for complete custom field parameters
            if (customFieldParamsPresent && (params.getCustomFieldName() == null || params.getCustomFieldValue() == null || params.getCustomFieldType() == null)) {
                // Custom fields are all-or-nothing: setting only the name and value without the
                // type fails here.
                String errorMessage = FormatUtil.getString("am.alarms.v3.customfield.validation.error");
                throw new APMAPIException(Response.Status.BAD_REQUEST, "INVALID_REQUEST_PARAMS", errorMessage);
            }

            // Check for time parameters
            if (params.getStartTime() != null && params.getEndTime() != null && params.getStartTime() >= params.getEndTime()) {
                // Start must be strictly before end, so equal values such as start=end=1000 are
                // rejected; a lone start or end time passes this check.
                String errorMessage = FormatUtil.getString("am.alarms.v3.time.validation.error");
                throw new APMAPIException(Response.Status.BAD_REQUEST, "INVALID_REQUEST_PARAMS", errorMessage);
            }

        } catch (APMAPIException ex) {
            // Validation errors are logged at debug level and rethrown unchanged, so the client
            // keeps the specific message.
            AMLog.debug("APMAlarmService :: validateFilters() :: Error occurred :: " + ex.getMessage());
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any other failure inside the checks, such as a runtime exception from a getter or a
            // message lookup, is reported as a generic server error.
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }
    }

    public APMAPIResponseDTO getAlerts(ListAlarmsRequestDTO requestParams, APMPaginationRequestDTO paginationParams, APMUser userDetails) throws APMAPIException {
        // Validation must come first: if it throws, the DAO is never queried.
        validateFilters(requestParams);
        return alarmDao.getAlerts(requestParams, paginationParams, userDetails);
    }
}
