package com.adventnet.appmanager.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * FIPS mode of the server: set by am.fips.isEnabled in &lt;home&gt;/conf/AMServer.properties.
 * am.fips.isFirstStartup marks the first start after the mode was switched; StartServer then
 * converts the stores (CertificateConversionUtil.convertCertsToBCFKS, or updateKeyStoreFiles
 * here when FIPS was switched off) and writes am.fips.isFirstStartup=false.
 */
public class FIPSUtil {

	private static final String FIPS_KEY = "am.fips.isEnabled";
	private static final String FIRST_STARTUP_KEY = "am.fips.isFirstStartup";
	/** Password of the JVM's cacerts truststore. */
	private static final String JVM_TRUSTSTORE_PASSWORD = "changeit";

	private static Properties readServerProps() {
		Properties props = new Properties();
		File file = new File(Constants.AMSERVER_PROPS_PATH);
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return props;
	}

	public static boolean isFIPSEnabled() {
		if ("true".equalsIgnoreCase(System.getProperty(FIPS_KEY))) {
			return true;
		}
		return "true".equalsIgnoreCase(readServerProps().getProperty(FIPS_KEY, "false").trim());
	}

	public static boolean isFIPSFirstStartup() {
		return "true".equalsIgnoreCase(readServerProps().getProperty(FIRST_STARTUP_KEY, "false").trim());
	}

	/** BCFKS in FIPS mode, JKS otherwise. */
	public static String getKeyStoreType() {
		return isFIPSEnabled() ? "BCFKS" : "JKS";
	}

	public static String getJVMsTruststorePassword() {
		return JVM_TRUSTSTORE_PASSWORD;
	}

	/**
	 * FIPS switched off: puts back the JKS/PKCS12 stores that the conversion to BCFKS kept as
	 * &lt;file&gt;.nonfips.
	 */
	public static void updateKeyStoreFiles() throws Exception {
		restoreNonFipsStore(Constants.APM_KEYSTORE_PATH);
		restoreNonFipsStore(Constants.APM_TRUSTSTORE_PATH);
	}

	private static void restoreNonFipsStore(String path) throws Exception {
		File original = new File(path + ".nonfips");
		if (original.exists()) {
			Files.copy(original.toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
			Files.delete(original.toPath());
			StartUtil.printStr("FIPSUtil :: restored " + path + " from " + original.getName());
		}
	}
}
