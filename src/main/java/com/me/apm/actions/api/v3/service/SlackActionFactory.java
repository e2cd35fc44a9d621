/*
 * Hands out one shared SlackInterface that looks up SlackHandler by reflection on every call and
 * turns any failure into a "Failure" result instead of throwing.
 */
package com.me.apm.actions.api.v3.service;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Gives the handler that runs Slack actions: the server's Slack integration
 * (com.adventnet.appmanager.fault.SlackHandler), found when the action runs.
 */
public class SlackActionFactory {

    /**
     * Resolved by Class.forName only when an action runs.
     */
    static final String HANDLER_CLASS = "com.adventnet.appmanager.fault.SlackHandler"; // No I18N

    private static final SlackInterface HANDLER = new SlackInterface() {
        @Override
        public Hashtable executeAction(int actionID, Hashtable result, Hashtable additionalInfo) {
            try {
                // Needs a public static executeAction(long, Hashtable, Hashtable); invoke gets a
                // null target, which works only for a static method.
                Method method = Class.forName(HANDLER_CLASS).getMethod("executeAction", long.class, Hashtable.class, Hashtable.class); // No I18N
                // The int id is widened to long to match that method's signature.
                return (Hashtable) method.invoke(null, (long) actionID, result, additionalInfo);
            } catch (Exception e) {
                AMLog.logActionInfo("SlackActionFactory :: executeAction :: " + actionID + " : " + e);
                // Fills the caller's result table in place when one is given.
                Hashtable failed = result != null ? result : new Hashtable();
                failed.put("resultValue", FormatUtil.getString("Failure")); // No I18N
                // A Hashtable rejects null values, so a null message is stored as the text "null".
                failed.put("message", String.valueOf(e.getMessage())); // No I18N
                return failed;
            }
        }
    };

    private SlackActionFactory() {
    }

    public static SlackInterface getSlackHandler() {
        return HANDLER;
    }
}
