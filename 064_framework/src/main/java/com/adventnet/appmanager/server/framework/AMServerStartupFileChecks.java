/*
 * Keeps last-known-good copies of configuration files and key stores under ./backup/configfiles
 * and restores from them at startup. startCheck walks a fixed file list: on a first run it copies
 * each file, a changed file that passes a per-type check refreshes its backup, and a failing one
 * is replaced by a backup that passes. When both the file and its backup fail, the process exits.
 * checkKeyStoreFiles does the same for key stores, testing each one by loading it with its
 * password, and shuts the server down when the restored copy also fails. The database type read
 * from AMServer.properties picks the DB_FOLDER subfolder used in paths, and
 * getSolutionForLicenseCode maps codes to hint text.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.CustomDBConnectionUtil;
import com.adventnet.appmanager.util.StartUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AMServerStartupFileChecks{
/**
 * Resolved against the working directory; backups are keyed by file name alone, so only the
 * DB_FOLDER subfolder used in startCheck keeps apart the two database_params.conf and the two
 * DatabaseSchema.conf copies.
 */
private static final String BACKUP_DIR=".".concat(File.separator).concat("backup").concat(File.separator).concat("configfiles").concat(File.separator) ;
private static final String SCRIPT_EXT = isWindows()?".bat":".sh";
private static final String ROOT_DIR = System.getProperty("webnms.rootdir");
/**
 * Static fields initialize in declaration order, so ROOT_DIR is already set when getDBFolderName
 * reads AMServer.properties through it.
 */
private static final String DB_FOLDER = getDBFolderName();
/**
 * File normalizes the doubled separator in the last entry, so the path still ends in
 * DB_FOLDER/DatabaseSchema.conf and takes the subfolder backup.
 */
private static final String[] FILES_ARR = {
		ROOT_DIR + File.separator + "apache" + File.separator + "tomcat" + File.separator + "conf" + File.separator + "backup" + File.separator + "server.xml", 
		ROOT_DIR + File.separator + ".." + File.separator + "conf" + File.separator + "AMServer.properties", 
		ROOT_DIR + File.separator + "setEnv" + SCRIPT_EXT, 
		ROOT_DIR + File.separator + "bin" + File.separator + "startPGSQL" + SCRIPT_EXT, 
		ROOT_DIR + File.separator + "conf" + File.separator + "database_params.conf", 
		ROOT_DIR + File.separator + "conf" + File.separator + DB_FOLDER + File.separator + "database_params.conf", 
		ROOT_DIR + File.separator + "conf" + File.separator + "DatabaseSchema.conf",
		ROOT_DIR + File.separator + "conf" + File.separator + File.separator + DB_FOLDER + File.separator + "DatabaseSchema.conf"
	}; 
public static void startCheck(){
	File file = null;
	File bkpfile = null;
	try{
		File f = new File(BACKUP_DIR);
		if(!f.isDirectory()){
			// mkdir creates only the last directory level; FileUtils.copyFile also creates missing
			// parent directories of its target, so a failed mkdir does not stop the backups.
			f.mkdir();
		}
		StartUtil.printStr("StartUpChecks : Script extension => "+ SCRIPT_EXT);
		for(int i =0; i<FILES_ARR.length; i++){
			try{
				file = new File(FILES_ARR[i]);
				bkpfile = new File(BACKUP_DIR + file.getName());
				// With DB_FOLDER PGSQL, for example, ROOT/conf/PGSQL/database_params.conf ends
				// with /PGSQL/database_params.conf. Its backup therefore goes to
				// ./backup/configfiles/PGSQL/ instead of overwriting the backup of
				// ROOT/conf/database_params.conf.
				if(file.getAbsolutePath().endsWith(File.separator+DB_FOLDER+File.separator+file.getName())){
					bkpfile = new File(BACKUP_DIR + DB_FOLDER + File.separator + file.getName());
				}
				// The first backup is taken without any validity check; a missing source makes
				// copyFile throw, which the per-file catch logs before moving on to the next
				// entry.
				if(!bkpfile.exists()){
					FileUtils.copyFile(file,bkpfile);
				}
				else if(!FileUtils.contentEquals(file, bkpfile)){
					// The byte-for-byte comparison above leaves an unchanged file alone; a changed
					// file that passes its check becomes the new backup.
					if(checkForValidity(file)){
						FileUtils.copyFile(file,bkpfile);
						StartUtil.printStr("StartUpChecks : Copied "+file.getName()+" to backup");
					}
					else{
						// An invalid live file is rolled back only to a backup that passes the
						// same check; when both fail, the process exits with status 0.
						if(!checkForValidity(bkpfile)){
							String consoleMessage = "StartUpChecks : "+file.getName()+"is not valid, please check "+ file.getCanonicalPath(); 
							StartUtil.printStr(consoleMessage);
							StartUtil.printStr("Exiting Applications Manager...");
							AMErrorPage.writeStartupAction(consoleMessage);
							AMServerStartup.consolePrintStr(consoleMessage);
							System.exit(0);
						}
						else{
							// The restore overwrites the live file, so its changed content is
							// lost.
							FileUtils.copyFile(bkpfile, file);
							StartUtil.printStr("StartUpChecks : Copied from backup done for "+file.getName());
						}
					}
				}
				StartUtil.printStr("StartUpChecks : File check done for "+file.getName());
			}catch(Exception e){
				StartUtil.printStr("StartUpChecks : Exception in startCheck() => "+ FILES_ARR[i] + ": Message:" + e.getMessage());
				e.printStackTrace();
			}
		}
	}catch(Exception e){
		StartUtil.printStr("StartUpChecks : Exception in startCheck() : Message:" + e.getMessage());
		e.printStackTrace();
	}
}
/**
 * Keeps a last-known-good copy of the bundled postgres' own settings file
 * (pgsql/data/amdb/postgres_ext.conf, which holds its port): a file with a port refreshes the
 * backup; an empty or broken one is restored from a backup that has a port. Nothing is done
 * without the bundled data directory.
 */
public static void checkPostgresExtMainFile(){
	File file = new File(ROOT_DIR + File.separator + "pgsql" + File.separator + "data" + File.separator + "amdb" + File.separator + "postgres_ext.conf");
	if(!file.getParentFile().isDirectory()){
		return;
	}
	// Shares the flat backup folder; its name differs from every FILES_ARR entry.
	File bkpfile = new File(BACKUP_DIR + file.getName());
	try{
		// Only the presence of the port key is checked, so a line reading port= with no value
		// still counts as valid.
		if(file.exists() && checkForKey(file, "port")){
			if(!bkpfile.exists() || !FileUtils.contentEquals(file, bkpfile)){
				FileUtils.copyFile(file, bkpfile);
				StartUtil.printStr("StartUpChecks : Copied "+file.getName()+" to backup");
			}
		}
		else if(bkpfile.exists() && checkForKey(bkpfile, "port")){
			FileUtils.copyFile(bkpfile, file);
			StartUtil.printStr("StartUpChecks : Copied from backup done for "+file.getName());
		}
		else{
			StartUtil.printStr("StartUpChecks : "+file.getName()+" is not valid and has no valid backup, please check "+file.getCanonicalPath());
		}
	}catch(Exception e){
		StartUtil.printStr("StartUpChecks : Exception in checkPostgresExtMainFile() : Message:" + e.getMessage());
		e.printStackTrace();
	}
}
/**
 * Empty files always fail. Scripts, .dat files and DatabaseSchema.conf pass just by being
 * non-empty. server.xml needs a Server root element, database_params.conf needs a databasename
 * key, and AMServer.properties needs an am.webserver.port key. Any other name, and any exception,
 * returns false.
 */
private static boolean checkForValidity(File file){
	String filename ="";
	try{
		filename = file.getName();
		if(file.length()==0){
			StartUtil.printStr("StartUpChecks : Empty file found => "+filename);
			return false;
		}
		if(filename.endsWith(".bat")||
			filename.endsWith(".sh") || 
			filename.endsWith(".dat")||
			"DatabaseSchema.conf".equals(filename)){
			return true;
		}
		else if("server.xml".equals(filename)){
			return checkRootElement(file,"Server");
		}
		else if("database_params.conf".equals(filename)){
			return checkForKey(file,"databasename");
		}
		else if("AMServer.properties".equals(filename)){
			return checkForKey(file,"am.webserver.port");
		}
	}catch(Exception e){
		StartUtil.printStr("StartUpChecks : Exception in checkForValidity() => "+filename+": Message:"+e.getMessage());
		e.printStackTrace();
	}
	return false;
}
private static boolean checkRootElement(File file, String rootElementStr){
	Document xmlDoc=null;
	DocumentBuilder builder = null;
	DocumentBuilderFactory dbf=null;
	String filename = "";
	try{
		filename = file.getName();
		dbf= DocumentBuilderFactory.newInstance();
		// With validation on and the error handler set to null, the parser's default handling
		// applies; errors that abort parsing land in the catch and return false.
		dbf.setValidating(true);
		// do not resolve external entities
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setXIncludeAware(false);
		dbf.setExpandEntityReferences(false);
		builder = dbf.newDocumentBuilder();
		builder.setErrorHandler(null);
		xmlDoc = builder.parse(file);
		Element rootElement = xmlDoc.getDocumentElement();
		// Case-sensitive exact match, so a root element named server fails a check for Server.
		return rootElement.getNodeName().equals(rootElementStr);
	}catch(Exception e){
		StartUtil.printStr("StartUpChecks : Exception while XML validation => "+filename+": Message:"+e.getMessage());
		e.printStackTrace();
		return false;
	}
}
/**
 * Properties.load accepts almost any text, so the result depends on key presence alone; an
 * unreadable file or a load error returns false.
 */
private static boolean checkForKey(File file, String key){
	String filename ="";
	try{
		filename = file.getName();
		Properties props = new Properties();
		try(FileReader reader = new FileReader(file)){
			props.load(reader);
		}
		return props.containsKey(key);
	}catch(Exception e){
		StartUtil.printStr("StartUpChecks : Exception while Configfile validation => "+filename+": Message:"+e.getMessage());
		e.printStackTrace();
		return false;
	}
}
/**
 * Maps each path below ROOT_DIR to the password used to open it; the trust store and the Tomcat
 * keystore both use the trust store password, and cacerts uses a fixed literal. HashMap iteration
 * order is unspecified, so the files are checked in no set order. Each existing file gets a first
 * backup. A file that fails to load is replaced by its backup and rechecked, and a second failure
 * logs, opens the error page and shuts the server down. A file that loads but differs from its
 * backup refreshes the backup.
 */
public static void checkKeyStoreFiles() {
	Map<String, String> cmds = new HashMap<String, String>();
	 try {
		 String tspassword = getTruststorePassword();
		 String kspassword = getKeystorePassword();
		 cmds.put(File.separator+"conf"+File.separator+"Truststore.truststore",tspassword);
		 cmds.put(File.separator+"apache"+File.separator+"tomcat"+File.separator+"appmanager.keystore",tspassword);
		 cmds.put(File.separator + "jre" + File.separator + "lib" + File.separator + "security" + File.separator + "cacerts","changeit");
		 for(Iterator<String> iterator = cmds.keySet().iterator();iterator.hasNext();){			 
			 String path = iterator.next();
			 File actual = new File(ROOT_DIR + path);
			 String filename = actual.getName();
			 File backup = new File(BACKUP_DIR + filename);
			 try{
				 // A missing file is reported and skipped; no backup is made and no shutdown
				 // follows.
				 if(!actual.exists()) {
					 if("apm.keystore".equals(filename)&&(kspassword==null)){
						 continue;
					 }
					 AMServerStartup.consolePrintStr("StartupChecks : Keystore Check : File "+actual.getName()+" cannot be accessed. Please check the file located in " + actual.getAbsolutePath());
					 continue;
				 }
				 // The first backup is taken before any validation.
				 if(!backup.exists()){
					 FileUtils.copyFile(actual, backup);
					 StartUtil.printStr("StartUpChecks : Backup done for "+filename);
				 }
				 String password = cmds.get(path);
				 // A null password, for example from a Truststore.properties without
				 // trustStorePassword, skips validation entirely.
				 if(password!=null) {
					 if(!isValidKeystore(actual.getCanonicalPath(),password)){
						 FileUtils.copyFile(backup, actual);
						 StartUtil.printStr("StartUpChecks : "+filename+" file taken from backup");
						 // Rechecks the restored copy; only when it also fails is the server shut
						 // down.
						 if(!isValidKeystore(actual.getCanonicalPath(),password)){
							 StartUtil.printStr("StartUpChecks : Recheck is failed for "+filename);
							 String consoleMessage = "File "+filename+" is corrupted. Please check the file located in "+actual.getCanonicalPath();
							 AMErrorPage.writeStartupAction(consoleMessage);
							 AMServerStartup.consolePrintStr(consoleMessage);
							 AMServerStartup.openErrorPage("File "+filename+" is corrupted. Please check the file located in "+actual.getCanonicalPath());
							 AMServerStartup.shutdownApm();
						 }
					 } else {
						 if(!FileUtils.contentEquals(actual, backup)){
							 FileUtils.copyFile(actual, backup);
							 StartUtil.printStr("StartUpChecks : Backup done for "+filename);
						 }
					 }
				 }
			 }catch(Exception e){
				 // A per-file catch, so one failing file does not stop checks on the others.
				 String msg = "StartupChecks : Problem while validating "+filename+".(MESSAGE:"+e.getMessage()+")";
				 AMServerStartup.consolePrintStr(msg);
				 e.printStackTrace();
			 }
		 }
	 }catch(Exception e){
		 e.printStackTrace();
	 }
 }
/**
 * The built-in default is kept only when opening or loading Truststore.properties throws; a
 * readable file without trustStorePassword returns null.
 */
private static String getTruststorePassword(){
    String pwd = "appmanager";
    try {
        Properties props = new Properties();
        try(FileReader reader = new FileReader(ROOT_DIR + File.separator + "conf"+File.separator+"Truststore.properties")){
            props.load(reader);
        }
        pwd = (String)props.get("trustStorePassword");
    }catch (Exception ex){
        ex.printStackTrace();
    }
    return pwd;
}
/**
 * Returns the value read from the DBPOLL row keyed apmKeystorePassword, or null when no row
 * matches or the query fails; the ResultSet is closed in finally either way.
 */
private static String getKeystorePassword(){
		String password = null;
		try {
			CustomDBConnectionUtil conn= CustomDBConnectionUtil.getInstance();
			ResultSet rs = null;
		    try {
			  rs = conn.executeQueryStmt("SELECT "+DBQueryUtil.decodeToString("VALUESTRING") +" AS PASSWORD FROM DBPOLL WHERE KEYSTRING='apmKeystorePassword'");
			  if (rs.next()) {
				password = rs.getString("PASSWORD");
			  }
		    }
		    catch(Exception e){
		  		e.printStackTrace();
		    }
		    finally{
		  		CustomDBConnectionUtil.closeResultSet(rs);
		    }
		}catch (Exception dbe){
		    StartUtil.printStr("AMServerStartupFileChecks : getKeystorePassword : Exception => "+dbe.getMessage());
		    dbe.printStackTrace();
		}
        return password;
	}
	/**
	 * Maps numeric codes to hint text; several codes share one hint, and any code not listed
	 * returns null.
	 */
	public static String getSolutionForLicenseCode(int code) {
		String s = null;
		if (code == 471) {
		    s = "Specify a valid Registered user License file.";
		} 
		else if (code == 472) {
		    s = "Check whether the product version in '.dat' files and' Runtime.xml' file are same.";
		} 
		else if (code == 473) {
		    s = "Specify a proper Trial License file to start the product.";
		}
		else if (code == 474) {
		    s = "Browse and specify the correct path for the License file. (&) Make sure that the 'product.dat' file is the proper one.";
		} 
		else if (code == 475) {
		    s = "Check whether the product version is given correctly while creating the '.dat' files. (&) Make sure that the 'AdventNetLicense.xml' file is the proper one.";
		} 
		else if (code == 478) {
		    s = "Ensure whether the 'Runtime.xml' file is present in the product in the correct path.";
		} 
		else if (code == 481 || code == 529 || code == 530 ||
				 code == 531 || code == 532 || code == 534 ||
				 code == 535 || code == 536) {
		    s = "Make sure that the 'product.dat' file is the proper one.";
		} 
		else if (code == 484) {
		    s = "Specify a Registered user file instead of a Trial file.";
		} 
		else if (code == 485 || code == 486) {
		    s = "Specify the License file path correctly.";
		} 
		else if (code == 488) {
		    s = "Undo the changes made in the License file.";
		} 
		else if (code == 489 || code == 498 || code == 499) {
		    s = "Verify whether the '.dat' files are created with proper product information.";
		} 
		else if (code == 490 || code == 494 || code == 497 || code == 507) {
		    s = "Specify a proper Trial/Registered user License file to start the product.";
		} 
		else if (code == 492 || code == 503) {
		    s = "Specify the License file with correct MAC ID.";
		} 
		else if (code == 500 || code == 509 || code == 511 || code == 521) {
		    s = "Check whether the product version in '.dat' files and License file are same.";
		} 
		else if (code == 504) {
		    s = "Remove the temp files in /tmp directory in linux & solaris, and Registry editor in windows.";
		} 
		else if (code == 505) {
		    s = "Specify a proper Registered user License key to start the product.";
		} 
		else if (code == 506 || code == 544) {
		    s = "Browse and specify the correct path for the License file.";
		} 
		else if (code == 512) {
		    s = "Give a valid license file.(where expiry period still exists)";
		} 
		else if (code == 514 || code == 524) {
		    s = "Ensure whether the hostname is retrieved correctly from the machine.";
		} 
		else if (code == 516) {
		    s = "Create the '.dat' file with correct dates.";
		} 
		else if (code == 517) {
		    s = "Only a Registered user License file can be specified.";
		} 
		else if (code == 518 || code == 525 || code == 533) {
		    s = "'Petinfo.dat' file should be present inside classes directory of the product.";
		} 
		else if (code == 519) {
		    s = "Specify another License file.";
		} 
		else if (code == 522) {
		    s = "Enter the License key correctly.";
		} 
		else if (code == 527) {
		    s = "Set the correct date in the machine.";
		} 
		else if (code == 528) {
		    s = "Make sure that the 'AdventNetLicense.xml' file is the proper one.";
		} 
		else if (code == 540) {
		    s = "Enter the User Name properly.";
		} 
		else if (code == 541) {
		    s = "Enter the Company Name properly.";
		} 
		else if (code == 542) {
		    s = "Enter the License key properly.";
		} 
		else if (code == 543) {
		    s = "Enter the complete License key, without missing out any characters.";
		} 
		else if (code == 545) {
		    s = "Undo the changes made while editing the License file.";
		} 
		else if (code == 546) {
			s = "Specify the Trial License file with correct MAC ID.";
		}
		return s;
	  } 

	  /**
	   * am.dbserver.type=mysql returns MySQL, while pgsql, a missing key (dbtype null) or a read
	   * failure gives PGSQL. The contains test is case-sensitive, so a value of MySQL does not
	   * match it and becomes MYSQL through toUpperCase.
	   */
	  public static String getDBFolderName() {
	  	String dbname = "PGSQL";
	  	try {
	  		String dbtype = getDBType();
	  		if(dbtype != null)
	  			dbname = dbtype;
	  		if(dbname.contains("mysql"))
		    	return "MySQL";
	  	}
	  	catch(Exception e){
	  		e.printStackTrace();
	  	}
	    return dbname.toUpperCase();
	  }

	  /**
	   * The pgsql default survives only when reading throws; a readable file without
	   * am.dbserver.type returns null, which getDBFolderName treats as PGSQL.
	   */
	  public static String getDBType() {
		String dbtype = "pgsql";
		try{
			Properties props = new Properties();
	        try(FileReader reader = new FileReader(ROOT_DIR + File.separator +".."+File.separator + "conf"+File.separator+"AMServer.properties")){
	        	props.load(reader);
	        }
	        dbtype = (String)props.get("am.dbserver.type");
	        StartUtil.printStr("DBType got from AMServer.properties file is "+dbtype);
		}
		catch(Exception e){
			e.printStackTrace();
		}
  		return dbtype;
	  }
	   
	/**
	 * Case-insensitive substring test, so any os.name containing windows in any letter case
	 * matches.
	 */
	public static boolean isWindows(){
		return System.getProperty("os.name").toLowerCase().contains("windows"); 
	}
  /**
   * Tries JKS, PKCS12 and the platform default type in that order, and stops at the first type
   * that loads without an exception. A wrong password or an unreadable file makes every attempt
   * throw, which gives false. The default type may repeat one already tried.
   */
  private static boolean isValidKeystore(String keystorePath, String keystorePass) {
		boolean toReturn = false;
		try {
			String[] ss = {"JKS","PKCS12",KeyStore.getDefaultType()};
			for(String keystoreType:ss){
				try{
					loadKeyStore(keystorePath,keystorePass,keystoreType);
					toReturn = true;
					break;
				}catch(Exception e){
					// try the next keystore type
				}
			}
		}catch(Exception e){
			
			e.printStackTrace();
		}
		return toReturn;
	}
	/**
	 * For a path that does not exist, the store is initialized empty and no exception is thrown,
	 * so isValidKeystore reports true for it; a null password passes a null char array to load.
	 */
	private static void loadKeyStore(String keystorePath, String password, String type) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException {
		KeyStore keyStore = KeyStore.getInstance(type);
		File keystoreFile = new File(keystorePath);
		if(keystoreFile.exists()) {
			try(FileInputStream in = new FileInputStream(keystorePath)){
				keyStore.load(in,password == null ? null : password.toCharArray()); 
			}
		} else {
			keyStore.load(null, null); 
		}
	}
}
