/*
 * Hands each agent-data task to one of two shared thread pools and returns at once, so the task
 * runs later on a pool thread. Metric and JVM inserter tasks go to the inserter pool. Metric,
 * transaction trace, OpenTelemetry trace, profiler, thread dump and memory leak tasks go to the
 * processing pool. Dependency data is not queued at all: it is logged at FINE level and dropped.
 */
package com.calvodex.apminsight.apm.server;

import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.thread.WorkerThreadFactory;
import com.calvodex.apminsight.server.dataprocessor.DataProcessor;
import com.calvodex.apminsight.server.dataprocessor.DependenciesDataProcessor;
import com.calvodex.apminsight.server.dataprocessor.JvmMetricDataInserter;
import com.calvodex.apminsight.server.dataprocessor.MemoryLeakDataProcessor;
import com.calvodex.apminsight.server.dataprocessor.MetricDataInserter;
import com.calvodex.apminsight.server.dataprocessor.MetricDataProcessor;
import com.calvodex.apminsight.server.dataprocessor.OpentelemetryTraceProcessor;
import com.calvodex.apminsight.server.dataprocessor.ThreadDumpFileProcessor;
import com.calvodex.apminsight.server.dataprocessor.ThreadProfileProcessor;
import com.calvodex.apminsight.server.dataprocessor.TransactionTraceProcessor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

public class APMInsightDataProcessor implements DataProcessor {

    /**
     * Static, so every instance of this class shares these ten threads. When all ten are busy,
     * further tasks wait in the fixed pool's unbounded queue instead of being rejected.
     */
    private static ExecutorService dataProcessorService = Executors.newFixedThreadPool(10, new WorkerThreadFactory("dataprocessor"));
    /**
     * Kept apart from the processing pool, so a backlog of processing tasks does not hold up
     * queued inserts.
     */
    private static ExecutorService dataInserterService = Executors.newFixedThreadPool(10, new WorkerThreadFactory("datainserter"));

    /**
     * Returns once the task is queued. An exception thrown by the task surfaces on the pool
     * thread, not to this caller.
     */
    @Override
    public void insertData(MetricDataInserter dataInserter) {
        dataInserterService.execute(dataInserter);
    }

    @Override
    public void processData(MetricDataProcessor metricDataProcessor) {
        dataProcessorService.execute(metricDataProcessor);
    }

    @Override
    public void processTrace(TransactionTraceProcessor traceProcessor) {
        dataProcessorService.execute(traceProcessor);
    }

    @Override
    public void insertJvmData(JvmMetricDataInserter jvmDataInserter) {
        dataInserterService.execute(jvmDataInserter);
    }

    @Override
    public void processProfilerData(ThreadProfileProcessor threadProfileProcessor) {
        dataProcessorService.execute(threadProfileProcessor);
    }
    @Override
    public void processOpentelemtryTrace(OpentelemetryTraceProcessor traceProcessor) {
        dataProcessorService.execute(traceProcessor);
    }

    @Override
    public void processThreadDumpFileData(ThreadDumpFileProcessor threadDumpProcessor) {
        dataProcessorService.execute(threadDumpProcessor);
    }

    @Override
    public void processMemoryLeakData(MemoryLeakDataProcessor memLeakProcessor) {
        dataProcessorService.execute(memLeakProcessor);
    }

    @Override
    public void processDependenciesData(DependenciesDataProcessor dependenciesDataProcessor) {
        // The processor is never run, so its argument, even null, has no effect beyond this log
        // line.
        APMInsightLogger.getLogger().log(Level.FINE,"Dropping agent dependency data. Application Vulnerability Management is not supported in ApplicationsManager.");
    }

}
