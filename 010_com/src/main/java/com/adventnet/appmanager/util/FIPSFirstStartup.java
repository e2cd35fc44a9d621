/*
 * Switches an installation between two startup configurations chosen by the first command-line
 * argument. With "true" it renames three jars under classes to backup names, sets
 * ssl.KeyManagerFactory.algorithm to PKIX in the bundled JRE's java.security, and sets
 * password_encryption to scram-sha-256 in each bundled PostgreSQL data directory. Any other
 * argument renames the backups back and sets the algorithm to SunX509. All paths hang off
 * user.dir, so the program must run from the install root, and errors are printed rather than
 * thrown.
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
	 * Resolved once at class load from user.dir (falling back to "."), so changing the property
	 * later has no effect.
	 */
	public static final String APM_JAVA_SECURITY_PATH = System.getProperty("user.dir", ".") + File.separator + "jre"+ File.separator + "conf"+ File.separator +"security"+ File.separator +"java.security";
	public static final String BCPROV_NON_FIPS_JAR = System.getProperty("user.dir", ".") + File.separator + "classes"+ File.separator +"bcprov-jdk18on-1.86.jar";
	public static final String BCPKIX_NON_FIPS_JAR = System.getProperty("user.dir", ".") + File.separator + "classes"+ File.separator +"bcpkix-jdk18on-1.86.jar";
	public static final String BCUTIL_NON_FIPS_JAR = System.getProperty("user.dir", ".") + File.separator + "classes"+ File.separator +"bcutil-jdk18on-1.86.jar";
	/**
	 * The prov backup ends in "_old" while the other two end in "_older"; revertJarNames uses
	 * these same constants, so each pair still round-trips.
	 */
	public static final String BCPROV_NON_FIPS_JAR_BACKUP = System.getProperty("user.dir", ".") + File.separator + "classes"+ File.separator +"bcprov-jdk18on-1.86_old.jar";
	public static final String BCPKIX_NON_FIPS_JAR_BACKUP = System.getProperty("user.dir", ".") + File.separator + "classes"+ File.separator +"bcpkix-jdk18on-1.86_older.jar";
	public static final String BCUTIL_NON_FIPS_JAR_BACKUP = System.getProperty("user.dir", ".") + File.separator + "classes"+ File.separator +"bcutil-jdk18on-1.86_older.jar";

    public static void main(String args[]){
    	try{
    			// A missing argument or any value other than "true" (case-insensitive) takes the
    			// revert branch.
    			if( args.length > 0 && "true".equalsIgnoreCase(args[0]) )
    			{
    				updateJarNames();
    				insertOrUpdateProps(APM_JAVA_SECURITY_PATH,"ssl.KeyManagerFactory.algorithm","PKIX");
    				// Only the enable path edits PostgreSQL; the revert path leaves
    				// password_encryption as it is.
    				updatePgAuthForFIPSFirstStartup();
	           	}
	           	else
	           	{
	           		
					revertJarNames();
					insertOrUpdateProps(APM_JAVA_SECURITY_PATH,"ssl.KeyManagerFactory.algorithm","SunX509");
				}
        	}catch (Exception e) {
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
            // listFiles returns null on an I/O error, which ends the migration quietly.
            File[] dataDirs = dataRoot.listFiles();
            if (dataDirs == null) {
                return;
            }
            for (File eachDataDir : dataDirs) {
                if (eachDataDir == null || !eachDataDir.isDirectory()) {
                    continue;
                }
                // Only subdirectories holding PG_VERSION are treated as data directories; every
                // other entry is skipped.
                File pgVersion = new File(eachDataDir, "PG_VERSION");
                if (!pgVersion.exists()) {
                    continue;
                }
                File pgConf = new File(eachDataDir, "postgresql.conf");
                File pgExtConf = new File(eachDataDir, "postgres_ext.conf");
                // postgres_ext.conf wins when present; postgresql.conf is edited only when it is
                // absent, and a directory with neither file is left alone.
                if (pgExtConf.exists()) {
                    upsertKeyValue(pgExtConf, "password_encryption", "scram-sha-256");
                    StartUtil.printStr("FIPSFirstStartup :: Updated password_encryption to scram-sha-256 in " + pgExtConf.getAbsolutePath());
                } else if (pgConf.exists()) {
                    upsertKeyValue(pgConf, "password_encryption", "scram-sha-256");
                    StartUtil.printStr("FIPSFirstStartup :: Updated password_encryption to scram-sha-256 in " + pgConf.getAbsolutePath());
                }
            }
        } catch (Exception ex) {
            StartUtil.printStr("FIPSFirstStartup :: Exception while applying PG auth migration for FIPS first startup: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Rewrites every uncommented line whose trimmed text is the key, optional whitespace, then
     * "=", and appends the pair if none matched. The key goes into a regex unescaped. For example,
     * "  password_encryption = md5  # note" becomes "password_encryption=scram-sha-256", losing
     * its indentation and trailing comment, and every line ending becomes the system separator.
     */
    private static void upsertKeyValue(File file, String key, String value) {
        File tempFile = null;
        try {
            StringBuilder content = new StringBuilder();
            boolean updated = false;
            String lineSep = System.lineSeparator();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String trimmed = line.trim();
                    if (!trimmed.startsWith("#") && trimmed.matches(key + "\\s*=.*")) {
                        content.append(key).append("=").append(value).append(lineSep);
                        updated = true;
                    } else {
                        content.append(line).append(lineSep);
                    }
                }
            }
            if (!updated) {
                content.append(key).append("=").append(value).append(lineSep);
            }
            // Write to a temp file in the same directory, then replace the original
            tempFile = File.createTempFile("pg_conf_tmp_", null, file.getParentFile());
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile), StandardCharsets.UTF_8))) {
                writer.write(content.toString());
            }
            try {
                Files.move(tempFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                // Falls back to a plain replace when the file system refuses an atomic move.
                Files.move(tempFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // Cleared after a successful move so the finally block does not delete the file now at
            // the target path; on any earlier failure the leftover temp file is removed.
            tempFile = null;
        } catch (Exception ex) {
            StartUtil.printStr("FIPSFirstStartup :: Failed updating key " + key + " in " + file.getAbsolutePath() + " : " + ex.getMessage());
            ex.printStackTrace();
        } finally {
			if (tempFile != null) {
                tempFile.delete();
            }
        }
    }
	
	/**
	 * The result of renameTo is ignored, so a label is logged whenever the source jar existed,
	 * even if the rename failed.
	 */
	public static void updateJarNames(){
		StringBuffer jarsList=new StringBuffer();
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

			// With all three jars present the message ends "BCPROV :: BCPKIX :: BCUTIL ".
			StartUtil.printStr(" FIPSEnabled - classpath is updated :: "+jarsList.toString());

	}

	/**
	 * Mirrors updateJarNames in reverse, acting only on backups that exist.
	 */
	public static void revertJarNames(){
		StringBuffer jarsList=new StringBuffer();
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
     * Matches any line not starting with "#" in column 0 that contains the key anywhere, so an
     * indented comment or a longer key containing this text is also replaced. For example,
     * "ssl.KeyManagerFactory.algorithm=SunX509" becomes "ssl.KeyManagerFactory.algorithm=PKIX".
     * FileReader and FileWriter use the platform default charset.
     */
    public static void insertOrUpdateProps(String fileName, String key, String value) {
        BufferedReader bfReader =null;
        BufferedWriter bufferedwriter = null;
        try {
            File javaSecFile  = new File(fileName);
            bfReader     = new BufferedReader(new FileReader(javaSecFile));
            StringBuffer buffer   = new StringBuffer();
            boolean keyPresent  = false;
            String line         = null;
            while ((line=bfReader.readLine())!= null) {
                if (!line.startsWith("#") && line.indexOf(key) != -1) {
                    keyPresent = true;
                    line = key + "=" + value;
                }
                buffer.append(line+"\n");
            }
            if (!keyPresent)
                buffer.append(key + "=" + value);
            // The file is truncated only after it has been read fully into the buffer.
            bufferedwriter =  new BufferedWriter(new FileWriter(javaSecFile));
            bufferedwriter.write(buffer.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally
        {
            try {
                if(bfReader!= null)
                    bfReader.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {

                    // Closing the writer flushes the buffer, so the file content is only complete
                    // once this close succeeds.
                    if(bufferedwriter!= null)
                        bufferedwriter.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
