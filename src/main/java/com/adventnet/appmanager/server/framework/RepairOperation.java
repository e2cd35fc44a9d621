package com.adventnet.appmanager.server.framework;

/**
 * When ServerRepairFatalErrors repairs the server tables: at start or by the weekend data
 * cleanup.
 */
public enum RepairOperation {
    EXECUTED_ON_RESTART,
    EXECUTED_ON_WEEKEND
}
