/*
 * Reports server startup on the console and finishes the startup sequence. The constructor starts
 * a busy-cursor thread and this thread together. run polls NmsUtil.runProcessModules until every
 * module reports initialized, printing each module once, stopping the cursor the first time. It
 * then checks that the web server answers on localhost, records successful startup details, and
 * adds a shutdown hook unless server parameters disable it. If the connection check fails, it asks
 * the server to shut down.
 */
package com.adventnet.nms.startnms;

import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.management.log.SystemUtil;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.admin.ShutDownHook;
import com.adventnet.nms.util.BusyCursor;
import com.adventnet.nms.util.CheckWebServerConnection;
import com.adventnet.nms.util.InternalUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.calvodex.metrack.util.TrackerErrorUtil;
import com.calvodex.metrack.util.TrackerUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class PrintMessage extends Thread {

	/**
	 * Platform line separator used for blank lines in console output.
	 */
	private static String NL = System.getProperty("line.separator");//No I18N
	private static BusyCursor bc = null;
	/**
	 * Set to false only when ADD_SHUTDOWN_HOOK is "false" in server parameters.
	 */
	private boolean hook = true;

	public PrintMessage() {
		super("PrintMessageThread");//No I18N
		bc = new BusyCursor();
		bc.start();
		// The thread starts itself, so callers only construct it.
		this.start();
	}

	/**
	 * Module keys already printed; it stops a module from being printed again on later polling
	 * passes or after a retry.
	 */
	static Vector startedModulesList = new Vector();
	/**
	 * Prints the module names which are started successfully
	 */
	private void printStartedModules(String moduleName) {
		stopBusyCursor();
		if (!startedModulesList.contains(moduleName)) {
			startedModulesList.addElement(moduleName);
			SystemUtil.cout.println(getPrintMessage(moduleName));
		}

	}

	/**
	 * Only the first call to stopBusyCursor does anything; later calls return at once.
	 */
	private static boolean firstTime = true;
	public static void stopBusyCursor() {
		if (!firstTime) {
			return;
		}
		// Clears the shared cursor flag and waits for the cursor thread to end before printing two
		// blank lines.
		BusyCursor.proceed = false;
		try {
			if (bc!= null) {
				bc.join();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		SystemUtil.cout.println(NL+NL);
		firstTime = false;
	}

	private String getPrintMessage(String moduleName) {
		StringBuffer sb = new StringBuffer();
		// Only the text after the last dot is printed; with no dot the index is -1, so the whole
		// name is kept.
		int indexOfDot = moduleName.lastIndexOf(".");//No I18N
		sb.append("[" + new Date() + "] ");//No I18N
		sb.append(NmsUtil.GetString("Process : ") + moduleName.substring(indexOfDot + 1));//No I18N
		//TO Fill the empty space,this is for uniformity purpose only
		for (int i = sb.length(); i < 40; i++) {
			sb.append(" ");//No I18N
		}
		sb.append(" " + NmsUtil.GetString("[ Started ]") + " ");//No I18N
		return sb.toString();
	}

	/**
	 * Thread run method,Used to as continuous thread to check whether the all
	 * the modules are started ot not
	 */
	public void run() {
		boolean processStarted = true;
		String websvrport = null;
		String webrootdir = null;
		// The outer loop repeats only when an exception is thrown; the break below ends it after
		// one full pass.
		while (true) {
			try {
				do {
					processStarted = true;
					// The key enumeration is fetched again on each pass, and any uninitialized
					// module marks the pass incomplete.
					Enumeration e = NmsUtil.runProcessModules.keys();
					while (e.hasMoreElements()) {
						String key = (String) e.nextElement();
						RunProcessInterface rpi = (RunProcessInterface) NmsUtil.runProcessModules.get(key);
						if (rpi.isInitialized() == false) {
							// Sleeps 500 ms for each uninitialized module, so a pass with three
							// pending modules waits 1.5 s before the next pass.
							Thread.sleep(500);
							processStarted = false;
							continue;
						}
						else
						{
							printStartedModules(key);
						}
					}

				} while (processStarted == false);
				websvrport = null;
				webrootdir = System.getProperty("webserver.rootdir");//No I18N
				websvrport = System.getProperty("webserver.port");//No I18N
				// When am.webserverport.check is "false", the SSL port is checked instead of
				// webserver.port.
				if (System.getProperty("am.webserverport.check") != null && System.getProperty("am.webserverport.check").equals("false")) 
				{
					websvrport = System.getProperty("ssl.port");
				}
			SystemUtil.cout.println("");//No I18N

				if (checkWebSvrConnection(websvrport) == true) 
				{
					SystemUtil.cout.println(java.text.MessageFormat.format(NmsUtil.GetString("am.product.gettingstarted.startup.text"),(new String[] { System.getProperty("product.name") })));//No I18n
					SystemUtil.cout.println("");//No I18N
					String connectMsgUrl =System.getProperty("am.client.connecturlmsg");//No I18N
					if (connectMsgUrl == null) 
					{
						SystemUtil .cout.println(GS("Please connect your client to the web server. ") + NL);	//No I18N
					}else
					{		//No I18n										
						SystemUtil.cout.println(GS("Please connect your client to the web server on: [ ") + connectMsgUrl + " ]" + NL);
					}
					// Startup success is recorded only when the isDataPrePopulationStart system
					// property isn't "true".
					if(!Boolean.getBoolean("isDataPrePopulationStart")) {
						TrackerUtil.insertAPMSuccessfullyStartedTime();//Store APM startup success details
						String message = OEMUtil.getOEMString("product.name") +" Started Successfully";
						AMErrorPage.updateAPMStartupDetailsFile(message,true);
						File startupLogFile = new File(AMErrorPage.STARTUP_LOGACTION_FILE);
						// The startup action is written, and the startup logs saved, only when
						// that file already exists.
						if (startupLogFile.exists()) {
							AMErrorPage.writeStartupAction(message, true);
							TrackerErrorUtil.saveStartupLogsinDB();
						}
						TrackerUtil.updateTrackerUninstallFile();
						TrackerUtil.saveProcessStartupDetailsinDB();
						
						System.setProperty("isProductStartedSuccessfully","true");//No I18N
					}
					NmsLogMgr.MISCUSER.log(NmsUtil.GetString("All the modules have been successfully initialized"), 3);
				}
				// Reached whether or not the connection was verified, so an unreachable web server
				// isn't retried here.
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			NmsUtil.readServerParams();
			String shook = NmsUtil.getParameter("ADD_SHUTDOWN_HOOK");
			// Surrounding spaces and letter case are ignored, so " FALSE " also disables the hook.
			if ((shook != null) && (shook.trim().equalsIgnoreCase("false"))) {
				hook = false;
			}
		}
		catch (Exception ex) {
			System.out.println("Error while reading serverparams.conf : " + ex.getMessage());//No I18N 
		}


			if (hook) {

				try{
				Runtime rt = Runtime.getRuntime();
						 // Runtime.addShutdownHook is called through reflection; any failure only
						 // prints a warning and startup goes on.
						 Method method = Runtime.class.getMethod("addShutdownHook",new Class[]{Thread.class});//NO I18N
						  method.invoke(rt, new Object[]{new ShutDownHook()});
				}catch(Exception ignore){
				System.err.println(GS("Adding shutDownHook to the server failed. Can not trap control-c"));//NO I18N
				}
                        }

		return;

	}

	/**
	 *
	 *It is used to check whether the WebServer connection is available or not.
	 *@return boolean value(true/false)
	 **/
	private boolean checkWebSvrConnection(String port) {

		boolean apacheModulePresent = false;
		boolean jspModulePresent = false;
		// Module keys are matched by substring, so any key containing "RunApacheExeModule" or
		// "RunJSPModule" counts.
		Enumeration e = NmsUtil.runProcessModules.keys();
		while (e.hasMoreElements()) {
			String modules = (String) e.nextElement();
			if (modules.indexOf("RunApacheExeModule") >= 0) {//No I18n
				apacheModulePresent = true;
			} else if (modules.indexOf("RunJSPModule") >= 0) {//No I18n
				jspModulePresent = true;
			}
		}

		// With neither module present, only a warning is printed and no connection is attempted;
		// the caller then skips recording startup success.
		if (apacheModulePresent == false && jspModulePresent == false) {
			System.err.print(GS("WARNING: WebServer and WebContainer services are not started with Web NMS. Might face problems when connecting client"));//No I18n
			SystemUtil.cout.println(java.text.MessageFormat.format(NmsUtil.GetString("am.product.gettingstarted.startup.text"),(new String[] { System.getProperty("product.name") })));//No I18n
			return false;
		}
		com.adventnet.nms.util.CheckWebServerConnection connection = new com.adventnet.nms.util.CheckWebServerConnection();
		try {
			SystemUtil.cout.print(GS("Verifying connection with web server ..."));//No I18n
			// Any exception from this call counts as a failed connection and leads to the shutdown
			// path below.
			connection.checkWebServerConnection("localhost", port);//No I18n
			SystemUtil.cout.println(GS(" verified ") + NL);//No I18n
			return true;
		} catch (Exception e1) {
			try {
				SystemUtil.cout.println(NL);
				String apacheError = InternalUtil.getInternalValue("ApacheErrorMessage");//No I18n

				// An extra message is printed only when ApacheErrorMessage has an internal value.
				if (apacheError != null) {
					SystemUtil.cout.println(GS(apacheError) + NL);
					System.err.println(GS(apacheError) + NL);
				}
				SystemUtil.cout.println(java.text.MessageFormat.format(NmsUtil.GetString("am.product.gettingstarted.startup.connectionfailed.text"),(new String[] { System.getProperty("product.name") })));//No I18n
				ShutDownAPIImpl api = ShutDownAPIImpl.getInstance();
				// The shutdown is requested and the method then returns false.
				api.shutDownNMSServer(true);
			} catch (Exception e11) {
				System.err.println(NmsUtil.GetString("Exception while doing graceful shutdown"));//No I18n
				// If the shutdown request itself throws, the JVM exits with status 0.
				System.exit(0);
			}
		}
		return false;
	}

	/**
	 * Short form of NmsUtil.GetString used for the console messages in this class.
	 */
	private String GS(String str) {
		return NmsUtil.GetString(str);
	}
}
