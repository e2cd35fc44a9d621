// Stand-in for the vendor framework's named task schedulers: each scheduler runs Runnable tasks
// at their due time on its own worker threads.
package com.adventnet.management.scheduler;

import java.util.Date;
import java.util.Hashtable;
import java.util.PriorityQueue;

/**
 * A named scheduler. Tasks are queued with the time they are due and run by the scheduler's
 * worker threads once it is started. All schedulers can be suspended and resumed together.
 * A scheduler created without a thread count, or asked for by name before anyone created it,
 * gets DEFAULT_THREADS threads; the one asked for is also started.
 */
public class Scheduler
{
    private static final int DEFAULT_THREADS = 4;
    private static final Hashtable schedulers = new Hashtable();
    private static volatile boolean suspended = false;
    private static final Object suspendLock = new Object();
    private static long sequence = 0;

    private final String name;
    private final int threadCount;
    private final PriorityQueue queue = new PriorityQueue();
    private boolean started = false;
    private boolean stopped = false;
    private int busy = 0;

    private Scheduler(String name, int threadCount)
    {
        this.name = name;
        this.threadCount = (threadCount > 0) ? threadCount : 1;
    }

    public static Scheduler createScheduler(String name)
    {
        return createScheduler(name, DEFAULT_THREADS);
    }

    /**
     * @return the scheduler of that name, created with the given number of worker threads when
     * it does not exist yet
     */
    public static Scheduler createScheduler(String name, int threads)
    {
        synchronized (schedulers)
        {
            Scheduler s = (Scheduler) schedulers.get(name);
            if (s == null)
            {
                s = new Scheduler(name, threads);
                schedulers.put(name, s);
            }
            return s;
        }
    }

    /**
     * @return the scheduler of that name; one not created before is created and started
     */
    public static Scheduler getScheduler(String name)
    {
        if (name == null)
        {
            return null;
        }
        Scheduler s;
        synchronized (schedulers)
        {
            s = (Scheduler) schedulers.get(name);
            if (s == null)
            {
                s = createScheduler(name, DEFAULT_THREADS);
            }
        }
        s.start();
        return s;
    }

    /**
     * Starts the worker threads; a second call does nothing.
     */
    public synchronized void start()
    {
        if (started)
        {
            return;
        }
        started = true;
        stopped = false;
        for (int i = 0; i < threadCount; i++)
        {
            Thread t = new Thread(new Worker(), name + "-" + (i + 1));
            t.setDaemon(true);
            t.start();
        }
    }

    /**
     * Runs the task at the given time in milliseconds; a time already past runs it at once.
     */
    public void scheduleTask(Runnable task, long time)
    {
        if (task == null)
        {
            return;
        }
        synchronized (this)
        {
            queue.add(new Entry(task, time, nextSequence()));
            notifyAll();
        }
    }

    public void scheduleTask(Runnable task, Date date)
    {
        scheduleTask(task, (date != null) ? date.getTime() : System.currentTimeMillis());
    }

    /**
     * Removes the task from the waiting tasks; a running task is not stopped.
     */
    public synchronized boolean removeTask(Runnable task)
    {
        boolean removed = false;
        for (java.util.Iterator it = queue.iterator(); it.hasNext();)
        {
            Entry e = (Entry) it.next();
            if (e.task == task)
            {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * @return the tasks waiting to run, in no set order (a copy)
     */
    public synchronized java.util.Vector getTasks()
    {
        java.util.Vector tasks = new java.util.Vector();
        for (java.util.Iterator it = queue.iterator(); it.hasNext();)
        {
            tasks.addElement(((Entry) it.next()).task);
        }
        return tasks;
    }

    /**
     * Stops the worker threads; waiting tasks are dropped.
     */
    public synchronized void stopThis()
    {
        stopped = true;
        started = false;
        queue.clear();
        notifyAll();
        synchronized (schedulers)
        {
            schedulers.remove(name);
        }
    }

    public String getName()
    {
        return name;
    }

    /**
     * @return how many tasks are running or due to run now
     */
    public synchronized int getActiveThreads()
    {
        int due = 0;
        long now = System.currentTimeMillis();
        for (java.util.Iterator it = queue.iterator(); it.hasNext();)
        {
            if (((Entry) it.next()).time <= now)
            {
                due++;
            }
        }
        return busy + due;
    }

    /**
     * Drops the waiting tasks of a stopped scheduler.
     */
    public synchronized void cleanUp()
    {
        queue.clear();
    }

    private synchronized void setBusy(int delta)
    {
        busy += delta;
    }

    /**
     * Holds back all tasks of all schedulers until resumeAll; running tasks finish.
     */
    public static boolean suspendAll()
    {
        suspended = true;
        return true;
    }

    public static void resumeAll()
    {
        synchronized (suspendLock)
        {
            suspended = false;
            suspendLock.notifyAll();
        }
    }

    public static boolean isSuspended()
    {
        return suspended;
    }

    private static synchronized long nextSequence()
    {
        return sequence++;
    }

    private static void waitWhileSuspended() throws InterruptedException
    {
        synchronized (suspendLock)
        {
            while (suspended)
            {
                suspendLock.wait(1000);
            }
        }
    }

    private Runnable nextTask() throws InterruptedException
    {
        synchronized (this)
        {
            while (true)
            {
                if (stopped)
                {
                    return null;
                }
                Entry e = (Entry) queue.peek();
                if (e == null)
                {
                    wait();
                    continue;
                }
                long delay = e.time - System.currentTimeMillis();
                if (delay > 0)
                {
                    wait(delay);
                    continue;
                }
                queue.poll();
                return e.task;
            }
        }
    }

    private class Worker implements Runnable
    {
        public void run()
        {
            while (true)
            {
                Runnable task;
                try
                {
                    waitWhileSuspended();
                    task = nextTask();
                }
                catch (InterruptedException e)
                {
                    return;
                }
                if (task == null)
                {
                    return;
                }
                setBusy(1);
                try
                {
                    task.run();
                }
                catch (Throwable t)
                {
                    System.err.println("Scheduler " + name + " : task " + task + " failed : " + t);
                    t.printStackTrace();
                }
                finally
                {
                    setBusy(-1);
                }
            }
        }
    }

    private static class Entry implements Comparable
    {
        final Runnable task;
        final long time;
        final long seq;

        Entry(Runnable task, long time, long seq)
        {
            this.task = task;
            this.time = time;
            this.seq = seq;
        }

        public int compareTo(Object o)
        {
            Entry other = (Entry) o;
            if (time != other.time)
            {
                return (time < other.time) ? -1 : 1;
            }
            return (seq < other.seq) ? -1 : ((seq == other.seq) ? 0 : 1);
        }
    }
}
