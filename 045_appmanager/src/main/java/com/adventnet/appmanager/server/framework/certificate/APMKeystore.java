/*
 * Wraps a java.security.KeyStore that is tied to one file path, password and store type, so
 * callers can load it, read or change its entries in memory, and then write it back with
 * saveKeystore. The constructors load the file if it exists and otherwise start an empty store.
 * The static openers choose the path and password for the application's own keystore or
 * truststore, or try several store types for any file, and return null instead of throwing when
 * loading fails. Changes stay in memory until saveKeystore is called.
 */
package com.adventnet.appmanager.server.framework.certificate;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.Enumeration;

import org.apache.commons.io.FileUtils;

public class APMKeystore {

	private String keystorePath;
	private String password;
	private String type;
	/**
	 * The in-memory store; every entry method below reads or changes only this object, never the
	 * file.
	 */
	private KeyStore keyStore;

	public APMKeystore(String keystorePath, String password, String type) throws KeyStoreException,
			NoSuchAlgorithmException,
			CertificateException,
			FileNotFoundException,
			IOException {
		this.keystorePath = keystorePath;
		this.password = password;
		this.type = type;
		keyStore = KeyStore.getInstance(type);
		File keystoreFile = new File(keystorePath);
		// A missing file is not an error: load(null, null) initialises an empty store, without
		// which KeyStore calls would throw, and a later saveKeystore creates the file at
		// keystorePath.
		if (keystoreFile.exists()) {
			try (FileInputStream inStream = new FileInputStream(keystorePath)) {
				// A null password is passed on as null rather than as an empty char array.
				keyStore.load(
						inStream,
						password == null ? null : password.toCharArray());
			}
		} else {
			keyStore.load(null, null);
		}
	}
	
	public APMKeystore(String keystorePath, String password) throws KeyStoreException,
			NoSuchAlgorithmException,
			CertificateException,
			FileNotFoundException,
			IOException
	{
		this(keystorePath, password, KeyStore.getDefaultType());
	}
	
	/***
	 * Method to open the generated certificate file / imported certificate file
	 * This encapsulates the APMKeystore class instance and does the operation on the keystore files with different type
	 */
	
	public static APMKeystore openKeystoreFile(String keystoreFile, String keystorePass) {
		APMKeystore keystore = null;
		boolean isKeystoreLoadedSuccessfully = false;
		//Add all possible types in priority here
		String[] keystoreTypes = new String[] {"JKS", "PKCS12", KeyStore.getDefaultType()}; 
		for(String keystoreType : keystoreTypes) {
			try {
				keystore = new APMKeystore(keystoreFile, keystorePass, keystoreType);
				isKeystoreLoadedSuccessfully = true;
				break;
			} catch (Exception e) {
				// Any failure, such as a wrong password or a format mismatch, moves on to the next
				// type; if all fail, null is returned.
				continue;
			}
		}
		AMLog.debug("APMKeystore.openKeystoreFile() -> Keystore File : " + keystoreFile + ".\n\t\t has keystore file loaded Successfully? :: " + isKeystoreLoadedSuccessfully);
		return keystore;
	}
	
	/***
	 * Method to open the apm.Keystore file as APMKeystore object to perform operations on the keystore file.
	 */
	public static APMKeystore openAPMKeystoreFile() {
		APMKeystore keystore = null;
		boolean isKeystoreLoadedSuccessfully = false;
		String keystoreFile = Constants.APM_KEYSTORE_PATH;
		// When the file is missing, regenerateKeyStorePassword runs before the password is read on
		// the next call; the constructor then starts an empty store.
		if(!(new File(keystoreFile)).exists())
		{
			AMLog.debug("APMKeystore.openAPMKeystoreFile() -> apm.Keystore File is missing! ");
			CertificateUtil.getInstance().regenerateKeyStorePassword();
		}
		try {
			keystore = new APMKeystore(keystoreFile, AMSecurityUtil.getApmKeyStorePassword(), KeyStore.getDefaultType());
			isKeystoreLoadedSuccessfully = true;
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("APMKeystore.openAPMKeystoreFile() -> Exception : " + e.getMessage());
		}
		AMLog.debug("APMKeystore.openAPMKeystoreFile() -> Keystore File : " + keystoreFile + ".\n\t\t Has keystore file loaded Successfully? :: " + isKeystoreLoadedSuccessfully);
		return keystore;
	}

	/***
	 * Method to open the apm truststore file as APMKeystore object to perform operations on the truststore file.
	 */
	public static APMKeystore openAPMTrustStoreFile() {
		APMKeystore keystore = null;
		boolean isKeystoreLoadedSuccessfully = false;
		String truststoreFile = Constants.APM_TRUSTSTORE_PATH;
		try {
			// There is no existence check here, so a missing truststore gives an empty in-memory
			// store rather than null.
			keystore = new APMKeystore(truststoreFile, AMSecurityUtil.getAPMTrustStorePassword(), KeyStore.getDefaultType());
			isKeystoreLoadedSuccessfully = true;
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("APMKeystore.openAPMTrustStoreFile() -> Exception : " + e.getMessage());
		}
		AMLog.debug("APMKeystore.openAPMTrustStoreFile() -> Truststore File : " + truststoreFile + ".\n\t\t Has truststore file loaded Successfully? :: " + isKeystoreLoadedSuccessfully);
		return keystore;
	}

	/***
	 * Copies the current apm keystore and truststore files to their backup files
	 * (apm_backup.keystore, apm_truststore_backup.keystore).
	 */
	public static void takeBackupOfLatestKeystoreFiles() {
		// Each pair is source then destination. A missing source is skipped, and a failure on one
		// pair is logged without stopping the other.
		String[][] files = {{Constants.APM_KEYSTORE_PATH, Constants.APM_BACKUP_KEYSTORE_PATH}, {Constants.APM_TRUSTSTORE_PATH, Constants.APM_TRUSTSTORE_BACKUP_PATH}};
		for (String[] file : files) {
			try {
				File source = new File(file[0]);
				if (source.exists()) {
					FileUtils.copyFile(source, new File(file[1]));
					AMLog.debug("APMKeystore.takeBackupOfLatestKeystoreFiles() : Backup taken for " + file[0]);
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("APMKeystore.takeBackupOfLatestKeystoreFiles() | Exception when taking the backup of " + file[0] + " due to " + e.getMessage());
			}
		}
	}

	/**
	 * The private key is protected with the store password, which getKey(String) later needs to
	 * read it back.
	 */
	public void setKeyEntry(String alias, PrivateKey key, Certificate... chain) throws KeyStoreException {
		keyStore.setKeyEntry(alias, key, password == null ? null : password.toCharArray(), chain);
	}

	public void setCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
		keyStore.setCertificateEntry(alias, cert);
	}

	public Certificate getCertificate(String alias) throws KeyStoreException {
		return keyStore.getCertificate(alias);
	}

	public void saveKeystore() throws KeyStoreException,
			NoSuchAlgorithmException,
			CertificateException,
			FileNotFoundException,
			IOException {
		// Writes the whole in-memory store over the file, creating it if absent, with the same
		// password used to load it.
		try (FileOutputStream outStream = new FileOutputStream(keystorePath)) {
			keyStore.store(outStream, password == null ? null : password.toCharArray());
		}
	}

	public boolean containsAlias(String alias) throws KeyStoreException {
		return keyStore.containsAlias(alias);
	}

	public PrivateKey getKey(String alias) throws UnrecoverableKeyException,
			KeyStoreException,
			NoSuchAlgorithmException {
		// Returns null when the alias is absent or is not a key entry; a non-private key makes the
		// cast throw ClassCastException.
		return (PrivateKey) keyStore.getKey(alias, password == null ? null : password.toCharArray());
	}
	
	/**
	 * Same as getKey(String), but uses a password given by the caller for entries not protected
	 * with the store password.
	 */
	public PrivateKey getKey(String alias,String key) throws UnrecoverableKeyException,
		KeyStoreException,
		NoSuchAlgorithmException {
	return (PrivateKey) keyStore.getKey(alias, key == null ? null : key.toCharArray());
	}

	public void deleteEntry(String alias) throws KeyStoreException {
		keyStore.deleteEntry(alias);
	}

	public Certificate[] getCertificateChain(String alias) throws KeyStoreException {
		return keyStore.getCertificateChain(alias);
	}

	public Enumeration<String> getAliases() throws KeyStoreException {
		return keyStore.aliases();
	}

	public boolean contains(Certificate cert) throws KeyStoreException {
		// getCertificateAlias returns null when no entry holds an equal certificate.
		return keyStore.getCertificateAlias(cert) != null;
	}

	public boolean isKeyEntry(String alias) throws KeyStoreException {
		return keyStore.isKeyEntry(alias);
	}

	public boolean isCertificateEntry(String alias) throws KeyStoreException {
		return keyStore.isCertificateEntry(alias);
	}

	/**
	 * Clears entries only in memory; the file keeps them until saveKeystore is called.
	 */
	public void emptyKeystore() throws KeyStoreException {
		// Copy the aliases first so that deleting entries does not disturb the enumeration
		Enumeration<String> aliases = Collections.enumeration(Collections.list(keyStore.aliases()));
		while (aliases.hasMoreElements()) {
			String nextElement = aliases.nextElement();
			keyStore.deleteEntry(nextElement);
		}
	}
	
	public void backupKeystore() {
		 OutputStream outStream = null;
		 try {
			String filename = keystorePath.substring(keystorePath.lastIndexOf(File.separator));
			if (filename.lastIndexOf(".") != -1) {
				filename = filename.substring(0, filename.lastIndexOf(".")) + "_backup" + filename.substring(filename.lastIndexOf("."));
			}
			else {
				// With no dot, the suffix is appended, so "/opt/conf/store" becomes
				// "/opt/conf/store_backup".
				filename += "_backup";
			}
			outStream = new FileOutputStream(keystorePath.substring(0, keystorePath.lastIndexOf(File.separator)) + filename);
			// Copies the file on disk, not the in-memory store, so unsaved changes are not in the
			// backup.
			FileUtils.copyFile(new File(keystorePath), outStream);
			AMLog.debug("APMKeystore.backupKeystore() : Keystore backup success ");
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("APMKeystore.backupKeystore() | Exception when taking the backup of keystore in "+keystorePath+" due to "+e.getMessage());
		} finally {
			// The stream is closed in finally, so it is closed whether the copy succeeded or
			// threw.
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
}
	
}
