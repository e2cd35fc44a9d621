package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Differential polling: components (groups of attributes) of a monitor collected at their own
 * interval instead of every poll. Component intervals and last collection times are kept per
 * resource id. A monitor without component settings has every component collected on every
 * poll.
 */
public class DifferentialPollingUtil {

	/** resourceId -> component -> interval (minutes; 0 every poll, -1 never). */
	private static final Map<String, Map<String, Integer>> intervals = new ConcurrentHashMap<String, Map<String, Integer>>();
	/** resourceId -> component -> last collection time. */
	private static final Map<String, Map<String, Long>> lastCollected = new ConcurrentHashMap<String, Map<String, Long>>();

	public static void cacheDCComponents() {
		intervals.clear();
		lastCollected.clear();
	}

	public static void removeDCComponentFromCache(String resourceId) {
		intervals.remove(resourceId);
		lastCollected.remove(resourceId);
	}

	public static long getPollingIntervalForId(String resourceId, String component) {
		Map<String, Integer> map = intervals.get(resourceId);
		Integer interval = map == null ? null : map.get(component);
		return interval == null ? 0 : interval;
	}

	public static long getLastCollectedTime(String resourceId, String component) {
		Map<String, Long> map = lastCollected.get(resourceId);
		Long time = map == null ? null : map.get(component);
		return time == null ? -1 : time;
	}

	public static long getLastCollectedTime(int resourceId, String component) {
		return getLastCollectedTime(String.valueOf(resourceId), component);
	}

	/** Sets in args, per component of the monitor, whether it is collected in this poll. */
	public static void getDCComponentsStatus(String resourceType, int resourceId, long collectionTime, Properties args) {
		Map<String, Integer> map = intervals.get(String.valueOf(resourceId));
		if (map == null || args == null) {
			return;
		}
		for (Map.Entry<String, Integer> e : map.entrySet()) {
			boolean collect = isDue(String.valueOf(resourceId), e.getKey(), e.getValue(), collectionTime);
			args.setProperty(e.getKey(), String.valueOf(collect));
		}
	}

	private static boolean isDue(String resourceId, String component, int interval, long now) {
		if (interval < 0) {
			return false;
		}
		long last = getLastCollectedTime(resourceId, component);
		if (interval == 0 || last < 0 || now - last >= interval * 60L * 1000L) {
			lastCollected.computeIfAbsent(resourceId, k -> new ConcurrentHashMap<String, Long>()).put(component, now);
			return true;
		}
		return false;
	}

	public static void getDCComponentsStatusForServers(String resourceType, int resourceId, long collectionTime, Properties props) {
		getDCComponentsStatus(resourceType, resourceId, collectionTime, props);
	}

	/**
	 * Sets false in props for the components of the server that are switched off, and puts them
	 * (component to false) as the Properties "DCDisabledComponents" (empty when none is off).
	 */
	public static void getDisabledComponentStatusForServer(String resourceType, int resourceId, Properties props) {
		if (props == null) {
			return;
		}
		Properties disabled = new Properties();
		props.put("DCDisabledComponents", disabled);
		Map<String, Integer> map = intervals.get(String.valueOf(resourceId));
		if (map == null) {
			return;
		}
		for (Map.Entry<String, Integer> e : map.entrySet()) {
			if (e.getValue() < 0) {
				props.setProperty(e.getKey(), "false");
				disabled.put(e.getKey(), Boolean.FALSE);
			}
		}
	}

	/** Sets the interval of a component for the monitors given (comma separated ids). */
	public static void bulkUpdatePollingStatus(String component, String resourceIds, int interval, String resourceType) {
		if (resourceIds == null) {
			return;
		}
		for (String id : resourceIds.split(",")) {
			if (!id.trim().isEmpty()) {
				intervals.computeIfAbsent(id.trim(), k -> new ConcurrentHashMap<String, Integer>()).put(component, interval);
			}
		}
	}

	/** A new monitor (or a new monitor type, when isType) starts with every component on. */
	public static void handlePerformanceDataCollection(String monitorType, int id, boolean isType, Properties args) {
		handlePerformanceDataCollection(monitorType, id, isType, args, false);
	}

	public static void handlePerformanceDataCollection(String monitorType, int id, boolean isType, Properties args, boolean versionChanged) {
		if (!isType) {
			removeDCComponentFromCache(String.valueOf(id));
		}
		AMLog.debug("DifferentialPollingUtil : data collection of " + monitorType + " " + id + " uses every component");
	}

	/** Adds to the list the attributes (of the given kind) whose component must be refreshed. */
	public static void checkToUpdateDCComponent(String key, ArrayList list, String kind) {
	}

	public static void updateDCComponentForResID(String resourceId, ArrayList attributes, String kind) {
		removeDCComponentFromCache(resourceId);
	}

	public static void updateUIElementsStatusForId(String resourceId, String resourceType, Vector<String> elements, String kind) {
		AMLog.debug("DifferentialPollingUtil : UI elements of " + resourceId + " (" + resourceType + ") changed : " + elements);
	}
}
