package com.adventnet.appmanager.server.startup;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FileEncryptUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.adventnet.nms.util.DBParamsParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import jdbc.CreateSchema;
import jdbc.CreateWebNmsDB;

import sun.misc.BASE64Encoder;

public class StartServer {

    class ScriptOutputReader extends Thread {

        Process p = null;
        /**
         * It starts true, so an empty error stream or a swallowed exception still counts as
         * success.
         */
        Boolean resultVal = true;

        public ScriptOutputReader(String name,Process p){
            super(name);
            this.p = p;
        }

        /**
         * Standard output is drained completely before the error stream is read.
         */
        public void run () {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String s = "";
                while((s = reader.readLine()) != null) {
                    StartUtil.printStr("Stream::"+ s);
                }
                reader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
                while((s = reader.readLine()) != null) {
                    // resultVal becomes false only when the shell reports the command as unknown,
                    // and reading stops at that line. Any other error line resets it to true.
                    if(s.indexOf("recognized as an internal or external command") != -1) {
                        resultVal = false;
                        break;
                    }
                    resultVal = true;
                }
                reader.close();
            }catch(Exception e){}
        }
    }


    /**
     * Generates the encryption keys stored in DBPOLL
     * @param sqldetails - HashMap containing the connection, url and user name of the database
     *
     */
    public static void generateKey(HashMap sqldetails) {
        Connection con = null;
        Statement pool = null;

        try {
            con = (Connection)sqldetails.get("connection");
            String mysqlurl = (String)sqldetails.get("mysqlurl");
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

            String pass = AMSecurityUtil.getAlphaNumericValue(25);
            pass = AMEncryption.encrypt(pass);
            int h = pool.hashCode();
            String val = "ACDDD3234#4%F$DDSSS";
            // The suffix comes from this statement's hashCode, so the key material differs from
            // one run to another.
            val = val+String.valueOf(h); 
            // z keeps the plain value before encryption. RESOURCES stores the encrypted value
            // under the fixed key, while REPORTS and AGENTREPORT use the plain value z as their
            // AES key.
            String z=val;
            val = AMEncryption.encrypt(val);
            String pass1 = AMSecurityUtil.getAlphaNumericValue(25);
            pass1 = AMEncryption.encrypt(pass1);
            ResultSet rs = null;
            try {
                rs = pool.executeQuery("Select VALUE from AM_GLOBALCONFIG WHERE NAME='AM_Agent'");
                // The DBPOLL rows here are written only when no AM_Agent row exists and the run is
                // not a data pre-population start. The AM_Agent row goes in last, so a later start
                // skips this block once all three inserts have succeeded. If an insert throws, the
                // marker is not written and the block runs again next time.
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

            // Boolean.getBoolean reads a system property and is true only when that property
            // equals "true", ignoring case. If the property is unset, these steps run.
            if (!Boolean.getBoolean("isDataPrePopulationStart")) {
                // RESOURCES is read back from the database rather than taken from val, so this
                // must come after the insert block above. On a later start the row written by an
                // earlier run is used.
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
            if (!Boolean.getBoolean("isDataPrePopulationStart") && !encryptionKeyCreated) {
                try {
                    KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");  
                    keyGenerator.init(new SecureRandom());  
                    SecretKey key = keyGenerator.generateKey();  
                    BASE64Encoder base64encoder = new BASE64Encoder() ;
                    String keyString = base64encoder.encode(key.getEncoded());
                    Constants.setFileKey(keyString);
                    // FILE and FILEIV are encrypted with the key decoded from RESOURCES, so that
                    // row must already exist.
                    String encodeKey = getValueForReport("tuc334#$", "RESOURCES", con);
                    pool.executeUpdate("insert into DBPOLL  values ('FILE',"+ DBQueryUtil.AES_ENCRYPT("'" + AMEncryption.encrypt(keyString) + "'", "'" + encodeKey + "'")+")");
                    //Generating IV and inserting it in DB.
                    try
                    {
                    	// generateIV must run before getFileIV is read for the FILEIV insert.
                    	FileEncryptUtil.generateIV();
                    	pool.executeUpdate("insert into DBPOLL  values ('FILEIV',"+ DBQueryUtil.AES_ENCRYPT("'" + AMEncryption.encrypt(Constants.getFileIV()) + "'", "'" + encodeKey + "'")+")");
                    } 
                    catch(Exception e) 
                    {
                      e.printStackTrace();
                    } 
                    // The marker is written only after the FILE insert has succeeded. A failure of
                    // the IV step alone is printed and does not stop the marker being written.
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
                // Because of short-circuit evaluation, the result set is advanced only on the
                // admin server. Other servers never insert PROBEKEY here.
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
                res = pool.executeQuery("select VALUESTRING from DBPOLL where KEYSTRING='FAILOVERKEY'");   
                // A new FAILOVERKEY is inserted when either the DBPOLL row or the AM_Agent-style
                // marker row is missing. If res has no row, the marker query result is not
                // advanced.
                if((!res.next()) || (!globalConfigResultSet.next())){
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
            // Module API keys are created only on servers that are not the admin server.
            // APMINSIGHT is passed prefix APMI_ and length 64, while EUM and RUM are passed 32.
            if(!Boolean.getBoolean("isDataPrePopulationStart") && !EnterpriseUtil.isAdminServer()) {   //No I18N
                generateModuleAPIKey(con, "am.insight.key.created", "APMINSIGHT", "APMI_", 64);   //No I18N
                generateModuleAPIKey(con, "am.eum.key.created", "EUM", "EUM", 32);   //No I18N
                generateModuleAPIKey(con, "am.rum.key.created", "RUM", "RUM", 32);   //No I18N
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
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
            // The host falls back to localhost when the database URL has no HOST part.
            if((tempProp = prop.getProperty("HOST")) != null){//No i18n
                ServerName = tempProp;
            }
     
            int dbPort = Integer.parseInt(AMAutomaticPortChanger.getDBPort());
            // The default script receives the port as an argument, but the pgsql script is called
            // without one.
            String command = "cmd /c "+sourcepath+File.separator+".."+File.separator+".."+File.separator+"bin"+File.separator+"startDB.bat" + " " +dbPort; 
            if(dbType.equalsIgnoreCase("pgsql")){
            		command = "cmd /c "+sourcepath+File.separator+".."+File.separator+".."+File.separator+"bin"+File.separator+"startPgSQLDB.bat";
            }
            System.out.println("StartServer : Command to execute is "+command);
            Runtime.getRuntime().exec(command);
            Socket socket = null;
            Thread.sleep(1000);
            boolean isDBUp = false;
            // There are at most 5 attempts, with 1 s waits after each failure. The loop stops at
            // the first successful connection.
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
        String dbservertype = System.getProperty("am.dbserver.type"); //No I18N
        StartUtil.printStr("StartServer :: startPGSQL() :: DBServerType? : "+dbservertype+":: isDBCheckSuccess? : "+AMAutomaticPortChanger.getdbcheckstatus());
        // Unless the database check has passed and the server type is pgsql, no server is started
        // here. Only the schema is created, and the result depends solely on CreateSchema.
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
            // The presence of postgresql.conf marks the data directory as already initialised, so
            // the init script runs only when it is absent.
            File datadir = new File(path+File.separator+"pgsql"+File.separator+"data"+File.separator+"amdb"+File.separator+"postgresql.conf");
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
                    // Both streams are read to end-of-file, which waits for the init script to
                    // close its output. Standard output is read first, then standard error.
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
            // The startup handler is invoked before polling begins, so the socket loop checks the
            // server that this call brings up.
            PGSQLStartupHandler.getInstance().startAndCheckPGSQLStartUpIssues();     
            Socket socket = null;
            String occuredEx = "";
            boolean isPortChecked = false;
            String trackerInfo = "";
            // There are up to 30 connection attempts, with a 2 s wait after each failure, which is
            // about 60 s in all.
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
                       // The port file is checked only after the first failure. The port is then
                       // read again from AMAutomaticPortChanger, because checkPgsqlPortAndUpdate
                       // may have changed it there. Its return value is only a message for the
                       // failure log.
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
                    // The test uses > 0, so the entry must contain "postgresql" somewhere other
                    // than at the very start, as in a jdbc:postgresql URL.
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
            // This point is reached only when no socket connection succeeded. The start script is
            // then run directly and watched until it exits or times out.
            if(!toreturn) {
                try {
                    Process p = Runtime.getRuntime().exec(commandToExecute);
                    StartServer ss = new StartServer();
                    ScriptOutputReader reader = ss.new ScriptOutputReader("ScriptOutputReader",p); //No I18N
                    reader.start();

                    // The timeout is socketTimeOut times 4, in seconds. For example, a
                    // socketTimeOut of 5 gives 20 s, and 20000/13 = 1538 ms is capped to a poll
                    // step of 100 ms.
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
                                    // script is still running. Each such throw waits one step and
                                    // adds it to total_time, until the process ends or the timeout
                                    // is passed.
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
                    // If the script did not exit within the timeout, false is returned even though
                    // the process has already been destroyed.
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
    private static String checkPgsqlPortAndUpdate(String workingDirPath,int pgsqlPort){
        BufferedReader reader = null;
        String portInPostgresExt = "";
        String msg = "";
        try {
            reader = new BufferedReader(new FileReader(workingDirPath+File.separator+"pgsql"+File.separator+"data"+File.separator+"amdb"+File.separator+"postgres_ext.conf"));
            String line = null;
            while((line = reader.readLine()) != null){
                // Only the first line containing "port" anywhere is used, and its value is taken
                // after the first '='. A matching line without '=' throws, and the exception name
                // is appended to the returned message.
                if(line.indexOf("port") == -1){//No Interna.
                    continue;
                }
                portInPostgresExt = line.split("=",2)[1].trim();
                break;
            }
            // When no port line is found, or the port matches, nothing is updated and an empty
            // message is returned.
            if(portInPostgresExt.length() > 0){
                if(!(portInPostgresExt.equals(String.valueOf(pgsqlPort)))){
                    msg = " portInPostgresExt:"+portInPostgresExt+" :: socketConnectionPort:"+pgsqlPort;
                    StartUtil.printStr("StartServer :: startPGSQL() :: Port(" + portInPostgresExt + 
                            ") in postgres_ext.conf does not match with port(" + pgsqlPort + ") used for socket connection"); //No Internationalization
                    pgsqlPort = Integer.parseInt(portInPostgresExt);
                    // The port found in postgres_ext.conf is written back through
                    // AMAutomaticPortChanger, so the caller's next getDBPort returns it.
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
}
