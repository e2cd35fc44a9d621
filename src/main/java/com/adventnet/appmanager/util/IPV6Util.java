package com.adventnet.appmanager.util;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * IPv6 address checks.
 */
public class IPV6Util {

	/** True when the text is a literal IPv4 or IPv6 address. */
	public static boolean isValidAddressFormat(String host) {
		if (host == null || host.trim().isEmpty()) {
			return false;
		}
		String h = host.trim();
		if (h.startsWith("[") && h.endsWith("]")) {
			h = h.substring(1, h.length() - 1);
		}
		if (h.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			for (String part : h.split("\\.")) {
				if (Integer.parseInt(part) > 255) {
					return false;
				}
			}
			return true;
		}
		return isIPV6Address(h);
	}

	/** True when the text is a literal IPv6 address. */
	public static boolean isIPV6Address(String host) {
		if (host == null) {
			return false;
		}
		String h = host.trim();
		if (h.startsWith("[") && h.endsWith("]")) {
			h = h.substring(1, h.length() - 1);
		}
		if (!h.contains(":") || !h.matches("[0-9A-Fa-f:.%a-zA-Z]+")) {
			return false;
		}
		try {
			return InetAddress.getByName(h) instanceof Inet6Address;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * True for a fully qualified host name: a name (not an address) with a dot between non-empty
	 * labels, such as host.example.com.
	 */
	public static boolean isHostnameFullyQualified(String host) {
		if (host == null || isValidAddressFormat(host)) {
			return false;
		}
		String h = host.trim();
		if (h.endsWith(".")) {
			h = h.substring(0, h.length() - 1);
		}
		return h.matches("[A-Za-z0-9_-]+(\\.[A-Za-z0-9_-]+)+");
	}

	/** Name of the first interface that is up, not loopback and has an IPv6 address. */
	public static String getNetworkInterfaceName() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!nif.isUp() || nif.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (address instanceof Inet6Address) {
						return nif.getName();
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
}
