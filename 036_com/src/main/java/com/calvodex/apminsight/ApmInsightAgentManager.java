/*
 * Defines the operations that take agents and applications in and out of management or delete
 * them, each driven by an HTTP request and reporting success as a boolean.
 */
package com.calvodex.apminsight;

import javax.servlet.http.HttpServletRequest;

public interface ApmInsightAgentManager {

    public boolean manageAgents(HttpServletRequest request) throws Exception;
    public boolean unManageAgents(HttpServletRequest request) throws Exception;
    public boolean deleteAgents(HttpServletRequest request) throws Exception;

    /**
     * The application operations mirror the agent operations above.
     */
    public boolean manageApplications(HttpServletRequest request) throws Exception;
    public boolean unManageApplications(HttpServletRequest request) throws Exception;
    public boolean deleteApplications(HttpServletRequest request) throws Exception;

}
