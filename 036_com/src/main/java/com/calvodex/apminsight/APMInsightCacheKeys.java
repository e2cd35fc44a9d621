/*
 * Holds the string keys under which data is stored in APMInsightCacheAPI.
 */
package com.calvodex.apminsight;

public interface APMInsightCacheKeys {

    String APPLICATION_INFO_MAP = "APPLICATION_INFO_MAP";
    String APPLICATION_INFO = "APPLICATION_INFO";
    String INSTANCES_LIST = "INSTANCES_LIST";

    /**
     * ApmInsightDataDeletor also uses this key as a prefix, removing every cache key that starts
     * with it.
     */
    String INSID_VS_APPID = "INSID_VS_APPID";

    String AVAILABLE_PARTITION_MAP = "AVAILABLE_PARTITION_MAP";

    String TRANSACTION_INFO_MAP = "TRANSACTION_INFO_MAP";
    String DBOPERATION_INFO_MAP = "DBOPERATION_INFO_MAP";
}
