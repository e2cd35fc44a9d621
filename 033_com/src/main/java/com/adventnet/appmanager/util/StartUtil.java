/*
 * Sets up startup logging. initSystemStreams calls createLogDir to read the log directory from
 * AMServer.properties, rotates the StartUpLogs_out and StartUpLogs_err files, and replaces
 * System.out and System.err with streams that prefix each println(String) with a timestamp, a
 * stream tag and the thread id. It then writes every system property to both files and logs the
 * build number from About.properties. createLogDir must set the shared logsDirectory before any
 * file names are built, and errStream stays open until closeErrorStream. The remaining methods
 * append to or overwrite text files, center windows, load images and size a thread pool.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.iam.security.SecurityUtil;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TimeZone;

public class StartUtil {

    /**
     * Assigned when the class loads, so it keeps the original console stream after
     * initSystemStreams replaces System.out.
     */
    public static final PrintStream CONSOLE = System.out;
    /**
     * Sets the rotation depth: getLogFileName shifts numbered suffixes up to MAX_FILES - 1, so
     * with 10 the highest suffix kept is 9.
     */
    private static final int MAX_FILES = 10;
    /**
     * Any println text longer than this is cut to 50000 characters and followed by "...".
     */
    private static final int MAX_MESSAGE_LENGTH = 50000;
    private static FileOutputStream errStream = null;
    private static String logsDirectory;
    private static StartUtil startupUtil;
    /**
     * SimpleDateFormat is not thread-safe, so formatLogTime locks on this instance; the "]|["
     * inside the pattern becomes the separator between the time and the date in each prefix.
     */
    public static final SimpleDateFormat LOG_TIME_FORMAT = new SimpleDateFormat("HH:mm:ss:SSS]|[MM-dd-yyyy");

    /**
     * Only makes sure the log directory exists and sets logsDirectory; getInstance keeps one
     * lazily built instance.
     */
    public StartUtil() {
        createLogDir();
    }

    public static void initSystemStreams() {
        createLogDir();
        // Rotation runs before the streams open, so the previous run's file moves to suffix 1 and
        // the new FileOutputStream starts empty.
        File startLogOutFile = getLogFileName(logsDirectory + "StartUpLogs_out", ".txt");
        File startLogErrFile = getLogFileName(logsDirectory + "StartUpLogs_err", ".txt");
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(startLogOutFile);
            errStream = new FileOutputStream(startLogErrFile);
            // Only println(String) is overridden; print, printf and println of other types are
            // written without the prefix.
            System.setOut(new PrintStream(outStream) {
                @Override
                public void println(String op) {
                    super.print("[" + formatLogTime(new Date()) + "]|[STARTUP_OUT]|[DEBUG]|[" + Thread.currentThread().getId() + "]:  ");
                    super.println(truncateMessage(op) + "|");
                }
            });
            printStr("System details starts");

            System.setErr(new PrintStream(errStream) {
                @Override
                public void println(String op) {
                    // Stack-trace frame lines, which start with a tab and "at ", get no prefix, so
                    // a trace reads as one block under its first line; a null message is prefixed
                    // and printed as "null|".
                    if (op == null || !(op.startsWith("\tat "))) {
                        super.print("[" + formatLogTime(new Date()) + "]|[STARTUP_ERR]|[DEBUG]|[" + Thread.currentThread().getId() + "]:  ");
                    }
                    super.println(truncateMessage(op) + "|");
                }
            });
            printErrStr("System details starts");
            System.setOut(System.out);
            // These new PrintStreams wrap the same file streams but not the overriding subclasses,
            // so property lines are written without the prefix.
            printProperties(System.getProperties(), new PrintStream(outStream));
            printProperties(System.getProperties(), new PrintStream(errStream));

        } catch (Exception e) {
            System.err.println("Exception while starting");
            e.printStackTrace();
        }
        printStr("System details ends");
        printErrStr("System details ends");
        // Stays "0" if About.properties cannot be read or has no product.build.number, and the
        // check below treats "0" as not found.
        String buildNumber = "0";
        FileInputStream fis = null;
        try {
            File aboutpropsFile = new File(".."+File.separator+"conf"+File.separator+"About.properties");
            Properties p = new Properties();
            fis = new FileInputStream(aboutpropsFile);
            p.load(fis);
            buildNumber = p.getProperty("product.build.number", "0");
        } catch (Exception exp) {
            printStr("Couldn't find Current Build Number:");
            exp.printStackTrace();
        }finally{
            if(fis != null){
                try {
                   fis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (!(buildNumber.equalsIgnoreCase("0"))) {
            printStr("Current Build Number : " + buildNumber);
        } else {
            printStr("Couldn't find Current Build Number");
        }
    }

    public static File getLogFileName(String fileName, String extension) {
        try {
            // With MAX_FILES 10 the loop runs i = 8 down to 0, moving suffix 8 to 9 first, so each
            // file is moved before its target is replaced; the returned File always names the base
            // file, even when renaming fails.
            for (int i = MAX_FILES - 2; i >= 0; i--) {
                renameLogFile(fileName + i + extension, fileName + (i + 1) + extension);
            }
            renameLogFile(fileName + extension, fileName + "1" + extension);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new File(fileName + extension);
    }

    public static Boolean renameLogFile(String oldFileName, String newFileName) {
        try {
            // Both names must pass SecurityUtil.isValid; otherwise nothing is renamed and false is
            // returned.
            if (!SecurityUtil.isValid(oldFileName) || !SecurityUtil.isValid(newFileName)) {
                return false;
            }
            File oldFile = new File(oldFileName);
            if (oldFile.exists()) {
                File newFile = new File(newFileName);
                // The existing target is deleted first because File.renameTo can fail on some
                // platforms when the destination exists.
                if (newFile.exists()) {
                    newFile.delete();
                }
                return oldFile.renameTo(newFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void createLogDir() {
        try {
           File serverprop = new File(".." + File.separator + "conf" + File.separator + "AMServer.properties");
           Properties loadconfiguration = new Properties();
           try (FileInputStream propStream = new FileInputStream(serverprop)) {
               loadconfiguration.load(propStream);
           } catch (IOException e) {
               e.printStackTrace();
           }
           // The value is also stored in Constants.logsDirectory and in the logsDir system
           // property. File names are appended to it directly, so it needs a trailing separator,
           // as the default has.
           logsDirectory = Constants.logsDirectory = loadconfiguration.getProperty("am.log.dir", "../logs/");
		   File logDir = new File(logsDirectory);
           System.setProperty("logsDir", logsDirectory);
		   if(logDir.exists()){
            return;
		   }
		   // mkdir creates only the last directory level. A failure to read AMServer.properties is
		   // printed and the "../logs/" default is used; any other failure is silently ignored.
		   logDir.mkdir();
        } catch (Exception e) {
        }
    }

    /**
     * Exceptions are swallowed, including the NullPointerException raised when initSystemStreams
     * never opened errStream.
     */
    public static void closeErrorStream() {
        try {
            errStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * The first call builds the instance, which also runs createLogDir.
     */
    public static StartUtil getInstance() {
        if (startupUtil == null) {
            startupUtil = new StartUtil();
        }
        return startupUtil;
    }

    public static void printProperties(Properties props, PrintStream outStream) {
        // propertyNames also includes names from the defaults of nested Properties; each name
        // becomes a tab-indented "name = value" line, and a blank line follows the list.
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
        // A window larger than the screen gets a negative offset and starts off-screen.
        int x = (scrSize.width - win.getWidth()) / 2;
        int y = (scrSize.height - win.getHeight()) / 2;
        win.setLocation(x, y);
    }

     public static String getString(String str) {
       return str;
     }

      public static Image loadImage(String fileName) {
        // The path is relative to the working directory, and Toolkit.getImage loads the image
        // lazily.
        return Toolkit.getDefaultToolkit().getImage("./images/" + fileName);
    }


    private static String formatLogTime(Date date) {
        synchronized (LOG_TIME_FORMAT) {
            return LOG_TIME_FORMAT.format(date);
        }
    }

    private static String truncateMessage(String message) {
    	// For example, a 60000-character message becomes its first 50000 characters plus "...",
    	// 50003 characters in all; null is returned unchanged.
    	return (message != null && message.length() > MAX_MESSAGE_LENGTH) ? (message.substring(0, MAX_MESSAGE_LENGTH) + "...") : message;
    }

    public static void writeMessageToFile(String message, String file){
		FileWriter writer = null;
		try{
		// Strips tags and collapses whitespace runs to single spaces, so the entry fits on one
		// line; a null message throws here and the catch only prints the exception.
		message =message.trim().replaceAll("<.+?>", "").replaceAll("\\s+", " ").replaceAll(System.getProperty("line.separator"), " ");
		// replace is literal, so the root path is masked exactly as written.
		String path = System.getProperty("webnms.rootdir", "<APM_Working>");
		message = message.replace(path, "<APM_Working>");
		// This sets the shared AMErrorPage formatter to GMT on every call, which also affects
		// every other user of that formatter.
		AMErrorPage.LOG_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
			// Append mode, so each call adds one timestamped line to the end of the file.
			writer = new FileWriter(file, true);
		writer.write("[" + AMErrorPage.LOG_TIME_FORMAT.format(new Date()) + "] : " + message);
			writer.write(System.getProperty("line.separator"));
			writer.flush();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
            if(writer != null)
                writer.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

    public static void writeMessagetoPropertyFile(String message, String file){
		FileWriter writer = null;
		try{
			// Overwrite mode replaces the whole file with the message, with no timestamp and no
			// line separator.
			writer = new FileWriter(file, false);
			writer.write(message);
			writer.flush();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
            if(writer != null)
                writer.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
   public static int getThreadpoolsize() {
        // Twice the processor count, capped at 10, with 2 as the fallback: 4 processors give 8,
        // and 8 processors give 16, which is capped to 10.
        int defaultSize = 2;
        try {
            int availableProcessors = Runtime.getRuntime().availableProcessors();
            if (availableProcessors > 0) {
                int threadPool = availableProcessors * 2;
                defaultSize = (threadPool > 10) ? 10 : threadPool;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultSize;
    }

}
