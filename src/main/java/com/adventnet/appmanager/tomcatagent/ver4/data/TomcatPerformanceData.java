package com.adventnet.appmanager.tomcatagent.ver4.data;

/**
 * The request counters of the Tomcat server that the agent valve (AdventNetHostValve) counts and
 * the agent servlet (DataServlet) reports: requests, processing time, bytes sent and responses by
 * status class, since the last report (reset).
 */
public final class TomcatPerformanceData {

    private static long count;
    private static long processingTime;
    private static long bytesSent;
    private static long[] responses = new long[5];
    private static long startTime = System.currentTimeMillis();

    private TomcatPerformanceData() {
    }

    public static synchronized void updatecount() {
        count++;
    }

    public static synchronized void updateprocessingtime(long millis) {
        processingTime += millis;
    }

    public static synchronized void updatebytessent(long bytes) {
        bytesSent += bytes;
    }

    public static synchronized void updateXX1() {
        responses[0]++;
    }

    public static synchronized void updateXX2() {
        responses[1]++;
    }

    public static synchronized void updateXX3() {
        responses[2]++;
    }

    public static synchronized void updateXX4() {
        responses[3]++;
    }

    public static synchronized void updateXX5() {
        responses[4]++;
    }

    public static synchronized long getcount() {
        return count;
    }

    public static synchronized long getprocessingtime() {
        return processingTime;
    }

    /** Milliseconds a request, 0 without requests. */
    public static synchronized long getavgprocessingtime() {
        return count == 0 ? 0 : processingTime / count;
    }

    /** Requests a second since the last reset, 0 in the first second. */
    public static synchronized long getreqpersecond() {
        long seconds = getmonitoredtime();
        return seconds == 0 ? 0 : count / seconds;
    }

    /** Bytes sent a second since the last reset, 0 in the first second. */
    public static synchronized long getbytespersecond() {
        long seconds = getmonitoredtime();
        return seconds == 0 ? 0 : bytesSent / seconds;
    }

    public static synchronized long getbytessent() {
        return bytesSent;
    }

    public static synchronized long getXX1() {
        return responses[0];
    }

    public static synchronized long getXX2() {
        return responses[1];
    }

    public static synchronized long getXX3() {
        return responses[2];
    }

    public static synchronized long getXX4() {
        return responses[3];
    }

    public static synchronized long getXX5() {
        return responses[4];
    }

    /** Whole seconds since the last reset. */
    public static synchronized long getmonitoredtime() {
        return (System.currentTimeMillis() - startTime) / 1000;
    }

    public static synchronized void reset() {
        count = 0;
        processingTime = 0;
        bytesSent = 0;
        responses = new long[5];
        startTime = System.currentTimeMillis();
    }
}
