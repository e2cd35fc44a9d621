/*
 * Keeps the floating address of a failover pair on this host. updateHAConfigFromDBtoFile has to
 * run first: it fills haConfProps, which addVIPtoNetworkAdapter and removeVIPFromNetworkAdapter
 * read. Each of those two builds an ip command, or a netsh command on Windows, for one adapter and
 * runs it as a separate process, logging the exit value and output. haConfProps is replaced as a
 * whole, never edited, so a reader sees either the old set of settings or the new one.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Floating virtual IP of a failover pair. The settings (publicIP.enabled, publicIP.ipaddr,
 * publicIP.retryCount, publicIP.retryinterval) are kept in AM_VIRTUAL_IP_CONFIG;
 * updateHAConfigFromDBtoFile copies them into haConfProps and &lt;home&gt;/conf/FailOver.properties,
 * and addVIPtoNetworkAdapter puts the address on the adapter that carries this host's address;
 * removeVIPFromNetworkAdapter takes it off again.
 */
public class IPHandler {

	/**
	 * Empty until the first update, so the add and remove calls find no publicIP.ipaddr and return
	 * without doing anything.
	 */
	public static Properties haConfProps = new Properties();
	private static IPHandler instance = null;

	private IPHandler() {
	}

	public static synchronized IPHandler getInstance() {
		if (instance == null) {
			instance = new IPHandler();
		}
		return instance;
	}

	/**
	 * Resolves to <root>/../conf/FailOver.properties; for example a root of /opt/app/working gives
	 * /opt/app/working/../conf/FailOver.properties.
	 */
	private static File failoverConf() {
		String root = System.getProperty("webnms.rootdir", System.getProperty("user.dir", "."));
		return new File(root + File.separator + ".." + File.separator + "conf" + File.separator + "FailOver.properties");
	}

	/**
	 * The file values are loaded first and the database values are laid over them, so a key
	 * present in both takes the database value. The file is rewritten only when the database
	 * returned settings. If reading the file fails, the merge goes on with whatever was loaded.
	 * haConfProps is set even when writing the file fails.
	 */
	public static synchronized void updateHAConfigFromDBtoFile() {
		Properties fromDB = DBUtil.getVirtualIPConfigValues();
		Properties props = new Properties();
		File file = failoverConf();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (Exception e) {
				AMLog.debug("IPHandler : unable to read " + file + " : " + e.getMessage());
			}
		}
		if (fromDB != null && !fromDB.isEmpty()) {
			props.putAll(fromDB);
			try (OutputStream out = new FileOutputStream(file)) {
				props.store(out, null);
			} catch (Exception e) {
				AMLog.debug("IPHandler : unable to write " + file + " : " + e.getMessage());
			}
		}
		Properties ha = new Properties();
		for (String name : props.stringPropertyNames()) {
			if (name.startsWith("publicIP.")) {
				ha.setProperty(name, props.getProperty(name));
			}
		}
		haConfProps = ha;
	}

	/**
	 * A missing key gives the default, and so does blank or non-numeric text; "5 " is trimmed to
	 * 5.
	 */
	private static int intSetting(String key, int defaultValue) {
		try {
			return Integer.parseInt(haConfProps.getProperty(key, String.valueOf(defaultValue)).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** Adds publicIP.ipaddr to the adapter, trying publicIP.retryCount times. */
	public static void addVIPtoNetworkAdapter() {
		String vip = haConfProps.getProperty("publicIP.ipaddr");
		if (vip == null || vip.trim().length() == 0) {
			return;
		}
		vip = vip.trim();
		// The floor of 1 means a setting of 0 or below still gives one attempt and a one-second
		// pause.
		int retryCount = Math.max(1, intSetting("publicIP.retryCount", 3));
		int retryInterval = Math.max(1, intSetting("publicIP.retryinterval", 10));
		for (int attempt = 1; attempt <= retryCount; attempt++) {
			try {
				// Checked before every attempt, so an address already on an adapter ends the loop
				// without running any command.
				if (isLocalAddress(vip)) {
					AMLog.debug("IPHandler : " + vip + " is on this host");
					return;
				}
				List<String> command = buildAddCommand(vip);
				if (command == null) {
					AMLog.debug("IPHandler : no adapter found for " + vip);
					return;
				}
				// All output is read before waitFor, so the process cannot block on a full pipe.
				// If the process is still running after 60 seconds, exitValue throws; the attempt
				// is then logged as failed and retried.
				Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
				String output = new String(p.getInputStream().readAllBytes());
				p.waitFor(60, TimeUnit.SECONDS);
				AMLog.debug("IPHandler : " + command + " : exit " + p.exitValue() + " : " + output.trim());
				// Success means the address now resolves to a local interface; the exit code is
				// not used.
				if (isLocalAddress(vip)) {
					return;
				}
			} catch (Exception e) {
				AMLog.debug("IPHandler : adding " + vip + " failed : " + e.getMessage());
			}
			// The pause also follows the last attempt. An interrupt restores the flag and stops
			// the retries.
			try {
				Thread.sleep(retryInterval * 1000L);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** Takes publicIP.ipaddr off the adapter that carries it (at shutdown, so the peer can take it). */
	public static void removeVIPFromNetworkAdapter() {
		String vip = haConfProps.getProperty("publicIP.ipaddr");
		if (vip == null || vip.trim().length() == 0) {
			return;
		}
		vip = vip.trim();
		try {
			InetAddress address = InetAddress.getByName(vip);
			// A null result means no adapter carries the address, so there is nothing to remove.
			NetworkInterface nif = NetworkInterface.getByInetAddress(address);
			if (nif == null) {
				return;
			}
			List<String> cmd = new ArrayList<String>();
			if (System.getProperty("os.name", "").toLowerCase().startsWith("windows")) {
				Collections.addAll(cmd, "netsh", "interface", "ipv4", "delete", "address", String.valueOf(nif.getIndex()), vip);
			} else {
				// Falls back to /32 when no address of the interface matches the floating one
				// exactly.
				int prefix = 32;
				for (InterfaceAddress ia : nif.getInterfaceAddresses()) {
					if (ia.getAddress().equals(address)) {
						prefix = ia.getNetworkPrefixLength();
					}
				}
				Collections.addAll(cmd, "ip", "addr", "del", vip + "/" + prefix, "dev", nif.getName());
			}
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			String output = new String(p.getInputStream().readAllBytes());
			p.waitFor(60, TimeUnit.SECONDS);
			AMLog.debug("IPHandler : " + cmd + " : exit " + p.exitValue() + " : " + output.trim());
		} catch (Exception e) {
			AMLog.debug("IPHandler : removing " + vip + " failed : " + e.getMessage());
		}
	}

	private static boolean isLocalAddress(String ip) {
		try {
			return NetworkInterface.getByInetAddress(InetAddress.getByName(ip)) != null;
		} catch (Exception e) {
			return false;
		}
	}

	private static List<String> buildAddCommand(String vip) throws Exception {
		InetAddress local = InetAddress.getLocalHost();
		NetworkInterface hostNif = NetworkInterface.getByInetAddress(local);
		boolean hostFound = hostNif != null && hostNif.isUp() && !hostNif.isLoopback();
		for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (!nif.isUp() || nif.isLoopback()) {
				continue;
			}
			for (InterfaceAddress address : nif.getInterfaceAddresses()) {
				if (address.getAddress().equals(local) || (!hostFound && nif.getInterfaceAddresses().size() == 1)) {
					List<String> cmd = new ArrayList<String>();
					String os = System.getProperty("os.name", "").toLowerCase();
					if (os.startsWith("windows")) {
						cmd.add("netsh");
						cmd.add("interface");
						cmd.add("ipv4");
						cmd.add("add");
						cmd.add("address");
						cmd.add(String.valueOf(nif.getIndex()));
						cmd.add(vip);
						cmd.add(prefixToMask(address.getNetworkPrefixLength()));
					} else {
						cmd.add("ip");
						cmd.add("addr");
						cmd.add("add");
						cmd.add(vip + "/" + address.getNetworkPrefixLength());
						cmd.add("dev");
						cmd.add(nif.getName());
					}
					return cmd;
				}
			}
		}
		return null;
	}

	private static String prefixToMask(int prefix) {
		long mask = prefix == 0 ? 0 : (0xffffffffL << (32 - prefix)) & 0xffffffffL;
		return ((mask >> 24) & 0xff) + "." + ((mask >> 16) & 0xff) + "." + ((mask >> 8) & 0xff) + "." + (mask & 0xff);
	}
}
