/*
 * Switches an installation between a FIPS and a non-FIPS startup setup, chosen by the first
 * command-line argument. On the FIPS path it renames three BouncyCastle jars under classes to
 * backup names. It then sets ssl.KeyManagerFactory.algorithm to PKIX in the bundled JRE's
 * java.security and sets password_encryption in each bundled PostgreSQL data directory. The other
 * path renames the backups back and sets the algorithm to SunX509. Every path is resolved against
 * user.dir, falling back to ".". Most failures are printed rather than thrown.
 */
package com.adventnet.appmanager.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FIPSFirstStartup {

	/**
	 * All paths are computed once, when the class loads, so setting user.dir after that has no
	 * effect on them.
	 */
	public static final String APM_JAVA_SECURITY_PATH =  System.getProperty("user.dir", ".")+ File.separator +"jre"+ File.separator +"conf"+ File.separator +"security"+ File.separator +"java.security";

	public static final String BCPROV_NON_FIPS_JAR = System.getProperty("user.dir", ".")+ File.separator +"classes"+ File.separator +"bcprov-jdk18on-1.84.jar";
	public static final String BCPKIX_NON_FIPS_JAR = System.getProperty("user.dir", ".")+ File.separator +"classes"+ File.separator +"bcpkix-jdk18on-1.84.jar";
	public static final String BCUTIL_NON_FIPS_JAR = System.getProperty("user.dir", ".")+ File.separator +"classes"+ File.separator +"bcutil-jdk18on-1.84.jar";

	/**
	 * revertJarNames renames these files back to the names above, so each backup constant must
	 * stay paired with its original; the pairs are only linked through these two sets of names.
	 */
	public static final String BCPROV_NON_FIPS_JAR_BACKUP = System.getProperty("user.dir", ".")+ File.separator +"classes"+ File.separator +"bcprov-jdk18on-1.84_old.jar";
	public static final String BCPKIX_NON_FIPS_JAR_BACKUP = System.getProperty("user.dir", ".")+ File.separator +"classes"+ File.separator +"bcpkix-jdk18on-1.84_older.jar";
	public static final String BCUTIL_NON_FIPS_JAR_BACKUP = System.getProperty("user.dir", ".")+ File.separator +"classes"+ File.separator +"bcutil-jdk18on-1.84_older.jar";

	public static void main(String[] args)  {

		try{
			// A missing argument, or any value other than a case-insensitive "true", takes the
			// revert path.
			if(args.length > 0 && "true".equalsIgnoreCase(args[0])) {
				updateJarNames();
				insertOrUpdateProps(APM_JAVA_SECURITY_PATH,"ssl.KeyManagerFactory.algorithm","PKIX");
				// Only the FIPS path touches PostgreSQL; the revert path leaves
				// password_encryption as it was set.
				updatePgAuthForFIPSFirstStartup();
			}
			else {
				revertJarNames();
				insertOrUpdateProps(APM_JAVA_SECURITY_PATH,"ssl.KeyManagerFactory.algorithm","SunX509");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private static void updatePgAuthForFIPSFirstStartup() {
		try {
			File dataRoot = new File(System.getProperty("user.dir", ".") + File.separator + "pgsql" + File.separator + "data");
			if (!dataRoot.exists() || !dataRoot.isDirectory()) {
				StartUtil.printStr("FIPSFirstStartup :: Bundled PGSQL data directory not found. Skipping PG auth migration.");
				return;
			}

			// listFiles returns null when the directory cannot be read, which ends the migration
			// quietly.
			File[] dataDirs = dataRoot.listFiles();
			if(dataDirs == null) {
				return;
			}

			for(File eachDataDir : dataDirs) {
				if(eachDataDir == null || !eachDataDir.isDirectory()) {
					continue;
				}
				// A subdirectory counts as a database cluster only if it holds PG_VERSION; other
				// folders under pgsql/data are skipped.
				File pgVersion = new File(eachDataDir, "PG_VERSION");
				if(!pgVersion.exists()) {
					continue;
				}

				File pgConf = new File(eachDataDir, "postgresql.conf");
				File pgExtConf = new File(eachDataDir, "postgres_ext.conf");
				// When postgres_ext.conf exists it alone is edited, and postgresql.conf in the
				// same directory is left untouched.
				if(pgExtConf.exists()) {
					upsertKeyValue(pgExtConf, "password_encryption", "scram-sha-256");
					StartUtil.printStr("FIPSFirstStartup :: Updated password_encryption to scram-sha-256 in " + pgExtConf.getAbsolutePath());
				}
				else if(pgConf.exists()) {
					upsertKeyValue(pgConf, "password_encryption", "scram-sha-256");
					StartUtil.printStr("FIPSFirstStartup :: Updated password_encryption to scram-sha-256 in " + pgConf.getAbsolutePath());
				}
			}
		}
		catch(Exception ex) {
			StartUtil.printStr("FIPSFirstStartup :: Exception while applying PG auth migration for FIPS first startup: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Rebuilds the file in memory, replacing every uncommented line that sets the key, or
	 * appending the setting when none does, then swaps the result in through a temporary file. For
	 * example, "  password_encryption = md5" becomes "password_encryption=scram-sha-256", and any
	 * trailing inline comment on that line is dropped.
	 */
	private static void upsertKeyValue(File file, String key, String value){
		File tempFile = null;
		try {
			StringBuilder content = new StringBuilder();
			boolean updated = false;
			String lineSep = System.lineSeparator();

			try(BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
				String line;
				while ((line = reader.readLine()) != null) {
					String trimmed = line.trim();
					// The key must start the trimmed line and be followed directly by optional
					// spaces and "=". So "password_encryption_x = 1" and "#password_encryption =
					// md5" are both kept as they are.
					if(!trimmed.startsWith("#") && trimmed.matches(key + "\\s*=.*")) {
						content.append(key).append("=").append(value).append(lineSep);
						updated = true;
					}
					else {
						content.append(line).append(lineSep);
					}
				}
			}

			if(!updated) {
				content.append(key).append("=").append(value).append(lineSep);
			}

			// The temporary file is created in the target's own directory so that the move stays
			// on one filesystem and can be atomic.
			tempFile = File.createTempFile("pg_conf_tmp_", null, file.getParentFile());
			try(BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile), StandardCharsets.UTF_8))) {
				writer.write(content.toString());
			}
			// Atomically replace the original file with the rewritten content.
			try {
				Files.move(tempFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (AtomicMoveNotSupportedException e) {
				// Fall back to regular replace when atomic move is not supported on this platform/filesystem.
				Files.move(tempFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			// Clearing the reference marks success, so the finally block does not delete the file
			// that now sits at the original path.
			tempFile = null;
		}
		catch(Exception ex) {
			StartUtil.printStr("FIPSFirstStartup :: Failed updating key " + key + " in "+file.getAbsolutePath()+" : " + ex.getMessage());
			ex.printStackTrace();
		}
		finally {
			// Clean up the temporary file if any exception occurred before the move completed.
			if(tempFile != null) {
				tempFile.delete();
			}
		}
	}

	/**
	 * Each jar is renamed only if it exists. The log names each jar found, which the message
	 * treats as the classpath change for FIPS mode.
	 */
	public static void updateJarNames(){
		StringBuffer jarsList = new StringBuffer();
		if(new File(BCPROV_NON_FIPS_JAR).exists()) {
			new File(BCPROV_NON_FIPS_JAR).renameTo(new File(BCPROV_NON_FIPS_JAR_BACKUP));
			jarsList.append("BCPROV :: ");
		}
		if(new File(BCPKIX_NON_FIPS_JAR).exists()) {
			new File(BCPKIX_NON_FIPS_JAR).renameTo(new File(BCPKIX_NON_FIPS_JAR_BACKUP));
			jarsList.append("BCPKIX :: ");
		}
		if(new File(BCUTIL_NON_FIPS_JAR).exists()) {
			new File(BCUTIL_NON_FIPS_JAR).renameTo(new File(BCUTIL_NON_FIPS_JAR_BACKUP));
			jarsList.append("BCUTIL ");
		}
		StartUtil.printStr(" FIPSEnabled - classpath is updated :: " + jarsList.toString());
	}

	public static void revertJarNames(){
		StringBuffer jarsList = new StringBuffer();
		if(new File(BCPROV_NON_FIPS_JAR_BACKUP).exists()) {
			new File(BCPROV_NON_FIPS_JAR_BACKUP).renameTo(new File(BCPROV_NON_FIPS_JAR));
			jarsList.append("BCPROV :: ");
		}
		if(new File(BCPKIX_NON_FIPS_JAR_BACKUP).exists()) {
			new File(BCPKIX_NON_FIPS_JAR_BACKUP).renameTo(new File(BCPKIX_NON_FIPS_JAR));
			jarsList.append("BCPKIX :: ");
		}
		if(new File(BCUTIL_NON_FIPS_JAR_BACKUP).exists()) {
			new File(BCUTIL_NON_FIPS_JAR_BACKUP).renameTo(new File(BCUTIL_NON_FIPS_JAR));
			jarsList.append("BCUTIL ");
		}
		StartUtil.printStr(" FIPSDisabled - classpath is updated :: " +jarsList.toString());
	}

	/**
	 * Rewrites a properties file in place, replacing each line that contains the key and does not
	 * begin with "#". A new key=value line is appended, without a trailing newline, when none
	 * matched. For example, "ssl.KeyManagerFactory.algorithm=SunX509" becomes
	 * "ssl.KeyManagerFactory.algorithm=PKIX". FileReader and FileWriter use the platform default
	 * charset.
	 */
	public static void insertOrUpdateProps(String fileName, String key, String value) {
		BufferedWriter bufferedwriter = null;
		BufferedReader bfReader = null ;
		try {
			File javaSecFile = new File(fileName);
			bfReader = new BufferedReader(new FileReader(javaSecFile));
			StringBuffer buffer = new StringBuffer();
			boolean keyPresent = false;
			String line = null;
			while((line = bfReader.readLine())!=null) {
				if(!line.startsWith("#")) {
					// The match uses indexOf, so any line containing the key anywhere is replaced
					// whole, unlike the anchored match in upsertKeyValue.
					if(line.indexOf(key)!=-1){
						keyPresent = true;
						line = key+"="+value;
					}
				}
				buffer.append(line + "\n");
			}
			if(!keyPresent) {
				buffer.append(key+"="+value);
			}
			// The whole file has already been read into the buffer, so truncating it by opening
			// this writer loses no content.
			bufferedwriter = new BufferedWriter(new FileWriter(javaSecFile));
			bufferedwriter.write(buffer.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try{
				if(bfReader!=null) {
					bfReader.close();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			try{
				if(bufferedwriter!=null) {
					bufferedwriter.close();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
