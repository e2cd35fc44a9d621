package com.calvodex.apminsight.server.mo;

import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.apminsight.AgentResponseQueue;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.response.ResponseCode;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.server.APMInsightConstants;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.dao.ResourceType;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.util.InsightUtilApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

/**
 * Shared part of the managers of APM Insight monitors: which ids a request names, and telling the
 * agents that their monitor was managed, unmanaged or deleted. An agent learns it from the
 * response code queued for its instance, which the next reply to the agent carries.
 */
public abstract class BasicAPMInsightMOManager implements APMInsightConstants {

    /**
     * The ids named by the request parameter "resourceId", or else by the CSV parameter
     * "resourceIds"; null when the request names none. With the request attribute "isApplication"
     * set to true each id is an application and is given followed by the ids of its instances.
     */
    protected Long[] getIdsToProcess(HttpServletRequest request, ResponseCode requestOpn) throws Exception {
        String resourceId = request.getParameter("resourceId");
        String resourceIds = request.getParameter("resourceIds");
        String[] ids;
        if (!StringUtils.isEmptyString(resourceId)) {
            ids = new String[]{resourceId.trim()};
        } else if (!StringUtils.isEmptyString(resourceIds)) {
            ids = StringUtils.getAsArrayFromCSV(resourceIds);
        } else {
            return null;
        }
        boolean isApplication = Boolean.TRUE.equals(request.getAttribute("isApplication"));
        Set<Long> result = new LinkedHashSet<Long>();
        for (String id : ids) {
            long longId = StringUtils.getAsLong(id);
            result.add(longId);
            if (isApplication) {
                ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfo(longId);
                if (appInfo != null) {
                    result.addAll(Arrays.asList(appInfo.getInstanceIds()));
                }
            }
        }
        APMInsightLogger.getClientLogger().log(Level.FINE, "Ids to {0}: {1}", new Object[]{requestOpn, result});
        return result.toArray(new Long[result.size()]);
    }

    /**
     * Queues the response code for every APM Insight application and instance among the ids and
     * returns the ids to act on, as String[]. Manage and unmanage also refresh the list of
     * unmanaged monitors. For DELETE_AGENT the result adds each application all of whose instances
     * are deleted, so that it is deleted with them. Ids that are no APM Insight monitor are passed
     * through untouched; on failure the ids are returned as given.
     */
    public static Object updateApmInsightMOState(String[] resourceIds, ResponseCode responseCode) {
        if (resourceIds == null || resourceIds.length == 0) {
            return resourceIds;
        }
        try {
            String[] resourceTypes = new String[]{ResourceType.INSTANCE.getName(), ResourceType.APPLICATION.getName()};
            Long[] apmInsightIds = DBUtil.getResourceIdForType(resourceTypes, StringUtils.getAsCSV(resourceIds, false));
            if (apmInsightIds == null || apmInsightIds.length == 0) {
                return resourceIds;
            }
            AgentResponseQueue.add(apmInsightIds, responseCode);
            if (!ResponseCode.DELETE_AGENT.equals(responseCode)) {
                InsightUtilApi.updateUnManagedNodes();
                return resourceIds;
            }
            Set<String> result = new LinkedHashSet<String>(Arrays.asList(resourceIds));
            for (Long applicationId : getApplicationsLeftWithoutInstances(apmInsightIds)) {
                result.add(String.valueOf(applicationId));
            }
            return result.toArray(new String[result.size()]);
        } catch (Exception ex) {
            APMInsightLogger.getClientLogger().log(Level.WARNING, "Unable to update the APM Insight monitor state to " + responseCode, ex);
        }
        return resourceIds;
    }

    private static List<Long> getApplicationsLeftWithoutInstances(Long[] deletedIds) {
        Set<Long> deleted = new LinkedHashSet<Long>(Arrays.asList(deletedIds));
        Map<Long, Integer> deletedPerApplication = new HashMap<Long, Integer>();
        Map<Long, ApplicationInfo> applications = APMInsightDBUtil.getAllApplicationInfo();
        for (ApplicationInfo appInfo : applications.values()) {
            for (Long instanceId : appInfo.getInstanceIds()) {
                if (deleted.contains(instanceId)) {
                    Integer count = deletedPerApplication.get(appInfo.getApplicationId());
                    deletedPerApplication.put(appInfo.getApplicationId(), count == null ? 1 : count + 1);
                }
            }
        }
        List<Long> emptied = new ArrayList<Long>();
        for (Map.Entry<Long, Integer> entry : deletedPerApplication.entrySet()) {
            if (applications.get(entry.getKey()).getInstanceCount() == entry.getValue()) {
                emptied.add(entry.getKey());
            }
        }
        return emptied;
    }
}
