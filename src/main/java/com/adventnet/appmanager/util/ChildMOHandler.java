package com.adventnet.appmanager.util;

import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Child monitor types (disks, interfaces, ...) that can be put in monitor groups directly. The
 * types are the server setting am.mg.associate.selected.childtypes (comma separated); the health
 * and availability attributes of those types escalate their events to the groups.
 */
public class ChildMOHandler {

	public static final Set<String> selectedChildTypes = Collections.synchronizedSet(new LinkedHashSet<String>());
	public static final Set<Integer> supportedChildHealthAvailAttrs = Collections.synchronizedSet(new HashSet<Integer>());
	private static volatile boolean initialized = false;

	public static boolean isHandlerInitialized() {
		return initialized;
	}

	public static synchronized void initialize() {
		selectedChildTypes.clear();
		supportedChildHealthAvailAttrs.clear();
		try {
			String value = DBUtil.getServerConfigValue("am.mg.associate.selected.childtypes");
			if (value != null) {
				for (String type : value.split(",")) {
					String t = type.trim();
					if (t.length() == 0) {
						continue;
					}
					selectedChildTypes.add(t);
					addAttribute(AMAttributesCache.getHealthId(t));
					addAttribute(AMAttributesCache.getAvailabilityId(t));
				}
			}
			initialized = true;
		} catch (Exception e) {
			AMLog.debug("ChildMOHandler : initialize : " + e.getMessage());
		}
	}

	private static void addAttribute(String id) {
		if (id != null) {
			try {
				supportedChildHealthAvailAttrs.add(Integer.parseInt(id.trim()));
			} catch (NumberFormatException e) {
			}
		}
	}

	/** The child types as the body of an SQL list ('a','b'); '' when there are none. */
	public static String getAllChildTypes() {
		StringBuilder sb = new StringBuilder();
		synchronized (selectedChildTypes) {
			for (String type : selectedChildTypes) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append("'").append(type.replace("'", "''")).append("'");
			}
		}
		return sb.length() == 0 ? "''" : sb.toString();
	}
}
