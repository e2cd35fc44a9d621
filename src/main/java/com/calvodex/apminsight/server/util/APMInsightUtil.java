package com.calvodex.apminsight.server.util;

/**
 * Definitions shared by the APM Insight server utilities.
 */
public class APMInsightUtil {

    private APMInsightUtil() {
    }

    /**
     * State changes of a monitor that are recorded for it.
     */
    public enum APMEvent {
        MANAGE,
        UNMANAGE
    }
}
