/*
 * Swaps the installed tomcat folder under an apache directory for a newer one shipped beside it,
 * then carries configuration from the old install into the new one. main reads the product build
 * number and asks isTomcatUpgradeRequired whether the swap is due. It then loads commons-io
 * FileUtils reflectively into c1, builds a file logger and calls renameTomcat. renameTomcat moves
 * the current tomcat folder aside, moves the new folder into its place and calls doTomcat9Changes.
 * That step copies conf/backup, webapps, appmanager.keystore and custom keystore files from the
 * old folder, and may add TLSv1.3 ciphers to the copied server.xml. Most failures are logged or
 * printed rather than thrown, and the static fields logger and c1 are set by main before the other
 * steps run.
 */
package com.adventnet.appmanager.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds only static members; the public methods take their logger and folder names from the caller
 * rather than reading the static logger field.
 */
public class APMMigrationUtil
{
	/**
	 * Set once by main from createLogger; every other method uses the logger passed to it as a
	 * parameter.
	 */
	private static Logger logger = null;
	/**
	 * Loaded reflectively from a commons-io jar in main; it stays null when neither jar is found,
	 * and delDirectory then does nothing.
	 */
	public static Class c1 = null;
	/**
	 * Name of the freshly shipped folder that renameTomcat moves into the place of the tomcat
	 * folder.
	 */
	private static final String TOMCAT_LATESTVERSION_FOLDER = "tomcat_9_new"; 
	/**
	 * Name the current tomcat folder gets after the swap; because it starts with tomcat_old_v9,
	 * doTomcat9Changes also runs the cipher update for it.
	 */
	private static final String TOMCAT_OLDVERSION_FOLDER = "tomcat_old_v9_84";
	/**
	 * Suffix for renamed folders: day, month, year, then 24-hour hour, minute and second, joined
	 * by dashes.
	 */
	private static final DateTimeFormatter DATE_FORMATTER =  DateTimeFormatter.ofPattern("dd-MM-yyyy-HH-mm-ss");
	/**
	 * Target version: an installed catalina.jar whose manifest version is lower than this triggers
	 * the upgrade, and a jar or manifest that cannot be read falls back to this value, so it
	 * counts as up to date.
	 */
	private static final String TOMCAT_LATESTVERSION="9.0.91";
	/**
	 * Builds below this number always get the upgrade without any jar being inspected.
	 */
	public static final int TOMCAT_UPGRADE_BUILD_NO = 172500;

    /**
     * Expects arg[0] to be StandAlone; any other value leaves every folder untouched, and a
     * missing argument throws an exception that the outer catch prints.
     */
    public static void main(String arg[])
    {
      try
      {
   		Properties props = new Properties();
   		// The properties files are resolved against the parent of the working directory, while the
   		// jars and the apache folder below are resolved against the working directory itself.
   		String AM_HOME =  ".."+File.separator;
   		// About.properties is preferred; the language file is only a fallback source for
   		// product.build.number.
   		if(new File(AM_HOME + "conf"+ File.separator + "About.properties").exists()) {
   			try (FileInputStream fis = new FileInputStream(AM_HOME + "conf"+ File.separator + "About.properties")) {
   				props.load(fis);
   			}
   		}
   		else {
   			try (FileInputStream fis = new FileInputStream(new File(AM_HOME + "working"+ File.separator + "html" + File.separator + "en" + File.separator + "EnglishToNative.properties"))) {
   				props.load(fis);
   			}
   		}
   		// A missing key makes parseInt throw NumberFormatException, which the outer catch prints,
   		// so nothing is migrated.
   		int build_number = Integer.parseInt(props.getProperty("product.build.number"));
   		// Because of the short-circuit &&, the upgrade check, which may open jar manifests, runs
   		// only for the standalone argument.
   		if(arg[0].equals("StandAlone") && APMMigrationUtil.isTomcatUpgradeRequired(build_number)) {
   		boolean isStandalone = true;	
        	/*
       		 * Loads commons-io FileUtils from one of:
       		 * 
       		 * case-1 [PATH : AppManager\working\classes\commons-io-2.11.0.jar]
       		 * case-2 [PATH : AppManager\working\classes\commons-io-2.16.1.jar]
       		 */
         try {
        	 String jarName = null;
        	 File jarFile_2_11 = new File(
        		        "."
        		        + File.separator + "working"
        		        + File.separator + "classes"
        		        + File.separator + "commons-io-2.11.0.jar");
        	 File jarFile_2_16 = new File(
        		        "."
        		        + File.separator + "working"
        		        + File.separator + "classes"
        		        + File.separator + "commons-io-2.16.1.jar");
        	 // The 2.11.0 jar wins when both exist; if neither exists, the exception is printed
        	 // below, c1 stays null and the migration still goes on.
        	 if(jarFile_2_11.exists()) {
        		 jarName = jarFile_2_11.getAbsolutePath();
        	 }
        	 else if(jarFile_2_16.exists()) {
        		 jarName = jarFile_2_16.getAbsolutePath();
        	 }
        	 else {
        		 // Throw Exception
        		 throw new FileNotFoundException("Neither commons-io-2.11.0.jar nor commons-io-2.16.1.jar found.");
        	 }
       		 URL url[] = new URL[1];
       		 url[0] = (new File(jarName)).toURI().toURL();
       		 URLClassLoader urlclassloader = new URLClassLoader(url);
       		 c1 = urlclassloader.loadClass("org.apache.commons.io.FileUtils");
         }
         catch(Exception e3)
         {
              e3.printStackTrace();
         }
       	 // Relative to the working directory, unlike the ../working/apache folder that
       	 // isTomcatUpgradeRequired inspects.
       	 String apacheFolder = "."+File.separator+"apache";
         // The logger is built only after the jar lookup, so a missing jar is reported on stderr
         // and not in the log file.
         logger = createLogger();
         //Tomcat upgrade 9.084 to 9.091
         renameTomcat(TOMCAT_LATESTVERSION_FOLDER,TOMCAT_OLDVERSION_FOLDER,logger, c1,isStandalone,apacheFolder);
      }
	  }catch(Exception e){e.printStackTrace();}  
    }

	/**
	 * Builds a logger that writes to a new file in the logs folder beside user.dir, named
	 * APMMigrationUtil_ plus year_month_day_hour_minute_second, where hh is the 12-hour clock. If
	 * a step fails, the error goes out through the default parent handlers and the logger is still
	 * returned, usually without a file handler.
	 */
	private static Logger createLogger() {
	    Logger LOGGER = Logger.getLogger(APMMigrationUtil.class.getName());
	    FileHandler handler = null;
	    try {
	        File logDir = new File(System.getProperty("user.dir") + File.separator + ".." + File.separator + "logs").getCanonicalFile();
	        if (!logDir.exists()) {
	            logDir.mkdirs();
	        }
	        String timestamp = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss").format(new Date());
	        File logFile = new File(logDir, "APMMigrationUtil_" + timestamp + ".log").getCanonicalFile();
	        // Both paths are canonical, so the check confirms the log file still lies inside the
	        // log directory after any .. parts and links are resolved.
	        if (!logFile.getCanonicalPath().startsWith(logDir.getCanonicalPath())) {
	            throw new IOException("APMMigrationUtil.getSecureFile:: File location not as expected. "
	                    + "\nFilename  : " + logFile.getName()
	                    + "\nFolder    : " + logDir.getCanonicalPath()
	                    + "\nFilepath  : " + logFile);
	        }
	        // true opens in append mode, so a rerun within the same second adds to the same file.
	        handler = new FileHandler(logFile.getAbsolutePath(), true);
	        LOGGER.addHandler(handler);
	        handler.setFormatter(new SimpleFormatter() {
	            // Gives lines shaped like [HH:mm:ss:SSS]|[MM-dd-yyyy]|[logger name]|[level]:
	            // message|throwable; argument 1, the record time, is reused by each 1$ conversion.
	            private static final String FORMAT = "[%tT:%1$tL]|[%1$tm-%1$td-%1$tY]|[%2$s]|[%3$s]: %4$s|%5$s%n";
	            @Override
	            public String format(LogRecord lr) {
	            	// Only the throwable's toString is kept, so no stack trace reaches the file,
	            	// and a record without a throwable ends in a bare |.
	            	String throwable = (lr.getThrown() != null) ? lr.getThrown().toString().trim(): "";
	                return String.format(FORMAT, new Date(lr.getMillis()), lr.getLoggerName(), lr.getLevel().getLocalizedName(),
	                        lr.getMessage(), throwable);
	            }
	        });
	        // Set last, so a failure before this point still leaves console output through the
	        // parent handlers; after success, records go only to the file.
	        LOGGER.setUseParentHandlers(false);
	    } catch (Exception e) {
	        LOGGER.log(Level.SEVERE, "Error occurred while creating log file", e);
	    }
	    return LOGGER;
	}

	/**
	 * Makes the swap in three moves inside apacheFolder. A folder already named rename_to_old_dir
	 * is moved to tomcat_old_ plus a timestamp, or deleted if that move fails. Then tomcat moves
	 * to rename_to_old_dir, and ppm_tomcat_Dir moves to tomcat. A failed move is only reported, so
	 * the later moves still run, and doTomcat9Changes runs afterwards with the final old-folder
	 * name.
	 */
	public static void renameTomcat(String ppm_tomcat_Dir, String rename_to_old_dir, Logger logger, Class fileUtilsClass, boolean isStandalone,String apacheFolder)
	{
	    File tomcatFolder = new File(apacheFolder, "tomcat");
        File newTomcatFolder = new File(apacheFolder, ppm_tomcat_Dir); 
        File oldTomcatFolder = new File(apacheFolder, rename_to_old_dir);
        logger.log(Level.INFO, "Renaming Old tomcat folder as " + rename_to_old_dir + ", tomcat folder exists : " + tomcatFolder.exists() + ", oldTomcatFolder exists : " + oldTomcatFolder.exists());
    	try 
    	{
    		// A missing new folder is reported but not fatal; the current tomcat folder is still
    		// moved aside below.
    		if (!newTomcatFolder.exists())
    		{
    			if(isStandalone){
    				logger.log(Level.INFO, "Error New tomcat folder does not exists : " + newTomcatFolder.getCanonicalPath());
    			}else{
    				System.err.println("Error New tomcat folder does not exists : " + newTomcatFolder.getCanonicalPath());
    			}
    		}
    		if (oldTomcatFolder.exists()) {
                logger.log(Level.INFO, oldTomcatFolder.getCanonicalPath() + " exists. Renaming the folder.");
                // Frees the name for the coming move of tomcat; deletion through delDirectory is
                // the fallback, and it does nothing unless c1 was loaded.
                if (!moveSrcDirectoryAsDestDirectory(oldTomcatFolder, new File(apacheFolder, "tomcat_old_" + DATE_FORMATTER.format(LocalDateTime.now())), null, logger)) {
                    logger.log(Level.INFO, oldTomcatFolder.getCanonicalPath() + " exists. Deleting the folder.");
                    delDirectory(fileUtilsClass,oldTomcatFolder.getCanonicalPath(),logger);
                }
            }
            // If the name is still taken, a timestamp suffix is added, so tomcat_old_v9_84 becomes
            // tomcat_old_v9_84_ plus the formatted time; doTomcat9Changes receives this changed
            // name, which still starts with tomcat_old_v9.
            if (oldTomcatFolder.exists()) {
                rename_to_old_dir = rename_to_old_dir + "_" + DATE_FORMATTER.format(LocalDateTime.now());
                oldTomcatFolder = new File(apacheFolder, rename_to_old_dir);
                logger.log(Level.INFO, oldTomcatFolder.getCanonicalPath() + " exists. Renaming current tomcat to a different folder::" + oldTomcatFolder.getCanonicalPath());
            }
    		
    		// Order matters: tomcat has to be out of the way before the new folder can take its
    		// name.
    		if (!moveSrcDirectoryAsDestDirectory(tomcatFolder, oldTomcatFolder, null,logger))
    		{
    			if(isStandalone){
    				logger.log(Level.INFO, "Error in renaming the file/Directory from : " + tomcatFolder.getCanonicalPath() + ", to : " + oldTomcatFolder.getCanonicalPath());
    			}else{
    				System.err.println("Error in renaming the file/Directory from : " + tomcatFolder.getCanonicalPath() + ", to : " + oldTomcatFolder.getCanonicalPath());
    			}
    		}
    		else{
    			logger.log(Level.INFO, "Successfully renamed Old tomcat folder as " + oldTomcatFolder.getCanonicalPath());
    		}
    		
    		// Runs even when the previous move failed; then tomcat still exists, and
    		// moveSrcDirectoryAsDestDirectory tries to delete it first.
    		if (!moveSrcDirectoryAsDestDirectory(newTomcatFolder, tomcatFolder, null, logger))
    		{
    			if(isStandalone){
    				logger.log(Level.INFO, "Error in renaming the file/Directory from : " + newTomcatFolder.getCanonicalPath() + ", to : " + tomcatFolder.getCanonicalPath());
    			}else{
    				System.err.println("Error in renaming the file/Directory from : " + newTomcatFolder.getCanonicalPath() + ", to : " + tomcatFolder.getCanonicalPath());
    			}
    		}
    		else
    		{
    			logger.log(Level.INFO, "Successfully renamed new tomcat folder as " + tomcatFolder.getCanonicalPath());
    		}
    	}
    	catch (Exception e)
    	{
    	    logger.log(Level.INFO, "Error while renameTomcat execution : " + e.getMessage());
            e.printStackTrace();
        }
    	// Outside the try, so configuration is still carried over after a move threw.
    	doTomcat9Changes(rename_to_old_dir, isStandalone, logger);
	}
	 
	 /**
	  * Returns whether destFolder exists at the end. It tries File.renameTo first and falls back
	  * to commons-io FileUtils.moveDirectory when the rename fails or leaves no destination. A
	  * null or missing source, or a null destination, returns false at once; exceptions are logged
	  * and also yield false.
	  */
	 public static boolean moveSrcDirectoryAsDestDirectory(File srcFolder, File destFolder, File altSrcFolder, Logger logger) {
	        try {
	            if (srcFolder == null || !srcFolder.exists() || destFolder == null) {
	                // The three booleans report, in order, a null source, a missing source and a
	                // null destination.
	                logger.log(Level.SEVERE, "Renaming/moving failed. Folder src : " + (srcFolder == null) + "," + (srcFolder != null && !srcFolder.exists()) + "," + (destFolder == null));
	                return false;
	            }
	            if (!srcFolder.exists()) {
	                logger.log(Level.SEVERE, "Source folder does not exist: " + srcFolder.getAbsolutePath());
	                if (altSrcFolder != null && altSrcFolder.exists()) {
	                    srcFolder = altSrcFolder;
	                    logger.log(Level.INFO, "Using alternate source folder: " + srcFolder.getAbsolutePath());
	                } else {
	                    logger.log(Level.SEVERE, "Alternative source folder is also invalid.");
	                    return false;
	                }
	            }
	            logger.log(Level.INFO, "Renaming folder src : " + srcFolder.getCanonicalPath() + ", dest : " + destFolder.getCanonicalPath());
	            // File.delete removes only a file or an empty directory; for a non-empty
	            // destination the logged result is false and the destination stays.
	            if (destFolder.exists()) {
	                logger.log(Level.INFO, "Destination folder already exists. Deleting it: " + destFolder.delete());
	            }
	            // renameTo can return false or leave no destination, so both cases lead to the
	            // move below.
	            boolean isRenameSuccess = srcFolder.renameTo(destFolder);
	            if (!isRenameSuccess || !destFolder.exists()) {
	                logger.log(Level.SEVERE, "Renaming jre folder is unsuccessful. Is isRenameSuccess : " + isRenameSuccess + ", destFolder exists : " + destFolder.exists() + ". Trying to move directory.");
	                // Fall back to the alternate source if the original is gone
	                if (!srcFolder.exists() && altSrcFolder != null && altSrcFolder.exists()) {
	                    srcFolder = altSrcFolder;
	                    logger.log(Level.SEVERE, "Updated alternate srcFolder : " + srcFolder.getCanonicalPath());
	                }
	                logger.log(Level.INFO, "Moving folder src : " + srcFolder.getCanonicalPath() + ", dest : " + destFolder.getCanonicalPath());
	                try {
	                    // Uses the statically imported commons-io class, not the reflectively
	                    // loaded c1.
	                    FileUtils.moveDirectory(srcFolder, destFolder);
	                } catch (IOException e) {
	                    logger.log(Level.SEVERE, "Exception during directory move: " + e.getMessage(), e);
	                    e.printStackTrace();
	                    return false;
	                }
	            }
	            // The existence of the destination is the only success test after either path.
	            return destFolder.exists();
	        } catch (Exception e) {
	            logger.log(Level.SEVERE, "Exception in moveSrcDirectoryAsDestDirectory :: " + e.getClass().getName(), e);
	            e.printStackTrace();
	            return false;
	        }
	    }


	 /**
	  * Carries configuration from tomcatOld_Dir into the new tomcat folder, in this order:
	  * appmanager.keystore, conf/backup, webapps, the store files named by the first SSL connector
	  * in the old conf/backup/server.xml, then the optional TLSv1.3 cipher update. A step whose
	  * input is missing logs a warning and the later steps still run; an exception outside the
	  * inner catches skips all remaining steps.
	  */
	 public static void doTomcat9Changes(String tomcatOld_Dir,boolean isStandalone, Logger logger){
		 boolean isSSLConnectorFound     = false;
		 String truststoreFile = null;
		 String keystoreFile   = null;
		 DocumentBuilderFactory factory = null;
		 DocumentBuilder builder  = null;
		 try{
			 // This step resolves its folders against ./working/apache or ./apache by itself,
			 // apart from the apacheFolder computed below.
			 copySSLCertificatesFromOldTomcat(tomcatOld_Dir, logger);
			 // Resolved from user.dir: working/apache by default, and apache for standalone runs,
			 // which matches the ./apache folder main passes to renameTomcat.
			 String apacheFolder = new File(System.getProperty("user.dir") + File.separator + "working" + File.separator + "apache").getCanonicalPath();
			    if(isStandalone){
					 apacheFolder = new File(System.getProperty("user.dir") + File.separator + "apache").getCanonicalPath();
				 }
			    logger.log(Level.INFO, "doTomcat9Changes :: apacheFolder: " + apacheFolder);
			    String oldConfBackupFolder = apacheFolder + File.separator + tomcatOld_Dir + File.separator + "conf" + File.separator + "backup";
			    String newConfBackupFolder = apacheFolder + File.separator + "tomcat" + File.separator + "conf" + File.separator + "backup";
			    logger.log(Level.INFO, "doTomcat9Changes :: oldConfBackupFolder: " + oldConfBackupFolder);
			    logger.log(Level.INFO, "doTomcat9Changes :: newConfBackupFolder: " + newConfBackupFolder);
		        // copyDirectory overwrites files with the same name and leaves any extra files
		        // already in the new backup folder in place.
		        if (new File(oldConfBackupFolder).exists()) {
		        	copyDirectory (new File(oldConfBackupFolder), new File(newConfBackupFolder));
		        } 
		        else {
		            logger.log(Level.WARNING, "doTomcat9Changes :: oldConfBackupFolder does not exist: " + oldConfBackupFolder);
		        }
		        // Copy webapps folder from old tomcat to new tomcat
		        try {
		            File webappsFolder = new File(apacheFolder + File.separator + tomcatOld_Dir + File.separator + "webapps");
		            if (webappsFolder.exists()) {
		                copyDirectory(webappsFolder, new File(apacheFolder + File.separator + "tomcat" + File.separator + "webapps"));
		            } else {
		                logger.log(Level.WARNING, "doTomcat9Changes :: webappsFolder does not exist: " + webappsFolder.getCanonicalPath());
		            }
		        } catch (Exception ex2) {
		            logger.log(Level.SEVERE, "doTomcat9Changes :: Error while copying webapps folder: " + ex2.getMessage(), ex2);
		        }
		        // Reads the old folder's backup copy of server.xml, not its live conf/server.xml.
		        File server_xml = new File(apacheFolder + File.separator + tomcatOld_Dir + File.separator + "conf" + File.separator + "backup", "server.xml");
		        if(server_xml.exists()) {
		        	factory = DocumentBuilderFactory.newInstance();
				    builder=factory.newDocumentBuilder();
				    Document root=builder.parse(server_xml);
				    if(root != null) {
					        // The document is not changed in this loop, so each fresh
					        // getElementsByTagName list holds the same connectors in document
					        // order, and item(i) walks them one by one.
					        int connectorNodeLength = root.getElementsByTagName("Connector").getLength();
					        for(int i=0;i<connectorNodeLength;i++){
					        	try {
						            Node connectorNode = root.getElementsByTagName("Connector").item(i);
						            if(connectorNode!=null){
							            NamedNodeMap attributeList = connectorNode.getAttributes();
							            Node sslNode = attributeList.getNamedItem("SSLEnabled");
							            // Only an SSLEnabled value equal to true, ignoring case,
							            // counts; an absent attribute means the connector is not
							            // SSL.
							            isSSLConnectorFound = (sslNode!=null) ? "true".equalsIgnoreCase(sslNode.getNodeValue()) : false;
							            if(isSSLConnectorFound){
							            	truststoreFile = (attributeList.getNamedItem("truststoreFile")!=null) ? attributeList.getNamedItem("truststoreFile").getNodeValue() : null; 
							            	keystoreFile   = (attributeList.getNamedItem("keystoreFile")!=null) ? attributeList.getNamedItem("keystoreFile").getNodeValue() : null;
							            	// Only the first SSL connector is examined; if it has
							            	// neither store attribute, the search ends without
							            	// copying anything.
							            	if(truststoreFile == null && keystoreFile == null) {
							            	    // If no custom keystore files are found, skip the update to new tomcat folder
							            	    break; // Exit the loop as we only need to process the first SSL connector found
							            	}
							            	updateCustomKeystoreFilesToNewTomcatFolder(truststoreFile, keystoreFile, apacheFolder, tomcatOld_Dir, logger);
							            	break; // Exit the loop as we only need to process the first SSL connector found
							            }
						        	}
					        	} catch (Exception e) {
					        	    logger.log(Level.SEVERE, "doTomcat9Changes :: Exception while processing Connector node: " + e.getMessage(), e);
					        	}
					        }
		        	}
				    else {
			            logger.log(Level.WARNING, "doTomcat9Changes :: Root element of server.xml is null.");
			        }
		        }
		        else {
		            logger.log(Level.WARNING, "doTomcat9Changes :: server.xml does not exist: " + server_xml.getCanonicalPath());
		        }
		        // Both prefixes match the default name tomcat_old_v9_84 and its timestamped form;
		        // other old-folder names skip the cipher update.
		        if(tomcatOld_Dir.startsWith("tomcat_old_9") || tomcatOld_Dir.startsWith("tomcat_old_v9")) {
	            	// Works on the new folder's conf/backup/server.xml, which was just copied from
	            	// the old folder.
	            	updateCiphersForTLSv1_3(apacheFolder, logger);
	            }
		 } catch (Exception e) {
	        logger.log(Level.SEVERE, "doTomcat9Changes :: Exception occurred: " + e.getMessage(), e);
	    }
	}

	 /**
	  * Copies each non-null store file named in the old server.xml into the root of the new tomcat
	  * folder, when it can be found under the old folder. The literal values KEYSTORE_FILE and
	  * TRUSTSTORE_FILE are skipped as invalid. Example with the default old name: keystoreFile
	  * <apache>/tomcat/my.jks is cut to my.jks. That name does not exist in the working directory
	  * but does as <apache>/tomcat_old_v9_84/my.jks, so that file is copied to
	  * <apache>/tomcat/my.jks.
	  */
	 private static void updateCustomKeystoreFilesToNewTomcatFolder(String truststoreFile, String keystoreFile, String apacheFolder, String tomcatOld_Dir, Logger logger) throws Exception {
	        if (truststoreFile == null && keystoreFile == null) {
	            logger.log(Level.WARNING, "Both truststoreFile and keystoreFile are null. Skipping update.");
	            return;
	        }
	        if (truststoreFile != null || keystoreFile != null) {
	        	String tomcat_location = new File(apacheFolder+ File.separator + "tomcat").getCanonicalPath();
	        	logger.log(Level.INFO, "updateCustomKeystoreFilesToNewTomcatFolder :: tomcat_location : "+tomcat_location);
	        	String[] storeFiles = {truststoreFile, keystoreFile};
	        	for (String storeFilePath : storeFiles) {
				    if (storeFilePath != null && !storeFilePath.equals("KEYSTORE_FILE") && !storeFilePath.equals("TRUSTSTORE_FILE")) {
	        	    	logger.log(Level.INFO, "updateCustomKeystoreFilesToNewTomcatFolder :: storeFilePath : "+storeFilePath);
	        	    	// Paths inside the tomcat folder pointed at the old install before the
	        	    	// swap; cutting them to a bare name lets the lookup below find the file
	        	    	// under the old folder.
	        	    	if(storeFilePath.startsWith(tomcat_location + File.separator)) {
	        	    		storeFilePath = new File(storeFilePath).getName();
	        	    		logger.log(Level.INFO, "updateCustomKeystoreFilesToNewTomcatFolder :: storeFilePath is within the old tomcat path, hence passing just the name");
	        	    	}
	        	    	// A path that already resolves as given, absolute or relative to the
	        	    	// working directory, is left where it is and is not copied.
	        	    	if(!new File(storeFilePath).exists() 
	        	    			&& new File(apacheFolder + File.separator + tomcatOld_Dir + File.separator + storeFilePath).exists()) {
	        	    		storeFilePath = new File(apacheFolder + File.separator + tomcatOld_Dir + File.separator + storeFilePath).getCanonicalPath();
		        	    	logger.log(Level.INFO, "updateCustomKeystoreFilesToNewTomcatFolder :: storeFilePath is absolute path, hence appending the tomcat location as prefix::storeFilePath:"+storeFilePath);
	        	    		logger.log(Level.INFO, "updateCustomKeystoreFilesToNewTomcatFolder :: updated storeFilePath : "+storeFilePath);
	            	    	// Only the file name is kept, so the copy looks for the file directly
	            	    	// in the old folder's root and writes it to the new folder's root.
	            	    	String srcFile = new File(storeFilePath).getName();
	            	    	logger.log(Level.INFO, "updateCustomKeystoreFilesToNewTomcatFolder :: storeFilePath - srcFile name : "+srcFile);
	        	    		//appmanager.keystore is copied separately by copySSLCertificatesFromOldTomcat, hence skipping.
	    	    	    	if(!srcFile.equals("appmanager.keystore")) {
	    		        		String srcFilePath = new File(apacheFolder + File.separator + tomcatOld_Dir, srcFile).getCanonicalPath();
	    	                    String destFilePath = new File(tomcat_location, srcFile).getCanonicalPath();
	    		        		copyFile(srcFilePath, destFilePath, logger);
	    		        	}else {
	    		        		logger.log(Level.INFO, "updateCustomKeystoreFilesToNewTomcatFolder : Skipped moving file since appmanager.keystore is already moved.");
	    		        	}
	        	    	}
	        	    	else {
	        	    		logger.log(Level.INFO, "updateCustomKeystoreFilesToNewTomcatFolder :: storeFilePath is out of old tomcat folder, hence skipping to copy to new tomcat folder.");
	        	    	}
	    	        } else {
			            logger.log(Level.WARNING, "Skipping invalid store file path: " + storeFilePath);
			        }
	        	}
	        }
	        
	 
	 }
	 
	 /**
	  * Resolves both folders under ./working/apache, or under ./apache when the old folder exists
	  * only there, relative to the process working directory. A missing keystore is logged and skipped.
	  */
	 private static void copySSLCertificatesFromOldTomcat(String old_tomcat_Dir, Logger logger) {
	        String base = "."+File.separator+"working"+File.separator+"apache";
	        if(!new File(base, old_tomcat_Dir).exists() && new File("."+File.separator+"apache", old_tomcat_Dir).exists()) {
	        	base = "."+File.separator+"apache";
	        }
	        String dest = base+File.separator+"tomcat";
	        String src = base+File.separator+ old_tomcat_Dir;
	        logger.log(Level.INFO, "copySSLCertificatesFromOldTomcat : copying appmanager.keystore from old tomcat folder : " + src + " to new : " + dest);
	        try {
	        	if(new File(src, "appmanager.keystore").exists()) {
	        		// copyFile overwrites any keystore already in the new folder; this runs before
	        		// the custom store copy, which skips appmanager.keystore for that reason.
	        		copyFile(src+File.separator+"appmanager.keystore",dest+File.separator+"appmanager.keystore", logger);
	        	}else {
	        		logger.log(Level.INFO, "Skipped moving appmanager.keystore. Since file does not exists at : "+new File(src, "appmanager.keystore").getCanonicalPath());
	        	}
	        } catch(Exception e) {
	        	// Exceptions are only printed, so doTomcat9Changes goes on with its other steps.
	        	e.printStackTrace();
	        }
	 }
	 
	 /**
	  * Edits the new folder's conf/backup/server.xml in place. Each connector visited gets
	  * useServerCipherSuitesOrder set to true in memory. The file is written only when the first
	  * SSL connector has a ciphers attribute that lacks both TLSv1.3 suites; those two suites are
	  * then put in front. Example: ciphers A,B becomes
	  * TLS_AES_256_GCM_SHA384,TLS_AES_128_GCM_SHA256,A,B, while an empty value becomes just the
	  * two suites.
	  */
	 private static void updateCiphersForTLSv1_3(String apacheFolder, Logger logger) throws Exception {
		        DocumentBuilderFactory factory = null;
		        DocumentBuilder builder  = null;
		        File backup_server_xml = new File(apacheFolder + File.separator + "tomcat" + File.separator + "conf" + File.separator + "backup", "server.xml");
		        if(!backup_server_xml.exists()) {
		            logger.log(Level.WARNING, "updateCiphersForTLSv1_3 :: server.xml does not exist: " + backup_server_xml.getCanonicalPath());
		            return;
		        }
		        factory = DocumentBuilderFactory.newInstance();
		        builder=factory.newDocumentBuilder();
		        Document root=builder.parse(backup_server_xml);
		        if(root != null) {
		              int connectorNodeLength = root.getElementsByTagName("Connector").getLength();
		              for(int i=0;i<connectorNodeLength;i++){
		                try {
		                  Node connectorNode = root.getElementsByTagName("Connector").item(i);
		                  if(connectorNode!=null){
		                    ((Element) connectorNode).setAttribute("useServerCipherSuitesOrder", "true");
		                    NamedNodeMap attributeList = connectorNode.getAttributes();
		                    Node sslNode = attributeList.getNamedItem("SSLEnabled");
		                    boolean isSSLConnectorFound = (sslNode!=null) ? "true".equalsIgnoreCase(sslNode.getNodeValue()) : false;
		                    if(isSSLConnectorFound){
		                      Node cipherNode = attributeList.getNamedItem("ciphers");
		                      if(cipherNode != null) {
		                        // Check if TLSv1.3 ciphers are already present
		                        String existingCiphers = cipherNode.getNodeValue();
		                        // Either suite alone counts as already present, and the method
		                        // returns without saving, so the attribute set above is not
		                        // written either.
		                        if(null != existingCiphers && (existingCiphers.contains("TLS_AES_256_GCM_SHA384") || existingCiphers.contains("TLS_AES_128_GCM_SHA256"))) {
		                          logger.log(Level.INFO, "updateCiphersForTLSv1_3 : TLSv1.3 ciphers are already present.");
		                          return;
		                        }
		                        // Add TLSv1.3 ciphers at the beginning
		                        if (null != existingCiphers && !existingCiphers.isEmpty()) {
		                          cipherNode.setNodeValue("TLS_AES_256_GCM_SHA384,TLS_AES_128_GCM_SHA256," + existingCiphers);
		                        } else {
		                          cipherNode.setNodeValue("TLS_AES_256_GCM_SHA384,TLS_AES_128_GCM_SHA256");
		                        }
		                        // Save the updated XML document
		                        writeXMLFile(root, backup_server_xml);
		                        logger.log(Level.INFO, "updateCiphersForTLSv1_3 : Successfully updated server.xml file. Updated value : " + cipherNode.getNodeValue());
		                      }
		                      // An SSL connector without a ciphers attribute also ends the loop
		                      // and leaves the file unwritten.
		                      break;
		                    }
		                  }
		                } catch (Exception e) {
		                  e.printStackTrace();
		                  logger.log(Level.SEVERE, "updateCiphersForTLSv1_3 Exception while reading server.xml : " + e.getMessage(), e);
		                }
		              }
		        }
		        else {
		        	logger.log(Level.INFO, "updateCiphersForTLSv1_3 :: Could not read old server.xml : " + backup_server_xml.getCanonicalPath());
		        }
		 }
	 /**
	  * Copies one file byte for byte in 1024-byte chunks, creating the destination's parent
	  * folders and truncating any existing destination. Null names or a missing source are logged
	  * and the call returns. Copy errors are logged and printed but never thrown, so callers
	  * cannot tell from the call whether the copy happened.
	  */
	 public static void copyFile(String sourceFileName, String destFileName, Logger logger) 
			    {
			        try
			        {
			            if(sourceFileName == null || destFileName == null){
			                logger.log(Level.SEVERE, "Source or destination file name is null.");
			                return;
			            }
			            logger.log(Level.INFO, "About to copy file "+sourceFileName +" to " +destFileName);
			            File sourceFile = new File(sourceFileName);
			            if(!sourceFile.exists()) 
			            {
			                logger.log(Level.INFO, "Unable to Copy file " + sourceFileName + " since file doesn't exist.");
			                return;
			            }
			            File destFile = new File(destFileName);    
			            if(!destFile.exists())
			            {
			            	// Creates the parent folders here; the FileOutputStream below then
			            	// writes into the new empty file.
			            	destFile.getParentFile().mkdirs();
			                destFile.createNewFile();
			            }
			            InputStream in = null;
			            OutputStream out = null;
			            try{
			                in = new FileInputStream(sourceFile);
			                out = new FileOutputStream(destFile); 

			                byte[] buf = new byte[1024];
			                int len;
			                while ((len = in.read(buf)) > 0){
			                    out.write(buf, 0, len);
			                }
			            }catch(Exception e){
			                logger.log(Level.SEVERE, "Exception while copying file");
			                e.printStackTrace();
			            }finally{
			                if(in != null){
			                    try {
			                        in.close();
			                    } catch (IOException e) {
			                        logger.log(Level.SEVERE, "Exception while closing InputStream");
			                        e.printStackTrace();
			                    }
			                }
			                if(out != null){
			                    try {
			                        out.close();
			                    }catch(IOException e){
			                        logger.log(Level.SEVERE, "Exception while closing OutputStream");
			                        e.printStackTrace();
			                    }
			                }
			            }
			            logger.log(Level.INFO, "Successfully copied "+sourceFileName +" to " +destFileName);
			        }
			        catch(FileNotFoundException ex){
			            logger.log(Level.SEVERE, "File " + sourceFileName + " or "+destFileName+" not found in the specified directory");
			        }
			        catch(Exception e){
			            logger.log(Level.SEVERE, "Exception while copying file");
			            e.printStackTrace();
			        }
			    }
	 
	 /**
	  * Recursively copies a file or directory tree into dst and merges it with what is already
	  * there: directories are created as needed, same-named files are overwritten, and files found
	  * only in dst stay. A null or missing src returns quietly; I/O errors are thrown to the
	  * caller.
	  */
	 public static void copyDirectory(File src, File dst) throws IOException {
	        if (src == null || !src.exists()) {
	            return;
	        }
	        if (src.isDirectory()) {
	            if (!dst.exists()) {
	                dst.mkdir();
	            }
	            String[] childNodes = src.list();
	            for (int i = 0; i < childNodes.length; i++) {
	                copyDirectory(new File(src, childNodes[i]), new File(dst, childNodes[i]));
	            }
	        } else {
	            if (!dst.exists()) {
	            	dst.getParentFile().mkdirs();
	                dst.createNewFile();
	            }
	            try (InputStream in = new FileInputStream(src);
	                 OutputStream out = new FileOutputStream(dst)) {
	                byte[] buf = new byte[1024];
	                int len;
	                while ((len = in.read(buf)) > 0) {
	                    out.write(buf, 0, len);
	                }
	            }
	        }
	    }
	 
	 /**
	  * Serialises the whole DOM back over xmlFile with indentation, replacing its previous
	  * content; normalize merges adjacent text nodes first.
	  */
	 private static void writeXMLFile(Document doc, File xmlFile) throws Exception {
	        // Normalize the document
	        doc.getDocumentElement().normalize();

	        // Write the document back to the XML file
	        TransformerFactory transformerFactory = TransformerFactory.newInstance();
	        Transformer transformer = transformerFactory.newTransformer();
	        DOMSource source = new DOMSource(doc);
	        StreamResult result = new StreamResult(xmlFile.getAbsolutePath());

	        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	        transformer.transform(source, result);
	    }
     
	 /**
	  * Deletes a directory tree by calling the static deleteDirectory(File) of the class held in
	  * c1, which main loads as commons-io FileUtils. Nothing happens when c1 is null or the path
	  * does not exist; reflection and delete errors are only logged.
	  */
	 public static void delDirectory( Class cl, String dirPath ,Logger logger)
	    {
	        try
	        {
	        	if (c1 != null) {
	                Method method1 = c1.getMethod("deleteDirectory",new Class[]{File.class});
	                if (new java.io.File(dirPath).exists()) {
	                    method1.invoke(null, new Object[] {new File(dirPath)} );
	                }
	            }
	        }
	        catch ( Exception ex )
	        {
	        	logger.log(Level.SEVERE, "Error in deletingDirectory: " + dirPath + " due to: " + ex.getMessage()  );
	        }
	    }
	 
	 /**
	  * Returns true for builds below TOMCAT_UPGRADE_BUILD_NO. Otherwise it reads the manifest
	  * version of the first catalina.jar found under ../working/apache: in tomcat, then
	  * tomcat_old_9, then the most recently modified tomcat_old_ folder. It returns true only when
	  * that version is lower than TOMCAT_LATESTVERSION; with no jar found it returns false.
	  * Example: build 172600 with tomcat/lib/catalina.jar at 9.0.84 compares 84 with 91 in the
	  * third part and returns true.
	  */
	 private static boolean isTomcatUpgradeRequired(int build_number) {
	        if (build_number < TOMCAT_UPGRADE_BUILD_NO) {
	            return true;
	        }
	        File apacheDir = new File(".." + File.separator + "working" + File.separator + "apache");
	        File latestTomcatOldDir = getLatestTomcatOldFolder(apacheDir);
	        String[] tomcatPaths = {
	            apacheDir + File.separator + "tomcat" + File.separator + "lib" + File.separator + "catalina.jar",
	            apacheDir + File.separator + "tomcat_old_9" + File.separator + "lib" + File.separator + "catalina.jar",
	            (latestTomcatOldDir != null) ? latestTomcatOldDir + File.separator + "lib" + File.separator + "catalina.jar" : null
	        };
	        String tomcatJar = null;
	        for (String path : tomcatPaths) 
	            if (path != null && new File(path).exists()) {
	            	tomcatJar = path; 
	            	break;
	            }
	        if(tomcatJar == null) return false;
	        return compareVersions(getManifestVersion(tomcatJar), TOMCAT_LATESTVERSION);
	    }
	 
	 private static File getLatestTomcatOldFolder(File apacheDir) {
	        // A missing or unreadable apache folder makes listFiles return null, which is handled
	        // like an empty result.
	        File[] tomcatOldFolders = apacheDir.listFiles((dir, name) -> name.startsWith("tomcat_old_"));
	        if (tomcatOldFolders == null || tomcatOldFolders.length == 0) {
	            return null;
	        }
	        // Among the matching directories, the latest modification time wins; the timestamp in
	        // a folder's name plays no part.
	        return Arrays.stream(tomcatOldFolders)
	                     .filter(File::isDirectory)
	                     .max(Comparator.comparingLong(File::lastModified))
	                     .orElse(null);
	    }
	 
	 /**
	  * Returns true only when version1 is strictly lower than version2, comparing dot-separated
	  * numbers from left to right and counting missing parts as 0. Examples: 9.0.84 against 9.0.91
	  * is true, 9.0.91 against itself is false, and 9.0 against 9.0.1 is true. A null version, or
	  * a part that is not a number such as 0-M1, is caught and gives false.
	  */
	 public static boolean compareVersions(String version1, String version2) {
		    try {
		        String[] parts1 = version1.split("\\.");
		        String[] parts2 = version2.split("\\.");

		        int maxLength = Math.max(parts1.length, parts2.length);

		        for (int i = 0; i < maxLength; i++) {
		            int num1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
		            int num2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;
		            
		            if(num1 < num2) return true;
		            if(num1 > num2) return false;
		        }
		        return false;
		    } catch (Exception e) {
		    	e.printStackTrace();
				 return false;
			}
		}
	 
	 /**
	  * Returns the Implementation-Version main attribute of the jar's manifest. A missing path, a
	  * directory, an unreadable jar or a jar without a manifest yields TOMCAT_LATESTVERSION, which
	  * compareVersions treats as not older. A manifest without the attribute returns null, which
	  * compareVersions also turns into false.
	  */
	 public static String getManifestVersion(String jarFilePath) {
		 	File jarFile = new File(jarFilePath);
	        if (!jarFile.exists() || !jarFile.isFile()) {
	            return TOMCAT_LATESTVERSION;
	        }
	        try (JarFile jar = new JarFile(jarFile)) {
	            Manifest manifest = jar.getManifest();
	            if (manifest != null) {
	                Attributes mainAttributes = manifest.getMainAttributes();
	                return mainAttributes.getValue("Implementation-Version"); 
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        return TOMCAT_LATESTVERSION;
	    }
	 
}
