package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;

/**
 * Run by RepairFatalErrors: checks that the server can still get memory. The heap use is logged
 * and a block of TEST_BLOCK bytes is allocated; a failed allocation is recorded (memoryAvailable
 * false) and the OutOfMemoryError is passed on to the thread's handler.
 */
public class MemoryErrorCheck extends Thread {

    /** Size of the test allocation: 1 MB. */
    private static final int TEST_BLOCK = 1024 * 1024;

    private volatile boolean memoryAvailable = true;

    public MemoryErrorCheck() {
        super("MemoryErrorCheck"); //No I18N
    }

    public boolean isMemoryAvailable() {
        return memoryAvailable;
    }

    @Override
    public void run() {
        try {
            MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
            AMLog.debug("MemoryErrorCheck : heap used " + (heap.getUsed() / (1024 * 1024)) + " MB of " + (heap.getMax() / (1024 * 1024)) + " MB");
            byte[] block = new byte[TEST_BLOCK];
            block[TEST_BLOCK - 1] = 1;
        } catch (OutOfMemoryError e) {
            memoryAvailable = false;
            AMLog.fatal("MemoryErrorCheck : unable to allocate memory");
            throw e;
        }
    }
}
