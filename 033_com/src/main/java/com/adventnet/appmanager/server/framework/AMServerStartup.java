/*
 * Runs the checks and preparation that come before server start: a lock-file check that ends the
 * process while am.lock exists, then file-permission, display, port, heap and native-library
 * checks, license validation, a setEnv script update and directory creation. main(String[],int)
 * runs these steps in a fixed order. Most failed checks only set a warn_* flag or print a message,
 * and a few call System.exit. initFreeEdition validates the license through Wield and Validation
 * and falls back to free, plugin or backed-up license files. The static fields isWindows,
 * backuptried and pluginLicenseRetried are shared by these methods and limit how often
 * initFreeEdition calls itself again.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.tools.prevalent.CMDClass;
import com.adventnet.tools.prevalent.DataClass;
import com.adventnet.tools.prevalent.InputFileParser;
import com.adventnet.tools.prevalent.LUtil;
import com.adventnet.tools.prevalent.User;
import com.adventnet.tools.prevalent.Validation;
import com.adventnet.tools.prevalent.Wield;
import com.adventnet.utilities.file.FileUtils;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.tanukisoftware.wrapper.WrapperManager;

/**
 * Holds only static members, so all startup methods in one JVM share the same flags and license
 * retry state.
 */
public class AMServerStartup {
  

/**
 * Starts as true and is only corrected by checkwindows(). main(String[],int) calls checkwindows
 * first, but main(String[]) goes straight to initFreeEdition, so on that path the Windows branches
 * are taken whatever the OS.
 */
public static boolean isWindows=true;
/**
 * Set to true by isService() when the system property am.server.service is exactly "true";
 * isService() never sets it back to false.
 */
public static boolean isService = false;
/**
 * A decimal megabyte of 1,000,000 bytes, so the 200*MB probe in checkspaceforwindows asks for
 * 200,000,000 bytes, about 190.7 MiB.
 */
private static final long MB = 1000*1000;

public static File presentlogs = null;

private static FileWriter logswriter = null;

/**
 * Resolved once in the static initializer and written into the NOT_TO_DISCOVERIP block of the seed
 * file.
 */
public static String ipaddress;
/**
 * Set by linuxdisplaycheck when chart rendering fails; it only records the warning and does not
 * stop startup.
 */
public static boolean warn_display = false;
public static boolean  warn_space = false;
/**
 * Set by main when filepermissions() fails; startup still goes on.
 */
public static boolean warn_file_permission = false;
/**
 * Stored from main's second argument and read back through getStartType().
 */
private static int startType = 0;
/**
 * Set by replaceBackupAndReInitiate before it calls initFreeEdition again. When it is true, the
 * license-failure branches convert to the free license or exit instead of restoring backups a
 * second time, so at most one restore-and-retry happens.
 */
private static boolean backuptried = false;

/**
 * Set as the first step of retryPluginLicense, so the plugin license file is tried at most once
 * even though a successful retry calls initFreeEdition again.
 */
private static boolean pluginLicenseRetried = false;

   
static {
    try {
        InetAddress ie = InetAddress.getLocalHost();
        ipaddress = ie.getHostAddress();
    }
    catch(Exception e)
    {
        e.printStackTrace();
        ipaddress = "127.0.0.1";
    }
    Constants.ipAddress=ipaddress;
}
     /**
      * Tests free space by creating test.tmp in the current working directory and growing it to
      * 200*MB bytes. Returns false only when the create or the resize throws IOException; any
      * other exception falls through to true.
      */
     public static boolean checkspaceforwindows(String path)
     {
          
          File tempfile = new File("test.tmp");
          RandomAccessFile raf = null;
          try
           {
            System.out.println("checking whether the desired space is available");
            raf = new RandomAccessFile("test.tmp","rw");		
            // RandomAccessFile.setLength throws IOException when the file cannot be grown to that
            // size, and that is taken to mean too little disk space.
            raf.setLength(200*MB);
            raf.close();
            tempfile.delete();
           }
          catch(java.io.IOException ioe)
           {

             StartUtil.printStr("Warning: diskspace below 200 MB!");
             tempfile.delete();
             return false;
           }
          catch(Exception e)
           {}
           finally{
                if(raf != null){
                    try { raf.close(); } catch(java.io.IOException ce) {}
                }
                if(tempfile.exists()){
                    tempfile.delete();
                }
           }
          return true;
     }
     
     /**
      * Written only by linuxdisplaycheck, which renders this chart to test whether graphics work.
      */
     private static JFreeChart chart=null;
     /**
      * Compared with the string "true" to decide whether the test chart gets a legend.
      */
     private static String legend="true";
     protected static String msFont="ARIAL-PLAIN-11";
     private static boolean onedimention = true;
    
     /**
      * Checks whether the graphics environment works by drawing a small 3D bar chart with
      * JFreeChart and saving it as ./am.jpeg. Any Error or Exception sets warn_display and prints
      * a banner. The image file is removed afterwards and startup continues in every case.
      */
     public static void linuxdisplaycheck()
     {
		  
          try
           {
       
            // Builds two bars and then copies them into a new dataset. Column keys longer than 10
            // characters are cut to their first 9 characters plus "..", so a key such as
            // "ResponseTimeMs" would become "ResponseT..". The keys Bar1 and Bar2 are 4 characters
            // long and are copied unchanged.
            DefaultCategoryDataset dataset = new DefaultCategoryDataset ();
            dataset.addValue(new Integer(20) , "dtrd", "Bar1");
            dataset.addValue(new Integer(23), "", "Bar2");
            if(dataset != null && dataset instanceof DefaultCategoryDataset)
            {
                List columnkeys = dataset.getColumnKeys();
                List rowkeys = dataset.getRowKeys();
                DefaultCategoryDataset newdataset = new DefaultCategoryDataset();
                for(int i=0 ; i < columnkeys.size() ; i++)
                {
                    String key = (String)columnkeys.get(i);
                    for(int j=0 ; j < rowkeys.size() ; j++)
                    {
                        if(key.length() > 10)
                        {
                            String rowkey = (String)rowkeys.get(j);
                            Number value = dataset.getValue(rowkey,key);
                            newdataset.addValue(value,rowkey,key.substring(0,9)+"..");
                        }
                        else
                        {
                            String rowkey = (String)rowkeys.get(j);
                            Number value = dataset.getValue(rowkey,key);
                            newdataset.addValue(value,rowkey,key);
                         }
                    }
                }
            
                dataset = newdataset;
            }
            // Arguments are title, axis labels, dataset, orientation, legend flag, tooltips off
            // and URLs off. The display is only touched by the JPEG save on the next lines, which
            // renders at 100x100 pixels.
            chart = ChartFactory.createBarChart3D("xwin","xaxis", "yaxis", dataset, PlotOrientation.VERTICAL, (legend.equals("true")), false, false);
            chart.setBackgroundPaint(Color.white);
            ChartUtilities.saveChartAsJPEG(new File("./am.jpeg"), chart, 100, 100);
       
           }
          catch(Error xwinerror)
           {
             warn_display = true;
                System.out.println("*********************************************************************");
                System.out.println("WARNING! IT SEEMS THAT THE DISPLAY VARIABLE HAD NOT BEEN SET PROPERLY");
                System.out.println("*********************************************************************");
                System.out.println("");
           }
          catch(Exception ee)
           {
            warn_display = true;
                System.out.println("****************************************************************");
                System.out.println("WARNING! It seems that the display is not proper in your system.");
                System.out.println("****************************************************************");
                System.out.println("");
           }
          // Runs after both success and failure. "am.jpeg" and "./am.jpeg" resolve to the same
          // file in the working directory.
          try
          {
              File f = new File ("am.jpeg");
              if(f.exists()){
                    f.delete();
              }
          }
          catch(Exception e){}
    }

     /**
      * Matches the os.name prefix "Windows" or "windows". It has to run before any path building,
      * because the other methods choose separators and script names from isWindows.
      */
     public static void checkwindows()
     {
          String osName = System.getProperty("os.name");
          isWindows= ((osName.startsWith("Windows"))||(osName.startsWith("windows")))?true:false;
     }  	

     /**
      * Tests write access to the working directory by creating adtappmanager.txt in "rw" mode,
      * which creates the file if it is missing, and then deleting it. Returns false when the file
      * cannot be created; a failed delete still returns true.
      */
     public static boolean filepermissions()
     {
          boolean bo = true;
          try
           {
                  new RandomAccessFile("adtappmanager.txt","rw").close();
           }
          catch(FileNotFoundException fileexc)
           {
            System.out.println("the file either couldnot be created with the desired permissions or the given"+
            "name already exists in the form of a  directory");
            fileexc.printStackTrace();
            return false;
           }
          catch(Exception e)
           {
                   return false;
           }
          // File.delete reports failure by returning false, not by throwing, so this catch only
          // sees exceptions such as SecurityException; the result is true either way.
          try
           {
            new File("adtappmanager.txt").delete();
           }
          catch(Exception exc)
           {
             exc.printStackTrace();
             return true;
           }
           return true;
     }  	

    /**
     * Returns false when dirpath is not an existing directory. Otherwise it opens temp.txt inside
     * it in "rw" mode, which creates the file, tries to delete the file while it is still open,
     * and then closes it. Any exception gives false and a logged message.
     */
    public static boolean isReadWritePermissible(String dirpath) {
        try {
            File file = new File(dirpath);
            if(!file.isDirectory()) {
                return false;
            }
            RandomAccessFile r = new RandomAccessFile(file.getAbsolutePath()+File.separator+"temp.txt", "rw");
            try {
                new File(file.getAbsolutePath()+File.separator+"temp.txt").delete();
            }
            catch(Exception exc) {
                exc.printStackTrace();
            }
            r.close();
            return true;
        }
        catch(Exception e) {
            StartUtil.printStr("AMServerStartup : isReadWritePermissible : Exception wile checking permission for "+dirpath+" => "+e.getMessage());
            e.printStackTrace();
            return false;
        } 
    }

    /**
     * Separate entry point that only runs the license initialization when the first argument is
     * "checkLicenseStatus". args must hold at least one element or args[0] throws. checkwindows is
     * not called here, so isWindows keeps its default of true.
     */
    public static void main(String[] args) {
        String arg1 = args[0];
        if (arg1 != null && arg1.equals("checkLicenseStatus")) {
            initFreeEdition();
        }
    }
    
    /**
     * Expects args[0] to be the directory that holds am.lock (its parent is treated as the home
     * directory), args[1] the database params file for mysqlPortCheck, args[2] "true" or another
     * string for the port changer flag, and args[3] an integer. The steps run in this order: OS
     * detection, lock check, start type, permissions, display check (non-Windows only), port
     * changes, 32-bit heap limit, library checks (non-Windows only), license and sanity checks,
     * setEnv update, directory creation. Only an existing lock, an oversized 32-bit heap, an
     * unreadable lib directory or a license exit inside initFreeEdition end the process.
     */
    public static void main(String[] args,int startTypeArg){
    	checkwindows();
        File lock=null;
        try{
            // The lock path is built with the platform's separator. An existing am.lock is taken
            // as a running instance or an instance that was not shut down cleanly.
            if(isWindows) 
                lock =new File(args[0]+"\\am.lock");
            else
                lock =new File(args[0]+"/am.lock");
            String service = System.getProperty("am.server.service");
            System.setProperty("AWOLF_ROOTDIR", ".");
            boolean service_on = false;
            // Only the exact string "true" counts. The flag chooses between an interactive dialog
            // and the error page, because a service has no desktop to show a dialog on.
            if (service != null && service.equals("true")) {
                service_on = true;
            }
            Properties props = new Properties();
            FileInputStream fis=null;
            FileInputStream fjp = null;
            String windowsMsg = "Warning: An instance of Applications Manager is currently active or the previous instance was not shutdown properly. If the latter is the case, run the 'shutdownApplicationsManager.bat' script with the '-force' parameter from the Admin command prompt in the Applications Manager installation directory to terminate the previous instance and initiate a restart.";
            String linuxMsg = "Warning: An instance of Applications Manager is currently active or the previous instance was not shutdown properly. If the latter is the case, run the 'shutdownApplicationsManager.sh' script with the '-force' parameter from the terminal in the Applications Manager installation directory to terminate the previous instance and initiate a restart.";
            if(lock.exists()){
                try {
                StartUtil.printStr("The am.lock file exists in directory: "+lock.getParentFile());
                // Relative path, so the working directory must be a direct child of the directory
                // that contains conf.
                fis = new FileInputStream(new File("."+File.separator+".."+File.separator+"conf"+File.separator+"AMServer.properties"));
                props.load(fis);
                String language=props.getProperty("am.server.language");
                StartUtil.printStr("The language:"+language);
                // If am.server.language is missing, language is null and equals throws. The inner
                // catch logs it, and the finally still exits.
                if(language.equals("ja"))
                {
                    // For Japanese, only the message for the current OS is replaced with the
                    // localized text from the properties file.
                    fjp=new FileInputStream(new File("."+File.separator+".."+File.separator+"working"+File.separator+"html"+File.separator+"jp"+File.separator+"EnglishToNative_ja_JP.properties"));
                    Properties propsjp = new Properties();
                    propsjp.load(fjp);
                    if(isWindows)
                    {
                      windowsMsg = propsjp.getProperty("am.webclient.startupmessage.windows.text");
                    }
                    else
                    {
                      linuxMsg = propsjp.getProperty("am.webclient.startupmessage.linux.text");
                    }
                    
                }
                // On non-Windows the message is printed to the current output, then System.out is
                // pointed at StartUtil.CONSOLE and the message is printed again. The error page
                // opens only when not running as a service.
                if(!isWindows){
                	StartUtil.printStr(linuxMsg);
                    System.setOut(StartUtil.CONSOLE);
                    StartUtil.printStr(linuxMsg);
                    if (!service_on) {
                        AMErrorPage.openPage(linuxMsg);
                    }
            	
                }
                else{
                	// Inside this else isWindows is true, so the test reduces to !service_on: an
                	// interactive start gets a dialog and a service gets the error page.
                	if(isWindows && !service_on){
                		StartUtil.printStr(windowsMsg);
                		
                		JOptionPane.showMessageDialog(null,  windowsMsg,"Applications Manager",JOptionPane.OK_OPTION);
                		
                	}else{
                		StartUtil.printStr(windowsMsg);
                		AMErrorPage.openPage(windowsMsg);
					
                	}
                }
                }catch(Exception e) {
                    StartUtil.printErrStr("AMServerStartup :: Exception occurred while showing error message when am.lock exists : "+e.getMessage());
                    e.printStackTrace();
                }
                finally{
                	System.exit(51);
                }
            }
        }catch(Exception fileexc){
        	fileexc.printStackTrace();
        }
        setStartType(startTypeArg);
    	
      // A permission failure only records warn_file_permission and prints a warning; the later
      // steps still run.
      if(!filepermissions()) {
          System.out.println("WARNING! IT SEEMS THAT U DO NOT HAVE THE DESIRED PERMISSIONS FOR FUNCTIONING");
          warn_file_permission = true;
      }

     if(!isWindows) {
             linuxdisplaycheck();
     }
     try
     {

       // The port changer calls run in this order: callfirst, then checkNChange with
       // args[2]=="true" and args[3] parsed as an int, then updateHostDetails. If any of them
       // throws, for example on a non-numeric args[3], the later calls in this block are skipped
       // and the exception is only printed.
       AMAutomaticPortChanger.callfirst();
       AMAutomaticPortChanger.checkNChange(args[2].equals("true"),
Integer.parseInt(args[3]),presentlogs);
       AMAutomaticPortChanger.updateHostDetails();
     }

    catch(Exception eee)
    {
        eee.printStackTrace();
    }

     try
     {
         // isApm64bit is false when sun.arch.data.model is missing, so a JVM of unknown
         // architecture is held to the 32-bit limit. The limit is 1536 MiB = 1,610,612,736 bytes;
         // with -Xmx2g, maxMemory is about 2,147,483,648, which is above the limit, so startup
         // ends.
         if (!isApm64bit()) {
             //maximum heap for a 32-bit installation (1.5GB)
             double max_heap = 1536 * (1024 * 1024);
             if (Runtime.getRuntime().maxMemory() > max_heap) {
                 String message = "Recommended maximum heap size for 32-bit installation is 1.5GB";
                 StartUtil.printStr(message);
                 StartUtil.printStr("Exiting apm due to invalid heap size");
                 // The message is printed once more to the console stream and then recorded as a
                 // startup action, in the details file and on the error page before the process
                 // exits with status 0.
                 System.setOut(StartUtil.CONSOLE);
                 StartUtil.printStr(message);
                 AMErrorPage.writeStartupAction(message);
                 AMErrorPage.updateAPMStartupDetailsFile(message);
                 openErrorPage(message);
                 System.exit(0);
             }
         StartUtil.printStr("Jvm architecture type check completed");
     }
     }
     catch (Exception e) {
         e.printStackTrace();
     }
     
     try
     {
    	 
         // On non-Windows, <webnms.rootdir>/lib must allow reading and writing, otherwise the
         // process exits. If webnms.rootdir is unset, the path becomes "null/lib", which is not a
         // directory, so the exit branch is taken.
         if (!isWindows) {
                    String dirpath = System.getProperty("webnms.rootdir")+File.separator+"lib";
            	    //Write permission check for lib folder in linux
            	    if(isReadWritePermissible(dirpath)) {
                        List<String> libfiles = new ArrayList<String>();
                        libfiles.add(File.separator+"lib"+File.separator+"libAdventnetOper.so");
                        libfiles.add(File.separator+"lib"+File.separator+"libDiscSpace.so"); 
                        libfiles.add(File.separator+"lib"+File.separator+"libUniqueID.so");
                        libfiles.add(File.separator+"lib"+File.separator+"libws2ping.so");                    
                        // Gets one "path, " entry for each missing library. The substring calls
                        // drop the last ", ", so if files A and B are missing, "A, B, " is shown
                        // as "A, B".
                        String notfound = "";
                        File f = null;
                        for(int i = 0; i < libfiles.size(); i++) {
                            try {
                                f = new File(System.getProperty("webnms.rootdir")+libfiles.get(i));
                                if(!f.exists()) {
                                    notfound = notfound + f.getCanonicalPath() + ", ";
                                }
                            }
                            catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Missing libraries are reported on the console and the error page, but
                        // startup is not stopped here.
                        if(!notfound.isEmpty()) {
                            String consoleMessage = "AMServerStartup:: Startup Checks : "+notfound.substring(0,notfound.length()-2)+" files are required to start Applications Manager.";
                            AMErrorPage.writeStartupAction(consoleMessage);
                            consolePrintStr(consoleMessage);
                            // Contains an HTML line break and spacing entities because this text
                            // is shown on the error page.
                            String message = "File(s) not found:"+notfound.substring(0,notfound.length()-2)+"</br>\n&nbsp;&emsp;&emsp;Verify the files location and try again.";
                            openErrorPage(message);
                            AMErrorPage.updateAPMStartupDetailsFile(consoleMessage.replace("AMServerStartup:: Startup Checks : ",""));
                        }
            	    }
                    else {
                        // This branch exits with status 0 after recording the message in the same
                        // places as the heap check.
                        String consoleMessage = "AMServerStartup :: Startup Checks : Read/write premissions required to access "+dirpath+" directory";
                        AMErrorPage.writeStartupAction(consoleMessage);
                        consolePrintStr(consoleMessage);
                        String message = "Read/write premissions required to access "+dirpath+" directory";
                        openErrorPage(message);
                        AMErrorPage.updateAPMStartupDetailsFile(message);
                        StartUtil.printStr("Exiting due to folder permission restrictions");
                        System.exit(0);
                    }
              	StartUtil.printStr("Linux library files checks completed");
     		}
     	}
     	catch(Exception e) {
     		e.printStackTrace();
     	}    	
		
    // initFreeEdition catches its own exceptions, so this catch mainly sees failures from
    // sanityCheck, such as a failure to parse the database URL or port.
    try
    {
  System.out.println("Checking for the license");
      initFreeEdition();
      StartUtil.printStr("License check finished");
      sanityCheck(args);
       System.out.println("Sanity check gets over");
    }     
       catch(Exception e)
    {
         echo("Startup : Error in writing to setEnv.sh/bat file",e);
    }
    try {
        // The home directory is taken as the parent of args[0].
        writeToSetEnv(args[0]+"/..");
    }
    catch(Exception e) {
        e.printStackTrace();
        echo("Startup : Error in writing to setEnv.sh/bat file",e);
    }
       try
        {
            System.out.println("About to create the directories needed");
            // Creates the jmx and temp image directories under the same home that writeToSetEnv
            // used.
            createDirs(args[0]+"/..");
        }
       catch(Exception e)
    {
            System.out.println(" got some proble m in creating the logs...");
            echo("Error ocurred creating required directories. Please ensure you have appropriate permissions.", e);
        }
        finally
    {
            try
              {
                // If logswriter is null or the close fails, the exception is swallowed by the
                // empty catch, so directory setup still finishes quietly.
                logswriter.close();
               }
            catch(Exception e)
              {}
        }
      }

     /**
      * Rewrites conf/seed.file. After every line that contains "NATIVE_PING ICMP_RETRIES" it
      * writes a three-line NOT_TO_DISCOVERIP block holding this host's address with netmask
      * 255.255.255.0. Exceptions are printed rather than thrown, even though the method declares
      * IOException.
      */
     public static void writeToSeedFile(String home) throws IOException
      {
       String seedfile = null;

         if(isWindows)      
        seedfile = home+"\\conf\\seed.file";
         else
        seedfile = home+"/conf/seed.file";
       
           try {    
            File f = new File(seedfile);
           if(f !=null)
           {
               BufferedReader envreader = new BufferedReader(new FileReader(seedfile));
                String line = null;
               StringBuffer buffer = new StringBuffer();
               while((line = envreader.readLine()) != null)
              { 
              // If the next line already starts a NOT_TO_DISCOVERIP block, that line and the two
              // after it are dropped and a fresh block is written in their place. Any other next
              // line keeps its content and is written after the inserted block.
              if(line.indexOf("NATIVE_PING ICMP_RETRIES") != -1)
             {              
                 buffer.append(line+"\n");
                 line = envreader.readLine();
                if(line != null && line.indexOf("NOT_TO_DISCOVERIP") != -1)
                 {
                     // These two skipped reads assume the existing block spans exactly three
                     // lines: opening tag, ip entry and closing tag.
                     envreader.readLine();
                     envreader.readLine();
                    buffer.append("<NOT_TO_DISCOVERIP>\n");
                    buffer.append("<ip NODE_ID=\""+ipaddress+"\" NETMASK=\"255.255.255.0\"/>\n");
                    buffer.append("</NOT_TO_DISCOVERIP>\n");
                    continue;
                 }
                else
                {
                  buffer.append("<NOT_TO_DISCOVERIP>\n");
                  buffer.append("<ip NODE_ID=\""+ipaddress+"\" NETMASK=\"255.255.255.0\"/>\n");
                  buffer.append("</NOT_TO_DISCOVERIP>\n");
                 }
               }
                buffer.append(line+"\n");
               }

            // The whole file has already been read into the buffer, so opening it for output,
            // which truncates it, loses nothing. getBytes uses the platform default charset.
            byte b[] = buffer.toString().getBytes();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(b);
           System.out.println("updation over in the seed file"); 
        envreader.close();
        fos.close();
          }
         }
       catch(Exception e)
       {
           e.printStackTrace();
       }
  
       }   
       /**
        * When <home>/lib/ext exists, rewrites working/setEnv.bat (Windows) or working/setEnv.sh so
        * that every USER_LIB_PATH line lists the files found in lib/ext. When lib/ext is missing,
        * the directory is created and the script is left unchanged. A missing script file makes
        * the FileReader throw, and main catches that.
        */
       public static void writeToSetEnv(String home) throws IOException
    {

     String nmshome = home;
    String dirtocheck = null;
     if(isWindows)
    {
       System.out.println("checking for the lib/ext directory");
        dirtocheck = nmshome+"\\lib\\ext";
    }  
     else
    {
        System.out.println("checking for the lib/ext directory");
        dirtocheck = nmshome+"/lib/ext/";
    } 
    File f = null;
    try
    {  
         f = new File(dirtocheck);
    } 
    catch(Exception e)
    {
    }  
    if(f.exists())
    {
    Vector files = FileUtils.listFiles(f);
    String jarstoappend = "";
    if(files != null)
        {
            File scriptFile = null;
            System.out.println("Updating the setenv script file");
            if(isWindows)
               scriptFile = new File(nmshome+"\\working\\setEnv.bat");
            else
               scriptFile = new File(nmshome+"/working/setEnv.sh");
        BufferedReader envreader = new BufferedReader(new FileReader(scriptFile));
        String line = null;
        StringBuffer buffer = new StringBuffer();
        boolean appended = false;
        while((line = envreader.readLine()) != null)
        {             
            if(line.indexOf("USER_LIB_PATH") != -1)
             {             
        	// The existing USER_LIB_PATH value is discarded and rebuilt from the directory
        	// listing. The indexOf check below only prevents duplicates within this rebuild.
        	if(isWindows)
                  line = "set USER_LIB_PATH=";
                else
                  line = "USER_LIB_PATH=";
                for(int i = 0; i < files.size(); i++)
                {
                 File f1 = (File)files.get(i);
                 String filename = f1.getAbsolutePath();
                 // nmshome becomes the absolute path of ".", which ends with a separator and a
                 // dot. On non-Windows, length()-2 cuts only the directory part, so the kept
                 // remainder starts with a separator. Both forms assume each jar's absolute path
                 // begins with the working directory's path.
                 nmshome = new File(".").getAbsolutePath();
                 if(isWindows)
                 {
                     filename = "\"%NMS_HOME%\"\\..\\"+filename.substring(nmshome.length());
                 }
                 else
                 {
                     filename = "$NMS_HOME/../"+filename.substring(nmshome.length()-2);
                 }
                // Entries are joined with ";" on Windows and ":" elsewhere, matching each shell's
                // classpath separator.
                if(line.indexOf(filename) == -1)
                 {
                if(isWindows)
                   line = line+";"+filename;
                else
                   line = line+":"+filename;
                 }
                }
            }
            buffer.append(line+"\n");
        }
        byte b[] = buffer.toString().getBytes();
        FileOutputStream fos = new FileOutputStream(scriptFile);
        fos.write(b);
           System.out.println("updation over in the setenv file");
        envreader.close();
        fos.close();
            
        }
     }
     else
     {
         FileUtils.makeDirectory(dirtocheck);
     } 
    }  

    /**
     * Reads the JDBC URL from the given params file and uses AMAutomaticPortChanger.parseURL to
     * get HOST and PORT, with localhost and 3306 as defaults. It then tries a TCP connection. A
     * connection that succeeds means something is already listening, so it reports the conflict
     * and returns 1; a refused connection returns 0. For example, PORT 13306 with no HOST probes
     * localhost:13306.
     */
    public static int mysqlPortCheck(String fileName) throws Exception 
    {
     DBParamsParser dbpp = DBParamsParser.getInstance(new File(fileName));
        
     String driverurl = dbpp.getURL();
     System.out.println(driverurl);
     // get the port no from url , "jdbc:mysql"
       Properties prop=AMAutomaticPortChanger.parseURL(driverurl);
     // A URL that cannot be parsed also returns 1, the same status as a busy port.
     if(prop==null){
         echo("Unable to get database name. Please check url statement in database_params.conf "+driverurl);
             return 1;
     }
     int mysqlPort = 3306; // Default port
        String dbServerName="localhost";
     //to get the port no from the property
     String tempProp = prop.getProperty("PORT");
     if ( tempProp != null ) 
    {
            // A non-numeric PORT throws NumberFormatException out of this method to sanityCheck's
            // caller.
            mysqlPort = Integer.parseInt(tempProp);
     }
        tempProp = prop.getProperty("HOST");
        if ( tempProp != null ) 
        {   
            dbServerName=tempProp;
        }
     Socket socket=null;
        try
    {
     socket = new Socket(dbServerName,mysqlPort);
     }
     catch(Exception e)
    {
         //consume the exception
        }
     if(socket!=null){
             socket.close();
          System.out.println("Port : "+mysqlPort+" is used by some other application. Please free up the port and restart Applications Manager");
             echo("Port : "+mysqlPort+" is used by some other application. Please free up the port and restart Applications Manager");
             return 1;
     }
        return 0;
    }
    /**
     * mkdirs creates any missing parent directories. It returns false rather than throwing when it
     * fails, so failures are not reported here.
     */
    public static void createDirs(String home) throws IOException
	{
		File dirToCreate = new File(home+"/lib/jmx1_2/");
		     dirToCreate.mkdirs();
                File dirForImages = new File(home+"/working/webclient/temp/images");
                dirForImages.mkdirs();
        
    }


    /**
     * Runs the database port check only on non-Windows and only when getdbcheckstatus() returns
     * "true", ignoring case; otherwise it returns 0. args[1] must name the database params file.
     */
    public static int sanityCheck(String[] args) throws Exception
    {
       int status=0;
       if((!isWindows)&&("true".equalsIgnoreCase(AMAutomaticPortChanger.getdbcheckstatus())))
       {
               status=mysqlPortCheck(args[1]); 
       }
       return status;
    }

    /**
     * Sets isService when am.server.service is "true" and then returns the field, so once true it
     * stays true for later calls.
     */
    private static boolean isService() {
        String service = System.getProperty("am.server.service");
        if("true".equals(service)) {
            isService = true;
        }
        return isService;
    }


    /**
     * Picks a message from the Wield user type and remaining days. Type "R" with 0 or fewer days
     * and an expiry date other than "never" gets a renewal-expired message. Types "T" or "R" with
     * 1 to 7 days left get an advance warning with the date. Type "F" with 0 or fewer days and an
     * expiry date other than "never" gets a trial-expired message. Other combinations print
     * nothing. The first test matches "R" exactly while the later ones ignore case.
     */
    private static void licenseExpiryDaysCheck(Wield wield) {
        String usertype = wield.getUserType();
        String message = null;
        String productName = OEMUtil.getOEMString("product.name");
        String isIT360SysProp = System.getProperty("isIT360Script");
        // True when the OEM product name matches that value or the isIT360Script property is
        // "true". It selects a different set of message texts.
        boolean isIT360 = (productName.equalsIgnoreCase("IT360") || (isIT360SysProp != null && isIT360SysProp.trim().equalsIgnoreCase("true")));
        DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");
        if (wield.getEvaluationDays() <= 0 && usertype != null && usertype.equals("R") && !"never".equalsIgnoreCase(wield.getEvaluationExpiryDate())) {
            //RENEWAL
            if(isIT360) {
                message = "License period has expired. Kindly contact sales@vendor.example to renew the license.";
            }
            else if(OEMUtil.isOEM()) {
                message = "License period has expired, hence automatically shifting to Free License. Kindly contact "+OEMUtil.getOEMString("product.sales.mailid")+" for details.";
            }
            else {
                message = "License period has expired, hence automatically shifting to Free License. Kindly contact support@vendor.example for details.";           
            }
        }
        else if(usertype != null && (usertype.equalsIgnoreCase("T") || usertype.equalsIgnoreCase("R")) && wield.getEvaluationDays() <= 7 && wield.getEvaluationDays() > 0){
            String msgTrial = "";
            String msgProduct = "";
            // The expiry date is split on spaces into year, month and day. The month is made
            // 0-based for Calendar, and the day is also reduced by one, so the date shown is the
            // day before the stored one. A stored day of 1 becomes 0, which the lenient default
            // Calendar rolls back to the last day of the previous month.
            String dateVals[] = wield.getEvaluationExpiryDate().split(" ");
            Calendar cal = Calendar.getInstance();
            cal.set(Integer.parseInt(dateVals[0]), Integer.parseInt(dateVals[1])-1, Integer.parseInt(dateVals[2])-1);
            if(usertype.equalsIgnoreCase("T")) {
                msgTrial = "Trial period is about to be expired in the next "+wield.getEvaluationDays()+" day(s) on "+ dateFormat.format(cal.getTime())+". ";
            }
            else if(usertype.equalsIgnoreCase("R")) {
                msgTrial = "License period is about to be expired in the next "+wield.getEvaluationDays()+" day(s) on "+ dateFormat.format(cal.getTime())+". ";
            }
            if(isIT360) {
                if(usertype.equalsIgnoreCase("T")) {
                    msgProduct = "Kindly contact sales@vendor.example to extend the license period";
                }
                else if(usertype.equalsIgnoreCase("R")) {
                    msgProduct = "Kindly contact sales@vendor.example to renew the license period";
                }
            }
            else if(OEMUtil.isOEM()) {
                msgProduct = "Kindly contact "+OEMUtil.getOEMString("product.sales.mailid")+" for details.";
            }
            else {
                msgProduct = "Kindly contact support@vendor.example for details.";
            }
            // The advance warning goes only to the wrapper's warn log when running as a service,
            // and only to the console otherwise.
            if(isService()) {
                WrapperManager.log(WrapperManager.WRAPPER_LOG_LEVEL_WARN , msgTrial+msgProduct);
            }
            else {
                consolePrintStr(msgTrial+msgProduct);
            }
        }
        else if(!"never".equalsIgnoreCase(wield.getEvaluationExpiryDate()) && wield.getEvaluationDays() <= 0 && usertype != null && usertype.equalsIgnoreCase("F")) {
            //TRIAL-EXTENSION
            if(isIT360 ){
                message = "Trial period has expired. Kindly contact sales@vendor.example to extend the license period.";
            }
            else if (message == null) {
                if (OEMUtil.isOEM()) {
                    message = "The trial period has expired.This software is hence shifting to Free Edition Mode.\n To get maximum benefit of the software , buy a Registered License Now!\n Kindly contact "+OEMUtil.getOEMString("product.sales.mailid")+" for details.";
                }
                else {
                    message = "The trial period has expired.This software is hence shifting to Free Edition Mode.\n To get maximum benefit of the software , buy a Registered License Now!\n Checkout our online store\n https://store.vendor.example or contact sales@vendor.example ";
                }
			} 
        }
        // An expiry message goes to the wrapper error log when running as a service. It is also
        // printed to the console in every case, with line breaks removed and the help line added.
        if(message != null) {
            if(isService()) {
                WrapperManager.log(WrapperManager.WRAPPER_LOG_LEVEL_ERROR , message);
            }
            consolePrintStr(message.replaceAll("\n", "")+"\nHelp link to apply purchased license : https://www.vendor.example/help/licensing.html");
        }
    }
    
    
  /**
   * Delegates to the two-argument form with no exception.
   */
  public static void echo(String msg)
  {
    echo(msg, null);
  }

  public static void echo(String msg, Exception e)
  {
  }

      /**
       * Expects the working directory to hold classes/ and to sit beside conf/. Which license path
       * runs depends on which files exist at entry. If StandardEvaluation.xml exists, it is
       * validated with Wield and then applied. Otherwise, if Evaluation.xml and Free.xml both
       * exist, only Wield validation runs. In all other cases a locale-aware validation runs with
       * fallbacks for each error code. After a pass that completes, Evaluation.xml is removed for
       * trial users, the license files are backed up and EnterpriseUtil.performUpdateLicenseTasks
       * runs.
       */
      public static void initFreeEdition(){
    	 
        try
        {
        
        Wield wield = Wield.getInstance();		      		
        // Canonicalizing a path that is already canonical gives the same path, so homedir equals
        // workingdir.
        String workingdir = new File(".").getCanonicalPath();
		String homedir = new File(workingdir).getCanonicalPath();
        boolean freexmlexists = new File("."+File.separator+"classes"+File.separator+"Free.xml").exists();
		File evaluationXmlFile=new File("."+File.separator+"classes"+File.separator+"Evaluation.xml");
		File stardardevalXmlFile=new File("."+File.separator+"classes"+File.separator+"StandardEvaluation.xml");
        File cloudEvalXmlFile = new File("." + File.separator + "classes" + File.separator+"CloudEvaluation.xml");
        File freeXmlFile=new File("."+File.separator+"classes"+File.separator+"FreeLicense.xml");
        boolean freexmlLicenseexists = freeXmlFile.exists();
    	Properties props = new Properties();
        FileInputStream fis=null;
       // country or serverType being null later throws NullPointerException, which the outer catch
       // turns into the "License file might be missing" dialog.
       fis = new FileInputStream(new File("."+File.separator+".."+File.separator+"conf"+File.separator+"AMServer.properties"));
        props.load(fis);
    		  		
    		String language=props.getProperty("am.server.language");
        String country=props.getProperty("am.server.country");
        String serverType = props.getProperty("am.server.type");
    		// Names the Wield resource bundle; for example, language "en" with country "US" gives
    		// LicenseManager_en_US.
    		String licenseprop = "LicenseManager_"+language+"_"+country;
    		
    		String dirpath = country;
	        // The country "US" maps to the "EN" directory
	        if(country.equals("US")){
	        	dirpath = "EN";
	        }
			
    		// Country "US" maps to ./../html/en and any other country to its lower-case name, so
    		// "JP" gives ./../html/jp.
    		String licensepath="."+File.separator+".."+File.separator+"html"+File.separator+""+dirpath.toLowerCase();
		
    	
    		String isIT360SysProp = System.getProperty("isIT360Script");
    		boolean isIT360 = OEMUtil.getOEMString("product.name").equalsIgnoreCase("IT360") || (isIT360SysProp != null && isIT360SysProp.trim().equalsIgnoreCase("true"));
    		boolean evaluationexists = false;
    		boolean standardevalexists = false;
    		if(evaluationXmlFile != null)
    		{
    	      // Both flags are taken before any copy or delete below, so later cleanup decisions
    	      // use the files' state at entry.
    	      evaluationexists=evaluationXmlFile.exists();
    		}
    		if(stardardevalXmlFile != null){
    			standardevalexists =stardardevalXmlFile.exists();
    		}
    		
    		if(stardardevalXmlFile.exists()){
                // On cloud servers, CloudEvaluation.xml, when present, is copied over
                // StandardEvaluation.xml before validation, so the cloud file is the one that gets
                // validated.
                if(serverType.equalsIgnoreCase("CLOUD") && cloudEvalXmlFile.exists()) {
                    FileUtils.copyFile(cloudEvalXmlFile, stardardevalXmlFile);
                }
    	     // The ISMP flag and the IsWeb property are set before validateInvoke on this path and
    	     // on the general path, but not on the Evaluation plus Free path.
    	     LUtil.setISMP(true);
    	     System.setProperty("IsWeb", "true");
    	     wield.setLocale(language, country);
    	     wield.setBundleName(licenseprop);
    	     wield.setSearchPath(licensepath);
    	     // getUserType and licenseExpiryDaysCheck read the state this call leaves in wield, so
    	     // validation has to come first.
    	     wield.validateInvoke("License Agreement Title", ".", false, "classes", true);
    	     String usertype = wield.getUserType();
    	     licenseExpiryDaysCheck(wield);
    	     if(!wield.isBare()){
    	         Validation valid = Validation.getInstance();
    	         // When Wield validation did not leave wield bare, StandardEvaluation.xml is
    	         // validated for "Evaluation User" and copied into place on success. For trial
    	         // users ("T") the file is then deleted, but only if it existed at entry.
    	         boolean success= valid.doValidation(homedir,"Evaluation User", "./classes/StandardEvaluation.xml", false,false);
    	         if(success)
    	         {
    	            try
    	             {
    	               valid.copyLicenseFile(homedir, "./classes/StandardEvaluation.xml");
    	               if(standardevalexists && usertype.equals("T")) {
    	            	   stardardevalXmlFile.delete();
    	            	 }
    	              }
    	            catch (Exception exc)
    	             {
    	              exc.printStackTrace();
    	             }
    	         }
    	     }
    		
    	     
    		}
    	     else if(evaluationexists  && freexmlexists)
			{
    				wield.setLocale(language, country);
    				wield.setBundleName(licenseprop);
    				wield.setSearchPath(licensepath);
    				wield.validateInvoke("AdventNet CalvoDex Applications Manager", ".", true, "classes", false);
    			
			}
    		else
    		{
								
				LUtil.setISMP(true);
				System.setProperty("IsWeb", "true");
								
				wield.setLocale(language, country);
				// Unlike the first path, this search path sits under homedir/html. Country "US"
				// maps to "en" and every other country to its lower-case name.
				String tempCountry = country;
				//the country "US" maps to the "en" directory; other countries use their lower-case name
				if (country.equalsIgnoreCase("us")) {
					tempCountry = "en";
				} else {
					tempCountry = country.toLowerCase();
				}
				String setSearchPath = "";
				String licenseFilePath = homedir + File.separator + "html" + File.separator + tempCountry + File.separator + "LicenseManager_"+language+"_"+country+".properties";
				File licenseFile = new File(licenseFilePath);
				// If the localized bundle file is missing, the English bundle and html/en are used
				// instead; for example, "fr"/"FR" without LicenseManager_fr_FR.properties falls
				// back to LicenseManager_en_US in html/en.
				if (licenseFile.exists()) {
					setSearchPath = homedir + File.separator + "html" + File.separator + tempCountry;
				} else {
					licenseprop = "LicenseManager_en_US";
					setSearchPath = homedir + File.separator + "html" + File.separator + "en";
				}
				
	    		wield.setBundleName(licenseprop);
				wield.setSearchPath(setSearchPath);
				wield.validateInvoke("License Agreement Title", ".", false, "classes", true);
				String usertype = wield.getUserType();
				//used to get language specified message keys 
				FileInputStream flm = null;
				// Stays empty when the bundle file is missing, so later lookups return null and
				// the English texts are used.
				Properties newPropsFlm = new Properties();
				try {
					if(licenseFile.exists()){
						flm = new FileInputStream(licenseFile);
						newPropsFlm.load(flm);
					}
			       
			        licenseExpiryDaysCheck(wield);
			    } catch (Exception ex) {
			        ex.printStackTrace();
			    }
			    
				// Failures are handled by error code. If the product-name flag is set and the code
				// contains "519", the free license is applied or the process exits. If the code
				// contains "519" otherwise, the plugin retry, OEM shutdown or free-license
				// fallback runs. Any other error restores the backups once and then converts to
				// the free license or exits.
				if(!wield.isBare())
				{
					if(isIT360 && LUtil.getErrorCode().indexOf("519") != -1)
					{
						try{
                            String message1 = new StringBuffer("[LICENSE WARNING]ErrorCode:").append(LUtil.getErrorCode()).append("::").
                                    append("Error Message:").append(LUtil.getErrorMessage()).append("Detailed Error Message:").append(LUtil.getDetailedErrorMessage()).toString();
                            String message = "[LICENSE WARNING]License expired.Hence trying to start the server with freelicense.xml";
							if(isService()) {
								WrapperManager.log(WrapperManager.WRAPPER_LOG_LEVEL_ERROR , message1);
								WrapperManager.log(WrapperManager.WRAPPER_LOG_LEVEL_ERROR , message);
							}
							else{
				                   consolePrintStr(message1+"\n"+message);
				                }
						   // Validates FreeLicense.xml for "Evaluation User" and copies it into
						   // place on success; trial users then lose Evaluation.xml if it existed
						   // at entry. A missing file exits with status 51.
						   if(freeXmlFile.exists()){
	                           Validation valid = Validation.getInstance();
	                    boolean success= valid.doValidation(homedir, "Evaluation User", "./classes/FreeLicense.xml", false, false);
	                 if(success)
	                    {
	                       try
	                        {
	                         valid.copyLicenseFile(homedir, "./classes/FreeLicense.xml");
		                         if(evaluationexists && usertype.equals("T"))
		                          {
		                           evaluationXmlFile.delete();
		                           }
	                         }
	                      catch (Exception exc)
	                       {
	                        exc.printStackTrace();
	                       }
	                  }
							}
						   else{
	                    	   if(isService()) {
	                    		   WrapperManager.log(WrapperManager.WRAPPER_LOG_LEVEL_ERROR , "The FreeLicense.xml file does not exists and hence Exiting");
	 						   }
	 						   else{
	 						   consolePrintStr("The FreeLicense.xml file does not exists and hence Exiting");
	 						   }
	                    			System.exit(51);
	                       	}
						}
						catch(Exception e)
						{
							e.printStackTrace();
							// Any exception during this fallback also exits with status 51.
							System.exit(51);
					    }
					}
					else if(LUtil.getErrorCode() != null && LUtil.getErrorCode().indexOf("519") != -1)
					{
                        //check for plugin license file
                        if (PluginUtil.isPlugin() && !pluginLicenseRetried) {
                            if (retryPluginLicense()) {
                                initFreeEdition();
                                return;
                            }
                        }
						// An OEM build whose free-license option is not removed deletes
						// FreeLicense.xml, shows a shutdown message and exits with status 51
						// instead of falling back.
						if(OEMUtil.isOEM() && !OEMUtil.isRemove("am.freelicense.enable"))
						{
							if(freexmlLicenseexists){
							      freeXmlFile.delete();
							  }
							String productName = OEMUtil.getOEMString("product.name");
			        		String message = null;
			        		try {
								message = newPropsFlm.getProperty("am.trialperiodexpired.shutdown.text")+productName;
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							if(message == null)
			        		{
								message = "Trial Period has expired.Shutting down "+productName;
							}
			        		if(isWindows)
							{
				                JOptionPane.showMessageDialog(null,  message,"Applications Manager",JOptionPane.OK_OPTION);
							}
							else
								{
								System.out.println(message);
								consolePrintStr(message);
							}
							AMErrorPage.writeStartupAction(message);
							AMErrorPage.updateAPMStartupDetailsFile(message);
							System.exit(51); 
						}
		        		// The message is the localized trial-expired text when the bundle has it,
		        		// otherwise the English text. For "R" users it is then replaced with
		        		// renewal text.
		        		String message = null;
                                                if(isIT360)
							{
                                                    message = "License period has expired. Kindly contact sales@vendor.example to renew the license period";
		        		}
		        		else
		    			{
							try {
								message = newPropsFlm.getProperty("am.webclient.trialperiodexpired.text");
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							if(message == null)
			        		{
									if(OEMUtil.isOEM())
								{
									message = "The trial period has expired.This software is hence shifting to Free Edition Mode.\n"+
									" To get maximum benefit of the software , buy a Registered License Now!\n For more details,Kindly contact "+OEMUtil.getOEMString("product.sales.mailid");	
								}
								else
								{
									message = "The trial period has expired.This software is hence shifting to Free Edition Mode.\n"+
			                        			" To get maximum benefit of the software , buy a Registered License Now!\n"+
			                        			" Checkout our online store\n https://store.vendor.example or contact sales@vendor.example ";
								}
							}
		        		}
		        		if(usertype.equals("R")) {//RENEWAL Case
		        			if(isIT360) {
		        				message = "License period has expired. Kindly contact sales@vendor.example to renew the license period";
		        			}
		        			//OEM change
		        			else if(OEMUtil.isOEM()){
		        				message = "License period has expired, hence automatically shifting to Free License. Kindly contact "+OEMUtil.getOEMString("product.sales.mailid")+" for details.";
		        			}
		        			else {
		        				message = "License period has expired, hence automatically shifting to Free License. Kindly contact support@vendor.example for details.";	
				        	}
		        		}
						// On Windows the message goes to a dialog when the product-name flag is
						// set, to the console for OEM builds, and otherwise to the log plus either
						// the wrapper log (service) or the error page. Non-Windows prints it to
						// standard output and the console.
						if(isWindows)
						{
							if(isIT360){
								JOptionPane.showMessageDialog(null,  message,"CalvoDex IT360",JOptionPane.OK_OPTION);
							}
							else if(OEMUtil.isOEM()) {
								consolePrintStr(message);
							}
							else {
							StartUtil.printStr(message);
                            if(isService())
                            {
                                WrapperManager.log(WrapperManager.WRAPPER_LOG_LEVEL_ERROR , message);
                            }
                            else
                            {
                                openErrorPage(message);
							}
                        }
						}
						else
						{
							System.out.println(message);
							consolePrintStr(message);
						}
						// A missing FreeLicense.xml ends the process. A failed validation only
						// skips the copy and does not exit.
						if(freeXmlFile.exists()){
                            Validation valid = Validation.getInstance();
                     boolean success= valid.doValidation(homedir, "Evaluation User", "./classes/FreeLicense.xml", false, false);
                  if(success)
                     {
                        try
                         {
                          valid.copyLicenseFile(homedir, "./classes/FreeLicense.xml");
                          if(evaluationexists && usertype.equals("T"))
                           {
                            evaluationXmlFile.delete();
                            }
                          }
                       catch (Exception exc)
                        {
                         exc.printStackTrace();
                        }
                   }
						}
						else{
							System.out.println("The FreeLicense.xml file does not exists and hence Exiting");
							consolePrintStr("The FreeLicense.xml file does not exists and hence Exiting");
         				System.exit(51);
					 	}
					}
					else
					{
							// True only in the call that replaceBackupAndReInitiate started, so a
							// failure after the restore converts to the free license or exits
							// instead of restoring again.
							if(backuptried)
							{
								String message=LUtil.getErrorCode()+"::"+LUtil.getErrorMessage()+"\n"+LUtil.getDetailedErrorMessage();
								consolePrintStr("AMServerStartup : Error occured while checking License. License Error Code : "+LUtil.getErrorCode()+", Error Message : "+LUtil.getErrorMessage()+" and detailed error message : "+LUtil.getDetailedErrorMessage());
								consolePrintStr("AMServerStartup : Going to convert to Free License");
								String errcode = "-1";
								try {
									// The code is expected in the form "<text> : <number>". The
									// part after " : " is parsed; for example "Error : 42" gives
									// 42. When there is no " : ", the default "-1" stays. A
									// non-numeric part makes parseInt throw, which the outer catch
									// handles.
									errcode = LUtil.getErrorCode().split(" : ")[1];
								} catch (Exception e) {
									e.printStackTrace();
								}
								String fixMsg = AMServerStartupFileChecks.getSolutionForLicenseCode(Integer.parseInt(errcode));
								wrapperinfolog("AMServerStartup : Error occured while checking License. License Error Code : "+LUtil.getErrorCode()+", Error Message : "+LUtil.getErrorMessage());
								if(fixMsg != null) {
									wrapperinfolog("Fix to try : "+fixMsg);
									StartUtil.printStr("Fix to try : "+fixMsg);
								}
								// Validates FreeLicense.xml. If that fails, the copy in
								// backup/configfiles replaces it and validation is tried once
								// more. If there is still no success, or the file was missing, the
								// error page is shown and the process exits with status 51.
								if(!isIT360)
								{
									boolean success=false;
									if(freeXmlFile.exists()){
                                                                                Validation valid = Validation.getInstance();
                                                 success= valid.doValidation(homedir, "Evaluation User", "./classes/FreeLicense.xml", false, false);
                                              if(success)
                                                 {
                                                      try
                                                      {
                                                       valid.copyLicenseFile(homedir, "./classes/FreeLicense.xml");
                                                       if(evaluationexists && usertype.equals("T"))
                                                              {
                                                                       evaluationXmlFile.delete();
                                                                   }
                                                          }
                                                       catch (Exception exc)
                                                           {
                                                                  exc.printStackTrace();
                                                                }
                                           }
                                           else{
                                        	   // Restored from backup/configfiles only in this
                                        	   // inner step. A failing copy throws to the outer
                                        	   // catch, so the exit below is skipped.
                                        	   String licBkpDir = System.getProperty("webnms.rootdir")+File.separator+"backup"+File.separator+"configfiles";
                                        	   String licDir = System.getProperty("webnms.rootdir")+File.separator+"classes";
                                        	   File bkpFreeXML = new File(licBkpDir+File.separator+"FreeLicense.xml");
                                        	   FileUtils.copyFile(bkpFreeXML, new File(licDir+File.separator+"FreeLicense.xml"));
                                        	   wrapperinfolog("FreeLicence.xml taken from backup due to unsucessful validation");
                                        	   StartUtil.printStr("FreeLicence.xml taken from backup due to unsucessful validation");
                                        	   success = valid.doValidation(homedir, "Evaluation User", "./classes/FreeLicense.xml", false, false);
                                        	   if(success) {
                                        		   valid.copyLicenseFile(homedir, "./classes/FreeLicense.xml");
	                                               if(evaluationexists && usertype.equals("T")){
	                                                            evaluationXmlFile.delete();
	                                            }
                                               }
                                        	   else{
                                        		   consolePrintStr("AMServerStartup : Unable to apply FreeLicense.xml");
                                        	   }
                                           }
									}
									else{
							            	 consolePrintStr("AMServerStartup : The FreeLicense.xml file does not exists and hence Exiting");
                                        	 
							             }
                                     if(!success)
                                     {
 										consolePrintStr("AMServerStartup : An error occured while validating the License. Please contact technical support if this condition still persists");
										openErrorPage("An error occured while validating the License. Please contact technical support if this condition still persists");
                                    		System.exit(51);		
                                	}
                                }
								else
								{
									// With the product-name flag set there is no free-license
									// fallback; the error-code message is shown and the process
									// exits with status 51.
									if(isWindows)
									{
										JOptionPane.showMessageDialog(null,  message,"CalvoDex IT360",JOptionPane.OK_OPTION);
									}
									else
										{
										System.out.println(message);
										consolePrintStr(message);
									}
									openErrorPage("Error occured while validating the License. Please contact support@vendor.example");
                                    		System.exit(51);		
                                }
							}
							else
							{
								// The first failure restores the backed-up license files and
								// starts the check again with backuptried set. When that call
								// returns, this call still runs its own trailing steps.
								wrapperinfolog("Taking license from backup due to unsucessful validation");
								StartUtil.printStr("Taking license from backup due to unsucessful validation");
								replaceBackupAndReInitiate();
							}
						}	
				}
				 // && binds tighter than ||, so this reads as ("R" user with default locale zh_CN)
				 // or OEMUtil.isRemove("am.maclicense.enable").
				 if("R".equals(usertype) && Locale.getDefault().toString().equals("zh_CN") || OEMUtil.isRemove("am.maclicense.enable")){
					boolean isvalid = getChineseLicense();
					// A license with no MAC binding after the backup retry exits with status 51.
					// On the first run it triggers one restore and a second run instead.
					if(backuptried && !isvalid){
						String message = "Invalid License. Shutting down Applications Manager.";
						if(isWindows) {
							if(isIT360) {
							    message = "Invalid License. Shutting down CalvoDex IT360.";
								JOptionPane.showMessageDialog(null,  message,"CalvoDex IT360",JOptionPane.OK_OPTION);
							}
							else{
							    JOptionPane.showMessageDialog(null,  message,"Applications Manager",JOptionPane.OK_OPTION);
							}
						}
						else{
                            System.out.println(message);
                            consolePrintStr(message);
                            
                        }
                        System.exit(51);		
					}
					else{
						if(!isvalid) {
							replaceBackupAndReInitiate();
						}
					}
				}
			}
			// Uses evaluationexists from entry. Trial users lose Evaluation.xml after a pass that
			// completes, even if an earlier branch already deleted it.
			if(evaluationexists && wield.getUserType().equals("T"))
			{
				evaluationXmlFile.delete();
			}
			// Runs after each pass that reaches this point, so the backups are overwritten with
			// the license files currently in use, and those are what a later restore brings back.
			backupLicenseFiles();
			EnterpriseUtil.performUpdateLicenseTasks();
		}		
		catch(Exception ee)
		{
	          // Any exception in the license flow ends here with a dialog. This method does not
	          // stop startup for it.
	          System.out.println(ee);
	          ee.printStackTrace();
	          JOptionPane.showMessageDialog(null,"License file might be missing","Attention", JOptionPane.OK_OPTION);
		}
		catch(Error err)
		{
			err.printStackTrace();
		}
       }

        /**
         * Parses <webnms.rootdir>/classes/AdventNetLicense.xml and checks the first user. It
         * returns true only when that user's MAC id is non-null and not "NO". If the parser cannot
         * be built, parser stays null and getDataClass throws; that and an empty user list both
         * reach the outer catch and return false.
         */
        public static boolean getChineseLicense(){
            try{
    			   	
                String Root_Dir = System.getProperty("webnms.rootdir");

		String FILEPATH =  Root_Dir+"/classes/AdventNetLicense.xml";

		InputFileParser parser = null;
                
                try{
                	parser = new InputFileParser(FILEPATH);
                }
                catch(Exception exp){
                	exp.printStackTrace();
                }
				
				DataClass data = parser.getDataClass();
				ArrayList users = data.getUsers();
				
				User user = data.getUserObject((String)users.get(0));
				user.getMacId();
				if(user.getMacId() == null || user.getMacId().equals("NO")){
					return false;
					}else
						return true;
			}
			catch(Exception ex){
				ex.printStackTrace();
				return false;
			}
        }
        
        
        /**
         * Copies AdventNetLicense.xml, petinfo.dat and product.dat back from backup/configfiles,
         * each only if its backup exists. It then starts initFreeEdition again whether or not the
         * copies succeeded.
         */
        private static void replaceBackupAndReInitiate() {
        	try {
                String licBkpDir = System.getProperty("webnms.rootdir")+File.separator+"backup"+File.separator+"configfiles";
                String licDir = System.getProperty("webnms.rootdir")+File.separator+"classes";
                File bkpLicenseXML = new File(licBkpDir+File.separator+"AdventNetLicense.xml");
                File bkpPetinfodat = new File(licBkpDir+File.separator+"petinfo.dat");
                File bkpProductdat = new File(licBkpDir+File.separator+"product.dat");
                if (bkpLicenseXML.exists()) {
                	FileUtils.copyFile(bkpLicenseXML, new File(licDir+File.separator+"AdventNetLicense.xml"));
                }
                if (bkpPetinfodat.exists()) {
                	FileUtils.copyFile(bkpPetinfodat, new File(licDir+File.separator+"petinfo.dat"));
                }
                if (bkpProductdat.exists()) {
                	FileUtils.copyFile(bkpProductdat, new File(licDir+File.separator+"product.dat"));
                }
				wrapperinfolog("Recalling initate free edition due to error while license check");
				StartUtil.printStr("Recalling initate free edition due to error while license check");
        	}
        	catch(Exception e) {
        		wrapperinfolog("AMServerStartup : replaceBackupAndReInitiate() : Exception occured => "+e.getMessage());
				StartUtil.printStr("AMServerStartup : replaceBackupAndReInitiate() : Exception occured => "+e.getMessage());
        	}
			// Must be set before the call so that the new run takes the branches that do not
			// restore again; this limits the restore to one time.
			backuptried=true;
			initFreeEdition();
        }
        
        /**
         * Copies the four license files from classes into backup/configfiles in a fixed order. If
         * one copy throws, the copies after it are skipped and only a log line records this.
         */
        private static void backupLicenseFiles() {
        	try {
                String licBkpDir = System.getProperty("webnms.rootdir")+File.separator+"backup"+File.separator+"configfiles";
                String licDir = System.getProperty("webnms.rootdir")+File.separator+"classes";
                File bkpLicenseXML = new File(licBkpDir+File.separator+"AdventNetLicense.xml");
                File bkpPetinfodat = new File(licBkpDir+File.separator+"petinfo.dat");
                File bkpProductdat = new File(licBkpDir+File.separator+"product.dat");
                File bkpFreeXML = new File(licBkpDir+File.separator+"FreeLicense.xml");

                FileUtils.copyFile(new File(licDir+File.separator+"AdventNetLicense.xml"), bkpLicenseXML);
                FileUtils.copyFile(new File(licDir+File.separator+"petinfo.dat"), bkpPetinfodat);
                FileUtils.copyFile(new File(licDir+File.separator+"product.dat"), bkpProductdat);
                FileUtils.copyFile(new File(licDir+File.separator+"FreeLicense.xml"), bkpFreeXML);
				wrapperinfolog("AMServerStartup : backupLicenseFiles() : backup done.");
				StartUtil.printStr("AMServerStartup : backupLicenseFiles() : backup done.");
        	}
        	catch(Exception e) {
        		wrapperinfolog("AMServerStartup : backupLicenseFiles() : Exception occured => "+e.getMessage());
				StartUtil.printStr("AMServerStartup : backupLicenseFiles() : Exception occured => "+e.getMessage());
        	}
        }

    /**
     * Returns the value stored by setStartType, which main sets from its second argument.
     */
    public static int getStartType() {
        return startType;
    }

    public static void setStartType(int aStartType) {
        startType = aStartType;
    }
    /**
     * Writes to the wrapper's info log only when running as a service; otherwise it does nothing.
     * Any exception from the wrapper is suppressed.
     */
    public static void wrapperinfolog(String message)
    {
        try
        {
        if(isService()) {
            WrapperManager.log(WrapperManager.WRAPPER_LOG_LEVEL_INFO , message);
        }
        }
        catch(Exception e){
            //suppress Exception
        }
    }
    
    /**
     * Reads the sun.arch.data.model property and returns true only for "64"; a missing value or
     * "32" gives false.
     */
    public static boolean isApm64bit()
    {
     return System.getProperty("sun.arch.data.model")!= null && System.getProperty("sun.arch.data.model").equals("64");//To check the architecture of the system
    }

    public static void openErrorPage(String message)
    { 
      AMErrorPage.openPage(message);
    }
    
    /**
     * Records the shutdown reason first and then asks ShutDownAPIImpl to stop the server. Failures
     * are only printed.
     */
    public static void shutdownApm(){
        try{
            AMErrorPage.writeShutdownInfoAction("Shutting Down Applications Manager through shutdownApm, possible reason could be dbauthfailure, keystore-validation.");
            ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Saves System.out, points it at StartUtil.CONSOLE and puts the saved stream back in finally
     * before printing. printStr therefore runs with the original System.out in place.
     */
    public static void consolePrintStr(String str){
        PrintStream pr = System.out;
        try {
            System.setOut(StartUtil.CONSOLE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.setOut(pr);
            StartUtil.printStr("CONSOLE LOG : "+str);
        }
    }

    /**
     * Marks the retry as used, then looks for ApmPlugin_AdventNetLicense.xml under
     * user.dir/classes. It takes the first user from CMDClass.getUserList, validates the file for
     * that user and copies it into place on success. Returns true only when validation succeeds; a
     * missing file, an empty user list or an exception gives false.
     */
    private static boolean retryPluginLicense() {
        pluginLicenseRetried = true;
        boolean licResult = false;
        consolePrintStr("AMServerStartup.retryPluginLicense() : Going to try with ApmPlugin_AdventNetLicense.xml file once");
        try {
            String pluginLicFilePath = System.getProperty("user.dir")+File.separator+"classes"+File.separator+"ApmPlugin_AdventNetLicense.xml";
            File pluginLicFile = new File(pluginLicFilePath);
            if(pluginLicFile.exists()) {
                consolePrintStr("AMServerStartup.retryPluginLicense() : Applying Plugin License..");
                CMDClass cmd = new CMDClass();
                Vector users = cmd.getUserList(pluginLicFilePath);
                if(users != null && users.size() > 0) {
                    String user = (String)users.elementAt(0);
                    consolePrintStr("AMServerStartup.retryPluginLicense() : Registering license using user:"+user);
                    String workingdir = new File(".").getCanonicalPath();
                    String homedir = new File(workingdir).getCanonicalPath();
                    Validation valid = Validation.getInstance();
                    licResult = valid.doValidation(homedir, user, "./classes/ApmPlugin_AdventNetLicense.xml", false, false);
                    if(licResult) {
                        valid.copyLicenseFile(homedir, "./classes/ApmPlugin_AdventNetLicense.xml");
                        consolePrintStr("AMServerStartup.retryPluginLicense() : Successfully registered License using file ApmPlugin_AdventNetLicense.xml");
                    }
                    else {
                        consolePrintStr("AMServerStartup.retryPluginLicense() : Failed to register License using file ApmPlugin_AdventNetLicense.xml");
                    }
                }
                else {
                    consolePrintStr("AMServerStartup.retryPluginLicense() : Inside else of  Users is null or Users size is 0");
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        consolePrintStr("Result of registering ApmPlugin_AdventNetLicense.xml : "+licResult);
        return licResult;
    }
}
