/*
 * Runs a startup-monitor thread that waits for every module in NmsUtil.runProcessModules to report
 * initialized, printing one "Started" line per module as it becomes ready. A busy cursor thread
 * runs until the first module line is printed, and the static firstTime flag makes stopping it a
 * one-time step. Once all modules are ready, it checks the web server connection, prints
 * connection hints and logs success. It then reads server parameters and, unless ADD_SHUTDOWN_HOOK
 * is "false", registers a ShutDownHook through reflection.
 */
package com.adventnet.nms.startnms;

import com.adventnet.management.log.SystemUtil;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.admin.ShutDownHook;
import com.adventnet.nms.util.BusyCursor;
import com.adventnet.nms.util.CheckWebServerConnection;
import com.adventnet.nms.util.InternalUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;

public class PrintMessage extends Thread 
{    
    private static String NL = System.getProperty("line.separator");
    
    private static BusyCursor bc = null;
    
    private boolean hook=true;
    
    /**
     * Shared by all instances; since run rescans every module on each pass, this list keeps each
     * module's line from printing more than once.
     */
    static Vector startedModulesList = new Vector();
    
    /**
     * Cleared after the first stop, so later calls return at once and the blank lines print only
     * once.
     */
    private static boolean firstTime = true;

    public PrintMessage()
    {
	super("PrintMessageThread");
	bc = new BusyCursor();
	bc.start();
	// The constructor starts both threads itself, so callers must not call start again; a second
	// start on the same thread throws IllegalThreadStateException.
	this.start();
    }

    private void printStartedModules(String className)
    {
	stopBusyCursor();
	if (!startedModulesList.contains(className))
	{
	    startedModulesList.addElement(className);
	    SystemUtil.cout.println(getPrintMessage(className));
	}
    }

    public static void stopBusyCursor()
    {
	if (!firstTime)
	    return;
    
	// join then blocks until the cursor thread ends, before the separating blank lines are
	// printed.
	BusyCursor.proceed = false;

	try
	{
	    if (bc != null)
	    {
		(bc).join();
	    }
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	}

	SystemUtil.cout.println((new StringBuffer()).append(NL).append(NL).toString());
	firstTime = false;
    }	

    private String getPrintMessage(String className)
    {
	StringBuffer sbuff = new StringBuffer();
	int index = className.lastIndexOf(".");
	// The pre-increment makes the substring begin after the last dot, so "a.b.RunJSPModule" yields
	// "RunJSPModule"; with no dot, -1 becomes 0 and the whole name is kept.
	sbuff.append((new StringBuffer()).append(NmsUtil.GetString("Process : ")).append(className.substring(++index)).toString());
	// Pads with spaces up to 40 characters so the status column lines up; a longer prefix gets no
	// padding.
	for (int i = sbuff.length(); i < 40; i++)
	{
	    sbuff.append(" ");
	}
	sbuff.append((new StringBuffer()).append(" ").append(NmsUtil.GetString("[ Started ]")).append(" ").toString());
	return sbuff.toString();
    }

    public void run()
    {
	// Retries until all modules are initialized; an exception restarts the check
	while (true)
	{
	    try
	    {
		boolean result = true;
		for (Enumeration o = NmsUtil.runProcessModules.keys() ; o.hasMoreElements() ;) 
		{
		    String key = (String)o.nextElement();

		    // Each uninitialized module costs a 500 ms sleep and marks the pass incomplete; the
		    // outer loop repeats the whole scan until one pass finds all of them initialized.
		    if ((((RunProcessInterface)NmsUtil.runProcessModules.get(key))).isInitialized() == false)
		    {
			result = false;
			sleep(500);
			continue;
		    }
		    else
		    {
			printStartedModules(key);
		    }
		}

		// An empty module table leaves result true, so the web server check runs on the first
		// pass.
		if (result == true)
		{
		    String rootdir=System.getProperty("webserver.rootdir");
		    String port=System.getProperty("webserver.port");

		    String skipApacheStartup = System.getProperty("am.webserverport.check");
		    // When am.webserverport.check is "false", the connection check uses ssl.port instead
		    // of webserver.port.
		    if((skipApacheStartup != null) && (skipApacheStartup.equals("false")))
		    {
			port = System.getProperty("ssl.port");
		    }

		    SystemUtil.cout.println("");

		    if (checkWebSvrConnection(port) == false)
			break;

		    String text=System.getProperty("product.name");
	      
		    SystemUtil.cout.println(MessageFormat.format(NmsUtil.GetString("am.product.gettingstarted.startup.text"),text));
		    SystemUtil.cout.println("");
		    if (port == null)
		    {
			SystemUtil.cout.println((new StringBuffer()).append(GS("Please connect your client to the web server. ")).append(NL).toString());
		    }
		    else
		    {
			// The printed port prefers webserver.port even when ssl.port was the one checked.
			if(System.getProperty("webserver.port") != null)
			    port=System.getProperty("webserver.port");
			SystemUtil.cout.println((new StringBuffer()).append(GS("Please connect your client to the web server on port: ")).append(GS(port.toString())).append(NL).toString());
		    }
		    NmsLogMgr.MISCUSER.log(NmsUtil.GetString("All the modules have been successfully initialized"),3);

		    // Only this break or the one after a failed check ends polling; an exception is
		    // printed and the scan starts over.
		    break;
		}
	    }
	    catch(Exception e)
	    {
		e.printStackTrace();  
	    }
	}
 
	try
	{
	    NmsUtil.readServerParams();
	    // Only a trimmed, case-insensitive "false" disables the hook; a missing value or a read
	    // error leaves it enabled.
	    String shutdown_flag = ((String)NmsUtil.getParameter("ADD_SHUTDOWN_HOOK"));
	    if(shutdown_flag != null && shutdown_flag.trim().equalsIgnoreCase("false"))
	    {
		hook = false;
	    }
	}
	catch(Exception e)
	{
	    System.out.println((new StringBuffer()).append("Error while reading serverparams.conf : ").append(e.getMessage()).toString());
	}

	if(hook == true)
	{
	    try    
	    { 
		Runtime rRunTime    = Runtime.getRuntime();
		// Looks up Runtime.addShutdownHook(Thread) by reflection, loading and caching both Class
		// objects in the static fields on first use.
		Method  MyMethod    = (runtimeClass == null ? (runtimeClass = loadClass("java.lang.Runtime")) : runtimeClass).getMethod("addShutdownHook",new Class[] {threadClass == null ? (threadClass = loadClass("java.lang.Thread")) : threadClass });
		Object Args         = new ShutDownHook();
		MyMethod.invoke(rRunTime , new Object[]{Args}); 
	    }
	    catch(Exception e1)
	    {      	  
		System.err.println(GS("Adding shutDownHook to the server failed. Can not trap control-c"));
	    }
	}
    }

    private boolean checkWebSvrConnection(String port)
    {
	boolean startUpCheck=false;
	boolean isWebContainer=false;
	String moduleName;

	for (Enumeration o = NmsUtil.runProcessModules.keys() ; o.hasMoreElements() ;) 
	{
	    moduleName = (String)o.nextElement();
	    if(moduleName.indexOf("RunApacheExeModule")>=0)
	    {
		startUpCheck=true;
	    }
	    else if(moduleName.indexOf("RunJSPModule")>=0)
	    {
		isWebContainer=true;
	    }
	}
	
	// With neither module present it warns and returns false without shutting down, so run skips
	// its port messages.
	if(!startUpCheck && !isWebContainer) 
	{
	    System.err.print(GS("WARNING: WebServer and WebContainer services are not started with Web NMS. Might face problems when connecting client"));
	    SystemUtil.cout.println(MessageFormat.format(NmsUtil.GetString("am.product.gettingstarted.startup.text"),System.getProperty("product.name")));
	    return false;
	}

	CheckWebServerConnection checkWebSvr = new CheckWebServerConnection();

	try
	{
	    SystemUtil.cout.print(GS("Verifying connection with web server ..."));
	    // A failure here prints any stored Apache error text, then requests a graceful shutdown;
	    // if that throws, the JVM exits with status 0.
	    checkWebSvr.checkWebServerConnection("localhost",port);
	    SystemUtil.cout.println((new StringBuffer()).append(GS(" verified ")).append(NL).toString());
	}
	catch(Exception e)
	{
	    try
	    {
		SystemUtil.cout.println(NL);

		String apachelog = InternalUtil.getInternalValue("ApacheErrorMessage");
		if(apachelog!=null)
		{
		    SystemUtil.cout.println((new StringBuffer()).append(GS(apachelog)).append(NL).toString());
		    System.err.println((new StringBuffer()).append(GS(apachelog)).append(NL).toString());
		}
	    
		SystemUtil.cout.println(MessageFormat.format(NmsUtil.GetString("am.product.gettingstarted.startup.connectionfailed.text"),System.getProperty("product.name")));
		ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
		return false;
	    }
	    catch(Exception e1) 
	    {
		System.err.println(NmsUtil.GetString("Exception while doing graceful shutdown"));
		System.exit(0);
		return false;
	    }
	}
	return true;
    }

    private String GS(String args)
    {
	return NmsUtil.GetString(args);
    }

    static Class loadClass(String s)
    {
	try
	{
	    return Class.forName(s);
	}
	catch(ClassNotFoundException classnotfoundexception)
	{
	    // Rethrows as an Error, so callers need not handle a checked exception.
	    throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	}
    }
    
   static Class threadClass;
   static Class runtimeClass;
}
