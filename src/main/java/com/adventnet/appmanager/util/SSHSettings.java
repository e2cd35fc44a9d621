package com.adventnet.appmanager.util;

import java.util.Properties;

/**
 * Settings of the SSH connections to monitored hosts: the server settings whose names start with
 * am.ssh. (AM_SERVERCONFIG), read once.
 */
public class SSHSettings {

	private static SSHSettings instance = null;
	private final Properties settings = new Properties();

	private SSHSettings() {
		for (String key : new String[] { "am.ssh.connection.timeout", "am.ssh.session.timeout", "am.ssh.keepalive.interval" }) {
			String value = DBUtil.getServerConfigValue(key);
			if (value != null) {
				settings.setProperty(key, value);
			}
		}
	}

	public static synchronized SSHSettings getInstance() {
		if (instance == null) {
			instance = new SSHSettings();
		}
		return instance;
	}

	public String getSetting(String key, String defaultValue) {
		return settings.getProperty(key, defaultValue);
	}
}
