package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the values the server keeps in its database and conf files.
 *
 * encrypt/decrypt use the server's AES key: AMCryptKey, kept base16-encoded in
 * &lt;home&gt;/conf/DB_Crypt.properties (written by StartServer.createDBCryptProps before the
 * database keys are made). persistAESMasterKey keeps a copy of that key in the DBPOLL table
 * (wrapped in the database AES with ENCODEKEY), so that a database restored on another install
 * still finds it.
 *
 * Cipher text is base16 of IV (16 bytes) followed by AES/CBC/PKCS5Padding output.
 * The DES form (new AMEncryption("DES", key)) encrypts with the given key the same way.
 */
public class AMEncryption {

	private static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String MASTER_KEY_ROW = "AMCRYPTKEY";
	private static final String CRYPT_KEY_PROPERTY = "AMCryptKey";
	private static final SecureRandom RANDOM = new SecureRandom();
	private static byte[] amCryptKey = null;

	private final String algorithm;
	private final byte[] instanceKey;

	public AMEncryption(String algorithm, String key) {
		this.algorithm = algorithm == null ? "AES" : algorithm.toUpperCase();
		this.instanceKey = key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8);
	}

	/** Encrypts with this instance's algorithm and key. */
	public String encrypt0(String plainText) throws Exception {
		return encryptWith(algorithm, instanceKey, plainText);
	}

	/** Decrypts what encrypt0 gave with the same algorithm and key. */
	public String decrypt0(String cipherText) throws Exception {
		return decryptWith(algorithm, instanceKey, cipherText);
	}

	// ------------------------------------------------------------------ server key
	private static File cryptPropsFile() {
		String root = System.getProperty("webnms.rootdir", System.getProperty("user.dir", "."));
		return new File(root + File.separator + ".." + File.separator + "conf" + File.separator + "DB_Crypt.properties");
	}

	private static synchronized byte[] getAmCryptKey() throws Exception {
		if (Constants.encryption_masterkey == null) {
			amCryptKey = null;
		}
		if (amCryptKey == null) {
			Properties props = new Properties();
			FileInputStream in = new FileInputStream(cryptPropsFile());
			try {
				props.load(in);
			} finally {
				in.close();
			}
			String encoded = props.getProperty(CRYPT_KEY_PROPERTY);
			if (encoded == null || encoded.trim().length() == 0) {
				throw new IllegalStateException("No " + CRYPT_KEY_PROPERTY + " in " + cryptPropsFile());
			}
			amCryptKey = BASE16_DECODE(encoded.trim());
			Constants.encryption_masterkey = encoded.trim();
		}
		return amCryptKey;
	}

	/** Sets the key (base16) used from now on; null makes the next use read DB_Crypt.properties again. */
	public static synchronized void setAmCryptKey(String encodedKey) {
		amCryptKey = encodedKey == null ? null : BASE16_DECODE(encodedKey.trim());
		Constants.encryption_masterkey = encodedKey == null ? null : encodedKey.trim();
	}

	/**
	 * Keeps a copy of the server key in DBPOLL. An existing copy is kept unless overwrite is set.
	 */
	public static void persistAESMasterKey(Statement stmt) throws Exception {
		persistAESMasterKey(stmt, false);
	}

	public static void persistAESMasterKey(Statement stmt, boolean overwrite) throws Exception {
		if (stmt == null || Constants.ENCODEKEY == null) {
			AMLog.debug("AMEncryption : the server key is not stored; no statement or no ENCODEKEY yet");
			return;
		}
		String encoded = BASE16_ENCODE(getAmCryptKey());
		boolean exists = false;
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery("select KEYSTRING from DBPOLL where KEYSTRING='" + MASTER_KEY_ROW + "'");
			exists = rs.next();
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		if (exists && !overwrite) {
			return;
		}
		if (exists) {
			stmt.executeUpdate("delete from DBPOLL where KEYSTRING='" + MASTER_KEY_ROW + "'");
		}
		try (java.sql.PreparedStatement ps = stmt.getConnection().prepareStatement("insert into DBPOLL values (?," + com.adventnet.appmanager.db.DBQueryUtil.AES_ENCRYPT("?", "'" + Constants.ENCODEKEY + "'") + ")")) {
			ps.setString(1, MASTER_KEY_ROW);
			ps.setString(2, encoded);
			ps.executeUpdate();
		}
	}

	public static String encrypt(String plainText) throws Exception {
		if (plainText == null) {
			return null;
		}
		return encrypt_AES_CBC_withKey(getAmCryptKey(), plainText);
	}

	public static String decrypt(String cipherText) throws Exception {
		if (cipherText == null) {
			return null;
		}
		return decrypt_AES_CBC_withKey(getAmCryptKey(), cipherText);
	}

	/** Decrypts with the key of DB_Crypt.properties as it is on disk now. */
	public static String decryptUsingAMCryptKey(String cipherText) throws Exception {
		Properties props = new Properties();
		FileInputStream in = new FileInputStream(cryptPropsFile());
		try {
			props.load(in);
		} finally {
			in.close();
		}
		return decrypt_AES_CBC_withKey(BASE16_DECODE(props.getProperty(CRYPT_KEY_PROPERTY).trim()), cipherText);
	}

	public static String encryptWithNewCypherInstance(String plainText) throws Exception {
		return encrypt(plainText);
	}

	public static String decryptWithNewCypherInstance(String cipherText) throws Exception {
		return decrypt(cipherText);
	}

	/** Encrypts a value handed to a helper process of this install (it reads the same key file). */
	public static String encryptStringWithTempKey(String plainText) throws Exception {
		return encrypt(plainText);
	}

	// ------------------------------------------------------------------ explicit keys
	public static String encrypt_AES_CBC_withKey(byte[] key, String plainText) throws Exception {
		return encryptWith("AES", key, plainText);
	}

	public static String decrypt_AES_CBC_withKey(byte[] key, String cipherText) throws Exception {
		return decryptWith("AES", key, cipherText);
	}

	private static byte[] normaliseKey(String algorithm, byte[] key) throws Exception {
		if ("DES".equals(algorithm)) {
			return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key), 8);
		}
		if (key.length == 16 || key.length == 24 || key.length == 32) {
			return key;
		}
		return MessageDigest.getInstance("SHA-256").digest(key);
	}

	private static String encryptWith(String algorithm, byte[] key, String plainText) throws Exception {
		if (plainText == null) {
			return null;
		}
		boolean des = "DES".equals(algorithm);
		Cipher cipher = Cipher.getInstance(des ? "DES/CBC/PKCS5Padding" : AES_TRANSFORMATION);
		byte[] iv = new byte[des ? 8 : 16];
		RANDOM.nextBytes(iv);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(normaliseKey(algorithm, key), des ? "DES" : "AES"), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
		byte[] out = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
		return BASE16_ENCODE(out);
	}

	private static String decryptWith(String algorithm, byte[] key, String cipherText) throws Exception {
		if (cipherText == null) {
			return null;
		}
		boolean des = "DES".equals(algorithm);
		int ivLength = des ? 8 : 16;
		byte[] data = BASE16_DECODE(cipherText.trim());
		if (data.length <= ivLength) {
			throw new IllegalArgumentException("Not an encrypted value");
		}
		Cipher cipher = Cipher.getInstance(des ? "DES/CBC/PKCS5Padding" : AES_TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(normaliseKey(algorithm, key), des ? "DES" : "AES"), new IvParameterSpec(data, 0, ivLength));
		return new String(cipher.doFinal(data, ivLength, data.length - ivLength), StandardCharsets.UTF_8);
	}

	// ------------------------------------------------------------------ base16
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String BASE16_ENCODE(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			out[2 * i] = HEX[(bytes[i] >> 4) & 0x0f];
			out[2 * i + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(out);
	}

	public static byte[] BASE16_DECODE(String text) {
		String s = text.trim();
		if (s.length() % 2 != 0) {
			throw new IllegalArgumentException("Odd length of a base16 value");
		}
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(s.charAt(2 * i), 16);
			int lo = Character.digit(s.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("Not a base16 value");
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
