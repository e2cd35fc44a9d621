/*
 * Starts the server process from the working directory. On a first run, marked by the absence of
 * installed.lock, it applies install.txt to AMServer.properties, AM_InsertQueries.conf and the
 * MSSQL database_params.conf, then deletes install.txt. On later runs it encrypts plain passwords
 * in database_params.conf and realigns that file with the configured database type. It then runs
 * AMServerStartup.main, checks the license and starts or reaches the database; getConnection's
 * connection passes through insertPassword, generateKey and finally updateEncodeKey, which closes
 * it. Control then goes to InitWebSvr.main and Nmsstarter.main, while helper threads poll
 * Constants.NMS_INITIALIZED for the splash and tray icon.
 */
package com.adventnet.appmanager.server.startup;

import HTTPClient.CookieModule;
import HTTPClient.CustomSSLProtocolSocketFactory;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMServerStartup;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.appmanager.server.framework.comm.Communication;
import com.adventnet.appmanager.server.framework.comm.HClient;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.SSLUtil;
import com.adventnet.security.authorization.Coding;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.X509TrustManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JFrame;

import jdbc.CreateWebNmsDB;

import org.apache.commons.httpclient.protocol.Protocol;

/**
 * Every member is static. main drives one startup sequence and the other methods are steps it
 * calls, with two nested Thread subclasses for the tray icon and the splash updates.
 */
public class StartServer
{
	/**
	 * Defaults to true until checkwindows runs. It decides the argument array sizes, whether the
	 * last command-line argument is read, how the database is started, and whether the tray icon
	 * and splash can show.
	 */
	private static boolean iswindows = true;
	/**
	 * Becomes true only through checkIfService and is never reset. While it is true, main does not
	 * read the last command-line argument and passes 0 to AMServerStartup.main.
	 */
	private static boolean isService = false;
	/**
	 * Cleared on every non-Windows start and when am.server.splash is "false"; initSplash runs
	 * only while it stays true.
	 */
	private static boolean showSplash = true;
	/**
	 * Null until initSplash creates it. setSplashInfo does nothing while it is null, and
	 * SplashUpdationThread hides it and sets it back to null when startup finishes.
	 */
	private static SplashScreen splash = null;
	/**
	 * Set true only when install.txt contains InstallService with the exact value "true".
	 */
	private static boolean callservice = false;
    /**
     * Holds value of property host.
     */
    private static String host = "localhost";
	/**
	 * Replaced by getProductCategory with the edition category. For admin and managed servers
	 * whose user type is "R", main exits unless this equals "EnterpriseEdition".
	 */
	public static String categorytype = "Enterprise";
	
    /**
     * Uses the non-short-circuit | so both prefix tests run, and a match on either spelling sets
     * iswindows. Names such as Linux or SunOS clear it. main calls this before it sizes
     * argsforinit and argsfornmsstarter.
     */
    public static void checkwindows()
		{
			String osName = System.getProperty("os.name");
			if(osName.startsWith("Windows")|osName.startsWith("windows"))
				iswindows = true;
			else
				iswindows = false;
		}

    /**
     * When the edition details have no category yet, AMServerStartup.initFreeEdition is called
     * first. The category and user type are then read from the same FreeEditionDetails object that
     * was fetched before that call. The results go into Constants and into categorytype, which the
     * license check in main reads.
     */
    private static void getProductCategory(){
    	FreeEditionDetails f = FreeEditionDetails.getFreeEditionDetails();
    	if(f.getCategory() == null){
    		AMServerStartup.initFreeEdition();
    	}
		Constants.setCategorytype(f.getCategory());
		Constants.setUserType(f.getUserType());
		categorytype = f.getCategory();
    }	
	
	/**
	 * Copies one file over another in 1024-byte chunks, overwriting the destination. The paths are
	 * compared in canonical form first, because opening a FileOutputStream on the source itself
	 * would truncate it to zero bytes before anything was read. Exceptions from opening or copying
	 * reach the caller; exceptions from closing are swallowed.
	 */
	private  static void copyFile(String sourceFileArg, String destinationFileArg) 
	throws FileNotFoundException, IOException
	{
		// Declaration and initialization
		FileInputStream sourceFis = null;// To read file contents
		FileOutputStream destinationFos = null;	// To write file contents
		File destinationFile = new File(destinationFileArg);
		
		try
		{
			// Create absolute file path
			try
			{
				// The canonical form removes "." and ".." segments, so two spellings of the same
				// file compare equal. If canonicalisation throws, absolute paths are compared
				// instead, which still matches a relative and an absolute spelling of one path.
				sourceFileArg = (new File(sourceFileArg)).getCanonicalPath(); 
				destinationFileArg = (destinationFile).getCanonicalPath();
			}
			catch(IOException ioe)
			{
				sourceFileArg = (new File(sourceFileArg)).getAbsolutePath(); 
				destinationFileArg = (destinationFile).getAbsolutePath();
			}
			// Copying a file onto itself returns here, before any stream is opened, leaving the
			// file untouched.
			if (sourceFileArg.equals(destinationFileArg)){
				return;
			}
			// create streams
			sourceFis = new FileInputStream(sourceFileArg);
			destinationFos = new FileOutputStream(destinationFileArg);
			
			// read and write
			// read data from source file
			int read = 0; 
			byte[] arr = new byte[1024];
			// read returns the number of bytes filled, or -1 at end of file, and only that many
			// bytes are written. A 2500-byte file is copied as chunks of 1024, 1024 and 452.
			while((read = sourceFis.read(arr)) != -1)
			{
				destinationFos.write(arr, 0, read);
			}
		}
		finally
		{
			try
			{
				if(sourceFis != null)
				{
					sourceFis.close();
				}
				if(destinationFos != null)
				{
					destinationFos.close();
				}
			}
			catch(IOException ie)
			{
			}
		}
	}
	
	/**
	 * Rewrites a database params file in place. Each line whose trimmed text starts with
	 * "password" becomes an "encryptedpassword" line holding the encoded value, and all other
	 * lines are kept. The whole file is read into memory before it is written back, so a failure
	 * while reading leaves it unchanged. Errors are printed, not thrown.
	 */
	private static void encryptDatabaseParamsPassword(String fileArg) throws FileNotFoundException, IOException
	{
		File paramFile = null;
	    
		try
		{
			String line = null;
			StringBuffer linesbuffer = new StringBuffer();
			paramFile = new File(fileArg);		
			BufferedReader paramreader = new BufferedReader(new FileReader(paramFile));
			while((line = paramreader.readLine()) != null)
			{
				if(line.trim().startsWith("password"))
				{
					// The tokenizer splits on whitespace, so the first token is the keyword and
					// the second is the plain password. For "password abc AppModules..." the
					// result is "encryptedpassword " plus the encoding of abc, followed by the
					// tail starting at the space just before AppModules.
					StringTokenizer stok = new StringTokenizer(line);
					stok.nextToken();
					
					//encrypt the password
					String password = stok.nextToken().trim();
					StringBuffer buffer = new StringBuffer();
					buffer.append("encryptedpassword ");			
     				buffer.append(Coding.convertToNewBase(password));
					// If the line has no "AppModules", the start index becomes -2 and substring
					// throws. The outer catch prints it before anything is written, so the file
					// stays as it was.
					buffer.append(line.substring(line.indexOf("AppModules")-1,line.length()));
					line = buffer.toString();					
				}
				// Each kept line is ended with "\n", so the rewritten file uses Unix line endings
				// and always ends with a newline.
				linesbuffer.append(line+"\n");
			}
			paramreader.close();
			// getBytes uses the platform default charset, the same one FileReader used when
			// reading.
			byte[] b2 = linesbuffer.toString().getBytes();
			FileOutputStream fos = null;
			try
			{
				fos = new FileOutputStream(paramFile);
				fos.write(b2);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(fos != null)
				{
					fos.close();
				}
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}   
	}

    /**
     * Runs the whole startup in one try block, so any exception that escapes a step is printed and
     * main returns with the later steps undone. args is read only when not running as a service on
     * Windows, and then only its last element. An empty array in that case throws and ends
     * startup.
     */
    public static void main(String[] args)
    {
        try
        {
            // Registering the SSL socket factories
            initSSLFactory();
            
            // Initializing the log files.
            StartUtil.getInstance();
            // Output printed after this call goes to the streams StartUtil sets up.
            // checkIfDistribution later sets System.out to StartUtil.console when it must show a
            // fatal error to the user.
            StartUtil.initSystemStreams();
            
            System.out.println("Log files had been initialized");
            checkwindows();

            // Holds the home directory, the params file path, "true" and "5" for
            // AMServerStartup.main; it is filled just before that call.
            String[] argsforstart = new String[4];
            String[] argsforinit = null;
            // This sizing is provisional. argsforinit is sized again after the service checks and
            // finally replaced by a two-element array, which is the one InitWebSvr.main receives.
            if(iswindows)
                argsforinit =  new String[6];
            else
                argsforinit =  new String[7];
            String [] argsfornmsstarter = null;
            // Three slots are needed only when Windows native ping tests are enabled, because the
            // NATIVE_PING flag pair is added after the home directory near the end of main.
            if(iswindows && PingTestConstants.NATIVEPING_TESTS_ENABLED)
            argsfornmsstarter = new String[3];
            else
            argsfornmsstarter = new String[1];

            String temp=new File(".").getAbsolutePath();
            // getAbsolutePath of "." ends in a separator followed by ".", so dropping the last two
            // characters leaves the working directory; "/opt/app/." becomes "/opt/app". Every
            // config path below is built from this value.
            String nmshome=temp.substring(0,temp.length()-2);
            // Sets the JNDI initial context factory plus the web server root, home directory and
            // product name system properties that later startup classes read. The product name is
            // replaced when an OEM name is configured.
            System.setProperty("java.naming.factory.initial", "weblogic.jndi.WLInitialContextFactory");
            System.setProperty("webserver.rootdir", nmshome + File.separator + "apache" + File.separator + "tomcat");
            System.setProperty("webnms.rootdir", nmshome);
            System.setProperty("product.name","Applications Manager"); 
            
            if(OEMUtil.isOEM())
            {
                System.setProperty("product.name",OEMUtil.getOEMString("product.name"));
            }
            // isConsole keeps any value given on the command line and defaults to "false"
            // otherwise.
            if (System.getProperty("isConsole") == null) 
            {
                System.setProperty("isConsole","false");
            }
            DeleteImages delImage = null;
            
            // DeleteImages runs on its own thread. A failure to create or start it is printed and
            // startup continues.
            try
            {
                delImage = new DeleteImages(nmshome); // Image deletion
                delImage.start();
            } 
            catch(Exception exc) 
            {
                exc.printStackTrace();
            }
            try
            {
                // The local host name is kept in the static host field and is later sent by
                // checkIfDistribution when a managed server registers. "localhost" is used when
                // the lookup fails.
                host = InetAddress.getLocalHost().getHostName();
                System.out.println("HOST obtianed : "+host);
            }
            catch (Exception e)
            {
                host="localhost";
            }
            // installed.lock in the working directory marks that install.txt has been processed.
            // It is created only at the end of this branch, so an early return after a failed
            // registration leaves it absent, and the next start processes install.txt again.
            File lockFileForNewInstallationCheck = new File("installed.lock");
            if(!lockFileForNewInstallationCheck.exists())
            {
                File f = null;
                try 
                {
                	// install.txt sits in the conf directory one level above the home directory.
                	// The surrounding try only guards the File construction.
                	f = new File(nmshome+File.separator+".."+File.separator+"conf"+File.separator+"install.txt");
                } 
                catch(Exception e) {}
                System.out.println("Trying to store the webserver port and other details got in the install shield");
                if(f != null && f.exists()) 
                {
					// Flags the first start in AMAutomaticPortChanger before the install values
					// are applied.
					AMAutomaticPortChanger.FIRST_TIME_AM_START=true;
                    Properties p = new Properties();
                    BufferedReader installreader = new BufferedReader(new FileReader(f));
                    String lines = null;
                    StringBuffer linesbuffer = new StringBuffer();
                    while((lines = installreader.readLine()) != null)
                    {
                    	// Properties.load treats a backslash as an escape, so each backslash in a
                    	// USERNAME line is doubled before the file is loaded. CORP\svc is written
                    	// back as CORP\\svc and loads as CORP\svc, which updateDatabaseParams
                    	// later splits into a domain and a user.
                    	if(lines.indexOf("USERNAME")!=-1){
                    		lines = findAndReplaceAll(lines,"\\","\\\\");
                    	}
                        linesbuffer.append(lines+"\n");
                    }
                    // The rewritten text replaces install.txt before the file is reopened and
                    // loaded below, so the loaded values include the doubled backslashes.
                    byte[] b2 =linesbuffer.toString().getBytes(); 
                    FileOutputStream fos1 = null;
                    try 
                    {
                        installreader.close();
                        fos1 = new FileOutputStream(f);
                        fos1.write(b2);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        if(fos1!=null)
                        {
                            fos1.close();
                        }
                    } 
                    FileInputStream fis = null;
                    File file = new File(nmshome+ File.separator+".."+File.separator+"conf"+File.separator+"install.txt");
                    fis = new FileInputStream(file);
                    p.load(fis);
                    // An empty install.txt skips all updates, but the file is still deleted and
                    // the lock file still created.
                    if(p.size()!=0)
                    {
                        // Each flag records only that its key is present. The value of ServerType
                        // decides between admin and managed handling below.
                        boolean distributedSetup = (p.getProperty("ServerType") != null);
                        boolean updateWebServerPort = (p.getProperty("WebServerPort") != null);
                        boolean locale = (p.getProperty("Locale") != null);
						if(p.getProperty("Locale")!=null){
							System.setProperty("locale",p.getProperty("Locale"));
						}
						// An admin server gets the mysql/mas_sql directory created during the
						// first run; main also creates it later if it is missing.
						if(distributedSetup && p.getProperty("ServerType").equals(EnterpriseUtil.ADMIN_SERVER))
						{
							new File(nmshome+File.separator+"mysql"+File.separator+"mas_sql").mkdirs();
						}
						// For distributed setups, checkIfDistribution registers a managed server
						// with its admin server. A false result stops startup here, before
						// install.txt is deleted or the lock file created.
						if(distributedSetup && !checkIfDistribution(p))
						{
							return;
						}
						// The comparison is case-sensitive, so only a DBType of exactly "mssql"
						// selects SQL Server. In that case the MSSQL params file is rewritten from
						// install.txt and copied over conf/database_params.conf. Any other value,
						// or none, sets am.dbserver.type to mysql.
						if(p.getProperty("DBType") != null && p.getProperty("DBType").equals("mssql"))
						{
						  System.setProperty("am.dbserver.type",p.getProperty("DBType"));
						  updateDatabaseParams(p);
						  System.out.println("database_params.conf file updated in MSSQL");
						  
						  String fromFile = System.getProperty("user.dir")+ File.separator+"conf"+File.separator+"MSSQL"+File.separator+"database_params.conf";
                			String toFile = System.getProperty("user.dir")+File.separator+"conf"+ File.separator+ "database_params.conf";
                		      copyFile(fromFile, toFile);
						  System.out.println("database_params.conf file updated in conf");
						  
				       }
					else
					     System.setProperty("am.dbserver.type","mysql");
						
						
                        // AMServer.properties, one level above the home directory, is rewritten
                        // only when install.txt carries a web server port, a server type or a
                        // locale.
                        if(updateWebServerPort || distributedSetup || locale)
                        {
                            File serverprop = new File(nmshome+File.separator+".."+File.separator+"conf"+File.separator+"AMServer.properties");
                            if(serverprop != null)
                            {
								System.out.println("Locale : "+p.getProperty("Locale"));
								// The locale is split by position: "zh_CN" gives language "zh" and
								// country "CN". A value shorter than three characters makes
								// substring throw, which ends startup through the outer catch.
								String language = locale ? p.getProperty("Locale").trim().substring(0,2) : null;
								String country = locale ? p.getProperty("Locale").trim().substring(3) : null;
								boolean sslPortPresentInInstallTxt = p.getProperty("WebServerSSLPort") != null;
								boolean sslPortAlreadyPresent = false;
								boolean isdbserverSet= false;
                                BufferedReader envreader = new BufferedReader(new FileReader(serverprop));
                                StringBuffer buffer = new StringBuffer();
                                String line = null;
                                while((line = envreader.readLine()) != null)
                                {
                                    // Each line is matched by substring, and the first matching
                                    // branch replaces the whole line, so the order of the branches
                                    // matters. The edition and database-type lines are rewritten
                                    // whenever this loop runs, whichever of the three flags caused
                                    // it.
                                    if(updateWebServerPort && line.indexOf("am.webserver.port") != -1)
                                    {
                                        line = "am.webserver.port="+p.getProperty("WebServerPort");
                                    }
                                    else if(distributedSetup && line.indexOf("am.server.type") != -1)
                                    {
                                        line = "am.server.type="+p.getProperty("ServerType");
                                        System.setProperty("AppManServType",p.getProperty("ServerType"));
                                    }
                                    else if(line.indexOf("am.edition.type") != -1)
                                    {
                                        line = "am.edition.type="+p.getProperty("Edition");
                                    }
                                    else if(line.indexOf("am.dbserver.type") != -1)
                                    {
                                        line = "am.dbserver.type="+p.getProperty("DBType");
										// Records that a database-type line existed, so that a
										// second one is not appended after the loop.
										isdbserverSet = true;
                                    }									
                                    else if(distributedSetup && line.indexOf("am.adminserver.port") != -1 )
                                    {
                                        // Only managed servers take the admin host, admin port and
                                        // id range from the install properties. On an admin server
                                        // these lines are kept unchanged.
                                        if(p.getProperty("ServerType").equals(EnterpriseUtil.MANAGED_SERVER))
                                        {
                                            line = "am.adminserver.port="+p.getProperty("AdminServerPort");
                                        }
                                    }
                                    else if(distributedSetup && line.indexOf("am.adminserver.host") != -1 )
                                    {
                                        if(p.getProperty("ServerType").equals(EnterpriseUtil.MANAGED_SERVER))
                                        {
                                            line = "am.adminserver.host="+p.getProperty("AdminServerHost");
                                        }
                                    }
                                    else if(distributedSetup && line.indexOf("am.server.startresidrange") != -1 )
                                    {
                                        if(p.getProperty("ServerType").equals(EnterpriseUtil.MANAGED_SERVER))
                                        {
                                            // For managed servers, checkIfDistribution put this
                                            // value into the install properties from the admin
                                            // server's reply; it is not read from install.txt
                                            // itself.
                                            line = "am.server.startresidrange="+p.getProperty("am.server.startresidrange");
                                        }
                                    }
									else if(locale && line.indexOf("am.server.language") != -1)
									{
											line = "am.server.language="+language;
									}
									else if(locale && line.indexOf("am.server.country") != -1)
									{
										line = "am.server.country="+country;
									}
									else if(line.indexOf("am.ssl.port") != -1)
									{
										// An existing SSL port line is kept as is and only
										// recorded, so the default below is not appended.
										sslPortAlreadyPresent = true;
									}
                                    buffer.append(line+"\n");
                                }
								// An admin server without an SSL port line gets one appended,
								// using WebServerSSLPort from install.txt, or 8443 when that key
								// is absent.
								if(!sslPortAlreadyPresent && distributedSetup && p.getProperty("ServerType").equals(EnterpriseUtil.ADMIN_SERVER))
									{
										String portNumber = sslPortPresentInInstallTxt ? (String)p.getProperty("WebServerSSLPort"):"8443";
										buffer.append("am.ssl.port="+portNumber+"\n");
									}
									// A file without a database-type line gains one, taken from
									// DBType or set to mysql by default.
									if(!isdbserverSet){
										String dbservertype = "mysql";
										if(p.getProperty("DBType")!=null){
											dbservertype=p.getProperty("DBType");
										}
										buffer.append("am.dbserver.type="+dbservertype+"\n");
									}
									// A zh_CN locale adds the GBK encoding line without a trailing
									// newline.
									if("zh_CN".equals(p.getProperty("Locale")))
									{
										buffer.append("am.wmi.encoding=GBK");
									}
                                envreader.close();
                                // The buffer replaces the whole file, encoded with the platform
                                // default charset.
                                byte[] b = buffer.toString().getBytes(); 
                                FileOutputStream fos =  new FileOutputStream(serverprop);
                                fos.write(b);
                                envreader.close();
                                fos.close();
                            }
                        }
                        // Any existing admin-password insert in AM_InsertQueries.conf is dropped
                        // and a new one appended, so repeated runs keep a single such line. A
                        // Password value that starts with "ERROR: could not read" is replaced by
                        // "admin".
                        if(p.getProperty("Password")!=null)
                        {
                        	String password = p.getProperty("Password");
                            File serverprop = new File(nmshome+File.separator+"conf"+File.separator+"AM_InsertQueries.conf");
                            if(serverprop != null)
                            {
                                BufferedReader envreader = new BufferedReader(new FileReader(serverprop));
                                StringBuffer buffer = new StringBuffer();
                                String line = null;
                                while((line = envreader.readLine()) != null)
                                {
                                	if(line.indexOf("insert into AM_UserPasswordTable (USERNAME,PASSWORD) values ('admin'") != -1)
                                	{
                                		continue;
                                	}
                                	buffer.append(line+"\n");
                                }
                                if(p.getProperty("Password").startsWith("ERROR: could not read")){
                                    password = "admin";
                                }
                                // The password is escaped for a SQL string literal. Backslashes
                                // are doubled first and single quotes second, so the added
                                // characters are not escaped again: a'b\c becomes a''b\\c inside
                                // MD5('...').
                                buffer.append("insert into AM_UserPasswordTable (USERNAME,PASSWORD) values ('admin',MD5('"+findAndReplaceAll(findAndReplaceAll(password,"\\","\\\\"),"'","''")+"'))");
                                byte[] b = buffer.toString().getBytes(); 
                                FileOutputStream fos =  new FileOutputStream(serverprop);
                                fos.write(b);
                                envreader.close();
                                fos.close();
                            }
                        }
						try{
							System.out.println("Callservice: before getting the property=>"+callservice); 
							// Only the exact text "true" enables callservice; a missing key leaves
							// it false.
							callservice = (((p.getProperty("InstallService")!= null)&&("true".equals(p.getProperty("InstallService"))))||false) ;
							System.out.println("Callservice: after getting the property=>"+callservice);
						}catch(Exception serviceexc){
							System.out.println("problem in assigning the values to callservice.");
						}
                    }
                    // The input stream is closed before install.txt is deleted, because an open
                    // stream can block deletion on Windows. The result of delete is only printed.
                    if(f !=null) 
                    {
                        System.out.println("Trying to close the Input Stream for the install.txt");
                        if(fis !=null) 
                        {
                            try
                            {
                                fis.close();
                            }
                            catch(Exception exc1){}
                            finally{
                                if(fis !=null)
                                {
                                    try
                                    {
                                        fis.close();
                                    }
                                    catch(Exception exc1){}
                                }
                            }
                            boolean bo = false;
                            try
                            {
                                bo = f.delete();
                                System.out.println("Install.txt has been deleted:: "+bo);
                            }
                            catch(Exception exc) {}
                        }
                    }
                }
                // Created after the install.txt handling, so later starts take the else branch
                // below.
                lockFileForNewInstallationCheck.createNewFile();
            }
            else
            {
            	// Later starts read the configured database type and server type from
            	// AMServer.properties and scan database_params.conf up to its databasename line.
            	// Plain passwords are encrypted if a password line appears before that line. The
            	// matching MySQL or MSSQL params file is copied into conf when the databasename
            	// token differs from the configured type. Any exception, such as a missing
            	// am.server.type making setProperty throw, is printed and startup continues.
            	try
                {
                    String apmworking = System.getProperty("webnms.rootdir");
                    File serverprop = new File(apmworking+File.separator+".."+File.separator+"conf"+File.separator+"AMServer.properties");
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
                    String dbserverConfigured = loadconfiguration.getProperty("am.dbserver.type");
                    System.out.println("STARTSERVER dbserverConfigured "+dbserverConfigured);
                    String serverType = loadconfiguration.getProperty("am.server.type");
                    System.setProperty("AppManServType",serverType);
                	File paramsfile = new File(nmshome+File.separator+"conf"+File.separator+"database_params.conf");   
                	String databaseName = null;
                	BufferedReader din = new BufferedReader(new InputStreamReader(new FileInputStream(paramsfile)));
                    String line = null;
					boolean encryptpassword = false;
					while ((line = din.readLine()) != null) 
                    {
						// When the configured type is mssql, a line holding a jtds SQL Server URL
						// restores the msdomain and msinstance system properties.
						// parseMSdatabaseType reads the same format that updateDatabaseParams
						// writes.
						if((line.indexOf("jtds:sqlserver") != -1) && dbserverConfigured.equalsIgnoreCase("mssql")){
							parseMSdatabaseType(line);
						}
                		if(line.trim().startsWith("databasename"))
                		{
                			StringTokenizer stok = new StringTokenizer(line);
                			stok.nextToken();
							databaseName = stok.nextToken();
                			System.out.println("STARTSERVER databaseName "+databaseName);
                			// Scanning stops at the databasename line, so password lines after it
                			// do not trigger encryption.
                			break;                		
                		}
						else if(line.trim().startsWith("password"))
						{
							encryptpassword = true;   
						}
                	}
					 din.close();
					// Both the main params file and the copy for the configured type are
					// encrypted, so the copyFile below, which reads from that copy, does not bring
					// a plain password back.
					if(encryptpassword)
					{
						// Encrypting the plain database_params.conf password
						encryptDatabaseParamsPassword(apmworking+ File.separator+"conf"+File.separator+"database_params.conf");
						if(dbserverConfigured != null && dbserverConfigured.equalsIgnoreCase("mssql"))
						encryptDatabaseParamsPassword(apmworking+ File.separator+"conf"+File.separator+"MSSQL"+File.separator+"database_params.conf");
						else
						encryptDatabaseParamsPassword(apmworking+ File.separator+"conf"+File.separator+"MySQL"+File.separator+"database_params.conf");
					}
                	// The comparison trims and ignores case. With "mysql" configured and a
                	// databasename token of "mssql", conf/MySQL/database_params.conf is copied
                	// over conf/database_params.conf.
                	if(databaseName != null && dbserverConfigured != null &&  (!databaseName.trim().equalsIgnoreCase(dbserverConfigured.trim())))
                	{
                		String sourceparams =  apmworking+File.separator+"conf"+ File.separator+"MySQL"+ File.separator+"database_params.conf";
                		String targetparams =  apmworking+File.separator+"conf"+ File.separator+ "database_params.conf";

                		if(dbserverConfigured.equalsIgnoreCase("mssql")){
                			sourceparams =  apmworking+File.separator+"conf"+ File.separator+"MSSQL"+ File.separator+"database_params.conf";
                			targetparams =  apmworking+File.separator+"conf"+ File.separator+ "database_params.conf";                			
                		}
                		System.out.println("STARTSERVER source "+sourceparams);
                		copyFile(sourceparams,targetparams);
                	}
                }
                catch(Exception exc){
                	exc.printStackTrace();
                }
            }
            checkIfService();
            
            checkIfSplashRequired();    

            // Non-Windows starts never show the splash screen, whatever am.server.splash says.
            if(iswindows) 
                argsforinit =  new String[6];
            else
            {
                argsforinit = new String[7];
                showSplash = false;
            }
            // These home paths are relative, so they depend on the same working directory that
            // produced nmshome.
            System.setProperty("webcontainer.home","."+File.separator+"apache"+File.separator+"tomcat");
            System.setProperty("mysql.home","."+File.separator+"mysql");
            System.setProperty("catalina.home","."+File.separator+"apache"+File.separator+"tomcat");
            System.setProperty("log4j.configuration", "."+File.separator+"conf"+ File.separator+"logging.properties");

            String LICENSE_PATH = nmshome +File.separator+"working" +";" + nmshome;

            argsforstart[0] = nmshome;
            argsforstart[1] = "."+File.separator+"conf"+ File.separator+"database_params.conf";
            argsforstart[2] = "true";
            argsforstart[3] = "5";

            int k=0;
            // On Windows outside service mode, the last argument picks the mode passed to
            // AMServerStartup.main: "3" gives 1, "2" gives 2, and anything else gives 3. Otherwise
            // 0 is passed.
            if(!isService && iswindows)
            {
                if(args[args.length-1].equals("3"))
                    k=1;
                else
                if(args[args.length-1].equals("2"))
                    k=2;
                else
                    k=3;
            }
            System.out.println("Calling out the AMServerStartup class");
            try 
			{
				// A failure inside AMServerStartup.main is printed, and startup continues with the
				// steps below.
				AMServerStartup.main(argsforstart,k);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			// Constants.isIt360 is set when the OEM product name matches that string, ignoring
			// case. It later selects startIT360DB and the SSL port read from AMServer.properties
			// in registration requests.
			if(OEMUtil.getOEMString("product.name").equalsIgnoreCase("IT360")){
				Constants.isIt360 = true;
			}
			// Fills categorytype and the Constants edition values before the license check below
			// reads categorytype.
			getProductCategory();
			Constants.callFirst();
			System.out.println("*******************************************************");
			System.out.println("The Build edition is the "+categorytype);
			System.out.println("*******************************************************");


            // webnms.rootdir is set to nmshome again after AMServerStartup.main has run.
            System.setProperty("webnms.rootdir", nmshome);
            if(showSplash) 
            {
                initSplash();
            }
            
			setSplashInfo("Reading System Properties ...",8);

            String webserverhome = System.getProperty("webserver.rootdir");
			String tomcathome = System.getProperty("webcontainer.home");
			try
			{ 
                // server.xml is restored from conf/backup on every start, overwriting the current
                // file. A failed copy is printed and startup continues.
                copyFile(tomcathome+File.separator+"conf"+File.separator+"backup"+File.separator+"server.xml",tomcathome+File.separator+"conf"+File.separator+"server.xml");
			}
			catch(Exception e) { 
			System.out.println("Some  problem in copying the files from backup");
				e.printStackTrace();
			}
            // InitWebSvr.main receives only the server.xml path and the home directory.
            argsforinit = new String[2];
            argsforinit[0] = webserverhome +File.separator+"conf"+File.separator+"server.xml";
            argsforinit[1] = System.getProperty("webnms.rootdir");
            
			 
			AMAutomaticPortChanger.setproperties(nmshome); 

            // The tray icon starts only on Windows, when its status is not "false" and a server
            // type is known. Its thread waits for NMS_INITIALIZED before reporting that the server
            // has started.
            if(iswindows && !AMAutomaticPortChanger.gettrayiconstatus().equals("false")){
               String serverType = EnterpriseUtil.getServerType();
			   if(serverType != null)
			   {
               Trayicon tray = new Trayicon();
               tray.start();
			   }
            } 
            
            System.out.println("isconsole "+Constants.isIt360);
            // The separate database launch is used only when isIt360 is set and the database type
            // is mysql.
            if(Constants.isIt360 && (System.getProperty("am.dbserver.type").equalsIgnoreCase("mysql")) )
            {
                startIT360DB();
            } 
			
			AMAutomaticPortChanger.getmysqlport();
			String serverType = EnterpriseUtil.getServerType();
			// Admin and managed servers with the registered user type "R" must carry the
			// EnterpriseEdition category; otherwise the process exits with status -1.
			if(serverType!=null && (EnterpriseUtil.MANAGED_SERVER.equals(serverType) || EnterpriseUtil.ADMIN_SERVER.equals(serverType)))
			{
				FreeEditionDetails freeEd = FreeEditionDetails.getFreeEditionDetails();
				if(freeEd.getUserType().equals("R")) {
					System.out.println(" Enterprise : Registered License User");
				    if(!categorytype.equals("EnterpriseEdition"))
				    {
					   System.out.println(" Enterprise : License File mismatch. Enterprise Server started with Normal License. Kindly provide correct license file.");
					   System.exit(-1);
				    }
				}
			}
			// Makes sure mysql/mas_sql exists on every admin server start, not only the first.
			if(EnterpriseUtil.ADMIN_SERVER.equals(serverType))
			{
				try
				{
					String masfilestr=nmshome+File.separator+"mysql"+File.separator+"mas_sql";
					File masdir=new File(masfilestr);
					if(!masdir.exists())
					{
						masdir.mkdirs();
					}
				}
				catch(Exception exc)
				{
					System.err.println("Unable to create mas_sql directory");
				}
			}
			// These defaults are used when the server is not managed. Because adminHostToInsert
			// stays null in that case, insertPassword grants access only for the local host
			// entries.
			String adminHostToInsert = null;
			String adminPortToInsert = "8443";
			String tempWebServerPort = "9090";
			String tempStartResIdRange = null;
			try{
				// Managed servers reload AMServer.properties, which the first run rewrote from
				// install.txt, to get the admin host and port, the web server port and the id
				// range. The path separator is chosen by OS.
				if(serverType!=null && EnterpriseUtil.MANAGED_SERVER.equals(serverType))
				{
					Properties newprops = new Properties();
					String path = System.getProperty("webnms.rootdir");
					if(!iswindows)
						newprops.load(new FileInputStream(new File(path+"/../conf/AMServer.properties")));
					else
						newprops.load(new FileInputStream(new File(path+"\\..\\conf\\AMServer.properties")));
					adminHostToInsert=newprops.getProperty("am.adminserver.host");
					adminPortToInsert=newprops.getProperty("am.adminserver.port");
					tempWebServerPort=newprops.getProperty("am.webserver.port");
					tempStartResIdRange=newprops.getProperty("am.server.startresidrange");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			if(serverType!=null && EnterpriseUtil.MANAGED_SERVER.equals(serverType))
			{
				// Managed servers register again with the admin server when their SSL port is not
				// the default 8443. The request carries the host, web server port, id range, SSL
				// port and build number.
				String sslPort = AMAutomaticPortChanger.getsslport();
				if(!sslPort.equals("8443"))
				{
					try
					{
						String path = System.getProperty("webnms.rootdir");
						String adminHost=adminHostToInsert;
						String adminPort=adminPortToInsert;
						String WebServerPort = tempWebServerPort;
						String startresidrange = tempStartResIdRange;    
						// This local host shadows the static field and is looked up again, falling
						// back to "localhost".
						String host="localhost";
						try
						{
							host=InetAddress.getLocalHost().getHostName();
						}
						catch (Exception e)
						{
							host="localhost";
						}
						System.out.println("Going to update SSLPORT in AM_MAS_SERVER Table");
						long time = System.currentTimeMillis();
						// Integer.parseInt throws if the admin port is missing or not numeric. The
						// catch below prints the error and startup continues without registering
						// again.
						Communication comm = new Communication("Register_Me_MAS",time,adminHost,Integer.parseInt(adminPort),"TOAAM"); 
						Map qryStr = comm.getQueryString();
						qryStr.put("host",host);
						qryStr.put("port",WebServerPort);
						qryStr.put("globalrange",startresidrange);
						qryStr.put("sslport",sslPort);
						File etonpropsFile = null;
						// A failure to read the build number or the AMServer.properties SSL port
						// is ignored, and the request is sent with whatever fields were already
						// added.
						try 
						{
							etonpropsFile = new File(path+File.separator+"html"+File.separator+"en"+File.separator+"EnglishToNative.properties");
							Properties p = new Properties();
							FileInputStream fis = new FileInputStream(etonpropsFile);
							p.load(fis);
							fis.close();
							qryStr.put("bn",p.getProperty("product.build.number"));
							// When isIt360 is set, the SSL port sent is the am.ssl.port value from
							// AMServer.properties instead of the value from the port changer.
							if(Constants.isIt360)
							{
								File serverprop = new File(nmshome+File.separator+".."+File.separator+"conf"+File.separator+"AMServer.properties");
								Properties amServerProps = new Properties();
								amServerProps.load(new FileInputStream(serverprop));
								qryStr.put("sslport",amServerProps.getProperty("am.ssl.port"));
							}
						}
						catch(Exception e)
						{
						}
						HClient.sendRequest(comm);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
				setSplashInfo("Starting Database ..",18);
			// On Windows with MySQL, the files under mysql/data/AMDB that MySQLFilter accepts are
			// deleted before the database starts.
			if(iswindows && (System.getProperty("am.dbserver.type")!=null && System.getProperty("am.dbserver.type").equalsIgnoreCase("mysql")))
			{
				System.out.println("DELETING TABLES ");
				deleteMysqlTables(nmshome);
			}
			String apmhome = System.getProperty("webnms.rootdir");
			
			// The MySQL file paths are the defaults, and a configured mssql type switches to the
			// MSSQL ones. Only the schema file is copied here.
			String sourceschema =  apmhome+File.separator+"conf"+ File.separator+"MySQL"+ File.separator+"DatabaseSchema.conf";
			String targetschema =  apmhome+File.separator+"conf"+ File.separator+ "DatabaseSchema.conf";
			String sourceparams =  apmhome+File.separator+"conf"+ File.separator+"MySQL"+ File.separator+"database_params.conf";
			String targetparams =  apmhome+File.separator+"conf"+ File.separator+ "database_params.conf";

			if(System.getProperty("am.dbserver.type")!=null && System.getProperty("am.dbserver.type").equalsIgnoreCase("mssql")){
				sourceschema =  apmhome+File.separator+"conf"+ File.separator+"MSSQL"+ File.separator+"DatabaseSchema.conf";
				targetschema =  apmhome+File.separator+"conf"+ File.separator+ "DatabaseSchema.conf";
				sourceparams =  apmhome+File.separator+"conf"+ File.separator+"MSSQL"+ File.separator+"database_params.conf";
				targetparams =  apmhome+File.separator+"conf"+ File.separator+ "database_params.conf";
			}


			copyFile(sourceschema,targetschema);
			// deleteMysqlTempTables runs only when the port changer's MySQL check status is
			// "false" and the database type is mysql.
			if(AMAutomaticPortChanger.getmysqlcheckstatus().equalsIgnoreCase("false") && (System.getProperty("am.dbserver.type")!=null && System.getProperty("am.dbserver.type").equalsIgnoreCase("mysql")))
			{				
				deleteMysqlTempTables();
			}
			// On other operating systems, a "true" check status with MySQL means the bundled
			// server is started from bin/startMySQL.sh, and the code waits for mysql/mysql.sock to
			// appear.
			if(!iswindows)
			{
				if(AMAutomaticPortChanger.getmysqlcheckstatus().equalsIgnoreCase("true") && (System.getProperty("am.dbserver.type")!=null && System.getProperty("am.dbserver.type").equalsIgnoreCase("mysql")))
				{
					try
					{
						Runtime.getRuntime().exec("sh bin/startMySQL.sh");
						// Each pass sleeps one second, looks for the socket file, and sleeps
						// another second. count is tested before it is incremented, so the file is
						// checked 11 times, about 22 seconds, before the loop gives up without
						// creating the schema.
						int count = 0;
						while(true)
						{
							Thread.sleep(1000);
							System.out.println("Waiting for the mysql.sock to be created");
							if(new File("mysql/mysql.sock").exists())
							{
								String apmworking = System.getProperty("webnms.rootdir");

								String databaseparamasconf = System.getProperty("user.dir")+ File.separator+"conf"+ File.separator+"database_params.conf";

								DBParamsParser dbpp = new DBParamsParser();

								dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));

								Hashtable urlTable = dbpp.getURLTable();
								Enumeration en = urlTable.elements();
								while(en.hasMoreElements())
								{
									String entries = (String)en.nextElement();
									// indexOf(...) > 0 needs "mysql" after the first character,
									// which a "jdbc:mysql:" URL satisfies. The schema is created
									// once even if several URLs match.
									if(entries.indexOf("mysql") > 0)
									{
										String[] arg = new String[]{"NMS_HOME", (String)System.getProperty("webnms.rootdir") + "/"};
										jdbc.CreateSchema.main(arg);
										break;
									}
								}
								// insertPassword applies only to MySQL. generateKey leaves the
								// connection open and updateEncodeKey closes it, so these calls
								// must keep this order in all three branches.
								HashMap sqldetails = getConnection();
								if(sqldetails != null)
								{
									if((System.getProperty("am.dbserver.type")).equalsIgnoreCase("mysql"))
									{
										insertPassword(sqldetails,adminHostToInsert);
									}
									generateKey(sqldetails);
									updateEncodeKey(sqldetails);
								}
								break;
							}
							Thread.sleep(1000);

							if(count == 10)
							{
								System.out.println("Connection could not be created and hence giving up");

								break;
							}
							count++;
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					// When MySQL is not started here, CreateSchema runs directly and the keys are
					// set up over the connection described by the params file.
					try
					{
						String[] arg = new String[]{"NMS_HOME",
						(String)System.getProperty("webnms.rootdir") + "/"};
						jdbc.CreateSchema.main(arg);
						HashMap sqldetails = getConnection();
						if(sqldetails != null)
						{	try{
							if((System.getProperty("am.dbserver.type")).equalsIgnoreCase("mysql"))
							{
								insertPassword(sqldetails,adminHostToInsert);
							}
							generateKey(sqldetails);
							updateEncodeKey(sqldetails);
						}catch(Exception e){e.printStackTrace();}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else if(iswindows)
			{
				// On Windows, startmysql handles the MySQL daemon start and schema creation. A
				// false result exits the process with status 11.
				if(startmysql())
				{
					CreateWebNmsDB.mysqlstarted_windows = true;
					// The CreateWebNmsDB flags record that MySQL was started on Windows and
					// whether the port changer's check status was "true".
					if(AMAutomaticPortChanger.getmysqlcheckstatus().equalsIgnoreCase("true"))
					{
						CreateWebNmsDB.isDemonstarted=true;
					}
					else
					{
						CreateWebNmsDB.isDemonstarted = false;
					}
					HashMap sqldetails = getConnection();
					if(sqldetails != null)
					{
						if((System.getProperty("am.dbserver.type")).equalsIgnoreCase("mysql"))
						{
							insertPassword(sqldetails,adminHostToInsert);
						}
						generateKey(sqldetails);
						updateEncodeKey(sqldetails);
					}
				}
				else
				{
					System.out.println("MySQL daemon could not be started in Windows");
					System.exit(11);
				}				
			}
            System.out.println("Calling out the AMInitWebSvr class");
            // InitWebSvr.main gets the server.xml path and home directory prepared above.
            InitWebSvr.main(argsforinit);            

			
			// Slot 0 always holds the home directory. The NATIVE_PING pair fills slots 1 and 2
			// only when the array was sized for it.
			argsfornmsstarter[0] = System.getProperty("webnms.rootdir");
            if(iswindows && PingTestConstants.NATIVEPING_TESTS_ENABLED)
            {
                argsfornmsstarter[1] = "NATIVE_PING";
                argsfornmsstarter[2] = "true";
                
            }
			// The log4j configuration path is reset to a relative form before Nmsstarter starts.
			System.setProperty("log4j.configuration", "conf/logging.properties");

            // The splash thread starts only when initSplash created a window. It advances the
            // progress bar until NMS_INITIALIZED is set.
            if( splash != null) 
            {  //AMServer has not yet been started
               SplashUpdationThread splashThread = new SplashUpdationThread();  
               splashThread.start();
            }
            
            System.out.println("Calling out the NmsStarter class");
            // Nmsstarter.main is the last step and runs on this thread.
            Nmsstarter.main(argsfornmsstarter);
        }
        catch(Exception e) 
        {
            e.printStackTrace();
        }
    }
    
    //To update database_params.conf 
    
    private static void updateDatabaseParams(Properties p) throws Exception
	{
	       // Rewrites conf/MSSQL/database_params.conf from the install values. The SQL Server URL
	       // gets HOSTNAME, PORTNUMBER, DATABASE and an optional domain and instance, the username
	       // line gets the user, and password lines get the encoded PASSWORD. Errors are printed,
	       // not thrown, and a failure before the write leaves the file unchanged.
	       try
        	{
        	File paramFile = null;
	       System.out.println("Trying to update the data taken during installation in the database_params.conf script file");
          	paramFile = new File(System.getProperty("user.dir")+ File.separator+"conf"+File.separator+"MSSQL"+File.separator+"database_params.conf");		
           	BufferedReader paramreader = new BufferedReader(new FileReader(paramFile));
	       String line = null;
	       StringBuffer linesbuffer = new StringBuffer();
	       String domain = null;
		String user = p.getProperty("USERNAME").trim();
		String defaultInstance = "--Named Instance--";
		String instance= p.getProperty("msinstance");
		// With windows authentication, a USERNAME such as CORP\svc is split into domain CORP and
		// user svc, and mssqlauth is set. A windows-auth name without a backslash is kept whole,
		// and the other message is printed.
		if(p.getProperty("mssqlauth").equals("windows"))
		{
		    	if(user.indexOf("\\") != -1)
		       {
		       		domain = user.substring(0,user.indexOf("\\"));
		       		user = user.substring(user.indexOf("\\")+1);
		       		System.setProperty("mssqlauth","windows");
				System.out.print("STARTSERVER Windows Authentication");
		       }
			else
				System.out.print("STARTSERVER Sa Authentication");

		}
		while((line = paramreader.readLine()) != null)
		     {
			  if(line.indexOf("jdbc:jtds:sqlserver://") != -1)
			    {
				int index = line.indexOf("//") + 2;
				StringBuffer buffer = new StringBuffer();
 				buffer.append(line.substring(0,index));
				buffer.append(p.getProperty("HOSTNAME").trim());
				String temp = line.substring(index,line.length());
				int urlIndexOf = temp.indexOf("/");
				buffer.append(":"+p.getProperty("PORTNUMBER"));
				buffer.append("/"+p.getProperty("DATABASE").trim());
				if(domain != null)
				   {
					buffer.append(";domain="+domain);
					System.setProperty("msdomain",domain);
					
				   }
				// The "--Named Instance--" value means no instance was chosen, so no instance
				// parameter is added.
				if((instance != null) && (!instance.equals(defaultInstance)))
				   {
					buffer.append(";instance="+instance);
					System.setProperty("msinstance",instance);
					
				   }
				buffer.append(temp.substring(temp.indexOf("AppModules")-1,temp.length()));
				line = buffer.toString();
			    }
			   if((line.indexOf("username")!=-1)  && (line.indexOf("AppModules")!=-1))
			   {
				// Keeps the text through "username" plus one separator character, then adds the
				// new user and the tail from just before AppModules. "username x AppModules..."
				// with user svc becomes "username svc AppModules...".
				int index = line.indexOf("username") + 9;
				StringBuffer buffer = new StringBuffer();
				buffer.append(line.substring(0,index));
				buffer.append(user);
				buffer.append(line.substring(line.indexOf("AppModules")-1,line.length()));
				line = buffer.toString();

			   }
			   // "encryptedpassword" also contains "password", so a line that is already encrypted
			   // is re-encoded from the install value as well.
			   if((line.indexOf("password")!=-1) && (line.indexOf("AppModules")!=-1))
			    {
				StringBuffer buffer = new StringBuffer();
				buffer.append("encryptedpassword ");
				buffer.append(Coding.convertToNewBase(p.getProperty("PASSWORD").trim()));
				buffer.append(line.substring(line.indexOf("AppModules")-1,line.length()));
				line = buffer.toString();

			    }
			linesbuffer.append(line+"\n");
		      }
                     byte [] b2 = linesbuffer.toString().getBytes();
                     FileOutputStream fos = null;
			try
			{
                      fos = new FileOutputStream(paramFile);
                      fos.write(b2);

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
			if(fos != null)
			  {	fos.close();
			  }
			}
		  // The reader is closed only after the file has been written back.
		  paramreader.close();
	       
        	}
       		 
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


    /**
     * Runs after the schema exists, over the connection from getConnection, which it does not
     * close. It removes a reportadmin entry outside the REPORTER group and makes sure admin
     * belongs to ADMIN or ENTERPRISEADMIN. When AM_GLOBALCONFIG lacks AM_Agent, it stores three
     * encrypted values in DBPOLL, creates the reportadmin user and sets AM_Agent. It then loads
     * AM_GLOBAL_DISABLECOLLECTION into EnterpriseUtil and may truncate BEFailOver; each stage
     * catches its own errors.
     */
    public static void generateKey(HashMap sqldetails)
    {
	Connection con = null;
	Statement pool = null;

	try
	 {
	    // The map comes from getConnection. Only its connection, URL and user name are used here,
	    // and the last two only in messages.
	    con = (Connection) sqldetails.get("connection");
	    String mysqlurl            = (String) sqldetails.get("mysqlurl");
	    String mysqlusername       = (String) sqldetails.get("mysqlusername");
	    // If no statement can be created, the method returns at once and none of the later stages
	    // run.
	    try
	  	{
		    pool = con.createStatement();
		}
	    catch (Exception e)
		{
		    System.out.println("Server Starting : Error while creating a statement for MySQL server using the url: "+mysqlurl+" and user name : "+mysqlusername);
		    e.printStackTrace();
		    try
		      {
			if(pool!=null)
			{
				pool.close();
			}
		      }
		    catch (Exception ex)
		      {
			pool = null;
			return;
		      }
		    return;
		}
	    // Three values are derived here. pass is a fixed literal followed by the statement's hash
	    // code, then encrypted. val is a random number with the hash code appended; it is kept
	    // unencrypted as z and then encrypted. pass1 is another literal followed by the hash code
	    // of the encrypted val, then encrypted.
	    String pass="QW2@#$5^";
	    int g=pool.hashCode();
	    pass = pass + String.valueOf(g);
	    pass=AMEncryption.encrypt(pass);
	    int h=pool.hashCode();
	    // BigInteger(130, random) is uniform from 0 to 2^130 - 1. Base 32 uses five bits per
	    // digit, so the text is at most 26 characters before the hash code is appended.
	    String val=new java.math.BigInteger(130, new SecureRandom()).toString(32);
	  	val = val + String.valueOf(h);
	    String z=val;
	    val=AMEncryption.encrypt(val);
	    String pass1= "WER34@#$%%^&";
	    int m= val.hashCode();
		pass1=pass1+String.valueOf(m);
	    pass1=AMEncryption.encrypt(pass1);
			
		// A reportadmin row in any group other than REPORTER is removed along with its password
		// row. The user is recreated below only when AM_Agent is also missing.
		ResultSet rs=pool.executeQuery("Select * from AM_UserGroupTable WHERE USERNAME='reportadmin' and GROUPNAME!='REPORTER'");
		if (rs.next())
		{
			pool.executeUpdate("delete from AM_UserGroupTable where USERNAME='reportadmin'");	
			pool.executeUpdate("delete from AM_UserPasswordTable where USERNAME='reportadmin'");
		}
		rs.close();
		
		try{
			// admin is added to ADMIN only when it belongs to neither ADMIN nor ENTERPRISEADMIN.
			rs=pool.executeQuery("Select * from AM_UserGroupTable WHERE USERNAME='admin' and GROUPNAME in ('ADMIN','ENTERPRISEADMIN')");
			if(!rs.next())
			{
				pool.executeUpdate("insert into AM_UserGroupTable values ('admin','ADMIN')");
				ResultSet res = null; 
				// The new user id is one more than the current maximum. A maximum of 7 gives 8. An
				// empty table gives 1, because max returns NULL and getInt reads it as 0. A failed
				// query leaves the starting value of 1 and gives 2.
				int passwordid = 1;
				try{
					res = pool.executeQuery(" select max(userid) from AM_UserPasswordTable"); 
					if(res.next())
					{
						passwordid = (res.getInt(1));
					}
				}
				catch(Exception exc)
				{
					exc.printStackTrace();
				}
				finally
				{
					if(res != null){
						res.close();
					}
				}
				// The query text comes from DBQueryUtil for the current database. It is filled
				// with the id, the quoted user name, 'MD5' and the quoted password.
				String passquery = DBQueryUtil.getDBQuery("am.defaultpassword.insert", new String[]{(++passwordid)+"","'admin'","'MD5'","'admin'"});
				pool.executeUpdate(passquery);

			}
			
			rs.close();
		}catch(Exception e){e.printStackTrace();}
		// AM_Agent marks that the DBPOLL values and reportadmin already exist, so this block runs
		// once per database.
		rs=pool.executeQuery("Select VALUE from AM_GLOBALCONFIG WHERE NAME='AM_Agent'");
	    if(!rs.next())
		{
			DBQueryUtil.AES_ENCRYPT("'"+val+"'","'tuc334#$'");
		    	// RESOURCES is stored under the same fixed key that updateEncodeKey uses to read
		    	// it back. REPORTS and AGENTREPORT are stored under z, and updateEncodeKey reads
		    	// them with the value it gets from RESOURCES.
		    	pool.executeUpdate("insert into DBPOLL values ('RESOURCES',"+DBQueryUtil.AES_ENCRYPT("'"+val+"'","'tuc334#$'")+")");
		 	pool.executeUpdate("insert into DBPOLL values ('REPORTS',"+DBQueryUtil.AES_ENCRYPT("'"+pass1+"'","'"+z+"'")+")");
		 	pool.executeUpdate("insert into DBPOLL  values ('AGENTREPORT',"+DBQueryUtil.AES_ENCRYPT("'"+pass+"'","'"+z+"'")+")");
			pool.executeUpdate("insert into AM_UserGroupTable values ('reportadmin','REPORTER')");
			ResultSet res = null;
			int passwordid = 1;
			try{
				try{
					res = pool.executeQuery(" select max(userid) from AM_UserPasswordTable"); 
					if(res.next())
					{
						passwordid = (res.getInt(1));
					}
				}
				catch(Exception exc)
				{
					exc.printStackTrace();
				}
				finally{
					if(res != null){
						res.close();
					}
				}
				
				// The reportadmin password is the decrypted form of pass, inserted through the
				// same query template as admin's.
				String passquery = DBQueryUtil.getDBQuery("am.defaultpassword.insert", new String[]{(++passwordid)+"","'reportadmin'","'MD5'","'"+AMEncryption.decrypt(pass)+"'"});
				pool.executeUpdate(passquery);
			}catch(Exception exc)
			{
				exc.printStackTrace();
			}

			pool.executeUpdate("insert into AM_GLOBALCONFIG values ('AM_Agent','true')");
	 	}
			rs.close();
	 }
    catch(Exception e)
	{
	    e.printStackTrace();
	}
   // Runs even when the key stages above threw, reusing the same statement.
   try
   {
       Hashtable table = new Hashtable();
       ResultSet tableSet = pool.executeQuery("select * from AM_GLOBAL_DISABLECOLLECTION");
       while(tableSet.next())
	{
	   // Keys join the first two columns with "#", so the row (a, b, c) is stored as "a#b" mapped
	   // to c. A later row with the same first two columns replaces the earlier one.
	   String key =tableSet.getString(1)+"#"+tableSet.getString(2) ;
	   String value = tableSet.getString(3);
	   table.put(key, value);
	}
       if(tableSet != null)
       {
	   tableSet.close();
       }
       EnterpriseUtil.setDisableTable(table);
   }
   catch(Exception e)
   {
       e.printStackTrace();
   }
   try
   {
       // BEFailOver is emptied when the sqlmanager module is removed or when the AppManServType
       // system property is NORM, ignoring case.
       boolean isProfEdtn = "NORM".equalsIgnoreCase(System.getProperty("AppManServType"));
     if(OEMUtil.isRemove("am.sqlmanager")|| isProfEdtn){
	pool.executeUpdate("TRUNCATE TABLE BEFailOver");	
     }
   }catch(Exception e)
   {
	e.printStackTrace();
   }
   finally
   {
     // Only the statement is closed; the connection stays open for updateEncodeKey.
     try
        {
	  if(pool !=null)
	  {
	    pool.close();
	  }
        }
      catch(Exception e)
        {
	  e.printStackTrace();
	}
   }

}


  /**For starting the Db For IT360
     */
    public static void startIT360DB()
    {
        // Launches bin/startDB.bat, two directories above the home directory, through cmd with the
        // MySQL port from the port changer. It then probes the database host and port up to five
        // times with one-second pauses. The host comes from the params file URL and falls back to
        // localhost. The method returns without reporting whether the port opened, and the final
        // message prints in every case.
        System.out.println("StartServer : About to start IT360 database");
        String databaseparamasconf = System.getProperty("user.dir")+ File.separator+"conf"+ File.separator+"database_params.conf";
        String ServerName="localhost";
        DBParamsParser dbparamparser = new DBParamsParser();
        try
        {
            dbparamparser = DBParamsParser.getInstance(new File(databaseparamasconf));
            String mysqlurl = dbparamparser.getURL();
            jdbc.CreateWebNmsDB obj = new jdbc.CreateWebNmsDB();
            Properties prop = new Properties();
            prop = obj.parseURL(mysqlurl);
            String tempProp = "";
            if((tempProp = prop.getProperty("HOST"))!= null)
            {
                ServerName = tempProp;
            }
            int dbPort = Integer.parseInt(AMAutomaticPortChanger.getMySQLPort());
            String command  = "cmd /c "+System.getProperty("webnms.rootdir")+File.separator+".."+File.separator+".." +File.separator+"bin"+File.separator+"startDB.bat "+dbPort ;
            System.out.println("StartServer : Command to execute is "+command);
            Runtime.getRuntime().exec(command);
            // A one-second pause gives the launched script time to start before the first probe.
            Thread.sleep(1000);
            Socket socket = null;
            boolean isDBUp = false;
            // A successful connect sets isDBUp, the socket is closed at once and the loop ends. A
            // failed connect waits one second, so the whole wait is at most about six seconds,
            // counting the first pause.
            for(int count = 0 ; count < 5 ; count++)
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
                if(socket != null)
                {
                    socket.close();
                }
                if(isDBUp)
                {
                    break;
                }
            }

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        System.out.println("StartServer : IT360 DB started successfully");
    }

	/**
	 * When the MySQL check status is "true" and the type is mysql, it starts the daemon with an
	 * OS-specific command, probes its port up to five times, and creates the schema if a MySQL URL
	 * is configured. Otherwise it only creates the schema. It returns false when the port never
	 * opens or any step throws, which makes main exit.
	 */
	public static boolean startmysql()
	{
		String dbservertype = System.getProperty("am.dbserver.type");
		if(AMAutomaticPortChanger.getmysqlcheckstatus().equalsIgnoreCase("true") && (dbservertype.equalsIgnoreCase("mysql")))
		{
			boolean toreturn = true;
			String path = System.getProperty("webnms.rootdir");
			String mysqlhome = path+File.separator+"mysql";
			// Forward slashes become backslashes because the command runs under the Windows shell.
			String appPath = path.replace('/','\\');

			String databaseparamasconf = System.getProperty("user.dir")+ File.separator+"conf"+ File.separator+"database_params.conf";
			String dBServerName="localhost";
			DBParamsParser dbpp = new DBParamsParser();
			try
			{
				dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
				String mysqlurl = dbpp.getURL();
				jdbc.CreateWebNmsDB obj = new jdbc.CreateWebNmsDB();
				Properties prop = new Properties();
				// The HOST entry from parseURL, when present, replaces the localhost default for
				// the port probe.
				prop = obj.parseURL(mysqlurl);
				String tempProperty = "";
				if((tempProperty = prop.getProperty("HOST"))!= null)
				{
					dBServerName = tempProperty;
				}
				int mysqlPort = Integer.parseInt(AMAutomaticPortChanger.getMySQLPort());
				String mysqlhometmp = mysqlhome.replace('/','\\');
				String commandToExecute = "";
				// On Windows, the mysql/temp directory is created if it is missing, before the
				// start script runs.
				if (System.getProperty("os.name").indexOf("Windows")!= -1 || System.getProperty("os.name").indexOf("windows")!= -1)
				{
					if (!new File(path+File.separator+"mysql"+File.separator+"temp").exists())
					{ 
						Boolean b = Boolean.valueOf((new File(path+File.separator+"mysql"+File.separator+"temp")).mkdirs());
					}
					// cmd /c strips one outer pair of quotes, so the whole command is wrapped in
					// an extra pair to keep the quoted script path and the quoted MySQL home
					// intact.
					commandToExecute="cmd /c \"\""+ appPath +"\\bin\\startMySQL\" \""+ mysqlhometmp +"\"\"";
					// Windows 95 and 98 carry those digits in os.name and use command.com instead
					// of cmd.
					if(System.getProperty("os.name").indexOf("95")>=0 || System.getProperty("os.name").indexOf("98")>=0)
					{
						commandToExecute = "command.com /c \""+ appPath +"\\bin\\startMySQL\" "+"\""+ mysqlhometmp +"\"";
					}
				}
				else if((System.getProperty("os.name")).equals("SunOS"))
				{
					// Only SunOS gets a shell command. For any other non-Windows name the command
					// stays empty, Runtime.exec throws IllegalArgumentException, and the method
					// returns false.
					commandToExecute="sh "+path+"/bin/startMySQL.sh "+mysqlhome;
				}
				Runtime.getRuntime().exec(commandToExecute);
				Thread.sleep(1000);
				Socket socket = null;
				boolean isDemonstarted = false;
				// The same probe as startIT360DB: at most five connects, with a one-second pause
				// after each failure. The daemon counts as started once a connection succeeds.
				for(int count = 0 ; count < 5 ; count++)
				{
					try
					{
						socket = new Socket(dBServerName,mysqlPort);
						isDemonstarted = true;
					}
					catch(Exception es)
					{
						Thread.sleep(1000);
					}
					if(socket != null)
					{
						socket.close();
					}
					if(isDemonstarted)
					{
						break;
					}
				}
				if (!isDemonstarted)
				{
					toreturn =  false;
				}
				else
				{
					// The params file is parsed again, and CreateSchema runs once if any URL
					// contains "mysql" after its first character.
					dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
					Hashtable urlTable = dbpp.getURLTable();
					Enumeration en = urlTable.elements();
					while(en.hasMoreElements())
					{
						String entries = (String)en.nextElement();
						if(entries.indexOf("mysql") > 0)
						{
							String[] arg = new String[]{"NMS_HOME", (String)System.getProperty("webnms.rootdir") +File.separator};
							jdbc.CreateSchema.main(arg);
							break;
						}
					}
				}
			}
			catch (Exception exc)
			{
				exc.printStackTrace();
				toreturn =  false;
			}
			return toreturn;
		}
		else
		{
			// In this branch no daemon is started and only the schema is created. A failure
			// returns false.
			boolean toreturn = true;
			try
			{
				jdbc.CreateWebNmsDB obj = new jdbc.CreateWebNmsDB();
				String[] arg = new String[]{"NMS_HOME", (String)System.getProperty("webnms.rootdir") +File.separator};
				jdbc.CreateSchema.main(arg);
			}
			catch(Exception e)
			{
				toreturn = false;
				e.printStackTrace();
			}
			return toreturn;
		}
	}

    /**
     * Starts the tray icon with an array of five null arguments, then polls NMS_INITIALIZED every
     * two seconds and reports the started state once it is set. Any exception ends the thread with
     * a single message.
     */
    public static class Trayicon extends Thread
    {
        public void run()
        {
            try
            {
                String[] args = new String[5];
                AMUtilsTrayIcon.main(args);
                while(!Constants.NMS_INITIALIZED)
                {
                    Thread.currentThread().sleep(2000);
                }
                AMUtilsTrayIcon.serverStarted();
            }
            catch(Exception e)
            {
                System.err.println("Thread Interrupted : Tray Icon");
            }
        }
    }

	/**
	 * Advances the splash progress every two seconds while NMS_INITIALIZED is false, then shows
	 * 90, 96 and 100 with short pauses, and hides the splash in finally. main starts it only when
	 * splash is non-null.
	 */
	public static class SplashUpdationThread extends Thread 
    {
		public void run() 
        {
			try
			{
				int progress = 20;
				String message = "Initializing Database ...";
				while(!Constants.NMS_INITIALIZED)
				{
					setSplashInfo(message,progress);
                    Thread.currentThread().sleep(2000);
                    // Progress starts at 20 and gains 5 per pass up to 80, and the message changes
                    // after each increment. 45 switches to the web server text, 55 to
                    // authentication, 65 to reporting, 75 to alerting, and 80 to the server text,
                    // which then stays. Each new message is displayed on the next pass.
                    if(progress < 80)
                    {
                        progress = progress+5;
                    }
                    if(progress > 40 && progress < 50)
                    {
                        message = "Initializing Web Server ..";
                    }
                    if(progress > 50 && progress < 60)
                    {
                        message = "Initializing Authentication Manager ..";
                    }
					if(progress > 60 && progress < 70)
					{
						message = "Initializing Reporting Engine";
					}
					if(progress > 70 && progress < 80)
					{
						message = "Initializing Alerting System ..";
					}
                    if(progress > 75)
                    {
                        message = "Initializing Server ..";
                    }
				}
                progress = 90;
                setSplashInfo("Initializing Server........",progress);
                Thread.currentThread().sleep(500);
                progress = 96;
                setSplashInfo("Initializing Server........",progress);
                Thread.currentThread().sleep(500);
                setSplashInfo("Server Ready for Monitoring ..",100);
                Thread.currentThread().sleep(1000);
			}
			catch(Exception e)
			{
				System.out.println("Non-Critical Error occured in showing the splash screen. Ignoring and continuing..");

			}
            finally          
            {
                // Hiding the splash and clearing the shared field makes any later setSplashInfo
                // call do nothing.
                splash.setVisible(false);
                splash=null;
            }
		}
	}

    /**
     * Opens the splash with a new JFrame as owner and the OEM logo from the images directory,
     * starting at progress 0. The image path uses a literal backslash separator.
     */
    private static void initSplash() 
    {
        JFrame jframe=new JFrame();
        
        splash = new SplashScreen(jframe, "images\\"+OEMUtil.getOEMString("am.about.logo"),false);
        splash.setVisible(true);
        splash.showString("Initializing ...");
        splash.showProgress(0);
    }

    /**
     * Does nothing while splash is null, so startup code can report progress whether or not a
     * splash window was created.
     */
    private static void setSplashInfo(String msg, int status) 
    {
        if(splash != null)
        {
            splash.showString(msg);
            splash.showProgress(status);
        }
    }
    
    /**
     * Reads am.server.service. Only the exact value "true" sets isService, and the flag is never
     * cleared.
     */
    private static boolean checkIfService()
    {
        String service = System.getProperty("am.server.service");
        if("true".equals(service))
        {
            isService = true;
        }
        return isService;
    }
    
    /**
     * The local splash string shadows the static field. Only "false" turns the splash off; a
     * missing or different value leaves showSplash as it was.
     */
    private static void checkIfSplashRequired() 
    {
        String splash = System.getProperty("am.server.splash");
        if("false".equals(splash))
        {
            showSplash = false;
        }
    }
    
    /**
     * Returns true at once unless ServerType is the managed-server value. A managed server may
     * apply proxy settings, checks the admin server's ManagedServers page for the expected marker,
     * and registers through HClient with its host, web server port and build number. The id range
     * from a successful reply goes into the globalRange system property and into installTxtProp,
     * from which main writes it to AMServer.properties. Errors are printed to the console and
     * return false, which stops startup.
     */
    private static boolean checkIfDistribution(Properties installTxtProp) 
    {
        String serverType = (String)installTxtProp.getProperty("ServerType");
        System.out.println("Checking if distributed setup - ServerType : "+serverType);
        if(serverType != null)
        {
            System.out.println("Server Type for distribution "+serverType);
            if(serverType.equals(EnterpriseUtil.MANAGED_SERVER))
            {
                try
                {
                    if(installTxtProp.getProperty("ProxyServerHost")!=null)
                    {
                        String proxyServerHost =(String) installTxtProp.getProperty("ProxyServerHost");
                        String proxyServerPort =(String) installTxtProp.getProperty("ProxyServerPort");
                        // A missing or non-numeric proxy port throws here, and the outer catch
                        // reports a fatal error and returns false.
                        int proxyPort = Integer.parseInt(proxyServerPort);
                        String proxyUserName = null;
                        String proxyPassword = null;
						String user=null;
                        if(installTxtProp.getProperty("ProxyUserName")!=null)
                        {
                            proxyUserName =(String)installTxtProp.getProperty("ProxyUserName");
							System.setProperty("proxyServerUserName",proxyUserName);
						}
                        if(installTxtProp.getProperty("ProxyPassword")!=null)
                        {
                            proxyPassword = (String)installTxtProp.getProperty("ProxyPassword");
						System.setProperty("ProxyServerPassword",proxyPassword);
                        }
                        System.out.println("proxyServerHost ---> "+proxyServerHost+ "   proxyServerPort "+proxyPort+"  proxyUserName--> "+proxyUserName);
                        // After this, requests go through the proxy, except to hosts in the range
                        // passed to dontProxyFor.
                        HTTPConnection.setProxyServer(proxyServerHost,proxyPort);
                        HTTPConnection.dontProxyFor("192.168.0.0/255.255.0.0");

						  String nmshome = System.getProperty("webnms.rootdir");
                            File proxyprop = new File(nmshome+File.separator+"conf"+File.separator+"AM_InsertQueries.conf");
                            if(proxyprop != null){
                                BufferedReader envreader = new BufferedReader(new FileReader(proxyprop));
                                StringBuffer buffer = new StringBuffer();
                                String line = null;
                                while((line = envreader.readLine()) != null){
                                	// An identical proxy insert already in AM_InsertQueries.conf
                                	// is dropped before the same line is appended, so repeated
                                	// runs keep one copy.
                                	if(line.indexOf("insert into AM_ProxyServerConfig (AMUSERNAME,PROXYUSERNAME,PROXYPASSWORD,PROXYHOST,PROXYPORT,PROTOCOL) values('"+user+"','"+proxyUserName+"',encode('"+proxyPassword+"','"+Constants.ENCODEKEY+"'),'"+proxyServerHost+"','"+proxyServerPort+"','HTTP'") != -1){
                                		continue;
                                	}
                                	buffer.append(line+"\n");
                                }
                                buffer.append("insert into AM_ProxyServerConfig (AMUSERNAME,PROXYUSERNAME,PROXYPASSWORD,PROXYHOST,PROXYPORT,PROTOCOL) values('"+user+"','"+proxyUserName+"',encode('"+proxyPassword+"','"+Constants.ENCODEKEY+"'),'"+proxyServerHost+"','"+proxyServerPort+"','HTTP')");
                                byte[] b = buffer.toString().getBytes(); 
                                FileOutputStream fos =  new FileOutputStream(proxyprop);
                                fos.write(b);
                                envreader.close();
                                fos.close();
                            }
					}
                    long time = System.currentTimeMillis();
                    String nmshome = System.getProperty("webnms.rootdir");
                    
                    String adminHost =(String)installTxtProp.getProperty("AdminServerHost");
                    String adminPort =(String)installTxtProp.getProperty("AdminServerPort");
                    try
                    {
						// A failure to load SSLUtil is printed, and registration still proceeds.
						SSLUtil.loadSSLUtil();
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					String serverNotStartingMessage  = null;
					String serverNotStartingMessageCheck = null;
					
					try{
			  
					    // The cookie policy handler is installed before the first HTTP request to
					    // the admin server.
					    CookieModule.setCookiePolicyHandler(new AMStartupCookiePolicyHandler());    
			  
			  
						// The admin server is reached over https on AdminServerPort, so that value
						// must be its SSL port, as the connection-refused message below points
						// out.
						String urlStr2 = "https://"+adminHost+":" + adminPort + "/jsp/ManagedServers.jsp";
			  
						URL url2 = new URL(urlStr2);
			  
						HTTPConnection con2 = new HTTPConnection(url2);
			  
						HTTPResponse rsp = con2.Get(url2.getFile(), "");
			  
						String responseAsString = rsp.getText();
			  
					
			  
						// A reply without the expected marker means the host is not a matching
						// server. The message goes to the restored console and the method returns
						// false. Any exception during this probe is ignored, and registration is
						// attempted anyway.
						if(responseAsString.indexOf("~#sb#~")==-1)
						{
			  
							String errorMessage = "The server running is not a valid Applications Manager instance. Kindly verify.";
			             
							System.setOut(StartUtil.console);
							System.out.println(errorMessage);
							return false;
			  
						}
			  
					}catch(Exception e){}
					
					
					
                    // The request name, time, admin host and admin port identify the registration.
                    // parseInt throws on a missing admin port, and the outer catch turns that into
                    // a false result.
                    Communication comm = new Communication("Register_Me_MAS",time,adminHost,Integer.parseInt(adminPort),"TOAAM"); 	
                    Map qryStr = comm.getQueryString();
                    qryStr.put("host",host);
                    qryStr.put("port",(String)installTxtProp.getProperty("WebServerPort"));
                    File etonpropsFile = null;
                    Properties p = new Properties();
                    try 
                    {
                        etonpropsFile = new File(nmshome+File.separator+"html"+File.separator+"en"+File.separator+"EnglishToNative.properties");
						
                        FileInputStream fis = new FileInputStream(etonpropsFile);
                        p.load(fis);
                        fis.close();
                        qryStr.put("bn",p.getProperty("product.build.number"));
                        if(Constants.isIt360)
                        {
                            File serverprop = new File(nmshome+File.separator+".."+File.separator+"conf"+File.separator+"AMServer.properties");
                            Properties amServerProps = new Properties();
                            amServerProps.load(new FileInputStream(serverprop));
                            qryStr.put("sslport",amServerProps.getProperty("am.ssl.port"));
                        }
                    }
                    catch(Exception e)
                    {
						e.printStackTrace();
			  			System.out.println(" etonpropsFile is "+etonpropsFile);
						
						System.out.println("Error in reading EnglishToNative.properties for getting product build number");
						// The build number is required, so a failure to read
						// EnglishToNative.properties stops startup.
						return false;
                    }
                    
                    String globalRange = "";
                    try
                    {
                    	HClient.sendRequest(comm);
					System.out.println("Main "+comm.getResponseMap());
					Map returned = comm.getResponseMap();
					if(returned.get("errorcode")!=null)
					{
                    	// The error code is parsed from its text. Codes 2004, 2005 and 2007 have
                    	// messages, other codes print an empty line, and every code returns false.
                    	// A non-numeric code throws and lands in the general catch below.
                    	int errorCode = Integer.parseInt(""+returned.get("errorcode"));
						String errorMessage = "";
						if(errorCode==2004)
						{
							errorMessage="This seems to be StandAlone server. Please provide correct Admin Server details.";
						}
						if(errorCode==2005)
						{
							errorMessage="This seems to be Managed server. Please provide correct Admin Server details.";
						}
						if(errorCode==2007)
						{
							errorMessage="Incompatible build version";
						}
						System.setOut(StartUtil.console);//restoring console
						System.out.println(errorMessage);
						return false;
					}
						// A reply without "range" makes setProperty throw on the null value, and
						// the general catch reports it as a build or proxy problem.
						globalRange = (String)comm.getResponseMap().get("range");
						System.setProperty("globalRange",globalRange);
						installTxtProp.setProperty("am.server.startresidrange",globalRange);
							// Once a range is received, the license is upgraded from the admin
							// server using the local build number. An exception here also ends in
							// a false result through the catches below.
							EnterpriseUtil.upgradeLicenseFromAdminServer(adminHost,adminPort,p.getProperty("product.build.number"));
				
                    }
					catch(ConnectException ce)//when admin server is not running
					{
						// ConnectException, NoRouteToHostException and UnknownHostException are
						// caught ahead of Exception, as Java requires for subclasses. Each sets
						// the pair of messages printed below.
						serverNotStartingMessage = "Connection refused as Admin Server is Not Running. Hence aborting of starting server.";
						serverNotStartingMessageCheck = "Check whether admin server https://"+adminHost+":"+adminPort+"is running, or Admin ssl port given may be wrong";
						ce.printStackTrace();
					}
					catch(NoRouteToHostException ne) //when admin server not reachable
					{
						serverNotStartingMessage = "Host can not be Reached because of an "+
												   "intervening firewall, or if an intermediate "+
                                                   "router is down. Hence aborting of starting server.";
						serverNotStartingMessageCheck = "Check whether admin server https://"+adminHost+":"+adminPort+"is reachable";
						ne.printStackTrace();
					}
					catch(UnknownHostException ue)//when admin host is wrong
					{
						serverNotStartingMessage = "Invalid Host Name. Hence aborting of starting server.";
						serverNotStartingMessageCheck = "Check whether Admin Host  "+adminHost+" is correct";
						ue.printStackTrace();
					}
					catch(Exception e)
                    {
                        serverNotStartingMessage = "Check whether build number of the Admin server and the "
												  +"Managed server is compatible. And also check the "
												  +"Proxy server settings, if proxy setting is given in the install shield.";
						serverNotStartingMessageCheck = "Check the details given in the install.txt file";
                    
                    	e.printStackTrace();
					}
					// A message means registration failed. It is printed to the log, then again to
					// the restored console, and false is returned.
					if(serverNotStartingMessageCheck != null)
					{
						System.out.println("ENTERPRISE : "+serverNotStartingMessage);
						System.out.println(serverNotStartingMessageCheck);
						System.setOut(StartUtil.console);//restoring console
						System.out.println(serverNotStartingMessage);
						System.out.println(serverNotStartingMessageCheck);
						return false;
					}
                    return true;
                }
                catch(Exception e)
                {
                    // Any other failure, including an unparsable proxy or admin port, is reported
                    // to both the log and the restored console, and stops startup.
                    System.out.println("Fatal Error starting the Managed Server."+e.getMessage());
                    e.printStackTrace();
                	System.setOut(StartUtil.console);//restoring console
                    System.out.println("Fatal Error starting the Managed Server."+e.getMessage());
                    return false;
                }
            }
        }
        // Any ServerType other than the managed-server value, including none, needs no
        // registration.
        return true;
    }

	/**
	 * Replaces every occurrence of find with replace, without regular expressions. After each
	 * match the search continues in the remainder, so replacement text is never rescanned:
	 * replacing a backslash with two backslashes turns a\b into a\\b. find must not be empty,
	 * because indexOf("") is always 0 and the remainder never shrinks.
	 */
	public static String findAndReplaceAll(String str,String find, String replace)
	{
		StringBuffer des = new StringBuffer("");
		while(str.indexOf(find)!=-1)
		{
			des.append(str.substring(0,str.indexOf(find)));
			des.append(replace);
			str=str.substring((str.indexOf(find)+find.length()));
		}
		des.append(str);
		return des.toString();
	}
    
	/**
	 * ENCODEKEY is read first because it is the key for REPORTS and AGENTREPORT. The connection is
	 * closed afterwards on every path, so this must be the last user of the connection from
	 * getConnection. The return value is always false.
	 */
	private static boolean updateEncodeKey(HashMap sqldetails){
		boolean toreturn = false;
	    Connection con = null;
		con = (Connection) sqldetails.get("connection");
	 		
		try
		{
			Constants.ENCODEKEY = getValueForReport("tuc334#$", "RESOURCES",con);
			Constants.RY = getValueForReport(Constants.ENCODEKEY,"REPORTS",con);				
			Constants.RPWD = getValueForReport(Constants.ENCODEKEY,"AGENTREPORT",con);				
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		try
		{
			con.close();
		}
		catch(Exception exc)
		{
			
		}
		return toreturn;
	}
	
	/**
	 * Selects the AES-decrypted VALUESTRING of the DBPOLL row whose KEYSTRING is key2, using key1
	 * as the AES key, and passes the first row's value through AMEncryption.decrypt. Returns null
	 * when there is no row, no statement, or any error. key1 and key2 are placed inside single
	 * quotes in the SQL text.
	 */
	public static String getValueForReport(String key1,String key2,Connection con)
	{
		String val=null;
		
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			try
			{
				stmt = con.createStatement();
			}
			catch (Exception e)
			{
				System.out.println("Server Starting : Error while creating a statement for MySQL server");
				e.printStackTrace();
				try
				{
					stmt.close();
				}
				catch (Exception ex)
				{
					stmt = null;
					return null;
				}
				return null;
			}
			try
			{
			
				// DBQueryUtil builds the decrypt expression for the current database, and the
				// result is aliased as VALUE for the getString call below.
				rs = stmt.executeQuery("select "+DBQueryUtil.AES_DECRYPT("VALUESTRING","'"+key1+"'")+" as VALUE from DBPOLL WHERE KEYSTRING='"+key2+"'");
				
				if(rs.next())
				{
					val=rs.getString("VALUE");
					val=AMEncryption.decrypt(val);
				}
				rs.close();
				stmt.close();
				
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
		}
		catch(Exception exc){}
		
		return val;
	}
	/**
	 * Opens a JDBC connection with the URL, user, password and driver class from
	 * conf/database_params.conf, falling back to built-in defaults if that file cannot be parsed;
	 * a null user or password becomes an empty string. If the first connect throws, it retries
	 * with the loopback address and, on success, rewrites database_params.conf so later starts use
	 * it. Returns null when the driver cannot be loaded or no connection is made.
	 */
	public static HashMap getConnection()
	{
		Connection con = null;
		Driver d;
		String mysqlurl            = "jdbc:mysql://localhost:13326/AMDB";
		String mysqlusername       = "root";
		String mysqlpassword       = "appmanager";
		String hostcanonicalname   = null;
		String hostname            = null;
		String hostip              = null;
		DBParamsParser dbpp = new DBParamsParser();
		try
		{
			// insertPassword grants MySQL access for these three local host values. If the lookup
			// throws, they stay null and the params file is not read either, so the defaults
			// apply.
			hostcanonicalname = java.net.InetAddress.getLocalHost().getCanonicalHostName();
			hostname          = java.net.InetAddress.getLocalHost().getHostName();
			hostip            = java.net.InetAddress.getLocalHost().getHostAddress();
			String databaseparamasconf = System.getProperty("user.dir")+ File.separator+"conf"+ File.separator+"database_params.conf";
			dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
			mysqlurl = dbpp.getURL();
			mysqlusername = dbpp.getUserName();
			mysqlpassword = dbpp.getPassword();
			if (mysqlusername == null)
			{
				mysqlusername = "";
			}
			if (mysqlpassword == null)
			{
				mysqlpassword = "";
			}
		}
		catch(Exception e)
		{
			System.out.println("Server Starting : Error while getting the details from databaseparamasconf.conf");
			e.printStackTrace();
		}
		try
		{
			d = (Driver)Class.forName(dbpp.getDriverName()).newInstance();
		}
		catch(Exception e)
		{
			System.out.println("Server Starting : MySql Driver is not present.");
			e.printStackTrace();
			return null;
		}
		Properties p1 = new Properties();
		// user and password are the property names JDBC drivers read from the info argument of
		// connect.
		p1.put("user",mysqlusername);
		p1.put("password",mysqlpassword);
		boolean initial_connection_fail = false;

		try
		{
			con = d.connect(mysqlurl,p1);
		}
		catch(Exception e)
		{
			initial_connection_fail = true;
			System.out.println("Server Starting : Error while connecting to MySQL server using the url: "+mysqlurl+" and user name : "+mysqlusername);
			e.printStackTrace();
		}
		// Only a thrown exception triggers the retry. A driver that returns null for the URL
		// leaves con null, and the method returns null below.
		if(initial_connection_fail)
		{
			System.out.println("Server Starting : Trying to connect using 127.0.0.1 instead of localhost");
			try
			{
				dbpp.setHostName("127.0.0.1");
				mysqlurl = dbpp.getURL();

				con = d.connect(mysqlurl,p1);
				try
				{
					File paramFile = new File(System.getProperty("webnms.rootdir")+ File.separator+"conf"+File.separator+"database_params.conf");		
   					BufferedReader paramreader = new BufferedReader(new FileReader(paramFile));
					
				    String line = null;
        			StringBuffer buffer2 = new StringBuffer();
					while((line = paramreader.readLine()) != null)
					{
						if(line.indexOf("jdbc:mysql://") != -1)
						{
							line = line.replaceFirst("localhost","127.0.0.1");
						}
						buffer2.append(line+"\n");
					}
					byte[] b2 = buffer2.toString().getBytes();
					FileOutputStream fos2 =  new FileOutputStream(paramFile);
					fos2.write(b2);
					paramreader.close();
					fos2.close();
				
					
					System.out.println("Hostname in the database_params.conf file updated to 127.0.0.1");
				}
				catch(Exception exp)
				{
					exp.printStackTrace();
				}
			}
			catch(Exception ex)
			{
				System.out.println("Server Starting : Error while connecting to MySQL server using the url: "+mysqlurl+" and user name : "+mysqlusername);
				ex.printStackTrace();
				try
				{
					con.close();
				}
				catch(Exception e)
				{
					con=null;
				}
				return null;
			}
		}
		if(con == null)
		{
			return null;
		}
		// The URL is stored under both "urlstring" and "mysqlurl". The host values are stored for
		// insertPassword.
		HashMap toreturn = new HashMap();
		toreturn.put("connection",con);
		toreturn.put("urlstring",mysqlurl);
		toreturn.put("mysqlurl",mysqlurl);
		toreturn.put("mysqlusername",mysqlusername);
		toreturn.put("mysqlpassword",mysqlpassword);
		toreturn.put("hostcanonicalname",hostcanonicalname);
		toreturn.put("hostname",hostname);
		toreturn.put("hostip",hostip);
		return toreturn;
	}

	/**
	 * Grants access for the local host entries only, with no admin server host.
	 */
	public static void insertPassword(HashMap sqldetails)
	{
		insertPassword(sqldetails,null);
	}
    
	/**
	 * Makes sure the configured MySQL user has a mysql.user row and full privileges for the local
	 * canonical name, host name and address, and for the same three forms of adminHostToInsert
	 * when it is given. A form is inserted only if no row has that Host and User; privileges are
	 * then flushed if any insert was planned. The statement is closed at the end, and the
	 * connection is closed only on error paths.
	 */
	public static void insertPassword(HashMap sqldetails, String adminHostToInsert)
	{
		Statement stmt = null;
		ResultSet rs = null;
		Connection con = null;
		con = (Connection) sqldetails.get("connection");
		String mysqlurl            = (String) sqldetails.get("mysqlurl");
		String mysqlusername       = (String) sqldetails.get("mysqlusername");
		String mysqlpassword       = (String) sqldetails.get("mysqlpassword");
		String hostcanonicalname   = (String) sqldetails.get("hostcanonicalname");
		String hostname            = (String) sqldetails.get("hostname");
		String hostip              = (String) sqldetails.get("hostip");
		boolean insertintodb_hostcanonicalname = false;
		boolean insertintodb_hostname          = false;
		boolean insertintodb_hostip            = false;
		
		String adminHostNameToInsert = null; 
		String adminHostIpToInsert = null; 
		String adminHostCanonicalHostNameToInsert = null;
		boolean insertintodb_adminhostcanonicalname = false;
		boolean insertintodb_adminhostname          = false;
		boolean insertintodb_adminhostip            = false;
		// The admin host is resolved once to its name, address and canonical name. A lookup
		// failure leaves all three null and is printed.
		if(adminHostToInsert!=null)
		{
			try{
				String tempAdminHostNameToInsert = adminHostToInsert;
				InetAddress address = InetAddress.getByName(tempAdminHostNameToInsert);
				adminHostNameToInsert = address.getHostName();
				adminHostIpToInsert = address.getHostAddress();
				adminHostCanonicalHostNameToInsert = address.getCanonicalHostName();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		try
		{
			try
			{
				stmt = con.createStatement();
			}
			catch (Exception e)
			{
				System.out.println("Server Starting : Error while creating a statement for MySQL server using the url: "+mysqlurl+" and user name : "+mysqlusername);
				e.printStackTrace();
				try
				{
					stmt.close();
				}
				catch (Exception ex)
				{
					stmt = null;
					return;
				}
				return;
			}
			try
			{
				// Reading mysql.user needs access to the mysql system database. If the query
				// fails, the statement and connection are closed, so the later generateKey call
				// cannot create a statement.
				rs = stmt.executeQuery("select * from mysql.user");
				// With no rows, every form is inserted. Otherwise each row whose Host matches a
				// form and whose User is the configured user clears that form's flag.
				if(rs.next())
				{
					insertintodb_hostcanonicalname = true;
					insertintodb_hostname          = true;
					insertintodb_hostip            = true;
					if(adminHostToInsert!=null)
					{
						insertintodb_adminhostcanonicalname = true;
						insertintodb_adminhostname          = true;
						insertintodb_adminhostip            = true;
					}
					do
					{
						if(rs.getString("Host").equals(hostcanonicalname) && rs.getString("User").equals(mysqlusername))
						{
							insertintodb_hostcanonicalname = false;
						}
						if(rs.getString("Host").equals(hostname) && rs.getString("User").equals(mysqlusername))
						{
							insertintodb_hostname = false;
						}
						if(rs.getString("Host").equals(hostip) && rs.getString("User").equals(mysqlusername))
						{
							insertintodb_hostip = false;
						}
						if(adminHostToInsert!=null)
						{
							if(rs.getString("Host").equals(adminHostCanonicalHostNameToInsert) && rs.getString("User").equals(mysqlusername))
							{
								insertintodb_adminhostcanonicalname = false;
							}
							if(rs.getString("Host").equals(adminHostNameToInsert) && rs.getString("User").equals(mysqlusername))
							{
								insertintodb_adminhostname = false;
							}
							if(rs.getString("Host").equals(adminHostIpToInsert) && rs.getString("User").equals(mysqlusername))
							{
								insertintodb_adminhostip = false;
							}
						}
					}while(rs.next());
				}
				else
				{
					insertintodb_hostcanonicalname = true;
					insertintodb_hostname          = true;
					insertintodb_hostip            = true;
					if(adminHostToInsert!=null)
					{
						insertintodb_adminhostcanonicalname = true;
						insertintodb_adminhostname          = true;
						insertintodb_adminhostip            = true;
					}
				}
				rs.close();
			}
			catch(Exception e)
			{
				System.out.println("Server Starting : Error while getting values from mysql.user in MySQL server while using the url: "+mysqlurl+" and user name : "+mysqlusername);
				e.printStackTrace();
				try
				{
					rs.close();
				}
				catch(Exception ex)
				{
					rs = null;
				}
				try
				{
					stmt.close();
				}
				catch(Exception ex)
				{
					stmt = null;
				}
				try
				{
					con.close();
				}
				catch(Exception ex)
				{
					con = null;
				}
				return;
			}
			try{
				// Duplicate local forms are not inserted twice. If the canonical name equals the
				// host name, only the canonical row is added; if the address equals either name,
				// the address row is skipped.
				if(hostcanonicalname.equals(hostname))
				{
					insertintodb_hostname = false;
					System.out.println("Server Starting : The Canonical Host Name and Host Name are equal");
				}
				if(hostcanonicalname.equals(hostip))
				{
					insertintodb_hostip = false;
					System.out.println("Server Starting : The Canonical Host Name and Host Ip are equal");
				}
				if(hostname.equals(hostip))
				{
					insertintodb_hostip = false;
					System.out.println("Server Starting : The Host Name and Host Ip are equal");
				}
				// Each insert and grant is tried on its own, so one failure is printed and the
				// remaining forms still run.
				if(insertintodb_hostcanonicalname)
				{
					try
					{
						// PASSWORD() is MySQL's password-hash function, and GRANT ALL PRIVILEGES
						// ON *.* gives the user full rights on every database when connecting from
						// that host.
						stmt.execute("INSERT INTO mysql.user (Host,User,Password) VALUES('"+hostcanonicalname+"','"+mysqlusername+"',PASSWORD('"+mysqlpassword+"'))");
						stmt.execute("GRANT ALL PRIVILEGES ON *.* TO '"+mysqlusername+"'@'"+hostcanonicalname+"'");
						System.out.println("Server Starting : Privileges for Canonical Host Name "+hostcanonicalname+" inserted into the MySQL DB");
					}
					catch(Exception exp)
					{
						System.out.println("Server Starting : Error while inserting values from mysql.user in MySQL server while using the url: "+mysqlurl+" and user name : "+mysqlusername+" for the HostName : "+hostcanonicalname);
						exp.printStackTrace();
					}
				}
				if(insertintodb_hostname)
				{
					try
					{
						stmt.execute("INSERT INTO mysql.user (Host,User,Password) VALUES('"+hostname+"','"+mysqlusername+"',PASSWORD('"+mysqlpassword+"'))");
						stmt.execute("GRANT ALL PRIVILEGES ON *.* TO '"+mysqlusername+"'@'"+hostname+"'");
						System.out.println("Server Starting : Privileges for Host Name "+hostname+" inserted into the MySQL DB");
					}
					catch(Exception exp)
					{
						System.out.println("Server Starting : Error while inserting values from mysql.user in MySQL server while using the url: "+mysqlurl+" and user name : "+mysqlusername+" for the HostName : "+hostname);
						exp.printStackTrace();
					}
				}
				if(insertintodb_hostip)
				{
					try
					{
						stmt.execute("INSERT INTO mysql.user (Host,User,Password) VALUES('"+hostip+"','"+mysqlusername+"',PASSWORD('"+mysqlpassword+"'))");
						stmt.execute("GRANT ALL PRIVILEGES ON *.* TO '"+mysqlusername+"'@'"+hostip+"'");
						System.out.println("Server Starting : Privileges for Host Ip "+hostip+" inserted into the MySQL DB");
					}
					catch(Exception exp)
					{
						System.out.println("Server Starting : Error while inserting values from mysql.user in MySQL server while using the url: "+mysqlurl+" and user name : "+mysqlusername+" for the HostName : "+hostip);
						exp.printStackTrace();
					}
				}
				if(adminHostToInsert!=null)
				{
					if(insertintodb_adminhostcanonicalname)
					{
						try
						{
							stmt.execute("INSERT INTO mysql.user (Host,User,Password) VALUES('"+adminHostCanonicalHostNameToInsert+"','"+mysqlusername+"',PASSWORD('"+mysqlpassword+"'))");
							stmt.execute("GRANT ALL PRIVILEGES ON *.* TO '"+mysqlusername+"'@'"+adminHostCanonicalHostNameToInsert+"'");
							System.out.println("Server Starting : Privileges for Admin Canonical Host Name "+adminHostCanonicalHostNameToInsert+" inserted into the MySQL DB");
						}
						catch(Exception exp)
						{
							System.out.println("Server Starting : Error while inserting values from mysql.user in MySQL server while using the url: "+mysqlurl+" and user name : "+mysqlusername+" for the Admin HostName : "+adminHostCanonicalHostNameToInsert);
							exp.printStackTrace();
						}
					}
					else
					{
						// When the admin canonical name already has a row, privileges are still
						// granted and flushed for it.
						try
						{
							stmt.execute("GRANT ALL PRIVILEGES ON *.* TO '"+mysqlusername+"'@'"+adminHostCanonicalHostNameToInsert+"'");
							stmt.execute("FLUSH PRIVILEGES");
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
   
					if(insertintodb_adminhostname)
					{
						try
						{
							stmt.execute("INSERT INTO mysql.user (Host,User,Password) VALUES('"+adminHostNameToInsert+"','"+mysqlusername+"',PASSWORD('"+mysqlpassword+"'))");
							stmt.execute("GRANT ALL PRIVILEGES ON *.* TO '"+mysqlusername+"'@'"+adminHostNameToInsert+"'");
							System.out.println("Server Starting : Privileges for Admin Host Name "+adminHostNameToInsert+" inserted into the MySQL DB");
						}
						catch(Exception exp)
						{
							System.out.println("Server Starting : Error while inserting values from mysql.user in MySQL server while using the url: "+mysqlurl+" and user name : "+mysqlusername+" for the Admin HostName : "+adminHostNameToInsert);
							exp.printStackTrace();
						}
					}
					if(insertintodb_adminhostip)
					{
						try
						{
							stmt.execute("INSERT INTO mysql.user (Host,User,Password) VALUES('"+adminHostIpToInsert+"','"+mysqlusername+"',PASSWORD('"+mysqlpassword+"'))");
							stmt.execute("GRANT ALL PRIVILEGES ON *.* TO '"+mysqlusername+"'@'"+adminHostIpToInsert+"'");
							System.out.println("Server Starting : Privileges for Admin Host Ip "+adminHostIpToInsert+" inserted into the MySQL DB");
						}
						catch(Exception exp)
						{
							System.out.println("Server Starting : Error while inserting values from mysql.user in MySQL server while using the url: "+mysqlurl+" and user name : "+mysqlusername+" for the Admin Host Ip : "+adminHostIpToInsert);
							exp.printStackTrace();
						}
					}
				}
				// FLUSH PRIVILEGES runs when any insert flag stayed true, even if that insert
				// failed.
				if(insertintodb_hostcanonicalname || insertintodb_hostname || insertintodb_hostip || insertintodb_adminhostcanonicalname || insertintodb_adminhostname || insertintodb_adminhostip)
				{
					try
					{
						stmt.execute("FLUSH PRIVILEGES");
					}
					catch(Exception exp)
					{
						System.out.println("Server Starting : Error while executing flush privileges from mysql.user in MySQL server while using the url: "+mysqlurl+" and user name : "+mysqlusername);
						exp.printStackTrace();
					}
				}
 			}
			catch(Exception e)
			{
				System.out.println("Server Starting : Error while getting values from mysql.user in MySQL server while using the url: "+mysqlurl+" and user name : "+mysqlusername);
				e.printStackTrace();
				try
				{
					stmt.close();
				}
				catch(Exception ex)
				{
					stmt = null;
				}
				try
				{
					con.close();
				}
				catch(Exception ex)
				{
					con = null;
				}
				return;
			}
			try
			{
				// Only the statement is closed here; the connection is left for generateKey and
				// updateEncodeKey.
				stmt.close();
			}
			catch(Exception e)
			{
				stmt = null;
				con  = null;
					e.printStackTrace();
			}
  		}
		catch(Exception ex)
		{
			System.out.println("Server Starting : Error while trying to put entry into mysql");
			ex.printStackTrace();
		}
		System.out.println("Server Starting : Authentication information for MySQL inserted into the DB");
	}

	/**
	 * Registers the socket factories used for HTTPS. HTTPConnection gets an SSL context built with
	 * a trust manager whose client and server checks return true for any chain, and
	 * commons-httpclient's https protocol uses CustomSSLProtocolSocketFactory on default port 443.
	 * Each registration fails on its own and is only printed. main runs this first, before
	 * checkIfDistribution contacts the admin server.
	 */
	private static void initSSLFactory()
	{
		TrustManager[] trustAllCerts = new TrustManager[]{
			new X509TrustManager() {
				public java.security.cert.X509Certificate[] getAcceptedIssuers() {
					return null;
				}
				public boolean isClientTrusted(X509Certificate[] certs){
					return true;
				}
				public boolean isServerTrusted(X509Certificate[] certs){
	  				return true;
				}
			}};
		try
		{
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, trustAllCerts, new SecureRandom());
			HTTPConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		 	      
		try
		{
			Protocol https = new Protocol("https", new CustomSSLProtocolSocketFactory(), 443);
			Protocol.registerProtocol("https", https);  // register CustomSSLProtocolSocketFactory with Protocol using https and port 443
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Deletes the files in mysql/data/AMDB that MySQLFilter accepts. Nothing happens when the
	 * directory is missing, and the results of delete are ignored.
	 */
	public static void deleteMysqlTables(String working)
	{
		if (new File(working+File.separator+"mysql"+File.separator+"data"+File.separator+"AMDB").exists())
		{
			File[] f = new File(working+File.separator+"mysql"+File.separator+"data"+File.separator+"AMDB").listFiles(new MySQLFilter());
			for (int i = 0 ; i < f.length ; i++)
			{
				f[i].delete();
			}
		}
   	}

	/**
	 * Drops AM_TEMP_RESPONSETIME_MinMaxAvgData when installed.lock exists and SHOW TABLES finds a
	 * match. main creates installed.lock earlier on a first start, so the check passes then as
	 * well. If getConnection returns null, the map lookup throws and only the outer message is
	 * printed.
	 */
	public static void deleteMysqlTempTables()
	{
		try
		{
			File NewInstallationCheck = new File("installed.lock");
			if(NewInstallationCheck.exists())
			{
				HashMap DBdetails = getConnection();
				Statement stmt = null;
				ResultSet rs = null;
				Connection con = null;
				con = (Connection) DBdetails.get("connection");
				String mysqlurl            = (String) DBdetails.get("mysqlurl");
				String mysqlusername       = (String) DBdetails.get("mysqlusername");
				System.out.println("mysql_url="+mysqlurl+" mysql_username="+mysqlusername);

				try
				{
					// The connection comes from getConnection and is used only for this statement.
					stmt = con.createStatement();
					System.out.println("connection created successfully with AMDB");

				}
				catch (Exception e)
				{
					System.out.println("Server Starting : Error while creating a statement for MySQL server using the url: "+mysqlurl+" and user name : "+mysqlusername);
					e.printStackTrace();

					try
					{
						stmt.close();
					}
					catch (Exception ex)
					{
						stmt = null;
						return;
					}
					return;
				}
				try
				{
					// The drop runs only when SHOW TABLES returns at least one row for the
					// pattern, and it always names the exact table.
					ResultSet rst = stmt.executeQuery("show tables like '%AM_TEMP_RESPONSETIME_MinMaxAvgData%'");
					if(rst.next())
					{
						try
						{
							stmt.executeUpdate("drop table AM_TEMP_RESPONSETIME_MinMaxAvgData");
							System.out.println("the table AM_TEMP_RESPONSETIME_MinMaxAvgData is deleted successfully");
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
                   		}
				catch(Exception e)
				{
					e.printStackTrace() ;

				}
				finally
				{
					try
					{
						stmt.close();
					}// try ends
					catch(Exception ex)
					{
						stmt = null;
						return;
					}
				}// finally ends
			}//check if file exists
		}
		catch(Exception e)
		{
			System.out.println("The below Exception is harmless....");
			System.out.println("Exception while connecting to remote AMDB for deleting Temporary tables, As AppManager is using Bundled AMDB..");

		}
	}

	public static void parseMSdatabaseType(String line)
	{
		try
		{
			// The part runs from the last "/" up to the character just before AppModules. A line
			// without AppModules makes substring throw; the catch prints the error and no property
			// is set.
			String temp = line.substring(line.lastIndexOf("/"),line.indexOf("AppModules")-1);
			if(temp.indexOf(";domain=") != -1)
			{
				String msdomain = temp.substring(temp.indexOf(";domain=") + ";domain=".length());
				if(msdomain.indexOf(";") != -1)
				{
					msdomain = msdomain.substring(0,msdomain.indexOf(";"));
				}
				System.setProperty("msdomain",msdomain);
			}
			if(temp.indexOf(";instance") != -1)
			{
				String msinstance = temp.substring(temp.indexOf(";instance=") + ";instance=".length());
				if(msinstance.indexOf(";") != -1)
				{
					msinstance = msinstance.substring(0,msinstance.indexOf(";"));
				}
				System.setProperty("msinstance",msinstance);
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("Exception in parsing the MsSql Database instance type..");
		}
	}

}
