/*
 * Watches the running server for fatal conditions and reacts by mailing an alert and, when
 * auto-restart is enabled, restarting the server; it also offers static helpers that trim the
 * Debug-Info and html/Data folders. The constructor opens its own JDBC connection from
 * database_params.conf, loads SMTP settings and the admin address from the database, and prepares
 * the alert template, in that order, because the mail setup and the checks both query through the
 * single shared Statement. Each run() logs memory use, calls checkAMFatalErrors(), then
 * reschedules itself one hour later. checkAMFatalErrors() runs three checks: a probe query for a
 * broken database link, a memory test thread, and a check for monitors whose data collection has
 * stalled. Any of these can lead to reportError() and restartAM().
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.SmtpMailer;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ThreadDumpBean;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.utilities.file.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

/**
 * Runnable so the "FatalErrorHandler" scheduler can invoke it; one instance keeps a private
 * connection and Statement, while the mail template, SMTP properties and admin address are static
 * and shared with the static setters below.
 */
public class RepairFatalErrors implements Runnable{

    /**
     * Alert body with its standard headings already filled in; set by the constructor and copied
     * by reportError() before the per-alert placeholders are replaced.
     */
    private static String htmlMessage="";
    /**
     * JavaMail session properties (host, port, username, password, auth), filled by
     * initMailProps() and overwritten by updateMailServerConfig().
     */
    private static Properties smtpProps = new Properties();
    /**
     * Earliest time, in epoch milliseconds, at which the data-collection check may run; the
     * constructor sets it one hour ahead so newly started monitors are not counted as stalled.
     */
    private long dcchecktime = 0l;
    /**
     * Alert recipient; loaded from the admin user's row, replaceable through setAdminEmailid(),
     * and filled from Constants.EMAIL_ADDRESS when still null at send time.
     */
    public static String adminEmailid = null;
    /**
     * Sender address, taken from the GlobalEMailAddress config row or, failing that, from the same
     * fallbacks as the recipient.
     */
    private String fromAddr = null;

    /**
     * Named scheduler used by run() to queue this object again; if it is null, run() does not
     * reschedule.
     */
    private  Scheduler fatalErrSchedular=null;
    /**
     * Connection opened by initDBConnection(); it is separate from the pool so a fault in the pool
     * does not hide from this check.
     */
    private Connection con;
    /**
     * Single Statement shared by every query in this class; under JDBC, executing a new query
     * closes the previous ResultSet, so only one result can be read at a time.
     */
    private Statement stmt;

    public RepairFatalErrors()
    {

        // The order matters: the Statement must exist before initMailProps() queries through it.
        fatalErrSchedular = Scheduler.getScheduler("FatalErrorHandler");
        // 1000*60*60 ms is one hour, so the first data-collection check can run no sooner than one
        // hour after construction.
        dcchecktime = System.currentTimeMillis() +(1000*60*60); //Checking for DC stopped problem at the interval of every 1 hour
        long time=System.currentTimeMillis() + 1000*60*60;
        String stTime=new Long(time).toString();
        System.out.println("the scheduler scheduled  at ===========>:"+FormatUtil.formatDT(stTime));
        initDBConnection();
        initMailProps();
        htmlMessage=getHTMLMailTpl();
    }
    private void initDBConnection()
    {

        try
        {
            // ".." from the working directory, made canonical with a trailing separator, is the
            // install root that holds working/conf.
            String AM_HOME = ".."+File.separator;
            AM_HOME=(new File(AM_HOME)).getCanonicalPath() + File.separator;
            String url="jdbc:mysql://localhost:13326/AMDB";
            String username="root";
            String password="appmanager";	
            try
            {
                String hostname="localhost";
                String port="13326";
                String databasename="AMDB";

                // database_params.conf gives the driver URL and credentials; the host, port and
                // name literals above are defaults used when the file does not provide them.
                String fileName = AM_HOME+"working"+File.separator+"conf" + File.separator+"database_params.conf";
                DBParamsParser dbpp=DBParamsParser.getInstance(new File(fileName));
                String driverurl=dbpp.getURL();
                // A missing user or password in the file becomes an empty string rather than
                // keeping the default.
                if(dbpp.getUserName() != null)
                    username=dbpp.getUserName();
                else
                    username="";
                if(dbpp.getPassword() != null)
                    password=dbpp.getPassword();
                else
                    password="";
                // parseURL splits the driver URL into HOST, PORT and DBNAME keys; each key found
                // replaces its default.
                Properties prop=AMAutomaticPortChanger.parseURL(driverurl);

                if(prop != null)
                {
                    if(prop.getProperty("HOST") != null)
                        hostname=prop.getProperty("HOST");

                    if(prop.getProperty("PORT") != null)
                        port=prop.getProperty("PORT");

                    if(prop.getProperty("DBNAME") != null)
                        databasename=prop.getProperty("DBNAME");
                }
                // The database of database_params.conf: a MySQL one is reached at its host, port
                // and name; any other (PostgreSQL) by its own URL.
                url=driverurl.startsWith("jdbc:mysql:") ? "jdbc:mysql://"+hostname+":"+port+"/"+databasename : driverurl;
            }
            catch(Exception e)
            {
                // On any parse failure the defaults above stay in effect and the connection is
                // still tried.
                e.printStackTrace();
            }
            // Loads the MySQL driver class whatever the URL, then opens the connection; if this
            // fails, con and stmt stay null and later queries fail inside their own try blocks.
            Class.forName("org.gjt.mm.mysql.Driver");
            con =DriverManager.getConnection(url,username,password);
            stmt = con.createStatement();

        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
    }

    private String getHTMLMailTpl()
    {
        try
        {
            // Read relative to the working directory; any IOException falls back to the built-in
            // plain-text template.
            String htmlTpl = FormatUtil.getContentsAsString("./conf/fatalerrmail.html");
            htmlTpl = replaceStdHeaders(htmlTpl);
            return htmlTpl;
        }catch(IOException io){
            AMLog.fatal("FAULT : Problem encountered when trying to form the HTML Mail template");

            // The fallback skips replaceStdHeaders(), so only the ~host~, ~port~, ~message~ and
            // ~rootcause~ markers are filled later by reportError(), and ~userinfo~ stays as
            // written.
            return getDefaultMailTpl();
        }
    }

    private String getDefaultMailTpl()
    {
        // Text template with ~name~ markers that reportError() fills in with
        // FormatUtil.findReplace.
        String defaultInfo = "\n *************************************************\n ";
        defaultInfo+="This alert is generated from Applications Manager running at http://~host~:~port~";

        defaultInfo += "\n   Details of entities that invoked the action \n\n";


        defaultInfo += "     Message               : ~message~ \n";

        defaultInfo += "     Root Cause            : ~rootcause~ \n";
        defaultInfo += "     Additional information: ~userinfo~ \n";
        return defaultInfo;
    }

    public void run()
    {
        try{
            AMLog.debug("RepairFatalErrors : Scheduler invoked");
            // Memory values are logged in KB, e.g. 268435456 bytes total shows as Total=262144kb.
            long totalMem=Runtime.getRuntime().totalMemory();
            long freeMem=Runtime.getRuntime().freeMemory();
            Constants.logDiagnosticInfo(new Date()+ " MemLog:  Total="+totalMem/1024+"kb Freemem="+freeMem/1024+" kb\n");
            // Exceptions from the checks are caught here so that the garbage collection and
            // rescheduling below still happen.
            checkAMFatalErrors();

        }catch(Exception exc)
        {
            exc.printStackTrace();
        }
        try
        {
            // Requests a collection after the checks, which may have filled memory in the memory
            // test thread.
            System.gc();

        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
        // Queues this same object again one hour later, so the checks repeat hourly for as long as
        // run() finishes each time.
        if(fatalErrSchedular != null)
        {
            //scheduling itself again after one hour
            fatalErrSchedular.scheduleTask(this,System.currentTimeMillis() + (1000*60*60));
            long time=System.currentTimeMillis() + 1000*60*60;
            String stTime=new Long(time).toString();
            System.out.println("the scheduler again scheduled  at:"+FormatUtil.formatDT(stTime));
        }
    }

    public void checkAMFatalErrors()
    {
        ResultSet set = null;
        try
        {
            // Cheap probe query; it only checks whether the connection still answers, and the
            // count is never read.
            String testQuery = "select count(*) from AM_GLOBALCONFIG";
            set = stmt.executeQuery(testQuery);

        }
        catch(SQLException sqlException)
        {
            String errMsg = sqlException.getMessage();
            AMLog.fatal("RepairFatalErrors: SQLException error message=> "+errMsg);
            // Only these driver messages count as a lost database link; any other SQLException is
            // logged and ignored.
            if(errMsg.indexOf("Only one streaming result set may be open and in use per-connection")!=-1 ||
                    errMsg.indexOf("Connection reset by peer: socket write error")!=-1 ||
                    errMsg.indexOf("Server connection failure during transaction")!=-1 ||
                    errMsg.indexOf("Communication link failure") != -1)
            {
                reportError("SQLException Communication link failure");
                // The restart follows the mail so the alert is sent before the process is stopped.
                if(Constants.getAuto_restart().equals("true"))
                    restartAM();
            }
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            // A non-SQL failure of the probe is reported with an empty message and does not
            // trigger a restart.
            reportError("");
        }
        finally
        {
            if(set != null)
            {

                try
                {
                    set.close();
                }
                catch(Exception exc)
                {
                    exc.printStackTrace();
                    AMLog.debug("RepairFatalError : Error while closing result set "+exc.getMessage());
                }
            }

        }
        try{
            // The memory test runs on its own thread, and join() blocks until it ends, so the
            // checks below wait for it.
            MemoryErrorCheck testThread = new MemoryErrorCheck();
            testThread.start();
            testThread.join();

        }catch(OutOfMemoryError oumerror){
            reportError("Memory overflow error");
            if(Constants.getAuto_restart().equals("true"))
                restartAM();

        }catch(Exception exc){
            exc.printStackTrace();
        }

        try{
            // checking whether data collection has stopped for more than half of the monitors

            if(!EnterpriseUtil.isAdminServer()){
                int noofErrMons=0;
                int totalMons =0;
                long currenttime=System.currentTimeMillis();
                String resIdList = null;
                // Before dcchecktime nothing is counted, so noofErrMons stays 0 and no alert is
                // raised.
                if(currenttime > dcchecktime)
                {
                    // A monitor counts as stalled when its next scheduled poll is more than one
                    // hour in the past.
                    long dcThreshtime = currenttime - 1000*60*60 ;

                    String query="select RESOURCEID from AM_MONITOR_ERRORS WHERE NEXT_POLL < "+dcThreshtime;
                    try
                    {
                        set=stmt.executeQuery(query);

                        while(set.next())
                        {
                            // Builds a comma-separated id list, e.g. rows 101 and 102 give
                            // "101,102", and counts each row in noofErrMons.
                            if(resIdList==null)
                            {
                                resIdList=set.getString(1);
                            }
                            else
                            {
                                resIdList=resIdList+","+set.getString(1);
                            }
                            noofErrMons++;
                        }
                    }
                    catch(Exception exc){
                        exc.printStackTrace();
                    }
                    finally {
                        set.close();	
                        try{
                            if(resIdList!=null)
                            {
                                // With dc-stopped mail enabled the id list is mailed; otherwise it
                                // is printed and stored in AMDiagnoseUtil for diagnostics.
                                if(Constants.getSenddcstoppedmail() != null && Constants.getSenddcstoppedmail().equals("true")){
                                    Constants.sendMonitorErrorMail(resIdList);
                                }else{
                                    System.out.println("MONITORERROR : DataCollection stopped for the following Monitors " + resIdList);
                                    AMDiagnoseUtil.setDCStoppedIdList(resIdList);
                                }
                            }
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }

                    }
                    try{

                        // The total is every row in AM_MONITOR_ERRORS, which is the denominator of
                        // the stalled percentage.
                        query="select count(*) from  AM_MONITOR_ERRORS";
                        set=stmt.executeQuery(query);

                        if(set.next())
                        {
                            totalMons=set.getInt(1);
                        }
                    }catch(Exception exc){
                        exc.printStackTrace();
                    }
                    finally{
                        set.close();
                    }
                    // Both counts must be positive, which also keeps the division below from
                    // dividing by zero.
                    if(noofErrMons > 0 && totalMons > 0)
                    {
                        // Integer percentage, e.g. 6 stalled of 10 gives 60 and raises an alert,
                        // while 5 of 10 gives 50 and does not, since the test is strictly above
                        // 50.
                        int errpercent=((noofErrMons*100)/totalMons);
                        if(errpercent > 50)
                        {
                            // Records when the stall was detected and writes a thread dump to the
                            // diagnostics before mailing and restarting.
                            AMDiagnoseUtil.setDCStoppedTime(System.currentTimeMillis());
                            String mailMessage="RepairFatalErrors "+new Date()+" Data collection stopped for "+ noofErrMons + " monitors in a total of " + totalMons + " monitors";
                            Constants.logDiagnosticInfo(mailMessage);
                            ThreadDumpBean tdb=new ThreadDumpBean();
                            tdb.printStackTrace();
                            reportError(mailMessage);
                            if(Constants.getAuto_restart().equals("true"))
                                restartAM();
                        }
                    }
                }	      
            }else{	
                System.out.println("RepairFatalErrors : DataCollection check is ignored for admin server");
            }
        }catch(Exception exc)
        {
            exc.printStackTrace();
        }

    }

    public void reportError(String message)
    {
        // Alerts are only mailed when the dc-stopped mail setting is "true"; otherwise this method
        // does nothing.
        if(Constants.getSenddcstoppedmail() != null && Constants.getSenddcstoppedmail().equals("true")){
            String subject = "Fatal Error: Alert from Applications Manager";
            String rootcause="";

            // The root cause wraps the message in brackets and adds either a manual-restart
            // request or, with auto-restart on, a notice that the restart is under way.
            rootcause ="["+message+"] FatalError has occured in Applications Manager.";
            String restartMsg = " Please restart the product to bring back to stable state. ";
            if(Constants.getAuto_restart().equals("true"))
                restartMsg = " Applications Manager is being automatically restarted to bring back to stable state";

            rootcause+=restartMsg;

            String htmlMess = htmlMessage;
            int mailformat=0;
            try
            {
                // Without a stored recipient and without Constants.EMAIL_ADDRESS no mail is sent;
                // a recipient found here is kept in the static field for later alerts.
                if(adminEmailid == null)
                {
                    if(Constants.EMAIL_ADDRESS ==null)
                    {
                        AMLog.fatal("RepairFatalError : Failed to get the admin email id  ");
                        return;
                    }
                    else
                        adminEmailid=Constants.EMAIL_ADDRESS;
                }
                // The sender is resolved once: Constants.EMAIL_ADDRESS first, then the recipient
                // address.
                if(fromAddr == null)
                {
                    if(Constants.EMAIL_ADDRESS != null)
                    {
                        fromAddr=Constants.EMAIL_ADDRESS;
                    }
                    else
                    {
                        fromAddr =  adminEmailid;
                    }
                }
                if(htmlMess != null)
                {
                    // The web server port comes from a system property and the host name from the
                    // local host lookup, falling back to "localhost" if that lookup fails.
                    String  portNumber=System.getProperty("webserver.port");
                    String hostName="localhost";
                    try
                    {

                        hostName=InetAddress.getLocalHost().getHostName();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Each replacement works on the result of the previous one, so all four
                    // markers are filled in the local copy while the shared htmlMessage template
                    // stays unchanged.
                    String messagefilled = FormatUtil.findReplace(htmlMess, "~message~", message);
                    String rootcausefilled = FormatUtil.findReplace(messagefilled, "~rootcause~", rootcause);

                    String hostFilled = FormatUtil.findReplace(rootcausefilled, "~host~", hostName);
                    String portFilled  = FormatUtil.findReplace(hostFilled, "~port~", portNumber);
                    htmlMess = portFilled;
                }
                // Mail format 0 is passed unchanged; the plain message and the filled HTML body
                // are both handed to the mailer.
                SmtpMailer mailer = new SmtpMailer(smtpProps,adminEmailid,fromAddr,subject);
                mailer.sendMessage(message, null, true, htmlMess, mailformat, null);
            }catch(Exception exc)
            {
                AMLog.fatal("RepairFatalError : Unable to send mail for fatal error ",exc);

            }
        }
    }

    private void initMailProps()
    {
        // Reads the flag that says whether a mail server has been configured.
        String checkMailConfig="select value from AM_GLOBALCONFIG where NAME='mailserverconfigured'";
        ResultSet mailSet=null;
        try
        {
            mailSet=stmt.executeQuery(checkMailConfig);
            if(mailSet.next())
            {
                String mailConfigured=mailSet.getString(1);
                if(mailConfigured == null || (!mailConfigured.equals("true")))
                {
                    AMLog.debug("RepairFatalErrors : Mail server is not configured ");
                    // Returning here, or below when no row exists, leaves smtpProps empty and
                    // skips loading the admin and sender addresses.
                    return;
                }
            }
            else
            {
                AMLog.debug("RepairFatalErrors : Mail server is not configured ");
                return ;

            }
        }
        catch(Exception exc)
        {
            // If the check itself fails, the method still goes on to load the mail settings.
            AMLog.fatal("RepairFatalErrors : Unable to check mail server configuration",exc);
        }
        finally{
            if(mailSet != null)
                try{
                    mailSet.close();
                }catch(Exception exc){
                    exc.printStackTrace();
                }
        }

        // The stored password is decoded in SQL with the decode function and Constants.ENCODEKEY;
        // only the row with ID=1 is used.
        String query = "select HOST,PORT,USERNAME,decode(PASSWORD,'"+Constants.ENCODEKEY+"') from AM_MAILSETTINGS where ID=1";
        try
        {
            ResultSet set = stmt.executeQuery(query);
            if(set.next())
            {
                String serverAddr = set.getString(1);
                int serverPort = set.getInt(2);
                String username = set.getString(3);
                String password = set.getString(4);
                smtpProps.put("mail.smtp.host",serverAddr);
                smtpProps.put("mail.smtp.port",String.valueOf(serverPort));
                smtpProps.put("mail.smtp.username",username);
                smtpProps.put("mail.smtp.password",password);
                // Authentication is turned on only when a non-empty username is stored.
                smtpProps.put("mail.smtp.auth","false");
                if ( ( username != null ) && ( username.length() > 0 ) )
                {
                    smtpProps.put("mail.smtp.auth", "true");
                }
                // smtpProps contains the properties related to the JavaMail Session
            }
            set.close();
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
        // The recipient is the email of the user named admin; the GlobalEMailAddress config row
        // then supplies the sender.
        query="select EMAILID from AM_UserPasswordTable where USERNAME='admin'";
        ResultSet result= null;
        try
        {
            result = stmt.executeQuery(query);
            if(result.next())
            {
                adminEmailid=result.getString(1);
            }
            result.close();
            String globalMail="select VALUE from AM_GLOBALCONFIG where NAME like 'GlobalEMailAddress'";
            result=stmt.executeQuery(globalMail);
            if(result.next())
                fromAddr=result.getString(1);
        }catch(Exception exc)
        {
            exc.printStackTrace();
            AMLog.fatal("RepairFatalError : Exception while trying to get admin Emailid "+exc);
        }
        finally
        {
            try
            {
                if(result != null)
                    result.close();
            }
            catch(Exception exc)
            {
                exc.printStackTrace();
            }
        }
    }

    private String replaceStdHeaders(String htmlMess)
    {
        // Fills the localized headings of the template in a chain, blanks ~mytable~ and inserts
        // the default user-info text built with the product name.
        String topheading = FormatUtil.findReplace(htmlMess, "~topheading~", FormatUtil.getString("am.webclient.managermail.fatalerrormail.topheading.text"));		
        String reasonHead = FormatUtil.findReplace(topheading, "~reason~", FormatUtil.getString("webclient.fault.customview.reason"));
        String rcHead = FormatUtil.findReplace(reasonHead, "~msg~", FormatUtil.getString("am.webclient.messages"));
        String addInfoHead = FormatUtil.findReplace(rcHead, "~addinfo~",FormatUtil.getString("am.webclient.managermail.additionalinfo.text")); 
        String  reportHead= FormatUtil.findReplace(addInfoHead, "~reportby~",FormatUtil.getString("am.webclient.managermail.reportby.text")); 
        String  myTablehead= FormatUtil.findReplace(reportHead, "~mytable~"," ");
        String userinfoStr = FormatUtil.getString("am.webclient.mail.default.message.text",new String[]{FormatUtil.getString("product.name")});
        String  userinforpl= FormatUtil.findReplace(myTablehead, "~userinfo~", userinfoStr);
        String  productname= FormatUtil.findReplace(userinforpl, "~product name~", FormatUtil.getString("product.name"));
        return productname;
    }

    private void restartAM()
    {
        // Windows is detected from the os.name prefix, checked in either letter case.
        String osName=System.getProperty("os.name");
        boolean iswindows=(osName.startsWith("Windows")||osName.startsWith("windows"));
        FileWriter fw= null;
        try
        {
            // Each restart step is written to a rotating file under logs/restartlogs.
            fw=getRestartLogFile();
            String line="";

            restartlog(fw,"RepairFatalErrors : Restart script is being called");
            restartlog(fw,"RepairFatalErrors : Applications Manager is about to shutdown for auto-restart");
            Process p=null;
            if(iswindows)
            {
                //Stopping the mysql database in Windows before restarting
                String script="cmd /C ."+File.separator+"bin"+File.separator+"stopMySQL.bat";
                try
                {
                    System.out.println("Trying to stop mysql for  auto-restart");
                    restartlog(fw,"RepairFatalErrors : Trying to stop mysql for  auto-restart");
                    Runtime.getRuntime().exec(script);
                    // Waits three seconds so the database stop script can act before the start
                    // script runs.
                    Thread.sleep(3000);
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
                // sleep_start is passed to the start script, which is launched from the install
                // root.
                script = "cmd /C ."+File.separator+".."+File.separator+"startApplicationsManager.bat sleep_start";

                try{
                    // The log is closed before the start script runs, and the finally block closes
                    // it again.
                    fw.close();
                }catch(Exception exc){
                    exc.printStackTrace();
                }		
                try{			
                    // Reads and prints the script's output until the stream ends, so this thread
                    // waits for the script to finish.
                    p =Runtime.getRuntime().exec(script);
                    BufferedReader reader=new BufferedReader(new InputStreamReader(p.getInputStream()));
                    String s="";
                    while((s=reader.readLine())!=null)
                        System.out.println(s);
                    reader.close();
                }catch(Exception e)
                {

                }
            }
            if(!iswindows)
            {
                // On other systems the start script is launched first, in the background, and the
                // current process is killed afterwards.
                String script="sh ./../startApplicationsManager.sh sleep_start";

                Runtime.getRuntime().exec(script);

                try{
                    // Removes a leftover mysql.sock so the restarted database does not find an old
                    // socket file.
                    File mysqlsockfile=new File("./mysql/mysql.sock");
                    if(mysqlsockfile.exists())
                        mysqlsockfile.delete();
                    restartlog(fw,"RepairFatalErrors: Terminating AM process");
                    try{
                        fw.close();
                    }catch(Exception exc){
                        exc.printStackTrace();
                    }
                    // Kills with signal 9 every process whose ps line contains "working" and the
                    // current directory, which includes this process; output goes to
                    // errorfile2.txt.
                    String killCommand="kill -9 `ps -auxwwwwwww|grep working|grep  \\`pwd\\`|awk '{ print $2 } '` > errorfile2.txt 2>&1";
                    p=Runtime.getRuntime().exec(new String[] {"sh", "-c", killCommand });

                }
                catch(Exception exc){
                    exc.printStackTrace();
                }


            }
        }catch(Exception exc)
        {
            exc.printStackTrace();
            // Any other failure is written to the restart log before the writer is closed in
            // finally.
            restartlog(fw,"RepairFatalError : Error while restarting Applications Manager ");
        }finally{
            if(fw != null)
            {
                try{
                    fw.close();
                }catch(Exception exc){
                    exc.printStackTrace();

                }
            }

        }
    }
    /**
     * Static, so a settings change reaches every instance; an empty username leaves the earlier
     * username and auth values in place, and a null password keeps the old password.
     */
    public static void updateMailServerConfig(String smtpServer,String smtpPort,String username,String password)
    {
        smtpProps.put("mail.smtp.host",smtpServer);
        smtpProps.put("mail.smtp.port",smtpPort);
        if ( ( username != null ) && ( username.length() > 0 ) )
        {
            smtpProps.put("mail.smtp.username",username);
            smtpProps.put("mail.smtp.auth", "true");
        }
        if(password != null)
            smtpProps.put("mail.smtp.password", password);
    }
    /**
     * Writes one dated line; a write error is printed and does not stop the restart.
     */
    private void restartlog(FileWriter fw,String msg)
    {
        try{
            fw.write(new Date()+" : "+msg+"\n");

        }catch(Exception exc){
            exc.printStackTrace();
        }


    }
    /**
     * Returns a writer on the newest restartlogN.txt, moving to N+1 once that file has reached
     * 1000 lines; if the directory is missing it is created with restartlog0.txt.
     */
    private FileWriter getRestartLogFile()
    {
        File restartlogfile= null;
        FileWriter fw = null;
        File[] restartFiles;
        String name="";
        int largeNum=-1;
        int largeIndex=0;
        int linenumber=0;
        try{


            File restartDir = new File(".."+File.separator+"logs"+File.separator+"restartlogs");
            if(!restartDir.exists())        // if the directory is not there creating
            {                              // restartlog directory and then creating the file.. 
                restartDir.mkdir();
                fw=new FileWriter(".."+File.separator+"logs"+File.separator+"restartlogs"+File.separator+"restartlog0.txt");
                return fw;

            }

            restartFiles=restartDir.listFiles();

            for(int i=0;i<restartFiles.length;i++)
            {
                name=restartFiles[i].getName();
                if(name.startsWith("restartlog"))
                {
                    int namelength=name.length();
                    // The substring starts after the ten characters of "restartlog" and ends
                    // before ".txt", e.g. "restartlog12.txt" has length 16, offset 1 and yields
                    // "12".
                    int offset=namelength-15;
                    String fileNumber=name.substring(namelength-(5+offset),namelength-4);
                    int currentNum=Integer.parseInt(fileNumber);
                    if(currentNum > largeNum)  // getting the highest file number
                    {
                        largeNum=currentNum;
                        largeIndex=i;

                    }

                }


            }
            // largeIndex points at the file with the highest number, which is the one that is
            // appended to.
            restartlogfile=restartFiles[largeIndex];
            linenumber=Constants.getLinenumber(restartlogfile);
            if(restartlogfile != null)
            {
                // Below 1000 lines the file is opened in append mode; otherwise a new file
                // numbered one higher is started.
                if(linenumber < 1000) // checking no of lines in that file
                    fw=new FileWriter(restartlogfile,true);
                else
                {
                    largeNum++;
                    String fileName=".."+File.separator+"logs"+File.separator+"restartlogs"+File.separator+"restartlog"+largeNum+".txt";

                    fw=new FileWriter(fileName);
                }


            }
            else
                fw=new FileWriter(".."+File.separator+"logs"+File.separator+"restartlogs"+File.separator+"restartlog0.txt");

        }catch(Exception exc){
            exc.printStackTrace();

        }
        return fw;
    }

    /**
     * Static setter, so the new recipient applies to the next alert from any instance.
     */
    public static void setAdminEmailid(String adminEmail)
    {
        adminEmailid=adminEmail;
    }

    /**
     * Trims the Debug-Info folder when it grows past am.html.dirsize bytes: the oldest files are
     * deleted until the total falls under 80 percent of that limit, then empty folders are
     * removed.
     */
    public static void deleteOldFiles()
    {

        String rootDir=System.getProperty("webnms.rootdir");
        // The folder path is built as separator + webnms.rootdir + Debug-Info.
        File dir=new File(File.separator+rootDir+File.separator+"Debug-Info");
        ArrayList time=new ArrayList();    

        String[] children=dir.list();
        if(children!=null)
        {
            for(int i=0;i<children.length;i++)
            {
                String filename=children[i];
                AMLog.debug("File/Directory==>"+filename);
            }

        }
        if(dir.exists())
        {
            Vector fileList=FileUtils.listFiles(dir);
            long dSize=dirSize(fileList);
            AMLog.debug("the directory size=========>:"+dSize);

            // Default limit of 10485760 bytes (10 * 1024 * 1024), used when the property file
            // cannot be read or lacks the key.
            String sizeInProps="10485760";
            try
            {
                FileInputStream is= new FileInputStream("../conf/AMServer.properties");
                Properties props=new Properties();
                props.load(is);
                is.close();
                sizeInProps=props.getProperty("am.html.dirsize", sizeInProps);

            }catch(Exception ex)
            { 
                ex.printStackTrace();
            }
            AMLog.debug("the am server properties ============>:"+sizeInProps);
            HashMap newfileList=new HashMap();

            AMLog.debug("The size in props==>"+sizeInProps);

            // The 80 percent target is computed as a double and cut at the decimal point, e.g.
            // 10485760 * 0.8 gives "8388608.0", which becomes "8388608".
            String sizelimit=(Integer.parseInt(sizeInProps)*0.8)+"";

            sizelimit=((sizelimit.indexOf(".")!=-1)?sizelimit.substring(0,sizelimit.indexOf(".")):sizelimit);

            AMLog.debug("The size in props==>"+sizelimit);

            for(int i=0;i<fileList.size();i++)
            {

                File file=(File)fileList.get(i);
                String abspath=file.getAbsolutePath();

                // Only plain files count, and files whose path contains MySqlProcess or ThreadDump
                // are never deleted.
                if(file.isFile()&&(!abspath.contains("MySqlProcess"))&&(!abspath.contains("ThreadDump")))
                {
                    // Files are keyed by last-modified time; when that time is already taken, the
                    // key is shifted by the file's list index so both files stay in the map.
                    if(time.contains(file.lastModified()))
                    {
                        newfileList.put((file.lastModified()+i), file);
                        if(newfileList.containsKey(file.lastModified()+i))
                        {
                            time.add(file.lastModified()+i);

                        }else
                        {
                            newfileList.put(file.lastModified()+i+1, file); 
                            time.add(file.lastModified()+i+1);
                        }
                    }else
                    {
                        newfileList.put(file.lastModified(), file);
                        time.add(file.lastModified());

                    }
                }      
            }

            // Sorts the timestamps newest first by swapping, so the last entry is always the
            // oldest file.
            for(int y=0;y<time.size();y++)
            {

                long firstTime=(Long)time.get(y);
                for(int x=y+1;x<time.size();x++)
                {
                    long nextTime=(Long)time.get(x);
                    if(firstTime<nextTime)
                    {
                        time.set(x,(Long)firstTime);
                        time.set(y, nextTime);
                        firstTime=nextTime;
                    }  
                }
            }

            // Pruning starts only above the full limit but continues down to the lower 80 percent
            // target, so it does not run again on every small increase.
            if(dSize>Long.parseLong(sizeInProps))
            {
                AMLog.debug("The size before manage===>"+dSize);
                AMLog.debug("The limited size==>"+Long.parseLong(sizeInProps));

                while(dSize > Long.parseLong(sizelimit))
                {
                    try{
                        // Takes the oldest remaining file; its size is read before deleting so the
                        // running total can be lowered.
                        File delFile=(File)newfileList.get((Long)time.get(time.size()-1));
                        long delFileLen=delFile.length();
                        boolean deleted= delFile.delete();
                        if(deleted)
                        {

                            newfileList.remove((Long)time.get(time.size()-1));
                            time.remove(time.size()-1);
                            time.trimToSize();
                            dSize-=delFileLen;
                        }
                        else
                        {
                            time.remove(time.size()-1);
                            time.trimToSize();
                        }
                    }catch(Exception ex)
                    {

                        time.remove(time.size()-1);
                        time.trimToSize();
                    }
                }

                // After pruning, empty folders left behind are removed.
                manageFolders(dir.listFiles());
                AMLog.debug("The size after manage===>"+dirSize(FileUtils.listFiles(dir)));
            }	
        }   
    }

    /**
     * Recursively deletes empty directories; a parent whose only children were empty folders is
     * checked before they are removed, so it stays until a later call.
     */
    public static void manageFolders(File[] files){
        for  (int i=0; i < files.length; i++)
        {
            File filename=files[i];
            if(filename.isDirectory()){
                if(filename.listFiles().length>0){
                    manageFolders(filename.listFiles());
                }else{
                    filename.delete();
                }
            }
        } 
    }   

    /**
     * Sums File.length() over the given entries.
     */
    public static long dirSize(Vector fileList)  
    {

        long dirSize=0L;
        for(int i=0;i<fileList.size();i++)
        {
            File file=(File)fileList.get(i);
            dirSize+=file.length();
        }
        return dirSize;
    }

    /**
     * Deletes JREMonitor and MySQLMonitor files under html/Data older than their retention days
     * and removes the matching AM_MONITOR_DEBUG_INFO rows in one batch.
     */
    public static void deleteOldHTMLDataFiles(){
        PreparedStatement stmt=null;
        try{
            AMConnectionPool.getInstance();
            // Uses the shared connection pool, not this class's own connection; one prepared
            // delete is reused for every batch entry.
            stmt = AMConnectionPool.getConnection().prepareStatement("delete from AM_MONITOR_DEBUG_INFO where TYPE=? and URL=?");
            String rootDir=System.getProperty("webnms.rootdir");

            File dir=new File(File.separator+rootDir+File.separator+"html"+File.separator+"Data");
            // The root directory's length is used below to cut that many leading characters from
            // each absolute path to form the stored URL.
            int length = rootDir.length();
            String[] children=dir.list();
            if(children!=null)
            {
                for(int i=0;i<children.length;i++)
                {
                    String filename=children[i];
                    AMLog.debug("HTMLData File/Directory ==>"+filename);
                }

            }
            if(dir.exists())
            {
                Vector fileList=FileUtils.listFiles(dir);
                long dSize=dirSize(fileList);
                AMLog.debug("HTMLData directory size=========>:"+dSize);

                // Both retention periods default to 30 days and can be overridden in
                // AMServer.properties.
                String jredaysBack = "30";
                String mysqldaysBack = "30";
                try
                {
                    FileInputStream is= new FileInputStream("../conf/AMServer.properties");
                    Properties props=new Properties();
                    props.load(is);
                    is.close();
                    if(props.getProperty("am.htmldata.jre.daystoretain") != null){
                        jredaysBack=props.getProperty("am.htmldata.jre.daystoretain");
                    }
                    if(props.getProperty("am.htmldata.mysql.daystoretain") != null){
                        mysqldaysBack=props.getProperty("am.htmldata.mysql.daystoretain");
                    }
                }
                catch(Exception ex)
                { 
                    ex.printStackTrace();
                }
                AMLog.debug("the am server properties am.htmldata.jre.daystoretain ============>:"+jredaysBack);
                AMLog.debug("the am server properties am.htmldata.mysql.daystoretain============>:"+mysqldaysBack);

                // Days are converted to milliseconds with a long factor, e.g. 30 days is
                // 2592000000 ms before now; files modified earlier than that are purged.
                long jrepurgeTime = System.currentTimeMillis() -(Integer.parseInt(jredaysBack)*24*60*60*1000L);
                long mysqlpurgeTime = System.currentTimeMillis() -(Integer.parseInt(mysqldaysBack)*24*60*60*1000L);
                for(int i=0;i<fileList.size();i++)
                {
                    File file=(File)fileList.get(i);
                    String abspath=file.getAbsolutePath();
                    if(file.isFile()){
                        if(abspath.contains("JREMonitor")){
                            String name = file.getName();
                            if(file.lastModified() < jrepurgeTime){
                                boolean isfileDeleted = file.delete();
                                if(!isfileDeleted){
                                    AMLog.debug("Unable to delete JREMonitor debug info file: "+file);
                                }
                                // The row is queued for deletion even when the file delete failed,
                                // so the table and the folder may then differ.
                                stmt.setString(1, "Thread Dump");
                                // Backslashes are turned into forward slashes so Windows paths
                                // match the stored URL form.
                                stmt.setString(2, abspath.substring(length,abspath.length()).replaceAll("\\\\","/"));
                                stmt.addBatch();
                            }
                        }else if(abspath.contains("MySQLMonitor")){
                            String name = file.getName();
                            if(file.lastModified() < mysqlpurgeTime){
                                boolean isfileDeleted = file.delete();
                                if(!isfileDeleted){
                                    AMLog.debug("Unable to delete MySQLMonitor debug info file: "+file);
                                }
                                // MySQLMonitor files are matched with the type "Process list"; the
                                // JREMonitor ones above use "Thread Dump".
                                stmt.setString(1, "Process list");
                                stmt.setString(2, abspath.substring(length,abspath.length()).replaceAll("\\\\","/"));
                                stmt.addBatch();
                            }
                        }

                    }
                }
                try{
                    // All queued deletes run together; a batch failure is printed and does not
                    // undo the file deletions.
                    stmt.executeBatch();

                }catch(Exception e){
                    e.printStackTrace();
                }



            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{

            try{
                // If the pool connection failed, stmt is null here and the resulting exception is
                // caught and printed.
                stmt.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }


}
