package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.server.framework.AMServerStartup;
import com.adventnet.appmanager.server.framework.AMServerStartupFileChecks;
import com.adventnet.appmanager.server.framework.AMStartupDBChecks;
import com.adventnet.appmanager.server.framework.APMStartupStatusNotifier;
import com.adventnet.appmanager.server.framework.APMStatus;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.AppManagerStartUpUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DemoUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.IPHandler;
import com.adventnet.appmanager.util.IdMigrationUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.appmanager.util.ProcessBuilderUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.util.DBParamsParser;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.server.startup.dbprepopulation.RefreshPrepopulatedDB;
import com.me.apm.fault.threshold.util.StartupThresholdProfileAssociationHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jdbc.CreateSchema;
import jdbc.CreateWebNmsDB;

import org.apache.catalina.util.ServerInfo;
import org.apache.commons.io.FileUtils;
import org.tanukisoftware.wrapper.WrapperManager;

/**
 * Launcher entry point. It prepares system properties and files, brings up the database, then
 * starts the web server and the modules.
 */
public class StartServer {
    /**
     * true until checkwindows runs. It decides the lock-file, database and tray-icon paths.
     */
    private static boolean iswindows = true;
    private static boolean isService = false;
    private static APMStartupStatusNotifier statusNotifier = null;
    private static boolean callservice = false;
    private static String host = "localhost";
    private static String natAddress = null;
    /**
     * Printed as the build edition and compared with "EnterpriseEdition" for distributed servers.
     */
    public static String categorytype = "Enterprise";
    private static String technicalsupport = "false";
    /**
     * When set, it is stored on a managed server in the finally block of main.
     */
    private static String sychKeyFromAdmin = null;
    private static String proxyServerHost = null;
    private static String proxyServerPort = null;

    public static void main(String[] args) {

        try {

            // Getting nmshome directory
            String temp = new File(".").getAbsolutePath();
            // getAbsolutePath of "." ends in a separator and a dot, and dropping those two
            // characters leaves the working directory. For example "/opt/app/working/." becomes
            // "/opt/app/working". Later paths reach conf and logs through ".." from here.
            String nmshome = temp.substring(0, temp.length() - 2);

            setSystemPropertiesAtStartup(nmshome);

            // This must be set before the cleanup thread starts, because the thread locates
            // Startup.properties through webnms.rootdir.
            System.setProperty("webnms.rootdir", nmshome); // NO I18N

            // clean tmp directory if its size exceeds the configured limit (default 5000000 bytes)
            try{
                String tmpPath = System.getProperty("java.io.tmpdir", "./tmp");  // No I18N

                File tmpDir = new File(tmpPath);
                if (tmpDir.exists()) {
                    // Sizing and deleting run on a separate thread so startup does not wait for
                    // them. Failures inside the thread are logged there, and the outer catch sees
                    // only errors in starting the thread.
                    new Thread(() -> {
                        try {
                            long size = FileUtils.sizeOfDirectory(tmpDir);
                            String startupProp = FileUtils.readFileToString(new File(System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "conf" + File.separator + "Startup.properties")); // NO I18N
                            // Only an all-digit value matches. When the key is missing or not
                            // numeric, the default is used and a tmp.cleanup.limit line is
                            // appended to Startup.properties.
                            Pattern pattern = Pattern.compile("(tmp\\.cleanup\\.limit)\\s*=\\s*(\\d+)"); //NO I18N
                            Matcher m = pattern.matcher(startupProp);
                            String value;
                            if (m.find()) {
                                value = m.group(2);
                            } else {
                                value = "5000000"; // NO I18N
                                FileUtils.writeStringToFile(new File(System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "conf" + File.separator + "Startup.properties"), startupProp + "\ntmp.cleanup.limit=5000000");
                            }
                            // The size is in bytes, and 5000000 bytes is about 4.8 MiB.
                            // deleteDirectory removes the tmp directory itself, not only its
                            // contents.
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
                lckFile = new File(nmshome+File.separator+".."+File.separator+"startup.lck"); // NO I18N
                checkwindows();
                boolean skipOSCheck = Boolean.valueOf(System.getProperty("skip.os.check", String.valueOf(false))); // NO I18N
                StartUtil.printStr("skip OS compatibility check : "+skipOSCheck);
                getOsArch();
                if(!skipOSCheck) {      //To force start even on incompatible 32bit on 64bit os
                    // "64" when the JVM's os.arch contains 64, such as amd64; otherwise "32". With
                    // no cmd.os.arch property the two values are equal and the check passes.
                    String buildArch = System.getProperty("os.arch").contains("64") ? "64" : "32";
                    String osArch = System.getProperty("cmd.os.arch", buildArch);
                    StartUtil.printStr("OS Architecture : "+osArch);
                    if (!buildArch.equals(osArch)) {
                        String message = "It looks like a 32-bit version is installed in a 64-bit machine which is incompatible." +
                            "<br>Please uninstall the current installation and reinstall with the right installation file." +
                            "<br>You can download the file from <a href=\"https://www.vendor.example/products/applications_manager/download.html\" target=\"_blank\" style=\"color:blue; text-decoration:underline;\">the link</a>."; // No I18N
                        AMServerStartup.consolePrintStr(message.replaceAll("\\<a.*a\\>\\.", "https://www.vendor.example/products/applications_manager/download.html").replace("<br>", "\n"));
                        AMErrorPage.openPage(message);
                        // Exits with status 126 after showing the message on the console and on
                        // the error page.
                        System.exit(126);
                    }
                }
                if(!iswindows){   // No I18N
                    if(lckFile.exists()){  
                        // An existing lock the current user cannot read or write stops startup
                        // with status 0.
                        if(!lckFile.canRead() || !lckFile.canWrite()){                             
                            StartUtil.printStr("User does not have proper permissions to start APM."); // No I18N
                            StartUtil.printStr("Refer : https://www.vendor.example/products/applications_manager/help/starting-applications-manager.html"); // No I18N
                            StartUtil.printStr("Exiting due to read/write permissions not available for : "+lckFile.getCanonicalPath()); // No I18N
                            System.exit(0);
                        }
                        // The lock is deleted and created again, so the new file belongs to the
                        // user running this process.
                        lckFile.delete();
                    }
                    lckFile.createNewFile();
                    // am.server.service is set only when the wrapper flag is true and the wrapper
                    // reports a service launch.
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
        
        // This sits outside the first try, so it runs even when the earlier setup throws.
        updateKeyStoreProperties();
        
        try {
            APMStatus apmStatus = new APMStatus();
            apmStatus.start();
        } catch (Exception e){
            e.printStackTrace();
        }
        try{
            
            Thread currentThread = Thread.currentThread();
            // The handler applies to every thread that has no handler of its own.
            Thread.setDefaultUncaughtExceptionHandler(new OOMExceptionHandler());
            AppManagerStartUpUtil.checkAndGenerateThreadDump();
  
            initSSLFactory(); // initialize serversocket factory before initializing logging
             
            checkwindows();
            String argsforstart[] = new String[4]; 
            String  argsforinit[] = null;
            if (iswindows)
               argsforinit = new String[6];
	    else 
               argsforinit = new String[7];
            // Getting nmshome directory
            String temp = new File(".").getAbsolutePath();

            // Same derivation as at the top of main, so nmshome and user.dir name the same
            // directory. Paths built from either one point to the same files.
            String nmshome = temp.substring(0, temp.length() - 2);

            System.setProperty("java.naming.factory.initial","weblogic.jndi.WLInitialContextFactory"); // No I18N

            System.setProperty("webserver.rootdir", nmshome+File.separator+"apache"+File.separator+"tomcat");  // No I18N
            System.setProperty("webnms.rootdir", nmshome);
            System.setProperty("logger.class", "com.adventnet.appmanager.logging.AMLog");         
            
            System.setProperty("product.name", "Applications Manager");

            AppManagerStartUpUtil.checkAboutPropsFile("product.build.number", nmshome); // no i18n
            // Runs after the default product name is set, so the OEM name replaces it.
            if(OEMUtil.isOEM()){
                System.setProperty("product.name", OEMUtil.getOEMString("product.name"));
            }
            // A value passed with -D is kept; false is only the default.
            if(System.getProperty("isConsole") == null)
            {
                System.setProperty("isConsole", "false");
            }
            
            // Log4j 2 reads this property when its first logger context is created, so it must be
            // set before logging starts below.
            System.setProperty("log4j2.configurationFile", "."+File.separator +"classes"+File.separator +"log4j_conf.xml");
            
            StartUtil.initSystemStreams();
        
            StartUtil.printStr("Log files had been initialized");

            try{
                // The server info has the form "Apache Tomcat/9.0.x", and index 1 is the version.
                // A string without "/" throws, and the catch falls back to 9.0.70.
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
                    cleanupStaleEntries();
                    
                    String dirpath = nmshome+File.separator+"webclient"+File.separator+"temp";
                    // A missing directory passes. Only an existing directory without read and
                    // write access stops startup with status 0.
                    if(new File(dirpath).exists() && !AMServerStartup.isReadWritePermissible(dirpath)){
                        String message = "Read/Write permissions required to access " + dirpath + " directory"; // No I18N
                        AMErrorPage.writeStartupAction(message);
                        AMServerStartup.consolePrintStr(message);
                        StartUtil.printStr("Exiting due to folder permissions not available for "+dirpath);
                        AMServerStartup.openErrorPage(message);
                        AMErrorPage.updateAPMStartupDetailsFile(message);
                        System.exit(0);
                    }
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
                // The live script is moved aside first so the new one can take its name. The old
                // copy is deleted only after that.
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
                // Falls back to localhost when the local host name cannot be resolved.
                host = InetAddress.getLocalHost().getHostName();
                System.out.println("HOST obtianed : "+host);
            } catch(Exception e) {
                host = "localhost";
            }
            
            if(PluginUtil.isPlugin()){
                try{
                    // The plugin license is copied into classes on every start while the temp copy
                    // exists, overwriting the previous one.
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
            
            createDBCryptProps();
            
            // installed.lock is resolved against the working directory. Its absence marks a first
            // start, and it is created at the end of this block so the install.txt handling runs
            // once. An exception thrown here before the lock is created ends main through the
            // outer catch, and the block runs again on the next start.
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
                    if (f != null && f.exists())
                        {
                            AMAutomaticPortChanger.FIRST_TIME_AM_START = true;

                            Properties p = new Properties();
                            BufferedReader installreader = new BufferedReader(new FileReader(f));
                            String lines = null;
                            StringBuffer linesbuffer = new StringBuffer();
                            while ((lines = installreader.readLine())!= null)
                                {
                                    if (lines.indexOf("USERNAME") != -1) // No i18N
                                        {
                                            lines = findAndReplaceAll(lines, "\\", "\\\\"); // No i18N
                                        }
                                    linesbuffer.append(lines+"\n");
                                }
                            // getBytes uses the platform default charset for the rewritten
                            // install.txt.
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
                            // An empty install.txt skips all configuration, but the file is still
                            // deleted and the lock created.
                            if (p.size() != 0)
                                {
                                    technicalsupport = p.getProperty("am.registrationForTechnicalSupport")!=null?p.getProperty("am.registrationForTechnicalSupport"):technicalsupport; // No i18N
                                    natAddress = p.getProperty("NATAddress"); // No i18N
                                    
                                    boolean distributedSetup = (p.getProperty("ServerType") != null);   // NOI18N                               
                                    boolean updateWebServerPort = (p.getProperty("WebServerPort") != null); // No i18N
                                    boolean updateSslPort = (p.getProperty("WebServerSSLPort") != null);     // No i18N
                                    boolean locale = (p.getProperty("Locale") != null); // No i18N
                                    // A missing DBType defaults to pgsql.
                                    String dbType = p.getProperty("DBType")!=null?p.getProperty("DBType"):"pgsql"; // No i18N
                                    dbType = "mssql,pgsql".contains(dbType.trim().toLowerCase())?dbType.trim().toLowerCase():"pgsql";    //No I18N
                                    // The folder name picks which database_params.conf and
                                    // DatabaseSchema.conf are copied into conf below.
                                    String dbFolder = "mssql".equals(dbType)?"MSSQL":"PGSQL";   //No I18N
                                    
                                    // This requires Locale whenever ServerType is the managed
                                    // type, because equals is called on its value.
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
                                            // The same directory is also created on every
                                            // admin-server start further below.
                                            new File(nmshome+File.separator + "pgsql" + File.separator + "mas_sql").mkdirs();                                
                                        }

                                    // Returning here skips creating installed.lock and deleting
                                    // install.txt. The whole first-start block therefore repeats
                                    // on the next start.
                                    if (distributedSetup && !checkIfDistribution(p)) {
                                        return;
                                    }
                                    
                                    if("mssql".equals(dbType)){   //No I18N
                                        // Runs before the copy below, so the updated folder file
                                        // is the one copied into conf.
                                        updateDatabaseParams(p);
                                        StartUtil.printStr("database_params.conf file updated in folder: "+dbFolder); // No I18N
                                    }
                                    // copy database_params.conf from MSSQL OR PGSQL folder to conf folder
                                    System.setProperty("am.dbserver.type",dbType); // NO I18N
                                    
                                    String srcParamsFile = System.getProperty("user.dir")+File.separator+ "conf" + File.separator + dbFolder + File.separator + "database_params.conf"; // No i18N
                                    String targetParamsFile = System.getProperty("user.dir")+File.separator+ "conf" + File.separator + "database_params.conf"; // No i18N
                                    String sourceschema = System.getProperty("user.dir")+File.separator+ "conf" + File.separator + dbFolder + File.separator + "DatabaseSchema.conf";
                                    String targetschema = System.getProperty("user.dir")+File.separator+ "conf" + File.separator + "DatabaseSchema.conf";
                                    // Both files in conf are overwritten from the per-type folder
                                    // on the first start.
                                    copyFile(srcParamsFile, targetParamsFile);
                                    copyFile(sourceschema, targetschema);
                                    System.out.println("database_params.conf file updated in conf");
                                    
                                    // AMServer.properties is rewritten only when install.txt
                                    // carries at least one of these keys.
                                    if (updateWebServerPort || distributedSetup || locale || updateSslPort)
                                        {
                                            File serverprop = new File(nmshome+File.separator+".."+File.separator+"conf"+File.separator+"AMServer.properties"); // No i18N
                                            if(serverprop!= null)
                                                {
                                                    System.out.println("Locale : "+p.getProperty("Locale"));
                                                    // Locale must be present and shaped like "zh_CN"
                                                    // whenever this block runs. That gives language "zh"
                                                    // and country "CN". A missing Locale throws.
                                                    String language =  p.getProperty("Locale").trim().substring(0,2);
                                                    String country=  p.getProperty("Locale").trim().substring(3);
                                                    BufferedReader envreader = new BufferedReader(new FileReader(serverprop));
                                                    StringBuffer buffer  = new StringBuffer();
                                                    String line = null;
                                                    
                                                    // Matching uses indexOf, so any line containing a
                                                    // key, comment lines included, is replaced. Only the
                                                    // first matching branch applies to each line.
                                                    while((line= envreader.readLine())!= null)
                                                        {
                                                            if ((updateWebServerPort) && line.indexOf("am.webserver.port") != -1 ) // No i18N
                                                                {
                                                                    line = "am.webserver.port="+p.getProperty("WebServerPort");   // No i18N
                                                                    if(Constants.sqlManager){
                                                                        // Adding the web port makes the session cookie name
                                                                        // unique per port, for example
                                                                        // JSESSIONID_SQLDBM_9090.
                                                                        System.setProperty("org.apache.catalina.SESSION_COOKIE_NAME", "JSESSIONID_SQLDBM_"+ p.getProperty("WebServerPort"));
                                                                    }
                                                                }
                                                            else if (line.indexOf("am.ssl.port") != -1 )
                                                                {
                                                                    // am.ssl.port is rewritten whenever this block runs,
                                                                    // falling back to 8443 when install.txt gives no SSL
                                                                    // port.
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
                                                    // The encoding lines are appended after all existing
                                                    // lines, and only for the two Chinese locales.
                                                    if(locale){
                                                        if(p.getProperty("Locale").equals("zh_CN")){
                                                            buffer.append("am.wmi.encoding=GBK"+"\n"); // NO I18N
                                                        }
                                                        else if(p.getProperty("Locale").equals("zh_TW")){
                                                            buffer.append("am.wmi.encoding=BIG5"+"\n");  // NO I18N
                                                        }
                                                    }
                                                    // The line is appended rather than replaced. If the
                                                    // file already holds the key, Properties.load keeps
                                                    // this later line.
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
                                    // A plugin always reports that technical support is needed.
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
                                    // install.txt is deleted after use, so its settings are
                                    // applied only on this start.
                                    boolean bo = false;
                                    try{
                                        bo=f.delete();
                                        System.out.println("Install.txt has been deleted:: "+bo);
                                    }
                                    catch(Exception e1){
                                    }

                                }
                        }
                    // The lock is created even when install.txt was absent or empty.
                    lockFileForNewInstallationCheck.createNewFile();
                    if(!PluginUtil.isPlugin()){
                        AMServerStartupFileChecks.checkPostgresExtMainFile();
                    }
                    // Config checks run on first and later starts alike.
                    checkConfigs(nmshome);// No i18N
                    StartUtil.printStr("StartUpChecks : Initial file backups done");   // No I18N
                }
            else
                {
                    try{
                    if(!PluginUtil.isPlugin()){
                        AMServerStartupFileChecks.checkPostgresExtMainFile();
                    }
                    checkConfigs(nmshome);// No i18N
                    if(PluginUtil.isPlugin()){
                        checkDbPortInAmServerProp();
                    }
                    String apmworking = System.getProperty("webnms.rootdir");   // No i18N
                    File serverprop = new File(apmworking+File.separator+".."+File.separator+"conf"+File.separator+"AMServer.properties"); // No i18N
                    Properties loadconfiguration = new Properties();
                    
                    loadconfiguration.load(new FileInputStream(serverprop));
                    // am.dbserver.type must exist in AMServer.properties, or trim throws. The same
                    // holds for am.server.type below, since setProperty rejects null. Either
                    // failure skips the rest of this branch.
                    String dbserverConfigured = loadconfiguration.getProperty("am.dbserver.type").trim();   // No i18N
                    String serverType = loadconfiguration.getProperty("am.server.type"); // No i18N
                    System.setProperty("AppManServType", serverType);    // No i18N
                    System.out.println("STARTSERVER dbserverConfigured "+dbserverConfigured);
                    
                    // nmshome equals user.dir, so this is the same file as targetParamsFile below.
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
                    // Reading stops at the first line that starts with databasename, so only the
                    // lines before it are inspected. If any flag below ends up true, the file is
                    // passed through encryptDatabaseParamsPassword.
                    while ((line = din.readLine()) != null )
                        {    
                            
                            // jTDS option names are checked here: appName, useNTLMv2 and
                            // batchSize. The Microsoft-driver branch below checks applicationName,
                            // integratedSecurity and queryTimeout instead.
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
                                msJdbcUrl = true;
                                parseMSdatabaseType(line);
                
                                if (line.indexOf("applicationName") == -1) { // No i18n
                                    appName = true;
                                }
                                if (line.indexOf("sendStringParametersAsUnicode") == -1) { // No i18n
                                    parameterUnicode = true;
                                }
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
                            if(!line.trim().startsWith("databasename")){ // No i18N
                                if (line.trim().startsWith("password") || line.trim().startsWith("su_password=") || line.trim().startsWith("ro_password=")) { // No i18N
                                    encryptpassword = true;
                                }
                            }
                            else
                            {
                              // Tokens are split on whitespace and the second one is taken, so
                              // "databasename amdb" gives "amdb". A line holding only one token
                              // throws NoSuchElementException, which the catch at the end of this
                              // branch swallows, skipping the rest of the branch.
                              StringTokenizer stok = new StringTokenizer(line);
                              stok.nextToken();
                              databaseName = stok.nextToken().trim();
                              System.out.println("STARTSERVER databaseName "+databaseName); 
                              break;
                            }
                        }
                    din.close();
                    
                    String dbType = dbserverConfigured!=null?dbserverConfigured:"pgsql"; // NO I18N
                    // The system property receives the configured value as read. The normalization
                    // on the next line changes only the local dbType.
                    System.setProperty("am.dbserver.type",dbType); // NO I18N
                    // contains is a substring test against the literal list. "MSSQL" maps to
                    // "mssql", an unknown type such as "oracle" maps to "pgsql", and "postgres" is
                    // kept as "postgres". Checks that compare against "pgsql" do not match that
                    // value.
                    dbType = "mssql,pgsql,postgres".contains(dbType.trim().toLowerCase())?dbType.trim().toLowerCase():"pgsql";    //No I18N
                    String dbFolder = "mssql".equals(dbType)?"MSSQL":"PGSQL";   //No I18N
                    
                    String srcParamsFile = System.getProperty("user.dir")+File.separator+ "conf" + File.separator + dbFolder + File.separator + "database_params.conf"; // No i18N
                    String targetParamsFile = System.getProperty("user.dir")+File.separator+ "conf" + File.separator + "database_params.conf"; // No i18N
                    String sourceschema = System.getProperty("user.dir")+File.separator+ "conf" + File.separator + dbFolder + File.separator + "DatabaseSchema.conf"; // No i18N
                    String targetschema = System.getProperty("user.dir")+File.separator+ "conf" + File.separator + "DatabaseSchema.conf"; // No i18N
                    copyFile(sourceschema, targetschema);
                    
                    // When the database name differs from the configured server type, the per-type
                    // folder copy is the source and overwrites conf. Otherwise the conf copy is
                    // encrypted when needed and copied back into the folder.
                    if(databaseName != null && dbserverConfigured!= null && !databaseName.equalsIgnoreCase(dbserverConfigured))
                    {
                       StartUtil.printStr("Encrypting the database password "); // dont translate
                       if(encryptpassword || appName || parameterUnicode || paramNtlmSec || paramloginTime || paramSockTime || paramQueryTime || paramBatchSize){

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
                            // With no am.db.sqlJdbcDriver key, the URL found in conf picks the
                            // driver. Both driver-specific files are created if they are missing.
                            // The current params go to the MSSQL folder and to the matching driver
                            // file, and the other driver file receives the converted params.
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
							Constants.useMSJdbcDriver = (loadconfiguration.getProperty("am.db.sqlJdbcDriver") != null) ? 
										Boolean.parseBoolean(String.valueOf(loadconfiguration.getProperty("am.db.sqlJdbcDriver")).trim()) : Constants.isMSJdbcDriver();	// No i18n
												if(!Constants.useMSJdbcDriver){
													updateDBParamsFile(parseSqlDBParams(paramsFile), new File(msJdbcFile));
												}
												// This is true when the driver chosen by
												// Constants.isMSJdbcDriver differs from the URL
												// style found in conf. The chosen driver's file is
												// then encrypted and copied over both the MSSQL
												// folder copy and conf.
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
													// Called after both copies so the parser reads the
													// replaced conf file.
													DBParamsParser.getLatestInstance(new File(paramsFile));
												}
							}	
						} catch (Exception ex) {
							ex.printStackTrace();
						}
                    }
                    if(!iswindows && dbType.equalsIgnoreCase("pgsql")) {   
                        checkAmdbPermission(nmshome);
                    }

                    // The marker is deleted only after the page-open command starts. If the page
                    // is not created, the message appears again on the next start.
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
                            // os.name is tested here directly; the iswindows field is not used.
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
                                // start does not wait for the browser command to finish.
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

            // Sets isService, which decides k below, so it must run first.
            checkIfService();
            if (iswindows)
               argsforinit = new String[6];
	    else 
               argsforinit = new String[7];
            // Relative paths here resolve against the working directory, which is nmshome.
            System.setProperty("pgsql.home",  "."+File.separator+"pgsql");

            
            /** Setting Apache Tomcat Home location based on web container type(Apache)**/

            System.setProperty("webcontainer.home", "."+File.separator+ "apache" + File.separator +"tomcat" );
            System.setProperty("catalina.home", "."+File.separator+ "apache" + File.separator +"tomcat" );
            
           System.setProperty("log4j.configuration", "."+File.separator+"conf"+File.separator+"logging.properties");
            System.setProperty("org.owasp.esapi.resources", "."+File.separator+"conf"); // NO I18N
            String LICENSE_PATH = nmshome+File.separator+"working"+";"+nmshome;

		argsforstart[0]= nmshome;
		argsforstart[1] = "."+ File.separator + "conf" + File.separator + "database_params.conf";
		argsforstart[2]= "true";
		argsforstart[3]= "5";
 int k = 0;

// k is 0 for a service or a non-Windows host. Otherwise the last argument decides: "3" gives 1,
// "2" gives 2, and anything else gives 3. In that case at least one argument must be present, or
// the index throws and the outer catch ends main.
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
              // Exceptions are logged and startup continues with the following steps.
              AMServerStartup.main(argsforstart, k);
            }
           catch (Exception e2)
               {e2.printStackTrace();

               }
 if(OEMUtil.getOEMString("product.name").equalsIgnoreCase("IT360")){
    Constants.isIt360 = true;
}
getProductCategory();
//For processing all other before initializing the modules
Constants.callFirst();
System.out.println("*******************************************************");  // NO I18N
System.out.println("The Build edition is the "+categorytype); // NO I18N
System.out.println("*******************************************************"); // No I18N
statusNotifier = APMStartupStatusNotifier.getInstance();
// A plugin has no webclient status page to initialize.
if (!(PluginUtil.isPlugin())) {
    statusNotifier.initWebclient();
}

 String webserverhome = System.getProperty("webserver.rootdir"); // No i18N
 String tomcathome    = System.getProperty("webcontainer.home"); // No i18N
 
 try{
     // The live server.xml and context.xml are restored from conf/backup on every start, so edits
     // made to the live copies do not survive a restart.
     copyFile(tomcathome + File.separator + "conf"+ File.separator +"backup" +File.separator+"server.xml",
              tomcathome + File.separator + "conf"+ File.separator +"server.xml"); // No i18N
     copyFile(tomcathome + File.separator + "conf"+ File.separator +"backup" +File.separator+"context.xml",
              tomcathome + File.separator + "conf"+ File.separator +"context.xml"); // No i18N
 }catch(Exception e1){
     System.out.println("Some  problem in copying the files from backup");
     e1.printStackTrace();
 }
 
// The init arguments are server.xml, context.xml and the root directory, in that order.
argsforinit = new String[3];
argsforinit[0]= webserverhome + File.separator +"conf"+ File.separator+"server.xml";
argsforinit[1]= webserverhome + File.separator +"conf"+ File.separator+"context.xml";

// now pass the nmshome to automatic port changer so that it can change 
// the port in conf file during the subsequent startup of the server
argsforinit[2] = System.getProperty("webnms.rootdir");
AMAutomaticPortChanger.setproperties(nmshome);
        
// The tray icon file is maintained only on Windows and not for a plugin.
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
						// Rebranded builds get no name prefix.
						if(OEMUtil.isCustomRebranded()) {
							servDispEntry = new StringBuffer("");
						}
						else {
							servDispEntry = new StringBuffer("CalvoDex ");
						}
                        // The service name from wrapper.conf takes precedence. The server-type
                        // labels are used only when that file yields no properties.
                        if(servTypeProps != null && ! servTypeProps.isEmpty())
                            {
                                servTypeDisp = servTypeProps.getProperty("wrapper.ntservice.name");
                            }
                        else
                            {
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
                                        // The file is rewritten only when the stored entry differs
                                        // from the computed display name, ignoring case.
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
                                trayIconProps.setProperty("trayiconregistry", "SOFTWARE\\AdventNet\\AdventNet "+servDispEntry.toString()+"\\AppManagerTrayicon"); // No i18N
                                trayIconProps.setProperty("startupregistryentry", servDispEntry.toString());
                                trayIconProps.setProperty("resourceapplicationname", "AppManagerTrayIcon.exe"); // No i18N
                                trayIconProps.setProperty("uninstallkey", "13");    // No i18N
                                StartUtil.printStr("Updating trayicondetails conf entry in the file as ::" + serverType);   // No I18N
                                // Properties.store escapes backslashes, so the registry path
                                // appears doubled in the file. Properties.load restores the single
                                // backslashes.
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
// In console mode with pgsql, the database is started here.
if("true".equalsIgnoreCase(System.getProperty("isConsole")) && dbType.equalsIgnoreCase("pgsql")){
startIT360DB(dbType);
}
String serverType = EnterpriseUtil.getServerType();

                if(serverType != null) {
		    try {
			  // A distributed server with a registered license must be on the EnterpriseEdition
			  // category, or the process exits with status -1.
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


    statusNotifier.setWebclientInfo("Starting Database ..", 18); //No I18N
    // Read again with a pgsql default for the steps below.
    dbType = System.getProperty("am.dbserver.type","pgsql"); // NO I18N
    if(PluginUtil.isPlugin()) {
        String opmAboutProp = System.getProperty("user.dir") + File.separator + ".." + File.separator + ".." + File.separator + "html" + File.separator + "About.properties";
        // Hosts from 125000 through 125099 inclusive have their migration status checked. Below
        // 125000 startup is refused. Above 125099 no migration check is made.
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
                // A missing or non-numeric BUILD_NUMBER makes parseLong throw. The generic catch
                // logs it, errMsg stays null, and startup continues.
                if(Long.parseLong(currentBuild) < (opmPostgresCompatibleVersion)) {
                    errMsg = "Incompatible OpManager version ("+Long.parseLong(currentBuild)+"). To start AppManager plugin, OpManager should be upgraded to the version "+opmPostgresCompatibleVersion+" or above.";
                } else if(("pgsql".equalsIgnoreCase(dbType)) && (Long.parseLong(currentBuild) >= opmPostgresCompatibleVersion) && (Long.parseLong(currentBuild) <= opmMaxPossibleMilestone)) {
                    Connection opmDBConnection = PluginUtil.getOpManagerDBConnection();
                    if(opmDBConnection != null) {
                        ResultSet rs = null;
                        try {
                            // Only the first row is read. STATUS 0, or any value other than 1, 2
                            // or 3, lets startup continue.
                            rs = opmDBConnection.createStatement().executeQuery("SELECT STATUS, COMMENTS FROM AppManagerPGMigrationDetails");
                            if(rs.next()) {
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
            // Any message ends the process with status -1. The browser page is opened only when
            // not running as a service.
            if(errMsg!=null){
                if(!checkIfService()){
                    AMErrorPage.openPage(errMsg);
                }
                AMErrorPage.writeStartupAction(errMsg);
                // <br> suits the HTML page. The details file and the console get plain line
                // breaks.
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
                // The length is converted to MiB. A log larger than 3 MiB, that is 3145728 bytes,
                // is deleted.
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
    
    System.setProperty("db.initialised.time", String.valueOf(System.currentTimeMillis()));
    statusNotifier.setWebclientInfo("Initializing Database", 20);   //No I18N
    HashMap sqldetails = null;

    if (!iswindows)
       {
         // The bundled PostgreSQL is started only when the db check status is "true" and the type
         // is pgsql. Otherwise the schema is created against the configured server.
         if(dbCheckStatus.equalsIgnoreCase("true") && dbType.equalsIgnoreCase("pgsql") ){ // No I18N

             try {                 
                List<String> scriptArgs = new ArrayList<String>();
                // The init script runs only when the data directory has no postgresql.conf, and
                // the path is relative to the working directory. An existing cluster is started as
                // it is.
                if(!new File("pgsql/data/amdb/postgresql.conf").exists()){//No I18N
                    scriptArgs.add("bin/initPGSQLDB.sh");
                   
                   ProcessBuilderUtil pbu = new ProcessBuilderUtil("/bin/sh", scriptArgs, null, 300);
                   pbu.runProcess();
                   scriptArgs.clear();
                    Scanner sc = null;
                    Scanner sc1 = null;
                    try{
                        String result = "";
                        sc = new Scanner(pbu.getOutputBuff().toString());
                        // The first line of each stream is read and discarded. Empty standard
                        // output makes nextLine throw, and the error stream is then not logged
                        // either.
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
                // Permissions are checked after any first-time init and before the server starts.
                checkAmdbPermission(nmshome);
                StartUtil.printStr("StartServer : Starting Linux Bundled PostGres ");    // No I18N
                PGSQLStartupHandler.getInstance().startAndCheckPGSQLStartUpIssues();
                String path=System.getProperty("webnms.rootdir");
                String[] arg={"NMS_HOME",path+"/"}; //No i18N
                StartUtil.printStr("Startserver   :: Main -> CreateSchema :: Linux ");    // No I18N
                // Creates the schema only after PostgreSQL is up.
                CreateSchema.main(arg);
                sqldetails = getPGSQLConnection();
                if(sqldetails != null)
                    {
                        generateKey(sqldetails);
                        updatePassforAWS(sqldetails);
                        getNativePingStatus(sqldetails);
                        updateSSLDetails(sqldetails);
                        updateEncodeKey(sqldetails);

                      }
             } catch(Exception e) {
                 e.printStackTrace();
             }
        }else{ //No i18N
            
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
      if(iswindows) //will start pgsql in windows also regardless of default Database or any other
        {
        // If the database does not start on Windows, the process exits with status 11.
        if(startPGSQL())
        {
        	// isDemonstarted mirrors the db check status.
        	CreateWebNmsDB.isDemonstarted = dbCheckStatus.equalsIgnoreCase("true");
        	sqldetails = dbType.equalsIgnoreCase("pgsql")?getPGSQLConnection():getConnection(); // No i18n
        	if(sqldetails != null)
        	{
        		generateKey(sqldetails);
                updatePassforAWS(sqldetails);
				// Boolean.getBoolean reads the system property, and a case-insensitive "true"
				// skips the ping, SSL and encode-key updates.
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
System.out.println("StartServer: Database could not be started in Windows");
            System.exit(11);
        }

       }
    }
   
    // The proxy update runs only when both host and port are set, and it opens a fresh connection.
    if((proxyServerHost != null)&&(proxyServerPort != null))
    {
    	sqldetails = dbType.equalsIgnoreCase("pgsql")?getPGSQLConnection():getConnection(); // No i18n
    	updateProxyDetails(sqldetails);
    }
	try {
		if ("mssql".equals(dbType)) { // No i18n
			AMStartupDBChecks.startCheck();
		}
	} catch (Exception e) {
		e.printStackTrace();
	}

	// The prepopulated-DB refresh applies only to pgsql.
	if (dbType.equalsIgnoreCase("pgsql")) {
		StartUtil.printStr("Data prepopulation | Proceeding to check for Refresh DB operation");
		RefreshPrepopulatedDB refreshDb = new RefreshPrepopulatedDB();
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
    
    if(!EnterpriseUtil.isAdminServer()){
    	sqldetails = dbType.equalsIgnoreCase("pgsql")?getPGSQLConnection():getConnection(); // No i18n
    	
        // sqldetails must be non-null here. This line sits outside the try, so a null map ends
        // main through the outer catch.
        Connection con = (Connection)sqldetails.get("connection");
        try{
        	boolean terminate = checkForServerIDRangeStatus(dbType);
            // Stopping the bundled PostgreSQL before System.exit avoids leaving it running. The
            // finally below does not run on exit.
            if(terminate){
            	if("pgsql".equalsIgnoreCase(dbType)){
                	CreateWebNmsDB.stopMysqld();
                }
            	System.exit(0);
            }
            // ID migration runs only after the range check lets startup continue.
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
              // The web server is initialized before the modules started by Nmsstarter below.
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
			  // Native-ping arguments are passed only on Windows with the flag on. Otherwise the
			  // array holds just the root directory.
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
         
              // Both monitors share this single Timer thread, so a slow run of one delays the
              // other. The first task starts 60000 ms from now and repeats every 300000 ms, which
              // is 5 minutes.
              Timer timer=new Timer();
              int pollInterval=300000;
              Date date =new Date();
              date = new Date(date.getTime()+60000);
              timer.scheduleAtFixedRate(new ActiveServerVersionMonitor(),date,pollInterval);
              new Timer();
               pollInterval=300000;
               new Date();
              // date is advanced from the first task's start time, not from now. HotfixMgmtMonitor
              // therefore first runs about 120 s after this point, 60 s after
              // ActiveServerVersionMonitor.
              date = new Date(date.getTime()+60000);
              timer.scheduleAtFixedRate(new HotfixMgmtMonitor(),date,pollInterval);
	      
              checkAdminServerConnection();
              
              statusNotifier.setWebclientInfo("Initializing AppManager Modules", 30); // NO I18N
              Nmsstarter.main(argsfornmsstarter);
              callDeltaAgentTimer();

              Properties prop = new Properties();
              
              String vmName = ManagementFactory.getRuntimeMXBean().getName();
              // The runtime bean name has the form pid@hostname, so the text before "@" is the
              // process id, for example "12345@apphost" gives "12345". A name without "@" makes
              // indexOf return -1, substring throws, and the outer catch ends main.
              String pid = vmName.substring(0, vmName.indexOf("@")); // No I18N
              prop.load(new FileInputStream(new File(AMErrorPage.STARTUP_DETAILS_FILE)));
              System.setProperty("ApmProcessId", pid); // No I18N
              prop.setProperty("ApmProcessId", pid); // No I18N
              prop.store(new FileOutputStream(AMErrorPage.STARTUP_DETAILS_FILE),"Properties for APM Startup Details"); // No I18N
              StartUtil.printStr("APM process ID : "+pid);
              
              if("true".equalsIgnoreCase(System.getProperty("isConsole")))
                  {
                    System.out.println("Acme IT360 Console started.  Hence initiating the startup of other modules");  
                   
                     // startOtherModules is looked up by reflection because its class exists only
                     // in console builds. invoke ignores the receiver argument only when the
                     // method is static.
                     Class c = Class.forName("com.adventnet.it360.licensing.IT360LicenseUtil");
                     Method meth = c.getMethod("startOtherModules");
                     Object result = meth.invoke(new Object []{});
                     Boolean initialized = (Boolean)result;
                     System.out.println("Acme IT360 - startup of other modules initiated");
                 
                     String launchBrowserLockFile = nmshome+File.separator+".."+File.separator+".."+File.separator+"LaunchBrowser.lock"; // No i18N
                     // LaunchBrowser.lock sits two levels above nmshome.
                     new File(launchBrowserLockFile).delete(); // No i18N
                  }
			  //Adding floating VIP to network adapter
				try {
					IPHandler iphandler = IPHandler.getInstance();
					IPHandler.updateHAConfigFromDBtoFile();
					boolean isVipEnabled = Boolean.valueOf(IPHandler.haConfProps.getProperty("publicIP.enabled")); // NO I18N
					String vip = IPHandler.haConfProps.getProperty("publicIP.ipaddr"); // NO I18N
					if(isVipEnabled && vip!=null) {
						// The VIP is added on its own thread, named after the address and a
						// timestamp.
						new Thread(() -> IPHandler.addVIPtoNetworkAdapter(), "AddVIP#" + vip+new Timestamp(System.currentTimeMillis())).start();
					}
				} catch(Exception e1) {
					e1.printStackTrace();
					AMLog.debug("startServer : main() : AddVIP::addVIPtoNetworkAdapter()::Error message="+e1.getMessage());
				}
              // Runs only on a managed server outside a demo setup.
              if (!DemoUtil.isDemoSetup() && EnterpriseUtil.MANAGED_SERVER.equals(serverType)) {
				  updateSSLPortAndGlobalRange();
			  }
       }catch (Exception e){
            e.printStackTrace();
       }finally{
       	// This runs even when main returns early or fails with an exception, but not after
       	// System.exit.
       	if(sychKeyFromAdmin != null && EnterpriseUtil.isManagedServer())
       	{
       		EnterpriseUtil.insertAdminSyncKey(EnterpriseUtil.decodeString(sychKeyFromAdmin,"UTF-8"));
			try{
               	    // Keys longer than 10 characters are logged as the characters after the first
               	    // 10, followed by "****". A 16-character key therefore shows its last 6
               	    // characters. Shorter keys are printed whole in brackets.
               	    StartUtil.printStr("Sync key from admin is retrieved [2] : "+ (sychKeyFromAdmin != null && sychKeyFromAdmin.length()>10?sychKeyFromAdmin.substring(10)+"****":("["+sychKeyFromAdmin+"]")));
            }
            catch(Exception e1){
                StartUtil.printStr(e1.getMessage());
            }
       	}
       }
   }
}
