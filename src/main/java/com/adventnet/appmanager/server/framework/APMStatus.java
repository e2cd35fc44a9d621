package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.util.StartUtil;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

/**
 * Started by StartServer before anything else: records the state of the machine and of the JVM
 * the server starts in (process id, memory, processors, free disk of the working directory) in
 * the startup log, so that a failed start can be read against it.
 */
public class APMStatus extends Thread {

    public APMStatus() {
        super("APMStatus"); //No I18N
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            Runtime runtime = Runtime.getRuntime();
            RuntimeMXBean runtimeBean = ManagementFactory.getRuntimeMXBean();
            StringBuilder status = new StringBuilder("APMStatus :: "); //No I18N
            status.append("pid=").append(ProcessHandle.current().pid()); //No I18N
            status.append(" | jvm=").append(runtimeBean.getVmName()).append(' ').append(runtimeBean.getVmVersion()); //No I18N
            status.append(" | os=").append(System.getProperty("os.name")).append(' ').append(System.getProperty("os.version")).append(' ').append(System.getProperty("os.arch")); //No I18N
            status.append(" | processors=").append(runtime.availableProcessors()); //No I18N
            status.append(" | maxHeapMB=").append(runtime.maxMemory() / (1024 * 1024)); //No I18N
            status.append(" | totalHeapMB=").append(runtime.totalMemory() / (1024 * 1024)); //No I18N
            status.append(" | freeHeapMB=").append(runtime.freeMemory() / (1024 * 1024)); //No I18N
            status.append(" | freeDiskMB=").append(new File(".").getUsableSpace() / (1024 * 1024)); //No I18N
            status.append(" | jvmArgs=").append(runtimeBean.getInputArguments()); //No I18N
            StartUtil.printStr(status.toString());
        } catch (Throwable t) {
            StartUtil.printErrStr("APMStatus :: unable to read the server status : " + t.getMessage()); //No I18N
        }
    }
}
