/*
 * Redirects standard output and error into numbered startup log files under a directory read from
 * ../conf/AMServer.properties. Each println(String) is stamped with the current date, and all
 * system properties are written to both files. createLogDir runs first because it sets
 * logsDirectory, which initSystemStreams uses as a file-name prefix; it also publishes that
 * directory to Constants. The remaining methods are small console and AWT window helpers.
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
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

public class StartUtil {

    /**
     * Captured when the class loads, so it keeps the original console stream even after
     * initSystemStreams replaces System.out.
     */
    public static final PrintStream CONSOLE = System.out;
    private static final int MAX_FILES = 10;
    private static FileOutputStream errStream = null;
    private static String logsDirectory;
    private static StartUtil startupUtil;

    public StartUtil() {
        createLogDir();
    }

    public static void initSystemStreams() {
        createLogDir();
        File startLogOutFile = getLogFileName(logsDirectory + "StartUpLogs_out", ".txt");
        File startLogErrFile = getLogFileName(logsDirectory + "StartUpLogs_err", ".txt");
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(startLogOutFile);
            errStream = new FileOutputStream(startLogErrFile);

            // Only println(String) is overridden, so text written through other print methods
            // reaches the file without a date.
            System.setOut(new PrintStream(outStream) {
                public void println(String op) {
                    super.print((new Date()) + " :  ");
                    super.println(op);
                }
            });
            System.out.println("Middle of initSystem");
            System.setErr(new PrintStream(errStream) {
                public void println(String op) {
                    // Lines starting with a tab and "at " are left unstamped, so stack frame lines
                    // stay aligned under their exception line.
                    if (op == null || !op.startsWith("\tat ")) {
                        super.print((new Date()) + " :  ");
                    }
                    super.println(op);
                }
            });
            System.setOut(System.out);
            // These extra PrintStreams write to the same files without the date override.
            printProperties(System.getProperties(), new PrintStream(outStream));
            printProperties(System.getProperties(), new PrintStream(errStream));
        } catch (Exception e) {
            System.err.println("Exception while starting");
            e.printStackTrace();
        }
        System.out.println("End of initSystem");
    }

    /**
     * Returns the first of fileName0 to fileName9 plus extension that doesn't exist yet; when all
     * ten exist, it returns fileName0, which the caller's FileOutputStream then overwrites.
     * Example: with StartUpLogs_out0.txt and StartUpLogs_out1.txt present, StartUpLogs_out2.txt is
     * returned.
     */
    public static File getLogFileName(String fileName, String extension) {
        for (int i = 0; i < MAX_FILES; i++) {
            File file = new File(fileName + i + extension);
            if (!file.exists()) {
                return file;
            }
        }
        return new File(fileName + 0 + extension);
    }

    /**
     * The configured directory is used directly as a prefix, so it must end with a separator, like
     * the "../logs/" default, which is also used if the properties file can't be read. mkdir
     * creates only the last directory level.
     */
    private static void createLogDir() {
        try {
            // Resolved against the working directory, one level up.
            File serverprop = new File(".." + File.separator + "conf" + File.separator + "AMServer.properties");
            Properties loadconfiguration = new Properties();
            try (FileInputStream propStream = new FileInputStream(serverprop)) {
                loadconfiguration.load(propStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            logsDirectory = loadconfiguration.getProperty("am.log.dir", "../logs/");
            Constants.logsDirectory = logsDirectory;

            File logDir = new File(logsDirectory);
            if (logDir.exists()) {
                return;
            }
            logDir.mkdir();
        } catch (Exception ex) {
        }
    }

    public static void closeErrorStream() {
        try {
            errStream.close();
        } catch (Exception exc) {
        }
    }

    /**
     * Created on the first call and reused afterwards; construction runs createLogDir.
     */
    public static StartUtil getInstance() {
        if (startupUtil == null) {
            startupUtil = new StartUtil();
        }
        return startupUtil;
    }

    public static void printProperties(Properties props, PrintStream outStream) {
        Enumeration enu = props.propertyNames();
        while (enu.hasMoreElements()) {
            String name = enu.nextElement().toString();
            String value = props.getProperty(name);
            outStream.println("\t" + name + " = " + value);
        }
        outStream.println("");
    }

    public static void printStr(String s) {
        System.out.println(s);
    }

    public static void printErrStr(String s) {
        System.err.println(s);
    }

    public static void printChar(char c) {
        System.out.print(new Character(c).toString());
    }

    public static void printCharErr(char c) {
        System.err.print(new Character(c).toString());
    }

    public static void centerWindow(Window win) {
        Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Example: a 1920x1080 screen and an 800x600 window give (560, 240); a window larger than
        // the screen gets negative coordinates.
        int x = (scrSize.width - win.getWidth()) / 2;
        int y = (scrSize.height - win.getHeight()) / 2;
        win.setLocation(x, y);
    }

    public static String getString(String str) {
        return str;
    }

    public static Image loadImage(String fileName) {
        Image offscreen = Toolkit.getDefaultToolkit().getImage("./images/" + fileName);
        return offscreen;
    }
}
