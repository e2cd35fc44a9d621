package com.adventnet.nms.servlets;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the start's check of the web server (CheckWebServerConnection, which reads the answer
 * for "Successfully"); reached without signing in.
 */
public class ConnectionCheckServlet extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setContentType("text/plain");
        response.getWriter().println("Connected Successfully");
    }
}
