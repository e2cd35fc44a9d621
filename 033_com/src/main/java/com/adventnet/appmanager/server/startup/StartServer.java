package com.adventnet.appmanager.server.startup;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMServerStartup;
import com.adventnet.appmanager.server.framework.APMStartupStatusNotifier;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.security.authorization.Coding;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

public class StartServer
{
	/**
	 * Stays true until checkwindows runs.
	 */
	private static boolean iswindows = true;
	private static boolean isService = false;
	private static APMStartupStatusNotifier statusNotifier = null;
	private static boolean callservice = false;
	private static String host = "localhost";
	private static String natAddress = null;
	public static String categorytype = "Enterprise";
	private static String technicalsupport = "false";
	private static String sychKeyFromAdmin = null;
	private static String proxyServerHost  = null;
	private static String proxyServerPort = null;
	private static String proxyUserName = null;
    private static String proxyPassword = null;
	private static Provider bcProvider;


	/**
	 * Migrates the contents of AvailabilityTests.conf to the database (keeping a backup copy and deleting
	 * the original file) if not yet migrated; otherwise loads the availability test settings from the database.
	 * @param sqldetails the database details
	 */
	public static void getNativePingStatus(HashMap sqldetails) {
		Connection con = null;
		Statement pool = null;
		ResultSet rs = null;
		try{
		    con = (Connection) sqldetails.get("connection");
			try {
			    boolean isMigrated = false;
			    pool = con.createStatement();
				rs = pool.executeQuery("select VALUE from AM_GLOBALCONFIG where NAME='am.availability.test.migrated'");
				if(rs.next()) {
				    isMigrated = true;
				    StartUtil.printStr("AvailabilityTests.conf file keys already migrated to DB");//No I18N
				}
				rs.close();
				// On a first-time start the else branch loads settings from the DB, and the file
				// is not migrated.
				if(!isMigrated && !AMAutomaticPortChanger.FIRST_TIME_AM_START) {
				    Properties props = new Properties();
				    //Migrating AvailabilityTests.conf to DB
				String srcFile = ".."+File.separator+"conf"+File.separator+"AvailabilityTests.conf";//No I18N
				String desFile = ".."+File.separator+"conf"+File.separator+"AvailabilityTests_backup.conf";//No I18N
				try
				{  copyFile(srcFile, desFile);
				File filetoDelete = new File(srcFile); 
				FileInputStream fis = null;
					try {
						fis = new FileInputStream(new File(srcFile));
						props.load(fis);
						Enumeration e = props.propertyNames();
						while(e.hasMoreElements())
						{
							String availKeys = (String)e.nextElement();
							if(!"$Id$".equalsIgnoreCase(availKeys)) {
							// This is an update only. A key with no existing AM_SERVERCONFIG row
							// is not added.
							PreparedStatement updateStmt = con.prepareStatement("update AM_SERVERCONFIG set VALUE =? where NAME=?");
							try {
								updateStmt.setString(1, props.getProperty(availKeys));
								updateStmt.setString(2, availKeys);
								updateStmt.executeUpdate();
							} finally {
								updateStmt.close();
							}
								// Flags are only ever set to true here. A value of "false" leaves
								// the current setting as it is.
								if("am.porttestenabled".equalsIgnoreCase(availKeys) && "true".equalsIgnoreCase(props.getProperty(availKeys))){
									PingTestConstants.PORT_TESTS_ENABLED = true;
								}else if("am.enablenativeping".equalsIgnoreCase(availKeys) && "true".equalsIgnoreCase(props.getProperty(availKeys))){
									PingTestConstants.NATIVEPING_TESTS_ENABLED = true;
								}else if("am.portstotest".equalsIgnoreCase(availKeys)){
									PingTestConstants.PORTS_TO_TEST = props.getProperty(availKeys);                                    
								}else if("am.server.availability.RCA.pingresponse".equalsIgnoreCase(availKeys) && "true".equalsIgnoreCase(props.getProperty(availKeys))){
									PingTestConstants.ping_Response_RCA_Server_Enabled = true;              
								}else if("am.porttest.timeout.seconds".equalsIgnoreCase(availKeys)){
		                            // A non-numeric value throws NumberFormatException. The catch
		                            // below then ends the loop, and the remaining keys are not
		                            // applied.
		                            PingTestConstants.PORTTEST_TIMEOUT_SECONDS = Integer.parseInt(props.getProperty(availKeys));
		                        }else if("am.ping.retries".equalsIgnoreCase(availKeys)){
		                        	PingTestConstants.PING_RETRIES = Integer.parseInt(props.getProperty(availKeys));
		                        }else if("am.tomcattimeout".equalsIgnoreCase(availKeys)){
		                        	PingTestConstants.TOMCAT_TIMEOUT = Integer.parseInt(props.getProperty(availKeys));
		                        }
							}
							StartUtil.printStr("Reading from file :" +availKeys+"\t : "+props.getProperty(availKeys));//No I18N
						}
					} catch (Exception e) {e.printStackTrace();} finally {try {
						if(fis != null) { fis.close();}} catch (Exception e) { if(fis != null) { fis.close();}}}
					// Reached even if the read loop threw, since that exception is caught inside.
					// The file is marked migrated either way.
					pool.executeUpdate("insert into AM_GLOBALCONFIG values('am.availability.test.migrated','true')");//No I18N
					// The delete result is only logged. The backup copy remains.
					StartUtil.printStr("Is the file "+filetoDelete+" Deleted :"+filetoDelete.delete());//No I18N
				}catch(Exception exp){
				    StartUtil.printStr("AvailabilityTest.conf file wont be available from this version");
				}
		    }else{
		        rs = pool.executeQuery("select NAME,VALUE from AM_SERVERCONFIG where TYPE in (6,7,8)");
		        while(rs.next()){
		            // The same flag rules as the file branch apply. A bad number ends the loop at
		            // the outer catch.
		            if("am.porttestenabled".equalsIgnoreCase(rs.getString("NAME")) && "true".equalsIgnoreCase(rs.getString("VALUE"))){
		                PingTestConstants.PORT_TESTS_ENABLED = true;
		            }else if("am.server.availability.RCA.pingresponse".equalsIgnoreCase(rs.getString("NAME")) && "true".equalsIgnoreCase(rs.getString("VALUE"))){
						PingTestConstants.ping_Response_RCA_Server_Enabled = true;              
					}else if("am.enablenativeping".equalsIgnoreCase(rs.getString("NAME")) && "true".equalsIgnoreCase(rs.getString("VALUE"))){
                        PingTestConstants.NATIVEPING_TESTS_ENABLED = true;
                    }else if("am.portstotest".equalsIgnoreCase(rs.getString("NAME"))){
                        PingTestConstants.PORTS_TO_TEST = rs.getString("VALUE");                                    
                    }else if("am.porttest.timeout.seconds".equalsIgnoreCase(rs.getString("NAME"))){
                    	PingTestConstants.PORTTEST_TIMEOUT_SECONDS = Integer.parseInt(rs.getString("VALUE"));
                    }else if("am.ping.retries".equalsIgnoreCase(rs.getString("NAME"))){
                    	PingTestConstants.PING_RETRIES = Integer.parseInt(rs.getString("VALUE"));
                    }else if("am.tomcattimeout".equalsIgnoreCase(rs.getString("NAME"))){
                    	PingTestConstants.TOMCAT_TIMEOUT = Integer.parseInt(rs.getString("VALUE"));
                    }
		            StartUtil.printStr(rs.getString("NAME")+" :  "+rs.getString("VALUE"));//No I18N
		        }
		        rs.close();
		    }
			}catch(Exception exp){exp.printStackTrace();}
			try {
			// Also closed in finally. Closing a closed Statement has no effect.
			pool.close();
			}catch(Exception ex){
				pool = null;
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}finally{
		    try {
		        if(rs != null){rs.close();}
		        if(pool != null) { pool.close(); }
		    }catch(Exception ex){ex.printStackTrace();}
		}
	}

	/**
     * Method to check OS in which AM server is starting
     */
	public static void checkwindows() {
		String osName = System.getProperty("os.name"); //No I18N
		// Only these two capitalisations of the prefix count as Windows.
		iswindows = (osName.startsWith("Windows") || osName.startsWith("windows"));//No i18N
	}
	
	/**
	 * Syncs the category and user type from FreeEditionDetails into Constants and categorytype.
	 */
	private static void getProductCategory() {
		FreeEditionDetails f = FreeEditionDetails.getFreeEditionDetails();
		if(f.getCategory() == null) {
			AMServerStartup.initFreeEdition();
		}
		// The category is read again after the init call, not cached before it.
		Constants.setCategorytype(f.getCategory());
		Constants.setUserType(f.getUserType());
		categorytype = f.getCategory();
	}
	
	/**
	 * Copies a file byte for byte. It returns without copying when both paths resolve to the same
	 * file.
	 */
	private static void copyFile(String sourceFileArg, String destinationFileArg) throws FileNotFoundException, IOException {
       
		FileInputStream sourceFis = null;
	    FileOutputStream destinationFos = null;
	    
	    File destinationFile = new File(destinationFileArg);
	    try{
	       try {
	    	   sourceFileArg = new File(sourceFileArg).getCanonicalPath();
	    	   destinationFileArg = destinationFile.getCanonicalPath();
           } catch (IOException ioe) {
     	       // Falls back to absolute paths when canonical resolution fails, so the equality
     	       // check still runs.
     	       sourceFileArg = new File(sourceFileArg).getAbsolutePath();     
 	    	   destinationFileArg = destinationFile.getAbsolutePath();  
           }
	       // Copying a file onto itself would empty it, because FileOutputStream truncates on
	       // open. Canonical paths make two spellings of the same file compare equal.
	       if (sourceFileArg.equals(destinationFileArg)) {
	            return;
	       } 
	       sourceFis = new FileInputStream(sourceFileArg);
	       destinationFos = new FileOutputStream(destinationFileArg);
	        
	       int read = 0;
	       byte[] arr = new byte[1024];
	       while((read = sourceFis.read(arr)) != -1) {
	              // Only the bytes actually read are written, since the last chunk is usually
	              // shorter than 1024.
	              destinationFos.write(arr, 0, read);        
           }  
	    }
	    finally {	        
	        try {
				if (sourceFis != null)  { sourceFis.close();  }
				if (destinationFos != null) { destinationFos.close(); }
	        } catch (IOException e) { }
	    } 
	}
	
	/**
	 * Encrypts the password available in any database specific parameter file
	 * @param fileArg path of the parameter file
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private static void encryptDatabaseParamsPassword(String fileArg) throws FileNotFoundException, IOException{
	    File paramFile = null;
		try{
		    String line = null;
			StringBuffer linesbuffer = new StringBuffer();
			paramFile = new File(fileArg);
			BufferedReader paramreader = new BufferedReader(new FileReader(paramFile));
            Properties DB_CryptProps = new Properties();
            // DB_Crypt.properties must exist before this runs. If it is missing, the exception is
            // caught below and the parameter file is left unchanged.
            DB_CryptProps.load(new FileReader(System.getProperty("webnms.rootdir")+File.separator+".."+File.separator+"conf"+File.separator+"DB_Crypt.properties"));        
			while((line =paramreader.readLine()) != null){
			if(line.indexOf("jdbc:jtds:sqlserver://")!=-1){
			    StringBuffer buffer = new StringBuffer();
			    buffer.append(line.substring(0,line.indexOf("AppModules")-1));
			    // Each option is added only when its name appears nowhere in the line, so
			    // rerunning on a rewritten file adds nothing twice.
			    if(line.indexOf("appName")==-1){
			    	if(System.getProperty("product.name")!=null && System.getProperty("product.name").equals("Applications Manager"))
			        buffer.append(";appName=ApplicationsManager");//No I18N
			    	else if(System.getProperty("product.name")!=null && System.getProperty("product.name").equals("SQLDBManager Plus"))
				    buffer.append(";appName=SQLDBManager");//No I18N
			    }
			    if(line.indexOf("sendStringParametersAsUnicode")==-1){
			    	buffer.append(";sendStringParametersAsUnicode=false");//No I18N
			    }
			    if(line.indexOf("useNTLMv2")==-1){
			    	buffer.append(";useNTLMv2=true");//No I18N
			    }
			    if(line.indexOf("loginTimeout")==-1){
			    	buffer.append(";loginTimeout=60");//No I18N
			    }
			    if(line.indexOf("socketTimeout")==-1){
			    	buffer.append(";socketTimeout=300");//No I18N
			    }
			    if(line.indexOf("batchSize")==-1){
			    	buffer.append(";batchSize=100");//No I18N
			    }
			    buffer.append(line.substring(line.indexOf("AppModules")-1,line.length()));
			    line = buffer.toString();
			}else if(line.indexOf("jdbc:sqlserver:")!=-1){
			    StringBuffer buffer = new StringBuffer();
			    buffer.append(line.substring(0,line.indexOf("AppModules")-1));
			    if(line.indexOf("applicationName")==-1 ){
			    	if(System.getProperty("product.name")!=null && System.getProperty("product.name").equals("Applications Manager"))	
			            buffer.append(";applicationName=ApplicationsManager");//No I18N
				}
			    if(line.indexOf("sendStringParametersAsUnicode")==-1){
			    	buffer.append(";sendStringParametersAsUnicode=false");//No I18N
			    }
			    if(line.indexOf("useNTLMv2")==-1 && line.indexOf("authenticationScheme=JavaKerberos")==-1){
			    	buffer.append(";useNTLMv2=true");//No I18N
			    }
			    // With domain= and no Kerberos, integratedSecurity=true is added here. That makes
			    // the check below add nothing for this case.
			    if(line.indexOf("domain=")!=-1 && line.indexOf("authenticationScheme=JavaKerberos")==-1){
			    	buffer.append(";integratedSecurity=true");//No I18N
				buffer.append(";authenticationScheme=NTLM");//No I18N
			    }
			    if(line.indexOf("integratedSecurity")==-1){
			    	if(line.indexOf("authenticationScheme=JavaKerberos")!=-1){
					buffer.append(";integratedSecurity=true");//No I18N
				}
				else if(line.indexOf("domain=")==-1){
					buffer.append(";integratedSecurity=false");//No i18N
				}
			    }
			    if(line.indexOf("loginTimeout")==-1){
			    	buffer.append(";loginTimeout=60");//No I18N
			    }
			    if(line.indexOf("socketTimeout")==-1){
					// This driver takes socketTimeout in milliseconds, so 600000 is 600 s. jTDS
					// takes seconds, hence 300 above.
					buffer.append(";socketTimeout=600000");//No I18N
				}
				if(line.indexOf("queryTimeout")==-1){
					buffer.append(";queryTimeout=300");//No I18N
				}
				buffer.append(line.substring(line.indexOf("AppModules")-1,line.length()));
				line = buffer.toString();
			    }
				// "encryptedpassword" lines do not start with "password", so an already encrypted
				// value is never encrypted again. The second whitespace token is taken as the
				// plaintext.
				if(line.trim().startsWith("password")){
				    StringTokenizer stok = new StringTokenizer(line);
					stok.nextToken();
					StringBuffer buffer = new StringBuffer();
					String enc_password="";
					try{
					// AMCryptKey is stored base16-encoded and decoded before use. If encryption
					// fails, the value written stays empty.
					enc_password = AMEncryption.encrypt_AES_CBC_withKey(AMEncryption.BASE16_DECODE(DB_CryptProps.getProperty("AMCryptKey").trim()),stok.nextToken().trim());
					}
					catch(Exception e){
					e.printStackTrace();
					}
					buffer.append("encryptedpassword ");//No I18N
					buffer.append(enc_password);
					buffer.append(line.substring(line.indexOf("AppModules")-1,line.length()));					
					line = buffer.toString();
				}
				if(line.trim().startsWith("su_password=")){	
				    StringTokenizer stok = new StringTokenizer(line,"=");
					stok.nextToken();
					String password = stok.nextToken().trim();
					StringBuffer buffer = new StringBuffer();
					buffer.append("su_encryptedpassword=");//No  i18N
					// su_password is encoded with Coding rather than the AES key used for the
					// other two passwords.
					buffer.append(Coding.convertToNewBase(password));
					line = buffer.toString();
				}

				if(line.trim().startsWith("ro_password=")){
					StringTokenizer stok = new StringTokenizer(line,"=");
					stok.nextToken();
					String ro_encryptedpassword="";
					try{
					ro_encryptedpassword = AMEncryption.encrypt_AES_CBC_withKey(AMEncryption.BASE16_DECODE(DB_CryptProps.getProperty("AMCryptKey").trim()),stok.nextToken().trim());
					}
					catch(Exception e){
					e.printStackTrace();
					}
					StringBuffer buffer = new StringBuffer();
					buffer.append("ro_encryptedpassword=");
					buffer.append(ro_encryptedpassword);
					line = buffer.toString();
				}
				linesbuffer.append(line+"\n");
			}
				
			// The whole file is buffered before it is reopened for writing, because opening it for
			// output truncates it.
			paramreader.close();
			// getBytes() uses the platform default charset.
			byte[] b2 = (linesbuffer.toString()).getBytes();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(paramFile);
				fos.write(b2);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(fos != null) { fos.close(); }
			}
		
		}catch(Exception exp){
		    exp.printStackTrace();
		}
	}
	
	/**
	 * Creates the DB_Crypt.properties file with AMCryptKey 
	 */
	private static void createDBCryptProps() {
	    FileWriter fw = null;
	    File DB_CryptFile = new File(System.getProperty("webnms.rootdir") + File.separator +".." + File.separator + "conf" + File.separator + "DB_Crypt.properties");//No I18N
	    File DB_Crypt_BackupFile = new File(System.getProperty("webnms.rootdir")+File.separator + "backup" + File.separator + "configfiles" + File.separator + "DB_Crypt.properties");//No I18N
	    Properties backup_props = null;
	    //check Crypt key in backuped DB_Crypt.properties
	    if (DB_Crypt_BackupFile.exists()) {
	    	try {
	    		backup_props = new Properties();
				backup_props.load(new FileInputStream(DB_Crypt_BackupFile));
			 }catch(Exception ex){ ex.printStackTrace(); }
		}
	    // Nothing happens when DB_Crypt.properties already exists, so an existing key is never
	    // replaced.
	    if(!DB_CryptFile.exists()) { 
	      // The backup is used only if it holds an AMCryptKey entry. Otherwise a new key is
	      // generated.
	      if(DB_Crypt_BackupFile.exists() && (backup_props.getProperty("AMCryptKey")!= null))//No I18N
	        //Restoring  DB_Crypt.properties from backup with old Crypt key
	        try {
	      	  DB_CryptFile.createNewFile();
			  copyFile(DB_Crypt_BackupFile.getCanonicalPath(),DB_CryptFile.getCanonicalPath());
			  //After restoring Crypt key from backup the new Crypt key is not generated.
			  StartUtil.printStr("DB_Crypt.properties file restored successfully from backup ");//No I18N
			} catch (IOException e) {
			  e.printStackTrace();
			}
	        else {
	        	try {
				//No backup found, generate the new Crypt key
				String AMcryptKey_encoded = (AMEncryption.BASE16_ENCODE(AMSecurityUtil.getAlphaNumericValue(32).getBytes(StandardCharsets.UTF_8)));
				boolean isBundledPgsql = true;
				Properties props = null;
		        try{
		            props = new Properties();
                    props.load(new FileInputStream(System.getProperty("webnms.rootdir")+File.separator+".."+File.separator+"conf"+ File.separator +"AMServer.properties"));//No I18N
                    // isBundledPgsql stays true when AMServer.properties is missing or has no
                    // am.dbport.check entry.
                    if(props.getProperty(
			 			 "am.dbport.check") != null){
			 		    isBundledPgsql = Boolean.parseBoolean(props
			 				.getProperty("am.dbport.check").trim());
			 		}
		        }catch(Exception ex){
		        	ex.printStackTrace();
				}
		        // The DB password is re-encoded with the raw key bytes before the key file is
		        // written. If that call throws, the catch below skips writing DB_Crypt.properties,
		        // so the next start tries again with a new key.
		        decodeandUpdateDBPassword(isBundledPgsql, AMEncryption.BASE16_DECODE(AMcryptKey_encoded));
				DB_CryptFile.createNewFile();
				StringBuilder sb = new StringBuilder();
				sb.append("#encoded Crypt key , which is used for DB Password Encryption \n");//No I18N
				sb.append("AMCryptKey="+AMcryptKey_encoded+"\n");//No I18N
				fw = new FileWriter(DB_CryptFile);
				fw.write(sb.toString());
				fw.flush();
				// Set only after the key file is written. The backup copy below is refreshed only
				// while this flag is true, so a restored key never overwrites the backup.
				Constants.setNewCryptKeyGenerated(true);
				StartUtil.printStr("AMCryptKey entry is added successfully in DB_Crypt.properties and is backed up ");//No I18N
	        	}catch(Exception e){
	        		StartUtil.printStr("Startserver  : Error in creation of DB_Crypt.properties: due to: "+e.getMessage());//No I18N
	        		e.printStackTrace();
	        	}finally{
	        	  try{
	        		if(fw != null) { fw.close();} 
	        	  }catch(Exception ex){ 
	        		StartUtil.printStr("Startserver  : Error while closing resources in creation of DB_Crypt.properties: due to: "+ex.getMessage());//No I18N
	        		ex.printStackTrace(); 
	        	 }
	        }
		//If the new Crypt key is created then update its entry in the backuped DB_Crypt.properties	
		        if(Constants.isNewCryptKeyGenerated()){
		        		try{
		        		// Creates the backup directory on first use so the copy below can open its
		        		// target.
		        		if(!DB_Crypt_BackupFile.getParentFile().exists()) {
		        			DB_Crypt_BackupFile.getParentFile().mkdirs();
		        		}
		        		DB_Crypt_BackupFile.createNewFile();
				        copyFile(DB_CryptFile.getCanonicalPath(),DB_Crypt_BackupFile.getCanonicalPath());
		        		}catch (IOException e) {
					       e.printStackTrace();
					    }//end of inner try catch
			    }//end of copying to backup
	    }//end of else
}//end of outer if
	}//end of method
}
