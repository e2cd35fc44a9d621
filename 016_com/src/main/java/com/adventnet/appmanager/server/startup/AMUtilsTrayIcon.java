/*
 * Windows system-tray icon for the server process. main gets the lazily created singleton and
 * calls showTrayIcon, which runs beforeStartAndRun. That calls setFirstImage to load two property
 * files, build the menu items and create the native icon, then attaches the listener, popup and
 * tooltip and makes the icon visible. The icon and the client menu item are static, so the static
 * serverStarted can switch to the ready image and enable the client item. stopServer switches to
 * the stopping image and requests shutdown. Menu clicks reach TrayIconListner, which dispatches on
 * the item's label. A JVM shutdown hook frees the native icon.
 */
package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.appmanager.util.OEMUtil;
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

import javax.swing.UIManager;

public class AMUtilsTrayIcon
{
	/**
	 * Base name of the menu-label properties file, read from ./conf relative to the working
	 * directory.
	 */
	private String fileName = "TrayIcon";
	private static PropertyResourceBundle resourceBundle = null;
	private static PropertyResourceBundle resourceBundle2 = null;
    private static String application_name = null;
	private static String start_oputils_menuname = null;
	private static String start_service_oputils_menuname = null;
	private static String login_oputils_menuname = null;
	private static String stop_oputils_menuname = null;
	private static String exit_oputils_menuname = null;
	private static String options_oputils_menuname = null;
	private static String about_oputils_menuname = null;

	/**
	 * All three icon images are loaded once, when the class loads, from paths given by OEM
	 * strings.
	 */
	private static final Image START_OPUTILS_LOGO = StartUtil.loadImage(com.adventnet.appmanager.util.OEMUtil.getOEMString("am.trayicon.startup.image"));
	private static final Image STOP_AM_LOGO = StartUtil.loadImage(com.adventnet.appmanager.util.OEMUtil.getOEMString("am.trayicon.stopping.image"));
	private static final Image STARTING_AM_LOGO = StartUtil.loadImage(com.adventnet.appmanager.util.OEMUtil.getOEMString("am.trayicon.starting.image"));

	/**
	 * Parent for the About dialog. setFirstImage also gives it the window icon.
	 */
	private static final javax.swing.JFrame DUMMY_FRAME = new javax.swing.JFrame();

	protected boolean isServerRunning;

	private static WindowsTrayIcon oputilsTrayIcon;
	private static AMUtilsTrayIcon opcTrayIcon = null;
	/**
	 * setFirstImage only initialises the native tray while this is false.
	 */
	private boolean trayIconStatus = false;
	AboutUs aboutUs = null;
	java.util.Vector serverHistory = new java.util.Vector();
	protected static boolean alreadyInstalled = false;
	/**
	 * This item is static because serverStarted is static and must enable it.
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
	
	public AMUtilsTrayIcon() throws Exception
	{
		
	}
        
        public boolean setFirstImage()
	{
		boolean multiple = false;
		try
		{
			// The two paths are relative to the working directory: TrayIcon.properties in ./conf
			// and AMServer.properties in ../conf.
			FileInputStream fis = new FileInputStream("."+File.separator+"conf"+File.separator+fileName+".properties");
			try
			{
				resourceBundle = new PropertyResourceBundle(fis);
			}
			finally
			{
				fis.close();
			}
			FileInputStream fis2 = new FileInputStream(".."+File.separator+"conf"+File.separator+"AMServer.properties");
			try
			{
				resourceBundle2 = new PropertyResourceBundle(fis2);
			}
			finally
			{
				fis2.close();
			}
		}
		catch(FileNotFoundException foe)
		{
		  System.out.println(foe);
		  // Missing or unreadable files stop tray setup with an unchecked exception, so nothing
		  // below runs.
		  throw new IllegalStateException("Unable to load tray icon properties: " + foe.getMessage(), foe);
		}
		catch(IOException ioe)
		{
		  System.out.println(ioe);
		  throw new IllegalStateException("Unable to load tray icon properties: " + ioe.getMessage(), ioe);
		}
		// getString throws MissingResourceException if any of these keys is absent from
		// TrayIcon.properties.
		application_name = resourceBundle.getString("ProductName");
		start_oputils_menuname = resourceBundle.getString("Start Server");
		start_service_oputils_menuname = resourceBundle.getString("Start As Service");
		stop_oputils_menuname = resourceBundle.getString("Shut Down Server");
		login_oputils_menuname = resourceBundle.getString("Start Client");
		exit_oputils_menuname = resourceBundle.getString("Exit");
		options_oputils_menuname = resourceBundle.getString("Options");
		about_oputils_menuname = resourceBundle.getString("AboutUs");
		startClientItem = new TrayIconPopupSimpleItem(login_oputils_menuname);
		stopServerItem = new TrayIconPopupSimpleItem(stop_oputils_menuname);
		aboutItem = new TrayIconPopupSimpleItem(about_oputils_menuname);
		try
		{
			// A failure to set the look and feel or the frame icon is only printed, and tray setup
			// continues.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			DUMMY_FRAME.setIconImage(StartUtil.loadImage(OEMUtil.getOEMString("am.trayicon.startup.image")));
		}
		catch(Exception cnf)
		{
			System.err.println("exception OCcured");
			cnf.printStackTrace();
		}
		if(!trayIconStatus)
		{
			// Check whether the tray icon is already running and name the tray uniquely
		   int temp = 1;
		   // Tray names must be unique, so a counter is appended while the name is taken. If "X"
		   // is running it becomes "X1". If "X1" is also running it becomes "X12", because each
		   // step appends to the already changed name. The method returns true whenever at least
		   // one rename happened.
		   while(WindowsTrayIcon.isRunning(application_name))
		   {
			  application_name = application_name+temp;
			  temp++;
			  multiple = true;
		   }
		   WindowsTrayIcon.initTrayIcon(application_name);	// Initialize the TrayIconlibrary
			Runtime.getRuntime().addShutdownHook(new ShutdownHookTh());
			try
			{
				// If creating the icon fails, oputilsTrayIcon stays null, and beforeStartAndRun
				// checks for that.
				oputilsTrayIcon = new WindowsTrayIcon(STARTING_AM_LOGO,16,16);
			}catch(TrayIconException tie)
			{
				System.err.println("Exception while invoking tray icon");
				tie.printStackTrace();
			}catch(InterruptedException ie)
			{
				System.err.println("Exception while invoking tray icon");
				ie.printStackTrace();
			}
		}
		return multiple;
	}

	public void beforeStartAndRun()
	{
        setFirstImage();
		// With no native icon there is nothing to wire up, so the rest of the setup is skipped.
		if(AMUtilsTrayIcon.oputilsTrayIcon == null)
		{
			return;
		}
		AMUtilsTrayIcon.oputilsTrayIcon.addActionListener(til);
		AMUtilsTrayIcon.oputilsTrayIcon.addMouseListener(til);
		AMUtilsTrayIcon.oputilsTrayIcon.setPopup(makePopup(til));
		String InsRoot = "";
		String httpport = "";
		httpport = resourceBundle2.getString("am.webserver.port");
	
    	try {
        	// The installation directory shown is the parent of the canonical working directory:
        	// "C:\am\bin" gives "C:\am". An IOException here leaves the detail text empty.
        	InsRoot = new java.io.File(".").getCanonicalPath();
        	InsRoot =  "\nInstallation Dir : " +InsRoot.substring(0, InsRoot.lastIndexOf(File.separator))+
        						"\nHTTP Port : "+httpport;
        	
        	// A server type of "NORM" or any unknown value adds no type line. "AAM" adds the admin
        	// line and "MAS" adds the managed line.
        	if(!resourceBundle2.getString("am.server.type").equals("NORM")){
        		if(resourceBundle2.getString("am.server.type").equals("AAM"))
        			InsRoot +="\nType : Admin Server";
        		else if(resourceBundle2.getString("am.server.type").equals("MAS"))
        			InsRoot +="\nType : Managed Server";
        	}
        } catch (java.io.IOException ex) {}
		AMUtilsTrayIcon.oputilsTrayIcon.setToolTipText(resourceBundle.getString("CalvoDex")+" "+resourceBundle.getString("OpUtils")+" "+resourceBundle.getString("Version")+InsRoot);
		// setMenuStatus runs last, so the client item stays disabled until serverStarted.
		WindowsTrayIcon.keepAlive();
		AMUtilsTrayIcon.oputilsTrayIcon.setVisible(true);
		setMenuStatus();
	}

	public TrayIconPopup makePopup(ActionListener til)
	{
		TrayIconPopup popup = new TrayIconPopup();

		// Every item shares one listener, which tells them apart only by label text.
		startClientItem.addActionListener(til);
		stopServerItem.addActionListener(til);

		aboutItem.addActionListener(til);
		popup.addMenuItem(startClientItem);
		popup.addMenuItem(stopServerItem);
		popup.addMenuItem(new TrayIconPopupSeparator());
		popup.addMenuItem(aboutItem);
		return popup;
	}

	public void setMenuStatus()
	{
		// The client item is enabled only by serverStarted. stopServer disables it again.
		startClientItem.setEnabled(false);
		stopServerItem.setEnabled(true);
		aboutItem.setEnabled(true);
	}

	/**
	 * Releases all resources being used.
	 */
	private void cleanTray()
	{
		// Runs only when the native icon was created, so the library is cleaned up only after
		// initTrayIcon succeeded.
		if(AMUtilsTrayIcon.oputilsTrayIcon != null)
		{
			AMUtilsTrayIcon.oputilsTrayIcon.freeIcon();
			WindowsTrayIcon.cleanUp();
		}
	}

	
	

	public void afterStartServer()
	{
		try
		{
			// Any failure, including an icon that was never created, is reduced to a console
			// message.
			oputilsTrayIcon.setImage(STARTING_AM_LOGO,16,16);
			isServerRunning = true;
			setMenuStatus();
		}
		catch (Exception e)
		{
			System.out.println("Exception while Starting OpUtils");
		}
	}

	public void stopServer()
	{
		try
		{
			// The client item is disabled and the stopping image is shown before the blocking
			// shutdown request is made.
			startClientItem.setEnabled(false);
			oputilsTrayIcon.setImage(STOP_AM_LOGO,16,16);
			ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
			
		}
		catch (Exception e)
		{
			System.out.println("Exception caught in the shutdownscript");
			e.printStackTrace();
		}
	}

	public void startClient()
	{
		String[] args  = new String[2];
		// Only the root directory is passed to the console launcher; the second element stays
		// null.
		args[0] = System.getProperty("webnms.rootdir");
		try {
			StartWebConsole.main(args);
		} catch (Exception e) {
			System.err.println("Exception while starting the web console");
			e.printStackTrace();
		}
	}

	public void showTrayIcon()
	{
		beforeStartAndRun();
		isServerRunning = false;
		setMenuStatus();		
	}

	class TrayIconListner implements ActionListener , MouseListener
	{
		public TrayIconListner()
		{
		}

		public void actionPerformed ( ActionEvent ae )
		{
			try
			{
				Object obj = ae.getSource();
				if(obj instanceof TrayIconPopupSimpleItem)
				{
					TrayIconPopupSimpleItem menuItem = (TrayIconPopupSimpleItem) obj;
					String menuItemName = menuItem.getName();
					// Labels come from TrayIcon.properties. If two labels are equal, the first
					// matching branch wins.
					if(menuItemName.equals(login_oputils_menuname))
					{
						startClient();
					}
					else if(menuItemName.equals(stop_oputils_menuname))
					{
						stopServer();
					}
					else if(menuItemName.equals(about_oputils_menuname))
	        		{
						aboutUs = new AboutUs(DUMMY_FRAME,true);
						StartUtil.centerWindow(aboutUs);
						// The dialog is modal, so show() blocks this event handler until the
						// dialog is closed.
						aboutUs.show();
						
	        		}	
				}
			}
			catch(Exception e)
			{
				System.err.println("Non-Critical Error occured : Action Event Thread.");
			}
		}
	    /**
	     * These handlers are empty, so mouse events on the icon do nothing here beyond the popup
	     * that the library shows.
	     */
	    public void mouseClicked( MouseEvent e )
	    {
	    }
	    public void mouseEntered( MouseEvent e )
	    {
	    }
	    public void mouseExited( MouseEvent e )
	    {
	    }
	    public void mousePressed( MouseEvent e )
	    {
	    }
	    public void mouseReleased( MouseEvent e )
	    {
	    }
	}

	public static AMUtilsTrayIcon getInstance()
	{
		// The instance is created on first call. If the constructor throws, a message is printed
		// and null is returned.
		if(opcTrayIcon == null)
		{
			try
			{
				opcTrayIcon = new AMUtilsTrayIcon();
			}
			catch(Exception e)
			{
				System.err.println("Unable to initialize Tary Icon instance");
			}
		}
		return opcTrayIcon;
	}

	public static void main(String args[])
	{
		try
		{
			AMUtilsTrayIcon opcTrayIcon = AMUtilsTrayIcon.getInstance();
			opcTrayIcon.showTrayIcon();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

    /**
     * Enables the client menu item, switches to the ready icon and shows a balloon.
     */
    public static void serverStarted()
    {
		// The item and icon are set only by setFirstImage. Before that they are null, and the
		// error is caught and reported as non-critical.
		try
		{
		    startClientItem.setEnabled(true);
			oputilsTrayIcon.setImage(START_OPUTILS_LOGO,16,16);
			oputilsTrayIcon.showBalloon("Server Ready for Monitoring !",OEMUtil.getOEMString("product.brandname"),300,200);
		}
		catch (Exception e)
		{
			System.err.println("Non-Critical Error occured when updating the tray icon.");
		}
    }

	class ShutdownHookTh extends Thread
	{
		public void run()
		{
			try
			{
				// Registered in setFirstImage to run when the JVM exits. Any error is ignored so
				// that exit is not disrupted.
				cleanTray();
			}
			catch (Exception e)
			{

			}
		}
	}
}
