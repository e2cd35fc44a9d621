package com.calvodex.apminsight.server;

/**
 * Constants of the APM Insight server side. The trace directories and their date format are the
 * ones the metric and trace processing already uses.
 */
public interface APMInsightConstants extends com.calvodex.apminsight.APMInsightConstants {

    /**
     * Fields that identify the monitor an application log entry belongs to.
     */
    enum APM_APPLOG_KEYS {
        applicationid,
        instanceid
    }
}
