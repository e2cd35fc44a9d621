package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.util.FormatUtil;

/**
 * Slack answered a call with ok=false; the message is Slack's error code (e.g. "invalid_auth",
 * "channel_not_found").
 */
public class SlackException extends Exception {

    public SlackException(String errorCode) {
        super(errorCode);
    }

    /**
     * @return the error code in the user's language
     */
    public String getI18nMessage() {
        return FormatUtil.getString(getMessage());
    }
}
