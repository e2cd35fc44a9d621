package com.me.apm.common.api.security;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.adventnet.appmanager.util.UserSessionHandler;
import com.adventnet.appmanager.utils.client.CommonAPIUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.usermanagement.dao.APMUserManagementDao;
import com.me.apm.usermanagement.model.APMUser;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.Response;

/**
 * The user and roles of a web request. As the web app's filter (web.xml) it signs users in: a
 * form login (j_username, j_password posted to /j_security_check) keeps the user in the session
 * and then shows the page first asked for; a REST request (/api/..., /client/api/...,
 * /AppManager/...) without a session gives its user's API key as the "apikey" header or
 * parameter. The user (an APMUser) is then the request's
 * principal, its groups of AM_UserGroupTable its roles. A REST request without either is refused
 * with 401; any other page without a session gets the login page.
 */
public class APMSecurityProvider implements Filter {

    /** The roles a user of the product may hold. */
    public static final String[] ROLES = { "ADMIN", "ENTERPRISEADMIN", "DELEGATEDADMIN", "OPERATOR", "USERS", "MANAGER", "DEMO" };

    static final String SESSION_USER = "APMUser"; // No I18N
    static final String SESSION_ROLES = "APMUserRoles"; // No I18N
    static final String LOGIN_PAGE = "/login.html"; // No I18N
    static final String LOGIN_TARGET = "APMLoginTarget"; // No I18N
    static final String FAILOVER_SERVLET = "/servlet/FailOverHelperServlet"; // No I18N
    static final List<String> TABLE_DATA_ROUTES = Arrays.asList("/AppManager/json/GetAlltableData", "/AppManager/json/ModifyTableData"); // No I18N
    static final String MAS_SERVER_CMD = "/servlet/mas_servercmd"; // No I18N

    public static String getRemoteUsername(HttpServletRequest request) {
        return request.getRemoteUser();
    }

    /**
     * For a request of the REST API servlet the user is the owner of the request's API key, which
     * the login set as the principal; otherwise the session's user.
     */
    public static String getRemoteUsername(HttpServletRequest request, boolean isRestAPIServletURL) {
        if (isRestAPIServletURL) {
            Principal principal = request.getUserPrincipal();
            if (principal instanceof APMUser) {
                return principal.getName();
            }
        }
        return getRemoteUsername(request);
    }

    /** The roles the request's user holds, or null when the request has no user. */
    public static String[] getUserRolesFromRequest(HttpServletRequest request) {
        if (request.getUserPrincipal() == null) {
            return null;
        }
        List<String> roles = new ArrayList<>();
        for (String role : ROLES) {
            if (request.isUserInRole(role)) {
                roles.add(role);
            }
        }
        return roles.toArray(new String[0]);
    }

    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;
        String pathInfo = request.getPathInfo();
        String path = request.getServletPath() + (pathInfo != null ? pathInfo : "");
        // /resources/: the MLet files that monitored application servers fetch with no login;
        // FAILOVER_SERVLET: a standby server's requests to its primary, which carry no login;
        // TABLE_DATA_ROUTES: the table compare's, whose API key TableDataServlet checks and answers
        // as the compare reads it; MAS_SERVER_CMD: the admin server's sync, whose sync key
        // MasServerCmdServlet checks
        if (path.startsWith("/unauthenticatedservlets/") || LOGIN_PAGE.equals(path) || path.startsWith("/resources/") || FAILOVER_SERVLET.equals(path)
                || TABLE_DATA_ROUTES.contains(path) || MAS_SERVER_CMD.equals(path)) {
            chain.doFilter(request, response);
            return;
        }
        if ("/j_security_check".equals(path)) {
            login(request, response);
            return;
        }
        HttpSession session = request.getSession(false);
        APMUser user = session != null ? (APMUser) session.getAttribute(SESSION_USER) : null;
        List<String> roles = user != null ? (List<String>) session.getAttribute(SESSION_ROLES) : null;
        String scheme = HttpServletRequest.FORM_AUTH;
        boolean rest = path.startsWith("/api/") || path.startsWith("/client/api/") || path.startsWith("/AppManager/");
        if (user == null && rest) {
            String apikey = request.getHeader("apikey");
            if (apikey == null) {
                apikey = request.getParameter("apikey");
            }
            if (apikey != null) {
                try {
                    user = CommonAPIUtil.getUserDetails(apikey);
                    roles = user != null ? APMUserManagementDao.getUserRoles(user.getName()) : null;
                    scheme = "APIKEY"; // No I18N
                } catch (Exception e) {
                    AMLog.debug("APMSecurityProvider :: the API key could not be checked : " + e.getMessage());
                    user = null;
                }
            }
        }
        if (user == null) {
            if (rest) {
                APMAPIException refused = new APMAPIException(Response.Status.UNAUTHORIZED, APMAPIErrorCodesImpl.USER_UNAUTHORIZED);
                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                response.setContentType("application/json");
                new ObjectMapper().writeValue(response.getOutputStream(), refused.getResponse().getEntity());
            } else {
                // The page asked for is shown once the login succeeds (as the form login of the
                // web container does).
                String query = request.getQueryString();
                request.getSession(true).setAttribute(LOGIN_TARGET, request.getRequestURI() + (query != null ? "?" + query : ""));
                request.getRequestDispatcher(LOGIN_PAGE).forward(request, response);
            }
            return;
        }
        chain.doFilter(new SignedInRequest(request, user, roles, scheme), response);
    }

    /**
     * Checks j_username and j_password against the user's stored password. A user whose account
     * is locked (UserSessionHandler: by the super admin, or after too many failed logins while the
     * account lockout is on) is refused; each failed login counts, and the count reaching
     * am.admin.usermgmt.accountlockout.count locks the account for the lockout timeout. A login
     * starts the user's session record (AM_UserSession).
     */
    private void login(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        String userName = request.getParameter("j_username");
        String password = request.getParameter("j_password");
        APMUser user = null;
        List<String> roles = null;
        UserSessionHandler sessions = UserSessionHandler.getInstance();
        String userId = userName != null ? DBUtil.getUserID(userName) : null;
        boolean known = userId != null && !userId.isEmpty() && !"-1".equals(userId);
        try {
            if (known && sessions.isUserLoginRestricted(userName, Long.valueOf(userId))) {
                AMLog.debug("APMSecurityProvider :: login of " + userName + " refused : the account is locked");
            } else if (userName != null && password != null && UserCreationUtil.authenticateUserPassword(userName, password)) {
                user = APMUserManagementDao.getUserInfo(userName);
                roles = user != null ? APMUserManagementDao.getUserRoles(userName) : null;
            } else if (known) {
                int failures = sessions.updateLoginFailure(userName);
                if (sessions.getAccLockEnabledStatus() && failures >= sessions.getAccLockCountValue()) {
                    sessions.lockAccount(userId, userName);
                }
            }
        } catch (Exception e) {
            AMLog.debug("APMSecurityProvider :: login of " + userName + " failed : " + e.getMessage());
            user = null;
        }
        if (user == null) {
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            request.getRequestDispatcher(LOGIN_PAGE).forward(request, response);
            return;
        }
        sessions.removeFailureCount(userName);
        HttpSession old = request.getSession(false);
        String target = null;
        if (old != null) {
            target = (String) old.getAttribute(LOGIN_TARGET);
            old.invalidate();
        }
        HttpSession session = request.getSession(true);
        session.setAttribute(SESSION_USER, user);
        session.setAttribute(SESSION_ROLES, roles);
        Properties details = new Properties();
        details.setProperty("USERNAME", userName);
        details.setProperty("HOSTNAME", request.getRemoteHost());
        String agent = request.getHeader("User-Agent");
        details.setProperty("OS", agent != null ? agent : "");
        details.setProperty("BROWSER", agent != null ? agent : "");
        sessions.setSessionValueForUserId(userName, session, userId, details);
        response.sendRedirect(target != null && target.startsWith(request.getContextPath() + "/") ? target : request.getContextPath() + "/");
    }

    /** The request as the signed-in user makes it. */
    static class SignedInRequest extends HttpServletRequestWrapper {
        private final APMUser user;
        private final List<String> roles;
        private final String scheme;

        SignedInRequest(HttpServletRequest request, APMUser user, List<String> roles, String scheme) {
            super(request);
            this.user = user;
            this.roles = roles != null ? roles : Collections.<String>emptyList();
            this.scheme = scheme;
        }

        @Override
        public Principal getUserPrincipal() {
            return user;
        }

        @Override
        public String getRemoteUser() {
            return user.getName();
        }

        @Override
        public boolean isUserInRole(String role) {
            return roles.contains(role);
        }

        @Override
        public String getAuthType() {
            return scheme;
        }
    }
}
