package com.calvodex.apminsight.collector.operation;

import java.util.Map;

/**
 * Handles the kinds of data an agent reports. Each method gets the reported data and an
 * OperationContext, and returns the reply map sent back to the agent.
 */
public interface OperationHandler {

    Map handleMetricData(Object data, Object handlerContext);

    Map handleTraceData(Object data, Object handlerContext);

    /**
     * Profiler (sampled call tree) data; version is the format version of the payload.
     */
    Map handleProfilerData(Object data, Object handlerContext, int version);
}
