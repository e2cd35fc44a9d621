package com.calvodex.apminsight.server;

/**
 * Keys of the APM Insight server cache. Per-user entries add "_" and the user id, per-resource
 * entries "_" and the resource id (see APMInsightCacheAPI).
 */
public interface APMInsightCacheKeys {

    String APPLICATION_INFO_MAP = "APPLICATION_INFO_MAP";
    String APPLICATION_CONFIG = "APPLICATION_CONFIG";
    String APM_AUTOSUSPENDED_INSTANCES = "APM_AUTOSUSPENDED_INSTANCES";
    String APM_AUTOSUSPENDED_APPLICATIONS = "APM_AUTOSUSPENDED_APPLICATIONS";
    String AGENT_LAST_COMMUNICATION_TIME = "AGENT_LAST_COMMUNICATION_TIME";
    String APMINSIGHT_APP_CREATION = "APMINSIGHT_APP_CREATION";
    String APMINSIGHT_INS_CREATION = "APMINSIGHT_INS_CREATION";
}
