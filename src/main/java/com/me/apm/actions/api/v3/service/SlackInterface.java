package com.me.apm.actions.api.v3.service;

import java.util.Hashtable;

/**
 * Runs a Slack action (posts the alert to a Slack channel or user).
 */
public interface SlackInterface {

    /**
     * @return the result of the action ("resultValue", "message" ...), as the other actions
     */
    Hashtable executeAction(int actionID, Hashtable result, Hashtable additionalInfo);
}
