/*
 * Shows a system tray icon for the server, with a popup to open the web console, shut the server
 * down, or show an About dialog. A single instance comes from getInstance, and showTrayIcon,
 * reached from main, runs beforeStartAndRun. That step calls setFirstImage to load labels and
 * settings from two properties files, register the native icon under a unique name and add a JVM
 * hook that frees it. It then attaches the listener and popup and sets the tooltip. Later,
 * afterStartServer, stopServer and the static serverStarted change the icon image and menu state
 * through the shared static icon and start-client item. Popup clicks are routed by comparing item
 * names with the loaded labels.
 */
package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.appmanager.utils.StartWebConsole;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.jeans.trayicon.TrayIconException;
import com.jeans.trayicon.TrayIconPopup;
import com.jeans.trayicon.TrayIconPopupSeparator;
import com.jeans.trayicon.TrayIconPopupSimpleItem;
import com.jeans.trayicon.WindowsTrayIcon;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.PropertyResourceBundle;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.UIManager;

public class AMUtilsTrayIcon {

    /**
     * Base name of the properties file read from ./conf by setFirstImage.
     */
    private String fileName = "TrayIcon";
    /**
     * Holds menu labels and tooltip text from the tray file; _resourceBundle2 holds the web port
     * and server type from AMServer.properties.
     */
    private static PropertyResourceBundle _resourceBundle = null;
    private static PropertyResourceBundle _resourceBundle2 = null;

    /**
     * The label fields are set in setFirstImage and later matched against popup item names, so
     * they must be loaded before any menu event arrives.
     */
    private static String application_name = null;
    private static String start_oputils_menuname = null;
    private static String start_service_oputils_menuname = null;
    private static String login_oputils_menuname = null;
    private static String stop_oputils_menuname = null;
    private static String exit_oputils_menuname = null;
    private static String options_oputils_menuname = null;
    private static String about_oputils_menuname = null;

    /**
     * Loaded at class initialisation from configured paths, for the ready, stopping and starting
     * states.
     */
    private static final Image START_OPUTILS_LOGO = StartUtil.loadImage(com.adventnet.appmanager.util.OEMUtil.getOEMString("am.trayicon.startup.image"));
    private static final Image STOP_AM_LOGO = StartUtil.loadImage(com.adventnet.appmanager.util.OEMUtil.getOEMString("am.trayicon.stopping.image"));
    private static final Image STARTING_AM_LOGO = StartUtil.loadImage(com.adventnet.appmanager.util.OEMUtil.getOEMString("am.trayicon.starting.image"));

    /**
     * Hidden frame that owns the About dialog and carries the window icon.
     */
    private static final JFrame DUMMY_FRAME = new javax.swing.JFrame();
    protected boolean isServerRunning;
    /**
     * Stays null when creation in setFirstImage fails, and beforeStartAndRun then returns early.
     */
    private static WindowsTrayIcon oputilsTrayIcon;

    /**
     * Singleton created lazily by getInstance.
     */
    private static AMUtilsTrayIcon opcTrayIcon = null;
    private boolean trayIconStatus = false;
    AboutUs aboutUs = null;

    Vector serverHistory = new Vector();
    protected static boolean alreadyInstalled = false;

    /**
     * Static so that the static serverStarted can enable it.
     */
    private static TrayIconPopupSimpleItem startClientItem = null;

    TrayIconPopupSimpleItem stopServerItem = null;
    TrayIconPopupSimpleItem aboutItem = null;
    TrayIconListner til = new TrayIconListner();
    String oputilsHome = System.getProperty("user.dir");
    Process process = null;
    Socket clientSocket = null;
    ServerSocket serverSocket = null;
    BufferedReader in = null;
    boolean trayIconExit = false;
    int port = 7777;
    private String fs = File.separator;

    public AMUtilsTrayIcon() throws Exception{

    }

    /**
     * Loads both properties files, builds the three popup items, applies the system look and feel
     * and registers the native icon. Returns true when a running instance forced a renamed
     * application name. A missing or unreadable file becomes an IllegalStateException before any
     * label is read.
     */
    public boolean setFirstImage() {
        boolean multiple = false;


        try {
            // Paths are relative to the working directory: the tray file in ./conf and the server
            // file one level up in ../conf.
            FileInputStream fis = new FileInputStream("." + File.separator + "conf" + File.separator + fileName + ".properties");
            try {
                _resourceBundle = new PropertyResourceBundle(fis);
            }
            finally {
                fis.close();
            }
            FileInputStream fis2 = new FileInputStream(".." + File.separator + "conf" + File.separator + "AMServer.properties");
            try {
                _resourceBundle2 = new PropertyResourceBundle(fis2);
            }
            finally {
                fis2.close();
            }
        }
        catch(FileNotFoundException foe)
        {
            System.out.println(foe);
            throw new IllegalStateException("Unable to load tray icon properties: " + foe.getMessage(), foe);
        }
        catch(IOException ioe)
        {
            System.out.println(ioe);
            throw new IllegalStateException("Unable to load tray icon properties: " + ioe.getMessage(), ioe);
        }

        // A missing key makes getString throw MissingResourceException.
        application_name = _resourceBundle.getString("ProductName");
        start_oputils_menuname = _resourceBundle.getString("Start Server");
        start_service_oputils_menuname = _resourceBundle.getString("Start As Service");
        stop_oputils_menuname = _resourceBundle.getString("Shut Down Server");
        login_oputils_menuname = _resourceBundle.getString("Start Client");
        exit_oputils_menuname = _resourceBundle.getString("Exit");
        options_oputils_menuname = _resourceBundle.getString("Options");
        about_oputils_menuname = _resourceBundle.getString("AboutUs");

        // Items are rebuilt on each call, replacing the static startClientItem.
        startClientItem = new TrayIconPopupSimpleItem(login_oputils_menuname);
        stopServerItem = new TrayIconPopupSimpleItem(stop_oputils_menuname);
        aboutItem = new TrayIconPopupSimpleItem(about_oputils_menuname);

        // Failures here affect only appearance, so they are logged and start-up continues.
        try {
            UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
            DUMMY_FRAME.setIconImage(StartUtil.loadImage(OEMUtil.getOEMString("am.trayicon.startup.image")));
        }catch (Exception cnf) {
            System.err.println("exception OCcured");
            cnf.printStackTrace();
        }
        if (!trayIconStatus) { // Tray Icon is not initialized
            int temp = 1;
            // Appends an increasing counter until no running instance has the name. Example: if
            // "X" is running it becomes "X1"; if that is also running it becomes "X12".
            while (WindowsTrayIcon.isRunning(application_name)) { // Pick a unique name if another instance is running.
                application_name += temp;
                temp++;
                multiple = true;
            }
            // The tray library is initialised with the final name before the icon object is
            // created below.
            WindowsTrayIcon.initTrayIcon(application_name);

            // The hook thread frees the native icon when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new ShutdownHookTh());

            try {
                // The icon starts with the starting-state image at 16×16 pixels; if creation
                // fails, oputilsTrayIcon keeps its earlier value.
                oputilsTrayIcon = new WindowsTrayIcon(STARTING_AM_LOGO,16,16);
            }
            catch (TrayIconException tie) {
                System.err.println("Exception while invoking tray icon");
                tie.printStackTrace();
            }
            catch (InterruptedException ie) {
                System.err.println("Exception while invoking tray icon");
                ie.printStackTrace();
            }
        }
        return multiple;
    }

    public void beforeStartAndRun() {
        // The result of setFirstImage, which reports whether the name was renamed, is not used
        // here.
        setFirstImage();
        if (oputilsTrayIcon == null) {
            return;
        }
        oputilsTrayIcon.addActionListener(til);
        oputilsTrayIcon.addMouseListener(til);
        oputilsTrayIcon.setPopup(makePopup(til));
        String InsRoot = "";
		String httpport = "";
		httpport = _resourceBundle2.getString("am.webserver.port");


        try{
			InsRoot = new File(".").getCanonicalPath();
			// Example: if the canonical working directory is /opt/x/bin, the tooltip shows /opt/x
			// as the installation directory, followed by the am.webserver.port value.
			InsRoot = "\nInstallation Dir : "+InsRoot.substring(0,InsRoot.lastIndexOf(File.separator))+"\nHTTP Port : "+httpport;
			// NORM and any unknown type add nothing; only AAM and MAS add a type line.
			if(!_resourceBundle2.getString("am.server.type").equals("NORM")){
				if(_resourceBundle2.getString("am.server.type").equals("AAM")) {
					InsRoot += "\nType : Admin Server";
				}
				else if (_resourceBundle2.getString("am.server.type").equals("MAS")){
					InsRoot += "\nType : Managed Server";
				}
			}
		}catch(java.io.IOException ex){

		}

        // Joins three tray-file entries with spaces and appends InsRoot, which stays empty if the
        // canonical path lookup failed.
        oputilsTrayIcon.setToolTipText(_resourceBundle.getString("CalvoDex") + " " + _resourceBundle.getString("OpUtils") + " " + _resourceBundle.getString("Version")+InsRoot);
        oputilsTrayIcon.keepAlive();
        oputilsTrayIcon.setVisible(true);
        setMenuStatus();
    }

    /**
     * Uses the items built in setFirstImage, so it needs that call to have run first.
     */
    public TrayIconPopup makePopup(ActionListener til) {
        TrayIconPopup popup = new TrayIconPopup();
        startClientItem.addActionListener(til);
        stopServerItem.addActionListener(til);
        aboutItem.addActionListener(til);
        popup.addMenuItem(startClientItem);
        popup.addMenuItem(stopServerItem);
        popup.addMenuItem(new TrayIconPopupSeparator());
        popup.addMenuItem(aboutItem);
        return popup;
    }

    /**
     * Leaves start-client disabled and stop and about enabled; only serverStarted enables
     * start-client.
     */
    public void setMenuStatus() {
        startClientItem.setEnabled(false); // Since Server is not started, client cannot be started. 
        stopServerItem.setEnabled(true);
        aboutItem.setEnabled(true);

    }

    /**
     * Called only from the shutdown hook thread; does nothing when no icon was created.
     */
    private void cleanTray() {
        if (oputilsTrayIcon != null) {
            oputilsTrayIcon.freeIcon();
            oputilsTrayIcon.cleanUp();
        }
    }

    /**
     * Shows the starting image and marks the server as running; an exception, such as a null icon,
     * produces only a message.
     */
    public void afterStartServer() {
        try {
            oputilsTrayIcon.setImage(STARTING_AM_LOGO,16,16);
            isServerRunning = true;
            setMenuStatus();
        }catch (Exception e) {
            System.out.println("Exception while Starting OpUtils");
        }
    }

    /**
     * Disables start-client and shows the stopping image before asking for the shutdown with
     * argument true.
     */
    public void stopServer() {
        try {
            startClientItem.setEnabled(false);
            oputilsTrayIcon.setImage(STOP_AM_LOGO,16,16);
            ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
        }catch (Exception e) {
            System.out.println("Exception caught in the shutdownscript");
            e.printStackTrace();
        }
    }

    /**
     * Mouse events are ignored; only popup item actions are handled.
     */
    class TrayIconListner implements ActionListener, MouseListener {

        public void actionPerformed(ActionEvent ae) {
            try {
                Object obj = ae.getSource();
                if (obj instanceof TrayIconPopupSimpleItem) {
                    TrayIconPopupSimpleItem menuItem = (TrayIconPopupSimpleItem)obj;
                    String menuItemName = menuItem.getName();
                    // Matching is done on the item name, so labels must be unique across the three
                    // menu entries.
                    if (menuItemName.equals(login_oputils_menuname)) {
                        startClient();
                    }else if (menuItemName.equals(stop_oputils_menuname)) {
                        stopServer();
                    }else if (menuItemName.equals(about_oputils_menuname)) {
                        aboutUs = new AboutUs(DUMMY_FRAME,true);
                        StartUtil.centerWindow(aboutUs);
                        aboutUs.show();
                    }
                }

            }catch(Exception e) {
                // Any failure while handling an action is reduced to this one-line message.
                System.err.println("Non-Critical Error occured : Action Event Thread.");
            }
        }

        public void mouseClicked(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }
    }// End of Inner Class Menu Listener.

    public void startClient() {
        // Only args[0], the webnms.rootdir system property, is set; args[1] stays null.
        String[] args = new String[2];
        args[0] = System.getProperty("webnms.rootdir");

        try {
            StartWebConsole.main(args);
        }
        catch(Exception e) {
            System.err.println("Exception while starting the web console");
            e.printStackTrace();
        }

    }
    /**
     * Resets isServerRunning to false and reapplies the menu state after beforeStartAndRun.
     */
    public void showTrayIcon() {
        beforeStartAndRun();
        isServerRunning = false;
        setMenuStatus();
    }

    /**
     * Registered in setFirstImage; exceptions are swallowed so JVM exit is not interrupted.
     */
    class ShutdownHookTh extends Thread {
        public void run() {
            try {
                cleanTray();
            }catch (Exception e) {
            }
        }
    }

    /**
     * If the constructor throws, a message is printed and null is returned, and the next call
     * tries again.
     */
    public static AMUtilsTrayIcon getInstance() {
        if (opcTrayIcon == null) {
            try {
                opcTrayIcon = new AMUtilsTrayIcon();
            }catch (Exception e) {
                System.err.println("Unable to initialize Tary Icon instance");
            }
        }
        return opcTrayIcon;
    }

    public static void main(String args[]) {
        try {
            // A null instance would make showTrayIcon throw a NullPointerException, which is
            // caught and printed below.
            AMUtilsTrayIcon opcTrayIcon = getInstance();
            opcTrayIcon.showTrayIcon();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static callback for a ready server: enables start-client, switches to the ready image and
     * shows a balloon titled with the brand name. Errors, such as being called before the icon
     * exists, print only a message.
     */
    public static void serverStarted() {
        try {
            startClientItem.setEnabled(true);
            oputilsTrayIcon.setImage(START_OPUTILS_LOGO,16,16);
            oputilsTrayIcon.showBalloon("Server Ready for Monitoring !",OEMUtil.getOEMString("product.brandname"),300,200);
        }catch (Exception e) {
            System.err.println("Non-Critical Error occured when updating the tray icon.");
        }
    }
}
