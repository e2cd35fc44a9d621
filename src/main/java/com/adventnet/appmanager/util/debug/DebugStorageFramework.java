package com.adventnet.appmanager.util.debug;

import com.adventnet.appmanager.util.Constants;

import java.io.File;

/**
 * Where debug reports are kept: the folder debugstorage of the server's working folder, which
 * the web server serves under /debugstorage of the server's address.
 */
public class DebugStorageFramework {

	public static final String FOLDER = "debugstorage"; // No I18N

	/** @return the address of the server, without a trailing slash */
	public static String getServerUrl() {
		String url = Constants.getApmUrl();
		return url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	/** @return the folder of the stored reports */
	public static File getStorageFolder() {
		String root = System.getProperty("webnms.rootdir", "."); // No I18N
		return new File(root, FOLDER);
	}
}
