/*
 * Redirects the JVM's standard output and error into rotating startup log files and offers small
 * console, window and image helpers. initSystemStreams drives the flow. createLogDir resolves the
 * logs directory into shared static state. getLogFileName then picks one of ten rotation slots for
 * each stream. The replacement streams prefix each println(String) line with a timestamp, tag and
 * thread id, and truncate long messages. System properties and the build number are dumped
 * afterwards. Call closeErrorStream only after the last error output, because the redirected
 * System.err keeps writing to that stream.
 */
package com.adventnet.appmanager.util;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

public class StartUtil {
    /**
     * Captured when the class initializes, which is before initSystemStreams can run, so it keeps
     * the original standard output after redirection.
     */
    public static final PrintStream CONSOLE = System.out;
    private static final int MAX_FILES = 10;
    private static final int MAX_MESSAGE_LENGTH = 50000;
    private static FileOutputStream errStream = null;
    private static String logsDirectory;
    private static StartUtil startupUtil;
    /**
     * Time and date end up in separate bracketed fields once the prefix adds its outer brackets;
     * access goes through formatLogTime because SimpleDateFormat is not thread-safe.
     */
    public static final SimpleDateFormat LOG_TIME_FORMAT = new SimpleDateFormat("HH:mm:ss:SSS]|[MM-dd-yyyy"); //NO I18N

    public StartUtil() {
        createLogDir();
    }


    public static void initSystemStreams() {
        createLogDir();
        // logsDirectory is concatenated without a separator, so it must end in one, as the default
        // does; FileOutputStream then truncates whichever rotation file was chosen.
        File startLogOutFile = getLogFileName(logsDirectory + "StartUpLogs_out", ".txt");
        File startLogErrFile = getLogFileName(logsDirectory + "StartUpLogs_err", ".txt");
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(startLogOutFile);
            errStream = new FileOutputStream(startLogErrFile);
            System.setOut(new PrintStream(outStream) {
                @Override
                public void println(String op) {
                    // Only println(String) is overridden, so print and the other println overloads
                    // write without prefix or truncation.
                    super.print("[" + formatLogTime(new Date()) + "]|[STARTUP_OUT]|[DEBUG]|[" + Thread.currentThread().getId() + "]:  ");//No I18N
                    super.println(truncateMessage(op) + "|"); //NO I18N
                }
            });
            StartUtil.printStr("System details starts");
            System.setErr(new PrintStream(errStream) {
                @Override
                public void println(String op) {
                    // stack trace lines are written without the log prefix
                    if(op == null || !op.startsWith("\tat ")) {
                        super.print("[" + formatLogTime(new Date()) + "]|[STARTUP_ERR]|[DEBUG]|[" + Thread.currentThread().getId() + "]:  ");//No I18N
                    }
                    // A null message passes truncateMessage unchanged and is written as null
                    // followed by the bar.
                    super.println(truncateMessage(op) + "|"); //NO I18N
                }
            });
            StartUtil.printErrStr("System details starts");
            System.setOut(System.out);



            // These new wrappers over the raw file streams bypass the prefixing overrides, so
            // property lines carry no timestamp.
            printProperties(System.getProperties(), new PrintStream(outStream));
            printProperties(System.getProperties(), new PrintStream(errStream));
        } catch (Exception e) {
            StartUtil.printErrStr("Exception while starting");
            e.printStackTrace();
        }
        StartUtil.printStr("System details ends");
        StartUtil.printErrStr("System details ends");
        String buildNumber = "0";
        FileInputStream fis = null;
        try {
            // Resolved against the working directory, like AMServer.properties in createLogDir.
            File aboutpropsFile = new File(".." + File.separator + "conf" + File.separator + "About.properties");
            Properties p = new Properties();
            fis = new FileInputStream(aboutpropsFile);
            p.load(fis);
            buildNumber = p.getProperty("product.build.number", "0");
        } catch (Exception exp) {
            StartUtil.printStr("Couldn't find Current Build Number:");
            exp.printStackTrace();
        } finally {
            if(fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A missing file, a missing key and a literal value of 0 all lead to the not-found
        // message.
        if (!buildNumber.equalsIgnoreCase("0")) {
            StartUtil.printStr("Current Build Number : " + buildNumber);
        } else {
            StartUtil.printStr("Couldn't find Current Build Number");
        }
    }

    // Returns the first missing rotation file, otherwise the one following the most recently modified
    public static File getLogFileName(String fileName, String extension) {
        long fileExtension = Long.MIN_VALUE, lastModifiedTime = Long.MIN_VALUE, currentModifiedTime = Long.MIN_VALUE;
        File file = null;
        for (int i = 0; i < MAX_FILES; i++) {
            try {
                file = new File(fileName + i + extension);
                if (!file.exists()) {
                    return file;
                }
                currentModifiedTime = file.lastModified();
                // The strict comparison keeps the lower index when modification times tie.
                if (currentModifiedTime > lastModifiedTime) {
                    lastModifiedTime = currentModifiedTime;
                    fileExtension = i;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        fileExtension++;
        
        // Example: with all ten files present and slot 4 newest, slot 5 is returned; with slot 9
        // newest, the index wraps to 0.
        fileExtension = ((fileExtension == MAX_FILES)?(0):(fileExtension));
        return new File(fileName + fileExtension + extension);
        

    }

    private static void createLogDir() {
        try {
            File serverprop = new File(".." + File.separator + "conf" + File.separator + "AMServer.properties"); //NO I18N
            Properties loadconfiguration = new Properties();
            try (FileInputStream propStream = new FileInputStream(serverprop)) {
                loadconfiguration.load(propStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If the properties file cannot be read, the default is used; the value is shared with
            // Constants and exposed as the logsDir system property.
            logsDirectory = Constants.logsDirectory = loadconfiguration.getProperty("am.log.dir", "../logs/"); //NO I18N
            File logDir = new File(logsDirectory); //NO I18N
            System.setProperty("logsDir", logsDirectory); //NO I18N
            if (logDir.exists()) {
                return;
            }
            // mkdir creates only the last path level, and its result is ignored.
            logDir.mkdir();
        } catch (Exception e) {
            //ignore
        }
    }
    
    
    
    public static void closeErrorStream()
    {
    	try
    	{
    		// Exceptions are swallowed, including the NullPointerException raised when
    		// initSystemStreams never opened the stream; later writes through the redirected
    		// System.err then fail silently, since PrintStream records errors instead of throwing.
    		errStream.close();
    	}
    	catch(Exception ex)
    	{
    		
    	}
    }

    /**
     * Lazily created; the constructor only ensures that the log directory exists.
     */
    public static StartUtil getInstance() {
        if (startupUtil == null) {
            startupUtil = new StartUtil();
        }
        return startupUtil;
    }

    public static void printProperties(Properties props, PrintStream outStream) {
        // propertyNames also returns keys from defaults; each pair is written tab-indented,
        // followed by a blank line.
        Enumeration enu = props.propertyNames();
        while (enu.hasMoreElements()) {
            String name = enu.nextElement().toString();
            String value = props.getProperty(name);
            outStream.println("\t" + name + " = " + value);
        }
        outStream.println("");
    }

    /**
     * After initSystemStreams this goes through the prefixing println override.
     */
    public static void printStr(String s) {
        System.out.println(s);
    }

    public static void printErrStr(String s) {
        System.err.println(s);
    }

    /**
     * Uses print rather than println, so no log prefix is added.
     */
    public static void printChar(char c) {
        System.out.print(new Character(c).toString());
    }
    
    public static void printCharErr(char c) {
        System.err.print(new Character(c).toString());
    }

    public static void centerWindow(Window win) {
        Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Example: an 800x600 window on a 1920x1080 screen is placed at 560, 240; a window larger
        // than the screen gets negative coordinates.
        int x = (scrSize.width - win.getWidth()) / 2;
        int y = (scrSize.height - win.getHeight()) / 2;

        win.setLocation(x, y);
    }

    public static String getString(String str) {
        return str;
    }

    public static Image loadImage(String fileName) {
        // The path is relative to the working directory, and Toolkit may load the image lazily.
        return Toolkit.getDefaultToolkit().getImage("./images/" + fileName);
    }

    private static String formatLogTime(Date date) {
        synchronized (LOG_TIME_FORMAT) {
            return LOG_TIME_FORMAT.format(date);
        }
    }

    private static String truncateMessage(String message){
        // Messages longer than 50000 characters keep their first 50000 characters plus an
        // ellipsis; null passes through unchanged.
        return ((message != null && message.length() > MAX_MESSAGE_LENGTH) ? (message.substring(0,MAX_MESSAGE_LENGTH)+"..."):message);
    }
}
