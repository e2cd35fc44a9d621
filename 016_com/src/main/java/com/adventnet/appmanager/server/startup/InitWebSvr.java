/*
 * Fills placeholder tokens in configuration files with values worked out at run time. main first
 * loads port settings from the properties file named by the last argument and publishes them as
 * system properties. It then reads the database URL, user, password and driver from
 * conf/database_params.conf under the working directory, and resolves root directories, the host
 * name and helper paths. Each argument is then treated as a file, including that last one:
 * isEveryThingOk screens it, every token in valueChangeArr is replaced line by line, and the
 * result is written back in place. A failure in any stage is printed and the run carries on with
 * defaults.
 */
package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.DBParamsParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.StringTokenizer;

public class InitWebSvr
{

    /**
     * Starts as true; checkwindows overwrites it from os.name.
     */
    public static boolean isWindows = true;

    public static File logsfile = null;

    public static FileWriter logwriter = null;

    /**
     * Checks only these two spellings at the start of os.name, so "Windows 10" gives true and
     * "Linux" gives false.
     */
    public static void checkwindows()
    {
        String osName = System.getProperty("os.name");
        isWindows = (osName.startsWith("Windows") || osName.startsWith("windows"));

    }

    /**
     * Screens a file for rewriting: it must exist, be a regular file, and be both readable and
     * writable, because main reads it and then overwrites it. A directory is rejected without a
     * message, while the other failures print their reason to standard error.
     */
    public static boolean isEveryThingOk(File file)
    {
        if (file.exists() == false)
        {
            System.err.println("The File: "+file+" does not exist");
            return false;
        }
        if (file.isFile() == false)
        {
            return false;
        }
        if (file.canRead() == false)
        {
            System.err.println("The File: "+file+" does not have read permission");
            return false;
        }
        if (file.canWrite() == false)
        {
            System.err.println("The File: "+file+" does not have write permission");
            return false;
        }
        return true;
    }


    public static void main(String args[])
    {
        StringBuffer mysqlstring = new StringBuffer();

        String mysqlurl = "jdbc:mysql://localhost:13326/AMDB";
        String mysqlusername = "root";
        String mysqlpassword = "appmanager";
        String jdbcdrivername = "";
        int len = args.length;

        // Check for Windows or UNIX system
        checkwindows();
        
    	 // Setting the System properties for the ports
        try
        {
    	    
    	    // The last argument names the properties file with the port settings, and it must be
    	    // loaded before the port getters below are called. With no arguments the index is -1,
    	    // the exception is caught here, and the later loop has no files to process.
    	    AMAutomaticPortChanger.setproperties( args[len-1] );
        }
        catch (Exception p)
        {
    	    System.out.println("Problem in loading the AMServer.properties file.Please check the startup script whether any arguemnets had been changed and also check whether the AMServer.properties file is present");
    	    p.printStackTrace();

        }

        try
        {


    	    // System.setProperty throws on a null value. If a getter returns null, the properties
    	    // after it in this block stay unset, and the defaults chosen further down apply to
    	    // those.
    	    System.setProperty("webserver.port", AMAutomaticPortChanger.getwebserverport());

    	    System.setProperty("ssl.port", AMAutomaticPortChanger.getsslport());
    	    System.setProperty("tomcatshutdown.port", AMAutomaticPortChanger.tomcatshutdownport());
    	    System.setProperty("rmi.port", AMAutomaticPortChanger.getrmiport());
    	    System.setProperty("webcontainer.port", AMAutomaticPortChanger.getwebcontainerport());
    	    System.out.println("System properties has been set");

        }
        catch (Exception q)
        {

    	    System.out.println("check out the AMServer.properties file ");
    	    System.out.println("Some problem in setting the ports");

        }
        try
        {

            String databaseparamasconf = System.getProperty( "user.dir" ) + File.separator+ "conf" + File.separator + "database_params.conf";

            DBParamsParser dbpp = DBParamsParser.getInstance( new File( databaseparamasconf ) );


            mysqlurl = dbpp.getURL();
            // Keeps only the text before the first "&", so a URL ending "?a=1&b=2" becomes one
            // ending "?a=1". A URL without "&" is kept whole.
            StringTokenizer urlTokenizer = new StringTokenizer( mysqlurl, "&" );
            if( urlTokenizer.hasMoreTokens() )
            {
                mysqlurl = urlTokenizer.nextToken();
            }
            mysqlusername = dbpp.getUserName();
            mysqlpassword = dbpp.getPassword();
            // A null user or password becomes an empty string, so the replacement never inserts
            // the text "null" for them. A failure anywhere in this block keeps the values assigned
            // before it and the hard-coded defaults for the rest.
            if (mysqlusername == null)
           	mysqlusername = "";
            if (mysqlpassword == null)
            mysqlpassword = "";
            jdbcdrivername = dbpp.getDriverName();



        }
        catch (Exception e)
        {
            System.out.println("Error in processing the file");
            e.printStackTrace();

        }


        mysqlstring.append( mysqlurl );



        // Reads back what the port block set, and falls back to a fixed port for any property that
        // is still missing.
        String webServerPort = System.getProperty("webserver.port");
        if(webServerPort == null)
        {
            webServerPort = "9090";
        }
        String SslPort = System.getProperty("ssl.port");
        if(SslPort == null)
        {
            SslPort = "8443";
        }
        String webContainerPort = System.getProperty("webcontainer.port");
        if(webContainerPort == null)
        {
            webContainerPort = "8009";
        }
        String tomcatShutdownPort = System.getProperty("tomcatshutdown.port");
        if(tomcatShutdownPort == null)
        {
            tomcatShutdownPort = "8005";
        }

        // An explicit root dir is made absolute with forward slashes. The dot forms become the
        // empty path, which File resolves to the working directory. Without the property, the
        // working directory is used as it is, with the platform separator.
        String webNmsRootDir = System.getProperty("webnms.rootdir");

        if (webNmsRootDir == null)
        {
            webNmsRootDir = System.getProperty("user.dir");

        }
        else
        {

            if (webNmsRootDir.equals(".") || webNmsRootDir.equals("./") || webNmsRootDir.equals(".\\"))
            {
                webNmsRootDir = "";
            }
            File file = new File(webNmsRootDir);
            webNmsRootDir = file.getAbsolutePath();
            webNmsRootDir = webNmsRootDir.replace('\\','/');

        }
        File arrFile[] = new File[args.length];// holds the files given as arguments whose placeholders are to be replaced

        String apacherootval = System.getProperty("webserver.rootdir");
        // Help, report and support folders sit one level above the working directory. These paths
        // are not normalised, so they keep the ".." segment.
        String appmanager_help = System.getProperty("user.dir")+File.separator+".."+File.separator+"help";
        String appmanager_reports = System.getProperty("user.dir")+File.separator+".."+File.separator+"Reports";
        String appmanager_support = System.getProperty("user.dir")+File.separator+".."+File.separator+"support";

        if(apacherootval == null)
        {
            apacherootval = System.getProperty("user.dir")+File.separator+"apache";

        }
        else
        {
            // A value starting with "./" or ".\\" loses that prefix, then resolves
            // against the working directory. For example, ".\\apache" or "./apache" becomes
            // "apache". A value with no slash is kept whole.
            if (apacherootval.startsWith("./") || apacherootval.startsWith(".\\"))
            {
                apacherootval = apacherootval.replace('\\', '/');
                int index = apacherootval.indexOf("/");
                apacherootval = apacherootval.substring(index+1);
            }
            File file = new File(apacherootval);
            apacherootval = file.getAbsolutePath();
            apacherootval = apacherootval.replace('\\','/');

        }
        String tomcatRootDir = System.getProperty("webcontainer.home");
        if(tomcatRootDir == null)
        {
            tomcatRootDir = System.getProperty("user.dir")+File.separator+"apache"+File.separator+"tomcat";

        }
        else
        {
            // Uses the same prefix stripping and absolute-path conversion as the apache root
            // above, so "./apache/tomcat" becomes the working directory followed by
            // "/apache/tomcat".
            if (tomcatRootDir.startsWith("./") || tomcatRootDir.startsWith(".\\"))
            {
                tomcatRootDir = tomcatRootDir.replace('\\', '/');
                int index = tomcatRootDir.indexOf("/");
                tomcatRootDir = tomcatRootDir.substring(index+1);
            }
            File file = new File(tomcatRootDir);
            tomcatRootDir = file.getAbsolutePath();
            tomcatRootDir = tomcatRootDir.replace('\\','/');

        }
        String apacheServerName = null;
        try
        {
            // Any lookup failure is ignored and leaves the name null, which falls back to
            // localhost below. The message is also printed when the host really is named
            // localhost.
            apacheServerName = InetAddress.getLocalHost().getHostName();
        }
        catch (Exception ex)
        {
        }

        if (apacheServerName == null)
            apacheServerName = "localhost";
        if(apacheServerName.equals("localhost"))
        {
            System.out.println("Cannot resolve hostname. Using localhost by default");
        }
        System.out.println("copying the backup server.xml into the main one");

       // Joins with the platform separator while managerbase below uses "/", so on Windows the
       // keystore path mixes both separators.
       String keystore_file = tomcatRootDir+File.separator+"appmanager.keystore";

       String managerbase = tomcatRootDir + "/server/webapps/manager";
       	// Pairs each placeholder token with its replacement. Tokens are applied to a line in this
       	// array order, each working on the output of the one before. A replacement value that
       	// contains a later token would therefore be replaced again.
       	String valueChangeArr[][] = {
           {"MYSQL_PORT_DIR",mysqlstring.toString()},
           {"WEBNMS_ROOT_DIR",webNmsRootDir},
           {"APACHE_SERVER_NAME",apacheServerName},
           {"APACHE_ROOT_DIR",apacherootval},
            {"TOMCAT_ROOT_DIR",tomcatRootDir},
            {"WEBSERVER_PORT",webServerPort},
            {"SSL_PORT",SslPort},
            {"WEBCONTAINER_PORT",webContainerPort},
            {"TOMCAT_SHUTDOWNPORT",tomcatShutdownPort},
            {"MYSQL_USERNAME",mysqlusername},
            {"JDBC_DRIVER",jdbcdrivername},
			{"MYSQL_PASSWORD",mysqlpassword},
			{"KEYSTORE_FILE",keystore_file},
			{"MANAGER_DIR",managerbase},
			{"APPMANAGER_HELP",appmanager_help},
			{"APPMANAGER_REPORTS",appmanager_reports},
			{"APPMANAGER_SUPPORT",appmanager_support},


       	};

       for(int i=0; i<args.length; i++)
       {

            // Files that fail the screen are skipped and stay untouched.
            arrFile[i] = new File(args[i]);
            if(isEveryThingOk(arrFile[i]))
            {
                try
                {
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(CommonUtil.openFile(arrFile[i])));
                    StringBuffer buffer = new StringBuffer();
                    String line;

                    while ( (line = bufferedreader.readLine()) != null)
                    {
                        String finalval = null;
                        for(int m=0;m<valueChangeArr.length;m++)
                        {
                            String pattern = valueChangeArr[m][0];
                            String tobeReplaced = valueChangeArr[m][1];
                            if(line.indexOf(pattern) != -1)
                            {

                                // replace every occurrence of the placeholder in this line
                                while(line.indexOf(pattern) != -1)
                                {
                                    // Cuts out the first occurrence and splices in the value until
                                    // none is left. For example, "a WEBSERVER_PORT b
                                    // WEBSERVER_PORT" with the default port yields "a 9090 b
                                    // 9090".
                                    line = line.substring(0, line.indexOf(pattern))+tobeReplaced+line.substring(line.indexOf(pattern)+pattern.length(), line.length());
                                }

                                finalval = line;
                            }
                        }

                        // finalval is set only when a token matched. Because line carries every
                        // earlier replacement, both cases append the fully processed line.
                        if(finalval == null)
                        {
                            finalval = line;
                        }
                        // Every line ends with "\n", whatever separator the original file used.
                        buffer.append(finalval);
                        buffer.append("\n");

                    }

                    // The whole file is already in memory, and the reader is closed before
                    // FileWriter truncates the file for the rewrite.
                    bufferedreader.close();
                    // clear the file
                    // now write at original file
                    PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(arrFile[i])));
                    // println adds one more line separator after the buffer, so the rewritten file
                    // ends with an extra empty line.
                    pw.println(buffer.toString());
                    pw.flush();
                    pw.close();
                }
                catch (Exception exception)
                {
                    // The failure is reported and the loop moves on to the next argument.
                    System.err.println("Exception while replacing strings" + exception);
                }
            }
        }

    }  /* end of 'main()' method */

}
