/*
 * Shows startup failures to the user and records startup and shutdown outcomes on disk. openPage
 * writes a standalone HTML error page into the working directory and launches the OS default
 * opener on it. If disk space is too low for that, it shows a Swing dialog instead. getOListDiv
 * and getQLinksDiv build HTML fragments that callers can embed in that message. The write methods
 * append sanitized, GMT-timestamped lines to the startup or shutdown log and forward the same text
 * to TrackerUninstallUtil. The create/update pair keeps a properties file of startup status,
 * process ids and a first-start flag across runs.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.util.StartUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.metrack.util.TrackerUninstallUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.ArrayUtils;

public class AMErrorPage {
    
    /**
     * Relative to the process working directory: setMessage writes this path and execute hands the
     * same relative path to the opener, so both must run with the same working directory.
     */
    private static final String FILE_PATH = "."+File.separator+"errorclient.html";
    /**
     * One formatter is shared by both log writers, and each sets it to GMT before formatting, so
     * timestamps are GMT whatever the host time zone.
     */
    private static final SimpleDateFormat LOG_TIME_FORMAT = new SimpleDateFormat("dd MMM yyyy HH:mm:ss:SSS");
    /**
     * These paths are computed once at class load; if webnms.rootdir is unset then, string
     * concatenation makes each path start with "null".
     */
    public static final String STARTUP_LOGACTION_FILE=System.getProperty("webnms.rootdir")+File.separator+"logs"+File.separator+"StartupLogs.txt";
    public static final String STARTUP_DETAILS_FILE=System.getProperty("webnms.rootdir")+File.separator+"logs"+File.separator+"StartupDetails.properties";
    public static final String SHUTDOWN_LOGACTION_FILE=System.getProperty("webnms.rootdir")+File.separator+"logs"+File.separator+"ShutdownLogs.txt";
    /**
     * Below this many free bytes (16384) no page file is written; the message goes to a dialog
     * instead.
     */
    private static final long MIN_DISK_SIZE_BYTES = 16384L; //16KB
    /**
     * Mutable static text that callers set and read through the accessors below; it starts as an
     * empty string.
     */
    public static String occupiedPortsInfo = "";
    
    public static String getOccupiedPortsInfo() {
        return occupiedPortsInfo;
    }
    public static void setOccupiedPortsInfo(String occupiedPortsInfo) {
        AMErrorPage.occupiedPortsInfo = occupiedPortsInfo;
    }
    public static void openPage(String message)
    {
        try
        {
            // Free space is measured on the partition holding the working directory, which is also
            // where the page file would be written.
            long freebytes = new File(".").getFreeSpace(); 
            if(freebytes < MIN_DISK_SIZE_BYTES){
                JOptionPane.showMessageDialog(null, message, "Applications Manager", JOptionPane.ERROR_MESSAGE);
            }else{
                setMessage(message);
                execute();    
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    private static void setMessage(String message)
    {
        FileOutputStream fos = null;
        try
        {
            // The file is created if missing, and the FileOutputStream below truncates it, so each
            // call replaces the previous page entirely.
            File file = new File(FILE_PATH);
            if(!file.exists())
            {
                file.createNewFile();
            }
            StringBuilder sb = new StringBuilder();
            // This is the canonical parent of the working directory, or "" if it cannot be
            // resolved (see getAmHome).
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
            sb.append("<img src='./images/am_logo.png'>\n");
            sb.append("<h3 class='error-txt'>\n");
            sb.append("<span style='font-size:20px'>&#9888;</span>&nbsp;\n");
            // The message is inserted without escaping, so callers can pass markup such as the div
            // fragments built by getOListDiv or getQLinksDiv.
            sb.append("<b> <span>"+message+"</span></b>\n");
            sb.append("</h3>\n");
            sb.append("<i>&nbsp;&emsp;&emsp;\n");
            sb.append("<span><b>Installation path</b>: "+homedir+"</span>\n");
            sb.append("</i></br></br>\n");
            sb.append("<span>For technical support please visit <a class=\'staticlinks-blue\' href='https://www.vendor.example/support.html' target=\"_blank\"><b><i>Applications Manager Support</i></b></a> or Mail to <a href='mailto:support@vendor.example'><i><b>support@vendor.example</b></i></a></span>\n");
            sb.append("</body>\n");
            sb.append("</html>");
            byte[] bytes = sb.toString().getBytes();
            fos = new FileOutputStream(file);
            fos.write(bytes);
        }catch (Exception e) {
            e.printStackTrace();
        }finally
        {
            try
            {
                if(fos!=null)
                {
                    fos.close();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Starts the opener without waiting for it or reading its output. On Windows this goes through
     * cmd /c start, elsewhere through xdg-open. A launch failure is only printed.
     */
    private static void execute() 
    {
        try 
        {
            List<String> commands = new ArrayList<>();
            if(iswindows())
            {
                commands.add("cmd");
                commands.add("/c");
                commands.add("start");
            }else
            {
                commands.add("xdg-open");
            }
            commands.add(FILE_PATH);
            ProcessBuilder pb = new ProcessBuilder(commands);
            pb.start();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the parent of the working directory, e.g. working dir /opt/app/bin gives /opt/app;
     * returns "" when canonicalization fails.
     */
    public static String getAmHome() 
    {
        try 
        {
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
        return osName.startsWith("Windows") || osName.startsWith("windows");
    }

    /**
     * Both public builders delegate to generateHtml, where the runtime type of the data argument
     * selects the list or link branch.
     */
    public static String getOListDiv(String title, List<String> list)
    {
        return generateHtml(title, list);
    }

    public static String getQLinksDiv(String title, Map<String, String> map)
    {
        return generateHtml(title, map);
    }

    /**
     * Returns "" when title is null or empty, when data is null, or when any exception occurs.
     * Otherwise the output is the title followed by an ordered list, both wrapped in the bordered
     * div. A data type that is neither Map nor List yields an empty list.
     */
    private static String generateHtml(String title ,Object data)
    {
        String content = "";
        try
        {
            if(title!=null && !title.isEmpty() && data!=null)
            {
                StringBuilder sb = new StringBuilder();
                String decStyle = "none";
                if(data instanceof Map)
                {
                    Map<?,?> qlink = (Map)data;
                    for(Map.Entry<?,?> entry : qlink.entrySet())
                    {
                        // Keys are URLs and values are display names; a non-String key or value
                        // throws ClassCastException, which the outer catch turns into an empty
                        // result.
                        String url = (String)entry.getKey();
                        String dispname = (String)entry.getValue();
                        if(url!=null && !url.isEmpty() && dispname!=null && !dispname.isEmpty())
                        {
                            // Map entries get their numbering from list-style decimal, and the
                            // whole list is underlined via decStyle.
                            sb.append("<li style='list-style-type:decimal'><a href='"+url+"' target='_blank'>"+dispname+"</a></li>\n");
                        }
                    }
                    decStyle = "underline";
                }else if(data instanceof List)
                {
                    List<?> list = (List)data;
                    // List items are numbered by hand with j, which advances only for non-empty
                    // items, e.g. ["a", "", "b"] gives "1. a" and "2. b".
                    int j = 1;
                    for(int i=0;i<list.size();i++)
                    {
                        String listItem = (String)list.get(i);
                        if(listItem!=null && !listItem.isEmpty())
                        {
                            sb.append("<li>"+(j++)+". "+listItem+"</li>\n");
                        }
                    }
                }
                content = applyDivStyle(title.concat(applyListStyle(sb.toString(),decStyle)));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Wraps list items in an ol whose text-decoration is "none" for plain lists and "underline"
     * for link lists.
     */
    private static  String applyListStyle(String html , String decoration)
    {
        return "\n<ol style='font-weight:normal;padding-left:25px;text-decoration:"+decoration+"'>\n"+html+"</ol>\n";
    }

    private static String applyDivStyle(String html)
    {
        return "<div style='border:1px solid #e3e3e3;margin:10px 100px 20px 20px;padding:10px 5px 5px 20px;line-height:24px;'>\n"+html+"</div>\n";
    }

    /**
     * Defaults to recording the message as an unsuccessful start.
     */
    public static void writeStartupAction(String message){
    	writeStartupAction(message, false);
    }
    public static void writeStartupAction(String message, boolean isSuccessfullyStarted){
    	FileWriter writer = null;
        try{
            // Trims the message, strips anything between angle brackets (non-greedy), then
            // collapses whitespace runs to one space, e.g. "<b>Port</b>  busy\n" becomes "Port
            // busy".
            message = message.trim().replaceAll("<.+?>", "").replaceAll("\\s+", " ").replaceAll(System.getProperty("line.separator"), " ");
            // When webnms.rootdir is unset the path is the placeholder itself and the replace
            // changes nothing. Otherwise the root directory is masked exactly as written.
            String path = System.getProperty("webnms.rootdir", "<APM_Working>");
            message = message.replace(path, "<APM_Working>");
            LOG_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
            // Opened in append mode; each call adds one line of the form "[dd MMM yyyy
            // HH:mm:ss:SSS] : message".
            writer = new FileWriter(STARTUP_LOGACTION_FILE, true);
            writer.write("["+LOG_TIME_FORMAT.format(new java.util.Date())+"] : "+message);
            writer.write(System.getProperty("line.separator"));
            writer.flush();
            // This runs only after the log write succeeds; a failed write skips it through the
            // catch.
            TrackerUninstallUtil.writeUninstallProps(message, isSuccessfullyStarted);
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            try{
                if(writer != null){
                    writer.close();
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }
    /**
     * Mirrors the startup writer with the same sanitizing and masking, but appends to the shutdown
     * log and tags the tracker call with "Shutdown".
     */
    public static void writeShutdownAction(String message){
    	writeShutdownAction(message,false);
    }
    public static void writeShutdownAction(String message, boolean isSuccessfullyStopped){
    	 FileWriter writer = null;
        try{
            message = message.trim().replaceAll("<.+?>", "").replaceAll("\\s+", " ").replaceAll(System.getProperty("line.separator"), " ");
            String path = System.getProperty("webnms.rootdir", "<APM_Working>");
            message = message.replace(path, "<APM_Working>");
            LOG_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
            writer = new FileWriter(SHUTDOWN_LOGACTION_FILE, true);
            writer.write("["+LOG_TIME_FORMAT.format(new java.util.Date())+"] : "+message);
            writer.write(System.getProperty("line.separator"));
            writer.flush();
            TrackerUninstallUtil.writeUninstallProps(message, isSuccessfullyStopped,"Shutdown");
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            try{
                if(writer != null){
                    writer.close();
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Creates the StartupDetails file, keeping any process id and first-start flag already stored in it
     * 
     */
    public static void createAPMStartupDetailsFile(){
    	try{    		
    		java.util.Properties startUpErrorProps = new java.util.Properties();
			File propFile = new File(STARTUP_DETAILS_FILE);
			// Only a newly created file is seeded with isFirstStarted=false; for an existing file
			// the stored value is copied over further down.
			if(!propFile.exists()){
				propFile.createNewFile();
				startUpErrorProps.setProperty("isFirstStarted", "false");
			}
			// The start time comes from the product.started.time system property when set,
			// otherwise the current time in milliseconds.
			startUpErrorProps.setProperty("ProductStartedTime", System.getProperty("product.started.time",String.valueOf(System.currentTimeMillis())));
			// Status and details are reset for the new run and filled in later by
			// updateAPMStartupDetailsFile.
			startUpErrorProps.setProperty("IsSuccessfullyStarted","false");
			startUpErrorProps.setProperty("StartupDetails","");
			Properties prop = new Properties();			
			// For a file just created this loads nothing, so ApmProcessId is stored as "".
			try (FileInputStream fis = new FileInputStream(propFile)) { prop.load(fis); }
			StartUtil.printStr("createAPMStartupDetailsFile() :: apmprocessid already present in file : "+prop.getProperty("ApmProcessId", ""));
			startUpErrorProps.setProperty("ApmProcessId",prop.getProperty("ApmProcessId", ""));
			if(prop.getProperty("isFirstStarted") != null){
				startUpErrorProps.setProperty("isFirstStarted", prop.getProperty("isFirstStarted"));
			}
			// store rewrites the whole file, so any earlier key not set above, such as
			// ErrorOccurredTime, is dropped here.
			try (FileOutputStream fos = new FileOutputStream(STARTUP_DETAILS_FILE)) { startUpErrorProps.store(fos, "Properties for APM Startup Details"); }
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
    /**
     * Defaults to recording a failed start.
     */
    public static void updateAPMStartupDetailsFile(String message) {
    	updateAPMStartupDetailsFile(message, false);
    }
    
    /**
     * Updates the StartupDetails file with the given startup status
     * 
     * @param message
     * @param isSuccessfullyStarted
     */
    public static void updateAPMStartupDetailsFile(String message, boolean isSuccessfullyStarted) {    	
    	try{    		
    		File propFile = new File(STARTUP_DETAILS_FILE);
    		java.util.Properties startUpErrorProps = new java.util.Properties();
    		// Loading an existing file keeps every earlier key; a new file starts with only
    		// ProductStartedTime.
    		if(propFile.exists()){
    			try (FileInputStream fis = new FileInputStream(propFile)) { startUpErrorProps.load(fis); }
    		}else{
    			propFile.createNewFile();
    			startUpErrorProps.setProperty("ProductStartedTime", System.getProperty("product.started.time",String.valueOf(System.currentTimeMillis())));
    		}
    		startUpErrorProps.setProperty("IsSuccessfullyStarted",String.valueOf(isSuccessfullyStarted));
    		startUpErrorProps.setProperty("StartupDetails",message);
    		
    		StartUtil.printStr("Got processid : "+System.getProperty("ApmProcessId"));
    		String apmPid = System.getProperty("ApmProcessId");
    		String pidInFile = startUpErrorProps.getProperty("ApmProcessId", "");
    		StartUtil.printStr("PID present in startupdetails.properties : "+pidInFile);
    		// ApmProcessId holds a comma-separated list. The current id is appended only when
    		// absent, e.g. "100" plus 200 gives "100,200", and "100" plus 100 stays "100". With no
    		// current id the stored list is kept; an empty list gives the current id alone.
    		String[] pidArr  = pidInFile.split(",");
    		if(apmPid != null && !ArrayUtils.contains(pidArr, apmPid)){
    			apmPid = pidInFile.isEmpty() ? apmPid : pidInFile + "," + apmPid;
    		}else{
    			apmPid = pidInFile;
    		}
    		StartUtil.printStr("PID to set in file : "+apmPid);
    		startUpErrorProps.setProperty("ApmProcessId",apmPid);
    		
    		// In plugin mode a fixed restart instruction in the message is rewritten; only the
    		// stored StartupDetails sees the new text.
    		if(PluginUtil.isPlugin() && message.contains("Restart Applications Manager")) {
    			message = message.replace("Restart Applications Manager", "Restart OpManager");
    		}
    		startUpErrorProps.setProperty("StartupDetails",message);
    		// A failure stamps ErrorOccurredTime in milliseconds. On success, isFirstStarted is
    		// set to true when it is absent or "false"; once it is true this method leaves it
    		// unchanged.
    		if(!isSuccessfullyStarted){
    			startUpErrorProps.setProperty("ErrorOccurredTime", String.valueOf(System.currentTimeMillis()));
    		}else if("false".equalsIgnoreCase(startUpErrorProps.getProperty("isFirstStarted", "false"))){
    			//marks the first successful start
    			startUpErrorProps.setProperty("isFirstStarted", String.valueOf(isSuccessfullyStarted));
    		}
    		try (FileOutputStream fos = new FileOutputStream(STARTUP_DETAILS_FILE)) { startUpErrorProps.store(fos, "Properties for APM Startup Details"); }
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }    
}
