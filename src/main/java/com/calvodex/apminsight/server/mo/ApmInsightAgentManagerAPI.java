package com.calvodex.apminsight.server.mo;

import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.calvodex.apminsight.apm.mo.ApmInsightMOManager;
import com.calvodex.apminsight.common.response.ResponseCode;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.server.dao.ResourceType;

/**
 * Static access to the APM Insight monitors' manager for the tasks that act on agents without a
 * request: the auto-scale schedulers delete, unmanage and manage applications and instances
 * through it.
 */
public class ApmInsightAgentManagerAPI {

    private static final ApmInsightMOManager MO_MANAGER = new ApmInsightMOManager();

    private ApmInsightAgentManagerAPI() {
    }

    /**
     * Deletes the instance's monitor (with its application when it is the last instance) and
     * queues the delete response for its agent.
     */
    public static boolean deleteAgents(ResourceType resType, long resourceId) throws Exception {
        return MO_MANAGER.deleteAgents(resType, resourceId);
    }

    /**
     * Unmanages the monitors, so their data is no longer taken, and queues the unmanage response
     * for their agents.
     */
    public static void autoscaleUnmanageAgents(Long[] resourceIds) throws Exception {
        String[] ids = StringUtils.convertToStringArray(resourceIds);
        DataCollectionControllerUtil.updateUnManageMonitors(ids, null);
        BasicAPMInsightMOManager.updateApmInsightMOState(ids, ResponseCode.UNMANAGE_AGENT);
    }

    /**
     * Manages the monitors again and queues the manage response for their agents.
     */
    public static void autoscaleManageAgents(Long[] resourceIds) throws Exception {
        String[] ids = StringUtils.convertToStringArray(resourceIds);
        DataCollectionControllerUtil.updateManageMonitors(ids, null);
        BasicAPMInsightMOManager.updateApmInsightMOState(ids, ResponseCode.MANAGE_AGENT);
    }
}
