package com.adventnet.appmanager.util;

import java.io.File;
import java.io.FileWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes a thread dump of the server to &lt;logs&gt;/thread_dump_&lt;time&gt;.txt.
 */
public class ThreadDumpBean {

	private String lastDumpFile = null;

	public String getThreadDump() {
		StringBuilder sb = new StringBuilder();
		sb.append("Thread dump at ").append(new Date()).append("\n\n");
		for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true)) {
			sb.append('"').append(info.getThreadName()).append("\" id=").append(info.getThreadId()).append(' ').append(info.getThreadState());
			if (info.getLockName() != null) {
				sb.append(" on ").append(info.getLockName());
			}
			if (info.getLockOwnerName() != null) {
				sb.append(" owned by \"").append(info.getLockOwnerName()).append('"');
			}
			sb.append('\n');
			for (StackTraceElement element : info.getStackTrace()) {
				sb.append("\tat ").append(element).append('\n');
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	/** Writes the dump; returns the file written, or null. */
	public String printStackTrace() {
		return writeDump("thread_dump_");
	}

	/**
	 * Writes the dump of this process's threads when it runs without the server's connection
	 * (the support file made from outside the server) to &lt;logs&gt;/url_thread_dump_&lt;time&gt;.txt;
	 * returns the file written, or null.
	 */
	public String generateUrlThreadDump() {
		return writeDump("url_thread_dump_");
	}

	private String writeDump(String prefix) {
		String dir = Constants.logsDirectory != null ? Constants.logsDirectory : System.getProperty("user.dir", ".") + File.separator + "logs";
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(folder, prefix + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".txt");
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(getThreadDump());
			lastDumpFile = file.getAbsolutePath();
			return lastDumpFile;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getLastDumpFile() {
		return lastDumpFile;
	}
}
