package com.adventnet.appmanager.util;

/**
 * A demo setup is an installation started with -Dam.demo.setup=true: it runs on sample data and
 * does not register with an admin server.
 */
public class DemoUtil {

	public static boolean isDemoSetup() {
		return Boolean.getBoolean("am.demo.setup");
	}
}
