package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

/**
 * Writes archived AppLog data as gzip files on one background thread ("ArchiveFile-Zip").
 */
public class ArchiveFile {

    private static ExecutorService zipExecutor;

    private static synchronized ExecutorService executor() {
        if (zipExecutor == null || zipExecutor.isShutdown()) {
            zipExecutor = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "ArchiveFile-Zip");
                t.setDaemon(true);
                return t;
            });
        }
        return zipExecutor;
    }

    /** Queues the content to be written gzipped to the target file. */
    public static void zipAsync(String content, File target) {
        executor().submit(() -> {
            try {
                target.getParentFile().mkdirs();
                try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(target.toPath()))) {
                    out.write(content.getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                AMLog.logApplogAgentErr("ArchiveFile:: could not archive " + target + ": " + e.getMessage(), e);
            }
        });
    }

    /** Finishes the queued archives (waits up to 10 s) and stops the thread. */
    public static synchronized void shutdownZipExecutor() throws InterruptedException {
        if (zipExecutor != null) {
            zipExecutor.shutdown();
            zipExecutor.awaitTermination(10, TimeUnit.SECONDS);
        }
    }
}
