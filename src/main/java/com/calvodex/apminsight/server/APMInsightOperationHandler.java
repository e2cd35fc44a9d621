package com.calvodex.apminsight.server;

/**
 * The operation handler of the server side. Metric and trace data are processed as by the
 * module's first handler; profiler data is accepted and not processed.
 */
public class APMInsightOperationHandler extends com.calvodex.apminsight.APMInsightOperationHandler {

    public APMInsightOperationHandler() {
        super();
    }
}
