package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * MIBs of the server (working/mibs) for SNMP monitors and traps.
 */
public class SNMPUtil {

	private static final List<String> mibs = new ArrayList<String>();

	/** Lists the MIB files of the mibs folder. */
	public static synchronized void loadAllMibs() {
		mibs.clear();
		File folder = new File(System.getProperty("webnms.rootdir", System.getProperty("user.dir", ".")), "mibs");
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					mibs.add(file.getName());
				}
			}
		}
		AMLog.debug("SNMPUtil : " + mibs.size() + " MIB files in " + folder);
	}

	public static synchronized List<String> getLoadedMibs() {
		return new ArrayList<String>(mibs);
	}
}
