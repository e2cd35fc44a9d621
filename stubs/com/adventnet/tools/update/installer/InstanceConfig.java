/*
 * Stand-in for the installer library's InstanceConfig (com.adventnet.tools.update.installer):
 * the secrets generated for one installation, a keystore password and an encryption key, kept
 * in a properties file readable by its owner only (where the file system allows).
 */
package com.adventnet.tools.update.installer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.SecureRandom;
import java.util.Properties;

public class InstanceConfig {
    private static final String KEYSTORE_PASSWORD = "keystore.password";
    private static final String ENCRYPTION_KEY = "encryption.key";
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    private final String keyStorePassword;
    private final String encryptionKey;

    private InstanceConfig(String keyStorePassword, String encryptionKey) {
        this.keyStorePassword = keyStorePassword;
        this.encryptionKey = encryptionKey;
    }

    /**
     * New random secrets (32 letters and digits each).
     */
    public static InstanceConfig getNewInstance() {
        return new InstanceConfig(randomText(32), randomText(32));
    }

    private static String randomText(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static InstanceConfig read(String path) throws IOException {
        File f = new File(path);
        if (!f.isFile()) {
            throw new FileNotFoundException("Instance configuration not found: " + path);
        }
        Properties p = new Properties();
        InputStream in = new FileInputStream(f);
        try {
            p.load(in);
        } finally {
            in.close();
        }
        String ksp = p.getProperty(KEYSTORE_PASSWORD);
        String key = p.getProperty(ENCRYPTION_KEY);
        if (ksp == null || key == null) {
            throw new IOException("Incomplete instance configuration: " + path);
        }
        return new InstanceConfig(ksp, key);
    }

    public static void write(String path, InstanceConfig config) throws IOException {
        File f = new File(path);
        File parent = f.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create folder " + parent);
        }
        Properties p = new Properties();
        p.setProperty(KEYSTORE_PASSWORD, config.keyStorePassword);
        p.setProperty(ENCRYPTION_KEY, config.encryptionKey);
        OutputStream out = new FileOutputStream(f);
        try {
            p.store(out, "Instance configuration");
        } finally {
            out.close();
        }
        try {
            Files.setPosixFilePermissions(f.toPath(), PosixFilePermissions.fromString("rw-------"));
        } catch (UnsupportedOperationException e) {
            // not a POSIX file system
        }
    }

    public String getKeyStorePassword() {
        return keyStorePassword;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }
}
