/*
 * Stand-in for the SMS server engine (org.jsmsengine.server), which sends queued SMS through a
 * GSM modem (conf/SMSServer.conf). Without serial port access in this build, the thread only
 * reports that no modem can be used, and its service stays disconnected.
 */
package org.jsmsengine.server;

public class SMSServer extends Thread {
    private static SMSServer instance = null;

    private final CMainThread mainThread = new CMainThread();

    private SMSServer() {
        super("SMSServer");
        setDaemon(true);
    }

    public static synchronized SMSServer getInstance() {
        if (instance == null) {
            instance = new SMSServer();
        }
        return instance;
    }

    public CMainThread getMainThread() {
        return mainThread;
    }

    public void run() {
        System.out.println("SMSServer: no GSM modem can be used in this build; SMS are not sent.");
    }
}
