/*
 * Holds the trace-file date format, an HTTP transaction path segment, and the paths where
 * per-instance trace directories live.
 */
package com.calvodex.apminsight;

import java.io.File;
import java.text.SimpleDateFormat;

public interface APMInsightConstants {


    SimpleDateFormat TRACE_DIR_FMT = new SimpleDateFormat("yyyy-MM-dd");
    String HTTP_TRANSACTION = "transaction/http/";
    String DEFAULT_TRACE_DIR_HOME = "apminsight";
    String DEFAULT_TRACE_HOME = DEFAULT_TRACE_DIR_HOME + File.separatorChar + "traces";
    String DEFAULT_INS_TRACE_HOME_PREFIX = DEFAULT_TRACE_HOME + File.separatorChar + "I-";
    /**
     * With the apminsight.tracesdir property unset, INS_TRACE_HOME_PREFIX becomes
     * apminsight/traces/I- on Unix, matching the default prefix.
     */
    String TRACE_DIR_HOME = System.getProperty("apminsight.tracesdir", DEFAULT_TRACE_DIR_HOME);
    String TRACE_HOME = TRACE_DIR_HOME + File.separatorChar + "traces";
    String INS_TRACE_HOME_PREFIX = TRACE_HOME + File.separatorChar + "I-";

}
