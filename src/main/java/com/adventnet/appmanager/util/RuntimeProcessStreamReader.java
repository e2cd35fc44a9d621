package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the output and error streams of a started process on its own thread. The caller polls
 * finished and isTimeoutExceeded(), and ends a process that runs too long with intr() (and
 * killProcess()). The timeout is in seconds and counts from the last output read, unless
 * setFixedTimeout(true) makes it count from the start; -1 means no timeout.
 */
public class RuntimeProcessStreamReader extends Thread {

	public volatile boolean finished = false;
	public StringBuffer outputBuff = new StringBuffer();
	public StringBuffer errorBuff = new StringBuffer();
	/** With the CSV form, each output line split at commas (a List of String). */
	public List outputfromCSV = null;

	private final String host;
	private final String command;
	private final Process process;
	private final int timeout;
	private final boolean isCSVFormat;
	private final String streamToRead;
	private final boolean isPowershell;
	private boolean fixedTimeout = false;
	private boolean newLineInStream = true;
	private final long startTime = System.currentTimeMillis();
	private volatile long lastActivity = System.currentTimeMillis();

	public RuntimeProcessStreamReader(String host, String command, Process process, int timeout) {
		this(host, command, process, timeout, false, "", false);
	}

	public RuntimeProcessStreamReader(String host, String command, Process process, int timeout, boolean isCSVFormat, String streamToRead, boolean isPowershell) {
		super("RuntimeProcessStreamReader-" + host);
		this.host = host;
		this.command = command;
		this.process = process;
		this.timeout = timeout;
		this.isCSVFormat = isCSVFormat;
		this.streamToRead = streamToRead == null ? "" : streamToRead;
		this.isPowershell = isPowershell;
		setDaemon(true);
		if (isCSVFormat) {
			outputfromCSV = new ArrayList();
		}
	}

	public void setFixedTimeout(boolean fixedTimeout) {
		this.fixedTimeout = fixedTimeout;
	}

	public void setNewLineinStream(boolean newLine) {
		this.newLineInStream = newLine;
	}

	@Override
	public void run() {
		if (process == null) {
			finished = true;
			return;
		}
		Thread errorReader = null;
		try {
			boolean readOutput = !"error".equalsIgnoreCase(streamToRead);
			boolean readError = !"output".equalsIgnoreCase(streamToRead);
			if (readError) {
				errorReader = new Thread(() -> read(process.getErrorStream(), errorBuff, false), getName() + "-err");
				errorReader.setDaemon(true);
				errorReader.start();
			}
			if (readOutput) {
				read(process.getInputStream(), outputBuff, isCSVFormat);
			}
			if (errorReader != null) {
				errorReader.join();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (Exception e) {
			AMLog.debug("RuntimeProcessStreamReader : " + host + " : " + command + " : " + e.getMessage());
		} finally {
			finished = true;
		}
	}

	private void read(InputStream in, StringBuffer buffer, boolean csv) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
			String line;
			while ((line = reader.readLine()) != null) {
				lastActivity = System.currentTimeMillis();
				buffer.append(line);
				if (newLineInStream) {
					buffer.append("\n");
				}
				if (csv && line.trim().length() > 0) {
					synchronized (this) {
						outputfromCSV.add(new ArrayList<String>(Arrays.asList(line.split(","))));
					}
				}
			}
		} catch (Exception e) {
			// the stream closes when the process is ended
		}
	}

	public boolean isTimeoutExceeded() {
		if (timeout < 0) {
			return false;
		}
		long from = fixedTimeout ? startTime : lastActivity;
		return System.currentTimeMillis() - from > timeout * 1000L;
	}

	/** Ends the process and the processes it started. */
	public void killProcess() {
		if (process == null) {
			return;
		}
		try {
			process.descendants().forEach(ProcessHandle::destroyForcibly);
			process.destroyForcibly();
		} catch (Exception e) {
			AMLog.debug("RuntimeProcessStreamReader : killProcess " + command + " : " + e.getMessage() + (isPowershell ? " (powershell)" : ""));
		}
	}

	/** Stops reading: ends the process, which closes its streams, and interrupts this thread. */
	public void intr() {
		if (process != null) {
			process.destroy();
		}
		interrupt();
	}

	public void clear() {
		outputBuff = null;
		errorBuff = null;
		outputfromCSV = null;
	}
}
