package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.util.StartUtil;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Tells the user how far the start has come. The state (message, percentage, time and, when the
 * start failed, the error page) is kept in &lt;rootdir&gt;/logs/StartupStatus.properties and written
 * to the startup log. When the start fails and the machine has a desktop, the error page
 * (errorclient.html written by AMErrorPage) is opened in the browser.
 */
public class APMStartupStatusNotifier {

    private static APMStartupStatusNotifier instance = null;
    private static boolean webclientOpened = false;
    private static final Properties status = new Properties();

    private APMStartupStatusNotifier() {
    }

    public static synchronized APMStartupStatusNotifier getInstance() {
        if (instance == null) {
            instance = new APMStartupStatusNotifier();
        }
        return instance;
    }

    public static boolean isWebclientOpened() {
        return webclientOpened;
    }

    /** Opens the status record of this start. */
    public void initWebclient() {
        synchronized (status) {
            status.clear();
            status.setProperty("started", String.valueOf(System.currentTimeMillis())); //No I18N
            webclientOpened = true;
        }
        setWebclientInfo("Starting", 0); //No I18N
    }

    /** Records the current step of the start and how far (in percent) the start has come. */
    public void setWebclientInfo(String message, int percentage) {
        synchronized (status) {
            status.setProperty("message", message == null ? "" : message); //No I18N
            status.setProperty("percentage", String.valueOf(percentage)); //No I18N
            status.setProperty("updated", String.valueOf(System.currentTimeMillis())); //No I18N
            store();
        }
        StartUtil.printStr("Startup status :: " + percentage + "% :: " + message); //No I18N
    }

    /**
     * The start failed: the page at the given path is the one to show; it is opened in the browser
     * when the machine has a desktop.
     */
    public static void switchtoErrorPage(String errorPagePath) {
        File page = new File(errorPagePath);
        synchronized (status) {
            status.setProperty("errorpage", page.getAbsolutePath()); //No I18N
            status.setProperty("updated", String.valueOf(System.currentTimeMillis())); //No I18N
            store();
        }
        StartUtil.printStr("Startup status :: start failed, details in " + page.getAbsolutePath()); //No I18N
        try {
            if (page.exists() && !GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported()
                    && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(page.toURI());
            }
        } catch (Throwable t) {
            StartUtil.printErrStr("APMStartupStatusNotifier :: unable to open the error page : " + t.getMessage()); //No I18N
        }
    }

    private static void store() {
        File file = new File(System.getProperty("webnms.rootdir", ".") + File.separator + "logs" + File.separator + "StartupStatus.properties"); //No I18N
        OutputStream out = null;
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            status.store(out, "Startup status"); //No I18N
        } catch (Exception e) {
            StartUtil.printErrStr("APMStartupStatusNotifier :: unable to write " + file.getPath() + " : " + e.getMessage()); //No I18N
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
