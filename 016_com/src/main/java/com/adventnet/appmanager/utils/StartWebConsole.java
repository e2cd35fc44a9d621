package com.adventnet.appmanager.utils;

import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * This class will give option to start the webconsole automatically
 *
 */
public class StartWebConsole {

    /**
     * Set only by checkwindows and read only by main; displayURL uses isWindowsPlatform instead.
     */
    public static boolean isWindows = true;
    private static final String WIN_ID = "Windows";
    private static final String WIN_PATH = "rundll32";
    private static final String WIN_FLAG = "url.dll,FileProtocolHandler";
    // The desktop's opener of URLs (its default browser); it has no "-remote" form, so the first
    // command below fails and the URL is opened by the second.
    private static final String UNIX_PATH = "xdg-open";
    private static final String UNIX_FLAG = "-remote openURL";

    private StartWebConsole() {
    }

    /**
     * Display a file in the system browser. If you want to display a file,
     * you must include the absolute path name.
     *
     * @param url the file's url (the url must start with either "http://" or
     * "file://").
     */
    public static boolean displayURL(String url) {
        boolean windows = isWindowsPlatform();
        String cmd = null;
        try {
            // On Windows the URL is handed to rundll32. The method returns true without waiting
            // for the browser.
            if (windows) {
                // cmd = 'rundll32 url.dll,FileProtocolHandler http://...'
                if (url.startsWith("file")) {
                    String curl = "file://" + url.substring(6);
                    url = curl;
                }
                cmd = WIN_PATH + " " + WIN_FLAG + " " + url;
                Runtime.getRuntime().exec(cmd);
            } else {
                // Under Unix, Netscape has to be running for the "-remote"
                // command
                // to work. So, we try sending the command and check for an
                // exit value. If the exit command is 0,
                // it worked, otherwise we need to start the browser.
                // cmd = 'netscape -remote openURL(http://...)'
                cmd = UNIX_PATH + " " + UNIX_FLAG + "(" + url + ")";
                // Returns true if the remote call exits 0, or if it fails and a fresh browser then
                // exits 0. It returns false if both fail or a wait is interrupted.
                Process p = Runtime.getRuntime().exec(cmd);
                try {
                    // wait for exit code -- if it's 0, command worked,
                    // otherwise we need to start the browser up.
                    int exitCode = p.waitFor();
                    if (exitCode != 0) {
                        // Command failed, start up the browser
                        // cmd = 'netscape http://...'
                        cmd = UNIX_PATH + " " + url;
                        p = Runtime.getRuntime().exec(cmd);
                        exitCode = p.waitFor();
                        if (exitCode != 0) {
                            return false;
                        }
                    } else {
                        return true;
                    }
                } catch (InterruptedException x) {
                    return false;
                }
            }
        } catch (Exception x) {
            // couldn't exec browser
            return false;
        }
        return true;
    }

    /**
     * Try to determine whether this application is running under Windows or
     * some other platform by examing the "os.name" property.
     *
     */
    public static boolean isWindowsPlatform() {
        // The prefix match is case-sensitive, and a missing os.name counts as not Windows.
        String os = System.getProperty("os.name");
        if (os != null && os.startsWith(WIN_ID)) {
            return true;
        } else {
            return false;
        }
    }
    
    private static void loadProperties(Properties p, String path) throws IOException {
        FileInputStream in = new FileInputStream(new File(path));
        try {
            p.load(in);
        } finally {
            in.close();
        }
    }

    public static void checkwindows(){
                String name = System.getProperty("os.name");
                if (name.startsWith("Windows")|| name.startsWith("windows")) {
                    isWindows = true;
                } else {
                    isWindows = false;
                }
     }

    /**
     * args[0] is required. AMServer.properties is read from the conf directory beside it.
     */
    public static void main(String[] args) {
        AMAutomaticPortChanger.setproperties(args[0]);
        String webserverport = AMAutomaticPortChanger.getwebserverport();
        String sslport = AMAutomaticPortChanger.getsslport();
        // A missing port or "0" falls back to am.webserver.port from the file.
        if (webserverport == null || webserverport.equals("0")) {
            checkwindows();
            Properties p = new Properties();
            try {
                if(isWindows){
                    loadProperties(p, args[0]+"\\..\\conf\\AMServer.properties");
                }
                else{
                    loadProperties(p, args[0]+"/../conf/AMServer.properties");
                }
                webserverport = p.getProperty("am.webserver.port");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Unlike the HTTP port, "0" here is kept; only a missing SSL port is read from the file.
        if (sslport == null) {
            checkwindows();
            Properties p = new Properties();
            try {
               if(isWindows){
                    loadProperties(p, args[0]+"\\..\\conf\\AMServer.properties");
                }
               else{
                    loadProperties(p, args[0]+"/../conf/AMServer.properties");
               }
                sslport = p.getProperty("am.ssl.port");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The property defaults to "true" unless the file says exactly "false". If the file cannot
        // be read, it stays unset and HTTP is used.
        if (System.getProperty("am.webserverport.check") == null) {
            checkwindows();
            Properties p = new Properties();
            try {
                if(isWindows){
                    loadProperties(p, args[0]+"\\..\\conf\\AMServer.properties");
                }
                else{
                    loadProperties(p, args[0]+"/../conf/AMServer.properties");
                }
                String webserver_check = p.getProperty("am.webserverport.check");
                if (webserver_check != null && webserver_check.equals("true")) {
                    System.setProperty("am.webserverport.check", "true");
                } else if (webserver_check != null && webserver_check.equals("false")) {
                    System.setProperty("am.webserverport.check", "false");
                } else {
                    System.setProperty("am.webserverport.check", "true");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String hostName = "localhost";
        try {
            // Stays "localhost" if the local host name cannot be resolved.
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException exx) {
            exx.printStackTrace();
        }
        System.out.println("webserverport=" + webserverport);
        String strProtocol = "http";
        // A check value of "false" forces HTTPS on the SSL port.
        if (System.getProperty("am.webserverport.check") != null && System.getProperty("am.webserverport.check").equals("false")) {
            strProtocol = "https";
            webserverport = sslport;
        }
        if (((webserverport == null) || (webserverport.trim().equals("")) || webserverport.equals("0")) && ((sslport != null) && !sslport.equals("0"))) {
            strProtocol = "https";
            webserverport = sslport;
        }
        displayURL(strProtocol + "://" + hostName + ":" + webserverport + "/");
    }
}
