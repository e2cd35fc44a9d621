package com.calvodex.apminsight.collector.operation;

import com.calvodex.apminsight.common.logging.APMInsightLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Base of the operation handlers: every kind of data is accepted and left unprocessed with an
 * empty reply, so a handler overrides only the kinds it processes.
 */
public abstract class AbstractOperationHandler implements OperationHandler {

    @Override
    public Map handleMetricData(Object data, Object handlerContext) {
        return notHandled("metric", handlerContext);
    }

    @Override
    public Map handleTraceData(Object data, Object handlerContext) {
        return notHandled("trace", handlerContext);
    }

    @Override
    public Map handleProfilerData(Object data, Object handlerContext, int version) {
        return notHandled("profiler", handlerContext);
    }

    private Map notHandled(String kind, Object handlerContext) {
        Object instanceId = handlerContext instanceof OperationContext ? ((OperationContext) handlerContext).getInstanceId() : null;
        APMInsightLogger.getLogger().log(Level.FINE, "{0} ignores the {1} data reported by instance {2}", new Object[]{getClass().getSimpleName(), kind, instanceId});
        return new HashMap();
    }
}
