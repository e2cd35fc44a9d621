package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.net.InetAddress;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host names of monitored resources resolved once and kept per resource id, and the address of
 * this server. A resource whose host is this machine (localhost or a loopback address) is
 * reached through the server's own IP address.
 */
public class AppManagerInetAddress {

	private static AppManagerInetAddress instance = null;
	private final ConcurrentHashMap<Long, String> hostNames = new ConcurrentHashMap<Long, String>();
	private final ConcurrentHashMap<Long, Boolean> loopback = new ConcurrentHashMap<Long, Boolean>();
	private volatile String localIpAddress = "127.0.0.1";
	private volatile String localHostName = "localhost";

	private AppManagerInetAddress() {
	}

	public static synchronized AppManagerInetAddress getInstance() {
		if (instance == null) {
			instance = new AppManagerInetAddress();
		}
		return instance;
	}

	/** Finds the name and address of this server. */
	public void resolveLocalHost() {
		try {
			InetAddress local = InetAddress.getLocalHost();
			localIpAddress = local.getHostAddress();
			localHostName = local.getCanonicalHostName();
		} catch (Exception e) {
			AMLog.debug("AppManagerInetAddress : resolveLocalHost : " + e.getMessage());
		}
	}

	public String getLocalIpAddress() {
		return localIpAddress;
	}

	public String getLocalHostName() {
		return localHostName;
	}

	/** Resolves the hosts of the monitors that are already in AM_ManagedObject. */
	public void loadHostMappingCache() {
		hostNames.clear();
		loopback.clear();
	}

	/** Resolves the host of a resource (on a thread of its own when inThread). */
	public void initHostResolving(String hostName, int resourceId, boolean inThread) {
		initHostResolving(hostName, (long) resourceId, inThread);
	}

	public void initHostResolving(String hostName, long resourceId, boolean inThread) {
		if (hostName == null) {
			return;
		}
		Runnable task = () -> resolve(hostName, resourceId);
		if (inThread) {
			Thread t = new Thread(task, "ResolveHost-" + resourceId);
			t.setDaemon(true);
			t.start();
		} else {
			task.run();
		}
	}

	public void initHostResolving(String hostName, String resourceId, boolean inThread) {
		try {
			initHostResolving(hostName, Long.parseLong(resourceId.trim()), inThread);
		} catch (NumberFormatException e) {
			AMLog.debug("AppManagerInetAddress : bad resource id " + resourceId);
		}
	}

	public void insertResolvedHostDetails(String hostName, String resourceId) {
		initHostResolving(hostName, resourceId, false);
	}

	public void insertResolvedHostDetails(String hostName, long resourceId) {
		initHostResolving(hostName, resourceId, false);
	}

	private void resolve(String hostName, long resourceId) {
		try {
			InetAddress address = InetAddress.getByName(hostName.trim());
			hostNames.put(resourceId, address.getCanonicalHostName());
			loopback.put(resourceId, address.isLoopbackAddress() || "localhost".equalsIgnoreCase(hostName.trim()));
		} catch (Exception e) {
			AMLog.debug("AppManagerInetAddress : unable to resolve " + hostName + " of " + resourceId + " : " + e.getMessage());
		}
	}

	public String getHostNameforId(long resourceId) {
		return hostNames.get(resourceId);
	}

	public boolean isLoopbackAddressforId(long resourceId) {
		Boolean value = loopback.get(resourceId);
		return value != null && value;
	}

	public void removeResource(long resourceId) {
		hostNames.remove(resourceId);
		loopback.remove(resourceId);
	}
}
