/*
 * Holds one keystore password. getNewInstance makes a random 32-character alphanumeric one, write
 * saves it encrypted under keystore.password in a properties file, and read decrypts it again.
 */
package com.adventnet.appmanager.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Settings of one store of this install kept in a small file: the keystore password, made once
 * at random and encrypted with the server key (AMEncryption).
 */
public class InstanceConfig {

	private static final String PASSWORD_KEY = "keystore.password";
	private String keyStorePassword;

	private InstanceConfig(String keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}

	public static InstanceConfig getNewInstance() {
		return new InstanceConfig(AMSecurityUtil.getAlphaNumericValue(32));
	}

	public String getKeyStorePassword() {
		return keyStorePassword;
	}

	/**
	 * Creates any missing parent folders and overwrites an existing file.
	 */
	public static void write(String path, InstanceConfig config) throws Exception {
		Properties props = new Properties();
		props.setProperty(PASSWORD_KEY, AMEncryption.encrypt(config.keyStorePassword));
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			props.store(out, null);
		}
	}

	/**
	 * A missing file throws, but a file without the key gives an instance whose password is null.
	 */
	public static InstanceConfig read(String path) throws Exception {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(path)) {
			props.load(in);
		}
		String encrypted = props.getProperty(PASSWORD_KEY);
		return new InstanceConfig(encrypted == null ? null : AMEncryption.decrypt(encrypted));
	}
}
