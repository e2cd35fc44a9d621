/*
 * Converts the text columns of a local MySQL database to UTF-8. Each qualifying table is dumped as
 * latin1 from an older MySQL installation and reloaded through the mysql client into a newer
 * installation running with utf8. Connection settings come first from parseDatabaseParamsConf,
 * then backupTablesWithText starts the old server, converts password columns to BLOB and writes
 * one .sql dump per table. After that, restoreTablesWithText starts the new server and replays
 * each dump. The phases must run in that order and share instance fields: migrateTableList links
 * backup to restore, and the static JDBC statement is used by every query. Servers are started and
 * stopped as external processes chosen by os.name, with fixed sleeps giving them time to start and
 * stop.
 */
package com.adventnet.appmanager.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 *   Migrates the database tables when upgrading from a build earlier than 9000.
 *   1) The am.server.language in AMServer.properties should not be en
 *   2) The database tables with varchar , text or blob columns are migrated from latin1 to utf-8.
 */


public class MigrateI18NTables
{
	
      /**
       * Overrides the default of 8610 set by the constructor; main assigns the field directly
       * instead, and migrate() never reads it.
       */
      public void setOldbuildno(int oldbuildno) {
        this.oldbuildno = oldbuildno;
    }
    /**
       *  Sets the default old build number
       */
      
      public MigrateI18NTables()
      {
          // With this default, main's check against 9000 lets the migration proceed unless a build
          // number is passed in.
          oldbuildno=8610;
      }
     
     /**
      * Runs all three phases without the language and build-number checks that main applies, and
      * calls the restore step even when backup decided no migration is needed.
      */
     public void migrate()
     {
         try
         {
               // Resets both install paths to the same values as the field initializers, so any
               // earlier assignment to these package-visible fields is discarded.
               oldmysqlpath = "."+File.separator+"working"+File.separator+"mysql-8610";
               newmysqlpath = "."+File.separator+"working"+File.separator+"mysql";
             parseDatabaseParamsConf();
             backupTablesWithText();  
             restoreTablesWithText();

         }
         catch(Exception e)
         {
           e.printStackTrace();
         }
     }

    
     
     
      
      /**
       * Optional args[0] is the old build number; for example "8700" gives 8700, which is below
       * 9000, so the run continues if the server language is not English.
       */
      public static void main(String args[])
      {
        MigrateI18NTables migratei18ntables = new MigrateI18NTables();
        try{
            if(args.length > 0){
                migratei18ntables.oldbuildno = Integer.parseInt(args[0]);
                System.out.println("Old Build Number is "+args[0]);
           }
        }catch(Exception e){
            // A non-numeric argument throws NumberFormatException and falls back to 8610, so a bad
            // argument still migrates.
            migratei18ntables.oldbuildno = 8610;
            e.printStackTrace();
        }
        // Also returns when AM.Server.properties is missing or unreadable, because
        // isNonEnglishBuild reports false in that case.
        if(migratei18ntables.isNonEnglishBuild() == false)
        {
              System.out.println("No migration for english build.");
              return;
        }
        // For example an old build of 9100 exits here without starting any server.
        if(migratei18ntables.oldbuildno >= 9000)
        {
              System.out.println("No migration for build number greater than or equal to 9000.");
              return;
        }
        migratei18ntables.parseDatabaseParamsConf();
        migratei18ntables.backupTablesWithText(); 
        // When backup decides no migration is needed, it has already stopped the old server, so
        // skipping restore leaves no server running.
        if(migratei18ntables.migrationNeeded)
        {
            migratei18ntables.restoreTablesWithText();
        }
      }

     
      /**
       *  backup all the text types of the table in DataBase
       */
      public void backupTablesWithText()
      {
        try{
            String charset = "";
            String mysqltype = "old";
            try{
                // The temp directory is made with mkdir, which creates one level only, so
                // newmysqlpath itself must already exist.
                File tempdir = new File(newmysqlpath + File.separator + "temp");
                if(!tempdir.exists()){
                    tempdir.mkdir();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            
             // On an install already moved to MySQL 5, the old-path server is started with a
             // latin1 default charset and type "new", which changes the Windows tmpdir argument.
             if(isAlreadyMigratedto5 == true){
                 charset = "--default-character-set=latin1";
                 mysqltype = "new";
             }
            startMysql(oldmysqlpath,port,userName,password,charset,mysqltype);
            // Gives mysqld five seconds to accept connections; if it is not ready, the connection
            // attempt throws, the outer catch logs it, and the old server is still stopped at the
            // end.
            Thread.sleep(5000);
            establishOldMySQLConnection();
            migrationNeeded = false;
            // An install not yet on MySQL 5 always needs migration; otherwise the AM_GLOBALCONFIG
            // definition decides.
            if(isAlreadyMigratedto5 == false){
                migrationNeeded = true;
            }else if(isAlreadyMigratedto5 == true){
                try{
                   // Column 2 of SHOW CREATE TABLE is the full DDL text; if "utf8" appears nowhere
                   // in it, the table is taken as still latin1. If no row comes back,
                   // migrationNeeded stays false and the method returns after stopping the server.
                   ResultSet res = stm.executeQuery("show create table AM_GLOBALCONFIG");
                   if(res.next()){
                       String createtablestring = res.getString(2);
                       createtablestring = createtablestring.toLowerCase();
                       if(createtablestring.indexOf("utf8") < 0){
                          migrationNeeded = true; 
                       }else{
                           System.out.println("Not Migrating to utf8 as it is already done");
                           migrationNeeded = false;
                       }
                   }
                   res.close();
                   // If the query above throws, this early return is skipped and the backup goes
                   // ahead.
                   if(!migrationNeeded ){
                       stopMysql(oldmysqlpath,port,userName,password,mysqltype);
                       return;
                   }
                }catch(Exception e){
                    e.printStackTrace();
                }
             }

            try{
               // Runs before any dump, so the dumps record the BLOB column definitions; a failure
               // here is logged and the backup continues.
               alterAllPasswordColumnsToBlob();
            }catch(Exception e){
                e.printStackTrace();
            }
            
            File backupdir = new File(newmysqlpath+File.separator+"backup");
            if(!backupdir.exists()){
                backupdir.mkdir();
            }
            
           String showtquery           ="show tables";
           // tableList is an instance field that is not cleared here, so a second call on the same
           // object appends the names again.
           ResultSet resultset         = stm.executeQuery(showtquery);

           while(resultset.next()) {
               tableList.add(resultset.getString(1));
           }
           resultset.close();
          for(int i=0; i<tableList.size(); i++)
           {
               String table=(String)tableList.get(i);
              // A table qualifies on its first column whose upper-cased type contains VARCHAR or
              // TEXT, which also matches TINYTEXT, MEDIUMTEXT and LONGTEXT, or equals exactly
              // BLOB. For example "varchar(100)" becomes "VARCHAR(100)" and matches, while a table
              // whose only large column is MEDIUMBLOB does not.
              String descquery = "desc "+table;
               ResultSet resultset1         = stm.executeQuery(descquery);
              
               boolean migrateTable = false;
               while(resultset1.next()) {
                 String type = resultset1.getString("Type");
                 String fieldname = resultset1.getString("Field");
                 type = type.toUpperCase(); 
                 try{
                     if(type.indexOf("VARCHAR") !=-1 || type.indexOf("TEXT") != -1 || type.equals("BLOB")){
                         migrateTable = true;
                         break;
                     }    
                 }catch(Exception e){
                     System.out.println("ERROR:" + table);
                     e.printStackTrace();
                 }
              }
              resultset1.close();
              if(migrateTable){
                  // The restore step reads this list and expects backup/<table>.sql to exist for
                  // each name in it.
                  migrateTableList.add(table);
                 // On Windows, cmd /c handles the ">" redirect, so mysqldump writes the file
                 // itself. It reads latin1 using the newer install's charset files, and
                 // --add-drop-table makes the reload replace the existing table.
                 String backupCmd = "cmd /c "+oldmysqlpath+fs+"bin"+fs+"mysqldump  --defaults-file="+oldmysqlpath+fs+"my.ini --character-sets-dir="+newmysqlpath+fs+"share"+fs+"charsets  --default-character-set=latin1 --add-drop-table --skip-lock-tables --port="+port+" --quote-names --quick --user="+userName+" --password="+password+" " +  databaseName + "  "+table+" >  "+newmysqlpath+fs+"backup"+fs+table+".sql";
                  Process proc = null;
                 if (osName.startsWith("Windows") || osName.startsWith("windows")){
                     System.out.println(backupCmd.replace("--password="+password, "--password=****"));
                     proc = Runtime.getRuntime().exec(backupCmd);
                 }else {
                     // Runtime.exec runs no shell on other systems, so there is no redirect; the
                     // same dump is read from the process's standard output, with a --socket path
                     // added for the old install.
                     String backupcommandForlinux = oldmysqlpath+fs+"bin"+fs+"mysqldump  --defaults-file="+oldmysqlpath+fs+"my.ini --character-sets-dir="+newmysqlpath+fs+"share"+fs+"charsets --socket="+oldmysqlpath+fs+"mysql.sock --default-character-set=latin1 --add-drop-table --skip-lock-tables --port="+port+" --quote-names --quick --user="+userName+" --password="+password+" " +  databaseName + "  "+table;
                     System.out.println(backupcommandForlinux.replace("--password="+password, "--password=****"));
                     proc = Runtime.getRuntime().exec(backupcommandForlinux);
                    String line1 = null;
                   
                    File backupFile = new File(newmysqlpath+fs+"backup"+fs+table+".sql");
           
                     if(!backupFile.exists())
                     {
                         backupFile.createNewFile();
                     }
                   
                     // Reading and writing both use ISO-8859-1, which maps each byte to one char
                     // and back, so the dump bytes reach the file unchanged. FileOutputStream
                     // truncates any earlier dump of the same table.
                     BufferedWriter reader = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(backupFile), "ISO-8859-1"));
                    
      
                  BufferedReader input = new BufferedReader(new InputStreamReader(proc.getInputStream(), "ISO-8859-1"));
                   
                   while((line1=input.readLine()) != null) 
                   {
                       
                       reader.write(line1);
                       reader.newLine();
                       
                   }
                   reader.close();
                 }
                  // On the non-Windows branch standard output has already been drained to end of
                  // stream, so this wait cannot block on a full output pipe.
                  proc.waitFor();
              }



           }

        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            // Always passes type "old", whatever type was used at start, so on non-Windows systems
            // the directory stopped depends only on isAlreadyMigratedto5.
            stopMysql(oldmysqlpath,port,userName,password,"old");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
       *  Restore all the text types of the table in DataBase
       */

   
      public void restoreTablesWithText()
      {
         
        try{
            // Waits seven seconds so the old server, which uses the same port, has time to shut
            // down before the new one starts.
            Thread.sleep(7000);
            // The new server runs with utf8 as its default charset, so the latin1 dumps are
            // converted as they are loaded.
            startMysql(newmysqlpath,port,userName,password,"--default-character-set=utf8","new");
            Thread.sleep(2000);
           
           for(int i=0; i<migrateTableList.size(); i++)
           {
               String table=(String)migrateTableList.get(i);

                // Opened with "rwd" so each write goes straight to storage. After the first line
                // containing "Host:", the file pointer sits at the start of the next line, and
                // writeBytes overwrites that line's first five bytes with "--   " so the mysql
                // client reads it as a comment. These bytes replace the originals rather than
                // being inserted; if no such line exists, the file is left unchanged.
                RandomAccessFile rfile     = new RandomAccessFile(newmysqlpath+fs+"backup"+fs+table+".sql","rwd");
                String line                = "";
                while((line = rfile.readLine()) != null ) {
                    if(line.indexOf("Host:") != -1){
                        rfile.writeBytes("--   ");
                        break;
                    }
                }
               rfile.close();

                 // On Windows, cmd /c supplies the "<" redirect; --force keeps loading after a
                 // failing statement, and --verbose echoes the statements to standard output.
                 String backupCmd = "cmd /c "+newmysqlpath+fs+"bin"+fs+"mysql"+" --defaults-file="+newmysqlpath+fs+"my.ini --port="+port+" --default-character-set=utf8 --user="+userName+"   --password="+password+"  --force --verbose " +  databaseName + " < "+newmysqlpath+fs+"backup"+fs+table+".sql";
                 Process proc = null;
                 if (!osName.startsWith("Windows") && !osName.startsWith("windows"))
                 {
                     
                     // Wrapped in /bin/sh -c because exec runs no shell and the "<" redirect needs
                     // one; the connection goes through the new install's socket file.
                     String restoreCommandforListTables = newmysqlpath+fs+"bin"+fs+"mysql"+" --defaults-file="+newmysqlpath+fs+"my.ini --port="+port+" --default-character-set=utf8 --user="+userName+"   --password="+password+" --sock="+newmysqlpath+fs+"mysql.sock --force --verbose  " +  databaseName + "  "+" < "+newmysqlpath+fs+"backup"+fs+table+".sql";
                     String[] sarry = { "/bin/sh", "-c" , restoreCommandforListTables };
                     System.out.println("/bin/sh -c "+ restoreCommandforListTables.replace("--password="+password, "--password=****"));
                     proc = Runtime.getRuntime().exec(sarry);
                 }else{
                     System.out.println(backupCmd.replace("--password="+password, "--password=****"));
                     proc = Runtime.getRuntime().exec(backupCmd);
                 }
               
                String line1 = null;
               // Draining the client's output keeps it from blocking on a full pipe before waitFor
               // returns.
               BufferedReader input = new BufferedReader(new InputStreamReader(proc.getInputStream()));
               while((line1=input.readLine()) != null)                
               {
                  System.out.println(line1);
               }
               proc.waitFor();

            }
            // Sits inside the try, so an exception in any earlier step skips this shutdown.
            stopMysql(newmysqlpath,port,userName,password,"new");
            
        }catch(Exception e){
            e.printStackTrace();
        }

    }

        /**
           *  To establish connection to mysql
           */

          public void establishOldMySQLConnection() throws Exception
          {

           try
           {
             // Loads the driver class by name so it registers with DriverManager before
             // getConnection.
             Class.forName("org.gjt.mm.mysql.Driver").newInstance();
             // Rebuilds urlName from the host, port and database parsed earlier, replacing the URL
             // read from the configuration.
             urlName = "jdbc:mysql://"+hostName+":"+port+"/"+databaseName+"?autoReconnect=true&useUnicode=true&characterEncoding=UTF-8";
             // con and stm are static, so every instance shares this connection;
             // backupTablesWithText and alterAllPasswordColumnsToBlob send all their queries
             // through stm.
             con=DriverManager.getConnection(urlName,userName,password);
             stm=con.createStatement() ;
             
           }

           catch(Exception e)
           {
             String obj3= "Unable to connect to MySQL server,Database upgrade failed.";
             JOptionPane.showMessageDialog(null,obj3,"Error",JOptionPane.ERROR_MESSAGE);
             e.printStackTrace();
             // Only the message is kept in the rethrown exception; the caller's outer catch logs
             // it and moves on to stopping the server.
             throw new Exception(e.getMessage());
           }

         }

         public void startMysql(String mysqlhome,String port,String username,String password, String charsetifany, String mysqltype ){
             try{
                 // The Windows command passes the install as both -b and --basedir; charsetifany
                 // is appended as is and may be empty.
                 String startCommand = "cmd /c " +mysqlhome+fs+"bin"+fs+"mysqld-nt --defaults-file="+mysqlhome+fs+"my.ini -u "+username+"  -b "+mysqlhome+" --tmpdir="+mysqlhome+fs+"temp --standalone"+" --port="+port+" --basedir="+mysqlhome+"  "+charsetifany;
                 Process proc = null;
                 if (!osName.startsWith("Windows") && !osName.startsWith("windows"))
                 {
                   // On other systems mysqlhome is not used: the path is rebuilt as an absolute
                   // path under user.dir, and mysql-8610 is chosen only for type "old" before the
                   // move to MySQL 5.
                   String appmanagerhome = System.getProperty("user.dir");
                    String absloutedir = appmanagerhome+File.separator+"working"+File.separator+"mysql";
                     if(mysqltype.equals("old") && isAlreadyMigratedto5 == false){
                       absloutedir = appmanagerhome+File.separator+"working"+File.separator+"mysql-8610";
                     }
                     String startCommandforLinux = absloutedir+fs+"bin"+fs+"mysqld_safe --defaults-file="+absloutedir+fs+"my.ini  --socket="+absloutedir+fs+"mysql.sock --tmpdir="+absloutedir+fs+"tmp --port="+port+" --user="+username+" "+charsetifany;
                     System.out.println("startCommandforLinux : "+startCommandforLinux);
                     System.out.println("absloutedir : "+absloutedir);
                     // The empty array starts mysqld_safe with no environment variables and with
                     // the install directory as its working directory. The process is not waited
                     // on, so the server keeps running after this returns.
                     proc = Runtime.getRuntime().exec(startCommandforLinux,new String[]{},new File(absloutedir));
                 }else{
                     if(mysqltype.equals("new")){
                        // For type "new", tmpdir is the relative path ..\temp instead of a path
                        // under mysqlhome.
                        startCommand = "cmd /c " +mysqlhome+fs+"bin"+fs+"mysqld-nt --defaults-file="+mysqlhome+fs+"my.ini -u "+username+"  -b "+mysqlhome+" --tmpdir="+".."+fs+"temp --standalone"+" --port="+port+" --basedir="+mysqlhome+"  "+charsetifany;
                     }
                     System.out.println("startCommand : "+startCommand);
                     proc = Runtime.getRuntime().exec(startCommand);
                 }
             }catch(Exception e){
                 e.printStackTrace();
             }
         }

         public void stopMysql(String mysqlhome,String port,String username,String password, String mysqltype)
         {
           try{
               // mysqladmin takes the password straight after -p with no space, which is why it is
               // joined to the flag.
               String stopCommand = "cmd /c "+mysqlhome+fs+"bin"+fs+"mysqladmin -p"+password+" -u "+username+" --port="+port+" shutdown";
                Process proc  = null;
                 if (!osName.startsWith("Windows") && !osName.startsWith("windows")){
                     String appmanagerhome = System.getProperty("user.dir");
                     String absloutedir = appmanagerhome+File.separator+"working"+File.separator+"mysql";
                     if(mysqltype.equals("old") && isAlreadyMigratedto5 == false){
                         absloutedir = appmanagerhome+File.separator+"working"+File.separator+"mysql-8610";
                     }
                     // The non-Windows command always connects as root through the socket and
                     // my.ini, and uses neither the username nor the password parameter.
                     String stopCommandforLinux = absloutedir+fs+"bin"+fs+"mysqladmin --defaults-file="+absloutedir+fs+"my.ini -u root --socket="+absloutedir+fs+"mysql.sock --port="+port+" shutdown";
                     System.out.println("stopCommandforLinux : "+stopCommandforLinux);
                     System.out.println("absloutedir : "+absloutedir);
                     proc = Runtime.getRuntime().exec(stopCommandforLinux,new String[]{},new File(absloutedir));
                 }else{
                     // Masks the password before logging by replacing " -p<password> " in the
                     // printed command.
                     System.out.println("stopCommand : "+stopCommand.replace(" -p"+password+" ", " -p**** "));
                     proc = Runtime.getRuntime().exec(stopCommand);

                 }
               // Blocks until the mysqladmin shutdown command exits.
               proc.waitFor();
           }catch(Exception e){
             e.printStackTrace();
           }
         }

     
        /**
           * For reading database_params.conf
           */

    public void parseDatabaseParamsConf()
    {
      try{
        
        try{
            
            Class dbParserClass = null;
         	URLClassLoader urLClass     =null;
         	Method method=null;
         	Object ob=null;
                Class arr[]=null;
         	Class params[]=null;
         	
        	String userDir       = System.getProperty("user.dir");
         	String sourceFolder  = userDir;
              	// The class loader searches the working directory and one jar under
              	// working/classes for the parser class.
              	String nmsJar        = userDir+File.separator+"working"+File.separator+"classes"+File.separator+"AdventNetWebNMS.jar";
              	String[] libJarPaths = {  sourceFolder,nmsJar };
              	URL[] libJarUrls     = new URL[libJarPaths.length];
             	for(int ii=0;ii<libJarPaths.length;ii++)
         	{
         	   URL libJarUrl = new File(libJarPaths[ii]).toURL();
         	   libJarUrls[ii] = libJarUrl;
         	   
         	} 
                urLClass = new URLClassLoader(libJarUrls);
                dbParserClass= urLClass.loadClass("com.adventnet.nms.util.DBParamsParser");
                if(dbParserClass!=null)
                {
                   params=new Class[1];
                   params[0]=File.class;
                   // getInstance is called statically with the database_params.conf file; the
                   // getters that follow take no arguments, so null argument arrays are passed.
                   method = dbParserClass.getMethod("getInstance",params);
                   ob=method.invoke(null,new Object[]{new File(database_params)});
                   method = dbParserClass.getMethod("getUserName",arr);
                   userName = (String)method.invoke(ob,null);
                   method = dbParserClass.getMethod("getPassword",arr);
                   password = (String)method.invoke(ob,null);
                   method = dbParserClass.getMethod("getURL",arr);
                   urlName = (String)method.invoke(ob,null);
                }
                
            }
            catch(Exception e)
            {
               // After any reflective failure, the defaults in the fields stay in place and the
               // parsing below runs on the default URL.
               e.printStackTrace();
                
            }
        if(urlName.indexOf("?") > -1)
        {
          databaseName =  urlName.substring(urlName.lastIndexOf("/")+1,urlName.indexOf("?"));
        }
        else
        {
          databaseName =  urlName.substring(urlName.lastIndexOf("/")+1);
        }
        System.out.println("DatabaseName : "+databaseName);
        databaseName = databaseName.trim();
        // For the same URL, the text between the last ":" and the last "/" gives "13326".
        port = urlName.substring(urlName.lastIndexOf(":")+1,urlName.lastIndexOf("/"));
        port = port.trim();
        // The text after "//" and before the last ":" gives "localhost".
        hostName = urlName.substring(urlName.indexOf("//")+2,urlName.lastIndexOf(":"));
        hostName = hostName.trim();
      }
      catch(Exception e){
        e.printStackTrace();
      }
    }
    
    private boolean isNonEnglishBuild()
    {
            boolean toreturn = false;

            try{
                Properties props      = new Properties();
                // Reads conf/AMServer.properties relative to the current directory.
                FileInputStream fis = new FileInputStream(new File("."+fs+"conf"+fs+"AMServer.properties"));
                try{ props.load(fis); } finally { fis.close(); }
                if(props.getProperty("am.server.language") !=null)
                {
                    // The match is case-sensitive: "fr" and "EN" both count as non-English, and
                    // only exactly "en" returns false.
                    if(props.getProperty("am.server.language").equals("en") == false)
                    {
                       toreturn = true;
                    }
                }
                else
                {
                    // A missing property, like a missing or unreadable file, is treated as an
                    // English build.
                    toreturn = false;
                }
            }catch(Exception e){
                e.printStackTrace();
                toreturn = false;
            }
            return toreturn;
        }
   
         public void alterAllPasswordColumnsToBlob()
    {
         System.out.println("In to alterAllPasswordColumnsToBlob");
        try{
            // A row under this name marks the conversion as done, and then nothing is altered.
            String eachAlterQueryCheck = "select VALUE from AM_GLOBALCONFIG where NAME='password.toblob.9100'";
            ResultSet restemp =  stm.executeQuery(eachAlterQueryCheck);
            if(restemp.next())
            {
                restemp.close();
                return;
            }
          ArrayList<String> alterlist = new ArrayList<String>();
           // Each statement runs in its own try below, so a missing table or column fails only its
           // own statement and the rest still run.
           alterlist.add("alter  table USERTABLE MODIFY COLUMN  AUTHPASSWORD BLOB");
           alterlist.add("alter  table UserPasswordTable MODIFY COLUMN  PASSWORD BLOB");          
           alterlist.add("alter  table USMTABLE MODIFY COLUMN  AUTHPASSWORD BLOB,MODIFY COLUMN  PRIVPASSWORD BLOB");
           alterlist.add("alter  table WebServer MODIFY COLUMN  PASSWORD BLOB");
           alterlist.add("alter  table HostDetails MODIFY COLUMN  PASSWORD BLOB");
           alterlist.add("alter  table OracleCollectData MODIFY COLUMN  PASSWORD BLOB");
           alterlist.add("alter  table SqlServer MODIFY COLUMN  PASSWORD BLOB");
           alterlist.add("alter  table PopServer MODIFY COLUMN  PASSWORD BLOB");
           alterlist.add("alter  table FtpServer MODIFY COLUMN  PASSWORD BLOB");
           alterlist.add("alter  table ImapServer MODIFY COLUMN  PASSWORD BLOB");
           alterlist.add("alter  table MailServer MODIFY COLUMN  PASSWORD BLOB");
           alterlist.add("alter  table ResourceConfig MODIFY COLUMN  PASSWORD BLOB");
           alterlist.add("alter  table AM_RESOURCECONFIG MODIFY COLUMN  PASSWORD BLOB");
           alterlist.add("alter  table AM_V3_TRAPACTION MODIFY COLUMN  AUTHPASSWORD BLOB");
           alterlist.add("alter  table AM_URL MODIFY COLUMN  PASSWORD BLOB;");
           alterlist.add("alter  table AM_POPServerConfig MODIFY COLUMN  PASSWORD BLOB");
           alterlist.add("alter  table AM_SMTPServerConfig MODIFY COLUMN  PASSWORD BLOB");
           alterlist.add("alter  table AM_MAILSETTINGS MODIFY COLUMN  PASSWORD BLOB");
           alterlist.add("alter  table AM_WAS_ConnectionProp MODIFY COLUMN  PASSWORD BLOB");
           alterlist.add("alter  table AM_SCRIPTHOSTDETAILS MODIFY COLUMN  PASSWORD BLOB");
           alterlist.add("alter  table AM_APACHE_CONFIG MODIFY COLUMN  PASSWORD BLOB");
           alterlist.add("alter  table AM_MAS_SERVER MODIFY COLUMN  PASSWORD BLOB");
           alterlist.add("alter  table AM_WSM_Config MODIFY COLUMN  PASSWORD BLOB");
           alterlist.add("alter  table AM_JDK15_Config MODIFY COLUMN  PASSWORD BLOB");
           alterlist.add("alter  table AM_INTEGRATEDPRODUCTS MODIFY COLUMN  PASSWORD BLOB");
           alterlist.add("alter  table AM_SAP_Config MODIFY COLUMN  PASSWORD BLOB");
           alterlist.add("alter  table AM_SERVICE_DISCOVERY MODIFY COLUMN  PASSWORD BLOB");
           alterlist.add("alter  table DBPOLL MODIFY COLUMN  VALUESTRING BLOB");
           alterlist.add("alter  table AM_SNMP_EXT_INFO MODIFY COLUMN  COMMUNITYSTRING BLOB");
           
           //For adding index id for AM_ATTRIBUTES table
           alterlist.add("ALTER TABLE AM_ATTRIBUTES drop index AM_ATTRIBUTES_ndx2;");
           // The index is re-created with 70-character prefixes on the text columns; if the drop
           // fails because the index is absent, the add still runs.
           alterlist.add("ALTER TABLE AM_ATTRIBUTES add index AM_ATTRIBUTES_ndx2(`RESOURCETYPE`(70),`ATTRIBUTEID`,`ATTRIBUTE`(70))");
           
           //For adding index id for AM_CUSTOM_DEFAULTS table
           alterlist.add("ALTER TABLE AM_CUSTOM_DEFAULTS drop index BASEID;");
           // Uses the same drop-then-add pattern as AM_ATTRIBUTES, with 70-character prefixes on
           // ARGUMENT and ARGKEY.
           alterlist.add("ALTER TABLE AM_CUSTOM_DEFAULTS add index `BASEID`(`BASEID`,`ARGUMENT`(70),`ARGKEY`(70))"); 
           
           //For adding index id for HostDataCollected table
           alterlist.add("ALTER TABLE HostDataCollected drop index  `HostDataCollected1_ndx`");
           alterlist.add("ALTER TABLE HostDataCollected drop index  `HostDataCollected2_ndx`");
           alterlist.add("ALTER TABLE HostDataCollected drop index  `HostDataCollected3_ndx`");
           alterlist.add("ALTER TABLE HostDataCollected drop index  `HostDataCollected4_ndx`");
           // All four HostDataCollected indexes are dropped before any is added back, each with a
           // 70-character prefix on CATEGORY.
           alterlist.add("ALTER TABLE HostDataCollected add index  `HostDataCollected1_ndx` (`RESOURCENAME`,`CATEGORY`(70),`ENTITY`,`COLLECTIONTIME`)");
           alterlist.add("ALTER TABLE HostDataCollected add index  `HostDataCollected2_ndx` (`RESOURCENAME`,`COMPONENTNAME`,`CATEGORY`(70),`COLLECTIONTIME`)");
           alterlist.add("ALTER TABLE HostDataCollected add index  `HostDataCollected3_ndx` (`RESOURCENAME`,`COMPONENTNAME`,`CATEGORY`(70))");
           alterlist.add("ALTER TABLE HostDataCollected add index  `HostDataCollected4_ndx` (`RESOURCENAME`,`COMPONENTNAME`,`CATEGORY`(70),`ENTITY`)");

           
           // Cleared by any failed statement from the fixed list; it controls whether the marker
           // row is written.
           boolean isAllQueriesExecuted = true;
           for(int jj = 0;jj < alterlist.size(); jj++){
               try{
                 String eachAlterQuery = alterlist.get(jj);
                 System.out.println("eachAlterQuery "+jj+" : "+eachAlterQuery);
                 stm.executeUpdate(eachAlterQuery);
               }catch(Exception e){
                   isAllQueriesExecuted = false;
                   e.printStackTrace();
               }
           }
           
           //Alter table for Resource types
           ResultSet rest = stm.executeQuery("show tables   like 'AM_ARGS_%'");
           // In LIKE, "_" matches any single character, so names such as AM_ARGSX1 also match.
           ArrayList<String> conftypemonitors = new ArrayList<String>();
           ArrayList<String> conftypemonitorswithPassword = new ArrayList<String>();
           while(rest.next())
           {
               conftypemonitors.add(rest.getString(1));
           }
           rest.close();
           for(int jj = 0;jj < conftypemonitors.size(); jj++){
              // Each table is listed once and checked for a column named Password, ignoring case;
              // it is added once, at the first match.
              ResultSet restemp2 = stm.executeQuery("SHOW COLUMNS FROM `"+conftypemonitors.get(jj)+"`");
              while(restemp2.next()) {
                  String colname = restemp2.getString("Field");
                  if(colname.equalsIgnoreCase("Password")){
                       conftypemonitorswithPassword.add(conftypemonitors.get(jj));  
                       break;
                  }
              }
              restemp2.close();
            }
           
           System.out.println("conftypemonitors  "+conftypemonitors);
           for(int jj1 = 0;jj1 < conftypemonitorswithPassword.size(); jj1++){
             
                System.out.println("alter table "+conftypemonitorswithPassword.get(jj1)+" MODIFY COLUMN  Password BLOB");
                // These alters are not individually guarded, so one failure jumps to the outer
                // catch and skips the marker insert.
                stm.executeUpdate("alter  table "+conftypemonitorswithPassword.get(jj1)+" MODIFY COLUMN  Password BLOB");
            }
           // The marker is written only when every statement from the fixed list succeeded, so
           // after any failure the whole list runs again on the next call.
           if(isAllQueriesExecuted){
               stm.executeUpdate("INSERT INTO AM_GLOBALCONFIG VALUES('password.toblob.9100','true')");
           }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


 
    /**
     * Static and shared by all instances; set only in establishOldMySQLConnection.
     */
    private static Connection con =  null;
    private static Statement stm = null;
    private static ArrayList tables = new ArrayList();
    /**
     * Path read by parseDatabaseParamsConf; it is absolute, built from user.dir.
     */
    private String database_params  = System.getProperty("user.dir")+File.separator+"working"+File.separator+"conf"+File.separator+"database_params.conf";
    /**
     * The port, host, user, password, URL and database name below are defaults that stay in use
     * when parseDatabaseParamsConf cannot load or call the parser.
     */
    private String port             = "13326";
    private String hostName         = "localhost";
    private String userName         = "root";
    private String password         = "appmanager";
    private String urlName          = "jdbc:mysql://localhost:13326/AMDB?autoReconnect=true&useUnicode=true&characterEncoding=UTF-8";
    private String databaseName     = "AMDB";
    /**
     * Collects every table name from SHOW TABLES on the old server.
     */
    ArrayList tableList             = new ArrayList(500);
    /**
     * Holds the tables that have a dump file under newmysqlpath/backup, in dump order;
     * restoreTablesWithText replays them in the same order.
     */
    ArrayList migrateTableList             = new ArrayList(300);
    /**
     * Both install paths are relative to the current directory, whereas the non-Windows start and
     * stop commands rebuild them from user.dir.
     */
    String oldmysqlpath = "."+File.separator+"working"+File.separator+"mysql-8610";
    String newmysqlpath = "."+File.separator+"working"+File.separator+"mysql";
    String fs = File.separator;
    /**
     * Compared with startsWith("Windows") or startsWith("windows") to choose between cmd and
     * sh-style commands.
     */
    String osName                       =  System.getProperty("os.name");
    private int oldbuildno;
    /**
     * When true, backup starts the old-path server with latin1 and type "new", checks
     * AM_GLOBALCONFIG before dumping, and the non-Windows commands use working/mysql instead of
     * mysql-8610.
     */
    boolean isAlreadyMigratedto5 = false;
    /**
     * Set by backupTablesWithText and read by main to decide whether restore runs.
     */
    boolean migrationNeeded = false;
}
