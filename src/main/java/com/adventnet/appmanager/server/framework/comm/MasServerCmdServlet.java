package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.fault.AMEventBuffer;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A managed server's side of /servlet/mas_servercmd, the admin server's sync of its changes
 * (AAMSynchRP, "operation" = "dataSynchup"). The form's "eeSyncKey" (URL-encoded) is the key the
 * admin server gave this server (EnterpriseUtil.authenticateKey); a wrong or missing key is
 * answered 403, which the admin server takes as a failed authentication. The other form fields
 * are the admin server's sync state (SynchAlgoInfoProvider, read as HClient reads a request);
 * the answer is the SQL lines of what changed here since then (CommDBUtil.fetchDataForSynch, a
 * quick sync when "quickSynch" is true), one a line, with the push model's state in the headers
 * MAS_PushModelSyncStatus and MAS_PushModelEnabledStatus.
 */
public class MasServerCmdServlet extends HttpServlet {

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (!EnterpriseUtil.authenticateKey(request.getParameter("eeSyncKey"), true)) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        Map algoInfo = HClient.getQueryString(request);
        if (!"dataSynchup".equals(algoInfo.get("operation"))) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        StringWriter sw = new StringWriter();
        try {
            CommDBUtil.fetchDataForSynch(sw, algoInfo);
        } catch (Exception e) {
            AMLog.logSyncErr("MasServerCmdServlet : the sync's changes could not be read", e);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }
        AMEventBuffer eventBuffer = AMEventBuffer.getInstance();
        response.setHeader("MAS_PushModelSyncStatus", String.valueOf(eventBuffer.isEventSynchedInAdminServer())); // No I18N
        response.setHeader("MAS_PushModelEnabledStatus", String.valueOf(eventBuffer.isPushModelSynchingEnabled())); // No I18N
        response.setContentType("text/plain;charset=UTF-8"); // No I18N
        response.getWriter().write(sw.toString());
    }
}
