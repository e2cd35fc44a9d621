/*
 * Receives metric and trace batches from agents and hands each batch to a shared ten-thread pool,
 * returning immediately. Before processing metrics, it records the instance's availability time
 * and checks AgentResponseQueue for a pending code. A severe code suppresses metric processing.
 * Any pending code is returned to the agent once and then dequeued. The constructor prepares the
 * trace directory the processors write to.
 */
package com.calvodex.apminsight;

import com.calvodex.apminsight.apm.attribute.ResourceAvailabilityContext;
import com.calvodex.apminsight.apm.dataprocessor.MetricDataProcessor;
import com.calvodex.apminsight.apm.dataprocessor.TransactionTraceProcessor;
import com.calvodex.apminsight.apm.util.APMInsightUtil;
import com.calvodex.apminsight.collector.operation.AbstractOperationHandler;
import com.calvodex.apminsight.collector.operation.OperationContext;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.metric.MetricConstants;
import com.calvodex.apminsight.common.response.ResponseCode;
import com.calvodex.apminsight.common.response.ResponseCodeConstants;
import com.calvodex.apminsight.common.thread.WorkerThreadFactory;
import com.calvodex.apminsight.common.util.FileUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

public class APMInsightOperationHandler extends AbstractOperationHandler implements APMInsightConstants, MetricConstants  {

    /**
     * Both handlers share this fixed pool; when all ten threads are busy, further batches wait in
     * the executor's queue.
     */
    private static ExecutorService dataProcessor = Executors.newFixedThreadPool(10, new WorkerThreadFactory("dataprocessor")); // No I18N
    public static Map<Long, Long> instanceVsApplicationCache = new ConcurrentHashMap<Long, Long>(50, 0.5F, 10);

    public APMInsightOperationHandler() {

        // Falls back to the default trace directory if the configured one cannot be created; a
        // failure of the fallback is only logged, so construction still succeeds.
        try {
            FileUtil.getInstance().createDirectory(TRACE_HOME);
        }
        catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Exception while creating trace directory specified "+TRACE_HOME, e);
            APMInsightLogger.getLogger().log(Level.INFO, "Creating the default trace directory to store traces of slow transactions");
            try {
                FileUtil.getInstance().createDirectory(DEFAULT_TRACE_HOME);
            }
            catch (Exception e1) {
                APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while creating default trace directory specified "+DEFAULT_TRACE_HOME, e1);
            }
        }
    }

    public Map handleMetricData(Object data, Object handlerContext) {

        OperationContext hContext = (OperationContext) handlerContext;

        List metricDataList = (List) data;

        Long instanceId = hContext.getInstanceId();

        ResourceAvailabilityContext.updateLastAvailTime(instanceId, System.currentTimeMillis());

        // The code is read before any processing, so a severe code for this instance blocks this
        // batch as well.
        ResponseCode responseCode = AgentResponseQueue.get(instanceId);

        // A missing code or any non-severe type lets the batch through.
        if (responseCode == null || responseCode.getResponseCodeType() != ResponseCodeConstants.RESPONSE_SEVERE) {

            long applicationId = APMInsightUtil.getApplicationId(instanceId);

            APMInsightLogger.getLogger().log(Level.INFO, "Starting MetricDataProcessor");
            dataProcessor.execute(new MetricDataProcessor(applicationId, instanceId, metricDataList, hContext));
        }
        // Without a pending code the agent gets an empty map.
        HashMap response = new HashMap();
        if (responseCode != null) {
            Map responseData = new HashMap();
            responseData.put("response-code", responseCode.getResponseCode());
            response.put("result", Boolean.TRUE);
            response.put("data", responseData);
            APMInsightLogger.getLogger().log(Level.INFO, "Updating agent response queue for instanceId "+instanceId+"as "+responseData);
            // The code is removed after it goes into the response, so each queued code reaches the
            // agent only once, even when it blocked processing.
            AgentResponseQueue.remove(instanceId);
        }

        return  response;
    }

    public Map handleTraceData(Object data, Object handlerContext) {

        OperationContext hContext = (OperationContext) handlerContext;

        List traceData = (List) data;

        // Assigning to a primitive long unboxes the id, so a null instance id throws here.
        long instanceId = hContext.getInstanceId();

        long applicationId = APMInsightUtil.getApplicationId(instanceId);

        dataProcessor.execute(new TransactionTraceProcessor(applicationId, instanceId, traceData, hContext));

        // An empty map is returned straight away, since trace processing runs asynchronously.
        return new HashMap();
    }
}
