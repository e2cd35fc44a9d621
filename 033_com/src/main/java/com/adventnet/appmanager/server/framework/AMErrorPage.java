/*
 * Writes an HTML error page for a failed server start and shows it in the web client, and keeps
 * startup and shutdown records under the logs folder of webnms.rootdir. openPage writes the page
 * through setMessage and switches the startup notifier to it, or shows a Swing dialog instead when
 * free disk space is under 16 KB. getOListDiv and getQLinksDiv feed generateHtml, which builds a
 * bordered, titled ordered list that callers can pass to openPage as the troubleshooting section.
 * createAPMStartupDetailsFile resets StartupDetails.properties at startup, and
 * updateAPMStartupDetailsFile later records the outcome, message, error time and process IDs into
 * it. occupiedPortsInfo is static state shared through its getter and setter.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.util.StartUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.metrack.util.TrackerUninstallUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.ArrayUtils;

/**
 * <p/>
 * This class takes care of writing the errorclient.html file.
 * <p/>
 * The file will be rendered in a web client when APM server fails to start.
 */
public class AMErrorPage
{
    /**
     * Relative to the working directory. The same path is written by setMessage and passed to
     * switchtoErrorPage and execute.
     */
    private static final String FILE_PATH = "." + File.separator + "errorclient.html"; 

    /**
     * Locale.ENGLISH keeps month abbreviations in English whatever the default locale is.
     */
    public static final SimpleDateFormat LOG_TIME_FORMAT = new SimpleDateFormat("dd MMM yyyy HH:mm:ss:SSS", Locale.ENGLISH);
    /**
     * Each log path falls back to the working directory when webnms.rootdir is unset, giving for
     * example ./logs/StartupLogs.txt on Unix-like systems.
     */
    public static final String STARTUP_LOGACTION_FILE = System.getProperty("webnms.rootdir", ".") + File.separator + "logs" + File.separator + "StartupLogs.txt";
    public static final String STARTUP_INFO_LOGACTION_FILE = System.getProperty("webnms.rootdir", ".") + File.separator + "logs" + File.separator + "StartupInfoLogs.txt";
    public static final String STARTUP_PG_LOGACTION_FILE = System.getProperty("webnms.rootdir", ".") + File.separator + "logs" + File.separator + "StartupPgErrors.txt";
    public static final String STARTUP_DETAILS_FILE = System.getProperty("webnms.rootdir", ".") + File.separator + "logs" + File.separator + "StartupDetails.properties";
    public static final String SHUTDOWN_LOGACTION_FILE = System.getProperty("webnms.rootdir", ".") + File.separator + "logs" + File.separator + "ShutdownLogs.txt";
    public static final String SHUTDOWN_INFO_LOGACTION_FILE = System.getProperty("webnms.rootdir", ".") + File.separator + "logs" + File.separator + "ShutdownInfoLogs.txt";
    public static final String SHUTDOWN_INFO_PROPER_FILE = System.getProperty("webnms.rootdir", ".") + File.separator + "logs" + File.separator + "ProperShutdownTime.txt";
    /**
     * 16384 bytes is 16 KB, the threshold openPage checks.
     */
    private static final long MIN_DISK_SIZE_BYTES = 16384L;
    //Variable to store occupied port information
    public static String occupiedPortsInfo = "";

    public static String getOccupiedPortsInfo()
    {
        return AMErrorPage.occupiedPortsInfo;
    }

    public static void setOccupiedPortsInfo(String occupiedPortsInfo)
    {
        AMErrorPage.occupiedPortsInfo = occupiedPortsInfo;
    }
    /**
     * Any exception, including one from the notifier, is printed and swallowed, so callers never
     * learn that the page failed to show.
     */
    public static void openPage(String message)
    {
        try
        {
            // Free space is measured on the partition of the working directory, where FILE_PATH is
            // written.
            long freebytes = new File(".").getFreeSpace();
            if (freebytes < MIN_DISK_SIZE_BYTES)
            {
                //File is not created if the disk space is less than 16KB
                JOptionPane.showMessageDialog(null, message, "Applications Manager", JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                //File will be created with more than 16KB of disk space .
                setMessage(message);
                // The web client is started only when it is not open yet, and the page switch
                // below happens in both cases.
                if (!APMStartupStatusNotifier.isWebclientOpened())
                {
                    APMStartupStatusNotifier.getInstance().initWebclient();  // web server startup
                }
                APMStartupStatusNotifier.switchtoErrorPage(FILE_PATH);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the error page with the title, the message (HTML; line breaks kept) below it and
     * the troubleshooting section (see constructTroubleshootSection) after them.
     */
    public static void openPage(String title, String message, String troubleshootSection)
    {
        // Title "Port busy", message "a\nb" and section S give "Port busy<br><br><span
        // style='font-weight:normal'>a<br>b</span>S". A null title or section counts as empty, and
        // a null or empty message adds no span.
        StringBuilder sb = new StringBuilder(title == null ? "" : title);
        if (message != null && !message.isEmpty())
        {
            sb.append("<br><br><span style='font-weight:normal'>").append(message.replace("\n", "<br>")).append("</span>");
        }
        openPage(sb.append(troubleshootSection == null ? "" : troubleshootSection).toString());
    }

    /**
     * The steps as a numbered list under "Kindly check the following to find the cause" (HTML),
     * for openPage.
     */
    public static String constructTroubleshootSection(List<String> steps)
    {
        // Steps ["Check port", "", "Check DB"] give the titled div with "1. Check port" and "2.
        // Check DB". Empty steps are skipped without using up a number.
        return getOListDiv("Kindly check the following to find the cause", steps);
    }

    /**
     * Rewrites the whole page on each call, since FileOutputStream truncates the file. The message
     * is inserted as raw HTML, so titles and troubleshooting divs render as markup. Failures are
     * printed and leave no page change.
     */
    private static void setMessage(String message)
    {
        FileOutputStream fos = null;
        try
        {
            File file = new File(FILE_PATH);

            if (!file.exists())
            {
                //if file is not present, create the new file 
                file.createNewFile();
            }

            StringBuilder sb = new StringBuilder();

            // Shown as the installation path. It is the parent of the working directory, or empty
            // when that cannot be resolved.
            String homedir = getAmHome();
            
            sb.append("<!DOCTYPE html>\n");
            sb.append("<html>\n");
            sb.append("<head>\n");
            sb.append("<meta http-equiv='Content-Type' content='text/html' charset='utf-8'/>\n");
            sb.append("<link REL='icon' HREF='./favicon.ico'>\n");
            sb.append("<link href='./images/commonstyle.css' rel='stylesheet' type='text/css'>\n");
            sb.append("<title>Applications Manager</title>\n");
            sb.append("</head>\n");
            sb.append("<body style='padding-left:5px;font-family:arial;'>\n");
            sb.append("<img src='./images/apm-logo.svg'>\n");
            sb.append("<h3 class='error-txt'>\n");
            sb.append("<span style='font-size:20px'>&#9888;</span>&nbsp;\n");
            sb.append("<b> <span>"+message+"</span></b>\n");
            sb.append("</h3>\n");
            sb.append("<i>&nbsp;&emsp;&emsp;\n");
            sb.append("<span><b>Installation path</b>: "+homedir+"</span>\n");
            sb.append("</i></br></br>\n");
            sb.append("<span>For technical support please visit <a class='staticlinks-blue' href='https://support.vendor.example/support.html' target=\"_blank\"><b><i>Applications Manager Support</i></b></a> or Mail to <a href='mailto:support@vendor.example'><i><b>support@vendor.example</b></i></a></span>\n");
            sb.append("</body>\n");
            sb.append("</html>");
            
            byte[] b = sb.toString().getBytes();
            fos = new FileOutputStream(file);
            fos.write(b);          

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (fos != null)
                {
                    fos.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
   
    /**
     * Opens the page with the operating system's default handler: "cmd /c start" on Windows and
     * xdg-open elsewhere. The process is started without waiting for it.
     */
    private static void execute()
    {
        try
        {
            List<String> commands = new ArrayList<>();
            if (iswindows())
            {
                commands.add("cmd");
                commands.add("/c");
                commands.add("start");
            }
            else
            {
                commands.add("xdg-open");
            }
            
            commands.add(FILE_PATH);
            
            ProcessBuilder pb = new ProcessBuilder(commands);
            pb.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public static String getAmHome()
    {
        try
        {
            // For a working directory /opt/app/bin this gives /opt/app.
            return new File("./../").getCanonicalPath();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }
    public static boolean iswindows()
    {
        String osName = System.getProperty("os.name");
        // Only a leading "Windows" or "windows" counts. Other capitalizations do not match.
        return osName.startsWith("Windows") || osName.startsWith("windows");
    }

    /**
     * Used to create ordered (<ol>) list based on the input list
     * @param title
     * @param list
     * @return html string
     */
    public static String getOListDiv(String title, List<String> list)
    {
        return generateHtml(title, list);
    }
    
    /**
     * Used to create ordered (<ol>) list of links based on the input map
     * @param title
     * @param map
     * @return html string
     */
    public static String getQLinksDiv(String title, Map<String, String> map)
    {
        // A map entry "/help" to "Help" becomes one numbered, underlined link item opening in a
        // new tab.
        return generateHtml(title, map);
    }
    
    /**
     * Returns "" when the title is null or empty, when obj is null, and on any exception. A Map is
     * read as URL to display name and a List as plain items. Any other type yields the title with
     * an empty list.
     */
    private static String generateHtml(String title, Object obj)
    {
        String content = "";
        try
        {
            if((title != null && !title.isEmpty()) && obj != null)
            {
                StringBuilder sb = new StringBuilder();
    
                // This value is used as text-decoration and not as the list marker. Map links get
                // underlined, plain items stay undecorated.
                String decStyle = "none";
                if(obj instanceof Map)
                {
                    Map<?, ?> qlink = (Map)obj;
                    for(Map.Entry<?, ?> entry : (qlink.entrySet()))
                    {
                        String url = (String)entry.getKey();
                        String dispname = (String)entry.getValue();
                        // Only pairs whose URL and name are both non-empty are emitted. A
                        // non-String key or value throws ClassCastException, which the outer catch
                        // turns into an empty section.
                        if((url != null && !url.isEmpty()) && ((dispname != null && !dispname.isEmpty())))
                        {
                            sb.append("<li style='list-style-type:decimal'><a href='"+url+"' target='_blank'>"+dispname+"</a></li>\n");
                        }
                    }
                    decStyle = "underline";
                }
                else if(obj instanceof List)
                {
                    List<?> list = (List)obj;
                    // j counts only the emitted items, so ["a", "", "b"] is written as "1. a" and
                    // "2. b".
                    int j = 1;
                    for(int i=0; i<list.size(); i++)
                    {
                        String listItem = (String)list.get(i);
                        if(listItem != null && !listItem.isEmpty())
                        {
                            sb.append("<li>"+j++ +". "+listItem+"</li>\n");
                        }
                    }
                }
                // The title sits above the ol inside the bordered div.
                content = applyDivStyle(title.concat(applyListStyle(sb.toString(), decStyle)));   
            }
            return content;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }
    private static String applyListStyle(String html, String decoration)
    {
        return "\n<ol style='font-weight:normal;padding-left:25px;text-decoration:"+decoration+"'>\n" + html + "</ol>\n";
    }
    private static String applyDivStyle(String html)
    {
        return "<div style='border:1px solid #e3e3e3;margin:10px 100px 20px 20px;padding:10px 5px 5px 20px;line-height:24px;'>\n" + html + "</div>\n";
    }

    /**
     * Write messages to StartupLogs.txt
     */
    public static void writeStartupAction(String message)
    {
        writeStartupAction(message, false);
    }

    /**
     * Appends the message to StartupLogs.txt and passes it, with the success flag, to
     * writeUninstallProps. Any failure is only printed.
     */
    public static void writeStartupAction(String message, boolean isSuccessfullyStarted)
    {
        try
        {
            StartUtil.writeMessageToFile(message, STARTUP_LOGACTION_FILE);
            TrackerUninstallUtil.writeUninstallProps(message, isSuccessfullyStarted);
        }
        catch (Exception ex)
        {
            ex.printStackTrace(); 
        }
    }
    /**
     * Write messages to StartupInfoLogs.txt
     */
    public static void writeStartupInfoAction(String message)
    {
        // Unlike writeStartupAction, this does not catch anything itself.
        StartUtil.writeMessageToFile(message, STARTUP_INFO_LOGACTION_FILE);
    }
    public static void writeStartupPgAction(String message)
    {
        StartUtil.writeMessageToFile(message, STARTUP_PG_LOGACTION_FILE);
    }
    public static void writeShutdownAction(String message)
    {
        writeShutdownAction(message, false);
    }
    /**
     * Write messages to ShutdownLogs.txt
     */
    public static void writeShutdownAction(String message, boolean isSuccessfullyStopped)
    {
        try
        {
            StartUtil.writeMessageToFile(message, SHUTDOWN_LOGACTION_FILE);
            // Same flow as writeStartupAction, but tagged "Shutdown" for writeUninstallProps.
            TrackerUninstallUtil.writeUninstallProps(message, isSuccessfullyStopped, "Shutdown");
        }
        catch (Exception ex)
        {
           ex.printStackTrace();
        }
    }
    
     /**
     * Write messages to ShutdownInfoLogs.txt
     */
    public static void writeShutdownInfoAction(String message)
    {
        try
        {
            StartUtil.writeMessageToFile(message, SHUTDOWN_INFO_LOGACTION_FILE);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
     /**
     * Write messages to ProperShutdownTime.txt
     */
    public static void insertProperShutdownTime(long shutdownTime)
    {
        try
        {
            File shutdownFile = new File(SHUTDOWN_INFO_PROPER_FILE);
            if (!shutdownFile.exists())
            {
                shutdownFile.createNewFile();
            }
            if (shutdownFile.exists())
            {
                // Stored as apm.shutdowntime followed by the millisecond value passed in.
                StartUtil.writeMessagetoPropertyFile("apm.shutdowntime=" + shutdownTime, SHUTDOWN_INFO_PROPER_FILE);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /*Write details to StartupDetails.properties like ProductStartedTime and 
    IsSuccessfullyStarted and overwrite the file during APM startup.
    */
    public static void createAPMStartupDetailsFile()
    {
        try
        {
            // Rebuilds the file from scratch, and only ApmProcessId and isFirstStarted are carried
            // over from the old content. The start time comes from product.started.time, or the
            // current time when it is unset.
            Properties startUpErrorProps = new Properties();
            File propFile = new File(STARTUP_DETAILS_FILE);
            // isFirstStarted is set to false only for a newly created file. A value already in the
            // file overrides it below.
            if (!propFile.exists())
            {
                propFile.createNewFile();
                startUpErrorProps.setProperty("isFirstStarted", "false");
            }
            startUpErrorProps.setProperty("ProductStartedTime", System.getProperty("product.started.time", String.valueOf(System.currentTimeMillis())));
            startUpErrorProps.setProperty("IsSuccessfullyStarted", "false");
            startUpErrorProps.setProperty("StartupDetails", "");
            Properties prop = new Properties();
            // The old file is read after the fresh values are prepared. A file that was just
            // created is empty, so ApmProcessId is stored as "".
            try (FileInputStream fis = new FileInputStream(propFile)) { prop.load(fis); }
            StartUtil.printStr("createAPMStartupDetailsFile() :: apmprocessid already present in file : "+prop.getProperty("ApmProcessId", ""));
            startUpErrorProps.setProperty("ApmProcessId", prop.getProperty("ApmProcessId", ""));
            if (prop.getProperty("isFirstStarted") != null)
            {
                startUpErrorProps.setProperty("isFirstStarted", prop.getProperty("isFirstStarted"));
            }
            // The store replaces the whole file, so keys such as ErrorOccurredTime from an earlier
            // run are dropped.
            try (FileOutputStream fos = new FileOutputStream(STARTUP_DETAILS_FILE)) { startUpErrorProps.store(fos, "Properties for APM Startup Details"); }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /*Write details to StartupDetails.properties like ProductStartedTime and IsSuccessfullyStarted and overwrite the file during APM startup.
    */
    public static void updateAPMStartupDetailsFile(String message)
    {
        updateAPMStartupDetailsFile(message, false);
    }
    
    /*Write details to StartupDetails.properties like ProductStartedTime and 
    IsSuccessfullyStarted and overwrite the file during APM startup.
    */
    public static void updateAPMStartupDetailsFile(String message, boolean isSuccessfullyStarted)
    {
        try
        {
            File propFile = new File(STARTUP_DETAILS_FILE);
            Properties startUpErrorProps = new Properties();
            // An existing file is loaded so that its keys survive the rewrite. A missing one is
            // created with only ProductStartedTime.
            if (propFile.exists())
            {
                try (FileInputStream fis = new FileInputStream(propFile)) { startUpErrorProps.load(fis); }
            }
            else
            {
                propFile.createNewFile();
                startUpErrorProps.setProperty("ProductStartedTime", System.getProperty("product.started.time", String.valueOf(System.currentTimeMillis())));
            }
            startUpErrorProps.setProperty("IsSuccessfullyStarted", String.valueOf(isSuccessfullyStarted));
            // A null message makes setProperty throw here. The exception is caught and nothing is
            // stored.
            startUpErrorProps.setProperty("StartupDetails", message);
            
            //Append the current PID only if it is not already stored in the file
            StartUtil.printStr("Got processid : "+System.getProperty("ApmProcessId"));
            String apmPid = System.getProperty("ApmProcessId");
            String pidInFile = startUpErrorProps.getProperty("ApmProcessId", "");
            StartUtil.printStr("PID present in startupdetails.properties : "+pidInFile);
            // The current PID is appended only when absent: "1200" with PID 1300 gives
            // "1200,1300", and "" or no entry gives "1300".
            String[] pidArr = pidInFile.split(",");
            
            if(apmPid != null && !ArrayUtils.contains(pidArr, apmPid))
            {
                apmPid = pidInFile.isEmpty() ? apmPid : pidInFile+","+apmPid;
            }
            else
            {
                // When the system property is unset or already listed, the stored list is kept as
                // it is.
                apmPid = pidInFile;
            }
            
            StartUtil.printStr("PID to set in file : "+apmPid);
            startUpErrorProps.setProperty("ApmProcessId", apmPid);
            
            // In plugin mode the restart hint is reworded, and StartupDetails is set again below
            // so that the reworded text replaces the one set above.
            if(PluginUtil.isPlugin() && message.contains("Restart Applications Manager"))
            {
                message = message.replace("Restart Applications Manager", "Restart OpManager");
            }
            
            startUpErrorProps.setProperty("StartupDetails", message);
            // A failed start stamps ErrorOccurredTime. A successful start sets isFirstStarted to
            // true only when it was false or absent.
            if (!isSuccessfullyStarted)
            {
                startUpErrorProps.setProperty("ErrorOccurredTime", String.valueOf(System.currentTimeMillis()));
            }
            else if("false".equalsIgnoreCase(startUpErrorProps.getProperty("isFirstStarted", "false")))
            {
                startUpErrorProps.setProperty("isFirstStarted", String.valueOf(isSuccessfullyStarted));
            }
            try (FileOutputStream fos = new FileOutputStream(STARTUP_DETAILS_FILE)) { startUpErrorProps.store(fos, "Properties for APM Startup Details"); }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
