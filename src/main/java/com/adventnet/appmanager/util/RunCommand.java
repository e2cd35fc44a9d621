package com.adventnet.appmanager.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs a command line on its own thread. The caller polls finished and may end the command with
 * stopCommand(). stdout holds the output, result is true when the command exited with 0.
 */
public class RunCommand extends Thread {

	private final String command;
	private Process process = null;
	public volatile boolean finished = false;
	public volatile boolean result = false;
	public volatile int exitValue = -1;
	public StringBuffer stdout = new StringBuffer();
	public StringBuffer stderr = new StringBuffer();

	public RunCommand(String command) {
		super("RunCommand");
		this.command = command;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			process = Runtime.getRuntime().exec(command.trim().split("\\s+"));
			Thread err = new Thread(() -> read(new BufferedReader(new InputStreamReader(process.getErrorStream())), stderr));
			err.setDaemon(true);
			err.start();
			read(new BufferedReader(new InputStreamReader(process.getInputStream())), stdout);
			exitValue = process.waitFor();
			err.join(1000);
			result = exitValue == 0;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (Exception e) {
			stderr.append(e.getMessage());
		} finally {
			finished = true;
		}
	}

	private static void read(BufferedReader reader, StringBuffer buffer) {
		try (BufferedReader r = reader) {
			String line;
			while ((line = r.readLine()) != null) {
				buffer.append(line).append('\n');
			}
		} catch (Exception e) {
			// the stream closes when the process is ended
		}
	}

	public void stopCommand() {
		if (process != null) {
			process.destroy();
		}
	}
}
