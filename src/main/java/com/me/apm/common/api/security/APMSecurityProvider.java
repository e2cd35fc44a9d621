package com.me.apm.common.api.security;

import com.me.apm.usermanagement.model.APMUser;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The user and roles of a web request, as the web app's login (session or API key) set them on
 * the request.
 */
public class APMSecurityProvider {

    /** The roles a user of the product may hold. */
    public static final String[] ROLES = { "ADMIN", "ENTERPRISEADMIN", "DELEGATEDADMIN", "OPERATOR", "USERS", "MANAGER", "DEMO" };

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
}
