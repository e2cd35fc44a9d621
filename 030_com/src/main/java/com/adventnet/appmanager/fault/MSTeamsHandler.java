/*
 * Posts an alert action's title and detail message to a configured Microsoft Teams channel. The
 * action is loaded by id and bound to the single Teams integration found by product name. Its
 * message templates get the alert's dollar tags and root-cause text filled in, and an access token
 * for that integration is used to post to the action's team and channel. Success or failure is
 * written back into the caller's result table.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.actions.api.v3.model.MSTeamsAction;
import com.me.apm.integrations.api.v3.dao.MSTeamsDAO;
import com.me.apm.integrations.api.v3.service.MSTeamsAPIClient;
import com.me.apm.integrations.api.v3.service.MSTeamsIntegrationServiceImpl;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

public class MSTeamsHandler {
    /**
     * Created per handler instance and used only by executeAction, for the access token and the
     * channel post.
     */
    private final MSTeamsIntegrationServiceImpl integrationService = new MSTeamsIntegrationServiceImpl();
    private final MSTeamsAPIClient apiClient = new MSTeamsAPIClient();

    @SuppressWarnings("unchecked")
    public Hashtable executeAction(long actionId, Hashtable result, Hashtable additionalInfo) {
        // Set optimistically before any work; the catch block replaces it with Failure if any step
        // throws.
        result.put("resultValue", FormatUtil.getString("Success"));
        try {
            MSTeamsAction action = MSTeamsDAO.getActionById(actionId);
            if (action == null) {
                throw new Exception("MSTeams action not found: " + actionId);
            }
            long integrationId = MSTeamsDAO.getIntegrationIdByProductName();
            // Zero or a negative id is treated as no integration being present.
            if (integrationId <= 0) {
                throw new Exception("No MSTeams integration configured in AM_INTEGRATEDPRODUCTS");
            }
            action.setIntegrationId(integrationId);

            String titleMessage = action.getTitleMessage();
            String detailMessage = action.getDetailMessage();

            // Resolve all placeholders
            HashMap<String, String> replaceValues = (HashMap<String, String>) result.get("replacevalues");
            // Without replacevalues, the templates are posted unchanged, including any literal
            // dollar tags and <br> markup.
            if (replaceValues != null) {
                titleMessage  = FaultUtil.replaceAllDollarTags(titleMessage,  replaceValues);
                detailMessage = FaultUtil.replaceAllDollarTags(detailMessage, replaceValues);
                // Replace <br> with \n
                if (detailMessage != null) {
                    // Done after tag substitution, so <br> inside substituted values also becomes
                    // a newline.
                    detailMessage = detailMessage.replace("<br>", "\n");
                }
                titleMessage  = AMActionExecuter.parseRootCauseMsg(titleMessage);
                detailMessage = AMActionExecuter.parseRootCauseMsg(detailMessage);
            }

            String accessToken = integrationService.getAccessTokenForPosting(integrationId);
            JSONObject response = apiClient.postChannelMessage(accessToken, action.getTeamId(), action.getChannelId(), titleMessage, detailMessage);

            result.put("success", "true");
            AMLog.logActionInfo("MSTeamsHandler :: executeAction() - Posted message id=" + response.optString("id")
                + " to team=" + action.getTeamName() + " channel=" + action.getChannelName());
        } catch (Exception e) {
            result.put("success", "false");
            result.put("message", e.getMessage() == null ? "Error" : e.getMessage());
            result.put("resultValue", FormatUtil.getString("Failure"));
            AMLog.logActionInfo("MSTeamsHandler :: executeAction() - Error executing action " + actionId + " : " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }
}
