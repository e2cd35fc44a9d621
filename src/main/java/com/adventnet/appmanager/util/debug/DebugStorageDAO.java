package com.adventnet.appmanager.util.debug;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stores debug reports (html) of a module, one file a report, named after the module's type and
 * id and the time it was stored.
 */
public class DebugStorageDAO {

	/**
	 * @return the path of the stored report under the server's address (e.g.
	 * /debugstorage/FrequentMODeletion_-7001_1700000000000.html), null when it could not be stored
	 */
	public static synchronized String insertDebugResponseAndGetUrl(long moduleId, String moduleType, String response) throws Exception {
		File folder = DebugStorageFramework.getStorageFolder();
		if (!folder.isDirectory() && !folder.mkdirs()) {
			return null;
		}
		String type = moduleType == null ? "debug" : moduleType.replaceAll("[^A-Za-z0-9_-]", "_"); // No I18N
		long time = System.currentTimeMillis();
		File file;
		do {
			file = new File(folder, type + "_" + moduleId + "_" + (time++) + ".html"); // No I18N
		} while (file.exists());
		Files.write(file.toPath(), (response == null ? "" : response).getBytes(StandardCharsets.UTF_8));
		return "/" + DebugStorageFramework.FOLDER + "/" + file.getName();
	}
}
