package com.calvodex.apminsight.framework.common;

import com.calvodex.apminsight.common.thread.WorkerThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The module's shared scheduler for housekeeping tasks (cache cleaning, partition swapping, data
 * purging). It has one daemon thread, so its tasks run one after another.
 */
public class ExecutorsUtil {

    private static final ScheduledExecutorService SINGLE_THREAD_SCHEDULER =
            Executors.newSingleThreadScheduledExecutor(new WorkerThreadFactory("apminsight-scheduler"));

    private ExecutorsUtil() {
    }

    public static ScheduledExecutorService getSingleThreadScheduledExecutor() {
        return SINGLE_THREAD_SCHEDULER;
    }
}
