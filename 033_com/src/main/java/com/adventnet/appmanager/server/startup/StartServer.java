/*
 * Starts the server process. main sets the working directory and system properties, checks OS
 * architecture, permissions and disk space, and prepares the configuration files. It then starts
 * or connects to the database, seeds keys and one-time migrations in it, and calls
 * AMServerStartup, InitWebSvr and Nmsstarter in turn. The installed.lock file separates a first
 * start, which reads install.txt and then deletes it, from later starts. Several steps rewrite
 * database_params.conf, adding missing JDBC options and encrypting plain passwords with the key in
 * DB_Crypt.properties, so createDBCryptProps runs before them. Some helpers close the connection
 * map they are given, so main fetches a new one for most database steps.
 */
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
import com.calvodex.appmanager.plugin.PluginUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.server.framework.AMServerStartupFileChecks;
import com.adventnet.appmanager.server.framework.AMStartupDBChecks;
import com.adventnet.appmanager.server.framework.APMStatus;
import com.adventnet.appmanager.util.AppManagerStartUpUtil;
import com.adventnet.appmanager.util.DemoUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.IPHandler;
import com.adventnet.appmanager.util.IdMigrationUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.ProcessBuilderUtil;
import com.adventnet.nms.util.DBParamsParser;
import com.calvodex.appmanager.server.startup.dbprepopulation.RefreshPrepopulatedDB;
import com.me.apm.fault.threshold.util.StartupThresholdProfileAssociationHandler;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jdbc.CreateSchema;
import jdbc.CreateWebNmsDB;
import org.apache.catalina.util.ServerInfo;
import org.apache.commons.io.FileUtils;
import org.tanukisoftware.wrapper.WrapperManager;
import com.adventnet.appmanager.server.framework.certificate.APMKeystore;
import com.adventnet.appmanager.server.framework.certificate.CertificateConversionUtil;
import com.adventnet.appmanager.util.FIPSUtil;
import com.adventnet.mfw.message.MessageListener;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.admin.ShutDownException;
import java.security.Security;
import java.util.Map;
import HTTPClient.HTTPConnection;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.RuntimeProcessStreamReader;
import com.calvodex.apm.anomaly.ZLabsAnomalyConstants;
import java.util.Arrays;
import com.adventnet.appmanager.util.FileEncryptUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import java.net.Socket;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Hashtable;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import java.util.Base64;
import HTTPClient.CookieModule;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import com.adventnet.nms.util.SSLUtil;
import com.adventnet.tools.prevalent.CMDClass;
import com.adventnet.tools.prevalent.Validation;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.calvodex.apminsight.apm.util.APMInsightAPMConstants;
import com.calvodex.httpservice.common.CustomSSLProtocolSocketFactory;
import javax.net.ssl.SSLContext;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import javax.net.ssl.HttpsURLConnection;
import org.apache.commons.httpclient.protocol.Protocol;
import com.calvodex.appmanager.plugin.RequestUtil;
import com.calvodex.appmanager.server.discovery.AAMRestRequestHandler;
import java.net.HttpURLConnection;
import java.sql.SQLException;

public class StartServer
{
	/**
	 * Stays true until checkwindows reads os.name. It decides the lock-file handling, the database
	 * start path, the tray-icon setup and whether native ping arguments are passed to Nmsstarter.
	 */
	private static boolean iswindows = true;
	/**
	 * Only checkIfService sets this to true, when am.server.service is "true", and nothing clears
	 * it. Once it is true, main passes k = 0 to AMServerStartup whatever the command-line
	 * arguments are.
	 */
	private static boolean isService = false;
	/**
	 * Assigned in main after AMServerStartup.main returns. The setWebclientInfo calls that follow
	 * report progress steps such as 18, 20 and 30.
	 */
	private static APMStartupStatusNotifier statusNotifier = null;
	/**
	 * Set from the InstallService key of install.txt on a first start; only the exact value "true"
	 * turns it on.
	 */
	private static boolean callservice = false;
	/**
	 * Starts as "localhost". main replaces it with the local host name, and checkIfDistribution
	 * replaces it with the NAT address when one is given. It is sent as the "host" field when a
	 * managed server registers, and it is passed to getOutput.
	 */
	private static String host = "localhost";
	/**
	 * Read from the NATAddress key of install.txt. A null or empty value leaves host unchanged.
	 */
	private static String natAddress = null;
	/**
	 * getProductCategory overwrites this with the licence category. main later compares it with
	 * "EnterpriseEdition" for distributed servers that hold a registered licence.
	 */
	public static String categorytype = "Enterprise";
	/**
	 * Kept as a string. install.txt's am.registrationForTechnicalSupport overrides it, and
	 * Constants.needTechnicalSupport receives it, or "true" when running as the plugin.
	 */
	private static String technicalsupport = "false";
	/**
	 * The sync key decoded from the admin server's registration reply in checkIfDistribution.
	 * main's finally block stores it on managed servers, and updateSSLPortAndGlobalRange sends it
	 * back encoded.
	 */
	private static String sychKeyFromAdmin = null;
	/**
	 * checkIfDistribution fills the four proxy fields from install.txt during a managed server's
	 * first start. main calls updateProxyDetails only when both host and port are non-null.
	 */
	private static String proxyServerHost  = null;
	private static String proxyServerPort = null;
	private static String proxyUserName = null;
    private static String proxyPassword = null;
	/**
	 * Created in updateKeyStoreProperties. It is the FIPS or the regular Bouncy Castle provider
	 * class, depending on whether FIPS is enabled.
	 */
	private static Provider bcProvider;


	/**
	 * Migrates the contents of AvailabilityTests.conf to the database (keeping a backup copy and deleting
	 * the original file) if not yet migrated; otherwise loads the availability test settings from the database.
	 * @param sqldetails the database details
	 */
	public static void getNativePingStatus(HashMap sqldetails) {
		// The caller owns the connection in sqldetails. It is used here but not closed, so the
		// steps that follow in main, ending with updateEncodeKey, can use the same map.
		Connection con = null;
		Statement pool = null;
		ResultSet rs = null;
		try{
		    con = (Connection) sqldetails.get("connection");
			try {
			    boolean isMigrated = false;
			    pool = con.createStatement();
				// Only the presence of the row counts as migrated; its VALUE is not checked.
				rs = pool.executeQuery("select VALUE from AM_GLOBALCONFIG where NAME='am.availability.test.migrated'");
				if(rs.next()) {
				    isMigrated = true;
				    StartUtil.printStr("AvailabilityTests.conf file keys already migrated to DB");//No I18N
				}
				rs.close();
				// The file is migrated only when no marker row exists and this is not a first
				// start. A first start, or an installation already migrated, takes the else branch
				// and loads the TYPE 6, 7 and 8 rows of AM_SERVERCONFIG instead.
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
							// The "$Id$" key is skipped. Every other key updates the
							// AM_SERVERCONFIG row with the same NAME, and a key with no such row
							// changes nothing.
							try { if(!"$Id$".equalsIgnoreCase(availKeys)) {
							PreparedStatement updateStmt = con.prepareStatement("update AM_SERVERCONFIG set VALUE =? where NAME=?");
							try {
								updateStmt.setString(1, props.getProperty(availKeys));
								updateStmt.setString(2, availKeys);
								updateStmt.executeUpdate();
							} finally {
								updateStmt.close();
							}
								// Flags can only be switched on here. A value other than "true",
								// in any letter case, leaves the PingTestConstants default as it
								// is, so am.enablenativeping=false does nothing.
								if("am.porttestenabled".equalsIgnoreCase(availKeys) && "true".equalsIgnoreCase(props.getProperty(availKeys))){
									PingTestConstants.PORT_TESTS_ENABLED = true;
								}else if("am.enablenativeping".equalsIgnoreCase(availKeys) && "true".equalsIgnoreCase(props.getProperty(availKeys))){
									PingTestConstants.NATIVEPING_TESTS_ENABLED = true;
								}else if("am.portstotest".equalsIgnoreCase(availKeys)){
									PingTestConstants.PORTS_TO_TEST = props.getProperty(availKeys);                                    
								}else if("am.server.availability.RCA.pingresponse".equalsIgnoreCase(availKeys) && "true".equalsIgnoreCase(props.getProperty(availKeys))){
									PingTestConstants.ping_Response_RCA_Server_Enabled = true;              
								}else if("am.porttest.timeout.seconds".equalsIgnoreCase(availKeys)){
		                            // A non-numeric value throws NumberFormatException. It is
		                            // logged for this key, and the remaining keys are still
		                            // applied.
		                            PingTestConstants.PORTTEST_TIMEOUT_SECONDS = Integer.parseInt(props.getProperty(availKeys));
		                        }else if("am.ping.retries".equalsIgnoreCase(availKeys)){
		                        	PingTestConstants.PING_RETRIES = Integer.parseInt(props.getProperty(availKeys));
		                        }else if("am.tomcattimeout".equalsIgnoreCase(availKeys)){
		                        	PingTestConstants.TOMCAT_TIMEOUT = Integer.parseInt(props.getProperty(availKeys));
		                        }
							} } catch (NumberFormatException nfe) { nfe.printStackTrace(); }
							StartUtil.printStr("Reading from file :" +availKeys+"\t : "+props.getProperty(availKeys));//No I18N
						}
					} catch (Exception e) {e.printStackTrace();} finally {try {
						if(fis != null) { fis.close();}} catch (Exception e) { if(fis != null) { fis.close();}}}
					// The marker row sends every later start to the database branch. It is written
					// on the same statement the first query used.
					pool.executeUpdate("insert into AM_GLOBALCONFIG values('am.availability.test.migrated','true')");//No I18N
					// The original file is deleted only after the marker insert. The
					// AvailabilityTests_backup.conf copy remains.
					StartUtil.printStr("Is the file "+filetoDelete+" Deleted :"+filetoDelete.delete());//No I18N
				}catch(Exception exp){
				    StartUtil.printStr("AvailabilityTest.conf file wont be available from this version");
				}
		    }else{
		        // The flag rules of the file branch are applied here to database rows. Rows whose
		        // NAME matches none of the keys are only printed.
		        rs = pool.executeQuery("select NAME,VALUE from AM_SERVERCONFIG where TYPE in (6,7,8)");
		        while(rs.next()){
		            // The same flag rules as the file branch apply. A bad number is logged for
		            // its row, and the remaining rows are still applied.
		            try { if("am.porttestenabled".equalsIgnoreCase(rs.getString("NAME")) && "true".equalsIgnoreCase(rs.getString("VALUE"))){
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
                    } } catch (NumberFormatException nfe) { nfe.printStackTrace(); }
		            StartUtil.printStr(rs.getString("NAME")+" :  "+rs.getString("VALUE"));//No I18N
		        }
		        rs.close();
		    }
			}catch(Exception exp){exp.printStackTrace();}
			// The statement is closed here and again in the finally block; under JDBC, closing an
			// already closed statement has no effect.
			try {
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
		// Names such as "Windows 10" or "Windows Server 2019" set iswindows to true. Names such as
		// "Linux" or "Mac OS X" set it to false.
		String osName = System.getProperty("os.name"); //No I18N
		iswindows = (osName.startsWith("Windows") || osName.startsWith("windows"));//No i18N
	}
	
	/**
	 * Reads the licence details and copies the category and user type into Constants and into
	 * categorytype. main calls this right after AMServerStartup.main returns.
	 */
	private static void getProductCategory() {
		FreeEditionDetails f = FreeEditionDetails.getFreeEditionDetails();
		// When no category is known yet, initFreeEdition runs, and the getters below are then read
		// from the same FreeEditionDetails instance f.
		if(f.getCategory() == null) {
			AMServerStartup.initFreeEdition();
		}
		Constants.setCategorytype(f.getCategory());
		Constants.setUserType(f.getUserType());
		categorytype = f.getCategory();
	}
	
	/**
	 * Copies one file byte for byte in 1024-byte chunks, creating or truncating the destination.
	 * Paths are compared in canonical form, or in absolute form if that fails, and a source equal
	 * to the destination returns at once, because opening the output would truncate the file being
	 * read. For example, "../conf/a.conf" and its resolved full path count as the same file. The
	 * source is opened before the destination, so a missing source throws FileNotFoundException
	 * and leaves the destination untouched. Errors while closing are ignored.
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
     	       sourceFileArg = new File(sourceFileArg).getAbsolutePath();     
 	    	   destinationFileArg = destinationFile.getAbsolutePath();  
           }
	       if (sourceFileArg.equals(destinationFileArg)) {
	            return;
	       } 
	       sourceFis = new FileInputStream(sourceFileArg);
	       destinationFos = new FileOutputStream(destinationFileArg);
	        
	       int read = 0;
	       byte[] arr = new byte[1024];
	       while((read = sourceFis.read(arr)) != -1) {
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
	    // Rewrites a database_params.conf file in place. SQL Server URL lines get each missing
	    // driver option appended, plain password lines are replaced by encrypted forms, and all
	    // other lines are copied as they are. The file is read into memory and written back at the
	    // end. Any exception before the write is printed and leaves the file unchanged.
	    File paramFile = null;
		try{
		    String line = null;
			StringBuffer linesbuffer = new StringBuffer();
			paramFile = new File(fileArg);
			BufferedReader paramreader = new BufferedReader(new FileReader(paramFile));
            Properties DB_CryptProps = new Properties();
            // The AES key comes from DB_Crypt.properties, which createDBCryptProps creates earlier
            // in main. If that file is missing, the load throws and the parameter file is left
            // unchanged.
            DB_CryptProps.load(new FileReader(System.getProperty("webnms.rootdir")+File.separator+".."+File.separator+"conf"+File.separator+"DB_Crypt.properties"));        
			while((line =paramreader.readLine()) != null){
			if(line.indexOf("jdbc:jtds:sqlserver://")!=-1){
			    StringBuffer buffer = new StringBuffer();
			    buffer.append(line.substring(0,line.indexOf("AppModules")-1));
			    // appName is added only when product.name equals one of the two product names
			    // tested below. Any other value adds no application name.
			    if(line.indexOf("appName")==-1){
			    	if(System.getProperty("product.name")!=null && System.getProperty("product.name").equals("Applications Manager"))
			        buffer.append(";appName=ApplicationsManager");//No I18N
			    	else if(System.getProperty("product.name")!=null && System.getProperty("product.name").equals("SQLDBManager Plus"))
				    buffer.append(";appName=SQLDBManager");//No I18N
			    }
			    // Each jTDS default is appended only when the option name appears nowhere in the
			    // line: sendStringParametersAsUnicode=false, useNTLMv2=true, loginTimeout=60,
			    // socketTimeout=300 and batchSize=100.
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
			    // useNTLMv2 is skipped for Kerberos URLs. A URL that has domain= and no Kerberos
			    // also gets integratedSecurity=true and authenticationScheme=NTLM.
			    if(line.indexOf("useNTLMv2")==-1 && line.indexOf("authenticationScheme=JavaKerberos")==-1){
			    	buffer.append(";useNTLMv2=true");//No I18N
			    }
			    if(line.indexOf("domain=")!=-1 && line.indexOf("authenticationScheme=JavaKerberos")==-1){
			    	buffer.append(";integratedSecurity=true");//No I18N
				buffer.append(";authenticationScheme=NTLM");//No I18N
			    }
			    // This only applies when integratedSecurity is absent from the original line.
			    // Kerberos URLs then get true, and URLs without a domain get false. A domain URL
			    // already received true just above.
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
					buffer.append(";socketTimeout=600000");//No I18N
				}
				if(line.indexOf("queryTimeout")==-1){
					buffer.append(";queryTimeout=300");//No I18N
				}
				buffer.append(line.substring(line.indexOf("AppModules")-1,line.length()));
				line = buffer.toString();
			    }
				// A line such as "password secret AppModules" becomes "encryptedpassword", then
				// the cipher text, then " AppModules". The first token is dropped, and the second
				// is encrypted with the hex-decoded AMCryptKey. Lines already starting with
				// "encryptedpassword" do not match and pass through unchanged. If encryption
				// throws, the value written is empty.
				if(line.trim().startsWith("password")){
				    StringTokenizer stok = new StringTokenizer(line);
					stok.nextToken();
					StringBuffer buffer = new StringBuffer();
					String enc_password="";
					try{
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
				// "su_password=value" becomes "su_encryptedpassword=" followed by
				// Coding.convertToNewBase of the value. Splitting on "=" keeps only the text up to
				// the next "=", so anything after that is dropped.
				if(line.trim().startsWith("su_password=")){	
				    StringTokenizer stok = new StringTokenizer(line,"=");
					stok.nextToken();
					String password = stok.nextToken().trim();
					StringBuffer buffer = new StringBuffer();
					buffer.append("su_encryptedpassword=");//No  i18N
					buffer.append(Coding.convertToNewBase(password));
					line = buffer.toString();
				}

				// The read-only password is AES-encrypted with the same key as the main password
				// and written as ro_encryptedpassword=. An encryption failure writes an empty
				// value.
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
				
			paramreader.close();
			// getBytes uses the platform default charset, the same one FileReader used to read the
			// lines.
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
	    // Makes sure DB_Crypt.properties exists in the conf directory beside the working
	    // directory, and leaves an existing file alone. Otherwise the file is restored from
	    // backup/configfiles when that copy holds an AMCryptKey. Only when there is no such copy
	    // is a new key generated; existing database passwords are then re-encrypted with it, and
	    // both the key file and its backup are written.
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
	    if(!DB_CryptFile.exists()) { 
	      // The else further down belongs to this if, whose body is the single try statement. A
	      // restore keeps the old key, so passwords already encrypted with it stay readable and no
	      // new key is created.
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
				// The bundled-PostgreSQL assumption holds unless AMServer.properties sets
				// am.dbport.check. A read failure keeps it true.
				boolean isBundledPgsql = true;
				Properties props = null;
		        try{
		            props = new Properties();
                    props.load(new FileInputStream(System.getProperty("webnms.rootdir")+File.separator+".."+File.separator+"conf"+ File.separator +"AMServer.properties"));//No I18N
                    if(props.getProperty(
			 			 "am.dbport.check") != null){
			 		    isBundledPgsql = Boolean.parseBoolean(props
			 				.getProperty("am.dbport.check").trim());
			 		}
		        }catch(Exception ex){
		        	ex.printStackTrace();
				}
		        // Passwords in database_params.conf are re-encrypted with the new key before the
		        // key file is written, so both change on the same start.
		        decodeandUpdateDBPassword(isBundledPgsql, AMEncryption.BASE16_DECODE(AMcryptKey_encoded));
				DB_CryptFile.createNewFile();
				StringBuilder sb = new StringBuilder();
				sb.append("#encoded Crypt key , which is used for DB Password Encryption \n");//No I18N
				sb.append("AMCryptKey="+AMcryptKey_encoded+"\n");//No I18N
				fw = new FileWriter(DB_CryptFile);
				fw.write(sb.toString());
				fw.flush();
				// The check below reads this flag back to decide whether to copy the new key to
				// the backup directory.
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

	/**
	 * Re-encrypts the main database password in conf/database_params.conf with a newly generated
	 * key. A PostgreSQL URL with the bundled database returns at once and changes nothing.
	 * Otherwise the file is rebuilt in memory, written back, copied to backup/configfiles and, for
	 * SQL Server, copied to the per-driver files.
	 */
	private static void decodeandUpdateDBPassword(boolean isBundledPgsql, byte[] amcrypt) {
		String line = null;
		File DB_ParamsFile = new File(System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator
				+ "database_params.conf");
		File DB_Params_BackupFile = null;
		DB_Params_BackupFile = new File(System.getProperty("webnms.rootdir") + File.separator + "backup" + File.separator + "configfiles" + File.separator
		        + "database_params.conf");
		StringBuffer linesbuffer = new StringBuffer();
		BufferedReader paramsReader = null;
		String dbType = "";
		boolean isMSJdbcUrl = false;
		boolean isPPMUpgrade = false;
		try {
			paramsReader = new BufferedReader(new FileReader(DB_ParamsFile));
			while ((line = paramsReader.readLine()) != null) {
			    if(line.startsWith("url"))  {
			    	if (line.contains("jdbc:postgresql:")) {
			    		dbType = "PGSQL";
			    		if(isBundledPgsql) {
			    			return;
			    		}
			    	}
			    	else { 
			    		dbType = "MSSQL";
			    		if(line.indexOf("jdbc:sqlserver://") != -1) {
		        			isMSJdbcUrl = true;
		        		}
			    	}
				}
				// The plugin keeps its password line unchanged. Otherwise, a line holding both
				// "password" and "AppModules" is rebuilt. A value in the encryptedpassword form is
				// first decoded with Coding.convertFromBase, and a plain value is used as it is.
				if(!PluginUtil.isPlugin() && line.indexOf("password") != -1 && line.indexOf("AppModules") != -1) {
					// Records whether the password was in the older encoded form. For SQL Server
					// with am.dbport.check true, the file is written back only in that case.
					isPPMUpgrade = line.indexOf("encryptedpassword") != -1;
					StringTokenizer stok = new StringTokenizer(line);
			        stok.nextToken();//For encryptedpassword or password
			        String password = (line.indexOf("encryptedpassword") != -1)?Coding.convertFromBase(stok.nextToken()):stok.nextToken();//Decoding the encrypted password
			        linesbuffer.append("encryptedpassword ");
			        linesbuffer.append(AMEncryption.encrypt_AES_CBC_withKey(amcrypt, password)+" ");
			        // The remaining tokens are joined back with single spaces, so extra spacing
			        // between tokens is lost and a trailing space follows the last token.
			        while (stok.hasMoreTokens()) {
			            linesbuffer.append(stok.nextToken()+" ");
			        }
			        linesbuffer.append("\n");
				}
				else {
				    linesbuffer.append(line).append("\n");
				}
			}
		}
	    catch (Exception e) {
			e.printStackTrace();
			// A read error returns before anything is written, so the file keeps its old contents.
			return;
		}
	    finally {
			try {
				if (paramsReader != null) {
					paramsReader.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	    
		byte b2[] = linesbuffer.toString().getBytes();
		FileOutputStream fos = null;
		// A bundled PostgreSQL setup has already returned above. With am.dbport.check false the
		// file is always written. With it true, an SQL Server file is written only when its
		// password was in the older encoded form.
		if((dbType.equals("MSSQL") && isPPMUpgrade ) || !isBundledPgsql ) {
    		try {
    			fos = new FileOutputStream(DB_ParamsFile);
    			fos.write(b2);
    		}
    	    catch (Exception e) {
    			e.printStackTrace();
    		}
    	    finally {
    			try {
    				if (fos != null) {
    					fos.close();
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    		try {
    			// The rewritten file is copied to backup/configfiles, next to the backed-up
    			// DB_Crypt.properties.
    			copyFile(DB_ParamsFile.getCanonicalPath(), DB_Params_BackupFile.getCanonicalPath());
    		} catch (IOException e) {
                e.printStackTrace();
            }
    		if(dbType.equals("MSSQL")) {
    			// Copies the rewritten file into the MSSQL folder and the matching driver folder,
    			// and regenerates the other driver's file.
    			updateAllMSSQL_DataBaseParamsFile(isMSJdbcUrl);
    		}
		}
	}
	/**
	 * Copies conf/database_params.conf to the SQL Server files. The MSSQL folder file and the
	 * folder of the driver the URL uses get straight copies. When am.db.sqlJdbcDriver is unset,
	 * the other driver's file is regenerated from the parsed settings through updateDBParamsFile.
	 */
	private static void updateAllMSSQL_DataBaseParamsFile(boolean isMSJdbcUrl) {
		try {
			String apmworking = System.getProperty("webnms.rootdir");
			File serverprop = new File(apmworking+File.separator+".."+File.separator+"conf"+File.separator + "AMServer.properties");
			Properties loadconfiguration = new Properties();
			loadconfiguration.load(new FileInputStream(serverprop));
			String paramsFile = apmworking+File.separator+"conf"+File.separator+"database_params.conf";
			String sqlFile = apmworking+File.separator+"conf"+File.separator+"MSSQL"+File.separator+"database_params.conf";
			String jtdsFile = apmworking+File.separator+"conf"+File.separator+"MSSQL"+File.separator+"JTDS"+File.separator+"database_params.conf";
			String msJdbcFile = apmworking+File.separator+"conf"+File.separator+"MSSQL"+File.separator+"MicrosoftJDBC"+File.separator+"database_params.conf";
			// Runs when the driver is not fixed in AMServer.properties, or when not running as the
			// plugin. A plugin with am.db.sqlJdbcDriver set is left alone.
			if(loadconfiguration.getProperty("am.db.sqlJdbcDriver") == null || !PluginUtil.isPlugin()) {
				Constants.useMSJdbcDriver = isMSJdbcUrl;
				File parentFile = isMSJdbcUrl ? new File(msJdbcFile):new File(jtdsFile); 
				File parentFile2 = isMSJdbcUrl ? new File(jtdsFile):new File(msJdbcFile);
				// Empty files are created so updateDBParamsFile has a file to read. An empty file
				// stays empty after the update, as it has no lines to rewrite.
				if(!parentFile.exists()) {
					parentFile.createNewFile();
				}
				if(!parentFile2.exists()) {
					parentFile2.createNewFile();
				}
				copyFile(paramsFile,sqlFile);
				copyFile(paramsFile,parentFile.getAbsolutePath());
				if(loadconfiguration.getProperty("am.db.sqlJdbcDriver") == null) {
					updateDBParamsFile(parseSqlDBParams(paramsFile), parentFile2);
				}
			}
			StartUtil.printStr("STARTSERVER :: updated all the mssql database_params.conf files ");
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Copies every key of conf/StartupSystemProperties.properties under nmshome into the system
	 * properties; a missing file does nothing. main calls this first, so later code sees these
	 * values. main sets webnms.rootdir right afterwards, which overrides any value this file gives
	 * for that key.
	 */
	private static void setSystemPropertiesAtStartup(String nmshome) {
        Properties properties = new Properties();
        FileInputStream fileInputStream = null;
        String properties_filepath = nmshome + File.separator + "conf" + File.separator
                + "StartupSystemProperties.properties";

        try {
            File props_filePath = new File(properties_filepath);
            if (props_filePath.exists()) {
                fileInputStream = new FileInputStream(props_filePath);
                properties.load(fileInputStream);

                for (String key : properties.stringPropertyNames()) {
                    String value = properties.getProperty(key);
                    System.setProperty(key, value);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Entry point of the whole startup. The first try block only prepares the working directory,
     * tmp cleanup, the OS architecture check, the lock file and the startup details file. The
     * second block does the rest in a fixed order: logging, first-start or later-start
     * configuration, AMServerStartup, database start and seeding, the web server, then the
     * modules. Most failures are printed and skipped. The System.exit codes include 126 for an
     * architecture mismatch, 11 for database or directory-permission problems and -1 for licence
     * or plugin problems.
     */
    public static void main(String[] args) {

        try {

            // Getting nmshome directory
            String temp = new File(".").getAbsolutePath();
            // The absolute path of "." ends in a separator and ".", so dropping the last two
            // characters leaves the working directory; "/opt/app/working/." gives
            // "/opt/app/working".
            String nmshome = temp.substring(0, temp.length() - 2);

            setSystemPropertiesAtStartup(nmshome);

            System.setProperty("webnms.rootdir", nmshome); // NO I18N

            // clean tmp directory if its size exceeds the configured limit (default 5000000 bytes)
            try{
                // The cleanup runs on its own thread so that measuring a large directory does not
                // delay startup. The directory defaults to ./tmp when java.io.tmpdir is unset.
                String tmpPath = System.getProperty("java.io.tmpdir", "./tmp");  // No I18N

                File tmpDir = new File(tmpPath);
                if (tmpDir.exists()) {
                    new Thread(() -> {
                        try {
                            long size = FileUtils.sizeOfDirectory(tmpDir);
                            String startupProp = FileUtils.readFileToString(new File(System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "conf" + File.separator + "Startup.properties")); // NO I18N
                            // The limit is the digits after tmp.cleanup.limit= in
                            // Startup.properties. When the key is missing, 5000000 is used and
                            // that line is appended, so the next start finds it.
                            Pattern pattern = Pattern.compile("(tmp\\.cleanup\\.limit)\\s*=\\s*(\\d+)"); //NO I18N
                            Matcher m = pattern.matcher(startupProp);
                            String value;
                            if (m.find()) {
                                value = m.group(2);
                            } else {
                                value = "5000000"; // NO I18N
                                FileUtils.writeStringToFile(new File(System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "conf" + File.separator + "Startup.properties"), startupProp + "\ntmp.cleanup.limit=5000000");
                            }
                            // The whole directory, itself included, is removed once its size
                            // exceeds the limit. 6,000,000 bytes against 5,000,000 deletes it;
                            // exactly 5,000,000 does not.
                            if (size > Long.parseLong(value.trim())) {
                                FileUtils.deleteDirectory(tmpDir);
                                StartUtil.printStr("Tmp directory deleted as its size is " + size + " bytes");
                            }
                        } catch (Exception e) {
                            StartUtil.printErrStr("Exception in thread while deleting tmp directory : " + e.getMessage() + " Thread : " + Thread.currentThread().getName());  // No I18N
                            e.printStackTrace();
                        }
                    }).start();
                }
            } catch (Exception e) {
                StartUtil.printErrStr("Exception while checking tmp directory for cleanup : " + e.getMessage());  // No I18N
                e.printStackTrace();
            }

            File lckFile = null;   // No I18N
            try {
                // startup.lck sits beside the working directory. Below, it is checked and
                // recreated only on non-Windows systems.
                lckFile = new File(nmshome+File.separator+".."+File.separator+"startup.lck"); // NO I18N
                checkwindows();
                // Passing skip.os.check=true bypasses the architecture comparison below.
                boolean skipOSCheck = Boolean.valueOf(System.getProperty("skip.os.check", String.valueOf(false))); // NO I18N
                StartUtil.printStr("skip OS compatibility check : "+skipOSCheck);
                // getOsArch relies on iswindows, which checkwindows has just set. It stores "64"
                // or "32" in cmd.os.arch.
                getOsArch();
                if(!skipOSCheck) {      //To force start even on incompatible 32bit on 64bit os
                    // buildArch comes from the JVM's os.arch. osArch falls back to it when the OS
                    // command did not set cmd.os.arch, so only a reported mismatch stops startup.
                    // For example, a 32-bit JVM reporting "x86" on a host reporting "x86_64"
                    // compares 32 with 64 and exits with 126.
                    String buildArch = System.getProperty("os.arch").contains("64") ? "64" : "32";
                    String osArch = System.getProperty("cmd.os.arch", buildArch);
                    StartUtil.printStr("OS Architecture : "+osArch);
                    if (!buildArch.equals(osArch)) {
                        String message = "It looks like a 32-bit version is installed in a 64-bit machine which is incompatible." +
                            "<br>Please uninstall the current installation and reinstall with the right installation file." +
                            "<br>You can download the file from <a href=\"https://www.vendor.example/products/applications_manager/download.html\" target=\"_blank\" style=\"color:blue; text-decoration:underline;\">the link</a>."; // No I18N
                        // The console text replaces the anchor with the bare download address and
                        // each line-break tag with a newline. The error page gets the HTML form.
                        AMServerStartup.consolePrintStr(message.replaceAll("\\<a.*a\\>\\.", "https://www.vendor.example/products/applications_manager/download.html").replace("<br>", "\n"));
                        AMErrorPage.openPage(message);
                        System.exit(126);
                    }
                }
                if(!iswindows){   // No I18N
                    // An existing lock file must be readable and writable by this user, otherwise
                    // startup exits with status 0. A usable file is deleted and created again.
                    if(lckFile.exists()){  
                        if(!lckFile.canRead() || !lckFile.canWrite()){                             
                            StartUtil.printStr("User does not have proper permissions to start APM."); // No I18N
                            StartUtil.printStr("Refer : https://www.vendor.example/products/applications_manager/help/starting-applications-manager.html"); // No I18N
                            StartUtil.printStr("Exiting due to read/write permissions not available for : "+lckFile.getCanonicalPath()); // No I18N
                            System.exit(0);
                        }
                        lckFile.delete();
                    }
                    lckFile.createNewFile();
                    // When the service wrapper launched the process as a service,
                    // am.server.service is set, and checkIfService later turns isService on from
                    // it.
                    if("true".equals(System.getProperty("am.server.wrapper")) && WrapperManager.isLaunchedAsService()){ // No I18N
                        System.setProperty("am.server.service", "true"); // No I18N
                    }
                }
            } catch(Exception e){
                StartUtil.printStr("Error while opening .lck file : "+ lckFile.getCanonicalPath() + ". " + e.getMessage()); // No I18N
            }
            System.setProperty("product.started.time", String.valueOf(System.currentTimeMillis()));
            AMErrorPage.createAPMStartupDetailsFile();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        
        // Runs before any SSL use. It sets the keystore system properties, registers the Bouncy
        // Castle provider, and shuts the server down if either fails.
        updateKeyStoreProperties();
        
        try {
            APMStatus apmStatus = new APMStatus();
            // APMStatus is started before logging is set up; a failure to start it does not stop
            // startup.
            apmStatus.start();
        } catch (Exception e){
            e.printStackTrace();
        }
        try{
            
            Thread currentThread = Thread.currentThread();
            // The handler applies to every thread in the process, including threads the startup
            // modules create later.
            Thread.setDefaultUncaughtExceptionHandler(new OOMExceptionHandler());
            AppManagerStartUpUtil.checkAndGenerateThreadDump();
  
            initSSLFactory(); // initialize serversocket factory before initializing logging
             
            checkwindows();
            // argsforstart is filled just before AMServerStartup.main. argsforinit is resized
            // again later and finally replaced by a three-element array for InitWebSvr, so the
            // sizes chosen here do not reach it.
            String argsforstart[] = new String[4]; 
            String  argsforinit[] = null;
            if (iswindows)
               argsforinit = new String[6];
	    else 
               argsforinit = new String[7];
            // Getting nmshome directory
            String temp = new File(".").getAbsolutePath();

            String nmshome = temp.substring(0, temp.length() - 2);

            // This system property names the factory InitialContext uses by default, so it is set
            // before any JNDI lookup.
            System.setProperty("java.naming.factory.initial","weblogic.jndi.WLInitialContextFactory"); // No I18N

            // webserver.rootdir must be set before cleanupStaleEntries, which builds the Tomcat
            // session file path from it.
            System.setProperty("webserver.rootdir", nmshome+File.separator+"apache"+File.separator+"tomcat");  // No I18N
            System.setProperty("webnms.rootdir", nmshome);
            System.setProperty("logger.class", "com.adventnet.appmanager.logging.AMLog");         
            
            System.setProperty("product.name", "Applications Manager");

            AppManagerStartUpUtil.checkAboutPropsFile("product.build.number", nmshome); // no i18n
            // An OEM build replaces product.name. That name later decides whether appName or
            // applicationName options are added to SQL Server URLs.
            if(OEMUtil.isOEM()){
                System.setProperty("product.name", OEMUtil.getOEMString("product.name"));
            }
            // isConsole defaults to "false". "true" later starts the console database and the
            // extra modules.
            if(System.getProperty("isConsole") == null)
            {
                System.setProperty("isConsole", "false");
            }
            
            // The log4j2 configuration path is set before StartUtil.initSystemStreams and before
            // the first log message.
            System.setProperty("log4j2.configurationFile", "."+File.separator +"classes"+File.separator +"log4j_conf.xml");
            
            StartUtil.initSystemStreams();
        
            StartUtil.printStr("Log files had been initialized");

            try{
                // ServerInfo returns text such as "Apache Tomcat/9.0.70", and the part after the
                // first "/" becomes tomcat.version. Text without "/" throws, and the catch sets
                // 9.0.70.
                String[] tomcatDetails = ServerInfo.getServerInfo().split("/");
                String tomcatVersion = tomcatDetails[1].trim() ;
                
                System.setProperty("tomcat.version" , tomcatVersion);
                
                if(System.getProperty("tomcat.version")==null){
                    System.setProperty("tomcat.version" , "9.0.70");
                    StartUtil.printStr("Setting Default Tomcat Version :: "+System.getProperty("tomcat.version"));                    
                }
                
                StartUtil.printStr("Tomcat Version used in our product is  :: "+System.getProperty("tomcat.version"));
            }catch(Exception ex){
                ex.printStackTrace();
                System.setProperty("tomcat.version" , "9.0.70");
                StartUtil.printStr("StartServer :: Exception while fetching Tomcat version :: "+ex.getMessage()+" :: Setting Default Tomcat Version :: "+System.getProperty("tomcat.version"));                
            }
            
            DeleteImages delImage = null;
            try
                {
                    // Deletes Tomcat's serialized sessions file, so sessions from the previous run
                    // are not restored.
                    cleanupStaleEntries();
                    
                    String dirpath = nmshome+File.separator+"webclient"+File.separator+"temp";
                    // An existing webclient/temp directory without read and write access stops
                    // startup with status 0. The message is first written to the startup action
                    // file, the console, an error page and the details file.
                    if(new File(dirpath).exists() && !AMServerStartup.isReadWritePermissible(dirpath)){
                        String message = "Read/Write permissions required to access " + dirpath + " directory"; // No I18N
                        AMErrorPage.writeStartupAction(message);
                        AMServerStartup.consolePrintStr(message);
                        StartUtil.printStr("Exiting due to folder permissions not available for "+dirpath);
                        AMServerStartup.openErrorPage(message);
                        AMErrorPage.updateAPMStartupDetailsFile(message);
                        System.exit(0);
                    }
                    // DeleteImages runs on its own thread, rooted at nmshome.
                    delImage = new DeleteImages(nmshome);
                    delImage.start();
                }
            catch (Exception exc)
                {
                    exc.printStackTrace();
                }

            String extension="bat";   //No i18N
            if(!iswindows){
                extension="sh"; //No i18N
            }
            try {
                File newUpdateManagerFile = new File(System.getProperty("user.dir") +  File.separator + ".." + File.separator + "bin" + File.separator + "updateManager_New."+extension); // No i18N
                File updateManagerFile = new File(System.getProperty("user.dir") +  File.separator + ".." + File.separator + "bin" + File.separator + "updateManager."+extension); // No i18N
                File oldUpdateManagerFile = new File(System.getProperty("user.dir") +  File.separator + ".." + File.separator + "bin" + File.separator + "updateManager_old."+extension); // No i18N
                // A pending updateManager_New script replaces the current one. The current script
                // is renamed to _old, the new one takes the current name, and the old copy is
                // deleted. The extension is .bat on Windows and .sh elsewhere.
                if(newUpdateManagerFile.exists()) {
                    updateManagerFile.renameTo(oldUpdateManagerFile);
                    newUpdateManagerFile.renameTo(updateManagerFile);
                    oldUpdateManagerFile.delete();
                }
            }
            catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("ERRORRRRRR: UpdateManager.bat is not properly updated to latest one. kindly check it.");
            }   
            
            try {
                // This host name is sent when a managed server registers. If the lookup fails,
                // localhost is used.
                host = InetAddress.getLocalHost().getHostName();
                System.out.println("HOST obtianed : "+host);
            } catch(Exception e) {
                host = "localhost";
            }
            
            // For the plugin, a licence left in the temporary licence path is copied into classes.
            // checkIfDistribution may apply it there on a managed server's first start.
            if(PluginUtil.isPlugin()){
                try{
                    File opmTempFolderLicenseFile = new File(PluginUtil.OPM_TEMP_LICENSE_PATH);
                    if(opmTempFolderLicenseFile.exists()){
                        File pluginLicensePath=new File(System.getProperty("user.dir") +  File.separator + "classes" + File.separator + "ApmPlugin_AdventNetLicense.xml"); // No i18n

                        StartUtil.printStr("StartServer | Copying "+PluginUtil.OPM_TEMP_LICENSE_PATH+" to "+pluginLicensePath);
                       
                        FileUtils.copyFile(opmTempFolderLicenseFile,pluginLicensePath);
                    }
                    
                }
                catch(Exception e){
                    e.printStackTrace();
                    StartUtil.printStr("StartServer | Exception while copying Plugin license from temp_apmlicense folder\n"+e.getMessage());
                }
            }
            
            // Must run before any database_params.conf rewrite below, because those rewrites read
            // AMCryptKey from DB_Crypt.properties.
            createDBCryptProps();
            
            // installed.lock in the working directory marks that first-start processing has run.
            // It is created afterwards whether or not install.txt was found.
            File lockFileForNewInstallationCheck = new File("installed.lock"); // No i18N
            if (!lockFileForNewInstallationCheck.exists())
                {
                    File f = null;
                    try
                        {
                            f = new File(nmshome+File.separator+".."+File.separator+"conf"+File.separator+"install.txt"); // No i18N
                        }
                    catch (Exception e1)
                        {
                           
                        }
                    System.out.println("Trying to store the webserver port and other details got in the install shield");
                    // install.txt is present only on a first start. That sets FIRST_TIME_AM_START,
                    // which getNativePingStatus later uses to skip the conf-file migration.
                    if (f != null && f.exists())
                        {
                            AMAutomaticPortChanger.FIRST_TIME_AM_START = true;

                            Properties p = new Properties();
                            BufferedReader installreader = new BufferedReader(new FileReader(f));
                            String lines = null;
                            StringBuffer linesbuffer = new StringBuffer();
                            while ((lines = installreader.readLine())!= null)
                                {
                                    // Backslashes on the USERNAME line are doubled before
                                    // Properties.load, which reads a single backslash as an
                                    // escape. "USERNAME=CORP\svc" is written back as
                                    // "USERNAME=CORP\\svc" and then loads as "CORP\svc".
                                    if (lines.indexOf("USERNAME") != -1) // No i18N
                                        {
                                            lines = findAndReplaceAll(lines, "\\", "\\\\"); // No i18N
                                        }
                                    linesbuffer.append(lines+"\n");
                                }
                            // The rewritten text replaces install.txt before it is loaded below
                            // through a new stream on the same path.
                            byte b2[] = linesbuffer.toString().getBytes();
                            FileOutputStream fos1 = null;
                            try
                                {				
                                    installreader.close();
                                    fos1 = new FileOutputStream(f);
                                    fos1.write(b2);
                                }catch(Exception e1){
                                    e1.printStackTrace();
                                    
                                }
                            finally
                                {
                                    if (fos1 != null)
                                        {
                                            fos1.close();
                                        }
                                }

                            File file = new File(nmshome+File.separator+".."+File.separator+"conf"+File.separator+"install.txt"); // No i18N
                            FileInputStream fis = new FileInputStream(file);
                        
                            String datFile=null;
                            String datLicenseFile=null;
                         
                            p.load(fis);
                            // An empty install.txt skips every setting below; the file is still
                            // deleted afterwards.
                            if (p.size() != 0)
                                {
                                    technicalsupport = p.getProperty("am.registrationForTechnicalSupport")!=null?p.getProperty("am.registrationForTechnicalSupport"):technicalsupport; // No i18N
                                    natAddress = p.getProperty("NATAddress"); // No i18N
                                    
                                    boolean distributedSetup = (p.getProperty("ServerType") != null);   // NOI18N                               
                                    boolean updateWebServerPort = (p.getProperty("WebServerPort") != null); // No i18N
                                    boolean updateSslPort = (p.getProperty("WebServerSSLPort") != null);     // No i18N
                                    boolean locale = (p.getProperty("Locale") != null); // No i18N
                                    // DBType is trimmed and lowercased, and kept only if it
                                    // appears inside the text "mssql,pgsql"; otherwise it becomes
                                    // pgsql. " MSSQL" becomes "mssql" and "oracle" becomes
                                    // "pgsql". Only "mssql" selects the MSSQL folder.
                                    String dbType = p.getProperty("DBType")!=null?p.getProperty("DBType"):"pgsql"; // No i18N
                                    dbType = "mssql,pgsql".contains(dbType.trim().toLowerCase())?dbType.trim().toLowerCase():"pgsql";    //No I18N
                                    String dbFolder = "mssql".equals(dbType)?"MSSQL":"PGSQL";   //No I18N
                                    
                                    // A managed server with the zh_CN locale copies the
                                    // alternative petinfo and product data files over the default
                                    // ones.
                                    if(distributedSetup && p.getProperty("ServerType").equals(EnterpriseUtil.MANAGED_SERVER) && p.getProperty("Locale").equals("zh_CN") ){
                                        datFile = System.getProperty("user.dir") + File.separator + "classes" + File.separator + "petinfo.dat";
                                        datLicenseFile = System.getProperty("user.dir") + File.separator + "classes" + File.separator + "petinfo_mas.dat";
                                        copyFile(datLicenseFile, datFile);
                                        
                                        datFile = System.getProperty("user.dir") + File.separator + "classes" + File.separator + "product.dat";
                                        datLicenseFile = System.getProperty("user.dir") + File.separator + "classes" + File.separator + "product_mas.dat";
                                        copyFile(datLicenseFile, datFile);
                                    }

                                    if (distributedSetup && p.getProperty("ServerType").equals(EnterpriseUtil.ADMIN_SERVER))
                                        {
                                            new File(nmshome+File.separator + "pgsql" + File.separator + "mas_sql").mkdirs();                                
                                        }

                                    // On a managed server, checkIfDistribution registers with the
                                    // admin server. A false result returns from main, so the
                                    // server does not start and only the finally block runs.
                                    if (distributedSetup && !checkIfDistribution(p)) {
                                        return;
                                    }
                                    
                                    // For SQL Server, the host, port, database and credentials
                                    // entered at installation are first written into the MSSQL
                                    // parameter files, so the copy below picks them up.
                                    if("mssql".equals(dbType)){   //No I18N
                                        updateDatabaseParams(p);
                                        StartUtil.printStr("database_params.conf file updated in folder: "+dbFolder); // No I18N
                                    }
                                    // copy database_params.conf from MSSQL OR PGSQL folder to conf folder
                                    System.setProperty("am.dbserver.type",dbType); // NO I18N
                                    
                                    String srcParamsFile = System.getProperty("user.dir")+File.separator+ "conf" + File.separator + dbFolder + File.separator + "database_params.conf"; // No i18N
                                    String targetParamsFile = System.getProperty("user.dir")+File.separator+ "conf" + File.separator + "database_params.conf"; // No i18N
                                    String sourceschema = System.getProperty("user.dir")+File.separator+ "conf" + File.separator + dbFolder + File.separator + "DatabaseSchema.conf";
                                    String targetschema = System.getProperty("user.dir")+File.separator+ "conf" + File.separator + "DatabaseSchema.conf";
                                    // The chosen database's parameter and schema files become the
                                    // active ones in conf.
                                    copyFile(srcParamsFile, targetParamsFile);
                                    copyFile(sourceschema, targetschema);
                                    System.out.println("database_params.conf file updated in conf");
                                    
                                    // AMServerStartup properties are rewritten line by line only
                                    // when install.txt carries at least one of these settings.
                                    if (updateWebServerPort || distributedSetup || locale || updateSslPort)
                                        {
                                            File serverprop = new File(nmshome+File.separator+".."+File.separator+"conf"+File.separator+"AMServer.properties"); // No i18N
                                            if(serverprop!= null)
                                                {
                                                    System.out.println("Locale : "+p.getProperty("Locale"));
                                                    // A Locale shaped like "zh_CN" gives language "zh"
                                                    // and country "CN"; without Locale both stay null
                                                    // and the language and country lines are kept.
                                                    String language = locale ? p.getProperty("Locale").trim().substring(0,2) : null;
                                                    String country = locale ? p.getProperty("Locale").trim().substring(3) : null;
                                                    BufferedReader envreader = new BufferedReader(new FileReader(serverprop));
                                                    StringBuffer buffer  = new StringBuffer();
                                                    String line = null;
                                                    
                                                    while((line= envreader.readLine())!= null)
                                                        {
                                                            // Keys are matched with indexOf, so any line
                                                            // containing the key name, comments included, is
                                                            // replaced whole. For each line the first matching
                                                            // branch wins.
                                                            if ((updateWebServerPort) && line.indexOf("am.webserver.port") != -1 ) // No i18N
                                                                {
                                                                    line = "am.webserver.port="+p.getProperty("WebServerPort");   // No i18N
                                                                    // For the SQL-only edition, the session cookie name
                                                                    // carries the web port: port 9090 gives
                                                                    // JSESSIONID_SQLDBM_9090.
                                                                    if(Constants.sqlManager){
                                                                        System.setProperty("org.apache.catalina.SESSION_COOKIE_NAME", "JSESSIONID_SQLDBM_"+ p.getProperty("WebServerPort"));
                                                                    }
                                                                }
                                                            else if (line.indexOf("am.ssl.port") != -1 )
                                                                {
                                                                    // am.ssl.port is always rewritten, to
                                                                    // WebServerSSLPort when it is given and otherwise to
                                                                    // 8443.
                                                                    line = "am.ssl.port="+(updateSslPort? p.getProperty("WebServerSSLPort"):"8443");   // No i18N
                                                                } 
                                                            else if (distributedSetup && line.indexOf("am.server.type") != -1 )  // No i18N
                                                                {
                                                                    line = "am.server.type=" + p.getProperty("ServerType");  // NO I18N
                                                                    System.setProperty("AppManServType", p.getProperty("ServerType"));  //No I18N
                                                                    
                                                                }
                                                            else if (distributedSetup && line.indexOf("am.edition.type") != -1 )  // No i18N
                                                                {
                                                                    line = "am.edition.type=" + p.getProperty("Edition");  // NO I18N
                                                                    
                                                                }
                                                            else if (line.indexOf("am.dbserver.type") != -1){   // No i18n
                                                                // am.dbserver.type receives the normalised type, so
                                                                // later starts read "mssql" or "pgsql" from it.
                                                                line = "am.dbserver.type=" + dbType;    // No i18n
                                                            }
                                                            else if((locale) && line.indexOf("am.server.language") != -1)// No i18N
                                                                {
                                                                    line = "am.server.language="+language;// No i18N
                                                                }
                                                            else if((locale) && line.indexOf("am.server.country") != -1)// No i18N
                                                                {
                                                                    line = "am.server.country="+country;// No i18N
                                                                } 
                                                            
                                                            else if (line.indexOf("am.db.port") != -1 && p.getProperty("PORTNUMBER") != null)// No i18N
                                                            {
                                                                line = "am.db.port=" + p.getProperty("PORTNUMBER"); 
                                                            }
                                                            else if (distributedSetup && p.getProperty("ServerType").equals(EnterpriseUtil.MANAGED_SERVER))
                                                                {
                                                                    if(line.indexOf("am.adminserver.port") != -1) // No i18N
                                                                        {
                                                                            line = "am.adminserver.port="+p.getProperty("AdminServerPort"); // No i18N
                                                                        }
                                                                    else if(line.indexOf("am.adminserver.host") != -1) // No i18N
                                                                        {
                                                                            line = "am.adminserver.host="+p.getProperty("AdminServerHost"); // No i18N
                                                                        }
                                                                    else if(line.indexOf("am.standbyadminserver.port") != -1) // No i18N
                                                                        {
                                                                            line = "am.standbyadminserver.port="+p.getProperty("StandbyAdminServerPort"); // No i18N
                                                                        }
                                                                    else if(line.indexOf("am.standbyadminserver.host") != -1) // No i18N
                                                                        {
                                                                            line = "am.standbyadminserver.host="+p.getProperty("StandbyAdminServerHost"); // No i18N
                                                                        }
                                                                    else if(line.indexOf("am.server.startresidrange") != -1) // No i18N
                                                                    {   
                                                                        line = "am.server.startresidrange="+p.getProperty("am.server.startresidrange"); // No i18N
                                                                        StartUtil.printStr("StartServer.checkIfDistribution() :: [ID Range check] :: Distribution range appended to AMServer.properties :: ["+p.getProperty("am.server.startresidrange") + "]"); // No i18N
                                                                    }
                                                                }
                                                            buffer.append(line+"\n");
                                                        }
                                                    // Chinese locales get a WMI encoding line appended:
                                                    // GBK for zh_CN and BIG5 for zh_TW.
                                                    if(locale){
                                                        if(p.getProperty("Locale").equals("zh_CN")){
                                                            buffer.append("am.wmi.encoding=GBK"+"\n"); // NO I18N
                                                        }
                                                        else if(p.getProperty("Locale").equals("zh_TW")){
                                                            buffer.append("am.wmi.encoding=BIG5"+"\n");  // NO I18N
                                                        }
                                                    }
                                                    // am.admin.connection.socket.timeout is appended
                                                    // with the install.txt value or 15. If the key
                                                    // already existed, Properties.load later keeps this
                                                    // last occurrence. This only happens on a first
                                                    // start, since install.txt is deleted afterwards.
                                                    if(p.getProperty("adminConnectionSocketTimeOut") != null) {
                                                        line = "am.admin.connection.socket.timeout="+p.getProperty("adminConnectionSocketTimeOut");  // No i18N
                                                        buffer.append(line+"\n");
                                                    } else {
                                                        line = "am.admin.connection.socket.timeout=15";  // No i18N
                                                        buffer.append(line+"\n");
                                                    }
                                                    
                                                    envreader.close();

                                                    byte b[] = buffer.toString().getBytes();
                                                    FileOutputStream fos = new FileOutputStream(serverprop);
                                                    fos.write(b);
                                                    envreader.close();
                                                    fos.close();
                                                    }
                                        }
                                    // The plugin always sets "true". Otherwise the value from
                                    // install.txt is used, defaulting to "false".
                                    Constants.needTechnicalSupport = PluginUtil.isPlugin()?"true":technicalsupport;
                                    try
                                        {
                                            System.out.println("Callservice: before getting the property=>"+callservice);
                                            callservice = ((p.getProperty("InstallService") != null)&& ("true".equals(p.getProperty("InstallService"))));
                                            System.out.println("Callservice: after getting the property=>"+callservice);
                                        }catch (Exception serviceexc)
                                        {
                                            System.out.println("problem in assigning the values to callservice.");
                                        }
                                }
                            if(f != null)
                                {
                                    System.out.println("Trying to close the Input Stream for the install.txt");
                                    if (fis != null)
                                        {
                                            try
                                                {
                                                    fis.close();
                                                } catch (Exception e1) {
                                                    
                                                } finally {
                                                if (fis != null)
                                                    {
                                                        try
                                                            {
                                                                fis.close();                                                    } catch (Exception e1) {}
                                                    }
                                            }
                                        }
                                    boolean bo = false;
                                    try{
                                        // Deleting install.txt, together with creating
                                        // installed.lock, keeps these first-start steps from
                                        // running again.
                                        bo=f.delete();
                                        System.out.println("Install.txt has been deleted:: "+bo);
                                    }
                                    catch(Exception e1){
                                    }

                                }
                        }
                    // Created even when install.txt was absent, so the first-start branch is not
                    // entered again.
                    lockFileForNewInstallationCheck.createNewFile();
                    if(!PluginUtil.isPlugin()){
                        AMServerStartupFileChecks.checkPostgresExtMainFile();
                    }
                    // checkConfigs exits with code 0x33 when disk space is too low.
                    checkConfigs(nmshome);// No i18N
                    StartUtil.printStr("StartUpChecks : Initial file backups done");   // No I18N
                }
            else
                {
                    // Later starts check the files again, work out whether database_params.conf
                    // still needs options or password encryption, copy the matching schema, and
                    // keep the SQL Server driver files in step.
                    try{
                    if(!PluginUtil.isPlugin()){
                        AMServerStartupFileChecks.checkPostgresExtMainFile();
                    }
                    checkConfigs(nmshome);// No i18N
                    if(PluginUtil.isPlugin()){
                        // The plugin repairs a missing or out-of-range am.db.port before
                        // AMServer.properties is read below.
                        checkDbPortInAmServerProp();
                    }
                    String apmworking = System.getProperty("webnms.rootdir");   // No i18N
                    File serverprop = new File(apmworking+File.separator+".."+File.separator+"conf"+File.separator+"AMServer.properties"); // No i18N
                    Properties loadconfiguration = new Properties();
                    
                    FileInputStream serverpropStream = new FileInputStream(serverprop);
                    try
                    {
                        loadconfiguration.load(serverpropStream);
                    }
                    finally
                    {
                        serverpropStream.close();
                    }
                    // am.dbserver.type must be present in AMServer.properties. Without it, trim
                    // throws and the catch at the end skips the rest of this branch.
                    String dbserverConfigured = loadconfiguration.getProperty("am.dbserver.type").trim();   // No i18N
                    String serverType = loadconfiguration.getProperty("am.server.type"); // No i18N
                    System.setProperty("AppManServType", serverType);    // No i18N
                    System.out.println("STARTSERVER dbserverConfigured "+dbserverConfigured);
                    
                    File paramsfile = new File(nmshome+File.separator + "conf"+ File.separator + "database_params.conf"); //No i18n
                    String databaseName = null;
                    
                    BufferedReader din=new BufferedReader(new InputStreamReader(new FileInputStream(paramsfile)));
                    String line = null;
                    boolean encryptpassword = false;
                    boolean appName = false;
                    boolean paramNtlmSec = false;
                    boolean paramloginTime = false;
                    boolean paramSockTime = false;
                    boolean paramBatchSize = false;
                    boolean parameterUnicode = false;
                    boolean paramQueryTime = false;
                    boolean msJdbcUrl = false;
                    // The scan stops at the databasename line, so only lines before it set the
                    // flags. A flag turns true when an option is missing from the URL, meaning the
                    // file still needs a rewrite.
                    while ((line = din.readLine()) != null )
                        {    
                            
                            // jTDS lines are checked only when the configured type is mssql.
                            // parseMSdatabaseType also publishes the domain and instance found in
                            // the URL.
                            if (line.indexOf("jtds:sqlserver") != -1 && dbserverConfigured.equalsIgnoreCase("mssql")) { // No i18n
                                parseMSdatabaseType(line);
                
                                if (line.indexOf("appName") == -1) { // No i18n
                                    appName = true;
                                }
                                if (line.indexOf("sendStringParametersAsUnicode") == -1) { // No i18n
                                    parameterUnicode = true;
                                }
                                if (line.indexOf("useNTLMv2") == -1) { // No i18n
                                    paramNtlmSec = true;
                                }
                                if (line.indexOf("loginTimeout") == -1) { // No i18n
                                    paramloginTime = true;
                                }
                                if (line.indexOf("socketTimeout") == -1) { // No i18n
                                    paramSockTime = true;
                                }
                                if (line.indexOf("batchSize") == -1) { // No i18n
                                    paramBatchSize = true;
                                }
                                //setting forceencryption properties for a specific url format jdbc:jtds:sqlserver://localhost:1433;instance=MSSQLSERVER;domain=DOMAIN;ssl=request
                                if ( line.toLowerCase().indexOf(";ssl=request") != -1 ) { // No i18N
                                    System.setProperty("forceencryption", "true"); // No i18N                            
                                } else {
                                    // If unchecked then reseting to default
                                    System.setProperty("forceencryption", "false");  // NO I18N             
                                } 
                            }else if (line.indexOf("jdbc:sqlserver://") != -1 && dbserverConfigured.equalsIgnoreCase("mssql")) { // No i18n
                                // msJdbcUrl later decides which driver folder holds the current
                                // file.
                                msJdbcUrl = true;
                                parseMSdatabaseType(line);
                
                                if (line.indexOf("applicationName") == -1) { // No i18n
                                    appName = true;
                                }
                                if (line.indexOf("sendStringParametersAsUnicode") == -1) { // No i18n
                                    parameterUnicode = true;
                                }
                                // For the Microsoft driver, the authentication options are flagged
                                // by a missing integratedSecurity rather than by useNTLMv2.
                                if (line.indexOf("integratedSecurity") == -1) { // No i18n
                                    paramNtlmSec = true;
                                }
                                if (line.indexOf("loginTimeout") == -1) { // No i18n
                                    paramloginTime = true;
                                }
                                if (line.indexOf("socketTimeout") == -1) { // No i18n
                                    paramSockTime = true;
                                }
                                if (line.indexOf("queryTimeout") == -1) { // No i18n
                                    paramQueryTime = true;
                                }
                                //setting forceencryption property when the Microsoft JDBC url specifies sslProtocol
                                if ( line.toLowerCase().indexOf(";sslprotocol=") != -1 ) { // No i18N                            
                                    System.setProperty("forceencryption", "true"); // No i18N                            
                                } else {
                                    // If unchecked then reseting to default
                                    System.setProperty("forceencryption", "false");  // NO I18N             
                                }
                            }
                            // A plain password, su_password= or ro_password= line means encryption
                            // has not been applied yet.
                            if(!line.trim().startsWith("databasename")){ // No i18N
                                if (line.trim().startsWith("password") || line.trim().startsWith("su_password=") || line.trim().startsWith("ro_password=")) { // No i18N
                                    encryptpassword = true;
                                }
                            }
                            else
                            {
                              // The database name is the second whitespace-separated token of the
                              // databasename line.
                              StringTokenizer stok = new StringTokenizer(line);
                              stok.nextToken();
                              databaseName = stok.nextToken().trim();
                              System.out.println("STARTSERVER databaseName "+databaseName); 
                              break;
                            }
                        }
                    din.close();
                    
                    String dbType = dbserverConfigured!=null?dbserverConfigured:"pgsql"; // NO I18N
                    System.setProperty("am.dbserver.type",dbType); // NO I18N
                    // Besides "mssql" and "pgsql", "postgres" is kept too. Only "mssql" selects
                    // the MSSQL folder, so "postgres" uses PGSQL.
                    dbType = "mssql,pgsql,postgres".contains(dbType.trim().toLowerCase())?dbType.trim().toLowerCase():"pgsql";    //No I18N
                    String dbFolder = "mssql".equals(dbType)?"MSSQL":"PGSQL";   //No I18N
                    
                    String srcParamsFile = System.getProperty("user.dir")+File.separator+ "conf" + File.separator + dbFolder + File.separator + "database_params.conf"; // No i18N
                    String targetParamsFile = System.getProperty("user.dir")+File.separator+ "conf" + File.separator + "database_params.conf"; // No i18N
                    String sourceschema = System.getProperty("user.dir")+File.separator+ "conf" + File.separator + dbFolder + File.separator + "DatabaseSchema.conf"; // No i18N
                    String targetschema = System.getProperty("user.dir")+File.separator+ "conf" + File.separator + "DatabaseSchema.conf"; // No i18N
                    // The schema for the configured database type is copied over
                    // conf/DatabaseSchema.conf on every start.
                    copyFile(sourceschema, targetschema);
                    
                    // When the database name differs from the type name, the folder file is
                    // rewritten and then copied into conf. Otherwise, including when no
                    // databasename line was found, conf's own file is rewritten and copied back to
                    // the folder. For example, databasename "amdb" with type "pgsql" takes the
                    // first branch.
                    if(databaseName != null && dbserverConfigured!= null && !databaseName.equalsIgnoreCase(dbserverConfigured))
                    {
                       StartUtil.printStr("Encrypting the database password "); // dont translate
                       if(encryptpassword || appName || parameterUnicode || paramNtlmSec || paramloginTime || paramSockTime || paramQueryTime || paramBatchSize){

                           // Only the folder file is rewritten here. The copy below replaces
                           // conf/database_params.conf even when nothing needed rewriting.
                           encryptDatabaseParamsPassword(srcParamsFile);
                        
                       }
                       System.out.println("STARTSERVER source database_params.conf : "+srcParamsFile); 
                       copyFile(srcParamsFile, targetParamsFile);
                    }
                    else {
                        if(encryptpassword || appName || parameterUnicode || paramNtlmSec || paramloginTime || paramSockTime || paramQueryTime || paramBatchSize) {
                            StartUtil.printStr("Encrypting the db password "); // dont translate
                            encryptDatabaseParamsPassword(targetParamsFile);
                            copyFile(targetParamsFile, srcParamsFile);
                        } 
                    }
                    if("mssql".equals(dbType)){   //No I18N
                        try {
							String paramsFile = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "database_params.conf";		//No i18N
							String sqlFile = System.getProperty("user.dir")+File.separator+ "conf" + File.separator + "MSSQL" + File.separator + "database_params.conf";		// No i18N
							String jtdsFile = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "MSSQL" + File.separator + "JTDS" + File.separator + "database_params.conf";		//No i18N
                            String msJdbcFile = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "MSSQL" + File.separator + "MicrosoftJDBC" + File.separator + "database_params.conf";		//No i18N
                            // With am.db.sqlJdbcDriver unset, the URL decides the driver. conf's
                            // file is copied into MSSQL and into that driver's folder, and the
                            // other driver's file is rebuilt from the parsed settings.
                            if(loadconfiguration.getProperty("am.db.sqlJdbcDriver") == null){
								Constants.useMSJdbcDriver = msJdbcUrl;
								File parentFile = null;
								File parentFile2 = null;
								if(msJdbcUrl){
									parentFile = new File(msJdbcFile);
									parentFile2 = new File(jtdsFile);
									
								}else{
									parentFile = new File(jtdsFile);
									parentFile2 = new File(msJdbcFile);
								}
								if(!parentFile.exists()){
								  parentFile.createNewFile();
								}
								if(!parentFile2.exists()){
								  parentFile2.createNewFile();
								}
								copyFile(paramsFile, sqlFile);
								copyFile(paramsFile, parentFile.getAbsolutePath());
								updateDBParamsFile(parseSqlDBParams(paramsFile), parentFile2);
							}else if(!PluginUtil.isPlugin()){
							// When the driver is fixed in AMServer.properties, useMSJdbcDriver
							// follows that property. When it is false, the MicrosoftJDBC file is
							// rebuilt from conf's settings.
							Constants.useMSJdbcDriver = (loadconfiguration.getProperty("am.db.sqlJdbcDriver") != null) ? 
										Boolean.parseBoolean(String.valueOf(loadconfiguration.getProperty("am.db.sqlJdbcDriver")).trim()) : Constants.isMSJdbcDriver();	// No i18n
												if(!Constants.useMSJdbcDriver){
													updateDBParamsFile(parseSqlDBParams(paramsFile), new File(msJdbcFile));
												}
												// driverUpdated is true when
												// Constants.isMSJdbcDriver() and the kind of URL
												// disagree, for example the Microsoft driver is
												// selected but conf holds a jTDS URL. The selected
												// driver's file is then encrypted, copied over the
												// MSSQL and conf files, and DBParamsParser reloads
												// conf's file.
												boolean driverUpdated = (Constants.isMSJdbcDriver() && !msJdbcUrl) || (!Constants.isMSJdbcDriver() && msJdbcUrl);
												if(driverUpdated){
													File parentFile = null;
													if(Constants.isMSJdbcDriver()){
														parentFile = new File(msJdbcFile);
													}else{
														parentFile = new File(jtdsFile);
													}
													StartUtil.printStr("STARTSERVER source driver_updated database_params.conf : "+parentFile.getAbsolutePath());
													encryptDatabaseParamsPassword(parentFile.getAbsolutePath());
													copyFile(parentFile.getAbsolutePath(), sqlFile);
													copyFile(parentFile.getAbsolutePath(), paramsFile);
													DBParamsParser.getLatestInstance(new File(paramsFile));
												}
							}	
						} catch (Exception ex) {
							ex.printStackTrace();
						}
                    }
                    // On Linux with PostgreSQL, a bad amdb directory mode exits with status 11
                    // here, before the database starts.
                    if(!iswindows && dbType.equalsIgnoreCase("pgsql")) {   
                        checkAmdbPermission(nmshome);
                    }

                    // restoreFailed.temp marks a failed restore. A maintenance page opens through
                    // cmd start on Windows or xdg-open elsewhere. The marker is deleted only after
                    // the launch succeeds, so a failed launch shows the page again on the next
                    // start.
                    String filePath =  System.getProperty("webnms.rootdir") +File.separator+".."+File.separator+"logs"+File.separator+"restoreLogs"+File.separator+"restoreFailed.temp";
                    File tempFile = new File(filePath);
                    if(tempFile.exists())
                    {
                        String message = "Previous database restore operation failed..";
                        AMErrorPage.updateAPMStartupDetailsFile(message);
                        AMErrorPage.writeStartupAction("Database Type: "+System.getProperty("am.dbserver.type")+" :: " + message);
                        StringBuilder reason = new StringBuilder();
                        reason.append("1)Specified file name, file path, and file type must be invalid.</br>");
                        reason.append("2)Unable to establish the connection with database server.</br>");
                        reason.append("3)Restore process interrupted while reading the file.</br>");
                        reason.append("4)Unable to start the database.</br>");
                        reason.append("5)Unable to unzip the database backup file.");
                        boolean isPageCreated = PGSQLStartupHandler.createMaintenancePage(message,reason.toString());
                        String errorPagePath = System.getProperty("webnms.rootdir") + File.separator + "html" + File.separator + "errorPage.html";
                        if (isPageCreated && new File(errorPagePath).exists()){
                            boolean isWindows = System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows");
                            try{
                                List<String> command = new ArrayList<>();
                                if(isWindows){
                                    command.add("cmd"); //NO I18N
                                    command.add("/c"); //NO I18N
                                    command.add("start"); //NO I18N
                                }else{
                                    command.add("xdg-open"); //NO I18N
                                }
                                command.add(errorPagePath);
                                ProcessBuilder pb = new ProcessBuilder(command);
                                pb.start();
                                tempFile.delete();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                    }catch(Exception exc){
                        exc.printStackTrace();
                    }
                }

            // Updates isService from am.server.service, which the lock-file step above may have
            // set.
            checkIfService();
            if (iswindows)
               argsforinit = new String[6];
	    else 
               argsforinit = new String[7];
            // pgsql.home, webcontainer.home and catalina.home are all relative to the working
            // directory.
            System.setProperty("pgsql.home",  "."+File.separator+"pgsql");

            
            /** Setting Apache Tomcat Home location based on web container type(Apache)**/

            System.setProperty("webcontainer.home", "."+File.separator+ "apache" + File.separator +"tomcat" );
            System.setProperty("catalina.home", "."+File.separator+ "apache" + File.separator +"tomcat" );
            
           System.setProperty("log4j.configuration", "."+File.separator+"conf"+File.separator+"logging.properties");
            System.setProperty("org.owasp.esapi.resources", "."+File.separator+"conf"); // NO I18N
            String LICENSE_PATH = nmshome+File.separator+"working"+";"+nmshome;

		// AMServerStartup.main receives the home directory, the conf parameter file path, "true"
		// and "5".
		argsforstart[0]= nmshome;
		argsforstart[1] = "."+ File.separator + "conf" + File.separator + "database_params.conf";
		argsforstart[2]= "true";
		argsforstart[3]= "5";
 // k tells AMServerStartup how it was launched. It is 0 for a service or any non-Windows start. On
 // Windows, a last argument of "3" gives 1, "2" gives 2, and anything else gives 3. A Windows
 // console start must therefore pass at least one argument, because an empty args array makes the
 // index throw and ends main through the outer catch.
 int k = 0;

if(isService || !iswindows)	

 { k = 0;}

else{
                  if (args[args.length-1].equals("3")){ //No I18N
                  	k = 1;
                  	}
                 else if (args[args.length-1].equals("2")){ //No I18N
                  	k = 2;
                        } 
                else{
                  	k = 3;
                  	} 
	}
System.setProperty("webnms.rootdir", nmshome); //No I18N

       System.out.println("Calling out the AMServerStartup class");
       try
           {     
              // An exception here is printed and startup continues.
              AMServerStartup.main(argsforstart, k);
            }
           catch (Exception e2)
               {e2.printStackTrace();

               }
 if(OEMUtil.getOEMString("product.name").equalsIgnoreCase("IT360")){
    Constants.isIt360 = true;
}
// The licence category is read after AMServerStartup.main returns, so Constants.callFirst runs
// with the category already set.
getProductCategory();
//For processing all other before initializing the modules
Constants.callFirst();
System.out.println("*******************************************************");  // NO I18N
System.out.println("The Build edition is the "+categorytype); // NO I18N
System.out.println("*******************************************************"); // No I18N
statusNotifier = APMStartupStatusNotifier.getInstance();
// The web status page starts only when not running as the plugin.
if (!(PluginUtil.isPlugin())) {
    statusNotifier.initWebclient();
}

 String webserverhome = System.getProperty("webserver.rootdir"); // No i18N
 String tomcathome    = System.getProperty("webcontainer.home"); // No i18N
 
 try{
     // server.xml and context.xml are restored from conf/backup on every start, replacing any
     // earlier edits to the active copies.
     copyFile(tomcathome + File.separator + "conf"+ File.separator +"backup" +File.separator+"server.xml",
              tomcathome + File.separator + "conf"+ File.separator +"server.xml"); // No i18N
     copyFile(tomcathome + File.separator + "conf"+ File.separator +"backup" +File.separator+"context.xml",
              tomcathome + File.separator + "conf"+ File.separator +"context.xml"); // No i18N
 }catch(Exception e1){
     System.out.println("Some  problem in copying the files from backup");
     e1.printStackTrace();
 }
 
// InitWebSvr receives server.xml, context.xml and the root directory, in that order.
argsforinit = new String[3];
argsforinit[0]= webserverhome + File.separator +"conf"+ File.separator+"server.xml";
argsforinit[1]= webserverhome + File.separator +"conf"+ File.separator+"context.xml";

// now pass the nmshome to automatic port changer so that it can change 
// the port in conf file during the subsequent startup of the server
argsforinit[2] = System.getProperty("webnms.rootdir");
AMAutomaticPortChanger.setproperties(nmshome);
        
if (iswindows)
    {
       if(!PluginUtil.isPlugin()){
        String serverType = EnterpriseUtil.getServerType();
        if (serverType != null)
            {
                String trayIconPath = nmshome + File.separator + "conf" + File.separator + "trayIconDetails.conf";
                File trayIconFile = new File(trayIconPath);
                FileOutputStream fos = null;
                Properties trayIconProps = new Properties();
                boolean updateProps = false;
                try
                    {
                        Properties servTypeProps = AMAutomaticPortChanger.loadProperties(nmshome + File.separator + "conf" + File.separator + "wrapper.conf");
                        String servTypeDisp = "", startupRegEntry = "";
						StringBuffer servDispEntry = null;
						// Rebranded builds leave the fixed vendor prefix off the display name.
						if(OEMUtil.isCustomRebranded()) {
							servDispEntry = new StringBuffer("");
						}
						else {
							servDispEntry = new StringBuffer("CalvoDex ");
						}
                        if(servTypeProps != null && ! servTypeProps.isEmpty())
                            {
                                servTypeDisp = servTypeProps.getProperty("wrapper.ntservice.name");
                            }
                        else
                            {
                                // The fallback display names follow the server type: admin,
                                // managed or plain.
                                servTypeDisp = EnterpriseUtil.ADMIN_SERVER.equals(serverType)?"Applications Manager Admin":EnterpriseUtil.MANAGED_SERVER.equals(serverType)?"Applications Manager Managed":"Applications Manager";
                            }
                        servDispEntry.append(servTypeDisp);
                        if(!trayIconFile.exists())
                            {
                                trayIconFile.createNewFile();
                                updateProps = true;
                            }
                        else
                            {
                                trayIconProps = AMAutomaticPortChanger.loadProperties(trayIconPath);
                                if(trayIconProps != null && !trayIconProps.isEmpty())
                                    {
                                        startupRegEntry = trayIconProps.getProperty("startupregistryentry", "").trim();    // No i18N
                                        updateProps = !servDispEntry.toString().trim().equalsIgnoreCase(startupRegEntry.trim());
                                    }
                                else
                                    {
                                        updateProps = true;
                                    }
                            }
                        if(updateProps)
                            {
                                fos = new FileOutputStream(trayIconFile);
                                // The tray icon registry path is built from the same display name,
                                // and uninstallkey is always 13.
                                trayIconProps.setProperty("trayiconregistry", "SOFTWARE\\AdventNet\\AdventNet "+servDispEntry.toString()+"\\AppManagerTrayicon"); // No i18N
                                trayIconProps.setProperty("startupregistryentry", servDispEntry.toString());
                                trayIconProps.setProperty("resourceapplicationname", "AppManagerTrayIcon.exe"); // No i18N
                                trayIconProps.setProperty("uninstallkey", "13");    // No i18N
                                StartUtil.printStr("Updating trayicondetails conf entry in the file as ::" + serverType);   // No I18N
                                trayIconProps.store(fos, "");
                            }
                    }
                catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                finally
                    {
                        if(fos != null)
                            {
                                try
                                    {
                                        fos.close();
                                    }catch(Exception e1){
                                        e1.printStackTrace();
                                    }
                             }
                    }
            }
    }
}
StartUtil.printStr("isconsole "+System.getProperty("isConsole"));
String dbType = System.getProperty("am.dbserver.type"); // No I18N
// In console mode with PostgreSQL, startIT360DB starts the database before the normal database
// steps.
if("true".equalsIgnoreCase(System.getProperty("isConsole")) && dbType.equalsIgnoreCase("pgsql")){
startIT360DB(dbType);
}
String serverType = EnterpriseUtil.getServerType();

                if(serverType != null) {
		    try {
			  // A distributed server with a registered licence (user type "R") must hold an
			  // EnterpriseEdition licence, otherwise it exits with -1.
			  if(EnterpriseUtil.MANAGED_SERVER.equals(serverType) || EnterpriseUtil.ADMIN_SERVER.equals(serverType)) {
	      		    FreeEditionDetails freeEd = FreeEditionDetails.getFreeEditionDetails();
	      		    if (freeEd.getUserType().equals("R")) {
					System.out.println(" Enterprise : Registered License User");
					if(!categorytype.equals("EnterpriseEdition")) {
						System.out.println(" Enterprise : License File mismatch. Enterprise Server started with Normal License. Kindly provide correct license file.");
						System.exit(-1);
					}
	      		    }  		
	    	  	  }
	    	 	  if(EnterpriseUtil.ADMIN_SERVER.equals(serverType)) {
						  try {
							  String masfilestr = nmshome+File.separator + "pgsql" + File.separator + "mas_sql";
							  File masdir = new File(masfilestr);
							  if(!masdir.exists()){
								  masdir.mkdirs();
							  }
						  }
						  catch(Exception exc){
							  System.err.println("Unable to create mas_sql directory");
						  }
					  }
				}
				catch(Exception e1){
					e1.printStackTrace();
				}         
    	}


    // Progress values passed to setWebclientInfo rise through startup: 18 here, then 20 and 30
    // further down.
    statusNotifier.setWebclientInfo("Starting Database ..", 18); //No I18N
    dbType = System.getProperty("am.dbserver.type","pgsql"); // NO I18N
    // The plugin checks the host product's BUILD_NUMBER in its About.properties two levels up.
    // Below 125000 is refused. From 125000 to 125099 inclusive with PostgreSQL, the host
    // database's AppManagerPGMigrationDetails row is checked. 125100 and above pass. For example,
    // 124999 is refused and 125050 reads the migration status.
    if(PluginUtil.isPlugin()) {
        String opmAboutProp = System.getProperty("user.dir") + File.separator + ".." + File.separator + ".." + File.separator + "html" + File.separator + "About.properties";
        long opmPostgresCompatibleVersion = 125000;     // OPM-APM Plugin comapatible only with OpManager build >=125000 which has PostgreSQL
        long opmMaxPossibleMilestone = 125099;          // Version like 125080, 125099.
        FileInputStream fis = null;
        Properties prop = null;
        String currentBuild = "";
        String errMsg = null;
        try
            {
                prop = new Properties();
                fis = new FileInputStream(opmAboutProp);
                prop.load(fis);
                currentBuild = prop.getProperty("BUILD_NUMBER");          // No I18N
                if(Long.parseLong(currentBuild) < (opmPostgresCompatibleVersion)) {
                    errMsg = "Incompatible OpManager version ("+Long.parseLong(currentBuild)+"). To start AppManager plugin, OpManager should be upgraded to the version "+opmPostgresCompatibleVersion+" or above.";
                } else if(("pgsql".equalsIgnoreCase(dbType)) && (Long.parseLong(currentBuild) >= opmPostgresCompatibleVersion) && (Long.parseLong(currentBuild) <= opmMaxPossibleMilestone)) {
                    Connection opmDBConnection = PluginUtil.getOpManagerDBConnection();
                    if(opmDBConnection != null) {
                        ResultSet rs = null;
                        try {
                            rs = opmDBConnection.createStatement().executeQuery("SELECT STATUS, COMMENTS FROM AppManagerPGMigrationDetails");
                            if(rs.next()) {
                                // A STATUS of 0, or no row, lets startup continue. STATUS 1 means
                                // the migration failed, 2 that it has not started, and 3 that it
                                // is in progress; each has its own message.
                                if(0 != rs.getInt("STATUS")) {
                                    int status = rs.getInt("STATUS");
                                    if (1 == status) {
                                        errMsg = "Database migration has failed due to the below error and Applications Manager cannot be started until it is fixed. <br> "+rs.getString("COMMENTS");
                                    } else if(2 == status) {
                                        errMsg = "Database migration is not initiated yet, Please wait until OpManager migrates Applications Manager plugin's database. <br>Migration status can be checked using this URL: http://[Hostname]:[OpManager's Port]/apiclient/ember/index.jsp#/Settings/Basic/MigrationStatus";
                                    } else if(3 == status) {
                                        errMsg = "OpManager is migrating Applications Manager plugin's database. OpManager will start Applications Manager Plugin once the migration is successfully completed.";
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            AMConnectionPool.closeResultSet(rs);
                            PluginUtil.closeOpManagerDBConnection(opmDBConnection);
                        }
                    } else {
                        errMsg = "Unable to get Database connection, please check if Database server is running";
                    }
                }
            } catch(IOException ioe) {
                ioe.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
                AMLog.debug("StartServer |  Exception while verifying OPM-APM Plugin version compatibility and migration status. OpManager About.properties file: "+prop.toString());
            } finally {
                try{
                    if(fis!=null)
                    {
                        fis.close();
                        fis=null;
                    }
                } catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            // Any of these errors opens the error page unless running as a service, records the
            // message and exits with -1.
            if(errMsg!=null){
                if(!checkIfService()){
                    AMErrorPage.openPage(errMsg);
                }
                AMErrorPage.writeStartupAction(errMsg);
                errMsg = errMsg.replace("<br>", "\n");  // No I18N
                AMErrorPage.updateAPMStartupDetailsFile(errMsg);
                StartUtil.printStr(errMsg);
                System.exit(-1);
            }
    }
    try{
        if(dbType.equalsIgnoreCase("pgsql")){ // No I18N
            File startUpLogs_pgsqlTxt = new File(System.getProperty("webnms.rootdir")+File.separator+".."+File.separator+"logs"+File.separator+"StartUpLogs_pgsql.txt"); // No I18N
            if(startUpLogs_pgsqlTxt.exists()){
                // The PostgreSQL startup log is deleted once it passes 3 MB of 1,048,576 bytes
                // each. 3,300,000 bytes is about 3.15 MB and is removed.
                double mb = startUpLogs_pgsqlTxt.length()/(1024*1024.0); // No I18N
                if(mb > 3.0){
                    startUpLogs_pgsqlTxt.delete();
                    StartUtil.printStr("<APM_home>/logs/StartUpLogs_pgsql.txt is deleted"); // No I18N
                }
            }
        }
    }catch(Exception e1){
        e1.printStackTrace();
        StartUtil.printErrStr("Exception during check and deleting <APM_HOME>/logs/StartUpLogs_pgsql.txt if it exceeds 3MB"); // No I18N
    }
    String dbCheckStatus = AMAutomaticPortChanger.getdbcheckstatus();
    
    // db.initialised.time records when database initialisation began.
    System.setProperty("db.initialised.time", String.valueOf(System.currentTimeMillis()));
    statusNotifier.setWebclientInfo("Initializing Database", 20);   //No I18N
    HashMap sqldetails = null;

    if (!iswindows)
       {
         // On Linux, a "true" db check status together with pgsql means the bundled server under
         // pgsql/ is initialised if needed and started here. Any other combination only creates
         // the schema against the configured server.
         if(dbCheckStatus.equalsIgnoreCase("true") && dbType.equalsIgnoreCase("pgsql") ){ // No I18N

             try {                 
                List<String> scriptArgs = new ArrayList<String>();
                // initPGSQLDB.sh runs only when pgsql/data/amdb/postgresql.conf is missing, which
                // is before the database is first created.
                if(!new File("pgsql/data/amdb/postgresql.conf").exists()){//No I18N
                    scriptArgs.add("bin/initPGSQLDB.sh");
                   
                   ProcessBuilderUtil pbu = new ProcessBuilderUtil("/bin/sh", scriptArgs, null, 300);
                   pbu.runProcess();
                   scriptArgs.clear();
                    Scanner sc = null;
                    Scanner sc1 = null;
                    try{
                        String result = "";
                        // The first line of each output buffer is read and dropped before the loop
                        // collects the rest. An empty buffer makes nextLine throw, and the catch
                        // below prints that.
                        sc = new Scanner(pbu.getOutputBuff().toString());
                        String str = sc.nextLine();
                        while(sc.hasNextLine()) {
                            if((str=sc.nextLine()) != null) {
                                result += str + "\n";
                            }
                        }
                        System.out.println("StartServer : main() : initPGSQLDB.sh : InputStream ===================>\n" + result);
                        String error = "";
                        sc1 = new Scanner(pbu.getErrorBuff().toString());
                        String str1 = sc1.nextLine();
                        while(sc1.hasNextLine()) {
                            if((str1 = sc1.nextLine()) != null) {
                                error += str1 + "\n";
                            }
                        }
                        System.out.println("StartServer : main() : initPGSQLDB.sh : ErrorStream ===================>\n" + error);
                    }catch(Exception ex){
                        System.out.println(ex.getMessage());
                    }finally{
                        if(sc!=null){try{sc.close();}catch(Exception ex){System.out.println(ex.getMessage());}}
                        if(sc1!=null){try{sc1.close();}catch(Exception ex){System.out.println(ex.getMessage());}}
                    }
                }          
                checkAmdbPermission(nmshome);
                StartUtil.printStr("StartServer : Starting Linux Bundled PostGres ");    // No I18N
                PGSQLStartupHandler.getInstance().startAndCheckPGSQLStartUpIssues();
                String path=System.getProperty("webnms.rootdir");
                String[] arg={"NMS_HOME",path+"/"}; //No i18N
                StartUtil.printStr("Startserver   :: Main -> CreateSchema :: Linux ");    // No I18N
                CreateSchema.main(arg);
                // Order matters here. generateKey writes the DBPOLL keys that updateEncodeKey
                // reads back, and updateEncodeKey closes the connection, so it runs last.
                sqldetails = getPGSQLConnection();
                if(sqldetails != null)
                    {
                        generateKey(sqldetails);
                        // updatePassforAWS runs only when the bundled database was started: here
                        // on Linux, and below on Windows.
                        updatePassforAWS(sqldetails);
                        getNativePingStatus(sqldetails);
                        updateSSLDetails(sqldetails);
                        updateEncodeKey(sqldetails);

                      }
             } catch(Exception e) {
                 e.printStackTrace();
             }
        }else{ //No i18N
            
            // A remote database on Linux, or any SQL Server: the schema is created and the same
            // key steps run, without the AWS password step.
            try{
                String[] arg = {"NMS_HOME", System.getProperty("webnms.rootdir")+"/"}; //No i18N
                StartUtil.printStr("Startserver  :: Main -> CreateSchema :: Linux :: REMOTEDB ::isPGSQL "+(dbType.equalsIgnoreCase("pgsql"))); // NO I18N
                CreateSchema.main(arg);
                sqldetails = dbType.equalsIgnoreCase("pgsql")?getPGSQLConnection():getConnection(); // No i18N 
                if(sqldetails != null)
                {
					try {
                    generateKey(sqldetails);
                    getNativePingStatus(sqldetails);
                    updateSSLDetails(sqldetails);
                    updateEncodeKey(sqldetails);
                    
					// Outside the plugin, an SQL Server of major version 12 or above may be
					// switched to the Microsoft driver here.
					if(!PluginUtil.isPlugin() && dbType.equalsIgnoreCase("mssql")){
						checkAndChangeMssqlDriver();
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
                }


            }catch(Exception ex){
                ex.printStackTrace();
            }   
        }
    }
else
    {
      // On Windows every configuration goes through startPGSQL. It starts the bundled PostgreSQL
      // only when that is the configured database, and otherwise just creates the schema.
      if(iswindows) //will start pgsql in windows also regardless of default Database or any other
        {
        if(startPGSQL())
        {
        	// CreateWebNmsDB.isDemonstarted is set from the db check status.
        	CreateWebNmsDB.isDemonstarted = dbCheckStatus.equalsIgnoreCase("true");
        	sqldetails = dbType.equalsIgnoreCase("pgsql")?getPGSQLConnection():getConnection(); // No i18n
        	if(sqldetails != null)
        	{
        		generateKey(sqldetails);
                updatePassforAWS(sqldetails);
				// A data prepopulation start skips the ping settings, the SSL details and the key
				// loading.
				if(!Boolean.getBoolean("isDataPrePopulationStart")){
        		    getNativePingStatus(sqldetails);
					updateSSLDetails(sqldetails);
					updateEncodeKey(sqldetails);
        				if(!PluginUtil.isPlugin() && dbType.equalsIgnoreCase("mssql")){
					checkAndChangeMssqlDriver();
				}
                }
			}
        }else{ //No i18N
// A failed database start on Windows exits with status 11.
System.out.println("StartServer: Database could not be started in Windows");
            System.exit(11);
        }

       }
    }
   
    // The proxy details come from install.txt on a managed server's first start. A new connection
    // map is fetched, and its connection is closed here because updateProxyDetails leaves it open.
    if((proxyServerHost != null)&&(proxyServerPort != null))
    {
    	sqldetails = dbType.equalsIgnoreCase("pgsql")?getPGSQLConnection():getConnection(); // No i18n
    	updateProxyDetails(sqldetails);
    	try { ((Connection) sqldetails.get("connection")).close(); } catch (Exception ce) { ce.printStackTrace(); }
    }
	try {
		if ("mssql".equals(dbType)) { // No i18n
			// Runs the SQL Server-specific startup checks.
			AMStartupDBChecks.startCheck();
		}
	} catch (Exception e) {
		e.printStackTrace();
	}

	if (dbType.equalsIgnoreCase("pgsql")) {
		StartUtil.printStr("Data prepopulation | Proceeding to check for Refresh DB operation");
		RefreshPrepopulatedDB refreshDb = new RefreshPrepopulatedDB();
		// RefreshPrepopulatedDB receives a fresh PostgreSQL connection map.
		refreshDb.refresh(getPGSQLConnection());
		StartUtil.printStr("Data prepopulation | Refresh DB check/operation completed");
	}

	try {
		StartUtil.printStr("KeyStore check started");
		AMServerStartupFileChecks.checkKeyStoreFiles();
		StartUtil.printStr("KeyStore check finished");
	} catch (Exception e) {
		e.printStackTrace();
	}
    
    // Admin servers skip the resource id checks. A wrong id range first stops bundled PostgreSQL,
    // then exits with status 0. Otherwise IdMigrationUtil migrates ids on this connection, which
    // is closed afterwards.
    if(!EnterpriseUtil.isAdminServer()){
    	sqldetails = dbType.equalsIgnoreCase("pgsql")?getPGSQLConnection():getConnection(); // No i18n
    	
        Connection con = (Connection)sqldetails.get("connection");
        try{
        	boolean terminate = checkForServerIDRangeStatus(dbType);
            if(terminate){
            	if("pgsql".equalsIgnoreCase(dbType)){
                	CreateWebNmsDB.stopMysqld();
                }
            	System.exit(0);
            }
            new IdMigrationUtil().checkAndMigrateID(con,dbType);
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            try{
                if(con != null) con.close();
            }catch(Exception e1){}
        }
    }
    if(!EnterpriseUtil.isAdminServer()){
 		// One-time rename of custom monitor types whose names fail the name pattern; admin servers
 		// skip it.
 		migrateCustomMonitorTypeName(dbType);
     }
    try {
        // Initializing the thresholds associated to profile handlers before server is started
        sqldetails = dbType.equalsIgnoreCase("pgsql")?getPGSQLConnection():getConnection(); // No i18n
        Connection sqlConn = (Connection)sqldetails.get("connection");
        StartupThresholdProfileAssociationHandler.fetchMAXThresholdIDbeforeServerStartup(sqlConn);
        alterTableForHealthStateInWeblogic(sqldetails,dbType);
    } catch (Exception e) {
        e.printStackTrace();
    }

              System.out.println("StartServer: Calling out the AMInitWebSvr class");
              // InitWebSvr starts the web server with server.xml, context.xml and the root
              // directory.
              InitWebSvr.main(argsforinit);
              setModelPathInZlabsConfigurationFile();
              callservice = false;  
            if(callservice){
                try
                    {
                        String DirToExecute=System.getProperty("webnms.rootdir") + File.separator  + "bin";
                        new ProcessBuilder("cmd", "/C", "/installService.bat").directory(new File(DirToExecute)).start();	 // No i18N
                    }catch(Exception e)
                     {
                         System.out.println("StartServer: Exception in executing the install service script");
                          
                     }
                }
              String argsfornmsstarter[] = null;
			  // On Windows with native ping enabled by getNativePingStatus, Nmsstarter receives
			  // "NATIVE_PING" and "true" after the root directory. Otherwise it receives the root
			  // directory alone.
			  if(iswindows && PingTestConstants.NATIVEPING_TESTS_ENABLED) {
			  	argsfornmsstarter = new String[3];
			  }else {
              	argsfornmsstarter = new String[1];
			  }
				StartUtil.printStr("NATIVE PING ENABLED "+ PingTestConstants.NATIVEPING_TESTS_ENABLED);
              argsfornmsstarter[0] = System.getProperty("webnms.rootdir");
			 if(iswindows && PingTestConstants.NATIVEPING_TESTS_ENABLED) {
			 	argsfornmsstarter[1] = "NATIVE_PING";
				argsfornmsstarter[2] = "true";
			 }
              // property for logging to avoid NPE
              System.setProperty("log4j.configuration", "conf/logging.properties");
         
              // Both monitors share one Timer with a 300000 ms (5 minute) period.
              // ActiveServerVersionMonitor first runs 60 s from now, and HotfixMgmtMonitor 120 s
              // from now, because date is moved forward twice.
              Timer timer=new Timer();
              int pollInterval=300000;
              Date date =new Date();
              date = new Date(date.getTime()+60000);
              timer.scheduleAtFixedRate(new ActiveServerVersionMonitor(),date,pollInterval);
              new Timer();
               pollInterval=300000;
               new Date();
              date = new Date(date.getTime()+60000);
              timer.scheduleAtFixedRate(new HotfixMgmtMonitor(),date,pollInterval);
	      
              // On managed servers with single sign-on this checks the admin server, and in every
              // case it clears AM_ACTIVE_SESSION_USERS, before the modules start.
              checkAdminServerConnection();
              
              statusNotifier.setWebclientInfo("Initializing AppManager Modules", 30); // NO I18N
              // Nmsstarter initialises the modules; the delta agent subscription follows.
              Nmsstarter.main(argsfornmsstarter);
              callDeltaAgentTimer();

              Properties prop = new Properties();
              
              String vmName = ManagementFactory.getRuntimeMXBean().getName();
              // The runtime name has the form pid@host, so "4321@server1" gives "4321".
              String pid = vmName.substring(0, vmName.indexOf("@")); // No I18N
              // The startup details file is read, given ApmProcessId and written back. If it
              // cannot be read, the catch at the end of main skips the remaining steps.
              try (FileInputStream fis = new FileInputStream(new File(AMErrorPage.STARTUP_DETAILS_FILE))) { prop.load(fis); }
              System.setProperty("ApmProcessId", pid); // No I18N
              prop.setProperty("ApmProcessId", pid); // No I18N
              try (FileOutputStream fos = new FileOutputStream(AMErrorPage.STARTUP_DETAILS_FILE)) { prop.store(fos,"Properties for APM Startup Details"); } // No I18N
              StartUtil.printStr("APM process ID : "+pid);
              
              if("true".equalsIgnoreCase(System.getProperty("isConsole")))
                  {
                    System.out.println("Acme IT360 Console started.  Hence initiating the startup of other modules");  
                   
                     // In console mode the licensing class is loaded by name and startOtherModules
                     // is invoked with no arguments. LaunchBrowser.lock, two levels up, is then
                     // deleted.
                     Class c = Class.forName("com.adventnet.it360.licensing.IT360LicenseUtil");
                     Method meth = c.getMethod("startOtherModules");
                     Object result = meth.invoke(new Object []{});
                     Boolean initialized = (Boolean)result;
                     System.out.println("Acme IT360 - startup of other modules initiated");
                 
                     String launchBrowserLockFile = nmshome+File.separator+".."+File.separator+".."+File.separator+"LaunchBrowser.lock"; // No i18N
                     new File(launchBrowserLockFile).delete(); // No i18N
                  }
			  //Adding floating VIP to network adapter
				try {
					IPHandler iphandler = IPHandler.getInstance();
					IPHandler.updateHAConfigFromDBtoFile();
					boolean isVipEnabled = Boolean.valueOf(IPHandler.haConfProps.getProperty("publicIP.enabled")); // NO I18N
					String vip = IPHandler.haConfProps.getProperty("publicIP.ipaddr"); // NO I18N
					// When the high-availability config enables a public IP, the VIP is added on a
					// separate thread named after the address and the current time.
					if(isVipEnabled && vip!=null) {
						new Thread(() -> IPHandler.addVIPtoNetworkAdapter(), "AddVIP#" + vip+new Timestamp(System.currentTimeMillis())).start();
					}
				} catch(Exception e1) {
					e1.printStackTrace();
					AMLog.debug("startServer : main() : AddVIP::addVIPtoNetworkAdapter()::Error message="+e1.getMessage());
				}
              // Managed servers outside demo setups report a non-default SSL port and their id
              // range to the admin server.
              if (!DemoUtil.isDemoSetup() && EnterpriseUtil.MANAGED_SERVER.equals(serverType)) {
				  updateSSLPortAndGlobalRange();
			  }
       }catch (Exception e){
            e.printStackTrace();
       }finally{
       	// The finally block also runs after the early return for a failed registration. On managed
       	// servers it stores the sync key after EnterpriseUtil decodes it as UTF-8.
       	if(sychKeyFromAdmin != null && EnterpriseUtil.isManagedServer())
       	{
       		EnterpriseUtil.insertAdminSyncKey(EnterpriseUtil.decodeString(sychKeyFromAdmin,"UTF-8"));
			try{
               	    StartUtil.printStr("Sync key from admin is retrieved [2] : "+ (sychKeyFromAdmin != null && sychKeyFromAdmin.length()>10?sychKeyFromAdmin.substring(10)+"****":("["+sychKeyFromAdmin+"]")));
            }
            catch(Exception e1){
                StartUtil.printStr(e1.getMessage());
            }
       	}
       }
   }

	/**
	 * To subscribe to delta agent and log if the subscription was successfull
	 */
	private static void callDeltaAgentTimer() {
		// The listener class is loaded through the thread's context class loader and subscribed to
		// startupNotification. A missing class or a failed subscription is only logged.
		try {
			StartUtil.printStr("callDeltaAgentTimer::Subscribing to delta agent");
            String agentListener = "com.zoho.delta.agent.DeltaAgent";
            MessageListener startupListenerInstance = (MessageListener) Thread.currentThread().getContextClassLoader().loadClass(agentListener).newInstance();
            Messenger.subscribe("startupNotification", startupListenerInstance, true, null);
            StartUtil.printStr("callDeltaAgentTimer::Successfully subscribed to delta agent");
		}
		catch(Exception e) {
			StartUtil.printStr(e.getMessage());
		}
			
	}
	/**
	 * Sets the JSSE keystore and truststore system properties and registers the Bouncy Castle
	 * provider, using the FIPS variant when FIPS is enabled. On the first start after FIPS is
	 * switched, keystores are converted or restored and server.xml's keystoreType is updated.
	 * am.fips.isFirstStartup is then set to false so this happens once. Any failure shuts the
	 * server down.
	 */
	public static void updateKeyStoreProperties()
	{
		try
		{
			boolean isFIPS = FIPSUtil.isFIPSEnabled();
			String provider ="org.bouncycastle.jce.provider.BouncyCastleProvider";
			if(isFIPS)
			{
				StartUtil.printStr("StartServer :: FIPS Mode is Enabled ");
				provider = "org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider";
				System.setProperty("javax.net.ssl.keyStoreProvider", "BCFIPS");
		        System.setProperty("ssl.KeyManagerFactory.algorithm", "PKIX");
		        System.setProperty("am.fips.isEnabled", "true");
			}
			// The truststore password and the keystore and truststore types come from FIPSUtil in
			// both modes.
			System.setProperty("javax.net.ssl.trustStorePassword", FIPSUtil.getJVMsTruststorePassword());
			System.setProperty("javax.net.ssl.keyStoreType",FIPSUtil.getKeyStoreType());
			System.setProperty("javax.net.ssl.trustStoreType",FIPSUtil.getKeyStoreType());
			bcProvider = (Provider) Class.forName(provider).newInstance();
			if(bcProvider!=null && Security.getProvider(bcProvider.getName())==null)
			{
				// The provider is inserted at position 3 only when none with its name is
				// registered. Providers already at position 3 or later move down one.
				Security.insertProviderAt(bcProvider, 3);
			}
			if(FIPSUtil.isFIPSFirstStartup())
			{
				if(isFIPS)
				{
					CertificateConversionUtil.convertCertsToBCFKS();
					AMSecurityUtil.overWriteSSLConfigurationInServer_xml("keystoreType", "BCFKS");
				}
				else
				{
					StartUtil.printStr("StartServer :: FIPS Disabled - First Startup ");
					FIPSUtil.updateKeyStoreFiles();
					APMKeystore.takeBackupOfLatestKeystoreFiles();
					AMSecurityUtil.overWriteSSLConfigurationInServer_xml("keystoreType", "JKS");
				}
				AMSecurityUtil.updatePropertyInFile(Constants.AMSERVER_PROPS_PATH, "am.fips.isFirstStartup", "false");
			}
		}
		catch(Exception ex)
		{
			StartUtil.printStr("Shutting down APM, as problem occured with fips operation :" + "\n " +ex.getMessage() );
			AMErrorPage.writeShutdownAction("Exception During FIPS Operation :: isFIPSEnabled :: " + FIPSUtil.isFIPSEnabled() + " :: Error :: " + ex.getMessage());
			ex.printStackTrace();
				try
				{
					ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
				}
				catch (ShutDownException exp){exp.printStackTrace();}
				catch (Exception e) {e.printStackTrace();}
		}



	}
	
	
	/**
	* This method return a boolean value whether the server has started with the wrong ServerID range or not.
	* 
	* @param dbType - Type of DB which our Application Manager currently running.
	* @return true - Server has started with wrong ServerID Range so build startup process will be terminated. 
	*/
	private static boolean checkForServerIDRangeStatus(String dbType) {
		// Returns true when startup must stop because the resource ids do not fit the server id
		// range, or because a managed server's id migration failed. Before returning true it shows
		// the message. It opens and closes its own connection.
		ResultSet rs = null;
		ResultSet rs1 = null;
		Connection con = null;
		boolean terminateStartup = false;
		Statement stmt = null;
		Statement stmt1 = null;
		try {
			String errMsg = null;
			HashMap sqldetails = dbType.equalsIgnoreCase("pgsql") ? getPGSQLConnection() : getConnection();
			con = (Connection) sqldetails.get("connection");
			stmt1 = con.createStatement();		
			// Resource ids above 10,000,000 fall into ranges of 10,000,000 each. Dividing by that
			// number gives the range, so 30000005 is range 3.
			rs1 = stmt1.executeQuery("Select min(RESOURCEID),max(resourceid) from AM_ManagedObject where RESOURCEID>10000000");
			long minValue=-1;
			long maxValue=-1;
			if(rs1.next()) {
				// With no such rows, min and max are SQL NULL and getLong returns 0, so the range
				// check is skipped.
				minValue = rs1.getLong(1)/10000000l;
				maxValue = rs1.getLong(2)/10000000l;
				// The range must match the distributed start resource id unless that is "N.A" or
				// empty. A minimum of 30000005 against a start id of 20000000 compares 3 with 2
				// and ends startup.
				if(minValue!=0 && !("N.A").equals(EnterpriseUtil.getDistributedStartResourceId()) && !("").equals(EnterpriseUtil.getDistributedStartResourceId()) && minValue!=(Long.parseLong(EnterpriseUtil.getDistributedStartResourceId())/10000000l)) {
					errMsg = "It seems that the server has started with the wrong ServerID range. Please contact the Applications Manager support team product-support@vendor.example for further assistance. As a result, the build startup process will be terminated.";
					terminateStartup = true;
				}
			}
			if(!terminateStartup && EnterpriseUtil.isManagedServer()) {
				stmt = con.createStatement();
				rs = stmt.executeQuery("Select STATUS,MESSAGE from ID_MIGRATION_STATUS order by ID desc");
				if(rs.next()) {	
					String migrationStatus = rs.getString("STATUS");
					// On a managed server, the newest ID_MIGRATION_STATUS row stops startup when
					// its STATUS is exactly "FAILED" and the ids span more than one range, for
					// example minimum range 2 and maximum range 3.
					if(! (("COMPLETED").equalsIgnoreCase(migrationStatus) ||("NOTSTARTED").equalsIgnoreCase(migrationStatus)) && ("FAILED").equals(rs.getString("STATUS")) && minValue!=maxValue) {
						errMsg = "Server id migration was not completed properly due to error : "+rs.getString("MESSAGE")+". Should not start Applications Manager until migration completed.";
						terminateStartup = true;
					}
				}
			}
			// The message is written to the startup action file, the console, an error page and
			// the details file; the caller then exits.
			if(terminateStartup) {
                   try	{
					AMErrorPage.writeStartupAction(errMsg);
					AMServerStartup.consolePrintStr(errMsg);
					AMErrorPage.openPage(errMsg);
					AMErrorPage.updateAPMStartupDetailsFile(errMsg);
                   } catch(Exception ex) {
						ex.printStackTrace();
                   }
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				if (rs1 != null) {
					rs1.close();
				}
				if (stmt1 != null) {
					stmt1.close();
				}
			}catch(Exception e){e.printStackTrace();}
		}
		return terminateStartup;
	}

    // Exits the server when the amdb directory permissions are neither 0700 nor 0750.
    private static void checkAmdbPermission(String nmshome) {
        String amdbPath = nmshome + File.separator + "pgsql" + File.separator + "data" + File.separator + "amdb";
        String cmd = "stat " + amdbPath + " | egrep -i \"Access: \\(\" ";
        String[] command = { "/bin/sh", "-c", cmd };
        try {
            // stat prints a line such as "Access: (0750/drwxr-x---)". getOutput keeps the text
            // before the first "/" and removes "Access: (", giving "0750". An empty result, such
            // as from a failed command, passes the check, while "0755" exits with status 11.
            String res = getOutput(command, StartServer.host);
            if ((!(res.equals("")) && (!(res.equals("0700")) && !(res.equals("0750"))))) {
                String str = "Check the permission of AppManager/working/pgsql/data/amdb directory.<br>Permissions should be u=rwx (0700) or u=rwx,g=rx (0750).";
    			AMServerStartup.consolePrintStr(str.replace("<br>"," "));
    			Map<String,String> qlink = new HashMap<>();
    			qlink.put("https://kb.example/articles/postgresql-startup-issues", "Issues while installing or starting Applications Manager with PostgreSQL backend database");
    			AMErrorPage.openPage(str+AMErrorPage.getQLinksDiv("Quick Links",qlink));
    			StartUtil.printStr("Exiting due to invalid permission of amdb directory");
    			System.exit(11);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Exception got when checking the permission of <AppManager>/working/pgsql/data/amdb directory : "+e.getMessage());
        }
    }
    
    /**
     * Renames custom monitor types (AMCREATED='NO') whose name part fails the resource type name
     * pattern. Each rename is applied to every table that stores the type name and recorded with
     * addUpdateQueryToFile. The custommonitor.type.migration.completed marker stops it from
     * running again.
     */
    private static void migrateCustomMonitorTypeName(String dbType) {
        StartUtil.printStr("Method to migrated custom type is called..");
        ResultSet rs = null;
        Connection con = null;
        boolean migrationSuccess = true;
        Statement stmt = null;
        Statement stmt1 = null;
        try {
            boolean proceedMigration = true;
            HashMap sqldetails = dbType.equalsIgnoreCase("pgsql") ? getPGSQLConnection() : getConnection();
            con = (Connection) sqldetails.get("connection");
            try {
                stmt = con.createStatement();
                rs = stmt.executeQuery("SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME='custommonitor.type.migration.completed'");
                if (rs.next()) {
                    // Any VALUE other than "true" lets the migration run again.
                    proceedMigration = !"true".equals(rs.getString("VALUE"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    rs.close();
                    stmt.close();
                } catch (Exception e) {
                }
            }
            
            if (proceedMigration) {
                stmt = con.createStatement();
                String query = "SELECT TYPEID,TYPENAME FROM AM_MONITOR_TYPES WHERE AMCREATED='NO'";
                rs = stmt.executeQuery(query);
                
                String monitorType = null;
                long typeid = 0;
                String newTypeName;
                String charToAppend;
                String typeName;
                String serverId;
                String validString;
                String sqlStr;
                boolean allTypesMigrated = true;
                while (rs.next()) {
                    monitorType = rs.getString("TYPENAME");
                    typeid = rs.getLong("TYPEID");
                    // Type names have the form name_serverId, split at the last "_". "Disk
                    // Check_2" gives the name "Disk Check" and server id "2". A name without "_"
                    // makes substring throw, which ends the whole migration without writing the
                    // marker.
                    typeName = monitorType.substring(0, monitorType.lastIndexOf("_"));
                    serverId = monitorType.substring(monitorType.lastIndexOf("_") + 1, monitorType.length());
                    validString = com.adventnet.appmanager.util.AMSecurityUtil.matchResourceTypeNamePattern(typeName);
                    // A null from matchResourceTypeNamePattern means the name fails the pattern.
                    // Only then is the type renamed: the valid name, the value from
                    // getAlphaNumericValue(4), and the server id, joined by "_".
                    if(validString == null){
                    	charToAppend = com.adventnet.appmanager.util.AMSecurityUtil.getAlphaNumericValue(4);
                    	validString = com.adventnet.appmanager.util.AMSecurityUtil.getValidResourceTypeName(typeName);
                    	newTypeName = validString + "_" + charToAppend + "_" + serverId;
                    	// Besides the type itself, the types that continue it with "_", such as its table
                    	// rows "<type>_<table>_ROW". '!' escapes LIKE's wildcards, so "Foo_1" leaves "Foo_10".
                    	String subTypePattern = monitorType.replaceAll("[!%_]", "!$0") + "!_%";
                    	StartUtil.printStr("Migrationg custom monitor type "+monitorType + " to new type name : "+newTypeName);
                    	
                    // Attributes of the type's script tables have resource types ending in _ROW.
                    // They are matched by LIKE on the old name and by the script id, which is
                    // bound as the trailing typeid parameter.
                    sqlStr = "update AM_ATTRIBUTES set RESOURCETYPE = replace("+"RESOURCETYPE"+",?,?) where RESOURCETYPE like ? and ATTRIBUTEID in (select c.ATTRIBUTEID from AM_CAM_DC_ATTRIBUTES c join AM_SCRIPT_TABLES s on c.GROUPID=s.TABLEID and s.SCRIPTID=?)";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{monitorType, newTypeName, monitorType+"%_ROW"}, typeid);
                    
                    sqlStr = "update AM_ATTRIBUTES set RESOURCETYPE =? where RESOURCETYPE=? and ATTRIBUTEID>10000000";
                    // Covers attributes with ids above 10,000,000 that carry exactly the old type
                    // name.
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{newTypeName, monitorType});
                    
                    // Alert and event texts are rewritten for monitors of this type and, in the
                    // next pair of updates, for their parent resources.
                    sqlStr = "update Alert set MMESSAGE = replace("+"MMESSAGE"+",?,?) where SOURCE in (select RESOURCEID from AM_ManagedObject where TYPE=?)";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{monitorType,newTypeName,monitorType});
                    
                    sqlStr = "update Event set TEXT = replace("+"TEXT"+",?,?) where SOURCE in (select RESOURCEID from AM_ManagedObject where TYPE=?)";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{monitorType,newTypeName,monitorType});
                    
                    sqlStr = "update Alert set MMESSAGE = replace(MMESSAGE,?,?) where SOURCE in (select p.PARENTID from AM_ManagedObject m join AM_PARENTCHILDMAPPER p on m.RESOURCEID=p.CHILDID AND TYPE=?)";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{monitorType,newTypeName,monitorType});
                    
                    sqlStr = "update Event set TEXT = replace(TEXT,?,?) where SOURCE in (select p.PARENTID from AM_ManagedObject m join AM_PARENTCHILDMAPPER p on m.RESOURCEID=p.CHILDID AND TYPE=?)";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{monitorType,newTypeName,monitorType});
                    
                    sqlStr = "update AM_EventHistoryData set TEXT = replace("+"TEXT"+",?,?) where RESID in (select RESOURCEID from AM_ManagedObject where TYPE=?)";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{monitorType,newTypeName,monitorType});
                    
                    sqlStr = "update AM_PredefinedAction set RESOURCETYPE=? where RESOURCETYPE=?";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{newTypeName, monitorType});
                    
                    sqlStr = "update AM_PredefinedThreshold set RESOURCETYPE=? where RESOURCETYPE=?";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{newTypeName, monitorType});
                    
                    sqlStr = "update AM_Custom_Archival_Mapping set NAME=? where NAME=?";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{newTypeName, monitorType});
                    
                    sqlStr = "update AM_Custom_Archival_Mapping set NAME = replace(NAME,?,?) where NAME like ?";
                    // Archival mapping names that extend the type with "#" have the old name
                    // replaced inside them.
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{monitorType,newTypeName,monitorType+"#%"});
                    
                    sqlStr = "update AM_HEALTH_ALERTDATA set MESSAGE = replace("+"MESSAGE"+",?,?) where RESID in (select RESOURCEID from AM_ManagedObject where TYPE=?)";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{monitorType,newTypeName,monitorType});
                    
                    sqlStr = "update AM_HEALTH_ALERTDATA set MESSAGE = replace(MESSAGE,?,?) where RESID in (select p.PARENTID from AM_ManagedObject m join AM_PARENTCHILDMAPPER p on m.RESOURCEID=p.CHILDID AND TYPE=?)";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{monitorType,newTypeName,monitorType});
                    
                    sqlStr = "update AM_MANAGEDSERVER_DEPENDENTDEVICE set RESOURCETYPE=? where RESOURCETYPE=?";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{newTypeName, monitorType});
                    
                    sqlStr = "update AM_MYPAGE_WIDGETS set RESOURCETYPE=? where RESOURCETYPE=?";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{newTypeName, monitorType});
                    
                    sqlStr = "update AM_WIDGETS_ASSOCIATEDTYPES set ASSOCIATEDTYPES=replace("+"ASSOCIATEDTYPES"+",?,?) where ASSOCIATEDTYPES=? or ASSOCIATEDTYPES like ? escape '!'";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{monitorType, newTypeName, monitorType, subTypePattern});
                    
                    sqlStr = "update AM_SCHEDULER_RESOURCETYPE set RESOURCETYPE=? where RESOURCETYPE=?";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{newTypeName, monitorType});
                    
                    sqlStr = "update AM_ManagedResourceType set "+"RESOURCETYPE"+" = replace("+"RESOURCETYPE"+",?,?)," + "SUBGROUP" + " = replace(" + "SUBGROUP" + ",?,?)," + "DESCRIPTION" + " = replace("+"DESCRIPTION"+",?,?) where RESOURCETYPE=?";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{monitorType,newTypeName,monitorType,newTypeName,monitorType,newTypeName, monitorType});
                    
                    
                    // The TYPE+"-TEMPLATE" rows are renamed here, names and all. The update below
                    // takes only the type and the types that continue it with "_".
                    sqlStr = "update AM_ManagedObject set "+"TYPE"+" = replace("+"TYPE"+",?,?)," + "RESOURCENAME" + " = replace(" + "RESOURCENAME" + ",?,?)," + "DISPLAYNAME" + " = replace("+"DISPLAYNAME"+",?,?)," + "DESCRIPTION" + " = replace("+"DESCRIPTION"+",?,?) where TYPE=?";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{monitorType,newTypeName,monitorType,newTypeName,monitorType,newTypeName,monitorType,newTypeName , monitorType+"-TEMPLATE"});
                    

                    // Each call overwrites migrationSuccess, so only the result of this update
                    // decides whether AM_MONITOR_TYPES is renamed below. Failures of earlier
                    // updates are only logged.
                    sqlStr = "update AM_ManagedObject set "+"TYPE"+"= replace("+"TYPE"+",?,?) where TYPE=? or TYPE like ? escape '!'";
                    migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{monitorType,newTypeName,monitorType,subTypePattern});

                    if(migrationSuccess) {
                        sqlStr = "update AM_MONITOR_TYPES set TYPENAME=? where TYPENAME=? and AMCREATED='NO' and TYPEID=?";
                        migrationSuccess = executeMigrationQuery(con, sqlStr, new String[]{newTypeName, monitorType}, typeid);
                    } 
                    allTypesMigrated = allTypesMigrated && migrationSuccess;
                    // Record the same updates in the update query file
                    EnterpriseUtil.addUpdateQueryToFile("update AM_MONITOR_TYPES set TYPENAME=? where TYPENAME=? and AMCREATED='NO' and TYPEID=?", new String[]{newTypeName, monitorType,String.valueOf(typeid)},new String[]{"string","string","long"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_ATTRIBUTES set RESOURCETYPE = replace("+"RESOURCETYPE"+",?,?) where RESOURCETYPE like ? and ATTRIBUTEID in (select c.ATTRIBUTEID from AM_CAM_DC_ATTRIBUTES c join AM_SCRIPT_TABLES s on c.GROUPID=s.TABLEID and s.SCRIPTID=?)", new String[]{monitorType,newTypeName,monitorType+"%_ROW",String.valueOf(typeid)},new String[]{"string","string","string","long"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_ATTRIBUTES set RESOURCETYPE =? where RESOURCETYPE=? and ATTRIBUTEID>10000000", new String[]{newTypeName,monitorType},new String[]{"string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update Alert set MMESSAGE = replace("+"MMESSAGE"+",?,?) where SOURCE in (select RESOURCEID from AM_ManagedObject where TYPE=?)", new String[]{monitorType,newTypeName,monitorType},new String[]{"string","string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update Event set TEXT = replace("+"TEXT"+",?,?) where SOURCE in (select RESOURCEID from AM_ManagedObject where TYPE=?)", new String[]{monitorType,newTypeName,monitorType},new String[]{"string","string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update Alert set MMESSAGE = replace(MMESSAGE,?,?) where SOURCE in (select p.PARENTID from AM_ManagedObject m join AM_PARENTCHILDMAPPER p on m.RESOURCEID=p.CHILDID AND TYPE=?)", new String[]{monitorType,newTypeName,monitorType},new String[]{"string","string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update Event set TEXT = replace(TEXT,?,?) where SOURCE in (select p.PARENTID from AM_ManagedObject m join AM_PARENTCHILDMAPPER p on m.RESOURCEID=p.CHILDID AND TYPE=?)", new String[]{monitorType,newTypeName,monitorType},new String[]{"string","string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_EventHistoryData set TEXT = replace("+"TEXT"+",?,?) where RESID in (select RESOURCEID from AM_ManagedObject where TYPE=?)", new String[]{monitorType,newTypeName,monitorType},new String[]{"string","string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_PredefinedAction set RESOURCETYPE=? where RESOURCETYPE=?", new String[]{newTypeName, monitorType},new String[]{"string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_PredefinedThreshold set RESOURCETYPE=? where RESOURCETYPE=?", new String[]{newTypeName, monitorType},new String[]{"string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_Custom_Archival_Mapping set NAME=? where NAME=?", new String[]{newTypeName, monitorType},new String[]{"string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_Custom_Archival_Mapping set NAME = replace(NAME,?,?) where NAME like ?", new String[]{monitorType,newTypeName,monitorType+"#%"},new String[]{"string","string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_HEALTH_ALERTDATA set MESSAGE = replace("+"MESSAGE"+",?,?) where RESID in (select RESOURCEID from AM_ManagedObject where TYPE=?)", new String[]{monitorType,newTypeName,monitorType},new String[]{"string","string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_HEALTH_ALERTDATA set MESSAGE = replace(MESSAGE,?,?) where RESID in (select p.PARENTID from AM_ManagedObject m join AM_PARENTCHILDMAPPER p on m.RESOURCEID=p.CHILDID AND TYPE=?)", new String[]{monitorType,newTypeName,monitorType},new String[]{"string","string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_MANAGEDSERVER_DEPENDENTDEVICE set RESOURCETYPE=? where RESOURCETYPE=?", new String[]{newTypeName, monitorType},new String[]{"string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_MYPAGE_WIDGETS set RESOURCETYPE=? where RESOURCETYPE=?", new String[]{newTypeName, monitorType},new String[]{"string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_WIDGETS_ASSOCIATEDTYPES set ASSOCIATEDTYPES=replace("+"ASSOCIATEDTYPES"+",?,?) where ASSOCIATEDTYPES=? or ASSOCIATEDTYPES like ? escape '!'", new String[]{monitorType, newTypeName, monitorType, subTypePattern},new String[]{"string","string","string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_SCHEDULER_RESOURCETYPE set RESOURCETYPE=? where RESOURCETYPE=?", new String[]{newTypeName, monitorType},new String[]{"string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_ManagedResourceType set "+"RESOURCETYPE"+" = replace("+"RESOURCETYPE"+",?,?)," + "SUBGROUP" + " = replace(" + "SUBGROUP" + ",?,?)," + "DESCRIPTION" + " = replace("+"DESCRIPTION"+",?,?) where RESOURCETYPE=?", new String[]{monitorType,newTypeName,monitorType,newTypeName,monitorType,newTypeName, monitorType},new String[]{"string","string","string","string","string","string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_ManagedObject set "+"TYPE"+" = replace("+"TYPE"+",?,?)," + "RESOURCENAME" + " = replace(" + "RESOURCENAME" + ",?,?)," + "DISPLAYNAME" + " = replace("+"DISPLAYNAME"+",?,?)," + "DESCRIPTION" + " = replace("+"DESCRIPTION"+",?,?) where TYPE=?", new String[]{monitorType,newTypeName,monitorType,newTypeName,monitorType,newTypeName,monitorType,newTypeName , monitorType+"-TEMPLATE"},new String[]{"string","string","string","string","string","string","string","string","string"});
                    EnterpriseUtil.addUpdateQueryToFile("update AM_ManagedObject set "+"TYPE"+"= replace("+"TYPE"+",?,?) where TYPE=? or TYPE like ? escape '!'", new String[]{monitorType,newTypeName,monitorType,subTypePattern},new String[]{"string","string","string","string"});
                    }
                }	
                
                // This stays true when no rows match or every type already passes the pattern, so
                // the marker is still written. Otherwise it is false if the final update of any
                // migrated type failed.
                if(allTypesMigrated) {
                    stmt1 = con.createStatement();
                    stmt1.executeUpdate("insert into AM_GLOBALCONFIG VALUES ('custommonitor.type.migration.completed','true')");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (stmt1 != null) {
                    stmt1.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Overload for queries whose parameters are all strings.
     */
    private static boolean executeMigrationQuery(Connection con, String query, String[] paramsList) {
        return executeMigrationQuery(con, query, paramsList, -1);
    }
    
    // A typeid of -1 means the query has no trailing id parameter.
    private static boolean executeMigrationQuery(Connection con, String query, String[] paramsList, long typeid) {
        boolean success = false;
        PreparedStatement ps = null;
        int i=0;
        try {
            ps = con.prepareStatement(query);
            // After the loop, i equals the number of strings, so typeid is bound at position i+1;
            // with three strings it binds parameter 4.
            for(i = 0; i < paramsList.length; i++) {
                ps.setString(i+1, paramsList[i]);
            }
            if(typeid != -1) {
                ps.setLong(i+1, typeid);
            }
            ps.executeUpdate();
            // success is true whenever executeUpdate returns without throwing, even if no rows
            // changed.
            success = true;
        } catch (Exception e) {
            StartUtil.printStr("Query failed to execute : "+query+" with exception "+e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }    
            } catch (Exception e) {
            }
        }
        return success;
    }

	/**
	 * Switches SQL Server 12 or later from jTDS to the Microsoft driver, unless Startup.properties
	 * sets OVERWRITE_DRIVER_FOR_MSSQL_V12_AND_GREATER to true. The MicrosoftJDBC file is brought
	 * up to date first, then copied over the conf, MSSQL and backup files, and DBParamsParser
	 * reloads conf's file. DBQueryUtil.dbMajorVersion comes from getConnection, which main calls
	 * before this.
	 */
	private static void checkAndChangeMssqlDriver() {
		try {
			boolean overwriteDriver = overwriteJdbcDriver();
			StartUtil.printStr("useJtds : "+ overwriteDriver+" | DB Major Version : "+DBQueryUtil.dbMajorVersion+"| useMSJdbcDriver : "+Constants.useMSJdbcDriver);
			if(DBQueryUtil.dbMajorVersion >= 12 && !(overwriteDriver) && !Constants.useMSJdbcDriver) {
				StartUtil.printStr("going to change driver to MS JDBC");
				Constants.useMSJdbcDriver = true;
				String msJdbcFilePath = (System.getProperty("user.dir")+File.separator+"conf"+File.separator+"MSSQL"+File.separator+"MicrosoftJDBC"+File.separator+"database_params.conf");
				encryptDatabaseParamsPassword(msJdbcFilePath);
				copyFile(msJdbcFilePath,(System.getProperty("user.dir")+File.separator+"conf"+File.separator+"database_params.conf"));
				copyFile(msJdbcFilePath,(System.getProperty("user.dir")+File.separator+"conf"+File.separator+"MSSQL"+File.separator+"database_params.conf"));
				copyFile(msJdbcFilePath,(System.getProperty("user.dir")+File.separator+"backup"+File.separator+"configfiles"+File.separator+"database_params.conf"));
				DBParamsParser.getLatestInstance(new File(System.getProperty("user.dir")+File.separator+"conf"+File.separator+"database_params.conf"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			StartUtil.printStr("StartServer.checkAndChangeMssqlDriver :: Exception when changing MSSQL driver - e : " + e.getMessage());
		}
	}
	

	/**
	 * Reads the override from Startup.properties. A missing file or key gives false, which allows
	 * the driver switch.
	 */
	private static boolean overwriteJdbcDriver() {
		java.util.Properties startupProps = new java.util.Properties();
		try {
			startupProps.load(new FileReader(System.getProperty("webnms.rootdir") + File.separator + ".."+ File.separator+"conf"+ File.separator+"Startup.properties"));
		}catch(Exception e) {
			e.printStackTrace();
			StartUtil.printStr("StartServer.overwriteJdbcDriver() :: Exception when getting value from startup.properties :: error message : " + e.getMessage() );
		}
		boolean overwriteDriver = Boolean.valueOf(startupProps.getProperty("OVERWRITE_DRIVER_FOR_MSSQL_V12_AND_GREATER", "false"));
		return overwriteDriver;
	}

	/**
	 * Runs a command and returns its output in the form stat gives: everything before the first
	 * "/", with "Access: (" removed. The stream reader is polled every 50 ms until it finishes or
	 * reports a timeout, after which the process is killed. A non-zero exit code makes the result
	 * empty.
	 */
	private static String getOutput(String[] command, String hostName){
		StartUtil.printStr("Command going to execute : "+ Arrays.toString(command));
		ProcessBuilder pb = new ProcessBuilder(command);
		String line="";
		Process p=null;
		try {
			p = pb.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		RuntimeProcessStreamReader streamReader = new RuntimeProcessStreamReader(hostName,command.toString(), p, 2000);
		streamReader.start();
		while(streamReader.finished!=true)
		{
			try
			{
				Thread.sleep(50);
				if(streamReader.isTimeoutExceeded())
				{
					break;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

		if(streamReader.finished!=true){
			StartUtil.printErrStr("host::::"+hostName+"  command::::"+Arrays.toString(command)+"   alive::::"+streamReader.isAlive());
			streamReader.killProcess();
			streamReader.intr();
		}
		if(streamReader.outputBuff!=null){
			line = streamReader.outputBuff.toString();
			line = line.split("/", 2)[0];
			line = line.replace("Access: (","");
			StartUtil.printStr("command output : "+ line );
		}
		if(streamReader.errorBuff!=null){
			if(streamReader.errorBuff.length()>0)
			{
				StartUtil.printErrStr(streamReader.errorBuff.toString());
			}
		}
		if(p.exitValue()!=0){
			line ="";
		}
		return line;
	}

	/**
	 * Points model.storage.path in the anomaly model configuration at the absolute path of the
	 * model data folder. It then copies that configuration to conf/configuration.properties under
	 * the root directory. Properties.store rewrites the file with escaped keys and a timestamp
	 * comment, so the original comments and key order are not kept.
	 */
	private static void setModelPathInZlabsConfigurationFile()	{
		// load.resource=conf is set before the configuration is read.
		System.setProperty("load.resource", "conf");
		FileInputStream fis = null;
		FileOutputStream fos = null;
		Properties bufferProps = new Properties();
		try {
			fis = new FileInputStream(ZLabsAnomalyConstants.ML_CONFIGURATION_PATH);
			bufferProps.load(fis);
			String fileName = new File(ZLabsAnomalyConstants.ML_DATA_FOLDER).getAbsolutePath();
			StartUtil.printStr("setModelPathInZlabsConfigurationFile :::" + fileName);
			bufferProps.setProperty("model.storage.path", fileName);
			fos = new FileOutputStream(ZLabsAnomalyConstants.ML_CONFIGURATION_PATH);
			bufferProps.store(fos, null);
			} catch (Exception iex) {
			iex.printStackTrace();
			StartUtil.printStr("Exception while reading from Zlabs configuration.properties : " + iex.getMessage());
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				StartUtil.printStr("[com.adventnet.appmanager.util.Constants.getFaultProperties()] Exception while closing FileInputStream while getting the properties from Fault.properties file" + e.getMessage());
			}
		}
		File destFile = new File(System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "configuration.properties");
		try {
			FileUtils.copyFile(new File(ZLabsAnomalyConstants.ML_CONFIGURATION_PATH), destFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Checks free disk space with the OS-specific helper. With enough space, the startup file
	 * checks run, and their errors are only printed. Otherwise startup stops with exit code 0x33
	 * (51) after the message is recorded and shown.
	 */
	private static void checkConfigs(String nmshome)
	{
		try
		{
			boolean hasEnoughSpace = false;
			StartUtil.printStr("StartUpChecks : Checking for space");

			if(iswindows)
			{
				hasEnoughSpace = AMServerStartup.checkspaceforwindows(nmshome);
			}
			else
			{
				hasEnoughSpace = AppManagerStartUpUtil.checkspaceforlinux(nmshome);
			}

			if(hasEnoughSpace)
			{
				try
				{
					StartUtil.printStr("StartUpChecks : started...");
					AMServerStartupFileChecks.startCheck();
					StartUtil.printStr("StartUpChecks : finished...");
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				String message = "Unable to start the product due to insufficient disk space. Available disk space should be greater than 200MB.";
				AMErrorPage.writeStartupAction(message);
				AMServerStartup.consolePrintStr(message);
				AMErrorPage.updateAPMStartupDetailsFile(message);
				StartUtil.printStr("Exiting due to insufficeient disk space");
				AMServerStartup.openErrorPage(message);
				System.exit(0x33);
			}


		}
		catch(Exception e)
		{
			StartUtil.printStr("StartUpChecks : Exception in checkConfigs : Message=> "+e.getMessage());
			e.printStackTrace();
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	//Proxy Settings
	/////////////////////////////////////////////////////////////////////////////
	/**
	 * Initialise the proxy information in HTTPConnection
	 * @param host proxy host
	 * @param port proxy port number
	 */
	public static void initProxyServer(String host, int port)
	{
		// Sets the proxy for HTTPClient connections created after this call.
		HTTPConnection.setProxyServer(host,port);
	}   

	/**
	 * Updates the MSSQL database_params.conf files with the host, port, database,
	 * user and password taken during installation
	 */
	private static void updateDatabaseParams(Properties p) throws Exception{
		// Writes install.txt's SQL Server settings into the parameter files. The plugin updates
		// only the MSSQL file. Otherwise both driver files are updated, and the one selected by
		// Constants.isMSJdbcDriver() is copied over the MSSQL file. A driver file that did not
		// exist is created empty and stays empty, since it has no lines to update.
		try
		{   
			File paramFile = null;
			File srcParamsFile = null;
			File srcParamsFile2 = null;
			System.out.println("Trying to update the data taken during installation "+
			"in the database_params.conf script file");
			paramFile = new File(System.getProperty("user.dir")+ File.separator + "conf" + File.separator+"MSSQL"+File.separator+"database_params.conf");
			if(PluginUtil.isPlugin()) {
				updateDBParamsFile(p, paramFile);
			} else {
				try {
					if(Constants.isMSJdbcDriver()) {
						srcParamsFile = new File(System.getProperty("user.dir")+ File.separator + "conf" + File.separator+"MSSQL"+File.separator+"MicrosoftJDBC"+File.separator+"database_params.conf");
						srcParamsFile2 = new File(System.getProperty("user.dir")+ File.separator + "conf" + File.separator+"MSSQL"+File.separator+"JTDS"+File.separator+"database_params.conf");
					} else {
						srcParamsFile = new File(System.getProperty("user.dir")+ File.separator + "conf" + File.separator+"MSSQL"+File.separator+"JTDS"+File.separator+"database_params.conf");
						srcParamsFile2 = new File(System.getProperty("user.dir")+ File.separator + "conf" + File.separator+"MSSQL"+File.separator+"MicrosoftJDBC"+File.separator+"database_params.conf");
					}
					if( !srcParamsFile.exists()) {
						 srcParamsFile.createNewFile();
					}

					if(!srcParamsFile2.exists()) {
						srcParamsFile2.createNewFile();
					}

					updateDBParamsFile(p,srcParamsFile);
					updateDBParamsFile(p,srcParamsFile2);
					copyFile(srcParamsFile.getAbsolutePath(), paramFile.getAbsolutePath());
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the URL, username and password lines of one parameter file from install.txt-style
	 * properties: HOSTNAME, PORTNUMBER, DATABASE, USERNAME, PASSWORD, and optionally msinstance,
	 * mssqlauth and ForceEncryption. Every other line is copied unchanged. parseSqlDBParams
	 * produces the same keys, so one driver's file can be regenerated from another's.
	 */
	private static void updateDBParamsFile(Properties p, File paramFile) throws Exception {
		BufferedReader paramreader = null;
		try {
			paramreader = new BufferedReader(new FileReader(paramFile));
			String line = null;
			StringBuffer linesbuffer = new StringBuffer();
			// Domain value appended if present
			String domain = null; 
			String user = p.getProperty("USERNAME").trim();
			String defaultInstance = "--Named Instance--";
			String instance = p.getProperty("msinstance");
			// ForceEncryption "true" becomes ssl=request for jTDS and sslProtocol=TLSv1.2 for the
			// Microsoft driver.
			boolean isSQLForceEncryptionEnabled = p.containsKey("ForceEncryption") ? Boolean.valueOf(p.getProperty("ForceEncryption")) : false;
			String sqlForceEncryption = isSQLForceEncryptionEnabled ? "request" : null;
			
			// With Windows authentication, "CORP\svc" splits into domain CORP and user svc. A user
			// without a backslash keeps its value, and no domain is set.
			if ("windows".equals(p.getProperty("mssqlauth"))) {
				//If windows auth
				if (user.indexOf("\\") != -1) {
					//Windows auth is selected and domain is provided
					domain = user.substring(0, user.indexOf("\\"));
					user = user.substring(user.indexOf("\\") + 1);
					//For DB config
					System.setProperty("mssqlauth", "windows");
					StartUtil.printStr("STARTSERVER Windows Authentication");
				} else {
					StartUtil.printStr("STARTSERVER Sa Authentication");
				}
			}
			while ((line = paramreader.readLine()) != null) {
				if (line.indexOf("jdbc:jtds:sqlserver://") != -1) {
					int index = line.indexOf("//") + 2;
					StringBuffer buffer = new StringBuffer();
					buffer.append(line.substring(0, index));
					buffer.append(p.getProperty("HOSTNAME").trim());
					String temp = line.substring(index, line.length());
					buffer.append(":" + p.getProperty("PORTNUMBER"));
					buffer.append("/" + p.getProperty("DATABASE").trim());
					if (domain != null) {
						buffer.append(";domain=" + domain);
						System.setProperty("msdomain", domain);
					}
					// The text "--Named Instance--" means no named instance was chosen.
					if (instance != null && !instance.equals(defaultInstance)) {
						buffer.append(";instance=" + instance);
						System.setProperty("msinstance", instance);
					}
					if (sqlForceEncryption != null) {
						buffer.append(";ssl=").append(sqlForceEncryption);
						System.setProperty("forceencryption", sqlForceEncryption);
					}
					
					// appName is added whenever product.name is the main product name.
					if (System.getProperty("product.name") != null && System.getProperty("product.name").equals("Applications Manager")) {
					  buffer.append(";appName=ApplicationsManager");
					}
					if(line.indexOf("sendStringParametersAsUnicode") == -1) {
					  buffer.append(";sendStringParametersAsUnicode=false");
					}
					if(line.indexOf("useNTLMv2") == -1) buffer.append(";useNTLMv2=true");
					if(line.indexOf("loginTimeout") == -1) buffer.append(";loginTimeout=60");
					if(line.indexOf("socketTimeout") == -1) buffer.append(";socketTimeout=300");
					if(line.indexOf("batchSize") == -1) buffer.append(";batchSize=100");

					buffer.append(temp.substring(temp.indexOf("AppModules") - 1, temp.length()));
					line = buffer.toString();
				} else if (line.indexOf("jdbc:sqlserver://") != -1) {
					int index = line.indexOf("//") + 2;
					StringBuffer buffer = new StringBuffer();
					buffer.append(line.substring(0, index));
					buffer.append(p.getProperty("HOSTNAME").trim());
					String temp = line.substring(index, line.length());
					// A named instance is written as host\instance with no port; without one,
					// host:port is used.
					if (instance != null && !instance.equals(defaultInstance)) {
						buffer.append("\\" + instance);
						System.setProperty("msinstance", instance);
					} else {
						buffer.append(":" + p.getProperty("PORTNUMBER"));
					}
					buffer.append(";databaseName=" + p.getProperty("DATABASE").trim());
					if (System.getProperty("product.name") != null && System.getProperty("product.name").equals("Applications Manager")) {
						buffer.append(";applicationName=ApplicationsManager");
					}
					if(isSQLForceEncryptionEnabled) {
						buffer.append(";sslProtocol=TLSv1.2");
						System.setProperty("forceencryption", "true");
					}
					if (domain != null) {
						buffer.append(";domain=" + domain);
						System.setProperty("msdomain", domain);
						if (line.indexOf("authenticationScheme=JavaKerberos") == -1) {
							buffer.append(";integratedSecurity=true");
							buffer.append(";authenticationScheme=NTLM");
						}
					}
					if(line.indexOf("useNTLMv2") == -1 && line.indexOf("authenticationScheme=JavaKerberos") == -1) {
						buffer.append(";useNTLMv2=true");
					}
					if(line.indexOf("sendStringParametersAsUnicode") == -1) {
						buffer.append(";sendStringParametersAsUnicode=false");
					}
					// integratedSecurity is added only when the old line lacked it: true for
					// Kerberos, false when no domain was given. A domain already received true
					// above.
					if(line.indexOf("integratedSecurity") == -1) {
						if(line.indexOf("authenticationScheme=JavaKerberos") != -1) { 
							buffer.append(";integratedSecurity=true");
						} else {
							if(domain == null) {
								buffer.append(";integratedSecurity=false");
							}
						}
					}
					if(line.indexOf("loginTimeout") == -1) {
						buffer.append(";loginTimeout=60");
					}
					if(line.indexOf("socketTimeout") == -1) {
						buffer.append(";socketTimeout=600000");
					}
					if(line.indexOf("queryTimeout") == -1) {
						buffer.append(";queryTimeout=300");
					}
					buffer.append(temp.substring(temp.indexOf("AppModules") - 1, temp.length()));
					line = buffer.toString();
				}
				if (line.indexOf("username") != -1 && line.indexOf("AppModules") != -1) {
					// index points just past "username" and one separator character. "username sa
					// AppModules" keeps "username ", then the new user, then " AppModules".
					int index = line.indexOf("username") + 9;
					StringBuffer buffer = new StringBuffer();
					buffer.append(line.substring(0, index));
					buffer.append(user);
					buffer.append(line.substring(line.indexOf("AppModules") - 1, line.length()));
					line = buffer.toString();
				}
				// Lines with "encryptedpassword" also contain "password", so an already encrypted
				// value is replaced with PASSWORD encrypted under the current AMCryptKey. The
				// plugin keeps its line.
				if (line.indexOf("password") != -1 && line.indexOf("AppModules") != -1) {
					if(! PluginUtil.isPlugin()) {
						StringBuffer buffer = new StringBuffer();
						String enc_password = "";
						Properties DB_CryptProps = new Properties();
						DB_CryptProps.load(new FileReader(System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "conf" + File.separator + "DB_Crypt.properties"));
						try{
							enc_password = AMEncryption.encrypt_AES_CBC_withKey(AMEncryption.BASE16_DECODE(DB_CryptProps.getProperty("AMCryptKey").trim()), (p.getProperty("PASSWORD").trim()));
						}catch(Exception e){e.printStackTrace();	}
						buffer.append("encryptedpassword ");
						buffer.append(enc_password);
						buffer.append(line.substring(line.indexOf("AppModules") - 1, line.length()));
						line = buffer.toString();
					}
				}
				linesbuffer.append(line + "\n");
			}
			byte outputBytes[] = linesbuffer.toString().getBytes();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(paramFile);
				fos.write(outputBytes);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					fos.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (paramreader != null) {
				paramreader.close();
			}
		}
	}

	private static Properties parseSqlDBParams(String dbParamsConf) {
		Properties p = new Properties();
		DBParamsParser dbpp = new DBParamsParser();
		try {
			dbpp = DBParamsParser.getInstance(new File(dbParamsConf));
			String jdbcUrl = dbpp.getURL();
			String user = dbpp.getUserName();
			String password = dbpp.getPassword();
			dbpp.getDatabaseName();
			Properties prop = new CreateWebNmsDB().parseURL(jdbcUrl);
			String hostName = prop.getProperty("HOST");
			p.setProperty("PORTNUMBER", prop.getProperty("PORT"));
			p.setProperty("PASSWORD", password);
			if(prop.containsKey("domain")) {
				p.setProperty("mssqlauth", "windows");
				user = prop.getProperty("domain") + "\\" + user;
			}
			p.setProperty("USERNAME", user);
			p.setProperty("HOSTNAME", hostName);
			if (jdbcUrl.indexOf("jdbc:jtds:sqlserver://") != -1) {
				if(prop.containsKey("instance")){
					p.setProperty("msinstance", prop.getProperty("instance"));
				}
				p.setProperty("DATABASE", prop.getProperty("DBNAME"));
				if(prop.containsKey("ssl")) {
					p.setProperty("ForceEncryption", String.valueOf("request".equals(prop.getProperty("ssl"))));
				}
			} else if (jdbcUrl.indexOf("jdbc:sqlserver://") != -1) {
				// For the Microsoft driver a named instance sits inside the host, as in
				// "db1\SQL1", which is split into HOSTNAME "db1" and msinstance "SQL1".
				if(hostName.indexOf("\\") != -1){
					p.setProperty("HOSTNAME", hostName.substring(0, hostName.indexOf("\\")));
					p.setProperty("msinstance", hostName.substring(hostName.indexOf("\\")+1));
				}
				// databaseName from the URL wins, and the parser's database name is the fallback.
				p.setProperty("DATABASE", prop.getProperty("databaseName",dbpp.getDatabaseName()));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		StartUtil.printStr("parseSqlDBParams::: dbParamsConf::"+dbParamsConf);
		// Every key except password is logged.
		for(Object key : p.keySet()) {
			if(!(key.toString().toLowerCase().equals("password"))) {
				StartUtil.printStr("parseSqlDBParams::: Props--> "+key+": "+p.getProperty(key.toString()));
			}
		}
		return p;
	}

    /**
     * This drains standard output on its own thread while reading standard error. resultVal becomes false and
     * stays false once a line reports that the command was not recognized.
     */
    class ScriptOutputReader extends Thread{

        Process p = null;
        /**
         * Starts true, so a script that writes nothing to standard error counts as found.
         * startPGSQL reads it after the script exits or times out.
         */
        Boolean resultVal = true;

        public ScriptOutputReader(String name,Process p) {
            super(name);
            this.p =p;
        }

        public void run()
        {
            try{

                final BufferedReader outReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                // Standard output is drained on a second thread, so the script cannot block on a
                // full output pipe while this thread reads standard error.
                Thread outThread = new Thread(getName() + "-out") {//NO I18N
                    public void run() {
                        try {
                            String line;
                            while ((line = outReader.readLine()) != null) {
                                StartUtil.printStr("Stream::"+line);
                            }
                        } catch (Exception e) {
                        }
                    }
                };
                outThread.start();
                String s = "";

                BufferedReader reader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
                while ((s =reader.readLine()) != null)
                {
                    if(s.indexOf("recognized as an internal or external command")!=-1){
                        resultVal = false;
                        break;
                    }else
                        resultVal = true;
                }
                reader.close();
            }
            catch(Exception e){
            }
        }
    }


    /**
     * Generates the encryption keys stored in DBPOLL
     * @param sqldetails - HashMap containing the connection, url and user name of the database
     *
     */
    public static void generateKey(HashMap sqldetails) {
        // Seeds the DBPOLL key table once per installation and loads the keys. On the first call,
        // when there is no AM_Agent row, it stores the RESOURCES, REPORTS and AGENTREPORT values,
        // encrypted in SQL through DBQueryUtil.AES_ENCRYPT. The later parts add the file key and
        // IV, the probe key on admin servers, the failover key, the AES master key and the module
        // API keys, each guarded by its own marker. The connection stays open for the caller.
        Connection con = null;
        Statement pool = null;

        try {
            con = (Connection)sqldetails.get("connection");
            String mysqlurl = (String)sqldetails.get("urlstring");
            String mysqlusername = (String)sqldetails.get("mysqlusername");
            try {
                pool = con.createStatement();
            }
            catch (Exception e) {
                System.out.println("Server Starting : Error while creating a statement for MySQL server using the url: " + mysqlurl + " and user name : " + mysqlusername);
                e.printStackTrace();
                try {
                    pool.close();
                }
                catch (Exception ex) {
                    pool = null;
                }
                return;
            }

            // pass and pass1 are values from getAlphaNumericValue(25), each encrypted with
            // AMEncryption before storage. z keeps the unencrypted RESOURCES value and is passed
            // as the key argument of the REPORTS and AGENTREPORT inserts.
            String pass = AMSecurityUtil.getAlphaNumericValue(25);
            pass = AMEncryption.encrypt(pass);
            int h = pool.hashCode();
            // 130 random bits printed in base 32 give at most 26 digits, at 5 bits per digit. The
            // appended hashCode may be negative, which adds a "-" sign.
            String val = new BigInteger(130, new SecureRandom()).toString(32);
            // A random value, with this statement's hashCode as suffix.
            val = val+String.valueOf(h); 
            String z=val;
            val = AMEncryption.encrypt(val);
            String pass1 = AMSecurityUtil.getAlphaNumericValue(25);
            pass1 = AMEncryption.encrypt(pass1);
            ResultSet rs = null;
            try {
                rs = pool.executeQuery("Select VALUE from AM_GLOBALCONFIG WHERE NAME='AM_Agent'");
                // Under data prepopulation nothing is inserted, even when the marker is missing.
                if (!Boolean.getBoolean("isDataPrePopulationStart") && !rs.next()) {
                    DBQueryUtil.AES_ENCRYPT("'" + val + "'", "'tuc334#$'"); //No I18N
                    pool.executeUpdate("insert into DBPOLL values ('RESOURCES',"+ DBQueryUtil.AES_ENCRYPT("'" + val + "'", "'tuc334#$'")+")");
                    pool.executeUpdate("insert into DBPOLL values ('REPORTS',"+ DBQueryUtil.AES_ENCRYPT("'" + pass1 + "'", "'" + z + "'")+")");
                    pool.executeUpdate("insert into DBPOLL  values ('AGENTREPORT',"+ DBQueryUtil.AES_ENCRYPT("'" + pass + "'", "'" + z + "'")+")");
                    pool.executeUpdate("insert into AM_GLOBALCONFIG values ('AM_Agent','true')");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
            	if(rs != null){
            		rs.close();
            	}
            }

            if (!Boolean.getBoolean("isDataPrePopulationStart")) {
                // ENCODEKEY is read back from the RESOURCES row and serves as the key argument for
                // the later DBPOLL inserts.
                Constants.ENCODEKEY = getValueForReport("tuc334#$", "RESOURCES", con);
                UserCreationUtil.createDefaultUserProfile(con, pool); // creating the default user profile
            }
            ResultSet res = null;
            boolean encryptionKeyCreated = false;
            try {
                res = pool.executeQuery("select VALUE from AM_GLOBALCONFIG where NAME='am.file.encrypt.key.created'");
                if (res.next()) {
                    encryptionKeyCreated = "true".equalsIgnoreCase(res.getString("VALUE"));
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            } finally {
                if(res != null) {
                    res.close();
                }
            }
            // The file key is an AES key from KeyGenerator with the provider's default size,
            // Base64-encoded and also kept in Constants. The IV row follows, and a failure there
            // still lets the marker row be written.
            if (!Boolean.getBoolean("isDataPrePopulationStart") && !encryptionKeyCreated) {
                try {
                    KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");  
                    keyGenerator.init(new SecureRandom());  
                    SecretKey key = keyGenerator.generateKey();  
                    Base64.Encoder base64encoder = Base64.getEncoder() ;
                    String keyString = base64encoder.encodeToString(key.getEncoded());
                    Constants.setFileKey(keyString);
                    String encodeKey = getValueForReport("tuc334#$", "RESOURCES", con);
                    pool.executeUpdate("insert into DBPOLL  values ('FILE',"+ DBQueryUtil.AES_ENCRYPT("'" + AMEncryption.encrypt(keyString) + "'", "'" + encodeKey + "'")+")");
                    //Generating IV and inserting it in DB.
                    try
                    {
                    	FileEncryptUtil.generateIV();
                    	pool.executeUpdate("insert into DBPOLL  values ('FILEIV',"+ DBQueryUtil.AES_ENCRYPT("'" + AMEncryption.encrypt(Constants.getFileIV()) + "'", "'" + encodeKey + "'")+")");
                    } 
                    catch(Exception e) 
                    {
                      e.printStackTrace();
                    } 
                    pool.executeUpdate("insert into AM_GLOBALCONFIG values ('am.file.encrypt.key.created','true')");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            /**
             * On the admin server, the probe registration key is generated if it is not present yet.
             */
            try {
                res = pool.executeQuery("select VALUESTRING from DBPOLL where KEYSTRING='PROBEKEY'");              
                // Only an admin server without a PROBEKEY row gets a new one, made from
                // getAlphaNumericValue(16).
                if(EnterpriseUtil.isAdminServer && (!res.next())){
                    pool.executeUpdate("insert into DBPOLL  values ('PROBEKEY',"+ DBQueryUtil.AES_ENCRYPT("'" + AMEncryption.encrypt(AMSecurityUtil.getAlphaNumericValue(16)) + "'", "'" + getValueForReport("tuc334#$", "RESOURCES", con) + "'")+")");
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            } finally {
                if(res != null) {
                    res.close();
                }
            }
            ResultSet globalConfigResultSet = null;
            try {
                globalConfigResultSet = pool.executeQuery("Select VALUE from AM_GLOBALCONFIG WHERE NAME='am.admin.prof.failover.key.created'");
                boolean failoverMarkerExists = globalConfigResultSet.next();
                res = pool.executeQuery("select VALUESTRING from DBPOLL where KEYSTRING='FAILOVERKEY'");   
                // A new FAILOVERKEY is inserted when either the DBPOLL row or the AM_Agent-style
                // marker row is missing. The marker row is read before the DBPOLL query reuses
                // the statement.
                if((!res.next()) || (!failoverMarkerExists)){
                    pool.executeUpdate("insert into DBPOLL  values ('FAILOVERKEY',"+ DBQueryUtil.AES_ENCRYPT("'" + AMEncryption.encrypt(AMSecurityUtil.getAlphaNumericValue(16)) + "'", "'" + getValueForReport("tuc334#$", "RESOURCES", con) + "'")+")");
                    pool.executeUpdate("insert into AM_GLOBALCONFIG  values ('am.admin.prof.failover.key.created','true')"); //No I18N
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            } finally {
                if(globalConfigResultSet != null){
                    globalConfigResultSet.close();
                }
                if(res != null) {
                    res.close();
                }
            }   
            if(!Boolean.getBoolean("isDataPrePopulationStart")){
                AMEncryption.persistAESMasterKey(pool);
            }
            // API keys are generated for APM Insight (prefix "APMI_"), EUM and RUM on every server
            // except an admin server. EUM and RUM use their module name as prefix and 32 generated
            // characters.
            if(!Boolean.getBoolean("isDataPrePopulationStart") && !EnterpriseUtil.isAdminServer()) {   //No I18N
                generateModuleAPIKey(con, "am.insight.key.created", "APMINSIGHT", "APMI_", 64);   //No I18N
                generateModuleAPIKey(con, "am.eum.key.created", "EUM", "EUM", 32);   //No I18N
                generateModuleAPIKey(con, "am.rum.key.created", "RUM", "RUM", 32);   //No I18N
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Starts the console database through a batch script in the bin directory two levels above the
     * root. The default script gets the database port; PostgreSQL uses startPgSQLDB.bat instead.
     * It then tries socket connections to the host named in database_params.conf. It runs through
     * cmd /c, so it is for Windows only.
     */
    public static void startIT360DB( String dbType) { 
        System.out.println("StartServer : About to start IT360 database");
        String sourcepath = System.getProperty("webnms.rootdir");    
        String destinationpath = System.getProperty("user.dir");
        String databaseparamasconf = destinationpath +File.separator+"conf"+File.separator+"database_params.conf";
        
        String ServerName = "localhost";
        DBParamsParser dbparamparser =  new DBParamsParser();
        try 
        {
            
            dbparamparser = DBParamsParser.getInstance(new File(databaseparamasconf));
            String mysqlurl = dbparamparser.getURL();
            CreateWebNmsDB obj = new CreateWebNmsDB();
    		Properties prop = obj.parseURL(mysqlurl);
            String tempProp = null;
            if((tempProp = prop.getProperty("HOST")) != null){//No i18n
                ServerName = tempProp;
            }
     
            int dbPort = Integer.parseInt(AMAutomaticPortChanger.getDBPort());
            String command = "cmd /c "+sourcepath+File.separator+".."+File.separator+".."+File.separator+"bin"+File.separator+"startDB.bat" + " " +dbPort; 
            if(dbType.equalsIgnoreCase("pgsql")){
            		command = "cmd /c "+sourcepath+File.separator+".."+File.separator+".."+File.separator+"bin"+File.separator+"startPgSQLDB.bat";
            }
            System.out.println("StartServer : Command to execute is "+command);
            Runtime.getRuntime().exec(command);
            Socket socket = null;
            Thread.sleep(1000);
            boolean isDBUp = false;
            // Up to five attempts, with a one-second pause after each failure, after the initial
            // one-second wait: about six seconds in all.
            for(int count = 0; count < 5;count++)
             {
                try
                {
                    socket = new Socket(ServerName, dbPort);
                    isDBUp = true;
                }
                catch(Exception es)
                {
                    Thread.sleep(1000);
                }
                if(socket!=null){
                    socket.close();
                }
                if(isDBUp)
                {   
                    break;
                }
             }
          }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        System.out.println("StartServer : IT360 DB started successfully");
    }


    /**
     * Starts the PGSQL Database.
     * @return boolean - true if started properly else false
     * */
    private static boolean startPGSQL()
    {
        // Returns whether the database is ready. Results are logged to the startup action file
        // when a step fails.
        String dbservertype = System.getProperty("am.dbserver.type"); //No I18N
        StartUtil.printStr("StartServer :: startPGSQL() :: DBServerType? : "+dbservertype+":: isDBCheckSuccess? : "+AMAutomaticPortChanger.getdbcheckstatus());
        // When the db check status is not "true", or the type is not pgsql, only CreateSchema
        // runs, and false is returned if it throws.
        if(!(AMAutomaticPortChanger.getdbcheckstatus().equalsIgnoreCase("true") && dbservertype.equalsIgnoreCase("pgsql"))) // No I18N
        {
            boolean toreturn = true;
            try
            {
                CreateWebNmsDB obj = new CreateWebNmsDB();
                String[] arg= {"NMS_HOME",System.getProperty("webnms.rootdir")+File.separator};
                CreateSchema.main(arg);
            }
            catch(Exception e)
            {
                toreturn = false;
                e.printStackTrace();
            }
            return toreturn;
        }
        boolean toreturn = true;
        String path = System.getProperty("webnms.rootdir");
        String pgsqlhome = path+File.separator+"pgsql";

        //Windows-style path for the batch commands
        String appPath = path.replace('/','\\'); //No I18N
        String destinationpath = System.getProperty("user.dir");
        String databaseparamasconf = destinationpath +File.separator+"conf"+File.separator+"database_params.conf";
        String dBServerName = "localhost"; //No I18N
        DBParamsParser dbpp =  new DBParamsParser();
        try
        {
            pgsqlhome.replace('/','\\');
            File datadir = new File(path+File.separator+"pgsql"+File.separator+"data"+File.separator+"amdb"+File.separator+"postgresql.conf");
            // initPGSQLDB runs only when postgresql.conf is missing from the amdb data directory.
            // Its standard output is read to the end before its standard error.
            if(!datadir.exists())
            {
                String intCommandToExecute = "cmd /c \""+appPath+"\\bin\\initPGSQLDB\"";
                // Windows 95 and 98 use command.com instead of cmd.
                if(System.getProperty("os.name").indexOf("95")>=0 || System.getProperty("os.name").indexOf("98")>=0) {
                    intCommandToExecute = "command.com /c \""+appPath+"\\bin\\initPGSQLDB\""; //No I18N
                }
                //For Windows
                System.out.println("StartServer : startPGSQL() : intCommandToExecute ===================>"+intCommandToExecute);

                int n = 0;
                Process initDBProcess =  Runtime.getRuntime().exec(intCommandToExecute);
                BufferedReader br = null;
                BufferedReader br1 = null;
                try{
                    String str = "";
                    String result = "";
                    br = new BufferedReader(new InputStreamReader(initDBProcess.getInputStream()));
                    for(str = br.readLine(); str != null;){
                        result = result+ str + "\n";
                        str = br.readLine();
                    }
                    
                    System.out.println("StartServer : startPGSQL() : initPGSQLDB.bat : InputStream ===================>\n"+result);
                    str = "";
                    result = "";
                    br1 = new BufferedReader(new InputStreamReader(initDBProcess.getErrorStream()));
                    for(str = br1.readLine(); str != null;){
                        result = result+ str + "\n";
                        str = br1.readLine();
                    }
                    System.out.println("StartServer : startPGSQL() : initPGSQLDB.bat : ErrorStream ===================>\n"+result);
                }catch(Exception ex){
                    System.out.println(ex.getMessage());
                    AMErrorPage.writeStartupAction("Database Type: "+System.getProperty("am.dbserver.type")+" initDB failed due to ::"+ex.getMessage());
                }finally{   
                    if(br != null){
                        try{
                            br.close();
                        }catch(Exception ex){
                            System.out.println(ex.getMessage());
                        }
                    }
    
                    if(br1 != null){
                        try{
                            br1.close();
                        }catch(Exception ex){
                            System.out.println(ex.getMessage());
                        }
                    }
                } 
                
            }

            StartUtil.printStr("Startserver  : startPGSQL :: updateDBUsers ");
            dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
            String mysqlurl = dbpp.getURL();
            CreateWebNmsDB obj = new CreateWebNmsDB();
            Properties prop = obj.parseURL(mysqlurl);
            boolean isDemonstarted=false;  
            System.out.println("StartServer : startPGSQL.bat : CALLING");
            String tempProperty = null;
            if((tempProperty = prop.getProperty("HOST")) != null){//No i18n
                dBServerName = tempProperty;
            }
            int pgsqlPort = Integer.parseInt(AMAutomaticPortChanger.getDBPort()); //No I18N
            String commandToExecute = "";
            // The fallback start script is the .bat on Windows and the .sh on SunOS. Other systems
            // leave it empty; exec of an empty command throws, so the fallback below fails and
            // false is returned.
            if(System.getProperty("os.name").indexOf("Windows") != -1 || System.getProperty("os.name").indexOf("windows") != -1){//No i18n
                commandToExecute = "cmd /c \""+appPath+"\\bin\\startPGSQL.bat\""; //No I18N
                if(System.getProperty("os.name").indexOf("95")>=0 || System.getProperty("os.name").indexOf("98")>=0) {
                    commandToExecute = "command.com /c \""+appPath+"\\bin\\startPGSQL.bat\""; //No I18N
                }
            }else if(System.getProperty("os.name").equals("SunOS")) { //No I18N
                commandToExecute = "sh "+path+"/bin/startPGSQL.sh "+pgsqlhome; //No I18N
            }
            //If the connection fails, the "port" value in pgsql\data\amdb\postgres_ext.conf
            //is checked against the port used for the socket connection.
 
            System.out.println("StartServer : startPGSQL() : commandToExecute ===================>"+commandToExecute); //No I18N
            // PGSQLStartupHandler starts PostgreSQL, and the loop below waits for its port.
            PGSQLStartupHandler.getInstance().startAndCheckPGSQLStartUpIssues();     
            Socket socket = null;
            String occuredEx = "";
            boolean isPortChecked = false;
            String trackerInfo = "";
            // Up to 30 connection attempts 2 s apart, about a minute. After the first failure, the
            // port is compared once with postgres_ext.conf; if they differ, the port changer is
            // updated and the port is read again.
            for(int count = 0; count < 30;count++)
            {
                try
                {
                    socket = new Socket(dBServerName, pgsqlPort);
                    isDemonstarted=true;
                }
                catch(Exception es)
                {
                   try{
                       if(!(isPortChecked)) {
                           trackerInfo = checkPgsqlPortAndUpdate(path, pgsqlPort);
                           pgsqlPort=Integer.parseInt(AMAutomaticPortChanger.getDBPort());
                           isPortChecked = true;
                       }
                   }catch(Exception e) {
                       e.printStackTrace();
                   }
                    occuredEx = es.getClass().getCanonicalName();
                    es.printStackTrace();
                    Thread.sleep(2000);
                }
                if(socket!=null){
                    socket.close();
                }
                if(isDemonstarted)
                {   
                    break;
                }
            }
            if(isDemonstarted)
            {
                dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
                Hashtable urlTable=dbpp.getURLTable();
                Enumeration en=urlTable.elements();
                while(en.hasMoreElements())
                {
                    String entries=(String)en.nextElement();            
                    // CreateSchema runs only when a URL in the table contains "postgresql" after
                    // its first character.
                    if(entries.indexOf("postgresql")>0 )
                    {//No Internationalization
                        String[] arg= {"NMS_HOME",System.getProperty("webnms.rootdir")+File.separator};
                        StartUtil.printStr("Startserver  : startPGSQL :: Demonstarted ");
                        CreateSchema.main(arg);
                        break;
                    }
                }
            }
            else
            {
               toreturn = false;
               String msg = "Database Type: "+System.getProperty("am.dbserver.type")+" start/connectDB failed isDemonstarted:"+ isDemonstarted +" :: "+trackerInfo+" :: occurredEx:"+occuredEx; //No I18N 
               StartUtil.printErrStr(msg);
               AMErrorPage.writeStartupAction(msg);
            }
            // When the port never opened, the start script runs directly and is waited for up to
            // socketTimeOut*4 seconds. It is polled every n ms, with n = min(100,
            // timeout*1000/13); socketTimeOut 15 gives a 60000 ms wait in 100 ms steps.
            if(!toreturn) {
                try {
                    Process p = Runtime.getRuntime().exec(commandToExecute);
                    // ScriptOutputReader is an inner class, so a StartServer instance is needed to
                    // create it.
                    StartServer ss = new StartServer();
                    ScriptOutputReader reader = ss.new ScriptOutputReader("ScriptOutputReader",p); //No I18N
                    reader.start();

                    int timeout = Constants.socketTimeOut*4;
                    int n1 =  (timeout*1000)/13;
                    int n = (n1>=100) ? 100 : n1;
                    Thread.sleep(n);
                    int total_time = 0;
                    int exitCode = -1;
                    boolean timedout = true;

                    while(total_time <= (timeout*1000))  {
                            try {   
                                    // exitValue throws IllegalThreadStateException while the
                                    // script is still running, which is the cue to sleep and poll
                                    // again.
                                    exitCode = p.exitValue();
                                    StartUtil.printStr("p.exitCode:"+exitCode);
                                    timedout = false;
                                    break;
                            }
                            catch(IllegalThreadStateException ite) {
                                ite.printStackTrace();
                                Thread.sleep(n);
                                total_time += n;
                                if(reader.isAlive()) {
                                    reader.interrupt();
                                }
                            }
                            catch(Exception exc2) {
                                    exc2.printStackTrace();
                                    if(reader.isAlive()) {
                                        reader.interrupt();
                                    }
                            }
                    }
                    try {
                        // A "not recognized" error from ScriptOutputReader counts as failure even
                        // when the script exited in time.
                        if(!reader.resultVal)  {
                            toreturn = false;
                            AMErrorPage.writeStartupAction("Database Type: "+System.getProperty("am.dbserver.type")+" startDB failed retVal ::"+reader.resultVal);
                        }   
                        if(p != null) {
                            p.destroy();    
                        }
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                    if(timedout) {
                            toreturn = false;
                            AMErrorPage.writeStartupAction("Database Type: "+System.getProperty("am.dbserver.type")+" startDB failed timedout retVal ::"+reader.resultVal);
                            return toreturn;
                    }
                    toreturn = true;
                    return toreturn;
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
           
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            toreturn = false;
        }
        return toreturn;
    }
    /**
     * Takes the first line containing "port" in postgres_ext.conf and the text after its first
     * "="; "port = 5433" gives "5433". A value that differs from the port tried makes the port
     * changer update its files to that value. The returned text describes the mismatch or
     * exception for the startup action log.
     */
    private static String checkPgsqlPortAndUpdate(String workingDirPath,int pgsqlPort){
        BufferedReader reader = null;
        String portInPostgresExt = "";
        String msg = "";
        try {
            reader = new BufferedReader(new FileReader(workingDirPath+File.separator+"pgsql"+File.separator+"data"+File.separator+"amdb"+File.separator+"postgres_ext.conf"));
            String line = null;
            while((line = reader.readLine()) != null){
                if(line.indexOf("port") == -1){//No Interna.
                    continue;
                }
                portInPostgresExt = line.split("=",2)[1].trim();
                break;
            }
            if(portInPostgresExt.length() > 0){
                if(!(portInPostgresExt.equals(String.valueOf(pgsqlPort)))){
                    msg = " portInPostgresExt:"+portInPostgresExt+" :: socketConnectionPort:"+pgsqlPort;
                    StartUtil.printStr("StartServer :: startPGSQL() :: Port(" + portInPostgresExt + 
                            ") in postgres_ext.conf does not match with port(" + pgsqlPort + ") used for socket connection"); //No Internationalization
                    pgsqlPort = Integer.parseInt(portInPostgresExt);
                    AMAutomaticPortChanger.updatePGSQLPortChanges(workingDirPath,portInPostgresExt,true);
                }
            }
        } catch (Exception e) {
            StartUtil.printErrStr("StartServer :: checkPgsqlPortAndUpdate() :: Exception : " + e.getMessage()); //No Internationalization
            msg = msg+" Exception in checkPgsqlPortAndUpdate :"+e.getClass().getCanonicalName();
            e.printStackTrace();
        }
        finally {
            try {
                if(reader != null){
                    reader.close();
                }
            }catch(Exception e) { 
                e.printStackTrace();
            }
        }
        return msg;
    }

    /**
     * Runs arch on Unix-like systems and wmic's OS architecture query on Windows. Output
     * containing "64", such as "x86_64" or "64-bit", stores "64" in cmd.os.arch; "i686" stores
     * "32". It uses iswindows, so checkwindows must run first.
     */
    public static void getOsArch()
    {
        try
        {
            String[] cmd = {"/bin/sh", "-c","arch"};
            if(iswindows) {
                cmd = new String[]{"cmd.exe", "/C", "wmic os get osarchitecture | findstr /VI OSARCHITECTURE"};
            }

            executeCommand(cmd);
        }catch(Exception e)
        {
            StartUtil.printErrStr("Exception when getting os architecture : "+e.getMessage());
            e.printStackTrace();
        }
    }

    // Runs the command and stores "64" or "32" in the cmd.os.arch system property from its first output line
    private static void executeCommand(String[] cmd) {

        String osArch="";
        Process p=null;
        BufferedReader reader = null;

        try
        {
            ProcessBuilder pb=new ProcessBuilder(cmd);
            p=pb.start();

            reader = new BufferedReader(new InputStreamReader(p.getInputStream()));

            String readline;
            if((readline=reader.readLine())!=null){
                osArch=readline.trim().contains("64") ? "64" : "32";
                System.setProperty("cmd.os.arch",osArch);
            }

            // Waits at most 5 seconds. If the process is still running, exitValue throws and only
            // the exit-code log line is lost, since cmd.os.arch is already set.
            p.waitFor(5, TimeUnit.SECONDS);
            StartUtil.printStr("exitcode : "+p.exitValue());
        }catch(Exception e)
        {
            StartUtil.printErrStr("Execption in executeCommand() : "+e.getMessage());
            e.printStackTrace();
        }finally{

            if(reader != null){
                try {
                    reader.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
            if(p!=null){
                // The process is destroyed in every case.
                p.destroy();
            }
        }
    }



    /**
     * Starts the tray icon, polls every 2 seconds until Constants.NMS_INITIALIZED is true, then
     * tells the tray icon the server has started.
     */
    public static class Trayicon extends Thread{

        public void run() {
            try {
                String[] args = new String[5];
                AMUtilsTrayIcon.main(args);
                while (!Constants.NMS_INITIALIZED) {
                    this.currentThread().sleep(2 * 1000);
                }
                AMUtilsTrayIcon.serverStarted();
            } catch (Exception e) {
                System.err.println("Thread Interrupted : Tray Icon");
            }
        }
    }


    /**
     * Sets isService when am.server.service is "true". It never resets it, so once true it stays
     * true.
     */
    private static boolean checkIfService() {
        String service = System.getProperty("am.server.service");
        if ("true".equals(service)) {
            isService = true;
        }
        return isService;
    }

    /**
     * Registers a managed server with its admin server on the first start and returns whether
     * startup may continue; other server types return true at once. It sets the proxy from
     * install.txt, probes the admin's connection check servlet, posts the registration form and
     * applies the reply. Errors open an error page with suggested steps and return false.
     */
    private static boolean checkIfDistribution(Properties installTxtProp) {

        String serverType = installTxtProp.getProperty("ServerType");
        System.out.println("Checking if distributed setup - ServerType : "
                + serverType);
        if (serverType != null) {
            System.out.println("Server Type for distribution " + serverType);
            if (serverType.equals(EnterpriseUtil.MANAGED_SERVER)) {

                try {

                    if (installTxtProp.getProperty("ProxyServerHost") != null) {

                        proxyServerHost = installTxtProp
                                .getProperty("ProxyServerHost");
                        proxyServerPort = installTxtProp
                                .getProperty("ProxyServerPort");
                        // A non-numeric ProxyServerPort throws here and lands in the outer catch,
                        // which returns false.
                        int proxyPort = Integer.parseInt(proxyServerPort);
                        String user = null;

                        if (installTxtProp.getProperty("ProxyUserName") != null) {
                            proxyUserName = installTxtProp
                                    .getProperty("ProxyUserName");
                            System.setProperty("proxyServerUserName",
                                    proxyUserName);
                        }

                        if (installTxtProp.getProperty("ProxyPassword") != null) {

                            proxyPassword = installTxtProp
                                    .getProperty("ProxyPassword");
                            System.setProperty("ProxyServerPassword",
                                    proxyPassword);
                        }
                        System.out.println("proxyServerHost ---> "
                                + proxyServerHost + "   proxyServerPort "
                                + proxyPort + "  proxyUserName--> "
                                + proxyUserName);

                        HTTPConnection.setProxyServer(proxyServerHost,
                                proxyPort);
                        HTTPConnection.dontProxyFor("192.168.0.0/255.255.0.0");

                    }
                    long time = System.currentTimeMillis();
                    String adminHost = installTxtProp
                            .getProperty("AdminServerHost");
                    String adminPort = installTxtProp
                            .getProperty("AdminServerPort");
                    try {
                        SSLUtil.loadSSLUtil();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String serverNotStartingMessage = null;
                    String[] serverNotStartingMessageCheck = new String[5];

                    String urlStr2 = "https://" + adminHost + ":" + adminPort
                            + "/unauthenticatedservlets"
                            + "/com.adventnet.nms.servlets.ConnectionCheckServlet";
                    try {
                        CookieModule.setCookiePolicyHandler(new AMStartupCookiePolicyHandler());
                        URL url2 = new URL(urlStr2);
                        HTTPConnection con2 = new HTTPConnection(url2);
                        HTTPResponse rsp = con2.Get(url2.getFile(), "");
                        String responseAsString = rsp.getText();
                        // A reply without "Successfully connected" means the address is not an
                        // instance of this product, and registration stops. A connection failure
                        // here is only logged, and the registration below is still tried.
                        if (responseAsString.indexOf("Successfully connected") == -1) {
                            String errorMessage = "The server running is not a valid Applications Manager instance. Kindly verify. URL : " + urlStr2;
                            errorMessage += ". Response received : " + responseAsString;
                            System.setOut(StartUtil.CONSOLE);
                            System.out.println(errorMessage);
                            return false;
                        }
                    } catch (Exception e) {
                        StartUtil.printStr("StartServer : checkIfDistribution - Unable to connect to " + urlStr2 + ". Error Message : " + e.getMessage());
                        e.printStackTrace();
                    }


                    System.out
                            .println("[NAT-CONFIG] StartServer : NAT ADDRESS "
                                    + natAddress);
                    if (!(natAddress == null || natAddress.equals(""))) {
                        System.out
                                .println("[NAT-CONFIG] Setting NAT ADDRESS as host name to access from Central Server . NAT Address is :"
                                        + natAddress);
                        host = natAddress;
                    }
                    String probRegKey = installTxtProp.getProperty("ProbeKey");

                    // The form has eight slots. Slots 6 and 7 (sslport and Edition) are filled
                    // only in console mode.
                    NVPair[] form_data = new NVPair[8];

                    form_data[0] = new NVPair("host", host); // host equals
                    // 'localhost'
                    // by default
                    form_data[1] = new NVPair("port",
                            installTxtProp.getProperty("WebServerPort"));
                    form_data[2] = new NVPair("ProbeRegistrationKey",
                            EnterpriseUtil.encodeString(probRegKey));
                    form_data[3] = new NVPair("command", "Register_Me_MAS");
                    form_data[4] = new NVPair("time_stamp", String.valueOf(time));
                    File aboutpropsFile = null;
                    FileInputStream fis = null;
                    Properties p = new Properties();
                    try {
                        aboutpropsFile = new File(".." + File.separator + "conf"
                                + File.separator + "About.properties");
                        fis = new FileInputStream(aboutpropsFile);
                        p.load(fis);
                        form_data[5] = new NVPair("bn",
                                (String) p.getProperty("product.build.number"));
                        if ("true".equalsIgnoreCase(System
                                .getProperty("isConsole"))) {
                            form_data[6] = new NVPair("sslport",
                                    AMAutomaticPortChanger.getsslport());
                            form_data[7] = new NVPair("Edition",
                                    EnterpriseUtil.getEditionType());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        StartUtil
                                .printStr("StartServer : Registering the managed server to admin server : Error while parsing the response : error message : "
                                        + e.getMessage());
                        StartUtil.printStr(" aboutpropsFile is " + aboutpropsFile);
                        StartUtil
                                .printStr("Error in reading EnglishToNative.properties for getting product build number");
                        return false;

                    } finally {
                        try {
                            if (fis != null) {
                                fis.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            StartUtil
                                    .printStr("StartServer : Registering the managed server to admin server : Error while closing the FileInputStream : error message : "
                                            + e.getMessage());
                        }
                    }
                    int timeout=60 * 1000;
                    try {
                        String servletUrlStr = "https://" + adminHost + ":" + adminPort
                                + "/servlet/aam_servercmd";

                        URL urlObject = new URL(servletUrlStr);
                        HTTPConnection conn = new HTTPConnection(urlObject);
                        String adminConnectionSocketTimeOut = installTxtProp.getProperty("adminConnectionSocketTimeOut");
                        if (adminConnectionSocketTimeOut != null && !(adminConnectionSocketTimeOut.trim().isEmpty())) {
                            // The timeout is four times install.txt's adminConnectionSocketTimeOut
                            // in seconds, so 60 gives 240000 ms. Without that key it is 60000 ms.
                            timeout =(Integer.valueOf(adminConnectionSocketTimeOut) * 4) * 1000;
                        }
                        conn.setTimeout(timeout);

                        StartUtil.printStr("Registering the Managed server to admin server :" + servletUrlStr + " adminConnectionSocketTimeOut " + adminConnectionSocketTimeOut + " timeout " + timeout + " ms");
                        HTTPResponse rep = conn.Post(urlObject.getFile(),form_data);

                        Properties props = new Properties();
                        props.load(rep.getInputStream());
                        // An errorcode in the reply picks the message: 2004 for a standalone
                        // server, 2005 for a managed server, 2007 and 2012 for a version mismatch,
                        // 1100 for already registered, 3001 for a bad probe key, and a generic
                        // message otherwise.
                        if (props.get("errorcode") != null) {
                            int errorCode = Integer.parseInt(props.get("errorcode") + "");
                            String errorMessage = "";
                            String[] errorMessageCheck = new String[1];
                            if (errorCode == 2004) {
                                errorMessage = "This seems to be StandAlone server. Please provide correct Admin Server details. \n";
                            } else if (errorCode == 2005) {
                                errorMessage = "This seems to be Managed server. Please provide correct Admin Server details. \n";
                            } else if (errorCode == 2007) {
                                errorMessage = "Incompatible build version. Please verify the Managed Server's build version matches the Admin Server build version.";
                            } else if (errorCode == 2012) {
                                errorMessage = "Incompatible build version. Please verify the Managed Server's build version matches the Admin Server build version.";
                            } else if (errorCode == 1100) {
                                errorMessage = "Managed Server has already been registered with the Admin Server. If this is a new installation and if the product has not yet started, check if an existing entry for a managed server with the same hostname and port exists in the Admin Server. If yes, delete it and start Applications Manager again.";
                            } else if (errorCode == 3001) {
                                String apmworking = System.getProperty("webnms.rootdir");
                                File file = new File(apmworking + File.separator + ".." + File.separator + "conf" + File.separator + "install.txt");
                                String home = file.getCanonicalPath();
                                errorMessage = "Probe Registration key is invalid. \n";
                                errorMessageCheck[0] = "Please check whether the Probe Registration key in \'install.txt\' file [" + home + "] is same as the Probe Registration key available in Admin server (under Settings -> Product Settings -> Product License). If the Probe Registration key is not the same, then copy the Probe Registration key from the Admin server (under Settings -> Product Settings -> Product License) and replace it with \'ProbeKey\' value in the \'install.txt\' file, then Save the file and restart Managed Server.";
                            }else{
                                errorMessage = "Unidentifiable error. Error code : "+errorCode;
                            }
                            String formatErrorMessage = formatErrorMessage(errorMessage, errorMessageCheck);
                            AMServerStartup.openErrorPage(formatErrorMessage);
                            return false;
                        }

                        if (props.get("syncKey") != null) {
                            sychKeyFromAdmin = EnterpriseUtil.decodeString((String) props.get("syncKey"),"UTF-8");
                            Constants.setSyncKey(sychKeyFromAdmin);
                            try {
                                StartUtil.printStr("Sync key from admin is retrieved [1]: " + (sychKeyFromAdmin != null ? "****" : "[null]"));
                            } catch (Exception e) {
                                StartUtil.printStr(e.getMessage());
                            }
                        }

                        // The range from the admin server becomes the distributed start resource
                        // id and is stored into installTxtProp, so main writes it to
                        // AMServer.properties.
                        String globalRange = (String) props.get("range");
                        EnterpriseUtil.setDistributedStartResourceId(globalRange);

                        StartUtil.printStr("StartServer.checkIfDistribution() :: [ID Range check] :: Response from Admin Server for distribution range is:: [" + globalRange + "]");

                        String admindbtype = (String) props.get("admindbtype");
                        if(admindbtype != null){
                            System.setProperty("admin.dbserver.type", admindbtype);
                        }

                        System.setProperty("globalRange", globalRange);
                        installTxtProp.setProperty("am.server.startresidrange",globalRange);

                        if (PluginUtil.isPlugin()) {
                            try {
                                String pluginLicFilePath = System.getProperty("user.dir") + File.separator + "classes" + File.separator + "ApmPlugin_AdventNetLicense.xml";
                                File pluginLicFile = new File(pluginLicFilePath);
                                if(pluginLicFile.exists()) {
                                    AMLog.logLicenseRegisterInfo("StartServer: Applying Plugin License..");
                                    CMDClass cmd = new CMDClass();
                                    Vector users = cmd.getUserList(pluginLicFilePath);
                                    if (users != null && users.size() > 0) {
                                        String user = (String) users.elementAt(0);
                                        AMLog.logLicenseRegisterInfo("StartServer: Registering license using user:" + user);
                                        String workingdir = new File(".").getCanonicalPath();
                                        String homedir = new File(workingdir).getCanonicalPath();
                                        Validation valid = Validation.getInstance();
                                        // A plugin licence file is validated with the first user
                                        // listed in it. On success it is copied into place, the
                                        // licence details are refreshed and the file is deleted.
                                        boolean success = valid.doValidation(homedir, user, "./classes/ApmPlugin_AdventNetLicense.xml", false, false);
                                        if (success) {
                                            valid.copyLicenseFile(homedir, "./classes/ApmPlugin_AdventNetLicense.xml");
                                            FreeEditionDetails.getFreeEditionDetails().update();
                                            if (pluginLicFile.exists()) {
                                                pluginLicFile.delete();
                                            }
                                            AMLog.logLicenseRegisterInfo("StartServer: Successfully registered License using file ApmPlugin_AdventNetLicense.xml");
                                        } else {
                                            AMLog.logLicenseRegisterErr("StartServer: Failed to register License using file ApmPlugin_AdventNetLicense.xml");
                                        }
                                    } else {
                                        AMLog.logLicenseRegisterInfo("StartServer: Inside else of  Users is null or Users size is 0");
                                    }

                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        EnterpriseUtil.upgradeLicenseFromAdminServer(adminHost, adminPort, p.getProperty("product.build.number"));
                        EnterpriseUtil.getMasterLicenseFromAdminServer(adminHost, adminPort);
                    } catch (ConnectException ce) {
                        serverNotStartingMessage = "Connection refused as Admin Server is Not Running. Hence aborting of starting server.";
                        serverNotStartingMessageCheck[0] = "Check whether admin server https://" + adminHost + ":" + adminPort + " is running, or Admin ssl port given may be wrong";
                        ce.printStackTrace();
                    } catch (NoRouteToHostException ne) {
                        serverNotStartingMessage = "Host can not be Reached because of an intervening firewall, or if an intermediate router is down. Hence aborting of starting server.";
                        serverNotStartingMessageCheck[0] = "Check whether admin server https://" + adminHost + ":" + adminPort + " is reachable";
                        ne.printStackTrace();
                    } catch (UnknownHostException ue) {
                        serverNotStartingMessage = "Invalid Host Name. Hence aborting of starting server.";
                        serverNotStartingMessageCheck[0] = "Check whether Admin Host  " + adminHost + " is correct";
                        ue.printStackTrace();
                    } catch (SocketTimeoutException ste){
                        String apmworking = System.getProperty("webnms.rootdir");
                        File file = new File(apmworking + File.separator + ".." + File.separator + "conf" + File.separator + "install.txt");
                        String home = file.getCanonicalPath();
                        serverNotStartingMessage = "Admin server doesn't respond within timeout period: "+timeout / 1000+" secs. \n";
                        int i = 0;
                        serverNotStartingMessageCheck[i++] = "Stop the Managed Server.";
                        serverNotStartingMessageCheck[i++] = "Go to <b>install.txt</b> file locates under [" + home + "] directory, add this key \"adminConnectionSocketTimeOut=60\" and save the file.";
                        serverNotStartingMessageCheck[i++] = "Go to Admin Server and delete the Managed server if it is already added.";
                        serverNotStartingMessageCheck[i++] = "Start the Managed Server.";

                        ste.printStackTrace();
                    }catch (Exception e)
                    {
                        String apmworking = System.getProperty("webnms.rootdir");
                        File installFile = new File(apmworking + File.separator + ".." + File.separator + "conf" + File.separator + "install.txt");
                        String installFileHome = installFile.getCanonicalPath();
                        File logFolderHome = new File(apmworking + File.separator + ".." + File.separator + "logs");
                        String logFolder = logFolderHome.getCanonicalPath();
                        serverNotStartingMessage = "Error occured while connecting with Admin server. Error message : "+e.getMessage()+". \n";
                        int i = 0;
                        serverNotStartingMessageCheck[i++] = "Check the details in the install.txt file located under ["+installFileHome+"] directory.";
                        serverNotStartingMessageCheck[i++] = "Check the error traces in the most recent StartUpLogs_err.txt log file located under ["+logFolder+"] directory.";
                        e.printStackTrace();
                    }

                    if(serverNotStartingMessage != null ) {
                        String formatedErrorMessage = formatErrorMessage(serverNotStartingMessage, serverNotStartingMessageCheck);
                        AMServerStartup.openErrorPage(formatedErrorMessage);
                        return false;
                    }

                } catch (Exception e) {
                    System.out.println("Fatal Error starting the Managed Server."
                            + e.getMessage());
                    e.printStackTrace();
                    System.setOut(StartUtil.CONSOLE);
                    System.out.println("Fatal Error starting the Managed Server."+ e.getMessage());
                    return false;
                }

            } else {
                return true;
            }
            // Only a completed registration reaches this line and marks the server as registered.
            EnterpriseUtil.setMASRegisteredStatus(true);
        } else
            return true;
        return true;
    }

    /**
     * Builds the error-page message: the message, plus an HTML list of the hints when the first
     * hint is set. Items are numbered by slot, "(1)", "(2)" and so on, and null slots are skipped.
     * The tag-stripped text is printed once to the current output and again after System.out is
     * switched back to the console.
     */
    private static String formatErrorMessage(String errorMessage, String[] errorMessageCheck) {
        StringBuilder errMsg = new StringBuilder();
        try {
            errMsg.append(errorMessage + "\n");
            if( errorMessageCheck[0] != null && !errorMessageCheck[0].isEmpty()){
                errMsg.append("</br>Try these solution </br>");
                errMsg.append("<ul style=\"margin-left:50px;\">");
                for (int i = 0; i < errorMessageCheck.length; i++) {
                    if (errorMessageCheck[i] != null) {
                        errMsg.append("<li>(" + (i + 1) + ") " + errorMessageCheck[i] + "</li>\n");
                    }
                }
                errMsg.append("</ul></br>");
            }
            StartUtil.printStr(errMsg.toString().replaceAll("<.+?>", ""));
            System.setOut(StartUtil.CONSOLE);
            StartUtil.printStr(errMsg.toString().replaceAll("<.+?>", ""));
        }catch(Exception e){
            StartUtil.printStr("Error while formating the MAS First time start up error message :" + e.getMessage());
            StartUtil.printStr("ENTERPRISE : " + errorMessage);
            StartUtil.printStr(Arrays.toString(errorMessageCheck));
            System.setOut(StartUtil.CONSOLE);
            StartUtil.printStr(errorMessage);
            StartUtil.printStr(Arrays.toString(errorMessageCheck));
        }
        return errMsg.toString();
    }

	/**
	 * Opens a JDBC connection using conf/database_params.conf, or returns null on failure. The
	 * returned map holds the keys connection, urlstring, mysqlusername, mysqlpassword,
	 * hostcanonicalname, hostname and hostip. The caller owns the connection and closes it.
	 */
	public static HashMap getConnection() {
		Connection con = null;
		Driver d = null;
		String mysqlurl = "jdbc:mysql://localhost:13326/AMDB";
		String mysqlusername = "root";
		String mysqlpassword = "<DB_PASSWORD>";
		String hostcanonicalname = null;
		String hostname = null;
		String hostip = null;
		DBParamsParser dbpp = new DBParamsParser();
		try {
			hostcanonicalname = InetAddress.getLocalHost().getCanonicalHostName();
			hostname = InetAddress.getLocalHost().getHostName();
			hostip = InetAddress.getLocalHost().getHostAddress();
			String databaseparamasconf = System.getProperty("user.dir")+File.separator+"conf"+File.separator+"database_params.conf";
			dbpp = DBParamsParser.getInstance( new File(databaseparamasconf));
			mysqlurl = dbpp.getURL();
			mysqlusername = dbpp.getUserName();
			mysqlpassword = dbpp.getPassword();
			StartUtil.printStr("StartServer :: MSSQL getconnection()   , Update? "+dbpp.isUpdateDBUser());
			if(mysqlusername==null)
			{
				mysqlusername = "";
			}
			if(mysqlpassword==null)
			{
				mysqlpassword = "";
			}
		}
		catch (Exception e) {
			System.out.println("Server Starting : Error while getting the details from databaseparamasconf.conf");
			e.printStackTrace();
		}
		try {
			d = (Driver) Class.forName(dbpp.getDriverName()).newInstance();
		} catch(Exception e) {
			System.out.println("Server Starting : MySql Driver is not present.");
			e.printStackTrace();
			return null;
		}
		Properties p1 = new Properties();
		p1.put("user", mysqlusername);
		p1.put("password", mysqlpassword);
		// Kerberos URLs get their driver properties from DBSocketConnection; useKerberos=true also
		// adds that property.
		if(mysqlurl.indexOf("authenticationScheme=JavaKerberos")!=-1){
			p1 = new DBSocketConnection().configureKerberosParametersForMSSQL(p1);
		}else if(mysqlurl.indexOf("useKerberos=true") != -1){
			p1 = new DBSocketConnection().configureKerberosParametersForMSSQL(p1);
			p1.put("useKerberos", "true");
		}
		boolean initial_connection_fail = false;
		try {
			// Ten attempts 6000 ms apart, about a minute. If all fail, the outer loop breaks
			// instead of retrying forever.
			int num_of_retries = 10;
			while (con == null)
			{
				for (int i = 0; i < num_of_retries; i++) 
				{
					try {
						con = d.connect(mysqlurl,p1);
						if(con!=null){
							initial_connection_fail = false;
							System.out.println("Server Starting : got db connection "); 
							break;
						}
					}
					catch (Exception ex) {
						initial_connection_fail = true;
						System.out.println("Server Starting : exception while getting db connection "+ex); 
					}
					if(con == null)
						Thread.sleep(60000/num_of_retries);
				}
				if(con == null)
				{
					System.out.println("Server Starting : db connection is null even after 1 min interval so exiting here : "+con); 
					break;
				}
			}
		} catch (Exception e) {
			initial_connection_fail = true;
			System.out.println("Server Starting : Error while connecting to MySQL server using the url: "+mysqlurl+" and user name : "+mysqlusername);
			e.printStackTrace();
		}
		if(initial_connection_fail){
			System.out.println("Server Starting : Trying to connect using 127.0.0.1 instead of localhost");
			try{
				dbpp.setHostName("127.0.0.1");
				mysqlurl = dbpp.getURL();
				con = d.connect(mysqlurl,p1);

				try {
					File paramFile = new File(
							System.getProperty("webnms.rootdir") +  File.separator+"conf" +  File.separator+ "database_params.conf");
					BufferedReader paramreader = new BufferedReader(new FileReader(paramFile));
					String line2 = null;
					StringBuffer buffer2 = new StringBuffer();
					while ((line2 = paramreader.readLine()) != null) {
						if(line2.indexOf("jdbc:mysql://")!=-1){
							line2 = line2.replaceFirst( "localhost", "127.0.0.1" );					
						}
						buffer2.append(line2+"\n");
					}
					byte[] b2 = buffer2.toString().getBytes();
					FileOutputStream fos2 = new FileOutputStream(paramFile);
					fos2.write(b2);
					paramreader.close();
					fos2.close();
					System.out.println("Hostname in the database_params.conf file updated to 127.0.0.1");
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			}catch(Exception ex){
				System.out.println("Server Starting : Error while connecting to MySQL server using the url: "+mysqlurl+" and user name : "+mysqlusername);
				ex.printStackTrace();
				try {
					con.close();
				} catch (Exception e) {
					con = null;
				}
				return null;
			}
		}
		if(con == null)	{
			return null;
		}
		try{
			// The major version is computed once: "15.00.2000" gives 15. checkAndChangeMssqlDriver
			// compares it with 12.
			if(DBQueryUtil.dbMajorVersion == 0){
				DatabaseMetaData dm = con.getMetaData();
				String dbVersion = dm.getDatabaseProductVersion().trim();
				DBQueryUtil.dbMajorVersion =Integer.parseInt((dbVersion.length()>=0)? dbVersion.split("\\.", 2)[0] : "0");
			}
		}catch(Exception ex){
			ex.printStackTrace();
			StartUtil.printErrStr("Exception when getting db metadata : " + ex.getMessage());
		}
		HashMap toreturn = new HashMap();
		toreturn.put("connection",con);
		toreturn.put("urlstring",mysqlurl);
		toreturn.put("mysqlusername",mysqlusername);
		toreturn.put("mysqlpassword",mysqlpassword);
		toreturn.put("hostcanonicalname",hostcanonicalname);
		toreturn.put("hostname",hostname);
		toreturn.put("hostip",hostip);
		return toreturn;
	}

	/**
	 * Loads the keys that generateKey stored in DBPOLL into Constants and the am.encodekey
	 * property. It reads the RESOURCES value first, then the file, IV, report, admin, sync and
	 * module keys, decrypted with it. It always returns false and closes the connection, so it
	 * must be the last use of sqldetails.
	 */
	private static boolean updateEncodeKey(HashMap sqldetails){
		boolean toreturn = false;
		Connection con = null;
		con = (Connection)sqldetails.get("connection");
		try {
			Constants.ENCODEKEY = getValueForReport("<RESOURCE_KEY>", "RESOURCES", con);
			Constants.setFileKey(getValueForReport(Constants.ENCODEKEY, "FILE", con));
			Constants.setFileIV(getValueForReport(Constants.ENCODEKEY, "FILEIV", con));
			System.setProperty("am.encodekey", Constants.ENCODEKEY);
			Constants.EXTPRODENCODEKEY = getValueForReport("<RESOURCE_KEY>", "RESOURCES", con);
			Constants.RY = getValueForReport(Constants.ENCODEKEY, "REPORTS", con);
			Constants.RPWD = getValueForReport(Constants.ENCODEKEY, "AGENTREPORT", con);
			Constants.encodeKEYADMIN = getValueForReport("<RESOURCE_KEY>", "RESOURCESADMIN", con);
			// The admin report key is read only when a RESOURCESADMIN value exists.
			if (Constants.encodeKEYADMIN!=null) {
				Constants.rpwdADMIN = getValueForReport(Constants.encodeKEYADMIN, "AGENTREPORTADMIN", con);
			}
			if(EnterpriseUtil.isManagedServer()){
				Constants.setSyncKey(getValueForReport(Constants.ENCODEKEY, "SYNC", con));
			}
			Constants.setInsightKey(getValueForReport(Constants.ENCODEKEY, "APMINSIGHT", con));
			Constants.setEUMAPIKey(getValueForReport(Constants.ENCODEKEY, "EUM", con));
			Constants.setRUMAPIKey(getValueForReport(Constants.ENCODEKEY, "RUM", con));
		} catch(Exception ex){
			ex.printStackTrace();
		}
		try{
			con.close();
		} catch (Exception e) {
		}
		return toreturn;
	}

	/**
	 * Creates a module's API key once, guarded by the globalKey marker. APMINSIGHT gets a
	 * SHA-256-based hash from AppManagerUtil; other modules get sizeOfKeyWithoutPrefix characters
	 * from getAlphaNumericValue. keyPrefix is then prepended, so EUM yields "EUM" plus 32
	 * characters. The key is stored encrypted in DBPOLL under the module name.
	 */
	public static void generateModuleAPIKey(Connection con, String globalKey, String module, String keyPrefix, int sizeOfKeyWithoutPrefix){
		Statement stmt = null;
		try {
			stmt = con.createStatement();
			ResultSet res = null;
			boolean keyCreated = false;
			try {
				res = stmt.executeQuery("select VALUE from AM_GLOBALCONFIG where NAME='"+globalKey+"'");
				if(res.next()) {
					keyCreated = "true".equalsIgnoreCase(res.getString("VALUE"));
				}
			}catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if(res != null) 
					try { res.close(); } catch (Exception ex) {
						ex.printStackTrace();
					}
			}
			if(!keyCreated) {
				try {
					String APIKey = null;
					if("APMINSIGHT".equals(module)) {
						APIKey = AppManagerUtil.generateHash("SHA-256");
					} else {
						APIKey = AMSecurityUtil.getAlphaNumericValue(sizeOfKeyWithoutPrefix);
					}
					if(keyPrefix != null) {
						APIKey = keyPrefix.concat(APIKey);
					}
					StartUtil.printStr("API key created for the module :: "+module);
					String encodeKey = getValueForReport("<RESOURCE_KEY>", "RESOURCES", con);
					stmt.executeUpdate("insert into DBPOLL  values ('"+module+"',"+DBQueryUtil.AES_ENCRYPT("'"+AMEncryption.encrypt(APIKey)+"'", "'"+encodeKey+"'")+")");
					stmt.executeUpdate("insert into AM_GLOBALCONFIG values ('"+globalKey+"','true')");
					if("APMINSIGHT".equals(module)) {
						updateAPMInsightConfFile(APIKey);
					}
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch(Exception ex) {
			StartUtil.printStr("Server Starting : generateModuleAPIKey : Error while creating a key : "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			try { stmt.close(); } catch(Exception ex) { stmt = null; }
		}
	}
	
	private static void updateAPMInsightConfFile(String apikey) {
		Properties props = new Properties();
		String selfMonitorFilePath = System.getProperty("user.dir")+File.separator+"apminsight"+File.separator+"self-monitor"+File.separator;
		String confFilePath = selfMonitorFilePath+"apminsight.conf";
		String infoFile = "apminsight.info";
		File file = new File(selfMonitorFilePath, infoFile);
		if (file.exists() && file.isFile()) {
            boolean isDeleted = file.delete();
            if (isDeleted) {
            	StartUtil.printStr("Server Starting : Old APM Insight info file deleted");
			} else {
				StartUtil.printStr("Failed to delete file: " + file.getAbsolutePath());
			}
        }
		try (FileInputStream fis = new FileInputStream(confFilePath)) {
			props.load(fis);
			props.setProperty("license.key", apikey);
			String apmUrl = EnterpriseUtil.getApmUrl();
			URL url = new URL(apmUrl);
			String apmPort = Integer.toString(url.getPort());
			URL updatedUrl = new URL(url.getProtocol()+"://"+"localhost"+":"+apmPort);
			props.setProperty("apm.host", updatedUrl.toString());
			props.setProperty("apminsight.log.level", APMInsightAPMConstants.LogLevel.ERROR.toString());
			props.setProperty("agent.server.port", apmPort);
			try (FileOutputStream fos = new FileOutputStream(confFilePath)) {
				props.store(fos, "Updated Default Monitor Properties");
			} catch (IOException e) {
				StartUtil.printStr("Server Starting : updateAPMInsightConfFile : Error while updating properties : "+e.getMessage());
				e.printStackTrace();	
			}
		} catch (IOException e) {
			StartUtil.printStr("Server Starting : updateAPMInsightConfFile : Error while parsing conf file : "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Returns the DBPOLL value stored under KEYSTRING key2. It is decrypted in SQL with key1
	 * through DBQueryUtil.AES_DECRYPT, then with AMEncryption.decrypt. It returns null when there
	 * is no row or any step fails. Both keys are placed in the SQL text as literals.
	 */
	public static String getValueForReport(String key1, String key2, Connection con)
	{
		String val = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			try {
				stmt = con.createStatement();
			}
			catch (Exception e) {
				System.out.println("Server Starting : Error while creating a statement for MySQL server");
				e.printStackTrace();
				try {
					stmt.close();
				} catch (Exception e2) {
					stmt = null;
				}
				return null;
			}
			try {	
				rs = stmt.executeQuery("select "+DBQueryUtil.AES_DECRYPT("VALUESTRING", "'"+key1+"'")+" as VALUE from DBPOLL WHERE KEYSTRING='"+key2+"'");
				if (rs.next()) {
					val = rs.getString("VALUE");
					val = AMEncryption.decrypt(val);
				}
				rs.close();
				stmt.close();
			}
			catch (Exception exc) {
				exc.printStackTrace();
			}
		} catch (Exception e) {
		}
		return val;
	}

	/**
	 * Replaces every occurrence of find, left to right, without rescanning the inserted text;
	 * "a\b\c" with "\" replaced by "\\" gives "a\\b\\c". find must not be empty, because an empty
	 * string matches at index 0 on every pass.
	 */
	public static String findAndReplaceAll(String str, String find, String replace)
	{
		StringBuffer des = new StringBuffer("");
		while(str.indexOf(find)!=-1)
		{
			des.append(str.substring(0, str.indexOf(find)));
			des.append(replace);
			str = str.substring(str.indexOf(find)+find.length());
		}
		des.append(str);
		return des.toString();
	}

	private static void initSSLFactory() {
		// Install a socket factory using the platform's default trust managers
		try {

			// With null key and trust managers, SSLContext.init uses the JSSE defaults, so the
			// truststore properties set by updateKeyStoreProperties apply. The same factory
			// becomes the default for HTTPClient and HttpsURLConnection.
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, null, new java.security.SecureRandom());
			HTTPConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Register the socket factory for Apache Commons HTTP Client
		try
		{
			// Commons HttpClient's https scheme, default port 443, is registered with
			// CustomSSLProtocolSocketFactory.
			Protocol https = new Protocol("https", new CustomSSLProtocolSocketFactory(), 443);
			Protocol.registerProtocol("https", https);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sets msdomain and msinstance from the part of a SQL Server URL line between the last "/" and
	 * the separator before AppModules. ".../amdb;domain=CORP;instance=SQL1 AppModules" gives CORP
	 * and SQL1. A line without AppModules throws, and the error is only logged.
	 */
	public static void parseMSdatabaseType(String line){
		try{
			String temp = line.substring(line.lastIndexOf("/"),line.indexOf("AppModules")-1);

			if(temp.indexOf(";domain=")!=-1){
				String msdomain = temp.substring(temp.indexOf(";domain=")+";domain=".length());
				if(msdomain.indexOf(";")!=-1){
					msdomain = msdomain.substring(0,msdomain.indexOf(";"));
				}
				System.setProperty("msdomain",msdomain);				
			}
			if(temp.indexOf(";instance")!=-1){
				String msinstance = temp.substring(temp.indexOf(";instance=")+";instance=".length());
				if(msinstance.indexOf(";")!=-1){
					msinstance = msinstance.substring(0,msinstance.indexOf(";"));
				}
				System.setProperty("msinstance",msinstance);
			}

		}catch(Exception e){
			e.printStackTrace();
			System.out.println("Exception in parsing the MsSql Database instance type..");
		}
	}

	public static HashMap getPGSQLConnection() {
		Connection con = null;
		Driver d = null;
		String mysqlurl = "jdbc:postgresql://localhost:5432/amdb";
		String mysqlusername = "postgres";
		String mysqlpassword = "<DB_PASSWORD>";
		String hostcanonicalname = null;
		String hostname = null;
		String hostip = null;
		DBParamsParser dbpp = new DBParamsParser();
		try {
			hostcanonicalname = InetAddress.getLocalHost().getCanonicalHostName();
			hostname = InetAddress.getLocalHost().getHostName();
			hostip = InetAddress.getLocalHost().getHostAddress();
			String databaseparamasconf = System.getProperty("user.dir")+File.separator+"conf"+File.separator+"database_params.conf";
			dbpp = DBParamsParser.getInstance( new File(databaseparamasconf));
			mysqlurl = dbpp.getURL();
			mysqlusername = dbpp.getUserName();
			mysqlpassword = dbpp.getPassword();
			if(mysqlusername==null)
			{
				mysqlusername = "";
			}
			if(mysqlpassword==null)
			{
				mysqlpassword = "";
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		try {
			d = (Driver) Class.forName(dbpp.getDriverName()).newInstance();
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}

		Properties p1 = new Properties();
		p1.put("user", mysqlusername);
		p1.put("password", mysqlpassword);
		boolean initial_connection_fail = false;
		try {
			int num_of_retries = 10;
			while (con == null)
			{
				for (int i = 0; i < num_of_retries; i++) 
				{
					try {
						con = d.connect(mysqlurl,p1);
						if(con!=null){
							StartUtil.printStr("Server Starting : got db connection ");
							initial_connection_fail = false;
							break;
						}
					}
					catch (Exception ex) {
						StartUtil.printStr("Server Starting : exception while getting db connection "+ex);
						initial_connection_fail = true;
					}
					if(con == null)
						Thread.sleep(60000/num_of_retries);
				}
				if(con == null)
				{
					break;
				}
			}

		} catch (Exception e) {
			initial_connection_fail = true;
			e.printStackTrace();
		}
		if(initial_connection_fail){
			try{
				dbpp.setHostName("127.0.0.1");
				mysqlurl = dbpp.getURL();
				con = d.connect(mysqlurl,p1);

				try {
					File paramFile = new File(
							System.getProperty("webnms.rootdir") +  File.separator+"conf" +  File.separator+ "database_params.conf");
					BufferedReader paramreader = new BufferedReader(new FileReader(paramFile));
					String line2 = null;
					StringBuffer buffer2 = new StringBuffer();
					while ((line2 = paramreader.readLine()) != null) {
						if(line2.indexOf("jdbc:postgresql://")!=-1){
							line2 = line2.replaceFirst( "localhost", "127.0.0.1" );					
						}
						buffer2.append(line2+"\n");
					}
					byte[] b2 = buffer2.toString().getBytes();
					paramreader.close();
					FileOutputStream fos2 = null;
					try{
						fos2 = new FileOutputStream(paramFile);
						fos2.write(b2);
					}
					catch(Exception e){
						e.printStackTrace();
					}finally{
						if(fos2!=null){
							fos2.close();
						}
					}
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			}catch(Exception ex){
				ex.printStackTrace();
				try {
					con.close();
				} catch (Exception e) {
					con = null;
				}
				return null;
			}
		}
		if(con == null)
		{
			return null;
		}
		HashMap toreturn = new HashMap();
		toreturn.put("connection",con);
		toreturn.put("urlstring",mysqlurl);
		toreturn.put("mysqlusername",mysqlusername);
		toreturn.put("mysqlpassword",mysqlpassword);
		toreturn.put("hostcanonicalname",hostcanonicalname);
		toreturn.put("hostname",hostname);
		toreturn.put("hostip",hostip);
		return toreturn;
	}
    
    /**
     * Stores the install.txt proxy for AMUSERNAME "root" with protocol HTTP and sets useproxy. A
     * port that does not parse stays 80, and a missing user name or password is stored empty. The
     * connection is left open for the caller.
     */
    private static void updateProxyDetails(HashMap sqldetails) {
    	long proxyPort=80;
    	  Connection con = null;
          Statement st = null;
          PreparedStatement ps = null;
          String user = "root";
          String protocol = "HTTP";
    	try{
	          con = (Connection) sqldetails.get("connection");
	          // The third placeholder is wrapped by DBQueryUtil.encodetoBytes, and the password is
	          // bound there as bytes.
	          ps = con.prepareStatement("insert into AM_ProxyServerConfig (AMUSERNAME,PROXYUSERNAME,PROXYPASSWORD,PROXYHOST,PROXYPORT,PROTOCOL) values(?,?,"+DBQueryUtil.encodetoBytes("?")+",?,?,?)");
	          st = con.createStatement();
	          
	          try{
	        	  proxyPort=Long.parseLong(proxyServerPort);
	          }catch (Exception e) {
				e.printStackTrace();
	          }
	          ps.setString(1, user);
	          if(proxyUserName!=null){
	        	  ps.setString(2, proxyUserName);
	          }else{
	        	  ps.setString(2, "");
	          }
	          if(proxyPassword!=null){
	        	  ps.setBytes(3, proxyPassword.getBytes());
	          }else{
	        	  ps.setBytes(3, "".getBytes());
	          }
	          ps.setString(4, proxyServerHost);
	          ps.setLong(5, proxyPort);
	          ps.setString(6, protocol);
	          ps.executeUpdate();
	          st.executeUpdate("insert into AM_GLOBALCONFIG (NAME, VALUE) values ('useproxy','true')");
              StartUtil.printStr("Proxy details updated");
    }catch (Exception e) {
		e.printStackTrace();
	}finally{
		  try{
	    		 if (st != null) {
	                 st.close();
	             }
	    		 if (ps != null) {
                     ps.close();
                 }
	    	  }catch (Exception e) {
				e.printStackTrace();
			}
	}
    }
    
    /**
     * Sets adminConnected and returns it. Unless this is a managed server with single sign-on, the
     * result is true only when single sign-on is enabled. A managed server with single sign-on
     * probes the admin's connection check servlet. Any reply counts as connected. An exception
     * marks the admin as down, restores WEB-INF/web.xml from backup and deletes the SSO.Enabled
     * row. AM_ACTIVE_SESSION_USERS is then emptied in all cases.
     */
    public static boolean checkAdminServerConnection() {
        Connection con = null;
        Statement stmt = null;
        boolean adminConnected = false;
        if(!EnterpriseUtil.isManagedServer() || !AMAutomaticPortChanger.isSsoEnabled()){
            if(AMAutomaticPortChanger.isSsoEnabled()) {
                System.setProperty("adminConnected", "true");
                adminConnected = true;
            }
        }
        else{
            CookieModule.setCookiePolicyHandler(new AMStartupCookiePolicyHandler());
            HTTPResponse rep = null;
            String aamHost = EnterpriseUtil.getAdminServerHost();
            int aamPort = Integer.parseInt(EnterpriseUtil.getAdminServerPort());
            HTTPConnection conn = null;
            AAMRestRequestHandler aamrestReq = new AAMRestRequestHandler(aamHost,aamPort,null);
            int response = 0;
            String adminUrl = null;
            try {
                adminUrl = "https://"+aamHost+":"+aamPort+"/unauthenticatedservlets/com.adventnet.nms.servlets.ConnectionCheckServlet";
                URL urlObject = new URL(adminUrl);
                conn = new HTTPConnection(urlObject);
                rep = conn.Get(urlObject.getFile(), "", null);
                response = rep.getStatusCode();
                System.setProperty("adminConnected", "true");
                adminConnected = true;
            } catch (Exception exc) {
                EnterpriseUtil.setAdminServerStatus(false);
                System.setProperty("adminConnected", "false");
                adminConnected = false;
                try {
                    String backupwebxml = System.getProperty("user.dir") + File.separator + "WEB-INF" + File.separator + "backup" + File.separator + "web.xml";
                    String webxmldest = System.getProperty("user.dir") + File.separator + "WEB-INF" + File.separator + "web.xml";
                    copyFile(backupwebxml, webxmldest);
                    String dbType = System.getProperty("am.dbserver.type");
                    HashMap sqldetails = dbType.equalsIgnoreCase("pgsql") ? StartServer.getPGSQLConnection() : StartServer.getConnection();
                    con = (Connection) sqldetails.get("connection");
                    stmt = con.createStatement();
                    String query = "delete from AM_GLOBALCONFIG where name = 'SSO.Enabled'"; 
                    stmt.executeUpdate(query);
                }
                catch (Exception fileexc) {
                    fileexc.printStackTrace();
                } finally {
                    try {
                        stmt.close();
                        con.close();
                    } catch (Exception e) {
                    }
                }
                exc.printStackTrace();
            }
        }
        try {
            String dbType = System.getProperty("am.dbserver.type");
            HashMap sqldetails = dbType.equalsIgnoreCase("pgsql") ? StartServer.getPGSQLConnection() : StartServer.getConnection();
            con = (Connection) sqldetails.get("connection");
            stmt = con.createStatement();
            String query = "delete from AM_ACTIVE_SESSION_USERS";
            stmt.executeUpdate(query);
        }
        catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            try {
                stmt.close();
                con.close();
            } catch (Exception exc) {
            }
        }
        return adminConnected;
    }

    private static void cleanupStaleEntries() {
        try{
            String apmwebclient = System.getProperty("webserver.rootdir");
            // The file is SESSIONS.ser under webserver.rootdir's work/Catalina/localhost/_
            // directory.
            File oldSession = new File(apmwebclient+File.separator+"work"+File.separator+"Catalina"+File.separator+"localhost"+File.separator+"_"+File.separator+"SESSIONS.ser");
            if(oldSession.exists()) {
                oldSession.delete();
            }
        }
        catch(Exception exc) {
            exc.printStackTrace();
        }
    }
    /**
     * Returns true only when AM_GLOBALCONFIG holds VALUE "true", in any letter case, for key. A
     * missing row or a failed query gives false. The statement belongs to the caller and stays
     * open.
     */
    public static boolean getGlobalConfigValueasBoolean(String key, Statement stmt) {
    	boolean value=false;
        String retVal = "";
        // Quotes in the key are doubled so it stays a single SQL literal
        String query = "select VALUE from AM_GLOBALCONFIG where NAME='" + (key == null ? null : key.replace("'", "''")) +"'";

        ResultSet rs = null;
        try {
        rs = stmt.executeQuery(query);
        if (rs.next()) { 
            retVal = rs.getString("VALUE"); 
       }
        }
        catch (Exception e) {
            StartUtil.printStr("StartServer : getGlobalConfigValueasBoolean - Error while executing the select query " + query + ". Error Message: " + e.getMessage());
            e.printStackTrace();
       }
        finally{
            try{
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        
        if("true".equalsIgnoreCase(retVal)) {
        value=true;
        }
        return value;
    }

    /**
     * Runs once per database, guarded by am.aws.appmanager.IsPasswordChanged. On an EC2 instance,
     * the admin user's password becomes the instance ID, and am.aws.appmanager.isEC2 records
     * whether that happened. The marker is inserted whether or not an ID was found.
     */
    public static void updatePassforAWS(HashMap sqldetails) {

        String query = null;
        Connection con = null;
        Statement stmt = null; 
        try {
            con = (Connection) sqldetails.get("connection");
            stmt = con.createStatement();
            boolean isPassChanged = getGlobalConfigValueasBoolean("am.aws.appmanager.IsPasswordChanged",stmt);
            if(!Boolean.getBoolean("isDataPrePopulationStart") && !isPassChanged) {
                String instanceID = null;

                try {
                    // This is the token-based flow of the AWS instance metadata service. A PUT
                    // returns a session token, and the token header must accompany the instance-id
                    // GET.
                    // am.aws.metadata.host points the lookup at another metadata service.
                    String ec2MetaDataHost = System.getProperty("am.aws.metadata.host", "169.254.169.254"); // No I18N
                    String ec2MetaDataTokenURL = "http://" + ec2MetaDataHost + "/latest/api/token";
                    String ec2MetaDataURL = "http://" + ec2MetaDataHost + "/latest/meta-data/instance-id";                   
                    NVPair[] headers = new NVPair[1];
                    // Requests a token lifetime of 10000 seconds.
                    headers[0]=new NVPair("X-aws-ec2-metadata-token-ttl-seconds","10000");

                    HTTPResponse httpResponse = AppManagerUtil.getResponseForURL(ec2MetaDataTokenURL, "PUT", 10, headers);

                    //Proceed with the token only on status code 200
                    if(httpResponse != null && httpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {

                        headers[0]=new NVPair("X-aws-ec2-metadata-token",httpResponse.getText());

                        httpResponse = AppManagerUtil.getResponseForURL(ec2MetaDataURL, "GET", 10, headers);
                        
                        //Take the instance ID only on status code 200
                        if(httpResponse != null) {
                            if(httpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {

                                instanceID = httpResponse.getText();
                            }
                            else {
                                StartUtil.printStr("StartServer::updatePassforAWS::Error occurred while obtaining instance ID from the Metadata API::HTTP Response::"+httpResponse.getText()+"::HTTP Status Code::"+httpResponse.getStatusCode());
                            }
                        }
                    }
                    else if(httpResponse != null) {
                        StartUtil.printStr("StartServer::updatePassforAWS::Error occurred while obtaining token from the AWS Metadata API:: HTTP Response: "+httpResponse.getText()+" HTTP Status Code: "+httpResponse.getStatusCode());
                    }
                } 
                catch(Exception e) {
                    StartUtil.printStr("StartServer::updatePassforAWS::Error occurred while processing HTTP response from Metadata API::Exception: "+e.getMessage());
                    e.printStackTrace();
                }

                // An instance ID is "i-" followed by 8 or 17 lowercase letters or digits.
                // "i-0abc1234def567890" has 17 and matches; "i-ABC12345" fails.
                if(instanceID != null && !instanceID.isEmpty() && Pattern.compile("^i-[a-z0-9]{8}(?:[a-z0-9]{9})?$").matcher(instanceID).matches()) {                    

                    Boolean updateStatus = UserCreationUtil.migrateUserPassword(con,"admin",instanceID);
                    
                    if(updateStatus) {
                       StartUtil.printStr("StartServer :: updatePassforAWS() :: Updated AWS Instance ID as a Password for Super Admin User");
                    }
                    else {
                        StartUtil.printStr("StartServer :: updatePassforAWS() :: Exception occured while Updating AWS Instance ID as a Password for Super Admin User");
                    }
                    try {
                        query = "insert into AM_GLOBALCONFIG values ('am.aws.appmanager.isEC2','true')";
                        stmt.executeUpdate(query);
                    } catch (Exception e) {
                        StartUtil.printStr("StartServer : updatePassforAWS - Error while executing the insert query -> " + query + " Error Message: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                else {                    
                    StartUtil.printStr("StartServer : updatePassforAWS - Not in EC2 - Obtained meta data URI output for reference: " + instanceID);
                    try {
                        query = "insert into AM_GLOBALCONFIG values ('am.aws.appmanager.isEC2','false')";
                        stmt.executeUpdate(query);                        
                    } catch (Exception e) {
                        StartUtil.printStr("StartServer : updatePassforAWS - Error while executing the insert query -> " + query + " Error Message: " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                try{
                    stmt.executeUpdate("insert into AM_GLOBALCONFIG values ('am.aws.appmanager.IsPasswordChanged','true')");
                }catch (Exception e) {
                    StartUtil.printStr("StartServer : updatePassforAWS - Error while executing the insert query -> " + "insert into AM_GLOBALCONFIG values ('am.aws.appmanager.IsPasswordChanged','true')" + " Error Message: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        catch(SQLException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } 
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plugin only. It applies the host's SSL setup unless the user customised it, and removes the
     * web client session timeout unless that was customised. Both are judged by flags in
     * AM_GLOBALCONFIG.
     */
    public static void updateSSLDetails(HashMap sqldetails) {
        if(PluginUtil.isPlugin()) {
            Statement stmt = null;
            try {
                stmt = ((Connection) sqldetails.get("connection")).createStatement();
                if(RequestUtil.isOpmSslEnabled() && !getGlobalConfigValueasBoolean("Plugin_CustomiseSSLConfiguration",stmt)) {
                    RequestUtil.changeSSLConfiguration();
                }
                if(!getGlobalConfigValueasBoolean("Plugin_CustomiseWebClientSessionTimeout",stmt)) {
                    RequestUtil.removeWebClientSessionTimeout();
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            finally{
                try{
                    if(stmt !=null){
                        stmt.close();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Tells the admin server this managed server's SSL port and resource id range, unless the SSL
     * port is the default 8443. The form carries the host (the NAT address if set), web port,
     * range, SSL port, encoded sync key and build number; console mode adds the SSL port and
     * edition again.
     */
    public static void updateSSLPortAndGlobalRange(){
        try {
            String adminHostToInsert = "";
            String adminPortToInsert ="";
            String tempWebServerPort = "";
            String tempStartResIdRange = "";
            String sslPort = "";
            String host = null;

            adminHostToInsert = EnterpriseUtil.getAdminServerHost();
            adminPortToInsert = EnterpriseUtil.getAdminServerPort();


            tempWebServerPort = AMAutomaticPortChanger.getwebserverport();
            tempStartResIdRange = EnterpriseUtil.getDistributedStartResourceId();
            sslPort = AMAutomaticPortChanger.getsslport();
            if (!sslPort.equals("8443")) {
                try {
                    String adminHost = adminHostToInsert;
                    String adminPort = adminPortToInsert;
                    String WebServerPort = tempWebServerPort;
                    String startresidrange = tempStartResIdRange;
                    
                    host = "localhost";    

                    try {                        
                        host = InetAddress.getLocalHost().getHostName();
                    } 
                    catch (Exception e) {
                        host = "localhost";
                    }
                    
                    Properties prop = EnterpriseUtil.getAMServerProperties();
                    String natAddress = prop.getProperty("NATAddress");
                    StartUtil.printStr("[NAT-CONFIG] StartServer : NAT ADDRESS " + natAddress);                
                    if (natAddress != null && !natAddress.equals("")) {
                        StartUtil.printStr("[NAT-CONFIG] setting NAT Address as host name to access from Central Server");
                        host = natAddress;
                    }  
                    StartUtil.printStr("Going to update SSLPORT in AM_MAS_SERVER Table");
                    long time = System.currentTimeMillis();
                    NVPair[] form_data = new NVPair[11];
                    form_data[0] = new NVPair("host", host);
                    form_data[1] = new NVPair("port", WebServerPort);
                    form_data[2] = new NVPair("globalrange", startresidrange);
                    form_data[3] = new NVPair("sslport", sslPort);
                    form_data[4] = new NVPair("updateSSLPort", "true");
                    form_data[5] = new NVPair("eeSyncKey", sychKeyFromAdmin != null
                            ? EnterpriseUtil.encodeString(sychKeyFromAdmin) : EnterpriseUtil.encodeString(Constants.getSyncKey()));
                    form_data[6] = new NVPair("command", "Update_SSL_Port_Global_Range");
                    form_data[7] = new NVPair("time_stamp", String.valueOf(time));
                    
                    File aboutpropsFile = null;
                    FileInputStream fis = null;
                    try {
                        aboutpropsFile = new File(".." + File.separator + "conf" + File.separator + "About.properties");
                        Properties p = new Properties();
                        fis = new FileInputStream(aboutpropsFile);
                        p.load(fis);
                        form_data[8] = new NVPair("bn", p.getProperty("product.build.number"));
                        if("true".equalsIgnoreCase(System.getProperty("isConsole"))) {
                            form_data[9] = new NVPair("sslport", AMAutomaticPortChanger.getsslport());
                            form_data[10] = new NVPair("Edition", EnterpriseUtil.getEditionType());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        StartUtil.printStr("StartServer : updateSSLPortAndGlobalRange : Error while parsing the About.properties file : error :"+e.getMessage());
                    }finally{
                        try {
                            if(fis != null){
                               fis.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    
                    String servletUrlStr = "https://" + adminHost + ":" + adminPort + "/servlet/aam_servercmd";
                    URL urlObject = new URL(servletUrlStr);
                    HTTPConnection conn = new HTTPConnection(urlObject);
                    int timeout = Constants.adminConnSocketTimeOut * 4 * 1000;
                    // The timeout is four times adminConnSocketTimeOut seconds when that is above
                    // 15, else 60000 ms. 20 gives 80000 ms, and 15 gives 60000 ms.
                    timeout = Constants.adminConnSocketTimeOut > 15 ? Constants.adminConnSocketTimeOut * 4 * 1000 : 60000;
                    conn.setTimeout(timeout);
                    StartUtil.printStr("StartServer : updateSSLPortAndGlobalRange :servletUrlStr :" + servletUrlStr + " timeout " + timeout + " ms");
                    
                    HTTPResponse rep = conn.Post(urlObject.getFile(), form_data);
                    String errorCode = null;
                    Properties props = new Properties();
                    try {
                        props.load(rep.getInputStream());
                        errorCode = props.getProperty("errorcode");
                        // An errorcode in the reply is logged as a sync key mismatch; nothing else
                        // happens.
                        if (errorCode != null) {
                            StartUtil.printStr("StartServer : updateSSLPortAndGlobalRange :Error code : " + errorCode + " : Unable to update global range and ssl port due to sync key is not matched with admin server sync key");
                        } else {
                            StartUtil.printStr("StartServer : updateSSLPortAndGlobalRange:  Successfully update global range and ssl port in admin server");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        StartUtil.printStr("StartServer : updateSSLPortAndGlobalRange : Error while parsing the response : error message : "+e.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    StartUtil.printStr("StartServer : updateSSLPortAndGlobalRange : Error while updating the ssl port and global range in admin server : error message : "+e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Plugin repair of am.db.port in AMServer.properties. A value outside 1 to 65535, or not a
     * number, is replaced on every matching line with the port from the host product's
     * database_params.conf URL. A missing key is appended on a new line. For example,
     * "am.db.port=70000" becomes "am.db.port=5432" when 5432 is the URL's port.
     */
    private static void checkDbPortInAmServerProp() {
        try {
            String amServerPath = System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "conf" + File.separator + "AMServer.properties";
            Properties amServerProp = AMAutomaticPortChanger.loadProperties(amServerPath);
            boolean isPortInvalid = false;
            boolean isKeyMissing = false;
            if(amServerProp.containsKey("am.db.port")) {
                String dbPortPropValue = amServerProp.getProperty("am.db.port");
                try {
                    int port = Integer.parseInt(dbPortPropValue);
                    if(port < 1 || port > 65535) {
                        isPortInvalid = true;
                    }
                } catch(Exception e) {
                    isPortInvalid = true;
                    StartUtil.printStr("StartServer :: checkDbPortInAmServerProp() :: am.db.port value is invalid: " + dbPortPropValue + " :: Exception : " + e.getMessage());
                }
            } else {
                isKeyMissing = true;
            }
            if(isPortInvalid || isKeyMissing) {
                String url = AppManagerStartUpUtil.getUrlFromDbParams(RequestUtil.OPM_DB_PARAMS_FILE);
                Properties prop = new CreateWebNmsDB().parseURL(url);
                if(prop != null) {
                    String portFromUrl = prop.getProperty("PORT", "");
                    if(!portFromUrl.equals("")) {
                        if(isPortInvalid) {
                            String fileContent = FileUtils.readFileToString(new File(amServerPath));
                            fileContent = fileContent.replaceAll("am\\.db\\.port.*", "am.db.port=" + portFromUrl);
                            FileUtils.writeStringToFile(new File(amServerPath), fileContent);
                        } else {
                            FileUtils.writeStringToFile(new File(amServerPath), System.getProperty("line.separator") + "am.db.port=" + portFromUrl, true);
                        }
                        StartUtil.printStr("StartServer :: checkDbPortInAmServerProp() :: Updating am.db.port with port of OPM database_params.conf");
                    } else {
                        StartUtil.printStr("StartServer :: checkDbPortInAmServerProp() :: Properties returned does not have the key 'PORT' after parsing url from OPM database_params.conf");
                    }
                } else {
                    StartUtil.printStr("StartServer :: checkDbPortInAmServerProp() :: Properties returned null after parsing url from OPM database_params.conf");
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            StartUtil.printStr("StartServer :: checkDbPortInAmServerProp() :: Exception when checking am.db.port:"+e.getMessage());
        }
    }
    
    /**
     * Adds a STATE VARCHAR(100) column to four WebLogic and JMS tables where it is absent, then
     * writes the marker so later starts skip the checks. It closes the connection it is given.
     */
    public static void alterTableForHealthStateInWeblogic(HashMap connectionDetails, String dbType) {
        Connection connection = null;
        try {
            connection = (Connection) connectionDetails.get("connection");
            boolean areTablesAlteredForHealthState = StartServer.getGlobalConfigKeyAsBooleanFromDB(connection, "am.wls.tables.altered.for.state.support");
            if(!areTablesAlteredForHealthState) {
                StartServer.addColumn(connection, "AM_WLS_WebAppData", "STATE", "VARCHAR", "100", null, true, false, dbType);
                StartServer.addColumn(connection, "AM_WLS_ThreadData", "STATE", "VARCHAR", "100", null, true, false, dbType);
                StartServer.addColumn(connection, "AM_JMSData", "STATE", "VARCHAR", "100", null, true, false, dbType);
                StartServer.addColumn(connection, "AM_WLS_JDBCData", "STATE", "VARCHAR", "100", null, true, false, dbType);
                StartServer.insertIntoGlobalConfig(connection, "am.wls.tables.altered.for.state.support", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try{
                if(connection != null){
                    connection.close();
                }
            } catch(Exception e){e.printStackTrace();}
        }
    }
    
    /**
     * Unlike getGlobalConfigValueasBoolean, VALUE must be exactly "true" in lower case. A missing
     * row or an error gives false.
     */
    public static Boolean getGlobalConfigKeyAsBooleanFromDB(Connection connection, String key){
        PreparedStatement ps = null;
        String retVal = "";
        ResultSet rs = null;
        try{
            ps = connection.prepareStatement("SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME=?");
            ps.setString(1, key);
            rs = ps.executeQuery();
            if(rs.next()){
                retVal = rs.getString("VALUE");
                if("true".equals(retVal)){
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try{
                if(rs != null){rs.close();}
            } catch(Exception e){};
            try{
                if(ps != null){ps.close();}
            } catch(Exception e){};
        }
        return false;
    }
    
    /**
     * Builds and runs an ALTER TABLE. pgsql and mysql use ADD COLUMN; mssql uses ADD and turns
     * text into varchar(max). ("AM_JMSData", "STATE", "VARCHAR", "100") on pgsql runs "ALTER TABLE
     * AM_JMSData ADD COLUMN STATE VARCHAR (100)". With checkColumnExist, an existing column
     * returns early. Failures are only printed.
     */
    public static void addColumn(Connection connection, String tableName,String columnName,String columnType,String columnSize,String columnDefaultCondn,boolean checkColumnExist, boolean escapeColumnName, String dbType) {
        if (checkColumnExist) {
            boolean exist = isColumnExists(connection, tableName, columnName, dbType);
            if (exist) {
                return;
            }
        }
        StringBuilder queryBuilder = new StringBuilder();
        if ("pgsql".equalsIgnoreCase(dbType) || "mysql".equalsIgnoreCase(dbType)) {
            if (escapeColumnName) {
                queryBuilder.append("ALTER TABLE ").append(tableName).append(" ADD COLUMN ").append(DBQueryUtil.getSpecialCharToAppend()).append(columnName).append(DBQueryUtil.getSpecialCharToAppend()).append(" ").append(columnType);
            } else {
                queryBuilder.append("ALTER TABLE ").append(tableName).append(" ADD COLUMN ").append(columnName).append(" ").append(columnType);
            }
        } else if("mssql".equalsIgnoreCase(dbType)){
              if("text".equalsIgnoreCase(columnType)) {
                  columnType = "varchar";
                  columnSize = "max";
              }
            if (escapeColumnName) {
                queryBuilder.append("ALTER TABLE ").append(tableName).append(" ADD ").append(DBQueryUtil.getSpecialCharToAppend()).append(columnName).append(DBQueryUtil.getSpecialCharToAppend()).append(" ").append(columnType);
            } else {
                queryBuilder.append("ALTER TABLE ").append(tableName).append(" ADD ").append(columnName).append(" ").append(columnType);
            }
        }
        if (columnSize != null && columnSize.length() > 0) {
            queryBuilder.append(" ").append("(").append(columnSize).append(")");
        }
        if (columnDefaultCondn != null && columnDefaultCondn.length() > 0) {
            queryBuilder.append(" ").append(columnDefaultCondn);
        }
        Statement statement = null;
        try {
            statement = connection.createStatement();
            statement.execute(queryBuilder.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally{
            try{
                if(statement != null){
                    statement.close();
                }
            } catch(Exception e){}
        }
    }
    
    /**
     * Looks the column up in information_schema for the database named by the port changer,
     * comparing names without regard to case; PostgreSQL is limited to the public schema. An empty
     * database name returns false at once, so addColumn goes on to add the column.
     */
    public static boolean isColumnExists(Connection connection,String tableName, String columnName, String dbType) {
        boolean checkColumnExists = false;
        String dataBaseName = AMAutomaticPortChanger.getDatabaseName();
        if(dataBaseName == null || dataBaseName.length() == 0){
            return checkColumnExists;
        }
        PreparedStatement statement = null;
        ResultSet rs = null;
        String col = null;
        try {
            String query = null;
            if("pgsql".equalsIgnoreCase(dbType)) {
                query = "SELECT COLUMN_NAME FROM information_schema.columns WHERE lower(TABLE_CATALOG)=? AND lower(TABLE_SCHEMA)='public' AND lower(TABLE_NAME)=?";
            }
            else if("mysql".equalsIgnoreCase(dbType)){
                query = "SELECT COLUMN_NAME FROM information_schema.columns WHERE lower(TABLE_SCHEMA )=? AND lower(TABLE_NAME)=?";
            }
            else if("mssql".equalsIgnoreCase(dbType)){
                query = "SELECT COLUMN_NAME FROM information_schema.columns WHERE lower(TABLE_CATALOG)=? AND lower(TABLE_NAME)=?";
            }
            statement = connection.prepareStatement(query);
            statement.setString(1, dataBaseName.toLowerCase());
            statement.setString(2, tableName.toLowerCase());
            rs = statement.executeQuery();
            while (rs.next()) {
                col = rs.getString("COLUMN_NAME");
                if (col.equalsIgnoreCase(columnName)) {
                    checkColumnExists = true;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally{
            try{
                if(rs != null){
                    rs.close();
                }
            } catch(Exception e){}
            try{
                if(statement != null){
                    statement.close();
                }
            } catch(Exception e){}
        }
        return checkColumnExists;
    }
    
    /**
     * Inserts a NAME and VALUE row. A duplicate or any other failure is only printed.
     */
    public static void insertIntoGlobalConfig(Connection connection, String key, String value){
        PreparedStatement ps = null;
        try{
            ps = connection.prepareStatement("INSERT INTO AM_GLOBALCONFIG VALUES (?,?)");
            ps.setString(1, key);
            ps.setString(2, value);
            ps.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try{
                if(ps != null){
                    ps.close();
                }
            } catch(Exception e){}
        }
    }
}
