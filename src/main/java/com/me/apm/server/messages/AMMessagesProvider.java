package com.me.apm.server.messages;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The messages shown to the users on the dashboard (e.g. "SYSTEM_LOAD_ATTRIBUTE_RENAMED"):
 * which of them are on. The state of a message is kept in AM_GLOBALCONFIG under
 * "am.message.status.&lt;name&gt;" ("true" / "false").
 */
public class AMMessagesProvider {

    public static final String STATUS_KEY_PREFIX = "am.message.status."; // No I18N

    /** message name -&gt; its definition (attributes of the message framework's file) */
    private static final Map<String, Map<String, String>> definitions = new ConcurrentHashMap<String, Map<String, String>>();

    private AMMessagesProvider() {
    }

    public static void enableMessageStatus(String messageName) {
        setStatus(messageName, true);
    }

    public static void disableMessageStatus(String messageName) {
        setStatus(messageName, false);
    }

    public static boolean isMessageEnabled(String messageName) {
        return DBUtil.getGlobalConfigValueasBoolean(STATUS_KEY_PREFIX + messageName);
    }

    private static void setStatus(String messageName, boolean enabled) {
        if (messageName == null || messageName.trim().length() == 0) {
            return;
        }
        try {
            DBUtil.insertOrUpdateGlobalConfigValue(STATUS_KEY_PREFIX + messageName.trim(), String.valueOf(enabled));
        } catch (Exception e) {
            AMLog.debug("AMMessagesProvider :: " + (enabled ? "enable" : "disable") + " " + messageName + " : " + e.getMessage());
        }
    }

    /**
     * Registers the definition of a message (called by the message framework at start-up).
     */
    public static void registerMessage(String messageName, Map<String, String> definition) {
        if (messageName != null && definition != null) {
            definitions.put(messageName, definition);
        }
    }

    public static Map<String, String> getMessageDefinition(String messageName) {
        return messageName == null ? null : definitions.get(messageName);
    }
}
