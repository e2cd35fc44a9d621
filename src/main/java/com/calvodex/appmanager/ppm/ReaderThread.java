package com.calvodex.appmanager.ppm;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;

/**
 * Copies a stream of the upgrade process (its output or its errors), line by line, to the
 * upgrade log, so that the process never blocks on a full pipe.
 */
class ReaderThread extends Thread {

    private final InputStream stream;
    private final Writer log;

    ReaderThread(InputStream stream, Writer log) {
        super("APMSWUpgrade-ReaderThread"); // No I18N
        this.stream = stream;
        this.log = log;
        setDaemon(true);
    }

    @Override
    public void run() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                synchronized (log) {
                    log.write(line + System.lineSeparator());
                    log.flush();
                }
            }
        } catch (Exception e) {
            // the process ended or the log was closed: nothing more to copy
        }
    }
}
