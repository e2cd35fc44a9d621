/*
 * Stand-in for the CLI library (com.adventnet.cli): limits on open CLI connections (0 means
 * no limit). Sessions are not pooled by this stand-in, so the limits are only kept.
 */
package com.adventnet.cli;

public class CLIResourceManager {
    private static final CLIResourceManager instance = new CLIResourceManager();

    private int systemWideMaxConnections = 0;
    private int maxConnections = 0;

    private CLIResourceManager() {
    }

    public static CLIResourceManager getInstance() {
        return instance;
    }

    public synchronized void setSystemWideMaxConnections(int max) {
        systemWideMaxConnections = max;
    }

    public synchronized void setMaxConnections(int max) {
        maxConnections = max;
    }

    /**
     * Closes the pooled connections; this stand-in pools none, each session closes its own.
     */
    public void closeAllConnections() {
    }
}
