/*
 * Static facade that forwards each agent and application operation to one ApmInsightMOManager
 * created when the class loads. Callers use these static methods or getInstance instead of
 * constructing a manager.
 */
package com.calvodex.apminsight;

import com.calvodex.apminsight.apm.datamodel.ApmInsightMOManager;

import javax.servlet.http.HttpServletRequest;

public class ApmInsightAgentManagerAPI {

    /**
     * Created once at class initialization and shared by every call, so the manager must tolerate
     * concurrent requests.
     */
    private static final ApmInsightAgentManager APMINSIGHT_AGENTMANAGER = new ApmInsightMOManager();

    public static ApmInsightAgentManager getInstance() {

        return APMINSIGHT_AGENTMANAGER;
    }

    public static boolean manageAgents(HttpServletRequest request) throws Exception {

        // The other static methods forward the same way, returning the manager's result and
        // letting its exceptions propagate.
        return getInstance().manageAgents(request);
    }

    public static boolean unManageAgents(HttpServletRequest request) throws Exception {

        return getInstance().unManageAgents(request);
    }

    public static boolean deleteAgents(HttpServletRequest request) throws Exception {

        return getInstance().deleteAgents(request);
    }

    public static boolean manageApplications(HttpServletRequest request) throws Exception {

        return getInstance().manageApplications(request);
    }

    public static boolean unManageApplications(HttpServletRequest request) throws Exception {

        return getInstance().unManageApplications(request);
    }

    public static boolean deleteApplications(HttpServletRequest request) throws Exception {

        return getInstance().deleteApplications(request);
    }
}
