/*
 * Switches the installation between two TLS key-manager setups at launch. With a first argument of
 * "true" it renames three jars in the classes folder to backup names and sets
 * ssl.KeyManagerFactory.algorithm to PKIX in the java.security file under the jre folder. With any
 * other argument, or none, it renames the backups back and sets SunX509. Every path is resolved
 * against the process working directory. The property is written by insertOrUpdateProps, which
 * rewrites the whole file from an in-memory copy.
 */
package com.adventnet.appmanager.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class FIPSFirstStartup {


	/**
	 * Resolved once at class load from user.dir, falling back to "." when that property is unset.
	 */
	public static final String APM_JAVA_SECURITY_PATH = System.getProperty("user.dir", ".") + File.separator + "jre" + File.separator + "conf" + File.separator + "security" + File.separator + "java.security";

	public static final String BCPROV_NON_FIPS_JAR = System.getProperty("user.dir", ".") + File.separator + "classes" + File.separator +"bcprov-jdk18on-1.82.jar";
	public static final String BCPKIX_NON_FIPS_JAR = System.getProperty("user.dir", ".") + File.separator + "classes" + File.separator +"bcpkix-jdk18on-1.82.jar";
	public static final String BCUTIL_NON_FIPS_JAR = System.getProperty("user.dir", ".") + File.separator + "classes" + File.separator +"bcutil-jdk18on-1.82.jar";
	
	/**
	 * revertJarNames moves files back from exactly these names, so each backup constant must stay
	 * paired with its jar constant above.
	 */
	public static final String BCPROV_NON_FIPS_JAR_BACKUP = System.getProperty("user.dir", ".") + File.separator + "classes" + File.separator +"bcprov-jdk18on-1.82_old.jar";
	public static final String BCPKIX_NON_FIPS_JAR_BACKUP = System.getProperty("user.dir", ".") + File.separator + "classes" + File.separator +"bcpkix-jdk18on-1.82_older.jar";
	public static final String BCUTIL_NON_FIPS_JAR_BACKUP = System.getProperty("user.dir", ".") + File.separator + "classes" + File.separator +"bcutil-jdk18on-1.82_older.jar";
	
	public static void main(String args[]){
		try{
			// The comparison ignores case, so "TRUE" or "True" also take this branch.
			if(args.length > 0 &&  "true".equalsIgnoreCase(args[0])){
				updateJarNames();
				insertOrUpdateProps(APM_JAVA_SECURITY_PATH, "ssl.KeyManagerFactory.algorithm", "PKIX");
			}else{
				revertJarNames();
				insertOrUpdateProps(APM_JAVA_SECURITY_PATH, "ssl.KeyManagerFactory.algorithm", "SunX509");	
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Each jar is renamed only if it exists, and its label is appended whatever renameTo returns,
	 * so the printed list names the jars that were found.
	 */
	public static void updateJarNames(){
		StringBuffer jarsList = new StringBuffer();
		if(new File(BCPROV_NON_FIPS_JAR).exists()){
			new File(BCPROV_NON_FIPS_JAR).renameTo(new File(BCPROV_NON_FIPS_JAR_BACKUP));
			jarsList.append("BCPROV :: ");
		}
		if(new File(BCPKIX_NON_FIPS_JAR).exists()){
			new File(BCPKIX_NON_FIPS_JAR).renameTo(new File(BCPKIX_NON_FIPS_JAR_BACKUP));
			jarsList.append("BCPKIX :: ");
		}
		if(new File(BCUTIL_NON_FIPS_JAR).exists()){
			new File(BCUTIL_NON_FIPS_JAR).renameTo(new File(BCUTIL_NON_FIPS_JAR_BACKUP));
			jarsList.append("BCUTIL ");
		}
		StartUtil.printStr(" FIPSEnabled - classpath is updated :: "+jarsList.toString());
	}

	/**
	 * Same steps as updateJarNames with source and target swapped, so running one after the other
	 * restores the starting names.
	 */
	public static void revertJarNames(){
		StringBuffer jarsList = new StringBuffer();
		if(new File(BCPROV_NON_FIPS_JAR_BACKUP).exists()){
			new File(BCPROV_NON_FIPS_JAR_BACKUP).renameTo(new File(BCPROV_NON_FIPS_JAR));
			jarsList.append("BCPROV :: ");
		}
		if(new File(BCPKIX_NON_FIPS_JAR_BACKUP).exists()){
			new File(BCPKIX_NON_FIPS_JAR_BACKUP).renameTo(new File(BCPKIX_NON_FIPS_JAR));
			jarsList.append("BCPKIX :: ");
		}
		if(new File(BCUTIL_NON_FIPS_JAR_BACKUP).exists()){
			new File(BCUTIL_NON_FIPS_JAR_BACKUP).renameTo(new File(BCUTIL_NON_FIPS_JAR));
			jarsList.append("BCUTIL ");
		}
		StartUtil.printStr(" FIPSDisabled - classpath is updated :: "+jarsList.toString());
	}


	/**
	 * Reads the whole file into a buffer before FileWriter reopens it, because opening the writer
	 * truncates the file. If the read throws, no writer is created and the file is left unchanged.
	 * When no line matched, key=value is appended with no trailing newline.
	 */
	public static void insertOrUpdateProps(String fileName, String key, String value) {
		BufferedWriter bufferedwriter = null;
		BufferedReader bfReader = null;
		try {
			File javaSecFile = new File(fileName);
			bfReader = new BufferedReader(new FileReader(javaSecFile));
			StringBuffer buffer = new StringBuffer();
			boolean keyPresent = false;
			String line = null;
			while ((line = bfReader.readLine()) != null) {
				//property present on uncommented state
				if (!line.startsWith("#") && line.indexOf(key) != -1) {
					keyPresent = true;
					line = key + "=" + value;
				}
				buffer.append(line + "\n");
			}
			if (!keyPresent) {
				buffer.append(key + "=" + value);
			}
			bufferedwriter = new BufferedWriter(new FileWriter(javaSecFile));
			bufferedwriter.write(buffer.toString());
		}catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			try {
				// Each close has its own try, so a failure closing the reader still lets the
				// writer be closed and flushed.
				if (bfReader != null) {
					bfReader.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				if (bufferedwriter != null) {
					bufferedwriter.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	}
