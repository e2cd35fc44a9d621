// Stand-in for the agent framework's AppLog upload handler: the base class the server extends
// to take log files that its AppLog agents push (see ApplogUploadServlet).
package com.talrazo.plus.client.api.handler;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ApplogUploadHandler {

    /** The agent's request being served (set by the framework before each call). */
    protected AgentRequest agentReqObject;

    public void setAgentRequest(AgentRequest agentRequest) {
        this.agentReqObject = agentRequest;
    }

    /** Takes the log data of an upload; answers through response headers. */
    public abstract void handleUploadData(InputStream inputStream, LogRequestData logRequestData, HttpServletRequest req, HttpServletResponse response);

    /** Tells the agent (response header) whether it may push logs. */
    public abstract void doLicenseCheckValidation(HttpServletRequest req, HttpServletResponse response);

    /** The agent that sent the request. */
    public static class AgentRequest {
        private final String agentKey;

        public AgentRequest(String agentKey) {
            this.agentKey = agentKey;
        }

        public String getAgentKey() {
            return agentKey;
        }
    }

    /** What an upload declares: its log type, size in bytes and agent. */
    public static class LogRequestData {
        private final String logType;
        private final String logSize;
        private final String agentKey;

        public LogRequestData(String logType, String logSize, String agentKey) {
            this.logType = logType;
            this.logSize = logSize;
            this.agentKey = agentKey;
        }

        public String getLogType() {
            return logType;
        }

        public String getLogSize() {
            return logSize;
        }

        public String getAgentKey() {
            return agentKey;
        }
    }
}
