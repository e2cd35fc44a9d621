package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a stream of a process (the upgrade scripts) to the upgrade log, so that the process does
 * not block on a full pipe. Lines reporting a failed command or a failed event/alert
 * synchronisation are remembered.
 */
public class ReaderThread extends Thread {

	private final InputStream stream;
	private final StringBuffer output = new StringBuffer();
	public volatile boolean isCMDFailed = false;
	private volatile boolean eventAndAlertSynchFailed = false;
	private volatile boolean readFully = false;
	private volatile boolean readError = false;

	public ReaderThread(InputStream stream) {
		this.stream = stream;
		setDaemon(true);
	}

	@Override
	public void run() {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
			String line;
			while ((line = reader.readLine()) != null) {
				output.append(line).append('\n');
				AMLog.logUpgradeDebug(line);
				String lower = line.toLowerCase();
				if (lower.contains("failed") || lower.contains("error")) {
					isCMDFailed = true;
				}
				if (lower.contains("event") && lower.contains("alert") && lower.contains("fail")) {
					eventAndAlertSynchFailed = true;
				}
			}
			readFully = true;
		} catch (Exception e) {
			readError = true;
			AMLog.logUpgradeDebug("ReaderThread : " + e.getMessage());
		}
	}

	public boolean isStreamReadFullyWithoutErrors() {
		return readFully && !readError;
	}

	public boolean isEventAndAlertSynchFailed() {
		return eventAndAlertSynchFailed;
	}

	public String getOutput() {
		return output.toString();
	}
}
