package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypted files of the server (web scripts, key files): AES/CBC/PKCS5Padding with the file key
 * and IV that the start loads from DBPOLL into Constants (FILE, FILEIV; both base64). A file
 * holds the base64 text of the cipher text. A file that is not in that form is read as plain
 * text, as files written before the key existed are.
 */
public class FileEncryptUtil {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/** Makes a new random IV (16 bytes, base64) and sets it in Constants. */
	public static String generateIV() {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		String encoded = Base64.getEncoder().encodeToString(iv);
		Constants.setFileIV(encoded);
		return encoded;
	}

	private static Cipher cipher(int mode) throws Exception {
		String key = Constants.getFileKey();
		String iv = Constants.getFileIV();
		if (key == null || iv == null) {
			throw new IllegalStateException("The file key is not loaded");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(Base64.getMimeDecoder().decode(key.trim()), "AES"), new IvParameterSpec(Base64.getMimeDecoder().decode(iv.trim())));
		return cipher;
	}

	public static String encrypt(String content) throws Exception {
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(content.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(encrypted);
	}

	public static String decrypt(String content) throws Exception {
		byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(content.trim()));
		return new String(decrypted, StandardCharsets.UTF_8);
	}

	/** Content of the encrypted file, decrypted; null when it cannot be read. */
	public static String decryptFile(String filePath) {
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				return null;
			}
			String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			try {
				return decrypt(content);
			} catch (IllegalArgumentException | javax.crypto.BadPaddingException | javax.crypto.IllegalBlockSizeException notEncrypted) {
				return content;
			}
		} catch (Exception e) {
			AMLog.debug("FileEncryptUtil : decryptFile failed for " + filePath + " : " + e.getMessage());
			return null;
		}
	}

	/**
	 * Content of the encrypted file fileName inside the folder. With checkPath, a name that
	 * resolves outside the folder is refused.
	 */
	public static String decryptFile(String fileName, AMSecurityUtil.AMFolders folder, boolean checkPath) {
		try {
			File file = resolve(fileName, folder, checkPath);
			return file == null ? null : decryptFile(file.getPath());
		} catch (IOException e) {
			AMLog.debug("FileEncryptUtil : decryptFile failed for " + fileName + " : " + e.getMessage());
			return null;
		}
	}

	/** Writes content encrypted to filePath, which must lie inside the folder. */
	public static boolean encryptFile(String content, String filePath, AMSecurityUtil.AMFolders folder) {
		try {
			File file = resolve(filePath, folder, true);
			if (file == null) {
				AMLog.debug("FileEncryptUtil : " + filePath + " is not inside " + folder);
				return false;
			}
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			Files.write(file.toPath(), encrypt(content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (Exception e) {
			AMLog.debug("FileEncryptUtil : encryptFile failed for " + filePath + " : " + e.getMessage());
			return false;
		}
	}

	private static File resolve(String name, AMSecurityUtil.AMFolders folder, boolean checkPath) throws IOException {
		File file = new File(name);
		if (!file.isAbsolute() && folder != null) {
			file = new File(folder.getCanonicalPath(), name);
		}
		if (checkPath && folder != null) {
			String base = folder.getCanonicalPath();
			String path = file.getCanonicalPath();
			if (!path.equals(base) && !path.startsWith(base + File.separator)) {
				return null;
			}
		}
		return file;
	}
}
