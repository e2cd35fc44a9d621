// Stand-in for the agent framework's endpoint to which AppLog agents push their logs: POST with
// the headers "agent-key", "log-type" and "log-size" and the log data as the body uploads;
// GET asks whether logs may be pushed. The server's handler class is the servlet's init
// parameter "handler" (a subclass of ApplogUploadHandler); its answers are response headers.
package com.talrazo.plus.client.servlet;

import com.talrazo.plus.client.api.handler.ApplogUploadHandler;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ApplogUploadServlet extends HttpServlet {

    private ApplogUploadHandler newHandler(HttpServletRequest req) throws ServletException {
        try {
            ApplogUploadHandler handler = (ApplogUploadHandler) Class.forName(getInitParameter("handler")).getDeclaredConstructor().newInstance();
            handler.setAgentRequest(new ApplogUploadHandler.AgentRequest(req.getHeader("agent-key")));
            return handler;
        } catch (ReflectiveOperationException e) {
            throw new ServletException("AppLog upload handler not available", e);
        }
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        if (req.getHeader("agent-key") == null || req.getHeader("log-type") == null || req.getHeader("log-size") == null) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "agent-key, log-type and log-size are required");
            return;
        }
        ApplogUploadHandler.LogRequestData data = new ApplogUploadHandler.LogRequestData(req.getHeader("log-type"), req.getHeader("log-size"), req.getHeader("agent-key"));
        newHandler(req).handleUploadData(req.getInputStream(), data, req, resp);
        resp.setStatus(HttpServletResponse.SC_OK);
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        if (req.getHeader("agent-key") == null) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "agent-key is required");
            return;
        }
        newHandler(req).doLicenseCheckValidation(req, resp);
        resp.setStatus(HttpServletResponse.SC_OK);
    }
}
