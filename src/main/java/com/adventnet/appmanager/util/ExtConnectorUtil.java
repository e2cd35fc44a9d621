package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings of the connectors to the integrated network products (network and storage monitors), kept in
 * conf/ExtProdConnector.properties (relative to the working directory). Keys are matched without
 * regard to case, so "opmConnector.fullUpdate.interval" and "opmconnector.fullUpdate.interval"
 * are the same setting. A setting missing from the file has the default below.
 */
public class ExtConnectorUtil {

	private static final String CONNECTOR_FILE = "conf" + File.separator + "ExtProdConnector.properties";

	public static final String prodStatusUp = "UP";
	public static final String prodStatusDown = "DOWN";

	/** The network monitor pushes its changes (alarms, devices) to this server instead of being polled. */
	public static boolean isPushEnabled = false;
	/** The network monitor integration is enabled. */
	public static boolean enableOPMSync = false;
	/** Product name vs prodStatusUp or prodStatusDown, as of the last sync with it. */
	public static Map<String, String> prodNameVsStatus = new ConcurrentHashMap<String, String>();

	private static final Properties DEFAULTS = new Properties();
	static {
		DEFAULTS.setProperty("opmconnector.adddevicemo.default", "false");
		DEFAULTS.setProperty("opmconnector.adddevicedefault", "false");
		DEFAULTS.setProperty("opmconnector.fullupdate.interval", String.valueOf(720 * 60 * 1000L));
		DEFAULTS.setProperty("opmconnector.populate.attributes", "true");
		DEFAULTS.setProperty("opmconnector.fetch.extprod.interfaces", "true");
		DEFAULTS.setProperty("opmconnector.enable.push.integ", "false");
		DEFAULTS.setProperty("opmconnector.show.nwd.widgets", "true");
		DEFAULTS.setProperty("opstorconnector.enable.push.integ", "false");
	}

	/** Lower-cased key vs value, as read from the file. */
	private static final Properties connectorProps = new Properties();
	private static boolean loaded = false;

	private ExtConnectorUtil() {
	}

	/**
	 * Reads the connector settings from the file (again).
	 */
	public static synchronized void initConnectorProps() {
		connectorProps.clear();
		File file = new File(CONNECTOR_FILE);
		if (file.exists()) {
			Properties fileProps = new Properties();
			try (FileInputStream in = new FileInputStream(file)) {
				fileProps.load(in);
			} catch (Exception e) {
				AMLog.debug("ExtConnectorUtil : " + CONNECTOR_FILE + " not read : " + e.getMessage());
				loaded = false;
				return;
			}
			for (String key : fileProps.stringPropertyNames()) {
				connectorProps.setProperty(key.toLowerCase(), fileProps.getProperty(key).trim());
			}
		}
		loaded = true;
	}

	/**
	 * The value of the setting, its default when it is not set, or null.
	 */
	public static synchronized String getConnectorProperty(String key) {
		if (!loaded) {
			initConnectorProps();
		}
		String lowerKey = key.toLowerCase();
		String value = connectorProps.getProperty(lowerKey);
		return value != null ? value : DEFAULTS.getProperty(lowerKey);
	}

	public static boolean getConnectorPropertyAsBoolean(String key) {
		return "true".equalsIgnoreCase(getConnectorProperty(key));
	}

	/**
	 * Changes a setting and writes the settings to the file.
	 */
	public static synchronized void setConnectorProperty(String key, String value, String prodName) {
		if (!loaded) {
			initConnectorProps();
		}
		if (!loaded) {
			AMLog.debug("ExtConnectorUtil : " + key + " not set, " + CONNECTOR_FILE + " could not be read");
			return;
		}
		if (value == null) {
			connectorProps.remove(key.toLowerCase());
		} else {
			connectorProps.setProperty(key.toLowerCase(), value);
		}
		File file = new File(CONNECTOR_FILE);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			connectorProps.store(out, "Settings of the connectors to the integrated products");
			AMLog.debug("ExtConnectorUtil : " + key + " set to " + value + " for " + prodName);
		} catch (Exception e) {
			AMLog.debug("ExtConnectorUtil : " + CONNECTOR_FILE + " not written : " + e.getMessage());
		}
	}
}
