package com.adventnet.appmanager.util;

/**
 * Values of the quick fix (QPM) handling.
 */
public final class QPMConstants {

	/** The server's working folder (webnms.rootdir), where the quick fix folders and scripts lie. */
	public static final String WORKING_DIR = System.getProperty("webnms.rootdir", "."); // No I18N

	private QPMConstants() {
	}
}
