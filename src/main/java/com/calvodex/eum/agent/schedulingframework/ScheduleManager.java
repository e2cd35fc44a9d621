package com.calvodex.eum.agent.schedulingframework;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Scheduler of the tasks of an end-user monitoring (EUM) agent: each task runs on the manager's
 * own worker threads, first after its delay and then again every interval (AgentUtil schedules
 * the agent status check with it). The threads are daemons, so they do not keep the server up.
 */
public class ScheduleManager {

    private static final AtomicInteger MANAGERS = new AtomicInteger();

    private final ScheduledExecutorService executor;

    public ScheduleManager() {
        this(1);
    }

    /**
     * @param threads the number of worker threads (at least one)
     */
    public ScheduleManager(int threads) {
        final String prefix = "EUMScheduler-" + MANAGERS.incrementAndGet() + "-"; // No I18N
        executor = Executors.newScheduledThreadPool(Math.max(1, threads), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, prefix + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    /**
     * Runs the task after delay milliseconds, then every interval milliseconds after the end of
     * the previous run; an interval of 0 or less runs it once. A run that throws does not stop
     * the later runs.
     */
    public void scheduleTask(final Runnable task, long delay, long interval) {
        Runnable guarded = new Runnable() {
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        };
        if (interval > 0) {
            executor.scheduleWithFixedDelay(guarded, Math.max(0, delay), interval, TimeUnit.MILLISECONDS);
        } else {
            executor.schedule(guarded, Math.max(0, delay), TimeUnit.MILLISECONDS);
        }
    }
}
