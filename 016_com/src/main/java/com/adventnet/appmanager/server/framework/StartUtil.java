/*
 * Sets up startup logging. It resolves the log directory from AMServer.properties and publishes it
 * to Constants.logsDirectory. It then sends System.out and System.err to new numbered files whose
 * println(String) adds a timestamp, and writes the system properties to both. Small console, AWT
 * window and image helpers follow; initSystemStreams runs createLogDir itself, so it needs no
 * instance.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.util.Constants;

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
     * Captured at class initialization, so it keeps the original console stream after
     * initSystemStreams replaces System.out.
     */
    public static final PrintStream console = System.out;
    private static final int MAX_FILES = 10;
    /**
     * Kept so closeErrorStream can close it; the out stream is not kept.
     */
    private static FileOutputStream errStream = null;
    /**
     * Joined directly to file names, so it needs a trailing separator, as the "../logs/" default
     * has.
     */
    private static String logsDirectory;

    private static StartUtil startupUtil;

    public StartUtil() {
        createLogDir();
    }

    public static void initSystemStreams() {
        createLogDir();
        // Takes the first unused name, such as StartUpLogs_out0.txt when no log exists yet.
        File startLogOutFile = getLogFileName(logsDirectory + "StartUpLogs_out", ".txt");
        File startLogErrFile = getLogFileName(logsDirectory + "StartUpLogs_err", ".txt");
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(startLogOutFile);
            errStream = new FileOutputStream(startLogErrFile);
            PrintStream out = new PrintStream(outStream) {
                // Only println(String) adds the timestamp; print and the other println overloads
                // write unchanged.
                public void println(String op) {
                    super.print(new Date() + " :  ");
                    super.println(op);
                }
            };
            System.setOut(out);
            System.out.println("Middle of initSystem");
            PrintStream err = new PrintStream(errStream) {
                public void println(String op) {
                    // stack trace lines are written without a timestamp
                    if (op == null || !op.startsWith("\tat ")) {
                        super.print(new Date() + " :  ");
                    }
                    super.println(op);
                }
            };
            System.setErr(err);
            System.setOut(System.out);
            // Written through plain PrintStreams on the same file streams, so the property dump
            // carries no timestamps.
            printProperties(System.getProperties(), new PrintStream(outStream));
            printProperties(System.getProperties(), new PrintStream(errStream));
        } catch (Exception e) {
            System.err.println("Exception while starting");
            e.printStackTrace();
        }
        System.out.println("End of initSystem");
    }

    /**
     * Tries suffixes 0 through 9; if all ten exist it returns index 0, and opening it for output
     * overwrites that file.
     */
    public static File getLogFileName(String fileName, String extension) {
        for (int i = 0; i < MAX_FILES; i++) {
            File file = new File(fileName + i + extension);
            if (!file.exists()) {
                return file;
            }
        }
        return new File(fileName + "0" + extension);
    }

    /**
     * Reads ../conf/AMServer.properties relative to the working directory. If it can't be read,
     * the "../logs/" default is used. mkdir creates only the last path element.
     */
    private static void createLogDir() {
        try {
            Properties loadconfiguration = new Properties();
            File serverprop = new File(".." + File.separator + "conf" + File.separator + "AMServer.properties");
            try (FileInputStream propStream = new FileInputStream(serverprop)) {
                loadconfiguration.load(propStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            logsDirectory = loadconfiguration.getProperty("am.log.dir", "../logs/");
            // Published so other code can read the directory chosen here; all exceptions in this
            // method are swallowed.
            Constants.logsDirectory = logsDirectory;
            File logDir = new File(logsDirectory);
            if (logDir.exists()) {
                return;
            }
            logDir.mkdir();
        } catch (Exception e) {
        }
    }

    /**
     * Before initSystemStreams errStream is null, and the resulting exception is swallowed.
     */
    public static void closeErrorStream() {
        try {
            errStream.close();
        } catch (Exception exc) {
        }
    }

    public static StartUtil getInstance() {
        if (startupUtil == null) {
            startupUtil = new StartUtil();
        }
        return startupUtil;
    }

    /**
     * Writes one tab-indented "name = value" line per property, defaults included, in the
     * Enumeration's order, then a blank line.
     */
    public static void printProperties(Properties props, PrintStream outStream) {
        Enumeration enu = props.propertyNames();
        while (enu.hasMoreElements()) {
            String name = enu.nextElement().toString();
            String value = props.getProperty(name);

            outStream.println("\t"+name + " = " + value);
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
        // Goes through print, so no timestamp is added even after redirection.
        System.out.print(new Character(c).toString());
    }
    
     public static void printCharErr(char c) {
        System.err.print(new Character(c).toString());
    }

    /**
     * A 1920-pixel screen and an 800-pixel window give x = 560; a window larger than the screen
     * gets a negative position.
     */
    public static void centerWindow(Window win) {
        Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
        int x = (scrSize.width - win.getWidth()) / 2;
        int y = (scrSize.height - win.getHeight()) / 2;
        win.setLocation(x, y);
    }

    /**
     * Returns its argument unchanged.
     */
    public static String getString(String str) {
        return str;
    }

    /**
     * Resolved relative to the working directory's images folder.
     */
    public static Image loadImage(String fileName) {
        return Toolkit.getDefaultToolkit().getImage("./images/" + fileName);
    }

}
