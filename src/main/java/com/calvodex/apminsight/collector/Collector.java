package com.calvodex.apminsight.collector;

import com.calvodex.apminsight.collector.operation.OperationHandler;

/**
 * The stand-alone listener through which agents of the first APM Insight generation reported, on
 * a port of its own next to the web server. Agents of this server report through the web
 * application instead, and the module's start (Initializer.init) does not start this listener, so
 * start() refuses rather than pretend to listen.
 */
public class Collector {

    private final int port;
    private OperationHandler operationHandler;

    public Collector(int port) {
        this.port = port;
    }

    public void setOperationHandler(OperationHandler operationHandler) {
        this.operationHandler = operationHandler;
    }

    /**
     * Throws UnsupportedOperationException: there is no separate agent listener in this server.
     */
    public void start() {
        throw new UnsupportedOperationException("No separate APM Insight collector listens on port " + port
                + "; agents report through the web application");
    }
}
