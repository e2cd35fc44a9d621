package com.adventnet.appmanager.dbprocesses;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The log of the running database process (backup, restore): one file, logFileName + ".txt",
 * in the log folder given to enableLogger.
 */
public class DBlogs {

	private static PrintWriter writer = null;
	private static String logFilePath = null;
	private static String processName = "";

	/**
	 * @param name the process, written in front of each line
	 * @param logFolder the folder of the log file; created when missing
	 */
	public static synchronized void enableLogger(String name, String logFolder, String logFileName) throws IOException {
		File folder = new File(logFolder);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("Unable to create the folder " + folder.getAbsolutePath());
		}
		if (writer != null) {
			writer.close();
		}
		writer = new PrintWriter(new FileWriter(new File(folder, logFileName + ".txt"), true), true);
		logFilePath = folder.getAbsolutePath();
		processName = name;
	}

	/**
	 * @return the folder of the log file, null before enableLogger
	 */
	public static String getLogFilePath() {
		return logFilePath;
	}

	public static synchronized void log(String message) {
		if (writer != null) {
			writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " [" + processName + "] " + message);
		}
	}

	public static synchronized void logException(Exception e) {
		if (writer != null) {
			log(String.valueOf(e.getMessage()));
			e.printStackTrace(writer);
		}
	}
}
