/*
 * Shows a startup error as a desktop error dialog or as a generated HTML page handed to the
 * operating system's default opener, and appends startup problems to a timestamped log under the
 * root directory's logs folder. openPage picks the dialog or the page by free disk space. The page
 * path runs setMessage, which writes the file, then execute, which opens the same relative path.
 */
package com.adventnet.appmanager.server.framework;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class AMErrorPage {
 /**
  * Relative to the process working directory, so setMessage and execute write and open the same
  * file only while the working directory stays the same.
  */
 private static final String FILE_PATH        = "." + File.separator + "errorclient.html";
 private static final SimpleDateFormat LOG_TIME_FORMAT = new java.text.SimpleDateFormat("dd MMM yyyy HH:mm:ss:SSS");
 /**
  * Built once at class load; if webnms.rootdir is unset, string concatenation makes the path start
  * with the text null.
  */
 public static final String STARTUP_LOGACTION_FILE = System.getProperty("webnms.rootdir") + File.separator + "logs" + File.separator + "StartupLogs.txt";
 private static final long MIN_DISK_SIZE_BYTES = 16 * 1024L;        //16KB
 public static void openPage(String message) {
  try {
	long freebytes = new File(".").getFreeSpace();
	if (freebytes < MIN_DISK_SIZE_BYTES) {
	    // Below 16384 free bytes no file is written at all; the null parent means the dialog has
	    // no owning window.
	    JOptionPane.showMessageDialog((java.awt.Component)null, message, "Applications Manager", JOptionPane.ERROR_MESSAGE);
	} else {
	    // The page must be written before execute opens it; a write failure is only printed inside
	    // setMessage, and execute still runs.
	    setMessage(message);
	    execute();
	}
  } catch (Exception e) {
	e.printStackTrace();
  }
 }

 private static void setMessage(String message){
        FileOutputStream fos = null;
        try {
            File file = new File(FILE_PATH);
            if(!file.exists()){
             file.createNewFile();
            }
            StringBuilder sb = new StringBuilder();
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
            // The message is appended verbatim, so markup such as the blocks from getOListDiv
            // renders as HTML.
            sb.append("<b> <span>" + message + "</span></b>\n");
            sb.append("</h3>\n");
            sb.append("<i>&nbsp;&emsp;&emsp;\n");
            sb.append("<span><b>Installation path</b>: "+homedir+"</span>\n");
            sb.append("</i></br></br>\n");
            sb.append("<span>For technical support please visit <a class='staticlinks-blue' href='https://www.vendor.example/support.html' target=\"_blank\"><b><i>Applications Manager Support</i></b></a> or Mail to <a href='mailto:support@vendor.example'><i><b>support@vendor.example</b></i></a></span>\n");
            sb.append("</body>\n");
            sb.append("</html>");
            byte [] bytes = sb.toString().getBytes();
            fos = new FileOutputStream(file);
            fos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
         try { if(fos!=null){fos.close();} } catch (Exception ex) { ex.printStackTrace();}    
     }
 }

 private static void execute(){
  try{
	// Runtime.exec splits the string on whitespace, so the doubled space adds no empty argument;
	// on Windows cmd /c hands the path to the shell, which opens it with the associated program.
	String command = "xdg-open  "+FILE_PATH;
	if (iswindows()) {
	    command = "cmd /c "+FILE_PATH;
	}
	// exec returns without waiting for the opener, so its exit status is never checked here.
	Runtime.getRuntime().exec(command);
  }catch(Exception e){
	e.printStackTrace();
  }
 } 

 public static String getAmHome() {
        try {
            return new File("./../").getCanonicalPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
 }

 public static boolean iswindows() {
        String osName = System.getProperty("os.name"); 
        // Only the exact prefixes Windows and windows match, unlike the case-insensitive contains
        // test in AMServerStartupFileChecks.isWindows.
        return (osName.startsWith("Windows") || osName.startsWith("windows"));
 }
 
 public static String getOListDiv(String title , List<String> list) {
     return generateHtml(title, list);
 }

 public static String getQLinksDiv(String title , Map<String, String> map) {
     return generateHtml(title, map);
 }
 
 /**
  * Returns an empty string when the title is null or empty, when obj is null, or when an element
  * is not a String, since the failed cast lands in the catch. Map keys become link URLs and values
  * display names; entries with a null or empty part are skipped, and order follows the map's
  * iteration. List items use their own counter, so ["a", "", "b"] gives "1. a" and "2. b".
  */
 private static String generateHtml(String title , Object obj) {
     String content = "";
     try {
         if(title != null && !title.isEmpty() && obj != null) {
             StringBuilder sb = new StringBuilder();
             String decStyle = "none";
             if (obj instanceof Map) {
                 Map<?, ?> qlink = (Map) obj;
                 for (Map.Entry<?, ?> entry : qlink.entrySet()) {
                     String url = (String) entry.getKey();
                     String dispname = (String) entry.getValue();
                     if (url != null && !url.isEmpty() && dispname != null && !dispname.isEmpty()) {
                         sb.append("<li style='list-style-type:decimal'><a href='" + url + "' target='_blank'>" + dispname + "</a></li>\n");
                     }
                 }
                 decStyle = "underline";
             } else if (obj instanceof List) {
                 List<?> list = (List) obj;
                 int j = 1;
                 for (int i = 0; i < list.size(); i++) {
                     String listItem = (String)list.get(i);
                     if (listItem != null && !listItem.isEmpty()) {
                         sb.append("<li>"+(j++)+". " + (listItem) + "</li>\n");
                     }
                 }
             }
             content = applyDivStyle(title.concat(applyListStyle(sb.toString(), decStyle)));
         }
     } catch (Exception e) {
         e.printStackTrace();
     }
     return content;
 }
  
 private static String applyListStyle(String html, String decoration) {
     return "\n<ol style='font-weight:normal;padding-left:25px;text-decoration:"+decoration+"'>\n" +html + "</ol>\n";
 }
  
 private static String applyDivStyle(String html) {
     return "<div style='border:1px solid #e3e3e3;margin:10px 100px 20px 20px;padding:10px 5px 5px 20px;line-height:24px;'>\n" + html + "</div>\n";
 }

 public static void writeStartupAction(String message) {   
     java.io.FileWriter writer = null;
     try {
         // Tags are stripped before the root path is replaced, because the placeholder itself
         // looks like a tag and would be removed if the order were swapped. For example,
         // "<b>Bad</b>\nfile" becomes "Bad file" on Unix. A null message throws here, and the
         // exception is only printed.
         message = message.trim().replaceAll("<.+?>", "").replaceAll(System.getProperty("line.separator"), " ");
         // replace is literal, so the root directory is matched exactly as written.
         String path = System.getProperty("webnms.rootdir", "<APM_Working>");
         message = message.replace(path, "<APM_Working>");
         writer = new java.io.FileWriter(STARTUP_LOGACTION_FILE, true);
         writer.write("[" + LOG_TIME_FORMAT.format(new java.util.Date()) + "] : "+message);
         writer.write(System.getProperty("line.separator"));
         writer.flush();
     } 
     catch(Exception ex) 
     {
         ex.printStackTrace();
     }
     finally
     {
     	try
		{
    	 	if (writer != null)
    	 		writer.close();
		}
     	catch(Exception ex)
		{
     		ex.printStackTrace();
		}
     }
    }
}
