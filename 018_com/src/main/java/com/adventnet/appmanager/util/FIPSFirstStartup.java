/*
 * Switches the installation between two setups. If the first argument is "true", it renames three
 * jars in the classes folder to backup names and sets ssl.KeyManagerFactory.algorithm to PKIX in
 * the bundled JRE's java.security. Otherwise it renames the backups back and sets SunX509. Every
 * path is built once, at class load, from user.dir, or from "." when that property is unset.
 */
package com.adventnet.appmanager.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class FIPSFirstStartup
{
	public static final String APM_JAVA_SECURITY_PATH = System.getProperty("user.dir", ".") + File.separator + "jre" + File.separator + "conf" + File.separator + "security" + File.separator + "java.security";
	public static final String BCPROV_NON_FIPS_JAR = System.getProperty("user.dir", ".") + File.separator + "classes" + File.separator + "bcprov-jdk18on-1.84.jar";
	public static final String BCPKIX_NON_FIPS_JAR = System.getProperty("user.dir", ".") + File.separator + "classes" + File.separator + "bcpkix-jdk18on-1.84.jar";
	public static final String BCUTIL_NON_FIPS_JAR = System.getProperty("user.dir", ".") + File.separator + "classes" + File.separator + "bcutil-jdk18on-1.84.jar";

	/**
	 * The bcprov backup uses the suffix "_old" and the other two use "_older". revertJarNames uses
	 * these same constants, so each pair still matches.
	 */
	public static final String BCPROV_NON_FIPS_JAR_BACKUP = System.getProperty("user.dir", ".") + File.separator + "classes" + File.separator + "bcprov-jdk18on-1.84_old.jar";
	public static final String BCPKIX_NON_FIPS_JAR_BACKUP = System.getProperty("user.dir", ".") + File.separator + "classes" + File.separator + "bcpkix-jdk18on-1.84_older.jar";
	public static final String BCUTIL_NON_FIPS_JAR_BACKUP = System.getProperty("user.dir", ".") + File.separator + "classes" + File.separator + "bcutil-jdk18on-1.84_older.jar";

	public static void main(String[] args)
	{

		try {

			// A missing argument or any value other than "true" (in any case) takes the revert
			// branch. So a run with no arguments restores the jars and sets SunX509.
			if (args.length > 0 && "true".equalsIgnoreCase(args[0])) {

				//rename jars path
				updateJarNames();

				//update the java.security file
				insertOrUpdateProps(APM_JAVA_SECURITY_PATH, "ssl.KeyManagerFactory.algorithm", "PKIX");
			} else {
				revertJarNames();
				insertOrUpdateProps(APM_JAVA_SECURITY_PATH, "ssl.KeyManagerFactory.algorithm", "SunX509");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each jar is renamed only if it exists. The result of renameTo is not checked, so the logged
	 * list names the jars that were found, not the renames that worked.
	 */
	public static void updateJarNames()
	{
		StringBuffer jarsList = new StringBuffer();
		if (new File(BCPROV_NON_FIPS_JAR).exists()) {
			new File(BCPROV_NON_FIPS_JAR).renameTo(new File(BCPROV_NON_FIPS_JAR_BACKUP));
			jarsList.append("BCPROV :: ");
		}
		if (new File(BCPKIX_NON_FIPS_JAR).exists()) {
			new File(BCPKIX_NON_FIPS_JAR).renameTo(new File(BCPKIX_NON_FIPS_JAR_BACKUP));
			jarsList.append("BCPKIX :: ");
		}
		if (new File(BCUTIL_NON_FIPS_JAR).exists()) {
			new File(BCUTIL_NON_FIPS_JAR).renameTo(new File(BCUTIL_NON_FIPS_JAR_BACKUP));
			jarsList.append("BCUTIL ");
		}
		StartUtil.printStr(" FIPSEnabled - classpath is updated :: " + jarsList.toString());
	}

	/**
	 * A second run finds no backup files and changes nothing, so repeating it does no harm.
	 */
	public static void revertJarNames()
	{
		StringBuffer jarsList = new StringBuffer();
		if (new File(BCPROV_NON_FIPS_JAR_BACKUP).exists()) {
			new File(BCPROV_NON_FIPS_JAR_BACKUP).renameTo(new File(BCPROV_NON_FIPS_JAR));
			jarsList.append("BCPROV :: ");
		}
		if (new File(BCPKIX_NON_FIPS_JAR_BACKUP).exists()) {
			new File(BCPKIX_NON_FIPS_JAR_BACKUP).renameTo(new File(BCPKIX_NON_FIPS_JAR));
			jarsList.append("BCPKIX :: ");
		}
		if (new File(BCUTIL_NON_FIPS_JAR_BACKUP).exists()) {
			new File(BCUTIL_NON_FIPS_JAR_BACKUP).renameTo(new File(BCUTIL_NON_FIPS_JAR));
			jarsList.append("BCUTIL ");
		}
		StartUtil.printStr(" FIPSDisabled - classpath is updated :: " + jarsList.toString());
	}

	public static void insertOrUpdateProps(String fileName, String key, String value) 
	{

		BufferedWriter writer = null;
		BufferedReader reader = null;
		try {
			File javaSecFile = new File(fileName);
			reader = new BufferedReader(new FileReader(javaSecFile));
			StringBuffer buffer = new StringBuffer();
			boolean keyPresent = false;
			String line = null;

			while((line = reader.readLine()) != null) {

				// Any line that does not start with "#" and contains the key anywhere as a
				// substring is replaced whole. For example,
				// "ssl.KeyManagerFactory.algorithm=SunX509" becomes
				// "ssl.KeyManagerFactory.algorithm=PKIX".
				if(!line.startsWith("#") && line.indexOf(key)!=-1) {
					keyPresent = true;
					line = key+"="+value;
				}
				// Lines are joined again with "\n", whatever line endings the file had before.
				buffer.append(line+"\n");
			}

			if(!keyPresent) {
				// The new entry is added at the end with no trailing newline.
				buffer.append(key+"="+value);
			}
			// FileWriter empties the file when it opens, so it is opened only after all reading
			// ends. If reading fails, the file stays as it was.
			writer = new BufferedWriter(new FileWriter(javaSecFile));
			writer.write(buffer.toString());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { if (reader != null) { reader.close(); }} catch (Exception e) {e.printStackTrace();}
            try { if (writer != null) { writer.close(); }} catch (Exception e) {e.printStackTrace();}
		}
	}
}
