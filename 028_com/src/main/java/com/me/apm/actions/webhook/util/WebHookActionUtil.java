/*
 * Helpers for webhook actions. One replays every stored action to another server; the other checks
 * that an action's linked notification ids and OAuth provider id are usable by a given user. The
 * sync path reads actions through a shared DAO, converts each one to WebHookActionRequestParams
 * and posts it to the webhook create endpoint.
 */
package com.me.apm.actions.webhook.util;

import com.adventnet.appmanager.util.ActionProfile;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.me.apm.actions.ActionException;
import com.me.apm.actions.api.v3.ActionsErrorCodesImpl;
import com.me.apm.actions.api.v3.util.AMActionsUtil;
import com.me.apm.actions.webhook.dao.WebHookActionDAO;
import com.me.apm.actions.webhook.model.WebHookActionDTO;
import com.me.apm.actions.webhook.model.WebHookActionRequestParams;
import com.me.apm.usermanagement.api.v3.model.APMUser;

import java.util.List;

public class WebHookActionUtil {

    /**
     * A single DAO instance shared by every call of syncWebHookActions.
     */
    static WebHookActionDAO webHookActionDAO = new WebHookActionDAO();

    /**
     * Pushes every stored webhook action to the given server through the webhook create endpoint.
     * A failing action does not stop the remaining actions. After all are tried, the first failure is
     * rethrown as an unchecked exception.
     */
    public static void syncWebHookActions(String serverID){
        // Holds only the first per-action failure, which becomes the cause of the final exception;
        // later failures are only printed.
        Exception syncFailure = null;
        try {
            List<WebHookActionDTO> webHookActions = webHookActionDAO.getWebHookActionDetails();
            for (WebHookActionDTO webHookAction : webHookActions) {
                try {
                    WebHookActionRequestParams requestParams = new WebHookActionRequestParams(webHookAction);
                    AMActionsUtil.syncCreateAction(requestParams, "/api/v3/notifications/webhook", serverID);
                } catch (Exception ex){
                    ex.printStackTrace();
                    if (syncFailure == null) {
                        syncFailure = ex;
                    }
                }
            }
        } catch (Exception ex){
            // A failure while loading the action list is only printed; since no action was tried,
            // nothing is recorded and the method returns without throwing.
            ex.printStackTrace();
        }
        if (syncFailure != null) {
            throw new RuntimeException("Failed to sync webhook actions to server " + serverID, syncFailure);// no i18n
        }
    }

    /**
     * Throws ActionException at the first failing check, and null notification ids skip their
     * checks. Each notification id that is present must name an email action that the user,
     * matched by name, can access.
     */
    public static void checkPreRequisites(WebHookActionDTO webHookAction, APMUser userDetails){
        String userName = userDetails.getName();
        if (webHookAction.getSuccessNotificationId() != null
                && (!ActionProfile.isValidEmailAction(webHookAction.getSuccessNotificationId())
                || !AMActionsUtil.isActionAccessibleForUser(webHookAction.getSuccessNotificationId(), userName))) {
            throw new ActionException(ActionsErrorCodesImpl.INVALID_NOTIFICATION_ID);
        }

        if (webHookAction.getFailureNotificationId() != null
                && (!ActionProfile.isValidEmailAction(webHookAction.getFailureNotificationId())
                || !AMActionsUtil.isActionAccessibleForUser(webHookAction.getFailureNotificationId(), userName))) {
            throw new ActionException(ActionsErrorCodesImpl.INVALID_NOTIFICATION_ID);
        }

        // The auth type comparison ignores case; an oauth action needs a non-null provider id that
        // is a key in the map of all known providers, and other auth types skip this check.
        if ("oauth".equalsIgnoreCase(webHookAction.getAuthType())
                && (webHookAction.getOauthProviderId() == null || !OAuthProviderUtil.getAllOAuthProviders().containsKey(webHookAction.getOauthProviderId()))) {// no i18n
            throw new ActionException(ActionsErrorCodesImpl.INVALID_OAUTH_PROVIDER_ID);
        }
    }
}
