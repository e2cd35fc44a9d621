package com.adventnet.appmanager.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * Checks the start makes before the server runs: disk space, the About.properties file, and a
 * watch that writes a thread dump when the start hangs.
 */
public class AppManagerStartUpUtil {

	private static final long MB = 1024L * 1024L;
	/** Free space the start needs in the installation folder. */
	private static final long REQUIRED_SPACE = 200 * MB;
	/** A start that has not finished after this long gets a thread dump in the logs. */
	private static final long START_WATCH_MILLIS = 20L * 60L * 1000L;
	private static AppManagerStartUpUtil instance = null;

	public static synchronized AppManagerStartUpUtil getInstance() {
		if (instance == null) {
			instance = new AppManagerStartUpUtil();
		}
		return instance;
	}

	/** Restarts the server (after repeated OutOfMemoryErrors). */
	public void restartAppManagerServer() {
		StartUtil.printStr("AppManagerStartUpUtil : restarting the server");
		SWMgmtUtil.restartService();
	}

	/**
	 * Starts a watch that writes a thread dump (ThreadDumpBean) when the server has not reported
	 * that it started (Constants.NMS_INITIALIZED) within 20 minutes.
	 */
	public static void checkAndGenerateThreadDump() {
		Thread watch = new Thread(() -> {
			long start = System.currentTimeMillis();
			try {
				while (!Constants.NMS_INITIALIZED) {
					if (System.currentTimeMillis() - start > START_WATCH_MILLIS) {
						String file = new ThreadDumpBean().printStackTrace();
						StartUtil.printStr("AppManagerStartUpUtil : the start takes longer than expected, thread dump written to " + file);
						return;
					}
					Thread.sleep(10 * 1000L);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}, "StartupThreadDumpWatch");
		watch.setDaemon(true);
		watch.start();
	}

	/** True when the installation folder has at least 200 MB free. */
	public static boolean checkspaceforlinux(String path) {
		File folder = new File(path == null ? "." : path);
		long free = folder.getUsableSpace();
		if (free < REQUIRED_SPACE) {
			StartUtil.printStr("Warning: diskspace below 200 MB!");
			return false;
		}
		return true;
	}

	/**
	 * Makes sure &lt;home&gt;/conf/About.properties holds the key: a file without it is put back
	 * from working/backup/configfiles/About.properties; a good file refreshes that backup.
	 */
	public static void checkAboutPropsFile(String key, String nmshome) {
		File about = new File(nmshome + File.separator + ".." + File.separator + "conf" + File.separator + "About.properties");
		File backup = new File(nmshome + File.separator + "backup" + File.separator + "configfiles" + File.separator + "About.properties");
		try {
			if (hasKey(about, key)) {
				if (!backup.exists()) {
					backup.getParentFile().mkdirs();
					Files.copy(about.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			} else if (hasKey(backup, key)) {
				about.getParentFile().mkdirs();
				Files.copy(backup.toPath(), about.toPath(), StandardCopyOption.REPLACE_EXISTING);
				StartUtil.printStr("AppManagerStartUpUtil : About.properties restored from backup");
			} else {
				StartUtil.printStr("AppManagerStartUpUtil : " + key + " missing in " + about.getPath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean hasKey(File file, String key) {
		if (!file.exists()) {
			return false;
		}
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		} catch (Exception e) {
			return false;
		}
		String value = props.getProperty(key);
		return value != null && value.trim().length() > 0;
	}

	/** The JDBC URL of a database_params.conf ("url &lt;jdbc url&gt;" line); null when absent. */
	public static String getUrlFromDbParams(String paramsFile) {
		try (BufferedReader reader = new BufferedReader(new FileReader(paramsFile))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String trimmed = line.trim();
				if (trimmed.startsWith("#")) {
					continue;
				}
				if (trimmed.startsWith("url")) {
					String value = trimmed.substring(3).trim();
					if (value.startsWith("=")) {
						value = value.substring(1).trim();
					}
					return value;
				}
			}
		} catch (Exception e) {
			StartUtil.printStr("AppManagerStartUpUtil : unable to read " + paramsFile + " : " + e.getMessage());
		}
		return null;
	}
}
