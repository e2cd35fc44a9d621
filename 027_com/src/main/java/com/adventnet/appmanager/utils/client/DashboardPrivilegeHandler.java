/*
 * Decides, for each incoming request, whether the signed-in user may read, change or create a
 * dashboard, widget, bookmark, map view or NOC view that the request names. Each public check
 * takes the request and its matched ActionRule and returns true to let the request through. Each
 * check reads ids from request parameters, from path segments or from the filtered JSON body. It
 * resolves the user's id and role through DBUtil, maps widget ids to their owning page, and then
 * asks one of two DashboardDAO classes about association and editability. Lookup or parse failures
 * mostly end in a false result rather than an exception, and none of the methods keep state
 * between calls.
 */
package com.adventnet.appmanager.utils.client;

import com.adventnet.appmanager.dashboard.dao.DashboardDAO;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.struts.beans.ClientDBUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.common.api.security.APMSecurityProvider;
import com.me.apm.dashboard.server.constants.DashboardType;
import com.me.apm.dashboard.server.constants.WidgetTypes;
import com.me.apm.dashboard.server.dao.WidgetDAO;
import com.me.apm.dashboard.server.model.DashboardConfigResponseDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static-only holder of the checks. Most checks that deny access store a localized message under
 * the request attribute IAMSecurityException_api_i18nkey before returning false, so whatever
 * builds the error response can report which id was refused. A few checks add their own string
 * flags, such as isValidWidgetId, and some return false without setting any attribute.
 */
@SuppressWarnings({"java:S1860","java:S3776"})
public class DashboardPrivilegeHandler
{
    
    // Parameter-based read check. It returns false when widgetid is absent or invalid; otherwise
    // the widget's page must be associated with the user. If a pageid parameter is also sent, it
    // must name that same page.
    public static boolean checkIfWidgetIsAssociated(HttpServletRequest request, ActionRule rule)
    {
        boolean isOwned = false;
        String widgetid = request.getParameter("widgetid");
        String clientPageId = request.getParameter("pageid");
        try
        {
            if(SecurityUtil.isValid(widgetid))
            {
                String username = APMSecurityProvider.getRemoteUsername(request);
                Properties userInfo = DBUtil.getUserInfo(username);
                String userrole = DBUtil.getUserRole(username,userInfo);
                // A missing USERID property defaults to -1, so the association lookup still runs
                // with an id that matches no stored user.
                int userid = Integer.parseInt(userInfo.getProperty("USERID","-1"));
                // Resolves the widget to its owning page, because association is stored per page
                // and not per widget.
                int pageid = DashboardDAO.getPageIdByWidgetId(Integer.parseInt(widgetid));
                if(DashboardDAO.checkPageAssociation(pageid,userid,username,userrole))
                {
                    isOwned = true;
                }
                // The client-supplied pageid can only narrow an already granted result. It can
                // never turn a denial into an approval, because it is only read while isOwned is
                // true.
                if(SecurityUtil.isValid(clientPageId))
                {
                    if(isOwned)
                    {
                        isOwned = (pageid == Integer.parseInt(clientPageId))? true : false;
                    }
                }
            }
        }
        catch(Exception e)
        {
            AMLog.debug("DashboardPrivilegeHandler :: checkIfWidgetIsAssociated :: Exception has occurred : "+e.getMessage());
        }
        return isOwned;
    }
    
    // Same flow as checkIfWidgetIsAssociated, with one extra step: after association succeeds, the
    // page must also be editable by this user id. A pageid parameter, when present, must again
    // match the widget's real page.
    public static boolean checkIfWidgetIsEditable(HttpServletRequest request, ActionRule rule)
    {
        boolean isOwned = false;
        String widgetid = request.getParameter("widgetid");
        String clientPageId = request.getParameter("pageid");
        try
        {
            if(SecurityUtil.isValid(widgetid))
            {
                String username = APMSecurityProvider.getRemoteUsername(request);
                Properties userInfo = DBUtil.getUserInfo(username);
                String userrole = DBUtil.getUserRole(username,userInfo);
                int userid = Integer.parseInt(userInfo.getProperty("USERID","-1"));
                int pageid = DashboardDAO.getPageIdByWidgetId(Integer.parseInt(widgetid));
                if(DashboardDAO.checkPageAssociation(pageid,userid,username,userrole))
                {
                    if(DashboardDAO.checkIfDashboardEditable(pageid, userid))
                    {
                        isOwned = true;
                    }
                }
                if(SecurityUtil.isValid(clientPageId))
                {
                    if(isOwned)
                    {
                        isOwned = (pageid == Integer.parseInt(clientPageId))? true : false;
                    }
                }
            }
        }
        catch(Exception e)
        {
            AMLog.debug("DashboardPrivilegeHandler :: checkIfWidgetIsEditable :: Exception has occurred : "+e.getMessage());
        }
        return isOwned;
    }
    
    // On an admin server, a GET for the log query widget type that carries a positive serverId
    // reads data from another server. That case is limited to users holding the ADMIN or
    // ENTERPRISEADMIN role. Every other request, including a serverId of 0 or less, falls through
    // to the path-based association check.
    public static boolean checkWidgetDataAssociatedForUser(HttpServletRequest request, ActionRule actionrule) {
        try {
            if (EnterpriseUtil.isAdminServer() && "GET".equals(request.getMethod()) && String.valueOf(WidgetTypes.APPLOG_QUERY_WIDGET.getType()).equals(request.getParameter("widgetTypeId")) && request.getParameter("serverId") != null) {
                try {
                    // A serverId such as "abc" throws NumberFormatException here, and the inner
                    // catch denies the request. A value of "0" is not positive, so the request
                    // moves on to the normal widget check.
                    if (Long.parseLong(request.getParameter("serverId")) > 0L) {
                        String[] roles = APMSecurityProvider.getUserRolesFromRequest((request));
                        // Each role returned for the request is compared exactly. One matching
                        // role is enough, while a null array or no match leads to the rejection
                        // below.
                        if (roles!=null) {
                            for (String role : roles) {
                                if ("ADMIN".equals(role) || "ENTERPRISEADMIN".equals(role)) {
                                    return true;
                                }
                            }
                        }
                        AMLog.logFilterDebug("DashboardPrivilegeHandler::checkWidgetDataAssociatedForUser rejected remote AppLog read without administrator role");
                        return false;
                    }
                } catch (NumberFormatException ex) {
                    AMLog.debug("DashboardPrivilegeHandler::checkWidgetDataAssociatedForUser invalid serverId", ex);
                    return false;
                }
            }
        return checkWidgetAssociatedForUser(request, actionrule);
        }
        catch (NumberFormatException ex) {
            AMLog.debug("DashboardPrivilegeHandler::checkWidgetDataAssociatedForUser invalid serverId", ex);
            return false;
        }
    }

    // Path-based read check for REST widget URLs. It finds the widget id after the "widgets"
    // segment of the normalized path. With no widget id in the path it allows the request and
    // leaves the decision to other rules. When the path also carries a dashboard id, that id must
    // equal the widget's real dashboard.
    public static boolean checkWidgetAssociatedForUser(HttpServletRequest request, ActionRule actionrule){
        try {
            String requestURI = AMSecurityUtil.getNormalizedRequestPath(request);
            String widgetIdStr = extractWidgetIdFromPath(requestURI);

            if (!SecurityUtil.isValid(widgetIdStr)) {
                return true;
            }

            // extractWidgetIdFromPath returns the raw segment, so a non-numeric id throws here and
            // the catch below returns false.
            int widgetId = Integer.parseInt(widgetIdStr);

            // Sync-key GET requests on a managed server skip the per-user lookup entirely. They
            // pass only when three things hold: the path names a dashboard, the widget is of the
            // log widget type, and WidgetDAO confirms the widget is mapped to that dashboard.
            if ("true".equals(request.getAttribute("syncKeyRequest")) && EnterpriseUtil.isManagedServer() && "GET".equals(request.getMethod())) {
                Integer dashboardId = extractDashboardIdFromPath(requestURI);
                boolean allowed = dashboardId != null && isApplogWidget(widgetId) && WidgetDAO.isWidgetMappedToDashboard(dashboardId, widgetId);
                if (!allowed) {
                    AMLog.logFilterDebug("DashboardPrivilegeHandler::checkWidgetAssociatedForUser rejected SyncKey widget/dashboard mapping: " + widgetId);
                }
                return allowed;
            }

            String username = APMSecurityProvider.getRemoteUsername(request, AMSecurityUtil.isRestAPIServletURL(request));
            Properties userInfo = DBUtil.getUserInfo(username);
            String userrole = DBUtil.getUserRole(username, userInfo);
            int userid = Integer.parseInt(userInfo.getProperty("USERID", "-1"));
            // A result of -1 means the widget could not be found. That is treated as a denial with
            // the same message as a privilege failure, so callers cannot tell a missing widget
            // from one they may not see.
            int pageid = DashboardDAO.getPageIdByWidgetId(widgetId);
            if (pageid == -1) {
                AMLog.logFilterDebug("DashboardPrivilegeHandler::checkWidgetAssociatedForUser widget not found. widgetId: " + widgetIdStr + " user: " + username);
                request.setAttribute("IAMSecurityException_api_i18nkey",
                        FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED", 
                                new String[] {widgetIdStr}));
                return false;
            }

            // IDOR protection: verify that the dashboardId in the URL matches the actual dashboard
            // that owns this widget
            Integer urlDashboardId = extractDashboardIdFromPath(requestURI);
            // urlDashboardId is unboxed for the comparison. For example, a path with
            // dashboards/12/widgets/34 where widget 34 belongs to page 15 is refused here even if
            // the user may see page 15.
            if (urlDashboardId != null && (pageid != urlDashboardId)) {
                AMLog.logFilterDebug("DashboardPrivilegeHandler::checkWidgetAssociatedForUser dashboardId mismatch. widgetId: " + widgetIdStr + " urlDashboardId: " + urlDashboardId + " actualDashboardId: " + pageid);
                request.setAttribute("IAMSecurityException_api_i18nkey",
                        FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED",
                                new String[] {widgetIdStr}));
                return false;
            }

            // Association is asked of the fully qualified DashboardDAO from the dashboard server
            // package, not of the imported DashboardDAO used by the parameter-based checks.
            if (com.me.apm.dashboard.server.dao.DashboardDAO.checkDashboardAssociation(pageid, userid, username, userrole)) {
                return true;
            }

            AMLog.logFilterDebug("DashboardPrivilegeHandler::checkWidgetAssociatedForUser failed. widgetId: " + widgetIdStr + " user: " + username);
            request.setAttribute("IAMSecurityException_api_i18nkey", 
                    FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED", 
                            new String[] {widgetIdStr}));
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    // Variant for requests that pass the widget id as the widgetId query parameter. Any exception
    // from the shared validation, such as a non-numeric id, becomes a denial. Unlike the path
    // variant, it has no dashboard id to compare against.
    public static boolean checkWidgetAssociatedForUserFromParam(HttpServletRequest request, ActionRule actionrule) {
        try {
            return validateWidgetAssociationForUser(request, request.getParameter("widgetId"));
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    // Shared body for parameter-supplied widget ids. An absent id passes. An unknown widget (page
    // -1) or a page not associated with the user fails and sets the error attribute. It throws on
    // a bad number, so callers must catch.
    private static boolean validateWidgetAssociationForUser(HttpServletRequest request, String widgetIdStr) throws Exception {
        if(!SecurityUtil.isValid(widgetIdStr)){
            return true;
        }

        int widgetId = Integer.parseInt(widgetIdStr);
        String username = APMSecurityProvider.getRemoteUsername(request, AMSecurityUtil.isRestAPIServletURL(request));
        Properties userInfo = DBUtil.getUserInfo(username);
        String userrole = DBUtil.getUserRole(username,userInfo);
        int userid = Integer.parseInt(userInfo.getProperty("USERID","-1"));
        int pageid = DashboardDAO.getPageIdByWidgetId(widgetId);

        if(pageid == -1){
            AMLog.logFilterDebug("DashboardPrivilegeHandler::validateWidgetAssociationForUser widget not found. widgetId: " + widgetIdStr + " user: " + username);
            request.setAttribute(
                    "IAMSecurityException_api_i18nkey",
                    FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED", new String[] {widgetIdStr}));
            return false;
        }

        if(!com.me.apm.dashboard.server.dao.DashboardDAO.checkDashboardAssociation(pageid,userid,username,userrole)){
            AMLog.logFilterDebug("DashboardPrivilegeHandler::validateWidgetAssociationForUser failed. widgetId: " + widgetIdStr + " user: " + username);
            request.setAttribute(
                    "IAMSecurityException_api_i18nkey",
                    FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED", new String[] {widgetIdStr}));
            return false;
        }

        return true;
    }

    // Edit check for widget URLs. It runs the same steps as checkWidgetAssociatedForUser, minus
    // the sync-key branch, and then requires the server DashboardDAO to report the dashboard as
    // editable for the user id. The steps are: the widget exists, the path dashboard matches, the
    // user is associated, and the dashboard is editable. Each failure sets the error attribute and
    // stops.
    public static boolean checkWidgetEditableForUser(HttpServletRequest request, ActionRule actionrule){
        try {
            String requestURI = AMSecurityUtil.getNormalizedRequestPath(request);
            String widgetIdStr = extractWidgetIdFromPath(requestURI);

            if (!SecurityUtil.isValid(widgetIdStr)) {
                return true;
            }

            int widgetId = Integer.parseInt(widgetIdStr);
            String username = APMSecurityProvider.getRemoteUsername(request, AMSecurityUtil.isRestAPIServletURL(request));
            Properties userInfo = DBUtil.getUserInfo(username);
            String userrole = DBUtil.getUserRole(username, userInfo);
            int userid = Integer.parseInt(userInfo.getProperty("USERID", "-1"));
            int pageid = DashboardDAO.getPageIdByWidgetId(widgetId);
            if (pageid == -1) {
                AMLog.logFilterDebug("DashboardPrivilegeHandler::checkWidgetEditableForUser widget not found. widgetId: " + widgetIdStr + " user: " + username);
                request.setAttribute("IAMSecurityException_api_i18nkey",
                        FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED",
                                new String[] {widgetIdStr}));
                return false;
            }

            Integer urlDashboardId = extractDashboardIdFromPath(requestURI);
            if (urlDashboardId != null && (pageid != urlDashboardId)) {
                AMLog.logFilterDebug("DashboardPrivilegeHandler::checkWidgetEditableForUser dashboardId mismatch. widgetId: " + widgetIdStr + " urlDashboardId: " + urlDashboardId + " actualDashboardId: " + pageid);
                request.setAttribute("IAMSecurityException_api_i18nkey",
                        FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED",
                                new String[] {widgetIdStr}));
                return false;
            }

            // Association is checked before editability, so a user who cannot see the dashboard is
            // refused before its edit rights are looked up.
            if (!com.me.apm.dashboard.server.dao.DashboardDAO.checkDashboardAssociation(pageid, userid, username, userrole)) {
                AMLog.logFilterDebug("DashboardPrivilegeHandler::checkWidgetEditableForUser association failed. widgetId: " + widgetIdStr + " user: " + username);
                request.setAttribute("IAMSecurityException_api_i18nkey",
                        FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED",
                                new String[] {widgetIdStr}));
                return false;
            }


            if (com.me.apm.dashboard.server.dao.DashboardDAO.checkIfDashboardEditable(pageid, userid)) {
                return true;
            }
            AMLog.logFilterDebug("DashboardPrivilegeHandler::checkWidgetEditableForUser edit-check failed. widgetId: " + widgetIdStr + " user: " + username);
            request.setAttribute("IAMSecurityException_api_i18nkey",
                FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED",
                new String[] {widgetIdStr}));
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    // Preview requests carry a JSON body. Only users for whom Constants.isPrivilegedUser is true
    // have their listed resourceIds checked; everyone else passes. Each listed id must appear in
    // the resource ids the MOCacheProvider holds for the user, and the first id that is not owned
    // fails the request with that id in the message.
    public static boolean validateWidgetPreviewRequest(HttpServletRequest request, ActionRule actionrule) {
        try {
            if (Constants.isPrivilegedUser(request)) {
                // The cast assumes the security filter has wrapped the request. Any other request
                // type throws ClassCastException, which the catch turns into false.
                SecurityRequestWrapper secReq = (SecurityRequestWrapper) request;
                String requestBody = secReq.getFilteredStreamContent();
                if (requestBody != null) {
                    JSONObject jsonObject = new JSONObject(requestBody);
                    if (jsonObject.has("resourceIds")) {
                        JSONArray resourceIdsArray = jsonObject.getJSONArray("resourceIds");
                        if (resourceIdsArray.length() > 0) {
                            MOCacheProvider cache = MOCacheProvider.getInstance();
                            String username = APMSecurityProvider.getRemoteUsername(request);
                            // The primitive array is copied into a List<Long> so that contains can
                            // be used. Each lookup is a linear scan, so checking n ids against m
                            // owned ids costs about n times m comparisons.
                            long[] accessibleResIds = cache.getResourceIdentity(username);
                            List<Long> accessibleList = new ArrayList<>();
                            for (long id : accessibleResIds) {
                                accessibleList.add(id);
                            }

                            for (int i = 0; i < resourceIdsArray.length(); i++) {
                                long resId = resourceIdsArray.getLong(i);
                                if (!accessibleList.contains(resId)) {
                                    AMLog.logFilterDebug("DashboardPrivilegeHandler::validateWidgetPreviewRequest resourceIds privilege check failed. user: " + username);
                                    request.setAttribute(
                                        "IAMSecurityException_api_i18nkey",
                                        FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED",
                                        new String[]{String.valueOf(resId)}));
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            AMLog.debug("DashboardPrivilegeHandler::validateWidgetPreviewRequest :: Exception: " + ex.getMessage());
            ex.printStackTrace();
            return false;
        }
    }

    // Update check for widget URLs. With no widget id in the path it allows the request. Otherwise
    // it checks, in order, that the widget exists, that the path dashboard matches, that the user
    // is associated and that the dashboard is editable. For privileged users it finally checks
    // every resourceIds entry in the body, as validateWidgetPreviewRequest does.
    public static boolean validateWidgetUpdateRequest(HttpServletRequest request, ActionRule actionrule) {
        try {
            String requestURI = AMSecurityUtil.getNormalizedRequestPath(request);
            String widgetIdStr = extractWidgetIdFromPath(requestURI);

            if (SecurityUtil.isValid(widgetIdStr)) {
                int widgetId = Integer.parseInt(widgetIdStr);
                String username = APMSecurityProvider.getRemoteUsername(request, AMSecurityUtil.isRestAPIServletURL(request));
                Properties userInfo = DBUtil.getUserInfo(username);
                String userrole = DBUtil.getUserRole(username, userInfo);
                int userid = Integer.parseInt(userInfo.getProperty("USERID", "-1"));
                int pageid = DashboardDAO.getPageIdByWidgetId(widgetId);

                if (pageid == -1) {
                    AMLog.logFilterDebug("DashboardPrivilegeHandler::validateWidgetUpdateRequest widget not found. widgetId: " + widgetIdStr + " user: " + username);
                    request.setAttribute("IAMSecurityException_api_i18nkey",
                            FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED", new String[]{widgetIdStr}));
                    return false;
                }

                // IDOR protection: verify dashboardId in the URL matches the actual dashboard containing the widget
                Integer urlDashboardId = extractDashboardIdFromPath(requestURI);
                if (urlDashboardId != null && (pageid != urlDashboardId)) {
                    AMLog.logFilterDebug("DashboardPrivilegeHandler::validateWidgetUpdateRequest dashboardId mismatch. widgetId: " + widgetIdStr + " urlDashboardId: " + urlDashboardId + " actualDashboardId: " + pageid);
                    request.setAttribute("IAMSecurityException_api_i18nkey",
                            FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED", new String[]{widgetIdStr}));
                    return false;
                }

                if (!com.me.apm.dashboard.server.dao.DashboardDAO.checkDashboardAssociation(pageid, userid, username, userrole)) {
                    AMLog.logFilterDebug("DashboardPrivilegeHandler::validateWidgetUpdateRequest association failed. widgetId: " + widgetIdStr + " user: " + username);
                    request.setAttribute("IAMSecurityException_api_i18nkey",
                             FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED", new String[]{widgetIdStr}));
                    return false;
                }

                if (!com.me.apm.dashboard.server.dao.DashboardDAO.checkIfDashboardEditable(pageid, userid)) {
                    AMLog.logFilterDebug("DashboardPrivilegeHandler::validateWidgetUpdateRequest edit-check failed. widgetId: " + widgetIdStr + " user: " + username);
                    request.setAttribute("IAMSecurityException_api_i18nkey",
                            FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED", new String[]{widgetIdStr}));
                    return false;
                }

                // The body is read only after every id and ownership check has passed, so a
                // rejected request is refused before its JSON is parsed.
                if (Constants.isPrivilegedUser(request)) {
                    SecurityRequestWrapper secReq = (SecurityRequestWrapper) request;
                    String requestBody = secReq.getFilteredStreamContent();
                    if (requestBody != null) {
                        JSONObject jsonObject = new JSONObject(requestBody);
                        if (jsonObject.has("resourceIds")) {
                            JSONArray resourceIdsArray = jsonObject.getJSONArray("resourceIds");
                            if (resourceIdsArray.length() > 0) {
                                MOCacheProvider cache = MOCacheProvider.getInstance();
                                long[] accessibleResIds = cache.getResourceIdentity(username);
                                List<Long> accessibleList = new ArrayList<>();
                                for (long id : accessibleResIds) {
                                    accessibleList.add(id);
                                }

                                for (int i = 0; i < resourceIdsArray.length(); i++) {
                                    long resId = resourceIdsArray.getLong(i);
                                    if (!accessibleList.contains(resId)) {
                                        AMLog.logFilterDebug("DashboardPrivilegeHandler::validateWidgetUpdateRequest resourceIds privilege check failed. user: " + username);
                                        request.setAttribute(
                                            "IAMSecurityException_api_i18nkey",
                                            FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED",
                                            new String[]{String.valueOf(resId)}));
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return true;
        } catch (Exception ex) {
            AMLog.debug("DashboardPrivilegeHandler::validateWidgetUpdateRequest :: Exception: " + ex.getMessage());
            ex.printStackTrace();
            return false;
        }
    }

    // Create check: the dashboard id is taken from path segment 5. For example, "/x/y/z/w/42"
    // splits into "", "x", "y", "z", "w", "42", so segment 5 is "42". Paths with fewer segments,
    // or an invalid segment, allow the request.
    public static boolean validateWidgetCreateRequest(HttpServletRequest request, ActionRule actionrule) {
        try {
            String requestURI = AMSecurityUtil.getNormalizedRequestPath(request);
            String[] parts = requestURI.split("/");
            if(parts.length > 5){
                String dashboardIdStr = parts[5];
                if (SecurityUtil.isValid(dashboardIdStr)) {
                    int dashboardId = Integer.parseInt(dashboardIdStr);
                    String username = APMSecurityProvider.getRemoteUsername(request, AMSecurityUtil.isRestAPIServletURL(request));
                    Properties userInfo = DBUtil.getUserInfo(username);
                    String userrole = DBUtil.getUserRole(username, userInfo);
                    int userid = Integer.parseInt(userInfo.getProperty("USERID", "-1"));
                    // Creating a widget needs both association with the target dashboard and edit
                    // rights on it, checked in that order.
                    if(!com.me.apm.dashboard.server.dao.DashboardDAO.checkDashboardAssociation(dashboardId, userid, username, userrole)){
                        AMLog.logFilterDebug("DashboardPrivilegeHandler::validateWidgetCreateRequest association failed. dashboardId: " + dashboardIdStr + " user: " + username);
                        request.setAttribute("IAMSecurityException_api_i18nkey",
                                FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED", new String[]{dashboardIdStr}));
                        return false;
                    }
                    if(!com.me.apm.dashboard.server.dao.DashboardDAO.checkIfDashboardEditable(dashboardId, userid)) {
                        AMLog.logFilterDebug("DashboardPrivilegeHandler::validateWidgetCreateRequest edit-check failed. dashboardId: " + dashboardIdStr + " user: " + username);
                        request.setAttribute("IAMSecurityException_api_i18nkey",
                                FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED", new String[]{dashboardIdStr}));
                        return false;
                    }

                    if (Constants.isPrivilegedUser(request)) {
                        SecurityRequestWrapper secReq = (SecurityRequestWrapper) request;
                        String requestBody = secReq.getFilteredStreamContent();
                        if (requestBody != null) {
                            JSONObject jsonObject = new JSONObject(requestBody);
                            // A create body holds a widgets array, and each widget may carry its
                            // own resourceIds. Every id of every widget must be owned by a
                            // privileged user. Widgets without resourceIds are skipped.
                            if (jsonObject.has("widgets")) {
                                JSONArray widgetsArray = jsonObject.getJSONArray("widgets");
                                MOCacheProvider cache = MOCacheProvider.getInstance();
                                long[] accessibleResIds = cache.getResourceIdentity(username);
                                List<Long> accessibleList = new ArrayList<>();
                                for (long id : accessibleResIds) {
                                    accessibleList.add(id);
                                }
                                for (int i = 0; i < widgetsArray.length(); i++) {
                                    JSONObject widget = widgetsArray.getJSONObject(i);
                                    if (widget.has("resourceIds")) {
                                        JSONArray resourceIdsArray = widget.getJSONArray("resourceIds");
                                        for (int j = 0; j < resourceIdsArray.length(); j++) {
                                            long resId = resourceIdsArray.getLong(j);
                                            if (!accessibleList.contains(resId)) {
                                                AMLog.logFilterDebug("DashboardPrivilegeHandler::validateWidgetCreateRequest resourceIds privilege check failed. user: " + username);
                                                request.setAttribute(
                                                    "IAMSecurityException_api_i18nkey",
                                                    FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED",
                                                    new String[]{String.valueOf(resId)}));
                                                return false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            AMLog.debug("DashboardPrivilegeHandler::validateWidgetCreateRequest :: Exception: " + ex.getMessage());
            ex.printStackTrace();
            return false;
        }
    }
    
    // Edit check for bookmarks. The page comes from the bookmark's widget when bookmarkid is given
    // and is not "-1"; otherwise it comes from widgetid. If neither is present, pageid stays -1
    // and is passed to the association lookup as is. An optional pageid parameter must match the
    // page that was found.
    public static boolean checkIfBookmarkIsEditable(HttpServletRequest request, ActionRule rule)
    {
        boolean isOwned = false;
        String bookmarkid = request.getParameter("bookmarkid");
        String clientPageId = request.getParameter("pageid");
        int pageid = -1;
        try
        {
            String username = APMSecurityProvider.getRemoteUsername(request);
            Properties userInfo = DBUtil.getUserInfo(username);
            String userrole = DBUtil.getUserRole(username,userInfo);
            int userid = Integer.parseInt(userInfo.getProperty("USERID","-1"));
            if(bookmarkid != null && !bookmarkid.equals("-1"))
            {
                pageid = getPageIdForBookmarkId(bookmarkid);
            }
            else if(SecurityUtil.isValid(request.getParameter("widgetid")))
            {
                String widgetid = request.getParameter("widgetid");
                pageid = DashboardDAO.getPageIdByWidgetId(Integer.parseInt(widgetid));
            }
            if(DashboardDAO.checkPageAssociation(pageid,userid,username,userrole))
            {
                if(DashboardDAO.checkIfDashboardEditable(pageid, userid))
                {
                    isOwned = true;
                }
            }
            if(SecurityUtil.isValid(clientPageId))
            {
                if(isOwned)
                {
                    isOwned = (pageid == Integer.parseInt(clientPageId))? true : false;
                }
            }
        } 
        catch(Exception e)
        {
            e.printStackTrace();
            AMLog.debug("DashboardPrivilegeHandler :: checkIfBookmarkIsEditable :: Exception has occurred : "+e.getMessage());
        }
        return isOwned;
    }
    
    // Resolves a bookmark id to its page in two steps: first the WIDGETID stored for the bookmark,
    // then the page that owns that widget. If no row matches, widgetId stays -1 and the page
    // lookup runs with -1. A non-numeric bookmark id or a query failure is logged and -1 is
    // returned.
    private static int getPageIdForBookmarkId(String bookmarkid) 
    {
        int widgetId = -1;
        int pageId = -1;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            long bookmarkId = Long.parseLong(bookmarkid);
            ps = AMConnectionPool.getPreparedStatement("SELECT WIDGETID FROM AM_MYPAGE_BOOKMARKS WHERE BOOKMARKID = ?");
            ps.setLong(1, bookmarkId);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()) 
            {
                widgetId = rs.getInt("WIDGETID");
            }
            pageId = DashboardDAO.getPageIdByWidgetId(widgetId);
        }
        catch (Exception e) 
        {
            e.printStackTrace();
            AMLog.debug("DashboardPrivilegeHandler :: getPageIdForBookmarkId :: Exception has occurred : "+e.getMessage());
        }
        finally 
        {
            // Runs in finally so the result set and statement are released whether the query
            // succeeds or throws.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return pageId;
    }
    
    // History report check. For privileged users the resourceId and haid parameters must each
    // appear in the user's cached resource ids. For every user, a widgetid parameter must belong
    // to a page associated with them. Each step runs only while isValid is still true, and any
    // exception forces false.
    public static boolean validateHistoryReportResources(HttpServletRequest request, ActionRule rule)
    {
        boolean isValid = true;
        String username = APMSecurityProvider.getRemoteUsername(request);
        try
        {
            if(Constants.isPrivilegedUser(request))
            {
                // The cache returns ids as strings, so contains compares the raw parameter text.
                // "12" and "012" would not be treated as the same id.
                Vector<String> owned = AMSecurityUtil.getResourceIdentityFromCache(username);
                if(SecurityUtil.isValid(request.getParameter("resourceId")))
                {
                    String resourceid = request.getParameter("resourceId");
                    isValid = owned.contains(resourceid);
                }
                if(SecurityUtil.isValid(request.getParameter("haid")))
                {
                    if(isValid)
                    {
                        String haid = request.getParameter("haid");
                        isValid = owned.contains(haid);
                    }
                }
            }
            if(SecurityUtil.isValid(request.getParameter("widgetid")))
            {
                if(isValid)
                {
                    String widgetid = request.getParameter("widgetid");
                    Properties userInfo = DBUtil.getUserInfo(username);
                    String userrole = DBUtil.getUserRole(username,userInfo);
                    int userid = Integer.parseInt(userInfo.getProperty("USERID","-1"));
                    int pageid = DashboardDAO.getPageIdByWidgetId(Integer.parseInt(widgetid));
                    isValid = DashboardDAO.checkPageAssociation(pageid,userid,username,userrole);
                }
            }
        }
        catch(Exception e) 
        {
            isValid = false;
            e.printStackTrace();
            AMLog.debug("DashboardPrivilegeHandler :: validateHistoryReportResources :: Exception has occurred : "+e.getMessage());
        }
        return isValid;
    }

    // Page association check that can gather ids from several places. By default it reads every
    // pageid parameter. For the viewDashBoard method it reads selectedpageid instead, and for
    // saveWidgetPosition it reads the pageid field of the JSON in data. For API v3 paths it uses
    // path segment 5. If no ids are found it allows the request.
    public static boolean checkPageIDAssociatedForUser(HttpServletRequest request, ActionRule actionrule)
    {
        try{
            // When the rule defines priv-split, each id is cut at the first match of that pattern,
            // which String.split treats as a regular expression. For example, with "_" the value
            // "12_3" becomes "12".
            String priv_split=actionrule.getCustomAttribute("priv-split");
                        String [] page_ids=request.getParameterValues("pageid");
                        if ("viewDashBoard".equals(request.getParameter("method"))) {
                page_ids=request.getParameterValues("selectedpageid");
                        } else if ("saveWidgetPosition".equals(request.getParameter("method"))) {
                JSONObject widgetPositionJson = new JSONObject(request
                        .getParameter("data"));
                page_ids = new String[] { String.valueOf(widgetPositionJson
                        .getInt("pageid")) };
                        } else if(AMSecurityUtil.isAPIV3(actionrule.getPath())) {
                // API v3 ids come from the URI used for URL rule lookup, which is resolved with
                // the filter properties loaded for the application's real path.
                SecurityFilterProperties filterProps = SecurityFilterProperties
                        .getInstance(request.getServletContext().getRealPath(
                                ""));
                String requestURI = AMSecurityUtil
                        .getRequestURIForURLRuleLookup(request, filterProps);
                String[] parts = requestURI.split("/");
                if (parts.length > 5) {
                    String id = parts[5];
                            page_ids=new String [] {id};
                        }
                        }
            if (page_ids != null) {
                String username = APMSecurityProvider.getRemoteUsername(request,AMSecurityUtil.isRestAPIServletURL(request));
                Properties userInfo = DBUtil.getUserInfo(username);
                String userrole = DBUtil.getUserRole(username, userInfo);
                int userid = Integer.parseInt(userInfo.getProperty("USERID", "-1"));

                for (int i = 0; i < page_ids.length; i++) {
                    String eachPageID = page_ids[i];
                    // Invalid entries are skipped rather than rejected, so a request whose ids are
                    // all invalid still returns true.
                    if (SecurityUtil.isValid(eachPageID)) {
                        String id = eachPageID;
                        if (priv_split != null) {
                            id = id.split(priv_split)[0];
                        }
                        // API v3 requests use the server DashboardDAO and let id 0 through without
                        // a lookup. Other requests use the imported DashboardDAO. Both branches
                        // refuse on the first id that is not associated.
                        if (AMSecurityUtil.isAPIV3(actionrule.getPath())
                                && (Integer.parseInt(id)!=0
                                && !com.me.apm.dashboard.server.dao.DashboardDAO
                                        .checkDashboardAssociation(Integer
                                                .parseInt(id), userid,
                                                username, userrole))) {
                                    AMLog.logFilterDebug("APMSecurityProvider::authorize failed due resource not owned !\nUser Identifier param : pageid, Param value : " +eachPageID+ ",Parsed value : " + id + " by user:" + APMSecurityProvider.getRemoteUsername(request));
                                    request.setAttribute("IAMSecurityException_api_i18nkey",
                                            FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED", 
                                                    new String[] {id}));
                                    return false;
                                }
                        if (!AMSecurityUtil.isAPIV3(actionrule.getPath())
                                && !DashboardDAO
                                        .checkPageAssociation(Integer
                                                .parseInt(id), userid,
                                                username, userrole)) {
                                    AMLog.logFilterDebug("APMSecurityProvider::authorize failed due resource not owned !\nUser Identifier param : pageid, Param value : " +eachPageID+ ",Parsed value : " + id + " by user:" + APMSecurityProvider.getRemoteUsername(request));
                                    request.setAttribute("IAMSecurityException_api_i18nkey",
                                            FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED", 
                                                    new String[] {id}));
                                    return false;
                                }
                    }
                }
                    }
                    return true;
                }catch(Exception ex){
            ex.printStackTrace();
                }
                return false;
    }

    // Edit check for a page given by the pageid parameter, or by path segment 5 on API v3 paths.
    // An absent or invalid id allows the request. The page must first be associated with the user;
    // after that, API v3 asks the server DashboardDAO whether it is editable, while other paths
    // ask the imported DashboardDAO.
    public static boolean checkPageIDEditableForUser(HttpServletRequest request, ActionRule actionrule) {
        try {
            String page_id=request.getParameter("pageid");
            if(AMSecurityUtil.isAPIV3(actionrule.getPath())){
                SecurityFilterProperties filterProps = SecurityFilterProperties.getInstance(request.getServletContext().getRealPath(""));
                String requestURI = AMSecurityUtil.getRequestURIForURLRuleLookup(request, filterProps);
                String[] parts = requestURI.split("/");
                if(parts.length > 5){
                    page_id=parts[5];
                }
            }
            if (!SecurityUtil.isValid(page_id)) {
                return true;
            }
            String username = APMSecurityProvider.getRemoteUsername(request,AMSecurityUtil.isRestAPIServletURL(request));
            Properties userInfo = DBUtil.getUserInfo(username);
            String userrole = DBUtil.getUserRole(username,userInfo);
            int userid = Integer.parseInt(userInfo.getProperty("USERID","-1"));
            if(!DashboardDAO.checkPageAssociation(Integer.parseInt(page_id),userid,username,userrole)){
                AMLog.logFilterDebug("APMSecurityProvider::authorize failed due resource not owned !\nUser Identifier param : pageid, Param value : "+page_id+",Parsed value : " +page_id + " by user:" + APMSecurityProvider.getRemoteUsername(request));
                request.setAttribute("IAMSecurityException_api_i18nkey",
                        FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED",new String[] {page_id}));
                return false;
            }

            if(AMSecurityUtil.isAPIV3(actionrule.getPath()) && !com.me.apm.dashboard.server.dao.DashboardDAO.checkIfDashboardEditable(Integer.parseInt(page_id),userid)) {
                AMLog.logFilterDebug("APMSecurityProvider::authorize failed due resource not owned !\nUser Identifier param : pageid, Param value : "+page_id+",Parsed value : " +page_id + " by user:" + APMSecurityProvider.getRemoteUsername(request));
                request.setAttribute("IAMSecurityException_api_i18nkey",
                        FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED", new String[] {page_id}));
                return false;
            }

            // API v3 requests reach this line only after passing the server editability check
            // above, so they return true here without a second lookup.
            if(AMSecurityUtil.isAPIV3(actionrule.getPath()) || DashboardDAO.checkIfDashboardEditable(Integer.parseInt(page_id),userid)) {
                return true;
            }

            AMLog.logFilterDebug("APMSecurityProvider::authorize failed due resource not owned !\nUser Identifier param : pageid, Param value : "+page_id+",Parsed value : " +page_id + " by user:" + APMSecurityProvider.getRemoteUsername(request));
            request.setAttribute("IAMSecurityException_api_i18nkey",
                    FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED",new String[] {page_id}));
            return false;
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    
    // Checks that a widget really sits on the page the user is allowed to see. Without a valid
    // pageid it allows the request. Otherwise the page must be associated with the user and must
    // be the one page that owns widgetid. A missing or non-numeric widgetid throws, and the catch
    // turns that into false.
    public static boolean validateWidgetIDAndPageID(HttpServletRequest request, ActionRule actionrule){
        try {
        	String page_id = request.getParameter("pageid");
        	String widget_id = request.getParameter("widgetid");
        	
        	if (!SecurityUtil.isValid(page_id)) {
        	    return true;
        	}

        	String username = APMSecurityProvider.getRemoteUsername(request,AMSecurityUtil.isRestAPIServletURL(request));
        	
        	Properties userInfo = DBUtil.getUserInfo(username);
        	String userrole = DBUtil.getUserRole(username,userInfo);
        	int userid = Integer.parseInt(userInfo.getProperty("USERID","-1"));
        	if(!DashboardDAO.checkPageAssociation(Integer.parseInt(page_id),userid,username,userrole)){
        		AMLog.logFilterDebug("APMSecurityProvider::authorize failed due resource not owned !\nUser Identifier param : pageid, Param value : "+page_id+",Parsed value : " +page_id + " by user:" + APMSecurityProvider.getRemoteUsername(request));
        		request.setAttribute("IAMSecurityException_api_i18nkey",
        				FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED",new String[] {page_id}));
        		return false;
        	}
        	
        	// A widget that resolves to no page also sets isValidWidgetId to "false" as an extra
        	// request flag beside the message.
        	int associatedPageId = DashboardDAO.getPageIdByWidgetId(Integer.parseInt(widget_id));
        	if(associatedPageId == -1) {
        		AMLog.logFilterDebug("APMSecurityProvider::authorize failed due to resource not found!\nParam value : "+widget_id+",Parsed value : " +widget_id + " by user:" + APMSecurityProvider.getRemoteUsername(request));
        		request.setAttribute("IAMSecurityException_api_i18nkey",
        				FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED",new String[] {widget_id}));
        		request.setAttribute("isValidWidgetId","false");
        		return false;
        	}
        	
        	if(associatedPageId == Integer.parseInt(page_id)) {
        		return true;
        	}
        	
        	AMLog.logFilterDebug("APMSecurityProvider::authorize failed due resource not owned !\nUser Identifier param : pageid, Param value : "+widget_id+",Parsed value : " +widget_id + " by user:" + APMSecurityProvider.getRemoteUsername(request));
        	request.setAttribute("IAMSecurityException_api_i18nkey",
        			FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED",new String[] {widget_id}));
        	return false;
        }catch (Exception ex) {
        	ex.printStackTrace();
        }
        return false;
    }

    // Scope check for published dashboards that looks up no user at all. The pageid parameter is
    // required: without it, parseInt throws and the request is denied. A widgetid, when given,
    // must be valid for that page according to checkIfValidWidgetId.
    public static boolean validatePublishedDashboardScope(HttpServletRequest request, ActionRule actionrule) {
        try {
            int pageid = Integer.parseInt(request.getParameter("pageid"));
            String widgetIdParam = request.getParameter("widgetid");

            if (!SecurityUtil.isValid(widgetIdParam)) return true;
            if (DashboardDAO.checkIfValidWidgetId(pageid, Integer.parseInt(widgetIdParam))) return true;

            logPublishedScopeValidationFailure("validatePublishedDashboardScope", "widgetid", widgetIdParam);
            return false;
        } catch (Exception ex) {
            AMLog.debug("DashboardPrivilegeHandler :: validatePublishedDashboardScope :: Exception has occurred : " + ex.getMessage());
            return false;
        }
    }

    // Scope check for published NOC views. nocViewid must be numeric. pageid is required for every
    // method except getPublishedNocView, and when present it must be associated with the NOC view.
    // A widgetid is accepted only when a page is present and the widget belongs to it.
    public static boolean validatePublishedNocViewScope(HttpServletRequest request, ActionRule actionrule) {
        try {
            String methodName = request.getParameter("method");
            int nocViewid = Integer.parseInt(request.getParameter("nocViewid"));
            String pageIdParam = request.getParameter("pageid");
            boolean isPageIdPresent = isValidRequestId(pageIdParam);
            if (isPageRequiredForPublishedNocMethod(methodName) && !isPageIdPresent) {
                logPublishedScopeValidationFailure("validatePublishedNocViewScope", "pageid", pageIdParam);
                return false;
            }

            // -1 marks an absent page. It is never used in a lookup, because every later use is
            // guarded by isPageIdPresent.
            int pageid = isPageIdPresent ? Integer.parseInt(pageIdParam) : -1;
            if (isPageIdPresent && !DashboardDAO.isPageAssociatedInNocView(nocViewid, pageid)) {
                logPublishedScopeValidationFailure("validatePublishedNocViewScope", "pageid", pageIdParam);
                return false;
            }

            String widgetIdParam = request.getParameter("widgetid");
            if (!SecurityUtil.isValid(widgetIdParam)) return true;
            // A widgetid sent without a pageid falls through to the failure log, because the
            // widget cannot be scoped to a page.
            if (isPageIdPresent && DashboardDAO.checkIfValidWidgetId(pageid, Integer.parseInt(widgetIdParam))) return true;

            logPublishedScopeValidationFailure("validatePublishedNocViewScope", "widgetid", widgetIdParam);
            return false;
        } catch (Exception ex) {
            AMLog.debug("DashboardPrivilegeHandler :: validatePublishedNocViewScope :: Exception has occurred : " + ex.getMessage());
            return false;
        }
    }

    // Fixed list of method names accepted for published dashboards. The comparison is exact and
    // case-sensitive, and a null name matches nothing.
    @SuppressWarnings("java:S1172")
    private static boolean isPublishedDashboardMethodAllowed(String methodName) {
        return "getPublishedDashboard".equals(methodName)
            || "getWidgetData".equals(methodName)
            || "getDependencyViewForMapId".equals(methodName)
            || "getAlarmSummaryData".equals(methodName)
            || "showMap".equals(methodName)
            || "getAvailabilityHistoryData".equals(methodName)
            || "getCustomHtmlText".equals(methodName)
            || "getEmbedWebpage".equals(methodName);
    }

    // Same list as for published dashboards, plus getPublishedNocView and loadNocViewMyPage.
    @SuppressWarnings("java:S1192")
    private static boolean isPublishedNocViewMethodAllowed(String methodName) {
        return "getPublishedNocView".equals(methodName)
            || "loadNocViewMyPage".equals(methodName)
            || "getWidgetData".equals(methodName)
            || "getDependencyViewForMapId".equals(methodName)
            || "getAlarmSummaryData".equals(methodName)
            || "showMap".equals(methodName)
            || "getAvailabilityHistoryData".equals(methodName)
            || "getCustomHtmlText".equals(methodName)
            || "getEmbedWebpage".equals(methodName);
    }

    // Returns true for every method name, null included, except getPublishedNocView, which is the
    // only method that may omit a page.
    private static boolean isPageRequiredForPublishedNocMethod(String methodName) {
        return !"getPublishedNocView".equals(methodName);
    }

    // An id counts as present only if SecurityUtil accepts it and SecurityUtil.getInt does not
    // give -1, so the explicit "-1" that clients send for "no page" counts as absent.
    private static boolean isValidRequestId(String id) {
        return SecurityUtil.isValid(id) && SecurityUtil.getInt(id) != -1;
    }

    // Read check for log-type widgets. Admin servers allow the request outright; every other
    // server requires the path widget to be a log widget mapped to the path dashboard.
    public static boolean checkApplogWidgetAssociatedForUser(HttpServletRequest request, ActionRule actionrule) {
        if (EnterpriseUtil.isAdminServer()) {
            return true;
        }
        return checkApplogWidgetDashboardMapping(request);
    }

    // Edit check for log-type widgets. Unlike the read check it applies the mapping rule on admin
    // servers too.
    public static boolean checkApplogWidgetEditableForUser(HttpServletRequest request, ActionRule actionrule) {
        return checkApplogWidgetDashboardMapping(request);
    }

    // Checks only structure, not the user: the path must carry a positive dashboard id and a
    // widget id, and the widget must be positive, of the log widget type and mapped to that
    // dashboard. The conditions are joined with ||, so the database queries run only after the
    // cheaper numeric checks pass.
    private static boolean checkApplogWidgetDashboardMapping(HttpServletRequest request) {
        try {
            String requestURI = AMSecurityUtil.getNormalizedRequestPath(request);
            String widgetIdStr = extractWidgetIdFromPath(requestURI);
            Integer dashboardId = extractDashboardIdFromPath(requestURI);
            if (dashboardId == null || dashboardId <= 0 || !SecurityUtil.isValid(widgetIdStr)) {
                AMLog.logFilterDebug("DashboardPrivilegeHandler::checkApplogWidgetDashboardMapping rejected widget/dashboard mapping: " + requestURI);
                request.setAttribute("IAMSecurityException_api_i18nkey",
                        FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED", new String[]{String.valueOf(widgetIdStr)}));
                return false;
            }

            int widgetId = Integer.parseInt(widgetIdStr);
            if (widgetId <= 0 || !isApplogWidget(widgetId) || !WidgetDAO.isWidgetMappedToDashboard(dashboardId, widgetId)) {
                AMLog.logFilterDebug("DashboardPrivilegeHandler::checkApplogWidgetDashboardMapping rejected widget/dashboard mapping: " + requestURI);
                request.setAttribute("IAMSecurityException_api_i18nkey",
                        FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED", new String[]{widgetIdStr}));
                return false;
            }
            return true;
        } catch (Exception ex) {
            AMLog.debug("DashboardPrivilegeHandler::checkApplogWidgetDashboardMapping failed: " + ex.getMessage(), ex);
            return false;
        }
    }

    // Returns the segment after the first "widgets" segment, matched case-insensitively, or null.
    // For example, "/api/v3/dashboards/12/widgets/34" gives "34". The loop stops one short of the
    // end so that parts[i + 1] always exists, and a trailing "widgets" gives null.
    private static String extractWidgetIdFromPath(String requestURI) {
        if (!SecurityUtil.isValid(requestURI)) {
            return null;
        }

        String[] parts = requestURI.split("/");
        for (int i = 0; i < parts.length - 1; i++) {
            if ("widgets".equalsIgnoreCase(parts[i])) {
                String candidate = parts[i + 1];
                return SecurityUtil.isValid(candidate) ? candidate : null;
            }
        }
        return null;
    }

    // Counts the widget rows that have this id and the fixed type value in the query. It returns
    // true only when the count is above zero; a query failure is logged and treated as "not a log
    // widget".
    private static boolean isApplogWidget(int widgetId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT COUNT(*) AS TOTAL FROM AM_MYPAGE_WIDGETS WHERE WIDGETID = ? AND WIDGETTYPE = 700");
            ps.setInt(1, widgetId);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next() && rs.getInt("TOTAL") > 0;
        } catch (Exception ex) {
            AMLog.debug("DashboardPrivilegeHandler :: isApplogWidget :: Exception has occurred : " + ex.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return false;
    }

    // Shared log line for the published scope checks, naming the validator, the parameter and its
    // raw value.
    private static void logPublishedScopeValidationFailure(String validatorName, String paramName, String paramValue) {
        AMLog.logFilterDebug("DashboardPrivilegeHandler::" + validatorName + " failed. Param : " + paramName + ", Value : " + paramValue);
    }
    
    // Map view check. It starts as allowed. For deleteMapView or showMapViewEditor with a
    // widgetid, the widget's page must be editable by the user. For privileged users, the group id
    // behind the map name must also be owned. getAllDevices takes its map name from mapName
    // instead of mapViewName.
    public static boolean checkIfMapViewIsOwned(HttpServletRequest request, ActionRule actionrule){
        
        boolean isOwned = true;
        try
        {
            // The method name comes from the rule's operation value, not from a request parameter.
            String method = actionrule.getOperationValue();
            String mapname = request.getParameter("mapViewName");
            if("getAllDevices".equals(method))
            {
                mapname = request.getParameter("mapName");
            }
            if(("deleteMapView".equals(method) || "showMapViewEditor".equals(method)) && request.getParameter("widgetid")!=null)
            {
                String   widgetid = request.getParameter("widgetid");
                String   userid=DBUtil.getUserID(APMSecurityProvider.getRemoteUsername(request));
                int pageid          = DashboardDAO.getPageIdByWidgetId(Integer.parseInt(widgetid));
                isOwned = DashboardDAO.checkIfDashboardEditable(pageid, Integer.parseInt(userid));
            }
            if(Constants.isPrivilegedUser(request) && isOwned && mapname != null)
            {
                long haid = -1;
                try
                {
                    // If the map name cannot be resolved to a numeric group id, haid stays -1 and
                    // the ownership check runs with -1.
                    haid = Long.parseLong(MapViewUtil.getBSGIdForMapName(mapname));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                isOwned = ClientDBUtil.isResourceIdOwnedByUser(haid, request);
            }
        }
        catch(Exception e) 
        {
            isOwned = false;
            e.printStackTrace();
            AMLog.debug("ClientDBUtil :: checkIfMapViewIsOwned :: Exception has occurred : "+e.getMessage());
        }
        return isOwned;
    }
    
    // Only delegated admins have their map view payload checked; every other user passes. Each
    // entry of the MAPVIEWDEVICE array inside mv_saveMapView_data must be a device owned by the
    // user. A missing or malformed payload throws and is denied.
    public static boolean validateTopologyMapViewData(HttpServletRequest request, ActionRule rule)
    {
        boolean isValid = true;
        try
        {
            if (DBUtil.isDelegatedAdmin(APMSecurityProvider.getRemoteUsername(request))) {
                String mapviewdata = request.getParameter("mv_saveMapView_data");
                JSONObject jsonmapdata = new JSONObject(mapviewdata);
                Vector<String> owned = ClientDBUtil.getResIDsForPrivilegedUser(APMSecurityProvider.getRemoteUsername(request));
                JSONArray devicedata = new JSONArray(MapViewUtil.removeEscSeqFromQuotes(jsonmapdata.getString("MAPVIEWDEVICE")));

                // The loop condition includes isValid, so it stops at the first device that is not
                // owned.
                for (int i = 0; i < devicedata.length() && isValid; i++) {
                    JSONObject device = (JSONObject)devicedata.get(i);
                    isValid = MapViewUtil.checkIfDeviceIsOwned(request, device, owned);
                }
            }
        }
        catch(Exception e) 
        {
            isValid = false;
            e.printStackTrace();
            AMLog.debug("ClientDBUtil :: validateTopologyMapViewData :: Exception has occurred : "+e.getMessage());
        }
        return isValid;
    }
    
    // Overview check for the application errors widget. It first applies
    // checkPageIDAssociatedForUser, which reads its own ids from the parameters or path. It then
    // asks DashboardDAO whether the widget on that dashboard is tied to the haid. The ids are
    // taken from path segments 4, 7 and 9 of paths under /apm/dashboards.
    public static boolean validateAppErrorsWidgetOverview(HttpServletRequest request, ActionRule rule)
    {
    	boolean isValid = false;
    	try
    	{
    			String normalizedRequestPath = AMSecurityUtil.getNormalizedRequestPath(request);
    	    	String dashboardID="";
    	    	String widgetID="";
    	    	String haid="";
    	    	if(normalizedRequestPath.startsWith("/apm/dashboards")){
    	    			String[] parts = normalizedRequestPath.split("/");
    	    	    	if (parts.length >= 9) {
    	    	    			dashboardID = parts[4];
    	    	    			widgetID = parts[7];
    	    	    			haid = parts[9];
    	    	    	}
    	    	}
    			
	    		isValid = checkPageIDAssociatedForUser(request,rule);
	    		if(isValid == false) {
	    			AMLog.logFilterDebug("DashboardPrivilegeHandler::validateAppErrorsWidgetOverview failed due to resource not found!\nParam value dasbhoardID: "+dashboardID+",Parsed value : " +dashboardID + " by user:" + APMSecurityProvider.getRemoteUsername(request));
	        		request.setAttribute("IAMSecurityException_api_i18nkey",
	        				FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED",new String[] {dashboardID}));
	        		// Besides the message, each failure sets its own flag, isValidDashboardID or
	        		// isValidHaidAssociation, so the two causes can be told apart.
	        		request.setAttribute("isValidDashboardID","false");
	        		return false;
	    		}
	    		
	    		boolean isAppErrorsHaidAssociation = DashboardDAO.checkAppErrorsHaidAssociation(Integer.parseInt(dashboardID), Integer.parseInt(widgetID), Integer.parseInt(haid));
	    		if (isAppErrorsHaidAssociation) {
		    		// isValid is known to be true at this point, so this returns true.
		    		return isValid;
	    		}
	    		
	    		AMLog.logFilterDebug("DashboardPrivilegeHandler::validateAppErrorsWidgetOverview failed due to resource not found!\nParam value haid: "+haid+",Parsed value : " +haid + " by user:" + APMSecurityProvider.getRemoteUsername(request));
	    		request.setAttribute("IAMSecurityException_api_i18nkey",
	        				FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED",new String[] {haid}));
	    		request.setAttribute("isValidHaidAssociation","false");
	    		return false;
    	 }
    	catch(Exception e) 
        {
            isValid = false;
            e.printStackTrace();
            AMLog.debug("DashboardPrivilegeHandler :: validateAppErrorsWidgetOverview :: Exception has occurred : "+e.getMessage());
        }
    	return isValid;
    }

    
    // NOC view management check. A createNocView action is reduced to the page association check
    // for the pages the request names. Any other action needs a nocViewid owned by the user. A
    // missing or invalid nocViewid leaves the default false.
    public static boolean isAllowedForNocViewOperations(HttpServletRequest request, ActionRule actionrule) {
        
        boolean isNocViewOwner = false;
        
        try {
            
            String actionType = request.getParameter("action");
            
            if(actionType != null && actionType.equals("createNocView")) {
                return checkPageIDAssociatedForUser(request,actionrule);
            }
           
            String  nocViewid = request.getParameter("nocViewid");
            if(SecurityUtil.isValid(nocViewid)) {
                String username = APMSecurityProvider.getRemoteUsername(request, AMSecurityUtil.isRestAPIServletURL(request));
                Properties userInfo = DBUtil.getUserInfo(username);
                int userid = Integer.parseInt(userInfo.getProperty("USERID","-1"));
                if(DashboardDAO.checkNocViewOwner(Integer.parseInt(nocViewid),userid, username)) {
                    isNocViewOwner = true;
                }
                else {
                    AMLog.logFilterDebug("APMSecurityProvider::authorize failed due resource not owned !\nUser Identifier param : pageid, Param value : "+nocViewid+",Parsed value : " +nocViewid + " by user:" + APMSecurityProvider.getRemoteUsername(request));
                    request.setAttribute("IAMSecurityException_api_i18nkey",
                            FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED",new String[] {nocViewid}));
                    isNocViewOwner = false;
                }
            }
        }
        catch (Exception ex) {
           ex.printStackTrace();
        }
        
        return isNocViewOwner;
    }
    
    // NOC view display check. The "new" action passes, and super admins pass for any nocViewid. A
    // specific pageid must belong to the NOC view and also pass checkPageIDAssociatedForUser. With
    // no page, the user must have at least one associated page that the view can display. A
    // missing nocViewid leaves the default false.
    public static boolean checkNocViewAllowedToView(HttpServletRequest request, ActionRule actionrule) {
        
        boolean allowedToView = false;
        
        try {
            
            String actionType = request.getParameter("action");
            
            if(actionType != null && actionType.equals("new")) {
                return true;
            }
           
            String  nocViewid = request.getParameter("nocViewid");
            if(SecurityUtil.isValid(nocViewid)) {
                String username = APMSecurityProvider.getRemoteUsername(request, AMSecurityUtil.isRestAPIServletURL(request));
                Properties userInfo = DBUtil.getUserInfo(username);
                int userid = Integer.parseInt(userInfo.getProperty("USERID","-1"));
                
                if(DBUtil.isSuperAdmin(username)) {
                    allowedToView = true;
                }
                else if(request.getParameter("pageid")!= null && !request.getParameter("pageid").equals("-1")) {
                    boolean isPageAssociatedInNocView = DashboardDAO.isPageAssociatedInNocView(Integer.parseInt(nocViewid), Integer.parseInt(request.getParameter("pageid")));
                    if(isPageAssociatedInNocView) {
                        allowedToView = checkPageIDAssociatedForUser(request, actionrule);
                    }
                }
                else {
                    List<Integer> pageIdList = DashboardDAO.getAssociatedPageIdsForUser(userid, username);
                    // The user's associated page ids are filtered down to those the view can
                    // display; an empty result means the user would see nothing and is refused.
                    allowedToView = !DashboardDAO.getAvailablePagesToDisplayInNocView(Integer.parseInt(nocViewid), pageIdList).isEmpty();
                }
                
                if(!allowedToView) {
                    AMLog.logFilterDebug("APMSecurityProvider::authorize failed due resource not owned !\nUser Identifier param : pageid, Param value : "+nocViewid+",Parsed value : " +nocViewid + " by user:" + APMSecurityProvider.getRemoteUsername(request));
                    request.setAttribute("IAMSecurityException_api_i18nkey",
                            FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED",new String[] {nocViewid}));
                }
            }

        }
      catch (Exception ex) {
         ex.printStackTrace();
      }
        
        return allowedToView;
    }

    
    // Dashboard route check for front-end paths. The dashboard id is taken from segment 4 when
    // segment 3 is "home", and otherwise from segment 3. For example, "/a/b/home/7" gives "7" and
    // "/a/b/7" also gives "7". An invalid or absent segment allows the request; a non-numeric one
    // fails in the catch.
    public static boolean validateEmberDashboardRoute(HttpServletRequest request, ActionRule actionrule) {
        try {
            String requestPath = AMSecurityUtil.getNormalizedRequestPath(request);
            String[] parts = requestPath.split("/");
            String dashboardIdStr = null;
            // URL format: /<prefix>/<segment>/home/<dashboardId>
            if (parts.length > 4 && "home".equals(parts[3])) {
                dashboardIdStr = parts[4];
            }
            // URL format: /<prefix>/<segment>/<dashboardId>
            else if (parts.length > 3) {
                dashboardIdStr = parts[3];
            }

            if (!SecurityUtil.isValid(dashboardIdStr)) {
                return true;
            }

            int dashboardId = Integer.parseInt(dashboardIdStr);
            String username = APMSecurityProvider.getRemoteUsername(request, AMSecurityUtil.isRestAPIServletURL(request));
            Properties userInfo = DBUtil.getUserInfo(username);
            String userrole = DBUtil.getUserRole(username, userInfo);
            int userid = Integer.parseInt(userInfo.getProperty("USERID", "-1"));
            if (com.me.apm.dashboard.server.dao.DashboardDAO.checkDashboardAssociation(dashboardId, userid, username, userrole)) {
                return true;
            }
            AMLog.logFilterDebug("DashboardPrivilegeHandler::validateEmberDashboardRoute association failed. dashboardId: " + dashboardIdStr + " user: " + username);
            request.setAttribute("IAMSecurityException_api_i18nkey",
                    FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED", new String[] {dashboardIdStr}));
            return false;
        }
        catch (Exception ex) {
            AMLog.debug("DashboardPrivilegeHandler :: validateEmberDashboardRoute :: Exception has occurred : " + ex.getMessage());
            return false;
        }
    }

    // Keeps non-admin servers within log dashboards. Any dashboard id in the path must be a log
    // dashboard. A POST to the dashboards collection must create the log type. PUT or DELETE
    // without an id is refused. Every other request passes. Admin servers skip all of this.
    public static boolean validateApplogDashboardScope(HttpServletRequest request, ActionRule actionrule) {
        try {
            if (EnterpriseUtil.isAdminServer()) {
                return true;
            }

            String requestPath = AMSecurityUtil.getNormalizedRequestPath(request);
            String method = request.getMethod();
            Integer dashboardId = extractDashboardIdFromPath(requestPath);
            
            if (dashboardId != null) {
                if (!isApplogDashboard(dashboardId)) {
                    AMLog.logFilterDebug("DashboardPrivilegeHandler::validateApplogDashboardScope non-applog dashboardId: " + dashboardId);
                    request.setAttribute("IAMSecurityException_api_i18nkey",
                            FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED", new String[] {String.valueOf(dashboardId)}));
                    return false;
                }
                return true;
            }
            
            if ("POST".equalsIgnoreCase(method) && requestPath.endsWith("/api/v3/dashboards")) {
                return isApplogCreateRequest(request);
            }
            
            if ("PUT".equalsIgnoreCase(method) || "DELETE".equalsIgnoreCase(method)) {
                AMLog.logFilterDebug("DashboardPrivilegeHandler::validateApplogDashboardScope missing dashboardId for " + method);
                // This denial sets no message attribute, unlike the non-log-dashboard case above.
                return false;
            }
            
            return true;
        } catch (Exception ex) {
            AMLog.debug("DashboardPrivilegeHandler :: validateApplogDashboardScope :: Exception has occurred : " + ex.getMessage());
            return false;
        }
    }

    // Allows the create only when the body's type field equals the log dashboard type, ignoring
    // case. It refuses when the request is not a SecurityRequestWrapper, when the body is empty,
    // or when the JSON cannot be parsed. A missing type defaults to "" and so never matches.
    private static boolean isApplogCreateRequest(HttpServletRequest request) {
        try {
            if (!(request instanceof SecurityRequestWrapper)) {
                return false;
            }

            String requestBody = ((SecurityRequestWrapper) request).getFilteredStreamContent();
            if (!SecurityUtil.isValid(requestBody)) {
                return false;
            }

            JSONObject requestJson = new JSONObject(requestBody);
            String dashboardType = requestJson.optString("type", "");
            boolean allowed = DashboardType.APPLOG.getType().equalsIgnoreCase(dashboardType);
            if (!allowed) {
                AMLog.logFilterDebug("DashboardPrivilegeHandler::validateApplogDashboardScope rejected create type: " + dashboardType);
            }
            return allowed;
        } catch (Exception ex) {
            AMLog.debug("DashboardPrivilegeHandler :: isApplogCreateRequest :: Exception has occurred : " + ex.getMessage());
            return false;
        }
    }

    // Returns the integer after the first "dashboards" segment, matched case-insensitively, or
    // null. For example, "/api/v3/dashboards/12/widgets/34" gives 12. The search ends at the first
    // such segment, so if that segment is followed by text like "abc", the result is null rather
    // than a later match.
    private static Integer extractDashboardIdFromPath(String requestPath) {
        if (!SecurityUtil.isValid(requestPath)) {
            return null;
        }

        String[] parts = requestPath.split("/");
        for (int i = 0; i < parts.length - 1; i++) {
            if ("dashboards".equalsIgnoreCase(parts[i])) {
                String candidate = parts[i + 1];
                if (SecurityUtil.isValid(candidate)) {
                    try {
                        return Integer.parseInt(candidate);
                    } catch (NumberFormatException ignore) {
                        return null;
                    }
                }
                return null;
            }
        }
        return null;
    }

    // Check for saving a search onto a dashboard. It denies requests whose body cannot be read. It
    // allows requests that do not ask to add to a custom dashboard, or that give no positive
    // dashboard_id. For a positive id, log dashboards are refused, and the user must be associated
    // with the dashboard and able to edit it.
    public static boolean validateSavedSearchDashboardScope(HttpServletRequest request, ActionRule actionrule) {
        try {
            if (!(request instanceof SecurityRequestWrapper)) {
                return false;
            }

            String requestBody = ((SecurityRequestWrapper) request).getFilteredStreamContent();
            if (!SecurityUtil.isValid(requestBody)) {
                return true;
            }

            JSONObject json = new JSONObject(requestBody);
            // optBoolean with a false default means an absent or non-boolean flag is treated as
            // "do not add", so the request passes.
            if (json.optBoolean("add_to_custom_dashboard", false) == false) {
                return true;
            }

            int dashboardId = json.optInt("dashboard_id", 0);
            if (dashboardId <= 0) {
                return true;
            }

            // Saved searches may not target log dashboards, which is the reverse of the
            // restriction in validateApplogDashboardScope.
            if (isApplogDashboard(dashboardId)) {
                AMLog.logFilterDebug("DashboardPrivilegeHandler::validateSavedSearchDashboardScope rejected AppLog dashboardId: " + dashboardId);
                request.setAttribute("IAMSecurityException_api_i18nkey",
                        FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED", new String[] {String.valueOf(dashboardId)}));
                return false;
            }

            String username = APMSecurityProvider.getRemoteUsername(request, AMSecurityUtil.isRestAPIServletURL(request));
            Properties userInfo = DBUtil.getUserInfo(username);
            String userrole = DBUtil.getUserRole(username, userInfo);
            int userid = Integer.parseInt(userInfo.getProperty("USERID", "-1"));
            // Association uses the imported DashboardDAO, while the edit check below uses the
            // server DashboardDAO.
            if (!DashboardDAO.checkPageAssociation(dashboardId, userid, username, userrole)) {
                AMLog.logFilterDebug("DashboardPrivilegeHandler::validateSavedSearchDashboardScope not associated dashboardId: " + dashboardId);
                request.setAttribute("IAMSecurityException_api_i18nkey",
                        FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED", new String[] {String.valueOf(dashboardId)}));
                return false;
            }

            if (!com.me.apm.dashboard.server.dao.DashboardDAO.checkIfDashboardEditable(dashboardId, userid)) {
                AMLog.logFilterDebug("DashboardPrivilegeHandler::validateSavedSearchDashboardScope not editable dashboardId: " + dashboardId);
                request.setAttribute("IAMSecurityException_api_i18nkey",
                        FormatUtil.getString("am.api.security.UNPRIVILEGED_USER_NOT_ALLOWED", new String[] {String.valueOf(dashboardId)}));
                return false;
            }
            return true;
        } catch (Exception ex) {
            AMLog.debug("DashboardPrivilegeHandler :: validateSavedSearchDashboardScope :: Exception has occurred : " + ex.getMessage());
            return false;
        }
    }

    // Looks up the dashboard's stored config and compares its type with the log dashboard type,
    // ignoring case. An empty config, or any failure in the lookup, counts as not a log dashboard.
    private static boolean isApplogDashboard(int dashboardId) {
        try {
            DashboardConfigResponseDTO dashboardConfig = com.me.apm.dashboard.server.dao.DashboardDAO.getDashboardConfig(dashboardId);
            if (dashboardConfig.isEmpty()) {
                return false;
            }
            return DashboardType.APPLOG.getType().equalsIgnoreCase(dashboardConfig.getType());
        } catch (Exception ex) {
            AMLog.debug("DashboardPrivilegeHandler :: isApplogDashboard :: Exception has occurred : " + ex.getMessage());
            return false;
        }
    }
    
}
